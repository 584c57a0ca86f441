/*
 * Checks the cut-bank calculation on one cross-section between two TINs: a flat old surface at
 * z=10 and a new surface dug into a V along x, sampled on the line y=50 from x=0 to x=100. Width,
 * area and boundary points come back in a HashMap keyed by CutBankUtil constants, and swapping the
 * two TINs must yield null.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import ixdefen.geometry.CutBankUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 新旧TINの横断: 新TINが x=40..60 で深さ4mのV字に削られていれば、幅20m・断面積40m2の侵食。
 */
public class DemCutBankActionTest {

	@Test
	public void erosionAcrossTheSectionBetweenOldAndNewTin() {
		TriPointTile tinOld = new TriPointTile(new Rect2d(0, 0, 100, 100), 2, 10);
		tinOld.addTriangle(0, 0, 10, 100, 0, 10, 100, 100, 10);
		tinOld.addTriangle(0, 0, 10, 100, 100, 10, 0, 100, 10);
		tinOld.endAdd();
		// x=40 と x=60 で z=10、x=50 で z=6 の谷
		double[] xs = {0, 40, 50, 60, 100};
		double[] zs = {10, 10, 6, 10, 10};
		TriPointTile tinNew = new TriPointTile(new Rect2d(0, 0, 100, 100), 8, 10);
		// Each pass adds two triangles spanning y=0 to y=100 between neighbouring xs, so the new
		// surface depends only on x. Along y=50 it falls from 10 at x=40 to 6 at x=50 and rises
		// back to 10 at x=60.
		for (int i = 0; i < 4; i++) {
			tinNew.addTriangle(xs[i], 0, zs[i], xs[i + 1], 0, zs[i + 1], xs[i + 1], 100, zs[i + 1]);
			tinNew.addTriangle(xs[i], 0, zs[i], xs[i + 1], 100, zs[i + 1], xs[i], 100, zs[i]);
		}
		tinNew.endAdd();

		// 中心は横断線へ投影される (y=70 → y=50)
		HashMap result = DemCutBankAction.calculateCutBank(tinOld, tinNew, 0, 50, 100, 50, 45, 70, 5.0);
		assertEquals(20.0, ((Double) result.get(CutBankUtil.CUT_BANK_WIDTH_CENTER)).doubleValue(), 1e-9);
		// The depth below the old surface is 0 at x=40, 4 at x=50 and 0 at x=60, which forms a
		// triangle of 20 × 4 / 2 = 40.
		assertEquals(40.0, ((Double) result.get(CutBankUtil.CUT_BANK_AREA_CENTER)).doubleValue(), 1e-9);
		Point3d left = (Point3d) result.get(CutBankUtil.CUT_BANK_POINT3D_BOUNDARY_MIN);
		Point3d right = (Point3d) result.get(CutBankUtil.CUT_BANK_POINT3D_BOUNDARY_MAX);
		assertEquals(40.0, left.x, 1e-9);
		assertEquals(60.0, right.x, 1e-9);
		assertEquals(50.0, right.y, 1e-9);

		// 新旧を入れ替えると中心は堆積なので侵食なし
		assertNull(DemCutBankAction.calculateCutBank(tinNew, tinOld, 0, 50, 100, 50, 45, 70, 5.0));
	}
}
