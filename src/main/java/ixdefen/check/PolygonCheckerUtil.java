/*
 * Groups closed 2D polylines into outer polygons (PolygonOutside) that carry their inner polygons,
 * and builds a tiled PolygonChecker for containment lookups. The createPolylgonOutside overloads
 * all lead to the array/flag/monitor version. That version drops near-zero-area polylines and
 * settles one or two polylines directly with interior-point tests. For three or more it calls
 * createPolygonChecker and returns every polygon registered there. createPolygonChecker orients
 * and sorts the polylines by descending area, so enclosing polygons are registered before the
 * smaller ones placed inside them. Progress goes to an optional monitor, and cancellation makes
 * the result null.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * <p>
 *
 * Title: PolygonCheckerUtil クラス
 *
 * </p>
 * <p>
 *
 * Description: PolygonCheckerUtilクラスは、PolygonOutsideとPolygonCheckerを管理する。
 * </p>
 *
 */
public class PolygonCheckerUtil {

    /**
     * Passed to the PolygonChecker constructor as the per-tile count, and also used as the
     * starting capacity of the reusable surrounding-polygon list.
     */
    private static final int POLYGON_PER_TILE = 10;     // タイルあたりのポリゴン数

    /**
     * ポリゴンのArrayList からPolygonOutsideを作成する。
     */
    public static PolygonOutside [] createPolylgonOutside(ArrayList arrayList) {
        // A null or empty list returns null before any conversion.
        if(arrayList == null || arrayList.isEmpty() == true) {
            return null;
        }
        Object [] polyline3ds = arrayList.toArray();
        Polyline3d [] polyline3ds2 = new Polyline3d[polyline3ds.length];
        // toArray yields Object[], so the elements are copied into a Polyline3d[] one by one; a
        // non-Polyline3d element makes arraycopy throw ArrayStoreException.
        System.arraycopy(polyline3ds, 0, polyline3ds2, 0, polyline3ds.length);
        return createPolylgonOutside(polyline3ds2);
    }

    /**
     * 一つのポリゴンPolyline3dからPolygonOutsideを作成する。
     * @param polyline3d ポリゴン
     * @return PolygonOutside配列
     */
    public static PolygonOutside [] createPolylgonOutside(Polyline3d polyline3d) {
        Polyline3d [] polyline3ds = new Polyline3d[1];
        polyline3ds[0] = polyline3d;
        // A single polyline is wrapped in a one-element array and uses the non-strict, unmonitored
        // path.
        return createPolylgonOutside(polyline3ds, false, null);
    }

    /**
     * ポリゴンのPolyline3dからPolygonOutsideを作成する。
     * @param polyline3ds ポリゴン
     * @return PolygonOutside配列
     */
    public static PolygonOutside [] createPolylgonOutside(Polyline3d [] polyline3ds) {
        return createPolylgonOutside(polyline3ds, false, null);
    }

    /**
     * ポリゴンのPolyline3dからPolygonOutsideを作成する。
     * arrayListが一つなら、アウト
     * arrayListが二つなら、重なっているか交差しているか二つ判断し、内外関係を作る。
     * @param polyline3ds ポリゴン
     * @param includeStrictly 包含判定の厳密指定
     * @param measureable
     *            計測モニタ
     * @return PolygonOutside配列
     */
    public static PolygonOutside [] createPolylgonOutside(Polyline3d [] polyline3ds, boolean includeStrictly, MonitorMulti measureable) {
        // Only a null array is rejected here; each element is dereferenced below, so elements must
        // be non-null.
        if(polyline3ds == null) {
            ErrorLog.println("PolygonCheckerUtil::createPolygonOutside null polyline3d");
            return null;
        }

        for(int ii=0; ii<polyline3ds.length; ii++) {
            // An open polyline is only logged, with the gap between its first and last points, and
            // is still processed.
            if(polyline3ds[ii].isClosedStrict() == false) {
        		Point3d pp0 = polyline3ds[ii].getFirstPoint();
        		Point3d pp1 = polyline3ds[ii].getLastPoint();
                ErrorLog.println("PolygonCheckerUtil::createPolygonOutside not strict closed ii=" + ii + " dx=" + (pp1.x - pp0.x) + " dy=" + (pp1.y - pp0.y) + " dz=" + (pp1.z - pp0.z));
        	}
        }

        // 面積の小さなポリゴンを除外する
        ArrayList al = new ArrayList(polyline3ds.length);
        for(int ii=0; ii<polyline3ds.length; ii++) {
            double area = polyline3ds[ii].getArea2D();
            // Uses the absolute area, so either winding passes; an area of -5.0 is kept. Polylines
            // under 1e-06 pass here but are dropped again inside createPolygonChecker on the
            // three-or-more path.
            if(Math.abs(area) >= 1.0000000000000002e-10) {
                al.add(polyline3ds[ii]);
            }
            else {
                Chk.wrt("PolygonCheckerUtil::createPolygonOutside area2D = " + area);
            }
        }
        // The filtered list is turned back into an array; both a null and an empty result are
        // rejected just below.
        Polyline3d [] poly = Polyline3dUtil.systemArraycopy(al);
        if(poly != null && poly.length != polyline3ds.length){
            Chk.wrt("PolygonCheckerUtil::createPolygonOutside poyline3d length " + polyline3ds.length + " -> " + poly.length);
            Chk.wrt("PolygonCheckerUtil::createPolygonOutside poyline3d length " + polyline3ds.length + " -> " + poly.length);
        }
        polyline3ds = poly;

        if(polyline3ds == null) {
            ErrorLog.println("PolygonCheckerUtil::createPolygonOutside polyline3d1 is null");
            return null;
        }

        if(polyline3ds.length == 0){
            ErrorLog.println("PolygonCheckerUtil::createPolygonOutside zero length");
            return null;
        }

        // 一つなら、アウト
        if(polyline3ds.length == 1){
            // One polygon becomes a single outer polygon with no inner polygons.
            PolygonOutside [] polygonOutside = new PolygonOutside[1];
            polygonOutside[0] = new PolygonOutside(polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), polyline3ds[0].getZ());
            return polygonOutside;
        }

        // 2つなら、重なっているか交差しているか二つ判断し、内外関係を作る。
        if(polyline3ds.length == 2){
            // Interior points may be null, and each containment test below first requires its
            // point to be non-null.
            Point3d inside0 = TextPlacing.getInsidePointFast(polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), polyline3ds[0].getZ());
            Point3d inside1 = TextPlacing.getInsidePointFast(polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), polyline3ds[1].getZ());
            // Polyline 1 becomes a hole of polyline 0 when its interior point lies inside polyline
            // 0 and the whole-polyline isInsideAngle check against polyline 0 also passes. This
            // direction is tested first.
            if(inside1 != null && Geom2d.isInsideAngle(inside1.x, inside1.y, polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), true, true) &&
                Geom2d.isInsideAngle(polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), true, true)){
                PolygonOutside [] polygonOutside = new PolygonOutside[1];
                polygonOutside[0] = new PolygonOutside(polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), polyline3ds[0].getZ());
                polygonOutside[0].addInside(polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), polyline3ds[1].getZ());
                return polygonOutside;
            }
            else if(inside0 != null && Geom2d.isInsideAngle(inside0.x, inside0.y, polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), true, true) &&
                Geom2d.isInsideAngle(polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), true, true)){
                PolygonOutside [] polygonOutside = new PolygonOutside[1];
                polygonOutside[0] = new PolygonOutside(polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), polyline3ds[1].getZ());
                polygonOutside[0].addInside(polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), polyline3ds[0].getZ());
                return polygonOutside;
            }
            else{
                // Neither contains the other (overlapping, crossing or disjoint), so each becomes
                // its own outer polygon. This two-polyline branch ignores includeStrictly and the
                // monitor.
                PolygonOutside [] polygonOutside = new PolygonOutside[2];
                polygonOutside[0] = new PolygonOutside(polyline3ds[0].size(), polyline3ds[0].getX(), polyline3ds[0].getY(), polyline3ds[0].getZ());
                polygonOutside[1] = new PolygonOutside(polyline3ds[1].size(), polyline3ds[1].getX(), polyline3ds[1].getY(), polyline3ds[1].getZ());
                return polygonOutside;
            }
        }


        // 3つ以上なら、内外関係を作る。
        ArrayList arrayList = new ArrayList(polyline3ds.length);
        for(int ii=0; ii<polyline3ds.length; ii++) {
            arrayList.add(polyline3ds[ii]);
        }
        // deep is false, so each polyline is attached to just one surrounding polygon rather than
        // to every polygon that contains it.
        PolygonChecker polygonChecker = createPolygonChecker(arrayList, false, includeStrictly, measureable);
        if(polygonChecker == null) {
            Chk.wrt("PolygonCheckerUtil::createPolylgonOutside polygonChecker is null");
            return null;
        }
        // Every registered entry is cast to PolygonOutside; an empty list is only logged and
        // yields an empty array, not null.
        ArrayList polygonOutsideList = polygonChecker.referAllPolygon();
        int pp = polygonOutsideList.size();
        if(pp == 0) ErrorLog.println("PolygonCheckerUtil::createPolygonOutside zero size1");
        PolygonOutside [] polygonOutside = new PolygonOutside[pp];
        for(int ii=0; ii<pp; ii++) {
            polygonOutside[ii] = (PolygonOutside)polygonOutsideList.get(ii);
        }
        return polygonOutside;
    }



    /**
     * Polygon3d要素の内外関係をPolygonCheckerに設定する。
     * @param polygons ポリゴン
     * @param deep ポリゴン同士の包含関係の把握
     * @param includeStrictly 包含判定の厳密指定
     * @param measureable 計測モニタ
     *
     * @return PolygonChecker
     */
    public static PolygonChecker createPolygonChecker(ArrayList polygons, boolean deep, boolean includeStrictly, MonitorMulti measureable) {
        // A null or empty list returns null before conversion.
        if(polygons == null || polygons.size() == 0) return null;
        Polyline3d [] polys = Polyline3dUtil.systemArraycopy(polygons);
        return createPolygonChecker(polys, deep, includeStrictly, measureable);
    }

    /**
     * Polygon3d要素の内外関係をPolygonCheckerに設定する。
     * @param polygons ポリゴン
     * @param deep ポリゴン同士の包含関係の把握
     * @param includeStrictly 包含判定の厳密指定
     * @param measureable 計測モニタ
     *
     * @return PolygonChecker
     */
    public static PolygonChecker createPolygonChecker(Polyline3d [] polygons, boolean deep, boolean includeStrictly, MonitorMulti measureable) {
        ArrayList area2ds = new ArrayList(polygons.length);
        Rect2d rect2d = new Rect2d();
        for (int ii=0; ii<polygons.length; ii++) {
            // reverse is applied to the object returned by clone(), not to the caller's array
            // element.
            Polyline3d polyline3d = (Polyline3d)polygons[ii].clone();
            double area2d = polyline3d.getArea2D();
            // area2d値の小さなポリゴンは除外
            if (Math.abs(area2d) > 1e-06) {
                // area2dの値が負の場合ポリゴンを逆回転に変更する
                if (area2d < 0) polyline3d.reverse();
                area2ds.add(new DataSet(polyline3d, Math.abs(area2d)));
                // rect2d grows to cover every kept polygon and becomes the extent the
                // PolygonChecker tiles.
                rect2d.expand(polyline3d);
            }
            else if(area2d != 0d) {
                Chk.wrt("PolygonCheckerUtil::createPolygonChecker small area2D = " + area2d);
            }
        }

        // Returns null when every polygon was dropped.
        if(area2ds.size() == 0) return null;

        // 面積の大きい順に並べる
        Object [] area2dArray = area2ds.toArray();
        // DataSet sorts descending, so areas 4, 100, 25 become 100, 25, 4. Equal areas keep their
        // input order because Arrays.sort on objects is stable.
        Arrays.sort(area2dArray);

        MeasurableAdapter measureableAdapter = null;
        if (measureable != null) {
            measureableAdapter = new MeasurableAdapter();
            // The caller's monitor is switched to this adapter so the loop can report counts and
            // be cancelled.
            measureable.changeMeasureable(measureableAdapter);
        }

        Rect2d tempRect2d = new Rect2d();

        ArrayList surroundPolygonDeeps = new ArrayList(POLYGON_PER_TILE);

        PolygonChecker polygonChecker = new PolygonChecker(rect2d, area2dArray.length, POLYGON_PER_TILE);

        if(measureableAdapter != null) {
            // Sets the progress label and the total count; the loop index is reported as the
            // current count.
            measureableAdapter.setString1("\u30dd\u30ea\u30b4\u30f3\u306e\u5305\u542b\u95a2\u4fc2");
            measureableAdapter.setCountAll(area2dArray.length);
        }

        for (int ii=0; ii<area2dArray.length; ii++) {
            if (measureableAdapter != null) {
                measureableAdapter.setCountCurrent(ii);
            }
            Polyline3d polyline3d = ((DataSet)area2dArray[ii]).polyline3d;
            // tempRect2d is reused and overwritten with the current polyline's bounds on each
            // iteration.
            polyline3d.getRectangle(tempRect2d);
            Point3d inside  = TextPlacing.getInsidePointFast(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
            // Without an interior point the polyline is skipped entirely and is never registered.
            if (inside == null) {
                ErrorLog.println("PolygonCheckerUtil::createPolygonChecker null center point ii=" + ii + " area2D=" + polyline3d.getArea2D());
                continue;
            }
            // Only Polyline3s carries a source; it is attached to a newly registered outer polygon
            // through setTemporary.
            Object source = null;
            if (polyline3d instanceof Polyline3s) {
                source = ((Polyline3s)polyline3d).getSource();
            }
            if(deep == false) {
                // A single registered polygon surrounding this one is looked up. If it is an
                // outside, this polyline becomes its inner polygon; if it is an inside, this
                // polyline is added as an outside within that hole. Either way it is not
                // registered itself.
                Object existPolygon = polygonChecker.getSurroundPolygonDeep(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), inside.x, inside.y, tempRect2d);
                if(existPolygon != null) {
                    if(existPolygon instanceof PolygonOutside) {
                        PolygonOutside polygonOutside = (PolygonOutside)existPolygon;
                        polygonOutside.addInside(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
                    }
                    else if(existPolygon instanceof PolygonInside) {
                        PolygonInside polygonInside = (PolygonInside)existPolygon;
                        polygonInside.addOutside(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
                    }
                }
                else {
                    // When nothing surrounds it, the polyline becomes a new top-level outer
                    // polygon. Later, smaller polylines can then find it.
                    PolygonOutside polygonOutside = new PolygonOutside(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
                    polygonOutside.setTemporary(source);        //add source
                    polygonChecker.addPolygon(polygonOutside);
                }
            }
            else {
                // Every registered polygon containing this one is collected into the reused
                // surroundPolygonDeeps list. Only the first surroundPolygonSize entries are valid
                // for this polyline.
                int surroundPolygonSize = polygonChecker.getPolygonByPolygon(
                    polyline3d.size(), polyline3d.getX(), polyline3d.getY(), inside.x, inside.y, tempRect2d, true, includeStrictly, surroundPolygonDeeps);
                Chk.wrt("PolygonCheckerUtil::createPolygonChecker size " + surroundPolygonSize);
                // 包含するポリゴンすべてに内側として追加する
                for (int jj=0; jj<surroundPolygonSize; jj++) {
                    ((PolygonOutside)surroundPolygonDeeps.get(jj)).addInside(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
                }
                // Unlike the shallow branch, the polyline is always registered as well, so nested
                // polygons appear both as holes and as outer polygons.
                PolygonOutside polygonOutside = new PolygonOutside(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
                polygonOutside.setTemporary(source);        //add source
                polygonChecker.addPolygon(polygonOutside);
            }
            // Cancellation is checked after each polyline, and the partly built checker is
            // discarded.
            if(measureableAdapter != null && measureableAdapter.isCanceled() == true) {
                return null;
            }
        }

        return polygonChecker;
    }

    /**
     * PolygonOutsideからPolygonCheckerを作成する。
     * @param polygonOutsides ポリゴン外側
     * @return PolygonChecker
     */
    public static PolygonChecker createPolygonChecker(PolygonOutside [] polygonOutsides) {
        // A null or empty array is logged and returns null.
        if(polygonOutsides == null || polygonOutsides.length == 0){
            ErrorLog.println("PolygonCheckerUtil::createPolygonChecker polygonOutside is null");
            return null;
        }

        Rect2d rect2d = new Rect2d();
        // Bounds cover all given outer polygons; this constructor call omits the per-tile count
        // used above.
        rect2d.expand(polygonOutsides);

        PolygonChecker pp = new PolygonChecker(rect2d, polygonOutsides.length);

        for (int ii=0; ii<polygonOutsides.length; ii++) {
             // Polygons are added as given, with no containment analysis or area sorting.
             pp.addPolygon(polygonOutsides[ii]);
        }
        return pp;
    }

    /**
     * 比較クラス
     */
    private static class DataSet implements Comparable {
        Polyline3d polyline3d;
        double val;

        /**
         * コンストラクタ
         * @param polyline3d ポリゴン
         * @param val 比較データ
         */
        DataSet(Polyline3d polyline3d, double val) {
            this.polyline3d = polyline3d;
            this.val  = val;
        }

        /**
         * 比較を行う。
         * @param o 比較対象のDataSet
         * @return -1: 大きい 1: 小さい 0: 同じ
         */
        public int compareTo(Object o /* DataSet */ ) {
            DataSet data = (DataSet)o;
            // The order is reversed so a larger val sorts first: 100 compared with 25 returns -1.
            if (val > data.val) {
                return -1;
            }
            if(val < data.val) {
                return 1;
            }
            return 0;
        }
    }

}
