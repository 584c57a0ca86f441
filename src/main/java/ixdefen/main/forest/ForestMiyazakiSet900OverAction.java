/*
 * Renumbers polygon records in the selected shapefiles: within each RINPAN/SHOKIGOU group, each
 * record whose SHONO is below 900 and whose 森林外フラ field is empty gets the next unused SHONO from
 * the dialog's start number upward. actionPerformed collects the choice through the dialog and
 * starts a thread. On that thread, process0 handles the cursor, the progress monitor and running
 * out of memory, and process1 handles reporting, the result lists and undo. process2 loops over
 * the files, process3 handles one file, and process4 handles one group, drawing numbers from
 * getNextNumber. The inherited measure fields carry progress and cancellation between this work
 * and the monitor, and the confirm counter numbers the change entries.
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
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 森林外シェープファイルへの付番
 */
public class ForestMiyazakiSet900OverAction extends MeasurableAction {
    /**
     * Used as the action label (with "..."), dialog title, report text and the name of the undo
     * edit.
     */
    private static final String MENU_NAME = "森林外シェープファイルへの付番";

    private AppMediator appMediator;
    /**
     * Created on the first action and reused afterwards; getNextNumber reads its start number
     * during processing.
     */
    private ForestMiyazakiSet900OverDialog forestMiyazakiSet900OverDialog;
    private int consecutiveChecked;// 指摘事項の連番
    /**
     * Numbers the entries added to the confirm list; process3 resets it for each file while all
     * files share one list, so numbering restarts at 1 per file.
     */
    private int consecutiveConfirm;// 確認事項の連番

    public ForestMiyazakiSet900OverAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Gathers the loaded shape data, lets the user pick files in the dialog, maps the picks back
     * to SHPData objects and hands them to a worker thread.
     */
    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();

        // A null array means nothing is loaded, so the user is warned and nothing runs.
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // Names are listed in the same order as shpDataArray, so dialog indexes can be used
        // directly as array indexes.
        String[] fileNames = new String[shpDataArray.length];
        for (int idx = 0; idx < shpDataArray.length; idx++) {
            fileNames[idx] = shpDataArray[idx].getFileName();
        }

        // フレーム取得
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログの準備
        if (this.forestMiyazakiSet900OverDialog == null) {
            // Only the first call builds, packs and centres the dialog; later calls just refill
            // the file list so it matches the data currently loaded.
            this.forestMiyazakiSet900OverDialog = new ForestMiyazakiSet900OverDialog(MENU_NAME, appMediator);
            this.forestMiyazakiSet900OverDialog.initialize(fileNames);
            this.forestMiyazakiSet900OverDialog.pack();
            this.forestMiyazakiSet900OverDialog.setLocationToCenter(landFrame);
        } else {
            this.forestMiyazakiSet900OverDialog.initialize(fileNames);
        }
        this.forestMiyazakiSet900OverDialog.show();

        // キャンセルなら抜ける
        if (!forestMiyazakiSet900OverDialog.isOK()) {
            return;
        }

        // 選択されたシェープデータを取得する
        int[] indexShouhan = this.forestMiyazakiSet900OverDialog.getIndexShouhan();
        SHPData[] shpData = new SHPData[indexShouhan.length];
        for (int idx = 0; idx < indexShouhan.length; idx++) {
            shpData[idx] = shpDataArray[indexShouhan[idx]];
        }

        // ここで一度ステータスバーのメッセージを消去する
        appMediator.messageToStatusbar(null);

        appMediator.popReportPanel(); // レポートが表示されていない場合に表示させる

        // スレッド起動
        this.spawn(shpData);
    }

    /**
     * 処理をスレッドで起動する
     * @param shpData
     */
    private void spawn(final SHPData[] shpData) {
        // The work runs on its own thread, so actionPerformed returns while renumbering and
        // progress display continue.
        Runnable runnable = new Runnable() {
            public void run() {
                ForestMiyazakiSet900OverAction.this.process0(shpData);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 処理実体
     * @param shpDataConfirmSet 確認対象シェープファイル群
     */
    private void process0(final SHPData[] shpDataConfirmSet) {
        LandFrame landFrame = appMediator.getLandFrame();
        // The original cursor is kept so the finally block can restore it whatever happens.
        Cursor orgCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // 計測プロセス表示開始
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            // 実体処理
            process1(shpDataConfirmSet);
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(orgCursor);
            // Set in finally so the end of processing is signalled even after an error.
            measureProcessDone = true;// 計測処理の終了通知
        }
    }

    /**
     * 実体の本処理
     * @param shpDataConfirmSet 確認対象シェープファイル群
     */
    private void process1(final SHPData[] shpDataConfirmSet) {
        Performance performance = new Performance();// 処理時間測定
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "森林外シェープファイルへの付番開始...");
        appMediator.messageToStatusbar("森林外シェープファイルへの付番開始...");

        // Two separate lists: checked items and confirm items; only the confirm list receives
        // entries in process4.
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        CheckInfo checkInfoConfirm = new CheckInfo(1000);

        Vector3d offsetVector = appMediator.getOffsetVector();
        // The undo edit collects each record's state before it is changed; it is registered at the
        // end of process1.
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);// Undo/Redo用
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);// Undo/Redo用

        // 以降本処理
        process2(shpDataConfirmSet, checkInfoChecked, checkInfoConfirm, geoStateEdit);

        // 中断の場合
        if (this.measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }

        // 処理後
        appMediator.updateEditStatus();
        appMediator.draw2D();
        appMediator.updateDraw();

        // データ量を表示する
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        // 指摘事項集をクリアしてからセットする
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // On cancel the previous checked and confirm lists stay in place; otherwise the second
        // checked list is cleared and both new lists replace the old ones.
        if (!this.measureCanceled) {
            // checkinfoの初期化
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);

            // The checked list wins if both have entries, so at most one coordinate panel is
            // popped.
            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        appMediator.showReportLastRow();// レポートの最終行を表示する

        // Undo/Redo情報をセットする
        if (!geoStateEdit.isEmpty()) {
            geoStateEdit.end();// Undo/Redo用
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
    }

    /**
     * 処理実体
     * @param shpDataConfirmSet 確認対象シェープファイル群
     * @param checkInfoChecked 指摘事項情報参照代入用
     * @param checkInfoConfirm 確認事項情報参照代入用
     * @param geoStateEdit Undo/Redo情報参照代入用
     */
    private void process2(final SHPData[] shpDataConfirmSet, final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm, final GeoStateEdit geoStateEdit) {
        appMediator.getLandReport();

        // シェープファイルごとの処理
        for (int idxShpData = 0; idxShpData < shpDataConfirmSet.length; idxShpData++) {
            this.process3(shpDataConfirmSet[idxShpData], checkInfoChecked, checkInfoConfirm, geoStateEdit);
        }
    }

    /**
     * シェープファイルごとの処理
     * @param shpData
     * @param checkInfoChecked 指摘事項情報参照代入用
     * @param checkInfoConfirm 確認事項情報参照代入用
     * @param geoStateEdit Undo/Redo情報参照代入用
     */
    private void process3(SHPData shpData, final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm, final GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();

        // Both counters restart for every file.
        this.consecutiveChecked = 0;// 初期化
        this.consecutiveConfirm = 0;// 初期化

        // ポリゴンファイルであることの確認
        if (!shpData.isPolygon()) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "はポリゴンのシェープファイルではありません");
            return;
        }
        // DBFファイル内に必要なフィールドがあるか確認する
        DBFData dbfData = shpData.getDbfData();// 属性データ本体を取得する
        if (!dbfData.hasFieldName("RINPAN")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「RINPAN」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHONO")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「SHONO」がありません");
            return;
        }
        if (!dbfData.hasFieldName("SHOKIGOU")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「SHOKIGOU」がありません");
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

        // Only live records are considered; a null array means the file has none.
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "はデータがありません");
            return;
        }
        // RINPAN/SHOKIGOU単位でレコードをまとめる
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>(shpRecordArray.length);// RINPAN/SHOKIGOUのHashMap
        for (int idx = 0; idx < shpRecordArray.length; idx++) {
            int rinpan = shpRecordArray[idx].getAttributeInt("RINPAN");
            String shokigou = shpRecordArray[idx].getAttributeString("SHOKIGOU");
            String key = rinpan + "/" + shokigou;

            ArrayList<SHPRecord> arrayList = (ArrayList) hashMap.get(key);
            if (arrayList == null) {
                arrayList = new ArrayList<SHPRecord>(100);
                hashMap.put(key, arrayList);
            }
            arrayList.add(shpRecordArray[idx]);
        }
        if (hashMap.isEmpty()) {
            return;
        }

        // HashMapのキーを配列に格納しソートする（順序を確定させる）
        Object[] keyTable = hashMap.keySet().toArray();
        Arrays.sort(keyTable);

        int countAll = 0;// 処理したレコード数
        this.measureString0 = shpData.getFileName();
        // Progress is counted in groups, not records, and restarts for each file.
        this.measureCountAll = keyTable.length;
        for (int idx = 0; idx < keyTable.length; idx++) {
            this.measureCountCurrent = idx;
            ArrayList arrayList = (ArrayList) hashMap.get(keyTable[idx]);
            int count = this.process4((String) keyTable[idx], arrayList, checkInfoChecked, checkInfoConfirm, geoStateEdit);
            landReport.report(Reportable.REPORT, shpData.getFileName() + " " + keyTable[idx] + " 処理したレコード数=" + count);
            countAll += count;
        }
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 処理したレコードの総数数=" + countAll);
    }

    /**
     * RINPAN/SHOKIGOU単位での処理
     * @param rinpanShokigou RINPAN/SHOKIGOU
     * @param arrayList
     * @param checkInfoChecked 指摘事項情報参照代入用
     * @param checkInfoConfirm 確認事項情報参照代入用
     * @param geoStateEdit Undo/Redo情報参照代入用
     * @return 処理した数
     */
    private int process4(String rinpanShokigou, ArrayList arrayList, final CheckInfo checkInfoChecked, final CheckInfo checkInfoConfirm, final GeoStateEdit geoStateEdit) {
        // Copies the untyped list into a typed array for the steps below.
        Object[] array = arrayList.toArray();
        SHPRecord[] shpRecord = new SHPRecord[array.length];
        System.arraycopy(array, 0, shpRecord, 0, array.length);
        Chk.wrt("ForestMiyazakiSet900OverAction::process4 shpRecord.length=" + shpRecord.length);
        // Marks every SHONO already used in the group, including 900 and above and records that
        // will be skipped, so new numbers never collide with them; values outside 0–999 are
        // ignored.
        final int SHONO_MAX = 1000;
        boolean[] shonoArray = new boolean[SHONO_MAX];
        for (int idx = 0; idx < shpRecord.length; idx++) {
            int shono = shpRecord[idx].getAttributeInt("SHONO");
            if (shono >= 0 && shono < shonoArray.length) {
                shonoArray[shono] = true;
            }
        }
        for (int idx = 0; idx < shonoArray.length; idx++) {
            if (shonoArray[idx] == true) {
                Chk.wrt("ForestMiyazakiSet900OverAction::process4 key=" + rinpanShokigou + " shono=" + idx);
            }
        }

        // Wrapping each record lets it be sorted by its SHONO and SHOEDA, so new numbers are
        // handed out in the order of the old numbers.
        DataSet[] array2 = new DataSet[shpRecord.length];
        for (int idx = 0; idx < shpRecord.length; idx++) {
            array2[idx] = new DataSet(shpRecord[idx]);// shpRecordからDataSetへ
        }

        Arrays.sort(array2);// SHONOとSHOEDAでソート

        int count = 0;
        for (int idx = 0; idx < array2.length; idx++) {
            SHPRecord record = array2[idx].shpRecord;// DataSetからshpRecordへ

            int shono = record.getAttributeInt("SHONO");// 読み取り
            // 小班番号が900以上は対象外
            if (shono < 900) {
                String shinrinFurae = record.getAttributeString("森林外フラ");
                if (shinrinFurae != null && shinrinFurae.length() > 0) {
                    continue;
                }

                int shoeda = record.getAttributeInt("SHOEDA");// 読み取り
                String shoidOld = record.getAttributeString("SHOID");

                // 付番する
                int shonoNew = this.getNextNumber(shonoArray, rinpanShokigou);
                String shoidNew = shoidOld;
                // Keeps the first 9 characters of SHOID and appends the new 3-digit number and a
                // 2-digit zero branch; for example, a new number 905 adds "90500". A null SHOID,
                // or one shorter than 9 characters, is left as it was.
                if (shoidOld != null && shoidOld.length() >= 9) {
                    shoidNew = shoidOld.substring(0, 9);
                    shoidNew = shoidNew + Fmt.fmtZero(shonoNew, 3) + Fmt.fmtZero(0, 2);
                }

                // The old state is saved before any attribute is set, so undo restores the
                // original values.
                record.storeState(geoStateEdit.getPreState());// 退避
                // 変更する
                record.setAttributeString("SHOID", shoidNew);// 小班番号識別ID
                record.setAttributeInt("SHONO", shonoNew);// 小班番号
                record.setAttributeInt("SHOEDA", 0);// 小班枝番
                // SHOLB is set to the new number as well.
                record.setAttributeInt("SHOLB", shonoNew);

                // The 01 fields are rewritten only when 森林簿行数 is positive.
                if (record.getAttributeInt("森林簿行数") > 0) {
                    // 森林簿行数が0以下のレコードは対象外とする
                    record.setAttributeString("01小班番号", Fmt.fmtZero(shonoNew, 3));
                    record.setAttributeString("01小班枝番", "00");// 枝番は一律00とする
                }

                count++;
                // 小班番号の変更をリストに書き込む
                this.consecutiveConfirm++;
                // The entry is placed at an inside point of the first live polyline, or has no
                // point if there is none. Its text shows the SHONO change, and the SHOEDA change
                // only when the old branch was non-zero.
                SHPPolyline firstPolyline = (SHPPolyline) record.getFirstAliveElem();
                Point3d insidePoint = (firstPolyline != null ? firstPolyline.getInsidePoint() : null);
                checkInfoConfirm.addInfo(this.consecutiveConfirm, record.getFileName() + " " + rinpanShokigou + " SHONO " + shono + "->" + shonoNew + (shoeda != 0 ? " SHOEDA " + shoeda + "->0" : ""), firstPolyline, insidePoint);
            }
        }
        return count;
    }

    /**
     * 小班番号配列を順に見ていき最初の未使用の番号を返す
     * @param shonoArray
     * @param rinpanShokigou
     * @return 最初に見つかった未使用番号、見つからない場合は999
     */
    private int getNextNumber(boolean[] shonoArray, String rinpanShokigou) {
        // Scans upward from the dialog's start number. For example, with start 900 and 900 and 901
        // used, it returns 902 and marks it. If the start is 1000 or more, nothing is scanned.
        for (int idx = this.forestMiyazakiSet900OverDialog.getStartNumber(); idx < shonoArray.length; idx++) {
            if (shonoArray[idx] == false) {
                shonoArray[idx] = true;
                return idx;
            }
        }
        // 以下は、探しても見つからない場合のみの処理
        // この場合は、実用上問題であるからレポートに表示する
        LandReport landReport = this.appMediator.getLandReport();
        // When no number is left, a warning is written and 999 is returned without being marked,
        // so every later record in the group also receives 999 and another warning.
        landReport.report(Reportable.WARNING, rinpanShokigou + "について使える小班番号が残っていません");
        return 999;
    }

    /**
     * ソート用データセット
     */
    private class DataSet implements Comparable {
        final SHPRecord shpRecord;
        /**
         * Zero-padded SHONO (3 digits) followed by SHOEDA (2 digits); for example, 5/1 gives
         * "00501", which sorts before 12/0 giving "01200".
         */
        final String string;// compareToメソッド用

        /**
         * コンストラクタ
         * @param shpRecord 対象データ
         */
        DataSet(SHPRecord shpRecord) {
            this.shpRecord = shpRecord;

            int shono = shpRecord.getAttributeInt("SHONO");
            int shoeda = shpRecord.getAttributeInt("SHOEDA");
            this.string = Fmt.fmtZero(shono, 3) + Fmt.fmtZero(shoeda, 2);
        }

        /** implements Comparable @see java.lang.Comparable */
        public int compareTo(Object obj) {
            DataSet dataSet = (DataSet) obj;
            return this.string.compareTo(dataSet.string);
        }
    }

}
