/*
 * Calls the private process08 on two crossing vertical walls and checks that the pieces of their
 * intersection are joined into one polyline. wall builds each wall from two triangles, so a wall's
 * diagonal cuts the crossing line where it passes. The results come back through the list and a
 * reflected getPolyline3d call.
 */
package ixdefen.main.gml.city;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;
import org.jogamp.vecmath.Point3d;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * BuildingのSolidの交差: 壁と壁の交線(垂直な線の断片)は1本の線につながる。
 */
public class CityGmlCheckBuilding2ActionTest {

	/**
	 * Triangles a-b-c and a-c-d share the diagonal from the foot at (x0,y0) to the top at (x1,y1).
	 */
	private static TriPoint[] wall(double x0, double y0, double x1, double y1, double height) {
		Point3d a = new Point3d(x0, y0, 0), b = new Point3d(x1, y1, 0);
		Point3d c = new Point3d(x1, y1, height), d = new Point3d(x0, y0, height);
		return new TriPoint[] {new TriPoint(a, b, c), new TriPoint(a, c, d)};
	}

	@Test
	public void wallsCrossingWallsGiveOneVerticalLine() throws Exception {
		CityGmlCheckBuilding2Action action = new CityGmlCheckBuilding2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "cityGmlCheckBuilding2Dialog", ActionTestUtil.dialog(
				CityGmlCheckBuilding2Dialog.class, "jTextFieldFacingAngleDegree", new JTextField("179"),
				"jCheckBoxDistanceFromTriangleEdge", new JCheckBox()));
		ArrayList list = new ArrayList();
		// Wall one is x=10, y 0..10, height 10; wall two is y=5, x 5..15, height 12. They meet on
		// the vertical line at (10,5), and the diagonals cross that line at z = 10 × 5/10 = 5 and
		// z = 12 × 5/10 = 6.
		ActionTestUtil.call(action, "process08", null, null, 0, 0, wall(10, 0, 10, 10, 10), wall(5, 5, 15, 5, 12),
				list, new CheckInfo(10), new CheckInfo(10));
		// (10,5) で z=0〜5、5〜6、6〜10 の断片
		Polyline3d[] line = (Polyline3d[]) ActionTestUtil.call(list.get(0), "getPolyline3d");
		assertEquals(1, line.length);
		// Four points at z 0, 5, 6 and 10 mean the three pieces were merged, and the z span equals
		// the lower wall height, 10.
		assertEquals(4, line[0].size());
		assertEquals(10.0, Math.abs(line[0].getZ()[3] - line[0].getZ()[0]), 1e-9);
	}
}
