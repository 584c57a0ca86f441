package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVTokenizer;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that keeps one dialog across invocations; its private helpers read the dialog
 * settings and share the per-run fields below, so it handles one run at a time.
 */
public class SHPMatchNameAction extends MeasurableAction {

    public static final String MENU_NAME = "シェープファイル属性追加";
    private static final String FIELD_OOAZACD = "OOAZACD";
    private static final String FIELD_KOAZACD = "KOAZACD";
    private static final String FIELD_TIBAN = "TIBAN";
    private static final String FIELD_EDABAN = "EDABAN";
    private static final String FIELD_KOBAN = "KOBAN";
    private static final String FIELD_TOUKIBO = "TOUKIBO";
    private static final String FIELD_SIMEI = "SIMEI";
    private static final String FIELD_TIMOKU = "TIMOKU";
    private static final String FIELD_MATCHING = "MATCHING";
    private static final String FIELD_ROWNUMBER = "ROWNUMBER";
    /**
     * DBF field type letters: 'C' is a character field and 'N' a numeric field, as in the dBase
     * table format that shapefile attributes use.
     */
    private static final char TYPE_SIMEI = 'C';
    private static final char TYPE_TIMOKU = 'N';
    private static final char TYPE_TOUKIBO = 'N';
    private static final char TYPE_MATCHING = 'N';
    private static final char TYPE_ROWNUMBER = 'N';
    /**
     * Widths of fields this action appends or widens; TOUKIBO is appended 10 wide with 2 decimals
     * and is never widened when it already exists.
     */
    private static final int LENGTH_MATCHING = 2;
    private static final int LENGTH_ROWNUMBER = 8;
    private static final int LENGTH_TOUKIBO = 10;
    private static final int DECIMAL_TOUKIBO = 2;
    /**
     * Stored in MATCHING for records that found no CSV row, beside the values 1 and 2 that name
     * the first or second CSV.
     */
    private static final int VALUE_MATCHING_FAIL = -1;
    /**
     * Initial capacity used for every HashMapMatch at every level of the lookup tree and for both
     * CheckInfo lists.
     */
    private static final int HASH_MAP_CAPACITY = 1000;
    /**
     * Position of the optional area key after the five key columns 0 to 4; key arrays have length
     * INDEX_AREA, or INDEX_AREA + 1 when area matching is on.
     */
    private static final int INDEX_AREA = 5;
    /**
     * Empty or null key values are replaced by this text everywhere keys are built, so an empty
     * code and a literal "0" fall on the same key and in the same district set.
     */
    private static final String BLANK_VALUE = "0";

    private AppMediator appMediator;
    private SHPMatchNameDialog shpMatchNameDialog;
    /**
     * Longest owner name and land-category text seen while building the tree; matchRecords resets
     * them, createHashMap grows them and matchShpRecords sizes SIMEI and TIMOKU from them, so the
     * tree has to be built before matching.
     */
    private int lengthName;
    private int lengthKind;
    /**
     * Lot-number prefixes from the third CSV, or null when none were loaded; a record whose main
     * lot number starts with any of them is left out of matching.
     */
    private String[] ignoreChiban;
    /**
     * Results of the latest getMatchData call: how many key levels matched, and the row index and
     * file name held by the map where the descent stopped; matchShpRecords resets them before each
     * record.
     */
    private int matchLevel;
    private int matchRowIndex;
    private String matchFileName;
    /**
     * Running numbers for the messages added to the checked and confirm lists, restarted at zero
     * by each matching pass.
     */
    private int consecutiveChecked;
    private int consecutiveConfirm;

    public SHPMatchNameAction(AppMediator app) {
        super(MENU_NAME + "...");
        appMediator = app;
    }

    /* (non Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        super.measureInitialize();
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープファイルが読み込まれていません");
            return;
        }
        // The first loaded shapefile whose DBF has all five key fields is the target; any other
        // loaded shapefile is left untouched.
        final SHPData shpData = getShpData(shpDataArray);
        if (shpData == null) {
            appMediator.showWarningDialog(MENU_NAME, "属性" + FIELD_OOAZACD + "," + FIELD_KOAZACD + ","
                    + FIELD_TIBAN + "," + FIELD_EDABAN + "," + FIELD_KOBAN + "を持つシェープデータがありません");
            return;
        }
        //DBFデータ 属性TOUKIBO有無
        boolean hasToukibo = shpData.getDbfData().hasFieldName(FIELD_TOUKIBO);

        LandFrame landFrame = appMediator.getLandFrame();
        // シェープファイル属性追加ダイアログ
        if (this.shpMatchNameDialog == null) {
            // The dialog is built, sized and centred only on first use; later runs re-initialize
            // the same instance with whether the target already has TOUKIBO.
            shpMatchNameDialog = new SHPMatchNameDialog(MENU_NAME, appMediator);
            shpMatchNameDialog.initialize(hasToukibo);
            shpMatchNameDialog.pack();
            shpMatchNameDialog.setLocationToCenter(landFrame);
        } else {
            shpMatchNameDialog.initialize(hasToukibo);
        }
        shpMatchNameDialog.show();
        // Closing the dialog without OK ends the action before any data is read or changed.
        if (!shpMatchNameDialog.isOK()) {
            return;
        }
        //報告パネルをポップ
        appMediator.popReportPanel();
        //ステータスバーをクリア
        appMediator.messageToStatusbar(null);
        // Everything after the dialog runs on a separate thread, and the dialog settings are read
        // from that thread during the run.
        spawn(shpData);
    }

    private void spawn(final SHPData shpDataTarget) {
        Runnable r = new Runnable() {
            public void run() {
                processWithMonitor(shpDataTarget);
            }
        };
        new Thread(r).start();
    }

    private void processWithMonitor(final SHPData shpDataTarget) {
        LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can put it back after success,
        // cancellation or a memory failure.
        Cursor currentCursor = landFrame.getCursor();
        //マウス・カーソルを砂時計にする
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            //モニターを生成し、表示する
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());
            processAndReport(shpDataTarget);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            //マウス・カーソルを元に戻す
            landFrame.setCursor(currentCursor);
            //「完了ボタン」有効フラグをオンにする
            measureProcessDone = true;
        }
    }

    /**
     * Runs the whole match, then hands the two lists to the mediator unless cancelled, and in
     * every case redraws, reports timing and memory figures, and closes the report section.
     */
    private void processAndReport(SHPData shpDataTarget) {
        Performance perf = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        //特定できなかったレコードの一覧
        CheckInfo infoChecked = new CheckInfo(HASH_MAP_CAPACITY);
        //マッチングしたレコードの一覧
        CheckInfo infoConfirm = new CheckInfo(HASH_MAP_CAPACITY);
        matchRecords(shpDataTarget, infoChecked, infoConfirm);
        // After a cancel the lists are not handed over, but the redraw below still runs because
        // attributes may already have been appended or changed.
        if (measureCanceled) {
            report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        } else {
            appMediator.setCheckInfoChecked(infoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(infoConfirm);
            // The panel of matched records is opened when there is at least one; the panel of
            // unmatched records only when nothing matched.
            if (infoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            } else if (infoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
        }
        appMediator.updateDraw();
        appMediator.draw2D();
        //統計情報を報告する
        perf.report(report);
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
        Chk.wrt("SHPMatchKindAction::process1 end");
    }

    private void matchRecords(SHPData shpDataTarget, CheckInfo infoChecked, CheckInfo infoConfirm) {
        // Reset here because createHashMap only ever raises them; without the reset a longer value
        // from an earlier run would keep the fields wide.
        lengthName = 0;
        lengthKind = 0;
        LandReport report = appMediator.getLandReport();
        //マッチング対象から除く地番の先頭文字列
        initIgnoreChiban();

        //大字コードのユニークリスト(シェープファイル)
        HashSet maj0 = new HashSet(100);
        //大字コードのユニークリスト(CSVファイル)
        HashSet maj1 = new HashSet(100);

        // 1. シェープファイルから大字コードのユニークリストを作成
        int shpMaj = shpDataTarget.getDbfData().getColumnIndex(FIELD_OOAZACD);
        // maj0 now holds every district code of the live records, with empty codes counted as "0";
        // readCsvPart0 uses it as the full shapefile set.
        listupShpMaj(shpDataTarget, shpMaj, maj0);

        CSVData csvData0 = null;
        CSVData csvData1 = null;

        // 2. 1枚目のCSVファイルをリードし、大字コードのユニークリストを作成
        String csvName0 = shpMatchNameDialog.getCsvName1();
        if (csvName0 != null && csvName0.length() > 0) {
            String fullPath0 = StringUtil.appendExtension(csvName0, "csv", true);
            // readCsvPart0 keeps only rows whose district code is in maj0 and adds every row's
            // code, kept or not, to maj1.
            csvData0 = readCsvPart0(new File(fullPath0), shpMatchNameDialog.getColumn1Maj(), maj0, maj1);
        }
        if (measureCanceled) {
            return;
        }
        // 3. 2枚目のCSVファイルをリードし、大字コードのユニークリストを作成
        String csvName1 = shpMatchNameDialog.getCsvName2();
        if (csvName1 != null && csvName1.length() > 0) {
            String fullPath1 = StringUtil.appendExtension(csvName1, "csv", true);
            csvData1 = readCsvPart0(new File(fullPath1), shpMatchNameDialog.getColumn2Maj(), maj0, maj1);
        }
        // Either CSV alone is enough; only when neither loads does the run stop here with a
        // warning.
        if (csvData0 == null && csvData1 == null) {
            appMediator.showWarningDialog(MENU_NAME, "両方のCSVファイルがリードできません");
            return;
        }
        if (measureCanceled) {
            return;
        }
        // 4. 1と2のユニークリストを統合
        if (csvData0 != null) {
            // Adds the district codes of the rows kept in each CSVData into maj1.
            listupCsvMaj(csvData0, shpMatchNameDialog.getColumn1Maj(), maj1);
        }
        if (csvData1 != null) {
            listupCsvMaj(csvData1, shpMatchNameDialog.getColumn2Maj(), maj1);
        }
        // 5. 両方のリストを突き合わせる
        listupUnmatchMaj(maj0, maj1);
        //大字コード→地目・所有者の対応を行うためのハッシュマップ
        HashMapMatch map = new HashMapMatch(HASH_MAP_CAPACITY, 0, null);

        // From here on maj0 holds only codes found in the shapefile but not in the CSVs, and maj1
        // only codes found in the CSVs but not in the shapefile, because listupUnmatchMaj removed
        // the shared codes from both; the later steps use them as exclusion sets.
        int cntElem0 = csvData0 != null ? csvData0.getRowCount() : 0;
        int cntElem1 = csvData1 != null ? csvData1.getRowCount() : 0;
        //地目・所有者の対応を行うための配列(CSVファイル)
        ArrayList aryCsv = new ArrayList(cntElem0 + cntElem1);

        // 6.ハッシュマップ作成 (1枚目のCSVファイル)
        if (csvData0 != null) {
            // Both files feed the same tree and the same aryCsv; the first file is inserted first,
            // so when a row of each file has an identical key path the first file's row is the one
            // kept.
            createHashMap(DataSetCsv.FIRST, csvData0, maj1, map, aryCsv);
        }
        // 7.ハッシュマップ作成 (2枚目のCSVファイル)
        if (csvData1 != null) {
            createHashMap(DataSetCsv.SECOND, csvData1, maj1, map, aryCsv);
        }

        // 8.地目・所有者処理のキャンセル判定
        if (measureCanceled) {
            return;
        }
        // 9. シェープファイルのマッチング処理
        matchShpRecords(shpDataTarget, map, maj0, infoChecked, infoConfirm);

        // The output files are written only after an uncancelled match, because they read the
        // matched flags that matching sets.
        if (measureCanceled) {
            return;
        }
        // 10. マッチング対象にならなかったCSVファイルの行
        if (csvData0 != null) {
            // Each output helper filters aryCsv by csvNumber, so passing true with csvData0 and
            // false with csvData1 keeps every row paired with the file it came from.
            saveYetRow0(true, aryCsv, csvData0);
            saveMatchFlag0(true, aryCsv, csvData0);
        }
        if (csvData1 != null) {
            saveYetRow0(false, aryCsv, csvData1);
            saveMatchFlag0(false, aryCsv, csvData1);
        }
        Chk.wrt("SHPMatchKindAction::process2 end");
    }

    /**
     * シェープファイルのマッチング処理を行う
     * @param shpDataTarget シェープファイルのデータ 
     * @param map 大字コード→地目・所有者の対応を行うためのハッシュマップ
     * @param hashMaj 大字コードのユニークリスト(シェープファイル)
     * @param infoChecked 特定できなかったレコードの一覧
     * @param infoConfirm マッチングしたレコードの一覧
     */
    private void matchShpRecords(SHPData shpDataTarget, HashMapMatch map, HashSet hashMaj,
            CheckInfo infoChecked, CheckInfo infoConfirm) {
        // Prepares the target fields, filters and sorts the live records, then matches each one;
        // the key field order here must equal the CSV column order in createHashMap so that tree
        // level n compares the same field on both sides.
        LandReport report = appMediator.getLandReport();
        // 9.1.大字,小字,本番,支番,子コード,課税地籍情報
        boolean needArea = shpMatchNameDialog.isMatchArea();
        int[] columns = needArea ? new int[INDEX_AREA + 1] : new int[INDEX_AREA];
        DBFData dbfData = shpDataTarget.getDbfData();
        columns[0] = dbfData.getColumnIndex(FIELD_OOAZACD); //大字コード
        columns[1] = dbfData.getColumnIndex(FIELD_KOAZACD); //小字コード
        columns[2] = dbfData.getColumnIndex(FIELD_TIBAN); //本番
        columns[3] = dbfData.getColumnIndex(FIELD_EDABAN); //支番
        columns[4] = dbfData.getColumnIndex(FIELD_KOBAN); //子番
        if (needArea) {
            columns[INDEX_AREA] = dbfData.getColumnIndex(FIELD_TOUKIBO); //登記簿面積
        }
        // Only live records are matched; a null array ends the method before any attribute is
        // appended.
        SHPRecord[] shpRec = shpDataTarget.getRecordArrayAlive();
        if (shpRec == null) {
            return;
        }

        // 9.2. 属性SIMEI(検出したレコード内の所有者)を追加
        int indexSimei = dbfData.getColumnIndex(FIELD_SIMEI);
        // An existing SIMEI field is widened to twice the longest owner name but never narrowed; a
        // missing one is appended with that width.
        if (indexSimei >= 0) {
            if (dbfData.getFieldLength(indexSimei) < lengthName * 2) {
                dbfData.setFieldLength(indexSimei, lengthName * 2);
            }
        } else {
            Chk.wrt("SHPMatchNameAction::process3 lengthName=" + lengthName);
            //属性[SIMEI]を追加
            shpDataTarget.appendAttribute(FIELD_SIMEI, TYPE_SIMEI, lengthName * 2, 0, null);
            // The index is looked up again after appending because appendAttribute does not return
            // it.
            indexSimei = dbfData.getColumnIndex(FIELD_SIMEI);
            report.report(Reportable.REPORT, "属性[" + FIELD_SIMEI + "]を追加しました");
        }

        // 9.2. 属性TIMOKU(検出したレコード内の地目コード)を追加
        int indexTimoku = dbfData.getColumnIndex(FIELD_TIMOKU);
        // TIMOKU follows the same widen-or-append rule as SIMEI, sized from twice the longest
        // land-category text.
        if (indexTimoku >= 0) {
            if (dbfData.getFieldLength(indexTimoku) < lengthKind * 2) {
                dbfData.setFieldLength(indexTimoku, lengthKind * 2);
            }
        } else {
            Chk.wrt("SHPMatchKindAction::process3 lengthKind=" + lengthKind);
            //属性[TIMOKU]を追加
            shpDataTarget.appendAttribute(FIELD_TIMOKU, TYPE_TIMOKU, lengthKind * 2, 0, null);
            indexTimoku = dbfData.getColumnIndex(FIELD_TIMOKU);
            report.report(Reportable.REPORT, "属性[" + FIELD_TIMOKU + "]を追加しました");
        }

        // 9.3. 属性TOUKIBO(検出したレコード内の登記簿面積)を追加
        int indexToukibo = dbfData.getColumnIndex(FIELD_TOUKIBO);
        // flgAppendToukibo records that TOUKIBO was created in this run, which decides below
        // whether the CSV area overwrites it unconditionally.
        boolean flgAppendToukibo = false;
        if (indexToukibo < 0) {
            //属性[TOUKIBO]を追加
            shpDataTarget.appendAttribute(FIELD_TOUKIBO, TYPE_TOUKIBO, LENGTH_TOUKIBO, DECIMAL_TOUKIBO, null);
            indexToukibo = dbfData.getColumnIndex(FIELD_TOUKIBO);
            flgAppendToukibo = true;
            report.report(Reportable.REPORT, "属性[" + FIELD_TOUKIBO + "]を追加しました");
        }

        // 9.4. 属性MATCHING(マッチングCSVチェック)を追加
        int indexMatching = dbfData.getColumnIndex(FIELD_MATCHING);
        if (indexMatching >= 0) {
            if (dbfData.getFieldLength(indexMatching) < LENGTH_MATCHING) {
                dbfData.setFieldLength(indexMatching, LENGTH_MATCHING);
            }
        } else {
            //属性[MATCHING]を追加
            shpDataTarget.appendAttribute(FIELD_MATCHING, TYPE_MATCHING, LENGTH_MATCHING, 0, null);
            indexMatching = dbfData.getColumnIndex(FIELD_MATCHING);
            report.report(Reportable.REPORT, "属性[" + FIELD_MATCHING + "]を追加しました");
        }

        // 9.5. 属性ROWNUMBER(行番号)を追加
        int indexRowNumber = dbfData.getColumnIndex(FIELD_ROWNUMBER);
        if (indexRowNumber >= 0) {
            if (dbfData.getFieldLength(indexRowNumber) < LENGTH_ROWNUMBER) {
                dbfData.setFieldLength(indexRowNumber, LENGTH_ROWNUMBER);
            }
        } else {
            shpDataTarget.appendAttribute(FIELD_ROWNUMBER, TYPE_ROWNUMBER, LENGTH_ROWNUMBER, 0, null);
            indexRowNumber = dbfData.getColumnIndex(FIELD_ROWNUMBER);
            report.report(Reportable.REPORT, "属性[" + FIELD_ROWNUMBER + "]を追加しました");
        }

        // 9.6.除外対象のレコードを除く
        boolean isIgnoreMinZero = shpMatchNameDialog.isIgnoreMinZero();
        // A record becomes a candidate only if its district code is not in hashMaj (the
        // shapefile-only codes), it is not excluded by the zero-subdistrict option, and its main
        // lot number does not start with an ignored prefix.
        ArrayList aryTarget = new ArrayList(shpRec.length);
        int cntIgnoreMinZero = 0;
        int cntChiBan = 0;
        this.measureString0 = "マッチング準備　" + shpDataTarget.getFileName();
        this.measureCountAll = shpRec.length;
        for (int i = 0; i < shpRec.length; i++) {
            this.measureCountCurrent = i;
            this.measureString1 = i + "/" + shpRec.length + " ";

            String value = shpRec[i].getAttributeString(columns[0]);
            if (value == null || value.length() == 0) {
                value = BLANK_VALUE;
            }
            // Records whose district code is absent from the CSVs are neither matched nor reported
            // in the checked list; only the district warnings of listupUnmatchMaj mention them.
            if (!hashMaj.contains(value)) {
                //小字番号が0ならスキップ
                boolean isSkipMinZero = false;
                // The zero-subdistrict count rises only when the option is on; the prefix count
                // rises independently, so one record can be counted in both but is dropped once.
                if (isIgnoreMinZero && isSkipMinZero(shpRec[i], columns[1])) {
                    cntIgnoreMinZero++;
                    isSkipMinZero = true;
                }
                //対象外の地番ならスキップ
                boolean isIgnoreChiban = isIgnoreChiban(shpRec[i], columns[2]);
                if (isIgnoreChiban) {
                    cntChiBan++;
                }
                if (!isSkipMinZero && !isIgnoreChiban) {
                    aryTarget.add(shpRec[i]);
                }
            }
        }
        //大字コード,小字番号,本番,枝番,子番のプライオリティに基づく配列を取得
        shpRec = getSortedRecord(aryTarget, columns, needArea);
        // Null means every record was filtered out, so no attribute value is written and the two
        // exclusion counts at the end are not reported.
        if (shpRec == null) {
            report.report(Reportable.WARNING, "シェープファイルにマッチング対象のレコードがありません");
            return;
        }
        // 9.7. 先頭属性の名前
        String nameAttr1 = dbfData.getFieldName(0);
        // Restarted per run so message numbering begins at 1 in sorted record order.
        this.consecutiveChecked = 0;
        this.consecutiveConfirm = 0;
        this.measureString0 = "マッチング　" + shpDataTarget.getFileName();
        this.measureCountAll = shpRec.length;
        for (int i = 0; i < shpRec.length; i++) {
            this.measureCountCurrent = i;
            this.measureString1 = i + "/" + shpRec.length + " ";
            // getMatchData writes these three fields while descending; without this reset a
            // failure message would show the previous record's depth and location.
            this.matchLevel = 0;
            this.matchRowIndex = 0;
            this.matchFileName = null;
            SHPElem elem = shpRec[i].getFirstAliveElem();
            // 9.8.1. 大字・小字・地番・枝番・子番指定(・課税地籍)から
            // 所有者・地目を取り出す
            DataSetCsv dataSet = getMatchData(shpRec[i], columns, 0, map);
            // The leaf is flagged matched, which the output files read later; several records can
            // reach the same leaf and all receive its values.
            if (dataSet != null) {
                dataSet.matched = true;
                // 9.8.2. 属性所有者・地目を格納
                shpRec[i].setAttributeMisc(indexSimei, dataSet.ownerName, report);
                shpRec[i].setAttributeMisc(indexTimoku, dataSet.kind, report);
                // Area is written always when TOUKIBO was appended in this run; when it already
                // existed and area is not a key, only an empty or zero value is filled; when area
                // is a key the existing value already matched the CSV key and is left alone.
                if (flgAppendToukibo) {
                    shpRec[i].setAttributeMisc(indexToukibo, dataSet.area, report);
                } else {
                    if (!needArea) {
                        String attrToukibo = shpRec[i].getAttributeString(indexToukibo);
                        if (attrToukibo == null || attrToukibo.length() == 0
                                || shpRec[i].getAttributeDouble(indexToukibo) == 0) {
                            shpRec[i].setAttributeMisc(indexToukibo, dataSet.area, report);
                        }
                    }
                }
                // 9.8.3. 属性マッチングチェックにマッチングCSV番号(1枚目は1、2枚目は2)格納
                shpRec[i].setAttributeInt(indexMatching, dataSet.csvNumber);
                // 9.8.4. 属性行番号に行番号を格納
                shpRec[i].setAttributeInt(indexRowNumber, dataSet.rowIndex + 1);
                // ROWNUMBER above holds rowIndex + 1, a 1-based position among the rows
                // readCsvPart0 kept, with the header at position 1; the first kept data row
                // therefore gets 2, and the confirm message quotes the same figure.
                if (infoConfirm != null) {
                    //重心座標を得る
                    Point3d center = shpRec[i].getBaryCenter();
                    this.consecutiveConfirm++;
                    String message = "(" + consecutiveConfirm + ") 所有者氏名と地目コードを設定 "
                            + dataSet.fileName + "の" + (dataSet.rowIndex + 1) + "行を参照";
                    infoConfirm.addInfo(message, elem, center);
                }
            } else {
                // A failed record gets MATCHING -1 and a null value for ROWNUMBER.
                shpRec[i].setAttributeInt(indexMatching, VALUE_MATCHING_FAIL);
                shpRec[i].setAttributeMisc(indexRowNumber, null, report);
                // 9.8.5. マッチング失敗をリストアップ
                if (infoChecked != null) {
                    //大字コード
                    String valueMaj = shpRec[i].getAttributeString(columns[0]);
                    //小字コード
                    String valueMin = shpRec[i].getAttributeString(columns[1]);
                    //本番
                    String valueSelf = shpRec[i].getAttributeString(columns[2]);
                    //支番
                    String valueBranch = shpRec[i].getAttributeString(columns[3]);
                    //子番
                    String valueChild = shpRec[i].getAttributeString(columns[4]);
                    //課税地籍
                    String valueArea = needArea ? shpRec[i].getAttributeString(columns[INDEX_AREA]) : null;
                    // The reason names every level that did match; with matchLevel 3 it lists
                    // district, subdistrict and main lot values, then まで一致, then the file and
                    // 1-based row of the map where the descent stopped.
                    String reason = "  ";
                    if (matchLevel != 0) {
                        for (int j = 0; j < matchLevel; j++) {
                            switch (j) {
                                case 0: //大字
                                    reason += " [大字="+valueMaj+"]";
                                    break;
                                case 1: //小字
                                    reason += "-[小字="+valueMin+"]";
                                    break;
                                case 2: //本番
                                    reason += "-[本番="+valueSelf+"]";
                                    break;
                                case 3: //枝番
                                    reason += "-[枝番="+valueBranch+"]";
                                    break;
                                case 4: //子番
                                    reason += "-[子番="+valueChild+"]";
                                    break;
                                case INDEX_AREA: //課税地籍
                                    reason += "-[課税地籍="+valueArea+"]";
                                    break;
                                default:
                                    break;
                            }
                        }
                        reason += "まで一致";
                        if (matchFileName != null) {
                            reason += " " + matchFileName + "の" + (matchRowIndex + 1) + "行あたり";
                        }
                    } else {
                        // Depth 0 means the district code itself failed: either the record's code
                        // is empty, or the top map has no such key.
                        if (valueMaj == null || valueMaj.length() == 0) {
                            reason += "大字コードの値が空白";
                        } else if (map.get(valueMaj) == null) {
                            reason += "[大字コード="+valueMaj+"]がCSVにありません";
                        }
                    }
                    //重心座標を得る
                    Point3d center = shpRec[i].getBaryCenter();
                    this.consecutiveChecked++;
                    String message = "(" + consecutiveChecked + ") 特定できなかったシェープ "
                        + "レコード番号=" + shpRec[i].getRecordNumber() + " "
                        + nameAttr1 + "=[" + shpRec[i].getAttributeString(0) + "] "
                        + "大字=[" + valueMaj + "] "
                        + "小字=[" + valueMin + "] "
                        + "本番=[" + valueSelf + "] "
                        + "枝番=[" + valueBranch + "] "
                        + "子番=[" + valueChild + "]"
                        + (needArea ? " 課税地籍=[" + valueArea + "]" : "")
                        + reason;
                    infoChecked.addInfo(message, elem, center);
                }
            }
            // Cancellation is checked once per record, after that record's attributes and list
            // entry are complete, so a cancelled run leaves earlier records written.
            if (measureCanceled) {
                return;
            }
        }
        // Both counts cover only records whose district code also occurs in the CSVs, since the
        // others were dropped before these tests.
        report.report(Reportable.REPORT,"小字コードが0で、マッチング対象外となったレコード数=" + cntIgnoreMinZero);
        report.report(Reportable.REPORT, "地番が「R」や「W」などで始まり、マッチング対象外となったレコード数=" + cntChiBan);
    }

    /**
     * 大字・小字・地番・枝番・子番(・課税地籍)のヒットデータを取得する
     * @param shpRecord シェープレコード
     * @param columns 大字・小字・地番・枝番・子番(・課税地籍)の属性のインデックス配列
     * @param level 開始レベル(Level0=大字,Level1=小字のように各レベルに対応) 
     * @param map ハッシュマップ
     * @return データ 見つからなかった場合はnull
     */
    private DataSetCsv getMatchData(SHPRecord shpRecord, int[] columns, int level, HashMapMatch map) {
        //レベルnの属性値
        String value = shpRecord.getAttributeString(columns[level]);
        // Each call reads the record's key field for this level and looks it up in the current
        // map; a hit increments matchLevel and descends into the child map, and at the last level
        // the hit is the DataSetCsv leaf. With five keys all found, matchLevel ends at 5 and the
        // leaf is returned.
        if (value == null || value.length() == 0) {
            value = BLANK_VALUE;
        }
        // The area key is normalised with parseDouble then Double.toString, the same steps
        // createHashMap uses, so differently written equal numbers give one key as long as
        // StringUtil.parseDouble reads them to the same double.
        if (level == INDEX_AREA) {
            value = Double.toString(StringUtil.parseDouble(value));
        }
        Object obj = map.get(value);
        // On a miss the location saved is that of the CSV row which first created this map, giving
        // an approximate place to look; a miss at level 0 saves row 0 and a null file name from
        // the top map.
        if (obj == null) { //見つからない
            //マッチング失敗したときに一致したレベルの行番号を保存    
            matchRowIndex = map.rowIndex;
            //マッチング失敗したときに一致したレベルのファイル名を保存
            matchFileName = map.fileName;
            return null;
        }
        //一致したレベルの数
        matchLevel++;
        if (level < columns.length - 1) { // まだ、もう次のレベルの子がある
            return getMatchData(shpRecord, columns, level + 1, (HashMapMatch) obj);
        } else { //一番末端まで来た(すべての属性で一致)
            return (DataSetCsv) obj;
        }
    }

    /**
     * ハッシュマップを作る(地目処理用)
     * @param csvNumber マッチングCSV 1=1枚目(課税),2=2枚目(非課税)
     * @param csvdata (元)CSVファイルのデータ
     * @param hashMaj ハッシュマップ 大字コードを登録したもの
     * @param map ハッシュマップ
     * @param aryCsv 地目・所有者の対応を行うための配列(CSVファイル)
     */
    private void createHashMap(int csvNumber, CSVData csvdata, HashSet hashMaj, HashMapMatch map, ArrayList aryCsv) {
        // Builds the tree for one CSV; FIRST or SECOND only decides which dialog columns are read,
        // and both files add to the same map and aryCsv.
        LandReport report = appMediator.getLandReport();
        boolean needArea = shpMatchNameDialog.isMatchArea();
        int[] columns = needArea ? new int[INDEX_AREA + 1] : new int[INDEX_AREA];
        int colNames = 0;
        int colKind = 0;
        int colArea = 0;
        //キーとなる大字・小字・本番・枝番・子番・課税地籍と、所有者・地目コードのカラム
        if (csvNumber == DataSetCsv.FIRST) {
            columns[0] = shpMatchNameDialog.getColumn1Maj();
            columns[1] = shpMatchNameDialog.getColumn1Min();
            columns[2] = shpMatchNameDialog.getColumn1Self();
            columns[3] = shpMatchNameDialog.getColumn1Branch();
            columns[4] = shpMatchNameDialog.getColumn1Child();
            if (needArea) {
                columns[INDEX_AREA] = shpMatchNameDialog.getColumn1Area(); //課税地籍
            }
            colNames = shpMatchNameDialog.getColumn1Name(); //所有者
            colKind = shpMatchNameDialog.getColumn1Kind(); //地目コード
            // The area column is read even when area is not a key, because every leaf stores an
            // area for TOUKIBO.
            colArea = shpMatchNameDialog.getColumn1Area(); //課税地籍
        } else {
            columns[0] = shpMatchNameDialog.getColumn2Maj();
            columns[1] = shpMatchNameDialog.getColumn2Min();
            columns[2] = shpMatchNameDialog.getColumn2Self();
            columns[3] = shpMatchNameDialog.getColumn2Branch();
            columns[4] = shpMatchNameDialog.getColumn2Child();
            if (needArea) {
                columns[INDEX_AREA] = shpMatchNameDialog.getColumn2Area(); //課税地籍
            }
            colNames = shpMatchNameDialog.getColumn2Name(); //所有者
            colKind = shpMatchNameDialog.getColumn2Kind(); //地目コード
            colArea = shpMatchNameDialog.getColumn2Area(); //課税地籍
        }
        int rowCount = csvdata.getRowCount();
        this.measureString0 = "検索構造作成　" + csvdata.getFileName();
        this.measureCountAll = rowCount;
        // Row 0 is the header and is skipped; i indexes the rows readCsvPart0 kept, not lines of
        // the original file.
        for (int i = 1; i < rowCount; i++) {
            this.measureString1 = i + "/" + rowCount + " ";
            this.measureCountCurrent = i;
            int csvmaj = columns[0];
            String value = csvdata.getString(i, csvmaj);
            if (value == null || value.length() == 0) {
                value = BLANK_VALUE;
            }
            // hashMaj is maj1 after reduction, the codes found only in the CSVs, and rows with
            // those codes get no path in the tree.
            if (hashMaj.contains(value)) {
                continue;
            }
            boolean result = createHashMap(i, columns, colNames, colKind, colArea, 0, csvdata, csvNumber, needArea, map, aryCsv);
            // false means owner and kind were both empty; that row gets no leaf, although the maps
            // along its key path were already created, so a record following that path fails at
            // the last level.
            if (!result) {
                String warningMessage = csvdata.getFileName() + "の" + (i + 1) + "行で所有者氏名と地目コードの両方が入力されていません";
                report.report(Reportable.WARNING, warningMessage);
            }
        }
        Chk.wrt("SHPMatchNameAction::createHashMap end csvNumber="+csvNumber);
    }

    /**
     * ハッシュマップを作る再帰処理
     * @param rowIndex 行番号
     * @param columns 元CSVの大字,小字,本番,枝番,子番,課税地籍のカラム
     * @param colNames  元CSVの所有者
     * @param colKind 元CSVの地目コード
     * @param colArea 元CSVの課税地籍
     * @param level 階層
     * @param csvdata (元)CSVファイルのデータ
     * @param csvNumber マッチングCSV 1=1枚目(課税),2=2枚目(非課税)
     * @param needArea 課税地籍が必要なとき true
     * @param map ハッシュマップ
     * @param aryCsv 地目・所有者の対応を行うための配列(CSVファイル)
     * @return 所有者と地目のどちらかが設定されていれば true
     */
    private boolean createHashMap(int rowIndex, int[] columns, int colNames, int colKind, int colArea, int level,
            CSVData csvdata, int csvNumber, boolean needArea, HashMapMatch map, ArrayList aryCsv) {
        // Descends one level per call, creating any missing child map tagged with this row's index
        // and file name, and at the last level stores a DataSetCsv leaf unless one exists.
        String key = null;
        //行の列数が足りない場合は空欄として扱う
        int colLength = csvdata.getColumnCount(rowIndex);
        // A row with too few cells for a key column is treated as having an empty key there, which
        // becomes "0".
        if (columns[level] < colLength) {
            key = csvdata.getString(rowIndex, columns[level]);
        } else {
            Chk.wrt("SHPMatchNameAction::createHashMap least colmun count");
        }
        if (key == null || key.length() == 0) {
            key = BLANK_VALUE;
        }
        if (level == INDEX_AREA) {
            key = Double.toString(StringUtil.parseDouble(key));
        }
        // Levels 0 to length - 2 hold HashMapMatch children and the last level holds leaves, so
        // the tree is five or six levels deep depending on needArea.
        if (level < columns.length - 1) { // まだ、もう次のレベルの子がある
            HashMapMatch hashMatch = (HashMapMatch) map.get(key);
            if (hashMatch == null) {
                hashMatch = new HashMapMatch(HASH_MAP_CAPACITY, rowIndex, csvdata.getFileName());
                map.put(key, hashMatch);
            }
            return createHashMap(rowIndex, columns, colNames, colKind, colArea, level + 1, csvdata, csvNumber, needArea, hashMatch, aryCsv);
        } else {
            //すべてのカラムでデータが設定済み 所有者か地目が設定されていることが条件
            String name = StringUtil.removeLastSpace(StringUtil.removeLastFullSpace(csvdata.getString(rowIndex, colNames)));
            // After the StringUtil trimming an empty name counts as missing, the same as a null
            // cell.
            if (name != null && name.length() == 0) {
                name = null;
            }
            if (name != null) {
                int len = name.length();
                // lengthName and lengthKind take the longest value of every row that reaches this
                // level, including rows whose leaf is then found to exist already.
                if (len > lengthName) {
                    lengthName = len;
                }
            }
            String kind = csvdata.getString(rowIndex, colKind);
            if (kind != null && kind.length() == 0) {
                kind = null;
            }
            if (kind != null) {
                int len = kind.length();
                if (len > lengthKind) {
                    lengthKind = len;
                }
            }
            if (name == null && kind == null) {
                return false;
            }
            // If a leaf already exists for this key path the row is dropped without a warning and
            // never enters aryCsv, so it appears in neither output file; the first inserted row
            // wins.
            DataSetCsv data = (DataSetCsv) map.get(key);
            if (data == null) {
                // The stored area text goes through the same parseDouble and Double.toString steps
                // as area keys.
                String area = Double.toString(StringUtil.parseDouble(csvdata.getString(rowIndex, colArea)));
                data = new DataSetCsv(rowIndex, name, kind, csvdata.getFileName(), csvNumber, area);
                map.put(key, data);
                aryCsv.add(data);
            }
            return true;
        }
    }

    /**
     * ハッシュマップの内容をデバッグ出力する
     * @param map ハッシュマップ
     * @param columns 元CSVの大字,小字,本番,枝番,子番,課税地籍のカラム
     * @param csvdata 元のCSVファイルのデータ
     * @param level 階層
     */
    private void chkWrtHashMap(HashMapMatch map, int[] columns, CSVData csvdata, int level) {
        // Writes the tree to the debug log with one more tab per level, printing keys at inner
        // levels and key, row index, owner and kind at leaves; columns must have the length used
        // when the tree was built, or the leaf level would be cast wrongly.
        Object[] objects = map.entrySet().toArray();
        String indent = "\t";
        for (int i = 0; i < level; i++) {
            indent += "\t";
        }
        if (level < columns.length - 1) { // まだ、もう次のレベルの子がある
            for (int i = 0; i < objects.length; i++) {
                Map.Entry entry = (Map.Entry) objects[i];
                Chk.wrt(indent + "[" + entry.getKey() + "]");
                chkWrtHashMap((HashMapMatch) entry.getValue(), columns, csvdata, level + 1);
            }
        } else {
            for (int i = 0; i < objects.length; i++) {
                Map.Entry entry = (Map.Entry) objects[i];
                DataSetCsv data = (DataSetCsv) entry.getValue();
                Chk.wrt(indent + entry.getKey() + " " + data.rowIndex + " [" + data.ownerName + "] [" + data.kind + "]");
            }
        }
    }

    /**
     * CSVデータを生成する
     * @param fullName 読み込みファイル名（フルパス)
     * @return CSVデータ
     */
    private CSVData createCsvData(String fullName) {
        // Reads a whole CSV through CSVData without the district filtering of readCsvPart0;
        // returns null when reading fails or the file has no rows, showing a warning only in the
        // second case.
        this.measureString0 = "リード " + fullName;
        this.measureCountAll = 1;
        this.measureCountCurrent = 0;
        LandReport report = appMediator.getLandReport();
        File file = new File(fullName);
        CSVData csvData = new CSVData();
        boolean result = csvData.readCsvFile(file.getAbsolutePath(), file.getName(), report);
        if (!result) {
            return null;
        }
        int rowCount = csvData.getRowCount();
        if (rowCount == 0) {
            appMediator.showWarningDialog(MENU_NAME, fullName + "にはデータがありません");
            return null;
        }
        return csvData;
    }

    /**
     * 対象外の地番の先頭文字列を変数ignoreChibanにセットする
     */
    private void initIgnoreChiban() {
        // ignoreChiban is cleared first, so a run with no third file, a missing file or one
        // without data ignores no lot numbers even if an earlier run loaded some.
        LandReport report = appMediator.getLandReport();
        ignoreChiban = null;
        String csvFileName = shpMatchNameDialog.getCsvName3();
        if (csvFileName == null || csvFileName.length() == 0) {
            return;
        }
        File fileIgnoreChiban = new File(csvFileName);
        if (!fileIgnoreChiban.exists()) {
            report.report(Reportable.WARNING, fileIgnoreChiban.getAbsolutePath() + "がありません");
            return;
        }
        CSVData csvData = new CSVData();
        boolean result = csvData.readCsvFile(fileIgnoreChiban.getAbsolutePath(), fileIgnoreChiban.getName(), report);
        if (!result) {
            return;
        }
        int rowCount = csvData.getRowCount();
        // Row 0 is a header, so fewer than two rows means there are no prefixes.
        if (rowCount < 2) {
            appMediator.showWarningDialog(MENU_NAME, csvFileName + "にはデータがありません");
            return;
        }
        ArrayList aryChiban2 = new ArrayList(rowCount);
        // Only column 0 of each data row is read, and empty cells are skipped; the list is warned
        // about if nothing remains.
        for (int i = 1; i < rowCount; i++) {
            String chiban2 = csvData.getString(i, 0);
            if (chiban2 != null && chiban2.length() > 0) {
                aryChiban2.add(chiban2);
            }
        }
        if (aryChiban2.size() == 0) {
            appMediator.showWarningDialog(MENU_NAME, csvFileName + "にはデータがありません");
            return;
        }
        Object[] objChiban2 = aryChiban2.toArray();
        ignoreChiban = new String[objChiban2.length];
        System.arraycopy(objChiban2, 0, ignoreChiban, 0, objChiban2.length);
        StringBuffer sb = new StringBuffer("対象外の地番の先頭文字列 = ");
        for (int i = 0; i < ignoreChiban.length; i++) {
            sb.append(ignoreChiban[i] + ", ");
        }
        report.report(Reportable.REPORT, sb.toString());
    }

    /**
     * シェープファイルデータ配列の中から、大字コード・小字コード・本番・枝番・子番
     * 属性を持つシェープファイルを取得する
     * @param shapeData シェープファイルデータ配列
     * @return シェープファイルデータ配列の中から、大字コード・小字コード・本番・枝番・子番
     * 属性を持つシェープファイル 見つからなかった場合は null
     */
    private final SHPData getShpData(SHPData[] shapeData) {
        if (shapeData == null) {
            return null;
        }
        // Array order decides the target when several shapefiles have all five fields.
        for (int i = 0; i < shapeData.length; i++) {
            DBFData dbfData = shapeData[i].getDbfData();
            boolean find0 = dbfData.hasFieldName(FIELD_OOAZACD);
            boolean find1 = dbfData.hasFieldName(FIELD_KOAZACD);
            boolean find2 = dbfData.hasFieldName(FIELD_TIBAN);
            boolean find3 = dbfData.hasFieldName(FIELD_EDABAN);
            boolean find4 = dbfData.hasFieldName(FIELD_KOBAN);
            if (find0 && find1 && find2 && find3 && find4) {
                return shapeData[i];
            }
        }
        return null;
    }

    /**
     * CSVファイルで所有者氏名と地目コードが取得できなかった行を報告する
     * @param aryCsv 所有者氏名と地目コードが設定されたCSVファイルのレコード配列
     */
    private void reportYetRow(ArrayList aryCsv) {
        // Lists every leaf whose matched flag is still false, numbering them from 1; rows dropped
        // as duplicates or for empty owner and kind are not leaves and so never appear.
        LandReport report = appMediator.getLandReport();
        int size = aryCsv.size();
        if (size == 0) {
            return;
        }
        Chk.wrt("SHPMatchKindAction::reportYetRow start size="+size);
        Object[] objCsv = aryCsv.toArray();
        report.report(Reportable.REPORT, "CSVファイルで参照されなかった行...");
        int count = 0;
        this.measureString0 = "レポート";
        this.measureCountAll = size;
        for (int i = 0; i < size; i++) {
            this.measureCountCurrent = i;
            this.measureString1 = i + "/" + size + " ";
            DataSetCsv dataSet = (DataSetCsv) objCsv[i];
            if (!dataSet.matched) {
                count++;
                report.report(Reportable.REPORT, "(" + count  + ")\t" + dataSet.fileName + "\t" + (dataSet.rowIndex + 1) + "行");
            }
        }
        report.report(Reportable.REPORT, "CSVファイルで参照されなかった行の数=" + count);
        Chk.wrt("SHPMatchKindAction::reportYetRow start");
    }

    /**
     * 所有者氏名と地目コードが設定されなかったレコードを
     * ファイルに保存する
     * @param isFile1 1枚目のCSVか、その場合trueを渡す
     * @param aryCsv ArratList formatedFile
     * @param csvData 元のCSVData 
     */
    private void saveYetRow0(boolean isFile1, ArrayList aryCsv, CSVData csvData) {
        // The output path is dialog name 4 for the first CSV or 5 for the second; an empty name
        // means no file is written.
        LandReport report = appMediator.getLandReport();
        //保存ファイル名を得る
        String fileName;
        if (isFile1) {
            fileName = shpMatchNameDialog.getCsvName4();
        } else {
            fileName = shpMatchNameDialog.getCsvName5();
        }
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        try {
            // The stream chain is closed after saveYetRow1 returns, which flushes the buffered
            // lines to the file.
            FileOutputStream fos = new FileOutputStream(fileName); // FileOutputStream
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream out = new PrintStream(bos);
            saveYetRow1(isFile1, aryCsv, csvData, fileName, out);
            out.close();
            report.report(Reportable.REPORT, fileName + "を保存しました");
        } catch (FileNotFoundException e) {
            report.report(Reportable.WARNING, fileName + "を開くことができません");
        } catch (IOException e) {
            report.report(Reportable.WARNING, fileName + "の書き出しで何らかの問題が発生しました");
        }
    }

    /**
     * 所有者氏名と地目コードが設定されなかったレコードを
     * ファイルに保存する
     * @param isFile1 1枚目のCSVか、その場合trueを渡す
     * @param aryCsv ArratList formatedFile
     * @param csvData 元のCSVData 
     * @param fileName ファイル名
     * @param out PrintSream
     */
    private void saveYetRow1(boolean isFile1,
            ArrayList aryCsv, CSVData csvData, String fileName, PrintStream out) {
        // Writes a header of 行番号 followed by the source header cells, then one line per unmatched
        // leaf of this file: its 1-based row number and all of its original cells joined by commas
        // without quoting.
        LandReport report = appMediator.getLandReport();
        //表題行を出力する
        String value;
        out.print("行番号");
        int colLength = csvData.getColumnCount(0);
        for (int i = 0; i < colLength; i++) {
            value = csvData.getString(0 , i);
            if (value == null) {
                value = "";
            }
            out.print("," + value);
        }
        out.println();
        int size = aryCsv.size();
        // With no leaves only the header line is written and neither count is reported.
        if (size == 0) {
            return;
        }
        Chk.wrt("SHPMatchKindAction::saveYetRow1 size=" + size);
        Object[] objCsv = aryCsv.toArray();
        int countMatch = 0;
        int countYet = 0;
        this.measureString0 = "保存 " + fileName;
        this.measureCountAll = size;
        for (int i = 0; i < size; i++) {
            this.measureCountCurrent = i;
            this.measureString1 = i + "/" + size + " ";
            DataSetCsv dataSet = (DataSetCsv) objCsv[i];
            // aryCsv mixes both files' leaves, so csvNumber selects the ones from the file being
            // written.
            if (isFile1 ? (dataSet.csvNumber == DataSetCsv.FIRST) : (dataSet.csvNumber == DataSetCsv.SECOND)) {
                if (!dataSet.matched) {
                    out.print(dataSet.rowIndex + 1);
                    // The cell count is taken per row, so a short row produces a shorter line.
                    colLength = csvData.getColumnCount(dataSet.rowIndex);
                    for (int j = 0; j < colLength; j++) {
                        value = csvData.getString(dataSet.rowIndex, j);
                        if (value == null) {
                            value = "";
                        }
                        out.print("," + value);
                    }
                    out.println();
                    countYet++;
                } else {
                    countMatch++;
                }
            }
        }
        if (isFile1) {
            report.report(Reportable.REPORT, "課税CSVファイルで参照されなかった行の数=" + countYet);
        } else {
            report.report(Reportable.REPORT, "非課税CSVファイルで参照されなかった行の数=" + countYet);
        }
        Chk.wrt("SHPMatchKindAction::saveYetRow1 tax="+isFile1+" countMatch=" + countMatch);
        Chk.wrt("SHPMatchKindAction::saveYetRow1 tax="+isFile1+" countYet=" + countYet);
    }

    /**
     * マッチングフラグファイルをセーブする
     * @param isFile1 1枚目のCSVか、その場合trueを渡す
     * @param aryCsv ArratList formatedFile
     * @param csvData 元のCSVData 
     */
    private void saveMatchFlag0(boolean isFile1, ArrayList aryCsv, CSVData csvData) {
        // The output path is dialog name 6 for the first CSV or 7 for the second; an empty name
        // means no file is written.
        LandReport report = appMediator.getLandReport();
        //保存ファイル名を得る
        String fileName;
        if (isFile1) {
            fileName = shpMatchNameDialog.getCsvName6();
        } else {
            fileName = shpMatchNameDialog.getCsvName7();
        }
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(fileName); // FileOutputStream
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            PrintStream out = new PrintStream(bos);
            saveMatchFlag1(isFile1, aryCsv, csvData, fileName, out);
            out.close();
            report.report(Reportable.REPORT, fileName + "を保存しました");
        } catch (FileNotFoundException e) {
            report.report(Reportable.WARNING, fileName + "を開くことができません");
        } catch (IOException e) {
            report.report(Reportable.WARNING, fileName + "の書き出しで何らかの問題が発生しました");
        }
    }

    /**
     * CSVファイルの各行に行番号とマッチしたかどうかのフラグを付けて
     * ファイルに保存する
     * @param isFile1 1枚目のCSVか、その場合trueを渡す
     * @param aryCsv ArratList formatedFile
     * @param csvData 元のCSVData 
     * @param fileName ファイル名
     * @param out PrintSream
     */
    private void saveMatchFlag1(boolean isFile1, 
            ArrayList aryCsv, CSVData csvData, String fileName, PrintStream out) {
        // Each header cell is followed by a comma and the header ends with 行番号,マッチ; each leaf of
        // this file is written the same way, ending with its 1-based row number and then 1 if
        // matched or an empty cell otherwise, e.g. cells a,b at index 3 matched give a,b,4,1.
        LandReport report = appMediator.getLandReport();
        //表題行を出力する 最後に 行番号 と マッチ の列を追加
        String value;
        int colLength = csvData.getColumnCount(0);
        for (int i = 0; i < colLength; i++) {
            value = csvData.getString(0 , i);
            if (value == null) {
                value = "";
            }
            out.print(value + ",");
        }
        out.println("行番号,マッチ");
        int size = aryCsv.size();
        if (size == 0) {
            return;
        }
        Chk.wrt("SHPMatchKindAction::saveMatchFlag1 size=" + size);
        Object[] objCsv = aryCsv.toArray();
        int countMatch = 0;
        int countYet = 0;
        this.measureString0 = "保存 " + fileName;
        this.measureCountAll = size;
        for (int i = 0; i < size; i++) {
            this.measureCountCurrent = i;
            this.measureString1 = i + "/" + size + " ";
            DataSetCsv dataSet = (DataSetCsv) objCsv[i];
            //このCSVファイルの行だけを出力する
            if (isFile1 ? (dataSet.csvNumber != DataSetCsv.FIRST) : (dataSet.csvNumber != DataSetCsv.SECOND)) {
                continue;
            }
            colLength = csvData.getColumnCount(dataSet.rowIndex);
            for (int j = 0; j < colLength; j++) {
                value = csvData.getString(dataSet.rowIndex, j);
                if (value == null) {
                    value = "";
                }
                out.print(value + ",");
            }
            out.print((dataSet.rowIndex + 1) + ",");
            if (dataSet.matched) {
                out.println("1");
                countMatch++;
            } else {
                out.println();
                countYet++;
            }
        }
        if (isFile1) { //1枚目
            report.report(Reportable.REPORT, "課税CSVファイルでマッチした行の数=" + countMatch);
            report.report(Reportable.REPORT, "課税CSVファイルでマッチしなかった行の数=" + countYet);
        } else { //2枚目
            report.report(Reportable.REPORT, "非課税CSVファイルでマッチした行の数=" + countMatch);
            report.report(Reportable.REPORT, "非課税CSVファイルでマッチしなかった行の数=" + countYet);
        }
        Chk.wrt("SHPMatchKindAction::saveMatchFlag1 tax="+isFile1+" countMatch=" + countMatch);
        Chk.wrt("SHPMatchKindAction::saveMatchFlag1 tax="+isFile1+" countYet=" + countYet);
    }

    /**
     * 大字コードをCSVから読み込んでユニークなリストを作る
     * @param csvdata csvdata CSVデータ
     * @param csvMaj csvMaj 大字のカラム
     * @param hashMaj リストを入れるハッシュマップ
     */
    private void listupCsvMaj(CSVData csvdata, int csvMaj, HashSet hashMaj) {
        // Starts at row 1 to skip the header, and adds empty codes as "0".
        int rowCount = csvdata.getRowCount();
        for (int i = 1; i < rowCount; i++) {
            String value = csvdata.getString(i, csvMaj);
            if (value == null || value.length() == 0) {
                value = BLANK_VALUE;
            }
            // 4.1 大字コードをユニークなリストに入れる
            hashMaj.add(value);
        }
    }

    /**
     * 大字コードをシェープファイル(全レコード)から読み込んでユニークなリストを作る
     * @param shpdata シェープファイルデータ
     * @param iOOAZACD シェープファイル定数 大字コードのカラムインデックス
     * @param hashMaj 大字コードのユニークリスト(シェープファイル)
     */
    private void listupShpMaj(SHPData shpdata, int iOOAZACD, HashSet hashMaj) {
        // Reads every live record; when there are none the set stays empty.
        SHPRecord[] shpRec = shpdata.getRecordArrayAlive();
        if (shpRec == null) {
            return;
        }

        for (int i = 0; i < shpRec.length; i++) {
            // 1.1 大字コードを取得
            String value = shpRec[i].getAttributeString(iOOAZACD);
            if (value == null || value.length() == 0) {
                value = BLANK_VALUE;
            }
            // 1.2 大字コードをユニークなリストに入れる
            hashMaj.add(value);
        }
    }

    /**
     * 大字コードの両方のリストを突き合わせて、他方にしかないものを取り出す
     * @param hashMaj 大字コードのユニークリスト(シェープファイル)
     * @param csvMaj 大字コードのユニークリスト(CSVファイル)
     */
    private void listupUnmatchMaj(HashSet hashMaj, HashSet csvMaj) {
        // Shared codes are reported and removed from both sets in place, leaving each set with
        // only the codes the other lacks; matchRecords relies on this reduction when it uses the
        // sets as exclusion lists.
        LandReport report = appMediator.getLandReport();
        //両方にある大字コードを取り除く
        if (!hashMaj.isEmpty() && !csvMaj.isEmpty()) {
            // The loop walks an array copy of hashMaj, so removing entries from the set inside the
            // loop does not affect the iteration.
            Object[] objects = hashMaj.toArray();
            for (int i = 0; i < objects.length; i++) {
                if (csvMaj.contains(objects[i])) {
                    report.report(Reportable.REPORT, "大字コード[" + objects[i] + "]はシェープデータとCSVの両方にあります");
                    hashMaj.remove(objects[i]);
                    csvMaj.remove(objects[i]);
                }
            }
        }
        //上記の処理後のリストを参照して、シェープファイルの大字コードだけのものをチェック
        if (!hashMaj.isEmpty()) {
            Object[] objects = hashMaj.toArray();
            // Sorting is by string order, so "10" is reported before "9".
            Arrays.sort(objects);
            for (int i = 0; i < objects.length; i++) {
                report.report(Reportable.WARNING, "大字コード[" + objects[i] + "]はシェープデータのみです");
            }
        }
        //上記の処理後のリストを参照して、CSVファイルの大字コードだけのものをチェック
        if (!csvMaj.isEmpty()) {
            Object[] objects = csvMaj.toArray();
            Arrays.sort(objects);
            for (int i = 0; i < objects.length; i++) {
                report.report(Reportable.WARNING, "大字コード[" + objects[i] + "]はCSVデータのみです");
            }
        }
    }

    /**
     * 属性を取得して、小字番号が対象かどうか調べる
     * @param shpRecord シェープデータ
     * @param MIN 小字を取得する配列添え字
     * @return 対象でないなら true
     */
    private boolean isSkipMinZero(SHPRecord shpRecord, int MIN) {
        // An empty subdistrict counts as zero and is skipped; otherwise the value parsed by
        // StringUtil.parseInt must be 0, so "0" is skipped and "3" is kept.
        String value = shpRecord.getAttributeString(MIN);
        if (value == null || value.length() == 0) {
            return true;
        }
        int intMin = StringUtil.parseInt(value);
        if (intMin == 0) {
            return true;
        }
        return false;
    }

    /**
     * 属性を取得して、地番が対象外かどうか調べる
     * @param shpRecord シェープデータ
     * @param SELF 本番を取得する配列添え字
     * @return 対象外なら true
     */
    private boolean isIgnoreChiban(SHPRecord shpRecord, int SELF) {
        // indexOf returning 0 means the value starts with the prefix, so with prefix "R" the value
        // "R12" is ignored but "12R" is not; an empty value is never ignored.
        if (ignoreChiban == null) {
            return false;
        }
        String value = shpRecord.getAttributeString(SELF);
        if (value == null || value.length() == 0) {
            return false;
        }
        for (int i = 0; i < ignoreChiban.length; i++) {
            int pos = value.indexOf(ignoreChiban[i]);
            if (pos == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 大字コード,小字番号,本番,枝番,子番,(課税地籍)のプライオリティに基づく配列を取得
     * @param aryTarget シェープレコードの配列
     * @return SHPRecord[]
     */
    private SHPRecord[] getSortedRecord(ArrayList aryTarget, int[] columns, boolean needArea) {
        // Wraps each record in DataSetRec so its keys are read once, sorts, then unwraps; the sort
        // sets the order of list entries and their numbers but not which CSV row a record matches.
        if (aryTarget.isEmpty()) {
            return null;
        }
        Object[] obj = aryTarget.toArray();
        DataSetRec[] dr = new DataSetRec[obj.length];
        for (int i = 0; i < obj.length; i++) {
            dr[i] = new DataSetRec((SHPRecord) obj[i], columns, needArea);
        }
        Arrays.sort(dr);

        SHPRecord[] shpRecord = new SHPRecord[dr.length];
        for (int i = 0; i < dr.length; i++) {
            shpRecord[i] = dr[i].shpRecord;
        }
        return shpRecord;
    }

    /**
     * マッチング対象の大字コードを持つ行だけをリストアップする
     * @param file ファイル
     * @param majCol csvMaj 大字のカラム
     * @param hashMaj リストを入れるハッシュマップ(シェープファイル)
     * @param hashMaj1 大字コードのユニークリスト(CSVファイル)
     * @return CSVデータ
     */
    private CSVData readCsvPart0(File file, int majCol,  HashSet hashMaj, HashSet hashMaj1) {
        // Streams the file line by line so that rows of districts absent from the shapefile are
        // never stored; the returned CSVData holds the header plus kept rows, and its row indexes
        // are positions in that reduced list.
        LandReport report = appMediator.getLandReport();
        //ファイルの1行の内容をカンマで区切って、各トークンをセットする
        ArrayList records = new ArrayList(10000);
        ArrayList elem = new ArrayList(100);
        boolean isFirst = true;
        try {
            this.measureString0 = " リード " + file.getAbsolutePath();
            this.measureString1 = null;
            // Progress compares the file length in bytes with characters read plus two per line,
            // so the figure is an estimate.
            this.measureCountAll = file.length();
            this.measureCountCurrent = 0;
            FileReader fr = new FileReader(file); // FileReader
            BufferedReader br = new BufferedReader(fr); // BufferedReader
            String s; //1行の文字列が入る
            int cntLine = 0;
            while ((s = br.readLine()) != null) {
                this.measureCountCurrent += (s.length()+2);
                readCsvPart1(s, isFirst, majCol, hashMaj, hashMaj1, records, elem);
                isFirst = false;
                cntLine++;
            }
            br.close();
            // A first line with tokens is always kept as the header, so size 1 means no data row
            // was kept.
            if (records.size() == 1) {
                String info = file.getAbsolutePath() + "リードしました(ヘッダ行／" + cntLine + "行)";
                report.report(Reportable.REPORT, info);
            } else {
                String info = file.getAbsolutePath() + "リードしました(" + records.size() + "行／" + cntLine + "行)";
                report.report(Reportable.REPORT, info);
            }
        } catch (IOException e) {
            // A read error returns null without a report line; matchRecords then treats the file
            // as not loaded.
            return null;
        }
        if (records.size() == 0) {
            return null;
        }
        return new CSVData(file, records);
    }

    /**
     * elem is a buffer shared across calls and cleared at entry; each kept row is copied into a
     * new String array so later clears leave stored rows unchanged.
     */
    private void readCsvPart1(String s, boolean isFirst, int majCol,
        HashSet hashMaj, HashSet hashMaj1, ArrayList records, ArrayList elem) {
        elem.clear();
        CSVTokenizer t = new CSVTokenizer(s);
        while (t.hasMoreTokens()) {
            elem.add(t.nextToken());
        }
        int count = elem.size();
        if (count == 0) { //データが無ければ非登録
            return;
        }
        // The first line is kept whole as the header without any district check.
        if (isFirst) { //表題行なら登録
            Object[] obj = elem.toArray();
            String[] data = new String[obj.length];
            System.arraycopy(obj, 0, data, 0, obj.length);
            records.add(data);
            return;
        }
        // A row with majCol or fewer cells has no district value; it is dropped and its code is
        // not recorded, e.g. majCol 2 needs at least three cells.
        if (count <= majCol) { //大字コードカラム未満なら非登録
            return;
        }
        String value = (String) elem.get(majCol);
        if (value == null || value.length() == 0) {
            value = BLANK_VALUE;
        }
        //大字コードをすべてhashMaj1に登録
        hashMaj1.add(value);
        //大字コードがhashMajに含まれるなら登録
        if (hashMaj.contains(value)) {
            // hashMaj is still the full shapefile set here, so a row is kept whenever its district
            // exists in the shapefile, while hashMaj1 collects every code.
            Object[] obj = elem.toArray();
            String[] data = new String[obj.length];
            System.arraycopy(obj, 0, data, 0, obj.length);
            records.add(data);
        }
    }

    /**
     * 地目・所有者処理のためのCSVデータ内部クラス
     */
    private class DataSetCsv {
        /** 行番号 */
        int rowIndex;
        /** 所有者 */
        String ownerName;
        /** 地目コード */
        String kind;
        /** ファイル名 */
        String fileName;
        /**マッチングCSV 1=1枚目(課税),2=2枚目(非課税)(1オリジン) */
        int csvNumber;
        /** 面積 */
        String area;
        /** マッチングすればtrue */
        boolean matched;

        //定数
        /** 1枚目の指定 */
        static final int FIRST = 1;
        /** 2枚目の指定 */
        static final int SECOND = 2;

        /**
         * rowIndex is an index into the filtered CSVData; matched starts false and is set only by
         * matchShpRecords.
         */
        DataSetCsv(int rowIndex, String ownerName, String kind, String fileName, int csvNumber, String area) {
            this.rowIndex = rowIndex;
            this.ownerName = ownerName;
            this.kind = kind;
            this.fileName = fileName;
            this.csvNumber = csvNumber;
            this.area = area;
        }
    }

    /**
     * 大字コード・地目内部クラス HashMap型
     */
    private class HashMapMatch extends HashMap {
        /** 行番号 */
        int rowIndex;
        /**
         * rowIndex and fileName are those of the CSV row that first created this map, are not
         * updated by later rows, and are read only when a lookup in this map fails; the top-level
         * map carries 0 and null.
         */
        String fileName;

        HashMapMatch(int initialCapacity, int rowIndex, String fileName) {
            super(initialCapacity);
            this.rowIndex = rowIndex;
            this.fileName = fileName;
        }
    }

    /**
     * マッチング対象のレコード内部クラス
     */
    private class DataSetRec implements Comparable {
        /** シェープレコード */
        SHPRecord shpRecord;
        /**
         * Text of the five key fields, with empty ones replaced by "0"; the area is held
         * separately.
         */
        String[] string = new String[INDEX_AREA];
        /**
         * Integer value of each key field, or 0 when the text is not an integer, which compareTo
         * treats the same as a zero value.
         */
        int[] value = new int[INDEX_AREA];
        /** 登記簿面積 */
        double area;
        
        /**
         * The area is parsed only when area matching is on; otherwise it stays 0.0 and never
         * decides an order.
         */
        DataSetRec(SHPRecord shpRecord, int[] columns, boolean needArea) {
            this.shpRecord = shpRecord;
            for (int j = 0; j < INDEX_AREA; j++) {
                string[j] = shpRecord.getAttributeString(columns[j]);
                if (string[j] == null || string[j].length() == 0) {
                    string[j] = BLANK_VALUE;
                }
                if (StringUtil.isIntegerNumberWithSpace(string[j])) {
                    value[j] = StringUtil.parseInt(string[j]);
                }
            }
            if (needArea) {
                area = StringUtil.parseDouble(shpRecord.getAttributeString(columns[INDEX_AREA]));
            }
        }

        /* (non Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object another) {
            // Fields are compared in key order: when both integer values are 0 the texts are
            // compared, otherwise the integers, so "3" sorts before "12" and a non-numeric lot
            // such as "A" (value 0) before any positive number. Ties fall to the area and then the
            // record number.
            DataSetRec dr = (DataSetRec) another;
            for (int i = 0; i < INDEX_AREA; i++) {
                int result = 0;
                if (this.value[i] == 0 && dr.value[i] == 0) {
                    result = this.string[i].compareTo(dr.string[i]);
                } else {
                    result = this.value[i] - dr.value[i];
                }
                if (result != 0) {
                    return result;
                }
            }
            if (this.area < dr.area) {
                return -1;
            }
            if (this.area > dr.area) {
                return 1;
            }
            return this.shpRecord.getRecordNumber() - dr.shpRecord.getRecordNumber();
        }
    }
}
