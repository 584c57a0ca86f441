/*
 * Shows the boundary points of the loaded LF2 data as a single-selection list and keeps that list
 * in step with the application's selection. A click goes through the list listener to selectPoint,
 * which passes the record and its coordinates to the mediator. Selections made elsewhere come in
 * through setSelectedObject, which sets isSettingSelection so the listener does not send them
 * back. setAppMediator must run before any row is clicked, because selectPoint uses the mediator
 * without a check.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.j3d.loader.LF2Scene;

import org.jogamp.vecmath.Point3d;

/**
 * 筆界点タブ。LF2データの筆界点を一覧にし、選ぶとその点を選択する。
 */
public class LF2PntPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JList jListPoint = new JList();
	private AppMediator appMediator;
	private LF2Data lf2Data;
	/** 一覧の点（表示順） */
	private LF2PntRec[] points = new LF2PntRec[0];
	/** プログラムから選択を変えている間は選択処理をしない */
	private boolean isSettingSelection = false;

	public LF2PntPanel() {
		super(new BorderLayout());
		jListPoint.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListPoint.addListSelectionListener(e -> {
			// Only the last event of a change is handled, and events raised while
			// setSelectedObject is moving the selection are skipped.
			if (!e.getValueIsAdjusting() && !isSettingSelection) {
				selectPoint(jListPoint.getSelectedIndex());
			}
		});
		add(new JScrollPane(jListPoint), BorderLayout.CENTER);
	}

	void setAppMediator(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * 今のデータで一覧を作り直す
	 */
	void initializePntInfo() {
		initializePntInfo(lf2Data, null);
	}

	/**
	 * データの筆界点を一覧にする
	 *
	 * @param lf2Data  LF2データ（null で空）
	 * @param lf2Scene LF2の3D表示（一覧では使わない）
	 */
	public void initializePntInfo(LF2Data lf2Data, LF2Scene lf2Scene) {
		this.lf2Data = lf2Data;
		LF2PntRec[] array = (lf2Data == null) ? null : lf2Data.getPntArray();
		// Null data and a null point array both end as an empty array, so points is never null and
		// the loops and bounds checks stay valid.
		points = (array == null) ? new LF2PntRec[0] : array;
		Vector<String> items = new Vector<>(points.length);
		for (int i = 0; i < points.length; i++) {
			items.add(LF2TcpPanel.toItemString(i, points[i]));
		}
		jListPoint.setListData(items);
	}

	/**
	 * 選択された地物に一覧の選択を合わせる
	 *
	 * @param obj   選択された地物
	 * @param index 筆のときは選択された点の番号
	 */
	void setSelectedObject(Object obj, int index) {
		LF2Point point = null;
		if (obj instanceof LF2Point) {
			point = (LF2Point) obj;
		} else if (obj instanceof LF2Field && index >= 0) {
			// A negative index leaves point null, which matches no row, so the list is only
			// cleared.
			point = ((LF2Field) obj).getBoundaryPoint(index);
		}
		isSettingSelection = true;
		try {
			jListPoint.clearSelection();
			for (int i = 0; i < points.length; i++) {
				// Rows are matched by identity, so only the same record objects held in points are
				// found; an equal copy would not match.
				if (points[i] == point) {
					jListPoint.setSelectedIndex(i);
					jListPoint.ensureIndexIsVisible(i);
					break;
				}
			}
		} finally {
			isSettingSelection = false;
		}
	}

	private void selectPoint(int index) {
		if (index < 0 || index >= points.length) {
			return;
		}
		LF2PntRec point = points[index];
		Point3d point3d = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
		appMediator.getSelectManager().setSelectedObject(point, point3d, false);
		appMediator.updateRefCoord(point3d, 4, -1);
	}
}
