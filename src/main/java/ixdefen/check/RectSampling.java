/*
 * Builds per-axis histograms of 2D points within a fixed rectangle, then derives a tighter
 * rectangle that leaves out the sparse margins on each side. Points arrive through addPoint and
 * addPolyline, both of which feed checkPoint, which bins x and y independently into 1000 cells
 * each. getRestrictRectangle can be called at any time and uses the counts gathered so far; with
 * SAMPLING_RATIO 0.80 each axis drops about 5.3 % of the points at each end. If the constructor's
 * rectangle is invalid, every call does nothing and the result is null.
 */
package ixdefen.check;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * 2次元点すべてのサンプリングdataを集計する。具体的にはx-range、y-rangeのそれぞれを1000分割し、
 * 各領域に入る点の数を記録する。
 * 全体の点のうちsampling_ratio=80%が残るように、x-range、y-rangeのそれぞれの両端から
 * 点を廃除し、残った範囲を最終的な範囲とする。
 */
public class RectSampling implements PointProcessable, PolylineProcessable{
    
    private static final int    CELL_NUMBER = 1000;
    private static final double SAMPLING_RATIO = 0.80d;
    
    private Rect2d               rect2dALLPoint;
    /**
     * Width and height of one cell, the rectangle's extent divided by CELL_NUMBER; left at 0 when
     * the rectangle is invalid.
     */
    private double              sizeX, sizeY;
    private int[]               countX  = new int[CELL_NUMBER];
    private int[]               countY  = new int[CELL_NUMBER];
    /**
     * Total points binned; it equals the sum of countX and of countY, since each point adds to
     * exactly one cell of each.
     */
    private int                 pointCount;
    
    //=======================================================================
    public RectSampling(Rect2d rect2dALLPoint0){
        // An invalid rectangle leaves rect2dALLPoint null, which every other method checks first.
        if ( rect2dALLPoint0.isValid()){
            rect2dALLPoint = rect2dALLPoint0;
            sizeX   = (rect2dALLPoint.maxX - rect2dALLPoint.minX) / (double)CELL_NUMBER;
            sizeY   = (rect2dALLPoint.maxY - rect2dALLPoint.minY) / (double)CELL_NUMBER;
        }else{
            ErrorLog.println("RectSampling::RectSampling invalid rect2d");
        }
    }
    
    @Override
    public void addPoint(final Point3d point, final Object obj){
        if ( rect2dALLPoint == null){
            return;
        }
        if ( point == null){
            ErrorLog.println("RectSampling::addPoint null point");
            return;
        }
        
        checkPoint( point.x, point.y);
    }
    
    @Override
    public void addPolyline(final Polyline3d polyline, final Object obje){
        if ( rect2dALLPoint == null){
            return;
        }
        if ( polyline == null){
            ErrorLog.println("RectSampling::addPolyline null polyline");
            return;
        }
        int coordinateNumber = polyline.size();
        if ( coordinateNumber < 2){
            ErrorLog.println("RectSampling::addPolyline size=" + coordinateNumber);
            return;
        }
        double[] coordinateX = polyline.getX();
        double[] coordinateY = polyline.getY();
        
        // A closed polyline repeats its first vertex at the end; dropping the last one keeps that
        // point from being counted twice.
        if ( Geom2d.isSame(coordinateX[0], coordinateY[0], coordinateX[coordinateNumber - 1], coordinateY[coordinateNumber - 1])){
            coordinateNumber--;
        }
        
        for ( int ii = 0; ii < coordinateNumber; ii++){
            checkPoint( coordinateX[ii], coordinateY[ii]);
        }
    }
    
    private void checkPoint( final double coordinateX, final double coordinateY){
        
        // The cast truncates toward zero. Example: minX 0 and maxX 100 give sizeX 0.1, so x 12.34
        // lands in cell 123, while x -5 gives -50 and x 100 gives 1000, both clamped below.
        int xNum = (int)((coordinateX - rect2dALLPoint.minX) / sizeX);
        int yNum = (int)((coordinateY - rect2dALLPoint.minY) / sizeY);
        
        // Points outside the rectangle are not dropped but counted in the nearest edge cell.
        if ( xNum < 0){
            xNum = 0;
        }else if ( xNum >= CELL_NUMBER){
            xNum = CELL_NUMBER - 1;
        }
        if ( yNum < 0){
            yNum = 0;
        }else if ( yNum >= CELL_NUMBER){
            yNum = CELL_NUMBER - 1;
        }
        
        countX[xNum]++;
        countY[yNum]++;
        pointCount++;
    }
    
    public Rect2d getRestrictRectangle(){
        
        if ( rect2dALLPoint == null){
            return null;
        }
        if ( pointCount <= 0){
            return null;
        }
        
        // sqrt(0.8) ≈ 0.894 is kept per axis so both axes together keep about 80 %, and the rest
        // is split evenly between the two ends. Example: 10000 points gives about 528 discarded at
        // each end.
        double  discardPoint    = pointCount * ((1.0d - Math.sqrt(SAMPLING_RATIO)) / 2.0d);
        Rect2d  rect2dResult    = new Rect2d(rect2dALLPoint.minX, rect2dALLPoint.minY, rect2dALLPoint.maxX, rect2dALLPoint.maxY);
        
        int countSum = 0;
        for ( int ii = 0; ii < CELL_NUMBER; ii++){
            countSum += countX[ii];
            // Stops at the first cell where the running count from the low end exceeds
            // discardPoint; minX becomes that cell's lower edge, so the cell that crosses the
            // threshold is kept whole.
            if ( countSum > discardPoint){
                rect2dResult.minX  = rect2dALLPoint.minX + sizeX * ii;
                break;
            }
        }
        countSum = 0;
        for ( int ii = CELL_NUMBER - 1; ii >= 0; ii--){
            countSum += countX[ii];
            if ( countSum > discardPoint){
                // From the high end, maxX becomes the upper edge of the first cell that crosses
                // the threshold.
                rect2dResult.maxX  = rect2dALLPoint.minX + sizeX * (ii + 1);
                break;
            }
        }
        
        countSum = 0;
        // The same two scans are repeated for Y with countY and sizeY.
        for ( int ii = 0; ii < CELL_NUMBER; ii++){
            countSum += countY[ii];
            if ( countSum > discardPoint){
                rect2dResult.minY  = rect2dALLPoint.minY + sizeY * ii;
                break;
            }
        }
        countSum = 0;
        for ( int ii = CELL_NUMBER - 1; ii >= 0; ii--){
            countSum += countY[ii];
            if ( countSum > discardPoint){
                rect2dResult.maxY  = rect2dALLPoint.minY + sizeY * (ii + 1);
                break;
            }
        }
        
        return rect2dResult;
    }
}
