/*
 * A modal Swing dialog that collects the settings for sorting points from CSV, TXT, DAT or RND
 * point files against range polygons read from a shapefile or a DXF file. The constructor builds
 * the layout, fills the column combo boxes and then loads saved settings through DialogInit, so
 * the widgets themselves hold all state. When OK passes checkValid, updateIni writes every widget
 * back to the settings file, isOK is set and the dialog is disposed. The caller then reads the
 * choices through the package getters. The small adapter classes at the end forward button and
 * radio events to the dialog's handler methods.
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ポイントファイルとポリゴンの範囲判定の設定ダイアログ
 */
class CSVCheckInOnOut0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only by processButtonOK after validation and saving. Cleared by cancel and by
	 * initialize. The caller reads it after the modal dialog returns to decide whether to run the
	 * job.
	 */
	private boolean isOK;
	/**
	 * Zero-based index of the column holding the Y coordinate. It starts at index 1 and shares its
	 * 26-entry list with the X box.
	 */
	private final JComboBox	 jComboBoxCoordXYY = new JComboBox();
	private final JComboBox	 jComboBoxCoordXYX = new JComboBox();
	/**
	 * Holds either a single point file path or a folder path, depending on the file/folder radio
	 * pair. It must not be empty for OK to succeed.
	 */
	private final JTextField jTextFieldOpenPoint =  new JTextField();
	/**
	 * Disabled so it can only be filled through the selection button. In folder mode its text must
	 * differ from the input path.
	 */
	private final JTextField jTextFieldSavePoint =  new JTextField();
	private final JTextField jTextFieldOpenShp   =  new JTextField();
	private final JPanel jPanelCenter  = new JPanel();
	private final JPanel jPanelSouth   = new JPanel();
	private final JButton jButtonOK    = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenPoint = new JPanel();
	private final JButton jButtonOpenPoint = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSavePoint = new BorderLayout();
	private final JButton jButtonSavePoint  = new JButton();
	private final JPanel jPanelSavePoint = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelCoordXYY = new JLabel();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JPanel jPanelFormat = new JPanel();
	private final GridLayout gridLayout4 = new GridLayout();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JButton jButtonOpenShp = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JRadioButton jRadioButtonOpenShp = new JRadioButton("SHP");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton();
	private final JRadioButton jRadioButtonOpenDxf = new JRadioButton("DXF");
	private final ButtonGroup buttonGroupOpen = new ButtonGroup();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessLeaveInside = new JRadioButton("ポリゴンの内側を取り出す");
	private final JRadioButton jRadioButtonProcessLeaveOutside = new JRadioButton("ポリゴンの外側を取り出す");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelSaveWhole = new JPanel();
	/**
	 * Disabled like the other output field; it is filled only through jButtonSaveWhole's save
	 * dialog.
	 */
	private final JTextField jTextFieldSaveWhole = new JTextField();
	private final JButton jButtonSaveWhole = new JButton();
	private final JRadioButton jRadioButtonFormatRnd = new JRadioButton();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonHeaderRow05 = new JRadioButton("5");
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private final JPanel jPanelMaximumHorizontalDistance = new JPanel();
	/**
	 * Starts as "0.01" and is right-aligned. getMaximumHorizontalDistance parses and checks its
	 * text.
	 */
	private final JTextField jTextFieldMaximumHorizontalDistace = new JTextField();



	/**
	 * The order of steps here matters. The distance default and the combo box items are set before
	 * updateIni reads the settings file, so a stored value replaces the default and a stored combo
	 * index has an item to select.
	 */
	CSVCheckInOnOut0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		jTextFieldMaximumHorizontalDistace.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldMaximumHorizontalDistace.setText("0.01");
		jTextFieldMaximumHorizontalDistace.setColumns(10);

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction goes on to fill the combo
		// boxes and load the settings anyway.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		initComboBox1();
		updateIni(true, fileIni);
	}

	/**
	 * Builds the whole layout and wires each control to its handler. Anonymous listeners are used
	 * for the shapefile, DXF, whole-output and help controls; adapter classes are used for the
	 * rest.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new CSVCheckInOnOut0Dialog_jButtonOK_actionAdapter(this));
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new CSVCheckInOnOut0Dialog_jButtonCancel_actionAdapter(this));
		// Because the dialog is modal, making it visible blocks the caller until dispose is called
		// from OK or cancel, after which the caller can read isOK and the getters.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new CSVCheckInOnOut0Dialog_jButtonInitSave_actionAdapter(this));
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new CSVCheckInOnOut0Dialog_jButtonInitOpen_actionAdapter(this));
		jPanelFormat.setBorder(new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormat.setLayout(gridLayout4);
		gridLayout4.setColumns(4);
		gridLayout4.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new CSVCheckInOnOut0Dialog_jRadioButtonFormatCsv_actionAdapter(this));
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new CSVCheckInOnOut0Dialog_jRadioButtonFormatTxt_actionAdapter(this));
		jRadioButtonFormatDat.addActionListener(new CSVCheckInOnOut0Dialog_jRadioButtonFormatDat_actionAdapter(this));
		jTextFieldOpenPoint.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenPoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル(.csv .txt .dat)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenPoint.setLayout(borderLayout6);
		jButtonOpenPoint.addActionListener(new CSVCheckInOnOut0Dialog_jButtonOpenPoint_actionAdapter(this));
		// The center panel holds exactly 14 rows, in this order: file/folder, point input, format,
		// columns, header rows, spacer, shapefile, DXF, spacer, distance, spacer, process, point
		// output and whole output. Adding a section here means raising this row count as well.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default. The choice decides whether the open and save buttons pick
		// files or folders.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenPoint.setText("選択...");
		jPanelOpenPoint.add(jTextFieldOpenPoint, BorderLayout.CENTER);
		jPanelOpenPoint.add(jButtonOpenPoint, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenPoint);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jPanelFormat);
		// RND joins the same group as CSV, TXT and DAT, so exactly one of the four formats is
		// selected and it fills the fourth cell of the 4-column grid.
		buttonGroupFormat.add(jRadioButtonFormatRnd);
		jRadioButtonFormatRnd.addActionListener(new CSVCheckInOnOut0Dialog_jRadioButtonFormatRnd_actionAdapter(this));
		jRadioButtonFormatRnd.setText("RNDファイル(.rnd)");
		jPanelFormat.add(jRadioButtonFormatRnd);
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("数学Y、測量X、南北");
		gridLayout3.setColumns(4);
		gridLayout3.setRows(0);
		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYX.setText("数学X、測量Y、東西");
		jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordXYMain.setLayout(gridLayout3);
		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
		jPanelCenter.add(jPanelCoordXYMain);
		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHeaderRow);
		GridLayout gl_jPanelHeaderRow = new GridLayout();
		gl_jPanelHeaderRow.setColumns(6);
		gl_jPanelHeaderRow.setRows(0);
		jPanelHeaderRow.setLayout(gl_jPanelHeaderRow);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		// Zero header rows is the default. getHeaderRow maps the selected button of the six to a
		// count from 0 to 5.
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
		jPanelCenter.add(jLabelSpace0);
		JPanel panelOpenShp = new JPanel();
		jPanelCenter.add(panelOpenShp);
		panelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのシェープファイル(入力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelOpenShp.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenShp.setColumns(10);
		panelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		// Opens a shapefile chooser parented on the application frame. The chosen path is written
		// straight into jTextFieldOpenShp.
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, CSVCheckInOnOut0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		panelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		// The shapefile and DXF radios share buttonGroupOpen, so only one polygon source is
		// active. Each radio's listener calls updateEnabled so the matching path field and button
		// follow the choice.
		buttonGroupOpen.add(jRadioButtonOpenShp);
		jRadioButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		// The shapefile source is the default. The DXF panel therefore starts disabled once
		// updateEnabled runs.
		jRadioButtonOpenShp.setSelected(true);
		panelOpenShp.add(jRadioButtonOpenShp, BorderLayout.WEST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The output path is not typed. It is set only through jButtonSavePoint, which hands the
		// field to DialogSave.
		jTextFieldSavePoint.setEnabled(false);
		jTextFieldSavePoint.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSavePoint.setText("選択...");
		jButtonSavePoint.addActionListener(new CSVCheckInOnOut0Dialog_jButtonSavePoint_actionAdapter(this));
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定のポリゴンのDXFファイル(入力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenDxf.setColumns(10);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, CSVCheckInOnOut0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		buttonGroupOpen.add(jRadioButtonOpenDxf);
		jRadioButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				CSVCheckInOnOut0Dialog.this.updateEnabled();
			}
		});
		jPanelOpenDxf.add(jRadioButtonOpenDxf, BorderLayout.WEST);
		jPanelCenter.add(jLabelSpace1);
		jPanelMaximumHorizontalDistance.setBorder(new TitledBorder(null, "ポイントとポリゴンの線分との水平距離の最大値（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMaximumHorizontalDistance);
		jPanelMaximumHorizontalDistance.setLayout(new GridLayout(0, 6, 0, 0));
		jPanelMaximumHorizontalDistance.add(jTextFieldMaximumHorizontalDistace);
		jPanelCenter.add(jLabelSpace3);
		jPanelProcess.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcess);
		jPanelProcess.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessLeaveInside);
		// Both process radios are disabled, so the user cannot change the selection, which starts
		// on the inside choice. updateIni still reads and writes both states, so a stored choice
		// is restored.
		jRadioButtonProcessLeaveInside.setEnabled(false);
		jRadioButtonProcessLeaveInside.setSelected(true);
		jPanelProcess.add(jRadioButtonProcessLeaveInside);
		buttonGroupProcess.add(jRadioButtonProcessLeaveOutside);
		jRadioButtonProcessLeaveOutside.setEnabled(false);
		jPanelProcess.add(jRadioButtonProcessLeaveOutside);
		jPanelSavePoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル(.csv .txt .dat)出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSavePoint.setLayout(bl_jPanelSavePoint);
		jPanelSavePoint.add(jTextFieldSavePoint, BorderLayout.CENTER);
		jPanelSavePoint.add(jButtonSavePoint, BorderLayout.EAST);
		jPanelCenter.add(jPanelSavePoint);
		jPanelSaveWhole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル(.csv .txt .dat)出力（全体を1ファイルに）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveWhole);
		jPanelSaveWhole.setLayout(new BorderLayout());
		jTextFieldSaveWhole.setEnabled(false);
		jTextFieldSaveWhole.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveWhole.add(jTextFieldSaveWhole, BorderLayout.CENTER);
		jButtonSaveWhole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveWhole, CSVCheckInOnOut0Dialog.this.appMediator.getLandFrame());
			}
		});
		jButtonSaveWhole.setText("選択...");
		jPanelSaveWhole.add(jButtonSaveWhole, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The string passed here is the key DialogHelp uses to find this dialog's help.
				DialogHelp.processHelp("CSVCheckInOnOut0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Items must be added before the default indices are set. The defaults put X on the first
	 * column (index 0) and Y on the second (index 1).
	 */
	private void initComboBox1() {
		initComboBox2(jComboBoxCoordXYX);
		initComboBox2(jComboBoxCoordXYY);

		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
	}

	/**
	 * Adds 26 entries, one per spreadsheet-style column label A to Z. The selected index is used
	 * as a zero-based column number, so choosing "3 C" gives index 2.
	 */
	private void initComboBox2(JComboBox comboBox) {
		comboBox.addItem(" 1 A");
		comboBox.addItem(" 2 B");
		comboBox.addItem(" 3 C");
		comboBox.addItem(" 4 D");
		comboBox.addItem(" 5 E");
		comboBox.addItem(" 6 F");
		comboBox.addItem(" 7 G");
		comboBox.addItem(" 8 H");
		comboBox.addItem(" 9 I");
		comboBox.addItem("10 J");
		comboBox.addItem("11 K");
		comboBox.addItem("12 L");
		comboBox.addItem("13 M");
		comboBox.addItem("14 N");
		comboBox.addItem("15 O");
		comboBox.addItem("16 P");
		comboBox.addItem("17 Q");
		comboBox.addItem("18 R");
		comboBox.addItem("19 S");
		comboBox.addItem("20 T");
		comboBox.addItem("21 U");
		comboBox.addItem("22 V");
		comboBox.addItem("23 W");
		comboBox.addItem("24 X");
		comboBox.addItem("25 Y");
		comboBox.addItem("26 Z");
	}

	/**
	 * 設定ファイル更新
	 * @param isReadFromDialog true: 設定ファイルをこのクラスの中に読み込む　　false: 書き込む
	 * @param fileNewIni 読み書きする設定ファイル、null ならば現在の設定ファイル
	 */
	void updateIni(boolean isReadFromDialog, File fileNewIni) {
		// A new DialogInit is built on every call, keyed by the menu name and action class name.
		// On a read, the file is loaded before the widget transfers below so those calls have
		// values to apply.
		DialogInit di = new DialogInit(menuName, classNameAction);
		if (isReadFromDialog) {
			if (fileNewIni == null) {
				di.readFile();
			} else {
				// An explicit file comes from the open-settings button. Problems reading it are
				// passed to the application's land report.
				di.readFile(fileNewIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each widget is paired with a fixed key string. Reading and writing go through this same
		// list, so a new control needs one line here with a key that stays unchanged, or older
		// settings files will not restore it.
		di.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isReadFromDialog);
		di.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isReadFromDialog);
		di.updateIni(this.jTextFieldOpenPoint, "jTextFieldOpenPoint", isReadFromDialog);
		di.updateIni(this.jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isReadFromDialog);
		di.updateIni(this.jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isReadFromDialog);
		di.updateIni(this.jRadioButtonFormatDat, "jRadioButtonFormatDat", isReadFromDialog);
		di.updateIni(this.jRadioButtonFormatRnd, "jRadioButtonFormatRnd", isReadFromDialog);

		// Combo boxes use a separate overload that takes an extra null argument. Their value is
		// the selected index among the 26 column entries.
		di.updateIni(this.jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isReadFromDialog);
		di.updateIni(this.jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isReadFromDialog);
		di.updateIni(this.jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isReadFromDialog);
		di.updateIni(this.jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isReadFromDialog);
		di.updateIni(this.jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isReadFromDialog);
		di.updateIni(this.jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isReadFromDialog);
		di.updateIni(this.jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isReadFromDialog);
		di.updateIni(this.jRadioButtonHeaderRow05, "jRadioButtonHeaderRow05", isReadFromDialog);
		di.updateIni(this.jRadioButtonOpenShp, "jRadioButtonOpenShp", isReadFromDialog);
		di.updateIni(this.jTextFieldOpenShp, "jTextFieldOpenShp", isReadFromDialog);
		di.updateIni(this.jRadioButtonOpenDxf, "jRadioButtonOpenDxf", isReadFromDialog);
		di.updateIni(this.jTextFieldOpenDxf, "jTextFieldOpenDxf", isReadFromDialog);

		di.updateIni(this.jTextFieldMaximumHorizontalDistace, "jTextFieldMaximumHorizontalDistace", isReadFromDialog);
		di.updateIni(this.jRadioButtonProcessLeaveInside, "jRadioButtonProcessLeaveInside", isReadFromDialog);
		di.updateIni(this.jRadioButtonProcessLeaveOutside, "jRadioButtonProcessLeaveOutside", isReadFromDialog);

		di.updateIni(this.jTextFieldSavePoint, "jTextFieldSavePoint", isReadFromDialog);
		di.updateIni(this.jTextFieldSaveWhole, "jTextFieldSaveWhole", isReadFromDialog);

		// On a write, the file is saved only after every widget has been copied into the
		// DialogInit.
		if (!isReadFromDialog) {
			if (fileNewIni == null) {
				di.saveFile();
			} else {
				di.saveFile(fileNewIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Setting selections and text from code does not fire the action listeners that
			// normally call updateEnabled. The enabled state is therefore refreshed here after a
			// read so it matches the restored choices.
			updateEnabled();
		}
	}

	/**
	 * Recomputes which controls are enabled from the current radio choices. The column combos and
	 * all six header-row radios are enabled only when the format is not RND. The path field and
	 * button of the shapefile or DXF source are enabled only when their radio is selected.
	 */
	private void updateEnabled() {
		boolean isFormatNotRnd = !jRadioButtonFormatRnd.isSelected();
		jComboBoxCoordXYX.setEnabled(isFormatNotRnd);
		jComboBoxCoordXYY.setEnabled(isFormatNotRnd);
		jRadioButtonHeaderRow00.setEnabled(isFormatNotRnd);
		jRadioButtonHeaderRow01.setEnabled(isFormatNotRnd);
		jRadioButtonHeaderRow02.setEnabled(isFormatNotRnd);
		jRadioButtonHeaderRow03.setEnabled(isFormatNotRnd);
		jRadioButtonHeaderRow04.setEnabled(isFormatNotRnd);
		jRadioButtonHeaderRow05.setEnabled(isFormatNotRnd);
		jTextFieldOpenShp.setEnabled(jRadioButtonOpenShp.isSelected());
		jButtonOpenShp.setEnabled(jRadioButtonOpenShp.isSelected());
		jTextFieldOpenDxf.setEnabled(jRadioButtonOpenDxf.isSelected());
		jButtonOpenDxf.setEnabled(jRadioButtonOpenDxf.isSelected());
	}

	/**
	 * 有効状態を更新し、OK フラグを初期化する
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

	/**
	 * Returns the raw text of the point input field, which is a file or a folder depending on
	 * isFileOrFolderFile.
	 */
	String getFolderOpenPoint() {
		return jTextFieldOpenPoint.getText();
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
	
	boolean isFormatRnd() {
		return jRadioButtonFormatRnd.isSelected();
	}

	/**
	 * Zero-based column index of the X coordinate, for example 0 for " 1 A".
	 */
	int getColumnIndexXYX() {
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	int getColumnIndexXYY() {
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * Checks the six header radios in order and returns the first selected one as a count from 0
	 * to 5. If none is selected, it logs an error and falls back to 0.
	 */
	int getHeaderRow() {
		if (jRadioButtonHeaderRow00.isSelected()) {return 0;}
		else if (jRadioButtonHeaderRow01.isSelected()) {return 1;}
		else if (jRadioButtonHeaderRow02.isSelected()) {return 2;}
		else if (jRadioButtonHeaderRow03.isSelected()) {return 3;}
		else if (jRadioButtonHeaderRow04.isSelected()) {return 4;}
		else if (jRadioButtonHeaderRow05.isSelected()) {return 5;}
		else {
			ErrorLog.println("CSVCheckInOnOut0Dialog::getHeaderRow unknown");
			return 0;
		}
	}

	boolean isOpenShp() {
		return jRadioButtonOpenShp.isSelected();
	}

	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	boolean isOpenDxf() {
		return jRadioButtonOpenDxf.isSelected();
	}

	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * ポイントとポリゴンの線分との水平距離の最大値を得る
	 * @param report レポート出力対象
	 * @return 水平距離の最大値、エラー時は -1
	 */
	double getMaximumHorizontalDistance(Reportable report) {
		String s = jTextFieldMaximumHorizontalDistace.getText();
		// An empty field is reported as missing and produces -1 before any parsing is tried.
		if ((s == null) || (s.length() == 0)) {
			String msg = "ポイントとポリゴンの線分との水平距離の最大値が指定されていません";
			report.report(Reportable.WARNING, msg);
			return -1;
		}
		// Text that StringUtil does not accept as a number, such as "abc", is reported and
		// produces -1.
		if (!StringUtil.isNumber(s)) {
			String msg = "ポイントとポリゴンの線分との水平距離の最大値 " + s + " が無効です";
			report.report(Reportable.WARNING, msg);
			return -1;
		}
		double distance = StringUtil.parseDouble(s);
		// A parsed value below zero, such as -2, is rejected so that -1 cannot be mistaken for a
		// real distance.
		if (distance < 0) {
			String msg = "ポイントとポリゴンの線分との水平距離の最大値 " + distance + " が負値です";
			report.report(Reportable.WARNING, msg);
			return -1;
		}
		return distance;
	}

	boolean isProcessLeaveInside() {
		return jRadioButtonProcessLeaveInside.isSelected();
	}

	boolean isProcessLeaveOutside() {
		return jRadioButtonProcessLeaveOutside.isSelected();
	}

	String getFolderSavePoint() {
		return jTextFieldSavePoint.getText();
	}

	String getSaveWhole() {
		return jTextFieldSaveWhole.getText();
	}
	
	/**
	 * Runs its checks in order and stops at the first failure, showing the message produced by
	 * SwingUtil or the mediator. The point input must be filled, and so must the path of whichever
	 * polygon source is selected. Output paths are not required here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "ポイントの入力ファイル、入力フォルダ", jTextFieldOpenPoint)) {
			return false;
		}

		if (this.jRadioButtonOpenShp.isSelected()) {
			if (!SwingUtil.checkString(menuName, "範囲指定のシェープファイル", jTextFieldOpenShp)) {
				return false;
			}
		}

		if (this.jRadioButtonOpenDxf.isSelected()) {
			if (!SwingUtil.checkString(menuName, "範囲指定のDXFファイル", jTextFieldOpenDxf)) {
				return false;
			}
		}

		// This check applies only in folder mode. An empty output folder passes; otherwise the
		// input and output texts must not be exactly the same string.
		if (jRadioButtonFileOrFolderFolder.isSelected()) {
			String folderIn  = jTextFieldOpenPoint.getText(); 
			String folderOut = jTextFieldSavePoint.getText(); 
			if ((folderOut != null) && (folderOut.length() > 0) && 
				(folderIn.compareTo(folderOut) == 0)) {
				appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
				return false;
			}
		}

		return true;
	}

	/**
	 * ダイアログを親ウィンドウの位置に合わせる
	 * @param jf 親ウィンドウ
	 */
	void setLocationToCenter(JFrame jf) {
		Dimension dialogSize = getSize();
		Dimension frameSize = jf.getSize();     
		Dimension screenSize = getToolkit().getScreenSize();
		Point p = jf.getLocation();
		p.translate((frameSize.width - dialogSize.width)/2,
					(frameSize.height - dialogSize.height)/2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
		setLocation(p.x, p.y);
	}


	void jButtonOpenPoint_actionPerformed(ActionEvent e) {
		// The file/folder radio decides whether the chooser selects a single file or a folder for
		// the point input.
		DialogOpen.selectOpenAny(this.jRadioButtonFileOrFolderFile.isSelected(), this.jTextFieldOpenPoint, appMediator.getLandFrame());
	}

	void jRadioButtonFormatCsv_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	void jRadioButtonFormatTxt_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	void jRadioButtonFormatDat_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	void jButtonOK_actionPerformed(ActionEvent e) {
		processButtonOK();
	}

	/**
	 * Validation comes first, so invalid settings are never written to the current settings file.
	 * The save happens before isOK is set and the dialog is disposed.
	 */
	private void processButtonOK() {
		if (!checkValid()) {return;}
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	void jButtonCancel_actionPerformed(ActionEvent e) {
		processButtonCancel();
	}

	/**
	 * Leaves the settings file untouched and clears isOK so the caller skips the job.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	void jButtonInitSave_actionPerformed(ActionEvent e) {
		processButtonInitSave();
	}

	/**
	 * Saves the current widget values to a user-chosen file. A null file leaves everything
	 * unchanged.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	void jButtonInitOpen_actionPerformed(ActionEvent e) {
		processButtonInitOpen();
	}

	/**
	 * Loads a user-chosen settings file into the widgets. updateIni then refreshes the enabled
	 * state; a null file changes nothing.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
	
	void jButtonSavePoint_actionPerformed(ActionEvent e) {
		// Uses the same file/folder choice as the input, so the output is a file in file mode and
		// a folder in folder mode.
		DialogSave.selectSaveAny(this.jRadioButtonFileOrFolderFile.isSelected(), this.jTextFieldSavePoint, appMediator.getLandFrame());
	}

	void jRadioButtonFormatRnd_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
}

/**
 * Forwards the point-input "select" button's event to jButtonOpenPoint_actionPerformed on the
 * dialog it was built with.
 */
class CSVCheckInOnOut0Dialog_jButtonOpenPoint_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jButtonOpenPoint_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonOpenPoint_actionPerformed(e);
	}
}

/**
 * Forwards the CSV format radio to the dialog so the enabled state is recomputed.
 */
class CSVCheckInOnOut0Dialog_jRadioButtonFormatCsv_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jRadioButtonFormatCsv_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jRadioButtonFormatCsv_actionPerformed(e);
	}
}

/**
 * Forwards the TXT format radio to the dialog, which recomputes the enabled state.
 */
class CSVCheckInOnOut0Dialog_jRadioButtonFormatTxt_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jRadioButtonFormatTxt_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jRadioButtonFormatTxt_actionPerformed(e);
	}
}

/**
 * Forwards the DAT format radio to the dialog, which recomputes the enabled state.
 */
class CSVCheckInOnOut0Dialog_jRadioButtonFormatDat_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jRadioButtonFormatDat_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jRadioButtonFormatDat_actionPerformed(e);
	}
}

/**
 * Forwards OK to the dialog, where validation, saving the settings and closing take place.
 */
class CSVCheckInOnOut0Dialog_jButtonOK_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jButtonOK_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonOK_actionPerformed(e);
	}
}

/**
 * Forwards cancel to the dialog, which clears isOK and closes without saving.
 */
class CSVCheckInOnOut0Dialog_jButtonCancel_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jButtonCancel_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonCancel_actionPerformed(e);
	}
}

/**
 * Forwards the save-settings button to the dialog, which asks for a file and writes the widget
 * values to it.
 */
class CSVCheckInOnOut0Dialog_jButtonInitSave_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jButtonInitSave_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonInitSave_actionPerformed(e);
	}
}

/**
 * Forwards the open-settings button to the dialog, which asks for a file and loads it into the
 * widgets.
 */
class CSVCheckInOnOut0Dialog_jButtonInitOpen_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jButtonInitOpen_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonInitOpen_actionPerformed(e);
	}
}

/**
 * Forwards the point output "select" button to the dialog's save chooser.
 */
class CSVCheckInOnOut0Dialog_jButtonSavePoint_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jButtonSavePoint_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButtonSavePoint_actionPerformed(e);
	}
}

/**
 * Forwards the RND format radio to the dialog, where choosing RND disables the column and
 * header-row controls.
 */
class CSVCheckInOnOut0Dialog_jRadioButtonFormatRnd_actionAdapter implements java.awt.event.ActionListener {
	CSVCheckInOnOut0Dialog adaptee;

	CSVCheckInOnOut0Dialog_jRadioButtonFormatRnd_actionAdapter(CSVCheckInOnOut0Dialog adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jRadioButtonFormatRnd_actionPerformed(e);
	}
}
