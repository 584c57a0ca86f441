/*
 * Orders GC6Cell objects nearest first by the planar distance from each cell's 2D center to the
 * reference point's x and y, ignoring z. Each cell is paired with its squared distance in a
 * DataSet, the pairs are sorted, and the cells are read back into a new array.
 */
package ixdefen.file.gc6;

import java.util.Arrays;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

// *** GC6Cellの配列を与点になるべく接近した順にソートする
public class GC6CellSort{
  
  static GC6Cell[] sort(GC6Cell[] cell, Point3d point3dRefer){

    DataSet[] dataSet = new DataSet[cell.length];
    for(int ii = 0; ii < cell.length; ii ++){
      Point2d point2dCenter = cell[ii].getPoint2dCenter();
      double xs = point2dCenter.x - point3dRefer.x;
      double ys = point2dCenter.y - point3dRefer.y;
      dataSet[ii] = new DataSet(cell[ii], xs * xs + ys * ys);
    }
    // Sorting an object array is stable, so cells at equal distance keep their input order.
    Arrays.sort(dataSet);
    GC6Cell[] resultCell = new GC6Cell[dataSet.length];
    for(int ii = 0; ii < dataSet.length; ii ++){
      resultCell[ii] = dataSet[ii].gc6Cell;
    }
    return resultCell;
  }


  private static class DataSet implements Comparable{
    
    GC6Cell gc6Cell;
    
    private double dist2;
    
    DataSet(GC6Cell gc6Cell, double dist2){
      this.gc6Cell = gc6Cell;
      this.dist2 = dist2;
    }
    
    public int compareTo(Object obj){
      
      DataSet dataSet = (DataSet)obj;
      if(dist2 < dataSet.dist2) return -1;
      if(dist2 > dataSet.dist2) return 1;
      return 0;
    }
  } // end of class DataSet
}
