/*
 * Table model that lists the class codes having elements, with a check column the user toggles and
 * rows the user can reorder. initialize builds the rows from an array indexed by class code. It
 * keeps the old rows when every non-zero count already matches one of them. getPriorityList then
 * returns the checked codes in the current row order. Before the first initialize, dataList is
 * null and the model reports no rows.
 */
package ixdefen.swing;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.ErrorLog;

public class PriorityTableModel extends AbstractTableModel {
	
	private String[] columnTitles = { "処理", "コード", "要素数", "名称" };
	/**
	 * PriorityData rows in display order; null until initialize first runs.
	 */
	private Vector dataList;
	
	public int getColumnCount() {
		return PriorityData.columnTitles.length;
	}
	public int getRowCount() {
		if (dataList == null) return 0;
		return dataList.size();
	}
	public Class getColumnClass(int column) {
		return PriorityData.getColumnClass(column);
	}
	public String getColumnName(int column) {
		if (column < PriorityData.columnTitles.length) {
			return PriorityData.columnTitles[column];
		}
		ErrorLog.println("PriorityTableModel::getColumnName column=" + column);
		return "";
	}
	public Object getValueAt(int row, int column) {
		if (dataList == null) return null;
		// Rows past the end, or null entries, give null rather than an exception.
		if (row >= dataList.size()) return null;
		PriorityData data = (PriorityData)dataList.get(row);
		if (data == null) return null;
		return data.getValueAt(column);
	}
	public void setValueAt(Object obj, int row, int column) {
		if (dataList == null) return;
		PriorityData data = (PriorityData)dataList.get(row);
		if (data == null) return;
		// Only the check column is written; the cast relies on the column class being Boolean.
		if (column == 0) data.setDoProcess(((Boolean)obj).booleanValue());
	}
	public boolean isCellEditable(int row, int column) {
		switch (column) {
		case 0:
			return true;
		case 1:
		case 2:
		case 3:
			return false;
		}
		ErrorLog.println("PriorityTableModel::isCelllEditable column=" + column);
		return false;
	}

	public boolean initialize(int[] elementCounts, boolean shortenEnabled) {
		
		// Example: old rows (code 0, count 3) and (2, 5). Counts {3,0,5} match both, so false is
		// returned and order and checks are kept. Counts {3,1,5} add code 1, which no row has, so
		// the list is rebuilt. Zero counts are skipped, so a code that drops to zero does not
		// force a rebuild.
		if (dataList != null) {
			// データを上書きするか判断
			boolean doOverwrite = false;
			int count0 = dataList.size();
			Object[] obj = dataList.toArray();
			for (int code = 0; code < elementCounts.length; code++) {
				if (elementCounts[code] > 0) {
					boolean isExist = false;
					for (int idx = 0; idx < count0; idx++) {
						if (((PriorityData)obj[idx]).isSame(code, elementCounts[code])) {
							isExist = true;
							break;
						}
					}
					if (isExist == false) {
						doOverwrite = true;
						break;
					}
				}
			}
			if (doOverwrite == false) return false;
		}

		// データ設定
		dataList = new Vector();
		for (int code = 0; code < elementCounts.length; code++) {
			if (elementCounts[code] > 0) {
				PriorityData data = new PriorityData(code, elementCounts[code], shortenEnabled);
				dataList.add(data);
			}
		}
		// A structure change makes the views reload the whole row set.
		fireTableStructureChanged();
		return true;
	}
	
	public int[] getPriorityList() {
		
		int count = 0;
		int count0 = dataList.size();
		for (int i = 0; i < count0; i++) {
			if (((PriorityData)dataList.get(i)).getDoProcess()) count++;
		}
		// Returns null, not an empty array, when no row is checked.
		if (count == 0) return null;
		
		int[] ret = new int[count];
		int idx = 0;
		for (int i = 0; i < count0; i++) {
			PriorityData data = (PriorityData)dataList.get(i);
			if (data.getDoProcess()) ret[idx++] = data.getClassCode();
		}
		
		return ret;
		
	}
	
	/**
	 * rows must be ascending and contiguous, as a table selection is. The block moves by taking
	 * out the neighbouring row and reinserting it on the far side. Example: list a,b,c,d with rows
	 * {2,3} moving up removes b and inserts it at index 3, giving a,c,d,b.
	 */
	public boolean moveRows(int[] rows, boolean up) {
		int tableRowCount = rows.length;
		if (dataList == null) return false;
		int count0 = dataList.size();
		int top = rows[0];
		int bot = rows[tableRowCount - 1];
		if (up) {
			// A block already at the top, or at the bottom below, cannot move, and false is
			// returned.
			if (top == 0) return false;
			PriorityData data = (PriorityData)dataList.remove(top - 1);
			dataList.add(bot, data);
			// The updated range covers the moved block plus the displaced row.
			fireTableRowsUpdated(top - 1, bot);
		} else {
			if (bot == count0 - 1) return false;
			PriorityData data = (PriorityData)dataList.remove(bot + 1);
			dataList.add(top, data);
			fireTableRowsUpdated(top, bot + 1);
		}
		return true;
	}
	
	public void setCheckAll(boolean dsp) {
		// Requires initialize to have run, since dataList is used without a null check.
		int count0 = dataList.size();
		for (int idx = 0; idx < count0; idx++) {
			((PriorityData)dataList.get(idx)).setDoProcess(dsp);
		}
		fireTableRowsUpdated(0, count0 - 1);
	}
	
}
