/*
 * Exercises Polyline3d on small squares and short lines: plan and 3D length, signed area, inside
 * tests, ordered intersections with interpolated heights, point insertion, removal of loops and
 * doubled-back segments, splitting a figure-eight ring, height interpolation with -999 as
 * undefined, cutting at an elevation, cross-section stations, and overlap with a ring in the same
 * direction. The sort type is set through a static method and is not reset here.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.junit.Test;

/**
 * Polyline3dの長さ・面積の向き・内外判定・交点・点の挿入・ループ除去・標高補間を確かめる。
 */
public class Polyline3dTest {

	private static final double EPS = 1.0e-9;

	// 反時計回りの10m四方(閉じている)
	private static Polyline3d square() {
		// Each corner has a different height, so 3D length differs from plan length.
		return new Polyline3d(5, new double[] { 0, 10, 10, 0, 0 }, new double[] { 0, 0, 10, 10, 0 },
				new double[] { 1, 2, 3, 4, 1 });
	}

	@Test
	public void lengthAndOrientedArea() {
		Polyline3d polygon = square();
		assertEquals(40.0, polygon.getLength2D(), EPS);
		assertEquals(100.0, polygon.getArea2D(), EPS);
		assertTrue(polygon.isClosed());
		polygon.reverse();
		// 時計回りは負
		assertEquals(-100.0, polygon.getArea2D(), EPS);
		// 3 in plan and 4 up make a 3-4-5 triangle, so the 3D length is 5.
		Polyline3d slope = new Polyline3d(2, new double[] { 0, 3 }, new double[] { 0, 0 }, new double[] { 0, 4 });
		assertEquals(5.0, slope.getLength3D(), EPS);
		// 並べ替えの種類1は長い順
		Polyline3d[] lines = { slope, square() };
		Polyline3d.setSortType(1);
		// With sort type 1 the 40 m square comes before the 5 m slope.
		Arrays.sort(lines);
		assertEquals(40.0, lines[0].getLength2D(), EPS);
	}

	@Test
	public void insideTestAndBoundary() {
		Polyline3d polygon = square();
		assertTrue(polygon.isInsideAngle(5, 5, true, false));
		// (15,5) is outside even when boundary points are accepted.
		assertFalse(polygon.isInsideAngle(15, 5, true, true));
		// 境界上は指定に従う
		assertTrue(polygon.isInsideAngle(10, 5, true, true));
		// (10,5) lies on the east side: the boundary flag true accepts it, but the strict test
		// rejects it.
		assertFalse(polygon.isInsideAngleStrictly(10, 5));
	}

	@Test
	public void intersectionsAreOrderedAndInterpolated() {
		Polyline3d line = new Polyline3d(3, new double[] { 0, 10, 10 }, new double[] { 0, 0, 10 },
				new double[] { 0, 10, 20 });
		// (12,5)から西へ：x=10の辺と先に交わる
		Point4d near = line.getIntersectionNear(12, 5, -5, 5);
		assertEquals(10.0, near.x, EPS);
		assertEquals(15.0, near.z, EPS);
		assertEquals(2.0, near.w, EPS);
		Point4d[] all = line.getIntersectionAll(2, -5, 14, 7);
		assertEquals(2, all.length);
		assertTrue(all[0].w < all[1].w);
		// The segment (20,20)-(30,30) misses the line, giving null.
		assertNull(line.getIntersection(20, 20, 30, 30));
	}

	@Test
	public void insertOnLineInterpolatesElevation() {
		Polyline3d line = new Polyline3d(2, new double[] { 0, 10 }, new double[] { 0, 0 }, new double[] { 0, 10 });
		// (4,0) is 4 m along a 10 m side whose heights run from 0 to 10, so the new point gets 4.
		assertTrue(line.insertOn2D(4, 0, true, true));
		assertEquals(3, line.size());
		assertEquals(4.0, line.getZ(1), EPS);
		// 頂点上と線外には挿入しない
		assertFalse(line.insertOn2D(10, 0, true, true));
		assertFalse(line.insertOn2D(5, 1, true, true));
		assertEquals(3, line.size());
		// 標高付き：5番目の引数で挿入し、標高が未定義の線には与えた標高を使う
		line.setZ(-999.0);
		// With the fifth argument false, the call returns true but inserts nothing. With it true,
		// the point at (7,0) is added and takes the given 6.5, since the line's heights are -999.
		assertTrue(line.insertOn2D(7, 0, 6.5, true, false, false));
		assertEquals(3, line.size());
		assertTrue(line.insertOn2D(7, 0, 6.5, true, true, false));
		assertEquals(6.5, line.getZ(2), EPS);
		// 標高が未定義の頂点の位置なら、挿入せずに標高を付ける
		assertTrue(line.insertOn2D(4, 0, 6.0, true, true, false));
		// The size of 4 counts the point added at (7,0) just before.
		assertEquals(4, line.size());
		assertEquals(6.0, line.getZ(1), EPS);
	}

	@Test
	public void loopsAreRemovedAndTouchingPolygonIsSeparated() {
		Polyline3d crossing = new Polyline3d(6, new double[] { 0, 10, 10, 5, 5, 20 },
				new double[] { 0, 0, 5, 5, -5, -5 }, 0.0);
		// The side x=5 crosses the first side at (5,0). The loop through (10,0), (10,5) and (5,5)
		// is cut out, and the crossing becomes point 1.
		crossing.removeSelfLoop(0, true);
		assertEquals(4, crossing.size());
		assertEquals(5.0, crossing.getX(1), EPS);
		assertEquals(0.0, crossing.getY(1), EPS);

		// 頂点(2,1)で接する2つの四角形
		Polyline3d eight = new Polyline3d(9, new double[] { 0, 2, 2, 4, 4, 2, 2, 0, 0 },
				new double[] { 0, 0, 1, 1, 2, 2, 1, 1, 0 });
		// The ring passes (2,1) twice, so it splits into two 2 by 1 rings of area 2; a simple
		// square gives null.
		Polyline3d[] parts = eight.createSeparatePolygon();
		assertEquals(2, parts.length);
		assertEquals(2.0, parts[0].getArea2D(), EPS);
		assertEquals(2.0, parts[1].getArea2D(), EPS);
		assertNull(square().createSeparatePolygon());
	}

	@Test
	public void undefinedElevationIsInterpolated() {
		// The line is built from x and y only, so its heights are undefined.
		Polyline3d plane = new Polyline3d(2, new double[] { 0, 1 }, new double[] { 0, 0 });
		assertTrue(plane.isUndefElevation());

		Polyline3d line = new Polyline3d(5, new double[] { 0, 1, 2, 5, 6 }, new double[] { 0, 0, 0, 0, 0 },
				new double[] { -999, 10, -999, 40, -999 });
		// 間は平面の長さで比例配分、端は未定義のまま
		assertEquals(2, line.interpolateElevation());
		assertEquals(17.5, line.getZ(2), EPS);
		assertEquals(-999.0, line.getZ(0), EPS);
		// 端は隣の勾配(7.5/m)で延ばす
		line.setTermSameSlope();
		assertEquals(2.5, line.getZ(0), EPS);
		assertEquals(47.5, line.getZ(4), EPS);

		// 標高1.5に達するところまで
		Polyline3d profile = new Polyline3d(4, new double[] { 0, 1, 2, 3 }, new double[] { 0, 0, 0, 0 },
				new double[] { 0, 1, 2, 3 });
		// The profile rises 1 per metre, so the part keeps points 0 and 1 and ends at the new
		// point (1.5,0,1.5); a height of 5 is never reached and gives null.
		Polyline3d part = profile.createPolyline3dAtElevation(1.5);
		assertEquals(3, part.size());
		assertEquals(new Point3d(1.5, 0, 1.5), part.getLastPoint());
		assertNull(profile.createPolyline3dAtElevation(5.0));
	}

	@Test
	public void crossSectionStation() {
		Polyline3d polyline3d = new Polyline3d(2, new double[] { 3, -2 }, new double[] { 4, 8 }, new double[] { 7, 9 });
		// 軸(0,0)→(0,10)に投影した距離がx、標高がyになる
		Polyline3d section = Polyline3CsUtil.createPolyline3Cs(0, 0, 0, 10, 0.0, polyline3d).createPolyline3dZ(0.0);
		assertEquals(new Point3d(4, 7, 0), section.getFirstPoint());
		assertEquals(new Point3d(8, 9, 0), section.getLastPoint());
	}

	@Test
	public void overlapRunningBackIsRemoved() {
		// 行って戻る線A,B,C,B,Aは戻る部分を除いてA,B,C(DXF ポリラインをリストアップ > 重複を削除)
		Polyline3d line = new Polyline3d(5, new double[] { 0, 10, 10, 10, 0 }, new double[] { 0, 0, 10, 0, 0 },
				new double[] { 0, 0, 0, 0, 0 });
		// In A,B,C,B,A the returning B and A are removed: two points.
		assertEquals(2, line.removeOverlapSegment());
		assertEquals(3, line.size());
		assertEquals(new Point3d(10, 10, 0), line.getLastPoint());
		// 始点側を戻る道がなぞる線B,A,B,CはA,B,C
		line = new Polyline3d(4, new double[] { 10, 0, 10, 10 }, new double[] { 0, 0, 0, 10 }, new double[] { 0, 0, 0, 0 });
		// In B,A,B,C the leading B doubles back over A, so one point goes and A becomes the start.
		assertEquals(1, line.removeOverlapSegment());
		assertEquals(new Point3d(0, 0, 0), line.getFirstPoint());
		// 途中の折り返しA,B,C,B,Dはそのまま
		line = new Polyline3d(5, new double[] { 0, 10, 10, 10, 20 }, new double[] { 0, 0, 10, 0, 0 },
				new double[] { 0, 0, 0, 0, 0 });
		// Here the turn at C is followed by a new point D rather than a retrace to the start, so
		// nothing is removed.
		assertEquals(0, line.removeOverlapSegment());
	}

	@Test
	public void lineOnPolygonInTheSameDirection() {
		// 上端線・補助線が下端線(反時計回りの四角形)の上にあるか(上端下端補助線の同一ID化、下端線と上端線)
		Polyline3d polygon = square();
		double[] x = { 10, 10 };
		double[] y = { 2, 8 };
		// x=10 from y 2 to 8 lies on the east side, which the counterclockwise square runs
		// northwards. The fourth argument true demands the same direction, so the reversed segment
		// passes only with false. A segment from x 10 to 11 leaves the ring and fails either way.
		assertTrue(polygon.isOnPolyline(2, x, y, true, true));
		assertTrue(polygon.isOnPolyline(2, x, new double[] { 8, 2 }, false, true));
		assertFalse(polygon.isOnPolyline(2, x, new double[] { 8, 2 }, true, true));
		assertFalse(polygon.isOnPolyline(2, new double[] { 10, 11 }, y, false, true));
	}
}
