/*
 * Saves one LEM into a subfolder of a chosen folder and then runs process03 on the parent folder.
 * The test checks that the action returns a count of 1 and adds a single image to list 0. So
 * walking into the subfolder neither misses the file nor reads it twice.
 */
package ixdefen.main.lem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Point3d;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.tin.TriPointTile;

/**
 * 開く LEM(画像表示) でフォルダを選ぶと、下のフォルダの LEM も1回だけ画像にする。
 */
public class LEMReadToImageActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void lemInSubfolderIsReadOnce() throws Exception {
		AppMediator appMediator = ActionTestUtil.mediatorWithDataTree();
		// 選ぶフォルダ top の下の sub に、20m四方を5m格子で標高 10 の LEM
		File top = temp.newFolder("top");
		File sub = new File(top, "sub");
		// The LEM is written into sub, not into top, so it is found only if the action searches
		// below the chosen folder.
		assertTrue(sub.mkdir());
		Point3d p0 = new Point3d(0, 0, 10), p1 = new Point3d(20, 0, 10), p2 = new Point3d(20, 20, 10), p3 = new Point3d(0, 20, 10);
		TriPointTile tin = TriPointTile.createTriPointTile(new TriPoint[] {new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3)});
		assertTrue(LEMSaveUtil.saveLem0("09LD1234", new Rect2d(0, 0, 20, 20), 5.0, "2020", "2021", null, null, null,
				null, false, tin, null, 0.0, sub, appMediator.getLandReport()));

		LEMReadToImageAction action = new LEMReadToImageAction(LEMReadToImageAction.MENU_NAME_OPEN_0, appMediator);
		ActionTestUtil.set(action, "lemReadToImagePanel", new LEMReadToImagePanel("LEMReadToImageActionTest", appMediator));
		// The folder is passed with a 3D box that covers the LEM's 0..20 extent, then a null and
		// an empty Rect2d.
		Object count = ActionTestUtil.call(action, "process03", top, new Rect3d(0, 0, 0, 20, 20, 20), null, new Rect2d());

		// A count of 2 here would mean the same LEM was read twice.
		assertEquals(1, count);
		assertEquals(1, appMediator.getImageMediatorList(0).size());
	}
}
