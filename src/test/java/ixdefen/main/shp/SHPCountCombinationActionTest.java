/*
 * Checks that the combination count with the "list only combinations of two or more" option
 * reports only records whose attribute values repeat. The test builds a point layer in memory,
 * swaps a stub dialog into the action and calls process2 directly. It then counts the entries left
 * in the CheckInfo.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 属性値の組み合わせカウント: 「組み合わせの数が2以上の場合のみリストアップする」。
 */
public class SHPCountCombinationActionTest {

	@Test
	public void onlyCombinationsOfTwoOrMoreAreListed() throws Exception {
		// The layer has one character field, CODE, of width 5, which holds the single-letter
		// codes.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, "a.shp", "a.shp", new String[] {"CODE"},
				new char[] {'C'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		// The codes A, A and B give one combination of two (A) and one of one (B).
		for (String code : new String[] {"A", "A", "B"}) {
			SHPRecord record = data.createNewRecord();
			record.setAttributeString("CODE", code);
			record.addElement(new SHPPoint(1.0, 2.0, 0.0, 0.0, true, false, record));
			data.addRecord(record);
		}
		// The dialog has only the listup box ticked; the report and CSV boxes are left off.
		SHPCountCombinationAction action = new SHPCountCombinationAction("属性値の組み合わせカウント", ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpCountCombinationDialog", ActionTestUtil.dialog(SHPCountCombinationDialog.class,
				"jCheckBoxCountOverTwoReport", new JCheckBox(), "jCheckBoxCountOverTwoListup", new JCheckBox("", true),
				"jCheckBoxSaveCsv", new JCheckBox()));
		CheckInfo checkInfo = new CheckInfo(10);
		// The field index array {0} selects CODE as the only column of the combination.
		ActionTestUtil.call(action, "process2", data, new int[] {0}, checkInfo);
		// Aの2レコードだけ
		assertEquals(2, checkInfo.size());
	}
}
