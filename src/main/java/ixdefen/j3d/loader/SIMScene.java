/*
 * Builds an SLMScene for SIMA survey data with line and point colors chosen by the caller. It
 * turns SIMPoint lists into Point3d arrays and flat XYZ arrays into Polyline3d objects before
 * handing them to the inherited add methods.
 */
package ixdefen.j3d.loader;

import java.util.ArrayList;

import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * SIMA（測量成果）の要素の描画用シーン
 * <p>
 * 境界ボックス、点、線（画地・縦断・横断・路線）、地名の文字列と矩形を描く。
 */
public class SIMScene extends SLMScene {

    /**
     * @param colorLine 線の色
     * @param colorPoint 点の色
     */
    public SIMScene(Color3f colorLine, Color3f colorPoint) {
        super();
        setColor3f(colorLine, colorPoint);
    }

    /**
     * 座標点を追加する。
     * @param points SIMPointのリスト：GLOBAL
     * @param orgCoord 座標原点
     */
    public synchronized void addPoints(ArrayList points, Vector3d orgCoord) {
        // Every element must be a SIMPoint, or the cast throws ClassCastException.
        Point3d[] array = new Point3d[points.size()];
        for (int i = 0; i < array.length; i++) {
            SIMPoint point = (SIMPoint) points.get(i);
            array[i] = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
        }
        addPoints(array, orgCoord);
    }

    /**
     * 線を追加する。
     * @param coord 線の座標（X,Y,Z の繰り返し）：GLOBAL
     * @param orgCoord 座標原点
     */
    public synchronized void addPolyline(double[] coord, Vector3d orgCoord) {
        // A null array, or one whose length is not a multiple of three, is logged and skipped.
        if (coord == null || coord.length % 3 != 0) {
            ErrorLog.println("SIMScene::addPolyline bad coord");
            return;
        }
        // For example, 6 values give two points, (coord[0], coord[1], coord[2]) and (coord[3],
        // coord[4], coord[5]).
        int count = coord.length / 3;
        double[] x = new double[count];
        double[] y = new double[count];
        double[] z = new double[count];
        for (int i = 0; i < count; i++) {
            x[i] = coord[i * 3];
            y[i] = coord[i * 3 + 1];
            z[i] = coord[i * 3 + 2];
        }
        // Passes false, as the loaders do for ordinary lines that are not projected on a TIN.
        addPolyline(new Polyline3d(count, x, y, z), orgCoord, false);
    }
}
