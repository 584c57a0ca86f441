/*
 * Saves small elevation TIFFs with TIFElevSaveUtil and reads them through
 * TIFElevReadUtil.readElevation with a point callback. It checks that undefined pixels are skipped
 * and that the rectangle passed in receives the points' extent. A latitude/longitude file is read
 * both unchanged and projected to plane system 9, which is compared with BL2XY.
 */
package ixdefen.file.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect2d;
import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Point3d;

/**
 * readElevation は呼び出し側が渡す空の範囲に点の範囲を返し、標高の無い画素を渡さず、
 * 緯度経度のTIFFは指定の系の平面直角座標にすることを確かめる。
 */
public class TIFElevReadElevationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects the points in the order they are delivered and checks that the count stored in the
	 * returned info matches them.
	 */
	private static ArrayList<Point3d> read(File file, int coordSystemNumber, Rect2d rect2d, SimpleReport report) {
		final ArrayList<Point3d> list = new ArrayList<Point3d>();
		TIFElevReadInfo info = TIFElevReadUtil.readElevation(file, coordSystemNumber, new PointProcessor() {
			public void processXyz(double x, double y, double z) {
				list.add(new Point3d(x, y, z));
			}
		}, null, rect2d, null, new double[2], report, false);
		assertEquals(list.size(), info.getCountPoint());
		return list;
	}

	@Test
	public void definedPixelsAndTheirRangeAreReturned() {
		SimpleReport report = new SimpleReport();
		File xy = new File(folder.getRoot(), "xy.tif");
		// 3列2行の格子で2点は欠測
		Point3d[] points = { new Point3d(100.0, 200.0, 1.5), new Point3d(110.0, 200.0, 2.5),
				new Point3d(100.0, 195.0, 3.5), new Point3d(105.0, 195.0, 4.5) };
		// With a pitch of 5, x 100 to 110 and y 195 to 200 form three columns and two rows. (105,
		// 200) and (110, 195) are never given, so they are the missing pixels.
		assertTrue(TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, points, TIFElevDef.TIFF_UNDEF_VALUE, xy, null, false, report));
		// 平面直角座標系のTIFFは系番号を渡してもそのまま
		Rect2d rect2d = new Rect2d();
		ArrayList<Point3d> list = read(xy, 9, rect2d, report);
		assertEquals(points.length, list.size());
		for (int i = 0; i < points.length; i++) {
			// The points come back in the order they were given, row by row from the top.
			assertEquals(points[i], list.get(i));
		}
		// The rectangle is the points' own extent, 100..110 by 195..200, not the half-pixel wider
		// image area.
		assertEquals(new Rect2d(100.0, 195.0, 110.0, 200.0).toString(), rect2d.toString());

		File bl = new File(folder.getRoot(), "bl.tif");
		Point3d[] pointsBl = { new Point3d(139.834, 36.001, 7.0), new Point3d(139.835, 36.001, 8.0) };
		assertTrue(TIFElevSaveUtil.saveTifElev(TIFElevDef.EPSG_6668, 0.001, 0.001, pointsBl,
				TIFElevDef.TIFF_UNDEF_VALUE, bl, null, false, report));
		// ROUND_NONE_0 leaves the longitude unchanged as x.
		assertEquals(139.834, read(bl, TIFElevReadUtil.ROUND_NONE_0, null, report).get(0).x, 1e-9);
		Point3d first = read(bl, 9, null, report).get(0);
		// calcXYDegree puts its result in BL2XY's static fields, so it must run before coordinateX
		// and coordinateY are read.
		assertTrue(BL2XY.calcXYDegree(139.834, 36.001, 9));
		assertEquals(BL2XY.coordinateX, first.x, 1e-6);
		assertEquals(BL2XY.coordinateY, first.y, 1e-6);
	}
}
