/*
 * Saves a three-point elevation TIFF with a world file and without tag 34735, and confirms its
 * header reports coordinate system 0. It then converts the file with convertFile to system 9. The
 * output header must report 9 and must read back the same points in the same order.
 */
package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tif.TIFElevDef;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Point3d;

/**
 * 座標系の記録が無い(ワールドファイルだけの)TIFF(標高)が、同じ点のまま、指定した系の記録付きで保存し直されることを確かめる。
 */
public class TIFFElevToTiffElev0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void resavesWithTheGivenCoordinateSystem() {
		SimpleReport report = new SimpleReport();
		File in = new File(folder.getRoot(), "in.tif");
		// (100,200), its east neighbour (105,200) and its south neighbour (100,195), each with a
		// different height so any change in order shows.
		Point3d[] points = { new Point3d(100.0, 200.0, 1.5), new Point3d(105.0, 200.0, 2.5), new Point3d(100.0, 195.0, 3.5) };
		TIFElevSaveOption noTag = new TIFElevSaveOption();
		noTag.setAppendTag34735False();
		noTag.setSaveWorldFileTrue();
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, points, TIFElevDef.TIFF_UNDEF_VALUE, in, noTag, true, report));
		assertEquals(0, TIFElevReadUtil.readOnlyHeader(in, report).getCoordSystemNumber());

		File out = new File(folder.getRoot(), "out.tif");
		// Uses a default save option rather than noTag; the header check below shows the output
		// records the system.
		assertTrue(TIFFElevToTiffElev0Action.convertFile(in, out, 9, new TIFElevSaveOption(), true, report));

		assertEquals(9, TIFElevReadUtil.readOnlyHeader(out, report).getCoordSystemNumber());
		Point3d[] read = TIFElevReadUtil.createPoint3d(out, 0, report, false);
		assertEquals(points.length, read.length);
		for (int i = 0; i < points.length; i++) {
			assertEquals(points[i], read[i]);
		}
	}
}
