/*
 * Writes a correspondence table that pairs each live new forest compartment (新小班) with the old
 * compartment (旧小班) and cadastral parcel (地籍) that contain its inside point, as a CSV file and an
 * SLK file beside it. actionPerformed runs on the caller's thread: it checks that at least two
 * shape layers exist and shows a modal dialog that picks the three layers and the definition and
 * output paths. It then starts a worker thread that runs process0 to process4 in turn. Those steps
 * check the definition CSV against each layer's DBF fields, build rectangle indexes for the old
 * and cadastral layers, sort the new records and write three rows per record. Progress and
 * cancellation pass through the inherited measure fields, and the worker reads the output and
 * definition paths from the reused dialog field.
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
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
Menu : 新旧小班と地籍の対応CSV保存
*/
public class ForestAkitaSaveCorrespondAction
	extends MeasurableAction
{
	/** メニュー名 */
	static final String MENU_NAME = "新旧小班と地籍の対応CSV保存";

	/** 一つのタイルに含むレコード数 */
	private static final int RECTANGLE_PER_TILE = 30;

	// CSVの行(定義ファイルも同じ)
	/** タイトル */
	private static final int ROW_TITLE = 0;
	/** 新小班 */
	private static final int ROW_SHOUHAN_NEW = 1;
	/** 旧小班 */
	private static final int ROW_SHOUHAN_OLD = 2;
	/** 地籍 */
	private static final int ROW_CHISEKI = 3;
	
	/** 小班フィールド：林班 */
	private static final String FIELD_NAME_RINPAN = "林班";
	/** 小班フィールド：本番 */
	private static final String FIELD_NAME_HONBAN = "本番";
	/** 小班フィールド：枝番 */
	private static final String FIELD_NAME_EDABAN = "枝番";
	/** 地籍フィールド：地番 */
	private static final String NAME_CHIBAN = "地番";
	/** 地籍フィールド：計画区 */
	private static final String NAME_KEIKAKUKU = "計画区";
	
	private static final String VALUE_HITSUKAI_MITEI = "筆界未定";
	
	/** 計画区の数 */
	private static final int COUNT_PLAN = 97;
	/** 大字(班)の数 */
	private static final int COUNT_MASTER = 106;

	/** CSV標準ファイルの列数 */
	static final int COLUMN_FIELD_LENGTH = 2;

	/**
	AppMediator
	*/
	private AppMediator appMediator;

	/**
	ダイアログ
	*/
	private ForestAkitaSaveCorrespondDialog forestAkitaSaveCorrespondDialog;

	private int consecutive;

	/**
	 * Keeps the mediator, which supplies the layers, dialogs, report, status bar and redraws for
	 * every later step; the dialog itself is created on first use.
	 */
	public ForestAkitaSaveCorrespondAction(AppMediator appMediator)
	{
		// The menu label is MENU_NAME with "..." appended, while MENU_NAME alone is reused for
		// report lines and dialog titles.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	ダイアログを表示してパラメータを取得する
	*/
	@Override
	public void actionPerformed(ActionEvent evt)
	{	
		// Called at the start of every invocation; the worker thread later drives measureCountAll,
		// measureCountCurrent and measureCanceled and finally sets measureProcessDone.
		super.measureInitialize();
		
		// 有効なSHPDataの配列を取得
		SHPData [] shpDataArray = appMediator.getShpDataArray(false);
		
		// SHPData未定義
		if(shpDataArray == null){
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		
		// 2つ未満
		if(shpDataArray.length < 2){
			// With exactly two layers, at least two of the three roles chosen in the dialog must
			// refer to the same layer.
			appMediator.showWarningDialog(MENU_NAME, "小班と地籍のシェープファイルが必要です");
			return;
		}
		
		// shpDataArrayからファイル名のみの配列を作成
		String [] shpFileNameArray = new String[shpDataArray.length];
		// Only file names go to the dialog, and its index getters return positions in this same
		// order, so shpDataArray and this array must stay aligned.
		for(int i = 0; i < shpDataArray.length; i++)
			shpFileNameArray[i] = shpDataArray[i].getFileName();

		// レポートパネルを表示
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// ダイアログを作成・表示
		if(forestAkitaSaveCorrespondDialog == null){
			// 1回目は作成
			forestAkitaSaveCorrespondDialog =
				new ForestAkitaSaveCorrespondDialog(MENU_NAME, appMediator, landFrame);
			// Only the first run builds, packs and centres the dialog; later runs call initialize
			// again with the current file names so a changed layer list is picked up.
			forestAkitaSaveCorrespondDialog.initialize(shpFileNameArray);
			forestAkitaSaveCorrespondDialog.pack();
			forestAkitaSaveCorrespondDialog.setLocationToCenter(landFrame);
		} else
			forestAkitaSaveCorrespondDialog.initialize(shpFileNameArray);
		// Because the dialog is modal, show() blocks until it closes, so isOK and the index
		// getters below read the user's final choices.
		forestAkitaSaveCorrespondDialog.show(); // modal

		// ダイアログでOKされなかった場合は戻る
		if(forestAkitaSaveCorrespondDialog.isOK() == false)
			return;

		// shpData
		SHPData shpDataShouhanNew = shpDataArray[forestAkitaSaveCorrespondDialog.getIndexShouhanNew()];
		SHPData shpDataShouhanOld = shpDataArray[forestAkitaSaveCorrespondDialog.getIndexShouhanOld()];
		SHPData shpDataChiseki = shpDataArray[forestAkitaSaveCorrespondDialog.getIndexChiseki()];
		
		// ステータスバー
		appMediator.messageToStatusbar(null);
		
		// File work runs on a separate thread, so this call returns at once and does not hold up
		// the Swing event thread.
		spawn(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
	}

	/**
	保存処理のためスレッド起動
	@see #process0
	*/
	private void spawn(
		final SHPData shpDataShouhanNew,
		final SHPData shpDataShouhanOld,
		final SHPData shpDataChiseki)
	{
		Runnable runnable = new Runnable(){
				public void run()
				{
					process0(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
				}
			};
		// Each run gets its own thread; process0 wraps the work with cursor handling, a progress
		// monitor and recovery from memory exhaustion.
		new Thread(runnable).start();
	}
	
	/**
	ダイアログを閉じた後、スレッドで保存処理を行う
	*/
	private void process0(
		SHPData shpDataShouhanNew,
		SHPData shpDataShouhanOld,
		SHPData shpDataChiseki)
	{
		// LandFrame
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved here so the finally block can restore it whatever process1
		// does.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// monitor
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		// The monitor is given this action and the main frame; per the note in the finally block,
		// it ends once measureProcessDone is set.
		monitor.spawn(appMediator.getLandFrame());

		try{
			// Only OutOfMemoryError is caught; for anything else thrown here the finally block
			// still restores the cursor and sets measureProcessDone.
			process1(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
		}catch(OutOfMemoryError err){
			err.printStackTrace();
			
			// GCで解放しようとする
			System.gc();

			// report
			LandReport landReport = appMediator.getLandReport();
			// On memory exhaustion the report gets a warning and a separator line, then a dialog
			// tells the user the run was aborted.
			landReport.report(Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
				landReport.report(Reportable.SEPARATOR, null);

			// error message
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			// Runs after success, cancellation and errors alike, so the wait cursor is always
			// removed and the monitor always learns that the thread finished.
			landFrame.setCursor(cursor);
			// スレッド終了することを通知する。これでモニタが終了になる 
			measureProcessDone = true;
		}
	}

	/**
	保存処理
	 */
	private void process1(
		SHPData shpDataShouhanNew,
		SHPData shpDataShouhanOld,
		SHPData shpDataChiseki)
	{
		// Created before any work; its report and memory information are written only after the
		// saving and redraw are done.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// チェック情報
		CheckInfo checkInfo2nd = new CheckInfo(1000);

		// 保存処理。中断可能
		process2(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki, checkInfo2nd);
		
		// A cancelled run only adds a warning, while a finished one clears the second checked list
		// and publishes checkInfo2nd as the first.
		if(measureCanceled){
			// 中断された
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		} else{
			// 中断されなかった
			
			appMediator.setCheckInfoChecked2(null);
			// The check list panel pops up only if checkInfo2nd holds at least one entry.
			appMediator.setCheckInfoChecked1(checkInfo2nd, MENU_NAME);
			// チェック情報リストのパネルを表示
			if(checkInfo2nd.size() > 0)
				appMediator.popCoordListPanelChecked1();
		}

		// 再表示
		appMediator.updateDraw();
		// The redraw runs whether the run finished, was cancelled or stopped early inside
		// process2.
		appMediator.draw2D();
		
		// メモリサイズ表示
		performance.report(landReport);

		// message
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		// The closing separator line carries the memory information text from Performance.
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		
		//報告パネルの最終行を表示
		appMediator.showReportLastRow();
	}

	/**
	 * 定義ファイルを読み込み、シェープファイルのフィールドと矛盾がないかを確認してから保存する。
	 */
	private void process2(
		SHPData shpDataShouhanNew,
		SHPData shpDataShouhanOld,
		SHPData shpDataChiseki,
		CheckInfo checkInfo2nd)
	{
		LandReport landReport = appMediator.getLandReport();

		// 設定ファイル読み込み
		String defineCsv = forestAkitaSaveCorrespondDialog.getDefineCsv();
		File defineFile = new File(defineCsv);
		CSVData defineData = new CSVData();
		// The definition CSV comes from the dialog path: row 0 holds titles and rows 1 to 3 hold
		// field names for the new, old and cadastral layers. If readCsvFile returns false, the run
		// ends here with no further message from this method.
		if(defineData.readCsvFile(defineFile.getAbsolutePath(),
			defineFile.getName(), landReport) == false){
			return;
		}

		// 設定ファイルと対象ファイルの矛盾チェック、all ok
		boolean check_ok = true;

		// 新小班のshapefileに共通項目3項目[rinpan, honban, edaban]
		{
			// 新小班
			DBFData dbfDataNew = shpDataShouhanNew.getDbfData();
			// The three key fields are required on the new layer because sortRecord builds its key
			// from them; check_ok only gathers failures, so every missing field is reported before
			// the run stops.
			if(dbfDataNew.hasFieldName(FIELD_NAME_RINPAN) == false){
				String message = shpDataShouhanNew.getFileName()
					+ "には[" + FIELD_NAME_RINPAN + "]がありません";
				landReport.report(Reportable.WARNING, message);
				check_ok = false;
			}
			if(dbfDataNew.hasFieldName(FIELD_NAME_HONBAN) == false){
				String message = shpDataShouhanNew.getFileName()
					+ "には[" + FIELD_NAME_HONBAN + "]がありません";
				landReport.report(Reportable.WARNING, message);
				check_ok = false;
			}
			if(dbfDataNew.hasFieldName(FIELD_NAME_EDABAN) == false){
				String message = shpDataShouhanNew.getFileName()
					+ "には[" + FIELD_NAME_EDABAN + "]がありません";
				landReport.report(Reportable.WARNING, message);
				check_ok = false;
			}
			
			// 新小班の定義項目
			int linbanLength = defineData.getColumnCount(ROW_SHOUHAN_NEW);
			// Each non-empty cell in definition row 1 must name a field of the new layer, and
			// blank cells are allowed and later become empty CSV columns. Messages count from 1,
			// so row index 1 and col 0 are reported as row 2, column 1.
			for(int col = 0; col < linbanLength; col++){
				String fieldName = defineData.getString(ROW_SHOUHAN_NEW, col);
				if(fieldName != null && fieldName.length() > 0){
					if(dbfDataNew.hasFieldName(fieldName) == false){
						String message = shpDataShouhanNew.getFileName()
							+ "には定義ファイルの2行" + (col + 1)
							+ "列目のフィールド[" + fieldName + "]がありません";
						landReport.report(Reportable.WARNING, message);
						check_ok = false;
					}
				}	
			}
		}
			
		// 旧小班の定義項目のチェック
		{
			// 旧小班
			DBFData dbfDataOld = shpDataShouhanOld.getDbfData();
			
			// 旧小班の定義項目
			int linbanLength = defineData.getColumnCount(ROW_SHOUHAN_OLD);
			// Row index 2, reported as row 3, is checked against the old layer; no key fields are
			// required there because old records are found only by location.
			for(int col = 0; col < linbanLength; col++){
				String fieldName = defineData.getString(ROW_SHOUHAN_OLD, col);
				if(fieldName != null && fieldName.length() > 0){
					if(dbfDataOld.hasFieldName(fieldName) == false){
						String message = shpDataShouhanOld.getFileName()
							+ "には定義ファイルの3行" + (col + 1)
							+ "列目のフィールド[" + fieldName + "]がありません";
						landReport.report(Reportable.WARNING, message);
						check_ok = false;
					}
				}	
			}
		}
			
		// 地籍の定義項目のチェック
		{
			// 地籍
			DBFData dbfDataRitsuseki = shpDataChiseki.getDbfData();
			
			// 地籍の定義項目
			int linbanLength = defineData.getColumnCount(ROW_CHISEKI);
			// Row index 3, reported as row 4, is checked against the cadastral layer in the same
			// way.
			for(int col = 0; col < linbanLength; col++){
				String fieldName = defineData.getString(ROW_CHISEKI, col);
				if(fieldName != null && fieldName.length() > 0){
					if(dbfDataRitsuseki.hasFieldName(fieldName) == false){
						String message = shpDataChiseki.getFileName()
							+ "には定義ファイルの4行" + (col + 1)
							+ "列目のフィールド[" + fieldName + "]がありません";
						landReport.report(Reportable.WARNING, message);
						check_ok = false;
					}
				}	
			}
		}

		// Any mismatch stops the run before an output file is opened, with a dialog naming the
		// definition file.
		if(check_ok == false){
			appMediator.showWarningDialog(MENU_NAME,
				defineCsv + "の定義と合わないフィールドがシェープファイルにあります");
			return;
		}
		
		// 旧小班
		RectChecker rectCheckerShoubanOld = createRectCheckerShouhanOld(shpDataShouhanOld);
		// Both indexes are built before process3 opens the output files, so a layer whose live
		// record array is null aborts without creating any file.
		if(rectCheckerShoubanOld == null)
			return;
			
		// 地籍
		RectChecker rectCheckerChiseki = createRectCheckerChiseki(shpDataChiseki);
		if(rectCheckerChiseki == null)
			return;

		// ファイルとして保存
		process3(shpDataShouhanNew, rectCheckerShoubanOld, rectCheckerChiseki, defineData, checkInfo2nd);
	}
	
	/**
	CSV, SLKファイルに保存
	*/
	private void process3(
		SHPData shpDataShouhanNew,
		RectChecker rectCheckerShoubanOld,
		RectChecker rectCheckerChiseki,
		CSVData defineData,
		CheckInfo checkInfo2nd)
	{
		LandReport landReport = appMediator.getLandReport();
		// 出力対象ポリゴンを取得
		SHPRecord [] targets = shpDataShouhanNew.getRecordArrayAlive();
		// With no live new records nothing is written, not even the title row.
		if(targets == null || targets.length == 0)
			return;

		// ソート
		targets = sortRecord(targets, shpDataShouhanNew);

		// CSV, SLKファイル作成
		String outputCsvPath = forestAkitaSaveCorrespondDialog.getOutputCsv();
		// The SLK path is the CSV path with its extension changed to slk; FileOutputStream
		// replaces any existing file at either path.
		String outputSlkPath = StringUtil.getChangedExtension(outputCsvPath, "slk");
		File csvFile = new File(outputCsvPath);
		File slkFile = new File(outputSlkPath);
		try{
			FileOutputStream osCsv = new FileOutputStream(csvFile);
			FileOutputStream osSlk = new FileOutputStream(slkFile);
			BufferedOutputStream bosCsv = new BufferedOutputStream(osCsv);
			BufferedOutputStream bosSlk = new BufferedOutputStream(osSlk);
			PrintStream psCsv = new PrintStream(bosCsv);
			PrintStream psSlk = new PrintStream(bosSlk);

			// SLK ID
			SLKWriteUtil.writeID(psSlk, "WelraTro3D-SHP-D");
			
			// タイトル行
			{
				// The CSV title line starts with an empty cell to line up with the data rows,
				// whose first cell holds the label, and the SLK title for definition column col
				// goes to column col + 1. For the titles A, null and C the line is ",A,,C".
				StringBuffer lineBuffer = new StringBuffer(10000);
				int titleLength = defineData.getColumnCount(ROW_TITLE);
				
				// 先頭列は常に空ける
				lineBuffer.append(',');
				for(int col = 0; col < titleLength; col++){
					String string = defineData.getString(ROW_TITLE, col);
					if(string != null){
						lineBuffer.append(string);
						SLKWriteUtil.writeCell(psSlk, ROW_TITLE, col + 1, string);
					}
					// Commas are written only between cells, so every line has titleLength + 1
					// cells and no trailing comma.
					if(col < titleLength - 1)
						lineBuffer.append(',');
				}
				// 書き込み
				psCsv.println(lineBuffer.toString());
			}
	
			// 全データ
			int writeRow = 1;
			int itemLength = targets.length;
			// measureCountAll is the number of new records, and measureCountCurrent is set to the
			// record index before each write, so the monitor sees values from 0 to itemLength - 1.
			measureCountAll = itemLength;
				
			// 全アイテム
			for(int i = 0; i < itemLength; i++){
				measureCountCurrent = i;
				process4(writeRow, targets[i], rectCheckerShoubanOld, rectCheckerChiseki, defineData, psCsv, psSlk, checkInfo2nd);
				// Cancellation is checked only after a record is written, so its three rows are
				// complete, and the files below are still ended and closed with the rows written
				// so far.
				if(measureCanceled)
					break;
				// process4 advances only its own copy of writeRow, so the loop adds 3 here: record
				// 0 uses SLK rows 1 to 3 and record 1 uses rows 4 to 6, with row 0 kept for the
				// titles.
				writeRow += 3;
			}

			// The SLK end mark is written before closing, and closing each PrintStream also
			// flushes and closes the buffered and file streams beneath it.
			SLKWriteUtil.writeEnd(psSlk); // SLK終了マーク
			psCsv.close(); // 終了
			psSlk.close(); // 終了

			landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "を保存しました");
			landReport.report(Reportable.REPORT, slkFile.getAbsolutePath() + "を保存しました");
		}catch(FileNotFoundException excep){
			// FileNotFoundException is caught before IOException because it is a subclass of it.
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を開くことができません");
		}catch(IOException excep){
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "の書き出しでエラーが発生しました");
		}
	}
	
	/**
	新小班1件につき、新小班・旧小班・地籍の3行を書き出す
	@param recordShouhan 新小班のレコード
	*/
	private void process4(
		int writeRow,
		SHPRecord recordShouhan,  
		RectChecker rectCheckerShoubanOld,
		RectChecker rectCheckerChiseki,
		CSVData defineData,
		PrintStream psCsv,
		PrintStream psSlk,
		CheckInfo checkInfo2nd)
	{
		// 新小班
		{
			// Each of the three blocks writes a label cell and then one cell per definition
			// column, sending the same values to the CSV and to SLK column col + 1.
			String name = "新小班";
			psCsv.print(name + ",");
			SLKWriteUtil.writeCell(psSlk, writeRow, 0, name);
			
			// 1行１アイテムのカラム数を取得
			int length = defineData.getColumnCount(ROW_SHOUHAN_NEW);
			for(int col = 0; col < length; col++){
				String fieldName = defineData.getString(ROW_SHOUHAN_NEW, col);

				// カラム名が未定義
				if(fieldName == null || fieldName.length() <= 0){
				} else{
					// A blank definition cell and a null or empty attribute value both leave the
					// cell empty, but the separating comma is still written so columns stay
					// aligned between rows.
					String value = recordShouhan.getAttributeString(fieldName);
					if(value == null || value.length() <= 0){
						// フィールド値がnullか空文字
					} else{
						psCsv.print(value);
						SLKWriteUtil.writeCell(psSlk, writeRow, col + 1, value);
					}
				}
				if(col < length - 1)
					psCsv.print(',');
			}
		}
		
		// Ends the new-compartment line, and the local writeRow then moves down one so the
		// old-compartment row lands directly below.
		psCsv.println();
		writeRow++;

		// 旧小班
		{
			String name = "旧小班";
			psCsv.print(name + ",");
			SLKWriteUtil.writeCell(psSlk, writeRow, 0, name);
			
			// When no old polygon contains the inside point, only the label is written and the
			// line is just the label followed by one comma.
			SHPRecord record = searchShouhanOld(recordShouhan, rectCheckerShoubanOld);
			if(record != null){
				// 1行１アイテムのカラム数を取得
				int length = defineData.getColumnCount(ROW_SHOUHAN_OLD);
				for(int col = 0; col < length; col++){
					String fieldName = defineData.getString(ROW_SHOUHAN_OLD, col);
	
					// カラム名が未定義
					if(fieldName == null || fieldName.length() <= 0){
					} else{
						String value = record.getAttributeString(fieldName);
						if(value == null || value.length() <= 0){
							// フィールド値がnullか空文字
						} else{
							psCsv.print(value);
							SLKWriteUtil.writeCell(psSlk, writeRow, col + 1, value);
						}
					}
					if(col < length - 1)
						psCsv.print(',');
				}
			}
		}
		
		psCsv.println();
		writeRow++;

		// 地籍
		{
			String name = "地籍";
			psCsv.print(name + ",");
			SLKWriteUtil.writeCell(psSlk, writeRow, 0, name);

			// Same lookup against the cadastral index; if nothing is found, this row also holds
			// only its label.
			SHPRecord recordChiseki = searchChiseki(recordShouhan, rectCheckerChiseki);
			if(recordChiseki != null){
				// 1行１アイテムのカラム数を取得
				int length = defineData.getColumnCount(ROW_CHISEKI);
				for(int col = 0; col < length; col++){
					String fieldName = defineData.getString(ROW_CHISEKI, col);
		
					// カラム名が未定義
					if(fieldName == null || fieldName.length() <= 0){
					} else{
						String value = recordChiseki.getAttributeString(fieldName);
						if(value == null || value.length() <= 0){
							// フィールド値がnullか空文字
						} else{
							psCsv.print(value);
							SLKWriteUtil.writeCell(psSlk, writeRow, col + 1, value);
						}
					}
					if(col < length - 1)
						psCsv.print(',');
				}
			}
		}
		
		// Every record ends with exactly three CSV lines, one per block, whether or not a match
		// was found.
		psCsv.println();
	}

	/**
	 * Narrows the candidates to the rectangles that getRectByPoint returns for the inside point,
	 * then tests each polygon with isInsideAngle and returns the first that passes. Returns null
	 * when the record has no inside point or no candidate contains it.
	 */
	private SHPRecord searchShouhanOld(
		SHPRecord record,
		RectChecker rectCheckerShoubanOld)
	{
		Point3d insidePoint = record.getInsidePoint();
		if(insidePoint == null)
			return null;
			
		// まったく同じ場所にあるかもしれないので複数件を対象
		int hitLength = 10;
		// The capacity of 10 is only an initial size, and the ArrayList grows if more rectangles
		// are returned.
		ArrayList list = new ArrayList(hitLength);
		int length = rectCheckerShoubanOld.getRectByPoint(insidePoint.x, insidePoint.y, list);
		for(int i = 0; i < length; i++){
			Rect2s rect2s = (Rect2s)list.get(i);
			
			// Each rectangle's source is the SHPRecord that was passed to addRect when the index
			// was built, which is what makes this cast hold.
			SHPRecord shpRecord = (SHPRecord)rect2s.getSource();
			// 内部点を含むポリゴンを返す
			if(shpRecord.isInsideAngle(insidePoint.x, insidePoint.y, false)){
				return shpRecord;
			}
		}
		return null;
	}

	/**
	 * Same lookup as searchShouhanOld, run against the cadastral index; when parcels overlap, the
	 * first one in the index's order that contains the point wins.
	 */
	private SHPRecord searchChiseki(
		SHPRecord record,
		RectChecker rectCheckerRitsuseki)
	{
		Point3d insidePoint = record.getInsidePoint();
		if(insidePoint == null)
			return null;
			
		// 地籍
		int hitLength = 10;
		ArrayList list = new ArrayList(hitLength);
		int length = rectCheckerRitsuseki.getRectByPoint(insidePoint.x, insidePoint.y, list);
		for(int i = 0; i < length; i++){
			Rect2s rect2s = (Rect2s)list.get(i);
			
			SHPRecord shpRecord = (SHPRecord)rect2s.getSource();
			// 内部点を含むポリゴンを返す
			if(shpRecord.isInsideAngle(insidePoint.x, insidePoint.y, false)){
				return shpRecord;
			}
		}
		return null;
	}

	/**
	@return RectChecker
	*/
	private RectChecker createRectCheckerShouhanOld(SHPData shpData2)			
	{
		SHPRecord [] targets2nd = shpData2.getRecordArrayAlive();
		// Only a null live-record array counts as missing; an empty array still produces an index
		// with no rectangles.
		if(targets2nd == null){
			appMediator.showWarningDialog(MENU_NAME, "旧小班のポリゴンがありません");
			return null;
		}
		// The checker gets a clone of the layer extent, the record count and RECTANGLE_PER_TILE
		// (30) as its sizing inputs.
		Rect2d rect2d = (Rect2d)shpData2.getFileRect().clone();
		int rectNumberPerTile = RECTANGLE_PER_TILE;
		RectChecker rectChecker2 = new RectChecker(rect2d, targets2nd.length, rectNumberPerTile);
		// One Rect2d is reused for every record: getRectangle fills it and addRect receives its
		// four coordinates as separate values.
		Rect2d rect = new Rect2d();
		for(int i = 0; i < targets2nd.length; i++){
			targets2nd[i].getRectangle(rect);
			rectChecker2.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, targets2nd[i]);
		}
		return rectChecker2;
	}

	/**
	@return RectChecker
	*/
	private RectChecker createRectCheckerChiseki(SHPData shpData2)			
	{
		// Builds the cadastral index the same way as createRectCheckerShouhanOld; only the warning
		// text differs.
		SHPRecord [] targets2nd = shpData2.getRecordArrayAlive();
		if(targets2nd == null){
			appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
			return null;
		}
		Rect2d rect2d = (Rect2d)shpData2.getFileRect().clone();
		int rectNumberPerTile = RECTANGLE_PER_TILE;
		RectChecker rectChecker2 = new RectChecker(rect2d, targets2nd.length, rectNumberPerTile);
		Rect2d rect = new Rect2d();
		for(int i = 0; i < targets2nd.length; i++){
			targets2nd[i].getRectangle(rect);
			rectChecker2.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, targets2nd[i]);
		}
		return rectChecker2;
	}
	
	/**
	林班・本番・枝番の順でソートする
	@return ソートしたレコード配列
	*/
	private SHPRecord [] sortRecord(SHPRecord [] records, SHPData shpData2)
	{
		// Null and single-element arrays are returned unchanged; otherwise a new array is returned
		// and the input array keeps its order.
		if(records == null)
			return null;
		if(records.length <= 1)
			return records;
		
		// フィールド長を取得
		int lgRinpan = shpData2.getDbfData().getFieldLength(FIELD_NAME_RINPAN);
		int lgHonban = shpData2.getDbfData().getFieldLength(FIELD_NAME_HONBAN);
		int lgEdaban = shpData2.getDbfData().getFieldLength(FIELD_NAME_EDABAN);

		//SortStringをセット
		int length = records.length;
		SortString[] sortStr = new SortString[length];

		for(int i = 0; i < length; i++){
			// The key joins the three integer attributes, each passed through Fmt.fmtZero with its
			// DBF field width, so rinpan comes first in the key, then honban, then edaban.
			String key = Fmt.fmtZero(records[i].getAttributeInt(FIELD_NAME_RINPAN), lgRinpan)
				+ Fmt.fmtZero(records[i].getAttributeInt(FIELD_NAME_HONBAN), lgHonban)
				+ Fmt.fmtZero(records[i].getAttributeInt(FIELD_NAME_EDABAN), lgEdaban);
			sortStr[i] = new SortString(key, records[i]);
		}
		
		// Arrays.sort on objects is stable, so records with equal keys keep their order from
		// getRecordArrayAlive.
		Arrays.sort(sortStr);
			
		SHPRecord [] sorted = new SHPRecord[length];
		for(int i = 0; i < length; i++){
			// getObject returns the record that was attached when the SortString was built.
			sorted[i] = (SHPRecord)sortStr[i].getObject();
		}
		return sorted;
	}
}
