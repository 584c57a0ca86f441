/*
 * Turns two Polyline3d figures, one with a single vertex and one with three, into a new DXFData
 * through the static createDxfData. It then reads the points and polylines back from the layer
 * named by LAYER_NAME and checks the file name and the data's extent.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;

/**
 * 選択した図形から作る新規DXFで、1点はポイント、2点以上はポリラインになることを確かめる。
 */
public class DXFNewDxfData0ActionTest {

	@Test
	public void figuresBecomePointsAndPolylinesOnLayerZero() {
		Polyline3d point = new Polyline3d(1);
		point.add(5, 6, 7);
		Polyline3d line = new Polyline3d(3);
		line.add(0, 0, 1);
		line.add(10, 0, 2);
		line.add(10, 20, 3);

		// createDxfData is static, so no mediator or dialog is needed, and the resulting file name
		// matches the last element of the given path.
		DXFData dxfData = DXFNewDxfData0Action.createDxfData(new Polyline3d[] { point, line }, new File("/tmp/new.dxf"));

		assertEquals("new.dxf", dxfData.getFileName());
		DXFPoint[] points = dxfData.getPointArray(DXFNewDxfData0Action.LAYER_NAME);
		assertEquals(1, points.length);
		assertEquals(7.0, points[0].getCoordZ(), 1e-9);
		DXFPolyline[] polylines = dxfData.getPolylineArray(DXFNewDxfData0Action.LAYER_NAME);
		assertEquals(1, polylines.length);
		assertEquals(3, polylines[0].getCount());
		assertEquals(20.0, polylines[0].getY()[2], 1e-9);
		// The box covers every vertex of both figures: minX 0 from the polyline's first vertex and
		// maxY 20 from its last, with the point (5,6,7) lying inside.
		assertEquals(0.0, dxfData.getBoundingBox().minX, 1e-9);
		assertEquals(20.0, dxfData.getBoundingBox().maxY, 1e-9);
	}
}
