/*
 * Builds three clockwise square fields from shared corner points, two with small code 1 and one
 * with small code 2, all under one big name. createBigSmall then joins the fields into one loop
 * for each small code and one for the big area. The test checks these loops through their areas.
 */
package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.geometry.Polyline3d;

/**
 * 同じ小字の筆をつないで小字と大字の範囲を作る規則を確かめる。
 */
public class LF2LoopActionTest {

	private static LF2PntRec point(LF2Data lf2Data, String name, double x, double y) {
		// Every point shares the height -999.0 and is named by its number string.
		LF2PntRec pntRec = new LF2PntRec(x, y, -999.0, name, null, null, null, 1, 0, 0, "", 0, 1, null, null, -1);
		lf2Data.addPntRec(pntRec);
		return pntRec;
	}

	private static void field(LF2Data lf2Data, int smallCode, String placeName, LF2PntRec... points) {
		Polyline3d polyline = new Polyline3d(points.length);
		for (LF2PntRec p : points) {
			polyline.add(p.getCoordX(), p.getCoordY(), p.getCoordZ());
		}
		// All fields share the big name, and the small name is made from the code, so the small
		// codes 1 and 2 and one big area are expected.
		lf2Data.addField(new LF2Field(LF2Field.FIELD_TYPE_FIELD, 1, smallCode, "大字", "小字" + smallCode, placeName,
				points, null, 0, polyline, lf2Data));
	}

	@Test
	public void fieldsOfOneSmallCodeMakeOneLoop() {
		LF2Data lf2Data = new LF2Data("t.pol", "/tmp/t.pol");
		LF2PntRec a = point(lf2Data, "1", 0, 0), b = point(lf2Data, "2", 10, 0), c = point(lf2Data, "3", 20, 0);
		LF2PntRec d = point(lf2Data, "4", 20, 10), e = point(lf2Data, "5", 10, 10), f = point(lf2Data, "6", 0, 10);
		LF2PntRec g = point(lf2Data, "7", 30, 0), h = point(lf2Data, "8", 30, 10);
		// 右回りの筆
		field(lf2Data, 1, "1", a, f, e, b, a);
		field(lf2Data, 1, "2", b, e, d, c, b);
		// The field with code 2 spans x 20 to 30 and shares the edge c–d with field 2.
		field(lf2Data, 2, "3", c, d, h, g, c);

		// The asserted result is 2 then 1, matching the two small loops and the one big loop read
		// back below.
		assertArrayEquals(new int[] { 2, 1 }, LF2LoopAction.createBigSmall(lf2Data));
		double[] areas = new double[2];
		for (Object object : lf2Data.getSmallList()) {
			LF2Field small = (LF2Field) object;
			// Results are indexed by small code minus one; the absolute value removes the sign
			// that comes from loop direction.
			areas[small.getSmallCode() - 1] = Math.abs(small.getPolyline3d().getArea2D());
		}
		// Code 1 joins two 10 by 10 fields into 200, and code 2 is 100; the big area is 300.
		assertArrayEquals(new double[] { 200.0, 100.0 }, areas, 1e-9);
		assertEquals(300.0, Math.abs(((LF2Field) lf2Data.getBigList().get(0)).getPolyline3d().getArea2D()), 1e-9);
	}
}
