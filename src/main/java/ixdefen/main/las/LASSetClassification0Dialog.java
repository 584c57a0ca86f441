/*
 * Builds a modal Swing dialog that collects settings for setting LAS point classifications from up
 * to five reference text files. It gathers input and output LAS paths (file or folder), a class
 * code per reference file, text format, X/Y/Z column indices, header row count, a matching mode
 * with radius, and a generation-software choice. The constructor lays out widgets, fills the combo
 * boxes, then loads stored values through updateIni, which passes every widget to one DialogInit
 * in a single direction. OK validates, saves and disposes; the caller then reads isOK and the
 * getters.
 */
package ixdefen.main.las;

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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Apart from isOK, no setting is cached in a field. Every getter reads its widget at call time, so
 * it returns what the widget holds at that moment, including after dispose.
 */
class LASSetClassification0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * menuName serves three roles: it starts the window title, it forms the DialogInit identity
	 * together with classNameAction, and it is passed to SwingUtil.checkString and the settings
	 * file choosers.
	 */
	private String menuName, classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processOk sets this true, and only after validation and saving succeed. processCancel
	 * and initialize set it false. Closing the window with its frame button calls neither, so the
	 * flag keeps its last value.
	 */
	private boolean isOK;
	/**
	 * There is one class-code selector per reference row, each filled by initializeComboBox. Its
	 * selected index is the classification number paired with the text field in the same row.
	 */
	private final JComboBox jComboBoxOpenCsv0 = new JComboBox();
	private final JComboBox jComboBoxOpenCsv1 = new JComboBox();
	private final JComboBox jComboBoxOpenCsv2 = new JComboBox();
	private final JComboBox jComboBoxOpenCsv3 = new JComboBox();
	private final JComboBox jComboBoxOpenCsv4 = new JComboBox();
	/**
	 * These select the columns for X, Y and Z in the reference text files. The constructor sets
	 * them to 0, 1 and 2 before stored settings are applied.
	 */
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelOpenCsv0 = new JPanel();
	private final JTextField jTextFieldOpenCsv0 = new JTextField();
	private final JButton jButtonOpenCsv0 = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelProcessDeleteSame = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを参照");
	private final JPanel jPanelProcessDeleteSphere = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを参照");
	private final JTextField jTextFieldSphereRadius = new JTextField();
	private final ButtonGroup buttonGroupProcessDelete = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JLabel jLabelSpaceXY = new JLabel("");
	private final JLabel jLabelCoordXYY = new JLabel();
	private final JLabel jLabelSpaceYZ = new JLabel("");
	private final JLabel jLabelCoordXYZ = new JLabel();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonHeaderRow05 = new JRadioButton("5");
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private final JPanel jPanelOpenCsv1 = new JPanel();
	private final JTextField jTextFieldOpenCsv1 = new JTextField();
	private final JButton jButtonOpenCsv1 = new JButton();
	private final JPanel jPanelOpenCsv2 = new JPanel();
	private final JPanel jPanelOpenCsv3 = new JPanel();
	private final JPanel jPanelOpenCsv4 = new JPanel();
	private final JTextField jTextFieldOpenCsv2 = new JTextField();
	private final JTextField jTextFieldOpenCsv3 = new JTextField();
	private final JTextField jTextFieldOpenCsv4 = new JTextField();
	private final JButton jButtonOpenCsv2 = new JButton();
	private final JButton jButtonOpenCsv3 = new JButton();
	private final JButton jButtonOpenCsv4 = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelResetClassificationToOne = new JPanel();
	private final JCheckBox jCheckBoxResetClassificationToOne = new JCheckBox("Classificationの値を一旦全て 1 Unclassfied にする");


	/**
	 * Order matters here. jbInit must create and place the widgets first. The combo boxes must be
	 * filled next, because selecting an index needs the items to exist. Only then does
	 * updateIni(true, file) apply stored values over the defaults. A null file reads the
	 * automatically chosen settings file instead of one the user picked.
	 */
	LASSetClassification0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// An exception from the layout code is only printed. Construction continues with whatever
		// widgets were set up before the failure.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		initializeComboBox(jComboBoxOpenCsv0);
		initializeComboBox(jComboBoxOpenCsv1);
		initializeComboBox(jComboBoxOpenCsv2);
		initializeComboBox(jComboBoxOpenCsv3);
		initializeComboBox(jComboBoxOpenCsv4);

		// setSelectedIndex(2) below needs the column lists to hold at least three entries, or
		// Swing throws IllegalArgumentException.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);

		updateIni(true, file);
	}

	/**
	 * Adds 32 entries in order, 0 through 31, so entry i always starts with the number i and the
	 * selected index is the class value itself. For example, choosing "6 Building" makes
	 * getOpenIndex0 return 6. The first addItem also selects its item, so an untouched box reports
	 * 0. Inserting or reordering entries would break this index-to-code match.
	 */
	private void initializeComboBox(JComboBox cmbBox) {
		cmbBox.addItem(" 0 Created, never classified"); // 0
		cmbBox.addItem(" 1 Unclassified");      // 1
		cmbBox.addItem(" 2 Ground");            // 2
		cmbBox.addItem(" 3 Low Vegetation");    // 3
		cmbBox.addItem(" 4 Medium Vegetation"); // 4
		cmbBox.addItem(" 5 High Vegetation");   // 5
		cmbBox.addItem(" 6 Building");          // 6
		cmbBox.addItem(" 7 Low Point (noise)"); // 7
		cmbBox.addItem(" 8 Model Key-point (mass point)"); // 8
		cmbBox.addItem(" 9 Water");             // 9
		// Entries 13 to 31 carry only their number. They keep positions up to 31 selectable so
		// that the index still equals the code.
		cmbBox.addItem("10 Reserved for ASPRS Definition");
		cmbBox.addItem("11 Reserved for ASPRS Definition");
		cmbBox.addItem("12 Overlap Points");
		cmbBox.addItem("13");
		cmbBox.addItem("14");
		cmbBox.addItem("15");
		cmbBox.addItem("16");
		cmbBox.addItem("17");
		cmbBox.addItem("18");
		cmbBox.addItem("19");
		cmbBox.addItem("20");
		cmbBox.addItem("21");
		cmbBox.addItem("22");
		cmbBox.addItem("23");
		cmbBox.addItem("24");
		cmbBox.addItem("25");
		cmbBox.addItem("26");
		cmbBox.addItem("27");
		cmbBox.addItem("28");
		cmbBox.addItem("29");
		cmbBox.addItem("30");
		cmbBox.addItem("31");
	}

	/**
	 * Builds every widget, listener and layout, and is called once from the constructor. The
	 * defaults set here are folder mode, CSV format, zero header rows, same-XYZ matching, the
	 * original generation-software string and a checked reset box. Settings loaded afterwards by
	 * updateIni replace them.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					processOk();
				}
			});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					processCancel();
				}
			});

		// Because the dialog is modal, a caller's setVisible(true) blocks until the dialog is
		// closed. processOk and processCancel close it by disposing.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					processInitSave();
				}
			});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					processInitOpen();
				}
			});

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のLASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);

		// The file-or-folder state is read when the button is clicked, not at construction. The
		// chooser therefore follows whichever mode is selected at that moment.
		jButtonOpenLas.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas, 0, appMediator.getLandFrame());
				}
			});

		// The 19 rows match exactly the 19 children added to jPanelCenter below, spacer labels
		// included. With a fixed row count, GridLayout derives the column count from the number of
		// children. A twentieth child added without raising this number would split the form into
		// two columns.
		jPanelCenter.setLayout(new GridLayout(19, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力と出力のLASファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default, so isFileOrFolderFile returns false until the file button is
		// selected by the user or by loaded settings.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);

		jPanelResetClassificationToOne.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "Classification の初期化", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelResetClassificationToOne);
		jPanelResetClassificationToOne.setLayout(new GridLayout(1, 0, 0, 0));
		// The reset box starts checked, so isResetClassificationToOne is true unless it is cleared
		// or loaded settings say otherwise.
		jCheckBoxResetClassificationToOne.setSelected(true);
		jPanelResetClassificationToOne.add(jCheckBoxResetClassificationToOne);

		jPanelCenter.add(jLabelSpace1);

		// Each of the five reference rows puts the class-code combo on the west, the path field in
		// the centre and a chooser button on the east. All five share the same title and differ
		// only in which field and combo they own.
		jPanelOpenCsv0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のテキストファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv0);
		jPanelOpenCsv0.setLayout(new BorderLayout());
		jTextFieldOpenCsv0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv0.add(jTextFieldOpenCsv0, BorderLayout.CENTER);
		jButtonOpenCsv0.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					// Every reference row passes a constant false here. The LAS choosers instead
					// pass the live file-or-folder state.
					DialogOpen.selectOpenAny(false,
						jTextFieldOpenCsv0, appMediator.getLandFrame());
				}
			});
		jButtonOpenCsv0.setText("選択...");
		jPanelOpenCsv0.add(jButtonOpenCsv0, BorderLayout.EAST);
		jPanelOpenCsv0.add(jComboBoxOpenCsv0, BorderLayout.WEST);

		jPanelOpenCsv1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のテキストファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv1);
		jPanelOpenCsv1.setLayout(new BorderLayout());
		jPanelOpenCsv1.add(jComboBoxOpenCsv1, BorderLayout.WEST);
		jTextFieldOpenCsv1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv1.add(jTextFieldOpenCsv1, BorderLayout.CENTER);
		jButtonOpenCsv1.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					DialogOpen.selectOpenAny(false,
						jTextFieldOpenCsv1, appMediator.getLandFrame());
				}
			});
		jButtonOpenCsv1.setText("選択...");
		jPanelOpenCsv1.add(jButtonOpenCsv1, BorderLayout.EAST);

		jPanelOpenCsv2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のテキストファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv2);
		jPanelOpenCsv2.setLayout(new BorderLayout());
		jTextFieldOpenCsv2.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv2.add(jTextFieldOpenCsv2, BorderLayout.CENTER);
		jPanelOpenCsv2.add(jComboBoxOpenCsv2, BorderLayout.WEST);
		jButtonOpenCsv2.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					DialogOpen.selectOpenAny(false,
						jTextFieldOpenCsv2, appMediator.getLandFrame());
				}
			});
		jButtonOpenCsv2.setText("選択...");
		jPanelOpenCsv2.add(jButtonOpenCsv2, BorderLayout.EAST);

		jPanelOpenCsv3.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のテキストファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv3);
		jPanelOpenCsv3.setLayout(new BorderLayout());
		jTextFieldOpenCsv3.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv3.add(jTextFieldOpenCsv3, BorderLayout.CENTER);
		jPanelOpenCsv3.add(jComboBoxOpenCsv3, BorderLayout.WEST);
		jButtonOpenCsv3.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					DialogOpen.selectOpenAny(false,
						jTextFieldOpenCsv3, appMediator.getLandFrame());
				}
			});
		jButtonOpenCsv3.setText("選択...");
		jPanelOpenCsv3.add(jButtonOpenCsv3, BorderLayout.EAST);

		jPanelOpenCsv4.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "参照のテキストファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv4);
		jPanelOpenCsv4.setLayout(new BorderLayout());
		jTextFieldOpenCsv4.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv4.add(jTextFieldOpenCsv4, BorderLayout.CENTER);
		jPanelOpenCsv4.add(jComboBoxOpenCsv4, BorderLayout.WEST);
		jButtonOpenCsv4.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					DialogOpen.selectOpenAny(false,
						jTextFieldOpenCsv4, appMediator.getLandFrame());
				}
			});
		jButtonOpenCsv4.setText("選択...");
		jPanelOpenCsv4.add(jButtonOpenCsv4, BorderLayout.EAST);

		// The three format buttons share buttonGroupFormat, so at most one is selected at a time.
		// The isFormat getters report which one.
		jPanelFormat.setBorder(new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFormat);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(4);
		gridLayout1.setRows(0);
		jPanelFormat.setLayout(gridLayout1);
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.setSelected(true);
		jPanelFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		jPanelFormat.add(jRadioButtonFormatDat);

		// The eight grid columns hold exactly eight children: a label, combo and spacer for X, the
		// same for Y, then a label and combo for Z. This keeps all three pairs on one line.
		jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordXYMain);
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.setColumns(8);
		gridLayout3.setRows(0);
		jPanelCoordXYMain.setLayout(gridLayout3);

		jLabelCoordXYX.setText("X(測量座標)");
		jPanelCoordXYMain.add(jLabelCoordXYX);
		jPanelCoordXYMain.add(jComboBoxCoordXYX);
		jPanelCoordXYMain.add(jLabelSpaceXY);

		jLabelCoordXYY.setText("Y(測量座標)");
		jPanelCoordXYMain.add(jLabelCoordXYY);
		jPanelCoordXYMain.add(jComboBoxCoordXYY);
		jPanelCoordXYMain.add(jLabelSpaceYZ);

		jLabelCoordXYZ.setText("Z(標高)");
		jPanelCoordXYMain.add(jLabelCoordXYZ);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ);

		// Six buttons, 0 to 5, sit in an eight-column grid. getHeaderRow is where the selection is
		// turned into a number.
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHeaderRow);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.setColumns(8);
		gridLayout2.setRows(0);
		jPanelHeaderRow.setLayout(gridLayout2);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		jRadioButtonHeaderRow00.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow00);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow01);
		jPanelHeaderRow.add(jRadioButtonHeaderRow01);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow02);
		jPanelHeaderRow.add(jRadioButtonHeaderRow02);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow03);
		jPanelHeaderRow.add(jRadioButtonHeaderRow03);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow04);
		jPanelHeaderRow.add(jRadioButtonHeaderRow04);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow05);
		jPanelHeaderRow.add(jRadioButtonHeaderRow05);

		jPanelCenter.add(jLabelSpace2);

		// The same-XYZ and sphere buttons sit in separate panels but share
		// buttonGroupProcessDelete. At most one of isProcessDeleteSame and isProcessDeleteSphere
		// is therefore true.
		jPanelProcessDeleteSame.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理１", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessDeleteSame);
		jPanelProcessDeleteSame.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSame);
		jRadioButtonProcessDeleteSame.setSelected(true);
		jPanelProcessDeleteSame.add(jRadioButtonProcessDeleteSame);

		jPanelProcessDeleteSphere.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理２（半径をメートルで指定）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessDeleteSphere);
		buttonGroupProcessDelete.add(jRadioButtonProcessDeleteSphere);
		// Clicking the sphere option runs updateEnabled, which makes the radius field editable.
		jRadioButtonProcessDeleteSphere.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					updateEnabled();
				}
			});
		jPanelProcessDeleteSphere.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelProcessDeleteSphere.add(jRadioButtonProcessDeleteSphere);
		// The radius starts as the text "1.0". It stays text until getSphereRadius parses it.
		jTextFieldSphereRadius.setText("1.0");
		jTextFieldSphereRadius.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelProcessDeleteSphere.add(jTextFieldSphereRadius);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		// Like the input chooser, this reads the file-or-folder mode at click time. Input and
		// output are therefore chosen in the mode shown when each button is pressed.
		jButtonSaveLas.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLas, appMediator.getLandFrame());
				}
			});

		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					updateEnabled();
				}
			});

		jPanelCenter.add(jLabelSpace3);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The original-string option is selected by default. Sharing buttonGroupGenerationSoftware
		// with the other button means at most one of the two getters is true.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					updateEnabled();
				}
			});

		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelSaveLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "対象のLASファイル(.las)出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					// The help key is a fixed string. Renaming the class does not change the key
					// passed to DialogHelp.
					DialogHelp.processHelp("LASSetClassification0Dialog");
				}
			});
		jPanelSouth.add(jButtonHelp);
	}


	/**
	 * Transfers every setting between the widgets and one DialogInit, and the same isOpen flag
	 * goes to each call. When loading, the file is read first and the widgets are passed
	 * afterwards. When saving, the widgets are passed first and the file is written last. A null
	 * file selects the automatic settings file; otherwise the absolute path is used with the land
	 * report.
	 */
	void updateIni(boolean isOpen, File file) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isOpen) {
			if (file == null) {
				dialogInit.readFile(); // 任意ファイルではなく、自動的に決まったファイル
			}
			else {
				dialogInit.readFile(
					file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key is the field's name as text. Keys must stay unchanged over time, or stored
		// settings no longer reach their widget. A new persistent widget needs its own line with a
		// unique key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isOpen);

		dialogInit.updateIni(jCheckBoxResetClassificationToOne, "jCheckBoxResetClassificationToOne", isOpen);

		dialogInit.updateIni(jComboBoxOpenCsv0, "jComboBoxOpenCsv0", null, isOpen);
		dialogInit.updateIni(jComboBoxOpenCsv1, "jComboBoxOpenCsv1", null, isOpen);
		dialogInit.updateIni(jComboBoxOpenCsv2, "jComboBoxOpenCsv2", null, isOpen);
		dialogInit.updateIni(jComboBoxOpenCsv3, "jComboBoxOpenCsv3", null, isOpen);
		dialogInit.updateIni(jComboBoxOpenCsv4, "jComboBoxOpenCsv4", null, isOpen);

		dialogInit.updateIni(jTextFieldOpenCsv0, "jTextFieldOpenCsv0", isOpen);
		dialogInit.updateIni(jTextFieldOpenCsv1, "jTextFieldOpenCsv1", isOpen);
		dialogInit.updateIni(jTextFieldOpenCsv2, "jTextFieldOpenCsv2", isOpen);
		dialogInit.updateIni(jTextFieldOpenCsv3, "jTextFieldOpenCsv3", isOpen);
		dialogInit.updateIni(jTextFieldOpenCsv4, "jTextFieldOpenCsv4", isOpen);

		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isOpen);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isOpen);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isOpen);

		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isOpen);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isOpen);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isOpen);

		dialogInit.updateIni(jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isOpen);
		dialogInit.updateIni(jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isOpen);
		dialogInit.updateIni(jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isOpen);
		dialogInit.updateIni(jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isOpen);
		dialogInit.updateIni(jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isOpen);
		dialogInit.updateIni(jRadioButtonHeaderRow05, "jRadioButtonHeaderRow05", isOpen);

		dialogInit.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", isOpen);
		dialogInit.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", isOpen);
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isOpen);

		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isOpen);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isOpen);

		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isOpen);

		// The file is written only after every widget has been handed to dialogInit, so it holds
		// the values from this pass.
		if (!isOpen) { // 保存
			if (file == null) {
				dialogInit.saveFile(); // 任意ファイルではなく、自動的に決まったファイル
			}
			else {
				dialogInit.saveFile(
					file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else { // 読み込み時のみ有効
			// This runs only after a load. It makes the radius field match a sphere selection that
			// was applied by code rather than by a click.
			updateEnabled();
		}
	}

	/**
	 * The radius field is enabled exactly while the sphere option is selected. For example,
	 * loading settings with the sphere button chosen leaves "1.0" editable; otherwise the field is
	 * disabled but keeps its text.
	 */
	private void updateEnabled() {
		jTextFieldSphereRadius.setEnabled(
			jRadioButtonProcessDeleteSphere.isSelected());
	}


	/**
	 * Resets the dialog for another showing. It recomputes the radius field state and clears isOK,
	 * so a reused dialog closed without OK does not report an earlier acceptance.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	boolean isResetClassificationToOne() {
		return jCheckBoxResetClassificationToOne.isSelected();
	}

	/**
	 * Returns the selected position, which equals the class number 0 to 31 given by
	 * initializeComboBox. Swing returns -1 only if nothing is selected.
	 */
	int getOpenIndex0() {
		return jComboBoxOpenCsv0.getSelectedIndex();
	}

	int getOpenIndex1() {
		return jComboBoxOpenCsv1.getSelectedIndex();
	}

	int getOpenIndex2() {
		return jComboBoxOpenCsv2.getSelectedIndex();
	}

	int getOpenIndex3() {
		return jComboBoxOpenCsv3.getSelectedIndex();
	}

	int getOpenIndex4() {
		return jComboBoxOpenCsv4.getSelectedIndex();
	}


	/**
	 * Returns the raw text without trimming. checkValid requires only row 0, so rows 1 to 4 may
	 * come back empty.
	 */
	String getOpenCsv0() {
		return jTextFieldOpenCsv0.getText();
	}

	String getOpenCsv1() {
		return jTextFieldOpenCsv1.getText();
	}

	String getOpenCsv2() {
		return jTextFieldOpenCsv2.getText();
	}

	String getOpenCsv3() {
		return jTextFieldOpenCsv3.getText();
	}

	String getOpenCsv4() {
		return jTextFieldOpenCsv4.getText();
	}


	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * Returns a position in the list built by SwingUtil.initializeComboBoxForColumn. With the
	 * constructor defaults, X, Y and Z give 0, 1 and 2.
	 */
	int getColumnIndexXYX() {
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	int getColumnIndexXYY() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	int getColumnIndexXYZ() {
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * Maps the one selected header button to its count, 0 to 5. The shared button group normally
	 * keeps one selected. The logged fallback, which returns 0, is reached only when none is.
	 */
	int getHeaderRow() {
		if (jRadioButtonHeaderRow00.isSelected()) {
			return 0;
		}
		else if (jRadioButtonHeaderRow01.isSelected()) {
			return 1;
		}
		else if (jRadioButtonHeaderRow02.isSelected()) {
			return 2;
		}
		else if (jRadioButtonHeaderRow03.isSelected()) {
			return 3;
		}
		else if (jRadioButtonHeaderRow04.isSelected()) {
			return 4;
		}
		else if (jRadioButtonHeaderRow05.isSelected()) {
			return 5;
		}

		ErrorLog.println("LASSetClassification0Dialog::getHeaderRow unknown");
		return 0;
	}

	boolean isProcessDeleteSame() {
		return jRadioButtonProcessDeleteSame.isSelected();
	}

	boolean isProcessDeleteSphere() {
		return jRadioButtonProcessDeleteSphere.isSelected();
	}

	/**
	 * Parses the field text through StringUtil.parseDouble on every call. The default "1.0" is a
	 * radius in metres, as the panel title states. The text is parsed whichever processing mode is
	 * selected.
	 */
	double getSphereRadius() {
		return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
	}

	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}



	/**
	 * Requires only the LAS input path and the first reference path. Each SwingUtil.checkString
	 * call gets the menu name and a label, and the first false stops further checks. Reference
	 * rows 1 to 4, the output path and the radius are not examined here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "対象のLASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		else if (!SwingUtil.checkString(menuName, "参照のLASの入力ファイル、入力フォルダ", jTextFieldOpenCsv0)) {
			return false;
		}
		return true;
	}


	/**
	 * Centres the dialog over frame, then clamps it onto the screen. Example: a frame at (100, 50)
	 * sized 800x600 with a 400x300 dialog gives (300, 200). On a 1920x1080 screen the limits are 0
	 * to 1520 and 0 to 780, so it stays there. The dialog must already be sized, for example by
	 * pack, or a zero size is used.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension sizeDialog = this.getSize(); // ダイアログの大きさ
		Dimension sizeFrame = frame.getSize(); // メインウィンドウの大きさ
		// 最大表示位置
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		Point pointParent = frame.getLocation(); // フレームの位置

		// getLocation returns a new Point, so translating it moves only this local copy, not the
		// frame.
		pointParent.translate(
			(sizeFrame.width - sizeDialog.width) / 2,
			(sizeFrame.height - sizeDialog.height) / 2);

		// 制限する
		pointParent.x = Math.max(0, Math.min(
			pointParent.x, sizeScreen.width - this.getSize().width));
		// A dialog taller than the screen makes the upper limit negative. Math.max then pins it to
		// 0, so its top edge stays visible.
		pointParent.y = Math.max(0, Math.min(
			pointParent.y, sizeScreen.height - this.getSize().height));

		// 座標表示
		this.setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * If validation fails, this returns with the dialog still open and isOK unchanged. On success
	 * the current values are saved to the automatic settings file before isOK is set and the
	 * dialog disposed. Because the constructor loads that same file, the next dialog starts from
	 * these values.
	 */
	private void processOk() {
		if (!checkValid()) {
			return;
		}

		updateIni(false, null);

		isOK = true;
		dispose();
	}

	/**
	 * Cancel disposes without saving, so edits made since opening never reach the automatic
	 * settings file.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * A null result means no file was chosen, so nothing is written. Otherwise the values go to
	 * the chosen file, and the automatic file is untouched.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file == null) {
			return;
		}

		updateIni(false, file);
	}

	/**
	 * Loading a chosen file replaces the widget values and, through updateIni, refreshes the
	 * radius field state. The automatic settings file changes only when OK is pressed.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file == null) {
			return;
		}

		updateIni(true, file);
	}

}
