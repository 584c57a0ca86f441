/*
 * Swing panel that collects two options for writing a TIN into an extended DM: which sheet to save
 * into, chosen from names that initialize supplies, and whether triangle vertices are written
 * counter-clockwise. No settings are stored between runs. The combo box is refilled before each
 * display, and the check box starts selected.
 */
package ixdefen.tin;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * TINを拡張DMに書き出すときの設定パネル(書き出す図郭、三角形の頂点の向き)
 */
public class TINDmWritePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> jComboBoxSheet = new JComboBox<String>();
	private final JCheckBox jCheckBoxCounterClockwise = new JCheckBox("三角形の頂点を左回りにする");

	/**
	 * @param title 設定のキー(この画面では使わない)
	 */
	public TINDmWritePanel(String title) {
		jbInit();
	}

	private void jbInit() {
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new GridLayout(0, 1, 0, 0));
		JPanel jPanelSheet = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelSheet.setBorder(new TitledBorder(null, "保存する図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSheet.add(jComboBoxSheet);
		add(jPanelSheet);
		jCheckBoxCounterClockwise.setSelected(true);
		add(jCheckBoxCounterClockwise);
	}

	/**
	 * 表示前の初期化
	 * @param sheetNames 保存先に選べる図郭(DM)の名前　無ければnull
	 */
	public void initialize(String[] sheetNames) {
		// Clearing first means a second call replaces the earlier sheet list instead of appending
		// to it. With null the box stays empty, so getSheetIndex then returns -1.
		jComboBoxSheet.removeAllItems();
		if (sheetNames != null) {
			for (int i = 0; i < sheetNames.length; i++) {
				jComboBoxSheet.addItem(sheetNames[i]);
			}
		}
	}

	/**
	 * 選んだ図郭の番号　無ければ-1
	 */
	public int getSheetIndex() {
		return jComboBoxSheet.getSelectedIndex();
	}

	public boolean isCounterClockwize() {
		return jCheckBoxCounterClockwise.isSelected();
	}
}
