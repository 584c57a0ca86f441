/*
 * Builds a Swing settings panel for opening EDEM point-cloud data and exposes the chosen options
 * through package-private getters that the caller reads afterwards. The constructor lays out the
 * controls in jbInit, fills the combo boxes, and then calls updateIni to load stored settings,
 * either through DialogInit's no-argument reader or from a given file. updateIni is the one place
 * where each control is tied to a settings key, and the same method both reads and writes, so a
 * control left out of it is neither restored nor saved. updateEnabled greys out dependent fields
 * according to the checkboxes, the colour-mode radio buttons and whether the application has a
 * reference point. checkValid and isRectangleRegion both depend on those enabled states.
 */
package ixdefen.main.edem;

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
 * EDEM の点群データを開く際の設定パネル。
 */
class EDEMOpenToDem0Panel extends JPanel {
	private static final long serialVersionUID = 1;

	/**
	 * 設定画面のタイトル
	 */
	private String title;

	/**
	 * クラス名
	 */
	private String classNameAction;

	/**
	 * ファイルチューザ
	 */
	private JFileChooser jFileChooser;

	/**
	 * 本アプリケーション
	 */
	private AppMediator appMediator;

	//＜ＧＵＩ部品＞

	/**
	 * 平面直角座標系番号
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/**
	 * 色分けする場合の点群の標高高低差を分けるクラス数
	 */
	private final JComboBox jComboBoxPointColorHue1 = new JComboBox();

	/**
	 * 設定を保存するボタン
	 */
	private final JButton jButtonInitSave = new JButton();

	/**
	 * 設定を開くボタン
	 */
	private final JButton jButtonInitOpen = new JButton();

	/**
	 * 点群の表示色（１色）
	 */
	private final JTextField jTextFieldPointColorSingle = new JTextField();
	/**
	 * ボタン：点群の単色を選択
	 */
	private final JButton jButtonPointColorSingle = new JButton();

	/**
	 * One bordered row that holds the single-colour radio button, the colour swatch and its
	 * chooser button; the layout in the next field is applied to it in jbInit.
	 */
	private final JPanel jPanelPointColorSingle = new JPanel();
	private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();

	/**
	 * 参照点を中心とする正方形の範囲
	 */
	private final JPanel jPanelDirectionLength = new JPanel();

	/**
	 * 矩形範囲の1辺の長さ(m)
	 */
	private final JTextField jTextFieldRectangleRegion = new JTextField();
	/**
	 * 矩形範囲を指定するかどうか
	 */
	private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();

	/**
	 * 1色
	 */
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton(
			"１色");

	/**
	 * 彩度：同時に開くファイルのZ値の範囲で色分け
	 */
	private final JPanel jPanelPointColorHue0 = new JPanel();
	/**
	 * Selected by default in jbInit, so when no stored settings override it, points are coloured
	 * by the Z range of the files opened together.
	 */
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton(
			"彩度（同時に開くファイルのZ値の範囲で色分けする）");

	/**
	 * 点の表示色のラジオボタングループ
	 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();

	/**
	 * 彩度：標高値の範囲内で色分け
	 */
	private final JPanel jPanelPointColorHue1 = new JPanel();
	/**
	 * While this is selected, updateEnabled enables the minimum Z field, the maximum Z field and
	 * the tint-count combo box; otherwise all three are disabled.
	 */
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton(
			"彩度（標高値の範囲内）");
	/**
	 * 色分けする標高値の範囲の最小値
	 */
	private final JTextField jTextFieldHueMinZ = new JTextField();
	/**
	 * 色分けする標高値の範囲の最大値
	 */
	private final JTextField jTextFieldHueMaxZ = new JTextField();

	/**
	 * 点群をサンプリングする間隔
	 */
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * The three sampling buttons map to 1, 5 and 25 in getSamplingPitch, and the 1/1 button is
	 * selected by default.
	 */
	private final JRadioButton jRadioButtonSamplingPitch000001 = new JRadioButton(
			"1/1");
	private final JRadioButton jRadioButtonSamplingPitch000005 = new JRadioButton(
			"1/(5x5)");
	private final JRadioButton jRadioButtonSamplingPitch000025 = new JRadioButton(
			"1/(25x25)");
	/**
	 * Makes the three sampling buttons mutually exclusive, so getSamplingPitch normally finds
	 * exactly one of them selected.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	/**
	 * 平面直角座標系への変換
	 */
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**
	 * 十進緯度経度を平面直角座標系へ変換するかどうか
	 */
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("変換");

	/**
	 * Empty labels used as spacer rows; together with the option panels they make up the fourteen
	 * rows of the grid built in jbInit.
	 */
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final ButtonGroup buttonGroupWaterDepth = new ButtonGroup();

	/**
	 * メモ
	 */
	private final JPanel jPanelMemoString = new JPanel();

	/**
	 * メモ文字列
	 */
	private final JTextField jTextFieldMemoString = new JTextField();

	/**
	 * 表示するポイントのサイズ（ドット）
	 */
	private final JPanel jPanelPointSize = new JPanel();
	/**
	 * Nine point-size buttons that getPointSize maps to 1 through 9 dots, in order; button 1 is
	 * selected by default.
	 */
	private final JRadioButton jRadioButtonPointSize01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonPointSize02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonPointSize03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonPointSize04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonPointSize05 = new JRadioButton("5");
	private final JRadioButton jRadioButtonPointSize06 = new JRadioButton("6");
	private final JRadioButton jRadioButtonPointSize07 = new JRadioButton("7");
	private final JRadioButton jRadioButtonPointSize08 = new JRadioButton("8");
	private final JRadioButton jRadioButtonPointSize09 = new JRadioButton("9");
	/**
	 * Makes the nine size buttons mutually exclusive; updateIni saves and restores each one under
	 * its own key.
	 */
	private final ButtonGroup buttonGroupPointSize = new ButtonGroup();

	/**
	 * 範囲の矩形表示
	 */
	private final JPanel jPanelShowBoxToCheckInfo = new JPanel();
	/**
	 * jCheckBoxShowBoxToCheckInfo チェックリストに点群を囲む領域を表示するかどうか
	 */
	private final JCheckBox jCheckBoxShowBoxToCheckInfo = new JCheckBox(
			"ポイントを囲む範囲をチェックリストに表示する");

	/**
	 * 属性と精度で色分けする
	 */
	private final JPanel jPanelPointColorAttribute0 = new JPanel();
	/**
	 * Fourth member of buttonGroupPointColor; while it is selected, isPointColorAttribute0 returns
	 * true and the other three colour-mode getters return false.
	 */
	private final JRadioButton jRadioButtonPointColorAttribute0 = new JRadioButton(
			"属性と精度の値別に色分けする");

	/**
	 * コンストラクタ
	 */
	EDEMOpenToDem0Panel(String title, String classNameAction, File aFileInit,
			JFileChooser jFileChooser, AppMediator aAppMediator) {

		// These four values are needed later by updateIni, the settings file dialogs and
		// processColor, so they are stored before the layout is built and before settings load.
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = aAppMediator;

		// A failure while building the layout is only printed, and construction continues to the
		// combo boxes and the settings load.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// コンボボックスを初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Both combo boxes are filled before updateIni runs, so a stored selection is applied to a
		// list that already holds its items.
		initComboBox();

		// 設定を読み込む
		updateIni(true, aFileInit);
	}

	/**
	 * Builds the component tree: an etched outer panel with a centred flow layout holds a
	 * BorderLayout panel, whose centre is a grid of option rows and whose south edge holds the
	 * settings and help buttons. The defaults set here are conversion on, pitch 1/1, Z-range
	 * colouring, point size 1, rectangle side 1000.0, Z range 0.0 to 100.0 and a cyan swatch. They
	 * apply until updateIni loads stored values.
	 */
	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHueMinZ.setText("0.0");
		jTextFieldHueMinZ.setColumns(10);

		JPanel jPanelCenter = new JPanel();
		this.add(jPanelCenter);
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		JPanel jPanel1 = new JPanel();
		jPanelCenter.add(jPanel1, BorderLayout.CENTER);
		// Exactly fourteen components are added below, spacer labels included, one per row, so
		// adding or removing a row means changing this count.
		jPanel1.setLayout(new GridLayout(14, 0, 0, 0));

		jPanelMemoString.setBorder(new TitledBorder(null, "\u30E1\u30E2",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelMemoString);
		jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMemoString.add(jTextFieldMemoString);
		jPanel1.add(jLabelSpace0);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"\u5341\u9032\u7DEF\u5EA6\u7D4C\u5EA6\u304B\u3089\u5E73\u9762\u76F4\u89D2\u5EA7\u6A19\u7CFB\u3078\u5909\u63DB",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel1.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		// Toggling the conversion checkbox runs updateEnabled right away, so the coordinate-system
		// combo box follows the checkbox.
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EDEMOpenToDem0Panel.this.updateEnabled();
			}
		});
		jCheckBoxTransformToXy.setSelected(true);
		jPanelCoordSystemNumber.add(jCheckBoxTransformToXy, BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanel1.add(jLabelSpace1);

		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"\u70B9\u3092\u30B5\u30F3\u30D7\u30EA\u30F3\u30B0\u3059\u308B\uFF08\u30D5\u30A1\u30A4\u30EB\u306B\u8A18\u9332\u3055\u308C\u3066\u308B\u9806\uFF09",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel1.add(jPanelSamplingPitch);
		// The three sampling buttons fill three of the four cells in this row and leave the last
		// cell empty.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000001);
		jRadioButtonSamplingPitch000001.setSelected(true);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000001);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000005);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000005);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000025);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000025);

		jPanelDirectionLength.setBorder(new TitledBorder(null,
				"\u53C2\u7167\u70B9\u3092\u4E2D\u5FC3\u3068\u3059\u308B\u6B63\u65B9\u5F62\u5185\u306E\u307F",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelDirectionLength);
		jPanelDirectionLength.setLayout(new GridLayout(0, 4, 0, 0));

		// Toggling the rectangle checkbox runs updateEnabled, so the side-length field is enabled
		// only while the box is checked.
		jCheckBoxRectangRegion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EDEMOpenToDem0Panel.this.updateEnabled();
			}
		});
		jPanelDirectionLength.add(jCheckBoxRectangRegion);
		jCheckBoxRectangRegion.setText("矩形範囲　1辺の長さ(m)");
		jTextFieldRectangleRegion.setText("1000.0");
		jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDirectionLength.add(jTextFieldRectangleRegion);
		jPanel1.add(jLabelSpace2);

		// 点群の表示色（１色）
		jTextFieldPointColorSingle.setBackground(Color.CYAN);
		// The swatch cannot be typed into; its background colour is the value itself, changed only
		// by processColor or by loading settings.
		jTextFieldPointColorSingle.setEditable(false);
		jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.RIGHT);
		jButtonPointColorSingle.setText("表示色...");
		// The chooser button opens processColor, which replaces the swatch background only when a
		// colour is picked.
		jButtonPointColorSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EDEMOpenToDem0Panel.this.processColor();
			}
		});
		jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointColorSingle);
		jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
		jPanelPointColorSingle.add(jTextFieldPointColorSingle,
				BorderLayout.CENTER);
		jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
		// All four colour-mode radio buttons join this one group, so exactly one colour mode is
		// active once one has been selected.
		buttonGroupPointColor.add(jRadioButtonPointColorSingle);
		jRadioButtonPointColorSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EDEMOpenToDem0Panel.this.updateEnabled();
			}
		});
		jPanelPointColorSingle.add(jRadioButtonPointColorSingle,
				BorderLayout.WEST);

		// 点の表示色（同時に開くファイルのZ値の範囲で色分け）
		jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointColorHue0);
		jPanelPointColorHue0.setLayout(new BorderLayout());
		buttonGroupPointColor.add(jRadioButtonPointColorHue0);
		jRadioButtonPointColorHue0.setSelected(true);
		// Switching to Z-range colouring runs updateEnabled, which disables the single-colour and
		// elevation-range controls.
		jRadioButtonPointColorHue0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EDEMOpenToDem0Panel.this.updateEnabled();
			}
		});
		jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);

		// 点の表示色（標高値の範囲内で色分け）
		jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointColorHue1);
		// A four-column row that holds the radio button, the minimum Z field, the maximum Z field
		// and the tint-count combo box, in that order.
		jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupPointColor.add(jRadioButtonPointColorHue1);
		jRadioButtonPointColorHue1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EDEMOpenToDem0Panel.this.updateEnabled();
			}
		});
		jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
		jPanelPointColorHue1.add(jTextFieldHueMinZ);
		jTextFieldHueMaxZ.setText("100.0");
		jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHueMaxZ.setColumns(10);
		jPanelPointColorHue1.add(jTextFieldHueMaxZ);
		jPanelPointColorHue1.add(jComboBoxPointColorHue1);

		// 属性と精度で色分けする
		jPanelPointColorAttribute0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// This row shares the same colour button group but holds only the radio button, with no
		// fields to enable or disable.
		jPanel1.add(jPanelPointColorAttribute0);
		jPanelPointColorAttribute0.setLayout(new BorderLayout());
		buttonGroupPointColor.add(jRadioButtonPointColorAttribute0);
		jPanelPointColorAttribute0.add(jRadioButtonPointColorAttribute0, BorderLayout.WEST);

		jPanel1.add(jLabelSpace3);

		jPanelPointSize.setBorder(new TitledBorder(null,
				"\u8868\u793A\u3059\u308B\u30DD\u30A4\u30F3\u30C8\u306E\u30B5\u30A4\u30BA\uFF08\u30C9\u30C3\u30C8\uFF09",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelPointSize);
		// A single row of nine columns, one for each size button.
		jPanelPointSize.setLayout(new GridLayout(0, 9, 0, 0));
		buttonGroupPointSize.add(jRadioButtonPointSize01);
		jRadioButtonPointSize01.setSelected(true);
		jPanelPointSize.add(jRadioButtonPointSize01);
		buttonGroupPointSize.add(jRadioButtonPointSize02);
		jPanelPointSize.add(jRadioButtonPointSize02);
		buttonGroupPointSize.add(jRadioButtonPointSize03);
		jPanelPointSize.add(jRadioButtonPointSize03);
		buttonGroupPointSize.add(jRadioButtonPointSize04);
		jPanelPointSize.add(jRadioButtonPointSize04);
		buttonGroupPointSize.add(jRadioButtonPointSize05);
		jPanelPointSize.add(jRadioButtonPointSize05);
		buttonGroupPointSize.add(jRadioButtonPointSize06);
		jPanelPointSize.add(jRadioButtonPointSize06);
		buttonGroupPointSize.add(jRadioButtonPointSize07);
		jPanelPointSize.add(jRadioButtonPointSize07);
		buttonGroupPointSize.add(jRadioButtonPointSize08);
		jPanelPointSize.add(jRadioButtonPointSize08);
		buttonGroupPointSize.add(jRadioButtonPointSize09);
		jPanelPointSize.add(jRadioButtonPointSize09);
		jPanelShowBoxToCheckInfo.setBorder(new TitledBorder(null,
				"\u7BC4\u56F2\u306E\u77E9\u5F62\u8868\u793A",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanel1.add(jPanelShowBoxToCheckInfo);
		jPanelShowBoxToCheckInfo.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelShowBoxToCheckInfo.add(jCheckBoxShowBoxToCheckInfo);
		// The settings save, settings open and help buttons sit below the option grid, outside the
		// fourteen rows.
		JPanel jPanelSouth = new JPanel();
		jPanelCenter.add(jPanelSouth, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonInitSave);
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitOpen);
		jButtonInitOpen.setText("設定を開く");

		// ヘルプボタン
		JButton jButtonHelp = new JButton("ヘルプ");
		// The help key passed here is the class name string.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("EDEMOpenToDem0Panel");
			}
		});
		jPanelSouth.add(jButtonHelp);

		// Opening a settings file goes through processInitOpen, which replaces every control value
		// only when a file is chosen.
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ini ファイルを開く
				EDEMOpenToDem0Panel.this.processInitOpen();
			}
		});
		// Saving goes through processInitSave, which writes the current control values only when a
		// file is chosen.
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ini ファイルを保存
				EDEMOpenToDem0Panel.this.processInitSave();
			}
		});

	} // jbInit

	/**
	 * コンボボックスを初期化
	 */
	private void initComboBox() {
		// The nine entries are added in ascending order, so selected index i means i+1 tints;
		// getNnumberOfAltitudeTints depends on this order.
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
	 * 設定の読み込み（flagGetValue=true）または保存（false）
	 */
	void updateIni(boolean flagGetValue, File aFileInit) {

		// A new DialogInit is built on each call from the panel title and the action class name,
		// and it carries values between the controls and the settings.
		DialogInit dialogInit = new DialogInit(title, classNameAction);

		// When loading, the file is read before any control is touched, so that each updateIni
		// call below can copy values into the controls. With a null file, the no-argument readFile
		// is used instead.
		if (flagGetValue) {
			if (aFileInit == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(aFileInit.getAbsolutePath(), appMediator
						.getLandReport());
			}
		}

		// The shared file chooser is handled in the same direction as the controls, read from
		// settings when loading and written when saving.
		dialogInit.updateIniForOpen(jFileChooser, flagGetValue);

		// メモと座標変換
		dialogInit.updateIni(jTextFieldMemoString, "jTextFieldMemoString",
				flagGetValue);
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy",
				flagGetValue);

		dialogInit.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, flagGetValue);

		// サンプリングピッチ
		dialogInit.updateIni(jRadioButtonSamplingPitch000001,
				"jRadioButtonSamplingPitch000001", flagGetValue);
		dialogInit.updateIni(jRadioButtonSamplingPitch000005,
				"jRadioButtonSamplingPitch000005", flagGetValue);
		dialogInit.updateIni(jRadioButtonSamplingPitch000025,
				"jRadioButtonSamplingPitch000025", flagGetValue);

		dialogInit.updateIni(jCheckBoxRectangRegion, "jCheckBoxRectangRegion",
				flagGetValue);
		// This key differs from the field name, and settings already written use it, so renaming
		// the key would stop those values from loading.
		dialogInit.updateIni(jTextFieldRectangleRegion,
				"jTextFieldRectangleLength", flagGetValue);

		dialogInit.updateIni(jRadioButtonPointColorSingle,
				"jRadioButtonPointColorSingle", flagGetValue);
		// The single colour is persisted as the swatch's background colour rather than as text.
		dialogInit.updateIniBackgroundColor(jTextFieldPointColorSingle,
				"jTextFieldPointColorSingle", flagGetValue);

		dialogInit.updateIni(jRadioButtonPointColorHue0,
				"jRadioButtonPointColorHue0", flagGetValue);
		dialogInit.updateIni(jRadioButtonPointColorHue1,
				"jRadioButtonPointColorHue1", flagGetValue);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ",
				flagGetValue);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ",
				flagGetValue);
		dialogInit.updateIni(jComboBoxPointColorHue1,
				"jComboBoxPointColorHue1", null, flagGetValue);

		dialogInit.updateIni(jRadioButtonPointColorAttribute0, "jRadioButtonPointColorAttribute0", flagGetValue);

		dialogInit
				.updateIni(jRadioButtonPointSize01, "jRadioButtonPointSize01",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize02, "jRadioButtonPointSize02",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize03, "jRadioButtonPointSize03",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize04, "jRadioButtonPointSize04",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize05, "jRadioButtonPointSize05",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize06, "jRadioButtonPointSize06",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize07, "jRadioButtonPointSize07",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize08, "jRadioButtonPointSize08",
						flagGetValue);
		dialogInit
				.updateIni(jRadioButtonPointSize09, "jRadioButtonPointSize09",
						flagGetValue);

		dialogInit.updateIni(jCheckBoxShowBoxToCheckInfo,
				"jCheckBoxShowBoxToCheckInfo", flagGetValue);
		// When saving, the file is written only after every control has been copied in. When
		// loading, updateEnabled runs last so that enabled states match the restored selections
		// rather than the defaults.
		if (flagGetValue == false) {
			if (aFileInit == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(aFileInit.getAbsolutePath(), appMediator
						.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * enabledを更新する
	 */
	void updateEnabled() {
		// The coordinate-system combo box is usable only while conversion is checked.
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformToXy
				.isSelected());
		// A non-null first reference point is the test for having at least one. Without one, the
		// rectangle checkbox and its length field are both disabled, which makes isRectangleRegion
		// return false and makes checkValid skip the length check.
		if (appMediator.getReferencePoint(0) != null) {
			// 基準点が１点以上の場合は有効
			jCheckBoxRectangRegion.setEnabled(true);
			jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion
					.isSelected());
		} else {
			jCheckBoxRectangRegion.setEnabled(false);
			jTextFieldRectangleRegion.setEnabled(false);
		}

		// The swatch and its chooser button follow the single-colour radio button.
		jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle
				.isSelected());
		jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle
				.isSelected());

		// The Z range fields and the tint count matter only for elevation-range colouring, so they
		// follow that radio button.
		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1
				.isSelected());
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Only refreshes enabled states; these can change between showings because the
		// reference-point test reads the application's current state.
		updateEnabled();
	}

	/**
	 * 値をチェックする
	 */
	boolean checkValid(String msgTitle, AppMediator appMediator) {

		// The length is validated only while its field is enabled, meaning the rectangle box is
		// checked and a reference point exists; while the field is disabled, any text passes. The
		// length must parse as a positive number.
		if (jTextFieldRectangleRegion.isEnabled() == true
				&& SwingUtil.checkPositiveDouble(
						msgTitle,
						"矩形範囲　1辺の長さ(m)",
						jTextFieldRectangleRegion) == false) {
			return false;
		}
		return true;
	}

	/**
	 * 十進緯度経度を平面直角座標系へ変換
	 *
	 * @return 座標変換する場合はtrue
	 */
	boolean isTransformToXy() {
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * Index 0 maps to system 1, and index 8 to system 9. With no selection, getSelectedIndex
	 * returns -1, so the result is 0.
	 */
	int getCoordSystemNumber() {
		// コンボボックスは０から始まるので１プラスするとよい
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングピッチ取得
	 *
	 * @return サンプリングピッチ。例えば10の場合は、(10x10)に１点を表示する
	 */
	int getSamplingPitch() {
		// The buttons are checked in order; if none is selected, the method logs the case and
		// falls back to 10000.
		if (jRadioButtonSamplingPitch000001.isSelected() == true) {
			return 1;
		}
		if (jRadioButtonSamplingPitch000005.isSelected() == true) {
			return 5;
		}
		if (jRadioButtonSamplingPitch000025.isSelected() == true) {
			return 25;
		}
		ErrorLog.println("EDEMOpenToDem0Panel::getSamplingPitchPitch unknown");
		return 10000;
	}

	/**
	 * 矩形範囲を指定するかどうか
	 *
	 * @return 矩形範囲有効の場合にはtrue
	 */
	boolean isRectangleRegion() {
		// The box must be both enabled and selected. A checked box restored from settings is
		// therefore ignored while no reference point exists.
		if (jCheckBoxRectangRegion.isEnabled() == true
				&& jCheckBoxRectangRegion.isSelected() == true) {
			return true;
		}
		return false;
	}

	/**
	 * The text is parsed on each call by StringUtil.parseDouble; the positive-value check lives in
	 * checkValid, not here.
	 */
	double getRectangleRegion() {
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}

	/**
	 * 点の表示色：一色
	 */
	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	/**
	 * The colour lives only as the swatch background, which processColor and updateIni set.
	 */
	Color getPointColor() {
		return jTextFieldPointColorSingle.getBackground();
	}

	/**
	 * 点の表示色：同時に開くファイルのZ値の範囲で色分け
	 */
	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	/**
	 * 点の表示色：標高値の範囲内で色分け
	 */
	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	/**
	 * The current text is parsed on each call, and the defaults are 0.0 for the minimum and 100.0
	 * for the maximum.
	 */
	double getHueMinZ() {
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	/**
	 * 標高値で色分けする場合の段彩の回数
	 *
	 * @return 段彩の回数
	 */
	int getNnumberOfAltitudeTints() {
		// Following the order in initComboBox, index 0 means one tint and index 8 means nine. With
		// no selection, -1 gives 0.
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}

	/**
	 * 属性と精度で色分け
	 */
	boolean isPointColorAttribute0() {
		return jRadioButtonPointColorAttribute0.isSelected();
	}

	/**
	 * 点のサイズ
	 *
	 * @return 点のサイズ
	 */
	int getPointSize() {
		// The buttons are checked in order 1 to 9; if none is selected, the method logs the case
		// and returns size 1.
		if (jRadioButtonPointSize01.isSelected() == true) {
			return 1;
		}
		if (jRadioButtonPointSize02.isSelected() == true) {
			return 2;
		}
		if (jRadioButtonPointSize03.isSelected() == true) {
			return 3;
		}
		if (jRadioButtonPointSize04.isSelected() == true) {
			return 4;
		}
		if (jRadioButtonPointSize05.isSelected() == true) {
			return 5;
		}
		if (jRadioButtonPointSize06.isSelected() == true) {
			return 6;
		}
		if (jRadioButtonPointSize07.isSelected() == true) {
			return 7;
		}
		if (jRadioButtonPointSize08.isSelected() == true) {
			return 8;
		}
		if (jRadioButtonPointSize09.isSelected() == true) {
			return 9;
		}
		ErrorLog.println("EDEMOpenToDem0Panel::getPointSize unknown");
		return 1;
	}

	/**
	 * チェックリストにポイントを囲む範囲を表示するかどうか
	 *
	 * @return true:チェックリストに矩形範囲を表示する／false:表示しない
	 */
	boolean isShowBoxToCheckInfo() {
		return jCheckBoxShowBoxToCheckInfo.isSelected();
	}

	// イベント処理

	private void processInitSave() {
		// A null file, as when the save dialog is dismissed, leaves everything unchanged;
		// otherwise updateIni writes every control to the chosen file.
		File fileINI = DialogInit.getFileSave(title, this);
		if (fileINI != null) {
			updateIni(false, fileINI);
		}
	}

	private void processInitOpen() {
		// Loading a chosen file overwrites every control and then refreshes enabled states, both
		// through updateIni.
		File fileINI = DialogInit.getFileOpen(title, this);
		if (fileINI != null) {
			updateIni(true, fileINI);
		}
	}

	/**
	 * 点群の表示色選択
	 */
	private void processColor() {
		// カラー選択ダイアログの表示
		Color back = jTextFieldPointColorSingle.getBackground();
		// The current swatch colour seeds the chooser, whose parent is the application frame.
		// JColorChooser.showDialog returns null on cancel, which leaves the colour unchanged.
		Color res = JColorChooser.showDialog(appMediator.getLandFrame(), "色",
				back);
		// 選択が行われた場合は、選択された色に変更する
		if (res != null) {
			// テキストフィールドの背景色を変更する
			jTextFieldPointColorSingle.setBackground(res);

		}
	}

} // EDEMOpenToDem0Panel
