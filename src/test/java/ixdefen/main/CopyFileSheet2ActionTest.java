/*
 * Checks CopyFileSheet2Action.isOverlap against a polygon that has a hole. A sheet is selected
 * only when it shares area with the polygon outside the hole. Sharing just an edge is not enough.
 */
package ixdefen.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;

/**
 * 図郭がポリゴンと重なるかの規則 (辺で接するだけ、穴の中は重ならない) を確かめる。
 */
public class CopyFileSheet2ActionTest {

	@Test
	public void sheetOverlapsOnlyWithAreaInside() {
		// 0～100の正方形に40～60の穴
		PolygonOutside polygon = new PolygonOutside(5, new double[] { 0, 100, 100, 0, 0 },
				new double[] { 0, 0, 100, 100, 0 }, new double[5]);
		polygon.addInside(5, new double[] { 40, 40, 60, 60, 40 }, new double[] { 40, 60, 60, 40, 40 }, new double[5]);
		PolygonOutside[] polygons = { polygon };
		// The sheet crosses the outer corner, so part of its area lies inside the polygon.
		assertTrue(CopyFileSheet2Action.isOverlap(new Rect2d(90, 90, 110, 110), polygons));
		// The sheet encloses the whole polygon, so it still counts even though no polygon edge
		// crosses inside the sheet.
		assertTrue(CopyFileSheet2Action.isOverlap(new Rect2d(-10, -10, 200, 200), polygons));
		// The sheet lies wholly inside the outer ring and away from the hole.
		assertTrue(CopyFileSheet2Action.isOverlap(new Rect2d(10, 10, 20, 20), polygons));
		// 辺で接するだけ
		assertFalse(CopyFileSheet2Action.isOverlap(new Rect2d(100, 0, 120, 50), polygons));
		// 穴の中
		assertFalse(CopyFileSheet2Action.isOverlap(new Rect2d(45, 45, 55, 55), polygons));
	}
}
