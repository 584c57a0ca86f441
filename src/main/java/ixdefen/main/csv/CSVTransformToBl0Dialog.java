/*
 * Builds and runs a modal dialog that gathers the settings for a CSV conversion. These settings
 * are the input file or folder, the extension, the header row count, the X/Y and
 * latitude/longitude column indices, the processing method, the plane coordinate system number,
 * the decimal places, and the output CSV and check KMZ paths. The constructor lays out the widgets
 * in jbInit, fills the combo boxes, and then loads saved values through updateIni(true, ...),
 * which also syncs the KMZ field's enabled state. A caller resets the dialog with initialize(),
 * shows it, and after it closes reads isOK() and the getters. OK validates, writes the settings
 * back through updateIni(false, null), sets isOK and disposes; Cancel only clears isOK and
 * disposes.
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
 * CSV→その他形式変換ダイアログです。
 */
class CSVTransformToBl0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private String menuName;

	/**
	 * Actionクラス名
	 */
	private String classNameAction;

	/** ランドチェッカーメインフレームです。 */
	private AppMediator appMediator;

	/** ＯＫボタンがクリックされたかどうかを保持します。 */
	private boolean isOK;

	/**
	 * getCoordSystemNumber returns this combo's selected index plus one, so the first entry means
	 * system 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * This and the next three combos hold column choices whose selected index is passed on
	 * directly as a zero-based column index; initComboBox1 gives them defaults 0, 1, 2 and 3.
	 */
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordBLB = new JComboBox();
	private final JComboBox jComboBoxCoordBLL = new JComboBox();

	/**
	 * 入力CSVファイル
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField();

	/**
	 * 出力CSVファイル
	 */
	private final JTextField jTextFieldSaveCsv = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	/**
	 * パネル
	 */
	private final JPanel jPanelOpenCsv = new JPanel();

	/**
	 * 選択ボタン
	 */
	private final JButton jButtonOpenCsv = new JButton();

	/**
	 * ボーダーレイアウト
	 */
	private final BorderLayout borderLayoutOpenCsv = new BorderLayout();

	/**
	 * ボーダーレイアウト
	 */
	private final BorderLayout borderLayoutSaveCsv = new BorderLayout();

	/**
	 * 選択ボタン
	 */
	private final JButton jButtonSaveCsv = new JButton();

	/**
	 * パネル
	 */
	private final JPanel jPanelSaveCsv = new JPanel();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * The two file/folder radios share one group, and folder is preselected in jbInit; the choice
	 * is passed to every file chooser and to the same-folder check in checkValid.
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	/**
	 * Kml出力テキストフィールド
	 */
	private final JTextField jTextFieldSaveKml = new JTextField();

	/**
	 * These groups keep the extension and header-row radios mutually exclusive, so getExtension
	 * and getHeaderRow find at most one selected button.
	 */
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionXyz = new JRadioButton();
	private final JRadioButton jRadioButtonHeaderRow0 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow1 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow2 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow3 = new JRadioButton("3");

	/**
	 * 座標値の列指定パネル
	 */
	private final JPanel jPanelCoordBLMain = new JPanel();

	private final JLabel jLabelBLB = new JLabel();
	private final JLabel jLabelBLL = new JLabel();

	/**
	 * The decimal-place radios are declared out of order (8, 7, 9), but jbInit adds them to the
	 * panel as 7, 8, 9, and that add order is what the user sees.
	 */
	private final JPanel jPanelDecimalPlace = new JPanel();

	private final JRadioButton jRadioButtonDecimalPlace08 = new JRadioButton("8");
	private final JRadioButton jRadioButtonDecimalPlace07 = new JRadioButton("7");
	private final JRadioButton jRadioButtonDecimalPlace09 = new JRadioButton("9");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

	/**
	 * These empty labels fill grid rows 6 and 8, so the thirteen-row center grid keeps its
	 * spacing.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * 処理方法
	 */
	private final JPanel jPanelMethod0 = new JPanel();

	/**
	 * パターン0
	 */
	private final JRadioButton jRadioButtonMethod0 = new JRadioButton("全てのポイントをメモリに保持");

	/**
	 * パターン1
	 */
	private final JRadioButton jRadioButtonMethod1 = new JRadioButton("一行づつ読み込み書き込む");

	/**
	 * ボタングループ
	 */
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();

	/**
	 * Kml出力の選択ボタン
	 */
	private JButton jButtonSaveKml;

	/**
	 * コンストラクタ。
	 */
	CSVTransformToBl0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator)
	{
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try
		{
			// Any exception from jbInit is only printed, and construction continues with whatever
			// layout was built.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The coordinate system combo and the column combos are filled before updateIni runs. The
		// saved selections can only be applied to combos that already hold items, and they
		// overwrite the defaults set here.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		initComboBox1();

		// A null fileIni makes updateIni read the default settings file instead of a chosen one.
		updateIni(true, fileIni);
	}

	private void jbInit() throws Exception
	{
//ＯＫボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processOk();
			}
		});
//キャンセルボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until processOk or
		// processCancel calls dispose, so isOK and the getters can be read right after it returns.
		setModal(true);

//設定を保存
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});

//設定を開く
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

//ヘルプボタン
		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The help key is this class's simple name as a string, so renaming the class does
				// not change which help entry opens.
				DialogHelp.processHelp("CSVTransformToBl0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		JPanel jPanelCenter = new JPanel();
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// With 13 rows and 0 columns the grid stacks one component per row, in the order they are
		// added. The numbered section comments (1) to (13) mark that order, so inserting a section
		// means raising rowCount too.
		final int rowCount = 13;
		jPanelCenter.setLayout(new GridLayout(rowCount, 0, 0, 0));

//ファイル指定あるいはフォルダ指定（１）
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

//CSVファイル入力（２）
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル入力", //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(borderLayoutOpenCsv);

		jButtonOpenCsv.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The chooser is told whether file mode is selected, so the same button picks
				// either a file or a folder, and the result is written into jTextFieldOpenCsv.
				DialogOpen.selectOpenCsv(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenCsv, 
						0,
						appMediator.getLandFrame());
			}
		});

		jButtonOpenCsv.setText("選択..."); //$NON-NLS-1$
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);

//拡張子（３）
		JPanel jPanelExtension = new JPanel();
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelExtension);
		// Setting 3 columns with 0 rows lets GridLayout add rows as needed, so the three extension
		// radios sit on one line; the other panels use the same pattern with 4 or 3 columns.
		GridLayout gridlayout5 = new GridLayout();
		gridlayout5.setColumns(3);
		gridlayout5.setRows(0);
		jPanelExtension.setLayout(gridlayout5);
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setText("CSVファイル(.csv)");
		jRadioButtonExtensionCsv.setSelected(true);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.setText("テキストファイル(.txt)");
		jPanelExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionXyz);
		jRadioButtonExtensionXyz.setText("テキストファイル(.xyz)");
		jPanelExtension.add(jRadioButtonExtensionXyz);

//ヘッダーの行数（４）
		JPanel jPanelHeaderRow = new JPanel();
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"ヘッダーの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0))); //$NON-NLS-1$
		jPanelCenter.add(jPanelHeaderRow);
		GridLayout gridlayout3 = new GridLayout();
		gridlayout3.setColumns(4);
		gridlayout3.setRows(0);
		jPanelHeaderRow.setLayout(gridlayout3);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow0);
		jRadioButtonHeaderRow0.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow0);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow1);
		jPanelHeaderRow.add(jRadioButtonHeaderRow1);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow2);
		jPanelHeaderRow.add(jRadioButtonHeaderRow2);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow3);
		jPanelHeaderRow.add(jRadioButtonHeaderRow3);

//座標値の列（５）
		JPanel jPanelCoordXY = new JPanel();
		jPanelCoordXY.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標値の列（X、Y）", //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordXY);
		GridLayout gridlayout2 = new GridLayout();
		gridlayout2.setColumns(4);
		gridlayout2.setRows(0);
		jPanelCoordXY.setLayout(gridlayout2);

		// The X and Y labels and combos alternate in a four-column grid: label, combo, label,
		// combo.
		JLabel jLabelXMath = new JLabel();
		jLabelXMath.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelXMath.setText("X(数学座標)");
		jPanelCoordXY.add(jLabelXMath);

		jPanelCoordXY.add(jComboBoxCoordXYX);

		JLabel jLabelYMath = new JLabel();
		jLabelYMath.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelYMath.setText("Y(数学座標)");
		jPanelCoordXY.add(jLabelYMath);

		jPanelCoordXY.add(jComboBoxCoordXYY);

//空欄（６）
		jPanelCenter.add(jLabelSpace0);

//処理方法（７）
		jPanelMethod0.setBorder(new TitledBorder(null, "処理方法", TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$
		jPanelCenter.add(jPanelMethod0);
		jPanelMethod0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMethod.add(jRadioButtonMethod0);
		// Both method radios call updateEnabled when clicked, so the KMZ path field and its button
		// are enabled only while the in-memory method is chosen.
		jRadioButtonMethod0.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		// setSelected does not fire an ActionEvent, so this default does not run updateEnabled;
		// the enabled state is settled later by updateIni and initialize.
		jRadioButtonMethod0.setSelected(true);
		jPanelMethod0.add(jRadioButtonMethod0);

		buttonGroupMethod.add(jRadioButtonMethod1);
		jRadioButtonMethod1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelMethod0.add(jRadioButtonMethod1);

//空欄（８）
		jPanelCenter.add(jLabelSpace1);

//座標値の列（９）
		jPanelCoordBLMain.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標値の列（B、L）", //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordBLMain);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(4);
		gridLayout1.setRows(0);
		jPanelCoordBLMain.setLayout(gridLayout1);

		jLabelBLB.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelBLB.setText("緯度");
		jPanelCoordBLMain.add(jLabelBLB);

		jPanelCoordBLMain.add(jComboBoxCoordBLB);

		jLabelBLL.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelBLL.setText("経度");
		jPanelCoordBLMain.add(jLabelBLL);

		jPanelCoordBLMain.add(jComboBoxCoordBLL);

//座標系番号（１０）
		JPanel jPanelCoordSystem = new JPanel();
		jPanelCenter.add(jPanelCoordSystem);
		jPanelCoordSystem.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		// One row with 0 columns makes the single combo fill the whole panel width.
		jPanelCoordSystem.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystem.add(jComboBoxCoordSystemNumber);

//ＣＳＶファイル出力の選択ボタン
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveCsv.setText("選択..."); //$NON-NLS-1$
		// This button's listener is wired here, but the panel holding it is added to the grid only
		// at section (12), after the decimal-place panel. Grid position follows add order, not
		// setup order.
		jButtonSaveCsv.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveCsv(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveCsv, 
						0,
						appMediator.getLandFrame());
			}
		});

//緯度・経度の小数点以下桁数（１１）
		jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"緯度・経度の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlace);
		GridLayout gridlayout4 = new GridLayout();
		gridlayout4.setColumns(3);
		gridlayout4.setRows(0);
		jPanelDecimalPlace.setLayout(gridlayout4);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace07);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace07);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace08);
		jRadioButtonDecimalPlace08.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace08);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace09);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace09);

//ＣＳＶファイル出力（１２）
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル出力", //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(borderLayoutSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

//確認用のKML（１３）
		JPanel jPanelSaveKml = new JPanel();
		jPanelCenter.add(jPanelSaveKml);
		// The border says KMZ while the field and chooser are named Kml; the path text is passed
		// on unchanged by getSaveKml.
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のKMZ（出力）", //$NON-NLS-1$
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveKml.setLayout(new BorderLayout());

		jTextFieldSaveKml.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);

//選択（１３）
		jButtonSaveKml = new JButton();
		jButtonSaveKml.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSave.selectSaveKml(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveKml, 
						appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択..."); //$NON-NLS-1$
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
	}

	/**
	 * コンボボックスの初期化１
	 */
	private void initComboBox1()
	{
		// The four column combos are filled by the same helper and differ only in their default
		// selection below.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordBLB);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordBLL);

		// setSelectedIndex throws for an index outside the list, so these defaults need each
		// column list to hold at least four entries.
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);

		jComboBoxCoordBLB.setSelectedIndex(2);
		jComboBoxCoordBLL.setSelectedIndex(3);
	}

	/**
	 * プロパティーファイルと同期をとります。
	 * <dl>
	 * <dt>true</dt><dd>プロパティーファイルからダイアログに反映させます。</dd>
	 * <dt>false</dt><dd>ダイアログの値をプロパティーファイルに保存します。</dd>
	 * </dl>
	 * @param read
	 */
	void updateIni(boolean read, File file)
	{
		// A fresh DialogInit is made on every call, keyed by menuName and classNameAction, so each
		// menu keeps its own stored settings.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read)
		{
			// With no file, the default settings store is read; a chosen file is read by absolute
			// path, with the land report passed along.
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}

		// Each call pairs a widget with a key string, and the read flag sets the direction. Keys
		// must stay unchanged, or values saved earlier are no longer found. Every radio of a group
		// is stored separately, not just the selected one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", read);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", read);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", read);
		dialogInit.updateIni(jRadioButtonExtensionXyz, "jRadioButtonExtensionXyz", read);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, read);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, read);
		dialogInit.updateIni(jRadioButtonMethod0, "jRadioButtonMethod0", read);
		dialogInit.updateIni(jRadioButtonMethod1, "jRadioButtonMethod1", read);
		dialogInit.updateIni(jComboBoxCoordBLB, "jComboBoxCoordBLB", null, read);
		dialogInit.updateIni(jComboBoxCoordBLL, "jComboBoxCoordBLL", null, read);
		dialogInit.updateIni(jRadioButtonHeaderRow0, "jRadioButtonHeaderRow0", read);
		dialogInit.updateIni(jRadioButtonHeaderRow1, "jRadioButtonHeaderRow1", read);
		dialogInit.updateIni(jRadioButtonHeaderRow2, "jRadioButtonHeaderRow2", read);
		dialogInit.updateIni(jRadioButtonHeaderRow3, "jRadioButtonHeaderRow3", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jRadioButtonDecimalPlace07, "jRadioButtonDecimalPlace07", read);
		dialogInit.updateIni(jRadioButtonDecimalPlace08, "jRadioButtonDecimalPlace08", read);
		dialogInit.updateIni(jRadioButtonDecimalPlace09, "jRadioButtonDecimalPlace09", read);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);

		// The write to storage happens only after all widgets have been copied out. The read
		// branch instead refreshes the KMZ enabled state to match the method radio just loaded.
		if (!read)
		{
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		else
		{
			updateEnabled();
		}
	}

	/**
	 * 処理方法に応じてKml出力欄のイネーブルを設定します。
	 */
	private void updateEnabled()
	{
		// When the line-by-line method is selected, both the KMZ text field and its chooser button
		// are disabled.
		boolean isMethod0 = jRadioButtonMethod0.isSelected();
		jTextFieldSaveKml.setEnabled(isMethod0);
		jButtonSaveKml.setEnabled(isMethod0);
	}

	/**
	 * 初期化をします。
	 *
	 */
	void initialize()
	{
		// Resetting isOK here keeps a reused dialog from reporting an OK left over from an earlier
		// showing.
		updateEnabled();
		isOK = false;
	}

	/**
	 * ＯＫボタンがクリックされたかどうかを返します。
	 * @return boolean true:ＯＫ
	 */
	boolean isOK()
	{
		return isOK;
	}

	/**
	 * ファイルを指定
	 * @return
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力CSVファイルを返します。
	 * @return 入力CSVファイル
	 */
	String getOpenCsv()
	{
		// The text is returned as typed; with the folder radio selected it names a folder rather
		// than a file.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * CSVを返します。
	 * @return CSV
	 */
	boolean isExtensionCsv()
	{
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * TXTを返します。
	 * @return TXT
	 */
	boolean isExtensionTxt()
	{
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * XYZを返します。
	 * @return XYZ
	 */
	boolean isExtensionXyz()
	{
		return jRadioButtonExtensionXyz.isSelected();
	}

	/**
	 * 拡張子を返します。
	 * @return 拡張子
	 */
	String getExtension()
	{
		// Each radio is tested in turn, and the first selected one gives the extension without a
		// dot.
		if (jRadioButtonExtensionCsv.isSelected())
			return "csv";
		else if (jRadioButtonExtensionTxt.isSelected())
			return "txt";
		else if (jRadioButtonExtensionXyz.isSelected())
			return "xyz";
		// This is reached only if no extension radio is selected, for example after loading
		// settings that cleared all three; it logs and falls back to csv.
		ErrorLog.println("CSVTransformToBl0Dialog::getExtension unknown");
		return "csv";
	}

	/**
	 * Ｘ座標値の列インデックスを返します。
	 * @return Ｘ座標値の列インデックス
	 */
	int getColumnIndexMathX()
	{
		// JComboBox.getSelectedIndex returns -1 when nothing is selected, and that value is passed
		// through unchanged; the same holds for the three getters below.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Ｙ座標値の列インデックスを返します。
	 * @return Ｙ座標値の列インデックス
	 */
	int getColumnIndexMathY()
	{
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * B座標値の列インデックスを返します。
	 * @return B座標値の列インデックス
	 */
	int getColumnIndexBLB()
	{
		return jComboBoxCoordBLB.getSelectedIndex();
	}

	/**
	 * L座標値の列インデックスを返します。
	 * @return L座標値の列インデックス
	 */
	int getColumnIndexBLL()
	{
		return jComboBoxCoordBLL.getSelectedIndex();
	}

	/**
	 * ヘッダーの行数
	 * @return
	 */
	int getHeaderRow()
	{
		// The header count is read from whichever radio is selected; with none selected, it logs
		// and falls back to 0 rows.
		if (jRadioButtonHeaderRow0.isSelected())
			return 0;
		else if (jRadioButtonHeaderRow1.isSelected())
			return 1;
		else if (jRadioButtonHeaderRow2.isSelected())
			return 2;
		else if (jRadioButtonHeaderRow3.isSelected())
			return 3;
		ErrorLog.println("CSVTransformToBl0Dialog::getHeaderRow unknown");
		return 0;
	}

	/**
	 * メモリに保持します。
	 * @return
	 */
	boolean isMethod0()
	{
		return jRadioButtonMethod0.isSelected();
	}

	/**
	 * 一行づつ読み込み書き込み
	 * @return
	 */
	boolean isMethod1()
	{
		return jRadioButtonMethod1.isSelected();
	}

	/**
	 * 平面直角座標系番号を返します。
	 * @return 平面直角座標系番号
	 */
	final int getCoordSystemNumber()
	{
		// The index is shifted by one to give a number counted from 1: index 0 gives 1 and index 8
		// gives 9, while an empty selection (-1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 小数点以下桁数を返します。
	 * @return 小数点以下桁数
	 */
	int getDecimalPlace()
	{
		// With no decimal radio selected, this logs and falls back to 8, the same as the default
		// radio.
		if (jRadioButtonDecimalPlace07.isSelected())
			return 7;
		else if (jRadioButtonDecimalPlace08.isSelected())
			return 8;
		else if (jRadioButtonDecimalPlace09.isSelected())
			return 9;
		ErrorLog.println("CSVTransformToBl0Dialog::getDecimalPlace unknown");
		return 8;
	}

	/**
	 * 確認用のKmlファイルを返します（メモリに保持のみ使用可）。
	 * @return 確認用のKmlファイル。
	 */
	String getSaveKml()
	{
		// The text is returned even while the field is disabled, so callers should check isMethod0
		// before using it.
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 出力CSVファイルを返します。
	 * @return 出力CSVファイル
	 */
	String getSaveCsv()
	{
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力チェックをします。
	 * @return チェック結果
	 */
	private boolean checkValid()
	{
		// The checks run in order and stop at the first failure, which leaves the dialog open
		// because processOk returns early.
		if (!SwingUtil.checkString(menuName, "入力ファイル、入力フォルダ", jTextFieldOpenCsv))
			return false;
		if (!SwingUtil.checkString(menuName, "出力ファイル、出力フォルダ", jTextFieldSaveCsv))
			return false;
		// The same-path check applies only in folder mode and compares exact strings. A path typed
		// with and without a trailing separator, or with different letter case, counts as
		// different and passes.
		if (jRadioButtonFileOrFolderFolder.isSelected() && jTextFieldOpenCsv.getText().compareTo(jTextFieldSaveCsv.getText()) == 0)
		{
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}
		return true;
	}

	/**
	 * フレームの中央に配置します。
	 * @param frameMain ランドチェッカーフレーム
	 */
	void setLocationToCenter(JFrame frameMain)
	{
		// The dialog's own size must already be set, for example by pack, because it drives both
		// the centering and the clamping.
		Dimension dimensionChild = getSize();
		Dimension dimensionParent = frameMain.getSize();

		Dimension dimensionScreen = getToolkit().getScreenSize();
		Point pointParent = frameMain.getLocation();
		// The dialog's offset from the parent's top-left corner is half the difference in size. A
		// parent at (100, 50) sized 800x600 with a 400x300 dialog gives (300, 200).
		pointParent.translate((dimensionParent.width - dimensionChild.width) / 2,
				(dimensionParent.height - dimensionChild.height) / 2);
		// The result is clamped so the dialog's right and bottom edges stay on screen and its
		// origin never goes negative, even when the parent is partly off screen or smaller than
		// the dialog.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimensionScreen.width - getSize().width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimensionScreen.height - getSize().height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * ＯＫボタンをクリックしたときに処理します。
	 */
	private void processOk()
	{
		// 入力チェックをします。
		if (!checkValid())
			return;
		// The settings are saved to the default store only after validation passes, so a cancelled
		// or rejected dialog leaves the stored values unchanged.
		updateIni(false, null);

		isOK = true;

		// dispose ends the modal wait, and the caller then reads isOK and the getters from the
		// still-existing widgets.
		dispose();
	}

	/**
	 * キャンセルボタンをクリックしたときに処理します。
	 */
	private void processCancel()
	{
		isOK = false;

		dispose();
	}

	/**
	 * 設定を保存します。
	 */
	private void processInitSave()
	{
		// A null file means nothing was chosen, so nothing is written; otherwise the current
		// values are saved to that file, not to the default store.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null)
			updateIni(false, file);
	}

	/**
	 * 設定を開きます。
	 */
	private void processInitOpen()
	{
		// Loading from a chosen file overwrites every stored widget and then refreshes the KMZ
		// field's enabled state through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null)
			updateIni(true, file);
	}
}
