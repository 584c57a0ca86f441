/*
 * Checks that separateAtRidge splits a ridge line at a summit in its middle. The line climbs from
 * both ends to z=10 at x=3, and the two resulting pieces must meet at that summit.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;

/**
 * 尾根線抽出: 途中に山頂がある尾根線は山頂で2本に分ける。
 */
public class DEMToMountainRidge0ActionTest {

	@Test
	public void ridgeLineIsSplitAtItsSummit() throws Exception {
		DEMToMountainRidge0Action action = new DEMToMountainRidge0Action(false, ActionTestUtil.mediator());
		// The grid size text field is set to 1 before the call.
		ActionTestUtil.set(action, "demToMountainRidge0Dialog", ActionTestUtil.dialog(DEMToMountainRidge0Dialog.class,
				"jTextFieldGridSize", new JTextField("1")));
		// 両端から登って x=3 の山頂(標高10)で出会う尾根線
		double[] zs = {1, 2, 3, 10, 3, 2, 1};
		Polyline3d ridge = new Polyline3d(zs.length);
		for (int i = 0; i < zs.length; i++) {
			ridge.add(i, 0, zs[i]);
		}

		// The cast to Object passes the array as one argument instead of spreading it as varargs.
		Polyline3d[] pieces = (Polyline3d[]) ActionTestUtil.call(action, "separateAtRidge",
				(Object) new Polyline3d[] { ridge });
		assertEquals(2, pieces.length);
		// The first piece ends at the summit and the second starts there, so the summit point
		// belongs to both.
		assertEquals(10.0, pieces[0].getLastZ(), 0.0);
		assertEquals(10.0, pieces[1].getFirstZ(), 0.0);
	}
}
