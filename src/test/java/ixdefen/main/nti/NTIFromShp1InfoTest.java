/*
 * Builds a 30-second tile from a plane-coordinate point in system 9 and checks its file name
 * prefix, its extent in degrees and metres, inside/outside codes, clipping of a line to the tile,
 * and the list of tiles covering a rectangle.
 */
package ixdefen.main.nti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 30秒区画(NTIFromShp1Info)の範囲・名前・内外判定・切り取り。
 */
public class NTIFromShp1InfoTest {

	@Test
	public void tileContainingAPointAndItsInsideParts() {
		// 第9系の原点は 北緯36度 東経139度50分 で、区画の南西の隅
		NTIFromShp1Info tile = NTIFromShp1Info.createXY(1.0, 1.0, 9);
		assertNotNull(tile);
		assertEquals("50340000-12960000", tile.getFileNamePre());
		Rect2d degree = tile.getRect2dDegree();
		assertEquals(139.0 + 50.0 / 60.0, degree.minX, 1.0e-9);
		// The tile is 30 seconds high, so its north edge is the origin latitude plus 30/3600
		// degrees.
		assertEquals(36.0 + 30.0 / 3600.0, degree.maxY, 1.0e-9);
		// 30秒はおよそ 東西750m 南北925m
		Rect2d xy = tile.getRect2dXy();
		assertEquals(0.0, xy.minX, 1.0);
		assertEquals(751.0, xy.maxX - xy.minX, 5.0);
		assertEquals(925.0, xy.maxY - xy.minY, 5.0);

		double cx = (xy.minX + xy.maxX) / 2.0;
		double cy = (xy.minY + xy.maxY) / 2.0;
		// These are the codes isInside returns: 3 for the centre, 0 for the south-west corner
		// itself and 4 for a point 10 m west of the tile.
		assertEquals(3, tile.isInside(cx, cy));
		assertEquals(0, tile.isInside(0.0, 0.0));
		assertEquals(4, tile.isInside(-10.0, cy));

		// 区画を横切る線は枠までの部分
		Polyline3d[] inside = tile.getInsidePolyline(2, new double[] {cx, cx + 2000.0}, new double[] {cy, cy},
				new double[] {0.0, 0.0});
		assertNotNull(inside);
		assertEquals(1, inside.length);
		assertTrue(tile.isOnBoundary(new Polyline3d(inside[0].getLastPoint(), inside[0].getLastPoint())));
		// A line lying wholly west of the tile yields null rather than an empty array.
		assertNull(tile.getInsidePolyline(2, new double[] {-100.0, -50.0}, new double[] {cy, cy}, new double[2]));

		// 範囲を覆う区画は西から東、南から北
		NTIFromShp1Info[] tiles = NTIFromShp1Info.createXY(new Rect2d(1.0, 1.0, 1000.0, 1000.0), 9);
		assertEquals(4, tiles.length);
		assertEquals(tile.getFileNamePre(), tiles[0].getFileNamePre());
	}
}
