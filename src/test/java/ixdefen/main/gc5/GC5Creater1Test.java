/*
 * Exercises GC5Creater1 from points to stored tiles. step1AddPoint collects points,
 * step2CreateTin0 builds the triangles and, when given a ZIPMultiOutput, writes each level, and
 * GC5DataCell reads the levels back and interpolates heights. step2CreateTin0 returns false until
 * it has built a tile, so the tests assert its return after each stage. The second test covers a
 * boundary tile, which is held back while input is still arriving.
 */
package ixdefen.main.gc5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;

import org.jogamp.vecmath.Point3d;

/**
 * GC5の区画の作成(GC5Creater1)と読み込み(GC5DataCell)。
 */
public class GC5Creater1Test {

	@Test
	public void levelsWrittenForATileAreReadBackWithTheSurfaceHeights() throws Exception {
		AppOpt.setOptKeyType(3);	// TINを作るキー種別
		LandReport report = new LandReport();
		Rect2d part = new Rect2d(0.0, 0.0, 64.0, 64.0);
		// The part is 0..64 and the outer rectangle adds 2 units on each side, so the point grid
		// below runs from -2 to 66 to fill it.
		GC5Creater1 creater = new GC5Creater1(false, part, new Rect2d(-2.0, -2.0, 66.0, 66.0));
		// Called before any point is added, it returns false.
		assertFalse(creater.step2CreateTin0(0.125, 0.0, false, 0.0, false, true, null, null, null, null, true, null,
				report));
		// 平面 z = 0.1x + 0.2y + 5 の点
		for (int i = -2; i <= 66; i++) {
			for (int j = -2; j <= 66; j++) {
				// 69 × 69 = 4761 points lie exactly on the plane, so every interpolated height
				// should equal the plane value.
				creater.step1AddPoint(i, j, 0.1 * i + 0.2 * j + 5.0);
			}
		}
		// The same call with points now returns true; zip is null, so nothing is written yet.
		assertTrue(creater.step2CreateTin0(0.125, 0.0, false, 0.0, false, true, null, null, null, null, true, null,
				report));

		File folder = Files.createTempDirectory("gc5").toFile();
		ZIPMultiOutput zip = new ZIPMultiOutput(new File(folder, "t.gc5"));
		ZIPUtil.writeIntToMultiZip(GC5Define.GC5_VERSION_0, "GC5/version.int", zip, report);
		// This call differs in the sixth flag, now false, and in the zip, and it writes the levels
		// after the version entry.
		assertTrue(creater.step2CreateTin0(0.125, 0.0, false, 0.0, false, false, null, null, null, zip, true, null,
				report));
		zip.close(report);
		// 最も細かいレベルは一辺512の格子の2倍の三角形
		assertEquals(GC5Define.TRIANGLE_COUNT[GC5Define.TRIIANGLE_LEVEL_INDEX_MAX], creater.getCountDetermin());
		// minZ 5.0 comes from (0,0) and maxZ 24.2 from (64,64), as 0.1×64 + 0.2×64 + 5 = 24.2; the
		// margin points, which reach 4.4 at (-2,-2) and 24.8 at (66,66), are not counted.
		assertEquals(5.0, creater.getRect3dDetermin().minZ, 1.0e-9);
		assertEquals(24.2, creater.getRect3dDetermin().maxZ, 1.0e-9);

		// The output was opened as t.gc5 but is read back from t.0000.gc5, the volume file that
		// ZIPMultiOutput wrote.
		ZIPMultiInput input = new ZIPMultiInput(new File(folder, "t.0000.gc5"), 100);
		assertEquals(GC5Define.ZIP_ROOT_NAME, input.getRootName());
		String[] entries = input.getEntryFileName();
		// version と5つのレベル
		assertEquals(1 + GC5Define.TRIANGLE_COUNT.length, entries.length);
		GC5DataCell cell = new GC5DataCell(creater.getFileName(), 0.0, 0.0, 64.0, 64.0, input, 1.0);
		for (int level = 0; level < GC5Define.TRIANGLE_COUNT.length; level++) {
			cell.updateIndex(level);
			assertEquals(GC5Define.TRIANGLE_COUNT[level], cell.readTriPoint(level).length);
		}
		Point3d point = new Point3d(10.3, 20.7, 0.0);
		assertTrue(cell.getAltitude(point, true));
		// The expected height is 1.03 + 4.14 + 5 = 10.17, met to 1e-6 because the surface is flat.
		assertEquals(0.1 * 10.3 + 0.2 * 20.7 + 5.0, point.z, 1.0e-6);
		// x = 70 lies outside the 0..64 cell, so no height is found and false is returned.
		assertFalse(cell.getAltitude(new Point3d(70.0, 20.0, 0.0), true));
		input.close();
	}

	@Test
	public void boundaryTileWaitsForTheLastPassAndIsMadeOnce() throws Exception {
		AppOpt.setOptKeyType(3);
		LandReport report = new LandReport();
		GC5Creater1 creater = new GC5Creater1(false, new Rect2d(0.0, 0.0, 64.0, 64.0), new Rect2d(-2.0, -2.0, 66.0, 66.0));
		// Every second grid point is added, 35 × 35 = 1225 points, all at height 5.
		for (int i = -2; i <= 66; i += 2) {
			for (int j = -2; j <= 66; j += 2) {
				creater.step1AddPoint(i, j, 5.0);
			}
		}
		// The tile is marked as a boundary tile before any TIN call.
		creater.step0SetBoundaryTrue();
		File folder = Files.createTempDirectory("gc5").toFile();
		ZIPMultiOutput zip = new ZIPMultiOutput(new File(folder, "t.gc5"));
		// 元データを受け取る途中では境界の区画は作らず、最後に1回だけ作る
		assertFalse(creater.step2CreateTin0(0.125, 0.0, false, 0.0, true, false, null, null, null, zip, true, null, report));
		assertTrue(creater.step2CreateTin0(0.125, 0.0, false, 0.0, false, false, null, null, null, zip, true, null, report));
		assertFalse(creater.step2CreateTin0(0.125, 0.0, false, 0.0, false, false, null, null, null, zip, true, null, report));
		zip.close(report);
	}
}
