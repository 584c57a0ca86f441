/*
 * Converts every CSV file in a chosen input folder from UTM coordinates on the Tokyo datum into
 * plane rectangular x/y coordinates, and writes a CSV of the same name into a chosen output
 * folder. actionPerformed checks both folders taken from the dialog and then starts a worker
 * thread that runs execute. execute wraps processAll with cursor, status-bar and report handling.
 * processAll goes through the folder via processDirectory and processFile, which converts one row
 * at a time with convertRow. Progress reaches the monitor through the inherited measure fields,
 * and the worker reads the dialog field again for the folders and the coordinate system number.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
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
 * 避難先計算用CSVデータから平面直角座標系のxy座標に変換するクラスです。
 * ・入力フォルダからCSVファイルを１つずつ読み、出力フォルダに同名のCSVファイルとして出力します。
 */
public class DEMFloodedUmlCsv2XyCsvAction extends MeasurableAction {
    /**
     * メニュー名<br> 
     */
    private static final String MENU_NAME = "避難先計算用CSVを平面直角座標系に変換";
	
	/** 避難先計算用CSVを平面直角座標系に変換ダイアログ */
	private DEMFloodedUmlCsv2XyCsvDialog demFloodedUmlCsv2XyCsvDialog = null;

	/** メディエータ */
	private AppMediator appMediator = null;

	/**
	 * コンストラクタ
	 * @param appMediator メディエータ
	 */
	public DEMFloodedUmlCsv2XyCsvAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/* （非 Javadoc）
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only on first use; later invocations reuse the
		// same instance and only call initialize again.
		if(demFloodedUmlCsv2XyCsvDialog == null) {
			demFloodedUmlCsv2XyCsvDialog = new DEMFloodedUmlCsv2XyCsvDialog(MENU_NAME, appMediator);
			demFloodedUmlCsv2XyCsvDialog.initialize();
			demFloodedUmlCsv2XyCsvDialog.pack();
			demFloodedUmlCsv2XyCsvDialog.setLocationToCenter(landFrame);
		}else{
			demFloodedUmlCsv2XyCsvDialog.initialize();
		}

		demFloodedUmlCsv2XyCsvDialog.show();
		// When isOK reports false after show returns, the action ends without any message.
		if(!demFloodedUmlCsv2XyCsvDialog.isOK())
			return;

		String strFileOpen = demFloodedUmlCsv2XyCsvDialog.getFileOpen();
		if(strFileOpen == null || strFileOpen.length() == 0) {
			String msg = "入力フォルダが指定されていません";
			appMediator.showWarningDialog(msg);
			return;
		}

		File fileTarget = new File(strFileOpen);
		if(!fileTarget.exists()) {
			String msg = "入力フォルダ[" + strFileOpen + "]がありません";
			appMediator.showWarningDialog(msg);
			return;
		}
		if(!fileTarget.isDirectory()) {
			String msg = "入力フォルダ[" + strFileOpen + "]はフォルダではありません";
			appMediator.showWarningDialog(msg);
			return;
		}

		// listFiles returns null on an I/O error as well as for non-directories, so null and empty
		// both stop here; subfolders still count, so a folder holding only subfolders passes this
		// check and produces no output later.
		File[] fileFiles = fileTarget.listFiles();
		if(fileFiles == null || fileFiles.length == 0) {
			String msg = "入力フォルダ[" + strFileOpen + "]にファイルがありません";
			appMediator.showWarningDialog(msg);
			return;
		}

		String strFileSave = demFloodedUmlCsv2XyCsvDialog.getFileSave();
		if(strFileSave == null || strFileSave.length() == 0) {
			String msg = "出力フォルダが指定されていません";
			appMediator.showWarningDialog(msg);
			return;
		}

		fileTarget = new File(strFileSave);
		if(!fileTarget.exists()) {
			String msg = "出力フォルダ[" + strFileSave + "]がありません";
			appMediator.showWarningDialog(msg);
			return;
		}
		if(!fileTarget.isDirectory()) {
			String msg = "出力フォルダ[" + strFileSave + "]はフォルダではありません";
			appMediator.showWarningDialog(msg);
			return;
		}

		// The report panel is raised on the calling thread, and then the work moves to a
		// background thread so this method returns at once.
		appMediator.popReportPanel();

		spawn();
	}

	/**
	 * 別スレッドで処理<br>
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() { execute(); };
		};
		// execute and all of the conversion run on this new thread, not on the thread that
		// delivered the event.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 変換<br>
	 */
	private void execute() {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		String msg = MENU_NAME + "開始…";
		landReport.report(Reportable.REPORT, msg);

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorBak = landFrame.getCursor();
		Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursorWait);

		try{
			// The monitor is given this action, whose inherited measure fields are updated by the
			// loop in processFile.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			processAll(monitorMulti);
		}catch(OutOfMemoryError e){
			System.gc();
			msg = "メモリ不足で処理を中断しました";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(msg);
			return;
		}catch(Exception e){
			e.printStackTrace();
			return;
		}finally{
			landFrame.setCursor(cursorBak);
			performance.report(landReport);
			msg = MENU_NAME + "終了";
			landReport.report(Reportable.REPORT, msg);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set on every exit path, including both catches, because it sits in finally.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理します<br>
	 * @param monitorMulti モニタ
	 */
	private void processAll(MonitorMulti monitorMulti) {
		LandReport landReport = appMediator.getLandReport();

		CheckInfo checked = new CheckInfo(1000);
		CheckInfo confirm = new CheckInfo(1000);
		Rect3d dataBox = new Rect3d();
		// The data box starts with both Z bounds at -999 and its XY bounds as Rect3d constructs
		// them; it is passed to processDirectory and later to addMapRectangle.
		dataBox.minZ = -999;
		dataBox.maxZ = -999;
		// 処理
		processDirectory(checked, confirm, dataBox);

		// 中止
		if(this.measureCanceled){
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}else{
			// データボックスのRectangleを追加
			if(appMediator.getTotalDataBox() == null) {
				// The data box is added to the scene only when the mediator has no total data box
				// yet.
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if(trunkScene != null) {
					trunkScene.addMapRectangle(dataBox, false);
					Point3d center = trunkScene.getCenter();
					if(center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}

			// リストアップするファイルがあれば、リストをポップアップ
			appMediator.setCheckInfoChecked(checked, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirm);
			// A non-empty checked list takes priority; the confirm list pops up only when checked
			// is empty.
			if(checked.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
			else if(confirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		// 基準座標を更新
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene == null)
			return;
		Point3d center = trunkScene.getCenter();
		// If the scene has no center yet, the total data box is added to produce one; without a
		// scene or a total box the method ends without updating.
		if(center == null) {
			Rect3d totalBox = appMediator.getTotalDataBox();
			if(totalBox == null)
				return;
			trunkScene.addMapRectangle(totalBox, false);
			center = trunkScene.getCenter();
		}
		if(center != null) {
			appMediator.updateRefCoord(center, 0, 0);
		}
	}

	/**
	 * ディレクトリ内ファイルを処理します<br>
	 * @param checked ファイルチェック情報を集める
	 * @param confirm リストアップするファイルを集める
	 * @param dataBox データボックス
	 */
	private void processDirectory(CheckInfo checked, CheckInfo confirm, Rect3d dataBox) {
		LandReport landReport = appMediator.getLandReport();

		// The folders are read again from the dialog; actionPerformed has already checked them, so
		// the null or empty case here is only logged.
		String strFileOpen = demFloodedUmlCsv2XyCsvDialog.getFileOpen();
		File fileTarget = new File(strFileOpen);
		File[] fileFiles = fileTarget.listFiles();
		if(fileFiles == null || fileFiles.length == 0) {
			ErrorLog.println("DEMFloodedUmlCsv2XyCsvAction::process2 null fileTarget");
			return;
		}

		String strFileSave = demFloodedUmlCsv2XyCsvDialog.getFileSave();
		File dirSave = new File(strFileSave);

		for(int i = 0; i < fileFiles.length; ++i) {
			// Non-regular entries such as subfolders are skipped, and only files whose extension
			// matches csv are converted, in the order listFiles returns them.
			if(!fileFiles[i].isFile())
				continue;

			String fname = fileFiles[i].getName();
			String suffix = StringUtil.getFileExtension(fname);
			if(!StringUtil.isSameExtension(fileFiles[i].getName(), "csv"))
				continue;

			processFile(fileFiles[i], suffix, dirSave, checked, confirm);
		}
	}

	/**
	 * ファイルを処理します<br>
	 * @param fileTarget ターゲットファイル
	 * @param suffix ！使用しない
	 * @param dirSave 出力ディレクトリ
	 * @param checked ファイルチェック情報を集める
	 * @param confirm リストアップするファイルを集める
	 */
	private void processFile(File fileTarget, String suffix, File dirSave,
		CheckInfo checked, CheckInfo confirm) {

		LandReport landReport = appMediator.getLandReport();
		measureString0 = "リード " + fileTarget.getName();

		CSVData csv = new CSVData();
		if(!csv.readCsvFile(fileTarget.getAbsolutePath(), fileTarget.getName(), landReport))
			return;

		int rows = csv.getRowCount();
		String msg = fileTarget.getAbsolutePath() + " 行数=" + rows;
		landReport.report(Reportable.REPORT, msg);
		Chk.wrt("DEMFloodedUmlCsv2XyCsvAction::process3 rowCount=" + rows + " " + fileTarget.getAbsolutePath());
		// A row count of 0 or 1 means at most the header row, so no output file is created for
		// such an input.
		if(rows <= 1)
			return;

		// 平面直角座標系番号
		int coordNumber = demFloodedUmlCsv2XyCsvDialog.getCoordNumber();

		int points = 0;
		// The output takes the input's name inside the output folder; FileOutputStream truncates
		// any existing file of that name.
		File fileOut = new File(dirSave, fileTarget.getName());
		try{
			FileOutputStream fos = new FileOutputStream(fileOut);
			PrintStream ps = new PrintStream(fos);

			// ヘッダー
			ps.println("ID,x(東西),y(南北),浸水深,1cm到達時間,30cm到達時間,浸水・非浸水フラグ");

			measureString0 = "変換 " + fileTarget.getName();
			measureCountAll = rows;
			// Row 0 is the header and is skipped; for rows = 5, rows 1 to 4 are converted, so
			// measureCountCurrent ends at 4 against a measureCountAll of 5.
			for(int i = 1; i < rows; ++i) {
				measureCountCurrent = i;
				boolean done = convertRow(i, csv, coordNumber, ps, checked, confirm);
				if(done)
					points += 1;
			}

			ps.close();

			msg = "保存 " + fileOut.getAbsolutePath() + " 点数=" + points;
			landReport.report(Reportable.REPORT, msg);
			landReport.report(Reportable.SEPARATOR, "");
			appMediator.showReportLastRow();
		}catch(IOException e) {
			msg = "出力ファイル[" + fileOut.getAbsolutePath() + "]を開けません " + e.getMessage();
			landReport.report(Reportable.WARNING, msg);
			ErrorLog.println("DEMFloodedUmlCsv2XyCsvAction::process3 " + msg);
		}
	}

	/**
	 * １行処理します<br>
	 * @param rowNumber 行番号（0起点）
	 * @param csv CSVデータ
	 * @param coordNumber 平面直角座標系番号
	 * @param ps 出力ストリーム
	 * @param checked ファイルチェック情報を集める
	 * @param confirm リストアップするファイルを集める
	 * @return 点処理したらtrue
	 */
	private boolean convertRow(int rowNumber, CSVData csv, int coordNumber, PrintStream ps,
		CheckInfo checked, CheckInfo confirm) {
		LandReport landReport = appMediator.getLandReport();

		int columns = csv.getColumnCount(rowNumber);
		// Rows with fewer than 7 columns are warned about with a 1-based line number, so index 4
		// is reported as row 5, and they are not counted as points.
		if(columns < 7) {
			String msg = (rowNumber + 1) + "行は" + columns + "列で7列未満です";
			landReport.report(Reportable.WARNING, msg);
			return false;
		}

		String pointId = csv.getString(rowNumber, 0);
		String strEasting = csv.getString(rowNumber, 1);
		String strNorthing = csv.getString(rowNumber, 2);
		String strDepth = csv.getString(rowNumber, 3);
		String strHour1cm = csv.getString(rowNumber, 4);
		String strHour30cm = csv.getString(rowNumber, 5);
		String strFlag = csv.getString(rowNumber, 6);

		// UTM座標（日本測地系、53帯）から緯度経度へ
		double t = StringUtil.parseDouble(strNorthing);
		// Column 1 is the easting and column 2 the northing; the UTM zone is fixed at 53 whatever
		// coordNumber is.
		boolean done = BL2UTMTokyoDatum.utm2BlRadian(StringUtil.parseDouble(strEasting), t, 53);
		if(!done)
			return false;

		// The converter returns its result through static fields, which are read straight after
		// the call.
		double radianB = BL2UTMTokyoDatum.radianB;
		double radianL = BL2UTMTokyoDatum.radianL;

		double degreeB = Math.toDegrees(radianB);
		double degreeL = Math.toDegrees(radianL);

		PointBLH jgdBLH = new PointBLH();
		// The Tokyo datum latitude and longitude in degrees are moved to the new geodetic datum
		// before projecting; a failed step drops the row without any warning.
		done = TKY2JGD.Tokyo97toITRF94(degreeB, degreeL, jgdBLH);
		if(!done)
			return false;

		double x = 0;
		double y = 0;

		degreeB = jgdBLH.getDegreeB();
		degreeL = jgdBLH.getDegreeL();

		// The argument order here is longitude first, then latitude.
		done = BL2XY.calcXYDegree(degreeL, degreeB, coordNumber);
		if(!done)
			return false;

		x = BL2XY.coordinateX;
		y = BL2XY.coordinateY;

		// The header's x(東西) column receives coordinateY and y(南北) receives coordinateX, following
		// the plane rectangular convention where X points north; the ID and the last four columns
		// are copied as read.
		ps.println(pointId + "," + Fmt.fmt(y, 3) + "," + Fmt.fmt(x, 3)
			+ "," + strDepth + "," + strHour1cm + "," + strHour30cm + "," + strFlag);

		return true;
	}
}
