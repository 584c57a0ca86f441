/*
 * Reads camera positions from a user-chosen CSV file and, for each camera, finds which grid
 * samples over a TIN-backed LOD terrain can be seen from that camera. actionPerformed picks the
 * first LOD mediator with a TIN and shows a modal settings dialog. spawn then runs process0,
 * process1 and process2 on a new thread. process2 builds DataSet rows with createDataSet and calls
 * process3 for each camera. process3 sets up optional shapefile outputs and NetWork grids, lets
 * process4 sample and test visibility, then converts the network outlines into draped polygons
 * with holes and writes them. The inherited measure* fields carry progress text, counts and the
 * cancel flag for the MonitorMulti dialog, which is given this action.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.Triangle3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryUtil;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 視点からの可視範囲を求めるActionクラス
 *
 */
public class LODVisibleCheck2Action extends MeasurableAction {
    /**
     * Used as the menu label, with "..." appended in the constructor, and as the title of the
     * dialog and of every warning shown here.
     */
    public static final String MENU_NAME = "視点からの可視範囲2";

    /**
     *  NetWorkのタイルあたりの矩形数
     */
    private final static int RECTANGLE_PER_TILE = 30;

    /**
     * Used only when reporting the padded LOD extent in process4.
     */
    private final static int DECIMAL_PLACE = 3; // コンソールに出力する桁数

    private final static int RGB_WHITE = 0xffffffff; // 白
    private final static int RGB_BLACK = 0xff000000; // 黒
    /**
     * The only color process5 is given for plotting a visible sample.
     */
    private final static int RGB_CYAN  = 0xff00ffff; // シアン

    /**
     * Any height at or below this, including zero or negative values, is replaced by it. For
     * example, ground z 12.0 with height 0 puts the camera at 12.01.
     */
    private final static double MIN_HEIGHT = 0.01; // カメラの地上高の最小値（この値以下の時にこの値を設定）

    /**
     * Supplies the object that process0 shows the wait cursor on and that reports, status messages
     * and check lists go through.
     */
    private AppMediator appMediator;
    /**
     * Created on the first menu use and reused afterwards. Its settings are read throughout
     * processing on the worker thread.
     */
    private LODVisibleCheck2Dialog lodVisibleCheck2Dialog;

    /**
     * Pre-incremented before each checkInfo1.addInfo call, so a camera's entries are numbered from
     * 1. process4 resets it for every camera.
     */
    private int consecutiveChecked; // 検証データの連番
    private int consecutiveConfirm; // 確認データの連番


    /**
     * コンストラクタ
     *
     * @param appMediator
     */
    public LODVisibleCheck2Action(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;

        consecutiveChecked = 0;
        consecutiveConfirm = 0;
    }


    /**
     * 設定画面を表示し、TINを持つLODデータを対象に可視範囲の計算を開始する
     *
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Called before any of the early returns below, so every invocation starts from the
        // inherited initial measurement state.
        super.measureInitialize();

        // 表示中のLODメディエータを取得
        LODMediator0 lodMediator0 = appMediator.getLodMediator0();
        if (lodMediator0 == null) {
            appMediator.showWarningDialog(MENU_NAME, "LODデータがありません");
            return;
        }

        LODMediator1[] lodMediators1 = lodMediator0.getLodMediator1();
        if (lodMediators1 == null) {
            appMediator.showWarningDialog(MENU_NAME, "LODデータがありません");
            return;
        }

        // TINを持つLODメディエータ1を取得
        LODMediator1 lodMediator1 = null;
        // Only the first mediator whose hasTin() is true is processed. Any later ones are ignored,
        // even if they also have a TIN.
        for(int i=0; i<lodMediators1.length; i++) {
            if (lodMediators1[i].hasTin()) {
                lodMediator1 = lodMediators1[i];
                break;
            }
        }

        if (lodMediator1 == null) {
            appMediator.showWarningDialog(MENU_NAME, "TINを持つLODデータがありません");
            return;
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // 画面の生成
        if (lodVisibleCheck2Dialog == null) {
            // Packing and centering happen only when the dialog is created. Later invocations only
            // re-initialize it, so it keeps its last size and position.
            lodVisibleCheck2Dialog = new LODVisibleCheck2Dialog(MENU_NAME, appMediator);
            lodVisibleCheck2Dialog.initialize();
            lodVisibleCheck2Dialog.pack();
            lodVisibleCheck2Dialog.setLocationToCenter(landFrame);
        } else {
            lodVisibleCheck2Dialog.initialize();
        }
        // Blocks until the modal dialog closes. If it was not confirmed with OK, nothing is
        // computed.
        lodVisibleCheck2Dialog.show(); // モーダル
        if (lodVisibleCheck2Dialog.isOK() == false) {
            return;
        }

        // Clears the status bar and brings up the report panel on the calling thread, before the
        // long work is moved to another thread.
        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();

        spawn(lodMediator1); // 処理開始
    } // actionPerformed()


    /**
     * 別のスレッドをspawnして処理する
     */
    private void spawn(final LODMediator1 lodMediator1) {
        // All computation runs on a separate thread, so actionPerformed returns at once while the
        // progress dialog is displayed.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                process0(lodMediator1);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }


    /**
     * Shows the wait cursor for the whole run. The finally block restores the previous cursor and
     * sets measureProcessDone, whether process1 returns normally, is canceled or throws.
     */
    private void process0(LODMediator1 lodMediator1) {
        final LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // 進行状況表示付きダイアログをspawn
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            // The monitor is started before any work, so the progress fields updated by process4
            // and saveShpFile have a display.
            monitorMulti.spawn(appMediator.getLandFrame());

            process1(lodMediator1, monitorMulti);

        } finally {
            landFrame.setCursor(cursor);
            appMediator.showReportLastRow();
            measureProcessDone = true;
        }
    }


    /**
     * Collects check entries from every camera into two shared CheckInfo objects, each with a
     * capacity of 100000. After all cameras are done, it hands them to the mediator for the 3D
     * view and the coordinate lists.
     */
    private void process1(LODMediator1 lodMediator1, final MonitorMulti monitorMulti) {
        final LandReport landReport = appMediator.getLandReport();
        final Performance performance = new Performance();

        appMediator.messageToStatusbar("視点からの可視範囲2開始...");

        // CheckInfoの容量
        final int MAX_CHK_INFO = 100000;
        CheckInfo checkInfo1 = new CheckInfo(MAX_CHK_INFO); // 3D検証データ
        CheckInfo checkInfo2 = new CheckInfo(MAX_CHK_INFO); // 3D確認データ


        process2(lodMediator1, checkInfo1, checkInfo2, monitorMulti);


        // 終了をレポート
        landReport.report(Reportable.REPORT, "視点からの可視範囲2終了");
        appMediator.showReportLastRow();

        // 3D画面表示は検証座標と確認座標の点群だけに
        appMediator.setCheckInfoChecked2(null);
        // Only the checked-1 and confirm lists are set for display. The checked-2 list is cleared
        // first.
        appMediator.setCheckInfoChecked1(checkInfo1, "視点からの可視範囲2");
        appMediator.setCheckInfoConfirm(checkInfo2);

        // The confirm list panel takes precedence over the checked list. When both lists are
        // empty, no list panel is opened.
        if (checkInfo2.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        else if (checkInfo1.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }

        // Reports the time measured since the Performance object was created at the start of
        // process1.
        performance.report(landReport);
    } // process1()


    /**
     * 指定したCSVファイルからカメラ座標の一覧を作成し、
     * カメラ座標ごとに可視範囲を計算する
     *
     */
    private void process2(LODMediator1 lodMediator1, CheckInfo checkInfo1, CheckInfo checkInfo2, final MonitorMulti monitorMulti) {
        // createDataSet returns null only after it has already warned, or after a CSV read
        // failure, so this returns silently.
        DataSet[] dataSets = createDataSet();
        if (dataSets == null) {
            return;
        }

        // 各カメラ座標の可視範囲を計算する
        for (int i=0; i<dataSets.length; i++) {
            // Cameras are handled one at a time in CSV order. When process3 returns early after a
            // cancel, this loop still continues with the next DataSet.
            process3(dataSets[i], lodMediator1, checkInfo1, checkInfo2, monitorMulti);
        }
    } // process2()


    /**
     * カメラ座標ごとの可視範囲を計算する
     *
     */
    private void process3(
            DataSet        dataSet,
            LODMediator1   lodMediator1,
            CheckInfo      checkInfo1,
            CheckInfo      checkInfo2,
            MonitorMulti   monitorMulti) {

        // In direction mode, rows whose direction column is not "○" are skipped without any
        // report.
        if (lodVisibleCheck2Dialog.isProcessDirection() && dataSet.direction == false) {
            return; // カメラの向きが無い場合処理しない
        }

        LODDataNode lodDataNode = lodMediator1.getLODDataNode();

        SHPData  shpDatas[] = null;
        NetWork netWorks[]  = null;
        // Shapefile outputs exist only when saving is enabled. Whole mode uses one file named
        // after the camera and one network. Otherwise there is one file and network per focal
        // length, named like "cam1_f=24.0mm" and "cam1_f=50.0mm". Each network spans the XY extent
        // of the LOD points.
        if (lodVisibleCheck2Dialog.isSaveShp()) {
            if (lodVisibleCheck2Dialog.isProcessWhole()) {
                shpDatas = new SHPData[1];
                shpDatas[0] = createShpData(dataSet.name);

                Rect3d rect3dPoint = lodDataNode.getRect3dPoint();
                Rect2d rectangle = new Rect2d(
                        rect3dPoint.minX,
                        rect3dPoint.minY,
                        rect3dPoint.maxX,
                        rect3dPoint.maxY);
                netWorks = new NetWork[1];
                netWorks[0] = new NetWork(rectangle, 10000, RECTANGLE_PER_TILE);
            } else {
                shpDatas = new SHPData[2];
                shpDatas[0] = createShpData(dataSet.name + "_f=" + Fmt.fmt(dataSet.fMin, 1) + "mm");
                shpDatas[1] = createShpData(dataSet.name + "_f=" + Fmt.fmt(dataSet.fMax, 1) + "mm");

                Rect3d rect3dPoint = lodDataNode.getRect3dPoint();
                Rect2d rectangle = new Rect2d(
                        rect3dPoint.minX,
                        rect3dPoint.minY,
                        rect3dPoint.maxX,
                        rect3dPoint.maxY);
                netWorks = new NetWork[2];
                netWorks[0] = new NetWork(rectangle, 10000, RECTANGLE_PER_TILE);
                netWorks[1] = new NetWork(rectangle, 10000, RECTANGLE_PER_TILE);
            }
        }

        // process4 returns false on cancel or when the ground height cannot be found. In both
        // cases no shapefile is written for this camera.
        if (process4(dataSet, lodMediator1, netWorks, checkInfo1, checkInfo2) == false) {
            return; // キャンセル
        }

        // Both arrays are null when shapefile saving is off, so there is nothing more to do.
        if (shpDatas == null || netWorks == null) {
            return;
        }

        // Index i of shpDatas pairs with network i. In two-network mode, 0 belongs to fMin and 1
        // to fMax.
        for (int index=0; index<shpDatas.length; index++) {
            // 可視範囲の外形からポリゴンを作成する
            ArrayList arrayList = netWorks[index].createOutline();
            if (arrayList != null && !arrayList.isEmpty()) {

                int resultCount = arrayList.size();

                // SHPデータ作成
                boolean convertTIN = false;
                // The polygon checker is handed the same monitor. changeMeasureable then points
                // the monitor back at this action before more progress is shown.
                PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(arrayList, convertTIN, true, monitorMulti);
                monitorMulti.changeMeasureable(this);

                PolygonOutside[] polygonOutside = polygonChecker.referPolygonOutside();
                if (polygonOutside != null) {
                    for (int ii=0; ii<polygonOutside.length; ii++) {
                        // Each outer polygon from the checker becomes one record. Attribute 0, the
                        // only field created in createShpData, holds the dialog's comment text.
                        SHPRecord shpRecord = shpDatas[index].createNewRecord();
                        shpRecord.setAttributeString(0, lodVisibleCheck2Dialog.getSaveShpComment());

                        // Each outer polygon is passed through a PolygonArea and rebuilt as
                        // PolygonOutside objects. All resulting rings, with their holes, go into
                        // the same record.
                        PolygonArea polygonArea = new PolygonArea();
                        polygonArea.add(polygonOutside[ii]);

                        Polyline3d polyline3d[] = polygonArea.getPolyline3d();
                        if (polyline3d != null) {
                            PolygonOutside[] polygonOutside1 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
                            for (int jj=0; jj<polygonOutside1.length; jj++) {
                                addPolygonToShpRecord(polygonOutside1[jj], shpRecord, lodDataNode);
                            }
                        }

                        shpDatas[index].addRecord(shpRecord, true);
                    }
                }
            }

            // A file is written only when at least one live record exists. An empty visible area
            // produces no file.
            if (shpDatas[index].getRecordCountAlive() > 0) {
                saveShpFile(shpDatas[index]);
            }
        }

        // In confirm-only mode process4 returns before sampling, so no network gets rectangles and
        // no record is produced.
        if (lodVisibleCheck2Dialog.isShowConfirm() == false) {
            appMediator.showReportLastRow();
        }
    } // process3()


    /**
     * カメラ座標の可視範囲を計算(コア処理)
     *
     * 対象：LODDataNode
     */
    private boolean process4(
            DataSet        dataSet,
            LODMediator1   lodMediator1,
            NetWork[]        netWorks,
            CheckInfo      checkInfo1,
            CheckInfo      checkInfo2) {

        LandReport landReport = appMediator.getLandReport();
        // Numbering restarts at 1 for every camera, while checkInfo1 keeps accumulating. The
        // camera name prefix in each entry tells cameras apart.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        landReport.report(Reportable.SEPARATOR, null);
        landReport.report(Reportable.REPORT, "名称=" + dataSet.name);

        LODDataNode lodDataNode = lodMediator1.getLODDataNode();

        // カメラの地上位置を求める
        // （テーブルのカメラ座標のZ値が未設定の場合、TINからZ値を取得）
        Point3d pointData = new Point3d(dataSet.coordX, dataSet.coordY, dataSet.coordZ);
        // A Z of -999.0 or below, which is the DataSet default when the CSV cell is empty, means
        // the ground height comes from the TIN. When getAltitude returns true it writes that
        // height into pointData.z, as setAltitudeToPolyline3d also relies on.
        if (dataSet.coordZ <= -999.0) {
            if (lodDataNode.getAltitude(pointData, false) == false) {
                landReport.report(Reportable.WARNING, dataSet.name + "の地上高が取得できません");
                return false;
            }
        }

        // Cloned so that pointData stays the ground point for the report. For example, ground z
        // 12.0 with height 1.5 gives a camera z of 13.5.
        Point3d pointCamera = (Point3d)pointData.clone(); // 地上高を考慮したカメラの座標

        if (dataSet.height > MIN_HEIGHT) {
            pointCamera.z += dataSet.height;
        } else {
            pointCamera.z += MIN_HEIGHT;
        }

        // 座標点の配列を追加する
        landReport.report(Reportable.REPORT, dataSet.name + " カメラの地上位置=" + Fmt.getCoord(pointData, false) + (dataSet.coordZ <= -999.0 ? " (TINから取得)" : "(表の設定)"));
        checkInfo1.addInfo(++consecutiveChecked, dataSet.name + " カメラの地上位置=" + Fmt.getCoord(pointData, false) + (dataSet.coordZ <= -999.0 ? " (TINから取得)" : "(表の設定)"), pointData, pointData);

        // サンプリング間隔[m]
        double samplingPitch = lodVisibleCheck2Dialog.getSamplingPitch();
        landReport.report(Reportable.REPORT, dataSet.name + " サンプリング間隔(m)=" + samplingPitch);

        // カメラの座標
        landReport.report(Reportable.REPORT, dataSet.name + " カメラの座標=" + Fmt.getCoord(pointCamera, false));
        checkInfo1.addInfo(++consecutiveChecked, dataSet.name + " カメラの座標 地上からのカメラの高さ=" + dataSet.height + "m", pointCamera, pointCamera);

        Rect3d rect3dPoint = lodDataNode.getRect3dPoint();
        Rect2d rectangle = new Rect2d(rect3dPoint.minX, rect3dPoint.minY, rect3dPoint.maxX, rect3dPoint.maxY);
        // Widens the point extent by the sampling pitch. The result is copied back into
        // rect3dPoint, so the triangles and the sampling loops below all use the padded bounds.
        rectangle.expandRound(samplingPitch, samplingPitch); // サンプリング間隔に合わせて範囲を広げる

        rect3dPoint.minX = rectangle.minX;
        rect3dPoint.minY = rectangle.minY;
        rect3dPoint.maxX = rectangle.maxX;
        rect3dPoint.maxY = rectangle.maxY;

        // LODデータの範囲を出力する
        landReport.report(Reportable.REPORT, "LODデータの範囲 X=" + Fmt.fmt(rect3dPoint.minY, DECIMAL_PLACE) + ", " + Fmt.fmt(rect3dPoint.maxY, DECIMAL_PLACE));
        // The label X is printed with the Y range and Y with the X range. The sample-count report
        // below uses the same swap.
        landReport.report(Reportable.REPORT, "LODデータの範囲 Y=" + Fmt.fmt(rect3dPoint.minX, DECIMAL_PLACE) + ", " + Fmt.fmt(rect3dPoint.maxX, DECIMAL_PLACE));

        // サンプリング数
        int coordX = (int)((rect3dPoint.maxX - rect3dPoint.minX) / samplingPitch) + 1;
        int coordY = (int)((rect3dPoint.maxY - rect3dPoint.minY) / samplingPitch) + 1;
        landReport.report(Reportable.REPORT, "サンプリング数 X=" + coordY + " Y=" + coordX);


        // カメラの視野を求める

        Triangle3d trianglesView[] = null; // カメラの視野（fmin, fmaxの三角形の2枚）
        double focusFMin = 0.0;
        double focusFMax = 0.0;
        Polyline3d polylineViewMin[] = null;
        double angleAzimuth = 0.0;   // 方位角
        double angleElevation = 0.0; // 仰角
        double angleOfView[] = null; // 水平画角（ラジアン）

        // In direction mode the reference point comes from the dialog, so every camera in the CSV
        // looks at the same point.
        if (lodVisibleCheck2Dialog.isProcessDirection()) {
            double vX = lodVisibleCheck2Dialog.getCameraReferPointX();
            double vY = lodVisibleCheck2Dialog.getCameraReferPointY();
            double vZ = lodVisibleCheck2Dialog.getCameraReferPointZ();
            Point3d pointReferEcho = new Point3d(vX, vY, vZ);

            landReport.report(Reportable.REPORT, dataSet.name + " カメラの参照点=" + Fmt.getCoord(pointReferEcho, false));
            checkInfo1.addInfo(++consecutiveChecked, dataSet.name + " カメラの参照点", pointReferEcho, pointReferEcho);

            // 視線を表すポリラインを作成する（検証用）
            final int POINT_SIZE = 2; // ポリラインの点の数
            Polyline3d polylineView = new Polyline3d(POINT_SIZE);
            polylineView.add(pointCamera);
            polylineView.add(vX, vY, vZ);
            checkInfo1.addInfo(++consecutiveChecked, dataSet.name + " 視線", polylineView, pointCamera, polylineView);

            // カメラの焦点距離から水平画角（度）を求める
            double angleOfViewDegree[] = new double[2];
            // fMin gives the wider angle, so trianglesView[0] is the wider triangle.
            angleOfViewDegree[0] = Math.toDegrees(getAngleOfViewHorizontal(dataSet.fMin, dataSet.width));
            // For example, width 36 with f 24 gives 2·atan2(36, 48) ≈ 73.7°, and f 50 gives ≈
            // 39.6°.
            angleOfViewDegree[1] = Math.toDegrees(getAngleOfViewHorizontal(dataSet.fMax, dataSet.width));

            // 画角ごとに視野の三角形を作成
            trianglesView = new Triangle3d[2];
            // Both triangles share the camera as apex and the padded extent as depth. They differ
            // only in their opening angle.
            for (int i=0; i<angleOfViewDegree.length; i++) {
                trianglesView[i] = calcTriangle(
                        pointCamera.x, pointCamera.y, pointCamera.z,
                        vX, vY, vZ,
                        angleOfViewDegree[i],
                        rect3dPoint);
            }

            Polyline3d polylineView0 = trianglesView[0].createPolyline3d();
            Polyline3d polylineView1 = trianglesView[1].createPolyline3d();

            // 検証用
            String s;
            s = " 視野 最小f=" + Fmt.fmt(dataSet.fMin, 1) + "水平画角" + angleOfViewDegree[0] + "度";
            checkInfo1.addInfo(++consecutiveChecked, dataSet.name + s, polylineView0, pointCamera, polylineView0);
            s = " 視野 最大f=" + Fmt.fmt(dataSet.fMax, 1) + "水平画角" + angleOfViewDegree[1] + "度";
            checkInfo1.addInfo(++consecutiveChecked, dataSet.name + s, polylineView1, pointCamera, polylineView1);

            // カメラから参照点へのベクトル
            double vec2dX = vX - pointCamera.x;
            double vec2dY = vY - pointCamera.y;

            // 方位角
            angleAzimuth = Geom2d.getAngle(vec2dX, vec2dY);
            Chk.wrt("LODVisibleCheck2Action::process4 azimuthAngle=" + angleAzimuth + " degree=" + Math.toDegrees(angleAzimuth));

            // 仰角
            double dist2D = Math.sqrt(vec2dX*vec2dX + vec2dY*vec2dY);
            // Elevation is the angle above the horizontal plane. For example, a reference 100 m
            // away horizontally and 10 m higher gives atan2(10, 100) ≈ 0.0997 rad ≈ 5.7°.
            angleElevation = Math.atan2(vZ - pointCamera.z, dist2D);
            Chk.wrt("LODVisibleCheck2Action::process4 elevationAngle=" + angleElevation + " degree=" + Math.toDegrees(angleElevation));

            // 水平画角（ラジアン）
            angleOfView = new double[2];
            // Kept in radians for process5, which only receives element 0, the wider fMin angle.
            angleOfView[0] = Math.toRadians(angleOfViewDegree[0]);
            angleOfView[1] = Math.toRadians(angleOfViewDegree[1]);
        }

        // Confirm-only mode stops after recording the camera, the sight line and the triangles. No
        // samples, image or network rectangles are produced.
        if (lodVisibleCheck2Dialog.isShowConfirm()) {
            return true; // 確認表示のみの場合はサンプリングしない
        }

        // サンプリング結果を描画するイメージを作成
        BufferedImage bufferedImage = null;
        // The image exists only when sample saving is enabled. Its size and background color come
        // from the dialog.
        if (lodVisibleCheck2Dialog.isSaveSampling()) {
            Dimension dimension = lodVisibleCheck2Dialog.getImageSize();
            bufferedImage = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);

            // 背景を塗る
            int rgb = lodVisibleCheck2Dialog.getBackgroundColor();
            // Every pixel is set to the background first, so the only cyan pixels are plotted
            // visible samples.
            for (int y=0; y<dimension.height; y++) {
                for (int x=0; x<dimension.width; x++) {
                    bufferedImage.setRGB(x, y, rgb);
                }
            }
        }

        // カメラのXY位置を基準にソートする
        lodDataNode.processSort(pointCamera.x, pointCamera.y);

        // ループ内で使い回す作業用変数
        Point3d vertexed = new Point3d();
        // The sample point is reused for every grid position and overwritten each step. For this
        // reason a clone is made before process5 gets it.
        int tINIndex[] = new int[1];
        TriPoint triPoint[] = new TriPoint[1];

        // The progress total is coordX·coordY from the counts above.
        measureString0 = dataSet.name + " 可視範囲のサンプリング";
        measureCountAll = coordX * coordY;
        measureCountCurrent = 0;

        // Rows advance by the pitch from minY and stop once y passes maxY. Columns do the same
        // from minX. Each position is computed by multiplying the pitch by the index rather than
        // by repeated addition.
        for (int indexY = 0; ; indexY++) {
            vertexed.y = rect3dPoint.minY + samplingPitch * indexY;
            if (vertexed.y > rect3dPoint.maxY) {
                break;
            }

            for (int indexX = 0; ; indexX++) {

                measureCountCurrent++;
                measureString1 = measureCountCurrent + "/" + measureCountAll;

                vertexed.x = rect3dPoint.minX + samplingPitch * indexX;
                if (vertexed.x > rect3dPoint.maxX) {
                    break;
                }

                // カメラ座標の視野範囲に含まれているか判断するフラグ
                boolean fViewInside = true;

                // 視野の三角形のどちらにも含まれない点はスキップする
                if (trianglesView != null && trianglesView[0].isInside(vertexed.x, vertexed.y) == false && trianglesView[1].isInside(vertexed.x, vertexed.y) == false) {
                    // Without direction mode trianglesView is null, so every grid point is tested.
                    // With it, only points inside at least one view triangle are tested.
                    fViewInside = false;
                }
                if (fViewInside == false) {
                    continue;
                }

                // サンプリング点のZ値をTINから取得し、カメラの視点から見えるかテスト
                boolean canSee = lodDataNode.getAltitude(vertexed, true)
                        && lodDataNode.processVisible(pointCamera.x, pointCamera.y, pointCamera.z, vertexed.x, vertexed.y, vertexed.z, triPoint);
                // canSee is false when the TIN has no height at the sample, and in that case
                // processVisible is not called. When getAltitude succeeds it fills vertexed.z,
                // which processVisible uses as the target height.
                if (canSee) {
                    Point3d vertexed2 = (Point3d)vertexed.clone();
                    // サンプリング結果をイメージに描画
                    if (bufferedImage != null && angleOfView != null) {
                        // Plotting needs angleOfView, so the image receives points only in
                        // direction mode.
                        process5(pointCamera, vertexed2, RGB_CYAN, angleAzimuth, angleElevation, angleOfView[0], bufferedImage);
                    }
                    // サンプリング点を中心とした矩形をネットワークに追加
                    if (netWorks != null) {
                        // One network, from whole mode, collects every visible sample. With two
                        // networks, a sample goes into each network whose triangle contains it.
                        // Without view triangles, the two-network case adds nothing.
                        if (netWorks.length == 1) {
                            addRectangleToNetwork(vertexed.x, vertexed.y, samplingPitch, netWorks[0]);
                        } else if (trianglesView != null) {
                            if (trianglesView[0].isInside(vertexed.x, vertexed.y)) {
                                addRectangleToNetwork(vertexed.x, vertexed.y, samplingPitch, netWorks[0]);
                            }
                            if (trianglesView[1].isInside(vertexed.x, vertexed.y)) {
                                addRectangleToNetwork(vertexed.x, vertexed.y, samplingPitch, netWorks[1]);
                            }
                        }
                    }
                }

                // キャッシュはメモリ容量に基づいて開放
                if (! MemoryUtil.hasEnoughMemory()) {
                    lodDataNode.freeTriPointCache();

                    if (bufferedImage != null) {
                        lodDataNode.freeBufferedImageCache();
                    }
                }
                appMediator.updateMemoryStatus();

                // Cancellation is checked once per sample. The caches are released and false is
                // returned before any image is saved.
                if (measureCanceled) {
                    lodDataNode.freeTriPointCache();

                    if (bufferedImage != null) {
                        lodDataNode.freeBufferedImageCache();
                    }

                    return false;
                } // if
            } // X
        } // Y

        // サンプリング結果をファイルに保存
        if (bufferedImage != null) {
            String filename = lodVisibleCheck2Dialog.getSaveSamplig();

            // 拡張子の確認
            String ext = StringUtil.getFileExtension(filename);
            // Names with no extension get "png". Any extension other than tif, tiff, jpg or gif is
            // also treated as unsupported, so "out.jpeg" goes through the png branch.
            if (ext == null || ext.length() == 0) {
                filename = StringUtil.appendExtension(filename, "png", true); // 拡張子の指定がない場合
            } else {
                if (ext.compareToIgnoreCase("tif") == 0  ||
                    ext.compareToIgnoreCase("tiff") == 0 ||
                    ext.compareToIgnoreCase("jpg") == 0  ||
                    ext.compareToIgnoreCase("gif") == 0) {
                } else {
                    filename = StringUtil.appendExtension(filename, "png", true); // 未サポートの場合
                }
            }

            // ImageUtil is given the report, so a save failure is left for it to report. The
            // success line is written only when it returns true.
            File file = new File(filename);
            if (ImageUtil.saveImageFile(bufferedImage, file, landReport)) {
                landReport.report(Reportable.REPORT, file.getAbsolutePath() + "を保存しました");
            }
        } // if

        // The caches are released after every completed camera, not only when memory runs low.
        lodDataNode.freeTriPointCache();
        lodDataNode.freeBufferedImageCache();
        appMediator.updateMemoryStatus();

        return true;
    } // process4()


    /**
     * Projects a visible sample into a pixel of a view whose horizontal field is fovrad and whose
     * center points along angleAzimuth and angleElevation. Points outside the frame are skipped.
     */
    private void process5(
        Point3d        pointCamera,
        Point3d        vertexed,
        int            RGB,
        double         angleAzimuth,
        double         angleElevation,
        double         fovrad,
        BufferedImage  bufferedImage) {

        LandReport landReport = appMediator.getLandReport();
        int wwidth  = bufferedImage.getWidth();
        int wheight = bufferedImage.getHeight();

        // The projection scale. For example, fovrad of 90° gives rate 1, so a point 45° off axis
        // lands exactly on the image edge.
        final double rate = 1.0 / Math.tan(fovrad / 2.0);

        double vx = vertexed.x - pointCamera.x;
        double vy = vertexed.y - pointCamera.y;

        // The vertical angle of the sample is measured from the horizontal plane through the
        // camera. It is then offset by the elevation of the view axis.
        double vz = vertexed.z - pointCamera.z; // カメラより高い＋、低いー
        double vl = Math.sqrt(vx * vx + vy * vy);
        double vtheta = Math.atan2(vz, vl);
        double atheta = vtheta - angleElevation;

        // 垂直方向の視野外は描画しない
        double maxFovVertical = Math.atan2(((double)wheight / wwidth), rate);
        // The vertical half-field follows from the horizontal one and the aspect ratio. With rate
        // 1 and 800×600 pixels it is atan2(0.75, 1) ≈ 36.9°.
        if (Math.abs(atheta) > maxFovVertical) {
            return;
        }

        // カメラの方位からの水平角
        double az = Geom2d.getAngle(vx, vy);
        // The horizontal angle off the view axis. Only values of 2π or more are wrapped; tan is
        // evaluated directly on the result.
        double atheta2 = az - angleAzimuth;

        if (atheta2 >= 2.0 * Math.PI) {
            atheta2 = atheta2 - 2.0 * Math.PI;
        }

        // 画像の幅・高さに対する比率（-1.0～1.0）
        double x = rate * Math.tan(atheta2);
        // x runs from -1 to 1 across the image width. A positive ratio maps toward column 0 and a
        // negative one toward the last column.
        if (x < -1.0 || 1.0 < x) {
            Chk.wrt("LODVisibleCheck2Action::process5 ratioX=" + x);
            return; // 左右の範囲外
        }

        // Multiplying by width/height makes ±1 match the top and bottom edges. For example,
        // 800×600 with rate 1 and an offset of 30° gives 0.577·1.333 ≈ 0.77.
        double y = rate * Math.tan(atheta) * wwidth / wheight;
        if (y < -1.0 || 1.0 < y) {
            Chk.wrt("LODVisibleCheck2Action::process5 ratioY=" + y);
            return; // 上下の範囲外
        }

        // 画像座標に変換（左上が原点）
        x = wwidth * (1.0 - x) / 2.0;
        // A ratio of 1 maps to 0 and -1 maps to the full size, with the top row for samples above
        // the axis.
        y = wheight * (1.0 - y) / 2.0;

        // Subtracts just under half a pixel and then truncates. For example, x = 800 becomes 799.
        // The clamps below still catch -1 and width, which the edge ratios can produce.
        int xx = (int)(x - 0.4999999);
        int yy = (int)(y - 0.4999999);

        if (xx < 0) xx = 0;
        if (yy < 0) yy = 0;
        if (xx >= wwidth) xx = wwidth - 1;
        if (yy >= wheight) yy = wheight - 1;

        bufferedImage.setRGB(xx, yy, RGB);
    } // process5()


    /**
     * カメラ座標を頂点とした視野の三角形をつくる
     *
     * 範囲矩形の対角線の長さを奥行きとし、参照点方向へ回転した三角形を返す
     */
    private Triangle3d calcTriangle(
            double   p1x, double   p1y, double   p1z,
            double   p2x, double   p2y, double   p2z,
            double   angle,
            Rect3d  xyzBbox) {

        // At 180° the tangent of the half angle would be infinite, so the opening is capped at
        // 178°.
        if (angle >= 180.0) angle = 178.0;

        // The box is extended to include both camera and reference point. Its diagonal is then
        // long enough to reach past the extent from the camera in any direction.
        Rect2d rectangle = new Rect2d(xyzBbox.minX, xyzBbox.minY, xyzBbox.maxX, xyzBbox.maxY);
        rectangle.expand(p1x, p1y);
        rectangle.expand(p2x, p2y);

        // 対角線を求める
        double deltax = rectangle.maxX - rectangle.minX;
        double deltay = rectangle.maxY - rectangle.minY;
        double distance = Math.sqrt(deltax*deltax + deltay*deltay);

        // The half width at depth distance. For example, distance 1000 with angle 90° gives halfy
        // 1000.
        double halfy = distance * Math.tan(Math.toRadians(angle / 2.0));

        // X軸方向を向いた三角形（頂点が原点）
        double x1 = 0;
        double y1 = 0;

        // The triangle is built pointing along +X with its apex at the origin. It is then rotated
        // by the camera-to-reference angle and shifted to the camera position.
        double x2 = distance;
        double y2 = -halfy;
        double x3 = distance;
        double y3 = halfy;

        // 参照点の方向へ回転する
        double[][] matrix = Geom2d.getMatrixRotate(0, 0, Geom2d.getAngle(p2x - p1x, p2y - p1y));

        // Each output array receives one rotated vertex from Geom2d.transform.
        double[] rotate1 = new double[2];
        double[] rotate2 = new double[2];
        double[] rotate3 = new double[2];

        Geom2d.transform(matrix, x1, y1, rotate1);
        Geom2d.transform(matrix, x2, y2, rotate2);
        Geom2d.transform(matrix, x3, y3, rotate3);

        double wrp1x = rotate1[0] + p1x;
        double wrp1y = rotate1[1] + p1y;
        double wrp2x = rotate2[0] + p1x;
        double wrp2y = rotate2[1] + p1y;
        double wrp3x = rotate3[0] + p1x;
        double wrp3y = rotate3[1] + p1y;

        // 視線の傾きを奥行きまで延長した高さ
        double deltaX = p2x - p1x;
        double deltaY = p2y - p1y;
        double distanceRefer = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
        double wrp1z = p1z;
        double wrp3z;

        if (distanceRefer > 0.0) {
            // The far edge height extends the slope of the sight line to the depth distance. For
            // example, camera z 10 and reference z 20 at 100 m horizontal distance with depth 1000
            // give 10 + 10·1000/100 = 110. When camera and reference share XY, the reference
            // height is used instead.
            wrp3z = p1z + (p2z - p1z) * distance / distanceRefer;
        } else {
            wrp3z = p2z;
        }
        // Both far vertices share one height, so the triangle only tilts along the sight line.
        double wrp2z = wrp3z;

        Triangle3d triangle2D = new Triangle3d(wrp1x, wrp1y, wrp1z,  wrp2x, wrp2y, wrp2z,  wrp3x, wrp3y, wrp3z);

        return triangle2D;
    }


    /**
     * NetWorkに矩形を追加する
     *
     */
    private void addRectangleToNetwork(
            double   xx,
            double   yy,
            double   crossSize,
            NetWork cpnet) {

        // Builds a square with side crossSize centered on the sample, with z -999.0 at each
        // corner. At the sampling pitch, neighboring visible samples give squares that share edges
        // exactly.
        double   l = crossSize / 2.0;

        // 座標点を中心とした矩形
        cpnet.addRectangle(
            xx - l, yy - l, -999.0,
            xx + l, yy - l, -999.0,
            xx + l, yy + l, -999.0,
            xx - l, yy + l, -999.0);
    } // addRectangleToNetwork()



    /**
     * SHPData を作成
     */
    private SHPData createShpData(String titol) {
        // Builds an editable shapefile in the dialog's folder, named titol + ".shp". It has a
        // single attribute, COMMENT, of type C and length 254.
        LandReport landReport = appMediator.getLandReport();

        final int NAME_SIZE = 1;
        String strDirectory = lodVisibleCheck2Dialog.getSaveShpFile();
        String[] strAttName ;
        char[]   charAttType;
        int[]    byteLength ;
        int[]    decimals   = null;
        int[]    fieldLocal = null;
        int[]    irec2      = null;

        int serial = 0;
        strAttName    = new String[NAME_SIZE];
        charAttType   = new char  [NAME_SIZE];
        byteLength    = new int   [NAME_SIZE];

        // 1:COMMENT
        strAttName[serial] = "COMMENT";
        charAttType[serial] = 'C';	// input character data
        byteLength[serial] = 254;
        serial++;

        String fileName = strDirectory + File.separator + titol + ".shp";
        File file = new File(fileName);

        // The file name and the absolute path both come from the same File, so the record keeps
        // its full path for saveShpFile.
        SHPData shpData = new SHPData(
                15,
                file.getName(),
                file.getAbsolutePath(),
                strAttName,
                charAttType,
                byteLength,
                decimals,
                fieldLocal,
                irec2,
                landReport);

        shpData.setEditable();
        return shpData;
    } // createShpData()



    /**
     * SHPPolyline を作成しSHPレコードに格納する
     *  ＊穴も再帰的に格納する
     */
    private void addPolygonToShpRecord(PolygonOutside polygonOutside, SHPRecord shpRecord, LODDataNode lod) {
        // Outer rings are forced to a signed area of zero or less, and holes in the overload below
        // to zero or more. This gives the two kinds opposite winding.
        Polyline3d polyline3d = polygonOutside.createPolyline3d();
        if (polyline3d.getArea2D() > 0.0) {
            polyline3d.reverse();
        }

        setAltitudeToPolyline3d(polyline3d, lod);

        // The ring is draped on the TIN before being added to the record.
        shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));

        // The recursion alternates between this overload and the PolygonInside one. Islands inside
        // holes, and holes inside those, all land in the same record.
        PolygonInside polygonInside[] = polygonOutside.getPolygonInside();
        if (polygonInside != null) {
            for (int i=0; i<polygonInside.length; i++) {
                addPolygonToShpRecord(polygonInside[i], shpRecord, lod);
            }
        }
    } // addPolygonToShpRecord()


    /**
     * SHPPolyline を作成しSHPレコードに格納する
     *  ＊内側の外形も再帰的に格納する
     */
    private void addPolygonToShpRecord(PolygonInside polygonInside, SHPRecord shpRecord, LODDataNode lod) {
        Polyline3d polyline3d = polygonInside.createPolyline3d();
        // The opposite orientation to the outer rings set by the PolygonOutside overload.
        if (polyline3d.getArea2D() < 0.0) {
            polyline3d.reverse();
        }

        setAltitudeToPolyline3d(polyline3d, lod);

        shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));

        PolygonOutside polygonOutside[] = polygonInside.getPolygonOutside();
        if (polygonOutside != null) {
            for (int i=0; i<polygonOutside.length; i++) {
                addPolygonToShpRecord(polygonOutside[i], shpRecord, lod);
            }
        }
    } // addPolygonToShpRecord()


    /**
     * Vertices where the TIN gives no height keep their previous z. updateUndefElevation then
     * handles the undefined values along the ring.
     */
    private void setAltitudeToPolyline3d(Polyline3d polyline3d, LODDataNode lod) {
        // TINより標高を設定
        final int polySize = polyline3d.size();
        final double x[] = polyline3d.getX();
        final double y[] = polyline3d.getY();
        final Point3d vertexed = new Point3d();
        for (int i=0; i<polySize; i++) {
            vertexed.x = x[i];
            vertexed.y = y[i];

            // getAltitude writes the TIN height into vertexed.z only when it returns true.
            if (lod.getAltitude(vertexed, false)) {
                polyline3d.setZ(i, vertexed.z);
            }
        }

        polyline3d.updateUndefElevation(); // 標高の未定値を補間する
    } // setAltitudeToPolyline3d()


    private void saveShpFile(SHPData shpData) {
        LandReport landReport = appMediator.getLandReport();

        // 進捗表示用変数のセット
        measureCountAll = 1;
        // Progress is reset to a single step named for the shapefile save while the file is
        // written.
        measureCountCurrent = 0;
        measureString0 = "シェープファイル保存";
        measureString1 = null;

        // The path written is the absolute path set in createShpData.
        SHPWriteUtil.writeShpPoly(
            shpData.getFullName(),
            shpData,
            3,
            0XFFFFFFFF,
            false,
            landReport,
            false);

        landReport.report(Reportable.REPORT, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize());
    } // saveShpFile()


    private double getAngleOfViewDiagonal(double focusLength) {
        // The squared diagonal of a 24×36 frame, about 43.27 mm. For example, f 50 gives
        // 2·atan2(43.27, 100) ≈ 46.8°.
        final double d = 24 * 24 + 36 * 36; // 対角線の長さの2乗
        double angle = 2 * Math.atan2(Math.sqrt(d), 2 * focusLength);
        Chk.wrt("LODVisibleCheck2Action::getAngleOfViewDiagonal focalLength=" + focusLength + " angle=" + Fmt.fmt(Math.toDegrees(angle), 2) + "degree");

        return angle;
    }

    /**
     * Same formula as the width overload, with the width fixed at 36.
     */
    private double getAngleOfViewHorizontal(double focusLength) {
        double angle = 2 * Math.atan2(36, 2 * focusLength);
        Chk.wrt("LODVisibleCheck2Action::getAngleOfViewHorizontal focalLength=" + focusLength + " angle=" + Fmt.fmt(Math.toDegrees(angle), 2) + "degree");

        return angle;
    }

    /**
     * Horizontal angle of view from a sensor width and a focal length in the same unit. It is
     * 2·atan2(width, 2f), so a shorter focal length gives a wider angle.
     */
    private double getAngleOfViewHorizontal(double focusLength, double width) {
        double angle = 2 * Math.atan2(width, 2 * focusLength); // ラジアン
        Chk.wrt("LODVisibleCheck2Action::getAngleOfViewHorizontal focalLength=" + focusLength + " angle=" + Fmt.fmt(Math.toDegrees(angle), 2) + "degree");

        return angle;
    }


    /**
     *
     * ・指定されたCSVファイルを読み込む
     * ・列数が足りる各行からDataSetを作成する
     * ・DataSetの配列を返す（有効な行が無い場合はnull）
     *
     */
    private DataSet[] createDataSet() {
        // The file name is read from the dialog again each time this runs.
        LandReport landReport = appMediator.getLandReport();

        String strFileName = lodVisibleCheck2Dialog.getOpenCsv(); // ユーザー選択のファイル名
        File fileCsv = new File(strFileName);
        if (fileCsv.exists() == false) {
            appMediator.showWarningDialog(MENU_NAME, strFileName + "がありません");
            return null;
        }

        CSVData csvData = new CSVData();
        if (csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport) == false) {
            return null;
        }

        // Row 0 is the header. Data rows start at index 1 and columns 1 to 9 are read; column 0 is
        // not used.
        final int n = csvData.getRowCount();

        // 先頭はヘッダ行なので読み飛ばす
        ArrayList arrayList = new ArrayList(n - 1);

        for (int i=1; i<n; i++) {

            // 行の列数を見て、列の不足のとき、この行を飛ばす
            int m =  csvData.getColumnCount(i);
            // Rows with fewer than 6 columns are skipped silently, since at least name through
            // height (index 5) must exist.
            if (m < 6) continue;

            // 列位置からフィールドをセット
            String name      = csvData.getString(i, 1);
            String coordX    = csvData.getString(i, 2);
            String coordY    = csvData.getString(i, 3);
            String coordZ    = csvData.getString(i, 4);
            String height    = csvData.getString(i, 5);

            String direction = null;
            // The direction cell is read only when the row has at least 10 columns. A "○" in a row
            // with 6 to 9 columns is ignored.
            if (m >= 10) {
                direction = csvData.getString(i, 6);
            }

            DataSet dataSet = new DataSet();
            dataSet.name   = name;
            dataSet.coordX = StringUtil.parseDouble(coordX);
            dataSet.coordY = StringUtil.parseDouble(coordY);

            // coordZは任意（空のときは、-999.0のまま）
            if (coordZ != null && coordZ.length() > 0) dataSet.coordZ = StringUtil.parseDouble(coordZ);

            dataSet.height    = StringUtil.parseDouble(height);

            // カメラの向きはオプション（「○」のときのみ有効）
            if (direction != null && direction.length() > 0) {
                // Only an exact "○" enables direction. Any other non-empty text is reported with a
                // 1-based row number and column 7, the 0-based index 6.
                if (direction.compareTo("○") == 0) {
                    dataSet.direction = true;
                } else {
                    // （1から数えた）
                    landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (i + 1) + "行目7列目が「○」でも空白でもありません");
                }
            }

            // 向きに「○」が設定されている場合、幅と焦点距離を読み込む
            if (dataSet.direction) {
                String width = csvData.getString(i, 7);
                String fMin  = csvData.getString(i, 8);
                String fMax  = csvData.getString(i, 9);

                // Absolute values are stored, so a negative width or focal length read from the
                // CSV becomes positive. Rows without "○" keep 0 for all three.
                dataSet.width = Math.abs(StringUtil.parseDouble(width));
                dataSet.fMin  = Math.abs(StringUtil.parseDouble(fMin));
                dataSet.fMax  = Math.abs(StringUtil.parseDouble(fMax));
            }

            arrayList.add(dataSet);
        } // for i

        // The warning is shown only when every data row was skipped.
        if (arrayList.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME, strFileName + "には有効なデータがありません");
            return null;
        }

        // Copies the untyped list into a typed array in row order.
        Object[] objectArray = arrayList.toArray();
        DataSet[] dataSets = new DataSet[objectArray.length];
        System.arraycopy(objectArray, 0, dataSets, 0, objectArray.length);


        // 読み込んだ内容を出力
        for (int i=0; i<dataSets.length; i++) {
            // Echoes each parsed row to the report in CSV column order, including the -999.0
            // default for an empty Z.
            DataSet dataSet = dataSets[i];
            landReport.report(Reportable.REPORT,
                    dataSet.name + "," +
                    dataSet.coordX + "," +
                    dataSet.coordY + "," +
                    dataSet.coordZ + "," +
                    dataSet.height + "," +
                    dataSet.direction + "," +
                    dataSet.width + "," +
                    dataSet.fMin + "," +
                    dataSet.fMax);
        }

        return dataSets;
    } // createDataSet()


    /**
     * One CSV row: camera name, ground position, height above ground and optional direction data.
     */
    private class DataSet {
        String name;
        double coordX;
        double coordY;
        /**
         * -999.0 marks a Z to be taken from the TIN in process4. It stays in place when the CSV
         * cell is null or empty.
         */
        double coordZ = -999.0;
        double height;
        /**
         * True only when column index 6 is exactly "○". width, fMin and fMax are filled only in
         * that case.
         */
        boolean direction;
        double width;
        double fMin;
        double fMax;
    }


} // LODVisibleCheck2Action
