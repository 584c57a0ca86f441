/*
 * Handles mouse picks in the map view. processPickPoint gathers the nearest candidate point from
 * every loaded data source inside a box around the pick. With that candidate it either reports
 * coordinates, sets the mark point, selects an object or updates the reference point, or it passes
 * the snapped point to SelectManager to move or insert vertices. The mark point and a right-click
 * pick drive a section line built from TIN data and kept in sectionList, which the status message,
 * draw2D and the cross-section panel read. highlightOrigin builds the reference cross and cube
 * marks once, then only rewrites their coordinates; the switch methods toggle their Switch nodes.
 */
package ixdefen.main;

import java.awt.Color;
import ixdefen.j3d.Color3fCompensate;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dem.DEMInfo;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dxf.DXFInfo;
import ixdefen.file.gik.GIKInfo;
import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.lf2.LF2Info;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFInfo;
import ixdefen.file.poi.POIInfo;
import ixdefen.file.s57.S57Info;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.sim.SIMInfo;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.loader.NIFScene;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.cross.CrossMediator;
import ixdefen.main.dm.DMContourCheckAction;
import ixdefen.main.dxf.DXFContourTo3DProcess;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.BLBase;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.PickInfo;
import ixdefen.util.PickReportable;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * マウス近辺の地物を調べる。
 * 地物を選択する。点のアピアランス。
 */
public class PickProcess implements PickReportable, PolylineProcessable {

    /**
     * Indices into visibleReferCube, switchReferCube, shape3dReferCube and
     * linesStringArrayReferCube. updateReferCube1 maps each index to an edge length in metres and
     * a label; for example REFER_CUBE_5CM gives 0.05 and "5cm", and REFER_CUBE_2KM gives 2000 and
     * "2km".
     */
    static final int REFER_CUBE_1CM = 0;
    static final int REFER_CUBE_2CM = 1;
    static final int REFER_CUBE_5CM = 2;
    
    static final int REFER_CUBE_10CM = 3;
    static final int REFER_CUBE_20CM = 4;
    static final int REFER_CUBE_50CM = 5;
    
    static final int REFER_CUBE_1M = 6;
    static final int REFER_CUBE_2M = 7;
    static final int REFER_CUBE_5M = 8;
    
    static final int REFER_CUBE_10M = 9;
    static final int REFER_CUBE_20M = 10;
    static final int REFER_CUBE_50M = 11;

    static final int REFER_CUBE_100M = 12;
    static final int REFER_CUBE_200M = 13;
    static final int REFER_CUBE_500M = 14;

    static final int REFER_CUBE_1KM = 15;
    static final int REFER_CUBE_2KM = 16;
    static final int REFER_CUBE_5KM = 17;
    
    static final int REFER_CUBE_10KM = 18;
    /**
     * The only cube whose edge length is not fixed: updateReferCube1 reads it from
     * lengthReferCube. It is the last index, which puts REFER_CUBE_COUNT at 20.
     */
    static final int REFER_CUBE_ANY = 19;
    
    /**
     * Length of every per-cube array. A new cube kind needs a new index, this count moved past it,
     * and matching cases in switchReferCube and in both switches of updateReferCube1; otherwise
     * those methods log the index and return.
     */
    static final int REFER_CUBE_COUNT = REFER_CUBE_ANY + 1;

    // ピックの許容値[m]。
    private static final double PICK_TOLERANCE = 1;
    
    // 参照点マークの参照点からのオフセット[m]。地表。
    private static final double REF_OFFSET_LAND = 0.01;

    // 参照点マークの参照点からのオフセット[m]。海。
    private static final double REF_OFFSET_SEA = 1.0;

    // 北の十字マークの十字線の色。
    private static final Color3f COLOR_NORTH = new Color3f(0.7f, 0.7f, 0f);        

    // 東西南の十字マークの十字線の色。
    private static final Color3f COLOR_OTHER = new Color3f(0.4f, 0.4f, 0f);        
    
    /**
     * Layers of shape3dSection. addPolyline and updateSectionDraw draw TIN section polylines on
     * layer 0. updateSectionProcess and showSectionVertical draw the straight mark-to-pick line,
     * the outline and the vertical lines on SECTION_LAYER_DEFAULT. Layers 1 and 2 are filled only
     * through addLineStripArraySection.
     */
    public static final int SECTION_LAYER_OBJECT_0 = 0;
    public static final int SECTION_LAYER_OBJECT_1 = 1;
    public static final int SECTION_LAYER_OBJECT_2 = 2;
    // 終点の垂線など
    public static final int SECTION_LAYER_DEFAULT = 3;

    /**
     * Number of section layers, so valid sectionLayer values run from 0 to 3; createShape3dSection
     * allocates exactly this many Shape3D nodes. SECTION_LAYER_OBJECT_SIZE counts only the three
     * object layers.
     */
    public static final int SECTION_LAYER_ARRAY_SIZE = SECTION_LAYER_DEFAULT + 1;
    public static final int SECTION_LAYER_OBJECT_SIZE = SECTION_LAYER_OBJECT_2 + 1;

    /**
     * Section colour per layer. createShape3dSection reads it by layer index, so it must hold at
     * least SECTION_LAYER_ARRAY_SIZE entries, in layer order: red for layer 0 and light grey for
     * the default layer.
     */
    public static final Color[] COLOR_SECTION = {
        Color.RED,
        Color.YELLOW,
        Color.MAGENTA,
        Color.lightGray
    };

    // タップ点を示すマークのサイズ。
    private static final double TAP_MARK_SIZE = 10.0;

    // アプリケーションのメディエータ。
    private AppMediator appMediator;

    // この前のピック座標
    private Point3d point3dLastPick;

    // マーク点。 リファレンスではない。
    private Point3d markPoint;

    // 原点のマーク。
    private Switch switchOrigin;
    // 原点のマーク。北方向の線。
    private Shape3D shape3dOrigin1;
    // 原点のマーク。その他の方向の線。
    private Shape3D shape3dOrigin5;
    // 北方向の線の頂点。
    private LineStripArray linesOrigin1;
    // その他の方向の線の頂点。
    private LineStripArray linesOrigin5;

    // 参照立方体マークの表示。REFER_CUBE_XXXでインデックスする。
    private boolean[] visibleReferCube;
    // 参照立方体マーク スイッチ。切り替えで消す。
    private Switch[] switchReferCube;
    /**
     * Edge shape and line strips of each cube. updateReferCube1 builds them the first time that
     * cube is shown and reuses them afterwards; a null entry means that cube has never been
     * visible during a reference-point update.
     */
    private Shape3D[] shape3dReferCube;
    private LineStripArray[] linesStringArrayReferCube;
    // 任意の参照立方体のサイズ[m]
    private double lengthReferCube;

    // マーク点から選択点への断面線。
    private Shape3D[] shape3dSection;
    // 選択点への断面線のポリライン。断面表示のためにTINから作成される。
    private ArrayList sectionList;
    // マーク点から選択点への断面線処理。
    private TINSectionProcess tinSectionProcess;

    // シングルタップの位置
    private Point2d point2dSingleTap;

    // シングルクリック時の点座標(リファレンスになるとは限らない)
    private Point3d point3dSingleClicked;

    /**
     * PickProcessのコンストラクタ。
     * @param parent アプリケーションのメディエータ
     */
    public PickProcess(AppMediator parent) {
        // All cube arrays are indexed by REFER_CUBE_* and sized to REFER_CUBE_COUNT. Every cube
        // starts hidden, and the any-size cube defaults to 1 m. The cross, cube and section scene
        // nodes stay null here; the methods that first need them build them later and add them to
        // the TrunkScene.
        visibleReferCube = new boolean[REFER_CUBE_COUNT];
        switchReferCube = new Switch[REFER_CUBE_COUNT];
        shape3dReferCube = new Shape3D[REFER_CUBE_COUNT];
        linesStringArrayReferCube = new LineStripArray[REFER_CUBE_COUNT];
        lengthReferCube = 1.0;
        sectionList = new ArrayList(5);
        tinSectionProcess = null;
        point2dSingleTap = null;
        point3dSingleClicked = null;

        appMediator = parent;
    }

    /**
     * 断面線を表示する(LineStripArrayによる)。
     * @param lineStrip LineStripArray.
     * @param sectionLayer 断面の階層。
     */
    public void addLineStripArraySection(LineStripArray lineStrip,
        int sectionLayer) {

        // Creates the four section layers on first use. createShape3dSection returns without
        // building anything while appMediator has no TrunkScene.
        if (shape3dSection == null) {
            createShape3dSection();
        }
        // A layer outside 0 to SECTION_LAYER_ARRAY_SIZE-1 is logged and the call returns, so a bad
        // layer leaves the display unchanged and throws nothing.
        if (sectionLayer < 0 || sectionLayer >= shape3dSection.length) {
            ErrorLog.println("PickProcess::addLineStripArraySection sectionLayer="
                + sectionLayer);
            return;
        }
        shape3dSection[sectionLayer].addGeometry(lineStrip);
    }

    /**
     * ピックに失敗したときに呼ばれる。
     * Ctrl＋左クリックでマーク点を解除し、左シングルクリックで選択を解除する。
     * 右クリックで断面線を消す。
     */
    @Override
    public void processPickFailed(MouseEvent event) {
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();

        // The status bar is cleared before the failure is interpreted, so no coordinate message
        // from an earlier pick stays visible after a miss.
        landStatusBar.message(null);

        int modifiers = event.getModifiers();
        // Left button: Ctrl is tested before the click count, so a Ctrl+double-click also clears
        // the mark point. A plain double-click on empty space falls through both branches and
        // changes nothing.
        if ((modifiers & MouseEvent.BUTTON1_MASK) != 0) {
            int clickCount = event.getClickCount();
            if ((modifiers & MouseEvent.CTRL_MASK) != 0) {
                // マーク点の解除。
                markPoint = null;
                // Dropping the mark point is logged to the report and the status bar. clearSection
                // then removes the section drawn from that point, both the 3D layers and
                // sectionList.
                LandReport landReport = appMediator.getLandReport();
                landReport.report(Reportable.REPORT, "マーク点解除");
                landStatusBar.message("マーク点解除");
                clearSection();
            } else if (clickCount == 1) {
                // A plain single click with nothing under the cursor deselects everything; the
                // false flag is passed unchanged to SelectManager.clearSelectAll.
                appMediator.getSelectManager().clearSelectAll(false);
            }
        } else if ((modifiers & MouseEvent.BUTTON3_MASK) != 0) {
            // Right button: only the section is removed. The mark point is kept, so the next
            // right-click pick builds a new section from the same mark.
            clearSection();
        }
    }

    /**
     * 参照点十字のオン/オフを切り替える。
     */
    public void switchRefPointCross(boolean on) {
        // switchOrigin exists only after the first highlightOrigin call. That call sets CHILD_ALL
        // when it creates the Switch, so an off request made earlier has no lasting effect.
        if (switchOrigin == null) {
            // 初期化するまではすべてオフ。
            return;
        }
        if (on) {
            switchOrigin.setWhichChild(Switch.CHILD_ALL);
        } else {
            switchOrigin.setWhichChild(Switch.CHILD_NONE);
        }
    }

    /**
     * 参照立方体マークのオン/オフを切り替える。
     * @param index 参照立方体の種類。REFER_CUBE_XXM　など。
     * @param on オンする場合はtrue。
     * @param thirdValue 任意立方体サイズ[m]。REFER_CUBE_ANYをオンする場合のみ使う。
     */
    public void switchReferCube(int index, boolean on, double thirdValue) {
        // Every cube index from REFER_CUBE_1CM to REFER_CUBE_ANY is accepted. Any other value is
        // logged and the method returns before visibleReferCube is indexed, so an out-of-range
        // index can never throw.
        switch (index) {
        case REFER_CUBE_1CM:
        case REFER_CUBE_2CM:
        case REFER_CUBE_5CM:
        case REFER_CUBE_10CM:
        case REFER_CUBE_20CM:
        case REFER_CUBE_50CM:
        case REFER_CUBE_1M:
        case REFER_CUBE_2M:
        case REFER_CUBE_5M:
        case REFER_CUBE_10M:
        case REFER_CUBE_20M:
        case REFER_CUBE_50M:
        case REFER_CUBE_100M:
        case REFER_CUBE_200M:
        case REFER_CUBE_500M:
        case REFER_CUBE_1KM:
        case REFER_CUBE_2KM:
        case REFER_CUBE_5KM:
        case REFER_CUBE_10KM:
            break;
        case REFER_CUBE_ANY:
            // The size is taken only when the any-size cube is turned on; turning it off leaves
            // lengthReferCube as it was. For example, turning it on with 3.0 makes the next update
            // draw a 3 m cube labelled "3.0m".
            if (on) {
                lengthReferCube = thirdValue;
            }
            break;
        default:
            ErrorLog.println("PickProcess::switchReferCube index=" + index);
            return;
        }

        // Visibility is recorded even when the cube has not been built. updateReferCube0 builds
        // every visible cube on the next highlightOrigin, while hidden cubes are never built and
        // their Switch stays null.
        visibleReferCube[index] = on;
        if (switchReferCube[index] != null) {
            if (on) {
                switchReferCube[index].setWhichChild(Switch.CHILD_ALL);
            } else {
                switchReferCube[index].setWhichChild(Switch.CHILD_NONE);
            }
        }
    }

    /**
     * ピックされた座標の近くの地物を探し、操作に応じて処理する。
     * @param x0 ピック座標X
     * @param y0 ピック座標Y
     * @param z0 ピック座標Z
     * @param operation ピック操作の種類。0は通常のピック、1〜11は選択オブジェクトの頂点の移動や追加など。
     * @param index 操作対象の頂点番号。
     * @param baseX 基準点X
     * @param baseY 基準点Y
     * @param baseZ 基準点Z
     * @param rect3d ピック点近辺の範囲。
     * @param view3D trueなら3次元距離で比較する。falseならピック範囲はrect3dから決める。
     * @param filter 抽出オブジェクト。
     * @param showMode 表示モード。
     */
    @Override
    public void processPickPoint(
        MouseEvent event,
        double x0,
        double y0,
        double z0,
        int operation,
        int index,
        double baseX,
        double baseY,
        double baseZ,
        Rect3d rect3d,
        boolean view3D,
        Object filter,
        int showMode
        ) {
        
        // Only the left and right buttons pick. Any other button returns before a search runs or
        // any field changes.
        int modifiers = event.getModifiers();
        if ((modifiers & MouseEvent.BUTTON1_MASK) == 0 
            && (modifiers & MouseEvent.BUTTON3_MASK) == 0) {
            return;
        }
        
        boolean ctrlOn = (modifiers & MouseEvent.CTRL_MASK) != 0;

        // The first switch validates the operation (0 to 11) and, for a left single click in plain
        // pick mode, records the pick's x and y as the tap position drawn by drawSingleTap2D. The
        // Point2d is reused rather than replaced, so a reference taken from getPoint2dSingleTap
        // follows later taps.
        switch (operation) {
        case 0: 
            if ((modifiers & MouseEvent.BUTTON1_MASK) != 0 && event.getClickCount() == 1) {
                // シングルタップの位置を記録する。
                if (point2dSingleTap == null) {
                    point2dSingleTap = new Point2d(x0, y0);
                } else {
                    point2dSingleTap.x = x0;
                    point2dSingleTap.y = y0;
                }
            }
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            break;
        default:
            ErrorLog.println("PickProcess::processPickPoint operation="
                + operation);
            return;
        }

        // 3次元距離で比較するかどうか。
        boolean do3DPick = view3D;
        // Operations that later replace one coordinate with the pick's (2, 3, 5, 6, 8 and 9), and
        // contour operation 11, always compare plan distance only, even in a 3D view. Operations
        // 0, 1, 4, 7 and 10 keep the 3D comparison when view3D is true.
        switch (operation) {
        case 0: 
        case 1:
        case 4:
        case 7:
        case 10:
            break;
        case 2:
        case 3:
        case 5:
        case 6:
        case 8:
        case 9:
        case 11:
            do3DPick = false;
            break;
        default:
            ErrorLog.println("PickProcess::processPickPoint operation=" + operation);
            return;
        }

        LandReport landReport = appMediator.getLandReport();
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        TrunkScene trunkScene = appMediator.getTrunkScene();

        // ピック点近辺の範囲。
        double pickRadius = 1;
        // The pick radius is 1 in 3D views. In 2D it is half the width of rect3d; a rect from
        // x=100 to x=108 gives 4, and a null rect keeps 1. Every box search below reaches twice
        // the radius on each side, so x0=200 with radius 4 searches 192 to 208, while acceptance
        // later tests the radius itself.
        if (!view3D) {
            if (rect3d != null) {
                pickRadius = (rect3d.maxX - rect3d.minX) / 2.0;
            }
        }
        
        // One option key type overrides the radius with 20, whatever the view and rect3d.
        switch (AppOpt.getOptKeyType()) {
        case 6:
            pickRadius = 20;
            break;
        default:
            break;
        }

        // 最も近いピックされた点。
        Point3d resultPoint = null;
        // resultDistance holds a squared distance, 3D or plan according to do3DPick, so each
        // candidate comparison needs no square root. It is compared with pickRadius only after
        // Math.sqrt. Starting at infinity lets the first candidate found always win.
        double resultDistance = Double.POSITIVE_INFINITY;

        // Screen pixel position of the event, used by TrunkScene.isPointPicked to test whether an
        // editing candidate lies under the mouse.
        int viewX = event.getX();
        int viewY = event.getY();

        // 既存ポイントが厳密な条件にあてはまった。
        boolean exactRect = false;
        // 既存または新規ポイントが厳密な条件にあてはまった。
        boolean tightRect = false;

        //----------------------------------------DMMediator
        switch (AppOpt.getOptKeyType()) {
        // DM data is skipped for a few option key types. Otherwise it is searched only when
        // showMode displays DM data, and each mediator must also report isShowWhole.
        case 22:
        case 24:
        case 25:
        case 35:
        case 64:
            break;
        default:
            if (appMediator.isShowWholeDm(showMode)) {
                ArrayList dmMediators = appMediator.getDmMediatorList();
                int dmMediatorCount = dmMediators.size();
                switch (operation) {
                // Plain pick: every DM mediator is searched with the second argument true. A
                // mediator's point replaces the current result only when it is strictly closer, so
                // on equal distance the mediator listed first keeps the result.
                case 0:
                    for (int mediatorIndex = 0; mediatorIndex < dmMediatorCount; mediatorIndex++) {
                        DMMediator dmMediator = (DMMediator) dmMediators.get(mediatorIndex);
                        if (dmMediator.isShowWhole()) {
                            DMInfo dmInfo = dmMediator.getDmData().searchNearestPoint(
                                new Point3d(x0, y0, z0), 
                                true,
                                do3DPick, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, 
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0,
                                view3D
                                );
                            // Distance is measured to getShiftY and getShiftZ instead of the raw y
                            // and z fields, while x is used as stored. The same pattern recurs for
                            // SHP, JPGIS and DXF results.
                            if (dmInfo != null) {
                                double viewDistance = 0;
                                double deltaX = dmInfo.x - x0;
                                double deltaY = dmInfo.getShiftY() - y0;
                                double deltaZ = dmInfo.getShiftZ() - z0;
                                if (do3DPick) {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY
                                        + deltaZ * deltaZ;
                                } else {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                                }
                                // 距離のみで判断する。
                                if (viewDistance < resultDistance) {
                                    resultDistance = viewDistance;
                                    resultPoint = dmInfo;
                                }
                            }
                        }
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                // Vertex editing runs up to two passes. The first pass uses false as the second
                // argument and covers what the code calls existing points. An exactness test
                // follows, and only if it fails does a second pass with true also consider new
                // points.
                case 11: {
                    // 既存ポイントと新規ポイントの両方を参照する。
                    DMInfo resultDmInfo = null;
                    for (int mediatorIndex = 0; mediatorIndex < dmMediatorCount; mediatorIndex++) {
                        DMMediator dmMediator = (DMMediator) dmMediators.get(mediatorIndex);
                        if (dmMediator.isShowWhole()) {
                            DMInfo dmInfo = dmMediator.getDmData()
                                .searchNearestPoint(new Point3d(x0, y0, z0), 
                                    false,
                                    do3DPick,
                                    x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, 
                                    x0 + pickRadius * 2.0, y0 + pickRadius * 2.0,
                                    view3D
                                    );
                            if (dmInfo != null) {
                                double viewDistance = 0;
                                double deltaX = dmInfo.x - x0;
                                double deltaY = dmInfo.getShiftY() - y0;
                                double deltaZ = dmInfo.getShiftZ() - z0;
                                if (do3DPick) {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY
                                        + deltaZ * deltaZ;
                                } else {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                                }
                                if (viewDistance < resultDistance) {
                                    resultDistance = viewDistance;
                                    resultPoint = dmInfo;
                                    resultDmInfo = dmInfo;
                                }
                            }
                        }
                    }
                    // The winner is tested by the operation's rule. Operations 1, 4, 7, 10 and 11
                    // ask the scene whether it is under the mouse pixel. Operations 2, 5 and 8
                    // need its x and y inside rect3d. Operations 3, 6 and 9 need the same plan
                    // position as the pick and a z within rect3d's Z range. A pass sets both
                    // flags.
                    if (resultDmInfo != null) {
                        switch (operation) {
                        case 1:
                        case 4:
                        case 7:
                        case 10:
                        case 11:
                            if (trunkScene.isPointPicked(
                                viewX, viewY, resultDmInfo)) {
                                exactRect = true;
                                tightRect = true;
                            }
                            break;
                        case 2:
                        case 5:
                        case 8:
                            // rect3d is read here without a null test, so callers using operations
                            // 2, 5 or 8, and 3, 6 or 9 below, must pass a rectangle.
                            if (rect3d.minX <= resultDmInfo.x
                                && resultDmInfo.x <= rect3d.maxX
                                && rect3d.minY <= resultDmInfo.y
                                && resultDmInfo.y <= rect3d.maxY) {
                                exactRect = true;
                                tightRect = true;
                            }
                            break;
                        case 3:
                        case 6:
                        case 9:
                            // 平面で等しくて、Z位置は範囲内とする。
                            if (Geom2d.isSame(resultDmInfo.x, resultDmInfo.y, x0, y0, true)
                                && rect3d.minZ <= resultDmInfo.z
                                && resultDmInfo.z <= rect3d.maxZ) {
                                exactRect = true;
                                tightRect = true;
                            }
                            break;
                        default:
                            break;
                        }
                    }

                    // The second pass runs only while no existing point has matched exactly.
                    // exactRect is shared by all sources, so an exact DM match also skips the
                    // second passes of SHP, JPGIS and DXF.
                    if (!exactRect) {
                        // 新規ポイントを含む。
                        DMInfo lastDmInfo = null;
                        for (int mediatorIndex = 0; mediatorIndex < dmMediatorCount; mediatorIndex++) {
                            DMMediator dmMediator = (DMMediator) dmMediators
                                .get(mediatorIndex);
                            if (dmMediator.isShowWhole()) {
                                DMInfo dmInfo = dmMediator.getDmData().searchNearestPoint(
                                    new Point3d(x0, y0, z0), 
                                    true,
                                    do3DPick,
                                    x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, 
                                    x0 + pickRadius * 2.0, y0 + pickRadius * 2.0,
                                    view3D
                                    );
                                if (dmInfo != null) {
                                    double viewDistance = 0;
                                    double deltaX = dmInfo.x - x0;
                                    double deltaY = dmInfo.getShiftY() - y0;
                                    double deltaZ = dmInfo.getShiftZ() - z0;
                                    if (do3DPick) {
                                        viewDistance = deltaX * deltaX + deltaY * deltaY
                                            + deltaZ * deltaZ;
                                    } else {
                                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                                    }
                                    // resultDistance already holds the first pass minimum, so
                                    // lastDmInfo is set only by a point strictly closer than
                                    // anything found so far. A new point lying exactly on the best
                                    // existing one does not replace it.
                                    if (viewDistance < resultDistance) {
                                        resultDistance = viewDistance;
                                        resultPoint = dmInfo;
                                        lastDmInfo = dmInfo;
                                    }
                                }
                            }
                        }
                        // Same rules as for the first pass, but a match here sets only tightRect,
                        // never exactRect.
                        if (lastDmInfo != null) {
                            switch (operation) {
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 11:
                                if (trunkScene.isPointPicked(
                                    viewX, viewY, lastDmInfo)) {
                                    tightRect = true;
                                }
                                break;
                            case 2:
                            case 5:
                            case 8:
                                if (rect3d.minX <= lastDmInfo.x
                                    && lastDmInfo.x <= rect3d.maxX
                                    && rect3d.minY <= lastDmInfo.y
                                    && lastDmInfo.y <= rect3d.maxY) {
                                    tightRect = true;
                                }
                                break;
                            case 3:
                            case 6:
                            case 9:
                                if (Geom2d.isSame(lastDmInfo.x, lastDmInfo.y, x0, y0, true)
                                    && rect3d.minZ <= lastDmInfo.z
                                    && lastDmInfo.z <= rect3d.maxZ) {
                                    tightRect = true;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
            break;
        }
        
        //----------------------------------------SHPMediator
        if (appMediator.isShowWholeShape(showMode)) {
            // planarSkipZ becomes true only for two option key types, in a 2D view, during a plain
            // pick. It is then passed unchanged to every SHP search below.
            boolean planarSkipZ = false;
            
            switch (AppOpt.getOptKeyType()) {
            case 7:
            case 54:
                if (!view3D) {
                    switch (operation) {
                    case 0:
                        planarSkipZ = true;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        break;
                    default:
                        ErrorLog.println("PickProcess::processPickPoint operation="
                            + operation);
                        return;
                    }
                }
                break;
            default:
                break;
            }

            ArrayList shpMediators = appMediator.getShpMediatorList();
            int shpMediatorCount = shpMediators.size();
            switch (operation) {
            case 0:
                // Plain pick over SHP data uses the same nearest rule as DM. The search box also
                // spans z0 ± twice the radius, and the filter object is handed to the search to
                // narrow the candidates.
                for (int mediatorIndex = 0; mediatorIndex < shpMediatorCount; mediatorIndex++) {
                    SHPMediator shpMediator = (SHPMediator) shpMediators.get(mediatorIndex);
                    if (shpMediator.isShowWhole()) {
                        SHPInfo shpInfo = shpMediator
                            .getShpData()
                            .searchNearestPoint(x0, y0, z0, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0, 
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0, 
                                true,
                                do3DPick, filter, view3D, planarSkipZ);
                        if (shpInfo != null) {
                            double viewDistance = 0;
                            double deltaX = shpInfo.x - x0;
                            double deltaY = shpInfo.getShiftY() - y0;
                            double deltaZ = shpInfo.getShiftZ() - z0;
                            if (do3DPick) {
                                viewDistance = deltaX * deltaX + deltaY * deltaY
                                    + deltaZ * deltaZ;
                            } else {
                                viewDistance = deltaX * deltaX + deltaY * deltaY;
                            }
                            // 距離のみで判断する。
                            if (viewDistance < resultDistance) {
                                resultDistance = viewDistance;
                                resultPoint = shpInfo;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                // 既存ポイントと新規ポイントの両方を参照する。
                SHPInfo resultShpInfo = null;
                // SHP vertex editing repeats the DM pattern. Existing points come first, then the
                // exactness rules, then new points only while no source has matched exactly.
                for (int mediatorIndex = 0; mediatorIndex < shpMediatorCount; mediatorIndex++) {
                    SHPMediator shpMediator = (SHPMediator) shpMediators
                        .get(mediatorIndex);
                    if (shpMediator.isShowWhole()) {
                        SHPInfo shpInfo = shpMediator.getShpData()
                            .searchNearestPoint(x0, y0, z0, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                false, do3DPick, filter, view3D, planarSkipZ);
                        if (shpInfo != null) {
                            double viewDistance = 0;
                            double deltaX = shpInfo.x - x0;
                            double deltaY = shpInfo.getShiftY() - y0;
                            double deltaZ = shpInfo.getShiftZ() - z0;
                            if (do3DPick) {
                                viewDistance = deltaX * deltaX + deltaY * deltaY
                                    + deltaZ * deltaZ;
                            } else {
                                viewDistance = deltaX * deltaX + deltaY * deltaY;
                            }
                            if (viewDistance < resultDistance) {
                                resultDistance = viewDistance;
                                resultPoint = shpInfo;
                                resultShpInfo = shpInfo;
                            }
                        }
                    }
                }
                if (resultShpInfo != null) {
                    switch (operation) {
                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 11:
                        if (trunkScene.isPointPicked(viewX, viewY, resultShpInfo)) {
                            exactRect = true;
                            tightRect = true;
                        }
                        break;
                    case 2:
                    case 5:
                    case 8:
                        if (rect3d.minX <= resultShpInfo.x
                            && resultShpInfo.x <= rect3d.maxX
                            && rect3d.minY <= resultShpInfo.y
                            && resultShpInfo.y <= rect3d.maxY) {
                            exactRect = true;
                            tightRect = true;
                        }
                        break;
                    case 3:
                    case 6:
                    case 9:
                        // 平面で等しくて、Z位置は範囲内とする。
                        if (Geom2d.isSame(resultShpInfo.x, resultShpInfo.y, x0, y0, true)
                            && rect3d.minZ <= resultShpInfo.z
                            && resultShpInfo.z <= rect3d.maxZ) {
                            exactRect = true;
                            tightRect = true;
                        }
                        break;
                    default:
                        break;
                    }
                }

                // Skipped whenever an earlier source, DM included, already produced an exact
                // match.
                if (!exactRect) {
                    // 新規ポイントを含む。
                    SHPInfo lastShpInfo = null;
                    for (int mediatorIndex = 0; mediatorIndex < shpMediatorCount; mediatorIndex++) {
                        SHPMediator shpMediator = (SHPMediator) shpMediators
                            .get(mediatorIndex);
                        if (shpMediator.isShowWhole()) {
                            SHPInfo shpInfo = shpMediator.getShpData()
                                .searchNearestPoint(x0, y0, z0, 
                                    x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                    x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                    true, do3DPick, filter, view3D, planarSkipZ);
                            if (shpInfo != null) {
                                double viewDistance = 0;
                                double deltaX = shpInfo.x - x0;
                                double deltaY = shpInfo.getShiftY() - y0;
                                double deltaZ = shpInfo.getShiftZ() - z0;
                                if (do3DPick) {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY
                                        + deltaZ * deltaZ;
                                } else {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                                }
                                if (viewDistance < resultDistance) {
                                    resultDistance = viewDistance;
                                    resultPoint = shpInfo;
                                    lastShpInfo = shpInfo;
                                }
                            }
                        }
                    }
                    // A candidate from the new-point pass can only set tightRect.
                    if (lastShpInfo != null) {
                        switch (operation) {
                        case 1:
                        case 4:
                        case 7:
                        case 10:
                        case 11:
                            if (trunkScene.isPointPicked(viewX, viewY,
                                lastShpInfo)) {
                                tightRect = true;
                            }
                            break;
                        case 2:
                        case 5:
                        case 8:
                            if (rect3d.minX <= lastShpInfo.x
                                && lastShpInfo.x <= rect3d.maxX
                                && rect3d.minY <= lastShpInfo.y
                                && lastShpInfo.y <= rect3d.maxY) {
                                tightRect = true;
                            }
                            break;
                        case 3:
                        case 6:
                        case 9:
                            if (Geom2d.isSame(lastShpInfo.x, lastShpInfo.y, x0, y0, true)
                                && rect3d.minZ <= lastShpInfo.z
                                && lastShpInfo.z <= rect3d.maxZ) {
                                tightRect = true;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        
        //----------------------------------------JPGISMediator
        if (appMediator.isShowWholeJpgis(showMode)) {
            // JPGIS data follows the SHP pattern, with the filter object but without a planarSkipZ
            // flag.
            ArrayList jpgisMediators = appMediator.getJpgisMediatorList();
            int jpgisMediatorCount = jpgisMediators.size();
            switch (operation) {
            case 0:
                for (int mediatorIndex = 0; mediatorIndex < jpgisMediatorCount; mediatorIndex++) {
                    JPGISMediator jpgisMediator = (JPGISMediator) jpgisMediators.get(mediatorIndex);
                    if (jpgisMediator.isShowWhole()) {
                        JPGISInfo nearest = jpgisMediator.getJpgisData()
                            .searchNearestPoint
                            (x0, y0, z0, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                true,
                                do3DPick, filter, view3D);
                        if (nearest != null) {
                            double viewDistance = 0;
                            double deltaX = nearest.x - x0;
                            double deltaY = nearest.getShiftY() - y0;
                            double deltaZ = nearest.getShiftZ() - z0;
                            if (do3DPick) {
                                viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                            } else {
                                viewDistance = deltaX * deltaX + deltaY * deltaY;
                            }
                            // 距離のみで判断する。
                            if (viewDistance < resultDistance) {
                                resultDistance = viewDistance;
                                resultPoint = nearest;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                // 既存ポイントと新規ポイントの両方を参照する。
                JPGISInfo resultInfo = null;
                for (int mediatorIndex = 0; mediatorIndex < jpgisMediatorCount; mediatorIndex++) {
                    JPGISMediator jpgisMediator = (JPGISMediator) jpgisMediators.get(mediatorIndex);
                    if (jpgisMediator.isShowWhole()) {
                        JPGISInfo nearest = jpgisMediator.getJpgisData().searchNearestPoint(
                            x0, y0, z0, 
                            x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                            x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                            false,
                            do3DPick, filter, view3D);
                        if (nearest != null) {
                            double viewDistance = 0;
                            double deltaX = nearest.x - x0;
                            double deltaY = nearest.getShiftY() - y0;
                            double deltaZ = nearest.getShiftZ() - z0;
                            if (do3DPick) {
                                viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                            } else {
                                viewDistance = deltaX * deltaX + deltaY * deltaY;
                            }
                            if (viewDistance < resultDistance) {
                                resultDistance = viewDistance;
                                resultPoint = nearest;
                                resultInfo = nearest;
                            }
                        }
                    }
                }
                if (resultInfo != null) {
                    switch (operation) {
                    case 1:
                    case 4:
                    case 7:
                    case 10:
                    case 11:
                        if (trunkScene.isPointPicked(viewX, viewY, resultInfo)) {
                            exactRect = true;
                            tightRect = true;
                        }
                        break;
                    case 2:
                    case 5:
                    case 8:
                        if (rect3d.minX <= resultInfo.x
                            && resultInfo.x <= rect3d.maxX
                            && rect3d.minY <= resultInfo.y
                            && resultInfo.y <= rect3d.maxY) {
                            exactRect = true;
                            tightRect = true;
                        }
                        break;
                    case 3:
                    case 6:
                    case 9:
                        // 平面で等しく、Z範囲内
                        if (Geom2d.isSame(resultInfo.x, resultInfo.y, x0, y0, true)
                            && rect3d.minZ <= resultInfo.z
                            && resultInfo.z <= rect3d.maxZ) {
                            exactRect = true;
                            tightRect = true;
                        }
                        break;
                    default:
                        break;
                    }
                }
                // The second pass includes new points and is skipped once any source has matched
                // exactly.
                if (!exactRect) {
                    // 新規ポイントを含む。
                    JPGISInfo lastInfo = null;
                    for (int mediatorIndex = 0; mediatorIndex < jpgisMediatorCount; mediatorIndex++) {
                        JPGISMediator jpgisMediator = (JPGISMediator) jpgisMediators.get(mediatorIndex);
                        if (jpgisMediator.isShowWhole()) {
                            JPGISInfo nearest = jpgisMediator.getJpgisData().searchNearestPoint(
                                x0, y0, z0, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                true,
                                do3DPick, filter, view3D);
                            if (nearest != null) {
                                double viewDistance = 0;
                                double deltaX = nearest.x - x0;
                                double deltaY = nearest.getShiftY() - y0;
                                double deltaZ = nearest.getShiftZ() - z0;
                                if (do3DPick) {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                                } else {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                                }
                                if (viewDistance < resultDistance) {
                                    resultDistance = viewDistance;
                                    resultPoint = nearest;
                                    lastInfo = nearest;
                                }
                            }
                        }
                    }
                    // Tightening test for the candidate from the new-point pass; exactRect stays
                    // as it was.
                    if (lastInfo != null) {
                        switch (operation) {
                        case 1:
                        case 4:
                        case 7:
                        case 10:
                        case 11:
                            if (trunkScene.isPointPicked(viewX, viewY, lastInfo)) {
                                tightRect = true;
                            }
                            break;
                        case 2:
                        case 5:
                        case 8:
                            if (rect3d.minX <= lastInfo.x
                                && lastInfo.x <= rect3d.maxX
                                && rect3d.minY <= lastInfo.y
                                && lastInfo.y <= rect3d.maxY) {
                                tightRect = true;
                            }
                            break;
                        case 3:
                        case 6:
                        case 9:
                            if (Geom2d.isSame(lastInfo.x, lastInfo.y, x0, y0, true)
                                && rect3d.minZ <= lastInfo.z
                                && lastInfo.z <= rect3d.maxZ) {
                                tightRect = true;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        
        //----------------------------------------SIMMediator
        ArrayList simMediators = appMediator.getSimMediatorList();
        // SIM data is searched without a showMode gate; only each mediator's isShowWhole filters
        // it. The mediator's line, point and rectangle display flags and the radius go to the
        // search, and distance uses the raw y and z.
        int simFileCount = simMediators.size();
        for (int fileIndex = 0; fileIndex < simFileCount; fileIndex++) {
            SIMMediator simMediator = (SIMMediator) simMediators.get(fileIndex);
            if (simMediator.isShowWhole()) {
                SIMInfo simInfo = simMediator.getSimData().searchNearestPoint
                    (new Point3d(x0, y0, z0), x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0, 
                        x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                        pickRadius,
                        simMediator.isShowLine(),
                        simMediator.isShowPoint(),
                        simMediator.isShowRect(),
                        view3D,
                        true
                        );
                if (simInfo != null) {
                    double viewDistance = 0;
                    double deltaX = simInfo.x - x0;
                    double deltaY = simInfo.y - y0;
                    double deltaZ = simInfo.z - z0;
                    if (do3DPick) {
                        viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                    } else {
                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                    }
                    if (viewDistance < resultDistance) {
                        resultDistance = viewDistance;
                        resultPoint = simInfo;
                    }
                }
            }
        }

        //----------------------------------------LF2Mediator
        if (appMediator.isShowWholeLf2(showMode)) {
            ArrayList lf2Mediators = appMediator.getLf2MediatorList();
            int lf2MediatorCount = lf2Mediators.size();
            for (int mediatorIndex = 0; mediatorIndex < lf2MediatorCount; mediatorIndex++) {
                // Each LF2 mediator gets its own six pick flags, all starting true. A few option
                // key types turn off all but the line flag. These defaults reach the search only
                // when the mediator has no LF2Scene, because a scene replaces all six with its
                // isShowAndPick answers.
                boolean lineAmbigous = true;
                boolean patchAmbigous = true;
                boolean polygonAmbigous = true;
                
                boolean faceAmbigous = true;
                boolean polyhedronAmbigous = true;
                boolean stripAmbigous = true;
                
                switch (AppOpt.getOptKeyType()) {
                case 22:
                case 24:
                case 25:
                case 35:
                    patchAmbigous = false;
                    polygonAmbigous = false;
                    faceAmbigous = false;
                    polyhedronAmbigous = false;
                    stripAmbigous = false;
                    break;
                default:
                    break;
                }
                
                // LF2 data has no isShowWhole test; only the showMode check above and the
                // per-element flags limit it.
                LF2Mediator lf2Mediator = (LF2Mediator) lf2Mediators.get(mediatorIndex);
                
                LF2Scene lf2Scene = lf2Mediator.getLf2Scene();
                if (lf2Scene != null) {
                    lineAmbigous = lf2Scene.isShowAndPick(3);
                    patchAmbigous = lf2Scene.isShowAndPick(4);
                    polygonAmbigous = lf2Scene.isShowAndPick(6);
                    
                    faceAmbigous = lf2Scene.isShowAndPick(5);
                    polyhedronAmbigous = lf2Scene.isShowAndPick(13);
                    stripAmbigous = lf2Scene.isShowAndPick(14);
                }

                // The LF2 search takes no box or radius, so its result can come from any distance.
                // Like every candidate, it is still subject to the pickRadius test that follows
                // all sources.
                LF2Info nearest = lf2Mediator.getLf2Data().searchNearestPoint(
                    new Point3d(x0, y0, z0), lineAmbigous, patchAmbigous, polygonAmbigous, 
                    faceAmbigous, polyhedronAmbigous, stripAmbigous, do3DPick);

                if (nearest != null) {
                    double viewDistance = 0;
                    double deltaX = nearest.x - x0;
                    double deltaY = nearest.y - y0;
                    double deltaZ = nearest.z - z0;
                    if (do3DPick) {
                        viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                    } else {
                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                    }
                    if (viewDistance < resultDistance) {
                        resultDistance = viewDistance;
                        resultPoint = nearest;
                    }
                }
            }
        }

        //----------------------------------------DXFMediator
        switch (AppOpt.getOptKeyType()) {
        // DXF data is skipped for the same option key types as DM. Otherwise it follows the same
        // two-pass pattern, without a filter argument.
        case 22:
        case 24:
        case 25:
        case 35:
        case 64:
            break;
        default:
            if (appMediator.isShowWholeDxf(showMode)) {
                ArrayList dxfMediators = appMediator.getDxfMediatorList();
                int dxfMediatorCount = dxfMediators.size();
                switch (operation) {
                case 0:
                    for (int mediatorIndex = 0; mediatorIndex < dxfMediatorCount; mediatorIndex++) {
                        DXFMediator dxfMediator = (DXFMediator) dxfMediators.get(mediatorIndex);
                        if (dxfMediator.isShowWhole()) {
                            DXFInfo nearest = dxfMediator.getDxfData().searchNearestPoint(
                                x0, y0, z0, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                true, do3DPick, view3D);
                            if (nearest != null) {
                                double viewDistance = 0;
                                double deltaX = nearest.x - x0;
                                double deltaY = nearest.getShiftY() - y0;
                                double deltaZ = nearest.getShiftZ() - z0;
                                if (do3DPick) {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                                } else {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                                }
                                if (viewDistance < resultDistance) {
                                    resultDistance = viewDistance;
                                    resultPoint = nearest;
                                }
                            }
                        }
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11: {
                    // 既存ポイントと新規ポイントの両方を参照する。
                    DXFInfo resultDxfPoint = null;
                    for (int mediatorIndex = 0; mediatorIndex < dxfMediatorCount; mediatorIndex++) {
                        DXFMediator dxfMediator = (DXFMediator) dxfMediators.get(mediatorIndex);
                        if (dxfMediator.isShowWhole()) {
                            DXFInfo nearest = dxfMediator.getDxfData().searchNearestPoint(
                                x0, y0, z0, 
                                x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                false, do3DPick, view3D);
                            if (nearest != null) {
                                double viewDistance = 0;
                                double deltaX = nearest.x - x0;
                                double deltaY = nearest.getShiftY() - y0;
                                double deltaZ = nearest.getShiftZ() - z0;
                                if (do3DPick) {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                                } else {
                                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                                }
                                if (viewDistance < resultDistance) {
                                    resultDistance = viewDistance;
                                    resultPoint = nearest;
                                    resultDxfPoint = nearest;
                                }
                            }
                        }
                    }
                    // Exactness test of the closest existing DXF point, with the same
                    // per-operation rules as DM.
                    if (resultDxfPoint != null) {
                        switch (operation) {
                        case 1:
                        case 4:
                        case 7:
                        case 10:
                        case 11:
                            if (trunkScene.isPointPicked(
                                viewX, viewY, resultDxfPoint)) {
                                exactRect = true;
                                tightRect = true;
                            }
                            break;
                        case 2:
                        case 5:
                        case 8:
                            if (rect3d.minX <= resultDxfPoint.x
                                && resultDxfPoint.x <= rect3d.maxX
                                && rect3d.minY <= resultDxfPoint.y
                                && resultDxfPoint.y <= rect3d.maxY) {
                                exactRect = true;
                                tightRect = true;
                            }
                            break;
                        case 3:
                        case 6:
                        case 9:
                            // 平面で等しくて、Z位置は範囲内とする。
                            if (Geom2d.isSame(resultDxfPoint.x, resultDxfPoint.y, x0, y0, true)
                                && rect3d.minZ <= resultDxfPoint.z
                                && resultDxfPoint.z <= rect3d.maxZ) {
                                exactRect = true;
                                tightRect = true;
                            }
                            break;
                        default:
                            break;
                        }
                    }

                    // Second DXF pass including new points, run only while no source has an exact
                    // match.
                    if (!exactRect) {
                        // 新規ポイントを含む。
                        DXFInfo lastDxfPoint = null;
                        for (int mediatorIndex = 0; mediatorIndex < dxfMediatorCount; mediatorIndex++) {
                            DXFMediator dxfMediator = (DXFMediator) dxfMediators
                                .get(mediatorIndex);
                            if (dxfMediator.isShowWhole()) {
                                DXFInfo nearest = dxfMediator.getDxfData().searchNearestPoint(
                                    x0, y0, z0, 
                                    x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                                    x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0,
                                    true, do3DPick, view3D);
                                if (nearest != null) {
                                    double viewDistance = 0;
                                    double deltaX = nearest.x - x0;
                                    double deltaY = nearest.getShiftY() - y0;
                                    double deltaZ = nearest.getShiftZ() - z0;
                                    if (do3DPick) {
                                        viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                                    } else {
                                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                                    }
                                    if (viewDistance < resultDistance) {
                                        resultDistance = viewDistance;
                                        resultPoint = nearest;
                                        lastDxfPoint = nearest;
                                    }
                                }
                            }
                        }
                        if (lastDxfPoint != null) {
                            switch (operation) {
                            case 1:
                            case 4:
                            case 7:
                            case 10:
                            case 11:
                                if (trunkScene.isPointPicked(
                                    viewX, viewY, lastDxfPoint)) {
                                    tightRect = true;
                                }
                                break;
                            case 2:
                            case 5:
                            case 8:
                                if (rect3d.minX <= lastDxfPoint.x
                                    && lastDxfPoint.x <= rect3d.maxX
                                    && rect3d.minY <= lastDxfPoint.y
                                    && lastDxfPoint.y <= rect3d.maxY) {
                                    tightRect = true;
                                }
                                break;
                            case 3:
                            case 6:
                            case 9:
                                if (Geom2d.isSame(lastDxfPoint.x, lastDxfPoint.y, x0, y0, true)
                                    && rect3d.minZ <= lastDxfPoint.z
                                    && lastDxfPoint.z <= rect3d.maxZ) {
                                    tightRect = true;
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
            break;
        }

        //----------------------------------------NIFMediator
        ArrayList nifMediators = appMediator.getNifMediatorList();
        // NIF mediators have no isShowWhole test; which elements can be hit comes from the scene's
        // layer flags instead.
        int nifMediatorCount = nifMediators.size();
        for (int mediatorIndex = 0; mediatorIndex < nifMediatorCount; mediatorIndex++) {
            NIFMediator nifMediator = (NIFMediator) nifMediators.get(mediatorIndex);

            NIFData nifData = nifMediator.getNifData();

            // 表示レイヤ
            boolean[] showLayer0 = new boolean[10000];
            // Four layer-visibility tables of 10000 entries are allocated per mediator per pick
            // and filled by the NIFScene. Without a scene they stay all false, as Java initialises
            // boolean arrays.
            boolean[] showLayer1 = new boolean[10000];
            boolean[] showLayer2 = new boolean[10000];
            boolean[] showLayer3 = new boolean[10000];
            NIFScene nifScene = nifMediator.getNifScene();
            if (nifScene != null) {
                nifScene.getShowLayer(showLayer0, showLayer1, showLayer2, showLayer3);
            }
            // The NIF search takes no box, so only the pickRadius test that follows all sources
            // limits its result.
            NIFInfo nifInfo = nifData.searchNearestPoint(new Point3d(x0, y0, z0), 
                showLayer0, showLayer1, showLayer2, showLayer3);
            if (nifInfo != null) {
                double viewDistance = 0;
                double deltaX = nifInfo.x - x0;
                double deltaY = nifInfo.y - y0;
                double deltaZ = nifInfo.z - z0;
                if (do3DPick) {
                    viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                } else {
                    viewDistance = deltaX * deltaX + deltaY * deltaY;
                }
                if (viewDistance < resultDistance) {
                    resultDistance = viewDistance;
                    resultPoint = nifInfo;
                }
            }
        }

        //----------------------------------------S57Mediator
        ArrayList s57Mediators = appMediator.getS57MediatorList();
        // S57 data is searched within the plan box only, with no z range, for mediators that
        // report isShowWhole; distance uses the raw y and z.
        int s57MediatorCount = s57Mediators.size();
        for (int mediatorIndex = 0; mediatorIndex < s57MediatorCount; mediatorIndex++) {
            S57Mediator s57Mediator = (S57Mediator) s57Mediators.get(mediatorIndex);
            if (s57Mediator.isShowWhole()) {
                S57Info s57Info = s57Mediator.getS57Data()
                    .searchNearestPoint(new Point3d(x0, y0, z0),
                        x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, 
                        x0 + pickRadius * 2.0, y0 + pickRadius * 2.0);
                if (s57Info != null) {
                    double viewDistance = 0;
                    double deltaX = s57Info.x - x0;
                    double deltaY = s57Info.y - y0;
                    double deltaZ = s57Info.z - z0;
                    if (do3DPick) {
                        viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                    } else {
                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                    }
                    if (viewDistance < resultDistance) {
                        resultDistance = viewDistance;
                        resultPoint = s57Info;
                    }
                }
            }
        }

        //----------------------------------------POIMediator
        ArrayList poiMediators = appMediator.getPoiMediatorList();
        // POI data is handled exactly like S57: plan box, isShowWhole filter, raw coordinates for
        // the distance.
        int poiMediatorCount = poiMediators.size();
        for (int mediatorIndex = 0; mediatorIndex < poiMediatorCount; mediatorIndex++) {
            POIMediator poiMediator = (POIMediator) poiMediators.get(mediatorIndex);
            if (poiMediator.isShowWhole()) {
                POIInfo poiInfo = poiMediator.getPoiData()
                    .searchNearestPoint(new Point3d(x0, y0, z0),
                        x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, 
                        x0 + pickRadius * 2.0, y0 + pickRadius * 2.0);
                if (poiInfo != null) {
                    double viewDistance = 0;
                    double deltaX = poiInfo.x - x0;
                    double deltaY = poiInfo.y - y0;
                    double deltaZ = poiInfo.z - z0;
                    if (do3DPick) {
                        viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                    } else {
                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                    }
                    if (viewDistance < resultDistance) {
                        resultDistance = viewDistance;
                        resultPoint = poiInfo;
                    }
                }
            }
        }

        //----------------------------------------GIKMediator
        if (appMediator.isShowWholeGik(showMode)) {
            // GIK data is gated by showMode only; there is no per-mediator visibility test.
            ArrayList gikMediators = appMediator.getGikMediatorList();
            int gikMediatorCount = gikMediators.size();
            for (int mediatorIndex = 0; mediatorIndex < gikMediatorCount; mediatorIndex++) {
                GIKMediator gikMediator = (GIKMediator) gikMediators.get(mediatorIndex);
                GIKInfo gikInfo = gikMediator.getGikData()
                    .searchNearestPoint(new Point3d(x0, y0, z0),
                        x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, 
                        x0 + pickRadius * 2.0, y0 + pickRadius * 2.0);
                if (gikInfo != null) {
                    double viewDistance = 0;
                    double deltaX = gikInfo.x - x0;
                    double deltaY = gikInfo.y - y0;
                    double deltaZ = gikInfo.z - z0;
                    if (do3DPick) {
                        viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                    } else {
                        viewDistance = deltaX * deltaX + deltaY * deltaY;
                    }
                    if (viewDistance < resultDistance) {
                        resultDistance = viewDistance;
                        resultPoint = gikInfo;
                    }
                }
            }
        }

        // ピック範囲を超えているかどうか。
        boolean farAway = false;
        // A result is far away when its true distance exceeds pickRadius and it is not inside a
        // polygon. Squared distance 2.25 with radius 1 gives 1.5 > 1, so it is far away unless
        // isInsidePolygon is true. A result at distance 0, or no result at all, never sets the
        // flag.
        if (resultDistance > 0) {
            double distance = Math.sqrt(resultDistance);
            boolean inside = false;
            if (resultPoint != null && resultPoint instanceof PickInfo) {
                inside = ((PickInfo) resultPoint).isInsidePolygon();
            }
            if (distance > pickRadius && !inside) {
                farAway = true;
            }
        }

        // The JPGIS fallback runs only when no acceptable result exists: searchNearestPointInside
        // takes no box. It runs for plain picks only, and its point still has to be strictly
        // closer than any far-away candidate kept so far.
        if (resultPoint != null && !farAway) {
            Chk.wrt("PickProcess::processPickPoint resultPoint is not null"
                + ", resultPoint = " + resultPoint
                );
        } else if (appMediator.isShowWholeJpgis(showMode)) {
            //----------------------------------------JPGISMediator(境界線内)
            ArrayList jpgisMediators = appMediator.getJpgisMediatorList();
            int jpgisMediatorCount = jpgisMediators.size();
            switch (operation) {
            case 0:
                for (int mediatorIndex = 0; mediatorIndex < jpgisMediatorCount; mediatorIndex++) {
                    JPGISMediator jpgisMediator = (JPGISMediator) jpgisMediators.get(mediatorIndex);
                    if (jpgisMediator.isShowWhole()) {
                        JPGISInfo nearest = jpgisMediator.getJpgisData()
                            .searchNearestPointInside(x0, y0, z0, filter, view3D);
                        if (nearest != null) {
                            double viewDistance = 0;
                            double deltaX = nearest.x - x0;
                            double deltaY = nearest.getShiftY() - y0;
                            double deltaZ = nearest.getShiftZ() - z0;
                            if (do3DPick) {
                                viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                            } else {
                                viewDistance = deltaX * deltaX + deltaY * deltaY;
                            }
                            if (viewDistance < resultDistance) {
                                resultDistance = viewDistance;
                                resultPoint = nearest;
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
        }

        //----------------------------------------DEMInfo
        boolean exeDemInfo = false;
        // DEM grid points join the candidates only for operations 1, 4 and 7. Other operations can
        // never snap to a DEM point.
        switch (operation) {
        case 0:
        case 2:
        case 3:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11:
            break;
        case 1:
        case 4:
        case 7:
            exeDemInfo = true;
            break;
        default:
            ErrorLog.println("PickProcess::processPickPoint dem operation="
                + operation);
            break;
        }
        if (exeDemInfo) {
            Chk.wrt("PickProcess::processPickPoint dem resultPoint is null");
            // Every displayed DEM is searched within the same box of twice the radius; distance
            // uses the raw y and z.
            DEMData[] demDatas = appMediator.getDemDataDisplyed();
            if (demDatas != null) {
                Chk.wrt("PickProcess::processPickPoint demData.length = "
                    + demDatas.length);
                for (int demFileIndex = 0; demFileIndex < demDatas.length; demFileIndex++) {
                    DEMInfo demInfo = demDatas[demFileIndex]
                        .searchNearestPoint
                        (x0, y0, z0,
                        x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
                        x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0
                        );

                    if (demInfo != null) {
                        Chk.wrt("PickProcess::processPickPoint"
                            + " demInfo = " + demInfo);

                        double viewDistance = 0;
                        double deltaX = demInfo.x - x0;
                        double deltaY = demInfo.y - y0;
                        double deltaZ = demInfo.z - z0;
                        if (do3DPick) {
                            viewDistance = deltaX * deltaX + deltaY * deltaY
                                + deltaZ * deltaZ;
                        } else {
                            viewDistance = deltaX * deltaX + deltaY * deltaY;
                        }
                        if (viewDistance < resultDistance) {
                            resultDistance = viewDistance;
                            resultPoint = demInfo;
                        }
                    }
                }
            }
        }

        //----------------------------------------LODMediator0
        switch (AppOpt.getOptKeyType()) {
        // For one option key type a double-click also asks LODMediator0 for a point. For another,
        // the LOD pick is tried only when no other source produced a candidate, even a far one. A
        // third type forwards the plan position to IMGTMediator and adds no candidate.
        case 2:
            if (event.getClickCount() == 2) {
                LODMediator0 lodMediator = appMediator.getLodMediator0();
                if (lodMediator != null) {
                    Point3d point = lodMediator.processPick(x0, y0, z0, view3D);
                    if (point != null) {
                        double viewDistance = 0;
                        double deltaX = point.x - x0;
                        double deltaY = point.y - y0;
                        double deltaZ = point.z - z0;
                        if (do3DPick) {
                            viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                        } else {
                            viewDistance = deltaX * deltaX + deltaY * deltaY;
                        }
                        if (viewDistance < resultDistance) {
                            resultDistance = viewDistance;
                            resultPoint = point;
                        }
                    }
                }
            }
            break;
        case 7:
            if (resultPoint == null) {
                LODMediator0 lodMediator = appMediator.getLodMediator0();
                if (lodMediator != null) {
                    Point3d point = lodMediator.processPick(x0, y0, z0, view3D);
                    if (point != null) {
                        double viewDistance = 0;
                        double deltaX = point.x - x0;
                        double deltaY = point.y - y0;
                        double deltaZ = point.z - z0;
                        if (do3DPick) {
                            viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                        } else {
                            viewDistance = deltaX * deltaX + deltaY * deltaY;
                        }
                        if (viewDistance < resultDistance) {
                            resultDistance = viewDistance;
                            resultPoint = point;
                        }
                    }
                }
            }
            break;
        case 23:
            IMGTMediator.processPick(x0, y0);
            break;
        default:
            break;
        }

        //----------------------------------------チェック結果の点
        Point3d checkedPoint = appMediator.searchNearestPointChecked(x0, y0, z0, 
            x0 - pickRadius * 2.0, y0 - pickRadius * 2.0, z0 - pickRadius * 2.0,
            x0 + pickRadius * 2.0, y0 + pickRadius * 2.0, z0 + pickRadius * 2.0);
        // Points from check results are searched last, so they win only when strictly closer than
        // every data point already found.
        if (checkedPoint != null) {
            double viewDistance = 0;
            double deltaX = checkedPoint.x - x0;
            double deltaY = checkedPoint.y - y0;
            double deltaZ = checkedPoint.z - z0;
            if (do3DPick) {
                viewDistance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
            } else {
                viewDistance = deltaX * deltaX + deltaY * deltaY;
            }
            if (viewDistance < resultDistance) {
                resultDistance = viewDistance;
                resultPoint = checkedPoint;
            }
        }

        // basePoint is passed only to insertPoint by the insertion operations. Operation 11 uses
        // the separate base coordinates directly.
        Point3d basePoint = new Point3d(baseX, baseY, baseZ);

        SelectManager selectManager = appMediator.getSelectManager();
        switch (operation) {
        case 0: {
            boolean visPoint = true;
            // When no candidate exists, the raw pick coordinates become the result and visPoint
            // turns false.
            if (resultPoint == null) {
                // 近接点なし。
                resultPoint = new Point3d(x0, y0, z0);
                visPoint = false;
            } else {
                // The far-away test is repeated because DEM, LOD and check points may have changed
                // the result. The search box reaches twice the radius, so a candidate between one
                // and two radii is found but is replaced here by the raw pick unless it lies
                // inside a polygon.
                double distance = Math.sqrt(resultDistance);
                boolean inside = false;
                if (resultPoint != null && resultPoint instanceof PickInfo) {
                    inside = ((PickInfo) resultPoint).isInsidePolygon();
                }
                if (distance > pickRadius && !inside) {
                    resultPoint = new Point3d(x0, y0, z0);
                    visPoint = false;
                }
            }

            String pickedStr = null;
            if ((modifiers & MouseEvent.BUTTON1_MASK) != 0) {
                int clickCount = event.getClickCount();
                // Ctrl+left sets the mark point only while nothing is selected. With a selection,
                // a Ctrl+single-click falls through to highlightObject with ctrlOn true. The mark
                // point holds the result object itself, not a copy.
                if ((modifiers & MouseEvent.CTRL_MASK) != 0
                    && selectManager.getSelectedObject() == null) {
                    // マーク点の設定。
                    markPoint = resultPoint;
                    clearSection();
                    pickedStr = "マーク点座標: ";
                } else if (clickCount == 1) {
                    // シングルクリックでオブジェクトをハイライトする。
                    highlightObject(resultPoint, ctrlOn);
                    // The label depends on whether the program runs on a tablet; both variants go
                    // through Lang.select for the Japanese or English text.
                    if (RunEnvironment.isTablet()) {
                        pickedStr = Lang.select("選択点(タップ点)座標: ", "selected coord: ");
                    } else {
                        pickedStr = Lang.select(
                            "選択点(シングルクリック点)座標: ", "selected coord: ");
                    }
                    // A copy of the clicked coordinates is stored, so later changes to the result
                    // object do not move it, and getPoint3dSingleClicked hands out a further copy.
                    point3dSingleClicked = new Point3d(
                        resultPoint.x, resultPoint.y, resultPoint.z);
                    // The tablet toolbar, when it exists, is told that a single-clicked point is
                    // now available.
                    GeoToolBarTablet geoToolBarTablet = appMediator.getGeoToolBarTablet();
                    if (geoToolBarTablet != null) {
                        Chk.wrt("PickProcess::processPickPoint not null geoToolBarTablet");
                        geoToolBarTablet.setSingleClickedPointEnabled(true);
                    }
                } else if (clickCount == 2) {
                    // ダブルクリックで参照点を更新する。
                    Point3d addedPt = new Point3d(resultPoint.x, resultPoint.y, resultPoint.z);
                    // A double-click updates the reference coordinate. A result from 2D data,
                    // whose is3D is false, takes z from getElevation2D, so a 2D point (x, y, 0) is
                    // sent as (x, y, e), where e is that elevation.
                    if (resultPoint instanceof PickInfo) {
                        PickInfo pickInfo = (PickInfo) resultPoint;
                        if (!pickInfo.is3D()) {
                            addedPt.z = appMediator.getElevation2D();
                        }
                    }
                    appMediator.updateRefCoord(addedPt, 1, showMode);
                    pickedStr = Lang.select("参照点座標: ", "refered coord: ");
                }
            } else if ((modifiers & MouseEvent.BUTTON3_MASK) != 0) {
                // Right click: with a mark point, the section from the mark to the pick is
                // rebuilt; without one, the altitude difference is processed for the picked point.
                if (markPoint != null) {
                    // マーク点が設定されている場合は断面を求める。
                    updateSectionProcess(markPoint, resultPoint);
                } else {
                    appMediator.processAltitudeDifference(resultPoint);
                }
                pickedStr = Lang.select(
                    "ピック点座標: ", "picked coord: ");
            } 
            
            String message;
            // Coordinate text. Most option key types, and the default, label the y component X and
            // the x component Y. Two types print them unswapped. One prints y as latitude and x as
            // longitude, with the height to two decimals.
            switch (AppOpt.getOptKeyType()) {
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 44:
            case 45:
                message = pickedStr
                    + "X=" + Fmt.fmt(resultPoint.y)
                    + " Y=" + Fmt.fmt(resultPoint.x)
                    + " Z=" + Fmt.fmt(resultPoint.z)
                    + " ";
                // For coordinate system type 0 the plan position is converted by BL2XY.calcBL with
                // the current system number. Only after that call returns true are the static
                // radianB and radianL read to build the third mesh code, so the order of these
                // calls matters.
                if (Coordinate.getSystemType() == 0) {
                    int planeCoord = Coordinate.getSystemNumber();
                    if (BL2XY.calcBL(resultPoint.x, resultPoint.y, planeCoord)) {
                        message += "(３次メッシュコード=" + BLMesh.getThirdMeshCode(
                            Math.toDegrees(BL2XY.radianB), Math.toDegrees(BL2XY.radianL), true) 
                            + "(平面直角座標系=" + planeCoord + ")) ";
                    }
                }
                break;
            case 43:
                message = pickedStr
                    + "緯度=" + BLBase.getFormatStringB(resultPoint.y)
                    + " 経度=" + BLBase.getFormatStringL(resultPoint.x)
                    + " 高さ=" + Fmt.fmt(resultPoint.z, 2)
                    + " ";
                break;
            case 61:
            case 63:
                message = pickedStr
                    + "X=" + Fmt.fmt(resultPoint.x)
                    + " Y=" + Fmt.fmt(resultPoint.y)
                    + " Z=" + Fmt.fmt(resultPoint.z)
                    + " ";
                break;
            default:
                message = pickedStr
                    + "X=" + Fmt.fmt(resultPoint.y)
                    + " Y=" + Fmt.fmt(resultPoint.x)
                    + " Z=" + Fmt.fmt(resultPoint.z)
                    + " ";
                break;
            }
            
            // Each PickInfo appends its own details for the coordinates. Plain Point3d results,
            // such as raw pick coordinates or LOD and check points, add nothing.
            if (resultPoint instanceof PickInfo) {
                PickInfo pickInfo = (PickInfo) resultPoint;
                message += pickInfo.getMessage(
                    resultPoint.x, resultPoint.y, resultPoint.z);
            }

            if ((modifiers & MouseEvent.BUTTON1_MASK) != 0) {
                // A left single click at a position different from the mark point appends the 3D
                // distance and the direction from the mark; the reference test also skips the mark
                // object itself. Mark (0,0,0) and result (3,4,0) give a distance of 5 printed with
                // X=4 Y=3, swapped like the coordinates.
                if (event.getClickCount() == 1 && markPoint != null && markPoint != resultPoint
                    && (markPoint.x != resultPoint.x
                        || markPoint.y != resultPoint.y
                        || markPoint.z != resultPoint.z)) {
                    // マーク点からの距離と方向角。
                    double deltaX = resultPoint.x - markPoint.x;
                    double deltaY = resultPoint.y - markPoint.y;
                    double deltaZ = resultPoint.z - markPoint.z;
                    double dstMark = Math.sqrt(
                        deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                    message += " マーク点からの距離="
                        + Fmt.fmt(dstMark) + "(X=" + Fmt.fmt(deltaY)
                        + " Y=" + Fmt.fmt(deltaX) + " Z=" + Fmt.fmt(deltaZ)
                        + ")";
                    double dstxy = Geom2d.getAngle(
                        resultPoint.x - markPoint.x, 
                        resultPoint.y - markPoint.y);
                    // Subtracting Geom2d.getAngle's result from π/2 counts the angle from north,
                    // so an angle of π/2 becomes 0 degrees. The seconds are cut to an integer.
                    Degree dstDegree = new Degree();
                    // 北を0とする。
                    dstDegree.setRadian(Math.PI / 2.0 - dstxy);
                    message += " 方向角=" + dstDegree.getDegree() + "度" + dstDegree.getMinute() 
                        + "分" + (int) dstDegree.getSecond() + "秒";
                }
            } else if ((modifiers & MouseEvent.BUTTON3_MASK) != 0 && markPoint != null) {
                // A right click with a mark point reports the horizontal distance and the height
                // difference. A positive horizontal distance adds slope and direction: dx=3, dy=4,
                // dz=5 gives horizontal 5 and slope atan2(5, 5), printed as 45.000 degrees. A
                // vertical pair, at distance 0, skips slope and direction.
                double deltaX = resultPoint.x - markPoint.x;
                double deltaY = resultPoint.y - markPoint.y;
                double deltaZ = resultPoint.z - markPoint.z;
                // 水平距離。
                double dstMark = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                message += " マーク点からの水平距離=" + Fmt.fmt(dstMark)
                    + "(X=" + Fmt.fmt(deltaY)
                    + " Y=" + Fmt.fmt(deltaX) + ")";
                message += " 標高差=" + Fmt.fmtZ(deltaZ);
                if (dstMark > 0) {
                    message += " 傾斜角=" + Fmt.fmt(Math.atan2(deltaZ, dstMark) * 180.0 / Math.PI, 3) + "度";
                    double dstxy = Geom2d.getAngle(
                        resultPoint.x - markPoint.x, 
                        resultPoint.y - markPoint.y);
                    Degree dstDegree = new Degree();
                    dstDegree.setRadian(Math.PI / 2.0 - dstxy);
                    message += " 方向角=" + dstDegree.getDegree() + "度" + dstDegree.getMinute()
                        + "分" + (int) dstDegree.getSecond() + "秒";
                    // The TIN distance is the summed 3D length of the polylines received by
                    // addPolyline, and it is added only when sectionList is not empty.
                    if (sectionList.size() > 0) {
                        message += " TIN上での距離=" + Fmt.fmt(getSectionLength());
                    }
                }
            }
            
            if (resultPoint != null) {
                // The last pick is kept as a clone, so later changes to the result object do not
                // reach it; only plain picks set this field.
                point3dLastPick = (Point3d) resultPoint.clone();
            } else {
                point3dLastPick = null;
            }

            // The same text goes to the report log and to the status bar.
            landReport.report(Reportable.REPORT, message);
            landStatusBar.message(message);
            
            // A plain 2D pick that found nothing also runs the failed-pick handling: a left single
            // click clears the selection, and a Ctrl+left click clears the mark point set just
            // above. The selection is read first, so the 2D view is redrawn only if something had
            // been selected.
            if (!visPoint && !view3D && operation == 0) {
                // ピック失敗
                Object selectedObject = selectManager.getSelectedObject();
                processPickFailed(event);
                if (selectedObject != null) {
                    appMediator.draw2D();
                }
            }
            return;
        }
        // Operations 1 to 3 move vertex index. None of them applies the pickRadius test, so any
        // candidate from the boxes is used, and tightRect and exactRect tell SelectManager how
        // well it matched. Operation 1 snaps fully and does nothing without a candidate.
        case 1: 
            if (resultPoint != null) {
                selectManager.movePoint(index, resultPoint, operation, tightRect, exactRect, event);
            }
            return;
        // Operation 2 keeps the snapped plan position but writes z0 into the found object, and
        // only while tightRect holds; otherwise the raw pick point is passed.
        case 2: 
            if (resultPoint != null && tightRect) {
                resultPoint.z = z0;
                selectManager.movePoint(index, resultPoint, operation, tightRect, exactRect, event);
            } else {
                selectManager.movePoint(index, new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            }
            return;
        // Operation 3 keeps the snapped height but writes the pick's x and y into the found
        // object, under the same tightRect condition; otherwise the raw pick point is passed.
        case 3:
            if (resultPoint != null && tightRect) {
                resultPoint.x = x0;
                resultPoint.y = y0;
                selectManager.movePoint(index, resultPoint, operation, tightRect, exactRect, event);
            } else {
                selectManager.movePoint(index, new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            }
            return;
        // Operations 4 to 6 insert after vertex index, with the same snapping rules as operations
        // 1 to 3; basePoint is passed along for SelectManager.
        case 4:
            if (resultPoint != null) {
                selectManager.insertPoint(index + 1, basePoint,
                    resultPoint, operation, tightRect, exactRect, event);
            }
            return;
        case 5:
            if (resultPoint != null && tightRect) {
                resultPoint.z = z0;
                selectManager.insertPoint(index + 1, basePoint,
                    resultPoint, operation, tightRect, exactRect, event);
            } else {
                selectManager.insertPoint(index + 1, basePoint,
                    new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            }
            return;
        case 6:
            if (resultPoint != null && tightRect) {
                resultPoint.x = x0;
                resultPoint.y = y0;
                selectManager.insertPoint(index + 1, basePoint,
                    resultPoint, operation, tightRect, exactRect, event);
            } else {
                selectManager.insertPoint(index + 1, basePoint,
                    new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            }
            return;
        // Operations 7 to 9 append at an end of the line. Index 0 inserts before the first vertex,
        // any other index inserts after that vertex, and the snapping rules are those of
        // operations 1 to 3.
        case 7:
            if (resultPoint != null) {
                if (index == 0) {
                    // 始点の前に追加する。
                    selectManager.insertPoint(index, basePoint, resultPoint, operation, tightRect, exactRect, event);
                } else {
                    selectManager.insertPoint(index + 1, basePoint, resultPoint, operation, tightRect, exactRect, event);
                }
            }
            return;
        case 8:
            if (resultPoint != null && tightRect) {
                resultPoint.z = z0;
                if (index == 0) {
                    selectManager.insertPoint(index, basePoint, resultPoint, operation, tightRect, exactRect, event);
                } else {
                    selectManager.insertPoint(index + 1, basePoint, resultPoint, operation, tightRect, exactRect, event);
                }
            } else if (index == 0) {
                selectManager.insertPoint(index, basePoint, new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            } else {
                selectManager.insertPoint(index + 1, basePoint, new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            }
            return;
        case 9:
            if (resultPoint != null && tightRect) {
                resultPoint.x = x0;
                resultPoint.y = y0;
                if (index == 0) {
                    selectManager.insertPoint(index, basePoint, resultPoint, operation, tightRect, exactRect, event);
                } else {
                    selectManager.insertPoint(index + 1, basePoint, resultPoint, operation, tightRect, exactRect, event);
                }
            } else if (index == 0) {
                selectManager.insertPoint(index, basePoint, new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            } else {
                selectManager.insertPoint(index + 1, basePoint, new Point3d(x0, y0, z0), operation, tightRect, exactRect, event);
            }
            return;
        // Operation 10 extends the selected polyline. Only an end vertex of a polyline with at
        // least two points qualifies. The pick is dropped onto the line through that end and its
        // neighbour by Geom3d.getFootLine, and the foot is inserted before the first or after the
        // last vertex. The snapped candidate is not used here.
        case 10: {
            // 選択ポリラインの端点を延長方向に追加する。
            Polyline3d selectedPolyline = selectManager.getSelectedPolyline();
            if (selectedPolyline != null && (index == 0 || index == selectedPolyline.size() - 1)) {
                int polyN = selectedPolyline.size();
                if (polyN >= 2) {
                    double[] xpoints = selectedPolyline.getX();
                    double[] ypoints = selectedPolyline.getY();
                    double[] zpoints = selectedPolyline.getZ();
                    double endX;
                    double endY;
                    double endZ;
                    double nextX;
                    double nextY;
                    double nextZ;
                    // For index 0 the line runs through vertex 0 and vertex 1. For the last index
                    // it runs through the last vertex and the one before it.
                    if (index == 0) {
                        endX = xpoints[0];
                        endY = ypoints[0];
                        endZ = zpoints[0];
                        nextX = xpoints[1];
                        nextY = ypoints[1];
                        nextZ = zpoints[1];
                    } else {
                        endX = xpoints[polyN - 1];
                        endY = ypoints[polyN - 1];
                        endZ = zpoints[polyN - 1];
                        nextX = xpoints[polyN - 2];
                        nextY = ypoints[polyN - 2];
                        nextZ = zpoints[polyN - 2];
                    }
                    if (Geom3d.getFootLine(x0, y0, z0, nextX, nextY, nextZ, endX, endY, endZ)) {
                        // The foot point is read from Geom3d's static intersection fields, which
                        // hold it only right after getFootLine has returned true.
                        Point3d footPoint = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY,
                            Geom3d.intersectionZ);
                        if (index == 0) {
                            selectManager.insertPoint(index, basePoint, footPoint, operation, tightRect, exactRect, event);
                        } else {
                            selectManager.insertPoint(index + 1, basePoint, footPoint, operation, tightRect, exactRect, event);
                        }
                    } else {
                        Chk.wrt("PickProcess::processPickPoint OPERATION_APPEND_POINT_EXTEND fail getFootLine");
                    }
                } else {
                    Chk.wrt("PickProcess::processPickPoint polyN=" + polyN);
                }
            } else {
                Chk.wrt("PickProcess::processPickPoint OPERATION_APPEND_POINT_EXTEND pointIndex=" + index);
            }
            return;
        }
        // Operation 11 passes the base point and the found point to both the DM and the DXF
        // contour routines, and does nothing when there is no candidate.
        case 11:
            // 等高線の標高を設定する。
            if (resultPoint != null) {
                DMContourCheckAction.setContourElevation0(baseX, baseY, baseZ,
                    resultPoint.x, resultPoint.y, resultPoint.z, appMediator);
                DXFContourTo3DProcess.process0(baseX, baseY, baseZ,
                    resultPoint.x, resultPoint.y, resultPoint.z, appMediator);
            }
            return;
        default:
            ErrorLog.println("PickProcess::pickPoint operation="
                + operation);
            return;
        }
    }

    /**
     * 参照点を表す十字マークと参照立方体マークを表示する。
     * @param pickedPoint 参照点。
     * @param rect3d 十字線の範囲。
     */
    public void highlightOrigin(Point3d pickedPoint, Rect3d rect3d) {
        // Without a TrunkScene neither the cross nor any cube is touched.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene == null) {
            return;
        }
        // The first call builds the cross: one two-vertex strip for north and five two-vertex
        // strips for the rest (two along Z, then south, west and east), which is why the arrays
        // hold 6 and 30 doubles. Later calls only rewrite these coordinates.
        if (shape3dOrigin5 == null) {
            Appearance firstApperance = new Appearance();
            Appearance othersApperance = new Appearance();
            // 北のみ色を変えておく。
            Color3f firstColor = (Color3f) COLOR_NORTH.clone();
            // The coloring attributes receive clones of the static colours, never the shared
            // constants themselves.
            Color3f otherColor = (Color3f) COLOR_OTHER.clone();
            ColoringAttributes firstColoringAttributes = new ColoringAttributes();
            ColoringAttributes otherColoringAttributes = new ColoringAttributes();
            firstColoringAttributes.setColor(firstColor);
            otherColoringAttributes.setColor(otherColor);
            firstApperance.setColoringAttributes(firstColoringAttributes);
            othersApperance.setColoringAttributes(otherColoringAttributes);
    
            // 全ての十字線に適用。
            LineAttributes originLineAttributes = new LineAttributes();
            // Both appearances share one LineAttributes object, so every arm of the cross is
            // dash-dot; only the colour tells north apart.
            originLineAttributes.setLinePattern(LineAttributes.PATTERN_DASH_DOT);
            firstApperance.setLineAttributes(originLineAttributes);
            othersApperance.setLineAttributes(originLineAttributes);
    
            int[] vertexCounts = new int[1];
            int[] vertexCounts2 = new int[5];
            vertexCounts[0] = 2;
            vertexCounts2[0] = 2;
            vertexCounts2[1] = 2;
            vertexCounts2[2] = 2;
            vertexCounts2[3] = 2;
            vertexCounts2[4] = 2;
            linesOrigin1 = new LineStripArray(2, LineStripArray.COORDINATES, vertexCounts);
            linesOrigin5 = new LineStripArray(10, LineStripArray.COORDINATES, vertexCounts2);
    
            double[] coord1 = new double[6];
            double[] coord5 = new double[30];
            setParallelSegments(pickedPoint, rect3d, coord1, coord5);
            linesOrigin1.setCoordinates(0, coord1);
            linesOrigin5.setCoordinates(0, coord5);

            // マークが動くように座標の書き換えを許可する。
            linesOrigin1.setCapability(8);
            linesOrigin1.setCapability(20);
            linesOrigin1.setCapability(0);
            linesOrigin1.setCapability(1);
            linesOrigin1.setCapability(17);
            linesOrigin5.setCapability(8);
            linesOrigin5.setCapability(20);
            linesOrigin5.setCapability(0);
            linesOrigin5.setCapability(1);
            linesOrigin5.setCapability(17);

            shape3dOrigin1 = new Shape3D(linesOrigin1, firstApperance);
            shape3dOrigin1.setCapability(13);
            shape3dOrigin1.setCapability(15);
            shape3dOrigin1.setCapability(19);
            shape3dOrigin1.setCapability(3);
            shape3dOrigin1.setCapability(12);
            // ピックされない。
            shape3dOrigin1.setPickable(false);
            
            shape3dOrigin5 = new Shape3D(linesOrigin5, othersApperance);
            shape3dOrigin5.setCapability(13);
            shape3dOrigin5.setCapability(15);
            shape3dOrigin5.setCapability(19);
            shape3dOrigin5.setCapability(3);
            shape3dOrigin5.setCapability(12);
            // ピックされない。
            shape3dOrigin5.setPickable(false);
            
            // Both shapes sit under one Switch, so switchRefPointCross hides or shows the whole
            // cross at once. The Switch is wrapped in a BranchGroup and handed to addTmpGroup.
            switchOrigin = new Switch();
            switchOrigin.setCapability(18);
            switchOrigin.setCapability(17);
            switchOrigin.addChild(shape3dOrigin1);
            switchOrigin.addChild(shape3dOrigin5);

            switchOrigin.setWhichChild(Switch.CHILD_ALL);
            BranchGroup branchGroup = new BranchGroup();
            branchGroup.addChild(switchOrigin);
            trunkScene.addTmpGroup(branchGroup);
        } else {
            // 再利用して座標のみ更新する。
            double[] coord1 = new double[6];
            // New arrays are filled with the same layout as on creation and written over the
            // existing vertices from index 0.
            double[] coord5 = new double[30];
            setParallelSegments(pickedPoint, rect3d, coord1, coord5);
            linesOrigin1.setCoordinates(0, coord1);
            linesOrigin5.setCoordinates(0, coord5);
        }
        
        // Cubes follow every reference-point update, but only the ones marked visible are built or
        // moved.
        updateReferCube0(pickedPoint);
    }

    /**
     * 参照点十字の線分座標を設定する。
     * coord1は北方向の線分、coord5はZ方向、南方向、東西方向の線分。
     * 座標はオフセットベクトルを引いた相対座標になる。
     */ 
    private void setParallelSegments(Point3d pickedPoint, Rect3d rect3d, double[] coord1, double[] coord5) {
        // Without an offset vector the method returns before writing, leaving the arrays as the
        // caller allocated them.
        Vector3d offset = appMediator.getOffsetVector();
        if (offset == null) {
            return;
        }

        // Gap left around the reference point: 1 m for one option key type and 0.01 m otherwise.
        double referOffset;
        switch (AppOpt.getOptKeyType()) {
        case 43:
            referOffset = REF_OFFSET_SEA;
            break;
        default:
            referOffset = REF_OFFSET_LAND;
            break;
        }

        // Whether the scene can rotate decides whether the vertical arm gets real length.
        boolean canRotate = appMediator.getTrunkScene().isCanRotate();

        int vertexIndex = 0;
        int segmentIndex = 0;
        if (canRotate) {
            // Z方向の下側
            coord5[vertexIndex++] = pickedPoint.x;
            coord5[vertexIndex++] = pickedPoint.y;
            // Each arm starts referOffset away from the point and ends at the rect3d edge, or at
            // twice referOffset when the edge is closer. z=10, referOffset 0.01 and minZ=5 give a
            // lower arm from 9.99 down to 5; minZ=9.995 gives 9.99 down to 9.98.
            coord5[vertexIndex++] = rect3d.minZ < pickedPoint.z - referOffset * 2
                ? rect3d.minZ : pickedPoint.z - referOffset * 2;
            
            coord5[vertexIndex++] = pickedPoint.x;
            coord5[vertexIndex++] = pickedPoint.y;
            coord5[vertexIndex++] = pickedPoint.z - referOffset;

            // Z方向の上側
            coord5[vertexIndex++] = pickedPoint.x;
            coord5[vertexIndex++] = pickedPoint.y;
            coord5[vertexIndex++] = pickedPoint.z + referOffset;

            coord5[vertexIndex++] = pickedPoint.x;
            coord5[vertexIndex++] = pickedPoint.y;
            coord5[vertexIndex++] = rect3d.maxZ > pickedPoint.z + referOffset * 2
                ? rect3d.maxZ : pickedPoint.z + referOffset * 2;
        } else {
            // 回転できない場合はZ方向の線分を点に縮退させる。
            for (int repeat = 0; repeat < 4; repeat++) {
                // Four vertices on the point make both vertical strips zero length, while coord5
                // keeps its layout of five strips.
                coord5[vertexIndex++] = pickedPoint.x;
                coord5[vertexIndex++] = pickedPoint.y;
                coord5[vertexIndex++] = pickedPoint.z;
            }
        }
        
        // 南方向
        coord5[vertexIndex++] = pickedPoint.x;
        // The south arm follows the same rule along y, ending at rect3d.minY or at twice the
        // offset below the point.
        coord5[vertexIndex++] = rect3d.minY < pickedPoint.y - referOffset * 2
            ? rect3d.minY : pickedPoint.y - referOffset * 2;
        coord5[vertexIndex++] = pickedPoint.z;
        
        coord5[vertexIndex++] = pickedPoint.x;
        coord5[vertexIndex++] = pickedPoint.y - referOffset;
        coord5[vertexIndex++] = pickedPoint.z;

        // 北方向
        coord1[segmentIndex++] = pickedPoint.x;
        // The north arm is the only one written to coord1, so it alone gets the brighter north
        // colour.
        coord1[segmentIndex++] = pickedPoint.y + referOffset;
        coord1[segmentIndex++] = pickedPoint.z;

        coord1[segmentIndex++] = pickedPoint.x;
        coord1[segmentIndex++] = rect3d.maxY > pickedPoint.y + referOffset * 2
            ? rect3d.maxY : pickedPoint.y + referOffset * 2;
        coord1[segmentIndex++] = pickedPoint.z;

        // 西方向
        coord5[vertexIndex++] = rect3d.minX < pickedPoint.x - referOffset * 2
            ? rect3d.minX : pickedPoint.x - referOffset * 2;
        // The west and east arms follow the same rule along x, ending at rect3d.minX and
        // rect3d.maxX or at twice the offset.
        coord5[vertexIndex++] = pickedPoint.y;
        coord5[vertexIndex++] = pickedPoint.z;

        coord5[vertexIndex++] = pickedPoint.x - referOffset;
        coord5[vertexIndex++] = pickedPoint.y;
        coord5[vertexIndex++] = pickedPoint.z;

        // 東方向
        coord5[vertexIndex++] = pickedPoint.x + referOffset;
        coord5[vertexIndex++] = pickedPoint.y;
        coord5[vertexIndex++] = pickedPoint.z;

        coord5[vertexIndex++] = rect3d.maxX > pickedPoint.x + referOffset * 2
            ? rect3d.maxX : pickedPoint.x + referOffset * 2;
        coord5[vertexIndex++] = pickedPoint.y;
        coord5[vertexIndex++] = pickedPoint.z;
        
        // オフセットを引いて相対的にする。
        for (int componentIndex = 0; componentIndex < coord1.length; componentIndex += 3) {
            // Vertices are made relative to the scene offset, the same shift applied to the
            // section lines and the cube edges.
            coord1[componentIndex] -= offset.x;
            coord1[componentIndex + 1] -= offset.y;
            coord1[componentIndex + 2] -= offset.z;
        }
        for (int componentIndex = 0; componentIndex < coord5.length; componentIndex += 3) {
            coord5[componentIndex] -= offset.x;
            coord5[componentIndex + 1] -= offset.y;
            coord5[componentIndex + 2] -= offset.z;
        }
    }

    /**
     * マーク点と選択点の断面線の情報を削除する。
     */
    public void clearSection() {
        // Empties every section layer, the polyline list used by the message and draw2D, and the
        // TINSectionProcess state. The layer nodes stay in the scene and are reused for the next
        // section.
        if (shape3dSection != null) {
            for (int layerIndex = 0; layerIndex < shape3dSection.length;
                layerIndex++) {
                if (shape3dSection[layerIndex] != null) {
                    shape3dSection[layerIndex].removeAllGeometries();
                }
            }
        }
        sectionList.clear();
        if (tinSectionProcess != null) {
            tinSectionProcess.clearSection();
        }
    }

    /**
     * 断面線を表示し直す。
     */
    void updateSectionDraw(ArrayList sectionList) {
        // Clears all layers, including the default layer with the mark line, then draws the given
        // list on layer 0. The parameter hides the sectionList field, and the field is not
        // changed.
        if (shape3dSection != null) {
            for (int layerIndex = 0; layerIndex < shape3dSection.length;
                layerIndex++) {
                shape3dSection[layerIndex].removeAllGeometries();
            }
        } else {
            createShape3dSection();
        }
        int listCount = sectionList.size();
        for (int listIndex = 0; listIndex < listCount; listIndex++) {
            setSectionPolylineToShape3d(
                (Polyline3d) sectionList.get(listIndex), SECTION_LAYER_OBJECT_0);
        }
    }

    /**
     * マーク点と選択点の間の断面線を求めて表示する。
     */
    private void updateSectionProcess(Point3d point3d0, Point3d point3d1) {
        Chk.wrt("PickProcess::updateSectionProcess called");
        // A null endpoint is logged and the method returns before any geometry is removed.
        if (point3d0 == null) {
            Chk.wrt("PickProcess::updateSectionProcess null point3d0");
            return;
        }
        if (point3d1 == null) {
            Chk.wrt("PickProcess::updateSectionProcess null point3d1");
            return;
        }
        
        // Existing section geometry, including any drawn by TINSectionProcess, is removed before
        // the new line is built; on the very first call the layers are created instead.
        if (shape3dSection != null) {
            for (int layerIndex = 0; layerIndex < shape3dSection.length;
                layerIndex++) {
                if (shape3dSection[layerIndex] != null) {
                    shape3dSection[layerIndex].removeAllGeometries();
                }
            }
            if (tinSectionProcess != null) {
                tinSectionProcess.removeAllGeometries();
            }
        } else {
            createShape3dSection();
        }
        
        // The straight mark-to-pick segment is drawn on the default layer, whichever TIN source
        // then cuts the section.
        double[] xpoints = new double[2];
        double[] ypoints = new double[2];
        double[] zpoints = new double[2];
        xpoints[0] = point3d0.x;
        ypoints[0] = point3d0.y;
        zpoints[0] = point3d0.z;

        xpoints[1] = point3d1.x;
        ypoints[1] = point3d1.y;
        zpoints[1] = point3d1.z;
        Polyline3d polyline3d = new Polyline3d(2, xpoints, ypoints, zpoints);
        setSectionPolylineToShape3d(polyline3d, SECTION_LAYER_DEFAULT);
        
        // With two map TINs, or an LOD or GC5 source, a TINSectionProcess created on first need
        // draws the section. Otherwise each TIN tile cuts the plan segment and reports pieces
        // through addPolyline, and the outline and verticals follow.
        if ((appMediator.hasMapTin(1) && appMediator.hasMapTin(2))
            || appMediator.hasLodMediator1() || appMediator.hasGc5Mediator1()) {
            if (tinSectionProcess == null) {
                tinSectionProcess = new TINSectionProcess(shape3dSection,
                    appMediator);
            }
            tinSectionProcess.updateSectionProcess(point3d0, point3d1);
        } else {
            TriPointTile[] triPointTiles = appMediator.getTriPointTileEach();
            if (triPointTiles != null) {
                // sectionList is cleared before the tiles report, so afterwards it holds only this
                // section.
                sectionList.clear();
                for (int tinFileIndex = 0; tinFileIndex < triPointTiles.length;
                    tinFileIndex++) {
                    // 断面線はaddPolylineで受け取る。
                    triPointTiles[tinFileIndex].set3DPolylineDestination(this);
                    // processTo3DMulti calls back into addPolyline while it runs, and the
                    // destination is reset to null afterwards. Only x and y are passed, with z
                    // null, so the heights come from the tile.
                    triPointTiles[tinFileIndex].processTo3DMulti(
                        2, xpoints, ypoints, null);
                    triPointTiles[tinFileIndex].set3DPolylineDestination(null);
                }
            }
            showSectionVertical(point3d0, point3d1);
        }
    }

    /**
     * 断面線の近傍にある表示中のDEMの点を取得し、チェック結果として表示する。
     * @param point3d0 断面線の始点。
     * @param point3d1 断面線の終点。
     * @param rectSize 断面線からの距離。
     * @return 近傍の点。なければnull。
     */
    private Point3d[] getPointAlongSectionLine(Point3d point3d0, 
        Point3d point3d1, double rectSize) {
        Chk.wrt("PickProcess::getPointAlongSectionLine called");
        // Collects points from every displayed DEM within rectSize of the plan segment. They are
        // posted as numbered check results covering their bounding box, then returned. Returns
        // null when no DEM is displayed or no point lies near the line.
        DEMData[] demDatas = appMediator.getDemDataDisplyed();
        if (demDatas == null) {
            return null;
        }
        // 100000 is only the initial capacity; the list grows as needed.
        ArrayList arrayList = new ArrayList(100000);
        for (int demFileIndex = 0; demFileIndex < demDatas.length; demFileIndex++) {
            demDatas[demFileIndex].getInsidePoint3d(
                point3d0.x, point3d0.y, point3d1.x, point3d1.y, rectSize, arrayList);
        }
        Chk.wrt("PickProcess::getPointAlongSectionLine arrayList size = " + arrayList.size());
        if (arrayList.isEmpty()) {
            return null;
        }
        
        // toArray yields Object[], so the elements are copied into a Point3d array; this relies on
        // getInsidePoint3d adding only Point3d objects.
        Object[] objects = arrayList.toArray();
        Point3d[] points = new Point3d[objects.length];
        System.arraycopy(objects, 0, points, 0, objects.length);
        
        CheckInfo checkInfo = new CheckInfo(points.length);
        // Check numbers start at 1, and each entry uses the point for both of its positions.
        for (int pointIndex = 0; pointIndex < points.length; pointIndex++) {
            checkInfo.addInfo(pointIndex + 1, "断面取得の線分の近傍の点 （距離0.5m以内",
                points[pointIndex], points[pointIndex]);
        }
        Rect3d rect3d = new Rect3d();
        rect3d.expand(points);
        appMediator.setCheckInfoChecked1(checkInfo, rect3d, "横断");
        
        return points;
    }

    /**
     * shape3dSectionを生成する。一度だけ。
     */
    private void createShape3dSection() {
        // A second call is logged and ignored. Without a TrunkScene the array stays null, and
        // later callers come back here.
        if (shape3dSection != null) {
            ErrorLog.println("PickProcess::createShape3dSection already");
            return;
        }
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene == null) {
            return;
        }

        // Each layer gets its colour from COLOR_SECTION through Color3fCompensate and the
        // capability bits set below. Each is made unpickable, so section lines never become pick
        // candidates, and all four layers go into one BranchGroup.
        shape3dSection = new Shape3D[SECTION_LAYER_ARRAY_SIZE];
        BranchGroup branchGroup = new BranchGroup();
        for (int layerIndex = 0; layerIndex < shape3dSection.length;
            layerIndex++) {
            Appearance apperance = new Appearance();
            ColoringAttributes coloringAttributes = new ColoringAttributes();
            coloringAttributes.setColor(
                new Color3fCompensate(COLOR_SECTION[layerIndex]));
            apperance.setColoringAttributes(coloringAttributes);

            shape3dSection[layerIndex] = new Shape3D();
            shape3dSection[layerIndex].setAppearance(apperance);
            shape3dSection[layerIndex].setCapability(12);
            shape3dSection[layerIndex].setCapability(13);
            shape3dSection[layerIndex].setCapability(15);
            shape3dSection[layerIndex].setCapability(19);
            shape3dSection[layerIndex].setCapability(3);
            // ピックされない。
            shape3dSection[layerIndex].setPickable(false);
            
            branchGroup.addChild(shape3dSection[layerIndex]);
        }
        trunkScene.addTmpGroup(branchGroup);
    }

    /**
     * PolylineProcessableの実装。TINから得た断面線を追加して表示する。
     * @param polyline3d 断面線。
     * @param file 使わない。
     */
    @Override
    public void addPolyline(Polyline3d polyline3d, Object file) {
        // The polyline is kept for the TIN distance, 2D drawing and the cross-section panel, and
        // shown at once on layer 0; the file argument is not read.
        sectionList.add(polyline3d);
        setSectionPolylineToShape3d(polyline3d, SECTION_LAYER_OBJECT_0);
    }

    /**
     * 指定した階層のshape3dSectionにポリラインを追加する。
     * @param polyline3d Polyline3d
     * @param sectionLayer SECTION_LAYER_XXX
     */
    private void setSectionPolylineToShape3d(Polyline3d polyline3d, int sectionLayer) {
        // Does nothing before the layers exist. Polylines with fewer than two points are logged
        // and skipped, because a Java 3D line strip needs at least two vertices.
        if (shape3dSection == null) {
            return;
        }
        int pointCount = polyline3d.npoints;
        if (pointCount < 2) {
            Chk.wrt("PickProcess::setSectionPolylineToShape3d npoints="
                + pointCount);
            return;
        }
        double[] xpoints = polyline3d.xpoints;
        double[] ypoints = polyline3d.ypoints;
        double[] zpoints = polyline3d.zpoints;

        // One strip holds every point of the polyline, so a polyline of n points becomes a single
        // LineStripArray of n vertices and 3n doubles.
        int[] vertexCounts = new int[1]; 
        vertexCounts[0] = pointCount;
        LineStripArray lineStripArray = new LineStripArray(pointCount,
            LineStripArray.COORDINATES, vertexCounts);
        
        // オフセットを引いて座標を設定する。
        Vector3d offset = appMediator.getOffsetVector();
        // Coordinates are shifted by the scene offset, like the cross and the cube edges.
        double[] coord = new double[pointCount * 3];
        int componentIndex = 0;
        for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
            coord[componentIndex] = xpoints[pointIndex] - offset.x;
            componentIndex++;
            coord[componentIndex] = ypoints[pointIndex] - offset.y;
            componentIndex++;
            coord[componentIndex] = zpoints[pointIndex] - offset.z;
            componentIndex++;
        }
        lineStripArray.setCoordinates(0, coord);
        shape3dSection[sectionLayer].addGeometry(lineStripArray);
    }
    
    /**
     * Sum of getLength3D over sectionList; 0 when the list is empty.
     */
    private double getSectionLength() {
        double sectionLength = 0;
        int listCount = sectionList.size();
        for (int listIndex = 0; listIndex < listCount; listIndex++) {
            Polyline3d polyline3d = (Polyline3d) sectionList.get(listIndex);
            sectionLength += polyline3d.getLength3D();
        }
        return sectionLength;
    }
    
    /**
     * 断面線の外形と各点の垂線を表示し、横断面パネルに渡す。
     * @param point3d0 マーク点座標。
     * @param point3d1 ピック点座標。
     */
    private void showSectionVertical(Point3d point3d0, Point3d point3d1) {
        if (point3d0 == null) {
            return;
        }
        if (point3d1 == null) {
            return;
        }
        Point3d[] aroundPoints = null;
        // DEM points near the line are gathered only when the cross-section setting gives a
        // positive distance.
        double rectSize = CrossMediator.getSurroundPointVertical();
        if (rectSize > 0) {
            aroundPoints = getPointAlongSectionLine(point3d0, point3d1, rectSize);
        }
        
        int listCount = sectionList.size();
        // The Z range is taken over all section polylines, read through getRectangle into one
        // reused Rect3d.
        if (listCount > 0) {
            double minZ = Double.POSITIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            Rect3d rect3d = new Rect3d();
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                ((Polyline3d) sectionList.get(listIndex)).getRectangle(rect3d);
                if (rect3d.minZ < minZ) {
                    minZ = rect3d.minZ;
                }
                if (rect3d.maxZ > maxZ) {
                    maxZ = rect3d.maxZ;
                }
            }
            double deltaX = point3d1.x - point3d0.x;
            double deltaY = point3d1.y - point3d0.y;
            double sectorLength = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // A mark and pick at the same plan position stop here, after any nearby DEM points
            // have already been posted as check results.
            if (sectorLength == 0) {
                return;
            }
            // 断面線の外形線。
            double[] xpoints = new double[2];
            double[] ypoints = new double[2];
            double[] zpoints = new double[2];
            xpoints[0] = point3d0.x;
            ypoints[0] = point3d0.y;
            xpoints[1] = point3d1.x;
            ypoints[1] = point3d1.y;

            // Bottom and top outline lines along the mark-to-pick line at minZ and maxZ; section
            // heights from 12 to 30 give two lines at 12 and 30.
            zpoints[1] = zpoints[0] = minZ;
            Polyline3d polyline3d = new Polyline3d(2, xpoints, ypoints, zpoints);
            setSectionPolylineToShape3d(polyline3d, SECTION_LAYER_DEFAULT);

            zpoints[1] = zpoints[0] = maxZ;
            polyline3d = new Polyline3d(2, xpoints, ypoints, zpoints);
            setSectionPolylineToShape3d(polyline3d, SECTION_LAYER_DEFAULT);

            zpoints[0] = minZ;
            zpoints[1] = maxZ;
                
            // 断面線の各点に垂線を引く。
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                // Every section vertex then gets a vertical line from minZ to maxZ. The arrays are
                // reused, and a new Polyline3d is built for each vertex.
                Polyline3d plotArray = (Polyline3d) sectionList.get(listIndex);
                int polyNList = plotArray.npoints;
                double[] xlist = plotArray.xpoints;
                double[] ylist = plotArray.ypoints;
                for (int listNIndex = 0; listNIndex < polyNList; listNIndex++) {
                    xpoints[0] = xpoints[1] = xlist[listNIndex];
                    ypoints[0] = ypoints[1] = ylist[listNIndex];
                    polyline3d = new Polyline3d(2, xpoints, ypoints, zpoints);
                    setSectionPolylineToShape3d(polyline3d, SECTION_LAYER_DEFAULT);
                }
            }
            
            // With a cross-section panel open, it receives the mark and pick points, all section
            // polylines and any nearby DEM points.
            if (appMediator.hasCrossSectionPanel()) {
                Polyline3d[] plotArray = new Polyline3d[listCount];
                for (int listIndex = 0; listIndex < listCount; listIndex++) {
                    plotArray[listIndex] = (Polyline3d) sectionList.get(listIndex);
                }
                CrossMediator.setCrossSectionByMarkPoint(point3d0, point3d1, plotArray, aroundPoints);
            }
        } else {
            // With no TIN section, the DEM points alone are passed, without a hasCrossSectionPanel
            // test.
            if (aroundPoints != null) {
                CrossMediator.setCrossSectionByMarkPoint(point3d0, point3d1, null, aroundPoints);
            }
        }
    }

    /**
     * ピックされたオブジェクトを選択する。
     * SHPの点にRUNTIMEEXEC属性があれば、画像の表示またはコマンドの実行を行う。
     */
    private void highlightObject(Point3d resultPoint, boolean ctrlOn) {
        // Selects the source element behind the result by its concrete type. Plain Point3d
        // results, and results whose source is null, select nothing. Only DMInfo passes its
        // vector-mapped flag; every other type passes false.
        SelectManager selectManager = appMediator.getSelectManager();
        if (resultPoint instanceof DMInfo) {
            DMInfo dmPoint = (DMInfo) resultPoint;
            boolean isVectorMapped = dmPoint.isVectorMapped();
            Object source = dmPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint,
                    ctrlOn, isVectorMapped);
            }
        } else if (resultPoint instanceof SIMInfo) {
            SIMInfo simPoint = (SIMInfo) resultPoint;
            Object source = simPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof LF2Info) {
            LF2Info lf2Point = (LF2Info) resultPoint;
            Object source = lf2Point.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof NIFInfo) {
            NIFInfo nifPoint = (NIFInfo) resultPoint;
            Object source = nifPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof S57Info) {
            S57Info s57Point = (S57Info) resultPoint;
            Object source = s57Point.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof SHPInfo) {
            SHPInfo shpPoint = (SHPInfo) resultPoint;
            Object source = shpPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
                
                if (source instanceof SHPElem) {
                    SHPElem shpElem = (SHPElem) source;
                    // A SHP element whose RUNTIMEEXEC attribute has at least two space-separated
                    // words takes an extra step. The file is the point's temporary File if set,
                    // else the last word. If appMediator does not take it as an image, the user is
                    // asked to confirm, and the whole attribute text is run with Runtime.exec.
                    // Failures are only logged.
                    if (shpElem.hasFieldName("RUNTIMEEXEC")) {
                        String fieldValue = shpElem.getAttributeString("RUNTIMEEXEC");
                        if (fieldValue != null && fieldValue.length() > 0) {
                            ArrayList stringList = StringUtil.parseSpace(fieldValue);
                            int listCount = stringList.size();
                            if (listCount > 1) {
                                File filePath = null;
                                if (shpElem instanceof SHPPoint) {
                                    SHPPoint shpPoint2 = (SHPPoint) shpElem;
                                    Object object = shpPoint2.getTemporary();
                                    if (object != null && object instanceof File) {
                                        filePath = (File) object;
                                    }
                                }
                                if (filePath == null) {
                                    // 最後の引数をファイルとみなす。
                                    filePath = new File((String) stringList.get(listCount - 1));
                                }

                                // Evaluation short-circuits: when the image call returns true, no
                                // dialog is shown and nothing is run.
                                if (!appMediator.addImageToImageFileConfirmDrawPanel(filePath, shpPoint.x, shpPoint.y, shpPoint.z)
                                    && JOptionPane.showConfirmDialog(null,
                                        Lang.select("次のコマンドを実行しますか？\n", "Run the following command?\n") + fieldValue,
                                        "RUNTIMEEXEC", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                    Runtime runtime = Runtime.getRuntime();
                                    try {
                                        runtime.exec(fieldValue);
                                    } catch (SecurityException e) {
                                        ErrorLog.println(
                                            "PickProcess::highlightObject runtime.exec SecurityException ["
                                                + fieldValue + "]");
                                    } catch (IOException e) {
                                        ErrorLog.println(
                                            "PickProcess::highlightObject runtime.exec IOException ["
                                                + fieldValue + "]");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (resultPoint instanceof JPGISInfo) {
            JPGISInfo jpgisPoint = (JPGISInfo) resultPoint;
            Object source = jpgisPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof DXFInfo) {
            DXFInfo dxfPoint = (DXFInfo) resultPoint;
            Object source = dxfPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof POIInfo) {
            POIInfo poiPoint = (POIInfo) resultPoint;
            Object source = poiPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        } else if (resultPoint instanceof GIKInfo) {
            GIKInfo gikPoint = (GIKInfo) resultPoint;
            Object source = gikPoint.getSource();
            if (source != null) {
                selectManager.setSelectedObject(source, resultPoint, ctrlOn, false);
            }
        }
        // The steepest-slope display moves to the clicked plan position whether or not anything
        // was selected.
        if (appMediator.isShowMostSlope()) {
            TINCheckAction.showMostSlope(true, resultPoint.x, resultPoint.y, appMediator);
        }
    }

    /**
     * 表示中の参照立方体マークを更新する。
     */
    private void updateReferCube0(Point3d pickedPoint) {
        // Both the scene and the offset vector are needed; then each visible cube is built or
        // moved.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene == null) {
            return;
        }
        Vector3d offset = appMediator.getOffsetVector();
        if (offset == null) {
            return;
        }
        for (int cubeIndex = 0; cubeIndex < REFER_CUBE_COUNT; cubeIndex++) {
            if (visibleReferCube[cubeIndex]) {
                updateReferCube1(cubeIndex, pickedPoint, trunkScene, offset);
            }
        }
    }

    /**
     * 参照立方体マークを生成、または位置と文字を更新する。
     */
    private void updateReferCube1(int index, Point3d pickedPoint, TrunkScene trunkScene,
        Vector3d offset) {
        // Edge length in metres for the index, with lengthReferCube for the any-size cube. An
        // unknown index is logged and nothing is drawn.
        double cubeSize;
        switch (index) {
        case REFER_CUBE_1CM:
            cubeSize = 0.01;
            break;
        case REFER_CUBE_2CM:
            cubeSize = 0.02;
            break;
        case REFER_CUBE_5CM:
            cubeSize = 0.05;
            break;
        case REFER_CUBE_10CM:
            cubeSize = 0.1;
            break;
        case REFER_CUBE_20CM:
            cubeSize = 0.2;
            break;
        case REFER_CUBE_50CM:
            cubeSize = 0.5;
            break;
        case REFER_CUBE_1M:
            cubeSize = 1;
            break;
        case REFER_CUBE_2M:
            cubeSize = 2;
            break;
        case REFER_CUBE_5M:
            cubeSize = 5;
            break;
        case REFER_CUBE_10M:
            cubeSize = 10;
            break;
        case REFER_CUBE_20M:
            cubeSize = 20;
            break;
        case REFER_CUBE_50M:
            cubeSize = 50;
            break;
        case REFER_CUBE_100M:
            cubeSize = 100;
            break;
        case REFER_CUBE_200M:
            cubeSize = 200;
            break;
        case REFER_CUBE_500M:
            cubeSize = 500;
            break;
        case REFER_CUBE_1KM:
            cubeSize = 1000;
            break;
        case REFER_CUBE_2KM:
            cubeSize = 2000;
            break;
        case REFER_CUBE_5KM:
            cubeSize = 5000;
            break;
        case REFER_CUBE_10KM:
            cubeSize = 10000;
            break;
        case REFER_CUBE_ANY:
            cubeSize = lengthReferCube;
            break;
        default:
            ErrorLog.println("PickProcess::updateReferCube1 index="
                + index);
            return;
        }
        String str;
        // Label for the index. The any-size cube prints the double as Java formats it, so 3
        // becomes "3.0m".
        switch (index) {
        case REFER_CUBE_1CM:
            str = "1cm";
            break;
        case REFER_CUBE_2CM:
            str = "2cm";
            break;
        case REFER_CUBE_5CM:
            str = "5cm";
            break;
        case REFER_CUBE_10CM:
            str = "10cm";
            break;
        case REFER_CUBE_20CM:
            str = "20cm";
            break;
        case REFER_CUBE_50CM:
            str = "50cm";
            break;
        case REFER_CUBE_1M:
            str = "1m";
            break;
        case REFER_CUBE_2M:
            str = "2m";
            break;
        case REFER_CUBE_5M:
            str = "5m";
            break;
        case REFER_CUBE_10M:
            str = "10m";
            break;
        case REFER_CUBE_20M:
            str = "20m";
            break;
        case REFER_CUBE_50M:
            str = "50m";
            break;
        case REFER_CUBE_100M:
            str = "100m";
            break;
        case REFER_CUBE_200M:
            str = "200m";
            break;
        case REFER_CUBE_500M:
            str = "500m";
            break;
        case REFER_CUBE_1KM:
            str = "1km";
            break;
        case REFER_CUBE_2KM:
            str = "2km";
            break;
        case REFER_CUBE_5KM:
            str = "5km";
            break;
        case REFER_CUBE_10KM:
            str = "10km";
            break;
        case REFER_CUBE_ANY:
            str = Double.toString(lengthReferCube) + "m";
            break;
        default:
            ErrorLog.println("PickProcess::updateReferCube1 string index="
                + index);
            return;
        }

        // 文字の大きさ
        double scale = cubeSize / 10;

        // The text scale is a tenth of the edge, so a 5 m cube gets 0.5. The first display builds
        // six strips: two closed faces of five vertices and four edges of two, 18 vertices in all.
        // The label sits half an edge above the point, at the centre of the top face.
        if (shape3dReferCube[index] == null) {
            // 一度だけ生成する。
            Appearance apperance = new Appearance();
            Color3f color3f = new Color3fCompensate(Color.DARK_GRAY);
            ColoringAttributes coloringAttributes = new ColoringAttributes();
            coloringAttributes.setColor(color3f);
            apperance.setColoringAttributes(coloringAttributes);

            // マークのラインスタイルを実線に。
            LineAttributes lineAttributes = new LineAttributes();
            // The cube's edges are drawn solid, unlike the dash-dot cross.
            lineAttributes.setLinePattern(LineAttributes.PATTERN_SOLID);
            apperance.setLineAttributes(lineAttributes);

            // 上下の面が5点ずつ、縦の辺が2点ずつ。
            int[] vertexCounts = new int[6];
            vertexCounts[0] = 5;
            vertexCounts[1] = 5;
            vertexCounts[2] = 2;
            vertexCounts[3] = 2;
            vertexCounts[4] = 2;
            vertexCounts[5] = 2;

            int count = 0;
            for (int countIndex = 0; countIndex < vertexCounts.length; countIndex++) {
                count += vertexCounts[countIndex];
            }
            linesStringArrayReferCube[index] = new LineStripArray(count,
                LineStripArray.COORDINATES, vertexCounts);

            double[] coord = new double[count * 3];
            updateReferCube2(index, pickedPoint, cubeSize, offset, coord);
            linesStringArrayReferCube[index].setCoordinates(0, coord);

            // マークが動くように座標の書き換えを許可する。
            linesStringArrayReferCube[index].setCapability(8);
            linesStringArrayReferCube[index].setCapability(20);
            linesStringArrayReferCube[index].setCapability(0);
            linesStringArrayReferCube[index].setCapability(1);
            linesStringArrayReferCube[index].setCapability(17);

            shape3dReferCube[index] = new Shape3D(
                linesStringArrayReferCube[index], apperance);
            shape3dReferCube[index].setCapability(13);
            shape3dReferCube[index].setCapability(15);
            shape3dReferCube[index].setCapability(19);
            shape3dReferCube[index].setCapability(3);
            shape3dReferCube[index].setCapability(12);
            // ピックされない。
            shape3dReferCube[index].setPickable(false);

            // 文字は立方体の中心から半分上げる。
            TransformGroup transformGroup = NodeUtil.createBillboardText(str, 
                    pickedPoint.x, pickedPoint.y, pickedPoint.z + cubeSize / 2, 
                    0, scale, color3f, false, offset);

            // The Switch holds the billboard text first and the edges second, so switchReferCube
            // hides both together; NodeUtil later finds the text again through this Switch.
            switchReferCube[index] = new Switch();
            switchReferCube[index].setCapability(18);
            switchReferCube[index].setCapability(17);
            switchReferCube[index].setCapability(12);

            switchReferCube[index].addChild(transformGroup);
            switchReferCube[index].addChild(shape3dReferCube[index]);

            switchReferCube[index].setWhichChild(Switch.CHILD_ALL);

            BranchGroup branchGroup = new BranchGroup();
            branchGroup.addChild(switchReferCube[index]);
            trunkScene.addTmpGroup(branchGroup);
        } else {
            // When reused, the label text and its position change, and 6×3×3 = 54 doubles match
            // the 18 vertices allocated on creation.
            NodeUtil.changeTextString(switchReferCube[index], str);
            NodeUtil.changeTextTransform(switchReferCube[index], 
                pickedPoint.x, pickedPoint.y, pickedPoint.z + cubeSize / 2, 
                0, scale, offset);
            
            // 再利用して座標を更新する。
            double[] coord = new double[6 * 3 * 3];
            updateReferCube2(index, pickedPoint, cubeSize, offset, coord);
            linesStringArrayReferCube[index].setCoordinates(0, coord);
        }
    }

    /**
     * 参照立方体の辺の座標を設定する。座標はオフセットを引いた相対座標になる。
     */
    private void updateReferCube2(int index, Point3d pickedPoint, double cubeSize,
        Vector3d offset, double[] coords) {
        // Axis-aligned cube centred on the point: size 2 at (10,20,30) spans x from 9 to 11, y
        // from 19 to 21 and z from 29 to 31.
        double halfSize = cubeSize / 2;

        double posXMinus = pickedPoint.x - halfSize;
        double posYMinus = pickedPoint.y - halfSize;
        double posZMinus = pickedPoint.z - halfSize;

        double posXPlus = pickedPoint.x + halfSize;
        double posYPlus = pickedPoint.y + halfSize;
        double posZPlus = pickedPoint.z + halfSize;

        int coordIndex = 0;
        
        // 下面
        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZMinus;

        // The fifth vertex repeats the first corner, closing the bottom square.
        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZMinus;
        
        // 上面
        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZPlus;

        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZPlus;

        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZPlus;

        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZPlus;

        // The fifth vertex repeats the first corner, closing the top square.
        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZPlus;
        
        // 縦の辺
        coords[coordIndex++] = posXMinus;
        // Four two-vertex strips join each bottom corner to the corner directly above it.
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZPlus;
        
        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYMinus;
        coords[coordIndex++] = posZPlus;
        
        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXPlus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZPlus;
        
        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZMinus;

        coords[coordIndex++] = posXMinus;
        coords[coordIndex++] = posYPlus;
        coords[coordIndex++] = posZPlus;

        // オフセットを引いて相対的にする。
        for (int componentIndex = 0; componentIndex < coords.length; componentIndex += 3) {
            // Every vertex is made relative to the scene offset, like the cross.
            coords[componentIndex] -= offset.x;
            coords[componentIndex + 1] -= offset.y;
            coords[componentIndex + 2] -= offset.z;
        }
    }

    /**
     * マーク点を解除し、断面線を消す。
     */
    void clearMarkPoint() {
        // The section is cleared only when a mark point existed.
        if (markPoint != null) {
            markPoint = null;
            clearSection();
        }
    }

    /**
     * 2D表示処理。断面線など。
     */
    public void draw2D(Rect2d rect2d, double[][] pVPMatrix, Graphics2D g2d) {
        // TIN section polylines are drawn red in plan through the view matrix. TINSectionProcess
        // then draws its own section.
        if (sectionList != null && !sectionList.isEmpty()) {
            g2d.setColor(Color.RED);
            
            int listCount = sectionList.size();
            
            for (int listIndex = 0; listIndex < listCount; listIndex++) {
                Polyline3d plotArray = (Polyline3d) sectionList.get(listIndex);
                int pointCount = plotArray.size();
                double[] xpoints = plotArray.getX();
                double[] ypoints = plotArray.getY();
                DrawUtil.drawPolyline(pointCount, xpoints, ypoints, pVPMatrix, g2d);
            }
        }
        if (tinSectionProcess != null) {
            tinSectionProcess.draw2D(rect2d, pVPMatrix, g2d);
        }
    }
    
    /**
     * タブレットの場合、シングルタップ点に×印を描く。
     * @param pVPMatrix
     * @param g2d
     */
    public void drawSingleTap2D(double[][] pVPMatrix, Graphics2D g2d) {
        // Draws only on tablets and only after a single tap: a light grey × of half-width
        // TAP_MARK_SIZE in pick coordinates, projected by pVPMatrix. A tap at (100,200) gives
        // diagonals from (90,190) to (110,210) and from (90,210) to (110,190).
        if (!RunEnvironment.isTablet()) {
            return;
        }
        
        if (point2dSingleTap == null) {
            return;
        }
        
        g2d.setColor(Color.LIGHT_GRAY);
        
        DrawUtil.drawLine(
            point2dSingleTap.x - TAP_MARK_SIZE, 
            point2dSingleTap.y - TAP_MARK_SIZE, 
            point2dSingleTap.x + TAP_MARK_SIZE, 
            point2dSingleTap.y + TAP_MARK_SIZE, 
            pVPMatrix, g2d);

        DrawUtil.drawLine(
            point2dSingleTap.x - TAP_MARK_SIZE, 
            point2dSingleTap.y + TAP_MARK_SIZE, 
            point2dSingleTap.x + TAP_MARK_SIZE, 
            point2dSingleTap.y - TAP_MARK_SIZE, 
            pVPMatrix, g2d);
    }
    
    /**
     * Returns the stored Point2d itself, which processPickPoint overwrites on later taps.
     */
    public Point2d getPoint2dSingleTap() {
        return point2dSingleTap;
    }
    /**
     * The clone stored by the last plain pick; null until the first one.
     */
    Point3d getPoint3dLastPick() {
        return point3dLastPick;
    }
    /**
     * A copy, so callers cannot change the stored point; null before any single click.
     */
    Point3d getPoint3dSingleClicked() {
        if (point3dSingleClicked != null) {
            return (Point3d) point3dSingleClicked.clone();
        } else {
            return null;
        }
    }
}
