/*
 * Calls static line checks on tiny DMs built with a three-dimensional line helper. Each test
 * compares the returned count and, where the wording matters, the CheckInfo descriptions. All
 * lines share the sheet from DMTopologyCheckTest.createDm. Each call gets its own CheckInfo, so
 * entries from one call never reach another call's assertions.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.util.CheckInfo;

/**
 * チェックメニューの面・線のチェック(シュート、端点の接続、重複、始終点、等高線の点列、ケバ、法面の傾斜)が
 * 小さなDMデータで見つけるものを確かめる。
 */
public class DMLineCheckTest {

	/** 図形区分を指定した３次元の線 */
	static DMPolyline line(DMData dm, int code, int figure, double... xyz) {
		// xyz holds consecutive x, y, z triples, so n is its length divided by 3. Any leftover
		// values are ignored.
		int n = xyz.length / 3;
		double[] x = new double[n], y = new double[n], z = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xyz[3 * i];
			y[i] = xyz[3 * i + 1];
			z[i] = xyz[3 * i + 2];
		}
		return dm.addPolyline(false, code, figure, 0, 0, 0, "", n, x, y, z, true);
	}

	@Test
	public void shootIsAnEndJustBeyondOrShortOfAnotherLine() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline a = line(dm, 2101, 0, 0, 0, 0, 10, 0, 0);
		DMPolyline over = line(dm, 2102, 0, 5, -0.3, 0, 5, 5, 0);		// 0.3 越えている
		DMPolyline under = line(dm, 2102, 0, 8, 0.2, 0, 8, 5, 0);		// 0.2 届いていない
		DMPolyline far = line(dm, 2101, 0, 20, 0, 0, 30, 0, 0);
		DMPolyline[] all = {a, over, under, far};
		CheckInfo info = new CheckInfo(10);
		// Line a runs along y=0. over starts 0.3 beyond it and under stops 0.2 short, both inside
		// the 0.5 limit, while far begins 10 m past a's end. Raising the lower bound to 0.25
		// further down leaves only the 0.3 overshoot.
		assertEquals(2, DMShootCheck0Action.detectShoot(all, all, true, true, 0.0, 0.5, info));
		assertTrue(info.getDescription(0).contains("オーバーシュート 始点側 シュート長(m) +0.3000"));
		assertTrue(info.getDescription(1).contains("アンダーシュート 始点側 シュート長(m) -0.2000"));
		// 組み合わせ : 参照の線だけが相手になる
		DMPolyline[] target = {over, under};
		assertEquals(2, DMShootCheck0Action.detectShoot(target, new DMPolyline[] {a}, true, true, 0.0, 0.5, new CheckInfo(10)));
		// Checked against a alone, both short ends are found. far lies well beyond 0.5 of them, so
		// no ends are found against it.
		assertEquals(0, DMShootCheck0Action.detectShoot(target, new DMPolyline[] {far}, true, true, 0.0, 0.5, new CheckInfo(10)));
		// 範囲外のシュート長
		assertEquals(1, DMShootCheck0Action.detectShoot(all, all, true, true, 0.25, 0.5, new CheckInfo(10)));
	}

	@Test
	public void terminalNotOnReferenceLineIsReportedWithItsGap() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline refer = line(dm, 2101, 0, 30, 20, 0, 30, 40, 0);
		DMPolyline referNear = line(dm, 2101, 0, 40.5, 20, 0, 40.5, 40, 0);
		DMPolyline connected = line(dm, 2102, 0, 30, 30, 0, 40, 30, 0);	// 始点は参照の線上、終点は 0.5 離れる
		DMPolyline alone = line(dm, 2102, 0, 50, 50, 0, 60, 50, 0);
		CheckInfo info = new CheckInfo(10);
		// connected starts on refer and ends 0.5 short of referNear, within the 1.0 search
		// distance. alone has two ends with no line nearby, giving 1 + 2 = 3.
		assertEquals(3, DMNetworkCheck2Action.checkTerminal(new DMPolyline[] {connected, alone},
				new DMPolyline[] {refer, referNear}, 1.0, false, info));
		assertTrue(info.getDescription(0).contains("終点") && info.getDescription(0).contains("隙間(m)=0.500"));
		// An end with no reference line within reach is listed without a gap value.
		assertTrue(!info.getDescription(1).contains("隙間"));
	}

	@Test
	public void overlapHonoursTheAllowedFigureKindPairs() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline l0 = line(dm, 2101, 0, 0, 0, 0, 10, 0, 0);
		DMPolyline l1 = line(dm, 2101, 0, 5, 0, 0, 15, 0, 0);
		DMPolyline upper = line(dm, 6101, 11, 0, 5, 0, 10, 5, 0);
		DMPolyline lower = line(dm, 6101, 12, 0, 5, 0, 10, 5, 0);
		DMPolyline[] all = {l0, l1, upper, lower};
		// l0 and l1 share x=5..10 under one code, and upper and lower, figure kinds 11 and 12,
		// coincide exactly. With the first flag set only the l0/l1 overlap counts, and clearing it
		// adds the 11/12 pair. Allowing code 2101 then removes the remaining overlap.
		assertEquals(1, DMOverlapCheckAction.checkOverlap(all, true, false, false, false, null, false, null, new CheckInfo(10)));
		assertEquals(2, DMOverlapCheckAction.checkOverlap(all, false, false, false, false, null, false, null, new CheckInfo(10)));
		// 同じ分類コードどうしの重複を許す
		assertEquals(0, DMOverlapCheckAction.checkOverlap(all, true, false, false, false, new int[] {2101}, false, null,
				new CheckInfo(10)));
	}

	@Test
	public void buildingMustCloseUnlessCutBySheetOrAuxiliaryFigure() {
		DMData dm = DMTopologyCheckTest.createDm();
		line(dm, 3001, 0, 10, 10, 0, 20, 10, 0, 20, 20, 0, 10, 20, 0);						// 開いている
		line(dm, 3001, 0, 30, 10, 0, 40, 10, 0, 40, 20, 0, 30, 20, 0, 30, 10, 0);		// 閉じている
		line(dm, 3001, 32, 50, 10, 0, 60, 10, 0, 60, 20, 0);								// 棟割線
		line(dm, 3001, 0, 0, 30, 0, 5, 30, 0, 5, 40, 0, 0, 40, 0);							// 図郭で切れた
		DMPolyline[] all = dm.getDmPolylineArray();
		// Only the first open line has no excuse. Figure kind 32 and the line ending on the sheet
		// edge at x=0 are each excused by one flag, so clearing either flag raises the count to 2.
		assertEquals(1, DMSameTermAction.checkSameTerm(all, true, true, new CheckInfo(10)));
		assertEquals(2, DMSameTermAction.checkSameTerm(all, false, true, new CheckInfo(10)));
		assertEquals(2, DMSameTermAction.checkSameTerm(all, true, false, new CheckInfo(10)));
	}

	@Test
	public void contourVertexOffTheContourElevation() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline contour = line(dm, 7102, 0, 0, 0, 10, 5, 0, 10, 10, 0, 10.5, 15, 0, -999, 20, 0, 10);
		CheckInfo info = new CheckInfo(10);
		// Against 10 with tolerance 0.01, vertex 3 (z 10.5, counted from 1) is off, and so is the
		// -999 vertex. With the flag cleared only the 10.5 vertex counts.
		assertEquals(2, DMContour3DCheckAction.checkContour3D(new DMPolyline[] {contour}, 0.01, true, info));
		assertTrue(info.getDescription(0).contains("点番号 3"));
		assertEquals(1, DMContour3DCheckAction.checkContour3D(new DMPolyline[] {contour}, 0.01, false, new CheckInfo(10)));
	}

	@Test
	public void hachureMustTouchAndNotCrossItsOutline() {
		DMData dm = DMTopologyCheckTest.createDm();
		// The outline is figure 11 at y=50 and figure 12 at y=45. Each figure 99 line is tested
		// against the outline of its own code.
		line(dm, 6101, 11, 0, 50, 0, 20, 50, 0);
		line(dm, 6101, 12, 0, 45, 0, 20, 45, 0);
		line(dm, 6101, 99, 2, 50, 0, 2, 47, 0);		// 上端から
		line(dm, 6101, 99, 4, 49, 0, 4, 47, 0);		// 接していない
		line(dm, 6101, 99, 6, 52, 0, 6, 45, 0);		// 上端と交差
		line(dm, 6102, 99, 8, 50, 0, 8, 47, 0);		// 同じ分類コードの線がない
		CheckInfo info = new CheckInfo(10);
		// The three failures are the hachure that does not touch, the one that crosses and the
		// 6102 one. Entries follow line order, so the crossing one is second.
		assertEquals(3, DMHachuresCheckAction.checkHachures(dm.getDmPolylineArray(), true, true, info));
		assertTrue(info.getDescription(1).contains("交差"));
	}

	@Test
	public void slopeUpperEdgeMustStandAboveLowerEdge() {
		DMData dm = DMTopologyCheckTest.createDm();
		line(dm, 6101, 11, 0, 50, 10, 20, 50, 10);
		// The upper edge at z=10 and the lower edge at z=8 are 2 m apart horizontally, so the
		// slope is atan(2/2) = 45°.
		line(dm, 6101, 12, 0, 48, 8, 20, 48, 8);		// 傾斜角45度
		line(dm, 6102, 11, 0, 70, 5, 20, 70, 5);
		line(dm, 6102, 12, 0, 68, 6, 20, 68, 6);		// 上端が低い
		DMPolyline[] all = dm.getDmPolylineArray();
		CheckInfo info = new CheckInfo(10);
		// At 80° only the 6102 pair is reported, whose upper edge is lower at both vertices. At
		// 40° the 45° pair is reported too.
		assertEquals(1, DMSlopeCheckAction.checkSlope(all, 5.0, true, true, 80.0, info));
		assertTrue(info.getDescription(0).contains("上端が下端より高くない点 2個"));
		// A search distance of 1.0 is less than the 2 m between edges, so the next call pairs
		// nothing.
		assertEquals(2, DMSlopeCheckAction.checkSlope(all, 5.0, true, true, 40.0, new CheckInfo(10)));
		// 探す距離の外
		assertEquals(0, DMSlopeCheckAction.checkSlope(all, 1.0, true, true, 40.0, new CheckInfo(10)));
	}
}
