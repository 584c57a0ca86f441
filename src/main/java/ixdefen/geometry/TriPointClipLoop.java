/*
 * Clips triangles against one closed polygon loop and keeps either the part inside the loop or the
 * part outside it. The constructor rounds the loop, then builds three views of it that every later
 * call shares: a loop TIN for point-in-loop tests, a segment tile index for edge-crossing tests,
 * and a java.awt.geom Area shifted by baseX/baseY for boolean clipping. Each addTriPoint call
 * first drops degenerate triangles. It then takes one of three paths: a bounding-box reject, exact
 * clipping when an edge crosses the loop, or whole-triangle classification when nothing crosses.
 * Clipped polygons are snapped back to exact points and retriangulated in process0, and every kept
 * triangle collects in triList.
 */
package ixdefen.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
   Clip TriPoint by given loop.
*/
public class TriPointClipLoop implements TriPointProcessable {
    /**
     * Tile density for the PointChecker that is built afresh for each triangle whose edges cross
     * the loop.
     */
    private static final int POINT_PER_TILE = 10;
    /**
     * Tile density for checkSegmentTile, which holds the loop's segments for crossing tests.
     */
    private static final int SEGMENT_PER_TILE = 10;
    /**
     * Radius within which addPrecisePoint swaps a float-derived vertex for an exact point.
     */
    private static final double SEARCH_TOLERANCE = 1.0;
    /**
     * Vertex count after consecutive duplicates are removed; the loop stays closed, so the last
     * vertex equals the first.
     */
    private int loopN;
    private double[] loopX, loopY, loopZ;
    /**
     * isInside true keeps what lies inside the loop, false keeps what lies outside; elevOnTriangle
     * true keeps plane elevations even where loop Z values exist.
     */
    private boolean isInside, elevOnTriangle;
    private double decimalPlace;
    private ArrayList triList;
    /**
     * rect2dWhole bounds the rounded loop; rect2dTin is the caller's extent, copied, and sets the
     * PointChecker grid.
     */
    private Rect2d rect2dWhole = new Rect2d(), rect2dTin;
    private CheckSegmentTile checkSegmentTile;
    private TriPointTile triPointTile;
    /**
     * The loop as an Area in float coordinates relative to baseX/baseY, used for intersect or
     * subtract.
     */
    private Area areaLoopFloat;
    /**
     * Integer offset one below the loop's minimum, so shifted coordinates stay small and keep
     * float precision; e.g. minX 1234567.89 gives baseX 1234566, so the shifted x is 1.89.
     */
    private double baseX, baseY;
    /**
     * Identity transform, so the Area's path iterator returns the shifted coordinates unchanged.
     */
    private AffineTransform workTransform = new AffineTransform();
    private Rect2d workRect2d = new Rect2d();
    private Point3d workPoint3d = new Point3d();
    /**
     * Reused buffers for the three shifted triangle vertices and for PathIterator segment data.
     */
    private float[] workFloat3X = new float[3], workFloat3Y = new float[3];
    private double[] workDouble6 = new double[6];

    /**
       Constructor.

       @param coordN int
       @param coordX double[]
       @param coordY double[]
       @param coordZ double[]
       @param isInside boolean True is inside clip loop
       @param elevOnTriangle boolean True is prefer interpolated value
       @param decimalPlace double
       @param triCapacity int
       @param rect2dTin Rect2d
    */
    public TriPointClipLoop(int coordN, double[] coordX, double[] coordY,
			    double[] coordZ, boolean isInside,
			    boolean elevOnTriangle, double decimalPlace,
			    int triCapacity, Rect2d rect2dTin) {
	// These checks only log; a short, unclosed or non-positive-area loop is still stored.
	if (coordN < 4) {
	    ErrorLog.println("TriPointClipLoop::TriPointClipLoop coordN=" +
			     coordN);
	}

	if (coordX[0] != coordX[coordN - 1]) {
	    ErrorLog.println("TriPointClipLoop::TriPointClipLoop not same coordX");
	}

	if (coordY[0] != coordY[coordN - 1]) {
	    ErrorLog.println("TriPointClipLoop::TriPointClipLoop not same coordY");
	}

	double area = Geom2d.getArea(coordN, coordX, coordY);

	if (area <= 0.0) {
	    ErrorLog.println("TriPointClipLoop::TriPointClipLoop area=" + area);
	}

	this.isInside = isInside;
	this.elevOnTriangle = elevOnTriangle;
	this.decimalPlace = decimalPlace;
	triList = new ArrayList(triCapacity);

	this.loopX = new double[coordN];
	this.loopY = new double[coordN];
	this.loopZ = new double[coordN];

	// Loop vertices are rounded the same way triangle vertices are in addTriPoint, so shared
	// points compare equal; a missing Z becomes -999.0, which process0 treats as no loop
	// elevation.
	for (int i = 0; i < coordN; i++) {
	    loopX[i] = Geom1d.roundDecimal(coordX[i], decimalPlace);
	    loopY[i] = Geom1d.roundDecimal(coordY[i], decimalPlace);

	    if (coordZ != null) {
		loopZ[i] = coordZ[i];
	    } else {
		loopZ[i] = -999.0;
	    }

	    rect2dWhole.expand(loopX[i], loopY[i]);
	}

	// Compacts the arrays in place; loopN may end up below coordN, and the arrays keep their
	// original length.
	this.loopN = Geom3d.removeSamePoint(coordN, loopX, loopY, loopZ);
	this.rect2dTin = (Rect2d) rect2dTin.clone();
	triPointTile = TINUtil.createLoopTIN(loopN, loopX, loopY, loopZ,
					     rect2dWhole, decimalPlace);

	// A null tile is only reported; hasTriPointTile lets callers test for it before adding
	// triangles.
	if (triPointTile == null) {
	    Chk.wrt("TriPointClipLoop::TriPointClipLoop null triPointTile");
	}

	checkSegmentTile = new CheckSegmentTile(rect2dWhole, loopN,
						SEGMENT_PER_TILE);
	checkSegmentTile.addPolyline(loopN, loopX, loopY, loopZ, null);
	baseX = (int) rect2dWhole.minX - 1;
	baseY = (int) rect2dWhole.minY - 1;
	// The path starts at the last vertex and walks back to index 1, skipping index 0, which
	// repeats the last; the traversal is reversed, and for a simple loop the filled Area does not
	// depend on direction.
	final GeneralPath path = new GeneralPath();
	path.moveTo((float) (loopX[loopN - 1] - baseX),
			    (float) (loopY[loopN - 1] - baseY));

	for (int i = loopN - 2; i > 0; i--) {
	    path.lineTo((float) (loopX[i] - baseX),
			(float) (loopY[i] - baseY));
	}

	areaLoopFloat = new Area(path);
	double minDist = Double.POSITIVE_INFINITY;

	for (int i = 0, i0 = 1; i0 < loopN; i++, i0++) {
	    double dx = loopX[i0] - loopX[i];
	    double dy = loopY[i0] - loopY[i];
	    double distance2 = dx * dx + dy * dy;

	    if (distance2 < minDist) {
		minDist = distance2;
	    }
	}

    }

    /**
       Add TriPoint.

       @param triPoint TriPoint
    */
    @Override
    public final void addTriPoint(TriPoint triPoint) {
	// With inPlace false, a triangle kept whole is stored as a rounded copy and the caller's
	// object is left unchanged.
	addTriPoint(triPoint, false);
    }

    /**
       Add TriPoint and in place setting.
    */
    public final void addTriPoint(TriPoint triPoint, boolean inPlace) {
	double area0, area1, x0, y0, z0, x1, y1, z1, x2, y2, z2;
	area0 = triPoint.getArea2D();

	// Rejected twice: once as given, and again at 172, because rounding can collapse a thin
	// triangle to zero or negative area.
	if (area0 <= 0.0) {
	    Chk.wrt("TriPointClipLoop::addTriPoint area0=" + area0);

	    return;
	}

	x0 = Geom1d.roundDecimal(triPoint.apex0.x, decimalPlace);
	y0 = Geom1d.roundDecimal(triPoint.apex0.y, decimalPlace);
	z0 = Geom1d.roundDecimal(triPoint.apex0.z, decimalPlace);
	x1 = Geom1d.roundDecimal(triPoint.apex1.x, decimalPlace);
	y1 = Geom1d.roundDecimal(triPoint.apex1.y, decimalPlace);
	z1 = Geom1d.roundDecimal(triPoint.apex1.z, decimalPlace);
	x2 = Geom1d.roundDecimal(triPoint.apex2.x, decimalPlace);
	y2 = Geom1d.roundDecimal(triPoint.apex2.y, decimalPlace);
	z2 = Geom1d.roundDecimal(triPoint.apex2.z, decimalPlace);
	area1 = Geom2d.getArea(x0, y0, x1, y1, x2, y2);

	if (area1 <= 0.0) {
	    Chk.wrt("TriPointClipLoop::addTriPoint area1=" + area1);

	    return;
	}

	// If all three vertices lie beyond one side of the loop's box, no overlap is possible; e.g.
	// loop minX 0 with vertex x values -5, -3 and -1. Such a triangle is kept whole only in
	// outside mode.
	if (((x0 < rect2dWhole.minX) && (x1 < rect2dWhole.minX) &&
		    (x2 < rect2dWhole.minX)) ||
		    ((y0 < rect2dWhole.minY) && (y1 < rect2dWhole.minY) &&
			    (y2 < rect2dWhole.minY)) ||
		    ((x0 > rect2dWhole.maxX) && (x1 > rect2dWhole.maxX) &&
			    (x2 > rect2dWhole.maxX)) ||
		    ((y0 > rect2dWhole.maxY) && (y1 > rect2dWhole.maxY) &&
			    (y2 > rect2dWhole.maxY))) {
	    if (!isInside) {
		keepTriPoint(triPoint, true, inPlace);
	    }

	    return;
	}

	// Any triangle edge crossing a loop segment sends the triangle through exact Area clipping.
	if (checkSegmentTile.isSegmentIntersect(x0, y0, x1, y1, false) ||
		    checkSegmentTile.isSegmentIntersect(x1, y1, x2, y2, false) ||
		    checkSegmentTile.isSegmentIntersect(x2, y2, x0, y0, false)) {
	    // Collects every exact point the clipped outline can contain (loop vertices, triangle
	    // vertices, edge crossings), so that Area's float vertices can be snapped back to them.
	    final PointChecker pointChecker = new PointChecker(rect2dTin, loopN * 2, POINT_PER_TILE);

	    for (int i = 0; i < loopN; i++) {
		pointChecker.addPoint(loopX[i], loopY[i], loopZ[i], null, true);
	    }

	    pointChecker.addPoint(x0, y0, z0, null, true);
	    pointChecker.addPoint(x1, y1, z1, null, true);
	    pointChecker.addPoint(x2, y2, z2, null, true);
	    double e;

	    // Every loop segment is tested against every triangle edge. getIntersection leaves its
	    // results in the static fields intersectionX/Y and parameterS, so they are read right
	    // away; elevation is interpolated along the triangle edge.
	    for (int previous = 0, current = 1; current < loopN; previous++, current++) {
		if (Geom2d.getIntersection(x0, y0, x1, y1, loopX[previous],
					   loopY[previous], loopX[current],
					   loopY[current])) {
		    e = Geom3d.calcElevation(z0, z1, Geom2d.parameterS);
		    pointChecker.addPoint(Geom2d.intersectionX,
					  Geom2d.intersectionY, e, null, true);
		}

		if (Geom2d.getIntersection(x1, y1, x2, y2, loopX[previous],
					   loopY[previous], loopX[current],
					   loopY[current])) {
		    e = Geom3d.calcElevation(z1, z2, Geom2d.parameterS);
		    pointChecker.addPoint(Geom2d.intersectionX,
					  Geom2d.intersectionY, e, null, true);
		}

		if (Geom2d.getIntersection(x2, y2, x0, y0, loopX[previous],
					   loopY[previous], loopX[current],
					   loopY[current])) {
		    e = Geom3d.calcElevation(z2, z0, Geom2d.parameterS);
		    pointChecker.addPoint(Geom2d.intersectionX,
					  Geom2d.intersectionY, e, null, true);
		}
	    }

	    // The triangle is shifted by the same base as the loop Area, with vertex order 0, 2, 1.
	    workFloat3X[0] = (float) (x0 - baseX);
	    workFloat3Y[0] = (float) (y0 - baseY);
	    workFloat3X[1] = (float) (x2 - baseX);
	    workFloat3Y[1] = (float) (y2 - baseY);
	    workFloat3X[2] = (float) (x1 - baseX);
	    workFloat3Y[2] = (float) (y1 - baseY);

	    final GeneralPath triPath = new GeneralPath();
	    triPath.moveTo(workFloat3X[0], workFloat3Y[0]);
	    triPath.lineTo(workFloat3X[1], workFloat3Y[1]);
	    triPath.lineTo(workFloat3X[2], workFloat3Y[2]);

	    final Area triArea = new Area(triPath);

	    if (isInside) {
		triArea.intersect(areaLoopFloat);
	    } else {
		triArea.subtract(areaLoopFloat);
	    }

	    // An empty result means no part of the triangle survives in the chosen mode.
	    if (triArea.isEmpty()) {
		return;
	    }

	    Polyline2d polyline2d = null;
	    // Each MOVETO…LINETO…CLOSE run is one output polygon. On CLOSE it is closed by re-adding
	    // its start point and reversed, because process0 drops polygons whose area is not
	    // positive.
	    final PathIterator pathIterator = triArea.getPathIterator(workTransform);
	    int segmentType;
	    double startX = 0.0, startY = 0.0;

	    while (!pathIterator.isDone()) {
		segmentType = pathIterator.currentSegment(workDouble6);

		switch (segmentType) {
		  case PathIterator.SEG_CLOSE:
		    addPrecisePoint(startX, startY, pointChecker, polyline2d);
		    polyline2d.reverse();
		    process0(polyline2d, x0, y0, z0, x1, y1, z1, x2, y2, z2);
		    polyline2d = null;

		    break;

		  case PathIterator.SEG_LINETO:

		    // A LINETO with no open polygon is logged, and a fresh polyline is started so points
		    // are not lost.
		    if (polyline2d == null) {
			Chk.wrt("TriPointClipLoop::addTriPoint LINETO null polyline2d");
			polyline2d = new Polyline2d(loopN);
		    }

		    addPrecisePoint(workDouble6[0] + baseX,
				    workDouble6[1] + baseY, pointChecker,
				    polyline2d);

		    break;

		  case PathIterator.SEG_MOVETO:

		    if (polyline2d != null) {
			Chk.wrt("TriPointClipLoop::addTriPoint MOVETO not null polyline2d");
		    }

		    polyline2d = new Polyline2d(loopN);
		    startX = workDouble6[0] + baseX;
		    startY = workDouble6[1] + baseY;
		    addPrecisePoint(startX, startY, pointChecker, polyline2d);

		    break;

		  // Any other segment type stops processing; polygons from later in the path are not
		  // added.
		  default:
		    ErrorLog.println("TriPointClipLoop::addTriPoint unknown seg");

		    return;
		}

		pathIterator.next();
	    }
	} else {
	    // With no crossing, the triangle is wholly inside the loop, wholly outside it, or contains
	    // the whole loop, so testing the vertices against the loop TIN decides which.
	    boolean status0 = triPointTile.isInTriangle(x0, y0);
	    boolean status1 = triPointTile.isInTriangle(x1, y1);
	    boolean status2 = triPointTile.isInTriangle(x2, y2);

	    if (status0 && status1 && status2) {
		if (isInside) {
		    keepTriPoint(triPoint, true, inPlace);
		}
	    } else if ((status0 == false) && (status1 == false) &&
			     (status2 == false)) {
		if (triPoint.isInTriangle(loopX[0], loopY[0], true)) {
		    if (isInside) {
			// Only the loop's own area is inside both shapes, so the loop TIN triangles are cloned
			// and given elevations from this triangle's plane.
			Point3d tmp0, tmp1, tmp2;
			final ArrayList list = triPointTile.getTriPointList();
			final int n = list.size();

			for (int i = 0; i < n; i++) {
			    final TriPoint clipTriPoint = (TriPoint) ((TriPoint) list.get(i)).clone();
			    tmp0 = clipTriPoint.apex0;
			    tmp1 = clipTriPoint.apex1;
			    tmp2 = clipTriPoint.apex2;

			    if (!triPoint.getElevation(tmp0, true, true)) {
				Chk.wrt("TriPointClipLoop::addTriPoint cannot get elevation tmp0");
			    }

			    if (!triPoint.getElevation(tmp1, true, true)) {
				Chk.wrt("TriPointClipLoop::addTriPoint cannot get elevation tmp1");
			    }

			    if (!triPoint.getElevation(tmp2, true, true)) {
				Chk.wrt("TriPointClipLoop::addTriPoint cannot get elevation tmp2");
			    }

			    keepTriPoint(clipTriPoint, false, true);
			}

			return;
		    } else {
			// The triangle is triangulated with the loop as a breakline, whose elevations come
			// from this triangle, and only the resulting triangles outside the loop are kept.
			final Polyline3d polyline3d = triPoint.createPolyline3d();
			final Polyline3d clipPolyline3d = new Polyline3d(loopN,
									 loopX,
									 loopY);
			final Point3d elevPoint = new Point3d();

			for (int i = 0; i < loopN; i++) {
			    elevPoint.x = loopX[i];
			    elevPoint.y = loopY[i];
			    triPoint.getElevation(elevPoint, true, true);
			    clipPolyline3d.setZ(i, elevPoint.z);
			}

			final Polyline3d[] clipBreakline = new Polyline3d[1];
			clipBreakline[0] = clipPolyline3d;

			final TriPointTile tmpTile = TINUtil.createPolygonTIN(polyline3d.size(),
									      polyline3d.getX(),
									      polyline3d.getY(),
									      polyline3d.getZ(),
									      clipBreakline,
									      null,
									      decimalPlace);
			final TriPoint[] triPointArray = tmpTile.getTriPointArray();

			for (int i = 0; i < triPointArray.length; i++) {
			    final TriPoint part = triPointArray[i];
			    final Point3d center = part.getReferPoint();

			    if (!triPointTile.isInTriangle(center.x, center.y)) {
				keepTriPoint(part, false, true);
			    }
			}

			return;
		    }
		} else {
		    if (!isInside) {
			keepTriPoint(triPoint, true, inPlace);
		    }

		    return;
		}
	    } else {
		Chk.wrt("TriPointClipLoop::addTriPoint unknown status0=" +
			status0 + " status1=" + status1 + " status2=" +
			status2 + " x0=" + x0 + " y0=" + y0 + " x1=" + x1 +
			" y1=" + y1 + " x2=" + x2 + " y2=" + y2);

		return;
	    }
	}

    }

    /**
     * Triangulates one closed clipped polygon with elevations and stores the triangles; fewer than
     * 4 points (three corners plus closing) is no polygon.
     */
    private void process0(Polyline2d polyline2d, double x0, double y0, double z0,
			  double x1, double y1, double z1, double x2, double y2,
			  double z2) {
	if (polyline2d.size() < 4) {
	    return;
	}

	// Simplifies the outline with tolerance decimalPlace * 0.01, e.g. 0.0001 when decimalPlace is
	// 0.01.
	polyline2d.approximate(decimalPlace * 0.01);

	final int n = polyline2d.size();
	final double[] x = polyline2d.getX();
	final double[] y = polyline2d.getY();
	final double[] elevations = new double[n];

	// Each vertex except the closing one gets its elevation from the triangle's plane. Loop Z
	// replaces it only when elevOnTriangle is false, the point lies on the loop, and the loop Z is
	// above -999.0.
	for (int i = 0; i < n - 1; i++) {
	    if (!Geom3d.getElevationOnPlane(x[i], y[i], x0, y0, z0, x1, y1, z1,
					    x2, y2, z2)) {
		Chk.wrt("TriPointClipLoop::process0 cannot get elevation");

		return;
	    }

	    elevations[i] = Geom3d.elevation;

	    if (!elevOnTriangle &&
			Geom3d.getElevationOnPolyline(x[i], y[i], loopN,
						      loopX, loopY, loopZ,
						      true) &&
			Geom3d.elevation > -999.0) {
		elevations[i] = Geom3d.elevation;
	    }
	}

	// The closing vertex copies the first so the ring stays closed.
	elevations[n - 1] = elevations[0];

	for (int i = 0; i < n; i++) {
	    x[i] = Geom1d.roundDecimal(x[i], decimalPlace);
	    y[i] = Geom1d.roundDecimal(y[i], decimalPlace);
	    elevations[i] = Geom1d.roundDecimal(elevations[i], decimalPlace);
	}

	// Rounding can merge neighbouring vertices, so duplicates are removed and the count is checked
	// again.
	int newVertN = removeSamePoint(n, x, y, elevations);

	if (newVertN < 4) {
	    return;
	}

	double area = Geom2d.getArea(newVertN, x, y);

	if (area <= 0.0) {
	    Chk.wrt("TriPointClipLoop::process0 area=" + area);

	    return;
	}

	// Four points are a single triangle plus its closing vertex, so it is stored directly without
	// a TIN.
	if (newVertN == 4) {
	    keepTriPoint(x[0], y[0], elevations[0], x[1], y[1], elevations[1],
			 x[2], y[2], elevations[2]);
	} else {
	    final TriPointTile tmpTile = TINUtil.createLoopTIN(newVertN, x, y,
							       elevations,
							       null,
							       decimalPlace);

	    if (tmpTile == null) {
		Chk.wrt("TriPointClipLoop::process0 null tmpTile");

		return;
	    }

	    final ArrayList arrayList = tmpTile.getTriPointList();

	    if (arrayList == null) {
		Chk.wrt("TriPointClipLoop::process0 null arrayList");

		return;
	    }

	    final int m = arrayList.size();

	    for (int i = 0; i < m; i++) {
		keepTriPoint((TriPoint) arrayList.get(i), false, true);
	    }
	}
    }

    /**
     * Replaces a coordinate rebuilt from float Area output with the nearest exact point within
     * SEARCH_TOLERANCE. If none is found, it falls back to the float-derived value, which is
     * logged.
     */
    private void addPrecisePoint(double x, double y, PointChecker pointChecker,
				 Polyline2d polyline2d) {
	Point3s point3s = pointChecker.searchNearPoint2D(x, y, SEARCH_TOLERANCE,
							 null);

	if (point3s != null) {
	    polyline2d.add(point3s.x, point3s.y, false);
	} else {
	    Chk.wrt("TriPointClipLoop::addPrecisePoint no precise point3s");
	    polyline2d.add(x, y, false);
	}
    }

    /**
     * Values are already rounded by process0, so the new triangle is stored without rounding
     * again.
     */
    private void keepTriPoint(double x0, double y0, double z0, double x1,
			      double y1, double z1, double x2, double y2,
			      double z2) {
	keepTriPoint(new TriPoint(new Point3d(x0, y0, z0), new Point3d(x1, y1,
									   z1),
				  new Point3d(x2, y2, z2)), false, true);
    }

    /**
     * With round set, the apexes are rounded and a triangle that becomes degenerate is dropped.
     * The rounded values either overwrite the given triangle (inPlace) or go into a new one.
     * Without round, the object itself is stored.
     */
    private void keepTriPoint(TriPoint triPoint, boolean round, boolean inPlace) {
	if (round) {
	    double x0 = Geom1d.roundDecimal(triPoint.apex0.x, decimalPlace);
	    double y0 = Geom1d.roundDecimal(triPoint.apex0.y, decimalPlace);
	    double z0 = Geom1d.roundDecimal(triPoint.apex0.z, decimalPlace);
	    double x1 = Geom1d.roundDecimal(triPoint.apex1.x, decimalPlace);
	    double y1 = Geom1d.roundDecimal(triPoint.apex1.y, decimalPlace);
	    double z1 = Geom1d.roundDecimal(triPoint.apex1.z, decimalPlace);
	    double x2 = Geom1d.roundDecimal(triPoint.apex2.x, decimalPlace);
	    double y2 = Geom1d.roundDecimal(triPoint.apex2.y, decimalPlace);
	    double z2 = Geom1d.roundDecimal(triPoint.apex2.z, decimalPlace);
	    double area = Geom2d.getArea(x0, y0, x1, y1, x2, y2);

	    if (area <= 0.0) {
		Chk.wrt("TriPointClipLoop::keepTriPoint area=" + area);

		return;
	    }

	    if (inPlace) {
		triPoint.apex0.x = x0;
		triPoint.apex0.y = y0;
		triPoint.apex0.z = z0;
		triPoint.apex1.x = x1;
		triPoint.apex1.y = y1;
		triPoint.apex1.z = z1;
		triPoint.apex2.x = x2;
		triPoint.apex2.y = y2;
		triPoint.apex2.z = z2;
		triList.add(triPoint);
	    } else {
		triList.add(new TriPoint(new Point3d(x0, y0, z0),
					 new Point3d(x1, y1, z1),
					 new Point3d(x2, y2, z2)));
	    }
	} else {
	    triList.add(triPoint);
	}
    }

    /**
     * Removes consecutive points closer than 1e-5 in both x and y by shifting the tail left. i and
     * i0 step back so the same index pair is tested again against its new neighbour; e.g. x =
     * 0,0,0,1 with equal y values collapses to 0,1 and returns 2.
     */
    private int removeSamePoint(int n, double[] x, double[] y, double[] zValues) {
	if (n < 2) {
	    return n;
	}

	for (int i = 0, i0 = 1; i0 < n; i++, i0++) {
	    if ((Math.abs(x[i] - x[i0]) < (1e-5)) &&
			(Math.abs(y[i] - y[i0]) < (1e-5))) {
		int j = i0;

		for (int k = i0 + 1; k < n; j++, k++) {
		    x[j] = x[k];
		    y[j] = y[k];
		    zValues[j] = zValues[k];
		}

		n--;
		i--;
		i0--;
	    }
	}

	return n;
    }

    /**
       Get TriPoint list.

       @return ArrayList
    */
    public final ArrayList getTriPointList() {
	// Returns the live list, not a copy.
	return triList;
    }

    /**
       Get TriPoint array.
    */
    public TriPoint[] getTriPointArray() {
	if (triList == null) {
	    return null;
	}

	// Copies references into a typed array; the TriPoint objects are the same ones held in the
	// list.
	final Object[] objs = triList.toArray();
	final TriPoint[] ret = new TriPoint[objs.length];
	System.arraycopy(objs, 0, ret, 0, objs.length);

	return ret;
    }

    /**
       Get isLeaveInside.

       @return boolean
    */
    public final boolean isLeaveInside() {
	return isInside;
    }

    /**
       Return true if the loop TIN triPointTile was created.

       @return boolean
    */
    public final boolean hasTriPointTile() {
	// False when loop triangulation failed in the constructor; addTriPoint depends on this tile.
	if (triPointTile != null) {
	    return true;
	} else {
	    return false;
	}
    }
}

// end of file
