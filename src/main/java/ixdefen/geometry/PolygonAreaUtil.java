/*
 * Static wrappers that run PolygonArea for intersection, difference and union of PolygonOutside
 * arrays, returning null when either input is null or empty. The two-array methods build rings
 * with one PolygonArea. If any resulting ring repeats a 2D point, the rings are turned back into
 * PolygonOutside objects by PolygonCheckerUtil and unioned again in a second PolygonArea. When
 * that second pass yields nothing, the first rings are returned. The one-array getAddition instead
 * always converts its union back to PolygonOutside.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class PolygonAreaUtil {
	/**
	 * Returns rings of the union of A intersected with the union of B, or null when either input
	 * is null or empty or nothing overlaps.
	 */
	public static Polyline3d[] getIntersection(
			PolygonOutside polygonOutsideA[], PolygonOutside polygonOutsideB[]) {
		Polyline3d[] polyline3d = computeIntersection(polygonOutsideA,polygonOutsideB);
		if (polyline3d == null) {
			return null;
		}
		boolean hasSamePoint = false;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			// Any ring for which hasSamePoint2D is non-negative sends all rings through the second
			// pass.
			if (polyline3d[ii].hasSamePoint2D() >= 0) {
				hasSamePoint = true;
				break;
			}
		}
		if (hasSamePoint == false) {
			return polyline3d;
		}
		//Area-Polylint3d-Area
		PolygonOutside polygonOutsideC[] = 
				PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		// If the conversion or the second union fails, the first rings are still returned.
		if (polygonOutsideC == null || polygonOutsideC.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getIntersection null polygonOutside");
			return polyline3d;
		}
		PolygonArea polygonArea = new PolygonArea();
		polygonArea.add(polygonOutsideC);
		Polyline3d[] polyline3d1 = polygonArea.getPolyline3d();
		if (polyline3d1 == null || polyline3d1.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getIntersection null polyline3d1");
			return polyline3d;
		}
		return polyline3d1;
	}

	private static Polyline3d[] computeIntersection(
			PolygonOutside polygonOutsideA[], PolygonOutside polygonOutsideB[]) {
		if (polygonOutsideA == null || polygonOutsideA.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getIntersection null polygonOutsideA");
			return null;
		} else if (polygonOutsideB == null || polygonOutsideB.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getIntersection null polygonOutsideB");
			return null;
		} else if (polygonOutsideB.length == 1) {
			PolygonArea polygonArea = new PolygonArea();
			polygonArea.add(polygonOutsideA);
			polygonArea.intersect(polygonOutsideB[0]);
			return polygonArea.getPolyline3d();
		} else if (polygonOutsideA.length == 1) {
			PolygonArea polygonArea = new PolygonArea();
			polygonArea.add(polygonOutsideB);
			polygonArea.intersect(polygonOutsideA[0]);
			return polygonArea.getPolyline3d();
		} else {
			//intersect A with each B separately, then unite the pieces
			ArrayList polyline3dList = new ArrayList(100);
			ArrayList polygonOutsideList = new ArrayList(100);
			// Queuing every B as an intersect would clip by B[0], then B[1], giving only the part
			// common to all B, so each B gets its own PolygonArea instead.
			for (int jj = 0; jj < polygonOutsideB.length; jj++) {
				PolygonArea polygonArea = new PolygonArea();
				polygonArea.add(polygonOutsideA);
				polygonArea.intersect(polygonOutsideB[jj]);
				Polyline3d[] polyline3d = polygonArea.getPolyline3d();
				// A B that does not overlap A contributes nothing.
				if (polyline3d == null) {
					continue;
				}
				for (int ii = 0; ii < polyline3d.length; ii++) {
					polyline3dList.add(polyline3d[ii]);
				}
				PolygonOutside pieces[] = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
				if (pieces != null) {
					for (int ii = 0; ii < pieces.length; ii++) {
						polygonOutsideList.add(pieces[ii]);
					}
				}
			}
			// A single ring is returned as is, without the final union; the count is of rings, not
			// of pieces.
			int polyline3dN = polyline3dList.size();
			if (polyline3dN == 0) {
				return null;
			} else if (polyline3dN == 1) {
				Polyline3d[] result = new Polyline3d[1];
				result[0] = (Polyline3d)polyline3dList.get(0);
				return result;
			}
			PolygonArea polygonArea = new PolygonArea();
			// Each piece is added as a polygon together with its holes.
			for (int jj = 0; jj < polygonOutsideList.size(); jj++) {
				polygonArea.add((PolygonOutside)polygonOutsideList.get(jj));
			}
			return polygonArea.getPolyline3d();
		}
	}

	/**
	 * Returns rings of the union of A minus each B in turn; rings that are not strictly closed are
	 * only logged and still returned.
	 */
	public static Polyline3d[] getSubtraction(
			PolygonOutside polygonOutsideA[], PolygonOutside polygonOutsideB[]) {
		if (polygonOutsideA == null || polygonOutsideA.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getSubtraction null polygonOutsideA");
			return null;
		} else if (polygonOutsideB == null || polygonOutsideB.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getSubtraction null polygonOutsideB");
			return null;
		}
		PolygonArea polygonArea = new PolygonArea();
		polygonArea.add(polygonOutsideA);
		polygonArea.subtract(polygonOutsideB);
		Polyline3d polyline3d[] = polygonArea.getPolyline3d();
		if (polyline3d == null) {
			return null;
		}
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (polyline3d[ii].isClosedStrict() == false) {
				Chk.wrt("PolygonAreaUtil::getSubtraction not closed polyline3d0"
						+ " ii=" + ii);
			}
		}
		boolean hasSamePoint = false;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (polyline3d[ii].hasSamePoint2D() >= 0) {
				hasSamePoint = true;
				break;
			}
		}
		if (hasSamePoint == false) {
			return polyline3d;
		}
		//Area-Polylint3d-Area
		PolygonOutside polygonOutsideC[] = 
				PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if (polygonOutsideC == null || polygonOutsideC.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getSubtraction null polygonOutside");
			return polyline3d;
		}
		PolygonArea polygonArea2 = new PolygonArea();
		polygonArea2.add(polygonOutsideC);
		Polyline3d[] polyline3d1 = polygonArea2.getPolyline3d();
		if (polyline3d1 == null || polyline3d1.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getSubtraction null polyline3d1");
			return polyline3d;
		}
		for (int ii = 0; ii < polyline3d1.length; ii++) {
			if (polyline3d1[ii].isClosedStrict() == false) {
				Chk.wrt("PolygonAreaUtil::getSubtraction not closed polyline3d1"
						+ " ii=" + ii);
			}
		}
		return polyline3d1;
	}

	/**
	 * Unions every polygon of A and B, with the same repeated-point pass and fallback as
	 * getSubtraction.
	 */
	public static Polyline3d[] getAddition(
			PolygonOutside polygonOutsideA[], PolygonOutside polygonOutsideB[]) {
		if (polygonOutsideA == null || polygonOutsideA.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getAddition null polygonOutsideA");
			return null;
		} else if (polygonOutsideB == null || polygonOutsideB.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getAddition null polygonOutsideB");
			return null;
		}
		PolygonArea polygonArea = new PolygonArea();
		polygonArea.add(polygonOutsideA);
		polygonArea.add(polygonOutsideB);
		Polyline3d polyline3d[] = polygonArea.getPolyline3d();
		if (polyline3d == null) {
			return null;
		}
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (polyline3d[ii].isClosedStrict() == false) {
				Chk.wrt("PolygonAreaUtil::getAddition not closed polyline3d0"
						+ " ii=" + ii);
			}
		}
		boolean hasSamePoint = false;
		for (int ii = 0; ii < polyline3d.length; ii++) {
			if (polyline3d[ii].hasSamePoint2D() >= 0) {
				hasSamePoint = true;
				break;
			}
		}
		if (hasSamePoint == false) {
			return polyline3d;
		}
		//Area-Polylint3d-Area
		PolygonOutside polygonOutsideC[] = 
				PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if (polygonOutsideC == null || polygonOutsideC.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getAddition null polygonOutside");
			return polyline3d;
		}
		PolygonArea polygonArea2 = new PolygonArea();
		polygonArea2.add(polygonOutsideC);
		Polyline3d[] polyline3d1 = polygonArea2.getPolyline3d();
		if (polyline3d1 == null || polyline3d1.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getAddition null polyline3d1");
			return polyline3d;
		}
		for (int ii = 0; ii < polyline3d1.length; ii++) {
			if (polyline3d1[ii].isClosedStrict() == false) {
				Chk.wrt("PolygonAreaUtil::getAddition not closed polyline3d1"
						+ " ii=" + ii);
			}
		}
		return polyline3d1;
	}
	
	/**
	 * A single polygon is returned as the same array without processing; otherwise all are unioned
	 * and converted back to PolygonOutside, giving null on any failure rather than a fallback.
	 */
	public static PolygonOutside[] getAddition(PolygonOutside polygonOutsideA[]) {
		if (polygonOutsideA == null || polygonOutsideA.length == 0) {
			ErrorLog.println("PolygonAreaUtil::polygonOutside0 null polygonOutside1");
			return null;
		} else if (polygonOutsideA.length == 1) {
			return polygonOutsideA;
		}
		PolygonArea polygonArea = new PolygonArea();
		for (int ii = 0; ii < polygonOutsideA.length; ii++) {
			polygonArea.add(polygonOutsideA[ii]);
		}
		Polyline3d polyline3d[] = polygonArea.getPolyline3d();
		if (polyline3d == null) {
			return null;
		}
		PolygonOutside polygonOutside1[] = 
				PolygonCheckerUtil.createPolylgonOutside(polyline3d);
		if (polygonOutside1 == null || polygonOutside1.length == 0) {
			ErrorLog.println("PolygonAreaUtil::getAddition null polygonOutside1");
			return null;
		}
		return polygonOutside1;
	}
}
