/*
 * Holds static helpers that work on single Polyline3d objects and arrays of them, with no state of
 * their own. The helpers clean up point lists, sort arrays by area, elevation, length or distance,
 * and cut polylines into pieces by 2D distance, index, parameter or self-crossing. They also join
 * pieces through a NetWork, build offset lines, band polygons and simple shapes, and fill the
 * strip between two polylines with triangles. Many of them call Geom2d or Geom3d and then read the
 * result from static fields such as intersectionX, parameterS or elevation, so that read must come
 * straight after the successful call. Bad input is mostly logged through ErrorLog and answered
 * with null rather than an exception, and Chk.wrt writes trace lines.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/*******************************************************************************
* Polyline3d の配列に対する処理を行うユーティリティ
*******************************************************************************/
public class Polyline3dUtil {
    /*********************************************
    * 同一点除去
    * @param polyline3d
    * @param xyOnly true:x,yの判定のみ false:x,y,zの判定
    ********************************************/
    public static void removeSamePoint(Polyline3d[] polyline3d, boolean xyOnly){
        // A null array is ignored, but each element is dereferenced, so a null element throws;
        // every element is changed in place by its own removeSamePoint.
        if(polyline3d == null)
            return;
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].removeSamePoint(xyOnly);
        }
    }
    /*********************************************
    * 針状部分除去
    ********************************************/
    public static void removeNeedle(Polyline3d[] polyline3d){
        // Same pattern as removeSamePoint: a null array is skipped, each element must be non-null,
        // and each is changed in place.
        if(polyline3d == null)
            return;
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].removeNeedle();
        }
    }
    /*********************************************
    * 一つの折れ線内での自己交差の除去
    * @param n0closed
    * @param xyOnly true:x,yの判定のみ false:x,y,zの判定
   ********************************************/
    public static void removeSelfLoop(Polyline3d[] polyline3d,
                                    int n0closed, boolean xyOnly){
        // n0closed and xyOnly are passed unchanged to each element's removeSelfLoop; a null array
        // is ignored and the elements are changed in place.
        if(polyline3d == null)
            return;
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].removeSelfLoop(n0closed, xyOnly);
        }
    }
    /*********************************************
     * 点列数が 3 以上の折れ線だけを取り出す
     * @param polyline3d
     * @return
     ********************************************/
    public static Polyline3d[] removeTwoPointPolyline(Polyline3d[] polyline3d){
        // Keeps only polylines with more than two points. A first pass counts keepers (n0) and
        // rejects (n1), so that the common case with no rejects costs no copy.
        if(polyline3d == null){ return null; }
        int n0 = 0;
        int n1 = 0;
        for(int ii=0; ii<polyline3d.length; ii++){
            if(polyline3d[ii].size() > 2){ n0++; }
            else{ n1++; }
        }
        // With nothing to drop, the caller's own array object is returned, so later edits to the
        // result also change the input array. Example: sizes {5,2,3} give n0=2 and n1=1, and a new
        // two-element array holding the first and third polylines.
        if(n1 == 0){ return polyline3d; }
        ArrayList arrayList = new ArrayList(n0);
        for(int ii=0; ii<polyline3d.length; ii++){
            if(polyline3d[ii].size() > 2){
                arrayList.add(polyline3d[ii]);
            }
        }
        return( (Polyline3d[])arrayList.toArray( new Polyline3d[ arrayList.size() ] ) );
    }

    /**************************************************************************
     * 地形線付図郭作成
     * @param polyline3d0
     * @param pitch
     * @return
     *************************************************************************/
    public final static Polyline3d createTerrainPolylineApprox(Polyline3d[] polyline3d0,
                                                        double pitch
                                                        ){
        // Samples vertical lines across the combined bounding box every pitch units in x and, at
        // each x, keeps the largest intersection y over all inputs, which gives an upper outline
        // whose z is 0. A pitch of zero or less would never advance x, so it is rejected first.
        if(pitch <= 0.0){
            ErrorLog.println("Polyline3dUtil::createTerrainPolylineApprox error pitch="+pitch);
            return(null);
        }
        if(polyline3d0 == null){
            ErrorLog.println("Polyline3dUtil::createTerrainPolylineApprox null polyline3d0");
            return(null);
        }
        if(polyline3d0.length == 0){
            ErrorLog.println("Polyline3dUtil::createTerrainPolylineApprox zero polyline3d0");
            return(null);
        }
        // A single input is not sampled but cloned and, if needed, reversed so that its first x is
        // not greater than its last x; the input itself is left unchanged.
        if(polyline3d0.length == 1){
            Polyline3d polyline3d = (Polyline3d)(polyline3d0[0].clone());
            int n1 = polyline3d.size();
            double[] x1 = polyline3d.getX();
            if(x1[0] > x1[n1-1]) polyline3d.reverse();
            return( polyline3d );
        }
        /***** 交点抽出範囲 *****/
        Rect3d rect3d = new Rect3d();
        // The box over all input points fixes the x range to step through and the y range that
        // each vertical probe line must span.
        rect3d.expand(polyline3d0, false);

        // Capacity only; the output grows with each sampled x that hits at least one input.
        Polyline3d polyline3d1 = new Polyline3d(100000);
        boolean flag = true;
        // flag drops to false once x reaches maxX, and that last sample is clamped to maxX, so the
        // right edge is always sampled. Example: minX=0, maxX=2.5, pitch=1 samples x=0, 1, 2 and
        // 2.5.
        for(int ii=0 ; flag; ii++ ){
            double x1 = rect3d.minX + pitch * ii;
            if(x1 >= rect3d.maxX){ flag = false; x1 = rect3d.maxX; }
            double y1 = Double.NEGATIVE_INFINITY;
            for(int jj=0; jj<polyline3d0.length; jj++){
                // The probe runs from one unit above the box to one unit below it, so it crosses
                // every input that reaches this x.
                if( !Geom2d.getIntersection( x1, rect3d.maxY+1.0,
                                    x1, rect3d.minY-1.0,
                                    polyline3d0[jj].size(),
                                    polyline3d0[jj].getX(), polyline3d0[jj].getY() )){
                    continue;
                }
                // Geom2d.intersectionY is a static result of the getIntersection call just made;
                // the largest value over all inputs wins.
                if( Geom2d.intersectionY > y1 ){
                    y1 = Geom2d.intersectionY;
                }
            }
            // An x where no input was hit adds no point, so the output spacing in x can be uneven,
            // with gaps over empty stretches.
            if( y1 > Double.NEGATIVE_INFINITY ){
                polyline3d1.add(x1,y1,0.0);
            }
        }
        // At least two sampled points are needed for a line; otherwise the failure is logged and
        // null is returned.
        if(polyline3d1.size() >= 2){
            Chk.wrt("Polyline3dUtil::createTerrainPolylineApprox polyline3d1.size="
                        +polyline3d1.size());
            return( polyline3d1 );
        }else{
            ErrorLog.println("Polyline3dUtil::createTerrainPolylineApprox polyline3d1.size="
                        +polyline3d1.size());
            return(null);
        }
    }
    /***************************
    * 折れ線の配列を統合
    * @param polyline1 NULL OK
    * @param polyline2 NULL OK
    * @return Polyline3d[] null if both are null
    ***************************/
    public static Polyline3d[] mergePolyline3d(Polyline3d[] polyline1,
                                               Polyline3d[] polyline2){
        // Collects polyline1 first and then polyline2, in order, skipping null arrays and null
        // elements. The Polyline3d objects are added by reference, not cloned.
        ArrayList arrayList = new ArrayList(1000);
        if(polyline1 != null){
            for(int ii=0; ii<polyline1.length; ii++){
                if( polyline1[ii] != null){
                    arrayList.add(polyline1[ii]);
                }
            }
        }
        if(polyline2 != null){
            for(int ii=0; ii<polyline2.length; ii++){
                if( polyline2[ii] != null){
                    arrayList.add(polyline2[ii]);
                }
            }
        }
        // An empty result gives null rather than an empty array, for example when both inputs are
        // null or hold only nulls.
        if(arrayList.isEmpty()){ return( null ); }
        // toArray gives Object[], so the elements are copied into a typed Polyline3d[] with
        // System.arraycopy, which checks each element's type.
        Object[] tmp = arrayList.toArray();
        Polyline3d[] result = new Polyline3d[ tmp.length ];
        System.arraycopy(tmp, 0, result, 0, tmp.length);
        return( result );
    }
    /*******************************************************
    * 最長の折れ線を選択
    * @param polyline3d
    * @return
    *******************************************************/
    public static Polyline3d selectLongest(Polyline3d[] polyline3d){
        // A single element is returned without computing its length.
        if( polyline3d == null || polyline3d.length == 0 ){ return null; }
        if(polyline3d.length == 1){ return polyline3d[0]; }
        int index0 = -1;
        double length3dMax = Double.NEGATIVE_INFINITY;
        for(int ii=0; ii<polyline3d.length; ii++){
            double length3d = polyline3d[ii].getLength3D();
            // A strict comparison keeps the first of several equally long polylines, measured by
            // getLength3D.
            if(length3d > length3dMax){
                length3dMax = length3d;
                index0 = ii;
            }
        }
        return( polyline3d[index0] );
    }
    /*****************************************************
    * 折れ線から半幅aの帯ポリゴンを作る
    * 始終点の点列数は元と同じ
    * @param polyline3d0 折れ線
    * @param width 半幅
    * @param both 始端終端を延長するか
    * @return 始終点は一致している
    ****************************************************/
    public final static Polyline3d createBandPolygon(Polyline3d polyline3d0,
                                               double width, boolean both
                                               ){
        /*****
        * 通常は先頭から左右に等距離で並行線を作る
        *****/
        Polyline3d polyline3d1 = Polyline3d.createOffsetPolyline( polyline3d0.size(),
                polyline3d0.getX(), polyline3d0.getY(), polyline3d0.getZ(), true, width );
        // The same source arrays and half width are offset again with the other side flag, so the
        // two sides are parallel to the centre line at distance width.
        Polyline3d polyline3d2 = Polyline3d.createOffsetPolyline( polyline3d0.size(),
                polyline3d0.getX(), polyline3d0.getY(), polyline3d0.getZ(), false, width );
        /*****
        * 必要ならば線分始点の接線方向に延長する
        *****/
        if(both){
            // Both sides are lengthened by width at both ends, so the band reaches past the
            // original start and end points.
            polyline3d1.extendBoth(width);
            polyline3d2.extendBoth(width);
        }
        /*****
        *  polyline3d3 点列数=  polyline3d1 + polyline3d2 +1
        *****/
        polyline3d1.reverse();
        // Side 1 was reversed just before this, so the ring runs forward along side 2 and then
        // back along side 1. Example: two 3-point sides give 3 + 3 + 1 = 7 points.
        int n1 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        int n2 = polyline3d2.size();
        double[] x2 = polyline3d2.getX();
        double[] y2 = polyline3d2.getY();
        double[] z2 = polyline3d2.getZ();

        Polyline3d polyline3d3 = new Polyline3d(n1 + n2 +1);
        for(int ii=0; ii<n2; ii++){
            polyline3d3.add(x2[ii], y2[ii], z2[ii]);
        }
        for(int ii=0; ii<n1; ii++){
            polyline3d3.add(x1[ii], y1[ii], z1[ii]);
        }
        // Repeating the first point of side 2 closes the ring, so its first and last points are
        // equal.
        polyline3d3.add(x2[0], y2[0], z2[0]);
        return( polyline3d3 );
    }
    /****************************************************
    * 部分折れ線
    * @param polyline3d 元の折れ線
    * @param x1
    * @param y1
    * @param x2
    * @param y2
    * @return 両端は線分上の点
    ****************************************************/
    public final static Polyline3d getPartPolyline(Polyline3d polyline3d,
                                             double x1, double y1,
                                             double x2, double y2){
        // The output buffers are sized to the input's point count, and Geom2d.getPartPolyline
        // returns how many entries it filled. That count is the size of the piece between the two
        // given positions.
        int n1 = polyline3d.size();
        double[] x3 = new double[n1];
        double[] y3 = new double[n1];
        int n2 = Geom2d.getPartPolyline(x1, y1, x2, y2,
                                       polyline3d.size(),
                                       polyline3d.getX(), polyline3d.getY(),
                                       x3, y3, true);
        // A count of zero or less means no piece could be cut, and null is returned.
        if(n2 <= 0){ return( null ); }
        // A polyline without defined elevation gives a 2D-only result, so no z lookup is done.
        if( polyline3d.isUndefElevation() ){ return( new Polyline3d(n2, x3, y3)); }
        Polyline3d polyline3d1 = new Polyline3d(n2);
        for(int ii=0; ii<n2; ii++){
            // -999.0 stays as the z of any point where the elevation lookup on the source line
            // fails.
            double z1 = -999.0;
            // Each cut point's z is interpolated on the source polyline at its xy, and it is read
            // from the static Geom3d.elevation right after the call succeeds.
            if( Geom3d.getElevationOnPolyline( x3[ii], y3[ii],
                               polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
                               polyline3d.getZ(),
                               true) ){
                z1 = Geom3d.elevation;
            }
            polyline3d1.add(x3[ii], y3[ii], z1 );
        }
        return( polyline3d1 );
    }
    /*****************************************************************
    * 部分折れ線 両端を短くする
    * @param polyline3d0 元の折れ線
    * @param length 短くする長さ
    * @return null if error
    ****************************************************************/
    public static Polyline3d getPartPolylineBoth(Polyline3d polyline3d0,
                                                 double length ){
        // Trims length from both ends, measured in 2D along the line. The head is cut with
        // getPartPolylineFirst, then the front of that result with getPartPolylineLatter. Example:
        // total 10 and length 3 give 0..7 first and then 3..7, which is 4 units long.
        double length3dOrg = polyline3d0.getLength2D();
        // The total must be more than twice the trim, or nothing would remain. A trim of zero or
        // less also ends with null, because getPartPolylineFirst then gets a distance at or beyond
        // the full length.
        if(length3dOrg <= 2.0 * length ){
            ErrorLog.println("Polyline3dUtil::getPartPolylineBoth polyline3d0 length is short"
                             +" length3dOrg="+length3dOrg +" <= "+ length);
            return( null );
        }
        Polyline3d polyline3d1 = getPartPolylineFirst(polyline3d0,
                                                length3dOrg - length );
        if(polyline3d1 == null){ return( null ); }
        Polyline3d polyline3d2 = getPartPolylineLatter( polyline3d1, length);
        return( polyline3d2 );
    }
    /*****************************************************************
    * 部分折れ線 前部
    * @param polyline3d0 元の折れ線
    * @param distance2D 終点までの始点からの長さ
    * @return null if error
    ****************************************************************/
public final static Polyline3d getPartPolylineFirst(Polyline3d polyline3d0,
                                          double distance2D
                                          ){
    /***** パラメータチェック *******/
    if(distance2D <= 0.0){
        // Only a distance strictly between 0 and the total 2D length is accepted; 0 or less would
        // leave no piece.
        ErrorLog.println("Polyline3dUtil::getPartPolylineFirst　error distance2D="
                        +distance2D);
        return(null);
    }
    double length = polyline3d0.getLength2D();
    if( distance2D >= length ){
        ErrorLog.println("Polyline3dUtil::getPartPolylineFirst　error distance2D="
                        +distance2D+" >= length2D="+length);
        return(null);
    }
    // Beyond the strict comparison, a distance within Geom2d's tolerance of the full length is
    // also rejected, so the cut point never lands on the end point itself.
    if( Geom2d.isSame(distance2D, length) ){
        ErrorLog.println("Polyline3dUtil::getPartPolylineFirst　same distance2D="
                        +distance2D+" length2D="+length);
        return(null);
    }

    /***** 中心線上の終点固定位置xf,yfを求める *****/
    if( !Geom2d.getPointDistance(polyline3d0.size(),
                            polyline3d0.getX(), polyline3d0.getY(),
                            distance2D) ){
        ErrorLog.println("Polyline3dUtil::getPartPolylineFirst　fail 2d coordinate");
        return(null);
    }
    // getPointDistance leaves the point at distance2D along the 2D path from the start in the
    // static Geom2d.intersectionX/Y; it is read immediately as the fixed new end point.
    double xf = Geom2d.intersectionX;
    double yf = Geom2d.intersectionY;

    /**** 新しい折れ線点列数上限を決める n1 ****/
    int n1 = polyline3d0.size();
    // The output buffers are sized to the input count. The extraction below runs from the original
    // first point to the fixed point and keeps coincident points, which the false flag selects.
    double[] x1 = polyline3d0.getX();
    double[] y1 = polyline3d0.getY();
    double[] z1 = polyline3d0.getZ();
    double[] x2 = new double[n1];
    double[] y2 = new double[n1];
    double[] z2 = new double[n1];

    /***** x1[0],y1[0]=始点が折れ線の中心線上にある  *****/
    n1 = Geom3d.getPartPolyline(
        x1[0], y1[0], xf, yf,
        n1,  x1, y1, z1,
        /* output */
        x2, y2, z2, false  /* 一致点除去しない */
        );
    // A piece with fewer than two points is not a usable polyline, so the failure is logged and
    // null is returned.
    if(n1 < 2){
        ErrorLog.println("Polyline3dUtil::getPartPolylineFirst　fail n1="+n1);
        return(null);
    }else{
        return( new Polyline3d(n1, x2, y2, z2) );
    }
}
    /*****************************************************************
    * 部分折れ線 後部
    * @param polyline3d0 元の折れ線
    * @param distance2D 開始点の始点からの2次元長さ
    * @return null if error
    ****************************************************************/
public final static Polyline3d getPartPolylineLatter(Polyline3d polyline3d0,
                                           double distance2D
                                           ){
        /***** パラメータチェック *******/
    if(distance2D <= 0.0){
        ErrorLog.println("Polyline3dUtil::getPartPolylineLatter　error distance2D="
                        +distance2D);
        return(null);
    }
    // Same range rule as getPartPolylineFirst: the distance must lie strictly inside (0, total 2D
    // length) and must not equal the length within tolerance.
    double length = polyline3d0.getLength2D();
    if( distance2D >= length ){
        ErrorLog.println("Polyline3dUtil::getPartPolylineLatter　error distance2D="
                        +distance2D+" >= length2D="+length);
        return(null);
    }
    if( Geom2d.isSame(distance2D, length) ){
        ErrorLog.println("Polyline3dUtil::getPartPolylineLatter　same distance2D="
                        +distance2D+" length2D="+length);
        return(null);
    }

    /***** 中心線上の開始点固定位置 fix0 を求める *****/
    if( !Geom2d.getPointDistance(polyline3d0.size(),
                            polyline3d0.getX(), polyline3d0.getY(),
                            distance2D) ){
        ErrorLog.println("Polyline3dUtil::getPartPolylineLatter　fail 2d coordinate");
        return(null);
    }
    // The point at distance2D along the line becomes the new start, and it is read from Geom2d's
    // static fields straight after getPointDistance succeeds.
    double xf = Geom2d.intersectionX;
    double yf = Geom2d.intersectionY;

    /**** 新しい折れ線点列数上限を決める n1 ****/
    int n1 = polyline3d0.size();
    // Here the extraction runs from the fixed point to the original last point, so the tail beyond
    // distance2D is kept and the head is dropped.
    double[] x1 = polyline3d0.getX();
    double[] y1 = polyline3d0.getY();
    double[] z1 = polyline3d0.getZ();
    double[] x2 = new double[n1];
    double[] y2 = new double[n1];
    double[] z2 = new double[n1];
    /***** x1[n1-1],y1[n1-1]=終点が折れ線の中心線上にある  *****/
    n1 = Geom3d.getPartPolyline(
        xf, yf, x1[n1-1], y1[n1-1],
        n1,  x1, y1, z1,
        /* output */
        x2, y2, z2, false  /* 一致点除去しない */
        );
    // Fewer than two points means the cut failed, and null is returned as in the other part
    // methods.
    if(n1 < 2){
        ErrorLog.println("Polyline3dUtil::getPartPolylineLatter　fail n1="+n1);
        return(null);
    }else{
        return( new Polyline3d(n1, x2, y2, z2) );
    }
}
    /*****************************************************************
    * 部分折れ線 中間
    * @param polyline3d0 元の折れ線
    * @param distance2DInit 開始までの始点からの2次元長さ
    * @param distance2DTerm 終点までの終点からの2次元長さ
    * @return null if error
    ****************************************************************/
    public final static Polyline3d getPartPolylineMiddle(Polyline3d polyline3d0,
                                            double distance2DInit, double distance2DTerm
                                           ){
        // distance2DInit is cut from the start and distance2DTerm from the end, both in 2D. A
        // value of zero or less skips that cut and clones instead, so a new object is always
        // returned. Example: total 10, Init 2 and Term 3 give 0..7 first and then 2..7.
        Polyline3d polyline3d1;
        Chk.wrt("Polyline3dUtil::getPartPolylineMiddle distance2DInit="+distance2DInit);
        Chk.wrt("Polyline3dUtil::getPartPolylineMiddle distance2DTerm="+distance2DTerm);
        double length2D = polyline3d0.getLength2D();
        if( distance2DTerm > 0.0 ){
            // The end trim is turned into a distance from the start. If Init plus Term reaches the
            // total, for example 10 with 6 and 5, the second cut gets 6 on a 5-long line and null
            // results.
            polyline3d1 = getPartPolylineFirst(polyline3d0, length2D - distance2DTerm);
            if(polyline3d1 == null){
                ErrorLog.println("Polyline3dUtil::getPartPolylineMiddle null polyline3d1");
                return(null);
            }
        }else{
            polyline3d1 = (Polyline3d)polyline3d0.clone();
        }
        double length2D1 = polyline3d1.getLength2D();
        Polyline3d polyline3d2;
        if( distance2DInit > 0.0 ){
            // The start distance is measured on the already shortened line; since only the tail
            // was cut, it is the same as measuring on the original.
            polyline3d2 = getPartPolylineLatter(polyline3d1, distance2DInit);
            if(polyline3d2 == null){
                ErrorLog.println("Polyline3dUtil::getPartPolylineMiddle null polyline3d2");
                return(null);
            }
        }else{
            polyline3d2 = (Polyline3d)(polyline3d1.clone());
        }
        double length2D2 = polyline3d2.getLength2D();
        Chk.wrt("Polyline3dUtil::getPartPolylineMiddle length2D2="+length2D2);
        return(polyline3d2);
    }
    /*****************************************************************
    * 部分折れ線 急な勾配の部分
    * @param polyline3d0 元の折れ線
    * @param height 高低差
    * @return null if error
    ****************************************************************/
    public final static Polyline3d getPartPolylineSteepSlope(Polyline3d polyline3d0,
                                           double height
                                           ){
        /***** パラメータチェック *******/
        if(height <= 0.0){
            // A height of zero or less is rejected and logged.
            ErrorLog.println("Polyline3dUtil::getPartPolylineSteepSlope　error height="
                            +height);
            return(null);
        }
        // If the whole line rises less than height from its lowest to its highest point, no part
        // can qualify. That case returns null through the trace log, not the error log.
        double low = polyline3d0.getMinZ();
        double hight = polyline3d0.getMaxZ();
        double dif = hight - low;
        if( dif < height ){
            Chk.wrt("Polyline3dUtil::getPartPolylineSteepSlope　height="+height
                    +" difZ="+dif);
            return(null);
        }
        /**** 新しい折れ線点列数上限を決める n1 ****/
        int n1 = polyline3d0.size();
        // The output buffers are sized to the input count; Geom3d.getPartPolylineSteepSlope picks
        // the points using height and returns how many it wrote.
        double[] x1 = polyline3d0.getX();
        double[] y1 = polyline3d0.getY();
        double[] z1 = polyline3d0.getZ();
        double[] x2 = new double[n1];
        double[] y2 = new double[n1];
        double[] z2 = new double[n1];
        /***** 標高で選択 *****/
        n1 = Geom3d.getPartPolylineSteepSlope(
                n1,  x1, y1, z1, height,
                /* output */
                x2, y2, z2
                );
        // A selection with fewer than two points cannot form a line and yields null.
        if(n1 < 2){
            ErrorLog.println("Polyline3dUtil::getPartPolylineSteepSlope　tmpN="+n1);
            return(null);
        }else{
            return( new Polyline3d(n1, x2, y2, z2) );
        }
    }
    /*******************************************************
    * 点から近い方の折れ線端点へ点集合の折れ線方向
    * 入替を行う
    * @param polyline3d 変更する折れ線 null OK
    * @param xq 点　x
    * @param yq　点 y
    *******************************************************/
    public static void reverseNearToPoint(Polyline3d[] polyline3d,
                                          double xq, double yq){
        // First each element is turned so that its nearer end starts it, and then the array is
        // reordered in place by the squared 2D distance from that start to (xq,yq).
        if( polyline3d == null || polyline3d.length == 0 ){
            return;
        }
        for(int ii=0; ii<polyline3d.length; ii++){
            reverseNearToPoint( polyline3d[ii], xq, yq);
        }
        // A single element needs no reordering once it has been oriented.
        if( polyline3d.length == 1 ){ return; }

        /***** polyline3dを近い順にソート  ****/
        SortDouble[] sortDouble = new SortDouble[polyline3d.length];
        for(int ii=0; ii < polyline3d.length; ii++){
            int n0 = polyline3d[ii].size();
            // An empty element stops the method here. The array is then left with every element
            // oriented but not reordered.
            if( n0 < 1 ){
                ErrorLog.println("Polyline3dUtil::reverseNearToPoint coordN="+n0);
                return;
            }
            double[] x0 = polyline3d[ii].getX();
            double[] y0 = polyline3d[ii].getY();
            double dx = x0[0] - xq;
            double dy = y0[0] - yq;
            // The squared distance is enough for ordering and avoids a square root; after
            // orientation it is the distance of the nearer end.
            double length2d = dx * dx + dy * dy;
            sortDouble[ii] = new SortDouble(length2d, polyline3d[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);
        // The sorted wrappers are written back into the caller's array, so the reorder is in place
        // and the same objects are kept.
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii] = (Polyline3d)sortDouble[ii].getObject();
        }
    }
    /*******************************************************
    * 点に近い方を始点とするように折れ線方向を変える
    * @param polyline3d 折れ線 null OK
    * @param xq 点　x
    * @param yq 点　y
    * @return true 変更した
    ******************************************************/
    public static boolean reverseNearToPoint(Polyline3d polyline3d,
                                          double xq, double yq){
        // A null polyline, or one with fewer than two points, is left as it is and gives false.
        if(polyline3d == null) return( false );
        int n0 = polyline3d.size();
        if(n0 <= 1){   return( false );    }

        double[] x0 = polyline3d.getX();
        double[] y0 = polyline3d.getY();
        double dx = x0[0] - xq;
        double dy = y0[0] - yq;
        double len0 = dx * dx + dy * dy;
        dx = x0[n0-1] - xq;
        dy = y0[n0-1] - yq;
        double len1 = dx * dx + dy * dy;

        // The line is reversed only when the end is strictly nearer than the start, so equal
        // distances keep the direction. Example: start (0,0), end (10,0), point (8,0) gives
        // len0=64 and len1=4, so the line is reversed and true is returned.
        if( len0 > len1 ){ polyline3d.reverse();   return( true );    }
        else{  return( false );  }
    }
    /*********************************************************
     * 最低点を探索
     * 極小の候補を ii0前後の極小で代替した場合に対応の試作版
     * @param polyline3d
     * @param x0
     * @param y0
     * @return
     ********************************************************/
     public final static int searchLowestIndex0(Polyline3d polyline3d, double x0, double y0){
        // Finds the vertex nearest in 2D to (x0,y0), then the highest z on each side of it, and
        // then the lowest z between those two highs. Fewer than three points give -1.
        int n0 = polyline3d.size();
        if( n0 < 3 ){ return( -1 ); }
        double[] x1 = polyline3d.getX();
        double[] y1 = polyline3d.getY();
        double[] z1 = polyline3d.getZ();
        /*** 最近接点 ***/
        int ii = -1;
        // A strict comparison keeps the first vertex among equally near ones.
        double distance2DMin0 = Double.MAX_VALUE;
        for(int ii1=0; ii1<n0; ii1++){
            double dx = x1[ii1] - x0;
            double dy = y1[ii1] - y0;
            double distance2D = dx * dx + dy * dy;
            if(distance2D < distance2DMin0){
                ii = ii1;
                distance2DMin0 = distance2D;
            }
        }

        /*** 左から近い方の極小を選択 ***/
        int ii2 = 0;
        // Index 0 is the starting candidate; the scan over indices 1..ii-1 moves ii2 to each
        // strictly higher z, which ends at the highest point left of ii.
        double zMin = z1[ii2];
        for(int ii1=1; ii1<ii; ii1++ ){
            if(z1[ii1] > zMin){
                ii2 = ii1;
                zMin = z1[ii1];
            }
        }
        /*** 右から近い方の極小を選択 ***/
        int ii3 = n0-1;
        // The mirror scan from the last index down to ii+1 gives ii3, the highest point right of
        // ii, with the last index as the default.
        zMin = z1[ii3];
        for(int ii1=n0-1; ii1> ii ;ii1-- ){
            if(z1[ii1] > zMin){
                ii3 = ii1;
                zMin = z1[ii1];
            }
        }
        /*** 極小 ***/
        int ii4 = ii;
        // Starting from ii, the lowest z in ii2..ii3 wins. Example: z={5,9,4,2,3,8,6} with ii=3
        // gives ii2=1 and ii3=5, and the answer is 3 (z=2).
        zMin = z1[ii4];
        for(int ii1=ii2; ii1<=ii3; ii1++ ){
            if(z1[ii1] < zMin){
                ii4 = ii1;
                zMin = z1[ii1];
            }
        }
        return( ii4 );
    }
    /*********************************************************
     * 最低点を探索
     * @param polyline3d
     * @param x0
     * @param y0
     * @return
     ********************************************************/
     public final static int searchLowestIndex1(Polyline3d polyline3d, double x0, double y0){
        // Returns the vertex nearest (x0,y0) if it is a local minimum of z, otherwise the local
        // minimum nearest to it by index, or -1. Only the inner indices 1..n0-2 are accepted, and
        // fewer than 3 points give -1. Equal neighbours count as a minimum.
        int n0 = polyline3d.size();
        if( n0 < 3 ){ return( -1 ); }
        double[] x1 = polyline3d.getX();
        double[] y1 = polyline3d.getY();
        double[] z1 = polyline3d.getZ();
        /*** 最近接点 ***/
        int ii0 = -1;
        double distance2DMin0 = Double.MAX_VALUE;
        // A strict comparison makes the first of equally near vertices ii0.
        for(int ii1=0; ii1<n0; ii1++){
            double dx = x1[ii1] - x0;
            double dy = y1[ii1] - y0;
            double distance2D = dx * dx + dy * dy;
            if(distance2D < distance2DMin0){
                ii0 = ii1;
                distance2DMin0 = distance2D;
            }
        }
        // The empty branch covers the first and last vertices, which lack a neighbour on both
        // sides; they fall through to the outward search.
        if( ii0 <= 0 || ii0 >= (n0 -1) ){

        }else if( z1[ii0] <= z1[ii0-1] && z1[ii0] <= z1[ii0+1] ){
                    return( ii0 );
        }
        /*** ii0 が極小点でない場合 ***/
        for(int ii1=1; ii1 < n0; ii1++){
            // The search steps outward from ii0 one index at a time and tests the left side before
            // the right, so equal distances favour the lower index. Only indices 1..n0-2 can
            // qualify.
            int ii = ii0 - ii1;
            if( ii > 0 && ii < (n0 -1) && z1[ii] <= z1[ii-1] && z1[ii] <= z1[ii+1] ){
                return( ii );
            }
            ii = ii0 + ii1;
            // Example: z={3,1,2,5,4,6} with ii0=3. Step 1 tests index 2 (2 is not at most 1) and
            // then index 4 (4 is at most 5 and 6), so 4 is returned.
            if(ii <= 0 || ii >= (n0 -1)) continue;
            if( z1[ii] <= z1[ii-1] && z1[ii] <= z1[ii+1] ){
                return( ii );
            }
        }
        return( -1);
    }
    /********************************************
    * 3次元の十字座標作成
    * @param x0
    * @param y0
    * @param z0
    * @param length
    * @return
    ********************************************/
    public static Polyline3d createCrossPolyline3d1(double x0, double y0, double z0,
                                                 double length){
        // rr is the half length of each arm. Example: length 4 puts each arm end 2 units from the
        // centre.
        double rr = length / 2.0;

        // One 11-point line traces all three axes, returning through the centre between arms: down
        // in z, -x, +x, -y, +y and finally up in z.
        Polyline3d polyline3d = new Polyline3d(18);
        polyline3d.add( x0, y0, z0 - rr);
        polyline3d.add( x0, y0, z0 );
        polyline3d.add( x0 - rr, y0, z0);
        polyline3d.add( x0, y0, z0);
        polyline3d.add( x0 + rr, y0, z0);
        polyline3d.add( x0, y0, z0);
        polyline3d.add( x0, y0 - rr, z0);
        polyline3d.add( x0, y0, z0);
        polyline3d.add( x0, y0 + rr, z0);
        polyline3d.add( x0, y0, z0);
        polyline3d.add( x0, y0, z0+rr);

        return( polyline3d );
    }
    /**
     * The three axes are given as separate 3-point lines through the centre, in the order z, y, x,
     * each spanning from -rr to +rr.
     */
    public static Polyline3d[] createCrossPolyline3d3(double x0, double y0, double z0,
                                                 double length){
        double rr = length / 2.0;

        Polyline3d[] polyline3d = new Polyline3d[3];
        int ii = 0;
        polyline3d[ii] = new Polyline3d(3);
        polyline3d[ii].add( x0, y0, z0 - rr);
        polyline3d[ii].add( x0, y0, z0 );
        polyline3d[ii].add( x0, y0, z0 +rr);

        ii++;
        polyline3d[ii] = new Polyline3d(3);
        polyline3d[ii].add( x0, y0 - rr, z0);
        polyline3d[ii].add( x0, y0, z0 );
        polyline3d[ii].add( x0, y0 + rr, z0);

        ii++;
        polyline3d[ii] = new Polyline3d(3);
        polyline3d[ii].add( x0 - rr, y0, z0);
        polyline3d[ii].add( x0, y0, z0 );
        polyline3d[ii].add( x0 + rr, y0, z0);

        return( polyline3d );
    }
    /*******************************************************
     * ポリライン配列を小さい順にソート
     * 0 1 2 3 4 ->  0 1 2 3 4
     * @param polyline3d0
     ******************************************************/
    public static void sortFromNegativePolygon(Polyline3d[] polyline3d0){
        // Sorts in place by each polyline's getArea2D value, using SortDouble's key order. Null,
        // empty and one-element arrays are left as they are.
        if(polyline3d0 == null || polyline3d0.length == 0) return;
        if(polyline3d0.length == 1){ return; }
        SortDouble[] sortDouble = new SortDouble[polyline3d0.length];
        for(int ii=0; ii<polyline3d0.length; ii++){
            double area2D = polyline3d0[ii].getArea2D();
            sortDouble[ii] = new SortDouble(area2D, polyline3d0[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        for(int ii=0; ii<polyline3d0.length; ii++){
            polyline3d0[ii] = (Polyline3d)sortDouble[ii].getObject();
        }
    }
    /*******************************************************
     * ポリライン配列を大きい順にソート
     * 0 1 2 3 4 ->  4 3 2 1 0
     * @param polyline3d0
     ******************************************************/
    public static void sortFromLagetPolygon(Polyline3d[] polyline3d0){
        if(polyline3d0 == null || polyline3d0.length == 0) return;
        if(polyline3d0.length == 1){ return; }
        SortDouble[] sortDouble = new SortDouble[polyline3d0.length];
        for(int ii=0; ii<polyline3d0.length; ii++){
            double area2D = polyline3d0[ii].getArea2D();
            // The key is the negated area, so the order is the reverse of sortFromNegativePolygon.
            // Example: areas {1,5,3} become keys {-1,-5,-3} and come out as 5, 3, 1.
            sortDouble[ii] = new SortDouble(-area2D, polyline3d0[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        for(int ii=0; ii<polyline3d0.length; ii++){
            polyline3d0[ii] = (Polyline3d)sortDouble[ii].getObject();
        }
    }
    /*******************************************************
     * ポリライン配列を最小標高の低い順にソート
     * @param polyline3d 面順
     * @return
     ******************************************************/
    public static Polyline3d[] sortFromLowest(Polyline3d[] polyline3d){
        // Unlike the area sorts, this one leaves the input alone and returns a new array keyed by
        // getMinZ. An array of length 0 or 1 is returned as is, not copied.
        if(polyline3d == null){ return( null ); }
        if(polyline3d.length <= 1){ return( polyline3d); }
        SortDouble[] sortDouble = new SortDouble[polyline3d.length];
        for(int ii=0; ii<polyline3d.length; ii++){
            double minZ = polyline3d[ii].getMinZ();
            sortDouble[ii] = new SortDouble(minZ, polyline3d[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        Polyline3d[] polyline3d0 = new Polyline3d[sortDouble.length];
        for(int ii=0; ii<sortDouble.length; ii++){
            polyline3d0[ii] = (Polyline3d)sortDouble[ii].getObject();
        }
        return( polyline3d0 );
    }
    /*******************************************************
     * ポリライン配列を最大標高の高い順にソート
     * @param polyline3d 面順
     * @return
     ******************************************************/
    public static Polyline3d[] sortFromHighest(Polyline3d[] polyline3d){
        if(polyline3d == null){ return( null ); }
        // Keys are getMaxZ; the copy below reads the sorted wrappers from the end, which reverses
        // the key order.
        if(polyline3d.length <= 1){ return( polyline3d); }
        SortDouble[] sortDouble = new SortDouble[polyline3d.length];
        for(int ii=0; ii<polyline3d.length; ii++){
            double maxZ = polyline3d[ii].getMaxZ();
            sortDouble[ii] = new SortDouble(maxZ, polyline3d[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        Polyline3d[] polyline3d0 = new Polyline3d[sortDouble.length];
        for(int ii=0, jj=sortDouble.length-1; ii<sortDouble.length; ii++, jj--){
            polyline3d0[ii] = (Polyline3d)sortDouble[jj].getObject();
        }
        return( polyline3d0 );
    }
    /*******************************************************
    * ポリライン配列を始点が点から遠い順にソート
    * @param polyline3d 面順
    * @param xq
    * @param yq
    * @return
    ******************************************************/
    public static Polyline3d[] sortFromNear(Polyline3d[] polyline3d, double xq, double yq){
        // Keys on the squared 2D distance from each polyline's first point to (xq,yq). The result
        // is a new array read from the end of the sort, the reverse of the key order.
        if(polyline3d == null){ return( null ); }
        if(polyline3d.length <= 1){ return( polyline3d); }
        // One Point3d is reused for every element, and getFirst fills it before its x and y are
        // read.
        Point3d point3d = new Point3d();

        SortDouble[] sortDouble = new SortDouble[polyline3d.length];
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].getFirst( point3d);
            double dx = point3d.x - xq;
            double dy = point3d.y - yq;
            double distance = dx * dx + dy *dy;
            sortDouble[ii] = new SortDouble(distance, polyline3d[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        Polyline3d[] polyline3d0 = new Polyline3d[sortDouble.length];
        for(int ii=0, jj=sortDouble.length-1; ii<sortDouble.length; ii++, jj--){
            polyline3d0[ii] = (Polyline3d)sortDouble[jj].getObject();
        }
        return( polyline3d0 );
    }
    /*******************************************************
    * ポリライン配列を短い順
    * @param polyline3d 面順
    * @return
    ******************************************************/
    public static Polyline3d[] sortFromShorter2D(Polyline3d[] polyline3d){
        // Keys on getLength2D and copies in sort order into a new array; the input array keeps its
        // order.
        if(polyline3d == null){ return( null ); }
        if(polyline3d.length <= 1){ return( polyline3d); }

        SortDouble[] sortDouble = new SortDouble[polyline3d.length];
        for(int ii=0; ii<polyline3d.length; ii++){
            double length2D = polyline3d[ii].getLength2D();
            sortDouble[ii] = new SortDouble(length2D, polyline3d[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        Polyline3d[] polyline3d0 = new Polyline3d[sortDouble.length];
        for(int ii=0; ii<sortDouble.length; ii++){
            polyline3d0[ii] = (Polyline3d)sortDouble[ii].getObject();
        }
        return( polyline3d0 );
    }
    /*******************************************************
    * ポリライン配列を長い順
    * @param polyline3d 面順
    * @return
    ******************************************************/
    public static Polyline3d[] sortFromLonger2D(Polyline3d[] polyline3d){
        if(polyline3d == null){ return( null ); }
        // Same keys as sortFromShorter2D, but read from the end of the sorted wrappers, so the
        // order is reversed.
        if(polyline3d.length <= 1){ return( polyline3d); }

        SortDouble[] sortDouble = new SortDouble[polyline3d.length];
        for(int ii=0; ii<polyline3d.length; ii++){
            double length2D = polyline3d[ii].getLength2D();
            sortDouble[ii] = new SortDouble(length2D, polyline3d[ii]);
        }
        /*** ソーティングの実行 ****/
        Arrays.sort(sortDouble);

        Polyline3d[] polyline3d0 = new Polyline3d[sortDouble.length];
        for(int ii=0, jj=sortDouble.length-1; ii<sortDouble.length; ii++, jj--){
            polyline3d0[ii] = (Polyline3d)sortDouble[jj].getObject();
        }
        return( polyline3d0 );
    }
    /*********************************************
    * @param polyline3d
    * @return 全ての折れ線の点数合計
    ********************************************/
    public static int getVertexCount(Polyline3d[] polyline3d){
        // A plain sum of sizes; a repeated closing point of a ring is counted too, and every
        // element must be non-null.
        if(polyline3d == null || polyline3d.length == 0 ) return( 0 );

        int vertexCount = 0;
        for(int ii=0; ii<polyline3d.length; ii++){
            vertexCount += polyline3d[ii].size();
        }
        return( vertexCount );
    }
    /*******************************************
     * 各折れ線に transformToXY を適用
     * @param polyline3d
     ******************************************/
    public final static void transformToXY(Polyline3d[] polyline3d, int outReso,
                                     Reportable reporter){
        // outReso and reporter are passed unchanged to each element's transformToXY, which changes
        // the elements in place.
        if(polyline3d == null) return;
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].transformToXY(outReso, reporter);
        }
    }
    /******************************************************
    * 折れ線を点数が maxNumber 以下になるように短い折れ線に分割する
    * @param polyline3d0 折れ線
    * @param maxNumber 分割後の折れ線点数上限
    * @return Polyline3d のポインタ 点数は maxNumber 点
    ******************************************************/
    public static Polyline3d[] dividePolyline3d(Polyline3d polyline3d0, int maxNumber){
        // Pieces share their joining point, so each needs at least two points, and a maxNumber
        // below 2 is rejected.
        if(maxNumber < 2){
            ErrorLog.println("Polyline3dUtil::dividePolyline3d maxNumber="+maxNumber);
            return( null);
        }
        // Works on a clone with duplicate points removed, so the input is never changed. If the
        // cleaned line already fits, a one-element array holding that clone is returned.
        Polyline3d polyline3d = (Polyline3d)polyline3d0.clone();
        polyline3d.removeSamePoint();

        int n0 = polyline3d.size();
        if(n0 <= maxNumber){
            Polyline3d[] result = new Polyline3d[1];
            result[0] = polyline3d;
            return( result );
        }

        double[] x0 = polyline3d.getX();
        double[] y0 = polyline3d.getY();
        double[] z0 = polyline3d.getZ();
        ArrayList arrayList = new ArrayList( n0/maxNumber +1 );
        int n1 = 0;
        Polyline3d polyline3d2 = new Polyline3d(maxNumber);
        // A piece is closed when it reaches maxNumber points, and the next one starts with that
        // same point, so neighbours overlap by one. Example: 7 points with max 3 give [0,1,2],
        // [2,3,4] and [4,5,6]; the leftover [6] is dropped.
        for(int ii=0; ii<n0; ii++){
            polyline3d2.add( x0[ii], y0[ii], z0[ii]);
            n1++;
            if(n1 >= maxNumber){
                arrayList.add( polyline3d2);
                polyline3d2 = new Polyline3d(maxNumber);
                polyline3d2.add( x0[ii], y0[ii], z0[ii]);
                n1=1;
            }
        }
        // A trailing piece with only the shared point is not a line and is not added.
        if(polyline3d2.size() >= 2){
            arrayList.add(polyline3d2);
        }
        if( arrayList.isEmpty() ){
            ErrorLog.println("Polyline3dUtil::dividePolyline3d arrayList is empty");
            return( null);
        }
        Object[] tmp = arrayList.toArray();
        Polyline3d[] polyline3d3 = new Polyline3d[ tmp.length ];
        System.arraycopy( tmp, 0, polyline3d3, 0, tmp.length);
        Chk.wrt("Polyline3dUtil::dividePolyline3d coordN = "+n0 );
        for(int ii=0; ii<polyline3d3.length; ii++){
            Chk.wrt("Polyline3dUtil::dividePolyline3d ii="+ii+" size="+polyline3d3[ii].size());
        }
        return( polyline3d3 );
    }
    /*******************************************************
     * parameter0 で分割する
     * @param polyline3d
     * @param parameter0
     * @return
     ******************************************************/
    public static Polyline3d[] dividePolyline3d(Polyline3d polyline3d, double parameter0) {
        // parameter0 is read as a vertex-index position: the whole part picks vertex ii and any
        // fraction is a point on the segment after it, found by getPointParameter2D.
        int n1 = polyline3d.size();
        double[] x0 = polyline3d.getX();
        double[] y0 = polyline3d.getY();
        double[] z0 = polyline3d.getZ();
        ArrayList arrayList = new ArrayList(2);
        // Adding 1e-05 before truncating means a value just below a whole number counts as that
        // vertex. Example: 2.999995 gives ii=3, and since it is within 1e-05 of 3 the split is at
        // vertex 3.
        int ii = (int)(parameter0 + 1e-05);
        if(Math.abs(parameter0 - (double)ii) < 1e-05){
            Polyline3d polyline3d1 = new Polyline3d(n1);
            Polyline3d polyline3d2 = new Polyline3d(n1);
            for(int kk=0; kk<n1; kk++){
                // At an exact vertex, that vertex ends the first half and starts the second, so
                // the halves share it.
                if(kk <= ii) polyline3d1.add( x0[kk], y0[kk], z0[kk]);
                if(ii <= kk) polyline3d2.add( x0[kk], y0[kk], z0[kk]);
            }
            polyline3d1.removeSamePoint();
            polyline3d2.removeSamePoint();
            if(polyline3d1.size() >= 2)  arrayList.add( polyline3d1);
            if(polyline3d2.size() >= 2)  arrayList.add(polyline3d2);
        }else{
            // Example: parameter0=2.4 gives ii=2. The first half gets vertices 0..2 plus the split
            // point, and the second gets the split point then vertices 3 onward.
            Point3d point3d = polyline3d.getPointParameter2D(parameter0);
            if(point3d == null){
                ErrorLog.println("Polyline3dUtil::dividePolyline3d null point3d for parameter0="+
                                parameter0);
                return( null);
            }
            Polyline3d polyline3d1 = new Polyline3d(n1);
            Polyline3d polyline3d2 = new Polyline3d(n1);
            polyline3d2.add( point3d.x, point3d.y, point3d.z);
            for(int kk=0; kk<n1; kk++){
                if(kk <= ii) polyline3d1.add( x0[kk], y0[kk], z0[kk]);
                else polyline3d2.add( x0[kk], y0[kk], z0[kk]);
            }
            polyline3d1.add(point3d.x, point3d.y, point3d.z);
            // Removing duplicates merges the split point with a vertex it lands on. A half with
            // fewer than two points is dropped, so one or two pieces come back, or null if neither
            // survives.
            polyline3d1.removeSamePoint();
            polyline3d2.removeSamePoint();
            if(polyline3d1.size() >= 2)  arrayList.add( polyline3d1);
            if(polyline3d2.size() >= 2)  arrayList.add(polyline3d2);
        }
        if( arrayList.isEmpty() ){ return( null ); }
        Object[] tmp = arrayList.toArray();
        Polyline3d[] polyline3d3 = new Polyline3d[ tmp.length ];
        System.arraycopy( tmp, 0, polyline3d3, 0, tmp.length);
        Chk.wrt("Polyline3dUtil::dividePolyline3d polyline3d3.length="
                +polyline3d3.length);
        return( polyline3d3 );
    }

    /**************************************************************
    *  2次線に指定の点配列インデクスで分割する
    * @param polyline3d
    * @param index 先頭は 0  limit: 0< index < polyline3d.size() -1
    * @return null if error
    **************************************************************/
    public static Polyline3d[] dividePolyline3dAtIndex(Polyline3d polyline3d, int index){
        // Only 0 < index < size-1 is allowed, so the split vertex is an inner point and both
        // halves have at least two points.
        if(index <= 0){
            ErrorLog.println("Polyline3dUtil::dividePolyline3dAtIndex low index="+index );
            return( null );
        }
        int n1 = polyline3d.size();
        if(n1-1 <= index){
            ErrorLog.println("Polyline3dUtil::dividePolyline3dAtIndex high coordN="+n1+" index="+index );
            return( null );
        }
        if(n1 <= 2){
            ErrorLog.println("Polyline3dUtil::dividePolyline3dAtIndex coordN="+n1);
            return( null );
        }
        double[] x0 = polyline3d.getX();
        double[] y0 = polyline3d.getY();
        double[] z0 = polyline3d.getZ();
        Polyline3d polyline3d1 = new Polyline3d(n1);
        Polyline3d polyline3d2 = new Polyline3d(n1);
        // The vertex at index goes into both halves. Example: 5 points split at 2 give [0,1,2] and
        // [2,3,4].
        for(int kk=0; kk<n1; kk++){
            if(kk <= index) polyline3d1.add( x0[kk], y0[kk], z0[kk]);
            if(index <= kk) polyline3d2.add( x0[kk], y0[kk], z0[kk]);
        }
        polyline3d1.removeSamePoint();
        polyline3d2.removeSamePoint();
        ArrayList arrayList = new ArrayList(2);
        if(polyline3d1.size() >= 2){
            arrayList.add( polyline3d1);
        }
        if(polyline3d2.size() >= 2){
            arrayList.add(polyline3d2);
        }
        if( arrayList.isEmpty() ){ return( null ); }
        Object[] tmp = arrayList.toArray();
        Polyline3d[] polyline3d3 = new Polyline3d[ tmp.length ];
        System.arraycopy( tmp, 0, polyline3d3, 0, tmp.length);
        Chk.wrt("Polyline3dUtil::dividePolyline3dAtIndex polyline3d3.length="
                +polyline3d3.length);
        return( polyline3d3 );
    }


    /****************************************************************
     * 3次元の最近点探索
     * @param x3
     * @param y3
     * @param polyline3ds
     * @return 全数の中の2次元最近点(3次元)
     ****************************************************************/
    public static Point3d getNearistPoint(double x3, double y3, Polyline3d[] polyline3ds){
        // polyline3ds must be non-null. Each polyline's nearest point comes from the static
        // Geom3d.intersectionX/Y/Z, and the smallest squared 2D distance wins, with ties going to
        // the earlier polyline. The result is null when no call succeeded.
        Point3d point3d0 = null;
        double length2d0 = Double.MAX_VALUE;
        for(int ii=0; ii<polyline3ds.length; ii++){
            if( Geom3d.getNearestPoint(x3, y3,
                polyline3ds[ii].size(), polyline3ds[ii].getX(),
                polyline3ds[ii].getY(), polyline3ds[ii].getZ()  ) ){
            double x0 = Geom3d.intersectionX;
            double y0 = Geom3d.intersectionY;
            double z0 = Geom3d.intersectionZ;

            double dx = x0 - x3;
            double dy = y0 - y3;
            double length2d = dx * dx + dy * dy;
            // The first success creates the returned Point3d; later, closer hits overwrite its
            // fields instead of making new objects.
            if(point3d0 == null){
                point3d0 = new Point3d(x0, y0, z0);
                length2d0 = length2d;
            }else{
                if(length2d < length2d0){
                    point3d0.x = x0;
                    point3d0.y = y0;
                    point3d0.z = z0;
                    length2d0 = length2d;
                }
            }
            }
        }
        return( point3d0 );
    }
    /**************************************************************
     * 2個の折れ線の最近接頂点ペアを検索
     * 垂線は考慮しない　端点の最近接
     * @param polyline3d0
     * @param polyline3d1
     * @param use3D  true: 3次元の距離 false: 2次元の距離
     * @return
     **************************************************************/
    public static Segment3d getNearistPointPair(
                Polyline3d polyline3d0, Polyline3d polyline3d1,
                boolean use3D ){
        // Compares every vertex of polyline3d0 with every vertex of polyline3d1, which costs n0*n1
        // checks. Only vertices are considered, never points inside segments.
        int n0 = polyline3d0.size();
        double[] x0 = polyline3d0.getX();
        double[] y0 = polyline3d0.getY();
        double[] z0 = polyline3d0.getZ();

        int n1 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        if(n0 <= 0){
            ErrorLog.println("Polyline3dUtil::getNearistPointPair n0="+n0);
            return( null );
        }
        if(n1 <= 0){
            ErrorLog.println("Polyline3dUtil::getNearistPointPair n1="+n1);
            return( null );
        }
        double dist00 = Double.MAX_VALUE;
        int ii0 = -1;
        int jj0 = -1;
        for(int ii1=0; ii1<n0; ii1++){
            for(int jj1=0; jj1<n1; jj1++){
                double dx = x1[jj1] - x0[ii1];
                double dy = y1[jj1] - y0[ii1];
                double dz = z1[jj1] - z0[ii1];
                double distance1 = 0.0;
                if(use3D) distance1 = dx * dx + dy * dy + dz * dz;
                else  distance1 = dx * dx + dy * dy ;
                // A strict comparison keeps the first pair found among equally close ones. The
                // segment runs from the polyline3d0 vertex to the polyline3d1 vertex.
                if( distance1 < dist00){
                    dist00 = distance1;
                    ii0 = ii1;
                    jj0 = jj1;
                }
            }
        }
        return(new Segment3d(x0[ii0], y0[ii0], z0[ii0], x1[jj0], y1[jj0], z1[jj0]));
    }
    /*******************************************
    * 円の作成
    * @param centerX
    * @param centerY
    * @param z0
    * @param radius
    * @param limitOfNumber 予定総数
    * @return
    *******************************************/
    public static Polyline3d createCircle(double centerX, double centerY, double z0, double radius,
                                          int limitOfNumber){
        // A radius of zero or less, or fewer than 4 points, is rejected and null is returned.
        if(radius <= 0.0){
            ErrorLog.println("Polyline3dUtil::createCircle radius="+radius);
            return(null);
        }
        if(limitOfNumber < 4){
            ErrorLog.println("Polyline3dUtil::createCircle number="+limitOfNumber);
            return(null);
        }

        // The step is 360/(limitOfNumber-1), so the last point comes back to angle 360 and closes
        // the ring up to rounding. Example: 5 points at 0, 90, 180, 270 and 360 degrees give a
        // closed square.
        double aa = 360.0 / (double)(limitOfNumber-1);
        Polyline3d polyline3d = new Polyline3d(limitOfNumber);
        for(int ii=0; ii<limitOfNumber; ii++){
            double rad = Math.toRadians( aa * (double)ii );
            double x0 = centerX + radius * Math.cos(rad);
            double y0 = centerY + radius * Math.sin(rad);
            polyline3d.add( x0, y0, z0);
        }
        return( polyline3d );
    }
    /***************************************************************
     * 円筒品の作成
     * @param radius
     * @param height
     * @param limitOfNumber
     * @return
     **************************************************************/
     public static Polyline3d[] createCylinder(double radius, double height,
                                               int limitOfNumber){
        // Only radius and height are checked here; a limitOfNumber below 4 makes createCircle
        // return null for the two end circles.
        if(radius <= 0.0){
            ErrorLog.println("Polyline3dUtil::createCylinder radius="+radius);
            return(null);
        }
        if(height <= 0.0){
            ErrorLog.println("Polyline3dUtil::createCylinder height="+height);
            return(null);
        }
        // There are limitOfNumber+1 slots: the circles at z=0 and z=height, then limitOfNumber-1
        // vertical edges. Example: 5 gives 2 circles and 4 edges, 6 in all.
        Polyline3d[] polyline3d = new Polyline3d[limitOfNumber+1];

        int ii = 0;
        polyline3d[ii] = createCircle(0.0, 0.0, 0.0, radius,    limitOfNumber );
        ii++;
        polyline3d[ii] = createCircle(0.0, 0.0, height, radius,    limitOfNumber );
        ii++;

        double aa = 360.0 / (double)(limitOfNumber-1);
        // Stopping at limitOfNumber-1 skips the 360-degree point, which repeats the 0-degree one,
        // so each distinct vertex gets exactly one edge. The cylinder is centred on the origin.
        for(int ii0=0; ii0 < (limitOfNumber-1); ii0++){
        double rad = Math.toRadians( aa * (double)ii0 );

            double cosRad = Math.cos(rad);
            double sinRad = Math.sin(rad);
        polyline3d[ii] = new Polyline3d(2);
        polyline3d[ii].add( radius*cosRad, radius*sinRad, 0.0);
        polyline3d[ii].add( radius*cosRad, radius*sinRad, height);

        ii++;
        }
        return( polyline3d );
    }
    /**********************************************
     * カテナリー線
     * @param xs 始点 x
     * @param ys 始点 y
     * @param xq 終点 x
     * @param yq 終点 y
     * @param tension
     * @param h0
     * @param minNumberOfNodes 曲線の最低点数
     * @return
     **********************************************/
    public static Polyline3d createCatenary(double xs, double ys, double xq, double yq,
                                            double tension, double h0, int minNumberOfNodes){
        // Only the horizontal span between the two ends is passed to the 2D catenary builder,
        // together with tension, h0 and the minimum node count.
        double dx = xq - xs;
        double dy = yq - ys;
        double spanD = Math.sqrt( dx * dx + dy * dy );
        Polyline2d polyline2d = Polyline2dUtil.createCatenary(tension,   spanD, h0, minNumberOfNodes);
        int n1 = polyline2d.size();
        double[] x2 = polyline2d.getX();
        double[] y2 = polyline2d.getY();
        Polyline3d polyline3d = new Polyline3d(n1);
        for(int ii=0; ii<n1; ii++){
            // The 2D curve's y becomes z, so the sag lies in the vertical x-z plane with y=0
            // before it is placed.
            polyline3d.add( x2[ii], 0.0, y2[ii] );
        }
        // The curve is rotated about z to the start-to-end direction and then translated by the
        // midpoint of the two ends in x and y only, so its elevations are unchanged.
        polyline3d.rotateRadianZ( Geom2d.getAngle( xq-xs, yq-ys) );
        polyline3d.translate( (xs +xq)/2.0, (ys +yq)/2.0);

        return( polyline3d );
    }
    /*******************************************************
     * 標高を与える
     * @param polyline3d
     * @param z0
     ******************************************************/
    public static void setZ(Polyline3d[] polyline3d, double z0){
        // Each element is flattened to the single elevation z0 in place; a null array is ignored.
        if(polyline3d == null) return;
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].setZ( z0 );
        }
    }
    /**
     * 参照折れ線上の標高を与える
     * @param polyline3d
     * @param n0
     * @param x0
     * @param y0
     * @param z0
     */
    public static void setZ(Polyline3d polyline3d,
                    int n0, double[] x0, double[] y0, double[] z0){
        // Each vertex takes the elevation found at its xy on the reference line (n0, x0, y0, z0),
        // read from Geom3d.elevation right after the call. Where the lookup fails, the old z stays
        // and the failure is logged.
        int n1 = polyline3d.size();
        double[] x1 = polyline3d.getX();
        double[] y1 = polyline3d.getY();

        for(int ii=0; ii<n1; ii++){
            if(Geom3d.getElevationOnPolyline(x1[ii], y1[ii], n0, x0, y0, z0, true)){
                polyline3d.setZ(ii, Geom3d.elevation);
            }else{
                ErrorLog.println("Polyline3dUtil::setZ fail ii="+ii);
                continue;
            }
        }
    }
    /*****************************************************************************
     * 参照折れ線上のパラメータで polyline3d0 の順が一致するかを調べる
     * @param polyline3d0
     * @param n1
     * @param x1
     * @param y1
     * @return 判定できない場合 true
     ****************************************************************************/
    public static boolean isSameOrder(Polyline3d polyline3d0,
                int n1, double[] x1, double[] y1){
        // Tests whether the polyline runs the same way as the reference by comparing where
        // consecutive vertices project on it. i0 always trails ii by one, so each step compares
        // vertex ii-1 with vertex ii.
        int n0 = polyline3d0.size();
        double[] x0 = polyline3d0.getX();
        double[] y0 = polyline3d0.getY();

        int i0 = 0;
        for(int ii=1; ii < n0; ii++){
            if( Geom2d.getParameterOnPolyline( x0[i0], y0[i0], n1, x1, y1, true )){
                double lengthS1 = Geom2d.parameterS;
                if( Geom2d.getParameterOnPolyline( x0[ii], y0[ii], n1, x1, y1, true )){
                    double lengthS2 = Geom2d.parameterS;
                    // The first pair that projects at two different parameters decides: increasing
                    // means the same order (true), decreasing means the opposite (false). Example:
                    // parameters 3 then 5 give true.
                    if( lengthS1 < lengthS2 ){
                        return( true );
                    }else if( lengthS1 > lengthS2 ){
                        return( false );
                    }
                }
            }
            i0++;
        }
        // When no pair could be projected, or every pair had equal parameters, the order cannot be
        // judged; this is logged and true is returned.
        ErrorLog.println("Polyline3dUtil::isSameOrder cannot judge coordN="+n0
                + " referN="+n1 );
        return( true );
    }
    /*******************************************************************
    * 自己交差のあるポリラインを領域分割する
    * @param polyline3d0
    * @param checkInfo
    * @return polylineの配列    Recursive
    ******************************************************************/
    public static Polyline3d[] divideAtSelfIntersection0(Polyline3d polyline3d0, CheckInfo checkInfo){
        // Splits once with divideAtSelfIntersection1 and repeats on each piece until a piece comes
        // back alone. A piece returned alone is kept as it is, even if its area is zero.
        Polyline3d[] polyline3d1 = divideAtSelfIntersection1(polyline3d0, checkInfo);
        if(polyline3d1.length == 1){
            return( polyline3d1 );
        }
        ArrayList arrayList = new ArrayList(10);
        for(int ii=0; ii<polyline3d1.length; ii++){
            Polyline3d[] polyline3d2 = divideAtSelfIntersection0(polyline3d1[ii], checkInfo);
            for(int jj=0; jj < polyline3d2.length; jj++){
                // Pieces with an area of exactly zero are dropped after the recursion. If none
                // remain, systemArraycopy gives null.
                double area2D = polyline3d2[jj].getArea2D();
                if(area2D != 0.0){ arrayList.add( polyline3d2[jj] ); }
            }
        }
        return systemArraycopy(arrayList);
    }
    /*******************************************************************
     * 自己交差のあるポリラインを領域分割する
     * @param polyline3d0
     * @param checkInfo
     * @return
     ******************************************************************/
    public static Polyline3d[] divideAtSelfIntersection1(Polyline3d polyline3d0, CheckInfo checkInfo){
        int n0 = 0;
        // Only a strictly closed ring is split; an open line is logged and returned alone,
        // unchanged.
        if(polyline3d0.isClosedStrict() == false){
            Chk.wrt("Polyline3dUtil::divideAtSelfIntersection1 polyline3d0.size = "+polyline3d0.size() );
            Point3d init = polyline3d0.getFirstPoint();
            Point3d term = polyline3d0.getLastPoint();
            Chk.wrt("Polyline3dUtil::divideAtSelfIntersection1 init "+init.toString() );
            Chk.wrt("Polyline3dUtil::divideAtSelfIntersection1 term "+term.toString() );
            ErrorLog.println("Polyline3dUtil::divideAtSelfIntersection1 not closed" );
            Polyline3d[] polyline3d1 = new Polyline3d[1];
            polyline3d1[0] = polyline3d0;
            return( polyline3d1 );
        }
        // Without any crossing in xy, the input is returned alone; nothing is cloned.
        if( !Geom2d.isIntersected( polyline3d0.size(), polyline3d0.getX(), polyline3d0.getY() ) ){
            Polyline3d[] polyline3d1 = new Polyline3d[1];
            polyline3d1[0] = polyline3d0;
            return( polyline3d1 );
        }
        // The crossing points are added to a clone, so the caller's polyline is untouched. Once
        // added, each crossing appears as two separate vertices with the same xy.
        Polyline3d polyline3d1 = (Polyline3d)polyline3d0.clone();

        /***** 自己交差点を挿入 ****/
        insertSelfIntersctionPoint( polyline3d1 );

        n0 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        /*** 自己交差の一対を取得 *****/
        int ii0 = -1;
        // The search finds the first pair ii < jj with jj at least ii+2 and equal xy. The last
        // index is left out because in a closed ring it repeats the first point.
        int jj0 = -1;
        for(int ii=0; ii < n0-1; ii++) {
            for(int jj=ii+2; jj<n0-1; jj++) {
                if( Geom2d.isSame( x1[ii], y1[ii], x1[jj], y1[jj] ) ){
                    ii0 = ii;
                    jj0 = jj;
                    break;
                }
            }
            if(ii0 >= 0) break;
        }
        // If no repeated point turns up even after insertion, the clone is recorded in checkInfo
        // when one is given, and the original input is returned alone.
        if(ii0 == -1){
            if(checkInfo != null){
            Polyline3d polyline3dAdd = (Polyline3d)polyline3d1.clone();
            checkInfo.addInfo(0, "Polyline3dUtil::divideAtSelfIntersection1", polyline3dAdd,
                              polyline3dAdd.getFirstPoint(), polyline3dAdd);
            }
            Polyline3d[] polyline3d2 = new Polyline3d[1];
            polyline3d2[0] = polyline3d0;
            return( polyline3d2 );
        }

        /********* 分割   **********/
        Polyline3d[] outPolyline = new Polyline3d[2];

        // Both buffers can hold every point. The outer piece skips the loop between the pair and
        // the inner piece is exactly that loop.
        outPolyline[0] = new Polyline3d( n0 );
        outPolyline[1] = new Polyline3d( n0 );

        /*** 自己交差の一対間以外の点列  ***/
        for(int ii=0; ii<=ii0; ii++){
            outPolyline[0].add( x1[ii], y1[ii], z1[ii]);
        }
        // Example: 8 points with 2 and 5 at the same xy give the outer piece [0,1,2,6,7] and the
        // inner piece [2,3,4,5], whose ends share their xy.
        for(int ii=jj0+1; ii<n0; ii++){
            outPolyline[0].add( x1[ii], y1[ii], z1[ii]);
        }
        /*** 自己交差の一対間の点列  ***/
        for(int ii=ii0; ii<=jj0; ii++){
            outPolyline[1].add( x1[ii], y1[ii], z1[ii]);
        }
        /**** 標高合わせ display用 ****/
        double z00 = outPolyline[0].getFirstZ();
        // The repeated points agree only in xy, so each piece's last z is set to its first z to
        // close it in 3D as well.
        double z01 = outPolyline[1].getFirstZ();
        outPolyline[0].setZ( outPolyline[0].size() -1, z00 );
        outPolyline[1].setZ( outPolyline[1].size() -1, z01 );
        double area2D_0 = outPolyline[0].getArea2D();
        double area2D_1 = outPolyline[1].getArea2D();
        // A piece with an area of exactly zero is dropped. If both are zero, this is logged and
        // null is returned.
        if(area2D_0 != 0.0 && area2D_1 != 0.0) return( outPolyline );
        else if(area2D_0 != 0.0)  {
            Polyline3d[] polyline3d2 = new Polyline3d[1];
            polyline3d2[0] = outPolyline[0];
            return( polyline3d2 );
        }else if(area2D_1 != 0.0)  {
            Polyline3d[] polyline3d2 = new Polyline3d[1];
            polyline3d2[0] = outPolyline[1];
            return( polyline3d2 );
        }else{
            ErrorLog.println("Polyline3dUtil::divideAtSelfIntersection1 both area is zero");
            return( null );
        }
    }
    /*******************************************************************************
    * 自己交差の部分に交点を挿入する
    * @param polyline3d1
    * @return 挿入した点数
    ******************************************************************************/
    public static int insertSelfIntersctionPoint(Polyline3d polyline3d1){
        // Looks for crossings between segment ii and each later segment jj from ii+2 on. Adjacent
        // segments, which always share an end point, are never tested.
        int n0 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        /*** 自己交差の一対を取得 *****/
        for(int ii=0; ii < n0-1; ii++) {
            // Segment ii runs from vertex ii00 to ii11 and segment jj from jj00 to jj11. The
            // crossing's position along each comes from Geom2d.parameterS and parameterT.
            int ii00 = ii;
            int ii11 = ii + 1;
            for(int jj=ii+2; jj<n0-1; jj++) {
                int jj00 = jj;
                int jj11 = jj + 1;
                if( Geom2d.getIntersection( x1[ii00], y1[ii00],
                                            x1[ii11], y1[ii11],
                                            x1[jj00], y1[jj00],
                                            x1[jj11], y1[jj11] ) ){
                    double xq = Geom2d.intersectionX;
                    double yq = Geom2d.intersectionY;
                    double s0 = Geom2d.parameterS;
                    double t0 = Geom2d.parameterT;
                    /*** 端点は除く ****/
                    if( ( s0 == 0.0 || s0 == 1.0) && (t0 == 0.0 || t0==1.0)){
                        // A touch at end points of both segments already has a vertex on each
                        // side, so nothing is inserted.
                        continue;
                    }

                    // The crossing's z is the z of an end point when it lands there; otherwise it
                    // is the average of the two interpolated elevations. -999.0 is only a starting
                    // value that every branch replaces.
                    double zq = -999.0;
                    if( s0 == 0.0) zq = z1[ii00];
                    else if(s0 == 1.0) zq = z1[ii11];
                    else if(t0 == 0.0) zq = z1[jj00];
                    else if(t0 == 1.0) zq = z1[jj11];
                    else{
                        /*** 標高は両方の線分上の標高の平均 ****/
                        double z0 = Geom3d.calcElevation( z1[ii00], z1[ii11], s0);
                        double z01 = Geom3d.calcElevation( z1[jj00], z1[jj11], t0);
                        zq = Geom3d.calcAverage(z0, z01);
                    }
                    int countIn = 0;
                    // The point goes into the later segment first. Inserting at jj11, which is
                    // greater than ii11, does not shift ii11, so the second insert still lands in
                    // segment ii.
                    if( 0.0 < t0 && t0 < 1.0){
                        if( polyline3d1.add( jj11, xq, yq, zq)){
                            countIn++;
                        }
                    }
                    if( 0.0 < s0 && s0 < 1.0){
                        if( polyline3d1.add( ii11, xq, yq, zq)){
                            countIn++;
                        }
                    }
                    // After any insertion the cached arrays and n0 are stale, so the scan restarts
                    // through recursion. The result is the total count of inserted points, and the
                    // recursion goes one level deeper per insertion.
                    if(countIn > 0){
                        int counter = countIn  + insertSelfIntersctionPoint( polyline3d1 );
                        return( counter );
                    }
                }
            }
        }
        return( 0 );
    }
    /****************************************************
    * ArrayList から Polyline3d の配列を作成
    * @param arrayList
    * @return
    ***************************************************/
    public static Polyline3d[] systemArraycopy(ArrayList arrayList ){
        // Both null and an empty list give null, so callers cannot tell them apart. Every element
        // must be a Polyline3d, or arraycopy throws.
        if(arrayList == null){ return( null ); }
        if( arrayList.isEmpty() ){ return( null); }
        Object[] tmp = arrayList.toArray();
        Polyline3d[] polyline3d1 = new Polyline3d[ tmp.length ];
        System.arraycopy( tmp, 0, polyline3d1, 0, tmp.length);
        return( polyline3d1);
    }

    /**
     * Wraps one polyline, which may be null, in a one-element array without copying it.
     */
    public static Polyline3d[] singleToArray(Polyline3d polyline3d){
        Polyline3d[] polyline3dGroup = new Polyline3d[1];
        polyline3dGroup[0] = polyline3d;
        return( polyline3dGroup );
    }
    /****************************************************
    * オフセット線を作る
    * @param n0
    * @param x0
    * @param y0
    * @param z0
    * @param left
    * @param offset1
    * @param offset2
    * @return
    ****************************************************/
    public static Polyline3d createOffsetPolyline(int n0, double[] x0, double[] y0, double[] z0,
                                         boolean left, double offset1, double offset2){
        // The output buffers are twice the input count to leave room for the points
        // Geom3d.getParallelPolyline adds. A result of zero points is logged and gives null.
        if(n0 < 2){
            ErrorLog.println("Polyline3dUtil::createOffsetPolyline n0="+n0);
            return(null);
        }
        double[] x1 = new double[ n0 * 2 ];
        double[] y1 = new double[ n0 * 2 ];
        double[] z1 = new double[ n0 * 2 ];
        /***** 折れ線の配置順に配置する ******/
        int n1 = Geom3d.getParallelPolyline(n0, x0, y0, z0, left, offset1, offset2,
                                          /* output */  x1, y1, z1);
        if(n1 == 0){
            ErrorLog.println("Polyline3dUtil::createOffsetPolyline n1="+n1);
            return(null);
        }
        return( new Polyline3d(n1, x1, y1, z1));
    }
    /********************************************************
     * 面積 2次元 の合計
     * @param polylines
     * @return
     *******************************************************/
    public static double getArea2D(Polyline3d[] polylines){
        // Adds up each element's getArea2D value as it is returned; a null array gives 0.0.
        if(polylines == null) return( 0.0 );
        double area = 0.0;
        for(int ii=0; ii<polylines.length; ii++){
            double tmp = polylines[ii].getArea2D();
            area += tmp;
        }
        return( area );
    }
    public static void reverse(ArrayList arrayList ){
        // Each element is cast to Polyline3d and reversed in place; the order of the list itself
        // stays the same.
        if( arrayList == null || arrayList.isEmpty() )return;
        int n0 = arrayList.size();
        for(int ii=0; ii<n0; ii++){
            ((Polyline3d)arrayList.get(ii)).reverse();
        }
    }
    public static Polyline2d[] createPolyline2d(Polyline3d[] polylines){
        // Converts each element with its own createPolyline2d; null or empty input gives null.
        if(polylines == null || polylines.length == 0) return( null );
        Polyline2d[] polyline2d = new Polyline2d[polylines.length];
        for(int ii=0; ii<polylines.length; ii++){
            polyline2d[ii] = polylines[ii].createPolyline2d();
        }
        return( polyline2d );
    }
    /**
     * Builds a profile: x is the running horizontal 2D distance along the line and y is the
     * elevation. Example: (0,0,5), (3,4,7), (3,4,9) give (0,5), (5,7), (5,9).
     */
    public static Polyline2d createPolyline2dSection(Polyline3d polylines){
        if(polylines == null) return( null );
        int n0 = polylines.size();
        if(n0 <= 0) return( null );
        double[] x0 = polylines.getX();
        double[] y0 = polylines.getY();
        double[] z0 = polylines.getZ();

        Polyline2d polyline2d = new Polyline2d(n0);
        double length = 0.0;
        polyline2d.add( length,  z0[0] );
        int ii0 = 0;
        for(int ii=1; ii<n0; ii++){
            double dx = x0[ii] - x0[ii0];
            double dy = y0[ii] - y0[ii0];
            length += Math.sqrt( dx * dx + dy * dy );
            polyline2d.add( length, z0[ii] );
            // ii0 always trails ii by one, so each step adds the length of one segment.
            ii0++;
        }
        return( polyline2d );
    }
    public static Polyline3d[] createPolyline3d(Polyline2d[] polyline2d, double y0){
        // Each 2D line is turned back into 3D with the same y0; null or empty input gives null.
        if(polyline2d == null || polyline2d.length == 0) return( null );
        Polyline3d[] polyline3d = new Polyline3d[polyline2d.length];
        for(int ii=0; ii<polyline2d.length; ii++){
            polyline3d[ii] = polyline2d[ii].createPolyline3d( y0 );
        }
        return( polyline3d );
    }
    public static double getLength2D(Polyline3d[] polylines){
        // Adds up each element's 2D length; null or empty input gives 0.0.
        if( polylines == null || polylines .length == 0){ return( 0.0 ); }
        double length = 0.0;
        for(int ii=0; ii<polylines.length; ii++){
            double tmp = polylines[ii].getLength2D();
            length += tmp;
        }
        return( length );
    }
    /***************************************************************
    * 隣り合う折れ線の組から三角点を作成
    * @param polylineGroup 折れ線の配列
    * @param checkDirection 後の折れ線の方向が逆の場合に修正
    * @param xyOnly
    * @return
    **************************************************************/
    public static TriPoint[]  createTriPointFromTwoPolyline(Polyline3d[] polylineGroup,
                                boolean checkDirection, boolean xyOnly){
        if(polylineGroup == null){
            ErrorLog.println("Polyline3dUtil::createTriPointFromTwoPolyline polyline3d is null");
            return( null );
        }
        if(polylineGroup.length < 2){
            ErrorLog.println("Polyline3dUtil::createTriPointFromTwoPolyline polyline3d is null");
            return( null );
        }
        // Triangulates the strip between each neighbouring pair (0,1), (1,2) and so on; ii0 trails
        // ii by one. The capacity is only a size hint.
        ArrayList arrayList = new ArrayList(1000*1000);
        for(int ii=1,ii0=0; ii<polylineGroup.length; ii++){
            TriPoint[] triPoint = createTriPointFromTwoPolyline(
                polylineGroup[ii0], polylineGroup[ii],  checkDirection, xyOnly);

            if(triPoint != null ){
                for(int jj=0; jj<triPoint.length; jj++){
                    arrayList.add( triPoint[jj] );
                }
            }
            ii0++;
        }
        // The triangles of all strips are gathered into one array; a pair that yields null adds
        // nothing.
        return( TriPointUtil.systemArraycopy(arrayList)  );
    }
    /*****************************************************************
    * 2本の折れ線から三角点を作成 横方向で作成
    * @param polyline0 折れ線
    * @param polyline1 折れ線
    * @param checkDirection polyline1 の方向が逆の場合に修正
    * @param xyOnly
    * @return
    ****************************************************************/
     public static TriPoint[] createTriPointFromTwoPolyline(Polyline3d polyline0,
                                   Polyline3d polyline1,
                                   boolean checkDirection,
                                   boolean xyOnly
                                   ){
         // Clones are cleaned of duplicate points so that the inputs are never changed.
         Polyline3d polyline2 = (Polyline3d)polyline0.clone();
         Polyline3d polyline3 = (Polyline3d)polyline1.clone();

         polyline2.removeSamePoint();
         polyline3.removeSamePoint();
         int n0 = polyline2.size();
         double[] x0 = polyline2.getX();
         double[] y0 = polyline2.getY();
         double[] z0 = polyline2.getZ();
         int n1 = polyline3.size();
         double[] x1 = polyline3.getX();
         double[] y1 = polyline3.getY();
         double[] z1 = polyline3.getZ();
         /*** 方向チェックして必要なら反転
              x0, y0  と x1, y1 のペア点の距離が近い場合 *****/
         if(checkDirection){
             // If the end of polyline1 is nearer the start of polyline0 than its own start is, a
             // reversed copy is used. That way both lines advance in the same direction.
             double dx = x1[0] - x0[0];
             double dy = y1[0] - y0[0];
             double length2D0 = dx * dx + dy * dy;
             dx = x1[n1-1] - x0[0];
             dy = y1[n1-1] - y0[0];
             double length2D1 = dx * dx + dy * dy;
             if(length2D1 < length2D0){
                 Polyline3d polyline = (Polyline3d)polyline3.clone();
                 polyline.reverse();
                 x1 = polyline.getX();
                 y1 = polyline.getY();
                 z1 = polyline.getZ();
             }
         }
         /******* 三角形のネットワークを作る  ****/
         ArrayList arrayList = new ArrayList( );
         int ii = 0;
         int jj = 0;
         // Each step adds exactly one triangle and moves one index forward, so the result has
         // (n0-1)+(n1-1) triangles. Example: 3 and 2 points give 3 triangles.
         for(;;){
             int ii1 = ii + 1;
             int jj1 = jj + 1;
             if((ii1 >= n0) && (jj1 >= n1) ) break;
             /*** 基本的に一方向に進む ****/
             boolean flag = true;
             // When one line is used up, the other must advance; otherwise the shorter new
             // diagonal decides which side moves.
             if(ii1 >= n0) flag = false;
             else if(jj1 >= n1) flag = true;
             else{
                 double dx = x1[jj1] - x0[ii];
                 double dy = y1[jj1] - y0[ii];
                 double dz = z1[jj1] - z0[ii];
                 double length0 = 0.0;
                 if(xyOnly){
                     length0 = dx * dx + dy * dy;
                 }else{
                     length0 = dx * dx + dy * dy + dz * dz;
                 }

                 dx = x0[ii1] - x1[jj];
                 dy = y0[ii1] - y1[jj];
                 dz = z0[ii1] - z1[jj];
                 double length1 = 0.0;
                 if(xyOnly){
                     length1 = dx * dx + dy * dy;
                 }else{
                     length1 = dx * dx + dy * dy + dz * dz;
                 }
                 // length0 is the diagonal from ii to jj+1 and length1 the one from ii+1 to jj. If
                 // length0 is not longer, polyline1 advances, so ties favour advancing polyline1.
                 if(length0 <= length1) flag = false;
             }
             if(flag){
                 Point3d point0 = new Point3d( x0[ii], y0[ii], z0[ii] );
                 Point3d point1 = new Point3d( x1[jj], y1[jj], z1[jj] );
                 Point3d point2 = new Point3d( x0[ii1], y0[ii1], z0[ii1] );
                 TriPoint triPoint = new TriPoint(point0, point1, point2);
                 arrayList.add( triPoint );
                 ii++;
             }else{
                 Point3d point0 = new Point3d( x0[ii], y0[ii], z0[ii] );
                 Point3d point1 = new Point3d( x1[jj], y1[jj], z1[jj] );
                 Point3d point2 = new Point3d( x1[jj1], y1[jj1], z1[jj1] );
                 arrayList.add( new TriPoint(point0, point1, point2) );
                 jj++;
             }
         }
         if(arrayList.isEmpty()){
             ErrorLog.println("Polyline3dUtil::createTriPointFromTwoPolyline areayList is empty");
             return( null );
         }
         TriPoint[] result = TriPointUtil.systemArraycopy(arrayList);
         for(ii=0; ii<result.length; ii++){
             // Triangles whose getArea2D is negative are reversed, so every returned triangle has
             // the same orientation in xy.
             if( result[ii].getArea2D() < 0 ){
                 result[ii].reverse();
             }
         }
         return( result );
     }
    /*********************************************
    * xy 方向の拡大縮小
    * @param polyline3d
    * @param scale
    ********************************************/
    public static void scaleXY(Polyline3d[] polyline3d, double scale){
        // Scales each element in place; a null array is logged and ignored.
        if(polyline3d == null){
            ErrorLog.println("Polyline3dUtil::scaleXY null polyline3d");
            return;
        }
        for(int ii=0; ii<polyline3d.length; ii++){
            polyline3d[ii].scaleXY(scale);
        }
    }
    /***********************************************
    * 端点を toleranceMove 以内の端点に合わせてから連結
    * @param polylineGroup
    * @param toleranceMove
    * @return
    ***********************************************/
    public static Polyline3d[] getConnectPolyline3d(Polyline3d[] polylineGroup, double toleranceMove){
        // Snaps end points that lie within toleranceMove of one another in 2D, then joins the
        // lines through getConnectPolyline3d.
        if(polylineGroup == null || polylineGroup.length == 0){
            ErrorLog.println("Polyline3dUtil::getConnectPolyline3d polyline3d0 is null");
            return( null );
        }
        if(polylineGroup.length == 1){
            Point3d point0 = polylineGroup[0].getFirstPoint();
            Point3d point1 = polylineGroup[0].getLastPoint();
            double dx = point1.x - point0.x;
            double dy = point1.y - point0.y;
            double space2d = dx * dx + dy *dy;
            // One line is returned as it is when it is already closed in xy or its ends are
            // farther apart than the tolerance. Otherwise a clone gets its last point moved onto
            // its first, which closes it.
            if(space2d == 0.0){ return( polylineGroup ); }
            if(space2d > (toleranceMove * toleranceMove)){
                return( polylineGroup ); }
            else{
                Chk.wrt("Polyline3dUtil::getConnectPolyline3d space distance = "+Math.sqrt(space2d));
                Polyline3d polyline3d = (Polyline3d)polylineGroup[0].clone();
                polyline3d.setXYZ( polyline3d.size()-1, point0.x, point0.y, point0.z );

                Polyline3d[] result = new Polyline3d[1];
                result[0] = polyline3d;
                return result;
            }
        }
        // Clones are edited so the caller's lines keep their coordinates; the end points are
        // gathered two per line, start before end.
        Polyline3d[] polyline3d = new Polyline3d[ polylineGroup.length ];
        for(int ii=0; ii<polylineGroup.length; ii++){
            polyline3d[ii] = (Polyline3d)polylineGroup[ii].clone();
        }
        Point3d[] point3dq = new Point3d[ polyline3d.length * 2 ];
        int ii = 0;
        for(int jj=0; jj<polyline3d.length; jj++){
            point3dq[ii] = polyline3d[jj].getFirstPoint();
            ii++;
            point3dq[ii] = polyline3d[jj].getLastPoint();
            ii++;
        }
        Point3d[] point3dt = new Point3d[2];
        for(int jj=0; jj<polyline3d.length; jj++){
            point3dt[0] = polyline3d[jj].getFirstPoint();
            point3dt[1] = polyline3d[jj].getLastPoint();
            double dx = 0.0;
            double dy = 0.0;
            for(int kk=0; kk<2; kk++){
                for(int ii0=point3dq.length-1; ii0>=0; ii0--){
                    dx = point3dt[kk].x - point3dq[ii0].x;
                    dy = point3dt[kk].y - point3dq[ii0].y;
                    if((dx*dx + dy*dy) <= (toleranceMove * toleranceMove) ){
                        if(kk == 0){
                            polyline3d[jj].setXYZ(0, point3dq[ii0].x,
                                                  point3dq[ii0].y, point3dq[ii0].z);
                        }else{
                            int n0 = polyline3d[jj].size();
                            polyline3d[jj].setXYZ(n0-1, point3dq[ii0].x,
                                                  point3dq[ii0].y, point3dq[ii0].z);
                        }
                    }
                }
            }
        }
        // With matching ends now identical, the network join can link them.
        return( getConnectPolyline3d(polyline3d) );
    }

    /*******************************************************
     * 2次元で頂点接続連結部分を連結
     * @param polylineGroup
     * @return null if empty
     *******************************************************/
    public static Polyline3d[] getConnectPolyline3d(Polyline3d[] polylineGroup){
        // A single line is returned as it is. Otherwise NetWorkUtil builds a network from all
        // lines and each path it finds becomes one polyline.
        if(polylineGroup == null || polylineGroup.length == 0){
            ErrorLog.println("Polyline3dUtil::getConnectPolyline3d polyline3d0 is null");
            return( null );
        }
        if(polylineGroup.length == 1){  return( polylineGroup ); }

        NetWork netWork = NetWorkUtil.createNetWork( polylineGroup );
        NetPath[] netPath = netWork.getNetPath();
        if(netPath == null){
            ErrorLog.println("Polyline3dUtil::getPolylineConnected netPath is null");
            return( null );
        }
        Polyline3d[] polyline1 = new Polyline3d[netPath.length];
        for(int ii=0; ii<netPath.length; ii++){
            polyline1[ii] = netPath[ii].createPolyline3d();
        }
        // The counts are traced only when more than one line remains after joining.
        if( polyline1.length > 1){
            Chk.wrt("Polyline3dUtil::getConnectPolyline3d　polyline3d0.length="
                +Fmt.insertComma( polylineGroup.length));
            Chk.wrt("Polyline3dUtil::getConnectPolyline3d　polyline3d1.length="
                +Fmt.insertComma( polyline1.length));
        }
        return( polyline1 );
    }
    /*******************************************************************
     * 垂直方向に超えて頂点接続連結部分を連結
     * @param polyline3d0
     * @param xyOnly
     * @return null if empty
     ******************************************************************/
    public static Polyline3d[] getConnectPolyline3dVertical(Polyline3d[] polyline3d0, boolean xyOnly){
        if(polyline3d0 == null || polyline3d0.length == 0){
            ErrorLog.println("Polyline3dUtil::getConnectPolyline3dVertical polyline3d0 is null");
            return( null );
        }
        if(polyline3d0.length == 1){  return( polyline3d0 ); }

        /*** 外枠を作成 *****/
        Rect2d rect2d = new Rect2d();
        // Unlike getConnectPolyline3d, the network here is sized from the 2D bounding box and the
        // total vertex count, and links are added with addLink3D, passing xyOnly and each line as
        // user data.
        rect2d.expand( polyline3d0 );
        int n0 = Polyline3dUtil.getVertexCount( polyline3d0);
        NetWork netWork = new NetWork( rect2d, n0 );
        for(int ii=0; ii<polyline3d0.length; ii++){
            netWork.addLink3D( polyline3d0[ii].size(), polyline3d0[ii].getX(),
                               polyline3d0[ii].getY(), polyline3d0[ii].getZ(),
                               /* userData */ polyline3d0[ii], xyOnly);
        }

        NetPath[] netPath = netWork.getNetPath();
        if(netPath == null){
            ErrorLog.println("Polyline3dUtil::getConnectPolyline3dVertical netPath is null");
            return( null );
        }
        Polyline3d[] polyline1 = new Polyline3d[netPath.length];
        for(int ii=0; ii<netPath.length; ii++){
            polyline1[ii] = netPath[ii].createPolyline3d();
        }
        return( polyline1);
    }
    /********************************************************************
     * 2本の折れ線の点列をそのまま連結
     * @param vertex0
     * @param vertex1
     * @return
     *******************************************************************/
    public static Polyline3d getConnectFroCheck(Polyline3d vertex0, Polyline3d vertex1){
        // Joins two lines point for point, first vertex0 and then vertex1, without dropping a
        // shared joining point. Neither input is changed.
        int n0 = vertex0.size();
        double[] x0 = vertex0.getX();
        double[] y0 = vertex0.getY();
        double[] z0 = vertex0.getZ();

        int n1 = vertex1.size();
        double[] x1 = vertex1.getX();
        double[] y1 = vertex1.getY();
        double[] z1 = vertex1.getZ();
        Polyline3d polyline3d = new Polyline3d( n0 + n1 );
        for(int ii=0; ii<n0; ii++){
            polyline3d.add( x0[ii], y0[ii], z0[ii]);
        }
        for(int ii=0; ii<n1; ii++){
            polyline3d.add( x1[ii], y1[ii], z1[ii]);
        }
        return( polyline3d );
    }
    /*******************************************************
     * 面積が toleranceArea 未満の差で前のものと同じ多角形を除去
     *
     * @param polyline3ds
     * @param toleranceArea
     * @return 空の場合 null
     ******************************************************/
    public static Polyline3d[] deleteSameAreaPolygon(Polyline3d[] polyline3ds, double toleranceArea){
        // Keeps a polygon only if its area differs by at least toleranceArea from every earlier
        // one. Those earlier ones include polygons already dropped, so near-equal areas can chain.
        if(polyline3ds == null || polyline3ds.length == 0) return( null );
        if(polyline3ds.length == 1) return( polyline3ds);

        /*** 面積計算 **/
        double[] area2d = new double[polyline3ds.length];
        for(int ii=0; ii<polyline3ds.length; ii++){
            area2d[ii] = polyline3ds[ii].getArea2D();
        }
        /*** 残すものは flag=true **/
        boolean[] flag = new boolean[polyline3ds.length];
        for(int ii=0; ii<polyline3ds.length; ii++){
            flag[ii] = true;
        }
        /*** 比較 ****/
        int n1 = 0;
        for(int ii=1; ii<polyline3ds.length; ii++){
            for(int jj=0; jj<ii; jj++){
                // Example: areas {10, 10.008, 10.016} with tolerance 0.01. The second is dropped
                // against 10, and the third against 10.008, even though it is 0.016 away from 10.
                if( Math.abs(area2d[ii] - area2d[jj]) < toleranceArea){
                    flag[ii] = false;
                    n1++;
                    break;
                }
            }
        }
        // If nothing was dropped, the input array itself is returned.
        if(n1 == 0) return( polyline3ds);

        Polyline3d[] polyline3d0 = new Polyline3d[ polyline3ds.length - n1 ];
        for(int ii=0, ii1=0; ii<polyline3ds.length; ii++){
            if(flag[ii]){
                polyline3d0[ii1] = polyline3ds[ii];
                                ii1++;
            }
        }

        Chk.wrt("Polyline3dUtil::deleteSameAreaPolygon polyline3d0.length = "
        +polyline3ds.length);
        Chk.wrt("Polyline3dUtil::deleteSameAreaPolygon polyline3d1.length = "
        +polyline3d0.length);
        return( polyline3d0 );
    }
    /******************************************************************
     * 面積のデバッグ出力
     * @param polyline3d
     *******************************************************************/
    public static void checkArea3d(Polyline3d[] polyline3d){
        // Debug only: traces each element's point count and 2D area.
        if(polyline3d == null) return;
        Chk.wrt("Polyline3dUtil::checkArea3d polyline3d.length="+polyline3d.length);
        for(int ii=0; ii< polyline3d.length; ii++){
            Chk.wrt("Polyline3dUtil::checkArea3d ii="+ii
            +" coordN="+polyline3d[ii].size()+" area2D="+polyline3d[ii].getArea2D());
        }
    }
    /******************************************************************************
    * vertex1 の頂点を vertex0 の末尾に追加
    * @param vertex0 追加先
    * @param vertex1 追加元
    *****************************************************************************/
    public static void appendVertex(Polyline3d vertex0, Polyline3d vertex1){
        // vertex0 is changed in place; every point of vertex1 is appended in order, and a shared
        // joining point is kept twice.
        int n1 = vertex1.size();
        if(n1 <= 0) return;
        double[] x1 = vertex1.getX();
        double[] y1 = vertex1.getY();
        double[] z1 = vertex1.getZ();

        for(int ii=0; ii<n1; ii++){
            vertex0.add( x1[ii], y1[ii], z1[ii]);
        }
    }
    /*****************************************************************
     * 各折れ線の getIntersectionNear の結果のうち w が最小のものを返す
     * @param polylineGroup
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @return 見つからない場合 null
     *****************************************************************/
    public static Point4d getIntersectionNear(Polyline3d[] polylineGroup,
                                              double x0, double y0, double x1, double y1){
        if( polylineGroup == null || polylineGroup.length == 0 ){
            return( null); }
        // Keeps the Point4d with the smallest w from each line's getIntersectionNear. The strict
        // comparison favours the earlier line on ties, and the result is null if no line returns
        // one.
        Point4d result = null;
        for(int ii=0; ii<polylineGroup.length; ii++){
            Point4d tmp = polylineGroup[ii].getIntersectionNear(x0, y0, x1, y1);
            if(tmp != null){
                if(result == null){ result = tmp; }
                else{
                    if( tmp.w < result.w){ result = tmp; }
                }
            }
        }
        return( result);
    }
    /*******************************************
    * 線分検索用の外枠を作成
    * @param polylineGroup
    * @return
    ********************************************/
    public static CheckSegmentTile createCheckSegmentTile(Polyline3d[] polylineGroup){
        // The tile is sized from the lines' 2D bounding box and total vertex count, and each line
        // is added with itself as its user data.
        if(polylineGroup == null || polylineGroup.length == 0){
            ErrorLog.println("Polyline3dUtil::createCheckSegmentTile polyline3d is null");
            return( null );
        }
        /*** 外枠を作成 *****/
        Rect2d rect2d = new Rect2d();
        rect2d.expand( polylineGroup );
        int n0 = Polyline3dUtil.getVertexCount( polylineGroup );
        CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, n0);
        for(int ii=0; ii<polylineGroup.length; ii++){
            checkSegmentTile.addPolyline( polylineGroup[ii], /* userData */ polylineGroup[ii]);
        }
        return( checkSegmentTile);
    }
    /******************************************************************
     * ポリラインからオフセットポリラインを作成
     * @param n0
     * @param x0
     * @param y0
     * @param z0
     * @param leftSide true:intputのポリラインの左側に格納
     * @param offset  オフセット距離  >0 で有効
     * @return　null if error
     *****************************************************************/
    public static Polyline3d createOffsetPolyline(int n0, double[] x0, double[] y0, double[] z0,
                                                  boolean leftSide, double offset ){
        // Fewer than two points, or an offset of zero or less, gives null through the trace log.
        if(n0 <= 1){
            Chk.wrt("Polyline3dUtil::createOffsetPolyline npoints = "+n0);
            return( null ); }
        if(offset <= 0.0){
            Chk.wrt("Polyline3dUtil::createOffsetPolyline offset = "+offset);
            return( null ); }
        int n1 = n0 -1;
        boolean closed = false;
        // The input counts as a closed ring only with at least 4 points whose first and last agree
        // in xy and in z. In that case the final corner joins the last offset line back to the
        // first.
        if(n0 >= 4){

            if( Geom2d.isSame(x0[0], y0[0], x0[n1], y0[n1]) &&
            Geom3d.isSameZ(z0[0], z0[n1])){
                closed = true;
            }
        }
        Polyline3d polyline3d = new Polyline3d(n0);
        double x00,y00,x01,y01,aa0,bb0,cc0;
        x00=y00=x01=y01=aa0=bb0=cc0 = 0.0;
        double x10,y10,x11,y11,aa1,bb1,cc1 ;
        x10=y10=x11=y11=aa1=bb1=cc1 = 0.0;
        double firstX0,firstY0,firstX1,firstY1,firstA,firstB,firstC;
        firstX0=firstY0=firstX1=firstY1=firstA=firstB=firstC=0.0;
        // index0 counts the points added so far; zero means no offset segment has been made yet.
        int index0 = 0;
        for(int ii=0, ii1=1; ii1<n0; ii++, ii1++){
            // A segment with no length in xy is skipped. If its z changes, a point is added at the
            // previous offset end with the lower vertex's z, keeping the step; before any offset
            // segment, the step is only logged.
            if( Geom2d.isSame(x0[ii], y0[ii], x0[ii1], y0[ii1]) ){
                if( Geom3d.isSameZ(z0[ii], z0[ii1]) ){
                }else{
                    if(index0  > 0){
                        polyline3d.add(x01, y01, z0[ii]);
                        index0++;
                    }else{
                        ErrorLog.println("Polyline3d::createOffsetPolyline first Vertical");
                    }
                }
                continue;
            }
            /*************************************/
            /***************offset線作成***************/
            /*************************************/
            if( !Geom2d.getParallelSegment( x0[ii], y0[ii], x0[ii1], y0[ii1],
                                            leftSide, offset ) ){
                // A segment that gets no parallel segment is skipped, and the previous offset line
                // stays as the reference for the next corner.
                continue;
            }
            // The first offset segment gives the first point, and its line coefficients are kept
            // for the next corner. In a ring they are also saved to close the ring at the end.
            if(index0  == 0){
                x00 = Geom2d.parallelX0;
                y00 = Geom2d.parallelY0;
                x01 = Geom2d.parallelX1;
                y01 = Geom2d.parallelY1;
                Geom2d.getLineCoefficient(x00, y00, x01, y01);
                aa0 = Geom2d.coefficientA;
                bb0 = Geom2d.coefficientB;
                cc0 = Geom2d.coefficientC;
                polyline3d.add(x00, y00, z0[ii]);
                index0++;
                if(closed){
                    firstX0 = x00;
                    firstY0 = y00;
                    firstX1 = x01;
                    firstY1 = y01;
                    firstA = aa0;
                    firstB = bb0;
                    firstC = cc0;
                }
            }else{//以外の直線処理
                // Later segments meet the previous offset line at a corner found from the infinite
                // lines, not the segments. Example: offsets (0,1)-(10,1) and (9,0)-(9,10) meet at
                // (9,1).
                x10 = Geom2d.parallelX0;
                y10 = Geom2d.parallelY0;
                x11 = Geom2d.parallelX1;
                y11 = Geom2d.parallelY1;
                Geom2d.getLineCoefficient(x10, y10, x11, y11);
                aa1 = Geom2d.coefficientA;
                bb1 = Geom2d.coefficientB;
                cc1 = Geom2d.coefficientC;
                /***********************************/
                /***************計算の方法***************/
                /***********************************/
                if( Geom2d.isOnLine(x00, y00, x01, y01, x10, y10, x11, y11, false) ){
                        // 連続しているライン簡略化
                        polyline3d.add(x10, y10, z0[ii]);
                        // If the new offset segment lies on the previous line, its start is added
                        // directly, since the lines have no single crossing.
                        index0++;
                }else if( Geom2d.getLineIntersection(aa0,bb0,cc0,aa1,bb1,cc1) ){
                        // Each corner takes z0[ii], the elevation of the source vertex where the
                        // two segments meet.
                        polyline3d.add(Geom2d.intersectionX, Geom2d.intersectionY, z0[ii]);
                        index0++;
                }else{
                    ErrorLog.println("Polyline3d::createOffsetPolyline unknown");
                }
                /**************************************/
                /***************バックアップ変更***************/
                /**************************************/
                x00 = x10;
                y00 = y10;
                x01 = x11;
                y01 = y11;
                aa0 = aa1;
                bb0 = bb1;
                cc0 = cc1;
            }
        }
        // A ring is closed by the corner between the last and first offset lines, appended at the
        // end and also written over point 0, so the first and last points match.
        if(closed){
            if( Geom2d.isOnLine(x00, y00, x01, y01, firstX0, firstY0, firstX1, firstY1, false) ){
                polyline3d.add(x01, y01, z0[n1]);
                polyline3d.setXYZ(0, x01, y01, z0[n1]);
                index0++;
            }else if( Geom2d.getLineIntersection(aa0,bb0,cc0,firstA,firstB,firstC) ){
                double tmpXX = Geom2d.intersectionX;
                double tmpYY = Geom2d.intersectionY;
                polyline3d.add(tmpXX, tmpYY, z0[n1]);
                polyline3d.setXYZ(0, tmpXX, tmpYY, z0[n1]);
                index0++;
            }
            else{
                ErrorLog.println("Polyline3d::createOffsetPolyline unknown");
            }
        }else{
            // An open line ends at the end of the last offset segment, with the elevation of the
            // last source vertex.
            polyline3d.add(x01, y01, z0[n1]);
            index0++;
        }
        // Removing duplicates drops repeated points, such as corners that land on a point added
        // before.
        polyline3d.removeSamePoint();
        return( polyline3d);
    }
    /**********************************************************************************
    * netWork 作成
    * @param polyline
    * @return
    **********************************************************************************/
    public static NetWork createNetWork(Polyline3d[] polyline){
        // The network is sized from the 2D box of all lines and their total point count, and each
        // line is linked with itself as user data.
        if(polyline == null || polyline.length == 0){
            ErrorLog.println("Polyline3dUtil::createNetWork polyline3d is null");
            return( null );
        }
        Rect2d rect2d = new Rect2d();
        int n0 = 0;
        for(int ii=0; ii<polyline.length; ii++){
            rect2d.expand( polyline[ii] );
            n0 += polyline[ii].size();
        }
        NetWork netWork = new NetWork( rect2d,  n0 );
        for(int ii=0; ii<polyline.length; ii++){
            netWork.addLink( polyline[ii].size(), polyline[ii].getX(),
            polyline[ii].getY(), polyline[ii].getZ(), /* userData */ polyline[ii]);
        }
        return( netWork );
    }
    /*********************************************************
     * 両端点が重なるラインを閉じる
     * @param polylineAll
     * @return
     ********************************************************/
    public static Polyline3d[] closePolylineAtBothSameTerminal(Polyline3d[] polylineAll){
        // Keeps strictly closed lines, and pairs open lines whose two ends match exactly into
        // closed ones. Lines with fewer than two points are dropped, but a one-element input is
        // returned as it is.
        if(polylineAll == null || polylineAll.length == 0){
            ErrorLog.println("Polyline3dUtil::closePolylineAtBothSameTerminal polyline3d0 is null");
            return( null );
        }
        if(polylineAll.length == 1){ return( polylineAll ); }
        /***** polyline を閉じているもの open しているもの ******/
        ArrayList arrayListClosed = new ArrayList(polylineAll.length);
        ArrayList arrayListNotClosed = new ArrayList(polylineAll.length);
        for(int ii=0; ii<polylineAll.length; ii++){
            if(polylineAll[ii].size() < 2) continue;
            if(polylineAll[ii].isClosedStrict() ){
                arrayListClosed.add(polylineAll[ii]);
            }else{
                arrayListNotClosed.add(polylineAll[ii]);
            }
        }
        // With no open lines, the closed ones are returned, or null if none. A single open line
        // has nothing to pair with and is appended as it is.
        Polyline3d[] polyline3dArray = Polyline3dUtil.systemArraycopy( arrayListNotClosed );
        if(polyline3dArray == null){ return( Polyline3dUtil.systemArraycopy(arrayListClosed) ); }
        else if(polyline3dArray.length == 1){
            arrayListClosed.add(polyline3dArray[0]);
            return( Polyline3dUtil.systemArraycopy(arrayListClosed) );
        }
        /**** 両端の始点終点がともに同じ座標を示すか ***/
        for(int ii=0; ii<polyline3dArray.length-1; ii++){
            // Each open line joins at most one pair: both are set to null once merged, and the
            // first matching partner in index order is taken.
            if(polyline3dArray[ii] == null) continue;
            for(int jj=ii+1; jj<polyline3dArray.length; jj++){
                if(polyline3dArray[jj] == null) continue;
                if(isSameEndpoints(polyline3dArray[ii], polyline3dArray[jj])){
                    arrayListClosed.add( getSameEndpoints(polyline3dArray[ii], polyline3dArray[jj]) );
                    polyline3dArray[ii]= null;
                    polyline3dArray[jj]= null;
                    break;
                }
            }
        }
        Chk.wrt("Polyline3dUtil::closePolylineAtBothSameTerminal polyline3d0.length = "+Fmt.insertComma( polylineAll.length ) );
        Chk.wrt("Polyline3dUtil::closePolylineAtBothSameTerminal count closed = "+Fmt.insertComma( arrayListClosed.size()  )+"" );
        int countClose = 0;
        // Open lines left unpaired are appended after the closed and merged ones, so the result
        // keeps both kinds.
        for(int ii=0; ii<polyline3dArray.length; ii++){

            if(polyline3dArray[ii]==null) continue;
            countClose++;
            arrayListClosed.add(polyline3dArray[ii]);
        }
        Chk.wrt("Polyline3dUtil::closePolylineAtBothSameTerminal countOpen closed = "+Fmt.insertComma( countClose ) );
        return( Polyline3dUtil.systemArraycopy(arrayListClosed) );
    }
    /*************************************************************
     * Polyline3d 配列の同一データ除去
     * 頂点の集合が前のものと一致するポリラインを除く
     * @return 空の場合 null
     ============================================================*/
    public static Polyline3d[] deleteSamePolyline(Polyline3d[] polyline3d0) {
        // Drops any polyline whose vertex set matches an earlier one, including earlier ones
        // already dropped, and keeps the first of each group. Order and repeats are ignored, so a
        // reversed copy also counts as the same.
        if(polyline3d0 == null || polyline3d0.length == 0){ return( null ); }
        if(polyline3d0.length == 1){ return( polyline3d0 ); }
        ArrayList arrayList = new ArrayList(polyline3d0.length);
        arrayList.add(polyline3d0[0]);
        for(int ii=1; ii<polyline3d0.length; ii++){
            boolean flag = true;
            for(int jj=0; jj<ii; jj++){
                if(isSameVertex(polyline3d0[ii],polyline3d0[jj])){
                    flag = false;
                }
            }
            if(flag) arrayList.add( polyline3d0[ii]);
        }
        Polyline3d[] polyline3d1 = Polyline3dUtil.systemArraycopy(arrayList);
        return( polyline3d1 );
    }
    public static boolean isSameVertex(Polyline3d polyline3d0, Polyline3d polyline3d1){
        // Each vertex of one line must lie, within Geom3d.isSame, on some vertex of the other,
        // checked both ways. Example: [A,B,A] and [A,B] count as the same; two empty lines do too.
        int n0 = polyline3d0.size();
        double[] x0 = polyline3d0.getX();
        double[] y0 = polyline3d0.getY();
        double[] z0 = polyline3d0.getZ();

        int n1 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        for(int ii=0; ii<n0; ii++){
            boolean flag = false;
            for(int jj=0; jj<n1; jj++){
                if( Geom3d.isSame(x0[ii], y0[ii], z0[ii], x1[jj], y1[jj], z1[jj ]) ){
                    flag = true;
                    break;
                }
            }
            if( !flag ){ return( false); }
        }
        for(int ii=0; ii<n1; ii++){
            boolean flag = false;
            for(int jj=0; jj<n0; jj++){
                if( Geom3d.isSame(x1[ii], y1[ii], z1[ii], x0[jj], y0[jj], z0[jj ]) ){
                    flag = true;
                    break;
                }
            }
            if( !flag ){
                return( false);
            }
        }
        return( true );
    }
    /**********************************************
    * 始点終点が同じかどうか
    * @param polyline3d0
    * @param polyline3d1
    * @return
    **********************************************/
    private static boolean isSameEndpoints(Polyline3d polyline3d0, Polyline3d polyline3d1){
        int n0 = polyline3d0.size();
        double[] x0 = polyline3d0.getX();
        double[] y0 = polyline3d0.getY();
        double[] z0 = polyline3d0.getZ();

        int n1 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        // Fewer than two points on either line gives false.
        if(n0 < 2 || n1 < 2){ return( false ); }

        // Exact == comparison of x, y and z, without tolerance. The ends can match in the same
        // direction, start with start, or crosswise, start with end.
        if( (x0[0] == x1[0] && y0[0] == y1[0] && z0[0] == z1[0])
            &&(x0[n0-1] == x1[n1-1] && y0[n0-1] == y1[n1-1] && z0[n0-1] == z1[n1-1]) ){
            return( true );
        }
        if( (x0[0] == x1[n1-1] && y0[0] == y1[n1-1] && z0[0] == z1[n1-1])
            &&(x0[n0-1] == x1[0] && y0[n0-1] == y1[0] && z0[n0-1] == z1[0]) ){
            return( true );
        }
        else return( false );
     }
    /***************************************
     * 両端点が一致する2本の折れ線を連結して閉じた折れ線を作る
     ***************************************/
    private static Polyline3d getSameEndpoints(Polyline3d polyline3d0, Polyline3d polyline3d1){
        // Builds one ring from two lines with matching ends; the result has n0+n1-1 points.
        int n0 = polyline3d0.size();
        double[] x0 = polyline3d0.getX();
        double[] y0 = polyline3d0.getY();
        double[] z0 = polyline3d0.getZ();

        int n1 = polyline3d1.size();
        double[] x1 = polyline3d1.getX();
        double[] y1 = polyline3d1.getY();
        double[] z1 = polyline3d1.getZ();

        if (n0 >= 2 && n1 >= 2) {
            if((x0[0] == x1[0] && y0[0] == y1[0] && z0[0] == z1[0])
                &&(x0[n0-1] == x1[n1-1] && y0[n0-1] == y1[n1-1] && z0[n0-1] == z1[n1-1])){
                Polyline3d polyline3d = new Polyline3d(n0+n1 -1);
                for(int ii0 =0; ii0<n0; ii0++){
                    polyline3d.add( x0[ii0], y0[ii0], z0[ii0]);
                }
                // Same-direction ends: polyline1 is walked backwards from its second-to-last
                // point, so the shared end appears once and the ring returns to its start.
                // Example: 3 and 4 points give 6.
                for(int ii1 = n1-2; ii1>=0; ii1--){
                    polyline3d.add( x1[ii1], y1[ii1], z1[ii1]);
                }
                return( polyline3d );
            }
            else if((x0[0] == x1[n1-1] && y0[0] == y1[n1-1] && z0[0] == z1[n1-1])
                &&(x0[n0-1] == x1[0] && y0[n0-1] == y1[0] && z0[n0-1] == z1[0])){
                Polyline3d polyline3d = new Polyline3d(n0+n1 -1);
                for(int ii0 =0; ii0<n0; ii0++){
                    polyline3d.add( x0[ii0], y0[ii0], z0[ii0]);
                }
                // Crosswise ends: polyline1 already runs from polyline0's end back to its start,
                // so it is walked forwards, skipping its first point.
                for(int ii1 = 1; ii1<n1; ii1++){
                    polyline3d.add( x1[ii1], y1[ii1], z1[ii1]);
                }
                return( polyline3d );
            }
        }
        // Reached only when the ends match in neither direction or a line has fewer than two
        // points; this is logged and null is returned.
        ErrorLog.println("Polyline3dUtil::getSameEndpoints return null");
        return (null);
    }
}
