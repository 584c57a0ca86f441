/*
 * Turns a folder of TIN .txt files into LEM files, one per map sheet that the TIN's overall extent
 * touches. processDialog (interactive) or processDialogForBatch (with a file) must run first,
 * because they create and initialise the dialog that later steps read every parameter from.
 * process00 then passes through process01, which only adds a license warning, to process02.
 * process02 checks the input and output folders, loads the optional region and water polygons, and
 * measures the combined TIN extent. It then asks SheetUtil for the sheets covering that extent and
 * calls process03 for each one, which loads the overlapping TIN data, saves the LEM and records a
 * check entry. Progress and cancel go through the inherited measure fields.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtRectInfo;
import ixdefen.tin.TINTxtRectInfoUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.tin.TriPointTileInsideUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LEMTinTxt2Lem3Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Passed to the superclass and used as the dialog title and the warning dialog title.
     */
    private static final String MENU_NAME = "TIN(.txt)からLEM作成3";
    
    /**
     * Created lazily on the first prepare call and reused afterwards; process02 and process03
     * dereference it without a null check.
     */
    private LEMTinTxt2Lem3Dialog lemTinTxt2Lem3LemDialog;

    // TriPointTile から TriPointTileInside も作成する
    private static final boolean USE_TRI_POINT_TILE_INSIDE = true; 
    
    public LEMTinTxt2Lem3Action(boolean showDiaglog, AppMediator appMediator)
    {
        super(MENU_NAME, showDiaglog, appMediator);
    }

    /**
     * Only ever sets hasLicense to true; nothing in this class clears it.
     */
    private void processCheckLicense()
    {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }
    
    // 通常のメニュー選択の場合================================================
    @Override
    public boolean processDialog()
    {
        processCheckLicense(); // ライセンスチェック
        // A missing license does not stop the run; the user is only warned.
        if (!hasLicense) {
            appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");            
        }

        // ダイアログを表示
        super.measureInitialize();
        String exeClassName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog; later calls only re-initialise it,
        // so its size and position are kept.
        if (lemTinTxt2Lem3LemDialog == null) {
            lemTinTxt2Lem3LemDialog = new LEMTinTxt2Lem3Dialog(MENU_NAME, exeClassName, null, appMediator);
            lemTinTxt2Lem3LemDialog.initialize();    
            lemTinTxt2Lem3LemDialog.pack();
            lemTinTxt2Lem3LemDialog.setLocationToCenter(landFrame);
        } else {
            lemTinTxt2Lem3LemDialog.initialize();
        }
        lemTinTxt2Lem3LemDialog.setVisible(true);

        // A false result tells the caller the dialog was closed without confirming.
        if (!lemTinTxt2Lem3LemDialog.isOK()) {
            return false; // 「閉じる」ボタンが選択された場合に相当
        }
        return true;
    }
    
    // バッチの場合========================================
    /**
     * ダイアログを表示せずに準備する
     * @param file
     * @param reportable
     */
    public void processDialogForBatch(File file, Reportable reportable)
    {
        // In batch mode no warning dialog is shown; the missing license is still reported in
        // process01.
        processCheckLicense(); // ライセンスチェック
        
        String exeClassName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lemTinTxt2Lem3LemDialog == null) {
            lemTinTxt2Lem3LemDialog = new LEMTinTxt2Lem3Dialog(MENU_NAME, exeClassName, file, appMediator);
            lemTinTxt2Lem3LemDialog.initialize();    
            lemTinTxt2Lem3LemDialog.pack();
            lemTinTxt2Lem3LemDialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog is updated with the new batch file before initialize, so it picks up
            // that file instead of the previous one.
            lemTinTxt2Lem3LemDialog.updateIni(true, file);
            lemTinTxt2Lem3LemDialog.initialize();
        }
    }

    // main========================================================================================
    @Override
    public boolean process00(CheckInfo chkRep, CheckInfo chkResult, Rect3d outAllRect)
    {
        // Always returns true, even when nothing was saved; failures are reported only through
        // landReport.
        process01(chkRep, chkResult, outAllRect);
        return true;
    }

    // 通常のメニュー選択の場合================================================
    private void process01(CheckInfo chkRep, CheckInfo chkResult, Rect3d outAllRect)
    {
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        process02(chkRep, chkResult, outAllRect);
    }
    
    // ダイアログからパラメータを取得する ============================
    private void process02(CheckInfo chkRep, CheckInfo chkResult, Rect3d outAllRect)
    {           
        // Every early return below reports a warning and leaves outAllRect and chkResult
        // untouched.
        String openTxt = lemTinTxt2Lem3LemDialog.getOpenTxt();
        if (openTxt == null || openTxt.length() == 0) {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }
        
        File triPointMeshFileDir = new File(openTxt);
        if (!triPointMeshFileDir.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openTxt + "]がありません");
            return;
        }
        if (!triPointMeshFileDir.isDirectory()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openTxt + "]はフォルダではありません");
            return;
        }
        File[] txtFiles = TXTFileUtil.listupTxtFiles(triPointMeshFileDir, landReport);
        if (txtFiles == null || txtFiles.length == 0) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openTxt + "]に.txtファイルがありません");
            return;
        }
        
        String saveLem = lemTinTxt2Lem3LemDialog.getSaveLem();
        if (saveLem == null || saveLem.length() == 0) {
            landReport.report(Reportable.WARNING, "出力フォルダ(LEM)が指定されていません");
            return;
        }
        File saveLemFileDir = new File(saveLem);
        if (!saveLemFileDir.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + saveLem + "]がありません");
            return;
        }
        if (!(saveLemFileDir.isDirectory())) {
            landReport.report(Reportable.WARNING, "lemファイル保存先のフォルダ「" + saveLem + "がありません");
            return;
        }

        // 範囲指定のファイルからTriPointTileを先に作成しておく
        TriPointTile tptAnyRegion = null;
        TriPointTileInside tptInsideAnyRegion = null;
        // Optional: an empty path leaves both region tiles null, and they are passed on as null.
        String openAnyRegion = lemTinTxt2Lem3LemDialog.getOpenAnyRegion();
        if (openAnyRegion != null && openAnyRegion.length() > 0) {
            tptAnyRegion = DifferentExtensions.createTriPointTile(
                2, openAnyRegion, 0, chkRep, appMediator);
            // A path that is given but yields no polygons ends the whole run instead of continuing
            // without a region.
            if (tptAnyRegion == null) {
                landReport.report(Reportable.WARNING, "範囲指定の「" + openAnyRegion + "からポリゴンが取得できません");
                return;
            }
            // The inside variant is built alongside the tile because the constant is true; if the
            // constant were false, null would be passed to saveLem1.
            if (USE_TRI_POINT_TILE_INSIDE) {
                tptInsideAnyRegion = TriPointTileInsideUtil.createTriPointTileInside(openAnyRegion, tptAnyRegion, landReport);
            }
        }

        // 水部ファイル
        TriPointTile tptAnyWater9 = null;
        TriPointTileInside tptInsideAnyWater9 = null;
        // Same optional pattern as the region file, including aborting the run when the given file
        // gives no polygons.
        String openAnyWater9 = lemTinTxt2Lem3LemDialog.getOpenAnyWater9();
        if (openAnyWater9 != null && openAnyWater9.length() > 0) {
            tptAnyWater9 = DifferentExtensions.createTriPointTile(
                2, openAnyWater9, 0, chkRep, appMediator);
            if (tptAnyWater9 == null) {
                landReport.report(Reportable.WARNING, "水部の「" + openAnyWater9 + "からポリゴンが取得できません");
                return;
            }
            if (USE_TRI_POINT_TILE_INSIDE) {
                tptInsideAnyWater9= TriPointTileInsideUtil.createTriPointTileInside(openAnyWater9, tptAnyWater9, landReport);
            }
        }
        
        // TIN(.txt)全体の範囲を調べる
        measureString0 = "TIN(.txt)全体の範囲を取得";
        Rect3d allTin3d = null;
        TINTxtRectInfo[] tinRectInfos = null;
        {
            landReport.report(Reportable.REPORT, "TIN(.txt)の範囲を調べる...");
            boolean forceNew = true;
            // Returns one extent record per TIN file; these records are used again per sheet to
            // pick which files to read.
            tinRectInfos = TINTxtReaderUtil.createTinTxtReaderInfo(triPointMeshFileDir, this, appMediator.getLandFrame(), "TIN(.txt)の範囲調査", landReport, forceNew);
            // A null result ends the run without an extra warning here.
            if (tinRectInfos == null) { return; }
            
            // Merges the per-file extents into one box for the whole data set.
            allTin3d = TINTxtRectInfoUtil.getRect3d(tinRectInfos);
            // Checked after the long scan so a cancel there stops before any sheet is written.
            if (measureCanceled) { return; }
            if (allTin3d == null || !allTin3d.isValid()) {
                landReport.report(Reportable.WARNING, "TIN(.txt)ファイルの三角ポリゴン全体の範囲が取得できません");
                return;
            }
            landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　東西 " + Fmt.fmt(allTin3d.minX, 3) + " , " + Fmt.fmt(allTin3d.maxX, 3));
            landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　南北 " + Fmt.fmt(allTin3d.minY, 3) + " , " + Fmt.fmt(allTin3d.maxY, 3));
            landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　標高 " + Fmt.fmt(allTin3d.minZ, 3) + " , " + Fmt.fmt(allTin3d.maxZ, 3));
            // Reports spans as max minus min, e.g. minX 100.0 and maxX 350.5 give an east-west
            // span of 250.500.
            landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　東西 " + Fmt.fmt(allTin3d.maxX - allTin3d.minX, 3));
            landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　南北 " + Fmt.fmt(allTin3d.maxY - allTin3d.minY, 3));
            landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　標高 " + Fmt.fmt(allTin3d.maxZ - allTin3d.minZ, 3));
        }
        // The full TIN extent is added to outAllRect before any sheet is processed, so it is
        // included even if every sheet then fails.
        outAllRect.expand(allTin3d);

        // TIN全体の範囲に含まれる図郭を求める=====================================
        int coordSystem = this.lemTinTxt2Lem3LemDialog.getCoordSystemNumber();
        int output251Level = this.lemTinTxt2Lem3LemDialog.getMapLevel();
        boolean output2500Four = this.lemTinTxt2Lem3LemDialog.getMapLevel2500Four();
        ArrayList sheetNameList = new ArrayList(100);
        ArrayList sheetRectList = new ArrayList(100);
        int sheetSize = 0;
        boolean inputExtendedRect = false; // 範囲の拡大はさせない
        // Fills sheetNameList and sheetRectList in parallel, so index ii in one matches index ii
        // in the other, and returns how many sheets it added.
        sheetSize = SheetUtil.calcSheetRect(coordSystem, output251Level, output2500Four,
            inputExtendedRect, allTin3d.minX, allTin3d.minY, allTin3d.maxX, allTin3d.maxY, sheetNameList, sheetRectList, landReport);
        // Zero sheets means nothing can be written, so the run ends here.
        if (sheetSize == 0) { landReport.report(Reportable.WARNING, "TINの範囲から平面直角座標系の図郭が特定できません"); return; }
        
        appMediator.showReportLastRow();
        Chk.wrt("LEMTinTxt2Lem3Action::process02 sheet size=" + sheetSize);
        
        // ここからメイン----------------------------------------------
        int createFileSuccessSize = 0;
        // The progress counter is zero-based while the label is one-based; with 3 sheets, the
        // second pass sets the current count to 1 and the label to "2 / 3 <sheet>".
        measureCountAll = sheetSize;
        for (int ii = 0; ii < sheetSize; ii++) {
            String sheet = (String) sheetNameList.get(ii);
            Rect2d rect = (Rect2d)sheetRectList.get(ii);
            this.measureCountCurrent = ii;
            this.measureString0 = (ii + 1) + " / " + sheetSize + " " + sheet;
            // Only sheets for which process03 returns true count toward the final total.
            if (process03(txtFiles, tinRectInfos, tptAnyRegion, tptAnyWater9, tptInsideAnyRegion, tptInsideAnyWater9, sheet, rect, saveLemFileDir, chkRep, chkResult)) {
                createFileSuccessSize++;
            }
            // Cancel is checked between sheets, so the current sheet is finished first; the final
            // count report is skipped on cancel.
            if (measureCanceled) { return; } // キャンセルの場合
            
            appMediator.showReportLastRow();
            // Requests a collection after each sheet, once that sheet's tile is no longer
            // referenced.
            System.gc();
        }
        landReport.report(Reportable.REPORT, "保存した.lemと.csvの組数 = " + Fmt.insertComma(createFileSuccessSize));
    }
    
    /**
     * Builds one sheet and reports success; it returns false when no TIN file overlaps the sheet
     * or no tile can be read.
     */
    private boolean process03(
        File[] txtFiles,
        TINTxtRectInfo[] tinRectInfos,
        TriPointTile tptAnyRegion5,
        TriPointTile tptAnyWater9,
        TriPointTileInside tptInsideAnyRegion,
        TriPointTileInside tptInsideAnyWater9,
        String sheetName,
        Rect2d rect25, File saveLemDir, CheckInfo chkRep, CheckInfo chkResult)
    {
        // Widens the sheet by 1.0 on every side, e.g. 0..2000 becomes -1..2001, so the loaded tile
        // also covers triangles just past the sheet edge.
        Rect2d rect25d = new Rect2d(rect25.minX - 1.0, rect25.minY - 1.0, rect25.maxX + 1.0, rect25.maxY + 1.0);

        // File selection uses the exact sheet rectangle; a null result means no TIN file overlaps
        // the sheet and nothing is saved.
        TINTxtRectInfo[] tinInnerAndOuters = TINTxtRectInfoUtil.selectTinTxtRectInfo(tinRectInfos, rect25);
        if (tinInnerAndOuters == null) { return false; }
        
        // The tile is read only from the selected files, clipped to the widened rectangle.
        TriPointTile tpt = TINTxtReader.createTriPointTile(TINTxtRectInfoUtil.getFile(tinInnerAndOuters), rect25d, this, landReport);
        if (tpt == null) { return false; }
        Chk.wrt("LEMTinTxt2Lem3Action::process03 triPointTileDem size =　" + tpt.size());
        
        boolean saveResult = true;
        double gridSize = this.lemTinTxt2Lem3LemDialog.getGridSizeDouble();
        // The grid is laid out over the exact sheet rectangle at the dialog's grid size, sampling
        // the widened tile.
        saveResult = LEMSaveUtil.saveLem1(
            sheetName, rect25, gridSize, lemTinTxt2Lem3LemDialog.getSurveyDate(), lemTinTxt2Lem3LemDialog.getModifyDate(),              
            tptAnyRegion5, tptAnyWater9,
            null, 
            tptInsideAnyRegion, tptInsideAnyWater9, null,
            null,
            false,
            tpt, null, 0.0,
            saveLemDir, landReport);

        // 保存したlemファイルに対するチェック-----------------------
        if (saveResult) {
            String checkedName = sheetName + " LEMのグリッド 作業範囲内かつTINの範囲外";
            // Runs only after a successful save and counts grid points inside the region but
            // outside the TIN; a zero count is not reported.
            int emptyGridSize = LEMSaveUtil.checkIsOnTin(sheetName, rect25, gridSize,
                    tptAnyRegion5, tpt, checkedName, chkRep, landReport);
            // These empty points are reported as a warning, but the sheet is still counted as
            // saved.
            if (emptyGridSize > 0) {
                landReport.report(Reportable.WARNING, "  " + checkedName + " 点数=" + Fmt.insertComma(emptyGridSize));
            }
        }

        if (saveResult) {
            // The check box spans the sheet in X and Y and the loaded tile's elevation range in Z.
            Rect3d rect3d = tpt.getRect3d();
            Rect2d rect25Clone = (Rect2d)rect25.clone();
            Rect3d chkRect = new Rect3d(rect25Clone.minX, rect25Clone.minY, rect3d.minZ,
                rect25Clone.maxX, rect25Clone.maxY, rect3d.maxZ);

            Polyline3d pl3d = chkRect.createPolyline3dBox1();
            Point3d pointCenter = chkRect.createPoint3d();

            // One confirmation is counted for each saved sheet, together with its box outline and
            // centre point in chkResult.
            this.consecutiveConfirm++;
            chkResult.addInfo(this.consecutiveChecked, sheetName, pl3d, pointCenter, pl3d);
        }
        // Only the save result decides success; the empty-grid check does not change it.
        return saveResult;
    }
}
