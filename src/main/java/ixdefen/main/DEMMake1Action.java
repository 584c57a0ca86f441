/*
 * Samples the elevation of the first TIN held by the mediator on a regular grid and writes each
 * grid point as a CSV row, optionally masking points with closed polylines read from a DXF file.
 * actionPerformed checks the TIN, runs the settings dialog and, on OK, starts a worker thread.
 * process0 through process3 then nest in order: cursor and memory errors, report and check lists,
 * output file, and grid loop. The grid loop feeds the inherited measureCountAll and
 * measureCountCurrent counters to the progress monitor, and measureProcessDone is set when the
 * worker ends, in every case.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * DEM(CSV形式)ファイル保存
 */
public class DEMMake1Action extends MeasurableAction {
	private AppMediator appMediator;
	/**
	 * Created on first use and reused afterwards; pack and centering happen only on the first run,
	 * later runs just call initialize, and the worker thread reads the file names, grid size and
	 * check option from it.
	 */
	private DEMMake1Dialog demMake1Dialog;

	public static final String MENU_NAME = "DEM(CSV形式)ファイル保存";

	/**
	 * Digit counts passed to Fmt.fmt: coordinates are written with 0, elevations with 3, and the
	 * undefined elevation with 0.
	 */
	private static final int DIGIT_PLACE_0 = 0;
	private static final int DIGIT_PLACE_3 = 3;

	// 標高値を取得できなかった点に格納する値
	private static final double UNDEF_Z = -99999.;

	public DEMMake1Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Stops with a warning when TIN 0 is missing or empty, and does nothing unless the dialog
	 * reports OK; the saving itself runs on a new thread so the caller is not held during the grid
	 * loop.
	 */
	public void actionPerformed(ActionEvent ae) {
		super.measureInitialize();

		TriPointTile tinOriginal = appMediator.getTriPointTile(0);
		if (tinOriginal == null) {
			appMediator.showWarningDialog(MENU_NAME, 
					"TINデータがありません");
			return;
		}
		if (tinOriginal.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, 
					"TINデータがありません");
			return;
		}

		appMediator.popReportPanel();

		LandFrame landFrame = appMediator.getLandFrame();
		if (demMake1Dialog == null) {
			demMake1Dialog = new DEMMake1Dialog(MENU_NAME, appMediator);
			demMake1Dialog.initialize();
			demMake1Dialog.pack();
			demMake1Dialog.setLocationToCenter(landFrame);
		} else {
			demMake1Dialog.initialize();
		}
		demMake1Dialog.show();

		if (! demMake1Dialog.isOK()) {
			return;
		}

		appMediator.messageToStatusbar(null);

		Runnable job = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(job).start();
	}

	/**
	 * Runs on the worker thread. The monitor is spawned before process1 so it can follow the
	 * progress counters; an OutOfMemoryError becomes a report warning and a dialog, and the
	 * finally block restores the cursor and sets measureProcessDone.
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = 
				new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1();
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, 
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			String title = "メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(title);
		} finally {
			landFrame.setCursor(cursorOld);
			measureProcessDone = true;
		}
	}

	/**
	 * Check lists exist only when the dialog's check option is on; both go to process2 and are
	 * filled per grid point, failures into checkInfo and successes into checkInfoConfirm.
	 */
	private void process1() {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// チェック情報
		CheckInfo checkInfo = null;
		CheckInfo checkInfoConfirm = null;
		if (demMake1Dialog.isCheck()) {
			int infoBuffSize = 100000;
			checkInfo = new CheckInfo(infoBuffSize);
			checkInfoConfirm = new CheckInfo(infoBuffSize);
		}

		process2(checkInfo, checkInfoConfirm);

		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// 赤伝・青伝を出力した場合
		if (checkInfo != null) {
			// The list of successful points is shown first; the list of failed points is shown
			// only when no point succeeded and at least one failed.
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			} else if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	/**
	 * Owns the output stream: the CSV is opened at the dialog's path, filled by process3 and
	 * closed here, which also flushes the buffer. A cancel inside process3 still reaches close and
	 * the saved message. Only a file that cannot be opened is caught, and its path goes to the
	 * report and a warning dialog.
	 */
	private void process2(CheckInfo checkInfo, CheckInfo checkInfoConfirm) {
		LandReport landReport = appMediator.getLandReport();

		try {
			String fileName = demMake1Dialog.getSaveCsv();
			// 保存処理
			FileOutputStream os = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			PrintStream ps = new PrintStream(bos);
			process3(ps, checkInfo, checkInfoConfirm);
			ps.close();

			landReport.report(Reportable.REPORT, fileName + "を保存しました");

			// カレントディレクトリの更新
			appMediator.setDirectory(new File(fileName), 
				289, "csv");
		} catch (FileNotFoundException e) {
			String message = demMake1Dialog.getSaveCsv() + "を保存できませんでした";
			landReport.report(Reportable.WARNING, message);
			appMediator.showWarningDialog(MENU_NAME, message);
		}
	}

	// ****************************************
	// 保存処理
	// ****************************************
	private void process3(
		PrintStream ps, 
		CheckInfo checkInfo, 
		CheckInfo checkInfoConfirm) {

		LandReport landReport = appMediator.getLandReport();

		// 外部ファイルのポリゴンチェッカの生成
		PolygonChecker polygonChecker = createPolygonChecker();

		// One output list reused for every getPolygonByPoint call.
		ArrayList listPoly = new ArrayList(100);
		TriPointTile tinOriginal = appMediator.getTriPointTile(0);

		// TINの領域
		Rect3d rect3d = new Rect3d();
		tinOriginal.getRect3d(rect3d);

		// 領域を包含する矩形の整数座標
		double minX = Math.floor(rect3d.minX);	// <= Y
		// Bounds are widened outward to whole numbers so the grid starts on an integer coordinate,
		// e.g. minX=10.4 and maxX=15.2 become 10 and 16. Internal x is written and reported as Y
		// and internal y as X, which is why the range reports swap them.
		double minY = Math.floor(rect3d.minY);	// <= X
		double maxX = Math.ceil( rect3d.maxX);	// <= Y
		double maxY = Math.ceil( rect3d.maxY);	// <= X
		Chk.wrt("DEMMake1Action::process3 minX=" + minX 
			+ " rect3d.minX=" + rect3d.minX);
		Chk.wrt("DEMMake1Action::process3 minY=" + minY
			+ " rect3d.minY=" + rect3d.minY);
		Chk.wrt("DEMMake1Action::process3 maxX=" + maxX
			+ " rect3d.maxX=" + rect3d.maxX);
		Chk.wrt("DEMMake1Action::process3 maxY=" + maxY
			+ " rect3d.maxY=" + rect3d.maxY);

		landReport.report(Reportable.REPORT, 
			"X軸方向の範囲 " + minY + " : " + maxY);
		landReport.report(Reportable.REPORT, 
			"Y軸方向の範囲 " + minX + " : " + maxX);

		// 点数の計算

		double gridSize = demMake1Dialog.getGridSize();

		// Counts grid positions from minX up to and including maxX. Example: minX=10, maxX=16,
		// gridSize=2 gives 10, 12, 14, 16, then 18>16 breaks, so 4 points; with maxX=15 the count
		// is 3.
		int pointCountX = 0;
		for (int ix=0; ; ix++) {
			double y = minX + ix * gridSize;
			if (y > maxX) break;
			pointCountX++;
		}

		// Same count along internal y, which is reported as the X axis.
		int pointCountY = 0;
		for (int iy=0; ; iy++) {
			double x = minY + iy * gridSize;
			if (x > maxY) break;
			pointCountY++;
		}

		int pointCount = pointCountX * pointCountY;

		landReport.report(Reportable.REPORT, gridSize + "m間隔メッシュ");
		landReport.report(Reportable.REPORT, 
				"X軸方向の点数=" + pointCountY);
		landReport.report(Reportable.REPORT, 
				"Y軸方向の点数=" + pointCountX);
		landReport.report(Reportable.REPORT, 
				"全点数=" + pointCount);

		// 対象点ごとの処理ループ
		// X=列方向, Y=行方向 (カーソルを動かしていく方向)
		int pointCountSuccess = 0;	// 標高値を取得できた点の数
		int pointCountFailure = 0;	// 標高値を取得できなかった点の数
		int countColumn=0;
		Point3d point = new Point3d();
		// The progress total equals pointCount; measureCountCurrent advances once per grid point
		// in the inner loop.
		measureCountAll = pointCountX * pointCountY;
		measureCountCurrent = 0;
		// The outer loop walks columns along internal x and the inner loop walks lines along
		// internal y, with the same break test as the counting loops, so the row count equals
		// pointCount unless cancelled. countColumn and countLine run alongside ix and iy and give
		// the 1-based column and line numbers written to each row.
		for (int ix=0; ; ix++, countColumn++) {
			point.x = minX + ix * gridSize;
			if (point.x > maxX) break;
			int countLine=0;
			for (int iy=0; ; iy++, countLine++) {
				// Reset per point because a failed point lowers it to 0 for its z.
				int digitPlace = DIGIT_PLACE_3;
				point.y = minY + iy * gridSize;
				if (point.y > maxY) break;

				// 進捗モニタ
				measureCountCurrent++;

				// 標高値の取得
				boolean isSucess = tinOriginal.getElevationOnTin(point);
				// ポリゴン内かどうかの検査
				if (isSucess && polygonChecker != null) {
					// Runs only when the TIN gave an elevation and a polygon file was loaded; a
					// status of 0 turns the point into a failure, so with a polygon file only
					// points with a nonzero status keep their elevation.
					int polygonStatus = polygonChecker.getPolygonByPoint(
						point.x, point.y, false, listPoly);
					if (polygonStatus == 0) {
						isSucess = false;
					}
				}

				if (isSucess) {
					pointCountSuccess++;
				} else {
					pointCountFailure++;
					// DEMファイルにはTRIPフラグがないので、
					// 標高値が取得できなかった点は標高値を "-99999." とする
					point.z = UNDEF_Z;
					digitPlace = DIGIT_PLACE_0;	// "0.000"にされないようにする
				}

				// Y,X を逆に原点から出力する
				ps.println(Fmt.fmt(point.y, DIGIT_PLACE_0) + "," 
						+ Fmt.fmt(point.x, DIGIT_PLACE_0) + "," 
						+ Fmt.fmt(point.z, digitPlace) + "," 
						+ (countLine+1) + "," 
						+ (countColumn+1));

				// Each point goes to one list: successes into checkInfoConfirm with their TIN
				// elevation, failures into checkInfo with z 0 in the point while the message still
				// shows -99999.
				if (checkInfo != null) {
					if (isSucess) {
						checkInfoConfirm.addInfo(
								0,
								"(" + (countLine+1) + ", " + (countColumn+1) + ") X=" 
								+ Fmt.fmt(point.y, DIGIT_PLACE_0) 
								+ " Y=" 
								+ Fmt.fmt(point.x, DIGIT_PLACE_0)
								+ " Z=" 
								+ Fmt.fmt(point.z, digitPlace), 
								null,
								new Point3d(point.x, point.y, point.z));
					} else {
						checkInfo.addInfo(
								0,
								"(" + (countLine+1) + ", " + (countColumn+1) + ") X=" 
								+ Fmt.fmt(point.y, DIGIT_PLACE_0) 
								+ " Y=" 
								+ Fmt.fmt(point.x, DIGIT_PLACE_0)
								+ " Z=" 
								+ Fmt.fmt(point.z, digitPlace), 
								null,
								new Point3d(point.x, point.y, 0));
					}
				}
			}
			// Cancellation is checked once per finished column, so the file keeps every complete
			// column up to the cancel and the success and failure counts are not reported.
			if (super.isCanceled()) {
				landReport.report(Reportable.REPORT, 
					"キャンセルされました");
				return;
			}
		}
		landReport.report(Reportable.REPORT, 
			"標高値を取得した点数=" + pointCountSuccess);
		landReport.report(Reportable.REPORT, 
			"標高値を取得できなかった点数=" + pointCountFailure);
	}

	/**
	 * Returns null, which disables masking so every point keeps its TIN result, when no DXF path
	 * is given, the file is absent, reading fails, there are no polylines, no polyline passes the
	 * filters, or PolygonCheckerUtil gives none. A warning is shown for an absent file, a failed
	 * read or no polylines.
	 */
	private PolygonChecker createPolygonChecker() {
		LandReport landReport = appMediator.getLandReport();
		String fileNameDxf = demMake1Dialog.getOpenDxf();
		if (fileNameDxf == null || fileNameDxf.length() == 0) {
			return null;
		}

		File file = new File(fileNameDxf);
		if (! file.exists()) {
			appMediator.showWarningDialog(
					file.getAbsolutePath() + "がありません");
			return null;
		}
		
		// DXF読込処理
		DXFData dxfData = DXFReadAction.process4(file, true, 5.0d,	
				false, false, false, null, -9, true, true, 0, false, false, true, true,
				MENU_NAME, appMediator);
		if (dxfData == null) {
			appMediator.showWarningDialog(
					file.getAbsolutePath() + "のリードに失敗しました");
			return null;
		}
		DXFPolyline[] polylineArray = dxfData.getPolylineArray();
		if (polylineArray == null) {
			appMediator.showWarningDialog(
					file.getAbsolutePath() + "にはポリライン"
					+ "がありません");
			return null;
		}

		// ポリゴンの生成
		ArrayList<Polyline3d> listTempPolygon = 
				new ArrayList<Polyline3d>(polylineArray.length);
		int countPolygonError = 0;
		// A polyline becomes a polygon only with at least 4 vertices, closure and nonzero area;
		// only unclosed ones are counted as errors, and the other rejections are dropped without a
		// count.
		for (int i=0; i<polylineArray.length; i++) {
			int size = polylineArray[i].getCount();

			double[] x = polylineArray[i].getX();
			double[] y = polylineArray[i].getY();

			// 頂点数が３つ以下
			if (size < 4) continue;

			// 始点と終点が近接している場合は、一旦同位点にしておく。
			if (x[size-1] != x[0] || y[size-1] != y[0]) {
				// An end vertex that Geom2d.isSame treats as coincident with the start is moved
				// onto it, so nearly closed rings pass the exact closure test below.
				if (Geom2d.isSame(x[size-1], y[size-1], x[0], y[0])) {
					Chk.wrt("LaserGridDiffAction::createPolygonChecker close small open");
					x[size-1] = x[0];
					y[size-1] = y[0];
				}
			}

			if (x[size-1] != x[0] || y[size-1] != y[0]) {
				Chk.wrt("LaserGridDiffAction::createPolygonChecker polyline not closed");
				countPolygonError++;
				continue;
			}

			// 面積が 0 (重複頂点のようなもの)
			double area = Geom2d.getArea(size, x, y);
			if (area == 0) {
				continue;
			}

			Polyline3d polygon = new Polyline3d(size, x, y);
			listTempPolygon.add(polygon);
		}

		// The closed count is taken before duplicates are removed.
		landReport.report(Reportable.REPORT, 
				file.getAbsolutePath() 
				+ " 閉じたポリライン数=" + listTempPolygon.size() 
				+ " 開いたポリライン数=" + countPolygonError);

		int sizePolygon = listTempPolygon.size();
		Chk.wrt("LaserGridDiffAction::createPolygonChecker size=" + sizePolygon);
		if (sizePolygon == 0) {
			return null;
		}

		// 重複しているポリゴンは1つだけ登録
		int index1, index2=0;
		// Walks from the last polygon backwards and removes it when any earlier one matches, so
		// the first copy survives and removals never shift indices still to be visited. Example:
		// A, B, A' with A' equal to A: index1=2 matches index2=0 and A' is removed, then B is
		// compared with A and kept.
		for (index1=listTempPolygon.size()-1; index1 > 0; index1--) {
			Polyline3d listTempPolygon1 = listTempPolygon.get(index1);
			for (index2=index1-1; index2>=0; index2--) {
				Polyline3d polygon2 = listTempPolygon.get(index2);
				boolean isSame = Geom2d.isSameFull(
						listTempPolygon1.size(), 
						listTempPolygon1.getX(), listTempPolygon1.getY(),
						polygon2.size(), polygon2.getX(), polygon2.getY(),
						true);
				if (isSame) {
					listTempPolygon.remove(index1);
					break;		// index2 のループを抜ける
				}
			}
		}

		Chk.wrt("LaserGridDiffAction::createPolygonChecker size=" + listTempPolygon.size());
		
		// 検索対象ポリゴンの設定
		PolygonChecker polygonChecker = 
				PolygonCheckerUtil.createPolygonChecker(listTempPolygon, false, true, null);
		if (polygonChecker == null) {
			return null;
		}
		
		Chk.wrt("LaserGridDiffAction::createPolygonChecker polygonChecker size=" + polygonChecker.size());
		return polygonChecker;
	}

}
