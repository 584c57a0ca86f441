/*
 * Builds a modal Swing dialog that collects the settings for turning elevation tiles from the
 * public GSI tile service into TIN text files. The settings are one tile source with a zoom level,
 * a plane rectangular coordinate system, a reference point, a square size, a triangulation style,
 * a display offset, a map level and an output folder. Construction lays out the controls, then
 * loads saved values through DialogInit and refreshes which controls are enabled. OK validates the
 * square size, writes every control back through the same DialogInit key list and sets the flag
 * that isOK() reports. The caller then reads the choices through the package-private getters,
 * which turn radio selections into URLs, zoom levels, offsets and map levels.
 */
package ixdefen.main.gsi.tile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Holds all of its state in Swing controls rather than in separate fields. Each getter reads the
 * live control state at the moment it is called, so the caller can call the getters after the
 * modal show returns, because dispose does not clear the components' models.
 */
public class GSITileElevToTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the window title, as the DialogInit settings section, as the caption of validation
	 * messages and when choosing settings files to save or open.
	 */
	private String menuName;
	/**
	 * Only passed on to DialogInit together with menuName; it plays no other part in this class.
	 */
	private String classNameAction;

	/**
	 * Starts false, and initialize() and Cancel set it back to false. Only processButtonOk sets it
	 * to true, and only after checkValid passes and the settings are written. Closing the window
	 * with the title-bar button leaves it unchanged.
	 */
	private boolean isOK;
	/**
	 * Supplies the reference point for the "get from reference point" button, the report object
	 * used when reading or saving a settings file, and the parent frame for the output-folder
	 * chooser.
	 */
	private AppMediator appMediator;

	
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in jbInit. Its zero-based index maps
	 * to the system number through getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldSquareSize = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelSquareSize = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelReferencePoint = new JPanel();
	private final JTextField jTextFiledReferencePointY = new JTextField();
	private final JTextField jTextFiledReferencePointX = new JTextField();
	private final JTextField jTextFiledReferencePointZ = new JTextField();
	private final JButton jButtonReferencePoint = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelCenterWest = new JPanel();
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem = new JPanel();
	private final JPanel jPanelSpace = new JPanel();
	/**
	 * Each source panel starts with a "選択" (select) radio that joins buttonGroupType, so exactly
	 * one source can be chosen across all eight panels. The numbered radios beside it join that
	 * panel's own group and pick the zoom level.
	 */
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14 = new JRadioButton("14");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13 = new JRadioButton("13");
	/**
	 * Each tile source has its own level group, so the chosen level of every source survives while
	 * another source is active. getZoomLevel then reads only the group of the selected source.
	 */
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx = new ButtonGroup();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12 = new JRadioButton("12");
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14 = new JRadioButton("14");
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15 = new JRadioButton("15");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15 = new JRadioButton("15");
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx = new ButtonGroup();
	/**
	 * Groups the eight source "select" radios: dem5a, dem5b, dem, dem_png, dem5a_png, dem5b_png,
	 * dem5c_png and dem1a_png. getSiteNameFull, getSiteNameLast and getZoomLevel all test them in
	 * that same order.
	 */
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14 = new JRadioButton("14");
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx = new ButtonGroup();
	/**
	 * This blank label and jLabelSpace2 fill rows in jPanelCenterCenter's 13-row grid to space out
	 * the real panels.
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCreateTin = new JPanel();
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("TINを表示する");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelMemoString = new JPanel();
	private final JTextField jTextFieldMemoString = new JTextField();
	private final JPanel JPanelTriPointSquare = new JPanel();
	/**
	 * The two radios decide how each tile cell is cut into triangles, and isTriPointSquareFour
	 * exposes the choice. The two-triangle option is selected by default in jbInit.
	 */
	private final JRadioButton jRadioButtonTriPointSquareTwo = new JRadioButton("2個の三角ポリゴン");
	private final JRadioButton jRadioButtonTriPointSquareFour = new JRadioButton("4個の三角ポリゴン");
	private final ButtonGroup buttonGroupTriPointSquare = new ButtonGroup();
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14 = new JRadioButton("14");
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx = new ButtonGroup();
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14 = new JRadioButton("14");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15 = new JRadioButton("15");
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx = new ButtonGroup();
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14 = new JRadioButton("14");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15 = new JRadioButton("15");
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14 = new JRadioButton("14");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15 = new JRadioButton("15");
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx = new ButtonGroup();
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx = new ButtonGroup();
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelReferPoint = new JLabel("<---");
	private final JPanel jPanelOffset = new JPanel();
	/**
	 * The ten offset radios carry their meter value in the label, and getOffsetMeter maps each one
	 * to the same number, for example jRadioButtonOffsetMinus000100 to -0.1. They are enabled only
	 * while the show-TIN checkbox is ticked.
	 */
	private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
	private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
	private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
	private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
	private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
	private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
	private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
	private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
	private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
	private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
	private final ButtonGroup buttonGroupOffset = new ButtonGroup();
	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton();
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * The six map-level radios receive their labels in jbInit. The "2500の4分割" option is the 2500
	 * level split into four, and the caller tells it apart from plain 2500 only through
	 * isMapLevel2500Four.
	 */
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png = new JPanel();
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx = new JRadioButton("選択");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12 = new JRadioButton("12");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13 = new JRadioButton("13");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14 = new JRadioButton("14");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15 = new JRadioButton("15");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16 = new JRadioButton("16");
	private final JRadioButton jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17 = new JRadioButton("17");
	private final ButtonGroup buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx = new ButtonGroup();

	
	/**
	 * The file argument selects a settings file to load, and null makes DialogInit read its
	 * default location.
	 */
	public GSITileElevToTinTxt0Dialog(
			String menuName,
			String classNameAction,
			File file,
			AppMediator appMediator) {
		// Calls the no-owner JDialog constructor, so the dialog is not tied to a parent window.
		// setLocationToCenter is what places it relative to a frame.
		super();

		// The suffix marks the dialog as usable from the multi-menu batch mode.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try
		{
			// Layout errors are only printed, so construction still continues and the dialog may
			// come up partly built.
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		initComboBox();
		// Must run after jbInit. It overwrites the defaults set there with stored values and ends
		// by calling updateEnabled, which sets the first enabled/disabled state of the level and
		// offset radios.
		updateIni(true, file);
	}

	
	/**
	 * Sets up every control, listener, border and layout and the default selections. The defaults
	 * hold only until updateIni(true, ...) loads saved values. Each source "select" radio and the
	 * show-TIN checkbox get a listener calling updateEnabled, so the dependent radios follow the
	 * selection immediately.
	 */
	private void jbInit() throws Exception {
		jTextFieldSaveTinTxt.setColumns(10);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonOk();
					}
				});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				});
		// Closing the window disposes the dialog without touching isOK, so the caller sees the
		// value left by initialize() or the default false.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Modal, so showing the dialog blocks the caller until OK, Cancel or close disposes it.
		// The caller reads isOK() and the getters after that point.
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// The title asks for survey X, survey Y and elevation. The fields are added Y, X, Z, so
		// the first box on screen is the Y field, and getReferencePoint reads each field by its
		// name, not by where it sits.
		jPanelReferencePoint.setBorder(BorderFactory.createTitledBorder(
				UIManager.getBorder("TitledBorder.border"), "参照点の座標（測量X、測量Y、標高）",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCoordSystemNumber.setBorder(BorderFactory.createTitledBorder(
		null, "平面直角座標系番号",
		TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, null);
		// Default reference point shown until saved settings or the "get from reference point"
		// button replace it.
		jTextFiledReferencePointY.setText("-58838.302");
		jTextFiledReferencePointY.setHorizontalAlignment(JTextField.RIGHT);
		jPanelReferencePoint.add(jTextFiledReferencePointY, null);
		jTextFiledReferencePointX.setText("-16668.937");
		jTextFiledReferencePointX.setHorizontalAlignment(JTextField.RIGHT);
		jPanelReferencePoint.add(jTextFiledReferencePointX, null);
		jTextFiledReferencePointZ.setText("0.200");
		jTextFiledReferencePointZ.setHorizontalAlignment(JTextField.RIGHT);
		jPanelReferencePoint.add(jTextFiledReferencePointZ, null);
		// The button copies the mediator's reference point into the three fields through
		// processReferencePoint.
		jButtonReferencePoint.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processReferencePoint();
					}
				});
		jLabelReferPoint.setHorizontalAlignment(SwingConstants.CENTER);
		jPanelReferencePoint.add(jLabelReferPoint, null);
		jButtonReferencePoint.setText("参照点から取得");
		
		jPanelReferencePoint.add(jButtonReferencePoint, null);
		jPanelSquareSize.setBorder(BorderFactory.createTitledBorder(
		null,
		"参照点を中心とする正方形の幅と高さ(メートル)",
		TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
		// The default of 100.0 must stay positive to pass checkValid. getRectSize later parses the
		// same text.
		jTextFieldSquareSize.setText("100.0");
		jTextFieldSquareSize.setHorizontalAlignment(JTextField.RIGHT);
		jPanelSquareSize.add(jTextFieldSquareSize, null);
		
		jPanelMemoString.setBorder(BorderFactory.createTitledBorder(
				null,
				"メモ",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		this.jTextFieldMemoString.setText("https://maps.gsi.go.jp/development/demtile.html の図の位置");
		jPanelMemoString.add(jTextFieldMemoString, null);
		// Help is looked up by the literal class-name key, so it must match the help system's
		// entry if the class is renamed.
		jButtonHelp.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogHelp.processHelp("GSITileElevToTinTxt0Dialog");
					}
				});
		// Save settings writes every control value to a file the user picks, and open settings
		// loads one. Neither closes the dialog or changes isOK.
		jButtonInitSave.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitSave();
					}
				});
		jButtonInitSave.setText("設定を保存");
		jButtonInitOpen.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonInitOpen();
					}
				});
		// The content pane holds only jPanelMain. Its south part carries the five buttons and its
		// west part holds jPanelCenter with the two column grids.
		getContentPane().setLayout(new BorderLayout(0, 0));
		jButtonInitOpen.setText("設定を開く");
		jPanelMain.setLayout(new BorderLayout(0, 0));
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		getContentPane().add(jPanelMain);
		// Builds the dem5a panel: a titled border, the source radio in buttonGroupType, then
		// levels 12 to 15 in the panel's own group.
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
	            "https://cyberjapandata.gsi.go.jp/xyz/dem5a/ （DEM5A テキスト形式）", TitledBorder.LEADING,
	            TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a);
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx);
		// Selecting this source re-runs updateEnabled, so only its level radios become active and
		// the others grey out.
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14);
		
		
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15
				);
		// Level 15 is the dem5a default. Because a ButtonGroup keeps one selection, this choice is
		// what getZoomLevel returns if dem5a is chosen before any level is touched.
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15);
		
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
		            "https://cyberjapandata.gsi.go.jp/xyz/dem5b/ （DEM5B テキスト形式）", TitledBorder.LEADING,
		            TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b);
		
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx);

		
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15);

		jPanel_cyberjapandata_gsi_go_jp_xyz_dem.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
	            "https://cyberjapandata.gsi.go.jp/xyz/dem/ （DEM10B テキスト形式）", TitledBorder.LEADING,
	            TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem);
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		// The DEM10B text source is the initial source. With a single buttonGroupType, selecting
		// it leaves all other sources unselected.
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14
				);
		// The default level for this source is 14, its highest option. The dem and dem_png panels
		// offer only 12 to 14, while the DEM5 panels go to 15.
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14);
		
		JPanelTriPointSquare.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
	            "タイルの四角形内に三角ポリゴンを発生する方法", TitledBorder.LEADING,
	            TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterCenter.add(JPanelTriPointSquare);
		// Only the two-triangle and four-triangle radios are in this group, so
		// isTriPointSquareFour being false always means two triangles.
		buttonGroupTriPointSquare.add(this.jRadioButtonTriPointSquareTwo);
		this.jRadioButtonTriPointSquareTwo.setSelected(true);
		this.JPanelTriPointSquare.add(this.jRadioButtonTriPointSquareTwo, null);
		buttonGroupTriPointSquare.add(this.jRadioButtonTriPointSquareFour);
		JPanelTriPointSquare.add(this.jRadioButtonTriPointSquareFour, null);

		// With 0 rows and 2 columns, the two options sit side by side, and adding more would wrap
		// onto extra rows.
		JPanelTriPointSquare.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelCenterCenter.add(jLabelSpace1);
		
		jPanelCreateTin.setBorder(BorderFactory.createTitledBorder(
		null, "TIN",
		TitledBorder.LEADING,
		TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelCreateTin);
		// Toggling the checkbox re-runs updateEnabled, which enables or disables all ten offset
		// radios together.
		jCheckBoxShowTin.addActionListener(
				new ActionListener() {
					public void actionPerformed( ActionEvent e ) {
						updateEnabled();
					}
				});
		jPanelCreateTin.add(jCheckBoxShowTin, null);
		jPanelOffset.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
				"オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelOffset);
		// Ten columns hold all ten offset radios on one row.
		jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
		// 0.0 is the initial offset, and getOffsetMeter returns it when nothing is saved.
		this.jRadioButtonOffsetMinus000000.setSelected(true);
		jPanelOffset.add(jRadioButtonOffsetMinus000000, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
		jPanelOffset.add(jRadioButtonOffsetMinus000010, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
		jPanelOffset.add(jRadioButtonOffsetMinus000020, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
		jPanelOffset.add(jRadioButtonOffsetMinus000050, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
		jPanelOffset.add(jRadioButtonOffsetMinus000100, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
		jPanelOffset.add(jRadioButtonOffsetMinus000200, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
		jPanelOffset.add(jRadioButtonOffsetMinus000500, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
		jPanelOffset.add(jRadioButtonOffsetMinus001000, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
		jPanelOffset.add(jRadioButtonOffsetMinus002000, null);
		buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
		jPanelOffset.add(jRadioButtonOffsetMinus005000, null);
		
		jPanelCenterCenter.add(jLabelSpace2);

		// The PNG source panels that follow repeat the text panels' pattern: a select radio in
		// buttonGroupType with an updateEnabled listener, then level radios in a group of their
		// own, each with a preset default level.
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
        "https://cyberjapandata.gsi.go.jp/xyz/dem_png/ （DEM10B PNG形式）", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png);
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14
				);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14);


		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
        "https://cyberjapandata.gsi.go.jp/xyz/dem5a_png/ （DEM5A PNG形式）", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png);
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15
				);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15);
		
		

		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
        "https://cyberjapandata.gsi.go.jp/xyz/dem5b_png/ （DEM5A PNG形式）", TitledBorder.LEADING,
        TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png);
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15
				);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15);
		
		

		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"),
			    "https://cyberjapandata.gsi.go.jp/xyz/dem5c_png/ （DEM5A PNG形式）", TitledBorder.LEADING,
		        TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png);
		buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15
				);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15);
		
		

		// jPanelCenter sits in the WEST of jPanelMain, so the dialog takes the preferred width of
		// both column grids instead of stretching them.
		jPanelMain.add(jPanelCenter, BorderLayout.WEST);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCenterWest, BorderLayout.WEST);
		// Rows are fixed at 13 and columns are derived as ceil(components / 13). The left column
		// receives exactly 13 panels: eight sources, the spacer, coordinate system, reference
		// point, square size and memo. A 14th would open a second column.
		jPanelCenterWest.setLayout(new GridLayout(13, 0, 0, 0));


		
		// Each source panel uses a 5-column grid, one cell for the select radio and up to four for
		// levels. The dem panels fill only four cells.
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.setLayout(new GridLayout(0, 5, 0, 0));
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.setLayout(new GridLayout(0, 5, 0, 0));
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem.setLayout(new GridLayout(0, 5, 0, 0));

		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.setLayout(new GridLayout(0, 5, 0, 0));
		
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.setLayout(new GridLayout(0, 5, 0, 0));
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.setLayout(new GridLayout(0, 5, 0, 0));
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.setLayout(new GridLayout(0, 5, 0, 0));

		
		// The dem1a panel uses an explicit lowered etched border with fixed highlight and shadow
		// colors instead of the look-and-feel border used by the other panels.
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.setBorder(
				BorderFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255,255,255), new Color(160,160,160)),
				"https://cyberjapandata.gsi.go.jp/xyz/dem1a_png/ （DEM1A PNG形式）",
    			      TitledBorder.LEADING,
    			      TitledBorder.TOP, 
    			      null, 
    			      new Color(0, 0, 0)
				)
			);

		jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png);
		
		// Seven columns fit the select radio plus levels 12 to 17, so this panel keeps one row
		// like the others.
		this.jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.setLayout(new GridLayout(0, 7, 0, 0));
		this.buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx);
		this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12
				);

		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15
				);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15);
		
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16
		);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16);
		buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17
		);

		// Level 17 is the dem1a default, the highest option in its group.
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17.setSelected(true);
		jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17);
		
		// An empty panel keeps a blank row between the source panels and the coordinate-system
		// panel in the 13-row grid.
		jPanelCenterWest.add(jPanelSpace);

		

	    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
	    // Index 8 is the ninth entry, so getCoordSystemNumber reports 9 by default (8 + 1). Loaded
	    // settings can replace it.
	    jComboBoxCoordSystemNumber.setSelectedIndex(8);
		

		
		jPanelCenterWest.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCenterWest.add(jPanelReferencePoint);
		jPanelReferencePoint.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelCenterWest.add(jPanelSquareSize);
		jPanelSquareSize.setLayout(new GridLayout(0, 5, 0, 0));
		jTextFieldMemoString.setColumns(10);
		jPanelCenterWest.add(jPanelMemoString);
		jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		// Thirteen rows with one column match the left grid's row count. Both columns share
		// jPanelCenter's height, so the seven right-hand panels line up with left rows, and the
		// six unused rows stay empty at the bottom.
		jPanelCenterCenter.setLayout(new GridLayout(13, 1, 0, 0));
		jPanelCreateTin.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.setBorder(BorderFactory.createTitledBorder(
		UIManager.getBorder("TitledBorder.border"), "図郭別に保存するファイルの地図情報レベル",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelMapLevel);
		// All six map-level radios fit one row.
		jPanelMapLevel.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		jRadioButtonMapLevel00250.setText("250");
		jPanelMapLevel.add(jRadioButtonMapLevel00250, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jRadioButtonMapLevel00500.setText("500");
		jPanelMapLevel.add(jRadioButtonMapLevel00500, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jRadioButtonMapLevel01000.setText("1000");
		jPanelMapLevel.add(jRadioButtonMapLevel01000, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jRadioButtonMapLevel02500Four.setText("2500の4分割");
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jRadioButtonMapLevel02500.setText("2500");
		// 2500 is the initial map level, so getMapLevel returns 2500 and isMapLevel2500Four
		// returns false by default.
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		
	      
		jPanelMapLevel.add(jRadioButtonMapLevel05000, null);
		jPanelSaveTinTxt.setBorder(BorderFactory.createTitledBorder(null, "TIN(.txt)保存フォルダ",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelSaveTinTxt);
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt);
		// The chooser writes the chosen location into jTextFieldSaveTinTxt, and getSaveTinTxt
		// returns that text as typed or chosen, without checking it.
		jButtonSaveTinTxt.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveTxt(
								false,
								jTextFieldSaveTinTxt,
								0,
								appMediator.getLandFrame());
					}
				});
		jButtonSaveTinTxt.setText("選択...");
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);
	}

	

	private void initComboBox() {
	}

	/**
	 * With read true, the method loads the settings file first (the default one when file is null,
	 * otherwise the given path with the land report) and then pushes stored values into the
	 * controls. With read false, it pulls control values into DialogInit and then saves. Both
	 * directions run through the one call list below, so every control uses the same key for
	 * reading and writing.
	 */
	public void updateIni(boolean read, File file){
		// A new DialogInit per call, keyed by menu name and action class, so nothing from an
		// earlier read or save is carried over except through the file.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// The file must be read before the updateIni calls below, because in read mode those calls
		// copy stored values into the controls.
		if (read) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The eight source blocks list the select radio and then each of its level radios, so both
		// the chosen source and every source's chosen level are stored.
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15", read);

		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15", read);
		
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14", read);

		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14", read);
		
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15", read);

		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15", read);
		
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15", read);

		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16", read);
		init.updateIni(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17", read);
		
		// The combo box call takes an extra null argument, unlike the text and button calls. What
		// it controls is decided inside DialogInit.
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		init.updateIni(jTextFiledReferencePointX, "jTextFiledReferencePointX", read);
		init.updateIni(jTextFiledReferencePointY, "jTextFiledReferencePointY", read);
		init.updateIni(jTextFiledReferencePointZ, "jTextFiledReferencePointZ", read);
		init.updateIni(jTextFieldSquareSize, "jTextFieldSquareSize", read);
		init.updateIni(jTextFieldMemoString, "jTextFieldMemoString", read);
		init.updateIni(jRadioButtonTriPointSquareFour, "jRadioButtonTriPointSquareFour", read);
		init.updateIni(jRadioButtonTriPointSquareTwo, "jRadioButtonTriPointSquareTwo", read);
		
		init.updateIni(jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", read);
		init.updateIni(jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", read);
		init.updateIni(jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", read);
		init.updateIni(jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", read);
		init.updateIni(jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", read);
		init.updateIni(jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", read);
		init.updateIni(jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", read);
		init.updateIni(jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", read);
		init.updateIni(jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", read);
		init.updateIni(jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", read);
		init.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", read);
		init.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", read);
		init.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", read);
		init.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", read);
		init.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", read);
		init.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", read);
		// The show-TIN checkbox is stored under the key "jCheckBoxCreateTin", not its field name.
		// Keys are matched by these strings, so a saved entry stays tied to that key.
		init.updateIni(jCheckBoxShowTin, "jCheckBoxCreateTin", read);
		init.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", read);

		// Writing happens only after every control has been copied into DialogInit. Saving earlier
		// would leave later controls out of the file.
		if (!read) {
			if (file == null) {
		    	init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, the enabled states must be rebuilt, because setting selections from
			// the file does not run the action listeners that normally call updateEnabled.
			updateEnabled();
		}
	}
	
	/**
	 * Recomputes enabled states from the current selections. Each source's level radios are
	 * enabled only while that source's select radio is selected, and the offset radios only while
	 * show-TIN is ticked. For example, choosing dem5b_png enables its levels 12 to 15 and disables
	 * every other source's levels.
	 */
	private void updateEnabled() {
		boolean flag;
		
		// Disabled radios keep their selection, so a source's level choice survives while another
		// source is active and reappears when it is selected again.
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15.setEnabled(flag);
		
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15.setEnabled(flag);		

		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14.setEnabled(flag);
		
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14.setEnabled(flag);
		
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15.setEnabled(flag);
		
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15.setEnabled(flag);
		
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15.setEnabled(flag);
		
		flag = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected();
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16.setEnabled(flag);
		jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17.setEnabled(flag);
		
		
		// The offset only matters when the TIN is shown, so all ten offset radios follow the
		// checkbox.
		flag = jCheckBoxShowTin.isSelected();
		jRadioButtonOffsetMinus000000.setEnabled(flag);
		jRadioButtonOffsetMinus000010.setEnabled(flag);
		jRadioButtonOffsetMinus000020.setEnabled(flag);
		jRadioButtonOffsetMinus000050.setEnabled(flag);
		jRadioButtonOffsetMinus000100.setEnabled(flag);
		jRadioButtonOffsetMinus000200.setEnabled(flag);
		jRadioButtonOffsetMinus000500.setEnabled(flag);
		jRadioButtonOffsetMinus001000.setEnabled(flag);
		jRadioButtonOffsetMinus002000.setEnabled(flag);
		jRadioButtonOffsetMinus005000.setEnabled(flag);
	}
	
	/**
	 * Resets the result flag. Calling it before each show stops a reused dialog from reporting an
	 * earlier OK after a close or cancel.
	 */
	public void initialize() {
		isOK = false;
	}

	/**
	 * Only the square size is checked, and it must parse as a positive number. When
	 * SwingUtil.checkPositiveDouble returns false, OK stops and the dialog stays open.
	 */
	private boolean checkValid() {
		// 正方形の辺の長さチェック
		if (!SwingUtil.checkPositiveDouble(
				menuName,
				"参照点を中心とする正方形の幅と高さ",
				jTextFieldSquareSize)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Meaningful after the modal dialog has closed: true only when the last close came through a
	 * successful OK.
	 */
	public boolean isOK() {
		return isOK;
	}
	
	
	/**
	 * Maps the selected source radio to its base URL by testing the sources in the same order as
	 * buttonGroupType. If no source is selected, it logs and returns null.
	 */
	String getSiteNameFull() {
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem5a";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem5b";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem";
		}

		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem_png";
		}		
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem5a_png";
		}
		
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem5b_png";
		}
		
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem5c_png";
		}
		
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected()) {
			return "https://cyberjapandata.gsi.go.jp/xyz/dem1a_png";
		}
		ErrorLog.println("GSITileElevToTinTxt0Dialog::getSiteName not yet");
		return null;
	}
	
	/**
	 * Returns a short tag for the selected source, used by getNodeName. The PNG tags put "png"
	 * before the variant, for example dem5a_png maps to "dem_png5a". It returns null after logging
	 * when no source is selected.
	 */
	String getSiteNameLast() {
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected()) {
			return "dem5a";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected()) {
			return "dem5b";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected()) {
			return "dem";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected()) {
			return "dem_png";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected()) {
			return "dem_png5a";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected()) {
			return "dem_png5b";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected()) {
			return "dem_png5c";
		}
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected()) {
			return "dem_png1a";
		}
		ErrorLog.println("GSITileElevToTinTxt0Dialog::getSiteName not yet");
		return null;
	}
	
	/**
	 * Looks at the level radios of the selected source only. Each level group has a default
	 * selection, so a selected source normally yields a level, for example dem1a with its default
	 * gives 17. If no branch matches, the method logs and returns -1.
	 */
	int getZoomLevel() {
		if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14.isSelected()) {
				return 14;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15.isSelected()) {
				return 15;
			}
		} 
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14.isSelected()) {
				return 14;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15.isSelected()) {
				return 15;
			}
		}

		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14.isSelected()) {
				return 14;
			}
		}

		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14.isSelected()) {
				return 14;
			}
		}
		
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14.isSelected()) {
				return 14;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15.isSelected()) {
				return 15;
			}
		} 
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14.isSelected()) {
				return 14;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15.isSelected()) {
				return 15;
			}
		} 
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14.isSelected()) {
				return 14;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15.isSelected()) {
				return 15;
			}
		} 
		if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected()) {
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12.isSelected()) {
				return 12;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13.isSelected()) {
				return 13;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14.isSelected()) {
				return 14;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15.isSelected()) {
				return 15;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16.isSelected()) {
				return 16;
			}
			if (this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17.isSelected()) {
				return 17;
			}
		}
		ErrorLog.println("GSITileElevToTinTxt0Dialog::getZoomLevel not yet");
		return -1;
	}
	
	/**
	 * Joins the source tag and zoom level with an underscore, for example "dem" and 14 give
	 * "dem_14". If both lookups fail, Java string concatenation yields "null_-1".
	 */
	String getNodeName() {
		return getSiteNameLast() + "_" + getZoomLevel();
	}
	
	/**
	 * The combo box index is zero-based while system numbers start at 1, so index 8 gives 9.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/**
	 * Builds the point from the three text fields by name: the X field becomes x, Y becomes y and
	 * Z becomes z, whatever their order on screen. checkValid does not check these fields, so
	 * their parsing depends only on StringUtil.parseDouble.
	 */
	Point3d getReferencePoint() {
		String textX = jTextFiledReferencePointX.getText();  
		String textY = jTextFiledReferencePointY.getText();  
		String textZ = jTextFiledReferencePointZ.getText();  
	
		double px = StringUtil.parseDouble(textX);
		double py = StringUtil.parseDouble(textY);
		double pz = StringUtil.parseDouble(textZ);
		
		return new Point3d(px, py, pz);
	}
	
	/**
	 * Returns the square side length in meters as typed. checkValid has already required it to be
	 * positive when OK was pressed.
	 */
	double getRectSize() {
		return StringUtil.parseDouble(jTextFieldSquareSize.getText());
	}
	
	boolean isTriPointSquareFour() {
		return this.jRadioButtonTriPointSquareFour.isSelected();
	}
	
	/**
	 * Tests the offset radios from 0.0 down to -5.0 and returns the matching value. If none is
	 * selected, it logs and falls back to 0.0, the same as the first option.
	 */
	double getOffsetMeter() {
		if (this.jRadioButtonOffsetMinus000000.isSelected()) {
			return 0.0d;
		}
		if (this.jRadioButtonOffsetMinus000010.isSelected()) {
			return -0.01d;
		}
		if (this.jRadioButtonOffsetMinus000020.isSelected()) {
			return -0.02d;
		}
		if (this.jRadioButtonOffsetMinus000050.isSelected()) {
			return -0.05d;
		}
		if (this.jRadioButtonOffsetMinus000100.isSelected()) {
			return -0.1d;
		}
		if (this.jRadioButtonOffsetMinus000200.isSelected()) {
			return -0.2d;
		}
		if (this.jRadioButtonOffsetMinus000500.isSelected()) {
			return -0.5d;
		}
		if (this.jRadioButtonOffsetMinus001000.isSelected()) {
			return -1.0d;
		}
		if (this.jRadioButtonOffsetMinus002000.isSelected()) {
			return -2.0d;
		}
		if (this.jRadioButtonOffsetMinus005000.isSelected()) {
			return -5.0d;
		}
		ErrorLog.println("GSITileElevToTinTxt0Dialog::getOffsetMeter unknown");
		return 0.0d;
	}
	
	/**
	 * Returns the selected map level. Both the "2500の4分割" and the plain 2500 radios give 2500, so
	 * callers must also ask isMapLevel2500Four to tell them apart. With nothing selected, it logs
	 * and defaults to 2500.
	 */
	int getMapLevel() {
		if (this.jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		}
		if (this.jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (this.jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (this.jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		}
		if (this.jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		if (this.jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		}
		ErrorLog.println("GSITileElevToTinTxt0Dialog::getMapLevel unknown");
		return 2500;
	}

	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}
	
	/**
	 * Reports the checkbox that updateIni stores under the "jCheckBoxCreateTin" key.
	 */
	boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}
	
	/**
	 * Returns the output folder text unchanged, so it may be empty if the user never chose or
	 * typed one.
	 */
	String getSaveTinTxt() {
		return jTextFieldSaveTinTxt.getText();
	}
	
	/**
	 * Fills the three reference-point fields from the mediator's reference point at index 0. When
	 * the mediator returns null, the method returns early and leaves the fields as they were.
	 */
	private void processReferencePoint() {
		Point3d p = appMediator.getReferencePoint(0);
		if (p == null) {
			return;
		}
		// Each coordinate is formatted by Fmt.fmt with 3 as the precision argument before being
		// written back as text, in the same style as the three-decimal defaults.
		String textX = Fmt.fmt(p.x, 3);
		String textY = Fmt.fmt(p.y, 3);
		String textZ = Fmt.fmt(p.z, 3);

    	jTextFiledReferencePointX.setText(textX);
    	jTextFiledReferencePointY.setText(textY);
    	jTextFiledReferencePointZ.setText(textZ);
	}

	
	/**
	 * Centers the dialog over the given frame and then clamps it to the screen. For a frame at
	 * (100, 50) sized 800×600 and a 400×300 dialog: (100 + 200, 50 + 150) = (300, 200), which
	 * stays on a 1920×1080 screen.
	 */
	public void setLocationToCenter(JFrame parentFrame) {
		Dimension thisSize = getSize();
		Dimension parentSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point parentLoc = parentFrame.getLocation();
		// The offsets are half the size difference and go negative when the dialog is larger than
		// the frame, which moves it up and left of the frame's corner.
		parentLoc.translate(
				(parentSize.width - thisSize.width)/ 2,
				(parentSize.height - thisSize.height) /2);
		// Clamping keeps the dialog inside the screen: min stops it running past the right or
		// bottom edge, and max(0, ...) wins when the dialog is wider or taller than the screen,
		// pinning it to the left or top edge.
		parentLoc.x = Math.max(0, Math.min(parentLoc.x, screenSize.width - getSize().width));
		parentLoc.y = Math.max(0, Math.min(parentLoc.y, screenSize.height - getSize().height));

		setLocation(parentLoc.x, parentLoc.y);
	}
	
	/**
	 * Validates, saves, sets the flag, then closes, in that order. A failed check returns before
	 * anything is saved or flagged, and the settings reach the default file before the caller sees
	 * isOK() turn true.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Passing null writes the current controls to DialogInit's default location, so the next
		// construction loads these values.
		updateIni(false, null);
		
		isOK = true;

		dispose();
	}

	/**
	 * Clears the flag and closes without saving, so changes made in this session are not written
	 * to the default settings.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	
	/**
	 * Writes the current controls to a file the user chooses. When the chooser returns null,
	 * nothing is saved, and the dialog stays open either way.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loads a chosen settings file into the controls. updateIni then rebuilds the enabled states.
	 * When the chooser returns null, the controls keep their current values.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
