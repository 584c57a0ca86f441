/*
 * Counts how many live records of one user-chosen SHP layer share each combination of values in
 * the chosen attribute fields. actionPerformed shows the file and field dialog, and spawn then
 * runs process0 on a new thread. That thread sets the wait cursor, starts a progress monitor and
 * calls process1, which brackets the work with reports, redraws and publishing the check list.
 * process2 builds one key string per record, counts the keys in a map and sorts the distinct
 * combinations. It then reports each one, optionally writes it to CSV and lists its records. The
 * dialog object is kept across runs and is read from the worker thread for its options. The
 * inherited cancel and done flags are shared with the monitor.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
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
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Counter2;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

/**
 * SHPデータの属性値の組み合わせカウントルーチンです<br>
 * 選択された属性の値の組み合わせごとにレコード数を数えてレポートし、
 * 必要に応じてCSVに保存します
 */
public class SHPCountCombinationAction extends MeasurableAction {
    /** シリアルバージョンIDを定義 */
    private static final long serialVersionUID = 1L;

    /**
     * シェープ属性組合せカウントメニュー名
     */
    public static final String MENU_NAME_0 = "シェープ 属性値の組み合わせカウント";
    /**
     * シェープ属性組合せカウントメニュー名
     */
    public static final String MENU_NAME_1 = "属性値の組み合わせカウント";
  
    /** メニュー名 */
    private String menuName;
  
    /** アプリ連携クラス */
    private AppMediator appMediator;
  
    /** ダイアログ定義クラスインスタンス */
    private SHPCountCombinationDialog shpCountCombinationDialog;
  
    /**
     * コンストラクタ
     * @param menuName メニュー名
     * @param appMediator アプリ連携クラス
     */
    public SHPCountCombinationAction(String menuName,
            AppMediator appMediator) {
        // The label shown carries a trailing "...", while the plain name is kept for reports and
        // dialogs.
        super(menuName + "...");
        // メニュー名を保持する
        this.menuName = menuName;
        this.appMediator = appMediator;
    }
  
    /**
     * SHPデータの組み合わせカウント
     * @param evt イベント
     */
    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent evt) {
        // 計測・復旧初期処理
        super.measureInitialize();
        
        LandFrame landFrame = appMediator.getLandFrame();
        // A null result stops with a help dialog. Otherwise the file names are listed in this
        // array's order, so the index chosen in the dialog maps straight back into it.
        SHPData[] shpDataArray = appMediator.getShpDataArray(true);
        if (shpDataArray == null) {
            // シェープデータが存在しない
            OkHelpDialog.showDialog(menuName, "シェープデータがありません",
                                    "SHPCountCombinationDialog", landFrame);
            return;
        }
    
        // ＳＨＰファイル名選択ダイアログ表示
        String[] fileNameArray = new String[shpDataArray.length];
        for (int i = 0; i < shpDataArray.length; i++) {
            fileNameArray[i] = shpDataArray[i].getFileName();
        }
        // Built, packed and centered only once. Later runs just reload the current file names.
        if (shpCountCombinationDialog == null) {
            shpCountCombinationDialog = new SHPCountCombinationDialog(menuName,
                    appMediator);
            shpCountCombinationDialog.initialize(fileNameArray);
            shpCountCombinationDialog.pack();
            shpCountCombinationDialog.setLocationToCenter(landFrame);
        }
        else {
            shpCountCombinationDialog.initialize(fileNameArray);
        }
        shpCountCombinationDialog.show();
        if (!shpCountCombinationDialog.isOK()) {
            return;
        }
        // ＳＨＰファイル名選択
        final SHPData shpDataSrc;
        shpDataSrc = shpDataArray[shpCountCombinationDialog.getIndexFileName()];
        // The field indexes are positions in the chosen layer's DBF field list.
        final int[] fieldIndex = shpCountCombinationDialog.getIndexFieldName();
        appMediator.messageToStatusbar(null);
        // レポートパネルを表示
        appMediator.popReportPanel();
    
        // 組合せ算出
        spawn(shpDataSrc, fieldIndex);
    }
  
    /**
     * 別スレッドで処理
     * @param shpDataSrc SHPデータソース
     * @param fieldIndex 選択フィールド配列
     */
    private void spawn(final SHPData shpDataSrc, final int[] fieldIndex) {
        // The count runs off the event thread, so actionPerformed returns at once and the monitor
        // and UI keep updating.
        final Runnable counter = new Runnable() {
            public void run() {
                process0(shpDataSrc, fieldIndex);
            }
        };
        new Thread(counter).start();
    }
  
    /**
     * 属性値の組み合わせカウント メインルーチン
     * @param shpDataSrc SHPデータソース
     * @param fieldIndexes 選択フィールド配列
     */
    private void process0(SHPData shpDataSrc, int[] fieldIndexes) {
        LandFrame landFrame = appMediator.getLandFrame();
        // マウスカーソルを待ち状態にする
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // モニタースレッド付き
            new MonitorMulti(this, menuName).spawn(appMediator.getLandFrame());
            process1(shpDataSrc, fieldIndexes);
        }
        catch (OutOfMemoryError ex) {
            System.gc(); // オブジェクトを解放
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            landFrame.setCursor(cursor);
            measureProcessDone = true;
        }
    }
  
    /**
     * SHPデータの組み合わせカウント
     * @param shpDataSrc SHPデータソース
     * @param fieldIndex 選択フィールド配列
     */
    private void process1(SHPData shpDataSrc, int[] fieldIndex) {
        Performance perform = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");
        CheckInfo checkInfo = new CheckInfo(100);
    
        // 属性値の組み合わせカウント
        process2(shpDataSrc, fieldIndex, checkInfo);
    
        // Cancellation is only noted here. The redraws and the timing report still run afterwards.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
    
        appMediator.draw2D();
    
        // 3Dシーンを更新
        appMediator.updateDraw();
    
        perform.report(landReport);
        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(Reportable.SEPARATOR,
                          perform.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");
    
        // The result list is published only for a run that was not cancelled. Checked2 is cleared
        // first, and the panel pops up only when entries exist.
        if (!measureCanceled) {
            // Chk2 クリア
            appMediator.setCheckInfoChecked2(null);
            // Chk1 セット
            appMediator.setCheckInfoChecked1(checkInfo, menuName);
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
        }
        // ログ行が画面に見えるように縦スクロールバーを移動する
        appMediator.showReportLastRow();
    }
  
    /**
     * 属性値の組み合わせカウント
     * @param shpDataSrc SHPデータソース
     * @param fieldIndexes 選択フィールド配列
     * @param checkInfo 点座標検査結果
     */
    @SuppressWarnings("unchecked")
    private void process2(SHPData shpDataSrc, int[] fieldIndexes,
                          CheckInfo checkInfo) {
        LandReport landReport = appMediator.getLandReport();
    
        // 2以上のみレポートするか
        boolean over2Report = shpCountCombinationDialog.isCountOverTwoReport();
        // 2以上のみチェック情報リストアップするか
        boolean over2ListUp = shpCountCombinationDialog.isCountOverTwoListup();
    
        // The options are echoed into the report so the report records how it was produced.
        landReport.report(Reportable.REPORT,
            "ファイル名=" + shpDataSrc.getFileName());
        landReport.report(Reportable.REPORT,
            "組み合わせの数が2以上の場合をレポートする=" + over2Report);
        landReport.report(Reportable.REPORT,
            "組み合わせの数が2以上の場合をリストアップする=" + over2ListUp);
    
        DBFData dbfData = shpDataSrc.getDbfData();
        // A missing DBF and an empty field list both end the run with the same warning.
        if (dbfData == null) {
            landReport.report(Reportable.WARNING,
                menuName + " : 属性が定義されていません");
            return;
        }
        String[] fieldName = dbfData.getFieldNames();
        if (fieldName == null || fieldName.length == 0) {
            landReport.report(Reportable.WARNING,
                menuName + " : 属性が定義されていません");
            return;
        }
        
        int fieldCount = fieldName.length;
        // 属性名選択有無
        boolean[] sortedAttrActive = new boolean[fieldCount];
        if (fieldIndexes == null || fieldIndexes.length == 0) {
            landReport.report(Reportable.WARNING,
                    menuName + " : 属性名が選択されていません");
            return;
        }
        
        // 選択された属性を有効にする
        for (int i = 0; i < fieldIndexes.length; i++) {
            sortedAttrActive[fieldIndexes[i]] = true;
        }

        // 削除されていないすべてのレコード
        SHPRecord[] shpRecord = shpDataSrc.getRecordArrayAlive();
        if (shpRecord == null) {
            landReport.report(Reportable.WARNING,
                menuName + " : レコードがありません");
            return;
        }
        // 属性長
        int[] fieldLength = dbfData.getFieldLength();
        // キーは属性値をすべて連結して作成したString
        // この文字列をソートして表示・セーブする
        HashMap<String, Counter2> combinationNumberMap
            = new HashMap<String, Counter2>(); // (String, Counter2)
        // ソートするために組み合わせの値を別リストに作成
        ArrayList<Object> combinationList = new ArrayList<Object>(shpRecord.length); // (Object)
    
        // One buffer is reused: first for each record's key, then for each report line. It is
        // emptied after every use.
        StringBuffer sbAttr = new StringBuffer(); // 属性1&属性2&属性3&...
        // 組み合わせの個数を取得するためループ
        for (int j = 0; j < shpRecord.length; j++) {
            if (!shpRecord[j].hasAliveElem()) {
                continue;
            }

            String[] fieldValues = shpRecord[j].getFieldValues();
            for (int id = 0; id < fieldCount; id++) {
                if (!sortedAttrActive[id]) {
                    continue; // 選択されていない属性
                }
                // A null or empty value becomes " &", so all empty values of a field collapse into
                // one combination.
                if (fieldValues[id] == null || fieldValues[id].length() == 0) {
                    sbAttr.append(" &"); // 空白として連結
                    continue;
                }
                // 数値属性で整数の場合は属性長にあわせて０詰めする
                // 負の値はそのまま連結
                if (dbfData.isNumberField(id) &&
                    StringUtil.isIntegerNumberWithSpace(fieldValues[id])) {
                    int val = StringUtil.parseInt(StringUtil.removeFirstSpace(
                                          StringUtil.removeLastSpace(fieldValues[id])));
                    if (val >= 0) {
                        sbAttr.append(Fmt.fmtZero(val, fieldLength[id]) + "&");
                    }
                    else {
                        sbAttr.append(fieldValues[id] + "&");
                    }
                }
                else {
                    sbAttr.append(fieldValues[id] + "&");
                }
            }
            // 連結したStringをキーとして保存して扱う
            String keyAttr = sbAttr.toString();
            // 個数と組み合わせの値を保持するクラス
            Counter2 counter2 = combinationNumberMap.get(keyAttr);
            // The first record with a key creates its Counter2, and later records are added to it.
            // combinationList gets one SortString per distinct key, holding the raw field values
            // of that first record for display.
            if (counter2 == null) { // 新しい組み合わせ
                counter2 = new Counter2(shpRecord[j]); // 新しい組み合わせのレコード保持
                combinationNumberMap.put(keyAttr, counter2);
                // ソートするために新しい組み合わせの値を保持
                // 属性値もSortStringクラスオブジェクトに保持しておく
                combinationList.add(new SortString(keyAttr, fieldValues));
            }
            else { // 既にある組み合わせ
                counter2.increment(shpRecord[j]); // 既にある組み合わせにレコード追加保持
            }
            // 次の組み合わせのために初期化
            sbAttr.delete(0, sbAttr.length());
        }
    
        // Reached when no live records exist, since every live record yields some key.
        if (combinationList.size() == 0) {
            landReport.report(Reportable.WARNING,
                    menuName + " : 指定された組み合わせのレコードがありません");
            return;
        }
        landReport.report(Reportable.REPORT,
            "組み合わせの数=" + combinationList.size());
    
        // 一万を超える組み合わせがあるときはレポートに時間がかかるので警告
        if (combinationList.size() > 10000) {
            // OKダイアログを出して確認する
            if (!appMediator.showConfirmDialog(menuName,
                    "組み合わせの数が" + combinationList.size() +
                    "と大きくレポートに時間がかかりますが続行しますか？")) {
                  return;
            }
        }

        PrintStream psCSV = null;
        String saveCSVFile = null;
        // CSV保存
        if (shpCountCombinationDialog.isSaveCsv()) {
            saveCSVFile = StringUtil.appendExtension(
                shpCountCombinationDialog.getSaveCsv(), "csv", true);
            try {
                psCSV = new PrintStream(new BufferedOutputStream(
                                        new FileOutputStream(saveCSVFile)));
            }
            catch (FileNotFoundException ex) {};
        }
        // The header has one column per selected field, in field order, plus a final count column,
        // matching the rows written below.
        if (psCSV != null) { // ヘッダ出力
            for (int i = 0; i < fieldName.length; i++) {
                if (!sortedAttrActive[i]) {
                    continue; // 選択されていない属性
                }
                psCSV.print(fieldName[i] + ",");
            }
            psCSV.println("個数");
        }
    
        int combinationOverTwo = 0;
        // ソートのためSortStringクラスオブジェクトを配列に
        Object[] object = combinationList.toArray();
        // 属性値をすべてソート
        Arrays.sort(object);
        for (int i = 0; i < object.length; i++) {
            
            // ソートされたキーからMapで組み合わせ情報を獲得する
            SortString sortString = (SortString)object[i];
            Counter2 counter2
                = combinationNumberMap.get(sortString.getString());
            if (counter2 == null) {
                ErrorLog.println(
                    "SHPCountCombinationAction::process2 null counter");
                continue;
            }
            // With the two-or-more report option on, singletons are left out of the report, the
            // CSV and the check list alike.
            if (over2Report && counter2.getCount() < 2) {
                continue;
            }
            String[] sortedFieldValues
                = (String[])sortString.getObject();
            // Report and CSV show the first record's raw values, not the padded key text.
            for (int id = 0; id < fieldCount; id++) {
                if (!sortedAttrActive[id]) {
                    continue; // 選択されていない属性
                }
                
                if (sortedFieldValues[id] != null &&
                    sortedFieldValues[id].length() != 0) {
                    sbAttr.append(fieldName[id] + "=[" + sortedFieldValues[id] + "] ");
                    if (psCSV != null) {
                        psCSV.print(sortedFieldValues[id] + ",");
                    }
                    
                }
                else {
                    sbAttr.append(fieldName[id] + "=[] ");
                    if (psCSV != null) {
                        psCSV.print(",");
                    }
                }
            }
            sbAttr.append("個数=" + counter2.getCount());
            if (psCSV != null) {
                psCSV.println(counter2.getCount());
            }

            landReport.report(Reportable.REPORT,
                              sbAttr.toString());

            // With the two-or-more option on, only combinations with two or more records are
            // listed; otherwise every combination that reaches this point is listed. All records
            // of one combination share one number, for example " 1 / 3", " 2 / 3" and " 3 / 3".
            if (!over2ListUp || counter2.getCount() >= 2) {
                // This counter numbers each listed combination, and all of that combination's
                // records share the number.
                combinationOverTwo++;
                Object[] elemObj = counter2.getObject();
                for (int j = 0; j < elemObj.length; j++) {
                    SHPRecord shpRecord2 = (SHPRecord)elemObj[j];
                    // Each entry points at the record's first live element and uses its refer
                    // point as the location.
                    SHPElem shpElem = shpRecord2.getFirstAliveElem();
                    checkInfo.addInfo(combinationOverTwo,
                        " " + (j+1) + " / " + elemObj.length + " " +
                        sbAttr.toString(),
                        shpElem, shpElem.getReferPoint());
                }
            }
            sbAttr.delete(0, sbAttr.length()); // クリア
        }
    
        // The stream is opened only after the early returns, so it is closed here on every path
        // where it exists.
        if (psCSV != null) {
            psCSV.close();
            landReport.report(Reportable.REPORT,
                              saveCSVFile + "を保存しました");
        }
    }
}
