/*
 * Builds one DM and checks three listings over it: the sheet row from DMListupInformation2Action,
 * the per-class-code rows from DMListupInformation5Action, and the element-number ranges per
 * level-2 group from DMListupInformation4Action. The group part links DMGroup objects by hand and
 * rewrites each element record so that the numbers are known.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPolyline;

/**
 * DMの情報を調べる(図郭・要素識別番号・分類コード) の1ファイル分の行
 */
public class DMListupInformationTest {

	private static DMPolyline line2D(DMData dm, int code) {
		return dm.addPolyline(false, code, 0, 0, 0, 0, "", 2, new double[] {0, 10}, new double[] {0, 0}, null, false);
	}

	@Test
	public void rowsOfOneFile() {
		DMData dm = DMTopologyCheckTest.createDm();
		// The DM holds a 3D 2101 line, a 2D 2101 line, a deleted 2106 line and a 3D 7311 point.
		// The sheet row therefore shows 2 lines, 1 point and 2 three-dimensional elements.
		DMTopologyCheckTest.line(dm, 2101, 0, 0, 1, 10, 0, 1);
		line2D(dm, 2101);
		line2D(dm, 2106).setDeleted(true);
		dm.addPoint(7311, 0, 0, 0, "", 5, 5, 12.3, true, null);
		// 図郭と要素の種類(面,線,円,円弧,点,方向,注記,属性)ごとの数、３次元の要素の数。削除された要素は数えない
		assertEquals("TEST0001,500,0.000,0.000,100.000,100.000,0,2,0,0,1,0,0,0,2",
				DMListupInformation2Action.listupSheet(dm));
		// There is one row each for 2101 and 7311. The deleted 2106 line yields no row.
		ArrayList<String> rows = DMListupInformation5Action.listupClassCode(dm);
		assertEquals(2, rows.size());
		assertEquals("2101", rows.get(0).split(",")[0]);
		assertEquals(",2,1,1", rows.get(0).substring(rows.get(0).indexOf(",2,")));

		// 要素グループ(階層レベル2)ごとの要素識別番号の範囲
		DMGroup group1 = new DMGroup(2100, 1, "", 0, dm);
		DMGroup group2 = new DMGroup(2101, 2, "", 0, dm);
		dm.addGroup1(group1);
		group1.addGroup2(group2);
		group1.addGroup2(new DMGroup(2102, 2, "", 0, dm));
		int[] numbers = {7, 3, 9};
		for (int i = 0; i < numbers.length; i++) {
			DMPolyline polyline = line2D(dm, 2101);
			String record = polyline.getElementRecord();
			// Characters 12 to 16 of each element record are overwritten with the number
			// right-aligned in four places, so the three elements get 7, 3 and 9.
			polyline.setElementRecord(record.substring(0, 12) + String.format("%4d", numbers[i]) + record.substring(16));
			group2.addElement(polyline);
		}
		ArrayList<int[]> list = DMListupInformation4Action.listupRecordNumber(dm);
		assertEquals(2, list.size());
		// The row for group 2101 under 2100 ends in 3, 3, 9, matching three elements whose
		// smallest number is 3 and largest 9. The empty group 2102 has 0 in the same count
		// position.
		assertArrayEquals(new int[] {2100, 2101, 0, 3, 3, 9}, list.get(0));
		assertEquals(0, list.get(1)[3]);
	}
}
