/*
 * Checks a road-route network read from DM map files for loose ends, then reports and optionally
 * displays them. actionPerformed shows the dialog; on OK, spawn runs process0 on a new thread.
 * process0 wraps process1 with cursor, monitor and report bookkeeping. process1 and process2
 * validate the dialog's paths, read the selected classification codes and load the .dm files. They
 * then build a NetWork of route polylines, a point index of stop features and two segment indexes
 * (stop lines and route lines). process3 records every terminal node that is neither on a stop
 * feature nor on another route line into one CheckInfo, which is saved as CSV and can be shown
 * with the DM data in the 3D scene.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMLoader;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
*
*        路線ネットワークチェック処理のActionクラス<BR>
*
*/
public class DMRouteNetworkAction extends MeasurableAction {

    /**
     * Used as the dialog title, as the prefix of report and status messages, and as the base name
     * of the output CSV file.
     */
    private static final String
        MENU_NAME   = "路線ネットワークチェック";

    /**
     * Tile density handed to the PointChecker, CheckSegmentTile and NetWork constructors alike.
     */
    private static final int
        POINT_PER_TILE  = 20;

    /**
     * TOLERANCE1 is the radius for a coincident stop point in isOnStop and the half-width of the
     * search box in isOnRoute; TOLERANCE2 is the limit compared with Geom2d.distance2 after
     * getNearestPoint.
     */
    private static final double
        TOLERANCE1  = 1e-3,             //  0<位置判定範囲1
        TOLERANCE2  = 1e-6;             //  0<位置判定範囲2

    /**
     * Supplies the frame, report, status bar and 3D scene, and receives the check results.
     */
    private AppMediator             appMediator;            //  mediator object

    /**
     * Created on first use and kept for later runs; process1, process2 and process3 read their
     * folders, codes, distance and display flag from it.
     */
    private DMRouteNetworkDialog    dmRouteNetworkDialog;   //  dialog

    /**
    * constructor<br>
    */
    public DMRouteNetworkAction(AppMediator appMediator) {

        // The menu text is the check name followed by an ellipsis.
        super(MENU_NAME + "...");

        this.appMediator = appMediator;
    }

    /**
    * ダイアログ初期化<BR>
    */
    void initializeDialog(Reportable report) {

        // Resets the progress state inherited from MeasurableAction.
        super.measureInitialize();

        // The dialog is built, packed and centred once; later calls only pass the report to it.
        if (dmRouteNetworkDialog == null) {

            LandFrame frame = appMediator.getLandFrame();

            dmRouteNetworkDialog = new DMRouteNetworkDialog(MENU_NAME);
            dmRouteNetworkDialog.initialize();
            dmRouteNetworkDialog.pack();
            dmRouteNetworkDialog.setLocationToCenter(frame);

        }

        dmRouteNetworkDialog.report(report);
    }

    /**
    * イベント処理<BR>
    */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Progress state is reset before each run so the monitor starts from zero.
        super.measureInitialize();

        appMediator.getLandReport();

        appMediator.popReportPanel();

        LandFrame frame = appMediator.getLandFrame();

        appMediator.isExtendDm();

        if (dmRouteNetworkDialog == null) {
            dmRouteNetworkDialog = new DMRouteNetworkDialog(MENU_NAME);
            dmRouteNetworkDialog.initialize();
            dmRouteNetworkDialog.pack();
            dmRouteNetworkDialog.setLocationToCenter(frame);
        } else {
            // On reuse the dialog is only re-initialized; it is neither packed nor re-centred
            // again.
            dmRouteNetworkDialog.initialize();
        }

        dmRouteNetworkDialog.show();

        // The check is skipped unless the dialog was closed with OK.
        if (dmRouteNetworkDialog.isOK() == false) return;

        appMediator.messageToStatusbar(null);

        // The work runs on its own thread, so this event handler returns immediately.
        spawn();
    }

    /**
     * サブ処理を別スレッド起動<BR>
     */
    private void spawn() {

        Runnable r = new Runnable() {

            public void run() {
                process0();
            }
        };

        Thread t = new Thread(r);

        t.start();
    }

    /**
    * サブ処理<BR>
    */
    private void process0() {

        // Memory information is reported at the start (not total) and again at the end (total)
        // around the timing report.
        Performance perform = new Performance();

        LandReport report = appMediator.getLandReport();
        report.report(Reportable.SEPARATOR,perform.getMemoryInformation(/*total*/false));
        report.report(Reportable.REPORT,MENU_NAME + "開始...");

        LandStatusBar statusBar = appMediator.getLandStatusBar();
        statusBar.message(MENU_NAME + "開始...");

        LandFrame frame = appMediator.getLandFrame();
        // The previous cursor is kept so the finally block can restore it whatever the outcome.
        Cursor oldCursor = frame.getCursor();
        Cursor newCursor = new Cursor(Cursor.WAIT_CURSOR);
        frame.setCursor(newCursor);

        try {
            // The monitor is given this action and reads the measure fields that process2 and
            // process3 update during the check.
            MonitorMulti monitor = new MonitorMulti(this,MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());

            process1();                             //  main

        } catch (OutOfMemoryError ex) {
            System.gc();
            report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
            report.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            frame.setCursor(oldCursor);
            perform.report(report);
            report.report(Reportable.REPORT,MENU_NAME + "終了");
            report.report(Reportable.SEPARATOR,perform.getMemoryInformation(/*total*/true));
            statusBar.message(MENU_NAME + "終了");
            appMediator.showReportLastRow();
            // Set in every outcome, so the monitor can tell that the work has ended.
            measureProcessDone = true;
        }
    }

    /**
    *  メイン処理1<br>
    */
    void process1() {

        LandReport report = appMediator.getLandReport();

        // The source folder, route CSV and output folder are checked in that order; the first
        // missing one stops the check before anything is read or written.
        String dirName = dmRouteNetworkDialog.getDmFolder();
        File dir = new File(dirName);
        if (dir.exists() == false) {
            report.report(Reportable.WARNING,"路線ネットワークチェック フォルダ[" + dirName + "]がありません");
            return;
        }

        String routeCsvFile = dmRouteNetworkDialog.getRouteCsv();
        File csvFile = new File(routeCsvFile);
        if (csvFile.exists() == false) {
            report.report(Reportable.WARNING,"路線ネットワークチェック ファイル[" + routeCsvFile + "]がありません");
            return;
        }

        String outputDirName = dmRouteNetworkDialog.getCsvFolder();
        File outputDir = new File(outputDirName);
        if (outputDir.exists() == false) {
            report.report(Reportable.WARNING,"路線ネットワークチェック フォルダ[" + outputDirName + "]がありません");
            return;
        }

        // Collects one entry per unconnected endpoint found by process3.
        CheckInfo totalInfo = new CheckInfo(1000);

        process2(dir,totalInfo);

        // Cancellation keeps the partial results, which are still saved and shown below.
        if (measureCanceled) {
            report.report(Reportable.WARNING,"路線ネットワークチェック 処理が途中でキャンセルされました");
        }

        // A CSV file is written only when there is at least one finding, named after MENU_NAME in
        // the output folder.
        if (totalInfo.size() > 0) {
            File csvFile2 = new File(outputDir,MENU_NAME + ".csv");
            totalInfo.saveCsv(csvFile2,report);                 //  total
        }

        if (dmRouteNetworkDialog.isShowDm()) {

            // Registers the findings with the mediator and opens the coordinate list panel on
            // them.
            appMediator.setCheckInfoChecked(totalInfo,MENU_NAME);

            appMediator.popCoordListPanelChecked();
        }
    }

    /**
    *  処理2
    */
    private void process2(File dir,CheckInfo totalInfo) {

        LandReport report = appMediator.getLandReport();

        // Indexed by classification code, so every selected code and every feature code read later
        // must be below 10000; getRouteCode fills the array and returns how many are set.
        boolean routeCodeSet[] = new boolean[10000];
        int routeCodeCount = dmRouteNetworkDialog.getRouteCode(routeCodeSet,report);
        // Without route codes there is no network to check.
        if (routeCodeCount == 0) {
            report.report(Reportable.WARNING,"路線の分類コードが指定されていません");
            return;
        }

        boolean extendDm = appMediator.isExtendDm();

        report.report(Reportable.REPORT,"路線の分類コードの数=" + routeCodeCount);
        // Echoes each selected route code with its name into the report.
        for (int i = 0 ; i < routeCodeSet.length ; i++) {
            if (routeCodeSet[i]) {
                report.report(Reportable.REPORT," " + i + " " + DMInfo.getCodeName(i,true,extendDm));
            }
        }

        // Stop codes are optional; with none selected, the point checker and the first segment
        // tile receive no features.
        boolean stopCodeSet[] = new boolean[10000];
        int stopCodeCount = dmRouteNetworkDialog.getStopCode(stopCodeSet,report);
        if (stopCodeCount != 0) {
            report.report(Reportable.REPORT,"車止めの分類コードの数=" + stopCodeCount);
            for (int i = 0 ; i < stopCodeSet.length ; i++) {
                if (stopCodeSet[i]) {
                    report.report(Reportable.REPORT," " + i + " " + DMInfo.getCodeName(i,true,extendDm));
                }
            }
        } else {
            report.report(Reportable.REPORT,"車止め分類コードは指定されていません");
        }

        // Only features whose code is in either set are read from the files.
        DMData[] dmData = createDmData0(dir,routeCodeSet,stopCodeSet);
        if (dmData == null) return;

        report.report(Reportable.REPORT,"DMデータファイルの数=" + dmData.length);

        // The network holds only route polylines, so its terminal nodes are route endpoints.
        NetWork net = createNetWork(dmData,routeCodeSet);
        if (net == null) return;

        // pointChecker holds stop points and directions, checkSegmentTile1 the stop polylines, and
        // checkSegmentTile2 the route polylines.
        PointChecker pointChecker = createPointChecker(dmData,stopCodeSet);

        CheckSegmentTile checkSegmentTile1 = createCheckSegmentTile(dmData,stopCodeSet);

        CheckSegmentTile checkSegmentTile2 = createCheckSegmentTile(dmData,routeCodeSet);

        process3(net,pointChecker,checkSegmentTile1,checkSegmentTile2,totalInfo);

        // Each loaded file is added to the scene separately, after the check has finished.
        if (dmRouteNetworkDialog.isShowDm()) {
            for (int i = 0 ; i < dmData.length ; i++) {
                showDm(dmData[i]);
            }
        }
    }

    /**
    *  処理3<br>
    *  路線ネットワークの端点のチェック
    */
    private void process3(NetWork net,PointChecker pointChecker,CheckSegmentTile checkSegmentTile1,CheckSegmentTile checkSegmentTile2,CheckInfo totalInfo) {

        LandReport report = appMediator.getLandReport();

        // A null result is treated as no terminal nodes; an empty array just reports a count of 0.
        NetNode nodeArray[] = net.getTerminalNode();
        if (nodeArray == null) {
            report.report(Reportable.REPORT,"路線のネットワークの端点はありません");
            return;
        }

        // The user distance is the search radius for nearby stop points in isOnStop.
        double distance = dmRouteNetworkDialog.getDistance();
        // Reused as the output buffer of pickSource for every node.
        ArrayList arrayList = new ArrayList(10);
        int countErr = 0;

        measureString0 = "端点の判定";  measureString1 = null;
        measureCountAll = nodeArray.length;

        for (int i = 0 ; i < nodeArray.length ; i++) {

            measureCountCurrent = i;

            double x = nodeArray[i].getCoordX();
            double y = nodeArray[i].getCoordY();

            // An endpoint lying on a stop polyline is accepted at once.
            if (checkSegmentTile1.isOnSegment(nodeArray[i].getCoordX(),nodeArray[i].getCoordY())) {
                Chk.wrt("DMRouteNetworkAction::process3 is on segment");
                continue;           //  ok  車止めの線分の中にあるもの
            }

            // getSource returns the DMPolyline passed as userValue in createNetWork, so this cast
            // holds for every node.
            DMPolyline poly = (DMPolyline)nodeArray[i].getSource();

            // A node becomes a finding only when both tests fail; isOnRoute runs only if isOnStop
            // returned false.
            if (   /*stopline*/ isOnStop(nodeArray[i].getCoordX(),nodeArray[i].getCoordY(),poly,pointChecker,distance) == false
                && /*route*/   isOnRoute(x,y,poly,checkSegmentTile2,arrayList) == false) {

                countErr++;

                String fileName = poly.getDmData().getFileName();

                Point3d trunkPosition = new Point3d(nodeArray[i].getCoordX(),nodeArray[i].getCoordY(),nodeArray[i].getCoordZ());

                totalInfo.addInfo("(" + countErr + ") " + fileName + " 路線のネットワークの端点 " + DMInfo.getMessage(poly,/*short*/false),poly,trunkPosition);
            }
        }

        report.report(Reportable.REPORT,"路線のネットワークの端点の数=" + countErr);
    }

    /**
    *  車止めコードが付与されたものか<BR>
    */
    private boolean isOnStop(double x,double y,DMPolyline poly,PointChecker pointChecker,double distance) {

        // Null means no point is excluded from the search.
        Object exclude = null;

        // First test: a stop point or direction within TOLERANCE1 of the endpoint accepts it.
        if (pointChecker.searchNearPoint2D(x,y,TOLERANCE1,exclude) != null) {
            Chk.wrt("DMRouteNetworkAction::isOnStop is on point");
            return true;                                    //  ok  車止めの地物の点の上
        }

        // Second test: with no stop point within the user distance, the endpoint is rejected.
        if (pointChecker.searchNearPoint2D(x,y,distance,exclude) == null) return false;

        // Third test: the nearest point on the endpoint's own route polyline is found;
        // getNearestPoint leaves its result in the static Geom2d.distance2, which the next check
        // reads.
        boolean nearPointFlag = Geom2d.getNearestPoint(x,y,poly.getCount(),poly.getX(),poly.getY());
        if (nearPointFlag == false) return false;

        if (Geom2d.distance2 <= TOLERANCE2) {
            Chk.wrt("DMRouteNetworkAction::isOnStop is on segment");
            return true;                                    //  ok  車止めの地物の線分の上
        }

        return false;
    }

    /**
    *  路線分類コードが付与されたものか<BR>
    */
    private boolean isOnRoute(double x,double y,DMPolyline inputPoly,CheckSegmentTile checkSegmentTile,ArrayList arrayList) {

        // Searches a square of side 2×TOLERANCE1 around the endpoint, e.g. (100,200) gives
        // 99.999..100.001 by 199.999..200.001, and fills arrayList with the route polylines found
        // there.
        int count = checkSegmentTile.pickSource(x - TOLERANCE1,y - TOLERANCE1,x + TOLERANCE1,y + TOLERANCE1,arrayList);

        // A single hit is taken as the endpoint's own polyline, so the endpoint touches no other
        // route.
        if (count == 1) return false;   //  (x,y)自身を見つけただけ

        if (count == 0) {               //  エラーの場合
            ErrorLog.println("DMRouteNetworkAction::isOnRoute zero size");
            return false;
        }

        // Other polylines are compared by identity against inputPoly; the first one within
        // TOLERANCE2 of the endpoint accepts it.
        for (int i = 0 ; i < count ; i++) {                 //  複数の場合

            DMPolyline poly = (DMPolyline)arrayList.get(i);
            if (poly == inputPoly) continue;                //  (x,y)自身を除く

            boolean nearPointFlag = Geom2d.getNearestPoint(x,y,poly.getCount(),poly.getX(),poly.getY());
            if (nearPointFlag == false) continue;

            if (Geom2d.distance2 <= TOLERANCE2) {
                Chk.wrt("DMRouteNetworkAction::isOnRoute is on segment");
                return true;                                //  ok  路線分類コードが付与された線分の上にある
            }
        }

        return false;
    }

    /**
     * dm data array<BR>
     */
    private DMData[] createDmData0(File dir,boolean routeCodeSet[],boolean stopCodeSet[]) {

        LandReport report = appMediator.getLandReport();

        // Union of route and stop codes, used as the filter when reading each file.
        boolean readSet[] = new boolean[routeCodeSet.length];

        for (int i = 0 ; i < readSet.length ; i++) {
            if (routeCodeSet[i] || stopCodeSet[i]) {
                readSet[i] = true;
            }
        }

        // listFiles returns null when the path is not a readable directory; that case and an empty
        // folder stop the check.
        File fileArray[] = dir.listFiles();
        if (fileArray == null || fileArray.length == 0) {
            report.report(Reportable.WARNING , dir.getAbsolutePath() + "にはファイルがありません");
            return null;
        }

        ArrayList arrayList = new ArrayList(fileArray.length);

        measureString1 = "DMデータファイルのリード";  measureCountAll = fileArray.length;

        for (int i = 0 ; i < fileArray.length ; i++) {

            measureCountCurrent = i;

            // Only files with the .dm extension are read; other files still advance the progress
            // count.
            if (StringUtil.isSameExtension(fileArray[i].getName(),".dm") == false) continue;

            measureString1 = fileArray[i].getName();

            DMData dmData = createDmData1(fileArray[i],readSet);

            // Files that fail to read give null after a warning in createDmData1 and are left out.
            if (dmData != null) arrayList.add(dmData);
        }

        int count = arrayList.size();
        if (count == 0) {
            report.report(Reportable.WARNING,dir.getAbsolutePath() + "にはDMファイルがありません");
            return null;
        }

        // Copies the raw list into a typed DMData array of exactly the number read.
        Object objectArray[] = arrayList.toArray();
        DMData dmData[] = new DMData[count];
        System.arraycopy(objectArray,0,dmData,0,count);

        return dmData;
    }

    /**
    *  mesh DM data<BR>
    */
    private DMData createDmData1(File dmFile,boolean codeSet[]) {

        LandFrame frame = appMediator.getLandFrame();
        LandReport report = appMediator.getLandReport();

        // The symbol lists for the 500, 1000 and 2500 scales are passed to the reader.
        ArrayList symbolList500[][]  = appMediator.getSymbolList(500);
        ArrayList symbolList1000[][] = appMediator.getSymbolList(1000);
        ArrayList symbolList2500[][] = appMediator.getSymbolList(2500);

        try {
            DMReader dmReader = new DMReader();

            // codeSet limits which features are loaded; mesh checking and edge-level matching are
            // turned off.
            DMData dmData = dmReader.readDmFile0(dmFile.getAbsolutePath(),dmFile.getName(),true,symbolList500,symbolList1000,symbolList2500,codeSet,report,/*meshCheckFlag*/false,/*edgeLevelMatch*/false,frame);

            return dmData;
        } catch (DMFormatException ex) {
            report.report(Reportable.WARNING,dmFile.getAbsolutePath() + "のフォーマットに問題がありリードできません");
            return null;
        } catch (Exception ex) {
            report.report(Reportable.WARNING,dmFile.getAbsolutePath() + "がリードできません");
            return null;
        }
    }

    /**
    *  PointChecker作成<br>
    */
    private PointChecker createPointChecker(DMData dmData[],boolean codeSet[]) {

        // The index area is the union of all sheet rectangles, and its capacity is the total
        // vertex count of all files.
        Rect2d rect = new Rect2d();
        int count = 0;

        for (int i = 0 ; i < dmData.length ; i++) {
            rect.expand(dmData[i].getSheetRect());
            count += dmData[i].getVertexCount(/*includeDirection*/false);
        }

        PointChecker pointChecker = new PointChecker(rect,/*capacity*/count,/*pointPerTile*/POINT_PER_TILE);

        for (int i = 0 ; i < dmData.length ; i++) {

            Object objectArray[] = dmData[i].getElementArray();
            if (objectArray == null) continue;

            for (int j = 0 ; j < objectArray.length ; j++) {

                // Only point and direction elements are indexed; both are read through DMTuple for
                // their code and coordinates.
                if (objectArray[j] instanceof DMPoint || objectArray[j] instanceof DMDirection) {

                    DMTuple tuple = (DMTuple)objectArray[j];

                    if (codeSet[tuple.getClassCode()]) {
                        pointChecker.addPoint(tuple.getCoordX(),tuple.getCoordY(),tuple.getCoordZ(),tuple,/*planeFlag*/true);
                    }
                }
            }
        }

        return pointChecker;
    }

    /**
    *  チェック区画線作成を作成<br>
    */
    private CheckSegmentTile createCheckSegmentTile(DMData dmData[],boolean codeSet[]) {

        // Called twice, once with the stop codes and once with the route codes, building separate
        // segment indexes.
        Rect2d rect = new Rect2d();
        int count = 0;

        for (int i = 0 ; i < dmData.length ; i++) {
            rect.expand(dmData[i].getSheetRect());
            count += dmData[i].getVertexCount(/*includeDirection*/false);
        }

        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect,/*capacity*/count,/*pointPerTile*/POINT_PER_TILE);

        for (int i = 0 ; i < dmData.length ; i++) {

            Object objectArray[] = dmData[i].getPolylineArray();
            if (objectArray == null) continue;

            for (int j = 0 ; j < objectArray.length ; j++) {

                DMPolyline poly = (DMPolyline)objectArray[j];

                if (codeSet[poly.getClassCode()]) {
                    // The polyline is stored as the segment source, so pickSource returns it to
                    // isOnRoute.
                    checkSegmentTile.addPolyline(poly.getCount(),poly.getX(),poly.getY(),poly.getZ(),poly);
                }
            }
        }

        return checkSegmentTile;
    }

    /**
    *  network作成<br>
    */
    private NetWork createNetWork(DMData dmData[],boolean codeSet[]) {

        Rect2d rect = new Rect2d();
        int count = 0;

        for (int i = 0 ; i < dmData.length ; i++) {
            rect.expand(dmData[i].getSheetRect());
            count += dmData[i].getVertexCount(/*includeDirection*/false);
        }

        // Sized the same way as the point checker and segment tiles, from the combined sheet area
        // and vertex count.
        NetWork net = new NetWork(rect,/*capacity*/count,/*pointPerTile*/POINT_PER_TILE);

        for (int i = 0 ; i < dmData.length ; i++) {

            Object objectArray[] = dmData[i].getPolylineArray();
            if (objectArray == null) continue;

            for (int j = 0 ; j < objectArray.length ; j++) {

                DMPolyline poly = (DMPolyline)objectArray[j];
                if (codeSet[poly.getClassCode()]) {
                    // The polyline is stored as the link's user value, which process3 reads back
                    // through getSource.
                    net.addLink(poly.getCount(),poly.getX(),poly.getY(),poly.getZ(),/*userValue*/poly);
                }
            }
        }

        return net;
    }

    /**
    *  dmを表示する<br>
    */
    private void showDm(DMData dmData) {

        LandReport report = appMediator.getLandReport();

        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene == null) return;

        // True only when no DM is loaded yet and no map TIN is loaded, so the first file shown
        // resets the map rectangle.
        boolean resetFlag = (appMediator.getDmMediatorList().size() == 0) && (appMediator.hasMapTin(/*load*/0) == false);

        trunkScene.addMapRectangle(dmData.getBoundingBox(),resetFlag);

        Vector3d trunkOffsetVector = trunkScene.getOffsetVector();

        DMScene dmScene = null;

        try {
            // Geometry is placed using the scene's offset vector and the current 2D elevation.
            double zs = appMediator.getElevation2D();
            DMLoader dmLoader = new DMLoader();
            dmScene = dmLoader.load(dmData,trunkOffsetVector,zs,/*dmFile*/0,/*autoRotation*/false);
            trunkScene.addMapGroup(dmScene.getSceneGroup());
        } catch (OutOfMemoryError ex) {
            System.gc();
            report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
            report.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }

        File dmFile2 = new File(dmData.getFullName());

        // The mediator ties the data, its scene and its file; it is registered and added as a
        // collapsed tree node.
        DMMediator dmMediator = new DMMediator(dmData,dmScene,dmFile2);

        appMediator.addDmMediator(dmMediator);

        appMediator.addDmNode(dmFile2.getName(),dmMediator,/*expandFlag*/false);
    }
}
