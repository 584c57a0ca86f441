/*
 * Checks how TINSlopeType2Action sorts triangles into slope bands. divideIntoBands returns one
 * list per band, with the lower limit inclusive and the upper exclusive. A triangle collapsed to a
 * point goes into no band. getBandName labels a band such as "30-45度", and type 8 has no limits.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.jogamp.vecmath.Point3d;

import ixdefen.geometry.TriPoint;

/**
 * TIN傾斜色表示変更で、三角形を傾斜の区分に分ける規則 (下限を含み上限を含まない) を確かめる。
 */
public class TINSlopeType2ActionTest {

	/** 東に向かって degree 度で上る三角形 */
	private static TriPoint slope(double degree) {
		// Rise over a 10 m run is 10 × tan(degree); 30 degrees gives about 5.77 m.
		double dz = 10.0 * Math.tan(Math.toRadians(degree));
		return new TriPoint(new Point3d(0, 0, 0), new Point3d(10, 0, dz), new Point3d(0, 10, 0));
	}

	@Test
	public void dividesTrianglesIntoSlopeBands() {
		double[] limits = TINSlopeType2Action.getBandLimits(TriPoint.TIN_SLOPE_TYPE_2);
		ArrayList list = new ArrayList();
		list.add(slope(0.0));
		list.add(slope(15.0));
		list.add(slope(30.5));
		list.add(slope(60.0));
		// 点に縮退した三角形は区分しない
		list.add(new TriPoint(new Point3d(1, 1, 1), new Point3d(1, 1, 1), new Point3d(1, 1, 1)));
		ArrayList[] bands = TINSlopeType2Action.divideIntoBands(list, limits);
		// 0, 15, 30.5 and 60 degrees land in bands 0, 1, 3 and 4; band 2 stays empty.
		int[] expected = { 1, 1, 0, 1, 1 };
		assertEquals(expected.length, bands.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals("区分 " + TINSlopeType2Action.getBandName(limits, i), expected[i], bands[i].size());
		}
		assertEquals("30-45度", TINSlopeType2Action.getBandName(limits, 3));
	}

	@Test
	public void lowerLimitBelongsToTheBand() {
		double[] limits = TINSlopeType2Action.getBandLimits(TriPoint.TIN_SLOPE_TYPE_9);
		assertEquals(0, TINSlopeType2Action.getBandIndex(44.9, limits));
		// With a limit at 45, 44.9 falls in band 0 and exactly 45.0 in band 1.
		assertEquals(1, TINSlopeType2Action.getBandIndex(45.0, limits));
		assertEquals(0, TINSlopeType2Action.getBandLimits(TriPoint.TIN_SLOPE_TYPE_8).length);
	}
}
