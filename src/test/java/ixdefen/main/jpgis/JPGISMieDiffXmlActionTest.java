/*
 * Compares a reference XML with a target that stops after its first element, with every skip and
 * ignore option unchecked, by calling process4 directly. The report, read from the shared
 * mediator, must not say the files are the same and must say that the target ended first.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * XMLファイルの比較で、途中で終わっている対象ファイルを同じ内容としないことを確かめる。
 */
public class JPGISMieDiffXmlActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void targetThatEndsEarlyIsADifference() throws Exception {
		File ref = folder.newFile("ref.xml");
		File tar = folder.newFile("tar.xml");
		Files.write(ref.toPath(), "<?xml version=\"1.0\"?>\n<dataset>\n<a>1</a>\n<b>2</b>\n</dataset>\n".getBytes("UTF-8"));
		// The target's three lines equal the reference's first three, so only reaching its end
		// early shows a difference.
		Files.write(tar.toPath(), "<?xml version=\"1.0\"?>\n<dataset>\n<a>1</a>\n".getBytes("UTF-8"));
		AppMediator mediator = ActionTestUtil.mediator();
		JPGISMieDiffXmlAction action = new JPGISMieDiffXmlAction(mediator);
		ActionTestUtil.set(action, "jpgisMieDiffXmlDialog", ActionTestUtil.dialog(JPGISMieDiffXmlDialog.class,
				"jCheckBoxSkipFirstLine", new JCheckBox(), "jCheckBoxSkipSecondBlock", new JCheckBox(),
				"jCheckBoxTimeStamp", new JCheckBox(), "jCheckBoxIdIdref", new JCheckBox(),
				"jCheckBoxCoordinate", new JCheckBox(), "jCheckBoxDirectPosition_coordinate", new JCheckBox()));
		// The leading 1 is passed as it is, followed by the reference and then the target.
		ActionTestUtil.call(action, "process4", 1, ref, tar);
		String text = mediator.getLandReport().getText();
		assertFalse(text, text.contains("同じ内容です"));
		assertTrue(text, text.contains("対象XMLファイルが先に終わっています"));
	}
}
