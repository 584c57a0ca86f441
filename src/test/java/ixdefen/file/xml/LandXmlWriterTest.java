/*
 * Writes one contour whose layer name holds an ampersand to a LandXML file in a temporary folder,
 * parses the file back with the DOM parser and checks that the Surface element keeps that name.
 */
package ixdefen.file.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixdefen.geometry.Polyline3s;
import ixdefen.util.SimpleReport;

/**
 * 等高線のレイヤ名に "&" があっても、読めるLandXMLになる
 */
public class LandXmlWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void surfaceNameIsEscaped() throws Exception {
		File file = new File(folder.getRoot(), "a.xml");
		// The last argument, A&B, is the layer name that the assertion below expects as the
		// Surface name; the contour itself is a flat two-point line at height 5.
		Polyline3s contour = new Polyline3s(2, new double[] {0.0, 10.0}, new double[] {0.0, 0.0}, new double[] {5.0, 5.0}, "A&B");
		assertTrue(LandXmlWriter.writeLandXml(null, null, new Polyline3s[][] {{contour}}, null, null,
				LandXmlWriter.SCHEMA_VERSION_1_2, null, null, null, true, file, new SimpleReport()));

		// Parsing throws if the ampersand was written unescaped, so reaching the assertion already
		// shows the output is well-formed XML.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element surface = (Element) document.getElementsByTagName("Surface").item(0);
		assertEquals("A&B", surface.getAttribute("name"));
	}
}
