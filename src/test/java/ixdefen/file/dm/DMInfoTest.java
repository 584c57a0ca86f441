/*
 * Checks DMInfo.getContourCode, which takes a base code, a height and two contour intervals. In
 * these cases the result is the base code plus 0, 1, 2 or 3. The offset depends on whether the
 * height is a multiple of the first interval, of the second, of half the second, or of a quarter
 * of the second.
 */
package ixdefen.file.dm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 標高値から等高線(凹地)の分類コード：主曲線間隔の半分の高さは補助曲線になる。
 */
public class DMInfoTest {

	@Test
	public void auxiliaryContourHeightGivesAuxiliaryCode() {
		// 地図情報レベル2500(計曲線10、主曲線2)：補助曲線1、特殊補助曲線0.5
		assertEquals(7101, DMInfo.getContourCode(7101, 20.0, 10, 2));
		// 14.0 is a multiple of 2 but not of 10, so the result is the base plus 1.
		assertEquals(7102, DMInfo.getContourCode(7101, 14.0, 10, 2));
		// 13.0 sits at half of interval 2 (a step of 1), so the result is the base plus 2.
		assertEquals(7103, DMInfo.getContourCode(7101, 13.0, 10, 2));
		// 13.5 is only reached in steps of 0.5, a quarter of interval 2, so the result is the base
		// plus 3.
		assertEquals(7104, DMInfo.getContourCode(7101, 13.5, 10, 2));
		// The offset follows the base code: base 7105 with height 13.0 gives 7107, the same plus 2
		// that base 7101 gives.
		assertEquals(7107, DMInfo.getContourCode(7105, 13.0, 10, 2));
		// 地図情報レベル1000(計曲線5、主曲線1)：補助曲線0.5
		assertEquals(7103, DMInfo.getContourCode(7101, 10.5, 5, 1));
		// With intervals 5 and 1, 10.25 needs steps of 0.25, a quarter of 1, so the result is the
		// base plus 3.
		assertEquals(7104, DMInfo.getContourCode(7101, 10.25, 5, 1));
	}
}
