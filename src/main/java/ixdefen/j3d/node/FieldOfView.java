package ixdefen.j3d.node;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.View;

/**
 * <p>タイトル: FieldOfView</p>
 * <p>説明: View の視野角（ラジアン）を保持し、設定するクラスです。</p>
 */
public class FieldOfView {

    /**
     * 現在の視野角（ラジアン）。初期値は45度。
     */
    private static double fieldOfView
            = (Math.PI / 4.0); //45度の時のラジアン値

    /**
     * initialize で登録された View です。
     */
    private static View viewPrivate = null;

    /**
     * 標準の視野角（度）です。
     */
    public static final int DEFAULT_VIEWING_ANGLE_DEGREE_45 = 45;

    /**
     * 1 + √2 の値です。
     */
    private static final double EYE_Z
            = 2.414213562373095;

    /**
     * View の視野角を確認し、オプションに応じて設定したうえで View を登録します。
     * View の視野角が初期値と異なる場合は何もしません。
     * @param view 対象の View
     */
    public static void initialize(View view) {
        // initialize goes on only if the View still has the stored angle, within 1e-11 rad.
        // Otherwise it logs and returns without registering the View, so the setters below would
        // then dereference a null viewPrivate.
        double initialPoint = view.getFieldOfView();
        double diff = Math.abs(fieldOfView - initialPoint);
        if (diff > 0.00000000001) {
            ErrorLog.println("FieldOfView::initailize diff=" + diff);
            return;
        }

        // Option key type 8 widens the angle to 90 degrees (π/2). Any other value keeps 45
        // degrees. The static value changes too, so getFieldOfView reports the new angle.
        switch (AppOpt.getOptKeyType()) {
            case 8:
                //視野角を90度にする。
                fieldOfView = Math.PI / 2.0D;
                view.setFieldOfView(fieldOfView);
                Chk.wrt("FieldOfView::initailize changed value is "
                        + view.getFieldOfView()
                );
                break;

            default:
                break;
        }

        //最初の場合だけ View を登録する
        if (viewPrivate == null) {
            // Only the first View is kept. A later call can still change its own View's angle, but
            // the setters keep driving the first one.
            viewPrivate = view;
        } else {
            ErrorLog.println("FieldOfView::initialize viewPrivate is not null");
        }
        return;
    }//end of メソッド initialize(View) 

    /**
     * 視野角をラジアンで取得します。
     * @return 視野角（ラジアン）
     */
    public static double getFieldOfView() {
        return fieldOfView;
    }//end of メソッド getFieldOfView()

    /**
     * 視野角を度で指定して設定します。現在値と同じ場合は何もしません。
     * @param viewingAngle 視野角（度）
     */
    public static void setViewingAngleDegree(int viewingAngle) {
        // Requires a View registered by initialize. For example, 60 degrees becomes about 1.0472
        // rad.
        double fieldOfViewTwice = Math.toRadians(viewingAngle);

        // The 0.0001 rad tolerance is far below one degree (about 0.01745 rad), so two different
        // integer degrees never count as the same.
        if (Math.abs(fieldOfView - fieldOfViewTwice) > 0.0001) {
            fieldOfView = fieldOfViewTwice;
            viewPrivate.setFieldOfView(fieldOfView);
            Chk.wrt("FieldOfView::setFieldOfViewTwice changed to " + viewingAngle + " degree");
        } else {
            Chk.wrt("FieldOfView::setViewingAngleDegree same");
        }
        return ;
    }//end of メソッド setViewingAngleDegree(int) 

    /**
     * 視野角を標準の45度（Math.PI / 4 ラジアン）に戻します。
     */
    public static void setViewingAngleDefault() {
        // Unlike setViewingAngleDegree, this always writes to the View, even when the angle is
        // already 45 degrees.
        fieldOfView = (Math.PI / 4.0);
        viewPrivate.setFieldOfView(fieldOfView);
        Chk.wrt("FieldOfView::setViewingAngleDefault done");
        return ;
    }//end of メソッド setViewingAngleDefault() 

}//end of FieldOfViewクラス
