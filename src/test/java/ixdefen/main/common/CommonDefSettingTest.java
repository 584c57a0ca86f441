/*
 * Loads the shipped attribute definitions and intersection table through their static
 * initializers. Each listed feature type code must then have an attribute definition, and 10121
 * must have an intersection code.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.util.SimpleReport;

/**
 * 共有空間シェープエディタの属性定義(setting_file/AttrDef*.csv、CheckIntersect.csv)が
 * 各処理の比べる地物型コードを持つ。
 */
public class CommonDefSettingTest {

	@Test
	public void shippedDefinitionsKnowTheFeatureTypesOfTheJobs() {
		SimpleReport report = new SimpleReport();
		// Both loads must report success; the report collects their messages.
		assertTrue(CommonDefList.initialize(report));
		assertTrue(CommonDefIntersect.initialize(report));
		// 論理一貫性検査、道路中心線、法面、DM変換が比べる地物型コード
		int[] codes = {10101, 10102, 10103, 10104, 10105, 10106, 10108, 10110, 10111, 10112, 10113, 10114,
			10120, 10121, 10150, 10152, 10301, 10302, 10400, 10401, 10500, 10501, 10550, 10551, 10552, 10553,
			10560, 10561, 10600, 10601, 10602, 10650, 10651, 10652, 10653, 10654, 10655, 10700,
			10800, 10801, 10802, 10805, 10806, 10807, 10808, 10809, 10810, 10811, 10812, 10850, 10900,
			11001, 11002, 11003, 11004, 11005, 11006, 11008, 11009, 11010, 11011, 11012};
		for (int code : codes) {
			// The code is the failure message, so a failure names the code without a definition.
			assertNotNull("" + code, CommonDefList.getCommonDefAttr(code));
		}
		assertNotNull(CommonDefIntersect.getIntersectionCode(10121));
	}
}
