/*
 * Builds a Swing settings panel of options for opening a file of Z values shown as points, and
 * hands the chosen options to its caller through package-private getters. The constructor lays out
 * the widgets and fills the point-size and tint-count combo boxes. It then reads stored settings
 * with updateIni(true, ...), which ends by calling updateEnabled. updateEnabled enables each
 * dependent control according to the checkbox or radio button that governs it, and according to
 * whether the mediator holds a reference point; some getters read that enabled state. The save and
 * open buttons pick a file and run updateIni in the write or read direction over the same list of
 * widget keys.
 */
package ixdefen.main.txt;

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
 * Keeps no option values of its own: every getter reads its widget at call time, so results follow
 * whatever the screen shows at that moment.
 */
class TXTOpenEsriAsciiRaster0Panel extends JPanel {

	// UID
	private static final long serialVersionUID = 1L;

	// title for the settings dialog
	private String title;

	// access from ini save/load directly
	private String classNameAction;

	// for ini
	private JFileChooser jFileChooser;

	// access application
	private AppMediator appMediator;

	// 選択メニュー
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Holds the labels "1" to "9" added in initComboBox; getPointSize turns the selected index
	 * back into that number.
	 */
	private final JComboBox jComboBoxPointSize = new JComboBox();
	/**
	 * Holds nine tint-count entries and is enabled only while jRadioButtonPointColorHue1 is
	 * selected.
	 */
	private final JComboBox jComboBoxPointColorHue1 = new JComboBox();

	// 設定の保存, 読込ボタン
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();

	// 表示色事前変更、変更ボタン
	private final JTextField jTextFieldPointColorSingle = new JTextField();
	/**
	 * Opens a color chooser, and the chosen color is kept as the background of
	 * jTextFieldPointColorSingle, which is the only place the single color is stored.
	 */
	private final JButton jButtonPointColorSingle = new JButton();

	// 表示色 レイアウト
	private final JPanel jPanelPointSize = new JPanel();
	private final JPanel jPanelPointColorSingle = new JPanel();
	/**
	 * Places the single-color radio button west, the color swatch field in the center and the
	 * chooser button east, so the choice sits beside its color.
	 */
	private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();

	// 矩形領域
	private final JPanel jPanelDirectionLength = new JPanel();
	/**
	 * Starts as 1000.0 in jbInit and is read by getRectangleRegion; its settings key is
	 * "jTextFieldRectangleLength", not the field name.
	 */
	private final JTextField jTextFieldRectangleRegion = new JTextField();
	private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();

	// 色指定、一色指定 ラジオボタン
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton(
			"１色");

	// 彩度指定（同時に開くファイルのZ値の範囲）、タイトル ラジオボタン
	private final JPanel jPanelPointColorHue0 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton(
			"彩度（同時に開くファイルのZ値の範囲で色分けする）");
	/**
	 * Groups three radio buttons that sit in three separate titled panels, so at most one of
	 * single, hue0 and hue1 is selected; hue0 starts selected.
	 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	// 彩度指定、タイトル ラジオボタン
	private final JPanel jPanelPointColorHue1 = new JPanel();
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton(
			"彩度（標高値の範囲内）");

	// サンプリングピッチ、タイトル、ラジオボタン
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JRadioButton jRadioButtonSamplingPitch000001 = new JRadioButton(
			"1/1");
	private final JRadioButton jRadioButtonSamplingPitch000004 = new JRadioButton(
			"1/4");
	private final JRadioButton jRadioButtonSamplingPitch000025 = new JRadioButton(
			"1/25");
	private final JRadioButton jRadioButtonSamplingPitch000100 = new JRadioButton(
			"1/100");
	private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton(
			"1/400");
	private final JRadioButton jRadioButtonSamplingPitch002500 = new JRadioButton(
			"1/2500");
	private final JRadioButton jRadioButtonSamplingPitch010000 = new JRadioButton(
			"1/10000");
	/**
	 * Puts the seven sampling buttons in one group, with 1/1 selected at start; getSamplingPitch
	 * maps the selected button to its divisor.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	// 彩度の標高範囲 テキストフィールド
	private final JTextField jTextFieldHueMinZ = new JTextField();
	/**
	 * The hue range fields start at 0.0 and 100.0 and are parsed on demand by getHueMinZ and
	 * getHueMaxZ; checkValid does not check them.
	 */
	private final JTextField jTextFieldHueMaxZ = new JTextField();
	// 除外Z値の指定、タイトル、チェックボックス
	private final JPanel jPanelIgnore = new JPanel();
	private final JCheckBox jCheckBoxIgnore000 = new JCheckBox();
	private final JCheckBox jCheckBoxIgnore001 = new JCheckBox();
	private final JCheckBox jCheckBoxIgnore099 = new JCheckBox();
	/**
	 * These four checkboxes belong to no group, so any combination of them can be selected.
	 */
	private final JCheckBox jCheckBoxIgnore999 = new JCheckBox();

	// 十進緯度経度から平面直角座標系へ変換 チェックボックス
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Starts selected in jbInit, and toggling it enables or disables the coordinate system combo
	 * through updateEnabled.
	 */
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("変換");

	// コンストラクタ
	TXTOpenEsriAsciiRaster0Panel(String title,
			String classNameAction,
			File iniFile,
			JFileChooser jFileChooser,
			AppMediator appMediator) {

		// These fields must be set before updateIni runs below, because it builds a DialogInit
		// from title and classNameAction and uses jFileChooser and appMediator.
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;

		// If jbInit throws, the trace is printed and construction goes on, so the combo fill and
		// settings read still run. They run after the combo boxes are filled, so their entries
		// exist when updateIni reaches them.
		try {

			// ＧＵＩ（グラフィック ユーザ インターフェース）初期化
			jbInit();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// XYコンボボックス
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// 点の表示サイズ、段彩の回数
		initComboBox();

		// 設定ダイアログの設定読込み
		updateIni(true, iniFile);

	}

	// ＧＵＩ（グラフィック ユーザ インターフェース）初期化
	private void jbInit() throws Exception {

		// The FlowLayout centers one inner panel, whose BorderLayout holds the section grid in the
		// center and the button row at the south.
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHueMinZ.setText("0.0");
		jTextFieldHueMinZ.setColumns(10);

		JPanel jPanel = new JPanel();
		this.add(jPanel);
		jPanel.setLayout(new BorderLayout(0, 0));
		JPanel jPanel1 = new JPanel();
		jPanel.add(jPanel1, BorderLayout.CENTER);
		// Fixes the grid at eight rows, one per titled section added below in order; because
		// columns is 0, a ninth section would start a second column.
		jPanel1.setLayout(new GridLayout(8, 0, 0, 0));

		// 十進緯度経度から平面直角座標系へ変換
		jPanelCoordSystemNumber
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"),
						"十進緯度経度から平面直角座標系へ変換",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanel1.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));

		// 十進緯度経度から平面直角座標系へ変換 チェックボックス
		jCheckBoxTransformToXy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				updateEnabled();
			}
		});
		// Starts selected, so the system combo is enabled once updateEnabled runs.
		jCheckBoxTransformToXy.setSelected(true);
		jPanelCoordSystemNumber.add(jCheckBoxTransformToXy, BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		// サンプリングピッチ
		jPanelSamplingPitch
				.setBorder(new TitledBorder(UIManager
						.getBorder("TitledBorder.border"),
						"点をサンプリングする（ファイルに記録されてる順）",
						TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanel1.add(jPanelSamplingPitch);
		// Zero rows and seven columns lay the seven sampling buttons out in one row.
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

		// 除外Z値
		jPanelIgnore.setBorder(new TitledBorder(null, "除外するZ値",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelIgnore);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(4);
		gridLayout1.setRows(0);
		// Rows 0 and columns 4 put the four exclusion checkboxes in a single row.
		jPanelIgnore.setLayout(gridLayout1);

		jCheckBoxIgnore000.setText("0.0m");
		jPanelIgnore.add(jCheckBoxIgnore000);
		jCheckBoxIgnore001.setText("-1.0m");
		jPanelIgnore.add(jCheckBoxIgnore001);
		jCheckBoxIgnore099.setText("-99.0m");
		jPanelIgnore.add(jCheckBoxIgnore099);
		jCheckBoxIgnore999.setText("-999.0m以下");
		jPanelIgnore.add(jCheckBoxIgnore999);

		// 矩形範囲
		jPanelDirectionLength.setBorder(new TitledBorder(null,
				"参照点を中心とする正方形内のみ", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanel1.add(jPanelDirectionLength);
		jPanelDirectionLength.setLayout(new GridLayout(0, 2, 0, 0));

		// 矩形範囲 チェックボックス
		jCheckBoxRectangRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDirectionLength.add(jCheckBoxRectangRegion);
		// The checkbox starts unselected; it and the length field are enabled only by
		// updateEnabled, which requires a reference point.
		jCheckBoxRectangRegion.setText("矩形範囲　1辺の長さ(m)");

		jTextFieldRectangleRegion.setText("1000.0");
		jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDirectionLength.add(jTextFieldRectangleRegion);

		// 表示色一色
		jTextFieldPointColorSingle.setBackground(Color.CYAN);
		// The field is not editable, so the color changes only through the chooser button; its
		// background is the value getPointColor returns.
		jTextFieldPointColorSingle.setEditable(false);
		jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.RIGHT);

		// 表示色 変更ボタン
		jButtonPointColorSingle.setText("表示色...");
		jButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jButtonPointColor_actionPerformed(e);
			}
		});

		// 点の表示色 レイアウト
		jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointColorSingle);
		jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
		jPanelPointColorSingle.add(jTextFieldPointColorSingle,
				BorderLayout.CENTER);
		jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);

		// 一色 色指定ラジオボタン
		buttonGroupPointColor.add(jRadioButtonPointColorSingle);
		jRadioButtonPointColorSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Shares the single-color panel's BorderLayout, taking the west slot beside the swatch and
		// the button.
		jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);

		// 彩度(同時に開くファイルのZ値の範囲)
		jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointColorHue0);
		jPanelPointColorHue0.setLayout(new BorderLayout());

		// 彩度 色指定ラジオボタン
		buttonGroupPointColor.add(jRadioButtonPointColorHue0);
		// Hue over the Z range of the files opened together is the default coloring mode.
		jRadioButtonPointColorHue0.setSelected(true);
		jRadioButtonPointColorHue0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);

		// 彩度(標高値の範囲内)
		jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointColorHue1);
		// Zero rows and four columns give one row holding the radio button, the min field, the max
		// field and the tint combo, in the order they are added.
		jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));

		// 彩度 色指定ラジオボタン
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

		// 点の表示サイズ
		jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointSize);
		jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));

		// 点の表示サイズコンボボックス
		jPanelPointSize.add(jComboBoxPointSize);

		// SOUTH
		JPanel jPanel2 = new JPanel();
		// The south row holds the save, open and help buttons.
		jPanel.add(jPanel2, BorderLayout.SOUTH);

		// 設定ダイアログの設定保存
		jPanel2.add(jButtonInitSave);
		jButtonInitSave.setText("設定を保存");

		// TXTファイルオープンファイルチューザ設定ダイアログの設定読込み
		jPanel2.add(jButtonInitOpen);
		jButtonInitOpen.setText("設定を開く");

		// ヘルプ
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The class name string is the key passed to DialogHelp.
				DialogHelp.processHelp("TXTOpenEsriAsciiRaster0Panel");
			}
		});
		jPanel2.add(jButtonHelp);

		// 設定ダイアログの設定読み込み更新のイベントリスナ
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			// Reading the settings back also refreshes the enabled states, since updateIni(true,
			// ...) ends with updateEnabled.
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processInitOpen();
			}
		});

		// 設定ダイアログの設定保存のイベントリスナ
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processInitSave();
			}
		});

	}

	// 点の表示サイズ、段彩の回数
	private void initComboBox() {

		// 点の表示サイズ
		jComboBoxPointSize.addItem("1");
		// Index i holds the label i+1, for example index 2 holds "3", which keeps getPointSize
		// consistent.
		jComboBoxPointSize.addItem("2");
		jComboBoxPointSize.addItem("3");
		jComboBoxPointSize.addItem("4");
		jComboBoxPointSize.addItem("5");
		jComboBoxPointSize.addItem("6");
		jComboBoxPointSize.addItem("7");
		jComboBoxPointSize.addItem("8");
		jComboBoxPointSize.addItem("9");

		// 点の表示色　段彩の色数
		jComboBoxPointColorHue1.addItem("段彩の回数=1");
		// The entry "段彩の回数=n" sits at index n-1, so getNnumberOfAltitudeTints returns n; for
		// example, index 2 gives 3.
		jComboBoxPointColorHue1.addItem("段彩の回数=2");
		jComboBoxPointColorHue1.addItem("段彩の回数=3");
		jComboBoxPointColorHue1.addItem("段彩の回数=4");
		jComboBoxPointColorHue1.addItem("段彩の回数=5");
		jComboBoxPointColorHue1.addItem("段彩の回数=6");
		jComboBoxPointColorHue1.addItem("段彩の回数=7");
		jComboBoxPointColorHue1.addItem("段彩の回数=8");
		jComboBoxPointColorHue1.addItem("段彩の回数=9");

	}

	// 設定更新
	void updateIni(boolean init, File inputInitFile) {

		// Builds a fresh DialogInit on every call. Every later updateIni call gets the same init
		// flag, so one key list serves both reading and writing, and a key string must stay the
		// same for both directions to match.
		DialogInit dialogInit = new DialogInit(title, classNameAction);

		// 設定ダイアログの設定読み込み更新
		if (init) {
			// The read happens before the per-widget calls so that they see its values. A null
			// file takes the no-argument readFile; any other file passes its absolute path and the
			// mediator's land report.
			if (inputInitFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(inputInitFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// ＴＸＴファイルオープン　ファイルチューザ設定
		dialogInit.updateIniForOpen(jFileChooser, init);

		// 十進緯度経度から平面直角座標系へ変換　チェックボックス
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", init);

		// 平面直角座標系の系番号　コンボボックス
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, init);

		// サンプリングピッチ　ラジオボタン
		dialogInit.updateIni(jRadioButtonSamplingPitch000001, "jRadioButtonSamplingPitch000001", init);
		// Each sampling button is stored under its own key, one entry per button rather than a
		// single value for the group.
		dialogInit.updateIni(jRadioButtonSamplingPitch000004, "jRadioButtonSamplingPitch000004", init);
		dialogInit.updateIni(jRadioButtonSamplingPitch000025, "jRadioButtonSamplingPitch000025", init);
		dialogInit.updateIni(jRadioButtonSamplingPitch000100, "jRadioButtonSamplingPitch000100", init);
		dialogInit.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", init);
		dialogInit.updateIni(jRadioButtonSamplingPitch002500, "jRadioButtonSamplingPitch002500", init);
		dialogInit.updateIni(jRadioButtonSamplingPitch010000, "jRadioButtonSamplingPitch010000", init);
		// 除外Z値 チェックボックス

		dialogInit.updateIni(jCheckBoxIgnore000, "jCheckBoxIgnore000", init);
		dialogInit.updateIni(jCheckBoxIgnore001, "jCheckBoxIgnore001", init);
		dialogInit.updateIni(jCheckBoxIgnore099, "jCheckBoxIgnore099", init);
		dialogInit.updateIni(jCheckBoxIgnore999, "jCheckBoxIgnore999", init);

		// 矩形範囲　チェックボックス
		dialogInit.updateIni(jCheckBoxRectangRegion, "jCheckBoxRectangRegion", init);
		// 矩形範囲　１辺の長さ　テキストフィールド
		dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleLength", init);

		// 一色　色指定ラジオボタン
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", init);
		// 一色の色　テキストフィールド
		dialogInit.updateIniBackgroundColor(jTextFieldPointColorSingle, "jTextFieldPointColorSingle", init);
		// 彩度　色指定ラジオボタン
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", init);
		// 彩度　色指定ラジオボタン
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", init);
		// HSL指定の下限標高
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", init);
		// HSL指定の上限標高
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", init);
		// HSL指定の段彩の色数
		dialogInit.updateIni(jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, init);
		// 点の表示サイズ
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, init);

		// 設定ダイアログの設定書き込み
		if (!init) {
			// The write comes only after every widget has been passed to dialogInit; a null file
			// takes the no-argument saveFile.
			if (inputInitFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(inputInitFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only the read path refreshes the enabled states, so the controls match the
			// selections just applied.
			updateEnabled();
		}
	}

	// 画面部品の有効性更新
	void updateEnabled() {

		// 十進緯度経度から平面直角座標系へ変換
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformToXy.isSelected());

		// 現在参照点が開かれてる場合
		if (appMediator.getReferencePoint(0) != null) {
			// 矩形範囲
			jCheckBoxRectangRegion.setEnabled(true);
			// The length field follows its checkbox only while reference point 0 exists. Otherwise
			// both stay disabled, and isRectangleRegion then returns false even if the box is
			// ticked.
			jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion.isSelected());

		} else { // 現在参照点が開かれてない場合
			// 矩形範囲
			jCheckBoxRectangRegion.setEnabled(false);
			jTextFieldRectangleRegion.setEnabled(false);
		}

		// 一色のみ色の変更が可能
		jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		// The swatch and the chooser button are usable only in single-color mode.
		jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());

		// 彩度の変数設定は、色指定ラジオボタンで変更
		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		// The min, max and tint-count controls follow the hue1 radio button; hue0 has no controls
		// of its own.
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());

	}

	// 初期化処理
	void initialize() {

		// 画面表示値の更新
		updateEnabled();

	}

	// 入力データの適否を確認
	boolean checkValid(String msgTixile,
			AppMediator appMediator) {

		// 矩形範囲　１辺の長さ
		if (jTextFieldRectangleRegion.isEnabled()) {
			// The length is checked only when its field is enabled, as the last updateEnabled left
			// it, so text in a disabled field passes. The first failed check returns false.
			if (!SwingUtil.checkPositiveDouble(msgTixile,
					"矩形範囲　1辺の長さ(m)",
					jTextFieldRectangleRegion)) {
				return false;
			}
		}

		// Reached when the length is valid or was not checked.
		return true; // 正常終了

	}

	// 十進緯度経度から平面直角座標系へ変換チェックボックスの状態取得
	boolean isTransformToXy() {
		// Returns the checkbox state directly; the combo's value is read separately through
		// getCoordSystemNumber.
		return jCheckBoxTransformToXy.isSelected();
	}

	// 十進緯度経度から平面直角座標系へ変換コンボボックスの状態取得
	int getCoordSystemNumber() {
		// Adds one to the zero-based index, so the first entry gives 1; with no selection the
		// index -1 gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	// サンプリングピッチラジオボタンの状態取得
	int getSamplingPitch() {
		// The buttons are tested from finest to coarsest and the first selected one wins; for
		// example, 1/25 selected returns 25.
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
		} else {
			// Reached only when no sampling button is selected: it logs the case and falls back to
			// 10000, the largest value offered.
			ErrorLog
					.println("TXTOpenEsriAsciiRaster0Panel::getSamplingPitchPitch unknown");
			return 10000;
		}
	}

	// 除外Z値チェックボックス
	boolean isIgnore000() {
		// These return only checkbox states; which Z values count as matches is not decided here.
		return jCheckBoxIgnore000.isSelected();
	}

	boolean isIgnore001() {
		return jCheckBoxIgnore001.isSelected();
	}

	boolean isIgnore099() {
		return jCheckBoxIgnore099.isSelected();
	}

	boolean isIgnore999() {
		return jCheckBoxIgnore999.isSelected();
	}

	// 点の表示サイズ
	int getPointSize() {
		// The label equals index + 1, so "5" at index 4 returns 5; with no selection the result is
		// 0.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	// 矩形範囲取得
	boolean isRectangleRegion() {
		// 参照点の表示設定が有効の場合のみ
		boolean isRect = false;
		// The checkbox must be enabled as well as selected. The enabled state is whatever
		// updateEnabled set last, so call initialize or updateEnabled after a reference point
		// opens or closes.
		if (jCheckBoxRectangRegion.isEnabled()
				&& jCheckBoxRectangRegion.isSelected()) {
			isRect = true;
		}
		return isRect;
	}

	// 矩形範囲取得　１辺の長さ
	double getRectangleRegion() {
		// Returns the parsed field value whether or not the region is active; isRectangleRegion
		// tells whether to use it.
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}

	// 点の表示色 一色 の状態取得
	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	// 点の表示色 一色 の色取得
	Color getPointColor() {
		// The non-editable field's background holds the color; jbInit sets it to cyan at start.
		return jTextFieldPointColorSingle.getBackground();
	}

	// 点の表示色 彩度(同時に開くファイルのZ値の範囲)の状態取得
	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	// 点の表示色 彩度(標高値の範囲内)
	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	// HSL指定の下限標高
	double getHueMinZ() {
		// Both hue bounds are parsed from text on every call, without any check that min is below
		// max.
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	// HSL指定の上限標高
	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	// HSL指定の段彩の色数
	int getNnumberOfAltitudeTints() {
		// Selecting "段彩の回数=3" (index 2) returns 3.
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}

	// 設定ダイアログの設定保存
	private void processInitSave() {

		// If no file is chosen (null), nothing is written; otherwise updateIni(false) writes every
		// widget to the chosen file.
		File selectedFile = DialogInit.getFileSave(title, this);

		if (selectedFile != null) {
			updateIni(false, selectedFile);
		}

	}

	// 設定ダイアログの設定読み込み更新
	private void processInitOpen() {

		// If no file is chosen (null), the panel is left unchanged; otherwise updateIni(true)
		// reads the file and then refreshes the enabled states.
		File selectedFile = DialogInit.getFileOpen(title, this);

		if (selectedFile != null) {
			updateIni(true, selectedFile);
		}
	}

	// 点の表示色
	private void jButtonPointColor_actionPerformed(ActionEvent e) {

		// The chooser opens with the current color. JColorChooser.showDialog returns null on
		// cancel, and the null check then keeps the old color.
		Color pointColor = jTextFieldPointColorSingle.getBackground();
		pointColor = JColorChooser.showDialog(appMediator.getLandFrame(),
				"色", pointColor);

		if (pointColor != null) {
			jTextFieldPointColorSingle.setBackground(pointColor);
		}

	}
}
