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

	/** 画地 */
	private final JCheckBox jCheckBoxFieldPolyline = new JCheckBox("画地");
	private final JTextField jTextFieldFieldPolyline = new JTextField("画地");
	/** 地番 */
	private final JCheckBox jCheckBoxFieldText = new JCheckBox("地番");
	private final JTextField jTextFieldFieldText = new JTextField("地番");
	/** 地番の枠 */
	private final JCheckBox jCheckBoxFieldRect = new JCheckBox("地番の枠");
	private final JTextField jTextFieldFieldRect = new JTextField("地番枠");
	/** 面積 */
	private final JCheckBox jCheckBoxFieldArea = new JCheckBox("面積");
	private final JTextField jTextFieldFieldArea = new JTextField("面積");
	/** 単独点の円 */
	private final JCheckBox jCheckBoxSurveyCircle = new JCheckBox("単独点");
	private final JTextField jTextFieldSurveyCircle = new JTextField("単独点");
	/** 単独点の点名称 */
	private final JCheckBox jCheckBoxSurveyText = new JCheckBox("点名称");
	private final JTextField jTextFieldSurveyText = new JTextField("点名称");

	/** 縮尺 */
	private final JLabel jLabelScale = new JLabel("縮尺 1/");
	private final JTextField jTextFieldScale = new JTextField("500");
	/** 文字幅 */
	private final JLabel jLabelTextWidth = new JLabel("文字幅(mm)");
	private final JTextField jTextFieldTextWidth = new JTextField("2.0");
	/** 文字高さ */
	private final JLabel jLabelTextHeight = new JLabel("文字高さ(mm)");
	private final JTextField jTextFieldTextHeight = new JTextField("2.0");
	/** 円の半径 */
	private final JLabel jLabelRadius = new JLabel("円の半径(mm)");
	private final JTextField jTextFieldRadius = new JTextField("0.5");

	public SIMSaveDxfPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new BorderLayout());

		// 出力項目とレイヤ名
		JPanel jPanelLayer = new JPanel(new GridLayout(0, 2, 2, 2));
		jPanelLayer.setBorder(BorderFactory.createTitledBorder("出力項目とレイヤ名"));
		addRow(jPanelLayer, jCheckBoxFieldPolyline, jTextFieldFieldPolyline);
		addRow(jPanelLayer, jCheckBoxFieldText, jTextFieldFieldText);
		addRow(jPanelLayer, jCheckBoxFieldRect, jTextFieldFieldRect);
		addRow(jPanelLayer, jCheckBoxFieldArea, jTextFieldFieldArea);
		addRow(jPanelLayer, jCheckBoxSurveyCircle, jTextFieldSurveyCircle);
		addRow(jPanelLayer, jCheckBoxSurveyText, jTextFieldSurveyText);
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
	 * チェックボックスとレイヤ名の行を加える。チェックを外すとレイヤ名は入力できない
	 */
	private static void addRow(JPanel panel, final JCheckBox jCheckBox, final JTextField jTextField) {
		jCheckBox.setSelected(true);
		jCheckBox.addItemListener(e -> jTextField.setEnabled(jCheckBox.isSelected() && jCheckBox.isEnabled()));
		panel.add(jCheckBox);
		panel.add(jTextField);
	}

	private static void setItemEnabled(JCheckBox jCheckBox, JTextField jTextField, boolean isEnabled) {
		jCheckBox.setEnabled(isEnabled);
		jTextField.setEnabled(isEnabled && jCheckBox.isSelected());
	}

	/**
	 * データの有無と地番配置の設定でパネルを初期化する
	 * @param hasField 画地がある
	 * @param hasPlaced 地番を配置済みの画地がある
	 * @param hasPoint 単独点がある
	 * @param mapScale 地番配置の縮尺(0以下なら変えない)
	 * @param textWidth 地番配置の文字幅(mm)
	 * @param textHeight 地番配置の文字高さ(mm)
	 */
	public void initialize(boolean hasField, boolean hasPlaced, boolean hasPoint, int mapScale, double textWidth, double textHeight) {
		setItemEnabled(jCheckBoxFieldPolyline, jTextFieldFieldPolyline, hasField);
		setItemEnabled(jCheckBoxFieldText, jTextFieldFieldText, hasPlaced);
		setItemEnabled(jCheckBoxFieldRect, jTextFieldFieldRect, hasPlaced);
		setItemEnabled(jCheckBoxFieldArea, jTextFieldFieldArea, hasPlaced);
		setItemEnabled(jCheckBoxSurveyCircle, jTextFieldSurveyCircle, hasPoint);
		setItemEnabled(jCheckBoxSurveyText, jTextFieldSurveyText, hasPoint);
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
	 * 入力内容をチェックする
	 * @param title 警告の題名
	 * @return 正しければtrue
	 */
	public boolean checkContent(String title) {
		JCheckBox[] checkBoxes = {jCheckBoxFieldPolyline, jCheckBoxFieldText, jCheckBoxFieldRect, jCheckBoxFieldArea, jCheckBoxSurveyCircle, jCheckBoxSurveyText};
		JTextField[] textFields = {jTextFieldFieldPolyline, jTextFieldFieldText, jTextFieldFieldRect, jTextFieldFieldArea, jTextFieldSurveyCircle, jTextFieldSurveyText};
		boolean any = false;
		for (int i = 0; i < checkBoxes.length; i++) {
			if (checkBoxes[i].isEnabled() && checkBoxes[i].isSelected()) {
				if (SwingUtil.checkString(title, checkBoxes[i].getText() + "のレイヤ名", textFields[i]) == false) {
					return false;
				}
				any = true;
			}
		}
		if (any == false) {
			SwingUtil.doWarning(title, "出力する項目がありません", this);
			return false;
		}
		return SwingUtil.checkPositiveInt(title, jLabelScale, jTextFieldScale, false)
				&& SwingUtil.checkPositiveDouble(title, jLabelTextWidth.getText(), jTextFieldTextWidth)
				&& SwingUtil.checkPositiveDouble(title, jLabelTextHeight.getText(), jTextFieldTextHeight)
				&& SwingUtil.checkPositiveDouble(title, jLabelRadius.getText(), jTextFieldRadius);
	}

	/**
	 * 選んだ項目のレイヤ名(選ばない項目はnull)と、実寸(m)の文字・円の大きさを設定する
	 */
	public void getOptions(DXFPlaceInfo dxfPlaceInfo) {
		dxfPlaceInfo.layerFieldPolyline = getLayer(jCheckBoxFieldPolyline, jTextFieldFieldPolyline);
		dxfPlaceInfo.layerFieldText = getLayer(jCheckBoxFieldText, jTextFieldFieldText);
		dxfPlaceInfo.layerFieldRect = getLayer(jCheckBoxFieldRect, jTextFieldFieldRect);
		dxfPlaceInfo.layerFieldArea = getLayer(jCheckBoxFieldArea, jTextFieldFieldArea);
		dxfPlaceInfo.layerSurveyCircle = getLayer(jCheckBoxSurveyCircle, jTextFieldSurveyCircle);
		dxfPlaceInfo.layerSurveyText = getLayer(jCheckBoxSurveyText, jTextFieldSurveyText);
		// 図上mmを実寸mにする
		double scale = StringUtil.parseInt(jTextFieldScale.getText()) / 1000.0;
		dxfPlaceInfo.realWidth = StringUtil.parseDouble(jTextFieldTextWidth.getText()) * scale;
		dxfPlaceInfo.realHeight = StringUtil.parseDouble(jTextFieldTextHeight.getText()) * scale;
		dxfPlaceInfo.realSurveyRadius = StringUtil.parseDouble(jTextFieldRadius.getText()) * scale;
	}

	private static String getLayer(JCheckBox jCheckBox, JTextField jTextField) {
		if (jCheckBox.isEnabled() && jCheckBox.isSelected()) {
			return jTextField.getText().trim();
		}
		return null;
	}
}
