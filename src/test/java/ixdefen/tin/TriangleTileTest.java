/*
 * Checks that TriangleTile, when draping a 2D polyline on its triangles, does not join a lone
 * point that only touches the TIN to the next covered stretch. Two 10 by 10 squares at height 5
 * sit with a 10 m gap between them. A line is run along y=5 from the left square's edge across the
 * gap into the right square, and the tile must send out one 3D piece that starts at the right
 * square.
 */
package ixdefen.tin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 2次元の折線をTINの高さの3次元折線にする
 */
public class TriangleTileTest {

	/** TINに1点だけ接してから外に出た折線は、その1点を次のTINの区間に繋げない */
	@Test
	public void singlePointBeforeGapIsNotJoined() {
		// The rectangle spans 0..40 by 0..10, covering both squares and the empty space after
		// them.
		TriangleTile tile = new TriangleTile(new Rect2d(0, 0, 40, 10), 4, 1);
		// x 0..10 と x 20..30 に標高5の四角
		for (double x0 : new double[] { 0, 20 }) {
			Point3d p0 = new Point3d(x0, 0, 5), p1 = new Point3d(x0 + 10, 0, 5);
			Point3d p2 = new Point3d(x0 + 10, 10, 5), p3 = new Point3d(x0, 10, 5);
			// Each square is split along its p0 to p2 diagonal into two triangles.
			tile.addTriangle(p0, p1, p2);
			tile.addTriangle(p0, p2, p3);
		}
		List<Polyline3d> out = new ArrayList<>();
		// Each 3D piece the tile produces is collected in out.
		tile.set3DPolylineDestination((p, data) -> out.add(p));
		// (10,5) は左の四角の縁、(15,5) は隙間
		tile.addPolyline(new Polyline3d(4, new double[] { 10, 15, 25, 28 }, new double[] { 5, 5, 5, 5 },
				new double[] { 0, 0, 0, 0 }), null);
		// The path is 10 (edge), then 15 (gap), then 25 and 28 (right square). Only one piece
		// results, and it begins at x=20, the right square's left edge, not at the lone point at
		// 10.
		assertEquals(1, out.size());
		assertEquals(20.0, out.get(0).xpoints[0], 1e-9);
	}
}
