/*
 * Adds two ridge lines to a NetWork one segment at a time and calls processCreateDataSet by name.
 * It reads each data set's private point3d field by reflection and checks that the summit is the
 * high end of the highest segment and that the higher ridge comes first.
 */
package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.net.NetWork;

/**
 * 数値標高モデルから尾根線：尾根線群の頂上は最も高い尾根線の高い方の端で、高い山の尾根線群がID 1になる。
 */
public class FGDDem2XyMountainRidgeActionTest {

	@Test
	public void summitIsTheHighEndOfTheHighestLine() throws Exception {
		NetWork netWork = new NetWork(new Rect2d(-10.0, -10.0, 60.0, 60.0), 100);
		// 流下処理のセグメントと同じく1区間ずつ加える。頂上は途中の点
		double[][] ridges = {{150, 170, 200, 185, 160}, {190, 195, 198, 196, 192}};
		// Ridge ii lies along y = ii * 50 with vertices every 10 in x. The first ridge peaks at
		// 200 at its third vertex; the second ridge's highest value is 198.
		for (int ii = 0; ii < ridges.length; ii++) {
			for (int jj = 1; jj < ridges[ii].length; jj++) {
				netWork.addSegment((jj - 1) * 10.0, ii * 50.0, ridges[ii][jj - 1], jj * 10.0, ii * 50.0, ridges[ii][jj]);
			}
		}
		FGDDem2XyMountainRidgeAction action = new FGDDem2XyMountainRidgeAction(false, ActionTestUtil.mediator());
		// The entries are of a type not visible here, so their point3d field is read by reflection
		// below.
		Object[] dataSet = (Object[]) ActionTestUtil.call(action, "processCreateDataSet", netWork);

		assertEquals(2, dataSet.length);
		Field field = dataSet[0].getClass().getDeclaredField("point3d");
		field.setAccessible(true);
		Point3d summit = (Point3d) field.get(dataSet[0]);
		assertEquals(200.0, summit.z, 0.0);
		// x 20 is the third vertex, (3 - 1) * 10, where z is 200.
		assertEquals(20.0, summit.x, 0.0);
		assertEquals(0.0, summit.y, 0.0);
		assertEquals(198.0, ((Point3d) field.get(dataSet[1])).z, 0.0);
	}
}
