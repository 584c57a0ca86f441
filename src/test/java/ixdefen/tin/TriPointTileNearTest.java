/*
 * Checks that getElevationOnTinNear still gives a height to a point outside every triangle, taking
 * it from the nearest triangle.
 */
package ixdefen.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixdefen.geometry.TriPoint;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * TIN の外の点の標高(CSVからTIN作成の範囲指定など)：最も近い三角形の標高を採る。
 */
public class TriPointTileNearTest {

	@Test
	public void farPointTowardDiagonalGetsNearestElevation() {
		TriPointTile tile = TriPointTile.createTriPointTile(new TriPoint[] {
			new TriPoint(new Point3d(0, 0, 5), new Point3d(10, 0, 5), new Point3d(0, 10, 5))});
		// 探す範囲が TIN 全体を覆っても、斜め方向の距離はその半幅を超える
		Point3d point = new Point3d(70, 70, 0);
		assertTrue(tile.getElevationOnTinNear(point));
		assertEquals(5.0, point.z, 1e-9);
	}
}
