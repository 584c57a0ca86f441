/*
 * Modal Swing form that collects the settings for building a LOD file from .pnt point data: the
 * point path, the ortho-image folder and its map level, the plane coordinate system, grid size,
 * TIN edge limit, texture size and format, save flags, the output .lod path and a temporary
 * folder. The constructor builds the widgets in jbInit, then restores the last stored values
 * through updateIni and sizes the window with pack. A caller resets isOK with initialize and shows
 * the dialog, which blocks because it is modal. After the dialog closes, the caller reads isOK and
 * the getters, and report writes the same values to a LandReport. OK validates the input, saves
 * the settings to the default ini file and closes the dialog, while Cancel only closes it.
 */
package ixdefen.main.lod;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * PNTファイルからLODファイル作成2 の ダイアログ
 */
class LODConvertPnt2Lod2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, to build the DialogInit that reads and writes settings, and as the
	 * first argument of every validation check.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the LandReport used when a user-chosen
	 * ini file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk after validation passes; Cancel and initialize set it
	 * false, and closing the window any other way leaves it as it was.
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
	private final JTextField jTextFieldOpenPnt = new JTextField();
	private final JButton jButtonOpenPnt = new JButton("選択...");
	private final JPanel jPanelOpenPnt = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	/**
	 * Holds the map levels as strings; getMapLevelTif parses the selected one into an int.
	 */
	private final JComboBox<String> jComboBoxMapLevelTif = new JComboBox<String>();
	private final JPanel jPanelMapLevelTif = new JPanel();
	/**
	 * Items come from SwingUtil.initializeComboBoxCoordSystemNumber; getCoordNumber converts the
	 * selected index to a 1-based number.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField();
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * Makes the grid and random radio buttons mutually exclusive.
	 */
	private final ButtonGroup buttonGroupGrid = new ButtonGroup();
	private final JPanel jPanelGrid = new JPanel();
	private final JRadioButton jRadioButtonGridTrue = new JRadioButton("点群は格子状");
	private final JRadioButton jRadioButtonGridFalse = new JRadioButton("点群はランダム");
	private final JTextField jTextFieldOffset = new JTextField();
	private final JPanel jPanelOffset = new JPanel();
	private final JComboBox<String> jComboBoxTextureSize = new JComboBox<String>();
	private final JPanel jPanelTextureSize = new JPanel();
	private final JCheckBox jCheckBoxOrthoImage = new JCheckBox("オルソ画像をテクスチャにする");
	/**
	 * Makes the JPEG and PNG radio buttons mutually exclusive, so isImageJpg false means PNG is
	 * chosen.
	 */
	private final ButtonGroup buttonGroupImage = new ButtonGroup();
	private final JPanel jPanelImage = new JPanel();
	private final JRadioButton jRadioButtonImageJpg = new JRadioButton("JPEG");
	private final JRadioButton jRadioButtonImagePng = new JRadioButton("PNG");
	private final JCheckBox jCheckBoxSavePoint = new JCheckBox("点群を保存する");
	private final JCheckBox jCheckBoxSaveTin = new JCheckBox("TINを保存する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveLod = new JTextField();
	private final JButton jButtonSaveLod = new JButton("選択...");
	private final JPanel jPanelSaveLod = new JPanel();
	private final JTextField jTextFieldFolderTmp = new JTextField();
	private final JButton jButtonFolderTmp = new JButton("選択...");
	private final JPanel jPanelFolderTmp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODConvertPnt2Lod2Dialog(String menuName, AppMediator appMediator) {
		// menuName is stored before updateIni runs, because DialogInit is built from it.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building the widgets is only printed, and construction continues
			// with whatever was added up to that point.
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the defaults set there, for example a
		// grid size of 1.0. It runs before pack so the window is sized to the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel disposes of it.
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
				// The help topic is selected by this class-name string.
				DialogHelp.processHelp("LODConvertPnt2Lod2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenPnt.setLayout(new BorderLayout(0, 0));
		jPanelOpenPnt.add(new JLabel("点群(.pnt)のフォルダまたはファイル "), BorderLayout.WEST);
		jPanelOpenPnt.add(jTextFieldOpenPnt, BorderLayout.CENTER);
		jPanelOpenPnt.add(jButtonOpenPnt, BorderLayout.EAST);
		jButtonOpenPnt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written straight into the text field; the land frame is the
				// parent of the chooser.
				DialogOpen.selectOpenAny(false, jTextFieldOpenPnt, appMediator.getLandFrame());
			}
		});
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像のフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		// Map levels are listed from smallest to largest, so setSelectedIndex(2) below preselects
		// "2500".
		jComboBoxMapLevelTif.addItem("500");
		jComboBoxMapLevelTif.addItem("1000");
		jComboBoxMapLevelTif.addItem("2500");
		jComboBoxMapLevelTif.addItem("5000");
		jComboBoxMapLevelTif.addItem("10000");
		jComboBoxMapLevelTif.addItem("25000");
		jComboBoxMapLevelTif.addItem("50000");
		jComboBoxMapLevelTif.setSelectedIndex(2);
		jPanelMapLevelTif.setLayout(new BorderLayout(0, 0));
		jPanelMapLevelTif.add(new JLabel("オルソ画像の地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevelTif.add(jComboBoxMapLevelTif, BorderLayout.CENTER);
		// The coordinate-system items are filled by SwingUtil, so their count and order come from
		// there.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must match the four sub-panels added below; adding an input row means
		// raising this number.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenPnt);
		jPanelSection0.add(jPanelOpenTif);
		jPanelSection0.add(jPanelMapLevelTif);
		jPanelSection0.add(jPanelCoordNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("最下層のグリッドサイズ(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// This default is shown only when updateIni finds no stored value to replace it.
		jTextFieldGridSize.setText("1.0");
		jPanelGrid.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupGrid.add(jRadioButtonGridTrue);
		jPanelGrid.add(jRadioButtonGridTrue);
		jRadioButtonGridTrue.setSelected(true);
		buttonGroupGrid.add(jRadioButtonGridFalse);
		jPanelGrid.add(jRadioButtonGridFalse);
		// Index 0 places the label in front of the radio buttons, even though it is added after
		// them.
		jPanelGrid.add(new JLabel("点群"), 0);
		jPanelOffset.setLayout(new BorderLayout(0, 0));
		jPanelOffset.add(new JLabel("ランダムのときのTINの辺の最大長(m) "), BorderLayout.WEST);
		jPanelOffset.add(jTextFieldOffset, BorderLayout.CENTER);
		jTextFieldOffset.setText("10.0");
		// No explicit selection is made, so JComboBox selects the first item added, "256".
		jComboBoxTextureSize.addItem("256");
		jComboBoxTextureSize.addItem("512");
		jComboBoxTextureSize.addItem("1024");
		jPanelTextureSize.setLayout(new BorderLayout(0, 0));
		jPanelTextureSize.add(new JLabel("テクスチャの最小の大きさ(画素) "), BorderLayout.WEST);
		jPanelTextureSize.add(jComboBoxTextureSize, BorderLayout.CENTER);
		jPanelImage.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupImage.add(jRadioButtonImageJpg);
		jPanelImage.add(jRadioButtonImageJpg);
		jRadioButtonImageJpg.setSelected(true);
		buttonGroupImage.add(jRadioButtonImagePng);
		jPanelImage.add(jRadioButtonImagePng);
		jPanelImage.add(new JLabel("テクスチャの形式"), 0);
		jCheckBoxSavePoint.setSelected(true);
		jCheckBoxSaveTin.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "LOD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// There are eight rows, one for each component added below, in display order.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelGridSize);
		jPanelSection1.add(jPanelGrid);
		jPanelSection1.add(jPanelOffset);
		jPanelSection1.add(jPanelTextureSize);
		jPanelSection1.add(jCheckBoxOrthoImage);
		jPanelSection1.add(jPanelImage);
		jPanelSection1.add(jCheckBoxSavePoint);
		jPanelSection1.add(jCheckBoxSaveTin);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLod.setLayout(new BorderLayout(0, 0));
		jPanelSaveLod.add(new JLabel("LOD(.lod) "), BorderLayout.WEST);
		jPanelSaveLod.add(jTextFieldSaveLod, BorderLayout.CENTER);
		jPanelSaveLod.add(jButtonSaveLod, BorderLayout.EAST);
		jButtonSaveLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveLod, appMediator.getLandFrame());
			}
		});
		jPanelFolderTmp.setLayout(new BorderLayout(0, 0));
		jPanelFolderTmp.add(new JLabel("一時ファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderTmp.add(jTextFieldFolderTmp, BorderLayout.CENTER);
		jPanelFolderTmp.add(jButtonFolderTmp, BorderLayout.EAST);
		jButtonFolderTmp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderTmp, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// There are two rows: the output .lod path and the temporary folder.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveLod);
		jPanelSection2.add(jPanelFolderTmp);
		jPanelCenter.add(jPanelSection2);
		// The sections stack vertically in the center, and the button bar sits along the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created from menuName on every call, so no state is carried between
		// reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the file is loaded before the per-widget calls so those calls have values
		// to copy into the widgets. A null file selects the default settings file, while a chosen
		// file is read by its absolute path together with the app's LandReport.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call passes the widget, its key string and the direction. The keys equal the field
		// names, and a widget that has no line here is not persisted.
		dialogInit.updateIni(jTextFieldOpenPnt, "jTextFieldOpenPnt", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		// For combo boxes, the extra third argument is passed as null.
		dialogInit.updateIni(jComboBoxMapLevelTif, "jComboBoxMapLevelTif", null, isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonGridTrue, "jRadioButtonGridTrue", isRead);
		dialogInit.updateIni(jRadioButtonGridFalse, "jRadioButtonGridFalse", isRead);
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
		dialogInit.updateIni(jComboBoxTextureSize, "jComboBoxTextureSize", null, isRead);
		dialogInit.updateIni(jCheckBoxOrthoImage, "jCheckBoxOrthoImage", isRead);
		dialogInit.updateIni(jRadioButtonImageJpg, "jRadioButtonImageJpg", isRead);
		dialogInit.updateIni(jRadioButtonImagePng, "jRadioButtonImagePng", isRead);
		dialogInit.updateIni(jCheckBoxSavePoint, "jCheckBoxSavePoint", isRead);
		dialogInit.updateIni(jCheckBoxSaveTin, "jCheckBoxSaveTin", isRead);
		dialogInit.updateIni(jTextFieldSaveLod, "jTextFieldSaveLod", isRead);
		dialogInit.updateIni(jTextFieldFolderTmp, "jTextFieldFolderTmp", isRead);
		// When writing, the file is saved only after every widget has been passed to dialogInit,
		// so the save captures all of their values.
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
		// Call this before each showing; otherwise isOK keeps the result of the previous showing
		// if the window is closed without OK or Cancel.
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
	 * 点群(.pnt)のフォルダまたはファイル
	 * @return String
	 */
	String getOpenPnt() {
		return jTextFieldOpenPnt.getText();
	}

	/**
	 * オルソ画像のフォルダ
	 * @return String
	 */
	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	/**
	 * オルソ画像の地図情報レベル
	 * @return int
	 */
	int getMapLevelTif() {
		// Parses the selected item text, for example "2500" gives 2500.
		return StringUtil.parseInt((String) jComboBoxMapLevelTif.getSelectedItem());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Index 0 maps to system 1, index 1 to system 2, and so on; if nothing is selected,
		// getSelectedIndex is -1 and the result is 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 最下層のグリッドサイズ(m)
	 * @return double
	 */
	double getGridSize() {
		// Parsed from the raw text; the value is checked to be positive only on the OK path, so
		// reading it after Cancel returns whatever was typed.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 点群は格子状 の場合true
	 * @return boolean
	 */
	boolean isGridTrue() {
		// Because of buttonGroupGrid, this and isGridFalse are not true at the same time.
		return jRadioButtonGridTrue.isSelected();
	}

	/**
	 * 点群はランダム の場合true
	 * @return boolean
	 */
	boolean isGridFalse() {
		return jRadioButtonGridFalse.isSelected();
	}

	/**
	 * ランダムのときのTINの辺の最大長(m)
	 * @return double
	 */
	double getOffset() {
		// checkValid requires this to be positive even when the grid mode is selected.
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	/**
	 * テクスチャの最小の大きさ(画素)
	 * @return int
	 */
	int getTextureSize() {
		// Parses the selected item text, for example "1024" gives 1024.
		return StringUtil.parseInt((String) jComboBoxTextureSize.getSelectedItem());
	}

	/**
	 * オルソ画像をテクスチャにする の場合true
	 * @return boolean
	 */
	boolean isOrthoImage() {
		return jCheckBoxOrthoImage.isSelected();
	}

	/**
	 * JPEG の場合true
	 * @return boolean
	 */
	boolean isImageJpg() {
		return jRadioButtonImageJpg.isSelected();
	}

	/**
	 * 点群を保存する の場合true
	 * @return boolean
	 */
	boolean isSavePoint() {
		return jCheckBoxSavePoint.isSelected();
	}

	/**
	 * TINを保存する の場合true
	 * @return boolean
	 */
	boolean isSaveTin() {
		return jCheckBoxSaveTin.isSelected();
	}

	/**
	 * LOD(.lod)
	 * @return String
	 */
	String getSaveLod() {
		return jTextFieldSaveLod.getText();
	}

	/**
	 * 一時ファイルのフォルダ
	 * @return String
	 */
	String getFolderTmp() {
		return jTextFieldFolderTmp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and return at the first failure. The ortho-image folder and the
		// combo boxes are not checked, so an empty image folder still passes.
		if (!SwingUtil.checkString(menuName, "点群(.pnt)のフォルダまたはファイル", jTextFieldOpenPnt)) {
			return false;
		}
		// Both numeric fields must hold a positive double; for example "0" or "abc" stops OK here.
		if (!SwingUtil.checkPositiveDouble(menuName, "最下層のグリッドサイズ(m)", jTextFieldGridSize)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ランダムのときのTINの辺の最大長(m)", jTextFieldOffset)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LOD(.lod)", jTextFieldSaveLod)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "一時ファイルのフォルダ", jTextFieldFolderTmp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Sizes are read at call time, so call this after pack, once the dialog has its final
		// size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left corner by half the size difference. For example, a parent at
		// (100,50) sized 800x600 and a dialog of 400x300 give (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps x into [0, screen width minus dialog width]; on a 1920-wide screen, x=1700 with
		// width 400 becomes 1520. If the dialog is wider than the screen, the upper bound is
		// negative and max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values in the default ini file, so the next dialog built with this
		// menuName starts from them.
		updateIni(false, null);
		// Set before dispose so that the caller, which resumes from the modal wait, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the next dialog restores the values from the last OK or the last
		// stored settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing happens. In either case the dialog
		// stays open and isOK is not touched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace what the widgets currently show; nothing is validated until OK is
		// pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 設定をレポートに書く
	 * @param landReport レポート
	 */
	void report(LandReport landReport) {
		// Writes one line per setting, in dialog order, using the raw widget text rather than the
		// parsed values.
		landReport.report(Reportable.REPORT, "点群(.pnt)のフォルダまたはファイル=" + jTextFieldOpenPnt.getText());
		landReport.report(Reportable.REPORT, "オルソ画像のフォルダ=" + jTextFieldOpenTif.getText());
		landReport.report(Reportable.REPORT, "オルソ画像の地図情報レベル=" + jComboBoxMapLevelTif.getSelectedItem());
		// Reports the combo item's text, not the number that getCoordNumber returns.
		landReport.report(Reportable.REPORT, "平面直角座標系=" + jComboBoxCoordNumber.getSelectedItem());
		landReport.report(Reportable.REPORT, "最下層のグリッドサイズ(m)=" + jTextFieldGridSize.getText());
		// Each radio pair produces a line only for its selected button, so if neither is selected,
		// no line is written.
		if (jRadioButtonGridTrue.isSelected()) {
			landReport.report(Reportable.REPORT, "点群=点群は格子状");
		}
		if (jRadioButtonGridFalse.isSelected()) {
			landReport.report(Reportable.REPORT, "点群=点群はランダム");
		}
		landReport.report(Reportable.REPORT, "ランダムのときのTINの辺の最大長(m)=" + jTextFieldOffset.getText());
		landReport.report(Reportable.REPORT, "テクスチャの最小の大きさ(画素)=" + jComboBoxTextureSize.getSelectedItem());
		// Checkbox states are written as する when selected and しない otherwise.
		landReport.report(Reportable.REPORT, "オルソ画像をテクスチャにする=" + (jCheckBoxOrthoImage.isSelected() ? "する" : "しない"));
		if (jRadioButtonImageJpg.isSelected()) {
			landReport.report(Reportable.REPORT, "テクスチャの形式=JPEG");
		}
		if (jRadioButtonImagePng.isSelected()) {
			landReport.report(Reportable.REPORT, "テクスチャの形式=PNG");
		}
		landReport.report(Reportable.REPORT, "点群を保存する=" + (jCheckBoxSavePoint.isSelected() ? "する" : "しない"));
		landReport.report(Reportable.REPORT, "TINを保存する=" + (jCheckBoxSaveTin.isSelected() ? "する" : "しない"));
		landReport.report(Reportable.REPORT, "LOD(.lod)=" + jTextFieldSaveLod.getText());
		landReport.report(Reportable.REPORT, "一時ファイルのフォルダ=" + jTextFieldFolderTmp.getText());
	}
}
