/*
 * Supplies a three-column table over an AttrInfo: the field name, the current length (the
 * attribute value) and the new length (the attribute note). Only the third column is editable, and
 * edits are written back into the note, where the dialog's checks read them. setAttrInfo swaps the
 * source and fires row events that match the change in row count.
 */
package ixdefen.main.shp;

import javax.swing.table.AbstractTableModel;

import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class SHPChangeFieldLengthTableModel extends AbstractTableModel
{
  private String[] columnTitles = {"フィールド名", "現在のフィールド長", "変更後のフィールド長"};
  private AttrInfo attrInfo;

  public SHPChangeFieldLengthTableModel()
  {
    super();
  }

  public int getColumnCount()
  {
    return columnTitles.length;
  }

  /**
   * No rows until an AttrInfo has been set.
   */
  public int getRowCount()
  {
    if(attrInfo == null) {
      return 0;
    }

    return attrInfo.size();
  }

  public Class getColumnClass(int columnIndex)
  {
    return columnTitles[0].getClass();
  }

  public String getColumnName(int columnIndex)
  {
    if(columnIndex < columnTitles.length) {
      return columnTitles[columnIndex];
    }
    ErrorLog.println("SHPChangeFieldLengthModel::getColumnName column=" + columnIndex);
    return "";
  }

  /**
   * Columns 0, 1 and 2 map to name, value and note. A row past the end is logged and yields null.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if(attrInfo == null) {
      return null;
    }

    int size = attrInfo.size();
    if(rowIndex >= size) {
      Chk.wrt("SHPChangeFieldLengthModel::getValueAt rowIndex=" + rowIndex + " size=" + size);
      return null;
    }

    switch (columnIndex) {
      case 0:
        return attrInfo.getAttributeName(rowIndex);
      case 1:
        return attrInfo.getAttributeValue(rowIndex);
      case 2:
        return attrInfo.getAttributeNote(rowIndex);
      default :
        ErrorLog.println("SHPChangeFieldLengthModel::getValueAt columnIndex=" + columnIndex);
        return null;
    }
  }

  /**
   * Ignores columnIndex and always writes the note, stored as typed; number checks happen later in
   * the dialog.
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    if(attrInfo == null) {
      return;
    }
    int size = attrInfo.size();
    if(rowIndex >= size) {
      Chk.wrt("SHPChangeFieldLengthModel::setValueAt rowIndex=" + rowIndex + " size=" + size);
      return;
    }

    attrInfo.setAttributeNote(rowIndex, (String)value);
  }

  /**
   * Only the new-length column accepts edits; name and current length are read-only.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if(attrInfo == null) {
      return false;
    }
    int size = attrInfo.size();
    if(rowIndex >= size) {
      Chk.wrt("SHPChangeFieldLengthModel::isCellEditable rowIndex=" + rowIndex + " size=" + size);
      return false;
    }

    switch (columnIndex) {
      case 0:
        return false;
      case 1:
        return false;
      case 2:
        return true;
      default :
        ErrorLog.println("SHPChangeFieldLengthModel::isEditable columnIndex=" + columnIndex);
        return false;
    }
  }

  /**
   * Compares row counts before and after the swap. Empty to n inserts 0..n-1, and n to empty
   * deletes 0..n-1. Otherwise it fires an insert or delete for the difference, then an update over
   * all new rows; for example, 3 to 5 rows fires insert(2,4) then update(0,4).
   */
  public void setAttrInfo(AttrInfo attrInfo)
  {
    int sizePrevious = 0;
    if(this.attrInfo == null) {
      sizePrevious = 0;
    }
    else {
      sizePrevious = this.attrInfo.size();
    }

    this.attrInfo = attrInfo;
    int size = 0;
    if(attrInfo != null) {
      size = attrInfo.size();
    }
    else {
      size = 0;
    }

    if(sizePrevious == 0) {
      if(size > 0) {
        fireTableRowsInserted(0, size - 1);
      }
    }
    else if(size == 0) {
        fireTableRowsDeleted(0, sizePrevious - 1);
    }
    else {
      if(size > sizePrevious) {
        fireTableRowsInserted(sizePrevious - 1, size - 1);
      }
      else if(size < sizePrevious) {
        fireTableRowsDeleted(size - 1, sizePrevious - 1);
      }
      fireTableRowsUpdated(0, size - 1);
    }
  }
}
