/*
 * Builds contour lines from gridded XYZ point files and writes them per map sheet to DXF, SHP and
 * KMZ, along with optional check files that show the grid lines. It reads the input in two passes,
 * and addPoint routes every point through one of them. In the first pass dataSetSaveDestination is
 * null: process10 reads every file, records each file's extent, and tallies points per sheet in
 * hashMapDataSetSave. In the second pass process01 walks the sorted sheets. For each sheet,
 * process20 builds a grid with a margin, re-reads only the files that overlap it, and hands the
 * filled grid to process30 and process40 for output. processConfirm0 then lists each sheet's point
 * range for checking, but only if the loop finished without a cancel.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * グリッドから等高線作成
 */
public class CSVGridToContour1Action extends WelraTroAction implements PointProcessable {
    /** 直列化id */
    private static final long serialVersionUID = 1;

    /** メニュー名 */
    private static final String MENU_NAME = "グリッドから等高線作成(図郭別)";

    /** 伸ばす割合 */
    private static final double EXPAND_RATIO = 10.0;

    /** DXFレイヤ名 */
    private static final String LAYER_NAME_EAST_AND_WEST = "東西";
    private static final String LAYER_NAME_SOUTH_AND_NORTH = "南北";
    /**
     * Contours whose elevation is a multiple of highLowBorder go on LAYER_NAME_HIGH; every other
     * contour goes on LAYER_NAME_LOW.
     */
    private static final String LAYER_NAME_HIGH = "計曲線";
    private static final String LAYER_NAME_LOW = "主曲線";

    /** SHPフィールド属性名 */
    private static final String FIELD_NAME_EAST_AND_WEST = "東西";
    /**
     * This field sits next to FIELD_NAME_EAST_AND_WEST in the check SHP. Numbering restarts at 1
     * for each direction, so a line is identified only by the pair of values.
     */
    private static final String FIELD_NAME_ID = "ID";
    private static final String FIELD_NAME_CODE = "分類コード";
    private static final String FIELD_NAME_ALTI = "標高値";

    /** 分類コード */
    private static final int FIELD_CODE_HIGH = 7101;
    /**
     * Written to FIELD_NAME_CODE for contours that are not on the highLowBorder spacing;
     * FIELD_CODE_HIGH marks those that are.
     */
    private static final int FIELD_CODE_LOW = 7102;

    /** データセット(開く) */
    private DataSetOpen dataSetOpenDestination = null;

    /** データセット(保存) */
    private DataSetSave dataSetSaveDestination = null;

    /** データリスト */
    private HashMap hashMapDataSetSave;

    /** 開くファイルの点が作業図郭線上に乗るか */
    private boolean pointIsOnSheetRectangle = false;

    /** CSVグリッドから等高線作成ダイアログ */
    private CSVGridToContour1Dialog csvGridToContour1Dialog;

    /** コンストラクタ */
    public CSVGridToContour1Action(boolean a_hasLicense, AppMediator a_appMediator) {
        super(MENU_NAME, a_appMediator);

        // The save methods pass !hasLicense as their demo flag, so this value, possibly raised
        // later by processDialog, decides how each file is written.
        hasLicense = a_hasLicense;
    }

    /** ダイアログ */
    @Override
    public boolean processDialog() {
        // Any one of these three option switches sets the license flag before the check below, so
        // the confirmation dialog is skipped.
        if (OptOpt.option_tamaas_20190710()) {
            hasLicense = true;
        }

        if (OptOpt.option_aratani_co_jp_20230601()) {
            hasLicense = true;
        }

        if (OptOpt.option_pasco_20240813()) {
            hasLicense = true;
        }

        // ライセンスがあるか
        if (!hasLicense) {
            // ライセンスがない
            boolean ret = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、８０％のデータしか保存しません");
            // If the user declines the unlicensed-save confirmation, the run stops before the
            // settings dialog is even built.
            if (!ret) {
                return false;
            }
        }

        // 親フレーム取得
        LandFrame parent = appMediator.getLandFrame();

        // ＣＳＶグリッドから等高線作成ダイアログ配置
        if (csvGridToContour1Dialog == null) {
            // ＣＳＶグリッドから等高線作成ダイアログインスタンス生成
            csvGridToContour1Dialog = new CSVGridToContour1Dialog(MENU_NAME, appMediator);

            // ＣＳＶグリッドから等高線作成ダイアログ初期化
            csvGridToContour1Dialog.initialize();

            // ＣＳＶグリッドから等高線作成ダイアログサイズ設定
            csvGridToContour1Dialog.pack();

            // ＣＳＶグリッドから等高線作成ダイアログ配置
            csvGridToContour1Dialog.setLocationToCenter(parent);
        } else {
            // ＣＳＶグリッドから等高線作成ダイアログ初期化
            csvGridToContour1Dialog.initialize();
        }

        // ＣＳＶグリッドから等高線作成ダイアログオープン
        csvGridToContour1Dialog.setVisible(true);

        // ＣＳＶグリッドから等高線作成ダイアログ結果
        if (!csvGridToContour1Dialog.isOK()) {
            // Returning false tells the caller the dialog was cancelled.
            return false;
        }

        return true;
    }

    /**
     * 処理00
     */
    @Override
    public boolean process00(CheckInfo a_confirmAllSheet, CheckInfo a_confirmCurrentSheet, Rect3d a_allFileRect3d) {
        // 処理01
        process01(a_confirmAllSheet, a_confirmCurrentSheet, a_allFileRect3d);

        // The result is true even when process01 stopped early on a cancel, a missing folder or
        // empty input.
        return true;
    }

    /**
     * 処理01
     */
    public void process01(CheckInfo a_confirmAllSheet, CheckInfo a_confirmCurrentSheet, Rect3d a_allFileRect3d) {
        // 初期化
        pointIsOnSheetRectangle = false;

        // リスト作成
        hashMapDataSetSave = new HashMap();

        // measureString0 is the progress caption; process01 replaces it per sheet and process40
        // replaces it again during contouring.
        measureString0 = "ポイントデータの範囲等の情報収集";
        // This field must be null while process10 runs. Null puts addPoint in first-pass mode,
        // which collects sheets into hashMapDataSetSave instead of filling a grid.
        dataSetSaveDestination = null;

        // 処理10
        DataSetOpen[] dataSetOpen = process10(a_confirmAllSheet, a_confirmCurrentSheet, a_allFileRect3d);

        // キャンセルされた
        if (measureCanceled) {
            return;
        }

        System.gc();

        // リストが空か
        if (hashMapDataSetSave.isEmpty()) {
            // An empty map means no point was assigned to any sheet, for example when process10
            // gave up on an input warning before reading anything.
            return;
        }

        // 配列取得
        Object[] obsList = hashMapDataSetSave.values().toArray();

        // 図郭配列作成
        DataSetSave[] dataSetSave = new DataSetSave[obsList.length];
        // The map values are copied into a typed array and sorted by sheet name through
        // DataSetSave.compareTo. Sheets are therefore saved, reported and confirmed in name order.
        System.arraycopy(obsList, 0, dataSetSave, 0, obsList.length);
        Arrays.sort(dataSetSave);

        // リストnull
        hashMapDataSetSave = null;

        // 全点数取得
        int countPointAll = 0;

        // The total is the number of first-pass points that were given a sheet name. Points for
        // which SheetUtil returned null are not counted.
        for (int i = 0; i < dataSetSave.length; i++) {
            countPointAll += dataSetSave[i].countPointIn;
        }

        // レポート記録
        landReport.report(Reportable.REPORT, "全点数 = " + Fmt.insertComma(countPointAll));
        landReport.report(Reportable.REPORT, "予想図郭数 = " + dataSetSave.length);

        appMediator.showReportLastRow();

        // 点検用フォルダＤＸＦ
        File dirConfirmDxf = null;
        // Each of the five output folders is optional: a null or empty setting passes a null File
        // on, and that output is skipped. A folder that is set but does not exist aborts the whole
        // run before any sheet is written.
        String dirConfirmDxfString = csvGridToContour1Dialog.getSaveDxfConfirm();
        if ((dirConfirmDxfString != null) && (dirConfirmDxfString.length() > 0)) {
            dirConfirmDxf = new File(dirConfirmDxfString);
            if (!dirConfirmDxf.exists()) {
                // 出力フォルダが無い
                landReport.report(Reportable.WARNING, "出力フォルダ「" + dirConfirmDxf.getAbsolutePath() + "」がありません");
                return;
            }
        }

        // 点検用フォルダＳＨＰ
        File dirConfirmShp = null;
        // Same rule as the check DXF folder, applied to the check SHP output.
        String dirConfirmShpString = csvGridToContour1Dialog.getSaveShpConfirm();
        if ((dirConfirmShpString != null) && (dirConfirmShpString.length() > 0)) {
            dirConfirmShp = new File(dirConfirmShpString);
            if (!dirConfirmShp.exists()) {
                // 出力フォルダが無い
                landReport.report(Reportable.WARNING, "出力フォルダ「" + dirConfirmShp.getAbsolutePath() + "」がありません");
                return;
            }
        }

        // 等高線用フォルダＤＸＦ
        File dirContourDxf = null;
        // Same rule, for the contour DXF output.
        String dirContourDxfString = csvGridToContour1Dialog.getSaveDxfContour();
        if ((dirContourDxfString != null) && (dirContourDxfString.length() > 0)) {
            dirContourDxf = new File(dirContourDxfString);
            if (!dirContourDxf.exists()) {
                // 出力フォルダが無い
                landReport.report(Reportable.WARNING, "出力フォルダ「" + dirContourDxf.getAbsolutePath() + "」がありません");
                return;
            }
        }

        // 等高線用フォルダＳＨＰ
        File dirContourShp = null;
        // Same rule, for the contour SHP output.
        String dirContourShpString = csvGridToContour1Dialog.getSaveShpContour();
        if ((dirContourShpString != null) && (dirContourShpString.length() > 0)) {
            dirContourShp = new File(dirContourShpString);
            if (!dirContourShp.exists()) {
                // 出力フォルダが無い
                landReport.report(Reportable.WARNING, "出力フォルダ「" + dirContourShp.getAbsolutePath() + "」がありません");
                return;
            }
        }

        // 等高線用フォルダＫＭＺ
        File dirContourKmz = null;
        // Same rule, for the contour KMZ output.
        String dirContourKmzString = csvGridToContour1Dialog.getSaveKmzContour();
        if ((dirContourKmzString != null) && (dirContourKmzString.length() > 0)) {
            dirContourKmz = new File(dirContourKmzString);
            if (!dirContourKmz.exists()) {
                // 出力フォルダが無い
                landReport.report(Reportable.WARNING, "出力フォルダ「" + dirContourKmz.getAbsolutePath() + "」がありません");
                return;
            }
        }

        // 図郭分ループ
        for (int i = 0; i < dataSetSave.length; i++) {
            // Caption example: with 12 sheets, the third one reads "図郭別ファイル保存 3 / 12" followed by
            // its sheet name.
            measureString0 = "図郭別ファイル保存 " + (i + 1) + " / " + dataSetSave.length + " " + dataSetSave[i].sheetName;

            // A non-null destination switches addPoint into grid-filling mode; process20 sets this
            // again and clears it after reading.
            dataSetSaveDestination = dataSetSave[i];

            // 処理20
            process20(
                    dataSetOpen,
                    dataSetSave[i],
                    dirConfirmDxf,
                    dirConfirmShp,
                    dirContourDxf,
                    dirContourShp,
                    dirContourKmz,
                    a_confirmAllSheet,
                    a_confirmCurrentSheet);

            // キャンセルされた
            if (measureCanceled) {
                // A cancel between sheets leaves the files of the sheets already finished on disk
                // and skips processConfirm0.
                return;
            }
        }

        // 処理確認0
        processConfirm0(dataSetSave, a_confirmCurrentSheet);
    }

    /**
     * 処理10(ポイントデータの範囲等の情報収集)
     */
    public DataSetOpen[] process10(CheckInfo a_confirmAllSheet, CheckInfo a_confirmCurrentSheet, Rect3d a_allFileRect3d) {
        // 情報記録
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + csvGridToContour1Dialog.getCoordSystemNumber());

        // The 2500 four-way split setting takes precedence in the report over the numeric map
        // level. The same three settings feed SheetUtil for every point in processOpen11.
        if (csvGridToContour1Dialog.isMapLevel2500Four()) {
            // 地図情報レベル
            landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
        } else {
            // 地図情報レベル
            landReport.report(Reportable.REPORT, "地図情報レベル = " + csvGridToContour1Dialog.getMapLevel());
        }

        // 開くＣＳＶ配列
        ArrayList arrayListOpenCsv = new ArrayList(100);

        // ファイルかフォルダか
        if (!csvGridToContour1Dialog.isFileOrFolderFile()) {
            // フォルダの場合

            // ファイル名
            String openFileName = csvGridToContour1Dialog.getOpenCsv();
            // Folder mode: the input setting names a directory, and every file in it with the
            // chosen extension is read.
            if ((openFileName == null) || (openFileName.length() == 0)) {
                // 対象ファイルが無い
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return null;
            }

            File openFile = new File(openFileName);
            if (!openFile.exists()) {
                // 対象ファイルが無い
                appMediator.showWarningDialog("フォルダ[" + openFileName + "]がありません");
                return null;
            }

            if (!openFile.isDirectory()) {
                // フォルダではなかった
                appMediator.showWarningDialog("フォルダ[" + openFileName + "]はフォルダではありません");
                return null;
            }

            // listFiles returns null when the path cannot be listed; that case and an empty folder
            // both end with a warning.
            File[] f = openFile.listFiles();
            if ((f == null) || (f.length == 0)) {
                // ファイルが無い
                appMediator.showWarningDialog("フォルダ[" + openFileName + "]にファイルがありません");
                return null;
            }

            // 保存
            landReport.report(Reportable.REPORT, "入力フォルダ " + openFile.getAbsolutePath());

            // 拡張子
            String ext = "csv";
            // The extension starts as csv, and each later format check overrides it. If several
            // format flags were true, dat would win.
            if (csvGridToContour1Dialog.isFormatCsv()) {
                ext = "csv";
            }

            if (csvGridToContour1Dialog.isFormatTxt()) {
                ext = "txt";
            }

            if (csvGridToContour1Dialog.isFormatDat()) {
                ext = "dat";
            }

            // 対象点データリスト
            ArrayList fileList = new ArrayList(f.length);

            for (int i = 0; i < f.length; i++) {
                // Only direct children with a matching extension are kept; subfolders are not
                // descended into.
                if (StringUtil.isSameExtension(f[i].getName(), ext)) {
                    // 追加
                    fileList.add(f[i]);
                }
            }

            // ファイルが無い
            if (fileList.isEmpty()) {
                // ファイルが見つからない
                appMediator
                        .showWarningDialog("フォルダ[" + openFileName + "]には拡張子" + ext + "のファイルがありません");
                return null;
            }

            // ファイルリスト
            Object[] obsList = fileList.toArray();
            File[] filesWorld = new File[obsList.length];
            System.arraycopy(obsList, 0, filesWorld, 0, obsList.length);

            // Each file is read in first-pass mode. A file that yields no points gets a null
            // DataSetOpen and is left out of the second pass.
            for (int i = 0; i < filesWorld.length; i++) {
                // フックファイル読み込み
                DataSetOpen n = processOpen10(filesWorld[i], a_confirmCurrentSheet, a_allFileRect3d);

                if (n != null) {
                    arrayListOpenCsv.add(n);
                }

                // キャンセルボタンが押されたか
                if (measureCanceled) {
                    // A cancel mid-folder returns null; process01 sees measureCanceled and stops
                    // before using the result.
                    return null;
                }
            }
        } else {
            // ファイルの場合

            // ファイル名
            String openFileName = csvGridToContour1Dialog.getOpenCsv();
            // File mode: exactly one input file is read.
            if ((openFileName == null) || (openFileName.length() == 0)) {
                // 入力ファイルが無い
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return null;
            }

            File openFile = new File(openFileName);
            if (!openFile.exists()) {
                // 入力ファイルが無い
                appMediator.showWarningDialog("ファイル[" + openFileName + "]がありません");
                return null;
            }

            if (!openFile.isFile()) {
                // ファイルではなかった
                appMediator.showWarningDialog("ファイル[" + openFileName + "]はファイルではありません");
                return null;
            }

            // 保存
            landReport.report(Reportable.REPORT, "入力ファイル " + openFile.getAbsolutePath());

            // フックファイル読み込み
            DataSetOpen n = processOpen10(openFile, a_confirmCurrentSheet, a_allFileRect3d);

            if (n != null) {
                arrayListOpenCsv.add(n);
            }
        }

        // リストが空か
        if (arrayListOpenCsv.isEmpty()) {
            // Null here means no file produced a point.
            return null;
        }

        Object[] filesDataSetOpen = arrayListOpenCsv.toArray();

        DataSetOpen[] dataSetOpen = new DataSetOpen[filesDataSetOpen.length];
        System.arraycopy(filesDataSetOpen, 0, dataSetOpen, 0, filesDataSetOpen.length);
        // The open data sets are sorted by file name, so the second pass reads overlapping files
        // in name order.
        Arrays.sort(dataSetOpen);

        return dataSetOpen;
    }

    /**
     * 処理20
     */
    private void process20(DataSetOpen[] dataSetOpen,
            DataSetSave dataSetSave,
            File dirConfirmDxf,
            File dirConfirmShp,
            File dirContourDxf,
            File dirContourShp,
            File dirContourKmz,
            CheckInfo a_confirmAllSheet,
            CheckInfo a_confirmCurrentSheet) {

        // getGridSize is the spacing of grid nodes, separate from the contour interval that
        // process40 takes from getStepDouble.
        double stepGrid = csvGridToContour1Dialog.getGridSize();

        // 図郭の周りに付ける余白
        double addMargin = stepGrid * EXPAND_RATIO;

        // The grid covers the sheet plus ten grid steps on every side. For example, step 5 with a
        // sheet from 0 to 1000 gives a margin of 50 and a range of -50 to 1050.
        Rect2d gridRect = new Rect2d(
                dataSetSave.rect2dSheet.minX - addMargin,
                dataSetSave.rect2dSheet.minY - addMargin,
                dataSetSave.rect2dSheet.maxX + addMargin,
                dataSetSave.rect2dSheet.maxY + addMargin);

        // 拡張する
        if (!pointIsOnSheetRectangle) {
            // pointIsOnSheetRectangle is one flag for the whole run. If no first-pass point in any
            // sheet lay on its sheet border, every grid grows by another half step per side. In
            // the example above the range becomes -52.5 to 1052.5.
            gridRect.minX -= stepGrid / 2.0;
            gridRect.minY -= stepGrid / 2.0;

            gridRect.maxX += stepGrid / 2.0;
            gridRect.maxY += stepGrid / 2.0;
        }

        RectGridXY rectGridXY = new RectGridXY(
                gridRect.minX,
                gridRect.minY,
                gridRect.maxX,
                gridRect.maxY,
                stepGrid,
                false);

        // The grid is stored on the sheet so that processOpen21 can reach it through
        // dataSetSaveDestination while points stream in.
        dataSetSave.rectGridXy = rectGridXY;

        // Setting this destination before the read loop is what makes addPoint send points to
        // processOpen21 rather than to the first-pass tally.
        dataSetSaveDestination = dataSetSave;

        // ループ
        for (int i = 0; i < dataSetOpen.length; i++) {
            // A file is skipped when its first-pass extent misses the grid rectangle. Because that
            // rectangle includes the margin, points just outside the sheet can still feed the
            // grid.
            if (!dataSetOpen[i].rect3dOpenTxt.isIntersect2D(gridRect)) {
                continue; // 交差しない
            }

            // 開くフック読み込み
            processOpen20(dataSetOpen[i].fileOpenTxt);
        }

        // Cleared after reading and before output. Any further read would fall back to first-pass
        // mode until process01 sets the next sheet.
        dataSetSaveDestination = null;
        // Check output comes first, then contours; both receive the same filled grid.
        process30(dataSetSave, rectGridXY, dirConfirmDxf, dirConfirmShp, a_confirmAllSheet, a_confirmCurrentSheet);
        process40(dataSetSave, rectGridXY, dirContourDxf, dirContourShp, dirContourKmz, a_confirmAllSheet,
                a_confirmCurrentSheet);
        // The grid for this sheet is held only by dataSetSave, which stays in process01's array
        // until the run ends.
        System.gc();
        appMediator.showReportLastRow();
    }

    /**
     * 処理30(点検用DXF処理)
     */
    private void process30(DataSetSave dataSetSave,
            RectGridXY rectGridXY,
            File dirConfirmDxf,
            File dirConfirmShp,
            CheckInfo a_confirmAllSheet,
            CheckInfo a_confirmCurrentSheet) {
        // Without a check DXF or SHP folder, no grid lines are built at all.
        if ((dirConfirmDxf == null) && (dirConfirmShp == null)) {
            return;
        }

        // The X and Y line sets of the grid are treated as east-west and north-south lines. Either
        // one may be null.
        Polyline3d[] polylineEW = rectGridXY.createPolyline3dX();
        Polyline3d[] polylineNS = rectGridXY.createPolyline3dY();
        if ((polylineEW == null) && (polylineNS == null)) {
            return;
        }

        // Clipping to the sheet rectangle removes the margin part, so check files show only lines
        // inside the sheet.
        polylineEW = PolylineClipUtil.getInsidePolyline(polylineEW, dataSetSave.rect2dSheet);
        polylineNS = PolylineClipUtil.getInsidePolyline(polylineNS, dataSetSave.rect2dSheet);

        if ((polylineEW == null) && (polylineNS == null)) {
            return;
        }

        if (polylineEW != null) {
            landReport.report(Reportable.REPORT, dataSetSave.sheetName + " 東西の線の数 = " + polylineEW.length);
        }

        if (polylineNS != null) {
            landReport.report(Reportable.REPORT, dataSetSave.sheetName + " 南北の線の数 = " + polylineNS.length);
        }

        // Output files are named after the sheet, so each sheet writes one file per format into
        // each chosen folder.
        if (dirConfirmDxf != null) {
            // 点検用DXF保存
            processSaveDxfConfirm(new File(dirConfirmDxf, dataSetSave.sheetName + ".dxf"), polylineEW, polylineNS);
        }

        if (dirConfirmShp != null) {
            // 点検用SHP保存
            processSaveShpConfirm(new File(dirConfirmShp, dataSetSave.sheetName + ".shp"), polylineEW, polylineNS);
        }
    }

    /**
     * 処理40(等高線用処理)
     */
    private void process40(DataSetSave dataSetSave,
            RectGridXY rectGridXY,
            File dirContourDxf,
            File dirContourShp,
            File dirContourKmz,
            CheckInfo a_confirmAllSheet,
            CheckInfo a_confirmCurrentSheet) {
        // Contouring is skipped entirely when none of the three contour folders is set.
        if ((dirContourDxf == null) && (dirContourShp == null) && (dirContourKmz == null)) {
            return;
        }

        // The progress counters are reset because RectGridXYContour drives them during contouring.
        measureString0 = "等高線作成";
        measureString1 = "";
        measureCountAll = 0;
        measureCountCurrent = 0;

        // getStepDouble is the contour interval handed to RectGridXYContour, separate from the
        // grid step used in process20.
        double gridSize = csvGridToContour1Dialog.getStepDouble();
        RectGridXYContour rectGridXYContour = new RectGridXYContour(rectGridXY, gridSize);

        // The whole grid, margin included, is contoured with the sheet rectangle passed in. The
        // lines are clipped to the sheet again afterwards.
        Polyline3d[] polylines = rectGridXYContour.process00(
                dataSetSave.rect2dSheet,
                a_confirmAllSheet,
                a_confirmCurrentSheet,
                this);

        if (polylines == null) {
            return;
        }

        // キャンセル
        if (measureCanceled) {
            return;
        }

        // Clipping can return null, for instance when nothing falls inside the sheet; the sheet
        // then gets no contour files.
        polylines = PolylineClipUtil.getInsidePolyline(polylines, dataSetSave.rect2dSheet);

        if (polylines == null) {
            return;
        }

        // キャンセル
        if (measureCanceled) {
            return;
        }

        landReport.report(Reportable.REPORT, dataSetSave.sheetName + " 等高線の数 = " + polylines.length);

        // 計曲線となる標高の間隔(mm単位)
        int highLowBorder = 100000;
        // The index-contour spacing in millimetres is five times the number in the chosen option's
        // name. For example, isStep00500 gives 2500, and isStep01000 gives 5000. With no option
        // matched, the spacing is 100000.
        if (csvGridToContour1Dialog.isStep00100()) {
            highLowBorder = 500;
        } else if (csvGridToContour1Dialog.isStep00200()) {
            highLowBorder = 1000;
        } else if (csvGridToContour1Dialog.isStep00500()) {
            highLowBorder = 2500;
        } else if (csvGridToContour1Dialog.isStep01000()) {
            highLowBorder = 5000;
        } else if (csvGridToContour1Dialog.isStep02000()) {
            highLowBorder = 10000;
        } else if (csvGridToContour1Dialog.isStep05000()) {
            highLowBorder = 25000;
        } else if (csvGridToContour1Dialog.isStep10000()) {
            highLowBorder = 50000;
        } else {
            highLowBorder = 100000;
        }

        // DXF and SHP outputs use highLowBorder to pick layer or code; the KMZ output does not use
        // it.
        if (dirContourDxf != null) {
            // 等高線用DXF保存
            processSaveDxfContour(new File(dirContourDxf, dataSetSave.sheetName + ".dxf"), highLowBorder, polylines);
        }

        if (dirContourShp != null) {
            // 等高線用SHP保存
            processSaveShpContour(new File(dirContourShp, dataSetSave.sheetName + ".shp"), highLowBorder, polylines);
        }

        if (dirContourKmz != null) {
            // 等高線用KMZ保存
            processSaveKmzContour(dataSetSave, new File(dirContourKmz, dataSetSave.sheetName + ".kmz"), polylines);
        }
    }

    /**
     * 処理10
     * 
     * @param openFile
     *            開くファイル
     * @return 開くファイルデータセット、点が無ければnull
     */
    private DataSetOpen processOpen10(File openFile, CheckInfo a_confirmCurrentSheet, Rect3d a_allFileRect3d) {
        // The second caption line shows the file currently being read.
        measureString1 = "リード " + openFile.getAbsolutePath();

        // カンマ列
        int commaColumnH = csvGridToContour1Dialog.getColumnIndexMathX();
        int commaColumnV = csvGridToContour1Dialog.getColumnIndexMathY();
        int commaColumnZ = csvGridToContour1Dialog.getColumnIndexMathZ();

        // With a header, reading starts at row 1, so the first line is skipped.
        int startRow = 0;
        if (csvGridToContour1Dialog.hasHeader()) {
            startRow = 1;
        }

        // The second processor is set only in first-pass mode. process10 always runs with a null
        // destination, so in practice it is always this here.
        PointProcessable ph = null;
        if (dataSetSaveDestination == null) {
            ph = this;
        }

        // ファイル
        DataSetOpen dataSetOpen = new DataSetOpen(openFile);

        // addPoint expands this data set's extent for every point read, so it must be set before
        // the read and cleared after.
        dataSetOpenDestination = dataSetOpen;

        // ヘッダ行を読み込まない
        int pointCount =
                TXTReadPointUtil.readPointFileToPointProcessable(
                        openFile,
                        commaColumnH,
                        commaColumnV,
                        commaColumnZ,
                        true,
                        0.0,
                        startRow,
                        this,
                        ph,
                        landReport);

        dataSetOpenDestination = null;

        // A file with no points returns null and is dropped from the open list; the second pass
        // never re-reads it.
        if (pointCount <= 0) {
            return null;
        }

        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        return dataSetOpen;
    }

    /**
     * 処理20
     * 
     * @param openFile
     *            開くファイル
     */
    private void processOpen20(File openFile) {
        measureString1 = "リード " + openFile.getAbsolutePath();

        // カンマ列
        int commaColumnH = csvGridToContour1Dialog.getColumnIndexMathX();
        int commaColumnV = csvGridToContour1Dialog.getColumnIndexMathY();
        int commaColumnZ = csvGridToContour1Dialog.getColumnIndexMathZ();

        int startRow = 0;
        if (csvGridToContour1Dialog.hasHeader()) {
            startRow = 1;
        }

        // ヘッダ行を読み込まない
        int readCount =
                TXTReadPointUtil.readPointFileToPointProcessable(
                        openFile,
                        commaColumnH,
                        commaColumnV,
                        commaColumnZ,
                        true,
                        0.0,
                        startRow,
                        this,
                        this,
                        landReport);

        // When nothing was read, the report row and memory status are not refreshed.
        if (readCount <= 0) {
            return;
        }

        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
    }

    /**
     * ポイント追加
     * 
     * @param point3d
     *            点
     * @param obj
     *            属性
     */
    @Override
    public void addPoint(Point3d point3d, Object obj) {
        // The mode depends only on dataSetSaveDestination. When it is null, points build file
        // extents and sheet tallies; otherwise they go into the current sheet's grid. The
        // attribute is cast to String but neither handler uses it.
        if (dataSetSaveDestination == null) {
            // データ範囲
            dataSetOpenDestination.rect3dOpenTxt.expand(point3d);

            processOpen11(point3d, (String) obj);
        } else {

            // 対象のグリッド配列があるか
            processOpen21(point3d, (String) obj);
        }

        return;
    }

    /**
     * 処理11
     * 
     * @param point3d
     *            点
     * @param attribute
     *            属性
     */
    private void processOpen11(Point3d point3d, String attribute) {
        // The dialog settings are queried anew for every point, since processOpen11 runs once per
        // input point.
        int coordsys = csvGridToContour1Dialog.getCoordSystemNumber();

        int levelNumber = csvGridToContour1Dialog.getMapLevel();

        boolean a_mapLevel2500Four = csvGridToContour1Dialog.isMapLevel2500Four();

        // This rectangle goes to SheetUtil for the sheet bounds and is stored only when the sheet
        // is seen for the first time.
        Rect2d rect2dSheet = new Rect2d();

        // 図郭文字列算出
        String sheetName = SheetUtil.calcSheetRectFromPoint(
                coordsys,
                levelNumber,
                a_mapLevel2500Four,
                false,
                point3d.x,
                point3d.y,
                rect2dSheet,
                landReport);

        // 念のため
        if (sheetName == null) {
            // A point without a sheet name is dropped: it is not counted and its sheet is never
            // created.
            Chk.wrt("CSVGridToContour1Action::process10 null stirng");
            return;
        }

        // すでに登録済みか
        DataSetSave dataSetSave = (DataSetSave) hashMapDataSetSave.get(sheetName);

        // 登録
        if (dataSetSave == null) {
            // The point range of a new sheet starts as a zero-size box at its first point, and the
            // expand below grows it.
            Rect3d rect3dPoint = new Rect3d(
                    point3d.x,
                    point3d.y,
                    point3d.z,
                    point3d.x,
                    point3d.y,
                    point3d.z);

            dataSetSave = new DataSetSave(sheetName, rect2dSheet, rect3dPoint);

            // Keyed by sheet name, so every point of the same sheet updates one entry; the sheet
            // rectangle from the first point is kept.
            hashMapDataSetSave.put(sheetName, dataSetSave);
        }

        // 図郭範囲を拡大
        dataSetSave.rect3dPoint.expand(point3d.x, point3d.y, point3d.z);

        // This count feeds the total report in process01 and the confirmation text in
        // processConfirm0.
        dataSetSave.countPointIn++;

        // 作業図郭の矩形線上に点が乗っているか
        if (dataSetSave.rect2dSheet.isOn(point3d.x, point3d.y)) {
            // One point on any sheet border sets the flag for the whole run, and it is never
            // cleared until process01 starts again.
            pointIsOnSheetRectangle = true;
        }
    }

    /**
     * 処理21
     * 
     * @param point3d
     *            点
     * @param attribute
     *            属性
     */
    private void processOpen21(Point3d point3d, String attribute) {
        // 対象のグリッド配列があるか
        if (dataSetSaveDestination.rectGridXy.isPointInside(point3d.x, point3d.y)) {
            // 対象のグリッド配列
            dataSetSaveDestination.rectGridXy.addPoint(point3d.x, point3d.y, point3d.z, null);
        }

        return;
    }

    /**
     * 点検用DXF保存処理
     * 
     * @param saveFile
     *            保存用ファイル
     * @param polylineEW
     *            Polyline3d[] 東西の線
     * @param polylineNS
     *            Polyline3d[] 南北の線
     */
    private void processSaveDxfConfirm(File saveFile, Polyline3d[] polylineEW, Polyline3d[] polylineNS) {
        // The empty rectangle is replaced by updateDataRect once all lines have been added.
        Rect3d rect3d = new Rect3d();

        DXFData dxfData = new DXFData(rect3d, saveFile.getName(), saveFile.getAbsolutePath());

        // Both check layers use color 7, so east-west and north-south lines differ only by layer.
        dxfData.addLayer(LAYER_NAME_EAST_AND_WEST, 7, 0);
        dxfData.addLayer(LAYER_NAME_SOUTH_AND_NORTH, 7, 0);

        if (polylineEW != null) {
            for (int i = 0; i < polylineEW.length; i++) {
                // DXFデータにポリライン要素追加
                dxfData.addPolyline(polylineEW[i], LAYER_NAME_EAST_AND_WEST);
            }
        }

        if (polylineNS != null) {
            for (int i = 0; i < polylineNS.length; i++) {
                // DXFデータにポリライン要素追加
                dxfData.addPolyline(polylineNS[i], LAYER_NAME_SOUTH_AND_NORTH);
            }
        }

        dxfData.updateDataRect();

        // 書き込み
        ArrayList[][] insertBoxes = null;

        // Without a license, writeToFile gets the demo flag.
        boolean isDemo = !hasLicense;
        boolean ret =
                dxfData.writeToFile(
                        saveFile.getAbsolutePath(),
                        insertBoxes,
                        isDemo,
                        landReport);

        // The saved file is reported only when writeToFile returns true.
        if (ret) {
            landReport.reportSave(saveFile);
        }
    }

    /**
     * 等高線DXF保存処理
     * 
     * @param saveFile
     *            保存用ファイル
     * @param highLowBorder
     *            高と低の境
     * @param polylines
     *            Polyline3d[] 等高線の線配列
     */
    private void processSaveDxfContour(File saveFile, int highLowBorder, Polyline3d[] polylines) {
        Rect3d rect3d = new Rect3d();

        DXFData dxfData = new DXFData(rect3d,
                saveFile.getName(),
                saveFile.getAbsolutePath()
        );

        // Index contours get color 4 and intermediate contours color 3.
        dxfData.addLayer(LAYER_NAME_HIGH, 4, 0);
        dxfData.addLayer(LAYER_NAME_LOW, 3, 0);

        for (int i = 0; i < polylines.length; i++) {
            // The first vertex's elevation is turned into millimetres and truncated to an int.
            // With highLowBorder 5000, z 25.0 gives 25000 % 5000 = 0 (HIGH layer) and z 26.0 gives
            // 1000 (LOW layer). Because of the truncation, z 24.9999 gives 24999 and falls on LOW.
            if ((int) (polylines[i].getFirstZ() * 1000) % highLowBorder == 0) {
                // DXFデータにポリライン要素追加
                dxfData.addPolyline(polylines[i], LAYER_NAME_HIGH);
            } else {
                // DXFデータにポリライン要素追加
                dxfData.addPolyline(polylines[i], LAYER_NAME_LOW);
            }
        }

        dxfData.updateDataRect();

        // 書き込み
        ArrayList[][] insertBoxes = null;

        boolean isDemo = !hasLicense;
        boolean ret =
                dxfData.writeToFile(
                        saveFile.getAbsolutePath(),
                        insertBoxes,
                        isDemo,
                        landReport);

        if (ret) {
            landReport.reportSave(saveFile);
        }
    }

    /**
     * 点検用SHP保存処理
     * 
     * @param saveFile
     *            保存用ファイル
     * @param polylineEW
     *            Polyline3d[] 東西の線
     * @param polylineNS
     *            Polyline3d[] 南北の線
     */
    private void processSaveShpConfirm(File saveFile, Polyline3d[] polylineEW, Polyline3d[] polylineNS) {
        // The check SHP has two numeric fields: a one-digit direction flag and a ten-digit ID.
        String[] a_fieldName = new String[2];
        char[] a_fieldType = new char[2];
        int[] a_fieldLength = new int[2];
        int[] a_decimalCount = new int[2];
        int[] a_fieldOffset = null;
        int[] a_fieldSizeInFile = null;

        int fieldIndex = 0;
        a_fieldName[fieldIndex] = FIELD_NAME_EAST_AND_WEST;
        a_fieldType[fieldIndex] = 'N';
        a_fieldLength[fieldIndex] = 1;
        a_decimalCount[fieldIndex] = 0;
        fieldIndex++;
        a_fieldName[fieldIndex] = FIELD_NAME_ID;
        a_fieldType[fieldIndex] = 'N';
        a_fieldLength[fieldIndex] = 10;
        a_decimalCount[fieldIndex] = 0;

        // Shape type 13 is PolyLineZ in the shapefile format, so the check lines keep their Z
        // values.
        SHPData shpData = new SHPData(
                13,
                saveFile.getName(),
                saveFile.getAbsolutePath(),
                a_fieldName,
                a_fieldType,
                a_fieldLength,
                a_decimalCount,
                a_fieldOffset,
                a_fieldSizeInFile,
                landReport);

        // The data set is made editable before records are added to it.
        shpData.setEditable();

        if (polylineEW != null) {
            for (int i = 0; i < polylineEW.length; i++) {
                SHPRecord shpRecord = shpData.createNewRecord();
                // East-west lines carry flag 1.
                shpRecord.setAttributeInt(FIELD_NAME_EAST_AND_WEST, 1);
                shpRecord.setAttributeInt(FIELD_NAME_ID,
                        i + 1);
                shpRecord.addElement(new SHPPolyline(polylineEW[i], true, false, shpRecord));

                shpData.addRecord(shpRecord);
            }
        }

        if (polylineNS != null) {
            for (int i = 0; i < polylineNS.length; i++) {
                SHPRecord shpRecord = shpData.createNewRecord();
                // North-south lines carry flag 0, with IDs restarting from 1.
                shpRecord.setAttributeInt(FIELD_NAME_EAST_AND_WEST, 0);
                shpRecord.setAttributeInt(FIELD_NAME_ID,
                        i + 1);
                shpRecord.addElement(new SHPPolyline(polylineNS[i], true, false, shpRecord));

                shpData.addRecord(shpRecord);
            }
        }

        boolean isDemo = !hasLicense;
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, isDemo);
    }

    /**
     * 等高線SHP保存処理
     * 
     * @param saveFile
     *            保存用ファイル
     * @param highLowBorder
     *            高と低の境
     * @param polylines
     *            Polyline3d[] 等高線の線配列
     */
    private void processSaveShpContour(File saveFile, int highLowBorder, Polyline3d[] polylines) {
        String[] a_fieldName = new String[2];
        char[] a_fieldType = new char[2];
        int[] a_fieldLength = new int[2];
        int[] a_decimalCount = new int[2];
        int[] a_fieldOffset = null;
        int[] a_fieldSizeInFile = null;

        int fieldIndex = 0;
        a_fieldName[fieldIndex] = FIELD_NAME_CODE;
        a_fieldType[fieldIndex] = 'N';
        // A width of 4 digits holds the four-digit classification codes.
        a_fieldLength[fieldIndex] = 4;
        a_decimalCount[fieldIndex] = 0;
        fieldIndex++;
        a_fieldName[fieldIndex] = FIELD_NAME_ALTI;
        a_fieldType[fieldIndex] = 'N';
        a_fieldLength[fieldIndex] = 10;
        // Elevation is stored with 3 decimals, which is millimetre resolution for values in
        // metres.
        a_decimalCount[fieldIndex] = 3;

        // SHP形状種別(2Dなら3、それ以外は13)
        int shpKind = 13;
        if (csvGridToContour1Dialog.isShp2D()) {
            shpKind = 3;
        }

        SHPData shpData = new SHPData(
                shpKind,
                saveFile.getName(),
                saveFile.getAbsolutePath(),
                a_fieldName,
                a_fieldType,
                a_fieldLength,
                a_decimalCount,
                a_fieldOffset,
                a_fieldSizeInFile,
                landReport);

        shpData.setEditable();

        for (int i = 0; i < polylines.length; i++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            // Same millimetre test as the DXF output, here choosing between FIELD_CODE_HIGH and
            // FIELD_CODE_LOW.
            if ((int) (polylines[i].getFirstZ() * 1000) % highLowBorder == 0) {
                shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_HIGH);
            } else {
                shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_LOW);
            }
            // Each contour's elevation is read from its first vertex.
            shpRecord.setAttributeDouble(FIELD_NAME_ALTI, polylines[i].getFirstZ());
            shpRecord.addElement(new SHPPolyline(polylines[i], true, false, shpRecord));

            shpData.addRecord(shpRecord);
        }

        boolean isDemo = !hasLicense;
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, isDemo);
    }

    /**
     * 等高線KMZ保存処理
     * 
     * @param dataSetSave
     *            図郭
     * @param saveFile
     *            保存用ファイル
     * @param polylines
     *            Polyline3d[] 等高線の線配列
     */
    private void processSaveKmzContour(DataSetSave dataSetSave, File saveFile, Polyline3d[] polylines) {
        // The plane coordinate system number from the dialog goes along with the lines, and the
        // sheet name is passed first.
        KMLSaveUtil.saveKmlFile(
                dataSetSave.sheetName,
                polylines,
                csvGridToContour1Dialog.getCoordSystemNumber(),
                saveFile,
                landReport);

        return;
    }

    /**
     * 処理確認0
     * 
     * @param dataSetSave
     *            データセット
     */
    private void processConfirm0(DataSetSave[] dataSetSave, CheckInfo a_confirmCurrentSheet) {
        // Confirmation entries are numbered from 1 for each run.
        consecutiveConfirm = 0;

        for (int i = 0; i < dataSetSave.length; i++) {
            // 作業範囲を複製
            Rect3d confirmRect = (Rect3d) dataSetSave[i].rect3dPoint.clone();

            // Each sheet's check polyline is a box around the range of its points, not around the
            // sheet itself.
            Polyline3d confirmPolyline = confirmRect.createPolyline3dBox1();

            // 作業範囲中心座標
            Point3d confirmPoint = new Point3d(
                    (confirmRect.minX + confirmRect.maxX) / 2.0,
                    (confirmRect.minY + confirmRect.maxY) / 2.0,
                    (confirmRect.minZ + confirmRect.maxZ) / 2.0);

            // Numbers follow the sorted sheet order. For example, the third sheet by name gets
            // entry 3 and center ((minX+maxX)/2, (minY+maxY)/2, (minZ+maxZ)/2).
            consecutiveConfirm++;

            // The same box polyline is passed twice, and the text carries the sheet name and its
            // point count.
            a_confirmCurrentSheet.addInfo(
                    consecutiveConfirm,
                    dataSetSave[i].sheetName + "　図郭内の点数=" + dataSetSave[i].countPointIn,
                    confirmPolyline,
                    confirmPoint,
                    confirmPolyline);
        }
    }

    /** 図郭データセット保存用 */
    private class DataSetSave implements Comparable {
        /** 図郭名 */
        String sheetName;

        /** 図郭 */
        Rect2d rect2dSheet;

        /** ポイント範囲 */
        Rect3d rect3dPoint;

        /** グリッド */
        RectGridXY rectGridXy;

        /** その図郭内の点数 */
        int countPointIn = 0;

        /**
         * コンストラクタ
         * 
         * @param a_sheetName
         *            図郭名
         * @param a_rect2dSheet
         *            図郭
         * @param a_rect3dPoint
         *            ポイント範囲
         */
        DataSetSave(String a_sheetName, Rect2d a_rect2dSheet, Rect3d a_rect3dPoint) {
            // rectGridXy stays null until process20 builds the grid for this sheet.
            sheetName = a_sheetName;
            rect2dSheet = a_rect2dSheet;
            rect3dPoint = a_rect3dPoint;
        }

        /**
         * 比較
         * 
         * @param ob
         *            オブジェクト
         * @return 比較結果
         */
        @Override
        public int compareTo(Object ob) {
            DataSetSave dataSetSave = (DataSetSave) ob;

            // The ordering is lexicographic on sheet names; two sheets with equal names compare as
            // 0.
            return sheetName.compareTo(dataSetSave.sheetName);
        }
    }

    /** 開くファイルデータセット */
    private class DataSetOpen implements Comparable {
        /** ファイル名 */
        File fileOpenTxt;

        /** データ範囲 */
        Rect3d rect3dOpenTxt = new Rect3d();

        /**
         * コンストラクタ
         * 
         * @param a_fileOpenTxt
         *            ファイル名
         */
        DataSetOpen(File a_fileOpenTxt) {
            // The extent starts empty and grows only through addPoint in the first pass.
            fileOpenTxt = a_fileOpenTxt;
        }

        /**
         * 比較
         * 
         * @param ob
         *            オブジェクト
         * @return 比較結果
         */
        @Override
        public int compareTo(Object ob) {
            DataSetOpen dataSetOpen = (DataSetOpen) ob;

            // Only the file name is compared, not the full path. In folder mode every file comes
            // from the same directory.
            return fileOpenTxt.getName().compareTo(dataSetOpen.fileOpenTxt.getName());
        }
    }
}
