/*
 * Tests four static bulk-edit routines on small hand-built polygon and point layers: duplicate
 * deletion, self-intersection repair, absorption of small polygons into neighbours, and snapping
 * part of a line onto a reference. Helpers build rings from flat x,y pairs and records with one
 * NAME field. A GeoStateEdit built from a zero vector is passed where a routine takes one. Each
 * test checks return counts, alive flags, ring counts and 2D areas.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * シェープの一括編集(重複削除、自己交差の修正、隣接ポリゴンへの吸収、部分的に沿わせる)が
 * 入力から求めるもの。
 */
public class SHPEditActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Turns flat x,y pairs into a polyline at z 0; callers repeat the first point at the end to
	 * close a ring.
	 */
	private static Polyline3d ring(double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], 0.0);
		}
		return polyline3d;
	}

	/** 右回り(シェープの外周)の矩形 */
	private static Polyline3d rect(double x0, double y0, double x1, double y1) {
		return ring(x0, y0, x0, y1, x1, y1, x1, y0, x0, y0);
	}

	/**
	 * Every layer has one character field NAME of width 10, so any attribute comparison in these
	 * tests depends on NAME alone.
	 */
	private static SHPData data(int shapeType) {
		return new SHPData(shapeType, "t.shp", "t.shp", new String[] {"NAME"}, new char[] {'C'},
				new int[] {10}, new int[] {0}, null, null, new SimpleReport());
	}

	/**
	 * Each ring becomes one part of a single record, and the record is added to the data before it
	 * is returned, so callers can keep a handle to check alive flags or areas later.
	 */
	private static SHPRecord polygon(SHPData data, String name, Polyline3d... rings) {
		SHPRecord record = data.createNewRecord();
		record.setAttributeString("NAME", name);
		for (int i = 0; i < rings.length; i++) {
			record.addElement(new SHPPolyline(rings[i], false, true, record));
		}
		data.addRecord(record);
		return record;
	}

	private static GeoStateEdit edit() {
		return new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
	}

	@Test
	public void deleteDualRemovesLaterRecordsWithSameShapeAndAttributes() {
		// シェープファイルに書いて読み戻したもので調べる
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		// The records are: 0 is square A; 1 is the same square with A but a different start vertex
		// and direction; 2 is the same square with B; 3 is A on a 10 by 5 rectangle. Only record 1
		// duplicates an earlier record in both shape and attribute.
		polygon(data, "A", rect(0, 0, 10, 10));
		// 始点と向きが違っても同じ形
		polygon(data, "A", ring(10, 10, 10, 0, 0, 0, 0, 10, 10, 10));
		polygon(data, "B", rect(0, 0, 10, 10));
		polygon(data, "A", rect(0, 0, 10, 5));
		File file = new File(folder.getRoot(), "dual.shp");
		// The layer goes through a write and read so the comparison runs on geometry and
		// attributes as stored in the file.
		assertTrue(SHPWriteUtil.writeShpFile(data, file, new SimpleReport(), null, false));
		SHPData read = new SHPReader().readShpFile(file.getAbsolutePath(), "dual", null, null, new SimpleReport(), false, null);
		SHPRecord[] records = read.getRecordArrayAlive();

		CheckInfo confirmInfo = new CheckInfo(10);
		// One deletion with one confirm entry, and only the later copy (index 1) loses its
		// elements; the first occurrence is kept.
		assertEquals(1, SHPDeleteDualAction.deleteDual(read, confirmInfo, edit(), null));
		assertEquals(1, confirmInfo.size());
		assertTrue(records[0].hasAliveElem());
		assertFalse(records[1].hasAliveElem());
		assertTrue(records[2].hasAliveElem());
		assertTrue(records[3].hasAliveElem());

		// ポイントは同じXY座標と属性
		SHPData points = data(SHPDef.SHAPE_TYPE_POINT_0);
		// The first two points match in XY and NAME; the third differs only in Y (3 against 2).
		double[][] xy = {{1, 2}, {1, 2}, {1, 3}};
		for (int i = 0; i < xy.length; i++) {
			SHPRecord record = points.createNewRecord();
			record.setAttributeString("NAME", "P");
			record.addElement(new SHPPoint(xy[i][0], xy[i][1], 0.0, true, false, record));
			points.addRecord(record);
		}
		// A null edit is passed here, and one point is still removed, leaving two.
		assertEquals(1, SHPDeleteDualAction.deleteDual(points, new CheckInfo(10), null, null));
		assertEquals(2, points.getRecordArrayAlive().length);
	}

	@Test
	public void correctSelfIntersectionSplitsRingIntoSameOrientedRings() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		// 8の字(交点 5,5)
		SHPRecord bowTie = polygon(data, "X", ring(0, 0, 0, 10, 10, 0, 10, 10, 0, 0));
		// Y is an ordinary square, so a return of 1 shows only the bow tie was changed.
		polygon(data, "Y", rect(20, 0, 30, 10));

		CheckInfo confirmInfo = new CheckInfo(10);
		assertEquals(1, SHPCorrectSelfIntersectionAction.correct(data, confirmInfo, edit(), null));
		// After the repair the same record holds two alive rings instead of one.
		SHPPolyline[] rings = bowTie.getShpPolylineAlive();
		assertEquals(2, rings.length);
		for (int i = 0; i < rings.length; i++) {
			Polyline3d polyline3d = rings[i].getPolyline3d();
			assertFalse(Geom2d.hasSelfIntersection(polyline3d.size(), polyline3d.getX(), polyline3d.getY()));
			// 三角形2つ、どちらも外周(右回り)
			assertEquals(-25.0, polyline3d.getArea2D(), 1e-9);
		}
		// The record area 50 is the sum of the two triangles, so no area is lost or doubled by the
		// split.
		assertEquals(50.0, bowTie.getArea2D(), 1e-9);
	}

	@Test
	public void absorbMergesSmallPolygonIntoNeighborWithLongestBorder() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		// A and B are 10 by 10 squares (area 100) stacked on y=10; they are above the threshold of
		// 20 and stay as they are.
		SHPRecord a = polygon(data, "A", rect(0, 0, 10, 10));
		SHPRecord b = polygon(data, "B", rect(0, 10, 10, 20));
		// Aと長さ3、Bと長さ2の境界を共有する
		SHPRecord small = polygon(data, "S", rect(10, 7, 12, 12));
		// T has area 1, below the threshold, but it touches nothing.
		SHPRecord alone = polygon(data, "T", rect(50, 50, 51, 51));

		CheckInfo checkInfo = new CheckInfo(10);
		CheckInfo confirmInfo = new CheckInfo(10);
		// The return of 1 counts only S; A grows by S's 10 to 110, stays one ring and keeps its
		// name, while B is unchanged.
		assertEquals(1, SHPAbsorpNeighborAction.absorb(new SHPData[] {data}, 20.0, checkInfo, confirmInfo, edit(), null));
		assertFalse(small.hasAliveElem());
		assertEquals(110.0, a.getArea2D(), 1e-6);
		assertEquals(1, a.getShpPolylineAlive().length);
		assertEquals("A", a.getAttributeString("NAME"));
		assertEquals(100.0, b.getArea2D(), 1e-9);
		// 隣の無い小さいポリゴンはそのまま
		assertTrue(alone.hasAliveElem());
		// The check list ends up with exactly one entry.
		assertEquals(1, checkInfo.size());
	}

	@Test
	public void absorbFillsTheHoleOfTheNeighbor() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		// 穴(左回り)のあるポリゴンと、その穴を埋める小さいポリゴン
		SHPRecord a = polygon(data, "A", rect(0, 0, 10, 10), ring(4, 4, 6, 4, 6, 6, 4, 6, 4, 4));
		SHPRecord small = polygon(data, "S", rect(4, 4, 6, 6));

		assertEquals(1, SHPAbsorpNeighborAction.absorb(new SHPData[] {data}, 20.0, new CheckInfo(10), new CheckInfo(10), edit(), null));
		assertFalse(small.hasAliveElem());
		// Absorbing S removes the hole, bringing A back to the full 100.
		assertEquals(100.0, a.getArea2D(), 1e-6);
	}

	@Test
	public void absorbIntoTheIslandInItsHoleKeepsTheIsland() {
		SHPData data = data(SHPDef.SHAPE_TYPE_POLYGON_0);
		// 穴のある小さいポリゴン(面積36)と、その穴を埋める大きいポリゴン(面積64)
		SHPRecord frame = polygon(data, "F", rect(0, 0, 10, 10), ring(1, 1, 9, 1, 9, 9, 1, 9, 1, 1));
		SHPRecord island = polygon(data, "I", rect(1, 1, 9, 9));

		// The smaller frame is merged into the island it surrounds, even though the frame encloses
		// the island.
		assertEquals(1, SHPAbsorpNeighborAction.absorb(new SHPData[] {data}, 50.0, new CheckInfo(10), new CheckInfo(10), edit(), null));
		assertFalse(frame.hasAliveElem());
		// The island takes over the outer square, so its area becomes 100.
		assertEquals(100.0, island.getArea2D(), 1e-6);
	}

	@Test
	public void alongPartReplacesNearRunByReferencePart() {
		// The reference runs along y=0 from x 0 to 10 with a bump up to (5,1).
		Polyline3d refer = ring(0, 0, 3, 0, 5, 1, 7, 0, 10, 0);
		// The target's middle vertices (0,0.2) and (10,0.2) are each 0.2 from the reference ends
		// (0,0) and (10,0), which is within the 0.5 tolerance.
		Polyline3d target = ring(-5, 5, 0, 0.2, 10, 0.2, 15, 5);
		Polyline3d result = SHPAlongPartAction.alongPart(target, refer, 0.5);
		assertNotNull(result);
		// The expected result keeps the target's outer vertices and splices in the whole reference
		// run, including the bump at (5,1), which lies 0.8 from the target.
		double[] x = {-5, 0, 3, 5, 7, 10, 15};
		double[] y = {5, 0, 0, 1, 0, 0, 5};
		assertEquals(x.length, result.size());
		for (int i = 0; i < x.length; i++) {
			assertEquals(x[i], result.getX()[i], 1e-9);
			assertEquals(y[i], result.getY()[i], 1e-9);
		}
		// 参照から遠い場合は置き換えない
		assertNull(SHPAlongPartAction.alongPart(target, refer, 0.1));
	}
}
