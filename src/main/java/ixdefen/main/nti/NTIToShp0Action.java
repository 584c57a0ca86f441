/*
 * Converts every .nti file in a chosen folder, each read as a UTF-8 CSV, into a point shapefile
 * and a polyline shapefile, and can also write a CSV recording which graphic codes occurred in
 * standard and "-inf" files. actionPerformed gathers settings through a modal dialog and then
 * starts a worker thread. That thread runs process0 through process5Poly: process2 loops over the
 * files, process3 sizes and writes the two shapefiles for one file, and process4 walks the rows
 * and builds points directly and polylines through process5Poly. Per-run counters, the two
 * code-usage arrays, a shared draw-order map and the previous-code/draw-order fields are shared
 * state carried across these calls.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class NTIToShp0Action extends MeasurableAction {
    /**
     * Used both as the menu label (with "..." appended) and as the title prefix in dialogs, status
     * bar messages and report lines.
     */
    public static final String MENU_NAME = "NTI(30秒)からSHP(30秒)へ変換";
    
    /**
     * Charset name passed to CSVData.readCsvFile for every .nti file.
     */
    private static final String ENCODING_UTF8 = "UTF8";
    
    /**
     * Length of the two code-usage arrays, so only graphic codes 0 to 9999 are marked as used or
     * listed in the check CSV.
     */
    private static final int NTI_CODE_SIZE = 10000;
    
    private static final String CLASS_HK = "HK";// 区画の終わり
    private static final String CLASS_LA = "LA";// ポリラインのセーブファイル(CSV)
    private static final String CLASS_NA = "NA";// LAと同じ。点情報と名称、色情報などは持たない
    private static final String CLASS_PT = "PT";// ポイントのセーブファイル(CSV)
    
    // 位置X、位置Y
    private static final int COLUMN_POINT_X = 13;
    /**
     * PT rows hold their single position in columns 13 and 14; process4 skips any PT row with 14
     * or fewer columns.
     */
    private static final int COLUMN_POINT_Y = 14;
    // 始点位置X、始点位置Y
    private static final int COLUMN_INIT_X = 13;
    /**
     * LA and NA rows keep their start point in the same columns that PT rows use for their
     * position.
     */
    private static final int COLUMN_INIT_Y = 14;
    // 終点位置X、終点位置Y
    private static final int COLUMN_TERM_X = 17;
    /**
     * The end point is read from columns 17 and 18, so process5Poly drops any LA/NA row shorter
     * than 19 columns.
     */
    private static final int COLUMN_TERM_Y = 18;
    // 中間位置X、中間位置Y
    private static final int COLUMN_MID_X = 1;
    /**
     * Intermediate vertices come from columns 1 and 2 of the HK rows that follow an LA/NA row, not
     * from the LA/NA row itself.
     */
    private static final int COLUMN_MID_Y = 2;
    
    /**
     * Attribute name that process4 and process5Poly read back from each new SHPRecord; it matches
     * the name createShpData gives field 12, which is where the code comes from.
     */
    private static final String STRING_図式コード = "図式コード";
    
    /**
     * Prefix for the seven extra attributes appended after the copied columns, so their names
     * never collide with the fixed Japanese column names set in createShpData.
     */
    static final char ATTR_NAME_PREFIX = '+';
    
    private static final String ATTR_NAME_LIEN_NUMBER   =   ATTR_NAME_PREFIX + "行番号";
    private static final String ATTR_NAME_FIELD_COUNT   =   ATTR_NAME_PREFIX + "項目数";
    private static final String ATTR_NAME_CODE_BIG      =   ATTR_NAME_PREFIX + "大分類";
    private static final String ATTR_NAME_CODE_SMALL    =   ATTR_NAME_PREFIX + "分類";
    private static final String ATTR_NAME_CODE_NAME     =   ATTR_NAME_PREFIX + "名称";
    private static final String ATTR_NAME_CODE_TYPE     =   ATTR_NAME_PREFIX + "タイプ";
    private static final String ATTR_NAME_STD_INF       =   ATTR_NAME_PREFIX + "修正";

    private AppMediator appMediator;
    /**
     * Created on first use and kept for later menu selections; the worker thread reads input and
     * output folders, transform mode and coordinate number from it throughout a run.
     */
    private NTIToShp0Dialog ntiToShp0Dialog;
    
    /**
     * Totals over all files of one run; process2 resets them before converting and reports them at
     * the end, and process4 and process5Poly increment them.
     */
    private int countPoint;
    private int countPolyline;
    private int countVertex;
    
    /**
     * <p>コンストラクタです</p>
     */
    public NTIToShp0Action(AppMediator appMediator) {
        // メニューに表示される文字
        super(MENU_NAME + "...");
        // Stores the mediator, which supplies the frame, the report panel, the status bar and the
        // dialog helpers used by every later step.
        this.appMediator = appMediator;
    }
    
    /**
     * <p>メニューが選択された時の処理です</p>
     */
    public void actionPerformed(ActionEvent e) {
        // Resets the inherited progress state before anything is shown, so a previous run's counts
        // or cancel flag do not carry over.
        super.measureInitialize();
        
        boolean limited = false;
        // ライセンスが無い場合は一部の機能を使えなくする
        if(AppOpt.isLicenseOK() == false) {
            // Without a license the user must agree to a limited save; declining ends the action
            // before the dialog is opened.
            boolean answer = appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータしか保存しません");
            if(answer == false) {
                return;
            }
            limited = true;
        }
        
        // パラメータを入力する
        LandFrame frame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later selections only re-initialize
        // it, so its position and size are kept.
        if(ntiToShp0Dialog == null) {
            ntiToShp0Dialog = new NTIToShp0Dialog(
                    MENU_NAME,
                    appMediator);
            ntiToShp0Dialog.initialize();
            ntiToShp0Dialog.pack();
            ntiToShp0Dialog.setLocationToCenter(frame);
        }
        else {
            ntiToShp0Dialog.initialize();
        }
        // Blocks until the modal dialog closes; conversion starts only if the user confirmed with
        // OK.
        ntiToShp0Dialog.show();// モーダル
        
        if(ntiToShp0Dialog.isOK() == false) {
            return;
        }
        
        // Brings the report panel forward and clears the status bar before the background work
        // starts writing to both.
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);
        
        // The conversion runs on a separate thread so that the event thread stays free for the
        // progress monitor and for cancel requests.
        spawn(limited);
        return;
    }

    /**
     *  新たなスレッドを起動して、処理を開始します
     *  @param limited ライセンスが設定されていない場合はtrue
     */
    private void spawn(boolean limited) {
        // The anonymous Runnable captures the effectively final limited flag and hands it on to
        // process0.
        Runnable runnable = new Runnable() {
            public void run() {
                process0(limited);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        return;
    }
    
    /**
     *  処理の開始を行います
     */
    private void process0(boolean limited) {
        LandFrame frame = appMediator.getLandFrame();
        Cursor cursorOld = frame.getCursor();
        // A wait cursor is shown for the whole run, and the finally block restores the saved
        // cursor even when the conversion fails.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        try {
            // The monitor is given this action, so it can show the measureCountAll,
            // measureCountCurrent and measureString0 values that process2 updates while files are
            // converted.
            MonitorMulti disp = new MonitorMulti(this, MENU_NAME);
            disp.spawn(appMediator.getLandFrame());// モーダレス

            process1(limited);
        }
        catch(OutOfMemoryError ee)  {
            ee.printStackTrace();
            System.gc();
            
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            frame.setCursor(cursorOld);
            // Set in every case, including failure, so that whatever watches the inherited
            // progress fields can see that this run has ended.
            measureProcessDone = true;
        }
        return;
    }
    
    /**
     *  コールバックされたスレッドによる処理を行います
     */
    private void process1(boolean limited) {
        // The Performance object is created before the work starts, so the elapsed time and the
        // memory report written afterwards cover the whole conversion.
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        
        // Runs the whole folder conversion. A cancel request only stops the loop in process2
        // between files, and it is reported here after the call returns.
        process2(new CheckInfo(1000), limited);
        if(measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        // The view is redrawn and the last report row is shown whether the run finished, was
        // cancelled or stopped early on a warning.
        appMediator.updateDraw();
        appMediator.draw2D();
        
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
        return;
    }
    
    /**
     *  入力フォルダ内の.ntiファイルを変換します
     */
    private void process2(CheckInfo checkInfo, boolean limited) {
        LandReport landReport = appMediator.getLandReport();
        // 読み込み対象のファイルを確認する
        File folderInput = new File(ntiToShp0Dialog.getInputFolderName());
        if(folderInput.exists() == false) {
            landReport.report(Reportable.WARNING, "フォルダ「" + folderInput.getAbsolutePath() + "]がありません");
            return;
        }
        // listFiles returns null when the path is not a readable directory, so that case is
        // reported the same way as an empty folder.
        File[] filesInput = folderInput.listFiles();
        if(filesInput == null) {
            landReport.report(Reportable.WARNING, "フォルダ「" + folderInput.getAbsolutePath() + "]にファイルがありません");
            return;
        }
        // Files are counted before any conversion so the progress display knows its total; for
        // example, 5 files of which 3 end in nti give measureCountAll = 3.
        int count = 0;
        for(int i = 0; i < filesInput.length; i ++) {
            if(StringUtil.isSameExtension(filesInput[i].getName(), "nti") == false) {
                continue;
            }
            else  {
                count ++;
                continue;
            }
        }
        if(count == 0) {
            landReport.report(Reportable.WARNING, "フォルダ「" + folderInput.getAbsolutePath() + "]に.ntiファイルがありません");
            return;
        }
        // 経過表示に情報をセット
        measureCountAll = count;
        measureCountCurrent = 0;
        
        
        // NTIToShpTableの取得
        NTIToShpTable table = NTIToShpTable.readCsvFile(ntiToShp0Dialog.getInputCsv(), landReport);
        if(table == null) {
            return;
        }
        // 出力ディレクトリの確認
        File folderOutput = new File(ntiToShp0Dialog.getOutputFolderName());
        if(folderOutput.exists() == false) {
            landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + folderOutput.getAbsolutePath() + "がありません");
            return;
        }
        
        // カウントの初期化
        countPoint = 0;
        countPolyline = 0;
        countVertex = 0;
        // コードが存在するかのヘルパーを初期化
        boolean[] checkCodeArraySTD = new boolean[NTI_CODE_SIZE];
        boolean[] checkCodeArrayINF = new boolean[NTI_CODE_SIZE];

        // 点の種別や、ポリラインの描画順の初期化
        HashMap hashMap = new HashMap(1000);
        
        // コンバート処理を開始する
        for(int i = 0; i < filesInput.length; i ++) {
            // Cancel is checked only before each file starts, so a file that is already being
            // converted always runs to completion.
            if(measureCanceled) {
                break;
            }
            if(StringUtil.isSameExtension(filesInput[i].getName(), "nti") == false) {
                continue;
            }
            
            measureCountCurrent += 1;
            // Progress text such as "2 / 3 abc.nti", combining the current index, the total
            // counted above and the file name.
            measureString0 = measureCountCurrent + " / " + count + " " + filesInput[i].getName();
            // indexOf must be greater than 0, so "a-inf.nti" goes to the INF array with STD false,
            // while a file named exactly "-inf.nti" is treated as a standard file.
            if(filesInput[i].getName().indexOf("-inf.nti") > 0) {
                process3(filesInput[i], table, folderOutput, checkCodeArrayINF, false, hashMap);
            }
            else {
                process3(filesInput[i], table, folderOutput, checkCodeArraySTD, true, hashMap);
            }
        }
        // 図式コードー種別ＣＳＶの保存
        saveCodeInfStdCsv(table, checkCodeArraySTD, checkCodeArrayINF);
        landReport.report(Reportable.REPORT, "ポイントの総数=" + countPoint);
        landReport.report(Reportable.REPORT, "アークの総数=" + countPolyline);
        landReport.report(Reportable.REPORT, "アークが含む点の総数=" + countVertex);
        return;
    }

    /**
     *  メインのコンバートを行います
     */
    private void process3(
            File fileInput,
            NTIToShpTable table,
            File folderOutputShp,
            boolean[] checkCodeArray,
            boolean STD,
            HashMap hashMap) {
        LandReport landReport = appMediator.getLandReport();
        
        // 描画順のチェック用変数を初期化する
        graphicCodePrev = -1;
        drawOrderPrev = -1;
        
        // 元のＣＳＶファイルを読み込む
        CSVData CSVDataInput = CSVData.readCsvFile(fileInput, ENCODING_UTF8, landReport);
        if(CSVDataInput == null) {
            return;
        }
        
        // テキストファイルの行数を取得し、その最大文字列長のカウントを行う
        int rows = CSVDataInput.getRowCount();
        if(rows <= 0) {
            landReport.report(Reportable.WARNING, fileInput.getAbsolutePath() + "にはデータがありません");
            return;
        }
        // The widest row sets the size of arrayFieldByteSize, which createShpData then uses as the
        // width source for the first columns.
        int columns = 0;
        for(int j = 0; j < rows; j ++) {
            int column0 = CSVDataInput.getColumnCount(j);
            if(column0 > columns) {
                columns = column0;
            }
        }
        if(columns == 0) {
            landReport.report(Reportable.WARNING, fileInput.getAbsolutePath() + "の列数はゼロです");
            return;
        }
        // CSVファイルに含まれる文字列の最大バイト長を記録する
        int[] arrayFieldByteSize = new int[columns];
        for(int j = 0; j < rows; j ++) {
            String[] CSVStringArray = CSVDataInput.getString(j);
            if(CSVStringArray == null || CSVStringArray.length == 0) {
                continue;
            }
            // FieldByteSize
            for(int c = 0; c < CSVStringArray.length; c ++) {
                if(CSVStringArray[c] == null) {
                    continue;
                }
                // Widths are measured as getBytes() lengths in the platform default charset, so a
                // multi-byte character widens a field by more than one.
                byte[] bytes = CSVStringArray[c].getBytes();
                if(bytes.length > arrayFieldByteSize[c]) {
                    arrayFieldByteSize[c] = bytes.length;
                }
            }
            // UpperBound数のカウント
            // 出力すシェープファイルの設定と合致するかをチェック
            if(CSVStringArray[0] == null) {
                continue;
            }
            // The index of the last non-empty column; for example, a row whose column 37 is filled
            // gives fieldUpperBound 37 and a reported field count of 38.
            int fieldUpperBound = 0;
            for(int c = CSVStringArray.length - 1; c >= 0; c --) {
                if(CSVStringArray[c] == null) {
                    continue;
                }
                if(CSVStringArray[c].length() > 0) {
                    fieldUpperBound = c;
                    break;
                }
            }
            if(CSVStringArray[0].compareTo(CLASS_PT) == 0) {
                // Point shapefiles have 36 copied columns (0 to 35), so a PT row with a value at
                // index 36 or beyond triggers a warning; the row itself is still converted.
                if(fieldUpperBound >= 36) {
                    landReport.report(Reportable.WARNING,
                            fileInput.getAbsolutePath() + "の" + (j + 1) + "行目のPTは" +
                            "項目数=" + (fieldUpperBound + 1) + "でポイントのシェープファイルに記録する" +
                            "項目数=" + (36) + "を超えています");
                }
            }
            else if(CSVStringArray[0].compareTo(CLASS_LA) == 0) {
                // LA and NA rows are checked against the 40 copied polyline columns (0 to 39) in
                // the same way.
                if(fieldUpperBound >= 40) {
                    landReport.report(Reportable.WARNING,
                            fileInput.getAbsolutePath() + "の" + (j + 1) + "行目のLAは" +
                            "項目数=" + (fieldUpperBound + 1) + "でポリラインのシェープファイルに記録する" +
                            "項目数=" + (40) + "を超えています");
                }
            }
            else if(CSVStringArray[0].compareTo(CLASS_NA) == 0) {
                if(fieldUpperBound >= 40) {
                    landReport.report(Reportable.WARNING,
                            fileInput.getAbsolutePath() + "の" + (j + 1) + "行目のNAは" +
                            "項目数=" + (fieldUpperBound + 1) + "でポイントのシェープファイルに記録する" +
                            "項目数=" + (40) + "を超えています");
                }
            }
            else if(CSVStringArray[0].compareTo(CLASS_HK) == 0) {
                // HK rows carry only vertex coordinates, so they are excluded from the field-count
                // check.
                continue;
            }
            else {
                Chk.wrt("NTIToShp0Action::process3 unknown string[0]=[" + CSVStringArray[0] + "]");
            }
        }
                
        // ----------------------------------------------------          
        // 出力するシェープファイルの設定をする
        String fileShpBody = StringUtil.getBodyName(fileInput.getName());
        // Shape type 1 produces the point layout and 3 the polyline layout in createShpData; both
        // files are named after the input file, for example abc.nti gives abc-point.shp and
        // abc-polyline.shp.
        SHPData shpDataPoint = createShpData(arrayFieldByteSize, table, 1, fileShpBody + "-point.shp", folderOutputShp);
        SHPData shpDataPoly  = createShpData(arrayFieldByteSize, table, 3, fileShpBody + "-polyline.shp", folderOutputShp);
        
        // 以降で形状を追加していく
        process4(CSVDataInput, table, shpDataPoint, shpDataPoly, checkCodeArray, STD, hashMap);
        
        // 保存を行う
        if(shpDataPoint.hasAliveShape()) {
            SHPWriteUtil.writeShpPoint(shpDataPoint.getFullName(), shpDataPoint, 0, -1, false, landReport, false);
            // A .prj file is written next to the shapefile only when the XY transform is chosen,
            // using the coordinate number from the dialog.
            if(ntiToShp0Dialog.isTransXY()) {
                int coordNumber = ntiToShp0Dialog.getCoordNumber();
                PRJWriter.writePrjFile(shpDataPoint.getFullName(), coordNumber, landReport);
            }
        }
        if(shpDataPoly.hasAliveShape()) {
            SHPWriteUtil.writeShpPoly(shpDataPoly.getFullName(), shpDataPoly, 0, -1, false, landReport, false);
            if(ntiToShp0Dialog.isTransXY()) {
                int coordNumber = ntiToShp0Dialog.getCoordNumber();
                PRJWriter.writePrjFile(shpDataPoly.getFullName(), coordNumber, landReport);
            }
        }
        appMediator.showReportLastRow();
        return;
    }
    
    /**
     *  図面情報のコンバートを行います
     */
    private void process4(
            CSVData CSVDataOriginal, 
            NTIToShpTable table,
            SHPData shpDataPoint,
            SHPData shpDataPoly,
            boolean[] checkCodeArray,
            boolean STD,
            HashMap hashMap
            ) {
        LandReport landReport = appMediator.getLandReport();

        // 変換の方法を取得しておく
        boolean TRANS_NONE = ntiToShp0Dialog.isTransNone();
        boolean TRANS_BL = ntiToShp0Dialog.isTransBL();
        boolean TRANS_XY = ntiToShp0Dialog.isTransXY();
        int trnas_number = ntiToShp0Dialog.getCoordNumber();
        // ラインオブジェクトの初期化
        int lineObjectTop = -1;
        int lineObjectBottom = -1;
                       
        // ファイルを読み込んで軌跡を追加していく
        int rows = CSVDataOriginal.getRowCount();
        for(int i = 0; i < rows; i ++) {
            // この行に何も書いて無いか登録されてなければ無視
            String[] CSVStringArray = CSVDataOriginal.getString(i);
            if(CSVStringArray == null) {
                continue;
            }
            String stringSubClass = CSVStringArray[0];
            if((stringSubClass == null) || (stringSubClass.length() == 0)) {
                Chk.wrt("NTIToShp0Action::process4 null classCode " + CSVDataOriginal.getFileName());
                continue;
            }
            
            // 条件によって処理を分ける
            if(stringSubClass.compareTo(CLASS_HK) == 0) {// 区画の終わり。=面の頂点
                // Every HK row moves the bottom down, so with LA at row 10 and HK rows at 11 to 13
                // the pending polyline spans rows 10 to 13 when it is flushed.
                lineObjectBottom = i;
            }
            else if(stringSubClass.compareTo(CLASS_LA) == 0) {
                // A new LA row first flushes the polyline started by the previous LA or NA row,
                // then starts a new pending polyline at this row.
                if(lineObjectTop >= 0) {// top行に値あり
                    // 動的配列の記録
                    process5Poly(CSVDataOriginal, lineObjectTop, lineObjectBottom, table, shpDataPoly, checkCodeArray, STD, hashMap);
                    lineObjectTop = -1;
                    lineObjectBottom = -1;
                }
                lineObjectTop = i;// 始点と同じ位置
                lineObjectBottom = -1;
            }
            else if(stringSubClass.compareTo(CLASS_NA) == 0) {// LAと同じ。点属性モード
                if(lineObjectTop >= 0) {// top行に値あり
                    // 動的配列の記録
                    process5Poly(CSVDataOriginal, lineObjectTop, lineObjectBottom, table, shpDataPoly, checkCodeArray, STD, hashMap);
                    lineObjectTop = -1;
                    lineObjectBottom = -1;
                }
                lineObjectTop = i;// 始点と同じ位置
                lineObjectBottom = -1;
            }
            else if(stringSubClass.compareTo(CLASS_PT) == 0) {// ポイント画像情報モード
                // A PT row also ends any pending polyline, so HK rows that follow a PT row are not
                // attached to the polyline before it.
                if(lineObjectTop >= 0) {// top行に値あり
                    // 動的配列の記録
                    process5Poly(CSVDataOriginal, lineObjectTop, lineObjectBottom, table, shpDataPoly, checkCodeArray, STD, hashMap);
                    lineObjectTop = -1;
                    lineObjectBottom = -1;
                }
                
                if(CSVStringArray.length <= COLUMN_POINT_Y) {
                    continue;
                }
                // 1つめの位置を取得
                double[] buf = NTIUtil.getCoorinateDouble(CSVStringArray[COLUMN_POINT_X], CSVStringArray[COLUMN_POINT_Y], TRANS_NONE, TRANS_BL, TRANS_XY, trnas_number);
                // A null result from the coordinate conversion means the point is skipped, and no
                // record is added and nothing is counted.
                if(buf == null) {
                    continue;
                }
                // 座標取得・シェープ生成
                String[] stringShp = NTIUtil.getStringForSaveShp(CSVStringArray, shpDataPoint);
                // Attribute values are mapped from the row onto the point schema by NTIUtil; the
                // "+" fields are filled in after that.
                SHPRecord shpRecord = new SHPRecord(stringShp, shpDataPoint);
                // 行番号の追加
                shpRecord.setAttributeInt(ATTR_NAME_LIEN_NUMBER, (i + 1));
                // 項目数の追加
                shpRecord.setAttributeInt(ATTR_NAME_FIELD_COUNT, CSVStringArray.length);
                // 分類種別のカウント
                int graphicCode = shpRecord.getAttributeInt(STRING_図式コード);
                // Codes outside 0 to 9999 are still written to the record but are not marked in
                // the usage array.
                if((graphicCode >= 0) && (graphicCode < checkCodeArray.length)) {
                    checkCodeArray[graphicCode] = true;
                }
                
                // ポイントの描画順報は内容が無い
                recordDataSet(graphicCode, 0, hashMap);   
                                
                // 画像コード・名称などを追加する
                shpRecord.setAttributeString(ATTR_NAME_CODE_BIG     , table.getGraphicBig(graphicCode, landReport));
                shpRecord.setAttributeString(ATTR_NAME_CODE_SMALL   , table.getGraphicSmall(graphicCode, landReport));
                shpRecord.setAttributeString(ATTR_NAME_CODE_NAME    , table.getGraphicName(graphicCode, landReport));
                shpRecord.setAttributeString(ATTR_NAME_CODE_TYPE    , table.getGraphicTypeString(graphicCode, landReport));
                shpRecord.setAttributeString(ATTR_NAME_STD_INF      , (STD == true) ? "std" : "inf");

                // ポイントの生成
                SHPPoint shpPointAdd0 = new SHPPoint(buf[0], buf[1], -999.0D, false, false, shpRecord);
                // 構成点を追加する
                shpRecord.addElement(shpPointAdd0);

                // レコードの追加
                shpDataPoint.addRecord(shpRecord);
                countPoint ++;
                
                // 描画順の記録
                recordDataSet(graphicCode, 0, hashMap);
            }
            else {
                Chk.wrt("NTIToShp0Action::process4 unknown classCode=[" + stringSubClass + "]");
            }
        }
        
        // 最後のラインオブジェクトを処理する
        if(lineObjectTop >= 0) {
            process5Poly(CSVDataOriginal, lineObjectTop, lineObjectBottom, table, shpDataPoly, checkCodeArray, STD, hashMap);
            lineObjectTop = -1;
            lineObjectBottom = -1;
        }
        return;
    }
    
    /**
     *  ポリラインの追加を行います
     */
    private void process5Poly(
            CSVData CSVDataOriginal,
            int lineTop,
            int lineBottom,
            NTIToShpTable table,
            SHPData shpDataPoly,
            boolean[] checkCodeArray,
            boolean STD,
            HashMap hashMap) {
        // A negative top means there is no pending polyline; process4 never calls this method in
        // that state.
        if(lineTop < 0) {
            return;
        }
        // 始点・終点・区画の終わりのCSVStringArrayの取得
        String[] stringlANA = CSVDataOriginal.getString(lineTop);
        if(stringlANA == null || stringlANA.length == 0) {
            ErrorLog.println("NTIToShp0Action::process5Poly null stringlANA");
            return;
        }
        // The top row must be LA or NA (ignoring case); any other row is logged and no record is
        // created.
        if((stringlANA[0].compareToIgnoreCase(CLASS_LA) != 0) &&
           (stringlANA[0].compareToIgnoreCase(CLASS_NA) != 0)) {
            ErrorLog.println("NTIToShp0Action::process5Poly stringLANA[0]=[" + stringlANA[0] + "]");
            return;
        }
        LandReport landReport = appMediator.getLandReport();

        // 設定の確認
        boolean TRANS_NONE = ntiToShp0Dialog.isTransNone();
        boolean TRANS_BL = ntiToShp0Dialog.isTransBL();
        boolean TRANS_XY = ntiToShp0Dialog.isTransXY();
        int trnas_number = ntiToShp0Dialog.getCoordNumber();            
        
        // 保存するデータを取得する
        int coordN;
        // With HK rows the vertex count is the number of HK rows plus the start and end points;
        // for example, top 10 and bottom 13 give 13 - 10 + 2 = 5 vertices.
        if(lineBottom > 0) {
            coordN = lineBottom - lineTop + 2;
        }
        else {
            // Without HK rows the polyline is a straight segment from the start point to the end
            // point.
            coordN = 0 + 2;// そのアーク上に中間点が存在しない場合
        }
        if(coordN < 0) {
            ErrorLog.println("NTIToShp0Action::process5Poly coordN=" + coordN);
            return;
        }
        double[] xAray = new double[coordN];
        double[] yArray = new double[coordN];
        if(stringlANA.length <= COLUMN_TERM_Y) {
            return;
        }
        double[] buf0 = NTIUtil.getCoorinateDouble(stringlANA[COLUMN_INIT_X], stringlANA[COLUMN_INIT_Y], TRANS_NONE, TRANS_BL, TRANS_XY, trnas_number);
        double[] buf1 = NTIUtil.getCoorinateDouble(stringlANA[COLUMN_TERM_X], stringlANA[COLUMN_TERM_Y], TRANS_NONE, TRANS_BL, TRANS_XY, trnas_number);
        // If either endpoint cannot be converted, the whole polyline is dropped and nothing is
        // counted.
        if((buf0 == null) || (buf1 == null)) {
            return;
        }
        xAray[0] = buf0[0];
        yArray[0] = buf0[1];
        // The end point always fills the last slot, after any intermediate vertices.
        xAray[coordN - 1] = buf1[0];
        yArray[coordN - 1] = buf1[1];
        if(lineBottom > 0) {// 区画の終わり == 面の頂点
            int index = 1;
            // Rows top+1 through bottom fill slots 1 to coordN-2; in the 10 to 13 example, rows
            // 11, 12 and 13 fill slots 1, 2 and 3, and slot 4 holds the end point.
            for(int i = lineTop + 1; i <= lineBottom; i ++, index ++) {
                // 毎行ごとに取得して動的配列に登録してやる
                // 問題があった場合はnullが返される
                String[] stringMidst = CSVDataOriginal.getString(i);
                // One short or unconvertible HK row drops the entire polyline rather than only
                // that vertex.
                if(stringMidst == null || stringMidst.length <= COLUMN_MID_Y) {
                    return;
                }
                double[] buf = NTIUtil.getCoorinateDouble(stringMidst[COLUMN_MID_X], stringMidst[COLUMN_MID_Y], TRANS_NONE, TRANS_BL, TRANS_XY, trnas_number);
                if(buf == null) {
                    return;
                }
                xAray[index] = buf[0];
                yArray[index] = buf[1];
            }
        }
        // SHPRecordを生成して追加する
        Polyline3d polyline = new Polyline3d(coordN, xAray, yArray);
        String[] stringShp = NTIUtil.getStringForSaveShp(stringlANA, shpDataPoly);
        SHPRecord shpRecord = new SHPRecord(stringShp, shpDataPoly);
        // 行番号の追加
        shpRecord.setAttributeInt(ATTR_NAME_LIEN_NUMBER, (lineTop + 1));
        // 項目数の追加
        shpRecord.setAttributeInt(ATTR_NAME_FIELD_COUNT, stringlANA.length);
        // 分類種別のカウント
        int graphicCode = shpRecord.getAttributeInt(STRING_図式コード);
        if((graphicCode >= 0) && (graphicCode < checkCodeArray.length)) {
            checkCodeArray[graphicCode] = true;
        }

        // 画像コード・名称などを追加する
        shpRecord.setAttributeString(ATTR_NAME_CODE_BIG     , table.getGraphicBig(graphicCode, landReport));
        shpRecord.setAttributeString(ATTR_NAME_CODE_SMALL   , table.getGraphicSmall(graphicCode, landReport));
        shpRecord.setAttributeString(ATTR_NAME_CODE_NAME    , table.getGraphicName(graphicCode, landReport));
        shpRecord.setAttributeString(ATTR_NAME_CODE_TYPE    , table.getGraphicTypeString(graphicCode, landReport));
        shpRecord.setAttributeString(ATTR_NAME_STD_INF      , (STD == true) ? "std" : "inf");

        // 構成点を追加する
        SHPPolyline shpPolyline = new SHPPolyline(polyline, false, false, shpRecord);
        shpRecord.addElement(shpPolyline);

        // ポリラインの追加
        shpDataPoly.addRecord(shpRecord);
        countPolyline ++;
        // Vertex totals include both endpoints, so a polyline without HK rows adds 2.
        countVertex += coordN;
        // 描画順の記録
        int drawOrder = shpRecord.getAttributeInt("描画順");
        recordDataSet(graphicCode, drawOrder, hashMap);   
        return;
    }

    /**
     *  項目配列からシェープデータを作成します
     *  分類、名称、画像種別コードなどの設定を追加します
     */
    private SHPData createShpData(
            int[] arrayFieldByteSize,
            NTIToShpTable table,
            int shapeType,
            String shapefileName,
            File folderOut) {
        
        LandReport landReport = appMediator.getLandReport();
        
        // Points get 36 columns copied from the input and polylines 40, and seven "+" fields
        // follow in both cases, giving 43 or 47 fields.
        int addressShapeEnd = (shapeType == 1) ? 36 : 40;
        int fieldCount = addressShapeEnd + 7;
        String[] fieldNameArray  = new String[fieldCount];
        char[] fieldTypeArray = new char[fieldCount];
        int[] fieldLengthArray = new int[fieldCount];
        int[] fieldPrecisionArray = new int[fieldCount];
        int[] fieldOriginalIDArray = new int[fieldCount];
        int[] fieldOriginalNumberArray = new int[fieldCount];
        for(int i = 0; i < fieldCount; i ++) {
            // Every column first gets a placeholder name, "空白" followed by a two-digit number, and
            // the known columns are renamed below.
            fieldNameArray[i] = "空白" + Fmt.fmtZero(i + 1, 2);
            fieldTypeArray[i] = 'C';
            // Columns beyond the widest input row get width 1; for example, with 30 measured
            // columns, columns 30 to 35 of a point file are one byte wide.
            fieldLengthArray[i] = (i < arrayFieldByteSize.length) ? (arrayFieldByteSize[i]) : (1);
            fieldPrecisionArray[i] = 0;
        }
        
        // 既定の名前を設定
        fieldNameArray[0]  = "区分コード";// '001DCB' etc...
        fieldNameArray[2]  = "日付";
        fieldNameArray[10] =  "精度レベル";      
        // 描画順は点では無いっぽい
        if(shapeType != 1) {
            fieldNameArray[11] = "描画順";
        }
        fieldNameArray[12] = "図式コード";
        // 各シェープで異なる設定
        if(shapeType == 1) {
            fieldNameArray[13] = "位置X";
            fieldNameArray[14] = "位置Y";
            if(fieldNameArray.length >= 17)fieldNameArray[16] = "属性01";
            if(fieldNameArray.length >= 18)fieldNameArray[17] = "属性02";
            if(fieldNameArray.length >= 19)fieldNameArray[18] = "属性03";
            if(fieldNameArray.length >= 20)fieldNameArray[19] = "属性04";
            if(fieldNameArray.length >= 21)fieldNameArray[20] = "属性05";
            if(fieldNameArray.length >= 22)fieldNameArray[21] = "属性06";
            if(fieldNameArray.length >= 23)fieldNameArray[22] = "属性07";
            if(fieldNameArray.length >= 24)fieldNameArray[23] = "属性08";
            if(fieldNameArray.length >= 25)fieldNameArray[24] = "属性09";
            if(fieldNameArray.length >= 26)fieldNameArray[25] = "属性10";
            if(fieldNameArray.length >= 27)fieldNameArray[26] = "属性11";
            if(fieldNameArray.length >= 28)fieldNameArray[27] = "属性12";
            if(fieldNameArray.length >= 29)fieldNameArray[28] = "属性13";
            if(fieldNameArray.length >= 30)fieldNameArray[29] = "属性14";
            if(fieldNameArray.length >= 31)fieldNameArray[30] = "属性15";
            if(fieldNameArray.length >= 32)fieldNameArray[31] = "属性16";
            if(fieldNameArray.length >= 33)fieldNameArray[32] = "属性17";
            if(fieldNameArray.length >= 34)fieldNameArray[33] = "属性18";
            if(fieldNameArray.length >= 35)fieldNameArray[34] = "属性19";
            if(fieldNameArray.length >= 36)fieldNameArray[35] = "属性20";
            
            // 分かりにくい項目表示を変更
            if(fieldLengthArray[16] < 10)fieldLengthArray[16] = 10;
            if(fieldLengthArray[17] < 10)fieldLengthArray[17] = 10;
            if(fieldLengthArray[20] < 3)fieldLengthArray[20] = 3;
        }
        else {
            fieldNameArray[13] = "始点X";
            fieldNameArray[14] = "始点Y";
            fieldNameArray[15] = "サブコード";
            fieldNameArray[16] = "始点接続";        
            fieldNameArray[17] = "終点X";
            fieldNameArray[18] = "終点Y";
            fieldNameArray[19] = "終点接続";        
            if(fieldNameArray.length >= 21)fieldNameArray[20] = "属性01";
            if(fieldNameArray.length >= 22)fieldNameArray[21] = "属性02";
            if(fieldNameArray.length >= 23)fieldNameArray[22] = "属性03";
            if(fieldNameArray.length >= 24)fieldNameArray[23] = "属性04";
            if(fieldNameArray.length >= 25)fieldNameArray[24] = "属性05";
            if(fieldNameArray.length >= 26)fieldNameArray[25] = "属性06";
            if(fieldNameArray.length >= 27)fieldNameArray[26] = "属性07";
            if(fieldNameArray.length >= 28)fieldNameArray[27] = "属性08";
            if(fieldNameArray.length >= 29)fieldNameArray[28] = "属性09";
            if(fieldNameArray.length >= 30)fieldNameArray[29] = "属性10";
            if(fieldNameArray.length >= 31)fieldNameArray[30] = "属性11";
            if(fieldNameArray.length >= 32)fieldNameArray[31] = "属性12";
            if(fieldNameArray.length >= 33)fieldNameArray[32] = "属性13";
            if(fieldNameArray.length >= 34)fieldNameArray[33] = "属性14";
            if(fieldNameArray.length >= 35)fieldNameArray[34] = "属性15";
            if(fieldNameArray.length >= 36)fieldNameArray[35] = "属性16";
            if(fieldNameArray.length >= 37)fieldNameArray[36] = "属性17";
            if(fieldNameArray.length >= 38)fieldNameArray[37] = "属性18";
            if(fieldNameArray.length >= 39)fieldNameArray[38] = "属性19";
            if(fieldNameArray.length >= 40)fieldNameArray[39] = "属性20";

            // 分かりにくい項目表示を変更
            if(fieldLengthArray[20] < 10)fieldLengthArray[20] = 10;
            if(fieldLengthArray[21] < 10)fieldLengthArray[21] = 10;
            if(fieldLengthArray[22] < 8)fieldLengthArray[22] = 8;
        }
        
        // 編集の際に必要な項目を追加する
        int address = addressShapeEnd;
            // 行番号
            fieldNameArray[address] = ATTR_NAME_LIEN_NUMBER;
            fieldTypeArray[address] = 'N';
            // Numeric fields: ten digits for the 1-based row number and two for the field count.
            fieldLengthArray[address] = 10;
            fieldPrecisionArray[address] = 0;
        address ++;
            // 項目数
            fieldNameArray[address] = ATTR_NAME_FIELD_COUNT;
            fieldTypeArray[address] = 'N';
            fieldLengthArray[address] = 2;
            fieldPrecisionArray[address] = 0;
        address ++;
            // 大分類名称
            fieldNameArray[address] = ATTR_NAME_CODE_BIG;
            fieldTypeArray[address] = 'C';
            // The widths of the name fields come from the longest entries in the code table, so
            // each lookup result fits its field.
            fieldLengthArray[address] = table.getMaxByteGrahicCodeBig();
            fieldPrecisionArray[address] = 0;
        address ++;
            // 分類名称
            fieldNameArray[address] = ATTR_NAME_CODE_SMALL;
            fieldTypeArray[address] = 'C';
            fieldLengthArray[address] = table.getMaxByteGrahicCodeSmall();
            fieldPrecisionArray[address] = 0;
        address ++;
            // 図式コード名称
            fieldNameArray[address] = ATTR_NAME_CODE_NAME;
            fieldTypeArray[address] = 'C';
            fieldLengthArray[address] = table.getMaxByteGrahicCodeName();
            fieldPrecisionArray[address] = 0;
        address ++;
            // タイプ
            fieldNameArray[address] = ATTR_NAME_CODE_TYPE;
            fieldTypeArray[address] = 'C';
            fieldLengthArray[address] = 2;
            fieldPrecisionArray[address] = 0;
        address ++;
            // 規定値か単なるセットか
            fieldNameArray[address] = ATTR_NAME_STD_INF;
            fieldTypeArray[address] = 'C';
            fieldLengthArray[address] = 3;// std or inf
            fieldPrecisionArray[address] = 0;

        // shapeDataの生成
        File fileShape = new File(folderOut, shapefileName);
        SHPData shpDataOut = new SHPData(
                shapeType,
                fileShape.getName(),
                fileShape.getAbsolutePath(), 
                fieldNameArray,
                fieldTypeArray,
                fieldLengthArray,
                fieldPrecisionArray,
                fieldOriginalIDArray,
                fieldOriginalNumberArray,
                landReport);
        return shpDataOut;        
    }
    
    /**
     *  コードのstdとinfの使用情報を保存します
     */
    private void saveCodeInfStdCsv(
            NTIToShpTable table,
            boolean[] checkCodeArraySTD,
            boolean[] checkCodeArrayINF
            ) {
        LandReport landReport = appMediator.getLandReport();
        
        // An empty or missing name in the dialog means the user asked for no usage CSV, and
        // nothing is written.
        String fileCheckCSV = ntiToShp0Dialog.getOutputCsvName();
        if((fileCheckCSV == null) || (fileCheckCSV.length() == 0)) {
            return;
        }
        // チェック用ＣＳＶの作成
        try {
            File fileCheckCSV0 = new File(fileCheckCSV);
            // Only FileNotFoundException is caught, which covers a file that cannot be opened; the
            // rows are written through a PrintStream in the platform default charset.
            FileOutputStream fos = new FileOutputStream(fileCheckCSV0);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bos);
            
            String title = "図式コード,std,inf,名称";
            ps.println(title);
            
            // Every code from 0 to 9999 is checked; a row is written if the table has a name for
            // it or if it was used in either file kind, for example "1234,○,," for an unnamed code
            // used only in standard files.
            for(int i = 0; i < checkCodeArraySTD.length; i ++) {
                // A null report is passed here, so lookups for the many codes without a name
                // produce no report entries.
                String name = table.getGraphicName(i, null);
                if(name != null || checkCodeArraySTD[i] || checkCodeArrayINF[i]) {
                    String stringLine = 
                    i + "," +
                    ((checkCodeArraySTD[i] ? "○" : ""))  + "," +
                    ((checkCodeArrayINF[i] ? "○" : ""))  + "," +
                    ((name != null ? name : "")) ;
                    ps.println(stringLine);
                }
                
            }

            ps.close();
            // 結果の報告
            landReport.report(Reportable.REPORT, fileCheckCSV0.getAbsolutePath() + "を保存しました");
        }
        catch(FileNotFoundException ee) {
            landReport.report(Reportable.WARNING, fileCheckCSV + "の保存でエラーが発生しました");
        }
        return;
    }
    
    /**
     * A node in the draw-order graph: one node for each pair of graphic code and draw order,
     * linked to the pairs that came directly before or after it in the same file.
     */
    private static class DataSet {
        int graphicCode;// 図式コード
        int drawOrder;// 描画順
        HashSet hashSetPrev = new HashSet();// DataSetセットを持つ
        HashSet hashSetNext = new HashSet();// DataSetセットを持つ
        /**
         * The prev and next sets start empty and are filled only through addPrev and addNext,
         * which recordDataSet calls in pairs.
         */
        DataSet(int graphicCode, int drawOrder) {
            this.graphicCode = graphicCode;// 図式コード
            this.drawOrder = drawOrder;// 描画順
        }
        void addPrev(DataSet dataSet) {
            hashSetPrev.add(dataSet);
        }
        void addNext(DataSet dataSet) {
            hashSetNext.add(dataSet);
        }
        void checkWrite() {
            Chk.wrt("NTIToShp0Action::DtaSet::checkWrite " + graphicCode + " " + drawOrder);
        }
        String getString() {
            return "NTIToShp0Action::DtaSet " + graphicCode + " " + drawOrder;
        }
    }
    
    /**
     * Key of the record most recently passed to recordDataSet; process3 resets it to -1/-1 at the
     * start of each file.
     */
    private int graphicCodePrev = -1;
    private int drawOrderPrev = -1;
    private void processDataSet0(
            HashMap hashMap
            ) {
        // Collects the nodes with no predecessor, which are the starting points of the draw-order
        // chains, and writes each of them through Chk.wrt.
        if(hashMap.isEmpty()) {
            Chk.wrt("NTIToShp0Action::processDataSet empty hashMap");
            return;
        }
        
        // hashMapからarrayを取得する
        Object valueAll[] = hashMap.values().toArray();
        // The map values are copied into a typed array by System.arraycopy; this works because
        // recordDataSet only ever stores DataSet values.
        DataSet DataSetArray[] = new DataSet[valueAll.length];
        System.arraycopy(valueAll, 0, DataSetArray, 0, valueAll.length);
        
        // 「前」が無いものをルートとしたarrayを生成する
        ArrayList arrayListDataSet = new ArrayList();
        for(int i = 0; i < DataSetArray.length; i ++) {
            if(DataSetArray[i].hashSetPrev.isEmpty()) {
                arrayListDataSet.add(DataSetArray[i]);
            }
        }
        
        // 「前」が無いものをテストしてみる
        if(arrayListDataSet.isEmpty()) {
            Chk.wrt("NTIToShp0Action::processDataSet empty arrayList");
            return;
        }
        int size = arrayListDataSet.size();
        for(int i = 0; i < size; i ++) {
            DataSet dataSet0 = (DataSet)arrayListDataSet.get(i);       
            Chk.wrt("NTIToShp0Action::processDataSet top ii=" + i + " " + dataSet0.getString());
        }
        return;
    }  
    
    /**
     *  hashMapにDataSetのデータを書き詰めて行きます
     */
    private void recordDataSet(
            int graphicCode,
            int drawOrder,
            HashMap hashMap)  {
        DataSet dataSet = null;
        // The key joins code and draw order, for example "5000/2"; points always use draw order 0,
        // so a point code appears as "code/0".
        String keyString = graphicCode + "/" + drawOrder;

        // リストから図式コードと描画順の組み合わせを持つ領域を取得する
        dataSet = (DataSet)hashMap.get(keyString);
        if(dataSet == null) {
            dataSet = new DataSet(graphicCode, drawOrder);
            hashMap.put(keyString, dataSet);
        }
        
        // 記録情報がある場合は描画順を関連付ける
        if((graphicCode != graphicCodePrev) || (drawOrder!= drawOrderPrev)) {
            String keyStringPrev = graphicCodePrev + "/" + drawOrderPrev;
            DataSet dataSetPrev = (DataSet)hashMap.get(keyStringPrev);
            // The first record of each file looks up "-1/-1", finds no node and logs a message
            // instead of linking.
            if(dataSetPrev != null) {
                dataSetPrev.addNext(dataSet);
                dataSet.addPrev(dataSetPrev);
            }
            else {
                Chk.wrt("NTIToShp0Action::recordDataSet null dataSetPrev");
            }
        }
        
        // These markers must be updated after every call, including repeats, so that the next
        // change is linked to the most recent pair.
        graphicCodePrev = graphicCode;
        drawOrderPrev = drawOrder;
    }
}
