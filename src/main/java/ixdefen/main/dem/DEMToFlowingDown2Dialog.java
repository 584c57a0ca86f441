/*
 * Collects the settings for deriving a catchment from gridded elevation points. These cover the
 * point-file folder, format and columns, the grid spacing and smoothing, how the outlet is given,
 * the plane rectangular coordinate system, and optional DXF and shapefile outputs. The constructor
 * builds the widgets and their defaults in jbInit, applies the stored settings over those defaults
 * through updateIni, and then packs the window. Because the dialog is modal, setVisible(true)
 * blocks until OK or Cancel disposes it. OK first passes checkValid, stores the values and sets
 * isOK. The getters read the live widgets on every call, converting text to numbers and list
 * positions to indexes.
 */
package ixdefen.main.dem;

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
 * DEM(グリッド)から流域 の ダイアログ
 */
class DEMToFlowingDown2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit for the settings, as the name for
	 * the settings file pickers, and as the first argument of every validation check.
	 */
	private String menuName;
	/**
	 * Provides the frame that parents the file choosers, and the report passed to DialogInit when
	 * an explicitly chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation and saving, and set false by Cancel and by
	 * initialize. Closing the window from its frame changes neither, so the flag then keeps its
	 * previous value.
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
	 * Each text field, radio button and combo box below is also stored by updateIni under a key
	 * spelled like its field name.
	 */
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolderOpenPoint = new JTextField(30);
	private final JButton jButtonFolderOpenPoint = new JButton("選択...");
	private final JPanel jPanelFolderOpenPoint = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatSim = new JRadioButton("SIM");
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton("CSV");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton("TXT");
	private final JRadioButton jRadioButtonFormatXyz = new JRadioButton("XYZ");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYX = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYX = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYY = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYY = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexXYZ = new JComboBox<String>();
	private final JPanel jPanelColumnIndexXYZ = new JPanel();
	private final JTextField jTextFieldGridSize = new JTextField(10);
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupFiltering = new ButtonGroup();
	private final JPanel jPanelFiltering = new JPanel();
	private final JRadioButton jRadioButtonFilteringNone = new JRadioButton("なし");
	private final JRadioButton jRadioButtonFiltering3x3 = new JRadioButton("3×3");
	private final JRadioButton jRadioButtonFiltering5x5 = new JRadioButton("5×5");
	private final JRadioButton jRadioButtonFiltering7x7 = new JRadioButton("7×7");
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupLastPoint = new ButtonGroup();
	private final JPanel jPanelLastPoint = new JPanel();
	private final JRadioButton jRadioButtonLastPointCoord = new JRadioButton("座標");
	private final JRadioButton jRadioButtonLastPointDxfPoint = new JRadioButton("DXFの点");
	private final JRadioButton jRadioButtonLastPointDxfPolygon = new JRadioButton("DXFのポリゴン");
	private final JRadioButton jRadioButtonLastPointKmlPolygon = new JRadioButton("KMLのポリゴン");
	private final JTextField jTextFieldLastPointSurveyX = new JTextField(10);
	private final JPanel jPanelLastPointSurveyX = new JPanel();
	private final JTextField jTextFieldLastPointSurveyY = new JTextField(10);
	private final JPanel jPanelLastPointSurveyY = new JPanel();
	private final JTextField jTextFieldOpenDxfPoint = new JTextField(30);
	private final JButton jButtonOpenDxfPoint = new JButton("選択...");
	private final JPanel jPanelOpenDxfPoint = new JPanel();
	private final JTextField jTextFieldOpenDxfPolygon = new JTextField(30);
	private final JButton jButtonOpenDxfPolygon = new JButton("選択...");
	private final JPanel jPanelOpenDxfPolygon = new JPanel();
	private final JTextField jTextFieldOpenKmlPolygon = new JTextField(30);
	private final JButton jButtonOpenKmlPolygon = new JButton("選択...");
	private final JPanel jPanelOpenKmlPolygon = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMToFlowingDown2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction still goes on to load settings
		// and pack whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit has set defaults such as spacing 1.0 and outlet 0.0, 0.0, so
		// stored settings are applied on top of them. Reading before jbInit would let the defaults
		// overwrite the stored values.
		updateIni(true, null);
		// pack needs every panel to be added first. setLocationToCenter uses the size pack sets,
		// so it should only be called once construction has finished.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) does not return until the dialog is disposed by OK or Cancel
		// or is closed from its frame.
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
				// The help key is a string literal, not derived from getClass, so renaming the
				// class does not change which help entry is requested.
				DialogHelp.processHelp("DEMToFlowingDown2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The Y_AXIS box stacks the input, outlet and output sections top to bottom in the order
		// they are added.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderOpenPoint.setLayout(new BorderLayout(0, 0));
		jPanelFolderOpenPoint.add(new JLabel("点ファイルのフォルダ "), BorderLayout.WEST);
		jPanelFolderOpenPoint.add(jTextFieldFolderOpenPoint, BorderLayout.CENTER);
		jPanelFolderOpenPoint.add(jButtonFolderOpenPoint, BorderLayout.EAST);
		jButtonFolderOpenPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker receives the text field itself and nothing here reads a return value.
				// getFolderOpenPoint reads only the field's text, so a path typed by hand is used
				// the same way as a picked one.
				DialogOpen.selectOpenAny(false, jTextFieldFolderOpenPoint, appMediator.getLandFrame());
			}
		});
		// A GridLayout with one row and zero columns gives the label and each radio button an
		// equal share of the width, however many are added.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("点ファイルの形式"));
		// The ButtonGroup allows one format at a time, and SIM is preselected so that one choice
		// is on from the start.
		buttonGroupFormat.add(jRadioButtonFormatSim);
		jPanelFormat.add(jRadioButtonFormatSim);
		jRadioButtonFormatSim.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatXyz);
		jPanelFormat.add(jRadioButtonFormatXyz);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 (SIM以外) "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYX);
		jPanelColumnIndexXYX.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelColumnIndexXYX.add(jComboBoxColumnIndexXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYY);
		// Y defaults to list position 1 and Z to position 2. X keeps whatever
		// initializeComboBoxForColumn selected.
		jComboBoxColumnIndexXYY.setSelectedIndex(1);
		jPanelColumnIndexXYY.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelColumnIndexXYY.add(jComboBoxColumnIndexXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexXYZ);
		jComboBoxColumnIndexXYZ.setSelectedIndex(2);
		jPanelColumnIndexXYZ.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelColumnIndexXYZ.add(jComboBoxColumnIndexXYZ, BorderLayout.CENTER);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel("グリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jTextFieldGridSize, BorderLayout.CENTER);
		// Default spacing. Before OK is accepted, checkValid runs checkPositiveDouble on this
		// text.
		jTextFieldGridSize.setText("1.0");
		jPanelFiltering.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFiltering.add(new JLabel("平滑化フィルタ"));
		buttonGroupFiltering.add(jRadioButtonFilteringNone);
		jPanelFiltering.add(jRadioButtonFilteringNone);
		// No smoothing is the default. There is no isFilteringNone getter, so callers see no
		// smoothing as all three isFiltering getters returning false.
		jRadioButtonFilteringNone.setSelected(true);
		buttonGroupFiltering.add(jRadioButtonFiltering3x3);
		jPanelFiltering.add(jRadioButtonFiltering3x3);
		buttonGroupFiltering.add(jRadioButtonFiltering5x5);
		jPanelFiltering.add(jRadioButtonFiltering5x5);
		buttonGroupFiltering.add(jRadioButtonFiltering7x7);
		jPanelFiltering.add(jRadioButtonFiltering7x7);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count of 8 matches the eight panels added below. If a row is added without
		// raising it, GridLayout spreads the panels over a second column.
		jPanelSection0.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection0.add(jPanelFolderOpenPoint);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelColumnIndexXYX);
		jPanelSection0.add(jPanelColumnIndexXYY);
		jPanelSection0.add(jPanelColumnIndexXYZ);
		jPanelSection0.add(jPanelGridSize);
		jPanelSection0.add(jPanelFiltering);
		jPanelCenter.add(jPanelSection0);
		jPanelLastPoint.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelLastPoint.add(new JLabel("流末の指定"));
		buttonGroupLastPoint.add(jRadioButtonLastPointCoord);
		jPanelLastPoint.add(jRadioButtonLastPointCoord);
		// Coordinate entry is the default outlet mode. The DXF and KML path fields are required by
		// checkValid only when their own mode is selected.
		jRadioButtonLastPointCoord.setSelected(true);
		buttonGroupLastPoint.add(jRadioButtonLastPointDxfPoint);
		jPanelLastPoint.add(jRadioButtonLastPointDxfPoint);
		buttonGroupLastPoint.add(jRadioButtonLastPointDxfPolygon);
		jPanelLastPoint.add(jRadioButtonLastPointDxfPolygon);
		buttonGroupLastPoint.add(jRadioButtonLastPointKmlPolygon);
		jPanelLastPoint.add(jRadioButtonLastPointKmlPolygon);
		jPanelLastPointSurveyX.setLayout(new BorderLayout(0, 0));
		jPanelLastPointSurveyX.add(new JLabel("流末の測量X(南北) "), BorderLayout.WEST);
		jPanelLastPointSurveyX.add(jTextFieldLastPointSurveyX, BorderLayout.CENTER);
		// checkValid runs checkDouble on both coordinate fields in every outlet mode, so they must
		// hold a number even when a DXF or KML outlet is chosen. 0.0 is the default.
		jTextFieldLastPointSurveyX.setText("0.0");
		jPanelLastPointSurveyY.setLayout(new BorderLayout(0, 0));
		jPanelLastPointSurveyY.add(new JLabel("流末の測量Y(東西) "), BorderLayout.WEST);
		jPanelLastPointSurveyY.add(jTextFieldLastPointSurveyY, BorderLayout.CENTER);
		jTextFieldLastPointSurveyY.setText("0.0");
		jPanelOpenDxfPoint.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfPoint.add(new JLabel("流末の点のDXF "), BorderLayout.WEST);
		jPanelOpenDxfPoint.add(jTextFieldOpenDxfPoint, BorderLayout.CENTER);
		jPanelOpenDxfPoint.add(jButtonOpenDxfPoint, BorderLayout.EAST);
		jButtonOpenDxfPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfPolygon.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfPolygon.add(new JLabel("流末の範囲のポリゴンのDXF "), BorderLayout.WEST);
		jPanelOpenDxfPolygon.add(jTextFieldOpenDxfPolygon, BorderLayout.CENTER);
		jPanelOpenDxfPolygon.add(jButtonOpenDxfPolygon, BorderLayout.EAST);
		jButtonOpenDxfPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The polygon picker makes the same call as the point picker and differs only in
				// the field that receives the path.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenKmlPolygon.setLayout(new BorderLayout(0, 0));
		jPanelOpenKmlPolygon.add(new JLabel("流末の範囲のポリゴンのKML "), BorderLayout.WEST);
		jPanelOpenKmlPolygon.add(jTextFieldOpenKmlPolygon, BorderLayout.CENTER);
		jPanelOpenKmlPolygon.add(jButtonOpenKmlPolygon, BorderLayout.EAST);
		jButtonOpenKmlPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenKml(true, jTextFieldOpenKmlPolygon, appMediator.getLandFrame());
			}
		});
		// getCoordSystemNumber uses the list position, not the item text, to derive the system
		// number.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "流末", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven panels added below: the mode row, the two coordinates, the
		// three outlet paths and the coordinate system.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelLastPoint);
		jPanelSection1.add(jPanelLastPointSurveyX);
		jPanelSection1.add(jPanelLastPointSurveyY);
		jPanelSection1.add(jPanelOpenDxfPoint);
		jPanelSection1.add(jPanelOpenDxfPolygon);
		jPanelSection1.add(jPanelOpenKmlPolygon);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("流域のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("流域のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// checkValid never tests either output path, so OK is accepted with both left empty.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelSaveShp);
		jPanelCenter.add(jPanelSection2);
		// The content pane keeps its BorderLayout: the sections go in the centre and the button
		// row goes south.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built from menuName on every call, so no settings object is kept on
		// the dialog between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the whole file is loaded before any widget is touched. When writing, every
		// widget is pushed first and the file is saved last.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// An explicitly chosen file is opened by absolute path, with the land report
				// passed along. A null file uses the settings that belong to menuName.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is a literal that copies the field name. Renaming a field keeps its key, but
		// editing a literal leaves the values saved under the old key unread. All four buttons of
		// each radio group are stored, so a selection is restored button by button.
		dialogInit.updateIni(jTextFieldFolderOpenPoint, "jTextFieldFolderOpenPoint", isRead);
		dialogInit.updateIni(jRadioButtonFormatSim, "jRadioButtonFormatSim", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatXyz, "jRadioButtonFormatXyz", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYX, "jComboBoxColumnIndexXYX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYY, "jComboBoxColumnIndexXYY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexXYZ, "jComboBoxColumnIndexXYZ", null, isRead);
		dialogInit.updateIni(jTextFieldGridSize, "jTextFieldGridSize", isRead);
		dialogInit.updateIni(jRadioButtonFilteringNone, "jRadioButtonFilteringNone", isRead);
		dialogInit.updateIni(jRadioButtonFiltering3x3, "jRadioButtonFiltering3x3", isRead);
		dialogInit.updateIni(jRadioButtonFiltering5x5, "jRadioButtonFiltering5x5", isRead);
		dialogInit.updateIni(jRadioButtonFiltering7x7, "jRadioButtonFiltering7x7", isRead);
		dialogInit.updateIni(jRadioButtonLastPointCoord, "jRadioButtonLastPointCoord", isRead);
		dialogInit.updateIni(jRadioButtonLastPointDxfPoint, "jRadioButtonLastPointDxfPoint", isRead);
		dialogInit.updateIni(jRadioButtonLastPointDxfPolygon, "jRadioButtonLastPointDxfPolygon", isRead);
		dialogInit.updateIni(jRadioButtonLastPointKmlPolygon, "jRadioButtonLastPointKmlPolygon", isRead);
		dialogInit.updateIni(jTextFieldLastPointSurveyX, "jTextFieldLastPointSurveyX", isRead);
		dialogInit.updateIni(jTextFieldLastPointSurveyY, "jTextFieldLastPointSurveyY", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfPoint, "jTextFieldOpenDxfPoint", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfPolygon, "jTextFieldOpenDxfPolygon", isRead);
		dialogInit.updateIni(jTextFieldOpenKmlPolygon, "jTextFieldOpenKmlPolygon", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// Saving must follow the widget calls; saved earlier, it would write the values from
		// before this call.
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
		// Only the flag is reset and the field values stay as they were, so a reused dialog shows
		// the last entries.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		// True only if OK has passed validation since the last initialize or Cancel.
		return isOK;
	}

	/**
	 * 点ファイルのフォルダ
	 * @return String
	 */
	String getFolderOpenPoint() {
		return jTextFieldFolderOpenPoint.getText();
	}

	/**
	 * SIM の場合true
	 * @return boolean
	 */
	boolean isFormatSim() {
		return jRadioButtonFormatSim.isSelected();
	}

	/**
	 * CSV の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * TXT の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * XYZ の場合true
	 * @return boolean
	 */
	boolean isFormatXyz() {
		return jRadioButtonFormatXyz.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数 (SIM以外)
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is returned as is, with no +1 as in getCoordSystemNumber. With
		// nothing selected, JComboBox reports -1.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * X列 (測量X、南北)
	 * @return int
	 */
	int getColumnIndexXYX() {
		// Same index rule as getHeaderRow; the value is a position in the list filled by
		// initializeComboBoxForColumn.
		return jComboBoxColumnIndexXYX.getSelectedIndex();
	}

	/**
	 * Y列 (測量Y、東西)
	 * @return int
	 */
	int getColumnIndexXYY() {
		return jComboBoxColumnIndexXYY.getSelectedIndex();
	}

	/**
	 * Z列 (標高)
	 * @return int
	 */
	int getColumnIndexXYZ() {
		return jComboBoxColumnIndexXYZ.getSelectedIndex();
	}

	/**
	 * グリッドの間隔(m)
	 * @return double
	 */
	double getGridSize() {
		// The text is parsed on every call. It has been screened by checkPositiveDouble only if OK
		// succeeded, so other text gives whatever StringUtil.parseDouble returns.
		return StringUtil.parseDouble(jTextFieldGridSize.getText());
	}

	/**
	 * 3×3 の場合true
	 * @return boolean
	 */
	boolean isFiltering3x3() {
		return jRadioButtonFiltering3x3.isSelected();
	}

	/**
	 * 5×5 の場合true
	 * @return boolean
	 */
	boolean isFiltering5x5() {
		return jRadioButtonFiltering5x5.isSelected();
	}

	/**
	 * 7×7 の場合true
	 * @return boolean
	 */
	boolean isFiltering7x7() {
		return jRadioButtonFiltering7x7.isSelected();
	}

	/**
	 * 座標 の場合true
	 * @return boolean
	 */
	boolean isLastPointCoord() {
		// Exactly one of the four outlet getters is meant to be true. It tells the caller whether
		// to read the coordinates or one of the three outlet paths.
		return jRadioButtonLastPointCoord.isSelected();
	}

	/**
	 * DXFの点 の場合true
	 * @return boolean
	 */
	boolean isLastPointDxfPoint() {
		return jRadioButtonLastPointDxfPoint.isSelected();
	}

	/**
	 * DXFのポリゴン の場合true
	 * @return boolean
	 */
	boolean isLastPointDxfPolygon() {
		return jRadioButtonLastPointDxfPolygon.isSelected();
	}

	/**
	 * KMLのポリゴン の場合true
	 * @return boolean
	 */
	boolean isLastPointKmlPolygon() {
		return jRadioButtonLastPointKmlPolygon.isSelected();
	}

	/**
	 * 流末の測量X(南北)
	 * @return double
	 */
	double getLastPointSurveyX() {
		// Parsed on every call. Because checkValid tests this field in every outlet mode, it has
		// passed checkDouble whenever OK succeeded, even if coordinates are not the chosen mode.
		return StringUtil.parseDouble(jTextFieldLastPointSurveyX.getText());
	}

	/**
	 * 流末の測量Y(東西)
	 * @return double
	 */
	double getLastPointSurveyY() {
		return StringUtil.parseDouble(jTextFieldLastPointSurveyY.getText());
	}

	/**
	 * 流末の点のDXF
	 * @return String
	 */
	String getOpenDxfPoint() {
		return jTextFieldOpenDxfPoint.getText();
	}

	/**
	 * 流末の範囲のポリゴンのDXF
	 * @return String
	 */
	String getOpenDxfPolygon() {
		return jTextFieldOpenDxfPolygon.getText();
	}

	/**
	 * 流末の範囲のポリゴンのKML
	 * @return String
	 */
	String getOpenKmlPolygon() {
		return jTextFieldOpenKmlPolygon.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// List positions start at 0 and system numbers start at 1, so position 0 gives 1 and
		// position 8 gives 9. With nothing selected, the index -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 流域のDXF
	 * @return String
	 */
	String getSaveDxf() {
		// May be empty, since output paths are never validated.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 流域のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in a fixed order and stop at the first failure, so each OK press shows at
		// most one warning, starting with the folder.
		if (!SwingUtil.checkString(menuName, "点ファイルのフォルダ", jTextFieldFolderOpenPoint)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "グリッドの間隔(m)", jTextFieldGridSize)) {
			return false;
		}
		// Both coordinates are checked whatever outlet mode is selected.
		if (!SwingUtil.checkDouble(menuName, "流末の測量X(南北)", jTextFieldLastPointSurveyX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "流末の測量Y(東西)", jTextFieldLastPointSurveyY)) {
			return false;
		}
		// Each path check is guarded by its mode button, so the paths of the unused modes may stay
		// empty.
		if (jRadioButtonLastPointDxfPoint.isSelected() && !SwingUtil.checkString(menuName, "流末の点のDXF", jTextFieldOpenDxfPoint)) {
			return false;
		}
		if (jRadioButtonLastPointDxfPolygon.isSelected() && !SwingUtil.checkString(menuName, "流末の範囲のポリゴンのDXF", jTextFieldOpenDxfPolygon)) {
			return false;
		}
		if (jRadioButtonLastPointKmlPolygon.isSelected() && !SwingUtil.checkString(menuName, "流末の範囲のポリゴンのKML", jTextFieldOpenKmlPolygon)) {
			return false;
		}
		// Format, columns, filter, coordinate system and outputs are not checked here.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize returns the size set by pack, so this assumes the constructor has already run
		// pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres the dialog on the parent. Example: a parent at (100, 50) sized 800x600 and a
		// dialog of 400x300 give a shift of (200, 150), placing the dialog at (300, 200). Integer
		// division drops any odd pixel.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. Example: a 1920x1080 screen and a centred point of (1900,
		// 1050) for a 400x300 dialog give min(1900, 1520) = 1520 and min(1050, 780) = 780. The
		// outer max(0, …) pins a dialog larger than the screen to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and isOK keeps its value, so the user can correct the
		// field named in the warning.
		if (!checkValid()) {
			return;
		}
		// Stores the values as the settings for menuName before closing, and the constructor reads
		// those same settings, so the next dialog starts from them.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait. The widget objects still hold their values, which the
		// getters read afterwards.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel, so edits made since opening are not written to the settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the write. Otherwise every widget is written to the chosen file only,
		// and the settings read by the constructor are left unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the widget contents in place. There is no pack and no validation;
		// the values are checked only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
