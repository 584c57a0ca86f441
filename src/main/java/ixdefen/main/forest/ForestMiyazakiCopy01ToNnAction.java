/*
 * Copies, for each record of the shape data chosen in a dialog, the attribute values of set 01
 * into sets 02 up to the record's "森林簿行数" value, on a background thread. actionPerformed gathers
 * the selection and starts the thread. process0 handles the cursor and memory errors, and process1
 * reports and publishes the results. process2 to process5 walk files, records, destination sets
 * and source columns in that order. The source columns lie between "01市町村" and "01森林組合", minus the
 * NAME_SKIP items. Each changed field is saved for undo in a GeoStateEdit and listed in
 * confirmInfo, numbered by consecutiveConfirm, which restarts for each file.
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
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 小班の森林簿情報01を、森林簿行数分の02以降のフィールドへ横コピーするアクション。
 */
public class ForestMiyazakiCopy01ToNnAction extends MeasurableAction {
    /**
     * Used as the dialog title, in report and status-bar text, and as the undo edit's name.
     */
    private static final String MENU_NAME = "小班の森林簿情報01を横コピー";
    /** コピー対象外フィールド */
    private static final String[] NAME_SKIP = {
        "面積", "林種", "樹種", "混交歩合", "林齢", "蓄積", "成長量", "齢級",
        "ha当蓄積", "成長率", "施年度１", "事区分１", "施区分１", "施面積１", "更種類１",
        "施年度２", "事区分２", "施区分２", "施面積２", "更種類２", "施年度３", "事区分３", "施区分３", "施面積３", "更種類３",
        "施年度４", "事区分４", "施区分４", "施面積４", "更種類４", "施年度５", "事区分５", "施区分５", "施面積５", "更種類５",
        "施年度６", "事区分６", "施区分６", "施面積６", "更種類６", "施年度７", "事区分７", "施区分７", "施面積７", "更種類７",
        "施年度８", "事区分８", "施区分８", "施面積８", "更種類８", "施年度９", "事区分９", "施区分９", "施面積９", "更種類９",
        "標伐期齢", "平均樹高", "利用伐期", "作成日", "修正日"
    };
    /** 確認情報の連番 */
    private int consecutiveConfirm;
    /** アプリケーション中枢 */
    private AppMediator appMediator;
    /** 処理対象SHPデータ選択ダイアログ */
    private ForestMiyazakiCopy01ToNnDialog forestMiyazakiCopy01ToNnDialog;

    /**
     * ACTION生成
     * @param appMediator AppMediator　アプリケーション中枢
     */
    public ForestMiyazakiCopy01ToNnAction(AppMediator appMediator) {
        // Only the menu label gets the trailing "..."; every other use takes MENU_NAME as it is.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }


    /**
     * 小班の森林簿情報01を横コピーメニュークリック時の処理
     * @param e ActionEvent メニュークリックイベント
     */
    public void actionPerformed(ActionEvent e) {
        // Prepares the inherited measurement fields; the worker thread later writes
        // measureCountAll, measureCountCurrent and measureProcessDone, and reads measureCanceled.
        super.measureInitialize();
        // A null result means no shape data is loaded, so the action stops with a warning.
        SHPData[] srcShpDataArray = this.appMediator.getShpDataArray(false);
        if (srcShpDataArray == null) {
            this.appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        // Names are kept in the same order as srcShpDataArray, so the indexes the dialog returns
        // can be used directly on that array.
        String[] shpFileNames = new String[srcShpDataArray.length];
        for (int i = 0; i < srcShpDataArray.length; i++) {
            shpFileNames[i] = srcShpDataArray[i].getFileName();
        }
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The dialog is created, packed and centred only on first use; later runs reuse it and
        // only refresh its file list.
        if (this.forestMiyazakiCopy01ToNnDialog == null) {
            this.forestMiyazakiCopy01ToNnDialog = new ForestMiyazakiCopy01ToNnDialog(MENU_NAME, this.appMediator);
            this.forestMiyazakiCopy01ToNnDialog.initialize(shpFileNames);
            this.forestMiyazakiCopy01ToNnDialog.pack();
            this.forestMiyazakiCopy01ToNnDialog.setLocationToCenter(landFrame);
        } else {
            this.forestMiyazakiCopy01ToNnDialog.initialize(shpFileNames);
        }
        // isOK() is read right after show(), so the selection is taken once the dialog returns.
        this.forestMiyazakiCopy01ToNnDialog.show();
        // 処理終了(キャンセル時)
        if (!this.forestMiyazakiCopy01ToNnDialog.isOK()) {
            return;
        }
        // 指定されたSHPファイルのシェープデータを取得
        int[] indexShouhan = forestMiyazakiCopy01ToNnDialog.getIndexShouhan();
        // For example, if the dialog returns {2, 0}, shpData holds srcShpDataArray[2] and then
        // srcShpDataArray[0], and they are processed in that order.
        SHPData[] shpData = new SHPData[indexShouhan.length];
        for (int i = 0; i < indexShouhan.length; i++) {
            shpData[i] = srcShpDataArray[indexShouhan[i]];
        }
        // 情報をクリア
        this.appMediator.messageToStatusbar(null);
        // Clears the status bar and brings the report panel forward before the worker starts
        // writing report lines.
        this.appMediator.popReportPanel();
        // 処理スレッド起動
        this.spawn(shpData);
    }


    /**
     * 処理スレッド起動
     */
    private void spawn(SHPData[] shpData) {
        Runnable proc = new Runnable() {
            public void run() {
                ForestMiyazakiCopy01ToNnAction.this.process0(shpData);
            }
        };
        // The new thread returns control to the event thread, so the wait cursor and progress
        // monitor can appear while records are processed.
        new Thread(proc).start();
    }


    /**
     * メニュー処理スレッド(0)。
     * 処理前の準備、例外処理、処理実行後の終了処理を行う。
     * <pre>
     * 処理前の準備...マウスカーソルを砂時計にして、進捗状況表示ダイアログを表示
     * 例外処理......メモリ不足(OutOfMemoryError)発生時
     * 終了処理......マウスカーソルを元に戻す、スレッド終了変数をセット
     * </pre>
     * @param shpData 対象SHPデータ
     */
    private void process0(SHPData[] shpData) {
        LandFrame landFrame = this.appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved so the finally block can restore it on every exit.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // The monitor gets this action, whose measure fields are updated as files and records
            // are processed.
            new MonitorMulti(this, MENU_NAME).spawn(this.appMediator.getLandFrame());
            this.process1(shpData);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, it requests garbage collection, writes a warning and a
            // separator to the report, and shows a dialog; the finally block still runs.
            System.gc();
            LandReport landReport = this.appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            landFrame.setCursor(cursor);
            // Being in finally, completion is signalled on every exit path, including the
            // out-of-memory one.
            this.measureProcessDone = true;
        }
    }


    /**
     * 横コピー処理(1)。
     * <pre>
     * 処理時間計測開始
     * 対象シェープデータの横コピー
     * 
     * 処理報告(記録の編集、表示パネルの編集、画面表示反映)
     * </pre>
     * @param shpData 処理対象シェープデータ
     */
    private void process1(SHPData[] shpData) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        final CheckInfo checkedInfo = new CheckInfo(1000);
        // confirmInfo receives one entry for each destination field that changed, each with a
        // point for the list panel.
        final CheckInfo confirmInfo = new CheckInfo(1000);
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        // Records are stored into this edit's pre-state before each write, so the whole run can be
        // undone as one edit.
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        this.process2(shpData, checkedInfo, confirmInfo, geoStateEdit);
        // A canceled run keeps the changes made so far and still refreshes the display; only
        // publishing the check lists is skipped.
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
        // The check lists are replaced only after a full run. The checked2 list is cleared, and
        // the panel pops up for checked1 if it has entries, otherwise for confirm if that has any.
        if (!measureCanceled) {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            if (checkedInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.showReportLastRow();
        // 記録の編集
        if (!geoStateEdit.isEmpty()){
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
    }


    /**
     * Reports the skipped source names once, with the 01 prefix, then processes each selected
     * shape data until canceled. consecutiveConfirm is reset for each file, so confirm numbers
     * restart at 1.
     */
    private void process2(SHPData[] shpData, final CheckInfo checkedInfo, final CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = this.appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "コピーしないフィールド(コピー元)");
        for (int i = 0; i < NAME_SKIP.length; i++) {
            landReport.report(Reportable.REPORT, " 01" + NAME_SKIP[i]);
        }
        for (int i = 0; i < shpData.length; i++) {
            if (this.measureCanceled) {
                break;
            }
            this.consecutiveConfirm = 0;
            this.process3(shpData[i], checkedInfo, confirmInfo, geoStateEdit);
        }
    }


    /**
     * shpDataの全レコードの処理をする
     * @param shpData カレントShpData
     * @param checkedInfo チェック情報
     * @param confirmInfo 確認情報(リストパネルに表示される)
     * @param geoStateEdit 属性コピーの編集記録
     */
    private void process3(SHPData shpData, final CheckInfo checkedInfo, final CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = this.appMediator.getLandReport();
        // DBFデータ
        final DBFData dbfData = shpData.getDbfData();
        // A file is skipped with a warning if it lacks the row-count field or either field that
        // bounds the 01 column range; process5 looks both bounds up by name.
        final String KOKUBA_KIBAN_NAME = "森林簿行数";
        if (! dbfData.hasFieldName(KOKUBA_KIBAN_NAME)) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「" + KOKUBA_KIBAN_NAME + "」がありません");
            return;
        }
        if (! dbfData.hasFieldName("01市町村")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「01市町村」がありません");
            return;
        }
        if (! dbfData.hasFieldName("01森林組合")) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「01森林組合」がありません");
            return;
        }
        // Only alive records are processed; a null result counts as having no records.
        SHPRecord[] records = shpData.getRecordArrayAlive();
        if (records == null) {
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはレコードがありません");
            return;
        }
        int countAll = 0;
        // Progress shows the current file name and counts over this file's records.
        this.measureString0 = shpData.getFileName();
        this.measureCountAll = records.length;
        // 全レコード走査
        for (int i = 0; i < records.length; i++) {
            if (this.measureCanceled) {
                break;
            }
            this.measureCountCurrent = i;
            // rowRecord is one-based, so index 0 is reported as row 1.
            countAll += this.process4(records[i], i + 1, checkedInfo, confirmInfo, geoStateEdit);
        }
        // For example, records with row counts 3, 1 and 2 give 2 + 0 + 1 = 3 sets.
        landReport.report(Reportable.REPORT, shpData.getFileName() + " 更新した組数=" + countAll);
    }


    /**
     * recordのコピー対象のフィールドを処理する
     * @param srcRecord カレントレコード(コピー元)
     * @param rowRecord レコード行
     * @param checkedInfo チェック情報
     * @param confirmInfo 確認情報(リストパネルに表示される)
     * @param geoStateEdit 属性コピーの編集記録
     * @return 処理したコピー先の組数
     */
    private int process4(SHPRecord srcRecord, int rowRecord, final CheckInfo checkedInfo, final CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        this.appMediator.getLandReport();
        String KOKUBA_KIBAN_NAME = "森林簿行数";
        // The count includes set 01 itself, so destinations run from 2 up to the count; a value
        // below 2 leaves nothing to copy and returns 0.
        int kokubaKibanCount = srcRecord.getAttributeInt(KOKUBA_KIBAN_NAME);
        if (kokubaKibanCount < 2) {
            return(0);
        }
        Chk.wrt("ForestMiyazakiCopy01ToNnAction::process4 count=" + kokubaKibanCount);
        // コピー先の更新
        for (int numberDst = 2; numberDst <= kokubaKibanCount; numberDst++) {
            this.process5(srcRecord, rowRecord, numberDst, checkedInfo, confirmInfo, geoStateEdit);
        }
        // Counts the sets visited even if no field in them changed; for example, a count of 4
        // visits 02, 03 and 04 and returns 3.
        return(kokubaKibanCount - 1);
    }


    /**
     * 該当するコピー元と一致しないコピー先フィールドがあれば、コピー先フィールドにコピー元フィールド内容をコピー
     * @param srcRecord カレントレコード(コピー元)
     * @param rowRecord レコード行
     * @param numberDst カレントコピー先の番号
     * @param checkedInfo チェック情報
     * @param confirmInfo 確認情報(リストパネルに表示される)
     * @param geoStateEdit 属性コピーの編集記録
     */
    private void process5(SHPRecord srcRecord, int rowRecord, int numberDst, final CheckInfo checkedInfo, final CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = this.appMediator.getLandReport();
        String fileName = srcRecord.getShpData().getFileName();
        Chk.wrt("ForestMiyazakiCopy01ToNnAction::process5 numberDst=" + numberDst);
        SHPPolyline shpPolyline = null;
        Point3d point3d = null;
        // DBFデータを取得
        DBFData dbfData = srcRecord.getDbfData();
        // Source columns are taken by position, from "01市町村" through "01森林組合" inclusive; if the
        // start lies after the end, the loop does nothing.
        final int columnIndexStart = dbfData.getColumnIndex("01市町村");
        final int columnIndexEnd = dbfData.getColumnIndex("01森林組合");
        // コピー元属性を探索
        for (int ii = columnIndexStart; ii <= columnIndexEnd; ii++) {
            String fieldNameOrg = dbfData.getFieldName(ii);
            // Drops the two-character set number, so "01林齢" becomes "林齢". That name is checked
            // against NAME_SKIP and then given the destination prefix.
            String fieldNameOrgId = fieldNameOrg.substring(2, fieldNameOrg.length());
            // コピー対象外フィールドを含むか?
            boolean skip = false;
            // Needs an exact, whole-string match with one of the skip names.
            for (int jj = 0; jj < NAME_SKIP.length; jj++) {
                if (fieldNameOrgId.compareTo(NAME_SKIP[jj]) == 0) {
                    skip = true;
                    break;
                }
            }
            if (skip) {
                continue;
            }
            // コピー先フィールド名(2桁0埋めの番号+項目名)
            String fieldNameDst = Fmt.fmtZero(numberDst, 2) + fieldNameOrgId;
            // The destination name is the set number padded to two digits plus the item, so
            // numberDst 3 gives "03" followed by the item. A missing destination field is warned
            // about once for each record and set, and that item is skipped.
            if (! dbfData.hasFieldName(fieldNameDst)) {
                landReport.report(Reportable.WARNING, fileName + "にフィールド「" + fieldNameDst + "」がありません");
                continue;
            }
            // Nulls on either side become empty strings, so a null and an empty value count as
            // equal and nothing is copied.
            String stringSrg = srcRecord.getAttributeString(fieldNameOrg); /* コピー元の値 */
            String stringDst = srcRecord.getAttributeString(fieldNameDst);
            if (stringSrg == null) {
                stringSrg = "";
            }
            if (stringDst == null) {
                stringDst = "";
            }
            // 両フィールドの内容が異なる場合のみ
            if (stringSrg.compareTo(stringDst) != 0) {
                // The column shown in the confirm text is one-based, the column index plus 1.
                int columnIndex = dbfData.getColumnIndex(fieldNameDst) + 1;
                Chk.wrt("ForestMiyazakiCopy01ToNnAction::process5　ii=" + ii + " fieldNameOrg=[" + fieldNameOrg + "]" + " stringSrg=[" + stringSrg + "]" + " stringDst=[" + stringDst + "]");
                // 属性をコピー
                srcRecord.storeState(geoStateEdit.getPreState());
                // The record's state is stored into the edit's pre-state before every changed
                // field is written.
                srcRecord.setAttributeString(fieldNameDst, stringSrg);
                if (shpPolyline == null) {
                    // The first alive element is cast to SHPPolyline. It and its inside point are
                    // fetched once for each call and reused for every confirm entry of this record
                    // and set.
                    shpPolyline = (SHPPolyline)srcRecord.getFirstAliveElem();
                }
                // 代表点を取得し、リストパネルへ設定
                if (point3d == null) {
                    point3d = shpPolyline.getInsidePoint();
                }
                // Numbers entries across all records of the current file; the text keeps both the
                // old and the new value.
                this.consecutiveConfirm++;
                confirmInfo.addInfo(this.consecutiveConfirm, fileName + " レコード行=" + rowRecord + " 列=" + columnIndex + " 「" + fieldNameDst + "」を「" + stringDst + "」から「" + stringSrg + "」に変更", shpPolyline, point3d);
            }
        }
    }
}
