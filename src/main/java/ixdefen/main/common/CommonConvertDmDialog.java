/*
 * Builds and runs a modal dialog that collects the settings for converting shapefiles in an input
 * folder into DM files in an output folder: the coordinate system, map level, contour and
 * feature-type switches, sheet and element record text, classification codes and text heights. The
 * constructor lays out the controls and then loads the last saved settings. A caller calls
 * initialize, shows the dialog, and after it closes reads isOK and the getters, which parse the
 * live text. OK validates the folders, integer codes and heights, saves the settings and closes.
 * Length-limited header text is not checked on OK but is trimmed when read, with a warning sent to
 * the Reportable the caller passes.
 */
package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DM変換 の ダイアログ
 */
class CommonConvertDmDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, the DialogInit key for the settings, and the title given to
	 * validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the main frame that parents the folder choosers and the report that receives
	 * problems when an explicitly chosen settings file is read or written. It is dereferenced only
	 * in those actions, so it must be set before they run.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation and saving. Cancel and initialize clear
	 * it.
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
	private final JTextField jTextFieldShpFolder = new JTextField();
	private final JButton jButtonShpFolder = new JButton("選択...");
	private final JPanel jPanelShpFolder = new JPanel();
	private final JTextField jTextFieldDmFolder = new JTextField();
	private final JButton jButtonDmFolder = new JButton("選択...");
	private final JPanel jPanelDmFolder = new JPanel();
	/**
	 * Its selected index is all getCoordSystem uses, so the order in which SwingUtil fills it
	 * determines the returned number.
	 */
	private final JComboBox<String> jComboBoxCoordSystem = new JComboBox<String>();
	private final JPanel jPanelCoordSystem = new JPanel();
	/**
	 * Holds the level values as text; getMapLevel parses the selected item back to an int.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>();
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * Selected by default in jbInit; a stored setting read in the constructor can replace that
	 * default.
	 */
	private final JCheckBox jCheckBoxContourKubun = new JCheckBox("等高線の分類コードはCD_KUBUNを使う(使わない場合は標高値から決める)");
	private final JCheckBox jCheckBoxIgnore10301 = new JCheckBox("地物型10301を変換しない");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldTitleName = new JTextField();
	private final JPanel jPanelTitleName = new JPanel();
	private final JTextField jTextFieldCreateDate = new JTextField();
	private final JPanel jPanelCreateDate = new JPanel();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JTextField jTextFieldInputDevice = new JTextField();
	private final JPanel jPanelInputDevice = new JPanel();
	private final JTextField jTextFieldPublicNumber = new JTextField();
	private final JPanel jPanelPublicNumber = new JPanel();
	private final JTextField jTextFieldWorkOrganization = new JTextField();
	private final JPanel jPanelWorkOrganization = new JPanel();
	private final JTextField jTextFieldResultRecog = new JTextField();
	private final JPanel jPanelResultRecog = new JPanel();
	private final JTextField jTextFieldSheetRecog = new JTextField();
	private final JPanel jPanelSheetRecog = new JPanel();
	private final JTextField jTextFieldTransRecog = new JTextField();
	private final JPanel jPanelTransRecog = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldGetDate = new JTextField();
	private final JPanel jPanelGetDate = new JPanel();
	private final JTextField jTextFieldPreciseKind0 = new JTextField();
	private final JPanel jPanelPreciseKind0 = new JPanel();
	private final JTextField jTextFieldPreciseKind1 = new JTextField();
	private final JPanel jPanelPreciseKind1 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldCenterBigCode = new JTextField();
	private final JPanel jPanelCenterBigCode = new JPanel();
	private final JTextField jTextFieldCenterMidCode = new JTextField();
	private final JPanel jPanelCenterMidCode = new JPanel();
	private final JTextField jTextFieldGpsCode = new JTextField();
	private final JPanel jPanelGpsCode = new JPanel();
	private final JTextField jTextFieldSmallOutCode = new JTextField();
	private final JPanel jPanelSmallOutCode = new JPanel();
	private final JTextField jTextFieldDamCode = new JTextField();
	private final JPanel jPanelDamCode = new JPanel();
	private final JTextField jTextFieldRoadWidthCode = new JTextField();
	private final JPanel jPanelRoadWidthCode = new JPanel();
	private final JTextField jTextFieldBoundPostCode = new JTextField();
	private final JPanel jPanelBoundPostCode = new JPanel();
	private final JTextField jTextFieldProtectFenceCode = new JTextField();
	private final JPanel jPanelProtectFenceCode = new JPanel();
	private final JTextField jTextFieldPoleMiscCode = new JTextField();
	private final JPanel jPanelPoleMiscCode = new JPanel();
	private final JTextField jTextFieldManholeMiscCode = new JTextField();
	private final JPanel jPanelManholeMiscCode = new JPanel();
	private final JTextField jTextFieldKiloPostCode = new JTextField();
	private final JPanel jPanelKiloPostCode = new JPanel();
	private final JTextField jTextFieldAnnotationCode = new JTextField();
	private final JPanel jPanelAnnotationCode = new JPanel();
	private final JTextField jTextFieldRoadFlagCode = new JTextField();
	private final JPanel jPanelRoadFlagCode = new JPanel();
	private final JTextField jTextFieldRoadAnnotationCode = new JTextField();
	private final JPanel jPanelRoadAnnotationCode = new JPanel();
	private final JTextField jTextFieldHelpCode = new JTextField();
	private final JPanel jPanelHelpCode = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldAnnotationHeight = new JTextField();
	private final JPanel jPanelAnnotationHeight = new JPanel();
	private final JTextField jTextFieldRoadFlagHeight = new JTextField();
	private final JPanel jPanelRoadFlagHeight = new JPanel();
	private final JTextField jTextFieldRoadAnnotationHeight = new JTextField();
	private final JPanel jPanelRoadAnnotationHeight = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CommonConvertDmDialog(String menuName, AppMediator appMediator) {
		// appMediator is stored before jbInit so the listeners it attaches can reach the frame.
		// Settings are read after jbInit so stored values override the hard-coded defaults, and
		// pack comes last.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the controls is only printed. Construction continues to load
		// settings and pack, so the dialog may then be incomplete.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until a button disposes the dialog; isOK
		// and the getters are read after that.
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
				DialogHelp.processHelp("CommonConvertDmDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Two columns with as many rows as needed. The five sections fill three rows, and the last
		// row holds only the text-height section.
		jPanelCenter.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelShpFolder.setLayout(new BorderLayout(0, 0));
		jPanelShpFolder.add(new JLabel("シェープファイルのフォルダ(入力) "), BorderLayout.WEST);
		jPanelShpFolder.add(jTextFieldShpFolder, BorderLayout.CENTER);
		jPanelShpFolder.add(jButtonShpFolder, BorderLayout.EAST);
		// The text field is passed to the chooser, and it is that field, not a stored File, that
		// getShpFolder, checkValid and the settings use, so typed and chosen paths are handled the
		// same way.
		jButtonShpFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldShpFolder, 0, appMediator.getLandFrame());
			}
		});
		jPanelDmFolder.setLayout(new BorderLayout(0, 0));
		jPanelDmFolder.add(new JLabel("DMファイルのフォルダ(出力) "), BorderLayout.WEST);
		jPanelDmFolder.add(jTextFieldDmFolder, BorderLayout.CENTER);
		jPanelDmFolder.add(jButtonDmFolder, BorderLayout.EAST);
		// Same pattern as the input folder; the output folder is also kept only as the text of its
		// field.
		jButtonDmFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldDmFolder, appMediator.getLandFrame());
			}
		});
		// getCoordSystem adds 1 to the selected index, so the number it returns depends on the
		// order in which this call fills the items.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystem);
		jPanelCoordSystem.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystem.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystem.add(jComboBoxCoordSystem, BorderLayout.CENTER);
		// Each item must be a plain integer string, because getMapLevel parses the selected item.
		// Index 2 makes "2500" the default until a stored setting replaces it.
		jComboBoxMapLevel.addItem("500");
		jComboBoxMapLevel.addItem("1000");
		jComboBoxMapLevel.addItem("2500");
		jComboBoxMapLevel.addItem("5000");
		jComboBoxMapLevel.addItem("10000");
		jComboBoxMapLevel.setSelectedIndex(2);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		jCheckBoxContourKubun.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "入出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Single-column grid of six rows, one per child added below; the row count must follow the
		// number of children.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelShpFolder);
		jPanelSection0.add(jPanelDmFolder);
		jPanelSection0.add(jPanelCoordSystem);
		jPanelSection0.add(jPanelMapLevel);
		jPanelSection0.add(jCheckBoxContourKubun);
		jPanelSection0.add(jCheckBoxIgnore10301);
		jPanelCenter.add(jPanelSection0);
		jPanelTitleName.setLayout(new BorderLayout(0, 0));
		jPanelTitleName.add(new JLabel("図面タイトル名(15文字まで) "), BorderLayout.WEST);
		jPanelTitleName.add(jTextFieldTitleName, BorderLayout.CENTER);
		// Header text fields start empty. The length limits shown in their labels are not enforced
		// on input; getLimitedText applies them when the value is read.
		jTextFieldTitleName.setText("");
		jPanelCreateDate.setLayout(new BorderLayout(0, 0));
		jPanelCreateDate.add(new JLabel("作成年月(YYMM)(4文字まで) "), BorderLayout.WEST);
		jPanelCreateDate.add(jTextFieldCreateDate, BorderLayout.CENTER);
		jTextFieldCreateDate.setText("");
		jPanelSurveyDate.setLayout(new BorderLayout(0, 0));
		jPanelSurveyDate.add(new JLabel("測量年月(YYMM)(4文字まで) "), BorderLayout.WEST);
		jPanelSurveyDate.add(jTextFieldSurveyDate, BorderLayout.CENTER);
		jTextFieldSurveyDate.setText("");
		jPanelInputDevice.setLayout(new BorderLayout(0, 0));
		jPanelInputDevice.add(new JLabel("入力装置(15文字まで) "), BorderLayout.WEST);
		jPanelInputDevice.add(jTextFieldInputDevice, BorderLayout.CENTER);
		jTextFieldInputDevice.setText("");
		jPanelPublicNumber.setLayout(new BorderLayout(0, 0));
		jPanelPublicNumber.add(new JLabel("公共測量承認番号(15文字まで) "), BorderLayout.WEST);
		jPanelPublicNumber.add(jTextFieldPublicNumber, BorderLayout.CENTER);
		jTextFieldPublicNumber.setText("");
		jPanelWorkOrganization.setLayout(new BorderLayout(0, 0));
		jPanelWorkOrganization.add(new JLabel("作業機関名(20文字まで) "), BorderLayout.WEST);
		jPanelWorkOrganization.add(jTextFieldWorkOrganization, BorderLayout.CENTER);
		jTextFieldWorkOrganization.setText("");
		jPanelResultRecog.setLayout(new BorderLayout(0, 0));
		jPanelResultRecog.add(new JLabel("成果識別(0～9) "), BorderLayout.WEST);
		jPanelResultRecog.add(jTextFieldResultRecog, BorderLayout.CENTER);
		// The identifier fields start at "0" and are checked only as integers when OK is pressed.
		jTextFieldResultRecog.setText("0");
		jPanelSheetRecog.setLayout(new BorderLayout(0, 0));
		jPanelSheetRecog.add(new JLabel("図郭識別(0～9) "), BorderLayout.WEST);
		jPanelSheetRecog.add(jTextFieldSheetRecog, BorderLayout.CENTER);
		jTextFieldSheetRecog.setText("0");
		jPanelTransRecog.setLayout(new BorderLayout(0, 0));
		jPanelTransRecog.add(new JLabel("転位識別(0～9) "), BorderLayout.WEST);
		jPanelTransRecog.add(jTextFieldTransRecog, BorderLayout.CENTER);
		jTextFieldTransRecog.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "図郭レコード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows for the nine header fields, in the same order as their getters and as the
		// checks in checkValid.
		jPanelSection1.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection1.add(jPanelTitleName);
		jPanelSection1.add(jPanelCreateDate);
		jPanelSection1.add(jPanelSurveyDate);
		jPanelSection1.add(jPanelInputDevice);
		jPanelSection1.add(jPanelPublicNumber);
		jPanelSection1.add(jPanelWorkOrganization);
		jPanelSection1.add(jPanelResultRecog);
		jPanelSection1.add(jPanelSheetRecog);
		jPanelSection1.add(jPanelTransRecog);
		jPanelCenter.add(jPanelSection1);
		jPanelGetDate.setLayout(new BorderLayout(0, 0));
		jPanelGetDate.add(new JLabel("取得年月(YYMM)(4文字まで) "), BorderLayout.WEST);
		jPanelGetDate.add(jTextFieldGetDate, BorderLayout.CENTER);
		jTextFieldGetDate.setText("");
		jPanelPreciseKind0.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind0.add(new JLabel("精度区分(取得) "), BorderLayout.WEST);
		jPanelPreciseKind0.add(jTextFieldPreciseKind0, BorderLayout.CENTER);
		// The accuracy fields start at "0" and, like the identifiers, are checked as integers and
		// parsed by their getters on each call.
		jTextFieldPreciseKind0.setText("0");
		jPanelPreciseKind1.setLayout(new BorderLayout(0, 0));
		jPanelPreciseKind1.add(new JLabel("精度区分(位置) "), BorderLayout.WEST);
		jPanelPreciseKind1.add(jTextFieldPreciseKind1, BorderLayout.CENTER);
		jTextFieldPreciseKind1.setText("0");
		jPanelSection2.setBorder(new TitledBorder(null, "要素レコード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelGetDate);
		jPanelSection2.add(jPanelPreciseKind0);
		jPanelSection2.add(jPanelPreciseKind1);
		jPanelCenter.add(jPanelSection2);
		jPanelCenterBigCode.setLayout(new BorderLayout(0, 0));
		jPanelCenterBigCode.add(new JLabel("道路中心線(大)の分類コード "), BorderLayout.WEST);
		jPanelCenterBigCode.add(jTextFieldCenterBigCode, BorderLayout.CENTER);
		// Default classification codes. Each is only a starting value, replaced by any stored
		// setting and editable by the user, and validated as an integer on OK.
		jTextFieldCenterBigCode.setText("2505");
		jPanelCenterMidCode.setLayout(new BorderLayout(0, 0));
		jPanelCenterMidCode.add(new JLabel("道路中心線(中)の分類コード "), BorderLayout.WEST);
		jPanelCenterMidCode.add(jTextFieldCenterMidCode, BorderLayout.CENTER);
		jTextFieldCenterMidCode.setText("2505");
		jPanelGpsCode.setLayout(new BorderLayout(0, 0));
		jPanelGpsCode.add(new JLabel("GPSの分類コード "), BorderLayout.WEST);
		jPanelGpsCode.add(jTextFieldGpsCode, BorderLayout.CENTER);
		jTextFieldGpsCode.setText("7308");
		jPanelSmallOutCode.setLayout(new BorderLayout(0, 0));
		jPanelSmallOutCode.add(new JLabel("小物体(屋外)の分類コード "), BorderLayout.WEST);
		jPanelSmallOutCode.add(jTextFieldSmallOutCode, BorderLayout.CENTER);
		jTextFieldSmallOutCode.setText("4202");
		jPanelDamCode.setLayout(new BorderLayout(0, 0));
		jPanelDamCode.add(new JLabel("ダムの分類コード "), BorderLayout.WEST);
		jPanelDamCode.add(jTextFieldDamCode, BorderLayout.CENTER);
		jTextFieldDamCode.setText("5225");
		jPanelRoadWidthCode.setLayout(new BorderLayout(0, 0));
		jPanelRoadWidthCode.add(new JLabel("道路幅員の分類コード "), BorderLayout.WEST);
		jPanelRoadWidthCode.add(jTextFieldRoadWidthCode, BorderLayout.CENTER);
		jTextFieldRoadWidthCode.setText("8261");
		jPanelBoundPostCode.setLayout(new BorderLayout(0, 0));
		jPanelBoundPostCode.add(new JLabel("境界杭の分類コード "), BorderLayout.WEST);
		jPanelBoundPostCode.add(jTextFieldBoundPostCode, BorderLayout.CENTER);
		jTextFieldBoundPostCode.setText("4211");
		jPanelProtectFenceCode.setLayout(new BorderLayout(0, 0));
		jPanelProtectFenceCode.add(new JLabel("防護柵の分類コード "), BorderLayout.WEST);
		jPanelProtectFenceCode.add(jTextFieldProtectFenceCode, BorderLayout.CENTER);
		jTextFieldProtectFenceCode.setText("6132");
		jPanelPoleMiscCode.setLayout(new BorderLayout(0, 0));
		jPanelPoleMiscCode.add(new JLabel("電柱(その他)の分類コード "), BorderLayout.WEST);
		jPanelPoleMiscCode.add(jTextFieldPoleMiscCode, BorderLayout.CENTER);
		jTextFieldPoleMiscCode.setText("8141");
		jPanelManholeMiscCode.setLayout(new BorderLayout(0, 0));
		jPanelManholeMiscCode.add(new JLabel("マンホール(その他)の分類コード "), BorderLayout.WEST);
		jPanelManholeMiscCode.add(jTextFieldManholeMiscCode, BorderLayout.CENTER);
		jTextFieldManholeMiscCode.setText("4101");
		jPanelKiloPostCode.setLayout(new BorderLayout(0, 0));
		jPanelKiloPostCode.add(new JLabel("キロポストの分類コード "), BorderLayout.WEST);
		jPanelKiloPostCode.add(jTextFieldKiloPostCode, BorderLayout.CENTER);
		jTextFieldKiloPostCode.setText("2255");
		jPanelAnnotationCode.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationCode.add(new JLabel("注記の分類コード "), BorderLayout.WEST);
		jPanelAnnotationCode.add(jTextFieldAnnotationCode, BorderLayout.CENTER);
		jTextFieldAnnotationCode.setText("8181");
		jPanelRoadFlagCode.setLayout(new BorderLayout(0, 0));
		jPanelRoadFlagCode.add(new JLabel("道路標識の分類コード "), BorderLayout.WEST);
		jPanelRoadFlagCode.add(jTextFieldRoadFlagCode, BorderLayout.CENTER);
		jTextFieldRoadFlagCode.setText("2242");
		jPanelRoadAnnotationCode.setLayout(new BorderLayout(0, 0));
		jPanelRoadAnnotationCode.add(new JLabel("道路名称の分類コード "), BorderLayout.WEST);
		jPanelRoadAnnotationCode.add(jTextFieldRoadAnnotationCode, BorderLayout.CENTER);
		jTextFieldRoadAnnotationCode.setText("8121");
		jPanelHelpCode.setLayout(new BorderLayout(0, 0));
		jPanelHelpCode.add(new JLabel("分類コードのない注記の分類コード "), BorderLayout.WEST);
		jPanelHelpCode.add(jTextFieldHelpCode, BorderLayout.CENTER);
		jTextFieldHelpCode.setText("8000");
		jPanelSection3.setBorder(new TitledBorder(null, "分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Fifteen rows for the fifteen code rows added below; the count must track the number of
		// children.
		jPanelSection3.setLayout(new GridLayout(15, 1, 0, 0));
		jPanelSection3.add(jPanelCenterBigCode);
		jPanelSection3.add(jPanelCenterMidCode);
		jPanelSection3.add(jPanelGpsCode);
		jPanelSection3.add(jPanelSmallOutCode);
		jPanelSection3.add(jPanelDamCode);
		jPanelSection3.add(jPanelRoadWidthCode);
		jPanelSection3.add(jPanelBoundPostCode);
		jPanelSection3.add(jPanelProtectFenceCode);
		jPanelSection3.add(jPanelPoleMiscCode);
		jPanelSection3.add(jPanelManholeMiscCode);
		jPanelSection3.add(jPanelKiloPostCode);
		jPanelSection3.add(jPanelAnnotationCode);
		jPanelSection3.add(jPanelRoadFlagCode);
		jPanelSection3.add(jPanelRoadAnnotationCode);
		jPanelSection3.add(jPanelHelpCode);
		jPanelCenter.add(jPanelSection3);
		jPanelAnnotationHeight.setLayout(new BorderLayout(0, 0));
		jPanelAnnotationHeight.add(new JLabel("注記の字高 "), BorderLayout.WEST);
		jPanelAnnotationHeight.add(jTextFieldAnnotationHeight, BorderLayout.CENTER);
		// Heights are decimal text and must pass checkPositiveDouble on OK; the section title
		// gives millimetres as the unit.
		jTextFieldAnnotationHeight.setText("2.5");
		jPanelRoadFlagHeight.setLayout(new BorderLayout(0, 0));
		jPanelRoadFlagHeight.add(new JLabel("道路標識の字高 "), BorderLayout.WEST);
		jPanelRoadFlagHeight.add(jTextFieldRoadFlagHeight, BorderLayout.CENTER);
		jTextFieldRoadFlagHeight.setText("2.0");
		jPanelRoadAnnotationHeight.setLayout(new BorderLayout(0, 0));
		jPanelRoadAnnotationHeight.add(new JLabel("道路名称の字高 "), BorderLayout.WEST);
		jPanelRoadAnnotationHeight.add(jTextFieldRoadAnnotationHeight, BorderLayout.CENTER);
		jTextFieldRoadAnnotationHeight.setText("3.0");
		jPanelSection4.setBorder(new TitledBorder(null, "字高(mm)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection4.add(jPanelAnnotationHeight);
		jPanelSection4.add(jPanelRoadFlagHeight);
		jPanelSection4.add(jPanelRoadAnnotationHeight);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by menuName is made on every call. On read, the file loads before
		// the controls are filled; on write, the controls are copied in before the file is saved,
		// and this order must hold. Problems with an explicitly chosen file go to
		// appMediator.getLandReport(); the default-file path takes no report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the control's field name, so renaming a key stops older saved values from
		// loading. Every input control, including the folders and combo boxes, is stored.
		dialogInit.updateIni(jTextFieldShpFolder, "jTextFieldShpFolder", isRead);
		dialogInit.updateIni(jTextFieldDmFolder, "jTextFieldDmFolder", isRead);
		// Combo boxes use an overload with an extra null argument; a stored value replaces the
		// selection set in jbInit.
		dialogInit.updateIni(jComboBoxCoordSystem, "jComboBoxCoordSystem", null, isRead);
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		dialogInit.updateIni(jCheckBoxContourKubun, "jCheckBoxContourKubun", isRead);
		dialogInit.updateIni(jCheckBoxIgnore10301, "jCheckBoxIgnore10301", isRead);
		dialogInit.updateIni(jTextFieldTitleName, "jTextFieldTitleName", isRead);
		dialogInit.updateIni(jTextFieldCreateDate, "jTextFieldCreateDate", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", isRead);
		dialogInit.updateIni(jTextFieldInputDevice, "jTextFieldInputDevice", isRead);
		dialogInit.updateIni(jTextFieldPublicNumber, "jTextFieldPublicNumber", isRead);
		dialogInit.updateIni(jTextFieldWorkOrganization, "jTextFieldWorkOrganization", isRead);
		dialogInit.updateIni(jTextFieldResultRecog, "jTextFieldResultRecog", isRead);
		dialogInit.updateIni(jTextFieldSheetRecog, "jTextFieldSheetRecog", isRead);
		dialogInit.updateIni(jTextFieldTransRecog, "jTextFieldTransRecog", isRead);
		dialogInit.updateIni(jTextFieldGetDate, "jTextFieldGetDate", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind0, "jTextFieldPreciseKind0", isRead);
		dialogInit.updateIni(jTextFieldPreciseKind1, "jTextFieldPreciseKind1", isRead);
		dialogInit.updateIni(jTextFieldCenterBigCode, "jTextFieldCenterBigCode", isRead);
		dialogInit.updateIni(jTextFieldCenterMidCode, "jTextFieldCenterMidCode", isRead);
		dialogInit.updateIni(jTextFieldGpsCode, "jTextFieldGpsCode", isRead);
		dialogInit.updateIni(jTextFieldSmallOutCode, "jTextFieldSmallOutCode", isRead);
		dialogInit.updateIni(jTextFieldDamCode, "jTextFieldDamCode", isRead);
		dialogInit.updateIni(jTextFieldRoadWidthCode, "jTextFieldRoadWidthCode", isRead);
		dialogInit.updateIni(jTextFieldBoundPostCode, "jTextFieldBoundPostCode", isRead);
		dialogInit.updateIni(jTextFieldProtectFenceCode, "jTextFieldProtectFenceCode", isRead);
		dialogInit.updateIni(jTextFieldPoleMiscCode, "jTextFieldPoleMiscCode", isRead);
		dialogInit.updateIni(jTextFieldManholeMiscCode, "jTextFieldManholeMiscCode", isRead);
		dialogInit.updateIni(jTextFieldKiloPostCode, "jTextFieldKiloPostCode", isRead);
		dialogInit.updateIni(jTextFieldAnnotationCode, "jTextFieldAnnotationCode", isRead);
		dialogInit.updateIni(jTextFieldRoadFlagCode, "jTextFieldRoadFlagCode", isRead);
		dialogInit.updateIni(jTextFieldRoadAnnotationCode, "jTextFieldRoadAnnotationCode", isRead);
		dialogInit.updateIni(jTextFieldHelpCode, "jTextFieldHelpCode", isRead);
		dialogInit.updateIni(jTextFieldAnnotationHeight, "jTextFieldAnnotationHeight", isRead);
		dialogInit.updateIni(jTextFieldRoadFlagHeight, "jTextFieldRoadFlagHeight", isRead);
		dialogInit.updateIni(jTextFieldRoadAnnotationHeight, "jTextFieldRoadAnnotationHeight", isRead);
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
		// Only resets isOK. All field values persist across showings of the same instance, so the
		// previous run's entries are shown again.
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
	 * シェープファイルのフォルダ(入力)
	 * @return String
	 */
	String getShpFolder() {
		// Returned exactly as typed or chosen, with no trimming; checkValid has only required it
		// to pass checkString.
		return jTextFieldShpFolder.getText();
	}

	/**
	 * DMファイルのフォルダ(出力)
	 * @return String
	 */
	String getDmFolder() {
		return jTextFieldDmFolder.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystem() {
		// The combo index is zero-based, so the first item gives 1 and the second gives 2.
		return jComboBoxCoordSystem.getSelectedIndex() + 1;
	}

	/**
	 * 等高線の分類コードはCD_KUBUNを使う(使わない場合は標高値から決める) の場合true
	 * @return boolean
	 */
	boolean isContourKubun() {
		return jCheckBoxContourKubun.isSelected();
	}

	/**
	 * 地物型10301を変換しない の場合true
	 * @return boolean
	 */
	boolean isIgnore10301() {
		return jCheckBoxIgnore10301.isSelected();
	}

	/**
	 * 成果識別(0～9)
	 * @return int
	 */
	int getResultRecog() {
		// Parsed on each call. After a successful OK the text has passed checkInt, so the default
		// "0" gives 0.
		return StringUtil.parseInt(jTextFieldResultRecog.getText());
	}

	/**
	 * 図郭識別(0～9)
	 * @return int
	 */
	int getSheetRecog() {
		return StringUtil.parseInt(jTextFieldSheetRecog.getText());
	}

	/**
	 * 転位識別(0～9)
	 * @return int
	 */
	int getTransRecog() {
		return StringUtil.parseInt(jTextFieldTransRecog.getText());
	}

	/**
	 * 精度区分(取得)
	 * @return int
	 */
	int getPreciseKind0() {
		// Same parsing as the identifiers; the two accuracy values are kept in separate fields and
		// getters.
		return StringUtil.parseInt(jTextFieldPreciseKind0.getText());
	}

	/**
	 * 精度区分(位置)
	 * @return int
	 */
	int getPreciseKind1() {
		return StringUtil.parseInt(jTextFieldPreciseKind1.getText());
	}

	/**
	 * 道路中心線(大)の分類コード
	 * @return int
	 */
	int getCenterBigCode() {
		// Each code getter parses its field on every call. After OK the text has passed checkInt,
		// so the default "2505" gives 2505.
		return StringUtil.parseInt(jTextFieldCenterBigCode.getText());
	}

	/**
	 * 道路中心線(中)の分類コード
	 * @return int
	 */
	int getCenterMidCode() {
		return StringUtil.parseInt(jTextFieldCenterMidCode.getText());
	}

	/**
	 * GPSの分類コード
	 * @return int
	 */
	int getGpsCode() {
		return StringUtil.parseInt(jTextFieldGpsCode.getText());
	}

	/**
	 * 小物体(屋外)の分類コード
	 * @return int
	 */
	int getSmallOutCode() {
		return StringUtil.parseInt(jTextFieldSmallOutCode.getText());
	}

	/**
	 * ダムの分類コード
	 * @return int
	 */
	int getDamCode() {
		return StringUtil.parseInt(jTextFieldDamCode.getText());
	}

	/**
	 * 道路幅員の分類コード
	 * @return int
	 */
	int getRoadWidthCode() {
		return StringUtil.parseInt(jTextFieldRoadWidthCode.getText());
	}

	/**
	 * 境界杭の分類コード
	 * @return int
	 */
	int getBoundPostCode() {
		return StringUtil.parseInt(jTextFieldBoundPostCode.getText());
	}

	/**
	 * 防護柵の分類コード
	 * @return int
	 */
	int getProtectFenceCode() {
		return StringUtil.parseInt(jTextFieldProtectFenceCode.getText());
	}

	/**
	 * 電柱(その他)の分類コード
	 * @return int
	 */
	int getPoleMiscCode() {
		return StringUtil.parseInt(jTextFieldPoleMiscCode.getText());
	}

	/**
	 * マンホール(その他)の分類コード
	 * @return int
	 */
	int getManholeMiscCode() {
		return StringUtil.parseInt(jTextFieldManholeMiscCode.getText());
	}

	/**
	 * キロポストの分類コード
	 * @return int
	 */
	int getKiloPostCode() {
		return StringUtil.parseInt(jTextFieldKiloPostCode.getText());
	}

	/**
	 * 注記の分類コード
	 * @return int
	 */
	int getAnnotationCode() {
		return StringUtil.parseInt(jTextFieldAnnotationCode.getText());
	}

	/**
	 * 道路標識の分類コード
	 * @return int
	 */
	int getRoadFlagCode() {
		return StringUtil.parseInt(jTextFieldRoadFlagCode.getText());
	}

	/**
	 * 道路名称の分類コード
	 * @return int
	 */
	int getRoadAnnotationCode() {
		return StringUtil.parseInt(jTextFieldRoadAnnotationCode.getText());
	}

	/**
	 * 分類コードのない注記の分類コード
	 * @return int
	 */
	int getHelpCode() {
		// Parsed like the other codes and validated the same way on OK.
		return StringUtil.parseInt(jTextFieldHelpCode.getText());
	}

	/**
	 * 注記の字高
	 * @return double
	 */
	double getAnnotationHeight() {
		// Parsed as a double on each call. After OK it has passed checkPositiveDouble, so the
		// default "2.5" gives 2.5.
		return StringUtil.parseDouble(jTextFieldAnnotationHeight.getText());
	}

	/**
	 * 道路標識の字高
	 * @return double
	 */
	double getRoadFlagHeight() {
		return StringUtil.parseDouble(jTextFieldRoadFlagHeight.getText());
	}

	/**
	 * 道路名称の字高
	 * @return double
	 */
	double getRoadAnnotationHeight() {
		return StringUtil.parseDouble(jTextFieldRoadAnnotationHeight.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks the fields in on-screen order and stops at the first failure, so one OK press
		// shows at most one warning. Folders need only pass checkString, the identifiers,
		// accuracies and codes must be integers, and the heights must be positive decimals. Header
		// text and date fields are not checked here, because getLimitedText enforces their length
		// when they are read.
		if (!SwingUtil.checkString(menuName, "シェープファイルのフォルダ", jTextFieldShpFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DMファイルのフォルダ", jTextFieldDmFolder)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "成果識別(0～9)", jTextFieldResultRecog, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "図郭識別(0～9)", jTextFieldSheetRecog, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "転位識別(0～9)", jTextFieldTransRecog, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "精度区分(取得)", jTextFieldPreciseKind0, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "精度区分(位置)", jTextFieldPreciseKind1, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "道路中心線(大)の分類コード", jTextFieldCenterBigCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "道路中心線(中)の分類コード", jTextFieldCenterMidCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "GPSの分類コード", jTextFieldGpsCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "小物体(屋外)の分類コード", jTextFieldSmallOutCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "ダムの分類コード", jTextFieldDamCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "道路幅員の分類コード", jTextFieldRoadWidthCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "境界杭の分類コード", jTextFieldBoundPostCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "防護柵の分類コード", jTextFieldProtectFenceCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "電柱(その他)の分類コード", jTextFieldPoleMiscCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "マンホール(その他)の分類コード", jTextFieldManholeMiscCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "キロポストの分類コード", jTextFieldKiloPostCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "注記の分類コード", jTextFieldAnnotationCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "道路標識の分類コード", jTextFieldRoadFlagCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "道路名称の分類コード", jTextFieldRoadAnnotationCode, true)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "分類コードのない注記の分類コード", jTextFieldHelpCode, true)) {
			return false;
		}
		// The heights get a stricter check than the integer fields: the value must be a positive
		// number, not just parseable.
		if (!SwingUtil.checkPositiveDouble(menuName, "注記の字高", jTextFieldAnnotationHeight)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "道路標識の字高", jTextFieldRoadFlagHeight)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "道路名称の字高", jTextFieldRoadAnnotationHeight)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Offsets the parent's top-left corner by half the size difference, then clamps the result
		// to the screen. For example, a parent at (0, 0) sized 1024x768 with a dialog of 1200x900
		// gives an offset of (-88, -66), which the clamp turns into (0, 0). The method needs pack
		// to have run, since it reads getSize.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Max is applied outermost, so a dialog wider or taller than the screen is pinned at the
		// left or top edge instead of being pushed off it.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field leaves the dialog open with isOK unchanged. Settings are saved before
		// isOK is set and the dialog is disposed, so the next construction starts from the
		// accepted values.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so edits remain in this instance's controls but are not written to the
		// settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written. A chosen file is written
		// with only that path, leaving the default settings file untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace every stored control, including both folders. Unlike the contour
		// dialog, no control is enabled or disabled by outside state, so nothing needs adjusting
		// after the load.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 図面タイトル名 (15文字を超える場合は報告して先頭の15文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getTitleName(Reportable reportable) {
		// The limit and caption are passed to getLimitedText, which warns on each call with
		// over-long text, so calling a getter twice repeats the warning.
		return getLimitedText(jTextFieldTitleName, "図面タイトル名", 15, reportable);
	}

	/**
	 * 作成年月(YYMM) (4文字を超える場合は報告して先頭の4文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getCreateDate(Reportable reportable) {
		// Only the length is enforced, not the YYMM form; for example, "12345" is cut to "1234"
		// with a warning, and "AB" is returned unchanged.
		return getLimitedText(jTextFieldCreateDate, "作成年月(YYMM)", 4, reportable);
	}

	/**
	 * 測量年月(YYMM) (4文字を超える場合は報告して先頭の4文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getSurveyDate(Reportable reportable) {
		return getLimitedText(jTextFieldSurveyDate, "測量年月(YYMM)", 4, reportable);
	}

	/**
	 * 入力装置 (15文字を超える場合は報告して先頭の15文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getInputDevice(Reportable reportable) {
		return getLimitedText(jTextFieldInputDevice, "入力装置", 15, reportable);
	}

	/**
	 * 公共測量承認番号 (15文字を超える場合は報告して先頭の15文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getPublicNumber(Reportable reportable) {
		return getLimitedText(jTextFieldPublicNumber, "公共測量承認番号", 15, reportable);
	}

	/**
	 * 作業機関名 (20文字を超える場合は報告して先頭の20文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getWorkOrganization(Reportable reportable) {
		// The limit is 20 here, against 15 or 4 for the other header fields, matching the label
		// set in jbInit.
		return getLimitedText(jTextFieldWorkOrganization, "作業機関名", 20, reportable);
	}

	/**
	 * 取得年月(YYMM) (4文字を超える場合は報告して先頭の4文字)
	 * @param reportable 報告先
	 * @return String
	 */
	String getGetDate(Reportable reportable) {
		// Same rule as the other four-character fields: the value is trimmed and reported when
		// read, never on OK.
		return getLimitedText(jTextFieldGetDate, "取得年月(YYMM)", 4, reportable);
	}

	/**
	 * 文字数を制限した入力文字列
	 */
	private static String getLimitedText(JTextField jTextField, String caption, int maxLength, Reportable reportable) {
		// Length is counted in Java chars, so each full-width Japanese character counts as one,
		// and text of length maxLength or less is returned unchanged. For example, "ABCDEFG" with
		// maxLength 4 reports a warning naming the caption and the full text, then returns "ABCD".
		String text = jTextField.getText();
		if (text.length() <= maxLength) {
			return text;
		}
		// A null reportable is allowed; the text is still cut, but no warning is given.
		if (reportable != null) {
			reportable.report(Reportable.WARNING, caption + "[" + text + "]は" + maxLength + "文字までなので、先頭の" + maxLength + "文字を使います");
		}
		return text.substring(0, maxLength);
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// Parses the selected item's text; for example, "2500" gives 2500. This works because
		// every item added in jbInit is a plain integer string.
		return StringUtil.parseInt((String) jComboBoxMapLevel.getSelectedItem());
	}
}
