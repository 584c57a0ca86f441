/*
 * Checks that converting a laser text file to UTM does not overwrite the input when the save
 * folder is the input folder. After process1 the input file must still hold exactly the bytes
 * written before.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;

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
 * レーザファイルをUTMのテキストファイルに変換する
 */
public class LaserFileToUtmActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void txtInTheSaveFolderIsKept() throws Exception {
		// One comma-separated record. Its exact text is compared again at the end.
		String text = "p1,36.0,140.0,10.0\n";
		File txt = folder.newFile("p.txt");
		Files.write(txt.toPath(), text.getBytes(StandardCharsets.US_ASCII));

		// The dialog's save folder is the temporary folder itself, which also holds p.txt.
		// Coordinate number 9 is chosen, and the zone number check box is left cleared.
		LaserFileToUtmAction action = new LaserFileToUtmAction(ActionTestUtil.mediator());
		// 保存フォルダを入力と同じフォルダにする
		ActionTestUtil.set(action, "laserFileToUtmDialog", ActionTestUtil.dialog(LaserFileToUtmDialog.class,
				"jTextFieldFolderSave", new JTextField(folder.getRoot().getPath()), "jRadioButtonTxtType234", new JRadioButton("", true),
				"jTextFieldCoordNumber", new JTextField("9"), "jCheckBoxZoneNumber", new JCheckBox()));
		// The cast makes the File array one argument of the varargs call, rather than being taken
		// as the argument list itself.
		ActionTestUtil.call(action, "process1", (Object) new File[] {txt});

		// Any change to the input file, including an empty one, fails here.
		assertEquals(text, new String(Files.readAllBytes(txt.toPath()), StandardCharsets.US_ASCII));
	}
}
