/*
 * Updates LEM elevation grids from TIN text files and writes each result as a new LEM file into an
 * output folder. processDialog collects and checks the LEM input, TIN input and output folder.
 * process00 reopens those paths and runs process01, which builds one TriPointTile per TIN file.
 * When a loaded point dataset with a fixed name is present, process01 also builds a PointChecker
 * and a TIN from its points. process02 then visits every cell centre of each LEM sheet and takes
 * its elevation from the first TIN that contains it. If no TIN contains it, it falls back to the
 * point-based TIN, or to a distance-weighted blend toward the nearest point.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Dialog handling, progress fields and landReport come from WelraTroAction.
 */
public class LEMUpdateByTinAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "TINによる更新";

    /**
     * Used both as the search radius for the nearest point and as the distance over which that
     * point's influence drops from full to zero.
     */
    private final static double TOLERANCE_10M = 10.0; // PointCheckerで一番近い点を探す

    private LEMUpdateByTinDialog lemUpdateByTinDialog;

    public LEMUpdateByTinAction(AppMediator appMediator0) {
        super(MENU_NAME, appMediator0);
    }

    /**
     * Returns false on cancel or on any failed check, and true only when both inputs exist and the
     * output path is an existing directory. The inputs may be files or folders.
     */
    public boolean processDialog() {
        if (!AppOpt.isLicenseOK()) {
            appMediator.showWarningDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを改変します");
        }

        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls only re-initialize it.
        if (lemUpdateByTinDialog == null) {
            // Create the dialog.
            lemUpdateByTinDialog = new LEMUpdateByTinDialog(MENU_NAME, appMediator);

            lemUpdateByTinDialog.initialize();

            lemUpdateByTinDialog.pack();
            lemUpdateByTinDialog.setLocationToCenter(landFrame);

        } else {
            lemUpdateByTinDialog.initialize();
        }

        lemUpdateByTinDialog.setVisible(true);
        if (!lemUpdateByTinDialog.isOK()) {
            return false;
        }

        // == OK == check validation
        String strOpenLem = lemUpdateByTinDialog.getOpenLem();
        if (strOpenLem == null || strOpenLem.length() == 0) {
            appMediator.showWarningDialog("LEM入力ファイルが指定されていません");
            return false;
        }
        File fileOpenLem = new File(strOpenLem);
        if (!fileOpenLem.exists()) {
            appMediator.showWarningDialog("ファイル[" + strOpenLem + "]がありません");
            return false;
        }

        String strOpenTin = lemUpdateByTinDialog.getOpenTin();
        if (strOpenTin == null || strOpenTin.length() == 0) {
            appMediator.showWarningDialog("TIN入力ファイルが指定されていません");
            return false;
        }
        File fileOpenTin = new File(strOpenTin);
        if (!fileOpenTin.exists()) {
            appMediator.showWarningDialog("ファイル[" + strOpenTin + "]がありません");
            return false;
        }

        String strSaveLem = lemUpdateByTinDialog.getSaveLem();
        if (strSaveLem == null || strSaveLem.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return false;
        }
        File fileSaveLem = new File(strSaveLem);
        if (!fileSaveLem.exists()) {
            appMediator.showWarningDialog("フォルダ[" + strSaveLem + "]がありません");
            return false;
        }
        if (!fileSaveLem.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + strSaveLem
                    + "]はフォルダではありません");
            return false;
        }

        return true;
    }

    /**
     * Reads the same paths that processDialog checked; new File throws NullPointerException for a
     * null path. Always returns true, and problems are only reported.
     */
    public boolean process00(CheckInfo checkError, CheckInfo checkResult,
            GeoStateEdit undoInfo) {
        File fileOpenLem = new File(lemUpdateByTinDialog.getOpenLem());
        File fileOpenTin = new File(lemUpdateByTinDialog.getOpenTin());
        File fileSaveLem = new File(lemUpdateByTinDialog.getSaveLem());

        process01(fileOpenLem, fileOpenTin, fileSaveLem, checkError, checkResult);

        return true;
    }

    /**
     * Returns quietly when there are no LEM files or no TIN files.
     */
    private void process01(File fileLem0, File fileTin0, File fileSave0,
            CheckInfo checkError, CheckInfo checkResult) {
        Chk.wrt("LEMUpdateByTinAction::process01 start");

        LandFrame landFrame = appMediator.getLandFrame();
        File[] fileLem = LEMFileUtil.listupLemFiles(fileLem0, landReport);
        if (fileLem == null || fileLem.length == 0) {
            Chk.wrt("LEMUpdateByTinAction::process01 null fileLem");
            return;
        }
        File[] fileTin = TXTFileUtil.listupTxtFiles(fileTin0, landReport);
        if (fileTin == null || fileTin.length == 0) {
            Chk.wrt("LEMUpdateByTinAction::process01 null fileTin");
            return;
        }
        // Kept parallel to fileTin: a TIN file that gives no tile leaves a null slot, so indexes
        // still match for the per-TIN counts in process02.
        TriPointTile[] triPointTileArray = new TriPointTile[fileTin.length];
        for (int ii = 0; ii < fileTin.length; ii++) {
            triPointTileArray[ii] = TINTxtReader.createTriPointTile(fileTin[ii],
                    landReport);
            if (triPointTileArray[ii] != null) {
                landReport.report(Reportable.REPORT,
                        fileTin[ii].getAbsolutePath() + " ポリゴン数="
                                + triPointTileArray[ii].size());
            } else {
                landReport.report(Reportable.REPORT,
                        fileTin[ii].getAbsolutePath() + " ポリゴンなし");
            }
        }

        //  1.PointCheckerを造って、
        PointChecker pointChecker = createPointCheckerCec();

        // 2.PointCheckerの点からTriPointTileを作る
        TriPointTile triPointTile = null;
        // The point-based TIN exists only when a PointChecker was built. If both are null,
        // process02 skips its fallback branch.
        if (pointChecker != null) {
            triPointTile = PointCheckerUtil.createTriPointTile(pointChecker,
                    landFrame);
        }

        // Progress counts LEM files. Cancellation is checked after each file, so the current file
        // is still updated and saved.
        measureCountAll = fileLem.length;
        for (int ii = 0; ii < fileLem.length; ii++) {
            measureCountCurrent = ii;
            measureString0 = "" + (ii + 1) + " / " + fileLem.length + " "
                    + fileLem[ii].getName();

            fileLem[ii].getName();

            // process02 searches all TIN files itself
            process02(fileLem[ii], fileTin, triPointTileArray, pointChecker,
                    triPointTile, fileSave0, checkError, checkResult);

            if (measureCanceled) {
                return;
            }
        }
    }

    private void process02(File fileLem0, File[] fileTin,
            TriPointTile[] triPointTileArray, PointChecker pointChecker,
            TriPointTile triPointTile, File fileSave0, CheckInfo checkError,
            CheckInfo checkResult) {
        // A null grid means the file could not be read; it is skipped without saving.
        RectGridXY rectGridXY = LEMReadUtil.readLemFileToRectGridXY(fileLem0,
                true /* nowAltitude */
                , true // executeInteger
                , true // executeCorrect
                , 0.0, 0.0, landReport);
        if (rectGridXY == null) {
            return;
        }
        double gridSpace = LEMFileUtil.getGridSize(fileLem0);
        double halfGS = gridSpace / 2.0;

        Rect2d rect2D0 = LEMFileUtil.getSheetRect(fileLem0, landReport);
        String strSheetName = LEMFileUtil.getSheetName(fileLem0);

        // One point is reused for every search. The code reads its z after getElevationOnTin or
        // getAltitudeJust returns true, so it relies on those calls to fill z.
        Point3d pointForSearch3D = new Point3d();

        // Counts the cells each TIN updated, indexed like triPointTileArray and fileTin.
        int[] pointCountChanged = new int[triPointTileArray.length];

        ArrayList checkAfterTinSearch = new ArrayList(1000); // TIN検索で抜け
        // Walks cell centres from half a step inside the sheet. For example, with minX 1000 and
        // gridSpace 5, x runs 1002.5, 1007.5 and so on while below maxX.
        for (double ppx = rect2D0.minX + halfGS; ppx < rect2D0.maxX; ppx += gridSpace) {
            for (double ppy = rect2D0.minY + halfGS; ppy < rect2D0.maxY; ppy += gridSpace) {
                pointForSearch3D.x = ppx;
                pointForSearch3D.y = ppy;
                boolean catched = false;
                // 1.接頭辞などでTINを絞り込まない search in all tins
                for (int jj = 0; jj < triPointTileArray.length; jj++) {
                    // TIN files without a tile are skipped. The first tile that contains the point
                    // wins because of the break, so earlier TIN files take precedence where they
                    // overlap.
                    if (triPointTileArray[jj] == null) {
                        continue; // for jj
                    }
                    // 2.はみ出しが無いかTinPolygonを調べて置いて、どこにあるか教える
                    boolean inTin = triPointTileArray[jj]
                            .getElevationOnTin(pointForSearch3D);
                    if (inTin) {
                        // 3.有ったら、rectGridXYに書き込み、ctr
                        rectGridXY.addPoint(pointForSearch3D.x, pointForSearch3D.y,
                                pointForSearch3D.z, null);
                        pointCountChanged[jj]++;
                        catched = true;
                        break; // for jj
                    }
                }
                // TIN検索で抜けた点
                if (!catched && pointChecker != null && triPointTile != null) {
                    // The fallback only changes cells that already hold an elevation in the grid;
                    // other cells are left as they are.
                    boolean exist = rectGridXY.getAltitudeJust(pointForSearch3D);
                    if (!exist) {
                        continue;
                    }
                    // Inside the point-based TIN, its interpolated elevation replaces the grid
                    // value.
                    boolean inTin = triPointTile.getElevationOnTin(pointForSearch3D);
                    if (inTin) {
                        rectGridXY.addPoint(pointForSearch3D.x, pointForSearch3D.y,
                                pointForSearch3D.z, null);
                    } // 近似計算する
                    else {
                        // Looks for the nearest reference point within 10 m in plan only.
                        Point3s nearPoint3d = pointChecker.searchNearPoint2D(
                                pointForSearch3D.x, pointForSearch3D.y,
                                TOLERANCE_10M, null); // 標高は区別しない
                        if (nearPoint3d != null) {
                            double difX = nearPoint3d.x - pointForSearch3D.x;
                            double difY = nearPoint3d.y - pointForSearch3D.y;
                            double difZ = nearPoint3d.z - pointForSearch3D.z;
                            // 0>=@>=1
                            double distance01 = Math.sqrt(difX * difX + difY * difY)
                                    / TOLERANCE_10M;
                            if (distance01 < 0) {
                                distance01 = 0.0;
                            }
                            if (distance01 > 1.0) {
                                distance01 = 1.0;
                            }
                            double near01 = 1.0 - distance01;
                            double addZ = difZ * near01;
                            double z1 = pointForSearch3D.z + addZ;
                            rectGridXY.addPoint(pointForSearch3D.x, pointForSearch3D.y,
                                    z1, null);
                        }
                    }
                }
            }
        }

        // Reports one count per TIN file for this LEM sheet. Fallback updates are not included in
        // these counts.
        for (int ii = 0; ii < fileTin.length; ii++) {
            landReport.report(Reportable.REPORT,
                    fileLem0.getName() + " 標高を更新した点数="
                            + pointCountChanged[ii] + " ←　"
                            + fileTin[ii].getName());
        }

        // Saved into the output folder, with the survey and modify dates from the dialog.
        LEMSaveUtil.saveLem0(strSheetName, rect2D0
                , gridSpace, lemUpdateByTinDialog.getSurveyDate()
                , lemUpdateByTinDialog.getModifyDate()
                , null, null, null, rectGridXY, true
                , null, null, 0.0, fileSave0, appMediator.getLandReport());

        appMediator.showReportLastRow();
    }

    // PointChecker
    private PointChecker createPointCheckerCec() {
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            Chk.wrt("LEMUpdateByTinAction::createPointCheckerCec null shpData0");
            return null;
        }

        SHPData shpData = null; // 地形変更等20131227_damu.csv

        for (int ii = 0; ii < shpDataArray.length; ii++) {
            String name0 = shpDataArray[ii].getFileName();
            Chk.wrt("LEMUpdateByTinAction::createPointCheckerCec ii=" + ii + " "
                    + shpDataArray[ii].getFileName());
            if (name0.compareTo("地形変更等20131227_damu.csv") == 0) {
                landReport
                        .report(
                                Reportable.GOODNEWS,
                                "特殊処理・・・「地形変更等20131227_damu.csv」のポイントを参照します");
                landReport.report(Reportable.GOODNEWS,
                        "特殊処理・・・LEMUpdateByTinAction.createPointCheckerCec");
                shpData = shpDataArray[ii];
                break; // このファイルだけが参照される
            }
        }
        if (shpData == null) {
            Chk.wrt("LEMUpdateByTinAction::createPointCheckerCec null shpData1");
            return null;
        }

        // bbox は　PointChecker のコンストラクタに入れる
        Rect3d bbox3d = shpData.getBoundingBox();
        Rect2d bbox2d = new Rect2d();
        bbox2d.expand(bbox3d);

        SHPPoint[] shpPoint = shpData.getPointArray();
        if (shpPoint == null) {
            Chk.wrt("LEMUpdateByTinAction::createPointCheckerCec null shpPoint");
            return null;
        }
        Chk.wrt("LEMUpdateByTinAction::createPointChecker shpPoint.length="
                + shpPoint.length);
        landReport.report(Reportable.GOODNEWS, "特殊処理・・・ポイント数="
                + shpPoint.length);

        // Sized to the point count. Each point is added with its SHPPoint attached, so the search
        // can return it.
        PointChecker pointChecker = new PointChecker(bbox2d, shpPoint.length);
        for (int ii = 0; ii < shpPoint.length; ii++) {
            pointChecker.addPoint(shpPoint[ii].getCoordX(), shpPoint[ii].getCoordY(),
                    shpPoint[ii].getCoordZ(), shpPoint[ii], false);
        }

        Chk.wrt("LEMUpdateByTinAction::createPointCheckerCec OK return pointChecker");
        return pointChecker;
    }
}
