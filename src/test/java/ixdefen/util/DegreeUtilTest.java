/*
 * Checks parseDDMMSS on a longitude string whose degree part has three digits, giving 139 + 45/60
 * + 12/3600.
 */
package ixdefen.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * .edemの経緯度(度分秒、小数点なし)の読み取り。
 */
public class DegreeUtilTest {

	@Test
	public void longitudeHasThreeDegreeDigits() {
		assertEquals(139 + 45 / 60.0 + 12 / 3600.0, DegreeUtil.parseDDMMSS("1394512"), 1e-12);
	}
}
