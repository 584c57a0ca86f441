/*
 * Builds a tile holding one planar triangle and checks getGetMostSlopeVector. The call sets the
 * start point's z to the surface height and fills the vector with the steepest direction. That
 * direction points downhill when the first argument is true and uphill when it is false.
 */
package ixdefen.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.junit.Test;

/**
 * TIN(.txt)から傾斜情報・TINから画像の「下り方向」：最大傾斜方向の向き。
 */
public class TriPointTileSlopeTest {

	@Test
	public void downwardGivesTheDescendingDirection() {
		// z = 0.1x + 0.2y の面。上りは (1,2) の向き
		TriPointTile tile = new TriPointTile(new Rect2d(0, 0, 10, 10), 1, 10);
		tile.addTriPoint(new TriPoint(new Point3d(0, 0, 0), new Point3d(10, 0, 1), new Point3d(0, 10, 2)));
		// Queries are made only after endAdd closes the adding phase.
		tile.endAdd();
		Vector3d down = new Vector3d();
		Point3d start = new Point3d(2, 2, 0);
		assertNotNull(tile.getGetMostSlopeVector(true, start, down));
		// At (2,2) the plane gives 0.1 * 2 + 0.2 * 2 = 0.6.
		assertEquals(0.6, start.z, 1e-9);
		assertTrue(down.x < 0 && down.z < 0);
		// The gradient is (0.1, 0.2), so the horizontal downhill direction is (-1, -2), with a y/x
		// ratio of 2 and both components negative.
		assertEquals(2.0, down.y / down.x, 1e-9);
		Vector3d up = new Vector3d();
		tile.getGetMostSlopeVector(false, new Point3d(2, 2, 0), up);
		// The uphill vector starts from a fresh point, so the downhill call above cannot affect
		// it.
		assertTrue(up.x > 0 && up.y > 0 && up.z > 0);
	}
}
