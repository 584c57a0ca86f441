/*
 * Adds three contour polylines to ContourIntersect and lifts a flat line to 3D from the elevations
 * of its crossings with them.
 */
package ixdefen.contour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 等高線との交点で平面の線を3次元化する
 */
public class ContourIntersectTest {

	/**
	 * Builds a contour parallel to the y axis at a constant x and elevation z, with one vertex per
	 * y value.
	 */
	private static Polyline3d contour(double x, double z, double... y) {
		Polyline3d polyline = new Polyline3d(y.length);
		for (double yy : y) {
			polyline.add(x, yy, z);
		}
		return polyline;
	}

	@Test
	public void crossingAtAVertexGivesOnePoint() {
		ContourIntersect intersect = new ContourIntersect(new Rect2d(-10, -10, 30, 10), 10, 4, false);
		intersect.addPolyline(contour(5, 10, -5, 0, 5), null);	// 等高線の頂点が線の上
		intersect.addPolyline(contour(10, 20, -5, 5), null);	// 線の頂点を通る
		intersect.addPolyline(contour(15, 30, -5, 5), null);
		// The line runs along y = 0 from x 0 to 20, with a vertex at x 10. Crossings at x 5, 10
		// and 15 give z 10, 20 and 30, and both ends take the z of the nearest crossing. That
		// makes 5 points, with no duplicate at x 10, where the line's vertex meets the contour.
		Polyline3d line = intersect.processTo3D(3, new double[] {0, 10, 20}, new double[] {0, 0, 0},
				new double[] {-999, -999, -999}, null, true, null, null);
		assertArrayEquals(new double[] {0, 5, 10, 15, 20}, Arrays.copyOf(line.getX(), line.size()), 1e-9);
		assertArrayEquals(new double[] {10, 10, 20, 30, 30}, Arrays.copyOf(line.getZ(), line.size()), 1e-9);
		assertEquals(5, line.size());
	}
}
