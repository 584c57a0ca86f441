/*
 * Checks that recovering O_EDA on new forestry polygons can be undone through a GeoStateEdit.
 * recoverData runs inside the edit on one polygon whose O_KEY2 is 1234567. Afterwards O_KEY2 has
 * left the field list, so O_KEIKU moves to index 1, and O_EDA holds the last three digits, 567.
 * Undo after end must restore the seven original fields, in order and with their values.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 新施業のO_EDA復元: フィールドを詰めてO_EDAを加えた変更は、元に戻せる。
 */
public class ForestYamagataRecoverSegyouEdaActionTest {

	@Test
	public void recoveredEdaCanBeUndone() throws Exception {
		SHPData segyou = polygons("ID", "O_KEY2", "O_KEIKU", "O_CITY", "O_RIN", "O_SHO", "O_SEGYO");
		SHPRecord record = rect(segyou, 0, 0, 10, 10, "1", "1234567", "K", "C", "R", "S", "G");
		ForestYamagataRecoverSegyouEdaAction action = new ForestYamagataRecoverSegyouEdaAction(ActionTestUtil.mediator());
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		assertEquals(true, ActionTestUtil.call(action, "recoverData", segyou, new CheckInfo(10), new CheckInfo(10), edit));
		edit.end();
		assertEquals("O_KEIKU", segyou.getDbfData().getFieldName(1));
		assertEquals("567", record.getAttributeString("O_EDA"));

		edit.undo();
		assertEquals("O_KEY2", segyou.getDbfData().getFieldName(1));
		assertEquals("O_SEGYO", segyou.getDbfData().getFieldName(6));
		assertEquals("1234567", record.getAttributeString("O_KEY2"));
		assertEquals("G", record.getAttributeString("O_SEGYO"));
	}
}
