/*
 * Checks that the clearance check swings a sagging power line through the same angle on both sides
 * of straight down. It builds a five-vertex parabolic line and sets a 10-degree limit in the
 * dialog. It then calls the private process04 through reflection and compares the largest and
 * smallest Y among the check points labelled 離隔=0.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 電線からの離隔: 横振れ角のサンプリングは真下から左右に同じ角度まで取る。
 */
public class LASIsolationFromPowerLine0ActionTest {

	@Test
	public void swingIsSampledAlikeOnBothSides() throws Exception {
		// 東西の径間100m、中央のたるみ5m
		Polyline3d catenary = new Polyline3d(5);
		for (int i = 0; i <= 4; i++) {
			double x = 25.0 * i;
			// The vertices are at x = 0, 25, 50, 75 and 100. At x=50 the height is 20 -
			// 0.002*50*50 = 15, a sag of 5 m. At x=25 it is 16.25, and the ends stay at 20, the
			// height of the two support points passed below.
			catenary.add(x, 0.0, 20.0 - 0.002 * x * (100.0 - x));
		}
		LASIsolationFromPowerLine0Action action = new LASIsolationFromPowerLine0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "lasIsolationFromPowerLine0Dialog", ActionTestUtil.dialog(LASIsolationFromPowerLine0Dialog.class,
				"jTextFieldMaxDegree", new JTextField("10"), "jTextFieldSeparation0", new JTextField("1"),
				"jTextFieldSeparation1", new JTextField("1"), "jTextFieldSaveTinTxt0", new JTextField(""),
				"jTextFieldSaveTinTxt1", new JTextField(""), "jTextFieldSaveTinTxt2", new JTextField("")));
		CheckInfo pointInfo = new CheckInfo(100);
		// The two support points come first, then the line. pointInfo collects the check points
		// read afterwards; the other CheckInfo is not inspected.
		ActionTestUtil.call(action, "process04", new Point3d(0.0, 0.0, 20.0), new Point3d(100.0, 0.0, 20.0), catenary,
				new CheckInfo(10), pointInfo);

		// 離隔=0の点の横のずれ(Y)の最大と最小
		double max = Double.NEGATIVE_INFINITY;
		// Starting at the infinities lets the first match set both bounds. With no 離隔=0 point, max
		// stays negative infinity and the assertion fails.
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < pointInfo.size(); i++) {
			if (pointInfo.getCheckSet(i).getDescription().equals("離隔=0")) {
				max = Math.max(max, pointInfo.getCheckSet(i).getPoint3d().y);
				min = Math.min(min, pointInfo.getCheckSet(i).getPoint3d().y);
			}
		}
		// At midspan the line hangs 5 m below the chord. Swinging it 10 degrees moves it sideways
		// by 5*sin(10°), about 0.868 m.
		assertEquals(5.0 * Math.sin(Math.toRadians(10.0)), max, 1.0e-9);
		// The sideways offsets must be symmetric, so the smallest equals the negative of the
		// largest.
		assertEquals(-max, min, 1.0e-9);
	}
}
