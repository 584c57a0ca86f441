/*
 * Checks whether the vertices and segment midpoints of a polyline or polygon shape dataset (the
 * target) lie on the points or segments of another (the reference). actionPerformed checks that at
 * least two datasets exist and shows a reused dialog to pick the target, the reference and which
 * checks to run. It then starts a worker thread. The worker builds tile indexes over the
 * reference, scans each target record and collects every miss into a CheckInfo, which is shown in
 * the checked tables unless the run was canceled. Progress and cancellation pass through the
 * inherited measure fields, which the scans update and poll while a MonitorMulti displays them.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ポリライン・ポリゴンの線分上のチェック
 *
 */
public class SHPSegmentOnCheckAction extends MeasurableAction {

	static final String MENU_NAME = "線分の一致チェック";
	
	/**
	 * Given to the PointChecker constructor together with the reference file bounds and its record
	 * count.
	 */
	private static final int POINT_PER_TILE = 30;
	
	/**
	 * Given to the CheckSegmentTile constructor together with the reference file bounds and its
	 * vertex count.
	 */
	private static final int SEGMENT_PER_TILE = 30;

	private AppMediator appMediator;

	/**
	 * Created on the first run and kept, so later runs reuse it and only refresh its file list
	 * through initialize.
	 */
	private SHPSegmentOnCheckDialog shpSegmentOnCheckDialog;

	/**
	 * コンストラクタ
	 *
	 */
	public SHPSegmentOnCheckAction(AppMediator appMediator) {
		
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}

	/**
	 * アクションイベントの実行
	 * @param evt アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Called before anything else, so the inherited measurement fields are set up before this
		// run updates them.
		super.measureInitialize();

		LandFrame activeFrame = appMediator.getLandFrame();

		/*
		 * すべてのシェープデータ配列を取得する。
		 */
		SHPData[] allShpArray = appMediator.getShpDataArray(false);

		// Both the null case and the single-dataset case end with the same help dialog, because
		// the check needs a target and a reference.
		if (allShpArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, 
					"複数のシェープデータ(対象と参照)が必要です", 
					"SHPSegmentOnCheckDialog", activeFrame);
			return;
		}

		if (allShpArray.length < 2) {
			OkHelpDialog.showDialog(MENU_NAME, 
					"複数のシェープデータ(対象と参照)が必要です", 
					"SHPSegmentOnCheckDialog", activeFrame);
			return;
		}

		/*
		 * ダイアログの表示
		 */
		String[] fileNameElements = new String[allShpArray.length];
		// Index i of the names matches index i of allShpArray, so the indexes chosen in the dialog
		// can be used directly on the array below.
		for (int i = 0; i < allShpArray.length; i++) {
			fileNameElements[i] = allShpArray[i].getFileName();
		}

		// pack and centering run only when the dialog is first created, so later runs keep its
		// size and position.
		if (shpSegmentOnCheckDialog == null) {
			// ダイアログの作成
			shpSegmentOnCheckDialog = new SHPSegmentOnCheckDialog(
					MENU_NAME, appMediator);
			shpSegmentOnCheckDialog.initialize(fileNameElements);
			shpSegmentOnCheckDialog.pack();
			shpSegmentOnCheckDialog.setLocationToCenter(activeFrame);
		} else {
			shpSegmentOnCheckDialog.initialize(fileNameElements);
		}
		shpSegmentOnCheckDialog.show();

		// isOK is read right after show returns; on cancel nothing is started and no report is
		// written.
		if (!shpSegmentOnCheckDialog.isOK()) {
			// キャンセル
			return;
		}

		/*
		 * 処理の実行
		 */
		SHPData shpDataTarget = allShpArray[shpSegmentOnCheckDialog.getIndexTarget()];
		SHPData shpDataRefer = allShpArray[shpSegmentOnCheckDialog.getIndexRefer()];

		// Both datasets must be polylines or polygons. This is checked before the worker starts,
		// so the warnings appear from the calling thread.
		if (shpDataTarget.isPoly() == false) {
			String message = "対象のシェープファイルはポリライン・ポリゴンではありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return;
		}
		if (shpDataRefer.isPoly() == false) {
			String message = "参照のシェープファイルはポリライン・ポリゴンではありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return;
		}

		// 前回ステータス行のメッセージを消す
		appMediator.messageToStatusbar(null);
		// 帳票パネルウィンドウがなければ作る
		appMediator.popReportPanel();

		// The check runs on its own thread, separate from the thread that called actionPerformed.
		spawn(shpDataTarget, shpDataRefer);
	}

	/**
	 * スレッドの生成
	 * @param shpDataTarget 対象のシェープデータ
	 * @param shpDataRefer 参照のシェープデータ
	 */
	private void spawn(final SHPData shpDataTarget, final SHPData shpDataRefer) {

		Runnable runner = new Runnable() {
			@Override
			public void run() {
				process0(shpDataTarget, shpDataRefer);
			}
		};
		// No handle to the thread is kept; completion is signalled only through
		// measureProcessDone.
		new Thread(runner).start();
	}

	/**
	 * 処理の実行
	 * @param shpDataTarget 対象のシェープデータ
	 * @param shpDataRefer 参照のシェープデータ
	 */
	private void process0(SHPData shpDataTarget, SHPData shpDataRefer) {

		LandFrame activeFrame = appMediator.getLandFrame();
		// The cursor is saved so the finally block restores it whether the check completes, is
		// canceled or runs out of memory.
		Cursor oldCursor = activeFrame.getCursor();
		activeFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// 経過状況のモニター (MonitorMultiのスレッドで処理)
			MonitorMulti progressMonitor = new MonitorMulti(this, MENU_NAME);
			// アクティブフレームは経過状況モーダルダイアログの親ウィンドウ
			progressMonitor.spawn(appMediator.getLandFrame());
			// MonitorMulti runs on its own thread and reads this action's measure fields while
			// process1 updates them.
			process1(shpDataTarget, shpDataRefer);

		} catch (OutOfMemoryError oome) {
			// A garbage collection is requested before writing the warning report and showing the
			// dialog.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため線分の一致チェックが実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(
					"メモリ不足で処理を中断しました");

		} finally {
			activeFrame.setCursor(oldCursor);
			// Set in finally, so it is set even when process1 throws.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理の実行
	 * @param shpDataTarget 対象のシェープデータ
	 * @param shpDataRefer 参照のシェープデータ
	 */
	private void process1(SHPData shpDataTarget, SHPData shpDataRefer) {

		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, "線分の一致チェック開始...");
		// ステータス行に表示
		appMediator.messageToStatusbar("線分の一致チェック開始...");

		CheckInfo errorInfo = new CheckInfo(1000);

		// 処理の実行
		process2(shpDataTarget, shpDataRefer, errorInfo);
		// process2 returns early on cancel; the report notes it, and the result tables below are
		// left unchanged.
		if (measureCanceled) {
			report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// 編集の状態の更新
		appMediator.updateEditStatus();
		// 画像の更新
		appMediator.draw2D();
		appMediator.updateDraw();

		// Total elapsed time
		performance.report(report);
		// 処理の終了を表示
		report.report(Reportable.REPORT, "線分の一致チェック終了");
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		// ステータス行に表示
		appMediator.messageToStatusbar("線分の一致チェック終了");

		/*
		 * チェック結果を表に表示する
		 */
		if (!measureCanceled) {
			// okInfo is filled from errorInfo and the dialog's OK list CSV and goes to the second
			// checked table; errorInfo goes to the first.
			CheckInfo okInfo = new CheckInfo(1000);
			// errorInfo → merge OK Table ← okInfo
			CheckedReadAction.appendStatusOK(errorInfo, 
					shpSegmentOnCheckDialog.getOkListCsv(), okInfo, appMediator);
			appMediator.setCheckInfoChecked2(okInfo);
			// 不一致をtableに登録
			appMediator.setCheckInfoChecked1(errorInfo, MENU_NAME);

			// The checked table window opens only when at least one mismatch was found.
			if (errorInfo.size() > 0) {
				// チェック済み表ウィンドウの表示
				appMediator.popCoordListPanelChecked1();
			}
		}

		appMediator.showReportLastRow();
	}

	/**
	 * 処理の実行
	 * @param shpDataTarget 対象のシェープデータ
	 * @param shpDataRefer 参照のシェープデータ
	 * @param errorInfo 一致していないものの情報
	 */
	private void process2(SHPData shpDataTarget, SHPData shpDataRefer,
			CheckInfo errorInfo) {

		// 点と点の不一致の処理
		if (shpSegmentOnCheckDialog.isPointPoint()) {
			processPointPoint(shpDataTarget, shpDataRefer, errorInfo);
			// On cancel during the point check, the segment check is skipped entirely.
			if (measureCanceled) {
				return;
			}
		}

		// 線分と線分の不一致の処理
		if (shpSegmentOnCheckDialog.isSegmentSegment()) {
			processSegmentSegment(shpDataTarget, shpDataRefer, errorInfo);
		}
	}

	/**
	 * 参照の点上に存在しない対象の点を抽出する
	 * @param shpDataTarget 対象のシェープデータ
	 * @param shpDataRefer 参照のシェープデータ
	 * @param errorInfo 一致していないものの情報
	 */
	private void processPointPoint(SHPData shpDataTarget, SHPData shpDataRefer,
			CheckInfo errorInfo) {

		LandReport report = appMediator.getLandReport();

		/*
		 * 参照のすべての点についてタイル構造を作る
		 */ 
		PointChecker tilePoint = createPointChecker(shpDataRefer);
		// When there are no reference records, the point check ends without a report line.
		if (tilePoint == null) {
			return;
		}

		String fileNameA = shpDataTarget.getFileName();
		String fileNameB = shpDataRefer.getFileName();
		int errornum = 0;

		// 対象のすべてのポリライン・ポリゴンレコードを得る
		SHPPolyline[] poly = shpDataTarget.getPolylineArray();
		if (poly == null) {
			return;
		}

		// 経過状況のモニター表示の準備
		measureString0 = "対象の点と参照の点";
		// The progress total counts records, not points, so progress advances once per target
		// record.
		measureCountAll = poly.length;
		
		// ポリライン・ポリゴンのループ
		for (int ipoly = 0; ipoly < poly.length; ipoly++) {
			// 経過状況のモニター表示の準備
			measureCountCurrent = ipoly;
			// ポリライン・ポリゴンの点数を取得
			int numPoint = poly[ipoly].getCount();
			// 点列を得る
			double[] dataX = poly[ipoly].getX();
			double[] dataY = poly[ipoly].getY();
			double[] dataZ = poly[ipoly].getZ();

			for (int ipoint = 0; ipoint < numPoint; ipoint++) {
				double x = dataX[ipoint];
				double y = dataY[ipoint];
				// A target vertex is a mismatch when the reference point index finds nothing at
				// (x, y); z is used only in the reported coordinate.
				if (tilePoint.searchPoint(x, y, null, false) == null) {
					// 不一致あり
					
					boolean isSuppressed = AppOpt.hide(errornum);
					// The count is incremented before addInfo, so the first mismatch gets number
					// 1.
					errornum++;

					Point3d point = new Point3d(x, y, dataZ[ipoint]);
					String infoPoint = fileNameB
							+ "の点上にない"
							+ fileNameA
							+ "の点" 
							+ SHPApplicationUtil.getInfoString(poly[ipoly].getShpRecord(), isSuppressed)
							+ " レコード番号="
							+ (isSuppressed ? "###" 
									: Integer.toString(poly[ipoly].getRecordNumber()))
							+ " 点番号=" 
							+ (ipoint + 1) + " "
							+ Fmt.getCoord(point, isSuppressed);
					errorInfo.addInfo(errornum, infoPoint,
							isSuppressed ? null : poly[ipoly],
									isSuppressed ? null : point);
					// Cancellation is polled here, after a mismatch has been recorded.
					if (measureCanceled) {
						return;
					}
				}
			}
		}

		// 結果の報告
		report.report(Reportable.REPORT, shpDataRefer.getFileName()
				+ "の点上にない" + shpDataTarget.getFileName()
				+ "の点数=" + errornum);
	}

	/**
	 * 対象の線分の中点が参照の線分上に存在するかどうかを調べ、
	 * 存在しないものを抽出する
	 * @param shpDataTarget 対象のシェープデータ
	 * @param shpDataRefer 参照のシェープデータ
	 * @param errorInfo エラー情報と座標を保持する
	 */
	private void processSegmentSegment(SHPData shpDataTarget, SHPData shpDataRefer,
			CheckInfo errorInfo) {

		LandReport report = appMediator.getLandReport();

		// 参照のデータがポリライン・ポリゴンでない
		if (shpDataRefer.isPoly() == false) {
			return;
		}

		/*
		 * 参照の線分・辺のタイル構造を作る
		 */
		CheckSegmentTile tileSegment = createCheckSegmentTile(shpDataRefer);
		if (tileSegment == null) {
			return;
		}

		String fileNameA = shpDataTarget.getFileName();
		String fileNameB = shpDataRefer.getFileName();
		int errornum = 0;

		// 対象のすべてのポリライン・ポリゴンレコードを得る
		SHPPolyline[] poly = shpDataTarget.getPolylineArray();
		if (poly == null) {
			return;
		}

		// 経過状況のモニター表示の準備
		measureString0 = "対象の線分の中点と参照の線分";
		measureCountAll = poly.length;

		// ポリライン・ポリゴンのループ
		for (int ipoly = 0; ipoly < poly.length; ipoly++) {
			// 経過状況のモニター表示の準備
			measureCountCurrent = ipoly;
			// ポリライン・ポリゴンの点数を取得
			int numPoint = poly[ipoly].getCount();
			// 点列を得る
			double[] dataX = poly[ipoly].getX();
			double[] dataY = poly[ipoly].getY();
			double[] dataZ = poly[ipoly].getZ();

			boolean removedSomePoint = false;
			
			int indexBegin = 0;
			// indexBegin stays at ipoint - 1, so each pass tests the segment between consecutive
			// vertices. A record with 4 vertices gives segments 1 to 3, and the segment
			// (0,0)-(2,4) is tested at its midpoint (1,2). A record with fewer than 2 points gives
			// none.
			for (int ipoint = 1; ipoint < numPoint; ipoint++) {
				
				double x = (dataX[indexBegin] + dataX[ipoint]) / 2;
				double y = (dataY[indexBegin] + dataY[ipoint]) / 2;
				// Only the midpoint is tested. A target segment whose midpoint lies on some
				// reference segment counts as matched even if the rest of it leaves that segment.
				if (tileSegment.isOnSegment(x, y) == false) {
					// 不一致あり
					boolean isSuppressed = AppOpt.hide(errornum);
					errornum++;

					// The reported z is the start vertex's z, not an average of the two ends.
					Point3d point = new Point3d(x, y, dataZ[indexBegin]);
					String infoPoint = fileNameB
							+ "の線上にない"
							+ fileNameA
							+ "の線分の中点" 
							+ SHPApplicationUtil.getInfoString(poly[ipoly].getShpRecord(), isSuppressed)
							+ " レコード番号=" 
							+ (isSuppressed ? "###" 
									: Integer.toString(poly[ipoly].getRecordNumber()))
							+ " 線分番号=" 
							+ (indexBegin + 1) + " "
							+ Fmt.getCoord(point, isSuppressed);
					errorInfo.addInfo(errornum, infoPoint,
							isSuppressed ? null : poly[ipoly],
									isSuppressed ? null : point);

					// As in the point check, cancellation is polled only after a mismatch has been
					// recorded.
					if (measureCanceled) {
						return;
					}
				}
				
				indexBegin++;
			}

			if (removedSomePoint) {
				// 同一点・ヒゲを削除する
				poly[ipoly].removeSamePoint();
				poly[ipoly].removeNeedle();
			}
		}

		// 結果を報告する
		report.report(Reportable.REPORT, shpDataRefer.getFileName()
				+ "の線分にない" + shpDataTarget.getFileName()
				+ "の線分数=" + errornum);
	}

	/**
	 * シェープファイルデータの設定
	 * @param shpData　シェープに読み込まれたデータ
	 * @return 処理結果の PointChecker
	 */
	private PointChecker createPointChecker(SHPData shpData) {

		// Cloned, so the checker is built on a separate Rect2d instance rather than the dataset's
		// own bounds object.
		Rect2d fileRect = (Rect2d) shpData.getFileRect().clone(); //shp向け

		// paranoia
		SHPPolyline[] poly = shpData.getPolylineArray();
		if (poly == null) {
			return null;
		}

		PointChecker pointChecker = new PointChecker(fileRect, poly.length,
				POINT_PER_TILE);

		for (int ipoly = 0; ipoly < poly.length; ipoly++) {
			int numPoint = poly[ipoly].getCount();
			double[] dataX = poly[ipoly].getX();
			double[] dataY = poly[ipoly].getY();
			double[] dataZ = poly[ipoly].getZ();

			for (int ipoint = 0; ipoint < numPoint; ipoint++) {
				// Every vertex of every reference record is added, including vertices repeated
				// where records meet.
				pointChecker.addPoint(dataX[ipoint], dataY[ipoint], dataZ[ipoint], 
						poly[ipoly], true);
			}
		}
		return pointChecker;
	}

	/**
	 * シェープファイルデータの設定
	 * @param shpData　シェープに読み込まれたデータ
	 * @return 処理結果の CheckSegmentTile
	 */
	private CheckSegmentTile createCheckSegmentTile(SHPData shpData) {

		appMediator.getLandReport();

		// paranoia
		SHPPolyline[] poly = shpData.getPolylineArray();
		if (poly == null) {
			return null;
		}

		// The index is sized from the vertex count of the whole dataset, which is at least the
		// number of segments added below.
		int numVertex = shpData.getVertexCount();
		Rect2d fileRect = (Rect2d) shpData.getFileRect().clone(); //shp向け
		CheckSegmentTile segmentChecker = new CheckSegmentTile(
				fileRect, numVertex, SEGMENT_PER_TILE);

		for (int ipoly = 0; ipoly < poly.length; ipoly++) {
			int numPoint = poly[ipoly].getCount();
			// Records with 0 or 1 points have no segments and are skipped.
			if (numPoint < 2) {
				continue;
			}
			double[] dataX = poly[ipoly].getX();
			double[] dataY = poly[ipoly].getY();
			double[] dataZ = poly[ipoly].getZ();

			int indexBegin = 0;
			for (int ipoint = 1; ipoint < numPoint; ipoint++) {
				// Consecutive vertex pairs become segments in the same way the target is scanned,
				// so each target midpoint is compared against the reference's own edges.
				segmentChecker.addSegment(dataX[indexBegin], dataY[indexBegin], dataZ[indexBegin],
						dataX[ipoint], dataY[ipoint], dataZ[ipoint], poly[ipoly]);
				indexBegin++;
			}
		}
		return segmentChecker;
	}

}
