/*
 * Runs a modal settings dialog for a CSV coordinate conversion started from batch processing. The
 * user picks the input and output paths, file or folder mode, extension, header row count,
 * latitude, longitude, X and Y column indexes, the plane rectangular coordinate system number,
 * decimal places, delimiter and processing method. The constructor lays out the controls, sets
 * default column indexes and then loads stored values through updateIni. OK validates the paths,
 * writes every control back through the same key list and disposes the dialog. Because the dialog
 * is modal, the caller regains control after disposal and reads isOK and the getters, which turn
 * radio buttons and combo indexes into plain values.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * バッチ処理(複数メニュー指定)からCSV座標変換を実行する設定ダイアログ。
 */
class CSVTransformFromBl0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Sets the window title, names the settings section handed to DialogInit, and is passed to
	 * SwingUtil.checkString during validation.
	 */
	private String menuName = null;
	/**
	 * Handed to DialogInit together with menuName; this class uses it nowhere else.
	 */
	private String classNameAction = null;
	/**
	 * Supplies the owner frame for the file choosers, the report object for file-based loads and
	 * saves, and the warning dialog used by checkValid.
	 */
	private AppMediator appMediator = null;

	/**
	 * Becomes true only in processOk, after validation and saving succeed. It stays false after
	 * Cancel or when the window is closed some other way, so callers must check it before using
	 * the getters.
	 */
	private boolean isOK = false;
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordBLB = new JComboBox();
	@SuppressWarnings("rawtypes")
	private final JComboBox jComboBoxCoordBLL = new JComboBox();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsv = new JButton();
	private final BorderLayout borderLayoutOpenCsv = new BorderLayout();
	private final BorderLayout borderLayoutSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionXyz = new JRadioButton();
	private final JRadioButton jRadioButtonHeaderRow0 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow1 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow2 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow3 = new JRadioButton("3");
	private final JPanel jPanelCoordBLMain = new JPanel();
	private final JLabel jLabelBLB = new JLabel();
	private final JLabel jLabelBLL = new JLabel();
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlace04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecimalPlace03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonDecimalPlace05 = new JRadioButton("5");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelDelimiter = new JPanel();
	private final JRadioButton jRadioButtonDelimiterComma = new JRadioButton();
	private final JRadioButton jRadioButtonDelimiterSpace = new JRadioButton();
	private final JRadioButton jRadioButtonDelimiterTab = new JRadioButton();
	private final ButtonGroup buttonGroupDelimiter = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelMethod0 = new JPanel();
	private final JRadioButton jRadioButtonMethod0 = new JRadioButton("全てのポイントをメモリに保持");
	private final JRadioButton jRadioButtonMethod1 = new JRadioButton("一行づつ読み込み書き込む");
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();

	/**
	 * バッチ処理(複数メニュー指定)からCSV座標変換を実行する設定ダイアログのコンストラクタ。
	 * @param menuName メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file 設定ファイル
	 * @param appMediator アプリケーションのモジュール間共有データ
	 */
	@SuppressWarnings("unchecked")
	CSVTransformFromBl0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title combines the menu name with a marker for batch processing support, so several
		// instances opened for different menus can be told apart.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the layout is only printed. Construction still goes on to fill
		// the combo boxes and load settings, so the dialog may appear with some controls missing.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Order matters here. The combo boxes get their items and default indexes first, and
		// stored settings are applied last by updateIni(true, file). Loaded values therefore take
		// effect after the defaults rather than being overwritten by them.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		initComboBox1();
		updateIni(true, file);
	}

	/**
	 * Builds the whole layout: a south row of OK, Cancel, save settings, open settings and help
	 * buttons, and a centre grid of thirteen single-row sections. Each ButtonGroup makes its radio
	 * buttons mutually exclusive, and one button per group is pre-selected as the default.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processCancel();
			}
		});
		// Because the dialog is modal, setVisible(true) blocks the caller until processOk or
		// processCancel calls dispose.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The help topic is chosen by the fixed key "CSVTransformFromBl0Dialog", not by
				// menuName. It therefore stays the same whichever menu opened the dialog.
				DialogHelp.processHelp("CSVTransformFromBl0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		JPanel jPanelMain = new JPanel();
		getContentPane().add(jPanelMain, java.awt.BorderLayout.CENTER);
		// Thirteen rows with zero columns gives one full-width row to each component added below.
		// In order these are: file or folder, input, extension, header rows, B/L columns, a blank
		// label, method, another blank label, X/Y columns, system number, decimal places,
		// delimiter and output. Adding or removing a section means changing the 13 to keep the
		// rows filled evenly.
		jPanelMain.setLayout(new GridLayout(13, 0, 0, 0));
		jPanelMain.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default. It also switches checkValid's check that the input and
		// output folders differ.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelMain.add(jPanelOpenCsv);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(borderLayoutOpenCsv);
		jButtonOpenCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The file-mode flag is read at click time, so switching between file and folder
				// after typing a path changes what the chooser offers. The chooser writes its
				// result into jTextFieldOpenCsv, from which getOpenCsv reads.
				DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0 ,appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		JPanel jPanelExtension = new JPanel();
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMain.add(jPanelExtension);
		GridLayout gridLayoutExtension = new GridLayout();
		gridLayoutExtension.setColumns(3);
		gridLayoutExtension.setRows(0);
		jPanelExtension.setLayout(gridLayoutExtension);
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setText("CSVファイル(.csv)");
		jPanelExtension.add(jRadioButtonExtensionCsv);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		// The .txt extension is the default selection; getExtension only falls back to "csv" when
		// no extension button is selected.
		jRadioButtonExtensionTxt.setSelected(true);
		jRadioButtonExtensionTxt.setText("テキストファイル(.txt)");
		jPanelExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionXyz);
		jRadioButtonExtensionXyz.setText("テキストファイル(.xyz)");
		jPanelExtension.add(jRadioButtonExtensionXyz);
		JPanel jPanelHeaderRow = new JPanel();
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダーの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelHeaderRow);
		GridLayout gridLayoutHeaderRow = new GridLayout();
		gridLayoutHeaderRow.setColumns(4);
		gridLayoutHeaderRow.setRows(0);
		jPanelHeaderRow.setLayout(gridLayoutHeaderRow);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow0);
		// Zero header rows is the default, so getHeaderRow returns 0 unless another button is
		// chosen or loaded from settings.
		jRadioButtonHeaderRow0.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow0);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow1);
		jPanelHeaderRow.add(jRadioButtonHeaderRow1);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow2);
		jPanelHeaderRow.add(jRadioButtonHeaderRow2);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow3);
		jPanelHeaderRow.add(jRadioButtonHeaderRow3);
		jPanelCoordBLMain.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標値の列（B、L）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelCoordBLMain);
		GridLayout gridLayoutCoordBL = new GridLayout();
		gridLayoutCoordBL.setColumns(4);
		gridLayoutCoordBL.setRows(0);
		jPanelCoordBLMain.setLayout(gridLayoutCoordBL);
		jLabelBLB.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelBLB.setText("緯度");
		jPanelCoordBLMain.add(jLabelBLB);
		jPanelCoordBLMain.add(jComboBoxCoordBLB);
		jLabelBLL.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelBLL.setText("経度");
		jPanelCoordBLMain.add(jLabelBLL);
		jPanelCoordBLMain.add(jComboBoxCoordBLL);
		jPanelMain.add(jLabelSpace0);
		jPanelMethod0.setBorder(new TitledBorder(null, "処理方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMain.add(jPanelMethod0);
		jPanelMethod0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMethod.add(jRadioButtonMethod0);
		// Both method buttons call updateEnabled on every click, so enabling that depends on the
		// method choice is recomputed right away.
		jRadioButtonMethod0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jRadioButtonMethod0.setSelected(true);
		jPanelMethod0.add(jRadioButtonMethod0);
		buttonGroupMethod.add(jRadioButtonMethod1);
		jRadioButtonMethod1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jPanelMethod0.add(jRadioButtonMethod1);

		jPanelMain.add(jLabelSpace1);
		JPanel jPanelCoordXY = new JPanel();
		jPanelCoordXY.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標値の列（X、Y）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelCoordXY);
		GridLayout gridLayoutCoordXY = new GridLayout();
		gridLayoutCoordXY.setColumns(4);
		gridLayoutCoordXY.setRows(0);
		jPanelCoordXY.setLayout(gridLayoutCoordXY);
		JLabel jLabelX = new JLabel();
		jLabelX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelX.setText("X(数学座標)");
		jPanelCoordXY.add(jLabelX);
		jPanelCoordXY.add(jComboBoxCoordXYX);
		JLabel jLabelY = new JLabel();
		jLabelY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelY.setText("Y(数学座標)");
		jPanelCoordXY.add(jLabelY);
		jPanelCoordXY.add(jComboBoxCoordXYY);
		JPanel jPanelCoordSystemNumber = new JPanel();
		jPanelMain.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// This mirrors the input chooser, with the same file-or-folder flag, and writes
				// into jTextFieldSaveCsv.
				DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0 ,appMediator.getLandFrame());
			}
		});
		jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XY座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelDecimalPlace);
		GridLayout gridLayoutDecimalPlace = new GridLayout();
		gridLayoutDecimalPlace.setColumns(3);
		gridLayoutDecimalPlace.setRows(0);
		jPanelDecimalPlace.setLayout(gridLayoutDecimalPlace);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace03);
		// Three decimal places is the default; getDecimalPlace also returns 3 in its fallback
		// branch.
		jRadioButtonDecimalPlace03.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace03);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace04);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace04);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace05);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace05);
		jPanelDelimiter.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelMain.add(jPanelDelimiter);
		GridLayout gridLayoutDelimiter = new GridLayout();
		gridLayoutDelimiter.setColumns(3);
		gridLayoutDelimiter.setRows(0);
		jPanelDelimiter.setLayout(gridLayoutDelimiter);
		buttonGroupDelimiter.add(jRadioButtonDelimiterComma);
		// Comma is the default delimiter and also what getDelimiter returns when no delimiter
		// button is selected.
		jRadioButtonDelimiterComma.setSelected(true);
		jRadioButtonDelimiterComma.setText("カンマ");
		jPanelDelimiter.add(jRadioButtonDelimiterComma);
		buttonGroupDelimiter.add(jRadioButtonDelimiterSpace);
		jRadioButtonDelimiterSpace.setText("スペース");
		jPanelDelimiter.add(jRadioButtonDelimiterSpace);
		buttonGroupDelimiter.add(jRadioButtonDelimiterTab);
		jRadioButtonDelimiterTab.setText("タブ");
		jPanelDelimiter.add(jRadioButtonDelimiterTab);
		jPanelMain.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(borderLayoutSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
	}

	/**
	 * 座標値のコンボボックスを初期化する
	 */
	private void initComboBox1() {
		// Each of the four combo boxes gets its column items from SwingUtil before a default index
		// is set. Setting an index that the list does not contain would throw, so these calls must
		// come first.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordBLB);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordBLL);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// With these defaults, latitude is read from index 1, longitude from index 0, and the X
		// and Y combos point at indexes 3 and 4. The getColumnIndex methods return these indexes
		// unchanged.
		jComboBoxCoordBLB.setSelectedIndex(1);
		jComboBoxCoordBLL.setSelectedIndex(0);
		jComboBoxCoordXYX.setSelectedIndex(3);
		jComboBoxCoordXYY.setSelectedIndex(4);
	}

	/**
	 * ダイアログの入力データ読み込み・保存
	 * @param on true:読み込み，false:保存
	 * @param file 設定ファイル
	 */
	void updateIni(boolean on, File file) {
		// Synchronises every persisted control with one settings store, loading when on is true
		// and saving when on is false. Each key is the field's own name, and the same list is used
		// in both directions, so a saved file loads back into the same controls. Renaming a key
		// makes the values already stored under the old key unreadable.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(on) {
			// A null file means the default settings location handled inside DialogInit. This is
			// used by the constructor when no file is given and by processOk. An explicit file
			// comes from the settings buttons or the caller, and is reported through the land
			// report.
			if(file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both buttons of each radio group are stored separately, so a loaded file restores the
		// whole group rather than just the selected button.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", on);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", on);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", on);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", on);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", on);
		dialogInit.updateIni(jRadioButtonExtensionXyz, "jRadioButtonExtensionXyz", on);
		dialogInit.updateIni(jRadioButtonHeaderRow0, "jRadioButtonHeaderRow0", on);
		dialogInit.updateIni(jRadioButtonHeaderRow1, "jRadioButtonHeaderRow1", on);
		dialogInit.updateIni(jRadioButtonHeaderRow2, "jRadioButtonHeaderRow2", on);
		dialogInit.updateIni(jRadioButtonHeaderRow3, "jRadioButtonHeaderRow3", on);
		dialogInit.updateIni(jComboBoxCoordBLB, "jComboBoxCoordBLB", null, on);
		dialogInit.updateIni(jComboBoxCoordBLL, "jComboBoxCoordBLL", null, on);
		dialogInit.updateIni(jRadioButtonMethod0, "jRadioButtonMethod0", on);
		dialogInit.updateIni(jRadioButtonMethod1, "jRadioButtonMethod1", on);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, on);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, on);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, on);
		dialogInit.updateIni(jRadioButtonDecimalPlace03, "jRadioButtonDecimalPlace03", on);
		dialogInit.updateIni(jRadioButtonDecimalPlace04, "jRadioButtonDecimalPlace04", on);
		dialogInit.updateIni(jRadioButtonDecimalPlace05, "jRadioButtonDecimalPlace05", on);
		dialogInit.updateIni(jRadioButtonDelimiterComma, "jRadioButtonDelimiterComma", on);
		dialogInit.updateIni(jRadioButtonDelimiterSpace, "jRadioButtonDelimiterSpace", on);
		dialogInit.updateIni(jRadioButtonDelimiterTab, "jRadioButtonDelimiterTab", on);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", on);
		// Saving happens only after every control has been copied into dialogInit, and loading
		// happened before any control was updated. Reversing either order would save or apply
		// stale values.
		if(!on) {
			if(file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// After a load, control enabling is recomputed, because the loaded method selection
			// may differ from the one used when the dialog was built.
			updateEnabled();
		}
	}

	/**
	 * ダイアログのグループボックスの可・不可を設定する
	 */
	private void updateEnabled() {
	}

	/**
	 * ダイアログを初期化する(モードレス対応)
	 */
	void initialize() {
		// Prepares an existing instance for another showing. isOK is cleared so a previous OK does
		// not count for the next run.
		this.updateEnabled();
		isOK = false;
	}

	/**
	 * OK押下ならtrue,キャンセル押下ならfalseを返す
	 * @return true:OK押下,false:キャンセル押下
	 */
	boolean isOK() {
		// Read this after the modal dialog returns. True means checkValid passed and the settings
		// were saved to the default location.
		return isOK;
	}

	/**
	 * ファイルの指定ラジオボタンをチェックする。
	 * @return true:ファイルの指定が選択されている，false:フォルダの指定が選択されている
	 */
	boolean isFileOrFolderFile() {
		// True selects single-file mode. False means folder mode, the default, in which checkValid
		// rejects identical input and output paths.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 読み込みCSVファイルのパスを取得する。
	 * @return 読み込みCSVファイルのパス
	 */
	String getOpenCsv() {
		// Returns the text exactly as typed or chosen, without trimming or checking that the path
		// exists.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * CSVの拡張子ラジオボタンをチェックする。
	 * @return true:CSVの拡張子が選択されている，false:CSVの拡張子が選択されていない
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * TXTの拡張子ラジオボタンをチェックする。
	 * @return true:TXTの拡張子が選択されている，false:TXTの拡張子が選択されていない
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * XYZの拡張子ラジオボタンをチェックする。
	 * @return true:XYZの拡張子が選択されている，false:XYZの拡張子が選択されていない
	 */
	boolean isExtensionXyz() {
		return jRadioButtonExtensionXyz.isSelected();
	}

	/**
	 * ダイアログの拡張子ラジオボタンから拡張子文字列を取得する。
	 * @return 拡張子（csv），拡張子（txt），拡張子（xyz）文字列。該当が無い場合は拡張子（csv）
	 */
	String getExtension() {
		// The buttons are tested in a fixed order and the first selected one wins. Since the
		// ButtonGroup allows at most one selection, only the no-selection case reaches the
		// fallback below.
		if(jRadioButtonExtensionCsv.isSelected()) {
			return "csv";
		}
		else if(jRadioButtonExtensionTxt.isSelected()) {
			return "txt";
		}
		else if(jRadioButtonExtensionXyz.isSelected()) {
			return "xyz";
		}
		// Reached only when no extension button is selected. The gap is logged and "csv" is
		// returned so the caller still receives a usable value.
		ErrorLog.println("CSVTransformFromBl0Dialog::getExtension unknown");
		return "csv";
	}

	/**
	 * 入力CSVのヘッダの緯度に対応する列数を取得する。
	 * @return 緯度に対応する列数
	 */
	int getColumnIndexBLB() {
		// Returns the combo's zero-based selected index directly. For example, the default
		// selection 1 means the second entry; with no selection JComboBox gives -1.
		return jComboBoxCoordBLB.getSelectedIndex();
	}

	/**
	 * 入力CSVのヘッダの経度に対応する列数を取得する。
	 * @return 経度に対応する列数
	 */
	int getColumnIndexBLL() {
		return jComboBoxCoordBLL.getSelectedIndex();
	}

	/**
	 * 入力CSVのヘッダの数学X座標に対応する列数を取得する。
	 * @return 数学X座標に対応する列数
	 */
	int getColumnIndexMathX() {
		// As with the latitude and longitude getters, the raw index is passed on, so the combo's
		// item order must match the column numbering the caller expects.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * 入力CSVのヘッダの数学Y座標に対応する列数を取得する。
	 * @return 数学Y座標に対応する列数
	 */
	int getColumnIndexMathY() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * ダイアログのヘッダーの行数ラジオボタンから行数を取得する。
	 * @return ヘッダーの行数（0,1,2,3）。該当が無い場合は0。
	 */
	int getHeaderRow() {
		// Maps the four buttons to 0 to 3 in order. For example, with the "2" button selected the
		// first two tests fail and 2 is returned.
		if(jRadioButtonHeaderRow0.isSelected()) {
			return 0;
		}
		else if(jRadioButtonHeaderRow1.isSelected()) {
			return 1;
		}
		else if(jRadioButtonHeaderRow2.isSelected()) {
			return 2;
		}
		else if(jRadioButtonHeaderRow3.isSelected()) {
			return 3;
		}
		// Only reached if no header button is selected; the gap is logged and the default of zero
		// header rows is used.
		ErrorLog.println("CSVTransformFromBl0Dialog::getHeaderRow unknown");
		return 0;
	}

	/**
	 * 全てのポイントをメモリに保持するラジオボタンをチェックする。
	 * @return true:全てのポイントをメモリに保持が選択されている，false:全てのポイントをメモリに保持が選択されていない
	 */
	boolean isMethod0() {
		// isMethod0 and isMethod1 share one ButtonGroup, so at most one of them is true; Method0
		// is the default.
		return jRadioButtonMethod0.isSelected();
	}

	/**
	 * 一行づつ読み込み書き込むラジオボタンをチェックする。
	 * @return true:一行づつ読み込み書き込むが選択されている，false:一行づつ読み込み書き込むが選択されていない
	 */
	boolean isMethod1() {
		return jRadioButtonMethod1.isSelected();
	}

	/**
	 * 平面直角座標系の番号を取得する。
	 * @return 平面直角座標系の番号（選択インデックス+1）
	 */
	final int getCoordSystemNumber() {
		// Converts the zero-based combo index into a one-based system number. For example, index 0
		// gives system 1 and index 8 gives system 9; with no selection the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ダイアログの小数点以下桁数ラジオボタンから小数点桁数を取得する。
	 * @return 小数点桁数（3,4,5）。該当が無い場合は3。
	 */
	int getDecimalPlace () {
		// The order mirrors getHeaderRow: each selected button maps to its label value, and 3 is
		// the fallback.
		if(jRadioButtonDecimalPlace03.isSelected()) {
			return 3;
		}
		else if(jRadioButtonDecimalPlace04.isSelected()) {
			return 4;
		}
		else if(jRadioButtonDecimalPlace05.isSelected()) {
			return 5;
		}
		ErrorLog.println("CSVTransformFromBl0Dialog::getDecimalPlace unknown");
		return 3;
	}

	/**
	 * 区切り文字のカンマラジオボタンをチェックする。
	 * @return true:区切り文字のカンマが選択されている，false:区切り文字のカンマが選択されていない
	 */
	boolean isDelimiterComma() {
		return jRadioButtonDelimiterComma.isSelected();
	}

	/**
	 * 区切り文字のスペースラジオボタンをチェックする。
	 * @return true:区切り文字のスペースが選択されている，false:区切り文字のスペースが選択されていない
	 */
	boolean isDelimiterSpace() {
		return jRadioButtonDelimiterSpace.isSelected();
	}

	/**
	 * 区切り文字のタブラジオボタンをチェックする。
	 * @return true:区切り文字のタブ選択されている，false:区切り文字のタブが選択されていない
	 */
	boolean isDelimiterTab() {
		return jRadioButtonDelimiterTab.isSelected();
	}

	/**
	 * ダイアログの区切り文字ラジオボタンから区切り文字を取得する。
	 * @return 区切り文字（,;半角スペース,TAB）。該当が無い場合は,。
	 */
	char getDelimiter() {
		// Space returns a single blank and Tab returns '\t'. A run of several spaces between
		// fields is therefore several delimiters, unless the reader of this value treats them
		// otherwise.
		if(jRadioButtonDelimiterComma.isSelected()) {
			return ',';
		}
		else if(jRadioButtonDelimiterSpace.isSelected()) {
			return ' ';
		}
		else if(jRadioButtonDelimiterTab.isSelected()) {
			return '\t';
		}
		// Only reached if no delimiter button is selected; the gap is logged and a comma is used.
		ErrorLog.println("CSVTransformFromBl0Dialog::getDelimiter unknown");
		return ',';
	}

	/**
	 * 出力CSVファイルのパスを取得する。
	 * @return 出力CSVファイルのパス
	 */
	String getSaveCsv() {
		// Like getOpenCsv, this returns the raw field text; checkValid is the only check applied
		// before OK succeeds.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * ダイアログの入力内容をチェックする。
	 * @return true:問題なし，false:パラメタ不正
	 */
	@SuppressWarnings("deprecation")
	private boolean checkValid() {
		// Both paths are checked before the folder comparison, so an empty field is reported
		// through SwingUtil.checkString first. The first failure stops validation and leaves the
		// dialog open.
		if(!SwingUtil.checkString(this.menuName, "入力ファイル、入力フォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if(!SwingUtil.checkString(this.menuName, "出力ファイル、出力フォルダ", jTextFieldSaveCsv)) {
			return false;
		}
		//「フォルダ→フォルダ」の場合、入力フォルダと出力フォルダは別とする
		if (this.jRadioButtonFileOrFolderFolder.isSelected()) {
			// compareTo returns 0 only for identical strings, so the match is exact and
			// case-sensitive. For example, "C:\data" against "C:\data" is rejected, while
			// "C:\data" against "C:\data\" or "c:\data" passes this check.
			if (jTextFieldOpenCsv.getText().compareTo(jTextFieldSaveCsv.getText()) == 0){
				this.appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
				return false;
			}
		}
		return true;
	}

	/**
	 * 設定ダイアログの表示位置を指定フレームの中央に設定する。
	 * @param frame 中央指定対象フレーム，自動的にスクリーン内に収まるように位置を決める。
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog on the frame, then clamps it to the screen. The dialog's size must
		// already be set, for example after pack, or the centring uses a zero size.
		Dimension dim1 = this.getSize();
		Dimension dim2 = frame.getSize();
		Dimension scr = this.getToolkit().getScreenSize();
		Point orgin = frame.getLocation();
		// Offsets the frame's origin by half the size difference. For example, a frame at (100,
		// 50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) = (300, 200).
		orgin.translate((dim2.width-dim1.width)/2, (dim2.height-dim1.height)/2);
		// The inner min keeps the right edge on screen and the outer max keeps the left edge from
		// going negative. For example, on a 1920-wide screen a 400-wide dialog at x = 1700 is
		// moved to 1520. A dialog wider than the screen ends up at 0.
		orgin.x = Math.max(0, Math.min(orgin.x,scr.width - this.getSize().width));
		orgin.y = Math.max(0, Math.min(orgin.y, scr.height - this.getSize().height));
		this.setLocation(orgin.x, orgin.y);
	}

	/**
	 * 設定ダイアログを閉じる(OKボタン押下)
	 */
	private void processOk() {
		// A failed validation returns without disposing, so the modal dialog stays open for
		// correction and isOK keeps its previous value.
		if (!this.checkValid()) {
			return;
		}
		// Writes the accepted values to the default settings location, so the next dialog opened
		// for this menu starts from them. This happens before isOK is set and the window is
		// disposed.
		this.updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	/**
	 * 設定ダイアログを閉じる(キャンセルボタン押下)
	 */
	private void processCancel() {
		// Cancel does not call updateIni, so edits made in this session are discarded and the
		// stored settings stay unchanged.
		this.isOK = false;
		this.dispose();
	}

	/**
	 * 設定ダイアログの設定値を設定ファイルに保存する(設定を保存ボタン押下)
	 */
	private void processInitSave() {
		// A null result means the save-file chooser produced no file. Nothing is written, and the
		// dialog stays open in either case.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定ダイアログの設定値を設定ファイルから読み込む(設定を開くボタン押下)
	 */
	private void processInitOpen() {
		// Loading from a chosen file replaces the current control values through updateIni(true,
		// file), which also recomputes enabling. A null result leaves the controls unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
