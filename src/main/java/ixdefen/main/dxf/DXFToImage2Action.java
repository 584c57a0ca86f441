/*
 * Renders all DXF files found in one or more chosen folders into raster images, one image per map
 * sheet, giving each folder its own hue so its drawings can be told apart. processDialog shows the
 * settings dialog; after OK, process00 passes through process01 to process02, which checks the
 * GIF, PNG and TIF output folders, reads and tints every DXF, and grows one combined extent.
 * SheetUtil.calcSheetRect splits that extent into sheets, and process03 draws all loaded DXF data
 * onto each sheet's image, saving it with a world file only when something was drawn. The dialog
 * field is the shared state that process02 and process03 read their settings from, so
 * processDialog must run first.
 */
package ixdefen.main.dxf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DXFから画像作成(フォルダで色分け)
 */
public class DXFToImage2Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "DXFから画像作成(フォルダで色分け)";

    private static final int COLOR_BACKGROUND = 0xFFFFFF;//画像背景色

    /**
     * Hue range for folder colors: the first folder gets 240 degrees and the last gets 0, with any
     * others spaced evenly between.
     */
    private static final double DEGREE_240 = 240.0;
    private static final double DEGREE_000 = 0.0;


    /**
     * Built on the first processDialog call and reused afterwards; process02 and process03 read
     * every path, size and setting from it, so it must be non-null before they run.
     */
    private DXFToImage2Dialog dxfToImage2Dialog;

    /**
     * コンストラクタ
     * @param hasLicense TRUE=ライセンスOK
     * @param appMediator AppMediator
     */
    public DXFToImage2Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * 対話ダイアログ処理
     * @return TRUE=正常終了
     */
    @Override
    public boolean processDialog() {


        // A license found by AppOpt upgrades the flag given to the constructor; without either,
        // the user is warned but processing still goes on.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        if (!hasLicense) {
            appMediator.showWarningDialog(menuName , "ライセンスが設定されていないので、一部改変します");

        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The first call builds, sizes and centres the dialog once; later calls only reset its
        // contents through initialize.
        if (dxfToImage2Dialog == null) {
            dxfToImage2Dialog = new DXFToImage2Dialog(MENU_NAME, appMediator);
            dxfToImage2Dialog.initialize();
            dxfToImage2Dialog.pack();
            dxfToImage2Dialog.setLocationToCenter(landFrame);

        } else {
            dxfToImage2Dialog.initialize();
        }

        // Returns once the dialog closes; its OK state alone decides the result.
        dxfToImage2Dialog.setVisible(true);

        if (!dxfToImage2Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * ダイアログ入力後処理
     * @param checkInfoAll チェック結果
     * @param checkInfoSheet チェック結果
     * @param rect3d 矩形範囲
     * @return TRUE=正常終了
     */
    @Override
    public boolean process00(CheckInfo checkInfoAll, CheckInfo checkInfoSheet,
            Rect3d rect3d) {

        // Always returns true, because process02 ends with a warning or silently on bad input and
        // passes no status back.
        process01(checkInfoAll, checkInfoSheet, rect3d);

        return true;
    }

    /**
     * ダイアログ入力後処理 01
     * @param checkInfoAll  GeoCoachチェック結果
     * @param checkInfoSheet  GeoCoach画像チェック結果
     * @param rect3d 矩形範囲
     */
    private void process01(CheckInfo checkInfoAll,
            CheckInfo checkInfoSheet,
            Rect3d rect3d) {

        process02(checkInfoAll, checkInfoSheet, rect3d);
    }

    /**
     * ダイアログ入力後処理 02
     * @param checkInfoAll  GeoCoachチェック結果
     * @param checkInfoSheet  GeoCoach画像チェック結果
     * @param rect3d 矩形範囲
     */
    private void process02(CheckInfo checkInfoAll,
            CheckInfo checkInfoSheet,
            Rect3d rect3d) {


        // Each output format is optional: a null or empty path leaves its folder null so process03
        // skips that format, while a path that is missing or not a directory aborts the whole run
        // before any DXF is read.
        File saveDirGif = null;
        String save_gif = dxfToImage2Dialog.getSaveGif();
        if ((save_gif != null) && (save_gif.length() > 0)) {
            saveDirGif = new File(save_gif);
            if (!saveDirGif.exists()) {
                appMediator.showWarningDialog("GIF保存フォルダ["
                + save_gif
                + "]がありません");
                return;
            }

            if (!saveDirGif.isDirectory()) {
                appMediator.showWarningDialog("GIF保存フォルダ["
                + save_gif
                + "]はフォルダではありません");
                return;
            }
        }


        File saveDirPng = null;
        String save_png = dxfToImage2Dialog.getSavePng();
        if ((save_png != null) && (save_png.length() > 0)) {
            saveDirPng = new File(save_png);
            if (!saveDirPng.exists()) {
                appMediator.showWarningDialog("PNG保存フォルダ["
                + save_png
                + "]がありません");
                return;
            }

            if (!saveDirPng.isDirectory()) {
                appMediator.showWarningDialog("PNG保存フォルダ["
                + save_png
                + "]はフォルダではありません");
                return;
            }
        }


        File saveDirTif = null;
        String save_tif = dxfToImage2Dialog.getSaveTif();
        if ((save_tif != null) && (save_tif.length() > 0)) {
            saveDirTif = new File(save_tif);
            if (!saveDirTif.exists()) {
                appMediator.showWarningDialog("TIF保存フォルダ["
                + save_tif
                + "]がありません");
                return;
            }

            if (!saveDirTif.isDirectory()) {
                appMediator.showWarningDialog("TIF保存フォルダ["
                + save_tif
                + "]はフォルダではありません");
                return;
            }
        }



        // Scrolls the report view so the messages added below stay visible.
        appMediator.showReportLastRow();




        Rect3d rect3dDxf = new Rect3d(); //DXFの範囲

        // With no folders chosen there is nothing to read or draw.
        String[] pathDirDxf = dxfToImage2Dialog.getOpenDxf();
        if ((pathDirDxf == null) || (pathDirDxf.length == 0)) {
            return;
        }




        for (int ii = 0; ii < pathDirDxf.length; ii++) {
            landReport.report(Reportable.REPORT, "フォルダ " + (ii + 1) + " " + pathDirDxf[ii]);

        }



        //フォルダ別に読込
        File[] dirDxf = new File[pathDirDxf.length];

        // Rows stay null for skipped folders and single entries stay null for files that fail to
        // read; process03 steps over both.
        File[][] dxfFiles = new File[pathDirDxf.length][];
        DXFData[][] dxfDatas = new DXFData[pathDirDxf.length][];

        for (int ii = 0; ii < pathDirDxf.length; ii++) {

            // Null folder entries are skipped, leaving their rows null.
            if ((pathDirDxf[ii] == null) ||
                (pathDirDxf.length == 0)) {
                continue;
            }

            dirDxf[ii] = new File(pathDirDxf[ii]);
            // A missing folder is only reported and skipped; the other folders are still read.
            if (!dirDxf[ii].exists()) {
                landReport.report(Reportable.WARNING, dirDxf[ii].getAbsolutePath() + " フォルダがありません");

                continue;
            }


            // A folder with no DXF files leaves its row null and gets no color.
            dxfFiles[ii] = DXFFileUtil.listupDxfFiles(dirDxf[ii], landReport);
            if ((dxfFiles[ii] == null) ||
                (dxfFiles[ii].length == 0)) {

                continue;
            }

            //フォルダごとに色相を変えて色分け
            double degreeHue = DEGREE_240
            - ((pathDirDxf.length > 1) ? ((DEGREE_240 / (pathDirDxf.length - 1)) * ii) : DEGREE_000);
            Chk.wrt("DXFToSheetDxf1Action::process02 ii="
            + ii
            + " degreeHue="
            + degreeHue);

            // The hue above is 240 - 240/(n-1)*ii for n folders; with three folders, ii = 0, 1, 2
            // give 240, 120 and 0, and a single folder gets 240. That HSV hue is turned into RGB
            // and then into a DXF color number shared by every file of this folder.
            int colorNumber = DXFColor.getColorNumberRgb(
                    ColorUtil.hsv2rgbInt(degreeHue));

            dxfDatas[ii] = new DXFData[dxfFiles[ii].length];


            // Inherited progress fields are refreshed per folder and per file while reading.
            measureString0 = "リード DXF "
                + dirDxf[ii].getAbsolutePath();
            measureCountAll = dxfFiles[ii].length;
            for (int jj = 0; jj < dxfFiles[ii].length; jj++) {
                measureString1 = dxfFiles[ii][jj].getName();
                measureCountCurrent = jj;

                dxfDatas[ii][jj] = DXFReadUtil.readDxfFileWithoutDisplay(dxfFiles[ii][jj], appMediator);
                if (dxfDatas[ii][jj] == null) {
                    continue;
                }

                landReport.reportOpen(dxfFiles[ii][jj]);
                // Replaces the drawing color of the whole file with the folder's color, so the
                // later drawing shows which folder each line came from.
                dxfDatas[ii][jj].setColorNumber(colorNumber);

                Rect3d rect3dAfterConvert = dxfDatas[ii][jj].getBoundingBox();
                // Only valid boxes widen the combined extent, so files without a usable extent do
                // not distort it.
                if (rect3dAfterConvert.isValid()) {
                    rect3dDxf.expand(rect3dAfterConvert);
                }
            }

            appMediator.showReportLastRow();
        }


        // Without a valid combined extent no sheets can be computed, so the run stops here.
        if (!rect3dDxf.isValid()) {
            landReport.report(Reportable.WARNING, "入力のDXFファイル全体の範囲が特定できません");
            return;
        }



        //先にDXF全体の外枠を登録しておく
        Polyline3d polyline3dDxfAll = rect3dDxf.createPolyline3dBox1();

        // The combined outline is recorded as entry 1 before any sheet is processed.
        checkInfoAll.addInfo(1,
                "入力のDXFファイル全体の範囲",
                polyline3dDxfAll,
                rect3dDxf.createPoint3d(),
                polyline3dDxfAll);


        int zahyouKei    = dxfToImage2Dialog.getCoordSystemNumber();
        // Coordinate system and map level decide how the extent is cut into sheets.
        int zukakuScale = dxfToImage2Dialog.getMapLevel();


        List zumenList = new ArrayList(10);
        List zumenCls  = new ArrayList(10);

        // Returns the sheets that cover the combined DXF extent for the chosen coordinate system
        // and map level.
        SheetSet[] sheetSet = SheetUtil.calcSheetRect(
             zahyouKei,
             zukakuScale,
             false, //syubetsu
             false, //plus1img
             rect3dDxf.minX,
             rect3dDxf.minY,
             rect3dDxf.maxX,
             rect3dDxf.maxY,
             landReport);

        if (sheetSet == null) {
            ErrorLog.println("DXFToSheetDxf1Action::process02 fail rect3dDxf "
                             + rect3dDxf);
            return;
        }


        Chk.wrt("DXFToSheetDxf1Action::process02 sheetSet.length="
            + sheetSet.length);


        measureString0 = "図郭別ファイルを保存";
        measureCountAll = sheetSet.length;
        for (int ii = 0; ii < sheetSet.length; ii++) {
            measureCountCurrent = ii;
            measureString1 = (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();

            // Every sheet receives all loaded DXF data, together with its own rectangle and
            // naming.
            process03(
                dxfDatas,
                sheetSet[ii],
                saveDirGif,
                saveDirPng,
                saveDirTif,
                checkInfoSheet);

        }





    }

    /**
     * 出力図郭ごとにDXFを画像に描画して保存する
     * @param dxfDatas フォルダ別のDXFデータ
     * @param sheetSet 出力図郭
     * @param checkDirSheetGif GIF保存フォルダ
     * @param checkDirSheetPng PNG保存フォルダ
     * @param checkDirSheetTif TIF保存フォルダ
     * @param checkInfoSheet チェック結果
     */
    private void process03(
        DXFData[][] dxfDatas,
        SheetSet sheetSet,
        File checkDirSheetGif,
        File checkDirSheetPng,
        File checkDirSheetTif,
        CheckInfo checkInfoSheet) {

        // The same pixel size is used for every sheet and later for its world file.
        int sizeX = dxfToImage2Dialog.getImageSizeX();
        int sizeY = dxfToImage2Dialog.getImageSizeY();



        // The background value has zero alpha, so the image starts as transparent white; the same
        // value is compared later to find drawn pixels.
        BufferedImage bufferedImage = new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                bufferedImage.setRGB(x, y, COLOR_BACKGROUND);
            }
        }


        Rect2d rect2dSheet = sheetSet.getRect2dSheet();
        String sheetName = sheetSet.getSheetName();



        //図郭座標→画像座標
        Graphics2D g = bufferedImage.createGraphics();


        // Maps sheet corners to image corners: (minX, maxY) to (0, 0), (minX, minY) to (0, sizeY)
        // and (maxX, maxY) to (sizeX, 0), flipping Y because image rows grow downward. For a sheet
        // 0..1000 by 0..500 drawn at 1000 x 500 pixels, point (250, 100) lands at pixel (250,
        // 400).
        double[][] affineKaikukuToImg = Geom2d.getMatrix(
            rect2dSheet.minX, rect2dSheet.maxY,
            rect2dSheet.minX, rect2dSheet.minY,
            rect2dSheet.maxX, rect2dSheet.maxY,
            0, 0,
            0, sizeY,
            sizeX, 0);





        // Folders are drawn in order, so a later folder paints over an earlier one where their
        // lines overlap.
        for (int ii = 0; ii < dxfDatas.length; ii++) {
            if (dxfDatas[ii] == null) {
                continue;
            }

            for (int jj = 0; jj < dxfDatas[ii].length; jj++) {
                if (dxfDatas[ii][jj] == null) {
                    continue;
                }

                dxfDatas[ii][jj].draw2D(
                        rect2dSheet,
                        false,
                        affineKaikukuToImg,
                        null,
                        g);
            }
        }





        //背景色以外の画素があるか確認
        boolean update = false;
        // Stops at the first pixel that differs from the background; both breaks are needed
        // because a single break leaves only the inner loop.
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                if (bufferedImage.getRGB(x, y) == COLOR_BACKGROUND) {
                    continue;
                }

                update = true;
                break;//INNER
            }

            if (update) {
                break;//OUTER
            }
        }

        Chk.wrt("DXFToImage2Action::process03 sheetName = "
                + sheetName
                + " update = "
                + update);

        // A sheet with nothing drawn produces no files and no check entry, and consecutiveConfirm
        // is not advanced.
        if (!update) {
            return;
        }



        // update is reused for each save result; the world file is written beside an image only
        // when its save succeeded, and each format is handled independently of the others.
        if (checkDirSheetGif != null) {
            File outputGifFile = new File(checkDirSheetGif, sheetName + ".gif");

            update = ImageUtil.saveImageFile(bufferedImage, outputGifFile, landReport);

            if (update) {
                landReport.reportSave(outputGifFile);
                TFWDataUtil.writeWorldFile(
                    outputGifFile,
                    rect2dSheet,
                    sizeX, sizeY,
                    landReport);
            }
        }


        if (checkDirSheetPng != null) {
            File outputPngFile = new File(checkDirSheetPng, sheetName + ".png");

            update = ImageUtil.saveImageFile(bufferedImage, outputPngFile, landReport);

            if (update) {
                landReport.reportSave(outputPngFile);
                TFWDataUtil.writeWorldFile(
                    outputPngFile,
                    rect2dSheet,
                    sizeX, sizeY,
                    landReport);
            }
        }


        if (checkDirSheetTif != null) {
            File outputTifFile = new File(checkDirSheetTif, sheetName + ".tif");

            update = ImageUtil.saveImageFile(bufferedImage, outputTifFile, landReport);

            if (update) {
                landReport.reportSave(outputTifFile);
                TFWDataUtil.writeWorldFile(
                    outputTifFile,
                    rect2dSheet,
                    sizeX, sizeY,
                    landReport);
            }
        }





        Polyline3d polyline3d = rect2dSheet.createPolyline3d();
        Point3d     point3d   = rect2dSheet.createPoint3d();
        // Advanced before use, so sheet entries are numbered from the counter's previous value
        // plus one.
        consecutiveConfirm++;
        checkInfoSheet.addInfo(consecutiveConfirm,
            "出力した図郭 " + sheetName,
            polyline3d,
            point3d,
            polyline3d);


        appMediator.showReportLastRow();

    }

}
