/*
 * Builds one 3D line that runs from the sheet's bottom edge out across its right edge, then calls
 * the private insertPointOnSheet step. The test checks that a vertex is added where the line meets
 * x=100, with a height interpolated between the two end heights.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

/**
 * 図郭線上の点を挿入: 挿入した点の標高は線分の両端の標高から内挿する
 */
public class DMSheetCheckActionTest {

	@Test
	public void insertedPointTakesElevationBetweenBothEnds() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		// 図郭線(y=0)上の点から図郭外へ出る線分。x=100 の図郭線と (100, 33.33) で交わる
		DMTopologyCheckTest.line(dm, 2101, 50, 0, 10, 200, 100, 20);
		AppMediator appMediator = ActionTestUtil.mediator();
		appMediator.addDmMediator(new DMMediator(dm, null, new File("a.dm")));
		DMSheetCheckAction action = new DMSheetCheckAction(appMediator);
		CheckInfo confirm = new CheckInfo(10);
		// The same CheckInfo is passed for both result lists, and the first argument is null.
		ActionTestUtil.call(action, "insertPointOnSheet", null, confirm, confirm,
				new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test"));
		DMPolyline polyline = dm.getDmPolylineArray()[0];
		// Two ends plus the inserted crossing give three vertices, with the new one at index 1.
		assertEquals(3, polyline.getCount());
		assertEquals(100.0, polyline.getX()[1], 0.01);
		// The height is interpolated along the segment, the 1/3 traced above.
		assertEquals(10.0 + 10.0 / 3.0, polyline.getZ()[1], 0.01);
	}
}
