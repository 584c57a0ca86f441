/*
 * Puts the table's header in the north slot and the table below it, so the column names stay above
 * the rows.
 */
package ixdefen.main;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * 属性値タブのパネル。スクロールペインの中でも列名が出るように見出しを上に置く。
 */
public class AttrTablePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 *
	 * @param attrTable 属性値の表
	 */
	public AttrTablePanel(AttrTable attrTable) {
		super(new BorderLayout());
		add(attrTable.getTableHeader(), BorderLayout.NORTH);
		add(attrTable, BorderLayout.CENTER);
	}
}
