/*
 * Modal settings dialog that gathers the input for a grid conversion: an input file or folder with
 * its extension and header row count, the coordinates of row 1 column 1, the point spacing, a
 * plane coordinate system number, and up to three output paths. The constructor builds the
 * controls with defaults, then replaces them with stored values through updateIni. OK validates,
 * writes the settings back, sets isOK and disposes. The caller then reads isOK and the getters,
 * which read the controls directly. initialize must run before an instance is reused so that an
 * earlier OK is not reported again.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * CSV(行番号と列番号と標高)から変換 の ダイアログ
 */
class CSVCsvToPolygonShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation passes, and cleared by Cancel and
	 * initialize. Closing through the window frame goes through neither handler, so in that case
	 * the flag keeps its last value.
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
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	/**
	 * Holds the input path, read as a single file or as a folder depending on the File/Folder
	 * radio buttons; checkValid passes it through checkString before OK is accepted.
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	/**
	 * getHeaderRow returns this box's selected index as the header row count, so the item order
	 * filled in by SwingUtil.initializeComboBoxForHeader decides which count each item stands for.
	 */
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * The origin and spacing fields hold plain text and are parsed only in the getters; checkValid
	 * is the only place that confirms they parse, and only when OK is pressed.
	 */
	private final JTextField jTextFieldOneOneX = new JTextField(10);
	private final JPanel jPanelOneOneX = new JPanel();
	private final JTextField jTextFieldOneOneY = new JTextField(10);
	private final JPanel jPanelOneOneY = new JPanel();
	private final JTextField jTextFieldPitchX = new JTextField(10);
	private final JPanel jPanelPitchX = new JPanel();
	private final JTextField jTextFieldPitchY = new JTextField(10);
	private final JPanel jPanelPitchY = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * None of the three output paths is checked by checkValid, so any of them may still be blank
	 * when OK is accepted.
	 */
	private final JTextField jTextFieldSaveTif = new JTextField(30);
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField(30);
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVCsvToPolygonShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		// menuName is kept because updateIni, checkValid and the settings file choosers all pass
		// it on.
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed, and construction continues, so
		// the dialog can still open with an incomplete layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values replace the defaults set there, such as 0.0 for
		// the origin, 1.0 for the spacing, File and .csv.
		updateIni(true, null);
		// Sizes the window last, once every panel exists and the stored values are in place.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until one of the button handlers calls
		// dispose, and isOK can be read right after it returns.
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
				DialogHelp.processHelp("CSVCsvToPolygonShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three titled sections stack from top to bottom in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with zero columns lets the label and both radio buttons share a single row in
		// equal cells.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File is the default, and because both buttons join buttonGroupFileOrFolder, selecting
		// one clears the other.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder state is read when the button is clicked, so switching it later
				// does not change a path already in the field.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 行番号と列番号と標高のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The four grid rows match the four panels added next; if more components than rows are
		// added, GridLayout adds a column instead of a row.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelCenter.add(jPanelSection0);
		jPanelOneOneX.setLayout(new BorderLayout(0, 0));
		jPanelOneOneX.add(new JLabel("行番号=1、列番号=1の座標 東西 "), BorderLayout.WEST);
		jPanelOneOneX.add(jTextFieldOneOneX, BorderLayout.CENTER);
		jTextFieldOneOneX.setText("0.0");
		jPanelOneOneY.setLayout(new BorderLayout(0, 0));
		jPanelOneOneY.add(new JLabel("行番号=1、列番号=1の座標 南北 "), BorderLayout.WEST);
		jPanelOneOneY.add(jTextFieldOneOneY, BorderLayout.CENTER);
		jTextFieldOneOneY.setText("0.0");
		jPanelPitchX.setLayout(new BorderLayout(0, 0));
		jPanelPitchX.add(new JLabel("ポイント間の距離 東西 "), BorderLayout.WEST);
		jPanelPitchX.add(jTextFieldPitchX, BorderLayout.CENTER);
		jTextFieldPitchX.setText("1.0");
		jPanelPitchY.setLayout(new BorderLayout(0, 0));
		jPanelPitchY.add(new JLabel("ポイント間の距離 南北 "), BorderLayout.WEST);
		jPanelPitchY.add(jTextFieldPitchY, BorderLayout.CENTER);
		jTextFieldPitchY.setText("1.0");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "配置 (メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The five rows match the five placement panels added below.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelOneOneX);
		jPanelSection1.add(jPanelOneOneY);
		jPanelSection1.add(jPanelPitchX);
		jPanelSection1.add(jPanelPitchY);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("TIFF(標高)(フォルダ) "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The save choosers also read the File/Folder state at click time, so each output
				// path follows the input mode chosen at that moment.
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LAS(フォルダ) "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("XYZのCSV(フォルダ) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTif);
		jPanelSection2.add(jPanelSaveLas);
		jPanelSection2.add(jPanelSaveCsv);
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
		// A new DialogInit is made on every call, so nothing carries over between calls. When
		// reading, the file is loaded first and the values are then pushed into the controls. When
		// writing, the values are pulled from the controls first and saved afterwards, which is
		// why file access sits before and after the same list of calls. A null file selects the
		// no-argument readFile and saveFile. Otherwise the chosen path is used, and the land
		// report is passed along with it.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a fixed key, and one list serves both directions, so
		// changing a key changes both what is read and what is written. Both buttons of each radio
		// group are stored separately.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jTextFieldOneOneX, "jTextFieldOneOneX", isRead);
		dialogInit.updateIni(jTextFieldOneOneY, "jTextFieldOneOneY", isRead);
		dialogInit.updateIni(jTextFieldPitchX, "jTextFieldPitchX", isRead);
		dialogInit.updateIni(jTextFieldPitchY, "jTextFieldPitchY", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// Only the OK flag is reset; the control values stay, so a reused dialog shows the last
		// entries.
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
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is returned without any mapping, so index 2 gives 2 header rows; with
		// nothing selected, JComboBox returns -1.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 行番号=1、列番号=1の座標 東西
	 * @return double
	 */
	double getOneOneX() {
		// Parsed again from the current text on each call; only an OK press guarantees that
		// checkValid has accepted this text.
		return StringUtil.parseDouble(jTextFieldOneOneX.getText());
	}

	/**
	 * 行番号=1、列番号=1の座標 南北
	 * @return double
	 */
	double getOneOneY() {
		return StringUtil.parseDouble(jTextFieldOneOneY.getText());
	}

	/**
	 * ポイント間の距離 東西
	 * @return double
	 */
	double getPitchX() {
		// checkValid requires this to pass checkPositiveDouble before OK closes the dialog; the
		// default is 1.0.
		return StringUtil.parseDouble(jTextFieldPitchX.getText());
	}

	/**
	 * ポイント間の距離 南北
	 * @return double
	 */
	double getPitchY() {
		return StringUtil.parseDouble(jTextFieldPitchY.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The index starts at zero while the returned number starts at 1: the first item gives 1
		// and the ninth gives 9, and with no selection the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * TIFF(標高)(フォルダ)
	 * @return String
	 */
	String getSaveTif() {
		// An empty string means the field was left blank; it is returned without trimming or
		// checks.
		return jTextFieldSaveTif.getText();
	}

	/**
	 * LAS(フォルダ)
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * XYZのCSV(フォルダ)
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run from top to bottom and stop at the first failure, so each OK press shows at
		// most one warning, for the first bad field in screen order. The origin may be any double,
		// while both spacings go through checkPositiveDouble. The output paths are not checked.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "行番号=1、列番号=1の座標 東西", jTextFieldOneOneX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "行番号=1、列番号=1の座標 南北", jTextFieldOneOneY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ポイント間の距離 東西", jTextFieldPitchX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "ポイント間の距離 南北", jTextFieldPitchY)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog over the parent, then clamps the result to the screen. Example: a
		// parent at (100, 50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) =
		// (300, 200), which stays unchanged on a 1920x1080 screen. Call this after pack, because
		// getSize has no useful size before then.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right edge on screen, and max wins when the dialog is wider than the
		// screen: a width of 2000 on a 1920 screen gives min(x, -80), which max then raises to 0,
		// pinning the left edge.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and isOK untouched, so the user can correct the
		// field.
		if (!checkValid()) {
			return;
		}
		// Settings are stored before closing, so the next construction reloads these values;
		// Cancel skips this step and keeps the earlier stored values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Set explicitly so that an instance reused after an earlier OK reports Cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// With a null result nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the current control values but neither closes the dialog
		// nor changes isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
