/*
 * Builds and runs a modal Swing dialog that collects the settings for converting CityGML building
 * data to shapefiles. It gathers the input GML file or folder, the plane rectangular coordinate
 * system number, a tag-to-field CSV and optional Z min/max field names. It also gathers one target
 * out of LOD0, LOD1, LOD2, LOD2 ground or LOD2 roof, the XY form, 2D or 3D, the polyline or
 * polygon form, and an output folder. The constructor lays out the components in jbInit, fills the
 * coordinate combo box, then restores saved values through updateIni(true, fileIni). OK validates
 * the GML path, writes the settings with updateIni(false, null), sets isOK and disposes, after
 * which the caller reads isOK() and the getters. The save and open buttons write or read the same
 * keys to a file the user picks.
 */
package ixdefen.main.gml.city;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * CityGml to shape のバッチ処理用ダイアログ --- 複数メニュー選択に対応版
 */
class CityGmlToShpBuilding0Dialog extends JDialog {

	/**
	 * JDialog is Serializable, so a fixed serial version is declared.
	 */
	private static final long serialVersionUID = 1L;

	// コンストラクタにて設定
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit created in updateIni; menuName also titles the
	 * dialog, the validation message and the settings file choosers.
	 */
	private String classNameAction;
	/**
	 * Becomes true only in processButtonOk after checkValid passes; cancel and initialize() set it
	 * back to false, and the caller reads it once the modal dialog has returned.
	 */
	private boolean isOK;
	/**
	 * Source of the parent frame for every file chooser and of the LandReport used when reading or
	 * saving an explicitly chosen settings file; it is dereferenced inside click handlers, so it
	 * must be non-null.
	 */
	private AppMediator amb; 

	/**
	 * Left empty here and filled in the constructor after jbInit; getCoordSystemNumber turns its
	 * zero-based index into a one-based number.
	 */
	private JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/**
	 * Makes the file and folder radios exclusive; file is selected by default, and the choice is
	 * read at click time when picking the GML input.
	 */
	private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/**
	 * Output folder path, returned as typed by getSaveShp; checkValid does not look at it.
	 */
	private JTextField jTextFieldSaveShp = new JTextField();

	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSaveShp = new JPanel();
	private BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private JButton jButtonSaveShp = new JButton();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	/**
	 * Input GML path and the only value checkValid tests before OK can close the dialog.
	 */
	private JTextField jTextFieldOpenGml = new JTextField();
	private JPanel jPanelFileOrFolder = new JPanel();
	private JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private JButton jButtonHelp = new JButton();
	/**
	 * Holds the five target radios, LOD0, LOD1, LOD2, LOD2 GroundSurface and LOD2 RoofSurface, so
	 * at most one can be selected; LOD2 whole is preselected in jbInit.
	 */
	private ButtonGroup buttonGroupTarget = new ButtonGroup();
	private JRadioButton jRadioButtonTargetLod0Whole = new JRadioButton("LOD0");
	private JPanel jPanelPatternTargetLod0Whole = new JPanel();
	/**
	 * Empty labels fill single grid rows as blank separators between groups; removing one changes
	 * the row count jPanelCenter needs.
	 */
	private JLabel jLabelSpace0 = new JLabel("");
	private JLabel jLabelSpace2 = new JLabel("");
	private JPanel jPanelCoordSystemNumber = new JPanel();
	private JPanel jPanelPatternTargetLod1Whole = new JPanel();
	private JRadioButton jRadioButtonTargetLod1Whole = new JRadioButton("LOD1");
	private JPanel jPanelPatternTargetLod2Whole = new JPanel();
	private JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton("LOD2");
	private JPanel jPanelXyOrBl = new JPanel();
	private JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private JPanel jPanelSave2DOr3D = new JPanel();
	private JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
	private JPanel jPanelPatternTargetLod2GroundSurface = new JPanel();
	private JRadioButton jRadioButtonTargetLod2GroundSurface = new JRadioButton("LOD2　GroundSurfaceのみ");
	/**
	 * Titled row holding only the LOD2 RoofSurface radio, laid out the same way as the other
	 * target rows.
	 */
	private JPanel panel = new JPanel();
	private JRadioButton jRadioButtonTargetLod2RoofSurface = new JRadioButton("LOD2　RoofSurfaceのみ");
	private JLabel jLabelSpace1 = new JLabel("");
	private JPanel jPanelOpenCsv = new JPanel();
	private JTextField jTextFieldOpenCsv = new JTextField();
	private JButton jButtonOpenCsv = new JButton();
	private JPanel jPanelSaveType = new JPanel();
	private JRadioButton jRadioButtonSaveTypePolyline = new JRadioButton("ポリライン");
	private JRadioButton jRadioButtonSaveTypePolygonNormal = new JRadioButton("ポリゴン（点列の順序はそのまま）");
	private JRadioButton jRadioButtonSaveTypePolygonReverse = new JRadioButton("ポリゴン（点列の順序を反転）");
	/**
	 * Makes polyline, polygon with points kept in order, and polygon with point order reversed
	 * exclusive; polyline is the default.
	 */
	private ButtonGroup buttonGroupSaveType = new ButtonGroup();
	
	private JPanel jPanelAddFieldElevation = new JPanel();
	/**
	 * Its click listener runs updateEnabled, so the two field-name text fields are editable only
	 * while it is checked.
	 */
	private JCheckBox jCheckBoxAddFirldElevation = new JCheckBox("フィールドを付加");
	/**
	 * Default text "ELEV_MIN" is set in the constructor and "ELEV_MAX" for the max field in
	 * jbInit; a restored setting can replace either.
	 */
	private JTextField jTextFieldFeildNameElevMin = new JTextField();
	private JTextField jTextFieldFeildNameElevMax = new JTextField();
	
	/**
	 * Order matters: jbInit must create the layout before the combo box is filled, and the combo
	 * must hold its items before updateIni reads saved values into it. A null fileIni makes
	 * updateIni use DialogInit's no-argument read.
	 */
	CityGmlToShpBuilding0Dialog(String menuName, String classNameAction, File fileIni, AppMediator amb) {
		
		// Set before jbInit and updateIni, so it acts only as the default that a read setting can
		// overwrite.
		jTextFieldFeildNameElevMin.setText("ELEV_MIN");
		jTextFieldFeildNameElevMin.setColumns(10);
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.amb  = amb;
		// An exception from jbInit is only printed; construction still goes on to the combo box
		// setup and the settings read.
		try {
			jbInit();
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// コンボボックスの初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// iniファイルの読み込み
		updateIni(true, fileIni);
	}

	//Component initialization
	private void jbInit() throws Exception  {
		jButtonOK.setText("OK"); 
		// OK goes through validation and saving in processButtonOk rather than closing directly.
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so the caller's setVisible(true) blocks until dispose is called by OK or Cancel,
		// and the getters can then be read in sequence.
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
		// South row order is OK, Cancel, save settings, open settings, with Help appended at the
		// end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Seventeen rows for the seventeen children added below, in order from the file/folder row
		// to the output row. With a non-zero row count GridLayout computes the columns, so an
		// eighteenth child would start a second column instead of a new row; adjust the count when
		// adding or removing a row.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Zero rows lets the grid grow as needed while keeping two equal columns, one per radio.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		JPanel panel_2 = new JPanel();
		jPanelCenter.add(panel_2);
		panel_2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_2.setLayout(new BorderLayout(0, 0));
		
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		panel_2.add(jTextFieldOpenGml);
		JButton btnNewButton = new JButton();
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the file/folder radio each time the button is clicked, so switching the
				// mode after typing a path affects the next pick, and hands over the GML text
				// field together with the parent frame.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, amb.getLandFrame());
			}
		});
		btnNewButton.setText("選択...");
		panel_2.add(btnNewButton, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelCenter.add(jLabelSpace0);

		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLのタグ名称とシェープのフィールドの対応表CSV(入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenCsv);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern as the GML picker, but targeting the CSV text field.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, amb.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);

		jPanelAddFieldElevation.setBorder(new TitledBorder(null, "BuildingのZ値の最低値と最高値のフィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelAddFieldElevation);
		jPanelAddFieldElevation.setLayout(new GridLayout(0, 3, 0, 0));
		// Each click re-evaluates which elevation name fields are enabled.
		jCheckBoxAddFirldElevation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelAddFieldElevation.add(jCheckBoxAddFirldElevation);
		jPanelAddFieldElevation.add(jTextFieldFeildNameElevMin);
		jTextFieldFeildNameElevMax.setText("ELEV_MAX");
		jTextFieldFeildNameElevMax.setColumns(10);
		jPanelAddFieldElevation.add(jTextFieldFeildNameElevMax);

		jPanelCenter.add(jLabelSpace1);

		jPanelPatternTargetLod0Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod0Whole);
		jPanelPatternTargetLod0Whole.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod0Whole);
		jRadioButtonTargetLod0Whole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPatternTargetLod0Whole.add(jRadioButtonTargetLod0Whole);

		jPanelPatternTargetLod1Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod1Whole);
		jPanelPatternTargetLod1Whole.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod1Whole);
		jPanelPatternTargetLod1Whole.add(jRadioButtonTargetLod1Whole);

		jPanelPatternTargetLod2Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod2Whole);
		jPanelPatternTargetLod2Whole.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod2Whole);
		// LOD2 whole is the preselected target, so one target radio is selected from the start.
		jRadioButtonTargetLod2Whole.setSelected(true);
		jPanelPatternTargetLod2Whole.add(jRadioButtonTargetLod2Whole);

		jPanelPatternTargetLod2GroundSurface.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod2GroundSurface);
		jPanelPatternTargetLod2GroundSurface.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod2GroundSurface);
		jPanelPatternTargetLod2GroundSurface.add(jRadioButtonTargetLod2GroundSurface);

		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod2RoofSurface);
		panel.add(jRadioButtonTargetLod2RoofSurface);

		jPanelCenter.add(jLabelSpace2);

		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelXyOrBl);
		// Three columns with only two radios leave the third cell empty, so these buttons line up
		// with the three-option save type row below.
		jPanelXyOrBl.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jRadioButtonSaveXyOrBl_xy.setSelected(true);

		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);

		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		// 3D is preselected, so one of the 2D/3D pair is selected from the start.
		jRedioButtonSave2DOr3D_3D.setSelected(true);

		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);

		jPanelSaveType.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリライン、ポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveType);
		jPanelSaveType.setLayout(new GridLayout(0, 3, 0, 0));

		buttonGroupSaveType.add(jRadioButtonSaveTypePolyline);
		jRadioButtonSaveTypePolyline.setSelected(true);

		jPanelSaveType.add(jRadioButtonSaveTypePolyline);

		buttonGroupSaveType.add(jRadioButtonSaveTypePolygonNormal);
		jPanelSaveType.add(jRadioButtonSaveTypePolygonNormal);

		buttonGroupSaveType.add(jRadioButtonSaveTypePolygonReverse);
		jPanelSaveType.add(jRadioButtonSaveTypePolygonReverse);

		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);

		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the save chooser for the output path in jTextFieldSaveShp; like the other
				// pickers it uses the frame from amb as parent.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, amb.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this class's simple name as a string, so renaming the class
				// does not change the help key.
				DialogHelp.processHelp("CityGmlToShpBuilding0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * With isRead true, the settings are first loaded (default source when fileIni is null,
	 * otherwise the given path with the app's LandReport) and then each updateIni call pushes a
	 * stored value into its component. With isRead false, the same calls copy component values out
	 * and the file is written afterwards. The string keys must stay identical in both directions,
	 * or a renamed key silently loses its stored value.
	 */
	void updateIni(boolean isRead, File fileIni) {

		// A fresh DialogInit on every call, so nothing read or written earlier is carried over
		// inside this object.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// 設定ファイルを読み込む。
		if(isRead) {
			if(fileIni==null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(fileIni.getAbsolutePath(), amb.getLandReport());
			}
		}

		// ダイアログの設定値を復元、あるいは保存用にセットする。
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isRead);

		// The combo box overload takes an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);

		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);

		dialogInit.updateIni(jCheckBoxAddFirldElevation, "jCheckBoxAddFirldElevation", isRead);
		dialogInit.updateIni(jTextFieldFeildNameElevMin, "jTextFieldFeildNameElevMin", isRead);
		dialogInit.updateIni(jTextFieldFeildNameElevMax, "jTextFieldFeildNameElevMax", isRead);
		
		dialogInit.updateIni(jRadioButtonTargetLod0Whole, "jRadioButtonTargetLod0Whole", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod1Whole, "jRadioButtonTargetLod1Whole", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod2Whole, "jRadioButtonTargetLod2Whole", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod2GroundSurface, "jRadioButtonTargetLod2GroundSurface", isRead);
		dialogInit.updateIni(jRadioButtonTargetLod2RoofSurface, "jRadioButtonTargetLod2RoofSurface", isRead);

		dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", isRead);
		dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", isRead);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", isRead);
		dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", isRead);
		dialogInit.updateIni(jRadioButtonSaveTypePolyline, "jRadioButtonSaveTypePolyline", isRead);
		dialogInit.updateIni(jRadioButtonSaveTypePolygonNormal, "jRadioButtonSaveTypePolygonNormal", isRead);
		dialogInit.updateIni(jRadioButtonSaveTypePolygonReverse, "jRadioButtonSaveTypePolygonReverse", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);

		// Writing happens only after every component has been copied out above; the read path
		// instead refreshes the enabled state so the name fields match the restored checkbox even
		// when no click event was fired.
		if(!isRead) {
			if(fileIni==null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), amb.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	/**
	 * Writes a summary of the chosen options to the given report, one "label = value" line each.
	 * The field names are listed only when the elevation checkbox is checked.
	 */
	void processReport(LandReport landReport) {
		
		boolean isAddFirldElevation = isAddFirldElevation();
		landReport.report(Reportable.REPORT, "BuildingのZ値の最低値と最高値のフィールド" + " = " + isAddFirldElevation);
		if(isAddFirldElevation) {
			landReport.report(Reportable.REPORT, " 最低値" + " = " + jTextFieldFeildNameElevMin.getText());
			landReport.report(Reportable.REPORT, " 最高値" + " = " + jTextFieldFeildNameElevMax.getText());
		}
		// The radio's visible label serves as the key; with the defaults this produces lines such
		// as "LOD2 = true" and "LOD0 = false".
		landReport.report(Reportable.REPORT, jRadioButtonTargetLod0Whole.getText() + " = " + jRadioButtonTargetLod0Whole.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonTargetLod1Whole.getText() + " = " + jRadioButtonTargetLod1Whole.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonTargetLod2Whole.getText() + " = " + jRadioButtonTargetLod2Whole.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonTargetLod2GroundSurface.getText() + " = " + jRadioButtonTargetLod2GroundSurface.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonTargetLod2RoofSurface.getText() + " = " + jRadioButtonTargetLod2RoofSurface.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonSaveTypePolyline.getText() + " = " + jRadioButtonSaveTypePolyline.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonSaveTypePolygonNormal.getText() + " = " + jRadioButtonSaveTypePolygonNormal.isSelected());
		landReport.report(Reportable.REPORT, jRadioButtonSaveTypePolygonReverse.getText() + " = " + jRadioButtonSaveTypePolygonReverse.isSelected());
	}

	/** チェックボックスに依存して選択可能・不可を変える。 */
	private void updateEnabled() {
		// Runs on checkbox clicks, on LOD0 clicks and at the end of every settings read, so the
		// enabled state of both text fields always follows this one checkbox.
		boolean isAddFirldElevation = jCheckBoxAddFirldElevation.isSelected();
		jTextFieldFeildNameElevMin.setEnabled(isAddFirldElevation);
		jTextFieldFeildNameElevMax.setEnabled(isAddFirldElevation);

	}
	
	/**
	 * Call before showing the dialog again, so that an OK from an earlier showing is not read as a
	 * new confirmation.
	 */
	void initialize() {
		isOK = false;
	}
	/**
	 * Getters from here on read the live component state; they keep their values after dispose, so
	 * the caller reads them once the modal dialog returns.
	 */
	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}
	int getCoordSystemNumber() {
		// The list starts at system number 1, so index 0 gives 1 and index 8 gives 9; with no
		// selection, getSelectedIndex returns -1 and this gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}
	
	boolean isAddFirldElevation() {
		return jCheckBoxAddFirldElevation.isSelected();
	}
	
	String getFeildNameElevMin() {
		return jTextFieldFeildNameElevMin.getText();
	}
	
	String getFeildNameElevMax() {
		return jTextFieldFeildNameElevMax.getText();
	}
	
	boolean isTargetLod0Whole() {
		return jRadioButtonTargetLod0Whole.isSelected();
	}
	boolean isTargetLod1Whole() {
		return jRadioButtonTargetLod1Whole.isSelected();
	}
	boolean isTargetLod2Whole() {
		return jRadioButtonTargetLod2Whole.isSelected();
	}
	boolean isTargetLod2GroundSurface() {
		return jRadioButtonTargetLod2GroundSurface.isSelected();
	}
	boolean isTargetLod2RoofSurface() {
		return jRadioButtonTargetLod2RoofSurface.isSelected();
	}
	boolean isSaveXyOrBl_xy() {
		return jRadioButtonSaveXyOrBl_xy.isSelected();
	}
	boolean isSaveXyOrBl_bl() {
		return jRadioButtonSaveXyOrBl_bl.isSelected();
	}
	boolean isSave2DOr3D_2D() {
		return jRedioButtonSave2DOr3D_2D.isSelected();
	}
	boolean isSave2DOr3D_3D() {
		return jRedioButtonSave2DOr3D_3D.isSelected();
	}
	boolean isSaveTypePolyline() {
		return jRadioButtonSaveTypePolyline.isSelected();
	}
	boolean isSaveTypePolygonNormal() {
		return jRadioButtonSaveTypePolygonNormal.isSelected();
	}
	boolean isSaveTypePolygonReverse() {
		return jRadioButtonSaveTypePolygonReverse.isSelected();
	}
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 妥当性チェックを行う。 */
	private boolean checkValid() {

		// 文字列項目のチェック
		if(!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)) {
			// SwingUtil.checkString judges the GML text field, with menuName and a label for its
			// message; a false result keeps the dialog open. The CSV and output paths are not
			// checked here.
			return false;
		}
		return true;
	}

	/** 親フレームの中央に位置を設定する。 */
	void setLocationToCenter(JFrame jFrameParent) {
		// Centers on the parent and then clamps to the screen. Example: parent at (100,50) sized
		// 800x600 and dialog 400x300 give a shift of (200,150), i.e. (300,200). On a 1920x1080
		// screen that lies inside the range 0 to 1520 by 0 to 780, so it is kept.
		Dimension sizeDialog = this.getSize();
		Dimension sizeParnet = jFrameParent.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		Point location = jFrameParent.getLocation();
		location.translate((sizeParnet.width - sizeDialog.width) / 2,
				(sizeParnet.height - sizeDialog.height) / 2);
		// Clamp keeps the dialog's right and bottom edges on screen; when the dialog is larger
		// than the screen, min turns negative and max pins the coordinate to 0.
		location.x = Math.max(0, Math.min(location.x, sizeScreen.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, sizeScreen.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/** 「OK」ボタン押下。 */
	private void processButtonOk() {
		// 妥当性チェック
		if(!checkValid()) {
			// Invalid input returns without saving or disposing, so the user can correct it and
			// isOK keeps its earlier value.
			return;
		}
		// Current values are saved through the default target before isOK is set, and dispose
		// comes last because it releases the caller blocked in the modal setVisible.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	private void processButtonCancel() {
		// Cancel skips updateIni, so edits made in this session are not saved.
		isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {
		// Asks for a target file with this dialog as parent; a null result ends without writing
		// anything.
		File fileSave = DialogInit.getFileSave(menuName, this);
		if(fileSave == null) {
			return;
		}
		// Writes the current values to the chosen file; the dialog stays open and isOK is not
		// touched.
		updateIni(false, fileSave);
	}

	private void processButtonInitOpen() {
		File fileOpen = DialogInit.getFileOpen(menuName, this);
		if(fileOpen == null) {
			return;
		}
		// Reading overwrites every component listed in updateIni with the file's values and then
		// refreshes the enabled state; the dialog stays open.
		updateIni(true, fileOpen);
	}

}
