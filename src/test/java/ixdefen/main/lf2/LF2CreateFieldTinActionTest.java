/*
 * Builds a TIN from one L-shaped field outline with LF2CreateFieldTinAction.createFieldTin, then
 * checks that the absolute 2D areas of the triangles add up to the field's area and that exactly
 * four triangles remain.
 */
package ixdefen.main.lf2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.BufferReport;

/**
 * L字形の筆のTINで、へこみの三角ポリゴンが除かれ、筆の面積だけが残ることを確かめる。
 */
public class LF2CreateFieldTinActionTest {

	@Test
	public void keepsOnlyTrianglesInsideTheField() {
		// The closed ring (0,0)-(2,0)-(2,1)-(1,1)-(1,2)-(0,2) is a 2x2 square missing its 1x1
		// upper-right corner, so its area is 4 - 1 = 3.
		Polyline3d field = new Polyline3d(7, new double[] { 0, 2, 2, 1, 1, 0, 0 }, new double[] { 0, 0, 1, 1, 2, 2, 0 },
				new double[] { 10, 11, 12, 13, 14, 15, 10 });
		TriPointTile tile = LF2CreateFieldTinAction.createFieldTin(new Polyline3d[] { field }, new BufferReport());

		TriPoint[] triPoints = tile.getTriPointArray();
		double area = 0.0;
		for (int i = 0; i < triPoints.length; i++) {
			area += Math.abs(triPoints[i].getArea2D());
		}
		assertEquals(3.0, area, 1e-9);
		// Six distinct vertices triangulate into 6 - 2 = 4 triangles, and any triangle that
		// crossed the notch would push the area above 3.
		assertEquals(4, triPoints.length);
	}
}
