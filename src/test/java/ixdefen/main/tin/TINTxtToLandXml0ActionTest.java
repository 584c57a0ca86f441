/*
 * Writes a one-triangle TIN text file into a temporary folder, fills a stub dialog with a Japanese
 * surface name, and runs process02 to write LandXML next to it. Reading the bytes back with
 * Shift_JIS and finding the name intact shows the file was encoded in that charset. Any other
 * encoding would garble the multibyte name and fail the search.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * TIN(.txt)からLandXML(TIN): 宣言どおり Shift_JIS で書く。
 */
public class TINTxtToLandXml0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void japaneseSurfaceNameIsWrittenInShiftJis() throws Exception {
		File tin = folder.newFile("a.txt");
		// One line of nine numbers is one triangle given as three XYZ vertices. Only ASCII digits
		// appear, so ASCII bytes are enough.
		Files.write(tin.toPath(), "0 0 5 10 0 5 10 10 5\n".getBytes(StandardCharsets.US_ASCII));
		TINTxtToLandXml0Action action = new TINTxtToLandXml0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinTxtToLandXml0Dialog", ActionTestUtil.dialog(TINTxtToLandXml0Dialog.class,
				"jRadioButtonSchemaVersion10", new JRadioButton("", true), "jTextFieldStringDate", new JTextField("2024-01-01"),
				"jTextFieldStringTime", new JTextField("00:00:00"), "jTextFieldSurfaceName", new JTextField("地盤")));
		File xml = new File(folder.getRoot(), "a.xml");
		ActionTestUtil.call(action, "process02", tin, xml, new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// The whole decoded text is passed as the assertion message so a failure shows what was
		// written.
		String text = new String(Files.readAllBytes(xml.toPath()), "Shift_JIS");
		assertTrue(text, text.contains("<Surface name=\"地盤\">"));
	}
}
