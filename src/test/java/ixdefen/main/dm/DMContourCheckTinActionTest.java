/*
 * Builds a TIN from every DM line with TINCreator, then passes it with the DM to the private
 * process20 of DMContourCheckTinAction. The terrain is a slope crossed by three 3-point lines at
 * 10, 11 and 12 m, plus two octagonal rings at 11.5 m and 12.5 m around (200,220). The surface
 * therefore passes 12 m on a closed path between the rings, where the DM has no line.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

/**
 * 等高線チェック(TIN参照)：DMの線から作ったTINで、閉じていなければならない等高線がない所を挙げる
 */
public class DMContourCheckTinActionTest {

	/** 中心 (200,220) 半径 r の8角形の3次元の線(等高線ではない) */
	private static void ring(DMData dm, double r, double z) {
		// Nine vertices taken with i % 8 make the last vertex repeat the first, so each ring is
		// closed. 27 holds x, y and z for each of the nine.
		double[] xyz = new double[27];
		for (int i = 0; i <= 8; i++) {
			double t = Math.PI / 4 * (i % 8);
			xyz[3 * i] = 200 + r * Math.cos(t);
			xyz[3 * i + 1] = 220 + r * Math.sin(t);
			xyz[3 * i + 2] = z;
		}
		DMTopologyCheckTest.line(dm, 2101, xyz);
	}

	@Test
	public void hillWithoutContourIsListed() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		// 斜面を横切る3点の等高線 10m 11m 12m と、11.5m と 12.5m の線の輪で囲んだ丘(12m の等高線がない)
		for (int k = 0; k < 3; k++) {
			double y = 20 + 40 * k;
			DMTopologyCheckTest.line(dm, 7101, 0, y, 10 + k, 200, y + 10, 10 + k, 400, y, 10 + k);
		}
		ring(dm, 60, 11.5);
		ring(dm, 20, 12.5);
		// TIN作成と同じく、線分を三角形の辺にしてTINを作る
		AppOpt.setOptKeyType(3);
		TINCreateInfo info = new TINCreateInfo(16);
		info.setOption(1, true);
		Rect2d rect = new Rect2d(0, 0, 400, 300);
		TINCreator creator = new TINCreator(rect, 30, info);
		for (DMPolyline polyline : dm.getDmPolylineArray()) {
			creator.addPolyline(polyline.createPolyline3d(), new Point3d());
		}
		// setUp follows all addPolyline calls and precedes createTIN. endAdd finishes the tile
		// only after the TIN has been written into it.
		creator.setUp();
		TriPointTile tile = new TriPointTile(rect, 60, 10);
		assertTrue(creator.createTIN(tile));
		tile.endAdd();

		DMContourCheckTinAction action = new DMContourCheckTinAction(ActionTestUtil.mediator());
		CheckInfo checkInfo = new CheckInfo(10);
		ActionTestUtil.call(action, "process20", new DMData[] {dm}, tile, null, checkInfo, new CheckInfo(10));
		// 12m で丘を巡る16線分の輪だけが挙がる
		assertEquals(1, checkInfo.size());
		// A closed path of 16 segments has 17 vertices because its first vertex is repeated at the
		// end. Only this 12.0 level is listed, out of all the elevations in the data.
		assertTrue(checkInfo.getDescription(0).contains("標高値=12.0 頂点数=17"));
	}
}
