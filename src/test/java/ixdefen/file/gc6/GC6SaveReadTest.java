/*
 * Saves a GC6 file holding only a TIN with GC6SaveUtil, then opens it again with GC6DataUtil to
 * check that the saved file can be read back.
 */
package ixdefen.file.gc6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Point3d;

/**
 * TINだけのGC6を保存して読み直す (XML宣言の文字コードで書かれていること)
 */
public class GC6SaveReadTest {

	@Test
	public void savedGc6IsReadBack() throws Exception {
		// The two triangles share the edge from (-8000, -36000) to (-7990, -35990) and together
		// cover one 10 by 10 square, with heights from 10 to 12.
		TriPoint[] tri = {
				new TriPoint(new Point3d(-8000, -36000, 10), new Point3d(-7990, -36000, 11), new Point3d(-7990, -35990, 12)),
				new TriPoint(new Point3d(-8000, -36000, 10), new Point3d(-7990, -35990, 12), new Point3d(-8000, -35990, 11))};
		File file = new File(Files.createTempDirectory("gc6").toFile(), "t.gc6");
		SimpleReport report = new SimpleReport();
		// The 500 passed here is the value getMapLevelDetail must return after reading;
		// saveGc6TinOnly must also report success.
		assertTrue(GC6SaveUtil.saveGc6TinOnly(tri, null, null, GC6Define.MEASURING_EQUIPMENNT_DRONE_PHOTO, 9, 500, file,
				new MeasurableAction("gc6"), report));
		// A null result here means the saved file could not be opened.
		GC6Data data = GC6DataUtil.createGC6DataForOpen(file, report);
		assertNotNull(data);
		assertEquals(500, data.getMapLevelDetail());
	}
}
