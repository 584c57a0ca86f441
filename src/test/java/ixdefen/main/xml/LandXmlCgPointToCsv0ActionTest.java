/*
 * Writes a LandXML file with one CgPoint whose attribute has a full-width name and a value
 * containing a comma, and turns on only CSV output. It then runs processFile into an output
 * folder. The first data row must show the coordinates and the value quoted as a single column.
 */
package ixdefen.main.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * LandXML(CgPoint)からCSV：全角の短い属性名も読み、カンマを含む属性値は""で囲んで1列にする。
 */
public class LandXmlCgPointToCsv0ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valueWithCommaStaysOneColumn() throws Exception {
		File xml = tmp.newFile("a.xml");
		// The point text "200 100 10" gives three coordinates, and the attribute value "a,b" holds
		// a comma.
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LandXML><CgPoints>"
				+ "<CgPoint 説明の文字列=\"a,b\">200 100 10</CgPoint></CgPoints></LandXML>\n").getBytes("UTF-8"));
		LandXmlCgPointToCsv0Action action = new LandXmlCgPointToCsv0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "LandXmlCgPointToCsv0Dialog", ActionTestUtil.dialog(LandXmlCgPointToCsv0Dialog.class,
				"jCheckBoxSaveFormatCsvXyz", new JCheckBox("", true), "jCheckBoxSaveFormatShp", new JCheckBox(),
				"jCheckBoxSaveFormatSim", new JCheckBox(), "jCheckBoxSaveFormatKml", new JCheckBox()));
		File out = tmp.newFolder("out");
		// The CSV takes its name from the input's base name, a.xml becoming a.csv, and goes into
		// the output folder.
		ActionTestUtil.call(action, "processFile", xml, out);
		String[] rows = new String(Files.readAllBytes(new File(out, "a.csv").toPath()), Charset.defaultCharset()).split("\\R");
		// Row 0 is the header. In the data row the first two numbers are swapped, 200 100 becoming
		// 100.000,200.000, and the value keeps its comma inside quotes.
		assertEquals("100.000,200.000,10.000,\"a,b\"", rows[1]);
	}
}
