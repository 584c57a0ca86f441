/*
 * Checks that createDiffImage makes one pixel per grid cell with north at the top and colours each
 * pixel by its height difference. It also fills stats with the number of cells, the smallest
 * difference and the largest difference.
 */
package ixdefen.main.lem;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

import org.jogamp.vecmath.Point3d;

/**
 * 基準の格子点での標高差(参照－基準)が、北を上にした1格子1画素の侵食・堆積の色になることを確かめる。
 */
public class LEMDiffFromLemToImageActionTest {

	@Test
	public void differencesBecomeErosionAndDepositionColours() {
		// 10m四方を5m格子で、格子の中心に点
		Rect2d sheet = new Rect2d(0.0, 0.0, 10.0, 10.0);
		// The base points in order NW, NE, SW, SE at the centres of 5 m cells, all at height 10.
		Point3d[] bas = {
			new Point3d(2.5, 7.5, 10.0), new Point3d(7.5, 7.5, 10.0),
			new Point3d(2.5, 2.5, 10.0), new Point3d(7.5, 2.5, 10.0) };
		// The reference heights give differences of +2, +30, -5 and +60.
		Point3d[] ref = {
			new Point3d(2.5, 7.5, 12.0), new Point3d(7.5, 7.5, 40.0),
			new Point3d(2.5, 2.5, 5.0), new Point3d(7.5, 2.5, 70.0) };
		double[] stats = new double[3];
		// A 10 m sheet at a 5 m cell size gives a 2 × 2 image.
		BufferedImage image = LEMDiffFromLemToImageAction.createDiffImage(bas, ref, sheet, 5.0, true, stats);

		assertEquals(2, image.getWidth());
		assertEquals(2, image.getHeight());
		assertEquals(4, (int) stats[0]);
		// The smallest difference is 5 - 10 = -5.
		assertEquals(-5.0, stats[1], 1e-9);
		// The largest difference is 70 - 10 = 60.
		assertEquals(60.0, stats[2], 1e-9);
		// 北西 +2m 堆積、北東 +30m、南西 -5m 侵食、南東 +60m は区分の外
		assertEquals(0xffff7f00, image.getRGB(0, 0));
		assertEquals(0xff800000, image.getRGB(1, 0));
		assertEquals(0xff0095e0, image.getRGB(0, 1));
		// RGB_OUT has no alpha of its own, so it is ORed with opaque alpha before comparing.
		assertEquals(LEMDiffFromLemToImageAction.RGB_OUT | 0xff000000, image.getRGB(1, 1));
	}
}
