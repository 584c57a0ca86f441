/*
 * Compares two of the three TIN groups on a regular grid and reports where the target surface
 * rises above or drops below the reference surface. actionPerformed checks that some TIN exists,
 * shows a reused dialog and, once it is confirmed, runs process0 on a new thread. process0 keeps
 * the wait cursor and progress monitor around process1, which calls process2 and then publishes
 * the coordinate list. process2 reads every setting from the dialog and can clip the grid to a
 * closed DXF polygon obtained through getAreaFromDxf. It collects vertical segments for large
 * differences into NIF data that is handed off for display.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * TINとTINの標高差表示-Action
 */
public class LaserDiffTinTinAction extends MeasurableAction {

	/**
	 * TINとTINの標高差表示-メニュー名
	 */
	public static final String MENU_NAME = "TINとTINの標高差表示";

	/**
	 * 盛土範囲
	 */
	private static final int LAYER_CODE_UP = 5261;

	/**
	 * 侵食範囲
	 */
	private static final int LAYER_CODE_DOWN = 5262;

	/**
	 * コントロール
	 */
	private AppMediator appMediator;

	/**
	 * TINとTINの標高差表示ダイアログ
	 */
	private LaserDiffTinTinDialog laserDiffTinTinDialog = null;

	/**
	 * コンストラクタ
	 * @param appMediator コントロール
	 */
	public LaserDiffTinTinAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * コマンドアクション-actionPerformed
	 * @param e イベント
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		// TINの有無
		boolean hasTin0 = appMediator.hasMapTin(0);
		boolean hasTin1 = appMediator.hasMapTin(1);
		boolean hasTin2 = appMediator.hasMapTin(2);
		// The dialog only offers groups 0 to 2, so the command stops at once when none of them
		// holds a TIN.
		if (hasTin0 == false && hasTin1 == false && hasTin2 == false) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}

		// ダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls keep the
		// same instance and re-run initialize so the choices match the TINs present now.
		if (laserDiffTinTinDialog == null) {
			laserDiffTinTinDialog = new LaserDiffTinTinDialog(MENU_NAME, appMediator);
			laserDiffTinTinDialog.initialize(hasTin0, hasTin1, hasTin2, landFrame);
			laserDiffTinTinDialog.pack();
			laserDiffTinTinDialog.setLocationToCenter(landFrame);
		} else {
			laserDiffTinTinDialog.initialize(hasTin0, hasTin1, hasTin2, landFrame);
		}
		laserDiffTinTinDialog.show();
		// Only a confirmed dialog continues; process2 reads its settings later on the worker
		// thread, so this field must stay set until that thread is done.
		if (laserDiffTinTinDialog.isOK() == false)
			return;

		// メッセージクリア
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// 別スレッドで処理
		Runnable o = new Runnable() {
			public void run() {
				process0();
			}
		};
		(new Thread(o)).start();
	}

	/**
	 * サブスレッド-process0
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block restores the saved cursor and sets measureProcessDone on every exit
		// path, including early returns and exceptions from process1.
		try {
			MonitorMulti o = new MonitorMulti(this, MENU_NAME);
			o.spawn(appMediator.getLandFrame());

			// 処理
			process1();
		} finally {
			landFrame.setCursor(cursor);
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	/**
	 * サブスレッド-process1
	 */
	private void process1() {
		LandReport report = appMediator.getLandReport();
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// process2 fills this same CheckInfo with the clip polygon through getAreaFromDxf; its
		// return value is not used, and the panel opens only when an entry was added.
		CheckInfo checkInfo = new CheckInfo(100000);
		process2(checkInfo);

		report.report(Reportable.REPORT, MENU_NAME + "終了");
		appMediator.showReportLastRow();

		// 座標リスト
		if (checkInfo != null) {
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}
	}

	/**
	 * サブスレッド-process2
	 * @param checkInfo 座標リスト
	 * @return 座標リスト
	 */
	private CheckInfo process2(CheckInfo checkInfo) {
		LandReport report = appMediator.getLandReport();

		// 対象TIN
		int tinGroupTarget = -1;
		// When several options report true, the first in the order 0, 1, 2 wins; the reference
		// choice below follows the same rule.
		if (laserDiffTinTinDialog.isTarget0() == true) {
			tinGroupTarget = 0;
		} else if (laserDiffTinTinDialog.isTarget1() == true) {
			tinGroupTarget = 1;
		} else if (laserDiffTinTinDialog.isTarget2() == true) {
			tinGroupTarget = 2;
		} else {
			ErrorLog.println("LaserSimDiffAction::process2 unknown tinGroupTarget");
			appMediator.showWarningDialog(MENU_NAME, "対象のTINの指定が無効です");
			return null;
		}
		// 参照するTIN
		int tinGroupRefer = -1;
		if (laserDiffTinTinDialog.isRefer0() == true) {
			tinGroupRefer = 0;
		} else if (laserDiffTinTinDialog.isRefer1() == true) {
			tinGroupRefer = 1;
		} else if (laserDiffTinTinDialog.isRefer2() == true) {
			tinGroupRefer = 2;
		} else {
			ErrorLog.println("LaserSimDiffAction::process2 unknown tinGroupRefer");
			appMediator.showWarningDialog(MENU_NAME, "参照するTINの指定が無効です");
			return null;
		}
		// A group cannot be compared with itself, so equal choices end the run with a warning.
		if (tinGroupTarget == tinGroupRefer) {
			appMediator.showWarningDialog(MENU_NAME, "参照のTINと参照のTINの同じです");
			return null;
		}
		// tin0 holds the reference and tin1 the target, which is the reverse of the numbering in
		// the dialog.
		TriPointTile tin0 = appMediator.getTriPointTile(tinGroupRefer);
		if (tin0 == null || tin0.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "参照TIN" + tinGroupRefer + "ノードにTINデータがありません");
			return null;
		}
		TriPointTile tin1 = appMediator.getTriPointTile(tinGroupTarget);
		if (tin1 == null || tin1.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "対象TIN" + tinGroupTarget + "ノードにTINデータがありません");
			return null;
		}

		// 値の取得
		double pitch = laserDiffTinTinDialog.getPitch();
		double limitUp = laserDiffTinTinDialog.getLimitUp();
		double limitDown = laserDiffTinTinDialog.getLimitDown();
		TriPointTile areaTile = null;
		if (laserDiffTinTinDialog.isAreaDxf() == true) {
			// The parameter named tin0 in getAreaFromDxf receives the target here; a null tile
			// means a warning has already been shown, so the run ends with no output.
			areaTile = getAreaFromDxf(tin1,tin0,checkInfo); // areaはtin1上（1番目で実行）
			if (areaTile == null) 
				return null;
		}

		// 出力ファイル
		NIFData nifData = new NIFData(MENU_NAME, MENU_NAME); // 3D
		
		// 処理
		Point3d p0 = new Point3d();
		double x0[] = new double[2];
		double y0[] = new double[2];
		double z0[] = new double[2];
		// 盛土
		int outsideCount = 0;
		int insideCount = 0;
		int higherCount = 0;
		int sameCount = 0;
		int lowerCount = 0;
		int diffGreaterCount = 0;
		int diffLessCount = 0;
		int fillCounter = 0; // 堆積
		int erosionCounter = 0; // 浸食
		double fillDepthSum = 0.0;
		double erosionDepthSum = 0.0;
		// 面積+規模
		Rect3d rect3d = tin1.getRect3d();
		// Only the target TIN's extent defines the grid, stepped by pitch in X and Y; grid points
		// beyond the reference TIN are counted as outside.
		Rect2d rect2d = Rect2d.createCoverRect2d(
			rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY,
			pitch, pitch
		);
		// measureCountAll is the row count used for progress, while the loop stops on the
		// coordinate test. For example, a height of 10 with pitch 2 gives a count of 5, but the
		// rows at 0, 2, …, 10 number 6.
		measureCountAll = (int) ((rect2d.maxY - rect2d.minY) / pitch);
		for (measureCountCurrent = 0; ; measureCountCurrent++) {
			p0.y = rect2d.minY + pitch * measureCountCurrent;
			if (p0.y > rect2d.maxY)
				break;
			for (int counterX = 0; ; counterX++) {
				p0.x = rect2d.minX + pitch * counterX;
				if (p0.x > rect2d.maxX)
					break;
				// エリアdxf内だけにする
				if (areaTile != null) {
					// Points outside the clip polygon are skipped without touching any counter.
					if (areaTile.getElevationOnTin(p0) == false) // エリア外
						continue;
				}
				// getElevationOnTin writes the interpolated height into p0.z, so that value must
				// be saved before the next lookup overwrites it.
				if (tin1.getElevationOnTin(p0) == false) {
					outsideCount++;
					continue;
				}
				double z0Temp = p0.z;
				if (tin0.getElevationOnTin(p0) == false) {
					outsideCount++;
					continue;
				}
				double z1Temp = p0.z;
				insideCount++;
				// Geom3d.isSameZ decides equality, so a difference it treats as negligible counts
				// as same rather than higher or lower.
				if (Geom3d.isSameZ(z0Temp, z1Temp) == true) {
					sameCount++;
					continue;
				}
				double abs = Math.abs(z0Temp - z1Temp);
				// Each sign has its own threshold. With limitUp 0.3, a target 0.2 m above the
				// reference counts as small, while a target 0.5 m above it is drawn.
				if (z0Temp > z1Temp) {
					higherCount++;
					if (abs < limitUp) {
						diffLessCount++;
						continue;
					}
				} else {
					lowerCount++;
					if (abs < limitDown) {
						diffLessCount++;
						continue;
					}
				}
				diffGreaterCount++;
				// Each drawn point becomes a two-vertex vertical line at one XY position, running
				// from the target height to the reference height.
				x0[0] = x0[1] = p0.x;
				y0[0] = y0[1] = p0.y;
				z0[0] = z0Temp;
				z0[1] = z1Temp;
				// A target above the reference goes to layer 5261 as fill; a target below it goes
				// to layer 5262 as erosion.
				if (z0Temp > z1Temp) { // 盛土
					nifData.addPolyline(LAYER_CODE_UP, 0L, 0, 2, x0, y0, z0, true);
					fillCounter++;
					fillDepthSum += (z0Temp - z1Temp);
				} else { // 浸食
					nifData.addPolyline(LAYER_CODE_DOWN, 0L, 0, 2, x0, y0, z0, true);
					erosionCounter++;
					erosionDepthSum += (z1Temp - z0Temp);
				}
				if (measureCanceled == true)
					return null;
			}
		}

		// ログ
		report.report(Reportable.REPORT, "堆積部分の体積=" + Fmt.fmt(fillDepthSum * pitch * pitch, 1) + "立方メートル");
		report.report(Reportable.REPORT, "侵食部分の体積=" + Fmt.fmt(erosionDepthSum * pitch * pitch, 1) + "立方メートル");
		report.report(Reportable.REPORT, "堆積部分の面積=" + Fmt.fmt((fillCounter * pitch * pitch), 1) + "平方メートル");
		report.report(Reportable.REPORT, "侵食部分の面積=" + Fmt.fmt((erosionCounter * pitch * pitch), 1) + "平方メートル");
		// The averages divide the depth sums by the counts of drawn points, so 8 m over 4 points
		// reports 2.00 m.
		report.report(Reportable.REPORT, "堆積部分の平均高="+Fmt.fmt((fillDepthSum / fillCounter), 2) + "メートル");
		report.report(Reportable.REPORT, "侵食部分の平均高="+Fmt.fmt((erosionDepthSum / erosionCounter), 2) + "メートル");
		report.report(Reportable.REPORT, "TINの範囲外の点=" + outsideCount);
		report.report(Reportable.REPORT, "TINの範囲内の点=" + insideCount);
		report.report(Reportable.REPORT, "同じ標高値の点=" + sameCount);
		report.report(Reportable.REPORT, "参照より高いの点=" + higherCount);
		report.report(Reportable.REPORT, "参照より低い点=" + lowerCount);
		report.report(Reportable.REPORT, "参照との標高差が指定標高差より小さい点=" + diffLessCount);
		report.report(Reportable.REPORT, "参照との標高差が指定標高差より大きい点=" + diffGreaterCount + " ⇒３D表示");

		// 出力
		NIFReadAction.process04(nifData, MENU_NAME, false, false, appMediator);

		return null;
	}
	
	/**
	 * エリアdxf-取得
	 * @param tin0
	 * @param tin1
	 * @param checkInfo 座標リスト
	 * @return エリアdxf
	 */
	private TriPointTile getAreaFromDxf(TriPointTile tin0, TriPointTile tin1, CheckInfo checkInfo) {
		// DXFデータ
		File dxfIn = new File(laserDiffTinTinDialog.getDxfOpen());
		// Each failure below shows its own warning and returns null, which makes process2 stop.
		if(dxfIn.exists() == false) {
			appMediator.showWarningDialog(dxfIn.getAbsolutePath() + "がありません");
			return null;
		}
		DXFData dxfData = DXFReadAction.process4(dxfIn,
			true, 5.0, false, false, false, null, -9, true, true,
			0.0, true, false, true, true,
			"TINとTINの標高差表示", appMediator
		);
		if (dxfData == null) {
			appMediator.showWarningDialog(dxfIn.getAbsolutePath() + "のリードに失敗しました");
			return null;
		}
		// ポリラインのみ
		DXFPolyline[] dxfpolyline_a = dxfData.getPolylineArray();
		if (dxfpolyline_a == null) {
			appMediator.showWarningDialog(dxfIn.getAbsolutePath()+"にはポリラインがありません");
			return null;
		}
		// 先頭のポリゴン1つ
		for (int j = 0; j < dxfpolyline_a.length; j++) {
			if (dxfpolyline_a[j].isClosed() == false) // 閉じている
				continue;
			Polyline3d dxfPolyline3d = (Polyline3d) dxfpolyline_a[j].getPolyline3d().clone();
			double area2d = dxfPolyline3d.getArea2D();
			if (area2d == 0.0) // 閉じたpolylineが2点だけとか・・
				continue;
			// A negative signed area means clockwise order; reversing it gives counter-clockwise
			// vertices before createLoopTIN triangulates the interior.
			if (area2d < 0.0) // 時計回り->反転
				dxfPolyline3d.reverse();
			// ポリゴンで内部をTIN分割
			TriPointTile areaTile = TINUtil.createLoopTIN(
				dxfPolyline3d.size(), dxfPolyline3d.getX(), dxfPolyline3d.getY(),
				null, null, 0.0
			);
			// A polygon that cannot be triangulated is passed over in favour of the next closed
			// one.
			if (areaTile == null)
				continue;
			// 標高を振る(大きいほうに)
			int size = dxfPolyline3d.size();
			double x[] = dxfPolyline3d.getX();
			double y[] = dxfPolyline3d.getY();
			Point3d p0 = new Point3d();
			Point3d p1 = new Point3d();
			for (int counter = 0; counter < size; counter++) {
				// Each vertex takes the higher of the two TIN heights, and -999.0 remains when
				// neither TIN covers it. The separate points p0 and p1 keep one lookup from
				// overwriting the other's z.
				double z = -999.0;
				p0.x = p1.x = x[counter];
				p0.y = p1.y = y[counter];
				// 最大
				if (tin0.getElevationOnTin(p0) == true) { // 標高値あり
					if (p0.z > z)
						z = p0.z;
				}
				if (tin1.getElevationOnTin(p1) == true) { // 標高値あり
					if (p1.z > z)
						z = p1.z;
				}
				dxfPolyline3d.setZ(counter, z);
			}
			// The polygon with heights is only recorded in the coordinate list; areaTile was built
			// from X and Y alone before any Z was set.
			checkInfo.addInfo(0, "DXFのポリゴン", dxfPolyline3d, dxfPolyline3d.getFirstPoint(), dxfPolyline3d);
			return areaTile;
		}
		// This is reached when every polyline is open, has zero area or cannot be triangulated.
		appMediator.showWarningDialog(dxfIn.getAbsolutePath() + "にはポリゴンがありません");
		return null;
	}
}
