/*
 * Converts delimited text files of points (csv, txt or dat) into Esri shapefiles: one point per
 * data row, and optionally a fixed-size rectangle around each point and a quadrangle built from a
 * row/column grid index held in two attribute columns. The dialog supplies every setting.
 * processDialog or processDialogForBatch must run first to create it, then process00 walks
 * process01, process02 (single file or whole folder), process03 (read points), process04 (build
 * the attribute schema and SHPData objects), process05 (fill point and rectangle records) and
 * processQuadrangle. Output is written only for targets the dialog names.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.QuadrangleGridXyUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Relies on fields declared outside this class (hasLicense, landReport, menuName, appMediator and
 * the measure* progress fields). The dialog is the only per-instance state, and every processing
 * step reads its settings from it.
 */
public class CSVCsvToPointShp2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	// ///////////////////////////////////////////
    // //////// メンバー変数

    /** メニュー名 */
    private static final String MENU_NAME = "CSVをポイントのシェープに変換(浸水)";

    /** CSVの列名を変換するテーブル */
    private static final String[][] FIELD_NAME_TABLE = {
        { "WaterSurfaceElevation", "WaterElev" },
        { "Velocity (magnitude Max)", "VelocityMx)" },
        { "Velocity(ms-1)X", "VelocityX" },
        { "Velocity(ms-1)Y", "VelocityY" },
        { "Velocity(ms-1) (magnitude)", "VelocityMg" },
        { "浸水深（m）", "浸水深(m)" },
        { "地盤高（TP.m）", "地盤高(m)" },
        { "地盤高(TP.m)", "地盤高(m)" },
        { "浸水位（TP.m）", "浸水位(m)" },

        { "zzzzzzzzzz", "zzzzzzzzzz" },
    };

    /** フィールドの名前のＩＤ */
    private static final String FIELD_NAME_ID = "id";

    /** ＩＤフィールドの長さ(フィールド名の最大バイト数にも使う) */
    private static final int FIELD_LENGTH_ID = 10;

    /** 標高補正に使うゼロ */
    private static final double ELEVATION_ZERO = 0.0;

    /** 配列処理の前の値 */
    private static final String FLAG_YET = "yet";

    /** 配列処理の後の値 */
    private static final String FLAG_DONE = "done";

    /** ＣＳＶからポイントシェープファイル作成のダイアログ */
    private CSVCsvToPointShp2Dialog csvCsvToPointShp2Dialog;

    // ///////////////////////////////////////////
    // //////// コンストラクタ

    /**
     * コンストラクタ
     * 
     * @param isEncy
     *            プルダウンメニューか
     * @param appMediator
     *            アプリケーションモディエータ
     */
    public CSVCsvToPointShp2Action(boolean isEncy, AppMediator appMediator) {
        // The menu title doubles as the action name and as the title of the license confirmation
        // dialog.
        super(MENU_NAME, isEncy, appMediator);
    }

    // ///////////////////////////////////////////
    // ////////

    /**
     * ライセンスのチェック
     */
    private void processCheckLicense() {
        // Either of two independent checks can grant the license. This method only ever sets the
        // flag to true and never clears it, so once granted it stays granted for the life of this
        // action.
        if (OptOpt.option_fukken_co_jp_20190201()) {
            this.hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }

    // ///////////////////////////////////////////
    // //////// アクションのメイン処理

    /**
     * ダイアログの表示
     */
    @Override
    public boolean processDialog() {
        // When unlicensed, the user can still continue after confirming; output is then written
        // with the needLicense flag set. Declining returns false, so no dialog is shown and no
        // processing follows.
        this.processCheckLicense();
        if (!this.hasLicense) {
            if (!this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        // 画面
        String appName = Util.getClassName();
        LandFrame frame = this.appMediator.getLandFrame();
        // The dialog is created, packed and centred only once and reused afterwards; later calls
        // only re-run initialize so the widgets are refreshed while the window keeps its size and
        // position.
        if (this.csvCsvToPointShp2Dialog == null) {
            this.csvCsvToPointShp2Dialog = new CSVCsvToPointShp2Dialog(MENU_NAME, appName,
                    null, this.appMediator);
            this.csvCsvToPointShp2Dialog.initialize();
            this.csvCsvToPointShp2Dialog.pack();
            this.csvCsvToPointShp2Dialog.setLocationToCenter(frame);
        } else {
            this.csvCsvToPointShp2Dialog.initialize();
        }
        this.csvCsvToPointShp2Dialog.setVisible(true);
        // The return value tells the caller whether to go on to process00; it is true only when
        // the dialog reports OK after setVisible returns.
        if (this.csvCsvToPointShp2Dialog.isOK()) {
            return true;
        }
        return false;
    }

    /**
     * ダイアログの表示 バッチ処理用
     * 
     * @param activePanel
     *            ダイアログの設定に使うファイル
     * @param landReport
     *            報告先
     */
    public void processDialogForBatch(File activePanel, Reportable landReport) {
        // Unlike processDialog, batch mode shows no confirmation and never makes the dialog
        // visible; a missing license is reported later as a warning by process01.
        this.processCheckLicense();
        // 画面
        String appName = Util.getClassName();
        LandFrame frame = this.appMediator.getLandFrame();
        if (this.csvCsvToPointShp2Dialog == null) {
            this.csvCsvToPointShp2Dialog = new CSVCsvToPointShp2Dialog(MENU_NAME, appName,
                    activePanel, this.appMediator);
            this.csvCsvToPointShp2Dialog.initialize();
            this.csvCsvToPointShp2Dialog.pack();
            this.csvCsvToPointShp2Dialog.setLocationToCenter(frame);
        } else {
            // A reused dialog reloads its settings from the given file before initialize; a newly
            // created one receives the file through its constructor instead.
            this.csvCsvToPointShp2Dialog.updateIni(true, activePanel);
            this.csvCsvToPointShp2Dialog.initialize();
        }
    }

    /**
     * 計算のメイン処理
     * 
     * @param checkInfo
     *            チェック情報
     * @param correction
     *            補正情報
     * @param rect3d
     *            範囲の2D領域(始点と終点)
     * @return 処理を終了したらtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo correction, Rect3d rect3d) {
        // The result is always true whatever happens inside, because failures are only reported
        // through landReport and never propagated.
        this.process01(checkInfo, correction, rect3d);
        return true;
    }

    /**
     * 計算のメイン処理
     * 
     * @param checkInfo
     *            チェック情報
     * @param correction
     *            補正情報
     * @param rect3d
     *            範囲の2D領域(始点と終点)
     */
    private void process01(CheckInfo checkInfo, CheckInfo correction, Rect3d rect3d) {
        // A missing license does not stop processing; it only adds a warning, and the writes in
        // process04 pass the needLicense flag instead.
        if (!this.hasLicense) {
            this.landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
        }
        this.process02(checkInfo, correction, rect3d);
    }

    /**
     * 計算のメイン処理
     * 
     * @param checkInfo
     *            チェック情報
     * @param correction
     *            補正情報
     * @param rect3d
     *            範囲の2D領域(始点と終点)
     */
    public void process02(CheckInfo checkInfo, CheckInfo correction, Rect3d rect3d) {
        // In folder mode the dialog's input path is a folder and the three output paths are
        // folders; in file mode all four are single file paths.
        if (!this.csvCsvToPointShp2Dialog.isFileOrFolderFile()) {
            String inputCsvFolderPath = this.csvCsvToPointShp2Dialog.getOpenCsv();
            // 入力フォルダ
            if (inputCsvFolderPath == null || inputCsvFolderPath.length() == 0) {
                this.landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File inputCsvFolder = new File(inputCsvFolderPath);
            if (!inputCsvFolder.exists()) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + inputCsvFolderPath + "]が"
                        + "ありません");
                return;
            }
            if (!inputCsvFolder.isDirectory()) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + inputCsvFolderPath + "]は"
                        + "フォルダではありません");
                return;
            }
            // listFiles returns null on an I/O error, and its order is not specified, so the
            // processing order of the files follows whatever the file system returns.
            File[] timeFile = inputCsvFolder.listFiles();
            if (timeFile == null || timeFile.length == 0) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + inputCsvFolderPath + "]に"
                        + "ファイルがありません");
                return;
            }
            this.landReport.report(Reportable.REPORT, "入力フォルダ " + inputCsvFolder.getAbsolutePath());
            // Only files whose extension matches the single format chosen in the dialog are
            // converted; subfolders and other files are ignored.
            String csvExtention = processGetCsvExtension();
            ArrayList targetList = new ArrayList(timeFile.length);
            for (int ii = 0; ii < timeFile.length; ii++) {
                if (StringUtil.isSameExtension(timeFile[ii].getName(), csvExtention)) {
                    targetList.add(timeFile[ii]);
                }
            }
            if (targetList.isEmpty()) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + inputCsvFolderPath
                        + "]に"
                        + "拡張子" + csvExtention + "のファイルがありません");
                return;
            }
            // The raw ArrayList is copied into a typed File array element by element through
            // System.arraycopy.
            Object[] targetArray = targetList.toArray();
            File[] targetFile = new File[targetArray.length];
            System.arraycopy(targetArray, 0, targetFile, 0, targetArray.length);
            // 保存フォルダ　ポイント
            File saveFilePoint = null;
            // Each of the three outputs is optional: an empty path leaves its File null and that
            // output is skipped for every file. A path that is given must already exist, otherwise
            // nothing is processed at all.
            String saveFolderPath = this.csvCsvToPointShp2Dialog.getSaveShpPoint();
            if (saveFolderPath != null && saveFolderPath.length() > 0) {
                saveFilePoint = new File(saveFolderPath);
                if (!saveFilePoint.exists()) {
                    this.landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"
                            + saveFilePoint.getAbsolutePath() + "が"
                            + "ありません");
                    return;
                }
            }
            // 保存フォルダ　矩形領域
            File saveFileRegion = null;
            saveFolderPath = this.csvCsvToPointShp2Dialog.getSaveShpRectangle();
            if (saveFolderPath != null && saveFolderPath.length() > 0) {
                saveFileRegion = new File(saveFolderPath);
                if (!saveFileRegion.exists()) {
                    this.landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"
                            + saveFileRegion.getAbsolutePath() + "が"
                            + "ありません");
                    return;
                }
            }
            // 保存フォルダ　四角形領域
            File saveFileQuad = null;
            saveFolderPath = this.csvCsvToPointShp2Dialog.getSaveShpQuadrangle();
            if (saveFolderPath != null && saveFolderPath.length() > 0) {
                saveFileQuad = new File(saveFolderPath);
                if (!saveFileQuad.exists()) {
                    this.landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"
                            + saveFileQuad.getAbsolutePath() + "が"
                            + "ありません");
                    return;
                }
            }
            // These progress fields are updated per file so a progress display can show, for
            // example, "3 / 10 Result_3.csv" while the third file is being converted.
            this.measureCountAll = targetFile.length;
            for (int ii = 0; ii < targetFile.length; ii++) {
                this.measureCountCurrent = ii;
                this.measureString0 = (ii + 1) + " / " + targetFile.length
                        + " " + targetFile[ii].getName();
                // Point files get the prefix Point_, while rectangle and quadrangle files both get
                // Mesh_ in their separate folders. When the name does not follow the Result_
                // pattern, all three outputs keep the input name with the extension changed to
                // shp.
                String outputName = StringUtil.getChangedExtension(targetFile[ii].getName(), "shp");
                String body = processChangeFileName(targetFile[ii].getName(), outputName, "Point_");
                String outputNameRegion = processChangeFileName(targetFile[ii].getName(),
                        outputName, "Mesh_");
                String outputNameQuad = processChangeFileName(targetFile[ii].getName(),
                        outputName, "Mesh_");
                File saveFilePoint0 = null;
                if (saveFilePoint != null) {
                    saveFilePoint0 = new File(saveFilePoint, body);
                }
                File saveFileRegion0 = null;
                if (saveFileRegion != null) {
                    saveFileRegion0 = new File(saveFileRegion, outputNameRegion);
                }
                File saveFileQuad0 = null;
                if (saveFileQuad != null) {
                    saveFileQuad0 = new File(saveFileQuad, outputNameQuad);
                }
                this.process03(targetFile[ii], saveFilePoint0, saveFileRegion0, saveFileQuad0,
                        correction, rect3d);
                // Garbage collection is requested after each file, presumably to free the point
                // and record arrays of the finished file before the next one is read, and then the
                // memory display is refreshed.
                System.gc();
                this.appMediator.updateMemoryStatus();
                // Cancellation is checked only between files, so a file that has started is always
                // finished and written before the loop stops.
                if (this.measureCanceled) {
                    return;
                }
            }
        } else {
            // In file mode only the input is validated. The output paths are used as given, and
            // their parent folders are not checked here.
            String inputCsvFilePath = this.csvCsvToPointShp2Dialog.getOpenCsv();
            // 入力ファイル
            if (inputCsvFilePath == null || inputCsvFilePath.length() == 0) {
                this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File inputCsvFile = new File(inputCsvFilePath);
            if (!inputCsvFile.exists()) {
                this.landReport.report(Reportable.WARNING, "ファイル[" + inputCsvFilePath + "]が"
                        + "ありません");
                return;
            }
            if (!inputCsvFile.isFile()) {
                this.landReport.report(Reportable.WARNING, "ファイル[" + inputCsvFilePath + "]は"
                        + "ファイルではありません");
                return;
            }
            this.landReport.report(Reportable.REPORT, "入力ファイル " + inputCsvFile.getAbsolutePath());
            // 出力ファイル
            File saveFilePoint = null;
            String saveFilePath0 = this.csvCsvToPointShp2Dialog.getSaveShpPoint();
            if (saveFilePath0 != null && saveFilePath0.length() > 0) {
                // A missing shp extension is appended, so "out" becomes "out.shp" while "out.SHP"
                // is kept as it is, if isSameExtension ignores case.
                if (!StringUtil.isSameExtension(saveFilePath0, "shp")) {
                    saveFilePath0 += ".shp";
                }
                saveFilePoint = new File(saveFilePath0);
                this.landReport.report(Reportable.REPORT, "出力ファイル " + saveFilePoint.getAbsolutePath());
            }
            File saveFileRegion = null;
            saveFilePath0 = this.csvCsvToPointShp2Dialog.getSaveShpRectangle();
            if (saveFilePath0 != null && saveFilePath0.length() > 0) {
                if (!StringUtil.isSameExtension(saveFilePath0, "shp")) {
                    saveFilePath0 += ".shp";
                }
                saveFileRegion = new File(saveFilePath0);
                this.landReport.report(Reportable.REPORT, "出力ファイル " + saveFileRegion.getAbsolutePath());
            }
            File saveFileQuad = null;
            saveFilePath0 = this.csvCsvToPointShp2Dialog.getSaveShpQuadrangle();
            if (saveFilePath0 != null && saveFilePath0.length() > 0) {
                if (!StringUtil.isSameExtension(saveFilePath0, "shp")) {
                    saveFilePath0 += ".shp";
                }
                saveFileQuad = new File(saveFilePath0);
                this.landReport.report(Reportable.REPORT, "出力ファイル " + saveFileQuad.getAbsolutePath());
            }
            this.process03(inputCsvFile, saveFilePoint, saveFileRegion, saveFileQuad,
                    correction, rect3d);
        }
    }

    /**
     * 拡張子を返す
     * 
     * @return 拡張子
     */
    private String processGetCsvExtension() {
        // The checks run in sequence and later ones override earlier ones, so if several formats
        // report true, dat wins over txt and txt wins over csv; csv is the default when none does.
        String extention = "csv";
        if (this.csvCsvToPointShp2Dialog.isFormatCsv()) {
            extention = "csv";
        }
        if (this.csvCsvToPointShp2Dialog.isFormatTxt()) {
            extention = "txt";
        }
        if (this.csvCsvToPointShp2Dialog.isFormatDat()) {
            extention = "dat";
        }
        return extention;
    }

    /**
     * ファイルの処理 計算して保存
     * 
     * @param inputCsvFile
     *            入力ＣＳＶファイル
     * @param saveFilePoint
     *            出力ポイントファイル
     * @param saveFileRegion
     *            出力範囲ファイル
     * @param saveFileQuad
     *            出力４角形ファイル
     * @param correction
     *            補正情報
     * @param rect3d
     *            範囲の2D領域(始点と終点)
     */
    private void process03(File inputCsvFile, File saveFilePoint, File saveFileRegion,
            File saveFileQuad, CheckInfo correction, Rect3d rect3d) {
        // X and Y come from the column indexes chosen in the dialog. Every point gets the
        // elevation ELEVATION_ZERO, and the header row count tells the reader how many lines to
        // skip. Each returned point keeps its raw text line as its source, which the later steps
        // parse again.
        Point3s[] point3s = TXTReadPointUtil.readPointFile0(inputCsvFile,
                this.csvCsvToPointShp2Dialog.getCoordX(),
                this.csvCsvToPointShp2Dialog.getCoordY(),
                -1, true, ELEVATION_ZERO, this.csvCsvToPointShp2Dialog.getHeaderRow(), null,
                this.landReport);
        // A null result means the file could not be read as points. The reader is passed
        // landReport, and nothing is written for this file.
        if (point3s == null) {
            return;
        }
        this.process04(inputCsvFile, point3s, saveFilePoint, saveFileRegion, saveFileQuad,
                correction);
        this.appMediator.showReportLastRow();
    }

    /**
     * ファイルの処理 計算して保存
     * 
     * @param inputCsvFile
     *            入力ＣＳＶファイル
     * @param point3s
     *            ポイントの配列
     * @param saveFilePoint
     *            出力ポイントファイル
     * @param rectRegion
     *            出力矩形領域ファイル
     * @param quadRegion
     *            出力四角形領域ファイル
     * @param correction
     *            補正情報
     */
    private void process04(File inputCsvFile, Point3s[] point3s, File saveFilePoint,
            File rectRegion, File quadRegion, CheckInfo correction) {
        // 列名を取得
        String[] title = null;
        // titleRow is a 1-based line number; 0 or less means the file has no header line, so the
        // column names are generated instead.
        int titleRow = this.csvCsvToPointShp2Dialog.getHeaderRow();
        if (titleRow > 0) {
            String[] fileHead = TXTFileUtil.readTxtFileHeader(inputCsvFile, titleRow,
                    this.landReport);
            // The header lines are read into a 0-based array, so for titleRow 2 the second line,
            // index 1, holds the column names.
            String titleLow = fileHead[titleRow - 1];
            title = StringUtil.parseCommaToString(titleLow);
        }
        // 列名を取得
        if (title == null || title.length == 0) {
            // Without a usable header, the widest data row sets the column count and the columns
            // are named "1", "2", and so on. For example, rows of 3 and 5 values give the names 1
            // to 5.
            int maxColumn = 0;
            for (int ii = 0; ii < point3s.length; ii++) {
                String[] data0 = StringUtil.parseStandard((String) point3s[ii].getSource());
                if (data0 != null) {
                    if (data0.length > maxColumn) {
                        maxColumn = data0.length;
                    }
                }
            }
            if (maxColumn > 0) {
                // 列の配列を生成して頭番号を付ける
                title = new String[maxColumn];
                for (int ii = 0; ii < title.length; ii++) {
                    title[ii] = Integer.toString(ii + 1);
                }
            }
        }
        // This fires only when neither the header nor any data row yields a column; the file is
        // then skipped.
        if (title == null || title.length == 0) {
            this.landReport.report(Reportable.WARNING, inputCsvFile.getAbsolutePath()
                    + "　列数が特定できません");
            return;
        }
        for (int ii = 0; ii < title.length; ii++) {
            title[ii] = StringUtil.removeFirstSpace(title[ii]);
        }
        // 長すぎる列名は変換テーブルで置き換えるか先頭のバイトで切り詰める
        String[] fieldName = new String[title.length];
        for (int ii = 0; ii < title.length; ii++) {
            // getBytes uses the platform default charset, so whether a name exceeds
            // FIELD_LENGTH_ID bytes depends on that charset. Each Japanese character counts as two
            // or three bytes.
            byte[] bb = title[ii].getBytes();
            if (bb.length > FIELD_LENGTH_ID) {
                boolean catched = false;
                // Only names too long for a DBF field are looked up, and the lookup is an exact,
                // case-sensitive match against the left column of FIELD_NAME_TABLE. The first
                // matching entry supplies the short name.
                for (int jj = 0; jj < FIELD_NAME_TABLE.length; jj++) {
                    if (title[ii].compareTo(FIELD_NAME_TABLE[jj][0]) == 0) {
                        fieldName[ii] = FIELD_NAME_TABLE[jj][1];
                        catched = true;
                        break;
                    }
                }
                if (!catched) {
                    // When no table entry matches, only the whole characters that fit in the first
                    // FIELD_LENGTH_ID bytes are kept.
                    fieldName[ii] = DBFDataUtil.clipBytes(title[ii], FIELD_LENGTH_ID);
                }
            } else {
                fieldName[ii] = title[ii];
            }
        }
        // Every column starts as numeric ('N') and becomes character ('C') as soon as any row
        // holds a non-null value that isNumberExponent rejects. A single text cell therefore turns
        // the whole column to text. Columns beyond the last header name are ignored.
        char[] fieldType = new char[title.length];
        for (int ii = 0; ii < fieldType.length; ii++) {
            fieldType[ii] = 'N';
        }
        for (int ii = 0; ii < point3s.length; ii++) {
            String[] data0 = StringUtil.parseStandard((String) point3s[ii].getSource());
            if (data0 != null) {
                for (int jj = 0; jj < data0.length && jj < fieldType.length; jj++) {
                    if (data0[jj] != null) {
                        if (!StringUtil.isNumberExponent(data0[jj])) {
                            fieldType[jj] = 'C';
                        }
                    }
                }
            }
        }
        // Widths start at 1 so a column that is empty in every row still gets a valid DBF width.
        // Each width then grows to the longest string seen in that column.
        int[] byteArray = new int[fieldName.length];
        int[] decimalPlaceArray = new int[title.length];
        for (int ii = 0; ii < byteArray.length; ii++) {
            byteArray[ii] = 1;
        }
        // This second pass has to run after the type pass has finished, so decimal places are
        // counted only for columns that stayed numeric in every row. For example, the values 1.5
        // and 2.25 give a width of 4 and 2 decimal places.
        for (int ii = 0; ii < point3s.length; ii++) {
            String[] data0 = StringUtil.parseStandard((String) point3s[ii].getSource());
            if (data0 != null) {
                for (int jj = 0; jj < data0.length && jj < byteArray.length; jj++) {
                    if (data0[jj] != null) {
                        if (data0[jj].length() > byteArray[jj]) {
                            byteArray[jj] = data0[jj].length();
                        }
                        if (fieldType[jj] == 'N') {
                            int decimalPlace = StringUtil.getDecimalPlace(data0[jj]);
                            if (decimalPlace > decimalPlaceArray[jj]) {
                                decimalPlaceArray[jj] = decimalPlace;
                            }
                        }
                    }
                }
            }
        }
        // The match ignores case, so a column named ID or Id is also treated as the identifier,
        // and no extra column is added.
        boolean hasID = false;
        for (int ii = 0; ii < fieldName.length; ii++) {
            if (fieldName[ii].compareToIgnoreCase(FIELD_NAME_ID) == 0) {
                hasID = true;
                break;
            }
        }
        // ＩＤの列がないときは先頭に追加する
        String[] fieldName2;
        char[] fieldType2;
        int[] byteArray2;
        int[] decimalPlaceArray2;
        // The generated id column is numeric, FIELD_LENGTH_ID wide with no decimals, and is placed
        // at index 0. Every CSV column therefore shifts one place to the right, which process05
        // and processQuadrangle must account for.
        if (!hasID) {
            fieldName2 = new String[fieldName.length + 1];
            fieldType2 = new char[fieldType.length + 1];
            byteArray2 = new int[byteArray.length + 1];
            decimalPlaceArray2 = new int[decimalPlaceArray.length + 1];
            fieldName2[0] = FIELD_NAME_ID;
            fieldType2[0] = 'N';
            byteArray2[0] = FIELD_LENGTH_ID;
            decimalPlaceArray2[0] = 0;
            for (int ii = 0; ii < fieldName.length; ii++) {
                fieldName2[ii + 1] = fieldName[ii];
                fieldType2[ii + 1] = fieldType[ii];
                byteArray2[ii + 1] = byteArray[ii];
                decimalPlaceArray2[ii + 1] = decimalPlaceArray[ii];
            }
        } else {
            fieldName2 = fieldName;
            fieldType2 = fieldType;
            byteArray2 = byteArray;
            decimalPlaceArray2 = decimalPlaceArray;
        }
        // These two arrays are passed zero-filled, and the same schema arrays go to every SHPData
        // created below.
        int[] fieldDistanceArray = new int[fieldName2.length];
        int[] fieldWidthArray = new int[fieldName2.length];
        // 属性テーブルを作成する
        SHPData shpPointPolygon = null;
        // The point table is also built when only a quadrangle file is requested, because
        // processQuadrangle takes its grid points and attributes from it. In that case it carries
        // the quadrangle file's name but is never written.
        if (saveFilePoint != null || quadRegion != null) {
            File pointFile = (saveFilePoint != null) ? saveFilePoint : quadRegion;
            // Shape type 1 is the shapefile Point type.
            shpPointPolygon = new SHPData(1, pointFile.getName(),
                    pointFile.getAbsolutePath(), fieldName2, fieldType2, byteArray2,
                    decimalPlaceArray2, fieldDistanceArray, fieldWidthArray, this.appMediator
                            .getLandReport());
            shpPointPolygon.setEditable();
        }
        // 属性テーブルを作成する
        SHPData shpRegionPolygon = null;
        if (rectRegion != null) {
            // Shape type 5 is the shapefile Polygon type, used for both the rectangles and the
            // quadrangles.
            shpRegionPolygon = new SHPData(5, rectRegion.getName(),
                    rectRegion.getAbsolutePath(), fieldName2, fieldType2, byteArray2,
                    decimalPlaceArray2, fieldDistanceArray, fieldWidthArray, this.appMediator
                            .getLandReport());
            shpRegionPolygon.setEditable();
        }
        // 属性テーブルを作成する
        SHPData shpQuadrangle = null;
        if (quadRegion != null) {
            shpQuadrangle = new SHPData(5, quadRegion.getName(),
                    quadRegion.getAbsolutePath(), fieldName2, fieldType2, byteArray2,
                    decimalPlaceArray2, fieldDistanceArray, fieldWidthArray, this.appMediator
                            .getLandReport());
            shpQuadrangle.setEditable();
        }
        // The point records have to be filled before the quadrangles are built, because
        // processQuadrangle reads the alive records of shpPointPolygon.
        this.process05(point3s, hasID, fieldName2.length, shpPointPolygon, shpRegionPolygon);
        if (quadRegion != null) {
            this.processQuadrangle(hasID, shpPointPolygon, shpQuadrangle);
        }
        // シェープファイルの出力
        if (saveFilePoint != null) {
            // A file is written only when it has at least one alive record, so an input whose rows
            // all failed to parse leaves no output file.
            int recordCount = shpPointPolygon.getRecordCountAlive();
            if (recordCount > 0) {
                boolean needLicense = !this.hasLicense;
                SHPWriteUtil.writeShpFile(shpPointPolygon, saveFilePoint, this.landReport,
                        "ポイント数=" + Fmt.insertComma(recordCount), needLicense);
            }
        }
        // シェープファイルの出力
        if (rectRegion != null) {
            int recordCount = shpRegionPolygon.getRecordCountAlive();
            if (recordCount > 0) {
                boolean needLicense = !this.hasLicense;
                SHPWriteUtil.writeShpFile(shpRegionPolygon, rectRegion, this.landReport,
                        "ポリゴン数=" + Fmt.insertComma(recordCount), needLicense);
            }
        }
        // シェープファイルの出力
        if (quadRegion != null) {
            int recordCount = shpQuadrangle.getRecordCountAlive();
            if (recordCount > 0) {
                boolean needLicense = !this.hasLicense;
                SHPWriteUtil.writeShpFile(shpQuadrangle, quadRegion, this.landReport,
                        "ポリゴン数=" + Fmt.insertComma(recordCount), needLicense);
            }
        }
    }

    /**
     * ファイルの処理 計算して保存
     * 
     * @param point3s
     *            ポイントの配列
     * @param hasFieldId
     *            Ｉｄがあるか
     * @param columnLength
     *            列の数
     * @param shpPointPolygon
     *            ポイントＳＨＰ
     * @param shpRegionPolygon
     *            エリアＳＨＰ
     */
    private void process05(Point3s[] point3s, boolean hasFieldId, int columnLength,
            SHPData shpPointPolygon, SHPData shpRegionPolygon) {
        // Half sizes are read only when rectangles are requested; each rectangle is centred on its
        // point.
        double rectWidthDiv2 = 0.0;
        double rectHeightDiv2 = 0.0;
        if (shpRegionPolygon != null) {
            double rectWidth = this.csvCsvToPointShp2Dialog.getRectangleWidth();
            double rectHeight = this.csvCsvToPointShp2Dialog.getRectangleHeight();
            rectWidthDiv2 = rectWidth / 2.0;
            rectHeightDiv2 = rectHeight / 2.0;
        }
        for (int ii = 0; ii < point3s.length; ii++) {
            double px = point3s[ii].x;
            double py = point3s[ii].y;
            // A row whose source text parses to null produces no record in any output, but ii
            // still advances, so generated ids can have gaps.
            String[] data0 = StringUtil.parseStandard((String) point3s[ii].getSource());
            if (data0 != null) {
                if (shpPointPolygon != null) {
                    SHPRecord shpRecord = shpPointPolygon.createNewRecord();
                    // With an existing id column the CSV values map one to one onto the fields;
                    // any values beyond the field count are dropped.
                    if (hasFieldId) {
                        for (int jj = 0; jj < data0.length && jj < columnLength; jj++) {
                            if (data0[jj] != null) {
                                shpRecord.setAttributeString(jj, data0[jj]);
                            }
                        }
                    } else {
                        // The generated id is the 1-based position of the point in the input
                        // array, for example 1 for the first point read, and not a count of
                        // records written.
                        shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);
                        // The jj + 1 bound keeps the shifted values inside the field count; the
                        // last CSV value lands in the last field.
                        for (int jj = 0; jj < data0.length && jj + 1 < columnLength; jj++) {
                            if (data0[jj] != null) {
                                shpRecord.setAttributeString(jj + 1, data0[jj]);
                            }
                        }
                    }
                    shpRecord.addElement(new SHPPoint(px, py, ELEVATION_ZERO, false,
                            true, shpRecord));
                    shpPointPolygon.addRecord(shpRecord);
                }
                if (shpRegionPolygon != null) {
                    SHPRecord shpRecord = shpRegionPolygon.createNewRecord();
                    if (hasFieldId) {
                        for (int jj = 0; jj < data0.length && jj < columnLength; jj++) {
                            if (data0[jj] != null) {
                                shpRecord.setAttributeString(jj, data0[jj]);
                            }
                        }
                    } else {
                        shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);
                        for (int jj = 0; jj < data0.length && jj + 1 < columnLength; jj++) {
                            if (data0[jj] != null) {
                                shpRecord.setAttributeString(jj + 1, data0[jj]);
                            }
                        }
                    }
                    // Five vertices close the ring, and z is -999.0 for every vertex. For a point
                    // (100, 200) with width 10 and height 4 the corners are (95,198), (95,202),
                    // (105,202), (105,198) and back to (95,198).
                    Polyline3d poly = new Polyline3d(5);
                    poly.add(px - rectWidthDiv2, py - rectHeightDiv2, -999.0);
                    poly.add(px - rectWidthDiv2, py + rectHeightDiv2, -999.0);
                    poly.add(px + rectWidthDiv2, py + rectHeightDiv2, -999.0);
                    poly.add(px + rectWidthDiv2, py - rectHeightDiv2, -999.0);
                    poly.add(px - rectWidthDiv2, py - rectHeightDiv2, -999.0);
                    shpRecord.addElement(new SHPPolyline(poly, false, true, shpRecord));
                    shpRegionPolygon.addRecord(shpRecord);
                }
            }
        }
    }

    /**
     * 「Result_番号」のファイル名を、番号から求めた時刻を付けたファイル名へ変換します。
     * 
     * @param inputName
     *            入力ファイル名
     * @param changedName
     *            拡張子をshpに変えたファイル名
     * @param header
     *            ヘッダーのテキスト
     * @return 変換後のファイル名。変換できないときはchangedName
     */
    private String processChangeFileName(String inputName, String changedName, String header) {
        // Only names containing "Result_" are converted. The code then assumes the name starts
        // with that 7-character prefix and ends with the 4 characters ".shp".
        if (changedName.indexOf("Result_") < 0) {
            return changedName;
        }
        // For "Result_13.shp" the two substrings give "13.shp" and then "13".
        String result0 = changedName.substring(7, changedName.length());
        String result1 = result0.substring(0, result0.length() - 4);
        if (!StringUtil.isIntegerNumber(result1)) {
            ErrorLog.println("CSVCsvToPointShp2Action::processChangeFileName not integer string1=["
                    + result1 + "]");
            return changedName;
        }
        // Tracing "Result_13.shp": step is 12, div is 2 and mod is 0, so the output is the header
        // followed by "08_00.shp". "Result_1.shp" gives "06_00" and "Result_8.shp" gives "07_10".
        int step = StringUtil.parseInt(result1) - 1;
        int div = step / 6;
        int mod = step % 6;
        String outputName = header + Fmt.fmtZero(div + 6, 2) + "_" + Fmt.fmtZero(mod * 10, 2)
                + ".shp";
        this.landReport.report(Reportable.REPORT, inputName + " -> " + outputName);
        return outputName;
    }

    /**
     * ポイントから四角形へ変換
     * 
     * @param hasFieldId
     *            フィールドＩＤがあるか
     * @param shpPointPolygon
     *            ポイントＳＨＰ
     * @param shpQuadrangle
     *            ４角形ＳＨＰ
     */
    private void processQuadrangle(boolean hasFieldId, SHPData shpPointPolygon,
            SHPData shpQuadrangle) {
        // The body name is used only to label the report lines. It comes from the point file, or
        // from the quadrangle file when no point file is written.
        String shpFileBody = StringUtil.getBodyName(shpPointPolygon.getFileName());
        int arrayRowColumn = this.csvCsvToPointShp2Dialog.getArrayRow();
        int arrayColumnColumn = this.csvCsvToPointShp2Dialog.getArrayColumn();
        String rowName;
        String columnName;
        // The dialog's row and column settings are CSV column indexes, so they move up by one when
        // process04 prepended the generated id field.
        if (hasFieldId) {
            rowName = shpPointPolygon.getDbfData().getFieldName(arrayRowColumn);
            columnName = shpPointPolygon.getDbfData().getFieldName(arrayColumnColumn);
        } else {
            rowName = shpPointPolygon.getDbfData().getFieldName(arrayRowColumn + 1);
            columnName = shpPointPolygon.getDbfData().getFieldName(arrayColumnColumn + 1);
        }
        this.landReport.report(Reportable.REPORT, shpFileBody + " フィールド名 行=「" + rowName
                + "」 列=「" + columnName + "」");
        // Both index fields must exist, otherwise no quadrangle is built and the quadrangle file
        // stays empty and is not written.
        if (!shpPointPolygon.hasFieldName(rowName)) {
            this.landReport.report(Reportable.WARNING, shpFileBody + "にはフィールド「" + rowName
                    + "」がありません");
            return;
        }
        if (!shpPointPolygon.hasFieldName(columnName)) {
            this.landReport.report(Reportable.WARNING, shpFileBody + "にはフィールド「" + columnName
                    + "」がありません");
            return;
        }
        SHPRecord[] shpPoint = shpPointPolygon.getRecordArrayAlive();
        // 最大と最小
        int minRow = Integer.MAX_VALUE;
        int minColumn = Integer.MAX_VALUE;
        int maxRow = Integer.MIN_VALUE;
        int maxColumn = Integer.MIN_VALUE;
        for (int ii = 0; ii < shpPoint.length; ii++) {
            int row = shpPoint[ii].getAttributeInt(rowName);
            int column = shpPoint[ii].getAttributeInt(columnName);
            if (row < minRow) {
                minRow = row;
            }
            if (column < minColumn) {
                minColumn = column;
            }
            if (row > maxRow) {
                maxRow = row;
            }
            if (column > maxColumn) {
                maxColumn = column;
            }
        }
        this.landReport.report(Reportable.REPORT, shpFileBody + " インデックス「" + rowName + "」の範囲 " + minRow + " から " + maxRow);
        this.landReport.report(Reportable.REPORT, shpFileBody + " インデックス「" + columnName + "」の範囲 " + minColumn + " から " + maxColumn);
        // 初期化
        double[][] dzdx = new double[maxRow + 1][];
        double[][] dzdy = new double[maxRow + 1][];
        double[][] z = new double[maxRow + 1][];
        String[][] status = new String[maxRow + 1][];
        Object[][] refeObj = new Object[maxRow + 1][];
        for (int irow = 0; irow < maxRow + 1; irow++) {
            dzdx[irow] = new double[maxColumn + 1];
            dzdy[irow] = new double[maxColumn + 1];
            z[irow] = new double[maxColumn + 1];
            status[irow] = new String[maxColumn + 1];
            refeObj[irow] = new Object[maxColumn + 1];
            for (int j = 0; j < maxColumn + 1; j++) {
                // -999.0 marks a cell with no point; the corner test later relies on this value.
                z[irow][j] = -999.0;
                status[irow][j] = FLAG_YET;
                refeObj[irow][j] = null;
            }
        }
        // ポイントの座標を格子に設定
        for (int ii = 0; ii < shpPoint.length; ii++) {
            int row = shpPoint[ii].getAttributeInt(rowName);
            int column = shpPoint[ii].getAttributeInt(columnName);
            SHPPoint point = (SHPPoint) shpPoint[ii].getFirstAliveElem();
            dzdx[row][column] = point.getCoordX();
            dzdy[row][column] = point.getCoordY();
            z[row][column] = ELEVATION_ZERO;
            status[row][column] = FLAG_DONE;
            refeObj[row][column] = shpPoint[ii];
        }
        // The filled grid is passed to QuadrangleGridXyUtil.createCenterPoint0, and a null result
        // ends the quadrangle step without adding records.
        QuadrangleGridXy quadrangleGridXy = QuadrangleGridXyUtil.createCenterPoint0(
                new QuadrangleGridXy(dzdx, dzdy, z, status));
        if (quadrangleGridXy == null) {
            return;
        }
        // Each point takes the four grid nodes (row, column), (row, column+1), (row+1, column) and
        // (row+1, column+1) of the grid returned above as the corners of its quadrangle.
        for (int ii = 0; ii < shpPoint.length; ii++) {
            SHPPoint point = (SHPPoint) shpPoint[ii].getFirstAliveElem();
            int row = shpPoint[ii].getAttributeInt(rowName);
            int column = shpPoint[ii].getAttributeInt(columnName);
            int row1 = row + 1;
            int column2 = column + 1;
            double z00 = quadrangleGridXy.getZ(row, column);
            double z01 = quadrangleGridXy.getZ(row, column2);
            double z10 = quadrangleGridXy.getZ(row1, column);
            double z11 = quadrangleGridXy.getZ(row1, column2);
            // A point is skipped, with only a debug line, when any of its four corners has z at
            // -999.0 or below, so no partial quadrangle is ever written.
            if (!(z00 > -999.0 && z01 > -999.0 && z10 > -999.0 && z11 > -999.0)) {
                Chk.wrt("CSVCsvToPointShp2Action::processQuadrangle not match ii=" + ii);
                continue;
            }
            double x00 = quadrangleGridXy.getX(row, column);
            double x01 = quadrangleGridXy.getX(row, column2);
            double x10 = quadrangleGridXy.getX(row1, column);
            double x11 = quadrangleGridXy.getX(row1, column2);
            double y00 = quadrangleGridXy.getY(row, column);
            double y01 = quadrangleGridXy.getY(row, column2);
            double y10 = quadrangleGridXy.getY(row1, column);
            double y11 = quadrangleGridXy.getY(row1, column2);
            SHPRecord shpRecord = shpQuadrangle.createNewRecord();
            // The quadrangle carries exactly the attributes of its source point record, including
            // the id.
            shpRecord.copyAttribute(shpPoint[ii]);
            Polyline3d poly = new Polyline3d(5);
            // The corners are added around the cell (00, 01, 11, 10) and the first corner is
            // repeated to close the ring.
            poly.add(x00, y00, z00);
            poly.add(x01, y01, z01);
            poly.add(x11, y11, z11);
            poly.add(x10, y10, z10);
            poly.add(x00, y00, z00);
            // 面積がプラスのときは向きを変える
            if (poly.getArea2D() > 0.0) {
                poly.reverse();
            }
            shpRecord.addElement(new SHPPolyline(poly, false, true, shpRecord));
            shpQuadrangle.addRecord(shpRecord);
        }
    }
}
