/*
 * Tests the static edit operations on selected shapes: splitting, separating, inserting
 * intersections, moving by region, subtracting, deleting unselected records and listing parts.
 * Each test builds fresh in-memory data whose records carry a numeric ID, a NAME of "N" plus the
 * ID, and one polyline per given ring. edit() gives an undo record for operations that log their
 * changes. The areas asserted below follow from clockwise outer rings counting positive and
 * counter-clockwise holes negative in a record's area.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 選択したシェープの編集(分割、分離、交点挿入、範囲移動、引く、選択以外の削除、パート)が入力から求めるもの。
 */
public class SHPSelectEditTest {

	private static Polyline3d ring(double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], 0.0);
		}
		return polyline3d;
	}

	/** 右回り(外周)の矩形 */
	private static Polyline3d rect(double x0, double y0, double x1, double y1) {
		return ring(x0, y0, x0, y1, x1, y1, x1, y0, x0, y0);
	}

	/** 左回り(内周)の矩形 */
	private static Polyline3d hole(double x0, double y0, double x1, double y1) {
		return ring(x0, y0, x1, y0, x1, y1, x0, y1, x0, y0);
	}

	private static SHPData data(int shapeType) {
		return new SHPData(shapeType, "t.shp", "t.shp", new String[] {"ID", "NAME"}, new char[] {'N', 'C'},
				new int[] {5, 10}, new int[] {0, 0}, null, null, new SimpleReport());
	}

	/**
	 * Sets ID and NAME, adds each ring as a part, then adds the record to data.
	 */
	private static SHPRecord record(SHPData data, int id, Polyline3d... parts) {
		SHPRecord record = data.createNewRecord();
		record.setAttributeInt("ID", id);
		record.setAttributeString("NAME", "N" + id);
		for (int i = 0; i < parts.length; i++) {
			record.addElement(new SHPPolyline(parts[i], false, true, record));
		}
		data.addRecord(record);
		return record;
	}

	private static GeoStateEdit edit() {
		return new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
	}

	@Test
	public void dividePolylineKeepsFrontAndMakesRecordOfBack() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYLINE_0);
		SHPRecord record = record(data, 7, ring(0, 0, 1, 0, 2, 0, 3, 1, 4, 1));
		SHPPolyline line = record.getShpPolylineAlive()[0];
		GeoStateEdit edit = edit();
		// Splitting at index 4, the last vertex, returns null. Splitting at index 2 leaves x 0,1,2
		// on the line and puts x 2,3,4 on the back half, with (2,0) in both.
		assertNull(SHPEditOperation.dividePolyline(line, 4, edit, "t", null));
		SHPPolyline back = SHPEditOperation.dividePolyline(line, 2, edit, "t", null);
		assertArrayEquals(new double[] {0, 1, 2}, java.util.Arrays.copyOf(line.getX(), line.getCount()), 0.0);
		assertArrayEquals(new double[] {2, 3, 4}, java.util.Arrays.copyOf(back.getX(), back.getCount()), 0.0);
		// The back half goes into a new record with ID 7+1=8 and the NAME copied. That record is
		// alive in data, and the back part appears in the undo pre-state.
		assertEquals(8, back.getShpRecord().getAttributeInt("ID"));
		assertEquals("N7", back.getShpRecord().getAttributeString("NAME"));
		assertEquals(2, data.getRecordArrayAlive().length);
		assertTrue(edit.getPreState().containsKey(back));
	}

	@Test
	public void separateMovesOuterWithItsHoleAndKnowsInnerParts() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		SHPRecord record = record(data, 1, rect(0, 0, 10, 10), hole(2, 2, 8, 8), rect(20, 0, 30, 10));
		SHPPolyline[] parts = record.getShpPolylineAlive();
		// parts[1] is the counter-clockwise hole, so it counts as an inner part.
		assertTrue(SHPEditOperation.isInnerPart(parts[1]));
		assertFalse(SHPEditOperation.isInnerPart(parts[0]));
		// 内周だけは分離しない
		assertFalse(SHPEditOperation.separateRecordNormal(parts[1], false, "t", null));
		assertTrue(SHPEditOperation.separateRecordNormal(parts[0], false, "t", null));
		// Moving the first outer ring with its hole leaves only the 20..30 square in the original
		// record, area 100. The new record holds 100 - 36 = 64 in two parts, and since it has a
		// single outer ring it cannot be separated again.
		SHPEditOperation.moveToNewRecord(new SHPPolyline[] {parts[0], parts[1]}, edit(), null);
		assertEquals(100.0, record.getArea2D(), 1e-9);
		SHPRecord[] alive = data.getRecordArrayAlive();
		assertEquals(2, alive.length);
		assertEquals(64.0, alive[1].getArea2D(), 1e-9);
		assertEquals(2, alive[1].getShpPolylineAlive().length);
		// 外周が１つなら分離できない
		assertFalse(SHPEditOperation.separateRecordNormal(alive[1].getShpPolylineAlive()[0], false, "t", null));
	}

	@Test
	public void dividePolygonByCrossingLine() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		SHPRecord record = record(data, 1, rect(0, 0, 10, 10));
		Polyline2d line = new Polyline2d(2);
		line.add(4, -5);
		line.add(4, 15);
		// The line x=4 crosses the square fully. The pieces come out as 6 x 10 = 60 first and then
		// 4 x 10 = 40.
		PolygonOutside[] pieces = SHPDividePolygonAction.divide(record, line);
		assertEquals(2, pieces.length);
		assertEquals(60.0, Math.abs(pieces[0].getArea2D()), 1e-6);
		assertEquals(40.0, Math.abs(pieces[1].getArea2D()), 1e-6);
		// 端点がポリゴンの中
		Polyline2d inside = new Polyline2d(2);
		inside.add(4, -5);
		inside.add(4, 5);
		// A line that ends inside the polygon gives null.
		assertNull(SHPDividePolygonAction.divide(record, inside));
		// 外周が２つでも、分割線と交わらなければ分割しない
		SHPRecord two = record(data, 2, rect(0, 20, 10, 30), rect(20, 20, 30, 30));
		Polyline2d between = new Polyline2d(2);
		between.add(15, 15);
		between.add(15, 35);
		// x=15 passes between the two outer rings and crosses neither, so there is no split.
		assertNull(SHPDividePolygonAction.divide(two, between));
	}

	@Test
	public void insertIntersectionAddsCrossingToBothLines() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYLINE_0);
		SHPPolyline target = record(data, 1, ring(0, 0, 10, 0)).getShpPolylineAlive()[0];
		SHPPolyline other = record(data, 2, ring(4, -5, 4, 5)).getShpPolylineAlive()[0];
		int[] count = new int[2];
		// One point is added to each line, so both counters become 1. The crossing (4,0) becomes
		// vertex 1 of both lines.
		SHPInsertIntersectAction.insertIntersection(target, data.getPolylineArray(), edit(), count);
		assertArrayEquals(new int[] {1, 1}, count);
		assertEquals(4.0, target.getX()[1], 1e-9);
		assertEquals(0.0, other.getY()[1], 1e-9);
	}

	@Test
	public void moveRegionMovesOnlyWhollyInsideElements() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYLINE_0);
		SHPPolyline in = record(data, 1, ring(1, 1, 2, 2)).getShpPolylineAlive()[0];
		SHPPolyline across = record(data, 2, ring(1, 1, 20, 1)).getShpPolylineAlive()[0];
		Polyline2d region = new Polyline2d(4);
		region.add(0, 0);
		region.add(0, 5);
		region.add(5, 5);
		region.add(5, 0);
		// Only the element wholly inside the 0..5 square moves, by (10,-1): (1,1) becomes (11,0).
		// The line reaching x=20 stays where it is.
		assertEquals(1, SHPMoveRegionAction.moveInside(data, region, 10, -1, edit()));
		assertEquals(11.0, in.getX()[0], 1e-9);
		assertEquals(0.0, in.getY()[0], 1e-9);
		assertEquals(1.0, across.getX()[0], 0.0);
	}

	@Test
	public void subtractCutsOnlySelectedOuter() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		SHPRecord record = record(data, 1, rect(0, 0, 10, 10), rect(20, 0, 30, 10));
		SHPPolyline outer = record.getShpPolylineAlive()[0];
		// Cutting 5..15 x -5..15 from the first 10 square leaves 5 x 10 = 50, clockwise so -50.
		// The record area is then 50 + 100 from the second outer ring = 150.
		SHPPolyline first = SHPPolygonSubtractAction.subtract(outer, rect(5, -5, 15, 15), edit(), null);
		assertEquals(-50.0, first.getArea2D(), 1e-6);
		assertEquals(150.0, record.getArea2D(), 1e-6);
		// 中に引くと内周ができる
		SHPPolygonSubtractAction.subtract(first, rect(1, 1, 2, 2), edit(), null);
		// Subtracting a 1 x 1 square from inside the first ring adds a hole, giving 150 - 1 = 149.
		assertEquals(149.0, record.getArea2D(), 1e-6);
	}

	@Test
	public void leaveSelectedDeletesOtherRecordsOfSameData() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		SHPRecord keep = record(data, 1, rect(0, 0, 1, 1));
		record(data, 2, rect(2, 0, 3, 1));
		record(data, 3, rect(4, 0, 5, 1));
		// The string entry is ignored, so the map has a single entry for data holding the kept
		// record.
		Map<SHPData, Set<SHPRecord>> map = SHPLeaveSelectedRecordAction.collectSelectedRecord(
				new Object[] {keep.getShpPolylineAlive()[0], "not shape"});
		assertEquals(1, map.size());
		// deleteOtherRecord returns 2 for records 2 and 3, and keep still has a live part.
		assertEquals(2, SHPLeaveSelectedRecordAction.deleteOtherRecord(data, map.get(data), edit(), new SimpleReport()));
		assertEquals(1, data.getRecordArrayAlive().length);
		assertTrue(keep.hasAliveElem());
	}

	@Test
	public void polygonPartListsRecordsWithSeveralParts() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		record(data, 1, rect(0, 0, 10, 10), hole(2, 2, 8, 8));
		record(data, 2, rect(20, 0, 30, 10));
		CheckInfo checkInfo = new CheckInfo(10);
		// Only record 1 has more than one part, so 1 is returned. checkInfo ends with two entries,
		// as many as that record's parts.
		assertEquals(1, SHPPolygonPartAction.listupPart(data, checkInfo, new Rect3d(), 0));
		assertEquals(2, checkInfo.size());
	}
}
