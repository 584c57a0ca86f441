/*
 * Converts every shapefile in a chosen folder into a new shapefile with a reduced field layout,
 * plus a book table and an owner table, each written both as comma-separated text and as SLK.
 * actionPerformed shows the settings dialog and, once it is confirmed, starts a background thread;
 * runTask wraps runProcess with a wait cursor, a progress monitor and out-of-memory handling.
 * processFolder checks the folders, reads the two definition CSVs once, and passes each readable
 * shapefile to processShpFile. processShpFile maps output columns to attribute indices, opens four
 * output streams and calls writeRecord for each live record; writeRecord copies the geometry and
 * writes the values, zero-padding text as isZeroPadding decides. The dialog field and the
 * inherited cancel flag are shared between the UI thread and the worker.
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

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 高知県森林SHP-CSVの地図データ作成関連
 */
public class ForestKouchiShpCsvAction extends MeasurableAction {
    /**
     * Used as the dialog title, as the progress monitor title, and as the prefix of report and
     * status-bar messages.
     */
    static final String MENU_NAME = "高知県施業SHP-CSV";
    /**
     * Exact text that, in column COLUMN_ZERO_PADDING of a definition CSV row, makes isZeroPadding
     * return 2; any other non-empty text there gives 1.
     */
    static final String EMPTY_ZERO_PADDING = "空白かゼロパディング";

    /** SHPファイルの属性数 */
    private static final int SHP_FIELD_COUNT = 21;
    /** CSV(帳簿)の出力先項目数（本来） */
    private static final int COUNT_CSV_BOOK_MAIN = 122;
    /** CSV(帳簿)の出力先項目数（旧バージョン） */
    private static final int COUNT_CSV_BOOK_OLD = 6;
    /** CSV(所有者)の出力先項目数（本来） */
    private static final int COUNT_CSV_OWNER_MAIN = 14;
    /** CSV(所有者)の出力先項目数（旧バージョン） */
    private static final int COUNT_CSV_OWNER_OLD = 5;
    /** 項目数をSLKにする際にゼロパディングの型がコラムとして存在する位置 */
    private static final int COLUMN_ZERO_PADDING = 4;
    
	/**
	 * Every method here reaches the frame, report panel, status bar and drawing through this
	 * mediator.
	 */
	private AppMediator appMediator;
    /** 本アクションを実行するメインダイアログ */
    private ForestKouchiShpCsvDialog forestKouchiShpCsvDialog;

    private int consecutive;

    /**
     * 高知県森林SHP-CSVのの処理のためのアクションを構築する。
     * @param appMediator  アプリ群へのメディエータ
     */
    public ForestKouchiShpCsvAction(AppMediator appMediator) {
        super("高知県施業SHP-CSV...");
        this.appMediator = appMediator;
    }
    
	/**
	 * 高知県森林SHP-CSVの地図データ作成関連のイベントに対する処理を行う。
	 * @param e アクションイベント
	 */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Resets the inherited measurement state before each run; the worker later sets
        // measureProcessDone and reads measureCanceled.
        super.measureInitialize();
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use; later runs reuse it and only
        // call initialize again.
        if (forestKouchiShpCsvDialog == null) {
            forestKouchiShpCsvDialog = new ForestKouchiShpCsvDialog(MENU_NAME, appMediator, landFrame);
            forestKouchiShpCsvDialog.initialize();
            forestKouchiShpCsvDialog.pack();
            forestKouchiShpCsvDialog.setLocationToCenter(landFrame);
        } else {
            forestKouchiShpCsvDialog.initialize();
        }
        // The OK state is read after show returns, so work starts only when the dialog has closed
        // with confirmation.
        forestKouchiShpCsvDialog.show();
        if (! forestKouchiShpCsvDialog.isOK()) {
            return ;
        }

        appMediator.messageToStatusbar(null);
        // Runs the conversion off the calling thread; each confirmed dialog starts a new thread.
        spawn();
    }

    /**
     * プログレスバーとともに別スレッドで処理を開始する。
     */
    private void spawn() {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        };
        (new Thread(runner)).start();
    }

    /**
     * マルチプログレスバーを表示させて処理を行う。
     */
    private void runTask() {
		LandFrame landFrame = appMediator.getLandFrame();
        // Saved so that the finally block can restore it on every exit path.
        Cursor oldCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        //プログレスダイアログ表示開始
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

        // Only OutOfMemoryError is caught; other runtime exceptions leave the thread, but the
        // finally block still restores the cursor and marks the process as done.
        try {
            runProcess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Asks for garbage collection before the failure is reported to the user.
            System.gc();
			LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,   //レベル
                              "メモリ不足のため" + MENU_NAME + "が実行できませんでした");    //メッセージ
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            landFrame.setCursor(oldCursor);
            // Set on every exit, including the early return after a memory error.
            measureProcessDone = true;
        }
    }

    /**
     * マルチプログレスバーを表示させて処理を行う本処理。
     */
    private void runProcess() {
        // Created first, so its report covers the whole folder run.
        Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT,   //レベル
                           MENU_NAME + "開始...");    //メッセージ
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // Collects result entries; it is handed to the mediator only when the run was not
        // cancelled.
        CheckInfo info1 = new CheckInfo(1000);
        processFolder(info1);
	    
		// measureCanceled is inherited and set outside this method; processFolder stops after the
		// current file once it is true.
		if (measureCanceled) {
            landReport.report(Reportable.WARNING,
                              "処理が途中でキャンセルされました");
        } else {
            // Clears the second check list and installs this run's results as the first; the list
            // panel opens only when there is at least one entry.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(info1, MENU_NAME);
            if (info1.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
        }
		// Redraws in both branches, so a cancelled run still refreshes the view.
		appMediator.updateDraw();
		appMediator.draw2D();
        
        performance.report(landReport);
        landReport.report(Reportable.REPORT,
                          MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

	/**
     * 指定フォルダにあるshpファイルを処理する。
	 * @param info 処理結果情報置き場
	 */
	private void processFolder(CheckInfo info) {
		// Each check below reports a warning and returns, so nothing is written if any folder is
		// missing or has no shapefiles.
		LandReport landReport = appMediator.getLandReport();
        //SHPフォルダを参照
        String folderNameInput = forestKouchiShpCsvDialog.getInputFolderShp();
        File folderInput = new File(folderNameInput);
        if (! folderInput.exists()) {
            landReport.report(Reportable.WARNING,
                              "フォルダ" + folderNameInput + "がありません");
            return;
        }
        //SHPフォルダをリスト
        File[] subFiles = folderInput.listFiles();
        if (subFiles == null || subFiles.length == 0) {
            landReport.report(Reportable.WARNING,
                              "フォルダ" + folderNameInput + "にはファイルがありません");
            return;
        }
        //SHPファイルを精査
        ArrayList<File> shpFileList = new ArrayList<File>(subFiles.length);
        // Keeps only the entries that StringUtil.isSameExtension matches to .shp, in the order
        // listFiles returns them.
        for (int f=0; f<subFiles.length; f++) {
            if (StringUtil.isSameExtension(subFiles[f].getName(), ".shp")) {
                shpFileList.add(subFiles[f]);
            }
        }
        int countFile = shpFileList.size();
        if (countFile == 0) {
            landReport.report(Reportable.WARNING,
                    "フォルダ" + folderNameInput + "にはシェープファイルがありません");
            return;
        }
        //SHPフォルダを参照
        String folderNameOutputShp = forestKouchiShpCsvDialog.getOutputFolderShp();
        File folderShp = new File(folderNameOutputShp);
        if (! folderShp.exists()) {
            landReport.report(Reportable.WARNING,
                              "フォルダ" + folderNameOutputShp + "がありません");
            return;
        }
        String folderNameOutputBook = forestKouchiShpCsvDialog.getOutputFolderBook();
        File folderBook = new File(folderNameOutputBook);
        if (! folderBook.exists()) {
            landReport.report(Reportable.WARNING,
                              "フォルダ" + folderNameOutputBook + "がありません");
            return;
        }
        String folderNameOutputOwner = forestKouchiShpCsvDialog.getOutputFolderOwner();
        File folderOwner = new File(folderNameOutputOwner);
        if (! folderOwner.exists()) {
            landReport.report(Reportable.WARNING,
                              "フォルダ" + folderNameOutputOwner + "がありません");
            return;
        }
        
        //CSVファイル位置
        File fileCSVBook = new File(forestKouchiShpCsvDialog.getDefCsvBook());
        CSVData dataCSVBook = new CSVData();
        boolean okBook = dataCSVBook.readCsvFile(fileCSVBook.getAbsolutePath(), 
                                                 fileCSVBook.getName(),
                                                 landReport);
        if (! okBook) return;
        
        File fileCSVOwner = new File(forestKouchiShpCsvDialog.getDefCsvOwner());
        CSVData dataCSVOwner = new CSVData();
        boolean okOwner = dataCSVOwner.readCsvFile(fileCSVOwner.getAbsolutePath(), 
                                                   fileCSVOwner.getName(),
                                                   landReport);
        if (! okOwner) return;

        //SHPファイルを１個１個処理
        for (int f=0; f<countFile; f++) {
            //SHPファイルを読み込む
            SHPData shpData = SHPReadAction.readShpFile(shpFileList.get(f), appMediator);
            // Each file is read on its own; a null result skips it and the loop goes on with the
            // next.
            if (shpData != null) {
                //SHPファイルを処理（本処理）
                processShpFile(shpData, 
                               dataCSVBook, dataCSVOwner,
                               folderShp, folderBook, folderOwner,
                               info);
            }
            // Cancellation is checked after each file, so a file already being processed always
            // finishes.
            if (measureCanceled) break;
        }
	}

    /**
     * SHPファイルを処理する。
     * @param shpData  処理対象のSHPデータ
     * @param info CheckInfo  処理結果情報置き場
     */
    private void processShpFile(SHPData shpData,
                                CSVData dataCSVBook,
                                CSVData dataCSVOwner,
                                File folderShp,
                                File folderBook,
                                File folderOwner,
                                CheckInfo info) {
		LandReport landReport = appMediator.getLandReport();
        // Only live records are written; null means nothing at all is produced for this file, not
        // even empty outputs.
        SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
        if (shpRecords == null) return;
        
        DBFData dbfData = shpData.getDbfData();
        
        // The four identifying attributes are required; if one is missing, the file is skipped
        // with a warning before any output is created.
        if (! dbfData.hasFieldName("林班番号")) {
            landReport.report(Reportable.WARNING,   //レベル
                    shpData.getFullName() + "には属性「林班番号」がありません");  //メッセージ
            return;
        }
        if (! dbfData.hasFieldName("小班番号")) {
            landReport.report(Reportable.WARNING,   //レベル
                    shpData.getFullName() + "には属性「小班番号」がありません");  //メッセージ
            return;
        }
        if (! dbfData.hasFieldName("施業本番")) {
            landReport.report(Reportable.WARNING,   //レベル
                    shpData.getFullName() + "には属性「施業本番」がありません");  //メッセージ
            return;
        }
        if (! dbfData.hasFieldName("施業枝番")) {
            landReport.report(Reportable.WARNING,   //レベル
                    shpData.getFullName() + "には属性「施業枝番」がありません");  //メッセージ
            return;
        }

        
        //SHPファイル作成
        SHPData newShpDataOutput = createShpData(new File(folderShp, shpData.getFileName()),
                                                 shpData);
        // The output keeps the input's file name but sits in the output folder; it is built in
        // memory here and saved at the end.
        if (newShpDataOutput == null) return;
        
        //SLKデータ出力用の準備
        File fileOutputCsvBook = new File(folderBook, StringUtil.getBodyName(shpData.getFileName()) + ".csv");
        File fileOutputSlkBook = new File(folderBook, StringUtil.getBodyName(shpData.getFileName()) + ".slk");

        File fileOutputCsvOwner = new File(folderOwner, StringUtil.getBodyName(shpData.getFileName()) + ".csv");
        File fileOutputSlkOwner = new File(folderOwner, StringUtil.getBodyName(shpData.getFileName()) + ".slk");

        int countField = dbfData.getFieldCount();
        char[] fieldType = dbfData.getFieldType();
        int[] fieldLength = dbfData.getFieldLength();
        int[] fieldDecimalLength = dbfData.getDecimalLength();

        // One entry per book output column: 122 main plus 6 old-version columns, 128 in all. -1
        // marks an unresolved entry so the check below can catch it.
        int[] bookColumnForOutput = new int[COUNT_CSV_BOOK_MAIN + COUNT_CSV_BOOK_OLD];
        for (int b=0; b<bookColumnForOutput.length; b++) {
            bookColumnForOutput[b] = -1;
        }

        bookColumnForOutput[0] = dbfData.getColumnIndex("市町村番号");
        bookColumnForOutput[1] = dbfData.getColumnIndex("林班番号");
        bookColumnForOutput[2] = dbfData.getColumnIndex("小班番号");
        bookColumnForOutput[3] = dbfData.getColumnIndex("施業本番");
        bookColumnForOutput[4] = dbfData.getColumnIndex("施業枝番");
        bookColumnForOutput[5] = dbfData.getColumnIndex("計画区");
        // Output columns 6 to 121 are taken as the attributes that directly follow the
        // planning-area attribute in DBF order; if that attribute is at index 10, columns 6..121
        // map to 11..126. The old-version entries 122..127 are then looked up by name.
        for (int b=6, a=5; b<COUNT_CSV_BOOK_MAIN; b++, a++) {
            bookColumnForOutput[b] = bookColumnForOutput[a] + 1;
        }
        bookColumnForOutput[bookColumnForOutput.length-6] = dbfData.getColumnIndex("旧市町村CD");
        bookColumnForOutput[bookColumnForOutput.length-5] = dbfData.getColumnIndex("旧林班");
        bookColumnForOutput[bookColumnForOutput.length-4] = dbfData.getColumnIndex("旧小班");
        bookColumnForOutput[bookColumnForOutput.length-3] = dbfData.getColumnIndex("旧施業");
        bookColumnForOutput[bookColumnForOutput.length-2] = dbfData.getColumnIndex("旧施業枝番");
        bookColumnForOutput[bookColumnForOutput.length-1] = dbfData.getColumnIndex("施業地籍区");
        // Any entry still below zero aborts this file before any stream is opened; the message
        // counts columns from 1.
        for (int b=0; b<bookColumnForOutput.length; b++) {
            if (bookColumnForOutput[b] < 0) {
                landReport.report(Reportable.WARNING,   //レベル
                                  "森林簿の" + (b+1) + "列の属性が特定できません");      //メッセージ
                return;
            }
        }

        // Same scheme for the owner table: 14 main plus 5 old-version columns, 19 entries.
        int[] ownerColumnForOutput = new int[COUNT_CSV_OWNER_MAIN + COUNT_CSV_OWNER_OLD];
        for (int o=0; o<ownerColumnForOutput.length; o++) {
            ownerColumnForOutput[o] = -1;
        }

        ownerColumnForOutput[0] = dbfData.getColumnIndex("市町村番号");
        ownerColumnForOutput[1] = dbfData.getColumnIndex("林班番号");
        ownerColumnForOutput[2] = dbfData.getColumnIndex("小班番号");
        ownerColumnForOutput[3] = dbfData.getColumnIndex("施業本番");
        ownerColumnForOutput[4] = dbfData.getColumnIndex("施業枝番");
        ownerColumnForOutput[5] = dbfData.getColumnIndex("住所コード");
        // Columns 6..13 follow the address-code attribute in DBF order; with that attribute at 30
        // they map to 31..38, and entries 14..18 are looked up by name.
        for (int o=6, a=5; o<COUNT_CSV_OWNER_MAIN; o++, a++) {
            ownerColumnForOutput[o] = ownerColumnForOutput[a] + 1;
        }
        ownerColumnForOutput[ownerColumnForOutput.length-5] = dbfData.getColumnIndex("旧市町村CD");
        ownerColumnForOutput[ownerColumnForOutput.length-4] = dbfData.getColumnIndex("旧林班");
        ownerColumnForOutput[ownerColumnForOutput.length-3] = dbfData.getColumnIndex("旧小班");
        ownerColumnForOutput[ownerColumnForOutput.length-2] = dbfData.getColumnIndex("旧施業");
        ownerColumnForOutput[ownerColumnForOutput.length-1] = dbfData.getColumnIndex("旧施業枝番");
        for (int o=0; o<ownerColumnForOutput.length; o++) {
            if (ownerColumnForOutput[o] < 0) {
                landReport.report(Reportable.WARNING,   //レベル
                                  "森林所有者の" + (o+1) + "列の属性が特定できません");      //メッセージ
                return;
            }
        }

        try {
            FileOutputStream fosBook = new FileOutputStream(fileOutputCsvBook);
            FileOutputStream fosSlkBook = new FileOutputStream(fileOutputSlkBook);

            FileOutputStream fosOwner = new FileOutputStream(fileOutputCsvOwner);
            FileOutputStream fosSlkOwner = new FileOutputStream(fileOutputSlkOwner);

            BufferedOutputStream bosBook = new BufferedOutputStream(fosBook);
            BufferedOutputStream bosSlkBook = new BufferedOutputStream(fosSlkBook);

            BufferedOutputStream bosOwner = new BufferedOutputStream(fosOwner);
            BufferedOutputStream bosSlkOwner = new BufferedOutputStream(fosSlkOwner);

            PrintStream psBook = new PrintStream(bosBook);
            PrintStream psSlkBook = new PrintStream(bosSlkBook);

            PrintStream psOwner = new PrintStream(bosOwner);
            PrintStream psSlkOwner = new PrintStream(bosSlkOwner);

            // Each SLK file begins with this ID record; SLKWriteUtil.writeEnd closes it after all
            // rows.
            SLKWriteUtil.writeID(psSlkBook, "WelraTro3D-SHP-D");
            SLKWriteUtil.writeID(psSlkOwner, "WelraTro3D-SHP-D");
            // The record index is passed as the row, so CSV row s and SLK row s describe the same
            // record.
            for (int s=0; s<shpRecords.length; s++) {
                writeRecord(s, shpRecords[s], 
                            countField, fieldType, fieldLength, fieldDecimalLength, 
                            dataCSVBook, dataCSVOwner,
                            bookColumnForOutput, ownerColumnForOutput,
                            psBook, psSlkBook, psOwner, psSlkOwner,
                            newShpDataOutput, info);
            }
            //SLKデータ・ファイルを閉じる。
            SLKWriteUtil.writeEnd(psSlkBook);
            SLKWriteUtil.writeEnd(psSlkOwner);
            // Closing each PrintStream flushes its buffer and closes the underlying file stream.
            psBook.close();
            psSlkBook.close();
            psOwner.close();
            psSlkOwner.close();
            landReport.report(Reportable.REPORT,   //レベル
                              fileOutputCsvBook.getAbsolutePath() + "を保存しました"); //メッセージ
            landReport.report(Reportable.REPORT,   //レベル
                              fileOutputCsvOwner.getAbsolutePath() + "を保存しました"); //メッセージ
        } catch (FileNotFoundException fnfe) {
            landReport.report(Reportable.WARNING,   //レベル
                              fileOutputCsvBook.getAbsolutePath() + "を開くことができません");      //メッセージ
            return;
        } catch (IOException ioe) {
            landReport.report(Reportable.WARNING,   //レベル
                              fileOutputCsvBook.getAbsolutePath() + "の書き出しでエラーが発生しました");      //メッセージ
            return;
        }
        
        //SHPファイルを保存
        SHPWriteUtil.writeShpPoly(newShpDataOutput.getFullName(),
                                      newShpDataOutput,
                                      0, -1, false,
                                      landReport,
                                      false);
        landReport.report(Reportable.REPORT,   //レベル
                          newShpDataOutput.getFullName() + "を保存しました"
                              + " レコード数=" + newShpDataOutput.getRecordSize()); //メッセージ
    }
    
    /**
     * Writes one source record to all outputs: a copy into the new shapefile, then one book row
     * and one owner row, each to both CSV and SLK. Every CSV field is followed by a comma, so a
     * 128-column book row ends in a comma. An empty or null value leaves only the comma and writes
     * no SLK cell.
     */
    private void writeRecord(int row,
                             SHPRecord shpRecord,
                             int countField,
                             char[] fieldType,
                             int[] fieldLength,
                             int[] fieldDecimalLength,
                             CSVData dataCSVBook,
                             CSVData dataCSVOwner,
                             int[] bookColumnForOutput,
                             int[] ownerColumnForOutput,
                             PrintStream psBook,
                             PrintStream psSlkBook,
                             PrintStream psOwner,
                             PrintStream psSlkOwner,
                             SHPData newShpDataOutput,
                             CheckInfo info) {
        appMediator.getLandReport();
        //形状データをコピー
        SHPRecord newShpRecord = newShpDataOutput.createNewRecord();
        SHPElem[] shpElems = shpRecord.getShpElemsAlive();
        for (int e=0; e<shpElems.length; e++) {
            Polyline3d polyline = ((SHPPolyline) shpElems[e]).createPolyline3d();
            SHPPolyline newPoly = new SHPPolyline(polyline, true, true, newShpRecord);
            newShpRecord.addElement(newPoly);
        }
        newShpDataOutput.addRecord(newShpRecord);
        // Numbered after being added, so record numbers run from 1 in output order.
        newShpRecord.setRecordNumber(newShpDataOutput.size());
        // Copies the attribute values; the new data set declares only the first SHP_FIELD_COUNT
        // fields.
        newShpRecord.copyAttribute(shpRecord);

        String str;
        
        // c is the DBF index for output column b, so type and length come from the source field,
        // while the padding rule comes from row b of the book definition CSV.
        for (int b=0; b<bookColumnForOutput.length; b++) {
            int c = bookColumnForOutput[b];
            str = shpRecord.getAttributeString(c);
            if (str != null && str.length() > 0) {
                switch (fieldType[c]) {
                    case 'C' :
                        // Padding applies only when the definition asks for it and the value
                        // parses as an integer; the field length sets the width. In the book CSV
                        // the padded value is wrapped in double quotes, while the SLK cell gets it
                        // without quotes.
                        int padding = isZeroPadding(b, dataCSVBook);
                        if ((padding == 1 || (padding == 2 && str.length() > 0)) && StringUtil.isIntegerNumber(str)) {
                            String fmtStr = Fmt.fmtZero(StringUtil.parseInt(str), fieldLength[c]);
                            SLKWriteUtil.writeCell(psSlkBook, row, b, fmtStr);
                            str = "\"" + fmtStr + "\"";
                        } else {
                            SLKWriteUtil.writeCell(psSlkBook, row, b, str);
                        }
                        break;
                    // Numeric fields become integer cells when integer-like (spaces allowed);
                    // otherwise they become decimal cells using the field's decimal length when
                    // they contain a dot, and text cells in any other case.
                    case 'N' :
                        if (StringUtil.isIntegerNumberWithSpace(str)) {
                            SLKWriteUtil.writeCell(psSlkBook, row, b, StringUtil.parseInt(str));
                        } else if (StringUtil.isFloatNumberWithDot(str)) {
                            SLKWriteUtil.writeCell(psSlkBook, row, b, StringUtil.parseDouble(str), fieldDecimalLength[c]);
                        } else {
                            SLKWriteUtil.writeCell(psSlkBook, row, b, str);
                        }
                        break;
                    // Float fields are always parsed as double.
                    case 'F' :
                        SLKWriteUtil.writeCell(psSlkBook, row, b, StringUtil.parseDouble(str), fieldDecimalLength[c]);
                        break;
                    // Unknown field types are logged and written as text.
                    default:
                        ErrorLog.println("ForestKouchiShpCsvAction::process4 fieldTypeOrg=" + fieldType[c] );
                        SLKWriteUtil.writeCell(psSlkBook, row, b, str);
                }
                // The CSV gets the raw text, or the quoted padded form from the 'C' branch.
                psBook.print(str);
            }
            psBook.print(',');
        }
        psBook.println();
        
        // Same steps for the owner table, with two differences: a padded value goes to the CSV
        // without quotes, and integer detection uses StringUtil.isInsideInteger.
        for (int o=0; o<ownerColumnForOutput.length; o++) {
            int c = ownerColumnForOutput[o];
            str = shpRecord.getAttributeString(c);
            if (str != null && str.length() > 0) {
                switch (fieldType[c]) {
                    case 'C':
                        int padding = isZeroPadding(o, dataCSVOwner);
                        if ((padding == 1 || (padding == 2 && str.length() > 0)) && StringUtil.isIntegerNumber(str)) {
                            str = Fmt.fmtZero(StringUtil.parseInt(str), fieldLength[c]);
                            SLKWriteUtil.writeCell(psSlkOwner, row, o, str);
                        } else {
                            SLKWriteUtil.writeCell(psSlkOwner, row, o, str);
                        }
                        break;
                    case 'N':
                        if (StringUtil.isInsideInteger(str)) {
                            SLKWriteUtil.writeCell(psSlkOwner, row, o, StringUtil.parseInt(str));
                        } else if (StringUtil.isFloatNumberWithDot(str)) {
                            SLKWriteUtil.writeCell(psSlkOwner, row, o, StringUtil.parseDouble(str), fieldDecimalLength[c]);
                        } else {
                            SLKWriteUtil.writeCell(psSlkOwner, row, o, str);
                        }
                        break;
                    case 'F':
                        SLKWriteUtil.writeCell(psSlkOwner, row, o, StringUtil.parseDouble(str), fieldDecimalLength[c]);
                        break;
                    default:
                        ErrorLog.println("ForestKouchiShpCsvAction::process4 fieldTypeOrg=" + fieldType[c] );
                        SLKWriteUtil.writeCell(psSlkOwner, row, o, str);
                }
                psOwner.print(str);
            }
            psOwner.print(',');
        }
        psOwner.println();
    }
    
    
	/**
	 * Builds an empty, editable data set whose field layout copies the source's first
	 * SHP_FIELD_COUNT fields; any further source fields are dropped. The loop assumes at least
	 * that many fields and throws ArrayIndexOutOfBoundsException with fewer.
	 */
	private SHPData createShpData(File fileOutput, SHPData orgShpData) {
        LandReport landReport = appMediator.getLandReport();
		DBFData orgDbfData = orgShpData.getDbfData();
		String[] fieldNames = orgDbfData.getFieldNames();
		char[] fieldType = orgDbfData.getFieldType();
		int[] fieldLength = orgDbfData.getFieldLength();
		int[] fieldDecimalLength = orgDbfData.getDecimalLength();
		int[] workAreaID = orgDbfData.getWorkAreaID();
		int[] mdxField = orgDbfData.getMdxField();
        String[] fieldNamesNew = new String[SHP_FIELD_COUNT];
        char[] fieldTypeNew = new char[SHP_FIELD_COUNT];
        int[] fieldLengthNew = new int[SHP_FIELD_COUNT];
        int[] fieldDecimalLengthNew = new int[SHP_FIELD_COUNT];
        int[] workAreaIDNew = new int[SHP_FIELD_COUNT];
        int[] mdxFieldNew = new int[SHP_FIELD_COUNT];
        // Fills new arrays, so the output definition shares no arrays with the source DBF.
        for (int i=0; i<SHP_FIELD_COUNT; i++) {
            fieldNamesNew[i] = fieldNames[i];
            fieldTypeNew[i] = fieldType[i];
            fieldLengthNew[i] = fieldLength[i];
            fieldDecimalLengthNew[i] = fieldDecimalLength[i];
            workAreaIDNew[i] = workAreaID[i];
            mdxFieldNew[i] = mdxField[i];
        }
		SHPData shpData = new SHPData(5,
                                      fileOutput.getName(),
                                      fileOutput.getAbsolutePath(),
                                      fieldNamesNew,
                                      fieldTypeNew,
                                      fieldLengthNew,
                                      fieldDecimalLengthNew,
                                      workAreaIDNew,
                                      mdxFieldNew,
                                      landReport);
        // Made editable here because writeRecord later adds records to it.
        shpData.setEditable();
		return shpData;
	}

    /**
     * CSVデータの指定行のゼロパディング指定の種別を返す
     * @param column  行
     * @param data  CSVデータ
     * @return  0:指定なし, 1:ゼロパディング, 2:空白かゼロパディング
     */
    private int isZeroPadding(int column, CSVData data) {
        // column is an output column index used as a row of the definition CSV, and the mode is
        // read from that row's column COLUMN_ZERO_PADDING. A missing row, a row that is too short,
        // or a blank value gives 0; for example, with only 3 rows, output column 5 gives 0.
        if (data.getRowCount() <= column) return 0;
        if (data.getColumnCount(column) <= COLUMN_ZERO_PADDING) return 0;
        String str = data.getString(column, COLUMN_ZERO_PADDING);
        if (str == null || str.length() <= 0) return 0;
        // Only an exact match gives 2; any other text, including the same words with extra spaces,
        // gives 1.
        if (str.compareTo(EMPTY_ZERO_PADDING) == 0) return 2;
        return 1;
    }
}
