/*
 * Checks that convertRow undoes the plane-to-UTM chain. A plane point in system 9 goes through
 * calcBL, ITRF94toTokyo97 and bl2UtmDegree in zone 53. Feeding the resulting N and E back must
 * give the plane coordinates within 2 mm. The conversions pass their results through static
 * fields, so each call must run before the next one reads them.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.TKY2JGD;

/**
 * UTM(日本測地系、ゾーン53)の行が、順変換の元の平面直角座標に戻ることを確かめる。
 */
public class DEMTsunamiCsv2CsvReverseActionTest {

	@Test
	public void undoesThePlaneToUtmConversion() {
		// 9系の数学X=-20000(測量Y)、数学Y=-35000(測量X) を順変換と同じ手順でUTMへ
		BL2XY.calcBL(-20000.0, -35000.0, 9);
		PointBLH blh = new PointBLH();
		TKY2JGD.ITRF94toTokyo97(Math.toDegrees(BL2XY.radianB), Math.toDegrees(BL2XY.radianL), blh);
		// The UTM result is left in the static coordinateN and coordinateE.
		BL2UTMTokyoDatum.bl2UtmDegree(blh.getDegreeB(), blh.getDegreeL(), 53);
		String n = Double.toString(BL2UTMTokyoDatum.coordinateN);
		String e = Double.toString(BL2UTMTokyoDatum.coordinateE);

		// The row comes back as the ID, the survey X (-35000), the survey Y (-20000) and the
		// fourth value unchanged.
		String[] row = DEMTsunamiCsv2CsvReverseAction.convertRow("P1", n, e, "7", 9).split(",");
		assertEquals("P1", row[0]);
		assertEquals(-35000.0, Double.parseDouble(row[1]), 0.002);
		assertEquals(-20000.0, Double.parseDouble(row[2]), 0.002);
		assertEquals("7", row[3]);
	}
}
