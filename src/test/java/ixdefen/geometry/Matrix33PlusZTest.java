/*
 * Fits a Matrix33PlusZ from three source and three target points and transforms one point after
 * initailize succeeds. XY follows the fitted map, here a shift of (10,20), and Z rises by the 5 m
 * gap between the planes, so (30,40,7) becomes (40,60,12).
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * Matrix33PlusZ：3点の対応からXYを変換し、Zは2つの平面の高さの差だけ動かす。
 */
public class Matrix33PlusZTest {

	@Test
	public void shiftsXyAndElevationByPlaneDifference() {
		// 変換元は標高0の平面、変換先は(10,20)ずらした標高5の平面
		Matrix33PlusZ matrix = new Matrix33PlusZ(
				new Point3d(0, 0, 0), new Point3d(100, 0, 0), new Point3d(0, 100, 0),
				new Point3d(10, 20, 5), new Point3d(110, 20, 5), new Point3d(10, 120, 5));
		assertTrue(matrix.initailize(true));
		Point3d point = new Point3d(30, 40, 7);
		matrix.transform(point);
		assertEquals(40, point.x, 1e-9);
		assertEquals(60, point.y, 1e-9);
		assertEquals(12, point.z, 1e-9);
	}
}
