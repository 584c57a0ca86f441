/*
 * Decides whether a point in ground coordinates lies strictly inside the polygon of one SHPRecord.
 * isInsideStrictly first rejects points outside the slightly widened bounding box. It then builds
 * a DataSet once per record and caches it in the record's temporary slot for later calls. The
 * DataSet sorts the record's live rings by signed area into exterior and interior rings, and holds
 * a segment tile and a triangulation of the polygon. The ring tests give the final answer, except
 * when no segment lies within 1 cm of the point; then the triangulation alone decides.
 */
package ixdefen.file.shp;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * SHP 内外判定
 */
public class SHPRecordInside {

    /**
     * 最寄り点を探す水平方向の最大距離 1cm
     */
    private final static double MAXIMUM_HORIZONTAL_DISTANCE_1_CENTI_METER = 0.01;

    //------------------------------------------------------------
    /**
     *  isInsideStrictly の内外判定のためのデータを入れておく
     */
    private static class DataSet {

        /**
         * Rings with negative 2D area; a hit in any of them counts as inside, unless an interior
         * ring also contains the point.
         */
        final Polyline3d[] polyline3dExterior;
        /**
         * Rings with positive 2D area; a hit in any of them makes the result false.
         */
        final Polyline3d[] polyline3dInterior;

        /**
         * Either tile may be null; the tile-based check in isInsideStrictly runs only when both
         * are present.
         */
        final CheckSegmentTile checkSegmentTile;
        final TriPointTile triPointTile;

        /**
         * Scratch point that pickNearestByCircle writes the nearest position into; each lookup
         * overwrites it.
         */
        final Point3d point3d = new Point3d();

        public DataSet(SHPRecord shpRecord, SHPPolyline[] shpPolylineAlive) {

            {
                //  面積の符号で外殻と内殻とに分別し、線形の配列にする
                ArrayList<Polyline3d> exteriorArray = new ArrayList<>(shpPolylineAlive.length);
                ArrayList<Polyline3d> interiorArray = new ArrayList<>(shpPolylineAlive.length);
                for (int idxPolyline = 0; idxPolyline < shpPolylineAlive.length; idxPolyline++) {

                    // A ring with exactly zero area is only logged and goes into neither array, so
                    // it never affects the inside test.
                    double area2D = shpPolylineAlive[idxPolyline].getArea2D();
                    if (area2D < 0.0) {
                        exteriorArray.add(shpPolylineAlive[idxPolyline].getPolyline3d());
                    } else if (area2D > 0.0) {
                        interiorArray.add(shpPolylineAlive[idxPolyline].getPolyline3d());
                    } else {
                        Chk.wrt("SHPRecordInside::DataSet::DataSet area2D is zero");
                    }
                }

                this.polyline3dExterior = Polyline3dUtil.systemArraycopy(exteriorArray);
                this.polyline3dInterior = Polyline3dUtil.systemArraycopy(interiorArray);
            }

            this.checkSegmentTile = shpRecord.createCheckSegmentTile();
            if (checkSegmentTile != null) {
                Chk.wrt("SHPRecordInside::DataSet::DataSet checkSegmentTile.size = "
                        + Fmt.insertComma(checkSegmentTile.size()));
            } else {
                Chk.wrt("SHPRecordInside::DataSet::DataSet checkSegmentTile is null");
            }

            this.triPointTile = SHPTinUtil.createPolygonTin(shpRecord, true);
            if (triPointTile != null) {
                Chk.wrt("SHPRecordInside::DataSet::DataSet triPointTile.size = "
                        + Fmt.insertComma(triPointTile.size()));
            } else {
                Chk.wrt("SHPRecordInside::DataSet::DataSet triPointTile is null");
            }

        }
    }

    //------------------------------------------------------------
    /**
     * 内外判定 この計算はGL座標系
     *
     * @param shpRecord
     * @param xg
     * @param yg
     * @return
     */
    static boolean isInsideStrictly(
            SHPRecord shpRecord,
            double xg, double yg
    ) {

        Rect2d boundingBox = shpRecord.getBoundingBox();

        // Each side of the box is widened by 1e-05. For example, with minX 100.0 a point at xg
        // 99.999995 passes this test, while one at 99.99998 returns false.
        if (xg < (boundingBox.minX - 1e-05)) {
            return false;
        }
        if (yg < (boundingBox.minY - 1e-05)) {
            return false;
        }
        if (xg > (boundingBox.maxX + 1e-05)) {
            return false;
        }
        if (yg > (boundingBox.maxY + 1e-05)) {
            return false;
        }

        DataSet dataSet;
        Object obj = shpRecord.getTemporary();
        // The DataSet is built on the first call for a record and reused afterwards. If the slot
        // already holds another kind of object, the method logs and returns false rather than
        // overwrite it.
        if (obj != null) {
            if (!(obj instanceof DataSet)) {
                ErrorLog.println("SHPRecordInside::isInsideStrictly emporary is other " + obj.toString());
                return false;
            }
            dataSet = (DataSet) obj;
        } else {
            SHPPolyline[] shpPolylineAlive = shpRecord.getShpPolylineAlive();
            if (shpPolylineAlive == null) {
                // A record without live rings is never inside. No DataSet is cached for it, so the
                // lookup repeats on the next call.
                return false;
            }
            dataSet = new DataSet(shpRecord, shpPolylineAlive);
            shpRecord.setTemporary(dataSet);
        }

        boolean tinInside = false;
        boolean tinOutside = false;

        if (dataSet.checkSegmentTile != null && dataSet.triPointTile != null) {

            Segment3p point3d = dataSet.checkSegmentTile.pickNearestByCircle(
                    xg, yg,
                    MAXIMUM_HORIZONTAL_DISTANCE_1_CENTI_METER,
                    dataSet.point3d
            );
            // When no segment lies within 1 cm, the triangle test alone gives the result and the
            // ring tests are skipped.
            if (point3d == null) {
                if (dataSet.triPointTile.isInTriangle(xg, yg)) {
                    tinInside = true;
                }
                return tinInside;
            }
            double distance = Math.sqrt((dataSet.point3d.x - xg) * (dataSet.point3d.x - xg) + (dataSet.point3d.y - yg) * (dataSet.point3d.y - yg));

            // Within 1 cm of a segment, the triangle result only sets the flags used by the
            // diagnostic logs below; the ring tests decide the answer.
            boolean isInside = dataSet.triPointTile.isInTriangle(xg, yg);

            if (isInside) {
                tinInside = true;
            } else {
                tinOutside = true;
            }
        }

        boolean exterior = false;
        boolean interior = false;

        if (dataSet.polyline3dExterior != null) {
            for (int idx = 0; idx < dataSet.polyline3dExterior.length; idx++) {
                if (dataSet.polyline3dExterior[idx].isInsideAngleStrictly(xg, yg)) {
                    exterior = true;
                }
            }
        }
        if (dataSet.polyline3dInterior != null) {
            for (int idx = 0; idx < dataSet.polyline3dInterior.length; idx++) {
                if (dataSet.polyline3dInterior[idx].isInsideAngleStrictly(xg, yg)) {
                    interior = true;
                }
            }
        }

        // Interior rings take priority: a point inside any interior ring is outside even if an
        // exterior ring also contains it, and a point in no ring is outside.
        if (interior) {
            if (tinInside) {
                Chk.wrt("SHPRecordInside::isInsideStrictly interior = " + interior + " tinInside = " + tinInside);
            }
            return false;
        }
        if (exterior) {
            if (tinOutside) {
                Chk.wrt("SHPRecordInside::isInsideStrictly exterior = " + exterior + " tinOutside = " + tinOutside);
            }
            return true;
        }
        return false;
    }

}
