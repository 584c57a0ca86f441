/*
 * Converts every shapefile in a chosen folder into a CSV table, a matching SLK spreadsheet and a
 * new shapefile, all started from a Swing menu action. actionPerformed shows a reusable dialog
 * that collects the folders and the definition CSV, then spawn starts a worker thread. That thread
 * calls runWithCursor, which wraps processAll with a wait cursor, a progress monitor and an
 * out-of-memory handler. processAll reports the start and end, publishes the CheckInfo unless the
 * run was cancelled, and redraws; processFolder validates the folders, reads the definition CSV
 * once and passes each readable shapefile to processShpFile. processShpFile maps 107 output
 * columns onto DBF fields, writes the CSV header, and calls processRecord for each live record to
 * emit one CSV row, its SLK cells and one copied record in the output shapefile. The inherited
 * measureCanceled flag is checked between files, and measureProcessDone is set when the worker
 * finishes.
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

/*******************************************************************************
 * 森林SHPコンバート
 * 秋田県SHP→CSVコンバート
 */
public class ForestAkitaShpCsvAction extends MeasurableAction {

    /***************************************************************************
     * メニュー名
     **************************************************************************/
    static final String MENU_NAME = "秋田県小班SHP-CSV";

    /***************************************************************************
     * 入力SHPフィールド数
     **************************************************************************/
    private static final int SHP_FIELD_COUNT = 9;

    /***************************************************************************
     * 現行Book21項目数
     **************************************************************************/
    private static final int COUNT_CSV_BOOK_MAIN = 101;

    /***************************************************************************
     * 旧Book21項目数
     **************************************************************************/
    private static final int COUNT_CSV_BOOK_OLD = 6;

    /***************************************************************************
     * 定義CSV列長
     **************************************************************************/
    final static int COLUMN_FIELD_LENGTH = 2;

    /***************************************************************************
     * ゼロパディング有無
     **************************************************************************/
    final static int COLUMN_ZERO_PADDING = 4;

    /***************************************************************************
     * アプリケーションメディエータ
     **************************************************************************/
    private AppMediator appMediator;

    /***************************************************************************
     * 森林SHPコンバートダイアログ
     **************************************************************************/
    private ForestAkitaShpCsvDialog forestAkitaShpCsvDialog;

    /***************************************************************************
     * 連続ID番号
     **************************************************************************/
    private int consecutive;

    /***************************************************************************
     * インスタンス生成
     **************************************************************************/
    public ForestAkitaShpCsvAction(AppMediator appMediator) {

        // The menu label is MENU_NAME followed by an ellipsis; reports, the status bar and the
        // dialog title use MENU_NAME alone.
        super("秋田県小班SHP-CSV...");
        // The mediator is the only route to the frame, report panel, status bar and drawing calls
        // that every other method uses.
        this.appMediator = appMediator;
    }

    /***************************************************************************
     * イベント実行
     **************************************************************************/
    @Override
    public void actionPerformed(ActionEvent event) {

        //初期化
        super.measureInitialize();

        //報告パネル2
        appMediator.popReportPanel();

        //地籍フレーム
        LandFrame landFrame = appMediator.getLandFrame();

        //ダイアログ新規作成
        if (forestAkitaShpCsvDialog == null) {

            //新規作成
            forestAkitaShpCsvDialog = 
                new ForestAkitaShpCsvDialog(MENU_NAME, appMediator, landFrame);

            //初期化
            forestAkitaShpCsvDialog.initialize();

            //最適化
            forestAkitaShpCsvDialog.pack();

            //画面中央
            forestAkitaShpCsvDialog.setLocationToCenter(landFrame);

        //既存初期化
        } else {

            //初期化
            forestAkitaShpCsvDialog.initialize();
        }

        //ダイアログ表示
        forestAkitaShpCsvDialog.show();

        //実行判定
        if (!forestAkitaShpCsvDialog.isOK()) {

            // Cancelling the dialog ends here, before the status bar is cleared or a worker thread
            // starts; only measureInitialize has run by this point.
            return;
        }

        //ステータスバー
        appMediator.messageToStatusbar(null);

        //処理拡散
        spawn();
    }

    /***************************************************************************
     * 処理拡散
     **************************************************************************/
    private void spawn() {

        //インスタンス生成
        Runnable runnable = new Runnable() {

            //処理
            @Override
            public void run() {

                // Runs on the new thread, so the event handler returns at once while the
                // conversion goes on in the background.
                runWithCursor();
            }
        };

        //拡散
        new Thread(runnable).start();
    }

    /***************************************************************************
     * 処理本体
     **************************************************************************/
    private void runWithCursor() {

        //地籍フレーム
        LandFrame landFrame = appMediator.getLandFrame();

        //カーソル
        Cursor cursor = landFrame.getCursor();

        //カーソル待機
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        //進行モニタ
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

        // Only OutOfMemoryError is caught, and it is reported as a failed run; in every case the
        // finally block restores the cursor captured before the wait cursor and sets
        // measureProcessDone.
        try {
            //全体
            processAll();

        //メモリ不足
        } catch (OutOfMemoryError e) {

            //スタックトレース
            e.printStackTrace();

            //ガベージコレクション実行
            System.gc();

            //地籍報告
            LandReport landReport = appMediator.getLandReport();

            //エラー報告
            landReport.report(Reportable.WARNING, 
                "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            // A separator entry closes the failure report, as the separator written by processAll
            // closes a completed run.
            landReport.report(Reportable.SEPARATOR, null);

            //警告ダイアログ
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        //終了
        } finally {

            //カーソル復帰
            landFrame.setCursor(cursor);

            //処理終了
            super.measureProcessDone = true;
        }
    }

    /***************************************************************************
     * 全体処理
     **************************************************************************/
    private void processAll() {

        //計測
        Performance performance = new Performance();

        //地籍報告
        LandReport landReport = appMediator.getLandReport();

        //開始報告
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

        //ステータスバー
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        //チェック情報生成
        CheckInfo info = new CheckInfo(1000);

        //インプットフォルダ
        processFolder(info);

        //中断判定
        if (measureCanceled) {

            //キャンセル
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");

        //正常終了
        } else {

            //チェック情報
            appMediator.setCheckInfoChecked2(null);

            //チェック情報1
            appMediator.setCheckInfoChecked1(info, MENU_NAME);

            //エラーあり
            if (info.size() > 0) {

                //座標リストパネル1
                appMediator.popCoordListPanelChecked1();
            }
        }

        //更新
        appMediator.updateDraw();

        //再描画
        appMediator.draw2D();

        //経過報告
        performance.report(landReport);

        //終了報告
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");

        //メモリ情報
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        //ステータスバー
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        //画面位置の調整(適時)
        appMediator.showReportLastRow();
    }

    /***************************************************************************
     * インプットフォルダ
     **************************************************************************/
    private void processFolder(CheckInfo info) {

        //地籍報告
        LandReport landReport = appMediator.getLandReport();

        //入力SHPフォルダ
        String inputFolderShp = forestAkitaShpCsvDialog.getInputFolderShp();

        //入力SHPフォルダ
        File inputDir = new File(inputFolderShp);

        //有無
        if (!inputDir.exists()) {

            // Each folder check below stops the whole run with a warning but does not set
            // measureCanceled, so processAll still takes its normal-completion branch and
            // publishes the CheckInfo.
            landReport.report(Reportable.WARNING,
                "フォルダ" + inputFolderShp +  "がありません");
            return;
        }

        //フォルダ内ファイル
        File[] inputFiles = inputDir.listFiles();

        //有無
        if (inputFiles == null || inputFiles.length == 0) {

            // listFiles returns null when the path is not a directory or cannot be read, so a
            // plain file chosen as the input folder ends up here too.
            landReport.report(Reportable.WARNING, 
                "フォルダ" + inputFolderShp +  "にはファイルがありません");
            return;
        }

        //インプットSHPファイルリスト
        ArrayList list = new ArrayList(inputFiles.length);

        //フォルダ内の全ファイル処理
        for (int i = 0; i < inputFiles.length; i++) {

            //拡張子チェック
            if (!StringUtil.isSameExtension(inputFiles[i].getName(), ".shp")) {

                // Every other file in the folder, including the shapefile's companion files, is
                // left out of the list.
                continue;
            }

            //リストに加える
            list.add(inputFiles[i]);
        }

        //インプットSHPファイル数
        int size = list.size();

        //ファイル無し
        if (size == 0) {

            // Reached when the folder holds files but none of them has the .shp extension.
            landReport.report(Reportable.WARNING, 
                "フォルダ" + inputFolderShp + 
                    "にはシェープファイルがありません");
            return;
        }

        //アウトプットSHPフォルダ
        String outputFolderShp = forestAkitaShpCsvDialog.getOutputFolderShp();

        //アウトプットSHPフォルダ
        File outputShpDir = new File(outputFolderShp);

        //有無
        if (!outputShpDir.exists()) {

            // The output folders are checked only for existence and are never created, and both
            // must exist before any shapefile is read.
            landReport.report(Reportable.WARNING, 
                "フォルダ" + outputFolderShp +  "がありません");
            return;
        }

        //アウトプットCSVフォルダ
        String outputFolderBook = forestAkitaShpCsvDialog.getOutputFolderBook();

        //アウトプットCSVフォルダ
        File outputBookDir = new File(outputFolderBook);

        //有無
        if (!outputBookDir.exists()) {

            landReport.report(Reportable.WARNING, 
                "フォルダ" + outputFolderBook +  "がありません");
            return;
        }

        //定義CSVファイル
        File defCsvFile = new File(forestAkitaShpCsvDialog.getDefCsvBook());

        //定義Book21
        CSVData csvData = new CSVData();

        //読込
        if (!csvData.readCsvFile(defCsvFile.getAbsolutePath(),
            defCsvFile.getName(), landReport)) {

            // A failed read of the definition CSV stops the run before any shapefile is opened; on
            // success the same CSVData serves every shapefile.
            return;
        }

        //インプットSHPファイル処理
        for (int i = 0; i < size; i++) {

            // Files come in the order listFiles returned them, which Java does not guarantee; a
            // null result means the file could not be read, so it is skipped and the loop moves
            // on.
            SHPData shpData = SHPReadAction.readShpFile((File)list.get(i),
                appMediator);

            //読込判定
            if (shpData != null) {

                //SHPファイル処理
                processShpFile(shpData, csvData, outputShpDir,
                    outputBookDir, info);
            }

            //中断判定
            if (measureCanceled) {

                // Cancellation is checked only between files, so a file that is already being
                // converted is finished before the loop stops.
                return;
            }
        }
    }

    /***************************************************************************
     * Shpファイル処理
     **************************************************************************/
    private void processShpFile(SHPData shpData, CSVData csvData,
        File outputShpDir, File outputBookDir, CheckInfo info) {

        //地籍報告
        LandReport landReport = appMediator.getLandReport();

        //生レコード
        SHPRecord[] recordArrayAlive = shpData.getRecordArrayAlive();

        //nullチェック
        if (recordArrayAlive == null) {

            // Without live records nothing is written for this file, not even an empty CSV.
            return;
        }

        //DBFデータ
        DBFData dbfData = shpData.getDbfData();

        //フィールド存在チェック
        if (!dbfData.hasFieldName("uCityCode")) {

            //エラー報告
            landReport.report(Reportable.WARNING, 
                shpData.getFullName() + "には属性「uCityCode」がありません");
            // Each missing required field skips only this shapefile; processFolder then continues
            // with the next one.
            return;
        }

        //フィールド存在チェック
        if (!dbfData.hasFieldName("uGroup1")) {

            //エラー報告
            landReport.report(Reportable.WARNING, 
                shpData.getFullName() + "には属性「uGroup1」がありません");
            return;
        }

        //フィールド存在チェック
        if (!dbfData.hasFieldName("uGroup3")) {

            //エラー報告
            landReport.report(Reportable.WARNING, 
                shpData.getFullName() + "には属性「uGroup3」がありません");
            return;
        }

        //フィールド存在チェック
        if (!dbfData.hasFieldName("uGroup4")) {

            //エラー報告
            landReport.report(Reportable.WARNING, 
                shpData.getFullName() + "には属性「uGroup4」がありません");
            return;
        }

        //アウトプットSHPファイル
        File shpFile = new File(outputShpDir, shpData.getFileName());

        //SHPデータ新規作成
        SHPData outData = createShpData(shpFile, shpData);

        //チェック
        if (outData == null) {

            return;
        }

        //CSVファイル
        File csvFile = new File(outputBookDir,
            StringUtil.getBodyName(shpData.getFileName()) + ".csv");

        //SLKファイル
        File slkFile = new File(outputBookDir,
            StringUtil.getBodyName(shpData.getFileName()) + ".slk");


        //フィールド数
        int fieldCount = dbfData.getFieldCount();

        //属性形式
        char[] fieldType = dbfData.getFieldType();

        //属性長
        int[] fieldLength = dbfData.getFieldLength();

        //小数部長
        int[] decimalLength = dbfData.getDecimalLength();

        //カラム突合表
        int columnMap[] = new int[COUNT_CSV_BOOK_MAIN + COUNT_CSV_BOOK_OLD];

        //初期化
        for (int i = 0; i < columnMap.length; i++) {

            //マップ初期化
            columnMap[i] = -1;
        }

        //カラム突合
        {
            //先頭3列はSHPの固定位置の属性
            columnMap[0] = SHP_FIELD_COUNT;
            // Output columns 0 to 2 take the DBF fields at positions 9, 10 and 11, the ones right
            // after the nine field definitions copied into the output shapefile.
            columnMap[1] = SHP_FIELD_COUNT + 1;
            // Columns 7 to 106 are mapped by position alone as i + 9, so column 7 reads field 16
            // and column 106 reads field 115; the source DBF is expected to hold those fields in
            // that order.
            columnMap[2] = SHP_FIELD_COUNT + 2;

            //uCityCode
            columnMap[3] = dbfData.getColumnIndex("uCityCode");

            //uGroup1
            columnMap[4] = dbfData.getColumnIndex("uGroup1");

            //uGroup3
            columnMap[5] = dbfData.getColumnIndex("uGroup3");

            //uGroup4
            columnMap[6] = dbfData.getColumnIndex("uGroup4");

            //属性値置換
            for (int i = 7; i < COUNT_CSV_BOOK_MAIN + COUNT_CSV_BOOK_OLD; i++) {

                //シェープは9項目から
                columnMap[i] = i + SHP_FIELD_COUNT;
            }
        }

        //カラムチェック
        for (int i = 0; i < columnMap.length; i++) {

            //負数チェック
            if (columnMap[i] < 0) {

                //エラー
                landReport.report(Reportable.WARNING, 
                    "森林マスタの" + (i + 1) + "列の属性が特定できません");
                // Only columns 3 to 6 can be negative here, because the others are computed from 9
                // upward; the message counts columns from 1, so a missing uGroup1 index is
                // reported as column 5.
                return;
            }
        }

        //地籍データWriter
        try {

            //ファイルストリーム
            FileOutputStream csvFileStream = new FileOutputStream(csvFile);
            // Both outputs take the shapefile's base name in the CSV folder, so a.shp gives a.csv
            // and a.slk; FileOutputStream truncates any existing files with those names.
            FileOutputStream slkFileStream = new FileOutputStream(slkFile);

            //出力ストリーム
            BufferedOutputStream csvBuffer =
                new BufferedOutputStream(csvFileStream);
            BufferedOutputStream slkBuffer =
                new BufferedOutputStream(slkFileStream);

            //印刷出力
            PrintStream csvOut = new PrintStream(csvBuffer);
            // The SLK ID record is written first and writeEnd comes last, with every cell from
            // processRecord written in between.
            PrintStream slkOut = new PrintStream(slkBuffer);

            //ID
            SLKWriteUtil.writeID(slkOut, "WelraTro3D-SHP-D");

            //ヘッダー
            csvOut.print(
                "計画区," +
                "事務所," +
                "郡," +
                "市町村," +
                "林班," +
                "本番," +
                "枝番," +
                "旧市町村," +
                "森林異動," +
                "図面番号," +
                "メッシュ番号," +
                "所在地大字," +
                "所在地字," +
                "地番親番," +
                "地番枝番," +
                "所有者コード," +
                "所有者同姓同名," +
                "所有者氏名," +
                "所有者在不在," +
                "所有形態森林," +
                "所有形態土地," +
                "全体面積," +
                "現況第一樹種コード," +
                "現況第一樹種林種," +
                "現況第一樹種植林年," +
                "現況第一樹種林齢," +
                "現況第一樹種令級," +
                "現況第一樹種歩合," +
                "現況第一樹種面積," +
                "現況第一樹種材積," +
                "現況第一樹種成長量," +
                "現況第一樹種施業方法," +
                "現況第一樹種層区分," +
                "現況第一樹種樹高," +
                "現況第二樹種コード," +
                "現況第二樹種林種," +
                "現況第二樹種植林年," +
                "現況第二樹種林齢," +
                "現況第二樹種令級," +
                "現況第二樹種歩合," +
                "現況第二樹種面積," +
                "現況第二樹種材積," +
                "現況第二樹種成長量," +
                "現況第二樹種施業方法," +
                "現況第二樹種層区分," +
                "現況第二樹種樹高," +
                "地位級," +
                "地利級," +
                "立地級," +
                "疎密度," +
                "伐採方法," +
                "施業特定林分第一," +
                "施業特定林分第二," +
                "施業特定林分特定保安林," +
                "改良森林," +
                "制普," +
                "制限林保安林1," +
                "制限林保安林2," +
                "制限林公園," +
                "制限林その他1," +
                "制限林その他2," +
                "制限林その他3," +
                "普通林都市計画," +
                "普通林農業," +
                "普通林公園," +
                "普通林自然環境," +
                "普通林鳥獣保護," +
                "普通林地すべり," +
                "普通林その他1," +
                "普通林その他2," +
                "木材生産," +
                "水源かん養," +
                "山地災害防止," +
                "保健保全," +
                "生活環境保全," +
                "道路条件種別," +
                "道路距離," +
                "施業種類," +
                "属人事務所," +
                "属人年度," +
                "属人番号," +
                "属地事務所," +
                "属地年度," +
                "属地番号," +
                "間伐年度," +
                "要間伐森林," +
                "調査分類," +
                "代表地番," +
                "メッシュ標高," +
                "メッシュ傾斜," +
                "メッシュ土壌," +
                "作成区分," +
                "分収林," +
                "更新年月日," +
                "更新方法," +
                "保健機能," +
                "林地開発," +
                "推進方向," +
                "伐採年度," +
                "メモ欄," +
                "松くい虫対策対象森林");

            // The leading comma separates the 101 current column names from the six old-data
            // names, so the header holds 107 names with no trailing comma; each data row from
            // processRecord ends with a comma after its last value.
            csvOut.println(
                "," +
                "旧データ市町村," +
                "旧データ林班," +
                "旧データ本番," +
                "旧データ枝番," +
                "旧データ所有者名," +
                "小班_地籍区分"
            );

            //全レコード処理
            for (int i = 0; i < recordArrayAlive.length; i++) {

                //レコード処理
                processRecord(i, recordArrayAlive[i], fieldCount,
                    fieldType, fieldLength, decimalLength, csvData, columnMap,
                    csvOut, slkOut, outData, info);
            }

            //エンド
            SLKWriteUtil.writeEnd(slkOut);

            //Writer閉鎖
            csvOut.close();
            // Closing the PrintStreams flushes their buffers and closes the underlying files, and
            // this happens only when no exception was thrown.
            slkOut.close();

            //報告
            landReport.report(Reportable.REPORT,
                csvFile.getAbsolutePath() + "を保存しました");

        //ファイルなし
        } catch (FileNotFoundException e) {

            // FileNotFoundException is caught before IOException because it is a subclass, and
            // Java rejects a catch clause that an earlier clause already covers.
            landReport.report(Reportable.WARNING,
                csvFile.getAbsolutePath() + "を開くことができません");
            // Returning here also skips writing the output shapefile, so that file is saved only
            // after the CSV and SLK were written without an exception.
            return;

        //入出力例外
        } catch (IOException e) {

            landReport.report(Reportable.WARNING,
                csvFile.getAbsolutePath() + "の書き出しでエラーが発生しました");
            return;
        }

        //シェープファイルWriter
        SHPWriteUtil.writeShpPoly(outData.getFullName(), outData, 0, -1,
            false, landReport, false);

        //報告
        landReport.report(Reportable.REPORT, outData.getFullName() +
            "を保存しました レコード数=" + outData.getRecordSize());
    }

    /***************************************************************************
     * CSVレコード処理
     **************************************************************************/
    private void processRecord(int rowIndex,
        ixdefen.file.shp.SHPRecord record, int fieldCount,
        char[] fieldType, int[] fieldLength, int[] decimalLength,
        CSVData csvData, int[] columnMap,
        PrintStream csvOut, PrintStream slkOut,
        SHPData outData, CheckInfo info) {

        //地籍報告
        appMediator.getLandReport();

        //シェープレコード生成
        SHPRecord record1 = outData.createNewRecord();

        //SHP要素配列
        SHPElem[] shpElemsAlive = record.getShpElemsAlive();

        //全要素走査
        for (int i = 0; i < shpElemsAlive.length; i++) {

            //3D線分
            Polyline3d polyline3d = 
                ((SHPPolyline)shpElemsAlive[i]).createPolyline3d();

            //SHPポリライン新規生成
            SHPPolyline shpPoly = new SHPPolyline(
                polyline3d, true, true, record1);

            //レコードにセット
            record1.addElement(shpPoly);
        }

        //SHPデータに加える
        outData.addRecord(record1);

        //レコード番号
        record1.setRecordNumber(outData.size());

        //新レコードにコピー
        record1.copyAttribute(record);

        //地番枝番
        int eda = record.getDbfData().getColumnIndex("地番枝番");

        //全カラム処理
        for (int i = 0; i < columnMap.length; i++) {

            //カラム
            int column = columnMap[i];

            //属性値
            String value = record.getAttributeString(column);

            //非NULL
            if (value != null) {

                //属性型
                char fieldTypeOrg = fieldType[column];

                //小数点付き浮動小数は数値型に変更
                if (fieldTypeOrg == 'F' &&
                    StringUtil.isFloatNumberWithDot(value)) {

                    //数値型に変更
                    fieldTypeOrg = 'N';
                }

                //属性型により処理分岐
                switch (fieldTypeOrg) {

                //文字型
                case 'C':

                    //ゼロパディング
                    if (isZeroPadding(i, csvData)) {

                        //数値文字列
                        if (StringUtil.isIntegerNumber(value)) {

                            //数値化
                            int number =
                                StringUtil.parseInt(value);

                            //地番枝番
                            if (column == eda) {

                                //枝番は0判定
                                if (number <= 0) {

                                    //文字列は空文字列
                                    value = "";
                                    // For the 地番枝番 column, a zero or negative number breaks out of
                                    // the whole switch, not just the if, so the CSV cell is left
                                    // empty and no SLK cell is written; eda comes from the
                                    // record's own DBF, and since every mapped column is
                                    // non-negative, a negative eda never matches.
                                    break;
                                }
                            }

                            //文字列
                            String valueLong = Fmt.fmtZero(number,
                                getFieldLength(i, csvData));

                            //SLK出力
                            SLKWriteUtil.writeCell(slkOut, rowIndex, i, valueLong);

                            //long書き込み
                            value = "\"" + valueLong + "\"";

                        //数値文字列以外
                        } else {

                            //SLK出力
                            SLKWriteUtil.writeCell(slkOut, rowIndex, i, value);
                        }

                    //ゼロパディングなし時は文字書き込み
                    } else {

                        //SLK出力
                        SLKWriteUtil.writeCell(slkOut, rowIndex, i, value);
                    }
                    // Text that is not zero-padded, or is not an integer, reaches the CSV unquoted
                    // and unchanged, and the SLK cell gets the same text.
                    break;

                //浮動小数型
                case 'F':

                    //ゼロパディングかつ数値文字列
                    if (isZeroPadding(i, csvData) &&
                        StringUtil.isIntegerNumber(value)) {

                        //数値化
                        int number = StringUtil.parseInt(value);

                        //地番枝番
                        if (column == eda) {

                            //枝番は0判定
                            if (number <= 0) {

                                //文字列は空文字列
                                value = "";
                                // Same rule as in the text case: a non-positive 地番枝番 leaves an
                                // empty CSV cell and writes no SLK cell.
                                break;
                            }
                        }

                        //文字列
                        String valueLong = Fmt.fmtZero(number,
                            getFieldLength(i, csvData));

                        //SLK出力
                        SLKWriteUtil.writeCell(slkOut, rowIndex, i, valueLong);

                        //long書き込み
                        value = "\"" + valueLong + "\"";
                        // Padded values are quoted in the CSV while the SLK cell gets the bare
                        // padded text; the width comes from getFieldLength for output column i,
                        // not from the DBF field length.
                        break;
                    }

                    //SLK出力(実数)
                    SLKWriteUtil.writeCell(slkOut, rowIndex, i,
                        StringUtil.parseDouble(value), decimalLength[column]);
                    // F values reaching this line carry no decimal point, because those with one
                    // were switched to 'N' above; a value such as "12" or an exponent form is
                    // written as a real number with the field's own decimalLength[column].
                    break;

                //数値型
                case 'N':

                    //ゼロパディングかつ数値文字列
                    if (isZeroPadding(i, csvData) &&
                        StringUtil.isIntegerNumber(value)) {

                        //数値化
                        int number = StringUtil.parseInt(value);

                        //地番枝番
                        if (column == eda) {

                            //枝番は0判定
                            if (number <= 0) {

                                //文字列は空文字列
                                value = "";
                                break;
                            }
                        }

                        //文字列
                        String valueLong = Fmt.fmtZero(number,
                            getFieldLength(i, csvData));

                        //SLK出力
                        SLKWriteUtil.writeCell(slkOut, rowIndex, i, valueLong);

                        //long書き込み
                        value = "\"" + valueLong + "\"";
                        // Padded N values are quoted exactly as in the F case, and this break
                        // skips the plain numeric output below.
                        break;
                    }

                    //数値文字列
                    if (StringUtil.isIntegerNumber(value)) {

                        //数値化
                        int number = StringUtil.parseInt(value);

                        //SLK出力
                        SLKWriteUtil.writeCell(slkOut, rowIndex, i, number);

                    //小数点付き浮動小数文字列
                    } else if (StringUtil.isFloatNumberWithDot(value) ||
                        StringUtil.isNumberExponent(value)) {

                        //実数化
                        double dValue = StringUtil.parseDouble(value);

                        //SLK出力(小数部2桁)
                        SLKWriteUtil.writeCell(slkOut, rowIndex, i,
                            dValue, 2);

                    //数値文字列以外は文字型
                    } else {

                        //SLK出力
                        SLKWriteUtil.writeCell(slkOut, rowIndex, i, value);
                    }
                    // Without padding, N values are typed by their text: "12" becomes an integer
                    // cell, while "3.456" or an exponent form becomes a real cell with two
                    // decimals, and anything else becomes a text cell; the CSV keeps the original
                    // text in all three cases.
                    break;

                // Field types other than C, F and N are logged with the class name and written to
                // both outputs as text.
                default:

                    //エラー報告
                    ErrorLog.println("ForestAkitaShpCsvAction::process4 fieldTypeOrg=" + fieldType[column]);

                    //文字型として出力
                    SLKWriteUtil.writeCell(slkOut, rowIndex, i, value);
                    // After any case the possibly rewritten value goes to the CSV; a null
                    // attribute skips the switch and both outputs, leaving just the separating
                    // comma.
                    break;
                }

                //CSV出力
                csvOut.print(value);
            }

            //カンマ区切り
            csvOut.print(',');
        }

        //改行
        csvOut.println();
    }

    /***************************************************************************
     * シェープ生成
     **************************************************************************/
    private SHPData createShpData(File outFile, SHPData srcData) {

        //地籍報告
        LandReport landReport = appMediator.getLandReport();

        //DBFデータ
        DBFData dbfData = srcData.getDbfData();

        //フィールド情報
        String[] fieldNames = dbfData.getFieldNames();
        // All six definition arrays are read from the source so that the first nine entries of
        // each can be copied below.
        char[]   fieldType = dbfData.getFieldType();
        int[]    fieldLength = dbfData.getFieldLength();
        int[]    decimalLength = dbfData.getDecimalLength();
        int[]    workAreaID = dbfData.getWorkAreaID();
        int[]    mdxField = dbfData.getMdxField();

        //項目情報
        String[] fieldNamesNew = new String[SHP_FIELD_COUNT];
        // The output shapefile keeps only the first SHP_FIELD_COUNT, nine, field definitions; the
        // other attributes reach only the CSV and SLK.
        char[]   fieldTypeNew = new char[SHP_FIELD_COUNT];
        int[]    fieldLengthNew = new int[SHP_FIELD_COUNT];
        int[]    decimalLengthNew = new int[SHP_FIELD_COUNT];
        int[]    workAreaIDNew = new int[SHP_FIELD_COUNT];
        int[]    mdxFieldNew = new int[SHP_FIELD_COUNT];

        //前半コピー
        for (int i = 0; i < SHP_FIELD_COUNT; i++) {

            // Indexes 0 to 8 must exist in every source array, so the source DBF needs at least
            // nine fields.
            fieldNamesNew[i] = fieldNames[i];
            fieldTypeNew[i] = fieldType[i];
            fieldLengthNew[i] = fieldLength[i];
            decimalLengthNew[i] = decimalLength[i];
            workAreaIDNew[i] = workAreaID[i];
            mdxFieldNew[i] = mdxField[i];
        }

        //SHPデータ新規作成
        SHPData newData = new SHPData(5, outFile.getName(),
            outFile.getAbsolutePath(), fieldNamesNew,
            fieldTypeNew, fieldLengthNew, decimalLengthNew,
            workAreaIDNew, mdxFieldNew, landReport);

        //編集状態
        newData.setEditable();

        // The new data starts empty and is marked editable; processShpFile fills it through
        // processRecord before SHPWriteUtil saves it.
        return newData;
    }

    /***************************************************************************
     * ゼロパディングされるべき属性判定
     **************************************************************************/
    private boolean isZeroPadding(int rowIndex, CSVData csvData) {

        //行数
        if (csvData.getRowCount() <= rowIndex) {

            //なし
            return false;
        }

        //カラム数
        int columnCount = csvData.getColumnCount(rowIndex);

        //カラム数
        if (columnCount <= COLUMN_ZERO_PADDING) {

            //なし
            return false;
        }

        //値取得
        String value = csvData.getString(rowIndex, COLUMN_ZERO_PADDING);

        //NULLまたは""は
        if (value == null || value.length() <= 0) {

            // rowIndex is the output column number, and that row of the definition CSV describes
            // the column; any non-empty text in its fifth cell turns padding on, so "0" counts as
            // yes just like "1".
            return false;
        }

        return true;
    }

    /***************************************************************************
     * フィールド長取得
     **************************************************************************/
    private int getFieldLength(int rowIndex, CSVData csvData) {

        //行数
        if (csvData.getRowCount() <= rowIndex) {

            //なし
            ErrorLog.println("ForestAkitaShpCsvAction::getFieldLength index=" + rowIndex);
            // Each fallback logs its reason and uses a width of 4.
            return 4;
        }

        //カラム数
        int columnCount = csvData.getColumnCount(rowIndex);

        //カラム数
        if (columnCount <= COLUMN_FIELD_LENGTH) {

            //なし
            ErrorLog.println("ForestAkitaShpCsvAction::getFieldLength short line");
            // A definition row with three or fewer cells has no width cell.
            return 4;
        }

        //値取得
        String value = csvData.getString(rowIndex, COLUMN_FIELD_LENGTH);

        //NULLまたは""は
        if (value == null || value.length() == 0) {

            //なし
            ErrorLog.println("ForestAkitaShpCsvAction::getFieldLength null string");
            return 4;
        }

        //数値判定
        if (!StringUtil.isIntegerNumber(value)) {

            //なし
            ErrorLog.println("ForestAkitaShpCsvAction::getFieldLength not integer [" + value + "]");
            // A non-integer entry such as "abc" also falls back to a width of 4.
            return 4;
        }

        // The third cell of the definition row gives the width, so "6" yields 6 for Fmt.fmtZero in
        // processRecord.
        return StringUtil.parseInt(value);
    }
}
