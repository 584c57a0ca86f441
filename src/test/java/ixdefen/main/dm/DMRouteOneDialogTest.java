/*
 * Fills the private controls of a DMRouteOneDialog by reflection. The annotation check is on and
 * every text field has a value. The test then calls checkValid directly to confirm the input is
 * accepted as OK.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.main.ActionTestUtil;

/**
 * ファイル毎チェック: 注記のチェック(既定で選択)で、欄がすべて入っていればOKで閉じること。
 */
public class DMRouteOneDialogTest {

	@Test
	public void okIsAcceptedWithAnnotationCheckAndAllFieldsFilled() throws Exception {
		// Only jCheckBoxAnnotation2 is checked; the other check boxes are created unchecked.
		DMRouteOneDialog dialog = ActionTestUtil.dialog(DMRouteOneDialog.class,
				"menuName", "ファイル毎チェック",
				"jTextFieldDmFolder", new JTextField("dm"),
				"jCheckBoxAnnotation2", new JCheckBox("", true),
				"jCheckBoxAnnotation3", new JCheckBox(),
				"jTextFieldAnnotationCsv", new JTextField("annotation.csv"),
				"jCheckBoxContour", new JCheckBox(),
				"jCheckBoxRecordTypeCheck", new JCheckBox(),
				"jTextFieldCsvFolder", new JTextField("csv"));

		// checkValid is called by reflection and returns a Boolean; TRUE means the dialog accepts
		// OK.
		assertEquals(Boolean.TRUE, ActionTestUtil.call(dialog, "checkValid"));
	}
}
