/*
 * Looks up the shipped classification tables through the DMCodeTypeMain singleton. getMatch takes
 * a map level, class code, figure class and element kind, and isPossibleE1 takes the same without
 * the kind. Every assertion runs for both values of fromDm300, so both tables must give the same
 * answers.
 */
package ixdefen.file.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 同梱の取得分類基準表(setting_file/DMCodeType0.csv、DMCodeType1.csv)を標準チェックと
 * ポリゴンの重複チェックが使う形で引く。
 */
public class DMCodeTypeSettingTest {

	@Test
	public void shippedTablesAnswerTheChecks() {
		DMCodeTypeMain table = DMCodeTypeStatic.getDmCodeTypeMainSingleton();
		assertNotNull(table);
		for (boolean fromDm300 : new boolean[] {false, true}) {
			// 建物は面、中庭線(図形区分31)も面、点は基準表にない
			assertEquals(DMCodeTypeStatic.MATCH_OK, table.getMatch(fromDm300, 500, 3001, 0, 1));
			assertEquals(DMCodeTypeStatic.MATCH_OK, table.getMatch(fromDm300, 2500, 3001, 31, 1));
			// The same code 3001 fails with kind 5, and 2246 below fails with kind 2, so the kind
			// is checked against the table.
			assertEquals(DMCodeTypeStatic.MATCH_FAIL, table.getMatch(fromDm300, 1000, 3001, 0, 5));
			// 信号灯は方向だけ、道路は線
			assertEquals(DMCodeTypeStatic.MATCH_OK, table.getMatch(fromDm300, 500, 2246, 0, 6));
			assertEquals(DMCodeTypeStatic.MATCH_FAIL, table.getMatch(fromDm300, 500, 2246, 0, 2));
			assertEquals(DMCodeTypeStatic.MATCH_OK, table.getMatch(fromDm300, 25000, 2101, 0, 2));
			// 名前のない分類コードは未定義のまま
			assertEquals(DMCodeTypeStatic.MATCH_UNDEF, table.getMatch(fromDm300, 500, 9999, 0, 2));
			assertTrue(table.isPossibleE1(fromDm300, 500, 3001, 0));
			assertFalse(table.isPossibleE1(fromDm300, 500, 2101, 0));
		}
	}
}
