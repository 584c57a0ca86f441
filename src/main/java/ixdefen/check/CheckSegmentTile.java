/*
 * Stores 3D line segments in a flat list and in a 2D tile index, and answers geometric questions
 * about them. The questions cover crossings with a probe segment or polyline, whether points lie
 * on the segments, duplicate lookups, elevation at a point, and picks by rectangle, circle,
 * triangle, sphere or polyline. Most searches follow one path: a public method loads a dedicated
 * inner filter with the query and a padded bounding box, passes it to the tile index's traverse
 * together with the query's extent, then reads the filter's result fields. Most filters first drop
 * segments whose two ends lie beyond the same side of that box, then run the exact test, and
 * return 2 to stop at the first hit or 0 to keep looking. Each filter and work point is a single
 * instance reused by every call, so a query's results must be read before the next query on the
 * same object overwrites them.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline4d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Segment3pUtil;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 線分(Segment3p)をタイル区画に登録し、交差・一致・近傍などを検索する。
 * 各フィルタの acceptObject の戻り値は 0 が検索継続、2 が検索終了。
 */
public class CheckSegmentTile implements PolylineProcessable {

    /** 平均1タイル当たりの線分数 */
    private static final int SEGMENT_PER_TILE = 30;

    /** Segment3p のタイル区画 */
    private Tiles2d segmentTile;

    /** 全線分のリスト */
    private ArrayList segmentList;

    /**
     * One reusable filter instance per kind of query; every public query resets its filter through
     * setUp or initialize before traversing, so these fields only ever describe the most recent
     * query of that kind.
     */
    private FilterNearestIntersection filterNearestIntersection = new FilterNearestIntersection();

    /**
     * Its polyline is the ordered crossing list that get4DLine returns; setUp clears it, so its
     * contents last only until the next probe edge is processed.
     */
    private Filter4DLine filter4DLine = new Filter4DLine();

    private FilterOnTermPoint filterOnTermPoint = new FilterOnTermPoint();

    private FilterOnSegment filterOnSegment = new FilterOnSegment();

    private FilterOnSegment2 filterOnSegment2 = new FilterOnSegment2();

    private FilterOnSegmentExact filterOnSegmentExact = new FilterOnSegmentExact();

    private FilterInSegment filterInSegment = new FilterInSegment();

    private FilterGetElevation filterGetElevation = new FilterGetElevation();

    /**
     * Keeps its own list of points already counted, cleared on each setUp, so deduplication of
     * crossings applies within one call only.
     */
    private FilterCountIntersection filterCountIntersection = new FilterCountIntersection();

    private FilterSameSegment2D filterSameSegment2D = new FilterSameSegment2D();

    private FilterSameSegment3D filterSameSegment3D = new FilterSameSegment3D();

    private FilterSameSegmentTolerance2D filterSameSegmentTolerance2D = new FilterSameSegmentTolerance2D();

    /**
     * Used by pickSource; shares workRect2d with the other rectangle-based picks.
     */
    private FilterPickSource filterPickSource = new FilterPickSource();

    private FilterPickNearest filterPickNearest = new FilterPickNearest();

    private FilterPickPoint filterPickPoint = new FilterPickPoint();

    private FilterIntersectionShoot filterIntersectionShoot = new FilterIntersectionShoot();

    private FilterIsSegmentIntersect filterIsSegmentIntersect = new FilterIsSegmentIntersect();

    private FilterAllIntersection filterAllIntersection = new FilterAllIntersection();

    private FilterHasIntersection filterHasIntersection = new FilterHasIntersection();

    private FilterPickSegmentByCircle filterPickSegmentByCircle = new FilterPickSegmentByCircle();

    private FilterPickSegmentByPolyline filterPickSegmentByPolyline = new FilterPickSegmentByPolyline();

    private FilterIntersectionContour filterIntersectionContour = new FilterIntersectionContour();

    private FilterPickSegmentByRectangle filterPickSegmentByRectangle = new FilterPickSegmentByRectangle();

    private FilterPickSegmentByTriangle filterPickSegmentByTriangle = new FilterPickSegmentByTriangle();

    private FilterPickSegmentBySphere filterPickSegmentBySphere = new FilterPickSegmentBySphere();

    /**
     * Used by getFootSegment3D; unlike the other filters its result is read through a getter
     * rather than a field.
     */
    private FilterGetFootSegment3D filterGetFootSegment3D = new FilterGetFootSegment3D();

    /** addSegment/addPolyline 用制限範囲. */
    private Rect2d restrictRect;

    /** polyline for work area A, nothing copy. */
    private Polyline4d workAPolyline = new Polyline4d(10);

    /** point for work area A. */
    private Point4d workAPoint0 = new Point4d();

    /** point for work area A. */
    private Point4d workAPoint1 = new Point4d();

    /** point for work area B. */
    private Point4d workBPoint0 = new Point4d();

    /** point for work area B. */
    private Point4d workBPoint1 = new Point4d();

    /** for pick. */
    private Rect2d workRect2d = new Rect2d();

    //-------------------------------------------------------------------------
    /**
     */
    public CheckSegmentTile(Rect2d envRect2d, int segmentSize, int segmentPerTile) {
        // 全線分を保持するリスト
        segmentList = new ArrayList(segmentSize);

        // The same expected segment count sizes both the list and the tile index; segmentPerTile
        // is the average number of segments per tile that the index is built for.
        segmentTile = new Tiles2d(envRect2d, segmentSize, segmentPerTile);
    }

    /**
     */
    public CheckSegmentTile(Rect2d envRect2d, int segmentSize) {
        // Falls back to the default average of SEGMENT_PER_TILE segments per tile.
        this(envRect2d, segmentSize, SEGMENT_PER_TILE);
    }

    //=========================================================================
    /**
     * Segment3p を追加する。
     * @param polyline3d
     * @param source
     */
    public final void addPolyline(Polyline3d polyline3d, Object source) {
        // A null polyline is reported through ErrorLog and nothing is added.
        if (polyline3d == null) {
            ErrorLog.println("CheckSegmentTile::addPolyline null polyline");
            return;
        }

        // Fewer than two points cannot form a segment, so the call is only traced and ignored.
        int posN = polyline3d.size();
        if (posN < 2) {
            Chk.wrt("CheckSegmentTile::addPolyline size=" + posN);
            return;
        }

        // Delegates with the polyline's coordinate arrays; posN bounds how far those arrays are
        // read, so arrays longer than the point count are fine.
        addPolyline(posN, polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), source);
    }
    /**
     */
    public final void addPolyline(int posN, double[] x, double[] y, double[] z,
            Object source) {
        // Same guard as the Polyline3d overload, since this overload can be called directly with
        // raw arrays.
        if (posN < 2) {
            Chk.wrt("CheckSegmentTile::addPolyline size=" + posN);
            return;
        }

        // init and term are the current pair of endpoints; null marks a point excluded by
        // restrictRect, and any segment touching such a point is not created.
        Point3d init = null;
        Point3d term = null;

        // 最初の点
        // - 範囲外になる点は null とする.
        if (restrictRect != null && restrictRect.isOutside(x[0], y[0])) {
            // A first point outside the restriction rectangle leaves init null, so the first
            // segment is skipped.
            init = null;
        } else {
            // Without restrictRect every point is kept and the polyline becomes posN - 1 segments.
            init = new Point3d(x[0], y[0], z[0]);
        }

        Object objectA2 = null;
        // idx0 trails idx1 by one so that the tile index receives the raw coordinates of the
        // current pair.
        int idx0 = 0;

        for (int idx1 = 1; idx1 < posN; idx1++) {
            // Point3d を生成する.
            // - 範囲外になる点は null とする.
            if (restrictRect != null && restrictRect.isOutside(x[idx1], y[idx1])) {
                // Example: with points P0 to P3 and only P2 outside the rectangle, the loop adds
                // P0-P1 and skips both P1-P2 and P2-P3, leaving a gap in the stored chain.
                term = null;
            } else {
                // Each point object is created once; through init = term it becomes the end of one
                // segment and the start of the next, so changing a Point3d taken from one segment
                // also changes its neighbour.
                term = new Point3d(x[idx1], y[idx1], z[idx1]);
            }
            // どちらかが null なら線分を生成しない.
            if (init != null && term != null) {
                // The same source object is attached to every segment of this polyline, so queries
                // that report a source give that object for any piece of it.
                Segment3p segment = new Segment3p(init, term, source);

                // The tile index gets only x and y; heights live only in the Segment3p.
                segmentTile.addSegment(x[idx0], y[idx0], x[idx1], y[idx1], segment);

                // The list and the tile index are updated together, keeping size() equal to the
                // number of segments registered in the index.
                segmentList.add(segment);
            }

            // 次の線分の始点とする.
            init = term;

            // idx0 advances in step with idx1, so it equals idx1 - 1 at the top of every pass.
            idx0++;
        }
    }

    /**
     */
    public final void addSegment(double x0, double y0, double z0, double x1,
            double y1, double z1, Object source) {
        // 範囲外の場合は処理しない.
        if (restrictRect != null && (restrictRect.isOutside(x0, y0) || restrictRect.isOutside(x1, y1))) {
            // A standalone segment is dropped whole if either end is outside restrictRect, unlike
            // addPolyline, which decides point by point; with no restrictRect every segment is
            // accepted.
            return;
        }

        // Unlike addPolyline, each standalone segment gets its own pair of Point3d objects, shared
        // with no other segment.
        Point3d init = new Point3d(x0, y0, z0);
        Point3d term = new Point3d(x1, y1, z1);
        Segment3p segment = new Segment3p(init, term, source);

        // Tile にセット
        segmentTile.addSegment(x0, y0, x1, y1, segment);

        // リストにセット
        segmentList.add(segment);
    }

    //=========================================================================
    /**
     */
    public final ArrayList referAllSegment() {
        // Returns the internal list itself, so adding to it or removing from it here changes the
        // store without updating the tile index.
        return segmentList;
    }

    /**
     */
    public final Segment3p[] referAllSegment3p() {
        // An empty store yields null rather than an empty array.
        if (segmentList.size() <= 0) {
            return null;
        }
        // toArray gives Object[], so the elements are copied into a typed array; the Segment3p
        // objects are the stored ones, not clones.
        Object[] objects = segmentList.toArray();
        Segment3p[] segment3ps = new Segment3p[objects.length];
        System.arraycopy(objects, 0, segment3ps, 0, objects.length);
        return segment3ps;
    }

    //=========================================================================
    /**
     * Segment3p のリストに含まれるソースから重複を除いたものの配列を作成する。
     * @return
     */
    public Object[] referAllSource() {
        // Returns null for an empty store rather than an empty array.
        if(segmentList == null  || segmentList.isEmpty()) {
            return null;
        }

        Object[] objects = segmentList.toArray();

        // Sources are deduplicated through the HashSet by equals and hashCode, so two equal but
        // distinct source objects count once.
        HashSet hashSet = new HashSet(objects.length);
        Segment3p segment3p = null;
        Object object = null;
        for(int i=0; i<objects.length; i++) {
            segment3p = (Segment3p)objects[i];
            object = segment3p.getSource();
            // Null sources are skipped, so segments added without a source never appear in the
            // result.
            if(object != null && !hashSet.contains(object)) {
                    hashSet.add(object);
            }
        }

        // If every segment had a null source, the result is null, not an empty array.
        if(hashSet.isEmpty()) {
            return null;
        }
        // The order of the returned sources follows HashSet iteration, not the order in which
        // segments were added.
        return hashSet.toArray();
    }

    //=========================================================================
    /**
     */
    public final boolean isEmpty() {
        return segmentList.isEmpty();
    }

    /**
     */
    public final int size() {
        return segmentList.size();
    }

    /**
     * すべての Segment3p のエンベロープを返す。
     * @return
     */
    public Rect2d getRect2d() {
        // The envelope is built from an array copy of the list; if that copy comes back null, the
        // problem is reported through ErrorLog and null is returned.
        Segment3p[] segment3p = Segment3pUtil.systemArraycopy(segmentList);
        if (segment3p == null) {
            ErrorLog.println("CheckSegmentTile::getRect2d segment3p is null");
            return null;
        }
        return Segment3pUtil.createRect2d(segment3p);
    }

    //=========================================================================
    /**
     */
    public final boolean getNearestIntersection(double x0, double y0, double x1,
            double y1, boolean skipSegmentInit, Object source, Point4s point4s) {

        // With no segments there is nothing to hit, so the call is traced and returns false with
        // point4s untouched.
        if (segmentList.size() == 0) {
            Chk.wrt("CheckSegmentTile::getNearestIntersection zero size");
            return false;
        }

        // 検索範囲
        filterNearestIntersection.setUp(x0, y0, x1, y1, skipSegmentInit, source, point4s);

        // Only tiles along the probe segment are visited; the filter keeps the crossing with the
        // smallest parameter along the probe and writes it into point4s each time a smaller one is
        // found.
        segmentTile.traverse(x0, y0, x1, y1, filterNearestIntersection, false, null);

        // True only if at least one crossing was recorded; point4s is meaningful only in that
        // case.
        return filterNearestIntersection.result;
    }

    /**
     * 境界線分群との交点を挿入した点列(Polyline3d)を求める。
     * @param posN
     * @param x
     * @param y
     * @param z
     * @param moveNearTerm
     * @param only3D
     * @return
     */
    public final Polyline3d getIntersectedPolyline(int posN, double[] x,
            double[] y, double[] z, boolean moveNearTerm, boolean only3D) {

        // Builds the merged crossing list with a polyline-wide parameter in w; that parameter is
        // not carried into the returned Polyline3d.
        Polyline4d polyline4d = get4DPolyline(posN, x, y, z, moveNearTerm, only3D);

        // A null merge, such as from fewer than two input points, is traced and returned as null.
        if (polyline4d == null) {
            Chk.wrt("CheckSegmentTile::getIntersectedPolyline null points");
            return null;
        }

        // count is the number of valid entries; the coordinate arrays may hold more slots than
        // that, so count is passed along with them.
        int coordN = polyline4d.count;
        if (coordN <= 0) {
            Chk.wrt("CheckSegmentTile::getIntersectedPolyline count=" + coordN);
            return null;
        }

        double[] crdX = polyline4d.coordX;
        double[] crdY = polyline4d.coordY;
        double[] crdZ = polyline4d.coordZ;

        // The result holds the input vertices plus every crossing with the stored segments, in
        // order along the input.
        return new Polyline3d(coordN, crdX, crdY, crdZ);
    }

    //=============================================================================
    /**
     * 境界線分群との交点を挿入した点列(Polyline4d)を求める。
     * @param posN
     * @param x
     * @param y
     * @param z
     * @param moveNearTerm
     * @param only3D
     * @return
     */
    private final Polyline4d get4DPolyline(int posN, double[] x, double[] y,
            double[] z, boolean moveNearTerm, boolean only3D) {
        // 各線分について、境界線分群と交差する点列を求めてマージ
        if (posN < 2) {
            // Fewer than two points give no edge to intersect, so null is returned.
            Chk.wrt("CheckSegmentTile::get4DPolyline posN=" + posN);
            return null;
        }

        // workAPolyline is the shared result buffer; clearing it here means a reference returned
        // by an earlier call now sees the new contents.
        workAPolyline.clear();

        // 重複値を除く判定のため
        workAPoint0.set(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, 0.0, 0.0);

        // workAPoint0 holds the last accepted point; starting it at infinite x and y guarantees
        // the first crossing can never be mistaken for a repeat.
        Polyline4d together = null;
        // Each input edge is processed in turn; get4DLine includes the edge's own endpoints, so a
        // shared vertex appears at the end of one edge's list and at the start of the next.
        for (int idx0 = 0; idx0 < posN - 1; idx0++) {

            // 現在の線分と境界線との交点を求める.
            together = get4DLine(x[idx0], y[idx0], z[idx0],
                    x[idx0 + 1], y[idx0 + 1], z[idx0 + 1],
                    moveNearTerm, only3D);

            // 得られた交点リストからマージ
            int coordN = together.size();
            for (int idx1 = 0; idx1 < coordN; idx1++) {

                // Copies one crossing into the work point so its w can be adjusted without
                // touching the filter's list.
                together.get(idx1, workAPoint1);

                // 直前と同じ点は除く.
                if (Geom3d.isSame(workAPoint0.x, workAPoint0.y, workAPoint0.z,
                        workAPoint1.x, workAPoint1.y, workAPoint1.z)) {
                    // A point equal in 3D to the last accepted one, typically the vertex shared by
                    // consecutive edges, is skipped; points sharing x and y but differing in z are
                    // kept.
                    continue;
                }

                // パラメータに線分番号を加える
                workAPoint1.w += idx0;
                // Adding the edge index makes the per-edge parameter polyline-wide: a crossing at
                // 0.25 on the third edge (edge index 2) gets w = 2.25, so w increases along the
                // whole polyline.
                workAPolyline.addLast(workAPoint1);
                // The accepted point becomes the reference for the next repeat check.
                workAPoint0.set(workAPoint1);
            }
        }

        // An empty merge is traced and returned as null.
        if (workAPolyline.size() <= 0) {
            Chk.wrt("CheckSegmentTile::get4DPolyline null list");
            return null;
        }

        return workAPolyline;
    }
    //=============================================================================
    /**
     * 線分と境界線分群との交点を、線分上のパラメータ順に始終点を含めて求める。
     * @param x0
     * @param y0
     * @param z0
     * @param x1
     * @param y1
     * @param z1
     * @param moveNearTerm
     * @param only3D
     * @return
     */
    private final Polyline4d get4DLine(double x0, double y0, double z0, double x1,
            double y1, double z1, boolean moveNearTerm, boolean only3D) {

        // setUp clears the filter's polyline, which the traversal then fills in parameter order.
        filter4DLine.setUp(x0, y0, z0, x1, y1, z1, moveNearTerm, only3D);

        // 交点をパラメータ順に得る
        segmentTile.traverse(x0, y0, x1, y1, filter4DLine, false, null);

        // 始終点追加
        Polyline4d polyline4d = filter4DLine.polyline;
        int coordN = polyline4d.size();
        // Example: probe (0,0)-(10,0) with one crossing at x = 4 ends as (0,0,w 0), (4,0,w 0.4),
        // (10,0,w 1); with no crossing only the two endpoints with w 0 and 1 are returned.
        if (coordN == 0) {
            // 交点が無い場合は線分の始終点のみ
            polyline4d.add(x0, y0, z0, 0.0);
            polyline4d.add(x1, y1, z1, 1.0);
        } else {
            // 交点がある場合
            polyline4d.getFirst(workBPoint0);
            // The start row is added only if the first crossing is not already at the start in x
            // and y, so a start that is itself a crossing appears once.
            if (!Geom2d.isSame(workBPoint0.x, workBPoint0.y, x0, y0)) {
                polyline4d.addFirst(x0, y0, z0, 0.0);
            }

            polyline4d.getLast(workBPoint1);
            // The same rule applies at the far end: a last crossing at the probe's end point
            // stands in for it.
            if (!Geom2d.isSame(workBPoint1.x, workBPoint1.y, x1, y1)) {
                polyline4d.addLast(x1, y1, z1, 1.0);
            }
        }

        // Returns the filter's own polyline, which the next get4DLine call clears.
        return polyline4d;
    }
    //=============================================================================
    /**
     * 点が境界線分群の端点にあるか？
     * @param x0
     * @param y0
     * @return
     */
    public boolean isOnTermPoint(double x0, double y0) {
        // Each candidate's start and end are compared with the point using Geom2d.isSame's default
        // tolerance; the first match stops the traversal.
        filterOnTermPoint.setUp(x0, y0);
        segmentTile.traverse(x0, y0, filterOnTermPoint, false, null);
        return filterOnTermPoint.result;
    }


    //=============================================================================
    /**
     * 複数の点がすべて境界線分群上にあるか？判定する。
     * @param posN
     * @param x
     * @param y
     * @return
     */
    public boolean isOnSegment(int posN, double[] x, double[] y) {
        // 全点が境界線分群上にあるか否かをチェック.
        Object source = null;
        // Each vertex must lie on some segment; with a null ignore source, no segment is excluded.
        for (int idx = 0; idx < posN; idx++) {
            filterOnSegment.setUp(x[idx], y[idx], source);
            segmentTile.traverse(x[idx], y[idx], filterOnSegment, false, null);
            if (!filterOnSegment.result) {
                // 1点でも境界線分群上にない場合は false
                return false;
            }
        }

        // 隣り合う頂点の中点が境界線分群上にあるかチェック.
        double mdPntX = Double.NaN;
        double mdPntY = Double.NaN;
        // Besides the vertices, the midpoint of each pair of neighbouring vertices is tested; e.g.
        // vertices (0,0) and (2,2) can each lie on a segment while (1,1) lies on none, giving
        // false.
        for (int idx0 = 0, idx1 = 1; idx1 < posN; idx0++, idx1++) {
            mdPntX = (x[idx0] + x[idx1]) / 2.0;
            mdPntY = (y[idx0] + y[idx1]) / 2.0;

            filterOnSegment.setUp(mdPntX, mdPntY, source);
            segmentTile.traverse(mdPntX, mdPntY, filterOnSegment, false, null);

            if (!filterOnSegment.result) {
                // 頂点間の中点が境界線分群上にない場合 false
                return false;
            }
        }

        // An empty point list passes both loops and returns true.
        return true;
    }

    /**
     *
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param source
     * @return
     */
    public boolean isOnSegment(double x0, double y0, double x1, double y1,
            Object source) {
        // 始点が境界線分群上にあるかチェック.
        filterOnSegment.setUp(x0, y0, source);
        // Start, end and midpoint are the only points sampled; segments whose source is the given
        // object, compared by identity, are ignored throughout.
        segmentTile.traverse(x0, y0, filterOnSegment, false, null);
        if (!filterOnSegment.result) {
            // 始点が境界線分群上にない場合は false
            return false;
        }

        // 終点が境界線分群上にあるかチェック.
        filterOnSegment.setUp(x1, y1, source);
        // The end point is tested only after the start has passed; the first failure returns at
        // once.
        segmentTile.traverse(x1, y1, filterOnSegment, false, null);
        if (!filterOnSegment.result) {
            // 終点が境界線分群上にない場合は false
            return false;
        }

        // 中点が境界線分群上にあるかチェック.
        double mid0 = (x0 + x1) / 2.0;
        // A segment that leaves the stored segments somewhere other than its ends and midpoint
        // still returns true, because only these three points are tested.
        double mid1 = (y0 + y1) / 2.0;
        filterOnSegment.setUp(mid0, mid1, source);
        segmentTile.traverse(mid0, mid1, filterOnSegment, false, null);

        if (!filterOnSegment.result) {
            // 中点が境界線分群上にない場合 false
            return false;
        }

        return true;
    }

    /**
     * @param x0
     * @param y0
     * @return
     */
    public boolean isOnSegment(double x0, double y0) {
        // Checks a single point against every stored segment, with no source excluded.
        filterOnSegment.setUp(x0, y0, null);
        segmentTile.traverse(x0, y0, filterOnSegment, false, null);

        return filterOnSegment.result;
    }

    /**
     *
     * @param x0
     * @param y0
     * @param source
     * @return
     */
    public boolean isOnSegment(double x0, double y0, Object source) {
        // Like the two-argument form, but segments whose source is this object, compared by
        // identity, are ignored.
        filterOnSegment.setUp(x0, y0, source);
        segmentTile.traverse(x0, y0, filterOnSegment, false, null);

        return filterOnSegment.result;
    }

    /**
     */
    public int getOnSegment(double x0, double y0, ArrayList list) {
        // setUp clears the caller's list, which then receives every segment the point lies on; the
        // return value is that list's size.
        filterOnSegment2.setUp(x0, y0, null, list);
        segmentTile.traverse(x0, y0, filterOnSegment2, false, null);

        return list.size();
    }

    /**
     * 点が境界線分群上にあるか判定する。
     * @param x0
     * @param y0
     * @return
     */
    public boolean isOnSegmentExact(double x0, double y0) {
        // Unlike the other on-segment checks, this passes false for both flags of
        // Geom2d.getParameterOnSegment; the exact rule those flags select is defined there.
        filterOnSegmentExact.setUp(x0, y0, null);
        segmentTile.traverse(x0, y0, filterOnSegmentExact, false, null);

        return filterOnSegmentExact.result;
    }

    //=============================================================================
    /**
     * 点の標高を求める。
     * @param point3d
     * @return
     */
    public boolean getElevation(Point3d point3d) {
        // Only x and y of point3d guide the search; z is overwritten only on success, otherwise
        // point3d is left unchanged.
        filterGetElevation.setUp(point3d.x, point3d.y);
        segmentTile.traverse(point3d.x, point3d.y, filterGetElevation, false, null);

        if (filterGetElevation.result) {
            // The height comes from the first segment found under the point, computed by
            // Geom3d.calcElevation from that segment's end heights and the point's parameter along
            // it.
            point3d.z = filterGetElevation.elevation;
            return true;
        } else {
            return false;
        }
    }

    //=============================================================================
    /**
     * 指定点から指定した許容範囲内にある線分を探す。
     * @param x0
     * @param y0
     * @param z0
     * @param toleranceXY2
     * @param toleranceZ
     * @param list
     * @return
     */
    public int getInSegment(double x0, double y0, double z0, double toleranceXY2,
            double toleranceZ, ArrayList list) {
        // toleranceXY2 is a squared plan distance, so for a distance of 0.5 pass 0.25. A foot
        // exactly at either end of a segment never counts. Candidates are first limited to
        // segments whose x/y extent comes within the plan tolerance of the point. list is cleared
        // before the search.
        filterInSegment.setUp(x0, y0, z0, toleranceXY2, toleranceZ, list);
        // A segment is also rejected when the height computed at the foot differs from z0 by more
        // than toleranceZ, so with toleranceZ 0.1 a foot at height 10.05 matches z0 10.0 but one
        // at 10.2 does not.
        segmentTile.traverse(x0, y0, filterInSegment, false, null);
        // The traversal never stops early, so every qualifying segment is in list.
        return list.size();
    }

    //=============================================================================
    /**
     * 境界線分群で引数の点列を分割する。
     *
     * @param posN 点数
     * @param x x座標列
     * @param y y座標列
     * @param z z座標列
     * @param divideClose 未使用
     * @param removeSamePoint 分割後の各点列を丸めて重複点を除く場合 true
     * @return 分割した配列リスト. ない場合は null.
     */
    public ArrayList getDividedPolyline(int posN, double[] x, double[] y, double[] z,
            boolean divideClose, boolean removeSamePoint) {

        // Fewer than two points cannot be split, so null is returned.
        if(posN < 2) {
            return null;
        }

        // 境界線分群との交点を挿入した点列を求める.
        Polyline3d polyline3d = getIntersectedPolyline(posN, x, y, z, false, false);

        // A null result here means the input produced no merged points.
        if (polyline3d == null) {
            Chk.wrt("CheckSegmentTile::getDividedPolyline null polyline3d");
            return null;
        }

        // Repeated points are removed before testing vertices, so the same split point is not
        // tested twice.
        polyline3d.removeSamePoint();

        int coordN = polyline3d.size();
        if (coordN <= 0) {
            Chk.wrt("CheckSegmentTile::getDividedPolyline coordN=" + coordN);
            return null;
        }

        double[] xt = polyline3d.getX();
        double[] yt = polyline3d.getY();
        double[] zt = polyline3d.getZ();

        // 境界線分群上の点の数
        int count = 0;
        // count only decides whether any split exists and sizes the result list.
        for (int idx = 0; idx < coordN; idx++) {
            if (isOnSegment(xt[idx], yt[idx])) {
                count++;
            }
        }

        // Endpoints count as well: a polyline touching the segments only at its first point still
        // continues and yields a single piece.
        if (count == 0) {
            // 境界線分群上の点が存在しない場合
            return null;
        }

        // Each piece is allocated with room for every point, since one piece may take them all.
        int maxPosN = coordN;
        Polyline3d tempPolyline3d = new Polyline3d(maxPosN);

        // The first vertex always starts the first piece, whether or not it lies on a segment.
        tempPolyline3d.add(xt[0], yt[0], zt[0]);

        ArrayList arrayList = new ArrayList(count + 1);
        arrayList.add(tempPolyline3d);

        int lastIdx = coordN - 1;
        // Only interior vertices are tested as split points; the first and last vertices stay at
        // the start of the first piece and the end of the last.
        for (int idx0 = 1; idx0 < lastIdx; idx0++) {
            // A vertex on a segment ends the current piece and is repeated as the start of a new
            // one, so neighbouring pieces share it; points A, B, C, D with only B on a segment
            // give pieces A-B and B-C-D.
            if (isOnSegment(xt[idx0], yt[idx0])) {
                // 境界線分群上の点で区切り、次の点列をその点から始める.
                tempPolyline3d.add(xt[idx0], yt[idx0], zt[idx0]);

                tempPolyline3d = new Polyline3d(maxPosN);
                arrayList.add(tempPolyline3d);
                tempPolyline3d.add(xt[idx0], yt[idx0], zt[idx0]);

            } else {
                tempPolyline3d.add(xt[idx0], yt[idx0], zt[idx0]);
            }
        }

        // 終点
        tempPolyline3d.add(xt[lastIdx], yt[lastIdx], zt[lastIdx]);

        // 閉じた点列で始点が境界線分群上にない場合、始点で区切られた点列同士を連結する
        int n = arrayList.size();
        // For a closed input, with first and last input points exactly equal, whose start lies on
        // no segment, the start is only an artificial cut, so the piece ending there is joined to
        // the piece starting there.
        if (n > 1 && x[0] == x[posN-1] && y[0] == y[posN-1] && z[0] == z[posN-1]
                && !isOnSegment(x[0], y[0])) {
            boolean modified = false;
            // Working on an array lets joined pieces be marked null without disturbing the indices
            // of the others.
            Object[] object = arrayList.toArray();

            // Example: closed input A, B, C, D, A with only C on a segment first gives A-B-C and
            // C-D-A; C-D-A ends at A and A-B-C starts there, so they join into C-D-A-B-C.
            for (int ii = 0; ii < n; ii++) {
                if (object[ii] == null) {
                    continue;
                }

                Polyline3d polyline3da = (Polyline3d) object[ii];

                int posNa = polyline3da.size();
                double[] xa = polyline3da.getX();
                double[] ya = polyline3da.getY();
                double[] za = polyline3da.getZ();

                // 終点が始点と一致する点列か.
                if (x[0] != xa[posNa-1] || y[0] != ya[posNa-1] || z[0] != za[posNa-1]) {
                    // Only pieces ending exactly at the input's start point are candidates for
                    // extension.
                    continue;
                }

                // 始点から始まる点列を探す.
                for (int jj = 0; jj < n; jj++) {
                    // A piece is never joined to itself, and pieces already consumed are skipped.
                    if (ii == jj || object[jj] == null) {
                        continue;
                    }

                    Polyline3d polyline3db = (Polyline3d) object[jj];

                    int posNb = polyline3db.size();
                    double[] xb = polyline3db.getX();
                    double[] yb = polyline3db.getY();
                    double[] zb = polyline3db.getZ();

                    // The piece starting exactly at the input's start point is the one to append.
                    if (x[0] == xb[0] && y[0] == yb[0] && z[0] == zb[0]) {
                        // 先頭点は重複するので飛ばして連結する
                        for (int cc = 1; cc < posNb; cc++) {
                            // Appending from index 1 avoids repeating the shared start point.
                            polyline3da.add(xb[cc], yb[cc], zb[cc]);
                        }
                        // Nulling the consumed piece keeps it from being joined again or returned
                        // separately.
                        object[jj] = null;
                        modified = true;
                        // At most one piece is appended per ending piece.
                        break;
                    }
                }
            }

            // The list is rebuilt only when a join happened, keeping the order of the surviving
            // pieces.
            if (modified) {
                arrayList.clear();
                for (int ii = 0; ii < n; ii++) {
                    if (object[ii] != null) {
                        arrayList.add(object[ii]);
                    }
                }
            }
        }

        // 各点列で重複した点は除く
        if (removeSamePoint) {
            // When removeSamePoint is true, each piece goes through roundMapPlace and then
            // removeSamePoint, both applied in place.
            for (int ii = 0; ii < arrayList.size(); ii++) {
                polyline3d = (Polyline3d) arrayList.get(ii);
                polyline3d.roundMapPlace();
                polyline3d.removeSamePoint();
            }
        }

        // 長さのない点列はリストから外す.
        if (arrayList != null && !arrayList.isEmpty()) {
            // Pieces with zero plan length, such as one reduced to a single repeated point, are
            // dropped from the result.
            ArrayList arrayList1 = new ArrayList(arrayList.size());
            for (int ii = 0; ii < arrayList.size(); ii++) {
                polyline3d = (Polyline3d) arrayList.get(ii);
                if (polyline3d.getLength2D() > 0) {
                    arrayList1.add(polyline3d);
                }
            }

            // If every piece was dropped, the result is traced and null is returned.
            if (!arrayList1.isEmpty()) {
                return arrayList1;
            }
            Chk.wrt("CheckSegmentTile::getDividedPolyline empty arrayList1");
            return null;
        }

        return arrayList;
    }

    /**
     * 境界線分群と複数の線分との交差する数を算出する。
     * @param posN
     * @param x
     * @param y
     * @return
     */
    public final int countIntersection(int posN, double[] x, double[] y) {

        // Fewer than two points give no edge, so the count is zero.
        if (posN < 2) {
            return 0;
        }

        // An empty store cannot be crossed; this is traced and zero is returned.
        if (segmentList.size() == 0) {
            Chk.wrt("CheckSegmentTile::countIntersection zero size");
            return 0;
        }

        // 境界線分群と交差する点数
        int total = 0;
        // Intermediate edges leave out crossings at their own end, so a crossing at a shared
        // vertex is counted once, by the following edge where it is the start; only the last edge
        // counts its end.
        boolean includeTerm = false;

        for (int idx0 = 0, idx1 = 1; idx1 < posN; idx0++, idx1++) {

            // 最後の線分のみ終点での交差を含める
            if (idx1 == posN - 1) {
                // Example: three vertices with a stored segment passing exactly through the middle
                // vertex; the first edge skips the crossing at its end, the second counts it at
                // its start, giving a total of 1.
                includeTerm = true;
            }

            // 境界線と交差する数を算出.
            total += countIntersection(x[idx0], y[idx0], x[idx1], y[idx1], includeTerm);
        }
        // Crossings at the same place on different edges are not merged, since each edge's call
        // starts a fresh set of counted points.
        return total;
    }

    /**
     * 境界線分群と線分１つとの交差数を算出する。
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param includeTerm 終点での交差も数える場合は true
     * @return
     */
    public final int countIntersection(double x0, double y0, double x1, double y1,
            boolean includeTerm) {

        // Guard repeated here because this overload is public and can be called on its own.
        if (segmentList.size() == 0) {
            Chk.wrt("CheckSegmentTile::countIntersection zero size");
            return 0;
        }

        // 検索範囲
        filterCountIntersection.setUp(x0, y0, x1, y1, includeTerm);

        // The filter counts each distinct crossing point once within this call, even where two
        // stored segments meet at that point.
        segmentTile.traverse(x0, y0, x1, y1, filterCountIntersection, false, null);

        // Reads the count from the shared filter; a later count call resets it.
        return filterCountIntersection.count;
    }

    //=============================================================================

    /**
     * 同じ座標の Segment3p を検索し source を返す。
     * @param x0 始点x座標
     * @param y0 始点y座標
     * @param x1 終点x座標
     * @param y1 終点y座標
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @return
     */
    public final Object getSameSegment(double x0, double y0, double x1, double y1,
            boolean sameDirection) {

        // Ends are compared with exact ==; the 1e-5 padding only widens the box used to reject
        // candidates early, and the first match ends the search.
        filterSameSegment2D.setUp(x0, y0, x1, y1, sameDirection);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegment2D, false, null);

        // null both when nothing matches and when the matching segment's source is null;
        // hasSameSegment tells the two cases apart through findSame.
        return filterSameSegment2D.source;
    }

    /**
     * 同じ座標の Segment3p があるかどうかを検索し返す。
     * @param x0 始点x座標
     * @param y0 始点y座標
     * @param x1 終点x座標
     * @param y1 終点y座標
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @return
     */
    public final boolean hasSameSegment(double x0, double y0, double x1, double y1,
            boolean sameDirection) {

        // Same search as getSameSegment, but reports whether a match exists rather than its
        // source.
        filterSameSegment2D.setUp(x0, y0, x1, y1, sameDirection);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegment2D, false, null);

        return filterSameSegment2D.findSame;
    }


    /**
     * 同じ3次元座標の Segment3p があるかどうかを検索し返す。
     *
     * @param x0 始点x座標
     * @param y0 始点y座標
     * @param z0 始点z座標
     * @param x1 終点x座標
     * @param y1 終点y座標
     * @param z1 終点z座標
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @return
     */
    public final boolean hasSameSegment(double x0, double y0, double z0, double x1, double y1, double z1,
            boolean sameDirection) {

        // All six coordinates must be exactly equal, or equal with ends swapped when sameDirection
        // is false; no source is excluded.
        filterSameSegment3D.setUp(x0, y0, z0, x1, y1, z1, sameDirection, null);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegment3D, false, null);

        return filterSameSegment3D.findSame;
    }

    /**
     * 同じ3次元座標の Segment3p を返す。
     *
     * @param x0 始点x座標
     * @param y0 始点y座標
     * @param z0 始点z座標
     * @param x1 終点x座標
     * @param y1 終点y座標
     * @param z1 終点z座標
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @param ignore 無視するソース. 無視しない場合は null
     * @return 該当なしの場合は null.
     */
    public final Segment3p getSameSegment3p(double x0, double y0, double z0, double x1, double y1, double z1,
            boolean sameDirection, Object ignore) {

        // ignore excludes segments whose source is that object, compared by identity, so a segment
        // can be matched against segments from other sources only.
        filterSameSegment3D.setUp(x0, y0, z0, x1, y1, z1, sameDirection, ignore);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegment3D, false, null);

        // segment3pSame is meaningful only when findSame is true.
        if (filterSameSegment3D.findSame) {
            return filterSameSegment3D.segment3pSame;
        }
        return null;
    }
    /**
     * 同じ3次元座標の Segment3p のソースを返す。
     *
     * @param x0 始点x座標
     * @param y0 始点y座標
     * @param z0 始点z座標
     * @param x1 終点x座標
     * @param y1 終点y座標
     * @param z1 終点z座標
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @return ソースオブジェクト. 該当なしの場合は null.
     */
    public final Object getSameSegmentSource(double x0, double y0, double z0, double x1, double y1, double z1,
            boolean sameDirection) {

        filterSameSegment3D.setUp(x0, y0, z0, x1, y1, z1, sameDirection, null);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegment3D, false, null);

        if (filterSameSegment3D.findSame) {
            // Returns the source of the match, which may itself be null.
            return filterSameSegment3D.segment3pSame.getSource();
        }
        return null;
    }
    /**
     * 許容誤差内で同じ線分を探しソースを返す。
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @param useMapTolerance Geom2d のマップ許容誤差を使う場合は true
     * @return
     */
    public final Object getSameSegment(double x0, double y0, double x1, double y1,
            boolean sameDirection, boolean useMapTolerance) {

        // With useMapTolerance, the box padding is Geom2d.getMapTolerance101() instead of 1e-5,
        // and the end comparisons use Geom2d.isSame with the same flag.
        filterSameSegmentTolerance2D.setUp(x0, y0, x1, y1, sameDirection, useMapTolerance);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegmentTolerance2D, false, null);

        // As with the exact variant, null may mean either no match or a match with a null source.
        return filterSameSegmentTolerance2D.source;
    }

    /**
     * 許容誤差内で同じ線分があるかどうかを検索し返す
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param sameDirection 向きも一致する場合のみとするときは true
     * @param useMapTolerance Geom2d のマップ許容誤差を使う場合は true
     * @return
     */
    public final boolean hasSameSegment(double x0, double y0, double x1, double y1,
            boolean sameDirection, boolean useMapTolerance) {

        filterSameSegmentTolerance2D.setUp(x0, y0, x1, y1, sameDirection, useMapTolerance);

        segmentTile.traverse(x0, y0, x1, y1, filterSameSegmentTolerance2D, false, null);

        // Same search, but the answer is whether a match exists within the chosen tolerance.
        return filterSameSegmentTolerance2D.findSame;
    }


    //=============================================================================
    /**
     * 指定領域の線分を抽出しソースから重複を除いたもののリストを返す。
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @param sourceList
     * @return
     */
    public int pickSource(double minX, double minY, double maxX, double maxY, ArrayList sourceList) {

        // The caller's list is cleared first, even when the store is empty.
        sourceList.clear();

        if (segmentList.size() == 0) {
            return 0;
        }

        // workRect2d is shared by all rectangle-based picks and is rewritten on each call.
        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        // The filter gets the rectangle and the caller's list; it also derives the rectangle's
        // centre, which it uses as the reference point.
        filterPickSource.initialize(minX, minY, maxX, maxY, sourceList);

        // A segment's source is collected when the point of that segment nearest the rectangle's
        // centre lies inside the rectangle.
        segmentTile.traverse(workRect2d, filterPickSource, false, null);

        // The count is of distinct sources, not of segments.
        return sourceList.size();
    }

    //=============================================================================
    /**
     * 指定線分と最初に交差する点を求める。
     * @param initX
     * @param initY
     * @param termX
     * @param termY
     * @param point4s
     * @return
     */
    public final boolean getIntersectionShoot(double initX, double initY,
            double termX, double termY, Point4s point4s) {

        // initialize resets point4s.w to infinity and its source to null, so point4s changes even
        // when no crossing is found.
        filterIntersectionShoot.initialize(initX, initY, termX, termY, point4s);

        // Every candidate is examined; the crossing nearest the probe's start, excluding hits at
        // or near either probe end, is kept.
        segmentTile.traverse(initX, initY, termX, termY, filterIntersectionShoot, false, null);

        // True when a crossing was kept; point4s then holds its position, height, probe parameter
        // and source.
        return filterIntersectionShoot.result;
    }

    //=============================================================================
    /**
     * 指定線分が境界線群と交差するか調べる。
     * @param initX
     * @param initY
     * @param termX
     * @param termY
     * @param notIncludeTerm 接する点だけの箇所を除く場合 true
     * @return
     */
    public final boolean isSegmentIntersect(double initX, double initY,
            double termX, double termY, boolean notIncludeTerm) {

        // An empty store never intersects.
        if (segmentList.size() == 0) {
            return false;
        }

        // notIncludeTerm drops crossings exactly at the probe's start or end; any other crossing
        // sets the result and stops the search.
        filterIsSegmentIntersect.setUp(initX, initY, termX, termY, notIncludeTerm);

        segmentTile.traverse(initX, initY, termX, termY, filterIsSegmentIntersect, false, null);

        return filterIsSegmentIntersect.result;
    }

    //=============================================================================
    /**
     * 指定線分とすべての境界線の交差する点を求める。
     * @param initX
     * @param initY
     * @param termX
     * @param termY
     * @param ignore
     * @param arrayListPoint3s
     * @return
     */
    public final int getAllIntersection1(double initX, double initY,
            double termX, double termY, Object ignore, ArrayList arrayListPoint3s) {

        // リストクリア
        arrayListPoint3s.clear();

        if (segmentList.size() == 0) {
            Chk.wrt("CheckSegmentTile::getAllIntersection1 zero size");
            return 0;
        }

        // Passing null for the segment list makes the filter collect points only.
        filterAllIntersection.setUp(initX, initY, termX, termY, ignore, arrayListPoint3s, null);

        // Every crossing is recorded with no deduplication, so a point shared by two stored
        // segments appears twice.
        segmentTile.traverse(initX, initY, termX, termY, filterAllIntersection, false, null);

        // The return value is the number of crossing points collected.
        return arrayListPoint3s.size();
    }

    /**
     * 指定線分とすべての境界線の交差する点と、交差した線分を求める。
     * @param initX
     * @param initY
     * @param termX
     * @param termY
     * @param ignore
     * @param arrayListPoint3s
     * @param arrayListSegment3p
     * @return
     */
    public final int getAllIntersection2(double initX, double initY,
            double termX, double termY, Object ignore, ArrayList arrayListPoint3s, ArrayList arrayListSegment3p) {

        // リストクリア
        arrayListPoint3s.clear();
        // Both output lists are cleared before the empty-store check, so they are empty on that
        // early return too.
        arrayListSegment3p.clear();

        if (segmentList.size() == 0) {
            Chk.wrt("CheckSegmentTile::getAllIntersection1 zero size");
            return 0;
        }

        // Points and segments are added in pairs, so index i in each list refers to the same
        // crossing.
        filterAllIntersection.setUp(initX, initY, termX, termY, ignore, arrayListPoint3s, arrayListSegment3p);

        segmentTile.traverse(initX, initY, termX, termY, filterAllIntersection, false, null);

        return arrayListPoint3s.size();
    }

    /**
     * 指定円内で指定点に最寄りの線分を一つ取り出す。
     * @param centerX
     * @param centerY
     * @param radius
     * @param nearPoint3d
     * @return
     */
    public Segment3p pickNearestByCircle(double centerX, double centerY, double radius, Point3d nearPoint3d) {
        // The circle's bounding square has the same centre as the circle, so pickNearest measures
        // distances from the circle's centre.
        double minX = centerX - radius;
        double minY = centerY - radius;
        double maxX = centerX + radius;
        double maxY = centerY + radius;

        // nearPoint3d is filled by pickNearest whenever a candidate is found, even if the check
        // below then rejects it.
        Segment3p segment3p = pickNearest(minX, minY, maxX, maxY, nearPoint3d);
        if(segment3p == null) {
            return null;
        }
        // 半径内に収まっているか確認
        double distX = nearPoint3d.x - centerX;
        double distY = nearPoint3d.y - centerY;
        // The nearest point found in the square may lie in a corner outside the circle; since it
        // is the closest candidate, no other can be inside, so null is returned. Example: radius 1
        // and nearest point (0.8,0.8) from centre (0,0) gives 1.28 > 1.
        if(distX * distX + distY * distY <= radius*radius) {
            return segment3p;
        }

        return null;
    }

    /**
     * 指定範囲でその中心に最寄りの線分を一つ取り出す。
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @param nearPoint3d
     * @return
     */
    public Segment3p pickNearest(double minX, double minY, double maxX, double maxY, Point3d nearPoint3d) {

        // An empty store yields null and leaves nearPoint3d untouched.
        if (segmentList.size() == 0) {
            return null;
        }

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        // nearPoint3d receives the x and y of the best point and a height computed along its
        // segment; it is written only when a candidate improves the best so far.
        filterPickNearest.initialize(minX, minY, maxX, maxY, nearPoint3d);

        segmentTile.traverse(workRect2d, filterPickNearest, false, null);

        // null when no segment's nearest point to the centre falls inside the rectangle.
        return filterPickNearest.target;
    }

    //=============================================================================
    /**
     * 指定線分が境界線と交差する点を1つ求める。
     * @param initX
     * @param initY
     * @param termX
     * @param termY
     * @return 交点. ない場合は null.
     */
    public final Point3d hasIntersection(double initX, double initY,
            double termX, double termY) {

        if (segmentList.size() == 0) {
            return null;
        }

        // Only crossings strictly inside both segments count, so touching at an endpoint is not
        // reported.
        filterHasIntersection.setUp(initX, initY, termX, termY);

        segmentTile.traverse(initX, initY, termX, termY, filterHasIntersection, false, null);

        // The first qualifying crossing stops the traversal, so with several crossings the one
        // returned depends on traversal order.
        if (filterHasIntersection.intersected) {
            // A new Point3d is built from the filter's stored values; its z is computed on the
            // stored segment at the crossing.
            return new Point3d(filterHasIntersection.posX, filterHasIntersection.posY, filterHasIntersection.posZ);
        } else {
            return null;
        }
    }

    //=============================================================================
    /**
     * 指定点の半径に含まれる始終点を条件として線分を取り出す。
     * @param pickX
     * @param pickY
     * @param radius
     * @param arrayListSegment3p
     * @return
     */
    public int pickPoint(double pickX, double pickY, double radius, ArrayList arrayListSegment3p) {

        // The list is cleared before the empty-store check, so it is empty on that early return
        // too.
        arrayListSegment3p.clear();

        if (segmentList.size() == 0) {
            return 0;
        }

        double minX = pickX - radius;
        double minY = pickY - radius;
        double maxX = pickX + radius;
        double maxY = pickY + radius;

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        // A segment is picked when either of its endpoints is within radius of the point; squared
        // distances are compared and the boundary is included.
        filterPickPoint.initialize(pickX, pickY, radius, arrayListSegment3p);

        // The tile search covers the square around the circle; the filter applies the exact
        // circular test.
        segmentTile.traverse(workRect2d, filterPickPoint, false, null);

        return arrayListSegment3p.size();
    }

    /**
     * 指定点の半径内に含まれる線分を得る。
     * @param centerX
     * @param centerY
     * @param radius
     * @param arrayListSegment3p
     * @return
     */
    public int pickSegmentByCircle(double centerX, double centerY, double radius, ArrayList arrayListSegment3p) {

        arrayListSegment3p.clear();

        if (segmentList.size() == 0) {
            return 0;
        }

        // The bounding square is passed both to traverse and to the filter, which picks a segment
        // when its point nearest the centre is within radius.
        double minX = centerX - radius;
        double minY = centerY - radius;
        double maxX = centerX + radius;
        double maxY = centerY + radius;

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        filterPickSegmentByCircle.initialize(centerX, centerY, radius, minX, minY, maxX, maxY, arrayListSegment3p);

        segmentTile.traverse(workRect2d, filterPickSegmentByCircle, false, null);

        // Each segment appears at most once in the list.
        return arrayListSegment3p.size();
    }


    //=============================================================================
    /**
     * 指定点を中心とする球内に含まれる線分を得る。
     * @param centerX
     * @param centerY
     * @param centerZ
     * @param radius
     * @param arrayListSegment3p
     * @return
     */
    public int pickSegmentBySphere(double centerX, double centerY, double centerZ,
            double radius, ArrayList arrayListSegment3p) {

        arrayListSegment3p.clear();
        if (segmentList.size() == 0) {
            return 0;
        }

        // The z bounds go only to the filter; the tile index searches the x/y square of the
        // sphere.
        double minX = centerX - radius;
        double minY = centerY - radius;
        double minZ = centerZ - radius;

        double maxX = centerX + radius;
        double maxY = centerY + radius;
        double maxZ = centerZ + radius;

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        filterPickSegmentBySphere.initialize(centerX, centerY, centerZ, radius, minX, minY,
                minZ, maxX, maxY, maxZ, arrayListSegment3p);

        // A segment is picked when its 3D point nearest the centre is within radius.
        segmentTile.traverse(workRect2d, filterPickSegmentBySphere, false, null);

        return arrayListSegment3p.size();
    }

    //=============================================================================
    /**
     * 指定点列と交差する線分を得る。
     * @param coordN
     * @param coordX
     * @param coordY
     * @return
     */
    public Segment3p[] pickSegmentByPolyline(int coordN, double[] coordX, double[] coordY) {

        // An empty store yields null rather than an empty array.
        if (segmentList.size() == 0) {
            return null;
        }

        Rect2d envRect2d = new Rect2d();
        // The query polyline's envelope limits both the tile search and the filter's quick
        // rejection.
        envRect2d.expand(coordN, coordX, coordY);

        // 10000 is only the initial capacity; the list grows as needed.
        ArrayList arrayListSegment3p = new ArrayList(10000);

        filterPickSegmentByPolyline.initialize(coordN, coordX, coordY, envRect2d.minX,
                envRect2d.minY, envRect2d.maxX, envRect2d.maxY, arrayListSegment3p);

        segmentTile.traverse(envRect2d, filterPickSegmentByPolyline, false, null);

        // No crossing segment yields null, not an empty array.
        if (arrayListSegment3p.isEmpty()) {
            return null;
        }

        // Copies into a typed array; the Segment3p objects are the stored ones.
        Object[] object = arrayListSegment3p.toArray();
        Segment3p[] segment3p = new Segment3p[object.length];
        System.arraycopy(object, 0, segment3p, 0, object.length);

        return segment3p;
    }

    //=============================================================================
    /**
     * 指定高度の等高線との交点を求める。
     * @param posN
     * @param x
     * @param y
     * @param altitude
     * @param point4s
     * @return
     */
    public final boolean getIntersectionContour(int posN, double[] x, double[] y,
            double altitude, Point4s point4s) {

        int idx0 = 0;
        int idx1 = 1;

        // Edges are tried in order and the first edge with any contour crossing wins; point4s then
        // holds the crossing nearest that edge's start, with w relative to that edge, not to the
        // whole polyline.
        for (; idx1 < posN; idx0++, idx1++) {
            if (getIntersectionContour(x[idx0], y[idx0], x[idx1], y[idx1], altitude, point4s)) {
                return true;
            }
        }
        // Fewer than two points leave the loop empty and the result is false.
        return false;
    }

    //=============================================================================
    /**
     * 指定高度の等高線との交点を求める。
     * @param initX
     * @param initY
     * @param termX
     * @param termY
     * @param altitude
     * @param point4s
     * @return
     */
    public final boolean getIntersectionContour(double initX, double initY,
            double termX, double termY, double altitude, Point4s point4s) {

        // Only stored segments with both ends within 1e-5 of the altitude count, that is, pieces
        // lying level at that height.
        filterIntersectionContour.initialize(initX, initY, termX, termY, altitude, point4s);

        // Every candidate is examined, and the crossing nearest the probe's start is kept.
        segmentTile.traverse(initX, initY, termX, termY, filterIntersectionContour, false, null);

        return filterIntersectionContour.result;
    }

    //=============================================================================
    /**
     * 指定長方形に掛かる線分を得る。
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @return
     */
    public Segment3p[] pickSegmentByRectangle(double minX, double minY, double maxX, double maxY) {

        ArrayList arrayList = new ArrayList();
        // A temporary list collects the picks; zero picks gives null rather than an empty array.
        if(pickSegmentByRectangle(minX, minY, maxX, maxY, arrayList) <= 0) {
            return null;
        }

        return Segment3pUtil.systemArraycopy(arrayList);
    }

    /**
     * 指定矩形に掛かる線分を arrayListSegment3p に取り出す。
     * @param minX
     * @param minY
     * @param maxX
     * @param maxY
     * @param arrayListSegment3p
     * @return
     */
    public int pickSegmentByRectangle(double minX, double minY, double maxX,
            double maxY, ArrayList arrayListSegment3p) {

        // The caller's list is cleared before the empty-store check.
        arrayListSegment3p.clear();

        if (segmentList.size() == 0) {
            return 0;
        }

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        // The filter builds a fresh PolygonOutside for the rectangle on each call and keeps
        // segments that have some part inside it.
        filterPickSegmentByRectangle.initialize(minX, minY, maxX, maxY, arrayListSegment3p);

        segmentTile.traverse(workRect2d, filterPickSegmentByRectangle, false, null);

        return arrayListSegment3p.size();
    }


    //=============================================================================
    /**
     * 指定三角形と交差する線分を得る。
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param arrayList
     * @return
     */
    public int pickSegmentByTriangle(double x0, double y0, double x1, double y1,
            double x2, double y2, ArrayList arrayList) {

        arrayList.clear();

        if (segmentList.size() == 0) {
            return 0;
        }

        // The triangle's bounding box drives both the tile search and the quick rejection before
        // the exact triangle test.
        double minX = Geom1d.getMin(x0, x1, x2);
        double minY = Geom1d.getMin(y0, y1, y2);

        double maxX = Geom1d.getMax(x0, x1, x2);
        double maxY = Geom1d.getMax(y0, y1, y2);

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        // The triangle's corners and its box are both handed to the filter; the box only speeds up
        // rejection.
        filterPickSegmentByTriangle.initialize(x0, y0, x1, y1, x2, y2, minX, minY, maxX, maxY, arrayList);

        segmentTile.traverse(workRect2d, filterPickSegmentByTriangle, false, null);

        return arrayList.size();
    }


    //=================================================================================
    /**
     * 点から境界線分群への垂線の足の座標+線分(Point3s)を返す。
     *
     * @param cordX 点x座標
     * @param cordY 点y座標
     * @param cordZ 点z座標
     * @param radius 半径
     * @param includeEndPoint 垂線の足がない線分で始終点も対象とする場合は true
     * @return 半径内で最短のもの. ない場合は null.
     */
    public Point3s getFootSegment3D(double cordX, double cordY, double cordZ, double radius,
            boolean includeEndPoint) {

        if (segmentList.size() == 0) {
            return null;
        }

        // 半径のBOX
        double minX = cordX - radius;
        // The search box is a 2D square around the point; the radius limit itself is applied in 3D
        // by the filter.
        double minY = cordY - radius;
        double maxX = cordX + radius;
        double maxY = cordY + radius;

        workRect2d.minX = minX;
        workRect2d.minY = minY;
        workRect2d.maxX = maxX;
        workRect2d.maxY = maxY;

        // includeEndPoint lets a segment with no foot still compete through its two ends.
        filterGetFootSegment3D.initialize(cordX, cordY, cordZ, radius, includeEndPoint, minX, minY, maxX, maxY);

        segmentTile.traverse(workRect2d, filterGetFootSegment3D, false, null);

        // The returned Point3s carries the Segment3p itself as its source, not that segment's
        // source object; null when nothing lies within radius.
        return filterGetFootSegment3D.getPoint3s();
    }

    //=============================================================================
    // Filter for Segment3p used by segmentTile.
    //=============================================================================

    //=============================================================================
    /**
     * 許容誤差内で同じ座標の Segment3p を検索し source を返す。
     */
    private class FilterSameSegmentTolerance2D implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private boolean sameDirection;
        private boolean useMapTolerance;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /**
         * findSame and source are read by the outer class after the traversal; setUp resets both.
         */
        boolean findSame;
        Object source;

        public void setUp(double x0, double y0, double x1, double y1,
                boolean sameDirection, boolean useMapTolerance) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.sameDirection = sameDirection;
            this.useMapTolerance = useMapTolerance;

            // The probe's bounding box is widened by this padding so stored segments whose ends
            // sit just outside it still reach the tolerant comparison.
            double tolerance = useMapTolerance ? Geom2d.getMapTolerance101() : 1.0e-5;
            minX = (x0 < x1 ? x0 : x1) - tolerance;
            minY = (y0 < y1 ? y0 : y1) - tolerance;
            maxX = (x0 > x1 ? x0 : x1) + tolerance;
            maxY = (y0 > y1 ? y0 : y1) + tolerance;

            findSame = false;
            source = null;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // A stored segment is rejected only when both its ends lie beyond the same side of the
            // box; one end inside, or ends on opposite sides, keeps it.
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // Start matched to start and end to end is the same-direction case.
            if (Geom2d.isSame(x0, y0, init.x, init.y, useMapTolerance)
                    && Geom2d.isSame(x1, y1, term.x, term.y, useMapTolerance)) {
                // 同じもの
                findSame = true;
                source = segment3p.getSource();
                // Returning 2 ends the traversal at the first match.
                return 2;
            }

            // 向きを問わない場合は逆向きも同じものとみなす.
            if (!sameDirection && Geom2d.isSame(x0, y0, term.x, term.y, useMapTolerance)
                    && Geom2d.isSame(x1, y1, init.x, init.y, useMapTolerance)) {
                // With sameDirection false, a stored segment running the other way also counts as
                // the same.
                findSame = true;
                source = segment3p.getSource();
                return 2;
            }

            // 0 lets the traversal continue to the next candidate.
            return 0;
        }
    }

    //=============================================================================
    /**
     * 同じ座標の Segment3p を検索し source を返す。
     */
    private class FilterSameSegment2D implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private boolean sameDirection;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        boolean findSame;
        Object source;

        public void setUp(double x0, double y0, double x1, double y1,
                boolean sameDirection) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.sameDirection = sameDirection;

            // The comparison that follows uses exact ==, so the 1e-5 padding only protects the box
            // test from excluding an exact match.
            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            findSame = false;
            source = null;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // Coordinates must be exactly equal; z is not compared.
            if (x0 == init.x && y0 == init.y && x1 == term.x && y1 == term.y) {
                // 同じもの
                findSame = true;
                source = segment3p.getSource();
                return 2;
            }

            // 向きを問わない場合は逆向きも同じものとみなす.
            if (!sameDirection && x0 == term.x && y0 == term.y && x1 == init.x && y1 == init.y) {
                // Reverse match, accepted only when direction does not matter.
                findSame = true;
                source = segment3p.getSource();
                return 2;
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 同じ3次元座標の Segment3p を検索する。
     */
    private class FilterSameSegment3D implements TraverseFilter {

        private double x0;
        private double y0;
        private double z0;

        private double x1;
        private double y1;
        private double z1;

        private boolean sameDirection;

        private Object ignore;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /** 同じ線分が見つかった場合 true */
        boolean findSame;

        /** 見つかった線分 */
        Segment3p segment3pSame;

        public void setUp(double x0, double y0, double z0,
                double x1, double y1, double z1, boolean sameDirection, Object ignore) {

            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;

            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;

            this.sameDirection = sameDirection;

            this.ignore = ignore;

            // The box is 2D; z takes part only in the exact comparison.
            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            findSame = false;
            segment3pSame = null;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p)object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX)
                    || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX)
                    || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // ソースの除外判定
            if (ignore != null && ignore == segment3p.getSource()) {
                // ignore is compared by identity with the segment's source.
                return 0;
            }

            // 両端の座標が同じ場合だけ
            if (x0 == init.x && y0 == init.y && z0 == init.z && x1 == term.x && y1 == term.y
                    && z1 == term.z) {
                // 同じ
                findSame = true;
                // The matching segment itself is kept so callers can reach its points or source.
                segment3pSame = segment3p;
                return 2;
            }

            // 向きを問わない場合は逆向きも同じものとみなす.
            if (!sameDirection && x0 == term.x && y0 == term.y && z0 == term.z && x1 == init.x
                    && y1 == init.y && z1 == init.z) {
                // 向きが違って同じ
                findSame = true;
                // A reversed match returns the stored segment as stored, so its start is the
                // probe's end.
                segment3pSame = segment3p;
                return 2;
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定領域の線分を抽出しソースから重複を除いたもののリストを返す。
     */
    private class FilterPickSource implements TraverseFilter {
        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private double midX;
        private double midY;

        private ArrayList sourceList;

        void initialize(double minX, double minY, double maxX, double maxY, ArrayList arrayList) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.sourceList = arrayList;

            // The rectangle's centre is the reference point for the nearest-point test.
            midX = (minX + maxX) / 2.0;
            midY = (minY + maxY) / 2.0;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double x0 = init.x;
            double y0 = init.y;
            double x1 = term.x;
            double y1 = term.y;

            // The four early returns drop segments lying wholly beyond one side of the rectangle.
            if (x0 < minX && x1 < minX) {
                return 0;
            }
            if (y0 < minY && y1 < minY) {
                return 0;
            }

            if (x0 > maxX && x1 > maxX) {
                return 0;
            }
            if (y0 > maxY && y1 > maxY) {
                return 0;
            }

            // 指定長方形の中点からの線分の最寄り点
            Geom2d.getNearestPoint(midX, midY, x0, y0, x1, y1);

            // Geom2d returns the nearest point through its static intersection fields, read before
            // any other Geom2d call. Example: segment (8,13)-(13,8) against rectangle
            // (0,0)-(10,10) passes the side tests, but its point nearest (5,5) is (10.5,10.5),
            // outside, so it is skipped.
            if (Geom2d.intersectionX < minX) {
                return 0;
            }
            if (Geom2d.intersectionY < minY) {
                return 0;
            }

            if (Geom2d.intersectionX > maxX) {
                return 0;
            }
            if (Geom2d.intersectionY > maxY) {
                return 0;
            }

            // 最寄り点が矩形の範囲内に収まっている場合
            Object source = segment3p.getSource();
            // contains uses equals, so a source shared by several segments is listed once; a null
            // source can also be listed once.
            if (!sourceList.contains(source)) {
                sourceList.add(source);
            }

            // Always 0, so every candidate is examined.
            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定範囲の中心に最寄りの線分を一つ取り出す。
     */
    private class FilterPickNearest implements TraverseFilter {

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private double midX;
        private double midY;

        private Point3d point3d;

        /**
         * dist2 holds the best squared distance so far; starting at infinity lets the first
         * accepted candidate win.
         */
        private double dist2;

        Segment3p target;

        void initialize(double minX, double minY, double maxX, double maxY, Point3d point3d) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.point3d = point3d;

            midX = (minX + maxX) / 2.0;
            midY = (minY + maxY) / 2.0;

            dist2 = Double.POSITIVE_INFINITY;
            target = null;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double x0 = init.x;
            double y0 = init.y;
            double x1 = term.x;
            double y1 = term.y;

            // The first four early returns drop segments lying wholly beyond one side of the
            // rectangle.
            if (x0 < minX && x1 < minX) {
                return 0;
            }
            if (y0 < minY && y1 < minY) {
                return 0;
            }

            if (x0 > maxX && x1 > maxX) {
                return 0;
            }
            if (y0 > maxY && y1 > maxY) {
                return 0;
            }

            // 指定長方形の中点から各線分の最寄り点算出
            Geom2d.getNearestPoint(midX, midY, x0, y0, x1, y1);

            // The next four drop segments whose point nearest the centre lies outside the
            // rectangle.
            if (Geom2d.intersectionX < minX) {
                return 0;
            }
            if (Geom2d.intersectionY < minY) {
                return 0;
            }

            if (Geom2d.intersectionX > maxX) {
                return 0;
            }
            if (Geom2d.intersectionY > maxY) {
                return 0;
            }

            // 最寄り点が矩形の範囲内に収まっている場合

            double nearPointX = Geom2d.intersectionX;
            double nearPointY = Geom2d.intersectionY;
            // parameterS is the nearest point's position along the stored segment, used below for
            // its height.
            double nearPointS = Geom2d.parameterS;

            double dx = nearPointX - midX;
            double dy = nearPointY - midY;
            double distance2 = dx * dx + dy * dy;

            // Strict < keeps the earliest of equally near candidates in traversal order.
            if (distance2 < dist2) {
                dist2 = distance2;
                target = segment3p;

                // point3d is updated together with target, so it always describes the current
                // best.
                point3d.x = nearPointX;
                point3d.y = nearPointY;
                // The height is computed along the stored segment at the nearest point's
                // parameter.
                point3d.z = Geom3d.calcElevation(init.z, term.z, nearPointS);
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 点が境界線分群の端点にあるか？
     */
    private class FilterOnTermPoint implements TraverseFilter {

        private double x0;
        private double y0;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        boolean result;

        public void setUp(double x0, double y0) {

            this.x0 = x0;
            this.y0 = y0;

            minX = x0 - 1.0e-5;
            minY = y0 - 1.0e-5;
            maxX = x0 + 1.0e-5;
            maxY = y0 + 1.0e-5;

            result = false;
        }

        /**
         */
        public int acceptObject(Object object) {
            // No box test here: every candidate the traversal offers goes straight to the endpoint
            // comparison.
            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();

            // 座標が一致しているか?
            if (Geom2d.isSame(init.x, init.y, x0, y0)) {
                // The start is checked first; a match within isSame's default tolerance sets
                // result and stops the search.
                result = true;
                return 2;
            }

            Point3d term = segment3p.getTerm();

            // 座標が一致しているか?
            if (Geom2d.isSame(term.x, term.y, x0, y0)) {
                // The end is checked only when the start did not match.
                result = true;
                return 2;
            }
            return 0;
        }
    }

    //=============================================================================
    /**
     * 点が境界線分群上にあるか厳密に判定する。
     */
    private class FilterOnSegmentExact implements TraverseFilter {

        private double x0;
        private double y0;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private Object objectIgnore;

        boolean result;

        public void setUp(double x0, double y0, Object objectIgnore) {

            this.x0 = x0;
            this.y0 = y0;

            // The box half-width is Geom2d.mapTolerance099, the same as in the other on-segment
            // filters.
            minX = x0 - Geom2d.mapTolerance099;
            minY = y0 - Geom2d.mapTolerance099;
            maxX = x0 + Geom2d.mapTolerance099;
            maxY = y0 + Geom2d.mapTolerance099;

            this.objectIgnore = objectIgnore;

            result = false;
        }

        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;

            // 同じソースは除く
            if (objectIgnore != null && objectIgnore == segment3p.getSource()) {
                // Segments whose source is objectIgnore, by identity, are skipped; getOnSegment
                // passes null, so none are.
                return 0;
            }

            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // Passes false, false where the other on-segment filters pass true, true; the first
            // hit stops the search.
            if (Geom2d.getParameterOnSegment(init.x, init.y, term.x, term.y, x0, y0, false, false)) {
                result = true;
                return 2;
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 点が乗っている境界線分をすべて返す。
     */
    private class FilterOnSegment2 implements TraverseFilter {

        private double x0;
        private double y0;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private Object ignore;

        /** 引数の ArrayList<Segment3p> */
        private ArrayList arrayList;

        public void setUp(double x0, double y0, Object ignore, ArrayList arrayList) {

            this.x0 = x0;
            this.y0 = y0;

            minX = x0 - Geom2d.mapTolerance099;
            minY = y0 - Geom2d.mapTolerance099;
            maxX = x0 + Geom2d.mapTolerance099;
            maxY = y0 + Geom2d.mapTolerance099;

            this.ignore = ignore;
            this.arrayList = arrayList;
            // The caller's list is cleared here, so each call starts with an empty result.
            arrayList.clear();
        }

        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;

            // 同じソースは除く
            if (ignore != null && ignore == segment3p.getSource()) {
                // Segments whose source is ignore, compared by identity, are skipped.
                return 0;
            }

            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // Same on-segment test as FilterOnSegment, but every match is collected instead of
            // stopping at the first.
            if (Geom2d.getParameterOnSegment(init.x, init.y, term.x, term.y, x0, y0, true, true)) {

                // contains keeps the list free of repeats if a segment is offered more than once.
                if (!arrayList.contains(segment3p)) {
                    arrayList.add(segment3p);
                }

            }

            // Always 0, so all segments at the point are found.
            return 0;
        }
    }

    //=============================================================================
    /**
     * 点が境界線分群上にあるか判定する。
     */
    private class FilterOnSegment implements TraverseFilter {

        private double x0;
        private double y0;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private Object ignore;

        boolean result;

        public void setUp(double x0, double y0, Object ignore) {

            this.x0 = x0;
            this.y0 = y0;

            minX = x0 - Geom2d.mapTolerance099;
            minY = y0 - Geom2d.mapTolerance099;
            maxX = x0 + Geom2d.mapTolerance099;
            maxY = y0 + Geom2d.mapTolerance099;

            this.ignore = ignore;

            // result starts false, so a traversal that offers no candidate answers false.
            result = false;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;

            // 同じソースは除く
            if (ignore != null && ignore == segment3p.getSource()) {
                // Segments whose source is ignore, compared by identity, are skipped.
                return 0;
            }

            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // The first segment the point lies on sets result and stops the traversal.
            if (Geom2d.getParameterOnSegment(init.x, init.y, term.x, term.y, x0, y0, true, true)) {
                result = true;
                return 2;
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 点の標高を求める。
     * 一つでも点が乗る線分が見つかったら終了.
     */
    private class FilterGetElevation implements TraverseFilter {

        private double x0;
        private double y0;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        boolean result;
        double elevation;

        public void setUp(double x0, double y0) {

            this.x0 = x0;
            this.y0 = y0;

            // This box uses a fixed 1e-5 padding, while the on-segment filters use
            // Geom2d.mapTolerance099.
            minX = x0 - 1.0e-5;
            minY = y0 - 1.0e-5;
            maxX = x0 + 1.0e-5;
            maxY = y0 + 1.0e-5;

            result = false;

            // elevation starts at -999.0 and keeps that value when no segment is found;
            // getElevation copies it only on success.
            elevation = -999.0;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // The point's parameter along the segment is taken from Geom2d's static result right
            // after the test.
            if (Geom2d.getParameterOnSegment(init.x, init.y, term.x, term.y, x0, y0, true, true)) {
                result = true;
                // The height is computed from the segment's end heights at that parameter.
                elevation = Geom3d.calcElevation(init.z, term.z, Geom2d.parameterS);
                return 2;
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定点から許容範囲内にある線分を探す。
     */
    private class FilterInSegment implements TraverseFilter {

        private double x0;
        private double y0;
        private double z0;

        private double toleranceXY2;
        private double toleranceZ;

        private ArrayList arrayList;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        public void setUp(double x0, double y0, double z0, double toleranceXY2,
                double toleranceZ, ArrayList arrayList) {

            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;

            // The plan tolerance arrives squared, so its square root gives the box half-width;
            // toleranceXY2 0.25 gives a box 0.5 either side of the point.
            double toleranceXY = Math.sqrt(toleranceXY2);
            minX = x0 - toleranceXY;
            minY = y0 - toleranceXY;
            maxX = x0 + toleranceXY;
            maxY = y0 + toleranceXY;

            this.toleranceXY2 = toleranceXY2;
            this.toleranceZ = toleranceZ;

            this.arrayList = arrayList;
            // Clearing the caller's list here means getInSegment returns only this search's
            // matches.
            this.arrayList.clear();
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 座標範囲で判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // 垂線の足を求める
            if (!Geom2d.getFootSegment(x0, y0, init.x, init.y, term.x, term.y)) {
                // A segment with no foot of the perpendicular from the point is skipped.
                return 0;
            }
            // The foot and its parameter are read from Geom2d's static results before any further
            // Geom2d call.
            double mtripX = Geom2d.intersectionX;
            double mtripY = Geom2d.intersectionY;
            double parameterS = Geom2d.parameterS;

            // 始終点上の場合は無視する
            if (parameterS != 0.0f && parameterS != 1.0f) {
                // 線分の内部

            } else {
                return 0;
            }

            // 平面距離
            double dX = mtripX - x0;
            // The squared plan distance is compared with the squared tolerance, so no square root
            // is needed per candidate.
            double dY = mtripY - y0;
            if ((dX * dX + dY * dY) > toleranceXY2) {
                return 0;
            }

            // 高さ方向で判定
            double mtripZ = Geom3d.calcElevation(init.z, term.z, parameterS);
            // The height at the foot is computed along the segment and compared with z0.
            if (Math.abs(z0 - mtripZ) > toleranceZ) {
                return 0;
            }

            // Segments passing every test are appended without a duplicate check.
            arrayList.add(segment3p);

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定線分上でパラメータが最小となる境界線分群との交点を求める。
     */
    private class FilterNearestIntersection implements TraverseFilter {
        double x0;
        double y0;
        double x1;
        double y1;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /**
         * parameter is the smallest probe parameter found so far; starting at infinity lets the
         * first crossing win.
         */
        private double parameter;

        // 指定線分の始点での交差を除く場合は true
        boolean skipInit;

        // 無視するソースオブジェクト
        private Object ignoreSource;

        // 結果格納先
        Point4s point4s;

        /** 結果が見つかった場合 true */
        boolean result;

        public void setUp(double x0, double y0, double x1, double y1,
                boolean skipStart, Object ignoreSource, Point4s point4s) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;

            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            this.skipInit = skipStart;

            this.ignoreSource = ignoreSource;

            this.point4s = point4s;

            this.result = false;

            // Resetting parameter and result makes each query independent of the last.
            this.parameter = Double.POSITIVE_INFINITY;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 除外判定
            if (ignoreSource != null && ignoreSource == segment3p.getSource()) {
                // Segments whose source is ignoreSource, by identity, are skipped.
                return 0;
            }

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // Only the stored segment carries heights into Geom3d.getIntersection; the probe is
            // given in x and y.
            if (!Geom3d.getIntersection(init.x, init.y, init.z, term.x, term.y, term.z,
                    x0, y0, x1, y1)) {
                return 0;
            }

            // 指定線分の始点での交差を除く
            if (skipInit && Geom3d.parameterT == 0.0) {
                // With skipInit, a crossing exactly at probe parameter 0 is ignored, so a probe
                // starting on a segment finds the next crossing rather than its own start.
                return 0;
            }

            // パラメータがより小さい交点を採用する.
            if (Geom3d.parameterT < parameter) {
                // point4s is overwritten whenever a smaller parameter appears; crossings at probe
                // parameters 0.7 and then 0.3 leave the 0.3 crossing.
                point4s.x = Geom3d.intersectionX;
                point4s.y = Geom3d.intersectionY;
                point4s.z = Geom3d.intersectionZ;
                point4s.w = Geom3d.parameterT;

                point4s.setSource(segment3p.getSource());

                parameter = Geom3d.parameterT;
                result = true;
            }

            // Always 0, since a later candidate may cross earlier along the probe.
            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定線分が境界線分群と交差するか判定する。
     */
    private class FilterIsSegmentIntersect implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private boolean ignoreTerm;

        /** 結果 */
        boolean result;

        public void setUp(double x0, double y0, double x1, double y1,
                boolean notIncludeTerm) {
            this.x0 = x0;
            this.y0 = y0;

            this.x1 = x1;
            this.y1 = y1;

            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            this.ignoreTerm = notIncludeTerm;

            this.result = false;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            if (!Geom3d.getIntersection(init.x, init.y, init.z, term.x, term.y, term.z,
                    x0, y0, x1, y1)) {
                return 0;
            }

            // parameterT is the crossing's position along the probe.
            double parameter = Geom3d.parameterT;

            // 指定線分の端点で接するだけの場合は除く
            if (ignoreTerm && (parameter == 0.0 || parameter == 1.0)) {
                // With ignoreTerm, a crossing exactly at probe parameter 0 or 1 is skipped, but
                // the search goes on.
                return 0;
            }

            result = true;
            // Any other crossing settles the answer, so the traversal stops.
            return 2;
        }
    }

    //=============================================================================
    /**
     * 指定線分と交わる境界線分群の交点をすべて求める。
     */
    private class FilterAllIntersection implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private double parameter;

        /** 交点(Point3s)の格納先 */
        private ArrayList arrayListPoint3s;
        /** 交差した線分の格納先. null なら格納しない */
        private ArrayList arrayListSegment3p;

        /** 無視するソース */
        private Object ignore;

        /** 結果 */
        boolean result;

        public void setUp(double x0, double y0, double x1, double y1, Object ignore,
                ArrayList arrayListPoint3s, ArrayList arrayListSegment3p) {
            this.x0 = x0;
            this.y0 = y0;

            this.x1 = x1;
            this.y1 = y1;

            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            this.ignore = ignore;

            this.arrayListPoint3s = arrayListPoint3s;
            this.arrayListSegment3p = arrayListSegment3p;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 無視するソースの場合
            if (ignore != null && segment3p.getSource() == ignore) {
                // Segments whose source is ignore, by identity, are skipped.
                return 0;
            }

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // The stored segment is passed first, so parameterS below is the position along the
            // stored segment.
            if (!Geom2d.getIntersection(init.x, init.y, term.x, term.y, x0, y0, x1, y1, true)) {
                return 0;
            }

            double pw = Geom2d.parameterS;

            double mx = Geom2d.intersectionX;
            double my = Geom2d.intersectionY;

            // Z値の計算
            double mz = Geom3d.calcElevation(init.z, term.z, pw);

            // 交点をセット
            Point3s point3s = new Point3s(mx, my, mz, segment3p.getSource());
            // The Point3s carries the stored segment's source object.
            arrayListPoint3s.add(point3s);

            if(arrayListSegment3p != null) {
                // Added in step with the point, so both lists stay aligned.
                arrayListSegment3p.add(segment3p);
            }

            // Always 0, so every crossing is collected.
            return 0;
        }
    }

    //=============================================================================
    /**
     * 境界線分群のうち指定高度の等高線との交点を得る。
     */
    class FilterIntersectionContour implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private double altitude;

        private double minX;
        private double minY;
        private double minZ;

        private double maxX;
        private double maxY;
        private double maxZ;

        /** 得られた結果 */
        private Point4s point4s;

        /** 結果 */
        private boolean result;

        void initialize(double x0, double y0, double x1, double y1,
                double altitude, Point4s point4s) {
            this.x0 = x0;
            this.y0 = y0;

            this.x1 = x1;
            this.y1 = y1;

            this.point4s = point4s;
            // w is reset to infinity and the source to null on the caller's point4s before the
            // search.
            this.point4s.w = Double.POSITIVE_INFINITY;
            this.point4s.setSource(null);

            result = false;

            minX = (this.x0 < this.x1 ? this.x0 : this.x1) - 1.0e-5;
            minY = (this.y0 < this.y1 ? this.y0 : this.y1) - 1.0e-5;
            maxX = (this.x0 > this.x1 ? this.x0 : this.x1) + 1.0e-5;
            maxY = (this.y0 > this.y1 ? this.y0 : this.y1) + 1.0e-5;

            // minZ and maxZ form a band of 1e-5 around the altitude.
            minZ = altitude - 1.0e-5;
            maxZ = altitude + 1.0e-5;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordZ0 = init.z;
            double cordX1 = term.x;
            double cordY1 = term.y;
            double cordZ1 = term.z;

            // 点の座標からの矩形の判定
            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }

            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // 高度の判定
            if (cordZ0 < minZ || maxZ < cordZ0) {
                // Both ends of a stored segment must lie within the altitude band, so segments
                // merely passing through that height are ignored.
                return 0;
            }
            if (cordZ1 < minZ || maxZ < cordZ1) {
                return 0;
            }

            // The probe is passed first, so parameterS is along the probe and parameterT along the
            // stored segment.
            if (!Geom2d.getIntersection(x0, y0, x1, y1, cordX0, cordY0, cordX1, cordY1)) {
                return 0;
            }

            double cordX = Geom2d.intersectionX;
            double cordY = Geom2d.intersectionY;

            double pw = Geom2d.parameterS;
            double pz = Geom2d.parameterT;

            // 指定線分上で最も手前の交点をセット
            if (!result || point4s.w > pw) {
                // The crossing with the smallest probe parameter is kept; the first crossing is
                // always taken because result is still false.
                point4s.x = cordX;
                point4s.y = cordY;
                // The height is computed along the stored segment using parameterT.
                point4s.z = Geom3d.calcElevation(init.z, term.z, pz);
                point4s.w = pw;

                point4s.setSource(segment3p.getSource());
            }

            // result records that at least one crossing was found, whether or not it replaced the
            // kept one.
            result = true;

            return 0;
        }
    }

    //=============================================================================
    /**
     * 境界線分群で指定線分と最初に交差する点を得る。
     */
    class FilterIntersectionShoot implements TraverseFilter {

        private double initX;
        private double initY;
        private double termX;
        private double termY;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /** 得られた結果 */
        private Point4s point4s;

        /** 結果 */
        private boolean result;

        void initialize(double initX, double initY, double termX, double termY,
                Point4s point4s) {
            this.initX = initX;
            this.initY = initY;

            this.termX = termX;
            this.termY = termY;

            this.point4s = point4s;
            this.point4s.w = Double.POSITIVE_INFINITY;
            this.point4s.setSource(null);

            result = false;

            minX = (this.initX < this.termX ? this.initX : this.termX) - 1.0e-5;
            minY = (this.initY < this.termY ? this.initY : this.termY) - 1.0e-5;
            maxX = (this.initX > this.termX ? this.initX : this.termX) + 1.0e-5;
            maxY = (this.initY > this.termY ? this.initY : this.termY) + 1.0e-5;
        }

        /**
         */
        public int acceptObject(Object object) {
            double cordX;
            double cordY;
            double cordZ;

            double pw;
            double pz;

            // 線分の始終点
            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordX1 = term.x;
            double cordY1 = term.y;

            // 点の座標からの矩形の判定
            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }
            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // The probe is passed first, so pw below is along the probe and pz along the stored
            // segment.
            boolean ok = Geom2d.getIntersection(initX, initY, termX, termY, cordX0, cordY0,
                    cordX1, cordY1);

            if (!ok) {
                return 0;
            }

            cordX = Geom2d.intersectionX;
            cordY = Geom2d.intersectionY;

            pw = Geom2d.parameterS;
            pz = Geom2d.parameterT;

            // 指定線分の端点での交差は除外
            if (pw == 0.0 || pw == 1.0) {
                // Crossings exactly at the probe's start or end parameter are skipped.
                return 0;
            }

            // 交点が指定線分の始終点と同じ点になる場合は除外
            if (Geom2d.isSame(cordX, cordY, initX, initY)) {
                // A crossing within isSame's tolerance of either probe end is also skipped,
                // catching near-end hits that the exact parameter test lets through.
                return 0;
            }
            if (Geom2d.isSame(cordX, cordY, termX, termY)) {
                return 0;
            }

            // Stored segments lying along the probe's line are skipped; the effect of the false
            // flag is defined in Geom2d.isOnLine.
            if (Geom2d.isOnLine(initX, initY, termX, termY, cordX0, cordY0, cordX1, cordY1,
                    false)) {
                return 0;
            }

            // Z値の計算
            cordZ = Geom3d.calcElevation(init.z, term.z, pz);

            // 交点をセット
            if (!result || pw < point4s.w) {
                // The crossing nearest the probe's start, that is with the smallest pw, is kept.
                result = true;

                this.point4s.x = cordX;
                this.point4s.y = cordY;
                this.point4s.z = cordZ;
                this.point4s.w = pw;
                // The source of the stored segment that produced the kept crossing.
                point4s.setSource(segment3p.getSource());
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定の点の半径内に始終点がある線分を得る。
     */
    private class FilterPickPoint implements TraverseFilter {
        private double pntX;
        private double pntY;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private double radius2;

        private ArrayList arrayList;

        void initialize(double pntX, double pntY, double radius, ArrayList arrayList) {
            this.pntX = pntX;
            this.pntY = pntY;

            this.minX = pntX - radius;
            this.minY = pntY - radius;
            this.maxX = pntX + radius;
            this.maxY = pntY + radius;

            // The radius is squared once so each endpoint test avoids a square root.
            this.radius2 = radius * radius;

            this.arrayList = arrayList;
        }

        /**
         */
        public int acceptObject(Object object) {
            // 線分の始終点
            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX;
            double cordY;

            // A box test on each endpoint comes before the squared-distance test.
            cordX = init.x;
            cordY = init.y;

            // 始点が半径内にある場合
            if (minX <= cordX && cordX <= maxX && minY <= cordY && cordY <= maxY) {
                double dX = cordX - pntX;
                double dY = cordY - pntY;

                if (dX * dX + dY * dY <= radius2) {
                    // contains prevents adding a segment twice when both its ends lie within the
                    // radius.
                    if (!arrayList.contains(segment3p)) {
                        arrayList.add(segment3p);
                    }
                }
            }

            cordX = term.x;
            cordY = term.y;

            // 終点が半径内にある場合
            if (minX <= cordX && cordX <= maxX && minY <= cordY && cordY <= maxY) {
                double dX = cordX - pntX;
                double dY = cordY - pntY;

                // The boundary is included: an end exactly at the radius is picked.
                if (dX * dX + dY * dY <= radius2) {
                    if (!arrayList.contains(segment3p)) {
                        arrayList.add(segment3p);
                    }
                }
            }
            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定の点の半径内に含まれる境界線分群を得る。
     */
    private class FilterPickSegmentByCircle implements TraverseFilter {

        private double centerX;
        private double centerY;
        private double radius;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /**
         * Despite its name, this list collects Segment3p objects, not sources.
         */
        private ArrayList sourceList;

        void initialize(double pntX, double pntY, double radius, double minX, double minY,
                double maxX, double maxY, ArrayList arrayList) {
            this.centerX = pntX;
            this.centerY = pntY;
            this.radius = radius;

            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.sourceList = arrayList;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordX1 = term.x;
            double cordY1 = term.y;

            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }

            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // 中心から線分への最寄り点
            Geom2d.getNearestPoint(centerX, centerY, cordX0, cordY0,
                    cordX1, cordY1);

            // A nearest point outside the square is already farther than radius along one axis, so
            // these checks reject it before the square root below.
            if (Geom2d.intersectionX < minX) {
                return 0;
            }
            if (Geom2d.intersectionY < minY) {
                return 0;
            }

            if (Geom2d.intersectionX > maxX) {
                return 0;
            }
            if (Geom2d.intersectionY > maxY) {
                return 0;
            }

            // The true distance is compared with radius, so a nearest point exactly at radius is
            // kept.
            double distance = Math.sqrt((Geom2d.intersectionX - centerX)
                    * (Geom2d.intersectionX - centerX) + (Geom2d.intersectionY
                            - centerY) * (Geom2d.intersectionY - centerY));

            if (distance > radius) {
                return 0;
            }

            // contains keeps each segment once.
            if (!sourceList.contains(segment3p)) {
                sourceList.add(segment3p);
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定点列と交差する境界線分群を得る。
     */
    private class FilterPickSegmentByPolyline implements TraverseFilter {

        private int coordN;
        private double coordX[];
        private double coordY[];

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private ArrayList arrayList;

        void initialize(int coordN, double[] coordX, double[] coordY,
                double minX, double minY, double maxX, double maxY, ArrayList arrayList) {

            this.coordN = coordN;
            this.coordX = coordX;
            this.coordY = coordY;

            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.arrayList = arrayList;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordX1 = term.x;
            double cordY1 = term.y;

            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }

            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // 線分と指定点列が交わっているか
            boolean intersection = Geom2d.getIntersection(cordX0, cordY0, cordX1,
                    cordY1, coordN, coordX, coordY);

            // The overload taking coordN and the arrays tests the stored segment against the query
            // polyline as a whole; segments it does not meet are skipped.
            if (!intersection) {
                return 0;
            }

            // contains keeps each segment once.
            if (!arrayList.contains(segment3p)) {
                arrayList.add(segment3p);
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定長方形の内側に掛かる境界線分群を得る。
     */
    private class FilterPickSegmentByRectangle implements TraverseFilter {

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private PolygonOutside polygonOutside;
        private Rect2d rect2d;

        private ArrayList arrayList;

        /**
         * The two-element arrays hold the stored segment as a two-point polyline for clipping;
         * coordZ stays at zero.
         */
        private double coordX[] = new double[2];
        private double coordY[] = new double[2];
        private double coordZ[] = new double[2];

        void initialize(double minX, double minY, double maxX, double maxY, ArrayList arrayList) {

            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.arrayList = arrayList;

            // A new Rect2d and PolygonOutside are built per query, then reused for every
            // candidate.
            rect2d = new Rect2d(minX, minY, maxX, maxY);
            polygonOutside = new PolygonOutside(rect2d);
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordX1 = term.x;
            double cordY1 = term.y;

            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }

            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // The arrays are overwritten for each candidate, so no candidate's points survive into
            // the next.
            coordX[0] = cordX0;
            coordY[0] = cordY0;
            coordX[1] = cordX1;
            coordY[1] = cordY1;

            // 長方形の内側にある部分を求める
            Polyline3d []polyline3d = polygonOutside.getInsidePolyline(2, coordX, coordY, coordZ);

            // Any non-empty clipped result means some part of the segment lies inside the
            // rectangle.
            if(polyline3d == null || polyline3d.length == 0) {
                return 0;
            }

            if (!arrayList.contains(segment3p)) {
                arrayList.add(segment3p);
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定三角形と交差する境界線分群を得る。
     */
    private class FilterPickSegmentByTriangle implements TraverseFilter {
        private double idxX0;
        private double idxY0;
        private double idxX1;
        private double idxY1;
        private double idxX2;
        private double idxY2;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        private ArrayList arrayListArg;

        void initialize(double idxX0, double idxY0, double idxX1, double idxY1,
                double idxX2, double idxY2, double minX, double minY, double maxX,
                double maxY, ArrayList arrayList) {

            this.idxX0 = idxX0;
            this.idxY0 = idxY0;

            this.idxX1 = idxX1;
            this.idxY1 = idxY1;

            this.idxX2 = idxX2;
            this.idxY2 = idxY2;

            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.arrayListArg = arrayList;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordX1 = term.x;
            double cordY1 = term.y;

            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }

            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // 三角形と交差判定
            if (!Geom2d.isIntersectTriangle(init.x, init.y, term.x, term.y, idxX0, idxY0,
                    idxX1, idxY1, idxX2, idxY2, true)) {
                // The final true flag is passed through to Geom2d.isIntersectTriangle, which
                // defines the exact rule.
                return 0;
            }

            // contains keeps each segment once.
            if (!arrayListArg.contains(segment3p)) {
                arrayListArg.add(segment3p);
            }
            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定球内に掛かる境界線分群を得る。
     */
    private class FilterPickSegmentBySphere implements TraverseFilter {

        private double centerX;
        private double centerY;
        private double centerZ;

        private double radius;
        /**
         * The radius is squared once so the final test avoids a square root.
         */
        private double radiusSquared;

        private double minX;
        private double minY;
        private double minZ;
        private double maxX;
        private double maxY;
        private double maxZ;

        private ArrayList arrayListSegment3p;

        void initialize(double centerX, double centerY, double centerZ, double radius, double minX,
                double minY, double minZ, double maxX, double maxY, double maxZ,
                ArrayList arrayListSegment3p) {

            this.centerX = centerX;
            this.centerY = centerY;
            this.centerZ = centerZ;

            this.radius = radius;
            this.radiusSquared = radius * radius;

            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;

            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;

            this.arrayListSegment3p = arrayListSegment3p;
        }

        /**
         */
        public int acceptObject(Object object) {

            Segment3p segment3p = (Segment3p) object;
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordZ0 = init.z;
            double cordX1 = term.x;
            double cordY1 = term.y;
            double cordZ1 = term.z;

            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }
            // Unlike the 2D picks, the quick rejection also uses z.
            if (cordZ0 < minZ && cordZ1 < minZ) {
                return 0;
            }

            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }
            if (cordZ0 > maxZ && cordZ1 > maxZ) {
                return 0;
            }

            // 球の中心から線分への最寄り点を求める
            if (!Geom3d.getNearestPoint(centerX, centerY, centerZ, cordX0, cordY0, cordZ0,
                    cordX1, cordY1, cordZ1)) {
                // If Geom3d.getNearestPoint reports failure, the segment is skipped.
                return 0;
            }

            // 最寄り点が範囲から外れている場合
            if (Geom3d.intersectionX < minX) {
                // A nearest point outside the sphere's bounding box is already farther than radius
                // along one axis.
                return 0;
            }
            if (Geom3d.intersectionY < minY) {
                return 0;
            }
            if (Geom3d.intersectionZ < minZ) {
                return 0;
            }
            if (Geom3d.intersectionX > maxX) {
                return 0;
            }
            if (Geom3d.intersectionY > maxY) {
                return 0;
            }
            if (Geom3d.intersectionZ > maxZ) {
                return 0;
            }

            // 最寄り点と球の中心との距離が半径を超えている場合
            double distanceSq = ((Geom3d.intersectionX - centerX) * (Geom3d.intersectionX - centerX))
                    + ((Geom3d.intersectionY - centerY) * (Geom3d.intersectionY - centerY))
                    + ((Geom3d.intersectionZ - centerZ) * (Geom3d.intersectionZ - centerZ));

            // The boundary is included; with centre (0,0,0) and radius 2, a nearest point (1,1,1)
            // gives 3 ≤ 4 and is kept.
            if (distanceSq > radiusSquared) {
                return 0;
            }

            // contains keeps each segment once.
            if (!arrayListSegment3p.contains(segment3p)) {
                arrayListSegment3p.add(segment3p);
            }
            return 0;
        }
    }

    //=============================================================================
    /**
     * 点から境界線分群への垂線の足の座標+線分(Point3s)を返す。
     */
    private class FilterGetFootSegment3D implements TraverseFilter {

        private double pickX;
        private double pickY;
        private double pickZ;

        private double radius2;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /** 最短の垂線の足の座標と線分 */
        private Point3s point3s;
        /** point3s から 点座標への二乗距離 */
        private double distance2;

        /** 垂線の足がない場合に端点も含める場合は true */
        private boolean includeEndPoint;

        void initialize(double pickX, double pickY, double pickZ, double radius,
                boolean includeEndPoint, double minX, double minY, double maxX, double maxY) {
            this.pickX = pickX;
            this.pickY = pickY;
            this.pickZ = pickZ;

            // The radius is squared so all distance tests compare squares.
            this.radius2 = radius * radius;

            this.includeEndPoint = includeEndPoint;

            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;

            this.point3s = null;

            // distance2 is only read once point3s exists, so its start value never decides the
            // first pick.
            this.distance2 = Double.MAX_VALUE;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            double cordX0 = init.x;
            double cordY0 = init.y;
            double cordX1 = term.x;
            double cordY1 = term.y;

            // 点の座標からの矩形の判定
            if (cordX0 < minX && cordX1 < minX) {
                return 0;
            }
            if (cordY0 < minY && cordY1 < minY) {
                return 0;
            }
            if (cordX0 > maxX && cordX1 > maxX) {
                return 0;
            }
            if (cordY0 > maxY && cordY1 > maxY) {
                return 0;
            }

            // 垂線の足を求める
            boolean footSegment = false;
            // The box rejection uses only x and y; heights enter through the 3D foot calculation.
            if (Geom3d.getFootSegment(pickX, pickY, pickZ, cordX0, cordY0, init.z,
                    cordX1, cordY1, term.z)) {

                double cordX = Geom3d.intersectionX;
                double cordY = Geom3d.intersectionY;
                double cordZ = Geom3d.intersectionZ;

                double dX = cordX - pickX;
                double dY = cordY - pickY;
                double dZ = cordZ - pickZ;
                double distanceSq = dX * dX + dY * dY + dZ * dZ;

                // A foot within radius replaces the best only if there is none yet or it is
                // strictly closer.
                if (distanceSq <= radius2) {
                    if (point3s == null) {
                        // The Point3s source is the Segment3p itself, so callers reach the segment
                        // directly.
                        point3s = new Point3s(cordX, cordY, cordZ, segment3p);
                        distance2 = distanceSq;
                    } else if (distanceSq < distance2) {
                        point3s.x = cordX;
                        point3s.y = cordY;
                        point3s.z = cordZ;
                        point3s.setSource(segment3p);

                        distance2 = distanceSq;
                    }
                }

                // footSegment records that a foot exists even when it lay beyond radius, so that
                // segment's ends are then not considered.
                footSegment = true;
            }

            if (includeEndPoint && !footSegment) {
                // 線分の始終点も含めて距離の短いものを取得.
                Point3d [] point3da = new Point3d[2];
                point3da[0] = init;
                point3da[1] = term;

                double dX, dY, dZ;
                double distanceSq;

                for (int ii = 0; ii < 2; ii++) {
                    dX = point3da[ii].x - pickX;
                    dY = point3da[ii].y - pickY;
                    dZ = point3da[ii].z - pickZ;

                    distanceSq = dX * dX + dY * dY + dZ * dZ;
                    // Each end within radius competes with the best so far on squared 3D distance,
                    // like a foot.
                    if (distanceSq <= radius2) {
                        if (point3s == null) {
                            point3s = new Point3s(point3da[ii].x, point3da[ii].y,
                                    point3da[ii].z, segment3p);
                            distance2 = distanceSq;
                        } else if (distanceSq < distance2) {
                            point3s.x = point3da[ii].x;
                            point3s.y = point3da[ii].y;
                            point3s.z = point3da[ii].z;
                            point3s.setSource(segment3p);
                            distance2 = distanceSq;
                        }
                    }
                }
            }

            return 0;
        }

        /**
         * @return
         */
        Point3s getPoint3s() {
            // null when nothing lay within radius.
            return point3s;
        }
    }

    //=============================================================================
    /**
     * 指定線分の内部で境界線分群と交差する点を1つ求める。
     */
    private class FilterHasIntersection implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        double posX;
        double posY;
        double posZ;

        /** 交点が見つかった場合 true */
        boolean intersected;

        public void setUp(double x0, double y0, double x1, double y1) {
            this.x0 = x0;
            this.y0 = y0;

            this.x1 = x1;
            this.y1 = y1;

            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            // Only intersected is reset; the position fields keep old values until a new crossing
            // is found.
            intersected = false;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // The stored segment is passed first, so parameterS is along it and drives the height.
            if (Geom2d.getIntersection(init.x, init.y, term.x, term.y, x0, y0, x1, y1)) {
                double parameterS = Geom2d.parameterS;
                double parameterT = Geom2d.parameterT;

                // 両線分の内部で交差する場合のみ
                if (0.0 < parameterS && parameterS < 1.0 && 0.0 < parameterT && parameterT < 1.0) {
                    // Both parameters must be strictly between 0 and 1: a probe end touching a
                    // stored segment, or a stored end touching the probe, is not reported.
                    posX = Geom2d.intersectionX;
                    posY = Geom2d.intersectionY;
                    posZ = Geom3d.calcElevation(init.z, term.z, parameterS);
                    intersected = true;
                    // The first qualifying crossing stops the traversal.
                    return 2;
                }
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定線分と境界線分群との交差数を数える。同じ位置の交点は1つとする。
     */
    private class FilterCountIntersection implements TraverseFilter {
        private double x0;
        private double y0;

        private double x1;
        private double y1;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /** 指定線分の終点での交差も数える場合は true */
        private boolean includeTerm;

        /** 既に数えた交点 */
        private Polyline3d polyline3d = new Polyline3d(10);

        /** 交差数 */
        int count;

        public void setUp(double x0, double y0, double x1, double y1, boolean includeTerm) {
            this.x0 = x0;
            this.y0 = y0;

            this.x1 = x1;
            this.y1 = y1;

            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            this.includeTerm = includeTerm;

            // The remembered points are cleared per call, so deduplication never spans two calls.
            polyline3d.clear();
            count = 0;
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                return 0;
            }

            // The probe is passed first, so parameterS is the crossing's position along the probe.
            if (Geom2d.getIntersection(x0, y0, x1, y1, init.x, init.y, term.x, term.y)) {
                double parameterS = Geom2d.parameterS;

                // 終点での交差を含めない場合
                if (!includeTerm && parameterS == 1.0) {
                    // Without includeTerm, a crossing exactly at the probe's end is left for the
                    // next edge to count.
                    return 0;
                }

                double cordX = Geom2d.intersectionX;
                double cordY = Geom2d.intersectionY;

                // 既に数えた交点は除く
                if (polyline3d.hasSamePoint(cordX, cordY) >= 0) {
                    return 0;
                }

                // The parameter goes in the z slot; only x and y are passed when checking for
                // repeats.
                polyline3d.add(cordX, cordY, parameterS);
                count++;
            }

            return 0;
        }
    }

    //=============================================================================
    /**
     * 指定線分と境界線分群との交点を、指定線分上のパラメータ順に Polyline4d に並べる。
     * w にはパラメータを持つ。
     */
    private class Filter4DLine implements TraverseFilter {
        private double x0;
        private double y0;
        private double z0;

        private double x1;
        private double y1;
        private double z1;

        /** 許容誤差内の近い点へ寄せる場合は true */
        private boolean moveNearTerm;

        /** 標高が有効な線分のみ対象とする場合は true */
        private boolean only3D;

        private double minX;
        private double minY;
        private double maxX;
        private double maxY;

        /** 結果の交点列 */
        Polyline4d polyline = new Polyline4d(100);

        /**
         * tmp0 and tmp1 are scratch points reused by the ordered insertion below.
         */
        private Point4d tmp0 = new Point4d();
        private Point4d tmp1 = new Point4d();

        public void setUp(double x0, double y0, double z0, double x1, double y1, double z1,
                boolean moveNearTerm, boolean only3D) {
            this.x0 = x0;
            this.y0 = y0;
            this.z0 = z0;

            this.x1 = x1;
            this.y1 = y1;
            this.z1 = z1;

            this.moveNearTerm = moveNearTerm;
            this.only3D = only3D;

            minX = (x0 < x1 ? x0 : x1) - 1.0e-5;
            minY = (y0 < y1 ? y0 : y1) - 1.0e-5;
            maxX = (x0 > x1 ? x0 : x1) + 1.0e-5;
            maxY = (y0 > y1 ? y0 : y1) + 1.0e-5;

            // Clearing the polyline starts a fresh ordered list for each probe edge.
            polyline.clear();
        }

        /**
         */
        public int acceptObject(Object object) {
            Segment3p segment3p = (Segment3p) object;

            // 線分の始終点
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();

            // 標高が無効な線分は除く
            if (only3D && (init.z <= -999.0 || term.z <= -999.0)) {
                // With only3D, a stored segment with either end's z at or below -999.0 is ignored.
                return 0;
            }

            // 点の座標からの矩形の判定
            if ((init.x < minX && term.x < minX) || (init.y < minY && term.y < minY)
                    || (init.x > maxX && term.x > maxX) || (init.y > maxY && term.y > maxY)) {
                // The usual box rejection on the probe's padded bounds.
                return 0;
            }

            // 指定線分と同じ線分は除く
            if ((x0 == init.x && y0 == init.y && x1 == term.x && y1 == term.y)
                    || (x0 == term.x && y0 == term.y && x1 == init.x && y1 == init.y)) {
                // A stored segment equal to the probe in x and y, in either direction, is skipped.
                return 0;
            }

            double cordX = 0.0;
            double cordY = 0.0;
            double cordZ = 0.0;
            double param = 0.0;
            // found is set when a stored end near the probe has already supplied the point.
            boolean found = false;

            if (moveNearTerm) {
                // 線分の始点が指定線分に近い場合はその点を採用
                if (!found && Geom2d.getFootSegment(init.x, init.y, x0, y0, x1, y1)) {
                    // With moveNearTerm, the foot of the stored start on the probe is found first.
                    double footX = Geom2d.intersectionX;
                    double footY = Geom2d.intersectionY;
                    double footS = Geom2d.parameterS;
                    // When the stored start lies within map tolerance of its foot, that start
                    // becomes the crossing at the foot's probe parameter; its height comes from
                    // the probe's end heights.
                    if (Geom2d.isSame(footX, footY, init.x, init.y, true)) {
                        param = footS;
                        cordX = init.x;
                        cordY = init.y;
                        cordZ = Geom3d.calcElevation(z0, z1, param);
                        found = true;
                    }
                }
                // 線分の終点が指定線分に近い場合はその点を採用
                if (!found && Geom2d.getFootSegment(term.x, term.y, x0, y0, x1, y1)) {
                    double footX = Geom2d.intersectionX;
                    double footY = Geom2d.intersectionY;
                    double footS = Geom2d.parameterS;
                    // The stored end gets the same treatment, but only if the start did not
                    // already supply a point.
                    if (Geom2d.isSame(footX, footY, term.x, term.y, true)) {
                        param = footS;
                        cordX = term.x;
                        cordY = term.y;
                        cordZ = Geom3d.calcElevation(z0, z1, param);
                        found = true;
                    }
                }
            }

            if (!found) {
                // Otherwise a proper crossing is computed; the probe is passed first with its
                // heights, so parameterS and the height are along the probe.
                if (Geom3d.getIntersection(x0, y0, z0, x1, y1, z1, init.x, init.y, term.x, term.y)) {
                    param = Geom3d.parameterS;
                    cordX = Geom3d.intersectionX;
                    cordY = Geom3d.intersectionY;
                    cordZ = Geom3d.intersectionZ;
                } else if (Geom2d.getParameterOnSegment(x0, y0, x1, y1, init.x, init.y, true, true)) {
                    // 線分の始点が指定線分上にある
                    param = Geom2d.parameterS;
                    // With no crossing reported, a stored start lying on the probe is used
                    // instead, with the probe's height at that point.
                    cordX = init.x;
                    cordY = init.y;
                    cordZ = Geom3d.calcElevation(z0, z1, param);
                } else {
                    // 線分の終点が指定線分上にある
                    if (!Geom2d.getParameterOnSegment(x0, y0, x1, y1, term.x, term.y, true, true)) {
                        // If neither a crossing nor a stored end on the probe exists, the segment
                        // contributes nothing.
                        return 0;
                    }
                    param = Geom2d.parameterS;
                    cordX = term.x;
                    cordY = term.y;
                    cordZ = Geom3d.calcElevation(z0, z1, param);
                }
            }

            // 近い端点へ寄せる
            if (moveNearTerm) {
                // A point within map tolerance of the probe's start or end is moved exactly there
                // with parameter 0 or 1, so get4DLine later treats it as that endpoint; a crossing
                // found a hair from the start becomes the start itself.
                if (Geom2d.isSame(x0, y0, cordX, cordY, true)) {
                    cordX = x0;
                    cordY = y0;
                    cordZ = z0;
                    param = 0.0;
                } else if (Geom2d.isSame(x1, y1, cordX, cordY, true)) {
                    cordX = x1;
                    cordY = y1;
                    cordZ = z1;
                    param = 1.0;
                } else if (Geom2d.isSame(init.x, init.y, cordX, cordY, true)) {
                    // Near a stored end, only that end's x and y are taken; the parameter and
                    // height stay as computed on the probe.
                    cordX = init.x;
                    cordY = init.y;
                } else if (Geom2d.isSame(term.x, term.y, cordX, cordY, true)) {
                    cordX = term.x;
                    cordY = term.y;
                }
            }

            // パラメータ順に挿入する
            int size = polyline.size();
            // The first point goes straight in; from here on the list is kept sorted by w.
            if (size == 0) {
                polyline.addLast(cordX, cordY, cordZ, param);
                return 0;
            }

            // A new point is compared with the first entry, then the last, then each gap between
            // entries.
            polyline.getFirst(tmp0);
            if (Geom2d.isSame(cordX, cordY, tmp0.x, tmp0.y)) {
                // A point equal in x and y to an existing one is added beside it only when its z
                // differs and that exact 3D point is not already present; otherwise it is dropped.
                if (!Geom3d.isSameZ(cordZ, tmp0.z) && !polyline.contains(cordX, cordY, cordZ)) {
                    polyline.addFirst(cordX, cordY, cordZ, param);
                }
                return 0;
            }
            // A smaller parameter than the first entry goes to the front.
            if (param < tmp0.w) {
                polyline.addFirst(cordX, cordY, cordZ, param);
                return 0;
            }

            polyline.getLast(tmp1);
            if (Geom2d.isSame(cordX, cordY, tmp1.x, tmp1.y)) {
                if (!Geom3d.isSameZ(cordZ, tmp1.z) && !polyline.contains(cordX, cordY, cordZ)) {
                    polyline.addLast(cordX, cordY, cordZ, param);
                }
                return 0;
            }
            // A larger parameter than the last entry goes to the end.
            if (param > tmp1.w) {
                polyline.addLast(cordX, cordY, cordZ, param);
                return 0;
            }

            // Scan for the gap with tmp0.w < param < tmp1.w, where tmp0 trails tmp1 by one entry.
            for (int idx = 1; idx < size; idx++) {
                polyline.get(idx, tmp1);
                if (Geom2d.isSame(cordX, cordY, tmp1.x, tmp1.y)) {
                    if (!Geom3d.isSameZ(cordZ, tmp1.z) && !polyline.contains(cordX, cordY, cordZ)) {
                        polyline.add(idx, cordX, cordY, cordZ, param);
                    }
                    break;
                }
                // Example: with w values 0.2, 0.5, 0.9 and param 0.7, the gap between 0.5 and 0.9
                // is found and the point is inserted there, giving 0.2, 0.5, 0.7, 0.9.
                if (tmp0.w < param && param < tmp1.w) {
                    polyline.add(idx, cordX, cordY, cordZ, param);
                    break;
                }
                // Advances the trailing point for the next gap.
                tmp0.set(tmp1);
            }

            // A point whose w equals an existing entry's w, but at a different x and y, finds no
            // strict gap and is not inserted.
            return 0;
        }
    }

}
