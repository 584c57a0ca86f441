/*
 * Builds a two-triangle TIN of the plane z = x + 2y over a 100 m square and samples it with
 * process3 on a 25 m mesh with an offset of -1. Every vertex must lie on the mesh and on the
 * lowered plane, and a zero mesh must give null.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 粗いTIN: TINをメッシュの間隔でサンプリングし、標高にオフセットを加えた格子点のTIN。
 */
public class TINRoughActionTest {

	@Test
	public void roughTinSamplesTheTinOnTheMesh() {
		AppOpt.setOptKeyType(3);
		// z = x + 2y の 100m 四方
		TriPointTile tin = new TriPointTile(new Rect2d(0, 0, 100, 100), 4, 10);
		tin.addTriangle(0, 0, 0, 100, 0, 100, 100, 100, 300);
		tin.addTriangle(0, 0, 0, 100, 100, 300, 0, 100, 200);
		tin.endAdd();

		// At (25,50) the sampled height is 25 + 100 - 1 = 124.
		TriPointTile rough = new TINRoughAction(null).process3(tin, 25.0, -1.0, null);
		// 5 x 5 の格子点、4 x 4 のメッシュに2個ずつの三角形
		assertEquals(32, rough.size());
		for (TriPoint triPoint : rough.getTriPointArray()) {
			for (Point3d apex : new Point3d[] {triPoint.apex0, triPoint.apex1, triPoint.apex2}) {
				assertEquals(0.0, apex.x % 25.0, 1e-9);
				assertEquals(apex.x + 2 * apex.y - 1.0, apex.z, 1e-9);
			}
		}
		assertNull(new TINRoughAction(null).process3(tin, 0.0, 0.0, null));
	}
}
