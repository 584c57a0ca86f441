/*
 * Checks checkDm against a flat TIN at height 10. A point or line vertex is listed when its height
 * differs from the TIN by at least the tolerance. Vertices outside the TIN are skipped. The flags
 * choose whether points and whether lines are checked.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.jogamp.vecmath.Point3d;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;

/**
 * DMの点と線の頂点のTINからの標高差が許容値以上のものだけを、TINの中で集める規則を確かめる。
 */
public class DMTinCheckActionTest {

	/** 0～100の正方形で標高10の平らなTIN */
	static TriPointTile flatTin() {
		// Two triangles split along the diagonal p0 to p2 cover the whole 0–100 square.
		Point3d p0 = new Point3d(0, 0, 10), p1 = new Point3d(100, 0, 10);
		Point3d p2 = new Point3d(100, 100, 10), p3 = new Point3d(0, 100, 10);
		return TriPointTileUtil.createTriPointTile(new TriPoint[] { new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3) });
	}

	@Test
	public void listsDifferencesOverTheTolerance() {
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(0.0, 0.0, 200.0, 200.0));
		// 10.2 - 10 = 0.2, below the 0.5 tolerance, so not listed.
		dm.addPoint(7501, 0, 0, 0, "", 50, 50, 10.2, true, null);
		// 11.0 - 10 = 1.0, listed.
		dm.addPoint(7501, 0, 0, 0, "", 20, 20, 11.0, true, null);
		// (150, 150) lies outside the TIN, so it is skipped even though it differs by 20.
		dm.addPoint(7501, 0, 0, 0, "", 150, 150, 30.0, true, null);
		// The vertex at (30, 30) differs by 8.5 - 10 = -1.5 and is listed; the vertex at (40, 30)
		// differs by 0.
		dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 2, new double[] { 30, 40 }, new double[] { 30, 30 },
				new double[] { 8.5, 10.0 }, true);
		ArrayList list = new ArrayList();
		DMTinCheckAction.checkDm(dm, flatTin(), true, true, 0.5, list);
		assertEquals(2, list.size());
		// The sort uses DataSet's own ordering; the asserts expect -1.5 first and 1.0 second.
		list.sort(null);
		assertEquals(-1.5, ((DMTinCheckAction.DataSet) list.get(0)).diff, 1e-9);
		assertEquals(1.0, ((DMTinCheckAction.DataSet) list.get(1)).diff, 1e-9);

		// 面・線だけ
		list.clear();
		// With the first flag false, the points are left out and only the line vertex at -1.5
		// remains.
		DMTinCheckAction.checkDm(dm, flatTin(), false, true, 0.5, list);
		assertEquals(1, list.size());
	}
}
