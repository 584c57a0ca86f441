/*
 * A two-column JTable of attribute names and values, backed by its own SHPNewTableModel, with
 * single-row selection and a fixed column order.
 */
package ixdefen.main.shp;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import ixdefen.util.AttrInfo;

/**
 * 新規作成する図形の属性値を入力する表 (属性名と属性値の2列)
 */
class SHPNewTable extends JTable {
	private static final long serialVersionUID = 1L;

	/** 表のモデル */
	private final SHPNewTableModel shpNewTableModel = new SHPNewTableModel();

	/**
	 * コンストラクタ
	 */
	SHPNewTable() {
		setModel(shpNewTableModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * 表示する属性情報を設定します (入力中の値は破棄します)
	 * @param attrInfo 属性情報
	 */
	void setAttrInfo(AttrInfo attrInfo) {
		// Cancelling an active edit first keeps a half-typed value from being committed into the
		// newly set attribute info.
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		shpNewTableModel.setAttrInfo(attrInfo);
	}
}
