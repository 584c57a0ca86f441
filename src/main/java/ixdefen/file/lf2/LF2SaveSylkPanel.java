/*
 * Accessory panel for saving LF2 data as SYLK. It offers a choice between writing area and
 * coordinates as strings or as numbers, plus a backup box. The choices are loaded from the
 * settings file at construction and saved by updateIni(false), and initialize supplies a default
 * when nothing was loaded.
 */
package ixdefen.file.lf2;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ixdefen.swing.DialogInit;

/**
 * 地籍フォーマット2000をSYLKで保存するときにファイル選択ダイアログに付けるパネル
 */
public class LF2SaveSylkPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 設定ファイルの見出し */
	private String title;

	/** 地積・座標を文字列で書く */
	private final JRadioButton jRadioButtonAreaString = new JRadioButton("地積・座標を文字列で保存");
	/** 地積・座標を数値で書く */
	private final JRadioButton jRadioButtonAreaNumber = new JRadioButton("地積・座標を数値で保存");
	/** 保存前のファイルをバックアップする */
	private final JCheckBox jCheckBoxBackup = new JCheckBox("既存のファイルをバックアップ");

	/**
	 * @param title 設定ファイルの見出し(メニュー名)
	 */
	public LF2SaveSylkPanel(String title) {
		this.title = title;
		this.setBorder(BorderFactory.createTitledBorder("SYLK保存の設定"));
		this.setLayout(new GridLayout(0, 1));
		// The group makes the two radio buttons mutually exclusive, so at most one is selected.
		ButtonGroup group = new ButtonGroup();
		group.add(jRadioButtonAreaString);
		group.add(jRadioButtonAreaNumber);
		this.add(jRadioButtonAreaString);
		this.add(jRadioButtonAreaNumber);
		this.add(jCheckBoxBackup);
		// Loading happens before initialize can apply the default, so a saved choice takes
		// priority over it.
		updateIni(true);
	}

	/**
	 * どちらも選ばれていなければ文字列にする
	 */
	public void initialize() {
		// With no saved settings, neither button may be on. Defaulting to string keeps exactly one
		// selected, so isAreaString and isAreaNumber are never both false after this call.
		if (jRadioButtonAreaString.isSelected() == false && jRadioButtonAreaNumber.isSelected() == false) {
			jRadioButtonAreaString.setSelected(true);
		}
	}

	/**
	 * 設定を読む(true)か保存する(false)
	 */
	public void updateIni(boolean isRead) {
		// Same keying as the LF2 save panel: the title plus this class's name; only a read loads
		// the file and only a write saves it.
		DialogInit dialogInit = new DialogInit(title, getClass().getName());
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jRadioButtonAreaString, "jRadioButtonAreaString", isRead);
		dialogInit.updateIni(jRadioButtonAreaNumber, "jRadioButtonAreaNumber", isRead);
		dialogInit.updateIni(jCheckBoxBackup, "jCheckBoxBackup", isRead);
		if (isRead == false) {
			dialogInit.saveFile();
		}
	}

	public boolean isAreaString() {
		return jRadioButtonAreaString.isSelected();
	}

	public boolean isAreaNumber() {
		return jRadioButtonAreaNumber.isSelected();
	}

	public boolean isBackup() {
		return jCheckBoxBackup.isSelected();
	}
}
