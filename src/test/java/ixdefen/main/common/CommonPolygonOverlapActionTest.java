/*
 * Checks listupOverlap on five squares. With the flag false it counts partial overlaps, A–B and
 * B–D, giving 2. With true it lists polygons inside others, C in A, giving 1. D touching A only
 * along an edge counts in neither. The intersection of A's and B's areas must measure 25 whatever
 * the rings' orientation, and its largest loop must have at least five points.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * ポリゴンの重なり・ポリゴンの内側 が入力から求めるもの。
 */
public class CommonPolygonOverlapActionTest {

	/** 右回りの正方形のポリゴンを加える */
	static SHPRecord addSquare(SHPData data, double x0, double y0, double size, String name) {
		// Points go up, right, then down, i.e. clockwise, and repeat the first point to close.
		Polyline3d square = new Polyline3d(5);
		square.add(x0, y0, 0.0);
		square.add(x0, y0 + size, 0.0);
		square.add(x0 + size, y0 + size, 0.0);
		square.add(x0 + size, y0, 0.0);
		square.add(x0, y0, 0.0);
		SHPRecord record = data.createNewRecord();
		record.setAttributeMisc("NAME", name, new SimpleReport());
		record.addElement(new SHPPolyline(square, false, true, record));
		data.addRecord(record);
		record.setRecordNumber(data.size());
		return record;
	}

	/**
	 * A polygon shapefile with one character field, NAME, of width 10.
	 */
	static SHPData createPolygonData() {
		return new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"NAME"}, new char[] {'C'},
				new int[] {10}, new int[] {0}, null, null, new SimpleReport());
	}

	@Test
	public void partialOverlapsAndPolygonsInsideOthersAreListedApart() {
		SHPData data = createPolygonData();
		addSquare(data, 0, 0, 10, "A");
		addSquare(data, 5, 5, 10, "B");   // Aと25平方メートル重なる
		addSquare(data, 1, 1, 2, "C");    // Aの内側
		addSquare(data, 10, 0, 6, "D");   // Aと辺で接するだけ、Bと重なる(5x1)
		addSquare(data, 40, 40, 5, "E");  // 離れている

		CheckInfo overlap = new CheckInfo(10);
		// The one-element int array is passed but not asserted.
		int overlapCount = CommonPolygonOverlapAction.listupOverlap(data, false, overlap, new int[1], null);
		assertEquals(2, overlapCount);
		assertEquals(2, overlap.size());

		CheckInfo inside = new CheckInfo(10);
		assertEquals(1, CommonPolygonOverlapAction.listupOverlap(data, true, inside, new int[1], null));

		// 重なりの面積は外周と内周の向きによらない
		java.awt.geom.Area a = CommonPolygonOverlapAction.createArea(data.getRecordArrayAlive()[0]);
		a.intersect(CommonPolygonOverlapAction.createArea(data.getRecordArrayAlive()[1]));
		// A spans 0 to 10 and B spans 5 to 15, so the common square is 5 × 5 = 25.
		assertEquals(25.0, CommonPolygonOverlapAction.getArea(a), 1.0e-9);
		assertTrue(CommonPolygonOverlapAction.getLargestLoop(a).size() >= 5);
	}
}
