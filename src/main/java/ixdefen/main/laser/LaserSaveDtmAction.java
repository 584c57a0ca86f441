/*
 * Turns a folder of laser point .sim files into DTM grid text files and/or TIN files, one per map
 * sheet. actionPerformed checks the dialog's input and output folders on the calling thread, then
 * spawn runs process0 on a new thread. process0 wraps process1 with the status, cursor and
 * performance reporting. process1 sends each file to process2, which gets the sheet rectangle from
 * the file name, reads points from every .sim file whose sheet meets that rectangle widened by an
 * offset, builds and filters a TIN, and writes the chosen outputs. The countSheet fields and the
 * inherited measure fields carry progress and cancel state between these steps.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.laser.LaserData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
	レーザDTMテキスト作成アクション
*/
public class LaserSaveDtmAction
	extends MeasurableAction
{
	/**
	 * Used as the dialog title, the monitor label and, with "..." added, the menu label.
	 */
	private static final String MENU_NAME = "DTM(.txt)作成";

	// 読み込むデータ(点数)が1000未満なら省略する。すなわち計算しない、TINファイルを作成しない。
	private static final int MIN_SIZE = 1000;

	//--ダイアログ
	/** ＤＴＭ作成オプションダイアログ */
	private LaserSaveDtmDialog laserSaveDtmDialog;

	//--各種コンポーネント
	/** 中央調停者 */
	private AppMediator appMediator;

	//--パラメータ
	/** 処理済みのシート枚数 */
	private int countSheetCurrent;
	/** ＤＴＭ作成対象の枚数 */
	private int countSheetAll;

	/**
		コンストラクタ
	*/
	public LaserSaveDtmAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
		アクション実行
	*/
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// 測定を開始する。
		super.measureInitialize();

		//--コンポーネントを取得する。
		LandFrame landFrame = appMediator.getLandFrame();

		//--ＤＴＭ作成ダイアログを作成する。
		if (laserSaveDtmDialog == null) {
			// The dialog is built, packed and centred only on first use; later runs only call
			// initialize again, so its window and size are kept between runs.
			laserSaveDtmDialog = new LaserSaveDtmDialog(MENU_NAME, appMediator);
			laserSaveDtmDialog.initialize();
			laserSaveDtmDialog.pack();
			laserSaveDtmDialog.setLocationToCenter(landFrame);
		} else {
			laserSaveDtmDialog.initialize();
		}
		laserSaveDtmDialog.show();

		//--OKが指定されなければ何もせずに中止する。
		if (!laserSaveDtmDialog.isOK()) {
			return;
		}

		//--入力フォルダが指定されなければ中止する。
		String open = laserSaveDtmDialog.getOpen();
		if (open == null || open.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		//--入力フォルダが存在しない場合、フォルダではない場合、
		//--フォルダにファイルが存在しない場合は中止する。
		File fileFolder = new File(open);
		if (!fileFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + open + "]がありません");
			return;
		}
		if (!fileFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + open + "]はフォルダではありません");
			return;
		}
		// listFiles returns null on an I/O error, so both null and an empty array stop the run
		// here.
		File[] fileList = fileFolder.listFiles();
		if (fileList == null || fileList.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + open + "]にファイルがありません");
			return;
		}

		//--TINを保存する場合、出力フォルダが指定されなければ中止する。
		if (laserSaveDtmDialog.isSaveTin()) {
			String saveTin = laserSaveDtmDialog.getSaveTin();
			if (saveTin == null || saveTin.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File fileDtmFolder = new File(saveTin);
			if (!fileDtmFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTin + "]がありません");
				return;
			}
			if (!fileDtmFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveTin + "]はフォルダではありません");
				return;
			}
		}

		//--DTMを保存する場合、出力フォルダが指定されなければ中止する。
		if (laserSaveDtmDialog.isSaveDtm()) {
			String saveDtm = laserSaveDtmDialog.getSaveDtm();
			if (saveDtm == null || saveDtm.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File fileDtmFolder = new File(saveDtm);
			if (!fileDtmFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveDtm + "]がありません");
				return;
			}
			if (!fileDtmFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveDtm + "]はフォルダではありません");
				return;
			}
		}

		//--帳票パネルをポップする。
		appMediator.popReportPanel();

		// ＤＴＭファイル作成を起動する。
		spawn();
	}

	/**
		新しい処理スレッドで処理process0()を起動する。
	*/
	private void spawn()
	{
		// The long job runs off the Swing event thread so the UI and the progress monitor stay
		// responsive.
		Runnable runnable = new Runnable() {
			public void run() { process0(); } };
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
		ＤＴＭファイル作成制御処理process0()
	*/
	private void process0()
	{
		//--性能を計測する。
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		//--ステータスバーのメッセージを表示する。
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message("DTM(.txt)作成開始...");

		//--戻りのカーソルを記録し、作業中カーソルにする。
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorDefault = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The monitor is spawned before process1 so that process1 and its helpers can update the
		// inherited measure fields that it displays.
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, "DTM(.txt)作成");
			monitorMulti.spawn(appMediator.getLandFrame());
			//--ＤＴＭファイル作成処理process1()
			process1(monitorMulti);
		} catch (OutOfMemoryError err) {
			// The return ends the method after the warning, but the finally block still runs: it
			// restores the cursor and sets measureProcessDone.
			System.gc();
			landReport.report(Reportable.WARNING,
				"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch(Exception e){
			// 例外はコンソールにスタックトレースを出す。
			e.printStackTrace();
		} finally {
			//--カーソルを戻す。
			landFrame.setCursor(cursorDefault);

			performance.report(landReport);
			landReport.report(Reportable.REPORT, "DTM(.txt)作成終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			statusBar.message("DTM(.txt)作成終了");

			// 最終行が見えるようにスクロールする。
			appMediator.showReportLastRow();
			// Action処理完了
			measureProcessDone = true;
		}
	}

	/**
		ＤＴＭ作成処理スレッドprocess1()
	*/
	private void process1(MonitorMulti monitorMulti)
	{
		//--LandReportを取得する。
		LandReport landReport = appMediator.getLandReport();

		//-- チェック情報パネルに表示する領域(irregularRegion)と点(irregularPoint)の情報を
		//--  CheckInfoインスタンスにセットし、CheckPanelを表示用にセットする。
		CheckInfo checkInfoDTMEmpty = new CheckInfo(MIN_SIZE);
		// Sheets skipped for having too few points go into checkInfoDTMEmpty. Every sheet that
		// reaches TIN building goes into checkInfoGenerated, even if building or filtering the TIN
		// later fails.
		CheckInfo checkInfoGenerated = new CheckInfo(MIN_SIZE);

		//--入力フォルダを取得する。
		String open = laserSaveDtmDialog.getOpen();
		File fileFolder = new File(open);
		// The same array is handed to every process2 call, so each sheet can pull points from
		// neighbouring files in the folder.
		File[]fileList = fileFolder.listFiles();

		//--DTMの出力フォルダを取得する。
		String saveDtm = null;
		if (laserSaveDtmDialog.isSaveDtm()) {
			saveDtm = laserSaveDtmDialog.getSaveDtm();
		}
		// A null folder means that output is disabled; process2 tests for null instead of asking
		// the dialog again.
		File saveDtmFolder = (saveDtm != null ? new File(saveDtm) : null);
		//--TINの出力フォルダを取得する。
		String saveTin = null;
		if (laserSaveDtmDialog.isSaveTin()) {
			saveTin = laserSaveDtmDialog.getSaveTin();
		}
		File saveTinFolder = (saveTin != null ? new File(saveTin) : null);

		//--縮尺を取得する。
		int scale;
		// The scale picks how SheetUtil turns a file name into a rectangle. Any choice other than
		// 500 or 1000 falls to 2500.
		if (laserSaveDtmDialog.isScale500()) {
			scale = 500;
		} else if (laserSaveDtmDialog.isScale1000()) {
			scale = 1000;
		} else {
			scale = 2500;
		}

		//--枚数をカウントする。
		countSheetCurrent = 0;
		// The total counts every directory entry, including files that are not .sim. Only sheets
		// with a valid rectangle advance countSheetCurrent, so the shown count can stop below the
		// total.
		countSheetAll = fileList.length;

		for (int i = 0; i < fileList.length; i++) {

			process2(fileList[i], scale,
				fileList, saveDtmFolder, saveTinFolder,
				checkInfoDTMEmpty, checkInfoGenerated,
				monitorMulti);

			// The flag is checked after each sheet, so a cancel stops the loop before the next
			// sheet starts.
			if (super.measureCanceled) {
				break;
			}
		}

		//--キャンセルが押された場合
		if (super.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}

		// The check panels are filled even after a cancel, showing the sheets handled so far.
		appMediator.setCheckInfoChecked(checkInfoDTMEmpty, "DTM(.txt)作成");
		appMediator.setCheckInfoConfirm(checkInfoGenerated);
		appMediator.popCoordListPanelChecked();
	}

	/**
		指定された１枚の図郭シートからＴＩＮを生成し出力する処理process2()
	*/
	private void process2(File file, int scale,
			File []fileList,
			File saveDtmFolder, File saveTinFolder,
			CheckInfo checkInfoDTMEmpty, CheckInfo checkInfoGenerated,
			MonitorMulti monitorMulti)
	{
		//--ランレポートを取得する。
		LandReport landReport = appMediator.getLandReport();

		//--このシートの範囲を計算する。
		Rect2d rect2dSheet = getSheetRect(file, scale, landReport);
		// A null rectangle means the file is not a .sim file or its name gives no sheet. The file
		// is skipped without counting it.
		if (rect2dSheet == null) {
			Chk.wrt("LaserSaveDtmAction::process2 null rect2dSheet for " + file.getAbsolutePath());
			return;
		}

		countSheetCurrent++;
		String message1 = countSheetCurrent + " / " + countSheetAll + " " + file.getName();

		// 計算用のＴＩＮを用意するためレーザＤＴＭを計算する。
		// 隣接する領域の点も参照するため、このシートをオフセット分広げた領域を対象にする。
		double offset = laserSaveDtmDialog.getOffset();
		// The rectangle is widened on every side so triangles near the sheet edge use outside
		// points. Example: a 500 by 500 sheet with offset 50 reads points from a 600 by 600 area
		// centred on it.
		double minx = rect2dSheet.minX - offset;
		double miny = rect2dSheet.minY - offset;
		double maxx = rect2dSheet.maxX + offset;
		double maxy = rect2dSheet.maxY + offset;
		Rect2d rect1 = new Rect2d(minx, miny, maxx, maxy);

		LaserData laserData =
			createLaserData(
				fileList, scale, rect1,
				message1);

		// Cancel is tested before the null check because createLaserData returns null both on
		// cancel and when no points are found.
		if (super.measureCanceled) {
			// 計算中にキャンセルされた場合は全処理をキャンセルする。
			return;
		}

		// レーザ計測点が存在しなければこのシートの計算を省略する。
		if (laserData == null) {
			Chk.wrt("LaserSaveDtmAction::process2 null laserData for " + file.getAbsolutePath());
			return;
		}

		Chk.wrt("LaserSaveDtmAction::process2 " + file.getName() + " size=" + laserData.size());

		// チェックポリライン（シートの範囲を示す）を作成する。
		Polyline3d polylineSheet = new Polyline3d(5);
		// A closed outline of the sheet: the first corner is repeated as the fifth vertex.
		polylineSheet.add(rect2dSheet.minX, rect2dSheet.minY, -999.0);
		polylineSheet.add(rect2dSheet.maxX, rect2dSheet.minY, -999.0);
		polylineSheet.add(rect2dSheet.maxX, rect2dSheet.maxY, -999.0);
		polylineSheet.add(rect2dSheet.minX, rect2dSheet.maxY, -999.0);
		polylineSheet.add(rect2dSheet.minX, rect2dSheet.minY, -999.0);

		Point3d point3d = new Point3d(rect2dSheet.minX, rect2dSheet.minY, -999.0);

		// データが少ない（１０００点未満）の場合後続処理を省略する。すなわち計算しない、TINファイルを作成しない。
		if (laserData.size() < MIN_SIZE) {
			landReport.report(Reportable.REPORT, file.getAbsolutePath()
				+ "まわりのレーザ計測点の数が" + laserData.size() + "が" + MIN_SIZE + "より小さいので処理をスキップします");
			checkInfoDTMEmpty.addInfo("点数が少ない " + laserData.size() + " " + file.getName(),
				polylineSheet, point3d, polylineSheet);
			return;
		}

		// The sheet is listed as generated before the TIN is built, so a later cancel or filter
		// failure still leaves it here.
		checkInfoGenerated.addInfo(file.getName(), polylineSheet, point3d, polylineSheet);

		// レーザ ＴＩＮを作成する。
		TriPointTile tileLaser = null;
		try {
			// On CanceledException tileLaser stays null, and the sheet is left unwritten by the
			// null test below.
			tileLaser = LaserMediator.createTin(
				laserData, true, true, true, "DTM(.txt)作成 TIN作成", false, 0, appMediator);
		} catch (CanceledException e) {
			// キャンセルされた場合は tileLaser が null のまま
		}

		if (tileLaser == null) {
			return;
		}

		// 一辺の長さが指定値以上のＴＩＮを削除する。
		TriPointTile tileFiltered = TriPointTile.removeLongSide(tileLaser, laserSaveDtmDialog.getSideLength());
		// Triangles with a side at or above the dialog's length are dropped; a null result skips
		// both outputs.
		if (tileFiltered == null) {
			return;
		}

		// The file body name becomes the output file name for both the TIN and the DTM.
		String body = StringUtil.getBodyName(file.getName());
		
		// TIN保存にチェックされていれば出力フォルダにＴＩＮファイルとして出力する。
		if (saveTinFolder != null) {
			saveTinFile(tileFiltered, rect2dSheet, body, saveTinFolder);
		}

		// DTM保存にチェックされていれば出力フォルダにＤＴＭテキストとして出力する。
		if (saveDtmFolder != null) {
			saveDtmFile0(tileFiltered, rect2dSheet, body, saveDtmFolder);
		}

		// 最終行が見えるようにスクロールする。
		appMediator.showReportLastRow();
	}

	/**
		指定された範囲内のＳＩＭファイルを読み込み、レーザデータを作成する処理createLaserData()
	*/
	private LaserData createLaserData(
		File []fileList, int scale, Rect2d rect2dAll, String message)
	{
		LaserData laserData = new LaserData();

		// Every file in the folder is scanned, and getSheetRect filters out non-.sim files and
		// sheets outside the widened area.
		for (int i = 0; i < fileList.length; i++) {

			// ＳＩＭファイルが計算する範囲に含まれなければ次に進む。
			Rect2d rect2dFile = getSheetRect(fileList[i], scale, null);
			// The null report argument keeps this call silent; the warning for an unparsable name
			// comes only from process2's own call for that file.
			if (rect2dFile == null || !rect2dAll.isIntersect(rect2dFile)) {
				continue;
			}

			// 計算範囲内のＳＩＭファイルを読み込む。
			readSimFile(
				fileList[i], rect2dAll, laserData, message);

			// A cancel during a read discards the points gathered so far for this sheet.
			if (super.measureCanceled) {
				// ファイル読み込みがCancel された場合は null を返す
				return null;
			}
		}

		// データが無い場合は null を返す
		if (laserData.size() == 0) {
			return null;
		}

		// setUp runs once, after points from all files have been added.
		laserData.setUp();

		return laserData;
	}

	/**
		ＳＩＭファイル読み取りメソッドreadSimFile()
	*/
	private void readSimFile(File fileSim, Rect2d rect2d,
		LaserData laserData, String message)
	{
		appMediator.getLandReport();

		// These inherited fields drive the progress monitor: the total is the file's byte length,
		// and the current value grows as lines are read.
		this.measureString0 = message + " リード " + fileSim.getAbsolutePath();
		this.measureString1 = null;
		this.measureCountAll = fileSim.length();
		this.measureCountCurrent = 0;
		try {
			FileReader fileReader = new FileReader(fileSim);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String text;
			while (true) {
				text = bufferedReader.readLine();
				if (text == null) {
					break;
				}
				// Each line ending is counted as two characters, so the running count approaches
				// the file length.
				this.measureCountCurrent += text.length() + 2;
				//--測点情報でない場合は次へ進む。
				if (!text.regionMatches(0, "A01", 0, 3)) {
					continue;
				}
				//--測点情報行を検査する。
				ArrayList values = StringUtil.parseComma(text);
				// Fields are taken by index: 2 is the classification, 3 is Y, 4 is X and 5 is the
				// elevation. Lines with six or fewer fields are ignored.
				if (values.size() > 5) {
					String valueX = (String) values.get(4);
					String valueY = (String) values.get(3);
					double x = StringUtil.parseDouble(valueX);
					double y = StringUtil.parseDouble(valueY);
					//--範囲外の場合は次へ進む。
					if (!rect2d.isInside(x, y)) {
						continue;
					}
					//--分類を取得する。
					long classification = 0;
					String valueClassification = (String) values.get(2);
					// A classification that is missing or not an integer is stored as 0.
					if (valueClassification != null && StringUtil.isIntegerNumber(valueClassification)) {
						classification = Long.parseLong(valueClassification);
					}
					// 選ばれたレーザデータをＬａｓｅｒＤａｔａに追加する。
					laserData.addPoint(x, y, StringUtil.parseDouble((String) values.get(5)),
						classification);
				}
			}
			// The reader is closed only after the loop finishes. An IOException jumps to the
			// warning below, so the rest of that file is dropped.
			bufferedReader.close();
		} catch (IOException err) {
			appMediator.getLandReport().report(Reportable.WARNING,
				"ファイル" + fileSim.getAbsolutePath() + "の読み込みで何らかの問題が発生しました");
		}
	}



	/**
		指定されたファイルから図郭範囲なRect2dを作成するメソッドgetSheetRect()
	*/
	private Rect2d getSheetRect(File fileSheet, int scale, LandReport landReport)
	{
		//--ファイル名を取得する。
		String fileName = fileSheet.getName();
		String extension = StringUtil.getFileExtension(fileName);
		if (extension == null) {
			return null;
		}

		// The extension must be exactly "sim"; the comparison is case-sensitive.
		if (extension.compareTo("sim") != 0) {
			return null;
		}

		//--ファイル名を取得する。
		String body = StringUtil.getBodyName(fileName);

		//--ファイル名から図郭範囲を取得する。
		Rect2d rect2d = SheetUtil.getSheetRect(body, scale);
		if (rect2d == null) {
			// The warning is written only when a report is passed in.
			if (landReport != null) {
				landReport.report(Reportable.WARNING,
					"図郭名から範囲が計算できません " + fileSheet.getAbsolutePath());
			}
			return null;
		}

		return rect2d;
	}

	/**
		ＴＩＮからＤＴＭテキストファイルを保存するメソッド
	*/
	private void saveDtmFile0(TriPointTile tileLaser, Rect2d rect2dSheet,
		String body, File saveDtmFolder)
	{
		//--ランレポートを取得する。
		LandReport landReport = appMediator.getLandReport();

		//--ＤＴＭファイルを作成する。
		int pitch = laserSaveDtmDialog.getPitch();
		// The name joins the body and the pitch; for example, body sheet1 with pitch 2 gives
		// sheet1_2g.txt.
		File fileSave = new File(saveDtmFolder, body + "_" + pitch + "g.txt");

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileSave);
			PrintStream printStream = new PrintStream(fileOutputStream);

			saveDtmFile1(tileLaser, rect2dSheet, printStream);

			printStream.close();
			// PrintStream does not throw on write failures, so checkError is read after close and
			// turned into an IOException to reach the warning below.
			if (printStream.checkError()) {
				throw new IOException("write error");
			}

			landReport.report(Reportable.REPORT, fileSave.getAbsolutePath() + "を保存しました");
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING,
				"ファイル" + fileSave.getAbsolutePath() + "を開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING,
				"ファイル" + fileSave.getAbsolutePath() + "の保存で何らかの問題が発生しました");
		}
	}

	/**
		DTM保存データ作成
	*/
	private void saveDtmFile1(TriPointTile tileLaser, Rect2d rect2dSheet,
		PrintStream printStream)
	{
		appMediator.getLandReport();

		//--作業変数を定義する。
		double pitch = laserSaveDtmDialog.getPitch();
		// Grid points sit at cell centres, half a pitch in from the sheet edges.
		double p2 = pitch / 2.0;
		Point3d point3d = new Point3d();

		//--格子点数を計算する。
		int pointX = 1 + (int) ((rect2dSheet.maxX - rect2dSheet.minX) / pitch);
		// Example: a 500 wide sheet with pitch 2 gives pointX 251. Centres run from minX+1 to
		// minX+499, and the 251st, at minX+501, breaks out past maxX, so 250 points are written
		// per row.
		int pointY = 1 + (int) ((rect2dSheet.maxY - rect2dSheet.minY) / pitch);
		int id = 0;
		for (int y = 0; y < pointY; y++) {
			//--格子点のY座標を計算する。
			point3d.y = rect2dSheet.maxY - pitch * y - p2;
			// Rows start at the top edge and move down, so the file runs north to south and west
			// to east.
			if (point3d.y < rect2dSheet.minY) {
				break;
			}
			for (int x = 0; x < pointX; x++) {
				//--格子点のX座標を計算する。
				point3d.x = rect2dSheet.minX + pitch * x + p2;
				if (point3d.x > rect2dSheet.maxX) {
					break;
				}
				//--このＴＩＮ上にないときは次へ進む。
				if (!tileLaser.getElevationOnTin(point3d)) {
					continue;
				}
				// Each line is id, x, y, z and 1, with coordinates to two decimals. The id rises
				// only for points that fall on the TIN, so ids stay consecutive.
				printStream.println(
					(++id) + "," +
					Fmt.fmt(point3d.x, 2) + "," +
					Fmt.fmt(point3d.y, 2) + "," +
					Fmt.fmt(point3d.z, 2) + "," +
					"1");
			}
		}
	}

	/**
		TIN保存メソッドsaveTinFile()
	*/
	private void saveTinFile(TriPointTile tileLaser, Rect2d rect2dSheet,
		String body, File saveTinFolder)
	{
		LandReport landReport = appMediator.getLandReport();

		// The TIN file keeps the sheet's body name with a .txt extension.
		File fileTin = new File(saveTinFolder, body + ".txt");

		// The boolean result of saveDivideArea1 chooses between the saved report and the warning.
		if (TINWriteAction.saveDivideArea1(
				0, rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY,
				tileLaser, fileTin.getAbsolutePath(),
				true, false, true,
				null, null, false,
				null, null, landReport, appMediator.getLandFrame(),
				false, appMediator)) {
			landReport.report(Reportable.REPORT, fileTin.getAbsolutePath()
				+ "を保存しました");
		} else {
			landReport.report(Reportable.WARNING, fileTin.getAbsolutePath()
				+ "が保存できませんでした");
		}
	}

}
