/*
 * Checks getOutlineInfo on the flat TIN's outline: {1, 0, 10000, 400}, matching one 100 by 100
 * square.
 */
package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * TINの外周線の数・面積・長さを確かめる。
 */
public class TINBorderActionTest {

	@Test
	public void outlineOfASquareTin() {
		double[] info = TINBorderAction.getOutlineInfo(DMTinCheckActionTest.flatTin().createOutline());
		assertArrayEquals(new double[] { 1, 0, 10000.0, 400.0 }, info, 1e-6);
	}
}
