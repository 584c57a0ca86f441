/*
 * Checks that the private createLayeredMapInt, called through reflection, stores each book CSV
 * line as its String array under four integer keys, and that it skips an empty line instead of
 * failing on it.
 */
package ixdefen.main.forest;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.LayeredMapInt;

/**
 * 高知県CSV-SHP: 森林簿CSVの行を林班・小班・施業本番・施業枝番で引く。
 */
public class ForestKouchiCsvShpActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void blankLineOfTheBookIsSkipped() throws Exception {
		ForestKouchiCsvShpAction action = new ForestKouchiCsvShpAction(ActionTestUtil.mediator());
		File csv = folder.newFile("book.csv");
		// The row K,1,2,3,4,X is found under its second to fifth columns 1,2,3,4 and keeps all six
		// columns, so index 5 holds X; the trailing blank line must add nothing.
		Files.write(csv.toPath(), "K,1,2,3,4,X\n\n".getBytes("US-ASCII"));
		LayeredMapInt book = (LayeredMapInt) ActionTestUtil.call(action, "createLayeredMapInt", csv, true);
		assertEquals("X", ((String[]) book.get(1, 2, 3, 4))[5]);
	}
}
