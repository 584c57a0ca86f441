/*
 * Checks that polygon uniting merges only records that share an edge and carry the same attribute.
 * The squares are built with the helpers of the overlap test. One run joins b into a: a stays
 * alive with the merged outline, b is left with no alive element, and the CheckInfo receives one
 * entry. A second run on the already united data must find nothing more to join.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.util.CheckInfo;

/**
 * 同じ属性のポリゴンを結合 が入力から求めるもの。
 */
public class CommonUnitePolygonActionTest {

	@Test
	public void neighboursWithTheSameAttributesBecomeOneRecord() {
		SHPData data = CommonPolygonOverlapActionTest.createPolygonData();
		SHPRecord a = CommonPolygonOverlapActionTest.addSquare(data, 0, 0, 10, "森");
		// b shares the edge x=10 with a and has the same attribute, so it is the only pair that
		// can be joined.
		SHPRecord b = CommonPolygonOverlapActionTest.addSquare(data, 10, 0, 10, "森");   // 辺を共有
		SHPRecord c = CommonPolygonOverlapActionTest.addSquare(data, 20, 0, 10, "畑");   // 属性が違う
		SHPRecord d = CommonPolygonOverlapActionTest.addSquare(data, 50, 0, 10, "森");   // 離れている

		CheckInfo confirm = new CheckInfo(10);
		// The expected count of 1 comes from a and b alone: c touches b but has a different
		// attribute, and d shares no edge with any square.
		assertEquals(1, CommonUnitePolygonAction.unitePolygon(data, confirm, new int[1], null, null));
		assertEquals(1, confirm.size());
		assertTrue(a.hasAliveElem());
		assertFalse(b.hasAliveElem());
		assertTrue(c.hasAliveElem());
		assertTrue(d.hasAliveElem());

		// 結合したレコードは20x10の1つの外周(右回り)
		SHPPolyline[] parts = a.getShpPolylineAlive();
		assertEquals(1, parts.length);
		// Two 10x10 squares give an area of 200. The signed 2D area is -200 because the outer ring
		// runs clockwise, while the Area built from the record reports the unsigned 200.
		assertEquals(-200.0, parts[0].getPolyline3d().getArea2D(), 1.0e-9);
		assertEquals(200.0, CommonPolygonOverlapAction.getArea(CommonPolygonOverlapAction.createArea(a)), 1.0e-9);

		// もう一度実行しても結合するものはない
		assertEquals(0, CommonUnitePolygonAction.unitePolygon(data, new CheckInfo(10), new int[1], null, null));
	}
}
