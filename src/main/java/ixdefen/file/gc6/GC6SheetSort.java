/*
 * Returns a new array of the sheets ordered by squared planar distance from each sheet's 2D centre
 * to centerPoint, nearest first, ignoring its z; each sheet is paired with its distance in a
 * DataSet and the pairs are sorted.
 */
package ixdefen.file.gc6;

import java.util.Arrays;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 図郭を指定点からの距離で近い順に並べかえる
 */
public class GC6SheetSort {

static GC6Sheet[] sort(GC6Sheet[] gc6Sheets,Point3d centerPoint){
  DataSet[] dataSet=new DataSet[gc6Sheets.length];
  for(int i=0;i<gc6Sheets.length;i++){
    Point2d center2=gc6Sheets[i].getPoint2dCenter();
    double dx=center2.x-centerPoint.x;
    double dy=center2.y-centerPoint.y;
    dataSet[i]=new DataSet(gc6Sheets[i],dx*dx+dy*dy);
  }
  // Equal distances keep their input order, since sorting an object array is stable.
  Arrays.sort(dataSet);// DataSet.compareToによる
  GC6Sheet[] gc6SheetsSorted=new GC6Sheet[dataSet.length];
  for(int i=0;i<dataSet.length;i++){
    gc6SheetsSorted[i]=dataSet[i].gc6Sheet;
  }
  return gc6SheetsSorted;
}

/**
 * 距離の2乗で並べかえるための補助クラス。
 */
private static class DataSet implements Comparable{
  GC6Sheet gc6Sheet;
  private double dist2;
  DataSet(GC6Sheet gc6Sheet,double dist2){
    this.gc6Sheet=gc6Sheet;
    this.dist2=dist2;
  }

  public int compareTo(Object o) {
    DataSet comp=(DataSet)o;
    if(dist2<comp.dist2)return -1;
    if(dist2>comp.dist2)return 1;
    return 0;
  }

}

}
