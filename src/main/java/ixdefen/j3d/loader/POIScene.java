/*
 * Draws POI points through SLMScene and labels each point that has a non-empty name with text of
 * height 2.5 at the point's own position.
 */
package ixdefen.j3d.loader;

import ixdefen.file.poi.POIPoint;

import org.jogamp.vecmath.Vector3d;

/**
 * POI（地点情報）の描画用シーン
 * <p>
 * 地点を点で描き、地点名を文字列で添える。
 */
public class POIScene extends SLMScene {

    /** 地点名の文字の高さ */
    private static final double TEXT_SIZE = 2.5;

    public POIScene() {
        super();
    }

    /**
     * 地点を追加する。
     * @param points 地点
     * @param orgCoord 座標原点
     */
    public synchronized void addPoints(POIPoint[] points, Vector3d orgCoord) {
        // The points are drawn first, then labels follow with no upward shift; null or empty names
        // get no label.
        super.addPoints(points, orgCoord);
        for (int i = 0; i < points.length; i++) {
            String name = points[i].getPointName();
            if (name != null && name.length() > 0) {
                addText(name, points[i].x, points[i].y, points[i].z, 0.0, TEXT_SIZE, orgCoord);
            }
        }
    }
}
