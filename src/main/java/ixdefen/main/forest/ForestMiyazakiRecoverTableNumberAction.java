/*
 * Sets the 森林簿行数 field of each live record in a chosen shapefile from which of its 01–04市町村
 * attributes are filled, and records every change for undo and for review. actionPerformed runs on
 * the calling thread: it checks that shape data is loaded, shows a modal dialog to pick the
 * shapefile and verifies the DBF fields, then hands the work to a new thread. That thread shows a
 * progress monitor and runs processData, which calls recoverTableNumbers. processData then
 * publishes the confirmation list, registers the collected edit with undo/redo and redraws. The
 * two counter fields are reset at the start of each recovery and number the check-list entries.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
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
 * 森林簿行数の回復作業 宮崎版
 */
public class ForestMiyazakiRecoverTableNumberAction extends MeasurableAction {
    /** メニュー名 */
    static final String MENU_NAME = "森林簿行数の再セット";
    /** メディエータ */
    private AppMediator appMediator;
    /** 森林簿行数の再セット 宮崎 ダイアログ */
    private ForestMiyazakiRecoverTableNumberDialog forestMiyazakiRecoverTableNumberDialog;
    /** データチェックの座標の連番 */
    private int consecutiveChecked;
    /** データ確認の座標の連番 */
    private int consecutiveConfirm;

    /**
     * コンストラクタ
     * @param assistantPlant メディエータ
     */
    public ForestMiyazakiRecoverTableNumberAction(AppMediator assistantPlant){
        // The action label is the menu name followed by "..."; MENU_NAME without the suffix titles
        // the dialog, the warnings and the report lines.
        super(MENU_NAME + "...");
        this.appMediator = assistantPlant;
    }

    /**
     * 実行
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e){
        super.measureInitialize();	// 測定とプログレスバーの初期処理

        LandReport landReport = appMediator.getLandReport();

        // Null and zero-length results are rejected separately with different warnings, so the
        // dialog is shown only when at least one shapefile is loaded.
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if(shpDataArray == null){
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        if(shpDataArray.length < 1){
            appMediator.showWarningDialog(MENU_NAME, "新小班のシェープファイルが必要です");
            return;
        }

        // The names are kept in the same order as shpDataArray, so the index the dialog returns
        // from getIndexShouhanNew can be used directly on shpDataArray below.
        String[] shpFileNameArray = new String[shpDataArray.length];
        for(int ii = 0; ii < shpDataArray.length; ii++){
            shpFileNameArray[ii] = shpDataArray[ii].getFileName();
        }

        appMediator.popReportPanel();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use and reused afterwards, but it
        // is re-initialized with the current file names every time because the loaded shapefiles
        // may differ between runs.
        if(forestMiyazakiRecoverTableNumberDialog == null){
            forestMiyazakiRecoverTableNumberDialog = new ForestMiyazakiRecoverTableNumberDialog(MENU_NAME, appMediator, landFrame);
            // 初期化
            forestMiyazakiRecoverTableNumberDialog.initialize(shpFileNameArray);
            forestMiyazakiRecoverTableNumberDialog.pack();
            forestMiyazakiRecoverTableNumberDialog.setLocationToCenter(landFrame);
        }else{
            forestMiyazakiRecoverTableNumberDialog.initialize(shpFileNameArray);
        }
        forestMiyazakiRecoverTableNumberDialog.show();	// モーダルダイアログ

        // Cancelling the dialog returns before any record is read or changed.
        if(!forestMiyazakiRecoverTableNumberDialog.isOK()){
            return;
        }

        SHPData shpDataShouhanNew = shpDataArray[forestMiyazakiRecoverTableNumberDialog.getIndexShouhanNew()];

        // DBF構造チェック
        boolean isDBFeditable = true;
        DBFData dbfDataShnew = shpDataShouhanNew.getDbfData();
        // Both field checks run before returning, so a file missing both fields produces two
        // warnings. Only 04市町村 is required; a null from reading 01–03 later is treated as an empty
        // level.
        if(!dbfDataShnew.hasFieldName("森林簿行数")){
            landReport.report(Reportable.WARNING, shpDataShouhanNew.getFileName() + "には[森林簿行数]がありません");
            isDBFeditable = false;
        }
        if(!dbfDataShnew.hasFieldName("04市町村")){
            landReport.report(Reportable.WARNING, shpDataShouhanNew.getFileName() + "には[04市町村]がありません");
            isDBFeditable = false;
        }

        if(!isDBFeditable){
            return;
        }

        // 森林簿行数の回復作業
        appMediator.messageToStatusbar(null);

        final SHPData shpDataShnew = shpDataShouhanNew;

        // 別スレッドで実行
        spawn(shpDataShnew);
    }

    /**
     * 別スレッドで実行
     * @param shpDataShouhanNew 新小班のシェープデータ
     */
    private void spawn(final SHPData shpDataShouhanNew){
        Runnable r = new Runnable(){
            @Override
            public void run(){
                processWithMonitor(shpDataShouhanNew);	// 本処理モニター付き
            }
        };
        // The work runs on a separate thread so this method can return while the progress monitor
        // is displayed.
        Thread thread = new Thread(r);
        thread.start();

        return;
    }

    /**
     * 本処理 モニター付き
     * @param shpDataShouhanNew 新小班のシェープデータ 
     */
    private void processWithMonitor(SHPData shpDataShouhanNew){
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor orgCursor = landFrame.getCursor();
        // The original cursor is saved so the finally block can restore it whether processing
        // completes or fails.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
        monitor.spawn(appMediator.getLandFrame());	// プログレスバーダイアログ開始

        try{
            processData(shpDataShouhanNew);
        }catch(OutOfMemoryError e){
            // Only OutOfMemoryError is caught here; the user then gets a report warning and a
            // dialog, and the finally block still runs.
            e.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }finally{
            landFrame.setCursor(orgCursor);
            // Set in finally, so the flag is raised after success, after a cancellation and after
            // an out-of-memory error alike.
            measureProcessDone = true;
        }
    }

    /**
     * データ処理
     * @param shpDataShouhanNew 新小班のシェープデータ
     */
    private void processData(SHPData shpDataShouhanNew){
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // チェック情報（属性）
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        CheckInfo checkInfoConfirm = new CheckInfo(1000);

        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        // The edit collects the pre-change state of every modified record through getPreState in
        // recoverTableNumbers, so the whole run can be undone as one step.
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

        // 復旧
        recoverTableNumbers(shpDataShouhanNew, checkInfoChecked, checkInfoConfirm, geoStateEdit);

        // After a cancellation the mediator's previous check lists stay as they were. Otherwise
        // the second checked list is cleared and the new lists replace the old ones. The checked
        // list is opened first if it has entries; the confirmation list, which holds one entry per
        // changed record, is opened only when the checked list is empty.
        if(measureCanceled){
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        }else{
            appMediator.setCheckInfoChecked2(null);	// 前の情報はクリア
            appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);

            if(checkInfoChecked.size() > 0){
                appMediator.popCoordListPanelChecked1();	// 一覧パネル
            }else if(checkInfoConfirm.size() > 0){
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.updateShpFileTablePanel();
        appMediator.updateEditStatus();

        // end() is called before isEmpty(). The edit is registered and the view redrawn only when
        // the edit is not empty, and this happens whether or not the run was cancelled, so changes
        // made before a cancel can still be undone.
        geoStateEdit.end();
        if(!geoStateEdit.isEmpty()){
            appMediator.addUndoableEdit(geoStateEdit, false);	// undo/redo に登録
            appMediator.getSelectManager().updateInfo();		// 選択情報（選択数）
            appMediator.draw2D();
            appMediator.updateDraw();							// 再描画
        }

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        appMediator.showReportLastRow();	// 解析結果一覧の最後の行を表示

        return;
    }

    ///////////////////////////////////////////////////////////////////////////
    //	回復
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 回復
     * @param shpDataShouhanNew	新小班のシェープデータ
     * @param checkInfoChecked 座標参照情報
     * @param checkInfoConfirm 座標参照情報 確認用
     * @param geoStateEdit 編集
     */
    private void recoverTableNumbers(SHPData shpDataShouhanNew, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit){
        LandReport landReport = appMediator.getLandReport();
        // Both counters restart at zero on each run, and each is incremented before its addInfo
        // call, so entry numbers in the new lists start at 1.
        consecutiveChecked = 0;	// 座標の連番
        consecutiveConfirm = 0;	// 座標の連番

        SHPRecord[] shpMiyazakiShinRecordArray = shpDataShouhanNew.getRecordArrayAlive();	// 使用可レコード配列
        // With no record array the method returns early and the changed-record count is not
        // reported.
        if(shpMiyazakiShinRecordArray == null){
            return;
        }
        int diffRecords = 0;

        // The current count is the zero-based index of the record being processed, out of the
        // total set here.
        measureCountAll = shpMiyazakiShinRecordArray.length;	// 進捗表示用総レコード数
        for(int i = 0; i < shpMiyazakiShinRecordArray.length; i++){
            measureCountCurrent = i;	// 進捗表示用レコードカウント

            String oldNumberString = shpMiyazakiShinRecordArray[i].getAttributeString("森林簿行数");
            // A missing value becomes "" so it appears as an empty old value in the confirmation
            // message.
            if(oldNumberString == null){
                oldNumberString = "";
            }

            String shnki = shpMiyazakiShinRecordArray[i].getAttributeString("01市町村");
            String shnsi = shpMiyazakiShinRecordArray[i].getAttributeString("02市町村");
            String shnsy = shpMiyazakiShinRecordArray[i].getAttributeString("03市町村");
            String shnch = shpMiyazakiShinRecordArray[i].getAttributeString("04市町村");

            // DBFの旧値
            int oldNumber = 0;
            boolean sequence = true;
            // Only a string accepted by StringUtil.isIntegerNumber is parsed; anything else,
            // including "", leaves oldNumber at 0. For example, an old value "abc" with all four
            // 市町村 fields empty gives a new value of 0, which equals oldNumber, so that record is
            // neither changed nor listed.
            if(oldNumberString == null || !StringUtil.isIntegerNumber(oldNumberString)){
                sequence = false;
            }
            if(sequence){
                oldNumber = StringUtil.parseInt(oldNumberString);
            }
            int recoveredNumber;	// DBF新値
            // The new value is the highest level whose field is non-empty, checked from 04 down to
            // 01, not a count of filled fields. With 01 and 03 set but 02 and 04 empty the result
            // is 3; with none set it is 0.
            if(shnch != null && shnch.length() > 0){
                recoveredNumber = 4;
            }else if(shnsy != null && shnsy.length() > 0){
                recoveredNumber = 3;
            }else if(shnsi != null && shnsi.length() > 0){
                recoveredNumber = 2;
            }else if(shnki != null && shnki.length() > 0){
                recoveredNumber = 1;
            }else{
                recoveredNumber = 0;
            }

            // Only records whose value differs are touched, and storeState runs before
            // setAttributeInt so the undo pre-state keeps the old value.
            if(recoveredNumber != oldNumber){
                shpMiyazakiShinRecordArray[i].storeState(geoStateEdit.getPreState());	// Undo用に情報を保管
                shpMiyazakiShinRecordArray[i].setAttributeInt("森林簿行数", recoveredNumber);	// 変更
                consecutiveConfirm++;
                // The record is placed on the map by its largest outer polygon and a point inside
                // it. If no polyline is returned, the entry is added with null geometry and a null
                // point.
                SHPPolyline boundaryPolyline = shpMiyazakiShinRecordArray[i].getOuterPolygonMax(false);
                Point3d insidePoint = null;
                if(boundaryPolyline != null){
                    insidePoint = boundaryPolyline.getInsidePoint();
                }
                checkInfoConfirm.addInfo(consecutiveConfirm, "フィールド「森林簿行数」を「" + oldNumberString + "」から「" + recoveredNumber + "」に変更", boundaryPolyline, insidePoint);
                // The number of changed records is reported once, after the loop.
                diffRecords++;	// 変更したレコード数
            }
        }	// end レコードループ

        // 報告
        landReport.report(Reportable.REPORT, "フィールド「森林簿行数」を変更したレコード数=" + diffRecords);
    }
}
