/*
 * Keeps a set of polylines in two stores at once: an insertion-ordered list used for counting,
 * listing and the overall boundary, and a Tiles2d index in which each polyline is registered under
 * its own bounding rectangle. Each search builds a query rectangle or point, primes one inner
 * filter with the query, lets the tile index feed candidate polylines to that filter's
 * acceptObject, and then reads what the filter gathered. The filters are fields created on first
 * use and reused, so each search overwrites the previous one's state and searches on one instance
 * must not overlap.
 */
package ixdefen.check;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

/**
 * 任意の多数のrect2dを使った高速検索機能
 */
public class PolylineChecker {
    
    /**
     * Passed to Tiles2d as its per-tile request count; how that shapes the tiling is decided
     * inside Tiles2d.
     */
    private static final int POLYLINE_PER_TILE = 30;
    
    /**
     * Spatial index used by every search method; it holds the same Polyline3s objects as
     * arrayListPolyline.
     */
    private Tiles2d      tiles2dPolyline;
    /**
     * Insertion-ordered list; size(), referPolyline3s(), checkWrite() and getBoundary() read only
     * this list, never the tiles.
     */
    private ArrayList    arrayListPolyline;
    
    /**
     * Each filter is created by its search method on first use and then kept, so its result fields
     * stay valid only until the next search of the same kind.
     */
    private  FilterSameVertexPolyline   filterSameVertexPolyline;
    private  FilterSameInitPolyline     filterSameInitPolyline;
    private  FilterSameSegmentPolyline0   filterSameSegmentPolyline0;
    private  FilterSameSegmentPolyline1   filterSameSegmentPolyline1;
    private  FilterPolylineByRectangle  filterPolylineByRectangle;
    
    //=======================================================================
    public PolylineChecker(Rect2d rect2dBoundary, int size3sMax){
        // size3sMax is only the initial capacity of the list, not a limit on how many polylines
        // can be added.
        arrayListPolyline = new ArrayList(size3sMax);
        // The tile index is built once here from the boundary and expected count and is never
        // replaced afterwards.
        tiles2dPolyline = new Tiles2d(rect2dBoundary, size3sMax, POLYLINE_PER_TILE);
    }
    
    /**
     * Wraps the 2D coordinates and the caller's source in a Polyline3s, then registers it in both
     * stores; both inserts are needed so that searches and listings see the same polylines.
     */
    public final void addPolyline(final int coordinateNumber, final double[] coordinateX, final double[] coordinateY, final Object source){
        Polyline3s polyline3s = new Polyline3s( coordinateNumber, coordinateX, coordinateY, source);
        Rect2d rect2d = new Rect2d();
        // getRectangle fills rect2d with the polyline's bounding box, which becomes the key under
        // which the tile index stores it.
        polyline3s.getRectangle(rect2d);
        tiles2dPolyline.addRectangle(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, polyline3s);
        arrayListPolyline.add(polyline3s);
    }
    
    /**
     * Same as the 2D overload but keeps Z values; only X and Y take part in indexing and in every
     * search below.
     */
    public final void addPolyline(final int coordinateNumber, final double[] coordinateX, final double[] coordinateY, final double[] coordinateZ, final Object source){
        Polyline3s polyline3s = new Polyline3s( coordinateNumber, coordinateX, coordinateY, coordinateZ, source);
        Rect2d rect2d = new Rect2d();
        polyline3s.getRectangle(rect2d);
        tiles2dPolyline.addRectangle(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, polyline3s);
        arrayListPolyline.add(polyline3s);
    }
    
    public final int size(){
        return arrayListPolyline.size();
    }
    
    /**
     * Returns null rather than an empty array when nothing was added; otherwise a new typed array
     * in insertion order, so changing the array leaves the list as it is.
     */
    public final Polyline3s[] referPolyline3s(){
        int size = arrayListPolyline.size();
        if ( size == 0){
            return null;
        }
        Object[]        objectArray     = arrayListPolyline.toArray();
        Polyline3s[] polyline3sArray= new Polyline3s[size];
        System.arraycopy(objectArray, 0, polyline3sArray, 0, size);
        return polyline3sArray;
    }

    /**
     * Debug dump through Chk.wrt: a header with the count, then one line per polyline with its
     * index, vertex count and 2D length.
     */
    public void checkWrite(){
        if ( arrayListPolyline.isEmpty()){
            Chk.wrt("PolylineChecker::checkWrite empty");
            return;
        }
        Object[] objectArray = arrayListPolyline.toArray();
        Chk.wrt("PolylineChecker::checkWrite polygonOutside size=" + objectArray.length);
        
        for ( int ii = 0; ii < objectArray.length; ii++){
            Polyline3s polyline3s = (Polyline3s)objectArray[ii];
            Chk.wrt("PolylineChecker::checkWrite ii=" + ii + " coordN=" + polyline3s.size() + " length2D=" + polyline3s.getLength2D());
        }
    }
    
    /**
     * Computes the union of all stored polylines' extents from the list, independent of the
     * boundary given to the constructor; null when empty.
     */
    public final Rect2d getBoundary(){
        int size = arrayListPolyline.size();
        if ( size == 0){
            return null;
        }
        Object[]    objectArray = arrayListPolyline.toArray();
        Rect2d rect2dBoundary = new Rect2d();
        for ( int ii = 0; ii < size; ii++){
            rect2dBoundary.expand((Polyline3s)objectArray[ii]);
        }
        return rect2dBoundary;
    }
    //=======================================================================
    
    public Polyline3s searchSameVertexPolyline(final int coordinateNumber, final double[] coordinateX,
        final double[] coordinateY){
        
        if ( filterSameVertexPolyline == null){
            filterSameVertexPolyline = new FilterSameVertexPolyline();
        }
        
        Rect2d rect2d = new Rect2d();
        // The query box is the bounding box of the query vertices; an exact match has the same
        // box, so searching this box is enough to reach it.
        rect2d.expand(coordinateNumber, coordinateX, coordinateY);

        filterSameVertexPolyline.setUp( coordinateNumber, coordinateX, coordinateY);
        tiles2dPolyline.traverse(rect2d, filterSameVertexPolyline, false, null);
        
        // null when no stored polyline matched.
        return filterSameVertexPolyline.polyline3sResult;
    }

    /**
     * Matches a stored polyline whose whole vertex sequence equals the query, via
     * Geom2d.isSameFull with the flag false; the query arrays are kept by reference, so they must
     * not change during the search.
     */
    private class FilterSameVertexPolyline implements TraverseFilter{

        private int coordN;
        private double[] coordX;
        private double[] coordY;
        Polyline3s   polyline3sResult;

        public void setUp(final int coordinateNumber, final double[] coordinateX, final double[] coordinateY){
            coordN  = coordinateNumber;
            coordX  = coordinateX;
            coordY  = coordinateY;
            // Resetting here keeps a miss from returning the previous search's hit.
            polyline3sResult = null;
        }

        @Override
        public int acceptObject(final Object obj){

            Polyline3s polyline3s = (Polyline3s)obj;
            if ( Geom2d.isSameFull(coordN, coordX, coordY, polyline3s.size(), polyline3s.getX(),polyline3s.getY(), false)){
                // Records the hit and answers 1 instead of the 0 used for a miss, marking the
                // match to the traversal.
                polyline3sResult = polyline3s;
                return 1;
            }
            return 0;
        }
        
    }

    /**
     * Finds a stored polyline whose first vertex equals the given point; only tiles at that point
     * are visited, which is enough because a first vertex always lies inside its polyline's
     * bounding box.
     */
    public Polyline3s searchSameInitPolyline(final double coordinateX, final double coordinateY){
        
        if ( filterSameInitPolyline == null){
            filterSameInitPolyline = new FilterSameInitPolyline();
        }
        
        filterSameInitPolyline.setUp( coordinateX, coordinateY);
        tiles2dPolyline.traverse(coordinateX, coordinateY, filterSameInitPolyline, false, null);
        return filterSameInitPolyline.polyline3sResult;
    }

    private class FilterSameInitPolyline implements TraverseFilter{

        private double coordX;
        private double coordY;
        Polyline3s   polyline3sResult;

        public void setUp(final double coordinateX, final double coordinateY){
            this.coordX  = coordinateX;
            this.coordY  = coordinateY;
            polyline3sResult = null;
        }

        @Override
        public int acceptObject(final Object obj){

            Polyline3s polyline3s = (Polyline3s)obj;
            double[] x = polyline3s.getX();
            double[] y = polyline3s.getY();
            // Only index 0 is compared, so a polyline that merely ends at the point is not a
            // match; each stored polyline needs at least one vertex here.
            if ( Geom2d.isSame(coordX, coordY, x[0], y[0], false)){
                polyline3sResult = polyline3s;
                return 1;
            }
            return 0;
        }
        
    }

    /**
     * Collects every stored polyline that shares at least one segment with the query line, tested
     * by whether a query segment's midpoint lies on it; returns null when none, else a typed copy
     * of the collected list.
     */
    public Polyline3s[] searchSameSegmentPolyline0(final int coordinateNumber, final double[] coordinateX, final double[] coordinateY){
        
        if ( filterSameSegmentPolyline0 == null){
            filterSameSegmentPolyline0 = new FilterSameSegmentPolyline0();
        }
        
        Rect2d rect2d = new Rect2d();
        rect2d.expand(coordinateNumber, coordinateX, coordinateY);

        filterSameSegmentPolyline0.setUp( coordinateNumber, coordinateX, coordinateY);
        filterSameSegmentPolyline0.arrayList.clear();
        tiles2dPolyline.traverse(rect2d, filterSameSegmentPolyline0, false, null);
        
        if ( filterSameSegmentPolyline0.arrayList.isEmpty()){
            return null;
        }
        
        Object[] objectArray = filterSameSegmentPolyline0.arrayList.toArray();
        Polyline3s[] polyline3sArray = new Polyline3s[objectArray.length];
        System.arraycopy(objectArray, 0, polyline3sArray, 0, objectArray.length);
        return polyline3sArray;
    }

    /**
     * filterSameSegmentPolyline0のclass(inner class)
     */
    private class FilterSameSegmentPolyline0 implements TraverseFilter{

        private int     coordN;
        private double[] coordX;
        private double[] coordY;
        /**
         * Fresh per search via setUp and read by searchSameSegmentPolyline0 once the traversal
         * ends.
         */
        ArrayList   arrayList;

        public void setUp(final int coordinateNumber, final double[] coordinateX, final double[] coordinateY){
            coordN  = coordinateNumber;
            coordX  = coordinateX;
            coordY  = coordinateY;
            arrayList = new ArrayList(100);
        }

        @Override
        public int acceptObject(final Object obj){

            Polyline3s polyline3s = (Polyline3s)obj;
            // Guards against the same polyline being offered more than once in one traversal, so
            // each appears at most once in the result.
            if ( arrayList.contains(polyline3s)){
                return 0;         //既にarrayListに登録済みならなにもしない
            }
            
            int ii0 = 0;
            // Walks consecutive vertex pairs (ii0, ii1); with coordN below 2 the body never runs
            // and nothing matches. Example: segment (0,0)-(4,2) gives midpoint (2,1), which must
            // lie on the stored polyline.
            for ( int ii1 = 1; ii1 < coordN; ii0++, ii1++){
                //線分の中点
                double px = (coordX[ii0] + coordX[ii1]) / 2.0d;
                double py = (coordY[ii0] + coordY[ii1]) / 2.0d;
                // A segment counts when its midpoint is on the stored polyline, so a segment
                // meeting it only at an endpoint is not enough, while one lying along it is; the
                // flags passed to Geom2d.isOnPolyline are true and false.
                if ( Geom2d.isOnPolyline(px, py, polyline3s.size(), polyline3s.getX(), polyline3s.getY(), true, false)){
                    if ( !arrayList.contains(polyline3s)){
                        arrayList.add(polyline3s);
                    }
                    return 0;         //overlapするので登録して次のpolylineへ
                }
            }
            return 0;                 //no hit
        }
    }

    /**
     * Same test as searchSameSegmentPolyline0 but the query is several Polyline3d; the query box
     * covers all of them, and a stored polyline is collected when any segment of any query line
     * has its midpoint on it.
     */
    public Polyline3s[] searchSameSegmentPolyline1(final Polyline3d[] polyline3dArray){
        
        if ( filterSameSegmentPolyline1 == null){
            filterSameSegmentPolyline1 = new FilterSameSegmentPolyline1();
        }
        
        Rect2d rect2d = new Rect2d();
        rect2d.expand(polyline3dArray);

        filterSameSegmentPolyline1.setUp( polyline3dArray);
        filterSameSegmentPolyline1.arrayList.clear();
        tiles2dPolyline.traverse(rect2d, filterSameSegmentPolyline1, false, null);
        
        if ( filterSameSegmentPolyline1.arrayList.isEmpty()){
            return null;
        }
        
        Object[] objectArray = filterSameSegmentPolyline1.arrayList.toArray();
        Polyline3s[] polyline3sArray = new Polyline3s[objectArray.length];
        System.arraycopy(objectArray, 0, polyline3sArray, 0, objectArray.length);
        return polyline3sArray;
    }

    /**
     * filterSameSegmentPolyline1のclass(inner class)
     */
    private class FilterSameSegmentPolyline1 implements TraverseFilter{

        private Polyline3d[]    polylines;
        ArrayList   arrayList;

        public void setUp(final Polyline3d[] polyline3dArray){
            polylines  = polyline3dArray;
            arrayList = new ArrayList(100);
        }

        @Override
        public int acceptObject(final Object obj){

            Polyline3s polyline3s = (Polyline3s)obj;
            if ( arrayList.contains(polyline3s)){
                return 0;         //既にarrayListに登録済みならなにもしない
            }
            
            // Outer loop over query lines, inner loop over their segments; the first midpoint hit
            // adds the polyline and leaves both loops.
            for ( int ii = 0; ii < polylines.length; ii++){
                int jj0     = 0;
                int coordN  = polylines[ii].size();
                double[] coordX = polylines[ii].getX();
                double[] coordY = polylines[ii].getY();
                for ( int jj1 = 1; jj1 < coordN; jj0++, jj1++){
                    //線分の中点
                    double px = (coordX[jj0] + coordX[jj1]) / 2.0d;
                    double py = (coordY[jj0] + coordY[jj1]) / 2.0d;
                    if ( Geom2d.isOnPolyline(px, py, polyline3s.size(), polyline3s.getX(), polyline3s.getY(), true, false)){
                        arrayList.add(polyline3s);
                        return 0;         //overlapするので登録して次のpolylineへ
                    }
                }
            }
            return 0;                 //no hit
        }
    }

    /**
     * Returns polylines whose bounding box intersects the given box; only boxes are compared, so a
     * polyline can be returned even when none of its segments enters the box. Null when none.
     */
    public Polyline3s[] searchPolylineByRectangle(final double minX, final double minY, final double maxX, final double maxY){
        
        if ( filterPolylineByRectangle == null){
            filterPolylineByRectangle = new FilterPolylineByRectangle();
        }
        
        Rect2d rect2d = new Rect2d(minX, minY, maxX, maxY);

        filterPolylineByRectangle.setUp(minX, minY, maxX, maxY);
        filterPolylineByRectangle.arrayList.clear();
        tiles2dPolyline.traverse(rect2d, filterPolylineByRectangle, false, null);
        
        if ( filterPolylineByRectangle.arrayList.isEmpty()){
            return null;
        }
        
        return Polyline3sUtil.systemArraycopy(filterPolylineByRectangle.arrayList);
    }

    /**
     * filterPolylineByRectangleのclass(inner class)
     */
    private class FilterPolylineByRectangle implements TraverseFilter{

        private double minX, minY, maxX, maxY;
        /**
         * Scratch rectangle reused for every candidate, so no Rect2d is allocated per polyline.
         */
        private Rect2d  rectTmp = new Rect2d();
        ArrayList   arrayList;

        public void setUp(final double xMin, final double yMin, final double xMax, final double yMax){
            minX = xMin;
            minY = yMin;
            maxX = xMax;
            maxY = yMax;
            arrayList = new ArrayList(100);
        }

        @Override
        public int acceptObject(final Object obj){

            Polyline3s polyline3s = (Polyline3s)obj;
            if ( arrayList.contains(polyline3s)){
                return 0;         //既にarrayListに登録済みならなにもしない
            }
            
            polyline3s.getRectangle(rectTmp);
            // Whether touching edges count as intersecting is decided by Rect2d.isIntersect.
            if ( rectTmp.isIntersect(minX, minY, maxX, maxY)){
                arrayList.add(polyline3s);
            }
            return 0;
        }
    }
    
}
