/*
 * Puts a polyline, a line and a point at different elevations, applies one linear z transform and
 * checks that all of them take it.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;

/**
 * DXFのZ座標を一次関数変換：どのエンティティも z * A + B になる。
 */
public class DXFDataTransformZTest {

	@Test
	public void everyEntityGetsTheSameLinearFunction() {
		DXFData data = new DXFData(new Rect3d(), "z.dxf", "/tmp/z.dxf");
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(0, 0, 10);
		polyline3d.add(5, 0, 20);
		data.addPolyline(polyline3d, "A", 256);
		data.addLine(0, 0, 10, 5, 5, 20, "A", 256);
		data.addPoint(1, 1, 15, "A", 256);

		// A = 2.0 and B = 90.0, so z 10, 20 and 15 become 110, 130 and 120, alike for the
		// polyline, the line and the point.
		data.transformZ(2.0, 90.0);

		assertArrayEquals(new double[] {110, 130}, data.getPolylineArray()[0].getPolyline3d().getZ(), 1e-9);
		DXFLine line = data.getLineArray()[0];
		assertArrayEquals(new double[] {110, 130}, new double[] {line.getInitZ(), line.getTermZ()}, 1e-9);
		assertArrayEquals(new double[] {120}, new double[] {data.getPointArray()[0].getCoordZ()}, 1e-9);
	}
}
