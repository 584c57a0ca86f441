/*
 * Turns a folder of DXF drawings into raster images, one map sheet at a time, with optional
 * per-layer line widths. processDialog or processDialogForBatch builds or refreshes the shared
 * dialog, and process00 later reads every setting from that same dialog. Those settings become one
 * DXFDrawInfo0 that is passed unchanged to each sheet. For each DXF file, processSheet finds the
 * sheet rectangle from the file name and draws the DXF twice: once over a background image and
 * once on plain white. It then writes up to three image files, each with a world file.
 */
package ixdefen.main.dxf;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDrawInfo0;
import ixdefen.file.dxf.DXFDrawInfo1;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action that the base class drives through processDialog and process00; it relies on the
 * inherited hasLicense, landReport, appMediator and measure* progress fields.
 */
public class DXFToImage1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private final static String MENU_NAME = "DXFから画像作成(線幅指定)";

    /**
     * Created lazily on the first dialog call and reused afterwards, so settings persist between
     * runs; process00 and everything below it dereference it without a null check.
     */
    private DXFToImage1Dialog dxfToImage1Dialog;

    public DXFToImage1Action(boolean clickOK, AppMediator app) {
        super(MENU_NAME, clickOK, app);
    }

    /**
     * Only ever sets hasLicense to true, never back to false, so a licence granted earlier stays
     * in force for this action; either of the two checks is enough.
     */
    private void processCheckLicense() {
        if (OptOpt.optionAerotech()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * Validates the folders before processing starts. It returns false on cancel or on any bad
     * input, so process00 is only reached with a readable DXF folder.
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        if (!hasLicense) {
            appMediator.showWarningDialog(menuName,
                    "ライセンスが設定されていないので、一部のピクセルが乱れます");
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, packs and centres the dialog; later calls only re-run initialize
        // on the existing window.
        if (dxfToImage1Dialog == null) {
            dxfToImage1Dialog = new DXFToImage1Dialog(MENU_NAME, className,
                    null, appMediator);
            dxfToImage1Dialog.initialize();
            dxfToImage1Dialog.pack();
            dxfToImage1Dialog.setLocationToCenter(landFrame);
        } else {
            dxfToImage1Dialog.initialize();
        }
        dxfToImage1Dialog.setVisible(true);
        if (!dxfToImage1Dialog.isOK()) {
            return false;
        }

        // 入力DXFフォルダ
        String openDxf = dxfToImage1Dialog.getOpenDxf();
        // Null and empty are both rejected, so the File built below always has a path.
        if (openDxf == null || openDxf.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }

        File dirOpenDxf = new File(openDxf);
        if (!dirOpenDxf.exists()) {
            appMediator.showWarningDialog("フォルダ[" + openDxf + "]がありません");
            return false;
        }
        if (!dirOpenDxf.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + openDxf
                    + "]はフォルダではありません");
            return false;
        }
        // listFiles returns null on an I/O error or a non-directory and an empty array for an
        // empty folder; both stop here.
        File[] dxfFiles = dirOpenDxf.listFiles();
        if (dxfFiles == null || dxfFiles.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openDxf
                    + "]にファイルがありません");
            return false;
        }

        // 入力JPGフォルダ
        if (dxfToImage1Dialog.isOpenImageFileFormatNon()) {
            // With no background image format chosen, the image folder setting is ignored, so its
            // checks are skipped.
            return true;
        }
        String openJpg = dxfToImage1Dialog.getOpenJpg();
        // The image folder is optional: an empty field passes, and only a non-empty path must
        // exist and be a directory.
        if (openJpg != null && openJpg.length() > 0) {
            File dirOpenJpg = new File(openJpg);
            if (!dirOpenJpg.exists()) {
                appMediator.showWarningDialog("フォルダ[" + openJpg + "]があり"
                        + "ません");
                return false;
            }
            if (!dirOpenJpg.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + openJpg + "]は"
                        + "フォルダではありません");
                return false;
            }
        }

        return true;
    }

    /**
     * Batch variant with no user interaction. It does not show or validate the dialog. It only
     * prepares it, passing dxfDirectory to a new dialog or to updateIni on an existing one before
     * initialize.
     */
    public void processDialogForBatch(File dxfDirectory,
            Reportable landReport0) {
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (dxfToImage1Dialog == null) {
            dxfToImage1Dialog = new DXFToImage1Dialog(MENU_NAME, className,
                    dxfDirectory, appMediator);
            dxfToImage1Dialog.initialize();
            dxfToImage1Dialog.pack();
            dxfToImage1Dialog.setLocationToCenter(landFrame);
        } else {
            dxfToImage1Dialog.updateIni(true, dxfDirectory);
            dxfToImage1Dialog.initialize();
        }
    }

    /**
     * Always returns true, whatever happens during processing; warnings and errors go to the
     * report, not to the return value.
     */
    @Override
    public boolean process00(CheckInfo checkInfoSheet,
            CheckInfo checkInfoZokusei, Rect3d boundSelection) {
        processWithLicenseCheck(checkInfoSheet, checkInfoZokusei,
                boundSelection);
        return true;
    }

    /**
     * A missing licence only adds a warning line, and processing still runs in full.
     */
    private void processWithLicenseCheck(CheckInfo checkInfoSheet,
            CheckInfo checkInfoZokusei, Rect3d boundSelection) {

        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName
                    + " - ライセンスが設定されていません");
        }

        processLineWidths(checkInfoSheet, checkInfoZokusei, boundSelection);
    }

    /**
     * Reads the colour option and up to five independent layer/width slots into one DXFDrawInfo0,
     * then hands it to processFiles; unchecked slots add nothing.
     */
    private void processLineWidths(CheckInfo checkInfoSheet,
            CheckInfo checkInfoZokusei, Rect3d boundSelection) {

        // One draw-info object serves every sheet in this run, so layer widths are fixed before
        // the loop starts.
        DXFDrawInfo0 dxfDrawInfo0 = new DXFDrawInfo0();

        boolean colorSevenToBlack = dxfToImage1Dialog.isColorSevenToBlack();
        dxfDrawInfo0.setColorSevenToBlace(colorSevenToBlack);
        landReport.report(Reportable.REPORT, "色番号=7は黒色で出力 = "
                + colorSevenToBlack);

        // 線幅
        landReport.report(Reportable.REPORT, "レイヤ名と線幅の設定...");
        // Each enabled slot maps a layer name to a stroke width. The dialog's double is narrowed
        // to float for setWidthBasicStroke, so a width of 2.5 becomes a 2.5f stroke.
        if (dxfToImage1Dialog.isLineWidth01()) {
            String layerName = dxfToImage1Dialog.getLayerName01();
            double lineWidth = dxfToImage1Dialog.getLineWidth01();
            DXFDrawInfo1 dxfDrawInfo1 = new DXFDrawInfo1();
            dxfDrawInfo1.setWidthBasicStroke((float) lineWidth);
            dxfDrawInfo0.addDxfDrawInfo1(layerName, dxfDrawInfo1);
            landReport.report(Reportable.REPORT, " " + layerName + " "
                    + lineWidth);
        }
        if (dxfToImage1Dialog.isLineWidth02()) {
            String layerName = dxfToImage1Dialog.getLayerName02();
            double lineWidth = dxfToImage1Dialog.getLineWidth02();
            DXFDrawInfo1 dxfDrawInfo1 = new DXFDrawInfo1();
            dxfDrawInfo1.setWidthBasicStroke((float) lineWidth);
            dxfDrawInfo0.addDxfDrawInfo1(layerName, dxfDrawInfo1);
            landReport.report(Reportable.REPORT, " " + layerName + " "
                    + lineWidth);
        }
        if (dxfToImage1Dialog.isLineWidth03()) {
            String layerName = dxfToImage1Dialog.getLayerName03();
            double lineWidth = dxfToImage1Dialog.getLineWidth03();
            DXFDrawInfo1 dxfDrawInfo1 = new DXFDrawInfo1();
            dxfDrawInfo1.setWidthBasicStroke((float) lineWidth);
            dxfDrawInfo0.addDxfDrawInfo1(layerName, dxfDrawInfo1);
            landReport.report(Reportable.REPORT, " " + layerName + " "
                    + lineWidth);
        }
        if (dxfToImage1Dialog.isLineWidth04()) {
            String layerName = dxfToImage1Dialog.getLayerName04();
            double lineWidth = dxfToImage1Dialog.getLineWidth04();
            DXFDrawInfo1 dxfDrawInfo1 = new DXFDrawInfo1();
            dxfDrawInfo1.setWidthBasicStroke((float) lineWidth);
            dxfDrawInfo0.addDxfDrawInfo1(layerName, dxfDrawInfo1);
            landReport.report(Reportable.REPORT, " " + layerName + " "
                    + lineWidth);
        }
        if (dxfToImage1Dialog.isLineWidth05()) {
            String layerName = dxfToImage1Dialog.getLayerName05();
            double lineWidth = dxfToImage1Dialog.getLineWidth05();
            DXFDrawInfo1 dxfDrawInfo1 = new DXFDrawInfo1();
            dxfDrawInfo1.setWidthBasicStroke((float) lineWidth);
            dxfDrawInfo0.addDxfDrawInfo1(layerName, dxfDrawInfo1);
            landReport.report(Reportable.REPORT, " " + layerName + " "
                    + lineWidth);
        }

        // Only reached after all five slots are read, so the report lists the width settings
        // before any per-file output.
        processFiles(dxfDrawInfo0, checkInfoSheet, checkInfoZokusei,
                boundSelection);
    }

    /**
     * Gathers the input lists and checks the output folders, then loops over the DXF files. Any
     * bad output folder aborts the whole run before a single sheet is drawn.
     */
    private void processFiles(DXFDrawInfo0 dxfDrawInfo0,
            CheckInfo checkInfoSheet, CheckInfo checkInfoZokusei,
            Rect3d boundSelection) {

        // 入力DXFフォルダ
        String openDxf = dxfToImage1Dialog.getOpenDxf();
        File dirOpenDxf = new File(openDxf);
        // The list is built again here rather than reusing processDialog's listing, so files added
        // or removed since validation are taken into account.
        File[] dxfFiles = DXFFileUtil.listupDxfFiles(dirOpenDxf, landReport);
        if (dxfFiles == null || dxfFiles.length == 0) {
            return;
        }

        // 入力JPGフォルダ
        File[] jpgFiles = null;
        File dirOpenJpg = null;
        // The background list stays null when the format is none or no folder is given;
        // processSheet then creates white canvases.
        if (!dxfToImage1Dialog.isOpenImageFileFormatNon()) {
            String openJpg = dxfToImage1Dialog.getOpenJpg();
            if (openJpg != null && openJpg.length() > 0) {
                dirOpenJpg = new File(openJpg);
            }
            if (dirOpenJpg != null) {
                // JPG and TIF are the only formats handled; any other choice is logged and leaves
                // jpgFiles null.
                if (dxfToImage1Dialog.isOpenImageFileFormatJpg()) {
                    jpgFiles = JPGFileUtil.listupJpgFiles(dirOpenJpg,
                            landReport);
                } else if (dxfToImage1Dialog.isOpenImageFileFormatTif()) {
                    jpgFiles = TIFFileUtil.listupTifFiles(dirOpenJpg,
                            landReport);
                } else {
                    ErrorLog.println("DXFToImage1Action::process03 "
                            + "unknown open image file format");
                }
                if (jpgFiles == null || dxfFiles.length == 0) {
                    return;
                }
            }
        }

        // JPGの保存先フォルダ
        String saveJpg = dxfToImage1Dialog.getSaveJpg();
        // Every output folder is optional; a null directory means processSheet skips that output.
        File dirSaveJpg = null;
        if (saveJpg != null && saveJpg.length() > 0) {
            dirSaveJpg = new File(saveJpg);
            if (!dirSaveJpg.exists()) {
                appMediator.showWarningDialog("JPG保存フォルダ[" + saveJpg
                        + "]がありません");
                return;
            }
            if (!dirSaveJpg.isDirectory()) {
                appMediator.showWarningDialog("JPG保存フォルダ[" + saveJpg
                        + "]はフォルダではありません");
                return;
            }
        }

        // TIFFの保存先フォルダ-1 - 背景の画像データを利用
        String saveTif = dxfToImage1Dialog.getSaveTif();
        // This folder receives the background-plus-DXF image as TIF, while the JPG folder above
        // receives the same picture as JPG.
        File dirSaveTif = null;
        if (saveTif != null && saveTif.length() > 0) {
            dirSaveTif = new File(saveTif);
            if (!dirSaveTif.exists()) {
                appMediator.showWarningDialog(saveTif
                        + " TIF保存フォルダがありません");
                return;
            }
            if (!dirSaveTif.isDirectory()) {
                appMediator.showWarningDialog(saveTif
                        + " TIF保存フォルダはフォルダではありません");
                return;
            }
        }

        // TIFFの保存先フォルダ-2 - DXFのみで作成
        String saveTifFromDxf = dxfToImage1Dialog.getSaveTifFromDxf();
        // This folder receives the DXF-only rendering, drawn on white without the background.
        File dirSaveTifFromDxf = null;
        if (saveTifFromDxf != null && saveTifFromDxf.length() > 0) {
            dirSaveTifFromDxf = new File(saveTifFromDxf);
            if (!dirSaveTifFromDxf.exists()) {
                appMediator.showWarningDialog(saveTifFromDxf
                        + " TIF保存フォルダがありません");
                return;
            }
            if (!dirSaveTifFromDxf.isDirectory()) {
                appMediator.showWarningDialog(saveTifFromDxf
                        + " TIF保存フォルダはフォルダではありません");
                return;
            }
        }

        // Progress fields shared with the base class: the total count, the zero-based current
        // index and the label, for example "3 / 10 name.dxf".
        measureCountAll = dxfFiles.length;

        // ループ
        for (int iD = 0; iD < dxfFiles.length; iD++) {
            measureCountCurrent = iD;
            File dxfFile = dxfFiles[iD];
            measureString0 = (iD + 1) + " / " + dxfFiles.length + " "
                    + dxfFile.getName();
            // Files whose extension is not dxf are skipped silently and do not reach the cancel
            // check below.
            if (StringUtil.isSameExtension(dxfFile.getName(), "dxf")) {
                File jpgFile = null;
                // A background is paired only by matching body name; with no match jpgFile stays
                // null and the sheet falls back to a white image.
                if (jpgFiles != null) {
                    // ボディ名が同じjpgを探して対応するようにする
                    jpgFile = TFWDataUtil.selectSameBodyName(dxfFile,
                            jpgFiles);
                }

                processSheet(dxfFile, jpgFile, dxfDrawInfo0, dirSaveJpg,
                        dirSaveTif, dirSaveTifFromDxf, boundSelection);

                // Cancellation is checked only after a sheet finishes, so the current file is
                // always completed before the loop stops.
                appMediator.showReportLastRow();
                if (measureCanceled) {
                    return;
                }
            }
        }
    }

    // 1枚ずつ処理
    private void processSheet(File dxfFile, File jpgFileInput,
            DXFDrawInfo0 dxfDrawInfo0, File dirSaveJpg, File dirSaveTif,
            File dirSaveTifFromDxf, Rect3d boundSelection) {

        // The sheet rectangle comes from the file name, and only map levels 500 and 2500 are
        // handled. Any other level is logged, leaves rect2dSheet null and produces the warning
        // below.
        int mapLevel = dxfToImage1Dialog.getMapLevel();

        String fileNameDxf = dxfFile.getName();
        Rect2d rect2dSheet = null;
        switch (mapLevel) {
        case 500:
            rect2dSheet = SheetUtil.getSheetRect0500(fileNameDxf);
            break;
        case 2500:
            rect2dSheet = SheetUtil.getSheetRect2500(fileNameDxf);
            break;
        default:
            ErrorLog.println("DXFToImage1Action::process04 not yet mapLevel="
                    + mapLevel);
            break;
        }
        // A name that does not resolve to a sheet skips this file only; the loop goes on with the
        // next one.
        if (rect2dSheet == null) {
            landReport.report(Reportable.WARNING, dxfFile.getName()
                    + "のファイル名が地図情報レベル" + mapLevel + "の図郭が"
                    + "特定できません");
            return;
        }
        Chk.wrt("DXFToImage1Action::process02 rect2dSheet " + rect2dSheet);

        // DXFファイル読み込み
        DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile,
                appMediator);
        // A DXF that cannot be read also skips just this sheet.
        if (dxfData == null) {
            return;
        }

        // 背景の画像データ読み込み
        BufferedImage imageJpg = null;
        // If the background file fails to load, imageJpg stays null and the white-canvas branch
        // below takes over.
        if (jpgFileInput != null) {
            imageJpg = ImageUtil.readImageFile(jpgFileInput, landReport);
            if (imageJpg != null) {
                int sizeX = imageJpg.getWidth();
                int sizeY = imageJpg.getHeight();
            }
        }
        // 背景の画像データなしの場合、
        // 指定の大きさの白い画像データを作成
        if (imageJpg == null) {
            // The fallback canvas uses the dialog's pixel size. TYPE_INT_RGB starts as all zero,
            // which is black, so every pixel is set to 0xFFFFFF; the outer loop variable runs over
            // the width and is passed as the x argument.
            int imageSizeX = dxfToImage1Dialog.getImageSizeX();
            int imageSizeY = dxfToImage1Dialog.getImageSizeY();
            imageJpg = new BufferedImage(imageSizeX, imageSizeY,
                    BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < imageSizeX; y++) {
                for (int x = 0; x < imageSizeY; x++) {
                    imageJpg.setRGB(y, x, 0xFFFFFF);
                }
            }
        }
        // The working size comes from whichever image was chosen. A 4000 x 3000 background
        // therefore gives a 4000 x 3000 DXF canvas, and the world-to-image matrix below maps the
        // sheet's minX/maxY corner to pixel (0,0), minX/minY to (0,sizeY) and maxX/maxY to
        // (sizeX,0), flipping y so north is at the top.
        int sizeX = imageJpg.getWidth();
        int sizeY = imageJpg.getHeight();
        Chk.wrt("DXFToImage1Action::process02 sizeX=" + sizeX);
        Chk.wrt("DXFToImage1Action::process02 sizeY=" + sizeY);

        // DXFデータ描画用の画像データ作成
        BufferedImage imageDxf = new BufferedImage(sizeX, sizeY,
                BufferedImage.TYPE_INT_RGB);
        // The DXF-only canvas is filled white for the same black-default reason. Both canvases are
        // then drawn with the same matrix and draw info, so lines land on identical pixels in both
        // outputs.
        for (int y = 0; y < sizeX; y++) {
            for (int x = 0; x < sizeY; x++) {
                imageDxf.setRGB(y, x, 0xFFFFFF);
            }
        }

        // ワールド座標から画像座標への変換行列を作成
        double[][] xformWld2Img = Geom2d.getMatrix(rect2dSheet.minX,
                rect2dSheet.maxY, rect2dSheet.minX, rect2dSheet.minY,
                rect2dSheet.maxX, rect2dSheet.maxY, 0.0, 0.0, 0.0, sizeY,
                sizeX, 0.0);

        // JPG+DXF画像作成
        dxfData.draw2D(rect2dSheet, false, xformWld2Img, dxfDrawInfo0,
                imageJpg.createGraphics());
        // DXFだけ画像作成
        dxfData.draw2D(rect2dSheet, false, xformWld2Img, dxfDrawInfo0,
                imageDxf.createGraphics());

        // All outputs share the DXF's body name, for example A01.dxf giving A01.jpg and A01.tif.
        String body = StringUtil.getBodyName(dxfFile.getName());
        String dimension = "サイズ " + sizeX + " x " + sizeY;

        // JPGを指定されたフォルダへ保存し、ワールドファイルも保存
        if (dirSaveJpg != null) {
            // The world file is written only after a successful save, so it never exists without
            // its image.
            File fileSaveJpg = new File(dirSaveJpg, body + ".jpg");
            if (ImageUtil.saveImageFile(imageJpg, fileSaveJpg, landReport)) {
                landReport.reportSave(fileSaveJpg, dimension);
                // ワールドファイル...
                TFWDataUtil.writeWorldFile(fileSaveJpg, rect2dSheet, sizeX,
                        sizeY, landReport);
            }
        }

        // 背景+DXFからTIFを作成（ワールドファイル付き）
        if (dirSaveTif != null) {
            // Written from the same composited image as the JPG, so any background pixels appear
            // in both files.
            File fileSaveTif = new File(dirSaveTif, body + ".tif");
            if (ImageUtil.saveImageFile(imageJpg, fileSaveTif, landReport)) {
                TFWDataUtil.writeWorldFile(fileSaveTif, rect2dSheet, sizeX,
                        sizeY, landReport);
            }
        }

        // DXFのみからTIFを作成（ワールドファイル付き）
        if (dirSaveTifFromDxf != null) {
            // Uses the same body name as the composited TIF but in its own folder; if both TIF
            // folders are the same, this file overwrites that one.
            File fileSaveTifFromDxfy = new File(dirSaveTifFromDxf,
                    body + ".tif");
            if (ImageUtil.saveImageFile(imageDxf, fileSaveTifFromDxfy,
                    landReport)) {
                // ワールドファイル...
                TFWDataUtil.writeWorldFile(fileSaveTifFromDxfy, rect2dSheet,
                        sizeX, sizeY, landReport);
            }
        }
    }
}
