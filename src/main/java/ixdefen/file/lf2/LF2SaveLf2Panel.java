/*
 * Accessory panel of four check boxes for saving LF2 data: backup, map-number update, Ver.1.1
 * output and the six-file limit. Their states are loaded from the settings file under the given
 * title when the panel is built, and written back by updateIni(false). initialize then adjusts the
 * version box to the opened data, so it is meant to run after construction and after the settings
 * have been read.
 */
package ixdefen.file.lf2;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ixdefen.swing.DialogInit;

/**
 * 地籍フォーマット2000保存でファイル選択ダイアログに付けるパネル
 */
public class LF2SaveLf2Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 設定ファイルの見出し */
	private String title;

	/** 保存前のファイルをバックアップする */
	private final JCheckBox jCheckBoxBackup = new JCheckBox("既存のファイルをバックアップ");
	/** 筆属性の地図番号を更新する */
	private final JCheckBox jCheckBoxUpdateMapNumber = new JCheckBox("筆属性の地図番号を更新");
	/** Ver.1.1に変換する */
	private final JCheckBox jCheckBoxVersionTo11 = new JCheckBox("Ver.1.1で保存");
	/** 6ファイルのみ保存する */
	private final JCheckBox jCheckBoxFileOnly6 = new JCheckBox("6ファイル(hed,map,pnt,pol,atr,und)のみ");

	/**
	 * @param title 設定ファイルの見出し(メニュー名)
	 */
	public LF2SaveLf2Panel(String title) {
		this.title = title;
		this.setBorder(BorderFactory.createTitledBorder("保存の設定"));
		this.setLayout(new GridLayout(0, 1));
		this.add(jCheckBoxBackup);
		this.add(jCheckBoxUpdateMapNumber);
		this.add(jCheckBoxVersionTo11);
		this.add(jCheckBoxFileOnly6);
		// Reading at construction makes the boxes show the last saved choices before the dialog
		// appears.
		updateIni(true);
	}

	/**
	 * 開いたデータのバージョンで初期化する。Ver.1.1のデータはVer.1.1のまま保存する
	 * @param version 0:Ver.1.0 1:Ver.1.1
	 */
	public void initialize(int version) {
		// For Ver.1.1 data the box is forced on and disabled, so the data cannot be saved as an
		// older version. For other versions the box keeps its loaded state and can be changed.
		boolean is11 = (version == LF2HedElem.VERSION_CODE_11);
		if (is11) {
			jCheckBoxVersionTo11.setSelected(true);
		}
		jCheckBoxVersionTo11.setEnabled(is11 == false);
	}

	/**
	 * 設定を読む(true)か保存する(false)
	 */
	public void updateIni(boolean isRead) {
		// A new DialogInit is made on every call, keyed by the title and this class's name, so
		// reading and writing use the same key.
		DialogInit dialogInit = new DialogInit(title, getClass().getName());
		if (isRead) {
			// Only a read loads the file first, and only a write saves it afterwards; the per-box
			// calls in between move values in the direction isRead gives.
			dialogInit.readFile();
		}
		dialogInit.updateIni(jCheckBoxBackup, "jCheckBoxBackup", isRead);
		dialogInit.updateIni(jCheckBoxUpdateMapNumber, "jCheckBoxUpdateMapNumber", isRead);
		dialogInit.updateIni(jCheckBoxVersionTo11, "jCheckBoxVersionTo11", isRead);
		dialogInit.updateIni(jCheckBoxFileOnly6, "jCheckBoxFileOnly6", isRead);
		if (isRead == false) {
			dialogInit.saveFile();
		}
	}

	public boolean isBackup() {
		return jCheckBoxBackup.isSelected();
	}

	public boolean isUpdateMapNumber() {
		return jCheckBoxUpdateMapNumber.isSelected();
	}

	public boolean isVersionTo11() {
		return jCheckBoxVersionTo11.isSelected();
	}

	public boolean isFileOnly6() {
		return jCheckBoxFileOnly6.isSelected();
	}
}
