/*
 * Checks fmtFloor and fmtCeil to two places on values whose binary product with 100 lands just off
 * an integer, and on one value that truly floors down.
 */
package ixdefen.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 面積(ha)の切り捨て・切り上げ(森林の面積更新、小班チェックが使う)が、2進の誤差で1桁ずれないことを確かめる。
 */
public class FmtTest {

	@Test
	public void floorAndCeilKeepExactDecimals() {
		// 0.29*100 = 28.999…、1.1*100 = 110.000…1
		assertEquals("0.29", Fmt.fmtFloor(0.29, 2));
		assertEquals("1.10", Fmt.fmtCeil(1.1, 2));
		assertEquals("0.28", Fmt.fmtFloor(0.2899, 2));
	}
}
