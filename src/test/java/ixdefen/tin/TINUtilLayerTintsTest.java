/*
 * Cuts one triangle at a given elevation with TINUtil.divideByElevation and checks that each
 * resulting piece lands in the list for its own side of the cut. Two vertices lie below 52 and one
 * above, so the test expects one piece above and two below.
 */
package ixdefen.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import ixdefen.geometry.TriPoint;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 保存 段彩DXF：三角形を区切りの標高で切った片は、それぞれ自分の側に振り分けられる。
 */
public class TINUtilLayerTintsTest {

	@Test
	public void piecesBelowTheLevelGoBelow() {
		// 標高 51, 53, 50.5 の三角形を 52 で切ると、52以下の2片と52以上の1片になる
		ArrayList source = new ArrayList();
		source.add(new TriPoint(new Point3d(67.5, 89.2, 51), new Point3d(52.6, 37.2, 53), new Point3d(50.7, 29.1, 50.5)));
		ArrayList above = new ArrayList();
		ArrayList below = new ArrayList();
		TINUtil.divideByElevation(source, 52.0, above, below);
		assertEquals(1, above.size());
		assertEquals(2, below.size());
		// Every vertex of each piece in the lower list must be at or under the cut level,
		// including vertices created on the cut itself.
		for (Object o : below) {
			TriPoint t = (TriPoint) o;
			assertTrue(t.apex0.z <= 52.0 && t.apex1.z <= 52.0 && t.apex2.z <= 52.0);
		}
	}
}
