/*
 * Modal Swing dialog that gathers the options for turning a grid text file (.csv, .txt or .dat)
 * into Esri ASCII raster output folders for four mesh sizes, then exposes them through
 * package-private getters. The constructor builds the widgets in jbInit, fills the column and
 * coordinate-system combo boxes, and then restores saved settings through updateIni(true, ...).
 * updateIni pairs every widget with a string key and walks the same list to read or to write a
 * DialogInit settings file: the default one, or a file the user picks with the settings buttons.
 * OK validates the input path, writes the default settings file, sets isOK and disposes. Cancel
 * clears isOK and disposes, so a caller reads isOK and the getters once the modal dialog has
 * closed.
 */
package ixdefen.main.csv;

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
 * ＣＳＶファイルからＥｓｒｉＡＳＣＩＩラスター形式
 *
 */
class CSVGridToEsriAscii0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private String menuName;
	
	/**
	 * アクションクラス名
	 */
	private String classNameAction;

	/**
	 * アプリ調停者
	 */
	private AppMediator appMediator;

	/**
	 * OKかCANCELか？
	 */
	private boolean isOK;

	/**
	 * The three column pickers for elevation, Y and X. initComboBox fills each one with the same
	 * column list and preselects indices 2, 1 and 0, so a fresh dialog takes X from the first
	 * column, Y from the second and elevation from the third.
	 */
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor.
	 * getCoordSystemNumber turns its zero-based index into a one-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Holds the input path, which is a file or a folder depending on the file/folder radio pair.
	 * checkValid inspects only this field.
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JTextField jTextFieldSaveAsc0020 = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsv = new JButton();
	private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	private final BorderLayout bl_jPanelSaveAsc0020 = new BorderLayout();
	private final JButton jButtonSaveAsc0020 = new JButton();
	private final JPanel jPanelSaveAsc0020 = new JPanel();
	/**
	 * Holds the file/folder radio pair. jbInit preselects "file", and isFileOrFolderFile reports
	 * that choice.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelCoordXYY = new JLabel();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JLabel jLabelCoordXYZ = new JLabel();
	private final GridLayout gridLayout8 = new GridLayout();
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox();
	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelFormat = new JPanel();
	private final GridLayout gridLayout4 = new GridLayout();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	
	/**
	 * Empty labels such as this one and jLabelSpace1 each take one row of jPanelCenter's 16-row
	 * grid, which leaves a blank band between groups.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * The five grid-spacing choices. getGridSize maps them to 0.2, 0.5, 1, 2 and 5 metres, and
	 * jbInit preselects 1 m.
	 */
	private final JRadioButton jRadioButtonGridSize00200 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize00500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize01000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize02000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize05000 = new JRadioButton();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	/**
	 * One of four output-folder rows (0010, 0020, 0050, 0100). Each has its own text field and
	 * chooser button, and each is read back unchanged by the matching getSaveAsc getter.
	 */
	private final JPanel jPanelSaveAsc0010 = new JPanel();
	private final JTextField jTextFieldSaveAsc0010 = new JTextField();
	private final JButton jButtonSaveAsc0010 = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveAsc0050 = new JPanel();
	private final JPanel jPanelSaveAsc0100 = new JPanel();
	private final JTextField jTextFieldSaveAsc0050 = new JTextField();
	private final JTextField jTextFieldSaveAsc0100 = new JTextField();
	private final JButton jButtonSaveAsc0050 = new JButton();
	private final JButton jButtonSaveAsc0100 = new JButton();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton();
	/**
	 * Gates jTextFieldOpenAny and jButtonOpenAny through updateEnabled. When it is cleared,
	 * getOpenAny returns "" whatever the field holds.
	 */
	private final JCheckBox jCheckBoxOpenAny = new JCheckBox();
	private final JPanel jPanelOpenAsc = new JPanel();
	private final JTextField jTextFieldOpenAsc = new JTextField();
	/**
	 * Plays the same gating role for the asc input folder row that jCheckBoxOpenAny plays for the
	 * range file row; getOpenAsc applies the same rule.
	 */
	private final JCheckBox jCheckBoxOpenAsc = new JCheckBox();
	private final JButton jButtonOpenAsc = new JButton();
	private final JPanel jPanelDecimalPlaceVertical = new JPanel();
	/**
	 * The decimal-place choices 2, 3 and 4 share buttonGroupDecimalPlaceVertical, so only one can
	 * be on. jbInit preselects 2.
	 */
	private final JRadioButton jRadioButtonDecimalPlaceVertical_02 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlaceVertical_03 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlaceVertical_04 = new JRadioButton();
	private final ButtonGroup buttonGroupDecimalPlaceVertical = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param initDialog 設定用のダイアログの初期値
	 * @param appMediator アプリ調停者
	 */
	CSVGridToEsriAscii0Dialog(
			String menuName,
			String classNameAction,
			File initDialog,
			AppMediator appMediator) {
		// The title is the menu name followed by a fixed suffix, so each menu that opens this
		// dialog shows its own name.
		setTitle(
				menuName
				+ " --- " + "「バッチ処理(複数メニュー指定)」対応"
		);
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// If jbInit throws, the trace is printed and construction goes on, which can leave a
		// partly built form.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs before updateIni so the restore meets populated lists. initComboBox itself
		// needs at least three items, because JComboBox.setSelectedIndex throws
		// IllegalArgumentException for an index at or past the item count.
		initComboBox();
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		// 設定ファイルの読み込み
		updateIni(true, initDialog);

	}

	/**
	 * Builds and wires every widget. The order of the jPanelCenter.add calls fixes the
	 * top-to-bottom order of the rows, and the order of the jPanelSouth.add calls fixes the
	 * left-to-right order of the buttons.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until dispose runs in
		// processButtonOK or processButtonCancel.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP));
		jPanelFormat.setLayout(gridLayout4);
		// With rows set to 0, GridLayout derives the row count from the three columns, so the
		// three extension buttons fill exactly one row.
		gridLayout4.setColumns(3);
		gridLayout4.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFormatDat.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument follows the file/folder radio at the moment of the click. The
				// chooser writes its result into jTextFieldOpenCsv.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		// The center panel has 16 rows and 1 column, and it receives exactly 16 components below.
		// A 17th would make GridLayout compute (17 + 15) / 16 = 2 columns and split the form in
		// two, so the row count must change with the component count.
		jPanelCenter.setLayout(new GridLayout(16, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jTextFieldOpenCsv, java.awt.BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, java.awt.BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jPanelFormat);
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("Y(測量座標)");
		// Six columns hold three label/combo pairs in one row. They are added in the order X, Y,
		// elevation.
		gridLayout3.setColumns(6);
		gridLayout3.setRows(0);
		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYX.setText("X(測量座標)");
		jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP));
		jPanelCoordXYMain.setLayout(gridLayout3);
		jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYZ.setText("標高値(m)　");
		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
		jPanelCoordXYMain.add(jLabelCoordXYZ, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);
		jPanelCenter.add(jPanelCoordXYMain);
		gridLayout8.setColumns(1);
		jCheckBoxHasHeader.setText("一行目はヘッダ");
		jPanelOption.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP));
		jPanelOption.setLayout(gridLayout8);
		jPanelCenter.add(jPanelOption);
		jPanelOption.add(jCheckBoxHasHeader, null);
		jPanelGridSize.setBorder(new TitledBorder(null, "入力ファイルのグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGridSize);
		// Six columns for five spacing buttons, so the last cell of the row stays empty.
		GridLayout gridLayout6 = new GridLayout();
		gridLayout6.setColumns(6);
		gridLayout6.setRows(0);
		jPanelGridSize.setLayout(gridLayout6);
		buttonGroupGridSize.add(jRadioButtonGridSize00200);
		jRadioButtonGridSize00200.setText("20cm");
		jPanelGridSize.add(jRadioButtonGridSize00200);
		buttonGroupGridSize.add(jRadioButtonGridSize00500);
		jRadioButtonGridSize00500.setText("50cm");
		jPanelGridSize.add(jRadioButtonGridSize00500);
		buttonGroupGridSize.add(jRadioButtonGridSize01000);
		jRadioButtonGridSize01000.setText("1m");
		// 1 m is preselected, which is also the value getGridSize falls back to.
		jRadioButtonGridSize01000.setSelected(true);
		jPanelGridSize.add(jRadioButtonGridSize01000);
		buttonGroupGridSize.add(jRadioButtonGridSize02000);
		jRadioButtonGridSize02000.setText("2m");
		jPanelGridSize.add(jRadioButtonGridSize02000);
		buttonGroupGridSize.add(jRadioButtonGridSize05000);
		jRadioButtonGridSize05000.setText("5m");
		jPanelGridSize.add(jRadioButtonGridSize05000);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭の範囲を指定するファイル（DXFファイル、シェープファイル、kml・kmz）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAny);
		jPanelOpenAny.setLayout(new BorderLayout());
		jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenAny.add(jTextFieldOpenAny, java.awt.BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This call always passes true, unlike the input chooser, which follows the
				// file/folder radio.
				DialogOpen.selectOpenAny(true, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jButtonOpenAny, java.awt.BorderLayout.EAST);
		jCheckBoxOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenAny.add(jCheckBoxOpenAny, java.awt.BorderLayout.WEST);
		jPanelOpenAsc.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Esri ASCII ラスター形式 （入力フォルダ）　10mDEM", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAsc);
		jPanelOpenAsc.setLayout(new BorderLayout());
		jTextFieldOpenAsc.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenAsc.add(jTextFieldOpenAsc, java.awt.BorderLayout.CENTER);
		jCheckBoxOpenAsc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenAsc.add(jCheckBoxOpenAsc, java.awt.BorderLayout.WEST);
		jButtonOpenAsc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fills jTextFieldOpenAsc. The button is enabled only while jCheckBoxOpenAsc is
				// ticked.
				DialogOpen.selectOpenAsc(false, jTextFieldOpenAsc, appMediator.getLandFrame());
			}
		});
		jButtonOpenAsc.setText("選択...");
		jPanelOpenAsc.add(jButtonOpenAsc, java.awt.BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace1);
		jPanelDecimalPlaceVertical.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlaceVertical);
		// Six columns for three decimal-place buttons, so they take the left half of one row.
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(6);
		gridLayout1.setRows(0);
		jPanelDecimalPlaceVertical.setLayout(gridLayout1);
		buttonGroupDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_02);
		jRadioButtonDecimalPlaceVertical_02.setSelected(true);
		jRadioButtonDecimalPlaceVertical_02.setText("2");
		jPanelDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_02);
		buttonGroupDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_03);
		jRadioButtonDecimalPlaceVertical_03.setText("3");
		jPanelDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_03);
		buttonGroupDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_04);
		jRadioButtonDecimalPlaceVertical_04.setText("4");
		jPanelDecimalPlaceVertical.add(jRadioButtonDecimalPlaceVertical_04);
		// Each output row pairs a text field with a chooser button. The button passes false to
		// DialogSave.selectSaveAsc and writes the chosen path into its own field only.
		jPanelSaveAsc0010.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　10mメッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveAsc0010);
		jPanelSaveAsc0010.setLayout(new BorderLayout());
		jTextFieldSaveAsc0010.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveAsc0010.add(jTextFieldSaveAsc0010, java.awt.BorderLayout.CENTER);
		jButtonSaveAsc0010.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAsc(false, jTextFieldSaveAsc0010, appMediator.getLandFrame());
			}
		});
		jButtonSaveAsc0010.setText("選択...");
		jPanelSaveAsc0010.add(jButtonSaveAsc0010, java.awt.BorderLayout.EAST);
		jTextFieldSaveAsc0020.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveAsc0020.setText("選択...");
		jButtonSaveAsc0020.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAsc(false, jTextFieldSaveAsc0020, appMediator.getLandFrame());
			}
		});
		jPanelSaveAsc0020.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　20mメッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveAsc0020.setLayout(bl_jPanelSaveAsc0020);
		jPanelSaveAsc0020.add(jTextFieldSaveAsc0020, java.awt.BorderLayout.CENTER);
		jPanelSaveAsc0020.add(jButtonSaveAsc0020, java.awt.BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveAsc0020);
		// The south panel gets OK, Cancel, save settings and open settings here. Help is added at
		// the end of jbInit, so it appears last.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic key is the fixed string passed here.
				DialogHelp.processHelp("CSVGridToEsriAscii0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSaveAsc0050.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　50mメッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveAsc0050);
		jPanelSaveAsc0050.setLayout(new BorderLayout());
		jTextFieldSaveAsc0050.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveAsc0050.add(jTextFieldSaveAsc0050, java.awt.BorderLayout.CENTER);
		jButtonSaveAsc0050.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAsc(false, jTextFieldSaveAsc0050, appMediator.getLandFrame());
			}
		});
		jButtonSaveAsc0050.setText("選択...");
		jPanelSaveAsc0050.add(jButtonSaveAsc0050, java.awt.BorderLayout.EAST);
		jPanelSaveAsc0100.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　100mメッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveAsc0100);
		jPanelSaveAsc0100.setLayout(new BorderLayout());
		jTextFieldSaveAsc0100.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveAsc0100.add(jTextFieldSaveAsc0100, java.awt.BorderLayout.CENTER);
		jButtonSaveAsc0100.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAsc(false, jTextFieldSaveAsc0100, appMediator.getLandFrame());
			}
		});
		jButtonSaveAsc0100.setText("選択...");
		jPanelSaveAsc0100.add(jButtonSaveAsc0100, java.awt.BorderLayout.EAST);
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * コンボボックスの初期化
	 */
	private void initComboBox() {
		// All three pickers share one column list, so the indices set below pick the same column
		// positions in each.
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
	}

	/**
	 * 設定ファイルの読み書き
	 * @param flag_read 読み込みフラグ
	 * @param initDialog 設定用のダイアログの初期値
	 */
	void updateIni(boolean flag_read, File initDialog) {
		// A fresh DialogInit is created on every call, keyed by menuName and classNameAction.
		// Nothing loaded by an earlier call carries over.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (flag_read) {
			// A null file means the default settings file. Otherwise the chosen path is used, and
			// appMediator's land report goes along with it.
			if (initDialog == null){
				dialogInit.readFile();
			} else {
				dialogInit.readFile(initDialog.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// ファイルあるいはフォルダの指定
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", flag_read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", flag_read);
		
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", flag_read);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", flag_read);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", flag_read);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", flag_read);
		// The combo-box calls take an extra argument, passed as null for every combo here.
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, flag_read);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, flag_read);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, flag_read);
		dialogInit.updateIni(jCheckBoxHasHeader, "jCheckBoxHasHeader", flag_read);

		// グリッドの間隔
		dialogInit.updateIni(jRadioButtonGridSize00200, "jRadioButtonGridSize00200", flag_read);
		dialogInit.updateIni(jRadioButtonGridSize00500, "jRadioButtonGridSize00500", flag_read);
		dialogInit.updateIni(jRadioButtonGridSize01000, "jRadioButtonGridSize01000", flag_read);
		dialogInit.updateIni(jRadioButtonGridSize02000, "jRadioButtonGridSize02000", flag_read);
		dialogInit.updateIni(jRadioButtonGridSize05000, "jRadioButtonGridSize05000", flag_read);
		// 図郭の範囲にする
		dialogInit.updateIni(jCheckBoxOpenAny, "jCheckBoxOpenAny", flag_read);
		// 図郭の範囲にする(any)
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", flag_read);
		// 周辺データを読み込む
		dialogInit.updateIni(jCheckBoxOpenAsc, "jCheckBoxOpenAsc", flag_read);
		// 周辺データ(asc)
		dialogInit.updateIni(jTextFieldOpenAsc, "jTextFieldOpenAsc", flag_read);
		// 平面直角座標系番号
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, flag_read);
		// 標高値の小数点以下桁数
		dialogInit.updateIni(jRadioButtonDecimalPlaceVertical_02, "jRadioButtonDecimalPlaceVertical_02", flag_read);
		dialogInit.updateIni(jRadioButtonDecimalPlaceVertical_03, "jRadioButtonDecimalPlaceVertical_03", flag_read);
		dialogInit.updateIni(jRadioButtonDecimalPlaceVertical_04, "jRadioButtonDecimalPlaceVertical_04", flag_read);
		// 出力1   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　10mメッシュ
		dialogInit.updateIni(jTextFieldSaveAsc0010, "jTextFieldSaveAsc0010", flag_read);
		// 出力2   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　20mメッシュ
		dialogInit.updateIni(jTextFieldSaveAsc0020, "jTextFieldSaveAsc0020", flag_read);
		// 出力3   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　50mメッシュ
		dialogInit.updateIni(jTextFieldSaveAsc0050, "jTextFieldSaveAsc0050", flag_read);
		// 出力4   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　100mメッシュ
		dialogInit.updateIni(jTextFieldSaveAsc0100, "jTextFieldSaveAsc0100", flag_read);
		// Writing happens only after every widget has been gathered, so a saved file always holds
		// the complete list.
		if (!flag_read) {
			if (initDialog == null){
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(initDialog.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a read, updateEnabled brings the enabled state of the two optional rows in
			// line with the checkboxes as restored.
			updateEnabled();
		}
	}

	/**
	 * チェックboxにあわせて、テキストボックスの利用可否を切り替え
	 */
	private void updateEnabled() {
		// 図郭の範囲にする
		boolean isOpenAny = jCheckBoxOpenAny.isSelected();
		// The text field and its chooser button are enabled together, so a disabled path cannot be
		// edited or replaced by browsing.
		jTextFieldOpenAny.setEnabled(isOpenAny);
		jButtonOpenAny.setEnabled(isOpenAny);

		// 周辺データ
		boolean isOpenAsc = jCheckBoxOpenAsc.isSelected();
		jTextFieldOpenAsc.setEnabled(isOpenAsc);
		jButtonOpenAsc.setEnabled(isOpenAsc);
	}

	/**
	 * 入力初期化
	 */
	void initialize() {
		// チェックboxにあわせて、テキストボックスの利用可否
		updateEnabled();
		// とりあえず「キャンセル」
		this.isOK = false;
	}

	/**
	 * @return isOK OKかキャンセルか？
	 */
	boolean isOK() {
		// isOK is true only after processButtonOK passes validation. initialize and Cancel set it
		// to false.
		return isOK;
	}

	boolean isFileOrFolderFile() {
		// True means the input path names one file; false means it names a folder.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * @return フォーマットCSVか
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}
	
	/**
	 * @return フォーマットテキストか
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * @return フォーマットテキスト(.dat)か
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * @return X(測量座標)の列
	 */
	int getColumnIndexMathY() {
		// Returns the zero-based index chosen in the combo labelled X (survey coordinate), which
		// defaults to 0.
		return jComboBoxCoordXYX.getSelectedIndex();
	}
	
	/**
	 * @return Y(測量座標)の列
	 */
	int getColumnIndexMathX() {
		// Returns the zero-based index chosen in the combo labelled Y (survey coordinate), which
		// defaults to 1.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * @return 標高値(m)の列
	 */
	int getColumnIndexMathZ() {
		// Returns the zero-based index chosen in the elevation combo, which defaults to 2.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * @return 一行目はヘッダか
	 */
	boolean hasHeader(){
		return jCheckBoxHasHeader.isSelected();
	}

	/**
	 * @return グリッドの間隔(m)
	 */
	double getGridSize(){
		// The buttons are checked in size order, and the first selected one wins. Because the
		// group allows one selection, at most one branch can match.
		if (jRadioButtonGridSize00200.isSelected()) {
			return 0.2;
		} else 	if (jRadioButtonGridSize00500.isSelected()) {
			return 0.5;
		} else 	if (jRadioButtonGridSize01000.isSelected()) {
			return 1.0;
		} else 	if (jRadioButtonGridSize02000.isSelected()) {
			return 2.0;
		} else 	if (jRadioButtonGridSize05000.isSelected()) {
			// If no button is selected, the problem is logged through ErrorLog and 1.0 is
			// returned, matching the default selection.
			return 5.0;
		} else {
			// 想定外
			ErrorLog.println("CSVGridToEsriAscii0Dialog::getGridSize unknown");
			// 1mにしておく
			return 1.0;
		}
	}

	/**
	 * @return 図郭の範囲にする(any)<br>
	 */
	String getOpenAny(){
		// A ticked checkbox returns the field text, with null replaced by "". An unticked checkbox
		// returns "" even when the field holds a path.
		if (jCheckBoxOpenAny.isSelected()) {
			String open = jTextFieldOpenAny.getText();
			if (open != null) {
				return open;
			} else {
				return "";
			}
		}
		// 範囲でのフィルタリングをしない
		return "";
	}

	/**
	 * @return 周辺データ(asc)<br>
	 */
	String getOpenAsc(){
		// Same rule as getOpenAny, applied to the asc folder checkbox and field.
		if (jCheckBoxOpenAsc.isSelected()) {
			String open = jTextFieldOpenAsc.getText();
			if (open != null) {
				return open;
			} else {
				return "";
			}
		}
		// 周辺データを読み込まない
		return "";
	}

	/**
	 * @return 平面直角座標系番号（1基準）
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based index to one-based: index 8 gives 9. With no selection,
		// getSelectedIndex returns -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * @return 出力時の標高値の小数点以下桁数
	 */
	int getDecimalPlaceVertical(){
		// Follows the same pattern as getGridSize: the first selected button wins, and if none is
		// selected it logs through ErrorLog and returns 2, the default choice.
		if (jRadioButtonDecimalPlaceVertical_02.isSelected()) {
			return 2;
		} else 	if (jRadioButtonDecimalPlaceVertical_03.isSelected()) {
			return 3;
		} else 	if (jRadioButtonDecimalPlaceVertical_04.isSelected()) {
			return 4;
		} else {
			// 想定外
			ErrorLog.println("CSVGridToEsriAscii0Dialog::getDecimalPlaceVertical unknown");
			return 2;
		}
	}

	/**
	 * Returns the raw text. Unlike getOpenAny, it is not gated by any checkbox and is not checked
	 * by checkValid.
	 */
	String getSaveAsc0010(){
		// 出力1   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　10mメッシュ
		return jTextFieldSaveAsc0010.getText();
	}
	String getSaveAsc0020(){
		// 出力2   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　20mメッシュ
		return jTextFieldSaveAsc0020.getText();
	}
	String getSaveAsc0050(){
		// 出力3   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　50mメッシュ
		return jTextFieldSaveAsc0050.getText();
	}
	String getSaveAsc0100(){
		// 出力4   EsriASCIIラスター（出力フォルダ）地図情報レベル5000の図郭別　100mメッシュ
		return jTextFieldSaveAsc0100.getText();
	}

	/**
	 * チェック
	 * @return True：ＯＫ False：ＮＧ
	 */
	private boolean checkValid() {
		// SwingUtil.checkString receives the menu name and the row's caption along with the field.
		// A false result stops processButtonOK before anything is saved.
		if (
				!SwingUtil.checkString(
						menuName,
						"グリッドファイル(.csv .txt .dat)(入力ファイル、フォルダ)",
						jTextFieldOpenCsv)
		) {
			return false;
		}
		return true;
	}

	void setLocationToCenter(JFrame frame) {
		// Centres the dialog on the frame, then clamps it to the screen. Example: a frame at (100,
		// 50) sized 800x600 with a 400x300 dialog gives (100 + 200, 50 + 150) = (300, 200). On a
		// 1920x1080 screen the limits are 1520 and 780, so (300, 200) is kept.
		Dimension this_size = this.getSize();
		Dimension frame_size = frame.getSize();
		Dimension scr_size = this.getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		loc.translate(
				(frame_size.width - this_size.width)/2,
				(frame_size.height - this_size.height)/2);
		// If the dialog is wider than the screen, width minus size is negative, min picks that
		// negative value and max then sets x to 0, so the left edge stays visible. The same holds
		// for y.
		loc.x = Math.max(0, Math.min(loc.x, scr_size.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scr_size.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OKボタン
	 */
	private void processButtonOK() {
		// 下記の通りOKボタンの処理はチェック込み
		if (!checkValid()) {
			// When validation fails, the dialog stays open, nothing is written and isOK keeps its
			// value.
			return;
		}
		// 設定保存
		updateIni(false, null);
		// OKボタン
		isOK = true;
		// ウィンドウ破棄
		this.dispose();
	}

	/**
	 * キャンセルボタン
	 */
	private void processButtonCancel() {
		// キャンセルボタン
		isOK = false;
		// ウィンドウ破棄
		this.dispose();
	}

	/**
	 * 設定を保存ボタン
	 */
	private void processButtonInitSave() {
		// A null result skips the write. Otherwise the current widgets are written to the chosen
		// file and the dialog stays open.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
		// ウィンドウは破棄しない
	}

	/**
	 * 設定を開くボタン
	 */
	private void processButtonInitOpen() {
		// A null result leaves the form as it is. Otherwise the chosen file is loaded into the
		// widgets, and updateIni(true, ...) then refreshes the enabled states.
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if (fileOpen != null) {
			updateIni(true, fileOpen);
		}
		// ウィンドウは破棄しない
	}

}
