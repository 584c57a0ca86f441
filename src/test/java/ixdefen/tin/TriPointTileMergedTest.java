/*
 * Builds two flat square TINs of different sizes and heights, merges them with
 * TriPointTile.createMerged, and reads the elevation at one point. Where both squares cover the
 * point, the higher height must win. Where only one covers it, that one's height is used.
 */
package ixdefen.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixdefen.geometry.TriPoint;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * TIN(.txt)からlem作成2 の「標高値が高い方を採る」: まとめた2つのTINの重なる所では高い方の標高になる
 */
public class TriPointTileMergedTest {

	/**
	 * The square spans (0,0) to (size,size) at constant height z and is split along the p0-p2
	 * diagonal into two triangles.
	 */
	private static TriPointTile flat(double size, double z) {
		Point3d p0 = new Point3d(0, 0, z), p1 = new Point3d(size, 0, z), p2 = new Point3d(size, size, z);
		Point3d p3 = new Point3d(0, size, z);
		return TriPointTile.createTriPointTile(new TriPoint[] {new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3)});
	}

	private static double elevation(TriPointTile first, TriPointTile second, double x, double y) {
		Point3d point = new Point3d(x, y, 0);
		// getElevationOnTin writes the height into point.z and must return true; (20,10) lies in
		// both squares and (80,70) lies only in the 100 square.
		assertTrue(TriPointTile.createMerged(new TriPointTile[] {first, second}).getElevationOnTin(point));
		return point.z;
	}

	@Test
	public void higherTinWinsWhereTheyOverlap() {
		assertEquals(100.0, elevation(flat(100, 58.5), flat(50, 100), 20, 10), 1e-9);
		// The inputs are swapped relative to the line above, so the result cannot come from array
		// order alone: 100 beats 58.5, and 58.5 beats 0.
		assertEquals(58.5, elevation(flat(50, 0), flat(100, 58.5), 20, 10), 1e-9);
		// 重ならない所は一方の標高
		assertEquals(58.5, elevation(flat(100, 58.5), flat(50, 100), 80, 70), 1e-9);
	}
}
