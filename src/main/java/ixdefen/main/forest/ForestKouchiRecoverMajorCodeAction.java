/*
 * Sets an integer attribute on records of one or more chosen shape files from a name attribute of
 * the enclosing polygon in a second, chiseki shape file, turning the name into a number through a
 * code table read from a CSV. actionPerformed checks the data and the dialog choices on the event
 * thread, then spawn starts a background thread that runs runWithMonitor, processChecked,
 * processWithCode, processRecords and processRecord in turn. The chiseki polygons are indexed by
 * bounding rectangle in a RectChecker, so each record's inside point is matched by a rectangle
 * lookup and then a point-in-polygon test. Each change is stored in a GeoStateEdit for undo, and
 * blank names and changes are gathered in two CheckInfo lists shown at the end. Progress and
 * cancellation pass to the monitor through the inherited measure fields.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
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

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 高知版 [地籍_大字]修復
 */
public class ForestKouchiRecoverMajorCodeAction extends MeasurableAction {
    /**
     * Title used for the dialogs, report lines, monitor and undo entry.
     */
    static final String	MENU_NAME	= "[地籍_大字]変更";

    /**
     * Passed to RectChecker together with the chiseki polygon count when the index is built.
     */
    private static final int RECTANGLE_PER_TILE = 30;		// １タイルあたりの平均矩形数

    /**
     * Preferred name field in the chiseki file; the next constant is tried only when this one is
     * absent.
     */
    private static final String	NAME_CHISEKI_MAJORNAME  = "MAJORNAME";
    private static final String	NAME_CHISEKI_OOAZAMEI   = "大字名";
    /**
     * Integer field in every segyou file that is compared and overwritten.
     */
    private static final String	NAME_SEGYOU_OOAZA       = "地籍_大字";

    private AppMediator appMediator;
    private ForestKouchiRecoverMajorCodeDialog forestKouchiRecoverMajorCodeDialog;
    /**
     * Set in actionPerformed before spawn and read for every record in processRecord.
     */
    private String fieldNameMajor;
    /**
     * Both counters restart at zero for each segyou file; AppOpt.hide gets the value before the
     * increment, while addInfo gets the value after it.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    public ForestKouchiRecoverMajorCodeAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent event) {
        super.measureInitialize();
        // Each early return below happens before any record is touched.
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if(shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // At least two files are needed because one serves as the chiseki file and the others as
        // segyou files.
        if(shpDataArray.length < 2) {
            appMediator.showWarningDialog(MENU_NAME, "小班と地籍のシェープファイルが必要です");
            return;
        }

        String[] fileNames = new String[shpDataArray.length];
        for(int i = 0; i < shpDataArray.length; i++) {
            fileNames[i] = shpDataArray[i].getFileName();
        }

        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built and centred only once; later calls only refill its file list.
        if(forestKouchiRecoverMajorCodeDialog == null) {
            forestKouchiRecoverMajorCodeDialog = new ForestKouchiRecoverMajorCodeDialog(MENU_NAME, appMediator, landFrame);
            forestKouchiRecoverMajorCodeDialog.initialize(fileNames);
            forestKouchiRecoverMajorCodeDialog.pack();
            forestKouchiRecoverMajorCodeDialog.setLocationToCenter(landFrame);
        } else {
            forestKouchiRecoverMajorCodeDialog.initialize(fileNames);
        }
        forestKouchiRecoverMajorCodeDialog.show();
        if(!forestKouchiRecoverMajorCodeDialog.isOK()) {
            return;										// 「キャンセル」
        }

        // The dialog indices point into shpDataArray, because fileNames was built from that array
        // in the same order.
        int[] indexSegyou = forestKouchiRecoverMajorCodeDialog.getIndexSegyou();
        SHPData[] shpDataSegyou = new SHPData[indexSegyou.length];
        for(int i = 0; i < indexSegyou.length; i++) {
            shpDataSegyou[i] = shpDataArray[indexSegyou[i]];
        }
        SHPData shpDataChiseki = shpDataArray[forestKouchiRecoverMajorCodeDialog.getIndexChiseki()];

        // チェック
        for(int i = 0; i < shpDataSegyou.length; i++) {
            if(!shpDataSegyou[i].getDbfData().hasFieldName(NAME_SEGYOU_OOAZA)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataSegyou[i].getFileName() + "にはフィールド[" + NAME_SEGYOU_OOAZA + "]がありません");
                return;
            }
        }

        // When both name fields exist, MAJORNAME wins.
        if(shpDataChiseki.getDbfData().hasFieldName(NAME_CHISEKI_MAJORNAME)) {
            fieldNameMajor = NAME_CHISEKI_MAJORNAME;
        } else if(shpDataChiseki.getDbfData().hasFieldName(NAME_CHISEKI_OOAZAMEI)) {
            fieldNameMajor = NAME_CHISEKI_OOAZAMEI;
        } else {
            appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド[" + NAME_CHISEKI_MAJORNAME + "]あるいは[" + NAME_CHISEKI_OOAZAMEI + "]がありません");
            return;
        }

        appMediator.messageToStatusbar(null);
        // Runs the work on a new thread, so actionPerformed returns at once while the monitor
        // shows progress.
        spawn(shpDataSegyou, shpDataChiseki);
    }

    private void spawn(final SHPData[] shpDataSegyou, final SHPData shpDataChiseki) {
        Runnable runnable = new Runnable() {
            public void run() {
                runWithMonitor(shpDataSegyou, shpDataChiseki);
            }
        };
        new Thread(runnable).start();
    }

    private void runWithMonitor(SHPData[] shpDataSegyou, SHPData shpDataChiseki) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorOld = landFrame.getCursor();
        // The old cursor is kept so the finally block can restore it, even after an error.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
        monitor.spawn(appMediator.getLandFrame());

        try {
            processChecked(shpDataSegyou, shpDataChiseki);
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursorOld);
            // Setting measureProcessDone in finally lets the monitor end whether the run finished,
            // was cancelled or failed.
            measureProcessDone = true;
        }
    }

    private void processChecked(SHPData[] shpDataSegyou, SHPData shpDataChiseki) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // checkedInfo collects chiseki polygons with a blank name; confirmInfo collects each
        // changed record.
        CheckInfo checkedInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);

        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        // Holds the state of each record from before its change, so the whole run can be undone as
        // one step.
        GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);	// アンドゥ処理

        processWithCode(shpDataSegyou, shpDataChiseki, checkedInfo, confirmInfo, edit);

        // On cancel the lists are not published, but the changes made before the cancel still
        // reach the undo registration below.
        if(measureCanceled) {
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            // The panel for blank names takes priority over the panel for changes.
            if(checkedInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if(confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        edit.end();
        // The edit is registered, and the view redrawn, only when at least one record stored its
        // state.
        if(!edit.isEmpty()) {
            appMediator.addUndoableEdit(edit, false);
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

    private void processWithCode(SHPData[] shpDataSegyou, SHPData shpDataChiseki, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // The code table comes from the CSV the user picked in the dialog.
        ForestCode code = new ForestCode(
                    null, null,
                    forestKouchiRecoverMajorCodeDialog.getInputCsv(),
                    null, null, null, null,
                    null, null, null, null,
                    landReport);
        if(code == null) {
            appMediator.showWarningDialog(MENU_NAME, "大字コード表のリードで問題が発生しました");
            return;
        }

        RectChecker checker = createRectChecker(shpDataChiseki);
        // A null checker means the chiseki file has no alive polygons; the warning was already
        // shown.
        if(checker == null) {
            return;
        }

        processRecords(shpDataSegyou, checker, code, checkedInfo, confirmInfo, edit);
    }

    private void processRecords(SHPData[] shpDataSegyou, RectChecker checker, ForestCode code, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // Cancellation is checked after each record and breaks out of both loops.
        for(int i = 0; i < shpDataSegyou.length; i++) {
            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            // A file with no alive records is skipped and does not touch the monitor fields.
            SHPRecord[] segyouRecordArray = shpDataSegyou[i].getRecordArrayAlive();
            if(segyouRecordArray == null) {
                continue;
            }
            // These measure fields drive the monitor's file name and progress count.
            measureString0 = shpDataSegyou[i].getFileName();
            measureCountAll = segyouRecordArray.length;
            for(int j = 0; j < segyouRecordArray.length; j++) {
                measureCountCurrent = j;
                processRecord(segyouRecordArray[j], checker, code, checkedInfo, confirmInfo, edit);
                if(measureCanceled) {
                    break;
                }
            }
            if(measureCanceled) {
                break;
            }
        }
    }

    private void processRecord(SHPRecord segyouRecord, RectChecker checker, ForestCode code, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // One inside point per record decides which chiseki polygon it belongs to.
        Point3d pointSegyou = segyouRecord.getInsidePoint();
        SHPRecord chisekiRecord = searchChiseki(pointSegyou, checker);
        // A record outside every chiseki polygon is left unchanged.
        if(chisekiRecord == null) { 					// 地籍ポリゴンなし
            return;
        }
        String majorName = chisekiRecord.getAttributeString(fieldNameMajor);
        // A blank name makes a checked entry placed at the chiseki polygon, not at the record, and
        // the record is not changed.
        if((majorName == null) || (majorName.length() == 0)) {	// 地籍ポリゴン大字空白
            boolean hide = AppOpt.hide(consecutiveChecked++);
            checkedInfo.addInfo(consecutiveChecked, "地籍ポリゴンの[" + fieldNameMajor + "]が空白です" + SHPApplicationUtil.getInfoString(chisekiRecord, hide),
                    chisekiRecord.getFirstAliveElem(), chisekiRecord.getInsidePoint());
            return;
        }
        int majorCode = code.getBigCodeFromName(majorName, landReport);
        // A negative result means the name is not in the code table; the record is skipped without
        // a report.
        if(majorCode <= -1) {							// コード表に該当なし
            return;
        }
        // Example: oldCode 7 and majorCode 12 store the state, write 12 and make a "7 -> 12"
        // confirm entry; if oldCode were 12, nothing would happen.
        int oldCode = segyouRecord.getAttributeInt(NAME_SEGYOU_OOAZA);
        if(oldCode == majorCode) {						// コード不変
            return;
        }
        // The state is stored before the write, so undo brings back the old value.
        segyouRecord.storeState(edit.getPreState());				// アンドゥ処理
        segyouRecord.setAttributeInt(NAME_SEGYOU_OOAZA, majorCode);

        boolean hide = AppOpt.hide(consecutiveConfirm++);
        confirmInfo.addInfo(consecutiveConfirm, segyouRecord.getFileName() + " [" + NAME_SEGYOU_OOAZA + "]を変更 "
                            + oldCode + " -> " + majorCode
                            + SHPApplicationUtil.getInfoString(segyouRecord, hide),
                        segyouRecord.getFirstAliveElem(), pointSegyou);
    }

    /**
     * Candidates are polygons whose bounding box holds the point; the first one, in the order the
     * list returns, whose isInsideAngle test passes is the match.
     */
    private SHPRecord searchChiseki(Point3d pointSegyou, RectChecker checker) {
        ArrayList list = new ArrayList(10);
        // The list is filled by the checker, and the returned count limits the loop.
        int numberRect = checker.getRectByPoint(pointSegyou.x, pointSegyou.y, list);
        for(int i = 0; i < numberRect; i++) {
            Rect2s rect = (Rect2s)list.get(i);
            SHPRecord chisekiRecord = (SHPRecord)rect.getSource();
            if(chisekiRecord.isInsideAngle(pointSegyou.x, pointSegyou.y, false)) {
                return chisekiRecord;
            }
        }
        return null;
    }

    private RectChecker createRectChecker(SHPData shpDataChiseki) {
        SHPRecord[] chisekiRecordArray = shpDataChiseki.getRecordArrayAlive();
        if(chisekiRecordArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
            return null;
        }
        // Cloned so the checker gets its own copy of the file bounds.
        Rect2d rect = (Rect2d)shpDataChiseki.getFileRect().clone();
        RectChecker checker = new RectChecker(rect, chisekiRecordArray.length, RECTANGLE_PER_TILE);
        // One Rect2d is reused for every polygon, because addRect takes the four coordinates as
        // values.
        Rect2d rectChiseki = new Rect2d();				// 作業用
        for(int i = 0; i < chisekiRecordArray.length; i++) {
            chisekiRecordArray[i].getRectangle(rectChiseki);
            // The record is attached as the rectangle's source, so searchChiseki can get it back
            // through getSource.
            checker.addRect(rectChiseki.minX, rectChiseki.minY, rectChiseki.maxX, rectChiseki.maxY, chisekiRecordArray[i]);
        }
        return checker;
    }
}
