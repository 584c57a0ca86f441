/*
 * Stores a regular latitude/longitude lattice of elevations, with an optional string attribute per
 * node, where -999 marks a node without data. Nodes are filled by snapping a coordinate to its
 * indices (addPoint, addPointWithObject, setZ). They are read back by index, or at any position by
 * bilinear interpolation over the four corners of the enclosing cell. From the same arrays the
 * class derives point lists in degrees or in plane rectangular coordinates, contour segments,
 * polylines, triangles, slope angles and outline polygons of the covered area. BL2XY, Geom2d and
 * Geom3d hand back results through static fields, so each field is read right after its call,
 * before another call can overwrite it. The temporary arrays exist only after
 * initializeTemporaryObject or initializeTemporaryCoord has run, and the methods that read them
 * depend on that call coming first.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryStatable;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 緯度経度の矩形のグリッド
 */

public class RectGridBL extends Object {

    /**
     * 最小緯度 度
     */
    protected double minB;

    /**
     * 最小経度 度
     */
    protected double minL;

    /**
     * 最大緯度 度
     */
    protected double maxB;

    /**
     * 最大経度 度
     */
    protected double maxL;

    /**
     * 緯度のピッチ
     */
    protected double pitchB;

    /**
     * 経度のピッチ
     */
    protected double pitchL;

    /**
     * 緯度方向の格子点数
     */
    protected int numberB;

    /**
     * 経度方向の格子点数
     */
    protected int numberL;

    /**
     * 標高[緯度インデックス][経度インデックス] y,x z
     * <p>
     * 値のない格子点は-999
     */
    protected double altitude[][];

    /**
     * 属性[緯度インデックス][経度インデックス] y,x
     * <p>
     * 海と陸など、属性を区別するもの
     */
    private String attribute[][];

    // 一時的にのみに使うもの

    /**
     * 格子点ごとの一時オブジェクト
     */
    private Object[][] temporaryObject;

    /***
     * グリッド点の平面直角座標 X
     */
    private double[][] temporaryCoordX;

    /***
     * グリッド点の平面直角座標 Y
     */
    private double[][] temporaryCoordY;

    /***
     * コンストラクタ 緯度経度
     *
     * @param minB  緯度最小 度
     * @param minL  経度最小 度
     * @param maxB  緯度最大 度
     * @param maxL  経度最大 度
     * @param pitch ピッチ 度
     */
    public RectGridBL(double minB, double minL, double maxB, double maxL, double pitch) {

        // Uses one pitch for both axes, so the nodes are spaced equally in degrees of latitude and
        // of longitude.
        this(minB, minL, maxB, maxL, pitch, pitch);

    }

    /***
     * コンストラクタ 緯度経度
     *
     * @param minB   緯度最小 度
     * @param minL   経度最小 度
     * @param maxB   緯度最大 度
     * @param maxL   経度最大 度
     * @param pitchB 緯度ピッチ 度
     * @param pitchL 経度ピッチ 度
     */

    public RectGridBL(double minB, double minL, double maxB, double maxL, double pitchB, double pitchL) {

        // The first index of every per-node array is the latitude index and the second is the
        // longitude index, so a row is one parallel of latitude.
        super();

        this.minB = minB;
        this.minL = minL;
        this.maxB = maxB;
        this.maxL = maxL;
        this.pitchB = pitchB;
        this.pitchL = pitchL;

        // The small 1.0E-5 keeps a span that is a whole number of pitches from losing a node to
        // rounding. Example: minB 35, maxB 36, pitchB 0.25 gives (1.00001 / 0.25) = 4.00004, which
        // truncates to 4, so there are 5 nodes at 35, 35.25, 35.5, 35.75 and 36.
        numberB = (int) (((maxB - minB) + 1.0E-5) / pitchB) + 1;
        numberL = (int) (((maxL - minL) + 1.0E-5) / pitchL) + 1;

        // A count of zero or less is only reported here. Construction goes on with the same
        // values.
        if (numberB <= 0) {
            ErrorLog.println("RectGridBL::RectGridBL numberB=" + numberB + " minB=" + minB + " maxB=" + maxB);
        }

        if (numberL <= 0) {
            ErrorLog.println("RectGridBL::RectGridBL numberL=" + numberL + " minL=" + minL + " maxL=" + maxL);
        }

        // These are the coordinates of the last node. Example: maxB 36.1 with minB 35 and pitchB
        // 0.25 still gives 5 nodes, so tmpB is 36.0 and maxB is lowered to 36.0 below. The
        // mismatch is reported in arc-seconds, which is the degree difference times 3600.
        double tmpB = minB + pitchB * (numberB - 1);
        double tmpL = minL + pitchL * (numberL - 1);

        // 最大値は最後の格子点に合わせる
        if (!Geom2d.isSame(tmpB, maxB)) {
            Chk.wrt("RectGridBL::RectGridBL maxB=" + maxB + " tmpB=" + tmpB + " diff(second)=" +
                    ((tmpB - maxB) * 3600.0));
            this.maxB = tmpB;
        }

        if (!Geom2d.isSame(tmpL, maxL)) {
            Chk.wrt("RectGridBL::RectGridBL maxL=" + maxL + " tmpL=" + tmpL + " diff(second)=" +
                    ((tmpL - maxL) * 3600.0));
            this.maxL = tmpL;
        }

        // Every node starts as -999 with a null attribute. Counting, interpolation and export
        // methods all treat such a node as having no data until it is set.
        altitude = new double[numberB][];
        attribute = new String[numberB][];

        for (int bb = 0; bb < numberB; bb++) {

            altitude[bb] = new double[numberL];
            attribute[bb] = new String[numberL];

            for (int ll = 0; ll < numberL; ll++) {
                // undefは-999
                altitude[bb][ll] = -999.0;
                attribute[bb][ll] = null;
            }
        }

    }

    /***
     * gcを動かす
     */
    public void tearDown() {

        // Drops the rows and then the outer arrays of altitude and attribute; the temporary arrays
        // are left as they are. Afterwards getAltitude(int,int) answers -999 and getAttribute
        // answers null, while most other methods index altitude directly and need it allocated.
        if (altitude != null) {

            for (int bb = 0; bb < altitude.length; bb++) {
                altitude[bb] = null;
            }

        }

        altitude = null;

        if (attribute != null) {

            for (int bb = 0; bb < attribute.length; bb++) {
                attribute[bb] = null;
            }

        }

        attribute = null;

    }

    /***
     * 座標値（緯度経度 度）とZ値を追加 格子点と一致する点だけを取り込む
     *
     * @param posB  緯度
     * @param posL  経度
     * @param posZ  標高
     * @param posAt 属性
     * @return 追加されたかどうか
     */
    public boolean addPoint(double posB, double posL, double posZ, String posAt) {

        // getIndexB and getIndexL give the nearest index only when the position is within a tiny
        // distance of a node; otherwise they truncate toward the lower node. The node rebuilt from
        // that index is then compared with the input, so a point lying between nodes is rejected
        // and the grid stays unchanged. The position must fall inside the grid, because the
        // indices are used on the arrays without a range check.
        int indexB = getIndexB(posB);
        int indexL = getIndexL(posL);

        double tmpB = minB + pitchB * indexB;
        double tmpL = minL + pitchL * indexL;

        if (DecimalLatitudeAndLongitude.isSame(posB, posL, tmpB, tmpL)) {

            altitude[indexB][indexL] = posZ;
            attribute[indexB][indexL] = posAt;

            return true;

        } else {

            // On a mismatch, the differences are reported first in degrees and then in
            // arc-seconds, together with the pitch and the minimum, to show how far the point lies
            // off the lattice.
            Chk.wrt("RectGridBL::addPoint posB=" + posB + " tmpB=" + tmpB + " diff=" + (tmpB - posB));
            Chk.wrt("RectGridBL::addPoint posL=" + posL + " tmpL=" + tmpL + " diff=" + (tmpL - posL));

            // 調べ
            double secondB = (tmpB - posB) * 3600.0;
            double secondL = (tmpL - posL) * 3600.0;

            Chk.wrt("RectGridBL::addPoint　posB(second) = " + (posB * 3600.0));
            Chk.wrt("RectGridBL::addPoint　posL(second) = " + (posL * 3600.0));
            Chk.wrt("RectGridBL::addPoint　diff secondB = " + secondB);
            Chk.wrt("RectGridBL::addPoint　diff secondL = " + secondL);
            Chk.wrt("RectGridBL::addPoint　pitchB(second) = " + (pitchB * 3600.0));
            Chk.wrt("RectGridBL::addPoint　pitchL(second) = " + (pitchL * 3600.0));
            Chk.wrt("RectGridBL::addPoint　minB(second) = " + (minB * 3600.0));
            Chk.wrt("RectGridBL::addPoint　minL(second) = " + (minL * 3600.0));

            return false;

        }

    }

    /**
     * 座標値（緯度経度）とオブジェクトを追加
     *
     * @param posB      緯度
     * @param posL      経度
     * @param posZ      標高
     * @param posObject オブジェクト
     * @return 追加されたかどうか
     */
    public boolean addPointWithObject(double posB, double posL, double posZ, Object posObject) {

        // Matches a point to a node the same way addPoint does, but compares with Geom2d.isSame in
        // longitude-then-latitude order and stores the object in temporaryObject instead of an
        // attribute. temporaryObject exists only after initializeTemporaryObject, so that call has
        // to come first.
        int indexB = getIndexB(posB);
        int indexL = getIndexL(posL);

        double tmpB = minB + pitchB * indexB;
        double tmpL = minL + pitchL * indexL;

        if (Geom2d.isSame(posL, posB, tmpL, tmpB)) {

            altitude[indexB][indexL] = posZ;
            temporaryObject[indexB][indexL] = posObject;

            return true;

        } else {

            Chk.wrt("RectGridBL::addPointWithObject posB=" + posB + " tmpB=" + tmpB + " diff=" + (tmpB - posB));
            Chk.wrt("RectGridBL::addPointWithObject posL=" + posL + " tmpL=" + tmpL + " diff=" + (tmpL - posL));

            return false;
        }

    }

    /***
     * 座標値（インデックスで指定）にZ値を設定
     *
     * @param indexB 緯度 bb
     * @param indexL 経度 ll
     * @param setZ   Z値
     */
    public void setZ(int indexB, int indexL, double setZ) {

        // Valid indices run from 0 to numberB-1 and from 0 to numberL-1. Anything outside is
        // reported and ignored, and the grid is left unchanged.
        if (0 <= indexB && indexB < numberB && 0 <= indexL && indexL < numberL) {
        } else {
            Chk.wrt("RectGridBL::setZ out indexB=" + indexB + " indexL=" + indexL);
            return;
        }

        altitude[indexB][indexL] = setZ;

    }

    /***
     * 座標値（インデックスで指定）のZ値を戻す
     *
     * @param indexB 緯度 bb
     * @param indexL 経度 ll
     * @return Z値
     */
    public double getAltitude(int indexB, int indexL) {

        // Gives -999 both for released arrays and for indices outside the grid, so a caller cannot
        // tell either case apart from a node without data.
        if (altitude == null) {
            return -999;
        }

        if (0 <= indexB && indexB < numberB && 0 <= indexL && indexL < numberL) {
        } else {
            Chk.wrt("RectGridBL::getAltitudeBL out indexB=" + indexB + " indexL=" + indexL);
            return -999;
        }

        return altitude[indexB][indexL];

    }

    /***
     * 座標値（緯度経度）を与えてZ値と属性を戻す
     *
     * @param point3d 座標値 zに標高を入れる
     * @param atts    属性 [0]に入れる
     * @return true pointが範囲内
     */
    public boolean getAltitude(Point3d point3d, String[] atts) {

        // point3d.y is the latitude and point3d.x is the longitude. The tolerance scales with
        // pitchB, so edge matching stays relative to the cell size.
        double tolerance = getToleranceBL();

        int indexB = -1;
        int indexL = -1;

        if (Geom2d.isSameBL(point3d.y, minB, tolerance)) {

            indexB = 0;

        } else if (Geom2d.isSameBL(point3d.y, maxB, tolerance)) {

            // A position on the maximum edge is given the last cell, numberB-2, so the top row is
            // reached as the upper side of that cell, since no cell starts at the last node.
            indexB = numberB - 2;

        } else {

            // 計算したセルとその前後のセルを調べる
            int index = (int) ((point3d.y - minB) / pitchB);
            // Example: minB 35, pitchB 0.1, y 35.25 gives index 2 and tmpB 35.2, and 35.2 <= 35.25
            // <= 35.3 selects cell 2. The cells below and above are tried as well, because a
            // truncated floating quotient can land one cell off. If none of the three fits, indexB
            // stays -1 and the range check below returns false.
            double tmpB = minB + pitchB * index;

            if ((tmpB <= point3d.y) && (point3d.y <= (tmpB + pitchB))) {

                indexB = index;

            } else {

                tmpB = minB + pitchB * (index - 1);

                if ((tmpB <= point3d.y) && (point3d.y <= (tmpB + pitchB))) {

                    indexB = index - 1;

                } else {

                    tmpB = minB + pitchB * (index + 1);

                    if ((tmpB <= point3d.y) && (point3d.y <= (tmpB + pitchB))) {

                        indexB = index + 1;

                    }

                }

            }

        }

        if (Geom2d.isSameBL(point3d.x, minL, tolerance)) {

            indexL = 0;

        } else if (Geom2d.isSameBL(point3d.x, maxL, tolerance)) {

            indexL = numberL - 2;

        } else {

            // 計算したセルとその前後のセルを調べる
            int index = (int) ((point3d.x - minL) / pitchL);
            // Same three-cell search as for latitude, using the longitude pitch and minimum.
            double tmpL = minL + pitchL * index;

            if ((tmpL <= point3d.x) && (point3d.x <= (tmpL + pitchL))) {

                indexL = index;

            } else {

                tmpL = minL + pitchL * (index - 1);

                if ((tmpL <= point3d.x) && (point3d.x <= (tmpL + pitchL))) {

                    indexL = index - 1;

                } else {

                    tmpL = minL + pitchL * (index + 1);

                    if ((tmpL <= point3d.x) && (point3d.x <= (tmpL + pitchL))) {

                        indexL = index + 1;

                    }

                }

            }

        }

        // Cells run from 0 to number-2, because every cell also reads the node at index+1. This
        // also rejects the -1 left by a failed search.
        if (0 <= indexL && indexL <= (numberL - 2)) {
        } else {
            return false;
        }

        if (0 <= indexB && indexB <= (numberB - 2)) {
        } else {
            return false;
        }

        // 四隅のどれかが未定義なら補間しない
        if ((altitude[indexB][indexL] <= -999) ||
                (altitude[indexB + 1][indexL] <= -999) ||
                (altitude[indexB + 1][indexL + 1] <= -999) ||
                (altitude[indexB][indexL + 1] <= -999)) {
            return false;
        }

        // x and y are the fractions of the cell from its south-west node, normally within 0..1.
        // Values outside that range are only reported and are still used in the interpolation.
        double bb = minB + pitchB * indexB;
        double ll = minL + pitchL * indexL;

        // Example with corners 10 (south-west), 20 (south-east), 30 (north-west) and 40
        // (north-east) and x = y = 0.5: the weights are all 0.25, so z = 0.25 * (10 + 30 + 20 +
        // 40) = 25. At x = y = 0 the result is exactly the south-west value.
        double y = (point3d.y - bb) / pitchB;
        double x = (point3d.x - ll) / pitchL;

        if (x < 0 || 1 < x) {
            Chk.wrt("RectGridBL::getAltitude x=" + x);
        }

        if (y < 0 || 1 < y) {
            Chk.wrt("RectGridBL::getAltitude y=" + y);
        }

        // 双線形補間
        point3d.z = (1 - x) * (1 - y) * altitude[indexB][indexL] +
                (y) * (1 - x) * altitude[indexB + 1][indexL] +
                (x) * (1 - y) * altitude[indexB][indexL + 1] +
                (x) * (y) * altitude[indexB + 1][indexL + 1];

        // When all four corner attributes are equal and non-null, that shared value is used.
        // Otherwise a value is taken only when the point sits on a corner, where x and y are each
        // 0 or 1. Example: corners "sea", "sea", "land", "sea" with x = 1 and y = 0 give the
        // south-east attribute, while an interior point gives null.
        if (atts != null && atts.length > 0) {

            String a00 = attribute[indexB][indexL];
            String a01 = attribute[indexB][indexL + 1];
            String a10 = attribute[indexB + 1][indexL];
            String a11 = attribute[indexB + 1][indexL + 1];

            if ((a00 != null && a01 != null && a10 != null && a11 != null) &&
                    (a00.compareTo(a01) == 0 && a01.compareTo(a10) == 0 && a10.compareTo(a11) == 0)) {

                // 全て同じ 陸海等々
                atts[0] = a00;

            } else if (Geom2d.isSame(x, y, 0.0, 0.0)) {

                // 格子点の位置
                atts[0] = attribute[indexB][indexL];

            } else if (Geom2d.isSame(x, y, 1.0, 0.0)) {

                atts[0] = attribute[indexB][indexL + 1];

            } else if (Geom2d.isSame(x, y, 1.0, 1.0)) {

                atts[0] = attribute[indexB + 1][indexL + 1];

            } else if (Geom2d.isSame(x, y, 0.0, 1.0)) {

                atts[0] = attribute[indexB + 1][indexL];

            } else {

                // あいまい
                atts[0] = null;
            }

        }

        // Returns true whenever an elevation was interpolated, even when atts[0] was set to null
        // because the attribute was ambiguous.
        return true;

    }

    /***
     * 座標値（緯度経度）を与えてZ値と属性を戻す
     *
     * @param point3d 座標値 zに標高を入れる
     * @param atts    属性 [0]に入れる
     * @return true pointが範囲内
     */
    public boolean getAltitude_old(Point3d point3d, String[] atts) {

        // Produces the same interpolation and attribute rules as getAltitude(Point3d, String[]),
        // but finds the cell by scanning every row and column in turn. It compares edges with
        // Geom2d.isSame without an explicit tolerance, so each call costs work proportional to
        // numberB plus numberL.
        int indexB = -1;
        int indexL = -1;

        if (Geom2d.isSame(point3d.y, minB)) {

            indexB = 0;

        } else if (Geom2d.isSame(point3d.y, maxB)) {

            indexB = numberB - 2;

        } else {

            // The scan stops at the first cell that contains y. A y lying exactly on inner node k
            // therefore falls in cell k-1 with a fraction of 1, and the bilinear result is the
            // node's value either way.
            for (int bb = 0; bb < numberB; bb++) {

                double tmpB = minB + pitchB * bb;

                if ((tmpB <= point3d.y) && (point3d.y <= (tmpB + pitchB))) {

                    indexB = bb;
                    break;
                }

            }

        }

        if (Geom2d.isSame(point3d.x, minL)) {

            indexL = 0;

        } else if (Geom2d.isSame(point3d.x, maxL)) {

            indexL = numberL - 2;

        } else {

            for (int ll = 0; ll < numberL; ll++) {

                double tmpL = minL + pitchL * ll;

                if ((tmpL <= point3d.x) && (point3d.x <= (tmpL + pitchL))) {
                    indexL = ll;
                    break;
                }

            }

        }

        if (0 <= indexL && indexL <= (numberL - 2)) {
        } else {
            return false;
        }

        if (0 <= indexB && indexB <= (numberB - 2)) {
        } else {
            return false;
        }

        if ((altitude[indexB][indexL] <= -999) ||
                (altitude[indexB + 1][indexL] <= -999) ||
                (altitude[indexB + 1][indexL + 1] <= -999) ||
                (altitude[indexB][indexL + 1] <= -999)) {
            return false;
        }

        double bb = minB + pitchB * indexB;
        double ll = minL + pitchL * indexL;

        double y = (point3d.y - bb) / pitchB;
        double x = (point3d.x - ll) / pitchL;

        if (x < 0 || 1 < x) {
            Chk.wrt("RectGridBL::getAltitude x=" + x);
        }

        if (y < 0 || 1 < y) {
            Chk.wrt("RectGridBL::getAltitude y=" + y);
        }

        point3d.z = (1 - x) * (1 - y) * altitude[indexB][indexL] +
                (y) * (1 - x) * altitude[indexB + 1][indexL] +
                (x) * (1 - y) * altitude[indexB][indexL + 1] +
                (x) * (y) * altitude[indexB + 1][indexL + 1];

        if (atts != null && atts.length > 0) {

            String a00 = attribute[indexB][indexL];
            String a01 = attribute[indexB][indexL + 1];
            String a10 = attribute[indexB + 1][indexL];
            String a11 = attribute[indexB + 1][indexL + 1];

            if ((a00 != null && a01 != null && a10 != null && a11 != null) &&
                    (a00.compareTo(a01) == 0 && a01.compareTo(a10) == 0 && a10.compareTo(a11) == 0)) {

                // 全て同じ 陸海等々
                atts[0] = a00;

            } else if (Geom2d.isSame(x, y, 0.0, 0.0)) {

                // 格子点の位置
                atts[0] = attribute[indexB][indexL];

            } else if (Geom2d.isSame(x, y, 1.0, 0.0)) {

                atts[0] = attribute[indexB][indexL + 1];

            } else if (Geom2d.isSame(x, y, 1.0, 1.0)) {

                atts[0] = attribute[indexB + 1][indexL + 1];

            } else if (Geom2d.isSame(x, y, 0.0, 1.0)) {

                atts[0] = attribute[indexB + 1][indexL];

            } else {

                // あいまい
                atts[0] = null;
            }

        }

        return true;

    }

    /***
     * 緯度からindexを作る 点が存在するとは限らない
     *
     * @param pos 緯度 度
     * @return index
     */
    public int getIndexB(double pos) {

        // The position is divided with a tiny offset subtracted and with it added. Example: minB
        // 35, pitchB 0.1, pos 35.3 may give cd 0.29999999, so index01 is 2 and index02 is 3. The
        // nearer node, 35.3, then wins with index 3. Away from nodes both quotients truncate alike
        // and the lower index comes back. No range check is made, and negative offsets truncate
        // toward zero.
        double cd = pos - minB;
        int index01 = (int) ((cd - 1.1111111111111112e-08) / pitchB);
        int index02 = (int) ((cd + 1.1111111111111112e-08) / pitchB);

        // Both quotients agree when pos is not within the offset of a node, so the truncated index
        // needs no tie-break.
        if (index01 == index02) {
            return index01;
        }

        // 近い方

        double tmpB01 = pitchB * index01 + minB;
        double tmpB02 = pitchB * index02 + minB;

        double diff01 = Math.abs(tmpB01 - pos);
        double diff02 = Math.abs(tmpB02 - pos);

        if (diff01 < diff02) {
            return index01;
        } else {
            return index02;
        }

    }

    /***
     * 経度からindexを作る 点が存在するとは限らない
     *
     * @param pos 経度 度
     * @return index
     */
    public int getIndexL(double pos) {

        // Same two-sided test as getIndexB, applied with the longitude minimum and pitch.
        double cd = pos - minL;
        int index01 = (int) ((cd - 1.1111111111111112e-08) / pitchL);
        int index02 = (int) ((cd + 1.1111111111111112e-08) / pitchL);

        if (index01 == index02) {
            return index01;
        }

        // 近い方

        double tmpL01 = pitchL * index01 + minL;
        double tmpL02 = pitchL * index02 + minL;

        double diff01 = Math.abs(tmpL01 - pos);
        double diff02 = Math.abs(tmpL02 - pos);

        if (diff01 < diff02) {
            return index01;
        } else {
            return index02;
        }

    }

    /***
     * 座標値（緯度 度）から最も近いグリッドの点のインデックスを作る
     *
     * @param pos 　座標値
     * @return index
     * @see Geom2d isSameBL
     * @see DecimalLatitudeAndLongitude isSame
     */

    public int getIndexNearB(double pos) {

        // Adding half a pitch before dividing turns truncation into rounding to the nearest node.
        // The negative branch subtracts 1 because the int cast truncates toward zero, not
        // downward. The result is not clamped, so a position outside the grid gives an index
        // outside 0..numberB-1.
        double offset = pos + pitchB / 2.0 - minB;

        if (offset >= 0.0) {
            return (int) (offset / pitchB);
        } else {
            return (int) (offset / pitchB) - 1;
        }

    }

    /***
     * 座標値（経度 度）から最も近いグリッドの点のインデックスを作る
     *
     * @param pos 座標値
     * @return index
     * @see Geom2d isSameBL
     * @see DecimalLatitudeAndLongitude isSame
     */

    public int getIndexNearL(double pos) {

        // Example: minL 139, pitchL 0.1, pos 138.92 gives offset -0.03. The cast of -0.3 is 0, and
        // subtracting 1 gives -1, the node just west of the grid.
        double offset = pos + pitchL / 2.0 - minL;

        if (offset >= 0.0) {
            return (int) (offset / pitchL);
        } else {
            // 負の場合は切り捨てが0方向なので1引く
            return (int) (offset / pitchL) - 1;
        }

    }

    /***
     * 平面直角座標の矩形 四隅から作る
     *
     * @param systemNumber 系番号
     * @return 矩形 無効な場合はnull
     */
    public Rect2d getRect2dXY(int systemNumber) {

        // Each grid corner is projected into the plane coordinates of the given system, and the
        // box grows to include every corner that converts. Corners that fail to convert are
        // skipped. If none convert, the box stays invalid and null is returned. Only the four
        // corners are sampled, not the edges between them.
        Rect2d rect2d = new Rect2d();

        if (BL2XY.calcXYDegree(minL, minB, systemNumber)) {

            rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);

        }

        if (BL2XY.calcXYDegree(maxL, minB, systemNumber)) {

            rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);

        }

        if (BL2XY.calcXYDegree(maxL, maxB, systemNumber)) {

            rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);

        }

        if (BL2XY.calcXYDegree(minL, maxB, systemNumber)) {

            rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);

        }

        if (rect2d.isValid()) {
        } else {

            ErrorLog.println("RectGridBL::getRect2dXY invalid rect2d");

            return null;

        }

        return rect2d;
    }

    /***
     * BLの矩形 枠を両側外に半ピッチ分広げる
     *
     * @return 矩形
     */
    public Rect2d getRect2dBlEnvelope() {

        // Longitude is the x axis. Widening each side by half a pitch makes the box enclose the
        // whole cell around every node. Example: minL 139 with pitchL 0.1 gives a left edge of
        // 138.95.
        return new Rect2d(minL - pitchL / 2.0, minB - pitchB / 2.0, maxL + pitchL / 2.0, maxB + pitchB / 2.0);

    }

    /***
     * gridで存在する三次元点の数を戻す
     *
     * @return number
     */
    public int getPointSize() {

        // Counts nodes with the same test that getPoint3s uses, so the count equals that array's
        // length, except that getPoint3s returns null when the count is 0.
        int retSize = 0;

        for (int bb = altitude.length - 1; bb >= 0; bb--) {
            for (int ll = 0; ll < altitude[bb].length; ll++) {

                if (altitude[bb][ll] > -999) {
                    retSize++;
                }

            }
        }

        return retSize;
    }

    /***
     * gridで存在する三次元点の配列を戻す 北から南 西から東へ
     *
     * @return 配列 無い場合はnull
     */
    public Point3s[] getPoint3s() {

        // Rows are walked from the highest latitude index down, which gives north-to-south order.
        // Each Point3s is built as longitude, latitude, elevation, attribute.
        ArrayList list = new ArrayList(altitude.length * altitude[0].length);

        for (int bb = altitude.length - 1; bb >= 0; bb--) {
            for (int ll = 0; ll < altitude[bb].length; ll++) {

                if (altitude[bb][ll] > -999) {

                    list.add(new Point3s((minL + pitchL * ll), (minB + pitchB * bb), altitude[bb][ll],
                            (attribute != null ? attribute[bb][ll] : null)));

                }

            }
        }

        // No valid node gives null rather than an empty array, so callers must check for null.
        if (list.isEmpty()) {
            return null;
        }

        // The list is untyped, so its elements are copied into a typed Point3s array.
        java.lang.Object[] tmps = list.toArray();

        Point3s[] point3ss = new Point3s[tmps.length];

        System.arraycopy(tmps, 0, point3ss, 0, tmps.length);

        return point3ss;
    }

    /***
     * gridで存在する三次元点の平面直角座標の配列を戻す
     *
     * @param systemNumber 平面直角座標系の系番号
     * @param excMinus     標高が-999より大きい点を使う
     * @param excNull      属性がnullでない点を使う
     * @return 平面直角座標の点
     */
    public Point3s[] getPoint3sXY(int systemNumber, boolean excMinus, boolean excNull) {

        // A node is taken when either flag selects it. Example: excMinus false with excNull true
        // keeps every node that has an attribute, even one whose elevation is -999, and that
        // elevation is passed through. With both flags false nothing is taken and null is
        // returned.
        ArrayList list = new ArrayList(altitude.length * altitude[0].length);

        for (int bb = altitude.length - 1; bb >= 0; bb--) {

            double btmp = minB + pitchB * bb;

            for (int ll = 0; ll < altitude[bb].length; ll++) {

                if ((excMinus && altitude[bb][ll] > -999) || (excNull && attribute[bb][ll] != null)) {

                    double ltmp = minL + pitchL * ll;

                    // 変換できない点は除く
                    if (BL2XY.calcXYDegree(ltmp, btmp, systemNumber)) {
                    } else {
                        continue;
                    }

                    // BL2XY.coordinateX and coordinateY hold the result of the calcXYDegree call
                    // just made, so they are read before any further conversion.
                    list.add(new Point3s(BL2XY.coordinateX, BL2XY.coordinateY, altitude[bb][ll], attribute[bb][ll]));

                }

            }
        }

        if (list.isEmpty()) {
            Chk.wrt("RectGridBL::getPoint3sXY return null");
            return null;
        }

        java.lang.Object[] tmps = list.toArray();

        Point3s[] point3ss = new Point3s[tmps.length];

        System.arraycopy(tmps, 0, point3ss, 0, tmps.length);

        Chk.wrt("RectGridBL::getPoint3sXY point3s.length=" + point3ss.length);
        list.clear();

        return point3ss;
    }

    /***
     * 矩形内にある、グリッドの平面直角座標系の三次元点の配列を戻す
     * 　矩形の線上を含む
     *
     * @param systemNumber 平面直角座標系の系番号
     * @param rect2d       矩形
     * @param excMinus     標高が-999より大きい点を使う
     * @param excNull      属性がnullでない点を使う
     * @return 平面直角座標の点
     */
    public Point3s[] getPoint3sXY(int systemNumber, Rect2d rect2d, boolean excMinus, boolean excNull) {

        // The plane rectangle's corners are converted back to latitude and longitude, with radians
        // turned into degrees and longitude as x. Their bounding box in degrees bounds the rows
        // and columns searched below.
        Rect2d rect2dBL = new Rect2d();

        if (BL2XY.calcBL(rect2d.minX, rect2d.minY, systemNumber)) {

            rect2dBL.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));

        }

        if (BL2XY.calcBL(rect2d.maxX, rect2d.minY, systemNumber)) {

            rect2dBL.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));

        }

        if (BL2XY.calcBL(rect2d.maxX, rect2d.maxY, systemNumber)) {

            rect2dBL.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));

        }

        if (BL2XY.calcBL(rect2d.minX, rect2d.maxY, systemNumber)) {

            rect2dBL.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));

        }

        if (rect2dBL.isValid()) {
        } else {
            ErrorLog.println("RectGridBL::getPoint3sXY invalid rect2dBL " + rect2dBL);
            return null;
        }

        // The window is widened by one index below and two above, and the exact rectangle test
        // later does the real selection. Example: minB 35, pitchB 0.1 and a box from 35.33 to
        // 35.58 give rows int(3.3)-1 = 2 through int(5.8)+2 = 7, clamped to the grid, with both
        // ends included.
        int indexB0 = (int) ((rect2dBL.minY - minB) / pitchB) - 1;

        if (indexB0 < 0) {
            indexB0 = 0;
        }

        int indexB1 = (int) ((rect2dBL.maxY - minB) / pitchB) + 2;

        if (indexB1 >= numberB) {
            indexB1 = numberB - 1;
        }

        int indexL0 = (int) ((rect2dBL.minX - minL) / pitchL) - 1;

        if (indexL0 < 0) {
            indexL0 = 0;
        }

        int indexL1 = (int) ((rect2dBL.maxX - minL) / pitchL) + 2;

        if (indexL1 >= numberL) {
            indexL1 = numberL - 1;
        }

        // A rectangle lying wholly outside the grid can leave the clamped ends crossed, for
        // example a start beyond numberB-1 with the end clamped to numberB-1. Then nothing can
        // match and null is returned.
        if (indexB1 < indexB0) {
            Chk.wrt("RectGridBL::getPoint3sXY indexB0=" + indexB0 + " indexB1=" + indexB1);
            return null;
        }

        if (indexL1 < indexL0) {
            Chk.wrt("RectGridBL::getPoint3sXY indexL0=" + indexL0 + " indexL1=" + indexL1);
            return null;
        }

        ArrayList list = new ArrayList(altitude.length * altitude[0].length);

        for (int bb = indexB1; bb >= indexB0; bb--) {

            double btmp = minB + pitchB * bb;

            for (int ll = indexL0; ll <= indexL1; ll++) {

                if ((excMinus && altitude[bb][ll] > -999) || (excNull && attribute[bb][ll] != null)) {

                    double ltmp = minL + pitchL * ll;

                    // 変換できない点は除く
                    if (BL2XY.calcXYDegree(ltmp, btmp, systemNumber)) {
                    } else {
                        continue;
                    }

                    // isInsideOn keeps points on the rectangle's boundary, so a grid point exactly
                    // on a side is included.
                    if (rect2d.isInsideOn(BL2XY.coordinateX, BL2XY.coordinateY)) {
                    } else {
                        continue;
                    }

                    list.add(new Point3s(BL2XY.coordinateX, BL2XY.coordinateY, altitude[bb][ll], attribute[bb][ll]));

                }

            }
        }

        if (list.isEmpty()) {
            return null;
        }

        java.lang.Object[] tmps = list.toArray();

        Point3s[] point3ss = new Point3s[tmps.length];

        System.arraycopy(tmps, 0, point3ss, 0, tmps.length);

        list.clear();

        return point3ss;
    }

    /***
     * 最初に見つかった四隅とも有効な格子の対角線のうち長い方の長さ
     *
     * @param systemNumber 平面直角座標系系番号
     * @return 対角線の長さ 見つからない場合は0
     */
    public double getDiagonalLength(int systemNumber) {

        // Scans from the south-west cell eastward, row by row, and answers from the first cell
        // whose four nodes are valid and all convert. The projected cell is not a rectangle, so
        // its two diagonals differ. Squared lengths are compared and a single square root is
        // taken. If no cell qualifies, 0.0 is returned.
        double ret = 0.0;

        for (int bb = 0; bb < altitude.length - 1; bb++) {
            for (int ll = 0; ll < altitude[bb].length - 1; ll++) {

                if (!(altitude[bb][ll] > -999)) {
                    continue;
                }

                if (!(altitude[bb][ll + 1] > -999)) {
                    continue;
                }

                if (!(altitude[bb + 1][ll + 1] > -999)) {
                    continue;
                }

                if (!(altitude[bb + 1][ll] > -999)) {
                    continue;
                }

                // The corners are stored as south-west, south-east, north-east, north-west, so the
                // diagonals are [0]-[2] and [1]-[3].
                Point2d[] point2d = new Point2d[4];

                double btmp = minB + pitchB * bb;
                double ltmp = minL + pitchL * ll;

                if (BL2XY.calcXYDegree(ltmp, btmp, systemNumber)) {

                    point2d[0] = new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);

                }

                if (BL2XY.calcXYDegree(ltmp + pitchL, btmp, systemNumber)) {

                    point2d[1] = new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);

                }

                if (BL2XY.calcXYDegree(ltmp + pitchL, btmp + pitchB, systemNumber)) {

                    point2d[2] = new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);

                }

                if (BL2XY.calcXYDegree(ltmp, btmp + pitchB, systemNumber)) {

                    point2d[3] = new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);

                }

                // A cell with any corner that failed to convert is skipped, and the scan moves on
                // to the next cell.
                if (point2d[0] == null || point2d[1] == null || point2d[2] == null || point2d[3] == null) {
                    continue;
                }

                double dx1 = (point2d[2].x - point2d[0].x);
                double dy1 = (point2d[2].y - point2d[0].y);

                double dx2 = (point2d[3].x - point2d[1].x);
                double dy2 = (point2d[3].y - point2d[1].y);

                double len1 = dx1 * dx1 + dy1 * dy1;
                double len2 = dx2 * dx2 + dy2 * dy2;

                if (len1 > len2) {
                    return Math.sqrt(len1);
                } else {
                    return Math.sqrt(len2);
                }

            }
        }

        return ret;
    }

    /**
     * 緯度のピッチ 度
     *
     * @return 緯度のピッチ 度
     */
    public double getPitchB() {

        return pitchB;

    }

    /**
     * 経度のピッチ 度
     *
     * @return 経度のピッチ 度
     */
    public double getPitchL() {

        return pitchL;

    }

    /***
     * @param bb 緯度のインデックス
     * @return 緯度 度
     */
    public double getCoordB(int bb) {
        // No range check is made, so any index, including a negative one, gives the coordinate it
        // would have on the lattice.
        return minB + pitchB * bb;
    }

    /***
     * @param ll 経度のインデックス
     * @return 経度 度
     */
    public double getCoordL(int ll) {
        return minL + pitchL * ll;
    }

    /**
     * 三次元矩形を返す
     *
     * @return 三次元矩形 経度緯度標高の順 有効な点の点群の三次元範囲
     */
    public Rect3d getRect3d() {

        // Only nodes with data widen the box, with longitude as x, latitude as y and elevation as
        // z. With no such node the box is returned as constructed.
        Rect3d rect3d = new Rect3d();

        for (int bb = 0; bb < numberB; bb++) {

            double y = getCoordB(bb);

            for (int ll = 0; ll < numberL; ll++) {

                if (altitude[bb][ll] > -999) {

                    double x = getCoordL(ll);

                    rect3d.expand(x, y, altitude[bb][ll]);

                }

            }

        }

        return rect3d;
    }

    /**
     * 緯度経度を等値と見なす許容値を戻す
     *
     * @return 許容値　度
     */
    double getToleranceBL() {

        // Example: pitchB 0.1 gives 1.0E-6 degrees, so the tolerance shrinks and grows with the
        // grid.
        return pitchB * 1.0E-5;

    }

    /**
     * 等高線を生成する
     *
     * @param height 　標高
     * @param mode   　モード
     * @param info   　CheckInfo
     * @return 等高線 無い場合はnull
     */

    Segment3d[] createContourSegment0(double height, int mode, CheckInfo info) {

        // The three points all have z = height, so the plane found is the horizontal plane at that
        // elevation. Its coefficients are read from Geom3d's static fields right after the call.
        double tolerance = getToleranceBL();

        ArrayList list = new ArrayList(1000000);

        // 標高heightの水平面
        Geom3d.getPlaneParameter(0.0, 0.0, height,
                1.0, 0.0, height,
                0.0, 1.0, height);

        double atmp = Geom3d.parameterA;
        double btmp = Geom3d.parameterB;
        double ctmp = Geom3d.parameterC;
        double dtmp = Geom3d.parameterD;

        // Each cell is handled on its own from its south-west node. Segments from neighbouring
        // cells are not joined here, and a crossing on a shared edge is computed once by each
        // cell.
        for (int bb = 0; bb < numberB - 1; bb++) {
            for (int ll = 0; ll < numberL - 1; ll++) {

                createContourSegment1(height, atmp, btmp, ctmp, dtmp, ll, bb, list, mode, info);

            }
        }

        if (list.isEmpty()) {
            return null;
        }

        java.lang.Object[] tmps = list.toArray();
        Segment3d[] segment3ds = new Segment3d[tmps.length];
        System.arraycopy(tmps, 0, segment3ds, 0, tmps.length);

        return segment3ds;
    }

    /**
     * 1つの格子で平面と交わる等高線の線分を生成する
     *
     * @param height 　標高
     * @param atmp   　平面パラメータ
     * @param btmp   　平面パラメータ
     * @param ctmp   　平面パラメータ
     * @param dtmp   　平面パラメータ
     * @param ll     　経度インデックス
     * @param bb     　緯度インデックス
     * @param list   　線分を追加するArrayList
     * @param mode   　モード
     * @param info   　CheckInfo
     */
    void createContourSegment1(double height,
                               double atmp, double btmp, double ctmp, double dtmp, int ll, int bb,
                               ArrayList list, int mode, CheckInfo info) {

        // mm is the column to the east and nn is the row to the north, so the cell spans nodes
        // [bb..nn][ll..mm].
        int mm = ll + 1;
        int nn = bb + 1;

        // 反時計回り　西南から南東へ、南東から東北へ、東北から北西へ、北西から西南へ

        double z0 = altitude[bb][ll];			//西南
        double z1 = altitude[bb][mm];			//南東
        double z2 = altitude[nn][mm];			//東北
        double z3 = altitude[nn][ll];			//北西

        // A cell with any corner lacking data yields no contour.
        if (z0 <= -999) {
            return;
        }
        if (z1 <= -999) {
            return;
        }
        if (z2 <= -999) {
            return;
        }
        if (z3 <= -999) {
            return;
        }

        double x0 = getCoordL(ll);
        double y0 = getCoordB(bb);
        double x1 = getCoordL(mm);
        double y1 = getCoordB(nn);

        Point3d point3d;
        // The edges are tested in the order south, east, north, west, so the points collected keep
        // that order. The case analysis below relies on that order to pair them.
        double tolerance = getToleranceBL();
        ArrayList array = new ArrayList(4);

        if (Geom3d.getSegmentPlaneIntersectionBL(x0, y0, z0,
                x1, y0, z1,
                atmp, btmp, ctmp, dtmp, tolerance)) {
            point3d = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
            array.add(point3d);
        }

        if (Geom3d.getSegmentPlaneIntersectionBL(x1, y0, z1,
                x1, y1, z2,
                atmp, btmp, ctmp, dtmp, tolerance)) {
            point3d = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
            array.add(point3d);
        }

        if (Geom3d.getSegmentPlaneIntersectionBL(x1, y1, z2,
                x0, y1, z3,
                atmp, btmp, ctmp, dtmp, tolerance)) {
            point3d = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
            array.add(point3d);
        }

        if (Geom3d.getSegmentPlaneIntersectionBL(x0, y1, z3,
                x0, y0, z0,
                atmp, btmp, ctmp, dtmp, tolerance)) {
            point3d = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
            array.add(point3d);
        }

        // Fewer than two crossings cannot form a segment, so the cell adds nothing.
        if (array.size() < 2) {
            return;
        }

        java.lang.Object[] tmps = array.toArray();

        Point3d[] point3d4 = new Point3d[tmps.length];

        System.arraycopy(tmps, 0, point3d4, 0, tmps.length);

        switch (point3d4.length) {

            case 1:
                break;

            case 2:

                list.add(new Segment3d(point3d4[0].x, point3d4[0].y, height,
                        point3d4[1].x, point3d4[1].y, height));
                break;

            case 3:    // 2点がほぼ一致する場合は1本の線分にする

                // Three points appear when the plane passes through a corner and both edges
                // meeting there report it. Example: z0 equal to height gives the south-west corner
                // from the south edge as [0] and from the west edge as [2], so the [2]/[0] test
                // merges them into one segment from [0] to [1]. Three distinct points are kept as
                // the three sides of a triangle.
                if (Geom2d.isSameBL(point3d4[0].x, point3d4[0].y,
                        point3d4[1].x, point3d4[1].y, tolerance)) {

                    list.add(new Segment3d(point3d4[1].x, point3d4[1].y, height,
                            point3d4[2].x, point3d4[2].y, height));

                } else if (Geom2d.isSameBL(point3d4[1].x, point3d4[1].y,
                        point3d4[2].x, point3d4[2].y, tolerance)) {

                    list.add(new Segment3d(point3d4[2].x, point3d4[2].y, height,
                            point3d4[0].x, point3d4[0].y, height));

                } else if (Geom2d.isSameBL(point3d4[2].x, point3d4[2].y,
                        point3d4[0].x, point3d4[0].y, tolerance)) {

                    list.add(new Segment3d(point3d4[0].x, point3d4[0].y, height,
                            point3d4[1].x, point3d4[1].y, height));

                } else {

                    Segment3d segment3d = new Segment3d(point3d4[0].x, point3d4[0].y, height,
                            point3d4[1].x, point3d4[1].y, height);

                    Segment3d segment3d2 = new Segment3d(point3d4[1].x, point3d4[1].y, height,
                            point3d4[2].x, point3d4[2].y, height);

                    Segment3d segment3d3 = new Segment3d(point3d4[2].x, point3d4[2].y, height,
                            point3d4[0].x, point3d4[0].y, height);

                    list.add(segment3d);
                    list.add(segment3d2);
                    list.add(segment3d3);

                }

                break;

            case 4:

                // Four crossings form a saddle, with the points on the south, east, north and west
                // edges in that order. When z0 < z1 the south crossing is joined to the east one
                // and the north to the west. Otherwise east is joined to north and west to south.
                // The choice depends only on the two southern corners.
                if (z0 < z1) {
                    list.add(new Segment3d(point3d4[0].x, point3d4[0].y, height,
                            point3d4[1].x, point3d4[1].y, height));
                    list.add(new Segment3d(point3d4[2].x, point3d4[2].y, height,
                            point3d4[3].x, point3d4[3].y, height));
                } else {
                    list.add(new Segment3d(point3d4[1].x, point3d4[1].y, height,
                            point3d4[2].x, point3d4[2].y, height));
                    list.add(new Segment3d(point3d4[3].x, point3d4[3].y, height,
                            point3d4[0].x, point3d4[0].y, height));
                }

                break;

            default:
                // Four edges can give at most four points, so this branch only reports the count.
                ErrorLog.println("RectGridBL::createContourSegment1 point3d.length=" + point3d4.length);
                break;

        }

    }

    /***
     * 線のどちらの側が山側か 返値 -1 0 1
     *
     * @param coordN 点数
     * @param x1s    x座標
     * @param y1s    y座標
     * @return 左側が高い -1 右側が高い 1 不明 0
     */
    public int whichIsMountainSide(int coordN, double[] x1s, double[] y1s) {

        // At least two coordinates are needed to form one segment, so anything less answers 0.
        if (!(coordN >= 2)) {
            Chk.wrt("RectGridBL::whichIsMountainSide coordN=" + coordN);
            return 0;
        }

        // 平行線をずらす幅
        double threshold = (pitchB + pitchL) / 20.0;

        // Example: pitchB and pitchL of 0.1 give 0.2 / 20 = 0.01 degrees, one tenth of a pitch, as
        // the offset of the parallel lines.
        Point3d leftPoint3d = new Point3d();
        Point3d rightPoint3d = new Point3d();

        int leftNumber = 0;
        int rightNumber = 0;

        int preIndex = 0;

        // 線分をひとつひとつ処理する
        for (int ii = 1; ii < coordN; ii++) {

            boolean getLeftPoint = false;
            boolean getRightPoint = false;

            // For the segment from preIndex to ii, Geom2d builds a parallel copy shifted to the
            // left (true) or right (false). The midpoint of that copy is interpolated with
            // getAltitude. A side that lies outside the grid or in a cell lacking data makes the
            // segment count for neither side.
            if (Geom2d.getParallelSegment(x1s[preIndex], y1s[preIndex],
                    x1s[ii], y1s[ii], true, threshold)) {

                leftPoint3d.x = (Geom2d.parallelX0 + Geom2d.parallelX1) / 2.0;
                leftPoint3d.y = (Geom2d.parallelY0 + Geom2d.parallelY1) / 2.0;

                if (getAltitude(leftPoint3d, null)) {
                    getLeftPoint = true;
                }

            }

            if (Geom2d.getParallelSegment(x1s[preIndex], y1s[preIndex],
                    x1s[ii], y1s[ii], false, threshold)) {

                rightPoint3d.x = (Geom2d.parallelX0 + Geom2d.parallelX1) / 2.0;
                rightPoint3d.y = (Geom2d.parallelY0 + Geom2d.parallelY1) / 2.0;

                if (getAltitude(rightPoint3d, null)) {
                    getRightPoint = true;
                }

            }

            // Only segments with both heights known vote, and equal heights vote for neither side.
            if (getLeftPoint && getRightPoint) {

                if (leftPoint3d.z > rightPoint3d.z) {

                    leftNumber++;

                } else if (rightPoint3d.z > leftPoint3d.z) {

                    rightNumber++;

                }

            }

            // preIndex trails ii by one, so each pass handles the segment from point ii-1 to point
            // ii.
            preIndex++;

        }

        // The majority of the votes decides. A tie, including when no segment voted, answers 0.
        if (leftNumber > rightNumber) {
            return -1;
        } else if (rightNumber > leftNumber) {
            return 1;
        } else {
            return 0;
        }

    }

    /***
     * 緯度ごとに経度方向の連続した有効な点から Polyline3d作成
     *
     * @return Polyline3d 無い場合はnull
     */
    public Polyline3d[] createPolyline3dL() {

        // Walks each row west to east and gathers runs of consecutive nodes with data into one
        // polyline each. Example: a row of 5, -999, 7, 8, 9 gives one polyline of three points,
        // because the lone 5 is dropped as a run shorter than two.
        ArrayList list = new ArrayList(numberB * 2);

        Polyline3d polyline3d = null;

        for (int bb = 0; bb < numberB; bb++) {

            double y = getCoordB(bb);

            for (int ll = 0; ll < numberL; ll++) {

                double z = getAltitude(bb, ll);

                if (z > -999) {

                    // 有効な点
                    double x = getCoordL(ll);

                    if (polyline3d == null) {
                        polyline3d = new Polyline3d(numberL);
                    }

                    polyline3d.add(x, y, z);

                } else {

                    // 有効な点でなくなった
                    if (polyline3d != null) {

                        if (polyline3d.size() >= 2) {
                            list.add(polyline3d);
                        }

                    }

                    polyline3d = null;

                }

            }

            // The open run is flushed at the end of every row, so a polyline never joins the last
            // node of one row to the first node of the next.
            if (polyline3d != null) {

                if (polyline3d.size() >= 2) {
                    list.add(polyline3d);
                }

                // 行ごとに別のインスタンス
                polyline3d = null;

            }

        }

        if (list.isEmpty()) {
            return null;
        }

        java.lang.Object[] tmps = list.toArray();
        Polyline3d[] polyline3ds = new Polyline3d[tmps.length];
        System.arraycopy(tmps, 0, polyline3ds, 0, tmps.length);

        return polyline3ds;
    }

    /***
     * 経度ごとに緯度方向の連続した有効な点から Polyline3d作成
     *
     * @return Polyline3d 無い場合はnull
     */
    public Polyline3d[] createPolyline3dB() {

        // Same run building as createPolyline3dL, but down each column from south to north with
        // the longitude fixed.
        ArrayList list = new ArrayList(numberB * 2);

        Polyline3d polyline3d = null;

        for (int ll = 0; ll < numberL; ll++) {

            double x = getCoordL(ll);

            for (int bb = 0; bb < numberB; bb++) {

                double z = getAltitude(bb, ll);

                if (z > -999) {

                    if (polyline3d == null) {
                        polyline3d = new Polyline3d(numberL);
                    }

                    double y = getCoordB(bb);

                    polyline3d.add(x, y, z);

                } else {

                    // 有効な点でなくなった
                    if (polyline3d != null) {

                        if (polyline3d.size() >= 2) {

                            list.add(polyline3d);

                        }

                    }

                    polyline3d = null;

                }

            }

            // The open run is flushed at the end of every column, so no polyline spans two
            // columns.
            if (polyline3d != null) {

                if (polyline3d.size() >= 2) {
                    list.add(polyline3d);
                }

                // 列ごとに別のインスタンス
                polyline3d = null;

            }

        }

        if (list.isEmpty()) {
            return null;
        }

        java.lang.Object[] tmps = list.toArray();
        Polyline3d[] polyline3ds = new Polyline3d[tmps.length];
        System.arraycopy(tmps, 0, polyline3ds, 0, tmps.length);

        return polyline3ds;
    }

    /*****
     * 情報の報告
     *
     * @param prefix     　接頭辞
     * @param reportable 　報告の窓口
     */
    public void processReport(String prefix, Reportable reportable) {

        // The counts cover every node of the lattice, whatever its data. Example: 1,001 by 1,201
        // nodes reports a total of 1,202,201.
        reportable.report(Reportable.REPORT, prefix + "グリッド数(処理用の追加分も含む) 東西 = " + Fmt.insertComma(numberL));
        reportable.report(Reportable.REPORT, prefix + "グリッド数(処理用の追加分も含む) 南北 = " + Fmt.insertComma(numberB));
        reportable.report(Reportable.REPORT, prefix + "グリッド数(処理用の追加分も含む) 合計 = " + Fmt.insertComma(numberL * numberB));

    }

    /***
     * 間引いた格子点を平面直角座標系に変換し QuadrangleGridXy を作る
     *
     * @param systemNumber     平面直角座標系系番号
     * @param samplingInterval 間引き間隔
     * @param monitorMulti     進捗モニター null可
     * @return QuadrangleGridXy 失敗時はnull
     */
    public QuadrangleGridXy createQuadrangleGridXy(int systemNumber, int samplingInterval, MonitorMulti monitorMulti) {

        Chk.wrt("RectGridBL::createQuadrangleGridXy numberB = " + numberB);
        Chk.wrt("RectGridBL::createQuadrangleGridXy numberL = " + numberL);
        Chk.wrt("RectGridBL::createQuadrangleGridXy altitude.length = " + altitude.length);
        Chk.wrt("RectGridBL::createQuadrangleGridXy altitude[0].length = " + altitude[0].length);
        Chk.wrt("RectGridBL::createQuadrangleGridXy systemNumber = " + systemNumber);
        Chk.wrt("RectGridBL::createQuadrangleGridXy samplingInterval = " + samplingInterval);

        // A zero or negative interval is refused before it can divide the node counts below.
        if (samplingInterval <= 0) {
            ErrorLog.println("RectGridBL::QuadrangleGridXy samplingInterval=" + samplingInterval);
            return null;
        }

        // Output columns follow longitude and rows follow latitude, so the result is indexed
        // [longitude][latitude], the transpose of altitude. Example: numberL 10 with interval 3
        // gives 3 columns at ll 0, 3 and 6. Node 9 is dropped because cc has reached 3.
        int vertical = numberL / samplingInterval;
        int beside = numberB / samplingInterval;

        double[][] returnX = new double[vertical][];
        double[][] returnY = new double[vertical][];
        double[][] returnZ = new double[vertical][];
        String[][] returnAttribute = new String[vertical][];

        MeasurableAdapter measurableAdapter = null;

        // The monitor counts by longitude index up to numberL, so its progress runs in original
        // node units, not sampled columns.
        if (monitorMulti != null) {

            // 進捗
            measurableAdapter = new MeasurableAdapter();
            monitorMulti.changeMeasureable(measurableAdapter);
            measurableAdapter.setString1("緯度経度から平面直角座標系へ変換");
            measurableAdapter.setCountAll(numberL);

        }

        int cc = 0;

        // 経度方向
        for (int ll = 0; ll < numberL && cc < vertical; ll += samplingInterval, cc++) {

            if (measurableAdapter != null) {
                measurableAdapter.setCountCurrent(ll);
            }

            returnX[cc] = new double[beside];
            returnY[cc] = new double[beside];
            returnZ[cc] = new double[beside];
            returnAttribute[cc] = new String[beside];

            double ltmp = minL + pitchL * ll;

            int dd = 0;

            // 緯度方向
            for (int bb = 0; bb < numberB && dd < beside; bb += samplingInterval, dd++) {

                double btmp = minB + pitchB * bb;

                // A single node that fails to convert abandons the whole result.
                if (BL2XY.calcXYDegree(ltmp, btmp, systemNumber)) {
                } else {

                    ErrorLog.println("RectGridBL::createQuadrangleGridXy fail get xy");

                    return null;

                }

                returnX[cc][dd] = BL2XY.coordinateX;
                returnY[cc][dd] = BL2XY.coordinateY;

                // A node without an attribute is written as -999 even when its elevation is valid,
                // so the attribute decides whether the elevation is carried over.
                if (attribute[bb][ll] == null) {

                    // 属性なしはundef
                    returnZ[cc][dd] = -999;

                } else if (altitude[bb][ll] < -999) {
                    // undef
                    returnZ[cc][dd] = -999;
                } else {

                    // 標高データがある場合
                    returnZ[cc][dd] = altitude[bb][ll];

                }

                returnAttribute[cc][dd] = attribute[bb][ll];


            }
        }

        Chk.wrt("RectGridBL::createQuadrangleGridXy before new QuadrangleGridXy");

        QuadrangleGridXy quadrangleGridXy = new QuadrangleGridXy(returnX, returnY, returnZ, returnAttribute);

        Chk.wrt("RectGridBL::createQuadrangleGridXy after new QuadrangleGridXy");

        return quadrangleGridXy;

    }

    /**
     * @return 緯度の数
     */
    public int getNumberB() {
        return numberB;
    }

    /**
     * @return 経度の数
     */
    public int getNumberL() {
        return numberL;

    }

    /*************************************************************
     * 一時変数用 temporary
     ************************************************************/

    /**
     * 配列の変数の領域を作る
     */
    public void initializeTemporaryObject() {

        // Allocating again discards any objects stored earlier and leaves every slot null.
        temporaryObject = new Object[numberB][];

        for (int bb = 0; bb < numberB; bb++) {

            temporaryObject[bb] = new Object[numberL];

            for (int ll = 0; ll < numberL; ll++) {
                temporaryObject[bb][ll] = null;
            }
        }
    }

    /**
     * temporaryObjectの指定インデックスに値を入れる
     *
     * @param indexB 緯度 (0--numberB-1)
     * @param indexL 経度 (0--numberL-1)
     * @param obj    　　　オブジェクト
     * @return 正否
     */
    public boolean setTemporaryObject(int indexB, int indexL, Object obj) {

        // Refuses writes before initializeTemporaryObject and outside the grid, and returns false
        // so the caller can tell the object was not stored.
        if (temporaryObject == null) {
            ErrorLog.println("RectGridBL::setTemporaryObject null temporaryObject");
            return false;
        }

        if (!(0 <= indexB && indexB <= (numberB - 1))) {
            Chk.wrt("RectGridBL::setTemporaryObject out indexB=" + indexB);
            return false;
        }

        if (!(0 <= indexL && indexL <= (numberL - 1))) {
            Chk.wrt("RectGridBL::setTemporaryObject out indexL=" + indexL);
            return false;
        }

        temporaryObject[indexB][indexL] = obj;

        return true;

    }

    /*************************************************************
     * temporaryObjectから指定インデックスの値を取得
     *
     * @param indexB 緯度 bb
     * @param indexL 経度 ll
     ************************************************************/

    public Object getTemporaryObject(int indexB, int indexL) {

        // null means one of three things: the array was never allocated, the indices are outside,
        // or the slot is empty.
        if (temporaryObject == null) {
            Chk.wrt("RectGridBL::getTemporaryObject null temporaryObject");
            return null;
        }

        if (indexB < 0 || numberB <= indexB || indexL < 0 || numberL <= indexL) {
            Chk.wrt("RectGridBL::getTemporaryObject out indexB=" + indexB + " indexL=" + indexL);
            return null;
        }

        return temporaryObject[indexB][indexL];

    }

    /***
     * 周りの8つのセルのnullでないオブジェクトを集める 時計回り
     * @param indexB 緯度 bb
     * @param indexL 経度 ll
     * @return nullでないオブジェクト 無い場合はnull
     */
    public Object[] getTemporaryObjectAround(int indexB, int indexL) {

        if (temporaryObject == null) {
            Chk.wrt("RectGridBL::getTemporaryObjectAround null temporaryObject");
            return null;
        }

        // Neighbours are read south-west, west, north-west, north, north-east, east, south-east,
        // south, which is clockwise with north up. At the grid's border the lookups that fall
        // outside come back null and are dropped.
        Object[] tmps = new Object[8];

        tmps[0] = getTemporaryObject(indexB - 1, indexL - 1);
        tmps[1] = getTemporaryObject(indexB + 0, indexL - 1);
        tmps[2] = getTemporaryObject(indexB + 1, indexL - 1);

        tmps[3] = getTemporaryObject(indexB + 1, indexL + 0);
        tmps[4] = getTemporaryObject(indexB + 1, indexL + 1);

        tmps[5] = getTemporaryObject(indexB + 0, indexL + 1);
        tmps[6] = getTemporaryObject(indexB - 1, indexL + 1);

        tmps[7] = getTemporaryObject(indexB - 1, indexL - 0);

        // The non-null entries are counted first, then copied into an array of exactly that size
        // in the same clockwise order. null stands for no neighbour at all.
        int ii = 0;

        for (int kk = 0; kk < tmps.length; kk++) {

            if (tmps[kk] != null) {
                ii++;
            }

        }

        if (ii == 0) {
            return null;
        }

        Object[] returnObject = new Object[ii];
        ii = 0;

        for (int kk = 0; kk < tmps.length; kk++) {

            if (tmps[kk] != null) {

                returnObject[ii] = tmps[kk];

                ii++;

            }

        }

        return returnObject;

    }

    /***
     * 緯度経度から平面直角座標系に変換し、配列に置いておく
     *
     * @param systemNumber 平面直角座標系系番号
     */
    public void initializeTemporaryCoord(int systemNumber) {

        Chk.wrt("RectGridBL::initializeTemporaryCoord start");

        // Allocates both arrays before filling, so they match the lattice shape even when a
        // conversion fails partway.
        temporaryCoordX = new double[numberB][];
        temporaryCoordY = new double[numberB][];

        for (int bb = 0; bb < numberB; bb++) {

            temporaryCoordX[bb] = new double[numberL];
            temporaryCoordY[bb] = new double[numberL];
        }

        for (int bb = 0; bb < numberB; bb++) {

            double btmp = getCoordB(bb);

            for (int ll = 0; ll < numberL; ll++) {

                double ltmp = getCoordL(ll);

                // Filling stops at the first node that fails to convert. Nodes after it keep their
                // default value.
                if (BL2XY.calcXYDegree(ltmp, btmp, systemNumber)) {
                } else {

                    ErrorLog.println("RectGridBL::initializeTemporaryCoord fail");
                    return;

                }

                temporaryCoordX[bb][ll] = BL2XY.coordinateX;
                temporaryCoordY[bb][ll] = BL2XY.coordinateY;

            }

        }

    }

    /***
     * 点と周囲8点の標高から傾斜角（度）を求める
     * initializeTemporaryCoordを先に呼ぶこと
     *
     * @param a_point3d　この座標値のz値に傾斜角を入れる
     * @return 正否
     * <p>
     * 　A　B　C   (北)
     * 　D　O　E
     * 　F　G　H   (南)
     */
    public boolean getAngleOfInclinationPlane(Point3d a_point3d) {

        // Needs initializeTemporaryCoord first, because the spacing comes from the projected node
        // coordinates. The position is mapped to a node with getIndexB and getIndexL.
        if (temporaryCoordX == null) {
            ErrorLog.println("RectGridBL::getAngleOfInclinationPlane temporaryCoordX is null");
            return false;
        }

        int bb = getIndexB(a_point3d.y);
        int ll = getIndexL(a_point3d.x);

        // 端は周囲の点がそろわないので除く
        if (bb > 0 && (numberB - 1) > bb) {
        } else {
            return false;
        }

        if (ll > 0 && (numberL - 1) > ll) {
        } else {
            return false;
        }

        double alt_A = altitude[bb + 1][ll - 1];
        double alt_B = altitude[bb + 1][ll + 0];
        double alt_C = altitude[bb + 1][ll + 1];
        double alt_D = altitude[bb + 0][ll - 1];
        double alt_O = altitude[bb + 0][ll + 0];
        double alt_E = altitude[bb + 0][ll + 1];
        double alt_F = altitude[bb - 1][ll - 1];
        double alt_G = altitude[bb - 1][ll + 0];
        double alt_H = altitude[bb - 1][ll + 1];

        if (alt_O <= -999) {
            return false;
        }

        // Counts the neighbours with data, separating the four sides (B, D, E, G) from the four
        // corners (A, C, F, H).
        int side = 0;
        int corner = 0;

        if (alt_A > -999) {
            corner++;
        }

        if (alt_B > -999) {
            side++;
        }

        if (alt_C > -999) {
            corner++;
        }

        if (alt_D > -999) {
            side++;
        }

        if (alt_E > -999) {
            side++;
        }

        if (alt_F > -999) {
            corner++;
        }

        if (alt_G > -999) {
            side++;
        }

        if (alt_H > -999) {
            corner++;
        }

        // Needing at least 7 of the 8 neighbours allows at most one gap. That keeps each weight
        // sum below at 2 or more, so no division by zero can occur.
        if (side + corner < 7) {

            // 周囲の欠けが多い
            return false;

        }

        // 有効な点の重みの合計 辺は2 角は1
        int wtA = 0;

        // wtA is the weight of the east column C, E, H.
        if (alt_C > -999) {
            wtA = wtA + 1;
        }

        if (alt_E > -999) {
            wtA = wtA + 2;
        }

        if (alt_H > -999) {
            wtA = wtA + 1;
        }

        // wtB is the weight of the west column A, D, F.
        int wtB = 0;

        if (alt_A > -999) {
            wtB = wtB + 1;
        }

        if (alt_D > -999) {
            wtB = wtB + 2;
        }

        if (alt_F > -999) {
            wtB = wtB + 1;
        }

        // wtC is the weight of the south row F, G, H.
        int wtC = 0;

        if (alt_F > -999) {
            wtC = wtC + 1;
        }

        if (alt_G > -999) {
            wtC = wtC + 2;
        }

        if (alt_H > -999) {
            wtC = wtC + 1;
        }

        // wtD is the weight of the north row A, B, C.
        int wtD = 0;

        if (alt_A > -999) {
            wtD = wtD + 1;
        }

        if (alt_B > -999) {
            wtD = wtD + 2;
        }

        if (alt_C > -999) {
            wtD = wtD + 1;
        }

        // Spacings in plane coordinates are taken from the centre node to its west neighbour for x
        // and to its south neighbour for y. The same spacing is used on both sides of the centre.
        double pitchX01 = temporaryCoordX[bb][ll] - temporaryCoordX[bb][ll - 1];
        double pitchY01 = temporaryCoordY[bb][ll] - temporaryCoordY[bb - 1][ll];

        // A missing neighbour becomes 0 so it adds nothing to its sum. Its absence is made up by
        // multiplying by 4 over the reduced weight.
        if (alt_A <= -999) {
            alt_A = 0;
        }
        if (alt_B <= -999) {
            alt_B = 0;
        }

        if (alt_C <= -999) {
            alt_C = 0;
        }
        if (alt_D <= -999) {
            alt_D = 0;
        }

        if (alt_E <= -999) {
            alt_E = 0;
        }
        if (alt_F <= -999) {
            alt_F = 0;
        }

        if (alt_G <= -999) {
            alt_G = 0;
        }

        if (alt_H <= -999) {
            alt_H = 0;
        }

        // With every neighbour present each weight is 4, so the x gradient is (C+2E+H - A-2D-F) /
        // (8 dx). Example: C = E = H = 20, A = D = F = 10 and dx = 10 give (80 - 40) / 80 = 0.5.
        // If E is missing, wtA is 2 and (C+H)*4/2 stands in for the east column sum.
        double meanX = ((alt_C + 2 * alt_E + alt_H) * 4.0) / wtA;
        meanX = meanX - ((alt_A + 2 * alt_D + alt_F) * 4.0) / wtB;
        meanX = meanX / (8.0 * pitchX01);

        double meanY = ((alt_F + 2 * alt_G + alt_H) * 4.0) / wtC;
        meanY = meanY - ((alt_A + 2 * alt_B + alt_C) * 4.0) / wtD;
        meanY = meanY / (8.0 * pitchY01);

        double z = Math.atan(Math.sqrt(meanX * meanX + meanY * meanY));
        // 57.29578 is about 180 divided by pi, so the slope angle is turned from radians into
        // degrees. Example: a gradient of 0.5 with no y component gives about 26.57 degrees.
        a_point3d.z = z * 57.29578;

        return true;

    }

    /***
     *　点と周囲8点の三次元点から最大の傾斜角（度）を求める
     * @param a_point3d　　点 z値に傾斜角を入れる
     * @return 正否
     */
    public boolean getAngleOfInclinationMax(Point3d a_point3d) {

        // Needs initializeTemporaryCoord first, because horizontal distances come from the
        // projected node coordinates.
        if (temporaryCoordX == null) {
            ErrorLog.println("RectGridBL::getAngleOfInclinationMax temporaryCoordX is null");
            return false;
        }

        int bb = getIndexB(a_point3d.y);
        int ll = getIndexL(a_point3d.x);

        // Unlike the plane method, border nodes are allowed; neighbours outside the grid are
        // simply skipped below.
        if (bb < 0 || numberB <= bb) {
            return false;
        }

        if (ll < 0 || numberL <= ll) {
            return false;
        }

        double alt_X = altitude[bb][ll];

        if (alt_X <= -999) {
            return false;
        }

        // 中心点の平面直角座標
        double tmpX_X = temporaryCoordX[bb][ll];
        double tmpY_X = temporaryCoordY[bb][ll];

        boolean set = false;

        // Starts at negative infinity. If no neighbour has data, the value stays there and false
        // is returned.
        a_point3d.z = Double.NEGATIVE_INFINITY;

        for (int kBB = bb - 1; kBB <= bb + 1; kBB++) {

            if (kBB < 0 || numberB <= kBB) {
                continue;
            }

            for (int kLL = ll - 1; kLL <= ll + 1; kLL++) {

                if (kLL < 0 || numberL <= kLL) {
                    continue;
                }

                // 中心点自身は除く
                if (kBB == bb && kLL == ll) {
                    continue;
                }

                double k_alt = altitude[kBB][kLL];

                if (k_alt > -999) {
                } else {
                    continue;
                }

                double k_tmpX = temporaryCoordX[kBB][kLL];
                double k_tmpY = temporaryCoordY[kBB][kLL];

                double dz = k_alt - alt_X;
                double dx = k_tmpX - tmpX_X;
                double dy = k_tmpY - tmpY_X;

                // The angle is measured from the horizontal distance in the plane. Example: dz 10
                // over a distance of 10 gives 45 degrees. The absolute value lets a drop count the
                // same as a rise.
                double z = Math.atan2(dz, Math.sqrt(dx * dx + dy * dy));
                double z1 = Math.abs(Math.toDegrees(z));

                if (set) {

                    if (z1 > a_point3d.z) {
                        a_point3d.z = z1;
                    }

                } else {
                    set = true;
                    a_point3d.z = z1;
                }

            }
        }

        return set;

    }

    /*************************************************************
     * 属性値
     * @param indexB 緯度 bb
     * @param indexL 経度 ll
     ************************************************************/
    public void setAttribute(int indexB, int indexL, String attribute) {

        // After tearDown the attribute array is gone, so the write is refused. Indices outside the
        // grid are reported and ignored.
        if (this.attribute == null) {
            ErrorLog.println("RectGridBL::setAttribute null this.attribute");
            return;
        }

        if (0 <= indexB && indexB < numberB && 0 <= indexL && indexL < numberL) {
        } else {
            Chk.wrt("RectGridBL::setAttribute out indexB=" + indexB + " indexL=" + indexL);
            return;
        }

        this.attribute[indexB][indexL] = attribute;

    }

    /*************************************************************
     * 属性値
     * @param indexB 緯度 bb
     * @param indexL 経度 ll
     ************************************************************/
    public String getAttribute(int indexB, int indexL) {

        // null is returned for released arrays, for indices outside the grid and for nodes never
        // given an attribute.
        if (attribute == null) {
            return null;
        }

        if (0 <= indexB && indexB < numberB && 0 <= indexL && indexL < numberL) {
        } else {
            Chk.wrt("RectGridBL::getAttribute out indexB=" + indexB + " indexL=" + indexL);
            return null;
        }

        return attribute[indexB][indexL];

    }

    /***
     * -999以下の標高を指定の値に置き換える
     * @param undefMarker 　-999の代わりの値
     */
    public void setAltitudeForUndef(double undefMarker) {

        // If undefMarker is above -999, the replaced nodes pass every later -999 test in this
        // class as nodes with data.
        for (int bb = 0; bb < numberB; bb++) {

            for (int ll = 0; ll < numberL; ll++) {

                if (altitude[bb][ll] <= -999) {

                    altitude[bb][ll] = undefMarker;

                }

            }

        }

    }

    /***
     * 3つ以上の有効な格子点を使って三角形を作成 四角は判定して2つの三角形に分ける
     * 座標値は平面直角座標系に変換する
     *
     * @param systemNumber 系番号
     * @return TriPoint[] 無い場合はnull
     */
    public TriPoint[] createTriPoint(int systemNumber) {

        // Each node's point is created once, the first time a cell uses it, and is then reused by
        // the neighbouring cells in this loop.
        Point3d[][] point3d = new Point3d[numberB][];

        for (int bb = 0; bb < numberB; bb++) {

            // 格子点の点を共有するため
            point3d[bb] = new Point3d[numberL];

        }

        ArrayList list = new ArrayList(numberB * numberL * 2);

        // Longitude is the outer loop. Each cell runs from the south-west node (bb0, ll0) to the
        // north-east node (bb1, ll1).
        for (int ll1 = 1, ll0 = 0; ll1 < numberL; ll0++, ll1++) {
            for (int bb1 = 1, bb0 = 0; bb1 < numberB; bb0++, bb1++) {

                double btmp0 = minB + pitchB * bb0;
                double ltmp0 = minL + pitchL * ll0;

                double btmp1 = minB + pitchB * bb1;
                double ltmp1 = minL + pitchL * ll1;

                // With four valid corners, TriPointUtil.createTriPointSquareJudge picks the
                // diagonal. true splits along south-west to north-east; false splits along
                // north-west to south-east.
                if (altitude[bb0][ll0] > -999 && altitude[bb1][ll0] > -999 &&
                        altitude[bb1][ll1] > -999 && altitude[bb0][ll1] > -999) {

                    if (point3d[bb0][ll0] == null) {

                        // Points are built as latitude, longitude, elevation. createTriPointSub
                        // swaps the first two into longitude, latitude.
                        point3d[bb0][ll0] = new Point3d(btmp0, ltmp0, altitude[bb0][ll0]);

                    }

                    if (point3d[bb1][ll0] == null) {

                        point3d[bb1][ll0] = new Point3d(btmp1, ltmp0, altitude[bb1][ll0]);

                    }

                    if (point3d[bb1][ll1] == null) {

                        point3d[bb1][ll1] = new Point3d(btmp1, ltmp1, altitude[bb1][ll1]);

                    }

                    if (point3d[bb0][ll1] == null) {

                        point3d[bb0][ll1] = new Point3d(btmp0, ltmp1, altitude[bb0][ll1]);

                    }

                    TriPoint triPoint01;
                    TriPoint triPoint02;

                    if (TriPointUtil.createTriPointSquareJudge(point3d[bb0][ll0].z, point3d[bb1][ll0].z,
                            point3d[bb1][ll1].z, point3d[bb0][ll1].z)) {

                        triPoint01 = createTriPointSub(point3d[bb0][ll0], point3d[bb1][ll0], point3d[bb1][ll1]);
                        triPoint02 = createTriPointSub(point3d[bb0][ll0], point3d[bb1][ll1], point3d[bb0][ll1]);

                    } else {

                        triPoint01 = createTriPointSub(point3d[bb1][ll0], point3d[bb1][ll1], point3d[bb0][ll1]);
                        triPoint02 = createTriPointSub(point3d[bb1][ll0], point3d[bb0][ll1], point3d[bb0][ll0]);

                    }

                    list.add(triPoint01);
                    list.add(triPoint02);

                } else if (altitude[bb0][ll0] > -999 && altitude[bb1][ll0] > -999 && altitude[bb1][ll1] > -999) {

                    if (point3d[bb0][ll0] == null) {
                        point3d[bb0][ll0] = new Point3d(btmp0, ltmp0, altitude[bb0][ll0]);
                    }

                    if (point3d[bb1][ll0] == null) {
                        point3d[bb1][ll0] = new Point3d(btmp1, ltmp0, altitude[bb1][ll0]);
                    }

                    if (point3d[bb1][ll1] == null) {
                        point3d[bb1][ll1] = new Point3d(btmp1, ltmp1, altitude[bb1][ll1]);
                    }

                    TriPoint triPoint01 = createTriPointSub(point3d[bb0][ll0], point3d[bb1][ll0], point3d[bb1][ll1]);

                    list.add(triPoint01);

                } else if (altitude[bb1][ll0] > -999 && altitude[bb1][ll1] > -999 && altitude[bb0][ll1] > -999) {

                    if (point3d[bb1][ll0] == null) {
                        point3d[bb1][ll0] = new Point3d(btmp1, ltmp0, altitude[bb1][ll0]);
                    }

                    if (point3d[bb1][ll1] == null) {
                        point3d[bb1][ll1] = new Point3d(btmp1, ltmp1, altitude[bb1][ll1]);
                    }

                    if (point3d[bb0][ll1] == null) {
                        point3d[bb0][ll1] = new Point3d(btmp0, ltmp1, altitude[bb0][ll1]);
                    }

                    TriPoint triPoint01 = createTriPointSub(point3d[bb1][ll0], point3d[bb1][ll1], point3d[bb0][ll1]);

                    list.add(triPoint01);

                } else if (altitude[bb1][ll1] > -999 && altitude[bb0][ll1] > -999 && altitude[bb0][ll0] > -999) {

                    if (point3d[bb1][ll1] == null) {
                        point3d[bb1][ll1] = new Point3d(btmp1, ltmp1, altitude[bb1][ll1]);
                    }

                    if (point3d[bb0][ll1] == null) {
                        point3d[bb0][ll1] = new Point3d(btmp0, ltmp1, altitude[bb0][ll1]);
                    }

                    if (point3d[bb0][ll0] == null) {
                        point3d[bb0][ll0] = new Point3d(btmp0, ltmp0, altitude[bb0][ll0]);
                    }

                    TriPoint triPoint01 = createTriPointSub(point3d[bb1][ll1], point3d[bb0][ll1], point3d[bb0][ll0]);

                    list.add(triPoint01);

                } else if (altitude[bb0][ll1] > -999 && altitude[bb0][ll0] > -999 && altitude[bb1][ll0] > -999) {

                    if (point3d[bb0][ll1] == null) {
                        point3d[bb0][ll1] = new Point3d(btmp0, ltmp1, altitude[bb0][ll1]);
                    }

                    if (point3d[bb0][ll0] == null) {
                        point3d[bb0][ll0] = new Point3d(btmp0, ltmp0, altitude[bb0][ll0]);
                    }

                    if (point3d[bb1][ll0] == null) {
                        point3d[bb1][ll0] = new Point3d(btmp1, ltmp0, altitude[bb1][ll0]);
                    }

                    TriPoint triPoint01 = createTriPointSub(point3d[bb0][ll1], point3d[bb0][ll0], point3d[bb1][ll0]);

                    list.add(triPoint01);

                }

            }

        }

        // No triangle gives null. Otherwise the array is passed with the system number to
        // TriPointUtil.transformToXY before it is returned.
        if (list.isEmpty()) {
            Chk.wrt("RectGridBL::createTriPoint return null");
            return null;
        }

        java.lang.Object[] tmps = list.toArray();

        TriPoint[] triPoint = new TriPoint[tmps.length];

        System.arraycopy(tmps, 0, triPoint, 0, tmps.length);

        Chk.wrt("RectGridBL::createTriPoint triPoint.length = " + Fmt.insertComma(triPoint.length));

        TriPointUtil.transformToXY(triPoint, systemNumber);

        return triPoint;
    }

    /***
     * 3点を複製しxとyを入れ替えてTriPointを作る 2点目と3点目の順を入れ替える
     *
     * @param p1 点1
     * @param p2 点2
     * @param p3 点3
     * @return TriPoint x,y
     */
    private TriPoint createTriPointSub(Point3d p1, Point3d p2, Point3d p3) {

        // Cloning keeps the swap from altering the points shared through the cache in
        // createTriPoint. Swapping x and y mirrors the triangle, which reverses its winding, so
        // passing p3 before p2 restores the original vertex order sense.
        Point3d returnPoint1;
        Point3d returnPoint2;
        Point3d returnPoint3;

        // xとy入れ替え 緯度,経度の順から経度,緯度の順へ
        returnPoint1 = (Point3d) p1.clone();
        returnPoint2 = (Point3d) p2.clone();
        returnPoint3 = (Point3d) p3.clone();

        Point3dUtil.exchangeXY(returnPoint1);
        Point3dUtil.exchangeXY(returnPoint2);
        Point3dUtil.exchangeXY(returnPoint3);

        return new TriPoint(returnPoint1, returnPoint3, returnPoint2);
    }

    /***
     *　座標値から最も近い緯度の位置
     * @param pos　座標値
     * @return 最も近い緯度のindex bb 範囲外は-1
     */
    public int getNearIndexB(double pos) {

        // Adding half a pitch rounds to the nearest node. Example: minB 35, pitchB 0.1, pos 35.26
        // gives (0.26 + 0.05) / 0.1 = 3.1, so index 3, the node at 35.3. The tiny offset is
        // applied first upward and then downward, and the first result inside 0..numberB-1 wins.
        // When neither is inside, -1 is returned.
        double offset = pos - minB;

        double d1;

        d1 = (offset + 1.1111111111111112e-08);
        d1 = (d1 + pitchB / 2.0);
        d1 = (d1 / pitchB);

        int i1 = (int) d1;

        if (i1 >= 0 && i1 < numberB) {
            return i1;
        }

        d1 = (offset - 1.1111111111111112e-08);
        d1 = (d1 + pitchB / 2.0);
        d1 = (d1 / pitchB);

        int i2 = (int) d1;

        if (i2 >= 0 && i2 < numberB) {
            return i2;
        }

        Chk.wrt("RectGridBL::getNearIndexB out index=" + i2);

        return -1;

    }

    /***
     * 座標値から最も近い経度の位置
     * @param pos　座標値
     * @return index 範囲外は-1
     */
    public int getNearIndexL(double pos) {

        // Same rounding and two-sided retry as getNearIndexB, applied to longitude with numberL as
        // the bound.
        double offset = pos - minL;

        double d1;

        d1 = (offset + 1.1111111111111112e-08);
        d1 = (d1 + pitchL / 2.0);
        d1 = (d1 / pitchL);

        int i1 = (int) d1;

        if (i1 >= 0 && i1 < numberL) {
            return i1;
        }

        d1 = (offset - 1.1111111111111112e-08);
        d1 = (d1 + pitchL / 2.0);
        d1 = (d1 / pitchL);

        int i2 = (int) d1;

        if (i2 >= 0 && i2 < numberL) {
            return i2;
        }

        Chk.wrt("RectGridBL::getNearIndexL out index=" + i2);

        return -1;
    }

    /***
     * 有効な標高値があるか
     * @return true 有効な標高値有り i.e. altitude > -999
     */
    public boolean hasValieElevation() {

        // Stops at the first node with data, so the cost depends on how early one appears.
        for (int i = 0; i < altitude.length; i++) {

            for (int k = 0; k < altitude[i].length; k++) {

                if (altitude[i][k] > -999.0) {
                    return true;
                }

            }

        }

        Chk.wrt("RectGridBL::hasValieElevation return false");
        return false;
    }

    /***
     *　有効な格子点ごとの四角を一定の標高で並べたネットワークを作る
     * @param coodScale　座標値に掛ける倍率
     * @param minusH    　四角の標高
     * @return　ネットワーク
     */
    public NetWork createNetWorkForPeriphery(double coodScale, double minusH) {

        // Each node with data becomes a closed square ring of five points, half a pitch on each
        // side of the node, at the fixed elevation minusH. Coordinates are multiplied by
        // coodScale. The NetWork's bounding box spans the node extents without the half-pitch
        // margin.
        Chk.wrt("RectGridBL::createNetWorkForPeriphery start");

        if (hasValieElevation()) {
        } else {
            ErrorLog.println("RectGridBL;;createNetWorkForPeriphery no valid elevation");
            return null;
        }

        Rect2d rect2d = new Rect2d(minL * coodScale, minB * coodScale, maxL * coodScale, maxB * coodScale);

        NetWork netWork = new NetWork(rect2d, numberB * numberL);

        double halfB = pitchB / 2.0;
        double halfL = pitchL / 2.0;

        int count = 0;

        for (int bb = 0; bb < altitude.length; bb++) {

            double btmp = getCoordB(bb);

            double by0 = (btmp - halfB) * coodScale;
            double by1 = (btmp + halfB) * coodScale;

            for (int ll = 0; ll < altitude[bb].length; ll++) {

                if (altitude[bb][ll] <= -999) {
                    continue;
                }

                double ltmp = getCoordL(ll);

                double lx0 = (ltmp - halfL) * coodScale;
                double lx1 = (ltmp + halfL) * coodScale;

                Polyline3d polyline3d = new Polyline3d(4 + 1);

                polyline3d.add(lx0, by0, minusH);    //西南
                polyline3d.add(lx1, by0, minusH);    //南東
                polyline3d.add(lx1, by1, minusH);    //東北
                polyline3d.add(lx0, by1, minusH);    //北西
                polyline3d.add(lx0, by0, minusH);    //西南

                netWork.addPolygonForOutline(
                        polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), null, true
                );

                count++;

            }

            // Reports progress every 100 rows, with the number of squares added so far.
            if (bb % 100 == 0) {
                Chk.wrt("RectGridBL::createNetWorkForPeriphery bb = " + bb + " count = " + Fmt.insertComma(count));
            }

        }

        Chk.wrt("RectGridBL::createNetWorkForPeriphery count = " + Fmt.insertComma(count));

        return netWork;
    }

    /***
     *　有効な格子点ごとの四角を並べたネットワークから外周の多角形を作る
     * @param coodScale　　addRect2dに渡す値
     * @param monitorStat メモリ状況の更新先 null可
     * @return PolygonOutside[]
     */
    public PolygonOutside[] createPolygonOutsideForPeriphery(double coodScale,
                                                             MemoryStatable monitorStat) {

        // Covers every node with data with a half-pitch square, lets the NetWork merge them and
        // trace their outline, and returns the outlines as outer polygons.
        Chk.wrt("RectGridBL::createPolygonOutsideForPeriphery start");

        if (hasValieElevation()) {
        } else {
            ErrorLog.println("RectGridBL;;createPolygonOutsideForPeriphery no valid elevation");
            return null;
        }

        // 座標値は100000倍で扱い、最後に戻す
        Rect2d rect2d = new Rect2d(minL * 100000.0, minB * 100000.0, maxL * 100000.0, maxB * 100000.0);

        NetWork netWork = new NetWork(rect2d, numberB * numberL);

        double halfB = pitchB / 2.0;
        double halfL = pitchL / 2.0;

        for (int bb = 0; bb < altitude.length; bb++) {

            double btmp = getCoordB(bb);

            // Example: a node at latitude 35.05 with pitchB 0.1 gives a square from 3500000 to
            // 3510000 in scaled units.
            double by0 = (btmp - halfB) * 100000.0;
            double by1 = (btmp + halfB) * 100000.0;

            for (int ll = 0; ll < altitude[bb].length; ll++) {

                if (altitude[bb][ll] <= -999) {
                    continue;
                }

                double ltmp = getCoordL(ll);

                double lx0 = (ltmp - halfL) * 100000.0;
                double lx1 = (ltmp + halfL) * 100000.0;

                Rect2d rect2d1 = new Rect2d();

                rect2d1.minX = lx0;
                rect2d1.minY = by0;

                rect2d1.maxX = lx1;
                rect2d1.maxY = by1;

                // coodScale is passed on to addRect2d unchanged. The squares themselves are always
                // built with the fixed scale of 100000.
                netWork.addRect2d(rect2d1, coodScale);

            }

            // Memory status is refreshed every 100 rows, and only when a monitor was given.
            if (bb % 100 == 0 && monitorStat != null) {
                monitorStat.updateMemoryStatus();
            }

        }

        // No outline, or an empty one, is reported and gives null.
        Polyline3d[] polyline3ds = netWork.createOutlinePolyline3d();

        if (polyline3ds == null || polyline3ds.length == 0) {
            ErrorLog.println("RectGridBL::createPolygonOutsideForPeriphery null polyline3d");
            return null;
        }

        Chk.wrt("RectGridBL::createPolygonOutsideForPeriphery polyline3d.length = " +
                Fmt.insertComma(polyline3ds.length));

        PolygonOutside[] polygonOutsides = PolygonCheckerUtil.createPolylgonOutside(polyline3ds, true, null);

        if (polygonOutsides == null) {
            ErrorLog.println("RectGridBL::createPolygonOutsideForPeriphery null polygonOutside");
            return null;
        }

        Chk.wrt("RectGridBL::createPolygonOutsideForPeriphery polygonOutside.length = " +
                Fmt.insertComma(polygonOutsides.length));

        for (int ii = 0; ii < polygonOutsides.length; ii++) {
            // Multiplying by 0.00001 undoes the scale of 100000 used above, returning the polygons
            // to degrees.
            polygonOutsides[ii].scaleXY(0.00001);
        }
        return polygonOutsides;

    }

    /***
     * 上下左右に有効な点のない孤立した点を-999にする
     * @return 除去した数
     */
    public int processRemveAlone() {

        // A node is removed only when none of its four direct neighbours has data. Removing such a
        // node cannot isolate another node, because none of its neighbours had data to begin with.
        // So removing nodes in place during the scan gives the same result as a separate pass
        // would.
        int count = 0;

        for (int i = 0; i < altitude.length; i++) {

            for (int k = 0; k < altitude[i].length; k++) {

                if (getAltitude(i, k) <= -999) {
                    continue;
                }

                boolean hasOther1 = (i > 0 && (getAltitude(i - 1, k) > -999));
                boolean hasOther2 = (i < numberB - 1 && (getAltitude(i + 1, k) > -999));
                boolean hasOther3 = (k > 0 && (getAltitude(i, k - 1) > -999));
                boolean hasOther4 = (k < numberL - 1 && (getAltitude(i, k + 1) > -999));

                if (hasOther1 || hasOther2 || hasOther3 || hasOther4) {

                    // 隣に有効な点がある
                    continue;

                }

                setZ(i, k, -999);

                count++;

            }

        }

        Chk.wrt("RectGridBL::processRemveAlone count = " + Fmt.insertComma(count));

        return count;
    }
}
