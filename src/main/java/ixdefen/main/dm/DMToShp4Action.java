/*
 * Converts shared digital map (DM) files into shapefiles, driven by a conversion-table CSV and an
 * optional code-to-name CSV chosen in a dialog. processDialog gathers the inputs. The process
 * chain then reads the table into DataSet objects keyed by class code and record type, and sorts
 * every element of every DM file in the chosen folder into the matching DataSet. DataSets that
 * resolve to the same save file name are grouped, and each group is written as one shapefile. The
 * two CSV File fields and the dialog are shared across these steps, so the steps must run in this
 * order; process01 clears the files afterwards.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMファイルからシェープファイルに変換する
 */
public class DMToShp4Action extends WelraTroAction {

    private static final long serialVersionUID = 1;

    private static final String MENU_NAME
            = "DMからシェープファイルへ変換(共有デジタル地図)";

    /**
     * Created on the first processDialog call and reused afterwards; process10 through process31
     * read every path and option from it, so they assume processDialog has already run and
     * returned true.
     */
    private DMToShp4Dialog dmToShp4Dialog;

    /**
     * The license flag passed here can still be raised in processDialog when AppOpt reports a
     * valid license.
     */
    public DMToShp4Action(boolean hasLicense,
                        AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

 // ////////////////////////////////////////////////////////////////////////////
 // 起動からの流れ

    /**
     * ダイアログを表示して入力を受け付ける。
     * @return 実行を続けるならtrue
     */
    @Override
    public boolean processDialog() {
        // Only upgrades the flag: a false result leaves a true flag unchanged, and the flag later
        // decides whether process31 asks the writer to restrict records.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        // ライセンスがなくても確認の上で実行は許可する
        if (!hasLicense) {
            // Without a license the user may still go on after confirming; cancelling the
            // confirmation stops the action before the dialog is shown.
            if (!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once; later runs just call initialize
        // again, so its size and position persist between runs.
        if (dmToShp4Dialog == null) {
            dmToShp4Dialog = new DMToShp4Dialog(MENU_NAME, appMediator);
            dmToShp4Dialog.initialize();
            dmToShp4Dialog.pack();
            dmToShp4Dialog.setLocationToCenter(landFrame);
        } else {
            dmToShp4Dialog.initialize();
        }
        // Shown modally here, so isOK can be read right after it closes; a cancel makes the action
        // end without any processing.
        dmToShp4Dialog.setVisible(true); // 入力ダイアログを表示
        // キャンセルボタンで閉じた場合は処理を中止してactionを終了する
        if (!dmToShp4Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * 引数デフォルトの処理
     * @param checkInfoSrc 対象元
     * @param checkInfoDst 対象先
     * @param rectSelect 画面上の選択矩形範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfoSrc,
                             CheckInfo checkInfoDst, Rect3d rectSelect) {
        // Always returns true whatever process01 achieves; failures are only reported through
        // landReport.
        process01(checkInfoSrc, checkInfoDst, rectSelect);
        return true;
    }

 // ////////////////////////////////////////////////////////////////////////////
 // 作業処理

    private File fileOpenCsvTable = null;
    /**
     * Both files are set only when their CSV was read successfully and are cleared in process01's
     * finally block, so they are non-null only during one run.
     */
    private File fileOpenCsvName = null;

    /**
     * 処理本体
     * @param checkInfoSrc 対象元
     * @param checkInfoDst 対象先
     * @param rectSelect 画面上の選択矩形範囲
     */
    private void process01(CheckInfo checkInfoSrc,
                              CheckInfo checkInfoDst, Rect3d rectSelect) {
        try {
            // The finally block resets the CSV file fields even if a step throws, so a later run
            // cannot reuse stale paths.
            process02(checkInfoSrc, checkInfoDst, rectSelect);
        } finally {
            fileOpenCsvTable = null;
            fileOpenCsvName = null;
        }
    }

    /**
     * 処理本体
     * @param checkInfoSrc 対象元
     * @param checkInfoDst 対象先
     * @param rectSelect 画面上の選択矩形範囲
     */
    private void process02(CheckInfo checkInfoSrc,
                              CheckInfo checkInfoDst, Rect3d rectSelect) {
        // A null map means the conversion table was missing, unreadable or gave no usable row, and
        // nothing further is done.
        HashMap hashMapDataSet = process10();
        if (hashMapDataSet == null) {
            return;
        }
        appMediator.showReportLastRow();

        // The name table is optional: a null result only makes getSaveFileName fall back to names
        // built from the class code.
        HashMap hashMapCodeName = processOpenCsvName();

        // Stops when the DM folder is missing or any DM file fails to read, so no shapefile is
        // written from a partial distribution.
        if (!process20(hashMapDataSet, checkInfoSrc, checkInfoDst, rectSelect)) {
            return;
        }
        appMediator.showReportLastRow();

        // Runs only after every DM element has been put into its DataSet, since grouping and
        // writing depend on the full element lists.
        process30(hashMapDataSet, hashMapCodeName);
    }

    /**
     * 入力CSVを開く
     * @return 概略整理済みデータ集合
     */
    private HashMap process10() {
        // The table path comes from the dialog; an empty or missing file is reported as a warning
        // and yields null.
        String fNmCsv = dmToShp4Dialog.getOpenCsvTable();
        if (fNmCsv == null || fNmCsv.length() == 0) {
            landReport.report(Reportable.WARNING, "入力CSVファイルが空白です");
            return null;
        }
        File fileCsv = new File(fNmCsv);
        if (!fileCsv.exists()) {
            landReport.report(Reportable.WARNING, "入力CSVファイル「"
                    + fileCsv.getAbsolutePath() + "」がありません");
            return null;
        }

        CSVData csvData = new CSVData();
        if (!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport)) {
            return null;
        }
        int counti = csvData.getRowCount();
        // A file with only the heading row, or none, gives no definitions and ends the run without
        // a warning.
        if (counti <= 1) {
            return null;
        }

        // Keys are built by processCreateKey from class code and record type, so one class code
        // can appear once per output figure, for example "2101_2" for LINE and "2101_5" for POINT.
        HashMap hashMapDataSet = new HashMap(counti);
        int setCount = 0;

        // 1行目は見出しなので2行目から読む
        final int investColumnCount = 7;
        // Row 0 is the heading; rows with fewer than seven columns are skipped silently, while the
        // other rejections below are reported.
        for (int ii = 1; ii < counti; ii++) {
            // 行の列が定義された変換レイアウトの列より小さいなら対象外である
            if (csvData.getColumnCount(ii) < investColumnCount) {
                continue;
            }
            String stringi = csvData.getString(ii, 0);
            if (stringi == null || stringi.length() == 0) {
                landReport.report(Reportable.WARNING,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行1列が空白です");
                continue;
            }
            if (!StringUtil.isIntegerNumber(stringi)) {
                landReport.report(Reportable.WARNING,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行14列が「"
                        + stringi + "」で、数字ではありません");
                continue;
            }
            int classCode = StringUtil.parseInt(stringi);
            // Only codes 0 to 9999 are accepted; for example 12000 is reported and skipped, while
            // 2101 passes.
            if (classCode < 0 || 10000 <= classCode) { // 4桁の数、と決まっている
                landReport.report(Reportable.WARNING,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行1列の"
                        + classCode + "は分類コードでありません");
                continue;
            }

            String outputFigure = csvData.getString(ii, 1);
            if (outputFigure == null || outputFigure.length() == 0) {
                landReport.report(Reportable.WARNING,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行2列が空白です");
                continue;
            }

            String stringto = csvData.getString(ii, 2);
            if (stringto == null || stringto.length() == 0) {
                landReport.report(Reportable.REPORT,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行3列が空白で、"
                        + "変換の対象外です");
                continue;
            }
            // Column 3 must equal STRING_CONVERT exactly; any other text, such as a trailing
            // space, excludes the row with a REPORT message.
            if (stringto.compareTo(STRING_CONVERT) != 0) {
                landReport.report(Reportable.REPORT,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行3列が「"
                        + stringto + "」で、「"
                        + STRING_CONVERT + "」ではないので、変換の対象外です");
                continue;
            }
            // The whole row is kept so the DataSet can later tell which output attribute columns
            // are filled in.
            DataSet dataSet = new DataSet(csvData.getString(ii), classCode, outputFigure);
            // An unknown output figure gives record type 0, so such rows still get a key, of the
            // form "code_0".
            String key = processCreateKey(classCode, dataSet.getRecordType());
            // The first row with a given key wins; later duplicates are reported as ATTENTION and
            // dropped rather than merged.
            if (hashMapDataSet.containsKey(key)) {
                landReport.report(Reportable.ATTENTION,
                        fileCsv.getAbsolutePath() + "の" + (ii+1) + "行のキーが一致 " + key);
                appMediator.showReportLastRow();
            } else {
                hashMapDataSet.put(key, dataSet);
                setCount++;
            }
        }

        landReport.reportOpen(fileCsv, "定義されている行数=" + setCount);
        if (hashMapDataSet.isEmpty()) {
            return null;
        }

        // Recorded only after at least one definition was stored; process20 uses this file in its
        // check-list messages.
        fileOpenCsvTable = fileCsv;
        return hashMapDataSet;
    }

    // 「変換」
    private static final String STRING_CONVERT = "変換";

    /**
     * These strings act both as the DBF field names created in processCreateShpData and as the
     * names process32 tests with hasFieldName before setting an attribute.
     */
    private static final String FIELD_RECORD_TYPE = "タイプ";
    private static final String FIELD_NAME_DM_CODE = "DM_CODE";
    private static final String FIELD_NAME_FIGTY = "FIGTY";
    private static final String FIELD_PRECISE_KIND = "精度区分";
    private static final String FIELD_ANNOTATION_KIND = "注記区分";
    private static final String FIELD_SHIFT_KIND = "転位区分";
    private static final String FIELD_NAME_VISIB = "VISB";
    private static final String FIELD_NAME_ELEVATION = "ELEVATION";
    private static final String FIELD_DATE_GET = "取得年月";
    private static final String FIELD_NAME_DIRECTION = "DIRECTION";
    private static final String FIELD_NAME_LENBRDTHTY = "LENBRDTHTY"; // 縦書きなら1
    private static final String FIELD_NAME_ANGLE = "ANGLE";
    private static final String FIELD_NAME_SIZE = "SIZE";
    private static final String FIELD_NAME_SPACE = "SPACE";
    private static final String FIELD_NAME_WIDTH = "WIDTH";
    private static final String FIELD_NAME_NAME = "NAME";

    /**
     * データ集合
     */
    private class DataSet implements Comparable {
        /**
         * The full CSV row; the isRecordNN methods test its columns to decide which output fields
         * the shapefile gets.
         */
        private String[] stringRow = null; // 入力したCSV設定1行
        private int classCode = 0; // 分類コード
        private String outputFigure = null; // 出力タイプ
        /**
         * Filled by process20 and read in process30 and process31; an empty list means the DataSet
         * is skipped and writes no file.
         */
        private ArrayList arrayListDmElem = new ArrayList(); // 出力対象要素
        /**
         * Set by process30 once a DataSet has been written as part of a group, so it is not
         * grouped or written a second time.
         */
        boolean doneSave = false; // 保存済みならtrue

        /**
         * 1行入力するたびに生成したオブジェクトに固めておく
         */
        DataSet(String[] stringRow, int classCode, String outputFigure) {
            this.stringRow = stringRow; // 入力したCSV設定1行
            this.classCode = classCode; // 分類コード
            this.outputFigure = outputFigure; // 出力タイプ
        }

        /**
         * Comparable, 分類コードで小さい順
         */
        @Override
        public int compareTo(Object obj) {
            // Orders DataSets by class code only; equal codes compare as 0, and the stable sort in
            // process30 keeps their order from the map's value order.
            DataSet ds = (DataSet) obj;
            if (this.classCode < ds.classCode) {
                return -1;
            } else if (this.classCode > ds.classCode) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * 分類コードを返す
         */
        int getClassCode() {
            return classCode; // 分類コード
        }

        /**
         * レコードタイプを返す
         * @return 面1，線2など，エラー値は0
         */
        int getRecordType() {
            // The returned numbers are the DM record types (1 face, 2 line, 5 point, 6 direction,
            // 7 text) that process20 gets from DM elements, so table keys and element keys line
            // up.
            if (outputFigure == null || outputFigure.length() == 0) {
                ErrorLog.println("DMToShp4Action::DataSet::getRecordType empty");
                return 0;
            }
            // Matching is case-insensitive, so "line" and "LINE" both give 2; text such as
            // "POLYLINE" matches nothing here and gives 0.
            if (outputFigure.compareToIgnoreCase("POLYGON") == 0) {
                return 1;
            } else if (outputFigure.compareToIgnoreCase("LINE") == 0) {
                return 2;
            } else if (outputFigure.compareToIgnoreCase("POINT") == 0) {
                return 5;
            } else if (outputFigure.compareToIgnoreCase("DIRECTION") == 0) {
                return 6;
            } else if (outputFigure.compareToIgnoreCase("TEXT") == 0) {
                return 7;
            } else {
                ErrorLog.println("DMToShp4Action::DataSet::getRecordType outputFigure=["
                        + outputFigure + "]");
                return 0;
            }
        }

        /**
         * 出力タイプ
         */
        String getOutputFigure() {
            return outputFigure; // 出力タイプ
        }

        /**
         * 保存ファイル名を算出する
         */
        String getSaveFileName(HashMap hashMapCodeName) {
            // For example class code 2101 with "LINE" gives "2101_lin"; with an unrecognised
            // figure only the code "2101" is used, after a warning.
            String outputfn = Integer.toString(classCode);
            if (outputFigure.indexOf("POLYGON") >= 0) {
                outputfn += "_poly";
            } else if (outputFigure.indexOf("LINE") >= 0) {
                outputfn += "_lin";
            } else if (outputFigure.indexOf("POINT") >= 0) {
                outputfn += "_pnt";
            } else if (outputFigure.indexOf("DIRECTION") >= 0) {
                outputfn += "_dir";
            } else if (outputFigure.indexOf("TEXT") >= 0) {
                outputfn += "_txt";
            } else {
                landReport.report(Reportable.WARNING,
                        "CSVの2列目の定義「"
                        + outputFigure + "」から保存するシェープファイルのファイル名が判定でき"
                        + "ません");
                ErrorLog.println(
                        "DMToShp4Action::dataSet::getSaveFileName not yet shape file name "
                        + outputFigure);
            }
            // Without a name table the code-based name is the final file name.
            if (hashMapCodeName == null) {
                return outputfn;
            }
            // The name table is looked up with the code-based name, so its first column must hold
            // strings like "2101_lin" for a match.
            String outputfn2 = (String) hashMapCodeName.get(outputfn);
            if (outputfn2 != null) {
                return outputfn2;
            }
            landReport.report(Reportable.ATTENTION, "「"
                    + outputfn + "」に対応する定義が分類コード別の変換設定CSV「"
                    + fileOpenCsvName.getAbsolutePath() + "」にありません");
            // A missing mapping is reported; fileOpenCsvName is non-null here because the map only
            // exists when processOpenCsvName succeeded.
            return outputfn; // 対応表にないときは分類コードによる名前
        }

        /**
         * 集合に要素を追加する
         */
        void addDmElem(DMElem dmElem) {
            arrayListDmElem.add(dmElem);
        } // arrayListDmElem

        /**
         * 要素配列を返す
         */
        DMElem[] getDmElem() {
            // Returns the elements as an array in the order process20 added them, which is the
            // order records are written.
            return DMElemUtil.systemArraycopy(arrayListDmElem);
        } // getDmElem()

        /**
         * 出力属性 DM_CODEがあるならtrue
         */
        boolean isRecord05ClassCode() {
            // Each isRecordNN method tests the column whose 1-based number is in its name: here
            // column 5, index 4. A short row or an empty cell means the field is not created.
            if (stringRow.length <= 4) {
                return false;
            }
            String stringi = stringRow[4];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 図形があるならtrue
         */
        boolean isRecord10FigureKind() {
            if (stringRow.length <= 9) {
                return false;
            }
            String stringi = stringRow[9];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 表示区分があるならtrue
         */
        boolean isRecord15HiddenKind() {
            if (stringRow.length <= 14) {
                return false;
            }
            String stringi = stringRow[14];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 ELEVATIONがあるならtrue
         */
        boolean isRecord18AttributeString() {
            if (stringRow.length <= 17) {
                return false;
            }
            String stringi = stringRow[17];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 DIRECTION方向があるならtrue
         */
        boolean isRecord25Direction() {
            if (stringRow.length <= 24) {
                return false;
            }
            String stringi = stringRow[24];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 LENBRDTHTYがあるならtrue
         */
        boolean isRecord26Lenbrdthty() {
            if (stringRow.length <= 25) {
                return false;
            }
            String stringi = stringRow[25];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 ANGLEがあるならtrue
         */
        boolean isRecord27Angle() {
            if (stringRow.length <= 26) {
                return false;
            }
            String stringi = stringRow[26];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 SIZEがあるならtrue
         */
        boolean isRecord28Size() {
            if (stringRow.length <= 27) {
                return false;
            }
            String stringi = stringRow[27];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 SPACEがあるならtrue
         */
        boolean isRecord29Sapce() {
            if (stringRow.length <= 28) {
                return false;
            }
            String stringi = stringRow[28];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 WIDTHがあるならtrue
         */
        boolean isRecord30Width() {
            if (stringRow.length <= 29) {
                return false;
            }
            String stringi = stringRow[29];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }

        /**
         * 出力属性 NAMEがあるならtrue
         */
        boolean isRecord31Name() {
            if (stringRow.length <= 30) {
                return false;
            }
            String stringi = stringRow[30];
            if (stringi == null || stringi.length() <= 0) {
                return false;
            }
            return true; // 空文字でない
        }
    }

    /**
     * 作業処理
     * 入力DMフォルダの要素を、キーごとのデータ集合に振り分ける
     * @param hashMapDataSet 分類コードをキーにしたデータの集合
     * @param checkInfoSrc 対象元
     * @param checkInfoDst 対象先
     * @param rectSelect 画面上の選択矩形範囲
     * @return 処理を続けるならtrue
     */
    private boolean process20(HashMap hashMapDataSet, CheckInfo checkInfoSrc,
            CheckInfo checkInfoDst, Rect3d rectSelect) {

        // The DM folder path comes from the dialog; a missing folder stops the run before any file
        // is read.
        String dirNmDmPath = dmToShp4Dialog.getOpenDm();
        File dirDmPath = new File(dirNmDmPath);
        if (!dirDmPath.exists()) {
            landReport.report(Reportable.WARNING, "DMフォルダ"
                    + dirDmPath.getAbsolutePath() + "がありません");
            return false;
        }

        // A null list, with its reasons reported by DMFileUtil, ends the run before any DM file is
        // read.
        File[] filesDm = DMFileUtil.listupDmFiles(dirDmPath, landReport);
        if (filesDm == null) {
            return false;
        }

        boolean e1ToPolyline = dmToShp4Dialog.isE1ToPolyline();
        boolean listupNot = dmToShp4Dialog.isListupNot();

        // Numbers the check-list entries from 1 for each run; the measure fields drive the
        // progress display for each DM file read.
        consecutiveChecked = 0;
        measureCountAll = filesDm.length;
        for (int ii = 0; ii < filesDm.length; ii++) {
            measureCountCurrent = ii;
            measureString0 = "リード"
                    + " " + (ii + 1) + " / " + filesDm.length
                    + " " + filesDm[ii].getName();

            // A single unreadable DM file ends the whole distribution, so elements already
            // collected from earlier files are not written.
            DMData dmData = DMReadAction.createDmData(filesDm[ii], appMediator);
            if (dmData == null) {
                landReport.report(Reportable.WARNING,
                        filesDm[ii].getAbsolutePath() + "がリードできません");
                return false;
            }
            DMElem[] dmAll = dmData.getDmElemArray();
            if (dmAll == null) { // 全体の要素集合
                continue;
            }

            int sumConvert = 0; // 変換対象の要素をカウントする
            int sumUnlco = 0; // 変換対象外をカウントする
            for (int jj = 0; jj < dmAll.length; jj++) {
                int classCode = dmAll[jj].getClassCode();
                int recType = dmAll[jj].getRecordType();
                // First tries the exact class code and record type key, for example "2101_3" for a
                // circle.
                String keyi = processCreateKey(classCode, recType);
                DataSet dataSet = (DataSet) hashMapDataSet.get(keyi);
                // 円(E3)と円弧(E4)は線(E2)の設定でも変換する
                if (dataSet == null) {
                    // Circles (E3) and arcs (E4) without their own definition fall back to the
                    // line key, for example "2101_2".
                    if (recType == 3
                            || recType == 4) {
                        String keyLine = processCreateKey(classCode, 2);
                        dataSet = (DataSet) hashMapDataSet.get(keyLine);
                    }
                }
                // 指定があれば面(E1)も線(E2)の設定で変換する
                if (dataSet == null) {
                    // Faces (E1) use the line definition only when the option is set and no face
                    // definition exists for that code.
                    if (e1ToPolyline) {
                        if (recType == 1) {
                            String keyLine = processCreateKey(classCode, 2);
                            dataSet = (DataSet) hashMapDataSet.get(keyLine);
                        }
                    }
                }
                // Each matched element goes into exactly one DataSet, so it is written at most
                // once.
                if (dataSet != null) {
                    dataSet.addDmElem(dmAll[jj]);
                    sumConvert++;
                } else {
                    sumUnlco++;
                    // CSVに設定のない要素を連番チェックの一覧に加える
                    if (listupNot) {
                        String signWhy = "CSVに設定なし";
                        signWhy += "(" + fileOpenCsvTable.getAbsolutePath() + ")";
                        signWhy += " " + filesDm[ii].getName();
                        signWhy += " 分類コード=" + classCode;
                        signWhy += " データタイプ=E" + recType
                                + "(" + DMElem.getRecordTypeName(recType) + ")";
                        Point3d checkedPoint3d =
                                DMElemUtil.createPoint3dForCheckedList(dmAll[jj]);
                        Polyline3d checkedPolyline =
                                DMElemUtil.createPolyline3dForCheckedList(dmAll[jj]);
                        // Each unmatched element gets the next running number and its marker point
                        // and polyline, so the user can find it in the check list.
                        consecutiveChecked++;
                        checkInfoSrc.addInfo(consecutiveChecked, signWhy,
                                dmAll[jj], checkedPoint3d, checkedPolyline);
                    }
                }
            }
            // Each file's counts are logged; every element counts toward exactly one of the two
            // totals.
            landReport.reportOpen(filesDm[ii], "変換対象の要素数=" + Fmt.insertComma(sumConvert)
                    + " 対象外=" + Fmt.insertComma(sumUnlco));
        }
        return true;
    }

    /**
     * 作業処理(2)
     * 保存ファイル名別に、シェープファイルへの出力
     * @param hashMapDataSet 分類コードをキーにしたデータの集合
     */
    private void process30(HashMap hashMapDataSet, HashMap hashMapCodeName) {

        // The output folder must already exist; no folder is created here.
        String dirNmSaveShp = dmToShp4Dialog.getSaveShp();
        File dirSaveShp = new File(dirNmSaveShp);
        if (!dirSaveShp.exists()) {
            landReport.report(Reportable.WARNING, "シェープファイル出力フォルダ"
                    + dirSaveShp.getAbsolutePath() + "がありません");
            return;
        }

        // 分類コード順にソートし、保存ファイル名毎の集合にまとめる
        DataSet[] dataSet = (DataSet[]) hashMapDataSet.values().toArray(
                new DataSet[0]);
        // Sorting by class code fixes the order in which groups are written and which DataSet
        // leads each group.
        Arrays.sort(dataSet);
        Chk.wrt("DMToShp4Action::process30 dataSet.length = " + dataSet.length);

        measureString0 = "保存";
        measureCountAll = dataSet.length;
        for (int ii = 0; ii < dataSet.length; ii++) {
            measureCountCurrent = ii;
            // Skipping DataSets that are already saved lets each group be written once even though
            // later members are visited again by this outer loop.
            if (dataSet[ii].doneSave) {
                continue;
            }
            if (dataSet[ii].arrayListDmElem.isEmpty()) {
                continue; // 出力要素が空白では保存しない
            }
            ArrayList arrayList = new ArrayList();
            arrayList.add(dataSet[ii]);
            String outputfn = dataSet[ii].getSaveFileName(hashMapCodeName);
            // Gathers every later unsaved, non-empty DataSet whose save name matches
            // case-insensitively, for example "2101_lin" and "2102_lin" when the name table maps
            // both to one name.
            for (int jj = ii + 1; jj < dataSet.length; jj++) {
                if (dataSet[jj].doneSave) {
                    continue;
                }
                if (dataSet[jj].arrayListDmElem.isEmpty()) {
                    continue; // 出力要素が空白では保存しない
                }
                String str2 = dataSet[jj].getSaveFileName(hashMapCodeName);
                if (str2.compareToIgnoreCase(outputfn) == 0) {
                    arrayList.add(dataSet[jj]);
                }
            }
            Object[] objarray = arrayList.toArray();
            DataSet[] dataSet2 = new DataSet[objarray.length];
            System.arraycopy(objarray, 0, dataSet2, 0, objarray.length);
            // The first DataSet in the group, with the lowest class code, decides the shape type
            // and field layout in process31.
            process31(dataSet2, hashMapCodeName, dirSaveShp);
            // 書き込みまで終わったものはtrueとする
            for (int ji = 0; ji < dataSet2.length; ji++) {
                dataSet2[ji].doneSave = true;
            }
        }

        return;
    }

    /**
     * 作業処理(3)
     * シェープデータを作成し、出力する。
     * @param dataSet 同じ保存ファイル名になるデータの集合
     */
    private void process31(DataSet[] dataSet, HashMap hashMapCodeName,
                         File dirSaveShp) {
        dataSet[0].getClassCode();
        // The optional prefix from the dialog is prepended, for example "A_" with "2101_lin" gives
        // "A_2101_lin.shp".
        String headSaveShp = dmToShp4Dialog.getShpPrefix();
        if (headSaveShp == null) headSaveShp = "";
        String saveFileName = dataSet[0].getSaveFileName(hashMapCodeName);
        saveFileName = headSaveShp + saveFileName;
        String shpName = saveFileName + ".shp";
        File fileShp = new File(dirSaveShp, shpName);

        boolean polygon = false;
        boolean polyline = false;
        boolean pointshape = false;
        // Only the first DataSet's figure is used, so every member of the group is written as that
        // shape type.
        String figuretype = dataSet[0].getOutputFigure();

        // POLYGON is tested before LINE and the point kinds, so a figure containing several of
        // these words takes the first match.
        if (figuretype.indexOf("POLYGON") >= 0) {
            polygon = true;
        } else if (figuretype.indexOf("LINE") >= 0) {
            polyline = true;
        } else if ((figuretype.indexOf("POINT") >= 0)
                || (figuretype.indexOf("DIRECTION") >= 0)
                || (figuretype.indexOf("TEXT") >= 0)) {
            pointshape = true;
        } else {
            landReport.report(Reportable.WARNING,
                    "CSVの2列目の定義「"
                    + figuretype + "」から保存するシェープファイルのタイプが判定でき"
                    + "ません");
            ErrorLog.println("DMToShp4Action::process31 not yet shape file name "
                    + figuretype);
            return;
        }

        // シェープタイプ 5:ポリゴン 3:ポリライン 1:ポイント
        SHPData shpData = null;
        // 5, 3 and 1 are the standard shapefile shape type codes for polygon, polyline and point.
        if (polygon) {
            shpData = processCreateShpData(fileShp.getName(),
                    5, dataSet[0], dirSaveShp);
        } else if (polyline) {
            shpData = processCreateShpData(fileShp.getName(),
                    3, dataSet[0], dirSaveShp);
        } else if (pointshape) {
            shpData = processCreateShpData(fileShp.getName(),
                    1, dataSet[0], dirSaveShp);
        } else {
            ErrorLog.println("DMToShp4Action::process31 unknown shape type");
            return;
        }
        // A null shpData means no output field was configured; the warning was already reported,
        // so the group is skipped.
        if (shpData == null) {
            Chk.wrt("DMToShp4Action::process31 null shpData for " + fileShp.getName());
            return;
        }

        for (int ii = 0; ii < dataSet.length; ii++) {
            DMElem[] dmElem = dataSet[ii].getDmElem();
            for (int jj = 0; jj < dmElem.length; jj++) {
                process32(dmElem[jj], shpData);
            }
        } // ii

        // Without a license the writer is asked to restrict the saved records, as confirmed in
        // processDialog.
        final boolean restrictRecords = !hasLicense; // ライセンスがないときは保存するレコードを制限する
        // Files are written only when some record survives, so a group whose elements were all
        // rejected in process32 leaves no empty shapefile.
        if (shpData.hasAliveShape()) {
            int countRecord = shpData.getRecordCountAlive();
            SHPWriteUtil.writeShpFile(shpData, fileShp, landReport,
                    "レコード数=" + Fmt.insertComma(countRecord), restrictRecords);
        }

        return;
    }

    /**
     * 作業処理(4)
     * シェープレコードを作成し、保存対象に加える。
     *   分類コードと選択された画面の図形種別で加える
     * @param dmElem 要素
     * @param shpData 作成中のシェープデータ
     */
    private void process32(DMElem dmElem, SHPData shpData) {
        // The record is only added to shpData at the end, so every early return below drops this
        // element from the output.
        SHPRecord shpRecord = shpData.createNewRecord();
        Polyline3d approxPolyl3d = null;
        Point3d point3d = null;

        // Polylines cover faces (E1) and lines (E2); their coordinates are copied into a new
        // Polyline3d so the reversal below works on the copy.
        if (dmElem instanceof DMPolyline) {
            DMPolyline dmPoll = (DMPolyline) dmElem;
            approxPolyl3d = new Polyline3d(dmPoll.getCount(),
                    dmPoll.getX(), dmPoll.getY(), dmPoll.getZ()); // 座標変換済み座標集合をコピー
            // For contour codes the first vertex height becomes ELEVATION, but only when it is
            // above -999.0; a numeric attribute string further down overwrites it.
            if (DMInfo.isContour(dmPoll.getClassCode())) { // 等高線なら最初の座標を属性に
                double valueContour = dmPoll.getFirstZ();
                if (valueContour > -999.0) {
                    String contourStr = Fmt.fmt(valueContour, DECIMAL_COORD_Z);
                    if (shpData.hasFieldName(FIELD_NAME_ELEVATION)) {
                        shpRecord.setAttributeString(FIELD_NAME_ELEVATION, contourStr);
                    }
                }
            }
        } else if (dmElem instanceof DMArc) {
            DMArc dmArc = (DMArc) dmElem;
            // Arcs and circles become polylines through their approximating polyline.
            approxPolyl3d = dmArc.getApproxPolyline();
        } else if (dmElem instanceof DMPoint) {
            DMPoint dmPoint = (DMPoint) dmElem;
            point3d = dmPoint.getReferPoint();
        } else if (dmElem instanceof DMDirection) {
            DMDirection dmDir = (DMDirection) dmElem;
            point3d = dmDir.getReferPoint();
            if (shpData.hasFieldName(FIELD_NAME_DIRECTION)) {
                // The direction angle is truncated to whole degrees by the int cast, for example
                // 45.8 becomes 45.
                shpRecord.setAttributeInt(FIELD_NAME_DIRECTION, (int) dmDir.getAngleDegree());
            }
        } else if (dmElem instanceof DMAnnotation) {
            DMAnnotation dmNote = (DMAnnotation) dmElem;
            point3d = dmNote.getReferPoint();
            if (shpData.hasFieldName(FIELD_ANNOTATION_KIND)) {
                shpRecord.setAttributeMisc(FIELD_ANNOTATION_KIND, dmNote.getAnnotationKindString(),
                        landReport);
            }
            if (shpData.hasFieldName(FIELD_NAME_LENBRDTHTY)) {
                // Vertical writing is stored as 1 and horizontal as 0.
                shpRecord.setAttributeInt(FIELD_NAME_LENBRDTHTY, dmNote.isTategaki() ? 1 : 0);
            }
            if (shpData.hasFieldName(FIELD_NAME_ANGLE)) {
                shpRecord.setAttributeInt(FIELD_NAME_ANGLE, dmNote.getDirectionDegree());
            }
            if (shpData.hasFieldName(FIELD_NAME_SIZE)) {
                shpRecord.setAttributeInt(FIELD_NAME_SIZE, dmNote.getTextHeight());
            }
            if (shpData.hasFieldName(FIELD_NAME_SPACE)) {
                shpRecord.setAttributeInt(FIELD_NAME_SPACE, dmNote.getTextSpace());
            }
            if (shpData.hasFieldName(FIELD_NAME_WIDTH)) {
                shpRecord.setAttributeInt(FIELD_NAME_WIDTH, dmNote.getLineSize());
            }
            if (shpData.hasFieldName(FIELD_NAME_NAME)) {
                shpRecord.setAttributeMisc(FIELD_NAME_NAME, dmNote.getAnnotation(), landReport);
            }
        } else {
            Chk.wrt("DMToShp4Action::process32 unknown dmElem" + dmElem);
            return;
        }

        // Polyline geometry is accepted only when the shapefile is a poly type; a mismatch, such
        // as a line element in a point group, is logged and the element skipped.
        if (approxPolyl3d != null) {
            if (!shpData.isPoly()) {
                ErrorLog.println("DMToShp4Action::process32 shape is poly");
                return;
            }
            // 面(E1)か円(E3)なら時計回りに反転する
            if (dmElem.getRecordType() == 1
                    || dmElem.getRecordType() == 3) {

                // Faces and circles with a positive 2D area are reversed so the ring runs
                // clockwise, as shapefile outer rings do; a negative or zero area is left
                // unchanged.
                if (approxPolyl3d.getArea2D() > 0.0) {
                    approxPolyl3d.reverse();
                }
            }
            shpRecord.addElement(
                    new SHPPolyline(approxPolyl3d, false, false, shpRecord));
        } else if (point3d != null) {
            if (!shpData.isPoint()) {
                ErrorLog.println("DMToShp4Action::process32 shape is point");
                return;
            }
            // The point keeps its z value in the geometry; only the ELEVATION attribute is limited
            // to values above -999.0.
            double zCoordPoint = point3d.z;
            if (point3d.z > -999.0) {
                if (shpData.hasFieldName(FIELD_NAME_ELEVATION)) {
                    String strZ = Fmt.fmt(point3d.z, DECIMAL_COORD_Z);
                    shpRecord.setAttributeMisc(FIELD_NAME_ELEVATION, strZ, landReport);
                }
            }
            shpRecord.addElement(new SHPPoint(point3d.x, point3d.y, zCoordPoint,
                    false, false, shpRecord));
        } else {
            Chk.wrt("DMToShp4Action::process32 null polyline3d point3d");
            return;
        }

        // These common attributes are set for every accepted element, but only where
        // processCreateShpData created the field.
        if (shpData.hasFieldName(FIELD_RECORD_TYPE)) {
            shpRecord.setAttributeInt(FIELD_RECORD_TYPE, dmElem.getRecordType());
        }
        if (shpData.hasFieldName(FIELD_NAME_DM_CODE)) {
            shpRecord.setAttributeInt(FIELD_NAME_DM_CODE, dmElem.getClassCode());
        }
        if (shpData.hasFieldName(FIELD_NAME_FIGTY)) {
            int figTy = dmElem.getFigureKind();
            shpRecord.setAttributeInt(FIELD_NAME_FIGTY, figTy);
        }
        if (shpData.hasFieldName(FIELD_PRECISE_KIND)) {
            String str = dmElem.getPreciseKind();
            shpRecord.setAttributeMisc(FIELD_PRECISE_KIND, str, landReport);
        }
        if (shpData.hasFieldName(FIELD_SHIFT_KIND)) {
            int shiftKind = dmElem.getShiftKindValue();
            shpRecord.setAttributeInt(FIELD_SHIFT_KIND, shiftKind);
        }
        if (shpData.hasFieldName(FIELD_NAME_VISIB)) {
            int hiddenKind = dmElem.getHiddenKind();
            shpRecord.setAttributeInt(FIELD_NAME_VISIB, hiddenKind);
        }

        // A numeric attribute string is read as thousandths: for example "12345" becomes 12.345
        // and is formatted with 3 decimals before being stored as ELEVATION.
        String attribute = dmElem.getAttributeString();
        if (!StringUtil.isAllSpace(attribute) && StringUtil.isNumber(attribute)) {
            double attributeD = StringUtil.parseDouble(attribute);
            attributeD /= 1000.0;
            String str = Fmt.fmt(attributeD, DECIMAL_COORD_Z);
            if (shpData.hasFieldName(FIELD_NAME_ELEVATION)) {
                shpRecord.setAttributeString(FIELD_NAME_ELEVATION, str);
            }
        }

        String dateGet = dmElem.getDateGet();
        // An acquisition date made only of spaces is not written; otherwise its leading spaces are
        // removed first.
        if (!StringUtil.isAllSpace(dateGet)) {
            if (shpData.hasFieldName(FIELD_DATE_GET)) {
                shpRecord.setAttributeMisc(FIELD_DATE_GET,
                        StringUtil.removeFirstSpace(dateGet), landReport);
            }
        }

        shpData.addRecord(shpRecord);
        return;
    }

    /**
     * 入力CSVを開く
     * @return キーは分類コードのString、値は日本語地物名の連想配列
     */
    private HashMap processOpenCsvName() {
        // The name table is optional; an empty path or missing file is warned about and yields
        // null, and conversion then uses code-based names.
        String openCsvName = dmToShp4Dialog.getOpenCsvName();
        if (openCsvName == null || openCsvName.length() == 0) {
            landReport.report(Reportable.WARNING,
                    "分類コードと日本語地物名の対応表の指定が空白です");
            return null;
        }
        File fileCsv = new File(openCsvName);
        if (!fileCsv.exists()) {
            landReport.report(Reportable.WARNING,
                    "分類コードと日本語地物名の対応表CSVファイル「"
                    + fileCsv.getAbsolutePath() + "」がありません");
            return null;
        }

        CSVData csvData = new CSVData();
        if (!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport)) {
            return null;
        }
        int counti = csvData.getRowCount();
        // Like the main table, a file with at most one row gives null.
        if (counti <= 1) {
            return null;
        }

        HashMap hashMapDataSet = new HashMap(counti);
        HashSet hashsetLfd = new HashSet(counti);

        // Reading starts at row 0; a heading is dropped because any first column that does not
        // start with a digit is treated as a comment line.
        for (int ii = 0; ii < counti; ii++) {
            // 行の列が定義された変換レイアウトの列より小さいなら対象外である
            if (csvData.getColumnCount(ii) < 2) {
                continue;
            }
            String key = csvData.getString(ii, 0);
            String lfdName = csvData.getString(ii, 1);
            if (key == null || key.length() == 0) {
                Chk.wrt("DMInfo.initCode2Name ii=" + ii +" empty string0");
                continue;
            }
            // For example a row starting with "#" or a text heading is logged as a comment and
            // skipped.
            if (!Character.isDigit(key.charAt(0))) {
                landReport.report(Reportable.REPORT,
                        fileCsv.getAbsolutePath() + " " + (ii + 1)
                        + "行はコメント行です 「" + key + "」,「" + lfdName + "」");
                Chk.wrt("DMInfo.initCode2Name comment ii=" + ii + " [" + key + "]");
                continue;
            }
            if (lfdName == null || lfdName.length() == 0) {
                Chk.wrt("DMInfo.initCode2Name ii=" + ii +" empty string1");
                continue;
            }
            // A duplicate key keeps its first name and is reported.
            if (hashMapDataSet.get(key) == null) {
                hashMapDataSet.put(key, lfdName);
            } else {
                landReport.report(Reportable.WARNING, fileCsv.getName() + " " +
                        (ii+1) + "行1列=" + key + "が重複しています 「" + key +
                       "」,「" + lfdName + "」");
            }
            // A duplicate name is reported but still stored under its new key, so two codes can
            // map to the same file and be merged into one group in process30.
            if (!hashsetLfd.contains(lfdName)) {
                hashsetLfd.add(lfdName);
            } else {
                landReport.report(Reportable.WARNING, fileCsv.getName() + " " +
                        (ii+1) + "行2列=" + lfdName + "が重複しています 「" + key +
                       "」,「" + lfdName + "」");
            }
        }

        // Set only on success, which is what getSaveFileName relies on when it reports a missing
        // mapping.
        fileOpenCsvName = fileCsv;
        return hashMapDataSet;
    }

    /**
     * キー分類コード+レコードタイプ を作成する
     * @param classCode 分類コード
     * @param recType レコードタイプ
     */
    String processCreateKey(int classCode, int recType) {
        // For example class code 2101 and record type 2 give "2101_2"; process10 and process20
        // must build keys the same way for the lookup to match.
        return classCode + "_" + recType;
    }

    private static final String FIELD_COORD_Z = "ELEVATION";

    /**
     * Decimal count used both for the ELEVATION values formatted in process32 and matching that
     * field's 3 decimals below.
     */
    private static final int DECIMAL_COORD_Z = 3;

    /**
     * CSV設定の出力フィールドでShpDataを作成する
     * @param fileName SHPファイル名
     * @param shapeType SHPファイル形状タイプ
     * @param dataSet 同じ保存ファイル名になるデータの集合
     * @param shpDir 作成するSHPファイルを保存するフォルダ
     */
    private SHPData processCreateShpData(String fileName, int shapeType,
            DataSet dataSet, File shpDir) {

        LandReport landReport = appMediator.getLandReport();

        // Only the leading DataSet of a group is asked, so its CSV row decides the fields for
        // every member.
        boolean attribute05ClassCode = dataSet.isRecord05ClassCode();
        boolean attribute10FigureKind = dataSet.isRecord10FigureKind();
        boolean attribute15HiddenKind = dataSet.isRecord15HiddenKind();
        boolean attribute18AttributeString = dataSet.isRecord18AttributeString();
        boolean attribute25Direction = dataSet.isRecord25Direction();
        boolean attribute26Lenbrdthty = dataSet.isRecord26Lenbrdthty();
        boolean attribute27Angle = dataSet.isRecord27Angle();
        boolean attribute28Size = dataSet.isRecord28Size();
        boolean attribute29Sapce = dataSet.isRecord29Sapce();
        boolean attribute30Width = dataSet.isRecord30Width();
        boolean attribute31Name = dataSet.isRecord31Name();

        // The first pass only counts the configured fields, so the arrays below can be sized
        // exactly.
        int fieldCount = 0;
        if (attribute05ClassCode) {//このフィールドが設定されているならtrue
            fieldCount++;
        }
        if (attribute10FigureKind) {
            fieldCount++;
        }
        if (attribute15HiddenKind) {
            fieldCount++;
        }
        if (attribute18AttributeString) {
            fieldCount++;
        }
        if (attribute25Direction) {
            fieldCount++;
        }
        if (attribute26Lenbrdthty) {
            fieldCount++;
        }
        if (attribute27Angle) {
            fieldCount++;
        }
        if (attribute28Size) {
            fieldCount++;
        }
        if (attribute29Sapce) {
            fieldCount++;
        }
        if (attribute30Width) {
            fieldCount++;
        }
        if (attribute31Name) {
            fieldCount++;
        }
        // If no field is configured no SHPData is built and process31 skips the whole group.
        if (fieldCount == 0) { // 少なくとも属性がひとつはないとシェープファイルにならない
            landReport.report(Reportable.WARNING, fileName
                    + "については分類コード別の変換設定CSVファイルに出力フィールドが指定されていません");
            appMediator.showReportLastRow();
            return null;
        }

        // Decimals stay 0 unless set below, and the id arrays are passed still filled with zeros.
        String[] shpFieldNames = new String[fieldCount];
        char[] shpFieldTypes = new char[fieldCount];
        int[] shpFieldLengths = new int[fieldCount];
        int[] shpFieldDecimals = new int[fieldCount];
        int[] shpFieldIds = new int[fieldCount];
        int[] shpFieldWorkAreaIds = new int[fieldCount];

        // フィールド型 'N':数値 'C':文字
        fieldCount = 0; // 初期化
        // The second pass must test the flags in the same order as the counting pass; otherwise
        // the index would not match the array size.
        if (attribute05ClassCode) {
            shpFieldNames[fieldCount] = FIELD_NAME_DM_CODE;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 4;
            fieldCount++;
        }
        if (attribute10FigureKind) {//このフィールドが設定されているならtrue
            shpFieldNames[fieldCount] = FIELD_NAME_FIGTY; // 図形区分
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 2;
            fieldCount++;
        }
        if (attribute15HiddenKind) {
            shpFieldNames[fieldCount] = FIELD_NAME_VISIB;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 1;
            fieldCount++;
        }
        // ELEVATION is 8 wide with 3 decimals, so a value such as 1234.567 fits exactly.
        if (attribute18AttributeString) {
            shpFieldNames[fieldCount] = FIELD_NAME_ELEVATION;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 8;
            shpFieldDecimals[fieldCount] = 3;
            fieldCount++;
        }
        if (attribute25Direction) {
            shpFieldNames[fieldCount] = FIELD_NAME_DIRECTION;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 7;
            shpFieldDecimals[fieldCount] = 3;
            fieldCount++;
        }
        if (attribute26Lenbrdthty) {
            shpFieldNames[fieldCount] = FIELD_NAME_LENBRDTHTY;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 1;
            fieldCount++;
        }
        if (attribute27Angle) {
            shpFieldNames[fieldCount] = FIELD_NAME_ANGLE;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 7;
            fieldCount++;
        }
        if (attribute28Size) {
            shpFieldNames[fieldCount] = FIELD_NAME_SIZE;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 5;
            fieldCount++;
        }
        if (attribute29Sapce) {
            shpFieldNames[fieldCount] = FIELD_NAME_SPACE;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 5;
            fieldCount++;
        }
        if (attribute30Width) {
            shpFieldNames[fieldCount] = FIELD_NAME_WIDTH;
            shpFieldTypes[fieldCount] = 'N';
            shpFieldLengths[fieldCount] = 2;
            fieldCount++;
        }
        if (attribute31Name) {
            shpFieldNames[fieldCount] = FIELD_NAME_NAME;
            // NAME is the only character field, 254 wide, holding the annotation text.
            shpFieldTypes[fieldCount] = 'C';
            shpFieldLengths[fieldCount] = 254;
            fieldCount++;
        }

        File fileShp = new File(shpDir, fileName);
        // The returned SHPData has no records yet; process31 fills it through process32 and writes
        // it.
        SHPData shpData = new SHPData(shapeType, fileShp.getName(),
                fileShp.getAbsolutePath(),
                shpFieldNames, shpFieldTypes, shpFieldLengths,
                shpFieldDecimals, shpFieldIds, shpFieldWorkAreaIds, landReport);

        return shpData;
    }

}
