/*
 * Holds the camera points of one flight line parsed from a text row and derives line-level
 * geometry from them: the camera polyline and bounding box, pyramid triangles, the merged ground
 * coverage on a reference plane and on the DEM, and 101 parallel offset polylines used for
 * sidelap. Coverage polygons are built by unioning each point's polygons in turn, and the first
 * result is cached in a field so later calls return it without recomputing. The DEM coverage cache
 * is shared by getPolygonOusideDem and createPolygonOusideDem. Overlap, sidelap, partner photo
 * numbers and lower/upper values are only stored here through setters for other code to fill and
 * read. Points must be added through addAerialCameraPoint before any geometry method, and each of
 * those methods returns null or zero for a line with no points.
 */
package jp.co.welratro.application.aerialcamera;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 航空カメラライン管理
 */
public class AerialCameraLine implements Comparable {
    private final String stringRow; // データ元String一行分
    /**
     * Stays -1 when the row cannot be split, has fewer than three fields, or has a non-integer
     * third field; such lines sort before every line with a non-negative number.
     */
    private int lineNumber = -1;
    /**
     * Keeps points in the order they were added, duplicates included; every geometry method reads
     * a fresh array copy of it through getAerialCameraPoint.
     */
    private ArrayList arrayListPoint = new ArrayList(); // List of AerialCameraPoint
    /**
     * Null until createPolygonOusideRef first succeeds; after that the cached polygons are
     * returned and its z argument is ignored.
     */
    private PolygonOutside[] polygonOutsideRef = null; // 撮影範囲（基準面）
    /**
     * Written by whichever of getPolygonOusideDem or createPolygonOusideDem succeeds first, so the
     * other then returns the same polygons without merging again.
     */
    private PolygonOutside[] polygonOutsideDem = null; // 撮影範囲（ＤＥＭ）

    // for overlap and sidelap
    private double overlapPercentPolygon0 = -1; // 垂直オーバーラップ（PolygonOutside No.0）
    private double overlapPercentPolygon1 = -1; // 垂直オーバーラップ（PolygonOutside No.1）
    private double sidelapPercentPolyline0 = -1; // 水平サイドラップ（List0）
    private double sidelapPercentPolyline1 = -1; // 水平サイドラップ（List1）
    private String sidelapPhotoNumber0 = null; // サイドラップ相手の写真番号（List0）
    private String sidelapPhotoNumber1 = null; // サイドラップ相手の写真番号（List1）
    /**
     * The lower/upper fields below stay null or 0.0 until their setters are called; nothing in
     * this class computes them.
     */
    private Point3d point3dLower; // lowerの位置最頻値
    private Point3d point3dUpper; // upperの位置最頻値
    private String stringIDLower; // lowerの写真ID最頻値
    private String stringIDUpper; // upperの写真ID最頻値
    private double elevationCameraLower; // lowerのカメラ標高最頻値
    private double elevationCameraUpper; // upperのカメラ標高最頻値

    /**
     * データ行の3番目の項目をライン番号として取得する。
     * @param stringRow
     */
    AerialCameraLine(final String stringRow) {
        this.stringRow = stringRow;
        final String[] string = StringUtil.parseSpaceToStrinng(stringRow);
        // A null split leaves lineNumber at -1 and only logs, so the object is still created.
        if (string == null) {
            final String errorMessage = "AerialCameraLine::AerialCameraLine string is null";
            ErrorLog.println(errorMessage);
            return;
        }
        // Example: a row whose third field is "7" gives lineNumber 7; a row with only two fields
        // logs the length and keeps -1.
        if (string.length >= 3) {
            if (StringUtil.isIntegerNumber(string[2])) {
                lineNumber = StringUtil.parseInt(string[2]);
            } else {
                final String errorMessage = "AerialCameraLine::AerialCameraLine string[2] = ["
                    + string[2] + " stringRow=[" + stringRow + "]";
                ErrorLog.println(errorMessage);
            }
        } else {
            final String errorMessage = "AerialCameraLine::AerialCameraLine string.length=" + string.length
                + " stringRow=[" + stringRow + "]";
            ErrorLog.println(errorMessage);
        }

    }

    public String getStringRow() {
        return stringRow;
    }

    /**
     * ライン番号を取得
     * @return line number
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * 比較。
     */
    @Override
    public int compareTo(final Object obj) {
        // Throws ClassCastException if obj is not an AerialCameraLine.
        final AerialCameraLine another = (AerialCameraLine) obj;
        return lineNumber - another.lineNumber;
    }

    /**
     * Package-private, so points are added only from this package, in the order that later defines
     * polyline and merge order.
     */
    void addAerialCameraPoint(final AerialCameraPoint point) {
        arrayListPoint.add(point);
    }

    public int getPointCount() {
        return arrayListPoint.size();
    }

    public AerialCameraPoint[] getAerialCameraPoint() {
        // Returns null rather than an empty array, which is why every caller tests for null.
        if (arrayListPoint.isEmpty()) {
            return null;
        }
        // The array is new on each call but holds the same point objects, so changing a point
        // through it changes the line.
        final Object[] obj = arrayListPoint.toArray();
        final AerialCameraPoint[] point = new AerialCameraPoint[obj.length];
        System.arraycopy(obj, 0, point, 0, obj.length);
        return point;
    }

    /**
     * 指定した座標に近いカメラ中心を探索
     * @param x
     * @param y
     * @return 近いAerialCameraPoint、無ければnull
     */
    public AerialCameraPoint getAerialCameraPointNear2D(final double x, final double y) {
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null || aerialCameraPoint.length == 0) {
            ErrorLog.println("AerialCameraLine::getAerialCameraPointNear2D aerialCameraPoint0 is null");
            return null;
        }
        // Compares squared distances, which keeps the same nearest point without a square root;
        // with target (0,0), DEM points at (3,4) and (1,1) give 25 and 2, so the second wins.
        double distanceMin = Double.MAX_VALUE;
        AerialCameraPoint aerialCameraPoint1 = null;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            final Point3d point3dDem = aerialCameraPoint[ii].getPoint3dDem();
            // Only the XY of each point's DEM position counts; points without one are skipped, and
            // if all lack it the result is null.
            if (point3dDem == null) {
                continue;
            }
            final double dx = point3dDem.x - x;
            final double dy = point3dDem.y - y;
            final double distance = dx * dx + dy * dy;
            // Strict less-than keeps the earlier point when two are equally near.
            if (distance < distanceMin) {
                distanceMin = distance;
                aerialCameraPoint1 = aerialCameraPoint[ii];
            }
        }
        if (aerialCameraPoint1 == null) {
            ErrorLog.println("AerialCameraLine::getAerialCameraPointNear2D aerialCameraPoint1 is null");
        }
        return aerialCameraPoint1;
    }

    public Polyline3d getPolyline3dCamera() {
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return null;
        }
        // One vertex per camera, in insertion order, taken from the camera coordinates rather than
        // the DEM position.
        final Polyline3d polyline3d = new Polyline3d(aerialCameraPoint.length);
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            polyline3d.add(aerialCameraPoint[ii].getCoordX(),
                aerialCameraPoint[ii].getCoordY(), aerialCameraPoint[ii].getCoordZ());
        }
        return polyline3d;
    }

    /**
     * ラインのカメラ中心座標を囲むように直方体を拡張する
     * @param rect3d
     */
    public void expandRect3dCamera(final Rect3d rect3d) {
        // Grows the caller's box in place; a line with no points leaves it unchanged.
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return;
        }
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            rect3d.expand(aerialCameraPoint[ii].getCoordX(),
                aerialCameraPoint[ii].getCoordY(), aerialCameraPoint[ii].getCoordZ());
        }
    }

    public TriPoint[] getTriPointPyramid() {
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return null;
        }
        final ArrayList arrayListTriPoint = new ArrayList();
        // Concatenates every point's triangles in point order; a point returning null adds
        // nothing, and null is returned only if no point gave any.
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            final TriPoint[] triPoint = aerialCameraPoint[ii].getTriPointPyramid();
            if (triPoint == null) {
                continue;
            }
            for (int jj = 0; jj < triPoint.length; jj++) {
                arrayListTriPoint.add(triPoint[jj]);
            }
        }
        if (arrayListTriPoint.isEmpty()) {
            return null;
        }
        final TriPoint[] botaner = TriPointUtil.systemArraycopy(arrayListTriPoint);
        return botaner;
    }

    // サイドラップ
    /**
     * 水平オーバーラップ算定用
     * サイドラップは矩形ポリゴンに対する諸量で評価情報だが、
     * それを求めるための情報としてポリラインを作成する
     */
    public Polyline2d[] getPolyline2dForOverlap() {
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return null;
        }

        // Plan-view polyline through the camera XY positions in insertion order; it is the centre
        // line for the offsets below.
        final Polyline2d polyline2dOriginal = new Polyline2d(aerialCameraPoint.length);
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            polyline2dOriginal.add(aerialCameraPoint[ii].getCoordX(), aerialCameraPoint[ii].getCoordY());
        }

        // 写真の大きさを取得
        double lengthMax = 0.0;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            final Rect2d rect2d = aerialCameraPoint[ii].getRect2dRef();
            if (rect2d == null) {
                continue;
            }
            final double lengthX = rect2d.maxX - rect2d.minX;
            final double lengthY = rect2d.maxY - rect2d.minY;
            if (lengthX > lengthMax) {
                lengthMax = lengthX;
            }
            if (lengthY > lengthMax) {
                lengthMax = lengthY;
            }
        }
        if (lengthMax == 0.0) {
            final String errorMessage = "AerialCameraLine::getPolyline2dForOverlap　lengthMax is zero";
            ErrorLog.println(errorMessage);
            return null;
        }

        // 全カメラポイントの線分長さの最大値
        final double lengthSegmentMaxStartEnd = getMaxSegmentLengthRef();

        // lengthSegmentMaxStartEndを外方向に延長
        polyline2dOriginal.extendBoth(lengthSegmentMaxStartEnd);

        // オフセットポリラインの移動間隔
        final double lengthMin = lengthSegmentMaxStartEnd / 102.0 * 0.6;

        // Index k holds the offset at distance |k - 50| * step: indices 0..49 use side flag true
        // at 50 down to 1 steps, index 50 is an unshifted clone, and 51..100 use side flag false
        // at 1 up to 50 steps.
        final Polyline2d[] polyline2dCreated = new Polyline2d[101];
        int index = 0;
        for (int ii = -50; ii <= 50; ii++) {
            if (ii < 0) {
                polyline2dCreated[index] = polyline2dOriginal.createOffsetPolyline(true, lengthMin * (-ii), true);
            } else if (ii == 0) {
                polyline2dCreated[index] = (Polyline2d) polyline2dOriginal.clone();
            } else {
                polyline2dCreated[index] = polyline2dOriginal.createOffsetPolyline(false, lengthMin * ii, true);
            }
            index++;

        }
        return polyline2dCreated;
    }

    public PolygonOutside[] getPolygonOusideDem(final CheckInfo checkInfo) {
        // A cached result is returned as a clone, so callers can edit it without changing the
        // cache.
        if (polygonOutsideDem != null) {
            return PolygonOutsideUtil.clone(polygonOutsideDem);
        }

        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            ErrorLog.println("AerialCameraLine::getPolygonOusideDem null aerialCameraPoint");
            return null;
        }

        // The first non-null point result becomes the starting union; each later one is added with
        // getAddition and rebuilt into PolygonOutside. If either step fails, the previous union is
        // kept and only logged, so that point's coverage drops out.
        PolygonOutside[] polygonOutsideMerged = null;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            // Each point's own DEM coverage is read with a null CheckInfo; the checkInfo passed to
            // this method is not forwarded.
            final PolygonOutside[] polygonOutside1 = aerialCameraPoint[ii].getPolygonOusideDem(null);
            if (polygonOutside1 == null) {
                continue;
            }
            if (polygonOutsideMerged == null) {
                polygonOutsideMerged = polygonOutside1;
            } else {
                final Polyline3d[] polyline3d = PolygonAreaUtil.getAddition(polygonOutsideMerged, polygonOutside1);
                if (polyline3d == null) {
                    ErrorLog.println("AerialCameraLine::getPolygonOusideDem null polyline3d");
                    continue;
                }
                final PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
                if (polygonOutside2 != null) {
                    polygonOutsideMerged = polygonOutside2;
                } else {
                    ErrorLog.println("AerialCameraLine::getPolygonOusideDem null polygonOutside2");
                }
            }
        }
        if (polygonOutsideMerged == null) {
            ErrorLog.println("AerialCameraLine::getPolygonOusideDem polygonOutside0 is null");
            return null;
        }
        // Pieces with zero or negative area are logged but left in the result.
        for (int ii = 0; ii < polygonOutsideMerged.length; ii++) {
            final double area = polygonOutsideMerged[ii].getArea();
            if (area <= 0.0) {
                final String errorMessage = "AerialCameraLine::getPolygonOusideDem negative area " + stringRow + " ii=" + ii + " area=" + area;
                ErrorLog.println(errorMessage);
            }
        }

        // The array is not reassigned, so sortFromLagetArea reorders it in place before it is
        // cached.
        PolygonOutsideUtil.sortFromLagetArea(polygonOutsideMerged);

        // Piece areas are written to the check output only when the union splits into more than
        // one piece.
        if (polygonOutsideMerged.length > 1) {
            for (int ii = 0; ii < polygonOutsideMerged.length; ii++) {
                Chk.wrt("\"AerialCameraLine::getPolygonOusideDem ii = " + ii + " area2D = " + Fmt.fmt(polygonOutsideMerged[ii].getArea2D(), 3));
            }
        }

        // The cache holds a clone while the caller gets the merged array itself, so later edits by
        // the caller do not reach the cache.
        polygonOutsideDem = PolygonOutsideUtil.clone(polygonOutsideMerged);
        return polygonOutsideMerged;
    }

    /** 水平オーバーラップ(sidelapPercentPolyline0)を設定 */
    public void setSidelapPercentPolyline0(final double overlapPercent) {
        sidelapPercentPolyline0 = overlapPercent;
    }

    /** 水平オーバーラップ(sidelapPercentPolyline1)を設定 */
    public void setSidelapPercentPolyline1(final double overlapPercent) {
        sidelapPercentPolyline1 = overlapPercent;
    }

    /** サイドラップ相手の写真番号（List0）を設定 */
    public void setSidelapPhotoNumber0(final String stringNumber) {
        sidelapPhotoNumber0 = stringNumber;
    }

    /** サイドラップ相手の写真番号（List1）を設定 */
    public void setSidelapPhotoNumber1(final String stringNumber) {
        sidelapPhotoNumber1 = stringNumber;
    }

    /** サイドラップ相手の写真番号（List0）を取得 */
    public String getSidelapPhotoNumber0() {
        return sidelapPhotoNumber0;
    }

    /** サイドラップ相手の写真番号（List1）を取得 */
    public String getSidelapPhotoNumber1() {
        return sidelapPhotoNumber1;
    }

    // オーバーラップ
    /** 垂直オーバーラップ(overlapPercentPolygon0)を設定 */
    public void setOverlapPercentPolygon0(final double overlapPercent) {
        overlapPercentPolygon0 = overlapPercent;
    }

    /** 垂直オーバーラップ(overlapPercentPolygon1)を設定 */
    public void setOverlapPercentPolygon1(final double overlapPercent) {
        overlapPercentPolygon1 = overlapPercent;
    }

    // カメラの標高（Z)を取得
    public double getElevationCameraLower() {
        return elevationCameraLower;
    }

    // カメラの標高（Z)を設定
    public void setElevationCameraLower(final double elevation) {
        elevationCameraLower = elevation;
    }

    // カメラの標高（Z)を取得
    public double getElevationCameraUpper() {
        return elevationCameraUpper;
    }

    // カメラの標高（Z)を設定
    public void setElevationCameraUpper(final double elevation) {
        elevationCameraUpper = elevation;
    }

    // lowerの位置（XYZ）
    public Point3d getPoint3dLower() {
        return point3dLower;
    }

    public void setPoint3dLower(final Point3d point3d) {
        point3dLower = point3d;
    }

    // upperの位置（XYZ）
    public Point3d getPoint3dUpper() {
        return point3dUpper;
    }

    public void setPoint3dUpper(final Point3d point3d) {
        point3dUpper = point3d;
    }

    // lowerの写真ID
    public String getStringIDLower() {
        return stringIDLower;
    }

    public void setStringIDLower(final String stringIDLower) {
        this.stringIDLower = stringIDLower;
    }

    // upperの写真ID
    public String getStringIDUpper() {
        return stringIDUpper;
    }

    public void setStringIDUpper(final String stringIDUpper) {
        this.stringIDUpper = stringIDUpper;
    }

    /** 水平オーバーラップ(片側)を取得 */
    public double getSidelapPercentPolyline0() {
        return sidelapPercentPolyline0;
    }

    /** 水平オーバーラップ(片側)を取得 */
    public double getSidelapPercentPolyline1() {
        return sidelapPercentPolyline1;
    }

    /** 垂直オーバーラップ（カメラ同経路片側）を取得 */
    public double getOverlapPercentPolygon0() {
        return overlapPercentPolygon0;
    }

    /** 垂直オーバーラップ（カメラ同経路片側）を取得 */
    public double getOverlapPercentPolygon1() {
        return overlapPercentPolygon1;
    }

    public PolygonOutside[] createPolygonOusideRef(final double z, final CheckInfo checkInfo) {
        // Unlike getPolygonOusideDem, the cached array itself is returned, so a caller that edits
        // it edits the cache; a different z on a later call has no effect.
        if (polygonOutsideRef != null) {
            return polygonOutsideRef;
        }
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return null;
        }
        PolygonOutside[] polygonOutsideMerged = null;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            // Each point's reference-plane coverage is built with the caller's checkInfo and
            // unioned the same way as the DEM coverage, keeping the previous union when a step
            // fails.
            final PolygonOutside[] polygonOutside1 = aerialCameraPoint[ii].createPolygonOusideRef(checkInfo);
            if (polygonOutside1 == null)
                continue;
            if (polygonOutsideMerged == null) {
                polygonOutsideMerged = polygonOutside1;
            } else {
                final Polyline3d[] polyline3d = PolygonAreaUtil.getAddition(polygonOutsideMerged, polygonOutside1);
                if (polyline3d == null) {
                    ErrorLog.println("AerialCameraLine::createPolygonOusideRef null polyline3d");
                    continue;
                }
                final PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
                if (polygonOutside2 != null) {
                    polygonOutsideMerged = polygonOutside2;
                } else {
                    ErrorLog.println("AerialCameraLine::createPolygonOusideRef null polygonOutside2");
                }
            }
        }
        if (polygonOutsideMerged == null) {
            ErrorLog.println("AerialCameraPoint::createPolygonOusideRef polygonOutside0 is null");
            return null;
        }
        if (polygonOutsideMerged.length > 1) {
            Chk.wrt("AerialCameraPoint::createPolygonOusideRef polygonOutside0.length = " + polygonOutsideMerged.length);
        }

        // Every vertex gets the flat height z only after merging, and the cache clone below is
        // taken after this, so it holds the heights too.
        PolygonOutsideUtil.setZ(polygonOutsideMerged, z);

        polygonOutsideRef = PolygonOutsideUtil.clone(polygonOutsideMerged);
        return polygonOutsideMerged;
    }

    /**
     * 地形面によるカバーエリアを作成。
     * @param tile
     * @param checkInfo
     */
    public PolygonOutside[] createPolygonOusideDem(final TriPointTile tile, final CheckInfo checkInfo) {
        // Returns the cache shared with getPolygonOusideDem directly, not a clone, and ignores
        // tile once the cache is set.
        if (polygonOutsideDem != null) {
            return polygonOutsideDem;
        }
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return null;
        }
        PolygonOutside[] polygonOutsideMerged = null;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            // Same union loop as the reference version, but without the area check or the sort
            // done in getPolygonOusideDem.
            final PolygonOutside[] polygonOutside1 = aerialCameraPoint[ii].createPolygonOusideDem(checkInfo);
            if (polygonOutside1 == null)
                continue;
            if (polygonOutsideMerged == null) {
                polygonOutsideMerged = polygonOutside1;
            } else {
                final Polyline3d[] polyline3d = PolygonAreaUtil.getAddition(polygonOutsideMerged, polygonOutside1);
                if (polyline3d == null) {
                    ErrorLog.println("AerialCameraLine::createPolygonOusideDem null polyline3d");
                    continue;
                }
                final PolygonOutside[] polygonOutside2 = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
                if (polygonOutside2 != null) {
                    polygonOutsideMerged = polygonOutside2;
                } else {
                    ErrorLog.println("AerialCameraLine::createPolygonOusideDem null polygonOutside2");
                }
            }
        }
        if (polygonOutsideMerged == null) {
            ErrorLog.println("AerialCameraPoint::createPolygonOusideDem polygonOutside0 is null");
            return null;
        }
        if (polygonOutsideMerged.length > 1) {
            Chk.wrt("AerialCameraPoint::createPolygonOusideDem polygonOutside0.length = " + polygonOutsideMerged.length);
        }

        // Heights come from the tile rather than a constant, applied after the union so merged
        // vertices also get terrain heights.
        PolygonOutsideUtil.setZ(polygonOutsideMerged, tile);

        polygonOutsideDem = PolygonOutsideUtil.clone(polygonOutsideMerged);
        return polygonOutsideMerged;
    }

    /**
     * このラインの全AerialCameraPointのmaxSegmentLengthのうち最大のものをリターン
     * 水平オーバーラップのポリライン作成の、始まりと終わりの延長に使用。
     */
    public double getMaxSegmentLengthRef() {
        // A line with no points gives 0, and so does a line whose points all report 0 or less,
        // because the maximum starts at 0.
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            ErrorLog.println("AerialCameraLine::getMaxSegmentLengthRef aerialCameraPoint is null");
            return 0.0;
        }
        double maxSegmentLengthMax = 0.0;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            final double maxSegmentLength = aerialCameraPoint[ii].getMaxSegmentLengthRef();
            if (maxSegmentLength > maxSegmentLengthMax) {
                maxSegmentLengthMax = maxSegmentLength;
            }
        }
        return maxSegmentLengthMax;
    }

    /**
     * ラインに含まれる各カメラポイントのDEM側の点をリストに集め、その点数を返す。
     * @param isRef
     * @param arrayListPoint3d
     */
    private int getPoint3dDemSide(final boolean isRef, final ArrayList arrayListPoint3d) {
        // Each point appends its own points to the caller's list; the returned count is the sum of
        // what the points report, not the list size.
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            ErrorLog.println("AerialCameraLine::getPoint3dDemSide aerialCameraPoint is null");
            return 0;
        }
        int countPoint = 0;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            countPoint += aerialCameraPoint[ii].getPoint3dDemSide(isRef, arrayListPoint3d);
        }
        return countPoint;
    }

    /**
     * Same collection as above but calls the point's overload without the isRef flag.
     */
    private int getPoint3dDemSide(final ArrayList arrayListPoint3d) {
        final AerialCameraPoint[] aerialCameraPoint = getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            ErrorLog.println("AerialCameraLine::getPoint3dDemSide aerialCameraPoint is null");
            return 0;
        }
        int countPoint = 0;
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            countPoint += aerialCameraPoint[ii].getPoint3dDemSide(arrayListPoint3d);
        }
        return countPoint;
    }

    /**
     * DEM側の点からPointCheckerを作成。点が無ければnull。
     * @param isRef
     */
    public PointChecker createPointCheckerDemSide(final boolean isRef) {
        final ArrayList arrayListPoint3d = new ArrayList();
        final int countPoint = getPoint3dDemSide(isRef, arrayListPoint3d);
        // A count of 0 returns null before any copy is made.
        if (countPoint == 0) {
            return null;
        }
        final Point3d[] point3d = Point3dUtil.systemArraycopy(arrayListPoint3d);
        // Covers the case where the count was positive but the copy from the list gives nothing.
        if (point3d == null || point3d.length == 0) {
            ErrorLog.println("AerialCameraLine::createPointCheckerDemSide point3d is null");
            return null;
        }
        final PointChecker pointChecker = PointCheckerUtil.createPointChecker(point3d);
        return pointChecker;
    }

    /**
     * Same as the isRef version above, but collects points with the overload that takes no flag.
     */
    public PointChecker createPointCheckerDemSide() {
        final ArrayList arrayListPoint3d = new ArrayList();
        final int countPoint = getPoint3dDemSide(arrayListPoint3d);
        if (countPoint == 0) {
            return null;
        }
        final Point3d[] point3d = Point3dUtil.systemArraycopy(arrayListPoint3d);
        if (point3d == null || point3d.length == 0) {
            ErrorLog.println("AerialCameraLine::createPointCheckerDemSide point3d is null");
            return null;
        }
        final PointChecker pointChecker = PointCheckerUtil.createPointChecker(point3d);
        return pointChecker;
    }
}
