/*
 * Runs a set of numbered attribute-consistency rules over the records of forest shapefiles and
 * lists every record that breaks one. The records come either from shapefiles already open in the
 * application or from every .shp file in a chosen folder. actionPerformed shows the settings
 * dialog and then starts a background thread that runs process0 → process1 → process2 → process3 →
 * process4 → process5. process4 applies rules 1 to 32 to one record, and process5 turns each hit
 * into a CheckInfo entry and bumps that rule's counter. Two CSV code lists loaded by createHashSet
 * validate the 住所 and 市町村 values. The dialog field and the consecutive counter are shared by these
 * stages, so the dialog must be initialised before spawn runs.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPQualityCheckUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//----------------------------------------------------------------------
//トリガーチェックを行うクラス。
//----------------------------------------------------------------------
public class ForestQualityCheckAction extends MeasurableAction{

    //----------------------------------------------------------------------
    //定数定義
    //----------------------------------------------------------------------
    private static final String MENU_NAME = "トリガーチェック";
    /**
     * 林種 codes compared against the 第N林種 columns in process4; 1 and 2 drive most per-slot rules,
     * and 6 is added only in the crown-density rules 15 and 31.
     */
    private static final int 林種_人工林 = 1;
    private static final int 林種_天然林 = 2;
    private static final int 林種_竹林 = 6;

    private static final int 単層林施業 = 1;
    private static final int 複層林施業 = 2;
    private static final int 天然林施業 = 3;

    //----------------------------------------------------------------------
    //変数定義
    //----------------------------------------------------------------------
    private AppMediator appMediator;
    /**
     * Created on the first invocation and reused afterwards; the background stages read its
     * settings (code-list paths, target mode, selected files, OK-list CSV) after the dialog has
     * closed.
     */
    private ForestQualityCheckDialog forestQualityCheckDialog;
    /**
     * Sequence number for each finding; process3 resets it to 0 at the start of every shapefile
     * and process5 increments it before use, so the first finding of each file gets 1.
     */
    private int consecutive; //連番

    //----------------------------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------------------------
    public ForestQualityCheckAction(AppMediator appMediator){
        // The menu label gets "..." appended because choosing it opens a dialog first.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    //----------------------------------------------------------------------
    // イベント処理
    //----------------------------------------------------------------------
    public void actionPerformed(ActionEvent e){
        //　処理比較の開始準備
        super.measureInitialize();

        //　トリガーチェックファイルの取得
        String[] fileNames = SHPQualityCheckUtil.getFileNames(false, false, true, MENU_NAME, appMediator);
        appMediator.popReportPanel();

        //　インスタンスの生成
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later invocations only call
        // initialize with the current list of open shapefiles, which may have changed since the
        // last run.
        if (forestQualityCheckDialog == null){
            forestQualityCheckDialog = new ForestQualityCheckDialog(MENU_NAME, fileNames, appMediator, landFrame);
            forestQualityCheckDialog.initialize(fileNames);
            forestQualityCheckDialog.pack();
            forestQualityCheckDialog.setLocationToCenter(landFrame);
        }else{
            forestQualityCheckDialog.initialize(fileNames);
        }

        //　トリガーチェックダイアログの表示
        forestQualityCheckDialog.show();

        //　キャンセルの場合は終了
        if (!forestQualityCheckDialog.isOK()){
            return;
        }

        //　開いているシェープファイルのチェックの場合ファイルが存在しない場合
        if (forestQualityCheckDialog.isTargetOpened() && fileNames == null){
            appMediator.showWarningDialog(MENU_NAME, "開いてあるシェープファイルはありません");
            return;
        }else{
            appMediator.messageToStatusbar(null);
        }

        //　トリガーの開始
        spawn();
    }

    //----------------------------------------------------------------------
    // スポン処理
    //----------------------------------------------------------------------
    private void spawn(){
        // The check runs on a new plain thread rather than the event thread, so actionPerformed
        // returns at once and the window can repaint and show the progress monitor while records
        // are examined.
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の親処理
    //----------------------------------------------------------------------
    private void process0(){
        // The current cursor is saved so the finally block can restore it on every exit path:
        // normal finish, cancel or memory exhaustion.
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor originalCursor = landFrame.getCursor();
        //　マウスカーソルを砂時計に変更
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        //　処理の開始
        MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
        // The monitor is given this action; the progress counters set in process3 and the
        // measureCanceled flag checked in process2 and process3 are fields of this action.
        monitorMulti.spawn(appMediator.getLandFrame());
        try {
            process1();
        }catch(OutOfMemoryError er){
            // OutOfMemoryError is caught so the user gets a report line and a warning dialog; any
            // other throwable still passes through the finally block and ends the thread.
            er.printStackTrace();
            //　ガベージコレクター起動
            System.gc();
            //　メモリ不足画面出力
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のためトリガーチェックが実行できませんでした");
            landReport.report(Reportable.SEPARATOR,  null);
            //　警告ダイアログ表示
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }finally{
            //　マウスカーソルを矢印に戻す
            landFrame.setCursor(originalCursor);
            // Set in finally so the end of processing is signalled on every path, including after
            // an OutOfMemoryError.
            measureProcessDone = true;
        }
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の子処理(その１)
    //----------------------------------------------------------------------
    private void process1(){
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "トリガーチェック開始...");
        appMediator.messageToStatusbar("トリガーチェック開始...");
        // Collects every finding from every file in this run; process5 adds one entry per rule
        // hit.
        CheckInfo checkInfo1 = new CheckInfo(1000);
        //　トリガーチェックを行う
        process2(checkInfo1);
        CheckInfo checkInfo2 = new CheckInfo(1000);
        // checkInfo1 and the dialog's OK-list CSV are handed to CheckedReadAction.appendStatusOK,
        // which fills checkInfo2; this happens even when the run was cancelled, but the results
        // are registered only when it was not.
        CheckedReadAction.appendStatusOK(checkInfo1, forestQualityCheckDialog.getOkListCsv(), checkInfo2, appMediator);
        // On cancel the partial findings are not registered or shown, yet the redraw, timing
        // report and end message below still run.
        if (measureCanceled){
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        }else{
            appMediator.setCheckInfoChecked2(checkInfo2); //ステータスの無いトリガーチェック結果をチェック用に再設定する．
            appMediator.setCheckInfoChecked1(checkInfo1, MENU_NAME);
            if (checkInfo1.size() > 0){ //トリガーチェック結果が０件の場合は何もしない
                appMediator.popCoordListPanelChecked1();
            }
        }
        // Redraw and the closing report run on both the cancelled and the completed paths.
        appMediator.updateDraw();
        appMediator.draw2D();
        performance.report(landReport);
        landReport.report(Reportable.REPORT, "トリガーチェック終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar("トリガーチェック終了");
        appMediator.showReportLastRow();
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の子処理(その１−１)
    //----------------------------------------------------------------------
    private void process2(CheckInfo checkInfo1){
        LandReport landReport = appMediator.getLandReport();
        // Both code lists must load before any record is read; if either file is missing or
        // unreadable createHashSet returns null and the run ends here, while process1 still writes
        // its end-of-check report.
        HashSet hashSetPref = createHashSet(forestQualityCheckDialog.getCodePref());
        if (hashSetPref == null){
            return;
        }
        HashSet hashSetCity = createHashSet(forestQualityCheckDialog.getCodeCity());
        if (hashSetCity == null){
            return;
        }
        // Open-file mode checks in-memory data; the else branch reads every .shp file in the input
        // folder from disk.
        if (forestQualityCheckDialog.isTargetOpened()){
            //　トリガーチェックの対象がオープンしたファイルの場合
            SHPData[] targetData = SHPQualityCheckUtil.getSelectedShpData(forestQualityCheckDialog.isFileAll(),
                                                                  forestQualityCheckDialog.getSelectedFileNames(),
                                                                  false, false, true, appMediator);
            // A null result means no open shapefile matched the "all files" choice or the selected
            // names.
            if (targetData == null){
                appMediator.showWarningDialog(MENU_NAME, "開いているシェープデータで検査対象がありません");
                return;
            }
            // Each file's report is preceded by a separator; cancellation is only checked between
            // files, so a cancel takes effect after the current file's records are all examined.
            for(int i = 0; i < targetData.length; i++){
                landReport.report(Reportable.SEPARATOR, null);
                process3(targetData[i], hashSetPref, hashSetCity, checkInfo1);
                if (measureCanceled){
                    return;
                }
            }
        }else{
            //　フォルダがない場合はエラー
            String inputFolderName = forestQualityCheckDialog.getInputFolderName();
            // A folder that does not exist is reported and the run ends without reading anything.
            File fileInputFolder = new File(inputFolderName);
            if (!fileInputFolder.exists()){
                landReport.report(Reportable.WARNING, "フォルダ" + inputFolderName + "がありません");
                return;
            }
            //　フォルダ内にファイルが存在しない場合はエラー
            File[] files = fileInputFolder.listFiles();
            // File.listFiles returns null when the path is not a directory or cannot be read, so
            // null and empty are both treated as "no files".
            if (files == null || files.length == 0){
                landReport.report(Reportable.WARNING, "フォルダ" + inputFolderName + "にはファイルがありません");
                return;
            }
            //　シェープファイルを集める
            ArrayList shapeFiles = new ArrayList(files.length);
            for(int i = 0; i < files.length; i++){
                // Only names whose extension matches .shp according to StringUtil.isSameExtension
                // are kept; all other entries are ignored.
                if (StringUtil.isSameExtension(files[i].getName(), ".shp")){
                    shapeFiles.add(files[i]);
                }
            }
            //　ファイル数のチェックを行う
            int countFiles = shapeFiles.size();
            if (countFiles == 0){
                landReport.report(Reportable.WARNING, "フォルダ" + inputFolderName + "にはシェープファイルがありません");
                return;
            }
            for(int i = 0; i < countFiles; i++){
                // A file that readShpFile cannot turn into data (null) is skipped and the loop
                // moves on to the next file.
                SHPData shpData = SHPReadAction.readShpFile((File)shapeFiles.get(i), appMediator);
                if (shpData != null){
                    process3(shpData, hashSetPref, hashSetCity, checkInfo1);
                }
                if (measureCanceled){
                    return;
                }
            }
        }
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の子処理(その１−１−１)
    //----------------------------------------------------------------------
    private void process3(SHPData shpData, HashSet hsPref, HashSet hsCity, CheckInfo checkInfo1){
        LandReport landReport = appMediator.getLandReport();
        // Only alive records are checked; a null array ends the file with no report at all, not
        // even the per-rule count lines.
        SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
        if (shpRecords == null){
            return;
        }
        // One counter per rule number 1 to 32 at index number − 1, created fresh for every file so
        // the summary below is per file.
        int[] countRisters = new int[32];
        boolean flagAbort = false;
        // Reset so finding numbers restart at 1 for every file.
        consecutive = 0;
        // Progress counters: total is the number of alive records, current is the index of the
        // record being checked.
        measureCountAll = shpRecords.length;
        for(int i = 0; i < shpRecords.length; i++){
            measureCountCurrent = i;
            // process4 returns false when it finds a required column missing; column lookup takes
            // only the file and a column name, so the first record already fails and the rest of
            // the file is skipped. Findings made for that record before the missing column was
            // reached stay in checkInfo1.
            if (!process4(shpRecords[i], shpData, hsPref, hsCity, countRisters, checkInfo1)){
                flagAbort = true;
                break;
            }
        }
        // Without an abort, all 32 rules are summarised: for example countRisters[5] = 3 prints
        // "No.6 リストアップ数=3" as a warning, and rules with zero hits are still listed as plain report
        // lines.
        if (!flagAbort){
            for(int i = 0; i < countRisters.length; i++){
                if (countRisters[i] > 0){
                    landReport.report(Reportable.WARNING, shpData.getFileName() + " No." + (i+1) + " リストアップ数=" + countRisters[i]);
                }else{
                    landReport.report(Reportable.REPORT, shpData.getFileName() + " No." + (i+1) + " リストアップ数=" + countRisters[i]);
                }
            }
        }else{
            landReport.report(Reportable.WARNING, "必要な属性がないので、検査を中断しました");
        }
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の子処理(その１−１−１)
    //----------------------------------------------------------------------
    private boolean process4(
            SHPRecord shpRecord,
            SHPData   shpData,
            HashSet   hsPref,
            HashSet   hsCity,
            int[]     countRisters,
            CheckInfo checkInfo1){
        LandReport landReport = appMediator.getLandReport();
        // The eight mix-ratio columns, used by rules 28 and 29.
        String[] mixColumnNames = {"第１混交歩合", "第２混交歩合", "第３混交歩合", "第４混交歩合",
                "第５混交歩合", "第６混交歩合", "第７混交歩合", "第８混交歩合"};
        String colName = "第２混交歩合";
        String colName1;
        int intValue1;
        int columnIndex1;
        int columnIndex2;

        //チェック処理
        colName1 = "施業方法区分";
        // Every column index is resolved again for each record; a negative index means the column
        // is missing, and returning false makes process3 stop the whole file. Rule 1 fires when
        // 第２混交歩合 is empty or 0 and 施業方法区分 is 2.
        columnIndex1 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
        if (columnIndex1 < 0 || columnIndex2 < 0){
            return false;
        }
        if (!shpRecord.hasAttributeValue(columnIndex1) || shpRecord.getAttributeInt(columnIndex1) == 0){
            if (shpRecord.hasAttributeValue(columnIndex2)){
                if (shpRecord.getAttributeInt(columnIndex2) == 2){
                    process5(1, "育成単層林で複数の樹種が設定されています", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        // Rules 2 and 3 check the pairing of 施業方法区分 = 2 with 複層林 = 1 from both sides: 施業方法区分 = 2
        // with 複層林 empty or not 1 gives rule 2, and 複層林 = 1 with 施業方法区分 empty or not 2 gives rule
        // 3.
        colName = "施業方法区分";
        int columnIndex3 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        columnIndex1 = ForestUtil.getColumnIndex(shpData, "複層林", landReport);
        if (columnIndex3 < 0 || columnIndex1 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex3)){
            if (shpRecord.getAttributeInt(columnIndex3) == 2){
                if (!shpRecord.hasAttributeValue(columnIndex1) || shpRecord.getAttributeInt(columnIndex1) != 1){
                    process5(2, "施業方法区分と複層林の組み合わせが不正です", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        colName = "複層林";
        int columnIndex4 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        colName1 = "施業方法区分";
        columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
        if (columnIndex4 < 0 || columnIndex2 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex4)){
            if (shpRecord.getAttributeInt(columnIndex4) == 1){
                if (!shpRecord.hasAttributeValue(columnIndex2) || shpRecord.getAttributeInt(columnIndex2) != 2){
                    process5(3, "施業方法区分と複層林の組み合わせが不正です", shpRecord, countRisters, checkInfo1);
                }
            }
        }

        // Rules 4 and 5 are presence checks only: any empty value is reported, whatever other
        // columns hold.
        colName = "収穫表地位";
        int columnIndex5 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex5 < 0){
            return false;
        }
        if (!shpRecord.hasAttributeValue(columnIndex5)){
            process5(4, "収穫表地位に値が設定されていません", shpRecord, countRisters, checkInfo1);
        }
        colName = "氏名";
        int columnIndex6 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex6 < 0){
            return false;
        }
        if (!shpRecord.hasAttributeValue(columnIndex6)){
            process5(5, "氏名に値が設定されていません", shpRecord, countRisters, checkInfo1);
        }
        // Rule 6 accepts a 住所 value whose integer is in either the prefecture set or the city set;
        // the message shows the raw string. An empty 住所 is not reported.
        colName = "住所";
        int columnIndex7 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex7 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex7)){
            intValue1 = shpRecord.getAttributeInt(columnIndex7);
            if (!hsPref.contains(new Integer(intValue1)) && !hsCity.contains(new Integer(intValue1))){
                process5(6, "住所の値が不正です(住所=" + shpRecord.getAttributeString(columnIndex7) + ")",
                         shpRecord, countRisters, checkInfo1);
            }
        }
        // Rule 7 accepts 市町村 only from the city set, so a prefecture code that passes rule 6 would
        // fail here.
        colName = "市町村";
        int columnIndex8 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex8 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex8)){
            intValue1 = shpRecord.getAttributeInt(columnIndex8);
            if (!hsCity.contains(new Integer(intValue1))){
                process5(7, "市町村の値が不正です(市町村=" + shpRecord.getAttributeString(columnIndex8) + ")",
                         shpRecord, countRisters, checkInfo1);
            }
        }
        // Rules 8 and 9 are presence checks on the two ownership-form columns.
        colName = "所有形態Ａ";
        int columnIndex9 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex9 < 0){
            return false;
        }
        if (!shpRecord.hasAttributeValue(columnIndex9)){
            process5(8, "所有形態Ａの値が設定されていません", shpRecord, countRisters, checkInfo1);
        }
        colName = "林地所有形態Ａ";
        int columnIndex10 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex10 < 0){
            return false;
        }
        if (!shpRecord.hasAttributeValue(columnIndex10)){
            process5(9, "林地所有形態Ａの値が設定されていません", shpRecord, countRisters, checkInfo1);
        }
        // stype, stype1 and the later stype2 to stype4 are parallel arrays: entry i of each names
        // a column for the same slot, 第(i+1).
        String[] stype = {
            "第１林種", "第２林種", "第３林種", "第４林種",
            "第５林種", "第６林種", "第７林種", "第８林種"
        };
        String[] stype1 = {
            "第１林齢", "第２林齢", "第３林齢", "第４林齢",
            "第５林齢", "第６林齢", "第７林齢", "第８林齢"
        };
        int columnIndex11;
        int columnIndex12;

        // Per slot, rules 10 and 14: 林種 1 or 2 must have a 林齢, any other 林種 must not have one;
        // empty slots are skipped. These rules can fire once per slot, so one record can add
        // several hits and a count can exceed the number of records.
        for(int i = 0; i < stype.length; i++){
            columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
            columnIndex12 = ForestUtil.getColumnIndex(shpData, stype1[i], landReport);
            if (columnIndex11 < 0 || columnIndex12 < 0){
                return false;
            }
            if (shpRecord.hasAttributeValue(columnIndex11)){
                intValue1 = shpRecord.getAttributeInt(columnIndex11);
                if (intValue1 == 林種_人工林 || intValue1 == 林種_天然林){
                    if (!shpRecord.hasAttributeValue(columnIndex12)){
                        process5(10, "人工林・天然林で林齢の設定がありません(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                    }
                }else{
                    if (shpRecord.hasAttributeValue(columnIndex12)){
                        process5(14, "人工林・天然林以外で林齢の設定は不正です(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                    }
                }
            }
        }
        String[] stype2 = {
            "第１樹種", "第２樹種", "第３樹種", "第４樹種",
            "第５樹種", "第６樹種", "第７樹種", "第８樹種"
        };
        int coniferous;

        // Rule 11: a slot whose 林種 is 2 and whose 樹種 code is 11 or 18 is reported, once per
        // matching slot.
        for(int i = 0; i < stype.length; i++){
            columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
            columnIndex12 = ForestUtil.getColumnIndex(shpData, stype2[i], landReport);
            if (columnIndex11 < 0 || columnIndex12 < 0){
                return false;
            }
            if (shpRecord.hasAttributeValue(columnIndex11)){
                if (shpRecord.getAttributeInt(columnIndex11) == 林種_天然林){
                    intValue1 = shpRecord.getAttributeInt(columnIndex12);
                    if (intValue1 == 11 || intValue1 == 18){
                        process5(11, "天然林のスギ・ヒノキは不正です(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                    }
                }
            }
        }
        // Rules 12 and 17 look at 普制別: value 2 requires some 伐採方法, value 1 requires 伐採方法 to be
        // exactly 1. Any other or empty 普制別 skips both.
        String colName3 = "普制別";
        columnIndex2 = ForestUtil.getColumnIndex(shpData, colName3, landReport);
        colName = "伐採方法";
        columnIndex1 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex2 < 0 || columnIndex1 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex2)){
            coniferous = shpRecord.getAttributeInt(columnIndex2);
            if (coniferous == 2){ //制限林
                if (!shpRecord.hasAttributeValue(columnIndex1)){
                    process5(12, "制限林で伐採方法の設定がありません", shpRecord, countRisters, checkInfo1);
                }
            }else if (coniferous == 1){ //普通林
                if (shpRecord.getAttributeInt(columnIndex1) != 1){
                    process5(17, "普制別と伐採方法の組み合わせが不正です", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        // Rule 18 runs regardless of 普制別, so a record with 普制別 = 2 and no 伐採方法 is reported under
        // both rule 12 and rule 18.
        if (!shpRecord.hasAttributeValue(columnIndex1)){
            process5(18, "伐採方法がNULL", shpRecord, countRisters, checkInfo1);
        }
        // Rule 13: per slot, 林種 1 with 樹種 present and equal to 81.
        for(int i = 0; i < stype.length; i++){
            columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
            columnIndex12 = ForestUtil.getColumnIndex(shpData, stype2[i], landReport);
            if (columnIndex11 < 0 || columnIndex12 < 0){
                return false;
            }
            if (shpRecord.hasAttributeValue(columnIndex11)){
                if (shpRecord.getAttributeInt(columnIndex11) == 林種_人工林 &&
                        shpRecord.hasAttributeValue(columnIndex12) && shpRecord.getAttributeInt(columnIndex12) == 81){
                    process5(13, "人工林でザツは不正です(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        String[] stype3 = {
            "第１樹冠疎密度", "第２樹冠疎密度", "第３樹冠疎密度", "第４樹冠疎密度",
            "第５樹冠疎密度", "第６樹冠疎密度", "第７樹冠疎密度", "第８樹冠疎密度"
        };

        // Rule 15 needs both 林種 and 樹冠疎密度 present; for 林種 1, 2 or 6 a density below 3 is reported
        // (for example 2 → hit, 3 → no hit).
        for(int i = 0; i < stype.length; i++){
            columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
            columnIndex12 = ForestUtil.getColumnIndex(shpData, stype3[i], landReport);
            if (columnIndex11 < 0 || columnIndex12 < 0){
                return false;
            }
            if (shpRecord.hasAttributeValue(columnIndex11) && shpRecord.hasAttributeValue(columnIndex12)){
                intValue1 = shpRecord.getAttributeInt(columnIndex11);
                if ((intValue1 == 林種_人工林 ||
                        intValue1 == 林種_天然林 ||
                        intValue1 == 林種_竹林)){
                    if (shpRecord.getAttributeInt(columnIndex12) < 3){
                        process5(15, "人工林・天然林・竹林で疎密度が３未満は不正です(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                    }
                }
            }
        }
        String[] stype4 = {
            "第１調査面積", "第２調査面積", "第３調査面積", "第４調査面積",
            "第５調査面積", "第６調査面積", "第７調査面積", "第８調査面積"
        };
        //　第１林種のみ検査する
        columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[0], landReport);
        // Rule 16 looks at slot 1 only: a filled 第１林種 with an empty 第１調査面積 is reported.
        columnIndex12 = ForestUtil.getColumnIndex(shpData, stype4[0], landReport);
        if (columnIndex11 < 0 || columnIndex12 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex11) && !shpRecord.hasAttributeValue(columnIndex12)){
            process5(16, "第１調査面積の値が不正です(" + stype[0] + ")", shpRecord, countRisters, checkInfo1);
        }
        // Rule 19: when 育成天然林 is 1, every slot whose 林種 is 1 is reported separately.
        colName = "育成天然林";
        int columnIndex20 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (columnIndex20 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex20) && shpRecord.getAttributeInt(columnIndex20) == 1){
            for(int i = 0; i < stype.length; i++){
                columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                if (shpRecord.hasAttributeValue(columnIndex11) && shpRecord.getAttributeInt(columnIndex11) == 1){
                    process5(19, "人工林で育成天然林は不正です(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        colName1 = "施業方法区分";
        colName = "複層林";
        // flag_fukuso is true only when 複層林 is present and equal to 1; rules 20 to 22 apply when
        // it is false, rules 23 to 26 and 28 when it is true.
        boolean flag_fukuso = false;
        columnIndex1 = ForestUtil.getColumnIndex(shpData, colName, landReport);
        if (shpRecord.hasAttributeValue(columnIndex1) && shpRecord.getAttributeInt(columnIndex1) == 1){
            flag_fukuso = true;
        }
        if (!flag_fukuso){
            // Rule 20 reports each slot with 林種 1 when 施業方法区分 is empty, 2 or 3.
            columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
            //施業方法区分が複層林施業、天然林施業もしくはNULL
            if (!shpRecord.hasAttributeValue(columnIndex2) || shpRecord.getAttributeInt(columnIndex2) == 2
                    || shpRecord.getAttributeInt(columnIndex2) == 3){
                for(int i = 0; i < stype.length; i++){
                    columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                    if (shpRecord.hasAttributeValue(columnIndex11)){
                        if (shpRecord.getAttributeInt(columnIndex11) == 林種_人工林){
                            process5(20, "単層林かつ人工林で施業方法区分が複層林施業もしくは天然林施業もしくはNULLは不正です("
                                        + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                        }
                    }
                }
            }

        }
        if (!flag_fukuso){
            // Rule 21 reports each slot with 林種 2 when 施業方法区分 is empty or 2.
            columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
            //施業方法区分が育成複層林もしくはNULL
            if (!shpRecord.hasAttributeValue(columnIndex2) || shpRecord.getAttributeInt(columnIndex2) == 2){
                for(int i = 0; i < stype.length; i++){
                    columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                    if (shpRecord.hasAttributeValue(columnIndex11)){
                        if (shpRecord.getAttributeInt(columnIndex11) == 林種_天然林){
                            process5(21, "単層林かつ天然林で施業方法区分が育成複層林もしくはNULLは不正です("
                                        + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                        }
                    }
                }
            }
        }
        if (!flag_fukuso){
            boolean isKnownSupplyMainMethod = true; //人工林、天然林が見つからない場合 true
            boolean isUnknownTreeType = false; //林種が人工林、天然林以外
            int unknwonTreeTypeIndex = -1;     //最初にみつかった林種が人工林、天然林以外の場合の第N林種の番号
            // Rule 22 needs 施業方法区分 to be 1, 2 or 3, then fires only if some filled slot is neither
            // 1 nor 2 and no filled slot is 1 or 2. Example: slots 6 and 3 → reported, naming 第１林種
            // as the first such slot; slots 6 and 1 → not reported. An empty or other 施業方法区分
            // leaves isUnknownTreeType false, so nothing is reported.
            columnIndex2 = ForestUtil.getColumnIndex(shpData, "施業方法区分", landReport);
            if (shpRecord.hasAttributeValue(columnIndex2)){
                int value = shpRecord.getAttributeInt(columnIndex2);
                if (value == 1 || value == 2 || value == 3){ //施業方法で単層林、複層林、天然林
                    for(int i = 0; i < stype.length; i++){
                        columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                        if (shpRecord.hasAttributeValue(columnIndex11)){
                            value = shpRecord.getAttributeInt(columnIndex11);
                            if (!(value == 林種_人工林 || value == 林種_天然林)){ //人工林、天然林以外がみつかった場合
                                isUnknownTreeType = true;
                                if (unknwonTreeTypeIndex == -1){
                                    unknwonTreeTypeIndex = i;
                                }
                            }else{
                                isKnownSupplyMainMethod = false;
                            }
                        }
                    }
                }
            }
            if (isUnknownTreeType && isKnownSupplyMainMethod){
                process5(22, "単層林かつ人工林、天然林以外で施業方法区分が単層林施業もしくは複層林施業もしく天然林施業は不正です("
                                + stype[unknwonTreeTypeIndex] + ")", shpRecord, countRisters, checkInfo1);
            }
        }
        if (flag_fukuso){
            colName = "第１林種";
            // Rule 23: 第１林種 = 1 and any later slot filled with anything, with 施業方法区分 empty or 3.
            columnIndex3 = ForestUtil.getColumnIndex(shpData, colName, landReport);
            if (shpRecord.hasAttributeValue(columnIndex3) && shpRecord.getAttributeInt(columnIndex3) == 1){
                boolean existOtherTreeType = false;
                for(int i = 1; i < stype.length; i++){ //第２林種以降
                    columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                    if (shpRecord.hasAttributeValue(columnIndex11)){
                        existOtherTreeType = true; //第２林種以降で１種類でも見つかれば true とする．
                        break;
                    }
                }
                if (existOtherTreeType){
                    columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
                    if (!shpRecord.hasAttributeValue(columnIndex2) || shpRecord.getAttributeInt(columnIndex2) == 3){ //施業方法区分が天然林施業もしくはNULL
                        process5(23, "複層林かつ第１林種が人工林で第２林種以降がNULL以外で施業方法区分が天然林施業もしくはNULLは不正です", shpRecord, countRisters, checkInfo1);
                    }
                }
            }
        }
        if (flag_fukuso){
            colName = "第１林種";
            // Rule 24 needs 第１林種 = 2 and, among slots 2 to 8, at least one 1 and at least one
            // value other than 1; for example slots 1 and 3 → checked, slots 1 and 1 → not.
            columnIndex3 = ForestUtil.getColumnIndex(shpData, colName, landReport);
            if (shpRecord.hasAttributeValue(columnIndex3) && shpRecord.getAttributeInt(columnIndex3) == 2){
                boolean findPlantatioon = false; //人工林がみつかった場合 true
                boolean findNatural = false;     //人工林以外がみつかった場合 true
                for(int i = 1; i < stype.length; i++){ //第２林種以降
                    columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                    if (shpRecord.hasAttributeValue(columnIndex11)){
                        if (shpRecord.getAttributeInt(columnIndex11) == 林種_人工林){
                            findPlantatioon = true;
                        }else{
                            findNatural = true;
                        }
                    }
                }
                if (findPlantatioon && findNatural){
                    columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
                    if (!shpRecord.hasAttributeValue(columnIndex2) || shpRecord.getAttributeInt(columnIndex2) == 3){ //施業方法区分が天然林施業もしくはNULL
                        process5(24, "複層林かつ第１林種が天然林で第２林種以降のいずれかが人工林で、その他の林種が人工林以外で施業方法区分が天然林施業もしくはNULLは不正です", shpRecord, countRisters, checkInfo1);
                    }
                }
            }
        }
        if (flag_fukuso){
            colName = "第１林種";
            // Rule 25: 第１林種 filled but not 1 or 2, some later slot equal to 1, and 施業方法区分 empty or
            // 3.
            columnIndex3 = ForestUtil.getColumnIndex(shpData, colName, landReport);
            if (shpRecord.hasAttributeValue(columnIndex3)){
                int value = shpRecord.getAttributeInt(columnIndex3);
                if (!(value == 1 || value == 2)){
                    boolean findPlantatioon = false; //人工林がみつかった場合 true
                    for(int i = 1; i < stype.length; i++){ //第２林種以降
                        columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                        if (shpRecord.hasAttributeValue(columnIndex11) && shpRecord.getAttributeInt(columnIndex11) == 1){
                            findPlantatioon = true;
                            break;
                        }
                    }
                    if (findPlantatioon){
                        columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
                        if (!shpRecord.hasAttributeValue(columnIndex2) || shpRecord.getAttributeInt(columnIndex2) == 3){ //施業方法区分が天然林施業もしくはNULL
                            process5(25, "複層林かつ第１林種が人工林、天然林以外で第２林種以降のいずれかが人工林で施業方法区分が天然林施業もしくはNULは不正です", shpRecord, countRisters, checkInfo1);
                        }
                    }
                }
            }
        }
        if (flag_fukuso){
            colName = "第１林種";
            // Rule 26: 第１林種 filled but not 1 or 2, and some later filled slot also not 1 or 2.
            // Unlike rules 23 to 25 it fires only when 施業方法区分 is present and is 1, 2 or 3; an
            // empty value is not reported.
            columnIndex3 = ForestUtil.getColumnIndex(shpData, colName, landReport);
            if (shpRecord.hasAttributeValue(columnIndex3)){
                int value = shpRecord.getAttributeInt(columnIndex3);
                if (!(value == 1 || value == 2)){
                    boolean findOtherUnknown = false;
                    for(int i = 1; i < stype.length; i++){ //第２林種以降
                        columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
                        if (shpRecord.hasAttributeValue(columnIndex11)){
                            value = shpRecord.getAttributeInt(columnIndex11);
                            if (!(value == 1 || value == 2)){
                                findOtherUnknown = true;
                                break;
                            }
                        }
                    }
                    if (findOtherUnknown){
                        columnIndex2 = ForestUtil.getColumnIndex(shpData, colName1, landReport);
                        if (shpRecord.hasAttributeValue(columnIndex2)){
                            value = shpRecord.getAttributeInt(columnIndex2);
                            if (value == 1 || value == 2 || value == 3){ //施業方法区分が単層林施業もしくは複層林施業もしくは天然林施業の場合
                                process5(26, "複層林かつ第１林種が人工林、天然林以外で第２林種以降のいずれかに人工林、天然林以外かつ、施業方法区分が単層林施業もしくは複層林施業もしく天然林施業は不正です", shpRecord, countRisters, checkInfo1);
                            }
                        }
                    }
                }
            }
        }
        // Rule 27 walks the 樹種 slots: 樹種 51 together with a 樹冠疎密度 of 3 or more in the same slot is
        // reported.
        for(int i = 0; i < stype2.length; i++){
            columnIndex11 = ForestUtil.getColumnIndex(shpData, stype2[i], landReport);
            if (shpRecord.hasAttributeValue(columnIndex11) &&
                    shpRecord.getAttributeInt(columnIndex11) == 51){
                columnIndex12 = ForestUtil.getColumnIndex(shpData, stype3[i], landReport);
                if (shpRecord.hasAttributeValue(columnIndex12) &&
                        shpRecord.getAttributeInt(columnIndex12) >= 3){
                    process5(27, "樹種が51で疎密度が3以上は不正です(" + stype2[i] + ")", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        if (flag_fukuso){
            // Rule 28, only when flag_fukuso is set: starting from 第２混交歩合, if every mix-ratio
            // column up to 第８ is empty or 0 the record is reported; 第１混交歩合 is not examined.
            boolean isFukusoNumbers = true;
            for(int i = 1; i < mixColumnNames.length; i++){
                columnIndex1 = ForestUtil.getColumnIndex(shpData, mixColumnNames[i], landReport);
                if (shpRecord.hasAttributeValue(columnIndex1) &&
                        shpRecord.getAttributeInt(columnIndex1) != 0){
                    isFukusoNumbers = false;
                    break;
                }
            }
            if (isFukusoNumbers){
                process5(28, "複層林で複数の樹種が設定されています", shpRecord, countRisters, checkInfo1);
            }
        }
        // Rule 29 sums all filled mix-ratio columns, with empty counting as 0, and requires
        // exactly 100: 60 + 30 = 90 is reported with 合計=90, 50 + 50 passes, and a record with all
        // eight empty sums to 0 and is reported.
        intValue1 = 0;
        for(int i = 0; i < mixColumnNames.length; i++){
            columnIndex1 = ForestUtil.getColumnIndex(shpData, mixColumnNames[i], landReport);
            if (shpRecord.hasAttributeValue(columnIndex1)){
                intValue1 += shpRecord.getAttributeInt(columnIndex1);
            }
        }
        if (intValue1 != 100){
            process5(29, "混交歩合の合計が不正です(合計=" + intValue1 + ")", shpRecord, countRisters, checkInfo1);
        }
        String colName5 = "所有形態Ａ";
        columnIndex9 = ForestUtil.getColumnIndex(shpData, colName5, landReport);
        String colName6 = "分収林";
        columnIndex2 = ForestUtil.getColumnIndex(shpData, colName6, landReport);
        if (columnIndex9 < 0 || columnIndex2 < 0){
            return false;
        }
        // Rule 30: an 所有形態Ａ string starting with I, N or P (indexOf equal to 0) requires 分収林 to be
        // 1 or 2; an empty 分収林 is reported under the same rule number.
        if (shpRecord.hasAttributeValue(columnIndex9)){
            String value = shpRecord.getAttributeString(columnIndex9);
            if (value.indexOf("I") == 0 || value.indexOf("N") == 0 || value.indexOf("P") == 0){ //分収林
                if (shpRecord.hasAttributeValue(columnIndex2)){ //分収林の値が設定されている場合
                    intValue1 = shpRecord.getAttributeInt(columnIndex2);
                    if (!(intValue1 == 1 || intValue1 == 2)){
                        process5(30, "所有形態Ａと分収林の組み合わせが不正です", shpRecord, countRisters, checkInfo1);
                    }
                }else{
                    process5(30, "所有形態Ａと分収林の組み合わせが不正です", shpRecord, countRisters, checkInfo1);
                }
            }
        }
        // Rule 31: for any slot whose 林種 is not 1, 2 or 6, a filled 樹冠疎密度 is reported.
        for(int i = 0; i < stype.length; i++){
            columnIndex11 = ForestUtil.getColumnIndex(shpData, stype[i], landReport);
            if (shpRecord.hasAttributeValue(columnIndex11)){
                intValue1 = shpRecord.getAttributeInt(columnIndex11);
                if (!(intValue1 == 林種_人工林 ||
                        intValue1 == 林種_天然林 ||
                        intValue1 == 林種_竹林)){
                    columnIndex12 = ForestUtil.getColumnIndex(shpData, stype3[i], landReport);
                    if (shpRecord.hasAttributeValue(columnIndex12)){
                        process5(31, "人工林・天然林・竹林以外で疎密度がNULL以外は不正です(" + stype[i] + ")", shpRecord, countRisters, checkInfo1);
                    }
                }
            }
        }
        // Rule 32: a present 共有者数 below 2 is reported; an empty value passes.
        String colName4 = "共有者数";
        columnIndex10 = ForestUtil.getColumnIndex(shpData, colName4, landReport);
        if (columnIndex10 < 0){
            return false;
        }
        if (shpRecord.hasAttributeValue(columnIndex10)){
            if (shpRecord.getAttributeInt(columnIndex10) < 2){
                process5(32, "共有者数が不正です", shpRecord, countRisters, checkInfo1);
            }
        }

        // True only means every required column was found; it says nothing about whether this
        // record produced findings.
        return true;
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の子処理(その１−１−３)
    //----------------------------------------------------------------------
    private void process5(int pattern, String msg, SHPRecord shpRecord, int[] countRisters, CheckInfo checkInfo1){
        // The record's first alive element is cast to SHPPolyline; its reference point places the
        // finding on the map and appears at the end of the message through Fmt.getCoord.
        SHPData shpData = shpRecord.getShpData();
        SHPPolyline shpElem = (SHPPolyline)shpRecord.getFirstAliveElem();
        Point3d point = shpElem.getReferPoint();
        String rinban;
        String syouban;
        // Incremented before use, so numbering in each file starts at 1 and follows the order in
        // which rules fire.
        consecutive++;
        // 林班 and 小班 are read by column name only to label the message.
        rinban    = shpRecord.getAttributeString("林班");
        syouban   = shpRecord.getAttributeString("小班");
        checkInfo1.addInfo(
                consecutive,
                shpData.getFileName() + " No." + pattern + " " + msg + " レコード番号=" + shpRecord.getRecordNumber() + " 林班=" + rinban + " 小班=" + syouban + " " + Fmt.getCoord(point, false),
                shpElem,
                point);
        // Only rule numbers 1 to 32 are counted; any other number is still recorded in checkInfo1
        // but does not change the per-file totals.
        if (pattern > 0 && pattern <= countRisters.length){
            countRisters[pattern-1]++;
        }
    }

    //----------------------------------------------------------------------
    // トリガーチェック用の子処理(その１−１−２)　県番号、市町村番号を取得
    //----------------------------------------------------------------------
    private HashSet createHashSet(String fileNamePath){
        LandReport landReport = appMediator.getLandReport();
        // A missing file gets a warning dialog and null; a CSV read failure also returns null,
        // which makes process2 end the whole run.
        File file = new File(fileNamePath);
        if (!file.exists()){
            appMediator.showWarningDialog(MENU_NAME, fileNamePath + "がありません");
            return null;
        }else{
            CSVData csvData = new CSVData();
            if (!csvData.readCsvFile(fileNamePath, file.getName(), landReport)){
                return null;
            }else{
                int rowCount = csvData.getRowCount();
                // The set holds Integer values, so the new Integer lookups in process4 match by
                // value.
                HashSet hashSet = new HashSet(rowCount);
                String str;
                // Row 0 is skipped as a header; only column 0 of each non-empty row is used, and
                // only values StringUtil.isIntegerNumber accepts. Duplicates collapse, e.g. rows
                // "code", "13", "", "abc", "13" give the set {13}.
                for(int i = 1; i < rowCount; i++){
                    if (csvData.getColumnCount(i) != 0){
                        str = csvData.getString(i, 0);
                        if (str != null && str.length() != 0 && StringUtil.isIntegerNumber(str)){
                            int intValue = StringUtil.parseInt(str);
                            hashSet.add(new Integer(intValue));
                        }
                    }
                }
                // The sorted array is used only to trace each code through Chk.wrt; the returned
                // set itself stays unordered and unchanged.
                Object[] objs = hashSet.toArray();
                if (objs != null){
                    Arrays.sort(objs);
                    for(int i = 0; i < objs.length; i++){
                        Chk.wrt("ForestQualityCheckAction::createHashSet " + file.getName() + " " + objs[i]);
                    }
                    return hashSet;
                }else{
                    return hashSet;
                }
            }
        }
    }
}
