/*
 * Recolors pink sub-compartment polygons to magenta when the cadastral polygon under them has a
 * 地目名称 of 原野 or 雑種地. actionPerformed checks the loaded layers, lets the dialog pick the
 * sub-compartment files and one cadastral file, and checks their fields; then spawn runs the work
 * on a new thread through process0 to process4. createRectChecker builds a bounding-box index of
 * the cadastral records, and process4 uses it to find the cadastral polygon that contains each
 * pink record's inside point. Results go into two CheckInfo lists (problems and changes) and one
 * GeoStateEdit for undo. The two counter fields and the inherited measure fields are shared across
 * these calls while the work runs.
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
 * COLOR=pink の小班のうち、対応する地籍の地目名称が原野または雑種地のものを COLOR=magenta に変更する
 */
public class ForestAkitaRecoverColorNameAction extends MeasurableAction {

    /**
     * Used as the action label (with "...") and as the title or prefix of every dialog, report
     * line and status message.
     */
    static final String MENU_NAME = "新小班のCOLOR変更";

    /**
     * Passed as the third argument to the RectChecker constructor, after the record count.
     */
    private static final int RECTANGLE_PER_TILE = 30;
    /**
     * 原野 and 雑種地 cause a change, 山林 and 保安林 leave the record as it is, and any other value is
     * listed as a problem; all comparisons are exact and case-sensitive.
     */
    private static final String NAME_CHIMOKU_MEISYOU = "地目名称";
    private static final String VALUE_SANRIN = "山林";
    private static final String VALUE_HOANRIN = "保安林";
    private static final String VALUE_GENYA = "原野";
    private static final String VALUE_ZASSYUCHI = "雑種地";
    private static final String NAME_COLOR = "COLOR";
    private static final String VALUE_PINK = "pink";
    private static final String VALUE_MAGENTA = "magenta";

    private AppMediator appMediator;
    /**
     * Created on first use and reused on later runs; each run calls initialize again with the
     * current file list.
     */
    private ForestAkitaRecoverColorNameDialog forestAkitaRecoverColorNameDialog;
    // process3 により数が設定
    private int consecutiveChecked = 0;
    /**
     * Both counters are reset per sub-compartment file in process3, so entry numbers restart for
     * each file, and consecutiveConfirm is the per-file change count in the report.
     */
    private int consecutiveConfirm = 0;

    public ForestAkitaRecoverColorNameAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Needs at least two loaded layers, an OK from the dialog and the required fields; any failed
     * check shows a warning and returns before a thread is started, so nothing is changed.
     */
    public void actionPerformed(ActionEvent ae) {
        super.measureInitialize();
        // レイヤ選択ダイアログ
        SHPData[] allShpDataArray = appMediator.getShpDataArray(false);
        // A null array and an array with fewer than two entries get different warnings; both stop
        // the run.
        if (allShpDataArray == null) {
            appMediator.showWarningDialog(
                MENU_NAME,
                "シェープデータがありません");
            return;
        } else if (allShpDataArray.length < 2) {
            appMediator.showWarningDialog(
                MENU_NAME,
                "小班と地籍のシェープファイルが必要です");
            return;
        }
        // 選択ダイアログに表示するファイル名配列を作成
        String[] pathArray = new String[allShpDataArray.length];
        // The file names are in the same order as allShpDataArray, so the indexes the dialog
        // returns point straight back into that array.
        for (int i = 0; i < allShpDataArray.length; ++i) {
            pathArray[i] = allShpDataArray[i].getFileName();
        }
        appMediator.popReportPanel();
        // ダイアログを表示
        LandFrame landFrame = appMediator.getLandFrame();
        // Pack and centring happen only when the dialog is first built.
        if (forestAkitaRecoverColorNameDialog == null) {
            forestAkitaRecoverColorNameDialog
                = new ForestAkitaRecoverColorNameDialog(
                    MENU_NAME,
                    appMediator,
                    landFrame);
            forestAkitaRecoverColorNameDialog.initialize(pathArray);
            forestAkitaRecoverColorNameDialog.pack();
            forestAkitaRecoverColorNameDialog.setLocationToCenter(landFrame);
        } else {
            forestAkitaRecoverColorNameDialog.initialize(pathArray);
        }
        forestAkitaRecoverColorNameDialog.show();
        // ダイアログのコールバック
        if (! forestAkitaRecoverColorNameDialog.isOK()) {
            // OK 以外で閉じられた場合
            return;
        }
        // The dialog can return several sub-compartment indexes but only one cadastral index.
        int[] indexShouhanArray = forestAkitaRecoverColorNameDialog.getIndexShouhan();
        SHPData[] shpDataShouhanArray = new SHPData[indexShouhanArray.length];
        for (int i = 0; i < indexShouhanArray.length; ++i) {
            shpDataShouhanArray[i] = allShpDataArray[indexShouhanArray[i]];
        }
        SHPData shpDataChiseki
            = allShpDataArray[
                forestAkitaRecoverColorNameDialog.getIndexChiseki()];
        // ファイルのフィールド名をチェック
        for (int i = 0; i < shpDataShouhanArray.length; ++i) {
            // The first sub-compartment file without COLOR stops the whole run, even if the other
            // files have the field.
            if (! shpDataShouhanArray[i].getDbfData().hasFieldName(NAME_COLOR)) {
                appMediator.showWarningDialog(
                    MENU_NAME,
                    shpDataShouhanArray[i].getFileName()
                        + "にはフィールド["+NAME_COLOR+"]がありません");
                return;
            }
        }
        if (! shpDataChiseki.getDbfData().hasFieldName(NAME_CHIMOKU_MEISYOU)) {
            appMediator.showWarningDialog(
                MENU_NAME,
                shpDataChiseki.getFileName()
                    + "にはフィールド["+NAME_CHIMOKU_MEISYOU+"]がありません");
            return;
        }
        appMediator.messageToStatusbar(null);
        // 別スレッドで実行
        spawn(shpDataShouhanArray, shpDataChiseki);
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them.
     */
    private void spawn(final SHPData[] shpDataShouhanArray, final SHPData shpDataChiseki) {
        Runnable r = new Runnable() {
            public void run() {
                process0(shpDataShouhanArray, shpDataChiseki);
            };
        };
        (new Thread(r)).start();
    }

    /**
     * Shows the wait cursor and starts a MonitorMulti for this action before process1 runs. The
     * finally block puts back the saved cursor and sets measureProcessDone on every exit,
     * including an OutOfMemoryError.
     */
    private void process0(SHPData[] shpDataShouhanArray, SHPData shpDataChiseki) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // モニタースレッド開始
        (new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());
        try {
            // 実処理
            process1(shpDataShouhanArray, shpDataChiseki);
        } catch (OutOfMemoryError outOfMemoryError) {
            // Only OutOfMemoryError is caught here; any other throwable still passes through the
            // finally block and then leaves the thread.
            outOfMemoryError.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME
                    +"が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog(
                    "メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
            measureProcessDone = true;
        }
    }

    private void process1(SHPData[] shpDataShouhanArray, SHPData shpDataChiseki) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME+"開始...");
        appMediator.messageToStatusbar(MENU_NAME+"開始...");
        // One list collects problems and the other collects changed records; process1 puts them
        // into the mediator once every file is done.
        final CheckInfo checkedInfo = new CheckInfo(1000);
        final CheckInfo confirmInfo = new CheckInfo(1000);
        // UNDO 用編集クラス
        Vector3d offsetVector = appMediator.getOffsetVector();
        // process4 stores each record's state into this pre-state before changing it, so the edit
        // can undo the colour change.
        GeoStateInfo preStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(preStateInfo, MENU_NAME);
        // 実処理
        process2(shpDataShouhanArray, shpDataChiseki, 
                checkedInfo, confirmInfo, geoStateEdit);

        // On cancel, the check lists are not put into the mediator, but the undo edit below still
        // registers any records already changed.
        if (measureCanceled) {
            // 処理が途中で中断された場合
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            // The problem list is shown first; the change list panel opens only when there are no
            // problems.
            if (checkedInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.updateShpFileTablePanel();
        appMediator.updateEditStatus();
        // end() is called before isEmpty(), and undo, redraw and selection refresh happen only if
        // at least one record was changed.
        geoStateEdit.end();
        if (! geoStateEdit.isEmpty()) {
            appMediator.addUndoableEdit(geoStateEdit, false);
            appMediator.getSelectManager().updateInfo();
            appMediator.draw2D();
            appMediator.updateDraw();
        }
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME+"終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME+"終了");
        appMediator.showReportLastRow();
    }

    /**
     * 地籍の RectChecker を作成し、各小班を処理する
     */
    private void process2(SHPData[] shpDataShouhanArray, 
            SHPData shpDataChiseki,
            CheckInfo checkedInfo,
            CheckInfo confirmInfo,
            GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();
        // 地籍の RectChecker を作成
        RectChecker rectCheckerChiseki = createRectChecker(shpDataChiseki);
        // A null result means no live cadastral records; createRectChecker has already warned, and
        // process1 then reports with empty lists.
        if (rectCheckerChiseki == null) {
            return;
        }

        // 各小班をとおす
        for (int j = 0; j < shpDataShouhanArray.length; ++j) {
            // Files are processed in dialog order and all share the same index, lists and undo
            // edit.
            process3(shpDataShouhanArray[j], rectCheckerChiseki, 
                    checkedInfo, confirmInfo, geoStateEdit);
        }
    }

    /**
     * 小班SHP の全レコードを process4() へ
     */
    private void process3(SHPData shpDataShouhan, RectChecker rectCheckerChiseki,
            CheckInfo checkedInfo,
            CheckInfo confirmInfo,
            GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();
        // When there is no live record array, the file is skipped with no report line and the
        // counters are not reset.
        SHPRecord shpRecordArray[] = shpDataShouhan.getRecordArrayAlive();
        if (shpRecordArray == null) {
            return;
        }
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        // The file name, record total and current index below are the progress values inherited
        // from MeasurableAction.
        measureString0 = shpDataShouhan.getFileName();
        measureCountAll = shpRecordArray.length;

        for (int i = 0; i < shpRecordArray.length; ++i) {
            measureCountCurrent = i;
            process4(shpRecordArray[i], rectCheckerChiseki, 
                    checkedInfo, confirmInfo, geoStateEdit);
            // Cancel is checked after each record, so the record in progress is finished before
            // this file's loop ends.
            if (measureCanceled) {
                break;
            }
        }
        landReport.report(
                Reportable.REPORT, 
                shpDataShouhan.getFileName() 
                + " 変更したレコード数=" + consecutiveConfirm);
    }

    private void process4(SHPRecord shpRecord, RectChecker rectCheckerChiseki,
            CheckInfo checkInfoChecked,
            CheckInfo checkInfoConfirm,
            GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();
        // COLOR を判定
        String color = shpRecord.getAttributeString(NAME_COLOR);
        if (color==null || color.length()==0) {
            return;
        } else if (color.compareTo(VALUE_PINK) != 0) {
            return;
        }

        SHPRecord shpRecordChiseki = null;
        // The lookup uses one inside point of the sub-compartment, not its whole area.
        Point3d point3d = shpRecord.getInsidePoint();
        ArrayList rectList = new ArrayList(10);
        // The index returns only candidates whose bounding boxes contain the point. isInsideAngle
        // then tests the real polygon, and the first candidate that passes is used, so with
        // overlapping cadastral polygons the index order decides the match.
        int nRect = rectCheckerChiseki.getRectByPoint(
                    point3d.x, point3d.y, rectList);
        int i0;
        for (i0 = 0; i0 < nRect; ++i0) {
            Rect2s rect2s = (Rect2s) rectList.get(i0);
            SHPRecord shpRecord2 = (SHPRecord) rect2s.getSource();
            boolean inside = shpRecord2.isInsideAngle(point3d.x, point3d.y, true);
            if (inside) {
                shpRecordChiseki = shpRecord2;
                break;
            }
        }
        // With no containing polygon, the problem entry is placed at the sub-compartment's own
        // element and point.
        if (shpRecordChiseki == null) {
            // The post-increment gives AppOpt.hide the old count and addInfo the new one; for the
            // first problem in a file, hide gets 0 and the entry is numbered 1.
            boolean isAbbreviated = AppOpt.hide(consecutiveChecked++);
            checkInfoChecked.addInfo(
                    consecutiveChecked,
                    shpRecord.getFileName()
                    + " 対応する地籍ポリゴンがみつかりません"
                    + SHPApplicationUtil.getInfoString(shpRecord, isAbbreviated), 
                    shpRecord.getFirstAliveElem(),
                    point3d);
            return;
        }
        String chimokuMeisyou 
            = shpRecordChiseki.getAttributeString(NAME_CHIMOKU_MEISYOU);
        // A blank 地目名称 is listed at the cadastral polygon's location, so the maintainer is taken
        // to the cadastral data rather than the sub-compartment.
        if (chimokuMeisyou==null || chimokuMeisyou.length()==0) {
            boolean isAbbreviated = AppOpt.hide(consecutiveChecked++);
            checkInfoChecked.addInfo(
                    consecutiveChecked, 
                    shpRecordChiseki.getFileName()
                    + " 地目名称が空白です"
                    + SHPApplicationUtil.getInfoString(shpRecordChiseki,
                        isAbbreviated),
                    shpRecordChiseki.getFirstAliveElem(),
                    shpRecordChiseki.getInsidePoint());
            return;
        }
        if (    chimokuMeisyou.compareTo(VALUE_GENYA) == 0
            ||  chimokuMeisyou.compareTo(VALUE_ZASSYUCHI) == 0) {
            // 原野または雑種地なら magenta に変更
            shpRecord.storeState(geoStateEdit.getPreState());
            shpRecord.setAttributeMisc(NAME_COLOR, VALUE_MAGENTA, landReport);
            // Counts and numbers only the records actually changed; this is the count process3
            // reports.
            boolean isAbbreviated = AppOpt.hide(consecutiveConfirm++);
            checkInfoConfirm.addInfo(
                    consecutiveConfirm, 
                    shpRecord.getFileName() 
                    + " フィールド["+NAME_COLOR+"]を変更 ["+VALUE_PINK+"]->["+VALUE_MAGENTA+"]"
                    + SHPApplicationUtil.getInfoString(shpRecord, isAbbreviated),
                    shpRecord.getFirstAliveElem(),
                    point3d);
        } else if (    chimokuMeisyou.compareTo(VALUE_SANRIN) == 0
            ||  chimokuMeisyou.compareTo(VALUE_HOANRIN) == 0) {
            // 山林または保安林なら何もしない
        } else {
            // 上記以外
            boolean isAbbreviated = AppOpt.hide(consecutiveChecked++);
            // Any value not listed above, such as a spelling variant, is reported at the cadastral
            // polygon and leaves the sub-compartment pink.
            checkInfoChecked.addInfo(
                    consecutiveChecked,
                    shpRecordChiseki.getFileName()
                    + " 地目名称=["+chimokuMeisyou+"]では判定できません"
                    + SHPApplicationUtil.getInfoString(shpRecordChiseki,
                        isAbbreviated),
                    shpRecordChiseki.getFirstAliveElem(),
                    shpRecordChiseki.getInsidePoint());
        }
    }

    /**
     * 指定されたSHPData をまとめてRectChecker を作成
     */
    private RectChecker createRectChecker(SHPData shpData) {
        // Null live records give a warning and a null result; an empty array still builds an index
        // with no rectangles.
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null) {
            appMediator.showWarningDialog(
                    MENU_NAME,
                    "地籍のポリゴンがありません");
            return null;
        }
        // The file bounds are cloned, so the index gets its own rectangle object rather than the
        // one from the shapefile.
        Rect2d rectFile = (Rect2d) shpData.getFileRect().clone();
        RectChecker rectChecker 
            = new RectChecker(rectFile, shpRecordArray.length, RECTANGLE_PER_TILE);
        // One Rect2d is reused as a buffer; only its four coordinates are passed to addRect.
        Rect2d rect = new Rect2d();
        for (int i = 0; i < shpRecordArray.length; ++i) {
            shpRecordArray[i].getRectangle(rect);
            // Each record is attached as the rectangle's source, which process4 reads back through
            // getSource.
            rectChecker.addRect(
                    rect.minX, rect.minY, rect.maxX, rect.maxY, shpRecordArray[i]);
        }
        return rectChecker;
    }

}
