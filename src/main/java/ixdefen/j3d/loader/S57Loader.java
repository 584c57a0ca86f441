/*
 * Builds an S57Scene from S57Data by adding the bounding box and the 3D points when present, then
 * every 3D and 2D polyline.
 */
package ixdefen.j3d.loader;

import java.util.ArrayList;

import ixdefen.file.s57.S57Data;
import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Vector3d;

/**
 * S57Data から S57Scene を作る
 */
public class S57Loader {

    /**
     * 読み込み
     * @param s57Data データ
     * @param offset 座標原点
     * @return シーン
     */
    public S57Scene load(S57Data s57Data, Vector3d offset) {
        S57Scene s57Scene = new S57Scene();
        if (s57Data.getBoundingBox() != null) {
            s57Scene.addBoundaryBox(s57Data.getBoundingBox(), offset);
        }
        ArrayList points = s57Data.getPoint3dList();
        if (points != null) {
            s57Scene.addPoints(points, offset);
        }
        // Both lists are drawn as Polyline3d with false as the last argument, so every element of
        // the 2D list must also be a Polyline3d or the cast throws. A null list is skipped.
        ArrayList[] lists = {s57Data.getPolyline3dList(), s57Data.getPolyline2dList()};
        for (ArrayList list : lists) {
            if (list == null) {
                continue;
            }
            for (Object object : list) {
                s57Scene.addPolyline((Polyline3d) object, offset, false);
            }
        }
        return s57Scene;
    }
}
