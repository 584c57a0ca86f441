/*
 * Writes a two-triangle TIN text file into an input folder and runs the divide step in folder mode
 * with four-way division. A file of the same name must appear in the output folder, and the input
 * must stay unchanged byte for byte.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * TIN(.txt)の三角形を分割: フォルダ指定では、分割したTINを出力フォルダに保存する。
 */
public class TINTxtDivideInto0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void folderModeSavesIntoTheOutputFolder() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		File tin = new File(in, "a.txt");
		// The bytes are kept for comparison after the run; each line is one triangle of three x y
		// z vertices at height 5.
		byte[] source = "0 0 5 10 0 5 10 10 5\n0 0 5 10 10 5 0 10 5\n".getBytes(StandardCharsets.US_ASCII);
		Files.write(tin.toPath(), source);
		TINTxtDivideInto0Action action = new TINTxtDivideInto0Action(false, ActionTestUtil.mediator());
		// The file-mode button is left unselected, so the open and save fields name folders.
		ActionTestUtil.set(action, "tinTxtDivideInto0Dialog", ActionTestUtil.dialog(TINTxtDivideInto0Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton(),
				"jTextFieldOpenTinTxt", new JTextField(in.getPath()), "jTextFieldSaveTinTxt", new JTextField(out.getPath()),
				"jRadioButtonDivideInto2", new JRadioButton(), "jRadioButtonDivideInto3", new JRadioButton(),
				"jRadioButtonDivideInto4", new JRadioButton("", true),
				"jTextFieldAreaTarget", new JTextField("0"), "jCheckBoxOpenFile", new JCheckBox()));
		// All three arguments are null; the paths come from the dialog.
		ActionTestUtil.call(action, "process02", null, null, null);

		assertTrue(new File(out, "a.txt").isFile());
		// 入力のTINは書き換えない
		assertArrayEquals(source, Files.readAllBytes(tin.toPath()));
	}
}
