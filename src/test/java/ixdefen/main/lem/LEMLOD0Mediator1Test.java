/*
 * Saves small LEM grids into a temporary folder with LEMSaveUtil.saveLem0, then reads them back
 * through LEMLOD0Table.initialize0 and LEMLOD0Data. The first test checks that createTriPoint
 * forms triangles only from grid squares whose four corners all have heights, at steps of 1 and 2
 * cells, and how selectLevel picks a level from the on-screen size. The second test checks that
 * getAltitudeBilinear1 interpolates between cell-centre heights.
 */
package ixdefen.main.lem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Point3d;

import ixdefen.file.lem.LEMLOD0Data;
import ixdefen.file.lem.LEMLOD0Table;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;

/**
 * LEM の格子を間引いて TIN にするとき、4隅に標高のある四角形だけが2つの三角形になる。
 * 画面で四角形が大きいほど細かい段を選ぶ。
 */
public class LEMLOD0Mediator1Test {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * A flat rectangle from x 0 to max and y 0 to 20 at height z, as two triangles.
	 */
	private static TriPointTile square(double max, double z) {
		Point3d p0 = new Point3d(0, 0, z), p1 = new Point3d(max, 0, z), p2 = new Point3d(max, 20, z), p3 = new Point3d(0, 20, z);
		return TriPointTile.createTriPointTile(new TriPoint[] {new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3)});
	}

	@Test
	public void onlyQuadsWithFourElevationsBecomeTriangles() throws Exception {
		LandReport report = new LandReport();
		File folder = temp.newFolder("lem");
		// 20m四方を5m格子(4×4)。西の半分(x<=10)だけに標高 12.3
		assertTrue(LEMSaveUtil.saveLem0("09LD1234", new Rect2d(0, 0, 20, 20), 5.0, "2020", "2021", square(10, 0), null, null,
				null, false, square(20, 12.3), null, 0.0, folder, report));
		LEMLOD0Table table = new LEMLOD0Table();
		// The empty lambda is a callback with nothing to do in this test.
		assertTrue(table.initialize0(folder, null, null, report, () -> { }, null));
		LEMLOD0Data data = new LEMLOD0Data(table);

		// Cell indices 0–3 on both axes at step 1. Only cell columns 0 and 1 (centres 2.5 and 7.5)
		// have heights, so 1 column × 3 rows of squares give 6 triangles.
		TriPoint[] step1 = LEMLOD0Mediator1.createTriPoint(data, 0, 0, 3, 3, 1);
		assertEquals(6, step1.length);
		for (TriPoint t : step1) {
			assertEquals(12.3, t.apex0.z, 1e-9);
			// The vertices are cell centres, so no x exceeds 7.5.
			assertTrue(t.apex1.x <= 7.5);
		}
		// 2格子おきでは東の格子を隅に含むので三角形はない
		assertEquals(0, LEMLOD0Mediator1.createTriPoint(data, 0, 0, 3, 3, 2).length);

		// 256格子のブロック。画面で 4096画素なら16画素の四角形を1格子で、256画素なら16格子おきで作る
		assertEquals(0, LEMLOD0Mediator1.selectLevel(4096, 256, 16.0));
		// 256 pixels over 256 cells is 1 pixel per cell, so 16 cells are needed per 16-pixel
		// square: level 4, a step of 2^4 = 16.
		assertEquals(4, LEMLOD0Mediator1.selectLevel(256, 256, 16.0));
		// At 1 pixel, no level reaches 16 pixels, so the last level is used.
		assertEquals(LEMLOD0Mediator1.LEVEL_COUNT - 1, LEMLOD0Mediator1.selectLevel(1, 256, 16.0));
	}

	/** 標高は格子の中心の値なので、標高 = X の斜面では双線形補間の標高も X になる */
	@Test
	public void bilinearAltitudeUsesCellCentres() throws Exception {
		LandReport report = new LandReport();
		File folder = temp.newFolder("lem");
		// A slope rising from 0 at x=0 to 20 at x=20, so its height equals x.
		Point3d p0 = new Point3d(0, 0, 0), p1 = new Point3d(20, 0, 20), p2 = new Point3d(20, 20, 20), p3 = new Point3d(0, 20, 0);
		TriPointTile slope = TriPointTile.createTriPointTile(new TriPoint[] {new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3)});
		// Here the whole sheet is covered by square(20,0), and the slope gives the heights.
		assertTrue(LEMSaveUtil.saveLem0("09LD1234", new Rect2d(0, 0, 20, 20), 5.0, "2020", "2021", square(20, 0), null, null,
				null, false, slope, null, 0.0, folder, report));
		LEMLOD0Table table = new LEMLOD0Table();
		assertTrue(table.initialize0(folder, null, null, report, () -> { }, null));
		Point3d point = new Point3d(10.0, 10.0, 0.0);
		assertTrue(new LEMLOD0Data(table).getAltitudeBilinear1(point));
		// At x=10 the nearest cell centres are 7.5 and 12.5, with heights 7.5 and 12.5, which
		// interpolate to 10.
		assertEquals(10.0, point.z, 1e-9);
	}
}
