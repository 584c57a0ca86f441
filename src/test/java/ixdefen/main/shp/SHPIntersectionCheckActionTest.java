/*
 * Checks that the self-intersection check reports, for each polygon, only the crossing of that
 * polygon. Two bow-tie polygons are built 20 apart in one layer. The private hasSelfIntersection
 * method is called once per record with a shared CheckInfo and a shared list. The test then checks
 * the count and X of each reported point.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.SimpleReport;

/**
 * シェープ 交差チェックの自己交差: ポリゴンごとに、そのポリゴンの交点だけを報告すること。
 */
public class SHPIntersectionCheckActionTest {

	/** 8の字(蝶ネクタイ)のポリゴン。交点は (x0+5, 5) */
	private static SHPRecord bowTie(SHPData data, double x0) {
		// The edges from (x0,10) to (x0+10,0) and from (x0+10,10) to (x0,0) are the two crossing
		// diagonals of the ring.
		Polyline3d ring = new Polyline3d(5);
		ring.add(x0, 0, 0);
		ring.add(x0, 10, 0);
		ring.add(x0 + 10, 0, 0);
		ring.add(x0 + 10, 10, 0);
		ring.add(x0, 0, 0);
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPolyline(ring, false, true, record));
		data.addRecord(record);
		return record;
	}

	@Test
	public void eachBowTieReportsOnlyItsOwnCrossing() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		// With x0 = 0 and 20 the crossings lie at x=5 and x=25.
		SHPRecord[] records = {bowTie(data, 0), bowTie(data, 20)};

		SHPIntersectionCheckAction action = new SHPIntersectionCheckAction("シェープ 交差チェック",
				ActionTestUtil.mediator());
		CheckInfo info = new CheckInfo(10);
		// 交差チェックと同じく、1つのリストをすべてのレコードに使う
		ArrayList selfIntersection = new ArrayList(10);
		for (SHPRecord record : records) {
			// The record is checked under the layer name t.shp, with the boolean argument false.
			ActionTestUtil.call(action, "hasSelfIntersection", "t.shp", record, info, false, selfIntersection);
		}

		// Two entries, one per record, show the second call did not report the first record's
		// crossing again from the shared list.
		assertEquals(2, info.size());
		CheckSet[] checkSets = info.getCheckSet();
		// The entries come back in call order: 5 for the first bow tie and 25 for the second.
		assertEquals(5.0, checkSets[0].getPoint3d().x, 1e-9);
		assertEquals(25.0, checkSets[1].getPoint3d().x, 1e-9);
	}
}
