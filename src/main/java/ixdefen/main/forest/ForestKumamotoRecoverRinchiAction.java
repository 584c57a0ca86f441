/*
 * Prefixes the 地番 field of shouhan shapefile records with "＊" when the chiseki polygon under each
 * record has a 氏名 that is empty, null or passes StringUtil.isFullDigit. actionPerformed checks the
 * data and runs the dialog on the calling thread, then spawn starts a new thread that runs
 * process0 through process5 as a chain. Chiseki polygons are indexed once in a RectChecker, so
 * each lookup tests only polygons whose bounding rectangle holds the point. Edits go into one
 * GeoStateEdit that is registered for undo at the end, changed records go to the confirm list, and
 * matched parcels are written to a CSV file and an SLK file.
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
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class ForestKumamotoRecoverRinchiAction extends MeasurableAction {

    static final String MENU_NAME = "地番への＊付加変更";
    /**
     * Passed as the third RectChecker constructor argument in createRectChecker, with the chiseki
     * record count as the second.
     */
    private static final int RECTANGLE_PER_TILE = 30;

    /**
     * Chiseki field whose value decides whether a shouhan record is changed; actionPerformed stops
     * if the chosen chiseki file lacks it.
     */
    private static final String NAME_CHISEKI_SIMEI = "氏名";

    /**
     * Shouhan field that receives the asterisk; every chosen shouhan file must have it or the run
     * stops before any thread starts.
     */
    private static final String NAME_SHOUHAN_CHIBAN = "地番";

    private static final String VALUE_ASTERISK = "＊";

    private AppMediator appMediator;

    /**
     * Built lazily on first use and reused afterwards; it is re-initialized with the current file
     * names on every call, and process3 later reads the output CSV path from it on the worker
     * thread.
     */
    private ForestKumamotoRecoverRinchiDialog forestKumamotoRecoverRinchiDialog;

    /**
     * Both counters are reset to zero for each shouhan file in process4; only consecutiveConfirm
     * is advanced, in process5, where it numbers confirm entries and feeds AppOpt.hide.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    public ForestKumamotoRecoverRinchiAction(AppMediator appMediator) {

        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent evt) {

        // Resets the inherited progress and cancel state that the monitor and the worker loops
        // read during this run.
        super.measureInitialize();

        SHPData[] shpDataArray = appMediator.getShpDataArray(false);

        if (shpDataArray == null) {

            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        } else if (shpDataArray.length < 2) {

            appMediator.showWarningDialog(MENU_NAME, "小班と地籍のシェープファイルが必要です");
            return;
        }

        // The dialog lists files in this order, and the indexes it returns are positions in
        // shpDataArray.
        String[] fileNames = new String[shpDataArray.length];

        for (int i = 0; i < shpDataArray.length; i++) {

            fileNames[i] = shpDataArray[i].getFileName();
        }

        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();

        if (forestKumamotoRecoverRinchiDialog == null) {

            forestKumamotoRecoverRinchiDialog = new ForestKumamotoRecoverRinchiDialog(MENU_NAME, appMediator,
                    landFrame);

            forestKumamotoRecoverRinchiDialog.initialize(fileNames);
            forestKumamotoRecoverRinchiDialog.pack();
            forestKumamotoRecoverRinchiDialog.setLocationToCenter(landFrame);
        } else {

            forestKumamotoRecoverRinchiDialog.initialize(fileNames);
        }

        // The choices are read as soon as show returns; if the dialog was not confirmed, nothing
        // is changed.
        forestKumamotoRecoverRinchiDialog.show();

        if (!forestKumamotoRecoverRinchiDialog.isOK()) {

            return;
        }

        int[] indexShouhan = forestKumamotoRecoverRinchiDialog.getIndexShouhan();
        SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];

        for (int i = 0; i < indexShouhan.length; i++) {

            shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
        }

        SHPData shpDataChiseki = shpDataArray[forestKumamotoRecoverRinchiDialog.getIndexChiseki()];

        // All field checks finish here, so a missing field ends the action before any record is
        // edited.
        for (int i = 0; i < shpDataShouhan.length; i++) {

            if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_SHOUHAN_CHIBAN)) {

                appMediator.showWarningDialog(MENU_NAME, shpDataShouhan[i].getFileName() + "にはフィールド["
                        + NAME_SHOUHAN_CHIBAN + "]がありません");
                return;
            }
        }

        if (!shpDataChiseki.getDbfData().hasFieldName(NAME_CHISEKI_SIMEI)) {

            appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド["
                    + NAME_CHISEKI_SIMEI + "]がありません");
            return;
        }

        appMediator.messageToStatusbar(null);

        spawn(shpDataShouhan, shpDataChiseki);
    }

    private void spawn(final SHPData[] shpDataShouhan, final SHPData shpDataChiseki) {

        Runnable runnable = new Runnable() {

            public void run() {

                process0(shpDataShouhan, shpDataChiseki);
            }
        };

        // The work runs off the calling thread; actionPerformed returns at once while the monitor
        // shows progress.
        new Thread(runnable).start();
    }

    private void process0(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {

        // モニタを起動

        LandFrame landFrame = appMediator.getLandFrame();
        // The previous cursor is kept so the finally block can restore it whatever happens in
        // process1.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
        monitor.spawn(appMediator.getLandFrame());

        try {

            process1(shpDataShouhan, shpDataChiseki);
        } catch (OutOfMemoryError error) {

            error.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {

            landFrame.setCursor(cursor);
            // Set in every outcome so the monitor learns that processing has ended.
            measureProcessDone = true;
        }
    }

    private void process1(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {

        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // Initial capacity hints; process5 fills checkList2 with one entry per changed shouhan
        // record.
        CheckInfo checkList1 = new CheckInfo(1000);
        CheckInfo checkList2 = new CheckInfo(1000);

        Vector3d offset = appMediator.getOffsetVector();

        GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

        process2(shpDataShouhan, shpDataChiseki, checkList1, checkList2, geoStateEdit);

        // On cancel the check lists are not published, but edits made before the cancel are still
        // closed and registered for undo below.
        if (measureCanceled) {

            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {

            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkList1, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkList2);

            // The checked panel is preferred; the confirm panel opens only when the checked list
            // is empty and the confirm list is not.
            if (checkList1.size() > 0) {

                appMediator.popCoordListPanelChecked1();
            } else if (checkList2.size() > 0) {

                appMediator.popCoordListPanelConfirm();
            }
        }

        geoStateEdit.end();

        // The edit is registered and the view redrawn only if at least one record state was
        // stored.
        if (!geoStateEdit.isEmpty()) {

            appMediator.addUndoableEdit(geoStateEdit, false);
            appMediator.getSelectManager().updateInfo();
            appMediator.draw2D();
            appMediator.updateDraw();
        }

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

    private void process2(SHPData[] shpDataShouhan, SHPData shpDataChiseki, CheckInfo checkList1,
            CheckInfo checkList2, GeoStateEdit geoStateEdit) {

        appMediator.getLandReport();
        // Null means the chiseki file has no alive records; createRectChecker has already shown
        // the warning.
        RectChecker rectChiseki = createRectChecker(shpDataChiseki);

        if (rectChiseki == null) {

            return;
        }

        process3(shpDataShouhan, rectChiseki, checkList1, checkList2, geoStateEdit);
    }

    private void process3(SHPData[] shpDataShouhan, RectChecker rectChiseki, CheckInfo checkList1, CheckInfo checkList2,
            GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();
        HashSet hashChiseki = new HashSet();

        process4(shpDataShouhan, rectChiseki, hashChiseki, checkList1, checkList2, geoStateEdit);

        // Nothing matched, so no CSV or SLK file is created or overwritten.
        if (hashChiseki.isEmpty()) {
            return;
        }

        // Rows follow the set's iteration order, not the order of records in the chiseki file.
        Object[] objects = hashChiseki.toArray();
        String outputCsv = forestKumamotoRecoverRinchiDialog.getOutputCsv();
        // The SLK file takes the CSV path with its extension changed to slk, so both land in the
        // same folder.
        String outputSlk = StringUtil.getChangedExtension(outputCsv, "slk");
        File csvFile = new File(outputCsv);
        File slkFile = new File(outputSlk);

        try {

            FileOutputStream fosCsv = new FileOutputStream(csvFile);
            FileOutputStream fosSlk = new FileOutputStream(slkFile);
            BufferedOutputStream bosCsv = new BufferedOutputStream(fosCsv);
            BufferedOutputStream bosSlk = new BufferedOutputStream(fosSlk);
            PrintStream printCsv = new PrintStream(bosCsv);
            PrintStream printSlk = new PrintStream(bosSlk);

            SLKWriteUtil.writeID(printSlk, "WelraTro3D-SHP-D");

            // Only the CSV gets a header row; the SLK cells start at row 0 with the first parcel.
            printCsv.println("大字名称,字名称,地番,氏名,住所,地目名称");

            for (int i = 0; i < objects.length; i++) {

                SHPRecord record = (SHPRecord) objects[i];
                String oazaMeisho = record.getAttributeString("大字名称");
                String azaMeisho = record.getAttributeString("字名称");
                String chiban = record.getAttributeString("地番");
                String simei = record.getAttributeString("氏名");
                String jyugo = record.getAttributeString("住所");
                String tiMeisho = record.getAttributeString("地目名称");

                // Missing attributes become empty text so every row has exactly six cells in both
                // files.
                if (oazaMeisho == null)
                    oazaMeisho = "";
                if (azaMeisho == null)
                    azaMeisho = "";
                if (chiban == null)
                    chiban = "";
                if (simei == null)
                    simei = "";
                if (jyugo == null)
                    jyugo = "";
                if (tiMeisho == null)
                    tiMeisho = "";

                // Row is the parcel index and column the field position; the third parcel (i = 2)
                // fills cells (2,0) through (2,5).
                SLKWriteUtil.writeCell(printSlk, i, 0, oazaMeisho);
                SLKWriteUtil.writeCell(printSlk, i, 1, azaMeisho);
                SLKWriteUtil.writeCell(printSlk, i, 2, chiban);
                SLKWriteUtil.writeCell(printSlk, i, 3, simei);
                SLKWriteUtil.writeCell(printSlk, i, 4, jyugo);
                SLKWriteUtil.writeCell(printSlk, i, 5, tiMeisho);

                printCsv.println(oazaMeisho + "," + azaMeisho + "," + chiban + "," + simei + "," + jyugo + ","
                        + tiMeisho);
            }

            SLKWriteUtil.writeEnd(printSlk);
            printCsv.close();
            printSlk.close();

            landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "を保存しました");
            landReport.report(Reportable.REPORT, slkFile.getAbsolutePath() + "を保存しました");

        } catch (FileNotFoundException exception) {

            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を開くことができません");
        } catch (IOException exception) {

            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "の書き出しでエラーが発生しました");
        }
    }

    private void process4(SHPData[] shpDataShouhan, RectChecker rectChiseki, HashSet hashChiseki,
            CheckInfo checkList1, CheckInfo checkList2, GeoStateEdit geoStateEdit) {

        appMediator.getLandReport();

        for (int i = 0; i < shpDataShouhan.length; i++) {

            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            SHPRecord[] records = shpDataShouhan[i].getRecordArrayAlive();
            // A file with no alive records is skipped without changing the progress fields.
            if (records == null) {
                continue;
            }
            // Progress fields read by the monitor: the current file name, its record count and the
            // current record index.
            measureString0 = shpDataShouhan[i].getFileName();
            measureCountAll = records.length;

            for (int j = 0; j < records.length; j++) {
                measureCountCurrent = j;

                process5(j, records[j], rectChiseki, hashChiseki, checkList1, checkList2, geoStateEdit);
                // Cancellation is checked after every record, and the outer loop checks again so
                // no later file is started.
                if (measureCanceled) {
                    break;
                }
            }
            if (measureCanceled) {
                break;
            }
        }
    }

    private void process5(int i, SHPRecord record, RectChecker rectChiseki, HashSet hashChiseki,
            CheckInfo checkList1, CheckInfo checkList2, GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();
        // One point inside the shouhan polygon stands for the whole record when finding its
        // chiseki parcel.
        Point3d point = record.getInsidePoint();

        SHPRecord recordChiseki = searchChiseki(point, rectChiseki);

        // A shouhan record whose point lies in no chiseki polygon is left unchanged and is not
        // listed.
        if (recordChiseki == null) {

            return;
        }

        String simei = recordChiseki.getAttributeString(NAME_CHISEKI_SIMEI);

        // A null, empty or all-digit 氏名 passes; any other value, such as a written name, leaves
        // the record unchanged.
        if ((simei == null) || (simei.length() == 0) || (StringUtil.isFullDigit(simei))) {

            // OK
        } else {

            return;
        }

        // The parcel is collected before the chiban is checked, so it is listed even when the
        // chiban already starts with '*' or '＊'. The set keeps one entry for a parcel hit by
        // several shouhan.
        hashChiseki.add(recordChiseki);
        String message = "";
        String messageCheck = "";

        String chiban = record.getAttributeString(NAME_SHOUHAN_CHIBAN);

        // An empty chiban becomes "＊" alone, and "12-3" becomes "＊12-3". A chiban starting with
        // '*' or '＊' is not changed and gets no confirm entry.
        if ((chiban == null) || (chiban.length() == 0)) {

            // The state is stored into the edit's pre-state before the attribute changes, so undo
            // can restore the old value.
            record.storeState(geoStateEdit.getPreState());
            record.setAttributeMisc(NAME_SHOUHAN_CHIBAN, VALUE_ASTERISK, landReport);
            message = " [" + NAME_SHOUHAN_CHIBAN + "]に" + VALUE_ASTERISK + "を挿入";
        } else if ((chiban.charAt(0) != '*') && !chiban.startsWith(VALUE_ASTERISK)) {

            record.storeState(geoStateEdit.getPreState());
            record.setAttributeMisc(NAME_SHOUHAN_CHIBAN, VALUE_ASTERISK + chiban, landReport);
            message = " [" + NAME_SHOUHAN_CHIBAN + "]に" + VALUE_ASTERISK + "を挿入";
        }

        // message is set only by the two branches that changed the chiban, so unchanged records
        // add no confirm entry.
        if ((message.length() > 0) || (messageCheck.length() > 0)) {

            // hide uses the count before the increment and the entry number the count after it:
            // the first entry in a file calls hide(0) and is numbered 1.
            boolean hide = AppOpt.hide(consecutiveConfirm++);
            checkList2.addInfo(consecutiveConfirm, record.getFileName() + message + messageCheck
                    + SHPApplicationUtil.getInfoString(record, hide), record.getFirstAliveElem(), point);
        }
    }

    /**
     * Collects the chiseki records whose bounding rectangle holds the point, then returns the
     * first in the list whose polygon contains it, or null if none does.
     */
    private SHPRecord searchChiseki(Point3d point, RectChecker rectChest) {

        ArrayList list = new ArrayList(10);

        int count = rectChest.getRectByPoint(point.x, point.y, list);

        for (int i = 0; i < count; i++) {

            Rect2s rect = (Rect2s) (list.get(i));
            SHPRecord record = (SHPRecord) rect.getSource();

            if (record.isInsideAngle(point.x, point.y, false)) {

                return record;
            }
        }
        return null;
    }

    /**
     * Builds a spatial index over the bounding rectangles of all alive chiseki records, or returns
     * null after a warning if there are none.
     */
    private RectChecker createRectChecker(SHPData shpDataChiseki) {

        SHPRecord[] recordArray = shpDataChiseki.getRecordArrayAlive();

        if (recordArray == null) {

            appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
            return null;
        }

        // The checker gets its own clone of the file rectangle as its extent.
        Rect2d rectFile = (Rect2d) (shpDataChiseki.getFileRect().clone());
        ixdefen.check.RectChecker rectChecker = new ixdefen.check.RectChecker(rectFile, recordArray.length,
                RECTANGLE_PER_TILE);
        // One Rect2d is reused for every record; addRect takes the four coordinates, not the
        // object.
        Rect2d rectRecord = new Rect2d();

        for (int i = 0; i < recordArray.length; i++) {

            recordArray[i].getRectangle(rectRecord);
            // The record is stored as the rectangle's source, which searchChiseki reads back
            // through getSource.
            rectChecker.addRect(rectRecord.minX, rectRecord.minY, rectRecord.maxX, rectRecord.maxY,
                    recordArray[i]);
        }

        return rectChecker;
    }
}
