/*
 * Checks three To3DUtil operations on small hand-built sheets. processDmPolylineContour inserts
 * contour crossings as vertices and sets heights, with or without extrapolation. moveToNearest
 * snaps a vertex onto the closest other line, or shifts the whole line.
 * DMRoadCheckAction.addTermLine closes road ends in a RouteSideNet before the terminals and
 * branches are listed.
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
import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.geometry.Rect2d;
import ixdefen.route.RouteSideNet;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.DataTo3DInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 等高線との交点による3次元化、最も近い位置への頂点の移動、道路の端を閉じる線の規則を確かめる。
 */
public class To3DUtilTest {

	private static DMPolyline line2D(DMData dm, int code, double... xy) {
		int n = xy.length / 2;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xy[2 * i];
			y[i] = xy[2 * i + 1];
		}
		return dm.addPolyline(false, code, 0, 0, 0, 0, "", n, x, y, null, false);
	}

	/** 頂点数分の座標 */
	private static double[] head(double[] values, DMPolyline polyline) {
		// Coordinate arrays can be longer than the vertex count, so only the used part is
		// compared.
		return Arrays.copyOf(values, polyline.getCount());
	}

	private static GeoStateEdit edit() {
		return new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
	}

	@Test
	public void contoursGiveElevationsAtTheCrossings() {
		DMData dm = DMTopologyCheckTest.createDm();
		// The code 7101 contours run vertically at x=20 (z 10) and x=60 (z 20), from y=1 to y=99,
		// so horizontal lines at y 50 and 70 cross both.
		DMTopologyCheckTest.line(dm, 7101, 20, 1, 10, 20, 99, 10);
		DMTopologyCheckTest.line(dm, 7101, 60, 1, 20, 60, 99, 20);
		DMPolyline road = line2D(dm, 2101, 0, 50, 40, 50, 100, 50);
		boolean[] contour = DMTopologyCheckTest.codes(7101);
		ContourIntersect intersect = To3DUtil.createContourIntersect(contour, null, null, false, false, false, new DMData[] {dm});
		DMTo3DInfo info = new DMTo3DInfo();
		info.setOption(DataTo3DInfo.OUTERPOLATE_NONE, true);
		// The road's vertices at x 0, 40 and 100 gain the crossings at x=20 and x=60. The middle
		// vertex at x=40 lies halfway along the 40 m between crossings, so its height is
		// 10+10·20/40=15.
		To3DUtil.processDmPolylineContour(road, info, intersect, null, edit(), null, true);
		// 交点を頂点に加え、交点の間は道のりで比例配分、外側は未定のまま
		assertArrayEquals(new double[] {0, 20, 40, 60, 100}, head(road.getX(), road), 1e-9);
		assertArrayEquals(new double[] {-999, 10, 15, 20, -999}, head(road.getZ(), road), 1e-9);
		// The two ends keep the undefined height -999 because extrapolation is off, so the line is
		// not marked 3D.
		assertFalse(road.is3D());

		DMPolyline road2 = line2D(dm, 2101, 0, 70, 100, 70);
		To3DUtil.processDmPolylineContour(road2, new DMTo3DInfo(), intersect, null, edit(), null, false);
		// 外挿しない指定がなければ、外側は最も近い交点の標高
		assertArrayEquals(new double[] {10, 10, 20, 20}, head(road2.getZ(), road2), 1e-9);
		assertTrue(road2.is3D());
	}

	@Test
	public void vertexMovesOntoTheNearestOtherLine() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMTopologyCheckTest.line(dm, 2101, 0, 0, 5, 100, 0, 15);
		DMPolyline branch = line2D(dm, 2102, 40, 3, 40, 50);
		// The nearest point to (40,3) on the line (0,0,5)-(100,0,15) is (40,0). Its height
		// interpolates to 5+10·0.4=9.
		assertTrue(To3DUtil.moveToNearest(branch, 0, false, edit(), new DMData[] {dm}));
		assertArrayEquals(new double[] {0, 50}, head(branch.getY(), branch), 1e-9);
		assertEquals(9.0, branch.getZ()[0], 1e-9);

		DMPolyline shifted = line2D(dm, 2102, 70, 2, 70, 50);
		// With the flag true the whole line is moved: the 2 m drop of vertex 0 to y=0 also takes
		// the far end from y=50 to y=48.
		assertTrue(To3DUtil.moveToNearest(shifted, 0, true, edit(), new DMData[] {dm}));
		// 全体を平行移動して頂点を合わせる
		assertArrayEquals(new double[] {0, 48}, head(shifted.getY(), shifted), 1e-9);
		// Asking for vertex 5 of a two-vertex line returns false.
		assertFalse(To3DUtil.moveToNearest(shifted, 5, false, edit(), new DMData[] {dm}));
	}

	@Test
	public void termLinesCloseTheRoadEnds() {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline side0 = line2D(dm, 2101, 0, 10, 100, 10);
		DMPolyline side1 = line2D(dm, 2101, 0, 20, 100, 20);
		// This line at x=100 runs from y=5 to y=25, across both side lines' right ends at y=10 and
		// y=20.
		line2D(dm, 6101, 100, 5, 100, 10, 100, 20, 100, 25);	// 道路の端を横切る線
		line2D(dm, 6101, 0, 30, 0, 40);							// 縁線に接しない線
		// The side net covers the sheet rectangle; both side lines are added with their own object
		// as the last argument.
		RouteSideNet sideNet = new RouteSideNet(new Rect2d(0.0, 0.0, 100.0, 100.0), 10, 10);
		sideNet.addPolyline(side0.getCount(), side0.getX(), side0.getY(), side0.getZ(), side0);
		sideNet.addPolyline(side1.getCount(), side1.getX(), side1.getY(), side1.getZ(), side1);
		// Only the line across x=100 touches the side lines, so one closing line is added.
		assertEquals(1, DMRoadCheckAction.addTermLine(sideNet, DMTopologyCheckTest.codes(6101), new DMData[] {dm}));
		// x=100 の端は閉じ、x=0 の端だけが残る
		CheckInfo info = new CheckInfo(10);
		// The two left ends at x=0 (y=10 and y=20) remain open, giving two terminals.
		assertEquals(2, sideNet.listupTerminal(info, null, null));
		assertEquals(0, sideNet.listupBranch("縁線", 0, new CheckInfo(10), false));
	}
}
