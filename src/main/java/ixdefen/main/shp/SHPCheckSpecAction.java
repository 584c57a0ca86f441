/*
 * Checks shapefile polygon data for format problems, either in the data already open or in every
 * .shp file in a chosen folder. actionPerformed shows a settings dialog, checks that the target
 * and CSV folders exist, and then starts a background thread. That thread runs process0, process1,
 * process2 and process3 in turn, and process3 applies each check enabled in the dialog to one
 * SHPData. Each check appends numbered findings to one shared CheckInfo and writes a count to the
 * LandReport. The progress fields inherited from MeasurableAction feed the monitor, and
 * measureCanceled stops the loop over files.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シェープデータのフォーマットチェック
 *
 * <pre>
 *　ポリゴンの頂点数、始点・終点、面積、自己交差、リングの向きをチェックし、集計を行う。
 * </pre>
 */
public class SHPCheckSpecAction extends MeasurableAction {
	/** メニュー名 */
	final static String MENU_NAME = "フォーマットチェック";

	private static final int RECT_PER_TILE = 30;

	/** アプリケーションの処理メディエータ */
	private AppMediator appMediator;

	/** チェック項目設定ダイアログ */
	private SHPCheckSpecDialog shpCheckSpecDialog;

	/** 検出件数の通し番号 */
	private int consecutive;

	/**
	 * constructor
	 * @param appMediator アプリケーションの処理メディエータ
	 */
	public SHPCheckSpecAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション実行。ダイアログを表示し、データの読みこみの準備をする。
	 * @param event ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {
		super.measureInitialize();	// 処理キャンセルのための初期設定
		appMediator.popReportPanel();	// 結果表示テーブルを前面に
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの表示
		if (shpCheckSpecDialog == null) {
			shpCheckSpecDialog = new SHPCheckSpecDialog(MENU_NAME);
			shpCheckSpecDialog.initialize();
			shpCheckSpecDialog.pack();
			shpCheckSpecDialog.setLocationToCenter(landFrame);
		} else {//２回目以降
			shpCheckSpecDialog.initialize();
		}
		shpCheckSpecDialog.show();
		// isOK is read as soon as show returns, so the code relies on show returning only after
		// the user has answered the dialog.
		if (!shpCheckSpecDialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);

		// These checks are repeated in process2 on the worker thread. Here a failure shows a
		// warning dialog and nothing starts; there it only writes a report line.
		if (shpCheckSpecDialog.isTargetOpen()) {
			SHPData[] shpDataArray = appMediator.getShpDataArray();
			if (shpDataArray == null) {
				appMediator.showWarningDialog(MENU_NAME, "開かれているシェープデータがありません");
				return;
			}
		} else {
			String folderShp = shpCheckSpecDialog.getFolderShp();
			File file = new File(folderShp);
			if (!file.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ" + folderShp + "がありません");
				return;
			}
		}
		if (shpCheckSpecDialog.isSaveCsv()) {
			String folderCsv = shpCheckSpecDialog.getFolderCsv();
			File file = new File(folderCsv);
			if (!file.exists()) {
				appMediator.showWarningDialog(MENU_NAME, "フォルダ" + folderCsv + "がありません");
				return;
			}
		}

		// The checks run on a new thread so that this event handler returns at once. No reference
		// to the thread is kept, and completion is signalled through measureProcessDone.
		spawn();
	}

	/**
	 * スレッドの生成処理
	 */
	private void spawn() {

		//スレッドクラスの生成
		Runnable runnable = new Runnable() {
			// スレッドの処理を実行するメソッド
			public void run() {
				process0();
			}
		};

		//スレッドの生成・開始
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * チェック処理のスレッド本体
	 *
	 *  <pre>
	 * 進捗モニターを表示してチェック処理を実行します。
	 *  <pre>
	 */
	private void process0() {
		//カーソルを砂時計に変更
		LandFrame landFrame = appMediator.getLandFrame();
		// The saved cursor is put back in the finally block, so the wait cursor is cleared even
		// after an OutOfMemoryError.
		Cursor cursorSave = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// The monitor is given this action, so it can show the progress fields that the check
			// methods update.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(monitorMulti);
		} catch (OutOfMemoryError e) {
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためフォーマットチェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			//表示カーソルを戻す
			landFrame.setCursor(cursorSave);

			// Set in finally, so the run is marked done whatever the outcome.
			measureProcessDone = true;
		}
	}

	/**
	 * チェック処理
	 *
	 *  <pre>
	 * チェックを実行し、結果を表示・保存する
	 *  <pre>
	 */
	private void process1(MonitorMulti monitorMulti) {
			Performance performance = new Performance();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");

			CheckInfo checkInfo = new CheckInfo(1000);
			process2(checkInfo, monitorMulti);	// 各ファイルごとの処理

			appMediator.updateDraw();
			performance.report(landReport);

			// After a cancel, only the warning and the closing lines are written; the block below
			// that shows results and saves the CSV is skipped.
			if (measureCanceled) {
				landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
			}
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");

			if (!measureCanceled) {
				// チェック結果および一般ログの表示
				CheckInfo checkInfoOK = new CheckInfo(1000);// 正常OKチェック結果
				// Passes the findings and the dialog's OK-list CSV setting to
				// CheckedReadAction.appendStatusOK, which fills checkInfoOK.
				CheckedReadAction.appendStatusOK(
					checkInfo, shpCheckSpecDialog.getOkListCsv(), checkInfoOK,
					appMediator);
				// The result panels are updated only when open data was checked. Folder mode
				// reports only through the log and the CSV.
				if (shpCheckSpecDialog.isTargetOpen()) {
					appMediator.setCheckInfoChecked2(checkInfoOK);
					appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
					if (checkInfo.size() > 0) {
						appMediator.popCoordListPanelChecked1();
					}
				}
				if (shpCheckSpecDialog.isSaveCsv()) {
					// A CSV is written only when there is at least one finding. The folder is
					// checked again, and if it has gone, saving is skipped without a message.
					if (checkInfo.size() > 0) {
						String folderCSVName = shpCheckSpecDialog.getFolderCsv();
						File folderCSV = new File(folderCSVName);
						if (folderCSV.exists()) {
							File csvCheck = new File(folderCSV, MENU_NAME + ".csv");
							checkInfo.saveCsv(csvCheck, landReport);	// CSVファイル保存
							landReport.report(Reportable.REPORT, csvCheck.getAbsolutePath()
									+ "を保存しました");
						}
					}
				}
			}
			appMediator.showReportLastRow();
	}

	/**
	 * 全ShapeFileデータの読み込みとすべてのチェック処理
	 */
	private void process2(CheckInfo checkInfo, MonitorMulti monitorMulti) {
		LandReport landReport = appMediator.getLandReport();
		if (shpCheckSpecDialog.isTargetOpen()) {
			SHPData[] shpDataArray = appMediator.getShpDataArray();
			if (shpDataArray == null) {
				landReport.report(Reportable.WARNING, "開かれているシェープデータがありません");
				return;
			}
			for (int i = 0; i < shpDataArray.length; i++) {//各shpData
				landReport.report(Reportable.REPORT, shpDataArray[i].getFileName());
				// Progress label as position, total and name, for example "2/5 roads.shp" for the
				// second of five files.
				measureString0 =
					(i + 1) + "/" + shpDataArray.length
						+ " " + shpDataArray[i].getFileName();
				process3(shpDataArray[i],checkInfo, monitorMulti);
				// Cancellation is tested here only between files, so the checks on the current
				// file run to completion first.
				if (measureCanceled) {
					return;
				}
			}
		} else {
			String folderShp = shpCheckSpecDialog.getFolderShp();
			File file = new File(folderShp);
			if (!file.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ" + folderShp + "がありません");
				return;
			}
			// listFiles returns null when the path is not a directory or cannot be read, so that
			// case gets the same "no files" warning.
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				landReport.report(Reportable.WARNING, "フォルダ" + folderShp + "にはファイルがありません");
				return;
			}
			ArrayList list = new ArrayList(files.length);
			for (int i = 0; i < files.length; i++) {
				// Only direct entries of the folder are kept; subfolders are not searched.
				if (StringUtil.isSameExtension(files[i].getName(), ".shp")) {
					list.add(files[i]);
				}
			}
			int size = list.size();
			if (size == 0) {
				landReport.report(Reportable.WARNING, "フォルダ" + folderShp + "にはシェープファイルがありません");
				return;
			}

			for (int i = 0; i < size; i++) {//各shpFile
				File shpFile = (File)list.get(i);
				measureString0 = (i + 1) + "/" + size + " " + shpFile.getName();
				// Null comes back when reading was cancelled; such a file gets no checks.
				SHPData shpData = readShpFile(shpFile);
				if (shpData != null) {
					process3(shpData, checkInfo, monitorMulti);
				}
				//読み込みキャンセルでもここへ来るが、すぐ中断のはずだ
				if (measureCanceled) {
					return;
				}
			}
		}
	}

	/**
	 * シェープデータに対してチェック処理
	 *
	 * @param shpData
	 * @param checkInfo
	 * @param monitorMulti
	 */
	private void process3(SHPData shpData, CheckInfo checkInfo,
		MonitorMulti monitorMulti) {
		LandReport landReport = appMediator.getLandReport();

		// Non-polygon data is skipped without any report line.
		if (shpData.isPolygon()) {//面の場合はそれなりにチェック
			// The checks run in a fixed order: vertex count, open ring, zero area,
			// self-intersection, ring direction. Each one resets consecutive, so every count is
			// per check per file.
			if( shpCheckSpecDialog.isPolygonNumber() ){
				processPolygonNumber(shpData, checkInfo);
			}
			if (shpCheckSpecDialog.isPolygonOpen()) {
				processPolygonOpen(shpData, checkInfo);
			}
			if (shpCheckSpecDialog.isPolygonArea()) {
				processPolygonArea(shpData, checkInfo);
			}
			if (shpCheckSpecDialog.isPolygonIntersection()) {
				processPolygonIntersection0(shpData, checkInfo);
			}
			if (shpCheckSpecDialog.isPolygonRotate()) {
				SHPPolygonRotateAction shpPolygonRotateAction =
					new SHPPolygonRotateAction(null, appMediator);

				CheckInfo checkInfo_ = null;
				GeoStateEdit geoStateEdit_ = null;
				// While countRotate runs, the monitor shows the rotate action's progress; it is
				// switched back to this action afterwards.
				monitorMulti.changeMeasureable(shpPolygonRotateAction);
				int counter =
					shpPolygonRotateAction.countRotate(
						shpData,
						false,
						checkInfo,
						checkInfo_,
						geoStateEdit_);
				monitorMulti.changeMeasureable(this);

				// A count of zero is reported as good news; any other count is reported as a
				// warning.
				if (counter == 0) {
					landReport.report(Reportable.GOODNEWS, " 向きが反転しているリングの数=" + counter);
				} else {
					landReport.report(Reportable.WARNING, " 向きが反転しているリングの数=" + counter);
				}
			}
		}
	}

	/**
	 * 面の集合に対して「始点・終点が異なる」をチェックして結果を追記する。
	 *
	 * <pre>
	 *  始点・終点が異なるときは集計を行う。
	 * </pre>
	 * @param shpData シェープデータ
	 * @param checkInfo チェック結果を加える
	 */
	private void processPolygonOpen(SHPData shpData, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		// With no polylines the check returns without writing a report line.
		if (shpPolylineArray == null) {
			return;
		}

		// data progress monitor
		measureString1 = "始点と終点が異なる座標";
		measureCountAll = shpPolylineArray.length;

		consecutive = 0;
		for (int i = 0; i < shpPolylineArray.length; i++) {
			// progress monitor 経過表示
			measureCountCurrent = i;

			if (!shpPolylineArray[i].isClosed()) {
				int count = shpPolylineArray[i].getCount();
				double[] x = shpPolylineArray[i].getX();
				double[] y = shpPolylineArray[i].getY();
				// The gap between the last and first vertex is reported as a straight-line
				// distance. For example, a first vertex at (0,0) and a last at (3,4) give a
				// distance of 5.
				double lengthX = x[count-1] - x[0];
				double lengthY = y[count-1] - y[0];
				double length = Math.sqrt(lengthX * lengthX + lengthY * lengthY);
				// Incrementing before the message is built makes the numbering start at (1).
				AppOpt.hide(consecutive++);
				checkInfo.addInfo(
					"("+consecutive+") " + shpData.getFileName() + "始点と終点が異なる座標 " + "距離="+length,
					shpPolylineArray[i],
					shpPolylineArray[i].getFirstPoint());
			}
		}

		if (consecutive == 0) {
			landReport.report(Reportable.GOODNEWS, " 始点と終点が異なる座標のポリゴンの数=" + consecutive);
		} else {
			landReport.report(Reportable.WARNING, " 始点と終点が異なる座標のポリゴンの数=" + consecutive);
		}
	}

	/**
	 * 面の集合に対して「面積がゼロ」をチェックして結果を追記する。
	 *
	 * <pre>
	 *  面積がゼロのときは集計を行う。
	 * </pre>
	 * @param shpData シェープデータ
	 * @param checkInfo チェック結果を加える
	 */
	private void processPolygonArea(SHPData shpData, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		if (shpPolylineArray == null) {
			return;
		}

		// data progress monitor
		measureString1 = "面積がゼロ";
		measureCountAll = shpPolylineArray.length;

		consecutive = 0;
		for (int i = 0; i < shpPolylineArray.length; i++) {
			// progress monitor 経過表示
			measureCountCurrent = i;

			// Only closed rings are tested for area, and only an exact 0.0 is flagged. For
			// example, a ring through collinear points (0,0),(1,0),(2,0),(0,0) is flagged, but a
			// very thin ring with a tiny nonzero area passes.
			if (shpPolylineArray[i].isClosed()) {
				double area = shpPolylineArray[i].getArea2D();
				if (area == 0.0) {
					int count = shpPolylineArray[i].getCount();
					AppOpt.hide(consecutive++);
					checkInfo.addInfo(
						"(" + consecutive + ") "	+ shpData.getFileName() + "面積がゼロ " + "ポリゴンの頂点数=" + count,
						shpPolylineArray[i],
						shpPolylineArray[i].getFirstPoint());
				}
			}
		}

		if (consecutive == 0) {
			landReport.report(Reportable.GOODNEWS, " 面積がゼロのポリゴンの数=" + consecutive);
		} else {
			landReport.report(Reportable.WARNING, " 面積がゼロのポリゴンの数=" + consecutive);
		}
	}

	/**
	 * 面の集合に対して「頂点数が３点以下」をチェックして結果を追記する。
	 *
	 * <pre>
	 *  頂点数が３点以下のときは集計を行う。
	 * </pre>
	 * @param shpData シェープデータ
	 * @param checkInfo チェック結果を加える
	 */
	private void processPolygonNumber(SHPData shpData, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		if (shpPolylineArray == null) {
			return;
		}

		// data progress monitor
		measureString1 = "頂点数が３点以下";
		measureCountAll = shpPolylineArray.length;

		consecutive = 0;
		for (int i = 0; i < shpPolylineArray.length; i++) {
			// progress monitor 経過表示
			measureCountCurrent = i;

				// Every polyline is counted here, closed or not. A count of 3 is flagged and a
				// count of 4 is not.
				int count = shpPolylineArray[i].getCount();
				if(count <= 3){
					AppOpt.hide(consecutive++);
					checkInfo.addInfo(
						"(" + consecutive + ") "	+ shpData.getFileName() + "頂点数が３点以下 " + "ポリゴンの頂点数=" + count,
						shpPolylineArray[i],
						shpPolylineArray[i].getFirstPoint());
				}
		}

		if (consecutive == 0) {
			landReport.report(Reportable.GOODNEWS, " 頂点数が３点以下のポリゴンの数=" + consecutive);
		} else {
			landReport.report(Reportable.WARNING, " 頂点数が３点以下のポリゴンの数=" + consecutive);
		}
	}

	/**
	 * 面のリングに対して自己交差処理をして結果を追記する。
	 *
	 * <pre>
	 *  集計を行う。
	 * </pre>
	 * @param shpData シェープデータ
	 * @param checkInfo チェック結果を加える
	 */
	private void processPolygonIntersection0(
		SHPData shpData,
		CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
		if (shpPolylineArray == null) {
			return;
		}

		// The list is shared by all rings but cleared at the start of each one, so duplicate
		// intersection points are merged only within a single ring.
		ArrayList intersectionPointList = new ArrayList(10);

		// data progress monitor
		measureString1 = "自己交差";
		measureCountAll = shpPolylineArray.length;

		// processPolygonIntersection1 increments consecutive once for each distinct intersection
		// point, and the total is reported below.
		consecutive = 0;
		for (int i = 0; i < shpPolylineArray.length; i++) {
			// progress monitor 経過表示
			measureCountCurrent = i;

			processPolygonIntersection1(
				shpPolylineArray[i], checkInfo, intersectionPointList);
		}

		if (consecutive == 0) {
			landReport.report(Reportable.GOODNEWS, " 自己交差があるポリゴンのリングの数=" + consecutive);
		} else {
			landReport.report(Reportable.WARNING, " 自己交差があるポリゴンのリングの数=" + consecutive);
		}
	}

	/**
	 * 面のリングに対して自己交差処理をして結果を追記する。
	 *
	 * <pre>
	 *  集計を行う。
	 * </pre>
	 * @param checkInfo チェック結果を加える
	 * @param intersectionPointList 交点のリスト、2重登録を避けるため
	 */
	private void processPolygonIntersection1(
		SHPPolyline shpPolyline,
		CheckInfo checkInfo,
		ArrayList intersectionPointList) {

		intersectionPointList.clear();
		int count = shpPolyline.getCount();
		// With fewer than 4 points there are no two non-adjacent segments to compare. With 4
		// points the only pair tested is segment 0-1 against segment 2-3.
		if(count < 4){
			return;
		}
		double[] x = shpPolyline.getX();
		double[] y = shpPolyline.getY();
		double[] z = shpPolyline.getZ();

		// Segment (m0,m1) is paired only with later segments starting at m1+1, which skips the
		// neighbour that shares vertex m1. For 5 points, the pairs tested are 0-1/2-3, 0-1/3-4 and
		// 1-2/3-4.
		for (int m0 = 0, m1 = 1; m1 < count; m0++, m1++) {//直線分の位置

			if (Geom2d.isSame(x[m0], y[m0], x[m1], y[m1])) {
				continue;//ゼロ長は自己交差ではない
			}
			// 隣接する直線分を除き、自分より後ろの直線分の位置
			for (int n0 = m1 + 1, n1 = m1 + 2; n1 < count; n0++, n1++) {
				if (Geom2d.isSame(x[n0], y[n0], x[n1], y[n1])) {
					continue;//ゼロ長は自己交差ではない
				}

				// This applies only to the first inner segment. If its start vertex repeats m1,
				// the ring has doubled back on itself, and contact there is not counted as a
				// crossing.
				if (n0 == m1 + 1 && Geom2d.isSame(x[n0], y[n0], x[m1], y[m1])) {
					continue;//ヒゲでの接触は自己交差ではない
				}

				if (Geom2d.getIntersection(
					x[m0],
					y[m0],
					x[m1],
					y[m1],
					x[n0],
					y[n0],
					x[n1],
					y[n1])) {
					// The results are static fields of Geom2d, so they must be read right after
					// getIntersection, before another call replaces them.
					double s = Geom2d.parameterS;
					double t = Geom2d.parameterT;

					// The first segment's start (s 0) meeting the last segment's end (t 1) is the
					// shared start and end vertex of a closed ring, not a crossing.
					if (s == 0.0 && t == 1.0 && m0 == 0 && n1 == count - 1) {
						continue;//閉じた形の始点と終点
					}

					double intersectionX = Geom2d.intersectionX;
					double intersectionY = Geom2d.intersectionY;

					if (Geom2d.isTouchSelfPolygon(
						intersectionX,
						intersectionY,
						count,
						x,
						y,
						m0,
						n0)) {
						continue;//接触のみなので交差無し
					}

					// A crossing found through several segment pairs, such as one passing through
					// a vertex, is recorded only once; points are compared with Geom2d.isSame.
					int size = intersectionPointList.size();
					int alreadyIntersecting = 0;
					for (int k = 0; k < size; k++) {
						Point3d intersectionPoint = 
							(Point3d)intersectionPointList.get(k);
						if (Geom2d.isSame(
							intersectionX,
							intersectionY,
							intersectionPoint.x,
							intersectionPoint.y)) {
							alreadyIntersecting = 1;
							break;
						}
					}

					if (alreadyIntersecting == 0) {//交差点の新規登録
						// The elevation comes from segment m's z values at parameter s, through
						// Geom3d.calcElevation.
						double e = Geom3d.calcElevation(z[m0], z[m1], s);
						Point3d intersectionPoint = 
							new Point3d(intersectionX, intersectionY, e);
						intersectionPointList.add(intersectionPoint);

						// When hide returns true, the polyline and point are passed as null and
						// the flag is also given to Fmt.getCoord.
						boolean hide = AppOpt.hide(consecutive++);
						checkInfo.addInfo(
							"(" + consecutive + ") "
								+ shpPolyline.getFileName()
								+ " 自己交差 "
								+ Fmt.getCoord(intersectionPoint, hide),
								hide ? null : shpPolyline,
								hide ? null : intersectionPoint);
					}
				}
			}
		}

	}

	/**
	 * シェープファイルの読み込み処理
	 * @param shpFile ファイル
	 * @return シェープデータ
	 */
	private SHPData readShpFile(File shpFile) {
		LandReport landReport = appMediator.getLandReport();

		// 読みこみ
		SHPReader shpReader = new SHPReader();
		SHPData shpData =
			 shpReader.readShpFile(
			 	shpFile.getAbsolutePath(),
			 	shpFile.getName(),
			 	null,
			 	null,
				landReport,
				false,
				appMediator.getLandFrame());
		// A cancel during reading sets measureCanceled, which makes process2 leave its folder loop
		// once this method returns null.
		if (shpReader.isCanceled()) {
			measureCanceled = true;
			return null;
		}

		return shpData;
	}


}
