/*
 * Builds and cleans contour lines for a triangle network (TIN) and turns them into polygons.
 * createContour0 slices every triangle at one elevation through createContour1, which adds at most
 * one level segment per triangle to a shared NetWork via createContour2, and the network then
 * joins the segments into polylines. The other methods rebuild a NetWork from polylines and read
 * its paths or polygons back: they remove dead ends, doubled tracks and flag poles, join loose
 * ends inside the TIN, and pick polygons that contain a point. createDamLakePolygonInit gives the
 * first water surface polygon, and createDamLakePolygonNext keeps the new polygons that reach into
 * the previous stage's polygons. Geom2d.parameterS is static state, read straight after each
 * Geom2d.getIntersection call.
 */
package ixdefen.contour;

import java.util.ArrayList;

import ixdefen.check.TextPlacing;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetPathUtil;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetPolygonUtil;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * Holds only static methods and no fields, so instances carry no state.
 */
public class ContourCreatorUtil {

  public ContourCreatorUtil() {
  }

  /**
   * Only the first vertex's Z is compared, so each polyline is taken to lie at one level. Returns
   * null for null or empty input or when nothing matches, never an empty array.
   */
  public static Polyline3d[] selectContourWithElevation
      (Polyline3d[] polyline3d, double elevation) {
    if (polyline3d == null || polyline3d.length == 0) return null;
    ArrayList contourList = new ArrayList(polyline3d.length);
    for (int ii = 0; ii < polyline3d.length; ii++) {
      double z_first = polyline3d[ii].getFirstZ();
      // With elevation 100, a first Z of 100.000005 differs by 0.000005 and is kept, while
      // 100.00002 differs by 0.00002 and is dropped.
      if (Math.abs(z_first - elevation) < 0.00001)
        contourList.add(polyline3d[ii]);
    }
    if (contourList.isEmpty()) return null;
    // The raw ArrayList only yields Object[], so the elements are copied into a typed Polyline3d
    // array.
    Object[] object = contourList.toArray();
    Polyline3d[] polyline3d1 = new Polyline3d[object.length];
    System.arraycopy(object, 0, polyline3d1, 0, object.length);
    return polyline3d1;
  }

  /**
   * removeDeadEnd
   * 分岐点が2以上の線分のみ作成して返す
   * @param polyline3d Polyline3d[] :
   * @return Polyline3d[] :
   */
  public static Polyline3d[] removeDeadEnd(Polyline3d[] polyline3d) {

    // Each round keeps the paths with both ends on nodes of two or more links, then rebuilds the
    // network from them. Dropping a path lowers the link count of the nodes it touched, which can
    // turn a former junction into a new free end, so the check repeats on the rebuilt network. The
    // loop is capped at 10000 rounds.
    for (int ii = 0; ii < 10000; ii++) {
      // Sits inside the loop because polyline3d is replaced each round, and a round can produce an
      // empty array.
      if (polyline3d == null || polyline3d.length == 0) return null;
      NetWork netWork0 = NetWorkUtil.createNetWork(polyline3d, true, 0);
      NetPath[] netPath0 = netWork0.getNetPath();
      if (netPath0 == null) {
        ErrorLog.println("ContourCreatorUtil::removeDeadEnd netPath0 is null");
        return null;
      }
      ArrayList polyline3dList = new ArrayList(netPath0.length);
      for (int jj = 0; jj < netPath0.length; jj++) {
        NetNode netNode0 = netPath0[jj].getFirstNode();
        NetNode netNode1 = netPath0[jj].getLastNode();
        // A node with one link is a free end, so a path touching one is discarded in this round.
        if (netNode0.getLinkCount() >= 2 && netNode1.getLinkCount() >= 2) {
          Polyline3d polyline3d1 = netPath0[jj].createPolyline3d();
          polyline3dList.add(polyline3d1);
        }
      }
      // When every path had a free end, nothing is left and null is returned.
      if (polyline3dList.isEmpty()) return null;
      Object[] object = polyline3dList.toArray();
      Polyline3d[] polyline3d1 = new Polyline3d[object.length];
      System.arraycopy(object, 0, polyline3d1, 0, object.length);

      NetWork netWork1 = NetWorkUtil.createNetWork(polyline3d1, true, 0);
      NetPath[] netPath1 = netWork1.getNetPath();
      if (netPath1 == null) {
        ErrorLog.println("ContourCreatorUtil::removeDeadEnd netPath1 is null");
        return null;
      }
      // Checks the rebuilt network; any path that still has an end with fewer than two links is
      // logged and forces another round.
      boolean yetTerminal = false;
      for (int jj = 0; jj < netPath1.length; jj++) {
        NetNode netNode0 = netPath1[jj].getFirstNode();
        NetNode netNode1 = netPath1[jj].getLastNode();
        if (netNode0.getLinkCount() < 2 || netNode1.getLinkCount() < 2) {
          Chk.wrt("ContourCreatorUtil::removeDeadEnd yet terminal ii=" + ii +
                  " jj=" + jj);
          yetTerminal = true;
        }
      }
      // The output comes from netPath1 and not from polyline3d1, so it reflects how the rebuilt
      // network grouped the surviving lines into paths.
      Polyline3d[] polyline3d2 = new Polyline3d[netPath1.length];
      for (int jj = 0; jj < netPath1.length; jj++)
        polyline3d2[jj] = netPath1[jj].createPolyline3d();

      if (yetTerminal == false) return polyline3d2;
      polyline3d = polyline3d2;
    }
    // Reached only after 10000 rounds without a clean network; the last round's lines are returned
    // and may still hold dead ends.
    ErrorLog.println("ContourCreatorUtil::removeDeadEnd not complete");
    return polyline3d;
  }

  /**
   * createPolygonFromPath
   *
   * @param polyline3d Polyline3d[]
   * @return Polyline3d[]
   */
  public final static Polyline3d[] createPolygonFromPath(Polyline3d[]
      polyline3d) {
    // Returns null for null or empty input or when the network forms no polygon.
    if (polyline3d == null || polyline3d.length == 0) return null;
    NetWork netWork = NetWorkUtil.createNetWork(polyline3d, true, 0);
    netWork.createPolygon(false, null, null);
    NetPolygon[] net = netWork.getNetPolygon();
    if (net == null) {
      ErrorLog.println("ContourCreatorUtil::createPolygonFromPath" +
                       " null netPolygon");
      return null;
    }
    Polyline3d[] polygon = new Polyline3d[net.length];
    for (int ii = 0; ii < polygon.length; ii++) {
      polygon[ii] = net[ii].createPolyline3d();
    }
    // A polygon that is not strictly closed is only logged and still returned to the caller.
    for (int ii = 0; ii < polygon.length; ii++) {
      if (polygon[ii].isClosedStrict() == false) {
        ErrorLog.println("ContourCreatorUtil::createPolygonFromPath"
                         + " not closed ii=" + ii);

      }
    }
    return polygon;
  }

  /**
   * 指定した点が含まれる最小の面積の等高線を選択する
   * @param polygons Polyline3d[] : 等高線
   * @param xPt double : 指定点
   * @param yPt double : 指定点
   * @return Polyline3d[] : 
   */
  public final static Polyline3d[] selectContourIncludePoint(Polyline3d[]
      polygons, double xPt, double yPt) {
    // polygons must be non-null; an open polygon is only logged, and it still takes part in the
    // selection.
    for (int ii = 0; ii < polygons.length; ii++) {
      if (polygons[ii].isClosedStrict() == false) {
        ErrorLog.println("ContourCreatorUtil::selectContourIncludePoint"
                         + " not closed ii=" + ii);
      }
    }

    // A polygon is skipped when its area is below the best one so far, so the result is the
    // largest-area polygon that contains the point, with later polygons winning ties. Example:
    // areas 5, 20 and 10 that all contain the point; 5 is chosen, then 20 replaces it, and 10 is
    // skipped because 10 < 20.
    int contourNumber = -1;
    double areaTmp = 0;
    for (int ii = 0; ii < polygons.length; ii++) {
      double areaTmp0 = Math.abs(polygons[ii].getArea2D());
      if (areaTmp0 < areaTmp) continue;
      if (Geom2d.isInsideAngle(xPt, yPt, polygons[ii].size(),
                               polygons[ii].getX(), polygons[ii].getY(),
                               true, false)) {
        contourNumber = ii;
        areaTmp = areaTmp0;
      }
    }
    // Returns null when no polygon contains the point.
    if (contourNumber == -1) {
      Chk.wrt("ContourCreatorUtil::selectContourIncludePoint no contour");
      return null;
    }
    // The chosen polygon goes first. Then each other polygon whose area is not larger is added
    // when a point inside it lies inside the chosen polygon, which collects the polygons nested
    // within it.
    ArrayList contourList = new ArrayList(polygons.length);
    contourList.add(polygons[contourNumber]);
    for (int ii = 0; ii < polygons.length; ii++) {
      if (ii == contourNumber) continue;
      double areaTmp0 = Math.abs(polygons[ii].getArea2D());
      if (areaTmp0 > areaTmp) continue;
      Point3d point3d = TextPlacing.getInsidePointFast(polygons[ii].size(),
          polygons[ii].getX(), polygons[ii].getY(), polygons[ii].getZ());
      // Polygons for which no inside point is found are logged and left out.
      if (point3d == null) {
        Chk.wrt("ContourCreatorUtil::selectContourIncludePoint null point3d ii" +
                "=" + ii);
        continue;
      }
      if (Geom2d.isInsideAngle(point3d.x, point3d.y,
                               polygons[contourNumber].size(),
                               polygons[contourNumber].getX(),
                               polygons[contourNumber].getY(),
                               true, false)) {
        contourList.add(polygons[ii]);
      }
    }

    Object[] object = contourList.toArray();
    Polyline3d[] polygon = new Polyline3d[object.length];
    System.arraycopy(object, 0, polygon, 0, object.length);
    return polygon;
  }

  /**
   * The bounding box is taken over all triangles of tin, which must be non-null. A level outside
   * [minZ, maxZ] returns null before any work is done.
   */
  public static Polyline3d[] createContour0(TriPoint[] tin, double z) {
    Rect3d rect = new Rect3d();
    rect.expand(tin);

    if (z > rect.maxZ) return null;
    if (z < rect.minZ) return null;
    Rect2d rect2 = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);

    // The network spans the TIN's 2D extent, and each triangle contributes at most one segment to
    // it.
    NetWork netWork = new NetWork(rect2, 10000);
    for (int ii = 0; ii < tin.length; ii++) {
      createContour1(tin[ii], z, netWork);
    }
    // No triangle crossed the level, so there is nothing to join and null is returned.
    if (netWork.isEmptyLink()) return null;
    Polyline3d[] polyline3d0 = NetWorkUtil.getConnectPolyline3d0(netWork,
        true, 0);
    if (polyline3d0 == null) return null;
    return polyline3d0;
  }

  /**
   * A triangle that doesn't reach z, or whose min and max Z match under isSame (a flat triangle),
   * adds nothing. Otherwise a segment is added either from a vertex lying at the level or between
   * two edge crossings.
   */
  private static void createContour1(TriPoint triPt0, double z, NetWork
                                     netWork) {
    Rect3d rect = new Rect3d();
    triPt0.getRectangle3d(rect);
    if (z > rect.maxZ) return;
    if (z < rect.minZ) return;
    if (Geom2d.isSame(rect.minZ, rect.maxZ)) return;

    // The apices are copied into arrays so that the loops below can index the vertices cyclically.
    double[] xPt = new double[3];
    double[] yPt = new double[3];
    double[] zPt = new double[3];
    xPt[0] = triPt0.apex0.x;
    yPt[0] = triPt0.apex0.y;
    zPt[0] = triPt0.apex0.z;
    xPt[1] = triPt0.apex1.x;
    yPt[1] = triPt0.apex1.y;
    zPt[1] = triPt0.apex1.z;
    xPt[2] = triPt0.apex2.x;
    yPt[2] = triPt0.apex2.y;
    zPt[2] = triPt0.apex2.z;

    /**
     * 頂点が等高線の標高と一致する場合
     */
    for (int ii = 0, jj = 1, kk = 2; ii < 3; ii++, jj++, kk++) {
      if (jj == 3) jj = 0;
      if (kk == 3) kk = 0;
      if (Geom2d.isSame(z, zPt[ii]) == false) continue;
      // Two vertices at the level means the edge between them lies on the contour. Example: Z
      // values (10, 10, 15) at level 10 give ii=0, jj=1 and the edge from v0 to v1. All three at
      // the level gives no segment.
      if (Geom2d.isSame(z, zPt[jj])) {
        if (Geom2d.isSame(z, zPt[kk])) return;
        double[] xPt1 = new double[2];
        double[] yPt1 = new double[2];
        xPt1[0] = xPt[ii];
        yPt1[0] = yPt[ii];
        xPt1[1] = xPt[jj];
        yPt1[1] = yPt[jj];
        createContour2(xPt1, yPt1, z, netWork);
        return;
      }
      // Example: Z values (10, 15, 10) give ii=0, kk=2 and the edge from v0 to v2.
      if (Geom2d.isSame(z, zPt[kk])) {
        double[] xPt1 = new double[2];
        double[] yPt1 = new double[2];
        xPt1[0] = xPt[ii];
        yPt1[0] = yPt[ii];
        xPt1[1] = xPt[kk];
        yPt1[1] = yPt[kk];
        createContour2(xPt1, yPt1, z, netWork);
        return;
      }
      /***
       * 三角形の標高の最大値あるいは最小値と一致する場合
       */
      if (Geom2d.isSame(z, rect.minZ) || Geom2d.isSame(z, rect.maxZ)) return;

      /***
       * 一点だけ接する場合
       */
      if (Geom2d.getIntersection(
          0.0, zPt[jj], 0.0, zPt[kk], -1.0, z, 1.0, z)) {
        double s = Geom2d.parameterS;
        double[] xPt1 = new double[2];
        double[] yPt1 = new double[2];
        xPt1[0] = xPt[ii];
        yPt1[0] = yPt[ii];
        xPt1[1] = xPt[jj] + (xPt[kk] - xPt[jj]) * s;
        yPt1[1] = yPt[jj] + (yPt[kk] - yPt[jj]) * s;
        createContour2(xPt1, yPt1, z, netWork);
        return;
      }
      // No crossing on the opposite edge, so this triangle is logged and adds no segment.
      ErrorLog.println("ContourCreator::checkOne no cross");
      return;
    }

    /**
     * 両端で等高線と交叉する場合
     */
    int count = 0;
    double[] xPt1 = new double[2];
    double[] yPt1 = new double[2];
    // No vertex is at the level here, so edges 0-1, 1-2 and 2-0 are tested in turn. Example: Z
    // values (10, 20, 30) at level 15 give s=0.5 on edge 0-1, no crossing on 1-2, and
    // s=(15-30)/(10-30)=0.75 on 2-0.
    for (int jj = 0, kk = 1; jj < 3; jj++, kk++) {
      if (kk == 3) kk = 0;

      boolean cross = Geom2d.getIntersection(
          0.0, zPt[jj], 0.0, zPt[kk], -1.0, z, 1.0, z);
      if (cross) {
        double t = Geom2d.parameterS;
        xPt1[count] = xPt[jj] + (xPt[kk] - xPt[jj]) * t;
        yPt1[count] = yPt[jj] + (yPt[kk] - yPt[jj]) * t;
        count++;
      }
      // Stops at two crossings because xPt1 and yPt1 hold only two points.
      if (count == 2) break;
    }
    // A segment is added only when there are two crossings; a single crossing is just logged.
    if (count == 2) createContour2(xPt1, yPt1, z, netWork);
    else if (count != 0) {
      Chk.wrt("ContourCreator::checkOne count=" + count);
    }
  }

  /**
   * Both arrays need at least two entries. Both ends get Z = z, and the link has no source object.
   */
  private static void createContour2(double[] xPt1, double[] yPt1, double z, NetWork
                                     netWork) {
    double[] zPt1 = new double[2];
    zPt1[0] = z;
    zPt1[1] = z;

    netWork.addLink(xPt1[0], yPt1[0], zPt1[0], xPt1[1], yPt1[1], zPt1[1], null);
  }

  /**
   * createDamLakePolygonInit
   *
   * @param elevation double : 水面標高
   * @param extendLength double : 両端の延長量
   * @param polyline3dContour Polyline3d : 堤防位置の等高線
   * @param contour Polyline3d[] : 等高線
   * @return PolygonOutside : 水面ポリゴン
   */
  public static PolygonOutside createDamLakePolygonInit(
      double elevation, double extendLength,
      Polyline3d polyline3dContour, Polyline3d[] contour) {

    // Copies the dam's contour, sets it to the water elevation and extends it if needed. It is
    // then cut against every contour in 2D and polygonised, and the outside polygon whose boundary
    // passes through the lifted line's midpoint is returned. Returns null when any stage yields
    // nothing.
    Chk.wrt(
        "ContourCreatorUtil::createDamLakePolygonInit　elevation = " +
        elevation);

    // Only contour is checked here; polyline3dContour is used without a check.
    if (contour == null || contour.length == 0) {
      Chk.wrt(
          "ContourCreatorUtil::createDamLakePolygonInit polyline3dContour is null");
      return null;
    }

    // 等高線のコピーを作成する
    Polyline3d polyline3dLake = (Polyline3d) polyline3dContour.clone();
    // 標高値を設定する
    polyline3dLake.setZ(elevation);

    // 同じ座標値が連続して存在する場合には修正をする
    polyline3dLake.removeSamePoint();

    // 両端を少し延長する
    {
      // 両端を取出す
      Point3d[] point3d = new Point3d[2];
      // An end that already lies on a contour (2D isSame with its nearest contour point) is left
      // alone. As soon as one end is loose, extendBoth stretches both ends by extendLength, and
      // the break keeps the extension to one time.
      point3d[0] = polyline3dLake.getFirstPoint();
      point3d[1] = polyline3dLake.getLastPoint();
      for (int ii = 0; ii < 2; ii++) {
        // 最近点を求める
        Point3d point3dNear = Polyline3dUtil.getNearistPoint(
            point3d[ii].x, point3d[ii].y, contour);
        boolean isSame = Geom2d.isSame(
            point3d[ii].x, point3d[ii].y, point3dNear.x, point3dNear.y);
        if (isSame == false) {
          // 延長する
          polyline3dLake.extendBoth(extendLength);
          break;
        }
      }
    }

    // 全ての等高線とポリラインを一つの配列にまとめる
    Polyline2d[] tmpPolyline2d = new Polyline2d[contour.length + 1];
    // The contours fill the first slots and the lake line takes the last one, which the loop below
    // relies on.
    for (int ii = 0; ii < contour.length; ii++) {
      tmpPolyline2d[ii] = contour[ii].createPolyline2d();
    }
    tmpPolyline2d[tmpPolyline2d.length - 1] = polyline3dLake.
        createPolyline2d();

    // 交点を挿入する
    for (int ii = 0; ii < tmpPolyline2d.length - 1; ii++) {
      Polyline2dUtil.insertIntersection(tmpPolyline2d[ii],
                                        tmpPolyline2d[tmpPolyline2d.length - 1]);
    }

    // この配列からネットワークを作成する
    NetWork tmpNetWork = NetWorkUtil.createNetWork(tmpPolyline2d, elevation);

    // ポリゴンを作成する
    tmpNetWork.createPolygon(false, null, "");

    NetPolygon[] netPolygonTmp = tmpNetWork.getNetPolygon();
    // Returns null when the network closes no polygon.
    if (netPolygonTmp == null) {
      ErrorLog.println(
          "ContourCreatorUtil::createDamLakePolygonInit null netPolygon");
      return null;
    }

    Chk.wrt(
        "ContourCreatorUtil::createDamLakePolygonInit netPolygon.length = " +
        netPolygonTmp.length);

    // ポリゴンを最外堤ポリゴンに変換する
    PolygonOutside polygonOutsideTmp[] = NetPolygonUtil.
        createPolygonOutside(netPolygonTmp);
    // Returns null when no outside polygon can be made from the network polygons.
    if (polygonOutsideTmp == null) {
      ErrorLog.println(
          "ContourCreatorUtil::createDamLakePolygonInit null polygonOutsideTmp");
      return null;
    }

    Chk.wrt(
        "ContourCreatorUtil::createDamLakePolygonInit polygonOutsideTmp.length = " +
        polygonOutsideTmp.length);

    // 水面ポリゴンを探す
    PolygonOutside polygonOutsideLake = null;
    {
      // 中央点を求める
      Point3d point3d = polyline3dLake.getMiddlePoint2D();

      // The first outside polygon, in array order, whose boundary passes through the midpoint is
      // taken as the water surface.
      for (int ii = 0; ii < polygonOutsideTmp.length; ii++) {
        Polyline3d polyline3d = polygonOutsideTmp[ii].createPolyline3d();
        if (polyline3d.isOnPolyline(point3d.x, point3d.y, true) == false)
          continue;
        polygonOutsideLake = polygonOutsideTmp[ii];
        break;
      }
    }
    // Returns null when no outside polygon runs along the lifted line's midpoint.
    if (polygonOutsideLake == null) {
      Chk.wrt(
          "ContourCreatorUtil::createDamLakePolygonInit null polyline3dLake");
      return null;
    }

    return polygonOutsideLake;
  }

  /**
   * createDamLakePolygonNext
   *
   * @param elevation double
   * @param extendLength double
   * @param polyline3dContour Polyline3d
   * @param contour Polyline3d[]
   * @param polygon PolygonOutside[] : 前段の水面ポリゴン
   * @return PolygonOutside[] : 前段の水面ポリゴン内に頂点を持つポリゴン
   */
  public static PolygonOutside[] createDamLakePolygonNext(double elevation,
      double extendLength,
      Polyline3d polyline3dContour, Polyline3d[] contour,
      PolygonOutside[] polygon) {

    // Takes the same steps as createDamLakePolygonInit up to the outside polygons, except that
    // same-point removal is skipped. It keeps every outside polygon that has a vertex inside any
    // of the previous stage's polygons, which must be non-null. Returns null when none qualify or
    // when a stage yields nothing.
    Chk.wrt(
        "ContourCreatorUtil::createDamLakePolygonNext　elevation = " +
        elevation);

    if (contour == null || contour.length == 0) {
      Chk.wrt(
          "ContourCreatorUtil::createDamLakePolygonNext polyline3dContour is null");
      return null;
    }

    // 等高線のコピーを作成する
    Polyline3d polyline3dLake = (Polyline3d) polyline3dContour.clone();
    // 標高値を設定する
    polyline3dLake.setZ(elevation);

    // 両端を少し延長する
    {
      // 両端を取出す
      Point3d[] point3d = new Point3d[2];
      point3d[0] = polyline3dLake.getFirstPoint();
      point3d[1] = polyline3dLake.getLastPoint();
      for (int ii = 0; ii < 2; ii++) {
        // 最近点を求める
        Point3d point3dNear = Polyline3dUtil.getNearistPoint(
            point3d[ii].x, point3d[ii].y, contour);
        boolean isSame = Geom2d.isSame(
            point3d[ii].x, point3d[ii].y, point3dNear.x, point3dNear.y);
        if (isSame == false) {
          // 延長する
          polyline3dLake.extendBoth(extendLength);
          break;
        }
      }
    }

    // 全ての等高線とポリラインを一つの配列にまとめる
    Polyline2d[] tmpPolyline2d = new Polyline2d[contour.length + 1];
    for (int ii = 0; ii < contour.length; ii++) {
      tmpPolyline2d[ii] = contour[ii].createPolyline2d();
    }
    tmpPolyline2d[tmpPolyline2d.length - 1] = polyline3dLake.
        createPolyline2d();

    // 交点を挿入する
    for (int ii = 0; ii < tmpPolyline2d.length - 1; ii++) {
      Polyline2dUtil.insertIntersection(tmpPolyline2d[ii],
                                        tmpPolyline2d[tmpPolyline2d.length - 1]);
    }

    // この配列からネットワークを作成する
    NetWork tmpNetWork = NetWorkUtil.createNetWork(tmpPolyline2d, elevation);

    // ポリゴンを作成する
    tmpNetWork.createPolygon(false, null, "");

    // Returns null when the network closes no polygon.
    NetPolygon[] netPolygonTmp = tmpNetWork.getNetPolygon();
    if (netPolygonTmp == null) {
      Chk.wrt("ContourCreatorUtil::createDamLakePolygonNext null netPolygon");
      return null;
    }

    Chk.wrt("ContourCreatorUtil::createDamLakePolygonNext netPolygon.length = " +
            netPolygonTmp.length);

    // ポリゴンを最外堤ポリゴンに変換する
    PolygonOutside polygonOutsideTmp[] = NetPolygonUtil.
        createPolygonOutside(netPolygonTmp);
    // Returns null when no outside polygon can be made from the network polygons.
    if (polygonOutsideTmp == null) {
      ErrorLog.println(
          "ContourCreatorUtil::createDamLakePolygonNext null polygonOutsideTmp");
      return null;
    }

    Chk.wrt(
        "ContourCreatorUtil::createDamLakePolygonNext polygonOutsideTmp.length = " +
        polygonOutsideTmp.length);

    ArrayList polygonList = new ArrayList(polygonOutsideTmp.length);
    for (int ii = 0; ii < polygonOutsideTmp.length; ii++) {
      Polyline3d polyline3dLake2 = polygonOutsideTmp[ii].createPolyline3d();
      boolean findInsidePoint = false;
      int n = polygonOutsideTmp[ii].size();
      double[] x = polygonOutsideTmp[ii].getX();
      double[] y = polygonOutsideTmp[ii].getY();
      // The search ends at the first vertex found inside any earlier polygon; a single vertex is
      // enough to keep the candidate.
      for (int ll = 0; ll < polygon.length; ll++) {
        for (int kk = 0; kk < n; kk++) {
          if (polygon[ll].isInsideAngle(x[kk], y[kk], false) == true) {
            findInsidePoint = true;
            break;
          }
        }
        if (findInsidePoint == true) break;
      }
      if (findInsidePoint == false) continue;

      polygonList.add(polygonOutsideTmp[ii]);
    }
    // Returns null when no candidate reaches into an earlier polygon.
    if (polygonList.isEmpty()) return null;

    Object[] object = polygonList.toArray();
    PolygonOutside[] polygon3 = new PolygonOutside[object.length];
    System.arraycopy(object, 0, polygon3, 0, object.length);

    return polygon3;
  }

  /**
   * 等高線が三角網の外部で始まったり終わっているケースを修正する
   * 線分の間を接続する
   * @param polyline3d0 Polyline3d[] : 等高線
   * @param tile TriPointTile : 三角網
   * @param checkInfo CheckInfo : 位置情報
   * @return Polyline3d[] : 新しい等高線
   */
  public static Polyline3d[] closeContourInTin(Polyline3d[] polyline3d0,
                                               TriPointTile tile,
                                               CheckInfo checkInfo) {
    // Returns null for null or empty input. A single polyline is returned as it is.
    if (polyline3d0 == null || polyline3d0.length == 0) return null;
    if (polyline3d0.length == 1) return polyline3d0;
    NetWork netWork0 = NetWorkUtil.createNetWork(polyline3d0);
    NetNode[] netNode = netWork0.getTerminalNode();
    // With no free ends there is nothing to join, so the input is returned unchanged.
    if (netNode == null || netNode.length == 0) return polyline3d0;
    int count0 = 0;
    // Each terminal node is marked by whether it lies in a TIN triangle; only marked ends are
    // candidates for joining.
    for (int ii = 0; ii < netNode.length; ii++) {
      if (tile.isInTriangle(netNode[ii].getX(), netNode[ii].getY())) {
        netNode[ii].setInTin(true);
        count0 ++;
      }
      else netNode[ii].setInTin(false);
    }
    // A join needs two ends inside the TIN, so fewer than two returns the input.
    if (count0 < 2) return polyline3d0;

    int countLink = 0;
    for (int ii = 0; ii < netNode.length; ii++) {
      if (netNode[ii].isInTin() == false) continue;
      if (netNode[ii].getLinkCount() >= 2) continue;

      // ii points are near end of contour
      int index1 = -1;
      double length2 = Double.MAX_VALUE;
      // Pairs greedily: an end is joined to the nearest later candidate by squared distance, which
      // keeps the order without a square root. Example: from (0,0), candidates (3,4) and (1,1)
      // give 25 and 2, so (1,1) is chosen.
      for (int jj = ii + 1; jj < netNode.length; jj++) {
        if (netNode[jj].isInTin() == false) continue;
        if (netNode[jj].getLinkCount() >= 2) continue;
        double length1 = (netNode[jj].x - netNode[ii].x) *
            (netNode[jj].x - netNode[ii].x)
            + (netNode[jj].y - netNode[ii].y) *
            (netNode[jj].y - netNode[ii].y);
        if (length1 < length2) {
          length2 = length1;
          index1 = jj;
        }
      }
      // index1 stays -1 when no candidate is found, and a match always has jj > ii >= 0, so a
      // value of 0 or less means no partner.
      if (index1 <= 0) continue;

      // Add new link
      netWork0.addLink(netNode[ii].x,
                       netNode[ii].y,
                       netNode[ii].z, netNode[index1].x,
                       netNode[index1].y,
                       netNode[index1].z, netNode[ii].getSource());

      // When checkInfo is given, each new link is recorded as a two-point line, numbered from 1,
      // with a message giving the elevation of the first end.
      if (checkInfo != null) {
        Polyline3d polyline3d = new Polyline3d(2);
        polyline3d.add(netNode[ii].x,
                       netNode[ii].y,
                       netNode[ii].z);
        polyline3d.add(netNode[index1].x,
                       netNode[index1].y,
                       netNode[index1].z);
        Point3d point3d = polyline3d.getFirstSecondPoint();
        checkInfo.addInfo(countLink + 1,
          "等高線を追加　標高値=" + netNode[ii].z,
          polyline3d, point3d, polyline3d);
      }

      countLink ++;
    }
    // When no link was added, the input is returned. Otherwise the paths are read again so that
    // the joined pieces come out as longer polylines.
    if (countLink == 0) return polyline3d0;
    NetPath[] netPath = netWork0.getNetPath();
    Polyline3d[] polyline3d1 = new Polyline3d[netPath.length];
    for (int ii = 0; ii < netPath.length; ii++) {
      polyline3d1[ii] = netPath[ii].createPolyline3d();
    }
    Chk.wrt("ContourCreatorUtil::closeContourInTin polyline3d0 " +
            polyline3d0.length + " -> polyline3d1 " + polyline3d1.length);
    return polyline3d1;
  }

  /**
   * 等高線の二重線を削除する
   * 閉じていない線分を対象とする
   * @param polyline3d0 Polyline3d[] : 等高線
   * @return Polyline3d[] : 新しい等高線
   */
  public static Polyline3d[] deleteDoubleTrack0(Polyline3d[] polyline3d0) {
    // Returns null for null or empty input, and the input unchanged when it holds fewer than 4
    // lines.
    if (polyline3d0 == null || polyline3d0.length == 0) {
      ErrorLog.println("ContourCreatorUtil::deleteDoubleTrack0 polyline3d0 is" +
                       " null");
      return null;
    }
    if (polyline3d0.length < 4) return polyline3d0;
    ArrayList closeList = new ArrayList(polyline3d0.length);
    ArrayList notCloseList = new ArrayList(polyline3d0.length);
    for (int ii = 0; ii < polyline3d0.length; ii ++) {
      if (polyline3d0[ii].isClosedStrict())
        closeList.add(polyline3d0[ii]);
      else notCloseList.add(polyline3d0[ii]);
    }

    // With fewer than 4 open lines, the original array is returned in its original order.
    if (notCloseList.size() < 4) return polyline3d0;
    Polyline3d[] polyline3d1Tmp = Polyline3dUtil.systemArraycopy(notCloseList);
    polyline3d1Tmp = deleteDoubleTrack1(polyline3d1Tmp);

    // The result lists the processed open lines first and the closed lines after them.
    if (closeList.isEmpty()) return polyline3d1Tmp;
    Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(closeList);
    Polyline3d[] outTmp = new Polyline3d[polyline3d1Tmp.length + polyline3d.
        length];
    int index = 0;
    for (int ii = 0; ii < polyline3d1Tmp.length; ii ++) {
      outTmp[index] = polyline3d1Tmp[ii];
      index ++;
    }
    for (int ii = 0; ii < polyline3d.length; ii ++) {
      outTmp[index] = polyline3d[ii];
      index ++;
    }
    return outTmp;
  }

  /**
   * 等高線の二重線を削除する
   * @param polyline3d0 Polyline3d[] : 等高線
   * @return Polyline3d[] : 新しい等高線
   */
  public static Polyline3d[] deleteDoubleTrack1(Polyline3d[] polyline3d0) {
    // A null input is logged and returned as null; fewer than 4 lines are logged and returned
    // unchanged.
    if (polyline3d0 == null) {
      ErrorLog.println("ContourCreatorUtil::deleteDoubleTrack1 polyline3d0 is" +
                       " null");
      return polyline3d0;
    }
    if (polyline3d0.length < 4) {
      ErrorLog.println(
          "ContourCreatorUtil::deleteDoubleTrack1 polyline3d0.length = " +
          polyline3d0.length);
      return polyline3d0;
    }

    NetWork netWork0 = Polyline3dUtil.createNetWork(polyline3d0);
    NetPath[] netPath0 = netWork0.getNetPath();
    Chk.wrt("ContourCreatorUtil::deleteDoubleTrack1"
            + " netPath.length = " + netPath0.length);
    // Sorting by 2D length, shortest first, makes ii the shorter path of any doubled pair, so the
    // shorter one is removed.
    NetPathUtil.sortFromShorter2D(netPath0);

    for (int ii = 0; ii < netPath0.length; ii ++) {
      NetNode node0 = netPath0[ii].getFirstNode();
      NetNode node1 = netPath0[ii].getLastNode();
      int count0 = node0.getLinkCount();
      int count1 = node1.getLinkCount();
      // Only paths whose two ends are junctions of three or more links are candidates.
      if (count0 < 3 || count1 < 3) continue;
      for (int jj = ii + 1; jj < netPath0.length; jj ++) {
        NetNode node2 = netPath0[jj].getFirstNode();
        NetNode node3 = netPath0[jj].getLastNode();
        // Nodes are compared by reference, so both paths must share the same NetNode objects of
        // this network. The match works in either direction.
        if ( (node0 == node2 && node1 == node3) ||
             (node0 == node3 && node1 == node2) ) {
          Chk.wrt("ContourCreatorUtil::deleteDoubleTrack1 final ii = " + ii +
                  " jj = " +
                  jj);
          // Drops path ii and rebuilds the lines from the other paths. Example: paths of length 12
          // and 15 between the same junctions A and B lose the 12 one.
          Polyline3d[]polyline3dTmp = new Polyline3d[netPath0.length - 1];
          int index = 0;
          for (int kk = 0; kk < ii; kk++) {
            polyline3dTmp[index] = netPath0[kk].createPolyline3d();
            index++;
          }
          for (int kk = ii + 1; kk < netPath0.length; kk++) {
            polyline3dTmp[index] = netPath0[kk].createPolyline3d();
            index++;
          }

          // Each recursion removes one path and rebuilds the network, so link counts are checked
          // again; recursion stops below 4 lines or when no pair is left.
          if (polyline3dTmp.length >= 4) {
            return deleteDoubleTrack1(polyline3dTmp);
          } else {
            return polyline3dTmp;
          }
        }
      }
    }
    // No doubled pair was found, so the input array itself is returned.
    return polyline3d0;
  }

  /**
   * 等高線の旗上げ線を削除する
   * @param polyline3d0 Polyline3d[] : 等高線
   * @return Polyline3d[] : 新しい等高線
   */
  public static Polyline3d[] deleteFlagPole(Polyline3d[] polyline3d0) {
    // Returns null for null or empty input, and the input unchanged when it holds fewer than 4
    // lines.
    if (polyline3d0 == null || polyline3d0.length == 0) {
      ErrorLog.println("ContourCreatorUtil::deleteFlagPole polyline3d0 is" +
                       " null");
      return null;
    }
    if (polyline3d0.length < 4) return polyline3d0;
    ArrayList[] arrayList = new ArrayList[2];
    arrayList[0] = new ArrayList(polyline3d0.length); //閉じている線分
    arrayList[1] = new ArrayList(polyline3d0.length); //閉じていない線分
    for (int ii = 0; ii < polyline3d0.length; ii ++) {
      if (polyline3d0[ii].isClosedStrict())
        arrayList[0].add(polyline3d0[ii]);
      else arrayList[1].add(polyline3d0[ii]);
    }
    // Both closed and open lines are needed for a flag pole, so a set with only one kind is
    // returned unchanged.
    if (arrayList[0].isEmpty()) return polyline3d0;
    if (arrayList[1].isEmpty()) return polyline3d0;

    Polyline3d[] polyline3d_1 = Polyline3dUtil.systemArraycopy(arrayList[0]);
    Polyline3d[] polyline3d_2 = Polyline3dUtil.systemArraycopy(arrayList[1]);

    NetWork netWork1 = Polyline3dUtil.createNetWork(polyline3d_1);
    NetWork netWork2 = Polyline3dUtil.createNetWork(polyline3d_2);

    ArrayList arrayList0 = new ArrayList(polyline3d0.length);
    for (int ii = 0; ii < polyline3d0.length; ii ++) {
      if (polyline3d0[ii].isClosedStrict()) continue;
      Point3d point3dF = polyline3d0[ii].getFirstPoint();
      Point3d point3dE = polyline3d0[ii].getLastPoint();
      // A null result from searchNode is treated as no closed-line node at that end.
      NetNode node1 = netWork1.searchNode(point3dF.x, point3dF.y);
      NetNode node2 = netWork1.searchNode(point3dE.x, point3dE.y);
      boolean cutLink = false;
      // Only open lines with neither end on a closed line are kept; an open line attached to a
      // loop at either end is dropped.
      if (node1 == null && node2 == null) cutLink = true;
      if (cutLink) arrayList0.add(polyline3d0[ii]);
    }

    ArrayList arrayListTmp = new ArrayList(polyline3d0.length);
    // The kept open lines go through a network so that connected pieces merge into paths before
    // the closed lines are appended.
    if (!arrayList0.isEmpty()) {
      Polyline3d[] polyline3dTmp0 = Polyline3dUtil.systemArraycopy(arrayList0);
      NetWork netWorkTmp0 = Polyline3dUtil.createNetWork(polyline3dTmp0);
      NetPath[] netPathTmp0 = netWorkTmp0.getNetPath();
      for (int ii = 0; ii < netPathTmp0.length; ii++)
        arrayListTmp.add(netPathTmp0[ii].createPolyline3d());
    }
    for (int ii = 0; ii < polyline3d_1.length; ii ++)
      arrayListTmp.add(polyline3d_1[ii]);
    Polyline3d[] polyline3dOut = Polyline3dUtil.systemArraycopy(arrayListTmp);
    return polyline3dOut;

  }

}
