/*
 * JTable for the field-append settings that uses its own SHPAppendField0TableModel, allows one
 * selected row at a time and fixes the column order; initialize hands the dialog to the model,
 * which reads and writes the settings.
 */
package ixdefen.main.shp;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * フィールド追加 の設定項目のテーブル
 */
class SHPAppendField0Table extends JTable {
	private static final long serialVersionUID = 1L;

	/** テーブルモデル */
	private final SHPAppendField0TableModel shpAppendField0TableModel = new SHPAppendField0TableModel();

	/**
	 * コンストラクターです
	 */
	SHPAppendField0Table() {
		super();
		setModel(shpAppendField0TableModel);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * 設定内容を読み書きするダイアログを設定します
	 * @param shpAppendField0Dialog ダイアログ
	 */
	void initialize(SHPAppendField0Dialog shpAppendField0Dialog) {
		shpAppendField0TableModel.initialize(shpAppendField0Dialog);
	}
}
