/*
 * Filters a LAS point cloud section by section: points are cut into strips of the dialog's
 * sampling width, running east-west, south-north or both, and in each strip a convex hull is taken
 * in the plane of horizontal position against elevation. The hull chain on the side chosen by the
 * maximum-elevation option is flagged, along with points next to it in a triangulation of that
 * plane. processDialog or processDialogForBatch must create the dialog before process00 runs on
 * one file or on every LAS file in a folder. Flagged points go to one LAS file and the rest to
 * another, both using the input header.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.ConvexPolygon;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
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
 * LASを凸包でフィルタリングします。<br>
 */
public class LASFilteringNoise3Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "LASをフィルタリング(凸包)";
    
    /**
     * Strips holding fewer points than this get no hull, so that strip flags none of its points.
     */
    private static final int THRESHOLD_FOR_CONVEX＿FULL = 10;
    private static final double ELEVATION_LAS = 0.0d;
    private static final double ELEVATION_CONVEX = 1.0d;
    
    /**
     * Created on the first dialog call and reused afterwards; process02 through process06 read
     * their options from it, so it must exist before process00 runs.
     */
    private LASFilteringNoise3Dialog lasFilteringNoise3Dialog;
    
    public LASFilteringNoise3Action(boolean hasDialog, AppMediator appMediator) {
        super(MENU_NAME, hasDialog, appMediator);
    }
    
    private void processCheckLicense() {
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }
    
    /**
     * メニュー名で識別されている機能を実行します。<br>
     * ユーザーからの情報をダイアログボックスで取得します。<br>
     * @return ユーザーがキャンセルした場合、falseを返す。
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
                
        if (!hasLicense) {
            // Without a license the user must accept that some output will be altered, and
            // declining cancels the whole action; hasLicense is later passed to LASWriter when
            // saving.
            if (!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部の情報を改変します")) {
                return false;
            }
            
        }
        
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls only re-run initialize,
        // so the same window keeps its position.
        if (lasFilteringNoise3Dialog == null) {
            lasFilteringNoise3Dialog = new LASFilteringNoise3Dialog(MENU_NAME, className, null, appMediator);
            
            lasFilteringNoise3Dialog.initialize();
            lasFilteringNoise3Dialog.pack();
            lasFilteringNoise3Dialog.setLocationToCenter(landFrame);
        }
        else {
            lasFilteringNoise3Dialog.initialize();
        }
        lasFilteringNoise3Dialog.setVisible(true);
        // The dialog closing without OK is returned as false, which the caller treats as a cancel.
        if (!lasFilteringNoise3Dialog.isOK()) return false;
         
        return true;
    }
    
    /**
     * バッチ処理の指定のため、ダイアログを表示します。<br>
     * 
     * @param iniFile バッチ用iniファイル。
     * @param wnavBatch ログの報告先。
     */
    public void processDialogForBatch(File iniFile, Reportable wnavBatch) {
        processCheckLicense();
        
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // In batch mode a new dialog receives the ini file through its constructor, while an
        // existing one is re-pointed at it through updateIni before initialize; the dialog is not
        // made visible here.
        if (lasFilteringNoise3Dialog == null) {
            lasFilteringNoise3Dialog = new LASFilteringNoise3Dialog(MENU_NAME, className, iniFile, appMediator);
            lasFilteringNoise3Dialog.initialize();
            lasFilteringNoise3Dialog.pack();
            lasFilteringNoise3Dialog.setLocationToCenter(landFrame);
        }
        else {
            lasFilteringNoise3Dialog.updateIni(true, iniFile);
            lasFilteringNoise3Dialog.initialize();
        }
    }

    /**
     * ユーザーからの情報にもとづき、処理を実行します。<br>
     * 
     * @param checkInfo 検証結果格納クラス。
     * @param rect3d 地形等の最小外接直方体。
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        // Reports success in every case; problems inside are only reported through landReport or
        // the logs.
        process01(checkInfo, confirmInfo, rect3d);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        // An unlicensed run continues after this warning.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        
        process02(checkInfo, confirmInfo, rect3d);
    }

    private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        // isElevationMin is reported as the terrain model and isElevationMax as the surface model;
        // only isElevationMax later decides which side of the hull is kept.
        boolean isElevationSurface = lasFilteringNoise3Dialog.isElevationMin();
        boolean isSSM = lasFilteringNoise3Dialog.isElevationMax();
        landReport.report(Reportable.REPORT, "数値表層モデル、DSM(Digital Surface Model) = " + isSSM);
        landReport.report(Reportable.REPORT, "数値地形モデル、DTM(Digital Terrain Model) = " + isElevationSurface);
        
        double columnSide = lasFilteringNoise3Dialog.getSamplingSize();
        landReport.report(Reportable.REPORT, "サンプリングのサイズ(メートル) = " + columnSide);
        
        boolean isSectionEastWest = lasFilteringNoise3Dialog.isSectionEastWest();
        boolean isSectionSouthNorth = lasFilteringNoise3Dialog.isSectionSouthNorth();
        landReport.report(Reportable.REPORT, "仮想断面の方向 東西 = " + isSectionEastWest);
        landReport.report(Reportable.REPORT, "仮想断面の方向 南北 = " + isSectionSouthNorth);
        process03(checkInfo, confirmInfo, rect3d);
    }

    /**
     * ファイルかフォルダかの指定に基づき、読み込むLASファイルを決定します。<br>
     * フォルダが指定された場合、フォルダ内の全LASファイルを処理します。
     */
    private void process03(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        String openLas = lasFilteringNoise3Dialog.getOpenLas();
        // A null or empty input path ends the run with a warning before any file is read.
        if ((openLas == null) || (openLas.length() == 0)) {
            landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
            return;
        }
        
        boolean isFileOrFolder = lasFilteringNoise3Dialog.isFileOrFolderFile();
        // When the input is a folder, each LAS file in it is processed in turn, and each output
        // keeps the input file name inside the chosen output folder.
        if (!isFileOrFolder) {
            File openLasFolder = new File(openLas);
            File[] lasFiles = LASFileFilter.listLasFiles(openLasFolder, landReport);
            // A null list stops the run without processing any file.
            if (lasFiles == null) return;

            landReport.report(Reportable.REPORT, "入力フォルダ = " + openLasFolder.getAbsolutePath());

            File saveLasTargetFolder = null;
            String saveLasTarget = lasFilteringNoise3Dialog.getSaveLasTarget();
            // An output folder is optional, but if one is given it must already exist, or the run
            // stops before any file is processed. With both outputs empty the filtering still runs
            // and fills the display lists.
            if ((saveLasTarget != null) && (saveLasTarget.length() > 0)) {
                saveLasTargetFolder = new File(saveLasTarget);
                if (!saveLasTargetFolder.exists()) {
                    landReport.report(Reportable.WARNING, saveLasTargetFolder.getAbsolutePath() + " フォルダがありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveLasTargetFolder.getAbsolutePath());
            }
            
            File saveLasOthersFolder = null;
            String saveLasOthers = lasFilteringNoise3Dialog.getSaveLasOthers();
            if ((saveLasOthers != null) && (saveLasOthers.length() > 0)) {
                saveLasOthersFolder = new File(saveLasOthers);
                if (!saveLasOthersFolder.exists()) {
                    landReport.report(Reportable.WARNING, saveLasOthersFolder.getAbsolutePath() + " フォルダがありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveLasOthersFolder.getAbsolutePath());
            }
            
            for (int ii = 0; ii < lasFiles.length; ii++) {
                // Progress text such as "2 / 5 a.las" for the second of five files.
                measureString0 = (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();
                
                File saveLasTargetFile = null;
                if (saveLasTargetFolder != null) {
                    saveLasTargetFile = new File(saveLasTargetFolder, lasFiles[ii].getName());
                }
                File saveLasOthersFile = null;
                if (saveLasOthersFolder != null) {
                    saveLasOthersFile = new File(saveLasOthersFolder, lasFiles[ii].getName());
                }

                process04(lasFiles[ii], saveLasTargetFile, saveLasOthersFile, checkInfo, confirmInfo, rect3d);
            }
        }
        else {
            File openLasfile = new File(openLas);
            // The input must exist and be a regular file, not a folder.
            if (!openLasfile.exists()) {
                landReport.report(Reportable.WARNING, openLas + " ファイルがありません");
                return;
            }
            if (!openLasfile.isFile()) {
                landReport.report(Reportable.WARNING, openLas + " ファイルではありません");
                return;
            }
            
            File saveLasTargetFile = null;
            String saveLasTarget = lasFilteringNoise3Dialog.getSaveLasTarget();
            if ((saveLasTarget != null) && (saveLasTarget.length() > 0)) {
                // In single-file mode DialogSave.processSaveIsFolder resolves the output path
                // against the input, and ".las" is appended when the result has another extension,
                // so "out" becomes "out.las".
                String saveLasTargetName = DialogSave.processSaveIsFolder(openLas, saveLasTarget);
                if (!StringUtil.isSameExtension(saveLasTargetName, "las")) saveLasTargetName = saveLasTargetName + ".las";
                saveLasTargetFile = new File(saveLasTargetName);
            }
            File saveLasOthersFile = null;
            String saveLasOthers = lasFilteringNoise3Dialog.getSaveLasOthers();
            if ((saveLasOthers != null) && (saveLasOthers.length() > 0)) {
                String saveLasOthersName = DialogSave.processSaveIsFolder(openLas, saveLasOthers);
                if (!StringUtil.isSameExtension(saveLasOthersName, "las")) saveLasOthersName = saveLasOthersName + ".las";
                saveLasOthersFile = new File(saveLasOthersName);
            }
            
            measureString0 = openLasfile.getName();
            
            process04(openLasfile, saveLasTargetFile, saveLasOthersFile, checkInfo, confirmInfo, rect3d);
        }
    }
    
    /*
     * LASファイルを読み込み、断面ごとに凸包で点を分類して保存します。
     */
    private void process04(File openLasfile, File saveLasTargetFile, File saveLasOthersFile,
            CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {

        // A read failure, or missing points or bounds, abandons only this file; in folder mode the
        // loop moves on to the next file.
        LASData lasData = LASReaderUtil.readLasFile(openLasfile, null, landReport, false, appMediator.getLandFrame());
        if (lasData == null) {
            Chk.wrt("LASFilteringNoise3Action::process04 for " + openLasfile.getAbsolutePath());
            return;
        }
        
        LASPoint[] lasPoint0 = lasData.getLasPoint();
        if (lasPoint0 == null) {
            ErrorLog.println("LASFilteringNoise3Action::process04 lasPoint0 is null");
            return;
        }

        Rect3d rect3dLas = lasData.getRect3d();
        if (rect3dLas == null) {
            ErrorLog.println("LASFilteringNoise3Action::process04 rect3dLas is null");
            return;
        }
        
        // LASの範囲表示
        Polyline3d box3dLas = rect3dLas.createPolyline3dBox1();
        Point3d startPointLas = rect3dLas.createPoint3d();
        // The extent box takes the next check number before the counters are reset further down.
        consecutiveChecked = consecutiveChecked + 1;
        checkInfo.addInfo(consecutiveChecked, "LASの範囲 " + openLasfile.getName(),
                box3dLas, startPointLas, box3dLas);
        
        double columnSide = lasFilteringNoise3Dialog.getSamplingSize();
        // Each strip is centred on a multiple of the sampling size counted from the rounded
        // minimum, so it begins half a size below its centre.
        double halfColumnSide = columnSide / 2.0d;
       
        // サンプリングのサイズで範囲を丸めて拡張する
        Rect2d rect2d = new Rect2d(rect3dLas.minX, rect3dLas.minY, rect3dLas.maxX, rect3dLas.maxY);
        rect2d.expandRound(columnSide, columnSide);
        
        // データを初期化
        for (int ii = 0; ii < lasPoint0.length; ii++) {
            // Every point gets a fresh DataSet before any strip is processed, because process05
            // and process06 cast getTemporary to DataSet and read its flags; flags from an earlier
            // file never carry over.
            DataSet dataSet = new DataSet();
            lasPoint0[ii].setTemporary(dataSet);
        }
        
        boolean isSectionEastWest = lasFilteringNoise3Dialog.isSectionEastWest();
        boolean isSectionSouthNorth = lasFilteringNoise3Dialog.isSectionSouthNorth();
        
        // 結果確認用
        consecutiveChecked = 0;
        // Both display counters restart here, so the entries added by process05 are numbered from
        // 1 within each file.
        consecutiveConfirm = 0;
        
        if (isSectionEastWest) {
            // This count is used only as the progress total; the loop below runs until a strip
            // starts at or beyond the rounded maximum, so it may make more passes than this.
            final int sizeEastWest = (int) ((rect3dLas.maxY - rect3dLas.minY) / columnSide);
            measureCountAll = sizeEastWest;
            measureCountCurrent = -1;
            for (int jj = 0; ; jj++) {
                measureCountCurrent++;
                measureString1 = "東西 " + (jj + 1) + " / " + sizeEastWest;
                
                // Worked example: with a rounded minY of 100, maxY of 110 and size 2, the strips
                // run 99–101, 101–103 and so on up to 109–111; at jj = 6 the base is 111, which
                // reaches 110, so the loop ends after six strips.
                double sectionBase = rect2d.minY + (columnSide * jj) - halfColumnSide;
                if (sectionBase >= rect2d.maxY) break;
                Rect2d rect2d0 = new Rect2d(rect2d.minX, sectionBase, rect2d.maxX, sectionBase + columnSide);
                
                // East-west strips are thin in Y, so process05 uses X as the section's horizontal
                // coordinate.
                process05(lasPoint0, true, rect2d0, checkInfo, confirmInfo);
                appMediator.updateMemoryStatus();
            }
        }
        // Both directions may run on the same points, and each sets its own flag, so one direction
        // never hides points from the other.
        if (isSectionSouthNorth) {
            final int sizeSouthNorth = (int) ((rect3dLas.maxX - rect3dLas.minX) / columnSide);
            measureCountAll = sizeSouthNorth;
            measureCountCurrent = -1;
            for (int jj = 0; ; jj++) {
                measureCountCurrent++;
                measureString1 = "南北" + (jj + 1) + " / " + sizeSouthNorth;
                
                // Same stepping along X; these strips are thin in X, so process05 uses Y as the
                // section coordinate.
                double sectionBase = rect2d.minX + (columnSide * jj) - halfColumnSide;
                if (sectionBase >= rect2d.maxX) break;
                Rect2d rect2d0 = new Rect2d(sectionBase, rect2d.minY, sectionBase + columnSide, rect2d.maxY);
                
                process05(lasPoint0, false, rect2d0, checkInfo, confirmInfo);
                appMediator.updateMemoryStatus();
            }
        }
        
        // 出力用
        ArrayList<LASPoint> pointList1 = new ArrayList<LASPoint>(lasPoint0.length);
        ArrayList<LASPoint> pointList2 = new ArrayList<LASPoint>(lasPoint0.length);
        for (int ii = 0; ii < lasPoint0.length; ii++) {
            DataSet dataSet = (DataSet) lasPoint0[ii].getTemporary();
            // A point goes to the target list when either direction flagged it, and to the others
            // list only when neither did, so every point lands in exactly one list.
            if (!dataSet.flagEastWest && !dataSet.flagSouthNorth) {
                pointList2.add(lasPoint0[ii]);
            }
            else {
                pointList1.add(lasPoint0[ii]);
            }
        }
        // The header, point format, generating-software field and variable-length records all come
        // from the input, so both outputs keep its layout.
        LASHeader lasHeader = lasData.getLasHeader();

        int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
        byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();

        long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
        byte[] variableLengthRecord = lasHeader.getValiableLengthRecord();
        
        if (saveLasTargetFile != null) {
            // An output is written only when its path is set and its list is non-empty, and the
            // save is reported only when the writer returns a positive size.
            if (!pointList1.isEmpty()) {
                LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(pointList1);
                
                measureString0 = "保存 " + saveLasTargetFile.getAbsolutePath();
                LASWriter lasWriter = new LASWriter();
                int writeSize = lasWriter.saveLasFile1(
                        lasHeader, lasPoint1, generationSoftware0,
                        numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecord,
                        saveLasTargetFile, hasLicense, this);
                if (writeSize > 0) landReport.reportSave(saveLasTargetFile, "点数=" + Fmt.insertComma(lasPoint1.length));
            }
        }
        
        if (saveLasOthersFile != null) {
            if (!pointList2.isEmpty()) {
                LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(pointList2);
                
                measureString0 = "保存 " + saveLasOthersFile.getAbsolutePath();
                LASWriter lasWriter = new LASWriter();
                int writeSize = lasWriter.saveLasFile1(
                        lasHeader, lasPoint1, generationSoftware0,
                        numberOfVariableLengthRecords, pointDataFormatID1, variableLengthRecord,
                        saveLasOthersFile, hasLicense, this);
                if (writeSize > 0) landReport.reportSave(saveLasOthersFile, "点数=" + Fmt.insertComma(lasPoint1.length));
            }
        }
    }


 
    /**
     * Handles one strip. It gathers the points whose X and Y fall in rect2d0 and computes their
     * convex hull in the plane of section coordinate against elevation. It then keeps the chain on
     * the side chosen by isElevationMax, flags those points for this direction and calls process06
     * to flag their neighbours. Every point in lasPoint0 is tested, so each strip costs a full
     * pass over the file.
     */
    private void process05(LASPoint[] lasPoint0, boolean isEastWest, Rect2d rect2d0,
            CheckInfo checkInfo, CheckInfo confirmInfo) {
        // この断面にある点を抽出
        ArrayList<LASPoint> pointList = new ArrayList<LASPoint>(lasPoint0.length);
        for (int ii = 0; ii < lasPoint0.length; ii++) {
            if (rect2d0.isInside(lasPoint0[ii].x, lasPoint0[ii].y)) {
                pointList.add(lasPoint0[ii]);
            }
        }
        if (pointList.size() < THRESHOLD_FOR_CONVEX＿FULL) return;
        
        LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(pointList);
        int size1 = lasPoint1.length;
        
        double[] xx1 = new double[size1];
        double[] elevation1 = new double[size1];
        for (int ii = 0; ii < size1; ii++) {
            // The section's horizontal coordinate is X for east-west strips and Y for south-north
            // strips; elevation becomes the second axis.
            if (isEastWest) xx1[ii] = lasPoint1[ii].x;
            else xx1[ii] = lasPoint1[ii].y;
            elevation1[ii] = lasPoint1[ii].z;
        }
        
        // 断面上の凸包を求める
        double[] xx2 = new double[size1 + 1];
        // The output arrays have one slot more than the input count to hold what getConvexPolygon
        // returns; lasPointOnCross maps each hull vertex back to its LAS point.
        double[] yy2 = new double[size1 + 1];
        LASPoint[] lasPointOnCross = new LASPoint[size1 + 1];
        int size2 = ConvexPolygon.getConvexPolygon(size1, xx1, elevation1, lasPoint1, xx2, yy2, lasPointOnCross);
        
        // Hull results with fewer than four entries are not used, so such a strip flags nothing.
        if (size2 < 4) return;

        // 凸包の表示
        Polyline3d ePolyline = new Polyline3d(size2); 
        for (int kk = 0; kk < size2; kk++) {
            // The hull is drawn with the real coordinates of its LAS points, not the section-plane
            // values it was computed from.
            ePolyline.add(lasPointOnCross[kk].x, lasPointOnCross[kk].y, lasPointOnCross[kk].z);
        }
        Point3d eStartPoint = ePolyline.getFirstPoint();
        consecutiveChecked = consecutiveChecked + 1;
        checkInfo.addInfo(consecutiveChecked, "凸包 点数=" + Fmt.insertComma(size2),
                ePolyline, eStartPoint, ePolyline);
        
        boolean isSSM = lasFilteringNoise3Dialog.isElevationMax();
        boolean isElevationSurface = lasFilteringNoise3Dialog.isElevationMin();
        
        double[] xx3 = new double[size2];
        double[] yy3 = new double[size2];
        LASPoint[] lasPointTarget = new LASPoint[size2];

        // true takes the chain labelled as the upper side and false the lower side; the dialog's
        // minimum option is not consulted here.
        boolean heightSurface = isSSM;
        
        int size3 = ConvexPolygon.getPartPolyline(size2, xx2, yy2, lasPointOnCross, heightSurface, xx3, yy3, lasPointTarget);
        
        // A chain of fewer than two points flags nothing and skips process06.
        if (size3 < 2) {
            return;
        }
        // Flags are only ever set to true, so a point kept by any earlier strip in the same
        // direction stays kept.
        for (int kk = 0; kk < size3; kk++) {
            DataSet dataSet = (DataSet) lasPointTarget[kk].getTemporary();
            if (isEastWest) dataSet.flagEastWest = true;
            else dataSet.flagSouthNorth = true;
        }
        
        // 沿いの直線の表示
        Polyline3d pPolyline = new Polyline3d(size3); 
        for (int kk = 0; kk < size3; kk++) {
            pPolyline.add(lasPointTarget[kk].x, lasPointTarget[kk].y, lasPointTarget[kk].z);
        }
        Point3d pStartPoint = pPolyline.getFirstPoint();
        consecutiveConfirm = consecutiveConfirm + 1;
        // The label carries the hull size size2, while the polyline holds the size3 chain points.
        confirmInfo.addInfo(consecutiveConfirm,
                (heightSurface ? "上側" : "下側") + " 点数=" + Fmt.insertComma(size2),
                pPolyline, pStartPoint, pPolyline);
        
        // 凸包の片側に隣接する点にもフラグを立てる
        process06(isEastWest, lasPoint1, size1, xx1, elevation1, size3, xx3, yy3);
    }
    
    /**
     * Flags strip points that sit next to the kept chain. The chain is densified at the sampling
     * size, and its vertices are triangulated together with every still-unflagged strip point in
     * the section plane of section coordinate against elevation. An unflagged point is then
     * flagged when any node returned by getOppositeNode for its TIN node matches a chain vertex.
     * The network is built before the loop, and each flag touches only the current point, so the
     * selection grows by a single layer rather than spreading from point to point.
     */
    private void process06(boolean isEastWest, LASPoint[] lasPoint1, int size1, double[] xx1,
            double[] elevation1, int size3, double[] xx3, double[] yy3) {
        // 沿いの直線をサンプリングのサイズで細分する
        double[] double0 = new double[size3];
        for (int kk = 0; kk < size3; kk++) {
            // Each chain vertex gets 1.0 as its third value for createShortPolyline, whereas strip
            // points enter the TIN with 0.0 as their third coordinate.
            double0[kk] = 1.0d;
        }
        Polyline3d shortPolyLineX = Polyline3d.createShortPolyline(size3, xx3, yy3, double0,
                lasFilteringNoise3Dialog.getSamplingSize());
        int lineSize = shortPolyLineX.size();
        double[] xLine = shortPolyLineX.getX();
        double[] yLine = shortPolyLineX.getY();
        double[] zLine = shortPolyLineX.getZ();
        
        
        // tinに格納
        ArrayList<Point3d> pointList0 = new ArrayList<Point3d>(shortPolyLineX.size() + size1);
        for (int kk = 0; kk < lineSize; kk++) {
            pointList0.add(new Point3d(xLine[kk], yLine[kk], zLine[kk]));
        }
        // フラグ済みの点を除き、ネットワークを作る
        for (int kk = 0; kk < size1; kk++) {
            // Points that are already flagged are left out, so the densified chain stands in for
            // them in the triangulation.
            DataSet dataSet = (DataSet) lasPoint1[kk].getTemporary();
            if (isEastWest) {
                if (!dataSet.flagEastWest) {
                    // The TIN uses the section coordinate as X and elevation as Y, matching xx3
                    // and yy3 from the hull.
                    pointList0.add(new Point3d(xx1[kk], elevation1[kk], 0.0d));
                }
            }
            else {
                if (!dataSet.flagSouthNorth) {
                    pointList0.add(new Point3d(xx1[kk], elevation1[kk], 0.0d));
                }
            }
        }
        Point3d[] pointTin = Point3dUtil.systemArraycopy(pointList0);
        
        TriPointTile triPointTile = TINUtil.createPointTIN(pointTin, null);

        int sizeTin = triPointTile.size();
        // An empty TIN ends this strip's neighbour step; the chain flags already set by process05
        // remain.
        if (sizeTin <= 0) {
            Chk.wrt("LASFilteringNoise3Action;;process06 sizeTin is zero");
            return;
        }
        
        NetWork netWork0 = NetWorkUtil.createNetWorkFromTriPoint(triPointTile.getTriPointArray());
        
        for (int ii = 0; ii < size1; ii++) {
            DataSet dataSet = (DataSet) lasPoint1[ii].getTemporary();
            if (isEastWest) {
                if (dataSet.flagEastWest) continue;
            }
            else {
                if (dataSet.flagSouthNorth) continue;
            }
            
            // Nodes are looked up with the same section-plane coordinates used to build the TIN; a
            // point with no node is logged and left unflagged.
            NetNode netNode0 = netWork0.searchNode(xx1[ii], elevation1[ii]);
            if (netNode0 == null) {
                Chk.wrt("LASFilteringNoise3Action;;process06 null netNode0 for ii=" + ii);
                continue;
            }
            
            NetNode[] netNodeOpposite = netNode0.getOppositeNode();
            boolean hasNode = false;
            for (int jj = 0; jj < netNodeOpposite.length; jj++) {
                double x1 = netNodeOpposite[jj].x;
                double y1 = netNodeOpposite[jj].y;
                for (int kk = 0; kk < lineSize; kk++) {
                    // A neighbour matches when it lies on a densified chain vertex; the inner
                    // break and the check after it stop at the first match.
                    if (Geom2d.isSame(x1, y1, xLine[kk], yLine[kk])) {
                        hasNode = true;
                        break;
                    }
                }
                if (hasNode) break;
            }
            
            if (hasNode) {
                if (isEastWest) dataSet.flagEastWest = true;
                else dataSet.flagSouthNorth = true;
            }
        }
    }

    /**
     * Per-point selection state with one flag for each strip direction; process04 sends a point to
     * the target output when either flag is true.
     */
    private class DataSet {
        boolean flagEastWest = false;
        boolean flagSouthNorth = false;
    }
}
