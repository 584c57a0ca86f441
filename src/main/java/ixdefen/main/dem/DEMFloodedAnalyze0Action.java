package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point2i;
import ixdefen.geometry.Point2iUtil;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 避難先計算
 */

public class DEMFloodedAnalyze0Action extends MeasurableAction {

	// メニュー名称
	private static final String MENU_NAME = "避難先計算";

	// CSV1行の最少列数
	private static final int CSV_COLUMN_SIZE = 7;

	// DEMのメッシュサイズ
	private static final double MESH_SIZE = 12.5;

	/**
	 * Half-width of the square that process31 draws around each point; at 6.0 it is a little under
	 * half of MESH_SIZE (6.25), so the squares of neighbouring cells leave a 0.5 m gap between
	 * them.
	 */
	private static final double MESH_HALF_SMALL = 6.0;

	// 距離係数
	private static final double DISTANCE_MULTIPLY_1_5 = 1.5;

	// スピード（分速）
	private static final double SPEED_METER_PER_MINUTE_DAY = 44.166666666666664;

	/**
	 * Night walking speed in metres per minute, lower than the day value, so the same distance
	 * gives a longer night evacuation time in process42.
	 */
	private static final double SPEED_METER_PER_MINUTE_NIGHT = 35.333333333333336;

	// 検索距離
	private static final int SEARCH_DISTANCE = 100;

	// 浸水・非浸水フラグ=1（浸水点）
	private static final double FLAG_Z_1 = 1.0;

	// 浸水・非浸水フラグ=2（避難先となる点）
	private static final double FLAG_Z_2 = 2.0;

	// 浸水・非浸水フラグ=3
	private static final double FLAG_Z_3 = 3.0;

	// 出力分単位 小数点以下桁数
	private static final int DECIMAL_PLACE_MINUTE = 0;

	private static final int ORDER_MINUTE = 4;

	// 判定できない
	private static final int JUDGE_FLAG_UNKNOWN = 0;

	// 避難可能
	private static final int JUDGE_FLAG_OK = 1;

	// 避難不可
	private static final int JUDGE_FLAG_NG = 2;

	private static final double ERROR_MINUTE = 1.0;

	// 出力CSVのヘッダ
	private String[] HEADER_SAVE = {
		"ID", 
		"避難先ID", 
		"隣接メッシュID（１）", 
		"隣接メッシュID（２）", 
		"昼間避難時間（すぐに避難した場合）", 
		"昼間避難時間（用事後に避難した場合）", 
		"昼間避難時間（津波が来るまでその場にいた場合）", 
		"昼間避難可否フラグ（すぐに避難した場合）", 
		"昼間避難可否フラグ（用事後に避難した場合）", 
		"昼間避難可否フラグ（津波が来るまでその場にいた場合）", 
		"夜間避難時間（すぐに避難した場合）", 
		"夜間避難時間（用事後に避難した場合）", 
		"夜間避難時間（津波が来るまでその場にいた場合）", 
		"夜間避難可否フラグ（すぐに避難した場合）", 
		"夜間避難可否フラグ（用事後に避難した場合）", 
		"夜間避難可否フラグ（津波が来るまでその場にいた場合）" 
	};

	//------------------------------------------------

	// ダイアログ
	private DEMFloodedAnalyze0Dialog demFloodedAnalyze0Dialog;

	// アプリケーションメディエータ
	private AppMediator appMediator;

	//------------------------------------------------

	public DEMFloodedAnalyze0Action(AppMediator med) {
		// The action label is the menu name followed by "..."; the mediator kept here is the
		// source of the frame, report, status bar and scene used by every later step.
		super(MENU_NAME + "...");
		appMediator = med;
	}

	/**
	 * アクションイベント実行
	 */
	public void actionPerformed(ActionEvent ev) {
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first run; later runs call
		// initialize again and keep the same dialog object, which process02 and getXyFromUtm read
		// from on the worker thread.
		if (demFloodedAnalyze0Dialog == null) {
			demFloodedAnalyze0Dialog = new DEMFloodedAnalyze0Dialog(MENU_NAME, appMediator);
			demFloodedAnalyze0Dialog.initialize();
			demFloodedAnalyze0Dialog.pack();
			demFloodedAnalyze0Dialog.setLocationToCenter(landFrame);
		} else {
			demFloodedAnalyze0Dialog.initialize();
		}

		// isOK is read right after show, so this flow relies on show returning only once the user
		// has closed the dialog.
		demFloodedAnalyze0Dialog.show();
		if (demFloodedAnalyze0Dialog.isOK() == false) {
			// キャンセル
			return;
		}

		// 入力フォルダ名の取得
		String openDir = demFloodedAnalyze0Dialog.getFileOpen();
		// Each folder check below shows a warning and returns before any thread is started, so a
		// rejected input never reaches the worker.
		if (openDir == null || openDir.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File openFilder = new File(openDir);
		if (openFilder.exists() == false) {
			appMediator.showWarningDialog("入力フォルダ[" + openDir + "]がありません");
			return;
		}

		if (openFilder.isDirectory() == false) {
			appMediator.showWarningDialog("入力フォルダ[" + openDir + "]はフォルダではありません");
			return;
		}

		// listFiles counts every entry, subfolders and non-CSV files included, so a folder holding
		// no CSV passes this check and simply produces no output later in process02.
		File[] openFiles = openFilder.listFiles();
		if (openFiles == null || openFiles.length == 0) {
			appMediator.showWarningDialog("入力フォルダ[" + openDir + "]にファイルがありません");
			return;
		}

		// 出力フォルダ名の取得
		String saveDir = demFloodedAnalyze0Dialog.getFileSave();
		if (saveDir == null || saveDir.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		File saveFolder = new File(saveDir);
		if (saveFolder.exists() == false) {
			appMediator.showWarningDialog("出力フォルダ[" + saveDir + "]がありません");
			return;
		}

		if (saveFolder.isDirectory() == false) {
			appMediator.showWarningDialog("出力フォルダ[" + saveDir + "]はフォルダではありません");
			return;
		}

		// The work then moves to a separate thread, and actionPerformed returns at once without
		// waiting for it.
		appMediator.popReportPanel();
		spawn(); // スレッドでやる

		return;
	}

	/**
	 * スレッドを起動して実行する
	 */
	private void spawn() {

		Runnable runnable;
		Thread thread;

		// The thread runs process00, which owns the cursor, the report lines and the completion
		// flag for the whole run.
		runnable = new Runnable() {
			public void run() {
				process00();
			}
		};

		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 処理実行
	 */
	private void process00() {

		// Performance is created before any work so that the memory and timing figures reported in
		// the finally block cover the full run.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME + "開始…");

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor beforeCursor = landFrame.getCursor();
		// The wait cursor is set here and the cursor saved just above is restored in the finally
		// block, on every exit path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// The monitor is given this action; process10, process20, process30 and process40
			// update its measure fields as they go.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());
			process01(monitor);
		} catch (java.lang.OutOfMemoryError e) {
			// On OutOfMemoryError a collection is requested and the user is warned; the return
			// still passes through the finally block, so the cursor is restored and the run is
			// marked done.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			// Any other exception is only printed to standard error; the user sees no dialog, only
			// the end lines of the report written in the finally block.
			e.printStackTrace();
			return;
		} finally {
			// このスレッドで処理終了。
			landFrame.setCursor(beforeCursor);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Setting the inherited done flag in the finally block marks the run finished whether
			// it succeeded, ran out of memory or failed.
			measureProcessDone = true;
		}

		return;
	}

	/**
	 * 処理
	 */
	private void process01(MonitorMulti monitor) {

		LandReport landReport = appMediator.getLandReport();

		// Both check lists are passed down through every process method and handed to the mediator
		// after the run; the coordinate list panel is shown only when one of them has entries, the
		// checked list taking priority.
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		// 全体の範囲
		Rect3d allRect = new Rect3d();
		// Z is fixed at -999.0, the same Z that getXyFromUtm gives every output point.
		allRect.minZ = -999.0; // Z=-999.0
		allRect.maxZ = -999.0; // Z=-999.0

		// 領域取得
		this.process02(checkedInfo, confirmInfo, allRect);

		// When the inherited cancel flag is set, the check lists are not registered, but the scene
		// centring below still runs.
		if (measureCanceled == true) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		} else {
			// Only when the mediator has no data box yet is this rectangle added to the scene as
			// the map extent, and the reference coordinate moved to the scene centre.
			if (appMediator.getTotalDataBox() == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(allRect, false);
					Point3d center = trunkScene.getCenter();
					if (center != null)
						appMediator.updateRefCoord(center, 0, 0);
				}
			}

			appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);

			// チェックポイントがあれば表示
			if (checkedInfo.size() > 0)
				appMediator.popCoordListPanelChecked();
			else if (confirmInfo.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}

		// This runs in both the cancelled and the normal case, so the view is recentred on
		// whatever data is loaded once all updates are done.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				// すべての更新プロセスが終わった時点で、データがのっているかチェック
				Rect3d totalRect = appMediator.getTotalDataBox();
				if (totalRect != null) {
					trunkScene.addMapRectangle(totalRect, false);
					center = trunkScene.getCenter();
				}
			}

			if (center != null)
				appMediator.updateRefCoord(center, 0, 0);
		}

		return;
	}

	/**
	 * 領域取得
	 * 
	 * @param checkedInfo
	 *            チェック済み座標情報の格納先
	 * @param confirmInfo
	 *            要確認座標情報の格納先
	 * @param allRect
	 *            領域
	 */
	private void process02(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d allRect) {

		LandReport landReport = appMediator.getLandReport();

		// 入力ファイルの取得
		String openDir = demFloodedAnalyze0Dialog.getFileOpen();
		// The folders are read from the dialog again instead of being passed from actionPerformed,
		// so the dialog must still hold the same values while the thread runs.
		File openFilder = new File(openDir);
		File[] folders = openFilder.listFiles();
		if (folders == null || folders.length == 0) {
			ErrorLog.println("DEMFloodedAnalyze0Action::process02 null fileTarget");
			return;
		}

		// 出力フォルダの取得
		String saveDir = demFloodedAnalyze0Dialog.getFileSave();
		File saveFolder = new File(saveDir);

		// 検索構造の作成
		Point2i[] point2i = Point2iUtil.fromNearToFar(SEARCH_DISTANCE);

		Chk.wrt("DEMFloodedAnalyze0Action::process02 point2i.length=" + point2i.length);

		// フォルダ内のファイル一覧に対する処理
		for (int idir = 0; idir < folders.length; idir++) {

			// Only regular files with a csv extension are processed, in the order listFiles
			// returns them; each one gets its own set of outputs in the output folder.
			if (folders[idir].isFile() && StringUtil.isSameExtension(folders[idir].getName(), "csv")) {

				// メッシュ単位CSVファイルの処理
				process03(point2i, folders[idir], saveFolder, checkedInfo, confirmInfo);

				appMediator.showReportLastRow();

			}

		}

		return;
	}

	/**
	 * メッシュ単位CSVファイルの処理
	 */
	private void process03(Point2i[] point2i, File fileTarget, File saveFolder, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();
		// measureString0 is the label the progress monitor shows; process10, process20, process30
		// and process40 each replace it with their own stage name.
		this.measureString0 = "リード " + fileTarget.getName();

		CSVData csvData = new CSVData();
		// A file that cannot be read is skipped without further messages here, leaving the
		// reporting to the reader, which receives the report.
		boolean canRead = csvData.readCsvFile(fileTarget.getAbsolutePath(), fileTarget.getName(), landReport);
		if (canRead == false)
			return;

		// 範囲を求める
		Rect2d rect = this.process10(fileTarget, csvData, checkedInfo, confirmInfo);
		if (rect == null)
			return;

		// 点を使ってグリットを構築
		File saveFile = new File(saveFolder, fileTarget.getName());
		SHPData shpData = this.createShpDataPoint(saveFile);

		// process20 fills the grid and the check point shapefile in the same pass over the rows.
		RectGridXY gridXy = this.process20(fileTarget, csvData, rect, shpData, checkedInfo, confirmInfo);
		if (gridXy == null)
			return;

		// チェック
		if (shpData.hasAliveShape() == true) {
			SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, false);
		}

		// Each shapefile reference is cleared once written so its data can be collected before the
		// next large step on the same file.
		shpData = null;
		appMediator.showReportLastRow();

		// Z=1
		SHPData shpDataZ1 = this.createShpDataPolygon(saveFile, 1);

		// Z=2
		SHPData shpDataZ2 = this.createShpDataPolygon(saveFile, 2);

		// Z=3
		SHPData shpDataZ3 = this.createShpDataPolygon(saveFile, 3);

		// 計算するのに必要なデータのシェープファイルを作成する
		this.process30(fileTarget, csvData, shpDataZ1, shpDataZ2, shpDataZ3, checkedInfo, confirmInfo);

		// Z=1
		if (shpDataZ1.hasAliveShape() == true) {
			SHPWriteUtil.writeShpPoly(shpDataZ1.getFullName(), shpDataZ1, 0, -1, false, landReport, false);

			landReport.report(Reportable.REPORT, 
					shpDataZ1.getFullName() + "を保存しました レコード数=" + shpDataZ1.getRecordSize());

			appMediator.showReportLastRow();
		}
		shpDataZ1 = null;

		// Z=2
		if (shpDataZ2.hasAliveShape() == true) {
			SHPWriteUtil.writeShpPoly(shpDataZ2.getFullName(), shpDataZ2, 0, -1, false, landReport, false);

			landReport.report(Reportable.REPORT, 
					shpDataZ2.getFullName() + "を保存しました レコード数=" + shpDataZ2.getRecordSize());

			appMediator.showReportLastRow();
		}
		shpDataZ2 = null;

		// Z=3
		if (shpDataZ3.hasAliveShape() == true) {
			SHPWriteUtil.writeShpPoly(shpDataZ3.getFullName(), shpDataZ3, 0, -1, false, landReport, false);

			landReport.report(Reportable.REPORT, 
					shpDataZ3.getFullName() + "を保存しました レコード数=" + shpDataZ3.getRecordSize());

			appMediator.showReportLastRow();
		}
		shpDataZ3 = null;

		// 点Zで計算
		SHPData shpDataPl = this.createShpDataPolyline(saveFile);
		PrintStream printStream = null;
		try {
			// If the file cannot be opened, it is reported: this file gets no CSV and no lines
			// from process40.
			FileOutputStream fos = new FileOutputStream(saveFile);
			printStream = new PrintStream(fos);

			// The header is written first and the columns are comma-joined; its 16 names match the
			// 16 values process42 writes per line, in the same order.
			for (int ic = 0; ic < HEADER_SAVE.length; ++ic) {
				if (ic > 0)
					printStream.print(",");

				printStream.print(HEADER_SAVE[ic]);
			}
			printStream.println();

			// totalPoint counts the flooded cells that found a destination, which is also the
			// number of data lines written after the header.
			int totalPoint = this.process40(fileTarget, point2i, gridXy, printStream, shpDataPl, checkedInfo, confirmInfo);
			printStream.close();
			printStream = null;

			landReport.report(Reportable.GOODNEWS, "保存 " + saveFile.getAbsolutePath() + 
					" 点数=" + totalPoint);

			appMediator.showReportLastRow();
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "出力ファイル[" + saveFile.getAbsolutePath() + "]を開けません " + e.getMessage());
		}

		saveFile = null;
		// The link shapefile is written after the CSV block, and only when process42 added at
		// least one record.
		if (shpDataPl.hasAliveShape() == true) {
			SHPWriteUtil.writeShpPoly(shpDataPl.getFullName(), shpDataPl, 0, -1, false, landReport, false);

			landReport.report(Reportable.REPORT, 
					shpDataPl.getFullName() + "を保存しました レコード数=" + shpDataPl.getRecordSize());
		}
		shpDataPl = null;

		return;
	}

	/**
	 * セルの座標を変換してファイルへ出力する
	 */
	private boolean process04(int currentRow, CSVData csvData, int coordNumber, PrintStream printStream, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();
		int totalColumn = csvData.getColumnCount(currentRow);
		if (totalColumn < CSV_COLUMN_SIZE) {
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行は" + totalColumn + "列で" + CSV_COLUMN_SIZE + "列未満です");
			return false;
		}

		String index = csvData.getString(currentRow, 0);
		String sx = csvData.getString(currentRow, 1);
		String sy = csvData.getString(currentRow, 2);
		String sz = csvData.getString(currentRow, 3);
		String st1 = csvData.getString(currentRow, 4);
		String st30 = csvData.getString(currentRow, 5);
		String sFlag = csvData.getString(currentRow, 6);

		double y = StringUtil.parseDouble(sy);
		double x = StringUtil.parseDouble(sx);

		boolean canConvert = BL2UTMTokyoDatum.utm2BlRadian(x, y, 53);
		if (canConvert == false)
			return false;

		double blx = BL2UTMTokyoDatum.radianB;
		double bly = BL2UTMTokyoDatum.radianL;
		blx = Math.toDegrees(blx);
		bly = Math.toDegrees(bly);

		PointBLH pointD = new PointBLH();
		boolean canTokyoToJGD = TKY2JGD.Tokyo97toITRF94(blx, bly, pointD);
		if (canTokyoToJGD == false)
			return false;
		blx = pointD.getDegreeB();
		bly = pointD.getDegreeL();

		boolean canBL2XY = BL2XY.calcXYDegree(bly, blx, coordNumber);
		if (canBL2XY == false)
			return false;

		double mx = BL2XY.coordinateX;
		double my = BL2XY.coordinateY;

		// ファイルへ
		printStream.println(index + "," + Fmt.fmt(my, 3) + "," + 
				Fmt.fmt(mx, 3) + "," + 
				sz + "," + st1 + "," + st30 + "," + sFlag);

		return true;
	}

	/**
	 * 範囲を求める
	 */
	private Rect2d process10(File fileTarget, CSVData csvData, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();

		// The row count includes the header, so row 0 is skipped and a count of 1 or less means
		// there is no data.
		int totalRow = csvData.getRowCount();
		landReport.report(Reportable.REPORT, 
				fileTarget.getAbsolutePath() + " 行数=" + totalRow);

		Chk.wrt("DEMFloodedAnalyze0Action::process10 rowCount=" + totalRow + " " + fileTarget.getAbsolutePath());

		if (totalRow <= 1)
			return null;

		Rect2d rect = new Rect2d();

		int count = 0;
		this.measureString0 = "範囲取得 " + fileTarget.getName();
		this.measureCountAll = totalRow;
		for (int iosdata = 1; iosdata < totalRow; ++iosdata) {
			this.measureCountCurrent = iosdata;

			boolean addDone = this.process11(iosdata, csvData, rect, checkedInfo, confirmInfo);
			if (addDone == true)
				++count;
		}

		// Point counts follow from the extent: for X from 1000 to 1125, width is 125 and 125 /
		// 12.5 + 1 gives 11 points across.
		if (count > 0) {
			double width = 0;
			double height = 0;
			double widthPoint = 0;
			double heightPoint = 0;

			width = rect.maxX - rect.minX;
			height = rect.maxY - rect.minY;
			widthPoint = width / MESH_SIZE + 1.0;
			heightPoint = height / MESH_SIZE + 1.0;

			landReport.report(Reportable.REPORT, fileTarget + "の範囲 東西(UML) " + rect.minX + " ～ " + rect.maxX + " 距離=" + width
					+ " 点数=" + widthPoint);

			landReport.report(Reportable.REPORT, fileTarget + "の範囲 南北(UML) " + rect.minY + " ～ " + rect.maxY + " 距離=" + height
					+ " 点数=" + heightPoint);

			appMediator.showReportLastRow();

			// The rectangle is returned once any row with enough columns has widened it, whatever
			// that row's flag.
			return rect;
		} else {
			landReport.report(Reportable.WARNING, fileTarget + "範囲が取得できません");
		}

		return null;
	}

	/**
	 * セルのUMLデータを領域に加える
	 * 
	 * @return true=追加された
	 */
	private boolean process11(int iosdata, CSVData csvData, Rect2d rect, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();
		// Rows with fewer than seven columns are skipped with a warning; any other row widens the
		// extent with column 1 as X and column 2 as Y, before its flag is checked.
		int totalColumn = csvData.getColumnCount(iosdata);
		if (totalColumn < CSV_COLUMN_SIZE) {
			landReport.report(Reportable.WARNING, (iosdata + 1) + "行は" + totalColumn + "列で" + CSV_COLUMN_SIZE + "列未満です");
			return false;
		}

		String x = csvData.getString(iosdata, 1);
		String y = csvData.getString(iosdata, 2);
		double my = StringUtil.parseDouble(y);
		double mx = StringUtil.parseDouble(x);
		rect.expand(mx, my);

		return true;
	}

	/**
	 * グリッドを構築
	 */
	private RectGridXY process20(File fileTarget, CSVData csvData, Rect2d rect, SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();

		int totalRow = csvData.getRowCount();
		Chk.wrt("DEMFloodedAnalyze0Action::process20 rowCount=" + totalRow + " " + fileTarget.getAbsolutePath());

		// ヘッダ分のみの場合
		if (totalRow <= 1)
			return null;

		// The grid spans the extent found by process10 in MESH_SIZE steps, so each row should land
		// on one cell.
		RectGridXY gridXy = new RectGridXY(rect.minX, rect.minY, rect.maxX, rect.maxY, MESH_SIZE, true);

		Rect2d rectCheck = new Rect2d();

		// 結果の取得
		int count0 = 0;
		int count1 = 0;

		this.measureString0 = "検索構造作成 " + fileTarget.getName();
		this.measureCountAll = totalRow;
		for (int iosdata = 1; iosdata < totalRow; ++iosdata) {
			this.measureCountCurrent = iosdata;

			// count0 counts rows placed on the grid; count1 counts rows refused because they are
			// short, have a bad flag, or addPoint rejected them.
			boolean allowAdd = this.process21(iosdata, csvData, gridXy, shpData, checkedInfo, confirmInfo);
			if (allowAdd == true)
				++count0; 
			else
				++count1; 
		}

		landReport.report(Reportable.REPORT, 
				fileTarget + " グリッド上の点数=" + count0);

		if (count1 > 0) {
			landReport.report(Reportable.WARNING, fileTarget + " グリッド外の点数=" + count1);
		}

		appMediator.showReportLastRow();

		return gridXy;
	}

	/**
	 * セルを追加する
	 *
	 * @return true=グリッドにデータが追加された
	 */
	private boolean process21(int currentRow, CSVData csvData, RectGridXY gridXy, SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo) {
		LandReport landReport = appMediator.getLandReport();
		int totalColumn = csvData.getColumnCount(currentRow);
		if (totalColumn < CSV_COLUMN_SIZE) {
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行は" + totalColumn + "列で" + CSV_COLUMN_SIZE + "列未満です");
			return false;
		}

		String index = csvData.getString(currentRow, 0);
		String sx = csvData.getString(currentRow, 1);
		String sy = csvData.getString(currentRow, 2);
		String sz = csvData.getString(currentRow, 3);
		String st1 = csvData.getString(currentRow, 4);
		String st30 = csvData.getString(currentRow, 5);
		String sFlag = csvData.getString(currentRow, 6);

		// The flag must be present, an integer, and 1, 2 or 3; any other value stops the row
		// before it reaches the grid.
		if (sFlag == null || sFlag.length() == 0) {
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列の" + 
					"「浸水・非浸水フラグ」が空白です");
			return false;
		}

		if (StringUtil.isIntegerNumber(sFlag) == false) {
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列の" + 
					"「浸水・非浸水フラグ」は「" + sFlag + "で、整数ではありません");
			return false;
		}

		boolean addDone = true;
		int flag = StringUtil.parseInt(sFlag);
		switch (flag) {
		case 1:
		case 2:
		case 3:
			break;

		default:
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列の" + 
					"「浸水・非浸水フラグ」は「" + sFlag + "で、1,2,3ではありません");
			return false;
		}

		double y = StringUtil.parseDouble(sy);
		double x = StringUtil.parseDouble(sx);

		// 元データを保持
		String[] strX = csvData.getString(currentRow);
		String originalData = "";
		for (int ii = 0; ii < strX.length; ++ii) {
			String strY = originalData + ((strX[ii] != null) ? strX[ii] : "");
			originalData = strY;
			strY = originalData + ",";
			originalData = strY;
		}

		// The flag is stored as the cell's Z value and the joined row as its attribute; process40,
		// process41 and getNextMeshInfo read the flag back through getAltitude.
		addDone = gridXy.addPoint(x, y, flag, originalData);

		// チェック
		String check1 = "";
		String check30 = "";

		// The int flag is widened to double for this test, so it holds exactly for 1; rows flagged
		// 2 or 3 get no checks and so never produce a check record.
		if (flag == FLAG_Z_1) {
			// 内容のチェックはFLAGが"1"の時だけ行う

			if (sz == null || sz.length() == 0) {
				landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列の" + 
						"「浸水・非浸水フラグ」は浸水点(=1)ですが、「浸水深」が空白です");
			} else {
				double depth = StringUtil.parseDouble(sz);

				// A depth of 0.01 or more needs a 1 cm start time and 0.3 or more also needs a 30
				// cm time; a depth of 0.5 with both times blank adds both messages to check1.
				if (depth >= 0.01) {
					if (st1 == null || st1.length() == 0) {
						landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列の" + 
								"「浸水・非浸水フラグ」は浸水点(=1)で「浸水深」が" + depth + 
								"ですが、1cm浸水開始時刻が空白です");
						check1 += "[浸水・非浸水フラグ]は浸水点(=1)で[浸水深]が" + depth + 
								"ですが、1cm浸水開始時刻が空白。";
					}
				}

				if (depth >= 0.3) {
					if (st30 == null || st30.length() == 0) {
						landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列の" + 
								"「浸水・非浸水フラグ」は浸水点(=1)で「浸水深」が" + depth + 
								"ですが、30cm浸水開始時刻が空白 ");
						check1 += "[浸水・非浸水フラグ]は浸水点(=1)で[浸水深]が" + depth + 
								"ですが、30cm浸水開始時刻が空白。";
					}
				}
			}

			// With both times present, a 30 cm time earlier than the 1 cm time is recorded in
			// check30.
			if (st1 != null && st1.length() > 0) {
				if (st30 != null && st30.length() > 0) {
					double time1 = StringUtil.parseDouble(st1);
					double time30 = StringUtil.parseDouble(st30);

					// 詳細メッセージを出力
					if (time30 < (time1)) {
						landReport.report(Reportable.WARNING, (currentRow + 1) + "行の30cm浸水開始時刻" + 
								st30 + "が1cmの時刻より" + st1 + "より小さいです");
						check30 += "30cm浸水開始時刻" + st30 + "が1cmの時刻より" + st1 + "より小さい。";
					}
				}
			}

			if (st1 != null && st1.length() > 0) {
				double time1 = StringUtil.parseDouble(st1);
				// 詳細メッセージを出力
				if (time1 < 1.0) {
					landReport.report(Reportable.WARNING, (currentRow + 1) + 
							"行の1cm浸水開始時刻が" + st1 + "です");
					check30 += "1cm浸水開始時刻が" + st1 + "です。";
				}
			}

			if (st30 != null && st30.length() > 0) {
				double time30 = StringUtil.parseDouble(st30);
				// 詳細メッセージを出力
				if (time30 < 1.0) {
					landReport.report(Reportable.WARNING, (currentRow + 1) + 
							"行の1cm浸水開始時刻が" + st30 + "です");
					check30 += "1cm浸水開始時刻が" + st30 + "です。";
				}
			}
		}

		// A check record is created only when some message was collected, and it copies the seven
		// input columns into fields 0 to 6.
		if (check1.length() > 0 || check30.length() > 0) {
			SHPRecord record = shpData.createNewRecord();

			if (index != null)
				record.setAttributeString(0, index);
			if (sx != null)
				record.setAttributeString(1, sx);
			if (sy != null)
				record.setAttributeString(2, sy);
			if (sz != null)
				record.setAttributeString(3, sz);
			if (st1 != null)
				record.setAttributeString(4, st1);
			if (st30 != null)
				record.setAttributeString(5, st30);
			if (sFlag != null)
				record.setAttributeString(6, sFlag);

			if (check1.length() > 0) {
				// コメント1
				int max = shpData.getDbfData().getFieldLength(7);
				// The message is cut to the DBF field length, counted in default-charset bytes;
				// the limit is read from the field set up in createShpDataPoint.
				if (check1.getBytes().length > max) {
					byte[] sjis = check1.getBytes();
					byte[] newSjis = new byte[max];

					for (int ibyte = 0; ibyte < max; ++ibyte)
						newSjis[ibyte] = sjis[ibyte];

					check1 = new String(newSjis);
				}

				record.setAttributeString(7, check1);
			}

			if (check30.length() > 0) {
				// コメント2
				int max = shpData.getDbfData().getFieldLength(8);
				if (check30.getBytes().length > max) {
					byte[] sjis = check30.getBytes();
					byte[] newSjis = new byte[max];

					for (int ibyte = 0; ibyte < max; ++ibyte)
						newSjis[ibyte] = sjis[ibyte];

					check30 = new String(newSjis);
				}

				record.setAttributeString(8, check30);
			}

			// The marker point sits at the row's own coordinates, converted through getXyFromUtm.
			Point3d pnt3d = this.getXyFromUtm(x, y);
			record.addElement(new SHPPoint(pnt3d.x, pnt3d.y, pnt3d.z, false, false, record));

			shpData.addRecord(record);
		}

		return addDone;
	}

	/**
	 * Z=1,2,3のポリゴンを生成
	 */
	private void process30(File fileTarget, CSVData csvData, SHPData shpDataZ1, SHPData shpDataZ2, 
			SHPData shpDataZ3, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();

		int totalRow = csvData.getRowCount();
		Chk.wrt("DEMFloodedAnalyze0Action::process30 rowCount=" + totalRow + " " + fileTarget.getAbsolutePath());

		if (totalRow <= 1) {
			return;
		}

		this.measureString0 = "計算用データのシェープファイル作成 " + fileTarget.getName();
		this.measureCountAll = totalRow;
		// This second pass is independent of the grid, so a row that process20 refused can still
		// get a polygon if its flag text is exactly "1", "2" or "3".
		for (int currentRow = 1; currentRow < totalRow; ++currentRow) {
			this.measureCountCurrent = currentRow;

			this.process31(currentRow, csvData, shpDataZ1, shpDataZ2, shpDataZ3, checkedInfo, confirmInfo);
		}

		return;
	}

	/**
	 * セルを処理する
	 */
	private void process31(int currentRow, CSVData csvData, SHPData shpDataZ1, SHPData shpDataZ2, 
			SHPData shpDataZ3, CheckInfo checkedInfo, CheckInfo confirmInfo) {
		LandReport landReport = appMediator.getLandReport();
		int totalColumn = csvData.getColumnCount(currentRow);
		if (totalColumn < CSV_COLUMN_SIZE) {
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行は" + totalColumn + "列で" + CSV_COLUMN_SIZE + "列未満です");
			return;
		}

		String index = csvData.getString(currentRow, 0);
		String sx = csvData.getString(currentRow, 1);
		String sy = csvData.getString(currentRow, 2);
		String sz = csvData.getString(currentRow, 3);
		String st1 = csvData.getString(currentRow, 4);
		String st30 = csvData.getString(currentRow, 5);
		String sFlag = csvData.getString(currentRow, 6);

		// The flag is matched as exact text, unlike the integer parse in process21; text such as
		// "1.0" matches none of the three and the row is reported and skipped.
		SHPData shpData = null;
		if (sFlag != null) {
			if (sFlag.compareTo("1") == 0)
				shpData = shpDataZ1;

			if (sFlag.compareTo("2") == 0)
				shpData = shpDataZ2;

			if (sFlag.compareTo("3") == 0)
				shpData = shpDataZ3;
		}

		if (shpData == null) {
			landReport.report(Reportable.WARNING, (currentRow + 1) + "行" + CSV_COLUMN_SIZE + "列が" + "「" + sFlag + "」です");
			return;
		}

		SHPRecord record = shpData.createNewRecord();

		if (index != null)
			record.setAttributeString(0, index);
		if (sx != null)
			record.setAttributeString(1, sx);
		if (sy != null)
			record.setAttributeString(2, sy);
		if (sz != null)
			record.setAttributeString(3, sz);
		if (st1 != null)
			record.setAttributeString(4, st1);
		if (st30 != null)
			record.setAttributeString(5, st30);
		if (sFlag != null)
			record.setAttributeString(6, sFlag);

		double y = StringUtil.parseDouble(sy);
		double x = StringUtil.parseDouble(sx);

		// ポリゴンを生成
		Point3d pnt3d0 = this.getXyFromUtm(x - MESH_HALF_SMALL, y - MESH_HALF_SMALL);
		Point3d pnt3d1 = this.getXyFromUtm(x - MESH_HALF_SMALL, y + MESH_HALF_SMALL);
		Point3d pnt3d2 = this.getXyFromUtm(x + MESH_HALF_SMALL, y + MESH_HALF_SMALL);
		Point3d pnt3d3 = this.getXyFromUtm(x + MESH_HALF_SMALL, y - MESH_HALF_SMALL);

		Polyline3d polyline3d = new Polyline3d(4);
		polyline3d.add(pnt3d0);
		polyline3d.add(pnt3d1);
		polyline3d.add(pnt3d2);
		polyline3d.add(pnt3d3);
		// The first corner is added again to close the ring, giving five vertices.
		polyline3d.add(pnt3d0);

		record.addElement(new SHPPolyline(polyline3d, false, false, record));
		shpData.addRecord(record);

		return;
	}

	/**
	 * 浸水メッシュごとに避難先を探して、ラインを生成する
	 * 
	 * @return 保存されたメッシュの数
	 */
	private int process40(File fileTarget, Point2i[] arrayPoint2i, RectGridXY gridXy, PrintStream printStream, 
			SHPData shpDataPl, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		int totalLink = 0; // リンク可能の数

		// The analysis works on grid cells, not CSV rows, so each cell that received a row is
		// handled once.
		int numberX = gridXy.getNumberX();
		int numberY = gridXy.getNumberY();

		this.measureString0 = "解析 " + fileTarget.getName();
		this.measureCountAll = numberY;
		this.measureCountCurrent = 0;
		// Both loops cover every column and row of the grid, so cells in the last column and row
		// are starting points as well as possible destinations. The progress counter ends at
		// measureCountAll.
		for (int yy = 0; yy < numberY; ++yy) {
			++this.measureCountCurrent; // プログレスバーのため

			for (int xx = 0; xx < numberX; ++xx) {

				// Cells without an attribute received no row and are neither start points nor
				// counted.
				if (gridXy.getAttribute(xx, yy) == null)
					continue;

				// The cell's altitude holds the flag stored by process21, compared with isSameZ
				// rather than exact equality.
				double coordZ = gridXy.getAltitude(xx, yy);
				if (Geom3d.isSameZ(coordZ, FLAG_Z_1) == true) {

					// 避難時間を求める必要のある浸水メッシュ
					++count1;

					// 近くの避難先を見つける
					boolean canLink = this.process41(arrayPoint2i, gridXy, xx, yy, printStream, shpDataPl, 
							checkedInfo, confirmInfo);

					if (canLink == true) {
						++totalLink;
					}
				} else if (Geom3d.isSameZ(coordZ, FLAG_Z_2) == true) {
					// 避難先となるメッシュ
					++count2;
				} else if (Geom3d.isSameZ(coordZ, FLAG_Z_3) == true) {
					++count3;
				} else {
					// A value that matches no flag is only logged to the check output.
					Chk.wrt("DEMFloodedAnalyze0Action::process40 coordZ=" + coordZ);
				}
			}
		}

		Chk.wrt("DEMFloodedAnalyze0Action::process40 countZ1=" + count1);
		Chk.wrt("DEMFloodedAnalyze0Action::process40 countZ2=" + count2);
		Chk.wrt("DEMFloodedAnalyze0Action:process40 countZ3=" + count3);

		// Only the number of linked flooded cells is returned; the per-flag counts above are only
		// logged.
		return totalLink;
	}

	/**
	 * 一番近い避難先（FLAG=2の点）を見つける
	 * 
	 * @param xx
	 *            検索対象となる浸水点
	 * @param yy
	 *            検索対象となる浸水点
	 * @param gridXy 検索対象
	 */
	private boolean process41(Point2i[] arrayPoint2i, RectGridXY gridXy, int xx, int yy, PrintStream printStream, 
			SHPData shpDataPl, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();
		int numberX = gridXy.getNumberX();
		int numberY = gridXy.getNumberY();

		// 近い順にあるので、最初に見つけたものがベスト
		for (int ipoint = 1; ipoint < arrayPoint2i.length; ++ipoint) {

			// Each offset is added to the flooded cell, and targets outside the grid are skipped;
			// the loop starts at index 1, skipping the first, nearest entry.
			int itgtXx = xx + arrayPoint2i[ipoint].x;
			if (itgtXx < 0 || numberX <= itgtXx)
				continue;
			int itgtYy = yy + arrayPoint2i[ipoint].y;
			if (itgtYy < 0 || numberY <= itgtYy)
				continue;

			// The first offset that lands on a flag-2 cell ends the search, and its process42
			// result becomes the answer, so cells at equal distance are decided by the order of
			// the offset array.
			double coordZ = gridXy.getAltitude(itgtXx, itgtYy);
			if (Geom3d.isSameZ(coordZ, FLAG_Z_2) == true) {
				// 避難先となるメッシュ
				return this.process42(gridXy, xx, yy, itgtXx, itgtYy, printStream, shpDataPl, checkedInfo, confirmInfo);
			}
		}

		// With no destination among the offsets, the flooded cell gets no CSV line and no link
		// record.
		Chk.wrt("DEMFloodedAnalyze0Action::process41 fail find near point xx=" + xx + "yy=" + yy);

		return false;

	}

	/**
	 * 点をラインに
	 * 
	 * @param xxBase
	 *            浸水点のメッシュ位置
	 * @param yyBase
	 *            浸水点のメッシュ位置
	 * @param xxGo
	 *            避難先のメッシュ位置
	 * @param yyGo
	 *            避難先のメッシュ位置
	 */
	private boolean process42(RectGridXY gridXy, int xxBase, int yyBase, int xxGo, int yyGo, 
			PrintStream printStream, SHPData shpDataPl, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		LandReport landReport = appMediator.getLandReport();

		// The rows of both cells are needed, since process42 writes their IDs and reads the
		// flooded cell's 1 cm time; if either is missing, nothing is written.
		String[] string0 = this.getOriginalString(gridXy, xxBase, yyBase);
		if (string0 == null)
			return false;

		String[] string1 = this.getOriginalString(gridXy, xxGo, yyGo);
		if (string1 == null)
			return false;

		// 最も近い、２つのメッシュを取得する。
		DataSet[] dataSet = this.getNextMeshInfo(gridXy, xxBase, yyBase, xxGo, yyGo);

		double d1 = xxGo - xxBase;
		double d2 = yyGo - yyBase;
		// Distance is the straight cell distance times MESH_SIZE: a step of 3 by 4 cells is 5
		// cells, or 62.5 m.
		double dMeter1 = MESH_SIZE * Math.sqrt(d1 * d1 + d2 * d2);

		// Attributes are filled in the same order as the CSV columns and the createShpDataPolyline
		// fields.
		SHPRecord record = shpDataPl.createNewRecord();
		int aIndex = 0;

		// メッシュID
		printStream.print(string0[0]);
		record.setAttributeString(aIndex++, string0[0]);

		// 避難先ID
		printStream.print(",");
		printStream.print(string1[0]);
		record.setAttributeString(aIndex++, string1[0]);

		printStream.print(",");
		if (dataSet != null) {
			// 隣接メッシュID（１）
			printStream.print(dataSet[0].attributes[0]);
			// A missing first neighbour leaves its CSV cell empty and its field unset, but aIndex
			// still advances so later columns stay aligned.
			record.setAttributeString(aIndex, dataSet[0].attributes[0]);
		}
		++aIndex;

		printStream.print(",");
		// The second neighbour is guarded by length as well, because dataSet may hold only one
		// entry.
		if (dataSet != null && dataSet.length > 1) {
			// 隣接メッシュID（２）
			printStream.print(dataSet[1].attributes[0]);
			record.setAttributeString(aIndex, dataSet[1].attributes[0]);
		}
		++aIndex;

		// 昼間で避難時間(分)
		// 津波到達時間
		double t1 = StringUtil.parseDouble(string0[4]);

		// 避難時間(分)
		double t2 = (dMeter1) * DISTANCE_MULTIPLY_1_5 / SPEED_METER_PER_MINUTE_DAY;

		// 避難先に近い場所の避難時間(分)
		double time = t2 + 5.0;

		// 昼間避難時間（すぐに避難した場合）
		printStream.print(",");
		String sResult = Fmt.fmt(time, DECIMAL_PLACE_MINUTE);
		printStream.print(sResult);
		record.setAttributeString(aIndex, sResult);
		++aIndex;

		// The second day scenario adds 15 minutes instead of 5.
		time = t2 + 15.0;

		// 昼間避難時間（用事後に避難した場合）
		printStream.print(",");
		sResult = Fmt.fmt(time, DECIMAL_PLACE_MINUTE);
		printStream.print(sResult);
		record.setAttributeString(aIndex, sResult);
		++aIndex;

		time = t2 + t1;

		// 昼間避難時間（津波が来るまでその場にいた場合）
		printStream.print(",");
		sResult = Fmt.fmt(time, DECIMAL_PLACE_MINUTE);
		printStream.print(sResult);
		record.setAttributeString(aIndex, sResult);
		++aIndex;

		// すぐに避難した場合
		time = t2 + 5.0;

		// 昼間避難可否フラグ（すぐに避難した場合）
		printStream.print(",");
		// getJudgeFlag compares this time with the 30 cm flood times of the cells next to the
		// destination.
		int nFlag = this.getJudgeFlag(gridXy, xxBase, yyBase, time, dataSet);
		printStream.print(nFlag);
		record.setAttributeInt(aIndex, nFlag);
		++aIndex;

		time = t2 + 15.0;

		// 用事後に避難した場合
		printStream.print(",");
		nFlag = this.getJudgeFlag(gridXy, xxBase, yyBase, time, dataSet);
		printStream.print(nFlag);
		record.setAttributeInt(aIndex, nFlag);
		++aIndex;

		time = t2 + t1;

		// 昼間避難可否フラグ（津波が来るまでその場にいた場合）
		printStream.print(",");
		nFlag = this.getJudgeFlag(gridXy, xxBase, yyBase, time, dataSet);
		printStream.print(nFlag);
		record.setAttributeInt(aIndex, nFlag);
		++aIndex;

		// 夜間避難時間（すぐに避難した場合）
		// 避難時間(分)
		t2 = (dMeter1) * DISTANCE_MULTIPLY_1_5 / SPEED_METER_PER_MINUTE_NIGHT;
		// Night scenarios add 10 and 20 minutes where the day ones add 5 and 15; the third again
		// adds t1.
		time = t2 + 10.0;

		printStream.print(",");
		sResult = Fmt.fmt(time, DECIMAL_PLACE_MINUTE);
		printStream.print(sResult);
		record.setAttributeString(aIndex, sResult);
		++aIndex;

		// 夜間避難時間（用事後に避難した場合）
		time = t2 + 20.0;
		printStream.print(",");
		sResult = Fmt.fmt(time, DECIMAL_PLACE_MINUTE);
		printStream.print(sResult);
		record.setAttributeString(aIndex, sResult);
		++aIndex;

		// 夜間避難時間（津波が来るまでその場にいた場合）
		time = t2 + t1;
		printStream.print(",");
		sResult = Fmt.fmt(time, DECIMAL_PLACE_MINUTE);
		printStream.print(sResult);
		record.setAttributeString(aIndex, sResult);
		++aIndex;

		// すぐに避難した場合
		time = t2 + 10.0;

		// 夜間避難可否フラグ（すぐに避難した場合）
		printStream.print(",");
		nFlag = this.getJudgeFlag(gridXy, xxBase, yyBase, time, dataSet);
		printStream.print(nFlag);
		record.setAttributeInt(aIndex, nFlag);
		++aIndex;

		// 用事後に避難した場合
		time = t2 + 20.0;

		printStream.print(",");
		nFlag = this.getJudgeFlag(gridXy, xxBase, yyBase, time, dataSet);
		printStream.print(nFlag);
		record.setAttributeInt(aIndex, nFlag);
		++aIndex;

		// 津波が来るまでその場にいた場合
		time = t2 + t1;

		// 夜間避難可否フラグ（津波が来るまでその場にいた場合）
		printStream.print(",");
		nFlag = this.getJudgeFlag(gridXy, xxBase, yyBase, time, dataSet);
		printStream.print(nFlag);
		record.setAttributeInt(aIndex, nFlag);
		++aIndex;

		// 行改行
		printStream.println();

		// メッシュの点と座標をまとめて取得する
		double xxBaseMeter = gridXy.getCoordX(xxBase);
		double yyBaseMeter = gridXy.getCoordY(yyBase);
		double xxGoMeter = gridXy.getCoordX(xxGo);
		double yyGoMeter = gridXy.getCoordY(yyGo);
		Point3d pnt3d0 = this.getXyFromUtm(xxBaseMeter, yyBaseMeter);
		Point3d pnt3d1 = this.getXyFromUtm(xxGoMeter, yyGoMeter);

		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(pnt3d0);
		polyline3d.add(pnt3d1);
		record.addElement(new SHPPolyline(polyline3d, false, false, record));
		shpDataPl.addRecord(record);

		return true;
	}

	/**
	 * メッシュ内部的な文字列情報を取得する
	 * 
	 * @param xx
	 *            メッシュポインタ
	 * @param yy
	 *            メッシュポインタ
	 */
	private String[] getOriginalString(RectGridXY gridXy, int xx, int yy) {
		// An empty or missing attribute returns null, and callers treat that cell as having no
		// data.
		String orgString0 = gridXy.getAttribute(xx, yy);
		if (orgString0 == null || orgString0.length() == 0) {
			Chk.wrt("DEMFloodedAnalyze0Action::getOriginalString null string0");
			return null;
		}

		String[] string1 = StringUtil.parseCommaToString(orgString0);
		// At least seven fields are required, because callers read index 0 (ID), 4 (1 cm time) and
		// 5 (30 cm time).
		if (string1.length < CSV_COLUMN_SIZE) {
			Chk.wrt("DEMFloodedAnalyze0Action::getOriginalString string1 length=" + string1.length);
			return null;
		}

		return string1;
	}

	/**
	 * ポイントシェープファイルを作業用としてつくる
	 */
	private SHPData createShpDataPoint(File saveFile) {

		LandReport landReport = appMediator.getLandReport();

		String name = StringUtil.getBodyName(saveFile.getName());
		// The check shapefile goes next to the result CSV with the "_check" suffix.
		String shpFileName = name + "_check.shp";
		File shpFile = new File(saveFile.getParent(), shpFileName);

		// The nine fields repeat the seven input columns and add two 255-byte comment fields,
		// whose lengths process21 reads back when cutting its messages.
		final int FIELD_COUNT_MAX = 9;
		String[] fieldName = new String[FIELD_COUNT_MAX];
		char[] fieldType = new char[FIELD_COUNT_MAX];
		int[] fieldLength = new int[FIELD_COUNT_MAX];
		int[] fieldDecimalCount = new int[FIELD_COUNT_MAX];
		int[] minGive = null;
		int[] maxGive = null;

		int ifield = 0;
		fieldName[ifield] = "ID";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 7;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "X";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 2;
		ifield++;

		fieldName[ifield] = "Y";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 2;
		ifield++;

		fieldName[ifield] = "浸水深";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 8;
		fieldDecimalCount[ifield] = 4;
		ifield++;

		fieldName[ifield] = "1cm時刻";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 6;
		ifield++;

		fieldName[ifield] = "30cm時刻";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 6;
		ifield++;

		fieldName[ifield] = "フラグ";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "COMMENT1";
		fieldType[ifield] = 'C';
		fieldLength[ifield] = 255;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "COMMENT2";
		fieldType[ifield] = 'C';
		fieldLength[ifield] = 255;
		fieldDecimalCount[ifield] = 0;

		// Type 1 is the shapefile code for points, matching the SHPPoint elements process21 adds.
		SHPData shpData = new SHPData(1, shpFile.getName(), shpFile.getAbsolutePath(), 
				fieldName, fieldType, fieldLength, fieldDecimalCount, minGive, maxGive, landReport);

		shpData.setEditable();

		return shpData;
	}

	/**
	 * ポリラインシェープファイルをつくる
	 */
	private SHPData createShpDataPolyline(File saveFile) {
		LandReport landReport = appMediator.getLandReport();

		String name = StringUtil.getBodyName(saveFile.getName());
		// The link shapefile shares the result CSV's body name, with the .shp extension.
		String shpFileName = name + ".shp";
		File shpFile = new File(saveFile.getParent(), shpFileName);

		final int FIELD_COUNT_MAX = 16;
		String[] fieldName = new String[FIELD_COUNT_MAX];
		char[] fieldType = new char[FIELD_COUNT_MAX];
		int[] fieldLength = new int[FIELD_COUNT_MAX];
		int[] fieldDecimalCount = new int[FIELD_COUNT_MAX];
		int[] minGive = null;
		int[] maxGive = null;

		// Defaults are set for every slot first; all 16 are then overwritten below, in the order
		// process42 fills them.
		for (int ii = 0; ii < fieldName.length; ++ii) {
			fieldName[ii] = "field" + ii;
			fieldType[ii] = 'C';
			fieldLength[ii] = 10;
			fieldDecimalCount[ii] = 0;
		}

		int ifield = 0;
		fieldName[ifield] = "ID";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 7;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "避難先ID";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 7;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "隣接ID1";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 7;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "隣接ID2";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 7;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		// The time fields are five characters wide with no decimals, matching the rounded minutes
		// process42 writes.
		fieldName[ifield] = "昼間時間1";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 5;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "昼間時間2";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 5;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "昼間時間3";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 5;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "昼間可否1";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "昼間可否2";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "昼間可否3";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "夜間時間1";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 5;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "夜間時間2";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 5;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "夜間時間3";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 5;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "夜間可否1";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "夜間可否2";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "夜間可否3";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;

		// Type 3 is the shapefile code for polylines, matching the two-point lines from process42.
		SHPData shpData = new SHPData(3, shpFile.getName(), shpFile.getAbsolutePath(), 
				fieldName, fieldType, fieldLength, fieldDecimalCount, minGive, maxGive, landReport);

		shpData.setEditable();

		return shpData;
	}

	/**
	 * ポリゴンをつくる
	 */
	private SHPData createShpDataPolygon(File saveFile, int zNumber) {
		LandReport landReport = appMediator.getLandReport();

		String aName = StringUtil.getBodyName(saveFile.getName());
		// The flag number goes into the file name, so each input file yields three polygon
		// shapefiles.
		String targetFileName = aName + "_浸水・非浸水フラグ=" + zNumber + ".shp";
		File targetFile = new File(saveFile.getParent(), targetFileName);

		// The seven fields match the attribute indices 0 to 6 that process31 sets.
		final int FIELD_COUNT_MAX = 7;
		String[] fieldName = new String[FIELD_COUNT_MAX];
		char[] fieldType = new char[FIELD_COUNT_MAX];
		int[] fieldLength = new int[FIELD_COUNT_MAX];
		int[] fieldDecimalCount = new int[FIELD_COUNT_MAX];
		int[] minGive = null;
		int[] maxGive = null;

		int ifield = 0;
		fieldName[ifield] = "ID";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 7;
		fieldDecimalCount[ifield] = 0;
		ifield++;

		fieldName[ifield] = "X";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 2;
		ifield++;

		fieldName[ifield] = "Y";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 2;
		ifield++;

		fieldName[ifield] = "浸水深";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 8;
		fieldDecimalCount[ifield] = 4;
		ifield++;

		fieldName[ifield] = "1cm時刻";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 6;
		ifield++;

		fieldName[ifield] = "30cm時刻";
		fieldType[ifield] = 'F';
		fieldLength[ifield] = 12;
		fieldDecimalCount[ifield] = 6;
		ifield++;

		fieldName[ifield] = "フラグ";
		fieldType[ifield] = 'N';
		fieldLength[ifield] = 1;
		fieldDecimalCount[ifield] = 0;

		// Type 5 is the shapefile code for polygons; process31 fills these with the closed
		// five-vertex rings.
		SHPData shpData = new SHPData(5, targetFile.getName(), targetFile.getAbsolutePath(), 
				fieldName, fieldType, fieldLength, fieldDecimalCount, minGive, maxGive, landReport);

		shpData.setEditable();

		return shpData;
	}

	/**
	 * 座標点の変換
	 */
	private Point3d getXyFromUtm(double xx, double yy) {
		// Conversion chain: UTM with zone 53 fixed, on the Tokyo datum, to latitude and longitude
		// in radians, then degrees, then to ITRF94, then to plane rectangular coordinates in the
		// system chosen in the dialog.
		boolean canConvert = BL2UTMTokyoDatum.utm2BlRadian(xx, yy, 53);
		// Any failing step returns null, so callers get no point for that position.
		if (canConvert == false)
			return null;

		double blx = BL2UTMTokyoDatum.radianB;
		double bly = BL2UTMTokyoDatum.radianL;
		blx = Math.toDegrees(blx);
		bly = Math.toDegrees(bly);

		PointBLH pointD = new PointBLH();
		boolean canTokyoToJGD = TKY2JGD.Tokyo97toITRF94(blx, bly, pointD);
		if (canTokyoToJGD == false)
			return null;
		blx = pointD.getDegreeB();
		bly = pointD.getDegreeL();

		// The coordinate number is read from the dialog on every call, on the worker thread.
		int mrs = demFloodedAnalyze0Dialog.getCoordNumber();
		boolean canBL2XY = BL2XY.calcXYDegree(bly, blx, mrs);
		if (canBL2XY == false)
			return null;

		xx = BL2XY.coordinateX;
		yy = BL2XY.coordinateY;

		// Z is fixed at -999.0 for every converted point.
		return new Point3d(xx, yy, -999.0);
	}

	/**
	 * 周囲に避難先（FLAG=2の点）があるかどうか
	 */
	private boolean isNeighborSafe(RectGridXY gridXy, int xx, int yy) {
		LandReport landReport = appMediator.getLandReport();

		int numberX = gridXy.getNumberX();
		int numberY = gridXy.getNumberY();

		final int DIRECTION = 8;
		// The two arrays together give the eight neighbouring offsets, one pair per index.
		int[] dd0xx = { 1, 1, 0, -1, -1, -1, 0, 1 };
		int[] dd0yy = { 0, 1, 1, 1, 0, -1, -1, -1 };

		for (int idir = 0; idir < DIRECTION; ++idir) {
			int itgtXx = xx + dd0xx[idir];
			if (itgtXx < 0 || numberX <= itgtXx)
				continue;
			int itgtYy = yy + dd0yy[idir];
			if (itgtYy < 0 || numberY <= itgtYy)
				continue;

			// Only a flag-2 neighbour counts; flooded or flag-3 neighbours, and neighbours outside
			// the grid, leave the result false.
			double coordZ = gridXy.getAltitude(itgtXx, itgtYy);
			if (Geom3d.isSameZ(coordZ, FLAG_Z_1) == true) {
				// 浸水点
			} else if (Geom3d.isSameZ(coordZ, FLAG_Z_2) == true) {
				return true;
			} else if (Geom3d.isSameZ(coordZ, FLAG_Z_3) == true) {
			}
		}

		return false;
	}

	/**
	 * 避難先に隣接する浸水メッシュの情報を、浸水点に近い順に最大2つ取得する
	 * 
	 * @param xxBase
	 *            浸水点のIJ
	 * @param yyBase
	 *            浸水点のIJ
	 * @param xxNear
	 *            避難先のIJ
	 * @param yyNear
	 *            避難先のIJ
	 */
	private DataSet[] getNextMeshInfo(RectGridXY gridXy, int xxBase, int yyBase, int xxNear, int yyNear) {
		LandReport landReport = appMediator.getLandReport();

		int numberX = gridXy.getNumberX();
		int numberY = gridXy.getNumberY();

		final int DIRECTION = 8;
		int[] dd0xx = { 1, 1, 0, -1, -1, -1, 0, 1 };
		int[] dd0yy = { 0, 1, 1, 1, 0, -1, -1, -1 };

		// The neighbours are those of the destination, but their distances are measured from the
		// flooded start cell.
		ArrayList arrayList = new ArrayList(dd0xx.length);

		for (int idir = 0; idir < dd0xx.length; ++idir) {
			int itgtXx = xxNear + dd0xx[idir];
			if (itgtXx < 0 || numberX <= itgtXx)
				continue;
			int itgtYy = yyNear + dd0yy[idir];
			if (itgtYy < 0 || numberY <= itgtYy)
				continue;

			double coordZ = gridXy.getAltitude(itgtXx, itgtYy);
			// The start cell itself can be one of these neighbours when it is next to the
			// destination; it then has distance 0 and comes first.
			if (Geom3d.isSameZ(coordZ, FLAG_Z_1) == true) {
				// 浸水点
				String[] string0 = this.getOriginalString(gridXy, itgtXx, itgtYy);
				if (string0 != null) {
					double d1 = itgtXx - xxBase;
					double d2 = itgtYy - yyBase;
					// The stored distance is squared, in cells; with the start at (0,0), a
					// neighbour at (2,1) gets 5.
					DataSet set = new DataSet(string0, d1 * d1 + d2 * d2, itgtXx, itgtYy);

					arrayList.add(set);
				} else {
					Chk.wrt("DEMFloodedAnalyze0Action::getNextMeshInfo null string");
				}
			} else if (Geom3d.isSameZ(coordZ, FLAG_Z_2) == true) {
			} else if (Geom3d.isSameZ(coordZ, FLAG_Z_3) == true) {
			}
		}

		if (arrayList.isEmpty() == true)
			return null;

		Object[] objects = arrayList.toArray();
		DataSet[] dataSet = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSet, 0, objects.length);
		// Sorting uses DataSet.compareTo, ascending by squared distance; Arrays.sort on objects is
		// stable, so ties keep the direction order of the arrays above.
		Arrays.sort(dataSet);

		// At most the two nearest are returned: with squared distances 4, 5 and 16, the entries
		// for 4 and 5 are kept.
		if (dataSet.length <= 2)
			return dataSet;

		DataSet[] dataSet2 = new DataSet[2];
		System.arraycopy(dataSet, 0, dataSet2, 0, 2);

		return dataSet2;
	}

	/**
	 * 避難可否フラグを判定する
	 * 
	 * @param xxBase
	 *            浸水点のIJ
	 * @param yyBase
	 *            浸水点のIJ
	 * @param minuteTime
	 *            避難時間(分)
	 * @param dataSets
	 *            避難先に隣接する浸水メッシュの情報
	 */
	private int getJudgeFlag(RectGridXY gridXy, int xxBase, int yyBase, double minuteTime, DataSet[] dataSets) {

		// 周囲にFLAG=2の点があれば、その時点で避難できる
		if (this.isNeighborSafe(gridXy, xxBase, yyBase) == true)
			return JUDGE_FLAG_OK; // 避難可能

		// With no flooded neighbours of the destination there is nothing to compare, so the result
		// is 0.
		if (dataSets == null)
			return JUDGE_FLAG_UNKNOWN;

		for (int iset = 0; iset < dataSets.length; ++iset) {

			// この点の水が来る時間
			String st30 = dataSets[iset].attributes[5];
			if (st30 == null || st30.length() == 0)
				return JUDGE_FLAG_OK; // 避難可能

			if (st30 != null && StringUtil.isNumber(st30) == true) {
				double time30 = StringUtil.parseDouble(st30);
				// Arriving before the neighbour floods to 30 cm gives 1: a time of 7.1 against
				// 12.0 passes; against 6.0 the next neighbour is tried.
				if (minuteTime < time30)
					return JUDGE_FLAG_OK; // 避難可能
			}
		}

		// The result is 2 when every neighbour has a numeric 30 cm time no later than the
		// evacuation time; neighbours with non-numeric text are skipped.
		return JUDGE_FLAG_NG;
	}

	/**
	 * 隣接しているかどうか
	 */
	private boolean isNeighboreCell(int xx, int yy, int xxBase, int yyBase) {
		final int DIRECTION = 8;
		int[] dd0xx = { 1, 1, 0, -1, -1, -1, 0, 1 };
		int[] dd0yy = { 0, 1, 1, 1, 0, -1, -1, -1 };

		for (int idir = 0; idir < DIRECTION; ++idir) {
			int itgtXx = xx + dd0xx[idir];
			int itgtYy = yy + dd0yy[idir];

			if (itgtXx == xxBase && itgtYy == yyBase)
				return true;
		}

		return false;
	}

	/**
	 * メッシュの隣接情報
	 */
	private class DataSet implements Comparable {

		// メッシュ座標
		int xNext;

		/**
		 * xNext and yNext hold the grid position of the flooded neighbour described by this entry.
		 */
		int yNext;
		/**
		 * The neighbour's parsed row from getOriginalString: process42 writes index 0 as its ID
		 * and getJudgeFlag reads index 5.
		 */
		final String[] attributes;

		// 基準点からの距離の２乗
		private double distance2;

		/**
		 * dis2 is the squared cell distance from the flooded start cell, not from the destination.
		 */
		DataSet(String[] att, double dis2, int x, int y) {
			attributes = att;
			distance2 = dis2;
			xNext = x;
			yNext = y;
		}

		/**
		 * Orders entries by ascending squared distance and treats equal distances as equal; the
		 * argument must be another DataSet.
		 */
		public int compareTo(Object obj) {
			DataSet set = (DataSet) obj;

			if (distance2 < set.distance2)
				return -1;
			if (distance2 > set.distance2)
				return 1;
			return 0;
		}
	}
}
