/*
 * Builds the options panel shown beside the save dialog when a SIMA layout is written as DXF: one
 * checkbox and layer-name field per output item, plus the scale and the text and circle sizes in
 * map millimetres. The caller first calls initialize to enable only the items the data has and to
 * preload the layout sizes, then checkContent to validate the entries, then getOptions to copy
 * layer names and real-world sizes into a DXFPlaceInfo. Items are indexed by the FIELD_, SURVEY_,
 * SMALL_, BIG_ and BASE_ constants, and an item not placed on the panel keeps null in all three
 * arrays.
 */
package ixdefen.file.sim;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.file.dxf.DXFPlaceInfo;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * SIMA配置図のDXF保存でファイル選択ダイアログに付けるパネル。
 * 出力する項目とそのレイヤ名、縮尺と文字・円の大きさ(図上mm)を指定する
 */
public class SIMSaveDxfPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 出力項目 */
	protected static final int FIELD_POLYLINE = 0;
	protected static final int FIELD_TEXT = 1;
	protected static final int FIELD_RECT = 2;
	protected static final int FIELD_AREA = 3;
	protected static final int SURVEY_CIRCLE = 4;
	protected static final int SURVEY_TEXT = 5;
	protected static final int SMALL_POLYLINE = 6;
	protected static final int SMALL_TEXT = 7;
	protected static final int BIG_POLYLINE = 8;
	protected static final int BIG_TEXT = 9;
	protected static final int BASE_CIRCLE = 10;
	protected static final int BASE_TEXT = 11;

	/** 出力項目の数 */
	private static final int ITEM_COUNT = 12;

	/** 出力項目の名称(既定のレイヤ名も同じ) */
	private final String[] itemName = new String[ITEM_COUNT];

	/** 出力項目のチェックボックス(パネルにない項目はnull) */
	private final JCheckBox[] jCheckBoxItem = new JCheckBox[ITEM_COUNT];
	/** 出力項目のレイヤ名 */
	private final JTextField[] jTextFieldLayer = new JTextField[ITEM_COUNT];

	/** 縮尺 */
	private final JLabel jLabelScale = new JLabel("縮尺 1/");
	/**
	 * Holds the denominator only, so 500 means 1/500; getOptions divides it by 1000 to turn map
	 * millimetres into metres.
	 */
	private final JTextField jTextFieldScale = new JTextField("500");
	/** 文字幅 */
	private final JLabel jLabelTextWidth = new JLabel("文字幅(mm)");
	private final JTextField jTextFieldTextWidth = new JTextField("2.0");
	/** 文字高さ */
	private final JLabel jLabelTextHeight = new JLabel("文字高さ(mm)");
	private final JTextField jTextFieldTextHeight = new JTextField("2.0");
	/** 円の半径 */
	private final JLabel jLabelRadius = new JLabel("円の半径(mm)");
	/**
	 * One radius is used for both survey-point and base-point circles.
	 */
	private final JTextField jTextFieldRadius = new JTextField("0.5");

	/**
	 * 画地、地番、地番枠、面積、単独点、点名称を選べるパネル
	 */
	public SIMSaveDxfPanel() {
		// Only these six items are placed, so the SMALL_, BIG_ and BASE_ slots stay null and
		// getOptions hands null for their layers.
		this(new int[] {FIELD_POLYLINE, FIELD_TEXT, FIELD_RECT, FIELD_AREA, SURVEY_CIRCLE, SURVEY_TEXT},
				new String[] {"画地", "地番", "地番枠", "面積", "単独点", "点名称"});
	}

	/**
	 * @param items パネルに置く出力項目
	 * @param names 出力項目の名称(既定のレイヤ名も同じ)
	 */
	protected SIMSaveDxfPanel(int[] items, String[] names) {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new BorderLayout());

		// 出力項目とレイヤ名
		JPanel jPanelLayer = new JPanel(new GridLayout(0, 2, 2, 2));
		jPanelLayer.setBorder(BorderFactory.createTitledBorder("出力項目とレイヤ名"));
		// items and names are parallel arrays, and names[i] is both the checkbox label and the
		// initial layer name of item items[i].
		for (int i = 0; i < items.length; i++) {
			// Every item starts checked.
			final JCheckBox jCheckBox = new JCheckBox(names[i], true);
			final JTextField jTextField = new JTextField(names[i]);
			// チェックを外すとレイヤ名は入力できない
			jCheckBox.addItemListener(e -> jTextField.setEnabled(jCheckBox.isSelected() && jCheckBox.isEnabled()));
			jPanelLayer.add(jCheckBox);
			jPanelLayer.add(jTextField);
			// Storing by item constant rather than by loop index lets getLayer and setItemEnabled
			// find an item whatever order it was added in.
			itemName[items[i]] = names[i];
			jCheckBoxItem[items[i]] = jCheckBox;
			jTextFieldLayer[items[i]] = jTextField;
		}
		this.add(jPanelLayer, BorderLayout.CENTER);

		// 大きさ
		JPanel jPanelSize = new JPanel(new GridLayout(0, 2, 2, 2));
		jPanelSize.setBorder(BorderFactory.createTitledBorder("大きさ"));
		jPanelSize.add(jLabelScale);
		jPanelSize.add(jTextFieldScale);
		jPanelSize.add(jLabelTextWidth);
		jPanelSize.add(jTextFieldTextWidth);
		jPanelSize.add(jLabelTextHeight);
		jPanelSize.add(jTextFieldTextHeight);
		jPanelSize.add(jLabelRadius);
		jPanelSize.add(jTextFieldRadius);
		this.add(jPanelSize, BorderLayout.SOUTH);
	}

	/**
	 * 出力項目を選べるかを設定する
	 */
	protected void setItemEnabled(int item, boolean isEnabled) {
		// Items not placed on this panel are ignored.
		if (jCheckBoxItem[item] != null) {
			jCheckBoxItem[item].setEnabled(isEnabled);
			// The layer field follows both flags, as the item listener does, so an unchecked or
			// disabled item never accepts a layer name.
			jTextFieldLayer[item].setEnabled(isEnabled && jCheckBoxItem[item].isSelected());
		}
	}

	/**
	 * 地番配置の縮尺と文字の大きさを設定する(0以下の値は変えない)
	 */
	protected void setSize(int mapScale, double textWidth, double textHeight) {
		// Zero or negative values keep the current text, so a layout without saved sizes leaves
		// the defaults 500, 2.0 and 2.0 in place.
		if (mapScale > 0) {
			jTextFieldScale.setText(Integer.toString(mapScale));
		}
		if (textWidth > 0.0) {
			jTextFieldTextWidth.setText(Double.toString(textWidth));
		}
		if (textHeight > 0.0) {
			jTextFieldTextHeight.setText(Double.toString(textHeight));
		}
	}

	/**
	 * データの有無と地番配置の設定でパネルを初期化する
	 * @param hasField 画地がある
	 * @param hasPlaced 地番を配置済みの画地がある
	 * @param hasPoint 単独点がある
	 * @param mapScale 地番配置の縮尺
	 * @param textWidth 地番配置の文字幅(mm)
	 * @param textHeight 地番配置の文字高さ(mm)
	 */
	public void initialize(boolean hasField, boolean hasPlaced, boolean hasPoint, int mapScale, double textWidth, double textHeight) {
		// Text, frame and area all depend on a placed lot number, so they share hasPlaced, while
		// single points and their names share hasPoint.
		setItemEnabled(FIELD_POLYLINE, hasField);
		setItemEnabled(FIELD_TEXT, hasPlaced);
		setItemEnabled(FIELD_RECT, hasPlaced);
		setItemEnabled(FIELD_AREA, hasPlaced);
		setItemEnabled(SURVEY_CIRCLE, hasPoint);
		setItemEnabled(SURVEY_TEXT, hasPoint);
		// Sizes are set after the items are enabled or disabled; the radius field is never changed
		// here.
		setSize(mapScale, textWidth, textHeight);
	}

	/**
	 * 入力内容をチェックする
	 * @param title 警告の題名
	 * @return 正しければtrue
	 */
	public boolean checkContent(String title) {
		boolean any = false;
		// Only items that getLayer reports as chosen (present, enabled and checked) have their
		// layer field checked, and the first one that fails stops the whole check.
		for (int i = 0; i < ITEM_COUNT; i++) {
			if (getLayer(i) != null) {
				if (SwingUtil.checkString(title, itemName[i] + "のレイヤ名", jTextFieldLayer[i]) == false) {
					return false;
				}
				any = true;
			}
		}
		// Reached when every item is unchecked or disabled, for example after initialize with all
		// three data flags false.
		if (any == false) {
			SwingUtil.doWarning(title, "出力する項目がありません", this);
			return false;
		}
		// The && chain stops at the first size field that fails, so the later fields are not
		// checked.
		return SwingUtil.checkPositiveInt(title, jLabelScale, jTextFieldScale, false)
				&& SwingUtil.checkPositiveDouble(title, jLabelTextWidth.getText(), jTextFieldTextWidth)
				&& SwingUtil.checkPositiveDouble(title, jLabelTextHeight.getText(), jTextFieldTextHeight)
				&& SwingUtil.checkPositiveDouble(title, jLabelRadius.getText(), jTextFieldRadius);
	}

	/**
	 * 選んだ項目のレイヤ名(選ばない項目はnull)と、実寸(m)の文字・円の大きさを設定する
	 */
	public void getOptions(DXFPlaceInfo dxfPlaceInfo) {
		// Expects checkContent to have passed, because the size texts are parsed here without
		// further checks.
		dxfPlaceInfo.layerFieldPolyline = getLayer(FIELD_POLYLINE);
		dxfPlaceInfo.layerFieldText = getLayer(FIELD_TEXT);
		dxfPlaceInfo.layerFieldRect = getLayer(FIELD_RECT);
		dxfPlaceInfo.layerFieldArea = getLayer(FIELD_AREA);
		dxfPlaceInfo.layerSurveyCircle = getLayer(SURVEY_CIRCLE);
		dxfPlaceInfo.layerSurveyText = getLayer(SURVEY_TEXT);
		dxfPlaceInfo.layerSmallPolyline = getLayer(SMALL_POLYLINE);
		dxfPlaceInfo.layerSmallText = getLayer(SMALL_TEXT);
		dxfPlaceInfo.layerBigPolyline = getLayer(BIG_POLYLINE);
		dxfPlaceInfo.layerBigText = getLayer(BIG_TEXT);
		dxfPlaceInfo.layerBaseCircle = getLayer(BASE_CIRCLE);
		dxfPlaceInfo.layerBaseText = getLayer(BASE_TEXT);
		// 図上mmを実寸mにする
		double scale = StringUtil.parseInt(jTextFieldScale.getText()) / 1000.0;
		// Example: scale 500 gives 0.5, so text 2.0 mm becomes 1.0 m and radius 0.5 mm becomes
		// 0.25 m.
		dxfPlaceInfo.realWidth = StringUtil.parseDouble(jTextFieldTextWidth.getText()) * scale;
		dxfPlaceInfo.realHeight = StringUtil.parseDouble(jTextFieldTextHeight.getText()) * scale;
		dxfPlaceInfo.realSurveyRadius = StringUtil.parseDouble(jTextFieldRadius.getText()) * scale;
		// The base-point circle reuses the survey radius, since the panel has no field of its own
		// for it.
		dxfPlaceInfo.realBaseRadius = dxfPlaceInfo.realSurveyRadius;
	}

	/**
	 * 選ばれた項目のレイヤ名。パネルにない項目と選ばれない項目はnull
	 */
	private String getLayer(int item) {
		JCheckBox jCheckBox = jCheckBoxItem[item];
		// Because isEnabled is checked, an item disabled by initialize yields null even if its box
		// is still ticked.
		if (jCheckBox != null && jCheckBox.isEnabled() && jCheckBox.isSelected()) {
			// Surrounding spaces are removed, so a field holding only blanks gives an empty name.
			return jTextFieldLayer[item].getText().trim();
		}
		return null;
	}
}
