/*
 * Builds a grid of per-feature-type inspection settings: a header row of labels, then one row per
 * type index from 0 to FGDSetup.TYPE_LENGTH - 1, each row holding three checkboxes and four
 * distance fields. The widgets sit in parallel arrays indexed by type. updateIni copies every row
 * to or from a DialogInit under keys that end in the two-digit type number. The getters read the
 * live widget state and parse the distance text on every call, so edits show up without any commit
 * step. Callers must pass a type index inside the array range, or the array access throws.
 */
package ixdefen.main.fgd;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.file.fgd.FGDSetup;
import ixdefen.swing.DialogInit;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 基盤地図情報の検査ダイアログの、地物の種別ごとの設定の表<br>
 * 種別ごとに、交差の検査と許容距離、端点間の隙間・短い区間の検査とそれぞれの距離、
 * 行政区画外の検査と距離を指定する
 */
class FGDInspectTypePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The seven arrays are parallel: entry i of each belongs to the row for type i, and the
	 * constructor fills every entry.
	 */
	private final JCheckBox[] jCheckBoxIntersectionType = new JCheckBox[FGDSetup.TYPE_LENGTH];
	private final JTextField[] jTextFieldIntersectionType = new JTextField[FGDSetup.TYPE_LENGTH];
	private final JCheckBox[] jCheckBoxOpenType = new JCheckBox[FGDSetup.TYPE_LENGTH];
	private final JTextField[] jTextFieldOpenType = new JTextField[FGDSetup.TYPE_LENGTH];
	/**
	 * The short-section length has no checkbox of its own; its column follows the gap column under
	 * the same group that jCheckBoxOpenType toggles.
	 */
	private final JTextField[] jTextFieldShortType = new JTextField[FGDSetup.TYPE_LENGTH];
	private final JCheckBox[] jCheckBoxOutType = new JCheckBox[FGDSetup.TYPE_LENGTH];
	private final JTextField[] jTextFieldOutType = new JTextField[FGDSetup.TYPE_LENGTH];

	/**
	 * コンストラクターです
	 */
	FGDInspectTypePanel() {
		setLayout(new GridBagLayout());
		// The order of titles must match the column numbers 0 to 7 that each row uses below, or
		// the headers label the wrong inputs.
		String[] titles = {"地物", "交差", "許容距離(m)", "隙間・短い区間", "隙間(m)", "短い区間(m)", "行政区画外", "距離(m)"};
		for (int j = 0; j < titles.length; j++) {
			addCell(new JLabel(titles[j]), j, 0);
		}
		// Type i goes in grid row i + 1 because row 0 holds the header labels.
		for (int i = 0; i < FGDSetup.TYPE_LENGTH; i++) {
			// These are the defaults before any stored setting is applied: every check on,
			// intersection 0.001 m, gap and short section 0.1 m, outside the administrative area
			// 0.0 m.
			jCheckBoxIntersectionType[i] = new JCheckBox("", true);
			jTextFieldIntersectionType[i] = new JTextField("0.001", 5);
			jCheckBoxOpenType[i] = new JCheckBox("", true);
			jTextFieldOpenType[i] = new JTextField("0.1", 5);
			jTextFieldShortType[i] = new JTextField("0.1", 5);
			jCheckBoxOutType[i] = new JCheckBox("", true);
			jTextFieldOutType[i] = new JTextField("0.0", 5);
			addCell(new JLabel(FGDSetup.getTypeNameJ(i) + " "), 0, i + 1);
			addCell(jCheckBoxIntersectionType[i], 1, i + 1);
			addCell(jTextFieldIntersectionType[i], 2, i + 1);
			addCell(jCheckBoxOpenType[i], 3, i + 1);
			addCell(jTextFieldOpenType[i], 4, i + 1);
			addCell(jTextFieldShortType[i], 5, i + 1);
			addCell(jCheckBoxOutType[i], 6, i + 1);
			addCell(jTextFieldOutType[i], 7, i + 1);
		}
	}

	private void addCell(java.awt.Component component, int x, int y) {
		// Only column 0 gets weightx 1.0, so extra width goes to the type-name column while the
		// inputs keep their preferred width; every cell is anchored west with a 2-pixel inset on
		// each side.
		add(component, new GridBagConstraints(x, y, 1, 1, x == 0 ? 1.0 : 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
	}

	/**
	 * 各項目の読み書き (キーは種別の番号を2桁で付けた名前)
	 * @param dialogInit DialogInit
	 * @param isRead trueの場合読み込み
	 */
	void updateIni(DialogInit dialogInit, boolean isRead) {
		for (int i = 0; i < FGDSetup.TYPE_LENGTH; i++) {
			// Keys depend on the type index, so type 3 reads and writes
			// "jCheckBoxIntersectionType03" and so on; renumbering the types would move stored
			// values onto other rows.
			String suffix = Fmt.fmtZero(i, 2);
			dialogInit.updateIni(jCheckBoxIntersectionType[i], "jCheckBoxIntersectionType" + suffix, isRead);
			dialogInit.updateIni(jTextFieldIntersectionType[i], "jTextFieldIntersectionType" + suffix, isRead);
			dialogInit.updateIni(jCheckBoxOpenType[i], "jCheckBoxOpenType" + suffix, isRead);
			dialogInit.updateIni(jTextFieldOpenType[i], "jTextFieldOpenType" + suffix, isRead);
			dialogInit.updateIni(jTextFieldShortType[i], "jTextFieldShortType" + suffix, isRead);
			dialogInit.updateIni(jCheckBoxOutType[i], "jCheckBoxOutType" + suffix, isRead);
			dialogInit.updateIni(jTextFieldOutType[i], "jTextFieldOutType" + suffix, isRead);
		}
	}

	/**
	 * 種別の交差を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isIntersectionType(int type) {
		return jCheckBoxIntersectionType[type].isSelected();
	}

	/**
	 * 種別の交差とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getIntersectionType(int type) {
		// The text is parsed afresh on each call, so the value reflects whatever the field holds
		// at that moment.
		return StringUtil.parseDouble(jTextFieldIntersectionType[type].getText());
	}

	/**
	 * 種別の端点間の隙間・短い区間を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isOpenType(int type) {
		return jCheckBoxOpenType[type].isSelected();
	}

	/**
	 * 種別の端点間の隙間とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getOpenType(int type) {
		return StringUtil.parseDouble(jTextFieldOpenType[type].getText());
	}

	/**
	 * 種別の短い区間とみなす長さ(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getShortType(int type) {
		return StringUtil.parseDouble(jTextFieldShortType[type].getText());
	}

	/**
	 * 種別の行政区画外を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isOutType(int type) {
		return jCheckBoxOutType[type].isSelected();
	}

	/**
	 * 種別の行政区画外とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getOutType(int type) {
		return StringUtil.parseDouble(jTextFieldOutType[type].getText());
	}
}
