/*
 * Builds a Swing panel that gathers the options for opening point files: conversion from decimal
 * latitude/longitude to a plane rectangular coordinate system, excluding 0.0 m depths, point
 * sampling, how water depth is shown in 3D, an optional square region around a reference point,
 * the point color mode and the point size. The constructor lays out the components, fills the
 * combo boxes, and then loads stored settings through updateIni(true, file). That call ends by
 * running updateEnabled, which sets which dependent fields are active. The save and open buttons
 * choose a settings file and run updateIni in the write or read direction. Callers run checkValid
 * and then read the choices through the package-level getters.
 */
package ixdefen.main.sl2;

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
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * このクラスでは独自に InitSave InitOpenを処理する。
 */
class SL2Open0Panel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit together with classNameAction, to DialogHelp-independent file dialogs
	 * and to checkValid messages, so it names both the settings and the dialogs.
	 */
	private String title;
	private String classNameAction;
	/**
	 * Handed to DialogInit.updateIniForOpen, so the chooser's state is read and written together
	 * with the panel settings.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Supplies the land report used for file-based settings, reference point 0 that gates the
	 * rectangle option, and the parent frame for the color chooser.
	 */
	private AppMediator appMediator;

	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>(); // 座標系指定
	private final JComboBox<String> jComboBoxPointSize = new JComboBox<String>(); // 点のサイズ
	private final JComboBox<String> jComboBoxPointColorHue1 = new JComboBox<String>();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldPointColorSingle = new JTextField();
	private final JButton jButtonPointColorSingle = new JButton();
	private final JPanel jPanelPointSize = new JPanel();
	private final JPanel jPanelPointColorSingle = new JPanel();
	/**
	 * The layout is held as a field, yet only jbInit uses it: the radio goes WEST, the color
	 * swatch CENTER and the button EAST.
	 */
	private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();
	private final JPanel jPanelDirectionLength = new JPanel();
	private final JTextField jTextFieldRectangleRegion = new JTextField();
	private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();
	/**
	 * The three point-color radio buttons share buttonGroupPointColor, so exactly one mode is
	 * active; jbInit selects the Hue0 mode by default.
	 */
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
	private final JPanel jPanelPointColorHue0 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くファイルのZ値の範囲で色分けする）");
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	private final JPanel jPanelPointColorHue1 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	private final JTextField jTextFieldHueMinZ = new JTextField();
	private final JTextField jTextFieldHueMaxZ = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * The seven sampling radio buttons share buttonGroupSamplingPitch, and 1/1 is selected by
	 * default; getSamplingPitch turns the selection into the denominator.
	 */
	private final JRadioButton jRadioButtonSamplingPitch000001 = new JRadioButton("1/1");
	private final JRadioButton jRadioButtonSamplingPitch000004 = new JRadioButton("1/4");
	private final JRadioButton jRadioButtonSamplingPitch000025 = new JRadioButton("1/25");
	private final JRadioButton jRadioButtonSamplingPitch000100 = new JRadioButton("1/100");
	private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("1/400");
	private final JRadioButton jRadioButtonSamplingPitch002500 = new JRadioButton("1/2500");
	private final JRadioButton jRadioButtonSamplingPitch010000 = new JRadioButton("1/10000");
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private final JPanel jPanelIgnore = new JPanel(); // ,000 を除外する
	private final JCheckBox jCheckBoxIgnore000 = new JCheckBox();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("変換");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelWaterDepthTo = new JPanel();// 水深の表示
	/**
	 * The two water-depth radio buttons share buttonGroupWaterDepth; this one is the default, and
	 * the other one enables the water-surface elevation field.
	 */
	private final JRadioButton jRadioButtonWaterDepthToElevaion = new JRadioButton("水深を標高として表示");
	private final JLabel jLabelSpaceWaterDepth = new JLabel("");
	private final JRadioButton jRadioButtonWaterDepthIsDepth = new JRadioButton("水面の標高値を指定");
	private final JTextField jTextFieldElevationOfWaterSurface = new JTextField();
	private final ButtonGroup buttonGroupWaterDepth = new ButtonGroup();

	/**
	 * Order matters here. The combo boxes must be filled before updateIni reads stored selections
	 * into them, and updateIni comes last so that stored values override the defaults set in
	 * jbInit. An exception in jbInit is only printed, so construction continues with a partly
	 * built layout.
	 */
	SL2Open0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser, AppMediator appMediator) {
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		initComboBox();
		// A null file makes DialogInit use its parameterless readFile; otherwise the settings come
		// from that file's path together with the land report.
		updateIni(true, file);
	}

	/**
	 * Builds the layout and wires the listeners; every toggle that changes what other controls may
	 * do calls updateEnabled.
	 */
	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.TRAILING);
		jTextFieldHueMinZ.setText("0.0");
		jTextFieldHueMinZ.setColumns(10);

		JPanel jPanelMain = new JPanel();
		this.add(jPanelMain);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		JPanel jPanelCenter = new JPanel();
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		// Eleven rows, filled in the order they are added: coordinates, exclusion, sampling,
		// spacer, water depth, spacer, square region, single color, Hue0, Hue1 and point size.
		GridLayout gridLayout = new GridLayout(11, 0, 0, 0);
		jPanelCenter.setLayout(gridLayout);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"十進緯度経度から平面直角座標系へ変換", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));

		// Toggling the conversion enables or disables the coordinate-system combo through
		// updateEnabled.
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// A programmatic setSelected fires no ActionEvent, so enabled states become consistent
		// only once updateEnabled runs from updateIni or initialize.
		jCheckBoxTransformToXy.setSelected(true);
		jPanelCoordSystemNumber.add(jCheckBoxTransformToXy, BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelIgnore.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "除外する水深の値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelIgnore);
		// With 0 rows and 4 columns, the grid grows by rows as components are added; here the
		// single checkbox fills the first cell.
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.setColumns(4);
		gridLayout_1.setRows(0);
		jPanelIgnore.setLayout(gridLayout_1);

		jCheckBoxIgnore000.setText("0.0m");
		jPanelIgnore.add(jCheckBoxIgnore000);

		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"点をサンプリングする（ファイルに記録されてる順）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSamplingPitch);
		// One row of seven columns holds the seven sampling choices side by side.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));

		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000001);
		jRadioButtonSamplingPitch000001.setSelected(true);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000001);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000004);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000004);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000025);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000025);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000100);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000100);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000400);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000400);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002500);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch002500);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch010000);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch010000);

		// Empty labels take up a whole grid row each and act as vertical spacing.
		jPanelCenter.add(jLabelSpace0);

		jPanelWaterDepthTo.setBorder(new TitledBorder(null, "水深の三次元表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelWaterDepthTo);
		// Four cells: depth-as-elevation radio, blank spacer, water-surface radio, and the
		// elevation field.
		jPanelWaterDepthTo.setLayout(new GridLayout(0, 4, 0, 0));

		buttonGroupWaterDepth.add(jRadioButtonWaterDepthToElevaion);
		// Both water-depth radio buttons call updateEnabled, so the elevation field follows the
		// selection whichever button is clicked.
		jRadioButtonWaterDepthToElevaion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonWaterDepthToElevaion.setSelected(true);
		jPanelWaterDepthTo.add(jRadioButtonWaterDepthToElevaion);
		jPanelWaterDepthTo.add(jLabelSpaceWaterDepth);

		buttonGroupWaterDepth.add(jRadioButtonWaterDepthIsDepth);
		jRadioButtonWaterDepthIsDepth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelWaterDepthTo.add(jRadioButtonWaterDepthIsDepth);
		jTextFieldElevationOfWaterSurface.setText("0.0");
		jTextFieldElevationOfWaterSurface.setHorizontalAlignment(SwingConstants.TRAILING);
		jPanelWaterDepthTo.add(jTextFieldElevationOfWaterSurface);

		jPanelCenter.add(jLabelSpace1);

		jPanelDirectionLength.setBorder(new TitledBorder(null, "参照点を中心とする正方形内のみ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelDirectionLength);
		// Two cells: the enabling checkbox and the side-length field.
		jPanelDirectionLength.setLayout(new GridLayout(0, 2, 0, 0));

		jCheckBoxRectangRegion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDirectionLength.add(jCheckBoxRectangRegion);
		jCheckBoxRectangRegion.setText("矩形範囲　１辺の長さ(m)");

		jTextFieldRectangleRegion.setText("1000.0");
		jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.TRAILING);
		jPanelDirectionLength.add(jTextFieldRectangleRegion);

		// The field's background holds the chosen single color. It is not editable, getPointColor
		// returns it, and updateIniBackgroundColor stores it.
		jTextFieldPointColorSingle.setBackground(Color.CYAN);
		jTextFieldPointColorSingle.setEditable(false);
		jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.TRAILING);

		jButtonPointColorSingle.setText("表示色...");
		// Opens the color chooser; the button is enabled only while the single-color mode is
		// selected.
		jButtonPointColorSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processPointColor();
			}
		});

		jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPointColorSingle);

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
		jPanelCenter.add(jPanelPointColorHue0);
		jPanelPointColorHue0.setLayout(new BorderLayout());

		buttonGroupPointColor.add(jRadioButtonPointColorHue0);
		jRadioButtonPointColorHue0.setSelected(true);
		jRadioButtonPointColorHue0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);

		jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPointColorHue1);
		// Four cells: the Hue1 radio, the minimum Z, the maximum Z and the tint-count combo, all
		// three of which follow the radio in updateEnabled.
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
		jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.TRAILING);
		jTextFieldHueMaxZ.setColumns(10);
		jPanelPointColorHue1.add(jTextFieldHueMaxZ);
		jPanelPointColorHue1.add(jComboBoxPointColorHue1);

		jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPointSize);
		jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
		jPanelPointSize.add(jComboBoxPointSize);

		JPanel jPanelSouth = new JPanel();
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);

		jPanelSouth.add(jButtonInitSave);
		jButtonInitSave.setText("設定を保存");

		jPanelSouth.add(jButtonInitOpen);
		jButtonInitOpen.setText("設定を開く");

		JButton jButtonHelp = new JButton("ヘルプ");
		// Opens help using the key "SL2Open0Panel".
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SL2Open0Panel");
			}
		});
		jPanelSouth.add(jButtonHelp);

		// Both settings buttons go through a file dialog first; a cancelled dialog leaves the
		// panel unchanged.
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

	}

	/**
	 * The getters depend on item order: the selected index plus one is the value. For example,
	 * choosing "3" is index 2 and gives a point size of 3, and "段彩の回数=5" is index 4 and gives 5
	 * tints.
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
	 * One method serves both directions. With read true it reads a settings source and pushes the
	 * stored values into the components; with read false it takes the values from the components
	 * and then saves them. Because both directions walk the same key list, any new control must be
	 * added here once.
	 */
	void updateIni(boolean read, File file) {
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The file chooser's state is included in the same settings load or save.
		dialogInit.updateIniForOpen(jFileChooser, read);

		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);

		// Each sampling radio button is stored under its own key instead of storing a single pitch
		// value.
		dialogInit.updateIni(jRadioButtonSamplingPitch000001, "jRadioButtonSamplingPitch000001", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch000004, "jRadioButtonSamplingPitch000004", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch000025, "jRadioButtonSamplingPitch000025", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch000100, "jRadioButtonSamplingPitch000100", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch002500, "jRadioButtonSamplingPitch002500", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch010000, "jRadioButtonSamplingPitch010000", read);

		dialogInit.updateIni(jCheckBoxIgnore000, "jCheckBoxIgnore000", read);
		dialogInit.updateIni(jRadioButtonWaterDepthIsDepth, "jRadioButtonWaterDepthIsDepth", read);
		dialogInit.updateIni(jTextFieldElevationOfWaterSurface, "jTextFieldElevationOfWaterSurface", read);
		dialogInit.updateIni(jRadioButtonWaterDepthToElevaion, "jRadioButtonWaterDepthToElevaion", read);

		dialogInit.updateIni(jCheckBoxRectangRegion, "jCheckBoxRectangRegion", read);
		// The stored key differs from the field name, so the key string rather than the field name
		// is what links this value to its saved entry.
		dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleLength", read);
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", read);
		dialogInit.updateIniBackgroundColor(jTextFieldPointColorSingle, "jTextFieldPointColorSingle", read);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", read);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", read);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", read);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", read);
		dialogInit.updateIni(jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, read);
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, read);

		// Writing ends by saving to the default location or to the chosen file. Reading ends with
		// updateEnabled, because values set programmatically trigger no listeners.
		if (!read) {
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
	 * updateIni()がtrueで実行された後に動作することに注意する。
	 */
	void updateEnabled() {
		// Recomputes the enabled state of every dependent control from the current selections; it
		// changes enabling only, never values.
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformToXy.isSelected());

		jTextFieldElevationOfWaterSurface.setEnabled(jRadioButtonWaterDepthIsDepth.isSelected());

		// The rectangle option exists only when reference point 0 is present. Without it, both
		// controls are disabled, which makes isRectangleRegion return false and lets checkValid
		// skip the length check.
		if (appMediator.getReferencePoint(0) != null) {
			jCheckBoxRectangRegion.setEnabled(true);
			jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion.isSelected());
		} else {
			jCheckBoxRectangRegion.setEnabled(false);
			jTextFieldRectangleRegion.setEnabled(false);
		}

		// The swatch and its button are active only in the single-color mode.
		jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());

		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
	}

	/**
	 * コンストラクタ実行後に呼び出す。
	 */
	void initialize() {
		// Runs again after construction so that the rectangle controls reflect whether reference
		// point 0 exists at this moment.
		updateEnabled();
	}

	/**
	 * Only the side length is validated, and only while its field is enabled. For example, with no
	 * reference point the field is disabled, so any text passes. The title appears in the check's
	 * message.
	 */
	boolean checkValid(String title, AppMediator appMediator) {
		if (jTextFieldRectangleRegion.isEnabled()) {
			if (!SwingUtil.checkPositiveDouble(title, "矩形範囲　１辺の長さ(m)", jTextFieldRectangleRegion)) {
				return false;
			}
		}
		return true;
	}

	boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * 入力に応じた値を取得する
	 * 
	 * @return 平面直角座標系の番号
	 */
	int getCoordSystemNumber() {
		// The combo index is zero-based, so the first entry gives coordinate system 1; with no
		// selection, the index of -1 gives 0.
		return (jComboBoxCoordSystemNumber.getSelectedIndex()) + 1;
	}

	/**
	 * jRadioButtonSamplingPitch000001 jRadioButtonSamplingPitch000004
	 * jRadioButtonSamplingPitch000025
	 * jRadioButtonSamplingPitch000100
	 * jRadioButtonSamplingPitch000400
	 * jRadioButtonSamplingPitch002500
	 * jRadioButtonSamplingPitch010000
	 * 
	 * @return サンプリングピッチ数 1 4 25 100 400 2500 10000
	 */
	int getSamplingPitch() {
		// Maps the selected radio button to the sampling denominator, so 1/25 returns 25.
		if (jRadioButtonSamplingPitch000001.isSelected()) {
			return 1;
		} else if (jRadioButtonSamplingPitch000004.isSelected()) {
			return 4;
		} else if (jRadioButtonSamplingPitch000025.isSelected()) {
			return 25;
		} else if (jRadioButtonSamplingPitch000100.isSelected()) {
			return 100;
		} else if (jRadioButtonSamplingPitch000400.isSelected()) {
			return 400;
		} else if (jRadioButtonSamplingPitch002500.isSelected()) {
			return 2500;
		} else if (jRadioButtonSamplingPitch010000.isSelected()) {
			return 10000;
		}
		// Reached only if no button in the group is selected; the fallback logs the condition and
		// returns the coarsest pitch, 10000.
		ErrorLog.println("SL2Open0Panel::getSamplingPitchPitch unknown");
		return 10000;
	}

	/**
	 * 0.0を除外することを選択したらtrueを返す
	 * 
	 * @return 水深0.0を除外
	 */
	boolean isIgnore000() {
		return jCheckBoxIgnore000.isSelected();
	}

	boolean isWaterDepthToElevaion() {
		return jRadioButtonWaterDepthToElevaion.isSelected();
	}

	boolean isWaterDepthIsDepth() {
		return jRadioButtonWaterDepthIsDepth.isSelected();
	}

	double getElevationOfWaterSurface() {
		// The text is parsed as is, with no validation in checkValid; the field is meaningful only
		// when isWaterDepthIsDepth is true.
		return StringUtil.parseDouble(jTextFieldElevationOfWaterSurface.getText());
	}

	/**
	 * @return コンボ番号(+1)
	 */
	int getPointSize() {
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	boolean isRectangleRegion() {
		// Both conditions are required, so a checkbox left ticked while no reference point exists
		// (and so disabled) counts as not selected.
		if (jCheckBoxRectangRegion.isEnabled() && jCheckBoxRectangRegion.isSelected()) {
			return true;
		}
		return false;
	}

	/**
	 * @return 矩形範囲　１辺の長さ(m)
	 */
	double getRectangleRegion() {
		// This is validated as a positive double by checkValid only while the field is enabled.
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}

	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	Color getPointColor() {
		// The color is read from the swatch background, the same place processPointColor writes it
		// and updateIni stores it.
		return jTextFieldPointColorSingle.getBackground();
	}

	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	double getHueMinZ() {
		// The minimum and maximum are parsed independently; checkValid checks neither of them nor
		// their order.
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	/**
	 * @return 段彩の回数(1-9)
	 */
	int getNnumberOfAltitudeTints() {
		// Returns 1 to 9, matching the "段彩の回数" entries added in initComboBox.
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}

	private void processInitSave() {
		// A null result from the save dialog means nothing is written.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			// Loading from a file overwrites every stored control and then refreshes the enabled
			// states through updateIni.
			updateIni(true, file);
		}
	}

	private void processPointColor() {
		Color color = jTextFieldPointColorSingle.getBackground();
		// The chooser starts from the current swatch color and returns null on cancel, in which
		// case the previous color is kept.
		color = JColorChooser.showDialog(appMediator.getLandFrame(), "色", color);
		if (color != null) {
			jTextFieldPointColorSingle.setBackground(color);
		}
	}

}
