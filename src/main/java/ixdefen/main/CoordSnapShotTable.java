/*
 * Shows the snapshot list held by CoordSnapShotModel as a single-selection table and turns clicks
 * on certain columns into actions. Column 3 opens a color chooser, and columns 7 and 8 move the
 * entry forward or back in display order through appMediator. Each handled click ends by clearing
 * the selection. The last clicked row is kept in lastSelectedRow, so deleteOne, run_shimgvw and
 * run_mspaint, called later from outside, act on that row after the visible selection is gone. The
 * add, delete and update methods cancel any edit and clear the selection before the model
 * refreshes.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ixdefen.util.Chk;

/**
* CoordSnapShotのJTable部分
*/
public class CoordSnapShotTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/** 画像の幅ピクセル */
	public static final int IMAGE_CELL_WIDTH = 200;

	/** 最後に選択されたロー（-1は非選択） */
	private int lastSelectedRow = -1;

	/** TableModel */
	private CoordSnapShotModel coordSnapShotModel;

	/** 各種マネージャへのアクセス用 */
	private AppMediator appMediator;
	
	/* Constructor functions */
	
	/**
	 * コンストラクタ
	 */
	public CoordSnapShotTable(CoordSnapShotPanel coordSnapShotPanel, AppMediator appMediator)
	{
		// The model must be installed before initialize, because initColumnWidth finds column 0 by
		// the name the model reports.
		this.coordSnapShotModel = new CoordSnapShotModel(coordSnapShotPanel);
		this.setModel(coordSnapShotModel);
		this.appMediator = appMediator;
		try
		{
			// A failure here is only printed; initialize still runs, so the table is built even
			// without its mouse listener.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		initialize();
	}
	
	private void jbInit() throws Exception
	{
		this.setDoubleBuffered(true);
      this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // Cell selection is switched on and column selection then off, leaving row selection;
      // processRowSelection still reads getSelectedColumn to learn which cell was clicked.
      this.setCellSelectionEnabled(true);
      this.setColumnSelectionAllowed(false);
  		this.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e){
				this_mouseReleased(e);
			}
  		});
	}

	/**
	 * コンストラクタから呼ばれる初期化関数
	 */
	private void initialize()
	{
		ListSelectionModel lsm = this.getSelectionModel();
      lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      lsm.addListSelectionListener(new CoordSnapShotTable.TmpListSelectionListner());

		//各カラム(列)の幅の初期化
		initColumnWidth(0, IMAGE_CELL_WIDTH);
	}


	/* Public functions */

	public void update()
	{
		// An open edit is cancelled so its editor does not write a value into a row the model is
		// about to change.
		if (this.isEditing())
			this.getCellEditor().cancelCellEditing();
		this.clearSelection();
		coordSnapShotModel.update();
	}

	/********************** private functions *******************/

	private void initColumnWidth(int modelIndex, int prefW)
	{
		// getColumn finds the column by its header name; a width of 0 or less keeps the default
		// width.
		TableColumn col = this.getColumn(getColumnName(modelIndex));
		if (prefW > 0)
			col.setPreferredWidth(prefW);
	}

	private void processRowSelection()
	{
		int col = this.getSelectedColumn();
		int row = this.getSelectedRow();
		Chk.wrt("CoordSnapShotg::processRowSelection column=" + col + " row=" + row);
		// The row is remembered before the column check, so a click on any column picks the row
		// for deleteOne and the viewer launchers.
		if (row >= 0)
			lastSelectedRow = row;
		if (col < 0 || row < 0)
			return;

		if (col == 3) {		// 表示色クリック
			// showDialog returns null when the dialog is cancelled, so only a chosen color is
			// stored and redrawn.
			Color c = JColorChooser.showDialog(this, "Color Chooser", coordSnapShotModel.getColor(row));
			if (c != null) {
				coordSnapShotModel.setColor(row, c);
				appMediator.draw2D();	// 再描画
			}
		}
		if (col == 7) {		// 前へクリック
			// true asks to move the entry forward, and column 8 passes false to move it back; the
			// table is refreshed and redrawn only when appMediator reports a change.
			if (appMediator.changeDisplayOrderShp(row, true)) {
				update();
				appMediator.draw2D();	// 再描画
			}
		}
		if (col == 8) {		// 後へクリック
			if (appMediator.changeDisplayOrderShp(row, false)) {
				update();
				appMediator.draw2D();	// 再描画
			}
		}
		// Clearing lets the same cell be clicked again to fire a fresh event; the -1 event this
		// raises returns early.
		this.clearSelection();
	}

	/**
	 * マウスボタン解除処理
	 */
	void this_mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger()) {
			// なにもなし。今のところ右クリックで機能なし
		}
	}
	
	void addImageIcon(CoordSnapShotPoint csp)
	{
		ImageIcon icon = csp.getImageIcon();
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		// setRowHeight(int) applies to all rows, so every row takes the height of the most
		// recently added icon.
		this.setRowHeight(h);
		coordSnapShotModel.addImageIcon(csp);
		if (this.isEditing())
			this.getCellEditor().cancelCellEditing();
		this.clearSelection();
		coordSnapShotModel.update();
	}

	int deleteOne()
	{
		// Returns the deleted row index, or -1 when no row has been clicked since the last deletion.
		int selectedNo = -1;
		if (lastSelectedRow >= 0) {
			selectedNo = lastSelectedRow;
			coordSnapShotModel.deleteOne(lastSelectedRow);
			if (this.isEditing())
				this.getCellEditor().cancelCellEditing();
			this.clearSelection();
			coordSnapShotModel.update();
			lastSelectedRow = -1;
		}
		return selectedNo;
	}

	void deleteAll()
	{
		coordSnapShotModel.deleteAll();
		if (this.isEditing())
			this.getCellEditor().cancelCellEditing();
		this.clearSelection();
		coordSnapShotModel.update();
		lastSelectedRow = -1;
	}

	void run_shimgvw()
	{
		 Chk.wrt("CoordSnapShotTable::runShimgvw lastSelectedRow=" + lastSelectedRow + " current=" + getSelectedRow());
		 // lastSelectedRow is used because getSelectedRow is already -1 once the click handler has
		 // cleared the selection.
		 if (lastSelectedRow >= 0) {
		 	coordSnapShotModel.run_shimgvw(lastSelectedRow);
		 }
	}
	
	void run_mspaint()
	{
		 Chk.wrt("CoordSnapShotTable::run_mspaint lastSelectedRow=" + lastSelectedRow + " current=" + getSelectedRow());
		 if (lastSelectedRow >= 0) {
		 	coordSnapShotModel.run_mspaint(lastSelectedRow);
		 }
	}

	/*** Inner Class *********************/

	/*** ListSelectionListener **********************/
	class TmpListSelectionListner implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Only the final event of a change is handled, so a click acts once, on release.
			if (!e.getValueIsAdjusting()) {
				CoordSnapShotTable.this.processRowSelection();
			}
		}
	}

	/*** TableCell Renderer  ***/
	/**
	* カラムの背景色は、modelの値を参照するように
	*/
	private class ColorRenderer implements TableCellRenderer
	{
		public ColorRenderer()
		{
			super();
		}
		/**
		 * A new JPanel is returned for each cell, colored from the model's color for the row index
		 * rather than from the value argument.
		 */
		public Component getTableCellRendererComponent(JTable table,
                                                 Object color,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
			Color newColor = Color.LIGHT_GRAY;
			JPanel p = new JPanel();
			if (CoordSnapShotTable.this.coordSnapShotModel != null) {
				newColor = CoordSnapShotTable.this.coordSnapShotModel.getColor(row);
				p.setBackground(newColor);
				p.setForeground(newColor);
         }

         return p;
		}
	}
}
