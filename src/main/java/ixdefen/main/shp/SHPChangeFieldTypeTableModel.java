/*
 * Shows an AttrInfo as three columns: name, current type (the value) and new type (the note). Only
 * the new-type column can be edited, and edits are stored in the note. With a null AttrInfo the
 * table has no rows and rejects edits. setAttrInfo compares the old and new row counts to fire
 * matching insert, delete and update events.
 */
package ixdefen.main.shp;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 * SHPChangeFieldTypeTableModelクラス
 */
public class SHPChangeFieldTypeTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * The column order is fixed: 0 is the name, 1 is the current type, 2 is the new type.
     */
    private String[] columnTitles = {
        "フィールド名",
        "現在のフィールド型",
        "変更後のフィールド型",
    };

    private AttrInfo attrInfo;

    public int getColumnCount() {
        return columnTitles.length;
    }

    public int getRowCount() {
        if (attrInfo == null) {
            return 0;
        }
        else {
            return attrInfo.size();
        }
    }

    public Class getColumnClass(int column) {
        // Every column reports String's class, so each cell is edited as plain text.
        return columnTitles[0].getClass();
    }

    public String getColumnName(int column) {
        // An out-of-range column is logged and gets an empty title instead of throwing.
        if (column < columnTitles.length) {
            return columnTitles[column];
        }
        else {
            ErrorLog.println("SHPChangeFieldTypeModel::getColumnName column=" + column);
            return "";
        }
    }

    public Object getValueAt(int row, int column) {

        if (attrInfo == null) {
            return null;
        }

        int size = attrInfo.size();
        // A row past the end is logged and returns null rather than reaching AttrInfo.
        if (row >= size) {
            Chk.wrt("SHPChangeFieldTypeModel::getValueAt rowIndex=" + row + " size=" + size);
            return null;
        }

        switch (column) {
        case 0:
            return attrInfo.getAttributeName(row);
        case 1:
            return attrInfo.getAttributeValue(row);
        case 2:
            return attrInfo.getAttributeNote(row);
        default:
            ErrorLog.println("SHPChangeFieldTypeModel::getValueAt columnIndex=" + column);
            return null;
        }
    }

    public void setValueAt(Object value, int row, int column) {

        if (attrInfo == null) {
            return;
        }

        int size = attrInfo.size();
        if (row >= size) {
            Chk.wrt("SHPChangeFieldTypeModel::setValueAt rowIndex=" + row + " size=" + size);
            return;
        }

        // The column is not checked, because isCellEditable only allows column 2, so only new-type
        // edits reach this method.
        attrInfo.setAttributeNote(row, (String)value);
    }

    public boolean isCellEditable(int row, int column) {

        if (attrInfo == null) {
            return false;
        }

        int size = attrInfo.size();
        if (row >= size) {
            Chk.wrt("SHPChangeFieldTypeModel::isCellEditable rowIndex=" + row + " size=" + size);
            return false;
        }

        // Only column 2 is editable.
        switch (column) {
        case 0:
            return false;
        case 1:
            return false;
        case 2:
            return true;
        default:
            ErrorLog.println("SHPChangeFieldTypeModel::isEditable columnIndex=" + column);
            return false;
        }
    }

    public void setAttrInfo(AttrInfo attrInfo) {

        // 更新前の属性の数
        int beforeSize;
        if (this.attrInfo == null) {
            beforeSize = 0;
        }
        else {
            beforeSize = this.attrInfo.size();
        }

        // 更新する
        this.attrInfo = attrInfo;

        // 更新後の属性の数
        int afterSize;
        if (this.attrInfo == null) {
            afterSize = 0;
        }
        else {
            afterSize = this.attrInfo.size();
        }

        // Events follow the change in row count. From 0 to 4 rows inserts rows 0..3, and from 4 to
        // 0 deletes rows 0..3.
        if (beforeSize == 0) {
            if (afterSize > 0) {
                fireTableRowsInserted(0, afterSize - 1);
            }
        }
        else {
            if (afterSize == 0) {
                fireTableRowsDeleted(0, beforeSize - 1);
            }
            else {
                // With 5 rows before and 3 after, rows 3..4 are deleted and then rows 0..2 are
                // updated. With equal sizes, only the update fires.
                if (afterSize > beforeSize) {
                    fireTableRowsInserted(beforeSize, afterSize - 1);
                }
                else if (afterSize < beforeSize) {
                    fireTableRowsDeleted(afterSize, beforeSize - 1);
                }
                fireTableRowsUpdated(0, afterSize - 1);
            }
        }
    }
}
