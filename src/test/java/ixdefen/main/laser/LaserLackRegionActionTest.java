/*
 * Checks the private readSimFile through reflection. Four A01 records lie on the west, south and
 * east edges and inside a 10×10 sheet. The west, south and inner points must be read, and the
 * east-edge point must be dropped.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.laser.LaserData;
import ixdefen.main.dem.DEMCalcLackActionTest;

/**
 * レーザ計測点の欠測: SIMの点を読むとき、図郭の西辺と南辺の点は残し、東辺の点は除く。
 */
public class LaserLackRegionActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void westAndSouthEdgePointsAreRead() throws Exception {
		File file = folder.newFile("a.sim");
		// A01,番号,ID,測量X,測量Y,標高 : 西辺, 南辺, 内側, 東辺
		Files.write(file.toPath(), "A01,1,1,5,0,1,\nA01,2,2,0,5,1,\nA01,3,3,5,5,1,\nA01,4,4,5,10,1,\n".getBytes("US-ASCII"));
		LaserLackRegionAction action = new LaserLackRegionAction(DEMCalcLackActionTest.createAppMediator());
		// The lookup uses the exact parameter types, so changing the method's signature breaks
		// this test.
		Method readSimFile = LaserLackRegionAction.class.getDeclaredMethod("readSimFile", File.class, Rect2d.class,
				LaserData.class, String.class);
		readSimFile.setAccessible(true);
		LaserData laserData = new LaserData();
		readSimFile.invoke(action, file, new Rect2d(0.0, 0.0, 10.0, 10.0), laserData, "");
		// Three of the four points are read; the east-edge point is the one missing.
		assertEquals(3, laserData.size());
	}
}
