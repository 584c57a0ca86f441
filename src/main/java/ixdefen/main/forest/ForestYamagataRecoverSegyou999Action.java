/*
 * Finds each live record with operation number 999 and branch 1 in one or more chosen
 * forestry-operation shapefiles, and changes its number to 777 when the cadastral polygon
 * containing the record's inside point has the land category 山林 or 保安林. actionPerformed checks the
 * loaded shapefiles and shows the selection dialog. It then checks that the required fields exist
 * and hands the work to a new thread. There, a RectChecker over the cadastral records is built
 * once and every operation file is walked record by record. Unmatched or blank-category cases go
 * to one CheckInfo and changed records to another, and pre-change states gather in a single
 * GeoStateEdit for undo. Progress and cancellation pass through the measure fields inherited from
 * MeasurableAction.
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
 * 山形：施業番号999から777へ変更Action　フォレスト用
 */
public class ForestYamagataRecoverSegyou999Action extends MeasurableAction {
    /**
     * Used as the dialog title, the report and status-bar prefix, the progress monitor title and
     * the undo edit name.
     */
    static final String MENU_NAME = "施業番号999から777へ変更";

    /* １枚の地図のポリゴン数の予測値 チェッカー作成時に使用 */
    private static final int RECTANGLE_PER_TILE = 30;

    /* 地目名称の属性名 */
    private static final String NAME_CHIMOKU_MEISYOU = "地目名称";

    /* 山林 */
    private static final String VALUE_SANRIN = "山林";

    /* 保安林 */
    private static final String VALUE_HOANRIN = "保安林";

    /* 施業番号の属性名 */
    private static final String NAME_SEGYOU_BANGOU = "施業番号";

    /* 枝番の属性名 */
    private static final String NAME_EDABAN = "枝番";

    /* 施業番号999 */
    private static final int VALUE_999 = 999;

    /* 施業番号777 */
    private static final int VALUE_777 = 777;

    /* 枝番001 */
    private static final int VALUE_001 = 1;

    //----------メンバ変数----------
    /** ApplicationMediator */
    private AppMediator appMediator;

    /** 施業番号999から777へ変更ダイアログ */
    private ForestYamagataRecoverSegyou999Dialog forestYamagataRecoverSegyou999Dialog;

    /** チェックインフォ changeRecords 用 確認 */
    private int consecutiveChecked;

    /** チェックインフォ changeRecords 用 変更 */
    private int consecutiveConfirm;

    //----------コンストラクタ----------
    /**
     * コンストラクタ
     */
    public ForestYamagataRecoverSegyou999Action(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    //----------メソッド----------
    /**
     * アクションを実行します。
     * @param event イベント
     */
    public void actionPerformed(ActionEvent event) {
        // Called before any check or dialog, so the inherited measuring state is set up again each
        // time the menu item runs.
        super.measureInitialize();

        // シェープファイルを確認します
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        // No loaded shapefiles means there is nothing to pick from, so the action stops before the
        // report panel or dialog appears.
        if (shpDataArray == null) {
            appMediator.showWarningDialog(
                MENU_NAME,
                "シェープデータがありません");
            return;
        }
        // At least two files are needed because one must serve as the cadastral layer and at least
        // one other as an operation layer.
        if (shpDataArray.length < 2) {
            appMediator.showWarningDialog(
                MENU_NAME,
                "施業と地籍のシェープファイルが必要です");
            return;
        }
        // The dialog lists these names in the same order as shpDataArray, so the indices it
        // returns can be used directly on that array.
        String[] fileNames = new String[shpDataArray.length];
        for (int i = 0; i < shpDataArray.length; ++i) {
            fileNames[i] = shpDataArray[i].getFileName();
        }

        // レポートを表示します
        appMediator.popReportPanel();

        // ダイアログを表示します
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is created once and reused. Packing and centering happen only on first
        // creation, while initialize runs every time so the lists show the files loaded now.
        if (forestYamagataRecoverSegyou999Dialog == null) {
            forestYamagataRecoverSegyou999Dialog =
                new ForestYamagataRecoverSegyou999Dialog(
                    MENU_NAME,
                    appMediator,
                    landFrame);
            forestYamagataRecoverSegyou999Dialog.initialize(fileNames);
            forestYamagataRecoverSegyou999Dialog.pack();
            forestYamagataRecoverSegyou999Dialog.setLocationToCenter(landFrame);
        } else {
            forestYamagataRecoverSegyou999Dialog.initialize(fileNames);
        }
        forestYamagataRecoverSegyou999Dialog.show();
        // Cancelling the dialog returns before any record is touched.
        if (!forestYamagataRecoverSegyou999Dialog.isOK()) {
            return;
        }

        // 施業シェープを取得します
        int[] indexSegyou = forestYamagataRecoverSegyou999Dialog.getIndexSegyou();
        // Each selected index picks the matching SHPData, for example index 2 picks
        // shpDataArray[2].
        SHPData[] shpDataSegyou = new SHPData[indexSegyou.length];
        for (int i = 0; i < indexSegyou.length; ++i) {
            shpDataSegyou[i] = shpDataArray[indexSegyou[i]];
        }
        // 地籍シェープを取得します
        SHPData shpDataChiseki =
            shpDataArray[forestYamagataRecoverSegyou999Dialog.getIndexChiseki()];

        // 施業シェープに属性がない場合はエラーとします
        for (int i = 0; i < shpDataSegyou.length; ++i) {
            // All field checks run on the calling thread before the worker starts. A missing field
            // therefore aborts with a warning naming the first offending file, and no record is
            // changed.
            if (!shpDataSegyou[i].getDbfData().hasFieldName(NAME_SEGYOU_BANGOU)) {
                appMediator.showWarningDialog(
                    MENU_NAME,
                    shpDataSegyou[i].getFileName()
                        + "にはフィールド["
                        + NAME_SEGYOU_BANGOU
                        + "]がありません");
                return;
            }
            if (!shpDataSegyou[i].getDbfData().hasFieldName(NAME_EDABAN)) {
                appMediator.showWarningDialog(
                    MENU_NAME,
                    shpDataSegyou[i].getFileName()
                        + "にはフィールド["
                        + NAME_EDABAN
                        + "]がありません");
                return;
            }
        }
        // 地籍シェープに属性がない場合はエラーとします
        if (!shpDataChiseki.getDbfData().hasFieldName(NAME_CHIMOKU_MEISYOU)) {
            appMediator.showWarningDialog(
                MENU_NAME,
                shpDataChiseki.getFileName()
                    + "にはフィールド["
                    + NAME_CHIMOKU_MEISYOU
                    + "]がありません");
            return;
        }

        // 各種メッセージをクリアします
        appMediator.messageToStatusbar(null);

        // スレッドを起動し変更処理を実行します
        spawn(shpDataSegyou, shpDataChiseki);
    }

    /**
     * スレッドを起動します。
     *
     * @param shpDataSegyou 施業シェープデータ配列
     * @param shpDataChiseki 地籍シェープデータ
     */
    private void spawn(final SHPData[] shpDataSegyou, final SHPData shpDataChiseki) {
        // The work runs on its own thread so actionPerformed returns at once, while the progress
        // monitor tracks the run.
        Runnable runnable = new Runnable() {
            public void run() {
                runWithProgress(shpDataSegyou, shpDataChiseki);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * プログレスダイアログを表示しながら実行します
     *
     * @param shpDataSegyou 施業シェープデータ配列
     * @param shpDataChiseki 地籍シェープデータ
     */
    private void runWithProgress(SHPData[] shpDataSegyou, SHPData shpDataChiseki) {
        LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can put it back after the wait cursor,
        // whether the run ends normally or runs out of memory.
        Cursor prevCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The monitor is given this action, whose measure fields changeRecords updates during the
        // loop.
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

        try {
            // 実行します
            executeChange(shpDataSegyou, shpDataChiseki);

        } catch (OutOfMemoryError ex) {
            // On running out of memory, the stack trace is printed and a collection is requested
            // before the warning is written to the report and shown in a dialog. Edits made before
            // the error are not registered for undo, because executeChange never reaches
            // geoStateEdit.end.
            ex.printStackTrace();
            System.gc();
            // レポートします
            LandReport landReport = appMediator.getLandReport();
            landReport.report(
                Reportable.WARNING,
                "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            // メッセージボックスを表示します
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            landFrame.setCursor(prevCursor);
            // Set in finally, so the finished flag is raised on every exit, including the
            // out-of-memory return.
            measureProcessDone = true;
        }
    }

    /**
     * 施業番号を変更します
     *
     * @param shpDataSegyou 施業シェープデータ配列
     * @param shpDataChiseki 地籍シェープデータ
     */
    private void executeChange(SHPData[] shpDataSegyou, SHPData shpDataChiseki) {
        // Created before any work, so the figures it reports at the end cover the whole change
        // run.
        Performance perf = new Performance();
        LandReport landReport = appMediator.getLandReport();

        // レポートします
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // 各チェックインフォを作成します
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        CheckInfo checkInfoConfirm = new CheckInfo(1000);

        // Undo 用に GeoStateEdit を作成します
        Vector3d offsetVector = appMediator.getOffsetVector();
        // changeRecord stores each changed record's prior state into this edit, so one undo step
        // reverses every change of the run.
        GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, MENU_NAME);

        // 番号を変更します
        changeDatas(
            shpDataSegyou,
            shpDataChiseki,
            checkInfoChecked,
            checkInfoConfirm,
            geoStateEdit);

        // 中断された場合レポートします
        if (measureCanceled) {
            landReport.report(
                Reportable.WARNING,
                "処理が途中でキャンセルされました");

        } else {
            // チェックインフォをリストパネルに表示します
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            // 確認をリストパネルに表示します
            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        // シェープデータ一覧を更新します
        appMediator.updateShpFileTablePanel();
        appMediator.updateEditStatus();

        // Undo 用に情報を保存します
        geoStateEdit.end();
        if (!geoStateEdit.isEmpty()) {
            appMediator.addUndoableEdit(geoStateEdit, false);

            // 選択行を情報更新します
            appMediator.getSelectManager().updateInfo();
            appMediator.draw2D();
            appMediator.updateDraw();
        }

        perf.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // 最終行を表示します
        appMediator.showReportLastRow();
    }

    /**
     * 各データを更新します。
     *
     * @param shpDataSegyou 施業のシェープデータ
     * @param shpDataChiseki 地籍のシェープデータ
     * @param checkInfoChecked0 チェックインフォ確認
     * @param checkInfoChecked1 チェックインフォ確認
     * @param geoStateEdit UNDO のための情報
     */
    private void changeDatas(
        SHPData[] shpDataSegyou,
        SHPData shpDataChiseki,
        CheckInfo checkInfoChecked0,
        CheckInfo checkInfoChecked1,
        GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();

        // 地籍のチェッカーを作成します
        RectChecker rectChecker = createRectChecker(shpDataChiseki);
        // Null means the cadastral file has no live records. A warning was already shown, so no
        // operation file is processed and executeChange just reports the end.
        if (rectChecker == null) {
            return;
        }
        // 各シェープファイルを変更します
        for (int i = 0; i < shpDataSegyou.length; ++i) {
            // The same checker serves every operation file, while per-file counters are reset
            // inside changeRecords.
            changeRecords(
                shpDataSegyou[i],
                rectChecker,
                checkInfoChecked0,
                checkInfoChecked1,
                geoStateEdit);
        }
    }

    /**
     * 施業シェープの各レコードを変更します
     *
     * @param shpData 施業シェープデータ
     * @param rectChecker SHPRecord のチェッカー
     * @param checkInfoChecked0 チェックインフォ確認
     * @param checkInfoChecked1 チェックインフォ確認
     * @param geoStateEdit GeoStateEdit
     */
    private void changeRecords(
        SHPData shpData,
        RectChecker rectChecker,
        CheckInfo checkInfoChecked0,
        CheckInfo checkInfoChecked1,
        GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();
        // Only live records are visited. A null array skips the file without a count line in the
        // report.
        SHPRecord[] targetRecordArray = shpData.getRecordArrayAlive();
        if (targetRecordArray == null) {
            return;
        }

        // 各種カウント等初期化します
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        // for Measurable
        measureString0 = shpData.getFileName();
        measureCountAll = targetRecordArray.length;

        for (int i = 0; i < targetRecordArray.length; ++i) {
            // for Measurable
            measureCountCurrent = i;

            // 各図形を更新します
            changeRecord(
                targetRecordArray[i],
                rectChecker,
                checkInfoChecked0,
                checkInfoChecked1,
                geoStateEdit);
            // 中断が選択された場合は終了します
            if (measureCanceled) {
                // Cancel is checked only after a record is fully handled, so a record is never
                // left half changed.
                break;
            }
        }

        // consecutiveConfirm here equals the number of records changed in this file, for example 4
        // after four changes.
        landReport.report(
            Reportable.REPORT,
            shpData.getFileName() + " 変更したレコード数=" + consecutiveConfirm);
    }

    /**
     * SHPRecord を更新します
     *
     * @param targetRecord 施業の１図形
     * @param rectChecker SHPRecord のチェッカー 地籍
     * @param checkInfoChecked0 チェックインフォ確認
     * @param checkInfoChecked1 チェックインフォ確認
     * @param geoStateEdit UNDO のための情報
     */
    private void changeRecord(
        SHPRecord targetRecord,
        RectChecker rectChecker,
        CheckInfo checkInfoChecked0,
        CheckInfo checkInfoChecked1,
        GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();
        // 施業番号999以外は変更しない
        if (targetRecord.getAttributeInt(NAME_SEGYOU_BANGOU) != VALUE_999) {
            return;
        }
        // 枝番001以外は変更しない
        if (targetRecord.getAttributeInt(NAME_EDABAN) != VALUE_001) {
            return;
        }

        // 入力シェープの内部点を取得します
        Point3d pointTarget = targetRecord.getInsidePoint();

        // 内部点を含む地籍を検索します
        ArrayList list = new ArrayList(10);
        // The checker returns candidates whose bounding rectangles hold the point and fills list
        // with them. Each candidate is then tested against its actual polygon, and the first one
        // containing the point is used.
        int rectangleSize = rectChecker.getRectByPoint(pointTarget.x, pointTarget.y, list);
        SHPRecord rectangleHasPoint = null;
        for (int i = 0; i < rectangleSize; ++i) {
            Rect2s rectangle = (Rect2s) list.get(i);
            SHPRecord recordChiseki = (SHPRecord) rectangle.getSource();
            if (recordChiseki.isInsideAngle(pointTarget.x, pointTarget.y, true)) {
                rectangleHasPoint = recordChiseki;
                break;
            }
        }
        // With no containing polygon, the operation record is logged at its own inside point and
        // left unchanged.
        if (rectangleHasPoint == null) {
            // The counter's value before the increment goes to AppOpt.hide, and the value after it
            // becomes the entry number. The first case in a file passes 0 and is numbered 1.
            boolean warningOpt = AppOpt.hide(consecutiveChecked++);
            checkInfoChecked0.addInfo(
                consecutiveChecked,
                targetRecord.getFileName()
                    + " 対応する地籍ポリゴンがみつかりません"
                    + SHPApplicationUtil.getInfoString(targetRecord, warningOpt),
                targetRecord.getFirstAliveElem(),
                pointTarget);
            return;
        }

        // 地籍の地目を取得します
        String attributeValue =
            rectangleHasPoint.getAttributeString(NAME_CHIMOKU_MEISYOU);
        // A null or empty category is logged against the cadastral polygon, at that polygon's
        // inside point rather than the operation record's.
        if (attributeValue == null || attributeValue.length() == 0) {
            // 空白の場合は確認します
            boolean warningOpt = AppOpt.hide(consecutiveChecked++);
            checkInfoChecked0.addInfo(
                consecutiveChecked,
                rectangleHasPoint.getFileName()
                    + " 地目名称が空白です"
                    + SHPApplicationUtil.getInfoString(rectangleHasPoint, warningOpt),
                rectangleHasPoint.getFirstAliveElem(),
                rectangleHasPoint.getInsidePoint());
            return;
        }
        // The test is an exact string match; any other category is skipped without a log entry.
        // Past this test the record's state is stored into the edit's pre-state before 777 is set,
        // so undo brings back 999.
        if (attributeValue.compareTo(VALUE_SANRIN) != 0
            && attributeValue.compareTo(VALUE_HOANRIN) != 0) {
            return;
        }

        // ***以降は変更処理***
        // 施業の変更前の状態を保存します
        targetRecord.storeState(geoStateEdit.getPreState());
        // ***SHPRecord を変更します -----
        // 施業の番号を変更します
        targetRecord.setAttributeInt(NAME_SEGYOU_BANGOU, VALUE_777);

        // One counter both numbers the changed-list entries and counts the changes reported per
        // file.
        boolean warningOpt = AppOpt.hide(consecutiveConfirm++);
        checkInfoChecked1.addInfo(
            consecutiveConfirm,
            targetRecord.getFileName()
                + " フィールド["
                + NAME_SEGYOU_BANGOU
                + "]を変更 ["
                + VALUE_999
                + "]->["
                + VALUE_777
                + "]"
                + SHPApplicationUtil.getInfoString(targetRecord, warningOpt),
            targetRecord.getFirstAliveElem(),
            pointTarget);
    }

    /**
     * RectChecker を作成します。
     *
     * @param shpData シェープデータ
     * @return RectChecker
     */
    private RectChecker createRectChecker(SHPData shpData) {
        // チェッカーを作成します。
        SHPRecord[] recordArray = shpData.getRecordArrayAlive();
        // A null array makes the caller stop without changing anything.
        if (recordArray == null) {
            appMediator.showWarningDialog(
                MENU_NAME,
                "地籍のポリゴンがありません");
            return null;
        }
        // 全部のレコードから外接矩形を取得します
        Rect2d filedRect = (Rect2d) shpData.getFileRect().clone();
        // The checker covers the cadastral file's whole extent and is sized from the record count
        // and the expected polygons per tile.
        RectChecker chiseki = new RectChecker(filedRect, recordArray.length, RECTANGLE_PER_TILE);
        // One rectangle object is reused for every record; addRect receives its four bounds as
        // plain values with the record as source, which changeRecord reads back through getSource.
        Rect2d targetRect = new Rect2d();
        for (int i = 0; i < recordArray.length; ++i) {
            recordArray[i].getRectangle(targetRect);
            chiseki.addRect(
                targetRect.minX,
                targetRect.minY,
                targetRect.maxX,
                targetRect.maxY,
                recordArray[i]);
        }

        // Holds one entry per live cadastral record.
        return chiseki;
    }
}
