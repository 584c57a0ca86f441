/*
 * Turns mouse and key input on a Java 3D canvas into data-coordinate points and passes them to
 * optional sinks. initialize registers one OR of press, release, move and key-press wakeups.
 * processStimulus sends every woken AWT event to processEvent and then re-arms that same
 * condition. A move shows the picked point on the status sink, and a press records its pixel (plus
 * the picked start point for Ctrl+left). The matching release then reports either a click or a
 * drag edit. All three rely on pickWorld, which takes the nearer of the map and TIN hits and
 * otherwise falls back to a horizontal plane through the scene's reference point.
 */
package ixdefen.j3d.node;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.KeyEventable;
import ixdefen.util.PickReportable;
import ixdefen.util.Statusable;

import org.jogamp.java3d.Behavior;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.CapabilityNotSetException;
import org.jogamp.java3d.PickInfo;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.WakeupCondition;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnAWTEvent;
import org.jogamp.java3d.WakeupOr;
import org.jogamp.java3d.utils.pickfast.PickCanvas;
import org.jogamp.vecmath.Point3d;

/**
 * <p>タイトル: InfoBehavior</p>
 * <pre>
 * 3D表示のマウスとキーの操作を受け取るビヘイビアです。
 * ・マウス移動：ピックした点の座標をステータスバーに表示します。
 * ・クリック：ピックした点をピック処理に渡します（操作 0）。
 * ・Ctrl+左ドラッグ：押した点と離した点を、操作モードに応じた操作でピック処理に渡します。
 * ・キー押下：キー処理に渡します。
 * </pre>
 */
public class InfoBehavior extends Behavior {

    /**
     * 操作の名称（操作番号 0～11）
     * 1,4,7,10 は3次元、2,5,8,11 は水平方向、3,6,9 は鉛直方向の操作です。
     */
    private static final String[] OPERATION_NAME = {
        "選択",
        "点移動", "点移動(水平)", "点移動(鉛直)",
        "点追加", "点追加(水平)", "点追加(鉛直)",
        "延長", "延長(水平)", "延長(鉛直)",
        "標高値設定", "標高値設定(水平)",
    };

    /**
     * 操作モード（0:点移動・追加 1:水平方向移動 2:鉛直方向移動 3:延長 4:等高線の標高値設定）
     * ごとのドラッグ操作の番号
     */
    private static final int[] DRAG_OPERATION = {1, 2, 3, 7, 10};

    /**

    /**
     * 座標変換を持つシーン
     */
    private TrunkScene trunkScene;

    /**
     * TIN の面のピック用
     */
    private PickCanvas pickCanvasTin;

    /**
     * 地図の図形のピック用
     */
    private PickCanvas pickCanvasMap;

    /**
     * 3D表示のキャンバス
     */
    private Canvas3D canvas3d;

    /**
     * 待ち条件
     */
    private WakeupCondition wakeupCondition;

    /**
     * ピック結果の送り先
     */
    private PickReportable reportable;

    /**
     * 座標の表示先
     */
    private Statusable statusable;

    /**
     * キー入力の送り先
     */
    private KeyEventable keyEventable;

    /**
     * 操作モード
     */
    private int operationMode = 0;

    /**
     * マウスを押した位置と、その位置でピックした点
     */
    private int pressX;
    private int pressY;
    /**
     * pressPoint stays null unless the last press was Ctrl+left and hit something, and it is
     * cleared after every release that reaches the reportable check.
     */
    private Point3d pressPoint;

    /**
     * コンストラクタです。
     * @param canvas3d 3D表示のキャンバス
     * @param tinRoot ピックする TIN のルート
     * @param mapRoot ピックする地図の図形のルート
     * @param trunkScene 座標変換を持つシーン
     */
    public InfoBehavior(Canvas3D canvas3d, BranchGroup tinRoot, BranchGroup mapRoot, TrunkScene trunkScene) {
        // Two pick canvases are kept so map shapes and the TIN can be picked separately and their
        // distances compared in pickWorld; both use a tolerance of 4.
        this.canvas3d = canvas3d;
        this.trunkScene = trunkScene;
        pickCanvasTin = new PickCanvas(canvas3d, tinRoot);
        pickCanvasTin.setMode(PickInfo.PICK_GEOMETRY);
        // The TIN pick also requests the local-to-virtual-world transform and the node, because
        // pickWorld needs them to convert the hit and read the TINScene elevation offset; the map
        // pick only gets the offset vector added, so it omits them.
        pickCanvasTin.setFlags(PickInfo.CLOSEST_INTERSECTION_POINT | PickInfo.CLOSEST_DISTANCE
                | PickInfo.LOCAL_TO_VWORLD | PickInfo.NODE);
        pickCanvasTin.setTolerance(4.0f);
        pickCanvasMap = new PickCanvas(canvas3d, mapRoot);
        pickCanvasMap.setMode(PickInfo.PICK_GEOMETRY);
        pickCanvasMap.setFlags(PickInfo.CLOSEST_INTERSECTION_POINT | PickInfo.CLOSEST_DISTANCE);
        pickCanvasMap.setTolerance(4.0f);
        return;
    }//end of コンストラクタ

    /**
     * 操作の名称を返します。
     * @param operation 操作番号
     * @return 名称。範囲外なら空文字列
     */
    public static String getOperationName(int operation) {
        // Valid indices are 0 to 11; anything else, such as -1 or 12, returns an empty string
        // instead of throwing.
        if (operation < 0 || operation >= OPERATION_NAME.length) {
            return "";
        }
        return OPERATION_NAME[operation];
    }//end of メソッド getOperationName(int)

    /**
     * Each sink may stay null; processEvent checks for null before every call, so an unset sink
     * simply drops that kind of event.
     */
    public void setReportable(PickReportable reportable) {
        this.reportable = reportable;
    }

    public void setStatusable(Statusable statusable) {
        this.statusable = statusable;
    }

    public void setKeyEventable(KeyEventable keyEventable) {
        this.keyEventable = keyEventable;
    }

    /**
     * 操作モードを設定します。
     * @param mode 0～4
     */
    void setOperationMode(int mode) {
        // The mode is not range-checked here; processEvent ignores drag edits when it lies outside
        // 0 to DRAG_OPERATION.length - 1.
        this.operationMode = mode;
    }

    /**
     * 初期化します。
     */
    @Override
    public void initialize() {
        // Drag events are not registered, so only the press and release positions matter for an
        // edit, and AWT sends MOUSE_MOVED only while no button is held.
        WakeupCriterion[] criteria = {
            new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED),
            new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED),
            new WakeupOnAWTEvent(MouseEvent.MOUSE_MOVED),
            new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED),
        };
        // The condition is kept in a field so processStimulus can re-arm exactly the same wakeup.
        wakeupCondition = new WakeupOr(criteria);
        wakeupOn(wakeupCondition);
        return;
    }//end of メソッド initialize()

    /**
     * イベントを処理します。
     * @param criteria 条件
     */
    @Override
    public void processStimulus(Iterator<WakeupCriterion> criteria) {
        // Several criteria can fire together and each can carry several queued events, so both
        // levels are walked in order.
        while (criteria.hasNext()) {
            WakeupCriterion wakeup = criteria.next();
            if (wakeup instanceof WakeupOnAWTEvent) {
                AWTEvent[] events = ((WakeupOnAWTEvent) wakeup).getAWTEvent();
                for (int i = 0; i < events.length; i++) {
                    processEvent(events[i]);
                }
            }
        }
        // A Behavior wakes only once per wakeupOn call, so without this re-arm no further input
        // would be handled.
        wakeupOn(wakeupCondition);
        return;
    }//end of メソッド processStimulus

    /**
     * イベントごとの処理
     */
    private void processEvent(AWTEvent event) {
        // Key events go straight to the key sink and never trigger a pick.
        if (event instanceof KeyEvent) {
            if (keyEventable != null) {
                keyEventable.processKeyEvent((KeyEvent) event);
            }
            return;
        }
        if (!(event instanceof MouseEvent)) {
            return;
        }
        MouseEvent mouseEvent = (MouseEvent) event;
        switch (mouseEvent.getID()) {
            case MouseEvent.MOUSE_MOVED: {
                // Without a status sink the pick is skipped, so moving the mouse costs nothing;
                // when the pick fails, no message is sent.
                if (statusable == null) {
                    return;
                }
                Point3d point = pickWorld(mouseEvent.getX(), mouseEvent.getY());
                if (point != null) {
                    statusable.message("X=" + Fmt.fmt(point.x, 3)
                            + " Y=" + Fmt.fmt(point.y, 3)
                            + " Z=" + Fmt.fmt(point.z, 3));
                }
                break;
            }
            case MouseEvent.MOUSE_PRESSED: {
                // Every press overwrites the start pixel and clears pressPoint, so a release can
                // only pair with the most recent press.
                pressX = mouseEvent.getX();
                pressY = mouseEvent.getY();
                pressPoint = null;
                // Ctrl+左ボタンのときだけ、ドラッグの始点をピックする
                if (mouseEvent.isControlDown()
                        && (mouseEvent.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0) {
                    pressPoint = pickWorld(pressX, pressY);
                }
                break;
            }
            case MouseEvent.MOUSE_RELEASED: {
                if (reportable == null) {
                    return;
                }
                int x = mouseEvent.getX();
                int y = mouseEvent.getY();
                Point3d point = pickWorld(x, y);
                // A click means releasing on exactly the press pixel. Press (100,50) and release
                // (101,50) is a drag, which is reported only if the press was Ctrl+left and both
                // ends hit a point. It then uses DRAG_OPERATION[operationMode] (mode 3 gives
                // operation 7) with pressPoint as the start point.
                if (x == pressX && y == pressY) {
                    // クリック
                    if (point == null) {
                        reportable.processPickFailed(mouseEvent);
                    } else {
                        // A click reports operation 0 with the picked point as both end and start
                        // point and a zero-size Rect3d around it.
                        reportable.processPickPoint(mouseEvent, point.x, point.y, point.z, 0, -1,
                                point.x, point.y, point.z,
                                new Rect3d(point.x, point.y, point.z, point.x, point.y, point.z),
                                true, null, 0);
                    }
                } else if (pressPoint != null && point != null
                        && operationMode >= 0 && operationMode < DRAG_OPERATION.length) {
                    // Ctrl+ドラッグによる編集
                    reportable.processPickPoint(mouseEvent, point.x, point.y, point.z,
                            DRAG_OPERATION[operationMode], -1,
                            pressPoint.x, pressPoint.y, pressPoint.z,
                            new Rect3d(point.x, point.y, point.z, point.x, point.y, point.z),
                            true, null, 0);
                }
                // Clearing ends the drag, so a later release without a new Ctrl+left press cannot
                // reuse this start point.
                pressPoint = null;
                break;
            }
            default:
                break;
        }
        return;
    }//end of メソッド processEvent

    /**
     * 画面位置でピックして、データの座標系の点を返します。
     * @param x 画面X
     * @param y 画面Y
     * @return ピックした点。無ければ null
     */
    Point3d pickWorld(int x, int y) {
        // 地図の図形と地表（TIN）をピックし、視線に沿って手前のもの（見えているもの）を取る。
        // 距離はどちらも仮想世界座標での視点からの距離
        PickInfo pickInfoMap = pickClosest(pickCanvasMap, x, y);
        // Both picks always run, even when the map hit will win, because their distances must be
        // compared.
        PickInfo pickInfo = pickClosest(pickCanvasTin, x, y);
        // On equal distance the map shape wins, so a shape lying exactly on the surface is chosen
        // over the TIN beneath it.
        if (pickInfoMap != null
                && (pickInfo == null || pickInfoMap.getClosestDistance() <= pickInfo.getClosestDistance())) {
            // 図形自身の座標にする。図形の形状の座標は図形の座標から共通オフセットを引いたもの
            // （2D の図形は標高 -999）で、2D の図形を表示の標高に上げる変換はその上にあるので、
            // 形状の座標にオフセットを足す
            Point3d point = new Point3d(pickInfoMap.getClosestIntersectionPoint());
            point.add(trunkScene.getOffsetVector());
            return point;
        }
        // どちらも無ければ参照点の高さの水平面との交点にする
        if (pickInfo == null) {
            return pickPlane(x, y);
        }
        Point3d point = new Point3d(pickInfo.getClosestIntersectionPoint());
        // The hit is in the shape's local coordinates; this transform moves it into the virtual
        // world before trunkScene converts it, and a null transform leaves it unchanged.
        Transform3D localToVworld = pickInfo.getLocalToVWorld();
        if (localToVworld != null) {
            localToVworld.transform(point);
        }
        point = trunkScene.vworldToWorld(point);
        // TIN は表示位置を標高オフセットだけ上下に移しているので、TIN 自身の高さに戻す
        if (pickInfo.getNode().getUserData() instanceof TINScene) {
            // Only nodes whose user data is a TINScene are corrected; for example, a hit at height
            // 120 with offset 20 is reported as 100.
            point.z -= ((TINScene) pickInfo.getNode().getUserData()).getElevOffset();
        }
        return point;
    }//end of メソッド pickWorld

    /**
     * 視点から画面位置への視線と、参照点の高さの水平面との交点を返します。
     * @param x 画面X
     * @param y 画面Y
     * @return 交点（データ座標）。視線が水平面に向かわなければ null
     */
    private Point3d pickPlane(int x, int y) {
        // Without a reference point there is no plane to intersect, so the fallback pick fails.
        Point3d refer = trunkScene.getReferPoint();
        if (refer == null) {
            return null;
        }
        Point3d eye = new Point3d();
        Point3d pixel = new Point3d();
        // Eye and pixel start in image-plate coordinates and are moved into the virtual world and
        // then into data coordinates, giving two points on the view ray.
        canvas3d.getCenterEyeInImagePlate(eye);
        canvas3d.getPixelLocationInImagePlate(x, y, pixel);
        Transform3D imagePlateToVworld = new Transform3D();
        canvas3d.getImagePlateToVworld(imagePlateToVworld);
        imagePlateToVworld.transform(eye);
        imagePlateToVworld.transform(pixel);
        Point3d eyeWorld = trunkScene.vworldToWorld(eye);
        Point3d pixelWorld = trunkScene.vworldToWorld(pixel);
        double dz = pixelWorld.z - eyeWorld.z;
        // A ray with no vertical change is parallel to the plane and never meets it.
        if (dz == 0.0) {
            return null;
        }
        // t is the ray parameter, 0 at the eye and 1 at the pixel. For example, eye z=500, pixel
        // z=499 and reference z=100 give t=400. A t of 0 or less means the plane is at or behind
        // the eye.
        double t = (refer.z - eyeWorld.z) / dz;
        if (t <= 0.0) {
            return null;
        }
        return new Point3d(eyeWorld.x + (pixelWorld.x - eyeWorld.x) * t,
                eyeWorld.y + (pixelWorld.y - eyeWorld.y) * t, refer.z);
    }//end of メソッド pickPlane

    /**
     * 最も近い交点のピック情報を返します。交点を求められない形状があれば null です。
     */
    private static PickInfo pickClosest(PickCanvas pickCanvas, int x, int y) {
        // If a node lacks a needed capability, the error is logged and treated as no hit instead
        // of propagating.
        PickInfo pickInfo;
        try {
            pickCanvas.setShapeLocation(x, y);
            pickInfo = pickCanvas.pickClosest();
        } catch (CapabilityNotSetException e) {
            Chk.wrt("InfoBehavior::pickClosest " + e.getMessage());
            return null;
        }
        // A result without an intersection point is discarded, because every caller reads that
        // point.
        if (pickInfo == null || pickInfo.getClosestIntersectionPoint() == null) {
            return null;
        }
        return pickInfo;
    }

}//end of InfoBehaviorクラス
