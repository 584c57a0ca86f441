/*
 * Tests turning polyline vertices into point records by calling the private createShpData and
 * process04 through reflection. The action is built around an AppMediator that has no frame. The
 * two input lines meet at (10,0), so four vertices are expected to become three points. The point
 * there carries the attributes of both lines joined with commas.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * ポリライン・ポリゴンからポイントへ: 頂点のポイントは元のレコードの属性を数値のフィールドも含めて持ち、
 * 同じ位置の頂点は属性を「,」でつなぐ
 */
public class SHPPolyToPoint0ActionTest {

	/**
	 * Builds an open line from x,y pairs with z 0. The ID is stored as text in field 0 and "道"
	 * plus the ID in field 1. The record number is set to the ID after the record is added.
	 */
	private static void addLine(SHPData data, int id, double... xy) {
		SHPRecord record = data.createNewRecord();
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], 0.0);
		}
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		record.setAttributeString(0, Integer.toString(id));
		record.setAttributeString(1, "道" + id);
		data.addRecord(record);
		record.setRecordNumber(id);
	}

	@Test
	public void pointsKeepTheAttributesOfTheirLines() throws Exception {
		SHPData open = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "l.shp", "l.shp", new String[] {"ID", "KIND"},
				new char[] {'N', 'C'}, new int[] {5, 10}, new int[] {0, 0}, null, null, new SimpleReport());
		addLine(open, 1, 0, 0, 10, 0);
		addLine(open, 2, 10, 0, 10, 10);
		// The AppMediator constructor that takes a LandFrame is not accessible from here, so it is
		// opened by reflection and given null.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		SHPPolyToPoint0Action action = new SHPPolyToPoint0Action(false, constructor.newInstance((LandFrame) null));
		Method create = SHPPolyToPoint0Action.class.getDeclaredMethod("createShpData", SHPData.class, File.class);
		create.setAccessible(true);
		// createShpData prepares the output data for the given file from the input data.
		SHPData save = (SHPData) create.invoke(action, open, new File("l_pt.shp"));
		Method process = SHPPolyToPoint0Action.class.getDeclaredMethod("process04", SHPData.class, SHPData.class,
				CheckInfo.class, CheckInfo.class);
		process.setAccessible(true);
		// process04 returns 3: vertices (0,0), (10,0), (10,0) and (10,10), with the shared (10,0)
		// merged into one point. Null is passed for both CheckInfo arguments.
		assertEquals(3, process.invoke(action, open, save, null, null));
		SHPRecord[] points = save.getRecordArrayAlive();
		assertEquals("1", points[0].getAttributeString(0));
		assertEquals("1,2", points[1].getAttributeString(0));
		assertEquals("道1,道2", points[1].getAttributeString(1));
		assertEquals("2", points[2].getAttributeString(0));
	}
}
