/*
 * Models one edge of a triangulation that joins two apexes, with up to one polygon on each side
 * and a byte of bits recording which sides are done (left = 1, right = 2, both = 3). The
 * constructor registers the edge with both apexes and caches its squared planar length. doneLeft,
 * doneRight and deletePolygon then set and clear those bits as polygons are attached and removed,
 * and isYetLeft reads them for a directed apex pair. isIntersect and canSurvive test for a
 * crossing with another segment, using the parameters read from Geom2d right after
 * getIntersection. tearDown marks the edge deleted by negating its ID.
 */
package ixdefen.tin;

import java.io.PrintStream;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.util.Chk;
import ixdefen.util.Deletable;
import ixdefen.util.ErrorLog;

/**
 * A TriSide object represents a side of a triangle in Delaunay Triangulation.
 */

public class TriSide implements Deletable {

	/**
	 * Next ID to hand out. It starts at 1, so IDs are positive until tearDown negates them, and
	 * isDeleted treats a negative ID as torn down.
	 */
	public static int instanceCount = 1;

	// done status
	public static final byte DONE_YET = 0;
	public static final byte DONE_LEFT = 1;
	public static final byte DONE_RIGHT = 2;
	public static final byte DONE_BOTH = 3;

	public static final boolean SIDE_LEFT = true;
	public static final boolean SIDE_RIGHT = false;

	// flags
	private static final byte FLAGS_DUMMY = 1;

	// fields
	private TriApex initApex;
	private TriApex termApex;
	private Object source;

	private TriPoly polygonL;
	private TriPoly polygonR;

	/**
	 * Squared length in the x-y plane, kept as a float; for example, apexes (0,0) and (3,4) give
	 * 25.
	 */
	private float power2Length;
	private byte doneStatus = DONE_YET;
	private byte flags = 0;

	private boolean intersected = false;
	private int instanceID;

	public TriSide(TriApex item1, TriApex item2, int status, Object src) {
		initApex = item1;
		termApex = item2;
		source = src;

		// An out-of-range status is logged and replaced by DONE_YET instead of failing.
		if (status < DONE_YET || status > DONE_BOTH) {
			ErrorLog.println("TriSide::TriSide doneStatus=" + status);
			doneStatus = DONE_YET;
		} else {
			doneStatus = (byte) status;
		}

		// Both endpoints are told about this side here; delete() later clears only this side's own
		// references, not theirs.
		item1.addSide(this);
		item2.addSide(this);

		double deltaX = item2.x - item1.x;
		double deltaY = item2.y - item1.y;
		power2Length = (float) (deltaX * deltaX + deltaY * deltaY);

		instanceID = instanceCount++;
	}

	/**
	 * Drops the references to the apexes, the source and the polygons; the done status, ID and
	 * cached length are kept.
	 */
	public void delete() {
		initApex = null;
		termApex = null;
		source = null;
		polygonL = null;
		polygonR = null;
	}

	public final void setIntersected() {
		intersected = true;
	}

	/**
	 * Returns the other endpoint of item, matched by identity; an apex that is not an endpoint is
	 * logged and gives null.
	 */
	public final TriApex getOppositeApex(TriApex item) {
		if (item == initApex) {
			return termApex;
		} else if (item == termApex) {
			return initApex;
		} else {
			ErrorLog.println("TriSide::getOppositeApex not match");
		}
		return null;
	}

	/**
	 * Returns the polygon across this side from self. A null self, or a polygon on neither side,
	 * is logged and gives null; a match whose neighbour is unset also gives null.
	 */
	public final TriPoly getOppositePoly(TriPoly self) {
		if (self == null) {
			ErrorLog.println("TriSide::getOppositePoly null self");
			return null;
		}

		if (self == polygonL) {
			return polygonR;
		} else if (self == polygonR) {
			return polygonL;
		} else {
			ErrorLog.println("TriSide::getOppositePoly not match");
		}
		return null;
	}

	public final boolean getIntersected() {
		return intersected;
	}

	/**
	 * Sets the left bit and returns true only if it was not set yet: DONE_YET (0) becomes
	 * DONE_LEFT (1), and DONE_RIGHT (2) becomes DONE_BOTH (3). A torn-down side is reported but
	 * still updated.
	 */
	public final boolean doneLeft() {
		if (instanceID < 0) {
			Chk.wrt("TriSide::doneLeft instanceID=" + instanceID);
		}
		switch (doneStatus) {
			case DONE_YET:
			case DONE_RIGHT:
				doneStatus++;
				return true;
			case DONE_LEFT:
				return false;
			case DONE_BOTH:
				return false;
			default:
				Chk.wrt("TriSide::doneLeft doneStatus" + doneStatus);
				return false;
		}
	}

	/**
	 * Mirror of doneLeft for the right bit, 2: 0 becomes 2 and 1 becomes 3; it returns false if
	 * the right side was already done.
	 */
	public final boolean doneRight() {
		if (instanceID < 0) {
			Chk.wrt("TriSide::doneRight instanceID=" + instanceID);
		}
		switch (doneStatus) {
			case DONE_YET:
			case DONE_LEFT:
				doneStatus += 2;
				return true;
			case DONE_RIGHT:
				return false;
			case DONE_BOTH:
				return false;
			default:
				Chk.wrt("TriSide::doneRight doneStatus" + doneStatus);
				return false;
		}
	}

	public final TriApex getInitApex() {
		return initApex;
	}

	public final TriApex getTermApex() {
		return termApex;
	}

	public final int getDoneStatus() {
		return doneStatus;
	}

	public final int getInstanceID() {
		return instanceID;
	}

	public final double getPower2Length() {
		return power2Length;
	}

	public final Object getSource() {
		return source;
	}

	/**
	 * True only for a real crossing with the segment (aux0,auy0)-(aux1,auy1), not for segments
	 * that merely touch at endpoints; a torn-down side always gives false.
	 */
	public final boolean isIntersect(double aux0, double auy0, double aux1, double auy1) {
		if (instanceID < 0) {
			Chk.wrt("TriSide::isIntersect instanceID=" + instanceID);
			return false;
		}
		boolean isIntersect = Geom2d.getIntersection(aux0, auy0, aux1, auy1,
				initApex.x, initApex.y, termApex.x, termApex.y);
		if (isIntersect) {
			// The parameters are read right after getIntersection as that call's result; when both
			// are 0 or 1, the segments meet only at endpoints of each.
			if (Geom2d.parameterS == 0.0 || Geom2d.parameterS == 1.0) {
				if (Geom2d.parameterT == 0.0 || Geom2d.parameterT == 1.0) {
					return false;
				}
			}
			// Endpoints that coincide under Geom2d.isSame also count as touching, not crossing.
			if (Geom2d.isSame(aux0, auy0, initApex.x, initApex.y)) {
				return false;
			}
			if (Geom2d.isSame(aux0, auy0, termApex.x, termApex.y)) {
				return false;
			}
			if (Geom2d.isSame(aux1, auy1, initApex.x, initApex.y)) {
				return false;
			}
			if (Geom2d.isSame(aux1, auy1, termApex.x, termApex.y)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Tests whether the side to the left of the directed pair item1 to item2 is still open. Going
	 * init to term, that is the left bit; reversed, it is this edge's right bit, because left and
	 * right swap with direction. A pair that does not match the endpoints is logged and gives
	 * false.
	 */
	public final boolean isYetLeft(TriApex item1, TriApex item2) {
		if (item1 == initApex && item2 == termApex) {
			if ((doneStatus & DONE_LEFT) == 0) {
				return true;
			}
			return false;
		} else if (item1 == termApex && item2 == initApex) {
			if ((doneStatus & DONE_RIGHT) == 0) {
				return true;
			}
			return false;
		}
		ErrorLog.println("TriSide::isYet not match");
		return false;
	}

	/**
	 * Decides whether this side is kept against segment u0-u1. It is kept if they do not cross, if
	 * they only touch at endpoints, or if this side lies lower in z at the crossing.
	 */
	public final boolean canSurvive(double ux0, double uy0, double uz0,
			double ux1, double uy1, double uz1) {
		double x0 = initApex.x;
		double y0 = initApex.y;
		double x1 = termApex.x;
		double y1 = termApex.y;

		if (!Geom2d.getIntersection(x0, y0, x1, y1, ux0, uy0, ux1, uy1)) {
			return true;
		}
		// Taken right after getIntersection as the crossing's position along this side (S) and
		// along u0-u1 (T).
		double parameterS = Geom2d.parameterS;
		double parameterT = Geom2d.parameterT;
		if (parameterS == 0.0 || parameterS == 1.0) {
			if (parameterT == 0.0 || parameterT == 1.0) {
				return true;
			}
		}
		if (Geom2d.isSame(x0, y0, ux0, uy0)) {
			return true;
		}
		if (Geom2d.isSame(x0, y0, ux1, uy1)) {
			return true;
		}
		if (Geom2d.isSame(x1, y1, ux0, uy0)) {
			return true;
		}
		if (Geom2d.isSame(x1, y1, ux1, uy1)) {
			return true;
		}

		// intersect 3D
		double z0 = Geom3d.calcElevation(initApex.z, termApex.z, parameterS);
		double z1 = Geom3d.calcElevation(uz0, uz1, parameterT);
		if (z0 < z1) { 
			return true;
		} else if (z0 > z1) {
			return false;
		}
		// Equal heights fall back to squared lengths: this side loses only if u0-u1 is strictly
		// longer, so S = 9 and T = 4 gives false.
		double S = (ux1 - ux0) * (ux1 - ux0) + (uy1 - uy0) * (uy1 - uy0);
		double T = (x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0);
		if (S > T) {
			return false;
		}
		return true;
	}

	/**
	 * A null polygon is reported and ignored; an already set polygon is reported but still
	 * replaced.
	 */
	public final void setPolygonL(TriPoly triPoly) {
		if (triPoly == null) {
			Chk.wrt("TriSide::setPolygonL null triPoly");
			return;
		}
		if (polygonL != null) {
			Chk.wrt("TriSide::setPolygonL not null");
		}
		polygonL = triPoly;
	}

	/**
	 * Same rules as setPolygonL, applied to the right side.
	 */
	public final void setPolygonR(TriPoly triPoly) {
		if (triPoly == null) {
			Chk.wrt("TriSide::setPolygonR null triPoly");
			return;
		}
		if (polygonR != null) {
			Chk.wrt("TriSide::setPolygonR not null");
		}
		polygonR = triPoly;
	}

	public final TriPoly getPolygonL() {
		return polygonL;
	}

	public final TriPoly getPolygonR() {
		return polygonR;
	}

	/**
	 * Detaches triPoly from whichever side holds it and clears that side's done bit, so doneLeft
	 * or doneRight can succeed again. For example, BOTH (3) with the left polygon removed becomes
	 * RIGHT (2). A polygon on neither side is logged and nothing changes.
	 */
	public final void deletePolygon(TriPoly triPoly) {
		if (triPoly == polygonL) {
			polygonL = null;
			switch (doneStatus) {
				case DONE_LEFT:
				case DONE_BOTH:
					doneStatus--;
					break;
				default:
					Chk.wrt("TriSide::deletePolygon L"
							+ " doneStatus" + doneStatus);
					break;
			}
		} else if (triPoly == polygonR) {
			polygonR = null;
			switch (doneStatus) {
				case DONE_RIGHT:
				case DONE_BOTH:
					doneStatus -= 2;
					break;
				default:
					Chk.wrt("TriSide::deletePolygon R"
							+ " doneStatus" + doneStatus);
					break;
			}
		} else {
			ErrorLog.println("TriSide::deletePolygon not match triPoly");
		}
	}

	/**
	 * Marks the side deleted by making its ID negative; isDeleted and the checks in doneLeft,
	 * doneRight and isIntersect read this sign.
	 */
	public final void tearDown() {
		instanceID = -instanceID;
	}

	public final boolean isDeleted() {
		return (instanceID < 0);
	}

	/**
	 * Prints the length indented by level tabs, then both apexes one level deeper.
	 */
	public final void dump(PrintStream out, int level) {
		for (int i = 0; i < level; i++) {
			out.print("\t");
		}
		out.println("TriSide::dump power2Length=" + power2Length);

		initApex.dump(out, level + 1);
		termApex.dump(out, level + 1);
	}

	/**
	 * Sets only the dummy bit and leaves any other flag bits as they are.
	 */
	public final void setDummy() {
		flags |= FLAGS_DUMMY;
	}

	public final boolean isDummy() {
		return ((flags & FLAGS_DUMMY) != 0);
	}
}
