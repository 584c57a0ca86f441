/*
 * Indexes triangles in a tile grid over a fixed extent so that area and point queries only visit
 * the tiles that cover the query. Each added triangle is wrapped in a bounding rectangle whose
 * source is the triangle. That rectangle goes both into the tile grid and into an
 * insertion-ordered list. Every query first resets one of the reusable filter objects with setUp,
 * then walks the tiles with it, then reads the filter's result, so setUp must come before traverse
 * and two queries must not run at once on one instance. A filter returns 2 to stop the walk and 0
 * to go on.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

public class TriPointChecker {
    /**
     * 1枚あたりの四角形数。
     */
    private static final int RECTANGLE_PER_TILE = 30;

    private Tiles2d tiles;

    /**
     * Every added bounding rectangle, in order of addition; size and getTriPointAll read it, while
     * the tile grid holds the same objects.
     */
    private ArrayList rectangles;

    /**
     * One filter per query kind, created once and reused: each query resets it with setUp, so its
     * state is only meaningful between that setUp and the end of the same query.
     */
    private FilterIntersection filterIntersection = new FilterIntersection();

    private FilterGetElevation filterGetElevation = new FilterGetElevation();

    private FilterSameTriangle filterSameTriangle = new FilterSameTriangle();

    private FilterCenterInRectangle filterCenterInRectangle = new FilterCenterInRectangle();

    private FilterBoundingBoxInRectangle filterBoundingBoxInRectangle = new FilterBoundingBoxInRectangle();

    public TriPointChecker(Rect2d rect2, int posSize) {
        // The grid covers rect2 and is sized for posSize triangles; posSize also sets the list's
        // initial capacity.
        tiles = new Tiles2d(rect2, posSize, RECTANGLE_PER_TILE);

        rectangles = new ArrayList((int) (posSize * 1.0));
    }

    /**
     * 三角形を追加
     */
    public final void addTriPoint(TriPoint pos) {
        // The rectangle keeps pos as its source, which is how every filter gets from a tile entry
        // back to its triangle; expand(pos) sizes it before its bounds are read below.
        Rect2s rectangle = new Rect2s(pos);
        rectangle.expand(pos);

        // Registered under its min and max bounds, with the rectangle itself as the entry that the
        // filters later receive in acceptObject.
        tiles.addRectangle(rectangle.minX, rectangle.minY, rectangle.maxX,
            rectangle.maxY, rectangle);
        // No duplicate check is made here, so adding the same triangle twice stores it twice and
        // size counts both.
        rectangles.add(rectangle);
    }

    /**
     * 配列数を返す
     */
    public final int size() {
        return rectangles.size();
    }

    public final TriPoint[] getTriPointAll() {
        // Returns null rather than an empty array when nothing was added, so callers must check
        // for null.
        if (rectangles.isEmpty()) {
            return null;
        }
        Object[] work = rectangles.toArray();
        TriPoint[] result = new TriPoint[work.length];

        for (int i = 0; i < work.length; i++) {
            // Unwraps each rectangle's source; the result keeps the order of addition.
            result[i] = (TriPoint) ((Rect2s) work[i]).getSource();
        }
        return result;
    }

    public TriPoint[] getOverlapTriangle(double xFrom, double yFrom,
        double xTo, double yTo, double xPoint, double yPoint) {
        // Temporary list filled by the list-taking overload; 100 is only its starting capacity.
        ArrayList array = new ArrayList(100);
        int size = getOverlapTriangle(xFrom, yFrom, xTo, yTo, xPoint, yPoint, array);
        // No overlapping triangle gives null, not an empty array.
        if (size == 0) {
            return null;
        }
        Object[] work = array.toArray();
        TriPoint[] result = new TriPoint[work.length];
        System.arraycopy(work, 0, result, 0, work.length);
        return result;
    }

    /**
     * 重複三角のリストを変数arrayListに追加
     *
     * @param xFrom double
     * @param yFrom double
     * @param xTo double
     * @param yTo double
     * @param xPoint double
     * @param yPoint double
     * @param arrayList ArrayList
     * @return 重複三角数
     */
    public final int getOverlapTriangle(double xFrom, double yFrom, double xTo,
        double yTo, double xPoint, double yPoint, ArrayList arrayList) {
        // Clears the caller's list first, so afterwards it holds only this call's result.
        arrayList.clear();

        // Bounding box of the query triangle, e.g. (0,0),(4,0),(0,2) gives x 0..4 and y 0..2; it
        // limits the tile walk and the filter's coarse rejection.
        Rect2d rectangle = new Rect2d();
        rectangle.expand(xFrom, yFrom);
        rectangle.expand(xTo, yTo);
        rectangle.expand(xPoint, yPoint);

        // A new set on every call records triangles already listed, so a triangle offered again
        // during the walk is not added twice.
        filterIntersection.setUp(xFrom, yFrom, xTo, yTo, xPoint, yPoint,
            rectangle, arrayList, new HashSet());
        tiles.traverse(rectangle, filterIntersection, false, null);
        // Drops the filter's references to the caller's list and to the set once the walk is done.
        filterIntersection.tearDown();

        return arrayList.size();
    }

    /**
     * 各頂点のZ値を標高で設定する
     *
     * @param line Polyline3d
     */
    public void setElevation(Polyline3d line) {
        int size = line.size();

        double[] xs = line.getX();
        double[] ys = line.getY();

        for (int ii = 0; ii < size; ii++) {
            // Each vertex's Z is overwritten with the looked-up height, which is -999.0 where no
            // triangle gives one.
            line.setZ(ii, getElevation(xs[ii], ys[ii]));
        }
    }

    public double getElevation(double x, double y) {
        // Resets the filter's point to (x, y) with Z = -999.0 before the walk.
        filterGetElevation.setUp(x, y);
        // Only tiles at the point are visited, and the first triangle that reports success ends
        // the walk.
        tiles.traverse(x, y, filterGetElevation, false, null);

        // Reads the Z left in the filter's point after the walk; callers must treat -999.0 as no
        // height rather than as a real elevation.
        return filterGetElevation.getElevation();
    }

    public final boolean hasSameTriangle(TriPoint pos) {
        //最小矩形の作成
        double minX = pos.apex0.x;
        double minY = pos.apex0.y;
        double maxX = pos.apex0.x;
        double maxY = pos.apex0.y;

        if (pos.apex1.x < minX) {
            minX = pos.apex1.x;
        }
        if (pos.apex1.y < minY) {
            minY = pos.apex1.y;
        }
        if (pos.apex1.x > maxX) {
            maxX = pos.apex1.x;
        }
        if (pos.apex1.y > maxY) {
            maxY = pos.apex1.y;
        }
        if (pos.apex2.x < minX) {
            minX = pos.apex2.x;
        }
        if (pos.apex2.y < minY) {
            minY = pos.apex2.y;
        }
        if (pos.apex2.x > maxX) {
            maxX = pos.apex2.x;
        }
        if (pos.apex2.y > maxY) {
            maxY = pos.apex2.y;
        }
        //誤差を考慮して矩形を大きくする
        minX = minX - 1e-05;
        // For example, apexes with x of 0, 2 and 1 give an x range of -0.00001 to 2.00001.
        minY = minY - 1e-05;
        maxX = maxX + 1e-05;
        maxY = maxY + 1e-05;

        Rect2d rect2 = new Rect2d(minX, minY, maxX, maxY);
        // The filter gets pos itself along with the padded bounds, so pos does not match itself if
        // it is already in this checker.
        filterSameTriangle.setUp(pos, minX, minY, maxX, maxY);
        tiles.traverse(rect2, filterSameTriangle, false, null);

        // True only when the walk found a different triangle with the same coordinates.
        return filterSameTriangle.result;
    }

    /**
     * (minX,minY)～(maxx,maxY)の四角形に中心が含まれるTriPointをすべて返す
     *
     * @param minX double
     * @param minY double
     * @param maxX double
     * @param maxY double
     * @return TriPoint[]
     */
    public final TriPoint[] getCenterInRectangle(double minX, double minY,
        double maxX, double maxY) {
        Rect2d rect2 = new Rect2d(minX, minY, maxX, maxY);
        // Fresh filter state per call: setUp replaces both the rectangle and the result set.
        filterCenterInRectangle.setUp(minX, minY, maxX, maxY);
        tiles.traverse(rect2, filterCenterInRectangle, false, null);
        // Null when no centroid falls in the rectangle.
        if (filterCenterInRectangle.hashSet.isEmpty()) {
            return null;
        }
        //TriPointのhashSetをTriPointの配列に変換して返す
        Object[] work = filterCenterInRectangle.hashSet.toArray();
        // The order follows the HashSet, not the order of addition.
        TriPoint[] result = new TriPoint[work.length];
        System.arraycopy(work, 0, result, 0, work.length);
        return result;
    }

    /**
     * (minX,minY)～(maxx,maxY)の四角形と境界ボックスが交わるTriPointをすべて返す
     *
     * @param minX double
     * @param minY double
     * @param maxX double
     * @param maxY double
     * @return TriPoint[]
     */
    public final TriPoint[] getBoundingBoxInRectangle(double minX,
        double minY, double maxX, double maxY) {
        Rect2d rect2 = new Rect2d(minX, minY, maxX, maxY);
        // Keeps every triangle whose apexes do not all lie past one side of the rectangle, so its
        // bounding box meets the rectangle, edges included.
        filterBoundingBoxInRectangle.setUp(minX, minY, maxX, maxY);
        tiles.traverse(rect2, filterBoundingBoxInRectangle, false, null);
        // Null when no triangle qualifies.
        if (filterBoundingBoxInRectangle.hashSet.isEmpty()) {
            return null;
        }
        Object[] work = filterBoundingBoxInRectangle.hashSet.toArray();
        // As with the centroid query, the order comes from the HashSet.
        TriPoint[] result = new TriPoint[work.length];
        System.arraycopy(work, 0, result, 0, work.length);
        return result;
    }

    /**
     * 同じ座標の三角を探すフィルタ
     */
    private class FilterSameTriangle
        implements TraverseFilter {

        /**
         * The triangle being checked; it is compared by identity, so it never matches itself.
         */
        private TriPoint oneself;

        private double minX;

        private double minY;

        private double maxX;

        private double maxY;

        /**
         * Set to true by acceptObject on a match and read by hasSameTriangle after the walk.
         */
        boolean result;

        public void setUp(TriPoint oneself, double minX, double minY,
            double maxX, double maxY) {
            this.oneself = oneself;
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            // Cleared here so that a match from an earlier query cannot carry into this one.
            result = false;
        }

        @Override
        public int acceptObject(Object rectangle) {
            // 反復処理を停止する場合は 2, そうでなければ 0 を返す。
            TriPoint other = (TriPoint) ((Rect2s) rectangle).getSource();

            //  他方と同じ場合は条件を満たさない
            if (other == oneself) {
                return 0;
            }

            Point3d p0 = other.apex0;
            Point3d p1 = other.apex1;
            Point3d p2 = other.apex2;

            //  範囲外の場合、条件を満たさない
            if ((p0.x < minX && p1.x < minX && p2.x < minX)
                || (p0.y < minY && p1.y < minY && p2.y < minY)
                || (p0.x > maxX && p1.x > maxX && p2.x > maxX)
                || (p0.y > maxY && p1.y > maxY && p2.y > maxY)) {
                // The comparisons are strict, so a triangle that only touches the padded box on
                // its edge still goes on to the coordinate test.
                return 0;
            }

            //  同じ座標か
            if (oneself.isSameCoord(other)) {
                // One match answers the question, so 2 stops the walk at once.
                result = true;
                return 2;
            }

            return 0;
        }
    }

    /**
     * 指定三角形と重なる三角形を探すフィルタ
     */
    private class FilterIntersection
        implements TraverseFilter {
        /**
         * Vertices of the query triangle in order; its edges are 0-1, 1-2 and 2-0.
         */
        private double x0;
        private double y0;
        private double x1;
        private double y1;
        private double x2;
        private double y2;

        /**
         * Bounding box of the query triangle, used for a cheap rejection before the exact tests.
         */
        private Rect2d rect2d;

        /**
         * The caller's output list, and the set that guards it against repeats; both are set by
         * setUp and cleared by tearDown.
         */
        private ArrayList arrayList;

        private HashSet hashSet;

        public void setUp(double x0, double y0, double x1, double y1,
            double x2, double y2, Rect2d rect2d, ArrayList arrayList,
            HashSet hashSet) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;

            this.rect2d = rect2d;
            this.arrayList = arrayList;
            this.hashSet = hashSet;
        }

        void tearDown() {
            arrayList = null;
            hashSet = null;
        }

        /**
         * 常に 0 を返す。
         *
         * @param rectangle Object
         * @return int
         */
        @Override
        public int acceptObject(Object rectangle) {
            TriPoint other = (TriPoint) ((Rect2s) rectangle).getSource();

            Point3d p0 = other.apex0;
            Point3d p1 = other.apex1;
            Point3d p2 = other.apex2;

            //  範囲外の場合、条件を満たさない
            if ((p0.x <= rect2d.minX && p1.x <= rect2d.minX &&
                p2.x <= rect2d.minX)
                || (p0.y <= rect2d.minY && p1.y <= rect2d.minY &&
                p2.y <= rect2d.minY)
                || (p0.x >= rect2d.maxX && p1.x >= rect2d.maxX &&
                p2.x >= rect2d.maxX)
                || (p0.y >= rect2d.maxY && p1.y >= rect2d.maxY &&
                p2.y >= rect2d.maxY)) {
                // The comparisons use <= and >=, so a triangle that only touches the box along one
                // side is rejected here, e.g. every apex x at or below minX.
                return 0;
            }

            //辺と重なっているか
            if (Geom2d.isIntersectTriangle(x0, y0, x1, y1, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y,
                    false)) {
                // The first passing test adds the triangle and returns. A triangle already in the
                // set falls through to the later tests, which also find it in the set, so it ends
                // with 0 and is not added again.
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }

            if (Geom2d.isIntersectTriangle(x1, y1, x2, y2, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y,
                false)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }

            if (Geom2d.isIntersectTriangle(x2, y2, x0, y0, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y,
                false)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }

            //  包含か
            if (Geom2d.isInTriangle(x0, y0, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y,
                false)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }
            if (Geom2d.isInTriangle(x1, y1, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y,
                false)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }
            if (Geom2d.isInTriangle(x2, y2, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y,
                false)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }
            //重心(centroid)が内部にあるか
            if (Geom2d.isInTriangle( (x0 + x1 + x2) / 3, (y0 + y1 + y2) / 3, p0.x,
                p0.y, p1.x, p1.y, p2.x, p2.y, false)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }
            //完全な重なりか
            if (Geom2d.isSameTriangle(x0, y0, x1, y1, x2, y2, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, true)) {
                if (!hashSet.contains(other)) {
                    arrayList.add(other);
                    hashSet.add(other);
                    return 0;
                }
            }

            // Always 0, so the walk is never stopped and every candidate in the box is examined.
            return 0;
        }
    }

    private class FilterGetElevation
        implements TraverseFilter {
        /**
         * A single point reused for every lookup; triPoint.getElevation receives it, and its Z is
         * what getElevation returns.
         */
        private Point3d point3d = new Point3d();

        public void setUp(double x, double y) {
            point3d.x = x;
            point3d.y = y;
            point3d.z = -999.0; //z値無効状態にする
        }

        /**
         * 反復処理を停止する場合は 2, そうでなければ 0 を返す。
         *
         * @param rectangle Object
         * @return int
         */
        @Override
        public int acceptObject(Object rectangle) {
            TriPoint triPoint = (TriPoint) ( (Rect2s) rectangle).getSource();
            //  標高が求まった場合は停止
            if (triPoint.getElevation(point3d, true, true)) {
                // The first triangle that succeeds ends the walk, so where triangles overlap at
                // the point, the one reached first decides the height.
                return 2;
            }
            //  条件を満たさない
            return 0;
        }

        /**
         * Z値
         * <p>
         * Note: -999.0 cannot find Z-value
         * @return double
         */
        double getElevation() {
            return point3d.z;
        }

    }

    /**
     * 中心が範囲に含まれる三角形を探す。
     */
    private class FilterCenterInRectangle
        implements TraverseFilter {
        Rect2d rect2d;
        HashSet hashSet;

        public void setUp(double minX, double minY, double maxX, double maxY) {
            // The rectangle and the set are rebuilt on every setUp, so the results of an earlier
            // query are dropped.
            rect2d = new Rect2d(minX, minY, maxX, maxY);
            hashSet = new HashSet(1000000);
        }

        /**
         * 常に 0 を返す。
         *
         * @param rectangle Object
         * @return int
         */
        @Override
        public int acceptObject(Object rectangle) {
            TriPoint other = (TriPoint) ((Rect2s) rectangle).getSource();

            Point3d p0 = other.apex0;
            Point3d p1 = other.apex1;
            Point3d p2 = other.apex2;
            /**
             * 三角形の中心
             */
            double centerX = (p0.x + p1.x + p2.x) / 3;
            double centerY = (p0.y + p1.y + p2.y) / 3;

            //  範囲内か
            if (rect2d.isInsideOnSpecial(centerX, centerY)) {
                // The set keeps a triangle only once, even if the walk offers it again.
                if (!hashSet.contains(other)) {
                    hashSet.add(other);
                }
                return 0;
            }

            //  範囲外の場合、条件を満たさない
            return 0;
        }
    }

    /**
     * 境界ボックスが範囲に含まれる三角形を探す。
     */
    private class FilterBoundingBoxInRectangle
        implements TraverseFilter {
        double minX;
        double minY;
        double maxX;
        double maxY;

        HashSet hashSet;

        public void setUp(double minX, double minY, double maxX, double maxY) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            hashSet = new HashSet(1000000);
        }

        /**
         * 常に 0 を返す。
         *
         * @param rectangle Object
         * @return int
         */
        @Override
        public int acceptObject(Object rectangle) {
            TriPoint other = (TriPoint) ((Rect2s) rectangle).getSource();

            // Each of the four tests rejects only when all three apexes lie strictly past the same
            // side; with minX 0, apex x values of -2, -1 and 3 pass this test.
            if (other.apex0.x < minX && other.apex1.x < minX &&
                other.apex2.x < minX) {
                return 0;
            }
            if (other.apex0.y < minY && other.apex1.y < minY &&
                other.apex2.y < minY) {
                return 0;
            }

            if (other.apex0.x > maxX && other.apex1.x > maxX &&
                other.apex2.x > maxX) {
                return 0;
            }
            if (other.apex0.y > maxY && other.apex1.y > maxY &&
                other.apex2.y > maxY) {
                return 0;
            }
            //  範囲内か
            if (!hashSet.contains(other)) {
                hashSet.add(other);
            }

            return 0;
        }
    }
}
