/*
 * Checks digital map lines for crossings with no shared vertex and for line ends that touch
 * another line partway along a segment, either against other target lines or against reference
 * polygon boundaries. actionPerformed shows the settings dialog and runs process0 on a new thread;
 * process0 sets a wait cursor, calls process2 and publishes its results, and initializeDialog
 * prepares the same dialog for batch checks. process2 reads the class codes from the dialog, so
 * the dialog must already exist, and then calls listupNetwork, report and the OK-list step in that
 * order. listupNetwork uses a spatial segment tile to find candidates, then isTouchedWithoutNode
 * and checkCross test them and addInfo records each hit.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMCheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 共有デジタル地図検査 ネットワーク検査。
 * 対象の線どうし・対象の線と参照ポリゴンの境界が、節点(頂点)を共有せずに交差しているところと、
 * 線の端点がほかの線の線分の途中(頂点でないところ)に接しているところをリストアップする。
 * 3次元で検査する場合は、標高の異なる交差(立体交差)は対象外とする。
 */
public class DMRelNetworkAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ネットワーク検査";

	private AppMediator appMediator;

	private DMRelNetworkDialog dmRelNetworkDialog;

	public DMRelNetworkAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 一括検査用。ダイアログがなければ作り、設定をレポートに書く
	 */
	void initializeDialog(Reportable reportable) {
		super.measureInitialize();
		// The dialog is built once and reused; with no DM mediators this returns without building
		// it or writing a report.
		if (this.dmRelNetworkDialog == null) {
			ArrayList list = this.appMediator.getDmMediatorList();
			if (list == null || list.size() <= 0) {
				return;
			}
			this.dmRelNetworkDialog = DMRelDangleAction.createDialog(this.dmRelNetworkDialog, MENU_NAME, list, this.appMediator);
		}
		this.dmRelNetworkDialog.report(reportable);
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		super.measureInitialize();
		ArrayList list = this.appMediator.getDmMediatorList();
		if (list == null || list.size() <= 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMRelNetworkDialog", this.appMediator.getLandFrame());
			return;
		}
		this.appMediator.popReportPanel();
		this.dmRelNetworkDialog = DMRelDangleAction.createDialog(this.dmRelNetworkDialog, MENU_NAME, list, this.appMediator);
		this.dmRelNetworkDialog.setVisible(true);
		// A cancelled dialog ends here, before any checking.
		if (!this.dmRelNetworkDialog.isOK()) {
			return;
		}
		this.appMediator.messageToStatusbar(null);
		// The check runs off the event thread; process0's finally block restores the cursor and
		// marks the measurement done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				process0();
			}
		}).start();
	}

	/**
	 * ネットワーク検査を実行する。
	 */
	private void process0() {
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			CheckInfo checkInfo = new CheckInfo(1000);
			CheckInfo okInfo = new CheckInfo(1000);
			process2(checkInfo, okInfo);
			this.appMediator.setCheckInfoChecked2(okInfo);
			this.appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				this.appMediator.popCoordListPanelChecked1();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landStatusBar.message(MENU_NAME + "終了");
			this.appMediator.showReportLastRow();
			// This is set in finally, so it is set even when the check was cut short.
			this.measureProcessDone = true;
		}
	}

	/**
	 * ネットワーク検査を実行する。
	 * @param checkInfo 検査結果
	 * @param okInfo OKリストでチェック済みとした結果
	 */
	void process2(CheckInfo checkInfo, CheckInfo okInfo) {
		DMData[] dmDataArray = this.appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		boolean[] codePolyline = DMRelDangleAction.getCodePolyline(this.dmRelNetworkDialog);
		// Indexed directly by class code; when "no polygon" is selected it stays all false, so no
		// reference polygon enters the tile.
		boolean[] codePolygon = new boolean[10000];
		if (!this.dmRelNetworkDialog.isPolygonNone()) {
			this.dmRelNetworkDialog.getSelectedCodePolygon(codePolygon);
		}
		// count is null when there was nothing to check; report handles that case.
		int[] count = listupNetwork(dmDataArray, codePolyline, codePolygon, this.dmRelNetworkDialog.is3D(),
				this.dmRelNetworkDialog.isIgnoreOnSheet(), checkInfo);
		report(count, this.appMediator.getLandReport());
		CheckedReadAction.appendStatusOK(checkInfo, this.dmRelNetworkDialog.getOkListCsv(), okInfo, this.appMediator);
	}

	/**
	 * 節点のない交差と、線分の途中に接する端点をリストアップする
	 * @param dmDataArray DMデータ
	 * @param codePolyline 対象の線の分類コード
	 * @param codePolygon 参照ポリゴンの分類コード
	 * @param is3D 標高の異なる交差を対象外とする場合true
	 * @param ignoreOnSheet 図郭線上の点を対象外とする場合true
	 * @param checkInfo 検査結果 (番号は続き番号)
	 * @return {節点のない交差の数, 線分の途中に接する端点の数} (対象の線がない場合null)
	 */
	static int[] listupNetwork(DMData[] dmDataArray, boolean[] codePolyline, boolean[] codePolygon, boolean is3D,
			boolean ignoreOnSheet, CheckInfo checkInfo) {
		// The union puts both target lines and reference polygon boundaries in one tile; both
		// input arrays must have at least 10000 entries.
		boolean[] codeAll = new boolean[10000];
		for (int i = 0; i < codeAll.length; i++) {
			codeAll[i] = codePolyline[i] || codePolygon[i];
		}
		CheckSegmentTile tile = DMCheckSegmentTile.createCheckSegmentTileByClassCode(dmDataArray, codeAll, false);
		if (tile == null) {
			return null;
		}
		CheckSegmentTile tileSheet = ignoreOnSheet ? DMCheckSegmentTile.createCheckSegmentTileSheet(dmDataArray) : null;
		// 交差は組ごとに一度だけ調べる (先に調べた線の番号を覚える)
		IdentityHashMap<Object, Integer> done = new IdentityHashMap<Object, Integer>();
		int countCross = 0;
		int countTouch = 0;
		ArrayList list = new ArrayList();
		ArrayList<Object> sources = new ArrayList<Object>();
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			if (polylines == null) {
				continue;
			}
			for (int j = 0; j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				// Only target lines drive the loops, so a reference polygon that is not also a
				// target never gets an entry in done.
				if (polyline.isDeleted() || !codePolyline[polyline.getClassCode()] || polyline.getCount() < 2) {
					continue;
				}
				// Visit order, used at the crossing check: the first target line gets 0, the next
				// 1, and so on.
				done.put(polyline, done.size());
				int n = polyline.getCount();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				// 端点が線分の途中に接している
				for (int end = 0; end < 2; end++) {
					// end 0 picks the first vertex and end 1 the last.
					int k = (end == 0) ? 0 : n - 1;
					if (tileSheet != null && tileSheet.isOnSegment(x[k], y[k])) {
						continue;
					}
					// list is a shared buffer that getOnSegment refills for each point.
					if (isTouchedWithoutNode(tile, x[k], y[k], z[k], polyline, is3D, list)) {
						addInfo(checkInfo, "端点が線分の途中に接している(節点がない)", polyline, new Point3d(x[k], y[k], z[k]));
						countTouch++;
					}
				}
				// 節点のない交差
				for (int k = 1; k < n; k++) {
					double tol = Geom2d.getMapTolerance099();
					// Candidates come from the segment's bounding box widened by the tolerance on
					// every side, so lines just beyond the box are still found.
					tile.pickSource(Math.min(x[k - 1], x[k]) - tol, Math.min(y[k - 1], y[k]) - tol, Math.max(x[k - 1], x[k]) + tol,
							Math.max(y[k - 1], y[k]) + tol, sources);
					for (Object source : new ArrayList<Object>(sources)) {
						// Self-crossings of the same line are not checked.
						if (source == polyline || !(source instanceof DMPolyline)) {
							continue;
						}
						DMPolyline other = (DMPolyline) source;
						Integer index = done.get(other);
						// A line visited earlier already compared itself with this one, so the
						// pair is skipped here. With A at 0 and B at 1, A checks B while B is
						// still absent from done, and B later skips A because 0 < 1. Reference
						// polygons are absent from done, so they are always checked.
						if (index != null && index < done.get(polyline)) {
							continue;
						}
						// Each call tests only this one segment against every segment of other.
						countCross += checkCross(x[k - 1], y[k - 1], z[k - 1], x[k], y[k], z[k], polyline, other, is3D,
								tileSheet, checkInfo);
					}
				}
			}
		}
		return new int[] {countCross, countTouch};
	}

	/**
	 * 検査結果の数をレポートに書く
	 * @param count {節点のない交差の数, 線分の途中に接する端点の数} (null は対象の線がない)
	 * @param reportable レポート出力先
	 */
	static void report(int[] count, Reportable reportable) {
		if (count == null) {
			reportable.report(Reportable.WARNING, "対象の線がありません");
			return;
		}
		reportable.report(Reportable.REPORT, "節点のない交差の数=" + count[0]);
		reportable.report(Reportable.REPORT, "線分の途中に接する端点の数=" + count[1]);
	}

	/**
	 * 点がほかの線の線分の途中 (頂点でないところ) に接しているか
	 */
	private static boolean isTouchedWithoutNode(CheckSegmentTile tile, double x, double y, double z, Object self,
			boolean is3D, ArrayList list) {
		// The return value counts the entries of list that are valid for this point.
		int size = tile.getOnSegment(x, y, list);
		for (int i = 0; i < size; i++) {
			Segment3p segment = (Segment3p) list.get(i);
			if (segment.getSource() == self) {
				continue;
			}
			// In 3D, a segment whose elevation at the point differs by more than the tolerance is
			// treated as passing above or below.
			if (is3D && Math.abs(DMRelDangleAction.getElevationOn(segment, x, y) - z) > Geom2d.getMapTolerance099()) {
				continue;
			}
			DMPolyline other = (DMPolyline) segment.getSource();
			// The touch is reported only when the point matches none of the other line's vertices;
			// the first such segment decides, so an endpoint counts at most once.
			if (!Geom2d.isOnPoint(x, y, other.getCount(), other.getX(), other.getY(), true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 線分0-1 と 線 other の線分の、どちらの頂点でもないところでの交差をリストアップする
	 * @return リストアップした数
	 */
	private static int checkCross(double x0, double y0, double z0, double x1, double y1, double z1, DMPolyline polyline,
			DMPolyline other, boolean is3D, CheckSegmentTile tileSheet, CheckInfo checkInfo) {
		double tol = Geom2d.getMapTolerance099();
		int n = other.getCount();
		double[] x = other.getX();
		double[] y = other.getY();
		double[] z = other.getZ();
		int count = 0;
		for (int k = 1; k < n; k++) {
			// Solves P0 + s·e = Q(k-1) + t·f. For (0,0)-(2,0) against (1,-1)-(1,1): den = 4, s =
			// 2/4 = 0.5, t = 2/4 = 0.5, which gives the crossing (1,0).
			double ex = x1 - x0, ey = y1 - y0, fx = x[k] - x[k - 1], fy = y[k] - y[k - 1];
			double den = ex * fy - ey * fx;
			// Parallel or collinear segments have den 0 and are skipped, so overlapping segments
			// are never reported here.
			if (den == 0.0) {
				continue;
			}
			double s = ((x[k - 1] - x0) * fy - (y[k - 1] - y0) * fx) / den;
			double t = ((x[k - 1] - x0) * ey - (y[k - 1] - y0) * ex) / den;
			// Converts the map tolerance into parameter units; on a segment of length 2, eps is
			// half the tolerance. A crossing that close to any endpoint counts as at a vertex.
			double epsS = tol / Math.hypot(ex, ey);
			double epsT = tol / Math.hypot(fx, fy);
			if (s <= epsS || s >= 1.0 - epsS || t <= epsT || t >= 1.0 - epsT) {
				continue;	// 交差しない、または頂点での交差
			}
			double cx = x0 + ex * s;
			double cy = y0 + ey * s;
			// The elevation is interpolated along this segment and then compared with the other
			// segment's elevation at t.
			double cz = z0 + (z1 - z0) * s;
			if (is3D && Math.abs(cz - (z[k - 1] + (z[k] - z[k - 1]) * t)) > tol) {
				continue;	// 立体交差
			}
			if (tileSheet != null && tileSheet.isOnSegment(cx, cy)) {
				continue;
			}
			addInfo(checkInfo, "交差部に節点がない 相手=" + DMInfo.getMessage(other, true), polyline, new Point3d(cx, cy, cz));
			count++;
		}
		return count;
	}

	/**
	 * 検査結果に加える
	 */
	private static void addInfo(CheckInfo checkInfo, String message, DMPolyline polyline, Point3d point) {
		// Numbers continue from entries already in checkInfo, so several calls share one sequence.
		int number = checkInfo.size() + 1;
		// When hide is true, the entry carries no polyline or point, and the coordinate text is
		// formatted with the same flag.
		boolean hide = AppOpt.hide(number - 1);
		checkInfo.addInfo(number, message + " " + DMInfo.getMessage(polyline, true) + " " + Fmt.getCoord(point, hide),
				hide ? null : polyline, hide ? null : point);
	}
}
