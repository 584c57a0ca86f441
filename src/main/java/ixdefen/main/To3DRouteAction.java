/*
 * Turns road or river lines in the loaded DM data into 3D, or checks and inserts paired points
 * across them, using one of two dialogs chosen by the menu name. actionPerformed counts elements
 * per class code over every DM and shows the dialog. It then converts the dialog's choices into
 * boolean lookup tables indexed by class code, one for targets and one for elevation references,
 * and hands them to a background thread. processMain1 builds a side-line network from the target
 * lines, a TIN seeded from points found inside the route, and a center-line network from that TIN.
 * It then either re-elevates the target lines, lists height differences or inserts paired points,
 * or writes the center lines to DXF. Every geometry change is saved into one GeoStateEdit before
 * it is made, so a failed run is undone and a successful run becomes a single undoable edit.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.check.CheckSegmentTile;
import ixdefen.contour.ContourIntersect;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTinPriorityCsv;
import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.dm.DMRoadCheckAction;
import ixdefen.main.dm.To3DUtil;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteChecker;
import ixdefen.route.RouteInfo;
import ixdefen.route.RoutePairPointDialog;
import ixdefen.route.RouteSideNet;
import ixdefen.route.RouteTo3DDialog;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class To3DRouteAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    /**
     * Menu names: MENU_TO_3D selects the RouteTo3DDialog path, and any other name selects the
     * pair-point dialog path.
     */
    static final String MENU_TO_3D = "３次元化(道路・河川)";
    static final String MENU_NODE_INSERT = "対の点を挿入";
    
    /**
     * Capacity arguments for the tile structures: triangles per tile for TriPointTile, and
     * segments per tile for the segment tiles and the side and center nets.
     */
    private static final int POLYGON_PER_TILE = 50;
    private static final int SEGMENT_PER_TILE = 10;
    
    /**
     * Sizes every class-code lookup array, so class codes read from polylines must lie between 0
     * and 9999 or the indexed lookups throw ArrayIndexOutOfBoundsException.
     */
    private static final int CLASS_CODE_COUNT = 10000; // 分類コードの数
    private static final int LOOP_COUNT = 5; // 対の点の挿入を繰り返す最大回数
    
    private static final double EXPAND_LENGTH = 1.0; // 対の点を判定するため伸ばす長さ

    /**
     * Name without the trailing dots; it is compared against MENU_TO_3D and used as the dialog
     * title and the report prefix.
     */
    private String menuName;
    
    /**
     * Values held by processType; PROCESS_SHOW, PROCESS_ELEVATION, PROCESS_INSERT and
     * PROCESS_SAVE_DXF are all chosen in the pair-point dialog.
     */
    static final int PROCESS_TO_3D = 0;
    static final int PROCESS_SHOW = 1;
    static final int PROCESS_ELEVATION = 2;
    static final int PROCESS_INSERT = 3;
    static final int PROCESS_SAVE_DXF = 4;
    /**
     * Kept across invocations: the to-3D action never changes it after construction, while the
     * pair-point action overwrites it from the dialog's process choice on each run, and the worker
     * thread reads it afterwards.
     */
    private int processType = PROCESS_TO_3D;
    
    private AppMediator appMediator;
    /**
     * Both dialogs and the DXF chooser are created on first use and then reused, so their settings
     * and the chooser's directory carry over to the next invocation.
     */
    private RouteTo3DDialog routeTo3DDialog;
    private RoutePairPointDialog routePairPointDialog;
    private JFileChooser fileChooserDxf;
    
    /**
     * Running number for insert messages; processInsertMain resets it to 0 and each inserted point
     * post-increments it, so the first insert message gets number 1 and numbering continues across
     * all insert passes.
     */
    private int consecutiveNumber = 0;
    /**
     * Output list reused by every tile pick in insertSamePoint.
     */
    private ArrayList workArrayList = new ArrayList(SEGMENT_PER_TILE);
    
    /**
     * Stores the mediator and picks the initial process kind from the menu name: PROCESS_TO_3D for
     * MENU_TO_3D, otherwise PROCESS_SHOW until the dialog chooses otherwise.
     */
    public To3DRouteAction(String name, AppMediator _appMediator) {
        super(name + "...");
        appMediator = _appMediator;
        // パラメータと同じではないため別に保持する
        menuName = name;
        if (name.compareTo(MENU_TO_3D) == 0)
            processType = PROCESS_TO_3D;
        else
            processType = PROCESS_SHOW;
    }
    
    /**
     * Runs on the caller's thread: gathers per-class-code counts, shows the dialog for this menu,
     * turns its choices into target and reference tables and starts the worker thread. It returns
     * without starting anything when there is no DM data, the dialog is cancelled, a by-class-code
     * selection is empty, or the DXF save dialog is not approved.
     */
    public void actionPerformed(ActionEvent e) {
        // Help key passed to OkHelpDialog when there is no DM data.
        String keyName = menuName.compareTo(To3DRouteAction.MENU_TO_3D) == 0 ?
                "RouteTo3DDialog" : "RoutePairPointDialog";
        
        // DMデータがあれば画面が出せる状態
        ArrayList dmMedList = appMediator.getDmMediatorList();
        if (dmMedList == null || dmMedList.size() <= 0) {
            OkHelpDialog.showDialog(menuName, "DMデータがありません", keyName, appMediator.getLandFrame());
            return;
        }
        
        // Filled by getOptions from the chosen dialog and then queried below by numeric option
        // values.
        RouteInfo routeInfo = new RouteInfo();
        // 対象とする道路・河川の分類コード
        boolean[] targetCode = new boolean[CLASS_CODE_COUNT];
        // 標高を参照する要素の分類コード
        boolean[] referCode = new boolean[CLASS_CODE_COUNT];
        
        // 既存のTINがあるかどうか
        boolean hasTinData = false;
        // Whether TIN slot 0 exists is passed only to the to-3D dialog.
        if (appMediator.hasMapTin(0))
            hasTinData = true;
        
        // Per-class-code counts summed over all DMs; one call fills the two polyline arrays
        // together and both dialogs receive them, while the 3D array goes only to the to-3D
        // dialog.
        int[] countArray1 = new int[CLASS_CODE_COUNT];
        int[] countArray2 = new int[CLASS_CODE_COUNT];
        int[] countArray3D = new int[CLASS_CODE_COUNT];
        
        // それぞれのDMに対して分類コードごとの要素数の集計を行う
        int mediatorCount = dmMedList.size();
        for (int i = 0; i < mediatorCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            dmData.getClassCodeCountPolyline(countArray1, countArray2, true, false);
            dmData.getClassCodeCount3D(countArray3D, true, false);
            // 注記の数を加える
            countArray3D[8173] += dmData.getClassCodeCount8173();
        } // for (全DM）
        
        boolean isExtendDm = appMediator.isExtendDm();
        
        LandFrame baseFrame = appMediator.getLandFrame();
        File fileDxf = null;
        boolean isDemo = false;
        
        // 対の点の確認・標高表示・挿入・DXF保存
if (processType != PROCESS_TO_3D) {
    // Created once with the first counts; later runs re-initialize the same dialog so it shows the
    // current counts.
    if (routePairPointDialog == null) {
        routePairPointDialog = new RoutePairPointDialog(menuName, countArray1, countArray2,
                isExtendDm, appMediator, baseFrame);
        routePairPointDialog.initialize(countArray1, countArray2, isExtendDm);
        routePairPointDialog.pack();
        routePairPointDialog.setLocationToCenter(baseFrame);
    }
    else
        routePairPointDialog.initialize(countArray1, countArray2, isExtendDm);
    
    routePairPointDialog.show();
    if (routePairPointDialog.isOK() == false)
        return;
    routePairPointDialog.getOptions(routeInfo);
    routeInfo.dump();

    // Road mode uses the dialog's explicit class codes when option 16 is set; otherwise it targets
    // code 2101 alone with option 4, or codes 2101 and 2203 without it. River mode uses explicit
    // codes with option 64, otherwise code 5101.
    if (routeInfo.getOption(1)) { // 道路
        if (routeInfo.getOption(16)) { // 分類コードで指定
            // getTargetCode marks the chosen codes in targetCode and returns how many there are;
            // an empty selection aborts before any work starts.
            int count = routePairPointDialog.getTargetCode(targetCode);
            if (count <= 0) {
                appMediator.showWarningDialog(menuName, "[参照要素]-[道路]-[分類コードで指定]でひとつ以上"
                        + "の要素を選択してください");
                return;
            }
        }
        else {
            if (routeInfo.getOption(4)) {
                targetCode[2101] = true;
            }
            else {
                targetCode[2101] = true;
                targetCode[2203] = true;
            }
        }
    } // if (道路)
    else { // 河川
        if (routeInfo.getOption(64)) { // 分類コードで指定
            int count = routePairPointDialog.getTargetCode(targetCode);
            if (count <= 0) {
                appMediator.showWarningDialog(menuName, "[参照要素]-[河川]-[分類コードで指定]でひとつ以上"
                        + "の要素を選択してください");
                return;
            }
        }
        else {
            targetCode[5101] = true;
        }
    } // if (河川)

    // Pair-point modes always take reference elevations from codes 7101 through 7108.
    for (int i = 7101; i <= 7108; i++)
        referCode[i] = true;
    
    // 処理タイプの確認
    if (routePairPointDialog.isProcessShow())
        processType = PROCESS_SHOW;
    else if (routePairPointDialog.isProcessElevation())
        processType = PROCESS_ELEVATION;
    else if (routePairPointDialog.isProcessInsert())
        processType = PROCESS_INSERT;
    else if (routePairPointDialog.isProcessSaveDxf()) {
        // Only the save choice asks for a file; cancelling the chooser or getting no selected file
        // ends the run.
        processType = PROCESS_SAVE_DXF;
        if (fileChooserDxf == null) {
            fileChooserDxf = new JFileChooser();
            appMediator.updateCurrentDirectory(fileChooserDxf, 0);
            fileChooserDxf.addChoosableFileFilter(new DXFFileFilter(12));
            SwingUtil.increaseFileChooserHeight(fileChooserDxf);
        }
        int retDialog = fileChooserDxf.showSaveDialog(baseFrame);
        if (retDialog != JFileChooser.APPROVE_OPTION)
            return;
        fileDxf = fileChooserDxf.getSelectedFile();
        if (fileDxf == null)
            return;
        // Without a license the run still goes ahead, and isDemo is passed through to writeToFile.
        if (ixdefen.util.AppOpt.isLicenseOK() == false) {
            appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、"
                    + "DXFには一部のエンティティを出力します");
            isDemo = true;
        }
    } // if (PROCESS_SAVE_DXF)

} // if (!PROCESS_TO_3D)
        
// ３次元化
else {
    // Same lazy creation and re-initialization as the pair-point dialog, with the TIN flag and the
    // 3D counts added.
    if (routeTo3DDialog == null) {
        routeTo3DDialog = new RouteTo3DDialog(menuName, appMediator);
        routeTo3DDialog.initialize(hasTinData, countArray1, countArray2, countArray3D,
                isExtendDm, baseFrame);
        routeTo3DDialog.pack();
        routeTo3DDialog.setLocationToCenter(baseFrame);
    }
    else
        routeTo3DDialog.initialize(hasTinData, countArray1, countArray2, countArray3D,
                isExtendDm, baseFrame);
    
    routeTo3DDialog.show();
    if (routeTo3DDialog.isOK() == false)
        return;
    
    routeTo3DDialog.getOptions(routeInfo);
    routeInfo.dump();

    // Target codes follow the same rules as in the pair-point branch.
    if (routeInfo.getOption(1)) { // 道路
        if (routeInfo.getOption(16)) { // 分類コードで指定
            int count = routeTo3DDialog.getTargetCode(targetCode);
            if (count <= 0) {
                appMediator.showWarningDialog(menuName, "[参照要素]-[道路]-[分類コードで指定]でひとつ以上"
                        + "の要素を選択してください");
                return;
            }
        }
        else {
            if (routeInfo.getOption(4)) {
                targetCode[2101] = true;
            }
            else {
                targetCode[2101] = true;
                targetCode[2203] = true;
            }
        }
    } // if (道路)
    else { // 河川
        if (routeInfo.getOption(64)) { // 分類コードで指定
            int count = routeTo3DDialog.getTargetCode(targetCode);
            if (count <= 0) {
                appMediator.showWarningDialog(menuName, "[参照要素]-[河川]-[分類コードで指定]でひとつ以上"
                        + "の要素を選択してください");
                return;
            }
        }
        else {
            targetCode[5101] = true;
        }
    } // if (河川)

    // Default reference codes are 7101 through 7108 and 7301 through 7312, plus the annotation
    // code 8173 unless option 128 is set; option 512 replaces these defaults with the dialog's own
    // selection.
    if (routeInfo.getOption(512) == false) {
        if (routeInfo.getOption(128)) {
            for (int i = 7101; i <= 7108; i++)
                referCode[i] = true;
            for (int i = 7301; i <= 7312; i++)
                referCode[i] = true;
        }
        else {
            for (int i = 7101; i <= 7108; i++)
                referCode[i] = true;
            for (int i = 7301; i <= 7312; i++)
                referCode[i] = true;
            referCode[8173] = true;
        }
    }
    else { // 参照要素を分類コードで指定
        int count = routeTo3DDialog.getReferCode(referCode);
        if (count <= 0) {
            appMediator.showWarningDialog(menuName, "[参照要素]-[分類コードで指定]でひとつ以上"
                    + "の要素を選択してください");
            return;
        }
    }
} // if (PROCESS_TO_3D)

        // Clears the status bar and brings the report panel forward before the worker starts.
        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();
        // The lookup tables are created fresh on each call, so the worker gets its own copies that
        // later menu clicks do not touch.
        spawn(routeInfo, targetCode, referCode, fileDxf, isDemo);
        
    } // actionPerformed()

    /**
     * Runs processMain0 on a new thread so the long TIN work does not block actionPerformed; the
     * thread is started and not waited on.
     */
    private void spawn(final RouteInfo _info, final boolean[] _target, final boolean[] _refer,
            final File fileDxf, final boolean isDemo) {
        Runnable runner = new Runnable() {
            public void run() {
                processMain0(_info, _target, _refer, fileDxf, isDemo);
            }
        };
        Thread th = new Thread(runner);
        th.start();
    }
    
    /**
     * Wraps processMain1 with a wait cursor. An OutOfMemoryError is reported as a warning in the
     * report and in a dialog instead of ending the thread, and the finally block restores the
     * earlier cursor on every exit.
     */
    private void processMain0(RouteInfo _info, boolean[] _target, boolean[] _refer, File fileDxf, boolean isDemo) {
        LandFrame baseFrame = appMediator.getLandFrame();
        Cursor cursor = baseFrame.getCursor();
        baseFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        try {
            processMain1(_info, _target, _refer, fileDxf, isDemo);
        }
        catch(OutOfMemoryError err) {
            System.gc();
            LandReport creport = appMediator.getLandReport();
            creport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            creport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            baseFrame.setCursor(cursor);
        }

    } // processMain0()
    
    /**
     * Main pipeline on the worker thread, and its order matters. To-3D preprocessing must finish
     * before the seeds, the reference TIN and the side net read the target lines. The route TIN
     * must exist before the center net, and the center net needs its reference elevations before
     * interpolateElevation and the final per-mode step.
     */
    private void processMain1(RouteInfo _info, boolean[] _target, boolean[] _refer, File fileDxf, boolean isDemo) {
        Performance perform = new Performance();
        LandReport creport = appMediator.getLandReport();
        creport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");

        // データ抽出・配列容量の算出
        Rect3d boundBox = new Rect3d();
        // Total vertex count over all DMs; it serves as the minimum-size check and as the size
        // argument for every tile and net built below.
        int bothPointCount = 0;
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            boundBox.union(dmData.getBoundingBox());
            bothPointCount += dmData.getVertexCount(true);
        } // for (全DM）
        // A TIN needs at least three points, so fewer ends the run before anything is modified.
        if (bothPointCount < 3) {
            creport.report(Reportable.WARNING, "3次元の点の数が"
                    + bothPointCount + "なので、TINを作成する事ができません");
            creport.report(Reportable.SEPARATOR, null);
            return;
        } // if ()
        
        // 2D bounds of all DMs, shared by every tile and network below.
        Rect2d rect2d = new Rect2d(boundBox.minX, boundBox.minY, boundBox.maxX, boundBox.maxY);
        
        Vector3d targetOffset = appMediator.getOffsetVector();
        // Collects the pre-change state of every edited polyline; it is either undone on failure
        // or registered as one undoable edit at the end.
        GeoStateInfo geoState = new GeoStateInfo(targetOffset);
        GeoStateEdit geoEdit = new GeoStateEdit(geoState, menuName);
        
        // checkInfo gathers messages for the checked list and confirmInfo those for the confirm
        // list; which one has entries decides the panel shown at the end.
        CheckInfo checkInfo = new CheckInfo(100);
        CheckInfo confirmInfo = new CheckInfo(100);
        
        // ３次元化の場合は対象要素を前処理で３次元化しておく
        boolean skip3D = false;
        // Option 2048 makes preprocessing, re-elevation and the route sends skip target lines that
        // are already 3D.
        if (processType == PROCESS_TO_3D) {
            skip3D = _info.getOption(2048);
            preProcess(_target, _refer, skip3D, geoEdit);
        }
        
        // Seeds are 3D midpoints of reference segments that cross between target lines; they mark
        // where the route TIN should be built.
        Point3d[] seedInfo = searchInsidePoint(rect2d, bothPointCount, _target, _refer, checkInfo);
        if (seedInfo == null || seedInfo.length == 0) {
            // With no seed found, the user either cancels, which undoes any to-3D preprocessing,
            // or continues with the reference point of the selected panel as the only seed.
            if (appMediator.showConfirmDialog(menuName,
                    "道路・河川の内側に間断区分が設定されている要素が検出できませんでした\n"
                            + "参照点が道路・河川の内側にある場合、OKで処理を続けます\n"
                            + "そうでなければ、一旦キャンセルして、参照点を移動して再度実行してください") == false) {
                // 前処理の変更を元に戻す
                if (processType == PROCESS_TO_3D) {
                    geoEdit.end();
                    geoEdit.undo();
                }
                return;
            }
            else {
                // 参照点を種点にする
                int selPanel = appMediator.getPanelIndex(-1);
                Point3d offRef = appMediator.getReferencePoint(selPanel);
                seedInfo = new Point3d[1];
                seedInfo[0] = (Point3d)offRef.clone();
            }
        }

        // 参照TIN (３次元化の場合のみ)
        TriPointTile referTin = null;
        if (processType == PROCESS_TO_3D) {
            // Option 4096 reuses TIN slot 0 as the elevation reference; otherwise a reference TIN
            // is built from the reference elements.
            if (_info.getOption(4096)) {
                referTin = appMediator.getTriPointTile(0);
                if (referTin == null)
                    appMediator.showWarningDialog(menuName, "既存のTINデータがありません");
            }
            else
                referTin = createReferTIN(rect2d, bothPointCount, _refer, creport);
            // Either way, a null reference undoes the preprocessing and ends the run.
            if (referTin == null) { // 参照TINが得られなかった
                geoEdit.end();
                geoEdit.undo();
                return;
            }
        } // if (PROCESS_TO_3D)
        
        // RouteChecker holds the visible contour lines and is only needed by the to-3D elevation
        // steps, so other modes leave it null.
        RouteChecker routeChecker = null;
        if (processType == PROCESS_TO_3D) {
            routeChecker = new RouteChecker(rect2d, bothPointCount, true);
            setDataToRouteChecker(routeChecker);
        }
        
        // Option 1024 sets the all-in-one flag passed to sendRouteToProcessor; outside to-3D mode
        // the flag is always true.
        boolean isAllInOne = true;
        if (processType == PROCESS_TO_3D)
            isAllInOne = _info.getOption(1024) ? true : false;

        // The side net receives the target lines of every DM, filtered by the all-in-one and
        // skip-3D flags.
        RouteSideNet sideNet = new RouteSideNet(rect2d, bothPointCount, SEGMENT_PER_TILE);
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            dmData.sendRouteToProcessor(sideNet, _target, isAllInOne, skip3D);
        } // for (全DM）
        // For roads, lines with the listed class codes are also added to the side net through
        // DMRoadCheckAction.addTermLine.
        if (_info.getOption(1)) {
            // 道路の端とする線の分類コード
            boolean[] endTerm = new boolean[CLASS_CODE_COUNT];
            endTerm[6101] = true;
            endTerm[6102] = true;
            endTerm[6110] = true;
            endTerm[6201] = true;
            endTerm[6301] = true;
            endTerm[6302] = true;
            endTerm[7521] = true;
            DMRoadCheckAction.addTermLine(sideNet, endTerm, appMediator);
        } // if (道路)
        
        boolean useRoadRiver = _info.getOption(1);
        // Lists the side-net branches into checkInfo under the edge-line label before the TIN is
        // built.
        sideNet.listupBranch("縁線", 0, checkInfo, true);
        
        // The seeds and the side net are attached to the settings before the creator is built, and
        // the target lines are sent to it afterwards; setUp must run after all data is sent and
        // before createTIN.
        TINCreateInfo info = new TINCreateInfo(49);
        info.setSeedPoint(seedInfo);
        info.setRouteSideNet(sideNet);
        TINCreator creator = new TINCreator(rect2d, bothPointCount, info);
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            dmData.sendRouteToProcessor(creator, _target, isAllInOne, skip3D);
        }
        creator.setUp();

        // TIN 作成　−−　定型処理
        LandFrame baseFrame = appMediator.getLandFrame();
        // A Monitor is spawned on the creator to show progress while createTIN runs on this worker
        // thread.
        Monitor monitor = new Monitor(creator, menuName + " : ネットワーク作成中");
        monitor.spawn(baseFrame);
        // Tile sized from twice the vertex count, with POLYGON_PER_TILE triangles per tile.
        TriPointTile tinTila = new TriPointTile(rect2d, bothPointCount * 2, POLYGON_PER_TILE);
        boolean isOK = creator.createTIN(tinTila);
        // A failed or cancelled TIN is reported, and geoEdit is ended and undone so that any
        // preprocessing is rolled back.
        if (isOK == false) {
            if (creator.isCanceled())
                creport.report(Reportable.WARNING, "道路・河川のTIN作成がキャンセルされました");
            else
                creport.report(Reportable.WARNING, "道路・河川のTIN作成に失敗しました");
            
            // 前処理の変更を元に戻す
            geoEdit.end();
            geoEdit.undo();
            return;
        }
        
        RouteCenterNet centerNet;
        // In to-3D mode the center net takes its elevations from the reference TIN; in the other
        // modes the route TIN is both the shape and the elevation source.
        if (processType == PROCESS_TO_3D)
            centerNet = new RouteCenterNet(rect2d, bothPointCount, SEGMENT_PER_TILE, tinTila, referTin);
        else
            centerNet = new RouteCenterNet(rect2d, bothPointCount, SEGMENT_PER_TILE, tinTila, tinTila);

        // Transfers the TIN links from the creator into the center net.
        creator.sendLinkToRouteCenterNet(centerNet);
        
        // 中心線に標高を与える参照要素を送る
        DMScene showScene = null;
        // The first DM's data and scene, used later to show the center net when option 16384 is
        // set.
        DMData showData = null;
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMScene dmScene = medi.getDmScene();
            DMData dmData = medi.getDmData();
            // Reference 3D polylines and points are sent to the center net, and annotations too
            // when code 8173 is a reference.
            dmData.send3DPolylineToProcessor(centerNet, _refer, true, false, false, null);
            dmData.send3DPointToProcessor(centerNet, _refer);
            if (_refer[8173])
                dmData.sendAnnotationToProcessor(centerNet);
            // With option 16384, each DM's 1d data and geometry are cleared here, so the later
            // display step can refill the first DM with the nets and seeds.
            if (_info.getOption(16384)) {
                dmData.clear1dData();
                dmScene.remove1dGeometry();
            }
            if (i == 0) {
                showScene = dmScene;
                showData = dmData;
            }
        }
        
        // Only to-3D mode records interpolation messages in checkInfo.
        if (processType == PROCESS_TO_3D)
            centerNet.interpolateElevation(useRoadRiver, checkInfo);
        else
            centerNet.interpolateElevation(useRoadRiver, null);
        switch(processType) {
        case PROCESS_TO_3D:
            // A fresh segment tile collects the re-elevated target lines so updateTinElevation can
            // read their heights, which is why the two calls must run in this order.
            CheckSegmentTile segmentTile = new CheckSegmentTile(rect2d, bothPointCount, SEGMENT_PER_TILE);
            updateElevation(centerNet, referTin, _target, _refer, skip3D, segmentTile, geoEdit, routeChecker, useRoadRiver, checkInfo);
            updateTinElevation(centerNet, segmentTile, tinTila, routeChecker);
            break;
        case PROCESS_INSERT:
        case PROCESS_ELEVATION:
            // Insert and elevation modes share processInsertMain; inside it, processType decides
            // whether points are inserted or only differences are listed.
            processInsertMain(_target, rect2d, bothPointCount, centerNet, sideNet, checkInfo, confirmInfo, geoEdit);
            break;
        case PROCESS_SAVE_DXF:
            // The DXF bounds are a clone of the overall 3D box, and only the center lines are
            // written.
            DXFData dxfData = new DXFData((Rect3d)boundBox.clone(), null, null);
            centerNet.sendCenterlineToProcessor(dxfData);
            boolean saveOK = dxfData.writeToFile(fileDxf.getAbsolutePath(), null, isDemo, creport);
            if (saveOK)
                creport.report(Reportable.REPORT, "中心線をファイル[" + fileDxf.getAbsolutePath() + "]を保存しました");
            break;
        }

        // Fills the first DM's 1d data with the center net and the seeds, rebuilds its 1d scene,
        // and lists the center-line branches into checkInfo.
        if (_info.getOption(16384)) {
            centerNet.setNetForShow(showData);
            info.setSeedForShow(showData);
            processScene(showData, showScene);
            centerNet.listupBranch("中心線", 0, checkInfo, true);
        }
        // Option 8192 replaces TIN slot 0 with the route TIN for viewing.
        if (_info.getOption(8192))
            addSceneGraph(tinTila);

        centerNet.dumpReport();
        sideNet.dumpReport();
        
        // Only the modes that change coordinates round the map places of every DM.
        switch(processType) {
        case PROCESS_TO_3D:
        case PROCESS_INSERT:
            // 座標を丸める
            for (int i = 0; i < mediCount; i++) {
                DMMediator medi = (DMMediator)dmMedList.get(i);
                medi.getDmData().roundMapPlace(true);
            }
            break;
        }

        appMediator.updateDraw();
        
        // 変更があれば元に戻す履歴に加える
        if (geoEdit.isEmpty() == false) {
            // The edit is ended before it is handed to the undo history; an empty edit is not
            // registered.
            geoEdit.end();
            appMediator.addUndoableEdit(geoEdit, true);
            // 選択要素情報の更新
            appMediator.getSelectManager().updateInfo();
        } // if (!geoEdit.isEmpty())

        // An insert run that produced no confirm messages reports a positive note instead.
        if (processType == PROCESS_INSERT && confirmInfo.size() == 0) {
            creport.report(Reportable.GOODNEWS, "挿入した点はありません");
        }
        
        perform.report(creport);
        creport.report(Reportable.REPORT, menuName + "終了");
        creport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");
        
        appMediator.setCheckInfoChecked(checkInfo, menuName);
        appMediator.setCheckInfoConfirm(confirmInfo);
        // The confirm list takes precedence over the checked list when both have entries.
        if (confirmInfo.size() > 0)
            appMediator.popCoordListPanelConfirm();
        else if (checkInfo.size() > 0)
            appMediator.popCoordListPanelChecked();
        
        appMediator.showReportLastRow(); // popXXPanel() より後
    } // processMain1()

    /**
     * Replaces TIN slot 0 with a view of the given tile. It deletes the existing TIN, adds a
     * TINScene built from the tile's triangle lists to the trunk scene, then registers a
     * TINMediator and its operation-tree node with the data manager.
     */
    private void addSceneGraph(TriPointTile inTile) {
        // 既存のTINを削除する
        appMediator.deleteTIN(0, null, 3);
        Vector3d selOffset = appMediator.getOffsetVector();
        TINScene tilePolygon = new TINScene();
        // Walks tile lists 0 through 35, skipping null or empty ones; each list is added together
        // with its index.
        for (int i = 0; i < 36; i++) {
            ArrayList polyGene = inTile.getTriPointList(i);
            if (polyGene == null || polyGene.size() == 0)
                continue;
            tilePolygon.addTriPoint(polyGene, i, 0, selOffset);
        }
        tilePolygon.setVisible(true);
        // The scene group is compiled before it is attached to the trunk scene.
        tilePolygon.getSceneGroup().compile();
        appMediator.getTrunkScene().addTinGroup(tilePolygon.getSceneGroup());
        // OperationTree 作成
        int elevKind = TINMediator.getOffsetCode(tilePolygon.getElevOffset());
        // The mediator is given the same code 3 that was passed to deleteTIN.
        TINMediator medi = new TINMediator(inTile, tilePolygon, 3, "道路・河川確認用", null, appMediator);
        appMediator.addTinMediator(0, medi);
        DataManager dataMana = appMediator.getDataManager();
        dataMana.addTinNode(0, medi.createOperatoinTree(0, dataMana.getDefaultTreeModel(), elevKind, false));
    }

    /**
     * Rebuilds one DM's 1d scene from its 1d polylines and points, applying the DM's color table
     * and the current offset.
     */
    private void processScene(DMData data, DMScene scene) {
        DMColorTable dmColorTable = data.getDmColorTable();
        Vector3d selOffset = appMediator.getOffsetVector();
        // The branch is detached while geometry is added and attached again at the end.
        scene.attachBranch1d(false);

        ArrayList polyList = data.getPolyline1dList();
        int polyCount = polyList.size();
        for (int i = 0; i < polyCount; i++) {
            DMPolyline dmPolyline = (DMPolyline)polyList.get(i);
            // A hidden kind other than 0 is passed as the hidden flag.
            scene.addPolyline(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
                    0.0D,
                    dmPolyline.getClassCode(),
                    1,
                    dmPolyline.getHiddenKind() != 0,
                    dmColorTable,
                    selOffset);
        }

        ArrayList pointList = data.getPoint1dList();
        int pointCount = pointList.size();
        for (int i = 0; i < pointCount; i++) {
            DMPoint medPoint = (DMPoint)pointList.get(i);
            scene.addPoint(medPoint.getCoordX(), medPoint.getCoordY(), medPoint.getCoordZ(),
                    0.0D,
                    medPoint.getClassCode(),
                    1,
                    dmColorTable,
                    selOffset);
        }

        scene.attachBranch1d(true);
    }
    
    /**
     * Builds the elevation reference TIN from the elements whose class codes are set in the given
     * table, which is the reference table at the call site. It returns the TIN, or null after a
     * warning when creation fails or is cancelled.
     */
    private TriPointTile createReferTIN(Rect2d rect2d, int bothPointCount, boolean[] _target, LandReport creport) {
        // Segment tile holding all non-outskirts polylines; it is passed to
        // sendPolylineToTinCreator together with the creator.
        CheckSegmentTile tile = new CheckSegmentTile(rect2d, bothPointCount, SEGMENT_PER_TILE);
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            dmData.sendNotOutskirtsPolylineToProcessor(tile, true, false);
        } // for (全DM)
        
        TINCreateInfo info = new TINCreateInfo(23);
        TINCreator creator = new TINCreator(rect2d, bothPointCount, info);
        
        // The priority CSV is optional: if it cannot be read, null is passed in its place.
        DMTinPriorityCsv tinPriority = new DMTinPriorityCsv();
        boolean isOK = tinPriority.readCsvFile(creport);
        if (isOK == false)
            tinPriority = null;
        
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            dmData.sendPolylineToTinCreator(_target, false, false, tinPriority, 0.0D, tile, creator);
            dmData.sendPointToTinCreator(_target, creator);
            if (_target[8173])
                dmData.sendAnnotationToProcessor(creator);
            // The contour step comes from the first DM only.
            if (i == 0) {
                int stepMain = dmData.getContourStepMain();
                info.setContourStep(stepMain);
            }
        }
        
        // setUp runs only after every DM has sent its data.
        creator.setUp();
        
        // 参照 TIN 作成
        LandFrame baseFrame = appMediator.getLandFrame();
        Monitor monitor = new Monitor(creator, menuName + " : 参照TIN作成中");
        monitor.spawn(baseFrame);
        TriPointTile tinTila = new TriPointTile(rect2d, bothPointCount * 2, POLYGON_PER_TILE);
        boolean isOK2 = creator.createTIN(tinTila);
        if (isOK2 == false) {
            if (creator.isCanceled())
                creport.report(Reportable.WARNING, "参照要素のTIN作成がキャンセルされました");
            else
                creport.report(Reportable.WARNING, "参照要素のTIN作成に失敗しました");
            // The caller treats null as a failure and undoes the preprocessing.
            return null;
        }
        
        return tinTila;
    }
    
    /**
     * Finds seed points for the route TIN. A segment of a visible contour or reference line whose
     * two ends lie on target lines but whose midpoint does not is taken to cross the route, and
     * its 3D midpoint becomes a seed. For example, a segment from (0,0,10) to (4,0,12) whose ends
     * touch both road edges gives the seed (2,0,11). Returns null when no segment qualifies.
     */
    private Point3d[] searchInsidePoint(Rect2d rect2d, int bothPointCount, boolean[] _target, boolean[] _refer, CheckInfo checkInfo) {
        // Tile of the target lines, used only for the on-segment tests below.
        CheckSegmentTile segmentTile = new CheckSegmentTile(rect2d, bothPointCount, SEGMENT_PER_TILE);
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            dmData.sendPolylineToProcessor(segmentTile, _target);
        }

        ArrayList listInsideScene = new ArrayList(100);
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            Object[] polyLine = dmData.getElementArray();
            for (int j = 0, count1 = polyLine.length; j < count1; j++) {
                if (polyLine[j] instanceof DMPolyline == false)
                    continue;
                DMPolyline dmPolyline = (DMPolyline)polyLine[j];
                if (dmPolyline.isDeleted())
                    continue;
                boolean isTarget = dmPolyline.isContour() || _refer[dmPolyline.getClassCode()];
                if (isTarget == false)
                    continue;
                // Lines with hidden kind 0 are skipped, and so are lines with fewer than two
                // vertices, since they have no segment.
                if (dmPolyline.getHiddenKind() == 0)
                    continue;
                int count2 = dmPolyline.getCount();
                if (count2 < 2)
                    continue;
                double[] xAry = dmPolyline.getX();
                double[] yAry = dmPolyline.getY();
                double[] zAry = dmPolyline.getZ();
                for (int x = 0, y = 1; y < count2; x++, y++) {
                    if (segmentTile.isOnSegment(xAry[x], yAry[x]) == false)
                        continue;
                    if (segmentTile.isOnSegment(xAry[y], yAry[y]) == false)
                        continue;
                    // The midpoint test rejects segments that run along a target line instead of
                    // across the route.
                    boolean centerExist = segmentTile.isOnSegment(
                            (xAry[x] + xAry[y]) / 2.0D, (yAry[x] + yAry[y]) / 2.0D);
                    if (centerExist == false) {
                        Point3d center = new Point3d((xAry[x] + xAry[y]) / 2.0D,
                                (yAry[x] + yAry[y]) / 2.0D, (zAry[x] + zAry[y]) / 2.0D);
                        listInsideScene.add(center);
                    }
                } // for (n頂点着目)
            } // for (n要素着目)
        } // for (全シーン着目)
        int insideCount = listInsideScene.size();
        Chk.wrt("To3DRouteAction::searchInsidePoint size=" + insideCount);
        if (insideCount == 0)
            return null;
        Point3d[] pntArray = new Point3d[insideCount];
        for (int j = 0; j < insideCount; j++)
            pntArray[j] = (Point3d)listInsideScene.get(j);
        return pntArray;
    } // searchInsidePoint()

    /**
     * Re-elevates each target polyline against the reference TIN and the reference lines, adjusts
     * it with the center net's side elevations, writes it back into the polyline and adds it to
     * the segment tile that updateTinElevation reads next.
     */
    private void updateElevation(RouteCenterNet _net, TriPointTile _tila, boolean[] _target, boolean[] _refer,
            boolean skip3D, CheckSegmentTile _segment, GeoStateEdit geoEdit, RouteChecker routeChecker, boolean useRoadRiver, CheckInfo checkInfo ) {
        // Contour intersector over the reference class codes and the reference TIN.
        ContourIntersect intersect = To3DUtil.createContourIntersect(_refer, null, _tila, false, true, false, appMediator);

        // 作業用の点
        Point3d resultPoint = new Point3d();
        
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            Object[] polyLine = dmData.getElementArray();
            for (int j = 0, count1 = polyLine.length; j < count1; j++) {
                if (polyLine[j] instanceof DMPolyline == false)
                    continue;
                DMPolyline dmPolyline = (DMPolyline)polyLine[j];
                if (dmPolyline.isDeleted())
                    continue;
                if (skip3D && dmPolyline.is3D())
                    continue;
                if (_target[dmPolyline.getClassCode()] == false)
                    continue;
                
                // The state is saved into geoEdit before processTo3D changes anything, so the
                // whole run stays undoable.
                dmPolyline.storeState(geoEdit.getPreState());
                Polyline3d poly3d = intersect.processTo3D(dmPolyline.getCount(), dmPolyline.getX(),
                    dmPolyline.getY(), dmPolyline.getZ(), dmPolyline, false, geoEdit, null);
                // A polyline without a 3D result is logged and left unchanged.
                if(poly3d == null) {
                    ErrorLog.println("To3DRouteAction::updateElevation null polyline3d");
                    continue;
                }
                // resultPoint is shared work storage for every call in the loop.
                _net.updateSideElevation(poly3d.npoints, poly3d.xpoints, poly3d.ypoints, poly3d.zpoints,
                        routeChecker, useRoadRiver, checkInfo, resultPoint);
                // End slopes are evened before the polyline is written back and flagged as made
                // 3D.
                poly3d.setTermSameSlope();
                dmPolyline.setPolyline(poly3d);
                dmPolyline.setTo3D();

                _segment.addPolyline(poly3d, dmPolyline);
            } // for (n要素着目)
        } // for (全シーン着目)
    }
    
    /**
     * Sets the z of every route TIN vertex. The height of the re-elevated target lines at that
     * spot is used first, otherwise the height of the foot on the center line; a vertex found by
     * neither keeps its z. An empty TIN returns at once.
     */
    private void updateTinElevation(RouteCenterNet centerNet, CheckSegmentTile segmentTile, TriPointTile inTile, RouteChecker checker) {
        ArrayList list = inTile.getTriPointList();
        int tinCount = list.size();
        if (tinCount == 0)
            return;
        
        Point3d workPoint = new Point3d();
        // The triangles' apex points are changed in place, so the tile itself holds the new
        // heights.
        Object[] contour = list.toArray();
        
        // 三角形の各頂点の標高を縁線または中心線から求める
        for (int i = 0; i < tinCount; i++) {
            TriPoint triPolygon = (TriPoint)contour[i];
            Point3d[] list3d = new Point3d[3];
            list3d[0] = triPolygon.apex0;
            list3d[1] = triPolygon.apex1;
            list3d[2] = triPolygon.apex2;

            for (int j = 0; j < 3; j++) {
                workPoint.x = list3d[j].x;
                workPoint.y = list3d[j].y;
                boolean isOK = segmentTile.getElevation(workPoint);
                if (isOK) {
                    list3d[j].z = workPoint.z;
                }
                else {
                    isOK = centerNet.getCenterFoot(list3d[j].x, list3d[j].y, checker, workPoint);
                    if (isOK) {
                        list3d[j].z = workPoint.z;
                    }
                }
            }
        }
    }
    
    /**
     * Preprocessing for to-3D mode: each target polyline, minus 3D ones when skip3D is set, is
     * made 3D by To3DUtil from the union of target and reference lines. Its state goes into
     * geoEdit first, so later failures can undo the change.
     */
    private void preProcess(boolean[] _target, boolean[] _refer, boolean skip3D, GeoStateEdit geoEdit) {
        boolean[] targetRefer = new boolean[CLASS_CODE_COUNT];
        for (int i = 0; i < CLASS_CODE_COUNT; i++) {
            if (_target[i])
                targetRefer[i] = true;
            if (_refer[i])
                targetRefer[i] = true;
        }
        ContourIntersect intersect = To3DUtil.createContourIntersect(targetRefer, null, null, false, true, false, appMediator);
        
        // Options 1, 16 and 128 are set on the conversion settings.
        DMTo3DInfo info = new DMTo3DInfo();
        info.setOption(1, true);
        info.setOption(16, true);
        info.setOption(128, true);
        
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            Object[] polyLine = dmData.getElementArray();
            for (int j = 0, count1 = polyLine.length; j < count1; j++) {
                if (polyLine[j] instanceof DMPolyline == false)
                    continue;
                DMPolyline dmPolyline = (DMPolyline)polyLine[j];
                if (dmPolyline.isDeleted())
                    continue;
                if (skip3D && dmPolyline.is3D())
                    continue;
                if (_target[dmPolyline.getClassCode()] == false)
                    continue;
                
                dmPolyline.storeState(geoEdit.getPreState());
                To3DUtil.processDmPolylineContour(dmPolyline, info, intersect, null, geoEdit, null, true);
            } // for (n要素着目)
        } // for (全シーン着目)
    }
    
    /**
     * Adds every non-deleted contour polyline of all DMs whose hidden kind is not 0 to the
     * checker.
     */
    private void setDataToRouteChecker(RouteChecker checker) {
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            ArrayList polyLine = dmData.getPolylineList();
            for (int j = 0, count1 = polyLine.size(); j < count1; j++) {
                DMPolyline dmPolyline = (DMPolyline)polyLine.get(j);
                if (dmPolyline.isDeleted() || dmPolyline.isContour() == false
                        || dmPolyline.getHiddenKind() == 0)
                    continue;
                
                checker.addPolyline(dmPolyline.getCount(), dmPolyline.getX(),
                    dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
            }
        }
    }

    // 対象外の線を登録して、対の点の確認・標高表示・挿入を行う
    private int processInsertMain(boolean[] _target, Rect2d rect2d, int bothPointCount,
            RouteCenterNet centerNet, RouteSideNet sideNet,
            CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoEdit) {
        
        // Collects every polyline whose class code is not a target into a segment tile;
        // insertSamePoint later searches it for lines that share an inserted point.
        CheckSegmentTile segmentTile = new CheckSegmentTile(rect2d, bothPointCount, SEGMENT_PER_TILE);
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            Object[] polyLine = dmData.getElementArray();
            for (int j = 0, count1 = polyLine.length; j < count1; j++) {
                if (polyLine[j] instanceof DMPolyline == false)
                    continue;
                DMPolyline dmPolyline = (DMPolyline)polyLine[j];
                if (_target[dmPolyline.getClassCode()])
                    continue;
                
                segmentTile.addPolyline(dmPolyline.getCount(), dmPolyline.getX(),
                    dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
            }
        }
        
        // Restarts message numbering for this run.
        consecutiveNumber = 0;
        
        // 挿入する点がなくなるまで最大 LOOP_COUNT 回繰り返す
        int insertCount = 0;
        if (processType == PROCESS_INSERT) {
            // A pass inserts new vertices into the target lines, which the next pass visits too,
            // so insert mode repeats up to LOOP_COUNT passes, stops at the first pass with no
            // insertion, and sums the counts.
            for (int i = 0; i < LOOP_COUNT; i++) {
                int point = processInsertSub(_target, centerNet, sideNet, segmentTile, checkInfo, confirmInfo, geoEdit);
                Chk.wrt("To3DRouteAction:processInsertMain i=" + i + " count=" + point);
                if (point == 0)
                    break;
                insertCount += point;
            }
        }
        // 標高表示は１回で済む
        else {
            insertCount = processInsertSub(_target, centerNet, sideNet, segmentTile, checkInfo, confirmInfo, geoEdit);
        }
        
        return insertCount;
    }
    
    /**
     * One pass over the vertices of every non-deleted target polyline, or only the 3D ones in
     * elevation mode, calling processInsertOne for each vertex; returns how many calls succeeded.
     * Elevation results are collected in pairList and turned into numbered checkInfo messages,
     * largest absolute difference first.
     */
    private int processInsertSub(boolean[] _target, RouteCenterNet centerNet, RouteSideNet sideNet,
            CheckSegmentTile segmentTile, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoEdit) {
        
        // Without the pair-point dialog there is no tolerance to read, so the pass does nothing
        // and returns 0.
        if (routePairPointDialog == null) {
            ErrorLog.println("To3DRouteAction::processInsertSub null dialog");
            return 0;
        }
        
        // The tolerance stays 0 outside elevation and insert modes.
        double tolerance = 0.0D;
        switch(processType) {
        case PROCESS_TO_3D:
            break;
        case PROCESS_SHOW:
            break;
        case PROCESS_ELEVATION:
            tolerance = routePairPointDialog.getTolerance();
            break;
        case PROCESS_INSERT:
            tolerance = routePairPointDialog.getTolerance();
            break;
        } // switch(processType)
        
        ArrayList pairList = new ArrayList(100);
        int insertCount = 0;
        Point3d resultPoint = new Point3d();
        
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            Object[] polyLine = dmData.getElementArray();
            
            for (int j = 0, count1 = polyLine.length; j < count1; j++) {
                if (polyLine[j] instanceof DMPolyline == false)
                    continue;
                
                DMPolyline dmPolyline = (DMPolyline)polyLine[j];
                if (dmPolyline.isDeleted())
                    continue;
                if (_target[dmPolyline.getClassCode()] == false)
                    continue;
                if (processType == PROCESS_ELEVATION) {
                    if (dmPolyline.is3D() == false)
                        continue;
                }

                int count2 = dmPolyline.getCount();
                double[] xAry = dmPolyline.getX();
                double[] yAry = dmPolyline.getY();
                double[] zAry = dmPolyline.getZ();
                for (int k = 0; k < count2; k++) {
                    boolean isOK = processInsertOne(xAry[k], yAry[k], zAry[k], dmPolyline, centerNet, sideNet,
                            tolerance, segmentTile, pairList, confirmInfo, resultPoint, geoEdit);
                    if (isOK)
                        insertCount++;
                }
            }
        }
        
        // 値が大きい順にしてメッセージのリストを作成する
        int pairCount = pairList.size();
        if (pairCount > 0) {
            Object[] pairArray = pairList.toArray();
            // DataSet sorts by descending absolute difference, so index 0 holds the largest gap.
            Arrays.sort(pairArray);
            for (int i = 0; i < pairCount; i++) {
                DataSet set = (DataSet)pairArray[i];
                boolean isAppend = AppOpt.hide(i);
                // A non-negative difference gets a leading space so it lines up with the negative
                // values.
                String message = set.dmPolyline.getFileName() + " : 比高差=" + ((set.diff >= 0.0D) ? " " : "")
                    + Fmt.fmt(set.diff, 3) + " "
                    + DMInfo.getMessage(set.dmPolyline, false) + " " + Fmt.getCoord(set.point3d, isAppend);
                // Messages are numbered from 1; when AppOpt.hide returns true for the index, the
                // polyline, point and line are left out.
                checkInfo.addInfo(i + 1, message, isAppend ? null : set.dmPolyline,
                    isAppend ? null : set.point3d,
                    isAppend ? null : set.polyline3d);
            }
            return insertCount;
        } // if (pairCount > 0)

        return insertCount;
    }

    /**
     * Looks for the partner of one route vertex on the far side of the center line. It drops a
     * perpendicular to the center line, extends it past the foot and intersects the side net.
     * Elevation mode records the height difference, while insert mode adds the intersection as a
     * new vertex of the side line that was hit. Returns true only when something was recorded or
     * inserted.
     */
    private boolean processInsertOne(double xPoint, double yPoint, double zPoint, DMPolyline dmPolyline,
            RouteCenterNet centerNet, RouteSideNet sideNet,
            double tolerance, CheckSegmentTile segmentTile, ArrayList pairList, CheckInfo dialog, Point3d resultPoint,
            GeoStateEdit geoEdit) {
        // 中心線への垂線の足
        boolean isCenterOK = centerNet.getCenterFoot(xPoint, yPoint, null, resultPoint);
        // With no foot on the center line, no partner can be sought.
        if (isCenterOK == false)
            return false;

        double xFoot = resultPoint.x;
        double yFoot = resultPoint.y;
        
        // Vector from the vertex to its foot.
        double xValue = xFoot - xPoint;
        double yValue = yFoot - yPoint;
        double radius = Math.sqrt(xValue * xValue + yValue * yValue);
        // A vertex lying on the center line has no direction to extend, and the rate below would
        // divide by zero.
        if (radius == 0.0D) {
            Chk.wrt("To3DRouteAction::processInsertOne same foot");
            return false;
        }

        // 垂線を反対側へ EXPAND_LENGTH だけ余分に伸ばして縁線との交点を求める
        double rate = (radius + EXPAND_LENGTH) / radius;
        // The search runs from the foot to the foot plus the vector scaled by (radius +
        // EXPAND_LENGTH) / radius, which is the mirror of the vertex pushed 1 further out.
        // Example: vertex (0,0) with foot (3,4) gives radius 5, rate 1.2 and end (6.6,8.8), 6 from
        // the foot against 5 for the mirror point (6,8).
        Object intersectObj = sideNet.getNearIntersection(xFoot, yFoot, xFoot + xValue * rate, yFoot + yValue * rate, resultPoint);
        if(intersectObj == null)
            return false;

        // Copied out because the next getCenterFoot call overwrites resultPoint.
        double xIntersect = resultPoint.x;
        double yIntersect = resultPoint.y;
        double zIntersect = resultPoint.z;
        
        switch(processType) {
        case PROCESS_ELEVATION:
            // Intersections at or below -999 are skipped.
            if (zIntersect <= -999.0D)
                return false;
            double elevDiff = zIntersect - zPoint;
            // Differences under the tolerance are ignored: with tolerance 0.1, a partner at 10.25
            // for a vertex at 10.2 differs by 0.05 and is skipped.
            if (Math.abs(elevDiff) < tolerance)
                return false;
            // A two-point line from the vertex to its partner is attached to the message.
            Polyline3d match3d = new Polyline3d(2);
            match3d.add(xPoint, yPoint, zPoint);
            match3d.add(xIntersect, yIntersect, zIntersect);
            Point3d seedPoint = new Point3d(xPoint, yPoint, zPoint);
            DataSet dataSet = new DataSet(dmPolyline, seedPoint, match3d, elevDiff);
            pairList.add(dataSet);
            return true;
        case PROCESS_INSERT:
            // The side net returns the polyline it hit as the intersection object.
            DMPolyline dmPolyline2 = (DMPolyline)intersectObj;
            int count = dmPolyline2.getCount();
            double[] xAry = dmPolyline2.getX();
            double[] yAry = dmPolyline2.getY();
            // Tracks the squared distance to the nearest existing vertex of the hit line; its
            // square root is compared to the tolerance, so a vertex within the tolerance of the
            // intersection means a partner already exists.
            double minLength = Double.POSITIVE_INFINITY;
            for (int i = 0; i < count; i++) {
                double x = xAry[i] - xIntersect;
                double y = yAry[i] - yIntersect;
                double value = x * x + y * y;
                if (value < minLength)
                    minLength = value;
            }
            // 交点の近くに既存の点があれば挿入しない
            if (Math.sqrt(minLength) < tolerance) {
                return false;
            }
            // 交点から中心線への垂線の足が元の足と近くなければ対の点としない
            isCenterOK = centerNet.getCenterFoot(xIntersect, yIntersect, null, resultPoint);
            // The intersection's own foot must fall within the tolerance of the vertex's foot, so
            // both points sit on the same cross section; otherwise the pair is rejected.
            if (isCenterOK == false) {
                return false;
            }
            xValue = xFoot - resultPoint.x;
            yValue = yFoot - resultPoint.y;
            radius = Math.sqrt(xValue * xValue + yValue * yValue);
            if (radius > tolerance) {
                return false;
            }
            // 挿入を決定した時点で状態保存
            dmPolyline2.storeState(geoEdit.getPreState());
            // insertOn2D returns false when the point could not be inserted, and then nothing is
            // recorded.
            boolean isOK = dmPolyline2.insertOn2D(xIntersect, yIntersect, true, true);
            if (isOK == false) {
                Chk.wrt("To3DRouteAction::processInsertOne fail insert");
                return false;
            }
            
            // After the insert the line's map places are rounded, and the message and marker use
            // the rounded coordinates.
            dmPolyline2.roundMapPlace(true);
            double xRound = Geom2d.roundMapPlace(xIntersect);
            double yRound = Geom2d.roundMapPlace(yIntersect);
            double zRound = Geom3d.roundMapPlace(zIntersect);
            
            // hide receives the number before the increment, while addInfo receives the
            // incremented number.
            boolean isAppend = AppOpt.hide(consecutiveNumber++);
            String message = dmPolyline2.getFileName() + " : 対の点を挿入  "
                + DMInfo.getMessage(dmPolyline2, false)
                + Fmt.getCoord(xRound, yRound, zRound, isAppend);
            // The marker point and a two-point line from the inserted point back to the vertex are
            // attached to the confirm message.
            Point3d tinPoint = new Point3d(xRound, yRound, zRound);
            Polyline3d polyline3d = new Polyline3d(2);
            polyline3d.add(xRound, yRound, zRound);
            polyline3d.add(xPoint, yPoint, zPoint);
            dialog.addInfo(consecutiveNumber, message,
                isAppend ? null : dmPolyline2,
                isAppend ? null : tinPoint,
                isAppend ? null : polyline3d);
            
            // Non-target lines through the same point get the same vertex, so points shared
            // between lines stay shared.
            insertSamePoint(xIntersect, yIntersect, zIntersect, segmentTile, dialog, isAppend, geoEdit);

            return true;
        } // switch(processType)
        
        ErrorLog.println("To3DRouteAction::processInserOne not reach here");
        return false;
    } // processInsertOne()

    /**
     * Inserts the point (xOn, yOn, zOn) into every non-target line picked within
     * Geom2d.getMapTolerance101 of it in both x and y, and adds an unnumbered confirm message for
     * each such line.
     */
    private void insertSamePoint(double xOn, double yOn, double zOn, CheckSegmentTile tile, CheckInfo dialog,
            boolean isAppend, GeoStateEdit geoEdit) {
        double tolerance = Geom2d.getMapTolerance101();
        // pickSource fills the shared workArrayList and returns how many sources it found; zero or
        // fewer ends the method.
        int count = tile.pickSource(xOn - tolerance, yOn - tolerance, xOn + tolerance, yOn + tolerance, workArrayList);
        if (count <= 0)
            return;
        // 同じ座標点を持つ線にも点を挿入する
        for (int i = 0; i < count; i++) {
            DMPolyline dmPolyline = (DMPolyline)workArrayList.get(i);
            // 挿入できるかどうかの判定
            boolean isExist = dmPolyline.insertOn3D(xOn, yOn, zOn, true, false);
            // The first insertOn3D call, with false as the last argument, only tests whether an
            // insert is possible, so state is saved only for lines that will really change.
            if (isExist == false)
                continue;
            
            // 挿入を決定した時点で状態保存
            dmPolyline.storeState(geoEdit.getPreState());
            isExist = dmPolyline.insertOn3D(xOn, yOn, zOn, true, true);
            // A failing real insert is only logged; rounding and the message still follow.
            if (isExist == false) {
                Chk.wrt("To3DRouteAction::insertSamePoint fail insert 3D");
            }
            
            dmPolyline.roundMapPlace(true);
            double xRound = Geom2d.roundMapPlace(xOn);
            double yRound = Geom2d.roundMapPlace(yOn);
            double zRound = Geom3d.roundMapPlace(zOn);
            
            String message = "        同じ座標点を挿入 " + DMInfo.getMessage(dmPolyline, false);
            Point3d tinPoint = new Point3d(xRound, yRound, zRound);
            // Number 0 marks the message as following the numbered insert message above it, and
            // the same hide flag applies.
            dialog.addInfo(0, message, isAppend ? null : dmPolyline, isAppend ? null : tinPoint);
        }
    }

    private void moveToOn(int count, double[] xAry, double[] yAry, CheckSegmentTile segmentTile) {
        // 最も長い線分の両端を延長し、その線分上で最も近い交点へ両端点を移動する
        int maxSeg = -1;
        double maxLength = Double.NEGATIVE_INFINITY;
        for (int x = 0, y = 1; y < count; x++, y++) {
            double xValue = xAry[y] - xAry[x];
            double yValue = yAry[y] - yAry[x];
            double length = xValue * xValue + yValue * yValue;
            if (length > maxLength) {
                maxSeg = x;
                maxLength = length;
            }
        }
        
        int term0 = maxSeg + 1;
        int term1 = maxSeg;

        Point4s resultPoint = new Point4s();
        
        Geom2d.getExtendPoint(xAry[term0], yAry[term0], xAry[term1], yAry[term1], EXPAND_LENGTH);
        double xInit = Geom2d.intersectionX;
        double yInit = Geom2d.intersectionY;
        Geom2d.getExtendPoint(xAry[term1], yAry[term1], xAry[term0], yAry[term0], EXPAND_LENGTH);
        double xTerm = Geom2d.intersectionX;
        double yTerm = Geom2d.intersectionY;
        boolean isOK = segmentTile.getNearestIntersection(xInit, yInit, xTerm, yTerm, false, null, resultPoint);
        if (isOK == false) {
            Chk.wrt("To3DRouteAction::moveToOn no init intersection");
            return;
        }
        xAry[term1] = resultPoint.x;
        yAry[term1] = resultPoint.y;
        isOK = segmentTile.getNearestIntersection(xTerm, yTerm, xInit, yInit, false, null, resultPoint);
        if (isOK == false) {
            Chk.wrt("To3DRouteAction::moveToOn no term intersection");
            return;
        }
        xAry[term0] = resultPoint.x;
        yAry[term0] = resultPoint.y;
    }

    private void appendHidden(boolean[] _target, RouteCenterNet centerNet) {
        ArrayList dmMedList = appMediator.getDmMediatorList();
        int mediCount = dmMedList.size();
        for (int i = 0; i < mediCount; i++) {
            DMMediator medi = (DMMediator)dmMedList.get(i);
            DMData dmData = medi.getDmData();
            Object[] polyLine = dmData.getElementArray();
            for (int j = 0, count1 = polyLine.length; j < count1; j++) {
                if (polyLine[j] instanceof DMPolyline == false)
                    continue;
                DMPolyline dmPolyline = (DMPolyline)polyLine[j];
                if (dmPolyline.isDeleted() || _target[dmPolyline.getClassCode()])
                    continue;
                if (dmPolyline.isContour() == false)
                    continue;
                if (dmPolyline.getHiddenKind() == 0)
                    continue;
                int count2 = dmPolyline.getCount();
                if (count2 < 2)
                    continue;
                double[] xAry = dmPolyline.getX();
                double[] yAry = dmPolyline.getY();
                double[] zAry = dmPolyline.getZ();
                Polyline3d poly3d = new Polyline3d(count2, xAry, yAry, zAry);
                centerNet.addPolyline(poly3d, dmPolyline);
            } // for (n要素着目)
        } // for (マップ着目)
    }

/***********************************************************
 *  private class
***********************************************************/

    private static class DataSet implements Comparable {
        /**
         * Elevation-mode record: the source line, the vertex, the two-point line to its partner,
         * and the signed partner-minus-vertex height difference.
         */
        DMPolyline dmPolyline;
        Point3d point3d;
        Polyline3d polyline3d;
        double diff;
        /**
         * Absolute difference, used only for ordering.
         */
        private double value;
        
        DataSet(DMPolyline _line, Point3d _point, Polyline3d _poly3d, double _diff) {
            dmPolyline = _line;
            point3d = _point;
            polyline3d = _poly3d;
            diff = _diff;
            value = Math.abs(diff);
        }

        /**
         * A larger absolute difference sorts first: for differences -3.0 and 1.5, the -3.0 entry
         * comes first, and equal values compare as 0.
         */
        public int compareTo(Object obj) {
            DataSet the = (DataSet)obj;
            if (value > the.value)
                return -1;
            else if (value < the.value)
                return 1;
            return 0;
        }
    } // class DataSet
    
} // class To3DRouteAction
