/*
 * Checks that the DM contour check attaches the create-contour popup to entries for contour ends
 * lying on a full-width road. A road along y = 50 and five contours ending on it go into a DM.
 * Only the dialog check boxes whose names end in OnRoad or Sort are on; radio buttons are off and
 * text fields are empty. process1 runs with the option key type set to 13, and at least one entry
 * in the coordinate list must carry a popup.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.ContourCheckActionTest;
import ixdefen.main.CoordList;
import ixdefen.util.AppOpt;

/**
 * 等高線チェック：真幅道路上の端点の項目には、等高線作成のポップアップが付く
 */
public class DMContourCheckActionTest {

	@Test
	public void roadEndEntriesGetTheCreateContourPopup() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		// 真幅道路 y=50 と、その上に終点がある等高線5本
		DMTopologyCheckTest.line(dm, 2101, 0, 50, 0, 100, 50, 0);
		for (int i = 0; i < 5; i++) {
			DMTopologyCheckTest.line(dm, 7101, 10 + 10 * i, 0, 10, 10 + 10 * i, 50, 10);
		}
		AppMediator mediator = ActionTestUtil.mediator();
		CoordList coordList = ContourCheckActionTest.checkList(mediator, dm);
		DMContourCheckDialog dialog = ActionTestUtil.dialog(DMContourCheckDialog.class);
		for (Field field : DMContourCheckDialog.class.getDeclaredFields()) {
			if (field.getType() == JCheckBox.class) {
				String name = field.getName();
				ActionTestUtil.set(dialog, name, new JCheckBox("", name.endsWith("OnRoad") || name.endsWith("Sort")));
			} else if (field.getType() == JRadioButton.class) {
				ActionTestUtil.set(dialog, field.getName(), new JRadioButton());
			} else if (field.getType() == JTextField.class) {
				ActionTestUtil.set(dialog, field.getName(), new JTextField(""));
			}
		}
		DMContourCheckAction action = new DMContourCheckAction(mediator);
		ActionTestUtil.set(action, "dmContourCheckDialog", dialog);
		int keyType = AppOpt.getOptKeyType();
		AppOpt.setOptKeyType(13);
		try {
			ActionTestUtil.call(action, "process1");
		} finally {
			// The key type is a shared option, so it is put back even when process1 throws.
			AppOpt.setOptKeyType(keyType);
		}

		assertTrue(ContourCheckActionTest.entriesWithPopup(coordList) > 0);
	}
}
