/*
 * Joins two contour lines that meet end to end and checks the undo path. After the join is undone,
 * the second line must come back with its own vertex order, not the reversed order the join used.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 等高線の端点の接続で、逆向きにつないだ線も元に戻すと元の向きに戻る。
 */
public class ContourCheckActionTest {

	@Test
	public void undoOfJoinRestoresTheReversedLineInItsOwnOrder() {
		DMData dmData = new DMData(9, 2500, 0, "test", new Rect2d(0.0, 0.0, 100.0, 100.0));
		DMPolyline first = dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2,
				new double[] { 0, 10 }, new double[] { 0, 0 }, new double[] { 5, 5 }, true);
		// 終点で first の終点に接する
		DMPolyline second = dmData.addPolyline(false, 7101, 0, 0, 0, 0, "", 2,
				new double[] { 20, 10 }, new double[] { 0, 0 }, new double[] { 5, 5 }, true);
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "接続");
		// second ends at x 10, where first also ends, so it must be reversed to attach: first
		// becomes 0, 10, 20, which is three points.
		ContourCheckAction.checkContourTermConnect3(first, new Object[] { first, second }, dmData, null,
				edit, false, new Point3d());
		// The edit is closed before undo is called on it.
		edit.end();
		assertEquals(3, first.getCount());

		edit.undo();
		// After undo, second again has two points, running 20 then 10 as it was created.
		assertEquals(2, second.getCount());
		assertEquals(20.0, second.getX()[0], 0.0);
		assertEquals(10.0, second.getX()[1], 0.0);
	}
}
