/*
 * Checks how point files are merged into one. The first test calls appendFile directly on two CSVs
 * and a missing file, then compares the whole output. The second runs process01 on a folder where
 * the save file already exists holding the merged rows. It expects those rows not to be read back
 * as input.
 */
package ixdefen.main.txt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * ポイントファイルを1ファイルにまとめる時、ヘッダの行は最初のファイルのものだけが残ることを確かめる。
 */
public class TXTToOneFile0ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void headerOfFirstFileOnly() throws Exception {
		File a = tmp.newFile("a.csv");
		File b = tmp.newFile("b.csv");
		Files.write(a.toPath(), "X,Y,Z\n1,2,3\n4,5,6\n".getBytes("UTF-8"));
		Files.write(b.toPath(), "X,Y,Z\n7,8,9\n".getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PrintStream ps = new PrintStream(out, true, "UTF-8")) {
			// With the flag true, a's header line is copied; the return value 2 counts only the
			// data rows.
			assertEquals(2, TXTToOneFile0Action.appendFile(a, 1, true, false, ps, null));
			// With the flag false, b's header is skipped and its one data row is counted.
			assertEquals(1, TXTToOneFile0Action.appendFile(b, 1, false, false, ps, null));
			// A missing file returns -1 and adds nothing to the output.
			assertEquals(-1, TXTToOneFile0Action.appendFile(new File(tmp.getRoot(), "none.csv"), 1, false, false, ps, null));
		}
		String nl = System.lineSeparator();
		// The inputs use \n, but every written line ends with the platform separator.
		assertEquals("X,Y,Z" + nl + "1,2,3" + nl + "4,5,6" + nl + "7,8,9" + nl, out.toString("UTF-8"));
	}

	/** 入力フォルダにある前回の出力ファイルは、入力として読まない */
	@Test
	public void previousOutputInInputFolderIsNotRead() throws Exception {
		Files.write(tmp.newFile("a.csv").toPath(), "1,2,3\n".getBytes("UTF-8"));
		Files.write(tmp.newFile("b.csv").toPath(), "4,5,6\n".getBytes("UTF-8"));
		// c.csv lives in the input folder and already holds the merged rows of a.csv and b.csv.
		File save = tmp.newFile("c.csv");
		Files.write(save.toPath(), "1,2,3\n4,5,6\n".getBytes("UTF-8"));
		TXTToOneFile0Action action = new TXTToOneFile0Action(false, ActionTestUtil.mediator());
		// The format radios are all left unselected, and the first header option is selected.
		ActionTestUtil.set(action, "txtToOneFile0Dialog", ActionTestUtil.dialog(TXTToOneFile0Dialog.class,
				"jTextFieldOpenPoint", new JTextField(tmp.getRoot().getAbsolutePath()), "jTextFieldSaveWhole", new JTextField(save.getAbsolutePath()),
				"jRadioButtonFormatTxt", new JRadioButton(), "jRadioButtonFormatDat", new JRadioButton(),
				"jRadioButtonFormatRnd", new JRadioButton(), "jRadioButtonHeaderRow00", new JRadioButton("", true)));
		ActionTestUtil.call(action, "process01");
		String nl = System.lineSeparator();
		// If c.csv were read as an input, its two rows would be appended again and the file would
		// hold four rows.
		assertEquals("1,2,3" + nl + "4,5,6" + nl, new String(Files.readAllBytes(save.toPath()), "UTF-8"));
	}
}
