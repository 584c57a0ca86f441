/*
 * Settings panel for reading DXF into DM, attached to a file-selection dialog and split into five
 * titled sections (sheet, sheet record, DXF, elements, direction and annotation) laid out in two
 * columns. The constructor builds every component in jbInit and then loads the saved settings
 * through updateIni, which also refreshes which controls are enabled. Each option click calls
 * updateEnabled, so dependent fields follow the radio button or check box that controls them. The
 * reading code pulls values through the package-private getters, which parse the text fields on
 * every call; several of them send warnings to the Reportable they receive.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DXFからDMを作る読み込み の 設定パネル (ファイル選択ダイアログに付ける)
 */
class DMFromDxfPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit when settings are read or written, and to the chooser that picks a
	 * settings file.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Report target given to the constructor; only getFeatureTo3D uses it, while the other
	 * checking getters report to the Reportable passed to them.
	 */
	private Reportable reportable;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Keeps the two sheet radio buttons exclusive; updateEnabled uses the selected one to choose
	 * between the coordinate-system controls and the numeric sheet fields.
	 */
	private final ButtonGroup buttonGroupSheet = new ButtonGroup();
	private final JPanel jPanelSheet0 = new JPanel();
	private final JRadioButton jRadioButtonCalcSheet = new JRadioButton("平面直角座標系から図郭を求める");
	private final JRadioButton jRadioButtonSheetInput = new JRadioButton("図郭を数値入力する");
	/**
	 * Items are filled by SwingUtil in jbInit; getCoordSystem turns the selected index into a
	 * number that starts at 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystem = new JComboBox<String>();
	private final JPanel jPanelCoordSystem = new JPanel();
	private final JCheckBox jCheckBoxDivideToSheet = new JCheckBox("図郭で分割する");
	private final JCheckBox jCheckBoxPart4For2500 = new JCheckBox("地図情報レベル2500は4分割の図郭");
	private final JCheckBox jCheckBoxPart4For1000 = new JCheckBox("地図情報レベル1000は4分割の図郭");
	private final JCheckBox jCheckBoxSameName = new JCheckBox("DMのファイル名をDXFと同じにする");
	private final JCheckBox jCheckBoxSheetRectFromData = new JCheckBox("データの範囲を図郭とする");
	/**
	 * Sheet number, name and the four extent fields below are editable only while numeric sheet
	 * input is selected.
	 */
	private final JTextField jTextFieldSheetNumber = new JTextField();
	private final JPanel jPanelSheetNumber = new JPanel();
	private final JLabel jLabelSheetNumber = new JLabel("図郭識別番号 ");
	private final JTextField jTextFieldSheetName = new JTextField();
	private final JPanel jPanelSheetName = new JPanel();
	private final JLabel jLabelSheetName = new JLabel("図郭名称 ");
	/**
	 * The four extent fields are read together by getSheetRect in the order west, south, east,
	 * north.
	 */
	private final JTextField jTextFieldSheetMinX = new JTextField();
	private final JPanel jPanelSheetMinX = new JPanel();
	private final JLabel jLabelSheetMinX = new JLabel("図郭の西端(m) ");
	private final JTextField jTextFieldSheetMinY = new JTextField();
	private final JPanel jPanelSheetMinY = new JPanel();
	private final JLabel jLabelSheetMinY = new JLabel("図郭の南端(m) ");
	private final JTextField jTextFieldSheetMaxX = new JTextField();
	private final JPanel jPanelSheetMaxX = new JPanel();
	private final JLabel jLabelSheetMaxX = new JLabel("図郭の東端(m) ");
	private final JTextField jTextFieldSheetMaxY = new JTextField();
	private final JPanel jPanelSheetMaxY = new JPanel();
	private final JLabel jLabelSheetMaxY = new JLabel("図郭の北端(m) ");
	private final JCheckBox jCheckBoxAppendSheetPolyline = new JCheckBox("図郭線(9999)を要素として加える");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "図郭レコード", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Holds the map levels as text; getMapLevel parses the selected text back to an int, so the
	 * items must stay plain numbers.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JCheckBox jCheckBoxMapLevel2500milli = new JCheckBox("地図情報レベル2500の座標値の単位をmmにする");
	private final JCheckBox jCheckBoxRecordLTRB = new JCheckBox("図郭の左上・右下の座標を記録する");
	private final JCheckBox jCheckBoxRecordFraction = new JCheckBox("図郭座標の端数を記録する");
	private final JTextField jTextFieldTitleName = new JTextField();
	private final JPanel jPanelTitleName = new JPanel();
	private final JLabel jLabelTitleName = new JLabel("地区名 ");
	private final JTextField jTextFieldCreateDate = new JTextField();
	private final JPanel jPanelCreateDate = new JPanel();
	private final JLabel jLabelCreateDate = new JLabel("作成年月日 ");
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JLabel jLabelSurveyDate = new JLabel("撮影年月日 ");
	/**
	 * Numeric text fields default to "0" and are right-aligned; their getters parse the current
	 * text each time they are called.
	 */
	private final JTextField jTextFieldCourseCount = new JTextField();
	private final JPanel jPanelCourseCount = new JPanel();
	private final JLabel jLabelCourseCount = new JLabel("撮影コース数 ");
	private final JTextField jTextFieldInputDevice = new JTextField();
	private final JPanel jPanelInputDevice = new JPanel();
	private final JLabel jLabelInputDevice = new JLabel("入力装置 ");
	private final JTextField jTextFieldPublicNumber = new JTextField();
	private final JPanel jPanelPublicNumber = new JPanel();
	private final JLabel jLabelPublicNumber = new JLabel("公共測量承認番号 ");
	private final JTextField jTextFieldResultRecog = new JTextField();
	private final JPanel jPanelResultRecog = new JPanel();
	private final JLabel jLabelResultRecog = new JLabel("成果識別番号 ");
	private final JTextField jTextFieldSheetRecog = new JTextField();
	private final JPanel jPanelSheetRecog = new JPanel();
	private final JLabel jLabelSheetRecog = new JLabel("図郭識別番号の番号 ");
	private final JTextField jTextFieldTransRecog = new JTextField();
	private final JPanel jPanelTransRecog = new JPanel();
	private final JLabel jLabelTransRecog = new JLabel("変換識別番号 ");
	private final JTextField jTextFieldWorkOrganization = new JTextField();
	private final JPanel jPanelWorkOrganization = new JPanel();
	private final JLabel jLabelWorkOrganization = new JLabel("作業機関名 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "DXF", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Keeps the metre and millimetre unit buttons exclusive; only the metre state is exposed, so
	 * millimetres means isDxfUnitMeter returns false.
	 */
	private final ButtonGroup buttonGroupDxfUnit = new ButtonGroup();
	private final JPanel jPanelDxfUnit0 = new JPanel();
	private final JRadioButton jRadioButtonDxfUnitMeter = new JRadioButton("DXFの座標の単位はm");
	private final JRadioButton jRadioButtonDxfUnitMilli = new JRadioButton("DXFの座標の単位はmm");
	/**
	 * Tolerance in metres, default "0.01", read by getBulgeApprox.
	 */
	private final JTextField jTextFieldBulgeApprox = new JTextField();
	private final JPanel jPanelBulgeApprox = new JPanel();
	private final JLabel jLabelBulgeApprox = new JLabel("円弧を近似する許容値 ");
	/**
	 * getLayerPattern returns the selected index, so the order of the three items added in jbInit
	 * is what callers rely on.
	 */
	private final JComboBox<String> jComboBoxLayerPattern = new JComboBox<String>();
	private final JPanel jPanelLayerPattern = new JPanel();
	private final JCheckBox jCheckBoxLayerCodeCsv = new JCheckBox("レイヤ名と分類コードの対応表を使う");
	/**
	 * Path of the layer-to-code CSV, editable only while jCheckBoxLayerCodeCsv is ticked and
	 * checked for existence by getLayerCodeCsv.
	 */
	private final JTextField jTextFieldLayerCodeCsv = new JTextField();
	private final JButton jButtonLayerCodeCsv = new JButton("選択...");
	private final JPanel jPanelLayerCodeCsv = new JPanel();
	private final JLabel jLabelLayerCodeCsv = new JLabel("対応表(CSV) ");
	private final JCheckBox jCheckBoxRecordLayerColor = new JCheckBox("レイヤの色を記録する");
	private final JCheckBox jCheckBoxIgnoreOver8888 = new JCheckBox("分類コード8888以上は読まない");
	private final JCheckBox jCheckBoxLayer51Hidden = new JCheckBox("レイヤ51を非表示にする");
	private final JCheckBox jCheckBoxLayer81Hidden = new JCheckBox("レイヤ81を非表示にする");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "要素", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldPreciseKind0 = new JTextField();
	private final JPanel jPanelPreciseKind0 = new JPanel();
	private final JLabel jLabelPreciseKind0 = new JLabel("精度区分(1) ");
	private final JTextField jTextFieldPreciseKind1 = new JTextField();
	private final JPanel jPanelPreciseKind1 = new JPanel();
	private final JLabel jLabelPreciseKind1 = new JLabel("精度区分(2) ");
	private final JTextField jTextFieldGetDate = new JTextField();
	private final JPanel jPanelGetDate = new JPanel();
	private final JLabel jLabelGetDate = new JLabel("取得年月 ");
	private final JCheckBox jCheckBoxZeroTo2D = new JCheckBox("Z=0の要素は2次元にする");
	private final JCheckBox jCheckBoxUndefTo2D = new JCheckBox("Z=-999の要素は2次元にする");
	private final JCheckBox jCheckBoxConnectContour = new JCheckBox("等高線を接続する");
	private final JCheckBox jCheckBoxContourIs3D = new JCheckBox("等高線を3次元にする");
	private final JCheckBox jCheckBoxFeatureTo3D = new JCheckBox("3次元化する地物を指定する");
	/**
	 * Path of the CSV read by getFeatureTo3D, editable only while jCheckBoxFeatureTo3D is ticked.
	 */
	private final JTextField jTextFieldFeatureTo3DCsv = new JTextField();
	private final JButton jButtonFeatureTo3DCsv = new JButton("選択...");
	private final JPanel jPanelFeatureTo3DCsv = new JPanel();
	private final JLabel jLabelFeatureTo3DCsv = new JLabel("3次元化する地物(CSV) ");
	private final JCheckBox jCheckBoxShowElement = new JCheckBox("読み込んだ要素を表示する");
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "方向・注記", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxDirectionFromInsert = new JCheckBox("ブロックの挿入から方向(E6)を作る");
	private final JCheckBox jCheckBoxInsertAllDirection = new JCheckBox("すべての挿入を方向にする");
	private final JTextField jTextFieldDirectionLength = new JTextField();
	private final JPanel jPanelDirectionLength = new JPanel();
	private final JLabel jLabelDirectionLength = new JLabel("方向の長さ ");
	private final JCheckBox jCheckBoxDirectionFromLine = new JCheckBox("2点の線から方向(E6)を作る");
	/**
	 * Groups three text-height modes, but only Auto and Real have getters; paper millimetres is
	 * the case where both return false.
	 */
	private final ButtonGroup buttonGroupTextAnnotation = new ButtonGroup();
	private final JPanel jPanelTextAnnotation4 = new JPanel();
	private final JRadioButton jRadioButtonTextAnnotationAuto = new JRadioButton("文字高は自動判定");
	private final JRadioButton jRadioButtonTextAnnotationReal = new JRadioButton("文字高は実座標のm");
	private final JRadioButton jRadioButtonTextAnnotationPaper = new JRadioButton("文字高は用紙のmm");
	private final JCheckBox jCheckBoxTextAnnotationStyleName = new JCheckBox("文字スタイル名から注記に変換する");
	private final JCheckBox jCheckBoxTextUndefSpace = new JCheckBox("注記区分が未定の場合空白にする");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param reportable レポート出力先
	 * @param appMediator AppMediator
	 */
	DMFromDxfPanel(String menuName, Reportable reportable, AppMediator appMediator) {
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.reportable = reportable;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A failure while building is only printed; the constructor goes on and still loads
			// the settings.
			exc.printStackTrace();
		}
		// Reads the default settings file (file is null), which also sets the enabled states to
		// match the loaded values.
		updateIni(true, null);
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// The save and open buttons go through a file chooser and then updateIni; help opens the
		// topic named after this panel.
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
				DialogHelp.processHelp("DMFromDxfPanel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener is shared by every radio button and check box, so any click re-evaluates
		// all enabled states; combo boxes and text fields get none because no enabled state
		// depends on them.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonCalcSheet.addActionListener(listenerEnabled);
		jRadioButtonSheetInput.addActionListener(listenerEnabled);
		jCheckBoxDivideToSheet.addActionListener(listenerEnabled);
		jCheckBoxPart4For2500.addActionListener(listenerEnabled);
		jCheckBoxPart4For1000.addActionListener(listenerEnabled);
		jCheckBoxSameName.addActionListener(listenerEnabled);
		jCheckBoxSheetRectFromData.addActionListener(listenerEnabled);
		jCheckBoxAppendSheetPolyline.addActionListener(listenerEnabled);
		jCheckBoxMapLevel2500milli.addActionListener(listenerEnabled);
		jCheckBoxRecordLTRB.addActionListener(listenerEnabled);
		jCheckBoxRecordFraction.addActionListener(listenerEnabled);
		jRadioButtonDxfUnitMeter.addActionListener(listenerEnabled);
		jRadioButtonDxfUnitMilli.addActionListener(listenerEnabled);
		jCheckBoxLayerCodeCsv.addActionListener(listenerEnabled);
		jCheckBoxRecordLayerColor.addActionListener(listenerEnabled);
		jCheckBoxIgnoreOver8888.addActionListener(listenerEnabled);
		jCheckBoxLayer51Hidden.addActionListener(listenerEnabled);
		jCheckBoxLayer81Hidden.addActionListener(listenerEnabled);
		jCheckBoxZeroTo2D.addActionListener(listenerEnabled);
		jCheckBoxUndefTo2D.addActionListener(listenerEnabled);
		jCheckBoxConnectContour.addActionListener(listenerEnabled);
		jCheckBoxContourIs3D.addActionListener(listenerEnabled);
		jCheckBoxFeatureTo3D.addActionListener(listenerEnabled);
		jCheckBoxShowElement.addActionListener(listenerEnabled);
		jCheckBoxDirectionFromInsert.addActionListener(listenerEnabled);
		jCheckBoxInsertAllDirection.addActionListener(listenerEnabled);
		jCheckBoxDirectionFromLine.addActionListener(listenerEnabled);
		jRadioButtonTextAnnotationAuto.addActionListener(listenerEnabled);
		jRadioButtonTextAnnotationReal.addActionListener(listenerEnabled);
		jRadioButtonTextAnnotationPaper.addActionListener(listenerEnabled);
		jCheckBoxTextAnnotationStyleName.addActionListener(listenerEnabled);
		jCheckBoxTextUndefSpace.addActionListener(listenerEnabled);
		// Zero rows in GridLayout means as many rows as needed in a single column.
		jPanelSheet0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupSheet.add(jRadioButtonCalcSheet);
		jPanelSheet0.add(jRadioButtonCalcSheet);
		// Calculating the sheet from the coordinate system is the default until saved settings say
		// otherwise.
		jRadioButtonCalcSheet.setSelected(true);
		buttonGroupSheet.add(jRadioButtonSheetInput);
		jPanelSheet0.add(jRadioButtonSheetInput);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystem);
		jPanelCoordSystem.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystem.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystem.add(jComboBoxCoordSystem, BorderLayout.CENTER);
		jCheckBoxDivideToSheet.setSelected(true);
		jPanelSheetNumber.setLayout(new BorderLayout(0, 0));
		jPanelSheetNumber.add(jLabelSheetNumber, BorderLayout.WEST);
		jPanelSheetNumber.add(jTextFieldSheetNumber, BorderLayout.CENTER);
		jTextFieldSheetNumber.setText("");
		jPanelSheetName.setLayout(new BorderLayout(0, 0));
		jPanelSheetName.add(jLabelSheetName, BorderLayout.WEST);
		jPanelSheetName.add(jTextFieldSheetName, BorderLayout.CENTER);
		jTextFieldSheetName.setText("");
		jPanelSheetMinX.setLayout(new BorderLayout(0, 0));
		jPanelSheetMinX.add(jLabelSheetMinX, BorderLayout.WEST);
		jPanelSheetMinX.add(jTextFieldSheetMinX, BorderLayout.CENTER);
		jTextFieldSheetMinX.setText("");
		jPanelSheetMinY.setLayout(new BorderLayout(0, 0));
		jPanelSheetMinY.add(jLabelSheetMinY, BorderLayout.WEST);
		jPanelSheetMinY.add(jTextFieldSheetMinY, BorderLayout.CENTER);
		jTextFieldSheetMinY.setText("");
		jPanelSheetMaxX.setLayout(new BorderLayout(0, 0));
		jPanelSheetMaxX.add(jLabelSheetMaxX, BorderLayout.WEST);
		jPanelSheetMaxX.add(jTextFieldSheetMaxX, BorderLayout.CENTER);
		jTextFieldSheetMaxX.setText("");
		jPanelSheetMaxY.setLayout(new BorderLayout(0, 0));
		jPanelSheetMaxY.add(jLabelSheetMaxY, BorderLayout.WEST);
		jPanelSheetMaxY.add(jTextFieldSheetMaxY, BorderLayout.CENTER);
		jTextFieldSheetMaxY.setText("");
		jPanelSection0.setBorder(titledBorder0);
		// Fourteen rows match the fourteen components added below; with a fixed row count, adding
		// a component without raising it makes GridLayout open a second column.
		jPanelSection0.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSection0.add(jPanelSheet0);
		jPanelSection0.add(jPanelCoordSystem);
		jPanelSection0.add(jCheckBoxDivideToSheet);
		jPanelSection0.add(jCheckBoxPart4For2500);
		jPanelSection0.add(jCheckBoxPart4For1000);
		jPanelSection0.add(jCheckBoxSameName);
		jPanelSection0.add(jCheckBoxSheetRectFromData);
		jPanelSection0.add(jPanelSheetNumber);
		jPanelSection0.add(jPanelSheetName);
		jPanelSection0.add(jPanelSheetMinX);
		jPanelSection0.add(jPanelSheetMinY);
		jPanelSection0.add(jPanelSheetMaxX);
		jPanelSection0.add(jPanelSheetMaxY);
		jPanelSection0.add(jCheckBoxAppendSheetPolyline);
		// The map level items are numeric strings because getMapLevel parses the selected item as
		// an int.
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		jComboBoxMapLevel.addItem("10000");
		jComboBoxMapLevel.addItem("25000");
		// Index 2 is the third item added, "2500", so getMapLevel returns 2500 until another level
		// is chosen or loaded.
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jPanelTitleName.setLayout(new BorderLayout(0, 0));
		jPanelTitleName.add(jLabelTitleName, BorderLayout.WEST);
		jPanelTitleName.add(jTextFieldTitleName, BorderLayout.CENTER);
		jTextFieldTitleName.setText("");
		jPanelCreateDate.setLayout(new BorderLayout(0, 0));
		jPanelCreateDate.add(jLabelCreateDate, BorderLayout.WEST);
		jPanelCreateDate.add(jTextFieldCreateDate, BorderLayout.CENTER);
		jTextFieldCreateDate.setText("");
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(jLabelSurveyDate, BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jTextFieldSurveyDate.setText("");
		jPanelCourseCount.setLayout(new BorderLayout(0, 0));
		jPanelCourseCount.add(jLabelCourseCount, BorderLayout.WEST);
		jPanelCourseCount.add(jTextFieldCourseCount, BorderLayout.CENTER);
		jTextFieldCourseCount.setText("0");
		jTextFieldCourseCount.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelInputDevice.setLayout(new BorderLayout(0, 0));
		jPanelInputDevice.add(jLabelInputDevice, BorderLayout.WEST);
		jPanelInputDevice.add(jTextFieldInputDevice, BorderLayout.CENTER);
		jTextFieldInputDevice.setText("");
		jPanelPublicNumber.setLayout(new BorderLayout(0, 0));
		jPanelPublicNumber.add(jLabelPublicNumber, BorderLayout.WEST);
		jPanelPublicNumber.add(jTextFieldPublicNumber, BorderLayout.CENTER);
		jTextFieldPublicNumber.setText("");
		jPanelResultRecog.setLayout(new BorderLayout(0, 0));
		jPanelResultRecog.add(jLabelResultRecog, BorderLayout.WEST);
		jPanelResultRecog.add(jTextFieldResultRecog, BorderLayout.CENTER);
		jTextFieldResultRecog.setText("0");
		jTextFieldResultRecog.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSheetRecog.setLayout(new BorderLayout(0, 0));
		jPanelSheetRecog.add(jLabelSheetRecog, BorderLayout.WEST);
		jPanelSheetRecog.add(jTextFieldSheetRecog, BorderLayout.CENTER);
		jTextFieldSheetRecog.setText("0");
		jTextFieldSheetRecog.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTransRecog.setLayout(new BorderLayout(0, 0));
		jPanelTransRecog.add(jLabelTransRecog, BorderLayout.WEST);
		jPanelTransRecog.add(jTextFieldTransRecog, BorderLayout.CENTER);
		jTextFieldTransRecog.setText("0");
		jTextFieldTransRecog.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelWorkOrganization.setLayout(new BorderLayout(0, 0));
		jPanelWorkOrganization.add(jLabelWorkOrganization, BorderLayout.WEST);
		jPanelWorkOrganization.add(jTextFieldWorkOrganization, BorderLayout.CENTER);
		jTextFieldWorkOrganization.setText("");
		jPanelSection1.setBorder(titledBorder1);
		// Fourteen rows again, one for each of the fourteen record fields added below.
		jPanelSection1.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelSection1.add(jPanelMapLevel);
		jPanelSection1.add(jCheckBoxMapLevel2500milli);
		jPanelSection1.add(jCheckBoxRecordLTRB);
		jPanelSection1.add(jCheckBoxRecordFraction);
		jPanelSection1.add(jPanelTitleName);
		jPanelSection1.add(jPanelCreateDate);
		jPanelSection1.add(jPanelSurveyDate);
		jPanelSection1.add(jPanelCourseCount);
		jPanelSection1.add(jPanelInputDevice);
		jPanelSection1.add(jPanelPublicNumber);
		jPanelSection1.add(jPanelResultRecog);
		jPanelSection1.add(jPanelSheetRecog);
		jPanelSection1.add(jPanelTransRecog);
		jPanelSection1.add(jPanelWorkOrganization);
		// One row with as many columns as needed puts the two unit buttons side by side.
		jPanelDxfUnit0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDxfUnit.add(jRadioButtonDxfUnitMeter);
		jPanelDxfUnit0.add(jRadioButtonDxfUnitMeter);
		jRadioButtonDxfUnitMeter.setSelected(true);
		buttonGroupDxfUnit.add(jRadioButtonDxfUnitMilli);
		jPanelDxfUnit0.add(jRadioButtonDxfUnitMilli);
		jPanelBulgeApprox.setLayout(new BorderLayout(0, 0));
		jPanelBulgeApprox.add(jLabelBulgeApprox, BorderLayout.WEST);
		jPanelBulgeApprox.add(jTextFieldBulgeApprox, BorderLayout.CENTER);
		jPanelBulgeApprox.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldBulgeApprox.setText("0.01");
		// Item order fixes the index returned by getLayerPattern: 0 for the 7-digit pattern, 1 for
		// 6 digits, 2 for 4 digits.
		jComboBoxLayerPattern.addItem("7桁(分類コード・図形区分・間断区分)");
		jComboBoxLayerPattern.addItem("6桁(分類コード・図形区分)");
		jComboBoxLayerPattern.addItem("4桁(分類コード)");
		jPanelLayerPattern.setLayout(new BorderLayout(0, 0));
		jPanelLayerPattern.add(new JLabel("レイヤ名 "), BorderLayout.WEST);
		jPanelLayerPattern.add(jComboBoxLayerPattern, BorderLayout.CENTER);
		jPanelLayerCodeCsv.setLayout(new BorderLayout(0, 0));
		jPanelLayerCodeCsv.add(jLabelLayerCodeCsv, BorderLayout.WEST);
		jPanelLayerCodeCsv.add(jTextFieldLayerCodeCsv, BorderLayout.CENTER);
		jPanelLayerCodeCsv.add(jButtonLayerCodeCsv, BorderLayout.EAST);
		// The CSV chooser is given the path field it belongs to and the main frame as parent.
		jButtonLayerCodeCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldLayerCodeCsv, 0, appMediator.getLandFrame());
			}
		});
		jCheckBoxIgnoreOver8888.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		// Nine rows for the nine DXF components added below; the same row-count rule as the other
		// sections applies.
		jPanelSection2.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection2.add(jPanelDxfUnit0);
		jPanelSection2.add(jPanelBulgeApprox);
		jPanelSection2.add(jPanelLayerPattern);
		jPanelSection2.add(jCheckBoxLayerCodeCsv);
		jPanelSection2.add(jPanelLayerCodeCsv);
		jPanelSection2.add(jCheckBoxRecordLayerColor);
		jPanelSection2.add(jCheckBoxIgnoreOver8888);
		jPanelSection2.add(jCheckBoxLayer51Hidden);
		jPanelSection2.add(jCheckBoxLayer81Hidden);
		jPanelPreciseKind0.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind0.add(jLabelPreciseKind0, BorderLayout.WEST);
		jPanelPreciseKind0.add(jTextFieldPreciseKind0, BorderLayout.CENTER);
		jTextFieldPreciseKind0.setText("0");
		jTextFieldPreciseKind0.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelPreciseKind1.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind1.add(jLabelPreciseKind1, BorderLayout.WEST);
		jPanelPreciseKind1.add(jTextFieldPreciseKind1, BorderLayout.CENTER);
		jTextFieldPreciseKind1.setText("0");
		jTextFieldPreciseKind1.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelGetDate.setLayout(new BorderLayout(0, 0));
		jPanelGetDate.add(jLabelGetDate, BorderLayout.WEST);
		jPanelGetDate.add(jTextFieldGetDate, BorderLayout.CENTER);
		jTextFieldGetDate.setText("");
		// Defaults: undefined-Z elements become 2D and contours are 3D, while the Z=0 rule stays
		// off.
		jCheckBoxUndefTo2D.setSelected(true);
		jCheckBoxContourIs3D.setSelected(true);
		jPanelFeatureTo3DCsv.setLayout(new BorderLayout(0, 0));
		jPanelFeatureTo3DCsv.add(jLabelFeatureTo3DCsv, BorderLayout.WEST);
		jPanelFeatureTo3DCsv.add(jTextFieldFeatureTo3DCsv, BorderLayout.CENTER);
		jPanelFeatureTo3DCsv.add(jButtonFeatureTo3DCsv, BorderLayout.EAST);
		jButtonFeatureTo3DCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldFeatureTo3DCsv, 0, appMediator.getLandFrame());
			}
		});
		jCheckBoxShowElement.setSelected(true);
		jPanelSection3.setBorder(titledBorder3);
		// Ten rows for the ten element components added below.
		jPanelSection3.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection3.add(jPanelPreciseKind0);
		jPanelSection3.add(jPanelPreciseKind1);
		jPanelSection3.add(jPanelGetDate);
		jPanelSection3.add(jCheckBoxZeroTo2D);
		jPanelSection3.add(jCheckBoxUndefTo2D);
		jPanelSection3.add(jCheckBoxConnectContour);
		jPanelSection3.add(jCheckBoxContourIs3D);
		jPanelSection3.add(jCheckBoxFeatureTo3D);
		jPanelSection3.add(jPanelFeatureTo3DCsv);
		jPanelSection3.add(jCheckBoxShowElement);
		// Direction from block inserts is on by default, so the all-direction box and length field
		// start enabled.
		jCheckBoxDirectionFromInsert.setSelected(true);
		jPanelDirectionLength.setLayout(new BorderLayout(0, 0));
		jPanelDirectionLength.add(jLabelDirectionLength, BorderLayout.WEST);
		jPanelDirectionLength.add(jTextFieldDirectionLength, BorderLayout.CENTER);
		jPanelDirectionLength.add(new JLabel(" m"), BorderLayout.EAST);
		// Default direction length of 1.0 metres, parsed by getDirectionLength.
		jTextFieldDirectionLength.setText("1.0");
		jTextFieldDirectionLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelTextAnnotation4.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupTextAnnotation.add(jRadioButtonTextAnnotationAuto);
		jPanelTextAnnotation4.add(jRadioButtonTextAnnotationAuto);
		jRadioButtonTextAnnotationAuto.setSelected(true);
		buttonGroupTextAnnotation.add(jRadioButtonTextAnnotationReal);
		jPanelTextAnnotation4.add(jRadioButtonTextAnnotationReal);
		buttonGroupTextAnnotation.add(jRadioButtonTextAnnotationPaper);
		jPanelTextAnnotation4.add(jRadioButtonTextAnnotationPaper);
		jPanelSection4.setBorder(titledBorder4);
		// Seven rows for the seven direction and annotation components; the radio panel counts as
		// one row.
		jPanelSection4.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection4.add(jCheckBoxDirectionFromInsert);
		jPanelSection4.add(jCheckBoxInsertAllDirection);
		jPanelSection4.add(jPanelDirectionLength);
		jPanelSection4.add(jCheckBoxDirectionFromLine);
		jPanelSection4.add(jPanelTextAnnotation4);
		jPanelSection4.add(jCheckBoxTextAnnotationStyleName);
		jPanelSection4.add(jCheckBoxTextUndefSpace);
		// Two equal columns: sheet sections on the left, DXF, element and direction sections on
		// the right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Caps each section at its preferred height so BoxLayout does not stretch the grid rows
		// when the column is taller; the preferred size is only correct here because the section
		// is already filled.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		// Vertical glue takes the spare height, keeping the sections packed at the top.
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection4);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		setLayout(new BorderLayout(0, 0));
		add(jPanelCenter, BorderLayout.CENTER);
		add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call, so nothing read earlier carries over between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// With no file the default settings file is read; with a file, its absolute path is
			// used and problems go to the application report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is stored under a key equal to its field name; changing a key changes which
		// saved entry the control reads.
		dialogInit.updateIni(jRadioButtonCalcSheet, "jRadioButtonCalcSheet", isRead);
		dialogInit.updateIni(jRadioButtonSheetInput, "jRadioButtonSheetInput", isRead);
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, isRead);
		dialogInit.updateIni(jCheckBoxDivideToSheet, "jCheckBoxDivideToSheet", isRead);
		dialogInit.updateIni(jCheckBoxPart4For2500, "jCheckBoxPart4For2500", isRead);
		dialogInit.updateIni(jCheckBoxPart4For1000, "jCheckBoxPart4For1000", isRead);
		dialogInit.updateIni(jCheckBoxSameName, "jCheckBoxSameName", isRead);
		dialogInit.updateIni(jCheckBoxSheetRectFromData, "jCheckBoxSheetRectFromData", isRead);
		dialogInit.updateIni(jTextFieldSheetNumber, "jTextFieldSheetNumber", isRead);
		dialogInit.updateIni(jTextFieldSheetName, "jTextFieldSheetName", isRead);
		dialogInit.updateIni(jTextFieldSheetMinX, "jTextFieldSheetMinX", isRead);
		dialogInit.updateIni(jTextFieldSheetMinY, "jTextFieldSheetMinY", isRead);
		dialogInit.updateIni(jTextFieldSheetMaxX, "jTextFieldSheetMaxX", isRead);
		dialogInit.updateIni(jTextFieldSheetMaxY, "jTextFieldSheetMaxY", isRead);
		dialogInit.updateIni(jCheckBoxAppendSheetPolyline, "jCheckBoxAppendSheetPolyline", isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		dialogInit.updateIni(jCheckBoxMapLevel2500milli, "jCheckBoxMapLevel2500milli", isRead);
		dialogInit.updateIni(jCheckBoxRecordLTRB, "jCheckBoxRecordLTRB", isRead);
		dialogInit.updateIni(jCheckBoxRecordFraction, "jCheckBoxRecordFraction", isRead);
		dialogInit.updateIni(jTextFieldTitleName, "jTextFieldTitleName", isRead);
		dialogInit.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldCourseCount, "jTextFieldCourseCount", isRead);
		dialogInit.updateIni(jTextFieldInputDevice, "jTextFieldInputDevice", isRead);
		dialogInit.updateIni(jTextFieldPublicNumber, "jTextFieldPublicNumber", isRead);
		dialogInit.updateIni(jTextFieldResultRecog, "jTextFieldResultRecog", isRead);
		dialogInit.updateIni(jTextFieldSheetRecog, "jTextFieldSheetRecog", isRead);
		dialogInit.updateIni(jTextFieldTransRecog, "jTextFieldTransRecog", isRead);
		dialogInit.updateIni(jTextFieldWorkOrganization, "jTextFieldWorkOrganization", isRead);
		dialogInit.updateIni(jRadioButtonDxfUnitMeter, "jRadioButtonDxfUnitMeter", isRead);
		dialogInit.updateIni(jRadioButtonDxfUnitMilli, "jRadioButtonDxfUnitMilli", isRead);
		dialogInit.updateIni(jTextFieldBulgeApprox, "jTextFieldBulgeApprox", isRead);
		dialogInit.updateIni(jComboBoxLayerPattern, "jComboBoxLayerPattern", null, isRead);
		dialogInit.updateIni(jCheckBoxLayerCodeCsv, "jCheckBoxLayerCodeCsv", isRead);
		dialogInit.updateIni(jTextFieldLayerCodeCsv, "jTextFieldLayerCodeCsv", isRead);
		dialogInit.updateIni(jCheckBoxRecordLayerColor, "jCheckBoxRecordLayerColor", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreOver8888, "jCheckBoxIgnoreOver8888", isRead);
		dialogInit.updateIni(jCheckBoxLayer51Hidden, "jCheckBoxLayer51Hidden", isRead);
		dialogInit.updateIni(jCheckBoxLayer81Hidden, "jCheckBoxLayer81Hidden", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind0, "jTextFieldPreciseKind0", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind1, "jTextFieldPreciseKind1", isRead);
		dialogInit.updateIni(jTextFieldGetDate, "jTextFieldGetDate", isRead);
		dialogInit.updateIni(jCheckBoxZeroTo2D, "jCheckBoxZeroTo2D", isRead);
		dialogInit.updateIni(jCheckBoxUndefTo2D, "jCheckBoxUndefTo2D", isRead);
		dialogInit.updateIni(jCheckBoxConnectContour, "jCheckBoxConnectContour", isRead);
		dialogInit.updateIni(jCheckBoxContourIs3D, "jCheckBoxContourIs3D", isRead);
		dialogInit.updateIni(jCheckBoxFeatureTo3D, "jCheckBoxFeatureTo3D", isRead);
		dialogInit.updateIni(jTextFieldFeatureTo3DCsv, "jTextFieldFeatureTo3DCsv", isRead);
		dialogInit.updateIni(jCheckBoxShowElement, "jCheckBoxShowElement", isRead);
		dialogInit.updateIni(jCheckBoxDirectionFromInsert, "jCheckBoxDirectionFromInsert", isRead);
		dialogInit.updateIni(jCheckBoxInsertAllDirection, "jCheckBoxInsertAllDirection", isRead);
		dialogInit.updateIni(jTextFieldDirectionLength, "jTextFieldDirectionLength", isRead);
		dialogInit.updateIni(jCheckBoxDirectionFromLine, "jCheckBoxDirectionFromLine", isRead);
		dialogInit.updateIni(jRadioButtonTextAnnotationAuto, "jRadioButtonTextAnnotationAuto", isRead);
		dialogInit.updateIni(jRadioButtonTextAnnotationReal, "jRadioButtonTextAnnotationReal", isRead);
		dialogInit.updateIni(jRadioButtonTextAnnotationPaper, "jRadioButtonTextAnnotationPaper", isRead);
		dialogInit.updateIni(jCheckBoxTextAnnotationStyleName, "jCheckBoxTextAnnotationStyleName", isRead);
		dialogInit.updateIni(jCheckBoxTextUndefSpace, "jCheckBoxTextUndefSpace", isRead);
		if (isRead) {
			// Values set while reading are not clicks, so the enabled states are refreshed here to
			// match the loaded options.
			updateEnabled();
		} else {
			// Writing happens only after every control has been handed to dialogInit, so the saved
			// file holds the full set.
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		jComboBoxCoordSystem.setEnabled(jRadioButtonCalcSheet.isSelected());
		jCheckBoxDivideToSheet.setEnabled(jRadioButtonCalcSheet.isSelected());
		jCheckBoxPart4For2500.setEnabled(jRadioButtonCalcSheet.isSelected());
		jCheckBoxPart4For1000.setEnabled(jRadioButtonCalcSheet.isSelected());
		jCheckBoxSheetRectFromData.setEnabled(jRadioButtonCalcSheet.isSelected());
		jTextFieldSheetNumber.setEnabled(jRadioButtonSheetInput.isSelected());
		jLabelSheetNumber.setEnabled(jRadioButtonSheetInput.isSelected());
		jTextFieldSheetName.setEnabled(jRadioButtonSheetInput.isSelected());
		jLabelSheetName.setEnabled(jRadioButtonSheetInput.isSelected());
		jTextFieldSheetMinX.setEnabled(jRadioButtonSheetInput.isSelected());
		jLabelSheetMinX.setEnabled(jRadioButtonSheetInput.isSelected());
		jTextFieldSheetMinY.setEnabled(jRadioButtonSheetInput.isSelected());
		jLabelSheetMinY.setEnabled(jRadioButtonSheetInput.isSelected());
		jTextFieldSheetMaxX.setEnabled(jRadioButtonSheetInput.isSelected());
		jLabelSheetMaxX.setEnabled(jRadioButtonSheetInput.isSelected());
		jTextFieldSheetMaxY.setEnabled(jRadioButtonSheetInput.isSelected());
		jLabelSheetMaxY.setEnabled(jRadioButtonSheetInput.isSelected());
		jTextFieldLayerCodeCsv.setEnabled(jCheckBoxLayerCodeCsv.isSelected());
		jButtonLayerCodeCsv.setEnabled(jCheckBoxLayerCodeCsv.isSelected());
		jTextFieldFeatureTo3DCsv.setEnabled(jCheckBoxFeatureTo3D.isSelected());
		jButtonFeatureTo3DCsv.setEnabled(jCheckBoxFeatureTo3D.isSelected());
		jCheckBoxInsertAllDirection.setEnabled(jCheckBoxDirectionFromInsert.isSelected());
		jTextFieldDirectionLength.setEnabled(jCheckBoxDirectionFromInsert.isSelected());
		jLabelDirectionLength.setEnabled(jCheckBoxDirectionFromInsert.isSelected());
	}

	/**
	 * 平面直角座標系から図郭を求める の場合true
	 * @return boolean
	 */
	boolean isCalcSheet() {
		// The two sheet buttons are grouped, so false means numeric sheet input is selected.
		return jRadioButtonCalcSheet.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystem() {
		// Adds one to the zero-based index: the first item gives 1, the second gives 2.
		return jComboBoxCoordSystem.getSelectedIndex() + 1;
	}

	/**
	 * 図郭で分割する の場合true
	 * @return boolean
	 */
	boolean isDivideToSheet() {
		// Like the other boolean getters, reads the box directly even when it is disabled, so
		// callers check isCalcSheet themselves.
		return jCheckBoxDivideToSheet.isSelected();
	}

	/**
	 * 地図情報レベル2500は4分割の図郭 の場合true
	 * @return boolean
	 */
	boolean isPart4For2500() {
		return jCheckBoxPart4For2500.isSelected();
	}

	/**
	 * 地図情報レベル1000は4分割の図郭 の場合true
	 * @return boolean
	 */
	boolean isPart4For1000() {
		return jCheckBoxPart4For1000.isSelected();
	}

	/**
	 * DMのファイル名をDXFと同じにする の場合true
	 * @return boolean
	 */
	boolean isSameName() {
		return jCheckBoxSameName.isSelected();
	}

	/**
	 * データの範囲を図郭とする の場合true
	 * @return boolean
	 */
	boolean isSheetRectFromData() {
		return jCheckBoxSheetRectFromData.isSelected();
	}

	/**
	 * 図郭線(9999)を要素として加える の場合true
	 * @return boolean
	 */
	boolean isAppendSheetPolyline() {
		return jCheckBoxAppendSheetPolyline.isSelected();
	}

	/**
	 * 地図情報レベル2500の座標値の単位をmmにする の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500milli() {
		return jCheckBoxMapLevel2500milli.isSelected();
	}

	/**
	 * 図郭の左上・右下の座標を記録する の場合true
	 * @return boolean
	 */
	boolean isRecordLTRB() {
		return jCheckBoxRecordLTRB.isSelected();
	}

	/**
	 * 図郭座標の端数を記録する の場合true
	 * @return boolean
	 */
	boolean isRecordFraction() {
		return jCheckBoxRecordFraction.isSelected();
	}

	/**
	 * 撮影コース数
	 * @return int
	 */
	int getCourseCount() {
		// Parses the current field text on each call; the default text "0" gives 0.
		return StringUtil.parseInt(jTextFieldCourseCount.getText());
	}

	/**
	 * 成果識別番号
	 * @return int
	 */
	int getResultRecog() {
		return StringUtil.parseInt(jTextFieldResultRecog.getText());
	}

	/**
	 * 図郭識別番号の番号
	 * @return int
	 */
	int getSheetRecog() {
		return StringUtil.parseInt(jTextFieldSheetRecog.getText());
	}

	/**
	 * 変換識別番号
	 * @return int
	 */
	int getTransRecog() {
		return StringUtil.parseInt(jTextFieldTransRecog.getText());
	}

	/**
	 * DXFの座標の単位はm の場合true
	 * @return boolean
	 */
	boolean isDxfUnitMeter() {
		// The unit buttons are grouped, so false means the millimetre button is selected.
		return jRadioButtonDxfUnitMeter.isSelected();
	}

	/**
	 * レイヤ名
	 * @return int
	 */
	int getLayerPattern() {
		// Returns 0, 1 or 2 in the order the patterns were added: 7 digits, 6 digits, 4 digits.
		return jComboBoxLayerPattern.getSelectedIndex();
	}

	/**
	 * レイヤ名と分類コードの対応表を使う の場合true
	 * @return boolean
	 */
	boolean isLayerCodeCsv() {
		return jCheckBoxLayerCodeCsv.isSelected();
	}

	/**
	 * レイヤの色を記録する の場合true
	 * @return boolean
	 */
	boolean isRecordLayerColor() {
		return jCheckBoxRecordLayerColor.isSelected();
	}

	/**
	 * 分類コード8888以上は読まない の場合true
	 * @return boolean
	 */
	boolean isIgnoreOver8888() {
		return jCheckBoxIgnoreOver8888.isSelected();
	}

	/**
	 * レイヤ51を非表示にする の場合true
	 * @return boolean
	 */
	boolean isLayer51Hidden() {
		return jCheckBoxLayer51Hidden.isSelected();
	}

	/**
	 * レイヤ81を非表示にする の場合true
	 * @return boolean
	 */
	boolean isLayer81Hidden() {
		return jCheckBoxLayer81Hidden.isSelected();
	}

	/**
	 * 精度区分(1)
	 * @return int
	 */
	int getPreciseKind0() {
		// Both accuracy fields default to "0" and are parsed afresh on each call.
		return StringUtil.parseInt(jTextFieldPreciseKind0.getText());
	}

	/**
	 * 精度区分(2)
	 * @return int
	 */
	int getPreciseKind1() {
		return StringUtil.parseInt(jTextFieldPreciseKind1.getText());
	}

	/**
	 * Z=0の要素は2次元にする の場合true
	 * @return boolean
	 */
	boolean isZeroTo2D() {
		return jCheckBoxZeroTo2D.isSelected();
	}

	/**
	 * Z=-999の要素は2次元にする の場合true
	 * @return boolean
	 */
	boolean isUndefTo2D() {
		return jCheckBoxUndefTo2D.isSelected();
	}

	/**
	 * 等高線を接続する の場合true
	 * @return boolean
	 */
	boolean isConnectContour() {
		return jCheckBoxConnectContour.isSelected();
	}

	/**
	 * 等高線を3次元にする の場合true
	 * @return boolean
	 */
	boolean isContourIs3D() {
		return jCheckBoxContourIs3D.isSelected();
	}

	/**
	 * 3次元化する地物を指定する の場合true
	 * @return boolean
	 */
	boolean isFeatureTo3D() {
		// When true, the reading code is expected to call getFeatureTo3D for the table itself.
		return jCheckBoxFeatureTo3D.isSelected();
	}

	/**
	 * 読み込んだ要素を表示する の場合true
	 * @return boolean
	 */
	boolean isShowElement() {
		return jCheckBoxShowElement.isSelected();
	}

	/**
	 * ブロックの挿入から方向(E6)を作る の場合true
	 * @return boolean
	 */
	boolean isDirectionFromInsert() {
		return jCheckBoxDirectionFromInsert.isSelected();
	}

	/**
	 * すべての挿入を方向にする の場合true
	 * @return boolean
	 */
	boolean isInsertAllDirection() {
		return jCheckBoxInsertAllDirection.isSelected();
	}

	/**
	 * 方向の長さ
	 * @return double
	 */
	double getDirectionLength() {
		// Parsed from the text each call; the default "1.0" gives 1.0 metres.
		return StringUtil.parseDouble(jTextFieldDirectionLength.getText());
	}

	/**
	 * 2点の線から方向(E6)を作る の場合true
	 * @return boolean
	 */
	boolean isDirectionFromLine() {
		return jCheckBoxDirectionFromLine.isSelected();
	}

	/**
	 * 文字高は自動判定 の場合true
	 * @return boolean
	 */
	boolean isTextAnnotationAuto() {
		// Auto, Real and Paper are exclusive; when this and isTextAnnotationReal both return
		// false, paper millimetres is selected.
		return jRadioButtonTextAnnotationAuto.isSelected();
	}

	/**
	 * 文字高は実座標のm の場合true
	 * @return boolean
	 */
	boolean isTextAnnotationReal() {
		return jRadioButtonTextAnnotationReal.isSelected();
	}

	/**
	 * 文字スタイル名から注記に変換する の場合true
	 * @return boolean
	 */
	boolean isTextAnnotationStyleName() {
		return jCheckBoxTextAnnotationStyleName.isSelected();
	}

	/**
	 * 注記区分が未定の場合空白にする の場合true
	 * @return boolean
	 */
	boolean isTextUndefSpace() {
		return jCheckBoxTextUndefSpace.isSelected();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when the chooser gives back no file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading through updateIni also refreshes the enabled states for the loaded values.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 図郭識別番号
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getSheetNumber(Reportable reportable) {
		// Blank input is only warned about; the empty string is still returned, so callers must
		// decide whether to go on.
		String text = jTextFieldSheetNumber.getText().trim();
		if (text.length() == 0) {
			reportable.report(Reportable.WARNING, "図郭識別番号 が指定されていません");
		}
		return text;
	}
	/**
	 * 図郭名称
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getSheetName(Reportable reportable) {
		// Returns the trimmed text with no check, so an empty name comes back as an empty string.
		return jTextFieldSheetName.getText().trim();
	}
	/**
	 * 地区名
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getTitleName(Reportable reportable) {
		return jTextFieldTitleName.getText().trim();
	}
	/**
	 * 作成年月日
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getCreateDate(Reportable reportable) {
		return jTextFieldCreateDate.getText().trim();
	}
	/**
	 * 撮影年月日
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getSurveyDate(Reportable reportable) {
		return jTextFieldSurveyDate.getText().trim();
	}
	/**
	 * 入力装置
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getInputDevice(Reportable reportable) {
		return jTextFieldInputDevice.getText().trim();
	}
	/**
	 * 公共測量承認番号
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getPublicNumber(Reportable reportable) {
		return jTextFieldPublicNumber.getText().trim();
	}
	/**
	 * 作業機関名
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getWorkOrganization(Reportable reportable) {
		return jTextFieldWorkOrganization.getText().trim();
	}
	/**
	 * 取得年月
	 * @param reportable レポート出力先
	 * @return 入力された文字列 (前後の空白を除く)
	 */
	String getGetDate(Reportable reportable) {
		return jTextFieldGetDate.getText().trim();
	}
	/**
	 * 数値入力した図郭の範囲
	 * @param rect 図郭の範囲を設定する矩形 (X は東西、Y は南北)
	 * @param reportable レポート出力先
	 * @return 4つの値が数値で、西端＜東端・南端＜北端の場合true
	 */
	boolean getSheetRect(Rect2d rect, Reportable reportable) {
		// Field order fixes the index meaning used below: 0 west, 1 south, 2 east, 3 north.
		JTextField[] fields = {jTextFieldSheetMinX, jTextFieldSheetMinY, jTextFieldSheetMaxX, jTextFieldSheetMaxY};
		double[] value = new double[fields.length];
		for (int i = 0; i < fields.length; i++) {
			String text = fields[i].getText().trim();
			// Stops at the first non-numeric field and leaves rect untouched.
			if (!StringUtil.isNumber(text)) {
				reportable.report(Reportable.WARNING, "図郭の範囲 [" + text + "] は数値ではありません");
				return false;
			}
			value[i] = StringUtil.parseDouble(text);
		}
		// Each maximum must be strictly greater than its minimum: west 1000 with east 1000 fails
		// because they are equal, while west -200 with east 300 passes.
		if (value[0] >= value[2] || value[1] >= value[3]) {
			reportable.report(Reportable.WARNING, "図郭の範囲が正しくありません");
			return false;
		}
		// The rectangle is written only after all four values and both orderings have passed.
		rect.minX = value[0];
		rect.minY = value[1];
		rect.maxX = value[2];
		rect.maxY = value[3];
		return true;
	}

	/**
	 * 円弧を折線で近似するときの許容値
	 * @param reportable レポート出力先
	 * @return 許容値 (数値でない場合0)
	 */
	double getBulgeApprox(Reportable reportable) {
		// The Reportable goes along with the text so a value that cannot be parsed can be
		// reported; the result is 0 in that case.
		return StringUtil.parseDouble(jTextFieldBulgeApprox.getText(), reportable);
	}

	/**
	 * 地図情報レベル
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		// The selected text is a numeric string, so "2500" gives 2500.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}

	/**
	 * レイヤ名と分類コードの対応表(CSV)
	 * @param reportable レポート出力先
	 * @return ファイル名 (ファイルがない場合null)
	 */
	String getLayerCodeCsv(Reportable reportable) {
		String text = jTextFieldLayerCodeCsv.getText();
		// Null, empty or a path that does not exist at the time of the call all give one warning
		// and a null result.
		if (text == null || text.length() == 0 || !new File(text).exists()) {
			reportable.report(Reportable.WARNING, "レイヤ名と分類コードの対応表 [" + text + "] がありません");
			return null;
		}
		return text;
	}

	/**
	 * 3次元化する地物 (CSVの各行の 分類コード,図形区分,間断区分)
	 * @return 分類コード・図形区分・間断区分 の順の鍵で引ける表 (読めない場合null)
	 */
	LayeredMapInt getFeatureTo3D() {
		// Reads the file named in the path field on every call; any report from the CSV reader
		// goes to the panel's own Reportable.
		CSVData csvData = new CSVData();
		File file = new File(jTextFieldFeatureTo3DCsv.getText());
		// A failed read returns null, which callers must tell apart from an empty table.
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), reportable)) {
			return null;
		}
		LayeredMapInt layeredMapInt = new LayeredMapInt();
		for (int i = 0; i < csvData.getRowCount(); i++) {
			// Rows with fewer than three columns are skipped; columns after the third are ignored.
			if (csvData.getColumnCount(i) < 3) {
				continue;
			}
			String classCode = csvData.getString(i, 0);
			String figureKind = csvData.getString(i, 1);
			String hiddenKind = csvData.getString(i, 2);
			// All three values must be integers: a row "10,2,0" is stored under the keys 10, 2, 0,
			// while "10,a,0" is skipped without a warning.
			if (!StringUtil.isIntegerNumber(classCode) || !StringUtil.isIntegerNumber(figureKind) || !StringUtil.isIntegerNumber(hiddenKind)) {
				continue;
			}
			// Every entry maps to Boolean.TRUE, so a duplicate row just stores the same value
			// again.
			layeredMapInt.put(StringUtil.parseInt(classCode), StringUtil.parseInt(figureKind), StringUtil.parseInt(hiddenKind), Boolean.TRUE);
		}
		// May be empty when no row qualifies; null comes only from a failed read.
		return layeredMapInt;
	}
}
