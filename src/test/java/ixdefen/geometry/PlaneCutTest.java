/*
 * Cuts single TIN triangles to an elevation band, and a profile polyline with a horizontal plane.
 * The checks are that the pieces stay within the band and reach its limits, that they add up to
 * the expected area, and that the crossing lands at the expected point.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 水平面 z = level を (0, 0, 1, level) で渡す呼び出し元(標高別レイヤ分け、LODから深さと幅)の切り口。
 */
public class PlaneCutTest {

	@Test
	public void tinPartBetweenAltitudeIsCutAtTheLevel() {
		// The third vertex makes z equal y everywhere on the triangle, so every piece point must
		// have z = y, and the top cut must reach y = 50.
		TriPoint triPoint = new TriPoint(new Point3d(0, 0, 0), new Point3d(100, 0, 0), new Point3d(0, 100, 100));
		TriPoint[] part = TriPointUtil.getPartBetweenAltitude(triPoint, 0.0, 50.0);
		double maxY = 0.0;
		for (TriPoint t : part) {
			for (Point3d p : new Point3d[] { t.apex0, t.apex1, t.apex2 }) {
				assertTrue(p.z >= 0.0 && p.z <= 50.0);
				assertEquals(p.y, p.z, 1e-9);
				maxY = Math.max(maxY, p.y);
			}
		}
		assertEquals(50.0, maxY, 1e-9);
	}

	@Test
	public void tinPartBetweenAltitudeKeepsAnEdgeThroughTheWholeBand() {
		// z = x、辺(0,0)-(100,0)が帯 10..50 を突き抜け、(30,100)は帯の中。10 <= x <= 50 の部分の面積は 3047.62
		TriPoint triPoint = new TriPoint(new Point3d(0, 0, 0), new Point3d(100, 0, 100), new Point3d(30, 100, 30));
		TriPoint[] part = TriPointUtil.getPartBetweenAltitude(triPoint, 10.0, 50.0);
		double area = 0.0;
		for (TriPoint t : part) {
			area += Math.abs(t.getArea2D());
		}
		// Integrating height over x: from 10 to 30 the top edge is y = 10x/3, giving 4000/3; from
		// 30 to 50 it is y = 10(100 − x)/7, giving 12000/7.
		assertEquals(4000.0 / 3.0 + 12000.0 / 7.0, area, 1e-6);
	}

	@Test
	public void crossSectionMeetsTheLevelOfTheValley() {
		// 谷の横断 左岸(0,10) 谷底(10,0) 右岸(20,10) を標高4の水平面で切る
		double[] x = { 10, 0 };
		double[] y = { 0, 0 };
		double[] z = { 0, 10 };
		// From (10,0,0) to (0,0,10) the height rises 1 per metre as x falls, so z = 4 is reached
		// at x = 6; the plane is passed as (0,0,1,4).
		assertTrue(Geom3d.getPolylinePlaneIntersection(2, x, y, z, 0.0, 0.0, 1.0, 4.0));
		assertEquals(6.0, Geom3d.intersectionX, 1e-9);
		assertEquals(4.0, Geom3d.intersectionZ, 1e-9);
	}
}
