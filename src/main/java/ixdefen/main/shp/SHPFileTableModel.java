/*
 * Table model with one row per loaded shape dataset and nine fixed columns. Each cell is read
 * directly from the SHPData object, and checkbox edits are written back, with a 2D redraw for the
 * visual ones. The array stays null until update first runs; every accessor checks for that and
 * for rows beyond the array, logging and returning a neutral value instead. update swaps in a
 * fresh array from AppMediator and fires insert, delete and update events sized by the change in
 * row count. Colour has no cell value; it is read and set through getColor and setColor, which the
 * table's renderer and colour chooser call.
 */
package ixdefen.main.shp;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

// SHPFileTableのモデルクラス
public class SHPFileTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1;
    /**
     * The column order here must match the case numbers in every switch below and the widths set
     * by the table, which also looks up the colour column by this title.
     */
    private static String[] columnTitles = new String[]
       {"コード", "ファイル名", "⇒", "色", "塗", "表示", "選択", "先", "後"};

    private AppMediator appMediator;
    /**
     * Replaced as a whole by update; rows map to array indexes one to one.
     */
    private SHPData[] shpData;

    public SHPFileTableModel(AppMediator a) {
        appMediator = a;
    }

    /** 行数を返す
     */
    public int getRowCount() {
        if (shpData == null) {
            return 0;
        }
        return shpData.length;
    }

    public int getColumnCount() {
        return columnTitles.length;
    }

    public String getColumnName(int column) {
        // Indexes past the title list are logged and return an empty name rather than throwing.
        if (column < columnTitles.length) {
            return columnTitles[column];
        }
        ErrorLog.println("SHPFileTableModel::getColumnName column=" + column);
        return "";
    }

    /**
     * Text columns report String, taken from a title's class, and checkbox columns report Boolean,
     * so JTable shows checkboxes for columns 2, 4, 5 and 6. Unknown columns fall back to String.
     */
    public Class getColumnClass(int column) {
        switch (column) {
        case 0: // "コード",
        case 1: // "ファイル名",
            return columnTitles[0].getClass();
        case 2: // "⇒",
            return Boolean.TRUE.getClass();
        case 3: // "色",
            return columnTitles[0].getClass();
        case 4: // "塗",
        case 5: // "表示",
        case 6: // "選択",
            return Boolean.TRUE.getClass();
        case 7: // "先",
        case 8: // "後"
            return columnTitles[0].getClass();
        }
        // 予期しない列
        ErrorLog.println("SHPFileTableModel::getColumnClass column=" + column);
        return columnTitles[0].getClass();
    }

    /** セルが編集可能かどうかを返す
     */
    public boolean isCellEditable(int row, int column) {
        switch (column) {
        case 0: // "コード",
        case 1: // "ファイル名",
            return false;
        case 2: // "⇒",
            return true;
        case 3: // "色",
            return false;
        case 4: // "塗",
            // The fill checkbox is editable only for polygon datasets, matching getValueAt, which
            // gives null for other types.
            if (shpData[row].isPoly()) {
                return true;
            } else {
                return false;
            }
        case 5: // "表示",
        case 6: // "選択",
            return true;
        case 7: // "先",
        case 8: // "後"
            return false;
        }
        // 予期しない列
        ErrorLog.println("SHPFileTableModel::isCellEditable column=" + column);
        return false;
    }

    public Object getValueAt(int row, int column) {
        if (shpData == null) {
            ErrorLog.println("SHPFileTableModel::getValueAt null shpData");
            return null;
        }
        // Guards against a view whose row count is out of step with the array, for example while
        // update is replacing it.
        if (row >= shpData.length) {
            ErrorLog.println("SHPFileTableModel::getValueAt rowIndex=" + row +
                             " length=" + shpData.length);
            return null;
        }
        switch (column) {
        case 0: // "コード",
            return Integer.toString(shpData[row].getFeatureTypeCode());
        case 1: // "ファイル名",
            return StringUtil.getBodyName(shpData[row].getFileName());
        case 2: // "⇒",
            return new Boolean(shpData[row].isOneColor());
        case 3: // "色",
            // 表示はしていない
            return "";
        case 4: // "塗",
            if (shpData[row].isPoly()) {
                return new Boolean(shpData[row].isFill());
            } else {
                return null;
            }
        case 5: // "表示",
            return new Boolean(shpData[row].isDrawable());
        case 6: // "選択",
            return new Boolean(shpData[row].isPickable());
        case 7: // "先",
            // The first row gets no up marker and the last row no down marker; with a single row
            // both cells are empty.
            if (row == 0) {
                return "";
            }
            return "↑";
        case 8: // "後"
            if (row >= shpData.length - 1) {
                return "";
            }
            return "↓";
        }
        // 予期しない列のエラー
        ErrorLog.println("SHPFileTableModel::getValueAt columnIndex=" + column);
        return null;
    }

    public void setValueAt(Object value, int row, int column) {
        if (shpData == null) {
            ErrorLog.println("SHPFileTableModel::setValueAt null shpData");
            return;
        }
        if (row >= shpData.length) {
            ErrorLog.println("SHPFileTableModel::setValueAt row=" + row +
                             " length=" + shpData.length);
            return;
        }
        switch (column) {
        case 2: // "⇒",
            // The cast relies on getColumnClass declaring Boolean, so the editor hands back a
            // Boolean here.
            shpData[row].setOneColor(((Boolean)value).booleanValue());
            appMediator.draw2D();
            break;
        case 4: // "塗",
            if (shpData[row].isPoly()) {
                shpData[row].setFill(((Boolean)value).booleanValue());
                appMediator.draw2D();
            }
            break;
        case 5: // "表示",
            shpData[row].setDrawable(((Boolean)value).booleanValue());
            appMediator.draw2D();
            break;
        case 6: // "選択",
            // Pickability does not change the picture, so no redraw follows.
            shpData[row].setPickable(((Boolean)value).booleanValue());
            break;
        case 7: // "先",
        case 8: // "後"
            // ここにはこない。isCellEditableでマスクされている
            break;
        default:
            // 予期しない列のエラー
            ErrorLog.println("SHPFileTableModel::setValueAt column=" + column);
        }
    }

    /** 行の色を返す
     */
    Color getColor(int rowIndex) {
        if (shpData == null) {
            ErrorLog.println("SHPFileTableModel::getColor null shpData");
            // Gray is the fallback colour whenever no valid row exists.
            return Color.gray;
        }
        if (rowIndex >= shpData.length) {
            ErrorLog.println("SHPFileTableModel::getColor rowIndex=" + rowIndex +
                             " length=" + shpData.length);
            return Color.gray;
        }
        return shpData[rowIndex].getColor2D();
    }

    void setColor(int rowIndex, Color col) {
        if (shpData == null) {
            ErrorLog.println("SHPFileTableModel::setColor null shpData");
            return;
        }
        if (rowIndex >= shpData.length) {
            ErrorLog.println("SHPFileTableModel::getColor rowIndex=" + rowIndex +
                             " length=" + shpData.length);
            return;
        }
        // No redraw here; the caller decides when to repaint.
        shpData[rowIndex].setColor2D(col);
    }

    /**
     * Fires events from the row counts before and after. Example: 3 rows become 5, so rows 3 to 4
     * are inserted and then 0 to 4 updated. With 5 becoming 2, rows 2 to 4 are deleted and then 0
     * to 1 updated. Going from or to zero fires only the insert or delete.
     */
    public void update() {
        // 変更前のデータファイル数を退避しておく
        int countPrev = (shpData != null ? shpData.length : 0);
        // データモデルを更新する
        shpData = appMediator.getShpDataArray(false);
        // 変更後のデータファイル数をチェックする
        int countNew = (shpData != null ? shpData.length : 0);
        if (countPrev == 0) {
            if (countNew > 0) {
                // 挿入(前 < 後)
                fireTableRowsInserted(0, countNew - 1);
            }
        } else if (countNew == 0) {
            // 削除(前 > 後)
            fireTableRowsDeleted(0, countPrev - 1);
        } else {
            // 行追加・行削除(前 != 後)
            if (countNew > countPrev) {
                fireTableRowsInserted(countPrev, countNew - 1);
            } else if (countNew < countPrev) {
                fireTableRowsDeleted(countNew, countPrev - 1);
            }
            // Fired even when the count is unchanged, so reordered or altered datasets are
            // redrawn.
            fireTableRowsUpdated(0, countNew - 1);
        }
    }

}
