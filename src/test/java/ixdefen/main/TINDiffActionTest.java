/*
 * Checks that the TIN difference step collects the grid cells joined to the reference point. Two
 * flat 200 by 200 TINs one metre apart go straight into process3 with a 1 m pitch and a 0.5 limit.
 * The reference point is at their centre, and the first CheckInfo must end with one entry for each
 * of the 40000 cells.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;

/**
 * TINとTINの差: 参照点につながる標高差の格子から体積を求め、その格子を一覧に入れる。
 */
public class TINDiffActionTest {

	/** 0～200の正方形で標高zの平らなTIN */
	private static TriPointTile flatTin(double z) {
		// The triangles p0-p1-p2 and p0-p2-p3 split the square along its diagonal, so the whole
		// square lies on the TIN at height z.
		Point3d p0 = new Point3d(0, 0, z), p1 = new Point3d(200, 0, z);
		Point3d p2 = new Point3d(200, 200, z), p3 = new Point3d(0, 200, z);
		return TriPointTileUtil.createTriPointTile(new TriPoint[] { new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3) });
	}

	@Test
	public void cellsConnectedToTheReferencePointAreListedForTheVolume() throws Exception {
		AppMediator mediator = ActionTestUtil.mediatorWithDataTree();
		// Only the first element of the pair is set, and (100,100) is the middle of both squares.
		ActionTestUtil.set(mediator, "referencePoint", new Point3d[] { new Point3d(100, 100, 0), null });
		JTextField pitch = new JTextField("1");
		JTextField limit = new JTextField("0.5");
		TINDiffAction action = new TINDiffAction(mediator);
		ActionTestUtil.set(action, "tinDiffDialog",
				ActionTestUtil.dialog(TINDiffDialog.class, "jTextFieldPitch", pitch, "jTextFieldLimit", limit));
		CheckInfo checkInfo = new CheckInfo(100000);
		ActionTestUtil.call(action, "process3", flatTin(10), flatTin(11), checkInfo, new CheckInfo(100000));
		// 1m格子 200 x 200 がどれも1m高い
		assertEquals(200 * 200, checkInfo.size());
	}
}
