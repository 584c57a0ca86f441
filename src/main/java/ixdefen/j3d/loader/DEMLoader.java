/*
 * Builds DEMScene point clouds from elevation points in one of three ways: in one color, with a
 * color per point, or tinted by elevation band. loadMulti gives each point a color and wraps it as
 * a Point3c, then goes through loadColor. Every path therefore ends in a new DEMScene that
 * receives its points shifted by the given origin.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.file.dem.DEMData;
import ixdefen.geometry.Point3c;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 標高点群から DEMScene を作る
 */
public class DEMLoader {

    /** 段彩の色相の範囲（低い方が青 240度、高い方が赤 0度） */
    private static final float HUE_LOW = 240.0f / 360.0f;

    /**
     * 一色の点群のシーンを作る。
     * @param points 点
     * @param color 色
     * @param pointSize 点の大きさ
     * @param offset 座標原点
     * @return シーン
     */
    public DEMScene load(Point3d[] points, Color color, float pointSize, Vector3d offset) {
        DEMScene demScene = new DEMScene(color, pointSize);
        demScene.addPointsSingle(points, offset);
        return demScene;
    }

    /**
     * DEM の点群のシーンを作る。
     */
    public DEMScene load(DEMData demData, Color color, float pointSize, Vector3d offset) {
        return load(demData.getPoints(), color, pointSize, offset);
    }

    /**
     * 点ごとの色の点群のシーンを作る。
     * @param points 色付きの点
     * @param pointSize 点の大きさ
     * @param offset 座標原点
     * @return シーン
     */
    public DEMScene loadColor(Point3c[] points, float pointSize, Vector3d offset) {
        DEMScene demScene = new DEMScene(null, pointSize);
        demScene.addPoints(points, offset);
        return demScene;
    }

    /**
     * 標高の段彩で色を付けた点群のシーンを作る。
     * @param points 点
     * @param minZ 段彩の最低標高
     * @param maxZ 段彩の最高標高
     * @param numberOfTints 段彩の段数
     * @param pointSize 点の大きさ
     * @param offset 座標原点
     * @param result 色を付けた点を入れるリスト（null なら入れない）
     * @return シーン
     */
    public DEMScene loadMulti(Point3d[] points, double minZ, double maxZ, int numberOfTints,
            float pointSize, Vector3d offset, ArrayList result) {
        // At least one band is used, so a zero or negative count still yields colors. With a
        // single band every point gets hue HUE_LOW, which also avoids dividing by tints - 1 = 0.
        int tints = Math.max(1, numberOfTints);
        double range = maxZ - minZ;
        Point3c[] colored = new Point3c[points.length];
        for (int i = 0; i < points.length; i++) {
            int band = 0;
            if (range > 0.0) {
                // The band is the elevation's fraction of the range times tints, truncated. For
                // example, with minZ 0, maxZ 100 and 5 bands, z 50 gives 2.5 and band 2, while z
                // 100 gives 5 and is clamped to 4. When maxZ <= minZ, every point stays in band 0.
                band = (int) ((points[i].z - minZ) / range * tints);
                band = Math.max(0, Math.min(tints - 1, band));
            }
            // Hue falls linearly from HUE_LOW (blue) at band 0 to 0 (red) at the top band. With 5
            // bands, band 2 gets half of HUE_LOW, which is 120 degrees (green).
            float hue = (tints == 1) ? HUE_LOW : HUE_LOW * (1.0f - (float) band / (tints - 1));
            int rgb = Color.HSBtoRGB(hue, 1.0f, 1.0f);
            colored[i] = new Point3c(points[i].x, points[i].y, points[i].z, rgb);
            if (result != null) {
                result.add(colored[i]);
            }
        }
        return loadColor(colored, pointSize, offset);
    }
}
