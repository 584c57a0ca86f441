/*
 * Exercises the static Geom2d routines on small shapes whose results can be worked by hand:
 * segment intersection, area, inside tests, sides, tolerances, positions along polylines,
 * splitting, offsetting, loop removal, thinning and transforms. Geom2d returns most results
 * through static fields such as intersectionX, parameterS, distance1 and radius, so each assertion
 * reads them right after the call that set them, before the next call overwrites them. The map
 * tolerance is static too, which is why tearDown restores the default after every test.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Geom2d の交点・面積・内外・点列の規則。
 */
public class Geom2dTest {

	// 単位正方形（反時計回り、閉じる）
	private static final double[] SX = { 0, 1, 1, 0, 0 };
	private static final double[] SY = { 0, 0, 1, 1, 0 };

	@After
	public void tearDown() {
		// Without this reset, a test that widens the tolerance would change the outcome of the
		// tests run after it.
		Geom2d.setMapToleranceDefault();
	}

	@Test
	public void intersection() {
		// The diagonals of the square (0,0)-(2,2) cross at (1,1), halfway along both, so both
		// parameters are 0.5.
		assertTrue(Geom2d.getIntersection(0, 0, 2, 2, 0, 2, 2, 0));
		assertEquals(1.0, Geom2d.intersectionX, 1e-12);
		assertEquals(0.5, Geom2d.parameterS, 1e-12);
		assertEquals(0.5, Geom2d.parameterT, 1e-12);
		// 端点の共有はパラメータがちょうど0と1
		assertTrue(Geom2d.getIntersection(0, 0, 1, 0, 2, 3, 0, 0));
		// (0,0) is the start of the first segment and the end of the second, so s is exactly 0 and
		// t exactly 1, with no rounding.
		assertTrue(Geom2d.parameterS == 0.0 && Geom2d.parameterT == 1.0);
		// 平行、届かない
		assertFalse(Geom2d.getIntersection(0, 0, 1, 0, 0, 1, 1, 1));
		// The vertical segment at x=2 crosses the line of the first segment, but beyond its end at
		// x=1.
		assertFalse(Geom2d.getIntersection(0, 0, 1, 0, 2, -1, 2, 1));
		// 許容値内の離れは許容値ありの時だけ交わる
		assertFalse(Geom2d.getIntersection(0, 0, 1, 0, 1.0005, -1, 1.0005, 1, false));
		// The gap of 0.0005 past the end lies within the default tolerance, so with the flag set
		// the end of the first segment is reported, snapped to s exactly 1.
		assertTrue(Geom2d.getIntersection(0, 0, 1, 0, 1.0005, -1, 1.0005, 1, true));
		assertEquals(1.0, Geom2d.parameterS, 0.0);
		// 線分と点列：始点に近い交点
		double[] x = { 3, 3, 1 };
		double[] y = { -1, 1, 1 };
		// Only the polyline's first side, x=3 from y=-1 to 1, crosses y=0, so the reported point
		// is (3,0).
		assertTrue(Geom2d.getIntersection(0, 0, 4, 0, 3, x, y));
		assertEquals(3.0, Geom2d.intersectionX, 1e-12);
	}

	@Test
	public void areaAndCenter() {
		assertEquals(1.0, Geom2d.getArea(5, SX, SY), 1e-12);
		double[] rx = SX.clone();
		double[] ry = SY.clone();
		Geom2d.reverse(5, rx, ry);
		// getArea keeps the sign, and the reversed ring runs clockwise, so the same unit square
		// gives -1.
		assertEquals(-1.0, Geom2d.getArea(5, rx, ry), 1e-12);
		// The triangle (0,0),(0,1),(1,0) runs clockwise, so its signed area is -0.5.
		assertEquals(-0.5, Geom2d.getArea(0, 0, 0, 1, 1, 0), 1e-12);
		// Only the 4 distinct corners are passed, without the repeated closing point; the centroid
		// lands in intersectionX and intersectionY.
		assertTrue(Geom2d.getBaryCenter(4, SX, SY));
		assertEquals(0.5, Geom2d.intersectionX, 1e-12);
		assertEquals(0.5, Geom2d.intersectionY, 1e-12);
		// All five points are counted, so the closing side is included: four sides of length 1.
		assertEquals(4.0, Geom2d.getLength(5, SX, SY), 1e-12);
	}

	@Test
	public void insideOutside() {
		// 凹の多角形（上辺に切り込み）
		double[] x = { 0, 4, 4, 3, 2, 1, 0, 0 };
		double[] y = { 0, 0, 4, 4, 1, 4, 4, 0 };
		// The notch runs from (3,4) down to (2,1) and back up to (1,4). That puts (2,3) in the
		// cut-out and outside, while (1,1) lies below it and is inside; the angle test and the
		// crossing test must agree.
		assertTrue(Geom2d.isInsideAngle(1, 1, 8, x, y, true, false));
		assertFalse(Geom2d.isInsideAngle(2, 3, 8, x, y, true, false));
		assertTrue(Geom2d.isInsideCross(3.5, 3.5, 8, x, y, false));
		assertFalse(Geom2d.isInsideCross(2, 3, 8, x, y, false));
		// 境界上は指定どおり
		assertTrue(Geom2d.isInsideAngle(0, 2, 8, x, y, true, true));
		assertFalse(Geom2d.isInsideAngle(0, 2, 8, x, y, true, false));
		// (4,1) lies on the right side, and with false the crossing test reports it as outside.
		assertFalse(Geom2d.isInsideCross(4, 1, 8, x, y, false));
		assertTrue(Geom2d.isInTriangle(0.2, 0.2, 0, 0, 1, 0, 0, 1, false));
		// (0.5,0) lies on the triangle's bottom edge, so the result follows the last flag.
		assertFalse(Geom2d.isInTriangle(0.5, 0.0, 0, 0, 1, 0, 0, 1, false));
		assertTrue(Geom2d.isInTriangle(0.5, 0.0, 0, 0, 1, 0, 0, 1, true));
		// 多角形の中の多角形
		double[] ix = { 0.5, 1, 1, 0.5, 0.5 };
		double[] iy = { 0.5, 0.5, 1, 1, 0.5 };
		// The small square lies wholly inside the notched polygon, so the test holds one way but
		// not the other.
		assertTrue(Geom2d.isInsideAngle(5, ix, iy, 8, x, y, true, true));
		assertFalse(Geom2d.isInsideAngle(8, x, y, 5, ix, iy, true, true));
		// 左右
		assertEquals(1, Geom2d.getSideLine(0, 1, 0, 0, 1, 0, true));
		assertEquals(2, Geom2d.getSideLine(0, -1, 0, 0, 1, 0, true));
		// 反時計回りの正方形の内側は左、角の外側は右
		assertEquals(1, Geom2d.getSidePolyline(0.5, 0.6, 5, SX, SY, true));
		assertEquals(2, Geom2d.getSidePolyline(1.5, -0.5, 5, SX, SY, true));
	}

	@Test
	public void toleranceAndOnLine() {
		// (5,0.0005) is off the segment by less than the default tolerance. With the tolerance
		// flag it counts as on the segment at s=0.5; without the flag it does not.
		assertTrue(Geom2d.getParameterOnSegment(0, 0, 10, 0, 5, 0.0005, true, true));
		assertEquals(0.5, Geom2d.parameterS, 1e-12);
		assertFalse(Geom2d.getParameterOnSegment(0, 0, 10, 0, 5, 0.0005, false, true));
		// With the last flag false, the end point (10,0) is not accepted.
		assertFalse(Geom2d.getParameterOnSegment(0, 0, 10, 0, 10, 0, true, false));
		// A tolerance of 0.01 makes points 0.009 apart the same, rounds to two decimals and
		// reports two decimal places; after the reset, the same two points differ again.
		Geom2d.setMapTolerance(0.01, 0.01);
		assertTrue(Geom2d.isSame(1.0, 1.0, 1.009, 1.0));
		assertEquals(1.23, Geom2d.roundMapPlace(1.2349), 1e-12);
		assertEquals(2, Geom2d.getDecimalPlace());
		Geom2d.setMapToleranceDefault();
		assertFalse(Geom2d.isSame(1.0, 1.0, 1.009, 1.0));
		// 点列上の位置は番号+区間内の位置
		assertTrue(Geom2d.getParameterOnPolyline(1, 0.5, 5, SX, SY, true));
		assertEquals(1.5, Geom2d.parameterS, 1e-12);
		// The nearest part of the square to (2,0.5) is the side x=1, at distance 1, so distance2
		// is 1 whether it holds the distance or its square.
		assertTrue(Geom2d.getNearestPoint(2, 0.5, 5, SX, SY));
		assertEquals(1.0, Geom2d.distance2, 1e-12);
		// Walking 2.5 along the perimeter from (0,0) covers two sides and stops halfway along the
		// top side, which runs from (1,1) to (0,1), so the point is (0.5,1).
		assertTrue(Geom2d.getPointDistance(5, SX, SY, 2.5));
		assertEquals(0.5, Geom2d.intersectionX, 1e-12);
		assertEquals(1.0, Geom2d.intersectionY, 1e-12);
		// Side 1 at fraction 0.25 lies the whole first side (1) plus a quarter from the start, so
		// the distance is 1.25.
		assertTrue(Geom2d.getDistanceOn(5, SX, SY, 1, 0.25, false));
		assertEquals(1.25, Geom2d.distance1, 1e-12);
	}

	@Test
	public void polylineOperations() {
		// 多角形を2点で分けた部分の面積の和は全体
		double[] px = new double[8];
		double[] py = new double[8];
		// Cutting along x=0.5 gives a part of four points from (0,0.5)-side to (0.5,1); taking the
		// ends the other way round gives the rest, so the two areas sum to the whole square.
		int n = Geom2d.getPartPolygon(0.5, 0, 0.5, 1, 5, SX, SY, px, py, true);
		assertEquals(4, n);
		double a0 = Geom2d.getArea(n, px, py);
		n = Geom2d.getPartPolygon(0.5, 1, 0.5, 0, 5, SX, SY, px, py, true);
		assertEquals(1.0, a0 + Geom2d.getArea(n, px, py), 1e-12);
		// 内側（左）へ0.1の平行線は面積0.64
		double[] ox = new double[10];
		double[] oy = new double[10];
		// An offset of 0.1 to the inside leaves a 0.8 square with area 0.64, still five points
		// with the closing one.
		n = Geom2d.getParallelPolyline(5, SX, SY, true, 0.1, true, ox, oy);
		assertEquals(5, n);
		assertEquals(0.64, Geom2d.getArea(n, ox, oy), 1e-12);
		// 交差するループを取り除く
		double[] lx = { 0, 2, 2, 1, 1, 3 };
		double[] ly = { 0, 0, 1, 1, -1, -1 };
		// The side from (1,1) to (1,-1) crosses the first side at (1,0); cutting out the loop
		// leaves (0,0),(1,0),(1,-1),(3,-1).
		assertTrue(Geom2d.hasSelfIntersection(6, lx, ly));
		n = Geom2d.removeSelfLoop(6, lx, ly);
		assertEquals(4, n);
		assertFalse(Geom2d.hasSelfIntersection(n, lx, ly));
		// 間引き：一直線上の中間点だけが消える
		double[] ax = { 0, 1, 2, 3 };
		double[] ay = { 0, 0.001, 0, 1 };
		boolean[] removable = { false, true, true, false };
		boolean[] removed = new boolean[4];
		// Point 1 is 0.001 off the line from point 0 to point 2, within 0.01, so it goes. Dropping
		// point 2 would lose the turn up to (3,1), so it stays. The return value, 1, matches the
		// one point removed.
		assertEquals(1, Geom2d.approximate(4, ax, ay, removable, removed, 0.01));
		assertTrue(removed[1] && !removed[2]);
	}

	@Test
	public void transform() {
		// The three pairs map (0,0)→(10,10), (1,0)→(10,12) and (0,1)→(8,10), which is a quarter
		// turn with scale 2, so (1,1) goes to (8,12).
		double[][] m = Geom2d.getMatrix(0, 0, 1, 0, 0, 1, 10, 10, 10, 12, 8, 10);
		double[] xy = new double[2];
		Geom2d.transform(m, 1, 1, xy);
		assertEquals(8.0, xy[0], 1e-12);
		assertEquals(12.0, xy[1], 1e-12);
		// Helmert from origin (1,1) to (5,5), scale 2, quarter turn: (2,1) is 1 east of the
		// origin, becomes 2 north, giving (5,7).
		Geom2d.transform(Geom2d.getMatrixHelmert(1, 1, 5, 5, 2.0, Math.PI / 2), 2, 1, xy);
		assertEquals(5.0, xy[0], 1e-12);
		assertEquals(7.0, xy[1], 1e-12);
		// (1,0), (0,1) and (-1,0) all lie on the unit circle.
		assertTrue(Geom2d.getCircleFrom3Point(1, 0, 0, 1, -1, 0));
		assertEquals(1.0, Geom2d.radius, 1e-12);
	}

	@Test
	public void closedRingOffsetClosesWithoutSnap() {
		// NIF2から内側ポリゴンNIF2作成はsnapなしで閉じた平行線を求める
		double[] ox = new double[10];
		double[] oy = new double[10];
		// With snap false, the ring still closes exactly: the last point equals the first with
		// zero tolerance.
		int n = Geom2d.getParallelPolyline(5, SX, SY, true, 0.1, false, ox, oy);
		assertEquals(5, n);
		assertEquals(ox[0], ox[4], 0.0);
		assertEquals(oy[0], oy[4], 0.0);
		assertEquals(0.64, Geom2d.getArea(n, ox, oy), 1e-12);
	}
}
