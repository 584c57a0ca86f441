/*
 * Builds a tilted-plane TIN and a section whose stream runs 400 m north from a dam at the origin.
 * From these, SectionCacheVertical computes the present, estimated and sediment profiles, and
 * SectionCacheCross builds one cross section from that vertical result. Because z = y / 10, every
 * expected height can be worked out by hand from the intersection equations in the comments.
 * calculate must run before the cross section is created, since SectionCacheCross.create reads the
 * vertical result.
 */
package ixdefen.main.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 流心線と地形のTINから計算する縦断(現況縦断線・推定縦断線・堆砂線)と横断。
 * 地形は北へ 1/10 で上る平面 z = y / 10、流心線は原点から北へ400m、堰堤の天端の標高は10m。
 */
public class SectionCacheTest {

	/**
	 * Two triangles cover the rectangle from (-100, -50) to (100, 500). Their corner heights are y
	 * / 10: -50 / 10 = -5 and 500 / 10 = 50.
	 */
	private static TriPointTile createPlane() {
		TriPointTile tile = new TriPointTile(new Rect2d(-100, -50, 100, 500), 4, 10);
		tile.addTriangle(-100, -50, -5, 100, -50, -5, 100, 500, 50);
		tile.addTriangle(-100, -50, -5, 100, 500, 50, -100, 500, 50);
		// endAdd closes the adding of triangles before the tile is used for height lookups.
		tile.endAdd();
		return tile;
	}

	/** 堰堤は原点、流心線は上流(北)から描いた線、横断は20mおき、縦断のポストは -20, 0, 200, 400 */
	private static SectionData createSection() {
		NIFData nifData = new NIFData(null, null);
		SectionData sectionData = new SectionData("A", "1");
		// The symbol at the origin has z = 10, which matches the crest height that the sediment
		// equations start from.
		sectionData.setFlowPoint(nifData.addSymbol(0, 0L, 0, 0, 0, 10, true));
		// The stream goes from (0, 400) to (0, 0), that is, from north to south, so distance along
		// the profile grows northward from the dam.
		sectionData.setStreamPolyline(nifData.addPolyline(1, 0L, 0, 2, new double[] {0, 0},
				new double[] {400, 0}, new double[] {-999, -999}, true));
		sectionData.setPresentSlope(10);
		sectionData.setDefaultWidth(50);
		sectionData.setVerticalPost(new double[] {-20, 0, 200, 400});
		// This adds 21 cross posts at 0, 20, …, 400, so array index k has code 20k.
		for (int code = 0; code <= 400; code += 20) {
			sectionData.addCrossPost(code, new double[4]);
		}
		return sectionData;
	}

	@Test
	public void sedimentLinesRiseFromTheCrestUntilTheyReachTheBed() {
		SectionData sectionData = createSection();
		sectionData.setWaterHeight(2);
		SectionCacheVertical vertical = new SectionCacheVertical();
		assertTrue(vertical.calculate(sectionData, sectionData.getPresentSlope(), createPlane()));

		Polyline2d present = vertical.getPolyline2dPresent();
		// The present profile follows the plane along x = 0: at 400 m it is 400 / 10 = 40.
		assertEquals(0.0, SectionCacheVertical.getElevation(present, 0.0), 1e-6);
		assertEquals(40.0, SectionCacheVertical.getElevation(present, 400.0), 1e-6);

		// 平常時堆砂 1/20: 10 + x/20 = x/10 → 200m、計画堆砂 1/15: 10 + x/15 = x/10 → 300m
		Polyline2d[] center = vertical.getPolyline2dCenter();
		assertEquals(200.0, center[0].getX()[1], 1e-6);
		assertEquals(20.0, center[0].getY()[1], 1e-6);
		assertEquals(300.0, center[1].getX()[1], 1e-6);
		// 計画高水位は2m上: 12 + x/15 = x/10 → 360m
		assertEquals(360.0, center[2].getX()[1], 1e-6);
		// Entry 1, the planned sediment line, meets the bed at 300 m inside the 400 m stream, so
		// it touches the TIN.
		assertTrue(vertical.getTouchTin()[1]);
		// 堆砂線の平面の位置は流心線上
		Point3d end = vertical.getPolyline3dCenter()[1].getLastPoint();
		assertEquals(0.0, end.x, 1e-6);
		assertEquals(300.0, end.y, 1e-6);
		assertEquals(30.0, end.z, 1e-6);

		// 現況勾配 1/5 では平常時堆砂線が河床と平行で届かない
		assertTrue(vertical.calculate(sectionData, 5, createPlane()));
		assertFalse(vertical.getTouchTin()[0]);
		// With no crossing, the normal sediment line runs to the end of the stream at 400 m.
		assertEquals(400.0, vertical.getPolyline2dCenter()[0].getX()[1], 1e-6);
	}

	@Test
	public void estimateJoinsTheSlopesOfThePostPairs() {
		double[] post = {0, 10, 30, 40};
		double[] elevation = {0, 10, 10, 0};
		// Method 0 yields only the two-point straight line.
		Polyline2d straight = SectionCacheVertical.createEstimatePart(0, post, elevation);
		assertEquals(2, straight.size());
		// 方法1: 0-1 の線 (勾配1) と 2-3 の線 (勾配-1) が 20m で交わる
		Polyline2d extended = SectionCacheVertical.createEstimatePart(1, post, elevation);
		assertEquals(3, extended.size());
		assertEquals(20.0, extended.getX()[1], 1e-9);
		assertEquals(20.0, extended.getY()[1], 1e-9);
		// A NaN elevation at any post makes createEstimatePart return null.
		assertNull(SectionCacheVertical.createEstimatePart(0, post, new double[] {0, Double.NaN, 10, 0}));
	}

	@Test
	public void crossIsPerpendicularAndCarriesTheSedimentHeights() {
		SectionData sectionData = createSection();
		SectionCacheVertical vertical = new SectionCacheVertical();
		TriPointTile tile = createPlane();
		vertical.calculate(sectionData, sectionData.getPresentSlope(), tile);
		// Index 5 has code 5 × 20 = 100.
		SectionCrossPost crossPost = sectionData.getCrossPostArray()[5];
		assertEquals(100, crossPost.getCode());
		SectionCacheCross cross = SectionCacheCross.create(sectionData, crossPost, vertical, tile);

		// 下流を向いて左は東、左端は -50、右端は 50、等高線に沿うので標高は10
		Point3d leftEnd = cross.getPolyline3dPresentL().getLastPoint();
		// The left end is 50 m east of the stream at y = 100, which is half of the default width
		// 50 on each side.
		assertEquals(50.0, leftEnd.x, 1e-6);
		assertEquals(100.0, leftEnd.y, 1e-6);
		Polyline2d present = cross.getPolyline2dPresent();
		assertEquals(-50.0, present.getX()[0], 1e-6);
		assertEquals(50.0, present.getX()[present.size() - 1], 1e-6);
		// Along y = 100 the plane height is 100 / 10 = 10 across the whole section.
		assertEquals(10.0, present.getY()[0], 1e-6);
		// 計画堆砂高 10 + 100/15
		assertEquals(10.0 + 100.0 / 15.0, cross.getPolyline2dHeight()[1].getY()[0], 1e-6);
		// 推定河床は推定縦断線 (ポスト1=0 から ポスト2=200 の間)
		assertEquals(10.0, cross.getPoint3dEstimate().z, 1e-6);
	}
}
