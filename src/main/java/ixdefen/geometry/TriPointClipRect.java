/*
 * Clips the ground triangles passed to addTriPoint to one axis-aligned rectangle and keeps the
 * pieces that fall inside it. A triangle with every vertex strictly inside is stored whole, and
 * one that plainly misses is dropped. Any other triangle is intersected with the rectangle through
 * java.awt.geom.Area, then its outline is snapped, lifted to 3D, rounded and re-triangulated. All
 * stored triangles pass through keepTriPoint into one list. getTriPointList and createTriPointTile
 * read that list after the adds, and the fixed work arrays are reused by every addTriPoint call,
 * so calls on one instance must not overlap.
 */
package ixdefen.geometry;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.RoundNumber;

import org.jogamp.vecmath.Point3d;

public class TriPointClipRect implements TriPointProcessable {
    private static final int ONSIDE = 0;
    private static final int INSIDE = 1;
    private static final int OUTSIDE = 2;
    private static final int TRIANGLE_PER_TILE = 30;
	/**
	 * Accumulates every triangle accepted by keepTriPoint; it is never cleared.
	 */
	private ArrayList arrayListTriPoint;
	/**
	 * Offset subtracted before coordinates are cast to float for Area clipping and added back
	 * afterwards.
	 */
	private double baseX,baseY;
	private Rect2d rect2dClip;
	/**
	 * Optional; when null, vertices on the border are not rounded.
	 */
	private RoundNumber roundNumber = null;
	/**
	 * When true, getTriPointList keeps triangles with zero plan area as they are.
	 */
	private boolean bHasVertcalTriangle = false;

    /**
     * Clip rectangle in base-shifted float coordinates, built once and intersected with each
     * triangle.
     */
    private Area clipAreaFloat;
    /**
     * Candidate snap points filled by setCrossCoord: at most 3 edges times 4 borders give 12
     * crossings, plus 3 apexes and 4 corners, for 19.
     */
    private int crossN = 0;
    private double[] crossX = new double[19], crossY = new double[19];
    /**
     * Outline of the current clipped polygon; the capacity of 10 covers the 7 vertices a triangle
     * cut by a rectangle can have, and extra vertices are logged and dropped.
     */
    private int vertexN = 0;
    private double[] vertexX = new double[10], vertexY = new double[10], vertexZ = new double[10];
    /**
     * Scratch objects reused by each addTriPoint call to avoid allocation per triangle.
     */
    private AffineTransform workTransform = new AffineTransform();
    private Rect2d workRect2d = new Rect2d();
    private Point3d workPoint3d = new Point3d();
    private int[] workInt3X = new int[3],workInt3Y = new int[3];
    private float[] workFloat3X = new float[3],workFloat3Y = new float[3];
    private double[] workDouble6 = new double[6];

	/**
	 * nEst only sizes the initial list capacity.
	 */
	public TriPointClipRect(double minX, double minY, double maxX, double maxY, int nEst, RoundNumber roundNumber) {
		super();
		// The int cast truncates toward zero, so minX 12345.7 gives baseX 12344.0 and the shifted
		// rectangle starts at x 1.7, keeping the float values small.
		int minXi = (int) minX;
		int minYi = (int) minY;
		baseX = (double)(minXi - 1);
		baseY = (double)(minYi - 1);
		arrayListTriPoint = new ArrayList(nEst);
		rect2dClip = new Rect2d(minX,minY,maxX,maxY);
		this.roundNumber = roundNumber;

        // The path is left open; Area closes it, giving the four-sided clip region.
        GeneralPath clipAreaGP = new GeneralPath();
        clipAreaGP.moveTo((float)(minX - baseX), (float)(minY - baseY));
        clipAreaGP.lineTo((float)(minX - baseX), (float)(maxY - baseY));
        clipAreaGP.lineTo((float)(maxX - baseX), (float)(maxY - baseY));
        clipAreaGP.lineTo((float)(maxX - baseX), (float)(minY - baseY));
        clipAreaFloat = new Area(clipAreaGP);
    }

    /**
     * Once set, vertical-triangle removal in getTriPointList is skipped for the rest of this
     * instance's life.
     */
    public void setHasVerticalTriangleTrue() {
    	Chk.wrt("TriPointClipRect::setHasVerticalTriangleTrue called");
    	bHasVertcalTriangle = true;
    }

	/**
	 * Returns null both when nothing was stored and when filtering leaves nothing.
	 */
	public final ArrayList getTriPointList() {

		if (arrayListTriPoint.isEmpty()) return null;

		// Triangles with zero 3D area are dropped here; those with nonzero 3D area but zero plan
		// area are counted as vertical.
		TriPoint[] triPointList0 = TriPointUtil.systemArraycopy(arrayListTriPoint);

		ArrayList arrayList1 = new ArrayList(triPointList0.length);

		int vertical = 0;
		for (int ii = 0; ii < triPointList0.length; ii++) {
			double d1 = triPointList0[ii].getArea3D();
			if (d1 != 0.0) {
				arrayList1.add(triPointList0[ii]);
				double d2 = triPointList0[ii].getArea2D();
				if (d2 == 0.0) {
					Chk.wrt("TriPointClipRect::getTriPointList vertical area2D = " + d2 + " ii = " + ii);
					vertical++;
				}
			} else {
				Chk.wrt("TriPointClipRect::getTriPointList area3D=" + d1 + " ii=" + ii);
			}
		}

		// Removal runs only when at least one vertical triangle was found and the flag was not
		// set.
		if (vertical > 0 && ! bHasVertcalTriangle) {
			arrayList1 = processRemoveVerticalTriangle(arrayList1);
		}

		if (! arrayList1.isEmpty()) {
			return arrayList1;
		} else {
			Chk.wrt("TriPointClipRect::getTriPointList arrayList1 is null");
			return null;
		}
	}

	/**
	 * Collects the vertical edges of zero-plan-area triangles, then moves matching apexes of every
	 * triangle and drops any triangle that collapses.
	 */
	private ArrayList processRemoveVerticalTriangle(ArrayList arrayList0) {

		Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle arrayList0.size = " + arrayList0.size());

		TriPoint[] triPointList0 = TriPointUtil.systemArraycopy(arrayList0);
		Point3d point3d00, point3d01, point3d02;
		Point2z[] point2z = null;

// find vertical triangle and collect its vertical edges.
		for (int ii = 0; ii < triPointList0.length; ii++) {
			double area2D = triPointList0[ii].getArea2D();
			if (area2D == 0.0) {
				Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle vertical area2D = " + area2D + " ii = " + ii);
				point3d00 = triPointList0[ii].apex0;
				point3d01 = triPointList0[ii].apex1;
				point3d02 = triPointList0[ii].apex2;
				// An edge whose ends share x and y but differ in z is vertical; for apexes
				// (5,5,10) and (5,5,12) the point (5,5) is recorded with both elevations.
				if (point3d00.x == point3d01.x && point3d00.y == point3d01.y) {
					if (point3d00.z != point3d01.z) {
						point2z = Point2zUtil.addCoordinate(point3d00.x, point3d00.y, point3d00.z, point3d01.z, point2z);
					}
				}
				if (point3d01.x == point3d02.x && point3d01.y == point3d02.y) {
					if (point3d01.z != point3d02.z) {
						point2z = Point2zUtil.addCoordinate(point3d01.x, point3d01.y, point3d01.z, point3d02.z, point2z);
					}
				}
				if (point3d02.x == point3d00.x && point3d02.y == point3d00.y) {
					if (point3d02.z != point3d00.z) {
						point2z = Point2zUtil.addCoordinate(point3d02.x, point3d02.y, point3d02.z, point3d00.z, point2z);
					}
				}
			}
		}

		// Zero-plan-area triangles with no vertical edge leave point2z null, and the list is
		// returned unchanged.
		if (point2z == null) {
			Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle point2z is null");
			return arrayList0;
		}
		Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle point2z.length = " + point2z.length);

		ArrayList arrayList1 = new ArrayList(triPointList0.length);

		Point3d[] workPoint3d = new Point3d[3];
		for (int ii = 0; ii < triPointList0.length; ii++) {
			// These are the TriPoint's own apex objects, so writing z below changes the stored
			// triangle itself.
			workPoint3d[0] = triPointList0[ii].apex0;
			workPoint3d[1] = triPointList0[ii].apex1;
			workPoint3d[2] = triPointList0[ii].apex2;
			boolean bUnchanged = true;

// move points on a vertical edge to its lowest elevation.

			for (int jj = 0; jj < 3; jj++) {
				double elevation1 = Point2zUtil.getLowestElevation(point2z,workPoint3d[jj].x,workPoint3d[jj].y,workPoint3d[jj].z);
				if (elevation1 != workPoint3d[jj].z) {
					Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle change elevation " + workPoint3d[jj].z + " -> " + elevation1);
					workPoint3d[jj].z = elevation1;
					bUnchanged = false;
				}
			}
			// Untouched triangles are kept without recomputing their area.
			if (bUnchanged) {
				arrayList1.add(triPointList0[ii]);
			} else {
				// A triangle whose apexes moved is kept only if its 3D area is still nonzero after
				// the change.
				double d1 = triPointList0[ii].getArea3D();
				if (d1 != 0.0) {
					arrayList1.add(triPointList0[ii]);
				} else {
					Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle remove triangle area3d zero triangle");
					double d2 = triPointList0[ii].getArea2D();
					if (d2 != 0.0) {
						Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle area3D = " + d1 + " area2D = " + d2);
					}
				}
			}
		}
		Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle arrayList0.size = " + Fmt.insertComma(arrayList0.size()));
		Chk.wrt("TriPointClipRect::processRemoveVerticalTriangle arrayList1.size = " + Fmt.insertComma(arrayList1.size()));
		return arrayList1;
	}

	/**
	 * Adds the clipped part of one triangle; the triangle passed in may be stored itself or
	 * replaced by up to several smaller triangles.
	 */
	@Override
	public final void addTriPoint(TriPoint triPoint) {

		Point3d point3da = triPoint.apex0;
		Point3d point3db = triPoint.apex1;
		Point3d point3dc = triPoint.apex2;

// no interesting area.

		if (point3da.x < rect2dClip.minX && point3db.x < rect2dClip.minX && point3dc.x < rect2dClip.minX) return;
		// Together with the x test above, these four checks drop a triangle whose vertices all lie
		// beyond the same side of the rectangle.
		if (point3da.y < rect2dClip.minY && point3db.y < rect2dClip.minY && point3dc.y < rect2dClip.minY) return;
		if (point3da.x > rect2dClip.maxX && point3db.x > rect2dClip.maxX && point3dc.x > rect2dClip.maxX) return;
		if (point3da.y > rect2dClip.maxY && point3db.y > rect2dClip.maxY && point3dc.y > rect2dClip.maxY) return;

// check inside/on/outside.

		int cntIns = 0,cntInsOn = 0,cntOut = 0;

		// isOn is tested first, so cntIns counts border vertices, cntInsOn counts strictly inside
		// ones and cntOut the rest.
		if (rect2dClip.isOn(point3da.x,point3da.y)) {
			cntIns++;
		} else if (rect2dClip.isInsideOn(point3da.x,point3da.y)) {
			cntInsOn++;
		} else {
			cntOut++;
        }

		if (rect2dClip.isOn(point3db.x,point3db.y)) {
			cntIns++;
		} else if (rect2dClip.isInsideOn(point3db.x,point3db.y)) {
			cntInsOn++;
		} else {
			cntOut++;
        }

		if (rect2dClip.isOn(point3dc.x,point3dc.y)) {
			cntIns++;
		} else if (rect2dClip.isInsideOn(point3dc.x,point3dc.y)) {
			cntInsOn++;
		} else {
			cntOut++;
        }

// fully inside.

		if (cntInsOn == 3) {
            // Three strictly inside vertices mean the whole triangle lies inside the convex
            // rectangle.
            keepTriPoint(triPoint);
			return;
		}
// fully outside.

		else if (cntOut == 3) {
			// The bounding-box test is a cheap reject. Only a triangle with an edge meeting the
			// rectangle, or one containing it, goes on to the Area clipping below.
			triPoint.getRectangle2d(workRect2d);
			// The bounding-box test is the same cheap reject described above, applied to the
			// triangle's own extent.
			if (!rect2dClip.isIntersect(workRect2d)) return;
// check cross border line
			if (Geom2d.isIntersectRectangle(point3da.x,point3da.y,point3db.x,point3db.y,
		        rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true) ||
		    Geom2d.isIntersectRectangle(point3db.x,point3db.y,point3dc.x,point3dc.y,
		        rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true) ||
		    Geom2d.isIntersectRectangle(point3dc.x,point3dc.y,point3da.x,point3da.y,
				rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true)) {

                // An edge meets the rectangle, so the code falls through to the Area clipping.
                ;

			} else if (!Geom2d.isInTriangle((rect2dClip.minX + rect2dClip.maxX) / 2.0, (rect2dClip.minY + rect2dClip.maxY) / 2.0,
					point3da, point3db, point3dc, true)) {
				// No edge meets the rectangle and its centre is outside the triangle, so nothing
				// overlaps; if the centre is inside, the triangle covers the rectangle and is
				// clipped.
				return;
			}


// mix onside & outside.

		} else if (cntIns == 3) {
            // All three vertices on the border are kept whole without clipping.
            keepTriPoint(triPoint);
            return;

		} else if (cntIns == 2) {
			// Two border vertices and one inside vertex keep the triangle whole.
			if (cntInsOn == 1) {
                keepTriPoint(triPoint);
				return;
			} else if (cntOut == 1) {
				// With two border vertices and one outside, the triangle is clipped only if an
				// edge meets the rectangle.
				if (Geom2d.isIntersectRectangle(point3da.x,point3da.y,point3db.x,point3db.y,
						rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true) ||
						Geom2d.isIntersectRectangle(point3db.x,point3db.y,point3dc.x,point3dc.y,
						rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true) ||
						Geom2d.isIntersectRectangle(point3dc.x,point3dc.y,point3da.x,point3da.y,
						rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true)) {
					;
				} else {
					Chk.wrt("TriPointClipRect::addTriPoint on=2 out=1 outside no cross");
					return;
				}
			}
		} else if (cntIns == 1) {
			// One border vertex with two inside vertices keeps the triangle whole; mixes not
			// handled in these branches go straight to clipping.
			if (cntInsOn == 2) {
                keepTriPoint(triPoint);
				return;
			} else if (cntOut == 2) {
				if (Geom2d.isIntersectRectangle(point3da.x,point3da.y,point3db.x,point3db.y,
						rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true) ||
						Geom2d.isIntersectRectangle(point3db.x,point3db.y,point3dc.x,point3dc.y,
						rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true) ||
						Geom2d.isIntersectRectangle(point3dc.x,point3dc.y,point3da.x,point3da.y,
						rect2dClip.minX,rect2dClip.minY,rect2dClip.maxX,rect2dClip.maxY,true)) {
					;
				} else {
					Chk.wrt("TriPointClipRect::addTriPoint on=1 out=2 outside no cross");
					return;
				}
			}
		}

// triangle partially inside, may border line.

		workFloat3X[0] = (float)(point3da.x - baseX);
		workFloat3Y[0] = (float)(point3da.y - baseY);
		workFloat3X[1] = (float)(point3dc.x - baseX);
		workFloat3Y[1] = (float)(point3dc.y - baseY);
		workFloat3X[2] = (float)(point3db.x - baseX);
		workFloat3Y[2] = (float)(point3db.y - baseY);

        // The path visits a, c, b, the reverse of the apex order, before being turned into an
        // Area.
        GeneralPath triAreaGP = new GeneralPath();
		triAreaGP.moveTo(workFloat3X[0],workFloat3Y[0]);
		triAreaGP.lineTo(workFloat3X[1],workFloat3Y[1]);
		triAreaGP.lineTo(workFloat3X[2],workFloat3Y[2]);
		Area planeArea = new Area(triAreaGP);

		// After this, planeArea holds the overlap in shifted float coordinates.
		planeArea.intersect(clipAreaFloat);

        // An empty overlap, such as a triangle touching the rectangle at one point, adds nothing.
        if (planeArea.isEmpty()) return;

		PathIterator pathIterator = planeArea.getPathIterator(workTransform);
		vertexN = 0;
		boolean bContinue = true;
		// Only the first subpath is read; reading stops at its SEG_CLOSE.
		while (bContinue && !pathIterator.isDone()) {
			int segType = pathIterator.currentSegment(workDouble6);
			switch (segType) {
				case PathIterator.SEG_MOVETO :
				case PathIterator.SEG_LINETO :
					if (vertexN < vertexX.length) {
						double dd1 = workDouble6[0] + baseX;
						double dd2 = workDouble6[1] + baseY;
						// Consecutive duplicate points are skipped while the base offset is added
						// back.
						if (vertexN == 0 || !Geom2d.isSame(vertexX[vertexN-1],vertexY[vertexN-1],dd1,dd2)) {
							vertexX[vertexN] = dd1;
							vertexY[vertexN] = dd2;
							vertexN++;
						}
					} else {
						ErrorLog.println("TriPointClipRect::addTriPoint vertexN=" + vertexN + " vertrexX.length=" + vertexX.length);
					}
					break;
				case PathIterator.SEG_CLOSE : // vertexN may already closed.
					bContinue = false;
					break;
				default :
					ErrorLog.println("TriPointClipRect::addTriPoint unknown seg");
					// Any curve segment aborts the whole triangle without storing anything.
					return;
			}
			if (! bContinue) break;
			pathIterator.next();
		}

// VERTEX may be clock-wise. reverse to counter clock-wise.

		vertexN = Geom2d.removeSamePoint(vertexN, vertexX, vertexY);
		// A last vertex equal to the first is the closing point and is dropped.
		if (vertexN > 1 && vertexX[0] == vertexX[vertexN-1] && vertexY[0] == vertexY[vertexN-1]) {
			vertexN--;
		}
		Geom2d.reverse(vertexN, vertexX, vertexY);

// correct vertex outside triangle.

		correctVertex(triPoint);

		// Before this loop, correctVertex snaps each vertex to the nearest exact crossing, apex or
		// corner to undo float rounding; each vertex then gets its z from the original triangle's
		// plane, or -999.0 if getElevation fails.
		for (int vertexIndex = 0; vertexIndex < vertexN; vertexIndex++) {
			workPoint3d.x = vertexX[vertexIndex];
			workPoint3d.y = vertexY[vertexIndex];
			if (triPoint.getElevation(workPoint3d, false, false)) {
				vertexZ[vertexIndex] = workPoint3d.z;
			} else {
				Chk.wrt("TriPointClipRect::addTriPoint NG elevation");
				vertexZ[vertexIndex] = -999.0;
			}
		}

// round vertex on border.

		if (roundNumber != null) {
			for (int ii = 0; ii < vertexN; ii++) {
				if (rect2dClip.isOn(vertexX[ii],vertexY[ii],1e-05)) {
					vertexX[ii] = roundNumber.roundCoordX(vertexX[ii]);
					vertexY[ii] = roundNumber.roundCoordY(vertexY[ii]);
					vertexZ[ii] = roundNumber.roundCoordZ(vertexZ[ii]);
				}
			}
		}

		// Rounding can merge vertices, so duplicates and a repeated closing point are removed
		// again in 3D.
		vertexN = Geom3d.removeSamePoint(vertexN, vertexX, vertexY, vertexZ);
		if (vertexN > 1 && vertexX[0] == vertexX[vertexN-1] && vertexY[0] == vertexY[vertexN-1] && vertexZ[0] == vertexZ[vertexN-1]) {
			vertexN--;
		}

// split into triangles.

		if (vertexN == 3) {
            // Three vertices form the single output triangle.
            keepTriPoint(new TriPoint(new Point3d(vertexX[0],vertexY[0],vertexZ[0]), new Point3d(vertexX[1],vertexY[1],vertexZ[1]),
					new Point3d(vertexX[2],vertexY[2],vertexZ[2])));
		} else if (vertexN == 4) {
			// d1 and d2 are the squared lengths of the diagonals 0–2 and 1–3; for
			// (0,0),(3,0),(2,1),(0,1), d1 is 5 and d2 is 10, so the split is along 0–2.
			double d1 = (vertexX[2] - vertexX[0]) * (vertexX[2] - vertexX[0]) + (vertexY[2] - vertexY[0]) * (vertexY[2] - vertexY[0]);
			double d2 = (vertexX[3] - vertexX[1]) * (vertexX[3] - vertexX[1]) + (vertexY[3] - vertexY[1]) * (vertexY[3] - vertexY[1]);
			// The split runs along the shorter diagonal; on a tie the 1–3 diagonal is used.
			if (d1 < d2) {
                keepTriPoint(new TriPoint(new Point3d(vertexX[0],vertexY[0],vertexZ[0]), new Point3d(vertexX[1],vertexY[1],vertexZ[1]),
						new Point3d(vertexX[2],vertexY[2],vertexZ[2])));
                keepTriPoint(new TriPoint(new Point3d(vertexX[0],vertexY[0],vertexZ[0]), new Point3d(vertexX[2],vertexY[2],vertexZ[2]),
						new Point3d(vertexX[3],vertexY[3],vertexZ[3])));
			} else {
                keepTriPoint(new TriPoint(new Point3d(vertexX[0],vertexY[0],vertexZ[0]), new Point3d(vertexX[1],vertexY[1],vertexZ[1]),
						new Point3d(vertexX[3],vertexY[3],vertexZ[3])));
                keepTriPoint(new TriPoint(new Point3d(vertexX[1],vertexY[1],vertexZ[1]), new Point3d(vertexX[2],vertexY[2],vertexZ[2]),
						new Point3d(vertexX[3],vertexY[3],vertexZ[3])));
			}
		} else if (vertexN >= 5) {
            // Five or more vertices are fanned from vertex 0. A count below 3 adds no
            // triangle.
			for (int ii = 1; ii < vertexN - 1; ii++) {
                keepTriPoint(new TriPoint(new Point3d(vertexX[0],vertexY[0],vertexZ[0]), new Point3d(vertexX[ii],vertexY[ii],vertexZ[ii]),
						new Point3d(vertexX[ii+1],vertexY[ii+1],vertexZ[ii+1])));
			}
		}
	}

    /**
     * Every stored triangle goes through here; those whose getTypeSlope returns 36 or 37 are not
     * kept.
     */
    private void keepTriPoint(TriPoint triPoint) {
        switch (triPoint.getTypeSlope()) {
            case 36:
            case 37:
                break;
            default:
                arrayListTriPoint.add(triPoint);
        }
    }

    /**
     * Replaces each clipped vertex with the nearest point in the candidate set built by
     * setCrossCoord.
     */
    private void correctVertex(TriPoint triPoint) {
        setCrossCoord(triPoint);
        for (int vertexIndex = 0; vertexIndex < vertexN; ++vertexIndex) {
            // The candidate set always holds at least the 3 apexes and 4 corners, so a nearest
            // point is always found.
            double distanceNear = Double.POSITIVE_INFINITY;
            double xNear = 0;
            double yNear = 0;
            for (int crossIndex = 0; crossIndex < crossN; ++crossIndex) {
                double dx = vertexX[vertexIndex] - crossX[crossIndex];
                double dy = vertexY[vertexIndex] - crossY[crossIndex];
                double distance = dx * dx + dy * dy;
                if (distance < distanceNear) {
                    distanceNear = distance;
                    xNear = crossX[crossIndex];
                    yNear = crossY[crossIndex];
                }
            }
            vertexX[vertexIndex] = xNear;
            vertexY[vertexIndex] = yNear;
        }
    }

    /**
     * Refills crossX and crossY from scratch for this triangle: edge-border crossings first, then
     * the apexes, then the rectangle corners.
     */
    private void setCrossCoord(TriPoint triPoint) {
        crossN = 0;
        setCrossCoord(triPoint.apex0, triPoint.apex1);
        setCrossCoord(triPoint.apex1, triPoint.apex2);
        setCrossCoord(triPoint.apex2, triPoint.apex0);
        crossX[crossN] = triPoint.apex0.x;
        crossY[crossN] = triPoint.apex0.y;
        ++crossN;
        crossX[crossN] = triPoint.apex1.x;
        crossY[crossN] = triPoint.apex1.y;
        ++crossN;
        crossX[crossN] = triPoint.apex2.x;
        crossY[crossN] = triPoint.apex2.y;
        ++crossN;
        crossX[crossN] = rect2dClip.minX;
        crossY[crossN] = rect2dClip.minY;
        ++crossN;
        crossX[crossN] = rect2dClip.maxX;
        crossY[crossN] = rect2dClip.minY;
        ++crossN;
        crossX[crossN] = rect2dClip.maxX;
        crossY[crossN] = rect2dClip.maxY;
        ++crossN;
        crossX[crossN] = rect2dClip.minX;
        crossY[crossN] = rect2dClip.maxY;
        ++crossN;
    }

    /**
     * Tests one triangle edge against each of the four rectangle sides in turn and appends every
     * crossing found.
     */
    private void setCrossCoord(Point3d point3d0, Point3d point3d1) {
        if (Geom2d.getIntersection(point3d0.x, point3d0.y, point3d1.x, point3d1.y,
                rect2dClip.minX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.minY)) {
            // The crossing point is read from static fields of Geom2d that getIntersection has
            // just set.
            crossX[crossN] = Geom2d.intersectionX;
            crossY[crossN] = Geom2d.intersectionY;
            ++crossN;
        }
        if (Geom2d.getIntersection(point3d0.x, point3d0.y, point3d1.x, point3d1.y,
                rect2dClip.maxX, rect2dClip.minY, rect2dClip.maxX, rect2dClip.maxY)) {
            crossX[crossN] = Geom2d.intersectionX;
            crossY[crossN] = Geom2d.intersectionY;
            ++crossN;
        }
        if (Geom2d.getIntersection(point3d0.x, point3d0.y, point3d1.x, point3d1.y,
                rect2dClip.maxX, rect2dClip.maxY, rect2dClip.minX, rect2dClip.maxY)) {
            crossX[crossN] = Geom2d.intersectionX;
            crossY[crossN] = Geom2d.intersectionY;
            ++crossN;
        }
        if (Geom2d.getIntersection(point3d0.x, point3d0.y, point3d1.x, point3d1.y,
                rect2dClip.minX, rect2dClip.maxY, rect2dClip.minX, rect2dClip.minY)) {
            crossX[crossN] = Geom2d.intersectionX;
            crossY[crossN] = Geom2d.intersectionY;
            ++crossN;
        }
    }

	/**
	 * Tests only the clip rectangle, not the stored triangles.
	 */
	public final boolean isIntersect(Rect2d rect) {
		return rect2dClip.isIntersect(rect);
	}

	/**
	 * Returns null when no triangle has been stored.
	 */
	public TriPointTile createTriPointTile() {
		if (arrayListTriPoint != null && !arrayListTriPoint.isEmpty()) {
			Object[] TriPoint2z = arrayListTriPoint.toArray();
			// The tile gets its own copy of the clip rectangle, the stored count and
			// TRIANGLE_PER_TILE, then receives every stored triangle in list order.
			TriPointTile tile = new TriPointTile((Rect2d)rect2dClip.clone(),TriPoint2z.length,TRIANGLE_PER_TILE);
			for (int ii = 0; ii < TriPoint2z.length; ii++) tile.addTriPoint((TriPoint)TriPoint2z[ii]);
			return tile;
		} else {
			return null;
		}
	}
}
