/*
 * Static helpers that work on arrays of TriPoint triangles. They cut triangles to an altitude
 * band, split triangles and quadrilaterals into smaller pieces, build simple meshes (upright
 * panels, bending strips, spheres, cylinders, discs), and filter arrays by area, slope, edge
 * length, region or index pattern. Outlines and polygons are traced by loading triangle edges into
 * NetWork graphs. Many methods change the TriPoint objects they are given (translate, scale,
 * roundXyz, reverse, setTextureCoord, shareTriangleVertex), and most filters return null rather
 * than an empty array when nothing is left. The overlap routines feed a TriPointChecker one
 * triangle at a time, so input order decides which triangle wins.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TriPointChecker;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Holds no fields, so calls affect one another only through the arrays and TriPoint objects passed
 * between them.
 */
public class TriPointUtil {

	/**
	 * Cuts one triangle to the part lying in the band minZ <= z < maxZ, with the lower bound
	 * inclusive and the upper exclusive. Returns one triangle, two or three triangles from a four-
	 * or five-corner cut, or null when nothing of positive area is left. The input is never modified.
	 */
	public static TriPoint[] getPartBetweenAltitude(TriPoint point0,
			double minZ, double maxZ) {
		Point3d pointA = point0.apex0;
		Point3d pointB = point0.apex1;
		Point3d pointC = point0.apex2;
		// The tests use strict <, so a corner lying exactly on minZ still counts as touching the
		// band and reaches the flat-triangle tests below.
		if (pointA.z < minZ && pointB.z < minZ && pointC.z < minZ) {
			return null;
		}
		// The upper bound is exclusive, so a triangle whose corners all sit exactly on maxZ leaves
		// here. Corners within 0.00001 below maxZ pass this test and are caught by the tolerance
		// test further down. Example with maxZ 10 and corners at 9.999995: they pass here and
		// return null there.
		if (pointA.z >= maxZ && pointB.z >= maxZ && pointC.z >= maxZ) {
			return null;
		}
		// A triangle lying flat on the inclusive lower bound, within an absolute 0.00001, is
		// returned whole as a clone, not rebuilt from cut points.
		if (Math.abs(pointA.z - minZ) < 0.00001
				&& Math.abs(pointB.z - minZ) < 0.00001
				&& Math.abs(pointC.z - minZ) < 0.00001) {
			TriPoint point1[] = new TriPoint[1];
			point1[0] = (TriPoint) point0.clone();
			return point1;
		}
		if (Math.abs(pointA.z - maxZ) < 0.00001
				&& Math.abs(pointB.z - maxZ) < 0.00001
				&& Math.abs(pointC.z - maxZ) < 0.00001) {
			return null;
		}
		// When two corners sit on minZ and the third is at or below it, only an edge touches the
		// band and no area is left. The next two tests check the other two corner pairs.
		if (Math.abs(pointA.z - minZ) < 0.00001
				&& Math.abs(pointB.z - minZ) < 0.00001 && pointC.z <= minZ) {
			return null;
		}
		if (Math.abs(pointB.z - minZ) < 0.00001
				&& Math.abs(pointC.z - minZ) < 0.00001 && pointA.z <= minZ) {
			return null;
		}
		if (Math.abs(pointC.z - minZ) < 0.00001
				&& Math.abs(pointA.z - minZ) < 0.00001 && pointB.z <= minZ) {
			return null;
		}
		// These mirror the minZ tests for the top: two corners on maxZ with the third above it
		// leave only an edge in the band.
		if (Math.abs(pointA.z - maxZ) < 0.00001
				&& Math.abs(pointB.z - maxZ) < 0.00001 && pointC.z > maxZ) {
			return null;
		}
		if (Math.abs(pointB.z - maxZ) < 0.00001
				&& Math.abs(pointC.z - maxZ) < 0.00001 && pointA.z > maxZ) {
			return null;
		}
		if (Math.abs(pointC.z - maxZ) < 0.00001
				&& Math.abs(pointA.z - maxZ) < 0.00001 && pointB.z > maxZ) {
			return null;
		}
		// The corners go into an array in order so the loop below walks the edges A to B, B to C
		// and C to A, collecting the clipped outline in walking order.
		Point3d point3dA[] = new Point3d[3];
		point3dA[0] = pointA;
		point3dA[1] = pointB;
		point3dA[2] = pointC;
		// Each edge adds at most two points, so six covers the usual case; the list still grows if
		// more are added.
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(6);
		for (int ii = 0; ii < 3; ii++) {
			int nn;
			// The last edge wraps back to corner 0, closing the outline.
			if (ii < 2) {
				nn = ii + 1;
			} else {
				nn = 0;
			}
			// Both ends in the band keep the whole edge. The next edge starts at this end again,
			// so neighbouring edges add their shared corner twice; the duplicates are dealt with
			// after the loop.
			if (minZ <= point3dA[ii].z && point3dA[ii].z < maxZ
					&& minZ <= point3dA[nn].z && point3dA[nn].z < maxZ) {
				Point3d point3dS = new Point3d(point3dA[ii].x, point3dA[ii].y,
						point3dA[ii].z);
				arrayList.add(point3dS);
				point3dS = new Point3d(point3dA[nn].x, point3dA[nn].y,
						point3dA[nn].z);
				arrayList.add(point3dS);
				continue;
			}
			// Only the start is inside, so the edge leaves the band. A rising edge leaves through
			// maxZ and a falling one through minZ. Example with band 0..10: from z 5 to z 15 the
			// start is kept and the crossing at z 10 is added.
			if (minZ <= point3dA[ii].z && point3dA[ii].z < maxZ) {
				Point3d point3dS = new Point3d(point3dA[ii].x, point3dA[ii].y,
						point3dA[ii].z);
				arrayList.add(point3dS);
				if (point3dA[ii].z < point3dA[nn].z) {
					// getLinePlaneIntersection hands its point back through static fields of
					// Geom3d, so the fields must be read right after the call and before any other
					// Geom3d call.
					boolean flag1 = Geom3d.getLinePlaneIntersection(
							point3dA[ii].x, point3dA[ii].y, point3dA[ii].z,
							point3dA[nn].x, point3dA[nn].y, point3dA[nn].z,
							0D, 0D, 1.0D, maxZ);
					if (flag1) {
						point3dS = new Point3d(Geom3d.intersectionX,
								Geom3d.intersectionY, Geom3d.intersectionZ);
						arrayList.add(point3dS);
						continue;
					}
				} else if (point3dA[ii].z > point3dA[nn].z) {
					boolean flag1 = Geom3d.getLinePlaneIntersection(
							point3dA[ii].x, point3dA[ii].y, point3dA[ii].z,
							point3dA[nn].x, point3dA[nn].y, point3dA[nn].z,
							0D, 0D, 1.0D, minZ);
					if (flag1) {
						point3dS = new Point3d(Geom3d.intersectionX,
								Geom3d.intersectionY, Geom3d.intersectionZ);
						arrayList.add(point3dS);
						continue;
					}
				}
				// A level edge, or one where no crossing is found, contributes only its start.
				continue;
			}
			// Only the end is inside, so the edge enters the band: the entry crossing goes first,
			// then the end. A rising edge enters at minZ and a falling one at maxZ. Example with
			// band 0..10: from z -4 to z 6 it adds the point at z 0, then the end.
			if (minZ <= point3dA[nn].z && point3dA[nn].z < maxZ) {
				if (point3dA[ii].z < point3dA[nn].z) {
					boolean flag2 = Geom3d.getLinePlaneIntersection(
							point3dA[ii].x, point3dA[ii].y, point3dA[ii].z,
							point3dA[nn].x, point3dA[nn].y, point3dA[nn].z,
							0D, 0D, 1.0D, minZ);
					if (flag2) {
						Point3d point3dS = new Point3d(Geom3d.intersectionX,
								Geom3d.intersectionY, Geom3d.intersectionZ);
						arrayList.add(point3dS);
					}
				} else if (point3dA[ii].z > point3dA[nn].z) {
					boolean flag2 = Geom3d.getLinePlaneIntersection(
							point3dA[ii].x, point3dA[ii].y, point3dA[ii].z,
							point3dA[nn].x, point3dA[nn].y, point3dA[nn].z,
							0D, 0D, 1.0D, maxZ);
					if (flag2) {
						Point3d point3dS = new Point3d(Geom3d.intersectionX,
								Geom3d.intersectionY, Geom3d.intersectionZ);
						arrayList.add(point3dS);
					}
					Point3d point3dS = new Point3d(point3dA[nn].x,
							point3dA[nn].y, point3dA[nn].z);
					arrayList.add(point3dS);
				}
				Point3d point3dS = new Point3d(point3dA[nn].x, point3dA[nn].y,
						point3dA[nn].z);
				arrayList.add(point3dS);
				continue;
			}
			// Neither end is inside, but the edge passes through the whole band. Both crossings
			// go in, in walking order.
			if ((point3dA[ii].z < minZ && point3dA[nn].z >= maxZ)
					|| (point3dA[ii].z >= maxZ && point3dA[nn].z < minZ)) {
				// A rising edge meets minZ first and a falling edge meets maxZ first; swapping the
				// two heights keeps the crossings in walking order. Example with band 0..10: from
				// z -5 to z 15 it adds z 0 then z 10, and from z 15 to z -5 it adds z 10 then z 0.
				double zEnter = minZ;
				double zLeave = maxZ;
				if (point3dA[ii].z > point3dA[nn].z) {
					zEnter = maxZ;
					zLeave = minZ;
				}
				for (double zCut : new double[] {zEnter, zLeave}) {
					if (Geom3d.getLinePlaneIntersection(
							point3dA[ii].x, point3dA[ii].y, point3dA[ii].z,
							point3dA[nn].x, point3dA[nn].y, point3dA[nn].z,
							0D, 0D, 1.0D, zCut)) {
						arrayList.add(new Point3d(Geom3d.intersectionX,
								Geom3d.intersectionY, Geom3d.intersectionZ));
					}
				}
			}
		}
		// An empty list means no edge touched the band even though the early rejections let the
		// triangle through. It is logged with Chk.wrt, not treated as an error.
		if (arrayList.isEmpty()) {
			Chk.wrt("TriPointUtil::getPartBetweenAltitude empty");
			return null;
		}
		Point3d point3dB[] = arrayList.toArray(new Point3d[arrayList.size()]);
		// removeSamePoint may return null or fewer points, so the count is checked again before a
		// shape is chosen.
		point3dB = Point3dUtil.removeSamePoint(point3dB);
		if (point3dB == null || point3dB.length == 0) {
			Chk.wrt("TriPointUtil::getPartBetweenAltitude null point3dB");
			return null;
		}
		// Fewer than three points after the duplicates go cannot enclose any area.
		if (point3dB.length < 3) {
			Chk.wrt("TriPointUtil::getPartBetweenAltitude point3dB.length="
					+ point3dB.length);
			return null;
		}
		// Three points make one triangle. It is dropped when its 3D area is exactly 0.0, which is
		// the case when the points are collinear.
		if (point3dB.length == 3) {
			TriPoint point1[] = new TriPoint[1];
			point1[0] = new TriPoint(point3dB[0], point3dB[1], point3dB[2]);
			if (point1[0].getArea3D() != 0.0) {
				return point1;
			} else {
				Chk.wrt("TriPointUtil::getPartBetweenAltitude case ont : 3D area is zero");
				return null;
			}
		}
		// removeSameLast may shorten the list further. If it leaves exactly three points, they are
		// handled like the three-point case above.
		Point3d point3dC[] = Point3dUtil.removeSameLast(point3dB);
		if (point3dC.length == 3) {
			TriPoint point1[] = new TriPoint[1];
			point1[0] = new TriPoint(point3dC[0], point3dC[1], point3dC[2]);
			if (point1[0].getArea3D() != 0.0) {
				return point1;
			} else {
				Chk.wrt("TriPointUtil::getPartBetweenAltitude case twp : 3D area is zero");
				return null;
			}
		}
		// Four corners are split in two. Five corners, from an edge that passes through the whole
		// band, are fanned from corner 0 into three. More are not handled and give null.
		if (point3dC.length == 4) {
			return createTriPointFour(point3dC);
		} else if (point3dC.length == 5) {
			// Fan indexes for five corners: (0,1,2), (0,2,3) and (0,3,4).
			TriPoint point1[] = new TriPoint[3];
			for (int ii = 0; ii < 3; ii++) {
				point1[ii] = new TriPoint(point3dC[0], point3dC[ii + 1], point3dC[ii + 2]);
			}
			return point1;
		} else {
			Chk.wrt("TriPointUtil::getPartBetweenAltitude point3dC.length="
					+ point3dC.length);
			return null;
		}
	}

	/**
	 * Keeps whole triangles that touch the closed band [minZ, maxZ] without cutting them, and
	 * returns the original references. The upper test is strict >, so a triangle lying entirely on
	 * maxZ is kept here, unlike in getPartBetweenAltitude. Returns null for null or empty input,
	 * or when every triangle falls outside.
	 */
	public static TriPoint[] getTriPointBetweenAltituce(TriPoint triPoint0[],
			double minZ, double maxZ) {
		if (triPoint0 == null || triPoint0.length == 0) {
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			TriPoint triPoint1 = triPoint0[ii];
			Point3d pointA = triPoint1.apex0;
			Point3d pointB = triPoint1.apex1;
			Point3d pointC = triPoint1.apex2;
			if (pointA.z < minZ && pointB.z < minZ && pointC.z < minZ) {
				continue;
			}
			if (pointA.z > maxZ && pointB.z > maxZ && pointC.z > maxZ) {
				continue;
			}
			arrayList.add(triPoint1);
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		// toArray() with no argument gives Object[], so the elements are copied into a typed
		// TriPoint[] before returning.
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint2[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint2, 0, objectA.length);
		return triPoint2;
	}

	// splits the quadrilateral along its shorter diagonal
	static TriPoint[] createTriPointFour(Point3d point3d[]) {
		// Needs exactly four corners in boundary order. Any other length returns null without
		// logging.
		if (point3d == null || point3d.length != 4) {
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(2);
		double x02 = point3d[2].x - point3d[0].x;
		double y02 = point3d[2].y - point3d[0].y;
		double z02 = point3d[2].z - point3d[0].z;
		// Squared lengths are compared; the ordering is the same as for real lengths, so no square
		// root is needed. Example: for the square (0,0),(2,0),(2,2),(0,2) both diagonals give 8,
		// and the <= sends the tie to diagonal 0-2.
		double len02 = x02 * x02 + y02 * y02 + z02 * z02;
		double x13 = point3d[3].x - point3d[1].x;
		double y13 = point3d[3].y - point3d[1].y;
		double z13 = point3d[3].z - point3d[1].z;
		double len13 = x13 * x13 + y13 * y13 + z13 * z13;
		if (len02 <= len13) {
			// Every corner is copied into a new Point3d, so the triangles share no points with the
			// input or with each other.
			TriPoint tri1 = new TriPoint(new Point3d(point3d[0].x,
					point3d[0].y, point3d[0].z), new Point3d(point3d[1].x,
					point3d[1].y, point3d[1].z), new Point3d(point3d[2].x,
					point3d[2].y, point3d[2].z));
			// A half with zero 3D area is dropped, so a quad with three collinear corners gives
			// one triangle instead of two.
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
			TriPoint tri2 = new TriPoint(new Point3d(point3d[0].x,
					point3d[0].y, point3d[0].z), new Point3d(point3d[2].x,
					point3d[2].y, point3d[2].z), new Point3d(point3d[3].x,
					point3d[3].y, point3d[3].z));
			if (tri2.getArea3D() != 0.0) {
				arrayList.add(tri2);
			}
		} else {
			// Diagonal 1-3 is the shorter, so the halves are (0,1,3) and (1,2,3).
			TriPoint tri1 = new TriPoint(new Point3d(point3d[0].x,
					point3d[0].y, point3d[0].z), new Point3d(point3d[1].x,
					point3d[1].y, point3d[1].z), new Point3d(point3d[3].x,
					point3d[3].y, point3d[3].z));
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
			TriPoint tri2 = new TriPoint(new Point3d(point3d[1].x,
					point3d[1].y, point3d[1].z), new Point3d(point3d[2].x,
					point3d[2].y, point3d[2].z), new Point3d(point3d[3].x,
					point3d[3].y, point3d[3].z));
			if (tri2.getArea3D() != 0.0) {
				arrayList.add(tri2);
			}
		}
		if (!arrayList.isEmpty()) {
			TriPoint triPoint[] = arrayList
					.toArray(new TriPoint[arrayList.size()]);
			return triPoint;
		} else {
			// Both halves had zero area, so the whole quad was degenerate.
			Chk.wrt("TriPointUtil::createTriPointFour return null");
			return null;
		}
	}

	/**
	 * Same shorter-diagonal split as the Point3d version, read from parallel coordinate arrays.
	 * Only the first four entries are used; a coordN above four is accepted and the extra
	 * coordinates are ignored. Counts below four are reported through ErrorLog.
	 */
	public static TriPoint[] createTriPointFour(int coordN, double x[],
			double y[], double z[]) {
		if (coordN < 4) {
			ErrorLog.println("TriPointUtil::createTriPointFour coordN="
					+ coordN);
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(2);
		double x02 = x[2] - x[0];
		double y02 = y[2] - y[0];
		double z02 = z[2] - z[0];
		double len02 = x02 * x02 + y02 * y02 + z02 * z02;
		double x13 = x[3] - x[1];
		double y13 = y[3] - y[1];
		double z13 = z[3] - z[1];
		double len13 = x13 * x13 + y13 * y13 + z13 * z13;
		if (len02 <= len13) {
			TriPoint tri1 = new TriPoint(new Point3d(x[0], y[0], z[0]),
					new Point3d(x[1], y[1], z[1]), new Point3d(x[2], y[2],
							z[2]));
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
			TriPoint tri2 = new TriPoint(new Point3d(x[0], y[0], z[0]),
					new Point3d(x[2], y[2], z[2]), new Point3d(x[3], y[3],
							z[3]));
			if (tri2.getArea3D() != 0.0) {
				arrayList.add(tri2);
			}
		} else {
			TriPoint tri1 = new TriPoint(new Point3d(x[0], y[0], z[0]),
					new Point3d(x[1], y[1], z[1]), new Point3d(x[3], y[3],
							z[3]));
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
			TriPoint tri2 = new TriPoint(new Point3d(x[1], y[1], z[1]),
					new Point3d(x[2], y[2], z[2]), new Point3d(x[3], y[3],
							z[3]));
			if (tri2.getArea3D() != 0.0) {
				arrayList.add(tri2);
			}
		}
		if (!arrayList.isEmpty()) {
			TriPoint triPoint[] = arrayList
					.toArray(new TriPoint[arrayList.size()]);
			return triPoint;
		} else {
			Chk.wrt("TriPointUtil::createTriPointFour return null");
			return null;
		}
	}

	/**
	 * Splits four corners into two triangles like createTriPointFour, but the diagonal is chosen
	 * by corner heights through createTriPointSquareJudge, not by length. Corners after the fourth
	 * are ignored.
	 */
	static TriPoint[] createTriPointSquareTwo(Point3d point3d[]) {
		if (point3d == null) {
			ErrorLog
					.println("TriPointUtil::createTriPointSquareTwo point3d is null");
			return null;
		}
		if (point3d.length < 4) {
			ErrorLog.println("TriPointUtil::createTriPointSquareTwo"
					+ " point3d.length = " + point3d.length);
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(2);
		if (createTriPointSquareJudge(point3d[0].z, point3d[1].z, point3d[2].z,
				point3d[3].z)) {
			TriPoint tri1 = new TriPoint(new Point3d(point3d[0].x,
					point3d[0].y, point3d[0].z), new Point3d(point3d[1].x,
					point3d[1].y, point3d[1].z), new Point3d(point3d[2].x,
					point3d[2].y, point3d[2].z));
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
			TriPoint tri2 = new TriPoint(new Point3d(point3d[0].x,
					point3d[0].y, point3d[0].z), new Point3d(point3d[2].x,
					point3d[2].y, point3d[2].z), new Point3d(point3d[3].x,
					point3d[3].y, point3d[3].z));
			if (tri2.getArea3D() != 0.0) {
				arrayList.add(tri2);
			}
		} else {
			TriPoint tri1 = new TriPoint(new Point3d(point3d[0].x,
					point3d[0].y, point3d[0].z), new Point3d(point3d[1].x,
					point3d[1].y, point3d[1].z), new Point3d(point3d[3].x,
					point3d[3].y, point3d[3].z));
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
			TriPoint tri2 = new TriPoint(new Point3d(point3d[1].x,
					point3d[1].y, point3d[1].z), new Point3d(point3d[2].x,
					point3d[2].y, point3d[2].z), new Point3d(point3d[3].x,
					point3d[3].y, point3d[3].z));
			if (tri2.getArea3D() != 0.0) {
				arrayList.add(tri2);
			}
		}
		if (!arrayList.isEmpty()) {
			TriPoint triPoint[] = arrayList
					.toArray(new TriPoint[arrayList.size()]);
			return triPoint;
		} else {
			Chk.wrt("TriPointUtil::createTriPointSquareTwo return null");
			return null;
		}
	}

	/**
	 * True selects diagonal 0-2, which is used when its two end heights add up to no more than
	 * those of diagonal 1-3. Example: heights 0, 5, 0, 5 give 0 <= 10, so the split runs along the
	 * two low corners. Ties go to 0-2.
	 */
	public static boolean createTriPointSquareJudge(double z0, double z1,
			double z2, double z3) {
		if (z0 + z2 <= z1 + z3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fans the quad around the mean of its four corners, one triangle per side, all sharing the
	 * centre height. Example: the unit square gives centre (0.5,0.5) and four triangles of area
	 * 0.25 each.
	 */
	static TriPoint[] createTriPointSquareFour(Point3d point3d0[]) {
		if (point3d0 == null) {
			ErrorLog
					.println("TriPointUtil::createTriPointSquareFour point3d0 is null");
			return null;
		}
		if (point3d0.length < 4) {
			ErrorLog.println("TriPointUtil::createTriPointSquareFour"
					+ " point3d0.length = " + point3d0.length);
			return null;
		}
		double x0 = (point3d0[0].x + point3d0[1].x + point3d0[2].x + point3d0[3].x) / 4;
		double y0 = (point3d0[0].y + point3d0[1].y + point3d0[2].y + point3d0[3].y) / 4;
		double z0 = (point3d0[0].z + point3d0[1].z + point3d0[2].z + point3d0[3].z) / 4;
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(4);
		// nn wraps to 0 for the last side, so the fourth triangle closes corner 3 back to corner
		// 0.
		for (int ii = 0; ii < 4; ii++) {
			int nn;
			if (ii < 3) {
				nn = ii + 1;
			} else {
				nn = 0;
			}
			// Corners are cloned and the centre is made fresh for every triangle, so no Point3d is
			// shared between the output triangles.
			Point3d point3d1 = (Point3d) point3d0[ii].clone();
			Point3d point3d2 = (Point3d) point3d0[nn].clone();
			Point3d point3d3 = new Point3d(x0, y0, z0);
			TriPoint tri1 = new TriPoint(point3d1, point3d2, point3d3);
			if (tri1.getArea3D() != 0.0) {
				arrayList.add(tri1);
			}
		}
		if (!arrayList.isEmpty()) {
			TriPoint triPoint[] = arrayList
					.toArray(new TriPoint[arrayList.size()]);
			return triPoint;
		} else {
			Chk.wrt("TriPointUtil::createTriPointSquareFour return null");
			return null;
		}
	}

	/**
	 * Builds one triangle from the first three coordinates, with no area check. Entries after the
	 * third are ignored.
	 */
	public static TriPoint[] createTriPointThree(int coordN, double x[],
			double y[], double z[]) {
		if (coordN < 3) {
			ErrorLog.println("TriPointUtil::createTriPointThree coordN="
					+ coordN);
			return null;
		}
		TriPoint[] triPoint = new TriPoint[1];
		triPoint[0] = new TriPoint(new Point3d(x[0], y[0], z[0]), new Point3d(
				x[1], y[1], z[1]), new Point3d(x[2], y[2], z[2]));
		return triPoint;
	}

	/**
	 * Builds an upright rectangle centred on (xx,yy,zz). It is diameter wide along the horizontal
	 * direction given in radians (cos for x, sin for y) and height tall along z. Example:
	 * direction 0, diameter 2, height 4 at the origin give corners a(-1,0,-2), b(1,0,-2), c(1,0,2)
	 * and d(-1,0,2).
	 */
	public static TriPoint[] createVerticalTin(double xx, double yy, double zz,
			double diameter, double height, double direction) {
		if (diameter <= 0) {
			ErrorLog.println("TriPointUtil::createVerticalTin width="
					+ diameter);
			return null;
		}
		if (height <= 0) {
			ErrorLog
					.println("TriPointUtil::createVerticalTin height=" + height);
			return null;
		}
		final int TRI_NUM = 2;
		double r = diameter / 2;
		double dx = r * Math.cos(direction);
		double dy = r * Math.sin(direction);
		double dz = height / 2;
		double ax = xx - dx;
		double ay = yy - dy;
		double az = zz - dz;
		double bx = xx + dx;
		double by = yy + dy;
		double bz = zz - dz;
		double cx = xx + dx;
		double cy = yy + dy;
		double cz = zz + dz;
		double dx2 = xx - dx;
		double dy2 = yy - dy;
		double dz2 = zz + dz;
		TriPoint[] triPoint = new TriPoint[TRI_NUM];
		triPoint[0] = new TriPoint(new Point3d(ax, ay, az), new Point3d(bx, by,
				bz), new Point3d(cx, cy, cz));
		triPoint[1] = new TriPoint(new Point3d(ax, ay, az), new Point3d(cx, cy,
				cz), new Point3d(dx2, dy2, dz2));
		// The two triangles (a,b,c) and (a,c,d) carry texture pairs that map the image once over
		// the whole rectangle: a (0,0), b (1,0), c (1,1), d (0,1).
		triPoint[0].setTextureCoord(0, 0, 1, 0, 1, 1);
		triPoint[1].setTextureCoord(0, 0, 1, 1, 0, 1);
		return triPoint;
	}

	/**
	 * Builds the bending strip at the origin, rotates it by direction in the private overload,
	 * then moves it here. The rotation therefore acts on the strip while it still sits at the
	 * origin, before any offset is added.
	 */
	public static TriPoint[] createFlameTin(double xx, double yy, double zz,
			double direction, double width, double height, int divideNum,
			double inclinationAngle, double ratio) {
		TriPoint[] triPoint = createFlameTin(direction, width, height,
				divideNum, inclinationAngle, ratio);
		if (triPoint == null) {
			ErrorLog.println("TriPointUtil::createFlameTin null triPoint");
			return null;
		}
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].translate(xx, yy, zz);
		}
		return triPoint;
	}

	/**
	 * Same pipeline as createFlameTin but for a grid of points. The offset is added in place to
	 * every point the private overloads returned.
	 */
	public static Point3d[][] createFlamePoint(double xx, double yy, double zz,
			double direction, double width, double height, int colN,
			int imageSize, int divideNum, double inclinationAngle, double ratio) {
		Point3d[][] point3d = createFlamePoint(direction, width, height, colN,
				imageSize, divideNum, inclinationAngle, ratio);
		if (point3d == null) {
			ErrorLog.println("TriPointUtil::createFlamePoint null point3d");
			return null;
		}
		for (int ii = 0; ii < point3d.length; ii++) {
			for (int jj = 0; jj < point3d[ii].length; jj++) {
				point3d[ii][jj].x += xx;
				point3d[ii][jj].y += yy;
				point3d[ii][jj].z += zz;
			}
		}
		return point3d;
	}

	/**
	 * Rotates every triangle of the unrotated strip through TriPoint.rotate and hands the same
	 * array back.
	 */
	private static TriPoint[] createFlameTin(double direction, double width,
			double height, int divideNum, double inclinationAngle,
			double ratio) {
		TriPoint[] triPoint = createFlameTin(width, height, divideNum,
				inclinationAngle, ratio);
		if (triPoint == null) {
			ErrorLog.println("TriPointUtil::createFlameTin null triPoint");
			return null;
		}
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].rotate(direction);
		}
		return triPoint;
	}

	/**
	 * Rotates the whole point grid in one Point3dUtil.rotate call before the caller moves it.
	 */
	private static Point3d[][] createFlamePoint(double direction, double width,
			double height, int colN, int imageSize, int divideNum,
			double inclinationAngle, double ratio) {
		Point3d[][] point3d = createFlamePoint(width, height, colN, imageSize,
				divideNum, inclinationAngle, ratio);
		if (point3d == null) {
			ErrorLog.println("TriPointUtil::createFlamePoint null point3d");
			return null;
		}
		Point3dUtil.rotate(point3d, direction);
		return point3d;
	}

	/**
	 * Builds a strip of divideNum segments, each made of two triangles, running across x from
	 * -width/2 to width/2. Every segment has length dz = height/divideNum, split into a y step
	 * dz*cos and a z step dz*sin of inclinationAngle given in degrees, so 90 stands the strip
	 * upright and 0 lays it flat along y.
	 */
	private static TriPoint[] createFlameTin(double width, double height,
			int divideNum, double inclinationAngle, double ratio) {
		if (width <= 0) {
			ErrorLog.println("TriPointUtil::createFlameTin width=" + width);
			return null;
		}
		if (height <= 0) {
			ErrorLog.println("TriPointUtil::createFlameTin height=" + height);
			return null;
		}
		if (divideNum <= 0) {
			ErrorLog.println("TriPointUtil::createFlameTin partCount="
					+ divideNum);
			return null;
		}
		// Despite the name, this is the number of triangles, two per segment.
		final int VERT_NUM = divideNum * 2;
		TriPoint[] triPoint = new TriPoint[VERT_NUM];
		int iVert = 0;
		double x0 = -1 * width / 2;
		double x1 = width / 2;
		double dz = height / divideNum;
		double y0 = 0;
		double z0 = 0;
		double radian = Math.toRadians(inclinationAngle);
		double dy = dz * Math.cos(radian);
		double dr = dz * Math.sin(radian);
		// The texture's second coordinate climbs from 0 toward 1 by 1/divideNum per segment, and
		// the first coordinate is 0 on the x0 side and 1 on the x1 side. u0 and u1 always hold the
		// same value.
		float u0 = 0;
		float u1 = 0;
		float uDiv = (float) (1.0 / divideNum);
		for (int ii = 0; ii < divideNum; ii++) {
			float u0Next = u0 + uDiv;
			float u1Next = u1 + uDiv;
			double y1 = y0 + dy;
			double z1 = z0 + dr;
			triPoint[iVert] = new TriPoint(new Point3d(x0, y0, z0), new Point3d(
					x1, y0, z0), new Point3d(x1, y1, z1));
			triPoint[iVert].setTextureCoord(0, u0, 1, u1, 1, u1Next);
			iVert++;
			triPoint[iVert] = new TriPoint(new Point3d(x0, y0, z0), new Point3d(
					x1, y1, z1), new Point3d(x0, y1, z1));
			triPoint[iVert].setTextureCoord(0, u0, 1, u1Next, 0, u0Next);
			iVert++;
			y0 = y1;
			z0 = z1;
			// With ratio strictly between 0 and 1, the y step shrinks by ratio after each segment
			// and the z step is recomputed so the segment length stays dz, which curls the strip
			// upward. Example: height 3, divideNum 3, inclination 0, ratio 0.5 give steps (dy,dz)
			// of (1,0), (0.5,0.866) and (0.25,0.968). Any other ratio keeps the strip straight.
			if (0.0 < ratio && ratio < 1.0) {
				dy = dy * ratio;
				dr = Math.sqrt(dz * dz - dy * dy);
			}
			u0 = u0Next;
			u1 = u1Next;
		}
		return triPoint;
	}

	/**
	 * Builds a grid indexed [column][row] with colN columns and imageSize rows, using the same
	 * bending rule as the triangle strip. The row step is height/imageSize. Columns start at
	 * -width/2 and advance by width/colN, so the last column lies one step short of +width/2.
	 */
	private static Point3d[][] createFlamePoint(double width, double height,
			int colN, int imageSize, int divideNum, double inclinationAngle,
			double ratio) {
		if (width <= 0) {
			ErrorLog.println("TriPointUtil::createFlamePoint width=" + width);
			return null;
		}
		if (height <= 0) {
			ErrorLog
					.println("TriPointUtil::createFlamePoint height=" + height);
			return null;
		}
		if (imageSize <= 0) {
			ErrorLog.println("TriPointUtil::createFlamePoint imageSize="
					+ imageSize);
			return null;
		}
		double x0 = -1 * width / 2;
		double dz = height / imageSize;
		double y0 = 0;
		double z0 = 0;
		double radian = Math.toRadians(inclinationAngle);
		double dx = width / colN;
		double dy = dz * Math.cos(radian);
		double dr = dz * Math.sin(radian);
		Point3d[][] point3d = new Point3d[colN][];
		for (int jj = 0; jj < colN; jj++) {
			point3d[jj] = new Point3d[imageSize];
		}
		// the inclination is reduced every "another" rows
		int another = Math.max(1, imageSize / divideNum);
		for (int ii = 0; ii < imageSize; ii++) {
			double y1 = y0 + dy;
			double z1 = z0 + dr;
			for (int jj = 0; jj < colN; jj++) {
				point3d[jj][ii] = new Point3d(x0 + dx * jj, y0, z0);
			}
			y0 = y1;
			z0 = z1;
			// Row 0 is skipped even though 0 % another is 0, so the first bend comes after row
			// another.
			if (ii > 0 && ii % another == 0) {
				if (0.0 < ratio && ratio < 1.0) {
					dy = dy * ratio;
					dr = Math.sqrt(dz * dz - dy * dy);
				}
			}
		}
		return point3d;
	}

	/**
	 * Feeds every triangle into a NetWork sized to the 2D extent with room for three edges per
	 * triangle, then asks the network for its outline polylines. Slope types 36 and 37 are only
	 * logged and never enter the network. Returns null for empty input or when no outline comes
	 * back.
	 */
	public static Polyline3d[] createOutline(TriPoint triPoint[]) {
		if (triPoint == null || triPoint.length == 0) {
			return null;
		}
		Rect2d rect2 = new Rect2d();
		rect2.expand(triPoint);
		NetWork netWork = new NetWork(rect2, triPoint.length * 3);
		for (int ii = 0; ii < triPoint.length; ii++) {
			TriPoint triPoint1 = triPoint[ii];
			switch (triPoint1.getTypeSlope()) {
			default:
				netWork.addTriangle(triPoint1.apex0.x, triPoint1.apex0.y,
						triPoint1.apex0.z, triPoint1.apex1.x,
						triPoint1.apex1.y, triPoint1.apex1.z,
						triPoint1.apex2.x, triPoint1.apex2.y,
						triPoint1.apex2.z);
				break;
			case 36:
				Chk
						.wrt("TriPointUtil::createOutline find TriPoint.TYPE_SLOPE_LINE");
				break;
			case 37:
				Chk
						.wrt("TriPointUtil::createOutline find TriPoint.TYPE_SLOPE_POINT");
				break;
			}
		}
		ArrayList<Polyline3d> arrayList = netWork.createOutline();
		if (arrayList == null || arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		Polyline3d[] polyline3dA = new Polyline3d[objectA.length];
		System.arraycopy(objectA, 0, polyline3dA, 0, objectA.length);
		return polyline3dA;
	}

	/**
	 * Builds a new array in which each triangle is replaced by its horizontally scaled copy; the
	 * input triangles are left as they are.
	 */
	public static TriPoint[] createExpandTriPoint2D(TriPoint[] triPointA,
			double deltaRate) {
		TriPoint[] triPointB = new TriPoint[triPointA.length];
		for (int ii = 0; ii < triPointA.length; ii++) {
			triPointB[ii] = createExpandTriPoint2D(triPointA[ii], deltaRate);
		}
		return triPointB;
	}

	/**
	 * Scales x and y about the 2D centroid by deltaRate and keeps every z. Example: rate 2 on
	 * (0,0),(3,0),(0,3) uses centroid (1,1) and gives (-1,-1),(5,-1),(-1,5). A rate of 1
	 * reproduces the triangle, below 1 shrinks it, and a negative rate mirrors it through the
	 * centroid.
	 */
	public static TriPoint createExpandTriPoint2D(TriPoint triPoint,
			double deltaRate) {
		Point3d point3dA = triPoint.apex0;
		Point3d point3dB = triPoint.apex1;
		Point3d point3dC = triPoint.apex2;
		double xCenter = (point3dA.x + point3dB.x + point3dC.x) / 3;
		double yCenter = (point3dA.y + point3dB.y + point3dC.y) / 3;
		double deltaXa = point3dA.x - xCenter;
		double deltaYa = point3dA.y - yCenter;
		double deltaXb = point3dB.x - xCenter;
		double deltaYb = point3dB.y - yCenter;
		double deltaXc = point3dC.x - xCenter;
		double deltaYc = point3dC.y - yCenter;
		double xA = xCenter + deltaXa * deltaRate;
		double yA = yCenter + deltaYa * deltaRate;
		double zA = point3dA.z;
		double xB = xCenter + deltaXb * deltaRate;
		double yB = yCenter + deltaYb * deltaRate;
		double zB = point3dB.z;
		double xC = xCenter + deltaXc * deltaRate;
		double yC = yCenter + deltaYc * deltaRate;
		double zC = point3dC.z;
		Point3d point3dA2 = new Point3d(xA, yA, zA);
		Point3d point3dB2 = new Point3d(xB, yB, zB);
		Point3d point3dC2 = new Point3d(xC, yC, zC);
		return new TriPoint(point3dA2, point3dB2, point3dC2);
	}

	/**
	 * Same as the 2D version but z is scaled about the centroid height as well, so a sloped
	 * triangle keeps its slope while growing or shrinking.
	 */
	public static TriPoint createExpandTriPoint3D(TriPoint triPoint,
			double deltaRate) {
		Point3d point3dA = triPoint.apex0;
		Point3d point3dB = triPoint.apex1;
		Point3d point3dC = triPoint.apex2;
		double xCenter = (point3dA.x + point3dB.x + point3dC.x) / 3;
		double yCenter = (point3dA.y + point3dB.y + point3dC.y) / 3;
		double zCenter = (point3dA.z + point3dB.z + point3dC.z) / 3;
		double deltaXa = point3dA.x - xCenter;
		double deltaYa = point3dA.y - yCenter;
		double deltaZa = point3dA.z - zCenter;
		double deltaXb = point3dB.x - xCenter;
		double deltaYb = point3dB.y - yCenter;
		double deltaZb = point3dB.z - zCenter;
		double deltaXc = point3dC.x - xCenter;
		double deltaYc = point3dC.y - yCenter;
		double deltaZc = point3dC.z - zCenter;
		double xA = xCenter + deltaXa * deltaRate;
		double yA = yCenter + deltaYa * deltaRate;
		double zA = zCenter + deltaZa * deltaRate;
		double xB = xCenter + deltaXb * deltaRate;
		double yB = yCenter + deltaYb * deltaRate;
		double zB = zCenter + deltaZb * deltaRate;
		double xC = xCenter + deltaXc * deltaRate;
		double yC = yCenter + deltaYc * deltaRate;
		double zC = zCenter + deltaZc * deltaRate;
		Point3d point3dA2 = new Point3d(xA, yA, zA);
		Point3d point3dB2 = new Point3d(xB, yB, zB);
		Point3d point3dC2 = new Point3d(xC, yC, zC);
		return new TriPoint(point3dA2, point3dB2, point3dC2);
	}

	/**
	 * Keeps the triangles whose index modulo 10 is 0, 1, 2, 4, 5, 7 or 8, which is seven of every
	 * ten. Example: 25 triangles keep 14 from indexes 0..19 and 4 from 20, 21, 22 and 24, 18 in
	 * all. Index 0 is always kept, so the empty check below only guards against change.
	 */
	public static TriPoint[] getTriPointPrecent70(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			ErrorLog
					.println("TtriPointUtil::)getTriPointPrecent90 null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			switch (ii % 10) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
				arrayList.add(triPoint0[ii]);
				break;
			default:
				break;
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPointB[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Drops every index whose remainder modulo 5 is 4, keeping four of every five. Example: 10
	 * triangles keep 8.
	 */
	public static TriPoint[] getTriPointPrecent80(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			ErrorLog
					.println("TtriPointUtil::)getTriPointLicense80 null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			if (ii % 5 != 4) {
				arrayList.add(triPoint0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPointB[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Drops every index ending in 9, keeping nine of every ten. Index 0 is always kept, so
	 * non-empty input never returns null here.
	 */
	public static TriPoint[] getTriPointPrecent90(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			ErrorLog
					.println("TtriPointUtil::)getTriPointPrecent90 null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			if (ii % 10 != 9) {
				arrayList.add(triPoint0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPointB[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Writes a TIN summary to the reporter at level 3: total and horizontal counts, a slope
	 * breakdown, degenerate counts, extents and total areas. The breakdown depends on
	 * TriPointStatic.getTinSlopeType(), and each type reads its own block of getCount indexes:
	 * 1-5, 6-10, 11-17, 18-21, 22-24, 25-30, 31 and 32-33 for types 1 to 6, 8 and 9. Any other
	 * type prints no breakdown.
	 */
	public static void reportAboutCreateTin(TriPointTile tile,
			Reportable reporter) {
		final int FLAG = 3;
		reporter.report(FLAG, "三角ポリゴンの数: "
				+ Fmt.insertComma(tile.size()));
		reporter.report(FLAG, " 三角ポリゴンの数(水平): "
				+ Fmt
						.insertComma(tile.getCountHorizontalTriangl()));
		if (TriPointStatic.getTinSlopeType() == 1) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-2度): "
					+ Fmt.insertComma(tile.getCount(1)));
			reporter.report(FLAG, " 三角ポリゴンの数(2-8度): "
					+ Fmt.insertComma(tile.getCount(2)));
			reporter.report(FLAG, " 三角ポリゴンの数(8-30度): "
					+ Fmt.insertComma(tile.getCount(3)));
			reporter.report(FLAG, " 三角ポリゴンの数(30-40度): "
					+ Fmt.insertComma(tile.getCount(4)));
			reporter.report(FLAG, " 三角ポリゴンの数(40-90度): "
					+ Fmt.insertComma(tile.getCount(5)));
		} else if (TriPointStatic.getTinSlopeType() == 2) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-10度): "
					+ Fmt.insertComma(tile.getCount(6)));
			reporter.report(FLAG, " 三角ポリゴンの数(10-20度): "
					+ Fmt.insertComma(tile.getCount(7)));
			reporter.report(FLAG, " 三角ポリゴンの数(20-30度): "
					+ Fmt.insertComma(tile.getCount(8)));
			reporter.report(FLAG, " 三角ポリゴンの数(30-45度): "
					+ Fmt.insertComma(tile.getCount(9)));
			reporter.report(FLAG, " 三角ポリゴンの数(45-90度): "
					+ Fmt.insertComma(tile.getCount(10)));
		} else if (TriPointStatic.getTinSlopeType() == 3) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-10度): "
					+ Fmt.insertComma(tile.getCount(11)));
			reporter.report(FLAG, " 三角ポリゴンの数(10-15度): "
					+ Fmt.insertComma(tile.getCount(12)));
			reporter.report(FLAG, " 三角ポリゴンの数(15-20度): "
					+ Fmt.insertComma(tile.getCount(13)));
			reporter.report(FLAG, " 三角ポリゴンの数(20-25度): "
					+ Fmt.insertComma(tile.getCount(14)));
			reporter.report(FLAG, " 三角ポリゴンの数(25-30度): "
					+ Fmt.insertComma(tile.getCount(15)));
			reporter.report(FLAG, " 三角ポリゴンの数(30-35度): "
					+ Fmt.insertComma(tile.getCount(16)));
			reporter.report(FLAG, " 三角ポリゴンの数(35-90度): "
					+ Fmt.insertComma(tile.getCount(17)));
		} else if (TriPointStatic.getTinSlopeType() == 4) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-30度): "
					+ Fmt.insertComma(tile.getCount(18)));
			reporter.report(FLAG, " 三角ポリゴンの数(30-35度): "
					+ Fmt.insertComma(tile.getCount(19)));
			reporter.report(FLAG, " 三角ポリゴンの数(35-40度): "
					+ Fmt.insertComma(tile.getCount(20)));
			reporter.report(FLAG, " 三角ポリゴンの数(40-90度): "
					+ Fmt.insertComma(tile.getCount(21)));
		} else if (TriPointStatic.getTinSlopeType() == 5) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-2度): "
					+ Fmt.insertComma(tile.getCount(22)));
			reporter.report(FLAG, " 三角ポリゴンの数(2-10度): "
					+ Fmt.insertComma(tile.getCount(23)));
			reporter.report(FLAG, " 三角ポリゴンの数(10-90度): "
					+ Fmt.insertComma(tile.getCount(24)));
		} else if (TriPointStatic.getTinSlopeType() == 6) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-2度): "
					+ Fmt.insertComma(tile.getCount(25)));
			reporter.report(FLAG, " 三角ポリゴンの数(2-15度): "
					+ Fmt.insertComma(tile.getCount(26)));
			reporter.report(FLAG, " 三角ポリゴンの数(15-20度): "
					+ Fmt.insertComma(tile.getCount(27)));
			reporter.report(FLAG, " 三角ポリゴンの数(20-30度): "
					+ Fmt.insertComma(tile.getCount(28)));
			reporter.report(FLAG, " 三角ポリゴンの数(30-45度): "
					+ Fmt.insertComma(tile.getCount(29)));
			reporter.report(FLAG, " 三角ポリゴンの数(45-90度): "
					+ Fmt.insertComma(tile.getCount(30)));
		} else if (TriPointStatic.getTinSlopeType() == 8) {
			reporter.report(FLAG, " 三角ポリゴンの数(0-90度): "
					+ Fmt.insertComma(tile.getCount(31)));
		} else if (TriPointStatic.getTinSlopeType() == 9) {
			reporter.report(FLAG, " 三角ポリゴンの数(00-45度): "
					+ Fmt.insertComma(tile.getCount(32)));
			reporter.report(FLAG, " 三角ポリゴンの数(45-90度): "
					+ Fmt.insertComma(tile.getCount(33)));
		}
		reporter.report(FLAG, " 三角ポリゴンの数(垂直): "
				+ Fmt.insertComma(tile.getCount(34)));
		// Counts 36 and 37 are printed only when positive, while count 34 is always printed.
		int countLowerLine = tile.getCount(36);
		if (countLowerLine > 0) {
			reporter.report(FLAG, " 三角ポリゴンの数(線に縮退): "
					+ Fmt.insertComma(countLowerLine));
		}
		int countLowerPoint = tile.getCount(37);
		if (countLowerPoint > 0) {
			reporter.report(FLAG, " 三角ポリゴンの数(点に縮退): "
					+ Fmt.insertComma(countLowerPoint));
		}
		Rect3d rect3 = tile.getRect3d();
		reporter.report(FLAG, " 範囲 東西 " + rect3.minX + " , " + rect3.maxX
				+ " 幅=" + Fmt.fmt(rect3.maxX - rect3.minX, 5));
		reporter.report(FLAG, " 範囲 南北 " + rect3.minY + " , " + rect3.maxY
				+ " 高さ=" + Fmt.fmt(rect3.maxY - rect3.minY, 5));
		reporter.report(FLAG, " 範囲 標高 " + rect3.minZ + " , " + rect3.maxZ
				+ " 標高差=" + Fmt.fmt(rect3.maxZ - rect3.minZ, 5));
		double area2D = tile.getArea2D();
		double area3D = tile.getArea3D();
		// The areas are printed only when both are positive. They are rounded to whole numbers
		// before the thousands separators go in.
		if (area2D > 0 && area3D > 0) {
			int area2DInt = (int) Math.round(area2D);
			int area3DInt = (int) Math.round(area3D);
			reporter.report(FLAG, " 三角ポリゴン全体の面積(平方メートル)(2D): "
					+ Fmt.insertComma(area2DInt));
			reporter.report(FLAG, " 三角ポリゴン全体の面積(平方メートル)(3D): "
					+ Fmt.insertComma(area3DInt));
		}
	}

	/**
	 * Keeps a triangle when its centroid lies in any of the given polygons according to
	 * isInsideAngle; sideInc is passed through to that test. The scan stops at the first polygon
	 * that matches, so a triangle is never added twice. The original references are returned, and
	 * the result is null when nothing matches.
	 */
	public static TriPoint[] getTriPointInPolygonOutside(TriPoint triPoint0[],
			PolygonOutside polyOutside[], boolean sideInc) {
		if (triPoint0 == null || triPoint0.length == 0) {
			ErrorLog
					.println("TriPointUtil::getTriPointInPolygonOutside null triPoint0");
			return null;
		}
		if (polyOutside == null || polyOutside.length == 0) {
			ErrorLog
					.println("TriPointUtil::getTriPointInPolygonOutside null polygonOutside");
			return null;
		}
		// One scratch point is reused for every centroid, because getCenter writes into the point
		// it is given.
		Point3d point3 = new Point3d();
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			triPoint0[ii].getCenter(point3);
			for (int jj = 0; jj < polyOutside.length; jj++) {
				if (polyOutside[jj].isInsideAngle(point3.x, point3.y, sideInc)) {
					arrayList.add(triPoint0[ii]);
					break;
				}
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPointB[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Keeps triangles whose centroid lies within radius of the centre in xy, edge included.
	 * Squared distances are compared, so a negative radius behaves like its absolute value.
	 * Example: centre (0,0) with radius 5 keeps a centroid at (3,4), since 9 + 16 = 25 <= 25.
	 */
	public static TriPoint[] getTriPointInCircle(TriPoint triPoint0[],
			double centerX, double centerY, double radius) {
		if (triPoint0 == null || triPoint0.length == 0) {
			ErrorLog.println("TriPointUtil::getTriPointInCircle null triPoint0");
			return null;
		}
		double r2 = radius * radius;
		Point3d point3 = new Point3d();
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			triPoint0[ii].getCenter(point3);
			double dx = point3.x - centerX;
			double dy = point3.y - centerY;
			if (dx * dx + dy * dy <= r2) {
				arrayList.add(triPoint0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPointB[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Builds a spheroid around the origin from 10-degree latitude bands, -90 to +90, and 36
	 * longitude steps. Only z is scaled by (1 - flattening); the horizontal radius is the full
	 * radius times cos(latitude). Each cell gives two triangles from its lower ring (z0, r0) and
	 * upper ring (z1, r1).
	 */
	public static TriPoint[] createSphere(double radius, double flattening,
			double roundDecNum) {
		final int DIVIDE_NUM = 36;
		final double INTERVAL_DEGREE = 360.0 / DIVIDE_NUM;
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>();
		// The loop has no condition of its own: it runs 18 bands, from ii 0 (-90 to -80) to ii 17
		// (80 to 90), and ends at the test on degree1 below.
		for (int ii = 0;; ii++) {
			double degree0 = -90.0 + INTERVAL_DEGREE * ii;
			double degree1 = -90.0 + INTERVAL_DEGREE * (ii + 1);
			double radian0 = Math.toRadians(degree0);
			double radian1 = Math.toRadians(degree1);
			double z0 = radius * (1.0 - flattening) * Math.sin(radian0);
			double z1 = radius * (1.0 - flattening) * Math.sin(radian1);
			double r0 = radius * Math.cos(radian0);
			double r1 = radius * Math.cos(radian1);
			for (int jj = 0;; jj++) {
				double degree2 = INTERVAL_DEGREE * jj;
				// jj runs 0..35, and the last cell ends at degree3 = 360, which closes the ring
				// against jj 0.
				if (degree2 >= 360.0) {
					break;
				}
				double degree3 = INTERVAL_DEGREE * (jj + 1);
				double radian2 = Math.toRadians(degree2);
				double radian3 = Math.toRadians(degree3);
				double x0 = r0 * Math.cos(radian2);
				double y0 = r0 * Math.sin(radian2);
				double x1 = r0 * Math.cos(radian3);
				double y1 = r0 * Math.sin(radian3);
				double x2 = r1 * Math.cos(radian2);
				double y2 = r1 * Math.sin(radian2);
				double x3 = r1 * Math.cos(radian3);
				double y3 = r1 * Math.sin(radian3);
				Point3d point3d0 = new Point3d(x0, y0, z0);
				Point3d point3d1 = new Point3d(x1, y1, z0);
				Point3d point3d2 = new Point3d(x3, y3, z1);
				Point3d point3d3 = new Point3d(x2, y2, z1);
				TriPoint triPoint0 = new TriPoint((Point3d) point3d0.clone(),
						(Point3d) point3d1.clone(), (Point3d) point3d2.clone());
				TriPoint triPoint1 = new TriPoint((Point3d) point3d0.clone(),
						(Point3d) point3d2.clone(), (Point3d) point3d3.clone());
				// At the poles cos(±90°) gives a tiny nonzero radius, so ring points almost
				// coincide. Rounding, when roundDecNum is positive, collapses them, and the area
				// tests below then drop the flattened triangles.
				if (roundDecNum > 0.0) {
					triPoint0.roundXyz(roundDecNum);
					triPoint1.roundXyz(roundDecNum);
				}
				double area0 = triPoint0.getArea3D();
				double area1 = triPoint1.getArea3D();
				if (area0 > 0) {
					arrayList.add(triPoint0);
				}
				// The second triangle is also dropped when its coordinates match the first, which
				// can happen once pole points have merged.
				if (area1 > 0 && triPoint1.isSameCoord(triPoint0) == false) {
					arrayList.add(triPoint1);
				}
			}
			// The 0.001 tolerance allows for floating error in -90 + 10*(ii+1); the second test
			// stops the loop if the sum overshoots.
			if (Math.abs(degree1 - 90.0) < 0.001) {
				break;
			} else if (degree1 > 90.0) {
				break;
			}
		}
		Object objectA[] = arrayList.toArray();
		TriPoint[] triPoint0 = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint0, 0, objectA.length);
		// This pass only logs; the area tests above already kept nonpositive triangles out.
		for (int ii = 0; ii < triPoint0.length; ii++) {
			double area3D = triPoint0[ii].getArea3D();
			if (area3D <= 0) {
				Chk.wrt("TriPointUtil::createSphere area3D=" + area3D);
			}
		}
		return triPoint0;
	}

	/**
	 * Builds a cylinder on the z axis from 0 to height with 36 segments. Output order is bottom
	 * disc, top disc, then side, each part included only when its flag is set. Returns null for
	 * nonpositive sizes or when all three flags are false.
	 */
	public static TriPoint[] createCylinder(double radius, double height,
			boolean topTin, boolean buttomTin, boolean sideTin) {
		final int DIV = 36;
		final double INTERVAL_DEGREE = 360.0 / DIV;
		if (radius <= 0) {
			ErrorLog.println("TriPointUtil::createCylinder radius=" + radius);
			return null;
		}
		if (height <= 0) {
			ErrorLog.println("TriPointUtil::createCylinder height=" + height);
			return null;
		}
		if (topTin == false && buttomTin == false && sideTin == false) {
			ErrorLog
					.println("TriPointUtil::createCylinder bottom top side are false");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>();
		if (buttomTin) {
			// createCircle cannot return null here, because radius was checked above and DIV is
			// 36.
			TriPoint[] triPoint = createCircle(radius, DIV);
			for (int ii = 0; ii < triPoint.length; ii++) {
				// The bottom disc is reversed so its winding runs opposite to the top disc built
				// by the same call.
				triPoint[ii].reverse();
			}
			for (int ii = 0; ii < triPoint.length; ii++) {
				arrayList.add(triPoint[ii]);
			}
		}
		if (topTin) {
			TriPoint[] triPoint = createCircle(radius, DIV);
			for (int ii = 0; ii < triPoint.length; ii++) {
				triPoint[ii].translate(0, 0, height);
			}
			for (int ii = 0; ii < triPoint.length; ii++) {
				arrayList.add(triPoint[ii]);
			}
		}
		if (sideTin) {
			for (int ii = 0, jj = 1; jj <= DIV; ii++, jj++) {
				double deg0 = INTERVAL_DEGREE * ii;
				double deg1 = INTERVAL_DEGREE * jj;
				double rad0 = Math.toRadians(deg0);
				double rad1 = Math.toRadians(deg1);
				double sin0 = Math.sin(rad0);
				double cos0 = Math.cos(rad0);
				double sin1 = Math.sin(rad1);
				double cos1 = Math.cos(rad1);
				Point3d p00 = new Point3d(radius * cos0, radius * sin0, 0);
				Point3d p01 = new Point3d(radius * cos1, radius * sin1, 0);
				Point3d p10 = new Point3d(radius * cos0, radius * sin0, height);
				Point3d p11 = new Point3d(radius * cos1, radius * sin1, height);
				// Each side segment gives (p00,p01,p10) and (p01,p11,p10), the lower and upper
				// halves of the quad between angles deg0 and deg1. Corners are cloned so the two
				// triangles share no Point3d.
				TriPoint triPoint0 = new TriPoint((Point3d) p00.clone(),
						(Point3d) p01.clone(), (Point3d) p10.clone());
				TriPoint triPoint1 = new TriPoint((Point3d) p01.clone(),
						(Point3d) p11.clone(), (Point3d) p10.clone());
				arrayList.add(triPoint0);
				arrayList.add(triPoint1);
			}
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint3[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint3, 0, objectA.length);
		return triPoint3;
	}

	/**
	 * Builds a flat fan of div triangles at z 0 around the origin, each going centre, angle i,
	 * angle i+1 counterclockwise in xy. Example: div 4 and radius 1 give (0,0),(1,0),(≈0,1) and so
	 * on around. Returns null when radius is nonpositive or div is below 3.
	 */
	public static TriPoint[] createCircle(double radius, int div) {
		if (radius <= 0) {
			ErrorLog.println("TriPointUtil::createCircle radius=" + radius);
			return null;
		}
		if (div < 3) {
			ErrorLog.println("TriPointUtil::createCircle divisionNumber=" + div);
			return null;
		}
		TriPoint[] triPoint = new TriPoint[div];
		final double INTERVAL_DEGREE = 360.0 / div;
		for (int ii = 0, jj = 1; jj <= div; ii++, jj++) {
			double deg0 = INTERVAL_DEGREE * ii;
			double deg1 = INTERVAL_DEGREE * jj;
			double rad0 = Math.toRadians(deg0);
			double rad1 = Math.toRadians(deg1);
			double sin0 = Math.sin(rad0);
			double cos0 = Math.cos(rad0);
			double sin1 = Math.sin(rad1);
			double cos1 = Math.cos(rad1);
			Point3d pCenter = new Point3d(0, 0, 0);
			Point3d p0 = new Point3d(radius * cos0, radius * sin0, 0);
			Point3d p1 = new Point3d(radius * cos1, radius * sin1, 0);
			triPoint[ii] = new TriPoint(pCenter, p0, p1);
		}
		return triPoint;
	}

	/**
	 * Keeps only triangles whose signed 2D area exceeds the fixed 4.5000000000000005e-10, so
	 * clockwise triangles and slivers are dropped and each drop is logged with its 3D area.
	 * Returns null for null or empty input or when nothing survives.
	 */
	public static TriPoint[] removeZeroAndNegativeArea(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			Chk.wrt("TriPointUtil::removeZeroAndNegativeArea null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			double area2D = triPoint0[ii].getArea2D();
			if (area2D > 4.5000000000000005e-10) {
				arrayList.add(triPoint0[ii]);
			} else {
				Chk.wrt("TriPointUtil::removeZeroAndNegativeArea" + " ii="
						+ ii + " area2D=" + area2D + " area3D="
						+ triPoint0[ii].getArea3D());
			}
		}
		if (arrayList.isEmpty()) {
			Chk
					.wrt("TriPointUtil::removeZeroAndNegativeArea arrayList is empty");
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint1[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
		return triPoint1;
	}

	/**
	 * Unlike the function above, this compares the absolute 2D area with 1.0000000000000002e-10,
	 * so both windings survive and only near-zero triangles are dropped.
	 */
	public static TriPoint[] removeZeroArea2D(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			Chk.wrt("TriPointUtil::removeZeroArea3D null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			double area2D = triPoint0[ii].getArea2D();
			if (Math.abs(area2D) > 1.0000000000000002e-10) {
				arrayList.add(triPoint0[ii]);
			} else {
				Chk.wrt("TriPointUtil::removeZeroArea2D" + " ii=" + ii
						+ " area2D=" + area2D + " area3D="
						+ triPoint0[ii].getArea3D());
			}
		}
		if (arrayList.isEmpty()) {
			Chk.wrt("TriPointUtil::removeZeroArea3D arrayList is empty");
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint1[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
		return triPoint1;
	}

	/**
	 * Keeps triangles with a strictly positive 3D area and, unlike the 2D filters, does not log
	 * each triangle it drops.
	 */
	public static TriPoint[] removeZeroArea3D(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			Chk.wrt("TriPointUtil::removeZeroArea3D null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			double area3D = triPoint0[ii].getArea3D();
			if (area3D > 0) {
				arrayList.add(triPoint0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			Chk.wrt("TriPointUtil::removeZeroArea3D arrayList is empty");
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint1[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
		return triPoint1;
	}

	/**
	 * A strict sign test with no tolerance: zero and clockwise triangles go, and each drop is
	 * logged.
	 */
	public static TriPoint[] removeZeroNegativeArea2D(TriPoint triPoint0[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			Chk.wrt("TriPointUtil::removeZeroNegativeArea2D null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			double area2D = triPoint0[ii].getArea2D();
			if (area2D > 0.0) {
				arrayList.add(triPoint0[ii]);
			} else {
				Chk.wrt("TriPointUtil::removeZeroNegativeArea2D" + " ii=" + ii
						+ " area2D=" + area2D);
			}
		}
		if (arrayList.isEmpty()) {
			Chk.wrt("TriPointUtil::removeZeroNegativeArea2D arrayList is empty");
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint1[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
		return triPoint1;
	}

	/**
	 * Compares signed 2D area strictly with areaLimit, so a limit of 0 behaves like
	 * removeZeroNegativeArea2D without its logging.
	 */
	public static TriPoint[] removeSmallArea2D(TriPoint triPoint0[],
			double areaLimit) {
		if (triPoint0 == null || triPoint0.length == 0) {
			Chk.wrt("TriPointUtil::removeSmallArea2D null triPoint0");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			double area2D = triPoint0[ii].getArea2D();
			if (area2D > areaLimit) {
				arrayList.add(triPoint0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			Chk.wrt("TriPointUtil::removeSmallArea2D arrayList is empty");
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint triPoint1[] = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
		return triPoint1;
	}

	/**
	 * Keeps triangles whose slope angle in degrees is at most slopeLimit1, boundary included, and
	 * logs how many were kept and dropped.
	 */
	public static TriPoint[] removeSteepSlope(TriPoint triPoint0[],
			double slopeLimit1) {
		if (triPoint0 == null || triPoint0.length == 0) {
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		int countOk = 0;
		int countNg = 0;
		for (int ii = 0; ii < triPoint0.length; ii++) {
			if (triPoint0[ii].getSlopeAngleDegree() <= slopeLimit1) {
				arrayList.add(triPoint0[ii]);
				countOk++;
			} else {
				countNg++;
			}
		}
		Chk.wrt("TriPointUtil::removeSteepSlope countOk = "
				+ Fmt.insertComma(countOk));
		Chk.wrt("TriPointUtil::removeSteepSlope countNg = "
				+ Fmt.insertComma(countNg));
		if (arrayList.isEmpty()) {
			return null;
		}
		return systemArraycopy(arrayList);
	}

	/**
	 * A triangle is kept when its altitude difference is within altitudeDifferenceLimit1 or its
	 * slope is within slopeLimit1, so low-relief triangles survive at any angle. Example with
	 * limits 30 degrees and 0.5: a 60-degree triangle spanning 0.3 in height is kept, and one
	 * spanning 2.0 is dropped.
	 */
	public static TriPoint[] removeSteepSlope(TriPoint triPoint0[],
			double slopeLimit1, double altitudeDifferenceLimit1) {
		if (triPoint0 == null || triPoint0.length == 0) {
			return null;
		}
		Chk.wrt("TriPointUtil::removeSteepSlope start triPoint0.length = "
				+ Fmt.insertComma(triPoint0.length));
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		int countOk = 0;
		int countNg = 0;
		for (int ii = 0; ii < triPoint0.length; ii++) {
			boolean ok = false;
			if (triPoint0[ii].getAltitudeDifference() <= altitudeDifferenceLimit1) {
				ok = true;
			} else if (triPoint0[ii].getSlopeAngleDegree() <= slopeLimit1) {
				ok = true;
			}
			if (ok) {
				arrayList.add(triPoint0[ii]);
				countOk++;
			} else {
				countNg++;
			}
		}
		Chk.wrt("TriPointUtil::removeSteepSlope countOk = "
				+ Fmt.insertComma(countOk));
		Chk.wrt("TriPointUtil::removeSteepSlope countNg = "
				+ Fmt.insertComma(countNg));
		if (arrayList.isEmpty()) {
			return null;
		}
		return systemArraycopy(arrayList);
	}

	/**
	 * Clones each element into a new array. Empty input returns an empty array, not null; null
	 * input is logged and returns null.
	 */
	public static TriPoint[] cloneTriPoint(TriPoint triPoint0[]) {
		if (triPoint0 == null) {
			ErrorLog.println("TriPointUtil::cloneTriPoint null triPoint");
			return null;
		}
		TriPoint[] triPoint = new TriPoint[triPoint0.length];
		for (int ii = 0; ii < triPoint0.length; ii++) {
			triPoint[ii] = (TriPoint) triPoint0[ii].clone();
		}
		return triPoint;
	}

	/**
	 * Clones only triangles whose z range overlaps the closed interval [lowZ, highZ]. Triangles
	 * only touching either bound are kept, and null is returned when none qualify.
	 */
	public static TriPoint[] cloneTriPoint(TriPoint triPoint0[],
			double lowZ, double highZ) {
		if (triPoint0 == null) {
			ErrorLog.println("TriPointUtil::cloneTriPoint null triPoint");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			if (triPoint0[ii].getMinZ() > highZ) {
				continue;
			}
			if (triPoint0[ii].getMaxZ() < lowZ) {
				continue;
			}
			arrayList.add((TriPoint) triPoint0[ii].clone());
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint[] triPoint1 = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
		return triPoint1;
	}

	/**
	 * The elements are not cloned, and when one side is null or empty the other array itself is
	 * returned. With both null, the result is null; with an empty first and a null second, the
	 * empty first array is returned.
	 */
	public static TriPoint[] mergeTriPoint(TriPoint triPoint0[],
			TriPoint triPoint1[]) {
		if (triPoint1 == null || triPoint1.length == 0) {
			return triPoint0;
		}
		if (triPoint0 == null || triPoint0.length == 0) {
			return triPoint1;
		}
		TriPoint[] triPoint = new TriPoint[triPoint0.length + triPoint1.length];
		int nn = 0;
		for (int ii = 0; ii < triPoint0.length; ii++, nn++) {
			triPoint[nn] = triPoint0[ii];
		}
		for (int jj = 0; jj < triPoint1.length; jj++, nn++) {
			triPoint[nn] = triPoint1[jj];
		}
		return triPoint;
	}

	/**
	 * Null arrays are skipped. When the total length is zero the result is null, so unlike the
	 * two-array version this never returns an empty array passed in.
	 */
	public static TriPoint[] mergeTriPoint(TriPoint triPoint0[],
			TriPoint triPoint1[], TriPoint triPoint2[]) {
		int length = 0;
		if (triPoint0 != null) {
			length += triPoint0.length;
		}
		if (triPoint1 != null) {
			length += triPoint1.length;
		}
		if (triPoint2 != null) {
			length += triPoint2.length;
		}
		if (length == 0) {
			return null;
		}
		TriPoint[] triPoint = new TriPoint[length];
		int nn = 0;
		if (triPoint0 != null) {
			for (int ii = 0; ii < triPoint0.length; ii++, nn++) {
				triPoint[nn] = triPoint0[ii];
			}
		}
		if (triPoint1 != null) {
			for (int jj = 0; jj < triPoint1.length; jj++, nn++) {
				triPoint[nn] = triPoint1[jj];
			}
		}
		if (triPoint2 != null) {
			for (int kk = 0; kk < triPoint2.length; kk++, nn++) {
				triPoint[nn] = triPoint2[kk];
			}
		}
		return triPoint;
	}

	/**
	 * Splits a triangle at a point lying on one of its edges in 2D. The triangle gets two halves,
	 * each keeping the corner opposite that edge. The point must not coincide with a corner, and
	 * the first edge that isOnLine accepts is used, checked in the order A-B, B-C, C-A.
	 */
	public static TriPoint[] divideTriangleIntoTwo(TriPoint triPoint, double px,
			double py, double pz, int roundPlace) {
		Point3d point3dA = triPoint.apex0;
		Point3d point3dB = triPoint.apex1;
		Point3d point3dC = triPoint.apex2;
		if (Geom2d.isSame(point3dA.x, point3dA.y, px, py)) {
			Chk.wrt("TriPointUtil::divideTriangleIntoTwo same 0");
			return null;
		}
		if (Geom2d.isSame(point3dB.x, point3dB.y, px, py)) {
			Chk.wrt("TriPointUtil::divideTriangleIntoTwo same 1");
			return null;
		}
		if (Geom2d.isSame(point3dC.x, point3dC.y, px, py)) {
			Chk.wrt("TriPointUtil::divideTriangleIntoTwo same 1");
			return null;
		}
		int sideNum = -1;
		if (Geom2d.isOnLine(px, py, point3dA.x, point3dA.y, point3dB.x,
				point3dB.y)) {
			sideNum = 0;
		} else if (Geom2d.isOnLine(px, py, point3dB.x, point3dB.y, point3dC.x,
				point3dC.y)) {
			sideNum = 1;
		} else if (Geom2d.isOnLine(px, py, point3dC.x, point3dC.y, point3dA.x,
				point3dA.y)) {
			sideNum = 2;
		}
		if (sideNum == -1) {
			Chk.wrt("TriPointUtil::divideTriangleIntoTwo"
					+ " point is not on triangle");
			return null;
		}
		Point3d pointP = new Point3d(px, py, pz);
		TriPoint[] triPointA = new TriPoint[2];
		// For edge A-B the halves are (C,A,P) and (B,C,P); the other edges rotate the same
		// pattern, so both halves keep the input winding.
		if (sideNum == 0) {
			triPointA[0] = new TriPoint(point3dC, point3dA, pointP);
			triPointA[1] = new TriPoint(point3dB, point3dC, pointP);
		} else if (sideNum == 1) {
			triPointA[0] = new TriPoint(point3dA, point3dB, pointP);
			triPointA[1] = new TriPoint(point3dC, point3dA, pointP);
		} else if (sideNum == 2) {
			triPointA[0] = new TriPoint(point3dB, point3dC, pointP);
			triPointA[1] = new TriPoint(point3dA, point3dB, pointP);
		}
		// Rounding happens before the area test, so a half that collapses only after rounding is
		// still caught. The survivors are then chosen: both halves when both are positive, the
		// positive one alone with an ErrorLog message, or null when neither is.
		roundXyz(triPointA, roundPlace);
		double area0 = triPointA[0].getArea2D();
		double area1 = triPointA[1].getArea2D();
		if (area0 > 0 && area1 > 0) {
			return triPointA;
		} else if (area0 > 0) {
			ErrorLog
					.println("TriPointUtil::divideTriangleIntoTwo error area1="
							+ area1);
			TriPoint[] triPointB = new TriPoint[1];
			triPointB[0] = triPointA[0];
			return triPointB;
		} else if (area1 > 0) {
			ErrorLog
					.println("TriPointUtil::divideTriangleIntoTwo error area0="
							+ area0);
			TriPoint[] triPointB = new TriPoint[1];
			triPointB[0] = triPointA[1];
			return triPointB;
		} else {
			ErrorLog
					.println("TriPointUtil::divideTriangleIntoTwo error area0="
							+ area0 + " area1=" + area1);
			return null;
		}
	}

	/**
	 * Adds triangles one by one to a TriPointChecker. A triangle that overlaps nothing already
	 * accepted goes in unchanged. Otherwise Area2Util.getSubtract removes the overlapped parts,
	 * the remaining polygons are re-triangulated with TINUtil.createPolygonTIN, and the pieces go
	 * in. Earlier triangles therefore always win over later ones. When measure is non-null, its
	 * counters are updated for progress display.
	 */
	public static TriPoint[] removeOverlapTriangle(TriPoint[] triPoint0,
			int epsDecPlace, MeasurableAction measure, CheckInfo info,
			Reportable reportable) {
		Rect2d rect2 = new Rect2d();
		rect2.expand(triPoint0);
		TriPointChecker checker = new TriPointChecker(rect2, triPoint0.length);
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(10);
		if (measure != null) {
			measure.measureCountAll = triPoint0.length;
		}
		for (int ii = 0; ii < triPoint0.length; ii++) {
			if (measure != null) {
				measure.measureCountCurrent = ii;
			}
			TriPoint tri = triPoint0[ii];
			TriPoint[] triPoint2 = checker.getOverlapTriangle(tri.apex0.x,
					tri.apex0.y, tri.apex1.x, tri.apex1.y, tri.apex2.x,
					tri.apex2.y);
			if (triPoint2 != null) {
				Chk.wrt("TriPointUtil::removeOverlapTriangle ii=" + ii
						+ " triPoint2.length = " + triPoint2.length);
				PolygonOutside polyOut1[] = new PolygonOutside[1];
				polyOut1[0] = new PolygonOutside(tri);
				PolygonOutside[] polyOut2 = new PolygonOutside[triPoint2.length];
				for (int jj = 0; jj < triPoint2.length; jj++) {
					polyOut2[jj] = new PolygonOutside(triPoint2[jj]);
				}
				Polyline3d polyLine3d3[] = Area2Util.getSubtract(polyOut1,
						polyOut2, info);
				if (polyLine3d3 == null) {
					Chk.wrt("TriPointUtil::removeOverlapTriangle ii=" + ii
							+ " polyline3d3 is null");
				} else {
					Chk.wrt("TriPointUtil::removeOverlapTriangle ii=" + ii
							+ " polyline3d3.length = " + polyLine3d3.length);
					for (int jj = 0; jj < polyLine3d3.length; jj++) {
						Chk.wrt("TriPointUtil::removeOverlapTriangle ii=" + ii
								+ " jj=" + jj + " polyline3d3.size "
								+ polyLine3d3[jj].size());
						// The checker fills in heights for the remaining polygon first. Any vertex
						// still at or below -999.0 has its z recomputed from the triangle being
						// cut, and a failure is only logged.
						checker.setElevation(polyLine3d3[jj]);
						int coordN = polyLine3d3[jj].size();
						double x[] = polyLine3d3[jj].getX();
						double y[] = polyLine3d3[jj].getY();
						double z[] = polyLine3d3[jj].getZ();
						for (int kk = 0; kk < coordN; kk++) {
							if (z[kk] <= -999.0) {
								Point3d point3d4 = new Point3d(x[kk], y[kk],
										z[kk]);
								boolean find4 = tri.getElevation(point3d4,
										true, true);
								if (find4) {
									polyLine3d3[jj].setZ(kk, point3d4.z);
								} else {
									ErrorLog
											.println("TriPointUtil::removeOverlapTriangle fail elevation ii="
													+ ii + " jj=" + jj + " kk="
													+ kk);
								}
							}
						}
						TriPointTile tile = TINUtil.createPolygonTIN(
								polyLine3d3[jj].size(), polyLine3d3[jj].getX(),
								polyLine3d3[jj].getY(), polyLine3d3[jj].getZ(),
								epsDecPlace);
						TriPoint[] triPoint5 = tile.getTriPointArray();
						for (int k5 = 0; k5 < triPoint5.length; k5++) {
							final double AREA_EPSILON = 0.0;
							double area0 = triPoint5[k5].getArea2D();
							// area0 is taken before rounding only for the log; the keep-or-drop
							// choice uses the area after rounding, so pieces that round to zero or
							// clockwise are dropped.
							triPoint5[k5].roundXyz(epsDecPlace);
							double area1 = triPoint5[k5].getArea2D();
							if (area1 > AREA_EPSILON) {
								checker.addTriPoint(triPoint5[k5]);
							} else {
								Chk
										.wrt("TriPointUtil::removeOverlapTriangle"
												+ " area0="
												+ area0
												+ " -> area1="
												+ area1);
							}
						}
					}
				}
			} else {
				checker.addTriPoint(triPoint0[ii]);
			}
		}
		return checker.getTriPointAll();
	}

	/**
	 * Like removeOverlapTriangle but without cutting: a triangle is kept only when it has positive
	 * 3D area and overlaps nothing accepted before it, otherwise it is dropped whole. Logs the
	 * input count, the output count and how many were removed.
	 */
	public static TriPoint[] removeOverlapTriangleSimple(TriPoint[] triPoint0,
			MeasurableAction measure) {
		Rect2d rect2 = new Rect2d();
		rect2.expand(triPoint0);
		TriPointChecker checker = new TriPointChecker(rect2, triPoint0.length);
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(10);
		if (measure != null) {
			measure.measureCountAll = triPoint0.length;
		}
		for (int ii = 0; ii < triPoint0.length; ii++) {
			if (measure != null) {
				measure.measureCountCurrent = ii;
			}
			TriPoint tri = triPoint0[ii];
			if (tri.getArea3D() <= 0) {
				continue;
			}
			TriPoint[] triPoint2 = checker.getOverlapTriangle(tri.apex0.x,
					tri.apex0.y, tri.apex1.x, tri.apex1.y, tri.apex2.x,
					tri.apex2.y);
			if (triPoint2 == null) {
				checker.addTriPoint(tri);
			}
		}
		TriPoint[] triPoint3 = checker.getTriPointAll();
		Chk.wrt("TriPointUtil::removeOverlapTriangleSimple"
				+ " triPoint0.length = "
				+ Fmt.insertComma(triPoint0.length));
		Chk.wrt("TriPointUtil::removeOverlapTriangleSimple"
				+ " triPoint1.length = "
				+ Fmt.insertComma(triPoint3.length));
		Chk.wrt("TriPointUtil::removeOverlapTriangleSimple"
				+ " difference = "
				+ Fmt
						.insertComma(triPoint0.length
								- triPoint3.length));
		return triPoint3;
	}

	/**
	 * Rounds every triangle in place. Null or empty input does nothing.
	 */
	public static void roundXyz(TriPoint[] triPoint0, int roundPlace) {
		if (triPoint0 == null || triPoint0.length == 0) {
			return;
		}
		for (int ii = 0; ii < triPoint0.length; ii++) {
			triPoint0[ii].roundXyz(roundPlace);
		}
	}

	/**
	 * Snaps each vertex onto the first vertex seen within epsilon in xy, reusing that Point3d
	 * object, so merged corners share one point with its first z. Example with epsilon 0.01: after
	 * (1,2) has been seen, a corner at (1.005,2) becomes that same point. Triangles whose 2D area
	 * becomes zero or negative are dropped. Returns an empty array, not null, when none remain.
	 */
	public static TriPoint[] roundToNear(TriPoint[] triPoint, double epsilon) {
		Rect2d rect2 = new Rect2d();
		rect2.expand(triPoint);
		PointChecker checker = new PointChecker(rect2, triPoint.length);
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint.length);
		for (int ii = 0; ii < triPoint.length; ii++) {
			TriPoint tri = triPoint[ii];
			Point3d tri0 = tri.apex0;
			Point3d tri1 = tri.apex1;
			Point3d tri2 = tri.apex2;
			Point3s point3s0 = checker.searchNearPoint2D(tri0.x, tri0.y,
					epsilon);
			Point3s point3s1 = checker.searchNearPoint2D(tri1.x, tri1.y,
					epsilon);
			Point3s point3s2 = checker.searchNearPoint2D(tri2.x, tri2.y,
					epsilon);
			Point3d point3d0 = tri0;
			if (point3s0 != null) {
				point3d0 = (Point3d) point3s0.getSource();
			} else {
				checker.addPoint(point3d0, point3d0);
			}
			Point3d point3d1 = tri1;
			if (point3s1 != null) {
				point3d1 = (Point3d) point3s1.getSource();
			} else {
				checker.addPoint(point3d1, point3d1);
			}
			Point3d point3d2 = tri2;
			if (point3s2 != null) {
				point3d2 = (Point3d) point3s2.getSource();
			} else {
				checker.addPoint(point3d2, point3d2);
			}
			TriPoint triPointA = new TriPoint(point3d0, point3d1, point3d2);
			if (triPointA.getArea2D() <= 0.0) {
				continue;
			}
			arrayList.add(triPointA);
		}
		Object objectA[] = arrayList.toArray();
		TriPoint[] triPointB = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Converts a list to TriPoint[] and returns null for an empty list. Any element that is not a
	 * TriPoint makes System.arraycopy throw ArrayStoreException.
	 */
	public static TriPoint[] systemArraycopy(ArrayList<?> arrayList) {
		if (arrayList.isEmpty()) {
			return null;
		}
		Object objectA[] = arrayList.toArray();
		TriPoint[] triPointB = new TriPoint[objectA.length];
		System.arraycopy(objectA, 0, triPointB, 0, objectA.length);
		return triPointB;
	}

	/**
	 * Keeps triangles whose longest 2D edge is strictly shorter than maxLength1, using squared
	 * lengths. Example with limit 10: a triangle with an edge of exactly 10 is dropped.
	 */
	public static TriPoint[] removeLongEdgeTriangle(TriPoint[] triPointTile0,
			double maxLength1) {
		if (triPointTile0 == null) {
			ErrorLog
					.println("TriPointUtil::removeLongEdgeTriangle"
							+ " null triPointTile0");
			return null;
		}
		if (maxLength1 <= 0.0) {
			ErrorLog.println("TriPointUtil::removeLongEdgeTriangle"
					+ " maxLength1=" + maxLength1);
			return null;
		}
		double maxLength1Sq = maxLength1 * maxLength1;
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPointTile0.length);
		for (int ii = 0; ii < triPointTile0.length; ii++) {
			if (triPointTile0[ii].getLengthMax2DSquare() < maxLength1Sq) {
				arrayList.add(triPointTile0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		return systemArraycopy(arrayList);
	}

	/**
	 * Keeps triangles crossed in 2D by at least one segment, and stops checking segments once one
	 * hits. true is passed through to isIntersectTriangle for each test. Returns null when no
	 * triangle is crossed.
	 */
	public static TriPoint[] getTriPointInSegment(TriPoint[] triPoint0,
			Segment2d segment2d[]) {
		if (triPoint0 == null || triPoint0.length == 0) {
			ErrorLog.println("TriPointUtil::getTriPointInCircle null triPoint0");
			return null;
		}
		if (segment2d == null || segment2d.length == 0) {
			ErrorLog
					.println("TriPointUtil::getTriPointInCircle null segment2d");
			return null;
		}
		Point3d point3 = new Point3d();
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(
				triPoint0.length);
		for (int ii = 0; ii < triPoint0.length; ii++) {
			TriPoint tri = triPoint0[ii];
			Point3d p0 = tri.apex0;
			Point3d p1 = tri.apex1;
			Point3d p2 = tri.apex2;
			boolean onSegment = false;
			for (int jj = 0; jj < segment2d.length; jj++) {
				boolean intersect = Geom2d.isIntersectTriangle(
						segment2d[jj].initX, segment2d[jj].initY,
						segment2d[jj].termX, segment2d[jj].termY, p0.x, p0.y,
						p1.x, p1.y, p2.x, p2.y, true);
				if (intersect) {
					onSegment = true;
					break;
				}
			}
			if (onSegment) {
				arrayList.add(triPoint0[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			Chk.wrt("TriPointUtil::getTriPointInSegment triPoint1 length\u3000is zero");
			return null;
		} else {
			Object objectA[] = arrayList.toArray();
			TriPoint[] triPoint1 = new TriPoint[objectA.length];
			System.arraycopy(objectA, 0, triPoint1, 0, objectA.length);
			Chk.wrt("TriPointUtil::getTriPointInSegment triPoint1 length = "
					+ Fmt.insertComma(triPoint1.length));
			return triPoint1;
		}
	}

	/**
	 * Offers every corner to a PointChecker and returns the points it holds afterward as new
	 * Point3d copies, so the output shares no objects with the triangles.
	 */
	public static Point3d[] getVertexOfTriangle(TriPoint triPoint[]) {
		if (triPoint == null || triPoint.length == 0) {
			Chk.wrt("TriPointUtil::getVertexOfTriangle triPoint is null");
			return null;
		}
		Rect2d rect2 = new Rect2d();
		rect2.expand(triPoint);
		PointChecker checker = new PointChecker(rect2, triPoint.length);
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(triPoint.length);
		for (int ii = 0; ii < triPoint.length; ii++) {
			Point3d tri0 = triPoint[ii].apex0;
			Point3d tri1 = triPoint[ii].apex1;
			Point3d tri2 = triPoint[ii].apex2;
			checker.addPoint(tri0.x, tri0.y, tri0.z, tri0, false);
			checker.addPoint(tri1.x, tri1.y, tri1.z, tri1, false);
			checker.addPoint(tri2.x, tri2.y, tri2.z, tri2, false);
		}
		Point3s[] point3s = checker.getPoint3sArray();
		if (point3s == null) {
			Chk.wrt("TriPointUtil::getVertexOfTriangle"
					+ " point3s is null");
			return null;
		}
		Point3d[] point3d = new Point3d[point3s.length];
		for (int ii = 0; ii < point3s.length; ii++) {
			point3d[ii] = new Point3d(point3s[ii].x, point3s[ii].y,
					point3s[ii].z);
		}
		return point3d;
	}

	/**
	 * Moves every triangle in place; the array must not be null.
	 */
	public static void translate(TriPoint[] triPoint, double dx, double dy,
			double dz) {
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].translate(dx, dy, dz);
		}
	}

	/**
	 * Scales every triangle in place through TriPoint.scale; the array must not be null.
	 */
	public static void scale(TriPoint[] triPoint, double scale) {
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].scale(scale);
		}
	}

	/**
	 * Converts the list and hands it to the array version; an empty list is logged and left alone.
	 */
	public static void setTextureCoordinate(ArrayList<?> arrayList,
			Rect2d textArea) {
		if (arrayList.isEmpty()) {
			ErrorLog
					.println("TriPointUtil::setTextureCoordinate arrayList is empty");
			return;
		}
		setTextureCoordinate(systemArraycopy(arrayList), textArea);
	}

	/**
	 * Applies the same textArea mapping to every triangle in place.
	 */
	public static void setTextureCoordinate(TriPoint[] triPoint0,
			Rect2d textArea) {
		if (triPoint0 == null) {
			ErrorLog
					.println("TriPointUtil::setTextureCoordinate null triPoint");
			return;
		}
		for (int ii = 0; ii < triPoint0.length; ii++) {
			triPoint0[ii].setTextureCoord(textArea);
		}
	}

	/**
	 * Gives each triangle corner the 2D coordinate stored at the same index in the parallel
	 * polyline2d2 entry. The corner is found by an exact position match in polyline3d3, searching
	 * polylines in order. The arrays and each pair's sizes must match. On the first corner that
	 * cannot be found it returns false, leaving earlier triangles already updated.
	 */
	public static boolean setTextureCoordinate(TriPoint[] triPoint,
			Polyline3d polyline3d3[], Polyline2d polyline2d2[]) {
		if (polyline3d3.length != polyline2d2.length) {
			ErrorLog.println("TriPointUtil::setTextureCoordinate"
					+ " not same polyline3d.length = "
					+ polyline3d3.length + " polyline2d.length = "
					+ polyline2d2.length);
			return false;
		}
		for (int ii = 0; ii < polyline3d3.length; ii++) {
			int size3 = polyline3d3[ii].size();
			int size2 = polyline2d2[ii].size();
			if (size3 != size2) {
				ErrorLog.println("TriPointUtil::setTextureCoordinate"
						+ " not same ii = " + ii + " size3 = " + size3
						+ " size2 = " + size2);
				return false;
			}
		}
		{
			// These three small arrays are reused for every triangle, filled per corner and passed
			// to setTextureCoord.
			Point3d triCoord[] = new Point3d[3];
			float triTexU[] = new float[3];
			float triTexV[] = new float[3];
			for (int ii = 0; ii < triPoint.length; ii++) {
				triCoord[0] = triPoint[ii].apex0;
				triCoord[1] = triPoint[ii].apex1;
				triCoord[2] = triPoint[ii].apex2;
				for (int kk = 0; kk < 3; kk++) {
					boolean find = false;
					for (int nn = 0; nn < polyline3d3.length; nn++) {
						int index = polyline3d3[nn].getIndexPoint(
								triCoord[kk].x, triCoord[kk].y,
								triCoord[kk].z);
						if (index >= 0) {
							triTexU[kk] = (float) polyline2d2[nn].getX(index);
							triTexV[kk] = (float) polyline2d2[nn].getY(index);
							find = true;
							break;
						}
					}
					if (find == false) {
						ErrorLog.println("TriPointUtil::setTextureCoordinate"
								+ " fail ii=" + ii + "jj=" + kk);
						return false;
					}
				}
				triPoint[ii].setTextureCoord(triTexU[0], triTexV[0],
						triTexU[1], triTexV[1], triTexU[2], triTexV[2]);
			}
			return true;
		}
	}

	/**
	 * Hangs a wall from a polyline down to altitudeBottom. Each segment i to j gives (bottom i,
	 * bottom j, top j) and (bottom i, top j, top i). There is no area check, so a segment whose
	 * top equals altitudeBottom adds flat triangles. Fewer than two coordinates return null.
	 */
	public static final TriPoint[] createVerticalTriPoint(int coordN,
			double x[], double y[], double z[], double altitudeBottom) {
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>();
		for (int ii = 0, jj = 1; jj < coordN; ii++, jj++) {
			Point3d a0 = new Point3d(x[ii], y[ii], altitudeBottom);
			Point3d a1 = new Point3d(x[jj], y[jj], altitudeBottom);
			Point3d a2 = new Point3d(x[jj], y[jj], z[jj]);
			TriPoint tA = new TriPoint(a0, a1, a2);
			arrayList.add(tA);
			Point3d b0 = new Point3d(x[ii], y[ii], altitudeBottom);
			Point3d b1 = new Point3d(x[jj], y[jj], z[jj]);
			Point3d b2 = new Point3d(x[ii], y[ii], z[ii]);
			TriPoint tB = new TriPoint(b0, b1, b2);
			arrayList.add(tB);
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		return systemArraycopy(arrayList);
	}

	/**
	 * Builds up to two triangles between the points (x0,y0) and (x1,y1): (p0 at z0, p1 at z1, p1
	 * at altB) and (p0 at z0, p1 at altB, p0 at altU). Zero-area triangles are dropped. The early
	 * exit when z0 equals altU and z1 equals altB uses exact double equality.
	 */
	public static final TriPoint[] createVerticalTriPoint(double x0, double y0,
			double z0, double x1, double y1, double z1, double altB, double altU) {
		if (z0 == altU && z1 == altB) {
			Chk.wrt("TriPointUtil::createVerticalTriPoint both same z");
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>();
		Point3d a0 = new Point3d(x0, y0, z0);
		Point3d a1 = new Point3d(x1, y1, z1);
		Point3d a2 = new Point3d(x1, y1, altB);
		TriPoint tA = new TriPoint(a0, a1, a2);
		if (tA.getArea3D() > 0) {
			arrayList.add(tA);
		}
		Point3d b0 = new Point3d(x0, y0, z0);
		Point3d b1 = new Point3d(x1, y1, altB);
		Point3d b2 = new Point3d(x0, y0, altU);
		TriPoint tB = new TriPoint(b0, b1, b2);
		if (tB.getArea3D() > 0) {
			arrayList.add(tB);
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		return systemArraycopy(arrayList);
	}

	/**
	 * Splits by whether each centroid lies in a triangle of checkSource. Index 0 holds the inside
	 * triangles and index 1 the outside ones, and either entry is null when its group is empty.
	 */
	public static TriPoint[][] classifyIntoTwo(TriPoint[] triPoint,
			TriPointTile checkSource) {
		ArrayList<TriPoint> arrayListIn = new ArrayList<TriPoint>(
				triPoint.length);
		ArrayList<TriPoint> arrayListOut = new ArrayList<TriPoint>(
				triPoint.length);
		Point3d point3 = new Point3d();
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].getCenter(point3);
			if (checkSource.isInTriangle(point3.x, point3.y)) {
				arrayListIn.add(triPoint[ii]);
			} else {
				arrayListOut.add(triPoint[ii]);
			}
		}
		TriPoint[][] ret = new TriPoint[2][];
		ret[0] = systemArraycopy(arrayListIn);
		ret[1] = systemArraycopy(arrayListOut);
		return ret;
	}

	/**
	 * Spreads both triangles into 18 coordinates and forwards containEdge and the two point
	 * arguments to Geom3d unchanged.
	 */
	public static boolean getTriangleTriangleIntersection(TriPoint p0,
			TriPoint p1, boolean containEdge, Point3d closeOn0, Point3d closeOn1) {
		return Geom3d.getTriangleTriangleIntersection(p0.apex0.x, p0.apex0.y,
				p0.apex0.z, p0.apex1.x, p0.apex1.y, p0.apex1.z, p0.apex2.x,
				p0.apex2.y, p0.apex2.z, p1.apex0.x, p1.apex0.y, p1.apex0.z,
				p1.apex1.x, p1.apex1.y, p1.apex1.z, p1.apex2.x, p1.apex2.y,
				p1.apex2.z, containEdge, closeOn0, closeOn1);
	}

	/**
	 * Stops at the first triangle that fails, so earlier triangles stay transformed and later ones
	 * are untouched when false comes back.
	 */
	public static boolean transformToXY(TriPoint[] triPoint, int zone) {
		if (triPoint == null || triPoint.length == 0) {
			return false;
		}
		for (int ii = 0; ii < triPoint.length; ii++) {
			boolean ok = triPoint[ii].transformToXY(zone);
			if (ok == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Keeps triangles whose centroid passes clipBound.isInsideOnSpecial, and returns null when
	 * none do.
	 */
	public static TriPoint[] getInsideOnSpecial(TriPoint[] triPoint, Rect2d clipBound) {
		if (triPoint == null || triPoint.length == 0) {
			return null;
		}
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint.length);
		Point3d point3 = new Point3d();
		for (int ii = 0; ii < triPoint.length; ii++) {
			triPoint[ii].getCenter(point3);
			if (clipBound.isInsideOnSpecial(point3.x, point3.y)) {
				arrayList.add(triPoint[ii]);
			}
		}
		if (arrayList.isEmpty()) {
			return null;
		}
		return systemArraycopy(arrayList);
	}

	/**
	 * Bisects the longest 3D edge from the opposite corner. The fourth slot repeats apex0 so edge
	 * 2-0 is walked as 2-3. k = maxLengthJ + 1, wrapped past 2, is the opposite corner. Example:
	 * longest edge 1-2 gives k 0; edge 2-0 (J 3) gives k 1; edge 0-1 gives k 2. A tie keeps the
	 * first edge found because the test is strict.
	 */
	public static TriPoint[] divideIntoTwo(TriPoint triPoint0, int roundPlace) {
		Point3d[] point3dA=new Point3d[4];
		point3dA[0]=triPoint0.apex0;
		point3dA[1]=triPoint0.apex1;
		point3dA[2]=triPoint0.apex2;
		point3dA[3]=triPoint0.apex0;
		double maxLengthSq=Double.NEGATIVE_INFINITY;
		int maxLengthI=-1;
		int maxLengthJ=-1;
		for (int ii=0, jj=1; ii<3; ii++, jj++) {
			double dx=point3dA[jj].x-point3dA[ii].x;
			double dy=point3dA[jj].y-point3dA[ii].y;
			double dz=point3dA[jj].z-point3dA[ii].z;
			double lengthSq=dx*dx+dy*dy+dz*dz;
			if (lengthSq>maxLengthSq) {
				maxLengthI=ii;
				maxLengthJ=jj;
				maxLengthSq=lengthSq;
			}
		}
		Point3d point3dC=new Point3d(
				(point3dA[maxLengthJ].x+point3dA[maxLengthI].x)/2,
				(point3dA[maxLengthJ].y+point3dA[maxLengthI].y)/2,
				(point3dA[maxLengthJ].z+point3dA[maxLengthI].z)/2);
		int k=maxLengthJ+1;
		if (k>2) {
			k-=3;
		}
		ArrayList<TriPoint> arrayList=new ArrayList<TriPoint>(2);
		// The halves are (k, I, mid) and (k, mid, J), which keeps the input winding. Each is
		// rounded before its area test, and a half that collapses is dropped and logged.
		for (int ii=0; ii<2; ii++) {
			TriPoint tri1;
			if (ii==0) {
				tri1=new TriPoint(point3dA[k], point3dA[maxLengthI], point3dC);
			} else {
				tri1=new TriPoint(point3dA[k], point3dC, point3dA[maxLengthJ]);
			}
			tri1.roundXyz(roundPlace);
			double area3D=tri1.getArea3D();
			if (area3D>0) {
				arrayList.add(tri1);
			} else {
				Chk.wrt("TriPointUtil::divideIntoTwo area3D = "+area3D);
			}
		}
		if (arrayList.isEmpty()==false) {
			 return systemArraycopy(arrayList);
		} else {
			Chk.wrt("TriPointUtil::divideIntoTwo return null");
			return null;
		}
	}

	/**
	 * Fans the triangle around its centroid into (0,1,C), (1,2,C) and (2,0,C), using the repeated
	 * apex0 for the wrap. Pieces that round to zero 3D area are dropped.
	 */
	public static TriPoint[] divideIntoThree(TriPoint triPoint0, int roundPlace) {
		Point3d[] point3dA=new Point3d[4];
		point3dA[0]=triPoint0.apex0;
		point3dA[1]=triPoint0.apex1;
		point3dA[2]=triPoint0.apex2;
		point3dA[3]=triPoint0.apex0;
		Point3d point3dC=new Point3d(
				(point3dA[0].x+point3dA[1].x+point3dA[2].x)/3,
				(point3dA[0].y+point3dA[1].y+point3dA[2].y)/3,
				(point3dA[0].z+point3dA[1].z+point3dA[2].z)/3);
		ArrayList<TriPoint> arrayList=new ArrayList<TriPoint>(3);
		for (int ii=0, jj=1; ii<3; ii++, jj++) {
			TriPoint tri1=new TriPoint(point3dA[ii], point3dA[jj], point3dC);
			tri1.roundXyz(roundPlace);
			double area3D=tri1.getArea3D();
			if (area3D>0) {
				arrayList.add(tri1);
			} else {
				Chk.wrt("TriPointUtil::divideIntoThree area3D = "+area3D);
			}
		}
		if (arrayList.isEmpty()==false) {
			return systemArraycopy(arrayList);
		} else {
			Chk.wrt("TriPointUtil::divideIntoThree return null");
			return null;
		}
	}

	/**
	 * Splits at the three edge midpoints into three corner triangles and the middle one. B0 is the
	 * midpoint of 0-1, B1 of 1-2 and B2 of 2-0; B3 and B4 repeat B0 and B1 so index kk = ii + 2
	 * can wrap.
	 */
	public static TriPoint[] divideIntoFour(TriPoint triPoint0, int roundPlace) {
		Point3d[] point3dA=new Point3d[4];
		point3dA[0]=triPoint0.apex0;
		point3dA[1]=triPoint0.apex1;
		point3dA[2]=triPoint0.apex2;
		point3dA[3]=triPoint0.apex0;
		Point3d[] point3dB=new Point3d[5];
		for (int ii=0, jj=1; ii<3; ii++, jj++) {
			point3dB[ii]=new Point3d(
					(point3dA[ii].x+point3dA[jj].x)/2,
					(point3dA[ii].y+point3dA[jj].y)/2,
					(point3dA[ii].z+point3dA[jj].z)/2);
		}
		point3dB[3]=point3dB[0];
		point3dB[4]=point3dB[1];
		ArrayList<TriPoint> arrayList=new ArrayList<TriPoint>(3);
		// Corner triangles are (A0,B0,B2), (A1,B1,B0) and (A2,B2,B1), and ii 3 adds the middle
		// (B0,B1,B2). Neighbouring pieces share the same midpoint objects.
		for (int ii=0, kk=2; ii<4; ii++, kk++) {
			TriPoint tri1;
			if (ii<3) {
				tri1=new TriPoint(point3dA[ii], point3dB[ii], point3dB[kk]);
			} else {
				tri1=new TriPoint(point3dB[0], point3dB[1], point3dB[2]);
			}
			tri1.roundXyz(roundPlace);
			double area3D=tri1.getArea3D();
			if (area3D>0) {
				arrayList.add(tri1);
			} else {
				Chk.wrt("TriPointUtil::divideIntoFour area3D = "+area3D);
			}
		}
		if (arrayList.isEmpty()==false) {
			return systemArraycopy(arrayList);
		} else {
			Chk.wrt("TriPointUtil::divideIntoFour return null");
			return null;
		}

	}

	/**
	 * Reverses clockwise triangles in place so their 2D area turns positive. Zero-area triangles
	 * are only logged, because reversing cannot help them.
	 */
	public static void reverseToPositiveArea2D(TriPoint[] triPoint) {
		for (int ii=0; ii<triPoint.length; ii++) {
			double area2D=triPoint[ii].getArea2D();
			if (area2D>0) {
				continue;
			}
			if (area2D<0.0) {
				triPoint[ii].reverse();
			} else {
				Chk.wrt("TriPointUtil::reverseToPositiveArea2D"+
						" area2D is zero"+
						" for ii = "+ii);
			}
		}
	}

	/**
	 * The 2D overlap area of two triangles. Disjoint bounding boxes return 0.0 at once. Otherwise
	 * the outlines are intersected with Area2Util and the areas of the resulting polylines are
	 * summed.
	 */
	public static double getIntersectionArea2D(TriPoint triPoint0, TriPoint triPoint1) {
		Rect2d clip0=new Rect2d();
		Rect2d clip1=new Rect2d();
		triPoint0.getRectangle2d(clip0);
		triPoint1.getRectangle2d(clip1);
		if (clip0.isIntersect(clip1)==false) {
			Chk.wrt("TriPointUtil::getIntersectionArea2D not rect2d overlap");
			return 0.0;
		}
		Polyline2d polyline2d0=triPoint0.createPolyline2d();
		Polyline2d polyline2d1=triPoint1.createPolyline2d();
		Polyline3d polyline3dA[]=Area2Util.getIntersection(
				polyline2d0.size(), polyline2d0.getX(), polyline2d0.getY(), 
				polyline2d1.size(), polyline2d1.getX(), polyline2d1.getY());
		if (polyline3dA==null || polyline3dA.length==0) {
			return 0.0;
		}
		return Polyline3dUtil.getArea2D(polyline3dA);
	}

	/**
	 * Triangulates the 2D overlap of two triangles and gives every new vertex a height from the
	 * inputs. Returns null when the boxes are disjoint, when there is no intersection, or when its
	 * area is exactly zero.
	 */
	public static TriPoint[] getIntersectionTriangles(TriPoint triPoint0, TriPoint triPoint1, int roundPlace) {
		Rect2d clip0=new Rect2d();
		Rect2d clip1=new Rect2d();
		triPoint0.getRectangle2d(clip0);
		triPoint1.getRectangle2d(clip1);
		if (clip0.isIntersect(clip1)==false) {
			return null;
		}
		Polyline2d polyline2d0=triPoint0.createPolyline2d();
		Polyline2d polyline2d1=triPoint1.createPolyline2d();
		Polyline3d polyline3dA[]=Area2Util.getIntersection(
				polyline2d0.size(), polyline2d0.getX(), polyline2d0.getY(), 
				polyline2d1.size(), polyline2d1.getX(), polyline2d1.getY());
		if (polyline3dA==null || polyline3dA.length==0) {
			return null;
		}
		double area=Polyline3dUtil.getArea2D(polyline3dA);
		if (area==0) {
			Chk.wrt("TriPointUtil::getIntersectionTriangles area2D is zero");
			return null;
		}
		ArrayList<TriPoint> arrayList=new ArrayList<TriPoint>();
		for (int ii=0; ii<polyline3dA.length; ii++) {
			int coordN4=polyline3dA[ii].size();
			double x4[]=polyline3dA[ii].getX();
			double y4[]=polyline3dA[ii].getY();
			double z4[]=polyline3dA[ii].getZ();
			// Polylines here carry at least four coordinates for a triangle. Four are read as the
			// first three corners, fewer are logged and skipped, and more go to createPolygonTIN.
			if (coordN4<4) {
				Chk.wrt("TriPointUtil::getIntersectionTriangles"+
						" coordN = "+coordN4);
			} else if (coordN4==4) {
				TriPoint tri1=new TriPoint(
						new Point3d(x4[0], y4[0], z4[0]), 
						new Point3d(x4[1], y4[1], z4[1]), 
						new Point3d(x4[2], y4[2], z4[2]));
				tri1.roundXyz(roundPlace);
				double area2D=tri1.getArea2D();
				if (area2D>0.0) {
					arrayList.add(tri1);
				} else if (area2D!=0.0) {
					Chk.wrt("TriPointUtil::getIntersectionTriangles"+
							" area2D1 = "+area2D);
				}
			} else {
				TriPointTile tile=
					TINUtil.createPolygonTIN(coordN4, x4, y4, z4, roundPlace);
				if (tile!=null) {
					TriPoint[] triPointA=tile.getTriPointArray();
					if (triPointA!=null) {
						for (int jj=0; jj<triPointA.length; jj++) {
							arrayList.add(triPointA[jj]);
						}
					}
				}
			}
		}
		if (arrayList.isEmpty()) {
			 return null;
		} else {
			TriPoint[] triPoint3=systemArraycopy(arrayList);
			if (triPoint3==null) {
				Chk.wrt("TriPointUtil::getIntersectionTriangles"+
						" triPoint3 is null");
				return null;
			} else {
				Point3d pointA[]=new Point3d[3];
				for (int ii=0; ii<triPoint3.length; ii++) {
					pointA[0]=triPoint3[ii].apex0;
					pointA[1]=triPoint3[ii].apex1;
					pointA[2]=triPoint3[ii].apex2;
					for (int jj=0; jj<3; jj++) {
						// Heights are tried in order: triPoint0 with both flags true, then
						// triPoint1, then triPoint0 with the first flag false. Only a failure of
						// all three is reported, and the vertex keeps its z.
						boolean get=triPoint0.getElevation(pointA[jj], true, true);
						if (get==false) {
							get=triPoint1.getElevation(pointA[jj], true, true);
							if (get==false) {
								get=
									triPoint0.getElevation(pointA[jj], false, true);
								if (get==false) {
									ErrorLog.println("TriPointUtil::getIntersectionTriangles"+
											" fail get elevation ii = "+ii+
											" jj = "+jj);
								}
							}
						}
					}
				}
				return triPoint3;
			}
		}
	}

	/**
	 * Makes triangles reuse one Point3d per exact position. The first triangle to show a position
	 * registers its corner, and later corners at the same x, y and z are passed to
	 * TriPoint.shareTriangleVertex with the registered point. The log reports how many corners
	 * were shared out of 3 × triangle count. Example: two triangles sharing an edge give 2 of 6,
	 * 33.3 percent.
	 */
	public static void shareTriangleVertex(TriPoint[] triPoint) {
		if (triPoint==null || triPoint.length == 0) {
			Chk.wrt("TriPointUtil::shareTriangleVertex triPoint is null");
		} else {
			Rect2d rect2d=new Rect2d();
			rect2d.expand(triPoint);
			PointChecker checker1st=new PointChecker(rect2d, triPoint.length);
			Point3d pointPolyA[]=new Point3d[3];
			int countDone=0;
			for (int ii=0; ii<triPoint.length; ii++) {
				pointPolyA[0]=triPoint[ii].apex0;
				pointPolyA[1]=triPoint[ii].apex1;
				pointPolyA[2]=triPoint[ii].apex2;
				for (int jj=0; jj<3; jj++) {
					Point3s point3s1st=
						checker1st.searchPointExact(
								pointPolyA[jj].x, 
								pointPolyA[jj].y, 
								pointPolyA[jj].z, null);
					if (point3s1st==null) {
						checker1st.addPoint(
								pointPolyA[jj].x, 
								pointPolyA[jj].y, 
								pointPolyA[jj].z, 
								pointPolyA[jj], 
								false);
					} else {
						Point3d point3dPoly=(Point3d)point3s1st.getSource();
						boolean done=triPoint[ii].shareTriangleVertex(jj, point3dPoly);
						if (done) {
							countDone++;
						}
					}
				}
			}
			Chk.wrt("TriPointUtil::shareTriangleVertex count = "+
					Fmt.insertComma(countDone));
			double percent=(countDone*1.0/(triPoint.length*3.0))*100.0;
			String percentS=Fmt.fmt(percent, 1);
			Chk.wrt("TriPointUtil::shareTriangleVertex percent = "+percentS);
		}
	}

	/**
	 * Keeps triangles of the given layer with positive 3D area, then builds polygons from them
	 * with a label naming the layer code for the warnings. Returns null when no triangle matches.
	 */
	public static PolygonOutside[] createPolygonOutside(TriPoint[] triPoint0,
			int layerCode, Reportable reportable) {
		ArrayList<TriPoint> arrayListA=new ArrayList<TriPoint>(triPoint0.length);
		for (int ii=0; ii<triPoint0.length; ii++) {
			if (triPoint0[ii].getLayer()==layerCode) {
				if (triPoint0[ii].getArea3D()>0.0) {
					arrayListA.add(triPoint0[ii]);
				}
			}
		}
		if (arrayListA.isEmpty()) {
			return null;
		}
		TriPoint[] triPointA=systemArraycopy(arrayListA);
		String label="分類コード="+layerCode;
		PolygonOutside polyOut[]=createPolygonOutside(triPointA, label, reportable);
		if (polyOut==null) {
			ErrorLog.println("TriPointUtil::createPolygonOutside"+
					" polygonOutside is null");
			return null;
		}
		return polyOut;
	}

	/**
	 * Loads the nonzero triangles into a NetWork and rebuilds a second network from only the links
	 * whose isDoneBoth() is false. The paths of that network become polylines, sorted longest
	 * first in 2D. Only strictly closed ones are turned into PolygonOutside; unclosed ones are
	 * counted in ATTENTION reports when a reportable is given.
	 */
	public static PolygonOutside[] createPolygonOutside(
			TriPoint[] triPoint0, String label, Reportable reportable) {
		if (triPoint0==null || triPoint0.length==0) {
			ErrorLog.println("TriPointUtil::createPolygonOutside triPoint0 is null");
			return null;
		}
		Rect2d rect2d=new Rect2d();
		rect2d.expand(triPoint0);
		NetWork netWork=new NetWork(rect2d, triPoint0.length);
		for (int ii=0; ii<triPoint0.length; ii++) {
			TriPoint tri=triPoint0[ii];
			double area3D=tri.getArea3D();
			if (area3D==0.0) {
				Chk.wrt("TriPointUtil::createPolygonOutside"+
						" skip area3D is zero ii = "+ii);
			} else {
				netWork.addTriangle(tri.apex0.x, tri.apex0.y, tri.apex0.z, 
									tri.apex1.x, tri.apex1.y, tri.apex1.z, 
									tri.apex2.x, tri.apex2.y, tri.apex2.z);
			}
		}
		NetLink[] netLinkA2=netWork.getLinkArray2();
		if (netLinkA2==null) {
			ErrorLog.println("TriPointUtil::createPolygonOutside"+
					" netLink is null");
			return null;
		}
		NetWork netWork1=new NetWork(rect2d, netLinkA2.length);
		for (int ii=0; ii<netLinkA2.length; ii++) {
			if (netLinkA2[ii].isDoneBoth()==false) {
				NetNode netNode1I=netLinkA2[ii].getInitNode();
				NetNode netNode1T=netLinkA2[ii].getTermNode();
				netWork1.addTriangleEdge(netNode1I.x, netNode1I.y, netNode1I.z,
										 netNode1T.x, netNode1T.y, netNode1T.z);
			}
		}
		NetPath[] netPathA=netWork1.getNetPath();
		if (netPathA==null) {
			ErrorLog.println("TriPointUtil::createPolygonOutside"+
					" netPath1 is null");
			return null;
		}
		Polyline3d polyA3[]=new Polyline3d[netPathA.length];
		for (int ii=0; ii<netPathA.length; ii++) {
			polyA3[ii]=netPathA[ii].createPolyline3d();
		}
		Polyline3d polyA4[]=Polyline3dUtil.sortFromLonger2D(polyA3);
		ArrayList<Polyline3d> arrayListB=new ArrayList<Polyline3d>(polyA3.length);
		for (int ii=0; ii<polyA4.length; ii++) {
			if (polyA4[ii].isClosedStrict()) {
				arrayListB.add(polyA4[ii]);
			}
		}
		Polyline3d polyA5[]=Polyline3dUtil.systemArraycopy(arrayListB);
		if (polyA5==null) {
			// No path closed, so the warning counts every polyline as excluded and null is
			// returned.
			if (reportable!=null) {
				String ss=" ";
				if (label!=null) {
					ss+=label;
				}
				ss+=" ";
				ss+=polyA4.length;
				ss+="のポリラインは全てとじていません";
				reportable.report(Reportable.ATTENTION, ss+
						" 閉じていないポリゴン（除外します）の数 = "+
						Fmt.insertComma(polyA3.length)+
						" / "+
						Fmt.insertComma(polyA3.length)
						);
			}
			return null;
		}
		// Some paths were dropped, so the warning gives the number excluded out of the total.
		if (polyA5.length!=polyA4.length) {
			if (reportable!=null) {
				String ss=" ";
				if (label!=null) {
					ss+=label;
				}
				reportable.report(Reportable.ATTENTION, ss+
						" 閉じていないポリゴン（除外します）の数 = "+
						Fmt.insertComma(polyA4.length-polyA5.length)+
						" / "+
						Fmt.insertComma(polyA3.length)
						);
			}
		}
		PolygonOutside[] polyOut=PolygonCheckerUtil.createPolylgonOutside(polyA5);
		if (polyOut==null) {
			ErrorLog.println("TriPointUtil::createPolygonOutside"+
					" polygonOutside is null");
			return null;
		}
		return polyOut;
	}

	/**
	 * Same layer and positive-area filter as createPolygonOutside, but returns the traced
	 * polylines instead of polygons.
	 */
	public static Polyline3d[] createPolyline3d(TriPoint[] triPoint0,
			int layerCode) {
		ArrayList<TriPoint> arrayListA=new ArrayList<TriPoint>(triPoint0.length);
		for (int ii=0; ii<triPoint0.length; ii++) {
			if (triPoint0[ii].getLayer()==layerCode) {
				if (triPoint0[ii].getArea3D()>0.0) {
					arrayListA.add(triPoint0[ii]);
				}
			}
		}
		if (arrayListA.isEmpty()) {
			return null;
		}
		TriPoint[] triPointA=systemArraycopy(arrayListA);
		Polyline3d polyLine3d[]=createPolyline3d(triPointA);
		if (polyLine3d==null) {
			ErrorLog.println("TriPointUtil::createPolyline3d"+
					" polyline3d is null");
			return null;
		}
		
		return polyLine3d;
	}

	/**
	 * Traces polylines like createPolygonOutside, building the first network with NetWorkUtil.
	 * Open and closed paths are all returned, longest first in 2D.
	 */
	public static Polyline3d[] createPolyline3d(TriPoint[] triPoint0) {
		if (triPoint0==null || triPoint0.length==0) {
			ErrorLog.println("TriPointUtil::createPolyline3d"+
					" triPoint is null");
			return null;
		}
		NetWork netWork=NetWorkUtil.createNetWorkFromTriPoint(triPoint0);
		if (netWork==null) {
			ErrorLog.println("TriPointUtil::createPolyline3d"+
					" netWork is null");
			return null;
		}
		NetLink[] netLinkA2=netWork.getLinkArray2();
		if (netLinkA2==null) {
			ErrorLog.println("TriPointUtil::createPolyline3d"+
					" netLink is null");
			return null;
		}
		Rect2d rect2d=new Rect2d();
		rect2d.expand(triPoint0);
		NetWork netWork1=new NetWork(rect2d, netLinkA2.length);
		for (int ii=0; ii<netLinkA2.length; ii++) {
			if (netLinkA2[ii].isDoneBoth()==false) {
				NetNode netNode1I=netLinkA2[ii].getInitNode();
				NetNode netNode1T=netLinkA2[ii].getTermNode();
				netWork1.addTriangleEdge(netNode1I.x, netNode1I.y, netNode1I.z,
										 netNode1T.x, netNode1T.y, netNode1T.z);
			}
		}
		NetPath[] netPathA=netWork1.getNetPath();
		if (netPathA==null) {
			ErrorLog.println("TriPointUtil::createPolyline3d"+
					" netPath1 is null");
			return null;
		}
		Polyline3d polyLine3d[]=new Polyline3d[netPathA.length];
		for (int ii=0; ii<netPathA.length; ii++) {
			polyLine3d[ii]=netPathA[ii].createPolyline3d();
		}
		polyLine3d=Polyline3dUtil.sortFromLonger2D(polyLine3d);
		return polyLine3d;
	}

	/**
	 * Each triangle is tested only against those added to the checker before it, so each
	 * overlapping pair is met once, by its later member. The pieces of each overlap come from
	 * getIntersectionTriangles. Triangles with exactly zero 2D area are skipped and never added.
	 * Fewer than two triangles returns null.
	 */
	public static TriPoint[] getOverlappingTriangles(TriPoint[] triPoint,
			int roundPlace) {
		if (triPoint==null) {
			return null;
		}
		if (triPoint.length<2) {
			return null;
		}
		Rect2d rect2d=new Rect2d();
		rect2d.expand(triPoint);
		TriPointChecker checker=new TriPointChecker(rect2d, triPoint.length);
		ArrayList<TriPoint> arrayListB= new ArrayList<TriPoint>();
		for (int ii=0; ii<triPoint.length; ii++) {
			TriPoint triPoint5=triPoint[ii];
			if (triPoint5.getArea2D()==0) {
				continue;
			}
			TriPoint[] triPoint6=checker.getOverlapTriangle(
					triPoint5.apex0.x, 
					triPoint5.apex0.y, 
					triPoint5.apex1.x, 
					triPoint5.apex1.y, 
					triPoint5.apex2.x, 
					triPoint5.apex2.y);
			if (triPoint6!=null) {
				for (int jj=0; jj<triPoint6.length; jj++) {
					TriPoint[] triPoint7=getIntersectionTriangles(
							triPoint5, 
							triPoint6[jj], 
							roundPlace);
					if (triPoint7!=null) {
						for (int kk=0; kk<triPoint7.length; kk++) {
							arrayListB.add(triPoint7[kk]);
						}
					}
				}
			}
			checker.addTriPoint(triPoint5);
		}
		if (arrayListB.isEmpty()) {
			return null;
		} else {
			TriPoint[] triPoint9=systemArraycopy(arrayListB);
			Chk.wrt("TriPointUtil::getOverlappingTriangles"+
					" triPoint9.length = "+
					Fmt.insertComma(triPoint9.length));
			return triPoint9;
		}
	}

	/**
	 * Sums the signed 2D areas, so clockwise triangles reduce the total.
	 */
	public static double getArea2D(TriPoint[] triA) {
		double total=0.0;
		for (int ii=0; ii<triA.length; ii++) {
			total+=triA[ii].getArea2D();
		}
		return total;
	}

	/**
	 * Covers the rectangle at height z0 with (A,B,C) and (C,D,A), going counterclockwise from the
	 * minimum corner. Both triangles share the Point3d objects A and C. Example: a 2 by 1
	 * rectangle gives two halves of area 1 each, which are logged.
	 */
	public static TriPoint[] createTriPointRectangle(Rect2d rect2d, double z0) {
		double x0=rect2d.minX;
		double y0=rect2d.minY;
		double x1=rect2d.maxX;
		double y1=rect2d.minY;
		double x2=rect2d.maxX;
		double y2=rect2d.maxY;
		double x3=rect2d.minX;
		double y3=rect2d.maxY;
		Point3d point3dA=new Point3d(x0, y0, z0);
		Point3d point3dB=new Point3d(x1, y1, z0);
		Point3d point3dC=new Point3d(x2, y2, z0);
		Point3d point3dD=new Point3d(x3, y3, z0);
		TriPoint[] triPoint=new TriPoint[2];
		triPoint[0]=new TriPoint(point3dA, point3dB, point3dC);
		triPoint[1]=new TriPoint(point3dC, point3dD, point3dA);
		double area0=triPoint[0].getArea2D();
		double area1=triPoint[1].getArea2D();
		Chk.wrt("TriPointUtil::createTriPointRectangle area0 = "+area0);
		Chk.wrt("TriPointUtil::createTriPointRectangle area1 = "+area1);
		return triPoint;
	}

	/**
	 * With licensed set, the same array is returned untouched. Otherwise indexes ending in 8 or 9
	 * are dropped, keeping eight of every ten. Example: 12 triangles keep indexes 0-7, 10 and 11.
	 * Non-empty input always keeps index 0, so the result is never empty.
	 */
	public static TriPoint[] reduceForLicense(TriPoint[] triPointA,
			boolean licensed) {
		if (triPointA==null || triPointA.length==0) {
			return null;
		}
		if (licensed) {
			return triPointA;
		}
		ArrayList<TriPoint> arrayListB=new ArrayList<TriPoint>(triPointA.length);
		for (int ii=0; ii<triPointA.length; ii++) {
			switch (ii%10) {
			case 8:
			case 9:
				continue;
			default:
				arrayListB.add(triPointA[ii]);
			}
		}
		Object objA[]=arrayListB.toArray();
		TriPoint triPointC[]=new TriPoint[objA.length];
		System.arraycopy(objA, 0, triPointC, 0, objA.length);
		return triPointC;
	}

	/**
	 * Passes the same height to every triangle's setElevation in place. Null input is logged and
	 * skipped.
	 */
	public static void setElevation(TriPoint[] triPoint, double height) {
		if (triPoint==null) {
			ErrorLog.println("TriPointUtil::setElevation triPoint is null");
			return;
		}
		for (int ii=0; ii<triPoint.length; ii++) {
			triPoint[ii].setElevation(height);
		}
	}

}
