/*
 * Saves a flat 20 m square at height 10 as a LEM on a 5 m grid. It then reads that file back with
 * process04 over the lower-left 10 m square. The test checks the counts of points inside and
 * outside the area in the land report.
 */
package ixdefen.main.lem;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Point3d;

import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.tin.TriPointTile;

/**
 * 開く LEM
 */
public class LEMReadActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** 参照点を中心とする矩形で読むと、矩形内と矩形外の点数を報告する */
	@Test
	public void insideAndOutsideCountsAreReported() throws Exception {
		AppMediator appMediator = ActionTestUtil.mediator();
		// 20m四方を5m格子(16点)で標高 10 の LEM
		Point3d p0 = new Point3d(0, 0, 10), p1 = new Point3d(20, 0, 10), p2 = new Point3d(20, 20, 10), p3 = new Point3d(0, 20, 10);
		TriPointTile tin = TriPointTile.createTriPointTile(new TriPoint[] {new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3)});
		File dir = temp.newFolder("lem");
		// saveLem0 returns whether the save worked, and it chooses the file name itself, hence the
		// search for the .lem file below.
		assertTrue(LEMSaveUtil.saveLem0("09LD1234", new Rect2d(0, 0, 20, 20), 5.0, "2020", "2021", null, null, null,
				null, false, tin, null, 0.0, dir, appMediator.getLandReport()));
		// Takes the first file ending in .lem; the save is expected to have written one.
		File lem = dir.listFiles((d, name) -> name.endsWith(".lem"))[0];

		LEMReadAction action = new LEMReadAction(LEMReadAction.MENU_NAME_0, appMediator);
		// 左下の 10m 四方には4点
		ActionTestUtil.call(action, "process04", lem, new Rect2d(0, 0, 10, 10));

		String text = appMediator.getLandReport().getText();
		// A 4 x 4 grid holds 16 points, and the 10 m square covers 2 x 2 of them, so 4 are inside
		// and 12 outside.
		assertTrue(text, text.contains("指定範囲内の点数=4"));
		assertTrue(text, text.contains("指定範囲外の点数=12"));
	}
}
