/*
 * A Point4d carrying an attached source object and ordered by w, plus a static helper that removes
 * consecutive points with equal xy from an array in place.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Point4d;

public class Point4s extends Point4d implements Comparable{

  private Object source;

  public Point4s() {
    source = null;
  }

  public Point4s(double x, double y, double z, Object source) {
    super(x, y, z, 0.0);
    this.source = source;
  }

  public Point4s(double x, double y, double z, double w, Object source) {
    super(x, y, z, w);
    this.source = source;
  }

  public void delete() {
    this.source = null;
  }
  public final Object getSource() {
    return this.source;
  }
  public final void setSource(Object obj) {
    source = obj;
  }
  /**
   * Compares w only; x, y, z and source are ignored, and a NaN w compares equal.
   */
  public int compareTo(Object obj) {
    Point4s p = (Point4s)obj;
    if (this.w < p.w) return -1;
    if (this.w > p.w) return 1;
    else return 0;
  }
  /**
   * 隣り合う同じ点を削除する
   * @param objs
   * @return 点の数
   */
  public static int removeSamePoint(Object[] objs) {
    if (objs == null) return 0;
    int numDws = objs.length;
    if (numDws < 2) {
      return numDws;
    }

    // On an xy match, later elements shift left over objs[k] and both indexes step back, so the
    // same pair is tested again. For example A, A, B becomes A, B with a count of 2. Slots past
    // the returned count keep their old references.
    for (int i = 0, k = 1; k < numDws; ) {
      Point4s q1 = (Point4s)objs[i];
      Point4s q2 = (Point4s)objs[k];
      if (Geom2d.isSame(q1.x, q1.y, q2.x, q2.y)) {
        // shift the remaining elements one slot forward
        int m = k;
        for (int j = k + 1; j < numDws; j++) {
          objs[m] = objs[j];
          ++m;
        }
        --numDws;
        --i;
        --k;
      }
      ++i;
      ++k;
    }
    return numDws;
  }
}
