/*
 * Computes the altitude difference between two gridded point sets read from CSV, TXT or DAT files,
 * at every grid cell whose coordinates match in both sets. The result is saved as a CSV table, a
 * shapefile of square cell polygons, or both. processDialog gathers the settings in a reusable
 * dialog, then process00 hands off to process01, which builds an optional range TIN and checks the
 * inputs. In folder mode process01 pairs each base file with a same-named reference file; in file
 * mode it takes one pair. process02 reads both sets, optionally clips them to the TIN, loads each
 * into its own RectGridXY and calls the CSV and shapefile writers, which walk the base grid and
 * look up the reference grid. Every step reads its options from the dialog field, so processDialog
 * must have run first.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVファイル グリッドから標高差0
 */
public class CSVGridToAltitudeDifference0Action
        extends WelraTroAction {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;

    /** メニュー名 グリッドから標高差 */
    private static final String MENU_NAME = "グリッドから標高差";

    /** 小数点以下桁数 */
    private static final int DECIMAL_PLACE = 3;

    /** DBFフィールド名 X */
    private static final String FILED_NAME_X = "X";

    /** DBFフィールド名 Y */
    private static final String FILED_NAME_Y = "Y";

    /** DBFフィールド名 Z_diff */
    private static final String FILED_NAME_Z_DIFF = "Z_diff";

    /** DBFフィールド名 Z_past */
    private static final String FILED_NAME_Z_PAST = "Z_past";

    /** DBFフィールド名 Z_current */
    private static final String FILED_NAME_Z_CURRENT = "Z_current";

    /** CSV グリッドから標高差ダイアログ */
    private CSVGridToAltitudeDifference0Dialog csvGridToAltitudeDifference0Dialog;

    /**
     * コンストラクタ
     * <p>
     * インスタンス生成
     * 初期化
     *
     * @param isEnabled       JMenuItemを有効にするか否か
     * @param appMediator メディエータ
     */
    public CSVGridToAltitudeDifference0Action(
            boolean isEnabled,
            AppMediator appMediator) {
        // Registers the action under the menu label グリッドから標高差 with the given enabled state.
        super(MENU_NAME, isEnabled, appMediator);
    }

    /**
     * 入力条件ダイアログ表示
     *
     * @return 実行するならばtrue 中止ならばfalse
     */
    @Override
    public boolean processDialog() {
        // When this option check returns true, hasLicense is forced on. That skips the
        // confirmation below and later makes the shapefile writer receive withInput=false.
        if (OptOpt.option_tgt_co_jp_20170501()) {
            hasLicense = true;
        }
        // Without a license the user must confirm continuing with partial saving; cancelling
        // returns false, so nothing runs.
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(
                    MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred over the main frame only on first use. Later
        // runs reuse the same instance and only call initialize again, so its size and position
        // are kept.
        if (csvGridToAltitudeDifference0Dialog == null) {
            csvGridToAltitudeDifference0Dialog = new CSVGridToAltitudeDifference0Dialog(MENU_NAME, appMediator);
            csvGridToAltitudeDifference0Dialog.initialize();
            csvGridToAltitudeDifference0Dialog.pack();
            csvGridToAltitudeDifference0Dialog.setLocationToCenter(landFrame);
        } else {
            csvGridToAltitudeDifference0Dialog.initialize();
        }
        csvGridToAltitudeDifference0Dialog.setVisible(true);
        // Processing goes ahead only when the dialog was closed with OK; any other close returns
        // false.
        if (!csvGridToAltitudeDifference0Dialog.isOK()) {
            return false;
        }
 
        return true;
    }

    /**
     * 処理
     *
     * @param checkInfo
     * @param checkInfo2
     * @param rect3d
     * @return 常にtrue
     */
    @Override
    public boolean process00(
            CheckInfo checkInfo,
            CheckInfo checkInfo2,
            Rect3d rect3d) {
        // process01 reports problems through warning dialogs and early returns, so this method
        // returns true even when nothing was processed.
        process01(
                checkInfo, checkInfo2, rect3d);
        return true;
    }

    /**
     * 処理 #1
     * <p>
     * 順番 <br>
     * 範囲TIN情報作成 <br>
     * 処理 <br>
     *
     * @param checkInfo
     * @param checkInfo2
     * @param rect3d
     */
    public void process01(
            CheckInfo checkInfo,
            CheckInfo checkInfo2,
            Rect3d rect3d) {

        // The coordinate system number is used only to build the range TIN.
        int coordinateSystemNumber = csvGridToAltitudeDifference0Dialog.getCoordSystemNumber();

        TriPointTile tinTile = null;
        // Chooses the clipping range: none leaves tinTile null, mode 1 builds it from the polygon
        // shown on screen and mode 2 from the chosen DXF file. An unrecognised choice is only
        // logged, and processing continues without clipping.
        if (csvGridToAltitudeDifference0Dialog.isRangeSpecificationNone()) {
            //指定なし
        } else if (csvGridToAltitudeDifference0Dialog.isRangeSpecificationPolygon()) {
            //ポリゴン表示中
            tinTile = DifferentExtensions.createTriPointTile(
                    1, null, coordinateSystemNumber,
                    checkInfo, appMediator);
        } else if (csvGridToAltitudeDifference0Dialog.isRangeSpecificationDxf()) {
            //DXFファイル
            tinTile = DifferentExtensions.createTriPointTile(
                    2, csvGridToAltitudeDifference0Dialog.getOpenDxf(), coordinateSystemNumber,
                    checkInfo, appMediator);
            // Shows the last row of the report so that messages from the DXF step are visible.
            appMediator.showReportLastRow();
        } else {
            ErrorLog.println("CSVGridToAltitudeDifference0Action::process01 unknown regio");
        }

        // 処理
        if (!csvGridToAltitudeDifference0Dialog.isFileOrFolderFile()) {
            // フォルダ
            String baseFolderName = csvGridToAltitudeDifference0Dialog.getOpenCsv0();
            String refFolderName = csvGridToAltitudeDifference0Dialog.getOpenCsv1();
            // Checks run in a fixed order and stop at the first failure with a warning: both names
            // given, both paths exist, both are directories, and the base folder lists at least
            // one entry.
            if ((baseFolderName == null) || (baseFolderName.length() == 0)) {
                appMediator.showWarningDialog(
                        "基準の入力フォルダが指定されていません");
                return;
            }
            if ((refFolderName == null) || (refFolderName.length() == 0)) {
                appMediator.showWarningDialog(
                        "参照の入力フォルダが指定されていません");
                return;
            }
            File baseFolder = new File(baseFolderName);
            File refFolder = new File(refFolderName);
            if (!baseFolder.exists()) {
                appMediator.showWarningDialog(
                        "基準のフォルダ[" + baseFolderName + "]がありません");
                return;
            }
            if (!refFolder.exists()) {
                appMediator.showWarningDialog(
                        "参照のフォルダ[" + refFolderName + "]がありません");
                return;
            }
            if (!baseFolder.isDirectory()) {
                appMediator.showWarningDialog(
                        "基準のフォルダ[" + baseFolderName + "]はフォルダではありません");
                return;
            }
            if (!refFolder.isDirectory()) {
                appMediator.showWarningDialog(
                        "参照のフォルダ[" + refFolderName + "]はフォルダではありません");
                return;
            }
            // listFiles returns null when the folder cannot be listed; that and an empty listing
            // both stop processing.
            File[] files = baseFolder.listFiles();
            if ((files == null) || (files.length == 0)) {
                appMediator.showWarningDialog(
                        "基準のフォルダ[" + baseFolderName + "]にファイルがありません");
                return;
            }
            // 基準のリポート
            landReport.report(
                    Reportable.REPORT, "基準の入力フォルダ " + baseFolder.getAbsolutePath());
            landReport.report(
                    Reportable.REPORT, "参照の入力フォルダ " + refFolder.getAbsolutePath());
            // 基準と参照の拡張子の選択
            String ext = "csv";
            // Each format check overrides the one before it, so csv is the default, and if several
            // flags were set dat would win.
            if (csvGridToAltitudeDifference0Dialog.isFormatCsv()) {
                ext = "csv";
            }
            if (csvGridToAltitudeDifference0Dialog.isFormatTxt()) {
                ext = "txt";
            }
            if (csvGridToAltitudeDifference0Dialog.isFormatDat()) {
                ext = "dat";
            }
            // 拡張子が一致する基準のファイルを選ぶ
            ArrayList<File> fileArrayList = new ArrayList<File>(files.length);
            // Keeps only base entries whose name has the extension ext, as judged by
            // StringUtil.isSameExtension. Subfolders are not excluded by this loop.
            for (int i = 0; i < files.length; i++) {
                if (StringUtil.isSameExtension(
                        files[i].getName(), ext)) {
                    fileArrayList.add(files[i]);
                }
            }
            if (fileArrayList.isEmpty()) {
                appMediator.showWarningDialog(
                        "基準のフォルダ[" + baseFolderName + "]には" +
                        "拡張子" + ext + "のファイルがありません");
                return;
            }
            // Converts the list into a File array through an intermediate Object array.
            Object[] objects = fileArrayList.toArray();
            File[] baseFiles = new File[objects.length];
            System.arraycopy(objects, 0, baseFiles, 0, objects.length);

            File csvFolder = null;
            // A blank CSV save setting means no CSV output. A named folder must already exist,
            // because nothing here creates it.
            String csv = csvGridToAltitudeDifference0Dialog.getSaveCsv0();
            if ((csv != null) && (csv.length() > 0)) {
                csvFolder = new File(csv);
                if (!csvFolder.exists()) {
                    appMediator.showWarningDialog(
                            "CSVファイルの保存フォルダ[" + csv + "]がありません");
                    return;
                }
            }
            File shpFolder = null;
            // The shapefile folder follows the same rule: blank disables shapefile output, and a
            // named but absent folder stops the run.
            String shp = csvGridToAltitudeDifference0Dialog.getSaveShp();
            if ((shp != null) && (shp.length() > 0)) {
                shpFolder = new File(shp);
                if (!shpFolder.exists()) {
                    appMediator.showWarningDialog(
                            "シェープファイルの保存フォルダ[" + shp + "]がありません");
                    return;
                }
            }
            
            // Base files with no same-named file in the reference folder are skipped without any
            // message. Each matched pair gets output names made from the base file's body name
            // plus .csv or .shp inside the chosen save folders.
            for (int i = 0; i < baseFiles.length; i++) {
                // 参照の対応するファイル
                File refFile = new File(refFolder, baseFiles[i].getName());
                // 参照に対応するファイルがあるときだけ処理する
                if (refFile.exists()) {

                    // 保存CSVファイルと保存シェープファイルを作成
                    File saveCsvFile = null;
                    if (csvFolder != null) {
                        String bodyName = StringUtil.getBodyName(baseFiles[i].getName());
                        saveCsvFile = new File(csvFolder, bodyName + ".csv");
                    }
                    File saveShpFile = null;
                    if (shpFolder != null) {
                        String bodyName = StringUtil.getBodyName(baseFiles[i].getName());
                        saveShpFile = new File(shpFolder, bodyName + ".shp");
                    }
                    // Each pair is processed on its own; an early return inside process02 ends
                    // only that pair, and the loop moves on to the next file.
                    process02(
                            baseFiles[i], refFile, saveCsvFile, saveShpFile,
                            tinTile,
                            checkInfo, checkInfo2, rect3d);
                }
            }
        } else {
            // ファイル
            String baseFileName = csvGridToAltitudeDifference0Dialog.getOpenCsv0();
            String refFileName = csvGridToAltitudeDifference0Dialog.getOpenCsv1();
            // These are the same checks as in folder mode, except that each path must be a regular
            // file rather than a directory.
            if ((baseFileName == null) || (baseFileName.length() == 0)) {
                appMediator.showWarningDialog(
                        "基準の入力ファイルが指定されていません");
                return;
            }
            if ((refFileName == null) || (refFileName.length() == 0)) {
                appMediator.showWarningDialog(
                        "参照の入力ファイルが指定されていません");
                return;
            }
            File baseFile = new File(baseFileName);
            File refFile = new File(refFileName);
            if (!baseFile.exists()) {
                appMediator.showWarningDialog(
                        "基準のファイル[" + baseFileName + "]がありません");
                return;
            }
            if (!refFile.exists()) {
                appMediator.showWarningDialog(
                        "参照のファイル[" + refFileName + "]がありません");
                return;
            }
            if (!baseFile.isFile()) {
                appMediator.showWarningDialog(
                        "基準のファイル[" + baseFileName + "]はファイルではありません");
                return;
            }
            if (!refFile.isFile()) {
                appMediator.showWarningDialog(
                        "参照のファイル[" + refFileName + "]はファイルではありません");
                return;
            }
            // In file mode the base is labelled as past and the reference as current, matching the
            // Z_past and Z_current columns of the outputs.
            landReport.report(
                    Reportable.REPORT, "入力ファイル 基準 過去 " + baseFile.getAbsolutePath());
            landReport.report(
                    Reportable.REPORT, "入力ファイル 参照 現在 " + refFile.getAbsolutePath());

            // 保存CSVファイルと保存シェープファイルを作成
            File saveCsvFile = null;
            // Here the save settings are full output file paths, not folders, and their existence
            // is not checked. A blank setting disables that output.
            String csv = csvGridToAltitudeDifference0Dialog.getSaveCsv0();
            if ((csv != null) && (csv.length() > 0)) {
                saveCsvFile = new File(csv);
            }
            File saveShpFile = null;
            String shp = csvGridToAltitudeDifference0Dialog.getSaveShp();
            if ((shp != null) && (shp.length() > 0)) {
                saveShpFile = new File(shp);
            }
            process02(
                    baseFile, refFile, saveCsvFile, saveShpFile,
                    tinTile,
                    checkInfo, checkInfo2, rect3d);
        }
    }

    /**
     * 処理 #2
     *
     * @param baseFile
     * @param refFile
     * @param saveCsvFile
     * @param saveShpFile
     * @param tinTile
     * @param checkInfo
     * @param checkInfo2
     * @param rect3d
     */
    public void process02(
            File baseFile,
            File refFile,
            File saveCsvFile,
            File saveShpFile,
            TriPointTile tinTile,
            CheckInfo checkInfo,
            CheckInfo checkInfo2,
            Rect3d rect3d) {

        // The X, Y and Z column positions and the grid cell size come from the dialog and apply to
        // both files alike.
        int columnIndxMathX = csvGridToAltitudeDifference0Dialog.getColumnIndexMathX();
        int columnIndxMathY = csvGridToAltitudeDifference0Dialog.getColumnIndexMathY();
        int columnIndxMathZ = csvGridToAltitudeDifference0Dialog.getColumnIndexMathZ();
        double gridSize = csvGridToAltitudeDifference0Dialog.getGridSize();
        // One header line is skipped when the dialog says the files have a header; otherwise none
        // is skipped.
        int headerLineCount = 0;
        if (csvGridToAltitudeDifference0Dialog.hasHeader()) {
            headerLineCount = 1;
        }

        // ここから処理 基準
        // 基準と参照の標高をグリッドに保存する
        // リーダーにより　Point3sで返る
        measureString1 = "リード " + baseFile.getAbsolutePath();
        // measureString1, set just before this call, names the file being read, and this action
        // and the report are passed to the reader. A null result ends this pair without writing
        // any output.
        Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
                baseFile,
                columnIndxMathX, columnIndxMathY, columnIndxMathZ,
                true,
                gridSize,
                headerLineCount, this, landReport);
        if (point3s0 == null) {
            return;
        }
        // Logs the number of base points read, with thousands separators.
        Chk.wrt("CSVGridToAltitudeDifference0Action::process02 point3s0.length = " + Fmt.insertComma(point3s0.length));
        // 範囲のCheckInfo
        if (checkInfo != null) {
            // When check info is wanted, the bounding box of all read base points is added under
            // the next consecutiveChecked number. The box is passed as both shapes, and a point
            // made from the rectangle serves as the marker.
            Rect3d rect3d0 = new Rect3d();
            rect3d0.expand(point3s0);
            Polyline3d box = rect3d0.createPolyline3dBox1();
            Point3d centoid0 = rect3d0.createPoint3d();
            consecutiveChecked++;
            checkInfo.addInfo(consecutiveChecked, baseFile.getAbsolutePath() + " ポイントの範囲", 
                    box, centoid0, box);
        }

        if (tinTile != null) {
            // Keeps only the base points inside the range TIN. A null result is reported as no
            // points in the range and ends this pair.
            point3s0 = Point3sUtil.selectInsideTin(point3s0, tinTile);
            if (point3s0 == null) {
                landReport.report(
                        Reportable.REPORT, "指定さらた範囲内に" + baseFile.getAbsolutePath() + "のポイントはありません");
                return;
            }
            Chk.wrt("CSVGridToAltitudeDifference0Action::process02 point3s0.length = " + Fmt.insertComma(point3s0.length));
            // 範囲のCheckInfo
            if (checkInfo != null) {
                // Adds a second box for the clipped base points, so the check info shows the
                // extent both before and after clipping.
                Rect3d rect3d0 = new Rect3d();
                rect3d0.expand(point3s0);
                Polyline3d box = rect3d0.createPolyline3dBox1();
                Point3d centoid0 = rect3d0.createPoint3d();
                consecutiveChecked++;
                checkInfo.addInfo(consecutiveChecked, baseFile.getAbsolutePath() + " ポイントの範囲(指定範囲内)", 
                        box, centoid0, box);
            }
        }

        // ここから処理 参照
        // 参照の側
        measureString1 = "リード " + refFile.getAbsolutePath();
        // The reference file is read with the same columns, grid size and header count, so both
        // sets share one cell size.
        Point3s[] point3s1 = TXTReadPointUtil.readPointFile0(
                refFile,
                columnIndxMathX, columnIndxMathY, columnIndxMathZ,
                true,
                gridSize,
                headerLineCount, this, landReport);
        if (point3s1 == null) {
            return;
        }
        Chk.wrt("CSVGridToAltitudeDifference0Action::process02 point3s1.length = " + Fmt.insertComma(point3s1.length));
        // 範囲のCheckInfo
        if (checkInfo != null) {
            // Adds the extent box of the reference points in the same way as for the base points.
            Rect3d rect3d0 = new Rect3d();
            rect3d0.expand(point3s1);
            Polyline3d box = rect3d0.createPolyline3dBox1();
            Point3d centoid0 = rect3d0.createPoint3d();
            consecutiveChecked++;
            checkInfo.addInfo(consecutiveChecked, refFile.getAbsolutePath() + " ポイントの範囲", 
                    box, centoid0, box);
        }
        
        if (tinTile != null) {
            // Reference points are clipped by the same TIN; if none remain, the pair ends before
            // any grid is built.
            point3s1 = Point3sUtil.selectInsideTin(point3s1, tinTile);
            if (point3s1 == null) {
                landReport.report(
                        Reportable.REPORT, "指定さらた範囲内に" + refFile.getAbsolutePath() + "のポイントはありません");
                return;
            }
            Chk.wrt("CSVGridToAltitudeDifference0Action::process02 point3s1.length = " + Fmt.insertComma(point3s1.length));
            // 範囲のCheckInfo
            if (checkInfo != null) {
                // Adds the extent box of the clipped reference points.
                Rect3d rect3d0 = new Rect3d();
                rect3d0.expand(point3s1);
                Polyline3d box = rect3d0.createPolyline3dBox1();
                Point3d centoid0 = rect3d0.createPoint3d();
                consecutiveChecked++;
                checkInfo.addInfo(consecutiveChecked, refFile.getAbsolutePath() + " ポイントの範囲(指定範囲内)", 
                        box, centoid0, box);
            }
        }

        // 基準のグリッド  座標系範囲は基準のポイント群の範囲
        Rect3d rect3d0 = new Rect3d();
        // The base grid covers exactly the XY extent of the remaining base points, with cells of
        // gridSize.
        rect3d0.expand(point3s0);
        RectGridXY rectGridXY0 = new RectGridXY(
                rect3d0.minX, rect3d0.minY,
                rect3d0.maxX, rect3d0.maxY,
                gridSize, false);
        // 基準のポイントをグリッドに登録する
        for (int ii = 0; ii < point3s0.length; ++ii) {
            // Any point that the grid rejects stops the whole pair with only an error-log line, so
            // no CSV or shapefile is written for it.
            boolean isOK = rectGridXY0.addPoint(
                    point3s0[ii].x, point3s0[ii].y, point3s0[ii].z,
                    null);
            if (!isOK) {
                ErrorLog.println("CSVGridToAltitudeDifference0Action::process02 not on grid 0 ii=" + ii);
                return;
            }
        }
        
        // 参照のグリッド
        Rect3d rect3d1 = new Rect3d();
        // The reference grid is built on its own extent. Its cells line up with the base grid only
        // where cell coordinates match exactly, which is what both writers test.
        rect3d1.expand(point3s1);
        RectGridXY rectGridXY1 = new RectGridXY(
                rect3d1.minX, rect3d1.minY,
                rect3d1.maxX, rect3d1.maxY,
                gridSize, false);
        // 参照のポイントをグリッドに登録する
        for (int ii = 0; ii < point3s1.length; ++ii) {
            boolean isOK = rectGridXY1.addPoint(
                    point3s1[ii].x, point3s1[ii].y, point3s1[ii].z,
                    null);
            if (!isOK) {
                ErrorLog.println("CSVGridToAltitudeDifference0Action::process02 not on grid 1 ii=" + ii);
                return;
            }
        }

        // These point counts are taken after clipping.
        landReport.report(
                Reportable.REPORT, "ポイント数 基準 過去 =" + Fmt.insertComma(point3s0.length));
        landReport.report(
                Reportable.REPORT, "ポイント数 参照 現在 =" + Fmt.insertComma(point3s1.length));
        landReport.report(
                Reportable.REPORT, "処理開始...");
        appMediator.showReportLastRow();
        // Either output, both or neither may run; with neither, only the reports are produced.
        if (saveCsvFile != null) {
            // CSV保存
            processSaveCsv0(rectGridXY0, rectGridXY1, saveCsvFile);
            appMediator.showReportLastRow();
        }
        if (saveShpFile != null) {
            // シェープファイル保存
            processSaveShp0(gridSize, rectGridXY0, rectGridXY1, saveShpFile);
            appMediator.showReportLastRow();
        }
    }

    /**
     * CSVファイル保存
     * <p>
     * 標高差の格子点データ(標高差あり)
     *
     * @param rectGridXY0
     * @param rectGridXY1
     * @param file
     */
    private void processSaveCsv0(
            RectGridXY rectGridXY0,
            RectGridXY rectGridXY1,
            File file) {
        try {
            // The stream chain is closed only after processSaveCsv1 returns; closing the
            // PrintStream flushes the buffer to the file.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            PrintStream printStream = new PrintStream(bufferedOutputStream);
            int count = processSaveCsv1(
                    rectGridXY0, rectGridXY1, printStream);
            printStream.close();
            // When no cell matched, the file holds only the header, so it is deleted and an
            // attention message is reported instead of a save entry.
            if (count > 0) {
                landReport.reportSave(file, "点数=" + Fmt.insertComma(count));
            } else {
                // XY一致する点なし
                file.delete();
                landReport.report(
                        Reportable.ATTENTION, file.getAbsolutePath() +
                        " XY座標が一致するポイントなし");
            }
        } catch (FileNotFoundException ex) {
            // A file that cannot be opened is reported as a warning, and processing continues with
            // the shapefile step.
            landReport.report(
                    Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException ex) {
            landReport.report(
                    Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }

    /**
     * CSVファイル出力処理
     * <p>
     * 基準と参照でXY座標が一致する格子点の標高差を出力する
     *
     * @param rectGridXY0
     * @param rectGridXY1
     * @param printStream
     * @return 出力した点数
     */
    private int processSaveCsv1(
            RectGridXY rectGridXY0,
            RectGridXY rectGridXY1,
            PrintStream printStream) {

        // ヘッダ
        printStream.println("数学X,数学Y,標高差,基準Z,参照Z");

        // point3dIn is reused for every cell: x and y are set from the base cell, and a successful
        // getAltitudeJust leaves the reference altitude in its z.
        Point3d point3dIn = new Point3d();
        int count = 0;
        // Only the base grid's dimensions drive the loop: rows run from the highest index down to
        // 0, and columns run from left to right.
        int gridNumberX = rectGridXY0.getNumberX();
        int gridNumberY = rectGridXY0.getNumberY();
        for (int yg = (gridNumberY - 1); yg >= 0; --yg) {
            for (int xg = 0; xg < gridNumberX; ++xg) {
                double zValue0 = rectGridXY0.getAltitude(xg, yg);
                // Cells at or below -999 are treated as holding no base altitude and are skipped.
                if (zValue0 <= -999.0) {
                    continue; // 指定範囲外
                }
                point3dIn.x = rectGridXY0.getCoordX(xg);
                point3dIn.y = rectGridXY0.getCoordY(yg);
                // 座標が一致している場合
                if (rectGridXY1.getAltitudeJust(point3dIn)) {
                    // The difference is reference minus base. For example, a base of 10.250 and a
                    // reference of 10.000 give -0.250, written with three decimals.
                    double zValueDifference = point3dIn.z - zValue0;
                    printStream.println(
                            Fmt.fmt(point3dIn.x, DECIMAL_PLACE) + "," +
                            Fmt.fmt(point3dIn.y, DECIMAL_PLACE) + "," +
                            Fmt.fmt(zValueDifference, DECIMAL_PLACE) + "," +
                            Fmt.fmt(zValue0, DECIMAL_PLACE) + "," +
                            Fmt.fmt(point3dIn.z, DECIMAL_PLACE));
                    ++count;
                }
            }
        }
        // This count of data rows, header excluded, decides in processSaveCsv0 whether the file is
        // kept.
        return count;
    }

    /**
     * シェープファイルを保存
     * <p>
     * 標高差の格子点データ(標高差あり)
     *
     * @param gridSize
     * @param rectGridXY0
     * @param rectGridXY1
     * @param file
     */
    private void processSaveShp0(
            double gridSize,
            RectGridXY rectGridXY0,
            RectGridXY rectGridXY1,
            File file) {

        // DBF
        String[] fieldNames = new String[5];
        // Defines five DBF fields of type F, each with three decimals: X and Y are 12 characters
        // wide and the three Z fields are 10 wide. The field index arrays stay null.
        char[] fieldClasses = new char[5];
        int[] fieldLengths = new int[5];
        int[] fieldDecimals = new int[5];
        int[] fieldIndex0s = null;
        int[] fieldIndex1s = null;
        int index = 0;
        fieldNames[index] = FILED_NAME_X;
        fieldClasses[index] = 'F';
        fieldLengths[index] = 12;
        fieldDecimals[index] = 3;
        ++index;
        fieldNames[index] = FILED_NAME_Y;
        fieldClasses[index] = 'F';
        fieldLengths[index] = 12;
        fieldDecimals[index] = 3;
        ++index;
        fieldNames[index] = FILED_NAME_Z_DIFF;
        fieldClasses[index] = 'F';
        fieldLengths[index] = 10;
        fieldDecimals[index] = 3;
        ++index;
        fieldNames[index] = FILED_NAME_Z_PAST;
        fieldClasses[index] = 'F';
        fieldLengths[index] = 10;
        fieldDecimals[index] = 3;
        ++index;
        fieldNames[index] = FILED_NAME_Z_CURRENT;
        fieldClasses[index] = 'F';
        fieldLengths[index] = 10;
        fieldDecimals[index] = 3;
        int magicNumber = 0;
        // In the shapefile format, shape type 5 is Polygon and 15 is PolygonZ; the 2D save option
        // chooses between them.
        if (csvGridToAltitudeDifference0Dialog.isSaveShp2D()) {
            // 2次元ポリゴン
            magicNumber = 5;
        } else {
            // 3次元ポリゴン
            magicNumber = 15;
        }
        // SHPData takes its name and path from the output file and is made editable before any
        // records are added.
        SHPData shpDataShape = new SHPData(
                magicNumber,
                file.getName(),
                file.getAbsolutePath(),
                fieldNames, fieldClasses, fieldLengths, fieldDecimals,
                fieldIndex0s, fieldIndex1s,
                landReport);
        shpDataShape.setEditable();
        // レコード列 シェープデータに書き込む
        int polygonCount = processSaveShp1(
                gridSize, rectGridXY0, rectGridXY1, shpDataShape);
        // The shapefile is written only if at least one cell matched; otherwise nothing is saved
        // and no message is reported. withInput is true exactly when no license is set.
        if (polygonCount > 0) {
            // SHP保存
            boolean withInput = ! hasLicense;
            SHPWriteUtil.writeShpPoly(
                    shpDataShape.getFullName(),
                    shpDataShape,
                    0,
                    -1,
                    false,
                    landReport, withInput);
        }
    }

    /**
     * シェープデータにレコードを作成
     * <p>
     * 標高差の格子点ごとの四角形ポリゴン
     *
     * @param gridSize
     * @param rectGridXY0
     * @param rectGridXY1
     * @param shpData
     * @return 作成したレコード数
     */
    private int processSaveShp1(
            double gridSize,
            RectGridXY rectGridXY0,
            RectGridXY rectGridXY1,
            SHPData shpData) {

        // Half the cell size is the offset from the cell centre to each corner.
        double gridSizeHalf = gridSize / 2.0;
        
        // 3次元ポリゴンにする場合はZ値を持たせる
        boolean isSaveShp2D = csvGridToAltitudeDifference0Dialog.isSaveShp2D();
        // These flags choose which altitude becomes the polygon Z.
        boolean isSaveShp3DDiff = csvGridToAltitudeDifference0Dialog.isSaveShp3DDiff();
        boolean isSaveShp3D0 = csvGridToAltitudeDifference0Dialog.isSaveShp3D0();
        boolean isSaveShp3D1 = csvGridToAltitudeDifference0Dialog.isSaveShp3D1();

        Point3d point3dIn = new Point3d();
        int count = 0;
        int gridNumberX = rectGridXY0.getNumberX();
        int gridNumberY = rectGridXY0.getNumberY();
        // Cell selection and matching are the same as in processSaveCsv1, so the shapefile and the
        // CSV cover the same cells.
        for (int yg = (gridNumberY - 1); yg >= 0; --yg) {
            for (int xg = 0; xg < gridNumberX; ++xg) {
                double zValue0 = rectGridXY0.getAltitude(xg, yg);
                if (zValue0 <= -999.0) {
                    continue; // 指定範囲外
                }
                point3dIn.x = rectGridXY0.getCoordX(xg);
                point3dIn.y = rectGridXY0.getCoordY(yg);
                // 座標が一致している場合
                if (rectGridXY1.getAltitudeJust(point3dIn)) {
                    double zValueDifference = point3dIn.z - zValue0;
                    // Each matched cell gets a new record whose five attributes are the same
                    // formatted strings as the CSV columns.
                    SHPRecord shpRecordOut = shpData.createNewRecord();
                    shpRecordOut.setAttributeString(
                            FILED_NAME_X, Fmt.fmt(point3dIn.x, DECIMAL_PLACE));
                    shpRecordOut.setAttributeString(
                            FILED_NAME_Y, Fmt.fmt(point3dIn.y, DECIMAL_PLACE));
                    shpRecordOut.setAttributeString(
                            FILED_NAME_Z_DIFF, Fmt.fmt(zValueDifference, DECIMAL_PLACE));
                    shpRecordOut.setAttributeString(
                            FILED_NAME_Z_PAST, Fmt.fmt(zValue0, DECIMAL_PLACE));
                    shpRecordOut.setAttributeString(
                            FILED_NAME_Z_CURRENT, Fmt.fmt(point3dIn.z, DECIMAL_PLACE));

                    // The difference takes priority over the base value, and the base over the
                    // reference, if several flags are set; in 2D mode Z stays 0.0. For example, a
                    // base of 10.250 and a reference of 10.000 with the difference option put
                    // -0.250 on every corner.
                    double zValueOutput = 0.0;
                    if (isSaveShp3DDiff) {
                        zValueOutput = zValueDifference;
                    } else if (isSaveShp3D0) {
                        zValueOutput = zValue0;
                    } else if (isSaveShp3D1) {
                        zValueOutput = point3dIn.z;
                    } else {
                        // 2次元の場合
                    }

                    // 格子点の四角形
                    Polyline3d polyline3d0 = new Polyline3d(5);
                    // Builds the corners of the cell square: a centre of (100, 200) with gridSize
                    // 2 gives (99,199), (101,199), (101,201), (99,201) and then (99,199) again to
                    // close the ring.
                    polyline3d0.add(point3dIn.x - gridSizeHalf, point3dIn.y - gridSizeHalf, zValueOutput);
                    polyline3d0.add(point3dIn.x + gridSizeHalf, point3dIn.y - gridSizeHalf, zValueOutput);
                    polyline3d0.add(point3dIn.x + gridSizeHalf, point3dIn.y + gridSizeHalf, zValueOutput);
                    polyline3d0.add(point3dIn.x - gridSizeHalf, point3dIn.y + gridSizeHalf, zValueOutput);
                    polyline3d0.add(point3dIn.x - gridSizeHalf, point3dIn.y - gridSizeHalf, zValueOutput);
                    // The ring above runs counter-clockwise; reversing it makes it clockwise, the
                    // order the shapefile format uses for outer polygon rings.
                    polyline3d0.reverse();

                    // The second argument is true for the PolygonZ type, so Z values are stored
                    // unless the 2D option is set.
                    SHPPolyline shpPolygon = new SHPPolyline(
                            polyline3d0, (! isSaveShp2D), false, shpRecordOut);
                    shpRecordOut.addElement(shpPolygon);
                    shpData.addRecord(shpRecordOut);
                    ++count;
                }
            }
        }
        // Returns the number of polygon records added, which processSaveShp0 uses to decide
        // whether to write the file.
        return count;
    }

}
