/*
 * Stores axis-aligned rectangles, each wrapped in a Rect2s with a caller-supplied source, both in
 * an insertion-ordered list and in a Tiles2d index keyed by the rectangle itself. Queries by point
 * or by rectangle prime one of four filter objects created with the instance, run the tile
 * traversal with it, and read what it gathered. The filters, the duplicate-suppressing workHashSet
 * and the scratch workRect are shared fields, so one query must finish before the next starts on
 * the same instance. createMerged builds a new checker over the rectangles of two others.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect2sUtil;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.TraverseFilter;

/**
 * 任意の多数のrect2dを使った高速検索機能
 */
public class RectChecker {
    
    /**
     * Default per-tile count passed to Tiles2d by the two-argument constructor and by
     * createMerged.
     */
    private static final int RECTANGLE_PER_TILE = 30;
    
    private Tiles2d   rectTile;
    private ArrayList      rectList;
    
    private   FilterRectByPoint     filterRectByPoint     = new FilterRectByPoint();
    private   FilterRectByRectangle filterRectByRectangle = new FilterRectByRectangle();
    private   FilterRectByPointSpecial     filterRectByPointSpecial     = new FilterRectByPointSpecial();
    private   FilterIntersectByRectangle filterIntersectByRectangle = new FilterIntersectByRectangle();
    
    /**
     * Shared by FilterRectByRectangle and FilterRectByPoint to drop a rectangle offered more than
     * once in one query; each of their setUp calls clears it.
     */
    private   HashSet         workHashSet = new HashSet();
    
    /**
     * Scratch box for the overloads taking four doubles, so they need not allocate a Rect2d per
     * call; its contents are overwritten on each such call.
     */
    private   Rect2d        workRect    = new Rect2d();
    
    //=======================================================================
    public RectChecker(final Rect2d rect2dValid, final int size2sMax){
        this( rect2dValid, size2sMax, RECTANGLE_PER_TILE);
    }

    public RectChecker(final Rect2d rect2dValid, final int size2sMax, final int rec2dPerTileRequest){
        rectList= new ArrayList(size2sMax);
        // rect2dValid and size2sMax set up the tile grid; size2sMax is also the list's initial
        // capacity.
        rectTile   = new Tiles2d(rect2dValid, size2sMax, rec2dPerTileRequest);
    }

    /**
     * rectListへRect2sを追加する。
     */
    public final void addRect(final double minX, final double minY, final double maxX, final double maxY, final Object source){
        // The same Rect2s object goes into the tile index and the list, so search results are the
        // very objects held in the list.
        Rect2s rect2s = new Rect2s(minX, minY, maxX, maxY, source);
        rectTile.addRectangle(minX, minY, maxX, maxY, rect2s);
        rectList.add(rect2s);
    }
    
    /**
     * rectListのサイズを返す。
     */
    public final int size(){
        return rectList.size();
    }
    //=======================================================================
    /**
     * rectListを返す。
     */
    public final ArrayList referAllRecangle(){
        // Returns the live internal list, not a copy; anything added to it directly bypasses
        // rectTile, so the searches never find it, though size() counts it.
        return rectList;
    }
    /**
     * rectListが保持するすべてのRect2sのsourceを返す。
     */
    public final Object[] referAllSource(){
        // null, not an empty array, when empty; otherwise the sources in insertion order.
        if ( rectList.isEmpty()){
            return null;
        }
        Object[] objArr1    = rectList.toArray();
        Object[] objArr2    = new Object[objArr1.length];
        for ( int ii = 0; ii < objArr1.length; ii++){
            objArr2[ii] = ((Rect2s)objArr1[ii]).getSource();
        }
        return objArr2;
    }
    //=======================================================================
    public int getRectByPoint(final double coordinateX, final double coordinateY, final ArrayList arrayListResult){
        // Fills the caller's list with every rectangle for which Rect2s.isInsideOn holds at the
        // point; setUp clears that list first, so its earlier contents are lost. Returns the
        // number found.
        filterRectByPoint.setUp(coordinateX, coordinateY, arrayListResult);
        rectTile.traverse(coordinateX, coordinateY, filterRectByPoint, false, null);
        return arrayListResult.size();
    }

    /**
     * inner classのFilterRectByPointSpecial用メソッド。
     */
    public Rect2s getRectByPointSpecial(final double coordinateX, final double coordinateY){
        // Returns the first rectangle met in the traversal for which isInsideOnSpecial holds, or
        // null; when several qualify, traversal order picks which one.
        filterRectByPointSpecial.setUp(coordinateX, coordinateY);
        rectTile.traverse(coordinateX, coordinateY, filterRectByPointSpecial, false, null);
        return filterRectByPointSpecial.getRect2dsMatch();
    }

    /**
     * Returns null when nothing intersects, otherwise the result list converted to a Rect2s array
     * through Rect2sUtil.
     */
    public Rect2s[] getRect2sByRectangle(final double minX, final double minY, final double maxX, final double maxY){
        final ArrayList arrayList  = new ArrayList();
        if ( getRectByRectangle( minX, minY, maxX, maxY, arrayList) <= 0){
            return null;
        }else{
            return Rect2sUtil.systemArraycopy(arrayList);
        }
    }

    public Rect2s[] getRect2sByRectangle(final Rect2d rect2d){
        final ArrayList arrayList  = new ArrayList();
        if ( getRectByRectangle(rect2d, arrayList) <= 0){
            return null;
        }else{
            return Rect2sUtil.systemArraycopy(arrayList);
        }
    }

    /**
     * Collects rectangles intersecting rect2d into the caller's list after clearing it; the tile
     * traversal narrows the candidates and Rect2s.isIntersect decides each one.
     */
    public int getRectByRectangle(final Rect2d rect2d, final ArrayList arrayListResult){
        filterRectByRectangle.setUp( rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, arrayListResult);
        rectTile.traverse(rect2d, filterRectByRectangle, false, null);
        return arrayListResult.size();
    }
    
    public int getRectByRectangle(final double minX, final double minY, final double maxX, final double maxY, final ArrayList arrayListResult){
        filterRectByRectangle.setUp( minX, minY, maxX, maxY, arrayListResult);
        // The box is copied into workRect because the traversal takes a Rect2d.
        workRect.minX = minX;
        workRect.minY = minY;
        workRect.maxX = maxX;
        workRect.maxY = maxY;
        rectTile.traverse(workRect, filterRectByRectangle, false, null);
        return arrayListResult.size();
    }
    
    /**
     * Answers whether any stored rectangle intersects, without building a result list.
     */
    public boolean isIntersectByRectangle(final Rect2d rect2d){
        
        filterIntersectByRectangle.setUp( rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY);
        rectTile.traverse(rect2d, filterIntersectByRectangle, false, null);
        return filterIntersectByRectangle.status;
    }
    
    public boolean isIntersectByRectangle( final double minX, final double minY, final double maxX, final double maxY){
        
        filterIntersectByRectangle.setUp( minX, minY, maxX, maxY);
        workRect.minX = minX;
        workRect.minY = minY;
        workRect.maxX = maxX;
        workRect.maxY = maxY;
        rectTile.traverse(workRect, filterIntersectByRectangle, false, null);
        return filterIntersectByRectangle.status;
    }

    /**
     * filterRectByRectangleのclass(inner class)
     */
    private class FilterRectByRectangle implements TraverseFilter{

        private double      minX, minY, maxX, maxY;
        private ArrayList   arrayList;

        public void setUp( final double minX, final double minY, final double maxX, final double maxY,
                final ArrayList arrayListResult){
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            this.arrayList = arrayListResult;
            // Clearing both the result list and the shared set is what makes each query start
            // empty; without it old results would remain and rectangles seen last time would be
            // skipped.
            this.arrayList.clear();
            workHashSet.clear();
        }

        @Override
        public int acceptObject(final Object obj){
            Rect2s rect2s = (Rect2s)obj;
            if ( rect2s.isIntersect(minX, minY, maxX, maxY)){
                // Duplicates are caught through workHashSet rather than by scanning the result
                // list.
                if ( !workHashSet.contains(rect2s)){
                    arrayList.add(rect2s);
                    workHashSet.add(rect2s);
                }
            }
            return 0;
        }
    }

    /**
     * filterRectByPointSpecialのclass(inner class)
     */
    private class FilterRectByPointSpecial implements TraverseFilter{

        private double      pointX, pointY;
        private Rect2s      rect2dsMatch;

        public void setUp( final double coordinateX, final double coordinateY){
            pointX = coordinateX;
            pointY = coordinateY;
            rect2dsMatch = null;
        }

        @Override
        public int acceptObject(final Object obj){

            Rect2s rect2s = (Rect2s)obj;
            if ( rect2s.isInsideOnSpecial(pointX, pointY)){
                rect2dsMatch = rect2s;
                return 1;                       //見つかったので終了
            }

            //以下は無条件に
            return 0;
        }

        Rect2s getRect2dsMatch(){
            return rect2dsMatch;
        }
    }

    /**
     * filterRectByPointのclass(inner class)
     */
    private class FilterRectByPoint implements TraverseFilter{

        private double      pointX, pointY;
        private ArrayList   arrayList;

        public void setUp( final double coordinateX, final double coordinateY, final ArrayList arrayListResult){
            pointX = coordinateX;
            pointY = coordinateY;
            arrayList = arrayListResult;
            arrayList.clear();
            workHashSet.clear();
        }

        @Override
        public int acceptObject(final Object obj){

            Rect2s rect2s = (Rect2s)obj;
            // Unlike getRectByPointSpecial, every rectangle passing isInsideOn is collected, not
            // just the first.
            if ( rect2s.isInsideOn(pointX, pointY)){
                if ( !workHashSet.contains(rect2s)){
                        arrayList.add(rect2s);
                    workHashSet.add(rect2s);
                }
            }

            //以下は無条件に
            return 0;
        }
    }

    /**
     * 矩形範囲内と1つでも交差した時点でそこで終わる
     */
    private class FilterIntersectByRectangle implements TraverseFilter {

        private double minX, minY, maxX, maxY;
        boolean status;

        public void setUp(final double minX, final double minY, final double maxX, final double maxY){
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            // Reset so a query with no hit reports false rather than an earlier result.
            status = false;
        }

        @Override
        public int acceptObject(final Object obj){

            if ( ((Rect2s)obj).isIntersect(minX, minY, maxX, maxY)){
                status = true;
                // Returns 2 on the first hit, a different code from the 1 used by
                // FilterRectByPointSpecial; status already holds the answer.
                return 2;
            }
            return 0;
        }
    }
    
    /**
     * 2つのRectCheckerの矩形をまとめた新しいRectCheckerを作成する。
     */
    public static final RectChecker createMerged(final RectChecker rect2dList0, final RectChecker rect2dList1){
        Object[] objArr0 = null;
        Object[] objArr1 = null;
        int arrayListSize = 0;
        // The new boundary is the union of all rectangles of both inputs, not of the inputs' own
        // tile boundaries; either input may be null or empty.
        Rect2d rect2dBoundary = new Rect2d();
        if ( rect2dList0!= null && rect2dList0.rectList != null && !rect2dList0.rectList.isEmpty()){
            objArr0     = rect2dList0.rectList.toArray();
            for ( int jj = 0; jj < objArr0.length; jj++){
                rect2dBoundary.expand((Rect2s)objArr0[jj]);
            }
            arrayListSize += objArr0.length;
        }
        if ( rect2dList1!= null && rect2dList1.rectList != null && !rect2dList1.rectList.isEmpty()){
            objArr1     = rect2dList1.rectList.toArray();
            for ( int jj = 0; jj < objArr1.length; jj++){
                rect2dBoundary.expand((Rect2s)objArr1[jj]);
            }
            arrayListSize += objArr1.length;
        }
        // Both inputs null or empty gives null rather than an empty checker.
        if ( arrayListSize == 0){
            return null;
        }
        // Capacity is the combined count; the per-tile count is the default, whatever the inputs
        // were built with.
        RectChecker rect2dListResult = new RectChecker(rect2dBoundary, arrayListSize, RECTANGLE_PER_TILE);
        if ( objArr0 != null){
            for ( int jj = 0; jj < objArr0.length; jj++){
                Rect2s rect2s = (Rect2s)objArr0[jj];
                // The same Rect2s objects are shared with the inputs rather than copied, so each
                // one is now indexed in both the old and the new checker.
                rect2dListResult.rectTile.addRectangle(rect2s.minX, rect2s.minY, rect2s.maxX, rect2s.maxY, rect2s);
                rect2dListResult.rectList.add(rect2s);
            }
        }
        if ( objArr1 != null){
            for ( int jj = 0; jj < objArr1.length; jj++){
                Rect2s rect2s = (Rect2s)objArr1[jj];
                rect2dListResult.rectTile.addRectangle(rect2s.minX, rect2s.minY, rect2s.maxX, rect2s.maxY, rect2s);
                rect2dListResult.rectList.add(rect2s);
            }
        }
        return rect2dListResult;
    }
    
}
