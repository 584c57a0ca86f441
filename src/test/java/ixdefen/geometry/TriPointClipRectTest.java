/*
 * Clips a large flat triangle to the square (10,10)-(20,20). The square lies wholly inside, so the
 * kept pieces must add up to its 100 square metres, even though no triangle vertex or edge falls
 * within it.
 */
package ixdefen.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * TriPointClipRect (3次元表示の地形を図郭の升目ごとに切る PartTextures)：升目に入る三角形の部分を残す。
 */
public class TriPointClipRectTest {

	@Test
	public void keepsTheTileInsideALargerTriangle() {
		// 升目(10,10)-(20,20)は頂点も辺も升目の外にある大きな三角形にすっぽり入る
		TriPointClipRect clip = new TriPointClipRect(10, 10, 20, 20, 10, null);
		clip.addTriPoint(new TriPoint(new Point3d(0, 0, 5), new Point3d(100, 0, 5), new Point3d(0, 100, 5)));
		ArrayList list = clip.getTriPointList();
		assertNotNull(list);
		double area = 0.0;
		for (int i = 0; i < list.size(); i++) {
			area += Math.abs(((TriPoint) list.get(i)).getArea2D());
		}
		assertEquals(100.0, area, 1e-6);
	}
}
