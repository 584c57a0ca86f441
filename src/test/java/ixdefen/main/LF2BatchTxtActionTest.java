/*
 * Checks getLandArea truncation: two decimals for house and spring land or any area up to 10,
 * otherwise whole units.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.lf2.LF2TxtRec;

/**
 * 面積から地積を求める端数の規則 (宅地・鉱泉地と10m2以下は0.01m2未満、その他は1m2未満を切り捨て) を確かめる。
 */
public class LF2BatchTxtActionTest {

	@Test
	public void landAreaIsTruncatedByLandKind() {
		assertEquals("123.45", LF2BatchTxtAction.getLandArea(123.459, LF2TxtRec.LAND_KIND_HOUSE));
		assertEquals("10.56", LF2BatchTxtAction.getLandArea(10.567, LF2TxtRec.LAND_KIND_SPRING));
		// Kind 1 is neither house nor spring and 123.99 is above 10, so it truncates to 123.
		assertEquals("123", LF2BatchTxtAction.getLandArea(123.99, 1));
		// 9.999 is at most 10, so two decimals are kept: 9.99.
		assertEquals("9.99", LF2BatchTxtAction.getLandArea(9.999, 1));
		// 表現誤差で切り捨て過ぎない
		assertEquals("0.29", LF2BatchTxtAction.getLandArea(0.29, 1));
	}
}
