/*
 * Builds two lines of code 2101 that share part of their length in one sheet and registers the
 * sheet with a mediator. It injects a dialog whose controls select all targets, all references and
 * hidden reference, then calls the private process2 step with the same code as target and
 * reference. The test checks that both lines are reported, each with its 200 m overlap.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.util.CheckInfo;

/**
 * 線の重複での陰線：間断区分0の線どうしが重なる部分を挙げる(HoriChecker の部分的な重なり)
 */
public class DMOverlapHiddenActionTest {

	@Test
	public void linesSharing200mAreListed() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		// 300m と 260m の線が x=120..320 の 200m を共有する
		DMTopologyCheckTest.line(dm, 2101, 20, 50, 0, 320, 50, 0);
		DMTopologyCheckTest.line(dm, 2101, 120, 50, 0, 380, 50, 0);
		dm.setDataRect3d();
		AppMediator mediator = ActionTestUtil.mediator();
		mediator.addDmMediator(new DMMediator(dm, null, new File("a.dm")));
		DMOverlapHiddenAction action = new DMOverlapHiddenAction(mediator);
		// The dialog's private controls are filled by reflection and the dialog is placed in the
		// action's dmOverlapHiddenDialog field, so process2 reads these choices without any window
		// being shown.
		ActionTestUtil.set(action, "dmOverlapHiddenDialog", ActionTestUtil.dialog(DMOverlapHiddenDialog.class,
			"jRadioButtonTargetAll", new JRadioButton("", true), "jRadioButtonReferAll", new JRadioButton("", true),
			"jCheckBoxHiddenRefer", new JCheckBox("", true)));
		CheckInfo info = new CheckInfo(10);
		// Passing the same code array as target and reference makes each line be checked against
		// the other, which is why two entries are expected.
		ActionTestUtil.call(action, "process2", DMTopologyCheckTest.codes(2101), DMTopologyCheckTest.codes(2101), info);
		// どちらの線も相手との重なり 200m で挙がる
		assertEquals(2, info.size());
		// The description prints the length with three decimals, so the expected text is the 200 m
		// overlap traced above.
		assertTrue(info.getDescription(0).contains("長さ=200.000"));
	}
}
