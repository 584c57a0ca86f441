/*
 * Holds shared helpers used by the other test classes: an empty 500-level sheet of
 * (0,0)-(100,100), a line builder from xyz triples and a code-flag array. Its own tests run the
 * dangle and network listings, the annotation relation check, the vertical-face checker and the
 * check-subject toggle on small hand-built data. In the listing calls, the fourth argument
 * switches to 3D comparison and the fifth excludes ends that lie on the sheet edge.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.check.VerticalChecker;
import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 共有デジタル地図検査(ダングル・ネットワーク)、線のクロスチェックの垂直面、チェック対象の切り替えの規則を、
 * テストで作った小さなDMデータで確かめる。
 */
public class DMTopologyCheckTest {

	/** 図郭 (0,0)-(100,100) の空のDM */
	static DMData createDm() {
		// The 500 argument is the map level; DMPointCheckActionTest passes 5000 in the same place
		// for another level.
		return new DMData(false, "t.dm", "t.dm", "TEST0001", "", 500, false, "", new Rect2d(0.0, 0.0, 100.0, 100.0),
				false, false, "", "", 0, "", "", 0, 0, 0, "");
	}

	static void line(DMData dm, int code, double... xyz) {
		// Integer division drops any trailing values that do not make a full xyz triple.
		int n = xyz.length / 3;
		double[] x = new double[n], y = new double[n], z = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xyz[3 * i];
			y[i] = xyz[3 * i + 1];
			z[i] = xyz[3 * i + 2];
		}
		// Passes the z array with the flag true, where the 2D helpers in other tests pass null and
		// false.
		dm.addPolyline(false, code, 0, 0, 0, 0, "", n, x, y, z, true);
	}

	static boolean[] codes(int... code) {
		// Indexed directly by code, so codes must be 0..9999; a larger code throws
		// ArrayIndexOutOfBoundsException. With no arguments, no code is selected.
		boolean[] b = new boolean[10000];
		for (int c : code) {
			b[c] = true;
		}
		return b;
	}

	@Test
	public void dangleIsAnEndTouchingNoOtherLineOrPolygon() {
		DMData dm = createDm();
		line(dm, 2101, 10, 50, 0, 90, 50, 0);		// 両端とも何にも接しない
		line(dm, 2101, 50, 50, 0, 50, 20, 0);		// 始点が上の線の途中に接する、終点は面の境界に接する
		line(dm, 3001, 40, 20, 0, 60, 20, 0, 60, 10, 0, 40, 10, 0, 40, 20, 0);	// 参照の面
		line(dm, 2101, 70, 0, 0, 70, 30, 0);		// 始点は図郭線上
		CheckInfo info = new CheckInfo(10);
		DMData[] data = {dm};
		assertEquals(3, DMRelDangleAction.listupDangle(data, codes(2101), codes(3001), false, true, info));
		assertEquals(3, info.size());
		// 面を参照しなければ、面の境界に接する終点もダングル。図郭線上を対象外にしなければ、図郭線上の始点も
		assertEquals(5, DMRelDangleAction.listupDangle(data, codes(2101), codes(), false, false, new CheckInfo(10)));
		// -1 is returned when no line has a target code; none of code 1100 exists.
		assertEquals(-1, DMRelDangleAction.listupDangle(data, codes(1100), codes(), false, false, new CheckInfo(10)));
	}

	@Test
	public void dangleIn3DNeedsTheSameElevation() {
		DMData dm = createDm();
		line(dm, 2101, 10, 50, 5, 90, 50, 5);
		line(dm, 2101, 50, 50, 8, 50, 20, 8);		// 上の線の途中に接するが標高が違う
		DMData[] data = {dm};
		assertEquals(3, DMRelDangleAction.listupDangle(data, codes(2101), codes(), false, false, new CheckInfo(10)));
		assertEquals(4, DMRelDangleAction.listupDangle(data, codes(2101), codes(), true, false, new CheckInfo(10)));
	}

	@Test
	public void networkListsCrossingsAndTouchesWithoutNode() {
		DMData dm = createDm();
		line(dm, 2101, 10, 50, 0, 90, 50, 0);
		line(dm, 2101, 50, 10, 0, 50, 90, 0);		// 節点なしで交差
		line(dm, 2101, 30, 50, 0, 30, 80, 0);		// 始点が最初の線の途中に接する (節点なし)
		line(dm, 2101, 10, 50, 0, 10, 90, 0);		// 始点が最初の線の端点 (節点あり)
		CheckInfo info = new CheckInfo(10);
		assertArrayEquals(new int[] {1, 1}, DMRelNetworkAction.listupNetwork(new DMData[] {dm}, codes(2101), codes(), false, false, info));
		assertEquals(2, info.size());
		// As with the dangle listing, having no target lines gives null rather than zeros.
		assertNull(DMRelNetworkAction.listupNetwork(new DMData[] {dm}, codes(1100), codes(), false, false, new CheckInfo(10)));
	}

	@Test
	public void networkIn3DIgnoresCrossingsAtDifferentElevations() {
		DMData dm = createDm();
		line(dm, 2101, 10, 50, 0, 90, 50, 0);
		line(dm, 2101, 50, 10, 5, 50, 90, 5);		// 立体交差
		DMData[] data = {dm};
		// In 2D the two lines cross at (50,50). In 3D their heights there are 0 and 5, so the
		// crossing is not counted.
		assertArrayEquals(new int[] {1, 0}, DMRelNetworkAction.listupNetwork(data, codes(2101), codes(), false, false, new CheckInfo(10)));
		assertArrayEquals(new int[] {0, 0}, DMRelNetworkAction.listupNetwork(data, codes(2101), codes(), true, false, new CheckInfo(10)));
	}

	@Test
	public void annotationLineEndingMidSegmentOfAFeatureHasAFeature() throws Exception {
		DMData dm = createDm();
		dm.addAnnotation(false, 8173, 0, 0, "", 10, 40, 0, 0, 20, 0, 1, 2.0, "川", false, false);
		line(dm, 8900, 10, 40, 0, 50, 40, 0);		// 注記から地物へ引いた線
		line(dm, 5101, 50, 10, 0, 50, 90, 0);		// 線の先は地物の線分の途中 (頂点でない)
		DMData[] data = {dm};
		DMRelRelationAction action = new DMRelRelationAction(ActionTestUtil.mediator());
		// The three private factories build checkers for the annotations, the leader lines and the
		// feature lines, which processAnnotation then relates.
		Object annotation = ActionTestUtil.call(action, "createPointCheckerAnnotation", codes(8173), data);
		Object polyline = ActionTestUtil.call(action, "createPointCheckerPolyline", codes(8900), data);
		Object feature = ActionTestUtil.call(action, "createRectCheckerFeature", codes(5101), data);
		CheckInfo info = new CheckInfo(10);
		ActionTestUtil.call(action, "processAnnotation", annotation, polyline, feature, info);
		// The leader ends at (50,40), which is on segment (50,10)-(50,90) but not at one of its
		// vertices; no entry means that counts as reaching the feature.
		assertEquals(0, info.size());
	}

	@Test
	public void verticalFacesAreOverlappingLinesAtDifferentElevations() {
		DMData dm = createDm();
		line(dm, 5101, 10, 10, 20, 50, 10, 20);		// 崖の上端
		line(dm, 5101, 10, 10, 15, 50, 10, 15);		// 同じ平面位置の下端
		line(dm, 5101, 10, 30, 15, 50, 30, 15);
		// The first two lines share the plan position y=10 at heights 20 and 15, making a vertical
		// face; the line at y=30 has no partner.
		VerticalChecker checker = DMIntersectionAction.createVerticalChecker(new DMData[] {dm});
		assertTrue(checker.isInVertical(30.0, 10.0));
		assertFalse(checker.isInVertical(30.0, 30.0));
		DMData flat = createDm();
		line(flat, 5101, 10, 30, 15, 50, 30, 15);
		// With no pair of coincident lines at different heights, no checker is made and null is
		// returned.
		assertNull(DMIntersectionAction.createVerticalChecker(new DMData[] {flat}));
	}

	@Test
	public void clickTogglesTheCheckSubjectOfTheSheetContainingThePoint() {
		DMData dm = createDm();
		DMData other = new DMData(false, "u.dm", "u.dm", "TEST0002", "", 500, false, "", new Rect2d(100.0, 0.0, 200.0, 100.0),
				false, false, "", "", 0, "", "", 0, 0, 0, "");
		DMData[] data = {dm, other};
		// (50,50) is inside dm's rectangle but not in other's (x 100..200), so one sheet is
		// toggled; the second call toggles it back.
		assertEquals(1, DMCheckSubjectAction.toggleCheckSubject(data, 50.0, 50.0, new SimpleReport()));
		assertTrue(dm.isNotCheckSubject());
		assertFalse(other.isNotCheckSubject());
		DMCheckSubjectAction.toggleCheckSubject(data, 50.0, 50.0, new SimpleReport());
		assertFalse(dm.isNotCheckSubject());
	}
}
