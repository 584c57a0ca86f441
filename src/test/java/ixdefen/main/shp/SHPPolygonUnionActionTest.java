/*
 * Tests the private getClosedPolyline of the polygon union action, using a square target and an
 * open reference line with more points than the target. The target is injected into the action's
 * shpPolylineTarget field because getClosedPolyline works against it.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * ポリゴン結合: ポリゴンより点の多い開いたポリラインを結合する相手にしたとき、閉じた図形ができること。
 */
public class SHPPolygonUnionActionTest {

	/**
	 * Builds a polyline from x,y pairs with z 0; it stays closed only when the caller repeats the
	 * first pair at the end.
	 */
	private static Polyline3d line(double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], 0.0);
		}
		return polyline3d;
	}

	@Test
	public void referenceWithMoreVerticesThanTargetIsClosed() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		// 5点の正方形
		SHPPolyline target = new SHPPolyline(line(0, 0, 0, 10, 10, 10, 10, 0, 0, 0), false, true, record);
		record.addElement(target);
		data.addRecord(record);

		SHPPolygonUnionAction action = new SHPPolygonUnionAction(ActionTestUtil.mediator());
		// The target must be set before getClosedPolyline is called.
		ActionTestUtil.set(action, "shpPolylineTarget", target);
		// 下辺から外に出て戻る6点のポリライン
		Polyline3d closed = (Polyline3d) ActionTestUtil.call(action, "getClosedPolyline",
				line(2, 1, 2, -5, 4, -6, 6, -6, 8, -5, 8, 1), 1.0);

		// (2,0)から(8,0)までのポリラインの部分と下辺で閉じる
		assertEquals(7, closed.size());
		// The line's ends (2,1) and (8,1) lie inside the square and are cut at the bottom edge
		// y=0. That leaves (2,0),(2,-5),(4,-6),(6,-6),(8,-5),(8,0) plus the closing (2,0), seven
		// points. Its area is the 6x5 rectangle (30) plus the trapezoid below it, (6+2)/2 x 1 = 4,
		// for a total of 34.
		assertEquals(34.0, Math.abs(closed.getArea2D()), 1e-9);
	}
}
