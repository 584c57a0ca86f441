/*
 * Checks how HWTinCreate2Action's private process10 picks the elevation of vertices that share XY.
 * Two compartment links cross with different z, and one compartment link ends where a lane link
 * starts at a different z. The z values of the returned polylines are read by reflection.
 */
package jp.co.welratro.application.highway;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 高速道路のTIN作成: 交差点と同一XYの頂点の標高値を、種別(車線リンク、区画線リンク)で選ぶ
 */
public class HWTinCreate2ActionTest {

	/**
	 * Each row x0, y0, z0, x1, y1, z1 becomes a two-vertex polyline in its own record of a
	 * PolylineZ shape whose only field is OBJECTID.
	 */
	private static SHPData createData(String name, double[][] lines) {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_Z, name, name, new String[] {"OBJECTID"}, new char[] {'N'},
				new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		for (double[] l : lines) {
			SHPRecord record = data.createNewRecord();
			record.addElement(new SHPPolyline(new Polyline3d(2, new double[] {l[0], l[3]}, new double[] {l[1], l[4]},
					new double[] {l[2], l[5]}), true, false, record));
			data.addRecord(record);
		}
		return data;
	}

	private static Polyline3d getPolyline3d(Object dataSetPolyline) throws Exception {
		Field field = dataSetPolyline.getClass().getDeclaredField("polyline3d");
		field.setAccessible(true);
		return (Polyline3d) field.get(dataSetPolyline);
	}

	@Test
	public void elevationIsTakenByType() throws Exception {
		// 区画線リンク2本が(5,0)で交差し、1本目の終点(10,0)は車線リンクの始点と同じXYで標高が違う
		SHPData compartment = createData("A1_compartment_link.shp",
				new double[][] {{0, 0, 10, 10, 0, 10}, {5, -5, 10.4, 5, 5, 10.4}});
		SHPData lane = createData("A1_lane_link.shp", new double[][] {{10, 0, 12, 20, 0, 12}});
		HWTinCreate2Action action = new HWTinCreate2Action(true, ActionTestUtil.mediator());
		Object[] lines = (Object[]) ActionTestUtil.call(action, "process10", new SHPData[] {compartment, lane},
				new ArrayList(), new CheckInfo(10), new CheckInfo(10));

		Polyline3d polyline3d = getPolyline3d(lines[0]);
		// Three vertices show that the crossing point (5,0) was inserted between (0,0) and (10,0)
		// of the first line.
		assertEquals(3, polyline3d.size());
		double[] z = polyline3d.getZ();
		// 同じ種別どうしの交差点は、先のポリラインの標高
		assertEquals(10.0, z[1], 0.0);
		// 区画線リンクの頂点を車線リンクの標高に合わせる
		assertEquals(12.0, z[2], 0.0);
		assertEquals(12.0, getPolyline3d(lines[2]).getZ()[0], 0.0);
	}
}
