/*
 * Tests the terrain feature routines directly through static entry points. computeCell fills a
 * value array for one grid position, calcCurvature works on a 3 by 3 height window, and
 * labelBasins groups cells by where their downslope directions lead. Value arrays are sized by
 * VALUE_SIZE and indexed by the action's named constants, so these tests depend on that layout.
 */
package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import ixdefen.geometry.RectGridXY;

import org.jogamp.vecmath.Point3d;

/**
 * TIFF(標高)から地形の特徴 の特徴量と集水域。
 */
public class TIFFElevToFeature0ActionTest {

	/** 1m間隔 21x21 の格子 z = f(x, y) */
	private static RectGridXY grid(boolean valley) {
		Point3d[] points = new Point3d[21 * 21];
		for (int i = 0; i <= 20; i++) {
			for (int j = 0; j <= 20; j++) {
				// Index i*21+j holds x = i and y = j. The plane rises 0.5 m per metre eastward;
				// the valley is a V whose floor runs along x = 10.
				points[i * 21 + j] = new Point3d(i, j, valley ? Math.abs(i - 10) : 0.5 * i);
			}
		}
		return RectGridXY.createRectGridXY(points, 1.0);
	}

	@Test
	public void slopesDirectionsAndOpennessOfAPlane() {
		boolean[] use = new boolean[TIFFElevToFeature0Action.VALUE_SIZE];
		Arrays.fill(use, true);
		double[] v = new double[TIFFElevToFeature0Action.VALUE_SIZE];
		// With every use flag set, computeCell writes all features into v for the point (10,10).
		assertTrue(TIFFElevToFeature0Action.computeCell(grid(false), 10.0, 10.0, 1.0, 3, use, v));
		// The expected slope is atan(0.5), about 26.57 degrees, for a rise of 0.5 m per metre.
		double slope = Math.toDegrees(Math.atan(0.5));
		// v[0] matches the plane height at x = 10, which is 0.5 * 10 = 5.
		assertEquals(5.0, v[0], 1.0e-9);
		// 東へ上る平面 : 3つの方法とも勾配は同じで、下りは西(東から左回り180度)
		assertEquals(slope, v[TIFFElevToFeature0Action.SLOPE], 1.0e-6);
		assertEquals(slope, v[TIFFElevToFeature0Action.SLOPE_D], 1.0e-6);
		assertEquals(slope, v[TIFFElevToFeature0Action.SLOPE_2], 1.0e-6);
		assertEquals(180.0, v[TIFFElevToFeature0Action.DIRECTION], 1.0e-6);
		assertEquals(180.0, v[TIFFElevToFeature0Action.DIRECTION_D], 1.0e-6);
		assertEquals(180.0, v[TIFFElevToFeature0Action.DIRECTION_2], 1.0e-6);
		assertEquals(0.0, v[TIFFElevToFeature0Action.DEVIATION], 1.0e-9);
		assertEquals(0.0, v[TIFFElevToFeature0Action.LAPLACIAN], 1.0e-9);
		assertEquals(0.0, v[TIFFElevToFeature0Action.CURVATURE], 1.0e-9);
		// 平面の開度は上りと下りで打ち消しあって90度、尾根谷度は0
		assertEquals(90.0, v[TIFFElevToFeature0Action.OPENNESS_POSITIVE], 1.0e-9);
		assertEquals(90.0, v[TIFFElevToFeature0Action.OPENNESS_NEGATIVE], 1.0e-9);
		assertEquals(0.0, v[TIFFElevToFeature0Action.RIDGE_VALLEY], 1.0e-9);
		// 格子の外は求めない
		assertFalse(TIFFElevToFeature0Action.computeCell(grid(false), 30.0, 10.0, 1.0, 3, use, v));

		// 谷の底 : 地下開度が地上開度より大きく(尾根谷度が負)、ラプラシアンは正
		assertTrue(TIFFElevToFeature0Action.computeCell(grid(true), 10.0, 10.0, 1.0, 3, use, v));
		assertTrue(v[TIFFElevToFeature0Action.RIDGE_VALLEY] < 0.0);
		// On the V floor z = |x-10|, so the second difference across x is 1 - 2*0 + 1 = 2 and
		// across y it is 0, giving 2.
		assertEquals(2.0, v[TIFFElevToFeature0Action.LAPLACIAN], 1.0e-9);
		// At the floor no neighbour is lower along the valley, so the D direction is NaN.
		assertTrue(Double.isNaN(v[TIFFElevToFeature0Action.DIRECTION_D]));
	}

	@Test
	public void curvatureOfATiltedSaddleIsTheSameInTheDiagonalFrame() {
		// z = x + x^2 - y^2 (北西から南東へ3x3、間隔1m) : 斜め方向では交差項 -2x'y' を持つ。平均曲率は -1/(2√2)
		double[] z9 = new double[9];
		for (int i = 0; i < 9; i++) {
			// Cell i maps to x = -1..1 from left to right and y = 1..-1 from top to bottom, so i =
			// 0 is the north-west corner (-1,1).
			double x = i % 3 - 1;
			double y = 1 - i / 3;
			// For i = 0: -1 + 1 - 1 = -1; for the centre, i = 4, the height is 0.
			z9[i] = x + x * x - y * y;
		}
		assertEquals(-1.0 / (2.0 * Math.sqrt(2.0)), TIFFElevToFeature0Action.calcCurvature(z9, 1.0), 1.0e-9);
	}

	@Test
	public void cellsFlowingToTheSameOutletFormOneBasin() {
		// 5x2 のセル : 各行は中央のセル(窪地)へ流れ込む
		int width = 5;
		int height = 2;
		// Padded by one cell on every side; the padding stays null, just like a cell with no
		// value.
		double[][][] values = new double[width + 2][height + 2][];
		for (int c = 0; c < width; c++) {
			for (int r = 0; r < height; r++) {
				double[] v = new double[TIFFElevToFeature0Action.VALUE_SIZE];
				// Columns 0 and 1 point east (0 degrees), columns 3 and 4 point west (180), and
				// column 2 has no direction, so it acts as the sink.
				v[TIFFElevToFeature0Action.DIRECTION_D] = (c < 2) ? 0.0 : (c > 2) ? 180.0 : Double.NaN;
				values[c + 1][r + 1] = v;
			}
		}
		values[4 + 1][1 + 1] = null;	// 値のないセル
		// The result is indexed [column][row], without the padding.
		int[][] basin = TIFFElevToFeature0Action.labelBasins(values, width, height);
		for (int c = 0; c < width - 1; c++) {
			assertEquals(basin[2][0], basin[c][0]);
			assertEquals(basin[2][1], basin[c][1]);
		}
		assertEquals(basin[2][0], basin[4][0]);
		// The same sink column in different rows gives different basins, one per row.
		assertNotEquals(basin[2][0], basin[2][1]);
		// The null cell gets -1 instead of a basin label.
		assertEquals(-1, basin[4][1]);
	}
}
