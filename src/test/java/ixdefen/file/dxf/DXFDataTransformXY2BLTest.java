/*
 * Puts a polyline, a line, a point and a 3D face on the same plane coordinates, converts
 * everything with transformXY2BL, and uses the converted polyline as the reference. The matching
 * corners of the other entities must equal its vertices within 1e-12.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;

/**
 * DXF XY-BL変換：点、ライン、3D面もポリラインと同じ十進緯度経度(度)になる。
 */
public class DXFDataTransformXY2BLTest {

	@Test
	public void pointsAndLinesAreInDegreesLikePolylines() {
		DXFData data = new DXFData(new Rect3d(), "xy.dxf", "/tmp/xy.dxf");
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(1000, 2000, 0);
		polyline3d.add(1100, 2100, 0);
		data.addPolyline(polyline3d, "A", 256);
		data.addLine(1000, 2000, 0, 1100, 2100, 0, "A", 256);
		data.addPoint(1100, 2100, 5, "A", 256);
		data.add3DFace(1000, 2000, 0, 1100, 2100, 0, 1100, 2000, 0, 1100, 2000, 0, "A", 256, null);

		// A null report is passed here, and the call must still return true.
		assertTrue(data.transformXY2BL(9, null));

		Polyline3d bl = data.getPolylineArray()[0].getPolyline3d();
		DXFLine line = data.getLineArray()[0];
		// The line runs between the polyline's two vertices, so its ends compare with vertices 0
		// and 1.
		assertArrayEquals(new double[] {bl.getX()[0], bl.getY()[0], bl.getX()[1], bl.getY()[1]},
				new double[] {line.getInitX(), line.getInitY(), line.getTermX(), line.getTermY()}, 1e-12);
		DXFPoint point = data.getPointArray()[0];
		assertArrayEquals(new double[] {bl.getX()[1], bl.getY()[1]}, new double[] {point.getCoordX(), point.getCoordY()},
				1e-12);
		DXF3DFace face = data.get3DFaceArray()[0];
		// Face corner 1 was placed at the polyline's second vertex, (1100, 2100).
		assertArrayEquals(new double[] {bl.getX()[1], bl.getY()[1]}, new double[] {face.getX(1), face.getY(1)}, 1e-12);
	}
}
