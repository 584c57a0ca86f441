/*
 * Builds two code 7101 contours at heights 10 and 20, a road crossing both, a path crossing
 * neither, and a TIN whose height equals x. to3D is run on each line: crossings come first, and
 * the TIN is used only when enabled and no crossing is found. The test also checks that isTarget
 * and getSelected leave out lines that are already 3D.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Vector3d;

/**
 * ３次元化(一括・選択：面・線): 等高線との交点、外側の同じ勾配での延長、交わらない線のTIN上の標高
 */
public class To3DBatchActionTest {

	private static DMPolyline line2D(DMData dm, int code, double... xy) {
		int n = xy.length / 2;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xy[2 * i];
			y[i] = xy[2 * i + 1];
		}
		// No z array and the 3D flag false, so the line starts as 2D and is a 3D conversion
		// target.
		return dm.addPolyline(false, code, 0, 0, 0, 0, "", n, x, y, null, false);
	}

	private static GeoStateEdit edit() {
		return new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
	}

	@Test
	public void crossingsThenTin() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMTopologyCheckTest.line(dm, 7101, 1, 20, 10, 99, 20, 10);
		DMTopologyCheckTest.line(dm, 7101, 1, 60, 20, 99, 60, 20);
		DMPolyline road = line2D(dm, 2101, 50, 0, 50, 100);
		DMPolyline path = line2D(dm, 2101, 10, 80, 30, 80);
		// 標高 z = x の平面のTIN
		TriPointTile tile = new TriPointTile(new Rect2d(0.0, 0.0, 100.0, 100.0), 2);
		tile.addTriangle(0, 0, 0, 100, 0, 100, 100, 100, 100);
		tile.addTriangle(0, 0, 0, 100, 100, 100, 0, 100, 0);
		// endAdd is called after all triangles are added and before any lookup.
		tile.endAdd();
		DMData[] data = {dm};
		assertTrue(To3DBatchAction.isTarget(road, null, false));
		ContourIntersect intersect = To3DUtil.createContourIntersect(To3DBatchAction.getContourCode(), null, null,
				false, true, false, data);
		// 外側は交点の間と同じ勾配 (10m で 2.5m) で延長する
		assertEquals(To3DBatchAction.RESULT_CROSS, To3DBatchAction.to3D(road,
				To3DBatchAction.getInfo(false, true, false, false), intersect, tile, true, edit()));
		assertArrayEquals(new double[] {5, 10, 20, 30}, Arrays.copyOf(road.getZ(), road.getCount()), 1e-9);
		assertTrue(road.is3D());
		// Once converted, the road is no longer a target, so a later batch does not redo it.
		assertFalse(To3DBatchAction.isTarget(road, null, false));

		// 等高線と交わらない線は、TINを使わなければそのまま、使えばTIN上の標高
		assertEquals(To3DBatchAction.RESULT_NONE, To3DBatchAction.to3D(path,
				To3DBatchAction.getInfo(false, false, false, true), intersect, tile, false, edit()));
		assertFalse(path.is3D());
		assertEquals(To3DBatchAction.RESULT_TIN, To3DBatchAction.to3D(path,
				To3DBatchAction.getInfo(false, false, false, true), intersect, tile, true, edit()));
		// The TIN height equals x, so the ends at x=10 and x=30 get 10 and 30.
		assertArrayEquals(new double[] {10, 30}, Arrays.copyOf(path.getZ(), path.getCount()), 1e-9);
		// Of the four objects only the fresh 2D line is kept: road and path are now 3D, and the
		// string is not a polyline.
		assertEquals(1, To3DSelectAction.getSelected(new Object[] {road, path, line2D(dm, 2101, 0, 90, 5, 90), "x"}).size());
	}
}
