/*
 * Checks two helpers used by shape editing: the finder for vertices that can be removed, and the
 * record builder and attribute check used when new polygons or points are made from figures. The
 * surplus helper unpacks flat x,y,z triples into parallel arrays before it calls getSurplusPoint.
 * The creation tests build in-memory SHPData with a numeric ID field and a character NAME field.
 * They take the default attributes from createAttrInfo, edit them, and pass them to addRecords,
 * which appends to that same data. Each test makes its own data, so no state is shared between
 * tests.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.AttrInfo;
import ixdefen.util.SimpleReport;

/**
 * 余分な点を削除 と 新規ポリゴン が入力から求めるもの。
 */
public class SHPNewRemoveSurplusTest {

	/**
	 * Splits a flat list of x,y,z triples into three parallel arrays and returns one flag per
	 * vertex from getSurplusPoint, where true marks a vertex that can be dropped. Because n comes
	 * from integer division, a trailing incomplete triple is ignored.
	 */
	private static boolean[] surplus(double... xyz) {
		int n = xyz.length / 3;
		double[] x = new double[n], y = new double[n], z = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xyz[3 * i];
			y[i] = xyz[3 * i + 1];
			z[i] = xyz[3 * i + 2];
		}
		return SHPRemoveSurplusPointAction.getSurplusPoint(n, x, y, z);
	}

	/**
	 * In the first case, (1,0) and (2,0) lie between their neighbours on y=0 and are flagged;
	 * (3,0) is a corner and the two ends stay. In the closed case, the start (1,0) sits on the
	 * edge from (0,0) to (2,0), so index 0 is true while the repeated end stays false. In the last
	 * case the closed four-point ring (0,0)-(1,0)-(2,0)-(0,0) would fall below a triangle, so
	 * every flag is false.
	 */
	@Test
	public void pointsOnTheLineBetweenTheirNeighboursAreSurplus() {
		// 同じ直線上に続く2点は余分、角と端点は残す
		assertArrayEquals(new boolean[] {false, true, true, false, false},
				surplus(0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 3, 1, 0));
		// XYは直線上でもZが違う点、折り返す点は残す
		assertArrayEquals(new boolean[] {false, false, false}, surplus(0, 0, 0, 1, 0, 5, 2, 0, 0));
		// The middle point (2,0,0) is on the XY line but not between (0,0,0) and (1,0,0), because
		// the line turns back, so it is kept.
		assertArrayEquals(new boolean[] {false, false, false}, surplus(0, 0, 0, 2, 0, 0, 1, 0, 0));
		// 閉じた線は始点も調べる (始点が辺の途中)、終点は始点と一緒に直す
		assertArrayEquals(new boolean[] {true, false, false, false, false, false},
				surplus(1, 0, 0, 2, 0, 0, 2, 2, 0, 0, 2, 0, 0, 0, 0, 1, 0, 0));
		// 三角形より少なくはしない
		assertArrayEquals(new boolean[] {false, false, false, false}, surplus(0, 0, 0, 1, 0, 0, 2, 0, 0, 0, 0, 0));
	}

	/**
	 * Repeats the first point as the fifth so the ring is closed; for size 10 the signed area
	 * starts at +100, and the test expects addRecords to reverse that.
	 */
	private static Polyline3d square(double x0, double y0, double size) {
		// 左回り (選択された図形は正の面積にそろえて渡される)
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(x0, y0, 0.0);
		polyline3d.add(x0 + size, y0, 0.0);
		polyline3d.add(x0 + size, y0 + size, 0.0);
		polyline3d.add(x0, y0 + size, 0.0);
		polyline3d.add(x0, y0, 0.0);
		return polyline3d;
	}

	@Test
	public void newPolygonsTakeTheFiguresClockwiseWithTheEnteredAttributes() {
		// The ID field is numeric with width 9 and NAME is character with width 10, both with 0
		// decimals.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"ID", "NAME"},
				new char[] {'N', 'C'}, new int[] {9, 10}, new int[] {0, 0}, null, null, new SimpleReport());
		Polyline3d[] figures = {square(0, 0, 10), square(20, 0, 10)};
		AttrInfo attrInfo = SHPNewAction.createAttrInfo(data);
		// With no records in the data, the proposed ID is "1".
		assertEquals("1", attrInfo.getAttributeValue(0));
		attrInfo.setAttributeValue(1, "林班");

		// ひとつのレコードに2つのパート
		SHPRecord[] one = SHPNewAction.addRecords(data, figures, attrInfo, false, false, new SimpleReport());
		// With both flags false, the two squares become one record with two parts instead of two
		// records.
		assertEquals(1, one.length);
		SHPElem[] parts = one[0].getShpElems();
		assertEquals(2, parts.length);
		for (int i = 0; i < parts.length; i++) {
			SHPPolyline polyline = (SHPPolyline) parts[i];
			assertTrue(polyline.isClosed());
			// Each +100 input square comes out as a closed ring with signed area -100, so
			// addRecords turned it clockwise.
			assertEquals(-100.0, polyline.getPolyline3d().getArea2D(), 1.0e-9);
		}
		assertEquals("林班", one[0].getAttributeString("NAME"));

		// 図形ごとのレコードで、IDを入力値から1ずつ増やす
		attrInfo.setAttributeValue(0, "5");
		SHPRecord[] many = SHPNewAction.addRecords(data, figures, attrInfo, true, true, new SimpleReport());
		assertEquals(2, many.length);
		// With both flags true, each figure gets its own record and the IDs count up from the
		// entered 5: the first figure gets 5 and the second gets 6.
		assertEquals(5, many[0].getAttributeInt("ID"));
		assertEquals(6, many[1].getAttributeInt("ID"));
		// Three alive records are the one from the first call plus the two from this call, so
		// addRecords adds to data and does not replace its records.
		assertEquals(3, data.getRecordCountAlive());
	}

	@Test
	public void attributeValuesMustFitTheFields() {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"ID", "NAME"},
				new char[] {'N', 'C'}, new int[] {9, 4}, new int[] {0, 0}, null, null, new SimpleReport());
		AttrInfo attrInfo = SHPNewAction.createAttrInfo(data);
		// The default values fit the fields, so checkInfo returns null; a problem comes back as a
		// message string instead.
		assertNull(SHPNewAction.checkAttrInfo(attrInfo, data.getDbfData()));
		attrInfo.setAttributeValue(0, "abc");
		// "abc" in the numeric ID field gives the not-a-number message.
		assertTrue(SHPNewAction.checkAttrInfo(attrInfo, data.getDbfData()).indexOf("数値ではありません") >= 0);
		attrInfo.setAttributeValue(0, "12");
		attrInfo.setAttributeValue(1, "ABCDE");
		// "ABCDE" has five characters but NAME is only 4 wide, so the too-long message is
		// returned; ID was reset to "12" first so that only this error remains.
		assertTrue(SHPNewAction.checkAttrInfo(attrInfo, data.getDbfData()).indexOf("長すぎます") >= 0);
	}

	@Test
	public void severalPointsGiveOneRecordEachEvenWhenOneRecordIsChosen() {
		// ポイントのレコードは1点だけなので、ひとつのレコードを選んでも点ごとのレコード
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_Z, "p.shp", "p.shp", new String[] {"ID"},
				new char[] {'N'}, new int[] {9}, new int[] {0}, null, null, new SimpleReport());
		// Three one-vertex figures at x = 0, 10 and 20.
		Polyline3d[] figures = new Polyline3d[3];
		for (int i = 0; i < figures.length; i++) {
			figures[i] = new Polyline3d(1);
			figures[i].add(10.0 * i, 0.0, 0.0);
		}
		SHPRecord[] records = SHPNewAction.addRecords(data, figures, SHPNewAction.createAttrInfo(data), false, false,
				new SimpleReport());
		// Although one-record mode was chosen (both flags false), the point layer still gives one
		// record per figure. The third record holds its single point at x=20.
		assertEquals(3, records.length);
		assertEquals(1, records[2].getShpElems().length);
		assertEquals(20.0, records[2].getShpElems()[0].getReferPoint().x, 0.0);
	}
}
