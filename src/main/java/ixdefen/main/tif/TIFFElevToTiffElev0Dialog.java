/*
 * Modal Swing dialog that gathers the re-save settings: file or folder input, the fallback
 * coordinate system, the GeoTIFF-tag and world-file flags, and the output path. The constructor
 * lays out the controls in jbInit and then fills them through updateIni. updateIni reads or writes
 * every control under a fixed key with DialogInit, using either the default settings file or a
 * chosen one. OK validates, writes the default settings and sets isOK before disposing; Cancel
 * only clears the flag. The action reads the outcome through the package-private getters after
 * setVisible returns.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * TIFF(標高)からTIFF(標高) の ダイアログ
 */
class TIFFElevToTiffElev0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after OK passes checkValid; initialize and Cancel clear it, and closing the window
	 * keeps the false value initialize set.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Keeps File and Folder exclusive; the choice decides whether both text fields are read as
	 * file paths or as folder paths.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupCoordSystem = new ButtonGroup();
	private final JPanel jPanelCoordSystem = new JPanel();
	private final JRadioButton jRadioButtonCoordSystemXy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonCoordSystemBl = new JRadioButton("緯度経度");
	/**
	 * Filled by SwingUtil; getCoordSystemNumber turns the selected index into a number by adding
	 * 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxAppendTag34735 = new JCheckBox("GeoTIFFの座標系のタグを付ける");
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイル(.tfw)も保存する");
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TIFFElevToTiffElev0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout failure is only printed; settings are still loaded and the dialog is packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loaded values replace the defaults set in jbInit; a null file reads the default settings
		// file.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TIFFElevToTiffElev0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Default choices set here last only until updateIni loads saved values in the
		// constructor.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("TIFF(標高)入力 "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so the chooser follows the current File
				// or Folder choice.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// The input section stacks the mode choice over the path row in a two-row grid.
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelCoordSystem.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupCoordSystem.add(jRadioButtonCoordSystemXy);
		jPanelCoordSystem.add(jRadioButtonCoordSystemXy);
		jRadioButtonCoordSystemXy.setSelected(true);
		buttonGroupCoordSystem.add(jRadioButtonCoordSystemBl);
		jPanelCoordSystem.add(jRadioButtonCoordSystemBl);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Index 8 is the default, which getCoordSystemNumber returns as 9 unless saved settings
		// override it.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		// The section title states the rule process01 keeps: these values apply only to sources
		// without a recorded coordinate system.
		jPanelSection1.setBorder(new TitledBorder(null, "TIFFに座標系の記録が無いときの座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelCoordSystem);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		// The GeoTIFF tag starts on; the world-file box starts off.
		jCheckBoxAppendTag34735.setSelected(true);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("TIFF(標高)出力（フォルダ指定のときは出力フォルダ） "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: tag flag, world-file flag, then the output path, which names a folder in
		// folder mode.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxAppendTag34735);
		jPanelSection2.add(jCheckBoxSaveWorldFile);
		jPanelSection2.add(jPanelSaveTif);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is made per call; reading loads the file before the controls are
		// touched, and writing collects every control before saving.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control uses one key for both directions, so a control and its key must stay paired
		// for saved values to come back.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jRadioButtonCoordSystemXy, "jRadioButtonCoordSystemXy", isRead);
		dialogInit.updateIni(jRadioButtonCoordSystemBl, "jRadioButtonCoordSystemBl", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxAppendTag34735, "jCheckBoxAppendTag34735", isRead);
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the OK flag is reset; control values and window position stay as they were.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// True means both text fields hold file paths; false means they hold folders.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIFF(標高)入力
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 平面直角座標系 の場合true
	 * @return boolean
	 */
	boolean isCoordSystemXy() {
		return jRadioButtonCoordSystemXy.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Turns the zero-based index into a plane number: index 0 gives 1, and the default index 8
		// gives 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * GeoTIFFの座標系のタグを付ける の場合true
	 * @return boolean
	 */
	boolean isAppendTag34735() {
		return jCheckBoxAppendTag34735.isSelected();
	}

	/**
	 * ワールドファイル(.tfw)も保存する の場合true
	 * @return boolean
	 */
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * TIFF(標高)出力（フォルダ指定のときは出力フォルダ）
	 * @return String
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both paths are checked only by SwingUtil.checkString; whether they exist is checked
		// later by the action.
		if (!SwingUtil.checkString(menuName, "TIFF(標高)入力", jTextFieldOpenTif)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIFF(標高)出力", jTextFieldSaveTif)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent: a parent at (100,50) sized 800x600 with a 400x300 dialog moves by
		// (200,150) to (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: on a 1024-wide screen an x of 900 for a 400-wide dialog becomes
		// 1024-400 = 624, and a negative x becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings go to the default file before the flag is set, so the next construction of this
		// dialog reads them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Only a non-null file is written; the OK flag and window stay as they are.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading replaces all control values but leaves isOK untouched, so OK must still be
			// pressed.
			updateIni(true, file);
		}
	}
}
