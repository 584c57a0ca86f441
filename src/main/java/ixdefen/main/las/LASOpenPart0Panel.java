/*
 * Builds the settings panel attached to a file chooser for opening LAS files: coordinate
 * conversion, sampling rate, an optional square region, the point colouring mode, point size and a
 * bounding-box option. The constructor must run jbInit, then initComboBox, then updateIni(true,
 * ...), so that the loaded indices land in combo boxes that already hold their items. Every widget
 * is persisted through DialogInit under a key equal to its field name, both by updateIni and by
 * the save and open buttons. After reading, and through one shared listener on the controlling
 * check boxes and radio buttons, updateEnabled keeps dependent fields enabled only when they
 * apply. The caller checks checkValid and then reads the choices through the getters.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * LAS(.las)ファイルを開くための、パラメータ設定パネル (ファイル選択ダイアログの付属パネル)
 */
class LASOpenPart0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** パネルの種類名 */
	private String title;
	/** このパネルを起動したクラスの名称 */
	private String classNameAction;
	/** JFileChooserのオブジェクト */
	private JFileChooser jFileChooser;
	/** メディエーター */
	private AppMediator appMediator;

	/** 緯度経度から平面直角座標に変換 */
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換");
	/** 平面直角座標系番号 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();

	/** サンプリング */
	private final JRadioButton jRadioButtonSampling001 = new JRadioButton("1/1");
	/**
	 * The seven sampling buttons share one group, so at most one is selected; getSamplingPitch
	 * turns the selected label 1/n into n.
	 */
	private final JRadioButton jRadioButtonSampling002 = new JRadioButton("1/2");
	private final JRadioButton jRadioButtonSampling005 = new JRadioButton("1/5");
	private final JRadioButton jRadioButtonSampling010 = new JRadioButton("1/10");
	private final JRadioButton jRadioButtonSampling020 = new JRadioButton("1/20");
	private final JRadioButton jRadioButtonSampling050 = new JRadioButton("1/50");
	private final JRadioButton jRadioButtonSampling100 = new JRadioButton("1/100");
	/**
	 * This group holds only the sampling buttons and is separate from the colour group.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	/** 参照点を中心とする正方形内のみ */
	private final JCheckBox jCheckBoxRectangleRegion = new JCheckBox("矩形範囲　1辺の長さ(m)");
	/**
	 * Holds the square's side length as text; checkValid requires a positive number only while the
	 * field is enabled.
	 */
	private final JTextField jTextFieldRectangleRegion = new JTextField("1000.0");

	/** 点の表示色 */
	private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
	/**
	 * These radio buttons, together with the single-colour and elevation-range buttons added
	 * further down, form one ten-button group.
	 */
	private final JRadioButton jRadioButtonPointColorOriginal = new JRadioButton("LASのRGB値、またはグレー");
	private final JRadioButton jRadioButtonPointColorIntensity = new JRadioButton("反射強度(グレー)");
	private final JRadioButton jRadioButtonPointColorIntensityHue1 = new JRadioButton("反射強度(彩度)");
	private final JRadioButton jRadioButtonPointColorIntensityHue2 = new JRadioButton("反射強度(彩度 低い値を広げる)");
	private final JRadioButton jRadioButtonColorClassification = new JRadioButton("クラス分類");
	private final JRadioButton jRadioButtonColorReturnNumber = new JRadioButton("リターン番号");
	private final JRadioButton jRadioButtonPointColorOrder0 = new JRadioButton("計測順");
	private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
	/**
	 * This field serves as a colour swatch: its background colour is the stored value, saved by
	 * updateIniBackgroundColor and returned by getPointColor.
	 */
	private final JTextField jTextFieldPointColorSingle = new JTextField();
	private final JButton jButtonPointColorSingle = new JButton("表示色...");
	/**
	 * Colours points over the Z range of the LAS files opened together, so it has no range fields
	 * of its own.
	 */
	private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くLASのZ値の範囲で色分けする）");
	private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
	/**
	 * The minimum and maximum elevation for the elevation-range mode; checkValid requires min <
	 * max only when that mode is selected.
	 */
	private final JTextField jTextFieldHueMinZ = new JTextField("0.0");
	private final JTextField jTextFieldHueMaxZ = new JTextField("100.0");
	/**
	 * Filled by initComboBox with tint counts 1 to 9; the selected index plus one is the count.
	 */
	private final JComboBox<String> jComboBoxPointColorHue1 = new JComboBox<String>();

	/** 点の表示サイズ(ドット) */
	private final JComboBox<String> jComboBoxPointSize = new JComboBox<String>();

	/** 包囲直方体を表示する */
	private final JCheckBox jCheckBoxShowBoundingBox = new JCheckBox("LASの範囲の直方体をチェックリストに表示する");

	/**
	 * Save writes the current widgets to a user-chosen settings file, and open reads one back;
	 * neither writes to the default settings.
	 */
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * コンストラクタ
	 * @param title パネルの種類名 (メニュー名)
	 * @param classNameAction このパネルを起動したクラスの名称
	 * @param file 設定ファイル (null の場合 既定の設定)
	 * @param jFileChooser JFileChooserのオブジェクト
	 * @param appMediator メディエーター
	 */
	LASOpenPart0Panel(String title, String classNameAction, File file, JFileChooser jFileChooser,
			AppMediator appMediator) {
		// All four fields must be set before jbInit and updateIni run, because both use title,
		// classNameAction, jFileChooser and appMediator.
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			// A layout failure is only printed, and construction continues with whatever widgets
			// were attached.
			e.printStackTrace();
		}
		initComboBox();
		// コンボボックスに項目が入ってから設定を読む
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel jPanelMain = new JPanel();
		jPanelMain.setLayout(new BorderLayout(0, 0));
		add(jPanelMain);
		JPanel jPanelRows = new JPanel();
		jPanelRows.setLayout(new BoxLayout(jPanelRows, BoxLayout.Y_AXIS));
		jPanelMain.add(jPanelRows, BorderLayout.CENTER);

		// One listener instance is shared by every control that changes which other fields apply,
		// and it recomputes all enable states at once.
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};

		// 座標
		JPanel jPanelTransform = new JPanel(new BorderLayout(0, 0));
		jPanelTransform.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTransform.add(jCheckBoxTransformBlToXy, BorderLayout.WEST);
		jPanelTransform.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		// Only the check box is wired; the combo box itself changes no enable state.
		jCheckBoxTransformBlToXy.addActionListener(enabler);
		jPanelRows.add(jPanelTransform);

		// サンプリング
		JPanel jPanelSamplingPitch = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelSamplingPitch.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JRadioButton[] samplings = {jRadioButtonSampling001, jRadioButtonSampling002, jRadioButtonSampling005,
			jRadioButtonSampling010, jRadioButtonSampling020, jRadioButtonSampling050, jRadioButtonSampling100};
		for (int i = 0; i < samplings.length; i++) {
			buttonGroupSamplingPitch.add(samplings[i]);
			jPanelSamplingPitch.add(samplings[i]);
		}
		// Default used before settings are loaded; a value read by updateIni replaces it.
		jRadioButtonSampling001.setSelected(true);
		jPanelRows.add(jPanelSamplingPitch);

		// 矩形範囲
		JPanel jPanelRectangleRegion = new JPanel(new GridLayout(1, 2, 0, 0));
		jPanelRectangleRegion.setBorder(new TitledBorder(null, "参照点を中心とする正方形内のみ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxRectangleRegion.addActionListener(enabler);
		jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRectangleRegion.add(jCheckBoxRectangleRegion);
		jPanelRectangleRegion.add(jTextFieldRectangleRegion);
		jPanelRows.add(jPanelRectangleRegion);

		// 点の表示色
		JPanel jPanelPointColor = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelPointColor.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The eight simple modes sit in a two-column grid, while the single-colour and
		// elevation-range modes each get their own row because they carry extra controls.
		JRadioButton[] colors = {jRadioButtonPointColorOriginal, jRadioButtonPointColorIntensity,
			jRadioButtonPointColorIntensityHue1, jRadioButtonPointColorIntensityHue2,
			jRadioButtonColorClassification, jRadioButtonColorReturnNumber,
			jRadioButtonPointColorOrder0, jRadioButtonPointColorHue0};
		for (int i = 0; i < colors.length; i++) {
			buttonGroupPointColor.add(colors[i]);
			colors[i].addActionListener(enabler);
			jPanelPointColor.add(colors[i]);
		}
		jRadioButtonPointColorOriginal.setSelected(true);
		jPanelRows.add(jPanelPointColor);

		JPanel jPanelPointColorSingle = new JPanel(new BorderLayout(0, 0));
		// Added to the colour group here and not in the loop above, so it stays mutually exclusive
		// with the grid buttons while being laid out on a separate row.
		buttonGroupPointColor.add(jRadioButtonPointColorSingle);
		jRadioButtonPointColorSingle.addActionListener(enabler);
		// Cyan is the single colour until settings or the colour chooser replace it.
		jTextFieldPointColorSingle.setBackground(Color.cyan);
		// 色はボタンで選ぶ
		jTextFieldPointColorSingle.setEditable(false);
		jButtonPointColorSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonPointColor();
			}
		});
		jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
		jPanelPointColorSingle.add(jTextFieldPointColorSingle, BorderLayout.CENTER);
		jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
		jPanelRows.add(jPanelPointColorSingle);

		JPanel jPanelPointColorHue1 = new JPanel(new GridLayout(1, 4, 0, 0));
		// Joins the same colour group as the grid buttons, for the same reason as the
		// single-colour button.
		buttonGroupPointColor.add(jRadioButtonPointColorHue1);
		jRadioButtonPointColorHue1.addActionListener(enabler);
		jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
		jPanelPointColorHue1.add(jTextFieldHueMinZ);
		jPanelPointColorHue1.add(jTextFieldHueMaxZ);
		jPanelPointColorHue1.add(jComboBoxPointColorHue1);
		jPanelRows.add(jPanelPointColorHue1);

		// 点の表示サイズ
		JPanel jPanelPointSize = new JPanel(new GridLayout(1, 4, 0, 0));
		jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPointSize.add(jComboBoxPointSize);
		jPanelRows.add(jPanelPointSize);

		// その他
		JPanel jPanelMisc = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelMisc.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMisc.add(jCheckBoxShowBoundingBox);
		jPanelRows.add(jPanelMisc);

		JPanel jPanelButtons = new JPanel();
		jPanelButtons.add(jButtonInitSave);
		jPanelButtons.add(jButtonInitOpen);
		jPanelButtons.add(jButtonHelp);
		jPanelMain.add(jPanelButtons, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string is the key passed to the help lookup for this panel.
				DialogHelp.processHelp("LASOpenPart0Panel");
			}
		});
	}

	private void initComboBox() {
		// Must run before updateIni reads settings, since stored selections refer to positions in
		// these lists.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Both lists get the items 1 to 9, so index 0 means size 1 or one tint, and index 8 means
		// 9.
		for (int i = 1; i <= 9; i++) {
			jComboBoxPointSize.addItem("" + i);
			jComboBoxPointColorHue1.addItem("段彩の回数=" + i);
		}
	}

	/**
	 * 設定の読み書き
	 * @param isRead trueの場合 設定を読んでパネルに反映する、falseの場合 パネルの値を保存する
	 * @param file 設定ファイル (null の場合 既定の設定)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call and keyed by title and classNameAction, so this
		// panel's keys are kept apart from other dialogs' keys.
		DialogInit dialogInit = new DialogInit(title, classNameAction);
		if (isRead) {
			// A null file means the default settings location; a given file is read by absolute
			// path, and the land report from the mediator is also passed in.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Also carries the file chooser's own state through the same read or write pass.
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", isRead);
		dialogInit.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", isRead);
		dialogInit.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", isRead);
		dialogInit.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", isRead);
		dialogInit.updateIni(jRadioButtonSampling020, "jRadioButtonSampling020", isRead);
		dialogInit.updateIni(jRadioButtonSampling050, "jRadioButtonSampling050", isRead);
		dialogInit.updateIni(jRadioButtonSampling100, "jRadioButtonSampling100", isRead);
		dialogInit.updateIni(jCheckBoxRectangleRegion, "jCheckBoxRectangleRegion", isRead);
		dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleRegion", isRead);
		dialogInit.updateIni(jRadioButtonPointColorOriginal, "jRadioButtonPointColorOriginal", isRead);
		dialogInit.updateIni(jRadioButtonPointColorIntensity, "jRadioButtonPointColorIntensity", isRead);
		dialogInit.updateIni(jRadioButtonPointColorIntensityHue1, "jRadioButtonPointColorIntensityHue1", isRead);
		dialogInit.updateIni(jRadioButtonPointColorIntensityHue2, "jRadioButtonPointColorIntensityHue2", isRead);
		dialogInit.updateIni(jRadioButtonColorClassification, "jRadioButtonColorClassification", isRead);
		dialogInit.updateIni(jRadioButtonColorReturnNumber, "jRadioButtonColorReturnNumber", isRead);
		dialogInit.updateIni(jRadioButtonPointColorOrder0, "jRadioButtonPointColorOrder0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", isRead);
		// Persists the swatch's background colour rather than its text, which is never used.
		dialogInit.updateIniBackgroundColor(jTextFieldPointColorSingle, "jTextFieldPointColorSingle", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", isRead);
		dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", isRead);
		dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", isRead);
		dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", isRead);
		dialogInit.updateIni(jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, isRead);
		dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, isRead);
		dialogInit.updateIni(jCheckBoxShowBoundingBox, "jCheckBoxShowBoundingBox", isRead);
		// When writing, the values gathered above are only stored once every key has been
		// collected, either to the default location or to the chosen file.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After reading, the enable states are recomputed so that they match the selections
			// just loaded, which change no listener.
			updateEnabled();
		}
	}

	/**
	 * 各項目の有効／無効を更新します
	 */
	void updateEnabled() {
		// The combo box is usable only while lat/long-to-plane conversion is checked.
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());
		// 正方形の中心は参照点 0 なので、参照点がない場合は指定できない
		boolean hasReference = appMediator.getReferencePoint(0) != null;
		// Queried again on every call, so a reference point added or removed since construction is
		// picked up the next time this runs.
		jCheckBoxRectangleRegion.setEnabled(hasReference);
		// The side-length field needs both a reference point and the check box; if either is
		// missing, checkValid also skips it.
		jTextFieldRectangleRegion.setEnabled(hasReference && jCheckBoxRectangleRegion.isSelected());
		jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
		// The min, max and tint-count controls apply only to the elevation-range colour mode.
		jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
		jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
	}

	/**
	 * 初期設定
	 */
	void initialize() {
		// Gives the caller a way to refresh enable states, for example after reference point 0 has
		// changed since construction.
		updateEnabled();
	}

	/**
	 * 入力値の検証
	 * @param titleDialog タイトル
	 * @param appMediator メディエーター
	 * @return 不正な値がある場合 false
	 */
	boolean checkValid(String titleDialog, AppMediator appMediator) {
		// Checks only the fields that will be used; e.g. with no reference point the side length
		// is disabled, so text such as "abc" passes.
		if (jTextFieldRectangleRegion.isEnabled()
				&& !SwingUtil.checkPositiveDouble(titleDialog, "矩形範囲　1辺の長さ(m)", jTextFieldRectangleRegion)) {
			return false;
		}
		// The elevation range is checked only in its own colour mode; the order is the min format,
		// then the max format, then their relation, and the first failure stops.
		if (jRadioButtonPointColorHue1.isSelected()) {
			if (!SwingUtil.checkDouble(titleDialog, "彩度の最小の標高", jTextFieldHueMinZ)) {
				return false;
			}
			if (!SwingUtil.checkDouble(titleDialog, "彩度の最大の標高", jTextFieldHueMaxZ)) {
				return false;
			}
			// Both parses are reached only after the two format checks pass; equal values such as
			// 100.0 and 100.0 are rejected as well as an inverted range.
			if (getHueMinZ() >= getHueMaxZ()) {
				// The warning goes through the mediator passed as a parameter, not the field.
				appMediator.showWarningDialog(titleDialog, "彩度の最小の標高が最大の標高以上です");
				return false;
			}
		}
		return true;
	}

	/**
	 * 緯度経度から平面直角座標に変換する場合 true
	 * @return boolean
	 */
	boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * 平面直角座標系番号 (1から)
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Returns the selected position plus one, so the first list item maps to 1.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * サンプリングピッチ (1/nのn)
	 * @return int
	 */
	int getSamplingPitch() {
		// Buttons are tested from finest to coarsest; the group allows at most one to be selected,
		// so the order only matters if none is.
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
		}
		// Reached only when none of the seven buttons is selected; the miss is logged and the
		// method falls back to 1, meaning every point.
		ErrorLog.println("LASOpenPart0Panel::getSamplingPitch unknown");
		return 1;
	}

	/**
	 * 参照点を中心とする正方形内のみの場合 true (参照点がない場合は false)
	 * @return boolean
	 */
	boolean isRectangleRegion() {
		// Requiring enabled as well means a check box still ticked from loaded settings is ignored
		// when reference point 0 does not exist.
		return jCheckBoxRectangleRegion.isEnabled() && jCheckBoxRectangleRegion.isSelected();
	}

	/**
	 * 矩形範囲 1辺の長さ(m)
	 * @return double
	 */
	double getRectangleRegion() {
		// The text is parsed without checks here; checkValid has vetted it only when the field was
		// enabled.
		return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
	}

	/**
	 * LASのRGB値(無ければグレー)の場合 true
	 * @return boolean
	 */
	boolean isPointColorOriginal() {
		return jRadioButtonPointColorOriginal.isSelected();
	}

	/**
	 * 反射強度のグレーの場合 true
	 * @return boolean
	 */
	boolean isPointColorIntensity() {
		return jRadioButtonPointColorIntensity.isSelected();
	}

	/**
	 * 反射強度の彩度の場合 true
	 * @return boolean
	 */
	boolean isPointColorIntensityHue1() {
		return jRadioButtonPointColorIntensityHue1.isSelected();
	}

	/**
	 * 反射強度の彩度(低い値を広げる)の場合 true
	 * @return boolean
	 */
	boolean isPointColorIntensityHue2() {
		return jRadioButtonPointColorIntensityHue2.isSelected();
	}

	/**
	 * クラス分類の色の場合 true
	 * @return boolean
	 */
	boolean isColorClassification() {
		return jRadioButtonColorClassification.isSelected();
	}

	/**
	 * リターン番号の色の場合 true
	 * @return boolean
	 */
	boolean isColorReturnNumber() {
		return jRadioButtonColorReturnNumber.isSelected();
	}

	/**
	 * 計測順の色の場合 true
	 * @return boolean
	 */
	boolean isPointColorOrder0() {
		return jRadioButtonPointColorOrder0.isSelected();
	}

	/**
	 * １色の場合 true
	 * @return boolean
	 */
	boolean isPointColorSingle() {
		return jRadioButtonPointColorSingle.isSelected();
	}

	/**
	 * １色の表示色
	 * @return Color
	 */
	Color getPointColor() {
		// The colour lives in the swatch's background, set by the colour chooser or by loaded
		// settings.
		return jTextFieldPointColorSingle.getBackground();
	}

	/**
	 * 彩度(同時に開くLASのZ値の範囲)の場合 true
	 * @return boolean
	 */
	boolean isPointColorHue0() {
		return jRadioButtonPointColorHue0.isSelected();
	}

	/**
	 * 彩度(標高値の範囲内)の場合 true
	 * @return boolean
	 */
	boolean isPointColorHue1() {
		return jRadioButtonPointColorHue1.isSelected();
	}

	/**
	 * 彩度の最小の標高
	 * @return double
	 */
	double getHueMinZ() {
		// As with getHueMaxZ, checkValid validates this only in the elevation-range mode, so other
		// callers should ask isPointColorHue1 first.
		return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
	}

	/**
	 * 彩度の最大の標高
	 * @return double
	 */
	double getHueMaxZ() {
		return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
	}

	/**
	 * 段彩の回数
	 * @return int
	 */
	int getNnumberOfAltitudeTints() {
		// The selected item "段彩の回数=n" sits at index n-1, so adding one gives n.
		return jComboBoxPointColorHue1.getSelectedIndex() + 1;
	}

	/**
	 * 点の表示サイズ(ドット)
	 * @return int
	 */
	int getPointSize() {
		// The items are "1" to "9" in order, so index plus one equals the item's number.
		return jComboBoxPointSize.getSelectedIndex() + 1;
	}

	/**
	 * LASの範囲の直方体を表示する場合 true
	 * @return boolean
	 */
	boolean isShowBoundingBox() {
		return jCheckBoxShowBoundingBox.isSelected();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result, such as a cancelled file dialog, leaves everything unchanged.
		File file = DialogInit.getFileSave(title, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(title, this);
		if (file != null) {
			// Loading reapplies every widget and then recomputes enable states through updateIni.
			updateIni(true, file);
		}
	}

	/**
	 * 表示色ボタンの処理
	 */
	private void processButtonPointColor() {
		// JColorChooser opens on the current swatch colour and returns null on cancel, in which
		// case the swatch keeps its colour.
		Color color = JColorChooser.showDialog(appMediator.getLandFrame(), "色", jTextFieldPointColorSingle.getBackground());
		if (color != null) {
			jTextFieldPointColorSingle.setBackground(color);
		}
	}
}
