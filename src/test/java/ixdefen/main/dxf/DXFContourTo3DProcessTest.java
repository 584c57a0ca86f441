/*
 * Builds four vertical DXF contour lines and calls setContourElevation with a drawn segment that
 * crosses three of them. Heights are set along the segment from the start side, stepping by 2 m
 * and anchored on the first crossed contour with a non-zero height. The segment is then drawn in
 * reverse to show the anchor moves to the contour nearest the new start.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 引いた線分と交わる DXF の等高線に、始点側から主曲線の間隔（2m）で下がる標高が付くことを確かめる。
 */
public class DXFContourTo3DProcessTest {

	/**
	 * Each contour is a two-vertex line from (x,0) to (x,10) at constant height z, on layer
	 * "7102".
	 */
	private static DXFPolyline vertical(DXFData data, double x, double z) {
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x, 0, z);
		polyline3d.add(x, 10, z);
		return data.addPolyline(polyline3d, "7102", 256);
	}

	@Test
	public void elevationsStepDownFromTheFirstContourWithElevation() {
		DXFData data = new DXFData(new Rect3d(), "contour.dxf", "/tmp/contour.dxf");
		data.addLayer("7102", 7, 0);
		DXFPolyline c0 = vertical(data, 0, 0.0); // 標高 0 は未定なので基準にしない
		DXFPolyline c1 = vertical(data, 10, 104.0);
		DXFPolyline c2 = vertical(data, 20, 0.0);
		DXFPolyline away = vertical(data, 50, 7.0);

		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		CheckInfo checkInfo = new CheckInfo(10);
		// The segment runs from (-5,5) to (25,5), crossing c0, c1 and c2 at x=0, 10 and 20; the
		// line at x=50 is beyond its end.
		int count = DXFContourTo3DProcess.setContourElevation(new DXFData[] { data }, -5, 5, 25, 5, geoStateEdit, checkInfo);

		// The count and the three CheckInfo entries match the three crossed lines.
		assertEquals(3, count);
		assertEquals(3, checkInfo.size());
		// c0 has height 0, so c1 at 104 is the anchor. Heights fall by 2 m going away from the
		// start, so c0 gets 104+2=106 and c2 gets 102.
		assertEquals(106.0, c0.getFirstZ(), 1e-9);
		// Every vertex of the line receives the new height, not only the first.
		assertEquals(106.0, c0.getZ()[1], 1e-9);
		assertEquals(104.0, c1.getFirstZ(), 1e-9);
		assertEquals(102.0, c2.getFirstZ(), 1e-9);
		// The uncrossed line keeps its own height.
		assertEquals(7.0, away.getFirstZ(), 1e-9);

		// 逆向きに引くと、始点に近い c2（102）が基準になって下がる
		DXFContourTo3DProcess.setContourElevation(new DXFData[] { data }, 25, 5, -5, 5, geoStateEdit, new CheckInfo(10));
		// Reversed, c2 is the first crossed contour with a non-zero height (102), so c1 gets 100
		// and c0 gets 98, even though c0 now holds 106.
		assertEquals(102.0, c2.getFirstZ(), 1e-9);
		assertEquals(100.0, c1.getFirstZ(), 1e-9);
		assertEquals(98.0, c0.getFirstZ(), 1e-9);
	}
}
