/*
 * Runs three DM checks on small in-memory data built with DMTopologyCheckTest helpers. The
 * annotation-versus-point check and the breakline check are static methods that return count
 * arrays and fill a CheckInfo. The full-overlap deletion runs through a DMIncludeOverlapAction,
 * and the test reaches its dialog and private method with ActionTestUtil reflection.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JCheckBox;

import org.jogamp.vecmath.Vector3d;
import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

/**
 * 注記-点チェック、ブレークラインチェック、完全重複の削除
 */
public class DMCheckJobTest {

	@Test
	public void annotationWithoutMatchingPoint() {
		DMData dm = DMTopologyCheckTest.createDm();
		dm.addAnnotation(false, 8173, 0, 0, "", 50, 50, 0, 0, 20, 0, 1, 2.0, "12.3", false, false);
		dm.addPoint(7311, 0, 0, 0, "", 51, 50, 12.3, true, null);
		dm.addAnnotation(false, 8173, 0, 0, "", 10, 10, 0, 0, 20, 0, 1, 2.0, "20.0", false, false);
		dm.addPoint(7312, 0, 0, 0, "", 11, 10, 19.0, true, null);
		dm.addAnnotation(false, 8173, 0, 0, "", 80, 80, 0, 0, 20, 0, 1, 2.0, "30.0", false, false);
		// The text abc is not numeric, so only three annotations enter the counts.
		dm.addAnnotation(false, 8173, 0, 0, "", 30, 30, 0, 0, 20, 0, 1, 2.0, "abc", false, false);
		dm.addPoint(7311, 0, 0, 0, "", 82, 80, 30.0, true, null);
		CheckInfo info = new CheckInfo(10);
		// 数値の注記3つ: 一致、標高値が異なる、近くに点がない (距離 5m、7311 は 2m 先)
		int[] count = DMAnnotationPointAction.checkAnnotationPoint(new DMData[] {dm}, DMTopologyCheckTest.codes(8173),
				DMTopologyCheckTest.codes(7312), 5.0, 0.05, true, true, info);
		// With only code 7312 searched within 5 m, the 12.3 and 30.0 annotations find no point.
		// The 20.0 annotation finds the point 1 m away, whose elevation 19.0 is off by 1.0. That
		// makes three entries in all.
		assertArrayEquals(new int[] {3, 2, 1}, count);
		assertEquals(3, info.size());
		count = DMAnnotationPointAction.checkAnnotationPoint(new DMData[] {dm}, DMTopologyCheckTest.codes(8173),
				DMTopologyCheckTest.codes(7311, 7312), 1.5, 0.05, false, true, new CheckInfo(10));
		// Searching both codes within 1.5 m, the 12.3 annotation now finds its 7311 point 1 m
		// away. The 30.0 annotation still misses its point 2 m away, and the 20.0 mismatch
		// remains.
		assertArrayEquals(new int[] {3, 1, 1}, count);
	}

	@Test
	public void breaklineAgainstContours() {
		DMData dm = DMTopologyCheckTest.createDm();
		// This line runs along y=50 at z=20. Each 7521 line below crosses it, and the z it
		// interpolates at the crossing is compared with 20.
		DMTopologyCheckTest.line(dm, 7101, 0, 50, 20, 100, 50, 20);
		DMTopologyCheckTest.line(dm, 7521, 10, 0, 10, 10, 100, 30);	// y=50 で 20m
		DMTopologyCheckTest.line(dm, 7521, 30, 0, 10, 30, 100, 50);	// y=50 で 30m
		// This 7521 line has no z values but also crosses y=50.
		dm.addPolyline(false, 7521, 0, 0, 0, 0, "", 2, new double[] {60, 70}, new double[] {0, 100}, null, false);
		CheckInfo info = new CheckInfo(10);
		assertArrayEquals(new int[] {3, 1, 1},
				DMBreaklineAction.checkBreakline(new DMData[] {dm}, true, true, 0.1, info));
		assertEquals(2, info.size());
		// The x=30 line is 10 m off at the crossing. With the first flag cleared and the tolerance
		// at 10.0, the last count falls from 1 to 0.
		assertArrayEquals(new int[] {3, 1, 0},
				DMBreaklineAction.checkBreakline(new DMData[] {dm}, false, true, 10.0, new CheckInfo(10)));
	}

	@Test
	public void fullOverlapDeletionKeepsOneOfThreeCopies() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline[] lines = new DMPolyline[3];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 3, new double[] {10, 50, 90},
					new double[] {50, 60, 50}, new double[] {0, 0, 0}, true);
		}
		AppMediator mediator = ActionTestUtil.mediator();
		// process4 is not given the DM, so it reaches the three lines only through the mediator
		// registered here.
		mediator.addDmMediator(new DMMediator(dm, null, new File("a.dm")));
		DMIncludeOverlapAction action = new DMIncludeOverlapAction(mediator);
		JCheckBox on = new JCheckBox();
		on.setSelected(true);
		// The dialog is assembled field by field. One selected JCheckBox serves as both the
		// full-overlap check and its deletion, and every other option is left unselected.
		ActionTestUtil.set(action, "dmIncludeOverlapDialog", ActionTestUtil.dialog(DMIncludeOverlapDialog.class,
				"jCheckBoxCheckFull", on, "jCheckBoxDeleteFull", on, "jCheckBoxCheckPart", new JCheckBox(),
				"jCheckBoxIgnore99", new JCheckBox(), "jCheckBoxIgnoreFigure0011", new JCheckBox(),
				"jCheckBoxIgnoreFigure0012", new JCheckBox(), "jCheckBoxIgnoreOppositeDirection", new JCheckBox()));
		ActionTestUtil.call(action, "process4", 2101, new CheckInfo(10), new CheckInfo(10), new CheckInfo(10),
				new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test"));
		int alive = 0;
		for (DMPolyline line : lines) {
			alive += line.isDeleted() ? 0 : 1;
		}
		// 同じ線3本のうち2本を削除し、1本は残す
		assertEquals(1, alive);
	}
}
