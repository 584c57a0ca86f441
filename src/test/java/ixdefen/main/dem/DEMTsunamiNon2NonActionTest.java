/*
 * Checks that updating depth and elevation data from a TIN does not destroy the input file when
 * the output folder is the input's own folder. A one-cell grid file is written as ASCII, and
 * processFile runs with the temporary root as the output folder. The file's bytes must be
 * unchanged afterwards.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 水深・標高データをTINで更新: 出力フォルダが入力フォルダと同じでも入力ファイルは消えない。
 */
public class DEMTsunamiNon2NonActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void inputSurvivesWhenOutputFolderIsTheInputFolder() throws Exception {
		DEMTsunamiNon2NonAction action = new DEMTsunamiNon2NonAction(DEMTsunamiNon2NonAction.MENU_NAME_0,
				ActionTestUtil.mediator());
		ActionTestUtil.set(action, "demTsunamiNon2NonDialog", ActionTestUtil.dialog(DEMTsunamiNon2NonDialog.class,
				"jCheckBoxOptionUnderZero", new JCheckBox()));
		// The input file is named area01 with no extension, so an output of the same name in the
		// same folder would land on this path.
		File input = folder.newFile("area01");
		String text = "    2    1      50.0     -10.0    3800.0     -9.95    3800.0    1    0         0\n"
				+ "    1.0    2.0\n";
		Files.write(input.toPath(), text.getBytes("US-ASCII"));

		// The output folder passed is the input file's own folder.
		ActionTestUtil.call(action, "processFile", input, null, folder.getRoot(), new CheckInfo(10), new CheckInfo(10));

		// The file is read back as bytes and decoded as ASCII, so any change in spacing would fail
		// the comparison.
		assertEquals(text, new String(Files.readAllBytes(input.toPath()), "US-ASCII"));
	}
}
