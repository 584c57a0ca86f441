/*
 * Applies one 2×3 affine matrix to a circle and an arc and checks the centre, the radius and the
 * arc angles.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.geometry.Rect3d;

/**
 * DXFのXY座標をアフィン変換・ヘルマート変換: 円と円弧は中心だけでなく半径も変わり、円弧の角度は回転する。
 */
public class DXFDataTransformTest {

	@Test
	public void circleAndArcTakeTheScaleAndTheRotation() {
		DXFData data = new DXFData(new Rect3d(), "t.dxf", "/tmp/t.dxf");
		data.addCircle(10, 20, 0, 5, "A", 256, null);
		data.addArc(0, 0, 0, 3, 0, 90, "A", 256, null);

		// 2倍して反時計回りに90度回し、(100,100)へ移す
		data.transform(new double[][] {{0, -2, 100}, {2, 0, 100}});

		DXFCircle circle = data.getCircleArray()[0];
		assertEquals(60, circle.getCoordX(), 1e-9);
		assertEquals(120, circle.getCoordY(), 1e-9);
		assertEquals(10, circle.getRadius(), 1e-9);
		DXFArc arc = data.getArcArray()[0];
		assertEquals(6, arc.getRadius(), 1e-9);
		assertEquals(90, arc.getInitAngle(), 1e-9);
		assertEquals(180, arc.getTermAngle(), 1e-9);
	}
}
