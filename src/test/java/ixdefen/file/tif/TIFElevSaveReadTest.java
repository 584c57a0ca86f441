/*
 * Saves grid points with TIFElevSaveUtil and reads them back with TIFElevReadUtil, both the header
 * alone and the full points. It also checks that building a grid from several files with no
 * reporter skips a file that cannot be read.
 */
package ixdefen.file.tif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Point3d;

/**
 * 格子点を TIFElevSaveUtil で標高TIFFに保存し、TIFElevReadUtil で読むと
 * 同じ点、画素の範囲、系番号になることを確かめる。
 */
public class TIFElevSaveReadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void gridPointsAndGeoKeysAreReadBack() {
		File file = new File(folder.getRoot(), "elev.tif");
		SimpleReport report = new SimpleReport();
		// 3列2行の格子で1点は欠測
		Point3d[] points = {
			new Point3d(100.0, 200.0, 1.5), new Point3d(105.0, 200.0, 2.5), new Point3d(110.0, 200.0, -3.0),
			new Point3d(100.0, 195.0, 3.5), new Point3d(110.0, 195.0, 4.25),
		};
		// (105, 195) is never given, so that pixel is undefined. The -3.0 height shows that
		// negative values are kept.
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, points, TIFElevDef.TIFF_UNDEF_VALUE, file, null, true, report));

		TIFElevReadInfo info = TIFElevReadUtil.readOnlyHeader(file, report);
		assertEquals(9, info.getCoordSystemNumber());
		assertEquals(5.0, info.getPitchX(), 0.0);
		// 画素の範囲は格子点から半画素広い
		assertArrayEquals(new double[] {97.5, 192.5, 112.5, 202.5}, new double[] {info.getRect2dImage().minX,
				info.getRect2dImage().minY, info.getRect2dImage().maxX, info.getRect2dImage().maxY}, 1e-9);

		// Only the five defined pixels come back, in the same order as the input.
		Point3d[] read = TIFElevReadUtil.createPoint3d(file, 0, report, false);
		assertEquals(points.length, read.length);
		for (int i = 0; i < points.length; i++) {
			assertEquals(points[i], read[i]);
		}
	}

	/**
	 * 報告先なし(TIFFElevIntegrateToSheet0Action と同じ)で読めないファイルが混ざっても、
	 * 読めるファイルから格子を作る。
	 */
	@Test
	public void unreadableFileIsSkippedWithoutReporter() throws Exception {
		File file = new File(folder.getRoot(), "elev.tif");
		Point3d[] points = { new Point3d(100.0, 200.0, 1.5), new Point3d(105.0, 200.0, 2.5) };
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, points, TIFElevDef.TIFF_UNDEF_VALUE, file, null, true, new SimpleReport()));
		File bad = new File(folder.getRoot(), "bad.tif");
		Files.write(bad.toPath(), "not a tiff".getBytes());

		// The unreadable file is placed first, so the grid is built only if reading goes on after
		// it fails.
		assertNotNull(TIFElevReadUtil.createRectGridXy(new File[] { bad, file }, null, null, false));
	}
}
