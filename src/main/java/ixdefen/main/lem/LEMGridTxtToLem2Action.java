/*
 * Converts a folder of grid point text files into LEM files, one for each text file, with each
 * file placed on a single map sheet. Before processing, the action shows a settings dialog that is
 * kept between runs, or for batch runs only prepares it. process00 then runs a fixed chain,
 * process01 to process04. That chain gives a license warning, checks the grid spacings, validates
 * the folders, optionally builds a work-area polygon and two water polygons with inside testers,
 * and loops over the files. Every setting is read back from the dialog field, so processDialog or
 * processDialogForBatch must have created it before process00 runs.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.tin.TriPointTileInsideUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * グリッドのTXTからLEMを作成する。
 */
public class LEMGridTxtToLem2Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * メニュー名
     */
    private static final String MENU_NAME = "グリッドのTXTからLEM作成";

    /**
     * Created on first use and kept for later runs; every processing step reads its options from
     * this instance.
     */
    private LEMGridTxtToLem2Dialog lemGridTxtToLem2LemDialog;

    /**
     * TriPointTileInsideを使用するなら、true。
     */
    private static final boolean USE_TRI_POINT_TILE_INSIDE = true;

    /**
     * コンストラクタ
     * 
     * @param hasLicense
     *            ライセンスを得ている？
     * @param appMediator
     *            アプリの仲介
     */
    public LEMGridTxtToLem2Action(boolean hasLicense, AppMediator appMediator) {

        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * オプションまたはライセンスの確認
     */
    private void processCheckLicense() {

        // いずれかのオプションがあればOK。
        if (OptOpt.option_hokkai_jp_20181222()) {
            // The flag is only ever set to true here, never cleared, so a license given to the
            // constructor or found by an earlier call stays in effect.
            hasLicense = true;
        }
        if (OptOpt.option_deepforest_tech_co_jp_20250129()) {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

    }

    @Override
    public boolean processDialog() {

        // The check runs before the test, so an option or license found now suppresses the
        // warning; without one the run still continues after the warning.
        processCheckLicense();
        if (!hasLicense) {
            // 警告表示だけ
            appMediator.showWarningDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを改変します");
        }

        super.measureInitialize();

        String className = Util.getClassName();

        LandFrame parentFrame = appMediator.getLandFrame();

        if (lemGridTxtToLem2LemDialog == null) {
            // 2回目以降はインスタンスを使い回す。
            lemGridTxtToLem2LemDialog = new LEMGridTxtToLem2Dialog(MENU_NAME,
                    className, null, appMediator);
            // On first use the dialog is built, initialized, packed and centred over the main
            // frame; later calls only re-run initialize on the kept instance, so it is not
            // re-centred.
            lemGridTxtToLem2LemDialog.initialize();
            lemGridTxtToLem2LemDialog.pack();
            // ウィンドウの位置をおおよそ中心へ
            lemGridTxtToLem2LemDialog.setLocationToCenter(parentFrame);
        } else {
            lemGridTxtToLem2LemDialog.initialize();
        }

        // ダイアログ表示
        lemGridTxtToLem2LemDialog.setVisible(true);
        // 取消ボタンが押下されたときは、終了する
        if (!lemGridTxtToLem2LemDialog.isOK()) {
            // A false return means the dialog closed without OK being confirmed, so no processing
            // follows.
            return false;
        }

        // 実行OK
        return true;
    }

    /**
     * バッチ用にダイアログを準備する（表示はしない）。
     * 
     * @param saveFolder
     *            ダイアログへ渡すファイル
     * @param reportable
     *            参照無し
     */
    public void processDialogForBatch(File saveFolder, Reportable reportable) {

        // Same setup as processDialog but without the license warning or showing the dialog.
        processCheckLicense();

        String className = Util.getClassName();

        LandFrame parentFrame = appMediator.getLandFrame();

        if (lemGridTxtToLem2LemDialog == null) {
            // 2回目以降はインスタンスを使い回す。
            lemGridTxtToLem2LemDialog = new LEMGridTxtToLem2Dialog(MENU_NAME,
                    className, saveFolder, appMediator);
            lemGridTxtToLem2LemDialog.initialize();
            lemGridTxtToLem2LemDialog.pack();
            // ウィンドウの位置をおおよそ中心へ
            lemGridTxtToLem2LemDialog.setLocationToCenter(parentFrame);
        } else {
            // A kept dialog receives the new save folder through updateIni before initialize,
            // while the first call passes the folder to the constructor instead.
            lemGridTxtToLem2LemDialog.updateIni(true, saveFolder);
            lemGridTxtToLem2LemDialog.initialize();
        }

    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo resultInfo,
            Rect3d contentRect3d) {

        // Always returns true; every problem found further down is only written to landReport.
        process01(checkInfo, resultInfo, contentRect3d);

        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo resultInfo,
            Rect3d contentRect3d) {

        // An unlicensed run is logged as a warning and then continues.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName
                    + " - ライセンスが設定されていません");
        }

        process02(checkInfo, resultInfo, contentRect3d);

    }

    private void process02(CheckInfo checkInfo, CheckInfo resultInfo,
            Rect3d contentRect3d) {

        // Both format flags are only logged here; process04 reads them again for each file to
        // choose the column indexes.
        boolean openTxtGridPx = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_id_x_y();
        boolean openTxtGridXy = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_x_y();
        landReport.report(Reportable.REPORT, "グリッドのフォーマット ID,数学X,数学Y = "
                + openTxtGridPx);
        landReport.report(Reportable.REPORT, "グリッドのフォーマット 数学X,数学Y = "
                + openTxtGridXy);

        int coordSys = lemGridTxtToLem2LemDialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSys);

        // 地図情報レベル
        int mapLevel = lemGridTxtToLem2LemDialog.getMapLevel();
        boolean level2500Four = lemGridTxtToLem2LemDialog.getMapLevel2500Four();
        landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
        landReport.report(Reportable.REPORT, "2500の4分割 = " + level2500Four);

        double gridSizeOpen = lemGridTxtToLem2LemDialog.getGridSizeOpenDouble();
        landReport.report(Reportable.REPORT, "グリッドの間隔(入力) = " + gridSizeOpen);
        double gridSizeSave = lemGridTxtToLem2LemDialog.getGridSizeSaveDouble();
        landReport.report(Reportable.REPORT, "グリッドの間隔(出力) = " + gridSizeSave);
        // An output spacing smaller than the input spacing stops the whole run before any file is
        // read, e.g. input 1.0 with output 0.5 stops, while 1.0 with 1.0 or 2.0 continues.
        if (gridSizeSave < gridSizeOpen) {
            landReport
                    .report(Reportable.WARNING,
                            "グリッドの間隔（出力）は、入力と同じか、入力より大きい値を指定してください");
            landReport.report(Reportable.WARNING, "図郭線近傍の点が作成できません");
            return;
        }

        // The dates are only logged here; process04 reads them from the dialog again when it saves
        // each file.
        String surveyYear = lemGridTxtToLem2LemDialog.getSurveyDate();
        String reviseYear = lemGridTxtToLem2LemDialog.getModifyDate();
        landReport.report(Reportable.REPORT, "測量年 = " + surveyYear);
        landReport.report(Reportable.REPORT, "修正年 = " + reviseYear);

        process03(checkInfo, resultInfo, contentRect3d);
    }

    private void process03(CheckInfo checkInfo, CheckInfo resultInfo,
            Rect3d contentRect3d) {

        // The input folder is checked in order: named, exists, is a directory, holds .txt files;
        // any failure reports a warning and ends the run before a file is read.
        String openTxtFolderPath = lemGridTxtToLem2LemDialog.getOpenTxt();

        if (openTxtFolderPath == null || openTxtFolderPath.length() == 0) {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }

        File inTxtDir = new File(openTxtFolderPath);
        if (!inTxtDir.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openTxtFolderPath
                    + "]がありません");
            return;
        }
        if (!inTxtDir.isDirectory()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openTxtFolderPath
                    + "]はフォルダではありません");
            return;
        }

        // テキストファイル一覧
        File[] inTxtFiles = TXTFileUtil.listupTxtFiles(inTxtDir,
                landReport);
        if (inTxtFiles == null || inTxtFiles.length == 0) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openTxtFolderPath
                    + "]に.txtファイルがありません");
            return;
        }

        // The output folder must be named and already exist; it is not created here.
        String lemSaveFolderPath = lemGridTxtToLem2LemDialog.getSaveLem();
        if (lemSaveFolderPath == null || lemSaveFolderPath.length() == 0) {
            landReport.report(Reportable.WARNING, "出力フォルダ(LEM)が指定されていません");
            return;
        }

        // lem保存フォルダ
        File lemSaveFolder = new File(
                lemSaveFolderPath);
        if (!lemSaveFolder.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + lemSaveFolderPath
                    + "]がありません");
            return;
        }

        // lem保存フォルダ
        lemSaveFolder = new File(
                lemSaveFolderPath);
        if (!lemSaveFolder.exists()) {

            landReport.report(Reportable.WARNING, "lemファイル保存先のフォルダ「" + lemSaveFolderPath
                    + "がありません");
            return;
        }

        // Both stay null when no work-area region is named, and the nulls are passed on unchanged
        // through process04 to LEMSaveUtil.saveLem1.
        TriPointTile tripointTile = null;
        TriPointTileInside tripointTileInside = null;

        String buf = lemGridTxtToLem2LemDialog.getOpenAnyRegion();

        if (buf == null || buf.length() <= 0) {
            tripointTileInside = null;
        } else {
            // 作業範囲のポリゴンからTriPointTileを作成する
            tripointTile = DifferentExtensions.createTriPointTile(
                    2, buf,
                    0, "グリッドの作業範囲", checkInfo,
                    appMediator);
            // A named region that yields no polygon ends the whole run, whereas an empty name only
            // leaves the region unused.
            if (tripointTile == null) {
                landReport.report(Reportable.WARNING, "範囲指定の「" + buf + "からポリゴンが取得できません");
                return;

            }

            // 内外判定用のTriPointTileInsideを作成する
            tripointTileInside = TriPointTileInsideUtil
                    .createTriPointTileInside(buf, tripointTile,
                            landReport);
        }

        TriPointTile tripointTileWaterRegion9 = null;// 水部
        TriPointTileInside tripointTileWaterRegionInside9 = null;

        // The constant is true, so both water regions are always looked at; each follows the same
        // empty, failed and built rules as the work area.
        if (USE_TRI_POINT_TILE_INSIDE) {

            buf = lemGridTxtToLem2LemDialog.getOpenAnyWater9();

            if (buf == null || buf.length() <= 0) {
                tripointTileWaterRegionInside9 = null;
            } else {
                // 水部のポリゴンからTriPointTileを作成する
                tripointTileWaterRegion9 = DifferentExtensions
                        .createTriPointTile(2,
                                buf, 0, "水部指定",
                                checkInfo, appMediator);
                if (tripointTileWaterRegion9 == null) {
                    landReport.report(Reportable.WARNING, "水部の「" + buf
                            + "からポリゴンが取得できません");
                    return;

                }

                // 内外判定用のTriPointTileInsideを作成する
                tripointTileWaterRegionInside9 = TriPointTileInsideUtil
                        .createTriPointTileInside(buf,
                                tripointTileWaterRegion9, landReport);
            }

        }

        TriPointTile tripointTileWaterRegion8 = null;// 湛水域、積雪箇所等
        TriPointTileInside tripointTileWaterRegionInside8 = null;

        if (USE_TRI_POINT_TILE_INSIDE) {
            buf = lemGridTxtToLem2LemDialog.getOpenAnyWater8();

            if (buf == null || buf.length() <= 0) {
                tripointTileWaterRegionInside8 = null;
            } else {
                // 湛水域、積雪箇所等のポリゴンからTriPointTileを作成する
                tripointTileWaterRegion8 = DifferentExtensions
                        .createTriPointTile(2,
                                buf, 0,
                                "湛水域、積雪箇所等", checkInfo,
                                appMediator);
                if (tripointTileWaterRegion8 == null) {
                    landReport.report(Reportable.WARNING, buf + " から湛水域、積雪箇所等のポリゴンが取得できません");
                    return;

                }

                // 内外判定用のTriPointTileInsideを作成する
                tripointTileWaterRegionInside8 = TriPointTileInsideUtil
                        .createTriPointTileInside(buf,
                                tripointTileWaterRegion8, landReport);

            }

        }

        appMediator.updateMemoryStatus();

        // Counts only the files whose LEM was saved; it is used only by the final report.
        int count80 = 0;

        // Progress fields: total file count, zero-based current index, and a label; for the third
        // of ten files the index is 2 and the label is "3 / 10 " followed by the file name.
        measureCountAll = inTxtFiles.length;

        for (int ii = 0; ii < inTxtFiles.length; ii++) {

            measureString1 = (ii + 1) + " / " + inTxtFiles.length + " "
                    + inTxtFiles[ii].getName();
            measureCountCurrent = ii;

            boolean saved = process04(inTxtFiles[ii], tripointTile,
                    tripointTileWaterRegion9, tripointTileWaterRegion8,
                    tripointTileInside, tripointTileWaterRegionInside9,
                    tripointTileWaterRegionInside8, lemSaveFolder, checkInfo,
                    resultInfo);
            // Checked after each file, so cancelling ends the loop before the next file and skips
            // the final count report; files already saved stay on disk.
            if (measureCanceled) {
                return;
            }
            if (saved) {
                count80++;
            }

            // レポートの表示を最終行へ、使用メモリー量の更新
            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
        }

        landReport.report(Reportable.REPORT, "保存したlemとcsvの組数 = "
                + Fmt.insertComma(count80));

    }

    /**
     * TXTファイル1つからLEMを作成して保存する
     * 
     * @param srcFile
     *            入力のTXTファイル
     * @param tripointTileForCsvNetwork
     *            作業範囲
     * @param tripointTileWater9
     *            水部
     * @param tripointTileWater8
     *            湛水域、積雪箇所等
     * @param tripointTileInside
     * @param tripointTileWaterInside9
     * @param tripointTileWaterInside8
     * @param lemSaveFolder
     *            lem保存フォルダ
     * @param checkInfo
     * @param resultInfo
     *            保存した図郭を追加する
     * @return 保存できたら true
     */
    private boolean process04(File srcFile,
            TriPointTile tripointTileForCsvNetwork,
            TriPointTile tripointTileWater9, TriPointTile tripointTileWater8,
            TriPointTileInside tripointTileInside,
            TriPointTileInside tripointTileWaterInside9,
            TriPointTileInside tripointTileWaterInside8, File lemSaveFolder,
            CheckInfo checkInfo, CheckInfo resultInfo) {

        // Column indexes of point ID, X and Y in each row are 1, 2, 3 for the ID,X,Y format and 0,
        // 1, 2 for the X,Y format; if neither flag is set the file is skipped as not saved.
        boolean openTxtGridPx = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_id_x_y();
        boolean openTxtGridXy = lemGridTxtToLem2LemDialog.isOpenTxtGridFormat_x_y();

        int indexPt = 0;
        int indexX = 1;
        int indexY = 2;
        if (openTxtGridPx) {
            indexPt = 1;
            indexX = 2;
            indexY = 3;
        } else if (openTxtGridXy) {
            indexPt = 0;
            indexX = 1;
            indexY = 2;
        } else {
            ErrorLog
                    .println("LEMGridTxtToLem2Action::process02 cannot defina grid format");
            return false;
        }

        double gridSizeOpen = lemGridTxtToLem2LemDialog.getGridSizeOpenDouble();

        // Points are read with the input grid spacing; a null result skips the file and counts it
        // as not saved.
        Point3s[] point3ds = TXTReadPointUtil.readPointFile0(srcFile,
                        indexPt, indexX, indexY, true,
                        gridSizeOpen, 0, this, landReport);
        if (point3ds == null) {
            return false;
        }

        // レポートの表示を最終行へ
        appMediator.showReportLastRow();

        Chk.wrt("LEMDiffFromGridTxt0Action::process04 point3d.length="
                + Fmt.insertComma(point3ds.length));

        // 囲郭を計算
        // rectGridXyを得る - グリッドのXY
        RectGridXY rectGridXyTxt = RectGridXY.createRectGridXY(point3ds,
                gridSizeOpen);
        // Null means no grid rectangle could be built from the points at the input spacing, so the
        // file is skipped.
        if (rectGridXyTxt == null) {
            Chk.wrt("LEMDiffFromGridTxt0Action::process04 null rectGridXyTxt");
            return false;
        }
        Chk.wrt("LEMDiffFromGridTxt0Action::process04 ok rectGridXyTxt");

        // The sheet is chosen from the centre of the grid bounds, e.g. X from 100 to 300 and Y
        // from 0 to 400 give (200, 200).
        Rect2d grid2d = rectGridXyTxt.getRect2d();
        // 囲郭の中心座標を得る
        double px = (grid2d.minX + grid2d.maxX) / 2.0;
        double py = (grid2d.minY + grid2d.maxY) / 2.0;

        int coord = lemGridTxtToLem2LemDialog.getCoordSystemNumber();
        int level = lemGridTxtToLem2LemDialog.getMapLevel();
        boolean level2500Four = lemGridTxtToLem2LemDialog.getMapLevel2500Four();

        ArrayList<Double> meshSizeList = new ArrayList<Double>(10);
        ArrayList<Rect2d> rect2dSheetList = new ArrayList<Rect2d>(10);

        // 囲郭の中心付近の小さな矩形を渡し、1図郭になる結果を得る。
        SheetSet sheetSet[] = SheetUtil.calcSheetRect(
                coord, level, level2500Four, false, px + 0.001, py - 0.001,
                px + 0.001, py + 0.001, landReport);

        // A null result skips the file, and so does any result that does not contain exactly one
        // sheet.
        if (sheetSet == null) {
            ErrorLog.println("LEMDiffFromGridTxt0Action::process04 fail");
            return false;
        }
        Chk.wrt("LEMGridTxtToLem2Action::process04 sheetSet.length="
                + sheetSet.length);
        if (sheetSet.length != 1) {
            ErrorLog
                    .println("LEMDiffFromGridTxt0Action::process04 error sheetSet.length = "
                            + sheetSet.length);
            return false;
        }

        // saveLem1 receives the sheet rectangle, not the grid bounds, together with the output
        // spacing, the dates and all region tiles; its true or false result decides whether the
        // sheet is recorded.
        String sheetName = sheetSet[0].getSheetName();
        Rect2d rect2d = sheetSet[0].getRect2dSheet();

        // lemの保存
        boolean savedLem =
                LEMSaveUtil.saveLem1(
                        sheetName,
                        rect2d,
                        lemGridTxtToLem2LemDialog.getGridSizeSaveDouble(),
                        lemGridTxtToLem2LemDialog.getSurveyDate(),
                        lemGridTxtToLem2LemDialog.getModifyDate(),
                        tripointTileForCsvNetwork,
                        tripointTileWater9, tripointTileWater8,
                        tripointTileInside, tripointTileWaterInside9,
                        tripointTileWaterInside8, rectGridXyTxt, false, null,
                        null, 0.0, lemSaveFolder, landReport);

        // 囲郭
        Rect3d rectGridXyTxt3d = rectGridXyTxt.getRect3d();

        // On success the result entry takes its XY extent from a copy of the sheet rectangle and
        // its Z range from the grid data; the same outline polyline is passed as both shape
        // arguments.
        if (savedLem) {

            // LEMファイル保存ができたので、図郭をチェック結果に追加する。
            Rect2d rect2d0 = (Rect2d) rect2d.clone();
            Rect3d rect3d = new Rect3d(rect2d0.minX, rect2d0.minY,
                    rectGridXyTxt3d.minZ, rect2d0.maxX, rect2d0.maxY,
                    rectGridXyTxt3d.maxZ);
            Polyline3d polygon3d = rect3d.createPolyline3dBox1();
            Point3d point3d = rect3d.createPoint3d();
            consecutiveConfirm++;
            resultInfo.addInfo(consecutiveChecked, sheetName, polygon3d,
                    point3d, polygon3d);
        }

        // process03 counts the true results and reports the total after the loop.
        return savedLem;
    }
}
