/*
 * Shows a modal dialog that gathers the inputs, calculation options and output paths for computing
 * elevation differences between a current and a past TIN, and hands them back through
 * package-private getters. The constructor builds every widget in jbInit, then runs
 * updateIni(true, null) so stored values for each keyed widget replace the defaults set in code.
 * The OK button validates with checkValid, writes the same keys back, sets isOK and disposes.
 * Cancel only clears isOK. The settings save and open buttons send that same key list to or from a
 * file the user picks. Every getter reads live widget state, so values are whatever the widgets
 * hold when the getter is called.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * 標高差シェープ保存2 の ダイアログ
 */
class LaserTinDiffSave2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for three things: the dialog title, the name passed to DialogInit for the settings
	 * file, and the title handed to SwingUtil's validation checks.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for every file chooser and the report object used when reading or
	 * writing a user-chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Starts false and becomes true only after processButtonOk passes checkValid.
	 * processButtonCancel and initialize both set it back to false.
	 */
	private boolean isOK;
	/**
	 * Stacks the five titled sections vertically; it sits in the CENTER of the content pane.
	 */
	private final JPanel jPanelCenter = new JPanel();
	/**
	 * Holds the five command buttons in the SOUTH of the content pane, using the panel's default
	 * flow layout.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldFolder0 = new JTextField();
	private final JButton jButtonFolder0 = new JButton("選択...");
	private final JPanel jPanelFolder0 = new JPanel();
	private final JTextField jTextFieldFolder1 = new JTextField();
	private final JButton jButtonFolder1 = new JButton("選択...");
	private final JPanel jPanelFolder1 = new JPanel();
	private final JTextField jTextFieldOpenSimaVegetationCurr = new JTextField();
	private final JButton jButtonOpenSimaVegetationCurr = new JButton("選択...");
	private final JPanel jPanelOpenSimaVegetationCurr = new JPanel();
	private final JTextField jTextFieldOpenSimaVegetationPast = new JTextField();
	private final JButton jButtonOpenSimaVegetationPast = new JButton("選択...");
	private final JPanel jPanelOpenSimaVegetationPast = new JPanel();
	private final JTextField jTextFieldOpenShpArea = new JTextField();
	private final JButton jButtonOpenShpArea = new JButton("選択...");
	private final JPanel jPanelOpenShpArea = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenDxfArea = new JTextField();
	private final JButton jButtonOpenDxfArea = new JButton("選択...");
	private final JPanel jPanelOpenDxfArea = new JPanel();
	private final JTextField jTextFieldOpenDxfAttr = new JTextField();
	private final JButton jButtonOpenDxfAttr = new JButton("選択...");
	private final JPanel jPanelOpenDxfAttr = new JPanel();
	private final JTextField jTextFieldOpenDxfLack1 = new JTextField();
	private final JButton jButtonOpenDxfLack1 = new JButton("選択...");
	private final JPanel jPanelOpenDxfLack1 = new JPanel();
	private final JTextField jTextFieldOpenDxfLack2 = new JTextField();
	private final JButton jButtonOpenDxfLack2 = new JButton("選択...");
	private final JPanel jPanelOpenDxfLack2 = new JPanel();
	private final JTextField jTextFieldOpenDxfExclude1 = new JTextField();
	private final JButton jButtonOpenDxfExclude1 = new JButton("選択...");
	private final JPanel jPanelOpenDxfExclude1 = new JPanel();
	private final JTextField jTextFieldOpenDxfExclude2 = new JTextField();
	private final JButton jButtonOpenDxfExclude2 = new JButton("選択...");
	private final JPanel jPanelOpenDxfExclude2 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Makes the four scale radio buttons mutually exclusive. jbInit selects the whole-sheet 1/2500
	 * button by default.
	 */
	private final ButtonGroup buttonGroupScale = new ButtonGroup();
	private final JPanel jPanelScale = new JPanel();
	private final JRadioButton jRadioButtonScale500 = new JRadioButton("1/500");
	private final JRadioButton jRadioButtonScale1000 = new JRadioButton("1/1000");
	private final JRadioButton jRadioButtonScale2500Whole = new JRadioButton("1/2500");
	private final JRadioButton jRadioButtonScale2500Four = new JRadioButton("1/2500(4分割)");
	/**
	 * Makes the three range-mode radio buttons mutually exclusive. jbInit selects the open-data
	 * range by default.
	 */
	private final ButtonGroup buttonGroupArea = new ButtonGroup();
	private final JPanel jPanelArea = new JPanel();
	private final JRadioButton jRadioButtonAreaRect = new JRadioButton("矩形の範囲");
	private final JRadioButton jRadioButtonAreaRefer = new JRadioButton("参照点を中心とする範囲");
	private final JRadioButton jRadioButtonAreaData = new JRadioButton("開いているデータの範囲");
	/**
	 * The rectangle and size fields hold plain text. They are parsed only when a getter is called
	 * and checked only in checkValid.
	 */
	private final JTextField jTextFieldMinX = new JTextField();
	private final JPanel jPanelMinX = new JPanel();
	private final JTextField jTextFieldMinY = new JTextField();
	private final JPanel jPanelMinY = new JPanel();
	private final JTextField jTextFieldMaxX = new JTextField();
	private final JPanel jPanelMaxX = new JPanel();
	private final JTextField jTextFieldMaxY = new JTextField();
	private final JPanel jPanelMaxY = new JPanel();
	private final JTextField jTextFieldSizeW = new JTextField();
	private final JPanel jPanelSizeW = new JPanel();
	private final JTextField jTextFieldSizeH = new JTextField();
	private final JPanel jPanelSizeH = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldMeshSize = new JTextField();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JCheckBox jCheckBoxSkipSteep = new JCheckBox("急な斜面のメッシュを除く");
	private final JCheckBox jCheckBoxCalcRelative = new JCheckBox("現在のTINだけで相対的な標高差を計算する");
	private final JTextField jTextFieldSizeRelative = new JTextField();
	private final JPanel jPanelSizeRelative = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveCsvPoint = new JTextField();
	private final JButton jButtonSaveCsvPoint = new JButton("選択...");
	private final JPanel jPanelSaveCsvPoint = new JPanel();
	private final JTextField jTextFieldSaveCsvVolume = new JTextField();
	private final JButton jButtonSaveCsvVolume = new JButton("選択...");
	private final JPanel jPanelSaveCsvVolume = new JPanel();
	private final JTextField jTextFieldSaveSim = new JTextField();
	private final JButton jButtonSaveSim = new JButton("選択...");
	private final JPanel jPanelSaveSim = new JPanel();
	private final JTextField jTextFieldSaveObj = new JTextField();
	private final JButton jButtonSaveObj = new JButton("選択...");
	private final JPanel jPanelSaveObj = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserTinDiffSave2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction goes on, so the settings
		// read and pack still run on whatever was built before the failure.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit, because it reads into the widgets that jbInit creates and
		// configures. Any stored values then override the defaults jbInit typed into the text
		// fields and radio buttons.
		updateIni(true, null);
		// Packs after the settings are loaded, so the preferred sizes reflect the loaded text.
		// setLocationToCenter depends on this size being set.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller's setVisible(true) blocks until processButtonOk or
		// processButtonCancel calls dispose. Only after that is it meaningful to read isOK and the
		// getters.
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
				// The help topic is the class name as a literal string, so renaming the class does
				// not change which help page opens.
				DialogHelp.processHelp("LaserTinDiffSave2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A vertical BoxLayout gives each section its own row, in the order they are added below:
		// input, DXF ranges, sheet and range, calculation, output.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Every path row follows the same pattern: a label on the WEST, a stretching text field in
		// the CENTER and a chooser button on the EAST. The chooser writes the selected path into
		// that row's text field.
		jPanelFolder0.setLayout(new BorderLayout(0, 0));
		jPanelFolder0.add(new JLabel("TIN(.txt)のフォルダ(現在) "), BorderLayout.WEST);
		jPanelFolder0.add(jTextFieldFolder0, BorderLayout.CENTER);
		jPanelFolder0.add(jButtonFolder0, BorderLayout.EAST);
		jButtonFolder0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both TIN folder choosers use this same call, differing only in the target field.
				// The chooser receives the land frame from appMediator as its parent.
				DialogOpen.selectOpenTxt(false, jTextFieldFolder0, 0, appMediator.getLandFrame());
			}
		});
		jPanelFolder1.setLayout(new BorderLayout(0, 0));
		jPanelFolder1.add(new JLabel("TIN(.txt)のフォルダ(過去) "), BorderLayout.WEST);
		jPanelFolder1.add(jTextFieldFolder1, BorderLayout.CENTER);
		jPanelFolder1.add(jButtonFolder1, BorderLayout.EAST);
		jButtonFolder1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldFolder1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenSimaVegetationCurr.setLayout(new BorderLayout(0, 0));
		jPanelOpenSimaVegetationCurr.add(new JLabel("植生のSIMA(現在)のフォルダ (空欄可) "), BorderLayout.WEST);
		jPanelOpenSimaVegetationCurr.add(jTextFieldOpenSimaVegetationCurr, BorderLayout.CENTER);
		jPanelOpenSimaVegetationCurr.add(jButtonOpenSimaVegetationCurr, BorderLayout.EAST);
		jButtonOpenSimaVegetationCurr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The vegetation SIMA rows use selectOpenSim, which takes no index argument,
				// unlike the txt, shp and dxf choosers.
				DialogOpen.selectOpenSim(false, jTextFieldOpenSimaVegetationCurr, appMediator.getLandFrame());
			}
		});
		jPanelOpenSimaVegetationPast.setLayout(new BorderLayout(0, 0));
		jPanelOpenSimaVegetationPast.add(new JLabel("植生のSIMA(過去)のフォルダ (空欄可) "), BorderLayout.WEST);
		jPanelOpenSimaVegetationPast.add(jTextFieldOpenSimaVegetationPast, BorderLayout.CENTER);
		jPanelOpenSimaVegetationPast.add(jButtonOpenSimaVegetationPast, BorderLayout.EAST);
		jButtonOpenSimaVegetationPast.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(false, jTextFieldOpenSimaVegetationPast, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpArea.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpArea.add(new JLabel("範囲のポリゴンのシェープファイル (空欄可) "), BorderLayout.WEST);
		jPanelOpenShpArea.add(jTextFieldOpenShpArea, BorderLayout.CENTER);
		jPanelOpenShpArea.add(jButtonOpenShpArea, BorderLayout.EAST);
		jButtonOpenShpArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The area shapefile chooser fills jTextFieldOpenShpArea. Per the label, an empty
				// value is accepted, and checkValid does not check this field.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpArea, 0, appMediator.getLandFrame());
			}
		});
		// Each section uses a one-column GridBagLayout with weightx 1.0 and HORIZONTAL fill. As a
		// result, every row stretches to the width of the widest row in the dialog.
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFolder0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFolder1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenSimaVegetationCurr, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenSimaVegetationPast, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpArea, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelOpenDxfArea.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfArea.add(new JLabel("領域指定 "), BorderLayout.WEST);
		jPanelOpenDxfArea.add(jTextFieldOpenDxfArea, BorderLayout.CENTER);
		jPanelOpenDxfArea.add(jButtonOpenDxfArea, BorderLayout.EAST);
		jButtonOpenDxfArea.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All six DXF rows call selectOpenDxf the same way. None of these fields is
				// checked in checkValid, which matches the section title saying they may be left
				// blank.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfArea, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfAttr.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfAttr.add(new JLabel("地表面属性の領域 "), BorderLayout.WEST);
		jPanelOpenDxfAttr.add(jTextFieldOpenDxfAttr, BorderLayout.CENTER);
		jPanelOpenDxfAttr.add(jButtonOpenDxfAttr, BorderLayout.EAST);
		jButtonOpenDxfAttr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfAttr, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfLack1.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfLack1.add(new JLabel("補正点の範囲1 "), BorderLayout.WEST);
		jPanelOpenDxfLack1.add(jTextFieldOpenDxfLack1, BorderLayout.CENTER);
		jPanelOpenDxfLack1.add(jButtonOpenDxfLack1, BorderLayout.EAST);
		jButtonOpenDxfLack1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfLack1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfLack2.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfLack2.add(new JLabel("補正点の範囲2 "), BorderLayout.WEST);
		jPanelOpenDxfLack2.add(jTextFieldOpenDxfLack2, BorderLayout.CENTER);
		jPanelOpenDxfLack2.add(jButtonOpenDxfLack2, BorderLayout.EAST);
		jButtonOpenDxfLack2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfLack2, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfExclude1.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfExclude1.add(new JLabel("採用しない範囲1 "), BorderLayout.WEST);
		jPanelOpenDxfExclude1.add(jTextFieldOpenDxfExclude1, BorderLayout.CENTER);
		jPanelOpenDxfExclude1.add(jButtonOpenDxfExclude1, BorderLayout.EAST);
		jButtonOpenDxfExclude1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfExclude1, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxfExclude2.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfExclude2.add(new JLabel("採用しない範囲2 "), BorderLayout.WEST);
		jPanelOpenDxfExclude2.add(jTextFieldOpenDxfExclude2, BorderLayout.CENTER);
		jPanelOpenDxfExclude2.add(jButtonOpenDxfExclude2, BorderLayout.EAST);
		jButtonOpenDxfExclude2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfExclude2, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "範囲指定のDXF (空欄可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelOpenDxfArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfAttr, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfLack1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfLack2, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfExclude1, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxfExclude2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		// GridLayout(1, 0) puts everything in one row with as many equal-width columns as there
		// are components, so the label gets a cell the same width as each radio button.
		jPanelScale.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScale.add(jRadioButtonScale500);
		jPanelScale.add(jRadioButtonScale500);
		buttonGroupScale.add(jRadioButtonScale1000);
		jPanelScale.add(jRadioButtonScale1000);
		buttonGroupScale.add(jRadioButtonScale2500Whole);
		jPanelScale.add(jRadioButtonScale2500Whole);
		// This default applies only until updateIni reads stored settings. With those settings,
		// any of the four buttons may end up selected.
		jRadioButtonScale2500Whole.setSelected(true);
		buttonGroupScale.add(jRadioButtonScale2500Four);
		jPanelScale.add(jRadioButtonScale2500Four);
		// The label is inserted at index 0 after the buttons are added, which places it first in
		// the row. Adding it without the index would put it last.
		jPanelScale.add(new JLabel("図郭の縮尺 "), 0);
		jPanelArea.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupArea.add(jRadioButtonAreaRect);
		jPanelArea.add(jRadioButtonAreaRect);
		buttonGroupArea.add(jRadioButtonAreaRefer);
		jPanelArea.add(jRadioButtonAreaRefer);
		buttonGroupArea.add(jRadioButtonAreaData);
		jPanelArea.add(jRadioButtonAreaData);
		// Open-data range is the default mode. There is no getter for it; it is the case where
		// both isAreaRect and isAreaRefer return false.
		jRadioButtonAreaData.setSelected(true);
		jPanelArea.add(new JLabel("範囲 "), 0);
		jPanelMinX.setLayout(new BorderLayout(0, 0));
		jPanelMinX.add(new JLabel("矩形 最小X(数学座標) "), BorderLayout.WEST);
		jPanelMinX.add(jTextFieldMinX, BorderLayout.CENTER);
		// The default rectangle runs from 0.0 to 1000.0 on both axes, set here and possibly
		// replaced by stored settings.
		jTextFieldMinX.setText("0.0");
		jPanelMinY.setLayout(new BorderLayout(0, 0));
		jPanelMinY.add(new JLabel("矩形 最小Y(数学座標) "), BorderLayout.WEST);
		jPanelMinY.add(jTextFieldMinY, BorderLayout.CENTER);
		jTextFieldMinY.setText("0.0");
		jPanelMaxX.setLayout(new BorderLayout(0, 0));
		jPanelMaxX.add(new JLabel("矩形 最大X(数学座標) "), BorderLayout.WEST);
		jPanelMaxX.add(jTextFieldMaxX, BorderLayout.CENTER);
		jTextFieldMaxX.setText("1000.0");
		jPanelMaxY.setLayout(new BorderLayout(0, 0));
		jPanelMaxY.add(new JLabel("矩形 最大Y(数学座標) "), BorderLayout.WEST);
		jPanelMaxY.add(jTextFieldMaxY, BorderLayout.CENTER);
		jTextFieldMaxY.setText("1000.0");
		jPanelSizeW.setLayout(new BorderLayout(0, 0));
		jPanelSizeW.add(new JLabel("参照点を中心とする範囲の幅(メートル) "), BorderLayout.WEST);
		jPanelSizeW.add(jTextFieldSizeW, BorderLayout.CENTER);
		// Width and height default to 1000.0 metres. checkValid later requires both to be positive
		// numbers.
		jTextFieldSizeW.setText("1000.0");
		jPanelSizeH.setLayout(new BorderLayout(0, 0));
		jPanelSizeH.add(new JLabel("参照点を中心とする範囲の高さ(メートル) "), BorderLayout.WEST);
		jPanelSizeH.add(jTextFieldSizeH, BorderLayout.CENTER);
		jTextFieldSizeH.setText("1000.0");
		jPanelSection2.setBorder(new TitledBorder(null, "図郭と範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelScale, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelMinX, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelMinY, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelMaxX, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelMaxY, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSizeW, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSizeH, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelMeshSize.setLayout(new BorderLayout(0, 0));
		jPanelMeshSize.add(new JLabel("メッシュの大きさ(メートル) "), BorderLayout.WEST);
		jPanelMeshSize.add(jTextFieldMeshSize, BorderLayout.CENTER);
		// The mesh size defaults to 1.0 metre and must pass checkPositiveDouble before OK is
		// accepted.
		jTextFieldMeshSize.setText("1.0");
		jPanelSizeRelative.setLayout(new BorderLayout(0, 0));
		jPanelSizeRelative.add(new JLabel("相対的な標高差の基準にする範囲の大きさ(メートル) "), BorderLayout.WEST);
		jPanelSizeRelative.add(jTextFieldSizeRelative, BorderLayout.CENTER);
		// Defaults to 50.0 metres. It is validated as positive even when jCheckBoxCalcRelative is
		// unchecked.
		jTextFieldSizeRelative.setText("50.0");
		jPanelSection3.setBorder(new TitledBorder(null, "計算", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelMeshSize, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// Both check boxes start unchecked unless stored settings set them.
		jPanelSection3.add(jCheckBoxSkipSteep, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxCalcRelative, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSizeRelative, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("標高差のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvPoint.add(new JLabel("標高差の点のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvPoint.add(jTextFieldSaveCsvPoint, BorderLayout.CENTER);
		jPanelSaveCsvPoint.add(jButtonSaveCsvPoint, BorderLayout.EAST);
		jButtonSaveCsvPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvVolume.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvVolume.add(new JLabel("体積のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvVolume.add(jTextFieldSaveCsvVolume, BorderLayout.CENTER);
		jPanelSaveCsvVolume.add(jButtonSaveCsvVolume, BorderLayout.EAST);
		jButtonSaveCsvVolume.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvVolume, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveSim.setLayout(new BorderLayout(0, 0));
		jPanelSaveSim.add(new JLabel("標高差のSIMA共通フォーマットファイル "), BorderLayout.WEST);
		jPanelSaveSim.add(jTextFieldSaveSim, BorderLayout.CENTER);
		jPanelSaveSim.add(jButtonSaveSim, BorderLayout.EAST);
		jButtonSaveSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSim(true, jTextFieldSaveSim, appMediator.getLandFrame());
			}
		});
		jPanelSaveObj.setLayout(new BorderLayout(0, 0));
		jPanelSaveObj.add(new JLabel("標高差のOBJファイル "), BorderLayout.WEST);
		jPanelSaveObj.add(jTextFieldSaveObj, BorderLayout.CENTER);
		jPanelSaveObj.add(jButtonSaveObj, BorderLayout.EAST);
		jButtonSaveObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveObj(true, jTextFieldSaveObj, appMediator.getLandFrame());
			}
		});
		// Per the section title, an output left blank is not written. None of these fields is
		// required by checkValid, so OK can succeed with every output empty.
		jPanelSection4.setBorder(new TitledBorder(null, "出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveCsvPoint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveCsvVolume, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveSim, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveObj, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		// A JDialog content pane uses BorderLayout by default, so the sections fill the centre and
		// the buttons sit along the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is created on each call, keyed by menuName. A read and a later write
		// are therefore two separate objects that share the same settings source.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading loads the file before the per-widget pass so that pass can copy values into the
		// widgets. With a null file, the default settings file for menuName is used.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A user-chosen file is read by its absolute path. appMediator's land report is
				// also passed in.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the widget's field name as a literal string. Changing a key or the order of
		// calls leaves the old stored value unread for that widget.
		dialogInit.updateIni(jTextFieldFolder0, "jTextFieldFolder0", isRead);
		dialogInit.updateIni(jTextFieldFolder1, "jTextFieldFolder1", isRead);
		dialogInit.updateIni(jTextFieldOpenSimaVegetationCurr, "jTextFieldOpenSimaVegetationCurr", isRead);
		dialogInit.updateIni(jTextFieldOpenSimaVegetationPast, "jTextFieldOpenSimaVegetationPast", isRead);
		dialogInit.updateIni(jTextFieldOpenShpArea, "jTextFieldOpenShpArea", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfArea, "jTextFieldOpenDxfArea", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfAttr, "jTextFieldOpenDxfAttr", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfLack1, "jTextFieldOpenDxfLack1", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfLack2, "jTextFieldOpenDxfLack2", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfExclude1, "jTextFieldOpenDxfExclude1", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfExclude2, "jTextFieldOpenDxfExclude2", isRead);
		// All four scale buttons are stored under their own keys rather than as one chosen value.
		// On read, each button's state comes from its own entry.
		dialogInit.updateIni(jRadioButtonScale500, "jRadioButtonScale500", isRead);
		dialogInit.updateIni(jRadioButtonScale1000, "jRadioButtonScale1000", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Whole, "jRadioButtonScale2500Whole", isRead);
		dialogInit.updateIni(jRadioButtonScale2500Four, "jRadioButtonScale2500Four", isRead);
		// The three range-mode buttons are stored individually, the same way as the scale buttons.
		dialogInit.updateIni(jRadioButtonAreaRect, "jRadioButtonAreaRect", isRead);
		dialogInit.updateIni(jRadioButtonAreaRefer, "jRadioButtonAreaRefer", isRead);
		dialogInit.updateIni(jRadioButtonAreaData, "jRadioButtonAreaData", isRead);
		dialogInit.updateIni(jTextFieldMinX, "jTextFieldMinX", isRead);
		dialogInit.updateIni(jTextFieldMinY, "jTextFieldMinY", isRead);
		dialogInit.updateIni(jTextFieldMaxX, "jTextFieldMaxX", isRead);
		dialogInit.updateIni(jTextFieldMaxY, "jTextFieldMaxY", isRead);
		dialogInit.updateIni(jTextFieldSizeW, "jTextFieldSizeW", isRead);
		dialogInit.updateIni(jTextFieldSizeH, "jTextFieldSizeH", isRead);
		// The calculation section's four widgets, and then the five output paths, complete the key
		// list. Any widget added to the dialog must also be added here to be remembered.
		dialogInit.updateIni(jTextFieldMeshSize, "jTextFieldMeshSize", isRead);
		dialogInit.updateIni(jCheckBoxSkipSteep, "jCheckBoxSkipSteep", isRead);
		dialogInit.updateIni(jCheckBoxCalcRelative, "jCheckBoxCalcRelative", isRead);
		dialogInit.updateIni(jTextFieldSizeRelative, "jTextFieldSizeRelative", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvPoint, "jTextFieldSaveCsvPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvVolume, "jTextFieldSaveCsvVolume", isRead);
		dialogInit.updateIni(jTextFieldSaveSim, "jTextFieldSaveSim", isRead);
		dialogInit.updateIni(jTextFieldSaveObj, "jTextFieldSaveObj", isRead);
		// Writing happens only after the per-widget pass has collected every value. Moving this
		// block above the pass would save stale or empty values.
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
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		// True only if the last close came from OK with valid input. It is false after Cancel,
		// after initialize, and in a freshly built dialog.
		return isOK;
	}

	/**
	 * TIN(.txt)のフォルダ(現在)
	 * @return String
	 */
	String getFolder0() {
		// The current-TIN folder is the only path checkValid requires to be non-empty, through
		// SwingUtil.checkString.
		return jTextFieldFolder0.getText();
	}

	/**
	 * TIN(.txt)のフォルダ(過去)
	 * @return String
	 */
	String getFolder1() {
		// The past-TIN folder is returned as typed, with no check in checkValid.
		return jTextFieldFolder1.getText();
	}

	/**
	 * 植生のSIMA(現在)のフォルダ (空欄可)
	 * @return String
	 */
	String getOpenSimaVegetationCurr() {
		return jTextFieldOpenSimaVegetationCurr.getText();
	}

	/**
	 * 植生のSIMA(過去)のフォルダ (空欄可)
	 * @return String
	 */
	String getOpenSimaVegetationPast() {
		return jTextFieldOpenSimaVegetationPast.getText();
	}

	/**
	 * 範囲のポリゴンのシェープファイル (空欄可)
	 * @return String
	 */
	String getOpenShpArea() {
		return jTextFieldOpenShpArea.getText();
	}

	/**
	 * 領域指定
	 * @return String
	 */
	String getOpenDxfArea() {
		return jTextFieldOpenDxfArea.getText();
	}

	/**
	 * 地表面属性の領域
	 * @return String
	 */
	String getOpenDxfAttr() {
		return jTextFieldOpenDxfAttr.getText();
	}

	/**
	 * 補正点の範囲1
	 * @return String
	 */
	String getOpenDxfLack1() {
		return jTextFieldOpenDxfLack1.getText();
	}

	/**
	 * 補正点の範囲2
	 * @return String
	 */
	String getOpenDxfLack2() {
		return jTextFieldOpenDxfLack2.getText();
	}

	/**
	 * 採用しない範囲1
	 * @return String
	 */
	String getOpenDxfExclude1() {
		return jTextFieldOpenDxfExclude1.getText();
	}

	/**
	 * 採用しない範囲2
	 * @return String
	 */
	String getOpenDxfExclude2() {
		return jTextFieldOpenDxfExclude2.getText();
	}

	/**
	 * 1/500 の場合true
	 * @return boolean
	 */
	boolean isScale500() {
		return jRadioButtonScale500.isSelected();
	}

	/**
	 * 1/1000 の場合true
	 * @return boolean
	 */
	boolean isScale1000() {
		return jRadioButtonScale1000.isSelected();
	}

	/**
	 * 1/2500 の場合true
	 * @return boolean
	 */
	boolean isScale2500Whole() {
		return jRadioButtonScale2500Whole.isSelected();
	}

	/**
	 * 1/2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isScale2500Four() {
		return jRadioButtonScale2500Four.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// The buttons are checked in a fixed order, and both 1/2500 options yield 2500. For
		// example, with the four-way split selected, the first three tests fail and the fourth
		// returns 2500. Callers must use isScale2500Four to tell the two apart.
		if (jRadioButtonScale500.isSelected()) {
			return 500;
		}
		if (jRadioButtonScale1000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonScale2500Whole.isSelected()) {
			return 2500;
		}
		if (jRadioButtonScale2500Four.isSelected()) {
			return 2500;
		}
		// Reached only if no scale button is selected, for example when stored settings clear all
		// four. In that case the level also falls back to 2500.
		return 2500;
	}

	/**
	 * 矩形の範囲 の場合true
	 * @return boolean
	 */
	boolean isAreaRect() {
		return jRadioButtonAreaRect.isSelected();
	}

	/**
	 * 参照点を中心とする範囲 の場合true
	 * @return boolean
	 */
	boolean isAreaRefer() {
		// When neither isAreaRect nor this method returns true, the open-data range mode is
		// selected, or no range button is selected at all.
		return jRadioButtonAreaRefer.isSelected();
	}

	/**
	 * 矩形 最小X(数学座標)
	 * @return double
	 */
	double getMinX() {
		// The text is parsed on every call through StringUtil.parseDouble. After a successful OK,
		// checkValid has already confirmed it parses as a number.
		return StringUtil.parseDouble(jTextFieldMinX.getText());
	}

	/**
	 * 矩形 最小Y(数学座標)
	 * @return double
	 */
	double getMinY() {
		return StringUtil.parseDouble(jTextFieldMinY.getText());
	}

	/**
	 * 矩形 最大X(数学座標)
	 * @return double
	 */
	double getMaxX() {
		return StringUtil.parseDouble(jTextFieldMaxX.getText());
	}

	/**
	 * 矩形 最大Y(数学座標)
	 * @return double
	 */
	double getMaxY() {
		return StringUtil.parseDouble(jTextFieldMaxY.getText());
	}

	/**
	 * 参照点を中心とする範囲の幅(メートル)
	 * @return double
	 */
	double getSizeW() {
		// Only meaningful when isAreaRefer is true, but checkValid requires it to be positive in
		// every range mode.
		return StringUtil.parseDouble(jTextFieldSizeW.getText());
	}

	/**
	 * 参照点を中心とする範囲の高さ(メートル)
	 * @return double
	 */
	double getSizeH() {
		return StringUtil.parseDouble(jTextFieldSizeH.getText());
	}

	/**
	 * メッシュの大きさ(メートル)
	 * @return double
	 */
	double getMeshSize() {
		// Parsed from text each time. On a successful OK it is known to be positive.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}

	/**
	 * 急な斜面のメッシュを除く の場合true
	 * @return boolean
	 */
	boolean isSkipSteep() {
		return jCheckBoxSkipSteep.isSelected();
	}

	/**
	 * 現在のTINだけで相対的な標高差を計算する の場合true
	 * @return boolean
	 */
	boolean isCalcRelative() {
		return jCheckBoxCalcRelative.isSelected();
	}

	/**
	 * 相対的な標高差の基準にする範囲の大きさ(メートル)
	 * @return double
	 */
	double getSizeRelative() {
		// Read regardless of isCalcRelative, so it is always a positive number after OK even when
		// the relative calculation is off.
		return StringUtil.parseDouble(jTextFieldSizeRelative.getText());
	}

	/**
	 * 標高差のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		// The output getters return raw text, including an empty string when a field is left
		// blank.
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 標高差の点のCSVファイル
	 * @return String
	 */
	String getSaveCsvPoint() {
		return jTextFieldSaveCsvPoint.getText();
	}

	/**
	 * 体積のCSVファイル
	 * @return String
	 */
	String getSaveCsvVolume() {
		return jTextFieldSaveCsvVolume.getText();
	}

	/**
	 * 標高差のSIMA共通フォーマットファイル
	 * @return String
	 */
	String getSaveSim() {
		return jTextFieldSaveSim.getText();
	}

	/**
	 * 標高差のOBJファイル
	 * @return String
	 */
	String getSaveObj() {
		return jTextFieldSaveObj.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in this order and stop at the first failure. SwingUtil shows the warning
		// for that field, and none of the later fields are checked.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ(現在)", jTextFieldFolder0)) {
			return false;
		}
		// The four rectangle fields only need to parse as numbers. They are checked in every range
		// mode, so a malformed value blocks OK even when the rectangle is not used, and min and
		// max are not compared here.
		if (!SwingUtil.checkDouble(menuName, "矩形 最小X(数学座標)", jTextFieldMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最小Y(数学座標)", jTextFieldMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最大X(数学座標)", jTextFieldMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "矩形 最大Y(数学座標)", jTextFieldMaxY)) {
			return false;
		}
		// The reference width and height, mesh size and relative size must all be positive
		// numbers.
		if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする範囲の幅(メートル)", jTextFieldSizeW)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする範囲の高さ(メートル)", jTextFieldSizeH)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュの大きさ(メートル)", jTextFieldMeshSize)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "相対的な標高差の基準にする範囲の大きさ(メートル)", jTextFieldSizeRelative)) {
			return false;
		}
		// Reached only when every check has passed. Of all the path fields, only the current-TIN
		// folder was examined.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the dialog already having its packed size, which the constructor sets.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it below does not move the parent frame.
		Point pointParent = parent.getLocation();
		// Centres the dialog over the parent. For example, a parent at (100, 50) sized 800x600
		// with a 400x300 dialog moves to (100 + 200, 50 + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the dialog so its right edge stays on screen, then clamps to at least 0. If the
		// dialog is wider than the screen, the inner minimum goes negative and the result becomes
		// 0, keeping the left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// The same clamp on the vertical axis keeps the top edge at or below 0 and the bottom edge
		// on screen whenever the dialog fits.
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a validation failure the dialog stays open, settings are not saved and isOK keeps its
		// previous value.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings file before closing, so the next dialog built for the same
		// menuName starts with these values.
		updateIni(false, null);
		// The flag is set before dispose, so it is already true when the modal setVisible call
		// returns to the caller.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to settings, but the widgets keep their edits, so the getters still
		// return the typed values after Cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Asks the user for a target file. A null result, such as a cancelled chooser, leaves
		// everything untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes the current widget values to the chosen file without running checkValid, so
			// invalid text can be stored.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Asks the user for a settings file to load. A null result leaves the widgets unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the widgets in place. The dialog is not re-packed or
			// revalidated, and isOK is not changed.
			updateIni(true, file);
		}
	}
}
