/*
 * Runs the batch setting of parcel attribute records for all loaded LF2 data from a menu action.
 * actionPerformed gathers every non-deleted field with a non-empty place name across all LF2
 * mediators, sorts them, and passes them to a reused LF2BatchAtrDialog. Only when the dialog
 * reports OK does spawn start a background thread. That thread runs preProcess, which wraps
 * mainProcess with a wait cursor and out-of-memory handling. mainProcess runs up to three steps in
 * a fixed order that share one check list, one confirm list and one GeoStateEdit, and registers
 * the edit for undo only if something was stored in it.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVCodeName;
import ixdefen.file.csv.CSVPlaceName;
import ixdefen.file.csv.CSVPostalCode;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Info;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * LF2ファイルの筆属性の一括設定を行うアクションクラス
 */
public class LF2BatchAtrAction extends AbstractAction {
    //リストに追加上限
    private static final int CONFIRM_LIST_COUNT = 100;
    //メニュー項目名
    public static final String MENU_NAME = "筆属性一括設定";
    //AppMediator
    private AppMediator appMediator;
    //詳細入力ダイアログ
    private LF2BatchAtrDialog lf2BatchAtrDialog;
    //カウンタ
    private int countCreateAtr;
    /**
     * These counters, with countCreateAtr, are shared by createUpdateAtrTableMain, which resets
     * and reports them, and createUpdateAtrTableOne, which increments them, so they hold only the
     * latest table run's totals.
     */
    private int countSetOwnerName;
    private int countSetLandKind;
    private int countSetOwnerCode;
    private int countSetOwnerKana;
    private int countSetOwnerAddress;
    private int countSetPostalCode;

    /**
     * コンストラクタ
     * @param appMediator AppMediator
     */
    public LF2BatchAtrAction(AppMediator appMediator) {
        // The action's label is MENU_NAME followed by "...", while MENU_NAME alone is used as the
        // title of warnings and in report and status bar messages.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクションを実行する
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        //LF2Mediatorを得る
        ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
        int lf2Count = lf2MediatorList.size();
        // With no mediators there is nothing to scan, so a warning is shown and the dialog is
        // never opened.
        if (lf2MediatorList.size() <= 0) {
            appMediator.showWarningDialog(MENU_NAME, "データがありません");
            return;
        }
        //地番を持つ筆・長狭物を列挙する
        boolean existMap = false;
        // Collects candidate fields from every mediator into one list; deleted fields and fields
        // whose place name is null or empty are skipped, because the later table step looks
        // attributes up by place name.
        ArrayList fieldList = new ArrayList(10000);
        for (int i = 0; i < lf2Count; i++) {
            LF2Data lf2Data = ((LF2Mediator)lf2MediatorList.get(i)).
                    getLf2Data();
            //地図ファイルがあるか調べる
            if ((lf2Data.getMapList() != null) &&
                (lf2Data.getMapList().size() > 0)) {
                // existMap becomes true if any one LF2Data has at least one map, and it is only
                // passed on to the dialog.
                existMap = true;
            }
            //筆・長狭物を列挙する
            ArrayList fields = lf2Data.getFieldList();
            int size = fields.size();
            for (int j = 0; j < size; j++) {
                LF2Field f = (LF2Field)fields.get(j);
                if (f.isDeleted()) continue;
                String placeName = f.getPlaceName();
                if ((placeName != null) && (placeName.length() != 0)) {
                    //地番があるものだけリストに加える
                    fieldList.add(f);
                }
            }
        }
        // If every field was skipped, a warning is shown and nothing else happens.
        if(fieldList.size() == 0) {
            appMediator.showWarningDialog(MENU_NAME, "筆・長狭物図形はありません");
            return;
        }
        //ソート
        Object[] fields = fieldList.toArray();
        // Arrays.sort on an Object array uses the elements' natural ordering, so LF2Field must be
        // Comparable; the sorted array is what the dialog receives.
        Arrays.sort(fields);
        //レポートパネルを表示する
        appMediator.popReportPanel();
        //CSVがあるか調べる
        boolean existCsv = false;
        // Table-based setting needs both the place-name CSV and the code-name CSV; the postal-code
        // dictionary is optional and is not checked here.
        if ((LF2Info.getCsvPlaceName() != null) &&
            (LF2Info.getCsvCodeName() != null)) {
            existCsv = true;
        }
        //詳細入力ダイアログを開く
        LandFrame frame = appMediator.getLandFrame();
        // The dialog is built, packed and centered only on first use; later runs reinitialise the
        // same instance with the current field array and the current CSV and map flags.
        if (lf2BatchAtrDialog == null) {
            //詳細入力ダイアログが生成されていない
            lf2BatchAtrDialog = new LF2BatchAtrDialog(
                MENU_NAME);
            lf2BatchAtrDialog.initialize(fields, LF2Info.getCsvBigSmall(),
                                         existCsv, existMap, appMediator,
                                         frame);
            lf2BatchAtrDialog.pack();
            lf2BatchAtrDialog.setLocationToCenter(frame);
        } else {
            //初期化を実行する
            lf2BatchAtrDialog.initialize(fields, LF2Info.getCsvBigSmall(),
                                         existCsv, existMap, appMediator,
                                         frame);
        }
        lf2BatchAtrDialog.show();
        // isOK is read after show returns; if it is false, the action ends without touching any
        // data.
        if (!lf2BatchAtrDialog.isOK()) return;
        //非同期で処理を実行する
        spawn();
    }

    /**
     * 非同期で処理を実行する
     */
    private void spawn() {
        //処理を実行するスレッド
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The work runs on a new thread instead of the thread that called actionPerformed,
                // and all of it goes through preProcess.
                preProcess();
            }
        };
        //実行する
        new Thread(r).start();
    }

    /**
     * 事前処理
     * 例外キャッチや表示カーソルの制御などを行う
     */
    private void preProcess() {
        LandFrame frame = appMediator.getLandFrame();
        //待機カーソルに変更する
        Cursor oldCursor = frame.getCursor();
        // The previous cursor is saved so the finally block can restore it whether mainProcess
        // returns normally or throws.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            //メイン処理を実行する
            mainProcess();
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is handled here: after requesting garbage collection, a
            // warning and a separator are written to the report and a dialog is shown. Other
            // throwables propagate out of run after the cursor is restored.
            System.gc();
            //不足のため処理を中断した旨をログに出力する
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING,
                          "メモリ不足のため筆属性一括設定が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            //不足のため処理を中断した旨をダイアログに表示する
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            frame.setCursor(oldCursor);
        }
    }

    /**
     * 筆属性一括設定のメイン処理
     */
    private void mainProcess() {
        //ログに開始通知を出力する
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        //チェック/確認情報を生成する
        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        //オフセットを考慮して状態情報を生成する
        Vector3d offset = appMediator.getOffsetVector();
        // The pre-edit state is built with the current offset vector. Each step stores into it the
        // prior state of every record or field it is about to change, and that stored state is
        // what the undo edit holds.
        GeoStateInfo preState = new GeoStateInfo(offset);
        //UndoableEditを作成する
        GeoStateEdit undoEdit = new GeoStateEdit(preState, MENU_NAME);
        //筆属性項目を一括設定する
        if (lf2BatchAtrDialog.isUpdateAttribute()) {
            // The three dialog flags are independent, so any combination of steps may run, always
            // in this order.
            createUpdateAtrItemMain(checkInfo, confirmInfo, undoEdit, report);
        }
        //情報表の情報から筆属性を一括設定する
        if (lf2BatchAtrDialog.isInfoTable()) {
            createUpdateAtrTableMain(checkInfo, confirmInfo, undoEdit, report);
        }
        //筆属性の地図番号を再計算する
        if (lf2BatchAtrDialog.isUpdateMapNumber()) {
            setMapNumberMain(checkInfo, confirmInfo, undoEdit, report);
        }
        //チェック／確認情報を設定する
        appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirmInfo);
        //ログに終了通知を出力する
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        //タグを出力する
        report.report(Reportable.SEPARATOR, null);
        //ステータスバーに完了を通知する
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        //確認情報があれば
        if (confirmInfo.size() > 0) {
            //確認情報リストを表示する
            appMediator.popCoordListPanelConfirm();
        } else if (checkInfo.size() > 0) {
            //チェック情報を表示する
            appMediator.popCoordListPanelChecked();
        }
        //編集したか識別する
        if (!undoEdit.isEmpty()) {
            //UndoableEditの終了を通知する
            undoEdit.end();
            //UndoableEditを追加する
            appMediator.addUndoableEdit(undoEdit, false);
        }
        //ログの最終行を表示する
        appMediator.showReportLastRow();
    }

    /**
     * 筆属性項目の一括設定を実行する
     * @param checkInfo チェック情報
     * @param confirmInfo 確認情報
     * @param undoEdit 状態保管情報
     * @param report ログ出力
     */
    private void createUpdateAtrItemMain(CheckInfo checkInfo,
        CheckInfo confirmInfo, GeoStateEdit undoEdit, LandReport report) {
        //対象の筆・長狭物配列を取り出す
        Object[] fields = lf2BatchAtrDialog.getSelectedFields();
        // getSelectedFields gives the dialog's chosen subset; if it is null or empty, this step
        // does nothing and logs nothing.
        if ((fields == null) || (fields.length == 0)) return;
        //一括設定する
        int len = fields.length;
        int countUpdate = 0;
        for (int j = 0; j < len; j++) {
            LF2Field f = (LF2Field)fields[j];
            // Deleted fields are skipped and are neither counted nor listed.
            if (f.isDeleted()) continue;
            //筆属性を生成する
            createUpdateAtrItemOne(checkInfo, undoEdit, f);
            //カウンタを増やす
            countUpdate++;
            //リストに追加する
            if (countUpdate <= CONFIRM_LIST_COUNT) {
                // Only the first CONFIRM_LIST_COUNT updates are listed, and the entry numbered
                // exactly 100 carries the "omitted below" note. For example, with 150 updated
                // fields, entries 1 to 100 are listed, the 100th with the note, and the log line
                // below reports the truncation because 150 > 100.
                confirmInfo.addInfo("(" + countUpdate + ") 筆属性の項目変更 [" +
                                    f.getPlaceName() + "]" +
                                    ((countUpdate == CONFIRM_LIST_COUNT) ?
                                     " ...点数が多いので、以下省略" : ""),
                                    f, f.getReferPoint(true));
            }
        }
        //実行数をログに出力する
        report.report(Reportable.REPORT, countUpdate + "個の筆属性について指定された属性を設定しました");
        if (countUpdate > CONFIRM_LIST_COUNT) {
            report.report(Reportable.REPORT, "点数が多いので、確認リストパネルには" +
                          CONFIRM_LIST_COUNT + "個の筆・長狭物図形のみをリストリストアップしています");
        }
    }

    /**
     * １個の筆・長狭物図形について、筆属性を一括設定する
     * @param checkInfo CheckInfo
     * @param undoEdit GeoStateEdit
     * @param f LF2Field
     */
    private void createUpdateAtrItemOne(CheckInfo checkInfo,
                                        GeoStateEdit undoEdit, LF2Field f) {
        //筆属性レコードを取り出す
        LF2AtrRec r = f.getAtrRec();
        // A field without an attribute record gets a new one built from its own big and small
        // codes, names and place name, and the creation is listed in checkInfo; an existing record
        // only has its state stored before the dialog updates it.
        if (r == null) {
            //筆属性なし
            //生成する
            r = new LF2AtrRec(f.getBigCode(), f.getSmallCode(), f.getBigName(), 
                              f.getSmallName(), f.getPlaceName(), f);
            //UndoableEdit用状態保存をする
            f.storeState(undoEdit.getPreState());
            // The field's state was stored before setAttRec, so the snapshot holds the field
            // without a record; the new record is then registered with the field's LF2Data.
            f.setAttRec(r);
            f.getLf2Data().addAtrRec(r);
            // The new record is stored into the pre-edit state while flagged deleted, and then the
            // flag is cleared for the live record, so the snapshot holds it as deleted.
            r.setDeleted(true);
            r.storeState(undoEdit.getPreState());
            r.setDeleted(false);
            //リストに登録する
            String placeName = f.getPlaceName();
            // AppOpt.hide is called with the list's current size; when it returns true, the place
            // name is replaced by "###" and no field or reference point is attached to the entry.
            boolean hide = AppOpt.hide(checkInfo.size());
            checkInfo.addInfo("(" + (checkInfo.size() + 1) +
                              ") 筆属性情報を生成 地番=[" +
                              ((hide) ? "###" : placeName) + "]",
                              ((hide) ? null : f),
                              ((hide) ? null : f.getReferPoint(true)));
        } else {
            //すでに筆属性あり
            if (r.isDeleted()) {
                //何かおかしい
                ErrorLog.println("LF2BatchAtrAction::createUpdateAtrItemOne deleted");
            }
            //UndoableEdit用状態保存をする
            r.storeState(undoEdit.getPreState());
        }
        //ダイアログの指定に従って属性を設定する
        lf2BatchAtrDialog.updateAttribute(f, r);
    }

    /**
     * 情報表の情報から筆属性を一括設定する
     * @param checkInfo チェック情報
     * @param confirmInfo 確認情報
     * @param undoEdit 状態保管情報
     * @param report ログ出力
     */
    private void createUpdateAtrTableMain(CheckInfo checkInfo,
        CheckInfo confirmInfo, GeoStateEdit undoEdit, LandReport report) {
        //カウンタを初期化する
        countCreateAtr = 0;
        // All counters are reset before the early returns, so a run that returns early reports
        // nothing and leaves every counter at zero.
        countSetOwnerName = 0;
        countSetLandKind = 0;
        countSetOwnerCode = 0;
        countSetOwnerKana = 0;
        countSetOwnerAddress = 0;
        countSetPostalCode = 0;
        //対象の筆・長狭物配列を取り出す
        Object[] fields = lf2BatchAtrDialog.getSelectedFields();
        if ((fields == null) || (fields.length == 0)) return;
        //CSVを得る
        CSVPlaceName csvPlaceName = LF2Info.getCsvPlaceName();
        CSVCodeName csvCodeName = LF2Info.getCsvCodeName();
        CSVPostalCode csvPostalCode = LF2Info.getCsvPostalCode();
        // The same two CSVs checked in actionPerformed are fetched again; if either is null now,
        // an error is logged and no record is touched. csvPostalCode may be null, and then postal
        // codes are simply not looked up.
        if ((csvPlaceName == null) || (csvCodeName == null)) {
            //NullPointerException防止
            //本来起こり得ないケース
            ErrorLog.println("LF2BatchAtrAction::createUpdateAtrTableMain null csv");
            return;
        }
        //エラー情報
        CheckInfo createInfo = new CheckInfo(100);
        CheckInfo ownerInfo = new CheckInfo(100);
        CheckInfo mulOwnerInfo = new CheckInfo(100);
        CheckInfo mulAddressInfo = new CheckInfo(100);
        CheckInfo addressInfo = new CheckInfo(100);
        CheckInfo postalInfo = new CheckInfo(100);
        //属性値を設定する
        int len = fields.length;
        for (int i = 0; i < len; i++) {
            LF2Field f = (LF2Field)fields[i];
            if (f.isDeleted()) continue;
            //１箇所を処理する
            createUpdateAtrTableOne(f, csvPlaceName, csvCodeName, csvPostalCode,
                                    createInfo, mulOwnerInfo, ownerInfo,
                                    mulAddressInfo, addressInfo, postalInfo,
                                    confirmInfo, undoEdit);
        }
        //エラーリストを作成する
        checkInfo.merge(mulOwnerInfo);
        checkInfo.merge(mulAddressInfo);
        checkInfo.merge(postalInfo);
        checkInfo.merge(addressInfo);
        checkInfo.merge(ownerInfo);
        checkInfo.merge(createInfo);
        //文字情報
        if (countCreateAtr > 0) {
            // Each count is logged only when positive, so a category with no hits produces no
            // line.
            report.report(Reportable.REPORT,
                          countCreateAtr + "個の筆属性情報を生成しました");
        }
        if (countSetOwnerName > 0) {
            report.report(Reportable.REPORT,
                          countSetOwnerName + "個の所有者名を設定しました");
        }
        if (countSetLandKind > 0) {
            report.report(Reportable.REPORT,
                          countSetLandKind + "個の地目を設定しました");
        }
        if (countSetOwnerCode > 0) {
            report.report(Reportable.REPORT,
                          countSetOwnerCode + "個の所有者コードを設定しました");
        }
        if (countSetOwnerKana > 0) {
            report.report(Reportable.REPORT,
                          countSetOwnerKana + "個の所有者名カナを設定しました");
        }
        if (countSetOwnerAddress > 0) {
            report.report(Reportable.REPORT,
                          countSetOwnerAddress + "個の住所を設定しました");
        }
        if (countSetPostalCode > 0) {
            report.report(Reportable.REPORT,
                          countSetPostalCode + "個の郵便番号を設定しました");
        }
    }

    /**
     * 情報表の情報から、１個の筆・長狭物図形に対して筆属性一括設定する
     * @param f 対象の筆・長狭物図形
     * @param csvPlaceName 情報表
     * @param csvCodeName コード表
     * @param csvPostalCode 郵便番号辞書
     * @param createInfo 生成確認用
     * @param mulOwnerInfo 複数の所有者名用
     * @param ownerInfo 所有者名未検出用
     * @param mulAddressInfo 複数の住所用
     * @param addressInfo 住所未検出用
     * @param postalInfo 郵便番号未検出用
     * @param confirmInfo 確認用
     * @param undoEdit 状態保管情報
     */
    private void createUpdateAtrTableOne(LF2Field f,
                                         CSVPlaceName csvPlaceName,
                                         CSVCodeName csvCodeName,
                                         CSVPostalCode csvPostalCode,
                                         CheckInfo createInfo,
                                         CheckInfo mulOwnerInfo,
                                         CheckInfo ownerInfo,
                                         CheckInfo mulAddressInfo,
                                         CheckInfo addressInfo,
                                         CheckInfo postalInfo,
                                         CheckInfo confirmInfo,
                                         GeoStateEdit undoEdit) {
        String placeName = f.getPlaceName();
        //筆属性レコードを取り出す
        LF2AtrRec r = f.getAtrRec();
        // This uses the same creation and undo snapshot as createUpdateAtrItemOne, but the
        // creation is listed in createInfo and counted in countCreateAtr.
        if (r == null) {
            //筆属性なし
            //生成する
            r = new LF2AtrRec(f.getBigCode(), f.getSmallCode(), f.getBigName(),
                              f.getSmallName(), f.getPlaceName(), f);
            //UndoableEdit用状態保存をする
            f.storeState(undoEdit.getPreState());
            f.setAttRec(r);
            f.getLf2Data().addAtrRec(r);
            r.setDeleted(true);
            r.storeState(undoEdit.getPreState());
            r.setDeleted(false);
            //リストに登録する
            //hideなら「###」で伏せる
            boolean hide = AppOpt.hide(createInfo.size());
            createInfo.addInfo("(" + (createInfo.size() + 1) +
                               ") 筆属性情報を生成 地番=[" +
                               ((hide) ? "###" : placeName) + "]",
                               ((hide) ? null : f),
                               ((hide) ? null : f.getReferPoint(true)));
            //カウンタを増やす
            countCreateAtr++;
        } else {
            //すでに筆属性あり
            if (r.isDeleted()) {
                //何かおかしい
                ErrorLog.println("LF2BatchAtrAction::createUpdateAtrTableOne deleted");
            }
            //UndoableEdit用状態保存をする
            r.storeState(undoEdit.getPreState());
        }
        //地番から所有者名を得る
        String[] owners = csvPlaceName.getOwnerNameFromPlaceName(placeName);
        // With no owner, or with several in the next branch, the method returns early. The record
        // may already have been created and snapshotted, but no owner, land kind, code, kana,
        // address or postal code is set for this field.
        if ((owners == null) || (owners.length == 0)) {
            //所有者名なし
            //リストに登録する
            //すでに所有者名の設定があれば、それを示す
            boolean exist = StringUtil.isEmpty(r.getOwnerName());
            //hideなら「###」で伏せる
            boolean hide = AppOpt.hide(ownerInfo.size());
            // The note that the owner name is already set is appended when StringUtil.isEmpty
            // reports the record's current owner name as non-empty.
            ownerInfo.addInfo("(" + (ownerInfo.size() + 1) +
                              ") 地番から所有者名未検出 地番=[" +
                              ((hide) ? "###" : placeName) + "]" +
                              ((exist) ? "" : " (所有者名は設定済)"),
                              ((hide) ? null : f),
                              ((hide) ? null : f.getReferPoint(true)));
            return;
        }
        if (owners.length > 1) {
            //2件以上の所有者名
            //リストに登録する
            //すでに所有者名の設定があれば、それを示す
            boolean exist = StringUtil.isEmpty(r.getOwnerName());
            //hideなら「###」で伏せる
            boolean hide = AppOpt.hide(mulOwnerInfo.size());
            // The same isEmpty test chooses between the note that the owner can be chosen in the
            // attribute panel and the note that it is already set.
            mulOwnerInfo.addInfo("(" + (mulOwnerInfo.size() + 1) +
                              ") 地番に対して複数の所有者 地番=[" +
                              ((hide) ? "###" : placeName) + "]" +
                              ((exist) ? " (筆属性パネルで選択可)" : " (所有者名は設定済)"),
                              ((hide) ? null : f),
                              ((hide) ? null : f.getReferPoint(true)));
            return;
        }
        // Exactly one owner was found, so it is written to the record before any further lookup,
        // and all later lookups for this field are keyed by this name.
        String ownerName = owners[0];
        //所有者名を設定する
        r.setOwnerName(ownerName);
        //カウンタを増やす
        countSetOwnerName++;
        //地番から地目名を得る
        String landKindName = csvPlaceName.getLandKindFromPlaceName(placeName);
        if (landKindName != null) {
            //地目がある
            //地目コードを得る
            int landKindCode = LF2Info.getLandKindCode(landKindName);
            // getLandKindCode returns -1 when the name has no code, and the record's land kind is
            // then left unchanged.
            if (landKindCode != -1) {
                //地目を見つける
                //地目を設定する
                r.setLandKind(landKindCode);
                //カウンタを増やす
                countSetLandKind++;
            }
        }
        //所有者コードのコード表を得る
        //念のため全角空白を除く
        String ownerKey = StringUtil.removeFullSpace(ownerName);
        // ownerKey, the owner name with full-width spaces removed, is the key for the code, kana
        // and address lookups, while the unmodified ownerName is what is stored and shown in
        // messages.
        String ownerCode = csvCodeName.getOwnerCode(ownerKey, true);
        if (ownerCode != null) {
            //所有者コードを見つける
            //所有者コードを設定する
            r.setOwnerCode(ownerCode);
            //カウンタを増やす
            countSetOwnerCode++;
        }
        //所有者名カナを得る
        String[] ownerKanas = csvCodeName.getPronunciation(ownerKey, 0, true);
        // When several kana readings are returned, only the first is used.
        if ((ownerKanas != null) && (ownerKanas.length > 0)) {
            //所有者名を見つける
            //所有者名カナを設定する
            r.setOwnerKana(ownerKanas[0]);
            //カウンタを増やす
            countSetOwnerKana++;
        }
        //所有者名から住所のコード表を得る
        String[] address = csvCodeName.getOwnerAddress(ownerKey, 0, true);
        if ((address != null) && (address.length > 0)) {
            // A single address is set directly; several are not chosen between but listed in
            // mulAddressInfo, and none is listed in addressInfo.
            if (address.length == 1) {
                //住所を見つける
                //住所を設定する
                r.setOwnerAddress(address[0]);
                //カウンタを増やす
                countSetOwnerAddress++;
            } else {
                //2件以上の住所
                //リストに登録する
                //すでに住所の設定があれば、それを示す
                boolean exist = StringUtil.isEmpty(r.getOwnerAddress());
                //hideなら「###」で伏せる
                boolean hide = AppOpt.hide(mulAddressInfo.size());
                mulAddressInfo.addInfo("(" + (mulAddressInfo.size() + 1) +
                                  ") 所有者の住所が複数 地番=[" +
                                  ((hide) ? "###" : placeName) + "]" +
                                  " 所有者=[" +
                                  ((hide) ? "###" : ownerName) + "]" +
                                  ((exist) ? " (筆属性パネルで選択可)" : " (住所は設定済)"),
                                  ((hide) ? null : f),
                                  ((hide) ? null : f.getReferPoint(true)));
            }
        } else {
            //住所なし
            //リストに登録する
            //すでに住所の設定があれば、それを示す
            boolean exist = StringUtil.isEmpty(r.getOwnerAddress());
            //hideなら「###」で伏せる
            boolean hide = AppOpt.hide(addressInfo.size());
            addressInfo.addInfo("(" + (addressInfo.size() + 1) +
                              ") 所有者名から住所未検出 地番=[" +
                              ((hide) ? "###" : placeName) + "]" +
                              " 所有者=[" +
                              ((hide) ? "###" : ownerName) + "]" +
                              ((exist) ? "" : " (住所は設定済)"),
                              ((hide) ? null : f),
                              ((hide) ? null : f.getReferPoint(true)));
        }
        //郵便番号辞書があって、
        //住所が１件に解決した場合
        if ((csvPostalCode != null) &&
            (address != null) && (address.length == 1)) {
            //番地以下を削除した住所から郵便番号を得る
            String postalCode =
                csvPostalCode.getPostalCode(StringUtil.getBeforeNumber(address[0]), true);
            // The postal lookup runs only with a dictionary and exactly one address, so a field
            // with several addresses or none never reaches postalInfo. A result is accepted only
            // when its length is exactly 8; null or any other length is listed as not found, and
            // the record's postal code is left as it was.
            if ((postalCode != null) && (postalCode.length() == 8)) {
                //郵便番号を見つけた
                //郵便番号を設定する
                r.setPostalCode(postalCode);
                //カウンタを増やす
                countSetPostalCode++;
            } else {
                //郵便番号なし
                //リストに登録する
                //すでに郵便番号の設定があれば、それを示す
                boolean exist = StringUtil.isEmpty(r.getPostalCode());
                //hideなら「###」で伏せる
                boolean hide = AppOpt.hide(postalInfo.size());
                // This entry also includes the address alongside the place and owner names, each
                // masked with "###" when hide is true.
                postalInfo.addInfo("(" + (postalInfo.size() + 1) +
                                  ") 住所から郵便番号未検出 地番=[" +
                                  ((hide) ? "###" : placeName) + "]" +
                                  " 所有者=[" +
                                  ((hide) ? "###" : ownerName) + "]" +
                                  " 住所=[" +
                                  ((hide) ? "###" : address[0]) + "]" +
                                  ((exist) ? "" : " (郵便番号は設定済)"),
                                  ((hide) ? null : f),
                                  ((hide) ? null : f.getReferPoint(true)));
            }
        }
    }

    /**
     * 地図番号の設定をする
     * @param checkInfo チェック情報
     * @param confirmInfo 確認情報
     * @param undoEdit 状態保管情報
     * @param report ログ出力
     */
    private void setMapNumberMain(CheckInfo checkInfo, CheckInfo confirmInfo,
        GeoStateEdit undoEdit, LandReport report) {
        //メディエータのリストを得る
        ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
        int lf2Count = lf2MediatorList.size();
        // This returns silently with no mediators, unlike actionPerformed, which shows a warning.
        if (lf2MediatorList.size() <= 0) {
            //データなし
            //何もしない
            return;
        }
        //確認情報の件数を得る
        int countConfirm = confirmInfo.size();
        //各LF2に地図番号を設定していく
        int total = 0;
        // confirmInfo's size is taken before this loop, so the comparison after it counts only
        // entries added by LF2Process.updateAtrMapNumber and not those from the item step. Each
        // call returns the number of records recalculated for one LF2Data, and these are summed
        // into total.
        for (int i = 0; i < lf2Count; i++) {
            //地図番号を設定する
            int count = LF2Process.updateAtrMapNumber(((
                LF2Mediator) lf2MediatorList.get(i)).getLf2Data(),
                checkInfo, confirmInfo, undoEdit, report);
            total += count;
        }
        //ログに地図番号を設定した情報を出力する
        report.report(Reportable.GOODNEWS,
                      total + "個の筆属性の地図番号を再計算しました");
        //確認情報が増えていないか
        if (confirmInfo.size() == countConfirm) {
            //一個もなし
            report.report(Reportable.GOODNEWS,
                          "地図番号の数が変わった筆属性はありません");
        }
    }

}
