/*
 * Reads every point file of one chosen extension from a folder, builds an XY grid from all their
 * points, optionally smooths it, computes flow directions, and traces a flowing-down polyline from
 * a start point set in the dialog. The traced line is then written to DXF and/or KML. process01
 * and process02 read all their settings from the dialog that processDialog creates, so
 * processDialog has to have run first. process00 hands off to process01, which checks the folder
 * and selects files, then passes the file array to process02 for the grid and polyline work. Every
 * failed check returns early, so nothing is saved.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * DEM(グリッド)から流下ポリラインを作成するクラス
 */
public class DEMToFlowingDownPolyline0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    // Constants =============================================================

    private static final String MENU_NAME = "DEM(グリッド)から流下ポリライン";

    private static final double HSV_HUE_MIN = 60;
    private static final double HSV_HUE_MAX = 360;

    // Static Member variables ===============================================

    // Member variables ======================================================

    /** ダイアログ */
    private DEMToFlowingDownPolyline0Dialog demToFlowingDownPolyline0Dialog;

    // Constructors ==========================================================

    /**
     * コンストラクタ
     * 
     */
    public DEMToFlowingDownPolyline0Action(boolean hasLicense, AppMediator appMediator) {
        // The license flag is kept in a field so that processDialog can upgrade it later.
        super(MENU_NAME, appMediator);
        this.hasLicense = hasLicense;
        this.appMediator = appMediator;
    }

    // Public methods ========================================================

    // Private methods =======================================================

    /** ダイアログを処理する */
    @Override
    public boolean processDialog() {
        // Without a license, AppOpt is checked again on every dialog open. Once the check
        // succeeds, the flag stays true and later opens skip it. Otherwise a warning is shown and
        // processing still goes on.
        if (!this.hasLicense) {
            if (AppOpt.isLicenseOK()) {
                this.hasLicense = true;
            } else {
                this.hasLicense = false;
                this.appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータしか保存しません");
            }
        }

        LandFrame landFrame = this.appMediator.getLandFrame();

        // The dialog is built, packed and centred only once and then reused. Later opens only
        // re-initialize it, so its position is not reset.
        if (demToFlowingDownPolyline0Dialog == null) {
            demToFlowingDownPolyline0Dialog = new DEMToFlowingDownPolyline0Dialog(MENU_NAME, appMediator);
            demToFlowingDownPolyline0Dialog.initialize();
            demToFlowingDownPolyline0Dialog.pack();
            demToFlowingDownPolyline0Dialog.setLocationToCenter(landFrame);
        } else {
            demToFlowingDownPolyline0Dialog.initialize();
        }

        // ダイアログを表示
        demToFlowingDownPolyline0Dialog.setVisible(true);

        // A dialog closed without OK returns false, and no settings are acted on.
        if (!demToFlowingDownPolyline0Dialog.isOK()) {
            // OKでないなら終わる
            return false;
        }

        return true;
    }

    /**
     * 処理する
     * 
     * @param check
     *            勾配などの情報
     * @param resultInfo
     *            pointsに対する処理結果情報
     * @param rect3d
     *            pointsの範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo check, CheckInfo resultInfo, Rect3d rect3d) {
        // Returns true even when process01 stops early. Its failures show up only as warning
        // dialogs or report lines.
        this.process01(check, resultInfo, rect3d);
        return true;
    }

    /** 処理する */
    public void process01(CheckInfo check, CheckInfo resultInfo, Rect3d rect3d) {

        String folderOpenPoint = this.demToFlowingDownPolyline0Dialog.getFolderOpenPoint();

        // The checks run in order: empty path, missing path, not a directory, no entries. Each one
        // shows its own warning and stops.
        if (folderOpenPoint == null || folderOpenPoint.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }

        File folder = new File(folderOpenPoint);
        if (!folder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]がありません");
            return;
        }

        if (!folder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]はフォルダではありません");
            return;
        }

        // listFiles returns null when the folder cannot be listed. Null is treated the same as an
        // empty listing.
        File[] allFile = folder.listFiles();
        if (allFile == null || allFile.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]にファイルがありません");
            return;
        }

        // ////////////////////////////////////////////////////////////////
        // 保存するファイル名

        String logFile = null;
        String approximateFile = null;
        // Only the DXF path comes from the dialog. A null or empty value leaves fileDxf null, and
        // the DXF step is then skipped.
        String saveDxf = this.demToFlowingDownPolyline0Dialog.getSaveDxf();

        File fileLog = null;
        if (logFile != null && logFile.length() > 0) {
            fileLog = new File(logFile);
        }
        File fileApproximate = null;
        if (approximateFile != null && approximateFile.length() > 0) {
            fileApproximate = new File(approximateFile);
        }
        File fileDxf = null;
        if (saveDxf != null && saveDxf.length() > 0) {
            fileDxf = new File(saveDxf);
        }

        // ////////////////////////////////////////////////////////////////

        // 拡張子
        String extension = "sim";

        // These are separate ifs, so when several formats are set, the last true one wins (xyz
        // over txt over csv over sim). When none is set, sim is kept.
        if (this.demToFlowingDownPolyline0Dialog.isFormatSim()) {
            extension = "sim";
        }
        if (this.demToFlowingDownPolyline0Dialog.isFormatCsv()) {
            extension = "csv";
        }
        if (this.demToFlowingDownPolyline0Dialog.isFormatTxt()) {
            extension = "txt";
        }
        if (this.demToFlowingDownPolyline0Dialog.isFormatXyz()) {
            extension = "xyz";
        }

        // Keeps only the entries whose name matches the extension; with csv, a.csv is kept and
        // a.txt is dropped.
        ArrayList alExt = new ArrayList(allFile.length);
        for (int i = 0; i < allFile.length; i++) {
            if (StringUtil.isSameExtension(allFile[i].getName(), extension)) {
                alExt.add(allFile[i]);
            }
        }

        if (alExt.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]には拡張子" + extension + "のファイルがありません");
            return;
        }

        // Copies the untyped list into a File array for process02.
        Object[] oa = alExt.toArray();
        File[] fileExt = new File[oa.length];
        System.arraycopy(oa, 0, fileExt, 0, oa.length);

        this.process02(fileExt, fileLog, fileApproximate, fileDxf, check, resultInfo, rect3d);

    }

    /**
     * Reads the selected files, grids and traces the polyline, records the result, and saves it.
     * Only a non-null fileDxf leads to DXF output.
     */
    private void process02(File[] fileExt, File fileLog, File fileApproximate, File fileDxf, CheckInfo check,
                           CheckInfo resultInfo, Rect3d rect3d) {

        // ////////////////////////////////////////////////////////
        // Grid

        this.measureString0 = "ポイントファイルをリード";

        // The reader takes the Y column index before the X column index, so the order here
        // matters.
        int columnIndexXyX = this.demToFlowingDownPolyline0Dialog.getColumnIndexXYX();
        int columnIndexXyY = this.demToFlowingDownPolyline0Dialog.getColumnIndexXYY();
        int columnIndexXyZ = this.demToFlowingDownPolyline0Dialog.getColumnIndexXYZ();
        double initialIntervalXy = this.demToFlowingDownPolyline0Dialog.getGridSize();

        // All selected files are read in one call into a single point array, using the grid size
        // and header row count from the dialog. A null result ends processing.
        Point3s[] pointArray = TXTReadPointUtil.readPointFile0(fileExt, columnIndexXyY, columnIndexXyX, columnIndexXyZ,
                                                               true, initialIntervalXy,
                                                               this.demToFlowingDownPolyline0Dialog.getHeaderRow(),
                                                               this, appMediator, landReport);

        if (pointArray == null) {
            return;
        }

        // The caller's extent grows to cover the points before the start-point check, so it is
        // updated even if a later step stops.
        rect3d.expand(pointArray);

        Chk.wrt("DEMToFlowingDownPolyline0Action::process3 point3d.length=" + pointArray.length);

        // ////////////////////////////////////////////////////////////////////////////
        // 点群の範囲をチェックする
        Rect3d rect3dPoint3d = new Rect3d();
        // A separate extent for these points alone, used only to test the start point.
        rect3dPoint3d.expand(pointArray);

        Point2d point2dStart = this.demToFlowingDownPolyline0Dialog.getStartingPoint();

        // The start point must lie inside the points' XY extent. For example, with points spanning
        // x 0 to 100, a start at x 150 logs a warning and stops.
        if (!rect3dPoint3d.isInside(point2dStart.x, point2dStart.y)) {
            String information = "流下の開始点のXY座標が、ポイントファイルの範囲外です";
            this.landReport.report(Reportable.WARNING, information);
            return;
        }

        // ////////////////////////////////////////////////////////////////////////////
        // グリッドを作成する

        RectGridXY rectGridXY = RectGridXY.createRectGridXY((Point3d[]) pointArray, initialIntervalXy);

        // A null grid stops processing, with only a debug line written.
        if (rectGridXY == null) {
            Chk.wrt("DEMToFlowingDownPolyline0Action::process3 null rectGridXY");
            return;
        }

        Chk.wrt("DEMToFlowingDownPolyline0Action::process3 ok " + pointArray.length);

        // Drops the reference to the point array and asks for garbage collection, so the memory
        // the points used can be reclaimed before grid processing.
        int pointArrayLength = pointArray.length;
        pointArray = null;

        System.gc();

        // ////////////////////////////////////////////////////////
        // 平滑化および穴埋め処理を行う xy

        if (this.demToFlowingDownPolyline0Dialog.isFiltering3x3()) {

            // The else-if chain applies at most one filter: 3x3 is chosen before 5x5, and 5x5
            // before 7x7. When none is selected, the grid is left unfiltered.
            rectGridXY.processFiltering(3);

        } else if (this.demToFlowingDownPolyline0Dialog.isFiltering5x5()) {

            rectGridXY.processFiltering(5);

        } else if (this.demToFlowingDownPolyline0Dialog.isFiltering7x7()) {

            rectGridXY.processFiltering(7);
        }
        // ////////////////////////////////////////////////////////
        // 流下方向を計算する

        this.measureString0 = "グリッドから流下方向を計算";

        // Flow directions are computed over the whole grid before the polyline is traced from it.
        rectGridXY.processFlowingDown0(true, true, false, 0, 0, null, check, this);

        // ////////////////////////////////////////////////////////
        // ↑でとっておいたポリライン始点付近のindexを求める

        int indexStartX = rectGridXY.getIndexX(point2dStart.x);
        // Converts the start coordinates into grid column and row indexes, which are used as the
        // trace origin.
        int indexStartY = rectGridXY.getIndexY(point2dStart.y);

        Chk.wrt("DEMToFlowingDownPolyline0Action::process3 indexStartX = " + indexStartX);
        Chk.wrt("DEMToFlowingDownPolyline0Action::process3 indexStartY = " + indexStartY);

        // /////////////////////////
        // ポリラインを作成する

        Polyline3d polyline3d = rectGridXY.getFlowingDownPolyline(indexStartX, indexStartY);

        // A null result or fewer than two vertices gives no drawable line. Both cases log an error
        // and stop without saving.
        if (polyline3d == null) {
            ErrorLog.println("DEMToFlowingDownPolyline0Action::process3 null polyline3d");
            return;
        }

        if (polyline3d.size() < 2) {
            ErrorLog.println("DEMToFlowingDownPolyline0Action::process3 polyline3d.size = " + polyline3d.size());
            return;
        }

        // ////////////////////////////////////////////////////////////
        // 近似をする

        if (this.demToFlowingDownPolyline0Dialog.isApproximatePolyline()) {

            // 近似トレランスを取得する
            double dApproximate = this.demToFlowingDownPolyline0Dialog.getApproximateDistance();

            // 近似前のポリラインをクローンする
            Polyline3d polyline3dBeforeApproximate = (Polyline3d) polyline3d.clone();

            // 始点の画像座標を求める
            Point3d pointStart = polyline3dBeforeApproximate.getFirstPoint();

            // 画像に出力する
            this.consecutiveChecked++;
            // The copy made before approximate2D goes into check, so it keeps every vertex while
            // polyline3d is simplified in place.
            check.addInfo(this.consecutiveConfirm, "流下のポリライン(近似前） 点数=" + polyline3dBeforeApproximate.size(),
                          polyline3dBeforeApproximate, pointStart, polyline3dBeforeApproximate);

            // ////////////////////////////////////////////////////////////
            // 近似する

            int count0 = polyline3d.size();

            // 近似する
            polyline3d.approximate2D(dApproximate);

            // The sizes before and after show the effect of the tolerance, for example 120 -> 35
            // vertices.
            int count1 = polyline3d.size();

            String report = "流下のポリラインの近似　頂点数 = " + count0 + " -> " + count1;
            this.landReport.report(Reportable.REPORT, report);
        }

        // ////////////////////////////////////////////////////////////////////////////
        // 始点の画像座標を求める

        Polyline3d polyline3dProcessed = (Polyline3d) polyline3d.clone();

        // A clone is stored in resultInfo, so the reversal below changes only the line that is
        // saved, not the one displayed.
        Point3d pointStart = polyline3dProcessed.getFirstPoint();

        // ////////////////////////////////////////////////////////////////////////////
        // 画像に出力する

        this.consecutiveConfirm++;
        // The counter is incremented before the entry is added, so each result gets a new number.
        resultInfo.addInfo(this.consecutiveConfirm, "流下のポリライン 点数=" + polyline3dProcessed.size(), polyline3dProcessed,
                           pointStart, polyline3dProcessed);

        // ////////////////////////////////////////////////////////////
        // 上向きの流下ポリラインにする場合

        if (this.demToFlowingDownPolyline0Dialog.isUpwardPolyline()) {

            // The line is reversed only when its first vertex is higher than its last, so the
            // saved line starts at the lower end. For example, first Z 120 and last Z 80 gives a
            // line starting at 80. Equal heights leave it as traced.
            if (polyline3d.getFirstZ() > polyline3d.getLastZ()) {

                // 逆にする
                polyline3d.reverse();
            }
        }

        // ////////////////////////////////////////////////////////////////////////////
        // DXFに出力する

        if (fileDxf != null) {
            // DXF output gets the working polyline, after any simplification and reversal.
            DXFSaveUtil.saveDxfFile(polyline3d, fileDxf, this.landReport);
        }

        // ////////////////////////////////////////////////////////////////////////////
        // KMLに出力する

        String saveKml = this.demToFlowingDownPolyline0Dialog.getSaveKml();

        // KML is written only when a path is given, using the coordinate system number chosen in
        // the dialog.
        if (saveKml != null && saveKml.length() > 0) {

            KMLSaveUtil.saveKmlFile(polyline3d, "流下のポリライン",
                                    this.demToFlowingDownPolyline0Dialog.getCoordSystemNumber(), saveKml,
                                    this.landReport);
        }

    }

}
