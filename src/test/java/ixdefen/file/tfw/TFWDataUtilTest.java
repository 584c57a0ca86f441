/*
 * Converts a pixel to world coordinates and back with TFWDataUtil and expects the same pixel.
 */
package ixdefen.file.tfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point2i;
import org.junit.Test;

import ixdefen.geometry.Rect2d;

/**
 * 画素の中心の世界座標を画素座標に戻すと、元の画素になる
 */
public class TFWDataUtilTest {

	@Test
	public void pixelCentreMapsBackToItsPixel() {
		// 100..105 を10画素、200..205 を10画素
		Rect2d rect = new Rect2d(100.0, 200.0, 105.0, 205.0);
		Point2d world = new Point2d();
		// Pixel (9, 9) is the last one in each direction, so a half-pixel error on the way back
		// would give 10 and fail the check.
		assertTrue(TFWDataUtil.getWorldCoordinate(9, 9, 10, 10, rect, world));

		Point2i dot = new Point2i();
		assertTrue(TFWDataUtil.getDotCoordinate(world.x, world.y, 10, 10, rect, dot));
		assertEquals(9, dot.x);
		assertEquals(9, dot.y);
	}
}
