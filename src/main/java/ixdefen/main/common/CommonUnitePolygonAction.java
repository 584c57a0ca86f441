/*
 * Merges, within each open polygon shape data, the records that have identical attributes and
 * share an edge or overlap into the lowest-indexed record of their group, and deletes the rest as
 * one undoable edit. actionPerformed confirms and starts a worker thread. process0 handles the
 * cursor, the progress monitor and out-of-memory errors, and process1 loops over the shape data.
 * unitePolygon first joins candidate pairs with a union-find over the spatial index, and changes
 * nothing until that pass is done. Then, for each group, it unions the Areas, rebuilds the rings
 * with fixed winding and original elevations, replaces the first record's parts and deletes the
 * members.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;

/**
 * 同じ属性のポリゴンを結合<br>
 * 開いているポリゴンのシェープデータごとに、属性がすべて同じで、辺を共有するか面が重なるレコードを
 * 1つのレコード(最初のレコード)に結合し、残りのレコードを削除します。元に戻すことができます。
 */
public class CommonUnitePolygonAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "同じ属性のポリゴンを結合";

	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public CommonUnitePolygonAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		// Measure state is reset before the dialogs, so a cancel left over from an earlier run
		// does not stop this one.
		super.measureInitialize();
		SHPData[] shpDataArray = CommonPolygonOverlapAction.getPolygonShpData(appMediator);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンのシェープデータがありません");
			return;
		}
		if (!appMediator.showConfirmDialog(MENU_NAME,
				"ポリゴンのシェープデータごとに、属性がすべて同じで隣接するか重なるポリゴンを1つのレコードに結合します")) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The merge runs off the event thread; the monitor and the cursor are handled inside
		// process0.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataArray);
			}
		};
		new Thread(runnable).start();
	}

	private void process0(SHPData[] shpDataArray) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is restored in the finally block, even after an error.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1(shpDataArray);
		} catch (OutOfMemoryError e) {
			// Asks for garbage collection before reporting, so the report and the dialog have
			// memory to work with.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally, so the monitor learns the process ended even after an out-of-memory
			// error.
			measureProcessDone = true;
		}
	}

	private void process1(SHPData[] shpDataArray) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		CheckInfo confirmInfo = new CheckInfo(100);
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), MENU_NAME);
		// A one-element array, so that unitePolygon can advance the numbering shared across all
		// files.
		int[] consecutive = new int[1];
		for (int i = 0; i < shpDataArray.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + shpDataArray.length + " " + shpDataArray[i].getFileName();
			int count = unitePolygon(shpDataArray[i], confirmInfo, consecutive, geoStateEdit, this);
			// Uses a different report level when nothing was merged in a file.
			landReport.report(count == 0 ? 5 : 3, shpDataArray[i].getFileName() + " 結合したレコードの数="
					+ Fmt.insertComma(count));
		}
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		// The edit is closed first; only a non-empty edit is registered for undo and triggers a
		// redraw.
		geoStateEdit.end();
		if (!geoStateEdit.isEmpty()) {
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.updateDraw();
		}
		// The confirm list is set even when empty; the panel pops up only when there are entries.
		appMediator.setCheckInfoConfirm(confirmInfo);
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
		appMediator.draw2D();
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * 1つのシェープデータで、属性がすべて同じで隣接するか重なるレコードを、それぞれ最初のレコードに結合します
	 * @param shpData ポリゴンのシェープデータ
	 * @param confirmInfo 結合したレコードのリスト
	 * @param consecutive [0] 通し番号 (加算される)
	 * @param geoStateEdit 元に戻す情報 (null 可)
	 * @param measurable 進捗とキャンセル (null 可)
	 * @return 結合して削除したレコードの数
	 */
	static int unitePolygon(SHPData shpData, CheckInfo confirmInfo, int[] consecutive,
			GeoStateEdit geoStateEdit, MeasurableAction measurable) {
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		RectChecker rectChecker = SHPDataUtil.createRectChecker(shpData);
		// Without records or a spatial index nothing is merged, and 0 is returned.
		if (shpRecord == null || rectChecker == null) {
			return 0;
		}
		int size = shpRecord.length;
		// Maps each record back to its array index, so that hits from the index can be turned into
		// positions; a hit whose source is not in this array gives null.
		HashMap<SHPRecord, Integer> order = new HashMap<SHPRecord, Integer>(size * 2);
		Area[] areas = new Area[size];
		for (int i = 0; i < size; i++) {
			order.put(shpRecord[i], Integer.valueOf(i));
			// Every Area is built once up front and reused by both the neighbor tests and the
			// unions.
			areas[i] = CommonPolygonOverlapAction.createArea(shpRecord[i]);
		}
		if (measurable != null) {
			measurable.measureCountAll = size;
		}
		// 結合するレコードの組 (根の番号が最も小さい)
		int[] root = new int[size];
		// Each index starts as its own root.
		for (int i = 0; i < size; i++) {
			root[i] = i;
		}
		ArrayList list = new ArrayList(100);
		for (int i = 0; i < size; i++) {
			if (measurable != null) {
				measurable.measureCountCurrent = i;
				if (measurable.measureCanceled) {
					// Returning here is free of side effects, because records change only in the
					// second pass.
					return 0;
				}
			}
			list.clear();
			rectChecker.getRectByRectangle(shpRecord[i].getBoundingBox(), list);
			for (int k = 0; k < list.size(); k++) {
				Integer index = order.get(((Rect2s) list.get(k)).getSource());
				// Only j > i is tested, so each pair is examined once.
				if (index == null || index.intValue() <= i) {
					continue;
				}
				int j = index.intValue();
				// Pairs already in the same group, or with different attributes, skip the costly
				// geometric test.
				if (findRoot(root, i) == findRoot(root, j) || !shpRecord[i].isSameAttribute(shpRecord[j])) {
					continue;
				}
				if (isNeighbor(shpRecord[i], shpRecord[j], areas[i], areas[j])) {
					int ri = findRoot(root, i);
					int rj = findRoot(root, j);
					// The larger root is hung under the smaller, so each group's root is its
					// smallest index. Example: joining 0 with 2 and then 1 with 2 gives roots 0
					// and 1, so root[1] = 0.
					root[Math.max(ri, rj)] = Math.min(ri, rj);
				}
			}
		}
		// 組ごとに結合
		int count = 0;
		String fileName = shpData.getFileName();
		for (int i = 0; i < size; i++) {
			ArrayList<Integer> members = new ArrayList<Integer>();
			for (int j = i + 1; j < size; j++) {
				// Collects the later indices whose root is i; a non-root i or a root with no
				// members is skipped below.
				if (findRoot(root, j) == i) {
					members.add(Integer.valueOf(j));
				}
			}
			if (members.isEmpty() || findRoot(root, i) != i) {
				continue;
			}
			Area union = new Area(areas[i]);
			for (Integer j : members) {
				union.add(areas[j.intValue()]);
			}
			Polyline3d[] rings = createRings(union, shpRecord[i], members, shpRecord);
			// A union with no loops leaves the group unchanged; it is neither counted nor deleted.
			if (rings == null) {
				continue;
			}
			replaceRings(shpRecord[i], rings, geoStateEdit);
			StringBuilder numbers = new StringBuilder();
			// One number per merged group, taken before the members are deleted; the incremented
			// value is the confirm entry's number.
			boolean hide = AppOpt.hide(consecutive[0]++);
			for (Integer j : members) {
				// Members are marked deleted inside geoStateEdit, so undo restores them.
				shpRecord[j.intValue()].setDeleted(geoStateEdit);
				numbers.append(numbers.length() > 0 ? "," : "")
						.append(hide ? "###" : Integer.toString(shpRecord[j.intValue()].getRecordNumber()));
				count++;
			}
			String info = fileName + " レコード番号=" + (hide ? "###" : Integer.toString(shpRecord[i].getRecordNumber()))
					+ "にレコード番号=" + numbers + "を結合";
			confirmInfo.addInfo(consecutive[0], info, hide ? null : shpRecord[i].getFirstAliveElem(),
					hide ? null : shpRecord[i].getReferPoint());
		}
		return count;
	}

	private static int findRoot(int[] root, int i) {
		// Path halving: each step points a node to its grandparent. Example: with root = [0,0,1],
		// findRoot(2) sets root[2] = 0 and returns 0.
		while (root[i] != i) {
			root[i] = root[root[i]];
			i = root[i];
		}
		return i;
	}

	/**
	 * 辺を共有するか、面が重なるか
	 */
	static boolean isNeighbor(SHPRecord shpRecord0, SHPRecord shpRecord1, Area area0, Area area1) {
		Area overlap = new Area(area0);
		overlap.intersect(area1);
		// An overlap larger than AREA_TOLERANCE counts as a neighbor; otherwise every pair of
		// alive parts is checked for a shared edge length above 0.
		if (CommonPolygonOverlapAction.getArea(overlap) > CommonPolygonOverlapAction.AREA_TOLERANCE) {
			return true;
		}
		SHPPolyline[] parts0 = shpRecord0.getShpPolylineAlive();
		SHPPolyline[] parts1 = shpRecord1.getShpPolylineAlive();
		if (parts0 == null || parts1 == null) {
			return false;
		}
		for (int i = 0; i < parts0.length; i++) {
			Polyline3d p0 = parts0[i].getPolyline3d();
			for (int j = 0; j < parts1.length; j++) {
				Polyline3d p1 = parts1[j].getPolyline3d();
				if (Geom2d.getNeighborLength(p0.size(), p0.getX(), p0.getY(), p1.size(), p1.getX(), p1.getY(),
						false) > 0.0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 結合した面の輪を、外周は右回り・内周は左回りにして返す。標高は元の頂点から引き継ぐ
	 * @return 輪がない場合null
	 */
	private static Polyline3d[] createRings(Area union, SHPRecord first, ArrayList<Integer> members,
			SHPRecord[] shpRecord) {
		ArrayList<Polyline3d> loops = CommonPolygonOverlapAction.getLoopList(union);
		if (loops.isEmpty()) {
			return null;
		}
		// Keyed by exact 2D coordinates. The first record is put first, so a member vertex at the
		// same x,y overwrites its z.
		HashMap<Point2d, Double> elevation = new HashMap<Point2d, Double>();
		putElevation(first, elevation);
		for (Integer j : members) {
			putElevation(shpRecord[j.intValue()], elevation);
		}
		Polyline3d[] rings = new Polyline3d[loops.size()];
		for (int i = 0; i < rings.length; i++) {
			Polyline3d loop = loops.get(i);
			double[] x = loop.getX();
			double[] y = loop.getY();
			// 他の輪の内側にある回数が奇数なら内周
			int depth = 0;
			// The test point is the midpoint of this ring's first edge, and every other ring that
			// contains it adds 1. Example: an island inside a hole inside an outer ring has depth
			// 2, so it is an outer ring again.
			for (int k = 0; k < rings.length; k++) {
				Polyline3d other = loops.get(k);
				if (k != i && Geom2d.isInsideCross(insideX(loop), insideY(loop), other.size(), other.getX(),
						other.getY(), false)) {
					depth++;
				}
			}
			boolean isHole = (depth % 2) == 1;
			double area = loop.getArea2D();
			// 左回りは面積が正
			if ((isHole && area < 0.0) || (!isHole && area > 0.0)) {
				// After reversing, x and y are fetched again so the elevation lookup below follows
				// the same vertex order as getZ.
				loop.reverse();
				x = loop.getX();
				y = loop.getY();
			}
			double[] z = loop.getZ();
			for (int k = 0; k < loop.size(); k++) {
				// Vertices made by the union that are not in the map keep the z the loop already
				// had.
				Double value = elevation.get(new Point2d(x[k], y[k]));
				z[k] = (value == null) ? z[k] : value.doubleValue();
			}
			rings[i] = loop;
		}
		return rings;
	}

	/** 輪の最初の辺の中点 (他の輪との内外判定用) */
	private static double insideX(Polyline3d loop) {
		// Needs at least two vertices; the same holds for insideY.
		return (loop.getX()[0] + loop.getX()[1]) / 2.0;
	}

	private static double insideY(Polyline3d loop) {
		return (loop.getY()[0] + loop.getY()[1]) / 2.0;
	}

	private static void putElevation(SHPRecord shpRecord, HashMap<Point2d, Double> elevation) {
		SHPPolyline[] parts = shpRecord.getShpPolylineAlive();
		if (parts == null) {
			return;
		}
		for (int i = 0; i < parts.length; i++) {
			Polyline3d polyline3d = parts[i].getPolyline3d();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			double[] z = polyline3d.getZ();
			for (int k = 0; k < polyline3d.size(); k++) {
				elevation.put(new Point2d(x[k], y[k]), Double.valueOf(z[k]));
			}
		}
	}

	/**
	 * レコードのパートを新しい輪に置き換える (元に戻す情報を記録)
	 */
	private static void replaceRings(SHPRecord shpRecord, Polyline3d[] rings, GeoStateEdit geoStateEdit) {
		SHPPolyline[] oldParts = shpRecord.getShpPolylineAlive();
		// The 3D flag follows the first old part; a record with no parts produces 2D rings.
		boolean is3D = (oldParts != null) && oldParts[0].is3D();
		for (int i = 0; i < rings.length; i++) {
			SHPPolyline shpPolyline = new SHPPolyline(rings[i], is3D, true, shpRecord);
			// 追加したパートは、元に戻すと削除の状態になる
			shpPolyline.setDeleted(true);
			if (geoStateEdit != null) {
				// The pre-state is stored while the part is marked deleted, so undo returns it to
				// the deleted state.
				shpPolyline.storeState(geoStateEdit.getPreState());
			}
			shpPolyline.setDeleted(false);
			shpRecord.addElement(shpPolyline);
		}
		if (oldParts != null) {
			for (int i = 0; i < oldParts.length; i++) {
				if (geoStateEdit != null) {
					// Old parts store their pre-state before deletion, so undo brings them back.
					oldParts[i].storeState(geoStateEdit.getPreState());
				}
				oldParts[i].setDeleted(true);
			}
		}
	}
}
