/*
 * Shows field information for the decimal-length change in a table. The table is backed by one
 * model instance created with it. setAttrInfo only forwards the object to that model.
 */
package ixdefen.main.shp;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import ixdefen.util.AttrInfo;

/**
 * 小数部の長さ変更 のテーブル
 */
class SHPChangeFieldDecimalTable extends JTable {
	private static final long serialVersionUID = 1L;

	/** テーブルモデル */
	private final SHPChangeFieldDecimalTableModel shpChangeFieldDecimalTableModel = new SHPChangeFieldDecimalTableModel();

	/**
	 * コンストラクターです
	 */
	SHPChangeFieldDecimalTable() {
		super();
		setModel(shpChangeFieldDecimalTableModel);
		// One row at a time can be selected, and columns cannot be dragged into a new order.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * 表示するフィールド情報を設定します
	 * @param attrInfo フィールド情報 (変更後の値はここに書き込まれます)
	 */
	void setAttrInfo(AttrInfo attrInfo) {
		shpChangeFieldDecimalTableModel.setAttrInfo(attrInfo);
	}
}
