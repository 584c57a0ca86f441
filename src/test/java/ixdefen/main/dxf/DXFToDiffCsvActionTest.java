/*
 * Calls createNetPolygon by name with a base and a compared cross-section line that cross each
 * other. It sums the absolute 2D areas of the polygons that come back, so the check passes only if
 * the regions on both sides of the crossing are closed.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.net.NetPolygon;

/**
 * 横断の差分CSV: 基準 (0,0)-(20,0) と比較 (0,1)-(10,-1)-(20,-1) は x=5 で交わる。
 * 始点側の三角形 2.5 と、終点側の 2.5 + 10 = 12.5 の両方がポリゴンになり、面積の合計は 15 になることを確かめる。
 */
public class DXFToDiffCsvActionTest {

	@Test
	public void regionsAtBothEndsAreClosed() throws Exception {
		Polyline3d bas = new Polyline3d(2);
		bas.add(0.0, 0.0, 0.0);
		bas.add(20.0, 0.0, 0.0);
		Polyline3d ref = new Polyline3d(3);
		ref.add(0.0, 1.0, 0.0);
		ref.add(10.0, -1.0, 0.0);
		ref.add(20.0, -1.0, 0.0);

		DXFToDiffCsvAction action = new DXFToDiffCsvAction(false, ActionTestUtil.mediator());
		NetPolygon[] netPolygon = (NetPolygon[]) ActionTestUtil.call(action, "createNetPolygon", bas, ref, true);
		double area = 0.0;
		for (int i = 0; i < netPolygon.length; i++) {
			// The absolute value is taken per polygon, so regions with opposite winding add up
			// instead of cancelling; 2.5 + 12.5 = 15.
			area += Math.abs(netPolygon[i].createPolyline3d().getArea2D());
		}
		assertEquals(15.0, area, 1.0e-9);
	}
}
