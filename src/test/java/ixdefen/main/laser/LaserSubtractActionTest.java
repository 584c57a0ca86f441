/*
 * Checks that when the aero output folder is the aero input folder, runSubtractBody leaves the
 * aero file as it was. The points near the ground data are not removed from it.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * 航空データから地上データの近くの点を除いて保存する
 */
public class LaserSubtractActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sameFolderKeepsTheAeroFile() throws Exception {
		File ground = folder.newFolder("ground");
		// Ground points at (0,0) and (10,10), both at height 5.
		Files.write(new File(ground, "g.sim").toPath(),
				"A00,\nA01,1,,0.0,0.0,5.0,\nA01,2,,10.0,10.0,5.0,\nA99,\n".getBytes(StandardCharsets.US_ASCII));
		File aero = folder.newFolder("aero");
		// Aero point 1 coincides with ground point 1, 0 m away, within the 1.0 distance. Aero
		// point 2 at (5,5) is about 7.07 m from both ground points.
		String text = "A00,\nA01,1,,0.0,0.0,5.0,\nA01,2,,5.0,5.0,8.0,\nA99,\n";
		File aeroFile = new File(aero, "a.sim");
		Files.write(aeroFile.toPath(), text.getBytes(StandardCharsets.US_ASCII));

		LaserSubtractAction action = new LaserSubtractAction(ActionTestUtil.mediator());
		// 航空データの出力フォルダを入力フォルダと同じにする
		ActionTestUtil.set(action, "laserSubtractDialog", ActionTestUtil.dialog(LaserSubtractDialog.class,
				"jTextFieldOpenGround", new JTextField(ground.getPath()), "jTextFieldOpenAero", new JTextField(aero.getPath()),
				"jTextFieldSaveAero", new JTextField(aero.getPath()), "jTextFieldDistance", new JTextField("1.0")));
		// The private method is called directly, bypassing the menu.
		ActionTestUtil.call(action, "runSubtractBody");

		// If the subtraction had been written over the input, point 1 would be gone and this
		// comparison would fail.
		assertEquals(text, new String(Files.readAllBytes(aeroFile.toPath()), StandardCharsets.US_ASCII));
	}
}
