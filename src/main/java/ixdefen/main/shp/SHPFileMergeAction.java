/*
 * Copies every record of each other loaded shape dataset whose attribute fields match the target's
 * into the target dataset. actionPerformed picks the sources and reports each mismatch. It then
 * shows a reusable confirmation dialog, which offers ID renumbering only for a numeric ID column,
 * and starts a worker thread. The worker runs mergeAll, mergeData and copyRecord in that order.
 * copyRecord clones each record, can overwrite its ID with a running number, and records undo
 * state or a listing entry for every shape. The counters consecutiveRec and consecutiveElm are
 * instance fields, reset for each source and read by the reports after its copy loop.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

// SHPデータ合併の実行
public class SHPFileMergeAction extends AbstractAction {
    static final String MENU_NAME = "ファイル合併(同一属性)";

    /**
     * Column name used twice: to decide whether renumbering can be offered, and to find the column
     * whose value is overwritten.
     */
    private static final String ATTRIBUTE_ID = "ID"; // SHPのIDコラムの名称
    /**
     * Reset at the start of each mergeData call, so the report gives the count for one source
     * only.
     */
    private int  consecutiveRec; // 一度のマージで連続して追加されたレコード数
    /**
     * Also numbers the entries in the optional copy listing, so that numbering restarts at 1 for
     * each source.
     */
    private int  consecutiveElm; // 一度のマージで連続して追加された座標数
    private AppMediator appMediator;
    /**
     * Fixed at construction; compared by reference so the target is never merged into itself.
     */
    private SHPData shpDataTarget; // 合併先

    // 入力ダイアログ
    private SHPFileMergeDialog shpFileMergeDialog = null;

    public SHPFileMergeAction(SHPData f, AppMediator a) {
        super(MENU_NAME + "...");
        shpDataTarget = f;
        appMediator = a;
    }

    /**
     * Runs on the calling thread up to the dialog; the copying itself happens later on a separate
     * thread.
     */
    public void actionPerformed(ActionEvent e) {
        LandReport r = appMediator.getLandReport();
        DBFData dbfDataTarget = shpDataTarget.getDbfData();

        SHPData[] shpSrcArray = appMediator.getShpDataArray();
        ArrayList shpSrcs = new ArrayList(shpSrcArray.length);
        for (int i = 0; i < shpSrcArray.length; i++) {
            // Identity check: only this exact object is skipped, not another dataset with the same
            // file name.
            if (shpSrcArray[i] == shpDataTarget) continue;
            // 属性が一致するかチェック
            DBFData dbfData = shpSrcArray[i].getDbfData();
            // A non-null result is treated as a mismatch description; it is reported and that
            // source is left out.
            String mismatch = dbfDataTarget.isSameFieldDefinition(dbfData, false);
            if (mismatch != null) {
                r.report(Reportable.REPORT, MENU_NAME + " " +
                         shpSrcArray[i].getFileName() + " " + mismatch);
                continue;
            }
            shpSrcs.add(shpSrcArray[i]);
        }

        // The report panel is shown before the empty check, so the mismatch reasons stay visible
        // when no source qualifies.
        appMediator.popReportPanel();
        appMediator.showReportLastRow();

        int count = shpSrcs.size();
        if (count == 0) {
            appMediator.showWarningDialog(MENU_NAME,
                    shpDataTarget.getFileName() + "と同じ属性のシェープデータがありません");
            return;
        }

        SHPData[] shpData = new SHPData[count];
        for (int i = 0; i < count; i++) {
            shpData[i] = (SHPData)shpSrcs.get(i);
        }

        // IDの連番を作り直すチェックボックス:属性ID列がある場合のみサポート
        boolean updateIDEnabled = false;
        // Renumbering needs a column named ID that is also numeric; otherwise the dialog gets
        // false and the option stays off.
        if (dbfDataTarget.hasFieldName(ATTRIBUTE_ID) &&
            dbfDataTarget.isNumberField(ATTRIBUTE_ID)) {
            updateIDEnabled = true;
        }

        String message = "以下の" + count + "個のファイルのレコードをすべて" +
                          shpDataTarget.getFileName() + "にコピーします";
        for (int i = 0; i < count; i++) {
            message += "\n(" + (i + 1) + ") "+ shpData[i].getFileName();
        }
        LandFrame f = appMediator.getLandFrame();
        // 入力ダイアログを表示
        if (shpFileMergeDialog == null) {
            shpFileMergeDialog = new SHPFileMergeDialog(MENU_NAME);
            shpFileMergeDialog.initialize(message, updateIDEnabled);
            shpFileMergeDialog.pack();
            shpFileMergeDialog.setLocationToCenter(f);
        } else {
            shpFileMergeDialog.initialize(message, updateIDEnabled);
        }
        // isOK is read as soon as show returns, so the flow relies on show returning only after
        // the user has answered.
        shpFileMergeDialog.show();
        // キャンセルの場合
        if (!shpFileMergeDialog.isOK()) {
            return;
        }

        spawn(shpData);
    }

    private void spawn(final SHPData[] shpSrc) {
        Runnable runner = new Runnable() {
            public void run() {
                runMerge(shpSrc);
            }
        };
        // actionPerformed returns at once; the dialog's choices are read later by the worker from
        // the same dialog object.
        new Thread(runner).start();
    }

    private void runMerge(SHPData[] shpSrc) {
        LandFrame frame = appMediator.getLandFrame();
        // The saved cursor is restored in finally, whether the merge succeeds or runs out of
        // memory.
        Cursor save = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            mergeWithReport(shpSrc);
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            frame.setCursor(save);
        }
    }

    // レポートパネル表示
    private void mergeWithReport(SHPData[] shpSrc) {
        // Created before any work so its timing covers both the merge and the redraw that follows.
        Performance p = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        CheckInfo checkInfo = null;
        if (shpFileMergeDialog.isListup()) {
            checkInfo = new CheckInfo(1000);
        }
        applyMerge(shpSrc, checkInfo);
        // Redraw happens after all sources are copied, not once per source.
        appMediator.updateDraw();
        appMediator.draw2D();

        // 処理性能をレポートに出力
        p.report(report);
        // 完了通知
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // A listing exists only if the dialog asked for one; the coordinate panel is raised only
        // when at least one shape was listed.
        if (checkInfo != null) {
            // 座標情報を表示
            appMediator.setCheckInfoConfirm(checkInfo);
            // 座標リストパネルを表示
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        appMediator.showReportLastRow();
    }

    private void applyMerge(SHPData[] shpSrc, CheckInfo checkInfo) {
        // Undoバッファにバックアップが有効かどうか
        GeoStateEdit undoInfo = null;
        // With undo on, the edit captures the current global offset, collects element states
        // during copying, and is then closed and registered. In that case the edit count is not
        // incremented here.
        if (shpFileMergeDialog.isUndoRedo()) {
            // 全体オフセットの現在値を退避する
            Vector3d offset = appMediator.getOffsetVector();
            GeoStateInfo state = new GeoStateInfo(offset);
            undoInfo = new GeoStateEdit(state, MENU_NAME);
        }
        boolean isChanged = mergeAll(shpSrc, checkInfo, undoInfo);
        if (undoInfo != null) {
            undoInfo.end();
            appMediator.addUndoableEdit(undoInfo, false);
        } else if (isChanged) {
            shpDataTarget.incrementEditCount();
            // ステータスバーの更新
            appMediator.updateEditStatus();
        }
    }

    // すべてのSHPデータを合併
    private boolean mergeAll(SHPData[] shpSrc, CheckInfo checkInfo, GeoStateEdit undoInfo) {
        // Every source is processed even after one fails; the result is true if any source
        // contributed a shape.
        boolean isChanged = false;
        for (int i = 0; i < shpSrc.length; i++) {
            if (mergeData(shpSrc[i], checkInfo, undoInfo)) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    private boolean mergeData(SHPData shpSrc, CheckInfo checkInfo, GeoStateEdit undoInfo) {
        // コピー元ファイルのレコードを取得
        SHPRecord[] recordSrcs = shpSrc.getRecordArrayAlive();
        // A null array shows a warning and yields false, and mergeAll carries on with the next
        // source.
        if (recordSrcs == null) {
            appMediator.showWarningDialog(MENU_NAME,
                 shpDataTarget.getFileName() + "に参照するレコードがなく、コピーできませんでした");
            return false;
        }
        DBFData dbfDataTarget = shpDataTarget.getDbfData();
        // -1 means no renumbering; columnIndex -1 likewise tells copyRecord to leave the ID column
        // alone.
        int   maxID = -1;
        int   columnIndex = -1;
        // 書き込み先のファイルのIDの最大値 < 0 のときは属性IDがない
        if (shpFileMergeDialog.isUpdateID() && dbfDataTarget.hasFieldName(ATTRIBUTE_ID)) {
            // Example: the target's largest ID is 41 and a source has 3 records. The pre-increment
            // below gives them 42, 43 and 44.
            maxID = shpDataTarget.getMaxInteger(ATTRIBUTE_ID);
            columnIndex = dbfDataTarget.getColumnIndex(ATTRIBUTE_ID);
        }
        // カウンタ初期化
        consecutiveRec = 0;
        consecutiveElm = 0;
        for (int i = 0; i < recordSrcs.length; i++) {
            if (maxID >= 0) {
                maxID++;
            }
            // Counts every record handed to copyRecord, whether or not it carries any shapes.
            consecutiveRec++;
            copyRecord(recordSrcs[i], columnIndex, maxID, shpSrc.getFileName(), checkInfo, undoInfo);
        }

        LandReport report = appMediator.getLandReport();
        String mes;
        mes = shpSrc.getFileName() + "のレコードを" + consecutiveRec + "個" +
             shpDataTarget.getFileName() + "にコピーしました";
        report.report(Reportable.REPORT, mes);
        mes = shpSrc.getFileName() + "のシェープを" + consecutiveElm + "個" +
             shpDataTarget.getFileName() + "にコピーしました";
        report.report(Reportable.REPORT, mes);
        // True only when shape elements were copied; records without elements do not count as a
        // change.
        return (consecutiveElm > 0);
    }

    /** レコードをファイルにコピーする
     */
    private void copyRecord(SHPRecord recordSrc, int columnIndex, int id,
            String fileName, CheckInfo checkInfo, GeoStateEdit undoInfo) {
        // レコードのコピー
        SHPRecord record = (SHPRecord)recordSrc.clone();
        // 属性を編集
        if (columnIndex >= 0) {
            // Writes the running number into the clone only; the source record is not touched
            // here.
            record.setAttributeInt(columnIndex, id);
        }

        // 新レコードをファイルに登録
        shpDataTarget.addRecord(record);
        // 便宜上変更しておく
        record.setShpData(shpDataTarget);
        SHPElem[] elms = record.getShpElems();
        for (int i = 0; i < elms.length; i++) {
            // Undoバッファへの登録
            if (undoInfo != null) {
                // Each live element is flagged deleted, stored as the edit's pre-state, then
                // flagged live again. Undoing therefore returns it to the deleted state. Elements
                // already deleted are not stored.
                if (!elms[i].isDeleted()) {
                    // 削除状態として一度登録する
                    elms[i].setDeleted(true);
                    elms[i].storeState(undoInfo.getPreState());
                    elms[i].setDeleted(false);
                }
            }
            // Incremented for every element, deleted ones included, so it can exceed the number of
            // visible shapes.
            consecutiveElm++;
            // コピーした図形をリストアップする
            if (checkInfo != null) {
                // Entry text holds the per-source running number, both file names and, when
                // renumbering, the new ID.
                Point3d xyz = elms[i].getReferPoint();
                checkInfo.addInfo("(" + consecutiveElm + ") " + fileName + "から" +
                        shpDataTarget.getFileName() + "へコピー" +
                        (columnIndex >= 0 ? " ID=" + id : ""), elms[i], xyz);
            }
        }
    }
}
