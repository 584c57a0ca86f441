/*
 * Loads a two-point SIM file into the SIM list and adds a flat TIN at height 10. It then runs the
 * action's process2 step with 0.5 up and down limits. The test checks that only the point whose
 * height differs by more than the limit is added to the check list.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * SIMデータとTINの標高差表示
 */
public class LaserSimDiffTinActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** TINとの標高差が閾値を超える点は、チェックリストに入る */
	@Test
	public void pointOverTheLimitIsListed() throws Exception {
		File file = folder.newFile("a.sim");
		// The file holds a header record, two A01 point records and an end record, written in
		// US-ASCII.
		try (PrintWriter out = new PrintWriter(file, "US-ASCII")) {
			out.println("A00,");
			out.println("A01,1,P1,50.000,50.000,10.000,");
			out.println("A01,2,P2,60.000,40.000,12.000,");
			out.println("A99,");
		}
		AppMediator mediator = ActionTestUtil.mediatorWithDataTree();
		// The SIM data is added directly to the mediator's list so the action finds it there.
		mediator.getSimMediatorList().add(new SIMMediator(SIMReadUtil.readSimFile(file, null, new SimpleReport()), null));
		// 標高10の平らなTIN
		Point3d p0 = new Point3d(0, 0, 10), p1 = new Point3d(100, 0, 10), p2 = new Point3d(100, 100, 10), p3 = new Point3d(0, 100, 10);
		// The two triangles cover the square 0..100 in x and y, so both points at (50, 50) and
		// (60, 40) fall on the TIN.
		mediator.addTinMediator(0, new TINMediator(TriPointTileUtil.createTriPointTile(
				new TriPoint[] { new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3) }), null, 0, "t", null, mediator));
		LaserSimDiffTinAction action = new LaserSimDiffTinAction(mediator);
		// The first TIN is chosen with limits of 0.5 above and below, and the report check box is
		// off.
		ActionTestUtil.set(action, "laserSimDiffTinDialog", ActionTestUtil.dialog(LaserSimDiffTinDialog.class,
				"jRadioButtonTIN0", new JRadioButton("", true), "jTextFieldLimitUp", new JTextField("0.5"),
				"jTextFieldLimitDown", new JTextField("0.5"), "jCheckBoxReport", new JCheckBox()));
		CheckInfo checkInfo = new CheckInfo(10);
		ActionTestUtil.call(action, "process2", checkInfo);
		// P1 at height 10 differs by 0 and is not listed; P2 at 12 is 2 above the TIN, past the
		// 0.5 limit, so it is the only entry.
		assertEquals(1, checkInfo.size());
		// The z of 12 shows that the listed point is P2.
		assertEquals(12.0, checkInfo.getCheckSet(0).getPoint3d().z, 1e-9);
	}
}
