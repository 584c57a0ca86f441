/*
 * Samples the open TIN's elevation on a regular grid and saves the samples as a mesh file.
 * actionPerformed checks that TIN point tile 0 has points, shows a reused LaserSaveMeshDialog
 * preset with the tile's expanded extent, and on OK starts a worker thread running process0.
 * process0 holds the wait cursor and progress monitor, process1 does the reporting and the
 * optional check list, process2 validates the dialog values, and process3 walks the grid. Survey X
 * maps to the TIN's y axis and survey Y to its x axis. Progress and cancellation pass through the
 * inherited measure fields.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.dem.DEMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** test 開いているTINからメッシュファイル保存
 *    -> このアクション<ul>
 *       <li>-> LaserSaveMeshDialog</ul><br><br>
 * 
 */
public class LaserSaveMeshAction extends MeasurableAction {
	// フィールド
	private static final int DIGIT_PLACE = 3;
	public static final String MENU_NAME = "test 開いているTINからメッシュファイル保存";
	private static final int COUNT_PER_TILE = 30;
	private AppMediator appMediator;
	private LaserSaveMeshDialog laserSaveMeshDialog;
	
/*------------------------------------------------------------------------------

	コンストラクタ

------------------------------------------------------------------------------*/
public LaserSaveMeshAction(AppMediator appMediator) {
	super(MENU_NAME + "...");
	this.appMediator = appMediator;
}
	
/*------------------------------------------------------------------------------

	アクション

------------------------------------------------------------------------------*/
public void actionPerformed(ActionEvent e) {
	super.measureInitialize();
	
	// 開いているTIN点群タイル取得
	TriPointTile triPointTile = appMediator.getTriPointTile(0);
	// A null tile and an empty tile get the same warning, and both stop before the dialog opens.
	if (triPointTile == null) {
		appMediator.showWarningDialog(
			MENU_NAME,
			"TINデータがありません");
		return;
	}
	if (triPointTile.size() == 0) {
		appMediator.showWarningDialog(
			MENU_NAME,
			"TINデータがありません");
		return;
	}
	// ダイアログ表示
	Rect2d rect2d = (Rect2d) triPointTile.getWholeRect2d().clone();
	Chk.wrt("LaserSaveMeshAction::actionPerformed rect2d " + rect2d);
	rect2d.minX = Util.getExpand(rect2d.minX, 100);
	rect2d.minY = Util.getExpand(rect2d.minY, 100);
	rect2d.maxX = Util.getExpand(rect2d.maxX, 100);
	rect2d.maxY = Util.getExpand(rect2d.maxY, 100);
	appMediator.popReportPanel();
	LandFrame landFrame = appMediator.getLandFrame();
	// The dialog is built, packed and centred only once and then kept, so later runs just
	// re-initialize it with the current extent.
	if (laserSaveMeshDialog == null) {
		laserSaveMeshDialog = new LaserSaveMeshDialog(MENU_NAME, appMediator);
		laserSaveMeshDialog.initialize(rect2d);
		laserSaveMeshDialog.pack();
		laserSaveMeshDialog.setLocationToCenter(landFrame);
	} else {
		laserSaveMeshDialog.initialize(rect2d);
	}
	laserSaveMeshDialog.show();
	// Processing goes on only when the dialog reports OK.
	if (!laserSaveMeshDialog.isOK()) return;
	
	// 処理開始
	appMediator.messageToStatusbar(null);
	Runnable o = new Runnable() {
		public void run() { process0(); }
	};
	// The grid walk runs on its own thread, so actionPerformed returns at once and process0
	// restores the cursor itself.
	Thread t = new Thread(o); t.start();
}
	
/*------------------------------------------------------------------------------

	メイン処理

------------------------------------------------------------------------------*/
private void process0() {
	LandFrame landFrame = appMediator.getLandFrame();
	Cursor oldCursor = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
		// プログレスモニタ開始
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());
		
		// メイン処理
		process1();
	} catch (OutOfMemoryError e) {
		// On running out of memory the run is reported as a warning and a dialog, instead of the
		// error leaving the worker thread.
		System.gc();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	} finally {
		landFrame.setCursor(oldCursor);
		// This is set in finally, so the run is marked done whether it succeeds, is cancelled,
		// returns early or runs out of memory.
		measureProcessDone = true;  // プログレスモニタ終了
	}
}
	
/*------------------------------------------------------------------------------

	メイン処理1

------------------------------------------------------------------------------*/
private void process1() {
	Performance performance = new Performance();
	LandReport landReport = appMediator.getLandReport();
	landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
	appMediator.messageToStatusbar(MENU_NAME + "開始..."); 

	// 処理
	CheckInfo checkInfo = null;
	if (laserSaveMeshDialog.isCheck()) {
		// The check list is built only when the dialog's check option is on, and a null list turns
		// off all per-point logging in process3.
		checkInfo = new CheckInfo(100000);
	}
	boolean rc = process2(checkInfo);
	// A false result (a range outside the TIN, a bad pitch, no points found or a cancel) skips the
	// closing report, the check list and the redraw.
	if (!rc) return;

	// 最後のしまつ
	performance.report(landReport);
	landReport.report(Reportable.REPORT, MENU_NAME + "終了");                                        	
	landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));                        
	appMediator.messageToStatusbar(MENU_NAME + "終了");
	if (checkInfo != null) {
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0) appMediator.popCoordListPanelChecked();
	}
	appMediator.updateDraw();
	appMediator.showReportLastRow();
}

/*------------------------------------------------------------------------------

	メイン処理2

	戻り値	false＝エラーがあった
	
------------------------------------------------------------------------------*/
private boolean process2(CheckInfo checkInfo) {
	LandReport landReport = appMediator.getLandReport();
	
	// 測量X,Y値を得る
	double surveyMinY = laserSaveMeshDialog.getSurveyMinY();
	double surveyMinX = laserSaveMeshDialog.getSurveyMinX();
	double surveyMaxY = laserSaveMeshDialog.getSurveyMaxY();
	double surveyMaxX = laserSaveMeshDialog.getSurveyMaxX();
	
	// XYの位置関係をチェックする
	TriPointTile triPointTile = appMediator.getTriPointTile(0);
	Rect3d rect3d = new Rect3d();
	triPointTile.getRect3d(rect3d);
	// Survey coordinates are crossed against the TIN box: survey X is tested against the TIN's y
	// range and survey Y against its x range. Each test rejects a survey box that lies wholly
	// beyond one side of the TIN.
	if (surveyMinX > rect3d.maxY) {
		appMediator.showWarningDialog(
			MENU_NAME, 
			"左下X=" + surveyMinX +"が"
			+ "TIN範囲より上側になっています");
		return false;
	}
	if (surveyMinY > rect3d.maxX) {
		appMediator.showWarningDialog(
			MENU_NAME, 
			"左下Y=" + surveyMinY +"が"
			+ "TIN範囲より右側になっています");
		return false;
	}
	if (surveyMaxX < rect3d.minY) {
		appMediator.showWarningDialog(
			MENU_NAME, 
			"右上X=" + surveyMaxX +"が"
			+ "TIN範囲より下側になっています");
		return false;
	}
	if (surveyMaxY < rect3d.minX) {
		appMediator.showWarningDialog(
			MENU_NAME, 
			"右上Y=" + surveyMaxY +"が"
			+ "TIN範囲より左側になっています");
		return false;
	}
	
	// pitch値を得る
	double pitch = laserSaveMeshDialog.getPitch();
	// A pitch of zero or less would never pass the limits in process3's counting loops, so it is
	// refused here.
	if (pitch <= 0.0) {
		ErrorLog.println("LaserSaveMeshAction::process2 pitch=" + pitch);
		return false;
	}
	
	// 処理
	boolean rc = process3(
		surveyMinY, surveyMinX, surveyMaxY, surveyMaxX,
		pitch, triPointTile, laserSaveMeshDialog.getFileName(), checkInfo, landReport);
	return rc;
}

/*------------------------------------------------------------------------------

	メイン処理3

------------------------------------------------------------------------------*/
boolean process3(
	double surveyMinY, 
	double surveyMinX, 
	double surveyMaxY, 
	double surveyMaxX,
	double pitch,
	TriPointTile tile,  // 開いているTIN
	String filePathToSave,
	CheckInfo checkInfo,
	Reportable reportable
) {
	// Grid points sit at cell centres, half a pitch in from the minimum. With survey Y from 0 to
	// 10 and pitch 2, the x positions are 1, 3, 5, 7 and 9; 11 exceeds 10, so xCount is 5.
	double surveyStartX = surveyMinY + (pitch / 2.0);
	double surveyStartY = surveyMinX + (pitch / 2.0);
	
	// 可能な点数を数える
	int xCount = 0;
	for (int i = 0; ; ++i) {
		if ((surveyStartX + (pitch * (double)i)) > surveyMaxY) break;
		++xCount;
	}
	int yCount = 0;
	for (int i = 0; ; ++i) {
		if ((surveyStartY + (pitch * (double)i)) > surveyMaxX) break;
		++yCount;
	}
	// This equals totalCount below: the number of grid positions before any are dropped for
	// falling outside the TIN.
	int maximumPointCount = xCount * yCount;
	if (reportable != null) {
		reportable.report(Reportable.REPORT, "X軸方向の点数=" + yCount);
		reportable.report(Reportable.REPORT, "Y軸方向の点数=" + xCount);
		reportable.report(Reportable.REPORT, "可能な点数=" + maximumPointCount);
	}
	
	// 全点数を数える
	int totalCount = (xCount) * (yCount);
	
	// 実際に点を探す
	Point3d point = new Point3d();
	int pointCount = 0; // 出力された点の数
	DEMData data = new DEMData(xCount * yCount);

	measureCountAll = totalCount; 
	measureCountCurrent = 0;
	// Rows are walked from the highest y down to the lowest, so points are added top row first and
	// left to right within a row.
	for (int y = yCount - 1; y >= 0; --y) {
		point.y = surveyStartY + (pitch * (double)y);
		if (point.y < surveyMinX) break;
		
		for (int x = 0; ; ++x) {
			++measureCountCurrent;
			point.x = surveyStartX + (pitch * (double)x);
			// Cancellation is checked only when a row ends, so a cancel takes effect after the
			// current row finishes.
			if (point.x > surveyMaxY) {
				// キャンセルチェック（行の終わりごと）
				if (measureCanceled) {
					if (reportable != null) reportable.report(Reportable.REPORT, "キャンセルされました");
					return false;
				}
				break;
			}

			// TIN中での標高を取得
			boolean hit = tile.getElevationOnTin(point);
			if (hit) {
				// 点を格納
				data.addPoint(point.x, point.y, point.z);
				if (checkInfo != null) {
					// The label gives 1-based row and column indices and prints point.y as X and
					// point.x as Y, following the survey axis order.
					checkInfo.addInfo(
						"(" + (y + 1) + ", " + (x + 1) + ")"
						+ " X=" + Fmt.fmt(point.y, DIGIT_PLACE)
						+ " Y=" + Fmt.fmt(point.x, DIGIT_PLACE)
						+ " Z=" + Fmt.fmt(point.z, DIGIT_PLACE),
						null, new Point3d(point.x, point.y, point.z));
				}
				++pointCount;
			}
		}
	}
	// If no grid point hit the TIN, the method returns false before any file is written.
	if (pointCount == 0) return false;
	if (reportable != null) reportable.report(Reportable.REPORT, pointCount + "個の点の標高値を取得しました");

	// ファイルを保存する
	boolean rc = data.saveFileSim(filePathToSave, reportable);
	if (rc && reportable != null) reportable.report(Reportable.REPORT, filePathToSave + "を保存しました");
	return true;
}

}
