/*
 * Supplies the Helmert table's nine columns, one row per HelmertPair in the current HelmertData:
 * destination name and coordinates, source name and coordinates, then X, Y and length residuals.
 * Header text depends on the language and on AppOpt's key type. No cell is editable, and every
 * column reports String as its class. setHelmertData swaps the data and fires insert, delete and
 * update events sized from the old and new row counts, while fireUpdated forces a full refresh.
 */
package ixdefen.main.helmert;

import javax.swing.table.AbstractTableModel;

import ixdefen.file.helmert.HelmertData;
import ixdefen.file.helmert.HelmertPair;
import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;

/**
* The HelmertTableModel class.
*/
public class HelmertTableModel
  extends AbstractTableModel
{
  /**
   * Each title array has nine entries, matching cases 0 to 8 in getValueAt.
   */
  private final String[]   columnTitlesJ   = {
    "街区点名称","街区点X","街区点Y",
    "筆界点名称","筆界点X","筆界点Y", "残差X", "残差Y", "残差L" };

  private final String[]   columnTitlesE   = {
    "DST NAME", "DST X", "DST Y",
    "SRC NAME", "SRC X", "SRC Y", "DIFF X", "DIFF Y", "DIFF L" };

  /**
   * These titles name move destination and move source points instead of block and parcel points,
   * and they have no English counterpart.
   */
  private final String[]   columnTitlesW   = {
    "移動先名","移動先X","移動先Y",
    "移動元名","移動元X","移動元Y", "残差X", "残差Y", "残差L" };


  /** helmertData is a HelmertData object. */
  private                    HelmertData
                             helmertData;

  /** Main Applicaion Object */
  private                    AppMediator
                             appMediator;

  /**
   * Constructor.
   */
  public HelmertTableModel(
    AppMediator        appMediator
  ){
    this.appMediator               = appMediator;

  }

  // TableModel  M->V

  public int getColumnCount(){

    // Both the Japanese and the English sets have nine titles, so the count is 9 whatever the
    // language.
    if (Lang.isJapanese())         {
      return columnTitlesJ.length;

    }
    else                           {
      return columnTitlesE.length;

    }

  }

  public int getRowCount(){
    if (helmertData == null)   return 0;

    return helmertData.size();
  }

  /**
   * Returning String's class makes JTable look up a String renderer, which resolves to the default
   * Object renderer.
   */
  public Class getColumnClass(int col)
  {
    // See JTable#getDefaultRenderer(Class columnClass)
    //     See Object#getClass()

    return columnTitlesJ[0].getClass();
  }

  public String getColumnName(int col)
  {
    boolean isJEType               = true;
    // Key types 64, 25 and 22 select the W titles in every language; any other value picks the J
    // or E titles by Lang.isJapanese.
    switch (AppOpt.getOptKeyType())
    {
      case 64:
      case 25:
      case 22:
        isJEType                   = false;
        break;

    }

    if (isJEType)
    {
      if (Lang.isJapanese())
      {
        // An index past the titles is logged and gets an empty header instead of an exception.
        if (col < columnTitlesJ.length)
        {
          return columnTitlesJ[col];

        }
        else
        {
          ErrorLog.println(
            "HelmertTableModel::getColumnName J column=" + col);
          return "";

        }

      }
      else
      {
        if (col < columnTitlesE.length)
        {
          return columnTitlesE[col];

        }
        else
        {
          ErrorLog.println(
            "HelmertTableModel::getColumnName E column=" + col);
          return "";

        }

      }

    }
    else
    {
      if (col < columnTitlesW.length)
      {
        return columnTitlesW[col];

      }
      else
      {
        ErrorLog.println(
          "HelmertTableModel::getColumnName W column=" + col);
        return "";

      }

    }
  }

  public Object getValueAt(int row, int col)
  {
    if (helmertData == null) return null;

    int helmertDataSize            = helmertData.size();
    // A row at or past the data's size is logged and yields null, which renders as an empty cell.
    if (row >= helmertDataSize)    {
      Chk.wrt("HelmertTableModel::getValueAt rowIndex=" +
        row + " size=" + helmertDataSize);
      return null;

    }

    HelmertPair pair               = helmertData.getPair(row);

    switch (col)                   {
      case 0:  return pair.getDstName();
      // The X columns return the pair's Y getter and the Y columns its X getter, for destination,
      // source and residuals alike; residuals are formatted with the data's own decimal places.
      case 1:  return pair.getDstY();
      case 2:  return pair.getDstX();
      case 3:  return pair.getSrcName();
      case 4:  return pair.getSrcY();
      case 5:  return pair.getSrcX();
      case 6:  return pair.getDiffY(helmertData.getDecimalPlace());
      case 7:  return pair.getDiffX(helmertData.getDecimalPlace());
      case 8:  return pair.getDiffL(helmertData.getDecimalPlace());
      default:
        ErrorLog.println(
          "HelmertTableModel::getValueAt columnIndex=" + col);
        return null;

    }

  }

  public void setValueAt(Object o, int row, int col)
  {
    if (helmertData == null) return;
    int helmertDataSize            = helmertData.size();
    if (row >= helmertDataSize)    {
      Chk.wrt("HelmertTableModel::setValueAt rowIndex=" +
        row + " size=" + helmertDataSize);
      return;

    }

  }

  /**
   * Cells are not editable.
   */
  public boolean isCellEditable(
    int row,
    int col
  ){
    return false;

  }

  /* V->M */
  public void setHelmertData(
    HelmertData helmertData,       // null に設定される場合あり
    int         oldRowCount
  ){
    // A negative oldRowCount means the caller does not supply one, so it is taken from the data
    // being replaced, or set to 0 when there is none.
    if (oldRowCount < 0)           {
      if (this.helmertData == null)
      {
        oldRowCount                = 0;

      }
      else                         {
        oldRowCount                = this.helmertData.size();

      }

    }

    this.helmertData               = helmertData;

    int rowCount                   = 0;

    if (helmertData != null)       rowCount = helmertData.size();

    // The events follow from the counts. Old 5, new 8 fires insert 5..7 then update 0..7. Old 5,
    // new 3 fires delete 3..4 then update 0..2. Old 4 with new data empty or null fires delete
    // 0..3. Old 0, new 0 fires nothing.
    if (oldRowCount == 0)          {
      if (rowCount > 0)            {
        fireTableRowsInserted(
          0, rowCount - 1);

      }

    }
    else                           {
      if (rowCount == 0)           {
        fireTableRowsDeleted(
          0, oldRowCount - 1);

      }
      else                         {
        if (rowCount > oldRowCount)
        {
          fireTableRowsInserted(
            oldRowCount, rowCount - 1);

        }
        else if (rowCount < oldRowCount)
        {
          fireTableRowsDeleted(
            rowCount, oldRowCount - 1);

        }
        // Rows kept from before may now hold different pairs, so every remaining row is marked
        // updated after any inserts or deletes.
        fireTableRowsUpdated(0, rowCount - 1);

      }
    }
  }

  void fireUpdated()
  {
    helmertData.size();

    // fireTableDataChanged makes the table reread the row count and every cell.
    fireTableDataChanged();
  }

}
