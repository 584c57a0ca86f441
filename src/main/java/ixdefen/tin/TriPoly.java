/*
 * Triangle of a TIN holding three TriApex corners and three TriSide edges, where side01 meets
 * apex0 and apex1, side12 meets apex1 and apex2, and side20 meets apex2 and apex0. A byte of flags
 * records deletion, contour-flat handling and route marks. It interpolates the elevation at a plan
 * point, along an edge first and then on the plane. It also tests whether a point lies inside and
 * reports which sides carry a source object. setDeleted detaches the triangle from each side that
 * is not itself deleted.
 */
package ixdefen.tin;

import java.io.PrintStream;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.util.Chk;
import ixdefen.util.Contourable;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class TriPoly {

	public static final byte	FLAGS_DELETED			= 0x01;
	public static final byte	FLAGS_FLAT_DONE			= 0x02;	// Contour等高線による

	private static final byte	FLAGS_ROUTE_INSIDE		= 0x04;	// bit 3
	private static final byte	FLAGS_ROUTE_OUTSIDE		= 0x08;	// bit 4
	private static final byte	FLAGS_ROUTE_SEND		= 0x10;	// bit 5

	private TriApex				apex0;
	private TriApex				apex1;
	private TriApex				apex2;
	private TriSide				side01;
	private TriSide				side12;
	private TriSide				side20;
	/**
	 * Bit set of the FLAGS_ constants, starting at zero; no method here clears a bit once it is
	 * set.
	 */
	private byte				flags;

	/**
	 * A null argument is only reported through Chk and is still stored; most later methods
	 * dereference all six references.
	 */
	public TriPoly(final TriApex apex0, final TriApex apex1, final TriApex apex2, final TriSide side01, final TriSide side12, final TriSide side20) {
		if (apex0 == null) {
			Chk.wrt("TriPoly::TriPoly null apex0");
		}
		if (apex1 == null) {
			Chk.wrt("TriPoly::TriPoly null apex1");
		}
		if (apex2 == null) {
			Chk.wrt("TriPoly::TriPoly null apex2");
		}
		if (side01 == null) {
			Chk.wrt("TriPoly::TriPoly null side01");
		}
		if (side12 == null) {
			Chk.wrt("TriPoly::TriPoly null side12");
		}
		if (side20 == null) {
			Chk.wrt("TriPoly::TriPoly null side20");
		}
		this.apex0 = apex0;
		this.apex1 = apex1;
		this.apex2 = apex2;
		this.side01 = side01;
		this.side12 = side12;
		this.side20 = side20;
	}

	public final TriApex getApex0() {
		return apex0;
	}

	public final TriApex getApex1() {
		return apex1;
	}

	public final TriApex getApex2() {
		return apex2;
	}

	public final TriSide getSide01() {
		return side01;
	}

	public final TriSide getSide12() {
		return side12;
	}

	public final TriSide getSide20() {
		return side20;
	}

	public final void dump(final PrintStream p, final int spaceNumber) {
		Chk.wrt("TriPoly::dump ...");
	}

	/**
	 * A second call only logs. The flag is set after the live sides have dropped this triangle.
	 */
	public final void setDeleted() {
		if ((flags & FLAGS_DELETED) != 0) {
			Chk.wrt("TriPoly::setDeleted already deleted");
			return;
		}
		if (!side01.isDeleted()) {
			side01.deletePolygon(this);
		}
		if (!side12.isDeleted()) {
			side12.deletePolygon(this);
		}
		if (!side20.isDeleted()) {
			side20.deletePolygon(this);
		}
		flags = (byte) (flags | FLAGS_DELETED);
	}

	public final boolean isDeleted() {
		return ((flags & FLAGS_DELETED) != 0);
	}

	/**
	 * True only when no apex has multiple elevations, all three z are equal, and each apex source
	 * is a Contourable whose isContour is true. Example: z of 100, 100, 100 with contour sources
	 * gives true; 100, 100, 101 gives false.
	 */
	public final boolean isContourFlat() {
		// apex is multi
		if (apex0.hasMultiElevation()) {
			return false;
		}
		if (apex1.hasMultiElevation()) {
			return false;
		}
		if (apex2.hasMultiElevation()) {
			return false;
		}
		// 3点とも等高線上に存在しているか
		if ((apex0.z == apex1.z) && (apex1.z == apex2.z) && (apex2.z == apex0.z)) {
			final Object object0 = apex0.getSource();
			final Object object1 = apex1.getSource();
			final Object object2 = apex2.getSource();
			if (object0 == null) {
				return false;
			}
			if (object1 == null) {
				return false;
			}
			if (object2 == null) {
				return false;
			}
			if (!(object0 instanceof Contourable)) {
				return false;
			}
			if (!(object1 instanceof Contourable)) {
				return false;
			}
			if (!(object2 instanceof Contourable)) {
				return false;
			}
			final Contourable contourable0 = (Contourable) object0;
			final Contourable contourable1 = (Contourable) object1;
			final Contourable contourable2 = (Contourable) object2;
			if (!contourable0.isContour()) {
				return false;
			}
			if (!contourable1.isContour()) {
				return false;
			}
			if (!contourable2.isContour()) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The isInTriangle test only writes a check message for one fixed point; the flag is set
	 * either way.
	 */
	public final void doneFlat() {
		// for debug
		if (isInTriangle(-78285.488, -235501.165)) {
			Chk.wrt("TriPoly::doneFlat find -78285.488, -235501.165");
		}
		flags = (byte) (flags | FLAGS_FLAT_DONE);
	}

	public final boolean isFlatDone() {
		return ((flags & FLAGS_FLAT_DONE) != 0);
	}

	/**
	 * The midpoints of a triangle's sides are half a side length apart, so this compares the two
	 * sides other than the given one. For side01 it returns true when side20 is at least as long
	 * as side12. Example: apexes (0,0), (4,0), (0,2) give 1 against 5, so false. A side not
	 * belonging to this triangle logs an error and returns false.
	 */
	public boolean nextSideIsNear(final TriSide side) {
		final double x0 = (apex0.x + apex1.x) / 2.0;
		final double y0 = (apex0.y + apex1.y) / 2.0;
		final double x1 = (apex1.x + apex2.x) / 2.0;
		final double y1 = (apex1.y + apex2.y) / 2.0;
		final double x2 = (apex2.x + apex0.x) / 2.0;
		final double y2 = (apex2.y + apex0.y) / 2.0;
		double length0, length1;
		if (side == side01) {
			length0 = ((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0));
			length1 = ((x2 - x0) * (x2 - x0)) + ((y2 - y0) * (y2 - y0));
			if (length0 >= length1) {
				return true;
			} else {
				return false;
			}
		} else if (side == side12) {
			length0 = ((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1));
			length1 = ((x0 - x1) * (x0 - x1)) + ((y0 - y1) * (y0 - y1));
			if (length0 >= length1) {
				return true;
			} else {
				return false;
			}
		}
		if (side == side20) {
			length0 = ((x0 - x2) * (x0 - x2)) + ((y0 - y2) * (y0 - y2));
			length1 = ((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2));
			if (length0 >= length1) {
				return true;
			} else {
				return false;
			}
		} else {
			ErrorLog.println("TriPoly::nextSideIsNear not match");
		}
		return false;
	}

	/**
	 * If any apex z is -999 or lower, it returns false and leaves z unchanged. The edges are tried
	 * first, in the order 01, 12, 20, so a point on an edge is interpolated from that edge's two
	 * ends only. Each result is read from the static field right after the call that produced it.
	 */
	public final boolean getElevation(final Point3d pArg) {
		// 注意！呼び出し元でx yをセットしておくこと
		if ((apex0.z <= -999) || (apex1.z <= -999) || (apex2.z <= -999)) {
			return false;
		}
		if (Geom2d.getParameterOnSegment(apex0.x, apex0.y, apex1.x, apex1.y, pArg.x, pArg.y, false, false)) {
			pArg.z = Geom3d.calcElevation(apex0.z, apex1.z, Geom2d.parameterS);
			return true;
		}
		if (Geom2d.getParameterOnSegment(apex1.x, apex1.y, apex2.x, apex2.y, pArg.x, pArg.y, false, false)) {
			pArg.z = Geom3d.calcElevation(apex1.z, apex2.z, Geom2d.parameterS);
			return true;
		}
		if (Geom2d.getParameterOnSegment(apex2.x, apex2.y, apex0.x, apex0.y, pArg.x, pArg.y, false, false)) {
			pArg.z = Geom3d.calcElevation(apex2.z, apex0.z, Geom2d.parameterS);
			return true;
		}

		// 三角形の頂点や境界線に存在しない場合に
		if (!Geom2d.isInTriangle(pArg.x, pArg.y, apex0, apex1, apex2, true)) {
			return false;
		}
		if (!Geom3d.getElevationOnPlane(pArg.x, pArg.y, apex0, apex1, apex2)) {
			return false;
		}
		pArg.z = Geom3d.elevation;
		return true;
	}

	/**
	 * Uses the same -999 rule as getElevation, so such a triangle never contains a point.
	 */
	public final boolean isInTriangle(final double xArg, final double yArg) {
		if ((apex0.z <= -999) || (apex1.z <= -999) || (apex2.z <= -999)) {
			return false;
		}
		if (Geom2d.isInTriangle(xArg, yArg, apex0, apex1, apex2, true)) {
			return true;
		}
		return false;
	}

	/**
	 * Setting inside after outside is only logged; both bits then stay set.
	 */
	public final void setRouteInside() {
		if ((flags & FLAGS_ROUTE_OUTSIDE) != 0) {
			Chk.wrt("TriPoly::setRouteInside already outside");
		}
		flags = (byte) (flags | FLAGS_ROUTE_INSIDE);
	}

	public final boolean isRouteInside() {
		return ((flags & FLAGS_ROUTE_INSIDE) != 0);
	}

	public final void setRouteOutside() {
		if ((flags & FLAGS_ROUTE_INSIDE) != 0) {
			Chk.wrt("TriPoly::setRouteInside already inside");
		}
		flags = (byte) (flags | FLAGS_ROUTE_OUTSIDE);
	}

	public final boolean isRouteOutside() {
		return ((flags & FLAGS_ROUTE_OUTSIDE) != 0);
	}

	/**
	 * True only while neither the inside nor the outside bit is set.
	 */
	public final boolean isRouteYet() {
		if ((flags & FLAGS_ROUTE_INSIDE) != 0) {
			return false;
		}
		if ((flags & FLAGS_ROUTE_OUTSIDE) != 0) {
			return false;
		}
		return true;
	}

	/**
	 * The send bit is independent of the inside and outside marks.
	 */
	public final void setRouteSend() {
		flags = (byte) (flags | FLAGS_ROUTE_SEND);
	}

	public final boolean isRouteSend() {
		return ((flags & FLAGS_ROUTE_SEND) != 0);
	}

	/**
	 * True if any one of the three apexes or three sides is a dummy.
	 */
	public final boolean isDummy() {
		if (apex0.isDummy()) {
			return true;
		}
		if (apex1.isDummy()) {
			return true;
		}
		if (apex2.isDummy()) {
			return true;
		}
		if (side01.isDummy()) {
			return true;
		}
		if (side12.isDummy()) {
			return true;
		}
		if (side20.isDummy()) {
			return true;
		}
		// すべてOKならdummyではない
		return false;
	}

	// $$$ 個数
	public int countSource() {
		int source = 0;
		if (side01.getSource() != null) {
			source++;
		}
		if (side12.getSource() != null) {
			source++;
		}
		if (side20.getSource() != null) {
			source++;
		}
		return source;
	}

	/**
	 * The apex is matched by reference. It returns true when either of the two sides meeting at
	 * that apex has a source; an apex not in this triangle logs an error.
	 */
	public boolean isApexOnSource(final TriApex ap) {
		if (ap == apex0) {
			if ((side01.getSource() != null) || (side20.getSource() != null)) {
				return true;
			}
		} else if (ap == apex1) {
			if ((side01.getSource() != null) || (side12.getSource() != null)) {
				return true;
			}
		} else if (ap == apex2) {
			if ((side12.getSource() != null) || (side20.getSource() != null)) {
				return true;
			}
		} else {
			ErrorLog.println("TriPoly::isApexOnSource not match");
		}
		return false;
	}

	/**
	 * Area from the x and y of the three apexes only; z is ignored.
	 */
	public double getArea2D() {
		return Geom2d.getArea(apex0.x, apex0.y, apex1.x, apex1.y, apex2.x, apex2.y);
	}

}
