/*
 * Collects the settings for turning point records in delimited text files into rectangular polygon
 * shapefiles, each rectangle centred on its point, and hands them to the caller through
 * package-level getters. The constructor builds the widgets in jbInit and then fills them from an
 * ini file through updateIni, which reads or writes every input under a key equal to its field
 * name. The dialog is modal. OK validates with checkValid, writes the settings back to the default
 * file, sets isOK and disposes, while Cancel only clears isOK, so a caller must test isOK() before
 * trusting the getters. The Save and Open settings buttons send a chosen file through the same
 * updateIni.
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
 * CSVをポリゴンのシェープに変換(長方形) の ダイアログ
 */
class CSVCsvToPolygonShp2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, passed to each DialogInit, and given to every validation call in
	 * checkValid.
	 */
	private String menuName;
	/**
	 * Passed along with menuName to each DialogInit that this dialog creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only after an OK that passes validation; Cancel and initialize set it back to
	 * false.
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
	 * Makes the file and folder choices exclusive; both path pickers also read this choice when
	 * clicked.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordX = new JComboBox<String>();
	private final JPanel jPanelCoordX = new JPanel();
	private final JComboBox<String> jComboBoxCoordY = new JComboBox<String>();
	private final JPanel jPanelCoordY = new JPanel();
	private final JTextField jTextFieldFieldNames = new JTextField(10);
	private final JPanel jPanelFieldNames = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldRectangleWidth = new JTextField(10);
	private final JPanel jPanelRectangleWidth = new JPanel();
	private final JTextField jTextFieldRectangleHeight = new JTextField(10);
	private final JPanel jPanelRectangleHeight = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVCsvToPolygonShp2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title suffix is built from menuName on every construction; the window title is never
		// changed later.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the widgets is only printed, so construction still goes on to
		// load settings and pack whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are loaded only after the widgets exist, because updateIni copies stored values
		// into them; a null file means the default settings file.
		updateIni(true, file);
		// pack runs last so the window size fits the texts and selections that were just loaded.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) blocks until OK or Cancel
		// disposes it, and after that isOK and the getters can be read.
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
				DialogHelp.processHelp("CSVCsvToPolygonShp2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until stored settings override it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser mode follows the file/folder radio at click time. Switching the
				// radio afterwards does not change a path that is already in the text field.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// .csv is the default extension until stored settings override it.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダの行数 (1以上の場合 最後の見出し行をフィールド名にする) "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordX);
		jPanelCoordX.setLayout(new BorderLayout(0, 0));
		jPanelCoordX.add(new JLabel("X座標(数学X、東西)の列 "), BorderLayout.WEST);
		jPanelCoordX.add(jComboBoxCoordX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordY);
		// Y is moved to index 1, so it starts one entry after the first, whatever
		// initializeComboBoxForColumn left selected.
		jComboBoxCoordY.setSelectedIndex(1);
		jPanelCoordY.setLayout(new BorderLayout(0, 0));
		jPanelCoordY.add(new JLabel("Y座標(数学Y、南北)の列 "), BorderLayout.WEST);
		jPanelCoordY.add(jComboBoxCoordY, BorderLayout.CENTER);
		jPanelFieldNames.setLayout(new BorderLayout(0, 0));
		jPanelFieldNames.add(new JLabel("フィールド名 (カンマ区切り、空欄の場合 見出しか列番号) "), BorderLayout.WEST);
		jPanelFieldNames.add(jTextFieldFieldNames, BorderLayout.CENTER);
		// Starts empty, which getFieldNames reports as null.
		jTextFieldFieldNames.setText("");
		jPanelSection0.setBorder(new TitledBorder(null, "入力 点のファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows, matching the seven panels added below; adding another panel to this section
		// needs the row count raised.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordX);
		jPanelSection0.add(jPanelCoordY);
		jPanelSection0.add(jPanelFieldNames);
		jPanelCenter.add(jPanelSection0);
		jPanelRectangleWidth.setLayout(new BorderLayout(0, 0));
		jPanelRectangleWidth.add(new JLabel("幅 東西(メートル) "), BorderLayout.WEST);
		jPanelRectangleWidth.add(jTextFieldRectangleWidth, BorderLayout.CENTER);
		// Width and height both default to 5.0 metres; checkValid later requires each to be a
		// positive number.
		jTextFieldRectangleWidth.setText("5.0");
		jPanelRectangleHeight.setLayout(new BorderLayout(0, 0));
		jPanelRectangleHeight.add(new JLabel("高さ 南北(メートル) "), BorderLayout.WEST);
		jPanelRectangleHeight.add(jTextFieldRectangleHeight, BorderLayout.CENTER);
		jTextFieldRectangleHeight.setText("5.0");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "長方形 (点が中心)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for width, height and coordinate system.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelRectangleWidth);
		jPanelSection1.add(jPanelRectangleHeight);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output picker follows the same input file/folder radio, so a folder input is
				// paired with a folder output.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp);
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
		// A fresh DialogInit is made on each call. On read it is filled from the file first and
		// then pushed into the widgets; on write it is filled from the widgets and saved last. The
		// order of the steps below has to stay as it is.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// With a null file the default settings file is used; otherwise the absolute path is
			// passed together with the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field name, so renaming a key stops values saved earlier under the
		// old key from being read back. Both radio buttons of each group are stored separately.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordX, "jComboBoxCoordX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordY, "jComboBoxCoordY", null, isRead);
		dialogInit.updateIni(jTextFieldFieldNames, "jTextFieldFieldNames", isRead);
		dialogInit.updateIni(jTextFieldRectangleWidth, "jTextFieldRectangleWidth", isRead);
		dialogInit.updateIni(jTextFieldRectangleHeight, "jTextFieldRectangleHeight", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// Saving happens only after every widget has been copied into dialogInit.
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
		// Clears any earlier OK, so a dialog that is shown again starts out as not confirmed.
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
		// False means folder mode, in which the path names a folder and all the files inside it
		// are taken.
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
	 * ヘッダの行数 (1以上の場合 最後の見出し行をフィールド名にする)
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index itself is the header row count, so the first entry gives 0.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * X座標(数学X、東西)の列
	 * @return int
	 */
	int getCoordX() {
		// Returns the zero-based index of the chosen entry; getCoordY works the same way.
		return jComboBoxCoordX.getSelectedIndex();
	}

	/**
	 * Y座標(数学Y、南北)の列
	 * @return int
	 */
	int getCoordY() {
		return jComboBoxCoordY.getSelectedIndex();
	}

	/**
	 * 幅 東西(メートル)
	 * @return double
	 */
	double getRectangleWidth() {
		// The text is parsed again on every call. After an accepted OK, checkValid has confirmed a
		// positive value, for example the default 5.0.
		return StringUtil.parseDouble(jTextFieldRectangleWidth.getText());
	}

	/**
	 * 高さ 南北(メートル)
	 * @return double
	 */
	double getRectangleHeight() {
		return StringUtil.parseDouble(jTextFieldRectangleHeight.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Returns the combo index plus one, so index 0 gives system 1 and index 8 gives system 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * シェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * フィールド名 (空欄の場合null)
	 * @return String[]
	 */
	String[] getFieldNames() {
		// Empty text returns null rather than an empty array; any other text is split on commas by
		// StringUtil.parseCommaToString.
		String text = jTextFieldFieldNames.getText();
		if (text == null || text.length() == 0) {
			return null;
		}
		return StringUtil.parseCommaToString(text);
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, so one OK press shows at most
		// one warning. The header row, the columns and the field names are not checked here.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "幅 東西(メートル)", jTextFieldRectangleWidth)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "高さ 南北(メートル)", jTextFieldRectangleHeight)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "シェープファイル(フォルダ)", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100,50) sized 800x600, dialog 400x300 and screen 1920x1080. The
		// translation adds (200,150), giving (300,200), which lies inside the clamp ranges 0..1520
		// and 0..780 and so stays as it is.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. If the dialog is wider than the screen, the upper bound
		// turns negative and max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and isOK keeps its value.
		if (!checkValid()) {
			return;
		}
		// The default settings file is written only on a valid OK, never on Cancel.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither saves settings nor undoes edits; the widgets keep what was typed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Settings are written only when a non-null file comes back; with null nothing happens.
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
			// Loading replaces the current widget values, but leaves isOK and the default settings
			// file unchanged.
			updateIni(true, file);
		}
	}
}
