/*
 * Checks vertex lookup and a datum shift there and back on the three-vertex DMPolyline that line()
 * builds.
 */
package ixdefen.file.dm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;

/**
 * DMPolylineから幾何クラスへ渡す引数の意味(座標のずれ対応の点の挿入・移動、日本測地系と世界測地系の変換)。
 */
public class DMPolylineGeometryTest {

	private static DMPolyline line() {
		return new DMPolyline("L", 1, new Polyline3d(3, new double[] { 0, 100, 200 }, new double[] { 0, 50, 0 },
				new double[] { 5, 6, 7 }), true, null);
	}

	@Test
	public void findsTheSegmentByItsEndsAndMovesTheVertex() {
		DMPolyline polyline = line();
		// getIndexSegment matches both ends in order: (100,50,6) to (200,0,7) is segment 1, while
		// the same ends reversed give -1.
		assertEquals(1, polyline.getIndexSegment(100, 50, 6, 200, 0, 7));
		assertEquals(-1, polyline.getIndexSegment(200, 0, 7, 100, 50, 6));
		// moveToXY finds the vertex by x, y and z, replaces only its x and y, and returns its
		// index; z stays 6.
		assertEquals(1, polyline.moveToXY(100, 50, 6, 100.002, 50.001));
		assertEquals(100.002, polyline.getX()[1], 1e-9);
		assertEquals(50.001, polyline.getY()[1], 1e-9);
		assertEquals(6.0, polyline.getZ()[1], 1e-9);
	}

	@Test
	public void tokyoToJgdAndBackReturnsTheLine() {
		DMPolyline polyline = line();
		polyline.transformByTky2Jgd(null, true, 9, null);
		// The forward shift must move the first vertex more than 100 away from 0, and the reverse
		// call must bring it back within 0.01.
		assertEquals(true, Math.abs(polyline.getX()[0]) > 100.0);
		polyline.transformByTky2Jgd(null, false, 9, null);
		assertEquals(0.0, polyline.getX()[0], 0.01);
		assertEquals(0.0, polyline.getY()[0], 0.01);
	}
}
