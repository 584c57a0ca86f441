/*
 * Builds 地籍フォーマット2000 (.hed) files for road parcels from four DXF drawings and the loaded GIK
 * point data. The menu action checks its settings and shows a modal dialog, then a background
 * thread reads the region, block and separator drawings, snaps them to GIK points within 0.01,
 * inserts their mutual crossings and lets a network form polygons; faces outside every block
 * become the road pieces. Each piece is clipped by the map-sheet outlines, its vertices are named
 * from GIK points or from a running frame-point counter, and one file is written per named sheet.
 * Problems go to CheckInfo or to warnings, and most failures stop the run early.
 */
package ixdefen.main.helmert;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.gik.GIKData;
import ixdefen.file.gik.GIKPoint;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.lf2.LF2ChangeDataAction;
import ixdefen.main.lf2.LF2ChangeDataPanel;
import ixdefen.main.lf2.LF2WriteAction;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.AttrInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 道路の地籍フォーマット2000形式を作成する
 */
public class HelmertRoadLf2Action extends MeasurableAction {
    
    /** メニュー名 */
    public static final String MENU_NAME_J = "道路の地籍フォーマット2000作成";
    public static final String MENU_NAME_E = "Save Road";
    
    /** レイヤ名「街区」 */
    private static final String LAYER_BLOCK = "1";
    
    /** 平均1タイルの構成点数 */
    private static final int POINT_PER_TILE = 30;
    
    /** 同一判定交差検出の許容誤差 */
    private static final double TERM_TOLERANCE = 0.01;
    
    /**
     * Digit count passed to Fmt.fmt when the x and y text of each point record is built in
     * process5.
     */
    private static final int DECIMAL_PLACE = 3;  // 座標の小数点以下桁数

    /**
     * Name from the constructor, without the "..." appended for the menu label; used as the title
     * of warnings and in report lines.
     */
    private String menuName;
    
    private AppMediator appMediator;

    /**
     * Created on the first run and kept; later runs call initialize() on the same instance, which
     * then supplies the start number, the four DXF paths and the output folder read by process2 to
     * process5.
     */
    private HelmertRoadLf2Dialog helmertRoadLf2Dialog;
    
    /** 次に番号付けする図郭点番号 */
    private int numberZukaku;
    
    /**
     * コンストラクタ
     * @param menuName  メニュー名
     * @param appMediator
     */
    public HelmertRoadLf2Action(String menuName, AppMediator appMediator) {
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }
    
    /**
     * アクション
     */
    public void actionPerformed(ActionEvent ae) {
        // Resets the measurement state inherited from MeasurableAction at the start of every
        // invocation, before any check can return.
        super.measureInitialize();
        
        LF2ChangeDataPanel lf2ChangeDataPanel = appMediator.getLF2ChangeDataPanel();
        // The checks before the dialog run on the calling thread; each failure logs or warns and
        // returns, so no worker thread is started.
        if (lf2ChangeDataPanel == null) {
            ErrorLog.println("HelmertRoadLf2Action::actionPerformed null lf2ChangeDataPanel");
            return;
        }
        AttrInfo attrInfo = lf2ChangeDataPanel.getAttrInfo();
        if (attrInfo == null) {
            // Lang.isJapanese() picks the language of this one warning; the other warnings in this
            // class are in Japanese only.
            if (Lang.isJapanese()) {
                appMediator.showWarningDialog(menuName,
                   "参照 一括変更CSV による設定が読み込まれていません");
            } else {
                appMediator.showWarningDialog(menuName,
                   "No data from menu Ref BatchChange(csv)");
            }
            return;
        }
        // The attribute settings must hold at least 25 entries; a smaller set is only written to
        // the error log, and no dialog tells the user.
        if (attrInfo.size() < 25) {
            ErrorLog.println("HelmertRoadLf2Action::actionPerformed"
                + " size " + attrInfo.size() + " is not over 23");
            return;
        }
        
        // At least one GIK mediator must be loaded, because names and ground heights of boundary
        // points come from it; createPointCheckerGaiku repeats this test on the worker thread.
        ArrayList gikMediatorList = appMediator.getGikMediatorList(); 
        if (gikMediatorList.size() == 0) {
            appMediator.showWarningDialog(menuName,
               "筆界点の名称と地盤高を参照する街区点形式のデータが読み込まれていません");
            return;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is packed and centred only when first created; on later runs only
        // initialize() is called, so its position stays where the user left it.
        if (helmertRoadLf2Dialog == null) {
            helmertRoadLf2Dialog = new HelmertRoadLf2Dialog(menuName, appMediator);
            helmertRoadLf2Dialog.initialize();
            helmertRoadLf2Dialog.pack();
            helmertRoadLf2Dialog.setLocationToCenter(landFrame);
        } else {
            helmertRoadLf2Dialog.initialize();
        }
        // show() blocks until the modal dialog closes, so isOK() below reads the user's final
        // choice.
        helmertRoadLf2Dialog.show();   // ダイアログ表示モーダル
        if (helmertRoadLf2Dialog.isOK() == false) {
            return;
        }
        
        // The license is checked only after the user has confirmed the dialog; without it nothing
        // is spawned.
        if (false == AppOpt.isLicenseOK() ) {
            appMediator.showWarningDialog(menuName,
                "ライセンスが設定されていないので実行できません");
            return;
        }
        
        // The report panel is raised and the status bar cleared on the calling thread, before the
        // worker starts writing to them.
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);
        
        // The whole job runs on a new thread, so actionPerformed returns at once with the dialog
        // already closed.
        spawn();
    }
    
    /**
     * スポーン
     */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        // The thread is started without keeping a reference; progress is reported only through the
        // monitor and the report panel.
        Thread thread = new Thread(runnable);
        thread.start();
    }
    
    /**
     * 処理０
     */
    private void process0() {
        
        LandFrame landFrame = appMediator.getLandFrame();
        // The cursor in use before the run is saved so the finally block can restore it on every
        // exit path.
        Cursor savedCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            
        try {
            // The monitor receives this action and reads the inherited measure fields that
            // process4 updates; process1 runs on this same worker thread.
            new MonitorMulti(this, menuName).spawn(appMediator.getLandFrame());
            process1();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(savedCursor);
            // Kept in finally so the monitor thread is told to stop on every exit, including
            // errors.
            super.measureProcessDone = true;   // モニタースレッド停止
        }
    }
    
    /**
     * 処理１
     */
    private void process1() {
        
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");
        
        // Read before processing; when it is null the 2D drawing area is recomputed after the run
        // via update2DArea(true).
        Rect3d totalDataBox = appMediator.getTotalDataBox();  // 元の作図空間取得
        
        // Collects point and polygon problems from every stage, with 1000 passed as its initial
        // size. After process2 it goes to the mediator, and the checked-coordinate list is shown
        // only if it holds entries.
        CheckInfo checkInfo = new CheckInfo(1000);
        process2(checkInfo);  // 処理２
        appMediator.setCheckInfoChecked(checkInfo, menuName);
        if (checkInfo.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }
        
        // Only when no drawing space existed before the run is the 2D area rebuilt; otherwise the
        // existing area is kept and only redrawn.
        if (totalDataBox == null) {
            appMediator.update2DArea(true);  // 作図空間を2D更新
        }
        appMediator.updateDraw();
        appMediator.draw2D();
        
        performance.report(landReport);  // 経過時間
        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");
        
        appMediator.showReportLastRow();
    }
    
    /**
     * 処理２
     * @param checkInfo  チェック結果格納
     */
    private void process2(CheckInfo checkInfo) {
        
        LandReport landReport = appMediator.getLandReport();
        
        // numberZukaku is the shared counter for frame-point names: it starts at the dialog number
        // and process5 increments it for each new point on a sheet outline, across all sheets in
        // one run.
        numberZukaku = helmertRoadLf2Dialog.getNumber();
        
        // 街区点形式
        PointChecker gaikuChecker = createPointCheckerGaiku();  // 街区点チェッカー
        // Each stage below returns null after warning the user, and process2 then stops. The order
        // matters: the region and blocks are snapped to this checker, the blocks are tested
        // against the region TIN, and the separators against the region and block edges.
        if (gaikuChecker == null) {
            return;
        }
        // 拡張DXF 範囲
        Polyline2d polyline2dRegion = getRegion(gaikuChecker);  // ２次元座標
        if (polyline2dRegion == null) {
            return;
        }
        // 範囲ポリゴン作成
        Rect2d areaBox = new Rect2d();  // 範囲区画枠作成
        areaBox.expand(polyline2dRegion);  // 範囲座標点群
        // Starts empty, covering the region's bounding box with room for 10000 points; process5
        // fills it with frame-boundary points and their assigned names, so a point shared by two
        // sheets gets one number.
        PointChecker regionTempChecker = new PointChecker(areaBox,
                10000, POINT_PER_TILE);
        // ２次元点群からTIN作成するのでZ値はダミー
        double[] initTermZ = new double[polyline2dRegion.size()];
        // Triangulates the region from x and y only, with an all-zero Z array of matching length,
        // so getBlock can test block vertices with isInTriangle; a null result stops the run with
        // a warning.
        TriPointTile triPointTile = TINUtil.createLoopTIN(polyline2dRegion.size(),
            polyline2dRegion.getX(), polyline2dRegion.getY(), initTermZ, null, 0.0);
        if (triPointTile == null) {
            appMediator.showWarningDialog(menuName,
                "範囲ポリゴン内部のTIN作成に失敗しました");
            return;
        }
        // 拡張DXF 街区
        Polyline2d[] polyline2dBlockArray = getBlock(triPointTile, gaikuChecker, checkInfo);
        if (polyline2dBlockArray == null) {
            return;
        }
        // 拡張DXF 区切
        CheckSegmentTile blockChecker = createCheckSegmentTile(null, polyline2dBlockArray);
        // Two segment tiles are built: blockChecker holds block edges only and requires that a
        // separator touches a block; regionChecker holds region plus block edges and is used for
        // endpoint snapping and for the test that both separator ends are attached.
        CheckSegmentTile regionChecker = createCheckSegmentTile(polyline2dRegion, polyline2dBlockArray);
        Polyline2d[] polyline2dSepArray = getSeparator(triPointTile,
            blockChecker, regionChecker, gaikuChecker, checkInfo);
        if (polyline2dSepArray == null) {
            return;
        }
        // 拡張DXF 図郭
        DataSet[] dataSetArray = getDataSet(checkInfo);
        // Map sheets are read last among the DXF files; getDataSet returns null if any sheet
        // rectangle lacks a name text.
        if (dataSetArray == null) {
            return;
        }
        // 出力フォルダ
        File lf2Folder = new File(helmertRoadLf2Dialog.getLf2());
        if (lf2Folder.exists() == false) {
            appMediator.showWarningDialog(menuName,
                "フォルダ" + lf2Folder.getAbsolutePath() + "がありません");
            return;
        }
        if (lf2Folder.isDirectory() == false) {
            appMediator.showWarningDialog(menuName,
                lf2Folder.getAbsolutePath() + "はフォルダではありません");
            return;
        }
        // 処理３
        process3(polyline2dRegion, polyline2dBlockArray, polyline2dSepArray,
            dataSetArray, gaikuChecker, regionTempChecker, lf2Folder, checkInfo);

        // Reports the range of frame-point numbers used. With a dialog number of 1001 and three
        // new points, numberZukaku ends at 1004 and the line reads 1001 to 1003; with no new
        // points the upper bound is one below the lower.
        landReport.report(Reportable.REPORT, 
            "図郭点の番号は" + helmertRoadLf2Dialog.getNumber() + "から" + (numberZukaku-1) + "までです");
    }
    
    /**
     * 処理３
     * @param polyline2dRegion
     * @param polyline2dBlockArray
     * @param polyline2dSepArray
     * @param arrayDataSet
     * @param gaikuChecker
     * @param regionTempChecker
     * @param lf2Folder
     * @param checkInfo  チェック結果格納
     */
    private void process3(
        Polyline2d polyline2dRegion,          // 範囲線１本
        Polyline2d[] polyline2dBlockArray,    // 街区ポリライン配列
        Polyline2d[] polyline2dSepArray,      // 区切線ポリライン配列
        DataSet[] arrayDataSet,               // 図郭データセット配列
        PointChecker gaikuChecker,            // 街区点チェッカー
        PointChecker regionTempChecker,       // 図郭点番号付け用チェッカー
        File lf2Folder,                       // 出力フォルダ
        CheckInfo checkInfo) {                // チェック結果格納
    
        LandReport landReport = appMediator.getLandReport();
        
        // 拡張DXFの頂点チェッカー作成
        PointChecker sepTempChecker = createPointCheckerDxf(
            polyline2dRegion, polyline2dBlockArray, polyline2dSepArray);  // 拡張DXFの頂点チェッカー
        
        // 範囲、街区と区切のネット化とポリゴン化
        for (int j = 0; j < polyline2dSepArray.length; ++j) {
            // sepTempChecker was built just above, before any crossing is inserted, so it holds
            // only the snapped vertices read from the three DXF files. Crossings are then inserted
            // both ways for each pair, so the region, every block and every separator get a vertex
            // wherever they meet, before they are linked into one network.
            polyline2dRegion.insertIntersection(polyline2dSepArray[j]);  // 範囲線に対し区切線で打点
            polyline2dSepArray[j].insertIntersection(polyline2dRegion);  // 区切線に対し範囲線で打点
            for (int i = 0; i < polyline2dBlockArray.length; ++i) {
                polyline2dBlockArray[i].insertIntersection(polyline2dSepArray[j]);  // 街区線に対し区切線で打点
                polyline2dSepArray[j].insertIntersection(polyline2dBlockArray[i]);  // 区切線に対し街区線で打点
            }
        }
        // Region and blocks are intersected both ways as well, so a block touching the region
        // outline shares vertices with it.
        for (int i = 0; i < polyline2dBlockArray.length; ++i) {
            polyline2dRegion.insertIntersection(polyline2dBlockArray[i]);
            polyline2dBlockArray[i].insertIntersection(polyline2dRegion);
        }
        // Total block vertex count before blocks are intersected with each other; it is compared
        // with count1 afterwards, and any change is only logged via Chk.wrt while processing
        // continues.
        int count0 = 0;
        for (int i = 0; i < polyline2dBlockArray.length; ++i) {
            count0 += polyline2dBlockArray[i].size();
        }
        // Every ordered pair of distinct blocks is processed, so each block of a crossing pair
        // receives the shared points.
        for (int j = 0; j < polyline2dBlockArray.length; ++j) {
           for (int i = 0; i < polyline2dBlockArray.length; ++i) {
               if (j != i) {
                   polyline2dBlockArray[j].insertIntersection(polyline2dBlockArray[i]);
               }
           }
        }
        int count1 = 0;
        for (int i = 0; i < polyline2dBlockArray.length; ++i) {
            count1 += polyline2dBlockArray[i].size();
        }
        if (count1 != count0) {
            Chk.wrt("HelmertRoadLf2Action::process3 diff count0=" + count0 + " count1=" + count1);
        }
        
        // ネット化
        int pointSize = polyline2dRegion.size();
        // Network capacity counts the region and block vertices; separator vertices are not
        // included in this sum.
        for (int i = 0; i < polyline2dBlockArray.length; ++i) {
            pointSize += polyline2dBlockArray[i].size();
        }
        Rect2d areaBox = new Rect2d();
        areaBox.expand(polyline2dRegion);
        // The network tiles cover the region's bounding box; blocks were accepted only when every
        // vertex lay inside the region TIN.
        NetWork netWork = new NetWork(areaBox, pointSize, POINT_PER_TILE);
        netWork.addLink(polyline2dRegion.size(), polyline2dRegion.getX(), polyline2dRegion.getY(),
            new double[polyline2dRegion.size()], null);
        for (int i = 0; i < polyline2dBlockArray.length; ++i) {
            netWork.addLink(polyline2dBlockArray[i].size(), polyline2dBlockArray[i].getX(), polyline2dBlockArray[i].getY(),
                new double[polyline2dBlockArray[i].size()], null);
        }
        for (int i = 0; i < polyline2dSepArray.length; ++i) {
           netWork.addLink(polyline2dSepArray[i].size(), polyline2dSepArray[i].getX(), polyline2dSepArray[i].getY(),
               new double[polyline2dSepArray[i].size()], null);    // 標高値ダミー
        }

        // ポリゴン化
        netWork.createPolygon(false, null, null);
        // A null polygon array ends the run with a warning; otherwise each face is filtered below,
        // and faces lying inside a block are dropped so that only road pieces remain.
        Object[] polygonArray = netWork.getPolygonArray();
        if (polygonArray == null) {
           appMediator.showWarningDialog(menuName,
               "全体のポリゴン作成に失敗しました");
           return;
        }
        
        // 街区ポリゴンで内外判定
        PolygonChecker blockChecker = createPolygonChecker(polyline2dBlockArray);
        
        Point3d handlePoint = new Point3d();
        ArrayList arrayList = new ArrayList(10);
        ArrayList checkedList = new ArrayList(polygonArray.length);  // 街区外のポリゴン
        // Block outlines were put into a PolygonChecker above so each face can be classified by
        // triangle centroids in isInsideBlock; faces judged outside all blocks are collected as
        // road polygons.
        for (int i = 0; i < polygonArray.length; ++i) {
            NetPolygon netPolygon = (NetPolygon)polygonArray[i];
            Polyline3d polyline3d = netPolygon.createPolyline3d();
            // Faces that give no polyline are skipped without a report.
            if (polyline3d == null) {
                continue;
            }
            if (isInsideBlock(polyline3d, blockChecker)) {
                continue;
            }
            checkedList.add(polyline3d);
        }
        // If every face lies inside a block, there is no road area and the run stops with a
        // warning.
        if (checkedList.size() == 0) {
           appMediator.showWarningDialog(menuName,
               "区切で分けた道路のポリゴンがありません");
           return;
        }
        Object[] objectArray = checkedList.toArray();
        landReport.report(Reportable.REPORT,
            "区切で分けた道路のポリゴン数=" + objectArray.length);
        // Copied into a typed array for process4, which needs Polyline3d methods such as
        // getRectangle, size and getX.
        Polyline3d[] arrayPolygon = new Polyline3d[objectArray.length];
        System.arraycopy(objectArray, 0, arrayPolygon, 0, objectArray.length);
        
        process4(
            arrayPolygon,      // 道路のポリゴン配列
            arrayDataSet,      // 図郭データセット配列
            gaikuChecker,      // 街区点チェッカー
            sepTempChecker,    // 拡張DXFの頂点チェッカー
            regionTempChecker, // 図郭点番号付け用チェッカー
            lf2Folder,  // 出力フォルダ
            checkInfo);        // チェック結果格納
    }
    

    /**
     * 処理４
     * @param arrayPolygon
     * @param arrayDataSet
     * @param gaikuChecker
     * @param sepTempChecker
     * @param regionTempChecker
     * @param lf2Folder
     * @param checkInfo  チェック結果格納
     */
    private void process4(
        Polyline3d[] arrayPolygon,     // 道路のポリゴン配列
        DataSet[] arrayDataSet,        // 図郭データセット配列
        PointChecker gaikuChecker,     // 街区点チェッカー
        PointChecker sepTempChecker,   // 拡張DXFの頂点チェッカー
        PointChecker regionTempChecker,// 図郭点番号付け用チェッカー
        File lf2Folder,     // 出力フォルダ
        CheckInfo checkInfo) {         // チェック結果格納
    
        LandReport landReport = appMediator.getLandReport();
        
        // 道路ネットのポリゴンを図郭に対応づけして割り当て 
        Rect2d testRect = new Rect2d();
        // These inherited fields feed the monitor: measureString0 names the phase, and
        // measureCountCurrent out of measureCountAll gives its progress.
        measureString0 = "道路のポリゴンを図郭別に分割";
        measureString1 = null;
        measureCountAll = arrayPolygon.length;
        for (int i = 0; i < arrayPolygon.length; ++i) {
            measureCountCurrent = i;
            // The bounding-rectangle test is only a quick filter; the actual overlap comes from
            // PolygonArea. A road polygon spanning two sheets adds a clipped piece to each of
            // them.
            arrayPolygon[i].getRectangle(testRect);
            for (int k = 0; k < arrayDataSet.length; ++k) {
               if (testRect.isIntersect(arrayDataSet[k].rect2d)) {
                  // A fresh PolygonArea per pair starts from the sheet outline and is intersected
                  // with the road polygon, leaving only the part of the road inside that sheet;
                  // the result may be several pieces.
                  PolygonArea polygonArea = new PolygonArea();
                  polygonArea.add(arrayDataSet[k].polyline2d.size(),
                      arrayDataSet[k].polyline2d.getX(), arrayDataSet[k].polyline2d.getY()); 
                        polygonArea.intersect(
                           arrayPolygon[i].size(), arrayPolygon[i].getX(), arrayPolygon[i].getY());
                  Polyline3d[] arrayPolyline3d = polygonArea.getPolyline3d();
                  if (arrayPolyline3d != null) {
                     for (int p = 0; p < arrayPolyline3d.length; ++p) {
                         // Only pieces with positive 2D area are stored; others are logged and
                         // dropped, so a sheet can end with an empty list.
                         if (arrayPolyline3d[p].getArea2D() > 0.0) {
                             arrayDataSet[k].arrayList.add(arrayPolyline3d[p]);
                         } else {  // 通常無いはず
                             Chk.wrt("HelmertRoadLf2Action:process4 negative polyline3d");
                         }
                     }
                  }
               }
            }
        }
        
        // 地籍フォーマット2000ファイル作成
        measureString0 = "地籍フォーマット2000ファイル作成";
        measureCountAll = arrayDataSet.length;
        // Each sheet holding at least one piece becomes one file. Sheets come in name order, since
        // getDataSet sorted them, and that order also fixes the order in which frame-point numbers
        // are handed out.
        for (int k = 0; k < arrayDataSet.length; ++k) {
           measureString1 = arrayDataSet[k].string;
           // The monitor's second line shows the position as k+1 over the sheet count, for example
           // 2/5 for the second of five sheets.
           measureString1 = (k + 1) + "/" + arrayDataSet.length;
           measureCountCurrent = k;
           if (arrayDataSet[k].arrayList.size() > 0) {
               process5(arrayDataSet[k], gaikuChecker, sepTempChecker,
                   regionTempChecker, lf2Folder, checkInfo);  // 処理５
           } else {
               // A sheet with no road piece is reported as a warning, and no file is written for
               // it.
               landReport.report(Reportable.WARNING,
                   "図郭[" + arrayDataSet[k].string + "には道路のポリゴンがありません");
           }
        }
    }
        
    /**
     * 処理５
     * @param dataSet
     * @param gaikuChecker
     * @param sepTempChecker
     * @param regionTempChecker
     * @param lf2Folder
     * @param checkInfo  チェック結果格納
     */
    private void process5(
        DataSet dataSet,               // 図郭データセット
        PointChecker gaikuChecker,     // 街区点チェッカー
        PointChecker sepTempChecker,   // 拡張DXFの頂点チェッカー
        PointChecker regionTempChecker,// 図郭点番号付け用チェッカー
        File lf2Folder,     // 出力フォルダ
        CheckInfo checkInfo) {         // チェック結果格納
    
        LandReport landReport = appMediator.getLandReport();
        
        // The output file takes the sheet name with a .hed extension inside the chosen folder;
        // LF2Data gets both the bare name and the absolute path.
        File lf2File = new File(lf2Folder, dataSet.string + ".hed");
        LF2Data lf2Data = new LF2Data(lf2File.getName(), lf2File.getAbsolutePath());
        // HedElem
        LF2HedElem hedElem = new LF2HedElem();
        // Header and map record values are the same for every sheet: version code 1, scale 500,
        // map kind 2 and two empty date pairs. Only the sheet name and the coordinates, taken from
        // the sheet's bounding rectangle, vary.
        hedElem.setVertionCode(1);
        lf2Data.setHedElem(hedElem);
        
        // MapRec
        LF2MapRec mapRec = new LF2MapRec(lf2Data);
        mapRec.setMapNumber(dataSet.string);  // 図郭名
        mapRec.setMapScale(500);  // 縮尺500
        mapRec.setCoord(dataSet.rect2d);
        mapRec.setMapKind(2);
        mapRec.addDate("", "");
        mapRec.addDate("", "");
        lf2Data.addMapRec(mapRec);
        
        // 道路ポリゴン処理
        Object handlePoint = null;
        int polygonCount = dataSet.arrayList.size();
        for (int i = 0; i < polygonCount; ++i) {
            
            // ポリゴン取得
            Polyline3d polyline3d = (Polyline3d)dataSet.arrayList.get(i);  // 値取り出し
            // Each stored piece has positive area, and reverse() flips its vertex order before any
            // record is made; the Polyline3d in the DataSet list is changed in place.
            polyline3d.reverse();  // 反転
            // Then, if the start vertex lies on the sheet rectangle, the ring is rotated to begin
            // at the first vertex that does not.
            shiftStartPoint(polyline3d, dataSet.rect2d);  // 始点ずらし
            int pointSize = polyline3d.size();
            double[] aryX =  polyline3d.getX();
            double[] aryY =  polyline3d.getY();
            double[] aryZ =  polyline3d.getZ();
            
            // PntRec変換
            LF2PntRec[] pntRecArray = new LF2PntRec[pointSize];
            // The last vertex repeats the first, so records are made for pointSize-1 vertices; a
            // square stored as 5 points gives four PntRecs added to lf2Data.
            for (int j = 0; j < pointSize - 1; ++j) {  // 始終点は同じ点
                String termPntName = null;
                String groundHeight = null;
                int initPntClass = 1;
                // A vertex found among the DXF vertices is a parcel boundary point: it gets class
                // 1 and must match a GIK point, whose name and ground height are copied.
                // handlePoint stays null and is passed unchanged to both searches.
                if (sepTempChecker.searchPoint(aryX[j], aryY[j], handlePoint, true) != null) {  // 拡張DXFの頂点
                    initPntClass = 1;
                    Point3s searchedPoint = gaikuChecker.searchPoint(aryX[j], aryY[j], handlePoint, true);
                    // A DXF vertex with no GIK point at that position is recorded in CheckInfo,
                    // but its record is still written with a null name and null ground height.
                    if (searchedPoint != null) {
                        GIKPoint gikPoint = (GIKPoint)searchedPoint.getSource();
                        termPntName = gikPoint.getName();  // 街区点形式にある筆界点の場合は点名称
                        groundHeight = gikPoint.getGroundHeight();  // 地盤高
                    } else {  // 街区点形式にない筆界点の場合はエラー
                        Point3d errorPoint = new Point3d(aryX[j], aryY[j], aryZ[j]);
                        checkInfo.addInfo(dataSet.string + "で座標" + Fmt.getCoord(errorPoint, false) +
                            "の点名称が街区点から特定できません",
                            null, errorPoint);
                    }
                } else {  // 拡張DXFの頂点でない点＝図郭線との交点
                    // Any other vertex is taken as a point made by clipping against the sheet and
                    // must lie on the sheet outline; if not, it is recorded in CheckInfo and still
                    // handled as a frame point.
                    if (dataSet.polyline2d.isOnPolyline(aryX[j], aryY[j], true) == false) {
                       Point3d errorPoint = new Point3d(aryX[j], aryY[j], aryZ[j]);
                       checkInfo.addInfo(dataSet.string + "で座標" + Fmt.getCoord(errorPoint, false) +
                           "が図郭線上にもありません",
                           null, errorPoint);
                    }
                    initPntClass = 2;
                    // Frame points are shared across sheets through regionTempChecker: a
                    // coordinate numbered on an earlier sheet or piece reuses that name, and a new
                    // one takes numberZukaku, which then advances. Starting at 1001, the first new
                    // point is named 1001 and the counter becomes 1002.
                    Point3s searchedPoint = regionTempChecker.searchPoint(aryX[j], aryY[j], handlePoint, true);
                    if (searchedPoint != null) {
                        termPntName = (String)searchedPoint.getSource();  // 同じ座標なら同じ番号
                    } else {  // 新しく番号付け
                        termPntName = Integer.toString(numberZukaku++);
                        regionTempChecker.addPoint(aryX[j], aryY[j], aryZ[j], termPntName, true);
                    }
                }
                
                // Each point record holds the raw coordinates, the point name, the x and y text
                // formatted with DECIMAL_PLACE digits, the class and the ground height; the
                // remaining arguments are the same constants for every point.
                pntRecArray[j] = new LF2PntRec(
                    aryX[j], aryY[j], aryZ[j],  // 座標点
                    termPntName,                // 点名称
                    Fmt.fmt(aryX[j], DECIMAL_PLACE),   // x
                    Fmt.fmt(aryY[j], DECIMAL_PLACE),    // y
                    null,
                    initPntClass,
                    -1, -1,
                    "", -1, -1,
                    null,
                    groundHeight,               // 地盤高
                    -1);
                    
                // A record is added for each vertex of each piece, so the same coordinate met in
                // another piece leads to another call with the same name.
                lf2Data.addPntRec(pntRecArray[j]);
            }
            // The closing slot reuses the first record object, so the field's ring starts and ends
            // with one and the same point record.
            pntRecArray[pointSize - 1] = pntRecArray[0];  // 始終点一致させる
            
            // Field変換
            int[] boundary = new int[pointSize];  // 境界性
            // boundary has one entry per array slot: the first pointSize-1 are set to 1 (edge, per
            // the comment) and the closing slot keeps the default 0. For the 5-point square that
            // gives 1,1,1,1,0.
            for (int k = 0; k < pointSize - 1; ++k) {
                boundary[k] = 1;  // 辺
            }
            // One field per road piece; the records, the boundary flags, the polygon itself and
            // lf2Data are passed in.
            LF2Field field = new LF2Field(0, 0, 0, "", "", "", pntRecArray, boundary,
                    0, polyline3d, lf2Data);
                lf2Data.addField(field);
        }
        
        // LF2ChangeDataAction.changeData works on the assembled data before saving; when it
        // returns false this sheet's file is not written and process4 goes on with the next sheet.
        if (LF2ChangeDataAction.changeData(lf2Data, menuName, null, appMediator) == false) {
            return;
        }

        // Both existence flags are set after the change step and before the file is written.
        lf2Data.setExist(LF2Data.EXIST_ATR);
        
        lf2Data.setExist(LF2Data.EXIST_UND);
        
        // 保存
        LF2WriteAction.process1(lf2File, lf2Data,
            1,
            true,
            true,
            false,
            0,
            false, false,
            landReport);
        // The report line is added once LF2WriteAction.process1 returns; no result from the write
        // is checked here.
        landReport.report(Reportable.REPORT, lf2File.getAbsolutePath() + "を保存しました");
    }
    
    /**
     * ポリゴンの内外判定
     * @param polyline3d
     * @param blockChecker
     * @return true:ポリゴンは街区内部にある
     */
    final boolean isInsideBlock(Polyline3d polyline3d, PolygonChecker blockChecker) {

        // The face is triangulated and each triangle's centroid is tested against the block
        // polygons; the face counts as inside a block when more centroids fall inside than
        // outside. A null TIN or an empty triangle list returns false, so such a face is kept as
        // road.
        TriPointTile triPointTile = TINUtil.createLoopTIN(polyline3d.size(),
                polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), null, 0.0);
        if (triPointTile == null) {
            ErrorLog.println("HelmertRoadLf2Action::isInsideBlock null triPointTile");
            return false;
        }
        ArrayList triPointList = triPointTile.getTriPointList();
        if (triPointList.size() == 0) {
            ErrorLog.println("HelmertRoadLf2Action::isInsideBlock zero size");
            return false;
        }
        Point3d handlePoint = new Point3d();
        ArrayList arrayList = new ArrayList(10);  // 処理バッファ
        Object[] objectArray = triPointList.toArray();
        int countIn = 0;
        int countOut = 0;
        double areaIn = 0.0;
        double areaOut = 0.0;
        for (int i = 0; i < objectArray.length; ++i) {
            TriPoint triPoint = (TriPoint)objectArray[i];
            triPoint.getCenter(handlePoint);  // 重心
            // A result above zero counts the centroid as inside a block; arrayList is reused as a
            // working buffer on every call.
            if (blockChecker.getPolygonByPoint(handlePoint.x, handlePoint.y, false, arrayList) > 0) {
                ++countIn;
                areaIn += triPoint.getArea2D();
            } else {
                ++countOut;
                areaOut += triPoint.getArea2D();
            }
        }
        // Mixed results are only logged. The decision below uses triangle counts, not areas, so
        // one large outside triangle is outvoted by two small inside ones.
        if (countIn != 0 && countOut != 0) {
            Chk.wrt("HelmertRoadLf2Action::isInsideBlock countIn=" + countIn + " countOut=" + countOut +
                    " areaIn=" + areaIn + " areaOut=" + areaOut);
        }
        if (countIn > countOut) {
            return true;
        }
        if (countOut > countIn) {
            return false;
        }
        // A tie is logged and returns false, so the face is kept as road.
        Chk.wrt("HelmertRoadLf2Action::isInsideBlock same count " + countIn);
        return false;
    }

    /**
     * ポリゴンの内部点を求める
     * @param polyline3d
     * @param point3d
     * @return true:ポリゴンの内部点が見つかった
     */
    final boolean getInsidePoint(Polyline3d polyline3d, Point3d point3d) {

        // Writes into point3d the centroid of the first triangle of the polygon's TIN and returns
        // true; a null TIN or an empty triangle list returns false and leaves point3d unchanged.
        TriPointTile triPointTile = TINUtil.createLoopTIN(polyline3d.size(),
                polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), null, 0.0);
        if (triPointTile == null) {
            ErrorLog.println("HelmertRoadLf2Action::getInsidePoint null triPointTile");
            return false;
        }
        ArrayList triPointList = triPointTile.getTriPointList();
        if (triPointList.size() == 0) {
            ErrorLog.println("HelmertRoadLf2Action::getInsidePoint zero size");
            return false;
        }
        TriPoint triPoint = (TriPoint)triPointList.get(0);
        triPoint.getCenter(point3d);  // 重心
        return true;
    }

    /**
     * 範囲取得
     * スナップで同一座標に移動させるために街区点チェッカーが必要
     * @param gaikuChecker  スナップ用 街区点チェッカー
     * @return 範囲ポリライン またはnull
     */
    private Polyline2d getRegion(PointChecker gaikuChecker) {
        
        LandReport landReport = appMediator.getLandReport();
        
        // Dialog slot 1 holds the region drawing.
        DXFData dxfData = createDxfData(1);
        if (dxfData == null) {
            appMediator.showWarningDialog(menuName,
                "範囲のDXFがリードできません");
            return null;
        }
        DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
        if (dxfPolylineArray == null) {
           appMediator.showWarningDialog(menuName,
               "範囲のDXFにポリラインエンティティがありません");
           return null;
        }
        Polyline2d polyline2dRegion = null;
        // Only the first closed polyline with non-zero area is used; a zero-area closed one is
        // skipped, and any polylines after the chosen one are ignored.
        for (int i = 0; i < dxfPolylineArray.length; ++i) {
            if (dxfPolylineArray[i].isClosed()) {
               polyline2dRegion = new Polyline2d(
                   dxfPolylineArray[i].getCount(),
                   dxfPolylineArray[i].getX(), dxfPolylineArray[i].getY());
               double area = polyline2dRegion.getArea();
               if (Geom2d.isSame(area, 0.0, true)) {
                   polyline2dRegion = null;
                   continue;
               }
               // Negative area is reversed so the region is stored with positive area, the same
               // orientation getBlock and getDataSet give their polylines.
               if (area < 0.0) {
                   polyline2dRegion.reverse();
               }
               break;
            }
        }
        if (polyline2dRegion == null) {
           appMediator.showWarningDialog(menuName,
               "範囲のDXFに閉じたポリラインエンティティがありません");
           return null;
        }
            
        // スナップ
        int snapCount = 0;  // スナップ数
        int size = polyline2dRegion.size();
        double[] aryX =  polyline2dRegion.getX();
        double[] aryY =  polyline2dRegion.getY();
        for (int j = 0; j < size; ++j) {
            // Each vertex within TERM_TOLERANCE (0.01) of a GIK point takes that point's exact
            // coordinates, so later coincidence tests between region, blocks and GIK points can
            // match exactly. A vertex at (100.004, 50.0) near a GIK point at (100.0, 50.0) moves
            // and counts one snap; a vertex already equal is not counted.
            Point3s selected = gaikuChecker.searchNearPoint2D(aryX[j], aryY[j], TERM_TOLERANCE, null);
            if (selected != null) {
                if (Geom2d.isSame(aryX[j], aryY[j],
                        selected.x, selected.y) == false) {
                    polyline2dRegion.setXY(j, selected.x, selected.y);  // 作業座標変更
                    ++snapCount;
                }
            }
        }
        landReport.report(Reportable.REPORT,
            "範囲線の頂点について街区点と同じ座標に移動した点の数=" + snapCount);
            
        return polyline2dRegion;
    }

    /**
     * 街区取得
     * @param triPointTile  範囲内部のTIN処理
     * @param gikChecker スナップ用
     * @param checkInfo  チェック結果格納
     * @return ポリライン配列 またはnull
     */
    private Polyline2d[] getBlock(TriPointTile triPointTile,
            PointChecker gikChecker, CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();
        
        // Dialog slot 2 holds the block drawing.
        DXFData dxfData = createDxfData(2);
        if (dxfData == null) {
            appMediator.showWarningDialog(menuName,
                "街区のDXFがリードできません");
            return null;
        }
        
        // スナップ
        int snapCount = 0;  // スナップ数
        double[] aryX;
        double[] aryY;
            
        // 範囲内の街区ポリライン
        DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
        if (dxfPolylineArray == null) {
           appMediator.showWarningDialog(menuName,
               "街区のDXFにポリラインがありません");
           return null;
        }
        int countOpen = 0;  // オープンしたポリライン数
        ArrayList arrayList = new ArrayList(dxfPolylineArray.length);
        for (int j = 0; j < dxfPolylineArray.length; ++j) {
            // Working on a copy lets snapping change coordinates without touching the polyline
            // kept in dxfData.
            Polyline3d polyline3d = dxfPolylineArray[j].getPolyline3d();
            polyline3d = (Polyline3d)polyline3d.clone();  // スナップのためクローン使用
            if (polyline3d == null) {
                continue;
            }
            // Open polylines are not treated as blocks: each is listed in CheckInfo with a running
            // number and its first point, then skipped, and the run continues.
            if (polyline3d.isClosed() == false) {
                ++countOpen;
                Point3d errorPoint = polyline3d.getFirstPoint();
                checkInfo.addInfo("(" + countOpen +
                    ") 街区のDXFで閉じていないポリライン " +
                    Fmt.getCoord(errorPoint, false),
                    polyline3d, errorPoint);
                continue;
            }
            
            // スナップ
            int size = polyline3d.size();
            // Polylines with fewer than two points are dropped without a report.
            if (size < 2) {
                continue;
            }
            aryX =  polyline3d.getX();
            aryY =  polyline3d.getY();
            // Same 0.01 snapping as for the region; snapCount is summed over all block polylines.
            for (int j2 = 0; j2 < size; ++j2) {
                Point3s selected = gikChecker.searchNearPoint2D(
                    aryX[j2], aryY[j2], TERM_TOLERANCE, null);
                if (selected != null) {
                    if (Geom2d.isSame(aryX[j2], aryY[j2],
                            selected.x, selected.y) == false) {
                        polyline3d.setXY(j2, selected.x, selected.y);  // 作業座標変更
                        ++snapCount;
                    }
                }
            }
            // 範囲内の判定
            boolean isLie = true;
            // A block is kept only if every vertex lies in a triangle of the region TIN; a block
            // partly outside is logged and dropped whole, not clipped.
            for (int j2 = 0; j2 < size; ++j2) {
                if (triPointTile.isInTriangle(aryX[j2], aryY[j2]) == false) {
                    isLie = false;
                    break;
                }
            }
            if (isLie) {
                // Stored as a 2D polyline with positive area, the same orientation as the region.
                Polyline2d addPolyline2d = new Polyline2d(size, aryX, aryY);
                if (addPolyline2d.getArea() < 0.0) {
                    addPolyline2d.reverse();
                }
                arrayList.add(addPolyline2d);
            } else {
                Chk.wrt("HelmertRoadLf2Action::getBlock outside polyline");
            }
            
        }
        // No block left, whether because all were open, too short or outside the region, stops the
        // run.
        if (arrayList.isEmpty()) {
            appMediator.showWarningDialog(menuName,
                "街区のDXFに範囲内に閉じたポリライン");
            return null;
        }
        landReport.report(Reportable.REPORT,
            "街区のDXFの点について街区点と同じ座標に移動した点の数=" + snapCount);
        
        // 配列化
        Object[] objectArray = arrayList.toArray();
        Polyline2d[] arrayPolyline2d = new Polyline2d[objectArray.length];
        System.arraycopy(objectArray, 0, arrayPolyline2d, 0, objectArray.length);
        landReport.report(Reportable.REPORT,
            "範囲内の街区のポリゴン数=" + arrayPolyline2d.length);
        
        return arrayPolyline2d;
    }
    
    /**
     * 区切取得
     * @param triPointTile  範囲内部のTIN処理
     * @param blockChecker  街区のセグメントチェッカー
     * @param regionChecker  範囲と街区のセグメントチェッカー
     * @param gaikuChecker  スナップ用
     * @param checkInfo  チェック結果格納
     * @return ポリライン配列 またはnull
     */
    private Polyline2d[] getSeparator(
    TriPointTile triPointTile, CheckSegmentTile blockChecker,
    CheckSegmentTile regionChecker, PointChecker gaikuChecker, CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();
        
        // Dialog slot 3 holds the separator drawing.
        DXFData dxfData = createDxfData(3); 
        if (dxfData == null) {
            appMediator.showWarningDialog(menuName,
                "区切のDXFがリードできません");
            return null;
        }

        double[] aryX;
        double[] aryY;
        int size;
        
        // 範囲内の区切ポリライン
        ArrayList arrayList = new ArrayList(1000);
        
        // ポリライン
        DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
        if (dxfPolylineArray != null) {
            for (int j = 0; j < dxfPolylineArray.length; ++j) {
                // Closed polylines are skipped; only open polylines with at least two points are
                // taken as separators.
                if (dxfPolylineArray[j].isClosed()) {
                    continue;
                }
                size = dxfPolylineArray[j].getCount();
                if (size >= 2) {
                    aryX =  dxfPolylineArray[j].getX();
                    aryY =  dxfPolylineArray[j].getY();
                    Polyline2d polyline2d = new Polyline2d(size, aryX, aryY);
                    arrayList.add(polyline2d);
                }
            }
        }
        
        // 直線
        DXFLine[] dxfLineArray = dxfData.getLineArray();
        // Each LINE entity becomes a two-point polyline from its start to its end.
        if (dxfLineArray != null) {
            for (int j = 0; j < dxfLineArray.length; ++j) {
                size = 2;
                Polyline2d polyline2d = new Polyline2d(size);
                polyline2d.add(dxfLineArray[j].getInitX(), dxfLineArray[j].getInitY());
                polyline2d.add(dxfLineArray[j].getTermX(), dxfLineArray[j].getTermY());
                arrayList.add(polyline2d);
            }
        }
        
        if (arrayList.size() == 0) {
            appMediator.showWarningDialog(menuName,
                "区切のDXFに範囲内のポリライン、ラインがありません");
            return null;
        }
        
        // スナップ
        Point3d handlePoint = new Point3d();
        int blockSnapCount = 0;  // スナップ数
        int regionSnapCount = 0;  // スナップ数
        Object[] objectArray = arrayList.toArray();
        ArrayList arrayList2 = new ArrayList(objectArray.length);
        for (int j = 0; j < objectArray.length; ++j) {
            Polyline2d polyline2d = (Polyline2d)objectArray[j];
            size = polyline2d.size();
            aryX =  polyline2d.getX();
            aryY =  polyline2d.getY();
            
            // 初点スナップ
            Point3s selected = gaikuChecker.searchNearPoint2D(aryX[0], aryY[0], TERM_TOLERANCE, null);
            // Only the two endpoints are snapped. A GIK point within 0.01 takes priority;
            // otherwise the nearest point on a region or block edge found around the end is used,
            // and the two kinds of snap are counted separately.
            if (selected != null) {  // 街区点スナップ
                if (Geom2d.isSame(aryX[0], aryY[0],
                        selected.x, selected.y) == false) {
                    polyline2d.setXY(0, selected.x, selected.y);  // 作業座標変更
                    ++blockSnapCount;
                }
            } else {  // 範囲線・街区線スナップ
                // pickNearest searches the square from (x-0.01, y-0.01) to (x+0.01, y+0.01) and
                // writes the chosen point into handlePoint, which is applied only if it differs
                // from the current end.
                if (regionChecker.pickNearest(
                    aryX[0] - TERM_TOLERANCE, aryY[0] - TERM_TOLERANCE,
                    aryX[0] + TERM_TOLERANCE, aryY[0] + TERM_TOLERANCE,
                    handlePoint) != null) {
                    if (Geom2d.isSame(aryX[0], aryY[0],
                            handlePoint.x, handlePoint.y) == false) {
                        polyline2d.setXY(0, handlePoint.x, handlePoint.y);
                        ++regionSnapCount;
                    }
                }
            }
            
            // 終点スナップ
            selected = gaikuChecker.searchNearPoint2D(aryX[size - 1], aryY[size - 1], TERM_TOLERANCE, null);
            if (selected != null) {  // 街区点スナップ
                if (Geom2d.isSame(aryX[size - 1], aryY[size - 1],
                        selected.x, selected.y) == false) {
                    polyline2d.setXY(size - 1, selected.x, selected.y);  // 作業座標変更
                    ++blockSnapCount;
                }
            } else {  // 範囲線・街区線スナップ
                if (regionChecker.pickNearest(
                    aryX[size - 1] - TERM_TOLERANCE, aryY[size - 1] - TERM_TOLERANCE,
                    aryX[size - 1] + TERM_TOLERANCE, aryY[size - 1] + TERM_TOLERANCE,
                    handlePoint) != null) {
                    if (Geom2d.isSame(aryX[size - 1], aryY[size - 1],
                            handlePoint.x, handlePoint.y) == false) {
                        polyline2d.setXY(size - 1, handlePoint.x, handlePoint.y);
                        ++regionSnapCount;
                    }
                }
            }

            // 街区線に接しているかの判定
            if (blockChecker.isOnSegment(aryX[0], aryY[0])
                || blockChecker.isOnSegment(aryX[size - 1], aryY[size - 1])) {
                // Reached only when at least one end lies on a block edge; a separator touching
                // only the region, or nothing, is logged and dropped.
                arrayList2.add(polyline2d);
            } else {
                Chk.wrt("HelmertRoadLf2Action::getSeparator out polyline");
            }
            
        }
        if (arrayList2.size() == 0) {
            appMediator.showWarningDialog(menuName,
                "区切のDXFに街区に接しているポリライン、ラインがありません");
            return null;
        }
        landReport.report(Reportable.REPORT,
            "区切線の端点について街区点と同じ座標に移動した点の数=" + blockSnapCount);
        landReport.report(Reportable.REPORT,
            "区切線の端点について街区線あるいは範囲線上に移動した点の数=" + regionSnapCount);
        
        // 街区あるいは範囲に接している区切を選別
        int countNg = 0;
        objectArray = arrayList2.toArray();
        ArrayList arrayList3 = new ArrayList(objectArray.length);
        for (int j = 0; j < objectArray.length; ++j) {
            Polyline2d polyline2d = (Polyline2d)objectArray[j];
            size = polyline2d.size();
            aryX =  polyline2d.getX();
            aryY =  polyline2d.getY();
            // Both ends must now lie on a region or block edge. A separator with exactly one
            // failing end is recorded in CheckInfo at that end with Z -999.0, and any such case
            // makes the whole step return null below.
            boolean isInitOnSegment = regionChecker.isOnSegment(aryX[0], aryY[0]);
            boolean isTermOnSegment = regionChecker.isOnSegment(aryX[size - 1], aryY[size - 1]);
            if (isInitOnSegment && isTermOnSegment) {
                arrayList3.add(polyline2d);
            } else if (isInitOnSegment) {  // 終点だけがNG
                ++countNg;
                Point3d errorPoint = new Point3d(aryX[size - 1], aryY[size - 1], -999.0);
                Polyline3d errorPolygon = new Polyline3d(size, aryX, aryY);
                checkInfo.addInfo("(" + countNg +
                    ") 範囲線あるいは街区線に接していない区切 " +
                    Fmt.getCoord(errorPoint, false),
                    errorPolygon, errorPoint, errorPolygon);
            } else if (isTermOnSegment) {  // 初点だけがNG
                ++countNg;
                Point3d errorPoint = new Point3d(aryX[0], aryY[0], -999.0);
                Polyline3d errorPolygon = new Polyline3d(size, aryX, aryY);
                checkInfo.addInfo("(" + countNg +
                    ") 範囲線あるいは街区線に接していない区切 " +
                    Fmt.getCoord(errorPoint, false),
                    errorPolygon, errorPoint, errorPolygon);
            } else {  // 両端点がNG
                // The earlier filter kept only separators with an end on a block edge, and
                // regionChecker also holds those block edges, so this branch is reached only if
                // the two checkers disagree; the separator is dropped without raising countNg.
                ErrorLog.println("HelmertRoadLf2Action::getSeparator unknown");
            }
        }
        // No accepted separator, or any separator with one unattached end, returns null, so the
        // user has to correct the drawing before a file is made.
        if (arrayList3.size() == 0) {
            appMediator.showWarningDialog(menuName,
            "区切のDXFに範囲あるいは街区に接しているポリライン、ラインがありません");
            return null;
        } else if (countNg > 0) {
            appMediator.showWarningDialog(menuName,
            "区切のDXFで範囲線あるいは街区線に接していない区切線があります");
            return null;
        }
                
        // 配列化
        objectArray = arrayList3.toArray();
        Polyline2d[] arrayPolyline2d = new Polyline2d[objectArray.length];
        System.arraycopy(objectArray, 0, arrayPolyline2d, 0, objectArray.length);
        landReport.report(Reportable.REPORT,
            "範囲内の区切のポリライン数=" + arrayPolyline2d.length);
        
        return arrayPolyline2d;
    }
    
    /**
     * DXF読み込み
     * @param idDxf
     * @return DXFデータ またはnull
     */
    private DXFData createDxfData(int idDxf) {
        
        LandReport landReport = appMediator.getLandReport();

        // idDxf selects the path held by the dialog; the callers use 1 for the region, 2 for
        // blocks, 3 for separators and 4 for map sheets.
        String dxfName = helmertRoadLf2Dialog.getDxf(idDxf);
        if (dxfName == null || dxfName.length() == 0) {
            ErrorLog.println("HelmertRoadLf2Action::createDxfData null fullName");
            return null;
        }
        // The name goes through StringUtil.appendExtension with "dxf" before the existence check,
        // and the resulting name is used for reading and in messages.
        String fullName = StringUtil.appendExtension(dxfName, "dxf", true);
        File dxfFile = new File(fullName);
        if (dxfFile.exists() == false) {
            appMediator.showWarningDialog(menuName,
                "DXF " + fullName + " がありません");
            return null;
        }
        DXFReader dxfReader = new DXFReader();  
        // Read as ASCII DXF with Math.PI / 180.0 as the degree-to-radian factor and landReport
        // passed in; a null result ends with a warning.
        DXFData dxfData = dxfReader.readDxfFileAscii(fullName, false, Math.PI / 180.0, null, landReport);
        if (dxfData == null) {
           appMediator.showWarningDialog(fullName +
               " リードに失敗しました");
           return null;
        }
        landReport.report(Reportable.REPORT, fullName + " リードしました");
        
        return dxfData;
    }
 
    /**
     * セグメントチェッカー作成
     * @param polyline2dRegion  範囲（なければnull）
     * @param polyline2dBlockArray  街区（なければnull）
     * @return セグメントチェッカー
     */
    private CheckSegmentTile createCheckSegmentTile(Polyline2d polyline2dRegion, Polyline2d[] polyline2dBlockArray) {
                
        // セグメント総数
        int segmentCount = 0;
        Rect2d areaBox = new Rect2d();  // 範囲区画枠作成
        if (polyline2dRegion != null) {
            // A closed polyline with n stored points has n-1 segments because the last point
            // repeats the first; a 5-point region and two 5-point blocks give 4+4+4=12 segments.
            segmentCount += polyline2dRegion.size() - 1;  // 閉じている
            areaBox.expand(polyline2dRegion);  // 範囲座標点群
        }
        if (polyline2dBlockArray != null) {
            for (int i = 0; i < polyline2dBlockArray.length; ++i) {
                segmentCount += polyline2dBlockArray[i].size() - 1;  // 閉じている
                areaBox.expand(polyline2dBlockArray[i]);
            }
        }
        // Returns null when no segment was counted, for example when both arguments are null.
        if (segmentCount == 0) {
            return null;
        }
        
        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(
            areaBox, segmentCount, POINT_PER_TILE);
        
        if (polyline2dRegion != null) {
            // Z値はダミー
            double[] initTermZ = new double[polyline2dRegion.size()];
            // The polyline object itself is stored as the segment data, marking which outline each
            // segment came from.
            checkSegmentTile.addPolyline(
                polyline2dRegion.size(), polyline2dRegion.getX(), polyline2dRegion.getY(), initTermZ,
                polyline2dRegion);  // 範囲領域としての目印
        }
        if (polyline2dBlockArray != null) {
            for (int i = 0; i < polyline2dBlockArray.length; ++i) {
                double[] initTermZ = new double[polyline2dBlockArray[i].size()];
                checkSegmentTile.addPolyline(
                    polyline2dBlockArray[i].size(), polyline2dBlockArray[i].getX(), polyline2dBlockArray[i].getY(), initTermZ,
                    polyline2dBlockArray[i]);  // 街区領域としての目印
            }
        }
            
        return checkSegmentTile;
    }
    
    /**
     * 街区点形式ポイントチェッカー作成
     * @return ポイントチェッカー
     */
    final PointChecker createPointCheckerGaiku() {
        
        ArrayList gikMediatorList = appMediator.getGikMediatorList(); 
        int mediatorSize = gikMediatorList.size();
        if (mediatorSize == 0) {
            appMediator.showWarningDialog(menuName,
               "筆界点の名称と地盤高を参照する街区点形式のデータが読み込まれていません");
            return null;
        }
        
        // 点総数
        int pointCount = 0;
        Rect2d areaBox = new Rect2d();  // 範囲区画枠作成
        // The first pass only sizes the checker: it totals the points and merges the bounding
        // boxes of every GIK data that has points, so the tile grid covers all of them.
        for (int index = 0; index < mediatorSize; ++index) {
            GIKData gikData = ((GIKMediator)gikMediatorList.get(index)).getGikData();
            GIKPoint[] gikPointArray = gikData.getPointArray();
            if (gikPointArray == null) {
                continue;
            }
            pointCount += gikPointArray.length;
            areaBox.expand(gikData.getBoundingBox());  // 座標点群
        }
        
        PointChecker pointChecker = new PointChecker(areaBox,
            pointCount, POINT_PER_TILE);
        
        // 座標点群
        for (int index = 0; index < mediatorSize; ++index) {
            GIKData gikData = ((GIKMediator)gikMediatorList.get(index)).getGikData();
            GIKPoint[] gikPointArray = gikData.getPointArray();
            if (gikPointArray == null) {
                continue;
            }
            for (int j = 0; j < gikPointArray.length; ++j) {
                // The GIKPoint itself is stored as the source; process5 casts searchPoint results
                // back to GIKPoint, so only GIKPoints may be added to this checker.
                pointChecker.addPoint(
                    gikPointArray[j].getCoordX(), gikPointArray[j].getCoordY(),
                    gikPointArray[j].getCoordZ(),
                    gikPointArray[j], true);
            }
        }
        
        return pointChecker;
    }
    
    /**
     * 拡張DXFポイントチェッカー作成
     * チェッカーは範囲、街区、区切が含まれる
     * @param polyline2dRegion   範囲
     * @param polyline2dBlockArray  街区配列
     * @param polyline2dSepArray 区切配列
     * @return ポイントチェッカー
     */
    final PointChecker createPointCheckerDxf(        
        Polyline2d polyline2dRegion,
        Polyline2d[] polyline2dBlockArray,
        Polyline2d[] polyline2dSepArray) {

        // 範囲（必須）
        if (polyline2dRegion == null) {
            ErrorLog.println("HelmertRoadLf2Action::createPointCheckerDxf null polyline2dRegion");
            return null;
        }
        Rect2d areaBox = new Rect2d();  // 範囲区画枠作成
        areaBox.expand(polyline2dRegion);  // 座標点群
        // Capacity is passed as 10000 whatever the real vertex count; the tiles cover the region's
        // bounding box.
        PointChecker pointChecker = new PointChecker(areaBox,
            10000, POINT_PER_TILE);
        
        // 頂点
        Object data = null;
        int size = polyline2dRegion.size();
        double[] aryX =  polyline2dRegion.getX();
        double[] aryY =  polyline2dRegion.getY();
        for (int k = 0; k < size; ++k) {
            // Vertices carry Z -999.0 and null data: the checker only answers whether a coordinate
            // is one of these vertices, the test process5 uses to set the point class.
            pointChecker.addPoint(aryX[k], aryY[k], -999.0, data, true);
        }
        // 街区配列
        if (polyline2dBlockArray != null) {
            for (int j = 0; j < polyline2dBlockArray.length; ++j) {
                size = polyline2dBlockArray[j].size();
                aryX =  polyline2dBlockArray[j].getX();
                aryY =  polyline2dBlockArray[j].getY();
                for (int k = 0; k < size; ++k) {
                    pointChecker.addPoint(aryX[k], aryY[k], -999.0, data, true);
                }
            }
        }
        // 区切配列
        if (polyline2dSepArray != null) {
            for (int j = 0; j < polyline2dSepArray.length; ++j) {
                size = polyline2dSepArray[j].size();
                aryX =  polyline2dSepArray[j].getX();
                aryY =  polyline2dSepArray[j].getY();
                for (int k = 0; k < size; ++k) {
                    pointChecker.addPoint(aryX[k], aryY[k], -999.0, data, true);
                }
            }
        }
        
        return pointChecker;
    }
    
    /**
     * ポリゴンチェッカー作成
     * @param arrayBlock
     * @return ポリゴンチェッカー
     */
    final PolygonChecker createPolygonChecker(Polyline2d[] arrayBlock) {
            
        // Block outlines are converted to Polyline3d objects and passed to PolygonCheckerUtil;
        // isInsideBlock uses the resulting checker to find blocks containing a centroid.
        ArrayList arrayList = new ArrayList(arrayBlock.length);
        for (int i = 0; i < arrayBlock.length; ++i) {
            arrayList.add(new Polyline3d(arrayBlock[i].size(),
                arrayBlock[i].getX(), arrayBlock[i].getY()));
        }
        
        return PolygonCheckerUtil.createPolygonChecker(
            arrayList,
            false, true,
            null);  // チェック結果
    }
    
    /**
     * 図郭取得
     * @param checkInfo  チェック結果格納
     * @return 図郭 またはnull
     */
    private DataSet[] getDataSet(CheckInfo checkInfo) {
        
        // Dialog slot 4 holds the map-sheet drawing: closed polylines give the sheet outlines and
        // texts give their names.
        DXFData dxfData = createDxfData(4);
        if (dxfData == null) {
            appMediator.showWarningDialog(menuName,
                "図郭のDXFがリードできません");
            return null;
        }
        DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
        if (dxfPolylineArray == null) {
           appMediator.showWarningDialog(menuName,
               "図郭のDXFにポリラインエンティティがありません");
           return null;
        }
        ArrayList arrayList = new ArrayList(dxfPolylineArray.length);
        for (int i = 0; i < dxfPolylineArray.length; ++i) {
            // As for the region, each closed polyline with non-zero area is made positive in area;
            // unlike the region, all of them are kept, one DataSet each.
            if (dxfPolylineArray[i].isClosed()) {
                Polyline2d polyline2d = new Polyline2d(
                    dxfPolylineArray[i].getCount(),
                    dxfPolylineArray[i].getX(), dxfPolylineArray[i].getY());
                double area = polyline2d.getArea();
                if (Geom2d.isSame(area, 0.0, true)) {
                    continue;
                }
                if (area < 0.0) {
                    polyline2d.reverse();
                }
                arrayList.add(new DataSet(polyline2d));
            }
        }
        if (arrayList.size() == 0) {
           appMediator.showWarningDialog(menuName,
               "図郭のDXFに閉じたポリラインエンティティがありません");
           return null;
        }
        Object[] objectArray = arrayList.toArray();
        DataSet[] arrayDataSet = new DataSet[objectArray.length];
        System.arraycopy(objectArray, 0, arrayDataSet, 0, objectArray.length);
        
        DXFText[] dxfTextArray = dxfData.getTextArray();
        if (dxfTextArray == null) {
            appMediator.showWarningDialog(menuName,
               "図郭のDXFにテキストエンティティがありません");
           return null;
        }
        // Each non-empty text names the first sheet whose bounding rectangle contains the text
        // position; a later text in the same rectangle replaces the earlier name.
        for (int i = 0; i < dxfTextArray.length; ++i) {
            String string = dxfTextArray[i].getString();
            if (string == null || string.length() == 0) {
                continue;
            }
            
            for (int j = 0; j < arrayDataSet.length; ++j) {
                if (arrayDataSet[j].rect2d.isInside(
                    dxfTextArray[i].getCoordX(), dxfTextArray[i].getCoordY())) {
                    arrayDataSet[j].string = string;
                    break;
                }
            }
        }
        
        int countSame = 0;  // テキストなし
        // Sheets left without a name are each listed in CheckInfo; any such sheet stops the run,
        // so every returned DataSet has a non-null name before sorting.
        for (int i = 0; i < arrayDataSet.length; ++i) {
            if (arrayDataSet[i].string == null) {
                Polyline3d errorPolygon = new Polyline3d(
                    arrayDataSet[i].polyline2d.size(),
                    arrayDataSet[i].polyline2d.getX(),
                    arrayDataSet[i].polyline2d.getY());
                ++countSame;
                checkInfo.addInfo("(" + countSame + ") 図郭のDXFで矩形に対応するテキストなし",
                    errorPolygon, errorPolygon.getFirstPoint(), errorPolygon);
            }
        }
        if (countSame > 0) {
            appMediator.showWarningDialog(menuName,
               "図郭のDXFで" + countSame + "個の矩形について対応するテキストがありません");
           return null;
        }
        
        // Sorted by name through DataSet.compareTo, which relies on every name being set as
        // checked above; process4 writes the sheets in this order.
        Arrays.sort(arrayDataSet);
         
        return arrayDataSet;
    }
    
    /**
     * 始点が区画枠上にある場合、枠上にない点を始点にする
     * @param polyline3d
     * @param areaBox
     */
    private void shiftStartPoint(Polyline3d polyline3d, Rect2d areaBox) {
        
        int size = polyline3d.size();
        double[] aryX =  polyline3d.getX();
        double[] aryY =  polyline3d.getY();
        
        // Nothing is done when the start vertex is off the rectangle outline.
        if (areaBox.isOn(aryX[0], aryY[0]) == false) {  // 始点が枠上にないので問題ない
            return;
        }
        // Searches from the second vertex to the last distinct one, skipping the closing copy, and
        // rotates the ring to the first vertex off the outline. With the start on the left edge
        // and the vertex at index 2 inside the sheet, the ring starts at that vertex. If every
        // vertex lies on the outline, it is logged and left unchanged.
        for (int i = 1; i < size - 1; ++i) {  // 始終点は同じ座標
            if (areaBox.isOn(aryX[i], aryY[i]) == false) {  // 枠上にない点
                polyline3d.shiftStartPoint(i);
                return;
            }
        }
        Chk.wrt("HelmertRoadLf2Action::shiftStartPoint fail");
    }
    
    /**
     * データセット
     */
    private class DataSet implements Comparable {
        
        /**
         * Sheet outline, stored with positive area.
         */
        Polyline2d polyline2d;  // 範囲ポリライン
        /**
         * Sheet name from the DXF text; null until getDataSet assigns it.
         */
        String string;  // 図郭名
        /**
         * Bounding rectangle of the outline, used for the quick overlap test, the text lookup, the
         * map record coordinates and shiftStartPoint.
         */
        Rect2d rect2d = new Rect2d();  // 範囲区画枠
        /**
         * Clipped road pieces as Polyline3d, added in process4 and turned into fields in process5.
         */
        ArrayList arrayList = new ArrayList(100);  // Polyline3d
        
        /**
         * データセット構築
         * @param polyline2d
         */
        DataSet(Polyline2d polyline2d) {
            this.polyline2d = polyline2d;
            rect2d.expand(polyline2d);
        }

        /**
         * 図郭名で比較
         */
        public int compareTo(Object obj) {
            // Orders sheets by name with String.compareTo; getDataSet ensures every name is set
            // before Arrays.sort calls this.
            return string.compareTo(((DataSet)obj).string);
        }

    }
}
