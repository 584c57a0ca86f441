/*
 * Builds forestry-operation shapefiles by joining each shapefile in an input folder with two
 * same-named CSV tables, a book table and an owner table, keyed on four integer attributes.
 * actionPerformed shows the settings dialog and, if the user confirms, spawn runs the work on a
 * new thread through process0 to process4. process2 checks the folders and the two definition
 * CSVs. For each shapefile it then builds one lookup map per CSV with createLayeredMapInt, which
 * also stores per-column byte widths in fields that createShpData reads to lay out the output DBF.
 * process4 copies each matched record; each unmatched record becomes a check entry.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 <p>
 高知県施業CSV-SHPアクションクラス<br>
 高知県シェープファイルと高知県CSVファイルから施業SHPを作成する。
 </p>
 */
public class ForestKouchiCsvShpAction extends MeasurableAction
{
	/** メニューアイテムの文字列 */
	static final String MENU_NAME = "高知県施業CSV-SHP"; //NOI18N
	
	/** 表ヘッダの頭に付ける接頭辞を設定する */
	private static final String PREFIX = "TABLE"; //NOI18N
	
	/** 帳簿中の標準の項目数 */
	private static final int DEF_COUNT_BOOK = 122;
	/** 所有者中の標準の項目数 */
	private static final int DEF_COUNT_OWNER = 14;
	
	/** 帳簿中の属性最初の項目位置 */
	private static final int BEGIN_BOOK = 5;
	/** 所有者中の属性最初の項目位置 */
	private static final int BEGIN_OWNER = 5;
	
	/** CSV中の林班番号の列位置 */
	private static final int COLUMN_CSV_RINPAN = 1;
	/** CSV中の小班番号の列位置 */
	private static final int COLUMN_CSV_SHOUHAN = 2;
	/** CSV中の施業本番の列位置 */
	private static final int COLUMN_CSV_SEGYOU = 3;
	/** CSV中の施業枝番の列位置 */
	private static final int COLUMN_CSV_EDABAN = 4;
	
	/** AppMediatorへの参照 */
	private AppMediator appMediator;
	
	/** [高知県施業CSV-SHP]ダイアログ */
	private ForestKouchiCsvShpDialog forestKouchiCsvShpDialog;
	
	/** チェック情報の連番 */
	private int consecutive;
	
	/** 出力表の帳簿中の各列の最大バイト数 */
	private int[] columnLengthBook;
	
	/** 出力表の所有者中の各列の最大バイト数 */
	private int[] columnLengthOwner;
	
	/**
	 コンストラクタ
	 @param appMediator AppMediatorへの参照
	*/
	public ForestKouchiCsvShpAction(AppMediator appMediator)
	{
		super(MENU_NAME + "..."); //NOI18N
		this.appMediator = appMediator;
	}
	
	/**
	 高知県施業CSV-SHPの実行
	 @param e ActionEvent
	*/
	public void actionPerformed(ActionEvent e)
	{
		// Resets the measurement state inherited from MeasurableAction before each run; process0
		// later sets measureProcessDone in its finally block.
		super.measureInitialize();
		appMediator.popReportPanel(); // 必須 レポートパネルを前面に
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs just call
		// initialize again to reset its contents.
		if (forestKouchiCsvShpDialog == null) {
			forestKouchiCsvShpDialog = new ForestKouchiCsvShpDialog(
				MENU_NAME, appMediator, frame);
			forestKouchiCsvShpDialog.initialize();
			forestKouchiCsvShpDialog.pack();
			forestKouchiCsvShpDialog.setLocationToCenter(frame);
		} else {
			forestKouchiCsvShpDialog.initialize();
		}
		forestKouchiCsvShpDialog.show();
		// isOK is read right after show returns; if the user did not confirm, nothing is started
		// and the status bar keeps its message.
		if (!forestKouchiCsvShpDialog.isOK()) {
			return;
		}
		
		appMediator.messageToStatusbar(null); // ステータスバーのメッセージクリア

		// The conversion runs on its own thread, so actionPerformed returns right after starting
		// it.
		spawn();
	}
	
	/**
	 スレッドの生成と開始
	 */
	private void spawn()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};
		// The thread is neither kept nor joined; progress and cancel go through the MonitorMulti
		// created in process0 and the inherited measure fields.
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 高知県施業CSV-SHPの実処理を行う
	 <br>
	 この処理が終わるとスレッドは停止する。
	 */
	private void process0()
	{
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursor = frame.getCursor();
		// The previous cursor is saved first so the finally block can put it back however process1
		// ends.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // カーソルを砂時計にする
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());
		
		try {
			process1();
			
		} catch (OutOfMemoryError e) { // メモリー不足
			// Only OutOfMemoryError is caught: the report gets a warning and a separator, and a
			// dialog tells the user the run stopped; the finally block still runs after the
			// return.
			e.printStackTrace();
			System.gc(); // ガーベージコレクション
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした"); //NOI18N
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
			
		} finally {
			frame.setCursor(cursor);
			// measureProcessDone is set in finally so the progress monitor learns of the end even
			// after an error; the width arrays are dropped because they only describe the last CSV
			// files read.
			super.measureProcessDone = true;
			columnLengthBook = null;
			columnLengthOwner = null;
		}
		
	}
	
	/**
	 高知県施業CSV-SHP
	 */
	private void process1()
	{
		Performance perf = new Performance();
		LandReport report = appMediator.getLandReport();
		
		report.report(Reportable.REPORT, MENU_NAME + "開始..."); //NOI18N
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		// process4 adds its check entries to this CheckInfo; the entries are handed to appMediator
		// only when the run was not canceled.
		CheckInfo checkInfo = new CheckInfo(1000);
		process2(checkInfo);
		
		if (super.measureCanceled) {
			report.report(Reportable.WARNING, "処理が途中でキャンセルされました"); //NOI18N
		} else {
			// The second check list is cleared and this run's entries become the first list; the
			// list panel is raised only if at least one record failed to match.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			int size = checkInfo.size();
			if (size > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}
		appMediator.updateDraw();
		appMediator.draw2D();
		
		perf.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了"); //NOI18N
		report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}
	
	/**
	 高知県施業CSV-SHP
	 @param checkInfo チェック情報
	 */
	private void process2(CheckInfo checkInfo)
	{
		LandReport report = appMediator.getLandReport();
		String name;
		
		
		// 対象シェープファイル群の確定
		name = forestKouchiCsvShpDialog.getInputFolderShp();
		// The shapefile folder must exist; listFiles gives null if the folder cannot be listed,
		// which is reported like an empty folder.
		File folderShp = new File(name);
		if (!folderShp.exists()) {
			report.report(Reportable.WARNING, "フォルダ" + name + "がありません"); //NOI18N
			return;
		}
		
		File[] fileArray = folderShp.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			report.report(Reportable.WARNING, "フォルダ" + name + "にはファイルがありません"); //NOI18N
			return;
		}
		ArrayList<File> fileList = new ArrayList<File>(fileArray.length);
			// Only entries that StringUtil.isSameExtension matches against .shp are processed;
			// other files in the folder are ignored.
			for (int i = 0; i < fileArray.length; i++) {
			if (StringUtil.isSameExtension(fileArray[i].getName(), ".shp")) { //NOI18N
				fileList.add(fileArray[i]);
			}
		}
		int size = fileList.size();
		if (size == 0) {
			report.report(Reportable.WARNING, "フォルダ" + name + "にはシェープファイルがありません"); //NOI18N
			return;
		}
		
		
		// 対象帳簿フォルダの確定
		File folderBook = new File(forestKouchiCsvShpDialog.getInputFolderBook());
		
		// 対象所有者フォルダの確定
		File folderOwner = new File(forestKouchiCsvShpDialog.getInputFolderOwner());
		
		// 施業CSV-SHP出力フォルダの確定
		name = forestKouchiCsvShpDialog.getOutputFolderShp();
		// Only the output folder is checked for existence here; the book and owner folders are
		// checked only indirectly, per shapefile, through the CSV paths built from them.
		File folderOut = new File(name);
		if (!folderOut.exists()) {
			report.report(Reportable.WARNING, "フォルダ" + name + "がありません"); //NOI18N
			return;
		}
		
		// 定義帳簿CSVの確定
		File fileDefBook = new File(forestKouchiCsvShpDialog.getDefCsvBook());
		CSVData csvDefBook = new CSVData();
		// The book definition CSV must be readable, have at least DEF_COUNT_BOOK (122) rows and at
		// least 8 columns in its first row, and hold a value starting with KOUCHI in the eighth
		// column of that row; any failure ends the run before any shapefile is read.
		if (!csvDefBook.readCsvFile(fileDefBook.getAbsolutePath(), fileDefBook.getName(), report)) {
			return;
		}
		if (csvDefBook.getRowCount() < DEF_COUNT_BOOK) {
			report.report(Reportable.WARNING,
				fileDefBook.getAbsolutePath() + "の行数が" + DEF_COUNT_BOOK
				+ "行より少なく、定義ファイルではありません");
			return;
		}
		if (csvDefBook.getColumnCount(0) < 8) {
			report.report(Reportable.WARNING,
				fileDefBook.getAbsolutePath()
				+ "の1行目の列数が8より少なく、定義ファイルではありません");
			return;
		}
		name = csvDefBook.getString(0, 7); // 0始まり 8列目
		if (name == null || name.indexOf("KOUCHI") != 0) {
			report.report(Reportable.WARNING,
				fileDefBook.getAbsolutePath()
				+ "の1行7列が[KOUCHI]ではなく、定義ファイルではありません");
			return;
		}
		
		// 定義所有者CSVの確定
		File fileDefOwner = new File(forestKouchiCsvShpDialog.getDefCsvOwner());
		CSVData csvDefOwner = new CSVData();
		// The owner definition CSV gets the same checks, with DEF_COUNT_OWNER (14) as its minimum
		// row count.
		if (!csvDefOwner.readCsvFile(fileDefOwner.getAbsolutePath(), fileDefOwner.getName(), report)) {
			return;
		}
		if (csvDefOwner.getRowCount() < DEF_COUNT_OWNER) {
			report.report(Reportable.WARNING,
				fileDefOwner.getAbsolutePath() + "の行数が" + DEF_COUNT_OWNER
				+ "行より少なく、定義ファイルではありません");
			return;
		}
		if (csvDefOwner.getColumnCount(0) < 8) {
			report.report(Reportable.WARNING,
				fileDefOwner.getAbsolutePath()
				+ "の1行目の列数が8より少なく、定義ファイルではありません");
			return;
		}
		name = csvDefOwner.getString(0, 7); // 0始まり 8列目
		if (name == null || name.indexOf("KOUCHI") != 0) {
			report.report(Reportable.WARNING,
				fileDefOwner.getAbsolutePath()
				+ "の1行7列が[KOUCHI]ではなく、定義ファイルではありません");
			return;
		}
		
		
		// measureCountAll and measureCountCurrent feed the progress monitor, and measureString0
		// carries the name of the shapefile being processed.
		super.measureCountAll = size;
		for (int i = 0; i < size; i++) {
			File fileShp = fileList.get(i);
			super.measureCountCurrent = i;
			super.measureString0 = fileShp.getName();
			
			// 対象帳簿の確定
			name = StringUtil.getBodyName(fileShp.getName());
			name += ".csv"; //NOI18N
			File fileBook = new File(folderBook, name);
			if (!fileBook.exists()) {
				report.report(Reportable.WARNING,
					fileShp.getAbsolutePath()
					 + "に対応する森林簿CSVファイルがありません");
				continue;
			}
			
			// 対象所有者の確定
			name = StringUtil.getBodyName(fileShp.getName());
			name += ".csv"; //NOI18N
			File fileOwner = new File(folderOwner, name);
			if (!fileOwner.exists()) {
				report.report(Reportable.WARNING,
					fileShp.getAbsolutePath()
					 + "に対応する森林簿CSVファイルがありません");
				continue;
			}
			
			// シェープデータの読み込み
			SHPData shpData = SHPReadAction.readShpFile(fileShp, appMediator);
			// 帳簿CSVから作成した対応表の作成
			LayeredMapInt layeredBook = createLayeredMapInt(fileBook, true);
			// 所有者CSVから作成した対応表の作成
			LayeredMapInt layeredOwner = createLayeredMapInt(fileOwner, false);
			
			// The book map must be built before the owner map, and both before process3, because
			// each call overwrites columnLengthBook or columnLengthOwner, which createShpData
			// reads; if any of the three inputs is null the shapefile is skipped without output.
			if (shpData != null && layeredBook != null && layeredOwner != null) {
				process3(shpData, layeredBook, layeredOwner,
					csvDefBook, csvDefOwner, folderOut, checkInfo);
			}
			// Cancellation is checked only between shapefiles, so a file already started is
			// converted and written first.
			if (super.measureCanceled) {
				return;
			}
		}
		
	}

	
	/**
	 高知県施業CSV-SHP
	 @param shpData SHPデータ
	 @param layeredBook 帳簿CSVから作成した対応表
	 @param layeredOwner 所有者CSVから作成した対応表
	 @param csvDefBook BASEの定義の帳簿CSV
	 @param csvDefOwner BASEの定義の所有者CSV
	 @param folderOut 出力フォルダ
	 @param checkInfo チェック情報
	 */
	private void process3(SHPData shpData,
		LayeredMapInt layeredBook, LayeredMapInt layeredOwner,
		CSVData csvDefBook, CSVData csvDefOwner,
		File folderOut, CheckInfo checkInfo)
	{
		LandReport report = appMediator.getLandReport();
		String name;
		
		// Only live records are used; a null array means there is nothing to convert and no output
		// file is written.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return;
		}
		DBFData dbfData = shpData.getDbfData();
		// All four key attributes must exist in the input DBF, because process4 reads them by name
		// to build the lookup key.
		if (!dbfData.hasFieldName("林班番号")) {
			report.report(Reportable.WARNING, shpData.getFullName()
				+ "には属性「林班番号」がありません");
			return;
		}
		if (!dbfData.hasFieldName("小班番号")) {
			report.report(Reportable.WARNING, shpData.getFullName()
				+ "には属性「小班番号」がありません");
			return;
		}
		if (!dbfData.hasFieldName("施業本番")) {
			report.report(Reportable.WARNING, shpData.getFullName()
				+ "には属性「施業本番」がありません");
			return;
		}
		if (!dbfData.hasFieldName("施業枝番")) {
			report.report(Reportable.WARNING, shpData.getFullName()
				+ "には属性「施業枝番」がありません");
			return;
		}
		
		report.report(Reportable.REPORT, shpData.getFullName()
			+ "のレコード数=" + records.length);
		
		// 出力シェープデータの作成
		File fileOut = new File(folderOut, shpData.getFileName());
		// The output keeps the input file name but lives in the output folder; createShpData
		// returns null when the width arrays are missing, and then this file is skipped.
		SHPData outShpData = createShpData(fileOut, shpData, csvDefBook, csvDefOwner);
		if (outShpData == null) {
			return;
		}
		
		// fieldCount is passed on so process4 knows where the appended book and owner columns
		// start in the output layout.
		int fieldCount = dbfData.getFieldCount();
		for (int i = 0; i < records.length; i++) {
			process4(records[i], fieldCount, layeredBook, layeredOwner, outShpData, checkInfo);
		}
		
		// 出力シェープファイルの書き込み
		name = outShpData.getFullName();
		// Records dropped in process4 are absent here, so the saved file can hold fewer records
		// than the input.
		SHPWriteUtil.writeShpPoly(name, outShpData, 0,
			-1, false, report, false);
		report.report(Reportable.REPORT, outShpData.getFullName()
			+ "を保存しました"
			+ " レコード数=" + outShpData.getRecordSize());
	}
	
	/**
	 高知県施業CSV-SHP
	 @param record 入力レコード
	 @param fieldCount 属性項目数
	 @param layeredBook 帳簿CSVから作成した対応表
	 @param layeredOwner 所有者CSVから作成した対応表
	 @param outShpData 出力シェープデータ
	 @param checkInfo チェック情報
	 */
	private void process4(SHPRecord record, int fieldCount,
		LayeredMapInt layeredBook, LayeredMapInt layeredOwner, SHPData outShpData,
		CheckInfo checkInfo)
	{
		LandReport report = appMediator.getLandReport();
		// Only the first live element supplies the location of a check entry; all live elements
		// are copied further down.
		SHPElem elem = record.getFirstAliveElem();
		
		// 林班番号 小班番号 施業本番 施業枝番
		int rinpan = record.getAttributeInt("林班番号");
		int shoubn = record.getAttributeInt("小班番号");
		int segyou = record.getAttributeInt("施業本番");
		int edaban = record.getAttributeInt("施業枝番");
		
		// 対応表の帳簿CSV作成のarr[5]～
		String[] strBook = (String[])layeredBook.get(rinpan, shoubn, segyou, edaban);
		// A record with no book row gets a numbered check entry and is left out of the output;
		// consecutive is incremented before addInfo reads it.
		if (strBook == null) {
			AppOpt.hide(this.consecutive++);
			checkInfo.addInfo(this.consecutive,
				record.getShpData().getFileName()
				+ " 林班番号=" + rinpan
				+ " 小班番号=" + shoubn
				+ " 施業本番=" + segyou
				+ " 施業枝番=" + edaban
				+ " に該当する行が森林簿データにありません"
				+ " レコード番号=" + record.getRecordNumber(),
				elem, elem.getReferPoint());
			return;
		}
		
		// 対応表の所有者CSV作成のarr[5]～
		String[] strOwner = (String[])layeredOwner.get(rinpan, shoubn, segyou, edaban);
		// The owner map is consulted only once the book row is found; a missing owner row is
		// reported the same way and also drops the record.
		if (strOwner == null) {
			AppOpt.hide(this.consecutive++);
			checkInfo.addInfo(this.consecutive,
				record.getShpData().getFileName()
				+ " 林班番号=" + rinpan
				+ " 小班番号=" + shoubn
				+ " 施業本番=" + segyou
				+ " 施業枝番=" + edaban
				+ " に該当する行が森林所有者データにありません"
				+ " レコード番号=" + record.getRecordNumber(),
				elem, elem.getReferPoint());
			return;
		}
		
		
		// 出力シェープデータの新規レコードの作成
		SHPRecord newRecord = outShpData.createNewRecord();
		// 作成入力シェープフィアル構成要素をレコードに追加
		SHPElem[] elemArray = record.getShpElemsAlive();
		// Each live element is cast to SHPPolyline, a ClassCastException for any other element
		// type, and rebuilt through createPolyline3d into a new SHPPolyline tied to newRecord.
		for (int i = 0; i < elemArray.length; i++) {
			SHPPolyline polyline = (SHPPolyline)elemArray[i];
            Polyline3d polyline3d = polyline.createPolyline3d();
			newRecord.addElement(new SHPPolyline(polyline3d, true, true, newRecord));
		}
		outShpData.addRecord(newRecord);
		// The number is set after addRecord, so it equals the new size: the first kept record gets
		// 1, the next 2, with no gaps left by dropped records.
		newRecord.setRecordNumber(outShpData.size()); // 現在のデータ数をレコード番号に設定する

		// 元の属性情報をコピーする
		newRecord.copyAttribute(record);
		
		// index walks the appended output fields: book columns 5 to 121 go to fieldCount through
		// fieldCount+116, then owner columns 5 to 13 go to the next nine; e.g. with 10 input
		// fields, book column 5 lands at 10 and owner column 5 at 127.
		int index = fieldCount;

		// 帳簿の属性情報を書き込む
		for (int i = BEGIN_BOOK; i < DEF_COUNT_BOOK; i++, index++) {
			// A short CSV row leaves the remaining fields unset, but index still advances, so
			// later columns stay aligned with the layout.
			if (i < strBook.length) {
				newRecord.setAttributeMisc(index, strBook[i], report);
			}
		}
		
		// 所有者の属性情報を書き込む
		for (int i = BEGIN_OWNER; i < DEF_COUNT_OWNER; i++, index++) {
			if (i < strOwner.length) {
				newRecord.setAttributeMisc(index, strOwner[i], report);
			}
		}

		// 旧シェープから雑項目をセットする
		newRecord.setAttributeMisc("旧市町村CD",
			record.getAttributeString("市町村番号"), report); //NOI18N
		newRecord.setAttributeMisc("旧林班",
			record.getAttributeString("林班番号"), report); //NOI18N
		newRecord.setAttributeMisc("旧小班",
			record.getAttributeString("小班番号"), report); //NOI18N
		newRecord.setAttributeMisc("旧施業",
			record.getAttributeString("施業本番"), report); //NOI18N
		newRecord.setAttributeMisc("旧施業枝番",
			record.getAttributeString("施業枝番"), report); //NOI18N
		
	}
	
	/**
	 対応表の作成
	 @param file CSVファイル
	 @param isBook 帳簿の場合はtrue 所有者の場合はfalse
	 @return 対応表
	 */
	private LayeredMapInt createLayeredMapInt(File file, boolean isBook)
	{
		LandReport report = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		// A CSV that cannot be read or has no rows returns null, which makes process2 skip the
		// shapefile; the empty case also shows a warning dialog.
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), report)) {
			return null;
		}

		int rowMax = csvData.getRowCount(); // 行数
		if (rowMax == 0) {
			appMediator.showWarningDialog(MENU_NAME,
				file.getAbsolutePath()
				 + "にはデータがありません");
			return null;
		}

		LayeredMapInt layeredMapInt = new LayeredMapInt();
		int colMax = 0;
		
		// colMax is the widest row; columnMax is at least DEF_COUNT_BOOK or DEF_COUNT_OWNER, so
		// createShpData can index the width array up to 121 or 13 even for narrow files.
		for (int i = 0; i < rowMax; i++) {
			int col = csvData.getColumnCount(i);
			if (col > colMax) {
				colMax = col;
			}
		}
		
		int columnMax;
		if (isBook) {
			Chk.wrt("ForestKouchiCsvShpAcion::createLayeredMapInt"
				+ " Book columnMax=" + colMax);
			columnMax = DEF_COUNT_BOOK > colMax ? DEF_COUNT_BOOK : colMax;
		} else {
			Chk.wrt("ForestKouchiCsvShpAcion::createLayeredMapInt"
				+ " Owner columnMax=" + colMax);
			columnMax = DEF_COUNT_OWNER > colMax ? DEF_COUNT_OWNER : colMax;
		}
		
		// Widths start at 1 so a column that is null or absent in every row still gets a usable
		// field length.
		int[] arrColumnLength = new int[columnMax];
		for (int i = 0; i < arrColumnLength.length; i++) {
			arrColumnLength[i] = 1;
		}
		
		

		
		for (int i = 0; i < rowMax; i++) {
			int colCount = csvData.getColumnCount(i);
			String[] row = new String[colCount];
			for (int j = 0; j < colCount; j++) {
				row[j] = csvData.getString(i, j);
				if (row[j] != null) {
					// Width is counted in bytes of the platform default charset, because DBF field
					// lengths are byte counts; e.g. three characters of two bytes each count as 6.
					int length = row[j].getBytes().length;
					if (length > arrColumnLength[j]) {
						arrColumnLength[j] = length;
					}
				}
			}
			// Rows with COLUMN_CSV_EDABAN (4) or fewer columns cannot supply all four keys and are
			// skipped, but only after their widths were counted.
			if (colCount <= COLUMN_CSV_EDABAN) {
				continue;
			}
			// Columns 1 to 4 give the key; the whole row is stored, so process4 indexes it by CSV
			// column number starting at BEGIN_BOOK or BEGIN_OWNER.
			int rinpan = StringUtil.parseInt(row[1]);
			int shoubn = StringUtil.parseInt(row[2]);
			int segyou = StringUtil.parseInt(row[3]);
			int edaban = StringUtil.parseInt(row[4]);
			layeredMapInt.put(rinpan, shoubn, segyou, edaban, row);
		}
		
		// The widths are kept in a field rather than returned, which is why createShpData depends
		// on this method having run for the current shapefile.
		if (isBook) {
			columnLengthBook = arrColumnLength;
		} else {
			columnLengthOwner = arrColumnLength;
		}
		
		return layeredMapInt;
	}
	
	/**
	 出力シェープファルを作成する
	 @param fileOut 出力シェープファイル
	 @param shpData 入力シェープデータ
	 @param csvDefBook BASEの定義の帳簿CSV
	 @param csvDefOwner BASEの定義の所有者CSV
	 @return SHPデータ
	 */
	private SHPData createShpData(File fileOut, SHPData shpData,
		CSVData csvDefBook, CSVData csvDefOwner)
	{
		SHPData outShpData = null;
		LandReport report = appMediator.getLandReport();
		
		// Missing width arrays mean createLayeredMapInt has not filled them; the error goes only
		// to the log, and process3 skips the file.
		if (columnLengthBook == null || columnLengthBook.length == 0) {
			ErrorLog.println("ForestKouchiCsvShpAction::createShpData null columnLengthBook");
			return null;
		}
		if (columnLengthOwner == null || columnLengthOwner.length == 0) {
			ErrorLog.println("ForestKouchiCsvShpAction::createShpData null columnLengthOwner");
			return null;
		}
		
		DBFData dbfDataIn = shpData.getDbfData();
		int iFieldCount = dbfDataIn.getFieldCount(); // 属性項目数
		// in
		String[] iFieldName = dbfDataIn.getFieldNames(); // 属性文字列
		char[] iFieldType = dbfDataIn.getFieldType(); // 属性データ型
		int[] iFieldLength = dbfDataIn.getFieldLength(); // フィールドの長さ
		int[] iFieldDec = dbfDataIn.getDecimalLength(); // 小数部の長さ
		int[] iWorkAreaID = dbfDataIn.getWorkAreaID(); // 作業領域ID
		int[] iMdxField = dbfDataIn.getMdxField(); // MDX属性の有無
		
		int iColumn; // 属性の列位置
		
		// DBFデータ作成　出力
		int fieldCount = iFieldCount + 
			(DEF_COUNT_BOOK - BEGIN_BOOK) + (DEF_COUNT_OWNER - BEGIN_OWNER) + 6;
		String[] fieldName = new String[fieldCount]; // 属性文字列
		char[] fieldType = new char[fieldCount]; // 属性データ型
		int[] fieldLength = new int[fieldCount]; // フィールドの長さ
		int[] fieldDec = new int[fieldCount]; // 小数部の長さ
		int[] workAreaID = new int[fieldCount]; // 作業領域ID
		int[] mdxField = new int[fieldCount]; // MDX属性の有無

		// DBFデータ作成 入力
		for (int i = 0; i < iFieldCount; i++) {
			fieldName[i] = iFieldName[i]; // 属性文字列
			fieldType[i] = iFieldType[i]; // 属性データ型
			fieldLength[i] = iFieldLength[i]; // フィールドの長さ
			fieldDec[i] = iFieldDec[i]; // 小数部の長さ
			workAreaID[i] = iWorkAreaID[i]; // 作業領域ID
			mdxField[i] = iMdxField[i]; // MDX属性の有無
		}
		// 属性「林班番号」を3に変更する
		iColumn = dbfDataIn.getColumnIndex("林班番号");
		if (iColumn > 0) {
			if (fieldLength[iColumn] != 3) {
				report.report(Reportable.WARNING,
					shpData.getFileName() + "の属性[林班番号]のフィールド長を"
					+ fieldLength[iColumn] + "から3に変更します");
				fieldLength[iColumn] = 3;
			}
		}
		// 属性「小班番号」を2に変更する
		iColumn = dbfDataIn.getColumnIndex("小班番号");
		if (iColumn > 0) {
			if (fieldLength[iColumn] != 2) {
				report.report(Reportable.WARNING,
					shpData.getFileName() + "の属性[小班番号]のフィールド長を"
					+ fieldLength[iColumn] + "から2に変更します");
				fieldLength[iColumn] = 2;
			}
		}
		// 属性「施業本番」を3に変更する
		iColumn= dbfDataIn.getColumnIndex("施業本番");
		if (iColumn > 0) {
			if (fieldLength[iColumn] != 3) {
				report.report(Reportable.WARNING,
					shpData.getFileName() + "の属性[施業本番]のフィールド長を"
					+ fieldLength[iColumn] + "から3に変更します");
				fieldLength[iColumn] = 3;
			}
		}
		// 属性「施業枝番」を2に変更する
		iColumn = dbfDataIn.getColumnIndex("施業枝番");
		if (iColumn > 0) {
			if (fieldLength[iColumn] != 2) {
				report.report(Reportable.WARNING,
					shpData.getFileName() + "の属性[施業枝番]のフィールド長を"
					+ fieldLength[iColumn] + "から2に変更します");
				fieldLength[iColumn] = 2;
			}
		}
		
		int index = iFieldCount;
		// csvDefBookの項目名をコピーする BEGIN_BOOK(5)～DEF_COUNT_BOOK(122)
		for (int i = BEGIN_BOOK; i < DEF_COUNT_BOOK; i++) {
			// Each book field defaults to PREFIX plus the one-based CSV column number padded to
			// three digits, e.g. i=5 gives TABLE006, with type C and the measured width.
			fieldName[index] = PREFIX + Fmt.fmtZero(i + 1, 3);
			fieldType[index] = 'C';
			fieldLength[index] = columnLengthBook[i] > 1 ? columnLengthBook[i] : 1;
			fieldDec[index] = 0;
			workAreaID[index] = 0;
			mdxField[index] = 0;
			
			// Row i of the definition CSV describes CSV column i: cell 0 is the name, 1 the type,
			// 2 the width and 3 the decimals; a missing or unusable cell keeps the default.
			if (i < csvDefBook.getRowCount()) {
				// 帳簿の定義ファイルから項目名 型 長さ を獲得する
				int colCount = csvDefBook.getColumnCount(i);
				if (colCount > 0) {
					String str = csvDefBook.getString(i, 0); // 項目名
					if (str != null && str.length() > 0) {
						// Names over 10 bytes are refused with a warning, since a DBF field name
						// holds at most 10 bytes.
						if (str.getBytes().length <= 10) {
							fieldName[index] = str;
						} else {
							report.report(Reportable.WARNING,
								"定義CSVの" + (i + 1)
								+ "行のフィールド名[" + str + "]は長すぎます"); //NOI18N
						}
					}
				}
				if (colCount > 1) {
					String str = csvDefBook.getString(i, 1); // 型
					if (str != null && str.length() > 0) {
						char tp = str.charAt(0); // C（文字） N（数値） F（浮動小数点）
						// Only a first letter of N or F changes the type; anything else stays C
						// with 0 decimals. Decimals are taken only when numeric and above the
						// current 0.
						if (tp == 'N') { // 数値
							fieldType[index] = 'N';
							if (colCount > 3) {
								str = csvDefBook.getString(i, 3); // 小数点桁数
								if (str != null && str.length() > 0) {
									if (StringUtil.isNumber(str)) {
										int val = StringUtil.parseInt(str);
										if (val > fieldDec[index]) {
											fieldDec[index] = val;
										}
									}
								}
							}
						} else if (tp == 'F') {
							fieldType[index] = 'F';
							if (colCount > 3) {
								str = csvDefBook.getString(i, 3); // 小数点桁数
								if (str != null && str.length() > 0) {
									if (StringUtil.isNumber(str)) {
										int val = StringUtil.parseInt(str);
										if (val > fieldDec[index]) {
											fieldDec[index] = val;
										}
									}
								}
							}
						}
					}
				}
				
				if (colCount > 2) {
					String str = csvDefBook.getString(i, 2); // フィールド長
					if (str != null && str.length() > 0) {
						if (StringUtil.isNumber(str)) {
							// fieldLengthを越えていたらfieldLengthに設定
							int val = StringUtil.parseInt(str);
							// A defined width can only raise the measured width, never lower it,
							// so no data value is cut; e.g. measured 8 and defined 5 keeps 8.
							if (val > fieldLength[index]) {
								fieldLength[index] = val;
							}
						}
					}
				}
			}
			index++;
		}
		
		
		// csvDefOwnerの項目名をコピーする BEGIN_OWNER(5)～DEF_COUNT_OWNER(14)
		for (int i = BEGIN_OWNER; i < DEF_COUNT_OWNER; i++) {
			// Owner fields follow the same default, name, type, decimal and width rules, read from
			// the owner definition CSV and owner widths.
			fieldName[index] = PREFIX + Fmt.fmtZero(i + 1, 3);
			fieldType[index] = 'C';
			fieldLength[index] = columnLengthOwner[i] > 1 ? columnLengthOwner[i] : 1;
			fieldDec[index] = 0;
			workAreaID[index] = 0;
			mdxField[index] = 0;
			if (i < csvDefOwner.getRowCount()) {
				// 所有者の定義ファイルから項目名 型 長さ を獲得する
				int colCount = csvDefOwner.getColumnCount(i);
				if (colCount > 0) {
					String str = csvDefOwner.getString(i, 0); // 項目名
					if (str != null && str.length() > 0) {
						if (str.getBytes().length <= 10) {
							fieldName[index] = str;
						} else {
							report.report(Reportable.WARNING,
								"定義CSVの" + (i + 1)
								+ "行のフィールド名[" + str + "]は長すぎます"); //NOI18N
						}
					}
				}
				if (colCount > 1) {
					String str = csvDefOwner.getString(i, 1); // 型
					if (str != null && str.length() > 0) {
						char tp = str.charAt(0); // C（文字） N（数値） F（浮動小数点）
						if (tp == 'N') { // 数値
							fieldType[index] = 'N';
							if (colCount > 3) {
								str = csvDefOwner.getString(i, 3); // 小数点桁数
								if (str != null && str.length() > 0) {
									if (StringUtil.isNumber(str)) {
										int val = StringUtil.parseInt(str);
										if (val > fieldDec[index]) {
											fieldDec[index] = val;
										}
									}
								}
							}
						} else if (tp == 'F') {
							fieldType[index] = 'F';
							if (colCount > 3) {
								str = csvDefOwner.getString(i, 3); // 小数点桁数
								if (str != null && str.length() > 0) {
									if (StringUtil.isNumber(str)) {
										int val = StringUtil.parseInt(str);
										if (val > fieldDec[index]) {
											fieldDec[index] = val;
										}
									}
								}
							}
						}
					}
				}
				if (colCount > 2) {
					String str = csvDefOwner.getString(i, 2); // フィールド長
					if (str != null && str.length() > 0) {
						if (StringUtil.isNumber(str)) {
							// fieldLengthを越えていたらfieldLengthに設定
							int val = StringUtil.parseInt(str);
							if (val > fieldLength[index]) {
								fieldLength[index] = val;
							}
						}
					}
				}
			}
			index++;
		}
		
		// 旧市町村CD
		fieldName[index] = "旧市町村CD";
		fieldType[index] = 'C';
		fieldLength[index] = 3;
		fieldDec[index] = 0;
		workAreaID[index] = 0;
		mdxField[index] = 0;
		index++;
		
		// 旧林班
		fieldName[index] = "旧林班";
		fieldType[index] = 'C';
		fieldLength[index] = 3;
		fieldDec[index] = 0;
		workAreaID[index] = 0;
		mdxField[index] = 0;
		index++;
		
		// 旧小班
		fieldName[index] = "旧小班";
		fieldType[index] = 'C';
		fieldLength[index] = 2;
		fieldDec[index] = 0;
		workAreaID[index] = 0;
		mdxField[index] = 0;
		index++;
		
		// 旧施業
		fieldName[index] = "旧施業";
		fieldType[index] = 'C';
		fieldLength[index] = 3;
		fieldDec[index] = 0;
		workAreaID[index] = 0;
		mdxField[index] = 0;
		index++;
		
		// 旧施業枝番
		fieldName[index] = "旧施業枝番";
		fieldType[index] = 'C';
		fieldLength[index] = 2;
		fieldDec[index] = 0;
		workAreaID[index] = 0;
		mdxField[index] = 0;
		index++;
		
		// 施業地籍区
		fieldName[index] = "施業地籍区";
		// The last field gets no index++, so index ends on fieldCount-1 and every array is exactly
		// full.
		fieldType[index] = 'N';
		fieldLength[index] = 1;
		fieldDec[index] = 0;
		workAreaID[index] = 0;
		mdxField[index] = 0;
		
		// 指定された属性名に重複が無いかをチェック
		HashSet<String> set = new HashSet<String>(fieldName.length);
		for (int i = 0; i < fieldName.length; i++) {
			if (set.contains(fieldName[i])) {
				report.report(Reportable.WARNING,
					"同じ属性名[" + fieldName[i] + "]があります");
			} else {
				set.add(fieldName[i]);
			}
		}
		
		// Shape type 5 is the shapefile polygon type; fieldDec is passed as the decimal counts to
		// write.
		outShpData = new SHPData(
			5, // int shapeType,
			fileOut.getName(), // String fileName,
			fileOut.getAbsolutePath(), // String fullName,
			fieldName, // String[] fieldName,
			fieldType, // char[] fieldType,
			fieldLength, // int[] fieldLength,
			fieldDec, // int[] fieldDecWrite,
			workAreaID, // int[] workAreaID,
			mdxField, // int[] mdx,
			report);
		// The new data is made editable before it is returned, and process4 then adds records to
		// it ahead of writing.
		outShpData.setEditable();
		
		return outShpData;
	}
	
}
