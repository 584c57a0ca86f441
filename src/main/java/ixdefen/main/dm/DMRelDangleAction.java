/*
 * Runs a dangle check on loaded DM data: it reports every end of a target polyline that touches
 * neither another target line nor the boundary of a reference polygon. actionPerformed runs on the
 * event thread. It builds or refreshes a DMRelNetworkDialog with per-class-code polyline counts,
 * shows it, and on OK starts a worker thread that runs process0. process0 wraps process2 with the
 * wait cursor, report messages and out-of-memory handling. process2 reads the chosen class codes
 * from the shared dialog field and calls listupDangle, which builds segment tiles and tests both
 * ends of every target line. initializeDialog is the batch entry point: it creates the dialog
 * without showing it, and it must run before process2 because process2 uses that field.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMCheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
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
 * 共有デジタル地図検査 ダングル検査。
 * 対象の線の端点が、ほかの対象の線にも参照ポリゴンの境界にも接していないもの(ダングル)をリストアップする。
 * 3次元で検査する場合は、接する位置の標高も一致しなければならない。
 */
public class DMRelDangleAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ダングル検査";

	private AppMediator appMediator;

	private DMRelNetworkDialog dmRelNetworkDialog;

	public DMRelDangleAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 一括検査用。ダイアログがなければ作り、設定をレポートに書く
	 */
	void initializeDialog(Reportable reportable) {
		super.measureInitialize();
		// A dialog that already exists is reused as it is, without refreshing its counts. When
		// there is no DM data, the method returns and leaves the field unset.
		if (this.dmRelNetworkDialog == null) {
			ArrayList list = this.appMediator.getDmMediatorList();
			if (list == null || list.size() <= 0) {
				return;
			}
			this.dmRelNetworkDialog = createDialog(this.dmRelNetworkDialog, MENU_NAME, list, this.appMediator);
		}
		this.dmRelNetworkDialog.report(reportable);
	}

	/**
	 * 要素数を数えてダイアログを作る (既にあれば初期化する)
	 * @param dialog 作成済みのダイアログ (null なら作る)
	 * @param menuName メニュー名
	 * @param list DMメディエータのリスト
	 * @param appMediator アプリメディエータ
	 * @return ダイアログ
	 */
	static DMRelNetworkDialog createDialog(DMRelNetworkDialog dialog, String menuName, ArrayList list, AppMediator appMediator) {
		// Both arrays are indexed directly by class code, so every class code must be below 10000.
		// The same arrays are passed for every mediator, so the counts cover all the loaded DM
		// data together.
		int[] count2D = new int[10000];
		int[] count3D = new int[10000];
		for (int i = 0; i < list.size(); i++) {
			((DMMediator) list.get(i)).getDmData().getClassCodeCountPolyline(count2D, count3D, true, true);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only a newly created dialog is packed and centred. A reused one keeps its position and
		// the user's selections, and initialize just refreshes it with the current counts.
		if (dialog == null) {
			dialog = new DMRelNetworkDialog(menuName, count2D, count3D, isExtendDm, landFrame, appMediator.getLandReport(), appMediator);
			dialog.initialize(count2D, count3D, isExtendDm);
			dialog.pack();
			dialog.setLocationToCenter(landFrame);
		} else {
			dialog.initialize(count2D, count3D, isExtendDm);
		}
		return dialog;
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
		this.dmRelNetworkDialog = createDialog(this.dmRelNetworkDialog, MENU_NAME, list, this.appMediator);
		// isOK is read as soon as setVisible returns, so the check only starts after the user has
		// pressed OK.
		this.dmRelNetworkDialog.setVisible(true);
		if (!this.dmRelNetworkDialog.isOK()) {
			return;
		}
		this.appMediator.messageToStatusbar(null);
		// The check runs on its own thread so the event thread stays responsive.
		// measureProcessDone is set in process0's finally block when the work ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				process0();
			}
		}).start();
	}

	/**
	 * ダングル検査を実行する。
	 */
	private void process0() {
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		LandStatusBar landStatusBar = this.appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The current cursor is saved here so that the finally block can restore it, even after an
		// error.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			CheckInfo checkInfo = new CheckInfo(1000);
			CheckInfo okInfo = new CheckInfo(1000);
			process2(checkInfo, okInfo);
			this.appMediator.setCheckInfoChecked2(okInfo);
			this.appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			// The coordinate list panel is brought forward only when at least one dangle was
			// found.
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
			this.measureProcessDone = true;
		}
	}

	/**
	 * ダングル検査を実行する。
	 * @param checkInfo 検査結果
	 * @param okInfo OKリストでチェック済みとした結果
	 */
	void process2(CheckInfo checkInfo, CheckInfo okInfo) {
		DMData[] dmDataArray = this.appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		boolean[] codePolyline = getCodePolyline(this.dmRelNetworkDialog);
		// When "none" is chosen for polygons, every entry stays false, so no polygon boundaries
		// count as contact.
		boolean[] codePolygon = new boolean[10000];
		if (!this.dmRelNetworkDialog.isPolygonNone()) {
			this.dmRelNetworkDialog.getSelectedCodePolygon(codePolygon);
		}
		int count = listupDangle(dmDataArray, codePolyline, codePolygon, this.dmRelNetworkDialog.is3D(),
				this.dmRelNetworkDialog.isIgnoreOnSheet(), checkInfo);
		// A negative count means no target lines were found, which is reported as a warning
		// instead of as zero dangles.
		if (count < 0) {
			this.appMediator.getLandReport().report(Reportable.WARNING, "対象の線がありません");
		} else {
			this.appMediator.getLandReport().report(Reportable.REPORT, "ダングルの数=" + count);
		}
		CheckedReadAction.appendStatusOK(checkInfo, this.dmRelNetworkDialog.getOkListCsv(), okInfo, this.appMediator);
	}

	/**
	 * 対象の線の分類コード (すべての場合は要素のある分類コード)
	 */
	static boolean[] getCodePolyline(DMRelNetworkDialog dialog) {
		boolean[] code = new boolean[10000];
		// In "all" mode a class code is a target when the counts taken at dialog initialization
		// found at least one 2D or 3D polyline with that code.
		if (dialog.isPolylineAll()) {
			int[] count2D = dialog.getCount2D();
			int[] count3D = dialog.getCount3D();
			for (int i = 0; i < code.length; i++) {
				code[i] = count2D[i] > 0 || count3D[i] > 0;
			}
		} else {
			dialog.getSelectedCodePolyline(code);
		}
		return code;
	}

	/**
	 * 端点がほかの線・参照ポリゴンの境界に接していない線をリストアップする
	 * @param dmDataArray DMデータ
	 * @param codePolyline 対象の線の分類コード
	 * @param codePolygon 参照ポリゴンの分類コード
	 * @param is3D 接する位置の標高も比べる場合true
	 * @param ignoreOnSheet 図郭線上の端点を対象外とする場合true
	 * @param checkInfo 検査結果 (番号は続き番号)
	 * @return ダングルの数 (対象の線がない場合-1)
	 */
	static int listupDangle(DMData[] dmDataArray, boolean[] codePolyline, boolean[] codePolygon, boolean is3D,
			boolean ignoreOnSheet, CheckInfo checkInfo) {
		// The target lines double as the lines that ends may touch. If this tile is null, there is
		// nothing to check and -1 is returned.
		CheckSegmentTile tilePolyline = DMCheckSegmentTile.createCheckSegmentTileByClassCode(dmDataArray, codePolyline, false);
		if (tilePolyline == null) {
			return -1;
		}
		CheckSegmentTile tilePolygon = DMCheckSegmentTile.createCheckSegmentTileByClassCode(dmDataArray, codePolygon, false);
		// The sheet tile is built only when ends lying on a sheet line are to be skipped.
		CheckSegmentTile tileSheet = ignoreOnSheet ? DMCheckSegmentTile.createCheckSegmentTileSheet(dmDataArray) : null;
		int count = 0;
		// One scratch list is shared by every isTouched query. Each query uses only the size that
		// getOnSegment returns, not list.size().
		ArrayList list = new ArrayList();
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			if (polylines == null) {
				continue;
			}
			for (int j = 0; j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				// Deleted lines, lines whose class code is not a target and lines with fewer than
				// two vertices are skipped. A line with fewer than two vertices has no segment to
				// end.
				if (polyline.isDeleted() || !codePolyline[polyline.getClassCode()] || polyline.getCount() < 2) {
					continue;
				}
				int n = polyline.getCount();
				double[] x = polyline.getX();
				double[] y = polyline.getY();
				double[] z = polyline.getZ();
				if (Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1], true)) {
					continue;	// 閉じた線には端点がない
				}
				// end 0 tests vertex 0 (the start) and end 1 tests vertex n-1 (the end). Each free
				// end adds one result, so a line that is loose at both ends adds 2.
				for (int end = 0; end < 2; end++) {
					int k = (end == 0) ? 0 : n - 1;
					if (tileSheet != null && tileSheet.isOnSegment(x[k], y[k])) {
						continue;
					}
					// An end passes if it touches another target line. The polygon tile is tried
					// only if one exists, and only when the line test fails.
					if (isTouched(tilePolyline, x[k], y[k], z[k], polyline, is3D, list)
							|| (tilePolygon != null && isTouched(tilePolygon, x[k], y[k], z[k], polyline, is3D, list))) {
						continue;
					}
					Point3d point = new Point3d(x[k], y[k], z[k]);
					// Numbers continue from the entries already in checkInfo. When AppOpt.hide
					// says to hide the entry, its geometry and point are stored as null and the
					// coordinate text is formatted with hide set.
					int number = checkInfo.size() + 1;
					boolean hide = AppOpt.hide(number - 1);
					checkInfo.addInfo(number, "ダングル(" + ((end == 0) ? "始点" : "終点") + ") "
							+ DMInfo.getMessage(polyline, true) + " " + Fmt.getCoord(point, hide),
							hide ? null : polyline, hide ? null : point, hide ? null : new Polyline3d(n, x, y, z));
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 点がほかの線の線分に接しているか。3次元の場合は線分上の標高とも一致しなければならない
	 */
	static boolean isTouched(CheckSegmentTile tile, double x, double y, double z, Object self, boolean is3D,
			ArrayList list) {
		// getOnSegment returns how many of the leading entries in list are segments passing
		// through (x,y).
		int size = tile.getOnSegment(x, y, list);
		for (int i = 0; i < size; i++) {
			Segment3p segment = (Segment3p) list.get(i);
			// Segments of the polyline that owns the end are skipped, so an end never counts as
			// touching its own line, even where the line crosses back over itself.
			if (segment.getSource() == self) {
				continue;
			}
			// In 2D any other segment is enough. In 3D the segment's interpolated elevation must
			// also be within getMapTolerance099 of the end's z.
			if (!is3D || Math.abs(getElevationOn(segment, x, y) - z) <= Geom2d.getMapTolerance099()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 線分上の点の標高 (平面の位置で比例配分する)
	 */
	static double getElevationOn(Segment3p segment, double x, double y) {
		Point3d a = segment.getInit();
		Point3d b = segment.getTerm();
		double dx = b.x - a.x;
		double dy = b.y - a.y;
		double l2 = dx * dx + dy * dy;
		if (l2 == 0.0) {
			return a.z;
		}
		// s is the parameter of the point's projection onto the segment in plan. For a=(0,0,10),
		// b=(10,0,20) and the point (4,3), s=(4*10+3*0)/100=0.4, giving z=10+10*0.4=14. For the
		// point (12,0), s=1.2 is clamped to 1, giving 20. A zero-length segment returns a.z, which
		// avoids dividing by zero.
		double s = ((x - a.x) * dx + (y - a.y) * dy) / l2;
		return a.z + (b.z - a.z) * Math.max(0.0, Math.min(1.0, s));
	}
}
