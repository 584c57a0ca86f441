/*
 * Checks that a code-domain error alone fails a feature type's row in the result list. A one-row
 * CSV is written and loaded with listRead. A result with only countCodeDomainOut set is then
 * applied with listUpdate. Finally the private static csvDataList is read by reflection to check
 * three of its columns.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.csv.CSVData;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 判定結果一覧: 地物型ごとの合否の行。
 */
public class SHPQualityCheckResultTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void domainErrorFailsTheOverallVerdict() throws Exception {
		// "ft" plus 16 empty fields gives 17 columns, indexes 0..16, so column 16 exists. The file
		// is MS932-encoded and sits in the folder that listRead is given.
		Files.write(new File(folder.getRoot(), "判定結果一覧.csv").toPath(), "ft,,,,,,,,,,,,,,,,\n".getBytes("MS932"));
		AppMediator mediator = ActionTestUtil.mediator();
		SHPQualityCheckResult.listRead(folder.getRoot(), mediator);
		// The name "ft" is the same as the first column of the CSV row.
		SHPQualityCheckResult result = new SHPQualityCheckResult("ft", 0, 10);
		// 定義域一貫性だけがエラー、主題属性と位相は合格
		result.countCodeDomainOut = 2;
		result.countAttributeDef = 0;
		result.countSelfIntersection = 0;
		SHPQualityCheckResult.listUpdate(result, mediator);
		// csvDataList is static, so get takes null and sees the list that listRead filled.
		Field field = SHPQualityCheckResult.class.getDeclaredField("csvDataList");
		field.setAccessible(true);
		CSVData list = (CSVData) field.get(null);
		// Attribute and self-intersection counts are zero, yet columns 6, 4 and 16 all read 不合格.
		assertEquals("不合格", list.getString(0, 6));
		assertEquals("不合格", list.getString(0, 4));
		assertEquals("不合格", list.getString(0, 16));
	}
}
