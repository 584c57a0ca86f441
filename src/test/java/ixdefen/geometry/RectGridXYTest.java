/*
 * Builds RectGridXY grids from point arrays with spacing 1. Height interpolation must fail for a
 * point beyond any edge, and the east-west lines through the grid points must reach the last row
 * and column while skipping the row with the undefined point.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.jogamp.vecmath.Point3d;

/**
 * 格子の標高の補間 (TIFF(標高)を図郭別に統合 が出力の格子点ごとに使う): 格子の外の点には値を作らない。
 * 格子点をつないだ東西の線 (グリッドから等高線作成 の確認用の線)。
 */
public class RectGridXYTest {

	@Test
	public void noAltitudeOutsideTheGridOnAnySide() {
		Point3d[] points = new Point3d[25];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// Heights follow the plane z = x + 2y, so (0.5,2.5) should get 0.5 + 5 = 5.5
				// exactly.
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

	@Test
	public void eastWestLinesReachTheLastRowAndColumn() {
		// 3×3 の格子 (1,0) だけ未定義。行0 の末尾の1点 (2,0) は次の行へつながない
		Point3d[] points = new Point3d[8];
		int n = 0;
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				if (i != 1 || j != 0) {
					points[n++] = new Point3d(i, j, 10 + i + j);
				}
			}
		}
		Polyline3d[] lines = RectGridXY.createRectGridXY(points, 1.0).createPolyline3dX();
		// Row 0 lacks its middle point and yields no line; rows 1 and 2 each give one three-point
		// line, at y 1 and y 2.
		assertEquals(2, lines.length);
		for (int k = 0; k < 2; k++) {
			assertEquals(3, lines[k].size());
			assertEquals(k + 1.0, lines[k].getY()[0], 1.0e-9);
			assertEquals(k + 1.0, lines[k].getY()[2], 1.0e-9);
		}
	}
}
