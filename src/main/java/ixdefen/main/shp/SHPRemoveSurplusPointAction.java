/*
 * Removes redundant vertices from every open polyline or polygon dataset, with undo and a
 * confirmation list. actionPerformed checks that data exists, asks the user to confirm, and then
 * starts a worker thread. process0 shows the wait cursor and a progress monitor and handles
 * running out of memory. process1 walks each poly dataset and collects the removals into a
 * confirmation list and an undoable edit. process2 deletes the points that getSurplusPoint marks,
 * working from the back. Progress and cancel go through the inherited measure fields that the
 * MonitorMulti instance reads.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 余分な点を削除
 * <p>
 * 開いているシェープデータのポリライン・ポリゴンについて、前後の点を結ぶ線分の上にある点
 * (形を変えない余分な点) を削除します。XYは平面の許容値、Zは標高の許容値で調べます。
 * 端点は残します。閉じた線は始点(終点)も調べます。
 */
public class SHPRemoveSurplusPointAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "余分な点を削除";

	/** 確認リストに出力する上限数 (ファイルごと) */
	private static final int CONFIRM_SIZE = 100;

	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public SHPRemoveSurplusPointAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Runs on the event thread and returns right after starting the worker, so the window stays
	 * responsive while points are removed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress and cancel state before a new run.
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		if (!appMediator.showConfirmDialog(MENU_NAME,
				"開いているシェープデータのポリライン・ポリゴンについて、\n前後の点を結ぶ線分の上にある余分な点を削除します")) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(runnable).start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved and restored in finally, so the wait cursor is cleared even
		// on error.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is spawned before the work starts; it follows measureString0 and the
			// count fields and stops once measureProcessDone is set in finally.
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1();
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo confirmInfo = new CheckInfo(1000);
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(appMediator.getOffsetVector()), MENU_NAME + "による修正");
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// measureCanceled is checked before each dataset, so a cancel stops at the next dataset; a
		// dataset already in progress also checks it per polyline.
		for (int i = 0; i < shpDataArray.length && !measureCanceled; i++) {
			// Point datasets are skipped; only datasets where isPoly is true have polylines to
			// thin.
			if (shpDataArray[i].isPoly()) {
				process2(shpDataArray[i], confirmInfo, geoStateEdit);
			}
		}
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}

		appMediator.setCheckInfoConfirm(confirmInfo);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// 何か削除した場合だけ元に戻せるように記録する
		if (confirmInfo.size() > 0) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			appMediator.getSelectManager().updateInfo();
		}
	}

	private void process2(SHPData shpData, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		SHPPolyline[] polylines = shpData.getPolylineArray();
		if (polylines == null) {
			return;
		}
		int removedCount = 0;
		// Progress for this dataset: its file name, its total number of polylines, and the current
		// index set in the loop.
		measureString0 = shpData.getFileName();
		measureCountAll = polylines.length;
		for (int j = 0; j < polylines.length && !measureCanceled; j++) {
			measureCountCurrent = j;
			SHPPolyline polyline = polylines[j];
			// The whole mask is computed on the original point numbering before anything is
			// removed; removing from the back keeps those indices valid.
			boolean[] surplus = getSurplusPoint(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ());
			boolean isStored = false;
			// 後ろから削除して番号をずらさない
			for (int k = surplus.length - 1; k >= 0; k--) {
				if (!surplus[k]) {
					continue;
				}
				// The polyline's state is stored into the edit's pre-state only once, just before
				// its first removal, so undo restores the full original and untouched polylines
				// are not recorded.
				if (!isStored) {
					polyline.storeState(geoStateEdit.getPreState());
					isStored = true;
				}
				// The coordinates are copied before removal so the confirmation entry can still
				// point at the deleted location.
				Point3d point = new Point3d(polyline.getX()[k], polyline.getY()[k], polyline.getZ()[k]);
				if (k == 0) {
					// 閉じた線の始点: 始点を削除し、終点を新しい始点に合わせる
					polyline.removePoint(0);
					// After index 0 is removed, the last point still holds the old start. Copying
					// the new start there keeps the line closed. The last index is never marked
					// surplus, so it is still present at this point.
					polyline.setXYZ(polyline.getCount() - 1, polyline.getX()[0], polyline.getY()[0], polyline.getZ()[0]);
				} else {
					polyline.removePoint(k);
				}
				// Only the first CONFIRM_SIZE removals per file go into the confirmation list; k +
				// 1 is the 1-based index in the original numbering, and every removal is still
				// counted.
				if (++removedCount <= CONFIRM_SIZE) {
					confirmInfo.addInfo(removedCount, shpData.getFileName() + " " + (polyline.isPolygon() ? "ポリゴン" : "ポリライン")
							+ "の" + (k + 1) + "番目の点を削除", polyline, point);
				}
			}
		}
		appMediator.getLandReport().report(Reportable.REPORT, shpData.getFileName() + " 削除した点数=" + Fmt.insertComma(removedCount));
	}

	/**
	 * 余分な点 (前後の点を結ぶ線分の上にある点) を調べます。
	 * 前の点は削除しない点として順に調べるので、同じ直線上に続く点はまとめて余分になります。
	 * 開いた線の端点は残します。閉じた線 (始点と終点が同じ位置) は始点も調べ、
	 * 三角形より少ない点数にはしません。
	 * @param count 点数
	 * @param x X座標
	 * @param y Y座標
	 * @param z Z座標
	 * @return 削除する点がtrueの配列 (閉じた線の始点が余分な場合は0番目がtrue)
	 */
	static boolean[] getSurplusPoint(int count, double[] x, double[] y, double[] z) {
		boolean[] surplus = new boolean[count];
		// A line counts as closed only if it has at least 4 points and its first and last points
		// are the same according to Geom3d.isSame.
		boolean isClosed = count >= 4 && Geom3d.isSame(x[0], y[0], z[0], x[count - 1], y[count - 1], z[count - 1]);
		// 閉じた線は始点と終点を除いて3点、開いた線は2点を残す
		int minCount = isClosed ? 4 : 2;
		int remain = count;
		int prev = 0;
		// The first and last indices are never tested here, and the loop stops once remain reaches
		// minCount. Open example (0,0),(1,0),(2,0),(3,1): point 1 lies on (0,0)-(2,0) and is
		// marked; point 2 is not on (0,0)-(3,1), so the result is [F, T, F, F].
		for (int i = 1; i < count - 1 && remain > minCount; i++) {
			if (Geom3d.isOnSegment(x[i], y[i], z[i], x[prev], y[prev], z[prev], x[i + 1], y[i + 1], z[i + 1], false)) {
				surplus[i] = true;
				remain--;
			} else {
				// prev advances only past kept points, so a run of collinear points is tested
				// against the last kept point and can all be marked.
				prev = i;
			}
		}
		// Closed example (1,0),(2,0),(2,2),(0,2),(0,0),(1,0): no inner point is marked, so prev =
		// 4 and next = 1. The start (1,0) lies on (0,0)-(2,0), so index 0 is marked.
		if (isClosed && remain > minCount) {
			// 始点の前は最後に残った点、後は始点の次に残った点
			int next = 1;
			// This loop always ends, because the last index is never marked.
			while (surplus[next]) {
				next++;
			}
			if (Geom3d.isOnSegment(x[0], y[0], z[0], x[prev], y[prev], z[prev], x[next], y[next], z[next], false)) {
				surplus[0] = true;
			}
		}
		return surplus;
	}
}
