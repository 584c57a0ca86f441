/*
 * Builds square-cell TINs in memory and tests outlines in two ways. TIN check must list the
 * boundary of a 3 by 3 TIN with its centre cell removed as one outer loop and one inner loop. The
 * TIN text outline action must merge the outlines of each file into one DXF; process10 has to run
 * for every TIN before process30 writes the combined result from the shared list.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Point3d;

import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;

/**
 * TINの外周線と穴: TINチェックの外周・内周の別、TIN(.txt)の輪郭線作成の全体の輪郭線。
 */
public class TINOutlineJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** (x0,y0) から10m四方の升を n×n 並べたTIN。hole の升は穴にする */
	private static TriPointTile grid(double x0, double y0, int n, int hole) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (int i = 0; i < n * n; i++) {
			// Skipping a cell index leaves a hole there; -1 skips nothing.
			if (i == hole) {
				continue;
			}
			double x = x0 + 10 * (i % n), y = y0 + 10 * (i / n);
			Point3d a = new Point3d(x, y, 5), b = new Point3d(x + 10, y, 5);
			Point3d c = new Point3d(x + 10, y + 10, 5), d = new Point3d(x, y + 10, 5);
			// Each 10 m cell becomes two triangles split along the a-c diagonal.
			list.add(new TriPoint(a, b, c));
			list.add(new TriPoint(a, c, d));
		}
		return TriPointTileUtil.createTriPointTile(list.toArray(new TriPoint[list.size()]));
	}

	@Test
	public void tinCheckListsTheOuterBoundaryAsOuter() throws Exception {
		AppMediator mediator = ActionTestUtil.mediator();
		// 3 by 3 cells with index 4, the centre, removed.
		mediator.addTinMediator(0, new TINMediator(grid(0, 0, 3, 4), null, 0, "t1", null, mediator));
		TINCheckAction action = new TINCheckAction(mediator);
		ActionTestUtil.set(action, "tinCheckDialog",
				ActionTestUtil.dialog(TINCheckDialog.class, "jCheckBoxOutlineAngle", new JCheckBox()));
		CheckInfo info = new CheckInfo(10);
		ActionTestUtil.call(action, "processListupOutline0", info);
		// Two entries: the outer boundary and the hole.
		assertEquals(2, info.size());
		for (int i = 0; i < 2; i++) {
			// The outer loop of the 30 m square has 12 edges of 10 m and lists 13 vertices with
			// its first repeated, which tells it apart from the 4-edge hole.
			String text = info.getDescription(i);
			// 外周は12辺、穴は4辺
			assertTrue(text, text.contains(text.contains("頂点数=13") ? "外周" : "内周"));
		}
	}

	@Test
	public void mergedOutlineKeepsEveryTin() throws Exception {
		TINTxtToPolygonAction action = new TINTxtToPolygonAction(false, ActionTestUtil.mediator());
		ArrayList list = new ArrayList();
		// The first TIN is 3 by 3 with a hole at the origin; the second is a single cell at x =
		// 100, far enough away to give its own outline.
		ActionTestUtil.call(action, "process10", new File("t1.txt"), grid(0, 0, 3, 4), null, null, list,
				new CheckInfo(10));
		ActionTestUtil.call(action, "process10", new File("t2.txt"), grid(100, 0, 1, -1), null, null, list,
				new CheckInfo(10));
		CheckInfo whole = new CheckInfo(10);
		File dxf = new File(folder.getRoot(), "all.dxf");
		// process30 uses the list filled by both process10 calls and writes all.dxf.
		ActionTestUtil.call(action, "process30", list, dxf, whole);
		// 1つ目の外周と穴、2つ目の外周
		assertEquals(3, whole.size());
		assertTrue(dxf.isFile());
	}
}
