/*
 * Checks two point checks of DMPointCheckAction through its private steps. checkSame is invoked by
 * reflection on five points, once comparing XY and once XYZ. process90 runs over two registered
 * sheets at map levels 500 and 5000, with a point lying between two contours of the 5000 sheet.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;

/**
 * 点要素チェックの同一XY・同一XYZ: 同じ位置に他の点がある点だけを挙げる
 */
public class DMPointCheckActionTest {

	@Test
	public void onlyPointsSharingTheirPlaceAreListed() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		dm.addPoint(7311, 0, 0, 0, "", 10, 10, 12.5, true, null);
		dm.addPoint(7311, 0, 0, 0, "", 10, 10, 13.0, true, null);	// 同じXY
		dm.addPoint(7311, 0, 0, 0, "", 50, 50, 16.0, true, null);
		dm.addPoint(7311, 0, 0, 0, "", 50, 50, 16.0, true, null);	// 同じXYZ
		dm.addPoint(7311, 0, 0, 0, "", 80, 20, 16.0, true, null);	// ひとつだけ
		dm.setDataRect3d();
		// AppMediator's LandFrame constructor is not public, so reflection makes one with a null
		// frame.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		appMediator.addDmMediator(new DMMediator(dm, null, new File("a.dm")));
		// The method is looked up by its exact parameter types; getDeclaredMethod fails if any
		// type differs.
		Method checkSame = DMPointCheckAction.class.getDeclaredMethod("checkSame", boolean.class, boolean.class,
				boolean[].class, CheckInfo.class, CheckInfo.class, GeoStateEdit.class, LandReport.class);
		checkSame.setAccessible(true);
		DMPointCheckAction action = new DMPointCheckAction(appMediator);
		CheckInfo sameXY = new CheckInfo(10);
		CheckInfo sameXYZ = new CheckInfo(10);
		// The first boolean picks the comparison: false gives the same-XY list, true gives the
		// same-XYZ list on the next line.
		checkSame.invoke(action, false, false, DMTopologyCheckTest.codes(7311), sameXY, null, null, new LandReport());
		checkSame.invoke(action, true, false, DMTopologyCheckTest.codes(7311), sameXYZ, null, null, new LandReport());
		// Same XY: (10,10) twice and (50,50) twice give 4 entries; the single point at (80,20) is
		// not listed.
		assertEquals(4, sameXY.size());
		// Same XYZ: only the two points at (50,50,16.0) match, because the (10,10) pair differs in
		// height (12.5 and 13.0).
		assertEquals(2, sameXYZ.size());
	}

	@Test
	public void contourIntervalComesFromEachSheetsMapLevel() throws Exception {
		DMData dm500 = DMTopologyCheckTest.createDm();
		// Same sheet rectangle as createDm, but the map level argument is 5000 instead of 500.
		DMData dm5000 = new DMData(false, "u.dm", "u.dm", "TEST0002", "", 5000, false, "", new Rect2d(0.0, 0.0, 100.0, 100.0),
				false, false, "", "", 0, "", "", 0, 0, 0, "");
		// 標高12mの点の西に10mの等高線、東に15mの等高線 (地図情報レベル5000の等高線間隔は5m)
		dm5000.addPoint(7311, 0, 0, 0, "", 50, 50, 12.0, true, null);
		// Code 7101 lines at x=40 (z 10) and x=60 (z 15) lie on either side of the point at x=50,
		// z 12. The two heights are one 5 m interval apart.
		DMTopologyCheckTest.line(dm5000, 7101, 40, 0, 10, 40, 100, 10);
		DMTopologyCheckTest.line(dm5000, 7101, 60, 0, 15, 60, 100, 15);
		AppMediator appMediator = ActionTestUtil.mediator();
		appMediator.addDmMediator(new DMMediator(dm500, null, new File("a.dm")));
		appMediator.addDmMediator(new DMMediator(dm5000, null, new File("u.dm")));
		CheckInfo info = new CheckInfo(10);
		// The points and contours are only in dm5000; dm500 is registered first but is empty.
		ActionTestUtil.call(new DMPointCheckAction(appMediator), "process90", DMTopologyCheckTest.codes(7311), 30.0, info);
		// No entry means the point is accepted, so the contour interval was taken from dm5000's
		// own level.
		assertEquals(0, info.size());
	}
}
