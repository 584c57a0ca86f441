package jp.co.welratro.application.powerline0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;

/**
 * 送電線のCSVの行から調査範囲・調査範囲のポリゴン・樹木範囲を求める規則 (PowerLine0ToDxf0Action)
 */
public class PowerLine0CsvRowTest {

	private static PowerLine0CsvRow row(String line) {
		return new PowerLine0CsvRow(line.split(",", -1));
	}

	@Test
	public void investRangesAlternateAndAbsorbTheLengthDifference() {
		// 径間 (0,0)-(30,40) は計算値50、径間長45: 最後の範囲外 22 を 27 にする → 0-10 と 37-67
		PowerLine0CsvRow r = row("1,No1,No2,0,0,30,40,45,10,10,22,30,9999");
		// The ranges alternate: in 10, out 22, in 30. The computed length of 50 exceeds the given
		// 45 by 5, and that 5 is added to the out part, making 22 + 5 = 27. The second range
		// therefore runs from 37 to 67. The first range ends 10 along direction (0.6, 0.8), at (6,
		// 8).
		assertEquals(2, r.powerLine0Invest.length);
		assertEquals(6.0, r.powerLine0Invest[0].termX, 1e-9);
		assertEquals(8.0, r.powerLine0Invest[0].termY, 1e-9);
		assertEquals(37.0, r.powerLine0Invest[1].distanceInit, 1e-9);
		assertEquals(67.0, r.powerLine0Invest[1].distanceTerm, 1e-9);
		// 長さが1個なら径間の全長
		PowerLine0CsvRow whole = row("1,No1,No2,0,0,30,40,45,10,5");
		assertEquals(50.0, whole.powerLine0Invest[0].distanceTerm, 1e-9);
		assertEquals(30.0, whole.powerLine0Invest[0].termX, 1e-9);
		// 長さが無い行は調査範囲なし
		assertEquals(0, row("1,No1,No2,0,0,30,40,45,10").powerLine0Invest.length);
		// The defined polyline's second vertex lies the given span length of 45 along the span,
		// and 45 × 0.6 = 27.
		assertEquals(27.0, r.createPolyline3dDef(0.0).getX()[1], 1e-9);
	}

	@Test
	public void polygonsPerLineAndTreeBandsOverContinuousRanges() {
		PowerLine0CsvRow[] rows = {
				row("1,No1,No2,0,0,100,0,100,10,100"),
				row("1,No2,No3,100,0,200,0,100,10,100"),
				row("2,No5,No6,0,50,100,50,100,10,40,20,40")};
		assertTrue(!PowerLine0CsvRowUtil.isLsstSegment(0, rows));
		assertTrue(PowerLine0CsvRowUtil.isLsstSegment(1, rows));

		Polyline3d[] polygons = PowerLine0CsvRowUtil.createPolygonChousa0(rows, 5.0, 0.0);
		assertEquals(2, polygons.length);
		// 条線1: 幅10の両側5m、両端を5m延長 → X は -5 から 205、閉じている
		Polyline3d p = polygons[0];
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < p.size(); i++) {
			minX = Math.min(minX, p.getX()[i]);
			maxX = Math.max(maxX, p.getX()[i]);
			minY = Math.min(minY, p.getY()[i]);
			maxY = Math.max(maxY, p.getY()[i]);
		}
		// Width 10 gives 5 on each side, and the 5.0 argument extends both ends, so X runs from -5
		// to 205 and Y from -5 to 5.
		assertEquals(-5.0, minX, 1e-6);
		assertEquals(205.0, maxX, 1e-6);
		assertEquals(-5.0, minY, 1e-6);
		assertEquals(5.0, maxY, 1e-6);
		assertEquals(p.getX()[0], p.getX()[p.size() - 1], 0.0);

		// 0-100 と 100-200 はつながって1個、条線2の 0-40 と 60-100 は別々 → 3個
		PowerLine0Invest[] invests = PowerLine0CsvRowUtil.getInvestArray(rows);
		assertEquals(4, invests.length);
		Polyline3d[] trees = PowerLine0InvestUtil.createPolyline3dTrees0(
				PowerLine0InvestUtil.createConnectedPolyline(invests, 0.0), invests, 10.0, 0.0);
		assertEquals(3, trees.length);
		// 始点と終点の直角な線は調査範囲ごとに2本、長さは代表幅
		Polyline3d[] orthogonal = PowerLine0InvestUtil.createPolyline3dOrthogonal(
				PowerLine0CsvRowUtil.createCenterWhole(rows, 0.0), invests, 0.0);
		// Four ranges with a line at each end give eight lines; the first runs along Y because the
		// span runs along X.
		assertEquals(8, orthogonal.length);
		assertEquals(10.0, Math.abs(orthogonal[0].getY()[1] - orthogonal[0].getY()[0]), 1e-9);
		assertNull(PowerLine0InvestUtil.createPolyline3dTrees0(new Polyline3d(0), new PowerLine0Invest[0], 10.0, 0.0));
	}
}
