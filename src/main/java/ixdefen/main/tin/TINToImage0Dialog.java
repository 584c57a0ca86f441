/*
 * Builds a modal Swing dialog that gathers the settings for making slope images from TIN data: the
 * input TIN file or folder and its format, the slope direction, one of three colouring types with
 * their colours and maximum angles, and the output folder, image format, width, plane coordinate
 * system and map level. The constructor builds the controls in jbInit, then loads saved values
 * through updateIni, so stored settings replace the defaults set during layout. The caller shows
 * the dialog, which blocks until OK or Cancel disposes it, then checks isOK and reads each value
 * through the getters. While the dialog is open, settings can also be written to or read from a
 * chosen file.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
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
import ixdefen.util.StringUtil;

/**
 * TINから傾斜区分図作成 のダイアログ
 */
class TINToImage0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk, and only after validation and saving succeed. Cancel
	 * and initialize clear it, and the caller reads it after the modal dialog closes.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Each colour button's background is the colour value itself. The choosers, the getters and
	 * updateIniBackgroundColor all read or write that background, so the button text carries no
	 * setting.
	 */
	private final JButton jButtonColorType1Horizontal = new JButton("選択...");
	private final JPanel jPanelColorType1Horizontal = new JPanel();
	private final JButton jButtonColorType1Min = new JButton("選択...");
	private final JPanel jPanelColorType1Min = new JPanel();
	private final JButton jButtonColorType1Max = new JButton("選択...");
	private final JPanel jPanelColorType1Max = new JPanel();
	private final JButton jButtonColorType2Horizontal = new JButton("選択...");
	private final JPanel jPanelColorType2Horizontal = new JPanel();
	private final JButton jButtonColorType2Min = new JButton("選択...");
	private final JPanel jPanelColorType2Min = new JPanel();
	private final JButton jButtonColorType2Max = new JButton("選択...");
	private final JPanel jPanelColorType2Max = new JPanel();
	/** 地図情報レベル (コンボボックスの順) */
	private static final int[] MAP_LEVEL = {500, 1000, 2500, 2500, 5000, 10000};
	/**
	 * The items must stay index-aligned with MAP_LEVEL. Index 3 is the split option that
	 * isMapLevel2500Four tests, so reordering the list changes both getters.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>(new String[] {"500", "1000", "2500", "2500を4分割", "5000", "10000"});
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTin = new JTextField();
	private final JButton jButtonOpenTin = new JButton("選択...");
	private final JPanel jPanelOpenTin = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDxf = new JRadioButton(".dxf");
	private final JRadioButton jRadioButtonFormatObj = new JRadioButton(".obj");
	private final JCheckBox jCheckBoxUpDownDown = new JCheckBox("下り方向の傾斜");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupColorType = new ButtonGroup();
	private final JPanel jPanelColorType = new JPanel();
	private final JRadioButton jRadioButtonColorType1 = new JRadioButton("タイプ1(色の補間)");
	private final JRadioButton jRadioButtonColorType2 = new JRadioButton("タイプ2(色相の補間)");
	private final JRadioButton jRadioButtonColorType3 = new JRadioButton("タイプ3(傾斜区分)");
	private final JTextField jTextFieldColorType1MaxDegree = new JTextField();
	private final JPanel jPanelColorType1MaxDegree = new JPanel();
	private final JTextField jTextFieldColorType2MaxDegree = new JTextField();
	private final JPanel jPanelColorType2MaxDegree = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JComboBox<String> jComboBoxImageFormat = new JComboBox<String>();
	private final JPanel jPanelImageFormat = new JPanel();
	private final JTextField jTextFieldImageWidth = new JTextField();
	private final JPanel jPanelImageWidth = new JPanel();
	/**
	 * Filled by SwingUtil in jbInit. getCoordSystemNumber turns the selected index into a number,
	 * so it depends on the order the items are added.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TINToImage0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed. Construction still goes on to
		// load settings and pack, so the constructor never throws from this step.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading runs after jbInit so that saved values overwrite the defaults jbInit sets. If
		// the order were swapped, jbInit would reset every loaded value.
		updateIni(true, file);
		// Packing after the load lets the size fit the loaded text. setLocationToCenter reads this
		// size, so it should be called after construction.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until dispose runs in one of
		// the button handlers, and only then is isOK meaningful.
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
				DialogHelp.processHelp("TINToImage0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelColorType1Horizontal.setLayout(new BorderLayout(0, 0));
		jPanelColorType1Horizontal.add(new JLabel("タイプ1 水平の色 "), BorderLayout.WEST);
		jPanelColorType1Horizontal.add(jButtonColorType1Horizontal, BorderLayout.CENTER);
		// Default colours are white for horizontal, green for the minimum and red for the maximum
		// in type 1. They last only until updateIni loads a stored colour.
		jButtonColorType1Horizontal.setBackground(new Color(255, 255, 255));
		jButtonColorType1Horizontal.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens on the current background. It returns null when closed without
				// a choice, and the guard then keeps the previous colour.
				Color color = JColorChooser.showDialog(TINToImage0Dialog.this, "タイプ1 水平の色", jButtonColorType1Horizontal.getBackground());
				if (color != null) {
					jButtonColorType1Horizontal.setBackground(color);
				}
			}
		});
		jPanelColorType1Min.setLayout(new BorderLayout(0, 0));
		jPanelColorType1Min.add(new JLabel("タイプ1 最小角の色 "), BorderLayout.WEST);
		jPanelColorType1Min.add(jButtonColorType1Min, BorderLayout.CENTER);
		jButtonColorType1Min.setBackground(new Color(0, 255, 0));
		jButtonColorType1Min.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(TINToImage0Dialog.this, "タイプ1 最小角の色", jButtonColorType1Min.getBackground());
				if (color != null) {
					jButtonColorType1Min.setBackground(color);
				}
			}
		});
		jPanelColorType1Max.setLayout(new BorderLayout(0, 0));
		jPanelColorType1Max.add(new JLabel("タイプ1 最大角の色 "), BorderLayout.WEST);
		jPanelColorType1Max.add(jButtonColorType1Max, BorderLayout.CENTER);
		jButtonColorType1Max.setBackground(new Color(255, 0, 0));
		jButtonColorType1Max.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(TINToImage0Dialog.this, "タイプ1 最大角の色", jButtonColorType1Max.getBackground());
				if (color != null) {
					jButtonColorType1Max.setBackground(color);
				}
			}
		});
		jPanelColorType2Horizontal.setLayout(new BorderLayout(0, 0));
		jPanelColorType2Horizontal.add(new JLabel("タイプ2 水平の色 "), BorderLayout.WEST);
		jPanelColorType2Horizontal.add(jButtonColorType2Horizontal, BorderLayout.CENTER);
		jButtonColorType2Horizontal.setBackground(new Color(255, 255, 255));
		jButtonColorType2Horizontal.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(TINToImage0Dialog.this, "タイプ2 水平の色", jButtonColorType2Horizontal.getBackground());
				if (color != null) {
					jButtonColorType2Horizontal.setBackground(color);
				}
			}
		});
		jPanelColorType2Min.setLayout(new BorderLayout(0, 0));
		jPanelColorType2Min.add(new JLabel("タイプ2 最小角の色 "), BorderLayout.WEST);
		jPanelColorType2Min.add(jButtonColorType2Min, BorderLayout.CENTER);
		// Type 2 defaults to blue for the minimum, unlike green in type 1. Both types use white
		// for horizontal and red for the maximum.
		jButtonColorType2Min.setBackground(new Color(0, 0, 255));
		jButtonColorType2Min.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(TINToImage0Dialog.this, "タイプ2 最小角の色", jButtonColorType2Min.getBackground());
				if (color != null) {
					jButtonColorType2Min.setBackground(color);
				}
			}
		});
		jPanelColorType2Max.setLayout(new BorderLayout(0, 0));
		jPanelColorType2Max.add(new JLabel("タイプ2 最大角の色 "), BorderLayout.WEST);
		jPanelColorType2Max.add(jButtonColorType2Max, BorderLayout.CENTER);
		jButtonColorType2Max.setBackground(new Color(255, 0, 0));
		jButtonColorType2Max.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = JColorChooser.showDialog(TINToImage0Dialog.this, "タイプ2 最大角の色", jButtonColorType2Max.getBackground());
				if (color != null) {
					jButtonColorType2Max.setBackground(color);
				}
			}
		});
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		// Index 3 selects the split 2500 option as the default. getMapLevel still reports 2500 for
		// it.
		jComboBoxMapLevel.setSelectedIndex(3);
		// Three equal-height rows hold the input, colour and output sections, in the order they
		// are added below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default. The other radio is turned off automatically because both are
		// in the same ButtonGroup.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelOpenTin.add(new JLabel("TINファイル/フォルダ "), BorderLayout.WEST);
		jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
		jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
		jButtonOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is read when the button is clicked, so the chooser mode
				// follows the radio selected at that moment. The chosen path is written into
				// jTextFieldOpenTin.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTin, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		jRadioButtonFormatTxt.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatDxf);
		jPanelFormat.add(jRadioButtonFormatDxf);
		buttonGroupFormat.add(jRadioButtonFormatObj);
		jPanelFormat.add(jRadioButtonFormatObj);
		// Index 0 puts the label before the three radios, even though it is added after them.
		jPanelFormat.add(new JLabel("形式 "), 0);
		jCheckBoxUpDownDown.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTin);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxUpDownDown);
		jPanelCenter.add(jPanelSection0);
		jPanelColorType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupColorType.add(jRadioButtonColorType1);
		jPanelColorType.add(jRadioButtonColorType1);
		jRadioButtonColorType1.setSelected(true);
		buttonGroupColorType.add(jRadioButtonColorType2);
		jPanelColorType.add(jRadioButtonColorType2);
		buttonGroupColorType.add(jRadioButtonColorType3);
		jPanelColorType.add(jRadioButtonColorType3);
		jPanelColorType1MaxDegree.setLayout(new BorderLayout(0, 0));
		jPanelColorType1MaxDegree.add(new JLabel("タイプ1 最大角(度) "), BorderLayout.WEST);
		jPanelColorType1MaxDegree.add(jTextFieldColorType1MaxDegree, BorderLayout.CENTER);
		// Both maximum angles start at 45.0 and must pass checkPositiveDouble before OK is
		// accepted.
		jTextFieldColorType1MaxDegree.setText("45.0");
		jPanelColorType2MaxDegree.setLayout(new BorderLayout(0, 0));
		jPanelColorType2MaxDegree.add(new JLabel("タイプ2 最大角(度) "), BorderLayout.WEST);
		jPanelColorType2MaxDegree.add(jTextFieldColorType2MaxDegree, BorderLayout.CENTER);
		jTextFieldColorType2MaxDegree.setText("45.0");
		jPanelSection1.setBorder(new TitledBorder(null, "色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count matches the nine panels added next. With a fixed row count, GridLayout
		// adds columns when more children are added, so this number must change with the list.
		jPanelSection1.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection1.add(jPanelColorType);
		jPanelSection1.add(jPanelColorType1Horizontal);
		jPanelSection1.add(jPanelColorType1Min);
		jPanelSection1.add(jPanelColorType1Max);
		jPanelSection1.add(jPanelColorType1MaxDegree);
		jPanelSection1.add(jPanelColorType2Horizontal);
		jPanelSection1.add(jPanelColorType2Min);
		jPanelSection1.add(jPanelColorType2Max);
		jPanelSection1.add(jPanelColorType2MaxDegree);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("画像のフォルダ "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		// getImageFormat returns these strings exactly as listed, for example "png" when index 0
		// is selected.
		jComboBoxImageFormat.addItem("png");
		jComboBoxImageFormat.addItem("jpg");
		jComboBoxImageFormat.addItem("tif");
		jComboBoxImageFormat.addItem("bmp");
		jPanelImageFormat.setLayout(new BorderLayout(0, 0));
		jPanelImageFormat.add(new JLabel("画像の形式 "), BorderLayout.WEST);
		jPanelImageFormat.add(jComboBoxImageFormat, BorderLayout.CENTER);
		jPanelImageWidth.setLayout(new BorderLayout(0, 0));
		jPanelImageWidth.add(new JLabel("画像の幅(ピクセル) "), BorderLayout.WEST);
		jPanelImageWidth.add(jTextFieldImageWidth, BorderLayout.CENTER);
		// The width starts at 2000 pixels. checkPositiveInt validates it and getImageWidth parses
		// it.
		jTextFieldImageWidth.setText("2000");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The five rows match the five panels added below, including the map level panel, which
		// was built earlier in this method.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTif);
		jPanelSection2.add(jPanelImageFormat);
		jPanelSection2.add(jPanelImageWidth);
		jPanelSection2.add(jPanelCoordSystemNumber);
		jPanelSection2.add(jPanelMapLevel);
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
		// A new DialogInit is created on every call, keyed by the menu and action names, so each
		// read or write starts from fresh state.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file uses DialogInit's own readFile. A non-null file is read from its
			// absolute path, and the land report from AppMediator is passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is passed with a string key and the isRead flag, so this one list drives
		// both loading and saving. A control missing from it is neither restored nor stored. Both
		// radios of each group are stored separately.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDxf, "jRadioButtonFormatDxf", isRead);
		dialogInit.updateIni(jRadioButtonFormatObj, "jRadioButtonFormatObj", isRead);
		dialogInit.updateIni(jCheckBoxUpDownDown, "jCheckBoxUpDownDown", isRead);
		dialogInit.updateIni(jRadioButtonColorType1, "jRadioButtonColorType1", isRead);
		dialogInit.updateIni(jRadioButtonColorType2, "jRadioButtonColorType2", isRead);
		dialogInit.updateIni(jRadioButtonColorType3, "jRadioButtonColorType3", isRead);
		dialogInit.updateIni(jTextFieldColorType1MaxDegree, "jTextFieldColorType1MaxDegree", isRead);
		dialogInit.updateIni(jTextFieldColorType2MaxDegree, "jTextFieldColorType2MaxDegree", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jComboBoxImageFormat, "jComboBoxImageFormat", null, isRead);
		dialogInit.updateIni(jTextFieldImageWidth, "jTextFieldImageWidth", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Colours are stored from the buttons' backgrounds, the same place the getters read them.
		dialogInit.updateIniBackgroundColor(jButtonColorType1Horizontal, "jButtonColorType1Horizontal", isRead);
		dialogInit.updateIniBackgroundColor(jButtonColorType1Min, "jButtonColorType1Min", isRead);
		dialogInit.updateIniBackgroundColor(jButtonColorType1Max, "jButtonColorType1Max", isRead);
		dialogInit.updateIniBackgroundColor(jButtonColorType2Horizontal, "jButtonColorType2Horizontal", isRead);
		dialogInit.updateIniBackgroundColor(jButtonColorType2Min, "jButtonColorType2Min", isRead);
		dialogInit.updateIniBackgroundColor(jButtonColorType2Max, "jButtonColorType2Max", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		// The write happens only after every control has been handed to dialogInit. Moving it
		// earlier would save the values before they are collected.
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
		// Only the flag is reset. The controls keep their current values, so a reused dialog
		// reopens with the last entries.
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TINファイル/フォルダ
	 * @return String
	 */
	String getOpenTin() {
		return jTextFieldOpenTin.getText();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * .dxf の場合true
	 * @return boolean
	 */
	boolean isFormatDxf() {
		return jRadioButtonFormatDxf.isSelected();
	}

	/**
	 * .obj の場合true
	 * @return boolean
	 */
	boolean isFormatObj() {
		return jRadioButtonFormatObj.isSelected();
	}

	/**
	 * 下り方向の傾斜 の場合true
	 * @return boolean
	 */
	boolean isUpDownDown() {
		return jCheckBoxUpDownDown.isSelected();
	}

	/**
	 * タイプ1(色の補間) の場合true
	 * @return boolean
	 */
	boolean isColorType1() {
		return jRadioButtonColorType1.isSelected();
	}

	/**
	 * タイプ2(色相の補間) の場合true
	 * @return boolean
	 */
	boolean isColorType2() {
		return jRadioButtonColorType2.isSelected();
	}

	/**
	 * タイプ3(傾斜区分) の場合true
	 * @return boolean
	 */
	boolean isColorType3() {
		return jRadioButtonColorType3.isSelected();
	}

	/**
	 * タイプ1 最大角(度)
	 * @return double
	 */
	double getColorType1MaxDegree() {
		return StringUtil.parseDouble(jTextFieldColorType1MaxDegree.getText());
	}

	/**
	 * タイプ2 最大角(度)
	 * @return double
	 */
	double getColorType2MaxDegree() {
		return StringUtil.parseDouble(jTextFieldColorType2MaxDegree.getText());
	}

	/**
	 * 画像のフォルダ
	 * @return String
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 画像の形式
	 * @return String
	 */
	String getImageFormat() {
		return (String) jComboBoxImageFormat.getSelectedItem();
	}

	/**
	 * 画像の幅(ピクセル)
	 * @return int
	 */
	int getImageWidth() {
		return StringUtil.parseInt(jTextFieldImageWidth.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The number is the selected index plus one. Index 0 gives 1. If nothing is selected,
		// getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * タイプ1 水平の色
	 * @return Color
	 */
	Color getColorType1Horizontal() {
		return jButtonColorType1Horizontal.getBackground();
	}

	/**
	 * タイプ1 最小角の色
	 * @return Color
	 */
	Color getColorType1Min() {
		return jButtonColorType1Min.getBackground();
	}

	/**
	 * タイプ1 最大角の色
	 * @return Color
	 */
	Color getColorType1Max() {
		return jButtonColorType1Max.getBackground();
	}

	/**
	 * タイプ2 水平の色
	 * @return Color
	 */
	Color getColorType2Horizontal() {
		return jButtonColorType2Horizontal.getBackground();
	}

	/**
	 * タイプ2 最小角の色
	 * @return Color
	 */
	Color getColorType2Min() {
		return jButtonColorType2Min.getBackground();
	}

	/**
	 * タイプ2 最大角の色
	 * @return Color
	 */
	Color getColorType2Max() {
		return jButtonColorType2Max.getBackground();
	}

	/**
	 * 地図情報レベル (2500を4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// The selected index is looked up in MAP_LEVEL. Index 3 ("2500を4分割") and index 2 both give
		// 2500, and index 5 gives 10000. The two cases are told apart only by isMapLevel2500Four.
		return MAP_LEVEL[jComboBoxMapLevel.getSelectedIndex()];
	}

	/**
	 * 地図情報レベルが2500を4分割の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		return jComboBoxMapLevel.getSelectedIndex() == 3;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so only one warning is shown per
		// click. Both maximum angles are checked whichever colour type is selected.
		if (!SwingUtil.checkString(menuName, "TINファイル/フォルダ", jTextFieldOpenTin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "タイプ1 最大角(度)", jTextFieldColorType1MaxDegree)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "タイプ2 最大角(度)", jTextFieldColorType2MaxDegree)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "画像のフォルダ", jTextFieldSaveTif)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の幅(ピクセル)", jTextFieldImageWidth, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// For a parent at (100, 50) sized 800x600 and a dialog sized 400x300, the offset is (200,
		// 150), giving (300, 200) before clamping.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog on screen. For a 1920-wide screen and a 400-wide dialog, x is
		// limited to 0..1520. If the dialog is wider than the screen, the bound goes negative and
		// max sets x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the method returns with the dialog still open, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Settings are written to the default location before closing, so the next construction
		// loads what was just accepted.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing. Edits made in this session are not kept in the settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file writes nothing. Otherwise the current control values go to that file, and
		// the default settings are left unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A chosen file's values replace the controls in place. The dialog stays open, and nothing
		// is validated until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
