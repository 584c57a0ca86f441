/*
 * Sets the left and right municipality code fields of forest compartment-boundary and
 * sub-compartment-boundary polylines from a municipality polygon layer and a compartment polygon
 * layer. A menu action validates the loaded shape layers and their field names through a dialog.
 * It then hands off to a background thread that shows a progress monitor, runs the update and
 * collects every attribute write into one undoable edit. Compartment-boundary records get RCITY
 * forced to the code read from the first compartment polygon, and LCITY worked out by probing a
 * point just beside their first segment against spatial indexes of both polygon layers.
 * Sub-compartment-boundary records get both fields forced to that same code, while two counters
 * shared across the per-record methods number the warnings and change notices listed afterwards.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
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

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 林班界・小班界のRCITY・LCITY設定
 */
public class ForestYamagataUpdateCityAction extends MeasurableAction {
    /** メニュー名 */
    private static final String MENU_NAME = "林班界・小班界のRCITY・LCITY設定";
    /** 平行線分のずらし距離 */
    private static final double SMALL_OFFSET = 1.0;
    /** ポリゴンチェッカーのタイル当たりの個数 */
    private static final int RECTANGLE_PER_TILE = 30;
    /** フィールド名「CITY」大文字 */
    private static final String FIELD_NAME_CITY_CAPITAL = "CITY";
    /** フィールド名「LCITY」大文字 */
    private static final String FIELD_NAME_LCITY_CAPITAL = "LCITY";
    /** フィールド名「RCITY」大文字 */
    private static final String FIELD_NAME_RCITY_CAPITAL = "RCITY";
    /** フィールド名「city」小文字 */
    private static final String FIELD_NAME_CITY_SMALL = "city";
    /** フィールド名「lcity」小文字 */
    private static final String FIELD_NAME_LCITY_SMALL = "lcity";
    /** フィールド名「rcity」小文字 */
    private static final String FIELD_NAME_RCITY_SMALL = "rcity";
    
    /** 介助者 */
    private AppMediator appMediator;
    /** 設定ダイアログ */
    private ForestYamagataUpdateCityDialog forestYamagataUpdateCityDialog;
    /** 連続チェック警告数 */
    private int consecutiveChecked;
    /** 連続設定数 */
    private int consecutiveConfirm;
    
    /**
     * Constructor
     * @param appMediator 介助者
     */
    public ForestYamagataUpdateCityAction(AppMediator appMediator) {
        // The ellipsis is added to the menu label only; MENU_NAME alone is used as the title for
        // warning dialogs, reports and status bar messages.
        super(MENU_NAME + "...");
        // The mediator is kept for the action's lifetime and supplies the shape layers, frame,
        // report, status bar and undo support to every later step.
        this.appMediator = appMediator;
    }

    /**
     * メニュー選択
     * 
     * @param e イベント
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs at the start of every selection, including one that ends at a warning further down.
        super.measureInitialize();
        // 変数設定
        final SHPData[] shpDataArray = appMediator.getShpDataArray();
        // 入力チェック
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // Fewer than three loaded layers stops here with a warning; the dialog below then assigns
        // four roles to the loaded layers by index.
        if (shpDataArray.length < 3) {
            appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(市町村界、林班界と小班界が必要です");
            return;
        }
        // ファイル名一覧
        final String[] fileNames = new String[shpDataArray.length];
        // Names are gathered in load order, so an index the dialog returns maps straight back into
        // shpDataArray.
        for (int i = 0; i < shpDataArray.length; i++) {
            fileNames[i] = shpDataArray[i].getFileName();
        }
        // 設定ダイアログ
        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use; later selections reuse the
        // same instance and only call initialize with the current file names.
        if (forestYamagataUpdateCityDialog == null) {
            forestYamagataUpdateCityDialog = new ForestYamagataUpdateCityDialog(MENU_NAME, appMediator);
            forestYamagataUpdateCityDialog.initialize(fileNames);
            forestYamagataUpdateCityDialog.pack();
            forestYamagataUpdateCityDialog.setLocationToCenter(landFrame);
        } else {
            forestYamagataUpdateCityDialog.initialize(fileNames);
        }
        forestYamagataUpdateCityDialog.show();
        // isOK is read as soon as show returns; a cancelled dialog ends the action with nothing
        // changed and no thread started.
        if (!forestYamagataUpdateCityDialog.isOK()) {
            return;
        }
        // 変数設定
        final SHPData shpDataCityPolygon = shpDataArray[forestYamagataUpdateCityDialog.getIndexCityPolygon()];
        final SHPData shpDataRinpanPolygon = shpDataArray[forestYamagataUpdateCityDialog.getIndexRinpanPolygon()];
        final SHPData shpDataRinpanPolyline = shpDataArray[forestYamagataUpdateCityDialog.getIndexRinpanPolyline()];
        final SHPData shpDataShouhanPolyline = shpDataArray[forestYamagataUpdateCityDialog.getIndexShouhanPolyline()];
        // 入力チェック
        if (!shpDataCityPolygon.isPolygon()) {
            appMediator.showWarningDialog(MENU_NAME, shpDataCityPolygon.getFileName() + "はポリゴンではありません");
            return;
        }
        if (!shpDataRinpanPolygon.isPolygon()) {
            appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolygon.getFileName() + "はポリゴンではありません");
            return;
        }
        if (!shpDataRinpanPolyline.isPolyline()) {
            appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolyline.getFileName() + "はポリラインではありません");
            return;
        }
        if (!shpDataShouhanPolyline.isPolyline()) {
            appMediator.showWarningDialog(MENU_NAME, shpDataShouhanPolyline.getFileName() + "はポリラインではありません");
            return;
        }
        // The dialog's case option picks which spelling of each field must exist; the same option
        // is read again inside the worker methods to build field names, so those lookups use
        // whatever the dialog holds at that moment.
        if (forestYamagataUpdateCityDialog.isFieldNameSmall()) {
            if (!shpDataCityPolygon.getDbfData().hasFieldName(FIELD_NAME_CITY_SMALL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataCityPolygon.getFileName() + "にはフィールド[" + FIELD_NAME_CITY_SMALL + "]がありません");
                return;
            }
            if (!shpDataRinpanPolyline.getDbfData().hasFieldName(FIELD_NAME_LCITY_SMALL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_LCITY_SMALL + "]がありません");
                return;
            }
            if (!shpDataRinpanPolyline.getDbfData().hasFieldName(FIELD_NAME_RCITY_SMALL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_RCITY_SMALL + "]がありません");
                return;
            }
            if (!shpDataShouhanPolyline.getDbfData().hasFieldName(FIELD_NAME_LCITY_SMALL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataShouhanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_LCITY_SMALL + "]がありません");
                return;
            }
            if (!shpDataShouhanPolyline.getDbfData().hasFieldName(FIELD_NAME_RCITY_SMALL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataShouhanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_RCITY_SMALL + "]がありません");
                return;
            }
        } else { // 大文字
            if (!shpDataCityPolygon.getDbfData().hasFieldName(FIELD_NAME_CITY_CAPITAL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataCityPolygon.getFileName() + "にはフィールド[" + FIELD_NAME_CITY_CAPITAL + "]がありません");
                return;
            }
            if (!shpDataRinpanPolyline.getDbfData().hasFieldName(FIELD_NAME_LCITY_CAPITAL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_LCITY_CAPITAL + "]がありません");
                return;
            }
            if (!shpDataRinpanPolyline.getDbfData().hasFieldName(FIELD_NAME_RCITY_CAPITAL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_RCITY_CAPITAL + "]がありません");
                return;
            }
            if (!shpDataShouhanPolyline.getDbfData().hasFieldName(FIELD_NAME_LCITY_CAPITAL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataShouhanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_LCITY_CAPITAL + "]がありません");
                return;
            }
            if (!shpDataShouhanPolyline.getDbfData().hasFieldName(FIELD_NAME_RCITY_CAPITAL)) {
                appMediator.showWarningDialog(MENU_NAME, shpDataShouhanPolyline.getFileName() + "にはフィールド[" + FIELD_NAME_RCITY_CAPITAL + "]がありません");
                return;
            }
        }
        // スレッド生成
        appMediator.messageToStatusbar(null); // ステータスバー更新
        appMediator.popReportPanel(); // レポートパネル表示
        // Validation so far runs on the thread that delivered the menu event; from here the work
        // moves to a separate thread and this method returns at once.
        spawn(shpDataCityPolygon, shpDataRinpanPolygon, shpDataRinpanPolyline, shpDataShouhanPolyline);
    }

    /**
     * スレッド生成
     * @param shpDataCityPolygon 市町村界ポリゴン
     * @param shpDataRinpanPolygon 林班界ポリゴン
     * @param shpDataRinpanPolyline 林班界ポリライン
     * @param shpDataShouhanPolyline 小班界ポリライン
     */
    private void spawn(final SHPData shpDataCityPolygon, final SHPData shpDataRinpanPolygon, final SHPData shpDataRinpanPolyline, final SHPData shpDataShouhanPolyline) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                runWithMonitor(shpDataCityPolygon, shpDataRinpanPolygon, shpDataRinpanPolyline, shpDataShouhanPolyline);
            }
        };
        // A new thread is created for each run and never joined; progress and completion are
        // tracked through the inherited measurement fields instead.
        final Thread thread = new Thread(runnable);
        thread.start();
    }
    
    /**
     * 実行部分
     * @param shpDataCityPolygon 市町村界ポリゴン
     * @param shpDataRinpanPolygon 林班界ポリゴン
     * @param shpDataRinpanPolyline 林班界ポリライン
     * @param shpDataShouhanPolyline 小班界ポリライン
     */
    private void runWithMonitor(final SHPData shpDataCityPolygon, final SHPData shpDataRinpanPolygon, final SHPData shpDataRinpanPolyline, final SHPData shpDataShouhanPolyline) {
        // カーソル変更
        final LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved first so the finally block can put it back however the run
        // ends.
        final Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // 処理
        try {
            // 経過モニター表示
            final MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            // The monitor receives this action itself, whose inherited measurement fields
            // processRecords updates on each record.
            monitor.spawn(appMediator.getLandFrame());
            // 処理開始
            runProcess(shpDataCityPolygon, shpDataRinpanPolygon, shpDataRinpanPolyline, shpDataShouhanPolyline);
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; garbage collection is requested before the
            // report lines and warning dialog are built. Other errors end the thread, but the
            // finally block still restores the cursor and marks the run done.
            System.gc();
            final LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // カーソル復旧
            landFrame.setCursor(cursor);
            // 処理完了
            measureProcessDone = true;
        }
    }
    
    /**
     * 開始処理
     * @param shpDataCityPolygon 市町村界ポリゴン
     * @param shpDataRinpanPolygon 林班界ポリゴン
     * @param shpDataRinpanPolyline 林班界ポリライン
     * @param shpDataShouhanPolyline 小班界ポリライン
     */
    private void runProcess(SHPData shpDataCityPolygon, SHPData shpDataRinpanPolygon, SHPData shpDataRinpanPolyline, SHPData shpDataShouhanPolyline) {
        // 変数設定
        final Performance performance = new Performance();
        // Performance is created first so its report covers the whole run, including both record
        // loops.
        final LandReport landReport = appMediator.getLandReport();
        // 開始レポート
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始..."); // ステータスバー更新
        // 警告等
        final CheckInfo checkedInfo = new CheckInfo(100);
        final CheckInfo confirmInfo = new CheckInfo(100);
        // 取り消し可能編集
        final Vector3d offsetVector = appMediator.getOffsetVector();
        // Every attribute write later stores the record's prior state into this edit first, so the
        // whole run can be undone as a single step.
        final GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        final GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        // 主処理
        checkCityAndRinpan(shpDataCityPolygon, shpDataRinpanPolygon, shpDataRinpanPolyline, shpDataShouhanPolyline, checkedInfo, confirmInfo, edit);
        // キャンセルレポート
        if (measureCanceled) {
            // Cancelling only stops the record loops between records, so changes made before it
            // stay in the edit and are still registered for undo below.
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        // 終了レポート
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了"); // ステータスバー更新
        // チェック情報
        if (!measureCanceled) {
            // Check lists are replaced only after an uncancelled run; a cancelled run leaves the
            // previous lists untouched. The second warnings list is cleared and the first takes
            // this run's warnings.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            // The warnings panel wins: the change-list panel is popped only when there were no
            // warnings but at least one change.
            if (checkedInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        // 取り消し可能編集
        edit.end();
        // end closes the edit before it is tested, and an empty edit, as when every field already
        // held its value, is not added to the undo history.
        if (!edit.isEmpty()) {
            appMediator.addUndoableEdit(edit, false);
        }
        // 末尾にスクロール
        appMediator.showReportLastRow();
    }
    
    /**
     * 市町村界と林班界チェック
     * @param shpDataCityPolygon 市町村界ポリゴン
     * @param shpDataRinpanPolygon 林班界ポリゴン
     * @param shpDataRinpanPolyline 林班界ポリライン
     * @param shpDataShouhanPolyline 小班界ポリライン
     * @param checkedInfo 警告情報
     * @param confirmInfo 設定情報
     * @param edit 取り消し可能編集
     */
    private void checkCityAndRinpan(SHPData shpDataCityPolygon, SHPData shpDataRinpanPolygon, SHPData shpDataRinpanPolyline, SHPData shpDataShouhanPolyline, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // 変数設定
        final LandReport landReport = appMediator.getLandReport();
        // 市町村ポリゴン
        final PolygonChecker cityPolygonChecker = createPolygonChecker(shpDataCityPolygon);
        // createPolygonChecker already warns when the layer has no live records; this warning also
        // covers records that exist but yield no polygon, so the first case shows two dialogs.
        if (cityPolygonChecker == null) {
            appMediator.showWarningDialog(MENU_NAME, "市町村のシェープファイルにレコードがありません");
            return;
        }
        // 林班番号ポリゴン
        final PolygonChecker rinpanPolygonChecker = createPolygonChecker(shpDataRinpanPolygon);
        if (rinpanPolygonChecker == null) {
            appMediator.showWarningDialog(MENU_NAME, "林班番号のシェープファイルにレコードがありません");
            return;
        }
        // 第一レコード
        final SHPRecord shpRecordRinpan = shpDataRinpanPolygon.getFirstAliveRecord();
        // The compartment polygon layer's first live record supplies the reference code for the
        // whole run; its other records serve only as geometry in the compartment index.
        if (shpRecordRinpan == null) {
            appMediator.showWarningDialog(MENU_NAME, shpDataRinpanPolygon.getFileName() + "にはレコードがありません");
            return;
        }
        // 林班界ポリラインと小班界ポリライン
        final int targetRCITY;
        // Example: if that first record's CITY is 5, every compartment boundary gets RCITY 5 and
        // every sub-compartment boundary gets RCITY and LCITY 5, while compartment LCITY is
        // decided from geometry.
        if (forestYamagataUpdateCityDialog.isFieldNameSmall()) {
            targetRCITY = shpRecordRinpan.getAttributeInt(FIELD_NAME_CITY_SMALL);
        } else {
            targetRCITY = shpRecordRinpan.getAttributeInt(FIELD_NAME_CITY_CAPITAL);
        }
        // Compartment boundaries go first with both indexes; sub-compartment boundaries get null
        // for the compartment index because their fields are set from targetRCITY alone, without a
        // geometry probe.
        processRecords(true, targetRCITY, shpDataRinpanPolyline, cityPolygonChecker, rinpanPolygonChecker, checkedInfo, confirmInfo, edit);
        processRecords(false, targetRCITY, shpDataShouhanPolyline, cityPolygonChecker, null, checkedInfo, confirmInfo, edit);
        // The table and edit status are refreshed after both layers, even after a cancel, since
        // processRecords only stops looping and returns.
        appMediator.updateShpFileTablePanel(); // シェープファイル一覧更新
        appMediator.updateEditStatus(); // 状態表示更新
    }
    
    /**
     * 各レコードチェック
     * @param boolRinpan 林班界
     * @param targetRCITY 設定対象RCITY
     * @param shpDataPolyline 対象ポリライン
     * @param cityPolygonChecker 市町村ポリゴン
     * @param rinpanPolygonChecker 林班ポリゴン、なければnull
     * @param checkedInfo チェック情報
     * @param confirmInfo 設定情報
     * @param edit 取り消し可能編集
     */
    private void processRecords(boolean boolRinpan, int targetRCITY, SHPData shpDataPolyline, PolygonChecker cityPolygonChecker, PolygonChecker rinpanPolygonChecker, 
            CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // 対象データ
        final SHPRecord[] shpRecordPolyline = shpDataPolyline.getRecordArrayAlive();
        // A layer with no live records is skipped with a warning, and the other layer is still
        // processed.
        if (shpRecordPolyline == null) {
            appMediator.showWarningDialog(MENU_NAME, shpDataPolyline.getFileName() + "にはレコードがありません");
            return;
        }
        // 経過表示設定
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        // The file name and record count go into the inherited measurement fields;
        // measureCountCurrent holds the index about to be processed, running from 0 to length
        // minus 1.
        measureString0 = shpDataPolyline.getFileName();
        measureCountAll = shpRecordPolyline.length;
        // 各レコードチェック
        for (int i = 0; i < shpRecordPolyline.length; i++) {
            measureCountCurrent = i;
            // Cancellation is polled before each record, so the record in progress always finishes
            // and no record after the break is touched.
            if (measureCanceled) break;
            updateRecordFields(boolRinpan, targetRCITY, shpRecordPolyline[i], cityPolygonChecker, rinpanPolygonChecker, checkedInfo, confirmInfo, edit);
        }
    }
    
    /**
     * 各レコード設定
     * @param boolRinpan 林班か小班か
     * @param targetRCITY 設定対象RCITY
     * @param shpRecord 設定されるレコード
     * @param cityPolygonChecker 市町村ポリゴン
     * @param rinpanPolygonChecker 林班ポリゴン、なければnull
     * @param checkedInfo チェック情報
     * @param confirmInfo 設定情報
     * @param edit 取り消し可能編集
     */
    private void updateRecordFields(boolean boolRinpan, int targetRCITY, SHPRecord shpRecord, PolygonChecker cityPolygonChecker, PolygonChecker rinpanPolygonChecker, 
            CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // 変数設定
        final String fieldNameRCITY;
        // The RCITY spelling is chosen per record from the dialog's case option.
        if (forestYamagataUpdateCityDialog.isFieldNameSmall()) {
            fieldNameRCITY = FIELD_NAME_RCITY_SMALL;
        } else {
            fieldNameRCITY = FIELD_NAME_RCITY_CAPITAL;
        }
        // Compartment branch: RCITY is forced to the reference code, then LCITY is decided from
        // the first segment of the first live part.
        if (boolRinpan) { // 林班
            // RCITY
            final int RCITY = shpRecord.getAttributeInt(fieldNameRCITY);
            if (RCITY != targetRCITY) {
                // The record's state goes into the edit's pre-state before the write, which makes
                // the change undoable; every attribute write in this class follows this same
                // order.
                shpRecord.storeState(edit.getPreState());
                shpRecord.setAttributeInt(fieldNameRCITY, targetRCITY);
                final Point3d referPoint = shpRecord.getReferPoint();
                // The counter is incremented before use, so the first notice in a layer is number
                // 1; a record moving from 3 to target 5 gets a notice naming both values.
                consecutiveConfirm++;
                confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameRCITY + "を" + RCITY + "から" + targetRCITY + "に変更", shpRecord.getFirstAliveElem(), referPoint);
            }
            // 第一頂点
            final SHPPolyline shpPolyline = (SHPPolyline)shpRecord.getFirstAliveElem();
            // A record with no live part, or whose first part has fewer than two vertices, keeps
            // its RCITY change but gets no LCITY check, since a segment needs two points.
            if (shpPolyline == null) return;
            if (shpPolyline.getCount() < 2) return;
            final double[] xArray = shpPolyline.getX();
            final double[] yArray = shpPolyline.getY();
            // Only the segment from vertex 0 to vertex 1 is probed, with the side flag true so
            // LCITY is the field decided; later segments are not examined.
            checkRecordSegment(boolRinpan, targetRCITY, xArray[0], yArray[0], xArray[1], yArray[1], true, shpRecord, cityPolygonChecker, rinpanPolygonChecker, checkedInfo, confirmInfo, edit);
        } else { // 小班
            // RCITY
            final int RCITY = shpRecord.getAttributeInt(fieldNameRCITY);
            if (RCITY != targetRCITY) {
                shpRecord.storeState(edit.getPreState());
                shpRecord.setAttributeInt(fieldNameRCITY, targetRCITY);
                final Point3d referPoint = shpRecord.getReferPoint();
                consecutiveConfirm++;
                confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameRCITY + "を" + RCITY + "から" + targetRCITY + "に変更", shpRecord.getFirstAliveElem(), referPoint);
            }
            // LCITY
            final String fieldNameLCITY;
            if (forestYamagataUpdateCityDialog.isFieldNameSmall()) {
                fieldNameLCITY = FIELD_NAME_LCITY_SMALL;
            } else {
                fieldNameLCITY = FIELD_NAME_LCITY_CAPITAL;
            }
            // LCITY is compared against the same reference code used for RCITY, so after this
            // branch both fields hold targetRCITY.
            final int LCITY = shpRecord.getAttributeInt(fieldNameLCITY);
            if (LCITY != targetRCITY) {
                shpRecord.storeState(edit.getPreState());
                shpRecord.setAttributeInt(fieldNameLCITY, targetRCITY);
                final Point3d referPoint = shpRecord.getReferPoint();
                consecutiveConfirm++;
                confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameLCITY + "を" + LCITY + "から" + targetRCITY + "に変更", shpRecord.getFirstAliveElem(), referPoint);
            }
        }
    }
    
    /**
     * 各線分チェック
     * @param boolRinpan 林班か小班か
     * @param targetRCITY 設定対象RCITY
     * @param x1 線分始点X
     * @param y1 線分始点Y
     * @param x2 線分終点X
     * @param y2 線分終点Y
     * @param boolLeft ポリゴン左側か右側か
     * @param shpRecord 設定されるレコード
     * @param cityPolygonChecker 市町村ポリゴン
     * @param rinpanPolygonChecker 林班ポリゴン、なければnull
     * @param checkedInfo チェック情報
     * @param confirmInfo 設定情報
     * @param edit 取り消し可能編集
     */
    private void checkRecordSegment(boolean boolRinpan, int targetRCITY, double x1, double y1, double x2, double y2, boolean boolLeft, SHPRecord shpRecord, PolygonChecker cityPolygonChecker, PolygonChecker rinpanPolygonChecker,
            CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // 変数設定
        final String fieldNameCITY;
        // The side flag picks LCITY when true and RCITY when false, in the spelling chosen in the
        // dialog.
        if (forestYamagataUpdateCityDialog.isFieldNameSmall()) {
            if (boolLeft) {
                fieldNameCITY = FIELD_NAME_LCITY_SMALL;
            } else {
                fieldNameCITY = FIELD_NAME_RCITY_SMALL;
            }
        } else {
            if (boolLeft) {
                fieldNameCITY = FIELD_NAME_LCITY_CAPITAL;
            } else {
                fieldNameCITY = FIELD_NAME_RCITY_CAPITAL;
            }
        }
        // レコードからフィールド読み込み
        final int CITY = shpRecord.getAttributeInt(fieldNameCITY);
        // 平行線取得
        if (!Geom2d.getParallelSegment(x1, y1, x2, y2, boolLeft, SMALL_OFFSET)) {
            // 平行線作成失敗
            final Point3d referPoint = new Point3d(x1, y1, -999.0); // ダミー
            // When getParallelSegment returns false, the record is listed as a warning at the
            // segment's start point and its field is left unchanged.
            consecutiveChecked++;
            checkedInfo.addInfo(consecutiveChecked, "平行な線分が作成できません", shpRecord.getFirstAliveElem(), referPoint);
            return;
        }
        // 平行線の中点
        final double center_x = ( Geom2d.parallelX0 + Geom2d.parallelX1 ) / 2.0;
        final double center_y = ( Geom2d.parallelY0 + Geom2d.parallelY1 ) / 2.0;
        // 市町村界チェック
        final ArrayList arrayList = new ArrayList(10);
        // The city index fills arrayList with candidate polygons and returns a count, which bounds
        // the reads from arrayList below.
        final int contains = cityPolygonChecker.getPolygonByPoint(center_x, center_y, false, arrayList);
        // マッチング
        final ArrayList arraylistMatch = new ArrayList(contains);
        // Candidates are narrowed by isInsideAngle at the probe point, and the three-way branch
        // below depends only on how many pass.
        if (contains > 0) {
            for (int i = 0; i < contains; i++) {
                final PolygonOutside polygonOutside = (PolygonOutside)arrayList.get(i);
                if (polygonOutside.isInsideAngle(center_x, center_y, false)) {
                    arraylistMatch.add(polygonOutside);
                }
            }
        }
        // 一致数による分岐
        final int cityMatch = arraylistMatch.size();
        // No city polygon on that side: the field is set to 0 unless it already is 0.
        if (cityMatch == 0) { // ポリゴンなし
            if (CITY != 0) {
                shpRecord.storeState(edit.getPreState());
                shpRecord.setAttributeInt(fieldNameCITY, 0);
                final Point3d referPoint = new Point3d(center_x, center_y, -999.0); // ダミー
                consecutiveConfirm++;
                confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameCITY + "を" + CITY + "から0に変更", shpRecord.getFirstAliveElem(), referPoint);
            }
        } else if (cityMatch == 1) { // 一致
            // The matched polygon carries its source record in the temporary slot filled in
            // createPolygonChecker, which is how the city code is read back; a null there leaves
            // the field unchanged.
            final PolygonOutside polygonOutside = (PolygonOutside)arraylistMatch.get(0);
            final SHPRecord shpRecordCity = (SHPRecord)polygonOutside.getTemporary(); // 市町村ポリゴンレコード
            if (shpRecordCity != null) {
                final int cityCITY;
                if (forestYamagataUpdateCityDialog.isFieldNameSmall()) {
                    cityCITY = shpRecordCity.getAttributeInt(FIELD_NAME_CITY_SMALL); // 小文字
                } else {
                    cityCITY = shpRecordCity.getAttributeInt(FIELD_NAME_CITY_CAPITAL); // 大文字
                }
                if (boolRinpan) { // 林班
                    // Example with target 5: a probe landing in city 7 sets the side to 7, noted
                    // as bordering another municipality; a probe in city 5 goes on to the
                    // compartment polygon test.
                    if (cityCITY != targetRCITY) { // 他の市町村に隣接
                        if (CITY != cityCITY) {
                            shpRecord.storeState(edit.getPreState());
                            shpRecord.setAttributeInt(fieldNameCITY, cityCITY);
                            final Point3d referPoint = new Point3d(center_x, center_y, -999.0); // ダミー
                            consecutiveConfirm++;
                            confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameCITY + "を" + CITY + "から" + cityCITY + "に変更(他の市町村に隣接)", shpRecord.getFirstAliveElem(), referPoint);
                        }
                    } else { // 林班ポリゴンチェック
                        // Only the returned count is used: zero means no compartment polygon at
                        // the probe point, so the side is set to 0. arrayList is passed again as
                        // the output list, but its contents are not read afterwards.
                        if (rinpanPolygonChecker.getPolygonByPoint(center_x, center_y, false, arrayList) == 0) { // 林班ポリゴンなし
                            if (CITY != 0) {
                                shpRecord.storeState(edit.getPreState());
                                shpRecord.setAttributeInt(fieldNameCITY, 0);
                                final Point3d referPoint = new Point3d(center_x, center_y, -999.0); // ダミー
                                consecutiveConfirm++;
                                confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameCITY + "を" + CITY + "から0に変更(林班番号ポリゴンに隣接していないので)", shpRecord.getFirstAliveElem(), referPoint);
                            }
                        } else {
                            // Here cityCITY equals targetRCITY, so a compartment polygon on that
                            // side sets the field to the reference code.
                            if (CITY != cityCITY) {
                                shpRecord.storeState(edit.getPreState());
                                shpRecord.setAttributeInt(fieldNameCITY, cityCITY);
                                final Point3d referPoint = new Point3d(center_x, center_y, -999.0); // ダミー
                                consecutiveConfirm++;
                                confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameCITY + "を" + CITY + "から" + cityCITY + "に変更", shpRecord.getFirstAliveElem(), referPoint);
                            }
                        } 
                    }
                } else { // 小班
                    if (CITY != cityCITY) {
                        shpRecord.storeState(edit.getPreState());
                        shpRecord.setAttributeInt(fieldNameCITY, cityCITY);
                        final Point3d referPoint = new Point3d(center_x, center_y, -999.0); // ダミー
                        consecutiveConfirm++;
                        confirmInfo.addInfo(consecutiveConfirm, shpRecord.getFileName() + " " + fieldNameCITY + "を" + CITY + "から" + cityCITY + "に変更", shpRecord.getFirstAliveElem(), referPoint);
                    }
                }
            }
        } else { // 複数のポリゴンに一致
            // Two or more matches leave the field unchanged and add a warning that the
            // municipality cannot be determined.
            final Point3d referPoint = new Point3d(center_x, center_y, -999.0); // ダミー
            consecutiveChecked++;
            checkedInfo.addInfo(consecutiveChecked, "市町村界のポリゴンが複数あり、判定できません", shpRecord.getFirstAliveElem(), referPoint);
        }
    }
    
    /**
     * ポリゴンチェッカー作成
     * @param shpData シェープデータ
     * @return ポリゴンチェッカー、なければnull
     */
    private PolygonChecker createPolygonChecker(SHPData shpData) {
        // レコード取得
        final SHPRecord []shpRecordArray = shpData.getRecordArrayAlive();
        // With no live records this warns and returns null, and the caller then shows its own
        // warning as well.
        if (shpRecordArray == null) {
            appMediator.showWarningDialog(MENU_NAME, shpData.getFileName() + "にレコードがありません");
            return null;
        }
        // インデックス作成
        final Rect2d baseRect = (Rect2d)shpData.getFileRect().clone();
        final PolygonChecker polygonChecker = new PolygonChecker(baseRect, shpRecordArray.length, RECTANGLE_PER_TILE);
        int count = 0;
        for (int i = 0; i < shpRecordArray.length; i++) {
            // A record may yield several outside polygons or none; each is tagged with its source
            // record so checkRecordSegment can map a hit back to its attributes.
            final PolygonOutside[] polygonOutsideArray = shpRecordArray[i].createPolygonOutside(); // 外部ポリゴンに変換
            if (polygonOutsideArray != null) {
                for (int j = 0; j < polygonOutsideArray.length; j++) {
                    polygonOutsideArray[j].setTemporary(shpRecordArray[i]);
                    polygonChecker.addPolygon(polygonOutsideArray[j]);
                    count++;
                }
            }
        }
        // 検査
        if (count == 0) {
            return null;
        }
        return polygonChecker;
    }
}
