/*
 * Shows the control points of the loaded LF2 data as a single-selection list, built the same way
 * as the boundary point tab. A click passes through the listener to selectPoint, which sends the
 * record and its internal coordinates to the mediator. setSelectedObject mirrors selections made
 * elsewhere and holds isSettingSelection so that those changes are not sent back. toItemString
 * also formats the rows of the boundary point tab, so both lists share one row layout.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * 図根点タブ。LF2データの図根点を一覧にし、選ぶとその点を選択する。
 */
public class LF2TcpPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JList jListPoint = new JList();
	private AppMediator appMediator;
	private LF2Data lf2Data;
	/** 一覧の点（表示順） */
	private LF2TcpRec[] points = new LF2TcpRec[0];
	/** プログラムから選択を変えている間は選択処理をしない */
	private boolean isSettingSelection = false;

	public LF2TcpPanel() {
		super(new BorderLayout());
		jListPoint.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListPoint.addListSelectionListener(e -> {
			// Intermediate adjusting events and changes made by setSelectedObject are both
			// skipped.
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
	 * 点の一覧の文字列（番号・点名・測量座標）
	 */
	static String toItemString(int index, LF2Point point) {
		// 測量座標のXは内部座標のy
		return "(" + (index + 1) + ") [" + point.getPointName() + "] X=" + Fmt.fmt(point.getCoordY())
				+ " Y=" + Fmt.fmt(point.getCoordX()) + " Z=" + Fmt.fmt(point.getCoordZ());
	}

	/**
	 * 今のデータで一覧を作り直す
	 */
	void initializeTcpInfo() {
		initializeTcpInfo(lf2Data, null);
	}

	/**
	 * データの図根点を一覧にする
	 *
	 * @param lf2Data  LF2データ（null で空）
	 * @param lf2Scene LF2の3D表示（一覧では使わない）
	 */
	public void initializeTcpInfo(LF2Data lf2Data, LF2Scene lf2Scene) {
		this.lf2Data = lf2Data;
		LF2TcpRec[] array = (lf2Data == null) ? null : lf2Data.getTcpArray();
		// Null data and a null array both give an empty list, so points is never null.
		points = (array == null) ? new LF2TcpRec[0] : array;
		Vector<String> items = new Vector<>(points.length);
		for (int i = 0; i < points.length; i++) {
			items.add(toItemString(i, points[i]));
		}
		jListPoint.setListData(items);
	}

	/**
	 * 選択された地物に一覧の選択を合わせる（図根点でなければ選択を外す）
	 */
	void setSelectedObject(Object obj) {
		isSettingSelection = true;
		try {
			// The list is cleared first, so when obj is not one of these control points, no stale
			// row stays selected.
			jListPoint.clearSelection();
			for (int i = 0; i < points.length; i++) {
				if (points[i] == obj) {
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
		LF2TcpRec point = points[index];
		// The point is built from internal X, Y and Z, while the row text shows internal Y as
		// survey X.
		Point3d point3d = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
		appMediator.getSelectManager().setSelectedObject(point, point3d, false);
		appMediator.updateRefCoord(point3d, 4, -1);
	}
}
