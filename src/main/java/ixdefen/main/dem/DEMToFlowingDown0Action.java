/*
 * Runs a menu action that reads DEM point files from a folder chosen in a dialog, lays the points
 * on a regular XY grid and counts how much flow passes down through each cell. It can save that
 * count as a hue image and a grayscale image, and it turns the flow segments above a cell-count
 * threshold into polylines that are listed and can be saved to DXF. Each polyline is then cut into
 * cross sections, and each section may give a short valley line. processDialog must run first,
 * because it creates the dialog that every later step reads; process00 then drives process01,
 * process02, process03 and process04 in turn. The inherited consecutiveChecked and
 * consecutiveConfirm counters number the entries added to checkInfo and confirmInfo.
 */
package ixdefen.main.dem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DEM(グリッド)から流下方向
 * ・DEMの点データから流下方向のポリライン、断面、谷線を作成する。
 */
public class DEMToFlowingDown0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    static final private String MENU_NAME_DEM_TO_FLOWING_DOWN = "DEM(グリッド)から流下方向";

    /**  HSVのHueの最小値 */
    static final private double HSV_HUE_MIN = 60;

    /**  HSVのHueの最大値（一周）*/
    static final private double HSV_HUE_MAX = 360 + 60;

    /** 分割数 */
    static final private int COUNT_SIDE = 10;

    /**
     * Created lazily by processDialog and reused on later runs; the process methods read every
     * setting from it, so they need processDialog to have run first.
     */
    private DEMToFlowingDown0Dialog demToFlowingDown0Dialog = null;

    /**
     * コンストラクタ
     */
    public DEMToFlowingDown0Action(AppMediator appMediator) {
        super(MENU_NAME_DEM_TO_FLOWING_DOWN, appMediator);
        this.appMediator = appMediator;
    }

    /**
     * ライセンスを確認してダイアログを表示する。
     */
    @Override
    public boolean processDialog() {
        // The outcome is kept in hasLicense, which saveDxf1 later passes to the DXF writer.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        } else {
            hasLicense = false;
            appMediator.showWarningDialog(
                "DEM(グリッド)から流下方向",
                "ライセンスが設定されていないので一部のデータしか保存しません");
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // Only the first call packs and centres the dialog; later calls just re-initialize the
        // existing one, so its position is kept.
        if (demToFlowingDown0Dialog == null) {
            demToFlowingDown0Dialog = new DEMToFlowingDown0Dialog(MENU_NAME_DEM_TO_FLOWING_DOWN, appMediator);
            demToFlowingDown0Dialog.initialize();
            demToFlowingDown0Dialog.pack();
            demToFlowingDown0Dialog.setLocationToCenter(landFrame);
        } else {
            demToFlowingDown0Dialog.initialize();
        }
        demToFlowingDown0Dialog.setVisible(true);
        // Returns false when the dialog is closed without OK, so the caller does not go on to
        // process00.
        if (!demToFlowingDown0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * 処理を行う。
     * ・process01()を呼び出す。
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        // Returns true even when process01 stops early on a warning; failures show up only as
        // dialogs or report lines.
        process01(checkInfo, confirmInfo, rect3d);
        return true;
    }

    /**
     * 処理をする。
     * ・ダイアログから入力したフォルダ名のデータを読み込む。
     * ・process02()を呼び出す。
     */
    public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
        String folderOpen = demToFlowingDown0Dialog.getFolderOpenPoint();
        // Every check below shows a warning and ends the run without reading anything.
        if (folderOpen == null || folderOpen.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }
        File folder = new File(folderOpen);
        if (!folder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpen + "]がありません");
            return;
        }
        if (!folder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpen + "]はフォルダではありません");
            return;
        }
        File[] file = folder.listFiles();
        if (file == null || file.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderOpen + "]にファイルがありません");
            return;
        }
        // 保存名
        String saveName0 = demToFlowingDown0Dialog.getSaveJpg0();
        String saveName1 = demToFlowingDown0Dialog.getSaveJpg1();
        String saveName2 = demToFlowingDown0Dialog.getSaveDxf0();

        // A null or empty name turns into a null File, which tells process02 to skip that output.
        File saveFile0 = (saveName0 != null && saveName0.length() > 0) ? new File(saveName0) : null;
        File saveFile1 = (saveName1 != null && saveName1.length() > 0) ? new File(saveName1) : null;
        File saveFile2 = (saveName2 != null && saveName2.length() > 0) ? new File(saveName2) : null;

        // 読み込むファイルの拡張子
        String extension = "sim";
        // The checks run in order and none of them stops the others, so if several formats were
        // set the last true one wins (xyz over txt over csv over sim); "sim" is used when none is
        // set.
        if (demToFlowingDown0Dialog.isFormatSim()) {
            extension = "sim";
        }
        if (demToFlowingDown0Dialog.isFormatCsv()) {
            extension = "csv";
        }
        if (demToFlowingDown0Dialog.isFormatTxt()) {
            extension = "txt";
        }
        if (demToFlowingDown0Dialog.isFormatXyz()) {
            extension = "xyz";
        }
        List<File> listIn = new ArrayList<File>(file.length);
        for (int i = 0; i < file.length; i++) {
            if (StringUtil.isSameExtension(file[i].getName(), extension)) {
                listIn.add(file[i]);
            }
        }
        if (listIn.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpen + "]には拡張子" + extension + "のファイルがありません");
            return;
        }
        // ファイルリスト
        Object[] list = listIn.toArray();
        File[] fileArray = new File[list.length];
        System.arraycopy(list, 0, fileArray, 0, list.length);
        // This value is only reported here; process02 reads the same setting again as its
        // threshold.
        int size = demToFlowingDown0Dialog.getGridCountMin();
        landReport.report(Reportable.REPORT, "流域のグリッドの最小数 = " + size);
        process02(fileArray, saveFile0, saveFile1, saveFile2, checkInfo, confirmInfo, rect3d);
    }

    /**
     * ・点データからRectGridXYを求める。
     * ・ダイアログの数字を用いて、流下方向のポリラインを検出する。
     */
    private void process02(
        File[] file,
        File saveFile0,
        File saveFile1,
        File saveFile2,
        CheckInfo checkInfo,
        CheckInfo confirmInfo,
        Rect3d rect3d) {
        int columnIndexX = demToFlowingDown0Dialog.getColumnIndexXYX();
        int columnIndexY = demToFlowingDown0Dialog.getColumnIndexXYY();
        int columnIndexZ = demToFlowingDown0Dialog.getColumnIndexXYZ();
        double gridDistance = demToFlowingDown0Dialog.getGridSize();
        boolean squareCell = true;
        // The header flag becomes a skip count of 1 or 0 lines, and gridDistance is passed to the
        // reader as well as to the grid builder below.
        Point3s[] point3s =
            TXTReadPointUtil.readPointFile0(
                file,
                columnIndexY,
                columnIndexX,
                columnIndexZ,
                true,
                gridDistance,
                demToFlowingDown0Dialog.hasHeader() ? 1 : 0,
                this,
                appMediator,
                landReport);
        if (point3s == null) {
            return;
        }
        // Widens the caller's extent so that it covers every point that was read.
        rect3d.expand(point3s);
        Chk.wrt("DEMToFlowingDown0Action::process3 point3d.length=" + point3s.length);
        RectGridXY rectGridXY = RectGridXY.createRectGridXY((Point3d[]) point3s, gridDistance);
        if (rectGridXY == null) {
            Chk.wrt("DEMToFlowingDown0Action::process3 null rectGridXY");
            return;
        }
        Chk.wrt("DEMToFlowingDown0Action::process3 ok " + point3s.length);

        // 流下方向を求める。
        rectGridXY.processFlowingDown0(squareCell, true, false, 0, 0, null, checkInfo, this);
        // The per-cell counts feed both images; their indices are [x column][y row] with row 0 at
        // the low-Y side, as the image code shows.
        int[][] flowingCount = rectGridXY.getFlowingDownCounter();
        if (saveFile0 != null) {
            this.saveJpgHue(rectGridXY, flowingCount, saveFile0);
        }
        if (saveFile1 != null) {
            this.saveJpgBlack(rectGridXY, flowingCount, saveFile1);
        }
        Rect2d rect2d = new Rect2d();
        rect2d.expand(point3s);
        NetWork rectNetwork = new NetWork(rect2d, point3s.length);
        // 流下のセグメントを得る
        int threshold = demToFlowingDown0Dialog.getGridCountMin();
        // Adds each flow segment that meets the threshold to rectNetwork; a result of zero or less
        // means no such segment, and the run ends with a warning.
        int size = rectGridXY.processFlowingDownSegment(threshold, rectNetwork);
        Chk.wrt("DEMToFlowingDown0Action::process3 size=" + size);
        if (size <= 0) {
            landReport.report(
                Reportable.WARNING,
                "ダイアログで指定された流域のグリッドの最小数="
                    + threshold
                    + "以上の流下はありません");
            return;
        }
        NetPath[] netPath = rectNetwork.getNetPath();
        if (netPath == null) {
            ErrorLog.println("DEMToFlowingDown0Action::process3 null netPath");
            return;
        }
        Chk.wrt("DEMToFlowingDown0Action::process3 netPath.length = " + netPath.length);
        landReport.report(
            Reportable.REPORT,
            "ダイアログで指定された流域のグリッドの最小数="
                + threshold
                + "に該当するポリライン数="
                + netPath.length);

        Polyline3d[] polyline3d = new Polyline3d[netPath.length];
        for (int i = 0; i < netPath.length; i++) {
            polyline3d[i] = netPath[i].createPolyline3d();
        }
        // After this loop every polyline starts at its higher end (first Z >= last Z); the DXF
        // export and the section loop both rely on this.
        for (int i = 0; i < polyline3d.length; i++) {
            if (polyline3d[i].getFirstZ() < polyline3d[i].getLastZ()) {
                polyline3d[i].reverse();
            }
        }
        for (int i = 0; i < polyline3d.length; i++) {
            // Each entry gets its own clone, so the polylines registered with checkInfo are not
            // shared with the array that is later reversed and exported.
            Polyline3d pline3d = (Polyline3d)polyline3d[i].clone();
            Point3d point3d = pline3d.getFirstPoint();
            consecutiveChecked++;
            checkInfo.addInfo(
                consecutiveChecked,
                "流下方向のポリライン"
                + " 点数=" + pline3d.size()
                + " 長さ=" +  Fmt.fmt(pline3d.getLength2D(), 1),
                pline3d,
                point3d,
                pline3d);
        }
        if (saveFile2 != null) {
            this.saveDxf0(polyline3d, saveFile2);
        }
        // 断面を検出する
        for (int i = 0; i < polyline3d.length; i++) {
            // The clone is reversed whenever its ends differ, so process03 walks each polyline
            // from its low end upward; if both ends have the same Z the polyline keeps its
            // direction.
            Polyline3d pline3d = (Polyline3d)polyline3d[i].clone();
            double z0 = pline3d.getFirstZ();
            double z1 = pline3d.getLastZ();
            if (z1 < z0) {
                pline3d.reverse();
            }
            this.process03(pline3d, rectGridXY, checkInfo, confirmInfo);
        }
    }

    /**
     * 流下方向のポリラインの各区間について断面を検出する。
     */
    private void process03(Polyline3d polyline3d, RectGridXY rectGridXY, CheckInfo checkInfo, CheckInfo confirmInfo) {
        int size = polyline3d.size();
        double[] x = polyline3d.getX();
        double[] y = polyline3d.getY();
        int i0 = 0;
        // i0 always trails i1 by one, so each pair of neighbouring vertices defines one section
        // line; a polyline with n points gives n-1 attempts, and COUNT_SIDE sets how finely
        // processSection0 samples each one.
        for (int i1 = 1; i1 < size; i1++) {
            double x0 = x[i0];
            double y0 = y[i0];
            double x1 = x[i1];
            double y1 = y[i1];
            Polyline3d polyline = rectGridXY.processSection0(x0, y0, x1, y1, COUNT_SIDE);
            // Sections with fewer than two points are dropped and are never passed to process04.
            if (polyline != null && polyline.size() >= 2) {
                Point3d point3d = polyline.getMiddlePoint2D();
                consecutiveChecked++;
                checkInfo.addInfo(
                    consecutiveChecked,
                    "断面",
                    polyline,
                    point3d,
                    polyline);
                // 断面から谷線を得る
                this.process04(polyline, confirmInfo);
            }
            i0++;
        }
    }

    /**
     * 断面から谷線を得る
     *  ・断面の最小Zから断面の深さだけ上がった水平面を求める。
     *  ・断面を([最小点からの距離], [Z])の二次元に写像して、水平線との交点から谷の幅を求める。
     *  ・幅がダイアログの断面幅以下の場合、最小Zから左右に水平面との交点を求め、その間を谷線とする。
     */
    private void process04(Polyline3d polyline3d, CheckInfo confirmInfo) {
        int size = polyline3d.size();
        // Needs at least five samples; a shorter section is not treated as having a valley.
        if (size < 5) {
            return;
        }
        double[] x = polyline3d.getX();
        double[] y = polyline3d.getY();
        double[] z = polyline3d.getZ();
        int k0 = 0;
        double z0 = z[0];
        // Strict < keeps the first of several equal minima as the valley bottom k0.
        for (int j = 1; j < size; j++) {
            if (z[j] < z0) {
                z0 = z[j];
                k0 = j;
            }
        }
        // A bottom at either end is not bounded on both sides, so no width can be measured.
        if (k0 == 0 || k0 == size - 1) {
            // 最小値が断面の両端にある場合
            return;
        }
        double[] distance = new double[size];
        // Maps each sample to a signed horizontal distance from the bottom, negative on the first
        // side; for samples at x = 0..4 with k0 = 2 the distances are -2, -1, 0, 1, 2.
        for (int j = 0; j < size; j++) {
            double dx = x[j] - x[k0];
            double dy = y[j] - y[k0];
            double d = Math.sqrt(dx * dx + dy * dy);
            if (j < k0) {
                distance[j] = -d;
            } else {
                distance[j] = d;
            }
        }
        double dSectionHeight = demToFlowingDown0Dialog.getSectionDepth();
        double xW0 = Double.NEGATIVE_INFINITY;
        int k00 = k0;
        // Each step tests the profile segment (k00, j), whose ends are neighbours, against the
        // horizontal line at depth dSectionHeight above the bottom; there is no break, so xW0 ends
        // up holding the last crossing found, which is the outermost one. Example: bottom z0 = 10,
        // depth 1, samples (-1, 10.5) and (-2, 12) cross z = 11 one third of the way along, at
        // -1.333.
        for (int j = k0 - 1; j >= 0; j--) {
            // x0,z0, x1,z1 で水平線との交点を求める
            if (Geom2d.getIntersection(
                distance[k0], z0 + dSectionHeight,
                distance[0], z0 + dSectionHeight,
                distance[k00], z[k00],
                distance[j], z[j])) {
                xW0 = Geom2d.intersectionX;
            }
            k00--;
        }
        if (xW0 == Double.NEGATIVE_INFINITY) {
            return;
        }
        double xW1 = Double.NEGATIVE_INFINITY;
        int k01 = k0;
        // Mirrors the left scan on the far side; again the outermost crossing is the one kept in
        // xW1.
        for (int j = k0 + 1; j < size; j++) {
            // x0,z0, x1,z1 で水平線との交点を求める
            if (Geom2d.getIntersection(
                distance[k0], z0 + dSectionHeight,
                distance[size - 1], z0 + dSectionHeight,
                distance[k01], z[k01],
                distance[j], z[j])) {
                xW1 = Geom2d.intersectionX;
            }
            k01++;
        }
        if (xW1 == Double.NEGATIVE_INFINITY) {
            return;
        }
        if (Geom2d.isSame(xW0, xW1)) {
            return;
        }
        // xW0 is negative and xW1 positive, so their difference is the valley width at the chosen
        // depth; anything wider than the dialog's section width is rejected.
        if (xW1 - xW0 > demToFlowingDown0Dialog.getSectionWidth()) {
            return;
        }
        Chk.wrt("DEMToFlowingDown0Action::process04 valley width = " + (xW1 - xW0));
        // Defines the horizontal plane z = z[k0] + depth; its coefficients are copied out right
        // away because Geom3d returns them through static fields.
        Geom3d.getPlaneParameter(x[k0], y[k0], z[k0] + dSectionHeight, 0, 0, 1);
        double a0 = Geom3d.parameterA;
        double b0 = Geom3d.parameterB;
        double c0 = Geom3d.parameterC;
        double d0 = Geom3d.parameterD;
        // x[k0],y[k0],z[k0] より左右で平面との交点を求める。
        Point3d point0 = null;
        int k02 = k0;
        // Unlike the 2D scans, this loop stops at the first crossing, so point0 is the innermost
        // point where the actual 3D section rises to the plane.
        for (int j = k0 - 1; j >= 0; j--) {
            // x[k02],y[k02],z[k02],x[j],y[j],z[j] で平面との交点を求める
            if (Geom3d.getSegmentPlaneIntersection(
                x[k02],
                y[k02],
                z[k02],
                x[j],
                y[j],
                z[j],
                a0,
                b0,
                c0,
                d0)) {
                point0 = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
                break;
            }
            k02--;
        }
        if (point0 == null) {
            ErrorLog.println("DEMToFlowingDown0Action::process04 fail segment plane intesection");
            return;
        }

        Point3d point1 = null;
        int k03 = k0;
        for (int j = k0 + 1; j < size; j++) {
            // x[k03],y[k03],z[k03],x[j],y[j],z[j] で平面との交点を求める
            if (Geom3d.getSegmentPlaneIntersection(
                x[k03],
                y[k03],
                z[k03],
                x[j],
                y[j],
                z[j],
                a0,
                b0,
                c0,
                d0)) {
                point1 = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
                break;
            }
            k03++;
        }
        if (point1 == null) {
            ErrorLog.println("DEMToFlowingDown0Action::process04 fail segment plane intesection");
            return;
        }
        // The valley line is the two-point segment between the plane crossings, and its midpoint
        // anchors the entry in confirmInfo.
        Polyline3d pline3d = new Polyline3d(2);
        pline3d.add(point0);
        pline3d.add(point1);
        Point3d point = new Point3d(
            (point0.x + point1.x) / 2,
            (point0.y + point1.y) / 2,
            (point0.z + point1.z) / 2);
        consecutiveConfirm++;
        confirmInfo.addInfo(
            consecutiveConfirm,
            "幅=" + Fmt.fmt(xW1 - xW0, 3),
            pline3d,
            point,
            pline3d);
    }

    /**
     * HSVのHueを用いて流下数に応じた画像をY軸を反転してファイルに保存する。
     */
    private void saveJpgHue(RectGridXY rectGridXY, int[][] flowingCount, File file) {
        int nx = rectGridXY.getNumberX();
        int ny = rectGridXY.getNumberY();
        BufferedImage bi = new BufferedImage(nx, ny, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                // Image rows grow downward, so image row j shows grid row ny-j-1; this puts the
                // high-Y side of the grid at the top of the image.
                int count = flowingCount[i][ny - j - 1];
                if (count == 0) {
                    // 白
                    bi.setRGB(i, j, -1);
                } else {
                    // The hue is the whole part of sqrt(count) plus 60, so count 100 gives 70;
                    // counts of 130321 and above would go past 420 and are reset to 60.
                    double d = (int) (Math.sqrt(count)) + HSV_HUE_MIN;
                    if (d > HSV_HUE_MAX) {
                       d = HSV_HUE_MIN;
                    }
                    bi.setRGB(i, j, ColorUtil.hsv2rgbInt(d, 1.0, 1.0));
                }
            }
        }
        ImageUtil.saveImageFile(bi, file, landReport);
        landReport.reportSave(file);
        appMediator.showReportLastRow();
    }

    /**
     * 流下数に応じたグレースケールで画像をY軸を反転してファイルに保存する。
     */
    private void saveJpgBlack(RectGridXY rectGridXY, int[][] flowingCount, File file) {
        int nx = rectGridXY.getNumberX();
        int ny = rectGridXY.getNumberY();
        BufferedImage bi = new BufferedImage(nx, ny, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                int count = flowingCount[i][ny - j - 1];
                if (count == 0) {
                    // 白
                    bi.setRGB(i, j, -1);
                } else {
                    // Larger counts are darker: count 1 gives 255, count 400 gives 236, and counts
                    // of 65536 or more are clamped to black; the upper clamp never takes effect
                    // because count is at least 1 here.
                    int gray = 256 - (int) (Math.sqrt(count));
                    if (gray < 0) {
                       gray = 0;
                    }
                    if (gray > 255) {
                       gray = 255;
                    }
                    bi.setRGB(i, j, ColorUtil.calcRGB(gray, gray, gray));
                }
            }
        }
        ImageUtil.saveImageFile(bi, file, landReport);
        landReport.reportSave(file);
        appMediator.showReportLastRow();
    }

    /**
     * ポリライン列の向きを反転してファイルに保存する。
     */
    private void saveDxf0(Polyline3d[] polyline3d, File file) {
        // Clones and reverses each polyline, so the file gets them running from low to high while
        // the caller's array keeps its downhill order.
        Polyline3d[] polyline = new Polyline3d[polyline3d.length];
        for (int i = 0; i < polyline3d.length; i++) {
            polyline[i] = (Polyline3d) polyline3d[i].clone();
            polyline[i].reverse();
        }
        this.saveDxf1(polyline, file);
    }

    /**
     * ポリライン配列をファイルに保存する。
     * ・各ポリラインのレイヤー名を連番の名前とする。
     */
    private void saveDxf1(Polyline3d[] polyline3d, File file) {
        Rect3d rect3d = new Rect3d();
        rect3d.minX = 0;
        rect3d.maxX = 0;
        rect3d.expand(polyline3d, false);
        DXFData dxf = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
        // Layer "0" plus one numbered layer per polyline, all with color 7; polyline i goes on the
        // layer named by getLayerName(i).
        dxf.addLayer("0", 7, 0);
        for (int i = 0; i < polyline3d.length; i++) {
            dxf.addLayer(this.getLayerName(i), 7, 0);
        }
        for (int i = 0; i < polyline3d.length; i++) {
            dxf.addPolyline(polyline3d[i], this.getLayerName(i));
        }
        ArrayList[][] sortedTriangle = null;
        // Without a license the writer is told so; this matches the warning in processDialog that
        // only part of the data is saved.
        boolean CHECK_PASSWORD = !hasLicense;
        boolean result = dxf.writeToFile(dxf.getFullName(), sortedTriangle, CHECK_PASSWORD, landReport);
        // The save is reported only when writeToFile returns true.
        if (result) {
            landReport.reportSave(file, "ポリライン数=" + polyline3d.length);
        }
    }

    /**
     * n1+1を5桁の0埋めにしたレイヤー名を得る。
     */
    private String getLayerName(int n1) {
        // Layer numbers start at 1, so index 0 becomes "00001".
        return Fmt.fmtZero(n1 + 1, 5);
    }

}
