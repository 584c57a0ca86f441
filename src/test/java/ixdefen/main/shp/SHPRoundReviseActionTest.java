/*
 * Drives the private processInSegment0 of the coordinate revision action through ActionTestUtil.
 * getTargetPolyline first collects the polylines of the selected layers, and the result is passed
 * straight into processInSegment0. The first test moves a vertex 2 mm off a neighbour's edge onto
 * the foot of the perpendicular and checks both shapes afterwards. The second runs the same path
 * on a layer that only holds points.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 座標のずれ対応の「線分に近傍の点を挿入する」で「垂線の足」を選んだとき、
 * 点と隣の線が垂線の足で出会い、動かした始点の図形が閉じたままであること。
 * ポリラインの無いレイヤだけを選んでも落ちないこと。
 */
public class SHPRoundReviseActionTest {

	private static Polyline3d ring(double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], 0.0);
		}
		return polyline3d;
	}

	/**
	 * Wraps the ring as one part of a new record in data and returns the part, so the test can
	 * inspect it after the edit.
	 */
	private static SHPPolyline polygon(SHPData data, Polyline3d ring) {
		SHPRecord record = data.createNewRecord();
		SHPPolyline polyline = new SHPPolyline(ring, false, true, record);
		record.addElement(polyline);
		data.addRecord(record);
		return polyline;
	}

	@Test
	public void vertexOffNeighbourEdgeMeetsItAtFoot() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "t.shp", "t.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		// A is the clockwise 10 x 10 square.
		SHPPolyline a = polygon(data, ring(0, 0, 0, 10, 10, 10, 10, 0, 0, 0));
		// 始点がAの辺 x=10 から2mm離れている
		SHPPolyline b = polygon(data, ring(10.002, 5, 20, 10, 20, 0, 10.002, 5));

		SHPRoundReviseAction action = new SHPRoundReviseAction(ActionTestUtil.mediator());
		SHPData[] target = new SHPData[] {data};
		// The array is cast to Object, so it reaches the varargs call as one argument instead of
		// being spread into its elements.
		Object polylines = ActionTestUtil.call(action, "getTargetPolyline", (Object) target);
		// The undo edit is built around a zero vector.
		GeoStateEdit undoInfo = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		// 許容幅5mm、垂線の足に移動、編集フラグなし
		ActionTestUtil.call(action, "processInSegment0", target, polylines, 0.005, true, false,
				new CheckInfo(10), undoInfo);

		// Aには垂線の足(10,5)が入り、元の点(10.002,5)は入らない
		assertEquals(6, a.getCount());
		// A grows from 5 to 6 points because the foot (10,5) is inserted on its edge x=10;
		// hasSamePoint returns an index of 0 or more when the point is present.
		assertTrue(a.hasSamePoint(10.0, 5.0, 0.0) >= 0);
		// Bの始点は足に移り、終点も同じ点で閉じている
		assertEquals(10.0, b.getX()[0], 1e-9);
		assertEquals(10.0, b.getX()[b.getCount() - 1], 1e-9);
		assertEquals(5.0, b.getY()[b.getCount() - 1], 1e-9);
	}

	@Test
	public void pointLayerOnlyGivesNoPolylineAndNoCrash() throws Exception {
		// A point layer with one point, so there are no polylines to work on.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, "p.shp", "p.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPoint(5, 5, 0, true, false, record));
		data.addRecord(record);

		SHPRoundReviseAction action = new SHPRoundReviseAction(ActionTestUtil.mediator());
		SHPData[] target = new SHPData[] {data};
		// getTargetPolyline still returns a value that processInSegment0 accepts.
		Object polylines = ActionTestUtil.call(action, "getTargetPolyline", (Object) target);
		// 線分に近傍の点を挿入する段は、ポリラインが無くても落ちずに終わる
		CheckInfo confirm = new CheckInfo(10);
		ActionTestUtil.call(action, "processInSegment0", target, polylines, 0.005, true, false,
				confirm, new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test"));
		// Nothing is queued for confirmation.
		assertEquals(0, confirm.size());
	}
}
