/*
 * Builds the option panel shown when saving a shapefile: three check boxes for sorting records,
 * saving IFLAG as a number, and backing up the old file. Their states are kept in the settings
 * stored under the title passed in. The constructor lays out the widgets and then loads the saved
 * states. initialize then enables or disables the sort and IFLAG boxes to suit the data being
 * saved, and the getters report the result. updateIni(false) has to be called to store the states
 * back.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;

/**
 * 保存 シェープファイル のファイル選択ダイアログに付けるオプションのパネル
 * (並び替え、IFLAGの型式、バックアップ)
 */
class SHPWritePanelCommon extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 設定のキー (メニュー名) */
	private String title;

	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxSortRecord = new JCheckBox("属性値の順にレコードを並び替える");
	private final JCheckBox jCheckBoxNumberIFLAG = new JCheckBox("IFLAGを数値型で保存する");
	private final JCheckBox jCheckBoxBackup = new JCheckBox("元のファイルをバックアップする");

	/**
	 * コンストラクタ
	 * @param title 設定のキー (メニュー名)
	 */
	SHPWritePanelCommon(String title) {
		this.title = title;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit, so the backup default set there is the starting state that the stored
		// settings can replace. If jbInit throws, the exception is only printed and loading still
		// runs.
		updateIni(true);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOption.add(jCheckBoxSortRecord);
		jPanelOption.add(jCheckBoxNumberIFLAG);
		jPanelOption.add(jCheckBoxBackup);
		jCheckBoxBackup.setSelected(true);
		add(jPanelOption, BorderLayout.NORTH);
	}

	/**
	 * 設定の読み書き
	 * @param isRead trueの場合読み込み
	 */
	void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(title);
		if (isRead) {
			dialogInit.readFile();
		}
		// The same key strings are used for reading and writing, so renaming one means the value
		// stored under the old key is no longer read.
		dialogInit.updateIni(jCheckBoxSortRecord, "jCheckBoxSortRecord", isRead);
		dialogInit.updateIni(jCheckBoxNumberIFLAG, "jCheckBoxNumberIFLAG", isRead);
		dialogInit.updateIni(jCheckBoxBackup, "jCheckBoxBackup", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 保存するデータに合わせて初期化します
	 * @param existID 属性IDがある場合true (並び替えができる)
	 * @param existIFLAG 数値型でない属性IFLAGがある場合true (数値型で保存できる)
	 */
	void initialize(boolean existID, boolean existIFLAG) {
		jCheckBoxSortRecord.setEnabled(existID);
		jCheckBoxNumberIFLAG.setEnabled(existIFLAG);
	}

	/**
	 * 属性値の順にレコードを並び替える場合true
	 * @return boolean
	 */
	boolean isSortRecord() {
		// A box disabled by initialize reports false even when its saved state is checked. For
		// example, initialize(false, true) makes this false whatever the box shows.
		return jCheckBoxSortRecord.isEnabled() && jCheckBoxSortRecord.isSelected();
	}

	/**
	 * IFLAGを数値型で保存する場合true
	 * @return boolean
	 */
	boolean isNumberIFLAG() {
		return jCheckBoxNumberIFLAG.isEnabled() && jCheckBoxNumberIFLAG.isSelected();
	}

	/**
	 * 元のファイルをバックアップする場合true
	 * @return boolean
	 */
	boolean isBackup() {
		// Unlike the other two getters, this ignores the enabled state, since initialize never
		// disables the backup box.
		return jCheckBoxBackup.isSelected();
	}
}
