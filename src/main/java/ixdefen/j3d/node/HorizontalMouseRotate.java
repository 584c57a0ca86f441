/*
 * Turns mouse drags into camera rotation split across two TransformGroups. Horizontal motion
 * rotates the group handed to the superclass about Z, and vertical motion rotates a separate
 * elevation group about X. Each group keeps its translation while this happens. Wakeups are
 * drained in processStimulus, and each surviving event goes to doProcess. A plain drag only counts
 * while the left button is the last one remembered. The canRotate flag gates all event handling,
 * and turning it off resets both groups to identity. Every applied change is reported to the
 * optional callback with the elevation transform.
 */
package ixdefen.j3d.node;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import ixdefen.util.Chk;
import ixdefen.util.RunEnvironmentJava;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnAWTEvent;
import org.jogamp.java3d.WakeupOnBehaviorPost;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehavior;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Vector3d;

/**
 * <p>タイトル: HorizontalMouseRotate</p>
 * <pre>
 *  マウスの左ボタンのドラッグに応じて、視点を回転移動するクラスです。
 *  水平方向の移動でZ軸回りに、垂直方向の移動で仰角を回転します。
 *</pre>
 */
public class HorizontalMouseRotate extends MouseBehavior {

    /**
     * 回転率
     */
    private double x_factor = .03;
    /**
     * Radians per pixel: vertical movement (dy) is multiplied by y_factor for the X (elevation)
     * rotation, and horizontal movement (dx) by x_factor for the Z rotation. At .03, a 10-pixel
     * drag turns 0.3 rad, about 17.2 degrees.
     */
    private double y_factor = .03;

    /**
     * 仰角用のTransformGroup
     */
    private TransformGroup transformElevation;

    /**
     * Z軸回りの回転量
     */
    private Transform3D transformZ = new Transform3D();

    /**
     * MouseBehaviorCallbackコールバック保持
     */
    private MouseBehaviorCallback callback = null;

    /**
     * シーンと、回転可能かのフラグ、最後に押されたボタン
     */
    private TrunkScene trunkScene;
    private boolean canRotate;
    /**
     * 0 until a button event arrives. Only the value 1 lets later button-0 events, such as drags,
     * reach the rotation code.
     */
    private int buttonPrivate = 0;

    /**
     * Z軸回りの現在のTransform3D
     */
    private Transform3D currZform = new Transform3D();

    /**
     * コンストラクタです。<br>
     */
    public HorizontalMouseRotate(
            TransformGroup tg,
            TransformGroup tgElevation,
            TrunkScene trunkScene,
            boolean canRotate) {
        // tg becomes the inherited transformGroup, which receives only the Z rotation. Elevation
        // goes to tgElevation.
        super(tg);
        this.transformElevation = tgElevation;
        this.trunkScene = trunkScene;
        this.canRotate = canRotate;
        return;
    }//end of コンストラクタ HorizontalMouseRotate()

    /**
     * 回転できるかのフラグを設定します。回転不可にする場合は回転を初期化します。
     * @param flag boolean
     */
    public void setCanRotate(boolean flag) {
        canRotate = flag;
        if (flag == false) {
            transformGroup.getTransform(currZform);
            transformElevation.getTransform(currXform);

            //ここで初期化
            currZform.setIdentity();
            // Identity on the elevation group means no X rotation at all, not the -90 degree
            // baseline used by setCameraEyesHorizontal(0). Both groups also lose any translation.
            currXform.setIdentity();
            transformGroup.setTransform(currZform);
            transformElevation.setTransform(currXform);
            // transformChanged is empty in this class, so the callback is the only observer
            // notified.
            this.transformChanged(currXform);

            if (callback != null) {
                callback.transformChanged(
                        MouseBehaviorCallback.ROTATE,
                        currXform);
            }//if call back not null
        }//if flag is false
        return;
    }//end of メソッド setCanRotate(boolean flag)

    /**
     * 視点の仰角を度単位で設定します。0 のときは XY 平面上の水平視点になります。
     *
     * @param degrees double
     */
    public void setCameraEyesHorizontal(double degrees) {
        // The Z transform is read and written back unchanged, so only the elevation group's
        // rotation changes here.
        transformGroup.getTransform(currZform);
        transformElevation.getTransform(currXform);

        // Resetting to identity drops any translation the elevation group held and any accumulated
        // drag rotation.
        currXform.setIdentity();
        if (Math.abs(degrees) < 0.0001D) {
            currXform.rotX((-Math.PI / 2.0D));  //ＸＹ平面に視点を置く。
        } else {
            // A positive angle tilts further past -90 degrees. For degrees = 30 the X rotation is
            // -90 - 30 = -120 degrees.
            currXform.rotX(((-Math.PI / 2.0D) - Math.toRadians(degrees)));
        }

        transformGroup.setTransform(currZform);
        transformElevation.setTransform(currXform);
        transformChanged(currXform);
        if (callback != null) {
            callback.transformChanged(
                    MouseBehaviorCallback.ROTATE,
                    currXform);
        }
        return;
    }//end of メソッド setCameraEyesHorizontal(double)

    /**
     * 視点の仰角を取得する。
     * @return double 仰角（度）
     */
     public double getCameraEyesHorizontal() {
         // Reads the cached currXform, not the group, so the result reflects the last transform
         // this class wrote.
         Matrix3d currMat3dLook = new Matrix3d();
         currXform.get(currMat3dLook);
         double MTXy = currMat3dLook.m12;
         double MTXx = currMat3dLook.m11;
         // For rotX(t), m11 = cos t and m12 = -sin t. At t = -120 degrees, atan2(-0.5, 0.866) =
         // -30 degrees, which is negated to 30, inverting setCameraEyesHorizontal. At t = -90
         // degrees the result is 0.
         double theta = -Math.toDegrees(Math.atan2(MTXx, MTXy));
         // Snaps rounding residue, including -0.0, to exactly 0 for the level view.
         if (Math.abs(theta) < 0.0001D) {
             theta = 0.0D;
         }
         return(theta);
    }//end of メソッド getCameraEyesHorizontal()

    /**
     * 回転できるかのフラグを取得します。
     * @return boolean
     */
    public boolean isCanRotate() {
        return canRotate;
    }//end of メソッド isCanRotate()

    /**
     * XとYの回転率を同じ値に設定
     * @param factor double
     */
    public void setFactor(double factor) {
        x_factor = y_factor = factor;
        return;
    }//end of メソッド setFactor(double)

    /**
     * XYの回転率設定
     * @param xFactor double
     * @param yFactor double
     */
    public void setFactor(double xFactor, double yFactor) {
        x_factor = xFactor;
        y_factor = yFactor;
        return;
    }//end of メソッド setFactor(double, double)

    /**
     * 処理実行ループです。
     * @param criteria Iterator
     */
    @Override
    public void processStimulus(Iterator<WakeupCriterion> criteria) {
        // Adapts the Iterator-based callback to the Enumeration version by copying the remaining
        // criteria into a list.
        ArrayList list = new ArrayList();
        java.util.function.Consumer<WakeupCriterion> action = list::add;
        criteria.forEachRemaining(action);
        Enumeration enumeration = Collections.enumeration(list);
        processStimulus(enumeration);
        return;
    }//end of メソッド processStimulus(Iterator)

    /**
     * 処理実行ループです。
     * @param criteria Enumeration
     */
    public void processStimulus(Enumeration criteria) {

        // When rotation is disabled, the pending criteria are not processed, but the wakeup is
        // still re-armed below.
        if (canRotate) {
            while (criteria.hasMoreElements()) {

                WakeupCriterion wakeup = (WakeupCriterion) criteria.nextElement();
                if (wakeup instanceof WakeupOnAWTEvent) {
                    AWTEvent[] events =
                            ((WakeupOnAWTEvent) wakeup).getAWTEvent();

                    //最後のイベントだけを処理する。
                    if (events.length > 0) {

                        // Only the newest event in the batch is handled. The cast assumes the
                        // wakeup criteria deliver mouse events only.
                        MouseEvent eventMore = (MouseEvent) events[events.length - 1];

                        doProcess(eventMore);
                    }//if length>0
                } else if (wakeup instanceof WakeupOnBehaviorPost) {
                // must be a mouse event
                    while (true) {
                        MouseEvent evt = null;
                        // mouseq is shared with the code that fills it, so removal and peeking
                        // happen under its lock. doProcess runs after the lock is released.
                        synchronized (mouseq) {
                            if (mouseq.isEmpty()) {
                                break;
                            }
                            evt = (MouseEvent) mouseq.remove(0);

                            // consume mouse moved : we only need latest
                            while ((evt.getID() == MouseEvent.MOUSE_DRAGGED) &&
                                   !mouseq.isEmpty() &&
                                   ((MouseEvent) mouseq.get(0)).getID() == MouseEvent.MOUSE_DRAGGED) {
                                // Runs of consecutive drags collapse to the latest one. Presses
                                // and releases are never skipped, so button tracking stays
                                // correct.
                                evt = (MouseEvent) mouseq.remove(0);
                            }//while nest
                        }//synchronized

                        doProcess(evt);
                    }//while true
                }//if wake up instanceof
            }//while hasMoreElements
        }//if canRotate end

        wakeupOn(mouseCriterion);

        return;
    }//end of メソッド processStimulus(Enumeration)

    
    /**
     * マウスイベントを処理し、左ボタンのドラッグに応じて回転を反映します。
     * @param evt MouseEvent
     */
    private void doProcess(MouseEvent evt) {

        int id;
        // Must run first: it updates buttonPress and wakeUp, which the condition below tests.
        super.processMouseEvent(evt);

        boolean booleanMetaSpeedUse = false;

        // && binds tighter than ||. Events pass when a button is pressed under automatic wakeup,
        // or when wakeUp is set under MANUAL_WAKEUP.
        if (buttonPress &&
                ((flags & MouseBehavior.MANUAL_WAKEUP) == 0)
                 ||
            wakeUp &&
                 ((flags & MouseBehavior.MANUAL_WAKEUP) != 0)
           ) {

            id = evt.getID();
            

            // Newer runtimes read META through the extended modifier mask, and older ones through
            // isMetaDown. The result is only written to the log here.
            if (RunEnvironmentJava.isJavaVersionMoreThan008()) {
                int modifiersEx = evt.getModifiersEx();
                booleanMetaSpeedUse = (modifiersEx & InputEvent.META_DOWN_MASK) != 0;
            } else {
                booleanMetaSpeedUse = evt.isMetaDown();
            }

            Chk.wrt("HorizontalMouseRotate::doProcess booleanMetaDown = " + booleanMetaSpeedUse);

            int button = evt.getButton();
            //ドラッグ中は getButton が 0 を返すので、押されたボタンを保持しておく。

            switch (button) {
                // Left press records 1 and falls through to the drag handling below.
                case 1: {//左ボタン
                    this.buttonPrivate = button;
                }
                break;
                // Middle or right records the button and returns, so drags made with them are
                // ignored by later button-0 events.
                case 2://中ボタン
                case 3: {//右ボタン
                    this.buttonPrivate = button;
                    return;
                }//case
                // getButton reports 0 during drags, so the remembered button decides: only 1
                // continues.
                case 0: {
                    switch (this.buttonPrivate) {
                        case 1: {
                            //左ボタンが押されている間は処理を続ける。
                        }
                        break;
                        default: {
                            Chk.wrt("HorizontalMouseRotate::doProcess return");
                            return;
                        }
                    }//switch buttonPrivate
                }
                break;
                // Any other button number is remembered, which also blocks later drags until a
                // left press.
                default: {
                    this.buttonPrivate = button;
                    return;
                }
            }//switch button


            // Only an unmodified drag rotates. Ctrl or Shift drags merely track position in the
            // branch below.
            if (id == MouseEvent.MOUSE_DRAGGED &&
                evt.isControlDown() == false &&
                evt.isShiftDown() == false && 
                evt.isAltDown() == false) {

                x = evt.getX();
                y = evt.getY();
                // Pixel deltas since the last handled position. For example, moving from x=100 to
                // x=120 gives dx = 20, which becomes 0.6 rad about Z.
                int dx = x - x_last;
                int dy = y - y_last;

                // After a reset, the first drag only establishes the baseline position and clears
                // the flag.
                if (!reset) {

                    double xAngle = (double) dy *y_factor;
                    double zAngle = (double) dx *x_factor;

                    transformZ.rotZ(zAngle);
                    transformX.rotX(xAngle);


                    transformGroup.getTransform(currZform);
                    transformElevation.getTransform(currXform);

                    // Full 4x4 copies are kept so the translation columns (m03, m13, m23) can be
                    // restored after rotating.
                    Matrix4d mat4dZAxisBase = new Matrix4d();
                    Matrix4d mat4dXAxisElevation = new Matrix4d();

                    currZform.get(mat4dZAxisBase);
                    currXform.get(mat4dXAxisElevation);

                    //回転を掛ける前に平行移動成分を外す。
                    currXform.setTranslation(new Vector3d(0.0D, 0.0D, 0.0D));
                    // With translation removed, the multiply rotates only the rotation part.
                    // Otherwise the offset would be swung around the origin as well.
                    currZform.setTranslation(new Vector3d(0.0D, 0.0D, 0.0D));

                    // invert post-multiplies, rotating in the local frame. Otherwise the rotation
                    // is pre-multiplied and applied in the parent frame.
                    if (invert) {
                        currZform.mul(currZform, transformZ);
                        currXform.mul(currXform, transformX);
                    } else {
                        currZform.mul(transformZ, currZform);
                        currXform.mul(transformX, currXform);
                    }

                    //元の平行移動成分を戻す。
                    Vector3d vecMat4dZAxisBase      = new Vector3d(mat4dZAxisBase.m03, mat4dZAxisBase.m13, mat4dZAxisBase.m23);
                    // Puts back the saved translation, so the rotation pivots without moving the
                    // group's offset.
                    currZform.setTranslation(vecMat4dZAxisBase);

                    Vector3d vecMat4dXAxisElevation = new Vector3d(mat4dXAxisElevation.m03, mat4dXAxisElevation.m13, mat4dXAxisElevation.m23);
                    currXform.setTranslation(vecMat4dXAxisElevation);

                    // Both groups are written together, so the Z turn and the elevation stay in
                    // step for this event.
                    transformGroup.setTransform(currZform);
                    transformElevation.setTransform(currXform);

                    transformChanged(currXform);

                    if (callback != null) {
                        callback.transformChanged(
                                MouseBehaviorCallback.ROTATE,
                                currXform);
                    }//if call back not null
                    
                } else {
                    // The reset path skips rotation entirely. x_last and y_last are still updated
                    // below.
                    reset = false;
                }//if reset

                // Updated on every plain drag, so the next delta is measured from this event.
                x_last = x;
                y_last = y;
                
            }//if MouseEvent.MOUSE_DRAGGED
            else if (id == MouseEvent.MOUSE_DRAGGED &&
                     (evt.isControlDown() || evt.isShiftDown())) {
                // Modified drags keep the baseline current, so releasing Ctrl or Shift mid-drag
                // causes no jump.
                x_last = evt.getX();
                y_last = evt.getY();
            } else if (id == MouseEvent.MOUSE_PRESSED) {
                // A press sets the baseline for the first drag delta.
                x_last = evt.getX();
                y_last = evt.getY();
            }
        }//if button press ready
        return;
    }//end of メソッド doProcess(MouseEvent)

    /**
     * Transform が変更されたときに呼ばれます。ここでは何もしません。
     */
    public void transformChanged(Transform3D transform) {
        // Called after every applied rotation and reset. It is a no-op hook here.
        return;
    }//end of メソッド transformChanged(Transform3D)

    /**
     * セットコールバックです。<br>
     * @param mbc MouseBehaviorCallback
     */
    public void setupCallback(MouseBehaviorCallback mbc) {
        
        // May be null. Every notification site checks for null before calling it.
        callback = mbc;
        return;
    }//end of メソッド setupCallback(MouseBehaviorCallback)

}//end of HorizontalMouseRotateクラス
