package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.jogamp.vecmath.Point3d;

/**
 * 格子の標高の補間 (TIFF(標高)を図郭別に統合 が出力の格子点ごとに使う): 格子の外の点には値を作らない。
 */
public class RectGridXYTest {

	@Test
	public void noAltitudeOutsideTheGridOnAnySide() {
		Point3d[] points = new Point3d[25];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				points[i * 5 + j] = new Point3d(i, j, i + 2 * j);
			}
		}
		RectGridXY grid = RectGridXY.createRectGridXY(points, 1.0);
		Point3d point = new Point3d(0.5, 2.5, 0.0);
		assertTrue(grid.getAltitude(point));
		assertEquals(5.5, point.z, 1.0e-9);
		assertFalse(grid.getAltitude(new Point3d(-0.5, 2.0, 0.0)));
		assertFalse(grid.getAltitude(new Point3d(2.0, -0.5, 0.0)));
		assertFalse(grid.getAltitude(new Point3d(4.5, 2.0, 0.0)));
	}
}
