/*
 * Checks that LandSlide0Action's deletePoints removes a class 7312 point whose height above the
 * TIN falls inside the dialog's range. The mediator gets one flat TIN and one DM holding a single
 * point. A dialog with the range fields is injected by reflection, and the private deletePoints is
 * then called directly. The point must end up deleted, with one entry in the confirmation list.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jogamp.vecmath.Vector3d;
import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

/**
 * TINからの高さが指定の範囲にある図化機測定による標高点(7312)を削除する。
 */
public class LandSlide0ActionTest {

	@Test
	public void pointInTheHeightRangeIsDeleted() throws Exception {
		AppMediator mediator = ActionTestUtil.mediator();
		mediator.addTinMediator(0, new TINMediator(DMTinCheckActionTest.flatTin(), null, 0, "t", null, mediator));
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(0, 0, 100, 100));
		// 標高10のTINから +2.0
		DMPoint point = dm.addPoint(7312, 0, 1, 1, "1801", 50, 50, 12, true, null);
		mediator.getDmMediatorList().add(new DMMediator(dm, null, new File("t.dm")));
		LandSlide0Action action = new LandSlide0Action(mediator);
		// The range 1 to 3 brackets the point's +2.0 offset; both check boxes are left unchecked.
		ActionTestUtil.set(action, "landSlide0Dialog", ActionTestUtil.dialog(LandSlide0Dialog.class,
				"jTextFieldRegionLow", new JTextField("1"), "jTextFieldRegionHigh", new JTextField("3"),
				"jCheckBoxSkipBreakline", new JCheckBox(), "jCheckBoxSkipFlatTin", new JCheckBox()));
		CheckInfo confirmInfo = new CheckInfo(10);
		ActionTestUtil.call(action, "deletePoints", new CheckInfo(10), confirmInfo,
				new GeoStateEdit(new GeoStateInfo(new Vector3d()), "t"), mediator.getLandReport());
		// Only the second CheckInfo, confirmInfo, is asserted; it must hold exactly the one
		// deleted point.
		assertEquals(1, confirmInfo.size());
		assertTrue(point.isDeleted());
	}
}
