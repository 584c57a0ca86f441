/*
 * Merges the records flagged as outside the forest (森林外フラ = 1) that share the same RINPAN and
 * SHOKIGOU values, within each selected polygon shapefile, into new records with SHONO 999 and
 * SHOEDA 00, and deletes the original polygons. actionPerformed asks the user to pick files, then
 * starts a worker thread that runs process0 to process4 in order: cursor and out-of-memory guard,
 * report and undo setup, a loop over files, grouping by key within one file, and merging one
 * group. Progress and cancellation go through the measure fields inherited from MeasurableAction,
 * and every loop checks for cancel. Problem polygons go to the checked list, and added or deleted
 * polygons go to the confirm list. Each polyline added or deleted stores its prior state in one
 * GeoStateEdit, so the whole run can be undone as a single step.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 森林以外のレコードを統合する
 */
public class ForestMiyazakiBoolean999Action extends MeasurableAction {
    
    /** メニュー名 */
    private final static String MENU_NAME = "森林以外を統合する";
    
    /** App Mediator */
    private AppMediator appMediator;
    
    /** Dialog */
    private ForestMiyazakiBoolean999Dialog forestMiyazakiBoolean999Dialog = null;
    
    /** 連続番号用 */
    private int consecutiveChecked;
    
    /** 連続番号用 */
    private int consecutiveConfirm;
    
    /**
     * コンストラクタ
     * @param appMediator AppMediator
     */
    public ForestMiyazakiBoolean999Action(AppMediator appMediator) {
        // The menu label gets an ellipsis because the action opens a dialog before it runs.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }
    
    /**
     * 実行
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // 計測準備
        super.measureInitialize();
        // データを取得
        SHPData[] shpDataArray = this.appMediator.getShpDataArray(false);
        // A null array means no shape data is loaded, so the action stops before any dialog
        // appears.
        if (shpDataArray == null) {
            this.appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // The dialog lists files by name, and its selection indexes are positions in this same
        // array.
        String[] shp = new String[shpDataArray.length];
        for (int ii = 0; ii < shpDataArray.length; ii++) {
            shp[ii] = shpDataArray[ii].getFileName();
        }
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The dialog is created once and reused; pack and centering happen only on first creation,
        // but initialize runs every time with the current file list.
        if (this.forestMiyazakiBoolean999Dialog == null) {
            this.forestMiyazakiBoolean999Dialog = new ForestMiyazakiBoolean999Dialog(MENU_NAME, this.appMediator);
            this.forestMiyazakiBoolean999Dialog.initialize(shp);
            this.forestMiyazakiBoolean999Dialog.pack();
            this.forestMiyazakiBoolean999Dialog.setLocationToCenter(landFrame);
        } else {
            this.forestMiyazakiBoolean999Dialog.initialize(shp);
        }
        this.forestMiyazakiBoolean999Dialog.show();
        // Closing the dialog without OK leaves every file unchanged.
        if (!this.forestMiyazakiBoolean999Dialog.isOK()) {
            return;
        }
        // indexShouhan holds positions in shpDataArray, mapped here to the chosen SHPData objects
        // in the order the dialog returns them.
        int[] indexShouhan = this.forestMiyazakiBoolean999Dialog.getIndexShouhan();
        SHPData[] shpData = new SHPData[indexShouhan.length];
        for (int ii = 0; ii < indexShouhan.length; ii++) {
            shpData[ii] = shpDataArray[indexShouhan[ii]];
        }
        // ステータスバーのメッセージ、報告ウィンドウ
        this.appMediator.messageToStatusbar(null);
        // The status bar is cleared and the report panel shown on the calling thread, before the
        // worker starts writing reports.
        this.appMediator.popReportPanel();
        // 別スレッドをスポーンする
        spawn(shpData);
    }
    
    /**
     * 別スレッドを起動する
     * @param shpData SHPData[]
     */
    private void spawn(final SHPData[] shpData) {
        // 指定したタスクを実行するRunnableインスタンスを用意
        final Runnable myTask = new Runnable() {
            // The merge runs on a new thread, so actionPerformed returns at once while process0
            // does the work.
            public void run() {
                process0(shpData);
            }
        };
        // 別スレッドを起動
        (new Thread(myTask)).start();
    }
    
    /**
     * 実行その2
     * @param shpData SHPData[]
     */
    private void process0(SHPData[] shpData) {
        // The cursor in use before the run is saved here and restored in finally, whether process1
        // ends normally, by cancel or by an error.
        LandFrame landFrame = this.appMediator.getLandFrame();
        Cursor cusorBackup = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // モニター
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            // The monitor is started before process1 so it can show the measure fields that
            // process3 updates.
            monitorMulti.spawn(this.appMediator.getLandFrame());
            process1(shpData);
        } catch (OutOfMemoryError ooe) {
            System.gc();
            LandReport landReport = this.appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            landFrame.setCursor(cusorBackup);
            // Set in finally so the done flag is raised on every exit path, including the
            // out-of-memory return.
            this.measureProcessDone = true;
        }
    }
    
    /**
     * シェープファイルデータを処理する
     * @param shpData SHPData[]
     */
    private void process1(SHPData[] shpData) {
        Performance performance = new Performance();
        LandReport landReport = this.appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        this.appMediator.messageToStatusbar(MENU_NAME + "開始...");
        // 報告データ
        CheckInfo checkedInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        // 準備
        Vector3d offsetVector = this.appMediator.getOffsetVector();
        // preState receives the prior state of each polyline touched below, and geoStateEdit wraps
        // it as one undoable edit named after the menu.
        GeoStateInfo preState = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(preState, MENU_NAME);
        // 実行
        process2(shpData, checkedInfo, confirmInfo, geoStateEdit);
        // 終了
        if (this.measureCanceled) {
            // After a cancel, groups merged before the cancel stay changed and are still
            // registered for undo below; only the lists are left unpublished.
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        // The edit status and drawing are refreshed even after a cancel, because earlier groups
        // may already be changed.
        this.appMediator.updateEditStatus();
        this.appMediator.draw2D();
        this.appMediator.updateDraw();
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        this.appMediator.messageToStatusbar(MENU_NAME + "終了");
        // 報告
        if (!this.measureCanceled) {
            // The second checked list is cleared so only this run's results show; the checked
            // panel takes priority, and the confirm panel opens only when nothing was checked.
            this.appMediator.setCheckInfoChecked2(null);
            this.appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
            this.appMediator.setCheckInfoConfirm(confirmInfo);
            if (checkedInfo.size() > 0) {
                this.appMediator.popCoordListPanelChecked1();
            } else if (confirmInfo.size() > 0) {
                this.appMediator.popCoordListPanelConfirm();
            }
        }
        this.appMediator.showReportLastRow();
        // Undo/Redo
        if (!geoStateEdit.isEmpty()) {
            geoStateEdit.end();
            this.appMediator.addUndoableEdit(geoStateEdit, false);
        }
    }
    
    /**
     * シェープデータを処理する
     * @param shpData SHPData[]
     * @param checkedInfo CheckInfo
     * @param confirmInfo CheckInfo
     * @param geoStateEdit GeoStateEdit
     */
    private void process2(SHPData[] shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = this.appMediator.getLandReport();
        // Each file is handled on its own, and a cancel takes effect between files as well as
        // between groups inside process3.
        for (int ss = 0; ss < shpData.length; ss++) {
            if (this.measureCanceled) {
                break;
            }
            process3(shpData[ss], checkedInfo, confirmInfo, geoStateEdit);
        }
    }
    
    /**
     * シェープデータを処理する
     * @param shpData SHPData
     * @param checkedInfo CheckInfo
     * @param confirmInfo CheckInfo
     * @param geoStateEdit GeoStateEdit
     */
    private void process3(SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = this.appMediator.getLandReport();
        // ポリゴンチェック
        if (!shpData.isPolygon()) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "はポリゴンのシェープファイルではありません");
            return;
        }
        // DBFデータのチェック
        DBFData dbfData = shpData.getDbfData();
        // All five fields must exist; if any one is missing, the whole file is skipped with a
        // warning naming that field.
        if (!dbfData.hasFieldName("RINPAN")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「RINPAN」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHOKIGOU")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「SHOKIGOU」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHONO")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「SHONO」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHOEDA")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「SHOEDA」がありません");
            return;
        }
        if (!dbfData.hasFieldName("森林外フラ")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「森林外フラ」がありません");
            return;
        }
        // レコードのチェック
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        // A null array means the file has no live records, so there is nothing to group.
        if (shpRecord == null) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはレコードがありません");
            return;
        }
        // 検索
        int lengthRinpan = shpData.getDbfData().getFieldLength("RINPAN");
        HashMap<String, ArrayList<SHPRecord>> hashMap = new HashMap<String, ArrayList<SHPRecord>>();
        // The checked numbering restarts for each file.
        this.consecutiveChecked = 0;
        for (int ii = 0; ii < shpRecord.length; ii++) {
            // Only records whose flag is exactly 1 are candidates; 0 or any other value is left
            // untouched.
            if (shpRecord[ii].getAttributeInt("森林外フラ") != 1) {
                continue;
            }
            int shono = shpRecord[ii].getAttributeInt("SHONO");
            // SHONO=888, 900 は統合しない
            if (shono == 888 || shono == 900) {
                continue;
            }
            // --- 面積が0以下の場合は報告して処理をしない
            double area = shpRecord[ii].getArea2D();
            // A record whose total 2D area is zero or negative is listed in the checked list and
            // kept out of every group; shpPolyline may be null, in which case no reference point
            // is given.
            if (area <= 0.0) {
                this.consecutiveChecked++;
                SHPPolyline shpPolyline = (SHPPolyline) shpRecord[ii].getFirstAliveElem();
                Point3d insidePoint = null;
                if (shpPolyline != null) {
                    insidePoint = shpPolyline.getReferPoint(false);
                }
                checkedInfo.addInfo(this.consecutiveChecked,
                                    shpData.getFileName() + " レコード番号=" + (ii + 1) +
                            " レコード全体の面積が" + Fmt.fmt(area, 5) + "平方メートルです",
                                    shpPolyline, insidePoint);
                continue;
            }
            // ---- RINPAN と SHOKIGOU でハッシュを行う
            int rinpan = shpRecord[ii].getAttributeInt("RINPAN");
            String shokigou = shpRecord[ii].getAttributeString("SHOKIGOU");
            // Records group by RINPAN plus SHOKIGOU, for example RINPAN 12 and SHOKIGOU A form one
            // key, and every flagged record with those two values joins the same list.
            String key = Fmt.fmtZero(rinpan, lengthRinpan) + "/" + shokigou;
            ArrayList<SHPRecord> arrayList = hashMap.get(key);
            // A list is created the first time a key appears, so every list in the map holds at
            // least one record.
            if (arrayList == null) {
                arrayList = new ArrayList<SHPRecord>(100);
                hashMap.put(key, arrayList);
            }
            arrayList.add(shpRecord[ii]);
        }
        // 統合する候補があれば処理を継続
        if (hashMap.isEmpty()) {
            landReport.report(Reportable.REPORT, shpData.getFileName() + "に統合すべきレコードはありません");
            return;
        }
        // ソート
        Object[] objectArray = hashMap.keySet().toArray();
        // Sorting the keys makes groups run and report in key order instead of HashMap order.
        Arrays.sort(objectArray);
        // 処理
        super.measureString0 = shpData.getFileName();
        super.measureCountAll = objectArray.length;
        for (int ii = 0; ii < objectArray.length; ii++) {
            if (this.measureCanceled) {
                break;
            }
            super.measureCountCurrent = ii;
            ArrayList<SHPRecord> arrayList = hashMap.get(objectArray[ii]);
            // Keys come from this same map, so a null list is only logged and skipped.
            if (arrayList == null) {
                ErrorLog.println("ForestMiyazakiBoolean999Action::process3 null arrayList for key=[" + objectArray[ii] + "]");
                continue;
            }
            // The list is copied into a typed array because process4 works on SHPRecord[].
            Object[] obj = arrayList.toArray();
            SHPRecord[] shpRecordWork = new SHPRecord[obj.length];
            System.arraycopy(obj, 0, shpRecordWork, 0, obj.length);
            // All records in a group share the key, so the first record's RINPAN and SHOKIGOU
            // describe the whole group.
            String rinpan = shpRecordWork[0].getAttributeString("RINPAN");
            String shokigou = shpRecordWork[0].getAttributeString("SHOKIGOU");
            landReport.report(Reportable.REPORT,
                              shpData.getFileName() + " 統合の候補 RINPAN=" + rinpan + " SHOKIGOU=" + shokigou + " レコード数=" + shpRecordWork.length);
            super.measureString1 = (ii + 1) + " / " + objectArray.length + " RINPAN=" + rinpan + " SHOKIGOU=" + shokigou;
            process4(shpRecordWork, shpData, checkedInfo, confirmInfo, geoStateEdit);
        }
    }
    
    /**
     * シェープレコードを統合する
     * @param shpRecord SHPRecord[]
     * @param shpData SHPData
     * @param checkedInfo CheckInfo
     * @param confirmInfo CheckInfo
     * @param geoStateEdit GeoStateEdit
     */
    private void process4(SHPRecord[] shpRecord, SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = this.appMediator.getLandReport();
        // Checked numbering restarts for each group, so numbers repeat across groups and files.
        this.consecutiveChecked = 0;
        String fileName = shpData.getFileName();
        PolygonArea polygonArea = new PolygonArea();
        int count = 0;
        for (int ii = 0; ii < shpRecord.length; ii++) {
            // A record with no outer ring is reported and left out of the merge, but it is still
            // deleted below if any other record in the group merges.
            PolygonOutside[] polygonOutside = shpRecord[ii].createPolygonOutside();
            if (polygonOutside == null) {
                Chk.wrt("ForestMiyazakiBoolean999Action::process4 null polygonOutside ii=" + ii);
                SHPPolyline shpPolyline = (SHPPolyline) shpRecord[ii].getFirstAliveElem();
                this.consecutiveChecked++;
                checkedInfo.addInfo(this.consecutiveChecked,
                                    shpRecord[ii].getFileName() + " ポリゴンの外周がありません", shpPolyline,
                                    (shpPolyline != null ? shpPolyline.getReferPoint(false) : null));
                continue;
            }
            boolean selfExclude = false;
            double area = 0.0;
            // The record area is the sum over all of its outer rings.
            for (int jj = 0; jj < polygonOutside.length; jj++) {
                area += polygonOutside[jj].getArea();
            }
            // 微小な面積のポリゴンは統合しない
            if (-1e-05 < area && area <= 0.0) {
                selfExclude = true;
                Chk.wrt("ForestMiyazakiBoolean999Action::process4 null polygonOutside area=" + area);
                SHPPolyline shpPolyline = (SHPPolyline) shpRecord[ii].getFirstAliveElem();
                this.consecutiveChecked++;
                checkedInfo.addInfo(consecutiveChecked,
                                    shpRecord[ii].getFileName() + " 微小な面積のポリゴンです 面積(平方メートル)=" + area,
                                    shpPolyline,
                                    (shpPolyline != null ? shpPolyline.getReferPoint(false) : null));
            }
            if (!selfExclude) {
                polygonArea.add(polygonOutside);
                count++;
            }
        }
        // When no record in the group was usable, the method returns before anything is added or
        // deleted, so the originals stay.
        if (count == 0) {
            return;
        }
        // The combined outline of every usable record comes back as polylines; none at all counts
        // as a failure, and the originals are kept.
        Polyline3d[] poly3d = polygonArea.getPolyline3d();
        if (poly3d == null || poly3d.length == 0) {
            landReport.report(Reportable.WARNING, fileName + " 合成したポリゴンの作成に失敗しました");
            return;
        }
        // The combined polylines become outer rings with their holes, and each outer ring becomes
        // one new record.
        PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(poly3d);
        Chk.wrt("ForestMiyazakiBoolean999Action::process4 polygonOutside.length=" + (polygonOutside != null ? polygonOutside.length : 0) + " for " + shpRecord[0].getFileName());
        if (polygonOutside == null || polygonOutside.length == 0) {
            landReport.report(Reportable.WARNING, fileName + " 合成したポリゴンの作成に失敗しました");
            return;
        }
        // 追加
        this.consecutiveConfirm = 0;
        for (int ii = 0; ii < polygonOutside.length; ii++) {
            SHPRecord shpRecordNew = shpData.createNewRecord();
            // Attributes come from the group's first record; SHONO and SHOEDA are then overwritten
            // with 999 and 00.
            shpRecordNew.copyAttribute(shpRecord[0]); // 属性をコピー
            shpRecordNew.setAttributeMisc("SHONO", "999", landReport);
            shpRecordNew.setAttributeMisc("SHOEDA", "00", landReport);
            Polyline3d outsidePolyline = polygonOutside[ii].createPolyline3d();
            // 外周の向きを反転する
            outsidePolyline.reverse();
            SHPPolyline outsideOutline = new SHPPolyline(outsidePolyline, false, true, shpRecordNew);
            // The prior state is stored while the polyline is marked deleted, so undo returns the
            // new polyline to deleted and hides it again.
            outsideOutline.setDeleted(true);
            outsideOutline.storeState(geoStateEdit.getPreState());
            outsideOutline.setDeleted(false);
            shpRecordNew.addElement(outsideOutline);
            // 内周ポリゴンを変換
            for (int jj = 0; jj < polygonOutside[ii].getInsideSize(); jj++) {
                Polyline3d insidePolyline = polygonOutside[ii].createInsidePolyline3d(jj);
                SHPPolyline insideOutline = new SHPPolyline(insidePolyline, false, true, shpRecordNew);
                insideOutline.setDeleted(true);
                insideOutline.storeState(geoStateEdit.getPreState());
                insideOutline.setDeleted(false);
                shpRecordNew.addElement(insideOutline);
            }
            // 追加レコードに追加
            shpData.addRecord(shpRecordNew);
            shpRecordNew.setRecordNumber(shpData.size());
            Point3d insidePoint = shpRecordNew.getInsidePoint();
            this.consecutiveConfirm++;
            confirmInfo.addInfo(this.consecutiveConfirm,
                                fileName + " 統合したレコード ポリゴン数=" + (1 + polygonOutside[ii].getInsideSize()) + " " +
                                "[RINPAN]=(" + shpRecordNew.getAttributeString("RINPAN") + ") " +
                                "[SHOKIGOU]=(" + shpRecordNew.getAttributeString("SHOKIGOU") + ") " +
                                "[SHONO]=(" + shpRecordNew.getAttributeString("SHONO") + ") " +
                                "[SHOEDA]=(" + shpRecordNew.getAttributeString("SHOEDA") + ")",
                                shpRecordNew.getFirstAliveElem(), insidePoint, outsidePolyline);
        }
        landReport.report(Reportable.REPORT, fileName + " 追加したレコード数=" + polygonOutside.length);
        // 削除
        this.consecutiveConfirm = 0;
        for (int ii = 0; ii < shpRecord.length; ii++) {
            // Records with no live elements are skipped and take no number.
            SHPElem[] shpElem = shpRecord[ii].getShpElemsAlive();
            if (shpElem == null) {
                continue;
            }
            this.consecutiveConfirm++;
            for (int kk = 0; kk < shpElem.length; kk++) {
                SHPPolyline shpPolyline = (SHPPolyline) shpElem[kk];
                Point3d insidePoint = shpPolyline.getInsidePoint();
                // The state is stored before the polyline is marked deleted, so undo brings it
                // back.
                shpPolyline.storeState(geoStateEdit.getPreState());
                shpPolyline.setDeleted(true);
                confirmInfo.addInfo(this.consecutiveConfirm,
                                    fileName + " 削除したポリゴン " +
                                    "[RINPAN]=(" + shpRecord[ii].getAttributeString("RINPAN") + ") " +
                                    "[SHOKIGOU]=(" + shpRecord[ii].getAttributeString("SHOKIGOU") + ") " +
                                    "[SHONO]=(" + shpRecord[ii].getAttributeString("SHONO") + ") " +
                                    "[森林外フラ]=(" + shpRecord[ii].getAttributeString("森林外フラ") + ")",
                                    shpPolyline, insidePoint);
            }
        }
        // The count is the group size, including any records skipped above for having no live
        // elements.
        landReport.report(Reportable.REPORT, fileName + " 削除したレコード数=" + shpRecord.length);
    }

}
