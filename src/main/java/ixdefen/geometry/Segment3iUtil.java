/*
 * Converts raw ArrayLists of Segment3i into typed arrays, and finds by linear scan the first
 * segment whose start and end coordinates each lie strictly within a tolerance of the given
 * values. The list lookup converts through systemArraycopy and then delegates to the array lookup,
 * so both return the same match.
 */
package ixdefen.geometry;

import java.util.ArrayList;

//============================================
//     整数属性付き Segment3i Utility
//============================================
public class Segment3iUtil {

  //------------------------------------------------------
  // Segment3i の ArrayList を Segment3i[] に変換して返す
  //------------------------------------------------------
  public static Segment3i[] systemArraycopy(ArrayList segment3iList) {
    // A null or empty list yields null rather than a zero-length array, so callers must test for
    // null before using the result.
    if (segment3iList == null) return null;
    if (segment3iList.isEmpty()) return null;
    Object[] objectArray = segment3iList.toArray();
    Segment3i[] segment3iArray = new Segment3i[objectArray.length];
    // System.arraycopy checks each element's type as it copies, so a list holding anything other
    // than Segment3i throws ArrayStoreException here.
    System.arraycopy(objectArray, 0, segment3iArray, 0, objectArray.length);
    return segment3iArray;
  }

  //-------------------------------------------------------------
  // 同じ Point3d を持つ Segment3i を ArrayList から検索
  // return 同じPoint3dを持つ Segment3i,  該当なければ null
  //-------------------------------------------------------------
  public static Segment3i getSegment3i(ArrayList list,
                              double initX, double initY, double initZ,
                              double termX, double termY, double termZ, double tolerance) {
    // An empty list returns null at once; a non-empty list is converted and searched by the array
    // overload.
    if (list.isEmpty()) return null;
    return getSegment3i(systemArraycopy(list), initX, initY, initZ, termX, termY, termZ, tolerance);
  }

  //--------------------------------------------------------------
  // 同じ Point3d を持つ Segment3i を Segment3i[] より検索
  // return 同じPoint3dを持つ Segment3i,  該当なければ null
  //--------------------------------------------------------------
  public static Segment3i getSegment3i(Segment3i[] arraySegment3i,
                      double initX, double initY, double initZ,
                      double termX, double termY, double termZ, double tolerance) {
    if (arraySegment3i == null) return null;
    for (int i=0; i<arraySegment3i.length; i++) {
      // The match depends on direction: a segment stored with its ends swapped does not match.
      // Example with tolerance 0.01: a stored init of (1.0, 2.0, 0) matches a query of (1.005,
      // 2.0, 0) but not (1.01, 2.0, 0), because the test is strictly less than.
      if (Math.abs(arraySegment3i[i].initX-initX)<tolerance &&
        Math.abs(arraySegment3i[i].initY-initY)<tolerance &&
        Math.abs(arraySegment3i[i].initZ-initZ)<tolerance &&

        Math.abs(arraySegment3i[i].termX-termX)<tolerance &&
        Math.abs(arraySegment3i[i].termY-termY)<tolerance &&
        Math.abs(arraySegment3i[i].termZ-termZ)<tolerance) {
        return arraySegment3i[i];
      }
    }
    return null;
  }
}
