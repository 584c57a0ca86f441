/*
 * Swing panel for DXF slope-map export options: whether horizontal triangles (0002) are written,
 * and an optional slope-angle range. The constructor builds the widgets and at once loads their
 * last values through DialogInit under the given title; the caller saves them again with
 * updateIni(false). The two angle fields and their labels are enabled only while the range check
 * box is ticked, and updateEnabled keeps this in step after loading, on each click and in
 * initialize. getSlopeAngleMinMax turns the two fields into the half-open range the writer uses.
 */
package ixdefen.tin;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * TINを傾斜区分図(DXF)に書き出すときの設定パネル(水平な三角形の出力、傾斜角の範囲)
 * 設定はタイトル名の設定ファイルに保存する
 */
public class TINSlopeWritePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private String title;

	private final JCheckBox jCheckBoxWrite0002 = new JCheckBox("水平な三角形(0002)も書き出す");
	private final JCheckBox jCheckBoxAngleRange = new JCheckBox("傾斜角の範囲を指定する");
	private final JLabel jLabelAngleMin = new JLabel("最小(度、含む)");
	private final JTextField jTextFieldAngleMin = new JTextField("0");
	private final JLabel jLabelAngleMax = new JLabel("最大(度、含まない)");
	private final JTextField jTextFieldAngleMax = new JTextField("90");

	public TINSlopeWritePanel(String title) {
		this.title = title;
		jbInit();
		// Loading must come after jbInit, because updateIni writes values into components that
		// must already exist.
		updateIni(true);
	}

	private void jbInit() {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new GridLayout(0, 1, 0, 0));
		add(jCheckBoxWrite0002);
		JPanel jPanelAngle = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelAngle.setBorder(new TitledBorder(null, "傾斜角", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelAngle.add(jCheckBoxAngleRange);
		// The empty label fills the second column, so the min and max rows line up in the
		// two-column grid.
		jPanelAngle.add(new JLabel(""));
		jPanelAngle.add(jLabelAngleMin);
		jPanelAngle.add(jTextFieldAngleMin);
		jPanelAngle.add(jLabelAngleMax);
		jPanelAngle.add(jTextFieldAngleMax);
		jCheckBoxAngleRange.addActionListener(e -> updateEnabled());
		add(jPanelAngle);
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueなら読み込み、falseなら保存
	 */
	public void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(title, "TINSlopeWritePanel");
		if (isRead) {
			// When reading, the file is loaded before the four components are filled from it. When
			// saving, all four values are set first and the file is written once at the end.
			dialogInit.readFile();
		}
		dialogInit.updateIni(jCheckBoxWrite0002, "jCheckBoxWrite0002", isRead);
		dialogInit.updateIni(jCheckBoxAngleRange, "jCheckBoxAngleRange", isRead);
		dialogInit.updateIni(jTextFieldAngleMin, "jTextFieldAngleMin", isRead);
		dialogInit.updateIni(jTextFieldAngleMax, "jTextFieldAngleMax", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		} else {
			// After loading, the enabled state of the angle fields is brought in line with the
			// restored check box.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		boolean enabled = jCheckBoxAngleRange.isSelected();
		jLabelAngleMin.setEnabled(enabled);
		jTextFieldAngleMin.setEnabled(enabled);
		jLabelAngleMax.setEnabled(enabled);
		jTextFieldAngleMax.setEnabled(enabled);
	}

	/**
	 * 表示前の初期化
	 */
	public void initialize() {
		updateEnabled();
	}

	public boolean isWrite0002() {
		return jCheckBoxWrite0002.isSelected();
	}

	/**
	 * 書き出す傾斜角の範囲 {最小, 最大}(度)。指定しないか、最小が最大以上なら null(数値でない値は 0)
	 */
	public double[] getSlopeAngleMinMax() {
		if (!jCheckBoxAngleRange.isSelected()) {
			return null;
		}
		double min = StringUtil.parseDouble(jTextFieldAngleMin.getText());
		double max = StringUtil.parseDouble(jTextFieldAngleMax.getText());
		// Example: min 10 and max 30 give {10, 30}. Min 30 with max 10, or both 15, give null, so
		// an empty or inverted range is treated like no range at all.
		if (min >= max) {
			return null;
		}
		return new double[]{min, max};
	}
}
