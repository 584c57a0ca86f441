/*
 * Checks that getInSegment counts segments lying within a squared tolerance of a point, for both
 * an axis-aligned horizontal segment and a vertical one.
 */
package ixdefen.check;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

/**
 * 座標のずれ対応で使う getInSegment：許容幅内にある水平・垂直の線分も見つける。
 */
public class CheckSegmentTileTest {

	@Test
	public void findsHorizontalAndVerticalSegmentsWithinTheTolerance() {
		CheckSegmentTile tile = new CheckSegmentTile(new Rect2d(-1, -1, 11, 11), 2);
		// A horizontal segment along y = 0 from x 0 to 10; the next line adds a vertical one along
		// x = 10.
		tile.addSegment(0, 0, 0, 10, 0, 0, "horizontal");
		tile.addSegment(10, 0, 0, 10, 10, 0, "vertical");
		ArrayList list = new ArrayList();
		// 許容幅 5mm、線分から 0.4mm ずれた点
		assertEquals(1, tile.getInSegment(5, 0.0004, 0, 0.005 * 0.005, 1.0, list));
		assertEquals(1, tile.getInSegment(9.9996, 5, 0, 0.005 * 0.005, 1.0, list));
		// 許容幅の外
		assertEquals(0, tile.getInSegment(5, 0.006, 0, 0.005 * 0.005, 1.0, list));
	}
}
