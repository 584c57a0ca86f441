/*
 * Adds one 3DFACE whose fourth corner repeats the first, (0,0,1). getTriPoint on layer TIN must
 * then give one triangle instead of two, one of which would have no area.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.geometry.Rect3d;

/**
 * 3DFACEの三角形: 4点目が1点目を繰り返す面(CSVから3DFACEの書き方)も三角形1つだけになる。
 */
public class DXF3DFaceTriangleTest {

	@Test
	public void faceRepeatingTheFirstCornerIsOneTriangle() {
		DXFData data = new DXFData(new Rect3d(), "f.dxf", "/tmp/f.dxf");
		data.add3DFace(0, 0, 1, 10, 0, 2, 0, 10, 3, 0, 0, 1, "TIN", 256, null);

		ArrayList list = new ArrayList();
		data.getDxfLayer("TIN").getTriPoint(list);

		assertEquals(1, list.size());
	}
}
