/*
 * Builds a Swing settings panel for reading PLY vertex data and exposes the chosen options through
 * package-level getters. Construction lays out the controls and fills the two combo boxes. It then
 * loads stored settings with updateIni(true, file), which ends by calling updateEnabled. updateIni
 * pairs every control with a string key in a DialogInit and either reads (true) or writes (false)
 * them; the constructor and the save and open buttons all go through it. updateEnabled decides
 * which inputs can be edited from the chosen colour mode and from whether the mediator has a first
 * reference point. checkValid and isRectangleRegion both depend on that enabled state.
 */
package ixdefen.main.ply;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * PLY(頂点0)ファイルを読むための、パラメータ設定パネル。
 */
class PLYOpenVertex0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/** パネルの種類名 */
	private String title;
	
	/** このパネルを起動したクラスの名称 */
	private String classNameAction;
	
	/** JFileChooserのオブジェクト */
	private JFileChooser jFileChooser;
	
	/** メディエーター */
	private AppMediator appMediator;
	
	/** 点の表示サイズ(ドット) */
	private final JComboBox jComboBoxPointSize = new JComboBox();
	/** 彩度色分け段彩の回数 */
	private final JComboBox jComboBoxPointColorHue1 = new JComboBox();
	
    /** 設定を保存ボタン */
    private final JButton jButtonInitSave = new JButton();
    /** 設定を開くボタン */
    private final JButton jButtonInitOpen = new JButton();
    /** 表示色 */
    private final JTextField jTextFieldPointColorSingle = new JTextField();
    /** 表示色ボタン */
    private final JButton jButtonPointColorSingle = new JButton();
    /** 点の表示サイズ */
    private final JPanel jPanelPointSize = new JPanel();
    /** 色分け、単色 */
    private final JPanel jPanelPointColorSingle = new JPanel();
    /**
     * Layout for the single-colour row: the radio goes on the west, the read-only colour swatch in
     * the centre and the chooser button on the east.
     */
    private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();
    /** 参照点を中心とする正方形内のみ */
    private final JPanel jPanelDirectionLength = new JPanel();
    /** 矩形範囲1辺の長さ */
    private final JTextField jTextFieldRectangleRegion = new JTextField();
    /** 矩形範囲1辺の長さ範囲設定 */
    private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();
    /** サンプリングピッチ */
    private final JPanel jPanelSamplingPitch = new JPanel();
    /**
     * jbInit sets this to seven columns and zero rows, so the seven sampling buttons sit in one
     * row.
     */
    private final GridLayout gridLayoutSamplingPitch = new GridLayout();
    /** 1/1 */
    private final JRadioButton jRadioButtonSampling001 = new JRadioButton();
    /** 1/2 */
    private final JRadioButton jRadioButtonSampling002 = new JRadioButton();
    /** 1/5 */
    private final JRadioButton jRadioButtonSampling005 = new JRadioButton();
    /** 1/10 */
    private final JRadioButton jRadioButtonSampling010 = new JRadioButton();
    /** 1/20 */
    private final JRadioButton jRadioButtonSampling020 = new JRadioButton();
    /** 1/50 */
    private final JRadioButton jRadioButtonSampling050 = new JRadioButton();
    /** 1/100 */
    private final JRadioButton jRadioButtonSampling100 = new JRadioButton();
    /**
     * Keeps the seven sampling buttons mutually exclusive; getSamplingPitch maps whichever one is
     * selected to its divisor.
     */
    private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
    /** 色分け、単色。	*/
    private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
    /** 色分け、彩度の色分け、最小値最大値はPLYの範囲、容器	*/
    private final JPanel jPanelPointColorHue0 = new JPanel();
    /** 色分け、彩度の色分け、最小値最大値はPLYの範囲	*/
    private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くPLYのZ値の範囲で色分けする）");
    /**
     * Joins the five colour-mode radio buttons (RGB, intensity, single colour, hue by file range,
     * hue by given range), so at most one mode is selected; updateEnabled keys off this choice.
     */
    private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
    /** 色分け、彩度の色分け、最小値最大値は指定値、容器	*/
    private final JPanel jPanelPointColorHue1 = new JPanel();
    /** 色分け、彩度の色分け、最小値最大値は指定値	*/
    private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
    /** 彩度地点色分け、最小値	*/
    private final JTextField jTextFieldHueMinZ = new JTextField();
    /** 彩度地点色分け、最大値	*/
    private final JTextField jTextFieldHueMaxZ = new JTextField();
    /** intensityによる色分け、容器 */
    private final JPanel jPanelPointColorIntensity = new JPanel();
    /** intensityによる色分け */
    private final JRadioButton jRadioButtonPointColorIntensity = new JRadioButton("PLYのintensityによる色分け、またはグレー");
    /** その他 */
    private final JPanel jPanelMisc = new JPanel();
    /** intensityの構成をレポート */
    private final JCheckBox jCheckBoxReportIntensity = new JCheckBox("intensityの構成をレポート");
    /**
     * Blank label that fills one row of the 13-row grid as spacing, like jLabelSpace0 and
     * jLabelSpace2.
     */
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    /** カラーrgb */
    private final JPanel jPanelPointColorRgb = new JPanel();
    /** カラーrgb */
    private final JRadioButton jRadioButtonPointColorRgb = new JRadioButton("PLYのRGB値による色分け、またはグレー");
    
    /** 空白行 */
    private final JLabel jLabelSpace0 = new JLabel("");
    
    /** 座標系 */
    private final JPanel jPanelCoordinateXyz = new JPanel();
    /** X, Y, Z ⇒ Y, X, -Z */
    private final JRadioButton jRadioButtonCoordnate_xyz_yx_minus_z = new JRadioButton();
    /** X, Y, Z ⇒ X, Y, Z */
    private final JRadioButton jRadioButtonCoordnate_xyz_xyz = new JRadioButton();
    /**
     * Makes the two coordinate mappings exclusive; getCoordinateXyz turns the selected one into 0
     * or 1.
     */
    private final ButtonGroup buttonGroupCoordinateXyz = new ButtonGroup();
    
    /**
     * 初期化処理。
     * @param title			パネルの種類名
     * @param file			設定ファイル
     * @param classNameAction		このパネルを起動したクラスの名称
     * @param jFileChooser			JFileChooserのオブジェクト
     * @param appMediator メディエーター
     */
    PLYOpenVertex0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser,
    		AppMediator appMediator) {
        this.title = title;
        this.classNameAction = classNameAction;
        this.jFileChooser = jFileChooser;
        this.appMediator = appMediator;
        
        // A failure while building the layout is only printed. Construction still goes on to fill
        // the combo boxes and load settings, so the panel may be left partly built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Items are added before updateIni so that stored combo selections have a filled list to
        // refer to.
        initComboBox();
        // true means load: with a null file the default settings store is read, otherwise the
        // given file, and updateEnabled runs at the end.
        updateIni(true, file);
    }
    
    /**
     * Builds the widget tree: an outer BorderLayout holds a 13-row grid of option rows in its
     * centre and the save, open and help buttons in the south. It also sets the defaults: identity
     * mapping, 1/100 sampling, hue by file range, a 1000.0 m square and a hue range of 0.0 to
     * 100.0. Every colour radio and the region checkbox are wired to updateEnabled.
     */
    private void jbInit() throws Exception {
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        
        JPanel additionalJPanel0 = new JPanel();
        this.add(additionalJPanel0, null);
        additionalJPanel0.setLayout(new BorderLayout(0, 0));
        
        jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldHueMinZ.setText("0.0");
        jTextFieldHueMinZ.setColumns(10);
        
        JPanel tempJPanel0 = new JPanel();
        // The 13 rows match the components added below, in order: coordinate, blank, sampling,
        // square region, blank, RGB, intensity, single colour, hue by file range, hue by given
        // range, blank, point size, misc.
        tempJPanel0.setLayout(new GridLayout(13, 0, 0, 0));
        additionalJPanel0.add(tempJPanel0, BorderLayout.CENTER);
        
        jPanelCoordinateXyz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標の対応", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        tempJPanel0.add(jPanelCoordinateXyz);
        
        GridLayout tempGridLayout11 = new GridLayout ();
        tempGridLayout11.setColumns(2);
        tempGridLayout11.setRows(0);
        jPanelCoordinateXyz.setLayout(tempGridLayout11);
        
        buttonGroupCoordinateXyz.add(jRadioButtonCoordnate_xyz_xyz);
        jRadioButtonCoordnate_xyz_xyz.setText("X, Y, Z ⇒ X, Y, Z");
        // The identity mapping is the default; getCoordinateXyz returns 0 for it.
        jRadioButtonCoordnate_xyz_xyz.setSelected(true);
        jPanelCoordinateXyz.add(jRadioButtonCoordnate_xyz_xyz);
        buttonGroupCoordinateXyz.add(jRadioButtonCoordnate_xyz_yx_minus_z);
        jRadioButtonCoordnate_xyz_yx_minus_z.setText("X, Y, Z ⇒ Y, X, -Z");
        jPanelCoordinateXyz.add(jRadioButtonCoordnate_xyz_yx_minus_z);
        tempJPanel0.add(jLabelSpace0, null);
        jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelSamplingPitch);
        jPanelSamplingPitch.setLayout(gridLayoutSamplingPitch);
        
        gridLayoutSamplingPitch.setColumns(7);
        gridLayoutSamplingPitch.setRows(0);
        buttonGroupSamplingPitch.add(jRadioButtonSampling001);
        buttonGroupSamplingPitch.add(jRadioButtonSampling002);
        buttonGroupSamplingPitch.add(jRadioButtonSampling005);
        buttonGroupSamplingPitch.add(jRadioButtonSampling010);
        buttonGroupSamplingPitch.add(jRadioButtonSampling020);
        buttonGroupSamplingPitch.add(jRadioButtonSampling050);
        buttonGroupSamplingPitch.add(jRadioButtonSampling100);
        // Default sampling is 1/100, the same value getSamplingPitch falls back to.
        jRadioButtonSampling100.setSelected(true);
        
        jRadioButtonSampling001.setText("1/1");
        jRadioButtonSampling002.setText("1/2");
        jRadioButtonSampling005.setText("1/5");
        jRadioButtonSampling010.setText("1/10");
        jRadioButtonSampling020.setText("1/20");
        jRadioButtonSampling050.setText("1/50");
        jRadioButtonSampling100.setText("1/100");
        
        jPanelSamplingPitch.add(jRadioButtonSampling001, null);
        jPanelSamplingPitch.add(jRadioButtonSampling002, null);
        jPanelSamplingPitch.add(jRadioButtonSampling005, null);
        jPanelSamplingPitch.add(jRadioButtonSampling010, null);
        jPanelSamplingPitch.add(jRadioButtonSampling020, null);
        jPanelSamplingPitch.add(jRadioButtonSampling050, null);
        jPanelSamplingPitch.add(jRadioButtonSampling100, null);
        
        // The square-region row is split into two equal cells, the checkbox and the length field.
        jPanelDirectionLength.setBorder(new TitledBorder(null, "参照点を中心とする正方形内のみ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelDirectionLength);
        jPanelDirectionLength.setLayout(new GridLayout(0, 2, 0, 0));
        // Toggling the checkbox must re-run updateEnabled so that the length field's enabled state
        // follows it.
        jCheckBoxRectangRegion.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelDirectionLength.add(jCheckBoxRectangRegion);
        jCheckBoxRectangRegion.setText("矩形範囲　1辺の長さ(m)");
        jTextFieldRectangleRegion.setText("1000.0");
        jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelDirectionLength.add(jTextFieldRectangleRegion);
        // The field's background, not its text, holds the chosen single colour. It is read-only so
        // that only the colour chooser or loaded settings change it, and cyan is the starting
        // colour.
        jTextFieldPointColorSingle.setBackground(Color.cyan);
        jTextFieldPointColorSingle.setEditable(false);
        jTextFieldPointColorSingle.setHorizontalAlignment(JTextField.RIGHT);
        jButtonPointColorSingle.setText("表示色...");
        jButtonPointColorSingle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPointColor_actionPerformed (e);
            }
        });
        tempJPanel0.add(jLabelSpace1);
        jPanelPointColorRgb.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelPointColorRgb);
        
        jPanelPointColorRgb.setLayout(new BorderLayout());
        buttonGroupPointColor.add(jRadioButtonPointColorRgb);
        jRadioButtonPointColorRgb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorRgb.add(jRadioButtonPointColorRgb, BorderLayout.CENTER);
        jPanelPointColorIntensity.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelPointColorIntensity);
        
        jPanelPointColorIntensity.setLayout(new BorderLayout());
        buttonGroupPointColor.add(jRadioButtonPointColorIntensity);
        jRadioButtonPointColorIntensity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorIntensity.add(jRadioButtonPointColorIntensity, BorderLayout.WEST);
        
        jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelPointColorSingle);
        
        jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
        jPanelPointColorSingle.add(jTextFieldPointColorSingle, BorderLayout.CENTER);
        jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
        buttonGroupPointColor.add(jRadioButtonPointColorSingle);
        jRadioButtonPointColorSingle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
        
        jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelPointColorHue0);
        
        jPanelPointColorHue0.setLayout(new BorderLayout());
        buttonGroupPointColor.add(jRadioButtonPointColorHue0);
        // Hue by file range is the default colour mode, so the min Z, max Z and tint controls
        // start disabled once updateEnabled has run.
        jRadioButtonPointColorHue0.setSelected(true);
        jRadioButtonPointColorHue0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);

        jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelPointColorHue1);
        // One row of four cells holds the radio, the min Z field, the max Z field and the
        // tint-count combo.
        jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
        buttonGroupPointColor.add(jRadioButtonPointColorHue1);
        jRadioButtonPointColorHue1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
        jPanelPointColorHue1.add(jTextFieldHueMinZ);
        jTextFieldHueMaxZ.setText("100.0");
        jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldHueMaxZ.setColumns(10);
        jPanelPointColorHue1.add(jTextFieldHueMaxZ);
        jPanelPointColorHue1.add(jComboBoxPointColorHue1);
        tempJPanel0.add(jLabelSpace2);
        jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelPointSize);
        
        // Seven columns for a single combo limit it to one seventh of the row width instead of
        // stretching it across the row.
        jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
        jPanelPointSize.add(jComboBoxPointSize);

        jPanelMisc.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        tempJPanel0.add(jPanelMisc);
        jPanelMisc.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelMisc.add(jCheckBoxReportIntensity);
        
        JPanel tempJPanel03 = new JPanel();
        tempJPanel03.add(jButtonInitSave);
        jButtonInitSave.setText("設定を保存");
        tempJPanel03.add(jButtonInitOpen);
        jButtonInitOpen.setText("設定を開く");
        
        JButton jButtonHelp = new JButton("ヘルプ");
        jButtonHelp.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		DialogHelp.processHelp("PLYOpenVertex0Panel");
        	}
        });
        tempJPanel03.add(jButtonHelp);
        
        additionalJPanel0.add(tempJPanel03, BorderLayout.SOUTH);
        
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitOpen_actionPerformed (e);
            }
        });
        
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitSave_actionPerformed (e);
            }
        });
    }
    
    /**
     * Item order defines the values returned. getPointSize and getNnumberOfAltitudeTints both
     * return the selected index plus one, so inserting or reordering entries changes what callers
     * receive.
     */
    private void initComboBox() {
		jComboBoxPointSize.addItem("1");
		jComboBoxPointSize.addItem("2");
		jComboBoxPointSize.addItem("3");
		jComboBoxPointSize.addItem("4");
		jComboBoxPointSize.addItem("5");
		jComboBoxPointSize.addItem("6");
		jComboBoxPointSize.addItem("7");
		jComboBoxPointSize.addItem("8");
		jComboBoxPointSize.addItem("9");
		
	    jComboBoxPointColorHue1.addItem("段彩の回数=1");
	    jComboBoxPointColorHue1.addItem("段彩の回数=2");
	    jComboBoxPointColorHue1.addItem("段彩の回数=3");
	    jComboBoxPointColorHue1.addItem("段彩の回数=4");
	    jComboBoxPointColorHue1.addItem("段彩の回数=5");
	    jComboBoxPointColorHue1.addItem("段彩の回数=6");
	    jComboBoxPointColorHue1.addItem("段彩の回数=7");
	    jComboBoxPointColorHue1.addItem("段彩の回数=8");
	    jComboBoxPointColorHue1.addItem("段彩の回数=9");
    }
    
    /**
     * 設定記憶を取得のち、パネルに反映。
     * @param b		設定記憶を取得のち、パネルに反映の場合、true。
     */
    void updateIni(boolean b, File file) {
    	// A new DialogInit is created on each call, identified by the panel title and the
    	// launching class name.
    	DialogInit dialogInit = new DialogInit(title, classNameAction);
    	if (b) {
    		// Reading happens only in load mode. With no file the default store is used; otherwise
    		// the chosen file is used, with the mediator's LandReport passed along.
    		if (file == null) {
    	        dialogInit.readFile();
    	    } else {
    	    	dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
    	    }
    	}
    	// The same sequence of calls serves both loading and saving, so a control must be listed
    	// here to be handled in both directions. Each string is the key the control is paired with
    	// and need not match the field name.
    	dialogInit.updateIniForOpen(jFileChooser, b);
        dialogInit.updateIni(jRadioButtonCoordnate_xyz_xyz,			"jRadioButtonCoordnate_xyz_xyz",		b);
        dialogInit.updateIni(jRadioButtonCoordnate_xyz_yx_minus_z,	"jRadioButtonCoordnate_xyz_yx_minus_z",	b);
        dialogInit.updateIni(jRadioButtonSampling001,				"jRadioButtonSampling001",				b);
        dialogInit.updateIni(jRadioButtonSampling002,				"jRadioButtonSampling002",				b);
        dialogInit.updateIni(jRadioButtonSampling005,				"jRadioButtonSampling005",				b);
        dialogInit.updateIni(jRadioButtonSampling010,				"jRadioButtonSampling010",				b);
        dialogInit.updateIni(jRadioButtonSampling020,				"jRadioButtonSampling020",				b);
        dialogInit.updateIni(jRadioButtonSampling050,				"jRadioButtonSampling050",				b);
        dialogInit.updateIni(jRadioButtonSampling100,				"jRadioButtonSampling100",				b);
        dialogInit.updateIni(jCheckBoxRectangRegion,		"jCheckBoxRectangRegion",			b);
        // Paired under the key jTextFieldRectangleLength. Changing this string changes which
        // stored entry the field uses.
        dialogInit.updateIni(jTextFieldRectangleRegion,			"jTextFieldRectangleLength",	b);
        dialogInit.updateIni(this.jRadioButtonPointColorRgb,			"jRadioButtonPointColorRgb",			b);
        dialogInit.updateIni(this.jRadioButtonPointColorIntensity,		"jRadioButtonPointColorIntensity",		b);
        dialogInit.updateIni(this.jRadioButtonPointColorSingle,			"jRadioButtonPointColorSingle",			b);
        // For the single colour, the pairing goes through the field's background colour, which is
        // where getPointColor reads it.
        dialogInit.updateIniBackgroundColor(this.jTextFieldPointColorSingle,				"jTextFieldPointColorSingle",			b);
        dialogInit.updateIni(this.jRadioButtonPointColorHue0,			"jRadioButtonPointColorHue0",			b);
        dialogInit.updateIni(this.jRadioButtonPointColorHue1,			"jRadioButtonPointColorHue1",			b);
        dialogInit.updateIni(this.jTextFieldHueMinZ,		 						"jTextFieldHueMinZ",			b);
        dialogInit.updateIni(this.jTextFieldHueMaxZ,						"jTextFieldHueMaxZ",			b);
        dialogInit.updateIni(this.jComboBoxPointColorHue1,	 						"jComboBoxPointColorHue1",		null,				b);
        dialogInit.updateIni(jComboBoxPointSize,	 						"jComboBoxPointSize",		null,				b);
        
        dialogInit.updateIni(jCheckBoxReportIntensity,	 					"jCheckBoxReportIntensity",					b);
        
        // In save mode nothing is read back, so enabled states are left as they are. In load mode
        // updateEnabled runs last, because loaded selections change which controls should be
        // editable.
        if (!b) {
        	if (file == null) {
        		dialogInit.saveFile();
        	} else {
        		dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
        } else {
        	updateEnabled();
        }
    }
    
    /**
     * Recomputes which inputs can be edited from the current selections. The square-region
     * checkbox is enabled only when the mediator has reference point 0, and its length field also
     * needs the checkbox ticked. The colour swatch and its button follow the single-colour radio;
     * min Z, max Z and the tint count follow the hue-by-given-range radio. Example: with no
     * reference point and hue by file range selected, all of these controls are disabled.
     */
    void updateEnabled() {
    	if (appMediator.getReferencePoint(0) != null) {
        	jCheckBoxRectangRegion.setEnabled(true);
        	jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion.isSelected());	
    	} else {
    		jCheckBoxRectangRegion.setEnabled(false);
    		jTextFieldRectangleRegion.setEnabled(false);
    	}
    	jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
    	jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
    	jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
    	jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
    	jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
    }
    
    /**
     * 初期設定。
     */
    void initialize() {
        // Reference point 0 is read at call time, so calling this after a reference point is set
        // or cleared refreshes the square-region controls.
        updateEnabled();
    }

    /**
     * 不正な値があるかどうかチェック。
     * @param titleDialog	タイトル
     * @return				不正な値がある場合、false。
     */
	boolean checkValid(String titleDialog, AppMediator appMediator) {
		// The length is checked only while its field is enabled, so text left in a disabled field
		// does not fail the check. titleDialog and the row's label are passed to
		// SwingUtil.checkPositiveDouble, and a false from it is returned as false.
		if (jTextFieldRectangleRegion.isEnabled() && !SwingUtil.checkPositiveDouble(titleDialog, "矩形範囲　1辺の長さ(m)", jTextFieldRectangleRegion)) {
			return false;
		}
		return true;
	}

	/**
	 * 座標変換についてレポート。
	 * @param ld		レポート出力先
	 */
	void reportCoordinateXyz(LandReport ld) {
		// Writes one line per mapping, the label followed by its selection state. Under the
		// default this gives "X, Y, Z ⇒ X, Y, Z = true" and "X, Y, Z ⇒ Y, X, -Z = false".
		ld.report(Reportable.REPORT, jRadioButtonCoordnate_xyz_xyz.getText() + " = " + jRadioButtonCoordnate_xyz_xyz.isSelected());
		ld.report(Reportable.REPORT, jRadioButtonCoordnate_xyz_yx_minus_z.getText() + " = " + jRadioButtonCoordnate_xyz_yx_minus_z.isSelected());
	}
	
	/**
	 * 座標の対応の設定を取得。
	 * @return		変換種類
	 *                0	X, Y, Z ⇒ X, Y, Z 
	 *                1	X, Y, Z ⇒ Y, X, -Z
	 */
	int getCoordinateXyz() {
		if (jRadioButtonCoordnate_xyz_xyz.isSelected()) {
			return 0;
		} else if (jRadioButtonCoordnate_xyz_yx_minus_z.isSelected()) {
			return 1;
		} else {
			// Reached only when neither button is selected; the case is logged and the identity
			// mapping 0 is returned.
			ErrorLog.println("PLYOpenVertex0Panel::getCoordinateXyz unknown");
			return 0;
		}
	}
	
	/**
	 * 点の表示サイズ。
	 * @return					点の表示サイズ。
	 */
	int getPointSize() {
		// Index 0 is item "1", so choosing "4" (index 3) returns 4. With no selection,
		// getSelectedIndex gives -1 and the result is 0.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}
	
	/**
	 * 参照点を中心とする正方形内のみ、を取得。
	 * @return					正方形内のみの場合、true。
	 */
	boolean isRectangleRegion() {
		// Requires the checkbox to be enabled as well as ticked, so a ticked state loaded from
		// settings is ignored while there is no reference point.
		if (jCheckBoxRectangRegion.isEnabled() && jCheckBoxRectangRegion.isSelected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 矩形範囲1辺の長さ(m)、を取得。
	 * @return					矩形範囲1辺の長さ(m)。
	 */
	double getRectangleRegion() {
		// checkValid checks this text as a positive number only while the field is enabled; this
		// getter parses it as it stands.
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}
	
	/**
	 * サンプリングピッチを取得。
	 * @return					サンプリングピッチ。
	 */
	 int getSamplingPitch() {
		// Returns the divisor of the selected fraction; for example, "1/20" gives 20.
		if (jRadioButtonSampling001.isSelected()) {
			return 1;
		} else if (jRadioButtonSampling002.isSelected()) {
			return 2;
		} else if (jRadioButtonSampling005.isSelected()) {
			return 5;
		} else if (jRadioButtonSampling010.isSelected()) {
			return 10;
		} else if (jRadioButtonSampling020.isSelected()) {
			return 20;
		} else if (jRadioButtonSampling050.isSelected()) {
			return 50;
		} else if (jRadioButtonSampling100.isSelected()) {
			return 100;
		} else {
			// Reached only when no sampling button is selected; after logging, it falls back to
			// 100, the same value as the default button.
			ErrorLog.println("PLYOpenVertex0Panel::getSampoingPitch unknown");
			return 100;
		}
	}
	
	/**
	 * 点の表示色、PLYのカラーrgbを取得。
	 * @return					点の表示色、PLYのカラーrgbの場合、true。
	 */
	boolean isPointColorRgb() {
		return jRadioButtonPointColorRgb.isSelected();
	}
	
	/**
	 * 点の表示色、PLYのintensityによる色分け、またはグレーを取得。
	 * @return					点の表示色、PLYのintensityによる色分け、またはグレーの場合、true。
	 */
	boolean isPointColorIntensity() {
		return jRadioButtonPointColorIntensity.isSelected();
	}
	
	/**
	 * 点の表示色、色分け、単色を取得。
	 * @return					点の表示色、色分け、単色の場合、true。
	 */
	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}
	
	/**
	 * 点の表示色を取得。
	 * @return					点の表示色。
	 */
	Color getPointColor() {
		// The colour lives in the swatch field's background. It is set by the chooser or by loaded
		// settings and is cyan until then.
		return jTextFieldPointColorSingle.getBackground();
	}
	
	/**
	 * 点の表示色、色分け、彩度の色分け、最小値最大値はPLYの範囲を取得。
	 * @return					選択されている場合、true。
	 */
	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}
	
	/**
	 * 点の表示色、色分け、彩度の色分け、最小値最大値は指定値を取得。
	 * @return					選択されている場合、true。
	 */
	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}
	
	/**
	 * 彩度地点色分け、彩度最小値を取得。
	 * @return					彩度地点色分け、彩度最小値。
	 */
	double getHueMinZ() {
		// Parsed as it stands; checkValid does not look at the hue range, and min and max are read
		// independently of each other.
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}
	
	/**
	 * 彩度地点色分け、彩度最大値を取得。
	 * @return					彩度地点色分け、彩度最大値。
	 */
	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}
	
	/**
	 * 段彩の数を取得。
	 * @return					段彩の数。
	 */
	int getNnumberOfAltitudeTints() {
		// Index plus one, so "段彩の回数=3" at index 2 gives 3 tints.
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}
	
	/**
	 * intensityの構成をレポート、を取得。
	 * @return					intensityの構成をレポートの場合、true。
	 */
	boolean isReportIntensity() {
		return jCheckBoxReportIntensity.isSelected();
	}
	
    /**
     * 保存ボタンの処理。
     * @param e     アクションイベント
     */
    private void jButtonInitSave_actionPerformed(ActionEvent e) {
    	// When getFileSave returns null, nothing is written; otherwise updateIni(false, file)
    	// writes every listed control to that file.
    	File file = DialogInit.getFileSave(title, this);
    	if (file != null) {
    		updateIni(false, file);
    	}
    }

    /**
     * 開くボタンの処理。
     * @param e     アクションイベント
     */
    private void jButtonInitOpen_actionPerformed(ActionEvent e) {
    	// When getFileOpen returns null, the panel is unchanged; otherwise every listed control is
    	// loaded from the file and updateEnabled then refreshes the editable state.
    	File file = DialogInit.getFileOpen(title, this);
    	if (file != null) {
    		updateIni(true, file);
    	}
    }

    private void jButtonPointColor_actionPerformed(ActionEvent actionEvent) {
 		Color defaultColor = jTextFieldPointColorSingle.getBackground();
 		// The dialog is parented to the mediator's frame and opens on the current swatch colour.
 		// JColorChooser.showDialog returns null on cancel, so the null check keeps the current
 		// colour in that case.
 		Color color = JColorChooser.showDialog(
 			appMediator.getLandFrame(),
 			"色",
 			defaultColor);
 		if (color != null) {
 			jTextFieldPointColorSingle.setBackground(color);
 		}
    }
}
