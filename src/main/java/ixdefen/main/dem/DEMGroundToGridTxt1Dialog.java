/*
 * Builds a modal Swing dialog that collects the settings for turning ground point .txt files into
 * grid .txt files, then hands them to the caller through package-private getters. These settings
 * include the input and output folders, grid format, coordinate system number, map level, grid
 * spacing, polygon files, decimal places and the -9999 water option. The constructor builds the
 * components, fills the coordinate-system combo box, then loads saved values through updateIni.
 * updateIni both reads and writes settings, using the same key for each component in both
 * directions. The caller shows the dialog, which blocks until it is disposed, and then reads isOK
 * and the getters.
 */
package ixdefen.main.dem;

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
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

class DEMGroundToGridTxt1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the title prefix, as one of the two DialogInit keys, and as the message prefix
	 * passed to SwingUtil.checkString.
	 */
	private String menuName;
	/**
	 * Passed only to the DialogInit constructor, together with menuName, in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only in processButtonOk, after validation has passed and the settings have been
	 * saved; processButtonCancel and initialize set it back to false.
	 */
	private boolean isOK;
	/** 平面直角座標系番号 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<>();
	/**
	 * Output folder path; checkValid requires it, along with the two input folders.
	 */
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JTextField jTextFieldOpenTxtGrid = new JTextField();

	/**
	 * The six grid-size buttons share buttonGroupGridSize, so at most one is selected; jbInit
	 * preselects 5m, and getGridSizeDouble and getPostString map the selection to a number and a
	 * string.
	 */
	private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonOpenTxtGrid = new JButton();
	private final JPanel jPanelOpenTxtGrid = new JPanel();
	private final BorderLayout bl_jPanelOpenTxtGrid = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JPanel jPanelGridSize = new JPanel();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * Added to buttonGroupGridSize and to its panel after the panel is placed in jPanelCenter, so
	 * it shows as the last of the six sizes.
	 */
	private final JRadioButton jRadioButtonGridSize010000 = new JRadioButton();

	private final JRadioButton jRadioButtonGridSize000250 = new JRadioButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * The four map-level buttons share buttonGroupMapLevel; "2500" is preselected in jbInit.
	 */
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");

	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelOpenAnyRegion = new JPanel();
	private final JTextField jTextFieldOpenAnyRegion = new JTextField();
	private final JButton jButtonOpenAnyRegion = new JButton();
	private final JPanel jPanelOpenAnyWater9 = new JPanel();
	private final JTextField jTextFieldOpenAnyWater9 = new JTextField();
	private final JButton jButtonAnyWater9 = new JButton();
	private final JPanel jPanelOpenTxtGround = new JPanel();
	private final JTextField jTextFieldOpenTxtGround = new JTextField();
	private final JButton jButtonOpenTxtGround = new JButton();

	private final JPanel jPanelTxtElevation = new JPanel();

	private final JRadioButton jRadioButtonTxtElev1 = new JRadioButton("小数点以下1桁+「0」");
	private final JRadioButton jRadioButtonTxtElev2 = new JRadioButton("小数点以下2桁");

	private final ButtonGroup buttonGroupTxtElev = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JPanel jPanelDecimalPlaceXy = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceXy2 = new JRadioButton("小数点以下2桁");
	private final JRadioButton jRadioButtonDecimalPlaceXy3 = new JRadioButton("小数点以下3桁");
	private final ButtonGroup buttonGroupDecimalPlaceXy = new ButtonGroup();
	/** 2500の4分割 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");

	/** 水部ポリゴン内のグリッドのZ値を-9999にする */
	private final JPanel jPanelElevationInWaterTo9999 = new JPanel();
	/**
	 * Not preselected, so it stays unchecked unless updateIni reads a stored value;
	 * isElevationInWaterTo9999 reports its state.
	 */
	private final JCheckBox jCheckBoxElevationInWaterTo9999 = new JCheckBox("水部ポリゴン内のグリッドのZ値を-9999にする");
	private final JPanel jPanelOpenAnyWater8 = new JPanel();
	private final JTextField jTextFieldOpenAnyWater8 = new JTextField();
	private final JButton jButtonAnyWater8 = new JButton();

	private final JPanel jPanelOpenTxtGridFormat = new JPanel();
	/**
	 * Two choices in one group; jbInit preselects the ID-first format.
	 */
	private final JRadioButton jRadioButtonOpenTxtGridFormat_id_x_y = new JRadioButton("ID,数学X,数学Y,標高Z");
	private final JRadioButton jRadioButtonOpenTxtGridFormat_x_y = new JRadioButton("数学X,数学Y,標高Z");
	private final ButtonGroup buttonGroupOpenTxtGridFormat = new ButtonGroup();

	/**
	 * The order matters: components must exist before the combo box is filled, and the combo box
	 * needs its items before updateIni can restore a stored selection. A null ini reads from
	 * DialogInit's default location instead of a chosen file.
	 */
	DEMGroundToGridTxt1Dialog(String menuName, String classNameAction,File ini, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			// An exception from jbInit is printed and construction continues, so the dialog may
			// show only part of its layout.
			e.printStackTrace();
		}
		// 座標系一覧
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads the saved values, which overwrite the defaults preselected in jbInit.
		updateIni(true,ini);
	}

	/**
	 * The order of the add calls sets the top-to-bottom order of rows in jPanelCenter and the
	 * left-to-right order in each sub-panel.
	 */
	private void jbInit() throws Exception {

		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Closing the window leaves isOK unchanged (false unless OK succeeded), so to the caller
		// it behaves like Cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, setVisible blocks the caller until dispose is called, so isOK and the
		// getters are read only after the user has finished.
		setModal(true);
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
		jTextFieldOpenTxtGrid.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTxtGrid.setText("選択...");
		jButtonOpenTxtGrid.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the text field and the land frame to DialogOpen; the same call pattern is
				// used for the ground folder below.
				DialogOpen.selectOpenTxt(false,jTextFieldOpenTxtGrid,0,appMediator.getLandFrame());
			}
		});
		// The 17 rows match the 17 components added to jPanelCenter below: 13 titled panels plus
		// four empty labels that act as spacers. Adding a panel without changing this count would
		// disturb the grid.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelOpenTxtGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グラウンドの.txtファイル、ランダムなポイント、入力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTxtGround);
		jPanelOpenTxtGround.setLayout(new BorderLayout());
		jTextFieldOpenTxtGround.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxtGround.add(jTextFieldOpenTxtGround, BorderLayout.CENTER);
		jButtonOpenTxtGround.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false,jTextFieldOpenTxtGround,0,appMediator.getLandFrame());
			}
		});
		jButtonOpenTxtGround.setText("選択...");
		jPanelOpenTxtGround.add(jButtonOpenTxtGround, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenTxtGrid.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ、CSV形式、拡張子は.txt、入力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxtGrid.setLayout(bl_jPanelOpenTxtGrid);
		jPanelOpenTxtGrid.add(jTextFieldOpenTxtGrid, BorderLayout.CENTER);
		jPanelOpenTxtGrid.add(jButtonOpenTxtGrid, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxtGrid);
		jPanelOpenTxtGridFormat.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "グリッドのフォーマット",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTxtGridFormat);
		// Two columns place both format choices on one row.
		jPanelOpenTxtGridFormat.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_id_x_y);
		jRadioButtonOpenTxtGridFormat_id_x_y.setSelected(true);
		jPanelOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_id_x_y);
		buttonGroupOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_x_y);
		jPanelOpenTxtGridFormat.add(jRadioButtonOpenTxtGridFormat_x_y);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout());
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地図情報レベル", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel);
		// Four columns keep all four map-level options on one row.
		jPanelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonGridSize005000.setSelected(true);
		jRadioButtonGridSize000500.setText("0.5m");
		jRadioButtonGridSize001000.setText("1m");
		jRadioButtonGridSize002000.setText("2m");
		jRadioButtonGridSize005000.setText("5m");
		// Six columns with zero rows keep all six grid sizes on one row; zero rows lets the layout
		// add rows as needed.
		gridLayout1.setColumns(6);
		gridLayout1.setRows(0);
		jPanelGridSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドの間隔", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGridSize.setLayout(gridLayout1);
		buttonGroupGridSize.add(jRadioButtonGridSize000500);
		buttonGroupGridSize.add(jRadioButtonGridSize001000);
		buttonGroupGridSize.add(jRadioButtonGridSize002000);
		buttonGroupGridSize.add(jRadioButtonGridSize005000);
		buttonGroupGridSize.add(jRadioButtonGridSize000250);
		jRadioButtonGridSize000250.setText("0.25m");
		jPanelGridSize.add(jRadioButtonGridSize000250);
		jPanelGridSize.add(jRadioButtonGridSize000500);
		jPanelGridSize.add(jRadioButtonGridSize001000, null);
		jPanelGridSize.add(jRadioButtonGridSize002000, null);
		jPanelGridSize.add(jRadioButtonGridSize005000, null);
		jPanelCenter.add(jPanelGridSize);
		// The tenth-metre name holds the 10m option; it is added to both the group and the panel,
		// just as the others were.
		buttonGroupGridSize.add(jRadioButtonGridSize010000);
		jRadioButtonGridSize010000.setText("10m");
		jPanelGridSize.add(jRadioButtonGridSize010000);
		jPanelCenter.add(jLabelSpace1);
		jPanelOpenAnyRegion.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"作業範囲（ポリゴンシェープあるいはDXFファイル）（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAnyRegion);
		jPanelOpenAnyRegion.setLayout(new BorderLayout());
		jTextFieldOpenAnyRegion.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAnyRegion.add(jTextFieldOpenAnyRegion, BorderLayout.CENTER);
		jButtonOpenAnyRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyRegion, appMediator.getLandFrame());
			}
		});
		jButtonOpenAnyRegion.setText("選択...");
		jPanelOpenAnyRegion.add(jButtonOpenAnyRegion, BorderLayout.EAST);
		jPanelOpenAnyWater9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"水部ポリゴン（ポリゴンシェープあるいはDXFファイル）（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAnyWater9);
		jPanelOpenAnyWater9.setLayout(new BorderLayout());
		jTextFieldOpenAnyWater9.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAnyWater9.add(jTextFieldOpenAnyWater9, BorderLayout.CENTER);
		jButtonAnyWater9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater9, appMediator.getLandFrame());
			}
		});
		jButtonAnyWater9.setText("選択...");
		jPanelOpenAnyWater9.add(jButtonAnyWater9, BorderLayout.EAST);
		jPanelOpenAnyWater8.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"湛水域、積雪箇所等のポリゴンシェープあるいはDXFファイル(入力)（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAnyWater8);
		jPanelOpenAnyWater8.setLayout(new BorderLayout());
		jTextFieldOpenAnyWater8.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAnyWater8.add(jTextFieldOpenAnyWater8, BorderLayout.CENTER);
		jButtonAnyWater8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater8, appMediator.getLandFrame());
			}
		});
		jButtonAnyWater8.setText("選択...");
		jPanelOpenAnyWater8.add(jButtonAnyWater8, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace2);
		// The buttons on the bottom row appear in this order: OK, Cancel, save settings, open
		// settings, then Help.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEMGroundToGridTxt1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The chosen output path goes into jTextFieldSaveTxt through DialogSave.
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelDecimalPlaceXy.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"グリッドデータ（csv形式）の.txtファイルのXY値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlaceXy);
		jPanelDecimalPlaceXy.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy2);
		// Two decimal places for XY is the default; getDecimalPlaceXy returns 2 or 3.
		jRadioButtonDecimalPlaceXy2.setSelected(true);
		jPanelDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy2);
		buttonGroupDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy3);
		jPanelDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy3);
		jPanelTxtElevation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"グリッドデータ（csv形式）の.txtファイルのZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTxtElevation);
		jPanelTxtElevation.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTxtElev.add(jRadioButtonTxtElev1);
		// The first Z-value format is the default; isTxtElev1 reports whether it is selected.
		jRadioButtonTxtElev1.setSelected(true);
		jPanelTxtElevation.add(jRadioButtonTxtElev1);
		buttonGroupTxtElev.add(jRadioButtonTxtElev2);
		jPanelTxtElevation.add(jRadioButtonTxtElev2);
		jPanelElevationInWaterTo9999.setBorder(
				new TitledBorder(null, "グリッドの標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationInWaterTo9999);
		jPanelElevationInWaterTo9999.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelElevationInWaterTo9999.add(jCheckBoxElevationInWaterTo9999);
		jPanelCenter.add(jLabelSpace3);
		jButtonSaveTxt.setText("選択...");
		jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTxt.setLayout(borderLayout3);
		jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ、CSV形式、拡張子は.txt、出力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt);
	}

	/** read=trueで設定を画面に読み込み、falseで画面の設定を保存する */
	void updateIni(boolean read,File ini) {
		DialogInit dialogInit = new DialogInit(menuName,classNameAction);
		if(read){
			if(ini == null){
				dialogInit.readFile();
			}else{
				dialogInit.readFile(ini.getAbsolutePath(),appMediator.getLandReport());
			}
		}
		// Each key string equals its field name, and reading and writing share this one list, so a
		// component added to the dialog needs one line here to be kept in both directions.
		dialogInit.updateIni(jTextFieldOpenTxtGround, "jTextFieldOpenTxtGround",read);
		dialogInit.updateIni(jTextFieldOpenTxtGrid, "jTextFieldOpenTxtGrid",read);
		// Each radio button in a group is stored under its own key, rather than the group storing
		// a single index.
		dialogInit.updateIni(jRadioButtonOpenTxtGridFormat_id_x_y, "jRadioButtonOpenTxtGridFormat_id_x_y",read);
		dialogInit.updateIni(jRadioButtonOpenTxtGridFormat_x_y, "jRadioButtonOpenTxtGridFormat_x_y",read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber,"jComboBoxCoordSystemNumber",null,read);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500",read);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000",read);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four",read);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500",read);
		dialogInit.updateIni(jRadioButtonGridSize000250, "jRadioButtonGridSize000250",read);
		dialogInit.updateIni(jRadioButtonGridSize000500, "jRadioButtonGridSize000500", read);
		dialogInit.updateIni(jRadioButtonGridSize001000, "jRadioButtonGridSize001000", read);
		dialogInit.updateIni(jRadioButtonGridSize002000, "jRadioButtonGridSize002000", read);
		dialogInit.updateIni(jRadioButtonGridSize005000, "jRadioButtonGridSize005000", read);
		dialogInit.updateIni(jRadioButtonGridSize010000, "jRadioButtonGridSize010000", read);
		dialogInit.updateIni(jTextFieldOpenAnyRegion, "jTextFieldOpenAnyRegion",read);
		dialogInit.updateIni(jTextFieldOpenAnyWater9, "jTextFieldOpenAnyWater9",read);
		dialogInit.updateIni(jTextFieldOpenAnyWater8, "jTextFieldOpenAnyWater8",read);
		dialogInit.updateIni(jRadioButtonDecimalPlaceXy2, "jRadioButtonDecimalPlaceXy2",read);
		dialogInit.updateIni(jRadioButtonDecimalPlaceXy3, "jRadioButtonDecimalPlaceXy3",read);
		dialogInit.updateIni(jRadioButtonTxtElev1, "jRadioButtonTxtElev1",read);
		dialogInit.updateIni(jRadioButtonTxtElev2, "jRadioButtonTxtElev2",read);
		dialogInit.updateIni(jCheckBoxElevationInWaterTo9999, "jCheckBoxElevationInWaterTo9999",read);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt",read);
		// Saving happens only after every component has been copied out; reading ends by calling
		// updateEnabled.
		if(!read){
			if(ini == null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(ini.getAbsolutePath(),appMediator.getLandReport());
			}
		}else{
			updateEnabled();
		}
	}
	private void updateEnabled() {
	}
	/**
	 * Clears isOK, so a dialog that is shown again reports false until OK succeeds again.
	 */
	void initialize() {
		isOK = false;
	}
	/**
	 * Checks the three required paths in order and stops at the first failure. The region and
	 * polygon file fields are not checked here and may be empty when OK is accepted.
	 */
	private boolean checkValid() {
		if(!SwingUtil.checkString(menuName,"グラウンド入力フォルダ",jTextFieldOpenTxtGround)){
			return false;
		}
		if(!SwingUtil.checkString(menuName,"TIN(.txt)入力フォルダ",jTextFieldOpenTxtGrid)){
			return false;
		}
		if(!SwingUtil.checkString(menuName,"出力フォルダ",jTextFieldSaveTxt)){
			return false;
		}
		return true;
	}
	/**
	 * These getters read the components' current state, so the caller reads them after the modal
	 * dialog has returned.
	 */
	boolean isOK(){
		return isOK;
	}
	String getOpenTxtGround() {
		return jTextFieldOpenTxtGround.getText();
	}
	String getOpenTxtGrid() {
		return jTextFieldOpenTxtGrid.getText();
	}
	boolean isOpenTxtGridFormat_id_x_y() {
		return jRadioButtonOpenTxtGridFormat_id_x_y.isSelected();
	}
	boolean isOpenTxtGridFormat_x_y() {
		return jRadioButtonOpenTxtGridFormat_x_y.isSelected();
	}
	/**
	 * Converts the zero-based combo index to a number starting at 1: the first entry gives 1 and
	 * the third gives 3; with nothing selected, the index is -1 and the result is 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	/**
	 * Both 2500 options return 2500, so callers must use getMapLevel2500Four to tell the split
	 * variant apart. When nothing is selected, the method logs an error and falls back to 2500,
	 * the default choice.
	 */
	int getMapLevel() {
		if(jRadioButtonMapLevel00500.isSelected()){
			return 500;
		}else if(jRadioButtonMapLevel01000.isSelected()){
			return 1000;
		}else if(jRadioButtonMapLevel02500Four.isSelected()){
			return 2500;
		}else if(jRadioButtonMapLevel02500.isSelected()){
			return 2500;
		}else{
			ErrorLog.println("DEMGroundToGridTxt1Dialog::getMapLevel unknown");
			return 2500;
		}
	}
	boolean getMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	/**
	 * When nothing is selected, the method logs an error and returns 5.0, which matches the 5m
	 * default preselected in jbInit.
	 */
	double getGridSizeDouble() {
		if(jRadioButtonGridSize000250.isSelected()){
			return 0.25;
		}else if(jRadioButtonGridSize000500.isSelected()){
			return 0.5;
		}else if(jRadioButtonGridSize001000.isSelected()){
			return 1.0;
		}else if(jRadioButtonGridSize002000.isSelected()){
			return 2.0;
		}else if(jRadioButtonGridSize005000.isSelected()){
			return 5.0;
		}else if(jRadioButtonGridSize010000.isSelected()){
			return 10.0;
		}else{
			ErrorLog.println("DEMGroundToGridTxt1Dialog::getGridSizeDouble unknown");
			return 5.0;
		}
	}
	String getOpenAnyRegion() {
		return jTextFieldOpenAnyRegion.getText();
	}
	String getOpenAnyWater9() {
		return jTextFieldOpenAnyWater9.getText();
	}
	String getOpenAnyWater8() {
		return jTextFieldOpenAnyWater8.getText();
	}
	/**
	 * Uses the same mapping as getGridSizeDouble but as text without trailing zeros, so 1.0
	 * becomes "1" and 0.25 becomes "0.25". A new grid size must be added to both methods in the
	 * same order.
	 */
	String getPostString() {
		if(jRadioButtonGridSize000250.isSelected()){
			return "0.25";
		}else if(jRadioButtonGridSize000500.isSelected()){
			return "0.5";
		}else if(jRadioButtonGridSize001000.isSelected()){
			return "1";
		}else if(jRadioButtonGridSize002000.isSelected()){
			return "2";
		}else if(jRadioButtonGridSize005000.isSelected()){
			return "5";
		}else if(jRadioButtonGridSize010000.isSelected()){
			return "10";
		}else{
			ErrorLog.println("DEMGroundToGridTxt1Dialog::getPostString unknown");
			return "5";
		}
	}
	/**
	 * Falls back to 2, the default, when neither button is selected.
	 */
	int getDecimalPlaceXy() {
		if(jRadioButtonDecimalPlaceXy2.isSelected()){
			return 2;
		}else if(jRadioButtonDecimalPlaceXy3.isSelected()){
			return 3;
		}else{
			ErrorLog.println("DEMGroundToGridTxt1Dialog::getDecimalPlaceXy unknown");
			return 2;
		}
	}
	/**
	 * A false result means the second Z format, "小数点以下2桁", is selected.
	 */
	boolean isTxtElev1() {
		return jRadioButtonTxtElev1.isSelected();
	}
	boolean isElevationInWaterTo9999() {
		return jCheckBoxElevationInWaterTo9999.isSelected();
	}
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}
	/**
	 * Centres the dialog over the parent frame, then clamps the position so the dialog stays on
	 * screen. For example, a parent at (100,20) sized 800x600 with a 400x700 dialog gives
	 * (100+200, 20-50) = (300,-30); on a 1920x1080 screen, x stays 300 and y is clamped to 0. The
	 * dialog's size must already be set for this to work.
	 */
	void setLocationToCenter(JFrame parentJFrame) {
		// calculate frame center
		Dimension dim = this.getSize();
		Dimension frameDim = parentJFrame.getSize();
		Dimension screenDim = this.getToolkit().getScreenSize();
		Point dialogLocation = parentJFrame.getLocation();
		dialogLocation.translate((frameDim.width - dim.width) / 2, (frameDim.height - dim.height) / 2);
		dialogLocation.x = Math.max(0, Math.min(dialogLocation.x, screenDim.width - this.getSize().width));
		dialogLocation.y = Math.max(0, Math.min(dialogLocation.y, screenDim.height - this.getSize().height));
		this.setLocation(dialogLocation.x, dialogLocation.y);
	}
	/**
	 * OKボタンを押したときの処理。 入力値のチェックを行う。
	 */
	private void processButtonOk() {
		// When a required field is empty, the dialog stays open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before isOK is set and the dialog disposed; the null argument is the
		// same choice the constructor makes for a null ini.
		updateIni(false,null);
		isOK = true;
		dispose();
	}
	/**
	 * キャンセルボタンを押したときの処理。
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	/**
	 * 設定を保存ボタンを押したときの処理。
	 */
	private void processButtonInitSave() {
		// Nothing is saved when DialogInit returns no file.
		File file = DialogInit.getFileSave(menuName,this);
		if(file != null){
			updateIni(false,file);
		}
	}
	/**
	 * 設定を開くボタンを押したときの処理。
	 */
	private void processButtonInitOpen() {
		// The loaded file replaces every stored component value, overriding whatever the user had
		// entered.
		File file = DialogInit.getFileOpen(menuName,this);
		if(file != null){
			updateIni(true,file);
		}
	}

}
