/*
 * Renumbers the integer ID attribute of loaded shape layers so that IDs become unique and
 * gap-free. actionPerformed keeps only layers that have an ID field, shows the dialog, asks for
 * confirmation when CD_HOJYO is to be ignored, and then spawn runs process0, process1 and process2
 * on a new thread. For each layer, process2 chooses process3Single (every record gets its own ID
 * in 1..record count) or process3Hojyo (records sharing an ID across CD_HOJYO 11, 12 and 99 move
 * together as a group into gaps). The inherited measure fields report progress, and
 * measureCanceled is checked between layers. consecutiveChecked and consecutiveConfirm are shared
 * between process3Hojyo and the two addInfo helpers, which rely on process3Hojyo having reset them
 * for the current layer.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class CommonChangeIDAction extends MeasurableAction
{
    /**
     * Serves as the action name with "..." appended, and as the title of every dialog and the
     * prefix of report and status bar messages.
     */
    static final String MENU_NAME = "ID付け替え";
    private AppMediator appMediator;

    /**
     * Built on the first run and reused on later runs; a reused dialog is re-initialized with the
     * current file names so its list matches the layers loaded now.
     */
    private CommonChangeIDDialog commonChangeIDDialog;

    /**
     * Running label number for check-list entries in process3Hojyo, reset for each layer;
     * addInfoChecked post-increments it, so the first entry is labelled (1).
     */
    private int consecutiveChecked;
    /**
     * Counts the ID groups renumbered in the current layer and is also the label that
     * addInfoConfirm prints, so it must be incremented before that helper is called.
     */
    private int consecutiveConfirm;

    /**
     * コンストラクタ
     * @param appMediator
     */
    public CommonChangeIDAction(AppMediator appMediator){
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }
    /**
     * アクションイベント
     * @param e イベント
     */
    public void actionPerformed(ActionEvent e){
        super.measureInitialize();

        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null){
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }

        // IDを持つレイヤ名
        ArrayList filterArray = new ArrayList(shpDataArray.length);
        // The input order is kept, so fileNames lines up with filterArray and with what the dialog
        // lists.
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i].getDbfData().hasFieldName("ID")){
                filterArray.add(shpDataArray[i]);
            }
        }
        int len = filterArray.size();
        if (len == 0){
            appMediator.showWarningDialog(MENU_NAME, "属性[ID]を持つシェープデータがありません");
            return;
        }
        String[] fileNames = new String[len];
        for (int i = 0; i < len; i++) {
            fileNames[i] = ((SHPData)filterArray.get(i)).getFileName();
        }

        // The report panel is brought up before the dialog opens, so results from the run appear
        // in it.
        appMediator.popReportPanel();

        LandFrame frame = appMediator.getLandFrame();
        if (commonChangeIDDialog == null){
            commonChangeIDDialog = new CommonChangeIDDialog(MENU_NAME, fileNames, frame);
            commonChangeIDDialog.initialize(fileNames);
            commonChangeIDDialog.pack();
            commonChangeIDDialog.setLocationToCenter(frame);
        } else {
            commonChangeIDDialog.initialize(fileNames);
        }
        commonChangeIDDialog.show();
        // Any result other than OK ends the action without changing data.
        if (commonChangeIDDialog.isOK() == false){
            return;
        }
        // 適用データ取得 「すべて」はダイアログに示したIDを持つファイルのすべて
        SHPData[] shpDataTarget  = CommonUtil.getSelectedShpData(false, commonChangeIDDialog.isFileAllTarget() ? fileNames
            : commonChangeIDDialog.getSelectedFileNamesTarget(), true, true, true, appMediator);
        // A null result means nothing matched the selection, whether the user picked files or
        // chose all of them.
        if (shpDataTarget == null){
            appMediator.showWarningDialog(MENU_NAME, "対象となるシェープデータがありません");
            return;
        }
        // CD_HOJYO考慮
        if (commonChangeIDDialog.isEachHojyo() == false){
            // Used only when per-CD_HOJYO mode is off; names of targets that have CD_HOJYO are
            // collected so the user can agree to plain renumbering, and declining aborts the whole
            // run.
            String loadLayer = "";
            for (int i = 0; i < shpDataTarget.length; i++) {
                if (shpDataTarget[i].getDbfData().hasFieldName("CD_HOJYO")){
                    loadLayer += shpDataTarget[i].getFileName() + "\n";
                }
            }
            if (loadLayer.length() > 0){
                if (appMediator.showConfirmDialog(MENU_NAME,
                "以下のファイルには属性CD_HOJYOがありますが、CD_HOJYOに関係なくIDを付け替えますか\n" + loadLayer) == false){
                    return;
                }
            }
        }

        // Clears the status bar before the background work begins.
        appMediator.messageToStatusbar(null);

        // Hands off to a background thread, so actionPerformed returns while the renumbering is
        // still running.
        spawn(shpDataTarget);
    }
    /**
     * スレッド起動
     * @param shpDataTarget 対象シェープデータ
     */
    private void spawn(final SHPData[] shpDataTarget){
        // The Runnable captures the final target array, and each invocation starts its own new
        // Thread.
        Runnable runner = new Runnable(){
            public void run(){
                process0(shpDataTarget);
            }
        };
        (new Thread(runner)).start();
    }
    /**
     * Shows a wait cursor, starts the progress monitor and runs process1; the finally block
     * restores the cursor and sets measureProcessDone, even when an OutOfMemoryError escapes.
     */
    private void process0(SHPData[] shpDataTarget){
        // カーソルを待ち状態へ
        LandFrame frame = appMediator.getLandFrame();
        Cursor cursor = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // The monitor receives this action so it can read the inherited measure fields that
            // the process methods update.
            MonitorMulti mon = new MonitorMulti(this, "ID付け替え");
            mon.spawn(appMediator.getLandFrame());
            process1(shpDataTarget);
        } catch (OutOfMemoryError oome){
            // A garbage collection is requested before the report and dialog are built, giving
            // them room to allocate after the memory failure.
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のためID付け替えが実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // カーソルを元へ
            frame.setCursor(cursor);
            // 終了
            measureProcessDone = true;
        }
    }
    /**
     * 実行1
     * @param shpDataTarget 対象
     */
    private void process1(SHPData[] shpDataTarget){
        Performance perform = new Performance();

        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // In list-up mode both CheckInfo objects are created; otherwise they stay null, and every
        // later step checks for null before collecting entries.
        boolean listup = commonChangeIDDialog.isListup();
        int listSize = 100;
        CheckInfo checkedInfo = listup ? new CheckInfo(listSize) : null;
        CheckInfo confirmInfo = listup ? new CheckInfo(listSize) : null;

        // 実行
        process2(shpDataTarget, checkedInfo, confirmInfo);
        // A cancel stops process2 between layers, but the redraw and the summary below still run.
        if (measureCanceled){
            report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        // 再表示
        appMediator.updateDraw();

        perform.report(report);
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // Results are shown only after a run that was not canceled and had list-up on; the confirm
        // panel pops when IDs changed, and the checked panel pops only when nothing changed but
        // there were findings.
        if ((measureCanceled == false) && (checkedInfo != null)){
            // 結果表示
            appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
            // IDを付け替えたレコード
            appMediator.setCheckInfoConfirm(confirmInfo);
            if (confirmInfo.size() > 0){
                // 付け替えたレコード
                appMediator.popCoordListPanelConfirm();
            } else {
                if (checkedInfo.size() > 0){
                    appMediator.popCoordListPanelChecked();
                }
            }
        }
        appMediator.showReportLastRow();
    }
    /**
     * 実行2
     * @param shpDataTarget 対象
     */
    private void process2(SHPData[] shpDataTarget, CheckInfo checkedInfo, CheckInfo confirmInfo){
        // With undo on, one GeoStateEdit gathers the prior states from all layers, so a single
        // undo reverts the whole run.
        boolean enableUndo = commonChangeIDDialog.isUndoRedo();
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo afterState = enableUndo ? new GeoStateInfo(offsetVector) : null;
        GeoStateEdit shpStateEdit  = enableUndo ? new GeoStateEdit(afterState, MENU_NAME) : null;

        for (int i = 0; i < shpDataTarget.length; i++) {
            if (shpDataTarget[i] != null){
                // Grouped renumbering needs both the CD_HOJYO field and the dialog option; any
                // other layer gets plain renumbering, which produces no check entries.
                if (shpDataTarget[i].getDbfData().hasFieldName("CD_HOJYO") && commonChangeIDDialog.isEachHojyo()){
                    process3Hojyo(shpDataTarget[i], checkedInfo, confirmInfo, shpStateEdit);
                } else {
                    process3Single(shpDataTarget[i], confirmInfo, shpStateEdit);
                }
            }
            // Cancellation is checked after each layer, so the current layer finishes first;
            // returning here also skips registering the undo edit and updateEditStatus.
            if (measureCanceled){
                return;
            }
        }
        if (shpStateEdit != null){
            // An empty edit, meaning no record changed, is not put on the undo stack.
            if (shpStateEdit.isEmpty() == false){
                shpStateEdit.end();
                appMediator.addUndoableEdit(shpStateEdit, false);
            }
        } else {
            // Without undo, layers mark themselves changed through incrementEditCount, and this
            // refreshes the edit status once at the end.
            appMediator.updateEditStatus();
        }
    }
    /**
     * 実行 CD_HOJYO考慮なし
     * @param shpData 対象シェープデータ
     */
    private void process3Single(SHPData shpData, CheckInfo confirmInfo, GeoStateEdit shpStateEdit){
        // Only live records are renumbered, and none are created or removed.
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null){
            return;
        }

        DBFData dbfData = shpData.getDbfData();
        int columnIndex = dbfData.getColumnIndex("ID");
        // status[k] is true once ID k is taken; valid IDs run from 1 to n, where n is the number
        // of live records, and index 0 is never used.
        boolean[] status = new boolean[shpRecordArray.length + 1];
        ArrayList overlapArray = new ArrayList(100);
        ArrayList overflowArray = new ArrayList(100);

        // 重複・範囲外チェック(未使用IDも)
        measureString0 = shpData.getFileName();
        measureString1 = "チェック";
        measureCountAll = shpRecordArray.length;
        for (int i = 0; i < shpRecordArray.length; i++) {
            measureCountCurrent = i;
            int id = shpRecordArray[i].getAttributeInt(columnIndex);
            // Example: three records with IDs 1, 1 and 7 give status length 4; the first 1 claims
            // slot 1, the second 1 becomes a duplicate, and 7 is out of range.
            if ((id <= 0) || (id >= status.length)){
                overflowArray.add(shpRecordArray[i]);
                continue;
            }
            if (status[id] == false){
                status[id] = true;
            } else {
                overlapArray.add(shpRecordArray[i]);
            }
        }
        // 変更したレコード数
        int changeCount = 0;
        // 重複処理
        int newID = 1;
        measureString1 = "重複を処理";
        // Records are taken from the end of the list. In the example, the duplicate 1 gets ID 2
        // and, in the next loop, the 7 gets ID 3.
        while (overlapArray.isEmpty() == false){
            int lastIndex = overlapArray.size() - 1;
            SHPRecord shpRecord = (SHPRecord)overlapArray.get(lastIndex);
            overlapArray.remove(lastIndex);
            int changeID = -1;
            // Scans forward from the cursor for the first free slot, then moves the cursor past
            // that slot.
            for (int i = newID; i < status.length; i++){
                if (status[i] == false){
                    changeID = i;
                    newID = i + 1;
                    break;
                }
            }
            if (changeID == -1){
                ErrorLog.println("CommonChangeIDAction::process3 overlap no space");
                break;
            }
            int oldID = shpRecord.getAttributeInt(columnIndex);
            changeCount++;
            if (confirmInfo != null){
                boolean hide = AppOpt.hide(changeCount);
                SHPElem shpElem = shpRecord.getFirstAliveElem();
                Point3d point = shpElem.getReferPoint();
                confirmInfo.addInfo("(" + changeCount + ") " + shpData.getFileName() +
                    " IDが重複 " + oldID + " -> " + changeID,
                    hide ? null : shpElem, hide ? null : point);
            }
            // The prior state is saved before the attribute changes, so undo restores the old ID.
            if (shpStateEdit != null){
                shpRecord.storeState(shpStateEdit.getPreState());
            }
            shpRecord.setAttributeInt("ID", changeID);
            // Marks the slot taken so later records cannot receive the same ID.
            status[changeID] = true;
        }
        // 範囲外処理
        measureString1 = "範囲外を処理";
        // Runs after the duplicate loop, so duplicates receive the lower free IDs first.
        while (overflowArray.isEmpty() == false){
            int lastIndex = overflowArray.size() - 1;
            SHPRecord shpRecord = (SHPRecord)overflowArray.get(lastIndex);
            overflowArray.remove(lastIndex);
            int changeID = -1;
            for (int i = newID; i < status.length; i++){
                if (status[i] == false){
                    changeID = i;
                    newID = i + 1;
                    break;
                }
            }
            if (changeID == -1){
                ErrorLog.println("CommonChangeIDAction::process3 overflow no space");
                break;
            }
            int oldID = shpRecord.getAttributeInt(columnIndex);
            changeCount++;
            if (confirmInfo != null){
                boolean hide = AppOpt.hide(changeCount);
                SHPElem shpElem = shpRecord.getFirstAliveElem();
                Point3d point = shpElem.getReferPoint();
                confirmInfo.addInfo("(" + changeCount + ") " + shpData.getFileName() +
                    " IDが範囲外 " + oldID + " -> " + changeID,
                    hide ? null : shpElem, hide ? null : point);
            }
            if (shpStateEdit != null){
                shpRecord.storeState(shpStateEdit.getPreState());
            }
            shpRecord.setAttributeInt("ID", changeID);
            status[changeID] = true;
        }

        LandReport report = appMediator.getLandReport();
        if (changeCount == 0){
            report.report(Reportable.REPORT, shpData.getFileName() + " ID変更なし");
        } else {
            report.report(Reportable.REPORT, shpData.getFileName() +
                " " + changeCount + "個のレコードのIDを変更しました");
            // Edits made without undo are recorded through the layer's own edit count instead of
            // the shared GeoStateEdit.
            if (shpStateEdit == null){
                shpData.incrementEditCount();
            }
        }
        // どこにも割り振られなかったＩＤは未使用ＩＤ
        for (int i = 1; i < status.length; i++){
            // Slots still free at the end are written out through Chk.wrt for diagnosis and do not
            // change any data.
            if (status[i] == false){
                // 未使用
                Chk.wrt("CommonChangeIDAction::process3 status[" + i + "] is false");
            }
        }

        // ID順に並び変える
        measureString1 = "ID順に並び替え";
        // Records are re-sorted by the ID column so the file order follows the new numbering.
        shpData.sortByAttribute(columnIndex);
    }
    /**
     * 実行 CD_HOJYO考慮あり
     * @param shpData 対象シェープデータ
     */
    private void process3Hojyo(SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit shpStateEdit){
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null){
            return;
        }

        DBFData dbfData = shpData.getDbfData();
        int columnIndexID = dbfData.getColumnIndex("ID");
        int columnIndex = dbfData.getColumnIndex("CD_HOJYO");
        // Maps each original ID to a DataSet that holds up to one record for each valid CD_HOJYO
        // code.
        HashMap hashMap = new HashMap(shpRecordArray.length);

        // Both counters are reset for each layer, so labels and the reported group count restart
        // at 1 for every file.
        consecutiveConfirm = 0;
        consecutiveChecked = 0;

        measureString0 = shpData.getFileName();
        measureString1 = "チェック";
        measureCountAll = shpRecordArray.length;
        int maxID = 0;
        for (int i = 0; i < shpRecordArray.length; i++) {
            measureCountCurrent = i;
            int id = shpRecordArray[i].getAttributeInt(columnIndexID);
            int cd = shpRecordArray[i].getAttributeInt(columnIndex);
            // Only 11, 12 and 99 are valid codes; with list-up on, a record with any other code is
            // reported and left out of grouping and out of maxID.
            if ((cd != 11) && (cd != 12) && (cd != 99) && (checkedInfo != null)){
                addInfoChecked(shpRecordArray[i], "CD_HOJYOの値が定義外 CD_HOJYO=" + cd,
                                shpData.getFileName(), checkedInfo);
                continue;
            }
            // maxID is the highest ID among grouped records and is the upper bound of the
            // gap-filling loop.
            if (id > maxID){
                maxID = id;
            }
            Integer key = new Integer(id);
            DataSet dataSet = (DataSet)hashMap.get(key);
            if (dataSet != null){
                // 既にいる
                SHPRecord shpRec = dataSet.getRecord(cd);
                if (shpRec != null){
                    // 同じIDで同じ区分がダブっている
                    dataSet.fix = true;
                    if (checkedInfo != null){
                        addInfoChecked(shpRecordArray[i], 
                                "他に同じIDで同じCD_HOJYOのレコードがあります　ID=" + id + " CD_HOJYO=" + cd,
                                shpData.getFileName(), checkedInfo);
                    }
                } else {
                    dataSet.setRecord(cd, shpRecordArray[i]);
                }
            } else {
                dataSet = new DataSet(id);
                dataSet.setRecord(cd, shpRecordArray[i]);
                hashMap.put(key, dataSet);
            }
        }

        if (hashMap.isEmpty()){
            return;
        }

        // 最大IDまで置き換え
        Object[] dataSetArray = hashMap.values().toArray();
        Arrays.sort(dataSetArray);
        int startIndex = dataSetArray.length - 1;
        // Example: groups 1, 2 and 5 give maxID 5; at gap 3, group 5 is moved to ID 3; at gap 4
        // the next candidate is group 2, and since 2 <= 4 the loop stops, leaving IDs 1, 2, 3.
        for (int newID = 1; newID <= maxID; newID++){
            DataSet dataSet = (DataSet)hashMap.get(new Integer(newID));
            if (dataSet == null){
                // 欠番
                for (int i = startIndex; i > 0; i--) {
                    dataSet = (DataSet)dataSetArray[i];
                    // Fixed groups are passed over, so a duplicated ID keeps its number.
                    if (dataSet.fix == false){
                        // 割り当て可能ID
                        startIndex = i - 1;
                        break;
                    }
                    dataSet = null;
                }
                // When no movable group is left, the remaining gaps stay open.
                if (dataSet == null){
                    break;
                }
                // The array is sorted, so once a candidate is not above the gap, no remaining
                // group can be lowered into it.
                if (dataSet.ID <= newID){
                    // これ以上大きいIDはない
                    break;
                }
                // Incremented once per group before the records are logged, so all members of the
                // group share one label number.
                consecutiveConfirm++;
                // All members of the group receive the same new ID, and each member's prior state
                // is saved before it changes.
                if (dataSet.shpRecord11 != null){
                    if (confirmInfo != null){
                        addInfoConfirm(dataSet.shpRecord11, 11, dataSet.ID, newID, shpData.getFileName(), confirmInfo);
                    }
                    if (shpStateEdit != null){
                        dataSet.shpRecord11.storeState(shpStateEdit.getPreState());
                    }
                    dataSet.shpRecord11.setAttributeInt("ID", newID);
                }
                if (dataSet.shpRecord12 != null){
                    if (confirmInfo != null){
                        addInfoConfirm(dataSet.shpRecord12, 12, dataSet.ID, newID, shpData.getFileName(), confirmInfo);
                    }
                    if (shpStateEdit != null){
                        dataSet.shpRecord12.storeState(shpStateEdit.getPreState());
                    }
                    dataSet.shpRecord12.setAttributeInt("ID", newID);
                }
                if (dataSet.shpRecord99 != null){
                    if (confirmInfo != null){
                        addInfoConfirm(dataSet.shpRecord99, 99, dataSet.ID, newID, shpData.getFileName(), confirmInfo);
                    }
                    if (shpStateEdit != null){
                        dataSet.shpRecord99.storeState(shpStateEdit.getPreState());
                    }
                    dataSet.shpRecord99.setAttributeInt("ID", newID);
                }
                hashMap.remove(dataSet);
            }
        }

        // ID,CD_KUBUN順に並び変える
        measureString1 = "ID,CD_KUBUN順に並び替え";
        // Uses the no-argument sortByAttribute, unlike the single-column sort in process3Single.
        shpData.sortByAttribute();

        LandReport report = appMediator.getLandReport();
        // The report counts groups, not records; a group may hold up to three records.
        if (consecutiveConfirm == 0){
            report.report(Reportable.REPORT, shpData.getFileName() + " ID変更なし");
        } else {
            report.report(Reportable.REPORT, shpData.getFileName() +
                " " + consecutiveConfirm + "組のレコードのIDを変更しました");
            if (shpStateEdit == null){
                shpData.incrementEditCount();
            }
        }
    }
    /**
     * チェック情報追加
     * @param shpRecord レコード
     */
    private void addInfoChecked(SHPRecord shpRecord, String info, String fileName, CheckInfo checkedInfo){
        // Post-increment: the first entry passes 0 to AppOpt.hide but is labelled (1); when hide
        // is true, no element or point is attached to the entry.
        boolean hide = AppOpt.hide(consecutiveChecked++);
        SHPElem shpElem = shpRecord.getFirstAliveElem();
        Point3d point = shpElem.getReferPoint();
        checkedInfo.addInfo("(" + consecutiveChecked + ") " + fileName +
            " " + info,
            hide ? null : shpElem, hide ? null : point);
    }
    /**
     * ID付け替え確認情報追加
     * @param shpRecord レコード
     */
    private void addInfoConfirm(SHPRecord shpRecord, int cd, int oldID, int newID, String fileName, CheckInfo confirmInfo){
        // Reads the counter without changing it, so the caller controls numbering and every record
        // of one group shows the same label.
        boolean hide = AppOpt.hide(consecutiveConfirm);
        SHPElem shpElem = shpRecord.getFirstAliveElem();
        Point3d point = shpElem.getReferPoint();
        confirmInfo.addInfo("(" + consecutiveConfirm + ") " + fileName + " IDを変更 " + oldID + " -> " + newID + " CD_HOJYO=" + cd,
            hide ? null : shpElem, hide ? null : point);
    }
    /**
     * IDと区分でレコードを保持する内部クラス
     */
    private class DataSet implements Comparable{
        /**
         * One slot for each valid CD_HOJYO code; an empty slot stays null and is skipped when the
         * group is renumbered.
         */
        SHPRecord shpRecord11;
        SHPRecord shpRecord12;
        SHPRecord shpRecord99;
        /**
         * The original ID; it does not change when the group's records receive a new ID.
         */
        int ID;
        /**
         * Set when a duplicate code was found for this ID, which excludes the group from being
         * moved.
         */
        boolean fix;
        /**
         * コンストラクタ
         * @param id オリジナルのID
         */
        DataSet(int id){
            ID = id;
        }
        /**
         * レコード設定
         * @param cd CD_HOJYO
         * @param shpRecord レコード
         */
        void setRecord(int cd, SHPRecord shpRecord){
            // Codes other than 11, 12 and 99 match no case and are not stored.
            switch (cd) {
                case 11:
                    shpRecord11 = shpRecord;
                    break;
                case 12:
                    shpRecord12 = shpRecord;
                    break;
                case 99:
                    shpRecord99 = shpRecord;
                    break;
            }
        }
        /**
         * レコード返却
         * @param cd CD_HOJYO
         * @return shpRecord
         */
        SHPRecord getRecord(int cd){
            switch (cd) {
                case 11:
                    return shpRecord11;
                case 12:
                    return shpRecord12;
                case 99:
                    return shpRecord99;
            }
            return null;
        }
        /**
         * ID比較メソッドの実装
         * @param obj 比較対象
         * @return int
         */
        public int compareTo(Object obj){
            DataSet dataSet = (DataSet)obj;
            // Orders groups ascending by original ID, the order that Arrays.sort in process3Hojyo
            // depends on.
            return (ID - dataSet.ID);
        }
    }
}
