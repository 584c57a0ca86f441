/*
 * Table of the coordinates of the selected polyline, backed by CoordTableModel. setPolyline loads
 * new data and may select a row. Selecting a row highlights that point through SelectManager,
 * redraws the 2D view and refreshes the optional edit and tablet toolbars. A popup menu item sets
 * the selected row's point as the reference coordinate.
 */
package ixdefen.main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;

/**
 * 選択されている要素の座標値の表（座標値タブ）。行を選ぶとその点を強調表示する。
 */
public class CoordTable extends JTable {
	private static final long serialVersionUID = 1L;

	private final CoordTableModel coordTableModel;
	private final SelectManager selectManager;
	private final AppMediator appMediator;

	/** 編集ツールバー（なければ null） */
	private GeoToolBarEdit geoToolBarEdit;
	/** タブレットのツールバー（なければ null） */
	private GeoToolBarTablet geoToolBarTablet;

	/** 参照点に設定するメニュー */
	private final JPopupMenu jPopupMenu = new JPopupMenu();

	/**
	 * コンストラクタ
	 *
	 * @param appMediator   調停者
	 * @param selectManager 選択マネージャ
	 */
	public CoordTable(AppMediator appMediator, SelectManager selectManager) {
		this.appMediator = appMediator;
		this.selectManager = selectManager;
		coordTableModel = new CoordTableModel(appMediator, selectManager);
		setModel(coordTableModel);
		setDoubleBuffered(true);
		// Single selection lets getSelectedRow stand for the one chosen point in the listener and
		// in the popup action.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new RowSelectionListener());
		JMenuItem jMenuItemMoveRefPoint = new JMenuItem("参照点にする");
		jMenuItemMoveRefPoint.addActionListener(e -> processChangeReferencePoint());
		jPopupMenu.add(jMenuItemMoveRefPoint);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					jPopupMenu.show(CoordTable.this, e.getX(), e.getY());
				}
			}
		});
	}

	void setGeoToolBarEdit(GeoToolBarEdit geoToolBarEdit) {
		this.geoToolBarEdit = geoToolBarEdit;
	}

	void setGeoToolBarTablet(GeoToolBarTablet geoToolBarTablet) {
		this.geoToolBarTablet = geoToolBarTablet;
	}

	/**
	 * 折れ線の座標を表示する。点数0以下で表を空にする。
	 *
	 * @param size    点数
	 * @param x       X座標
	 * @param y       Y座標
	 * @param z       Z座標
	 * @param row     選択する行（負なら選択なし）
	 * @param is3D    3次元の要素か
	 * @param isLevel 標高が一定の要素（等高線・点）か
	 */
	public void setPolyline(int size, double[] x, double[] y, double[] z, int row,
			boolean is3D, boolean isLevel) {
		// An edit in progress is cancelled, not committed, so its value is not written into the
		// data being replaced.
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		// Clearing first means the listener sees row -1 and returns, instead of reading a row from
		// the old data.
		clearSelection();
		coordTableModel.setPolyline(size, x, y, z, is3D, isLevel);
		// Selects only a row inside the new data: with size 5, row 4 is selected, while row 5 or
		// -1 leaves nothing selected. Selecting here also fires the row listener, so the point is
		// highlighted and redrawn.
		if (size > 0 && 0 <= row && row < size) {
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
		}
		// Toolbars are refreshed even when nothing is selected, so their enabled state follows the
		// new data.
		updateToolBar();
	}

	/**
	 * 表示している折れ線（なければ null）
	 */
	Polyline3d getPolyline3d() {
		return coordTableModel.getPolyline3d();
	}

	/**
	 * 行の座標を返す
	 */
	void getCoord(int row, Point3d point) {
		coordTableModel.getCoord(row, point);
	}

	private void updateToolBar() {
		// Either toolbar may be unset, so each is checked for null.
		if (geoToolBarEdit != null) {
			geoToolBarEdit.updateEnabled();
		}
		if (geoToolBarTablet != null) {
			geoToolBarTablet.updateEnabled();
		}
	}

	private void processChangeReferencePoint() {
		int row = getSelectedRow();
		// With no row selected the menu item does nothing.
		if (row < 0) {
			return;
		}
		Point3d refPoint = new Point3d();
		coordTableModel.getCoord(row, refPoint);
		selectManager.updateRefCoord(refPoint);
	}

	/**
	 * 利用者が選んだ行の点を強調表示する
	 */
	private class RowSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while a selection is still changing, so the highlight and
			// redraw run once per final choice.
			if (e.getValueIsAdjusting()) {
				return;
			}
			int row = getSelectedRow();
			// Row -1 comes from clearSelection, as in setPolyline.
			if (row < 0) {
				return;
			}
			Point3d point = new Point3d();
			coordTableModel.getCoord(row, point);
			selectManager.highlightPoint(point.x, point.y, point.z, false);
			appMediator.draw2D();
			updateToolBar();
		}
	}
}
