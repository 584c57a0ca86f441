/*
 * Converts middle-button vertical drags and wheel turns into a zoom scale. The scale is computed
 * from the TransformGroup's current scale and handed to a ZoomMediatable instead of being written
 * to the group. Changes are exponential: 10^(dy/200) for a drag and 10^(-rotation/15) for the
 * wheel, with the result clamped to [0.00001, 10]. Event draining mirrors the rotate behavior:
 * only the last AWT event is handled, and queued runs of drags collapse to the newest.
 */
package ixdefen.j3d.node;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import ixdefen.util.Chk;
import ixdefen.util.ZoomMediatable;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.WakeupCriterion;
import org.jogamp.java3d.WakeupOnAWTEvent;
import org.jogamp.java3d.WakeupOnBehaviorPost;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehavior;

/**
 * <p>タイトル: MouseScale</p>
 * <pre>
 * スケール・ズームイン・アウト制御クラス
 * </pre>
 */
public class MouseScale extends MouseBehavior {

    /**
     * ドラッグ時の係数
     */
    private double FACTOR_DRAG = 200.0D;

    /**
     * ホイール時の係数
     */
    private double FACTOR_WHEEL = 15.0D;

    /**
     * 作業用のTransform3D
     */
    private Transform3D transform3D = new Transform3D();

    /**
     * ズームの設定先
     */
    private ZoomMediatable zoomMediatable;

    /**
     * タッチの回数
     */
    private int touchCount = 0;

    /**
     * コンストラクタです。
     * @param tg
     * @param zoomMediatable ズームの設定先
     */
    public MouseScale(TransformGroup tg, ZoomMediatable zoomMediatable) {
        // tg becomes transformGroup, whose current scale is the base for every zoom step.
        super(tg);
        this.zoomMediatable = zoomMediatable;
        return;
    }//end of コンストラクタ MouseScale(TransformGroup, ZoomMediatable)

    /**
     * まずはフラグごとの処理メソッドに振り分け
     * @param criteria Iterator
     */
    @Override
    public void processStimulus(Iterator<WakeupCriterion> criteria) {
        // Copies the remaining criteria into a list so the Enumeration overload can process them.
        ArrayList list = new ArrayList();
        java.util.function.Consumer<WakeupCriterion> action = list::add;
        criteria.forEachRemaining(action);
        Enumeration enumeration = Collections.enumeration(list);
        processStimulus(enumeration);
        return;
    }//end of メソッド processStimulus(Iterator)

    /**
     * processStimulus.
     *
     * @param criteria Enumeration
     */
    public void processStimulus(Enumeration criteria) {

        while (criteria.hasMoreElements()) {
            WakeupCriterion wakeup = (WakeupCriterion) criteria.nextElement();
            if (wakeup instanceof WakeupOnAWTEvent) {
                AWTEvent[] events =
                        ((WakeupOnAWTEvent) wakeup).getAWTEvent();

                if (events.length > 0) {
                    // Only the newest event in the batch is handled.
                    MouseEvent evt = (MouseEvent) events[events.length - 1];
                    // The wheel is tested first, regardless of buttons. Other events need the
                    // middle button in the legacy modifier mask.
                    int modifiers = evt.getModifiers();
                    //ホイールはホイール用の処理へ、それ以外は中ボタンのときだけ処理する。
                    if (evt instanceof MouseWheelEvent) {
                        processPrivteMouseWheelEvent((MouseWheelEvent) evt);
                    } else if((modifiers & InputEvent.BUTTON2_MASK) != 0){
                        processPrivteMouseEvent(evt);
                    }
                }//if length >0
            } else if (wakeup instanceof WakeupOnBehaviorPost) {
            // must be a mouse event
                while (true) {
                    MouseEvent evt = null;
                    // Queue access is locked because mouseq is shared with the code that fills it.
                    // Consecutive drags are reduced to the latest one.
                    synchronized (mouseq) {
                        if (mouseq.isEmpty()) {
                            break;
                        }
                        evt = (MouseEvent) mouseq.remove(0);

                        // consume mouse moved : we only need latest
                        while ((evt.getID() == MouseEvent.MOUSE_DRAGGED) &&
                               !mouseq.isEmpty() &&
                               ((MouseEvent) mouseq.get(0)).getID() == MouseEvent.MOUSE_DRAGGED) {
                            evt = (MouseEvent) mouseq.remove(0);
                        }
                    }
                    // Posted events get only the middle-button check. There is no wheel branch in
                    // this path.
                    int modifiers = evt.getModifiers();
                    if((modifiers & InputEvent.BUTTON2_MASK) != 0){
                        processPrivteMouseEvent(evt);
                    }//if modifiers is BUTTON2_MASK

                }//while(true)
            }//if(wakeup instanceof)
        }//while
        // Re-arms the wakeup so the behavior keeps receiving mouse events.
        wakeupOn(mouseCriterion);
        return;
    }//end of メソッド processStimulus(Enumeration)

    /**
     * ドラッグの縦方向の移動量に応じてスケールを変更します。
     *
     * @param evt MouseEvent
     */
    private void processPrivteMouseEvent(MouseEvent evt){

        // Updates buttonPress and wakeUp before they are tested.
        super.processMouseEvent(evt);
        if (buttonPress &&
                ((flags & MouseBehavior.MANUAL_WAKEUP) == 0)
                 ||
            wakeUp &&
                 ((flags & MouseBehavior.MANUAL_WAKEUP) != 0)
           ) {
            int id = evt.getID();
            if (id == MouseEvent.MOUSE_DRAGGED) {
                x = evt.getX();
                y = evt.getY();
                // Only vertical motion matters. When dy is 0 the method returns before any scale
                // work, leaving y_last unchanged.
                int dy = y - y_last;
                if (dy == 0) {
                    return;
                }
                if (!reset) {
                    transformGroup.getTransform(transform3D);
                    // With a current scale of 1.0, dragging down 20 pixels gives 10^(20/200) ≈
                    // 1.259. Dragging up 200 pixels gives 10^(-1) = 0.1.
                    double diffScale = transform3D.getScale() * Math.pow(10.0D, dy / FACTOR_DRAG);

                    // Clamps the result, for example, 12.0 becomes 10.0.
                    if (diffScale < 0.00001D) {
                        diffScale = 0.00001D;
                    } else if (diffScale > 10.0D) {
                        diffScale = 10.0D;
                    }

                    if (zoomMediatable != null) {
                        // The clamped absolute scale goes to the mediator. transformGroup itself
                        // is not modified here.
                        zoomMediatable.setZoomScale(diffScale, 1, 0);
                    }
                } else {
                    // The first drag after a reset changes nothing and only clears the flag.
                    reset = false;
                }
                y_last = y;
            } else if (id == MouseEvent.MOUSE_PRESSED) {
                // A press sets the baseline for the next drag's dy.
                y_last = evt.getY();
            }
        }
        return;
    }//end of メソッド processPrivteMouseEvent(MouseEvent)

    /**
     * ホイールの回転量に応じてスケールを変更します。
     *
     * @param evt MouseWheelEvent
     */
    private void processPrivteMouseWheelEvent(MouseWheelEvent evt) {

        // Unlike drags, the wheel path runs without the buttonPress or wakeUp test.
        super.processMouseEvent(evt);
        int value = evt.getWheelRotation();
        // getWheelRotation is negative when the wheel turns away from the user, so negation makes
        // that direction enlarge the scale.
        value = -value;
        if (value == 0) {
            return;
        }
        if (!reset) {
            transformGroup.getTransform(transform3D);
            double total = transform3D.getScale();
            // After negation, one notch (value 1) gives 10^(1/15) ≈ 1.166, and three notches give
            // 10^0.2 ≈ 1.585, multiplied by the current scale.
            double scale = Math.pow(10.0D, ((double) (value)) / FACTOR_WHEEL);
            double diffScale = scale * total;

            // Same clamp as the drag path.
            if (diffScale < 0.00001D) {
                diffScale = 0.00001D;
            } else if (diffScale > 10.0D) {
                diffScale = 10.0D;
            }

            if (zoomMediatable != null) {
                zoomMediatable.setZoomScale(diffScale, 1, 0);
            } else {
                Chk.wrt("MouseScale::processPrivteMouseWheelEvent zoomMediatable is null");
            }
        } else {
            // A reset also swallows one wheel step.
            reset = false;
        }
        return ;
    }//end of メソッド processPrivteMouseWheelEvent(MouseWheelEvent)

    /**
     * マウスイベントの確認用の出力を行います。
     *
     * @param evt MouseEvent
     */
    private void processPrivateTest(MouseEvent evt) {

        int x = evt.getX();
        int y = evt.getY();
        switch (evt.getID()) {

            case MouseEvent.MOUSE_PRESSED: {
                // touchCount rises on each press and falls on each release, so with paired events
                // it counts buttons currently held.
                touchCount++;
                Chk.wrt("MouseScale::processPrivateTest "
                        + "touchCount=" + touchCount
                        + " MouseEvent.MOUSE_PRESSED "
                        + "posX=" + x + " posY=" + y
                );
                System.out.println("MouseScale::processPrivateTest "
                        + "touchCount=" + touchCount
                        + " MouseEvent.MOUSE_PRESSED "
                        + "posX=" + x + " posY=" + y
                );
            }
            break;
            case MouseEvent.MOUSE_RELEASED: {
                Chk.wrt("MouseScale::processPrivateTest "
                        + "touchCount=" + touchCount
                        + " MouseEvent.MOUSE_RELEASED "
                        + "posX=" + x + " posY=" + y
                );
                System.out.println("MouseScale::processPrivateTest "
                        + "touchCount=" + touchCount
                        + " MouseEvent.MOUSE_RELEASED "
                        + "posX=" + x + " posY=" + y
                );
                // Decremented after logging, so the release line still shows the count including
                // this button.
                touchCount--;
            }
            break;

            case MouseEvent.MOUSE_DRAGGED: {
                Chk.wrt("MouseScale::processPrivateTest "
                        + "touchCount=" + touchCount
                        + " MouseEvent.MOUSE_DRAGGED "
                        + "posX=" + x + " posY=" + y
                );
                System.out.println("MouseScale::processPrivateTest "
                        + "touchCount=" + touchCount
                        + " MouseEvent.MOUSE_DRAGGED "
                        + "posX=" + x + " posY=" + y
                );
            }
            break;

            default:
                break;
        }//switch
        return;
    }//end of メソッド processPrivateTest(MouseEvent)

}//end of MouseScaleクラス
