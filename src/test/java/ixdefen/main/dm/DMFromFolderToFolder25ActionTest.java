/*
 * Writes a DM with one closed polyline and one point to a temporary file. It then splits the DM by
 * a rectangular PolygonOutside through the private process04 of DMFromFolderToFolder25Action.
 * Finally it reads back the DMs saved under the same name in the inside and outside folders, which
 * hold one element each.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * DMの要素をポリゴン内外に分割: 元のDMを複製して、内側・外側の要素をそれぞれのフォルダーのDMに保存する
 */
public class DMFromFolderToFolder25ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a saved DM back through DMReader.readDmFile0 with a fresh SimpleReport.
	 */
	private static DMData read(File file) throws Exception {
		return new DMReader().readDmFile0(file.getAbsolutePath(), file.getName(), true, null, null, null, null,
			new SimpleReport(), false, false, null);
	}

	@Test
	public void elementsAreSavedByTheirSideOfThePolygon() throws Exception {
		File dm = folder.newFile("a.dm");
		// The sheet spans 0..400 by 0..300. The 3001 polyline is a closed square from 110 to 190,
		// and the 7311 point lies at (300,250).
		DMData source = new DMData(false, null, "a.dm", "TEST0001", "", 500, false, "", new Rect2d(0, 0, 400, 300),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		source.addPolyline(true, 3001, 0, 1, 1, 0, "1801", 5, new double[] {110, 190, 190, 110, 110},
			new double[] {110, 110, 190, 190, 110}, null, false);
		source.addPoint(7311, 0, 1, 1, "1801", 300, 250, 35.25, true, null);
		new DMWriter(source, false, false, false, true).writeDmFile(dm.getAbsolutePath(),
			DMWriter.CONVERT_MODE_NORMAL_NORMAL, new SimpleReport(), false);
		File inside = folder.newFolder("in");
		File outside = folder.newFolder("out");
		// The rectangle 100..200 wholly contains the square and leaves the point outside.
		PolygonOutside[] polygon = {new PolygonOutside(new Rect2d(100, 100, 200, 200))};

		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		Method setLandReport = AppMediator.class.getDeclaredMethod("setLandReport", LandReport.class);
		setLandReport.setAccessible(true);
		setLandReport.invoke(appMediator, new LandReport());
		DMFromFolderToFolder25Action action = new DMFromFolderToFolder25Action(false, appMediator);
		Method process = DMFromFolderToFolder25Action.class.getDeclaredMethod("process04", File.class,
			PolygonOutside[].class, File.class, File.class, File.class, CheckInfo.class);
		process.setAccessible(true);
		// The third and fifth arguments are the inside and outside folders, and the fourth is
		// null.
		process.invoke(action, dm, polygon, inside, null, outside, new CheckInfo(10));

		DMData in = read(new File(inside, "a.dm"));
		assertEquals(1, in.getElementCount());
		assertNotNull(in.getDmPolylineArray(3001));
		DMData out = read(new File(outside, "a.dm"));
		assertEquals(1, out.getElementCount());
		// getDmPolylineArray returns null here because the outside copy has no polylines. Its only
		// element is the point, still at x=300.
		assertNull(out.getDmPolylineArray());
		assertEquals(300, out.getDmPointArray(7311)[0].getCoordX(), 1e-9);
	}
}
