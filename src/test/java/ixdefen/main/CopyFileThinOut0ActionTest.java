/*
 * Creates files in shuffled order, plus one folder, and checks selectThinOut. The selection sorts
 * by name, drops folders and keeps every third file starting with the first.
 */
package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 間引きコピーで選ぶファイル (名前の順で N 個に1個、フォルダは除く) を確かめる。
 */
public class CopyFileThinOut0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void selectsEveryNthFileInNameOrder() throws IOException {
		String[] names = { "p05.jpg", "p01.jpg", "p03.jpg", "p02.jpg", "p04.jpg", "p06.jpg", "p07.jpg" };
		for (String name : names) {
			folder.newFile(name);
		}
		// p00 would sort first; if folders were not dropped, the selection would start at it and
		// shift every pick.
		folder.newFolder("p00");
		File[] selected = CopyFileThinOut0Action.selectThinOut(folder.getRoot().listFiles(), 3);
		String[] selectedNames = new String[selected.length];
		for (int i = 0; i < selected.length; i++) {
			selectedNames[i] = selected[i].getName();
		}
		// Sorted, the files are p01 to p07, so indexes 0, 3 and 6 are kept.
		assertArrayEquals(new String[] { "p01.jpg", "p04.jpg", "p07.jpg" }, selectedNames);
		// A null listing, such as listFiles gives for a path that is not a folder, yields an empty
		// array rather than null.
		assertEquals(0, CopyFileThinOut0Action.selectThinOut(null, 3).length);
	}
}
