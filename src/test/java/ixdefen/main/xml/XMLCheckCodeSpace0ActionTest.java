/*
 * Lays out two subfolders, each with its own code.xml list and a GML file using
 * codeSpace="code.xml", then runs process03 over the parent folder. A relative codeSpace must
 * resolve against the GML file's own folder. Then only a.gml reports an unknown value, and only
 * a.csv is written.
 */
package ixdefen.main.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * XMLのcodeSpaceをチェック(フォルダ)：codeSpaceの相対パスは、調べるファイルのフォルダから引く。
 */
public class XMLCheckCodeSpace0ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent folders and puts an XML declaration ahead of the text, so callers give
	 * just the body.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + text).getBytes("UTF-8"));
	}

	@Test
	public void codeSpaceIsResolvedFromEachFilesFolder() throws Exception {
		// The two lists differ, A in x and B in y, so resolving from the wrong folder changes the
		// result.
		write("in/x/code.xml", "<list><name>A</name></list>");
		write("in/y/code.xml", "<list><name>B</name></list>");
		// A is in x's list and Z is not, so a.gml has exactly one unknown value.
		write("in/x/a.gml", "<root><k codeSpace=\"code.xml\">A</k><k codeSpace=\"code.xml\">Z</k></root>");
		// B is found only if b.gml's codeSpace resolves to in/y/code.xml.
		write("in/y/b.gml", "<root><k codeSpace=\"code.xml\">B</k></root>");
		File out = tmp.newFolder("out");
		XMLCheckCodeSpace0Action action = new XMLCheckCodeSpace0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "xmlCheckCodeSpace0Dialog", ActionTestUtil.dialog(XMLCheckCodeSpace0Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton(), "jTextFieldOpenXml", new JTextField(new File(tmp.getRoot(), "in").getPath()),
				"jTextFieldSaveCsv", new JTextField(out.getPath())));
		ActionTestUtil.call(action, "process03", new CheckInfo(10), new CheckInfo(10));
		// No b.csv appears, so b.gml was checked against its own folder's list.
		assertArrayEquals(new String[] {"a.csv"}, out.list());
		List<String> rows = Files.readAllLines(new File(out, "a.csv").toPath());
		// The only row gives the element name, the codeSpace and the unknown value.
		assertEquals("[k,code.xml,Z]", rows.toString());
	}
}
