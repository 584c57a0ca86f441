/*
 * Generates or interpolates contour lines from the loaded TIN as a Swing menu action. Depending on
 * the option key type, it either inserts them into the loaded DM data as undoable elements or
 * collects them into NIF data. actionPerformed checks that data exists, shows the settings dialog
 * and calls createMain. createMain builds reference structures through makeContourData, feeds the
 * triangles to ContourCreator and receives each traced line back through addPolyline. In the DM
 * path each line then passes through processPolyline0 to 4: subtraction against existing lines,
 * branch checks against the existing network, clipping by each sheet, splitting off border parts,
 * then simplification, orientation, class coding and element creation. The work fields shared by
 * that chain are set per run and cleared afterwards.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.contour.ContourCreator;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.SwingGeom;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * TINをもとに等高線を発生または補間する。
 * 作成された等高線は取り消し可能とする。
 */
class ContourCreateAction
    extends AbstractAction implements PolylineProcessable
{
    private static final long serialVersionUID = 1L;
    /** 補完処理 */
    static final String MENU_NAME_COMPLEMENY = "等高線補間";
    /** 生成処理 */
    static final String MENU_NAME_CREATE = "等高線発生";
    /** データノード名 */
    private static final String DATA_NODE_NAME = "等高線";
    /** ゼロに近い距離 */
    private static final double NEAR_DIST = 0.1;
    /** 分類コード数 */
    private static final int CLASS_CODE_COUNT = 10000;
    /** タイル当たりの点数 */
    private static final int POINT_PER_TILE = 20;

    /**
     * Bare name used as the dialog title, report prefix and undo edit name.
     */
    private String menuName;
    private AppMediator appMediator;
    /**
     * Built on the first run and reused afterwards. Its options (skip terminal, point removal,
     * curve smoothing and their tolerances) are read in processPolyline1 and processPolyline4.
     */
    private ContourCreateDialog contourCreateDialog;
    // Work
    /** 計曲線の間隔 */
    private int highStep;
    /** TIN三角形集合 */
    private TriPointTile triPointTile;
    /** 等高線を引き算 */
    private LineSubtract lineSubtract;
    /** 既存網 */
    private NetWork netWork;
    /** 既存線上の点の判定 */
    private HoriChecker horiChecker;
    /**
     * One closed five-point clip outline per DM data, indexed like dmMediatorList.
     * processPolyline2 walks this index to pass a line from sheet to sheet.
     */
    private PolylineClip[] polylineClip; // 図郭外用 nullならば図郭なし
    /**
     * Copies of each sheet rectangle, with the same index as polylineClip. processPolyline3 uses
     * them to split off parts lying on the sheet border.
     */
    private Rect2d[] sheetRects; // 各図郭範囲
    /**
     * Per sheet, the existing element that each new contour is cloned from. A null entry means
     * lines on that sheet are only drawn as test polylines.
     */
    private DMPolyline[] refContour; // 発生時の属性参照用 図郭毎に存在する場合
    /**
     * Per sheet, the DM data that new contours are added to. The map level of entry 0 also sets
     * the contour interval in createMain.
     */
    private DMData[] refDmData; // 属性参照用
    /**
     * Branch warnings from processPolyline1, plus in the NIF path the branches listed by
     * ContourCreator. If non-empty, the checked list panel is shown.
     */
    private CheckInfo checkInfo;
    /**
     * One entry per created contour, filled in sorted order at the end of createMain.
     */
    private CheckInfo confirmInfo;
    /**
     * Undo record for the run. It is created only in the DM path and registered only if it is not
     * empty.
     */
    private GeoStateEdit geoStateEdit;
    /**
     * Created contours wrapped in DataSet, collected by processPolyline4 and sorted by createMain.
     */
    private java.util.ArrayList arrayListDataSet;
    // 地図外データ出力用
    /** NIFデータ */
    private NIFData nifData;
    // Work
    private Point3d workPoint3dA = new Point3d();
    /**
     * Scratch points reused for every line: A and B by processPolyline1 and processPolyline4, L
     * and R by checkOrder. checkInfo entries get new Point3d copies because these objects are
     * overwritten by the next line.
     */
    private Point3d workPoint3dB = new Point3d();
    private Point3d workPoint3dL = new Point3d();
    private Point3d workPoint3dR = new Point3d();
    /**
     * One inside/outside list pair per sheet index, so a recursive processPolyline2 call for the
     * next sheet never refills the lists the current call is still iterating.
     */
    private java.util.ArrayList[] workInsideList;
    private java.util.ArrayList[] workOutsideList;

    /**
     * コンストラクタ。
     * @param menuName メニュー名
     * @param appMediator アプリ調停クラス
     */
    ContourCreateAction(String menuName, AppMediator appMediator)
    {
        // The menu label is the name plus "..."; menuName itself keeps the bare name.
        super(menuName + "...");

        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    /**
     * アクションが実行された。
     * @param e アクションイベント(未使用)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        LandFrame landFrame = appMediator.getLandFrame();
        int refCount = appMediator.getDmMediatorList().size();

        // For option key types 4 and 9 to 13 the results go into DM data, so at least one DM data
        // must be loaded. Other types write NIF data and need none.
        switch (AppOpt.getOptKeyType()) {
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                if (refCount == 0) {
                    OkHelpDialog.showDialog(menuName, "DMデータがありません",
                        "ContourCreateDialog", landFrame);
                    return; // abort
                }
                break;
        }

        // Only the first TIN is used; without it nothing can be generated.
        triPointTile = appMediator.getTriPointTile(0);
        if (triPointTile == null) {
            OkHelpDialog.showDialog(menuName, "TINデータがありません",
                "ContourCreateDialog", landFrame);
            return; // abort
        }

        // create dialog if not already created
        if  (contourCreateDialog == null) {
            // The first run builds, sizes and centres the dialog. Later runs reuse it and only
            // call initialize again, keeping its position.
            contourCreateDialog = new ContourCreateDialog(menuName);
            contourCreateDialog.initialize(appMediator); // first call
            contourCreateDialog.pack();

            contourCreateDialog.setLocationToCenter(landFrame);
        }
        else {
            contourCreateDialog.initialize(appMediator);
        }

        contourCreateDialog.setVisible(true);

        // isOK is read after setVisible returns; a dialog not confirmed ends the action with
        // nothing changed.
        if  (contourCreateDialog.isOK() == false) {
            return; // abort
        }

        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        Cursor cursor = landFrame.getCursor();
        // Wait cursor for the whole run. The previous cursor is restored in finally whatever the
        // outcome.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            createMain(); // main process
        }
        catch  (OutOfMemoryError s) {
            // On out of memory, the garbage collector is asked to run and the failure is reported
            // as a warning and a dialog instead of propagating.
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING,
                "メモリ不足のため" + menuName + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null); // 完了
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            // 解放
            lineSubtract = null;
            // Drops the large per-run structures so they can be collected between runs; the next
            // run rebuilds them.
            netWork = null;
            horiChecker = null;
            refContour = null;
            refDmData = null;
            sheetRects = null;
            polylineClip = null;
            checkInfo = null;
            confirmInfo = null;
            triPointTile = null;
            geoStateEdit = null;
            nifData = null;
            landFrame.setCursor(cursor);
        }

    }

    /**
     * メイン処理。
     */
    private void createMain()
    {
        // Start with no reference structures. makeContourData sets them only in the DM path and
        // may stop early, leaving some null, which processPolyline0 and processPolyline1 test
        // before use.
        lineSubtract = null; // work
        netWork = null;
        horiChecker = null;
        refContour = null;
        refDmData = null;
        sheetRects = null;
        polylineClip = null;

        // Measures the run; its summary and memory information are written to the report at the
        // end.
        Performance p = new Performance();

        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");

        int triangleCount = triPointTile.size();
        // insures minimum level TIN
        if  (triangleCount < 1) {
            report.report(Reportable.WARNING,
                "TINの三角形の数が" + triangleCount + "なので、作成することができません");
            report.report(Reportable.SEPARATOR, null);
            return; // abort
        }

        report.report(Reportable.REPORT,
            "TINの三角形の数: " + triangleCount);

        arrayListDataSet = new ArrayList(1000);
        // Passed to createContour: true for the DM path, false for the NIF path.
        boolean isContourMode = true;

        switch (AppOpt.getOptKeyType()) {
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // 既存網作成
                makeContourData(report);
                // The refContour array exists whenever makeContourData got past its empty-list
                // check, so the DM path normally opens an undo record here.
                if (refContour != null) {
                    Vector3d offsetVector = appMediator.getOffsetVector();
                    GeoStateInfo info = new GeoStateInfo(offsetVector);
                    geoStateEdit = new GeoStateEdit(info, menuName);
                }
                break;
            default:
                isContourMode = false;
                // NIF path: contours are collected in a new NIF data named DATA_NODE_NAME, which
                // is shown after generation.
                nifData = new NIFData(DATA_NODE_NAME, DATA_NODE_NAME);
                break;
        }

        Rect3d rect3d = new Rect3d();
        // The TIN's 3D bounds are handed to ContourCreator.
        triPointTile.getRect3d(rect3d); // input

        // Defaults apply unless the first DM data has a listed map level. For example, map level
        // 2500 gives normalM 2 and highStep 10, so contours at 10, 20, 30 become index contours.
        // Unlisted levels keep 1 and 5.
        int normalM = 1; // 基準となるスケール
        highStep = 5; // 基準となる等高線間隔
        if ((refDmData != null) && (refDmData[0] != null)) {
            // 地図レベルに応じた間隔
            switch (refDmData[0].getMapLevel()) {
                case 250:
                case 500:
                case 1000:
                    normalM = 1;
                    highStep = 5;
                    break;
                case 2500:
                    normalM = 2;
                    highStep = 10;
                    break;
                case 5000:
                    normalM = 5;
                    highStep = 25;
                    break;
                case 10000:
                    normalM = 10;
                    highStep = 50;
                    break;
            }
        }
        // The second argument scales with normalM, giving 1000 to 10000. The last argument is one
        // and a half times the triangle count with integer division, e.g. 3 for 2 triangles and 1
        // for 1.
        ContourCreator contourCreator = new ContourCreator(
            0, normalM * 1000, rect3d, triangleCount * 3 / 2);

        long triangleEndTime = System.currentTimeMillis();
        // Triangles are fed into the creator before tracing; the time taken is logged through Chk.
        triPointTile.sendTriPointToProcessable(contourCreator); // input

        triangleEndTime = System.currentTimeMillis() - triangleEndTime;
        Chk.wrt("ContourCreateAction::createMain set trianlge time = " + triangleEndTime);
        long contourEndTime = System.currentTimeMillis();
        // The check lists must exist before createContour, because it calls back addPolyline on
        // this object, which writes branch entries into checkInfo.
        checkInfo = new CheckInfo(100);
        confirmInfo = new CheckInfo(1000);
        // 等高線作成
        if (contourCreator.createContour(isContourMode, triPointTile, this) == false) {
            ErrorLog.println("ContourCreateAction::processMain fail create");
        }
        contourEndTime = System.currentTimeMillis() - contourEndTime;
        Chk.wrt("ContourCreateAction::createMain create contour time = " + contourEndTime);

        switch (AppOpt.getOptKeyType()) {
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // 既存網作成用
                // ソート
                int arraySize = arrayListDataSet.size();
                // Sorts the created contours by vertex count, then 3D length (see DataSet), so the
                // confirm list starts with the fewest points. For example, (count, length) pairs
                // (2,8), (5,1) and (2,3) order as (2,3), (2,8), (5,1).
                if (arraySize > 0) {
                    Object[] dataArray = arrayListDataSet.toArray();
                    Arrays.sort(dataArray);
                    for (int i = 0; i < arraySize; i++) {
                        DataSet dataSet = (DataSet)dataArray[i];
                        Point3d refPoint = dataSet.dmPolyline.getReferPoint(true);
                        int classCode = dataSet.dmPolyline.getClassCode();
                        // Entries are numbered from 1 in sorted order. Contours coded 7105 or 7106
                        // get the depression mark appended.
                        confirmInfo.addInfo(i + 1, "点数="
                            + dataSet.count
                            + " 長さ=" + Fmt.fmtX(dataSet.length3D, false)
                            + ' ' + DMInfo.getMessage(dataSet.dmPolyline, false)
                            + ' ' + Fmt.getCoord(refPoint, dataSet.dmPolyline.is3D(), false)
                            + (((classCode == 7105)
                                || (classCode == 7106))
                            ? "\u3000凹地" : ""), dataSet.dmPolyline, refPoint);
                    }
                }

                if  (confirmInfo.size() > 0) {
                    report.report(Reportable.REPORT,
                        confirmInfo.size() + "本の等高線を作成しました");
                }
                else {
                    report.report(Reportable.REPORT,
                        "補間した等高線はありません");
                }
                break;
            default:
                // 地図外用
                int count = nifData.countElem();
                // NIF path: the contour count comes from the NIF data, which is passed to
                // NIFReadAction.process04 for display as a data node.
                if (count > 0) {
                    report.report(Reportable.REPORT,
                        count + "本の等高線を発生しました");
                    final boolean isDisposState = false;
                    NIFReadAction.process04(nifData,
                        DATA_NODE_NAME, isDisposState, false, appMediator);
                }
                else {
                    report.report(Reportable.REPORT,
                        "発生した等高線はありません");
                }
                // Branches listed by ContourCreator itself enter the check list only in this path.
                checkInfo.merge(contourCreator.listupBranch(true));
                break;
        }

        // update view
        appMediator.setCheckInfoChecked(checkInfo, menuName);
        appMediator.setCheckInfoConfirm(confirmInfo);
        appMediator.updateDraw();

        // The checked panel takes precedence over the confirm panel when both have entries.
        if  (checkInfo.size() > 0) {
            appMediator.popCoordListPanelChecked(); // チェックリストパネルを出す
        } else if (confirmInfo.size() > 0) {
            appMediator.popCoordListPanelConfirm(); // 確認リストパネルを出す
        }

        p.report(report);
        report.report(Reportable.REPORT, menuName + "終了");
        report.report(Reportable.SEPARATOR, p.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");
        // The undo edit is closed and registered only when it is not empty; createNewContour is
        // where element states are stored into it.
        if (geoStateEdit != null) {
            if (geoStateEdit.isEmpty() == false) {
                geoStateEdit.end();
                appMediator.addUndoableEdit(geoStateEdit, false);
            }
        }

        appMediator.showReportLastRow();
    }

    /**
     * 既存網の構築。
     * @param report 出力先ダイアログ
     */
    private void makeContourData(LandReport report)
    {
        java.util.ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int listSize = dmMediatorList.size();
        // With no DM data, every reference structure stays null.
        if (listSize == 0) { return; } // abort

        // Per-sheet work lists for processPolyline2, created once per run.
        workInsideList = new java.util.ArrayList[listSize];
        workOutsideList = new java.util.ArrayList[listSize];
        for (int i = 0; i < listSize; i++) {
            workInsideList[i] = new java.util.ArrayList(10);
            workOutsideList[i] = new java.util.ArrayList(10);
        }

        // Five vertices: the four sheet corners plus the first corner again to close the outline.
        double [] x = new double [5];
        double [] y = new double [5];

        // 初期化
        polylineClip = new PolylineClip[listSize];
        sheetRects = new Rect2d[listSize];
        refDmData = new DMData[listSize];
        refContour = new DMPolyline[listSize];

        int vertexCount = 0;
        Rect3d lineRect = new Rect3d();

        for (int i = 0; i < listSize; i++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            // Copied, so the sheet range used here is a separate object from the DM data's own
            // rectangle.
            sheetRects[i] = (Rect2d)dmData.getSheetRect().clone(); // copy
            // lineRect accumulates the bounding boxes of all DM data and vertexCount their vertex
            // totals, to size the spatial structures built below.
            lineRect.union(dmData.getBoundingBox());
            vertexCount += dmData.getVertexCount(false);
            // 参照用等高線取得
            if (refContour[i] == null) {
                refContour[i] = dmData.referLastPolyline(7102);
            }
            if (refContour[i] == null) {
                refContour[i] = dmData.referLastPolyline(7101);
            }
            if (refContour[i] == null) {
                refContour[i] = dmData.referLastPolyline(0);
            }
            if (refContour[i] == null) {
                report.report(Reportable.WARNING, dmData.getFileName()
                    + "には参照する既存の面・線要素がありません");
            }
            refDmData[i] = dmData;

            // Corners in order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), then back to
            // the start. For example, a sheet 0..100 by 0..50 gives x 0,100,100,0,0 and y
            // 0,0,50,50,0.
            x[0] = sheetRects[i].minX;
            y[0] = sheetRects[i].minY;
            x[1] = sheetRects[i].maxX;
            y[1] = sheetRects[i].minY;
            x[2] = sheetRects[i].maxX;
            y[2] = sheetRects[i].maxY;
            x[3] = sheetRects[i].minX;
            y[3] = sheetRects[i].maxY;
            x[4] = sheetRects[i].minX;
            y[4] = sheetRects[i].minY;

            polylineClip[i] = new PolylineClip(
                x.length /*5*/, x, y, true, null);
        }

        // With fewer than four vertices in all, subtraction, network and HoriChecker stay null.
        // Clip outlines, sheet rectangles and references are already set by this point.
        if (vertexCount < 4) {
            return; // abort
        }

        Rect2d lineRect2d = new Rect2d(lineRect.minX, lineRect.minY, lineRect.maxX, lineRect.maxY);
        // Built in a local variable and stored in the field only after every DM data has been sent
        // into it.
        LineSubtract lineSubtract = new LineSubtract(lineRect2d, vertexCount, true);

        // Lookup indexed by class code; size CLASS_CODE_COUNT covers codes 0 to 9999. Only the
        // marked codes are sent to LineSubtract, with borders included.
        boolean [] targetArray = new boolean [CLASS_CODE_COUNT];  // false
        // 対象とする分類コード
        targetArray[7101] = true;
        targetArray[7102] = true;
        targetArray[7105] = true;
        targetArray[7106] = true;
        targetArray[7521] = true;
        targetArray[9999] = true;

        final boolean isContainsBorders = true;
        for (int i = 0; i < listSize; i++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
            dmMediator.getDmData().send3DPolylineToProcessor(lineSubtract,
                targetArray, isContainsBorders, false, false, null);
        }

        // From here processPolyline0 subtracts existing lines from each generated line.
        this.lineSubtract = lineSubtract;

        // Network of existing contour lines (codes 7101, 7102, 7105, 7106, not deleted).
        // processPolyline1 and processPolyline4 use it to test whether an end point touches an
        // existing line.
        netWork = new NetWork(lineRect2d, vertexCount, POINT_PER_TILE);

        for (int i = 0; i < listSize; i++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
            java.lang.Object [] elementArray = dmMediator.getDmData().getElementArray();
            int size = elementArray.length;
            for (int j = 0; j < size; j++) {
                if  (elementArray[j] instanceof DMPolyline) {
                    DMPolyline dmPolyline = (DMPolyline)elementArray[j];
                    if (dmPolyline.isDeleted() == false) {
                        switch (dmPolyline.getClassCode()) {
                            case 7101:
                            case 7102:
                            case 7105:
                            case 7106:
                                netWork.addLink(dmPolyline.getCount(),
                                                dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(),
                                                dmPolyline);
                                break;
                        }
                    }
                }
            }
        }

        // horiChecker
        horiChecker = new HoriChecker(lineRect2d,
            vertexCount, true);

        // HoriChecker receives the polylines of each DM data. processPolyline4 later asks it which
        // vertices lie on existing segments.
        for (int i = 0; i < listSize; i++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
            dmMediator.getDmData().sendPolylineToProcessor(horiChecker, null);
        }

    }

    /**
     * ポリライン追加処理。
     * 等高線作成時、作成された等高線の追加時に呼び出される。
     * @param polyline3d ポリライン
     * @param tag 未使用
     */
    @Override
    public void addPolyline(Polyline3d polyline3d, java.lang.Object tag)
    {
        // Called back by ContourCreator for each traced line. The DM path sends the line through
        // the processing chain; other types code it and add it straight to the NIF data.
        switch (AppOpt.getOptKeyType()) {
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // refDmData is null when makeContourData did not build it; the line is then
                // dropped with a log entry.
                if (refDmData == null) {
                    ErrorLog.println("ContourCreateAction addPolyline null refDmData");
                    return;
                }
                processPolyline0(polyline3d);
                break;
            default:
                int classCode;
            // コード割り当て
                if ((int)polyline3d.getFirstZ() % highStep == 0) {
                // 計曲線
                    classCode = 7101;
                }
                else {
                // 主曲線
                    classCode = 7102;
                }
                // Uses the truncated first elevation: with highStep 5, z 30.0 gives 30 and code
                // 7101, while z 32.0 gives 32 and code 7102.
                nifData.addPolyline(classCode, 0L, 0,
                    polyline3d.size(),
                    polyline3d.getX(),
                    polyline3d.getY(),
                    polyline3d.getZ(),
                    true);
                break;
        }
    }

    /**
     * ポリラインを引き算して切断する。
     * @param polyline 処理対象ポリライン
     */
    private void processPolyline0(Polyline3d polyline)
    {
        // Without LineSubtract, the whole line goes on unchanged.
        if  (lineSubtract == null) {
            // 例外用
            processPolyline1(polyline);
        }
        else {
            // Removes the parts overlapping existing lines. A non-null list holds the remaining
            // pieces, each processed on its own; null passes the line on as it is.
            ArrayList subtractList = lineSubtract.getSubtractPolyline(
                polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ());

            if  (subtractList != null) {
            // 引き算された場合
                int listSize = subtractList.size();

                for (int i = 0; i < listSize; i++) {
                    processPolyline1((Polyline3d)subtractList.get(i));
                }

                return; // 正常リターン
            }

            processPolyline1(polyline);
        }
    }

    /**
     * 既存網の分岐を調べる。
     * @param polyline 処理対象ポリライン
     */
    private void processPolyline1(Polyline3d polyline)
    {
        // Without a network, no branch checks apply.
        if  (netWork == null) {
            processPolyline2(polyline, 0);
        }
        else {
            // 端点
            boolean branchFirst = false;
            boolean branchLast = false;
            boolean onLink1 = false;
            boolean onLink2 = false;

            int size = polyline.size();
            polyline.getFirst(workPoint3dA);
            // An end point lying on an existing link but not on its terminal point is treated as a
            // branch of the existing network.
            if  (netWork.isOnLink(workPoint3dA.x, workPoint3dA.y)) {
                onLink1 = true;

                if (netWork.isOnTerminalPoint(workPoint3dA.x, workPoint3dA.y) == false) {
                // 終端点でない場合
                    // 分岐とみなせる
                    branchFirst = true;
                }
            }

            polyline.getLast(workPoint3dB);
            if  (netWork.isOnLink(workPoint3dB.x, workPoint3dB.y)) {
                onLink2 = true;

                if (netWork.isOnTerminalPoint(workPoint3dB.x, workPoint3dB.y) == false) {
                // 終端点でない場合
                    // 分岐とみなせる
                    branchLast = true;
                }
            }

            // 2点線の扱い
            if ((size == 2) && contourCreateDialog.isSkipTerminal()) {
                // With the skip option, a two-point line touching the network at exactly one end
                // is dropped. If both ends or neither touch, it goes on.
                if ((onLink1 == true) && (onLink2 == false)) {
                // 始点のみ紐付く場合
                    Chk.wrt("CountourCreateAction::processPolyline1 two point first");
                    return; // 処理対象外(リストに入れない)
                }
                else if ((onLink1 == false) && (onLink2 == true)) {
                // 終点のみ紐付く場合
                    Chk.wrt("CountourCreateAction::processPolyline1 two point last");
                    return; // 処理対象外(リストに入れない)
                }
            }

            // A line branching at both ends is dropped without a check entry.
            if ((branchFirst == true) && (branchLast == true)) {
            // 両端が分岐の場合
                return; // 処理対象外(リストに入れない)
            }

            int infoCount;

            // Only one end can branch here. A two-point line whose other end is also on a link is
            // dropped. Otherwise the branch point is recorded in checkInfo as a new Point3d, and
            // the line is still processed.
            if  (branchFirst == true) {
            /* 始点が分岐側の場合 */
                if ((onLink2 == true) && (size <= 2)) {
                // ただし 最終点も乗っているものは除く (分岐&2点ライン)
                    Chk.wrt("CountourCreateAction::processPolyline1 branchFirst onLast count=" + size);
                    return;
                }

                // 分岐位置を登録
                infoCount = checkInfo.size() + 1;
                checkInfo.addInfo(infoCount, "分岐になってしまっています "
                    + Fmt.getCoord(workPoint3dA, false), null,
                    new Point3d(workPoint3dA.x, workPoint3dA.y, workPoint3dA.z));

            }
            else if (branchLast == true) {
            /* 終点が分岐側の場合 */
                if ((onLink1 == true) && (size <= 2)) {
                // ただし 最初の点も乗っているものは除く (分岐&2点ライン)
                    Chk.wrt("CountourCreateAction::processPolyline1 branchFirst onLast count=" + size);
                    return; // 処理対象外(リストに入れない)
                }

                infoCount = checkInfo.size() + 1;
                checkInfo.addInfo(infoCount, "分岐になってしまっています "
                    + Fmt.getCoord(workPoint3dB, false), null,
                    new Point3d(workPoint3dB.x, workPoint3dB.y, workPoint3dB.z));
            }

            // Clipping starts at sheet index 0.
            processPolyline2(polyline, 0);

        }
    }

    /**
     * 図郭で分割する。
     * @param polyline 処理対象ポリライン
     * @param listIdx リストインデックス
     */
    private void processPolyline2(Polyline3d polyline, int listIdx)
    {
        if  (polylineClip == null) {
        // 図郭が関係ない場合
            processPolyline3(polyline, listIdx); // そのまま処理
        }

        // Past the last sheet, the piece lies outside every sheet and is discarded with a log
        // entry.
        if  (listIdx >= polylineClip.length) {
            Chk.wrt("ContourCreateAction::processPolyline2 outside size=" + polyline.size());
            return; // end
        }

        // 図郭の数だけ繰り返す
        // inside and outside いずれにも入っている可能性がある
        boolean onSheet = polylineClip[listIdx].processClip(
            polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(),
            workInsideList[listIdx], workOutsideList[listIdx]);

        // processClip fills this sheet's inside and outside lists. When onSheet is false the line
        // was not cut and should sit whole in one list.
        int insideSize = workInsideList[listIdx].size();
        int outsideSize = workOutsideList[listIdx].size();

        if  (onSheet == false) {
            // 切断されなかった場合
            if (insideSize == 1) {
            /* 図郭内に含まれる */
                processPolyline3(polyline, listIdx);
            }
            else if (outsideSize == 1) {
            /* 現在の図郭外にあり、次の図郭を調べる */
                processPolyline2(polyline, (listIdx + 1));
            }
            else {
                // Neither exactly one inside nor one outside piece is only logged, and the line is
                // dropped.
                ErrorLog.println("ContourCreateAction::processPolyline2 insideSize="
                    + insideSize + " outsideSize=" + outsideSize);
            }
        }
        else {
            // 図郭線でカットされたものがinsideに入る
            for (int i = 0; i < insideSize; i++) {
                // Pieces cut to lie inside this sheet are finished with this sheet's index.
                polyline = (Polyline3d)workInsideList[listIdx].get(i);
                processPolyline3(polyline, listIdx);
            }

            // outsideは次の図郭を調べる
            for (int i = 0; i < outsideSize; i++) {
                polyline = (Polyline3d)workOutsideList[listIdx].get(i);
                // Outside pieces are tried against the next sheet recursively. For example, a line
                // crossing from sheet 0 into sheet 1 yields its sheet-0 part above and its other
                // part at index 1.
                processPolyline2(polyline, (listIdx + 1));
            }
        }
    }

    /**
     * 図郭線上をとおるポリラインを切断する。
     * @param polyline 処理対象ポリライン
     * @param listIdx リストインデックス
     */
    private void processPolyline3(Polyline3d polyline, int listIdx)
    {
        // removeOnSegment separates parts lying on this sheet's border into a list of pieces. Null
        // means nothing was separated, and the line goes on whole.
        java.util.ArrayList onSegmentList
            = sheetRects[listIdx].removeOnSegment(polyline);
        if  (onSegmentList != null) {
            int size = onSegmentList.size();
        // 図郭線に乗っている部分を分離
            Chk.wrt("ContourCreateAction::processPolyline3 on sheet size=" + size);
            for (int i = 0; i < size; i++) {
                polyline = (Polyline3d)onSegmentList.get(i);
                processPolyline4(polyline, listIdx);
            }
        }
        else {
            processPolyline4(polyline, listIdx);
        }
    }

    /**
     * 近似処理を行う。
     * 等高線単独で処理するので、隣り合う等高線間の整合性はない。
     * @param polyline 処理対象ポリライン
     * @param listIdx リストインデックス
     */
    private void processPolyline4(Polyline3d polyline, int listIdx)
    {
        TrunkScene trunkScene = appMediator.getTrunkScene();

        // Point removal: end points stay false. Interior points not on an existing segment per
        // HoriChecker are set true, or all interior points when there is no HoriChecker. A null
        // result from createApproximate keeps the line.
        if (contourCreateDialog.isApproxRemove()) {
        // 点削除
            double tolerance = contourCreateDialog.getFlatnessRemove();
            int size = polyline.size();

            if (size > 2) {
                double [] x = polyline.getX();
                double [] y = polyline.getY();
                boolean [] lockPoints = new boolean [size];

                // 端点と既存線上の点は処理対象外
                if (horiChecker == null) {
                    for (int i = 1; i < (size - 1); i++) {
                        lockPoints[i] = true;
                    }
                }
                else {
                    for (int i = 1; i < (size - 1); i++) {
                        if (horiChecker.isPointOnSegment(x[i], y[i]) == false) {
                            lockPoints[i] = true;
                        }
                    }
                }

                Polyline3d newPolyline
                    = polyline.createApproximate(tolerance, lockPoints);
                if  (newPolyline != null) {
                    polyline = newPolyline;
                }
            }
        }

        // Curve smoothing uses the same marking, except that without a HoriChecker every point,
        // end points included, is set true. The first elevation is passed as the single z.
        if (contourCreateDialog.isApproxCurve()) {
        // 曲線近似
            int size = polyline.size();
            if (size > 2) {
                double [] x = polyline.getX();
                double [] y = polyline.getY();
                boolean [] lockPoints = new boolean [size];
                if  (horiChecker == null) {
                    for (int i = 0; i < size; i++) {
                        lockPoints[i] = true;
                    }
                }
                else {
                    for (int i = 1; i < (size - 1); i++) {
                        if  (horiChecker.isPointOnSegment(x[i], y[i])
                            == false) {
                            lockPoints[i] = true;
                        }
                    }
                }

                double tolerance = contourCreateDialog.getFlatnessCurve();
                Polyline3d newPolyline = SwingGeom.getSmoothPolyline(
                    polyline.size(), polyline.getX(), polyline.getY(),
                    polyline.getFirstZ(), tolerance, lockPoints);

                if (newPolyline != null) {
                    polyline = newPolyline;
                }
            }
        }

        // The two-point rule from processPolyline1 is applied again to the line as clipped and
        // approximated.
        if ((polyline.size() == 2) && contourCreateDialog.isSkipTerminal() && (netWork != null)) {
        // 2点線の扱い
            boolean onLink1 = false, onLink2 = false;

            polyline.getFirst(workPoint3dA);
            if (netWork.isOnLink(workPoint3dA.x, workPoint3dA.y) == true) {
                onLink1 = true;
            }
            polyline.getLast(workPoint3dB);
            if (netWork.isOnLink(workPoint3dB.x, workPoint3dB.y) == true) {
                onLink2 = true;
            }

            if ((onLink1 == true) && (onLink2 == false)) {
            // 始点のみ紐付く場合
                Chk.wrt("CountourCreateAction::processPolyline3 two point first");
                return; // 処理対象外(リストに入れない)
            }
            else if ((onLink1 == false) && (onLink2 == true)) {
            // 終点のみ紐付く場合
                Chk.wrt("CountourCreateAction::processPolyline3 two point last");
                return; // 処理対象外(リストに入れない)
            }
        }

        // Coordinates are rounded to map place and same points removed; then the line is oriented
        // against the TIN before coding.
        polyline.roundMapPlace();

        polyline.removeSamePoint();

        // 方向
        checkOrder(polyline);


        // コード別
        int classCode;

        double firstZ = polyline.getFirstZ();
        // The first elevation is shifted by NEAR_DIST away from zero, then truncated. For example,
        // 24.95 gives 25 and an index contour with highStep 5; -9.95 gives -10, also index; 24.5
        // gives 24 and intermediate.
        int z = (firstZ >= 0.0)
            ? (int)(firstZ + NEAR_DIST) : (int)(firstZ - NEAR_DIST);

        if ((z % highStep) == 0) {
            // 計曲線
            classCode = 7101;
        }
        else {
            // 主曲線
            classCode = 7102;
        }

        boolean isClosed = polyline.isClosed();
        // A closed line with positive 2D area gets the depression code (7101 to 7105, 7102 to
        // 7106) and is reversed. This reversal comes after checkOrder has already set its
        // direction.
        if (isClosed == true) {
            double area = polyline.getArea2D();
            if  (area > 0.0) {
            // 凹地
                switch (classCode) {
                    case 7101:
                        classCode = 7105; // 計: 7105
                        break;
                    case 7102:
                        classCode = 7106; // 主: 7106
                        break;
                }

                polyline.reverse();
            }
        }

        DMPolyline newContour = null;

        // Without a reference element for this sheet, the line is only shown as a magenta test
        // polyline and no element is made.
        if (refContour[listIdx] != null) {
            newContour = createNewContour(listIdx, classCode, polyline);
        }
        else {
        // testcode
            trunkScene.addTestPolyline(Color.magenta, polyline);
        }

        // Only created elements are collected for the confirm list.
        if (newContour != null) {
            arrayListDataSet.add(new DataSet(newContour));
        }
    }

    /**
     * 等高線要素を作成する。
     * @param listIdx リストインデックス
     * @param classCode 分類コード
     * @param polyline ポリライン
     * @return 新規作成等高線要素
     */
    private DMPolyline createNewContour(int listIdx,
        int classCode, Polyline3d polyline)
    {
        // Guards against a run where makeContourData did not build the reference arrays.
        if (refContour == null) {
            ErrorLog.println("ContourCreateAction createNewContour null refContour");
            return null;
        }

        if (refDmData == null) {
            ErrorLog.println("ContourCreateAction createNewContour null refDmData");
            return null;
        }

        Vector3d offsetVector = appMediator.getOffsetVector();
        // The new element is a clone of the sheet's reference element, then given the new class
        // code, geometry and hidden kind 0.
        DMPolyline newContour = (DMPolyline)refContour[listIdx].clone();
        newContour.changeClassCode(classCode, false);
        newContour.setPolyline(polyline);
        newContour.setHiddenKind(0, false);

        newContour.getSceneType();

        // 作図要素
        DMColorTable dmColorTable = refDmData[listIdx].getDmColorTable();
        DMScene dmScene = refContour[listIdx].getDmScene();

        // Drawn in the reference element's scene when it has one; otherwise it gets no lines proxy
        // or scene.
        if  (dmScene != null) {
            newContour.setLinesProxy(dmScene.addPolyline(polyline.size(),
                polyline.getX(), polyline.getY(), polyline.getZ(), 0.0,
                classCode, 3, false, dmColorTable, offsetVector));
            newContour.setDmScene(dmScene);
        }

        // Added next to the reference element. A failure is logged, but the element is still
        // returned and listed.
        if (refDmData[listIdx].addElement(newContour, refContour[listIdx]) == false) {
            ErrorLog.println("ContourCreateAction createNewContour fail addElement");
        }

        // Stores the element's state while it is marked deleted as the undo pre-state, then marks
        // it live, so the recorded before-state has the contour deleted.
        if  (geoStateEdit != null) {
            newContour.setDeleted(true);
            newContour.storeState(geoStateEdit.getPreState());
            newContour.setDeleted(false);
        }

        return newContour;
    }

    /**
     * ベクターおよびTIN情報から等高線の方向を判定する。
     * @param polyline 判定対象ポリライン
     */
    private void checkOrder(Polyline3d polyline)
    {
        int size = polyline.size();
        // Fewer than two points cannot be oriented.
        if  (size < 2) {
            return; // そのまま
        }

        double [] x = polyline.getX();
        double [] y = polyline.getY();
        double x0 = 0.0, y0 = 0.0, x1 = 0.0, y1 = 0.0;

        int i0 = 0;
        // i0 always trails i by one, so each pass tests segment i-1 to i using its first half,
        // from the start vertex to the midpoint.
        for (int i = 1; i < size; i++) {
            x0 = x[i0];
            y0 = y[i0];
            x1 = (x[i0] + x[i]) / 2.0;
            y1 = (y[i0] + y[i]) / 2.0;

            // Offsets that half-segment by NEAR_DIST to the true side and then the false side,
            // reading each result from Geom2d's static fields. The TIN elevations at those two
            // points decide the direction.
            if  (Geom2d.getParallelSegment(
                x0, y0, x1, y1, true, NEAR_DIST) == true) {
                workPoint3dL.x = Geom2d.parallelX1;
                workPoint3dL.y = Geom2d.parallelY1;
                if  (Geom2d.getParallelSegment(
                    x0, y0, x1, y1, false, NEAR_DIST) == true) {
                    workPoint3dR.x = Geom2d.parallelX1;
                    workPoint3dR.y = Geom2d.parallelY1;

                    if ((triPointTile.getElevationOnTin(workPoint3dL) == true)
                        && (triPointTile.getElevationOnTin(workPoint3dR)
                        == true)) {
                        // Higher ground at the false-side point (R) keeps the order; higher ground
                        // at the true-side point (L) reverses it. Equal elevations, or a point off
                        // the TIN, move on to the next segment.
                        if (workPoint3dR.z > workPoint3dL.z) {
                            return; // 正しい方向
                        }
                        else if (workPoint3dR.z < workPoint3dL.z) {
                            polyline.reverse();
                            return; // done
                        }
                    }
                }
            }

            i0++;
        }

        // No segment decided the direction: the line keeps its order and only a log line is
        // written.
        Chk.wrt("ContourCreateAction::checkOrder fail check count=" + size);
    }

    /** 頂点数と長さでソートするため */
    private class DataSet implements Comparable
    {
        /**
         * Count and length are captured once at construction, so sorting does not query the
         * element again.
         */
        DMPolyline dmPolyline;
        int count;
        double length3D;

        DataSet(DMPolyline dmPolyline)
        {
            this.dmPolyline = dmPolyline;
            count = dmPolyline.getCount();
            length3D = dmPolyline.getLength3D();
        }

        @Override
        public int compareTo(Object obj)
        {
            // Ascending by vertex count, ties broken by ascending 3D length. For example, (4
            // points, 10.0) sorts before (4, 12.5), and both sort before (5, 1.0).
            DataSet dataSet = (DataSet)obj;

            if (count == dataSet.count) {
                if (length3D < dataSet.length3D) {
                    return -1;
                }
                else if (length3D > dataSet.length3D) {
                    return 1;
                }
                
                return 0;
            }

            // 頂点数昇順
            if (count < dataSet.count) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }

}
