/*
 * Checks Polyline3dUtil.searchLowestIndex1 on a three-point line whose lowest point is the middle
 * one, which for three points is the second-last index.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Polyline3dUtilの最低点探索を確かめる。
 */
public class Polyline3dUtilTest {

	/** 真ん中が低い3点の線では、真ん中(n0-2)が極小 */
	@Test
	public void lowestIndex1AcceptsMinimumAtSecondLast() {
		// The heights are 5, 1 and 5, so the only low point is index 1.
		Polyline3d polyline3d = new Polyline3d(3, new double[] { 0, 10, 20 }, new double[] { 0, 0, 0 },
				new double[] { 5, 1, 5 });
		// Both calls, one with 10 and one with 0 as the second argument, return index 1.
		assertEquals(1, Polyline3dUtil.searchLowestIndex1(polyline3d, 10, 0));
		assertEquals(1, Polyline3dUtil.searchLowestIndex1(polyline3d, 0, 0));
	}
}
