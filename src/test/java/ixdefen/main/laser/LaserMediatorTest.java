/*
 * Checks that LaserMediator.createLaserData merges the points of several SIMData objects into
 * LaserData ordered by point number, and returns null when there are no points. It also checks
 * that createTin triangulates only the points whose layer flags the boolean arguments select, and
 * returns null when fewer than three vertices remain.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Point3d;

/**
 * SIMAの点からのレーザ計測点データと、レイヤを選んだTIN
 */
public class LaserMediatorTest {

	/**
	 * Builds a SIMPoint whose coordinate strings are the doubles as text, and uses the number in
	 * both number positions.
	 */
	private static void add(SIMData sim, int number, double x, double y, double z) {
		sim.addPoint(new SIMPoint(number, null, "" + x, "" + y, "" + z, x, y, z, sim, number));
	}

	@Test
	public void laserDataIsInPointNumberOrder() {
		SIMData sim0 = new SIMData("a", "a");
		add(sim0, 3, 0, 0, 1);
		add(sim0, 1, 1, 0, 2);
		SIMData sim1 = new SIMData("b", "b");
		add(sim1, 2, 2, 0, 3);
		LaserData data = LaserMediator.createLaserData(new SIMData[] {sim0, sim1});
		LaserPoint[] points = data.getPointArray();
		assertEquals(3, points.length);
		assertEquals(1, points[0].getPointNumber());
		// Point 1 came second in sim0 with z=2. Sorting moves it to the front with its own
		// coordinates.
		assertEquals(2.0, points[0].getCoordZ(), 0.0);
		assertEquals(3, points[2].getPointNumber());
		// A SIMData with no points gives null, not empty data.
		assertNull(LaserMediator.createLaserData(new SIMData[] {new SIMData("c", "c")}));
	}

	@Test
	public void tinUsesOnlyTheChosenLayers() throws Exception {
		// This is a static setting, so it stays in force for later tests in the same JVM.
		AppOpt.setOptKeyType(38);	// 航空レーザ測量データ処理 (LaserPoint を元の点とするキー種別)
		LaserData data = new LaserData();
		data.addPoint(0, 0, 0, 1);
		data.addPoint(10, 0, 0, 2);
		data.addPoint(10, 10, 0, 3);
		data.addPoint(0, 10, 0, 4);
		data.addPoint(5, 5, 8, 5);	// DEMでない高い点
		data.setLayerElevation(true);
		// Only the 8 m point at the centre is unflagged.
		data.getPointArray()[4].setLayerElevation(false);
		// The four flagged corners form a square, which splits into two triangles.
		TriPointTile dem = LaserMediator.createTin(data, false, true, false, "t", false, 0.0, null, new SimpleReport());
		assertEquals(2, dem.size());
		Point3d center = new Point3d(5, 4, 0);
		assertTrue(dem.getElevationOnTin(center));
		// The unflagged 8 m point is not a vertex, so the surface at (5,4) is flat at 0.
		assertEquals(0.0, center.z, 1e-9);
		// まだDEMでもDSMでもない点を加えると中央の点も頂点になる
		TriPointTile all = LaserMediator.createTin(data, true, true, false, "t", false, 0.0, null, new SimpleReport());
		// Changing the first flag to true adds the centre point, and fanning the square around it
		// gives four triangles.
		assertEquals(4, all.size());
		// 頂点が3つ未満
		data.setLayerElevation(false);
		data.getPointArray()[0].setLayerElevation(true);
		// Only one point is flagged, fewer than three vertices, so no TIN is made.
		assertNull(LaserMediator.createTin(data, false, true, false, "t", false, 0.0, null, new SimpleReport()));
	}
}
