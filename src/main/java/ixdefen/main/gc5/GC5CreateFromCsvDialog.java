/*
 * Modal Swing dialog that gathers the inputs for producing a .gc5 output from point-cloud text
 * files. It asks for the input path in file or folder mode, the extension, a header flag and the
 * zero-based X, Y and elevation columns. It also takes an orthophoto TIF path, point spacing, a
 * maximum triangle side and the output folders and paths, plus a coordinate-system number.
 * Construction builds the components, restores stored settings into them and packs the window. OK
 * validates, saves the fields back and raises isOK before closing, after which callers read the
 * getters. The settings buttons apply the same component list to a user-chosen file.
 */
package ixdefen.main.gc5;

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
import ixdefen.util.StringUtil;

/**
 * 点群(CSV)からGC5作成 の ダイアログ
 */
class GC5CreateFromCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to DialogInit for stored settings and as the
	 * first argument of every validation check.
	 */
	private String menuName;
	/**
	 * Gives the land frame that parents the file choosers, and the land report used when settings
	 * go to or come from a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Turns true only in processButtonOk once validation and saving succeed. Cancel and initialize
	 * reset it, and closing the window by other means leaves it as it was.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton("dat");
	private final JCheckBox jCheckBoxHeader = new JCheckBox("1行目は見出し");
	private final JTextField jTextFieldColumnIndexMathX = new JTextField();
	private final JPanel jPanelColumnIndexMathX = new JPanel();
	private final JTextField jTextFieldColumnIndexMathY = new JTextField();
	private final JPanel jPanelColumnIndexMathY = new JPanel();
	private final JTextField jTextFieldColumnIndexMathZ = new JTextField();
	private final JPanel jPanelColumnIndexMathZ = new JPanel();
	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JButton jButtonOpenTif = new JButton("選択...");
	private final JPanel jPanelOpenTif = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldPointInterval = new JTextField();
	private final JPanel jPanelPointInterval = new JPanel();
	private final JTextField jTextFieldTriangleSideLengthMax = new JTextField();
	private final JPanel jPanelTriangleSideLengthMax = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTxt0 = new JTextField();
	private final JButton jButtonSaveTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTxt1 = new JTextField();
	private final JButton jButtonSaveTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTxt1 = new JPanel();
	private final JTextField jTextFieldSaveGc5 = new JTextField();
	private final JButton jButtonSaveGc5 = new JButton("選択...");
	private final JPanel jPanelSaveGc5 = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	GC5CreateFromCsvDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, and construction still loads
		// settings and packs the dialog.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit so the components and their default texts exist before stored values
		// are applied.
		updateIni(true, null);
		// Packing here gives setLocationToCenter the final size through getSize.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button handler calls dispose.
		// isOK and the getters are meant to be read after that.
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
				// The help topic comes from this literal string, so renaming the class leaves it
				// unchanged.
				DialogHelp.processHelp("GC5CreateFromCsvDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Single row with a column per component. The label is inserted at index 0 below, so it
		// shows first although it is added last.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default. This button also decides whether the CSV and TIF choosers
		// select a file or a folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("点群(CSV)のファイルまたはフォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read when the button is clicked, so changing it later does not touch
				// a path already entered.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// Default extension csv. One group holds all three buttons, so exactly one of the isFormat
		// getters returns true.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(new JLabel("拡張子(フォルダの場合) "), 0);
		jPanelColumnIndexMathX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathX.add(new JLabel("数学座標Xの列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathX.add(jTextFieldColumnIndexMathX, BorderLayout.CENTER);
		// Zero-based defaults: X is column 1, Y is column 0 and elevation is column 2. A row
		// 10.5,20.3,5.0 maps to X 20.3, Y 10.5 and elevation 5.0.
		jTextFieldColumnIndexMathX.setText("1");
		jPanelColumnIndexMathY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathY.add(new JLabel("数学座標Yの列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathY.add(jTextFieldColumnIndexMathY, BorderLayout.CENTER);
		jTextFieldColumnIndexMathY.setText("0");
		jPanelColumnIndexMathZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexMathZ.add(new JLabel("標高の列番号(0から) "), BorderLayout.WEST);
		jPanelColumnIndexMathZ.add(jTextFieldColumnIndexMathZ, BorderLayout.CENTER);
		jTextFieldColumnIndexMathZ.setText("2");
		jPanelOpenTif.setLayout(new BorderLayout(0, 0));
		jPanelOpenTif.add(new JLabel("オルソ画像(TIF)のファイルまたはフォルダ "), BorderLayout.WEST);
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		jButtonOpenTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shares the CSV chooser's file/folder button, so both inputs are chosen in the
				// same mode.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTif, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for the eight components that follow. A ninth component would make GridLayout
		// open a second column, so keep the count in step.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jCheckBoxHeader);
		jPanelSection0.add(jPanelColumnIndexMathX);
		jPanelSection0.add(jPanelColumnIndexMathY);
		jPanelSection0.add(jPanelColumnIndexMathZ);
		jPanelSection0.add(jPanelOpenTif);
		jPanelCenter.add(jPanelSection0);
		jPanelPointInterval.setLayout(new BorderLayout(0, 0));
		jPanelPointInterval.add(new JLabel("おおよその点の間隔(m) "), BorderLayout.WEST);
		jPanelPointInterval.add(jTextFieldPointInterval, BorderLayout.CENTER);
		// Default 1.0 m. checkValid rejects anything that is not a positive number.
		jTextFieldPointInterval.setText("1.0");
		jPanelTriangleSideLengthMax.setLayout(new BorderLayout(0, 0));
		jPanelTriangleSideLengthMax.add(new JLabel("三角ポリゴンの辺の最大長(m)(0は制限なし) "), BorderLayout.WEST);
		jPanelTriangleSideLengthMax.add(jTextFieldTriangleSideLengthMax, BorderLayout.CENTER);
		// Default 0, meaning no limit per the label. checkValid only requires a number, so 0
		// passes.
		jTextFieldTriangleSideLengthMax.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two condition panels.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelPointInterval);
		jPanelSection1.add(jPanelTriangleSideLengthMax);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt0.add(new JLabel("テクスチャ画像の保存フォルダ "), BorderLayout.WEST);
		jPanelSaveTxt0.add(jTextFieldSaveTxt0, BorderLayout.CENTER);
		jPanelSaveTxt0.add(jButtonSaveTxt0, BorderLayout.EAST);
		jButtonSaveTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTxt0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt1.add(new JLabel("テクスチャ画像の入出力フォルダ(あれば使い、なければ保存) "), BorderLayout.WEST);
		jPanelSaveTxt1.add(jTextFieldSaveTxt1, BorderLayout.CENTER);
		jPanelSaveTxt1.add(jButtonSaveTxt1, BorderLayout.EAST);
		jButtonSaveTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveTxt1, appMediator.getLandFrame());
			}
		});
		jPanelSaveGc5.setLayout(new BorderLayout(0, 0));
		jPanelSaveGc5.add(new JLabel("GC5(.gc5) "), BorderLayout.WEST);
		jPanelSaveGc5.add(jTextFieldSaveGc5, BorderLayout.CENTER);
		jPanelSaveGc5.add(jButtonSaveGc5, BorderLayout.EAST);
		jButtonSaveGc5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveGc5(true, jTextFieldSaveGc5, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("区画の範囲のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// Items are loaded first, because setSelectedIndex(8) requires at least nine. Index 8 maps
		// to system number 9 in getCoordSystemNumber.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系(KML) "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five output panels.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTxt0);
		jPanelSection2.add(jPanelSaveTxt1);
		jPanelSection2.add(jPanelSaveGc5);
		jPanelSection2.add(jPanelSaveKml);
		jPanelSection2.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection2);
		// Sections are stacked vertically in the centre, with the button row at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		DialogInit dialogInit = new DialogInit(menuName);
		// In read mode the settings are loaded first, so the component calls that follow pick up
		// the loaded values.
		if (isRead) {
			// With no file, DialogInit's default storage is used. Otherwise it uses the file's
			// absolute path and the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same calls serve reading and writing, so every component keeps one key in both
		// directions. Each radio button in a group is stored on its own.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jCheckBoxHeader, "jCheckBoxHeader", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathX, "jTextFieldColumnIndexMathX", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathY, "jTextFieldColumnIndexMathY", isRead);
		dialogInit.updateIni(jTextFieldColumnIndexMathZ, "jTextFieldColumnIndexMathZ", isRead);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		dialogInit.updateIni(jTextFieldPointInterval, "jTextFieldPointInterval", isRead);
		dialogInit.updateIni(jTextFieldTriangleSideLengthMax, "jTextFieldTriangleSideLengthMax", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt0, "jTextFieldSaveTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt1, "jTextFieldSaveTxt1", isRead);
		dialogInit.updateIni(jTextFieldSaveGc5, "jTextFieldSaveGc5", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// The save runs only after every component has been handed over above.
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
		// Needed before showing a reused instance. Otherwise a previous OK stays true even if the
		// window is then closed from its frame.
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
		// False means folder mode, as the two buttons are in one group.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 点群(CSV)のファイルまたはフォルダ
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * 1行目は見出し の場合true
	 * @return boolean
	 */
	boolean hasHeader() {
		return jCheckBoxHeader.isSelected();
	}

	/**
	 * 数学座標Xの列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		// Parses the field text. On the OK path it has already passed checkInt.
		return StringUtil.parseInt(jTextFieldColumnIndexMathX.getText());
	}

	/**
	 * 数学座標Yの列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		return StringUtil.parseInt(jTextFieldColumnIndexMathY.getText());
	}

	/**
	 * 標高の列番号(0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		// Parsed like X and Y. The defaults 1, 0 and 2 keep the three columns apart.
		return StringUtil.parseInt(jTextFieldColumnIndexMathZ.getText());
	}

	/**
	 * オルソ画像(TIF)のファイルまたはフォルダ
	 * @return String
	 */
	String getOpenTif() {
		// Returned as entered, possibly empty. checkValid skips this field, both texture folders
		// and the KML path.
		return jTextFieldOpenTif.getText();
	}

	/**
	 * おおよその点の間隔(m)
	 * @return double
	 */
	double getPointInterval() {
		// Passed the positive check on the OK path, so the default yields 1.0.
		return StringUtil.parseDouble(jTextFieldPointInterval.getText());
	}

	/**
	 * 三角ポリゴンの辺の最大長(m)(0は制限なし)
	 * @return double
	 */
	double getTriangleSideLengthMax() {
		// Only a plain number check applies, so 0, meaning no limit, is accepted.
		return StringUtil.parseDouble(jTextFieldTriangleSideLengthMax.getText());
	}

	/**
	 * テクスチャ画像の保存フォルダ
	 * @return String
	 */
	String getSaveTxt0() {
		return jTextFieldSaveTxt0.getText();
	}

	/**
	 * テクスチャ画像の入出力フォルダ(あれば使い、なければ保存)
	 * @return String
	 */
	String getSaveTxt1() {
		return jTextFieldSaveTxt1.getText();
	}

	/**
	 * GC5(.gc5)
	 * @return String
	 */
	String getSaveGc5() {
		// checkString in checkValid must pass for this field before OK can succeed.
		return jTextFieldSaveGc5.getText();
	}

	/**
	 * 区画の範囲のKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 平面直角座標系(KML)
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Indices start at 0 and system numbers at 1, so the default index 8 gives 9. No selection
		// gives index -1 and a result of 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so one message appears per OK press and later fields
		// are left unexamined.
		if (!SwingUtil.checkString(menuName, "点群(CSV)のファイルまたはフォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "数学座標Xの列番号(0から)", jTextFieldColumnIndexMathX, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "数学座標Yの列番号(0から)", jTextFieldColumnIndexMathY, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "標高の列番号(0から)", jTextFieldColumnIndexMathZ, true)) {
			return false;
		}
		// Spacing must be positive, while the side length below only needs to be a number, because
		// 0 there is meaningful.
		if (!SwingUtil.checkPositiveDouble(menuName, "おおよその点の間隔(m)", jTextFieldPointInterval)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "三角ポリゴンの辺の最大長(m)(0は制限なし)", jTextFieldTriangleSideLengthMax)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "GC5(.gc5)", jTextFieldSaveGc5)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Reads the current size, so this is correct only after pack, which the constructor
		// performs.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: parent at (100, 50), 800x600, dialog 400x300 gives a centred point of (300,
		// 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Screen clamp: with a 1920-wide screen, 1900 becomes 1520 and -300 becomes 0. A dialog
		// wider than the screen sits at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// Same vertical clamp against the screen height.
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Stores accepted values to the default settings, which the next constructor call reads
		// back.
		updateIni(false, null);
		// Raised before dispose so the caller, unblocked by the modal close, sees true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No validation or save, so this session's edits do not reach the default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means nothing happens. Otherwise all fields are written to it, unvalidated.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null file means nothing happens. Otherwise the file's values overwrite the fields,
		// unchecked until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
