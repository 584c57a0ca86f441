/*
 * Helpers for arrays of Segment3p: converting an ArrayList to a typed array, sorting by planar
 * length, computing a planar bounding Rect2d, and building a TIN from the segments.
 * createTriPointTile feeds every segment's endpoints into a TINCreator, calls setUp, shows a
 * Monitor when a parent component is given, and then fills a TriPointTile. It returns null when
 * fewer than three points exist or when the build fails.
 */
package ixdefen.geometry;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;

import org.jogamp.vecmath.Point3d;

//=====================================================
//     Segment3p Utility
//=====================================================
public class Segment3pUtil {

  //------------------------------------------------------
  // Segment3p の ArrayList を Segment3p[] に変換して返す
  //------------------------------------------------------
  public static Segment3p[] systemArraycopy(ArrayList segment3pList) {
    // A null or empty list gives null; an element that is not a Segment3p makes arraycopy throw
    // ArrayStoreException.
    if (segment3pList == null) return null;
    if (segment3pList.isEmpty()) return null;
    Object[] objectArray = segment3pList.toArray();
    Segment3p[] segment3pArray = new Segment3p[objectArray.length];
    System.arraycopy(objectArray, 0, segment3pArray, 0, objectArray.length);
    return segment3pArray;
  }

  //---------------------------------------------------
  //  平面線分（Segment3p[])を短い順にソートするためのデータ
  //---------------------------------------------------
  private static class DataSetFromShort implements Comparable {
    Segment3p segment3p;
    double length2;

    DataSetFromShort(Segment3p segment3p) {
      this.segment3p = segment3p;
      Point3d p1 = segment3p.getInit();
      Point3d p2 = segment3p.getTerm();
      double dx = p2.x-p1.x;
      double dy = p2.y-p1.y;
      length2 = dx*dx + dy*dy;  // 2次元平面距離の2乗
    }
    @Override
    public int compareTo(Object o) {
      DataSetFromShort object = (DataSetFromShort)o;
      // Returns -1, 1 or 0 by direct comparison, so small fractional differences between lengths
      // still order correctly.
      if (this.length2 < object.length2) return -1;       // 自分が小さい
      else if (this.length2 > object.length2) return  1;  // 自分が大きい
      else return 0;  // 一致
    }
  }

  //-----------------------------------------------------
  //   平面線分（Segment3p[])を2次元長の短い順にソートする
  //-----------------------------------------------------
  public static Segment3p[] sortFromShort2D(Segment3p[] segment3pArray) {
    if (segment3pArray == null) return null;
    // Arrays of zero or one element are returned as they are, not copied; longer input yields a
    // new array and leaves the input unchanged.
    if (segment3pArray.length <= 1) return segment3pArray;

    DataSetFromShort dataSetArray[] = new DataSetFromShort[segment3pArray.length];
    for (int i=0; i<segment3pArray.length; i++) {
      dataSetArray[i] = new DataSetFromShort(segment3pArray[i]);
    }
    // Arrays.sort on objects is stable, so segments of equal plan length keep their input order:
    // lengths 5, 2, 5 sort to 2, 5, 5 with the first 5 still ahead of the second.
    Arrays.sort(dataSetArray);  // 整列する（compareTo使用）
    Segment3p[] sortedSegment3pArray = new Segment3p[dataSetArray.length];
    for (int i=0; i<dataSetArray.length; i++) {
      sortedSegment3pArray[i] = dataSetArray[i].segment3p;
    }
    return sortedSegment3pArray;
  }

  //----------------------------------------------------
  //   平面線分群（Segment3p）を含む Zレンジを持たない
  //    全領域を示す 2次元レクタングルを返す
  //----------------------------------------------------
  public static Rect2d createRect2d(Segment3p[] segment3pArray) {
    if (segment3pArray == null) return null;
    // An empty array still returns a Rect2d, one that was never expanded; z is not tracked.
    Rect2d rect2d = new Rect2d();
    for (int i=0; i<segment3pArray.length; i++) {
      rect2d.expand(segment3pArray[i].getInit());
      rect2d.expand(segment3pArray[i].getTerm());
    }
    return rect2d;
  }

  //---------------------------------------------------------------------
  //  平面線分群（Segment3p[]) からTINを作成しTriPointTileを返す。
  //---------------------------------------------------------------------
  public static TriPointTile createTriPointTile(Segment3p[] segment3pArray,
                                                     String text,
                                                     Component parent) {
    TINCreateInfo info = new TINCreateInfo(16);
    info.setOption(1, true);

    Rect2d rect2d = new Rect2d();
    // The bounding rect covers all endpoints before any segment is added, and the same rect is
    // given to both the creator and the tile.
    rect2d.expand(segment3pArray);
    TINCreator tinCreator = new TINCreator(rect2d, segment3pArray.length, info);

    for (int i=0; i<segment3pArray.length; i++) {
      Point3d p1 = segment3pArray[i].getInit();
      Point3d p2 = segment3pArray[i].getTerm();
      // Each segment itself is handed to the creator along with its coordinates.
      tinCreator.addSegment(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, segment3pArray[i]);
    }

    // Fewer than three points cannot form a triangle, so null is returned before setUp is called.
    if (tinCreator.getPointCount() < 3) {
      return null;
    }
    tinCreator.setUp();
    // The progress Monitor is shown only when a parent component is given; its title carries the
    // text and the comma-formatted segment count.
    if (parent != null) {
      String title = "TIN作成 "+text+" 線分の数 = "+Fmt.insertComma(segment3pArray.length);
      new Monitor(tinCreator, title).spawn(parent);
    }
    TriPointTile tile = new TriPointTile(rect2d, segment3pArray.length*2);
    boolean result = tinCreator.createTIN(tile);
    // When createTIN reports failure, null is returned and the tile is dropped; endAdd runs only
    // after a successful build.
    if (result == false) {
      tinCreator.isCanceled();
      return null;
    }
    tile.endAdd();
    return tile;
  }
}
