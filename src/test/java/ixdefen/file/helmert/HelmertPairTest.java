/*
 * Checks HelmertPair's transformed point and residuals against a 3 by 3 matrix, and the empty
 * result it gives when a coordinate is missing.
 */
package ixdefen.file.helmert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * HelmertPair の変換点と残差(変換先 - 変換した点)
 */
public class HelmertPairTest {

	@Test
	public void residualIsDestinationMinusTransformedSource() {
		HelmertPair pair = new HelmertPair("s1", "10.000", "20.000", -1, "d1", "31.000", "39.500", -1, null, null, null);
		assertTrue(pair.canCalc());
		// 倍率2、回転なし、移動(10, 0)
		double[][] mat33 = {{2, 0, 10}, {0, 2, 0}, {0, 0, 1}};
		// (10, 20) maps to (2·10 + 10, 2·20 + 0) = (30, 40), formatted with three decimals.
		assertEquals("30.000", pair.getTransX(mat33, 3));
		assertEquals("40.000", pair.getTransY(mat33, 3));
		// Residuals are destination minus transformed: 31 − 30 = 1 and 39.5 − 40 = −0.5, and the
		// length is √(1 + 0.25) ≈ 1.118.
		assertEquals("1.000", pair.getDiffX(mat33, 3));
		assertEquals("-0.500", pair.getDiffY(mat33, 3));
		assertEquals("1.118", pair.getDiffL(mat33, 3));
		// Once the transformed point is stored, getDiffY without a matrix gives the same residual
		// from that stored point.
		pair.setTransPoint("30.000", "40.000");
		assertEquals("-0.500", pair.getDiffY(3));
	}

	@Test
	public void missingCoordinateCannotBeCalculated() {
		HelmertPair pair = new HelmertPair();
		pair.setSrcPoint("s1", "10.0", "", 0);
		pair.setDstPoint("d1", "1.0", "2.0", 0);
		assertFalse(pair.canCalc());
		// With the source Y empty, canCalc is false and the length comes back as an empty string,
		// not a number.
		assertEquals("", pair.getDiffL(new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, 3));
	}
}
