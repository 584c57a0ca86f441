/*
 * JTable that shows the shape dataset model and reacts to single-cell clicks. Once a selection
 * settles, processRowSelection acts on the clicked column. The colour column opens a colour
 * chooser. The arrow columns ask AppMediator to swap display order and then rebuild the model.
 * Selection is cleared afterwards so the same cell can be clicked again. A private renderer paints
 * the colour column from each dataset's colour. update cancels any open edit and clears the
 * selection before the model is refreshed.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ixdefen.main.AppMediator;

public class SHPFileTableTable extends JTable {
    private static final long serialVersionUID = 1;
    private SHPFileTableModel shpFileTableModel;
    private AppMediator appMediator;

    /**
     * The model is set before jbInit and initialize because initialize finds columns by their
     * model titles. A failure in jbInit is only printed, and construction continues.
     */
    public SHPFileTableTable(AppMediator a) {
        super();
        // TableModelを設定する
        shpFileTableModel = new SHPFileTableModel(a);
        setModel(shpFileTableModel);
        appMediator = a;

        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
        initialize();
    }

    private void jbInit() throws Exception {
        this.setDoubleBuffered(true);
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.setCellSelectionEnabled(true);
        this.setColumnSelectionAllowed(false);
        this.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                this_mouseReleased(e);
            }
        });
    }

    private void initialize() {
        // セルのカーソル選択化
        ListSelectionModel listSelectionModel = this.getSelectionModel();
        // Only one cell can be selected at a time, so processRowSelection always sees a single row
        // and column.
        listSelectionModel.setSelectionMode(
                                ListSelectionModel.SINGLE_SELECTION);
        listSelectionModel.addListSelectionListener(new TmpListSelectionListner());

        // 定義されている色を表示するカラムを設定する
        TableColumn colorColumn = getColumn("色");
        colorColumn.setCellRenderer(new ColorRenderer());

        // 各フィールドの表示幅の設定
        initColumnWidth(0, 40);
        initColumnWidth(1,112);
        initColumnWidth(2, 24);
        initColumnWidth(3, 24);
        initColumnWidth(4, 24);
        initColumnWidth(5, 32);
        initColumnWidth(6, 32);
        initColumnWidth(7, 16);
        initColumnWidth(8, 16);
    }

    // データモデルを更新する
    public void update() {
        // Cancels an open editor, so it cannot write into a row of the array that the model is
        // about to replace.
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        clearSelection();
        shpFileTableModel.update();
    }

    private void initColumnWidth(int col, int width) {
        // セルのサイズ設定
        TableColumn tableColumn = getColumn(getColumnName(col));
        // A width of zero or less keeps the column's default width.
        if (width > 0) {
            // 初期設定サイズ
            tableColumn.setPreferredWidth(width);
        }
    }

    private void processRowSelection() {
        int col = getSelectedColumn();
        int row = getSelectedRow();
        // Also reached when clearSelection itself fires the listener, in which case nothing is
        // selected and the method returns here.
        if (col < 0 || row < 0) {
            return;  // 選択されていない
        }
        if (col == 3) {
            Color newColor = JColorChooser.showDialog(this, "Color Chooser",
                                    shpFileTableModel.getColor(row));
            // A null result means the chooser was cancelled, so the colour stays as it was.
            if (newColor != null) {
                shpFileTableModel.setColor(row, newColor);
                appMediator.draw2D();
            }
        }
        if (col == 7) {// ↑ 表示順の交換
            // Only a true result rebuilds the model and redraws; a false result leaves the table
            // as it is.
            if (appMediator.changeDisplayOrderShp(row, true)) {
                update();
                appMediator.draw2D();
            }
        }
        if (col == 8) {// ↓ 表示順の交換
            if (appMediator.changeDisplayOrderShp(row, false)) {
                update();
                appMediator.draw2D();
            }
        }
        // Clearing lets a second click on the same cell produce a new selection event; the event
        // this fires returns early at the check above.
        clearSelection();
    }

    void this_mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
        }
    }

    class TmpListSelectionListner implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent evt) {
            // Only events whose adjusting flag is clear are handled.
            if (!evt.getValueIsAdjusting()) {
                processRowSelection();
            }
        }
    }

    /**
     * Ignores the cell value; it builds a new panel on each call and fills it with the row's
     * colour, or leaves it plain while no model exists.
     */
    private class ColorRenderer implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            JPanel panel = new JPanel();
            if (shpFileTableModel != null) {
                panel.setBackground(shpFileTableModel.getColor(row));
                panel.setForeground(shpFileTableModel.getColor(row));
            }
            return panel;
        }
    }

}
