/*
 * Creates files in a temporary folder and checks findFiles. It matches file names without
 * extension against a lower-case name set, filters by extension and can descend into subfolders.
 * The names that matched go into the found set and the files into the list.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DXFのテキストを名前(拡張子を除く、大文字小文字は区別しない)とするファイルを、拡張子を絞って探す規則を確かめる。
 */
public class CopyFileName1ActionTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void findsFilesNamedByTheTexts() throws Exception {
		File root = temporaryFolder.getRoot();
		// Cases: a1.tfw has the wrong extension, B2 is not in the set, A1x differs in name, and
		// sub/C3.TIF is in a subfolder with an upper-case extension.
		for (String name : new String[] { "A1.tif", "a1.tfw", "B2.tif", "A1x.tif", "sub/C3.TIF" }) {
			File file = new File(root, name);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		HashSet<String> names = new HashSet<String>(Arrays.asList("a1", "c3", "d4"));
		HashSet<String> found = new HashSet<String>();
		ArrayList<File> files = new ArrayList<File>();
		CopyFileName1Action.findFiles(root, true, names, new String[] { "tif" }, found, files);
		assertEquals(2, files.size());
		// The assert expects the root's file before the subfolder's file.
		assertEquals("A1.tif", files.get(0).getName());
		assertEquals("C3.TIF", files.get(1).getName());
		// d4 has no file, so it never enters found.
		assertEquals(new HashSet<String>(Arrays.asList("a1", "c3")), found);

		// 子フォルダを探さず、拡張子は全て
		files.clear();
		// With no subfolders and a null extension list, A1.tif and a1.tfw both match, and C3 is
		// never reached.
		CopyFileName1Action.findFiles(root, false, names, null, new HashSet<String>(), files);
		assertEquals(2, files.size());
	}
}
