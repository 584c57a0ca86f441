/*
 * Modal Swing dialog that gathers the settings for turning LAS point input into TIN text files per
 * map sheet: the input path in file or folder mode, point spacing, an optional DM folder and
 * buffer distance, coordinate system, map level, how triangles on sheet lines are handled, offset,
 * maximum side length, a clip shapefile, sheet names and output paths. The constructor builds the
 * controls in jbInit, fills the coordinate combo box, then loads saved values through updateIni.
 * updateIni uses one list of control/key pairs for both loading and saving, so the ini contents
 * and the controls stay in step. OK checks only the LAS path, saves to the default ini, sets isOK
 * and disposes. The package-private getters then expose the control values, converted to numbers
 * or arrays where needed.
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
 * LASから図郭別のTINを出力するダイアログ
 */
class LASToSheetTin1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * False until processOk passes validation; processCancel and initialize set it back to false,
	 * so it reflects only the most recent close.
	 */
	private boolean isOK;
	/**
	 * Raw-typed combo box that SwingUtil fills in the constructor; getCoordSystemNumber turns its
	 * selected index into a one-based system number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final BorderLayout bl_jPanelSaveTxt = new BorderLayout();
	private final JButton jButtonSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCoodSystemNumber = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
	private final JPanel jPanelSaveKmlSheet = new JPanel();
	private final JTextField jTextFieldSaveKmlSheet = new JTextField();
	private final JButton jButtonSaveKmlSheet = new JButton();
	private final JPanel jPanelOffsetDistance = new JPanel();
	private final JTextField jTextFieldOffsetDistance = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelMaxSideLength = new JPanel();
	private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("三角ポリゴンの最大辺長を指定する");
	private final JTextField jTextFieldMaxSideLength = new JTextField();
	private final JPanel jPanelPointInterval = new JPanel();
	private final JRadioButton jRadioButtoPointInterval00010 = new JRadioButton("1cm前後（地上レーザスキャナ、MMS）");
	private final JRadioButton jRadioButtoPointInterval00100 = new JRadioButton("10cm前後（ドローンの画像）");
	private final JRadioButton jRadioButtoPointInterval01000 = new JRadioButton("1m前後か、それ以上");
	private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton();
	private final JPanel jPanelDitanceFromDm = new JPanel();
	private final JTextField jTextFieldDistanceFromDm = new JTextField();
	private final JPanel jPanelSpecifySheetName = new JPanel();
	private final JCheckBox jCheckBoxSpecifySheetName = new JCheckBox("指定する");
	private final JTextField jTextFieldSpecifySheetName = new JTextField();
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton();
	private final JPanel jPanelSheetClip = new JPanel();
	private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton();
	private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton();
	private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param classNameAction classNameAction
	 * @param file iniファイル、ダイアログで指定、null はデフォルト
	 * @param appMediator AppMediator
	 */
	LASToSheetTin1Dialog(
		String menuName,
		String classNameAction,
		File file,
		AppMediator appMediator) {
		super();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction carries on, so the dialog
		// may be left partly built but still loads its ini values.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo box is filled before updateIni runs, so a saved selection is applied to a
		// populated list.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		updateIni(true, file);
	}
	
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Because the dialog is modal, setVisible(true) blocks the calling thread until processOk
		// or processCancel calls dispose.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"LAS(.las)入力、XY座標は平面直角座標系",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio state is read when the button is clicked, not when the
				// listener is built, so the chooser always gets the current choice.
				DialogOpen.selectOpenLas(
					LASToSheetTin1Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
					LASToSheetTin1Dialog.this.jTextFieldOpenLas,
					0,
					appMediator.getLandFrame());
			}
		});
		// The grid has one column and 17 rows, and exactly 17 components are added below, counting
		// the three empty spacer labels. The order of the add calls sets the top-to-bottom order;
		// adding or removing a row means changing this count.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelFileOrFolder.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"入力のLASのファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is the default. The shared ButtonGroup deselects the folder button whenever
		// this one is selected.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, "Center");
		jPanelOpenLas.add(jButtonOpenLas, "East");
		jPanelCenter.add(jPanelOpenLas);
		jPanelPointInterval.setBorder(
			new TitledBorder(
			null,
			"ポイントのおおよその間隔",
			TitledBorder.LEADING,
			TitledBorder.TOP,
			null,
			null));
		jPanelCenter.add(jPanelPointInterval);
		jPanelPointInterval.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupPointInterval.add(jRadioButtoPointInterval00010);
		jPanelPointInterval.add(jRadioButtoPointInterval00010);
		buttonGroupPointInterval.add(jRadioButtoPointInterval00100);
		// The 10 cm spacing is preselected. Saved ini values can replace it in updateIni.
		jRadioButtoPointInterval00100.setSelected(true);
		jPanelPointInterval.add(jRadioButtoPointInterval00100);
		buttonGroupPointInterval.add(jRadioButtoPointInterval01000);
		jPanelPointInterval.add(jRadioButtoPointInterval01000);
		// An empty label that takes up one grid row as a visual spacer.
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenDm.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"DMデータファイル(.dm .kih)入力フォルダ、空白可",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDm);
		jPanelOpenDm.setLayout(new BorderLayout());
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDm.add(jTextFieldOpenDm, "Center");
		jButtonOpenDm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(
					false,
					jTextFieldOpenDm,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenDm.setText("選択...");
		jPanelOpenDm.add(jButtonOpenDm, "East");
		jPanelDitanceFromDm.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"DMの面(E1)線(E2)の近くのLASのポイントを参照しない、水平距離、メートル",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDitanceFromDm);
		// A six-column grid holding a single field gives that field one sixth of the row width,
		// which keeps the numeric box short.
		jPanelDitanceFromDm.setLayout(new GridLayout(0, 6, 0, 0));
		// The default 0.1 m is also what getDistanceFromDm parses unless the text is changed.
		// Empty or non-numeric text gives 0.0.
		jTextFieldDistanceFromDm.setText("0.1");
		jTextFieldDistanceFromDm.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDitanceFromDm.add(jTextFieldDistanceFromDm);
		jPanelCenter.add(jLabelSpace1);
		jPanelCoodSystemNumber.setBorder(
			new TitledBorder(
			null,
			"平面直角座標系番号",
			TitledBorder.LEADING,
			TitledBorder.TOP,
			null,
			null));
		jPanelCenter.add(jPanelCoodSystemNumber);
		jPanelCoodSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoodSystemNumber.add(jComboBoxCoordSystemNumber);
		JPanel panel = new JPanel();
		panel.setBorder(
				new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
				"図郭別に保存するファイルの地図情報レベル",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		// Zero rows and four columns put the four map-level buttons (250, 500, 1000, 2500) side by
		// side in a single row.
		GridLayout g = new GridLayout();
		g.setColumns(4);
		g.setRows(0);
		panel.setLayout(g);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		jRadioButtonMapLevel00250.setText("250");
		panel.add(jRadioButtonMapLevel00250);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		// 500 is preselected, matching the value getMapLevel falls back to when no button is
		// selected.
		jRadioButtonMapLevel00500.setSelected(true);
		jRadioButtonMapLevel00500.setText("500");
		panel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jRadioButtonMapLevel01000.setText("1000");
		panel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setText("2500");
		panel.add(jRadioButtonMapLevel02500);
		jPanelSheetClip.setBorder(
				new TitledBorder(
					null,
				"図郭線上の三角形の処理",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					null));
			jPanelCenter.add(jPanelSheetClip);
			GridLayout g2 = new GridLayout();
			g2.setColumns(2);
			g2.setRows(0);
			jPanelSheetClip.setLayout(g2);
			buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
			jRadioButtonSheetClipTrue.setText("図郭線で三角形を分割する");
			// Splitting triangles at the sheet line is the default. The centroid option is the
			// only alternative in this group.
			jRadioButtonSheetClipTrue.setSelected(true);
			jPanelSheetClip.add(jRadioButtonSheetClipTrue);
			buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
			jRadioButtonSheetClipFalse.setText("三角形の重心で図郭を決める");
			jPanelSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelOffsetDistance.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"図郭線からのオフセット（メートル）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOffsetDistance);
		jPanelOffsetDistance.setLayout(new GridLayout(0, 6, 0, 0));
		// Default offset of 100.0 m. getOffsetDistance parses this text directly, without the
		// empty or number checks used for the DM distance.
		jTextFieldOffsetDistance.setText("100.0");
		jTextFieldOffsetDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelOffsetDistance.add(jTextFieldOffsetDistance);
		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTxt.setText("選択...");
		jButtonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
					false,
					jTextFieldSaveTxt,
					0,
					appMediator.getLandFrame());
			}
		});
		jPanelMaxSideLength.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"三角ポリゴンの最大辺長（メートル）水平距離",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMaxSideLength);
		jCheckBoxMaxSideLength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
		jPanelMaxSideLength.add(jCheckBoxMaxSideLength, "West");
		// The default 10.0 applies only when the checkbox is ticked. updateEnabled keeps this
		// field disabled otherwise, but getMaxSideLength still returns its value.
		jTextFieldMaxSideLength.setText("10.0");
		jTextFieldMaxSideLength.setHorizontalAlignment(SwingConstants.RIGHT);
		// Added without a constraint, so BorderLayout places the field in the center and it fills
		// the width left of the checkbox.
		jPanelMaxSideLength.add(jTextFieldMaxSideLength);
		jPanelOpenShp.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"三角ポリゴンを保存する範囲、ポリゴンのシェープファイル、空白可",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setLayout(new BorderLayout());
		jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShp, "Center");
		jButtonOpenShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(
						true,
						LASToSheetTin1Dialog.this.jTextFieldOpenShp,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jButtonOpenShp, "East");
		jPanelCenter.add(jLabelSpace2);
		jPanelSpecifySheetName.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"出力するTINの図郭名指定（図郭名をカンマで区切る）",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSpecifySheetName);
		jPanelSpecifySheetName.setLayout(new BorderLayout(0, 0));
		jCheckBoxSpecifySheetName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSpecifySheetName.add(jCheckBoxSpecifySheetName, "West");
		jTextFieldSpecifySheetName.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSpecifySheetName.add(jTextFieldSpecifySheetName, "Center");
		jPanelSaveTxt.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
			"図郭別のTIN(.txt)ファイル(出力フォルダ)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(bl_jPanelSaveTxt);
		jPanelSaveTxt.add(jTextFieldSaveTxt, "Center");
		jPanelSaveTxt.add(jButtonSaveTxt, "East");
		jPanelCenter.add(jPanelSaveTxt);
		// Buttons in the south panel appear in the order they are added: OK, Cancel, save
		// settings, open settings, then Help, which is added last in jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, "Center");
		jPanelSaveKmlSheet.setBorder(
				new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
				"図郭のKML,KMZ出力ファイル",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null,
					new Color(0, 0, 0)));
					// Added after the save-TXT panel, so the KML panel fills the 17th and final
					// row of the center grid, even though the center panel was already placed in
					// the content pane.
					jPanelCenter .add(jPanelSaveKmlSheet);
		jPanelSaveKmlSheet.setLayout(new BorderLayout());
		jTextFieldSaveKmlSheet.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKmlSheet.add(jTextFieldSaveKmlSheet, "Center");
		jButtonSaveKmlSheet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(
					true,
					jTextFieldSaveKmlSheet,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlSheet.setText("選択...");
		jPanelSaveKmlSheet.add(jButtonSaveKmlSheet, "East");
		getContentPane().add(jPanelSouth, "South");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic key is the class's simple name as a literal string, so renaming
				// the class does not change which help page opens.
				DialogHelp.processHelp("LASToSheetTin1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	
	/**
	 * iniファイルの読み込み、保存
	 * @param load true 読み込み、false 保存
	 * @param file ダイアログで選択されたiniファイル、null はデフォルト
	 */
	void updateIni(boolean load, File file) {
		// Settings are scoped by menuName and classNameAction, so each menu entry that reuses this
		// dialog keeps its own stored values.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// On load, the file is read first so that the updateIni calls below can copy stored values
		// into the controls. A null file reads the default ini, and a given file is read by
		// absolute path with the land report passed along.
		if(load) {
			if(file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a key string, and the same sequence serves both directions.
		// A control added here is both restored and saved, and changing a key means values stored
		// under the old key are no longer matched.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
		init.updateIni(jRadioButtoPointInterval00010, "jRadioButtoPointInterval00010", load);
		init.updateIni(jRadioButtoPointInterval00100, "jRadioButtoPointInterval00100", load);
		init.updateIni(jRadioButtoPointInterval01000, "jRadioButtoPointInterval01000", load);
		init.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", load);
		init.updateIni(jTextFieldDistanceFromDm, "jTextFieldDistanceFromDm", load);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null,  load);
		init.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", load);
		init.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", load);
		init.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", load);
		init.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", load);
		// Unlike the other controls, the two sheet-clip radio buttons use the overload without an
		// explicit key string.
		init.updateIni(jRadioButtonSheetClipTrue, load);
		init.updateIni(jRadioButtonSheetClipFalse, load);
		init.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", load);
		init.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength", load);
		init.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", load);
		init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", load);
		init.updateIni(jCheckBoxSpecifySheetName, "jCheckBoxSpecifySheetName", load);
		init.updateIni(jTextFieldSpecifySheetName, "jTextFieldSpecifySheetName", load);		
		init.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", load);
		init.updateIni(jTextFieldSaveKmlSheet, "jTextFieldSaveKmlSheet", load);
		// On save, the file is written only after every control has been copied in. On load,
		// updateEnabled runs instead, because the restored checkbox states may have changed which
		// text fields should be editable.
		if(! load) {
			if(file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}
	
	/**
	 * enabled 更新
	 */
	private void updateEnabled(){
		// Each text field is editable only while its checkbox is ticked. This runs after every
		// checkbox click, after each ini load, and in initialize.
		jTextFieldMaxSideLength.setEnabled(jCheckBoxMaxSideLength.isSelected());
		jTextFieldSpecifySheetName.setEnabled(jCheckBoxSpecifySheetName.isSelected());
	}
	
	/**
	 * ダイアログの初期化
	 */
	void initialize() {
		// Resets isOK so that a dialog shown again does not report an earlier OK, and syncs the
		// enabled state with the current checkboxes.
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力のLASファイルを指定の場合 true
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力のLAS
	 */
	String getOpenLas() {
		// Raw text of the LAS field. It is a file or a folder path depending on
		// isFileOrFolderFile, and only checkValid looks at it.
		return jTextFieldOpenLas.getText();
	}
	
	/**
	 * LASポイントのおおよその間隔指定 1CM 前後
	 */
	boolean isPointInterval00010() {
		// The three interval buttons share a ButtonGroup, so at most one of these three getters
		// returns true.
		return jRadioButtoPointInterval00010.isSelected();
	}

	/**
	 * LASポイントのおおよその間隔指定 10CM 前後
	 */
	boolean isPointInterval00100() {
		return jRadioButtoPointInterval00100.isSelected();
	}

	/**
	 * LASポイントのおおよその間隔指定 1M 前後か、より以上
	 */
	boolean isPointInterval01000() {
		return jRadioButtoPointInterval01000.isSelected();
	}
	
	/**
	 * DM フォルダ、空白可
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}
	
	/**
	 * DMの面の近くのLASのポイントを参照しない
	 * @return DMの面の近くのLASのポイントを参照しない距離
	 */
	double getDistanceFromDm() {
		// Null, empty or non-numeric text all return 0.0 rather than failing. For example, ""
		// gives 0.0, "abc" gives 0.0 and "0.25" gives 0.25.
		String st = jTextFieldDistanceFromDm.getText();
		if(st == null || st.length() == 0) {
			return 0.0;
		} else {
			if( ! StringUtil.isNumber(st)) {
				return 0.0;
			} else {
				return StringUtil.parseDouble(st);
			}
		}
	}
	
	/**
	 * 座標系番号
	 * @return 座標系番号
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a one-based system number: index 0 gives 1 and
		// index 8 gives 9. With no selection, getSelectedIndex is -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/**
	 * 図郭別に保存するファイルの地図情報レベル
	 */
	int getMapLevel() {
		// Checks the buttons in ascending order. If none is selected, it logs through ErrorLog and
		// returns 500, the same value the dialog preselects.
		if(jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		} else if(jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if(jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if(jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else {
			ErrorLog.println("LASToSheetTin1Dialog::getMapLevel unknown");
			return 500;
		}
	}
	
	/**
	 * 図郭線で三角形を分割する場合、true
	 */
	boolean isSheetClipTrue(){
		// This and isSheetClipFalse read two buttons in the same group, so at most one of them is
		// true.
		return jRadioButtonSheetClipTrue.isSelected();
	}

	/**
	 * 三角形の重心で図郭を決める場合、true
	 */
	boolean isSheetClipFalse(){
		return jRadioButtonSheetClipFalse.isSelected();
	}
	
	/**
	 * 図郭線からのオフセット距離、メートル
	 */
	double getOffsetDistance(){
		// Parses the raw field text directly with StringUtil.parseDouble. Unlike
		// getDistanceFromDm, there is no empty or number check first.
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
	}
	
	/**
	 * 三角ポリゴンの最大辺長を指定する場合、true
	 */
	boolean isMaxSideLength() {
		return jCheckBoxMaxSideLength.isSelected();
	}
	
	/**
	 * 三角ポリゴンの最大辺長指定値
	 */
	double getMaxSideLength() {
		// Returns the parsed value whether or not the checkbox is ticked, so isMaxSideLength
		// decides whether this value applies.
		return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
	}

	/**
	 * シェープファイルを入力して三角ポリゴンを保存する範囲を指定  空白可
	 */
	String getOpenShp(){
		return jTextFieldOpenShp.getText();
	}
	
	/**
	 * 出力のTINの図郭名を指定する場合、true
	 */
	boolean isSpecifySheetName() {
		return jCheckBoxSpecifySheetName.isSelected();
	}
	
	/**
	 * 出力のTINの図郭名、カンマで区切る
	 */
	String[] getSpecifySheetName() {
		// Null or empty text returns null, not an empty array. Otherwise
		// StringUtil.parseCommaToString splits the text at commas; for example, "a,b" is passed as
		// one string and split there.
		String st = jTextFieldSpecifySheetName.getText();
		if(st == null || st.length() == 0) {
			return null;
		} else {
			return StringUtil.parseCommaToString(st);
		}
	}
	
	/**
	 * Raw output-folder text, returned without any validation.
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}
	
	/**
	 * Raw KML/KMZ output path, which may be empty. It is not validated here.
	 */
	String getSaveKmlSheet() {
		return jTextFieldSaveKmlSheet.getText();
	}
	
	/**
	 * 各フィールドのチェック、エラーがなければ true
	 */
	private boolean checkValid() {
		// The LAS input field is the only one checked before OK is accepted. Numeric fields and
		// output paths go unchecked, and the getters handle bad values.
		if (!SwingUtil.checkString(menuName, "入力のLAS", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログをフレームの中心位置にセットする
	 */
	void setLocationToCenter(JFrame frame) {
		//自分自身のサイズを取得する
		Dimension size = getSize();
		
		//親のサイズを取得する
		Dimension frameSize = frame.getSize();
		
		//スクリーンのサイズを取得する
		Dimension screenSize = this.getToolkit().getScreenSize();		

		//移動先の座標を取得する
		Point location = frame.getLocation();
		// Moves the frame's top-left corner by half the size difference. For example, a frame at
		// (100,100) sized 800x600 with a 400x300 dialog gives (100+200, 100+150) = (300,250). If
		// the dialog has not been sized yet, getSize is 0x0 and the corner lands at the frame's
		// center.
		location.translate(
			((frameSize.width - size.width)/2), ((frameSize.height - size.height)/2)
		);

		//ダイアログがスクリーンからあふれないよう調整
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		// The line above clamps x and this line clamps y into [0, screen size minus dialog size].
		// For example, with a 1080-pixel-high screen and a 300-pixel dialog, y = 900 becomes
		// min(900, 780) = 780 and y = -50 becomes 0.
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
		setLocation(location.x, location.y);
	}
	
	private void processOk() {
		// When validation fails, the dialog stays open and isOK keeps its current value.
		if (!checkValid()) {
			return;
		}
		// Saves through the no-file path of updateIni, the counterpart of the default read the
		// constructor uses when it is given a null file.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		// Cancel saves nothing, so any edits made in the dialog are dropped from the default ini.
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		// A null file, as when the chooser is cancelled, leaves everything unchanged. Otherwise
		// the current values are written to the chosen file and the default ini is left alone.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		// Loading a chosen file overwrites the controls with its stored values and refreshes the
		// enabled state, but saves nothing until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
