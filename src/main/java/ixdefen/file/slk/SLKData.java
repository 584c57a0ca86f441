/*
 * Holds a grid of cell strings that is built one cell at a time, as a list of rows where each row
 * is a list of column values. addString grows rows and columns as needed and pads any gaps with
 * null. Row and column indexes are 0-based, and an unset cell reads as null. getContent returns
 * the grid as a jagged array, and dump prints it.
 */
package ixdefen.file.slk;

import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.ErrorLog;

/*
 * SYLK content and dump utility
 */
public class SLKData {

  private ArrayList rowList;
  private int estimatedColumn;
  /**
   * When true, a row created exactly at the end is pre-filled with estimatedColumn nulls. Rows
   * created to fill a gap are always pre-filled.
   */
  private boolean initColumn;

  public SLKData(int estimatedRow, int estimatedColumn, boolean initColumn) {
    rowList = new ArrayList(estimatedRow);
    this.estimatedColumn = estimatedColumn;
    this.initColumn = initColumn;
  }

  public void addString(int row, int column, String str) {
    ArrayList columnList = null;
    int size = rowList.size();
    if (row < size) {
      columnList = (ArrayList) rowList.get(row);
    } else if (row == size) {
      // New Row
      columnList = new ArrayList(estimatedColumn);
      if (initColumn) {
        for (int i = 0; i < estimatedColumn; i++) columnList.add(null);
      }
      rowList.add(columnList);
    } else {
      // Writing past the end creates every missing row up to and including row. For example, size
      // 2 and row 4 adds rows 2, 3 and 4, and columnList ends as row 4.
      for (int i = size; i <= row; i++) {
        columnList = new ArrayList(estimatedColumn);
        for (int j = 0; j < estimatedColumn; j++) columnList.add(null);
        rowList.add(columnList);
      }
    }
    if (columnList == null) {
      ErrorLog.println("SLKData::addString null columnList");
      return;
    }
    int colSize = columnList.size();
    if (column < colSize) {
      columnList.set(column, str);
    } else if (column == colSize) {
      columnList.add(str);
    } else {
      // Pads with nulls so str lands at its own index. For example, colSize 2 and column 4 adds
      // nulls at 2 and 3, then str at 4.
      for (int i = colSize; i < column; i++) columnList.add(null);
      columnList.add(str);
    }
  }

  public ArrayList getRowList(int r) {
    int size = rowList.size();
    // An index outside the grid, including a negative one, gives null instead of throwing.
    if (r < 0 || size <= r) return null;
    return (ArrayList) rowList.get(r);
  }

  public void dump(PrintStream out) {
    int rowSize = rowList.size();
    out.println("SLKData::dump rowSize=" + rowSize);
    for (int i = 0; i < rowSize; i++) {
      ArrayList columnList = (ArrayList) rowList.get(i);
      if (columnList == null) {
        ErrorLog.println("SLKData::dump null columnList i=" + i);
        break;
      }
      int colSize = columnList.size();
      out.println("SLKData::dump i=" + i + " size=" + colSize);
      for (int j = 0; j < colSize; j++) {
        out.print("SLKData::dump i=" + i + " j=" + j + " ");
        String str = (String) columnList.get(j);
        if (str != null) out.print(str + ",");
        else out.print(",");
        out.println();
      }
    }
  }

  public String[][] getContent() {
    int rowSize = rowList.size();
    // An empty grid yields null, not a zero-length array.
    if (rowSize == 0) return null;
    String contents[][] = new String[rowSize][];
    for (int i = 0; i < rowSize; i++) {
      ArrayList columnList = (ArrayList) rowList.get(i);
      if (columnList == null) continue;
      int colSize = columnList.size();
      // A row with no columns stays null in the result, so callers must check each row before
      // using it.
      if (colSize == 0) continue;
      contents[i] = new String[colSize];
      for (int j = 0; j < colSize; j++) {
        contents[i][j] = (String) columnList.get(j);
      }
    }
    return contents;
  }
}
