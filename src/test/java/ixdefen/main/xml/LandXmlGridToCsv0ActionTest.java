/*
 * Builds a 2 by 2 grid with pitch 10 and makes an AppMediator through its non-public constructor
 * with no frame. It then invokes the private processSaveSim1 by reflection into an MS932 stream.
 * The call must return 4 points numbered from 1, starting in the northern row.
 */
package ixdefen.main.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;

import org.jogamp.vecmath.Point3d;

/**
 * LandXML(grid)からCSV の SIMA出力：点番号は1から始まる。
 */
public class LandXmlGridToCsv0ActionTest {

	@Test
	public void simaPointsAreNumberedFromOne() throws Exception {
		RectGridXY grid = RectGridXY.createRectGridXY(new Point3d[] {
			new Point3d(0, 0, 1), new Point3d(10, 0, 2), new Point3d(0, 10, 3), new Point3d(10, 10, 4)}, 10.0);
		// The AppMediator constructor is not public, so it is opened by reflection.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		LandXmlGridToCsv0Action action = new LandXmlGridToCsv0Action(false, constructor.newInstance((LandFrame) null));
		Method save = LandXmlGridToCsv0Action.class.getDeclaredMethod("processSaveSim1", RectGridXY.class, PrintStream.class);
		save.setAccessible(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// 4 is the count returned for the four grid nodes.
		assertEquals(4, save.invoke(action, grid, new PrintStream(bytes, true, "MS932")));
		String sim = bytes.toString("MS932");
		// 北の行から: 1 は (0,10)、4 は (10,0)
		assertEquals("A01,1,,10.000,0.000,3.000", sim.split("\\R")[3]);
		// Point 4 is (10,0,2), written as 0.000,10.000,2.000.
		assertEquals("A01,4,,0.000,10.000,2.000", sim.split("\\R")[6]);
	}
}
