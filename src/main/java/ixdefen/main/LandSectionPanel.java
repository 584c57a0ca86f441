/*
 * Implements a Swing panel that builds terrain cross-sections. The input is either a single-line
 * layer of a survey-position DXF file or the line element currently selected in the viewer, and
 * elevations are sampled from a TIN model. The chosen line is checked against the TIN, sampled
 * through the TIN or LOD section callbacks into sectionPolylineList, joined into connected
 * profiles, drawn and listed as check info. The first profile can then be written as a
 * distance-versus-elevation DXF, optionally with crossings of DM line elements. The layer list
 * listener and showSection both rewrite the shared sectionPolylineList and fromLayer, and the save
 * methods read them back, so a section must have been computed before anything is saved.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.net.NetUtil;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Implements PolylineProcessable so that the TIN tile or the LOD section routine can hand each
 * sampled section piece back through addPolyline while processLayerSelected1 is running.
 */
public class LandSectionPanel extends JPanel implements PolylineProcessable {
	/** シリアル・バージョンＩＤ */
	private static final long serialVersionUID = 1L;

	/** メニューアイテム名 */
	private String MENU_NAME = "地形断面図作成支援";
	
	/** DXF座標値の小数点以下桁数 */
	/*		 X座標 */
	private static final int PLACE_X = 6;
	/*		 Y座標 */
	private static final int PLACE_Y = 3;
	/*		 Z座標 */
	private static final int PLACE_Z = 1;

	/** DXF出力レイヤ名 */
	/*		 角度-2-8-30-40- */
	private static final String LAYER_0_00_02 = "SLOPE_00_02";
	/**
	 * Layers for the coarse slope scale: a segment whose absolute angle in degrees lies in [lower,
	 * upper) of the name goes on that layer, so a slope of exactly 8.0 lands on SLOPE_08_30.
	 */
	private static final String LAYER_0_02_08 = "SLOPE_02_08";
	private static final String LAYER_0_08_30 = "SLOPE_08_30";
	private static final String LAYER_0_30_40 = "SLOPE_30_40";
	private static final String LAYER_0_40_90 = "SLOPE_40_90";
	/*		 角度-2-3-7-10-15-20-30- */
	private static final String LAYER_1_00_02 = "SLOPE_00_02";
	/**
	 * Layers for the finer eight-bin scale; its first bin uses the same string as the coarse
	 * scale's first bin, so both scales write gentle segments to one layer name.
	 */
	private static final String     LAYER_1_02_03 = "SLOPE_02_03";
	private static final String     LAYER_1_03_07 = "SLOPE_03_07";
	private static final String     LAYER_1_07_10 = "SLOPE_07_10";
	private static final String     LAYER_1_10_15 = "SLOPE_10_15";
	private static final String     LAYER_1_15_20 = "SLOPE_15_20";
	private static final String     LAYER_1_20_30 = "SLOPE_20_30";
	private static final String     LAYER_1_30_90 = "SLOPE_30_90";
	/*		 DL線 */
	private static final String LAYER_DL = "DL";

	/** 色割り当て */
	/*		角度-2-8-30-40- */
	private static final int COLOR_0_00_02 = 7;
	/**
	 * DXF colour indexes given to the coarse-scale layers in createDxfData, paired by suffix with
	 * the layer names above.
	 */
	private static final int COLOR_0_02_08 = 5;
	private static final int COLOR_0_08_30 = 3;
	private static final int COLOR_0_30_40 = 2;
	private static final int COLOR_0_40_90 = 1;
	/*		角度-2-3-7-10-15-20-30- */
	private static final int COLOR_1_00_02 = 4;
	/**
	 * Colour indexes for the finer-scale layers, likewise paired by suffix with the LAYER_1_*
	 * names.
	 */
	private static final int     COLOR_1_02_03 = 5;
	private static final int     COLOR_1_03_07 = 3;
	private static final int     COLOR_1_07_10 = 42;
	private static final int     COLOR_1_10_15 = 240;
	private static final int     COLOR_1_15_20 = 40;
	private static final int     COLOR_1_20_30 = 41;
	private static final int     COLOR_1_30_90 = 20;

	/** 文字高さ(m) */
	private static final double TEXT_HEIGHT = 1.0;
	
	/** 入力DXFデータ */
	private DXFData inputDxfData = null;
	/** 入力DXFファイルパス名 */
	private String inputDxfPath;
	/** 地形断面を構成するポリライン */
	private ArrayList sectionPolylineList = new ArrayList(100);
	/**
	 * リストの選択で断面作成された場合
	 * 		true
	 * 図面の選択で断面作成された場合
	 * 		false
	 */
	private boolean fromLayer = true;

	/**
	 * Passed to DialogInit in updateIni as the key under which this panel's option states are read
	 * and saved.
	 */
	private String title;
	/** アプリケーション・メディエータ */
	private AppMediator appMediator;

	/** 入力DXFファイル選択ダイアログ */
	private JFileChooser fileChooserInput;
	/** DXF出力ファイル選択ダイアログ */
	private JFileChooser fileChooserOutput;
	/** DXF出力ファイル選択ダイアログ */
	private JFileChooser fileChooserOutputSelected;
	/** 入力DXFファイル */
	private File selectedInput;
	// 生成GUI領域
	private JTextField jTextFieldElemInfo = new JTextField();
	/**
	 * Fields from here on are the GUI components; jbInit wires their listeners and nests them into
	 * jPanelMain.
	 */
	private JButton jButtonInput = new JButton();
	private JPanel jPanelInDxf = new JPanel();
	private JTextField jTextFieldInput = new JTextField();
	private TitledBorder titledBorder4;
	private JCheckBox jCheckBoxReport = new JCheckBox();
	private TitledBorder titledBorder7;
	private TitledBorder titledBorder8;
	private JCheckBox jCheckBoxElemInfo = new JCheckBox();
	private JLabel jLabelElemInfo = new JLabel();
	private JScrollPane jScrollPaneLayerName = new JScrollPane();
	private JList jListLayerName = new JList();
	private JButton jButtonOutputSection = new JButton();
	private JPanel jPanelOutDxf = new JPanel();
	private JPanel jPanelOutput = new JPanel();
	private JPanel jPanelInput = new JPanel();
	private JPanel jPanelMain = new JPanel();
	private JPanel jPanelLayerName = new JPanel();
	private JLabel jLabelLayerName = new JLabel();
	private JPanel jPanelSelect = new JPanel();
	private TitledBorder titledBorder1;
	private JCheckBox jCheckBoxShowMostSlope = new JCheckBox();
	private JButton jButtonClearMostSlope = new JButton();
	private JButton jButtonExtendPolyline = new JButton();
	private JButton jButtonShowSection = new JButton();
	private JButton jButtonOutputSelected = new JButton();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JButton jButtonOutputAll = new JButton();
	private JPanel jPanelLength = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JRadioButton jRadioButtonAngle0 = new JRadioButton();
	private JRadioButton jRadioButtonAngle1 = new JRadioButton();
	private ButtonGroup buttonGroupAngle = new ButtonGroup();
	private GridLayout gridLayout1 = new GridLayout();
	private JPanel jPanelOutOption = new JPanel();
	private JCheckBox jCheckBoxLowHigh = new JCheckBox();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private GridBagLayout gridBagLayout5 = new GridBagLayout();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private GridBagLayout gridBagLayout4 = new GridBagLayout();
	private JPanel jPanelOption = new JPanel();
	private GridLayout gridLayout2 = new GridLayout();
	private JRadioButton jRadioButtonPolylineEach = new JRadioButton();
	private JRadioButton jRadioButtonPolylineOne = new JRadioButton();
	private ButtonGroup buttonGroupPolyline = new ButtonGroup();
	private GridBagLayout gridBagLayout6 = new GridBagLayout();
	
	/** コンストラクタ */
	public LandSectionPanel(String title, AppMediator iAppMediator) {
		// The fields are set before jbInit so that handlers fired during setup can already reach
		// appMediator.
		this.title = title;
		appMediator = iAppMediator;
		try {
			// Any exception during layout is only printed, and construction goes on with whatever
			// components were added.
			jbInit();
		}catch(Exception e) {
			e.printStackTrace();
		}
		// レイヤー名リスト選択時の処理
		jListLayerName.addListSelectionListener(new TmpListSelectionListner());
		
		// Option key type 7 strips four of the selected-element controls from jPanelSelect,
		// leaving section display and help.
		switch(AppOpt.getOptKeyType()) {
		case 7:
			// この種別では選択要素関連の操作を除く
			jPanelSelect.remove(jCheckBoxShowMostSlope);
			jPanelSelect.remove(jButtonClearMostSlope);
			jPanelSelect.remove(jButtonExtendPolyline);
			jPanelSelect.remove(jButtonOutputSelected);
			break;
		default:
			//Do nothing 
		}
		// Loads the saved option states first and then calls updateEnabled, so the angle radio
		// buttons follow the restored polyline output mode rather than the defaults from jbInit.
		updateIni(true);
		updateEnabled();
	}
	//----------------------------
	// コンポーネント様式設定
	//----------------------------
	private void jbInit() throws Exception {
		// Builds the component tree. The panel itself uses a null layout, so jPanelMain is placed
		// by its fixed bounds, while inner panels use GridBag, Grid, Border and Flow layouts.
		titledBorder4 = new TitledBorder("");
		titledBorder7 = new TitledBorder("");
		titledBorder8 = new TitledBorder("");
		titledBorder1 = new TitledBorder("");
		jButtonInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInput_actionPerformed(e);
			}
		});
		jButtonInput.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonInput.setText("開く...");
		jPanelInDxf.setLayout(gridBagLayout1);
		jPanelInDxf.setBorder(titledBorder4);
		jTextFieldInput.setBackground(UIManager.getColor("TextArea.inactiveForeground"));
		jTextFieldInput.setEditable(false);
		titledBorder4.setTitle("地形横断調査位置DXF入力");
		jCheckBoxReport.setText("レポートパネル出力");
		jCheckBoxReport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxReport_actionPerformed(e);
			}
		});
		titledBorder7.setTitle("オプション");
		titledBorder8.setTitle("地形断面図用DXF出力");
		jCheckBoxElemInfo.setEnabled(false);
		jCheckBoxElemInfo.setText("ＤＭ要素との交差位置を付加する");
		jCheckBoxElemInfo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxElemInfo_actionPerformed(e);
			}
		});
		jLabelElemInfo.setEnabled(false);
		jLabelElemInfo.setText("鉛直線の長さ(m)");
		jTextFieldElemInfo.setEnabled(false);
		jTextFieldElemInfo.setText("-5.0");
		jTextFieldElemInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		jListLayerName.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jButtonOutputSection.setText("保存...");
		jButtonOutputSection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOutputSection_actionPerformed(e);
			}
		});
		jPanelOutDxf.setBorder(titledBorder8);
		jPanelOutDxf.setLayout(flowLayout1);
		jPanelOutput.setBorder(BorderFactory.createEtchedBorder());
		jPanelOutput.setLayout(gridBagLayout5);
		jPanelInput.setBorder(BorderFactory.createEtchedBorder());
		jPanelInput.setLayout(gridBagLayout3);
		jPanelMain.setLayout(gridBagLayout6);
		jPanelLayerName.setBorder(BorderFactory.createEtchedBorder());
		jPanelLayerName.setLayout(gridBagLayout4);
		jLabelLayerName.setText("ポリラインを一本だけ含むレイヤー");
		// With a null layout, setBounds on jPanelMain is the only thing that gives the content a
		// position and size.
		setLayout(null);
		jPanelSelect.setBorder(BorderFactory.createEtchedBorder());
		jPanelSelect.setLayout(gridLayout1);
		titledBorder1.setTitle("最急傾斜線");
		jCheckBoxShowMostSlope.setText("要素選択時にTINでの最急傾斜線表示");
		jCheckBoxShowMostSlope.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxShowMostSlope_actionPerformed(e);
			}
		});
		jButtonClearMostSlope.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonClearMostSlope.setText("最急傾斜線表示を全て解除");
		jButtonClearMostSlope.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonClearMostSlope_actionPerformed(e);
			}
		});
		jPanelMain.setBounds(new Rectangle(-3, 6, 1045, 141));
		jButtonExtendPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonExtendPolyline.setText("選択されている線要素を延長");
		jButtonExtendPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonExtendPolyline_actionPerformed(e);
			}
		});
		jButtonShowSection.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonShowSection.setText("選択されている線要素から地形断面表示");
		jButtonShowSection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonShowSection_actionPerformed(e);
			}
		});
		jButtonOutputSelected.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOutputSelected_actionPerformed(e);
			}
		});
		jButtonOutputSelected.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOutputSelected.setText("選択されている線要素をDXF出力...");
		jButtonOutputAll.setText("すべて保存");
		jButtonOutputAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOutputAll_actionPerformed(e);
			}
		});
		jPanelLength.setLayout(borderLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jRadioButtonAngle0.setSelected(true);
		jRadioButtonAngle0.setText("角度-2-8-30-40-");
		jRadioButtonAngle0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonAngle0_actionPerformed(e);
			}
		});
		jRadioButtonAngle1.setText("角度-2-3-7-10-15-20-30-");
		jRadioButtonAngle1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonAngle1_actionPerformed(e);
			}
		});
		// Six single-column rows hold the five selected-element controls plus the help button
		// added at the end of this method.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(6);
		jPanelOutOption.setLayout(gridBagLayout2);
		jCheckBoxLowHigh.setSelected(true);
		jCheckBoxLowHigh.setText("低い方から高いほうへ");
		jCheckBoxLowHigh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxLowHigh_actionPerformed(e);
			}
		});
		jPanelOption.setBorder(BorderFactory.createEtchedBorder());
		jPanelOption.setLayout(gridLayout2);
		gridLayout2.setColumns(1);
		gridLayout2.setRows(6);
		jRadioButtonPolylineEach.setSelected(true);
		jRadioButtonPolylineEach.setText("角度別にラインを出力");
		jRadioButtonPolylineEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonPolylineEach_actionPerformed(e);
			}
		});
		jRadioButtonPolylineOne.setText("一本のポリラインで出力");
		jRadioButtonPolylineOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonPolylineOne_actionPerformed(e);
			}
		});
		// Grouping makes each pair mutually exclusive; the angle pair only matters when per-angle
		// output is chosen.
		buttonGroupAngle.add(jRadioButtonAngle0);
		buttonGroupAngle.add(jRadioButtonAngle1);
		buttonGroupPolyline.add(jRadioButtonPolylineEach);
		buttonGroupPolyline.add(jRadioButtonPolylineOne);
		jPanelLength.add(jLabelElemInfo, BorderLayout.WEST);
		jPanelLength.add(jTextFieldElemInfo, BorderLayout.CENTER);
		jPanelOutOption.add(jCheckBoxLowHigh,
							new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
													, GridBagConstraints.WEST, GridBagConstraints.NONE
													, new Insets(0, 0, 0, 43), 20, -7));
		jPanelOutOption.add(jCheckBoxElemInfo,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
													, GridBagConstraints.WEST, GridBagConstraints.NONE
													, new Insets(0, 0, 0, 1), 2, -7));
		jPanelOutOption.add(jPanelLength,
							new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(0, 21, 0, 45), 46, -3));
		jPanelOutDxf.add(jButtonOutputSection, null);
		jPanelOutDxf.add(jButtonOutputAll, null);
		jPanelOutput.add(jPanelOutOption,
							new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(1, 0, 0, 0), 0, 0));
		jPanelInDxf.add(jButtonInput,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
													, GridBagConstraints.CENTER, GridBagConstraints.NONE
													, new Insets(3, 2, 0, 80), 6, 0));
		jPanelInDxf.add(jTextFieldInput,
							new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
													, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
													, new Insets(9, 2, 0, 0), 164, 0));
		jPanelMain.add(jPanelOutput,
							new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(0, 0, 8, 0), 4, 3));
		jPanelMain.add(jPanelLayerName,
							new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(0, 0, 8, 0), 1, 0));
		jPanelInput.add(jCheckBoxReport,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
													, GridBagConstraints.WEST, GridBagConstraints.NONE
													, new Insets(0, 7, 2, 28), 0, -1));
		jPanelInput.add(jPanelInDxf,
							new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(7, 7, 0, 1), -19, 8));
		jPanelLayerName.add(jScrollPaneLayerName,
							new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(0, 5, 7, 5), -62, -37));
		jPanelLayerName.add(jLabelLayerName,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
													, GridBagConstraints.WEST, GridBagConstraints.NONE
													, new Insets(10, 5, 0, 11), 0, 0));
		jScrollPaneLayerName.setViewportView(jListLayerName);
		jPanelOutput.add(jPanelOutDxf,
							new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(0, 0, 6, 0), 20, 0));
		jPanelOption.add(jRadioButtonPolylineOne, null);
		jPanelOption.add(jRadioButtonPolylineEach, null);
		jPanelOption.add(jRadioButtonAngle0, null);
		jPanelOption.add(jRadioButtonAngle1, null);
		jPanelSelect.add(jCheckBoxShowMostSlope, null);
		jPanelSelect.add(jButtonClearMostSlope, null);
		jPanelSelect.add(jButtonExtendPolyline, null);
		jPanelSelect.add(jButtonShowSection, null);
		jPanelSelect.add(jButtonOutputSelected, null);
		jPanelMain.add(jPanelOption,
					new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
							, GridBagConstraints.CENTER, GridBagConstraints.BOTH
							, new Insets(0, 0, 8, 0), 1, -21));
		jPanelMain.add(jPanelSelect,
					new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0
							, GridBagConstraints.CENTER, GridBagConstraints.BOTH
							, new Insets(0, 0, 8, 8), 5, -33));
		// ヘルプボタン
		JButton button = new JButton();
		// The help button is built here rather than as a field, so the constructor's removal of
		// controls for key type 7 never touches it.
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				DialogHelp.processHelp("LandSectionPanel");
			}
		});
		button.setText("ヘルプ");
		button.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSelect.add(button);
		
		jPanelMain.add(jPanelInput,
							new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
													, GridBagConstraints.CENTER, GridBagConstraints.BOTH
													, new Insets(0, 8, 8, 0), 1, 0));
		add(jPanelMain, null);
	}
	/** ポリライン出力方法の選択状態から、角度のJRadioButtonを制御 */
	private void updateEnabled() {
		// Both angle scales apply only to per-angle line output; in single-polyline mode the slope
		// bins are unused, so the radios are greyed out.
		jRadioButtonAngle0.setEnabled(jRadioButtonPolylineEach.isSelected());
		jRadioButtonAngle1.setEnabled(jRadioButtonPolylineEach.isSelected());
	}
	/**
	 * 初期化ファイルの内容を画面上に反映、および逆に反映
	 * @param toScreen true :		初期ファイルの内容を画面上に反映
	 * 					false :		逆
	 */
	private void updateIni(boolean toScreen) {

		// A DialogInit is created on each call. Reading happens only when loading to the screen,
		// and saving only when pulling from the screen, so every action handler that calls
		// updateIni(false) persists the current option states.
		DialogInit dialogInit = new DialogInit(title);
		if(toScreen) {
			// 初期ファイル読み込み
			dialogInit.readFile();
		}

		//レポートパネル出力
		dialogInit.updateIni(jCheckBoxReport, toScreen);
		//DM要素との交差位置を付加する
		dialogInit.updateIni(jCheckBoxElemInfo, toScreen);
		//鉛直線の長さ(m)
		dialogInit.updateIni(jTextFieldElemInfo, jLabelElemInfo.getText(), toScreen);
		//低い方から高い方へ
		dialogInit.updateIni(jCheckBoxLowHigh, toScreen);
		//角度-2-8-30-40-
		dialogInit.updateIni(jRadioButtonAngle0, toScreen);
		//角度-2-3-7-10-15-20-30-
		dialogInit.updateIni(jRadioButtonAngle1, toScreen);
		//角度別にラインを出力
		dialogInit.updateIni(jRadioButtonPolylineEach, toScreen);
		//一本のポリラインで出力
		dialogInit.updateIni(jRadioButtonPolylineOne, toScreen);
		//要素選択時にTINでの最急傾斜線表示
		dialogInit.updateIni(jCheckBoxShowMostSlope, toScreen);

		// 対話GUIを初期化ファイルに保存
		if(!toScreen) {
			// Writes all nine component states collected above in one go.
			dialogInit.saveFile();
		}
	}
	/** コンポーネント制御：要素との交差チェックオプション指定 */
	void setElemInfoEnable() {
		// The checkbox itself is always enabled here, while the length label and field follow its
		// selection state, the same rule used by jCheckBoxElemInfo_actionPerformed.
		jCheckBoxElemInfo.setEnabled(true);
		if(jCheckBoxElemInfo.isSelected()) {
			jLabelElemInfo.setEnabled(true);
			jTextFieldElemInfo.setEnabled(true);
		}else {
			jLabelElemInfo.setEnabled(false);
			jTextFieldElemInfo.setEnabled(false);
		}
	}
	/** 要素選択時最急傾斜線の表示 */
	boolean isShowMostSlope() {
		// Read by other classes so that selecting an element can also show the steepest-slope line
		// on the TIN.
		return jCheckBoxShowMostSlope.isSelected(); 
	}
	//-----------------------
	// ＤＸＦファイルをリードする
	//-----------------------
	private void readDxfFile0() {
		// Without a chosen file there is nothing to read, so no thread is started.
		if(selectedInput == null) {
			ErrorLog.println("LandSectionAction::readDxfFile0 null selectedInput");
			return;
		}
		Runnable runner = new Runnable() {
			public void run() {
				readDxfFile1();
			}
		};
		// The read runs on a new thread so the open-button handler returns at once; the Monitor
		// spawned inside tracks progress against the frame.
		Thread thread = new Thread(runner);
		thread.start();
	}

	/**
	 * Reads selectedInput into inputDxfData, remembers its path for naming batch output files, and
	 * refreshes the layer list. On a failed read it warns and leaves inputDxfPath and the list
	 * unchanged.
	 */
	private void readDxfFile1() {
		// アプリ・フレームを取得
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		DXFReader dxfReader = null;
		// Reports file details first, so the report panel shows the file even when parsing later
		// fails.
		Util.reportFileInfo(selectedInput, landReport);
		try {
			// ＤＸＦファイルを読み込む
			dxfReader = new DXFReader();
			Monitor monitor = new Monitor(dxfReader, selectedInput.getName());
			monitor.spawn(landFrame);
			// One degree expressed in radians is passed to readDxfFileAscii as its angle argument.
			double angleRate = Math.toRadians(1.0);
			// DXFデータを解析する
			inputDxfData = dxfReader.readDxfFileAscii(selectedInput.getAbsolutePath(),
													false, angleRate, null, landReport);
			if(inputDxfData == null) {
				appMediator.showWarningDialog("ファイル[" + selectedInput.getAbsolutePath() +
												"]のリードに失敗しました");
				return;
			}
			// メモ用変数
			inputDxfPath = selectedInput.getAbsolutePath();
			updateLayerNameList();
			landReport.report(Reportable.REPORT,
					"ファイル[" + selectedInput.getAbsolutePath() + "]をリードしました");
		}finally {
			// The reader reference is cleared whether parsing returns normally or throws.
			dxfReader = null;
		}
	}
	/** ＤＸＦファイルから該当するレイヤ名をリストに設定 */
	private void updateLayerNameList() {
		// Rebuilds the list from inputDxfData and offers only layers with exactly one entity: one
		// polyline and no lines, or one line and no polylines. A layer with two lines, or one line
		// plus one polyline, is left out.
		jListLayerName.removeAll();
		if(selectedInput == null) {
			return;
		}
		if(inputDxfData == null) {
			return;
		}
		DXFLayer[] dxfLayer = inputDxfData.getDxfLayer();
		if(dxfLayer == null) {
			appMediator.showWarningDialog("ファイル[" + selectedInput.getAbsolutePath() +
											"]にデータがありません");
			return;
		}
		int nLayer =  dxfLayer.length;
		Vector layerNameList = new Vector(nLayer);
		int ponPolyline, ponLine;
		for(int ii=0; ii < nLayer; ii++) {
			ponPolyline = dxfLayer[ii].getCountPolyline();
			ponLine     = dxfLayer[ii].getCountLine();
			if(ponPolyline==1 && ponLine==0) {
				layerNameList.add(dxfLayer[ii].getLayerName()); 
			}else if(ponPolyline==0 && ponLine==1) {
				layerNameList.add(dxfLayer[ii].getLayerName()); 
			}
		}
		// If no layer qualifies, the warning is shown and setListData is skipped, so the list
		// keeps its earlier contents.
		if(layerNameList.size() == 0) {
			appMediator.showWarningDialog("ファイル[" + selectedInput.getAbsolutePath() +
											"]にポリラインが一個のレイヤーはありません");
			return;
		}
		jListLayerName.setListData(layerNameList);
	}

	/** レイヤー名からポリラインを取得 */
	private Polyline3d getPolylineFromLayerName(String layerName) {
		// Finds the first layer whose name equals layerName and takes its first polyline, or its
		// first line converted to a polyline when the layer has no polyline. It returns null and
		// logs or warns when nothing matches or the shape cannot form a section.
		if(inputDxfData == null) {
			ErrorLog.println("LandSectionAction::getPolylineFromLayerName null inputDxfData");
			return null;
		}
		DXFLayer[] dxfLayer = inputDxfData.getDxfLayer();
		if(dxfLayer == null) {
			ErrorLog.println("LandSectionAction::getPolylineFromLayerName null dxfLayer");
			return null;
		}
		int nLayer =  dxfLayer.length;
		Polyline3d polyline3d = null;
		DXFPolyline dxfPolyline;
		DXFLine dxfLine;
		for(int ii=0; ii < nLayer; ii++) {
			if(layerName.compareTo(dxfLayer[ii].getLayerName()) == 0) {
				if(dxfLayer[ii].hasPolyline()) {
					dxfPolyline = dxfLayer[ii].getPolyline(0);
					if(dxfPolyline != null) {
						polyline3d = dxfPolyline.getPolyline3d();
					}
				}else if(dxfLayer[ii].hasLine()){
					dxfLine = dxfLayer[ii].getLine(0);
					if(dxfLine != null) {
						polyline3d = dxfLine.createPolyline3d();
					}
				}
				// The search stops at the first name match even when that layer gave no usable
				// entity, which then leads to the not-match log below.
				break;
			}
		}
		if(polyline3d == null) {
			ErrorLog.println("LandSectionAction::getPolylineFromLayerName not match layerName="
								+ layerName);
			return null;
		}
		// 頂点数が2未満、または水平距離が0.0のポリライン
		int size = polyline3d.size();
		// A single vertex, or vertices stacked at one plan position, give no horizontal extent to
		// sample along, so either case is rejected with a warning naming the layer.
		if(size < 2) {
			appMediator.showWarningDialog(MENU_NAME, 
					layerName + "のポリラインの頂点数が" + size +"です");
			return null;
		}else if(polyline3d.getLength2D() == 0.0) {
			appMediator.showWarningDialog(MENU_NAME,
					layerName + "のポリラインの水平距離が0.0です");
			return null;
		}
		// A clone is returned because processLayerSelected1 may reverse the vertex order in place.
		return (Polyline3d)polyline3d.clone();
	}
	/** ポリライン選択の地形断面図作成処理0 */
	private boolean processLayerSelected0(Polyline3d polyline3d, String layerName) {
		// Wraps processLayerSelected1. On failure it lists the line's start and end points as
		// check info, which the on-TIN warnings in processLayerSelected1 refer the user to.
		boolean ret = processLayerSelected1(polyline3d, layerName);
		if(!ret) {
			// 失敗のフィードバック表示
			Polyline3d redPolyline = (Polyline3d)polyline3d.clone();
			// Both entries point at the same cloned polyline, so either one highlights the whole
			// line together with its own end point.
			Point3d firstPoint = redPolyline.getFirstPoint();
			Point3d lastPoint = redPolyline.getLastPoint();
			CheckInfo checkInfo = new CheckInfo(1);
			int level = 0;
			checkInfo.addInfo(level, "レイヤー名[" + layerName + "]のポリライン 始点="
									+ Fmt.getCoord(firstPoint, false),
					redPolyline, firstPoint, redPolyline);
			checkInfo.addInfo(level, "レイヤー名[" + layerName + "]のポリライン 終点="
									+ Fmt.getCoord(lastPoint, false),
					redPolyline, lastPoint, redPolyline);
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		}
		return ret;
	}
	/** ポリライン選択の地形断面図作成処理1 */
	private boolean processLayerSelected1(Polyline3d polyline3d0, String layerName) {
		// Section sampling uses TIN tile 0 when it exists and otherwise the LOD TIN; with neither
		// there is nothing to sample.
		TriPointTile triPointTile = appMediator.getTriPointTile(0); 
		if(triPointTile == null && ! appMediator.hasLodTin()) {
			appMediator.showWarningDialog(MENU_NAME, "TINモデルデータがありません");
			return false;
		}
		// Cleared before sampling because addPolyline only appends, and leftover pieces from an
		// earlier section would be joined into this one.
		sectionPolylineList.clear();
		Point3d first = new Point3d();
		Point3d last  = new Point3d();
		polyline3d0.getFirst(first);
		polyline3d0.getLast(last);
		// TIN上かのチェック
		boolean firstOnTIN;
		boolean lastOnTIN;	
		if(triPointTile != null) {
			// The same branch choice is repeated for sampling below, so the on-TIN test and the
			// section always come from the same TIN source.
			firstOnTIN = triPointTile.getElevationOnTin(first);
			lastOnTIN  = triPointTile.getElevationOnTin(last);
		}else {
			firstOnTIN = appMediator.getLodAltitude(first, false);
			lastOnTIN  = appMediator.getLodAltitude(last, false);
		}
		// Both end points must lie on the TIN; the checks are ordered so that the case of both
		// being off gets its own message before the single-end cases.
		if(!firstOnTIN && !lastOnTIN) {
			appMediator.showWarningDialog(MENU_NAME,
					layerName + "のポリラインの始点終点両方がTINの範囲外です\n" +
					"チェックリストを見てください");
			return false;
		}else if(!firstOnTIN) {
			appMediator.showWarningDialog(MENU_NAME,
					layerName + "のポリラインの始点がTINの範囲外です\n" +
					"チェックリストを見てください");
			return false;
		}else if(!lastOnTIN) {
			appMediator.showWarningDialog(MENU_NAME,
					layerName + "のポリラインの終点がTINの範囲外です\n" +
					"チェックリストを見てください");
			return false;
		}
		// 低い方から高い方へ
		if(jCheckBoxLowHigh.isSelected()) {
			// Compares the z values of the end points as they stand after the TIN lookups; if the
			// end is lower, the vertex order is flipped so the profile, its distances and its DXF
			// output start at the low end.
			if(last.z < first.z) {
				polyline3d0.reverse();
			}
		}
		// 断面線の取得
		int size = polyline3d0.size();
		double[] x = polyline3d0.getX();
		double[] y = polyline3d0.getY();
		if(triPointTile != null) {
			// The destination is registered only for this call and cleared right after, so later
			// TIN processing does not feed pieces into this panel's list.
			triPointTile.set3DPolylineDestination(this);
			triPointTile.processTo3DMulti(size, x, y, null);
			triPointTile.set3DPolylineDestination(null);
		}else {
			appMediator.getLodSection(size, x, y, this);
		}
		// SectionPolylineList に一本以上格納されているはず
		if(sectionPolylineList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "断面線が取得できません");
			return false;
		}
		// Joins the sampled pieces end to end; more than one result means the line crosses a gap
		// in the TIN, and only the first piece is used for element crossings and for saving.
		Polyline3d[] polyline3d =  NetUtil.getConnectedPolyline3d(sectionPolylineList);
		if(polyline3d.length > 1) {
			appMediator.showWarningDialog(MENU_NAME,
					"地形横断調査位置ポリラインに沿ってTINの隙間があるようで、地形断面が複数になりました\n" +
					"地形断面図用DXFファイルの保存では、最初の地形断面について処理します");
		}
		// 表示用ポリライン作成
		ArrayList drawPolylineList = new ArrayList(polyline3d.length);
		// Each connected piece gets its own set of display lines, and all of them are handed to
		// the section view together.
		for(int ii=0; ii < polyline3d.length; ii++) {
			makePolylineForDraw(polyline3d[ii], drawPolylineList);
		}
		appMediator.updateSectionDraw(drawPolylineList);
		// 地形断面詳細情報を設定
		CheckInfo checkInfo = new CheckInfo(100);
		// Element crossings are added before the per-vertex lines, so in the check list they come
		// first, and only the first profile is checked.
		if(jCheckBoxElemInfo.isSelected()) {
			addElementInfo(polyline3d[0], checkInfo, null);
		}
		for(int ii=0; ii < polyline3d.length; ii++) {
			setCheckInfo(polyline3d[ii], checkInfo);
		}
		appMediator.setCheckInfoConfirm(checkInfo);
		// レポート設定が有効の場合、レポートパネルに出力
		if(jCheckBoxReport.isSelected()) {
			// The report block is written only when there is at least one info line, and it is
			// headed by the layer name and the input file name.
			if(checkInfo.size() > 0) {
				LandReport landReport = appMediator.getLandReport();
				landReport.report(Reportable.SEPARATOR, "");
				String kind =  "【" + layerName + "】 " + (selectedInput!=null? selectedInput.getName(): "");
				landReport.report(Reportable.REPORT, kind);
				checkInfo.report(landReport);
			}
		}
		return true;
	}
	/** ビューアでの表示用ポリラインを作成 */
	private void makePolylineForDraw(Polyline3d polyline3d, ArrayList drawPolylineList) {
		// For option key types 38 and 39 only the profile itself is drawn. Otherwise a frame is
		// added: a vertical tick at each vertex from the lowest to the highest profile elevation,
		// plus the plan line copied at both of those heights. Example: three vertices give three
		// ticks, two level copies and the profile, six polylines in all.
		switch(AppOpt.getOptKeyType()) {
		case 38:
		case 39:
			// この種別では断面ポリラインのみ
			break;
		default:
			int polylineSize = polyline3d.size();
			Rect3d rect =  new Rect3d();
			polyline3d.getRectangle(rect);
			double[] polylineX = polyline3d.getX();
			double[] polylineY = polyline3d.getY();
			double[] polylineZ = polyline3d.getZ();
			double[] adjustX = new double[2];
			double[] adjustY = new double[2];
			double[] adjustZ = new double[2];
			// The bottom and top of every tick are the same for the whole profile, so they are
			// filled once outside the loop and only X and Y change per vertex.
			adjustZ[0] = rect.minZ;
			adjustZ[1] = rect.maxZ;
			Polyline3d minPolyline = new Polyline3d(polylineSize);
			Polyline3d maxPolyline = new Polyline3d(polylineSize);
			for(int ii=0; ii<polylineSize; ii++) {
				minPolyline.add(polylineX[ii], polylineY[ii], rect.minZ);
				maxPolyline.add(polylineX[ii], polylineY[ii], rect.maxZ);
				// 表示線作成
				adjustX[0] = polylineX[ii];
				adjustX[1] = polylineX[ii];
				adjustY[0] = polylineY[ii];
				adjustY[1] = polylineY[ii];
				drawPolylineList.add(new Polyline3d(2, adjustX, adjustY, adjustZ));
			}
			drawPolylineList.add(minPolyline);
			drawPolylineList.add(maxPolyline);
			break;
		}
		drawPolylineList.add(polyline3d);
	}

	/** 地形断面表示詳細情報の設定 */
	private void setCheckInfo(Polyline3d polyline3d, CheckInfo checkInfo) {
		// 詳細情報
		int size =  polyline3d.size();
		double[] polylineX = polyline3d.getX();
		double[] polylineY = polyline3d.getY();
		double[] polylineZ = polyline3d.getZ();
		double distace = 0.0;
		// X差
		double diffX;
		// Y差
		double diffY;
		// 標高差
		double diffZ;
		// 角度
		double angle;
		for(int ii=0; ii < size; ii++) {
			String text = Fmt.getCoord(polylineX[ii], polylineY[ii], polylineZ[ii], false);
			if(ii!=0) {
				diffX = polylineX[ii] - polylineX[ii-1];
				diffY = polylineY[ii] - polylineY[ii-1];
				diffZ = polylineZ[ii] - polylineZ[ii-1];
				double hDistance =  Math.sqrt(diffX*diffX+diffY*diffY);
				// A zero-length segment, where two vertices share a plan position, gets only its
				// coordinates, and nothing is added to the running distance.
				if(hDistance > 0) {
					distace += hDistance;
					angle = Math.atan2(diffZ, hDistance) * 180.0 / Math.PI;
					text += "　水平距離 " + Fmt.fmtX(hDistance) +
							"　標高差" + Fmt.fmtZ(diffZ) + "　傾斜 " + Fmt.fmt(angle, 3) +
							" 度　始点からの距離 " + Fmt.fmtX(distace) +
							"　始点からの標高差 " + Fmt.fmtZ(polylineZ[ii] - polylineZ[0]);
				}
			}
			checkInfo.addInfo(ii+1, text, null, new Point3d(polylineX[ii], polylineY[ii], polylineZ[ii])); 
		}
	}
	/** ポリラインリストへの追加 */
	public void addPolyline(Polyline3d polyline3d, Object object) {
		// Callback from the TIN or LOD sampling; the object argument is ignored, and every piece
		// is kept in arrival order until NetUtil joins them.
		sectionPolylineList.add(polyline3d);
	}
	
	/**
	 * DXFDataを作成
	 */
	private DXFData createDxfData(Polyline3d polyline3d, boolean polylineEach, boolean angleDetail) {
		// DXFDataを作成
		double maxX = polyline3d.getLength2D();
		Rect3d drawRect = new Rect3d();
		polyline3d.getRectangle(drawRect);
		Rect3d iRect = new Rect3d(0, drawRect.minZ, 0, maxX, drawRect.maxZ, 0);
		DXFData dxfData = new DXFData(iRect, null, null);
		dxfData.setDecimals(PLACE_X, PLACE_Y, PLACE_Z);
		// レイヤー定義
		if(polylineEach) {
			if(angleDetail) {
				dxfData.addLayer(LAYER_0_00_02, COLOR_0_00_02, 0);
				dxfData.addLayer(LAYER_0_02_08, COLOR_0_02_08, 0);
				dxfData.addLayer(LAYER_0_08_30, COLOR_0_08_30, 0);
				dxfData.addLayer(LAYER_0_30_40, COLOR_0_30_40, 0);
				dxfData.addLayer(LAYER_0_40_90, COLOR_0_40_90, 0);
			}else {
				dxfData.addLayer(LAYER_1_00_02, COLOR_1_00_02, 0);
				dxfData.addLayer(LAYER_1_02_03, COLOR_1_02_03, 0);
				dxfData.addLayer(LAYER_1_03_07, COLOR_1_03_07, 0);
				dxfData.addLayer(LAYER_1_07_10, COLOR_1_07_10, 0);
				dxfData.addLayer(LAYER_1_10_15, COLOR_1_10_15, 0);
				dxfData.addLayer(LAYER_1_15_20, COLOR_1_15_20, 0);
				dxfData.addLayer(LAYER_1_20_30, COLOR_1_20_30, 0);
				dxfData.addLayer(LAYER_1_30_90, COLOR_1_30_90, 0);
			}
		}
		// 勾配線を作成
		double distance;
		double newDistance = 0.0;
		int newPon = 0;
		int lastPon;
		int size =  polyline3d.size();
		double[] polylineX = polyline3d.getX();
		double[] polylineY = polyline3d.getY();
		double[] polylineZ = polyline3d.getZ();
		// X差
		double diffX;
		// Y差
		double diffY;
		// 標高差
		double diffZ;
		// 角度
		double angle;
		String layer;
		if(polylineEach) {
			lastPon = 0;
			// newPon is always lastPon + 1, so each pass handles one segment, from vertex ii-1 to
			// vertex ii.
			for(int ii=1; ii < size; ii++) {
				newPon = lastPon + 1;
				// 水平距離
				diffX = polylineX[newPon] - polylineX[lastPon];
				diffY = polylineY[newPon] - polylineY[lastPon];
				diffZ = polylineZ[newPon] - polylineZ[lastPon];
				distance = Math.sqrt(diffX*diffX + diffY*diffY);
				if(distance !=0 ) {
					// The absolute value makes uphill and downhill of the same steepness go to the
					// same bin. Example: a 5 m run rising 3 m gives 30.96 degrees, which is
					// SLOPE_30_40 on the coarse scale and SLOPE_30_90 on the fine one.
					angle = Math.abs(Math.atan2(diffZ, distance) * 180.0 / Math.PI);
					if(angleDetail) {
						if(angle < 2.0) {
							layer = LAYER_0_00_02;
						}else if(angle < 8.0) {
							layer = LAYER_0_02_08;
						}else if(angle < 30.0) {
							layer = LAYER_0_08_30;
						}else if(angle < 40.0) {
							layer = LAYER_0_30_40;
						}else {
							layer = LAYER_0_40_90;
						}
					}else {
						if(angle < 2.0) {
							layer = LAYER_1_00_02;
						}else if(angle < 3.0) {
							layer = LAYER_1_02_03;
						}else if(angle < 7.0) {
							layer = LAYER_1_03_07;
						}else if(angle < 10.0) {
							layer = LAYER_1_07_10;
						}else if(angle < 15.0) {
							layer = LAYER_1_10_15;
						}else if(angle < 20.0) {
							layer = LAYER_1_15_20;
						}else if(angle < 30.0) {
							layer = LAYER_1_20_30;
						}else {
							layer = LAYER_1_30_90;
						}
					}
					// Each segment is drawn from the running distance to the running distance plus
					// its run, at the two vertex elevations, so consecutive segments meet end to
					// end.
					dxfData.addLine(newDistance,          polylineZ[lastPon], 0,
									newDistance+distance, polylineZ[newPon],  0,
									layer, 256, null);
					// Zero-length segments skip this block, so they add no line and do not advance
					// the distance.
					newDistance += distance;
				}
				lastPon++;
			}
		}else {
			// Single-polyline mode keeps every vertex, including ones from zero-length segments,
			// which become repeated points at the same distance.
			Polyline3d newPolyline = new Polyline3d(size);
			newPolyline.add(0.0, polylineZ[0], 0.0);
			lastPon = 0;
			for(int ii=1; ii < size; ii++) {
				diffX = polylineX[lastPon+1] - polylineX[lastPon];
				diffY = polylineY[lastPon+1] - polylineY[lastPon];
				distance = Math.sqrt(diffX*diffX + diffY*diffY);
				newDistance += distance;
				newPolyline.add(newDistance, polylineZ[lastPon+1], 0.0);
				lastPon++;
			}
			dxfData.addPolyline(newPolyline, "0");
		}
		// DL線を作成
		Rect3d maxMinRect = new Rect3d();
		polyline3d.getRectangle(maxMinRect);
		// This is the DL datum: the lowest elevation (minZ) cut to an int and then down to a
		// multiple of 5. Example: minZ 123.7 gives 123, then 120, labelled "DL=120.0".
		int dlZ = (((int)maxMinRect.minZ) / 5) * 5;
		String massage = "DL=" + dlZ + ".0";
		// The label is placed left of the origin at x = -(length + 1); "DL=120.0" has 8
		// characters, so it starts at -9.0 on the datum height.
		dxfData.addText(massage, null, -1.0*(massage.length()+1), dlZ, 0.0, 1.0, 1.0, 0.0, false, LAYER_DL, 256);
		// The datum line runs from distance 0 to the final value of newDistance, so it spans
		// exactly the profile's total horizontal length.
		dxfData.addLine(0, dlZ, 0, newDistance, dlZ, 0, LAYER_DL, 256, null);
		// DM要素との交差について付加
		if(jCheckBoxElemInfo.isSelected()) {
			addElementInfo(polyline3d, null, dxfData);
		}
		
		return dxfData;
	}

	/** 要素との交差情報の付加、および要素データの追加 */
	private void addElementInfo(Polyline3d polyline3d, CheckInfo checkInfo, DXFData dxfData) {
		// With no DM data loaded there is nothing to cross, and both outputs are left untouched.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int length = dmMediatorList.size();
		if(length == 0) {
			return;
		}
		Rect3d rect = new Rect3d();
		int nVertex = 0;
		for(int ii=0; ii < length; ii++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(ii);
			DMData dmData = dmMediator.getDmData();
			rect.union(dmData.getBoundingBox());
			nVertex += dmData.getVertexCount(false);
		}
		// The checker's area is the union of all DM bounding boxes, and its size hint is their
		// total vertex count, computed in a first pass before any polyline is added.
		Rect2d iRect = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
		HoriChecker horiChecker = new HoriChecker(iRect, nVertex, true);
		for(int ii=0; ii < length; ii++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(ii);
			DMData dmData = dmMediator.getDmData();
			ArrayList polylineList = dmData.getPolylineList();
			int nnn = polylineList.size();
			Object[] pppp = polylineList.toArray();
			DMPolyline dmPolyline;
			for(int jj=0; jj < nnn; jj++) {
				dmPolyline = (DMPolyline)pppp[jj];
				// 除外する分類コード
				switch(dmPolyline.getClassCode()) {
				case 7101:
				case 7102:
				case 7103:
				case 7104:
				case 7105:
				case 7106:
				case 7107:
				case 7108:
				case 7521:
				case 9999:
					break;
				default:
					if(dmPolyline.getFigureKind() == 99) {
					}else {
						horiChecker.addPolyline(dmPolyline.getCount(),
								dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
					}
				}
			}
		}
		// 鉛直線の長さ
		double edgeLength = StringUtil.parseDouble(jTextFieldElemInfo.getText());
		HashMap spMap = new HashMap();
		ArrayList segment3pList = new ArrayList(100);
		ArrayList dataSetList = new ArrayList(100);
		// 測線上の位置を記録する
		double distance = 0.0;
		double x;
		double y;
		Segment3p segment3p;
		double distanceOfCross;
		double elevationOfCross;
		DMPolyline srcPolyline;
		int size =  polyline3d.size();
		double[] polylineX = polyline3d.getX();
		double[] polylineY = polyline3d.getY();
		double[] polylineZ = polyline3d.getZ();
		double diffX;
		double diffY;
		double hDistance;
		int nCross;
		int newPon;
		int lastPon = 0;
		// Walks the profile one segment at a time. distance holds the horizontal length up to the
		// segment's start, and it grows only for segments of nonzero length.
		for(int ii=1; ii < size; ii++) {
			newPon = lastPon + 1;
			diffX = polylineX[newPon] - polylineX[lastPon];
			diffY = polylineY[newPon] - polylineY[lastPon];
			hDistance = Math.sqrt(diffX*diffX + diffY*diffY);
			if(hDistance != 0) {
				nCross = horiChecker.listupIntersection(polylineX[lastPon], polylineY[lastPon],
						polylineX[newPon], polylineY[newPon], null, segment3pList);
				for(int jj=0; jj < nCross; jj++) {
					segment3p = (Segment3p)segment3pList.get(jj);
					// Keyed on the Segment3p object, so a DM segment reported again by a later
					// profile segment, such as one crossing at a shared vertex, is recorded once.
					if(spMap.containsKey(segment3p)) {
						// 既出
					}else {
						spMap.put(segment3p, segment3p);
						Point3d p0 = segment3p.getInit();
						Point3d p1 = segment3p.getTerm();
						if(!Geom2d.getIntersection(polylineX[lastPon], polylineY[lastPon],
													polylineX[newPon], polylineY[newPon],
													p0.x, p0.y, p1.x, p1.y)) {
							ErrorLog.println("LandSectionAction::addElementInfo fail intersection");
						}else {
							// getIntersection leaves its results in static fields of Geom2d, so
							// they are read straight after the call, before any other Geom2d call
							// can overwrite them.
							x =  Geom2d.intersectionX;
							y =  Geom2d.intersectionY;
							double sPara = Geom2d.parameterS;
							// The crossing's distance is the start distance plus the fraction
							// sPara of this segment. Example: distance 10, segment 5, sPara 0.4
							// gives 12.0.
							distanceOfCross = distance + hDistance * sPara;
							elevationOfCross = Geom3d.calcElevation(polylineZ[lastPon],polylineZ[newPon], sPara);
							srcPolyline = (DMPolyline)segment3p.getSource();
							dataSetList.add(new DataSet(distanceOfCross, elevationOfCross, srcPolyline, x, y));
						}
					}
				}
				distance += hDistance;
			}
			lastPon++;
		}
		if(dataSetList.size() == 0) {
			return;
		}
		// 交差位置の情報を並べ替える
		DataSet dataSet0; 
		DataSet dataSet1; 
		Object[] dataSetAry = dataSetList.toArray();
		// The sort orders entries by distance; for an object array it keeps equal-distance entries
		// in the order they were found.
		Arrays.sort(dataSetAry);
		int ponPrev, ponNext;
		// Three passes over adjacent pairs. When two neighbours share a distance, they are swapped
		// if the entry before the pair has the second one's class code, or the entry after the
		// pair has the first one's, which pulls same-code crossings next to each other.
		for(int ii=0; ii<3; ii++) {
			ponPrev = 0;
			for(int jj=1; jj < dataSetAry.length; jj++) {
				ponNext = jj;
				dataSet0 = (DataSet)dataSetAry[ponPrev];
				dataSet1 = (DataSet)dataSetAry[ponNext];
				if(Geom2d.isSame(dataSet0.distance, dataSet1.distance)) {
					if(ponPrev > 0) {
						if(((DataSet)dataSetAry[ponPrev-1]).polyline.getClassCode() 
													== dataSet1.polyline.getClassCode()) {
							// When both conditions hold, the two branches write the same swapped
							// order from the unchanged dataSet0 and dataSet1, so the pair is
							// swapped only once.
							dataSetAry[ponPrev] = dataSet1;
							dataSetAry[ponNext] = dataSet0;
						}
					}
					if(ponNext < dataSetAry.length-1) {
						if(((DataSet)dataSetAry[ponNext+1]).polyline.getClassCode() 
													== dataSet0.polyline.getClassCode()) {
							dataSetAry[ponPrev] = dataSet1;
							dataSetAry[ponNext] = dataSet0;
						}
					}
				}
				ponPrev++;
			}
		}
		// CheckInfoに追加
		if(checkInfo == null) {
			//Do nothing
		}else {
			for(int ii=0; ii < dataSetAry.length; ii++) {
				DataSet dataSet = (DataSet)dataSetAry[ii];
				DMPolyline polyline = dataSet.polyline;
				int classCode = polyline.getClassCode();
				Point3d crossPoint3d = new Point3d(dataSet.crossX, dataSet.crossY, dataSet.elevation);
				// All crossings go in at level 0, with the element's code name, class code and 3D
				// crossing point.
				checkInfo.addInfo(0 , "・要素との交点 " + DMInfo.getCodeName(polyline) + " ("
										+ classCode + ") " + Fmt.getCoord(crossPoint3d, false),
											null, crossPoint3d);
			}
		}
		// DXFDataに追加
		if(dxfData == null) {
			//Do nothing
		}else {
			int classCode;
			String layerName;
			double textXxx;
			String massage;
			for(int ii=0; ii < dataSetAry.length; ii++) {
				dataSet0 = (DataSet)dataSetAry[ii];
				classCode = dataSet0.polyline.getClassCode();
				// Each class code gets its own layer, for example class code 2101 gives CODE_2101.
				layerName = "CODE_" + classCode;
				// 点または鉛直線
				if(edgeLength == 0) {
					dxfData.addPoint(dataSet0.distance, dataSet0.elevation, 0, layerName, 256, null);
				}else {
					dxfData.addLine(dataSet0.distance, dataSet0.elevation, 0,
									dataSet0.distance, dataSet0.elevation + edgeLength, 0, layerName, 256, null);
				}
				// 文字相対位置調整
				textXxx = 0.0;
				// Labels of crossings at the same distance are pushed apart: one with a
				// same-distance neighbour after it moves 0.5 left, one with such a neighbour
				// before it moves 0.5 right. The second check runs last, so the middle of three
				// gets +0.5.
				if(ii < dataSetAry.length - 1) {
					dataSet1 = (DataSet)dataSetAry[ii+1];
					if(Geom2d.isSame(dataSet1.distance, dataSet0.distance)) {
						textXxx = -0.5;
					}
				}
				if(ii > 0) {
					dataSet1 = (DataSet)dataSetAry[ii-1];
					if(Geom2d.isSame(dataSet1.distance, dataSet0.distance)) {
						textXxx = 0.5;
					}
				}
				// 文字
				massage = DMInfo.getCodeName(dataSet0.polyline);
				if(massage == null || massage.length() <= 0) {
					massage = "" + classCode;
				}
				double textY;
				// The label sits half a text height below the lower end of the tick. Example:
				// elevation 100 with length -5.0 puts it at y 94.5.
				textY = Math.min(dataSet0.elevation, dataSet0.elevation + edgeLength) - TEXT_HEIGHT/2.0;
				dxfData.addText(massage, null, dataSet0.distance + textXxx , textY, 0,
								TEXT_HEIGHT, TEXT_HEIGHT, 0, true, layerName, 256);
			}
		}
	}
	/** 交差位置の情報 */
	private class DataSet implements Comparable {
		double distance;
		double elevation;
		DMPolyline polyline;
		double crossX;
		double crossY;
		DataSet(double distance, double elevation, DMPolyline polyline, double x, double y) {
			this.distance = distance;
			this.elevation = elevation;
			this.polyline = polyline;
			this.crossX = x;
			this.crossY = y;
		}
		/**
		 * Orders by distance alone, and returns 0 only for exactly equal distances; the near-equal
		 * test used after sorting is Geom2d.isSame.
		 */
		public int compareTo(Object object) {
			DataSet dataSet = (DataSet)object;
			if(this.distance > dataSet.distance) {
				return 1;
			}else if(this.distance < dataSet.distance) {
				return -1;
			}else {
				return 0;
			}
		}
	}
	/**
	 * 地形断面ＤＸＦファイル出力
	 */
	private void saveSectionDxf() {
		// チェック
		if(jCheckBoxElemInfo.isEnabled() && jCheckBoxElemInfo.isSelected()) {
			if(! SwingUtil.checkDouble(MENU_NAME, jLabelElemInfo.getText(), jTextFieldElemInfo)) {
				return;
			}
		}
		// ＤＸＦファイルが読み込まれているか
		if(fromLayer) {
			if(inputDxfData == null) {
				appMediator.showWarningDialog(MENU_NAME,
						"地形横断調査位置ファイルがリードされていません");
				return;
			}
			// リストが選択されているか
			int ii = jListLayerName.getSelectedIndex();
			if(ii < 0) {
				appMediator.showWarningDialog(MENU_NAME,
						"レイヤー名が選択されていません");
				return;
			}
		}
		// 地形断面がとれているか
		if(sectionPolylineList == null || sectionPolylineList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "保存するための地形断面情報がありません");
			return;
		}
		// SectionPolylineList に一本以上格納されているはず
		Polyline3d[] polyline3d =  NetUtil.getConnectedPolyline3d(sectionPolylineList);
		if(polyline3d == null || polyline3d.length == 0) {
			ErrorLog.println("LandSectionPanel::saveSectionDxf null polyline3d");
			return;
		}
		// 保存ファイル
		if(fileChooserOutput == null) {
			fileChooserOutput = new JFileChooser();
			appMediator.updateCurrentDirectory(fileChooserOutput, 4);
			fileChooserOutput.setFileFilter(new DXFFileFilter(12));
		}
		LandFrame landFrame = appMediator.getLandFrame();
		int ret = fileChooserOutput.showSaveDialog(landFrame);
		if(ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File outputFile = fileChooserOutput.getSelectedFile();
		if(outputFile == null) {
			return;
		}
		boolean polylineEach = jRadioButtonPolylineEach.isSelected();
		boolean angleDetail = jRadioButtonAngle0.isSelected();
		// Only the first connected profile is written, as the warning in processLayerSelected1
		// tells the user when the TIN has gaps.
		DXFData dxfData = createDxfData(polyline3d[0], polylineEach, angleDetail);
		if(saveDxfFile(outputFile, dxfData)) {
			Util.reportFileInfo(outputFile, appMediator.getLandReport());
			appMediator.setDirectory(outputFile, 4, "dxf");
		}else {
			appMediator.showWarningDialog(MENU_NAME,
					outputFile.getName() +  "保存で問題が発生しました\n[レポート]パネルで詳細を確認してください");
		}
	}

	/** 該当するすべてのレイヤーで地形断面作成し保存 */
	private void saveAllDxf() {
		appMediator.getLandReport();
		// TINモデルデータはあるか
		if(! appMediator.hasMapTin(0) && ! appMediator.hasLodTin()) {
			appMediator.showWarningDialog(MENU_NAME,
							 "TINモデルデータがありません");
			// リスト選択を解除
			jListLayerName.clearSelection();
			return;
		}
		if(inputDxfData == null) {
			appMediator.showWarningDialog(MENU_NAME,
								"地形横断調査位置ファイルがリードされていません");
			return;
		}
		// DM要素との交差チェックオプション指定
		if(jCheckBoxElemInfo.isEnabled() && jCheckBoxElemInfo.isSelected()) {
			if(! SwingUtil.checkDouble(MENU_NAME, jLabelElemInfo.getText(), jTextFieldElemInfo)) {
				return;
			}
		}
		if(! appMediator.showConfirmDialog(MENU_NAME,
								"すべての地形横断調査位置について、それぞれDXFファイルを保存します")) {
			return;
		}
		Polyline3d polyline3d;
		// 出力ファイル名の元になる入力ファイルのパス
		String orgFileRelativeName = StringUtil.getBodyName(inputDxfPath);
		ListModel listModel = jListLayerName.getModel();
		int size = listModel.getSize();
		Object object;
		String layerName;
		File file;
		// 全てのレイヤ
		for(int ii=0; ii < size; ii++) {
			object = listModel.getElementAt(ii);
			if(object == null) {
				ErrorLog.println("LandSectionPanel::saveAllDxf null object ii=" + ii);
				continue;
			}
			// ポリラインをリードする
			layerName = (String)object;
			polyline3d = getPolylineFromLayerName(layerName);
			if(polyline3d == null) {
				ErrorLog.println("LandSectionPanel::saveAllDxf null polyline3d layerName=" + layerName);
				continue;
			}
			// 該当レイヤーの処理
			if(!processLayerSelected0(polyline3d, layerName)) {
				appMediator.showWarningDialog(MENU_NAME, "レイヤ[" + layerName +
							"]の断面が取得できませんでした");
				continue;
			}
			// 地形断面がとれているか
			if(sectionPolylineList == null || sectionPolylineList.size() == 0) {
				appMediator.showWarningDialog(MENU_NAME, "レイヤ[" + layerName +
						"]について保存するための地形断面情報が取得できませんでした");
				continue;
			}
			// SectionPolylineList に一本以上格納されているはず
			Polyline3d[] polyline3d3 =  NetUtil.getConnectedPolyline3d(sectionPolylineList);
			if(polyline3d3 == null || polyline3d3.length == 0) {
				ErrorLog.println("LandSectionPanel::saveAllDxf null polyline3d");
				return;
			}
			// 出力
			boolean polylineEach = jRadioButtonPolylineEach.isSelected();
			boolean angleDetail = jRadioButtonAngle0.isSelected();
			DXFData dxfData = createDxfData(polyline3d3[0], polylineEach, angleDetail);
			file = new File(orgFileRelativeName + "_" + layerName + ".dxf");
			if(!saveDxfFile(file, dxfData)) {
				appMediator.showWarningDialog(MENU_NAME,
						file.getName() +  "保存で問題が発生しました\n[レポート]パネルで詳細を確認してください");
			}
		}
		// 最後に選択したレイヤの処理
		if(fromLayer) {
			object = jListLayerName.getSelectedValue();
			if(object != null) {
				layerName = (String)object;
				polyline3d = getPolylineFromLayerName(layerName);
				if(polyline3d != null) {
					processLayerSelected0(polyline3d, layerName);
				}
			}
		}else {
			// 選択されたポリライン
			showSection();
		}
	}
		
	
	/**
	 * Writes the data through DXFData.writeToFile with no segment array; success is logged to the
	 * report panel, and on failure false is returned so the caller can warn.
	 */
	private boolean saveDxfFile(File outputFile, DXFData dxfData) {
		// 保存
		LandReport landReport = appMediator.getLandReport();
		ArrayList[][] segmentDataArray = null;
		if(! dxfData.writeToFile(outputFile.getAbsolutePath(), segmentDataArray, false, landReport)) {
			return false;
		}
		landReport.report(Reportable.REPORT,
				"ファイル[" + outputFile.getAbsolutePath() + "]を保存しました");
		return true;
	}
	//-------------
	// GUIの動作
	//-------------
	
	// 入力ボタン Selected
	private void jButtonInput_actionPerformed(ActionEvent e) {
		// 入力DXFファイル選択ダイアログ
		if(fileChooserInput == null) {
			fileChooserInput = new JFileChooser();
			appMediator.updateCurrentDirectory(fileChooserInput, 3);
			fileChooserInput.setFileFilter(new DXFFileFilter(12));
		}
		LandFrame landFrame = appMediator.getLandFrame();
		int ret = fileChooserInput.showOpenDialog(landFrame);
		if(ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// A new file choice drops the old layer list and starts a background read, which refills
		// the list when it completes.
		selectedInput = fileChooserInput.getSelectedFile();
		if(selectedInput == null) {
			return;
		}
		jTextFieldInput.setText(selectedInput.getName());
		appMediator.setDirectory(selectedInput, 3, null);
		// 選択を解除
		jListLayerName.removeAll();
		// 読み込み
		readDxfFile0();
	}

	// 地形断面のＤＸＦの生成 Selected
	private void jButtonOutputSection_actionPerformed(ActionEvent e) {
		// Saves first and then persists the option states, so a cancelled or failed save still
		// stores them.
		saveSectionDxf();
		updateIni(false);
	}

	// DM要素との交差位置指定 Selected と Deselected
	private void jCheckBoxElemInfo_actionPerformed(ActionEvent e) {
		if(jCheckBoxElemInfo.isSelected()) {
			jLabelElemInfo.setEnabled(true);
			jTextFieldElemInfo.setEnabled(true);
		}else {
			jLabelElemInfo.setEnabled(false);
			jTextFieldElemInfo.setEnabled(false);
		}
	}

	// 地形断面を図面として表示 Selected
	private void showSection() {
		// 選択されている要素に対して
		Object object = appMediator.getSelectManager().getSelectedObject();
		if(object == null) {
			return;
		}
		Polyline3d polyline3d = null;
		if(object instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)object;
			polyline3d = new Polyline3d(dmPolyline.getCount(), 
										dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
		}else if(object instanceof DXFPolyline) {
			DXFPolyline dxfPolyline = (DXFPolyline)object;
			// Cloned because processLayerSelected1 may reverse the vertex order in place.
			polyline3d = (Polyline3d)dxfPolyline.getPolyline3d().clone();
		}else if(object instanceof DXFLine) {
			DXFLine dxfLine = (DXFLine)object;
			polyline3d = new Polyline3d(2);
			polyline3d.add(dxfLine.getInitX(), dxfLine.getInitY(), dxfLine.getInitZ());
			polyline3d.add(dxfLine.getTermX(), dxfLine.getTermY(), dxfLine.getTermZ());
		}else if(object instanceof SHPPolyline) {
			SHPPolyline shpPolyline = (SHPPolyline)object;
			polyline3d = shpPolyline.createPolyline3d();
		}
		if(polyline3d != null) {
			if(processLayerSelected0(polyline3d, "選択されている線要素")) {
				// On success the section source switches to the viewer element, and the list
				// selection is cleared so it no longer suggests a layer.
				fromLayer = false;
				// 選択を解除
				jListLayerName.clearSelection();
			}
		}else {
			appMediator.showWarningDialog(MENU_NAME, "対応していない要素が選択されています");
		}
	}

	// 全ての最急傾斜線表示の解除 Selected
	private void jButtonClearMostSlope_actionPerformed(ActionEvent e) {
		// Calls showMostSlope with false and zero values to hide every steepest-slope line, then
		// redraws.
		TINCheckAction.showMostSlope(false, 0.0, 0.0, appMediator);
		appMediator.updateDraw();
	}

	// 線要素の延長 Selected
	private void jButtonExtendPolyline_actionPerformed(ActionEvent e) {
		appMediator.getSelectManager().extendPolylineForSection(jButtonExtendPolyline.getText());
	}

	// 地形断面の表示 Selected
	private void jButtonShowSection_actionPerformed(ActionEvent e) {
		showSection();
	}

	// 線要素のＤＸＦ出力 Selected
	private void jButtonOutputSelected_actionPerformed(ActionEvent e) {
		saveSelectedElement();
	}

	// 選択されている線要素の保存
	private void saveSelectedElement() {
		// 選択されている要素に対して
		Object object = appMediator.getSelectManager().getSelectedObject();
		if(object == null) {
			appMediator.showWarningDialog(MENU_NAME, "線要素が選択されていません");
			return;
		}
		// DXFに保存するのはDM線要素のみ
		DMPolyline dmPolyline = null;
		if(object instanceof DMPolyline) {
			dmPolyline = (DMPolyline)object;
		}else {
			appMediator.showWarningDialog(MENU_NAME, "線要素が選択されていません");
			return;
		}
		// 保存ファイル
		if(fileChooserOutputSelected == null) {
			fileChooserOutputSelected = new JFileChooser();
			appMediator.updateCurrentDirectory(fileChooserOutputSelected, 4);
			fileChooserOutputSelected.setFileFilter(new DXFFileFilter(12));
		}
		LandFrame landFrame = appMediator.getLandFrame();
		int ret = fileChooserOutputSelected.showSaveDialog(landFrame);
		if(ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File outputFile = fileChooserOutputSelected.getSelectedFile();
		if(outputFile == null) {
			return;
		}
		// 作成
		Polyline3d polyline3d = new Polyline3d(dmPolyline.getCount(),
				dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
		Rect3d rect3d = new Rect3d();
		polyline3d.getRectangle(rect3d);
		// Extents come from the polyline's own 3D rectangle, unlike createDxfData, which uses
		// distance and elevation extents.
		DXFData dxfData = new DXFData(rect3d, null, null);
		dxfData.addPolyline(polyline3d, "0");
		// 保存
		if(saveDxfFile(outputFile, dxfData)) {
			Util.reportFileInfo(outputFile, appMediator.getLandReport());
			appMediator.setDirectory(outputFile, 4, "dxf");
		}else {
			appMediator.showWarningDialog(MENU_NAME, outputFile.getName() + 
					"保存で問題が発生しました\n[レポート]パネルで詳細を確認してください");
		}
	}

	// すべて保存 Selected
	private void jButtonOutputAll_actionPerformed(ActionEvent e) {
		saveAllDxf();
		updateIni(false);
	}

	// 角度-2-8-30-40- Selected
	private void jRadioButtonAngle0_actionPerformed(ActionEvent e) {
		updateIni(false);
	}
	//角度-2-3-7-10-15-20-30- Selected
	private void jRadioButtonAngle1_actionPerformed(ActionEvent e) {
		updateIni(false);
	}

	// 要素選択時に最急傾斜線表示 Selected
	private void jCheckBoxShowMostSlope_actionPerformed(ActionEvent e) {
		updateIni(false);
	}

	// 低い方から高い方へ Selected
	private void jCheckBoxLowHigh_actionPerformed(ActionEvent e) {
		updateIni(false);
	}

	// レポートパネル出力 Selected
	private void jCheckBoxReport_actionPerformed(ActionEvent e) {
		updateIni(false);
	}

	// 一本のポリラインで出力 Selected
	private void jRadioButtonPolylineOne_actionPerformed(ActionEvent e) {
		// Both polyline-mode handlers only refresh the enabled state of the angle radios and do
		// not save the options.
		updateEnabled();
	}

	// 角度別にラインを出力 Selected
	void jRadioButtonPolylineEach_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/** 
	 * レイヤー名リストの選択リスナー
	 * 「Ctrl」もしくは「Shift」の状態にかかわらず、リストを選択するたびに１件のレイヤ名で断面作成を
	 * することになるので、選択された時のみ処理
	 */
	private class TmpListSelectionListner implements ListSelectionListener {
		/**
		 * Each completed selection builds the section for one layer. Clearing the selection fires
		 * this listener again with no selected value, which ends at the null check below.
		 */
		public void valueChanged(ListSelectionEvent e) {
			// 調整中のイベントは処理しない
			if(e.getValueIsAdjusting()) {
				return;
			}
			Object object = jListLayerName.getSelectedValue();
			if(object == null) {
				return;
			}
			// TINモデルデータはあるか
			if(! appMediator.hasMapTin(0) && ! appMediator.hasLodTin()) {
				appMediator.showWarningDialog(MENU_NAME,
								 "TINモデルデータがありません");
				// リスト選択を解除
				jListLayerName.clearSelection();
				return;
			}
			// ポリラインをリードする
			String layerName = (String)object;
			Polyline3d polyline3d = getPolylineFromLayerName(layerName);
			if(polyline3d == null) {
				jListLayerName.clearSelection();
				return;
			}
			// 該当レイヤーの処理
			if(processLayerSelected0(polyline3d, layerName)) {
				fromLayer = true;
			}else {
				jListLayerName.clearSelection();
			}
		}	
	}

}
