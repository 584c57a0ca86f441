/*
 * Accessory panel for opening a .dem file that lets the user pick the plane rectangular coordinate
 * system into which longitude and latitude are converted, and keeps that choice in a settings file
 * named after title. The constructor builds the controls and immediately loads the default
 * settings. The save and open buttons write or read a user-chosen file through the same updateIni
 * method. Callers are expected to call initialize before showing the panel and
 * getCoordSystemNumber afterwards.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;

/**
 * DEM(.dem)ファイルを開くダイアログのアクセサリパネル<br>
 * 経度緯度を変換する平面直角座標系を指定する
 */
class DEM1ReadPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Key given to DialogInit, and also passed to the settings file dialogs.
	 */
	private String title;
	private AppMediator appMediator;

	private final JPanel jPanelMain = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();

	/**
	 * コンストラクタ
	 * @param title メニュー名（設定ファイルの名前）
	 * @param appMediator AppMediator
	 */
	DEM1ReadPanel(String title, AppMediator appMediator) {
		super();
		this.title = title;
		this.appMediator = appMediator;
		// Any exception while building the controls is only printed, and construction goes on to
		// load settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit, because restoring the setting selects an item in the combo box
		// that jbInit fills.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel jPanelCoordSystemNumber = new JPanel(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "経度緯度を変換する平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMain.add(jPanelCoordSystemNumber, BorderLayout.CENTER);

		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jPanelSouth.add(jButtonInitSave);
		JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEM1ReadPanel");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルの読み込み・書き込み
	 * @param open trueなら読み込み、falseなら書き込み
	 * @param file 設定ファイル。nullなら既定の設定ファイル
	 */
	void updateIni(boolean open, File file) {
		// The read must come before updateIni copies values into the combo box, and the save must
		// come after updateIni copies them out. The open flag picks the direction for all three
		// steps.
		DialogInit dialogInit = new DialogInit(title);
		if (open) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, open);
		if (!open) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 表示前の初期化。座標系が未選択なら1系を選ぶ
	 */
	void initialize() {
		// getSelectedIndex returns -1 when nothing is selected, which would make
		// getCoordSystemNumber return 0; selecting index 0 makes it return 1.
		if (jComboBoxCoordSystemNumber.getSelectedIndex() < 0) {
			jComboBoxCoordSystemNumber.setSelectedIndex(0);
		}
	}

	/**
	 * 平面直角座標系番号 (1から19)
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to system 1, e.g. index 8 gives 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	private void processInitSave() {
		File file = DialogInit.getFileSave(title, this);
		// A null file is skipped, so nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		// A null file is skipped, so the current selection is kept.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
