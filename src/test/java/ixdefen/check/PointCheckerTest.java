/*
 * Checks that listOnSegment returns only the stored points within the given distance of a segment,
 * identified by their source string.
 */
package ixdefen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;

/**
 * 線分上の点の検索 listOnSegment：許容値内で線分から少しずれた点も見つける。
 */
public class PointCheckerTest {

	@Test
	public void listOnSegmentFindsPointBesideHorizontalSegmentWithinTolerance() {
		PointChecker checker = new PointChecker(new Rect2d(-1, -1, 11, 11), 10);
		checker.addPoint(5, 0.003, 0, "near", true);	// 水平な線分から 3mm ずれた点
		checker.addPoint(5, 0.5, 0, "far", true);
		// A tolerance of 0.005 admits the point 0.003 off the segment and rejects the one 0.5 off.
		Point3s[] points = checker.listOnSegment(0, 0, 10, 0, 0.005);
		assertNotNull(points);
		assertEquals(1, points.length);
		assertEquals("near", points[0].getSource());
	}
}
