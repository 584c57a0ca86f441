/*
 * Computes, for each CCTV position listed in a CSV, which points of one LAS file or a folder of
 * LAS files can be seen from it, and saves the results as LAS, SHP and PNG files plus a DXF of the
 * positions and search circles. The dialog supplies every path and parameter. process00 runs
 * process03, which checks the output folders and reads the CSV. Then, for each CCTV row, it
 * re-reads the LAS through the LASReader callback and keeps only points whose horizontal distance
 * lies in the search range. process05 sorts those points by distance, drops points hidden behind
 * nearer ones along the line of sight, and bins the rest into a per-row angular pixel grid that
 * the PNG and nearly-horizontal SHP outputs read. The fields dataSetRow_private and
 * arrayListLasPoint are shared between process04 and the reader callback and hold data only while
 * a read is in progress.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that runs the visibility calculation and also receives each LAS point through the
 * LASPointProcessable callback; its dialog object is created on the first run and reused on later
 * runs.
 */
public class LASToVisibleRange2Action extends WelraTroAction implements LASPointProcessable
{
    private static final long serialVersionUID = 1;
    private static final String MENU_NAME = "LASから可視範囲(CCTV)2";
    /**
     * Used as the radius around each line of sight within which an already accepted point counts
     * as blocking the point behind it.
     */
    private static final double RADIUS_OF_CONE = 0.1;//レーザで光を当てたものの周囲0.1mを点検範囲とする
    private static final double BETWEEN_MIN_AND_MAX_ELEVATION = 1.0;

    /**
     * Side length, in coordinate units, of the square grid cells used by the square SHP output;
     * each cell is SAVE_SHP_SQUARE_SIZE by SAVE_SHP_SQUARE_SIZE.
     */
    private static final double SAVE_SHP_SQUARE_SIZE = 1.0;
    private static final String FIELD_NAME_ID = "ID";

    private static final String FIELD_NAME_COUNT = "COUNT";

    /**
     * Opaque fill for pixels that receive no point; the line colour below marks the horizontal row
     * when the dialog asks for it.
     */
    private static final int ARGB_BACKGROUND_WHITEE = 0xFFFFFFFF;
    private static final int ARGB_HORIZONTAL_LINE = 0xFF00FFFF;

    /**
     * CCTV row whose position processLasPoint2 filters against; process04 sets it only for the
     * duration of the LAS read and clears it afterwards, so a callback outside that window would
     * find it null.
     */
    private DataSetRow dataSetRow_private = null;
    /**
     * In-range points collected by the reader callback for the current row; a new list is made per
     * row and dropped once it has been copied to an array.
     */
    private ArrayList arrayListLasPoint = null;
    /**
     * Largest R, G or B component seen over every point read in the run, including points the
     * range filter later rejects; it is reset once per run in process01, so it spans all CCTV rows
     * and decides whether colours are treated as 0 to 255.
     */
    private int rgb_max_private = 0;
    private LASToVisibleRange2Dialog lasToVisibleRange2Dialog;//LASから可視範囲(CCTV)のダイアログ

    public LASToVisibleRange2Action(boolean isBatch, AppMediator appMediator)
    {
        super(MENU_NAME, isBatch, appMediator);
    }



    /**
     * Only ever switches hasLicense to true; when the license check fails, the inherited value is
     * left as it was.
     */
    private void processCheckLicense()
    {
        if(AppOpt.isLicenseOK()){
            this.hasLicense = true;
            return ;
        }
        return;

    }

    /**
     * Returns false when the user declines to continue without a license or cancels the dialog;
     * the dialog is built, packed and centred once, then only reinitialised on later calls.
     */
    @Override
    public boolean processDialog(){
        processCheckLicense();
        
        if(!hasLicense){
            if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")){
                return false;
            }
        }
        String className = Util.getClassName();//アクション名を覚えておく。
        LandFrame landFrame = appMediator.getLandFrame();
        if(lasToVisibleRange2Dialog == null){
            lasToVisibleRange2Dialog = new LASToVisibleRange2Dialog(MENU_NAME, className, null, appMediator);
            lasToVisibleRange2Dialog.initialize();
            lasToVisibleRange2Dialog.pack();
            lasToVisibleRange2Dialog.setLocationToCenter(landFrame);
        }else{
            lasToVisibleRange2Dialog.initialize();
        }
        lasToVisibleRange2Dialog.setVisible(true);
        if(!lasToVisibleRange2Dialog.isOK()){
            return false;
        }
        return true;
    }
    /**
     * Prepares the dialog from the given ini file without showing it, so a batch run takes its
     * settings from that file; an existing dialog is first pointed at the new ini through
     * updateIni and then reinitialised.
     */
    public void processDialogForBatch(File fileIni, Reportable reportChecked)
    {
        processCheckLicense();

        String className = Util.getClassName();//アクション名を覚えておく。
        LandFrame landFrame = appMediator.getLandFrame();
        if(lasToVisibleRange2Dialog == null){
            lasToVisibleRange2Dialog = new LASToVisibleRange2Dialog(MENU_NAME, className, fileIni, appMediator);
            lasToVisibleRange2Dialog.initialize();
            lasToVisibleRange2Dialog.pack();
            lasToVisibleRange2Dialog.setLocationToCenter(landFrame);
        }else{
            lasToVisibleRange2Dialog.updateIni(true, fileIni);
            lasToVisibleRange2Dialog.initialize();
        }
    }

    /**
     * Always reports success; problems found during the run go to the report rather than to the
     * return value.
     */
    @Override
    public boolean process00(CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        process01(checkInfoParent, checkInfoOut, dataRect);
        return true;
    }

    /**
     * Resetting rgb_max_private before the run, and clearing the shared read state in finally,
     * keeps a failed or cancelled run from carrying points or a row into the next run.
     */
    private void process01(CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        if(!hasLicense){
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }


        rgb_max_private = 0;

        try{
            process02(checkInfoParent, checkInfoOut, dataRect);
        }finally{
            dataSetRow_private = null;
            arrayListLasPoint = null;
        }
    }

    /**
     * Reports the search range and image options before the main work; each value is read again
     * from the dialog at the point where it is used.
     */
    private void process02(CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
        double searchRangeFar = lasToVisibleRange2Dialog.getSearchRangeFar();

        landReport.report(Reportable.REPORT, "検索範囲、CCTVからLASのポイントまでの距離 = " + searchRangeNear + " ～ " + searchRangeFar);

        int numberOfCircleDivisions = lasToVisibleRange2Dialog.getNumberOfCircleDivisions();
        landReport.report(Reportable.REPORT, "水平方向の視野角の分割数、出力画像の横のドット数 = " + numberOfCircleDivisions);

        boolean isIserHorizontalLine = lasToVisibleRange2Dialog.isInserHorizontalLine();
        landReport.report(Reportable.REPORT, "画像に水平な線を入れる = " + isIserHorizontalLine);


        process03(checkInfoParent, checkInfoOut, dataRect);

    }

    /**
     * Each optional output is enabled by a non-empty path in the dialog. A path that is given but
     * does not exist stops the whole run before any file is read. An empty path just leaves that
     * directory null, so process05 skips that output.
     */
    private void process03(CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        File saveLasAllDirectory = null;
        String saveLasDirAll = lasToVisibleRange2Dialog.getSaveLasVisibleAll();
        if(saveLasDirAll != null && saveLasDirAll.length() > 0){
            saveLasAllDirectory = new File(saveLasDirAll);
            if(!saveLasAllDirectory.exists()){
                landReport.report(Reportable.WARNING, saveLasAllDirectory.getAbsolutePath() + " フォルダがありません");
                return ;
            }
            landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveLasAllDirectory.getAbsolutePath());
        }

        File saveLasHorizontalDirectory = null;
        String saveLasDirHor = lasToVisibleRange2Dialog.getSaveLasVisibleHor();
        if(saveLasDirHor != null && saveLasDirHor.length() > 0){
            saveLasHorizontalDirectory = new File(saveLasDirHor);
            if(!saveLasHorizontalDirectory.exists()){
                landReport.report(Reportable.WARNING, saveLasHorizontalDirectory.getAbsolutePath() + " フォルダがありません");
                return ;
            }
            landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveLasHorizontalDirectory.getAbsolutePath());
        }

        File saveShpPolysonNearlyHorizontalDirectory = null;
        String saveShpPolygonNearlyHorizontal = lasToVisibleRange2Dialog.getSaveShpPolygonNearlyHorizontal();
        if(saveShpPolygonNearlyHorizontal != null && saveShpPolygonNearlyHorizontal.length() > 0){
            saveShpPolysonNearlyHorizontalDirectory = new File(saveShpPolygonNearlyHorizontal);
            if(!saveShpPolysonNearlyHorizontalDirectory.exists()){
                landReport.report(Reportable.WARNING, saveShpPolysonNearlyHorizontalDirectory.getAbsolutePath() + " フォルダがありません");
                return ;
            }
            landReport.report(Reportable.REPORT, "SHPの出力フォルダ（正方形の可視範囲） = " + saveShpPolysonNearlyHorizontalDirectory.getAbsolutePath());
        }

        File saveShpPolysonSquareDirectory = null;
        String saveShpPolygonSquare = lasToVisibleRange2Dialog.getSaveShpPolygonSquare();
        if(saveShpPolygonSquare != null && saveShpPolygonSquare.length() > 0){
            saveShpPolysonSquareDirectory = new File(saveShpPolygonSquare);
            if(!saveShpPolysonSquareDirectory.exists()){
                landReport.report(Reportable.WARNING, saveShpPolysonSquareDirectory.getAbsolutePath() + " フォルダがありません");
                return ;
            }
            landReport.report(Reportable.REPORT, "SHPの出力フォルダ（ほぼ水平な可視範囲） = " + saveShpPolysonSquareDirectory.getAbsolutePath());
        }

        File savePngDirectory = null;
        String savePng = lasToVisibleRange2Dialog.getSavePng();
        if(savePng != null && savePng.length() > 0){
            savePngDirectory = new File(savePng);
            if(!savePngDirectory.exists()){
                landReport.report(Reportable.WARNING, savePngDirectory.getAbsolutePath() + " フォルダがありません");
                return ;
            }
            landReport.report(Reportable.REPORT, "PNGの出力フォルダ = " + savePngDirectory.getAbsolutePath());
        }

        boolean isReportOpen = true;
        // A null array means no CSV path, a missing or unreadable file, or no valid rows; in every
        // such case nothing further is produced.
        DataSetRow[] dataSetRow = processOpenCsv(isReportOpen);
        if(dataSetRow == null){
            return;//csvファイルが無効
        }

        // The DXF and the check-info entries cover every CSV row up front, before any LAS is read,
        // so they exist even if the per-row loop is cancelled.
        processSaveDxf(dataSetRow);
        processCheckInfo(dataSetRow, checkInfoParent);

Chk.wrt("LASToVisibleRange2Action::)process03 dataSetRow.length = " + dataSetRow.length);

        // Each row triggers a full re-read of the LAS input, because the range filter inside the
        // reader callback depends on that row's CCTV position.
        for(int ii = 0; ii < dataSetRow.length; ii++){
            process04(dataSetRow[ii], saveLasAllDirectory, saveLasHorizontalDirectory, saveShpPolysonNearlyHorizontalDirectory, saveShpPolysonSquareDirectory, savePngDirectory, checkInfoParent, checkInfoOut, dataRect);

            // A cancel during any row stops the remaining rows; files already written for earlier
            // rows stay in place.
            if(this.measureCanceled) break;


            // Each row holds its own point arrays during processing; requesting collection between
            // rows gives that memory a chance to be released before the next row reads its points.
            System.gc();
            appMediator.updateMemoryStatus();
        }
    }

    /**
     * Reads the in-range points for one row into an array and hands them to process05; it returns
     * without output when the read is cancelled, when no header could be read, or when no point
     * falls in range.
     */
    private void process04(DataSetRow dataSetRow, File saveLasAllDirectory, File saveLasHorizontalDirectory, File saveShpPolysonNearlyHorizontalDirectory, File saveShpPolysonSquareDirectory, File savePngDirectory, CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        // The reader callback reads dataSetRow_private, so it must be set before processOpenLas0
        // starts the read.
        this.dataSetRow_private = dataSetRow;
        // Presized for large inputs so the list grows less while points stream in from the reader.
        arrayListLasPoint = new ArrayList(1000000);


        LASHeader lasHeader;
        LASPoint[] lasPoint0;
        try{
            lasHeader = processOpenLas0(checkInfoParent, checkInfoOut, dataRect);
            // On cancel during reading, nothing is output for this row.
            if(this.measureCanceled) return ;


            if(lasHeader == null){
Chk.wrt("LASToVisibleRange2Action::process04 lasHeader is lasHeader");
                return ;
            }
            if(arrayListLasPoint.isEmpty()){
Chk.wrt("LASToVisibleRange2Action::process04 arrayListLasPoint is empty");
                return ;
            }
            // Copied to an array inside the try so the shared list can be dropped in finally
            // without losing the points.
            lasPoint0 = LASPointUtil.systemArraycopy(arrayListLasPoint);//先に配列化
        }finally{
            this.dataSetRow_private = null;
            arrayListLasPoint = null;
        }
Chk.wrt("LASToVisibleRange2Action::process04 lasPoint.length = " + Fmt.insertComma(lasPoint0.length));

        appMediator.updateMemoryStatus();

        // Makes the data extent include the CCTV position even when that position lies outside the
        // point cloud.
        dataRect.expand(dataSetRow.getPoint3dCCTV());


        process05(dataSetRow, lasHeader, lasPoint0, saveLasAllDirectory, saveLasHorizontalDirectory, saveShpPolysonNearlyHorizontalDirectory, saveShpPolysonSquareDirectory, savePngDirectory, checkInfoParent, checkInfoOut);
    }
    /**
     * Decides visibility by testing points from nearest to farthest against those already
     * accepted. It writes the optional LAS outputs, bins the visible points into the row's pixel
     * grid, and then writes the SHP and PNG outputs that depend on that grid.
     */
    private void process05(DataSetRow dataSetRow, LASHeader lasHeader0, LASPoint[] lasPoint0, File saveLasAllDirectory, File saveLasHorizontalDirectory, File saveShpPolysonNearlyHorizontalDirectory, File saveShpPolysonSquareDirectory, File savePngDirectory, CheckInfo checkInfoParent, CheckInfo checkInfoOut)
    {
        if(lasPoint0 == null || lasPoint0.length == 0){
            ErrorLog.println("LASToVisibleRange2Action::process05 lasPoint0 is null");
            return ;
        }
Chk.wrt("LASToVisibleRange2Action::process05 lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));
        landReport.report(Reportable.REPORT, "参照するポイントの総数= " + Fmt.insertComma(lasPoint0.length));
        appMediator.showReportLastRow();


        Point3d pointD = dataSetRow.getPoint3dCCTV();



        // Because the list runs from nearest to farthest, points accepted earlier are the
        // candidates for hiding later ones; the explicit distance comparison below still decides
        // each case.
        LASPoint[] lasPoint1 = LASPointUtil.sortFromNear(lasPoint0, pointD.x, pointD.y, pointD.z);//近い順にソート、同一点の排除が簡単



        // The checker's index covers the horizontal extent of all candidate points and is sized
        // for the case where every one of them is accepted.
        Rect2d rect2dPoint = new Rect2d();
        rect2dPoint.expand(lasPoint1);

        //見えると判定した点を登録していく
        PointChecker lasPointProcessed = new PointChecker(rect2dPoint, lasPoint1.length);




        appMediator.updateMemoryStatus();

        String dataSetRowName = dataSetRow.getNameCCTV();
        ArrayList arrayList = new ArrayList(lasPoint1.length);

        // Progress text and counters are updated per point so the progress display can follow this
        // loop, which is the longest step of a row.
        this.measureString0 = dataSetRowName + " CCTVに近いポイントを判定しています、候補のポイント数=" + Fmt.insertComma(lasPoint0.length);
        this.measureCountAll = lasPoint1.length;
        for(int ii = 0; ii < lasPoint1.length; ii++){
            this.measureCountCurrent = ii;
            this.measureString1 = Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(lasPoint1.length);


            LASPoint laspoint = lasPoint1[ii];


            // Asks the checker for accepted points near the segment from the CCTV to this point,
            // within RADIUS_OF_CONE, which forms a thin tube around the line of sight.
            Point3s[] listNear = lasPointProcessed.listNearSegment3D(pointD.x, pointD.y, pointD.z, laspoint.x, laspoint.y, laspoint.z, RADIUS_OF_CONE);

            boolean isAdd = true;
            if(listNear != null){
                double dx0 = laspoint.x - pointD.x;
                double dy0 = laspoint.y - pointD.y;
                double dz0 = laspoint.z - pointD.z;
                double distance2 = dx0 * dx0 + dy0 * dy0 + dz0 * dz0;

                for(int jj = 0; jj < listNear.length; jj++){
                    LASPoint laspointJJ = (LASPoint)(listNear[jj].getSource());
                    double dx1 = laspointJJ.x - pointD.x;
                    double dy1 = laspointJJ.y - pointD.y;
                    double dz1 = laspointJJ.z - pointD.z;

                    //視線上により近い点があれば追加しない
                    double distance3 = dx1 * dx1 + dy1 * dy1 + dz1 * dz1;
                    // A point is rejected only if a listed point is strictly nearer to the CCTV in
                    // 3D; a listed point at exactly the same distance does not block it. Example:
                    // with the CCTV at the origin and the candidate at (10, 0, 0), the squared
                    // distance is 100. An accepted point at (5, 0.05, 0), inside the 0.1 radius,
                    // has 25.0025, which is less than 100, so the candidate is hidden.
                    if(distance3 < distance2){
                        isAdd = false;
                        break;
                    }
                }
            }
            // Accepted points go into the checker, so they can hide later and farther points, and
            // into the result list.
            if(isAdd){
                lasPointProcessed.addPoint(laspoint.x, laspoint.y, laspoint.z, laspoint, true);
                arrayList.add(laspoint);
            }

            // Cancelling stops the scan, but the points accepted so far still go through the
            // outputs below.
            if(this.measureCanceled) break;
        }

        appMediator.updateMemoryStatus();

        int size = arrayList.size();
Chk.wrt("LASToVisibleRange2Action::process05 arrayList size = " + Fmt.insertComma(size));
        // No visible point means no output file at all for this row.
        if(size == 0) return ;

        LASPoint[] lasPoint2 = LASPointUtil.systemArraycopy(arrayList);



        if(saveLasAllDirectory != null){
            File saveLasAllFile = new File(saveLasAllDirectory, dataSetRowName + ".las");
            processSaveLas(lasHeader0, lasPoint2, saveLasAllFile);
        }
        if(saveLasHorizontalDirectory != null){
            // Keeps visible points whose z lies within 0.5 above or below the CCTV height, a band
            // 1.0 high; for example, a CCTV at z = 12.3 keeps points from about 11.8 to 12.8.
            double min = pointD.getZ() - 0.5;
            double max = pointD.getZ() + 0.5;
            LASPoint[] lasPointBetweenMinAndMaxElevation = LASPointUtil.getBetweenMinAndMaxElevation(lasPoint2, min, max);
            if(lasPointBetweenMinAndMaxElevation != null){
                File saveLasHorizontalFile = new File(saveLasHorizontalDirectory, dataSetRowName + ".las");
                processSaveLas(lasHeader0, lasPointBetweenMinAndMaxElevation, saveLasHorizontalFile);
            }
        }


        // Bins every visible point into the row's angular grid; the PNG and nearly-horizontal SHP
        // outputs read only that grid, so this loop must run before them.
        for(int ii  = 0; ii < lasPoint2.length; ii++){
            process06(dataSetRow, lasPoint2[ii]);
        }

        // Colours are read as 8-bit only when no component over the whole run exceeded 255; a
        // maximum of 65280, for example, marks the data as wider than 0 to 255.
        boolean isRgbFrom0To255 = rgb_max_private <= 255;
Chk.wrt("LASToVisibleRange2Action::process05 isRgbFrom0To255 = " + isRgbFrom0To255);



        if(saveShpPolysonNearlyHorizontalDirectory != null){
            File saveShpPolygonNearlyHorizontal = new File(saveShpPolysonNearlyHorizontalDirectory, dataSetRowName + ".shp");
            processSaveShpPolygonNearlyHorizontal(dataSetRow, isRgbFrom0To255, saveShpPolygonNearlyHorizontal, checkInfoOut);
        }

        if(saveShpPolysonSquareDirectory != null){
            File saveShpPolygonSquare = new File(saveShpPolysonSquareDirectory, dataSetRowName + ".shp");
            processSaveShpPolygonSquare(lasPoint2, saveShpPolygonSquare, checkInfoOut);
        }

        if(savePngDirectory != null){
            File savePngFile = new File(savePngDirectory, dataSetRowName + ".png");
            processSavePng(dataSetRow, isRgbFrom0To255, savePngFile);
        }
    }
    /**
     * Converts the offset from the CCTV into a horizontal angle and an elevation angle, finds the
     * matching grid pixel, and offers the point to it keyed by squared horizontal distance. Each
     * pixel therefore ends up holding the horizontally nearest visible point in its direction.
     */
    private void process06(DataSetRow dataSetRow, LASPoint laspoint)
    {
        lasToVisibleRange2Dialog.getSearchRangeNear();
        lasToVisibleRange2Dialog.getSearchRangeFar();

        //pointD は視点。
        Point3d pointD = dataSetRow.getPoint3dCCTV();

        double ddx = laspoint.x - pointD.x;//視点からの位置ベクトルを作成
        double ddy = laspoint.y - pointD.y;
        double ddz = laspoint.z - pointD.z;
        double distance2xy = ddx * ddx + ddy * ddy;

        // atan2 gives the counterclockwise angle from the +x axis in (-180, 180], and
        // getDataSetPixel turns it into a clockwise bearing from +y. The elevation angle uses the
        // horizontal distance as its adjacent side, so it lies in [-90, 90]; for example, offset
        // (3, 4, 5) has a horizontal distance of 5 and an elevation of 45 degrees.
        double yokokaku = Math.toDegrees(Math.atan2(ddy, ddx));
        double tateAngle = Math.toDegrees(Math.atan2(ddz, Math.sqrt(distance2xy)));

        DataSetPixel dataSetPixel = dataSetRow.getDataSetPixel(yokokaku, tateAngle);
        dataSetPixel.update(laspoint, ddx * ddx + ddy * ddy);

    }

    /**
     * Returns the header that the LAS outputs reuse. It returns null when no input is set, the
     * file is missing or is not a file, or the folder listing fails. A folder read stopped by
     * cancel still returns the header obtained so far.
     */
    private LASHeader processOpenLas0(CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        String openLasFile = lasToVisibleRange2Dialog.getOpenLas();
        if(openLasFile == null || openLasFile.length() == 0){
            landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
            return null;
        }
        LASHeader returnLasHeader = null;
        // When isFileOrFolderFile is false, the path is treated as a folder, and every LAS file
        // listed in it feeds the same point list.
        if(!lasToVisibleRange2Dialog.isFileOrFolderFile()){
            File folderFile = new File(openLasFile);
            File[] array0 = LASFileFilter.listLasFiles(folderFile, landReport);
            if(array0 == null) return null;
            landReport.report(Reportable.REPORT, "入力フォルダ = " + folderFile.getAbsolutePath());

            int allCount = array0.length;
            for(int ii = 0; ii < allCount; ii++){
                measureString0 = (ii + 1) + " / " + allCount + " " + array0[ii].getName();


                //ヘッダは最初のファイルのものを使う
                if(returnLasHeader == null){
                    // The null check runs again for each file, so if readLasHeader returns null
                    // for one file, the next file's header is tried.
                    returnLasHeader = LASReaderUtil.readLasHeader(array0[ii], landReport);
                }

                processOpenLas1(array0[ii], checkInfoParent, checkInfoOut, dataRect);

                if(this.measureCanceled) return returnLasHeader;
            }
            return returnLasHeader;
        }

        File lasFile = new File(openLasFile);
        if(!lasFile.exists()){
            landReport.report(Reportable.WARNING, openLasFile + " ファイルがありません");
            return null;
        }else if(!lasFile.isFile()){
            landReport.report(Reportable.WARNING, openLasFile + " ファイルではありません");
            return null;
        }
        returnLasHeader = LASReaderUtil.readLasHeader(lasFile, landReport);
        processOpenLas1(lasFile, checkInfoParent, checkInfoOut, dataRect);
        return returnLasHeader;
    }
    /**
     * The reader does not return points; they arrive through processLasPoint and land in
     * arrayListLasPoint, so the count reported is how much the list grew during this file. A
     * failed read is only written to the error log.
     */
    private void processOpenLas1(File lasFile, CheckInfo checkInfoParent, CheckInfo checkInfoOut, Rect3d dataRect)
    {
        int startSize = arrayListLasPoint.size();

        LASReader lasReader = new LASReader();
        lasReader.setLasPointProcessable(this);//読み込んだ点はprocessLasPointに渡される
        LandFrame landFrame = appMediator.getLandFrame();
        boolean isProcessingIgnoreNoload = false;
        if(!lasReader.readLasFile(lasFile, null, landReport, isProcessingIgnoreNoload, landFrame)){
            ErrorLog.println("LASToVisibleRange2Action::process04 fail readLasFile");
            return ;
        }
        int incrementCount = arrayListLasPoint.size() - startSize;
        landReport.report(Reportable.REPORT, "参照するポイント数 = " + Fmt.insertComma(incrementCount));
    }

    //LASReaderから呼ばれる
    @Override
    public void processLasPoint(LASPoint laspoint)
    {
        processLasPoint1(laspoint);
    }
    /**
     * Tracks the colour maximum for every point before any range filtering, then passes the point
     * to the row filter.
     */
    private void processLasPoint1(LASPoint laspoint)
    {
        int ir = laspoint.getR();
        int ig = laspoint.getG();
        int ib = laspoint.getB();

        if(ir > rgb_max_private) rgb_max_private = ir;
        if(ig > rgb_max_private) rgb_max_private = ig;
        if(ib > rgb_max_private) rgb_max_private = ib;
        processLasPoint2(laspoint, dataSetRow_private);
    }
    /**
     * Compares squared horizontal distance with squared limits, so no square root is needed; a
     * point is kept when near² ≤ d² ≤ far², and its height plays no part. Example: with near 1 and
     * far 50, offset (30, 40) gives 2500, which equals far² and is kept, while (30, 41) gives 2581
     * and is dropped.
     */
    private void processLasPoint2(LASPoint laspoint, DataSetRow dataSetRow)
    {
        double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
        double searchRangeFar = lasToVisibleRange2Dialog.getSearchRangeFar();

        double rangeNear2 = searchRangeNear * searchRangeNear;
        double rangeFar2 = searchRangeFar * searchRangeFar;




        //pointD は視点。
        Point3d pointD = dataSetRow.getPoint3dCCTV();

        double ddx = laspoint.x - pointD.x;//視点からの位置ベクトルを作成
        double ddy = laspoint.y - pointD.y;
        double dDistance2XY = ddx * ddx + ddy * ddy;


        //水平距離が検索範囲内の点だけを残す
        if(dDistance2XY < rangeNear2) return;
        if(dDistance2XY > rangeFar2) return;

        arrayListLasPoint.add(laspoint);
    }

    //CSVからCCTVの名称と座標を読み込む
    private DataSetRow[] processOpenCsv(boolean isReportOpen)
    {
        String openCsv=  lasToVisibleRange2Dialog.getOpenCsv();
        if(openCsv == null || openCsv.length() == 0) return null;

        File file = new File(openCsv);
        if(!file.exists()){
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
            return null;
        }
        CSVData csvData = CSVData.readCsvFile(file, landReport);
        if(csvData == null) return null;

        int rowCount = csvData.getRowCount();

        ArrayList arrayList = new ArrayList(rowCount);
        for(int ii = 1; ii < rowCount; ii++){
            String[] array0 = csvData.getString(ii);
            if(array0 == null || array0.length < 5) continue;
            if(array0[0] == null || array0[0].length() == 0) continue;
            String nameCCTV = array0[1];
            double x = StringUtil.parseDouble(array0[2]);
            double y = StringUtil.parseDouble(array0[3]);
            double z = StringUtil.parseDouble(array0[4]);

            Point3d startPoint = new Point3d(x, y, z);
            DataSetRow dataSetRow= new DataSetRow(nameCCTV, startPoint);

            arrayList.add(dataSetRow);

        }

        if(arrayList.isEmpty()){
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "には有効なレコードがありません");
            return null;
        }

        // Copies through Object[] into a typed array because the list is raw.
        Object[] object = arrayList.toArray();
        DataSetRow[] dataSetRowArray = new DataSetRow[object.length];
        System.arraycopy(object, 0, dataSetRowArray, 0, object.length);

Chk.wrt("LASToVisibleRange2Action::processOpenCsv dataSetRow.length = " + dataSetRowArray.length);

        if(isReportOpen){
            landReport.reportOpen(file, "データ行の数=" + dataSetRowArray.length);
        }
        appMediator.showReportLastRow();
        return dataSetRowArray;


    }

    /**
     * Writes the given points using the source header's software field, variable length records
     * and point format, so the output keeps the input's format. hasLicense is passed to the writer
     * as its processing flag, and a save is reported only when the writer returns a positive
     * count.
     */
    private void processSaveLas(LASHeader lasHeader0, LASPoint[] lasPoint0, File lasFile)
    {
        if(lasFile == null) return ;

        byte[] generationSoftware = lasHeader0.getGenerationSoftware0();
        long offsetToPointData = 0;
        Object groupOubliable = null;
        long numberOfVariableLengthRecords = lasHeader0.getNumberOfVariableLengthRecords();
        byte[] valiableLengthRecord = lasHeader0.getValiableLengthRecord();
        int pointDataFormatID = lasHeader0.getPointDataFormatID1();


        boolean isProcessing = this.hasLicense;
        LASWriter lasWriter = new LASWriter();
        int countWrite = lasWriter.saveLasFile1(lasHeader0, lasPoint0, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord, lasFile, isProcessing, this);


        if(countWrite > 0){
            landReport.reportSave(lasFile, "点数=" + Fmt.insertComma(countWrite));
        }
        appMediator.showReportLastRow();
    }

    /**
     * Builds an image with one column per bearing cell and one row per elevation cell, plus one
     * extra row when a horizontal line is requested; rows are flipped so that higher elevation
     * angles appear nearer the top.
     */
    private void processSavePng(DataSetRow dataSetRow, boolean isRgbFrom0To255, File savePngFile){
        boolean isIserHorizontalLine = lasToVisibleRange2Dialog.isInserHorizontalLine();

        DataSetPixel[][] dataSetPixelArray = dataSetRow.dataSetPixel;
        // The first size is the number of bearing columns, 360 per division, and serves as the
        // image width; the second is the number of elevation rows, 180 per division.
        int height0 = dataSetRow.dataSetPixel.length;
        int height = dataSetRow.dataSetPixel[0].length;
        if(isIserHorizontalLine){
            height++;
        }

        BufferedImage bufferedImage = new BufferedImage(height0, height, BufferedImage.TYPE_INT_ARGB);


        for(int yy = 0; yy < height; yy++){
            for(int xx = 0; xx < height0; xx++){
                bufferedImage.setRGB(xx, yy, ARGB_BACKGROUND_WHITEE);
            }
        }

        // With the line inserted the height is odd and yOrigin is its middle row; for example, a
        // division count of 1 gives 181 rows and yOrigin 90.
        int yOrigin = height / 2;
        if(isIserHorizontalLine){
            for(int xx = 0; xx < height0; xx++){
                bufferedImage.setRGB(xx, yOrigin, ARGB_HORIZONTAL_LINE);
            }
        }

        //各ピクセルの最も近い点の色を描く
        for(int xx = 0; xx < dataSetPixelArray.length; xx++){
            for(int yy = 0; yy < dataSetPixelArray[xx].length; yy++){
                LASPoint laspoint = dataSetPixelArray[xx][yy].getLasPoint();
                if(laspoint == null) continue;

                // Example with a division count of 1 and the line on: yy 0 maps to row 180 at the
                // bottom, yy 89 to 91 just below the line, yy 90 to 90 and then shifts to 89, and
                // yy 179 to 1 and then 0, which leaves row 90 for the line. Without the line, yy 0
                // to 179 maps to rows 179 down to 0.
                int yIndexNow = height - yy - 1;//反転
                if(isIserHorizontalLine && yIndexNow <= yOrigin){
                    //原点より上、上下を反転しているので、実際は小さい
                    yIndexNow = yIndexNow - 1;
                }

                bufferedImage.setRGB(xx, yIndexNow, laspoint.getRGB(isRgbFrom0To255));
            }
        }

        //試用版用の文字を書く
        boolean drawData = this.hasLicense;//
        ImageTrial.drawStringTrial(bufferedImage, drawData);
        ImageUtil.saveImageFile(bufferedImage, savePngFile, landReport);
    }

    //線、点をもとにつくる
    private void processSaveShpPolygonNearlyHorizontal(DataSetRow dataSetRow, boolean isRgbFrom0To255, File saveShpPolygonFile, CheckInfo checkInfoOut){

        // Traces one outline around the CCTV by taking, for each bearing column, the nearer of the
        // points held in two elevation rows just above the horizontal, then closes it by repeating
        // the first point. With a division count of 1, the 180 rows give ySecondCenter 91 and
        // ythirdCenter 92, the bins for elevations of 1 to 2 and 2 to 3 degrees.
        String dataSetRowName = dataSetRow.getNameCCTV();

        DataSetPixel[][] dataSetPixelArray = dataSetRow.dataSetPixel;
        int ySecondCenter = (dataSetPixelArray[0].length / 2) + 1;//水平面から少し上
        int ythirdCenter = ySecondCenter + 1;


        Polyline3d polyline = new Polyline3d(dataSetPixelArray.length);
        LASPoint laspointFirst = null;

        for(int xx = 0; xx < dataSetPixelArray.length; xx++){

            LASPoint laspoint1 = dataSetPixelArray[xx][ySecondCenter].getLasPoint();
            LASPoint laspoint2 = dataSetPixelArray[xx][ythirdCenter].getLasPoint();

            LASPoint laspointMin;
            if(laspoint1 != null && laspoint2 != null){
                double distance2NearestSecond = dataSetPixelArray[xx][ySecondCenter].getDdistance2Nearest();
                double distance2NearestThird = dataSetPixelArray[xx][ythirdCenter].getDdistance2Nearest();
                // Ties go to the lower of the two rows; the comparison uses the squared horizontal
                // distance each pixel kept.
                laspointMin = distance2NearestSecond <= distance2NearestThird ? laspoint1 : laspoint2;
            }else if(laspoint1 != null){
                laspointMin = laspoint1;
            }else if(laspoint2 != null){
                laspointMin = laspoint2;
            }else{
                // Columns with no point in either row are left out, so the outline joins the
                // neighbouring occupied columns directly.
                continue;
            }


            polyline.add(laspointMin);

            if(laspointFirst == null){
                laspointFirst = laspointMin;
            }

        }
        if(laspointFirst == null){
            landReport.report(Reportable.WARNING, "CCTVからの水平面状にポイントがありません 名称 = " + dataSetRowName);
            return;
        }else if(polyline.size() < 3){
            landReport.report(Reportable.WARNING, "CCTVからの水平面状にポイントが" + polyline.size() + "です、名称 = " + dataSetRowName);
            return ;
        }



        // Repeating the first point closes the ring; the clone goes to check-info, while the
        // original polyline is written to the SHP.
        polyline.add(laspointFirst);
        Polyline3d polyline3d = (Polyline3d)polyline.clone();

        Point3d pointFirst = polyline3d.getFirstPoint();
        String messageH = dataSetRowName + " 水平";
        // consecutiveConfirm is incremented for each outline, so each CCTV's outline gets its own
        // confirm number.
        checkInfoOut.addInfo(++consecutiveConfirm, messageH, polyline3d, pointFirst, polyline3d);





        //SHPファイルに変換する
        String[] fieldNameArray = new String[1];
        char[] typeArray = new char[1];
        int[] columnWidthArray = new int[1];
        int[] decimalCountArray = new int[1];
        int[] sameValue = null;
        int[] sameCount = null;
        int index = 0;

        // A single numeric ID field, 9 wide with no decimals, which holds 1 for the only record.
        fieldNameArray[index] = FIELD_NAME_ID;
        typeArray[index]= 'N';
        columnWidthArray[index] = 9;
        decimalCountArray[index] = 0;

        SHPData shpData = new SHPData(15, saveShpPolygonFile.getName(), saveShpPolygonFile.getAbsolutePath(), fieldNameArray, typeArray, columnWidthArray, decimalCountArray, sameValue, sameCount, landReport);
        shpData.setEditable();
        SHPRecord shpRecord = shpData.createNewRecord();
        shpRecord.setAttributeInt(FIELD_NAME_ID, 1);
        shpRecord.addElement(new SHPPolyline(polyline, true, false, shpRecord));
        shpData.addRecord(shpRecord);



        // Without a license, the writer is told to apply its license-term handling, with the
        // polygon count as the accompanying message.
        boolean isLicenseTerm = !this.hasLicense;
        String messageNoLicense = "ポリゴン数=1";
        SHPWriteUtil.writeShpFile(shpData, saveShpPolygonFile, landReport, messageNoLicense, isLicenseTerm);

    }

    //点だけを必要とする
    private void processSaveShpPolygonSquare(LASPoint[] lasPoint0, File saveShpPolygonFile, CheckInfo checkInfoOut)
    {
        // Counts visible points per grid cell over their horizontal extent and writes one square
        // per occupied cell, at the lowest z among its points and with the point count in COUNT.
        // An empty input writes nothing.
        if(lasPoint0 == null || lasPoint0.length == 0) return ;
Chk.wrt("LASToVisibleRange2Action::processSaveShpPolygonSquare lasPoint0.length = " + Fmt.insertComma(lasPoint0.length));

        Rect2d rect = new Rect2d();
        rect.expand(lasPoint0);//単位*nにする
        rect.expandRoundXy(SAVE_SHP_SQUARE_SIZE, SAVE_SHP_SQUARE_SIZE);


        // The 0.00001 guards the truncation against floating-point shortfall: a width of 3.0
        // stored as 2.9999999999 still yields 3 cells rather than 2. The product sizes the
        // checker's index.
        int rectCountX = (int)((rect.maxX - rect.minX + 0.00001) / SAVE_SHP_SQUARE_SIZE);
        int rectCountY = (int)((rect.maxY - rect.minY + 0.00001) / SAVE_SHP_SQUARE_SIZE);

        RectChecker rectChecker = new RectChecker((Rect2d)rect.clone(), rectCountX * rectCountY);

        // Cells are laid out while their far edge stays inside the rounded extent, so after
        // expandRoundXy they tile the extent; each cell carries its own DataSetCounter as its
        // source.
        for(int ix = 0; rect.minX + ix * SAVE_SHP_SQUARE_SIZE + SAVE_SHP_SQUARE_SIZE <= rect.maxX; ix++){
            double minX = rect.minX + ix * SAVE_SHP_SQUARE_SIZE;
            for(int iy = 0; rect.minY + SAVE_SHP_SQUARE_SIZE * iy + SAVE_SHP_SQUARE_SIZE <= rect.maxY; iy++){
                double minY = rect.minY + SAVE_SHP_SQUARE_SIZE * iy;
                double maxX = minX + SAVE_SHP_SQUARE_SIZE;
                double maxY = minY + SAVE_SHP_SQUARE_SIZE;

                DataSetCounter dataSetCounter = new DataSetCounter(minX, minY, maxX, maxY);
                rectChecker.addRect(minX, minY, maxX, maxY, dataSetCounter);//1メートル四方ごとに矩形をつける
            }
        }

        ArrayList listToCheck = new ArrayList();
        for(int ii = 0; ii < lasPoint0.length; ii++){
            // A point on a shared edge can match more than one cell and is then counted in each of
            // them; a point that matches no cell ends the method without writing any SHP.
            int size = rectChecker.getRectByPoint(lasPoint0[ii].x, lasPoint0[ii].y, listToCheck);

            if(size <= 0){
ErrorLog.println("LASToVisibleRange2Action::processSaveShpPolygonSquare size = " + size +  " for ii = " + ii);
                return ;
            }
            for(int jj = 0; jj < size; jj++){
                Rect2s rect2s = (Rect2s)listToCheck.get(jj);
                DataSetCounter dataSetCounter = (DataSetCounter)rect2s.getSource();
                dataSetCounter.increment(lasPoint0[ii]);
            }
        }

        //ここで出力する
        Object[] dataSetCounterArray = rectChecker.referAllSource();

        String[] fieldNameArray = new String[1];
        char[] typeArray = new char[1];
        int[] columnWidthArray = new int[1];
        int[] decimalCountArray = new int[1];
        int[] sameValue = null;
        int[] sameCount = null;
        int index = 0;

        fieldNameArray[index] = FIELD_NAME_COUNT;
        typeArray[index]= 'N';
        columnWidthArray[index] = 9;
        decimalCountArray[index] = 0;

        SHPData shpData = new SHPData(15, saveShpPolygonFile.getName(), saveShpPolygonFile.getAbsolutePath(), fieldNameArray, typeArray, columnWidthArray, decimalCountArray, sameValue, sameCount, landReport);
        shpData.setEditable();




        int countWrite = 0;

        for(int ii = 0; ii < dataSetCounterArray.length; ii++){
            DataSetCounter dataSetCounter = (DataSetCounter)dataSetCounterArray[ii];
            LASPoint[] lasPoint1 = dataSetCounter.getLasPoint();

            if(lasPoint1 == null || lasPoint1.length == 0) continue;


            Rect3d rect3d = new Rect3d();
            rect3d.expand(lasPoint1);//対象


            //SHPに追加

            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeInt(FIELD_NAME_COUNT, lasPoint1.length);


            Rect2d rect2d = dataSetCounter.getRect2d();

            // The square is placed at the lowest z among the cell's points.
            Polyline3d polyline3d = rect2d.createPolyline3d(rect3d.minZ);

            shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));

            shpData.addRecord(shpRecord);

            countWrite++;
        }



        boolean isLicenseTerm = !this.hasLicense;
        String messageNoLicense = "ポリゴン数=" + Fmt.insertComma(countWrite);
        SHPWriteUtil.writeShpFile(shpData, saveShpPolygonFile, landReport, messageNoLicense, isLicenseTerm);


    }

    //CCTVの位置と検索範囲の円をDXFに出力する
    private void processSaveDxf(DataSetRow[] dataSetRowArray)
    {
        // Writes one layer per CCTV, named after the CCTV and holding its point plus the inner and
        // outer search circles. The file gets a .dxf extension when the given path lacks one, and
        // nothing is written when the path is empty or no entity was added.
        String dxfStr = lasToVisibleRange2Dialog.getSaveDxf();
        if(dxfStr == null || dxfStr.length() == 0) return ;//出力しない

        if(!StringUtil.isSameExtension(dxfStr, "dxf")){
            dxfStr = dxfStr + ".dxf";
        }
        File fileDxf = new File(dxfStr);

        DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());

        double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
        double searchRangeFar = lasToVisibleRange2Dialog.getSearchRangeFar();

        for(int ii = 0; ii < dataSetRowArray.length; ii++){
            //点
            Point3d pointTypeCCTV= dataSetRowArray[ii].point3dCcvt;
            String layerName = dataSetRowArray[ii].nameCCTV;

            int layerColor = 7;
            int layerVisible = 0;
            dxfData.addLayer(layerName, layerColor, layerVisible);//レイヤを作成
            int layerId = 256;


            dxfData.addPoint(pointTypeCCTV.x, pointTypeCCTV.y, pointTypeCCTV.z, layerName);

            //検索範囲の円（内側）
            double radius = searchRangeNear;
            DXFColorTable dxfColorTable = null;
            dxfData.addCircle(pointTypeCCTV.x, pointTypeCCTV.y, pointTypeCCTV.z, radius, layerName, layerId, dxfColorTable);


            //検索範囲の円（外側）
            radius = searchRangeFar;
            dxfColorTable = null;
            dxfData.addCircle(pointTypeCCTV.x, pointTypeCCTV.y, pointTypeCCTV.z, radius, layerName, layerId, dxfColorTable);

        }



        if(dxfData.hasEntity()){

            dxfData.updateDataRect();

            ArrayList[][] listTextCodeAllList = null;//ブロックも作らない

            boolean isLicenseTerm = !this.hasLicense;
            LandReport landReport = appMediator.getLandReport();
            if(dxfData.writeToFile(fileDxf.getAbsolutePath(), listTextCodeAllList, isLicenseTerm, landReport)){
                // The save is reported with the layer count, which is one per CSV row.
                landReport.reportSave(fileDxf, "レイヤの数=" + dataSetRowArray.length);
            }
        }

    }


    //対象
    private void processCheckInfo(DataSetRow[] dataSetRowArray, CheckInfo checkInfoOut)
    {

        // Adds three check entries per CCTV that share one consecutive number: its position, then
        // its inner and outer search circles as polylines at the CCTV height. Numbering restarts
        // at 1 on each call.
        double searchRangeNear = lasToVisibleRange2Dialog.getSearchRangeNear();
        double searchRangeFar = lasToVisibleRange2Dialog.getSearchRangeFar();

        consecutiveChecked = 0;

        for(int ii = 0; ii < dataSetRowArray.length; ii++){

            consecutiveChecked++;
            //対象
            Point3d startPointTypeCCTV = new Point3d(dataSetRowArray[ii].point3dCcvt.x, dataSetRowArray[ii].point3dCcvt.y, dataSetRowArray[ii].point3dCcvt.z);

            //点
            Point3d pointTypeCCTV = startPointTypeCCTV;
            String messageSource = "名称=" + dataSetRowArray[ii].nameCCTV;
            String messagePoint = messageSource + " CSVで指定された座標";
            checkInfoOut.addInfo(consecutiveChecked, messagePoint, pointTypeCCTV, startPointTypeCCTV);

            //検索範囲の円（内側）
            Circle2d circle2d = new Circle2d(dataSetRowArray[ii].point3dCcvt.x, dataSetRowArray[ii].point3dCcvt.y, searchRangeNear);
            Polyline3d polylineCurve = circle2d.createPolyline3d(dataSetRowArray[ii].point3dCcvt.z);

            messageSource = "名称=" + dataSetRowArray[ii].nameCCTV;
            String messageCurve = messageSource + " CSVで指定された座標からの検索範囲の円（内側）";
            checkInfoOut.addInfo(consecutiveChecked, messageCurve, startPointTypeCCTV, startPointTypeCCTV, polylineCurve);

            //検索範囲の円（外側）
            circle2d = new Circle2d(dataSetRowArray[ii].point3dCcvt.x, dataSetRowArray[ii].point3dCcvt.y, searchRangeFar);
            polylineCurve = circle2d.createPolyline3d(dataSetRowArray[ii].point3dCcvt.z);

            messageSource = "名称=" + dataSetRowArray[ii].nameCCTV;
            messageCurve = messageSource + " CSVで指定された座標からの検索範囲の円（外側）";
            checkInfoOut.addInfo(consecutiveChecked, messageCurve, startPointTypeCCTV, startPointTypeCCTV, polylineCurve);

        }
    }


    /**
     * Holds one CCTV's name and position together with its angular grid, indexed [bearing
     * column][elevation row]; process06 fills the grid, and the PNG and nearly-horizontal SHP
     * outputs read it.
     */
    private class DataSetRow
    {
        final String nameCCTV;
        final Point3d point3dCcvt;
        final DataSetPixel[][] dataSetPixel;


        DataSetRow(String nameCCTV, Point3d point3dCcvt)
        {
            this.nameCCTV = nameCCTV;
            this.point3dCcvt = point3dCcvt;

            // Grid size grows with the square of the division count: 1 gives 360 by 180 = 64,800
            // pixels, and 10 gives 3,600 by 1,800 = 6,480,000, each a separate object. Every row
            // is created while the CSV is read, so all grids exist at once.
            int numberOfDegreeDivisions = lasToVisibleRange2Dialog.getNumberOfDegreeDivisions();//1度を何分割するか

            int sizeYokoKakudo = 360 * numberOfDegreeDivisions;
            int sizeTateKakudo = 180 * numberOfDegreeDivisions;

            dataSetPixel = new DataSetPixel[sizeYokoKakudo][];
            for(int ii = 0; ii < dataSetPixel.length; ii++){
                dataSetPixel[ii] = new DataSetPixel[sizeTateKakudo];
                for(int jj = 0; jj < dataSetPixel[ii].length; jj++){
                    dataSetPixel[ii][jj] = new DataSetPixel();
                }

            }
        }
        String getNameCCTV(){ return nameCCTV;}
        Point3d getPoint3dCCTV() { return point3dCcvt;}
        /**
         * Maps a counterclockwise angle from +x and an elevation angle to a pixel. Example with a
         * division count of 2: an atan2 angle of 0 becomes bearing 90 and column 180, and an angle
         * of 180 becomes -90, then 270 and column 540. Elevation -90 gives row 0, and +90 gives
         * 360, which is clamped to 359.
         */
        DataSetPixel getDataSetPixel(double yokokaku, double tateAngle)
        {
            //北を0度とする時計回りの角度に変換する
            yokokaku = 90 - yokokaku;
            // The input lies in (-180, 180], so the bearing here lies in [-90, 270) and only the
            // negative fix applies to atan2 output; the other branch keeps any input in range.
            if(yokokaku > 360){
                yokokaku = yokokaku - 360;
            }
            if(yokokaku < 0){
                yokokaku = yokokaku + 360;
            }

            int numberOfDegreeDivisions = lasToVisibleRange2Dialog.getNumberOfDegreeDivisions();//1度を何分割するか

            // Adding 360 to a tiny negative bearing can round to exactly 360, which truncates to
            // the full column count; the wrap below turns that into column 0.
            int xx = (int)(yokokaku * numberOfDegreeDivisions);
            if(xx >= dataSetPixel.length){
                xx = xx - dataSetPixel.length;//360度でぐるっと回る
            }
            if(xx < 0){
                xx = xx + dataSetPixel.length;
            }


            if(tateAngle > 90) tateAngle = 90;
            if(tateAngle < -90) tateAngle = -90;

            int yy = (int)((tateAngle + 90) * numberOfDegreeDivisions);//-90 ～ ＋90度、+90を足してからnumberOfDegreeDivisionsを掛ける
            // Only an elevation of exactly +90, straight up, reaches the row count; it is folded
            // into the top row.
            if(yy >= dataSetPixel[xx].length){
                yy = dataSetPixel[xx].length - 1;//小数点以下を考慮して、近い
            }
            if(yy < 0){
                yy = 0;
            }
            return dataSetPixel[xx][yy];
        }



        /**
         * Collects each pixel's stored point, column by column; returns null instead of an empty
         * array when no pixel holds a point.
         */
        LASPoint[] getLasPoint(){
            ArrayList arrayListLasPoint = new ArrayList(dataSetPixel.length * dataSetPixel[0].length);
            for(int xx = 0; xx < dataSetPixel.length; xx++){
                for(int yy = 0; yy < dataSetPixel[xx].length; yy++){
                    LASPoint laspoint = dataSetPixel[xx][yy].getLasPoint();
                    if(laspoint != null){
                        arrayListLasPoint.add(laspoint);
                    }
                }
            }
            if(arrayListLasPoint.isEmpty()){
Chk.wrt("LASToVisibleRange2Action::DataSetRow::getLasPoint return null");
                return null;
            }
            return LASPointUtil.systemArraycopy(arrayListLasPoint);
        }
    }

    /**
     * Keeps the single point with the smallest distance offered so far. Starting at
     * Double.MAX_VALUE means any smaller first offer is taken, and an equal distance keeps the
     * earlier point.
     */
    private class DataSetPixel
    {
        private double distance2Nearest = Double.MAX_VALUE;
        private LASPoint lasPointNearest = null;

        void update(LASPoint laspoint, double distance2)
        {
            if(distance2 < distance2Nearest){
                distance2Nearest = distance2;
                lasPointNearest = laspoint;
            }
        }
        double getDdistance2Nearest(){ return distance2Nearest;}
        LASPoint getLasPoint(){ return lasPointNearest;}



    }


    /**
     * Holds one grid cell's rectangle and the points counted into it. The list is created on the
     * first increment, so a cell never incremented returns null from getLasPoint, which the square
     * SHP output skips.
     */
    private class DataSetCounter
    {
        private Rect2d rect2d;
        private ArrayList arrayListLasPoint = null;


        DataSetCounter(double minX, double minY, double maxX, double maxY){
            rect2d = new Rect2d(minX, minY, maxX, maxY);
        }

        void increment(LASPoint laspoint)
        {
            if(arrayListLasPoint == null) arrayListLasPoint = new ArrayList();

            arrayListLasPoint.add(laspoint);
        }
        Rect2d getRect2d(){ return rect2d;}
        LASPoint[] getLasPoint(){
            if(arrayListLasPoint == null) return null;
            return LASPointUtil.systemArraycopy(arrayListLasPoint);
        }
    }



}
