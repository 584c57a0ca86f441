/*
 * Checks processPriority with codes {2101, 5101}, the first taking priority. The road runs
 * (0,0,10) to (10,0,20); the river runs (5,-5), (5,5), (9,0). A vertex is inserted where the river
 * crosses the road at (5,0), with the road's interpolated height 15. The river's vertex (9,0) on
 * the road takes 19, and the road keeps its two points. A DM with no 3D lines or faces, placed
 * first, must be skipped.
 */
package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;

/**
 * 優先する分類コードの線との交点を挿入し、交点の標高を優先する線の標高にする規則を確かめる。
 */
public class To3DPriorityActionTest {

	@Test
	public void crossingGetsTheElevationOfThePriorLine() {
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(-10.0, -10.0, 20.0, 10.0));
		DMPolyline road = dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 2, new double[] { 0, 10 },
				new double[] { 0, 0 }, new double[] { 10, 20 }, true);
		DMPolyline river = dm.addPolyline(false, 5101, 0, 0, 0, 0, "", 3, new double[] { 5, 5, 9 },
				new double[] { -5, 5, 0 }, new double[] { 0, 0, 0 }, true);

		int[] total = To3DPriorityAction.processPriority(new int[] { 2101, 5101 }, new DMData[] { dm }, true, null,
				null);
		// Each of the first three counters is expected to be 1 for this single crossing.
		assertEquals(1, total[0]);
		// (5,0)に交点を挿入し標高15、道路の上にある頂点(9,0)の標高は19
		assertEquals(1, total[1]);
		assertEquals(1, total[2]);
		assertArrayEquals(new double[] { 5, 5, 5, 9 }, Arrays.copyOf(river.getX(), river.getCount()), 1e-9);
		assertArrayEquals(new double[] { -5, 0, 5, 0 }, Arrays.copyOf(river.getY(), river.getCount()), 1e-9);
		// Height at x = 5 is 10 + (20 − 10) × 5 / 10 = 15, and at x = 9 it is 19; other vertices
		// keep 0.
		assertArrayEquals(new double[] { 0, 15, 0, 19 }, Arrays.copyOf(river.getZ(), river.getCount()), 1e-9);
		// 優先する線は変わらない
		assertEquals(2, road.getCount());
	}

	@Test
	public void dmWithoutTheClassCodesIsSkipped() {
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(-10.0, -10.0, 20.0, 10.0));
		dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 2, new double[] { 0, 10 }, new double[] { 0, 0 },
				new double[] { 10, 20 }, true);
		dm.addPolyline(false, 5101, 0, 0, 0, 0, "", 2, new double[] { 5, 5 }, new double[] { -5, 5 },
				new double[] { 0, 0 }, true);
		// 3次元の面・線を持たないDM
		DMData other = new DMData(9, 2500, 0, "other", new Rect2d(-10.0, -10.0, 20.0, 10.0));
		other.addPoint(7311, 0, 0, 0, "", 1, 1, 5, true, null);

		// other comes first in the array, so skipping it must not stop dm from being processed.
		int[] total = To3DPriorityAction.processPriority(new int[] { 2101, 5101 }, new DMData[] { other, dm }, true,
				null, null);
		assertEquals(1, total[1]);
	}
}
