/*
 * Tests elevation checks between points and lines on one VertChecker, and overlap subtraction of a
 * line against stored polylines with LineSubtract. Each check call starts from a fresh result
 * list, so the counts asserted for different options stay separate.
 */
package ixdefen.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 3Dチェック(VertChecker)と重なりの引き算(LineSubtract)の規則。
 */
public class VertCheckerTest {

	/**
	 * Builds a polyline from flat x, y, z triples. The argument length must be a multiple of 3, or
	 * the loop reads past the end of the array.
	 */
	private static Polyline3d line(double... xyz) {
		Polyline3d polyline = new Polyline3d(xyz.length / 3);
		for (int i = 0; i < xyz.length; i += 3) polyline.add(xyz[i], xyz[i + 1], xyz[i + 2]);
		return polyline;
	}

	private static int check(VertChecker checker, int option) {
		// Only the given option is enabled, and a new CheckInfo is used so earlier runs do not add
		// to the count.
		VertCheckInfo info = new VertCheckInfo();
		info.setOption(option, true);
		CheckInfo checkInfo = new CheckInfo(10);
		checker.doCheck(info, checkInfo, null);
		return checkInfo.size();
	}

	@Test
	public void elevationMismatch() {
		VertChecker checker = new VertChecker(new Rect2d(0, 0, 100, 100), 10, false, true, 0.1, 0.1);
		checker.addPoint(new Point3d(10, 10, 5.0), null);
		checker.addPoint(new Point3d(10, 10, 5.05), null);	// 許容値内
		checker.addPoint(new Point3d(20, 20, 5.0), null);
		checker.addPoint(new Point3d(20, 20, 6.0), null);	// 許容値を超える
		checker.addPolyline(line(0, 50, 10, 100, 50, 20), null);
		checker.addPolyline(line(50, 0, 30, 50, 100, 30), null);	// (50,50) で 15 と 30
		// Along the first line z = 10 + 10·x/100, so x = 25 gives 12.5 and x = 75 gives 17.5.
		checker.addPoint(new Point3d(25, 50, 12.5), null);	// 線分上で一致
		checker.addPoint(new Point3d(75, 50, 10.0), null);	// 線分上で 17.5 と違う
		// Each option finds one mismatch. For point pairs it is (20, 20), which differs by 1.0,
		// while the 0.05 gap at (10, 10) passes. For points on segments it is x = 75, and for
		// crossing segments it is the crossing at (50, 50).
		assertEquals(1, check(checker, VertCheckInfo.CHECK_POINT_POINT));
		assertEquals(1, check(checker, VertCheckInfo.CHECK_POINT_SEGMENT));
		assertEquals(1, check(checker, VertCheckInfo.CHECK_SEGMENT_SEGMENT));
		// 交点が頂点に無ければ「ノードがある」の指定では対象外
		assertEquals(0, check(checker, VertCheckInfo.CHECK_SEGMENT_SEGMENT | VertCheckInfo.CHECK_HAS_NODE));
		// 図郭の境界上の点は対象外
		checker.addBoundaryBox(new Rect3d(20, 0, 0, 100, 100, 0));
		// The box starts at x = 20, so the mismatched pair at (20, 20) lies on its edge and is no
		// longer reported.
		assertEquals(0, check(checker, VertCheckInfo.CHECK_POINT_POINT));
	}

	@Test
	public void subtractOverlap() {
		LineSubtract subtract = new LineSubtract(new Rect2d(0, 0, 10, 0), 2, true);
		// The stored line runs from x 0 to 10 at y 0 and z 1. The query runs from −5 through 5 to
		// 15 at the same y and z.
		subtract.addPolyline(line(0, 0, 1, 10, 0, 1), null);
		ArrayList remain = new ArrayList();
		ArrayList same = new ArrayList();
		assertTrue(subtract.getSubtractPolyline(3, new double[]{-5, 5, 15}, new double[]{0, 0, 0},
			new double[]{1, 1, 1}, true, remain, same));
		// The overlap is x 0 to 10, with length 10. It leaves two remainders, −5 to 0 and 10 to
		// 15, each 5 long.
		assertEquals(2, remain.size());
		assertEquals(1, same.size());
		Polyline3d overlap = (Polyline3d) same.get(0);
		assertEquals(10.0, overlap.getLength2D(), 1e-9);
		assertEquals(5.0, ((Polyline3d) remain.get(0)).getLength2D(), 1e-9);
		// 標高が違えば3次元では重ならない、平面では重なる
		double[] z2 = {2, 2, 2};
		assertFalse(subtract.getSubtractPolyline(3, new double[]{-5, 5, 15}, new double[]{0, 0, 0}, z2, true, remain, same));
		// With z 2 the flag variant reports no 3D overlap. The four-argument form still returns
		// two remaining pieces, from the overlap in plan.
		assertEquals(2, subtract.getSubtractPolyline(3, new double[]{-5, 5, 15}, new double[]{0, 0, 0}, z2).size());
		// 離れた線は引かれない
		assertNull(subtract.getSubtractPolyline(2, new double[]{0, 10}, new double[]{1, 1}, new double[]{1, 1}));
	}
}
