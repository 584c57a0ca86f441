/*
 * Collects the settings for a watershed run from elevation-model XML. Inputs are the folder, the
 * mesh size (1, 5 or 10 m), the coordinate system, a point-sampling ratio, sink filling and a lake
 * surface elevation. The run ends at one of four kinds of final target (a coordinate, the selected
 * polygon, a polygon file or a polyline file) plus an outward offset. Optional shapefile, DXF, KML
 * and LAS output paths complete the form. The constructor builds the modal form, restores the last
 * saved settings over the built-in defaults, and packs it. OK validates, saves the values as the
 * new defaults and sets isOK; the caller then reads the getters.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 数値標高モデルから流域 の ダイアログ
 */
class FGDDem2XyFlowingDown1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used in three places: the window title, the settings-store name passed to DialogInit, and
	 * the title argument of validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after validation and the default save succeed in processButtonOk. Cancel and
	 * initialize set it false.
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
	private final JTextField jTextFieldOpenXml = new JTextField(30);
	private final JButton jButtonOpenXml = new JButton("選択...");
	private final JPanel jPanelOpenXml = new JPanel();
	private final ButtonGroup buttonGroupMeshSize = new ButtonGroup();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JRadioButton jRadioButtonMeshSize01 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize05 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshSize10 = new JRadioButton("10mメッシュ(標高)");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Groups the ten sampling buttons so exactly one ratio is chosen; getSamplingPitch turns that
	 * choice into a number.
	 */
	private final ButtonGroup buttonGroupSampling = new ButtonGroup();
	private final JPanel jPanelSampling = new JPanel();
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton("1/1");
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton("1/4");
	private final JRadioButton jRadioButtonSampling003 = new JRadioButton("1/9");
	private final JRadioButton jRadioButtonSampling004 = new JRadioButton("1/16");
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton("1/25");
	private final JRadioButton jRadioButtonSampling006 = new JRadioButton("1/36");
	private final JRadioButton jRadioButtonSampling007 = new JRadioButton("1/49");
	private final JRadioButton jRadioButtonSampling008 = new JRadioButton("1/64");
	private final JRadioButton jRadioButtonSampling009 = new JRadioButton("1/81");
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton("1/100");
	private final JCheckBox jCheckBoxPadding = new JCheckBox("窪地の穴埋めをする");
	/**
	 * Free text parsed by getLakeElevation. Its label treats -999 or lower as no lake, and it
	 * starts at -999.0 in jbInit.
	 */
	private final JTextField jTextFieldLakeElevation = new JTextField(10);
	private final JPanel jPanelLakeElevation = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Decides which of the final-target inputs below applies. All of them stay visible and
	 * editable whatever is chosen.
	 */
	private final ButtonGroup buttonGroupFinal = new ButtonGroup();
	private final JPanel jPanelFinal = new JPanel();
	private final JRadioButton jRadioButtonFinalCoord = new JRadioButton("座標");
	private final JRadioButton jRadioButtonFinalSelectedPolygon = new JRadioButton("選択した範囲(ポリゴン)");
	private final JRadioButton jRadioButtonFinalFilePolygon = new JRadioButton("ファイルのポリゴン");
	private final JRadioButton jRadioButtonFinalFilePolyline = new JRadioButton("ファイルのポリライン");
	private final JTextField jTextFieldFinalCoordX = new JTextField(10);
	private final JPanel jPanelFinalCoordX = new JPanel();
	private final JTextField jTextFieldFinalCoordY = new JTextField(10);
	private final JPanel jPanelFinalCoordY = new JPanel();
	private final JTextField jTextFieldFinalCoordZ = new JTextField(10);
	private final JPanel jPanelFinalCoordZ = new JPanel();
	private final JTextField jTextFieldFinalFilePolygon = new JTextField(30);
	private final JButton jButtonFinalFilePolygon = new JButton("選択...");
	private final JPanel jPanelFinalFilePolygon = new JPanel();
	private final JTextField jTextFieldFinalFilePolyline = new JTextField(30);
	private final JButton jButtonFinalFilePolyline = new JButton("選択...");
	private final JPanel jPanelFinalFilePolyline = new JPanel();
	private final JTextField jTextFieldFinalOffset = new JTextField(10);
	private final JPanel jPanelFinalOffset = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final ButtonGroup buttonGroupShp = new ButtonGroup();
	private final JPanel jPanelShp = new JPanel();
	private final JRadioButton jRadioButtonShp2D = new JRadioButton("2次元");
	private final JRadioButton jRadioButtonShp3D = new JRadioButton("3次元");
	private final JTextField jTextFieldSaveDxf = new JTextField(30);
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField(30);
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyFlowingDown1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception while building the form is printed and swallowed. The dialog still exists
		// and may lack some controls.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit: the combo box gets its items there, and saved values are meant to
		// overwrite the defaults set there.
		updateIni(true, null);
		// Packed after loading so the window size reflects the restored contents.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks until OK or cancel disposes it.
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
				// The help key is the simple class name written as a string.
				DialogHelp.processHelp("FGDDem2XyFlowingDown1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);

		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenXml.setLayout(new BorderLayout(0, 0));
		jPanelOpenXml.add(new JLabel("基盤地図情報の数値標高モデル(XML)のフォルダ "), BorderLayout.WEST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jPanelMeshSize.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshSize.add(new JLabel("入力ファイルのメッシュ"));
		buttonGroupMeshSize.add(jRadioButtonMeshSize01);
		jPanelMeshSize.add(jRadioButtonMeshSize01);
		// The default mesh is 1 m. The three buttons share one group, so isMeshSize01, 05 and 10
		// are true one at a time.
		jRadioButtonMeshSize01.setSelected(true);
		buttonGroupMeshSize.add(jRadioButtonMeshSize05);
		jPanelMeshSize.add(jRadioButtonMeshSize05);
		buttonGroupMeshSize.add(jRadioButtonMeshSize10);
		jPanelMeshSize.add(jRadioButtonMeshSize10);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		// Two rows with a free column count. The label plus ten buttons, 11 components in all,
		// give (11 + 1) / 2 = 6 columns.
		jPanelSampling.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelSampling.add(new JLabel("ポイントのサンプリング"));
		buttonGroupSampling.add(jRadioButtonSampling001);
		jPanelSampling.add(jRadioButtonSampling001);
		// The default is 1/1, that is, every point, which getSamplingPitch reports as 1.
		jRadioButtonSampling001.setSelected(true);
		buttonGroupSampling.add(jRadioButtonSampling002);
		jPanelSampling.add(jRadioButtonSampling002);
		buttonGroupSampling.add(jRadioButtonSampling003);
		jPanelSampling.add(jRadioButtonSampling003);
		buttonGroupSampling.add(jRadioButtonSampling004);
		jPanelSampling.add(jRadioButtonSampling004);
		buttonGroupSampling.add(jRadioButtonSampling005);
		jPanelSampling.add(jRadioButtonSampling005);
		buttonGroupSampling.add(jRadioButtonSampling006);
		jPanelSampling.add(jRadioButtonSampling006);
		buttonGroupSampling.add(jRadioButtonSampling007);
		jPanelSampling.add(jRadioButtonSampling007);
		buttonGroupSampling.add(jRadioButtonSampling008);
		jPanelSampling.add(jRadioButtonSampling008);
		buttonGroupSampling.add(jRadioButtonSampling009);
		jPanelSampling.add(jRadioButtonSampling009);
		buttonGroupSampling.add(jRadioButtonSampling010);
		jPanelSampling.add(jRadioButtonSampling010);
		// Sink filling starts switched on until saved settings say otherwise.
		jCheckBoxPadding.setSelected(true);
		jPanelLakeElevation.setLayout(new BorderLayout(0, 0));
		jPanelLakeElevation.add(new JLabel("湖沼の水面の標高値(m、-999以下は無し) "), BorderLayout.WEST);
		jPanelLakeElevation.add(jTextFieldLakeElevation, BorderLayout.CENTER);
		// This starting value is the one the label calls no lake.
		jTextFieldLakeElevation.setText("-999.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six components added below. A seventh component would add a second
		// column instead of a row.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelOpenXml);
		jPanelSection0.add(jPanelMeshSize);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelSampling);
		jPanelSection0.add(jCheckBoxPadding);
		jPanelSection0.add(jPanelLakeElevation);
		jPanelCenter.add(jPanelSection0);
		// Zero columns with one row lays the four target buttons side by side.
		jPanelFinal.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFinal.add(jRadioButtonFinalCoord);
		jPanelFinal.add(jRadioButtonFinalCoord);
		// The coordinate target is the default. Its X, Y and elevation fields are used for that
		// choice only, yet checkValid parses them whatever the choice.
		jRadioButtonFinalCoord.setSelected(true);
		buttonGroupFinal.add(jRadioButtonFinalSelectedPolygon);
		jPanelFinal.add(jRadioButtonFinalSelectedPolygon);
		buttonGroupFinal.add(jRadioButtonFinalFilePolygon);
		jPanelFinal.add(jRadioButtonFinalFilePolygon);
		buttonGroupFinal.add(jRadioButtonFinalFilePolyline);
		jPanelFinal.add(jRadioButtonFinalFilePolyline);
		jPanelFinalCoordX.setLayout(new BorderLayout(0, 0));
		jPanelFinalCoordX.add(new JLabel("X(東西) "), BorderLayout.WEST);
		jPanelFinalCoordX.add(jTextFieldFinalCoordX, BorderLayout.CENTER);
		jTextFieldFinalCoordX.setText("0.0");
		jPanelFinalCoordY.setLayout(new BorderLayout(0, 0));
		jPanelFinalCoordY.add(new JLabel("Y(南北) "), BorderLayout.WEST);
		jPanelFinalCoordY.add(jTextFieldFinalCoordY, BorderLayout.CENTER);
		jTextFieldFinalCoordY.setText("0.0");
		jPanelFinalCoordZ.setLayout(new BorderLayout(0, 0));
		jPanelFinalCoordZ.add(new JLabel("標高 "), BorderLayout.WEST);
		jPanelFinalCoordZ.add(jTextFieldFinalCoordZ, BorderLayout.CENTER);
		jTextFieldFinalCoordZ.setText("0.0");
		jPanelFinalFilePolygon.setLayout(new BorderLayout(0, 0));
		jPanelFinalFilePolygon.add(new JLabel("範囲のポリゴンのファイル(shp dxf kml) "), BorderLayout.WEST);
		jPanelFinalFilePolygon.add(jTextFieldFinalFilePolygon, BorderLayout.CENTER);
		jPanelFinalFilePolygon.add(jButtonFinalFilePolygon, BorderLayout.EAST);
		jButtonFinalFilePolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its result into the polygon path field.
				DialogOpen.selectOpenAny(true, jTextFieldFinalFilePolygon, appMediator.getLandFrame());
			}
		});
		jPanelFinalFilePolyline.setLayout(new BorderLayout(0, 0));
		jPanelFinalFilePolyline.add(new JLabel("ポリラインのファイル(shp dxf) "), BorderLayout.WEST);
		jPanelFinalFilePolyline.add(jTextFieldFinalFilePolyline, BorderLayout.CENTER);
		jPanelFinalFilePolyline.add(jButtonFinalFilePolyline, BorderLayout.EAST);
		jButtonFinalFilePolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldFinalFilePolyline, appMediator.getLandFrame());
			}
		});
		jPanelFinalOffset.setLayout(new BorderLayout(0, 0));
		jPanelFinalOffset.add(new JLabel("最終の範囲を広げる距離(m) "), BorderLayout.WEST);
		jPanelFinalOffset.add(jTextFieldFinalOffset, BorderLayout.CENTER);
		// The default offset is 0.0 m; checkValid requires a parseable number here whatever target
		// is chosen.
		jTextFieldFinalOffset.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "流下の最終", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows: the target selector, the three coordinate fields, the two file rows and the
		// offset.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelFinal);
		jPanelSection1.add(jPanelFinalCoordX);
		jPanelSection1.add(jPanelFinalCoordY);
		jPanelSection1.add(jPanelFinalCoordZ);
		jPanelSection1.add(jPanelFinalFilePolygon);
		jPanelSection1.add(jPanelFinalFilePolyline);
		jPanelSection1.add(jPanelFinalOffset);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("流域のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser only fills the path text; nothing is written from this dialog.
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShp.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShp.add(new JLabel("シェープファイルのタイプ"));
		buttonGroupShp.add(jRadioButtonShp2D);
		jPanelShp.add(jRadioButtonShp2D);
		// 2D is the default shapefile type, so isShp2D returning false means 3D.
		jRadioButtonShp2D.setSelected(true);
		buttonGroupShp.add(jRadioButtonShp3D);
		jPanelShp.add(jRadioButtonShp3D);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("流域のDXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("流域のKML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("流域の点のLAS "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(true, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		// The border text states that outputs left empty are skipped. The getters pass the text
		// through unchanged, including an empty string.
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (省略したものは出力しません)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the four path panels and the shapefile-type row.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelShp);
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelSaveKml);
		jPanelSection2.add(jPanelSaveLas);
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
		// A new DialogInit per call, so a read or write always covers the whole set from scratch.
		DialogInit dialogInit = new DialogInit(menuName);
		// When reading, the store is loaded before the per-control calls so they have values to
		// copy in. A null file uses the default store named by menuName; an explicit file is read
		// with appMediator's report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a fixed name string used in both directions. Changing a name
		// here breaks the match with values written under the old one.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize01, "jRadioButtonMeshSize01", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize05, "jRadioButtonMeshSize05", isRead);
		dialogInit.updateIni(jRadioButtonMeshSize10, "jRadioButtonMeshSize10", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// Every button of each group is listed, so the stored selection covers the whole group
		// whichever one was chosen.
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", isRead);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", isRead);
		dialogInit.updateIni(jRadioButtonSampling003, "jRadioButtonSampling003", isRead);
		dialogInit.updateIni(jRadioButtonSampling004, "jRadioButtonSampling004", isRead);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", isRead);
		dialogInit.updateIni(jRadioButtonSampling006, "jRadioButtonSampling006", isRead);
		dialogInit.updateIni(jRadioButtonSampling007, "jRadioButtonSampling007", isRead);
		dialogInit.updateIni(jRadioButtonSampling008, "jRadioButtonSampling008", isRead);
		dialogInit.updateIni(jRadioButtonSampling009, "jRadioButtonSampling009", isRead);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", isRead);
		dialogInit.updateIni(jCheckBoxPadding, "jCheckBoxPadding", isRead);
		dialogInit.updateIni(jTextFieldLakeElevation, "jTextFieldLakeElevation", isRead);
		dialogInit.updateIni(jRadioButtonFinalCoord, "jRadioButtonFinalCoord", isRead);
		dialogInit.updateIni(jRadioButtonFinalSelectedPolygon, "jRadioButtonFinalSelectedPolygon", isRead);
		dialogInit.updateIni(jRadioButtonFinalFilePolygon, "jRadioButtonFinalFilePolygon", isRead);
		dialogInit.updateIni(jRadioButtonFinalFilePolyline, "jRadioButtonFinalFilePolyline", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordX, "jTextFieldFinalCoordX", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordY, "jTextFieldFinalCoordY", isRead);
		dialogInit.updateIni(jTextFieldFinalCoordZ, "jTextFieldFinalCoordZ", isRead);
		dialogInit.updateIni(jTextFieldFinalFilePolygon, "jTextFieldFinalFilePolygon", isRead);
		dialogInit.updateIni(jTextFieldFinalFilePolyline, "jTextFieldFinalFilePolyline", isRead);
		dialogInit.updateIni(jTextFieldFinalOffset, "jTextFieldFinalOffset", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jRadioButtonShp2D, "jRadioButtonShp2D", isRead);
		dialogInit.updateIni(jRadioButtonShp3D, "jRadioButtonShp3D", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		// When writing, the save happens after all controls have passed their values in.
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
		// Clears the accepted flag so a result from an earlier showing is not reused.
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
	 * 基盤地図情報の数値標高モデル(XML)のフォルダ
	 * @return String
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * 1mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize01() {
		return jRadioButtonMeshSize01.isSelected();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize05() {
		return jRadioButtonMeshSize05.isSelected();
	}

	/**
	 * 10mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshSize10() {
		return jRadioButtonMeshSize10.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based position to a one-based number: index 0 gives 1. With no
		// selection, -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングの間隔 (1/n×n の n、1は全点)
	 * @return int
	 */
	int getSamplingPitch() {
		// Returns n where the button's label is 1/(n x n). For example, 1/9 gives 3: one point of
		// each 3 x 3 block of nine.
		if (jRadioButtonSampling001.isSelected()) {
			return 1;
		}
		if (jRadioButtonSampling002.isSelected()) {
			return 2;
		}
		if (jRadioButtonSampling003.isSelected()) {
			return 3;
		}
		if (jRadioButtonSampling004.isSelected()) {
			return 4;
		}
		if (jRadioButtonSampling005.isSelected()) {
			return 5;
		}
		if (jRadioButtonSampling006.isSelected()) {
			return 6;
		}
		if (jRadioButtonSampling007.isSelected()) {
			return 7;
		}
		if (jRadioButtonSampling008.isSelected()) {
			return 8;
		}
		if (jRadioButtonSampling009.isSelected()) {
			return 9;
		}
		// Reached when none of the first nine is selected, which covers the 1/100 button and gives
		// 10.
		return 10;
	}

	/**
	 * 窪地の穴埋めをする の場合true
	 * @return boolean
	 */
	boolean isPadding() {
		return jCheckBoxPadding.isSelected();
	}

	/**
	 * 湖沼の水面の標高値(m、-999以下は無し)
	 * @return double
	 */
	double getLakeElevation() {
		// The text is parsed as typed; the -999 threshold for no lake is left to whoever reads
		// this value.
		return StringUtil.parseDouble(jTextFieldLakeElevation.getText());
	}

	/**
	 * 座標 の場合true
	 * @return boolean
	 */
	boolean isFinalCoord() {
		// The four final-target tests come from one button group, so at most one of them returns
		// true.
		return jRadioButtonFinalCoord.isSelected();
	}

	/**
	 * 選択した範囲(ポリゴン) の場合true
	 * @return boolean
	 */
	boolean isFinalSelectedPolygon() {
		return jRadioButtonFinalSelectedPolygon.isSelected();
	}

	/**
	 * ファイルのポリゴン の場合true
	 * @return boolean
	 */
	boolean isFinalFilePolygon() {
		return jRadioButtonFinalFilePolygon.isSelected();
	}

	/**
	 * ファイルのポリライン の場合true
	 * @return boolean
	 */
	boolean isFinalFilePolyline() {
		return jRadioButtonFinalFilePolyline.isSelected();
	}

	/**
	 * X(東西)
	 * @return double
	 */
	double getFinalCoordX() {
		return StringUtil.parseDouble(jTextFieldFinalCoordX.getText());
	}

	/**
	 * Y(南北)
	 * @return double
	 */
	double getFinalCoordY() {
		return StringUtil.parseDouble(jTextFieldFinalCoordY.getText());
	}

	/**
	 * 標高
	 * @return double
	 */
	double getFinalCoordZ() {
		return StringUtil.parseDouble(jTextFieldFinalCoordZ.getText());
	}

	/**
	 * 範囲のポリゴンのファイル(shp dxf kml)
	 * @return String
	 */
	String getFinalFilePolygon() {
		return jTextFieldFinalFilePolygon.getText();
	}

	/**
	 * ポリラインのファイル(shp dxf)
	 * @return String
	 */
	String getFinalFilePolyline() {
		return jTextFieldFinalFilePolyline.getText();
	}

	/**
	 * 最終の範囲を広げる距離(m)
	 * @return double
	 */
	double getFinalOffset() {
		// Parsed from text that checkValid requires to be a number before OK is accepted.
		return StringUtil.parseDouble(jTextFieldFinalOffset.getText());
	}

	/**
	 * 流域のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		// Returned exactly as typed. An empty string is how the form marks this output as omitted.
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 2次元 の場合true
	 * @return boolean
	 */
	boolean isShp2D() {
		return jRadioButtonShp2D.isSelected();
	}

	/**
	 * 流域のDXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 流域のKML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 流域の点のLAS
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Validation runs in this order and stops at the first failure, which has already shown
		// its warning.
		if (!SwingUtil.checkString(menuName, "基盤地図情報の数値標高モデル(XML)のフォルダ", jTextFieldOpenXml)) {
			return false;
		}
		// The lake elevation must parse even when no lake is wanted, which is why the field holds
		// -999.0 rather than being blank.
		if (!SwingUtil.checkDouble(menuName, "湖沼の水面の標高値(m、-999以下は無し)", jTextFieldLakeElevation)) {
			return false;
		}
		// The coordinate fields are checked in every target mode, not only when the coordinate
		// target is chosen.
		if (!SwingUtil.checkDouble(menuName, "X(東西)", jTextFieldFinalCoordX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "Y(南北)", jTextFieldFinalCoordY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高", jTextFieldFinalCoordZ)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最終の範囲を広げる距離(m)", jTextFieldFinalOffset)) {
			return false;
		}
		// A file path is required only for the matching target. The selected-polygon target has no
		// field of its own, so nothing is checked for it.
		if (jRadioButtonFinalFilePolygon.isSelected() && !SwingUtil.checkString(menuName, "範囲のポリゴンのファイル", jTextFieldFinalFilePolygon)) {
			return false;
		}
		// Same rule for the polyline target: the path must be present only when that target is
		// chosen.
		if (jRadioButtonFinalFilePolyline.isSelected() && !SwingUtil.checkString(menuName, "ポリラインのファイル", jTextFieldFinalFilePolyline)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent by adding half the size difference. Example: a parent at (0, 0)
		// sized 1000x800 and a 600x500 dialog give (200, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The right edge is kept on screen, then the left. A dialog wider than the screen ends up
		// at 0, with its right side off screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check, the dialog stays open with isOK and the saved settings unchanged.
		if (!checkValid()) {
			return;
		}
		// Only an accepted OK becomes the default for the next construction; cancel discards the
		// edits.
		updateIni(false, null);
		// Set before dispose so the value is ready when the modal show returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the user chose nothing, and no save happens.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening a file replaces the control values only. isOK and the default store are
		// untouched until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
