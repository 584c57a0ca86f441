/*
 * Checks that length in polygon measures only the parts of a line inside the polygon. One line
 * crosses a square; another leaves and re-enters a U-shaped polygon. process3 runs once for each
 * polygon and adds to count and length arrays indexed by code, and each code must end with one
 * line of length 100.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * ポリゴン内の長さ: ポリゴンの境界をまたぐ線は、ポリゴンの内側の部分の長さだけを数える。
 */
public class DMLengthInPolygonActionTest {

	@Test
	public void lineCrossingTheBoundaryCountsOnlyItsInsidePieces() throws Exception {
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 500, false, "", new Rect2d(0, 0, 400, 300),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		// 長さ200の線のうち、ポリゴン(50..150 × 0..100)の内側は100
		dmData.addPolyline(false, 2101, 0, 1, 1, 0, "1801", 2, new double[] {0, 200}, new double[] {50, 50}, null, false);
		// 凹んだポリゴンを二度通る線: 長さ300のうち内側は 50 と 50
		dmData.addPolyline(false, 2102, 0, 1, 1, 0, "1801", 2, new double[] {0, 300}, new double[] {250, 250}, null, false);
		double[] x = {50, 150, 150, 50, 50};
		double[] y = {0, 0, 100, 100, 0};
		// The U spans x 50 to 250 and y 200 to 300, with a notch from x 100 to 200 open above y
		// 220. The line y = 250 is therefore inside only for x 50 to 100 and 200 to 250.
		double[] ux = {50, 250, 250, 200, 200, 100, 100, 50, 50};
		double[] uy = {200, 200, 300, 300, 220, 220, 300, 300, 200};

		DMLengthInPolygonAction action = new DMLengthInPolygonAction(ActionTestUtil.mediator());
		int[] count = new int[10000];
		double[] length = new double[10000];
		ActionTestUtil.call(action, "process3", dmData, new PolylineClip(x.length, x, y, false, null), count, length, new CheckInfo(10));
		ActionTestUtil.call(action, "process3", dmData, new PolylineClip(ux.length, ux, uy, false, null), count, length, new CheckInfo(10));
		assertEquals(1, count[2101]);
		assertEquals(100.0, length[2101], 1e-9);
		assertEquals(1, count[2102]);
		assertEquals(100.0, length[2102], 1e-9);
	}
}
