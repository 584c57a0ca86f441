/*
 * Builds a correspondence table that pairs each new subcompartment polygon with the old
 * subcompartment polygon and the cadastral polygon containing its inside point, then saves it as
 * both a CSV file and an SLK file. actionPerformed checks that at least three shapefiles are
 * loaded, lets the user pick the three roles in a dialog, and starts a background thread. On that
 * thread process0 manages the cursor, monitor and memory errors; process1 reports and publishes
 * check results; process2 builds rectangle indexes for the old and cadastral layers; process3
 * sorts the new records and opens the outputs; and process4 writes three rows per record. The
 * measure fields inherited from MeasurableAction carry progress and cancellation between the
 * worker and the monitor.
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
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 新旧小班地籍対応表保存.
 */

public class ForestKumamotoNewOldChisekiAction extends MeasurableAction {

    /** メニュー文字列. */
    final static String MENU_NAME = "新旧小班地籍対応表保存";
    
    /** ポリゴングループに含めるポリゴン数. */
    private static final int RECTANGLE_PER_TILE = 30;

    /**
     * Attribute name read from each matched cadastral record for the fifth cadastral column (SLK
     * column 19).
     */
    private static final String NAME_CHISEKI_SIMEI = "氏名";
    private static final String NAME_SHOUHAN_CHIBAN = "地番";
    private static final String NAME_SHOUHAN_RINCHI = "林地所有形";

    /**
     * Source of the loaded shapefiles, the main frame, report panel, dialogs and check-list panels
     * used throughout the run.
     */
    private AppMediator appMediator;


    /** ダイアログ. */
    private ForestKumamotoNewOldChisekiDialog forestKumamotoNewOldChisekiDialog;

    /**
     * Neither counter is read or written by any method shown here.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    //##########################################################################
    //
    //  init
    //
    //##########################################################################

    /**
     * 初期化処理をする.
     */
    
    public ForestKumamotoNewOldChisekiAction(AppMediator appMediator) {
        // The trailing ellipsis on the menu label signals that choosing the item opens a dialog
        // first.
        super(MENU_NAME + "...");

        this.appMediator = appMediator;
    }

    //##########################################################################
    //
    //  action
    //
    //##########################################################################

    /**
     * アクション処理をする.
     * ここでSHPファイルを指定して下準備をする.
     */
    public void actionPerformed(ActionEvent ae) {
        
        // Resets the inherited progress and cancel state before a new run, so flags left by an
        // earlier run do not stop this one early.
        super.measureInitialize();

        //	SHPデータのチェック
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        // Without loaded shape data there is nothing to map the three roles to, so the action ends
        // after the warning.
        if (shpDataArray == null) {
            appMediator.showWarningDialog(
                    MENU_NAME,
                    "シェープデータがありません");

            return;
        }

        // The new-subcompartment, old-subcompartment and cadastral roles each need a layer, so
        // fewer than three loaded files cannot fill the dialog.
        if (shpDataArray.length < 3) {
            appMediator.showWarningDialog(
                    MENU_NAME,
                    "新小班と旧小班と地籍のシェープファイルが必要です");

            return;
        }

        //	リスト作成
        String[] shpFileNames = new String[shpDataArray.length];
        // The dialog shows these names in the same order as shpDataArray, so the indices it
        // returns can index that array directly.
        for (int i = 0; i < shpDataArray.length; i++) {
            shpFileNames[i] = shpDataArray[i].getFileName();
        }

        //	報告パネル
        appMediator.popReportPanel();


        //	ダイアログ
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use, then reused. Each later call
        // re-runs initialize so it lists the files loaded now.
        if (forestKumamotoNewOldChisekiDialog == null) {

            forestKumamotoNewOldChisekiDialog = new ForestKumamotoNewOldChisekiDialog(MENU_NAME, appMediator, landFrame);
            forestKumamotoNewOldChisekiDialog.initialize(shpFileNames);
            forestKumamotoNewOldChisekiDialog.pack();
            forestKumamotoNewOldChisekiDialog.setLocationToCenter(landFrame);
        }
        else {
            forestKumamotoNewOldChisekiDialog.initialize(shpFileNames);
        }
        // Execution continues past show only after the dialog closes, since isOK is read right
        // after it. A cancel ends the action with no thread started.
        forestKumamotoNewOldChisekiDialog.show();

        if (! forestKumamotoNewOldChisekiDialog.isOK()) {

            return;
        }

        //	リスナスレッド起動
        SHPData shpDataShouhanNew = shpDataArray[forestKumamotoNewOldChisekiDialog.getIndexShouhanNew()];
        SHPData shpDataShouhanOld = shpDataArray[forestKumamotoNewOldChisekiDialog.getIndexShouhanOld()];
        SHPData shpDataChiseki = shpDataArray[forestKumamotoNewOldChisekiDialog.getIndexChiseki()];

        appMediator.messageToStatusbar(null);

        // The work runs off the event thread so the monitor and the UI stay responsive during the
        // long search and write.
        spawn(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
    }

    //##########################################################################
    //
    //  spawn
    //
    //##########################################################################

    /**
     * プロセス処理をスレッドとして起動する.
     * リスナスレッドとなる.
     */
    private void spawn(final SHPData shpDataShouhanNew, final SHPData shpDataShouhanOld, final SHPData shpDataChiseki) {

        // The parameters are final so the anonymous Runnable can capture them and pass them to
        // process0 on the new thread.
        Runnable r = new Runnable() {
            public void run() {

                process0(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
            }
        };
        Thread threadListener = new Thread(r);
        threadListener.start();
    }

    //##########################################################################
    //
    //  process
    //
    //##########################################################################

    /**
     * プロセス前処理.
     * カーソル処理とメモリ例外処理を行う.
     */
    private void process0(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki) {

        //	カーソル待ち処理
        LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can restore it whether the run
        // succeeds, is cancelled or runs out of memory.
        Cursor original = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	//	砂時計

        //	モニタ起動
        MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
        // The monitor takes this action as its source of progress. It stops when
        // measureProcessDone is set in the finally block below.
        monitorMulti.spawn(appMediator.getLandFrame());

        // Only OutOfMemoryError is caught here. Any other runtime error still reaches the finally
        // block, so the cursor and monitor are reset, and then it propagates out of the thread.
        try {			
            process1(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
        }
        catch (OutOfMemoryError ex) {

            //	メモリ不足のため
            ex.printStackTrace();
            // Asks the VM to reclaim the partly built data before the warning dialog and report
            // are shown.
            System.gc();

            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);

            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        }
        finally {

            //	カーソル通常に戻す
            landFrame.setCursor(original);

            //	モニタを終了
            measureProcessDone = true;	//	終了フラグ
        }
        
    }

    /**
     * プロセス本処理.
     */
    private void process1(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki) {

        // Created at the start so the timing and memory figures reported at the end cover the
        // whole run.
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        //	チェック情報
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        // Both lists start with a capacity of 1000. process2 receives them, but no shown code adds
        // to them, so they stay empty unless another method fills them.
        CheckInfo checkInfoConfirm = new CheckInfo(1000);

        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        // One edit object gathers geometry changes for a single undo step named after the menu. If
        // nothing is recorded it stays empty and is not registered.
        GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

        //	処理本体メソッドを呼び出す(その1)
        process2(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki, checkInfoChecked, checkInfoConfirm, edit);

        //	チェック座標の対応付け
        //
        if (measureCanceled) {

            // After a cancel the check lists are not published, so the panels keep the previous
            // results.
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");

        }
        else {

            // Clears the second checked list and installs this run's lists. The checked panel
            // takes priority over the confirm panel when both have entries.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);

            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
            else if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        //	Undoバッファに登録
        edit.end();
        if (! edit.isEmpty()) {

            appMediator.addUndoableEdit(edit, false);
            appMediator.getSelectManager().updateInfo();

            appMediator.draw2D();
            appMediator.updateDraw();
        }

        performance.report(landReport);

        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // Scrolls the report to the last row so the finish message and memory figures are visible.
        appMediator.showReportLastRow();
    }

    //##########################################################################
    //
    //  process2
    //
    //##########################################################################

    /**
     *	処理本体メソッド(その1).
     */
    private void process2(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {

        // Not used in this method. Errors found while building the indexes appear as dialogs from
        // createRectChecker.
        LandReport landReport = appMediator.getLandReport();

        //	シェープデータのチェック
        //
        //	RectCheckerという矩形交差高速化クラスもここで作っておく
        //
        RectChecker checkerOld = createRectChecker(shpDataShouhanOld);
        // A null checker means the layer has no live records. The warning is already shown, so the
        // run ends quietly with no output files written.
        if (checkerOld == null) {
            return;
        }
        RectChecker checkerChiseki = createRectChecker(shpDataChiseki);
        if (checkerChiseki == null) {
            return;
        }

        //
        //	実際の処理
        //
        process3(shpDataShouhanNew, checkerOld, checkerChiseki, checkInfoChecked, checkInfoConfirm, edit);
    }

    //##########################################################################
    //
    //  process3
    //
    //##########################################################################

    /**
     *	処理メソッド(その2)
     */
    private void process3(SHPData shpDataShouhanNew, RectChecker checkerOld, RectChecker checkerChiseki, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {

        LandReport landReport = appMediator.getLandReport();

        //	新小班のポリゴンの内部点を含む旧小班と地籍のポリゴンを調べる
        //	面積は計算しない
        //
        SHPRecord[] recordArrayAlive = shpDataShouhanNew.getRecordArrayAlive();
        // An empty new layer gives no rows, so the run stops before any output file is created.
        if (recordArrayAlive == null) {
            appMediator.showWarningDialog(
                    MENU_NAME,
                    "新小班のポリゴンがありません"
            );
            return;
        }
        // Each wrapper reads its forest division, subcompartment and branch numbers once, so the
        // sort does not query the attributes again on every compare.
        DataSet[] dataSetArrayA = new DataSet[recordArrayAlive.length];

        for (int i = 0; i < recordArrayAlive.length; i++) {
            dataSetArrayA[i] = new DataSet(recordArrayAlive[i]);
        }

        //	林班・小班・枝番の順に並べる
        Arrays.sort(dataSetArrayA);

        // Unwraps the sorted wrappers, because later steps work on plain records.
        SHPRecord[] sortedRecordArray = new SHPRecord[dataSetArrayA.length];
        for (int i = 0; i < dataSetArrayA.length; i++) {
            sortedRecordArray[i] = dataSetArrayA[i].shpRecord;
        }

        //
        //	DBF から情報を取得する
        //
        String[] fieldNames = shpDataShouhanNew.getDbfData().getFieldNames();
        // fieldType is passed on to process4, which does not use it. Only the field names shape
        // the header.
        char[] fieldType = shpDataShouhanNew.getDbfData().getFieldType();

        //	ファイルを作成する(2つ)
        String outputCsv = forestKumamotoNewOldChisekiDialog.getOutputCsv();
        // The SLK file reuses the chosen CSV path with its extension changed, so both outputs sit
        // side by side and replacing one replaces the other.
        String outputSlk = StringUtil.getChangedExtension(outputCsv, "slk");
        File fileCsv = new File(outputCsv);
        File fileSlk = new File(outputSlk);

        try {
            //
            //	データを書き出す
            //
            FileOutputStream fos1 = new FileOutputStream(fileCsv);
            FileOutputStream fos2 = new FileOutputStream(fileSlk);
            BufferedOutputStream bos1 = new BufferedOutputStream(fos1);
            BufferedOutputStream bos2 = new BufferedOutputStream(fos2);
            PrintStream ps1 = new PrintStream(bos1);
            PrintStream ps2 = new PrintStream(bos2);


            //
            //	ヘッダーを書き出す
            //
            SLKWriteUtil.writeID(ps2, "WelraTro3D-SHP-D");

            // Column 0 of both outputs holds the row label, so field names start at column 1. In
            // the CSV this shows as a leading comma, and in SLK as column i+1 of row 0.
            for (int i = 0; i < fieldNames.length; i++) {

                String fieldName = fieldNames[i];
                ps1.print("," + fieldName);

                SLKWriteUtil.writeCell(ps2, 0, i + 1, fieldName);
            }
            ps1.println();

            //	1レコードにつき3行(新小班・旧小班・地籍)
            int row = 1;

            //	番号順で動かす
            measureCountAll = sortedRecordArray.length;		//	進行状況
            for (int i = 0; i < sortedRecordArray.length; i++) {

                measureCountCurrent = i;			//	進行状況

                process4(row, sortedRecordArray[i], checkerOld, checkerChiseki, fieldType, ps1, ps2, checkInfoChecked, checkInfoConfirm, edit);

                // Checked after each record, so a cancel leaves whole three-row groups. The end
                // record is still written and both files are still closed.
                if (measureCanceled) {
                    break;
                }

                row += 3;
            }

            //	終了を書き出す
            //
            SLKWriteUtil.writeEnd(ps2);

            //	ファイルを閉じる
            //
            ps1.close();
            // Closing each PrintStream flushes its buffer and closes the file stream under it.
            // Without this the tail of each file could be lost.
            ps2.close();

            landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "を保存しました");
            landReport.report(Reportable.REPORT, fileSlk.getAbsolutePath() + "を保存しました");


        }
        catch (FileNotFoundException ex) {

            // A FileNotFoundException may come from either output, but the message always names
            // the CSV path.
            landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を開くことができません");
            return;

        }
        catch (IOException ex) {
            landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の書き出しでエラーが発生しました");
            return;
        }

    }

    /**
     *	新小班1レコード分の新旧小班地籍対応行を書き出す.
     */
    private void process4(int row, SHPRecord shpRecordA, RectChecker checkerOld, RectChecker checkerChiseki, char[] fieldType, PrintStream ps1, PrintStream ps2, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {

        // Not used by this method.
        LandReport landReport = appMediator.getLandReport();

        //	新小班
        ps1.print("新小班");
        // Each of the three lines starts with a role label in column 0 of both outputs. This keeps
        // CSV columns aligned with SLK columns.
        SLKWriteUtil.writeCell(ps2, row, 0, "新小班");

        String[] fieldValueArray = shpRecordA.getFieldValues();
        for (int i = 0; i < fieldValueArray.length; i++) {

            // The CSV gets a placeholder for every field, null included, so columns stay aligned.
            // The SLK skips empty values because a missing cell already reads as blank.
            ps1.print("," + (fieldValueArray[i] != null ? fieldValueArray[i] : ""));
        }
        for (int i = 0; i < fieldValueArray.length; i++) {
            if (fieldValueArray[i] != null && fieldValueArray[i].length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, i + 1, fieldValueArray[i]);
            }
        }
        ps1.println();

        //	旧小班
        Point3d insidePoint = shpRecordA.getInsidePoint();
        row++;
        ps1.print("旧小班");
        SLKWriteUtil.writeCell(ps2, row, 0, "旧小班");
        SHPRecord shpRecordShouhan2 = searchRecord(insidePoint, checkerOld);
        // If no old polygon contains the point, the line holds only its label. The CSV line ends
        // right after the label.
        if (shpRecordShouhan2 != null) {

            // The old record's fields are written by position under the new layer's header.
            // Alignment relies on the two layers sharing a field layout.
            fieldValueArray = shpRecordShouhan2.getFieldValues();
            for (int i = 0; i < fieldValueArray.length; i++) {

                ps1.print("," + (fieldValueArray[i] != null ? fieldValueArray[i] : ""));
            }
            for (int i = 0; i < fieldValueArray.length; i++) {
                if (fieldValueArray[i] != null && fieldValueArray[i].length() > 0) {
                    SLKWriteUtil.writeCell(ps2, row, i + 1, fieldValueArray[i]);
                }
            }

        }
        ps1.println();

        //	地籍
        row++;
        ps1.print("地籍");
        SLKWriteUtil.writeCell(ps2, row, 0, "地籍");
        SHPRecord shpRecord = searchRecord(insidePoint, checkerChiseki);
        if (shpRecord != null) {

            //	空白部分を書き出す
            for (int i = 0; i < 14; i++) {
                ps1.print(",");
            }

            int column = 15;

            // Six cadastral attributes are written to consecutive columns 15 to 20. The CSV always
            // gets a slot, and the SLK gets a cell only when the value is non-empty.
            String fieldValue = shpRecord.getAttributeString("大字名称");
            ps1.print("," + (fieldValue != null ? fieldValue : ""));
            if (fieldValue != null && fieldValue.length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, column, fieldValue);
            }
            column++;

            fieldValue = shpRecord.getAttributeString("字名称");
            ps1.print("," + (fieldValue != null ? fieldValue : ""));
            if (fieldValue != null && fieldValue.length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, column, fieldValue);
            }
            column++;

            fieldValue = shpRecord.getAttributeString("地番");
            ps1.print("," + (fieldValue != null ? fieldValue : ""));
            if (fieldValue != null && fieldValue.length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, column, fieldValue);
            }
            column++;

            fieldValue = shpRecord.getAttributeString("住所");
            ps1.print("," + (fieldValue != null ? fieldValue : ""));
            if (fieldValue != null && fieldValue.length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, column, fieldValue);
            }
            column++;

            fieldValue = shpRecord.getAttributeString(NAME_CHISEKI_SIMEI);
            ps1.print("," + (fieldValue != null ? fieldValue : ""));
            if (fieldValue != null && fieldValue.length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, column, fieldValue);
            }
            column++;

            fieldValue = shpRecord.getAttributeString("地目名称");
            ps1.print("," + (fieldValue != null ? fieldValue : ""));
            if (fieldValue != null && fieldValue.length() > 0) {
                SLKWriteUtil.writeCell(ps2, row, column, fieldValue);
            }

        }
        // Ends the cadastral line even when no cadastral polygon matched, so every record still
        // gives exactly three CSV lines.
        ps1.println();

    }

    //##########################################################################
    //
    //  searchRecord
    //
    //##########################################################################

    /**
     *	与えられたポイントを内部に含むレコードを探す.
     */
    private SHPRecord searchRecord(Point3d point3d, RectChecker checker) {

        // getRectByPoint fills this list and returns how many entries are valid. Only that many
        // are read below.
        ArrayList rectList = new ArrayList(10);
        int nears = checker.getRectByPoint(point3d.x, point3d.y, rectList);

        //	範囲内にある矩形を調べる
        for (int i = 0; i < nears; i++) {
            Rect2s rect2s = (Rect2s)rectList.get(i);
            SHPRecord shpRecord = (SHPRecord)rect2s.getSource();
            // A bounding box that holds the point does not mean the polygon does, so each
            // candidate's own outline is tested. The first hit is returned, which decides the
            // match when polygons overlap.
            if (shpRecord.isInsideAngle(point3d.x, point3d.y, false)) {
                return shpRecord;
            }
        }

        // Null means no polygon contains the point. process4 then leaves that line empty after its
        // label.
        return null;
    }

    //##########################################################################
    //
    //  createRectChecker
    //
    //##########################################################################

    /**
     * 交差判定矩形群を作成する.
     * RectCheckerを作る.
     */
    private RectChecker createRectChecker(SHPData shpData) {

        // Returns null after warning when the layer has no live records. process2 treats that as
        // the signal to stop.
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        if (recordArray == null) {
            appMediator.showWarningDialog(
                    MENU_NAME,
                    shpData.getFileName() + "にレコードがありません"
            );
            return null;
        }

        // The checker gets a clone of the file extent, so changes it makes to its world rectangle
        // cannot reach the data's own extent.
        Rect2d worldRect = (Rect2d)shpData.getFileRect().clone();
        // Sized from the record count and a target of 30 rectangles per tile, so the checker can
        // choose a tile grid that keeps each bucket small.
        RectChecker checker = new RectChecker(
                worldRect,
                recordArray.length,
                RECTANGLE_PER_TILE
        );

        //	ポリゴン矩形を追加
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < recordArray.length; i++) {

            recordArray[i].getRectangle(rect2d);
            checker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, recordArray[i]);
        }

        return checker;
    }

    //##########################################################################
    //
    //  class DataSet
    //
    //##########################################################################
    private class DataSet implements Comparable {

        SHPRecord shpRecord;
        private int rinpan;
        private int syouhan;
        private int edaban;

        /**
         * The three keys are read once here as ints from the record's attributes.
         */
        DataSet(SHPRecord shpRecord) {

            this.shpRecord = shpRecord;
            this.rinpan = shpRecord.getAttributeInt("林班");
            this.syouhan = shpRecord.getAttributeInt("小班");
            this.edaban = shpRecord.getAttributeInt("枝番");
        }

        //
        //	Comparable
        //
        public int compareTo(Object o) {
            // Compares keys in priority order and returns the first nonzero difference. For
            // example (5,3,2) against (5,7,0) returns 3-7=-4, so the first sorts earlier, and
            // equal triples return 0.
            DataSet d = (DataSet)o;
            if (this.rinpan != d.rinpan) {
                return this.rinpan - d.rinpan;
            }
            if (this.syouhan != d.syouhan) {
                return this.syouhan - d.syouhan;
            }
            if (this.edaban != d.edaban) {
                return this.edaban - d.edaban;
            }

            return 0;
        }

    }
}
