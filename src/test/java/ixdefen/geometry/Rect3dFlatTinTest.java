/*
 * Builds a tile from two flat triangles at z=0 over a 200 m square and checks that the sight line
 * from (0,0,10) to (100,0,-90) meets the tile's 3D box.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertTrue;

import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 写真に写っている範囲：視線と平らなTIN（z = 0）の範囲の交差判定。
 */
public class Rect3dFlatTinTest {

	@Test
	public void sightLineCrossesTheBoxOfAFlatTin() {
		TriPointTile tile = TriPointTile.createTriPointTile(new TriPoint[] {
			new TriPoint(new Point3d(-100, -100, 0), new Point3d(100, -100, 0), new Point3d(100, 100, 0)),
			new TriPoint(new Point3d(-100, -100, 0), new Point3d(100, 100, 0), new Point3d(-100, 100, 0)) });
		Rect3d rect3d = tile.getRect3d();
		// 高さ10mの視点から水平距離100mで45度下る視線
		assertTrue(rect3d.isIntersectForSegment3D(0, 0, 10, 100, 0, -90, false));
	}
}
