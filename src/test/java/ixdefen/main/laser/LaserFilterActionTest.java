/*
 * Exercises LaserFilterMeshAction.filterMesh and LaserFilterCancelAction.cancelElevation on small
 * point sets. It checks which points end up flagged as elevation (DEM) points and how many entries
 * each CheckInfo receives. Points are looked up by number through find, so the order of
 * getPointArray does not matter.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.util.CheckInfo;

/**
 * メッシュフィルタリングと突出したDEM点の取り消し
 */
public class LaserFilterActionTest {

	/**
	 * A linear search by point number. A missing number throws AssertionError carrying that
	 * number, which fails the test.
	 */
	private static LaserPoint find(LaserPoint[] points, long number) {
		for (LaserPoint point : points) {
			if (point.getPointNumber() == number) {
				return point;
			}
		}
		throw new AssertionError(number);
	}

	@Test
	public void meshKeepsLowestAndThoseWithinTolerance() {
		LaserData data = new LaserData();
		// Arguments are x, y, z and point number. Points 1–3 share one 5 m mesh, and 4–5 share the
		// next.
		data.addPoint(1, 1, 10.0, 1);
		data.addPoint(2, 3, 10.2, 2);
		data.addPoint(4, 4, 12.0, 3);
		data.addPoint(6, 1, 20.0, 4);	// 隣のメッシュ
		data.addPoint(9, 2, 20.5, 5);
		LaserPoint[] points = data.getPointArray();
		CheckInfo checked = new CheckInfo(10);
		CheckInfo confirm = new CheckInfo(10);
		LaserFilterMeshAction action = new LaserFilterMeshAction(null);
		// Mesh 5.0, tolerance 0.3. In the first mesh the lowest z is 10.0, so point 2 (10.2,
		// within 0.3) is kept and point 3 (12.0) is not. In the second mesh the lowest is 20.0,
		// and point 5 at 20.5 exceeds the tolerance. That flags 3 points.
		assertEquals(3, action.filterMesh(points, data.getBoundingBox(), 5.0, 0.3, checked, confirm));
		assertTrue(find(points, 1).isLayerElevation());
		assertTrue(find(points, 2).isLayerElevation());
		assertFalse(find(points, 3).isLayerElevation());
		assertTrue(find(points, 4).isLayerElevation());
		assertFalse(find(points, 5).isLayerElevation());
		// confirm gets one entry per newly flagged point (3), and checked gets one per point left
		// out (2).
		assertEquals(3, confirm.size());
		assertEquals(2, checked.size());
		// すでにDEMの点は数えない
		assertEquals(0, action.filterMesh(points, data.getBoundingBox(), 5.0, 0.3, null, null));
	}

	@Test
	public void cancelRemovesSpikeAndListsIsolated() {
		LaserData data = new LaserData();
		long number = 0;
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				// The 25 points form a 1 m grid numbered x*5+y+1. The 5 m spike at (2,2) is point
				// 13, and point 12 at (2,1) is its flat neighbour.
				data.addPoint(x, y, (x == 2 && y == 2) ? 5.0 : 0.0, ++number);
			}
		}
		// Point 26, far from the grid.
		data.addPoint(100, 100, 0.0, ++number);	// まわりにDEM点が無い
		// Every point starts flagged, so the cancel step can only clear flags.
		data.setLayerElevation(true);
		LaserPoint[] points = data.getPointArray();
		CheckInfo checked = new CheckInfo(10);
		CheckInfo confirm = new CheckInfo(10);
		LaserFilterCancelAction action = new LaserFilterCancelAction(null);
		// The return value 1 means only the spike's flag is cleared.
		assertEquals(1, action.cancelElevation(points, 1.5, 0.5, 3, checked, confirm, null));
		assertFalse(find(points, 13).isLayerElevation());
		assertTrue(find(points, 12).isLayerElevation());
		// The isolated point keeps its flag.
		assertTrue(find(points, number).isLayerElevation());
		// Each list gets one entry.
		assertEquals(1, confirm.size());
		assertEquals(1, checked.size());
	}
}
