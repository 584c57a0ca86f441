/*
 * Exports old-to-new correspondence tables as CSV: a dialog supplies input and output folders and
 * a prefecture choice, and then every .shp file in the input folder becomes one CSV holding a
 * fixed, prefecture-specific list of attribute columns. actionPerformed shows the dialog and hands
 * off to spawn, which runs process0 on a new thread. process0 wraps process1 with the wait cursor,
 * monitor and out-of-memory handling. process1 reports start and end and publishes the CheckInfo.
 * process2 collects the shapefiles, process3 chooses the column list and process4 writes the file.
 * The dialog field is the shared state that the worker thread reads, so it must be filled before
 * spawn runs.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** 新旧対応表CSVメニューアクション。 */

public class ForestCorrespondCsvAction extends MeasurableAction {


// 定数

/** メニュー名。 */
private static final String MENU_NAME = "新旧対応表CSV保存";


// 変数

/** アプリケーション司令部。 */
private AppMediator appMediator;

/** 新旧対応表CSVダイアログ。 */
private ForestCorrespondCsvDialog forestCorrespondCsvDialog;


/** コンストラクタ。 */
public ForestCorrespondCsvAction(AppMediator appMediator) {
	// The label ends with an ellipsis because the action opens a dialog before doing any work.
	super("新旧対応表CSV保存...");
	this.appMediator = appMediator;
}


/** アクションイベントが発生すると起動する。 */
public void actionPerformed(ActionEvent e) {

	// Runs on every invocation before the dialog opens, so it happens even when the user then
	// cancels.
	super.measureInitialize();

	appMediator.popReportPanel();

	// ダイアログを開く。メニューダイアログは保持する。

	LandFrame landFrame = appMediator.getLandFrame();

	// The dialog is built, packed and centred only once; later invocations reuse the same instance
	// and only call initialize on it again.
	if(forestCorrespondCsvDialog == null) {
		forestCorrespondCsvDialog =
			new ForestCorrespondCsvDialog(MENU_NAME,
				appMediator, landFrame);
		forestCorrespondCsvDialog.initialize();
		forestCorrespondCsvDialog.pack();
		forestCorrespondCsvDialog.setLocationToCenter(landFrame);
	} else {
		forestCorrespondCsvDialog.initialize();
	}
	forestCorrespondCsvDialog.show();

	// Cancelling the dialog returns here, before any thread starts or any file is written.
	if(forestCorrespondCsvDialog.isOK() == false) {
		return;
	}

	// メッセージをステータスバーに送る。
	appMediator.messageToStatusbar(null);

	// actionPerformed returns at once; the export continues on its own thread.
	spawn();
}


/** スレッドを起動する。 */
private void spawn() {

	Runnable runnable = new Runnable() {
		public void run() {
			process0();
		}
	};
	Thread thread = new Thread(runnable);
	thread.start();
}


// 新旧対応表CSV処理詳細 -------------------------------------------------------

private  void process0() {

	// カーソルを待ち状態にする。
	LandFrame landFrame = appMediator.getLandFrame();
	// The current cursor is saved so the finally block can restore it whatever happens in
	// process1.
	Cursor oldCursor = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

	// フレームモニタを開く。
	MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
	monitorMulti.spawn(appMediator.getLandFrame());

	// Only OutOfMemoryError is caught; any other throwable leaves run after the finally block has
	// restored the cursor and set the done flag.
	try {

		process1();

	} catch(OutOfMemoryError memoryError) {

		memoryError.printStackTrace();
		// The gc request comes before the report and warning dialog, which themselves need memory.
		System.gc();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.WARNING,
			"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
		report.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");


	} finally {

		// カーソルを元に戻す。
		landFrame.setCursor(oldCursor);

		// フレームモニタを閉じる。
		measureProcessDone = true;
	}
}


private  void process1() {

	Performance performance = new Performance();

	LandReport report = appMediator.getLandReport();
	report.report(Reportable.REPORT, MENU_NAME + "開始...");
	appMediator.messageToStatusbar(MENU_NAME + "開始...");

	// チェック結果
	CheckInfo checkInfo1 = new CheckInfo(1000);

	// 新旧対応表CSV保存本体
	process2(checkInfo1);

	// キャンセルの場合はエラー、そうでない場合チェック地点一覧に表示する。
	if(measureCanceled) {

		// キャンセルの場合
		report.report(Reportable.WARNING, "処理が途中でキャンセルされました");

	} else {

		// 結果をチェック結果表示に移す。
		appMediator.setCheckInfoChecked2(null);
		// Clearing the second result slot leaves only this run's result on display.
		appMediator.setCheckInfoChecked1(checkInfo1, MENU_NAME);

		// チェック地点リストを表示する。
		if(checkInfo1.size() > 0) {
			// The check-point list panel opens only when the result holds at least one entry.
			appMediator.popCoordListPanelChecked1();
		}
	}

	// The redraw happens on both the cancelled and the completed path.
	appMediator.updateDraw();
	appMediator.draw2D();

	performance.report(report);
	report.report(Reportable.REPORT, MENU_NAME + "終了");
	report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

	appMediator.messageToStatusbar(MENU_NAME + "終了");

	// レポート最終行を表示する。
	appMediator.showReportLastRow();
}


// 処理

/** プロセス2は読み込んだファイルごとの処理。 */
private  void process2(CheckInfo checkInfo1) {

	LandReport report = appMediator.getLandReport();


	// ---- 1. 格納
	// 入力フォルダファイルを取得する。

	String folderInput = forestCorrespondCsvDialog.getFolderInput();
	File folderInputFile = new File(folderInput);
	// Only existence is checked here; a path naming a plain file passes and is caught by the null
	// test below.
	if(folderInputFile.exists() == false) {
		report.report(Reportable.WARNING,
			"フォルダ" + folderInput + "がありません");
		return;
	}

	File[] arrayFile = folderInputFile.listFiles();
	// File.listFiles returns null when the path is not a directory or cannot be read.
	if(arrayFile == null || arrayFile.length == 0) {
		report.report(Reportable.WARNING,
			"フォルダ" + folderInput + "にはファイルがありません");
		return;
	}


	// ---- 2. シェープファイルを絞る。
	// nullは含まない。

	ArrayList shpFileList = new ArrayList(arrayFile.length);
	for(int i = 0; i < arrayFile.length; i++) {

		// 拡張子が.shpのものだけ残す
		if(StringUtil.isSameExtension(arrayFile[i].getName(), ".shp")) {
			shpFileList.add(arrayFile[i]);
		}
	}

	int fileCount = shpFileList.size();
	if(fileCount == 0) {
		report.report(Reportable.WARNING,
			"フォルダ" + folderInput + "にはシェープファイルがありません");
		return;
	}


	// ---- 3. 出力フォルダファイルを取得する。

	String folderOutput = forestCorrespondCsvDialog.getFolderOutput();
	File folderOutputFile = new File(folderOutput);
	// If this path is a plain file rather than a folder, opening the CSV fails and process4
	// reports it.
	if(folderOutputFile.exists() == false) {
		report.report(Reportable.WARNING,
			"フォルダ" + folderOutput + "がありません");
		return;
	}


	// ---- 4. ループ
	// 1ファイルずつ読み込み処理する。

	for(int i = 0; i < fileCount; i++) {

		// シェープファイル
		SHPData shpData =
			SHPReadAction.readShpFile((File)shpFileList.get(i), appMediator);
		// A shapefile that reads as null is skipped, and the loop moves on to the next file.
		if(shpData != null) {

			// 処理本体
			process3(shpData, folderOutputFile, checkInfo1);
		}
		// Cancellation is checked only between files, so a file already in progress is written in
		// full.
		if(measureCanceled)  return;
	}
}


/** プロセス3は個別のシェープファイルの処理。
	shpData, folderOutputFile, checkInfo1, forestCorrespondCsvDialogで受け取り、
	forestCorrespondCsvDialogから都道府県を読む。 */
private  void process3(SHPData shpData, File folderOutputFile,
		CheckInfo checkInfo1) {

	LandReport report = appMediator.getLandReport();


	// ---- 1. 実レコード

	SHPRecord[] recordArray = shpData.getRecordArrayAlive();
	if(recordArray == null) {
		report.report(Reportable.WARNING,
			shpData.getFileName() + "にはレコードがありません");
		return;
	}


	// ---- 2. 出力ファイル

	File outputFile = new File(folderOutputFile,
		StringUtil.getBodyName(shpData.getFileName()) + ".csv");


	// ---- 3. 出力(都道府県による場合分け)

	if(forestCorrespondCsvDialog.isPrefecture05Akita()) {

		// 秋田県
		String[] columnNameArray = {
		"市町村", "林班", "本番", "枝番", "所有者氏名",
		"旧データ林", "旧データ小", "旧データ枝", "旧データ所" };
		// Each array serves both as the DBF field names to look up and as the CSV header row, so
		// its order fixes the column order.
		process4(columnNameArray, shpData, outputFile, checkInfo1);

	} else
	if(forestCorrespondCsvDialog.isPrefecture06YamagataCapital()) {

		// 山形県大
		String[] columnNameArray = {
		"KEIKU", "CITY", "RIN", "SHO", "SEGYO", "EDA",
		"O_KEIKU", "O_CITY", "O_RIN", "O_SHO", "O_SEGYO", "O_EDA" };
		process4(columnNameArray, shpData, outputFile, checkInfo1);

	} else
	if(forestCorrespondCsvDialog.isPrefecture06YamagataSmall()) {

		// 山形県小
		String[] columnNameArray = {
		"keiku", "city", "rin", "sho", "segyo", "eda",
		"o_keiku", "o_city", "o_rin", "o_sho", "o_segyo", "o_eda" };
		process4(columnNameArray, shpData, outputFile, checkInfo1);

	} else
	if(forestCorrespondCsvDialog.isPrefecture39Kouchi()) {

		// 高知県
		String[] columnNameArray = {
		"市町村番号", "林班番号", "小班番号", "施業本番", "施業枝番",
		"旧林班","旧小班","旧施業","旧施業枝番" };
		process4(columnNameArray, shpData, outputFile, checkInfo1);

	} else
	if(forestCorrespondCsvDialog.isPrefecture43Kumamoto()) {

		// 熊本県
		String[] columnNameArray = {
		"市町村", "林班", "小班", "枝番", "旧林班", "旧小班番号", "旧枝番" };
		process4(columnNameArray, shpData, outputFile, checkInfo1);
	}
}


/** プロセス4はコラムの数にかかわらないCSV取り出し。 */
private  void process4(String[] columnNameArray, SHPData shpData,
		File outputFile, CheckInfo checkInfo1) {

	LandReport report = appMediator.getLandReport();


	// ---- 1. 生きているレコードを取得

	SHPRecord[] recordArray = shpData.getRecordArrayAlive();
	if(recordArray == null) {
		return;
	}

	DBFData dbfData = shpData.getDbfData();


	// ---- 2. 属性インデックス

	// 抜けがあったらその項目は除去するなどを考慮したほうがより順応性が高い。

	int[] columnIndexArray = new int[columnNameArray.length];

	// Every name is looked up before any check, so each missing field gets its own warning. For
	// example, if Kumamoto's 旧枝番 is absent, its index is -1, it is reported, and the file is
	// abandoned below.
	for(int i = 0; i < columnNameArray.length; i++) {
		columnIndexArray[i] = getColumnIndex(columnNameArray[i], shpData);
	}

	for(int i = 0; i < columnIndexArray.length; i++) {
		// One missing column abandons the file before the output stream is opened, so no CSV is
		// created for it.
		if(columnIndexArray[i] < 0)  return;
	}


	// ---- 3. 出力

	try {
		// FileOutputStream truncates an existing CSV of the same name.
		FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
		BufferedOutputStream bufferedOutputStream =
			new BufferedOutputStream(fileOutputStream);
		PrintStream printStream = new PrintStream(bufferedOutputStream);

		// 先頭行
		for(int i = 0; i < columnNameArray.length; i++) {
			printStream.print(columnNameArray[i]);
			if(i < columnNameArray.length - 1) {
				printStream.print(",");
			}
		}
		printStream.println();

		// 全行が読まれるか途中でエラーになるか。
		for(int i = 0; i < recordArray.length; i++) {

			// 行
			for(int j = 0; j < columnIndexArray.length; j++) {

				int columnIndex = columnIndexArray[j];

				// Values are printed as returned, without quoting; a null attribute leaves an
				// empty field between the commas.
				String name = recordArray[i].getAttributeString(columnIndex);

				if(name != null) {
					printStream.print(name);
				}
				if(j < columnIndexArray.length - 1) {
					printStream.print(",");
				}
			}
			printStream.println();
		}

		// Closing flushes the BufferedOutputStream into the file; skipping it could leave buffered
		// rows unwritten.
		printStream.close();

		// 出力完了
		report.report(Reportable.GOODNEWS,
			outputFile.getAbsolutePath() + "を保存しました");

	} catch(FileNotFoundException e) {

		// フォルダがない場合など。
		report.report(Reportable.WARNING,
			outputFile.getAbsolutePath() + "を開くことができません");
		// Reached when the file cannot be opened, for instance because its folder is missing; no
		// success message is reported then.
		return;

	} catch(IOException e) {

		report.report(Reportable.WARNING,
			outputFile.getAbsolutePath() + "の書き出しでエラーが発生しました");
		return;
	}
}


// サブルーチン --------------------------------------------------------------

private  int getColumnIndex(String columnName, SHPData shpData) {

	LandReport report = appMediator.getLandReport();

	DBFData dbfData = shpData.getDbfData();

	// コラムの存在チェック
	if(dbfData.hasFieldName(columnName) == false) {
		report.report(Reportable.WARNING,
			shpData.getFullName() + "には属性[" + columnName + "]がありません");
		// -1 is the sentinel that process4 tests for to abandon the file.
		return -1;
	}

	// Even when the name check passes, a negative index is reported and returned as -1 in the same
	// way.
	int columnIndex = dbfData.getColumnIndex(columnName);
	if(columnIndex < 0) {
		report.report(Reportable.WARNING,
			shpData.getFullName() + "には属性[" + columnName + "]がありません");
		return -1;
	}

	return columnIndex;
}


}
