/*
 * Finds two kinds of inconsistency in 3D point and polyline data: points with the same XY but
 * different Z, and segments that cross in the XY plane. Data arrives through the addPoint and
 * addPolyline callbacks, can be clipped by an optional restriction rectangle, and is stored both
 * in plain lists and in two Tiles2d grids sized by the constructor. checkDiffZ and
 * checkIntersection walk the lists and query the grids with reusable inner filter objects. Each
 * check reports warnings through a Reportable, or to standard output, and keeps its findings for
 * the getters. The expected order is: construct, optionally set the rectangle, add data, run the
 * checks, then read the results.
 */
package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

public class Checker implements PointProcessable,PolylineProcessable{
    /**
     * Target average number of items per tile; the constructor derives the tile size from it.
     */
    private static final int  POINTS_PER_TILE = 10;
    /**
     * Padding added to each side length of the data rectangle, so a zero-width extent still gives
     * a positive area.
     */
    private static final double RECT_OFFSET = 1.0;

    /**
     * Grid index of accepted points by XY, queried by checkDiffZ; segmentTile indexes segments for
     * checkIntersection.
     */
    protected Tiles2d pointTile;
    protected Tiles2d segmentTile;
    protected ArrayList pointList;//取り込んだ全点の記録
    /**
     * Segments built by addPolyline; their end points are the same Point3d objects that were put
     * in pointList.
     */
    protected ArrayList segmentList;
    protected ArrayList diffPointList;
        //同一XY座標でZ値が異なる点列の記録。ArrayListにPoint3d[]でいれる。
    protected ArrayList intersectionList;
        //交差している線分の組の記録。ArrayListにSegment3p[]でいれる。

    private Rect2d restrictRect;
        //処理対象の範囲を限定する矩形。
        //  restrictRect = null で、未設定を表す。



/*------------------------------------------------------------
    初期化処理
------------------------------------------------------------*/
    /**     コンストラクタ
            [IN ] rect2d 点のRECT
            [IN ] numPointMax  点数の最大値
             */
    public Checker(Rect2d rect2d, int numPointMax){
        // Clamping to at least 3 also prevents a division by zero in the tile-area formula below.
        if(numPointMax<3){
            ErrorLog.println("Checker::Checker pointCount="+numPointMax );
            numPointMax = 3;
        }

        double xWidth = rect2d.maxX - rect2d.minX;
        double yWidth = rect2d.maxY - rect2d.minY;
        xWidth = xWidth + RECT_OFFSET;
        yWidth = yWidth + RECT_OFFSET;
        double area = xWidth * yWidth;
        // Tile size is chosen so that, on average, POINTS_PER_TILE points fall in each tile; e.g.
        // a 99 x 49 rectangle with 500 points gives area 100*50=5000, tileArea 10*5000/500=100 and
        // tileSize 10.
        double tileArea = POINTS_PER_TILE * area / numPointMax;
        double tileSize = Math.sqrt(tileArea);

        int numTile = (int)(area/(tileSize*tileSize));
        int xCount, yCount;
        // The grid is square: the longer side sets the count for both axes, e.g. 100/10 gives 10,
        // plus 1, so 11 by 11.
        if(xWidth > yWidth){
            xCount = (int)(xWidth/tileSize) + 1;
            yCount = xCount;
        }else{
            yCount = (int)(yWidth/tileSize) + 1;
            xCount = yCount;
        }

        //  タイルの一辺の数は256までに抑える
        if(yCount > 256){
            System.out.println( "Checker::Checker tileCount="+yCount
                    +" ⇒ 256");
            yCount = 256;
        }
        // With the count capped at 256 per side, the tile total is at most 65536; in the example
        // above it is 121.
        numTile = yCount * yCount;

        pointList = new ArrayList(numPointMax);
        segmentList = new ArrayList(numPointMax);
        pointTile = new Tiles2d(tileSize, numTile, POINTS_PER_TILE);
        segmentTile = new Tiles2d(tileSize, numTile, POINTS_PER_TILE);

        return ;
    }


/*------------------------------------------------------------
	点の処理
------------------------------------------------------------*/
    @Override
    public void addPoint(Point3d point3d, Object lastTile){
        if(point3d==null){
            ErrorLog.println("Checker::addPoint null point");
            return;
        }
        // Points outside the restriction rectangle are dropped silently, so they appear in neither
        // the grid nor the counts.
        if( (restrictRect!=null) && (restrictRect.isOutside(point3d.x, point3d.y)) ){
            return;
        }
        pointTile.addPoint(point3d.x, point3d.y, point3d);
        pointList.add(point3d);
        return;
    } // addPoint


    @Override
    public void addPolyline(Polyline3d polyline3d, Object lastTile){
        if(polyline3d==null){
            ErrorLog.println("Checker::addPolyline null polyline");
            return;
        }
        int count = polyline3d.size();
        // A polyline needs at least two vertices to form a segment; shorter ones are logged and
        // ignored entirely.
        if(count < 2){
            ErrorLog.println("Checker::addPolyline size=" + count);
            return;
        }

        double[] px = polyline3d.getX();
        double[] py = polyline3d.getY();
        double[] pz = polyline3d.getZ();
        Point3d prevPoint;
        // A vertex outside the rectangle becomes null, which breaks the chain so that no segment
        // touches it.
        if( (restrictRect!=null) && (restrictRect.isOutside(px[0], py[0])) ){
            prevPoint = null;
        }else{
            prevPoint = new Point3d(px[0], py[0], pz[0]);
            addPoint(prevPoint, lastTile);
        }

        Point3d nextPoint;
        // j always trails i by one, indexing the previous vertex; e.g. with vertices A inside, B
        // outside, C and D inside, the points A, C and D are added but only segment C-D is.
        for(int i = 1, j = 0; i < count; i++, j++){
            if( (restrictRect!=null) && (restrictRect.isOutside(px[i], py[i])) ){
                nextPoint = null;
            }else{
                nextPoint = new Point3d(px[i], py[i], pz[i]);
                addPoint(nextPoint, lastTile);
            }
            if(prevPoint!=null && nextPoint!=null){
                Segment3p segment3p = new Segment3p(prevPoint, nextPoint);
                segmentTile.addSegment(
                    px[j], py[j],
                    px[i],py[i],
                    segment3p);
                segmentList.add(segment3p);
            }
            prevPoint = nextPoint;
        }
        return;
    } // addPolyline



/*------------------------------------------------------------
	状態表現
------------------------------------------------------------*/
    public void setRestrictRectangle(Rect2d rect2d){
        // rect2d must be non-null; an invalid rectangle clears the restriction, so later points
        // are all accepted. Points already added are not re-filtered.
        if(!rect2d.isValid()){
            restrictRect = null;
            ErrorLog.println("Checker::setRestrictRect invalid rect2d");
            return;
        }
        restrictRect = rect2d;
        return;
    }

    public int getPointCount(){
        return pointList.size();
    }

    public int getSegmentCount(){
        return segmentList.size();
    }

    //checkDiffZの結果の点列(Point3d[]のArrayList)を返す。
    public ArrayList getDiffPointList(){
        // Null until checkDiffZ has run; getIntersectionSegments is likewise null before
        // checkIntersection.
        return diffPointList;
    }

    public ArrayList getIntersectionSegments(){
        return intersectionList;
    }


/*------------------------------------------------------------
    エラー点の選出 ---  同一XY座標でZ値違い
------------------------------------------------------------*/
    public int checkDiffZ(Reportable reporter){
        int result = 0;
        int index = 0;
        // Recreated on each call, so results from a previous run are discarded.
        diffPointList = new ArrayList(10);
        int pointCount = pointList.size();
        if(pointCount <= 1) return result;

        //報告済みの点の記録
        ArrayList errorHouseList = new ArrayList(100);
        Point3d point3d, errorPoint[];
        FilterDiffZ filterDiffZ = new FilterDiffZ();
        FilterSameXY filterSameXY = new FilterSameXY();

        for(int i=0; i<pointCount; i++){
            point3d = (Point3d)pointList.get(i);
            filterDiffZ.initialize(point3d);
            // The filter rejects the query point itself through the Z comparison, so a result is
            // set only when another point at the same XY has a different Z.
            pointTile.traverse(
                point3d.x, point3d.y, filterDiffZ, false, null);
            if(filterDiffZ.result==null) continue;
            // ArrayList.contains uses Point3d equality by coordinates, so any point already listed
            // in an earlier group is not reported again.
            if(errorHouseList.contains(point3d)) continue;
                //二重報告しない
            result++;

            //同一XYの点を全部捜し、Zソートして、リストに記録
            ArrayList errorList = new ArrayList(10);
            filterSameXY.initialize(point3d);
            // Gathers every point at this XY, including the query point and any duplicates with
            // equal Z, into errorList.
            pointTile.traverse(
                point3d.x, point3d.y, filterSameXY, true, errorList);
                //自分自身も含めて集める
            int size = errorList.size();
            if(size < 2){
                ErrorLog.println("Checker::checkDiffZ sameSize=" + size);
                continue;
            }
            errorPoint = new Point3d[size];
            for(int j=0; j<size; j++){
                errorPoint[j] = (Point3d)errorList.get(j);
            }
            // Sorted copies are stored in diffPointList, one Point3d[] per group, highest Z first.
            sortPoints(errorPoint);
            diffPointList.add(errorPoint);

            StringBuffer sb = new StringBuffer();
            index++;
            sb.append("(" + index + ") ");

            sb.append("同一XY座標で標高値が異なる点...\n");
            for(int j=0; j<size; j++){
                errorHouseList.add(errorPoint[j]);
                sb.append("  " + errorPoint[j].toString() + "\n");
            }
            // Report numbers start at 1 and increase only for groups that are actually printed.
            if(reporter != null){
                reporter.report(Reportable.WARNING, sb.toString());
            }else{
                System.out.print(sb);
            }
        }
        return result;
    } //checkDiffZ


    //Z値の降順に並べ替える
    private void sortPoints(Point3d[] points){
        Point3d point3d;
        int size = points.length;
        // Exchange sort into descending Z; e.g. Z values 1, 3, 2 become 3, 1, 2 after i=0 and 3,
        // 2, 1 after i=1.
        for(int i=0; i < size-1; i++){
            for(int j=i+1; j < size; j++){
                if(points[i].z < points[j].z){
                    point3d = points[i];
                    points[i] = points[j];
                    points[j] = point3d;
                }
            }
        }
        return;
    }


/*------------------------------------------------------------
    エラー線の選出 --- 交差する線分
------------------------------------------------------------*/
    public int checkIntersection(Reportable reporter){
        int result = 0;
        int index = 0;
        intersectionList = new ArrayList(10);
        int segCount = segmentList.size();
        if(segCount <= 1){
            return result;
        }

        //報告済みの線分の記録
        ArrayList errorHouseList = new ArrayList(100);
        Point3d init, term;
        Segment3p segment3p, target;
        FilterIntersection filterIntersection = new FilterIntersection();
        // Reused for every segment and cleared before each traversal.
        ArrayList errorList = new ArrayList(10);

        for(int i=0; i<segCount; i++){
            segment3p = (Segment3p)segmentList.get(i);
            init = segment3p.getInit();
            term = segment3p.getTerm();

            filterIntersection.initialize(segment3p);
            errorList.clear();
            // The traversal covers the tiles along this segment's span and collects the segments
            // that FilterIntersection accepts.
            segmentTile.traverse(
                init.x, init.y, term.x, term.y, filterIntersection, true, errorList);
            int errorCount = errorList.size();
            if(errorList.size() == 0) continue;


            //二重報告しない - errorListから報告済みのものを除去
            for(int j=0; j<errorCount; j++){
                // Pairs with segments processed earlier are removed here, because each processed
                // segment is added to errorHouseList; each crossing is therefore listed once. j is
                // stepped back after a removal so the shifted element is not skipped.
                if(errorHouseList.contains((Segment3p)errorList.get(j))){
                    errorList.remove(j);
                    j--;
                    errorCount--;
                }
            }
            errorCount = errorList.size();
            if(errorList.size() == 0) continue;


            errorHouseList.add(segment3p);
            for(int j=0; j< errorCount; j++){
                result++;
                target = (Segment3p)errorList.get(j);
                // Each pair is stored as {current, other} and counted before the crossing point is
                // recomputed, so a pair stays listed even if that recomputation fails.
                Segment3p[] errorSegment = new Segment3p[2];
                errorSegment[0] = segment3p;
                errorSegment[1] = target;
                intersectionList.add(errorSegment);

                Point3d targetInit = target.getInit();
                Point3d targetTerm = target.getTerm();
                // getIntersection leaves its results in static Geom2d fields, which must be read
                // right after this call before any other Geom2d call overwrites them.
                if( ! Geom2d.getIntersection(
                    init.x, init.y, term.x, term.y,
                    targetInit.x, targetInit.y,
                    targetTerm.x, targetTerm.y)){
                    ErrorLog.println("Checker::checkIntersection no intersection");
                    continue;
                }
                double px = Geom2d.intersectionX;
                double py = Geom2d.intersectionY;
                double s = Geom2d.parameterS;
                double t = Geom2d.parameterT;
                // Z is linearly interpolated at the crossing along each segment; e.g. init.z 10,
                // term.z 20 and s 0.25 give 12.5.
                double height1 = init.z
                    + (term.z - init.z) * s;
                double height2 = targetInit.z
                    + (targetTerm.z - targetInit.z) * t;

                StringBuffer sb = new StringBuffer();
                index++;
                sb.append("(" + index + ") ");
                sb.append("XY平面上で交差する3次元の線分...\n");
                // The crossing coordinates below are printed with Y before X.
                sb.append("  " + segment3p.getStringSurvey(false) + "\n");
                sb.append("  " + target.getStringSurvey(false) + "\n");
                sb.append("  交点："
                    + "(" + Fmt.fmt(py) + ", "
                    + Fmt.fmt(px) + ", ");
                // A single height is printed when both segments agree within Geom2d tolerance;
                // otherwise both heights are printed.
                if(Geom2d.isSame(height1,height2)){
                    sb.append(Fmt.fmt(height1) + ")\n");
                }else{
                    sb.append("("
                        + Fmt.fmt(height1)+ ", "
                        + Fmt.fmt(height2)+ "))\n");
                }
                if(reporter != null){
                    reporter.report(Reportable.WARNING, sb.toString());
                }else{
                    System.out.print(sb);
                }
            }
        }
        return result;
    } //checkIntersection


    /**
     * Each instance keeps the query segment set by initialize, which must be called before every
     * traversal; count records the accepted segments.
     */
    class FilterIntersection implements TraverseFilter{
        Segment3p oneSelf;
            //自分自身が混じることがあるので
        double sx, sy, tx, ty;
        int count;

        void initialize(Segment3p segment3p){
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();
            oneSelf = segment3p;
            sx = init.x; sy = init.y;
            tx = term.x; ty = term.y;
            count = 0;
        }

        @Override
        public int acceptObject(Object object){
            Segment3p segment3p = (Segment3p)object;
            // Identity comparison skips the query segment when the grid returns it.
            if(segment3p == oneSelf){
                return 0;
            }
            Point3d init = segment3p.getInit();
            Point3d term = segment3p.getTerm();
            // On success this sets Geom2d.parameterS and parameterT, which the checks below read.
            if( ! Geom2d.getIntersection(sx, sy, tx, ty,
                init.x, init.y, term.x, term.y)){
                return 0;
            }
            //両線分とも端点で交わる場合は除く
            if(((Geom2d.parameterS == 0.0)||(Geom2d.parameterS == 1.0))
            && ((Geom2d.parameterT == 0.0)||(Geom2d.parameterT == 1.0))){
                return 0;
            }

            //端点が一致する場合は除く
            if(Geom2d.isSame(sx, sy, init.x, init.y)){
                return 0;
            }
            if(Geom2d.isSame(sx, sy, term.x, term.y)){
                return 0;
            }
            if(Geom2d.isSame(tx,ty, init.x, init.y)){
                return 0;
            }
            if(Geom2d.isSame(tx,ty, term.x, term.y)){
                return 0;
            }
            // Touches that remain are accepted, such as one segment's end lying on the other's
            // interior, as long as no end points coincide.
            count ++;
            return 1;
        }
    } //FilterIntersection




    /*------------------------------------------------------------
        同一XYでZ値が異なる点を探すフィルタ
    ------------------------------------------------------------*/
    class FilterDiffZ implements TraverseFilter{
        /**
         * Holds the query coordinates; result receives the first matching point found.
         */
        double sx, sy, sz;
        Point3d result;

        void initialize(Point3d pos){
            sx = pos.x; sy = pos.y; sz = pos.z;
            result = null;
        }
        @Override
        public int acceptObject(Object object){
            Point3d test = (Point3d)object;
            if( ! Geom2d.isSame(sx, sy, test.x, test.y) ){
                return 0;
            }
            // Since the query point has equal Z, it is rejected here without a separate identity
            // check; on a match the filter returns 2.
            if( Geom2d.isSame(sz, test.z) ){
                return 0;
            }
            result = test;
            return 2;
        }
    } //FilterDiffZ

    /*-----------------------------------------------------------*/
    //同一XYの点を集めるフィルタ
    class FilterSameXY implements TraverseFilter{
        double sx, sy;
        void initialize(Point3d pos){
            sx = pos.x; sy = pos.y;
        }
        @Override
        public int acceptObject(Object object){
            Point3d point3d = (Point3d)object;
            // The query point itself always matches, so a collected list has fewer than two
            // entries only if no other point shares its XY.
            if( Geom2d.isSame(sx, sy, point3d.x, point3d.y) ){
                return 1;
            }
            return 0;
        }
    } //FilterSameXY




} // checker
