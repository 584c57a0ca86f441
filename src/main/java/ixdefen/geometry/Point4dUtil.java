/*
 * Helpers that clean and convert point arrays. They copy a list into an array, sort by w, and
 * merge points sharing an xy into one that keeps the lower or higher z, using a PointChecker as
 * the lookup. They also drop points whose z marks an undefined elevation and convert x and y in
 * place through BL2XY.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.SortDouble;

import org.jogamp.vecmath.Point4d;

public class Point4dUtil {

  /**
   * ArrayListの内容をPoint4d[ ]にコピーし返す
   * @param list ArrayList(Point4d)
   * @return Point4d[ ]、空ならnull
   */
  public static Point4d[] systemArraycopy(ArrayList list) {
    // Empty gives null, not an empty array; deleteUndefElev passes that on to its caller.
    if (list.isEmpty()) {
      return null;
    }
    Object[] objs = list.toArray();
    Point4d[] vtx = new Point4d[objs.length];
    // Every element must be a Point4d, otherwise System.arraycopy throws ArrayStoreException.
    System.arraycopy(objs, 0, vtx, 0, objs.length);
    return vtx;
  }
  /**
   * wの小さい順にソートする
   * @param point4ds Point4d[ ]
   * @return Point4d[ ]
   */
  public static Point4d[] sortFromMinW(Point4d[] point4ds) {
    // Null and empty both give null. A single point returns the same array, and longer input gives
    // a new array, leaving the input order unchanged.
    if (point4ds == null || point4ds.length == 0) {
      return null;
    }
    if (point4ds.length <= 1) {
      return point4ds;
    }
    // sort
    SortDouble[] sd = new SortDouble[point4ds.length];
    for (int i = 0; i < point4ds.length; i++) {
      sd[i] = new SortDouble(point4ds[i].w, point4ds[i]);
    }
    Arrays.sort(sd);
    // construct new array
    Point4d[] newPoint4ds = new Point4d[sd.length];
    for (int i = 0; i < sd.length; i++) {
      newPoint4ds[i] = (Point4d)sd[i].getObject();
    }
    return newPoint4ds;
  }

  /**
   * 同一点を削除する
   * @param point4ds Point4d[ ]
   * @return Point4d[ ]
   */
  public static Point4d[] removeSameXy(Point4d[] point4ds,
      boolean fmin /* true:use min z */) {

    if (point4ds == null) {
      return null;
    }
    if (point4ds.length == 1) {
      return point4ds;
    }

    // Copies are made because a merge changes the kept point's z, so the caller's points stay
    // unchanged.
    Point4d[] points = new Point4d[point4ds.length];
    for (int i = 0; i < point4ds.length; i++) {
      points[i] = new Point4d(point4ds[i].x, point4ds[i].y,
          point4ds[i].z, point4ds[i].w);
    }

    Rect2d rect = new Rect2d();
    rect.expand(point4ds);

    // The checker covers the bounds of all points and is sized by their count.
    PointChecker ptChecker = new PointChecker(rect, point4ds.length);
    int countSame = 0;
    for (int i = 0; i < points.length; i++) {
      // Null means no earlier point at this xy, so this copy is kept and is both the stored
      // coordinate and the source.
      Point3s point3s = ptChecker.searchPoint(points[i].x, points[i].y, null,
          true);
      if (point3s == null) {
        ptChecker.addPoint(points[i], points[i]);
      }
      else {
        // A later point at the same xy is dropped and only lowers (fmin) or raises the kept z. For
        // example z values 5, 3, 7 at one xy give 3 with fmin and 7 without it. The kept w stays
        // that of the first point.
        Point4d a = (Point4d)point3s.getSource();
        if (fmin) {
          if (points[i].z < a.z) {
            a.z = points[i].z;
          }
        }
        else {
          if (points[i].z > a.z) {
            a.z = points[i].z;
          }
        }
        ++countSame;
      }
    }

    // The result is built from the points the checker holds, one per distinct xy, in the order the
    // checker returns them.
    Point3s[] point3sArray = ptChecker.getPoint3sArray();
    if (point3sArray == null) {
      ErrorLog.println("Point4dUtil::removeSameXy point3s is null");
      return null;
    }
    Point4d[] newPoint = new Point4d[point3sArray.length];
    for (int i = 0; i < point3sArray.length; i++) {
      newPoint[i] = (Point4d)point3sArray[i].getSource();
    }
    return newPoint;
  }

  /**
   * 同一点を削除する
   * @param point4ds Point4d[ ]
   * @return Point4d[ ]
   */
  public static Point4d[] removeSameBl(Point4d[] point4ds,
      boolean fmin /* true:use min z */) {

    if (point4ds == null) {
      return null;
    }
    if (point4ds.length == 1) {
      return point4ds;
    }

    Point4d[] points = new Point4d[point4ds.length];
    for (int i = 0; i < point4ds.length; i++) {
      points[i] = new Point4d(point4ds[i].x, point4ds[i].y,
          point4ds[i].z, point4ds[i].w);
    }

    Rect2d rect = new Rect2d();
    rect.expand(point4ds);
    // Bounds and every coordinate are scaled by the same factor, so lookups compare scaled values
    // and each scaled point lies inside the checker's bounds.
    rect.minX *= 100000.0;
    rect.minY *= 100000.0;
    rect.maxX *= 100000.0;
    rect.maxY *= 100000.0;

    PointChecker ptChecker = new PointChecker(rect, point4ds.length);
    int countSame = 0;
    for (int i = 0; i < points.length; i++) {
      Point3s point3s = ptChecker.searchPoint(points[i].x * 100000.0,
          points[i].y * 100000.0, null,
          true);
      if (point3s == null) {
        ptChecker.addPoint(points[i].x * 100000.0,
            points[i].y * 100000.0, points[i].z, points[i],
            false);
      }
      else {
        Point4d a = (Point4d)point3s.getSource();
        if (fmin) {
          if (points[i].z < a.z) {
            a.z = points[i].z;
          }
        }
        else {
          if (points[i].z > a.z) {
            a.z = points[i].z;
          }
        }
        ++countSame;
      }
    }
    // Only logs the number of merged points; the result is not affected.
    if (countSame > 0) {
      Chk.wrt("Point4dUtil::removeSameBl countSame = " +
          Fmt.insertComma(countSame));
    }

    Point3s[] point3sArray = ptChecker.getPoint3sArray();
    if (point3sArray == null) {
      ErrorLog.println("Point4dUtil::removeSameBl point3s is null");
      return null;
    }
    Point4d[] newPoint = new Point4d[point3sArray.length];
    for (int i = 0; i < point3sArray.length; i++) {
      newPoint[i] = (Point4d)point3sArray[i].getSource();
    }
    return newPoint;
  }

  /**
   * 標高未定義を削除する
   * @param point4ds Point4d[ ]
   * @return Point4d[ ]
   */
  public static Point4d[] deleteUndefElev(Point4d[] point4ds) {
    if (point4ds == null || point4ds.length == 0) {
      return null;
    }
    // A first scan avoids copying when every elevation is defined, in which case the input array
    // itself is returned.
    boolean isDefined = true;
    for (int i = 0; i < point4ds.length; i++) {
      // z at or below -999.0 counts as undefined.
      if (point4ds[i].z <= -999.0) {
        isDefined = false;
        break;
      }
    }
    if (isDefined) {
      return point4ds;
    }

    ArrayList list = new ArrayList(point4ds.length);
    for (int i = 0; i < point4ds.length; i++) {
      if (point4ds[i].z <= -999.0) {
        continue;
      }
      list.add(point4ds[i]);
    }
    // If every point was undefined, the list is empty and null is returned.
    return Point4dUtil.systemArraycopy(list);
  }

  public static boolean transformToXY(Point4d[] point4ds, int planeRectNum) {
    if (point4ds == null || point4ds.length == 0) {
           return false;
    }
    for (int i = 0; i < point4ds.length; i++) {
      // BL2XY hands back its result through the static fields coordinateX and coordinateY, so they
      // are read right after each call. On failure the loop stops, leaving earlier points already
      // converted.
      if (!BL2XY.calcXYDegree(point4ds[i].x, point4ds[i].y, planeRectNum)) {
        ErrorLog.println("Point4dUtil::transformToXY cannot transform");
        return false;
      }
      point4ds[i].x = BL2XY.coordinateX;
      point4ds[i].y = BL2XY.coordinateY;
    }
    return true;
  }
}
