/*
 * Lets the user pick loaded shape layers in a dialog. A background thread then writes a running
 * number into the "めがね線番" attribute of polygon records that share a SHOID with at least one other
 * record. actionPerformed collects the layers and shows the dialog, spawn starts the thread, and
 * process0 manages the cursor and out-of-memory handling. process1 reports the run and publishes
 * the results, process2 walks the layers, and process3 clears and renumbers one layer. Every
 * changed record first stores its prior state in one shared GeoStateEdit, so the run is undone as
 * a single edit.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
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
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortInt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 宮崎用　小班のめがね線番をセット 宮崎でのみ使用 shape用データ
 *
 */
public class ForestMiyazakiResetMeganeAction extends MeasurableAction {

    /**
     * メニューネーム
     */
    private static final String MENU_NAME = "小班のめがね線番をセット";

    /**
     * アプリケーションMediator
     */
    private AppMediator appMediator;

    /**
     * ダイアログ
     */
    private ForestMiyazakiResetMeganeDialog forestMiyazakiResetMeganeDialog;

    /**
     * コンストラクター
     *
     * @param appMediator アプリケーションMediator
     */
    public ForestMiyazakiResetMeganeAction(final AppMediator appMediator) {
        // The menu label gets a trailing ellipsis because the action opens a dialog before doing
        // any work.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション起動
     *
     * @param e イベント
     */
    public void actionPerformed(final ActionEvent e) {
        super.measureInitialize();
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            // 警告ダイアログを表示して、処理を取り止め
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // ダイアログ表示
        String[] fileNames = new String[shpDataArray.length];
        // fileNames keeps the same order as shpDataArray, so the indices the dialog returns can be
        // used directly on shpDataArray below.
        for (int i = 0; i < shpDataArray.length; i++) {
            fileNames[i] = shpDataArray[i].getFileName();
        }
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once; later runs reuse it and just refill
        // it with the current file names.
        if (forestMiyazakiResetMeganeDialog == null) {
            forestMiyazakiResetMeganeDialog = new ForestMiyazakiResetMeganeDialog(MENU_NAME, appMediator);
            forestMiyazakiResetMeganeDialog.initialize(fileNames);
            forestMiyazakiResetMeganeDialog.pack();
            forestMiyazakiResetMeganeDialog.setLocationToCenter(landFrame);
        } else {
            forestMiyazakiResetMeganeDialog.initialize(fileNames);
        }
        // isOK is read right after show returns, so this code depends on show blocking until the
        // user closes the dialog.
        forestMiyazakiResetMeganeDialog.show();
        // OKでない場合は処理を抜ける
        if (!forestMiyazakiResetMeganeDialog.isOK()) {
            return;
        }

        // The indices are positions in fileNames; for example, {0, 2} selects the first and third
        // loaded layers.
        int[] indexShouhan = forestMiyazakiResetMeganeDialog.getIndexShouhan();
        SHPData[] datas = new SHPData[indexShouhan.length];
        for (int i = 0; i < indexShouhan.length; i++) {
            datas[i] = shpDataArray[indexShouhan[i]];
        }
        // ステータスバーをクリア
        appMediator.messageToStatusbar(null);
        // レポートパネル表示
        appMediator.popReportPanel();
        // スレッド起動
        spawn(datas);
    }

    /**
     * スレッド起動
     *
     * @param shpData シェープデータリスト
     */
    private void spawn(final SHPData[] shpData) {

        // The work runs on a new thread so actionPerformed returns at once and the frame stays
        // responsive while the monitor is shown.
        Runnable r = new Runnable() {

            /**
             * 実行
             */
            public void run() {
                process0(shpData);
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * 処理中カーソル設定と入力チェック後の処理
     *
     * @param shpData シェープデータリスト
     */
    private void process0(final SHPData[] shpData) {

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        // The previous cursor is saved so the finally block can restore it, even when processing
        // throws.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // The monitor receives this action, whose inherited counters process3 updates as it
            // works.
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());

            process1(shpData);

        } catch (OutOfMemoryError e) {
            System.gc();

            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                    "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(oldCursor);
            // Set in finally so the done flag is raised on every exit path, including failure.
            measureProcessDone = true;
        }
    }

    /**
     * 処理本体
     *
     * @param shpData シェープデータリスト
     */
    private void process1(final SHPData[] shpData) {

        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // Only checkedInfo2 receives entries in process3, one per numbered record, so in practice
        // the confirm list is the one that gets filled.
        CheckInfo checkedInfo1 = new CheckInfo(1000);
        CheckInfo checkedInfo2 = new CheckInfo(1000);

        Vector3d offset = appMediator.getOffsetVector();
        GeoStateInfo context = new GeoStateInfo(offset);
        GeoStateEdit geoStateEdit = new GeoStateEdit(context, MENU_NAME);

        process2(shpData, checkedInfo1, checkedInfo2, geoStateEdit);

        // A cancelled run keeps the edits already made, and they are still registered for undo
        // below.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        appMediator.updateEditStatus();
        appMediator.draw2D();
        appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // The check lists are replaced only after a full run; on cancel, the lists from earlier
        // runs stay as they were.
        if (!measureCanceled) {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo1, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkedInfo2);
            if (checkedInfo1.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (checkedInfo2.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.showReportLastRow();

        // The undo entry is closed and registered only if at least one record stored its state.
        if (!geoStateEdit.isEmpty()) {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
    }

    /**
     * 書き換えデータの抽出と書き換え
     *
     * @param shpData シェープデータリスト
     * @param checkedInfo1 チェック済み座標情報1
     * @param checkedInfo2 チェック済み座標情報2
     * @param geoStateEdit Undo用編集情報
     */
    private void process2(
            final SHPData[] shpData,
            final CheckInfo checkedInfo1,
            final CheckInfo checkedInfo2,
            final GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();

        for (int i = 0; i < shpData.length; i++) {
            // Cancellation is checked only between layers, so a layer already being processed runs
            // to the end.
            if (measureCanceled) {
                break;
            }
            process3(shpData[i], checkedInfo1, checkedInfo2, geoStateEdit);
        }
    }

    /**
     * 各シェープデータの処理
     *
     * @param shpData シェープデータ
     * @param checkedInfo1 チェック済み座標情報1
     * @param checkedInfo2 チェック済み座標情報2
     * @param geoStateEdit Undo用編集情報
     */
    private void process3(
            final SHPData shpData,
            final CheckInfo checkedInfo1,
            final CheckInfo checkedInfo2,
            final GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();

        // Non-polygon layers are skipped because the records are later cast to SHPPolyline to find
        // inside points.
        if (!shpData.isPolygon()) {
            landReport.report(Reportable.WARNING, shpData.getFileName()
                    + "はポリゴンのシェープファイルではありません");
            return;
        }
        DBFData dbfData = shpData.getDbfData();
        if (!dbfData.hasFieldName("SHOID")) {
            landReport.report(Reportable.WARNING, shpData.getFileName()
                    + "にはフィールド「SHOID」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHOID")) {
            landReport.report(Reportable.WARNING, shpData.getFileName()
                    + "にはフィールド「SHOID」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHONO")) {
            landReport.report(Reportable.WARNING, shpData.getFileName()
                    + "にはフィールド「SHONO」がありません");
            return;
        }
        // An empty alive array passes this check; it then leaves the hash empty and ends at the
        // blank-SHOID warning below.
        SHPRecord[] srs = shpData.getRecordArrayAlive();
        if (srs == null) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "はデータがありません");
            return;
        }
        // なければフィールドを追加
        if (!dbfData.hasFieldName("めがね線番")) {
            shpData.appendAttribute("めがね線番", 'N', 6, 1, null);
            landReport.report(Reportable.REPORT, shpData.getFileName()
                    + "にフィールド「めがね線番」を追加しました");
        }
        // なければフィールドを追加
        if (!dbfData.hasFieldName("森林外フラ")) {
            shpData.appendAttribute("森林外フラ", 'N', 1, 0, null);
            landReport.report(Reportable.REPORT, shpData.getFileName()
                    + "にフィールド「森林外フラグ」を追加しました");
        }
        // なければフィールドを追加
        if (!dbfData.hasFieldName("保安林フラ")) {
            shpData.appendAttribute("保安林フラ", 'N', 1, 0, null);
            landReport.report(Reportable.REPORT, shpData.getFileName()
                    + "にフィールド「保安林フラグ」を追加しました");
        }

        /* ここでSHOIDをキーにして、ハッシュに読み込み。こんな感じ  SHPRecordまたは、ArrayList[SHPRecord] ただしSHONOが900以上9999以下のレコードは除外
        key            value
        421StLWVPz     SHPRecord
        421StL0WVPz    ArrayList[SHPRecord]
        421StL02BmB    ArrayList[SHPRecord]
        .....
         */
        HashMap shoidHash = new HashMap(srs.length);

        // ArrayList[SHPRecord]にマルチレコード（同じSHOIDを持つレコード）を格納
        measureCountAll = srs.length;
        // Groups records by SHOID: one record is stored as an SHPRecord, a second turns the entry
        // into an ArrayList, and later ones are appended. For example, SHOIDs A, B, A, A give A →
        // list of three and B → single record.
        for (int ii = 0; ii < srs.length; ii++) {
            measureCountCurrent = ii;
            String shoid = srs[ii].getAttributeString("SHOID");
            // Records with a null or empty SHOID are logged and never numbered, though their old
            // number is still cleared below.
            if(shoid==null || shoid.length()==0) {
                Chk.wrt("ForestMiyazakiResetMeganeAction::process4 null shoid ii="+ii);
                continue;
            }
            // SHONOが900以上9999以下の場合は対象外
            int shono = srs[ii].getAttributeInt("SHONO");
            // Bounds are inclusive: SHONO 899 and 10000 are grouped, while 900 and 9999 are
            // excluded.
            if (900 <= shono && shono <= 9999) {
                continue;
            }
            // 該当なければAttribute文字列とレコードを登録
            Object object0 = shoidHash.get(shoid);
            if (object0 == null) {
                shoidHash.put(shoid, srs[ii]);
            } else {
                // 該当エントリ数が2以上の場合ArrayList[レコード]を追加
                if (object0 instanceof SHPRecord) {
                    ArrayList arrayList = new ArrayList(2);
                    arrayList.add(object0); // まずObjectを追加
                    arrayList.add(srs[ii]);
                    shoidHash.put(shoid, arrayList);
                } else if (object0 instanceof ArrayList) {
                    ((ArrayList) object0).add(srs[ii]);
                } else {
                    ErrorLog.println("ForestMiyazakiResetMeganeAction::process4 object0 " + object0);
                }
            }

        }
        // The hash is also empty when every record was excluded by SHONO, even though the warning
        // mentions only blank SHOIDs.
        if(shoidHash.isEmpty()) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "のすべての「SHOID」が空白です");
            return;
        }
// めがね線番消す
        for (int ii = 0; ii < srs.length; ii++) {
            String meganeNo = srs[ii].getAttributeString("めがね線番");
            if(meganeNo==null || meganeNo.length()<=0) {
                continue;
            }
            srs[ii].storeState(geoStateEdit.getPreState());
            srs[ii].setAttributeString("めがね線番", null);
        }
        Object[] hashObjectArray = shoidHash.values().toArray();

        // ArrayList[SHPRecord]のSHPRecord数で振り分けて配列にセット
        ArrayList boundingAreaArrayList = new ArrayList(1000);
        // Only ArrayList entries, meaning SHOIDs shared by two or more records, become SortInt
        // items keyed by their size; single records get no number.
        for (int ii = 0; ii < hashObjectArray.length; ii++) {
            if(hashObjectArray[ii]==null || !(hashObjectArray[ii] instanceof ArrayList) ) {
                continue;
            }
            ArrayList arrayList = (ArrayList)hashObjectArray[ii];
            int num = arrayList.size();
            Object[] objectArray = arrayList.toArray();
            boundingAreaArrayList.add(new SortInt(num, objectArray));
        }
        if(boundingAreaArrayList.isEmpty()) {
            landReport.report(Reportable.REPORT, shpData.getFileName()
                    + " めがね線番をセットしたレコード数=0");
            return;
        }
        // SHPRecordの数にそってソート
        Object[] array = boundingAreaArrayList.toArray();
        // The loop below walks from the end of the array, so it relies on SortInt sorting
        // ascending by count; the order among equal counts is not set by this code.
        Arrays.sort(array);

        int cnt = 0;
        int no = 0;
        int mergeCount = 0;
        measureCountAll = array.length;
        measureCountCurrent = 0;

        // Largest group first: sizes 2, 5 and 3 sort to 2, 3, 5 and then get numbers 1 (size 5), 2
        // (size 3) and 3 (size 2).
        for (int ii = array.length - 1; ii >= 0; ii--) {
            measureCountCurrent++;
            // レコード数が多い順に並んでいるはず。実際のシェープレコードはSHPRecord
            Object[] srs1 = (Object[]) ((SortInt) array[ii]).getObject();
            // Reset for each group, so connecting lines only join records that share a SHOID.
            Point3d preMobius = null;
            no++;
            // セット
            for (int jj = 0; jj < srs1.length; jj++) {
                SHPRecord record = (SHPRecord) srs1[jj];
                // Stored again because a record cleared above now changes a second time; both
                // states go into the same edit.
                record.storeState(geoStateEdit.getPreState());
                record.setAttributeInt("めがね線番", no);
                // The first alive element is assumed to be an SHPPolyline, which the polygon check
                // above supports.
                SHPPolyline mobius = (SHPPolyline) record.getFirstAliveElem();
                Point3d point3d = mobius.getInsidePoint(); // 内点
                Polyline3d polyline3d = null;
                // The first record of a group has no line; each later one gets a two-point segment
                // from the previous record's inside point, so a group of three yields two
                // segments.
                if (preMobius != null) {
                    polyline3d = new Polyline3d(2);
                    polyline3d.add(preMobius.x, preMobius.y, preMobius.z);
                    polyline3d.add(point3d.x, point3d.y, point3d.z);
                }
                preMobius = point3d;
                // cnt numbers entries within this layer only, so entry ids restart at 1 for each
                // layer added to the shared checkedInfo2.
                cnt++;
                checkedInfo2.addInfo(cnt,
                        "めがね線番に" + no + "をセット "
                        + (jj + 1) + "/" + srs1.length
                        + " SHOID=" + record.getAttributeString("SHOID"),
                        mobius, point3d, polyline3d);
                mergeCount++;
            }
        }

        // mergeCount equals the number of records that received a number in this layer, counting
        // members of all groups.
        landReport.report(Reportable.REPORT, shpData.getFileName()
                + " めがね線番をセットしたレコード数=" + mergeCount);
    }
}
