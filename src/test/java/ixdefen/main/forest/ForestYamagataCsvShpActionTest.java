/*
 * Calls the private createHashMap on a two-line CSV to check that a blank last line is skipped. It
 * also checks that the remaining row is stored as its String array under a key built from its
 * first six columns.
 */
package ixdefen.main.forest;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * 山形県施業CSV-SHP: CSVの最後の空行は読み飛ばし、その前の行は6列のキーで引ける。
 */
public class ForestYamagataCsvShpActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aBlankLastLineOfTheCsvIsSkipped() throws Exception {
		File csv = folder.newFile("a.csv");
		Files.write(csv.toPath(), "1,2,3,4,5,6,7\r\n\r\n".getBytes("US-ASCII"));
		ForestYamagataCsvShpAction action = new ForestYamagataCsvShpAction(ActionTestUtil.mediator());
		HashMap hashMap = (HashMap) ActionTestUtil.call(action, "createHashMap", csv);
		assertEquals(1, hashMap.size());
		// Columns 1 to 6 are zero-padded to widths 3,3,3,2,3,3, giving 001 002 003 04 005 006, and
		// the seventh column is index 6 of the row.
		assertEquals("7", ((String[]) hashMap.get("00100200304005006"))[6]);
	}
}
