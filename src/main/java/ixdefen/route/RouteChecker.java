/*
 * Collects 3D polylines as straight segments and answers whether a 2D query segment crosses any of
 * them, and where. Each addPolyline call breaks a polyline into consecutive point pairs, keeping
 * every segment both in a Tiles2d spatial index and in a plain list. getSegmentIntersect walks the
 * tiles along the query segment with one reused FilterSegmentIntersect, which tests candidates and
 * writes the crossing point. The crossing's elevation is interpolated from the hit segment's end
 * heights.
 */
package ixdefen.route;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * <p>Title: RouteChecker.java</p>
 * <p>Description: RouteChecker  </p>
 */
public class RouteChecker implements PolylineProcessable
{
  /**
   * Passed to Tiles2d as the third sizing argument, alongside the bounds and expected point count.
   */
  private static final int      POINTS_PER_TILE = 10;
  /**
   * Passed on to Geom2d.getIntersection in every candidate test.
   */
  private boolean               useMapTolerance = true;
  private Tiles2d               segmentTile;
  /**
   * Counts stored segments; getSegmentIntersect checks it to skip the tile traversal when nothing
   * has been added.
   */
  private ArrayList             segmentList;
  /**
   * One instance serves every query; initialize resets its bounds and found flag before each
   * traversal.
   */
  private FilterSegmentIntersect filterSegmentIntersect = new FilterSegmentIntersect();
  /**
   * RouteChecker
   * @param rect Rect2d
   * @param pointCount int
   * @param useTolerance boolean
   */
  public RouteChecker(final Rect2d rect, final int pointCount, boolean useTolerance)
  {
    int pointCount_ = pointCount;

    // A count below 3 is logged and raised to 3, so 0 or 2 still gives a list capacity and tile
    // setup of 3.
    if (pointCount < 3)
    {
      ErrorLog.println("RouteChecker::RouteChecker pointCount="+pointCount);
      pointCount_ = 3;
    }

    useMapTolerance = useTolerance;

    this.segmentList = new ArrayList(pointCount_);

    segmentTile = new Tiles2d(rect, pointCount_, POINTS_PER_TILE);
  }
  /**
   * addPolyline
   * @param polyline Polyline3d
   * @param data Object
   */
  @Override
  public final void addPolyline(final Polyline3d polyline, final Object data)
  {
    if (polyline == null)
    {
      ErrorLog.println("RouteChecker::addPolyline null polyline");
      return;
    }

    int pointCount = polyline.size();

    // A single point makes no segment, so it adds nothing without logging.
    if (pointCount < 2)
    {
      return;
    }

    double[] xPoints = polyline.getX();
    double[] yPoints = polyline.getY();
    double[] zPoints = polyline.getZ();

    this.addPolyline(pointCount, xPoints, yPoints, zPoints, data);
  }
  /**
   * addPolyline
   * @param pointCount int
   * @param xPoints double[ ]
   * @param yPoints double[ ]
   * @param zPoints double[ ]
   * @param data Object
   */
  public final void addPolyline(final int pointCount, final double xPoints[], final double yPoints[], final double zPoints[], final Object data)
  {
    if (pointCount <= 1)
    {
      return;
    }

    Point3d  pTerm = null;
    Point3d  pInit = new Point3d(xPoints[0], yPoints[0], zPoints[0]);
    Segment3p segment = null;

    // j trails i by one, so each pass joins point j to point i; four points give three segments.
    for (int i = 1, j = 0; i < pointCount; i++, j++)
    {
      pTerm = new Point3d(xPoints[i], yPoints[i], zPoints[i]);

      if (pInit != null && pTerm != null)
      {
        segment = new Segment3p(pInit, pTerm, data);
        // Only x and y reach the tile index; z stays in the Segment3p for elevation later.
        segmentTile.addSegment(xPoints[j], yPoints[j], xPoints[i], yPoints[i], segment);
        segmentList.add(segment);
      }

      pInit = pTerm;
    }
  }
  /**
   * getSegmentCount
   * @return int
   */
  public final int getSegmentCount()
  {
    return segmentList.size();
  }
  /**
   * getSegmentIntersect
   * @param x0 double
   * @param y0 double
   * @param x1 double
   * @param y1 double
   * @param pIntersect Point3d
   * @return boolean
   */
  public boolean getSegmentIntersect(final double x0, final double y0, final double x1, final double y1, final Point3d pIntersect)
  {
    // With no segments stored, no traversal runs and pIntersect is left unchanged.
    if (segmentList.size() == 0)
    {
      return false;
    }

    // Must run before traverse, since the filter reads these coordinates, the caller's point and
    // the reset found flag.
    filterSegmentIntersect.initialize(x0, y0, x1, y1, pIntersect);

    boolean reverse = false;
    segmentTile.traverse(x0, y0, x1, y1, filterSegmentIntersect, reverse, null);

    // True only if some candidate passed the intersection test; pIntersect then holds that
    // crossing.
    return filterSegmentIntersect.found;
  }
  /**
   * Finds the first stored segment crossing the query segment and stores the crossing point.
   */
  private class FilterSegmentIntersect implements TraverseFilter
  {
    private double    x0;
    private double    y0;
    private double    x1;
    private double    y1;
    private double    minX;
    private double    minY;
    private double    maxX;
    private double    maxY;
    private Point3d   point3d;
    boolean           found;
    /**
     * initialize
     * @param x0 double
     * @param y0 double
     * @param x1 double
     * @param y1 double
     * @param point3d Point3d
     */
    void initialize(final double x0, final double y0, final double x1, final double y1, final Point3d point3d)
    {
      this.x0 = x0;
      this.y0 = y0;
      this.x1 = x1;
      this.y1 = y1;
      this.point3d = point3d;

      this.found = false;

      // Widens the query's bounding box slightly so segments touching its edges are not rejected;
      // the query (0,0)-(10,5) gives x from -0.00001 to 10.00001.
      double TOLERANCE = 1.0E-5;

      this.minX = (x0 < x1 ? x0 : x1) - TOLERANCE;
      this.minY = (y0 < y1 ? y0 : y1) - TOLERANCE;
      this.maxX = (x0 > x1 ? x0 : x1) + TOLERANCE;
      this.maxY = (y0 > y1 ? y0 : y1) + TOLERANCE;
    }
    /**
     * acceptObject
     * @param object Object
     * @return int
     */
    @Override
    public int acceptObject(Object object)
    {
      Segment3p segment3d = (Segment3p)object;

      Point3d pInit = segment3d.getInit();
      Point3d pTerm = segment3d.getTerm();

      double  xInit = pInit.x;
      double  yInit = pInit.y;
      double  xTerm = pTerm.x;
      double  yTerm = pTerm.y;

      // Each of these four tests drops a segment whose two ends both lie on the same outer side of
      // the box, before the full intersection test.
      if (xInit < this.minX && xTerm < this.minX) return 0;
      if (yInit < this.minY && yTerm < this.minY) return 0;
      if (xInit > this.maxX && xTerm > this.maxX) return 0;
      if (yInit > this.maxY && yTerm > this.maxY) return 0;

      if (Geom2d.getIntersection(this.x0, this.y0, this.x1, this.y1, xInit, yInit, xTerm, yTerm, useMapTolerance) == false)
      {
        return 0;
      }

      // Reads the result from static fields that Geom2d.getIntersection set during the call just
      // above.
      this.point3d.x = Geom2d.intersectionX;
      this.point3d.y = Geom2d.intersectionY;
      // Elevation is interpolated between the stored segment's end heights using Geom2d.parameterT
      // from the same call.
      this.point3d.z = Geom3d.calcElevation(pInit.z, pTerm.z, Geom2d.parameterT);

      this.found = true;

      // Returns 2 after a crossing is recorded and 0 for each rejected candidate.
      return 2;
    }
  }
}
