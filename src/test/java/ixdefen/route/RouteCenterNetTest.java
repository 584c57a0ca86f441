/*
 * Builds a road centre network with three links from a crossing at (0,0). Each link ends at a
 * short polyline that gives a known elevation. After interpolateElevation, the crossing's z must
 * come from the two nearest ends, weighted by distance.
 */
package ixdefen.route;

import static org.junit.Assert.assertEquals;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 道路中心線の標高：交差点は近い二つの標高から道のりで補間する。
 */
public class RouteCenterNetTest {

	@Test
	public void crossingTakesTheTwoNearestElevations() {
		// 参照TINは交差点にかからない
		TriPointTile refer = TriPointTile.createTriPointTile(new TriPoint[] {
			new TriPoint(new Point3d(90, 90, 0), new Point3d(99, 90, 0), new Point3d(90, 99, 0))});
		// The reference triangle sits near (90,90), so it covers no node and gives no elevation at
		// the crossing.
		RouteCenterNet net = new RouteCenterNet(new Rect2d(-100, -100, 100, 100), 10, 10, null, refer);
		// 交差点(0,0)から 道のり10で標高100、40で0、30で50
		double[][] end = {{10, 0, 100}, {0, 40, 0}, {-30, 0, 50}};
		for (double[] e : end) {
			net.addLink(0, 0, null, e[0], e[1], null, null);
			// A two-point polyline centred on each link end carries that end's elevation.
			net.addPolyline(new Polyline3d(2, new double[] {e[0] - 1, e[0] + 1},
				new double[] {e[1] - 1, e[1] + 1}, new double[] {e[2], e[2]}), null);
		}
		net.interpolateElevation(false, null);
		// 近い二つ(10で100、30で50)の道のりの逆比: (10*50 + 30*100) / 40
		assertEquals(87.5, net.searchNode(0, 0).z, 1e-9);
	}
}
