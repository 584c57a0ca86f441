/*
 * Checks Geom1d number rules, Geom3d plane and triangle routines, the Tiles2d point and segment
 * index, convex hulls, AffineMulti fitting, Point2iUtil offsets and CutBankUtil's erosion
 * cross-section, each on inputs with results that can be worked by hand. As with Geom2d, Geom3d
 * reports through static fields such as elevation and parameterS, which are read right after each
 * call.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.util.TraverseFilter;

/**
 * Geom1d、Geom3d と、点の索引・凸包・アフィン変換・侵食断面の規則。
 */
public class GeometryCalcTest {

	@Test
	public void geom1d() {
		assertTrue(Geom1d.isMultiple(10.5, 0.5));
		assertFalse(Geom1d.isMultiple(10.4, 0.5));
		assertEquals(12.35, Geom1d.roundDecimal(12.3456, 0.01), 1e-12);
		// Dividing by the step and rounding to the nearest integer gives -0.998 → -1 and 1.998 →
		// 2, which these two cases require.
		assertEquals(-1, Geom1d.getIntFromCoorddinate(-0.499, 0.5));
		assertEquals(2, Geom1d.getIntFromCoorddinate(0.999, 0.5));
		// 標本（n-1）と母集団（n）
		double[] v = { 1, 2, 3, 4 };
		// Deviations from the mean 2.5 square to a sum of 5; divided by 3 this gives ...1, and
		// divided by 4 it gives ...0.
		assertEquals(Math.sqrt(5.0 / 3.0), Geom1d.getStandardDeviation1(v), 1e-12);
		assertEquals(Math.sqrt(1.25), Geom1d.getStandardDeviation0(v), 1e-12);
		// 360度をまたぐ色相の範囲
		assertTrue(Geom1d.isInOnDegree(350, 330, 30));
		assertFalse(Geom1d.isInOnDegree(180, 330, 30));
		assertEquals(0.0, Geom1d.degreeFromSurveyToMath(90), 1e-12);
		assertEquals(180.0, Geom1d.degreeFromSurveyToMath(270), 1e-12);
		// 0..7 and 5..9 share 5..7; disjoint ranges give null.
		assertArrayEquals(new int[] { 5, 7 }, Geom1d.getOverlap(0, 7, 5, 9));
		assertNull(Geom1d.getOverlap(0, 4, 5, 9));
	}

	@Test
	public void geom3d() {
		// The plane through (0,0,0),(1,0,1),(0,1,2) is z = x + 2y, so (0.25,0.25) gives 0.75.
		assertTrue(Geom3d.getElevationOnPlane(0.25, 0.25, 0, 0, 0, 1, 0, 1, 0, 1, 2));
		assertEquals(0.75, Geom3d.elevation, 1e-12);
		// 鉛直の線分と三角形、端点の扱い
		assertTrue(Geom3d.getSegmentTriangleIntersection(0.2, 0.2, 5, 0.2, 0.2, -5, 0, 0, 0, 1, 0, 0, 0, 1, 0, true, true));
		assertEquals(0.5, Geom3d.parameterS, 1e-12);
		assertFalse(Geom3d.getSegmentTriangleIntersection(0.2, 0.2, 5, 0.2, 0.2, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, true, false));
		// 平行四辺形の双一次補間
		assertTrue(Geom3d.getAltitudeBilinear1(1.5, 0.5, 0, 0, 0, 2, 0, 2, 3, 1, 4, 1, 1, 2));
		assertEquals(2.0, Geom3d.elevation, 1e-12);
		assertFalse(Geom3d.getAltitudeBilinear1(5, 5, 0, 0, 0, 2, 0, 2, 3, 1, 4, 1, 1, 2));
		// 斜めの三角形と水平面の交線
		Point3d p0 = new Point3d();
		Point3d p1 = new Point3d();
		// The first triangle has z = x and the second lies at z = 1, so they meet along x = 1 from
		// y = 0 to y = 1.
		assertTrue(Geom3d.getTriangleTriangleIntersection(0, 0, 0, 2, 0, 2, 0, 2, 0,
				0, 0, 1, 2, 0, 1, 0, 2, 1, false, p0, p1));
		assertEquals(1.0, p0.z, 1e-12);
		assertEquals(1.0, Math.abs(p1.y - p0.y), 1e-12);
		// 未定義の標高の補間（両端は残る）
		double[] x = { 0, 1, 2, 3, 4 };
		double[] z = { -999, 10, -999, 14, -999 };
		// -999 marks an undefined height. The gap at x=2 gets 12, between 10 and 14, but the ends
		// have a neighbour on one side only and stay undefined.
		Geom3d.interpolateElevation(5, x, new double[5], z, new double[5]);
		assertArrayEquals(new double[] { -999, 10, 12, 14, -999 }, z, 1e-12);
		assertEquals(Math.PI, Geom3d.getPlanePlaneAngle(0, 0, 1, 0, 0, 2), 1e-12);
	}

	@Test
	public void tiles() {
		Rect2d rect = new Rect2d(0, 0, 100, 100);
		Tiles2d tiles = new Tiles2d(rect, 400, 4);
		tiles.addPoint(9.9995, 50, "near");
		tiles.addSegment(0, 0, 100, 100, "diagonal");
		ArrayList list = new ArrayList();
		TraverseFilter all = new TraverseFilter() {
			@Override
			public int acceptObject(Object object) {
				return 1;
			}
		};
		// タイルの境界をまたぐ許容値内の点
		tiles.traverse(10.0, 50.0, all, true, list);
		assertTrue(list.contains("near"));
		list.clear();
		// The box (70,70)-(71,71) lies on the diagonal y = x, so only that segment comes back; the
		// box (70,0)-(99,20) is clear of both objects.
		tiles.traverse(new Rect2d(70, 70, 71, 71), all, true, list);
		assertEquals(1, list.size());
		list.clear();
		tiles.traverse(new Rect2d(70, 0, 99, 20), all, true, list);
		assertTrue(list.isEmpty());
	}

	@Test
	public void hullAffineNear() {
		double[] x = { 0, 2, 1, 1, 2, 0 };
		double[] y = { 0, 0, 1, 0.5, 2, 2 };
		double[] hx = new double[7];
		double[] hy = new double[7];
		// The points (1,1) and (1,0.5) lie inside and drop out, leaving the 2 by 2 square closed
		// by a repeated first point: five points, area 4.
		int n = ConvexPolygon.getConvexPolygon(6, x, y, null, hx, hy, null);
		assertEquals(5, n);
		assertEquals(4.0, Geom2d.getArea(n, hx, hy), 1e-12);
		double[] ux = new double[5];
		double[] uy = new double[5];
		assertEquals(2, ConvexPolygon.getPartPolyline(n, hx, hy, null, true, ux, uy, null));
		assertEquals(2.0, uy[0], 0.0);
		assertEquals(2.0, ux[1], 0.0);
		// 4組の対応点からアフィン変換を復元
		AffineMulti affine = AffineMulti.createAffineMulti(new double[] { 0, 1, 0, 1 }, new double[] { 0, 0, 1, 1 },
				new double[] { 5, 7, 5, 7 }, new double[] { 1, 1, 4, 4 });
		double[] xy = new double[2];
		assertTrue(affine.transform(0.5, 0.5, xy));
		assertEquals(6.0, xy[0], 1e-12);
		assertEquals(2.5, xy[1], 1e-12);
		assertNull(AffineMulti.createAffineMulti(new double[] { 0, 1, 2 }, new double[] { 0, 1, 2 },
				new double[] { 0, 1, 2 }, new double[] { 0, 1, 2 }));
		Point2i[] near = Point2iUtil.fromNearToFar(1);
		assertEquals(5, near.length);
		assertEquals(0, near[0].x + near[0].y);
	}

	@Test
	public void cutBank() {
		// 古い断面は標高10で平ら、新しい断面は中心で2m掘れたV字（幅4m）
		ArrayList left0 = profile(new double[] { 0, -5 }, new double[] { 10, 10 });
		ArrayList right0 = profile(new double[] { 0, 5 }, new double[] { 10, 10 });
		ArrayList left1 = profile(new double[] { 0, -2, -5 }, new double[] { 8, 10, 10 });
		ArrayList right1 = profile(new double[] { 0, 2, 5 }, new double[] { 8, 10, 10 });
		HashMap result = CutBankUtil.calculateCutBank0(0, 0, left0, right0, left1, right1);
		assertEquals(4.0, ((Double) result.get(CutBankUtil.CUT_BANK_WIDTH_CENTER)).doubleValue(), 1e-9);
		assertEquals(4.0, ((Double) result.get(CutBankUtil.CUT_BANK_AREA_CENTER)).doubleValue(), 1e-9);
		assertEquals(-2.0, ((Point3d) result.get(CutBankUtil.CUT_BANK_POINT3D_BOUNDARY_MIN)).x, 1e-9);
		// 中心で掘れていなければ無し
		assertNull(CutBankUtil.calculateCutBank0(0, 0, left1, right1, left0, right0));
	}

	// X軸上の断面（Yは0）
	private static ArrayList profile(double[] x, double[] z) {
		// Each side's profile is a list holding a single polyline, which is the form
		// calculateCutBank0 receives for all four sides.
		ArrayList list = new ArrayList();
		list.add(new Polyline3d(x.length, x, new double[x.length], z));
		return list;
	}
}
