/*
 * Gives the one-camera joining action a folder with one empty JPEG and a settings CSV holding a
 * header and one data row, then runs process01. The report is read from the same mediator that was
 * passed to the action. The run must end by reporting that no frame has a speed.
 */
package ixdefen.main.imgt;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 連続画像作成(1カメラ)2で、速度を求められない設定CSVを報告して終えることを確かめる。
 */
public class IMGT2JointSingle2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportsASettingWithOneDataRow() throws Exception {
		File input = folder.newFolder("in");
		File output = folder.newFolder("out");
		new File(input, "000001.jpg").createNewFile();
		File csv = folder.newFile("setting.csv");
		// データ行が1行だけでは前後の行の組が無く、どのフレームの速度も求められない
		Files.write(csv.toPath(), "name,pixel,distance\n000001.jpg,100,0.0\n".getBytes("US-ASCII"));
		AppMediator mediator = ActionTestUtil.mediator();
		IMGT2JointSingle2Action action = new IMGT2JointSingle2Action(mediator);
		ActionTestUtil.set(action, "imgt2JointSingle2Dialog", ActionTestUtil.dialog(IMGT2JointSingle2Dialog.class,
				"jTextFieldOpenJpg", new JTextField(input.getPath()), "jTextFieldSaveJpg", new JTextField(output.getPath()),
				"jTextFieldOpenCsv", new JTextField(csv.getPath())));
		ActionTestUtil.call(action, "process01");
		// The report's text is also passed as the assertion message, so a failure shows what was
		// reported.
		String text = mediator.getLandReport().getText();
		assertTrue(text, text.contains("速度を求められるフレームがありません"));
	}
}
