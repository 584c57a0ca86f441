/*
 * Checks that WallFrame.create builds a frame from three points and reports the wall's slope and
 * facing angles. It also checks that toWall maps a point to distance along the wall horizontally,
 * distance up the wall, and distance off the wall, and that three points on one line give null.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import org.jogamp.vecmath.Point3d;

/**
 * 3点が作る壁面の座標（壁に沿う水平・壁に沿う上・壁からの離れ）への変換を確かめる。
 */
public class LASTransform1ActionTest {

	@Test
	public void pointsGoToWallCoordinates() {
		// X=100 の東向きの鉛直な壁
		LASTransform1Action.WallFrame wall = LASTransform1Action.WallFrame.create(
				new Point3d(100, 0, 0), new Point3d(100, 10, 0), new Point3d(100, 0, 5));
		// A vertical wall has a slope of 90 degrees.
		assertEquals(90.0, Math.toDegrees(wall.radianSlope), 1e-9);
		// This wall, facing east, has a facing angle of 0.
		assertEquals(0.0, Math.toDegrees(wall.radianFacing), 1e-9);

		// 中心 (100, 10/3, 5/3) から北へ5-10/3、上へ2-5/3、壁の東へ1
		Point3d p = wall.toWall(101, 5, 2);
		// The centre is the mean of the three points, (100, 10/3, 5/3), so the point 5 north lies
		// 5 - 3.333 = 1.667 along the wall.
		assertEquals(5 - 10 / 3.0, p.x, 1e-9);
		assertEquals(2 - 5 / 3.0, p.y, 1e-9);
		// x=101 is 1 m east of the wall plane at x=100.
		assertEquals(1.0, p.z, 1e-9);
		// 壁面上の点は壁からの離れが0
		assertEquals(0.0, wall.toWall(100, 7, 9).z, 1e-9);
		// 一直線の3点は平面にならない
		assertNull(LASTransform1Action.WallFrame.create(new Point3d(0, 0, 0), new Point3d(1, 1, 1), new Point3d(2, 2, 2)));
	}
}
