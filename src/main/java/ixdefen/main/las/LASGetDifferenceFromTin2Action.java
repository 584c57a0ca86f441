/*
 * Colors the points of LAS point-cloud files by their height above or below a TIN surface read
 * from a folder of .txt files, and writes the recolored points to new LAS files. processDialog, or
 * processDialogForBatch when run in batch, prepares the settings dialog; process00 then runs the
 * chain process01 to process05. process02 checks the TIN folder and the upper and lower bounds,
 * process03 resolves either one input/output file pair or every LAS file of a folder, process04
 * loads the TIN triangles inside each file's header extent, and process05 reads the points with
 * this object set as the reader's LASPointProcessable and saves those kept by processLasPoint. The
 * callback and process05 share the private tile, scratch point and point list, which are set
 * before reading and cleared in finally blocks.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASHeaderUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASGetDifferenceFromTin2Action extends WelraTroAction implements LASPointProcessable {

    private static final long serialVersionUID = 1L;

    /**
     * Used as the action's menu name, as the confirm-dialog title and as the settings dialog's
     * title.
     */
    private static final String MENU_NAME = "LASをTINからの標高差で段彩";

    /**
     * Distance bounds from the TIN, read from the dialog in process02; values above the upper or
     * below the lower bound get a fixed gray instead of a ramp color.
     */
    private double valueFromTinUpper_private = 0;
    private double valueFromTinLower_private = 0;
    /**
     * Upper minus lower, the denominator of the color ratio; process02 stops the run when it is
     * zero.
     */
    private double valueFromTinDiff_private = 0;

    /**
     * Tile, scratch point and kept-point list used by processLasPoint; they are non-null only
     * while process01 and process05 are running.
     */
    private TriPointTile triPointTile_private = null;
    private Point3d point3d_private = null;
    private ArrayList arrayListLasPoint_private;

    /**
     * Created on the first dialog call and reused afterwards, so settings carry over between runs.
     */
    private LASGetDifferenceFromTin2Dialog lasGetDifferenceFromTin2Dialog;

    // + + + + + + + + + + + + + + + + + + + + + + + + +
    // LASPointProcessable
    // + + + + + + + + + + + + + + + + + + + + + + + + +
    @Override
    public void processLasPoint(final LASPoint point) {
        // Only x and y are copied; point3d_private.z is read afterwards as the TIN height at that
        // position.
        point3d_private.x = point.x;
        point3d_private.y = point.y;
        // A point for which getElevationOnTin returns false is neither recolored nor added to the
        // list, so it is left out of the saved file.
        if (!triPointTile_private.getElevationOnTin(point3d_private)) {
            return;
        }
        // Positive when the point lies above the TIN surface.
        final double diffZ = point.z - point3d_private.z;
        // Example with upper 2 and lower -1: a diffZ of 3 gives light gray, -2 gives dark gray,
        // and 0.5 gives ratio (0.5 + 1) / 3 = 0.5; diffZ equal to a bound falls into the ramp
        // branch with ratio 1 or 0.
        if (diffZ > valueFromTinUpper_private) {
            point.setRGB(Color.LIGHT_GRAY.getRGB());
        } else if (diffZ < valueFromTinLower_private) {
            point.setRGB(Color.DARK_GRAY.getRGB());
        } else {
            final double ratio = (diffZ - valueFromTinLower_private) / valueFromTinDiff_private;
            point.setRGB(ColorUtil.getRgbFromZeroOne(ratio));
        }
        // Every point with a TIN height is kept, whichever color branch it took.
        arrayListLasPoint_private.add(point);
    }

    public LASGetDifferenceFromTin2Action(final boolean hasLicense, final AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * Only ever turns the flag on; a flag already set by the constructor is never cleared here.
     */
    private void processCheckLicense() {
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }

    /**
     * Returns false when the user declines to go on without a license or when the dialog's isOK is
     * false after it was shown.
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        if (!hasLicense) {
            final boolean willContinue = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
            if (!willContinue) {
                return false;
            }
        }
        final String currentDirectorPath = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog over the main frame; later calls
        // only reinitialize it.
        if (lasGetDifferenceFromTin2Dialog == null) {
            lasGetDifferenceFromTin2Dialog = new LASGetDifferenceFromTin2Dialog(MENU_NAME, currentDirectorPath, null, appMediator);
            lasGetDifferenceFromTin2Dialog.initialize();
            lasGetDifferenceFromTin2Dialog.pack();
            lasGetDifferenceFromTin2Dialog.setLocationToCenter(landFrame);
        } else {
            lasGetDifferenceFromTin2Dialog.initialize();
        }
        lasGetDifferenceFromTin2Dialog.setVisible(true);
        boolean result = true;
        if (!lasGetDifferenceFromTin2Dialog.isOK()) {
            result = false;
        }
        return result;
    }

    /**
     * Batch variant: no license confirmation and no dialog is shown; the project folder goes to
     * the new dialog, or to updateIni before initialize when the dialog already exists.
     */
    public void processDialogForBatch(final File fileProjectFolder, final Reportable landReport) {
        processCheckLicense();
        final String currentDirectorPath = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        if (lasGetDifferenceFromTin2Dialog == null) {
            lasGetDifferenceFromTin2Dialog = new LASGetDifferenceFromTin2Dialog(MENU_NAME, currentDirectorPath, fileProjectFolder, appMediator);
            lasGetDifferenceFromTin2Dialog.initialize();
            lasGetDifferenceFromTin2Dialog.pack();
            lasGetDifferenceFromTin2Dialog.setLocationToCenter(landFrame);
        } else {
            lasGetDifferenceFromTin2Dialog.updateIni(true, fileProjectFolder);
            lasGetDifferenceFromTin2Dialog.initialize();
        }
    }

    /**
     * Returns true even when a check in the chain stopped the run early.
     */
    @Override
    public boolean process00(final CheckInfo checkInfo, final CheckInfo checkResultInfo_notUsed, final Rect3d rect3dTile_notused) {
        process01(checkInfo, checkResultInfo_notUsed, rect3dTile_notused);
        return true;
    }

    public void process01(final CheckInfo checkInfo, final CheckInfo checkResultInfo_notUsed, final Rect3d rect3dTile_notused) {
        // A missing license only adds a warning; processing goes on.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        // The finally block clears all shared state even when processing throws, so
        // processLasPoint cannot see a stale tile or list.
        point3d_private = new Point3d();
        try {
            process02(checkInfo, checkResultInfo_notUsed, rect3dTile_notused);
        } finally {
            point3d_private = null;
            triPointTile_private = null;
            arrayListLasPoint_private = null;
        }
    }

    public void process02(final CheckInfo checkInfo, final CheckInfo checkResultInfo_notUsed, final Rect3d rect3dTile_notused) {

        // + + input folder + +
        final String openTinTxt = lasGetDifferenceFromTin2Dialog.getOpenTinTxt();

        // Each failed check reports a warning and returns before any LAS file is read.
        if ((openTinTxt == null) || (openTinTxt.length() == 0)) {
            landReport.report(Reportable.WARNING, "TIN(.txt)の入力フォルダが指定されていません");
            return;
        }
        final File fileOpenTinTxtFolder = new File(openTinTxt);
        if (!fileOpenTinTxtFolder.exists()) {
            landReport.report(Reportable.WARNING, "TIN(.txt)フォルダ[" + openTinTxt + "]がありません");
            return;
        }
        if (!fileOpenTinTxtFolder.isDirectory()) {
            landReport.report(Reportable.WARNING, "TIN(.txt)フォルダ[" + openTinTxt + "]はフォルダではありません");
            return;
        }
        final File[] fileOpenTinTxtFolderArray = TXTFileUtil.listupTxtFiles(fileOpenTinTxtFolder, landReport);
        if ((fileOpenTinTxtFolderArray == null) || (fileOpenTinTxtFolderArray.length == 0)) {
            landReport.report(Reportable.WARNING, "TIN(.txt)フォルダ[" + openTinTxt + "]に.txtファイルがありません");
            return;
        }

        // 離れの上限を読みこみ
        valueFromTinUpper_private = lasGetDifferenceFromTin2Dialog.getFromTinUpper();
        landReport.report(Reportable.REPORT, "TINからの離れの上限 = " + valueFromTinUpper_private);

        // 離れの下限を読みこみ
        valueFromTinLower_private = lasGetDifferenceFromTin2Dialog.getFromTinLower();
        landReport.report(Reportable.REPORT, "TINからの離れの下限 = " + valueFromTinLower_private);

        // Only an exact zero stops the run here, since processLasPoint divides by this value.
        valueFromTinDiff_private = valueFromTinUpper_private - valueFromTinLower_private;
        landReport.report(Reportable.REPORT, "TINからの離れの差 = " + valueFromTinDiff_private);
        if (valueFromTinDiff_private == 0) {
            landReport.report(Reportable.WARNING, "TINからの離れの上限と下限が同じ値です");
            return;
        }

        process03(fileOpenTinTxtFolder, checkInfo, checkResultInfo_notUsed, rect3dTile_notused);
    }

    public void process03(final File fileOpenTinTxtFolder, final CheckInfo checkInfo, final CheckInfo checkResultInfo_notUsed, final Rect3d rect3dTile_notused) {

        // True selects the single-file branch, false the folder branch; in both, input errors go
        // to warning dialogs rather than the report.
        final boolean isFolderFile = lasGetDifferenceFromTin2Dialog.isFileOrFolderFile();

        if (!isFolderFile) {
            final String fileOpenLasTxt = lasGetDifferenceFromTin2Dialog.getOpenLas();
            if ((fileOpenLasTxt == null) || (fileOpenLasTxt.length() == 0)) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }

            final File fileOpenLas = new File(fileOpenLasTxt);
            if (!fileOpenLas.exists()) {
                appMediator.showWarningDialog(fileOpenLas + " フォルダがありません");
                return;
            }

            if (!fileOpenLas.isDirectory()) {
                appMediator.showWarningDialog(fileOpenLas + " フォルダではありません");
                return;
            }

            final File[] fileOpenLasArray = LASFileUtil.listupLasFiles(fileOpenLas, landReport);

            if ((fileOpenLasArray == null) || (fileOpenLasArray.length == 0)) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog(fileOpenLas + " フォルダに.lasファイルがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenLas.getAbsolutePath());

            // + + output file + +
            final String folderSave = lasGetDifferenceFromTin2Dialog.getSaveLas();
            if ((folderSave == null) || (folderSave.length() == 0)) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog("出力フォルダが指定されていません");
                return;
            }

            final File fileOutputFolder = new File(folderSave);

            if (!fileOutputFolder.exists()) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog(folderSave + " フォルダがありません");
                return;
            }

            if (!fileOutputFolder.isDirectory()) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog(folderSave + " フォルダではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "出力フォルダ " + fileOutputFolder.getAbsolutePath());

            // + + LAS + +
            for (int i = 0; i < fileOpenLasArray.length; i++) {
                // Each output keeps its input's file name inside the output folder, and every file
                // is matched against the same TIN folder.
                final File fileSave = new File(fileOutputFolder, fileOpenLasArray[i].getName());
                process04(fileOpenLasArray[i], fileOpenTinTxtFolder, fileSave, checkInfo);
            }
        } else {
            final String fileOpenLasTxt = lasGetDifferenceFromTin2Dialog.getOpenLas();
            if ((fileOpenLasTxt == null) || (fileOpenLasTxt.length() == 0)) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }

            // In the single-file branch only the input's existence is checked; the output path is
            // used as given.
            final File fileOpenLas = new File(fileOpenLasTxt);
            if (!fileOpenLas.exists()) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog(fileOpenLas.getAbsolutePath() + "がありません");
                return;
            }

            // output file
            final String outupLasTxt = lasGetDifferenceFromTin2Dialog.getSaveLas();
            if ((outupLasTxt == null) || (outupLasTxt.length() == 0)) {
                // + + 間違いの報告 + +
                appMediator.showWarningDialog("出力ファイルが指定されていません");
                return;
            }
            final File fileOutputLas = new File(outupLasTxt);

            process04(fileOpenLas, fileOpenTinTxtFolder, fileOutputLas, checkInfo);
        }
    }

    /**
     * Reads only the LAS header first so its extent can limit which TIN triangles get loaded; a
     * header that cannot be read is logged and that file is skipped.
     */
    private void process04(final File fileOneOpenLas, final File fileOneOpenTinTxtFolder, final File fileOneSave, final CheckInfo checkInfo) {

        // + + read las header + +
        final LASReader reader = new LASReader();

        final boolean isReadHeader = reader.readLasHeader(fileOneOpenLas, landReport, false);
        if (!isReadHeader) {
            ErrorLog.println("LASGetDifferenceFromTin2Action::process03 cannot read header " + fileOneOpenLas.getAbsolutePath());
            return;
        }
        final Rect3d rect3dOne = reader.getLasHeader().getRect3dHeader();
        Chk.wrt("LASGetDifferenceFromTin2Action::process04 one x = " + rect3dOne.minX+" "+ rect3dOne.maxX);
        Chk.wrt("LASGetDifferenceFromTin2Action::process04 one y = " + rect3dOne.minY+" "+ rect3dOne.maxY);
        Chk.wrt("LASGetDifferenceFromTin2Action::process04 one z = " + rect3dOne.minZ+" "+ rect3dOne.maxZ);

        // Drops Z: the TIN search uses just the header's X/Y bounding box.
        final Rect2d rect2dOne = new Rect2d(rect3dOne.minX, rect3dOne.minY, rect3dOne.maxX, rect3dOne.maxY);

        // + + read TIN txt + +
        measureString0 = "TIN(.txt)をリード  " + fileOneOpenTinTxtFolder.getAbsolutePath();
        // A null tile means no triangles in the box, and this file is skipped with a warning.
        final TriPointTile triPointTile = TriPointTileUtil.readTinTxtInRectangle(fileOneOpenTinTxtFolder, false, rect2dOne, this, appMediator.getLandFrame(), landReport);
        if (triPointTile == null) {
            landReport.report(Reportable.WARNING, fileOneOpenLas.getName() + " 範囲に、TINの三角ポリゴンがありません");
            return;
        }else {
            landReport.report(Reportable.REPORT, "範囲内のTINの三角ポリゴン数 = " + Fmt.insertComma(triPointTile.size()));
            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
        }
        
        process05(fileOneOpenLas, triPointTile, fileOneSave, checkInfo);
    }

    private void process05(final File fileOneLas, final TriPointTile triPointTile, final File fileOneSave, final CheckInfo checkInfo) {
        // Must be set before readLasFile, because processLasPoint uses it for every point read.
        triPointTile_private = triPointTile;

        // Starts with room for ten million references to limit regrowth while points are
        // collected.
        arrayListLasPoint_private = new ArrayList(10000000);
        try {
            // + + Read LAS POINT + +
            measureString0 = "リード " + fileOneLas.getAbsolutePath();
            final LASReader lasReader = new LASReader();
            lasReader.setLasPointProcessable(this);
            
            final LandFrame landFrame = appMediator.getLandFrame();
            
            // Passes this object as the LASPointProcessable, so the list is filled during this
            // call.
            final boolean isReadLas = lasReader.readLasFile(fileOneLas, null, landReport, false, landFrame);
            if (!isReadLas) {
                ErrorLog.println("LASGetDifferenceFromTin2Action::process05 fail readLasFile");
                return;
            }
            // Empty when no point had a TIN height, in which case nothing is written.
            if (arrayListLasPoint_private.isEmpty()) {
                landReport.report(Reportable.REPORT, "TINの範囲内にLASのポイントがありません");
                return;
            }
            // Copied into a typed LASPoint array for the writer.
            final Object[] objectLasPointInRect = arrayListLasPoint_private.toArray();
            
            final LASPoint[] lasPointArray = new LASPoint[objectLasPointInRect.length];
            System.arraycopy(objectLasPointInRect, 0, lasPointArray, 0, objectLasPointInRect.length);
            
            landReport.report(Reportable.REPORT, "指定された範囲内にポイント数 = " + Fmt.insertComma(lasPointArray.length));
            appMediator.showReportLastRow();


            // + + Save LAS + +
            final LASHeader lasHeader = lasReader.getLasHeader();

            final int pointDataFormatID0 = lasHeader.getPointDataFormatID1();

            // The header's format ID is mapped through getPointDataFormatIdWithColor, and the
            // mapped ID is the one passed to the writer.
            final int pointDataFormatID = LASHeaderUtil.getPointDataFormatIdWithColor(pointDataFormatID0, landReport);
            
            Chk.wrt("LASGetDifferenceFromTin2Action::process05 pointDataFormatID_0 = " + pointDataFormatID0);
            Chk.wrt("LASGetDifferenceFromTin2Action::process05 pointDataFormatID_1 = " + pointDataFormatID);
            
            // + + Generation Software + +
            byte[] generationSoftware0 = null;
            // The source's generation-software bytes are carried over only when the dialog option
            // is set; otherwise null is passed.
            if (lasGetDifferenceFromTin2Dialog.isGenerationSoftwareOpen()) {
                generationSoftware0 = lasHeader.getGenerationSoftware0();
            }

            // + + Variable Length Records + +
            long valiableNumberOfLengthRecord = 0;
            byte[] valiableLengthRecord = null;
            // Variable length records are copied only when the option is set; otherwise the writer
            // gets a count of 0 and null bytes.
            if (lasGetDifferenceFromTin2Dialog.isVariableLengthRecords()) {
                valiableNumberOfLengthRecord = lasHeader.getNumberOfVariableLengthRecords();
                valiableLengthRecord = lasHeader.getValiableLengthRecord();
            }

            measureString0 = "保存 " + fileOneSave.getAbsolutePath();
            // hasLicense is passed to the writer as well; a save is reported only when it returns
            // a positive point count.
            final int saveNunmPoint = new LASWriter().saveLasFile1(lasHeader, lasPointArray, generationSoftware0, valiableNumberOfLengthRecord, pointDataFormatID,
                    valiableLengthRecord, fileOneSave, hasLicense,this);
            if (saveNunmPoint > 0) {
                landReport.reportSave(fileOneSave, "点数=" + Fmt.insertComma(saveNunmPoint));
            }
            appMediator.showReportLastRow();
        }finally {
            // Dropping the tile and list after each file lets them be collected before the next
            // file in the folder loop is processed.
            triPointTile_private = null;
            arrayListLasPoint_private = null;
        }
    }

}
