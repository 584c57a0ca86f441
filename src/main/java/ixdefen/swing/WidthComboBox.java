/*
 * Widens the popup list of a combo box by having getSize report at least the preferred width
 * whenever layout is not in progress.
 */
package ixdefen.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * 選択肢の一覧を、欄の幅より長い選択肢が収まる幅で開くコンボボックス。
 * 一覧は getSize の幅で開かれるので、配置の最中を除き望ましい幅を返す。
 */
public class WidthComboBox extends JComboBox {

	/**
	 * This flag is true only while doLayout runs, so the combo's own children are laid out with
	 * the real width.
	 */
	private boolean layingOut = false;

	public void doLayout() {
		layingOut = true;
		try {
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	public Dimension getSize() {
		Dimension d = super.getSize();
		if (!layingOut) {
			d.width = Math.max(d.width, getPreferredSize().width);
		}
		return d;
	}

}
