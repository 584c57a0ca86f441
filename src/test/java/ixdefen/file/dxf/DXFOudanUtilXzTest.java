/*
 * Builds cross-sections as polylines, with x the offset from the centre, y the section's chainage
 * and z the elevation, and checks DXFOudanUtilXz on them. The tests cover joining the lines and
 * polylines of two layers into one left-to-right profile, grouping sections by elevation, and
 * taking the upper profile of several lines. They also cut a closed valley polygon at given
 * elevations into segments, band areas and band polygons.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.Polyline3Cs;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 横断（X=中心からの距離、Z=標高）の地盤線・ポリゴンの計算を確かめる。
 */
public class DXFOudanUtilXzTest {

	/** 追加距離 y の横断面の点列 (x, z, x, z, ...) */
	private static Polyline3d xz(double y, double... xz) {
		Polyline3d polyline3d = new Polyline3d(xz.length / 2);
		for (int i = 0; i < xz.length; i += 2) {
			// Every point gets the same y, so y carries the chainage of the section.
			polyline3d.add(xz[i], y, xz[i + 1]);
		}
		return polyline3d;
	}

	@Test
	public void linesOfGroundAndStructureAreJoinedLeftToRight() {
		DXFData data = new DXFData(new Rect3d(), "oudan.dxf", "/tmp/oudan.dxf");
		data.addLayer("地盤", 7, 0);
		data.addLayer("構造物", 7, 0);
		// 右から左へ引いたラインと、その左端につながるポリライン
		data.addLine(10, 40, 100, 0, 40, 102, "地盤", 256);
		data.addLine(0, 40, 102, -10, 40, 101, "地盤", 256);
		data.addPolyline(xz(40, -10, 101, -20, 105), "構造物", 256);
		DXFLayer[] layers = { data.getDxfLayer("地盤"), data.getDxfLayer("構造物") };

		Polyline3d[] joined = DXFOudanUtilXz.createPolyline3dFromLinePolyline(layers, new SimpleReport());
		// The two ground lines, drawn right to left, meet the structure polyline at x 0 and -10.
		// Together they join into one polyline of 4 points, ordered from x -20 up to x 10.
		assertEquals(1, joined.length);
		assertEquals(4, joined[0].size());
		assertEquals(-20.0, joined[0].getX()[0], 1e-9);
		assertEquals(105.0, joined[0].getZ()[0], 1e-9);
		assertEquals(10.0, joined[0].getX()[3], 1e-9);
		assertEquals(40.0, joined[0].getY()[2], 1e-9);

		// 構造物のレイヤが無い（null）場合は地盤だけ
		layers[1] = null;
		// Without the structure layer only the ground points at x -10, 0 and 10 remain.
		assertEquals(3, DXFOudanUtilXz.createPolyline3dFromLinePolyline(layers, new SimpleReport())[0].size());
	}

	@Test
	public void sectionsAreSelectedByTheirOrderFromTheBottom() {
		Polyline3d a = xz(0, -10, 0, 10, 10);
		Polyline3d a2 = xz(0, -5, 5, 5, 8); // a と標高が重なる
		Polyline3d b = xz(0, -5, 12, 5, 15); // a との間隔 2
		Polyline3d c = xz(0, -5, 100, 5, 110); // 間隔 85
		Polyline3d[] all = { c, b, a2, a };

		// 断面が2つなら、間隔の狭い a・a2 と b がまとまる
		Polyline3d[] lower = DXFOudanUtilXz.selectSectionPolyline(0, 2, all);
		assertEquals(3, lower.length);
		Polyline3d[] upper = DXFOudanUtilXz.selectSectionPolyline(1, 2, all);
		assertEquals(1, upper.length);
		assertSame(c, upper[0]);
		// 断面が3つなら b は単独
		assertSame(b, DXFOudanUtilXz.selectSectionPolyline(1, 3, all)[0]);
		// まとまりが断面の数に足りない場合は選べない
		assertEquals(0, DXFOudanUtilXz.selectSectionPolyline(0, 5, all).length);
	}

	@Test
	public void terrainIsTheUpperProfileOfAllLines() {
		Polyline3d ground = xz(7, -10, 100, 10, 100);
		Polyline3d block = xz(7, 2, 100, 2, 105, -2, 105, -2, 100); // 右から左へ
		// Samples along x at a 0.5 pitch and keeps the highest z of all the lines.
		Polyline3d terrain = DXFOudanUtilXz.createTerrainPolylineApprox(new Polyline3d[] { ground, block }, 0.5);

		double[] x = terrain.getX();
		double[] z = terrain.getZ();
		int n = terrain.size();
		assertEquals(-10.0, x[0], 1e-9);
		assertEquals(10.0, x[n - 1], 1e-9);
		assertEquals(7.0, terrain.getY()[0], 1e-9);
		// 一直線に並ぶ標本は省かれ、折れ点だけが残る
		assertTrue("size=" + n, n <= 6);
		for (int i = 0; i < n; i++) {
			// Any point with x in [-2, 2] is expected at 105, and every other point at 100.
			double expected = (x[i] >= -2 && x[i] <= 2) ? 105.0 : 100.0;
			assertEquals("x=" + x[i], expected, z[i], 1e-9);
		}
	}

	@Test
	public void levelsAndBandsInsideAValley() {
		// V字の谷を上端 110 で閉じたポリゴン
		Polyline3d v = xz(3, -10, 110, 0, 100, 10, 110, -10, 110);
		Segment3d[] segment = DXFOudanUtilXz.getInsideSegment(v, 105);
		assertEquals(1, segment.length);
		// Along the sides from (0,100) to (±10,110), level 105 is reached at x ±5.
		assertEquals(-5.0, segment[0].initX, 1e-9);
		assertEquals(5.0, segment[0].termX, 1e-9);
		assertEquals(105.0, segment[0].initZ, 1e-9);
		// Level 99 lies below the valley floor, so no segment is found and null is returned.
		assertNull(DXFOudanUtilXz.getInsideSegment(v, 99));

		// From 100 to 110 the band is the whole triangle, with base 20 and height 10, so its area
		// is 100.
		assertEquals(100.0, DXFOudanUtilXz.getArea(v, 100, 110), 1e-9);
		// 標高 105～110 は幅 10 と 20 の台形
		assertEquals(75.0, DXFOudanUtilXz.getArea(v, 105, 110), 1e-9);
		// The band from 90 to 100 lies below the floor and gives area 0, not null.
		assertEquals(0.0, DXFOudanUtilXz.getArea(v, 90, 100), 1e-9);

		// W字の谷は下の帯で2つに分かれる
		Polyline3d w = xz(3, -10, 110, -5, 100, 0, 108, 5, 100, 10, 110, -10, 110);
		// At 104 the middle peak at 108 separates two valleys, giving two segments.
		assertEquals(2, DXFOudanUtilXz.getInsideSegment(w, 104).length);
		CheckInfo checkInfo = new CheckInfo(10);
		Polyline3Cs[] pieces = DXFOudanUtilXz.getPolygonBetweenElevations(w, 100, 104, checkInfo);
		assertEquals(2, pieces.length);
		// One CheckInfo entry is expected for each returned piece.
		assertEquals(2, checkInfo.size());
		for (int i = 0; i < pieces.length; i++) {
			assertTrue(pieces[i].getArea() > 0.0);
			// Each piece keeps the section's chainage, 3, as its y.
			assertEquals(3.0, pieces[i].getY(), 1e-9);
		}
		// A band that touches the polygon only at its floors gives null here, while getArea gave 0
		// for such a band on v.
		assertNull(DXFOudanUtilXz.getPolygonBetweenElevations(w, 90, 100, null));
	}
}
