/*
 * Checks how HWCheckCsvDomain0Action's private createDataSet cuts a domain definition CSV into
 * items. After the header row, item 1 spans two rows and the next item is numbered with a
 * full-width digit. Two data sets, each with its own valid-value set, must result.
 */
package jp.co.welratro.application.highway;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import ixdefen.file.csv.CSVData;
import ixdefen.main.ActionTestUtil;

/**
 * 属性の定義域検査: 定義ファイルの項目の区切り
 */
public class HWCheckCsvDomain0ActionTest {

	@Test
	public void fullWidthItemNumberStartsTheNextItem() throws Exception {
		ArrayList rows = new ArrayList();
		rows.add(new String[] {"列番号", "フィールド名称", "", "", "省略可", "NULL可", "データ型", "最大桁数", "有効値",
				"", "", "", "", "", "", ""});
		rows.add(new String[] {"1", "KIND", "", "", "○", "○", "整数", "2", "1"});
		// A row with an empty item number continues item 1 and adds 2 to its valid values in
		// column index 8, so item 1 ends with {1, 2}.
		rows.add(new String[] {"", "", "", "", "", "", "", "", "2"});
		rows.add(new String[] {"２", "NAME", "", "", "○", "○", "文字列", "10", "A"});
		File file = new File("csv_def_a.csv");
		HWCheckCsvDomain0Action action = new HWCheckCsvDomain0Action(true, ActionTestUtil.mediator());
		Object[] dataSet = (Object[]) ActionTestUtil.call(action, "createDataSet", file, new CSVData(file, rows));

		assertEquals(2, dataSet.length);
		Field field = dataSet[0].getClass().getDeclaredField("hashSet_08_string");
		field.setAccessible(true);
		assertEquals(new HashSet(Arrays.asList("1", "2")), field.get(dataSet[0]));
		assertEquals(new HashSet(Arrays.asList("A")), field.get(dataSet[1]));
	}
}
