/*
 * Checks that CoordTable2Table redraws the map when rows are given and again when a row is
 * selected from code, by counting draw2D calls on an AppMediator subclass.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;

/**
 * キロ標と標高値の表で行が選ばれると(矢印キーやプログラムからでも)、地図が描き直される。
 */
public class CoordTable2TableTest {

	private int draws;

	@Test
	public void selectingARowRedrawsTheMap() throws Exception {
		// The anonymous subclass overrides draw2D to count calls in the draws field instead of
		// drawing.
		AppMediator mediator = new AppMediator(null) {
			@Override
			public void draw2D() {
				draws++;
			}
		};
		mediator.setLandReport(new LandReport());
		CoordTable2Table table = new CoordTable2Table(new SelectManager(mediator), mediator);
		// A three-point polyline at x 0, 10, 20 with heights 1, 2, 3 is added to a DXFData to get
		// a DXFPolyline for the table.
		DXFPolyline polyline = new DXFData(null, "左岸.dxf", "左岸.dxf").addPolyline(
				new Polyline3d(3, new double[] { 0, 10, 20 }, new double[] { 0, 0, 0 }, new double[] { 1, 2, 3 }), "0", 7);
		table.setPolylineDike(3, polyline.getX(), polyline.getY(), polyline.getZ(), 1, false, false, polyline);
		// Filling the table causes exactly one redraw.
		assertEquals(1, draws);
		// Selecting row 2 from code, with no user input, causes exactly one more redraw.
		table.setRowSelectionInterval(2, 2);
		assertEquals(2, draws);
	}
}
