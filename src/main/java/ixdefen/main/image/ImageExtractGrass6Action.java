/*
 * Counts, for each grid cell about SQUARE_SIZE world units wide, the pixels of a TIF tile that
 * pass a colour test, and writes the counts to up to three optional outputs. processDialog checks
 * the input folder chosen in the dialog. process00 then takes every TIF through process01 and
 * process02, which fix the tile's world rectangle and build a DataSet of per-cell counts.
 * process10 writes one square record per cell with its count. process20 and process21 keep only
 * the cells whose count reaches a share of countMax, write their centres to CSV and merge them
 * through a NetWork into outline polygons, which process22 saves. The dialog instance is shared
 * state that every later step reads, so processDialog has to run first.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 緑地部分をシェープファイルに
 */
public class ImageExtractGrass6Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "緑地部分をシェープファイルへ";
    private static final double SQUARE_SIZE = 10.0D; //!< 調査の基準となる正方形の一辺長
    private static final int DECIMAL_PLACE = 1; //!< CSVの小数点位置

    /**
     * Created on the first processDialog call and reused afterwards. process01 and process21 read
     * it without a null check, so processDialog must run before process00.
     */
    private ImageExtractGrass6Dialog imageExtractGrass6Dialog;

    /**
     * コンストラクタ
     * @param appMediator
     */
    public ImageExtractGrass6Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * Shows the dialog, re-initialising it each time. Returns true only when the user confirmed
     * and the input path names an existing, non-empty directory; every failed check shows a
     * warning and returns false. Any file passes this check, so the folder may still hold no TIF
     * at all.
     */
    @Override
    public boolean processDialog() {
        super.measureInitialize();
        LandFrame l_frame = appMediator.getLandFrame();
        if(imageExtractGrass6Dialog == null) {
            imageExtractGrass6Dialog = new ImageExtractGrass6Dialog(MENU_NAME, appMediator);
            imageExtractGrass6Dialog.initialize();
            imageExtractGrass6Dialog.pack();
            imageExtractGrass6Dialog.setLocationToCenter(l_frame);
        }
        else
            imageExtractGrass6Dialog.initialize();
        imageExtractGrass6Dialog.setVisible(true);
        if(!imageExtractGrass6Dialog.isOK())
            return(false);
        String openTif = imageExtractGrass6Dialog.getOpenTif();
        if(openTif == null || openTif.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return(false);
        }
        File openTifFile = new File(openTif);
        if(!openTifFile.exists()) {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]がありません");
            return(false);
        }
        if(!openTifFile.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]はフォルダではありません");
            return(false);
        }
        // listFiles returns null on an I/O error, so a null result and an empty array both count
        // as an empty folder.
        File[] files = openTifFile.listFiles();
        if(files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + openTif + "]にファイルがありません");
            return(false);
        }
        return(true);
    }

    /**
     * Sets the overall extent to z 0 before the tiles widen it in x and y. It always reports
     * success, even when no tile was processed.
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo allCheckInfo, Rect3d rect3dAll) {
        rect3dAll.minZ = 0.0D; //!< 立ち上げ高
        rect3dAll.maxZ = 0.0D; //!< 立ち上げ高
        this.process01(checkInfo, allCheckInfo, rect3dAll);
        return(true);
    }
    /**
     * Lists the input folder again, this time keeping only TIF files, and reads each optional
     * output folder from the dialog; a null or empty setting turns that output off. The progress
     * fields are set before each tile, so index 2 of 12 shows as "3 / 12 name.tif".
     */
    private void process01(CheckInfo checkInfo, CheckInfo allCheckInfo, Rect3d rect3dAll) {
        String openTif = imageExtractGrass6Dialog.getOpenTif();
        File openTifFile = new File(openTif);
        // A null list stops the run here; an empty array just skips the loop.
        File[] files = TIFFileUtil.listupTifFiles(openTifFile, landReport);
        if(files == null)
            return;
        File shpOut0 = null; //!< シェープファイル格子出力フォルダ
        String str0 = imageExtractGrass6Dialog.getSaveShp0();
        if(str0 != null && str0.length() > 0)
            shpOut0 = new File(str0);
        File shpOut1 = null; //!< シェープファイルポリゴン出力フォルダ
        String str1 = imageExtractGrass6Dialog.getSaveShp1();
        if(str1 != null && str1.length() > 0) {
            shpOut1 = new File(str1);
            double dotPercent = imageExtractGrass6Dialog.getDotPercent();
            landReport.report(Reportable.REPORT, "タイルが緑地だと判定するドットの割合（％） = " + dotPercent);
        }
        File csvOut = null; //!< CSV出力フォルダ
        String str2 = imageExtractGrass6Dialog.getSaveCsv1();
        if(str2 != null && str2.length() > 0)
            csvOut = new File(str2);
        measureCountAll = files.length;
        for(int i = 0; i < files.length; i++) {
            measureCountCurrent = i;
            measureString0 = "" + (i + 1) + " / " + files.length + " " + files[i].getName();
            this.process02(files[i], shpOut0, shpOut1, csvOut, checkInfo, allCheckInfo, rect3dAll);
        }
    }
    /**
     * Loads one tile, fixes its world rectangle, counts pixels per cell, then hands the DataSet to
     * the grid writer, the outline path, or both. A failed image read, an unreadable world file or
     * an unknown world extent ends the tile with only a report.
     */
    private void process02(File tifFile, File shpOut0, File shpOut1, File csvOut, CheckInfo checkInfo, CheckInfo allCheckInfo, Rect3d rect3dAll) {
        BufferedImage bufferedImage = ImageUtil.readImageFile(tifFile, landReport);
        if(bufferedImage == null)
            return;
        int width = bufferedImage.getWidth(); //!< 単位：ピクセル
        int height = bufferedImage.getHeight(); //!< 単位：ピクセル
        Rect2d rect2dWorld = null; //!< ワールド座標
        File worldFile = TFWDataUtil.getWorldFileFile(tifFile);
        if(worldFile.exists()) { //!< ワールドファイルがある
            TFWData tfwData = new TFWData();
            if(!tfwData.readWorldFile(worldFile.getAbsolutePath(), landReport)) {
                landReport.report(Reportable.WARNING, "ワールドファイル「" + worldFile.getAbsolutePath() + "」のリードエラー");
                return;
            }
            rect2dWorld = tfwData.getWorldRectangle(tifFile);
            if(rect2dWorld == null) //!< ワールドファイルデータの範囲がわからない
                return;
        }
        else { //!< ワールドファイルがない：画像座標系をそのままワールド座標系とみなす
            landReport.report(Reportable.WARNING, "ワールドファイル「" + worldFile.getAbsolutePath() + "」がありません");
            // Without a world file one pixel is one world unit, so a 1000 by 800 image becomes a
            // grid of 100 by 80 cells.
            rect2dWorld = new Rect2d(0.0D, 0.0D, width, height);
        }
        // The extent is widened before the size check below, so a tile that is then skipped as too
        // small still enlarges rect3dAll.
        rect3dAll.expand(rect2dWorld);
        DataSet dataSet = new DataSet(rect2dWorld, bufferedImage);
        dataSet.process();
        if(dataSet.numberX == 0 || dataSet.numberY == 0) {
            landReport.report(Reportable.WARNING, tifFile.getName() + "の範囲が狭すぎるため処理しません");
            return;
        }

        if(shpOut0 != null)
            this.process10(tifFile, dataSet, shpOut0, checkInfo);
        // CSV output alone still runs process21, which builds the outline network even when no
        // polygon file is wanted.
        if(shpOut1 != null || csvOut != null)
            this.process20(tifFile, dataSet, shpOut1, csvOut, checkInfo);
    }
    /**
     * Writes every cell, whether it passes the threshold or not, as one closed square record whose
     * attribute and z both hold the cell's pixel count. Rows start at maxY and step down by
     * SQUARE_SIZE, matching DataSet row 0 being the image top. So minY here is each row's upper y
     * and maxY its lower y.
     */
    private void process10(File tifFile, DataSet dataSet, File shpOut0, CheckInfo checkInfo) {
        String tileCode = StringUtil.getBodyName(tifFile.getName());
        File shpFile = new File(shpOut0, tileCode + ".shp");
        SHPData shpData = this.createShpData0(shpFile);
        for(int index1 = 0; index1 < dataSet.numberY; index1++) {
            double minY = dataSet.rect2dWorld.maxY - SQUARE_SIZE * index1;
            double maxY = minY - SQUARE_SIZE;
            for(int index0 = 0; index0 < dataSet.numberX; index0++) {
                double minX = dataSet.rect2dWorld.minX + SQUARE_SIZE * index0;
                double maxX = minX + SQUARE_SIZE;
                SHPRecord shpRecord = shpData.createNewRecord();
                shpRecord.setAttributeInt(0, dataSet.counter[index0][index1]);
                double z = dataSet.counter[index0][index1];
                Polyline3d polyline3d = new Polyline3d(5);
                polyline3d.add(minX, minY, z);
                polyline3d.add(maxX, minY, z);
                polyline3d.add(maxX, maxY, z);
                polyline3d.add(minX, maxY, z);
                polyline3d.add(minX, minY, z);
                // The ring runs top-left, top-right, bottom-right, bottom-left, which is clockwise
                // with y pointing up. Reversing it gives the other direction.
                polyline3d.reverse(); //!< 反時計回りに
                shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
                shpData.addRecord(shpRecord);
                shpRecord.setRecordNumber(shpData.size());
            }
        }
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, false);
        landReport.report(Reportable.REPORT, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize());
    }
    /**
     * Opens the CSV as a buffered PrintStream named after the tile when one is wanted, and passes
     * it or null to process21. If the file cannot be opened, process21 is never called, so no
     * polygon shapefile is written for this tile either.
     */
    private void process20(File tifFile, DataSet dataSet, File shpOut1, File csvOut, CheckInfo checkInfo) {
        landReport.report(Reportable.REPORT, tifFile.getName() + " 緑地のポリゴン...");
        File csv = null;
        if(csvOut != null) {
            String tileCode = StringUtil.getBodyName(tifFile.getName());
            csv = new File(csvOut, tileCode + ".csv");
        }
        try {
            PrintStream printStream = null; //!< CSV出力ストリーム
            if(csv != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(csv);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                printStream = new PrintStream(bufferedOutputStream);
            }
            this.process21(tifFile, dataSet, shpOut1, printStream, checkInfo);
            // The stream is closed only after process21 returns normally; closing also flushes the
            // buffered rows to disk.
            if(printStream != null)
                printStream.close();
        }
        catch(FileNotFoundException e) {
            if(csv != null)
                landReport.report(Reportable.WARNING, csv.getAbsolutePath() + "を保存のため開くことができません");
        }
        catch(IOException e) {
            if(csv != null)
                landReport.report(Reportable.WARNING, csv.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }
    /**
     * Picks the cells whose count reaches countLimit and adds each one as a square to a NetWork.
     * When a stream is given, it also writes one CSV row per cell: centre x, centre y and count.
     * The network's outlines become PolygonOutside objects, and process22 saves them only when a
     * polygon folder is set.
     */
    private void process21(File tifFile, DataSet dataSet, File shpOut1, PrintStream printStream, CheckInfo checkInfo) {
        landReport.report(Reportable.REPORT, tifFile.getName() + " 緑地のポリゴン...");
        double percent = imageExtractGrass6Dialog.getDotPercent(); //!< 指定された割合％
        // countMax is the pixel total of cell (0,0), so the threshold is a share of one cell's
        // pixels. If that cell holds 11 by 11 = 121 pixels and the dialog gives 50, countLimit is
        // 60.5 and a cell needs at least 61 counted pixels.
        double countLimit = dataSet.countMax * percent / 100.0D; //!< ドット数の最小値
        Chk.wrt("ImageExtractGrass6Action::process21 dotPercent=" + percent);
        Chk.wrt("ImageExtractGrass6Action::process21 countLimit=" + countLimit);
        // Here the cell side is the extent divided by the cell count, so a 1005-unit span over 100
        // cells gives 10.05 and the squares span the whole tile.
        double deltaX = (dataSet.rect2dWorld.maxX - dataSet.rect2dWorld.minX) / dataSet.numberX;
        double deltaY = (dataSet.rect2dWorld.maxY - dataSet.rect2dWorld.minY) / dataSet.numberY;
        NetWork netWork = new NetWork(dataSet.rect2dWorld, dataSet.numberX * dataSet.numberY);
        int polyCount = 0; //!< ポリゴンの数
        // The three arrays are refilled for each passing cell with the same five-point closed ring
        // at height 0, and POINT_NUMBER is passed as its length.
        final int POINT_NUMBER = 5;
        double[] x = new double[POINT_NUMBER];
        double[] y = new double[POINT_NUMBER];
        double[] z = new double[POINT_NUMBER];
        for(int index1 = 0; index1 < dataSet.numberY; index1++) {
            double minY = dataSet.rect2dWorld.maxY - deltaY * index1; //!< 処理単位（１個）の矩形上端y
            double maxY = minY - deltaY; //!< 処理単位（１個）の矩形下端y
            for(int index0 = 0; index0 < dataSet.numberX; index0++) {
                double minX = dataSet.rect2dWorld.minX + deltaX * index0; //!< 処理単位（１個）の矩形左端x
                double maxX = minX + deltaX; //!< 処理単位（１個）の矩形右端x
                if(dataSet.counter[index0][index1] >= countLimit) {
                    int pointIndex = 0; //!< 配列のインデックス
                    x[pointIndex] = minX;
                    y[pointIndex] = minY;
                    z[pointIndex] = 0.0D;
                    pointIndex++;
                    x[pointIndex] = maxX;
                    y[pointIndex] = minY;
                    z[pointIndex] = 0.0D;
                    pointIndex++;
                    x[pointIndex] = maxX;
                    y[pointIndex] = maxY;
                    z[pointIndex] = 0.0D;
                    pointIndex++;
                    x[pointIndex] = minX;
                    y[pointIndex] = maxY;
                    z[pointIndex] = 0.0D;
                    pointIndex++;
                    x[pointIndex] = minX;
                    y[pointIndex] = minY;
                    z[pointIndex] = 0.0D;
                    pointIndex++;
                    netWork.addPolygonForOutline(POINT_NUMBER, x, y, z, null, true);
                    // Rows follow the loop order, top row first and left to right, and only cells
                    // that pass the threshold appear, so the file lists centres rather than the
                    // full grid. Coordinates are formatted to DECIMAL_PLACE places.
                    if(printStream != null) {
                        String str = "" + Fmt.fmt((minX + maxX) / 2.0D, DECIMAL_PLACE) + "," + Fmt.fmt((minY + maxY) / 2.0D, DECIMAL_PLACE) + "," + dataSet.counter[index0][index1];
                        printStream.println(str);
                    }
                    polyCount++;
                }
            }
        }
        // With no passing cell the method stops before any outline work. A CSV opened by process20
        // is still closed afterwards and is left empty.
        if(polyCount == 0) {
            landReport.report(Reportable.WARNING, tifFile.getName() + "について有効なタイルはありません");
            return;
        }
        landReport.report(Reportable.REPORT, "指定されたドット数の割合=" + percent + "%以上のタイル数=" + polyCount);
        NetNode[] terminalNode = netWork.getTerminalNode();
        if(terminalNode != null)
            Chk.wrt("ImageExtractGrass6Action::process21 netNode.length = " + terminalNode.length);
        // A null from either outline step ends the tile without a polygon file; only the debug log
        // records it.
        Polyline3d[] outside3d = netWork.createOutlinePolyline3d();
        if(outside3d == null) {
            Chk.wrt("ImageExtractGrass6Action::process21 null polyline3d");
            return;
        }
        landReport.report(Reportable.REPORT, "輪郭線の数=" + outside3d.length);
        PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(outside3d);
        if(polygonOutside == null) {
            Chk.wrt("ImageExtractGrass6Action::process21 null polygonOutside");
            return;
        }
        landReport.report(Reportable.REPORT, "ポリゴンの数=" + polygonOutside.length);
        if(shpOut1 != null)
            this.process22(tifFile, polygonOutside, shpOut1);
    }
    /**
     * Saves each PolygonOutside as one record, in a shapefile named after the tile inside the
     * polygon folder. The ID attribute runs 1, 2, 3 in array order.
     */
    private void process22(File tifFile, PolygonOutside[] polygonOutside, File shpOut1) {
        String tileCode = StringUtil.getBodyName(tifFile.getName());
        File shpFile = new File(shpOut1, tileCode + ".shp");
        SHPData shpData = this.createShpData1(shpFile);
        for(int i = 0; i < polygonOutside.length; i++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeInt(0, i + 1);
            SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[i]);
            shpData.addRecord(shpRecord);
            shpRecord.setRecordNumber(shpData.size());
        }
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, false);
        landReport.report(Reportable.REPORT, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize());
    }
    /**
     * Declares one numeric field, count, 7 characters wide with no decimals, so values up to
     * 9999999 fit. The category and label index arrays are left null.
     */
    private SHPData createShpData0(File shpFile) {
        String[] attNames = new String[1];
        char[] attTypes = new char[1];
        int[] attLengths = new int[1];
        int[] attDecimalPlaces = new int[1];
        int[] attCategoryIndices = null;
        int[] attLabelIndices = null;
        int index = 0;
        attNames[index] = "count";
        attTypes[index] = 'N';
        attLengths[index] = 7;
        attDecimalPlaces[index] = 0;

        SHPData shpData = new SHPData(15, shpFile.getName(), shpFile.getAbsolutePath(), attNames, attTypes, attLengths, attDecimalPlaces, attCategoryIndices, attLabelIndices, landReport);
        shpData.setEditable();
        return(shpData);
    }
    /**
     * Uses the same single-field layout as createShpData0, but names the field ID to hold the
     * sequence numbers from process22.
     */
    private SHPData createShpData1(File shpFile) {
        String[] attNames = new String[1];
        char[] attTypes = new char[1];
        int[] attLengths = new int[1];
        int[] attDecimalPlaces = new int[1];
        int[] attCategoryIndices = null;
        int[] attLabelIndices = null;
        int index = 0;
        attNames[index] = "ID";
        attTypes[index] = 'N';
        attLengths[index] = 7;
        attDecimalPlaces[index] = 0;
        SHPData shpData = new SHPData(5, shpFile.getName(), shpFile.getAbsolutePath(), attNames, attTypes, attLengths, attDecimalPlaces, attCategoryIndices, attLabelIndices, landReport);
        shpData.setEditable();
        return(shpData);
    }
    /**
     * TIFファイルのデータセット
     * 工学的な座標系（y座標が上向き）＠ワールド座標
     */
    private class DataSet {
        Rect2d rect2dWorld; //!< ワールドファイルデータの範囲
        BufferedImage bufferedImage; //!< TIFから作ったBufferedImage
        int numberX; //!< 単位サイズのセルのx方向の数
        int numberY; //!< 単位サイズのセルのy方向の数
        /**
         * Indexed [column][row], with row 0 at the image top and so at the world maxY edge;
         * process() fills it.
         */
        int[][] counter; //!< セルが緑地である度数
        /**
         * Counts every pixel that falls in cell (0,0), whatever its colour, so it holds that
         * cell's size in pixels rather than the largest value in counter.
         */
        int countMax; //!< ワールドファイルデータ１セルにおける度数の最大値
        /**
         * コンストラクタ
         * @param rect2dWorld
         */
        DataSet(Rect2d rect2dWorld, BufferedImage bufferedImage) {
            this.rect2dWorld = rect2dWorld;
            this.bufferedImage = bufferedImage;
        }
        /**
         * Sizes the grid from the world extent, then maps each pixel to a cell by dividing its
         * image position by the pixel pitch. A cell gains one whenever ColorUtil.rgb2hsv returns
         * non-null for a pixel in it. This must run before numberX, numberY, counter or countMax
         * are read.
         */
        void process() {
            // Cell counts come from the world extent in steps of SQUARE_SIZE, and the 0.1 absorbs
            // rounding in the extent. A span of 999.99999 gives 100 cells, not 99. A span under
            // 9.9 gives 0 cells, and the caller skips such a tile.
            this.numberX = (int)((rect2dWorld.maxX - rect2dWorld.minX) / SQUARE_SIZE + 0.1D);
            this.numberY = (int)((rect2dWorld.maxY - rect2dWorld.minY) / SQUARE_SIZE + 0.1D);
            Chk.wrt("ImageExtractGrass6Action::DataSet.process numberX=" + this.numberX);
            Chk.wrt("ImageExtractGrass6Action::DataSet.process numberY=" + this.numberY);
            // If numberX or numberY is zero, counter is empty and the matching pitch becomes
            // infinite. Every pixel then maps to index 0, fails the range check below and is
            // skipped, so nothing throws.
            this.counter = new int[this.numberX][];
            for(int index0 = 0; index0 < this.numberX; index0++)
                this.counter[index0] = new int[this.numberY];
            this.countMax = 0;
            int width = this.bufferedImage.getWidth();
            int height = this.bufferedImage.getHeight();
            // width is widened before the division, so the fraction is kept. With width 1005 and
            // numberX 100 the pitch is 10.05, and every pixel column maps to a cell.
            double pitchX = (double)width / this.numberX; //!< 座標系コンバート後のデルタx
            double pitchY = (double)height / this.numberY; //!< 座標系コンバート後のデルタy
            Chk.wrt("ImageExtractGrass6Action::DataSet.process pitchX=" + pitchX);
            Chk.wrt("ImageExtractGrass6Action::DataSet.process pitchY=" + pitchY);
            for(int imageY = 0; imageY < height; imageY++) {
                // Indices are floored, and a guard keeps any index that reaches numberY, or
                // numberX below, out of the array.
                int index1 = (int)(imageY / pitchY);
                if(index1 >= this.numberY)
                    continue;
                for(int imageX = 0; imageX < width; imageX++) {
                    int index0 = (int)(imageX / pitchX);
                    if(index0 >= this.numberX)
                        continue;
                    // This is counted before the colour test, so countMax ends as the pixel total
                    // of cell (0,0). With a pitch of 10.05, that cell takes image columns and rows
                    // 0 to 10, giving 121.
                    if(index0 == 0 && index1 == 0) //!< 度数の最大値
                        this.countMax++;
                    int pixel = this.bufferedImage.getRGB(imageX, imageY);
                    if(ColorUtil.rgb2hsv(pixel) == null)
                        continue;
                    this.counter[index0][index1]++;
                }
            }
            Chk.wrt("ImageExtractGrass6Action::DataSet.process countMax=" + this.countMax);
        }
    }
}
