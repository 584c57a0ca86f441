/*
 * Tests SwingUtil's field checks and input readers. Each check returns false for a blank,
 * malformed or out-of-range field. The boolean argument decides whether zero is allowed. The
 * readers turn a text area into lines and a chosen folder into its files, with or without
 * subfolders.
 */
package ixdefen.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ダイアログの入力欄の検査(不正なら false を返す)と入力の読み取り。
 */
public class SwingUtilTest {

	@BeforeClass
	public static void headless() {
		// Set before any test creates a Swing component, so the checks can run without a display.
		System.setProperty("java.awt.headless", "true");
	}

	private static JTextField field(String text) {
		return new JTextField(text);
	}

	@Test
	public void checksRejectBlankAndNonNumbers() {
		// A field holding only spaces counts as blank.
		assertFalse(SwingUtil.checkString("t", "入力フォルダ", field("  ")));
		assertTrue(SwingUtil.checkString("t", "入力フォルダ", field("a")));
		assertFalse(SwingUtil.checkDouble("t", "標高", field("")));
		assertFalse(SwingUtil.checkDouble("t", "標高", field("1.2.3")));
		// Spaces around a number are accepted.
		assertTrue(SwingUtil.checkDouble("t", "標高", field(" -1.5 ")));
		// checkInt rejects a fraction.
		assertFalse(SwingUtil.checkInt("t", "数", field("1.5"), true));
	}

	@Test
	public void positiveAndZeroRules() {
		assertFalse(SwingUtil.checkPositiveDouble("t", "長さ", field("0")));
		assertFalse(SwingUtil.checkPositiveDouble("t", "長さ", field("-2")));
		assertTrue(SwingUtil.checkPositiveDouble("t", "長さ", field("0.1")));
		// With true, checkPositiveInt allows 0; with false it does not. A negative fails either
		// way.
		assertTrue(SwingUtil.checkPositiveInt("t", "図形区分", field("0"), true));
		assertFalse(SwingUtil.checkPositiveInt("t", "分類コード", field("0"), false));
		assertFalse(SwingUtil.checkPositiveInt("t", "分類コード", field("-3"), true));
		// With false, checkInt rejects 0 but still accepts -4.
		assertFalse(SwingUtil.checkInt("t", "注記の数", field("0"), false));
		assertTrue(SwingUtil.checkInt("t", "高さ", field("-4"), false));
	}

	@Test
	public void linesAndSelectedFiles() throws Exception {
		JTextArea area = new JTextArea(" a.dm \n\n b.dm\r\n");
		// Lines are trimmed, blank lines are dropped, and \r\n is handled as a line end.
		assertArrayEquals(new String[] { "a.dm", "b.dm" }, SwingUtil.getLineString(area));
		// A text area with only blank lines gives null, not an empty array.
		assertNull(SwingUtil.getLineString(new JTextArea(" \n ")));

		File dir = Files.createTempDirectory("swingutil").toFile();
		File sub = new File(dir, "sub");
		sub.mkdir();
		File a = new File(dir, "a.dm");
		File b = new File(sub, "b.dm");
		a.createNewFile();
		b.createNewFile();
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setSelectedFiles(new File[] { dir });
		// With false, only files directly in the folder are returned; with true, sub/b.dm is
		// added.
		assertArrayEquals(new File[] { a }, SwingUtil.getSelectedFiles(chooser, false));
		assertEquals(2, SwingUtil.getSelectedFiles(chooser, true).length);
		chooser.setSelectedFiles(new File[] { sub });
		b.delete();
		// A selected folder with no files gives null.
		assertNull(SwingUtil.getSelectedFiles(chooser, false));
		// The child folder is deleted first, because a folder that is not empty cannot be deleted.
		sub.delete();
		a.delete();
		dir.delete();
	}

}
