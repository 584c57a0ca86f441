/*
 * Table model with one row per AttrInfo entry: column 0 shows the current field name read-only,
 * and column 1 shows the new name and accepts edits, written straight into the AttrInfo with
 * setAttributeValue. With no AttrInfo bound the table has no rows and nothing is editable. Rows
 * past the end and unknown columns are logged and answered with null, false or an empty string.
 * setAttrInfo swaps the bound object and fires row events sized from the old and new counts.
 */
package ixdefen.main.shp;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

////////////////////////////////////////////////////////////////////////////
public class SHPChangeFieldNameTableModel extends AbstractTableModel {

	private String[] columnTitles = {
		"現在のフィールド名",
		"変更後のフィールド名"
	};

	private AttrInfo attrInfo;

//////////////////////////////////////////////////
@Override
public int getColumnCount() {
	return columnTitles.length;
}
//////////////////////////////////////////////////
@Override
public int getRowCount() {
	if (attrInfo == null) return 0;
	return attrInfo.size();
}
//////////////////////////////////////////////////
@Override
public Class getColumnClass(int column) {
	// Every column, including the editable one, reports String.
	return columnTitles[0].getClass();
}
//////////////////////////////////////////////////
@Override
public String getColumnName(int column) {
	if (column < columnTitles.length)
		return columnTitles[column];
	ErrorLog.println("SHPChangeFieldNameModel::getColumnName column=" + column );
	return "";
}
//////////////////////////////////////////////////
@Override
public Object getValueAt(int row, int column) {
	
	if (attrInfo == null) return null;
	int size = attrInfo.size();

	if (row >= size) {
		Chk.wrt("SHPChangeFieldNameModel::getValueAt rowIndex=" + row + " size=" + size);
		return null;
	}

	switch (column) {
		case 0:		return attrInfo.getAttributeName(row);
		case 1:		return attrInfo.getAttributeValue(row);
	}

	ErrorLog.println("SHPChangeFieldNameModel::getValueAt columnIndex=" + column);
	return null;
}
//////////////////////////////////////////////////
@Override
public void setValueAt(Object value, int row, int column) {
	if (attrInfo == null) return;
	int size = attrInfo.size();

	if (row >= size) {
		Chk.wrt("SHPChangeFieldNameModel::setValueAt rowIndex=" + row + " size=" + size);
		return;
	}

	// The column is not checked here; isCellEditable allows edits only in column 1, so edits
	// arrive for the new-name column.
	attrInfo.setAttributeValue(row, (String)value);
}
//////////////////////////////////////////////////
@Override
public boolean isCellEditable(int row, int column) {
	if (attrInfo == null) return false;
	int size = attrInfo.size();

	if (row >= size) {
		Chk.wrt("SHPChangeFieldNameModel::isCellEditable rowIndex=" + row + " size=" + size);
		return false;
	}

	switch (column) {
		case 0:		return false;
		case 1:		return true;
	}

	ErrorLog.println("SHPChangeFieldNameModel::isEditable columnIndex=" + column);
	return false;
}
//////////////////////////////////////////////////
public void setAttrInfo(AttrInfo attrInfo) {

	// The old size must be read before the field is replaced, since the events below are sized
	// from both counts.
	int oldSize = 0;
	if (this.attrInfo != null)
		oldSize = this.attrInfo.size();

	this.attrInfo = attrInfo;

	int newSize = 0;
	if (attrInfo != null)
		newSize = attrInfo.size();

	// E.g. 0 to 4 rows inserts rows 0-3; 5 to 0 deletes rows 0-4; 5 to 3 deletes rows 3-4 and then
	// updates rows 0-2.
	if (oldSize == 0) {
		if (newSize > 0) 
			fireTableRowsInserted(0, newSize - 1);
	} else {
		if (newSize == 0) {
			fireTableRowsDeleted(0, oldSize - 1);
		} else {
			if (newSize > oldSize) 
				fireTableRowsInserted(oldSize, newSize - 1);
			else if (newSize < oldSize)
				fireTableRowsDeleted(newSize, oldSize - 1);
			// Rows present in both the old and the new object may hold different names, so they
			// are redrawn even when the count is unchanged.
			fireTableRowsUpdated(0, newSize - 1);		// 更新
		}
	}
}

}
