/*
 * Converts elevation-model XML data from a chosen folder into an Esri ASCII raster laid out on a
 * latitude/longitude grid. processDialog collects every option through a dialog. process00 then
 * runs a fixed chain: process01, process02, process03 and process04. The chain logs the water and
 * no-data settings, optionally loads a range file as a triangle tile, builds the point grid, keeps
 * points inside the tile, adds geoid height, alters data when unlicensed and writes the file. The
 * dialog field is the state shared across the chain, so processDialog must have created it before
 * process00 runs.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTEsriAsciiPointWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class FGDDem2BlEsriAscii0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME = "数値標高モデルをEsriASCIIラスターへ変換";

    /**
     * Created on the first processDialog call and reused afterwards; every later step reads its
     * settings from it.
     */
    private FGDDem2BlEsriAscii0Dialog fgdDem2BlEsriAscii0Dialog;

    public FGDDem2BlEsriAscii0Action( boolean hasLicense1, AppMediator appMediator1 ) {
        super(MENU_NAME, hasLicense1, appMediator1);
    }

    /**
     * Returns false when the user declines the unlicensed confirmation or the dialog is not closed
     * with OK, and true otherwise.
     */
    public boolean processDialog() {
        super.measureInitialize();

        // The license flag can only be switched on here, never off, so it stays true for later
        // runs of this action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
                return false;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog on the land frame; later calls only
        // reinitialize it, keeping its size and position.
        if (fgdDem2BlEsriAscii0Dialog == null) {
            fgdDem2BlEsriAscii0Dialog = new FGDDem2BlEsriAscii0Dialog(MENU_NAME, appMediator);
            fgdDem2BlEsriAscii0Dialog.initialize();
            fgdDem2BlEsriAscii0Dialog.pack();
            fgdDem2BlEsriAscii0Dialog.setLocationToCenter(landFrame);
        } else {
            fgdDem2BlEsriAscii0Dialog.initialize();
        }
        fgdDem2BlEsriAscii0Dialog.setVisible(true);
        if (!fgdDem2BlEsriAscii0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * プロセス
     *
     * @param checkInfo0
     * @param checkInfo1
     */
    public boolean process00( CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d commonRect0 ) {
        process01(checkInfo0);
        return true;
    }

    private void process01( CheckInfo checkInfo0 ) {

        process02(checkInfo0);
    }

    private void process02( CheckInfo checkInfo0 ) {

        // Each option's value is read and logged only when that option is enabled.
        boolean isKindSeaLevel0 = fgdDem2BlEsriAscii0Dialog.isKindSeaLevel();
        landReport.report(Reportable.REPORT, "海水面 = " + isKindSeaLevel0);
        if (isKindSeaLevel0) {
            double value10 = isKindSeaLevel0 ? fgdDem2BlEsriAscii0Dialog.getKindSeaLevel() : 0.0;
            landReport.report(Reportable.REPORT, "海水面 = " + value10);
        }

        boolean isKindInsideWater0 = fgdDem2BlEsriAscii0Dialog.isKindInsideWater();
        landReport.report(Reportable.REPORT, "内水面 = " + isKindInsideWater0);
        if (isKindInsideWater0) {
            double value10 = isKindInsideWater0 ? fgdDem2BlEsriAscii0Dialog.getKindInsideWater() : 0.0;
            landReport.report(Reportable.REPORT, "内水面 = " + value10);
        }

        boolean isKindNoData0 = fgdDem2BlEsriAscii0Dialog.isKindNoData();
        landReport.report(Reportable.REPORT, "データなし = " + isKindNoData0);
        if (isKindNoData0) {
            double value10 = isKindNoData0 ? fgdDem2BlEsriAscii0Dialog.getKindNoData() : 0.0;
            landReport.report(Reportable.REPORT, "データなし = " + value10);
        }

        process03(checkInfo0);
    }

    /**
     * 指定範囲
     *
     * @param checkInfo0
     */
    private void process03( CheckInfo checkInfo0 ) {

        TriPointTile triPointTile = null;
        if (fgdDem2BlEsriAscii0Dialog.isOpenFile()) {
            String openFile0 = fgdDem2BlEsriAscii0Dialog.getOpenFile();
            if (openFile0 == null || openFile0.length() == 0) {
                landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
                return;
            }

            triPointTile = DifferentExtensions.createTriPointTile(2, openFile0,
                    fgdDem2BlEsriAscii0Dialog.getCoordSystemNumber(), checkInfo0, appMediator);
            if (triPointTile == null) {
                return;
            }
        }

        boolean isGeoidHeight0 = fgdDem2BlEsriAscii0Dialog.isGeoidHeight();
        landReport.report(Reportable.REPORT, "ジオイド高を加える = " + isGeoidHeight0);
        if (isGeoidHeight0) {
            double value10 = fgdDem2BlEsriAscii0Dialog.getGeoidHeight();
            landReport.report(Reportable.REPORT, "ジオイド高 = " + value10);
        }

        // Both flags are only logged here; process04 passes only the corner flag to the writer.
        boolean isSaveTypeCorner0 = fgdDem2BlEsriAscii0Dialog.isSaveTypeCorner();
        boolean isSaveTypeCenter0 = fgdDem2BlEsriAscii0Dialog.isSaveTypeCenter();
        landReport.report(Reportable.REPORT, "左下セルの左下角 = " + isSaveTypeCorner0);
        landReport.report(Reportable.REPORT, "左下セルの中心 = " + isSaveTypeCenter0);

        process04(triPointTile, checkInfo0);
    }

    /**
     * 計算
     * 
     * @param checkInfo0
     */
    private void process04( TriPointTile triPointTile, CheckInfo checkInfo0 ) {

        String openXml0 = fgdDem2BlEsriAscii0Dialog.getOpenXml();

        File xmlManageDirFile = new File(openXml0);
        // Stops with a warning when the XML input folder does not exist.
        if (xmlManageDirFile.exists() == false) {
            landReport.report(Reportable.WARNING, "XML入力フォルダ" + xmlManageDirFile.getAbsolutePath() + "がありません");
            return;
        }

        // The mesh code is 0 for 1 m and 1 for 5 m; any other selection falls through to 2 (10 m).
        int meshSize0;
        if (fgdDem2BlEsriAscii0Dialog.isMeshType001()) {
            meshSize0 = 0;
            landReport.report(Reportable.REPORT, "入力メッシュ = 1mメッシュ(標高)");
        } else if (fgdDem2BlEsriAscii0Dialog.isMeshType005()) {
            meshSize0 = 1;
            landReport.report(Reportable.REPORT, "入力メッシュ = 5mメッシュ(標高)");
        } else {
            meshSize0 = 2;
            landReport.report(Reportable.REPORT, "入力メッシュ = 10mメッシュ(標高)");
        }

        // Disabled options send 0.0 as their value, together with a false flag.
        boolean isSeaLevel0 = fgdDem2BlEsriAscii0Dialog.isKindSeaLevel();
        double seaLevel = isSeaLevel0 ? fgdDem2BlEsriAscii0Dialog.getKindSeaLevel() : 0.0;
        boolean isInsideWater0 = fgdDem2BlEsriAscii0Dialog.isKindInsideWater();
        double insideWater = isInsideWater0 ? fgdDem2BlEsriAscii0Dialog.getKindInsideWater() : 0.0;

        boolean isNoData0 = fgdDem2BlEsriAscii0Dialog.isKindNoData();
        double noData = isNoData0 ? fgdDem2BlEsriAscii0Dialog.getKindNoData() : 0.0;

        RectGridBL rectGridBl = FGDDem2Util.createRectGridBl0(xmlManageDirFile, meshSize0,
        		MENU_NAME, isSeaLevel0, seaLevel, isInsideWater0, insideWater, isNoData0, noData, true,
                monitorMulti, appMediator);
        // Points the progress monitor at this action, so the measure fields set in the selection
        // loop below are the ones tracked.
        monitorMulti.changeMeasureable(this);
        // A null grid is written only to the error log; the user gets no warning.
        if (rectGridBl == null) {
            ErrorLog.println("FGDDem2BlEsriAscii0Action::process04 rectGridBl is null");
            return;
        }

        Point3s[] point3s0 = rectGridBl.getPoint3s();
        if (point3s0 == null) {
            landReport.report(Reportable.WARNING, "標高値が有効なポイントがありません");
            return;
        }

        Chk.wrt("FGDDem2BlEsriAscii0Action::process04 point3s0.length = " + Fmt.insertComma(point3s0.length));

        Point3s[] point3s1 = point3s0;
        // With a tile, each point is converted into the plane rectangular system chosen in the
        // dialog. It is kept only if it passes both the cheap bounding-rectangle test and the
        // triangle test. A single failed conversion aborts the whole run.
        if (triPointTile != null) {

            int coordSystemNumber = fgdDem2BlEsriAscii0Dialog.getCoordSystemNumber();

            Rect2d rec2d = triPointTile.getRec2d();

            ArrayList<Point3s> selectedPoint3sList = new ArrayList<Point3s>(point3s0.length);
            measureString0 = "ポイントの選択　ポイント数 = " + Fmt.insertComma(point3s0.length);
            measureCountAll = point3s0.length;
            for (int index = 0; index < point3s0.length; index++) {
                measureCountCurrent = index;

                Point3s point3s = point3s0[index];

                if (BL2XY.calcXYDegree(point3s.x, point3s.y, coordSystemNumber) == false) {
                    landReport.report(Reportable.WARNING, "緯度経度から平面直角座標系のXYが計算できません、ダイアログでの平面直角座標系の指定を確認してください");
                    return;
                }

                // calcXYDegree leaves its result in static fields, so they must be read right
                // after each call.
                double coordinateX = BL2XY.coordinateX;
                double coordinateY = BL2XY.coordinateY;
                if (rec2d.isInside(coordinateX, coordinateY) == true) {
                    if (triPointTile.isInTriangle(coordinateX, coordinateY)) {

                        selectedPoint3sList.add(point3s0[index]);
                    }
                }
            }

            // An empty selection stops the run, so the writer never receives an empty array from
            // here.
            if (selectedPoint3sList.isEmpty()) {
                landReport.report(Reportable.WARNING, "指定された範囲内に、基盤地図情報のポイントはありません");
                return;
            }

            point3s1 = Point3sUtil.systemArraycopy(selectedPoint3sList);

        }

        // Without a geoid adjustment this stays the same array as point3s1. With it, new points
        // are built so the grid's points keep their original heights and each new point keeps its
        // source; for example, z 12.3 with geoid height 36.7 becomes 49.0.
        Point3s[] point3s2 = point3s1;
        boolean isGeoidHeight0 = fgdDem2BlEsriAscii0Dialog.isGeoidHeight();
        if(isGeoidHeight0){
        	double geoidHeight = fgdDem2BlEsriAscii0Dialog.getGeoidHeight();
        	point3s2 = new Point3s[point3s1.length];
        	for(int index=0; index<point3s1.length; index++){
        		point3s2[index] = new Point3s(point3s1[index].x, point3s1[index].y,
        				point3s1[index].z + geoidHeight, point3s1[index].getSource());
        	}
        }
       
        // Runs after the geoid step, so the alteration applies to the heights that are finally
        // written.
        if (hasLicense == false) {
            Point3sUtil.processNoLicense(point3s2);
        }

        double pitchB = rectGridBl.getPitchB();
        double pitchL = rectGridBl.getPitchL();
        Chk.wrt("FGDDem2BlEsriAscii0Action::process04 pitchB(degree) = " + (pitchB * 3600));
        Chk.wrt("FGDDem2BlEsriAscii0Action::process04 pitchL(degree) = " + (pitchL * 3600));

        // Nothing is written without a save path. A path lacking an extension gets ".asc", so
        // "dem" becomes "dem.asc" while "dem.txt" is kept.
        String saveAny0 = fgdDem2BlEsriAscii0Dialog.getSaveAny();
        if (saveAny0 != null && saveAny0.length() > 0) {
            if (StringUtil.hasExtension(saveAny0) == false) {
                saveAny0 += ".asc";
            }

            boolean isSaveTypeCorner0 = fgdDem2BlEsriAscii0Dialog.isSaveTypeCorner();

            File fileSave0 = new File(saveAny0);
            // Only pitchB is passed as the cell size. A true corner flag places the origin at the
            // lower-left corner of the lower-left cell, otherwise at that cell's center.
            new TXTEsriAsciiPointWriter().processSaveBl0(pitchB, point3s2, isSaveTypeCorner0, fileSave0, landReport);
        }
    }

}
