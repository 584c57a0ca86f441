/*
 * Lets the user pick an older and a newer TIN and a cross-section line, samples both surfaces
 * along that line, and reports the width, cross-sectional area and end points of the eroded
 * stretch that contains the center. actionPerformed runs on the event thread: it gathers TIN names
 * and tiles, shows the modal DemCutBankDialog, copies the dialog's values into final locals and
 * starts a worker thread. The worker goes through process0, which holds the wait cursor and
 * catches memory exhaustion, and then process1, which writes the inputs and results to the report.
 * calculateCutBank and sampleSection turn the line into left/right polyline pairs for
 * CutBankUtil.calculateCutBank0, with coordinates swapped from survey order (X north) into math
 * order on the way in and back again in the report.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.geometry.CutBankUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** 新旧のTINを横断線で切り、中心を含む侵食部分
 * (新しい地表が古い地表より低い部分) の幅と断面積を求めるスレッド起動用アクションクラス。<br>
 * 侵食部分の計算は CutBankUtil (河川横断の新旧比較と同じ) による。
 * @see DemCutBankDialog
 */
public class DemCutBankAction extends AbstractAction {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** メニューに表示する名前 */
	public static final String MENU_NAME = "侵食部分の計算(新旧TINの横断)";

	/** 小数点以下の桁数 */
	private static final int DIGIT_PLACE = 3;

	/** TINの外の点の標高 (CutBankUtil は -999 以下の点を使わない) */
	private static final double ELEVATION_UNDEFINED = -9999.0;

	/** アプリケーション中枢の受付人 */
	private AppMediator appMediator;

	/** 設定ダイアログ */
	private DemCutBankDialog demCutBankDialog;

	/** コンストラクタ
	 * @param argAppMediator アプリケーション中枢の受付人
	 */
	public DemCutBankAction(AppMediator argAppMediator) {
		super(MENU_NAME + "...");
		this.appMediator = argAppMediator;
	}

	/** アクションリスナーイベント処理 */
	public void actionPerformed(ActionEvent e) {
		// 新旧2つ以上のTINが必要
		ArrayList list = appMediator.getTinMediatorList(0);
		// Fewer than two TINs leaves nothing to compare, so the action warns and stops before any
		// dialog is built; this also guarantees that DemCutBankDialog.initialize always receives
		// at least two names.
		if (list == null || list.size() < 2) {
			appMediator.showWarningDialog(MENU_NAME, "新旧複数のTINデータが必要です");
			return;
		}
		// tinNames and tinTiles are parallel arrays in list order, because the dialog's combo
		// indices are later used to pick from both.
		int tinCount = list.size();
		String[] tinNames = new String[tinCount];
		TriPointTile[] tinTiles = new TriPointTile[tinCount];
		for (int i = 0; i < tinCount; i++) {
			TINMediator tinMediator = (TINMediator) list.get(i);
			tinNames[i] = tinMediator.getNodeName();
			tinTiles[i] = tinMediator.getTriPointTile();
		}

		//報告書面を前面
		appMediator.popReportPanel();

		//設定ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and kept in the field; later runs only call initialize, which
		// refills the TIN lists and clears the OK flag while keeping the typed coordinates.
		if (demCutBankDialog == null) {
			demCutBankDialog = new DemCutBankDialog(MENU_NAME, appMediator);
			demCutBankDialog.initialize(tinNames);
			demCutBankDialog.pack();
			demCutBankDialog.setLocationToCenter(landFrame);
		}
		else {
			demCutBankDialog.initialize(tinNames);
		}
		// setVisible blocks here because the dialog is modal, so isOK and the getters below read
		// the state left behind by the OK or Cancel button.
		demCutBankDialog.setVisible(true);
		if (demCutBankDialog.isOK() == false) return;

		// Values are copied into final locals so the worker thread never reads the dialog; both
		// indices select from the same parallel arrays built above.
		final String nameOld = tinNames[demCutBankDialog.getIndexTinOld()];
		final String nameNew = tinNames[demCutBankDialog.getIndexTinNew()];
		final TriPointTile tinOld = tinTiles[demCutBankDialog.getIndexTinOld()];
		final TriPointTile tinNew = tinTiles[demCutBankDialog.getIndexTinNew()];
		// 測量座標 (X は北) を数学座標 (x は東) に交換する
		final double[] section = new double[] {
				demCutBankDialog.getStartY(), demCutBankDialog.getStartX(),
				demCutBankDialog.getEndY(), demCutBankDialog.getEndX(),
				demCutBankDialog.getCenterY(), demCutBankDialog.getCenterX()};
		final double pitch = demCutBankDialog.getPitch();

		appMediator.messageToStatusbar(null);

		//スレッド開始
		Runnable run = new Runnable() {
			public void run() {
				process0(tinOld, tinNew, nameOld, nameNew, section, pitch);
			}
		};
		// The calculation runs off the event thread, so actionPerformed returns at once and the
		// window stays responsive.
		new Thread(run).start();
	}

	/** 処理0 (カーソルとメモリ不足)
	 * @param tinOld 旧TIN
	 * @param tinNew 新TIN
	 * @param nameOld 旧TINの名前
	 * @param nameNew 新TINの名前
	 * @param section 横断線 (左岸x,y 右岸x,y 中心x,y)
	 * @param pitch 標高を取る間隔(m)
	 */
	private void process0(TriPointTile tinOld, TriPointTile tinNew, String nameOld, String nameNew,
			double[] section, double pitch) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so that the finally block restores it whether process1 ends
		// normally or with an error.
		Cursor defaultCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1(tinOld, tinNew, nameOld, nameNew, section, pitch);
		}
		catch (OutOfMemoryError e) {
			// On OutOfMemoryError, garbage collection is requested before the warning is reported
			// and shown; other throwables pass on after the cursor is restored.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(defaultCursor);
		}
	}

	/** 処理1 (計算と報告) */
	private void process1(TriPointTile tinOld, TriPointTile tinNew, String nameOld, String nameNew,
			double[] section, double pitch) {
		Performance perform = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		report.report(Reportable.REPORT, "旧TIN=" + nameOld);
		report.report(Reportable.REPORT, "新TIN=" + nameNew);
		report.report(Reportable.REPORT, "左岸 X,Y=" + Fmt.fmt(section[1], DIGIT_PLACE) + "," + Fmt.fmt(section[0], DIGIT_PLACE));
		report.report(Reportable.REPORT, "右岸 X,Y=" + Fmt.fmt(section[3], DIGIT_PLACE) + "," + Fmt.fmt(section[2], DIGIT_PLACE));
		report.report(Reportable.REPORT, "中心 X,Y=" + Fmt.fmt(section[5], DIGIT_PLACE) + "," + Fmt.fmt(section[4], DIGIT_PLACE));
		report.report(Reportable.REPORT, "間隔=" + Fmt.fmt(pitch, DIGIT_PLACE) + "m");

		// section stores east first, so the report lines above print odd indices as X;
		// calculateCutBank receives the values unchanged, in math order.
		HashMap hashMap = calculateCutBank(tinOld, tinNew,
				section[0], section[1], section[2], section[3], section[4], section[5], pitch);
		// null comes from calculateCutBank's own guards (zero-length line, pitch not positive) as
		// well as from CutBankUtil.
		if (hashMap == null) {
			report.report(Reportable.WARNING, "中心で侵食していません(新TINが旧TINより低くないか、中心で標高が取れません)");
		}
		else {
			double width = ((Double) hashMap.get(CutBankUtil.CUT_BANK_WIDTH_CENTER)).doubleValue();
			double area = ((Double) hashMap.get(CutBankUtil.CUT_BANK_AREA_CENTER)).doubleValue();
			Point3d pointMin = (Point3d) hashMap.get(CutBankUtil.CUT_BANK_POINT3D_BOUNDARY_MIN);
			Point3d pointMax = (Point3d) hashMap.get(CutBankUtil.CUT_BANK_POINT3D_BOUNDARY_MAX);
			report.report(Reportable.GOODNEWS, "侵食部分の幅=" + Fmt.fmt(width, DIGIT_PLACE) + "m");
			report.report(Reportable.GOODNEWS, "侵食部分の断面積=" + Fmt.fmt(area, DIGIT_PLACE) + "m2");
			// 測量座標 (X は北) で報告する
			report.report(Reportable.REPORT, "侵食部分の左端 X,Y,Z=" + Fmt.fmt(pointMin.y, DIGIT_PLACE) + ","
					+ Fmt.fmt(pointMin.x, DIGIT_PLACE) + "," + Fmt.fmt(pointMin.z, DIGIT_PLACE));
			report.report(Reportable.REPORT, "侵食部分の右端 X,Y,Z=" + Fmt.fmt(pointMax.y, DIGIT_PLACE) + ","
					+ Fmt.fmt(pointMax.x, DIGIT_PLACE) + "," + Fmt.fmt(pointMax.z, DIGIT_PLACE));
		}

		// The Performance object created at the top of process1 is given the report here, after
		// the results.
		perform.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * 横断線上で新旧TINの標高を取り、中心を含む侵食部分を求める (座標は数学座標)
	 * @param tinOld 旧TIN
	 * @param tinNew 新TIN
	 * @param x0 左岸x @param y0 左岸y
	 * @param x1 右岸x @param y1 右岸y
	 * @param centerX 中心x (横断線へ投影して使う) @param centerY 中心y
	 * @param pitch 標高を取る間隔(m)
	 * @return CutBankUtil.calculateCutBank0 の結果 (キーは CUT_BANK_*)。侵食していなければ null
	 */
	static HashMap calculateCutBank(TriPointTile tinOld, TriPointTile tinNew,
			double x0, double y0, double x1, double y1, double centerX, double centerY, double pitch) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double length = Math.hypot(dx, dy);
		// !(pitch > 0.0) rejects NaN as well as zero and negatives; together with the zero-length
		// test this keeps the divisions below and in sampleSection finite.
		if (length == 0.0 || !(pitch > 0.0)) return null;
		// 中心を横断線へ投影する
		double tc = ((centerX - x0) * dx + (centerY - y0) * dy) / (length * length);
		// tc is the center's parameter along the line, clamped to 0..1 so a center beyond either
		// bank snaps to that bank. With the dialog defaults the line runs from (0,0) to (100,0) in
		// math order and the center is (50,0), so tc = 50*100/10000 = 0.5 and (cx, cy) = (50, 0).
		tc = Math.max(0.0, Math.min(1.0, tc));
		double cx = x0 + dx * tc;
		double cy = y0 + dy * tc;

		// The lists ending in 0 receive the old TIN's samples and those ending in 1 the new TIN's;
		// sampleSection adds exactly one Polyline3d to each.
		ArrayList left0 = new ArrayList();
		ArrayList right0 = new ArrayList();
		ArrayList left1 = new ArrayList();
		ArrayList right1 = new ArrayList();
		sampleSection(tinOld, x0, y0, dx, dy, length, tc, pitch, left0, right0);
		sampleSection(tinNew, x0, y0, dx, dy, length, tc, pitch, left1, right1);
		return CutBankUtil.calculateCutBank0(cx, cy, left0, right0, left1, right1);
	}

	/**
	 * 横断線上の間隔ごとの点と中心の点の標高をTINから取り、中心の左右の点列にする
	 */
	private static void sampleSection(TriPointTile tin, double x0, double y0, double dx, double dy,
			double length, double tc, double pitch, ArrayList left, ArrayList right) {
		// For length 100 and pitch 30, count = ceil(3.33) = 4, giving t = 0, 0.3, 0.6 and 0.9,
		// then 1.0 for the right bank and tc for the center: six samples, which matches the count
		// + 2 capacity.
		int count = (int) Math.ceil(length / pitch);
		Polyline3d polylineLeft = new Polyline3d(count + 2);
		Polyline3d polylineRight = new Polyline3d(count + 2);
		// One Point3d is reused for every sample; this works because add receives the coordinates
		// as doubles, not the point itself.
		Point3d point = new Point3d();
		for (int i = 0; i <= count + 1; i++) {
			// i=count は右岸、最後は中心
			double t = (i < count) ? i * pitch / length : (i == count ? 1.0 : tc);
			point.x = x0 + dx * t;
			point.y = y0 + dy * t;
			point.z = 0.0;
			// z is reset before each lookup, and a null TIN or a failed lookup marks the sample
			// with ELEVATION_UNDEFINED instead of dropping it, so each station still yields one
			// entry.
			if (tin == null || !tin.getElevationOnTin(point)) {
				point.z = ELEVATION_UNDEFINED;
			}
			// Samples with t below tc go left; the center itself (t == tc) and everything after it
			// go right. With tc = 0.5 in the example above, left gets t = 0 and 0.3, and right
			// gets 0.6, 0.9, 1.0 and finally the center.
			if (t < tc) {
				polylineLeft.add(point.x, point.y, point.z);
			}
			else {
				polylineRight.add(point.x, point.y, point.z);
			}
		}
		left.add(polylineLeft);
		right.add(polylineRight);
	}
}
