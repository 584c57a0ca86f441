/*
 * Table of check results. Each CheckSet is one row, with an editable OK box and a read-only
 * description. The model reads straight from the checkSets array, so setCheckInfo swaps the array
 * and fires a full data change. Selecting a row selects the item's source at its point, moves the
 * reference point there and returns focus to the 3D canvas. The static helpers filter items by OK
 * state and gather their points or polylines for drawing.
 */
package ixdefen.main;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;

import org.jogamp.vecmath.Point3d;

/**
 * チェック結果の表。項目ごとに「OK」(確認済み)を付けられる。行を選ぶとその地物を選択する。
 */
public class CheckedList extends JTable {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = {"OK", "内容"};

	private final AppMediator appMediator;
	private final CheckedTableModel tableModel = new CheckedTableModel();

	/** 表示している項目 */
	private CheckSet[] checkSets = new CheckSet[0];

	/**
	 * コンストラクタ
	 *
	 * @param appMediator 調停者
	 */
	public CheckedList(AppMediator appMediator) {
		this.appMediator = appMediator;
		setModel(tableModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Caps the checkbox column at 40 pixels so the description gets the rest of the width.
		getColumnModel().getColumn(0).setMaxWidth(40);
		getSelectionModel().addListSelectionListener(e -> {
			// Waits until the selection settles, so a drag across rows acts once on the final row.
			if (!e.getValueIsAdjusting()) {
				processSelection(getSelectedRow());
			}
		});
	}

	/**
	 * 表示するチェック結果を設定する（null で空）
	 */
	void setCheckInfo(CheckInfo checkInfo) {
		CheckSet[] sets = (checkInfo == null) ? null : checkInfo.getCheckSet();
		checkSets = (sets == null) ? new CheckSet[0] : sets;
		tableModel.fireTableDataChanged();
	}

	/**
	 * 選んだ項目の地物を選択し、参照点をその位置にする
	 */
	private void processSelection(int row) {
		// getSelectedRow gives -1 when nothing is selected. Rows past the end are also ignored.
		if (row < 0 || row >= checkSets.length) {
			return;
		}
		CheckSet checkSet = checkSets[row];
		Point3d point = checkSet.getPoint3d();
		SelectManager selectManager = appMediator.getSelectManager();
		// A selection needs both a point and a source. Otherwise any earlier selection is cleared
		// so it does not stay on screen.
		if (point != null && checkSet.getSource() != null) {
			selectManager.setSelectedObject(checkSet.getSource(), point, false);
		} else {
			selectManager.clearSelectAll(false);
		}
		// The reference point moves only for items that have a point.
		if (point != null) {
			appMediator.updateRefCoord(point, 3, -1);
		}
		appMediator.requestFocusToCanvas3D();
	}

	/**
	 * 一覧に表示する文字列（番号付きの説明）
	 */
	static String getItemString(CheckSet checkSet) {
		// Only positive numbers are shown. Number 5 with description "gap" gives "(5) gap", and 0
		// gives just "gap".
		if (checkSet.getNumber() > 0) {
			return "(" + checkSet.getNumber() + ") " + checkSet.getDescription();
		}
		return checkSet.getDescription();
	}

	/**
	 * 項目を取り出す
	 *
	 * @param skipOK    OKの項目を除く
	 * @param checkInfo チェック結果（null 可）
	 * @return 項目（なければ空）
	 */
	static ArrayList<CheckSet> getCheckSets(boolean skipOK, CheckInfo checkInfo) {
		ArrayList<CheckSet> list = new ArrayList<>();
		CheckSet[] sets = (checkInfo == null) ? null : checkInfo.getCheckSet();
		if (sets == null) {
			return list;
		}
		for (CheckSet checkSet : sets) {
			// With skipOK true, items marked OK are dropped. With skipOK false, every item is
			// kept.
			if (!(skipOK && checkSet.isOK())) {
				list.add(checkSet);
			}
		}
		return list;
	}

	/**
	 * 位置のある項目の点（説明付き）を返す
	 *
	 * @param skipOK    OKの項目を除く
	 * @param checkInfo チェック結果
	 * @return 点がなければ null
	 */
	public static Point3s[] getPoints(boolean skipOK, CheckInfo checkInfo) {
		ArrayList<Point3s> points = new ArrayList<>();
		for (CheckSet checkSet : getCheckSets(skipOK, checkInfo)) {
			Point3d p = checkSet.getPoint3d();
			if (p != null) {
				points.add(new Point3s(p.x, p.y, p.z, getItemString(checkSet)));
			}
		}
		// Returns null rather than an empty array when no item has a point, so callers must check
		// for null.
		return points.isEmpty() ? null : points.toArray(new Point3s[0]);
	}

	/**
	 * 線のある項目の線を返す
	 *
	 * @param skipOK    OKの項目を除く
	 * @param checkInfo チェック結果
	 * @return 線がなければ null
	 */
	public static Polyline3d[] getPolyline3d(boolean skipOK, CheckInfo checkInfo) {
		ArrayList<Polyline3d> polylines = new ArrayList<>();
		for (CheckSet checkSet : getCheckSets(skipOK, checkInfo)) {
			if (checkSet.getPolyline3d() != null) {
				polylines.add(checkSet.getPolyline3d());
			}
		}
		// As with points, null means no item has a polyline.
		return polylines.isEmpty() ? null : polylines.toArray(new Polyline3d[0]);
	}

	private class CheckedTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return checkSets.length;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Declaring Boolean makes JTable show the first column as a checkbox.
			return (column == 0) ? Boolean.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			if (column == 0) {
				return checkSets[row].isOK();
			}
			return getItemString(checkSets[row]);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the OK box can be edited. Descriptions are read-only.
			return column == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Any value other than Boolean.TRUE clears the flag. The change is written straight
			// into the shared CheckSet, so the CheckInfo holding it sees it too.
			checkSets[row].setOK(Boolean.TRUE.equals(value));
			fireTableCellUpdated(row, column);
		}
	}
}
