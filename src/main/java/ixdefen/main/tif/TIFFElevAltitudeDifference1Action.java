/*
 * Computes the height difference between a DTM and a DSM elevation TIFF (DSM minus DTM) over the
 * area where the two grids overlap, and writes the result as a TIFF and as two SHP outline files
 * split by a threshold. processDialog or processDialogForBatch prepares the dialog that holds
 * every setting, then process00 runs a fixed chain, process01 through process06, each step reading
 * the dialog and handing validated files, grids and extents to the next. The output is either one
 * file set covering the whole overlap, or one file set per map sheet in chosen folders. The cached
 * dialog, hasLicense, the panel counters and the progress fields are shared by all steps.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)のDTMとDSMの標高差を計算するアクション
 */
public class TIFFElevAltitudeDifference1Action extends WelraTroAction
{

    private static final long serialVersionUID = 1L;

    /**
     * Used both as the action's menu title and as the report prefix passed on to the superclass.
     */
    private static final String MENU_NAME = "TIFF(標高)とTIFF(標高)の標高差(DTMとDSM)";

    /**
     * Created on first use and reused afterwards, so later runs keep the previous entries; every
     * process step reads its settings from it.
     */
    private TIFFElevAltitudeDifference1Dialog tiffElevAltitudeDifference1Dialog;

    public TIFFElevAltitudeDifference1Action(boolean enabled, AppMediator appMediator)
    {
        super(MENU_NAME, enabled, appMediator);

    }

    /**
     * Only ever sets hasLicense to true and never clears it, so a true value from an earlier call
     * stays in effect for this instance.
     */
    private void processCheckLicense()
    {
        if (OptOpt.option_aratani_co_jp_20231106())
        {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK())
        {
            hasLicense = true;
        }
    }

    /**
     * 共通処理 ダイアログAndＮＥＸＴ チェックインフォメーションパネルにチェックをいれること
     * 
     * @return ＯＫの場合true
     */
    @Override
    public boolean processDialog()
    {
        // ライセンスチェック
        processCheckLicense();

        // An unlicensed run is still allowed; the warning only announces that part of the output
        // will be altered, which happens where hasLicense is passed to the save utilities.
        if (hasLicense == false)
        {
            appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
        }

        // Resets the progress fields (measureCountAll, measureCountCurrent, measureString0,
        // measureCanceled) before a new run fills them in process04.
        super.measureInitialize();

        // ここは共通
        String className = Util.getClassName();
        LandFrame frame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog; a later call only reinitializes it,
        // so the window keeps its size and position.
        if (tiffElevAltitudeDifference1Dialog == null)
        {
            tiffElevAltitudeDifference1Dialog = new TIFFElevAltitudeDifference1Dialog(MENU_NAME, className, null,
                    appMediator);
            tiffElevAltitudeDifference1Dialog.initialize();
            tiffElevAltitudeDifference1Dialog.pack();
            tiffElevAltitudeDifference1Dialog.setLocationToCenter(frame);
        }
        else
        {
            tiffElevAltitudeDifference1Dialog.initialize();
        }
        // isOK is read only after setVisible returns, and a false result stops the run before
        // process00 is reached.
        tiffElevAltitudeDifference1Dialog.setVisible(true);
        if (tiffElevAltitudeDifference1Dialog.isOK() == false)
        {
            return false;
        }

        return true;
    }

    /**
     * バッチ処理用ダイアログ
     * 
     */
    public void processDialogForBatch(java.io.File iniFile, Reportable reportable)
    {
        // ライセンスチェック
        processCheckLicense();

        // ここは共通
        String className = Util.getClassName();
        // Unlike processDialog, this never shows the dialog or checks isOK; the settings come from
        // iniFile and the caller runs the process chain itself.
        LandFrame frame = appMediator.getLandFrame();
        if (tiffElevAltitudeDifference1Dialog == null)
        {
            tiffElevAltitudeDifference1Dialog = new TIFFElevAltitudeDifference1Dialog(MENU_NAME, className, iniFile,
                    appMediator);
            tiffElevAltitudeDifference1Dialog.initialize();
            tiffElevAltitudeDifference1Dialog.pack();
            tiffElevAltitudeDifference1Dialog.setLocationToCenter(frame);
        }
        else
        {
            // On reuse the ini file must be loaded with updateIni before initialize, because the
            // existing dialog would otherwise keep its earlier settings; on first creation the
            // file goes straight to the constructor.
            tiffElevAltitudeDifference1Dialog.updateIni(true, iniFile);
            tiffElevAltitudeDifference1Dialog.initialize();
        }

    }

    @Override
    public boolean process00(CheckInfo curPanel, CheckInfo nxtPanel, Rect3d nextExt)
    {
        // Always returns true, even when a later step stops early; failures are signalled only
        // through landReport warnings and ErrorLog.
        process01(curPanel, nxtPanel, nextExt);

        return true;
    }

    public void process01(CheckInfo curPanel, CheckInfo nxtPanel, Rect3d nextExt)
    {
        // Repeats the license state in the report log, since a batch run never shows the warning
        // dialog from processDialog.
        if (hasLicense == false)
        {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        process02(curPanel, nxtPanel, nextExt);
    }

    public void process02(CheckInfo curPanel, CheckInfo nxtPanel, Rect3d nextExt)
    {
        // The threshold is only logged here; process05 reads it again from the dialog for each
        // output.
        double differenceThreshold = tiffElevAltitudeDifference1Dialog.getDifferenceThreshold();
        landReport.report(Reportable.REPORT, "標高差の閾値（メートル） = " + differenceThreshold);
        appMediator.showReportLastRow();

        process03(curPanel, nxtPanel, nextExt);
    }

    public void process03(CheckInfo curPanel, CheckInfo nxtPanel, Rect3d nextExt)
    {
        // Gathers and checks all inputs and outputs before any TIFF is read, and returns with a
        // warning at the first bad entry, so a mistyped output folder fails before the slow grid
        // reading starts.
        String fileDtm = tiffElevAltitudeDifference1Dialog.getOpenTifDtm();
        if (fileDtm == null || fileDtm.length() == 0)
        {
            landReport.report(Reportable.WARNING, "入力ファイルあるいはフォルダが指定されていません");
            return;
        }
        File[] fileDtms = null;
        // In file mode the path is used as is without checking that it exists; in folder mode
        // every TIFF listed from the folder becomes one input of the combined grid.
        if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileDtm())
        {

            fileDtms = new File[1];
            fileDtms[0] = new File(fileDtm);
        }
        else
        {
            File fileDtmFolder = new File(fileDtm);
            if (fileDtmFolder.exists() == false)
            {
                landReport.report(Reportable.WARNING, fileDtm + " フォルダがありません");
                return;
            }

            // A null list ends the run with no further message here.
            fileDtms = TIFFileUtil.listupTifFiles(fileDtmFolder, landReport);

            if (fileDtms == null)
            {
                return;
            }
        }

        String fileDsm = tiffElevAltitudeDifference1Dialog.getOpenTifDsm();
        if (fileDsm == null || fileDsm.length() == 0)
        {
            landReport.report(Reportable.WARNING, "入力ファイルあるいはファイルが指定されていません");
            return;
        }
        File[] fileDsms = null;
        if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileDsm())
        {
            fileDsms = new File[1];
            fileDsms[0] = new File(fileDsm);
        }
        else
        {
            File fileDsmFolder = new File(fileDsm);
            if (fileDsmFolder.exists() == false)
            {
                landReport.report(Reportable.WARNING, fileDsm + " フォルダがありません");
                return;
            }

            fileDsms = TIFFileUtil.listupTifFiles(fileDsmFolder, landReport);

            if (fileDsms == null)
            {
                return;
            }

        }

        // Each output (difference TIFF, upper SHP, lower SHP) gets either a file or a folder,
        // never both; an empty path leaves both null and that output is skipped everywhere later.
        File fileTif = null;
        File folderTif = null;
        String saveTif = tiffElevAltitudeDifference1Dialog.getSaveTifDif();
        if (saveTif != null && saveTif.length() > 0)
        {

            // The same file-or-folder flag is read for all three outputs, so the TIFF and the two
            // SHP targets are all files or all folders.
            if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileSave())
            {
                // ファイル形式

                // 拡張子がtifでない場合はtifをつける

                if (StringUtil.isSameExtension(saveTif, "tif") == false)
                {
                    // For example "result" becomes "result.tif", while "result.tif" is left alone.
                    saveTif = saveTif + ".tif";
                }

                fileTif = new File(saveTif);
            }
            else
            {
                // フォルダ形式
                folderTif = new File(saveTif);
                // Folders are never created here; a missing folder or a plain file stops the whole
                // run.
                if (folderTif.exists() == false)
                {
                    landReport.report(Reportable.WARNING, saveTif + " フォルダがありません");
                    return;
                }

                // 指定されたフォルダがディレクトリでない場合
                if (folderTif.isDirectory() == false)
                {
                    landReport.report(Reportable.WARNING, saveTif + " フォルダではありません");
                    return;
                }
            }
        }

        // Same rules as the TIFF output, with ".shp" appended, for points whose difference reaches
        // the threshold.
        File fileShpUpper = null;
        File folderShpUpper = null;
        String saveShpUpper = tiffElevAltitudeDifference1Dialog.getSaveShpUpper();
        if (saveShpUpper != null && saveShpUpper.length() > 0)
        {

            if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileSave())
            {
                // ファイル形式

                // 拡張子がshpでない場合はshpをつける

                if (StringUtil.isSameExtension(saveShpUpper, "shp") == false)
                {
                    saveShpUpper = saveShpUpper + ".shp";
                }

                fileShpUpper = new File(saveShpUpper);
            }
            else
            {
                // フォルダ形式
                folderShpUpper = new File(saveShpUpper);
                if (folderShpUpper.exists() == false)
                {
                    landReport.report(Reportable.WARNING, saveShpUpper + " フォルダがありません");
                    return;
                }

                // 指定されたフォルダがディレクトリでない場合
                if (folderShpUpper.isDirectory() == false)
                {
                    landReport.report(Reportable.WARNING, saveShpUpper + " フォルダではありません");
                    return;
                }
            }
        }

        // Same rules again for points whose difference is below the threshold.
        File fileShpLower = null;
        File folderShpLower = null;
        String saveShpLower = tiffElevAltitudeDifference1Dialog.getSaveShpLower();
        if (saveShpLower != null && saveShpLower.length() > 0)
        {

            if (tiffElevAltitudeDifference1Dialog.isFileOrFolderFileSave())
            {
                // ファイル形式

                // 拡張子がshpでない場合はshpをつける

                if (StringUtil.isSameExtension(saveShpLower, "shp") == false)
                {
                    saveShpLower = saveShpLower + ".shp";
                }

                fileShpLower = new File(saveShpLower);
            }
            else
            {
                // フォルダ形式
                folderShpLower = new File(saveShpLower);
                if (folderShpLower.exists() == false)
                {
                    landReport.report(Reportable.WARNING, saveShpLower + " フォルダがありません");
                    return;
                }

                // 指定されたフォルダがディレクトリでない場合
                if (folderShpLower.isDirectory() == false)
                {
                    landReport.report(Reportable.WARNING, saveShpLower + " フォルダではありません");
                    return;
                }
            }
        }

        // 範囲指定ファイル（ＳＨＰファイル）を読み込みする
        TriPointTile triTile = null;
        // The optional range file becomes a triangle tile; process05 keeps only cells whose
        // centres fall inside it, and a null tile means no clipping.
        if (tiffElevAltitudeDifference1Dialog.isOpenFile())
        {
            String openFile = tiffElevAltitudeDifference1Dialog.getOpenFile();
            if (openFile == null || openFile.length() == 0)
            {
                landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
                return;
            }

            // A null tile means the factory has already shown the error, so this method returns
            // without a message of its own.
            triTile = DifferentExtensions.createTriPointTile(2, openFile,
                    tiffElevAltitudeDifference1Dialog.getCoordSystemNumber(), curPanel, appMediator);
            if (triTile == null)
            {
                // エラー表示済み
                return;
            }
        }

        process04(fileDtms, fileDsms, triTile, fileTif, folderTif, fileShpUpper, folderShpUpper, fileShpLower,
                folderShpLower, curPanel, nxtPanel, nextExt);

    }

    public void process04(File[] fileDtms, File[] fileDsms, TriPointTile triTile, File fileTif, File folderTif,
            File fileShpUpper, File folderShpUpper, File fileShpLower, File folderShpLower, CheckInfo curPanel,
            CheckInfo nxtPanel, Rect3d nextExt)
    {
        // Passed as false so the readers load the elevation values themselves and not only the
        // grid layout; both grids are held in memory at once.
        boolean rectGridXyOnly = false;

        // A null grid ends the run with only an ErrorLog line, because the reader reports its own
        // problems to landReport.
        RectGridXY rectGridXyDtm = TIFElevReadUtil.createRectGridXy(fileDtms, curPanel, landReport, rectGridXyOnly);
        if (rectGridXyDtm == null)
        {
            ErrorLog.println("TIFFElevAltitudeDifference1Action::process04 null rectGridXyDtm");
            return;
        }

        appMediator.updateMemoryStatus();
        appMediator.showReportLastRow();

        RectGridXY rectGridXyDsm = TIFElevReadUtil.createRectGridXy(fileDsms, curPanel, landReport, rectGridXyOnly);
        if (rectGridXyDsm == null)
        {
            ErrorLog.println("TIFFElevAltitudeDifference1Action::process04 null rectGridXyDsm");
            return;
        }

        appMediator.updateMemoryStatus();
        appMediator.showReportLastRow();

        // The pitches are compared with exact double equality, so grids that differ only by
        // rounding are rejected.
        double pitchXDtm = rectGridXyDtm.getPitchX();
        double pitchYDtm = rectGridXyDtm.getPitchY();
        double pitchXDsm = rectGridXyDsm.getPitchX();
        double pitchYDsm = rectGridXyDsm.getPitchY();

        landReport.report(Reportable.REPORT, "DTMのグリッドの間隔 東西 = " + pitchXDtm);
        landReport.report(Reportable.REPORT, "DTMのグリッドの間隔 南北 = " + pitchYDtm);
        landReport.report(Reportable.REPORT, "DSMのグリッドの間隔 東西 = " + pitchXDsm);
        landReport.report(Reportable.REPORT, "DSMのグリッドの間隔 南北 = " + pitchYDsm);

        // 間隔は同じでないといけない
        if (pitchXDtm != pitchXDsm)
        {
            // Returns before anything is added to curPanel, so a pitch mismatch leaves no range
            // entries.
            landReport.report(Reportable.WARNING, "DTMとDSMの東西の間隔が異なります");
            return;
        }
        if (pitchXDsm != pitchYDsm)
        {
            landReport.report(Reportable.WARNING, "DTMとDSMの南北の間隔が異なります");
            return;
        }
        appMediator.showReportLastRow();

        // 長方形範囲
        Rect2d rect2dIntersection = rectGridXyDtm.getRect2d().getIntersection(rectGridXyDsm.getRect2d());
        // A null 2D intersection means the grids do not overlap, and nothing can be computed.
        if (rect2dIntersection == null)
        {
            // 2つのTIFFファイルが被らない場合
            landReport.report(Reportable.WARNING, "DTMの範囲とDSMの範囲がかさなりません");
            return;
        }

        // The 3D boxes are intersected separately only to draw the overlap on the check panel; the
        // per-cell work uses rect3dIntersection and rect2dIntersection below.
        Rect3d rect3dDtm = rectGridXyDtm.getRect3d();
        Rect3d rect3dDsm = rectGridXyDsm.getRect3d();

        Rect3d rect3dIntersection = rect3dDtm.getIntersection(rect3dDsm);

        Polyline3d ret3p0 = rect3dDtm.createPolyline3dBox1();
        Point3d rtsp0 = rect3dDtm.createPoint3d();
        // consecutiveChecked is incremented before each addInfo, so entries on curPanel are
        // numbered one after another across runs of this instance.
        consecutiveChecked++;
        // DTM全体の範囲
        curPanel.addInfo(consecutiveChecked, "DTM全体の範囲", ret3p0, rtsp0, ret3p0);

        Polyline3d ret3p1 = rect3dDsm.createPolyline3dBox1();
        Point3d rtsp1 = rect3dDsm.createPoint3d();
        consecutiveChecked++;
        // DSM全体の範囲
        curPanel.addInfo(consecutiveChecked, "DSM全体の範囲", ret3p1, rtsp1, ret3p1);

        if (rect3dIntersection != null)
        {
            Polyline3d ret3p2 = rect3dIntersection.createPolyline3dBox1();
            Point3d rtsp2 = rect3dIntersection.createPoint3d();
            consecutiveChecked++;
            // DTM全体の範囲とDSM全体の範囲の重なり
            curPanel.addInfo(consecutiveChecked, "DTM全体の範囲とDSM全体の範囲の重なり", ret3p2, rtsp2, ret3p2);
        }

        // Coordinate system and map level are needed only to divide the overlap into map sheets in
        // folder mode, but they are reported in both modes.
        int coordSystemNumber = tiffElevAltitudeDifference1Dialog.getCoordSystemNumber();
        int mapLevel = tiffElevAltitudeDifference1Dialog.getMapLevel();
        boolean mapLevel2500Four = tiffElevAltitudeDifference1Dialog.isMapLevel2500Four();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
        if (mapLevel2500Four)
        {
            landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
        }
        else
        {
            landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
        }

        if (fileTif != null || fileShpUpper != null || fileShpLower != null)
        {
            // The DTM pitch stands for both grids, since the checks above require equal pitches.
            // Widening by half a cell puts cell centres on the grid points: with an intersection
            // minX of 100.0 and pt 0.5, rect2d.minX is 99.75 and the first centre in process05 is
            // 99.75 + 0.25 = 100.0.
            double pt = rectGridXyDtm.getPitchX();

            // １セルの半分だけ範囲を広げる
            Rect2d rect2d = new Rect2d(rect3dIntersection.minX - pt / 2d, rect3dIntersection.minY - pt / 2d,
                    rect3dIntersection.maxX + pt / 2d, rect3dIntersection.maxY + pt / 2d);

            // 名前は指定された保存ファイルのうち最初のものから取る
            File fileName = fileTif != null ? fileTif : (fileShpUpper != null ? fileShpUpper : fileShpLower);
            // The first output that was given supplies the base name, which is used only as the
            // label of the confirm panel entry.
            String fileBody = StringUtil.getBodyName(fileName.getName());

            // One process05 call covers the whole widened overlap and writes every requested file
            // output at once.
            process05(rectGridXyDtm, rectGridXyDsm, triTile, fileBody, rect2d, fileTif, fileShpUpper, fileShpLower,
                    curPanel, nxtPanel);

        }

        // This block is checked on its own rather than as an else, so it runs whenever any output
        // folder was given.
        if (folderTif != null || folderShpUpper != null || folderShpLower != null)
        {
            // 厳密ではないので、初期値をそれなりにしておく

            // これから生成するリスト
            ArrayList<String> strList = new ArrayList<String>(1000);

            // これから生成するリスト
            ArrayList<Rect2d> extList = new ArrayList<Rect2d>(1000);

            // Unlike single-file mode, the extent is not widened by half a cell before being split
            // into sheets.
            Rect2d rect2d2 = new Rect2d(//
                    rect2dIntersection.minX, //
                    rect2dIntersection.minY, //
                    rect2dIntersection.maxX, //
                    rect2dIntersection.maxY//
            );

            // Fills strList with sheet names and extList with the matching sheet extents in the
            // same order, and returns how many there are; index i of both lists therefore
            // describes the same sheet.
            int count = SheetUtil.calcSheetRect(//
                    coordSystemNumber, //
                    mapLevel, //
                    mapLevel2500Four, //
                    false, // geoeyeMeshIsSquere=true、方形を選択した場合true
                    rect2d2.minX, //
                    rect2d2.minY, //
                    rect2d2.maxX, //
                    rect2d2.maxY, //
                    strList, //
                    extList, //
                    landReport//
            );

            // A count of zero or less means no sheet could be laid over the overlap, and the
            // message points to the coordinate system setting.
            if (count <= 0)
            {
                ErrorLog.println("TIFFElevAltitudeDifference1Action::process04 null stirng");
                landReport.report(Reportable.REPORT, "図郭が計算できません、平面直角座標系の指定を確認してください");
                return;
            }

            Chk.wrt("TIFFElevAltitudeDifference1Action::process04 count = " + count);

            // measureCountAll, measureCountCurrent and measureString0 drive the progress display;
            // measureString0 reads like "3 / 12 name".
            measureCountAll = count;

            // Each sheet gets its own process05 call and its own files named after the sheet, so
            // points that lie outside the DTM, DSM or range tile simply leave that sheet's lists
            // empty.
            for (int index = 0; index < count; index++)
            {
                String fileBody = strList.get(index);
                Rect2d rect2d = extList.get(index);

                // A file that already exists under a sheet name is passed to the save utilities
                // unchanged.
                File fileT = null;
                if (folderTif != null)
                {
                    fileT = new File(folderTif, fileBody + ".tif");
                }

                File fileSU = null;
                if (folderShpUpper != null)
                {
                    fileSU = new File(folderShpUpper, fileBody + ".shp");
                }
                File fileSL = null;
                if (folderShpLower != null)
                {
                    fileSL = new File(folderShpLower, fileBody + ".shp");
                }

                measureCountCurrent = index;
                measureString0 = (index + 1) + " / " + count + " " + fileBody;

                process05(rectGridXyDtm, rectGridXyDsm, triTile, fileBody, rect2d, fileT, fileSU, fileSL, curPanel,
                        nxtPanel);

                // Cancelling is checked only between sheets, so the sheet in progress is finished
                // and written before the loop stops.
                if (measureCanceled)
                {
                    break;
                }

                appMediator.showReportLastRow();
            }

        }

    }

    public void process05(RectGridXY rectGridXyDtm, RectGridXY rectGridXyDsm, TriPointTile triTile, String fileBody,
            Rect2d rect2d, File fileTif, File fileShpUpper, File fileShpLower, CheckInfo curPanel, CheckInfo nxtPanel)
    {
        // Samples both grids at each cell centre inside rect2d, sorts the differences by the
        // threshold, then writes the TIFF and SHP outputs for whichever files are non-null and
        // adds one entry to nxtPanel.
        double differenceThreshold = tiffElevAltitudeDifference1Dialog.getDifferenceThreshold();

        double pt = rectGridXyDtm.getPitchX();
        double pt2 = pt / 2d;

        // The small epsilon stops truncation from losing a cell when the division lands just below
        // a whole number: a width of 10.0 with pt 0.5 gives 20 columns even if the quotient comes
        // out as 19.9999999.
        Dimension dimension = new Dimension((int) (((rect2d.maxX - rect2d.minX) / pt) + 0.00001),
                (int) (((rect2d.maxY - rect2d.minY) / pt) + 0.00001));

        // Large initial capacities avoid repeated resizing for big sheets; the same Point3d
        // objects are shared between allPoint3ds and one of the two split lists.
        ArrayList<Point3d> allPoint3ds = new ArrayList<Point3d>(3000000);
        ArrayList<Point3d> upperPoint3ds = new ArrayList<Point3d>(3000000);
        ArrayList<Point3d> lowerPoint3ds = new ArrayList<Point3d>(3000000);

        // These two objects are reused as scratch for every cell; only x and y are set before each
        // lookup, and z is read back afterwards.
        Point3d point3dDtm = new Point3d();
        Point3d point3dDsm = new Point3d();

        // Rows run from the top edge downward, so with maxY 200.0 and pt 0.5 the first row centre
        // is 200.0 - 0.25 = 199.75.
        for (int row = 0; row < dimension.height; row++)
        {
            // ここは共通

            // 上から順番に計算する
            double py = rect2d.maxY - pt * row - pt2;
            // Stops once a centre reaches the lower edge, so rows are never sampled outside
            // rect2d.
            if (py <= rect2d.minY)
            {
                break;
            }

            for (int col = 0; col < dimension.width; col++)
            {
                // ここは共通
                double px = rect2d.minX + pt * col + pt2;
                // Columns run west to east and stop once a centre reaches the right edge.
                if (px >= rect2d.maxX)
                {
                    break;
                }

                // Clipping happens before either grid is queried, so cells outside the range cost
                // no lookups.
                if (triTile != null)
                {
                    if (triTile.isInTriangle(px, py) == false)
                    {
                        // 多角形の外
                        continue;
                    }
                }

                // DTM

                point3dDtm.x = px;
                point3dDtm.y = py;

                // A false return means the DTM gives no value at this point, and the cell is left
                // out of every output.
                boolean happenedDtm = rectGridXyDtm.getAltitudeJust(point3dDtm);
                if (happenedDtm == false)
                {
                    // 補間ができない場合スキップ

                    continue;
                }

                point3dDsm.x = px;
                point3dDsm.y = py;

                // The DSM is queried only after the DTM succeeded, and a missing value again drops
                // the cell.
                boolean happenedDsm = rectGridXyDsm.getAltitudeJust(point3dDsm);
                if (happenedDsm == false)
                {
                    // 補間ができない場合スキップ

                    continue;
                }

                // ＤＳＭの標高 - ＤＴＭの標高
                double dif = point3dDsm.z - point3dDtm.z;

                // A new point is created for storage because the two scratch points are
                // overwritten by the next cell.
                Point3d point3d = new Point3d(px, py, dif);

                allPoint3ds.add(point3d);

                // The threshold itself counts as upper: with a threshold of 2.0, DSM 15.0 and DTM
                // 12.5 give 2.5 and go to upper, DSM 14.5 gives exactly 2.0 and also goes to
                // upper, and anything below that, including negative differences, goes to lower.
                if (dif >= differenceThreshold)
                {
                    upperPoint3ds.add(point3d);
                }
                else
                {
                    lowerPoint3ds.add(point3d);
                }
            }

        }

        // An SHP file is written only when its path was given and at least one point fell on that
        // side of the threshold; otherwise no file is created.
        if (fileShpUpper != null && upperPoint3ds != null && upperPoint3ds.isEmpty() == false)
        {
            process06(Point3dUtil.systemArraycopy(upperPoint3ds), pt, fileShpUpper);
        }

        if (fileShpLower != null && lowerPoint3ds != null && lowerPoint3ds.isEmpty() == false)
        {
            process06(Point3dUtil.systemArraycopy(lowerPoint3ds), pt, fileShpLower);
        }

        // All sampled points go into the TIFF whatever their side of the threshold, and the
        // confirm entry is added only when the copy is non-null.
        Point3d[] point3ds = Point3dUtil.systemArraycopy(allPoint3ds);
        if (point3ds != null)
        {
            // fileTifを保存する

            if (fileTif != null)
            {
                // ここは共通
                int coordSystemNumber = tiffElevAltitudeDifference1Dialog.getCoordSystemNumber();

                // The world file option is read from the dialog for each TIFF that is written, and
                // the license state goes with it to the save utility.
                boolean worldFileSave = tiffElevAltitudeDifference1Dialog.isSaveWorldFile();
                TIFElevSaveOption option = new TIFElevSaveOption();
                option.setSaveWorldFile(worldFileSave);

                // Passed to the TIFF writer as the no-data value.
                double noData = -3.4028230607370965E38;
                TIFElevSaveUtil.saveTifElev(coordSystemNumber, pt, pt, point3ds, noData, fileTif, option, hasLicense,
                        landReport);
            }

            // The panel box is the bounding box of the points actually sampled, which may be
            // smaller than rect2d when cells were clipped or skipped.
            Rect3d rect3d = new Rect3d();
            rect3d.expand(point3ds);

            Polyline3d ret3p = rect3d.createPolyline3dBox1();
            Point3d rtsp = rect3d.createPoint3d();
            // consecutiveConfirm numbers the nxtPanel entries the same way consecutiveChecked
            // numbers curPanel, and it increases once per written sheet or file set.
            consecutiveConfirm++;

            nxtPanel.addInfo(consecutiveConfirm, fileBody + " ポイント数=" + Fmt.insertComma(point3ds.length), ret3p, rtsp,
                    ret3p);

        }

        appMediator.updateMemoryStatus();
    }

    /**
     * Turns one side of the threshold split into outline polygons and saves them as an SHP file.
     */
    private void process06(Point3d[] point3ds, double pitchX, File fileShp)
    {
        // The points are re-gridded with a square cell of the DTM pitch, so cells that were
        // skipped become holes in the grid and therefore in the outline.
        RectGridXY rgxy = RectGridXYUtil.createRectGridXy(point3ds, pitchX, pitchX);

        // A null result stops with only an ErrorLog line and no report message, and the SHP file
        // is not written.
        PolygonOutside[] polygonOutside = rgxy.createPolygonOutsideForCheckRange();
        if (polygonOutside == null)
        {
            ErrorLog.println("TIFFElevAltitudeDifference1Action::process06 polygonOutside is null");
            return;
        }

        Chk.wrt("TIFFElevAltitudeDifference1Action::process06 polygonOutside length = "
                + Fmt.insertComma(polygonOutside.length));

        // Passed as true to the SHP writer together with the license state, so this setting
        // applies to both the upper and lower files.
        boolean retractAllZPolygonOutside = true;
        PolygonOutsideUtil.saveShpFile(polygonOutside, retractAllZPolygonOutside, fileShp, hasLicense, landReport);

    }

}
