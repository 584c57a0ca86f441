/*
 * JTable that shows one AttrInfo through its own SHPChangeFieldLengthTableModel, with single-row
 * selection and fixed column order; setAttrInfo hands the info straight to the model, which per
 * its doc receives the edited values.
 */
package ixdefen.main.shp;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import ixdefen.util.AttrInfo;

/**
 * フィールド長変更 のテーブル
 */
class SHPChangeFieldLengthTable extends JTable {
	private static final long serialVersionUID = 1L;

	/** テーブルモデル */
	private final SHPChangeFieldLengthTableModel shpChangeFieldLengthTableModel = new SHPChangeFieldLengthTableModel();

	/**
	 * コンストラクターです
	 */
	SHPChangeFieldLengthTable() {
		super();
		// The model exists from construction, so setAttrInfo may be called at any time after the
		// constructor.
		setModel(shpChangeFieldLengthTableModel);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * 表示するフィールド情報を設定します
	 * @param attrInfo フィールド情報 (変更後の値はここに書き込まれます)
	 */
	void setAttrInfo(AttrInfo attrInfo) {
		shpChangeFieldLengthTableModel.setAttrInfo(attrInfo);
	}
}
