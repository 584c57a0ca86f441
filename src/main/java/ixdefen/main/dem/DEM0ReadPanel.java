/*
 * Builds a Swing options panel for reading a point or elevation file and hands the chosen options
 * to the reading code through package-level getters. The constructor creates every widget in
 * jbInit, fills the tint-count combo box, then calls updateIni(true, ...) to copy saved settings
 * into the widgets. updateIni moves each widget's state between the screen and a DialogInit
 * settings store, in the direction its flag chooses. The save and open buttons reuse it with a
 * file the user picks. updateEnabled keeps the circle sampling and colour-mode controls consistent
 * with the column format and with whether appMediator has a reference point.
 */
package ixdefen.main.dem;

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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * DEMファイルを読み込むパネル
 */
class DEM0ReadPanel
	extends JPanel
{
	private	static final long serialVersionUID = 1L;

    /**
     * Passed with classNameAction to each DialogInit created in updateIni, and to
     * DialogInit.getFileSave and getFileOpen when the user saves or opens settings.
     */
    private	String			title;
    /**
     * Second argument to each DialogInit built in updateIni; no other code in this class reads it.
     */
    private	String			classNameAction;

	/**
	 * Chooser supplied by the caller; updateIni hands it to DialogInit.updateIniForOpen so its
	 * state is loaded or saved along with the panel's widgets.
	 */
	private		JFileChooser	jFileChooser;
	/**
	 * Supplies the reference point checked in updateEnabled, the land report passed when a
	 * settings file is read or saved by path, and the frame that parents the colour chooser.
	 */
	private		AppMediator		appMediator;
	/**
	 * Holds the nine entries added by initComboBox; getNnumberOfAltitudeTints turns its selected
	 * index into a count from 1 to 9.
	 */
	private		JComboBox<String> jComboBoxPointColorHue1;

    /**
     * Keeps the ten column-order radio buttons mutually exclusive; jRadioButtonCoordSurvey starts
     * selected.
     */
    private	ButtonGroup buttonGroupCoord = new ButtonGroup();
	private	JPanel jPanelNorth = new JPanel();
	private JRadioButton jRadioButtonCoordSurvey = new JRadioButton();
	private JRadioButton jRadioButtonCoordMath = new JRadioButton();
	/**
	 * Set to 1 column and 10 rows in jbInit, one row per column-order button.
	 */
	private GridLayout gl_jPanelNorth = new GridLayout();
	/**
	 * Sole child of this panel; the column-order buttons, the option grid and the bottom buttons
	 * all sit inside it.
	 */
	private final JPanel jPanelMain = new JPanel();
	private final ButtonGroup buttonGroupPointSize = new ButtonGroup();
	/**
	 * A colour swatch, not a text input: its background colour is the chosen single point colour,
	 * read by getPointColor and carried by updateIniBackgroundColor.
	 */
	private JTextField jTextFieldPointColor;
	private JRadioButton jRadioButtonPointSize01;
	private JRadioButton jRadioButtonPointSize02;
	private JRadioButton jRadioButtonPointSize03;
	private JRadioButton jRadioButtonPointSize04;
	private JRadioButton jRadioButtonPointSize05;
	/**
	 * Groups the twelve header-row buttons for 0 to 11 rows.
	 */
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private JRadioButton jRadioButtonPointSize06;
	private JRadioButton jRadioButtonHederRow00;
	private JRadioButton jRadioButtonHederRow01;
	private JRadioButton jRadioButtonHederRow02;
	private JRadioButton jRadioButtonHederRow03;
	private JRadioButton jRadioButtonHederRow04;
	private JRadioButton jRadioButtonHederRow05;
	private JPanel jPanelSamplingPitch;
	private JRadioButton jRadioButtonSamplingPitch001;
	private JRadioButton jRadioButtonSamplingPitch002;
	private JRadioButton jRadioButtonSamplingPitch005;
	private JRadioButton jRadioButtonSamplingPitch010;
	private JRadioButton jRadioButtonSamplingPitch020;
	private JRadioButton jRadioButtonSamplingPitch050;
	private JRadioButton jRadioButtonSamplingPitch100;
	/**
	 * Groups the seven sampling-pitch buttons from 1/1 to 1/100.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private JPanel jPanelSamplingCircle;
	/**
	 * Enabled only while a reference point exists; isSamplingCircle honours its checked state only
	 * while it is enabled.
	 */
	private JCheckBox jCheckBoxSamplingCircle;
	/**
	 * Radius text for circle sampling; enabled only when its check box is both enabled and
	 * checked.
	 */
	private JTextField jTextFieldSamplingCircle;
	private JLabel jLabelSpace0;
	private JLabel jLabelSpace1;
	private JRadioButton jRadioButtonCoord_ID_X_Y_Z;
	private JRadioButton jRadioButtonCoord_ID_Y_X_Z;
	private JRadioButton jRadioButtonCoord_Y_X_Z_R_G_B;
	private JRadioButton jRadioButtonCoord_X_Y_Z_R_G_B;
	private JRadioButton jRadioButtonCoord_Y_X_Z_I_R_G_B;
	private JRadioButton jRadioButtonCoord_X_Y_Z_I_R_G_B;
	private JPanel jPanelRgbValue;
	private JRadioButton jRadioButtonRgbValue_0_255;
	private JRadioButton jRadioButtonRgbValue_0_255x256;
	/**
	 * Groups the two RGB value-range buttons.
	 */
	private final ButtonGroup buttonGroupRgbValue = new ButtonGroup();
	private JRadioButton jRadioButtonHederRow06;
	private JRadioButton jRadioButtonHederRow07;
	private JRadioButton jRadioButtonHederRow08;
	private JRadioButton jRadioButtonHederRow09;
	private JRadioButton jRadioButtonHederRow10;
	private JRadioButton jRadioButtonHederRow11;
	private JRadioButton jRadioButtonPointColorSingle;
	private JPanel jPanelPointColorHue0;
	private JRadioButton jRadioButtonPointColorHue0;
	private JPanel jPanelPointColorHue1;
	private JRadioButton jRadioButtonPointColorHue1;
	/**
	 * Lower and upper Z bounds for Hue1 colouring, kept as free text and parsed on each get call.
	 */
	private JTextField jTextFieldHueMinZ;
	private JTextField jTextFieldHueMaxZ;
	/**
	 * Groups the four colour-mode buttons: Single, Hue0, Hue1 and Order0. Only Hue1 has its own Z
	 * bounds and tint count.
	 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private JRadioButton jRadioButtonCoord_ID_X_Y_Z_A;
	private JPanel jPanelShowBoundigBox;
	private JCheckBox jCheckBoxShowBoundingBox;
	private JRadioButton jRadioButtonCoord_ID_X_Y_Z_Plus;
	private JPanel jPanelSkipUndefinedElevation;
	/**
	 * Its checked state is what isSkipUndefinedElevation reports.
	 */
	private JCheckBox jCheckBoxSkipUndefinedElevation;
	private JPanel jPanelPointColorOrder0;
	private JRadioButton jRadioButtonPointColorOrder0;
	private JLabel jLabelSpace2;

	/**
	 * Loads settings from initFile when it is non-null. When it is null, updateIni reads through
	 * the no-argument DialogInit.readFile.
	 */
	DEM0ReadPanel(
			String				title
		,	String				classNameAction
		,	File				initFile
		,	JFileChooser		jFileChooser
		,	AppMediator			appMediator
		)
	{
		this.title				= title;
		this.classNameAction	= classNameAction;
		this.jFileChooser		= jFileChooser;
		this.appMediator		= appMediator;

		// A failure in jbInit is only printed, so construction carries on. The next step,
		// initComboBox, needs jbInit to have got as far as creating jComboBoxPointColorHue1.
		try
		{
			jbInit();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Runs before updateIni so the combo box already holds its nine items when a saved
		// selection is restored into it.
		initComboBox();

		// Loads saved settings into the widgets. The rewrite branch of updateIni ends with
		// updateEnabled, so the first enabled states match the loaded selection.
		updateIni(
				true
			,	initFile
			);
	}

	/**
	 * Builds the component tree inside jPanelMain: the column-order buttons go in NORTH, a 14-row
	 * grid of option groups in CENTER, and the save, open and help buttons in SOUTH. The default
	 * selections set here are in place before updateIni runs.
	 */
	private void jbInit()
		throws Exception
	{
		// A centred FlowLayout lays out its child at preferred size, so jPanelMain keeps its
		// natural size instead of stretching with this panel.
		this.setBorder(BorderFactory.createEtchedBorder());
		FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER, 5, 5);
		this.setLayout(flowLayout);
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		jPanelMain.add(panel, BorderLayout.CENTER);
		// Fourteen rows, one per component added to panel below, in this order: RGB range, header
		// rows, spacer, sampling pitch, sampling circle, skip elevation, spacer, colour, Hue0,
		// Hue1, Order0, spacer, point size, bounding box. A fifteenth component would make
		// GridLayout switch to two columns.
		panel.setLayout(new GridLayout(14, 1, 0, 0));
		
		jPanelRgbValue = new JPanel();
		jPanelRgbValue.setBorder(new TitledBorder(null, "RGB\u306E\u5024\u306E\u7BC4\u56F2", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.add(jPanelRgbValue);
		// Two RGB buttons side by side; isRgbValue_0_255x256 reports the second one.
		jPanelRgbValue.setLayout(new GridLayout(0, 2, 0, 0));
		
		jRadioButtonRgbValue_0_255 = new JRadioButton("0\u304B\u3089255");
		buttonGroupRgbValue.add(jRadioButtonRgbValue_0_255);
		// The first RGB choice is the default, so isRgbValue_0_255x256 starts out false.
		jRadioButtonRgbValue_0_255.setSelected(true);
		jPanelRgbValue.add(jRadioButtonRgbValue_0_255);
		
		jRadioButtonRgbValue_0_255x256 = new JRadioButton("0\u304B\u3089255\u00D7256");
		buttonGroupRgbValue.add(jRadioButtonRgbValue_0_255x256);
		jPanelRgbValue.add(jRadioButtonRgbValue_0_255x256);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u30D8\u30C3\u30C0\u30FC\u306E\u884C\u6570", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.add(panel_2);
		// Twelve columns keep the header-row buttons 0 to 11 on one line; getHederRow maps each
		// button back to its number.
		panel_2.setLayout(new GridLayout(0, 12, 0, 0));
		
		jRadioButtonHederRow00 = new JRadioButton("0");
		buttonGroupHeaderRow.add(jRadioButtonHederRow00);
		// Zero header rows is the default.
		jRadioButtonHederRow00.setSelected(true);
		panel_2.add(jRadioButtonHederRow00);
		
		jRadioButtonHederRow01 = new JRadioButton("1");
		buttonGroupHeaderRow.add(jRadioButtonHederRow01);
		panel_2.add(jRadioButtonHederRow01);
		
		jRadioButtonHederRow02 = new JRadioButton("2");
		buttonGroupHeaderRow.add(jRadioButtonHederRow02);
		panel_2.add(jRadioButtonHederRow02);
		
		jRadioButtonHederRow03 = new JRadioButton("3");
		buttonGroupHeaderRow.add(jRadioButtonHederRow03);
		panel_2.add(jRadioButtonHederRow03);
		
		jRadioButtonHederRow04 = new JRadioButton("4");
		buttonGroupHeaderRow.add(jRadioButtonHederRow04);
		panel_2.add(jRadioButtonHederRow04);
		
		jRadioButtonHederRow05 = new JRadioButton("5");
		buttonGroupHeaderRow.add(jRadioButtonHederRow05);
		panel_2.add(jRadioButtonHederRow05);
		
		jRadioButtonHederRow06 = new JRadioButton("6");
		buttonGroupHeaderRow.add(jRadioButtonHederRow06);
		panel_2.add(jRadioButtonHederRow06);
		
		jRadioButtonHederRow07 = new JRadioButton("7");
		buttonGroupHeaderRow.add(jRadioButtonHederRow07);
		panel_2.add(jRadioButtonHederRow07);
		
		jRadioButtonHederRow08 = new JRadioButton("8");
		buttonGroupHeaderRow.add(jRadioButtonHederRow08);
		panel_2.add(jRadioButtonHederRow08);
		
		jRadioButtonHederRow09 = new JRadioButton("9");
		buttonGroupHeaderRow.add(jRadioButtonHederRow09);
		panel_2.add(jRadioButtonHederRow09);
		
		jRadioButtonHederRow10 = new JRadioButton("10");
		buttonGroupHeaderRow.add(jRadioButtonHederRow10);
		panel_2.add(jRadioButtonHederRow10);
		
		jRadioButtonHederRow11 = new JRadioButton("11");
		buttonGroupHeaderRow.add(jRadioButtonHederRow11);
		panel_2.add(jRadioButtonHederRow11);
		
		// An empty label that serves as a blank row in the 14-row grid.
		jLabelSpace0 = new JLabel("");
		panel.add(jLabelSpace0);
		
		jPanelSamplingPitch = new JPanel();
		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u70B9\u3092\u30B5\u30F3\u30D7\u30EA\u30F3\u30B0\u3059\u308B\uFF08\u30D5\u30A1\u30A4\u30EB\u306B\u8A18\u9332\u3055\u308C\u3066\u308B\u9806\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.add(jPanelSamplingPitch);
		// Seven columns for the seven pitch buttons. Each label 1/n matches the n that
		// getSamplingPitch returns, so 1/20 gives 20.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));
		
		jRadioButtonSamplingPitch001 = new JRadioButton("1/1");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch001);
		// 1/1 is the default, so getSamplingPitch returns 1 until another button is chosen.
		jRadioButtonSamplingPitch001.setSelected(true);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch001);
		
		jRadioButtonSamplingPitch002 = new JRadioButton("1/2");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch002);
		
		jRadioButtonSamplingPitch005 = new JRadioButton("1/5");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch005);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch005);
		
		jRadioButtonSamplingPitch010 = new JRadioButton("1/10");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch010);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch010);
		
		jRadioButtonSamplingPitch020 = new JRadioButton("1/20");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch020);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch020);
		
		jRadioButtonSamplingPitch050 = new JRadioButton("1/50");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch050);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch050);
		
		jRadioButtonSamplingPitch100 = new JRadioButton("1/100");
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch100);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch100);

        jPanelSamplingCircle = new JPanel();
        jPanelSamplingCircle.setBorder(new TitledBorder(null, "\u70B9\u3092\u30B5\u30F3\u30D7\u30EA\u30F3\u30B0\u3059\u308B\uFF08\u53C2\u7167\u70B9\u3092\u4E2D\u5FC3\u3068\u3059\u308B\u5186\u5185\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelSamplingCircle);
        jPanelSamplingCircle.setLayout(new BorderLayout(0, 0));

        jCheckBoxSamplingCircle = new JCheckBox("\u5186\u5185\u306E\u307F\uFF08\u534A\u5F84\u3092\u30E1\u30FC\u30C8\u30EB\u3067\u6307\u5B9A\uFF09");
        // Toggling the check box reruns updateEnabled, so the radius field is enabled only while
        // the box is checked and a reference point exists.
        jCheckBoxSamplingCircle.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        jPanelSamplingCircle.add(jCheckBoxSamplingCircle, BorderLayout.WEST);

        jTextFieldSamplingCircle = new JTextField();
        jTextFieldSamplingCircle.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default radius text; getSamplingRadius parses it to 100.0.
        jTextFieldSamplingCircle.setText("100.0");
        jPanelSamplingCircle.add(jTextFieldSamplingCircle, BorderLayout.CENTER);
        jTextFieldSamplingCircle.setColumns(10);

        jPanelSkipUndefinedElevation = new JPanel();
        jPanelSkipUndefinedElevation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Z\u5024\u304C-999.0\u4EE5\u4E0B\u306E\u5834\u5408\u306E\u51E6\u7406", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(jPanelSkipUndefinedElevation);

        // One column, with the row count computed from the components, so the single check box
        // fills the panel.
        GridLayout gridLayout_5 = new GridLayout();
        gridLayout_5.setColumns(1);
        gridLayout_5.setRows(0);
        jPanelSkipUndefinedElevation.setLayout(gridLayout_5);

        jCheckBoxSkipUndefinedElevation = new JCheckBox();
        jCheckBoxSkipUndefinedElevation.setText("Z\u5024\u304C-999.0\u4EE5\u4E0B\u306E\u5834\u5408\u3001\u8868\u793A\u3057\u306A\u3044\u3002\u30C7\u30D5\u30A9\u30EB\u30C8\u306FON");
        // Starts checked; isSkipUndefinedElevation just reports this state.
        jCheckBoxSkipUndefinedElevation.setSelected(true);
        jPanelSkipUndefinedElevation.add(jCheckBoxSkipUndefinedElevation);
        
        jLabelSpace1 = new JLabel("");
        panel.add(jLabelSpace1);
        
        JPanel panel_3 = new JPanel();
        panel_3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u70B9\u306E\u8868\u793A\u8272", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(panel_3);
        panel_3.setLayout(new BorderLayout(0, 0));
        
        jTextFieldPointColor = new JTextField();
        jTextFieldPointColor.setHorizontalAlignment(SwingConstants.RIGHT);
        // Cannot be typed into. Its colour changes only through processPointColor or restored
        // settings.
        jTextFieldPointColor.setEditable(false);
        // Yellow is the single point colour that getPointColor returns until another one is
        // picked.
        jTextFieldPointColor.setBackground(Color.YELLOW);
        panel_3.add(jTextFieldPointColor, BorderLayout.CENTER);
        
        JButton button = new JButton();
        // Opens the colour chooser, starting from the swatch's current background.
        button.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		processPointColor();
        	}
        });
        button.setText("\u8868\u793A\u8272...");
        panel_3.add(button, BorderLayout.EAST);
        
        jRadioButtonPointColorSingle = new JRadioButton("\uFF11\u8272\u3001\u3042\u308B\u3044\u306FRGB\u5217\u306E\u8272");
        buttonGroupPointColor.add(jRadioButtonPointColorSingle);
        // Single colour is the default colour mode.
        jRadioButtonPointColorSingle.setSelected(true);
        panel_3.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
        
        jPanelPointColorHue0 = new JPanel();
        jPanelPointColorHue0.setBorder(new TitledBorder(null, "\u70B9\u306E\u8868\u793A\u8272", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointColorHue0);
        jPanelPointColorHue0.setLayout(new BorderLayout());
        
        jRadioButtonPointColorHue0 = new JRadioButton("\u5F69\u5EA6\uFF08\u540C\u6642\u306B\u958B\u304F\u30D5\u30A1\u30A4\u30EB\u306EZ\u5024\u306E\u7BC4\u56F2\u3067\u8272\u5206\u3051\u3059\u308B\uFF09");
        buttonGroupPointColor.add(jRadioButtonPointColorHue0);
        jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);
        
        jPanelPointColorHue1 = new JPanel();
        jPanelPointColorHue1.setBorder(new TitledBorder(null, "\u70B9\u306E\u8868\u793A\u8272", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointColorHue1);
        // Four cells, left to right: the Hue1 button, minimum Z, maximum Z and the tint-count
        // combo box.
        jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
        
        jRadioButtonPointColorHue1 = new JRadioButton("\u5F69\u5EA6\uFF08\u6A19\u9AD8\u5024\u306E\u7BC4\u56F2\u5185\uFF09");
        buttonGroupPointColor.add(jRadioButtonPointColorHue1);
        jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
        
        jTextFieldHueMinZ = new JTextField();
        // Default lower Z bound, read by getHueMinZ.
        jTextFieldHueMinZ.setText("0.0");
        jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldHueMinZ.setColumns(10);
        jPanelPointColorHue1.add(jTextFieldHueMinZ);
        
        jTextFieldHueMaxZ = new JTextField();
        // Default upper Z bound, read by getHueMaxZ.
        jTextFieldHueMaxZ.setText("100.0");
        jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldHueMaxZ.setColumns(10);
        jPanelPointColorHue1.add(jTextFieldHueMaxZ);
        
        // Left empty here; initComboBox fills it after jbInit returns.
        jComboBoxPointColorHue1 = new JComboBox<String>();
        jPanelPointColorHue1.add(jComboBoxPointColorHue1);
        
        jPanelPointColorOrder0 = new JPanel();
        jPanelPointColorOrder0.setBorder(new TitledBorder(null, "\u70B9\u306E\u8868\u793A\u8272", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointColorOrder0);
        jPanelPointColorOrder0.setLayout(new BorderLayout());
        
        jRadioButtonPointColorOrder0 = new JRadioButton("\u8A18\u9332\u3055\u308C\u3066\u3044\u308B\u9806\u306B\u9752\u304B\u3089\u30B7\u30A2\u30F3\u3001\u7DD1\u3001\u9EC4\u3001\u8D64\u3078\u8272\u5206\u3051\u3059\u308B");
        buttonGroupPointColor.add(jRadioButtonPointColorOrder0);
        jPanelPointColorOrder0.add(jRadioButtonPointColorOrder0, BorderLayout.WEST);
        
        jLabelSpace2 = new JLabel("");
        panel.add(jLabelSpace2);

        JPanel panel_point_size = new JPanel();
        panel_point_size.setBorder(new TitledBorder(null, "\u8868\u793A\u3059\u308B\u30DD\u30A4\u30F3\u30C8\u306E\u30B5\u30A4\u30BA\uFF08\u30C9\u30C3\u30C8\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(panel_point_size);
        // Six columns for the point-size buttons 1 to 6.
        panel_point_size.setLayout(new GridLayout(0, 6, 0, 0));

        jRadioButtonPointSize01 = new JRadioButton("1");
        // Size 1 is the default, matching the fallback value of getPointSize.
        jRadioButtonPointSize01.setSelected(true);
        buttonGroupPointSize.add(jRadioButtonPointSize01);
        panel_point_size.add(jRadioButtonPointSize01);

        jRadioButtonPointSize02 = new JRadioButton("2");
        buttonGroupPointSize.add(jRadioButtonPointSize02);
        panel_point_size.add(jRadioButtonPointSize02);

        jRadioButtonPointSize03 = new JRadioButton("3");
        buttonGroupPointSize.add(jRadioButtonPointSize03);
        panel_point_size.add(jRadioButtonPointSize03);

        jRadioButtonPointSize04 = new JRadioButton("4");
        buttonGroupPointSize.add(jRadioButtonPointSize04);
        panel_point_size.add(jRadioButtonPointSize04);

        jRadioButtonPointSize05 = new JRadioButton("5");
        buttonGroupPointSize.add(jRadioButtonPointSize05);
        panel_point_size.add(jRadioButtonPointSize05);

        jRadioButtonPointSize06 = new JRadioButton("6");
        buttonGroupPointSize.add(jRadioButtonPointSize06);
        panel_point_size.add(jRadioButtonPointSize06);
        
        jPanelShowBoundigBox = new JPanel();
        jPanelShowBoundigBox.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u7BC4\u56F2\u8868\u793A", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(jPanelShowBoundigBox);
        jPanelShowBoundigBox.setLayout(new GridLayout(1, 0, 0, 0));
        
        jCheckBoxShowBoundingBox = new JCheckBox("\u70B9\u3092\u56F2\u3080\u76F4\u65B9\u4F53\u306E\u7DDA\u3092\u30C1\u30A7\u30C3\u30AF\u30EA\u30B9\u30C8\u3067\u8868\u793A");
	// Bounding-box display starts on; isShowBoundingBox returns this state.
	jCheckBoxShowBoundingBox.setSelected(true);
        jPanelShowBoundigBox.add(jCheckBoxShowBoundingBox);

		// Each column-order button calls updateEnabled when clicked. Picking ID_X_Y_Z_A or
		// ID_X_Y_Z_Plus turns the colour-mode buttons off, and picking any other format turns them
		// back on.
		this.buttonGroupCoord.add(jRadioButtonCoordSurvey);
		jRadioButtonCoordSurvey.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		// Survey order is the default, so isCoordSurvey starts out true.
		jRadioButtonCoordSurvey.setSelected(true);
		jRadioButtonCoordSurvey.setText("測量X、測量Y、標高Z");
		// The column-order buttons go in the NORTH area, above the option grid.
		jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
		jPanelNorth.setBorder(new TitledBorder(null, "座標値の順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNorth.setLayout(gl_jPanelNorth);
		this.buttonGroupCoord.add(jRadioButtonCoordMath);
		jRadioButtonCoordMath.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jRadioButtonCoordMath.setText("数学X、数学Y、標高Z");
		gl_jPanelNorth.setColumns(1);
		// Ten rows match the ten column-order buttons added to jPanelNorth.
		gl_jPanelNorth.setRows(10);
		jPanelNorth.add(jRadioButtonCoordSurvey, null);
		jPanelNorth.add(jRadioButtonCoordMath, null);
		
		jRadioButtonCoord_Y_X_Z_R_G_B = new JRadioButton();
		jRadioButtonCoord_Y_X_Z_R_G_B.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_Y_X_Z_R_G_B);
		jRadioButtonCoord_Y_X_Z_R_G_B.setText("測量X、測量Y、標高Z、R、G、B");
		jPanelNorth.add(jRadioButtonCoord_Y_X_Z_R_G_B);
		
		jRadioButtonCoord_X_Y_Z_R_G_B = new JRadioButton();
		jRadioButtonCoord_X_Y_Z_R_G_B.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_X_Y_Z_R_G_B);
		jRadioButtonCoord_X_Y_Z_R_G_B.setText("数学X、数学Y、標高Z、R、G、B");
		jPanelNorth.add(jRadioButtonCoord_X_Y_Z_R_G_B);

		jRadioButtonCoord_Y_X_Z_I_R_G_B = new JRadioButton();
		jRadioButtonCoord_Y_X_Z_I_R_G_B.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_Y_X_Z_I_R_G_B);
		jRadioButtonCoord_Y_X_Z_I_R_G_B.setText("測量X、測量Y、標高Z、I、R、G、B");
		jPanelNorth.add(jRadioButtonCoord_Y_X_Z_I_R_G_B);

		jRadioButtonCoord_X_Y_Z_I_R_G_B = new JRadioButton();
		jRadioButtonCoord_X_Y_Z_I_R_G_B.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_X_Y_Z_I_R_G_B);
		jRadioButtonCoord_X_Y_Z_I_R_G_B.setText("数学X、数学Y、標高Z、I、R、G、B");
		jPanelNorth.add(jRadioButtonCoord_X_Y_Z_I_R_G_B);
		
		jRadioButtonCoord_ID_Y_X_Z = new JRadioButton();
		jRadioButtonCoord_ID_Y_X_Z.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_Y_X_Z);
		jRadioButtonCoord_ID_Y_X_Z.setText("ID、測量X、測量Y、標高Z");
		jPanelNorth.add(jRadioButtonCoord_ID_Y_X_Z);
		
		jRadioButtonCoord_ID_X_Y_Z = new JRadioButton();
		jRadioButtonCoord_ID_X_Y_Z.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z);
		jRadioButtonCoord_ID_X_Y_Z.setText("ID、数学X、数学Y、標高Z");
		jPanelNorth.add(jRadioButtonCoord_ID_X_Y_Z);
		
		jRadioButtonCoord_ID_X_Y_Z_A = new JRadioButton();
		jRadioButtonCoord_ID_X_Y_Z_A.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z_A);
		jRadioButtonCoord_ID_X_Y_Z_A.setText("ID、数学X、数学Y、標高Z、地表面属性値(1,0,-9999)");
		jPanelNorth.add(jRadioButtonCoord_ID_X_Y_Z_A);
		
		jRadioButtonCoord_ID_X_Y_Z_Plus = new JRadioButton();
		jRadioButtonCoord_ID_X_Y_Z_Plus.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				updateEnabled();
			}
		});
		buttonGroupCoord.add(jRadioButtonCoord_ID_X_Y_Z_Plus);
		jRadioButtonCoord_ID_X_Y_Z_Plus.setText("ID、数学X、数学Y、標高Z、パルス番号");
		jPanelNorth.add(jRadioButtonCoord_ID_X_Y_Z_Plus);

		// Bottom row holding the buttons for saving settings, opening settings and help.
		JPanel panel_south = new JPanel();
		jPanelMain.add(panel_south, BorderLayout.SOUTH);

		JButton buttonInitSave = new JButton();
		// Asks for a target file and writes each widget's state to it through updateIni(false,
		// file).
		buttonInitSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});
		buttonInitSave.setText("設定を保存");
		panel_south.add(buttonInitSave);

		JButton buttonInitOpen = new JButton();
		// Asks for a settings file and loads it into the widgets through updateIni(true, file).
		buttonInitOpen.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});
		buttonInitOpen.setText("設定を開く");
		panel_south.add(buttonInitOpen);

		JButton buttonHelp = new JButton("ヘルプ");
		buttonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Shows help through DialogHelp, passing this panel's class name as a string.
				DialogHelp.processHelp("DEM0ReadPanel");
			}
		});
		panel_south.add(buttonHelp);

    }
    
    /**
     * Adds nine tint-count entries in order, so the item at index i stands for i + 1 tints;
     * getNnumberOfAltitudeTints relies on this order. Calling this method a second time would
     * append a second set of nine.
     */
    private void initComboBox()
    {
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
	 *	@param rewrite	true = 設定を読み込んで画面に反映する、false = 画面の設定を保存する
	 */
	void updateIni(
			boolean		rewrite
		,	File		file
		)
	{
		// Uses a fresh DialogInit per call, built from title and classNameAction, to carry values
		// between the widgets and a file. With rewrite true, the file is read first and each
		// widget is then set from it. With rewrite false, each widget is copied into the
		// DialogInit first and the file is written last. The read and the save must stay on
		// opposite sides of the widget calls.
		DialogInit	dialogInit = new DialogInit(
				title
			,	classNameAction
			);

		// The read must happen before the widget calls below so they have loaded values to apply.
		// A null file reads through the no-argument readFile; otherwise the absolute path and
		// appMediator's land report are passed.
		if (rewrite)
		{
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(
						file.getAbsolutePath()
					,	appMediator.getLandReport()
					);
		}

	//	Components for File
		dialogInit.updateIniForOpen(
				jFileChooser
			,	rewrite
			);

		//	Specify order
		dialogInit.updateIni(
				jRadioButtonCoordSurvey
			,	"jRadioButtonCoordSurvey"
			,	rewrite
			);

		// Each call pairs a widget with a name string equal to its field name, and every call uses
		// the same rewrite direction. Every button of each group is passed, so the group's
		// selection is carried whichever button holds it.
		dialogInit.updateIni(
				jRadioButtonCoordMath
			,	"jRadioButtonCoordMath"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_X_Y_Z_R_G_B
			,	"jRadioButtonCoord_X_Y_Z_R_G_B"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_Y_X_Z_R_G_B
			,	"jRadioButtonCoord_Y_X_Z_R_G_B"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_X_Y_Z_I_R_G_B
			,	"jRadioButtonCoord_X_Y_Z_I_R_G_B"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_Y_X_Z_I_R_G_B
			,	"jRadioButtonCoord_Y_X_Z_I_R_G_B"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_ID_Y_X_Z
			,	"jRadioButtonCoord_ID_Y_X_Z"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_ID_X_Y_Z
			,	"jRadioButtonCoord_ID_X_Y_Z"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_ID_X_Y_Z_A
			,	"jRadioButtonCoord_ID_X_Y_Z_A"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonCoord_ID_X_Y_Z_Plus
			,	"jRadioButtonCoord_ID_X_Y_Z_Plus"
			,	rewrite
			);

	    dialogInit.updateIni(
	    		jRadioButtonRgbValue_0_255
	    	,	"jRadioButtonRgbValue_0_255"
	    	,	rewrite
	    	);

	    dialogInit.updateIni(
	    		jRadioButtonRgbValue_0_255x256
	    	,	"jRadioButtonRgbValue_0_255x256"
	    	,	rewrite
	    	);

		// All twelve header-row buttons are passed, not just the selected one, so the whole
		// group's selection is carried over.
		dialogInit.updateIni(
				jRadioButtonHederRow00
			,	"jRadioButtonHederRow00"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow01
			,	"jRadioButtonHederRow01"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow02
			,	"jRadioButtonHederRow02"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow03
			,	"jRadioButtonHederRow03"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow04
			,	"jRadioButtonHederRow04"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow05
			,	"jRadioButtonHederRow05"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow06
			,	"jRadioButtonHederRow06"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow07
			,	"jRadioButtonHederRow07"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow08
			,	"jRadioButtonHederRow08"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow09
			,	"jRadioButtonHederRow09"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow10
			,	"jRadioButtonHederRow10"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonHederRow11
			,	"jRadioButtonHederRow11"
			,	rewrite
			);

		// All seven pitch buttons, from 1/1 to 1/100, are carried the same way.
		dialogInit.updateIni(
				jRadioButtonSamplingPitch001
			,	"jRadioButtonSamplingPitch001"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonSamplingPitch002
			,	"jRadioButtonSamplingPitch002"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonSamplingPitch005
			,	"jRadioButtonSamplingPitch005"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonSamplingPitch010
			,	"jRadioButtonSamplingPitch010"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonSamplingPitch020
			,	"jRadioButtonSamplingPitch020"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonSamplingPitch050
			,	"jRadioButtonSamplingPitch050"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonSamplingPitch100
			,	"jRadioButtonSamplingPitch100"
			,	rewrite
			);

		// The circle check box is carried even while it is disabled. isSamplingCircle still
		// returns false until a reference point enables it.
		dialogInit.updateIni(
				jCheckBoxSamplingCircle
			,	"jCheckBoxSamplingCircle"
			,	rewrite
			);

		dialogInit.updateIni(
				jTextFieldSamplingCircle
			,	"jTextFieldSamplingCircle"
			,	rewrite
			);

		dialogInit.updateIni(
				jCheckBoxSkipUndefinedElevation
			,	"jCheckBoxSkipUndefinedElevation"
			,	rewrite
			);

		// All six point-size buttons are carried, so the selected size survives a save and reload.
		dialogInit.updateIni(
				jRadioButtonPointSize01
			,	"jRadioButtonPointSize01"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointSize02
			,	"jRadioButtonPointSize02"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointSize03
			,	"jRadioButtonPointSize03"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointSize04
			,	"jRadioButtonPointSize04"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointSize05
			,	"jRadioButtonPointSize05"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointSize06
			,	"jRadioButtonPointSize06"
			,	rewrite
			);
		
		dialogInit.updateIni(
				jRadioButtonPointColorSingle
			,	"jRadioButtonPointColorSingle"
			,	rewrite
			);

		// The colour goes through updateIniBackgroundColor because it lives in the field's
		// background, not in its text.
		dialogInit.updateIniBackgroundColor(
				jTextFieldPointColor
			,	"jTextFieldPointColor"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointColorHue0
			,	"jRadioButtonPointColorHue0"
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointColorHue1
			,	"jRadioButtonPointColorHue1"
			,	rewrite
			);

		dialogInit.updateIni(
				jTextFieldHueMinZ
			,	"jTextFieldHueMinZ"
			,	rewrite
			);

		dialogInit.updateIni(
				jTextFieldHueMaxZ
			,	"jTextFieldHueMaxZ"
			,	rewrite
			);

		// Restores the selection into the items that initComboBox has already added.
		dialogInit.updateIni(
				jComboBoxPointColorHue1
			,	"jComboBoxPointColorHue1"
			,	null
			,	rewrite
			);

		dialogInit.updateIni(
				jRadioButtonPointColorOrder0
			,	"jRadioButtonPointColorOrder0"
			,	rewrite
			);
		
		dialogInit.updateIni(
				jCheckBoxShowBoundingBox
			,	"jCheckBoxShowBoundingBox"
			,	rewrite
			);

		// Saving comes after every widget call, so the written file holds the values just
		// collected; a null file uses the no-argument saveFile. After a read, updateEnabled works
		// out the enabled states again, because restored selections such as ID_X_Y_Z_A or a
		// checked circle box change what should be enabled.
		if (! rewrite)
		{
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(
						file.getAbsolutePath()
					,	appMediator.getLandReport()
					);
		}
		else
			updateEnabled();
	}

    /**  UpDATE for enabled of the component
      *
      */
    void updateEnabled()
    {
        //  参照点が無い場合は、円内サンプリングの入力欄を無効にする
        if (appMediator.getReferencePoint(0) != null)
        {
            // When there is a reference point at index 0, the circle check box is usable and the
            // radius field follows it; an unchecked box leaves the field disabled. When there is
            // none, both are disabled, but the check box keeps its checked state.
            jCheckBoxSamplingCircle.setEnabled(true);
            jTextFieldSamplingCircle.setEnabled(
            	jCheckBoxSamplingCircle.isSelected()
            );
        }
		else
		{
	        jCheckBoxSamplingCircle.setEnabled(false);
			jTextFieldSamplingCircle.setEnabled(false);
        }

        // Colour modes are turned off for the ID_X_Y_Z_A and ID_X_Y_Z_Plus formats and on for all
        // others. Only the enabled state changes, so the colour getters still report whichever
        // button stays selected.
        boolean enableColor	= true;
        if (jRadioButtonCoord_ID_X_Y_Z_A.isSelected())
        	enableColor	= false;
        if (jRadioButtonCoord_ID_X_Y_Z_Plus.isSelected())
        	enableColor	= false;
        jRadioButtonPointColorSingle.setEnabled(enableColor);
        jRadioButtonPointColorHue0.setEnabled(enableColor);
        jRadioButtonPointColorHue1.setEnabled(enableColor);
        jRadioButtonPointColorOrder0.setEnabled(enableColor);
    }

    /**
     * Works out the enabled states again from the current selections and the mediator's reference
     * point; it has the same effect as calling updateEnabled directly.
     */
    void initialize()
    {
        updateEnabled();
    }

    private boolean checkValid()
    {
        return true;
    }

    /**
     * Each is* column-order getter reports its own button. Since all ten share buttonGroupCoord,
     * at most one of them returns true.
     */
    boolean isCoordSurvey()
    {
    	return jRadioButtonCoordSurvey.isSelected();
    }

    boolean isCoordMath()
    {
    	return jRadioButtonCoordMath.isSelected();
    }

    boolean isCoord_X_Y_Z_R_G_B()
    {
        return jRadioButtonCoord_X_Y_Z_R_G_B.isSelected();
    }

    boolean isCoord_Y_X_Z_R_G_B()
    {
        return jRadioButtonCoord_Y_X_Z_R_G_B.isSelected();
    }

    boolean isCoord_X_Y_Z_I_R_G_B()
    {
        return jRadioButtonCoord_X_Y_Z_I_R_G_B.isSelected();
    }

    boolean isCoord_Y_X_Z_I_R_G_B()
    {
        return jRadioButtonCoord_Y_X_Z_I_R_G_B.isSelected();
    }

    boolean isCoord_ID_Y_X_Z()
    {
        return jRadioButtonCoord_ID_Y_X_Z.isSelected();
    }

    boolean isCoord_ID_X_Y_Z()
    {
        return jRadioButtonCoord_ID_X_Y_Z.isSelected();
    }

    boolean isCoord_ID_X_Y_Z_A()
    {
        return jRadioButtonCoord_ID_X_Y_Z_A.isSelected();
    }

    boolean isCoord_ID_X_Y_Z_Plus()
    {
        return jRadioButtonCoord_ID_X_Y_Z_Plus.isSelected();
    }

    /**
     * The other choice, jRadioButtonRgbValue_0_255, has no getter of its own; a false result here
     * stands for it while one of the two is selected.
     */
    boolean isRgbValue_0_255x256()
    {
        return jRadioButtonRgbValue_0_255x256.isSelected();
    }

    /**	ヘッダーの行数
     */
    int getHederRow()
    {
    	// Checks the buttons from 0 upwards and returns the number of the first selected one, from
    	// 0 to 11. If none is selected, it logs and returns 0, the same as the default.
    	if (jRadioButtonHederRow00.isSelected())
    		return 0;
    	if (jRadioButtonHederRow01.isSelected())
    		return 1;
    	if (jRadioButtonHederRow02.isSelected())
    		return 2;
    	if (jRadioButtonHederRow03.isSelected())
    		return 3;
    	if (jRadioButtonHederRow04.isSelected())
    		return 4;
    	if (jRadioButtonHederRow05.isSelected())
    		return 5;
    	if (jRadioButtonHederRow06.isSelected())
    		return 6;
    	if (jRadioButtonHederRow07.isSelected())
    		return 7;
    	if (jRadioButtonHederRow08.isSelected())
    		return 8;
    	if (jRadioButtonHederRow09.isSelected())
    		return 9;
    	if (jRadioButtonHederRow10.isSelected())
    		return 10;
    	if (jRadioButtonHederRow11.isSelected())
    		return 11;
        ErrorLog.println("DEM0ReadPanel::getHeaderRow unknown");
        return 0;
    }

	/**
	 * Returns n for the selected 1/n button: 1, 2, 5, 10, 20, 50 or 100. With no selection it logs
	 * and falls back to 100, not to the default of 1.
	 */
	int getSamplingPitch()
    {
	    if (jRadioButtonSamplingPitch001.isSelected())
	    	return 1;
	    if (jRadioButtonSamplingPitch002.isSelected())
	    	return 2;
	    if (jRadioButtonSamplingPitch005.isSelected())
	    	return 5;
	    if (jRadioButtonSamplingPitch010.isSelected())
	    	return 10;
	    if (jRadioButtonSamplingPitch020.isSelected())
	    	return 20;
	    if (jRadioButtonSamplingPitch050.isSelected())
	    	return 50;
	    if (jRadioButtonSamplingPitch100.isSelected())
	    	return 100;
        ErrorLog.println("DEM0ReadPanel::getSamplingPitchPitch unknown");
        return 100;
    }

	/**
	 * True only when the check box is both enabled and checked. Without a reference point (see
	 * updateEnabled), circle sampling stays off even if a loaded setting checked the box.
	 */
	boolean isSamplingCircle()
    {
    	if (jCheckBoxSamplingCircle.isEnabled())
    	{
    		if (jCheckBoxSamplingCircle.isSelected())
    			return true;
    	}
    	return false;
    }

	/**
	 * Parses the radius text with StringUtil.parseDouble; the default text gives 100.0. The value
	 * is returned even when isSamplingCircle is false.
	 */
	double getSamplingRadius()
    {
    	return StringUtil.parseDouble(jTextFieldSamplingCircle.getText());
    }
	
	boolean isSkipUndefinedElevation()
	{
		return jCheckBoxSkipUndefinedElevation.isSelected();
	}

    /**
     * Returns 1 to 6 from the selected size button, checked in ascending order. With none
     * selected, it logs and returns 1.
     */
    int getPointSize()
    {
    	if (jRadioButtonPointSize01.isSelected())
    		return 1;
    	if (jRadioButtonPointSize02.isSelected())
    		return 2;
    	if (jRadioButtonPointSize03.isSelected())
    		return 3;
    	if (jRadioButtonPointSize04.isSelected())
    		return 4;
    	if (jRadioButtonPointSize05.isSelected())
    		return 5;
    	if (jRadioButtonPointSize06.isSelected())
    		return 6;
        ErrorLog.println("DEM0ReadPanel::getPointSize unknown");
        return 1;
    }

    /**
     * Reports the selection even while updateEnabled has disabled the colour-mode buttons.
     */
    boolean isPointColorSingle()
    {
    	return jRadioButtonPointColorSingle.isSelected();
    }

    boolean isPointColorHue0()
    {
    	return jRadioButtonPointColorHue0.isSelected();
    }

    /**
     * Reads the swatch background, which stays yellow until processPointColor or restored settings
     * change it.
     */
    Color getPointColor()
    {
    	return jTextFieldPointColor.getBackground();
    }

    boolean isPointColorHue1()
    {
    	return jRadioButtonPointColorHue1.isSelected();
    }

    /**
     * Lower bound for Hue1 colouring, parsed from text that defaults to 0.0; it is parsed
     * independently of getHueMaxZ.
     */
    double getHueMinZ()
    {
        return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
    }

    /**
     * Upper bound for Hue1 colouring, parsed from text that defaults to 100.0.
     */
    double getHueMaxZ()
    {
        return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
    }

    /**
     * Adds one to the index: item 0 gives 1 tint, index 4 gives 5 and index 8 gives 9. If the
     * combo box had no selection, getSelectedIndex would return -1 and this method would return 0.
     */
    int getNnumberOfAltitudeTints()
    {
        return (jComboBoxPointColorHue1.getSelectedIndex() + 1);
    }

    boolean isPointColorOrder0()
    {
    	return jRadioButtonPointColorOrder0.isSelected();
    }

    boolean isShowBoundingBox()
    {
        return jCheckBoxShowBoundingBox.isSelected();
    }

	/**
	 * Opens the standard colour chooser over the land frame, starting from the current swatch
	 * colour. showDialog returns null when the dialog is cancelled, and the swatch is then left
	 * unchanged.
	 */
	private void processPointColor()
    {
    	Color orgColor = jTextFieldPointColor.getBackground();
    	Color selectedColor = JColorChooser.showDialog(
    			appMediator.getLandFrame()
    		,	"色"
    		,	orgColor
    		);
    	if (selectedColor != null)
	    	jTextFieldPointColor.setBackground(selectedColor);
    }

    /**
     * Asks DialogInit for a save target. A null result changes nothing; otherwise each widget's
     * state is written to that file.
     */
    private void processInitSave()
    {
		File file = DialogInit.getFileSave(
				title
			,	this
			);
		if (file != null)
		{
			updateIni(false, file);
		}
   }

	/**
	 * Asks DialogInit for a file to open. For a non-null file, all widgets are overwritten from
	 * it, and updateEnabled runs at the end of updateIni.
	 */
	private void processInitOpen()
	{
		File file = DialogInit.getFileOpen(
				title
			,	this
			);
		if (file != null)
		{
			updateIni(true, file);
		}
    }
}
