/*
 * Calls the private processExclusive3 of the shapefile relation check through reflection, with two
 * one-square layers that overlap. The mediator is built without a frame and given a LandReport
 * through its private setter before the action is created. Findings are collected in a CheckInfo,
 * and the one expected entry is measured by its length.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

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
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * シェープファイルとシェープファイルの関係検査の排他関係: 相手のポリゴンの内側にある部分をリストアップする
 */
public class SHPQualityCheck01ActionTest {

	/**
	 * Each call makes its own data holding one clockwise square record numbered 1, so the two
	 * layers share nothing.
	 */
	private static SHPData square(double x0, double y0, double size) {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "s.shp", "s.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(x0, y0, 0.0);
		polyline3d.add(x0, y0 + size, 0.0);
		polyline3d.add(x0 + size, y0 + size, 0.0);
		polyline3d.add(x0 + size, y0, 0.0);
		polyline3d.add(x0, y0, 0.0);
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		data.addRecord(record);
		record.setRecordNumber(1);
		return data;
	}

	@Test
	public void partInsideTheOtherPolygonIsListed() throws Exception {
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		// The frame is null because no window is needed for this check.
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		Method setLandReport = AppMediator.class.getDeclaredMethod("setLandReport", LandReport.class);
		setLandReport.setAccessible(true);
		setLandReport.invoke(appMediator, new LandReport());
		SHPQualityCheck01Action action = new SHPQualityCheck01Action(false, appMediator);
		Method process = SHPQualityCheck01Action.class.getDeclaredMethod("processExclusive3", int.class,
				SHPData.class, SHPData.class, CheckInfo.class);
		process.setAccessible(true);

		// 2,500平方メートル重なる2つの正方形
		CheckInfo checkInfo = new CheckInfo(10);
		// The squares span (0,0)-(100,100) and (50,50)-(150,150), so they overlap on 50 x 50 =
		// 2500.
		process.invoke(action, 0, square(0, 0, 100), square(50, 50, 100), checkInfo);
		// There is a single entry. Its polyline is the part of the first square's boundary inside
		// the second, from (100,50) to (100,100) to (50,100), so its length is 50 + 50 = 100.
		assertEquals(1, checkInfo.size());
		// (100,50)-(100,100)-(50,100) の部分
		assertEquals(100.0, checkInfo.getCheckSet(0).getPolyline3d().getLength2D(), 1e-6);
	}
}
