/*
 * Shows the rows of one AttrInfo as a three-column table of name, value and unit. An inner model
 * reads the current attrInfo field on every call. setAttrInfo swaps that field and fires a full
 * data change. Only the value column is editable, and only on rows the AttrInfo marks editable
 * while canEdit is set.
 */
package ixdefen.main;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ixdefen.util.AttrInfo;
import ixdefen.util.Lang;

/**
 * 選択されている要素の属性値の表（属性名・属性値・単位）
 */
public class AttrTable extends JTable {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = {
			Lang.select("属性名", "Name"), Lang.select("属性値", "Value"), Lang.select("単位", "Unit")};

	/** 表示している属性（なければ null） */
	private AttrInfo attrInfo;

	/** 編集可能な属性の値を表で書き換えられるか */
	private final boolean canEdit;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator   調停者
	 * @param selectManager 選択マネージャ（選択と連動しない表では null）
	 * @param canEdit       編集可能な属性の値を表で書き換えられるか
	 */
	public AttrTable(AppMediator appMediator, SelectManager selectManager, boolean canEdit) {
		this.canEdit = canEdit;
		setModel(new AttrTableModel());
		setDoubleBuffered(true);
	}

	/**
	 * 表示する属性を設定する。null で表を空にする。
	 *
	 * @param attrInfo 属性
	 */
	public void setAttrInfo(AttrInfo attrInfo) {
		// An open edit is cancelled first so that its pending value is not written into the newly
		// shown attributes.
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		this.attrInfo = attrInfo;
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	private class AttrTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// With no attributes the table has zero rows; the cell methods below assume attrInfo
			// is set.
			return (attrInfo == null) ? 0 : attrInfo.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
				case 0:
					return attrInfo.getAttributeName(row);
				case 1:
					return attrInfo.getAttributeValue(row);
				default:
					return attrInfo.getAttributeNote(row);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return canEdit && column == 1 && attrInfo.isEditable(row);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// A null value, such as from a cleared editor, is stored as an empty string.
			attrInfo.setAttributeValue(row, (value == null) ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
