/*
 * Parses small land-registry map XML files with JPGISParser and inspects the features it collects.
 * Each test writes the XML in UTF-8 and runs a namespace-aware SAX parser over it, with the
 * JPGISParser as the content handler. It then looks features up by element name through
 * getJpgisData().getFeatureArrayAlive. The tests cover three cases: a child element that has only
 * child elements, an inline position within a feature, and a style reference that cannot be
 * resolved.
 */
package ixdefen.file.jpgis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

/**
 * 法務局の地図XMLの「筆」: テキストを持たず子要素を持つ「筆界未定構成筆」は、子要素ごとの属性
 * 「筆界未定構成筆/大字コード」などになる。
 */
public class JPGISParserSubElementTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void elementWithChildElementsBecomesPrefixedAttributes() throws Exception {
		File file = folder.newFile("m.xml");
		// The 筆 feature has its own 地番 of 10 and a child 筆界未定構成筆 that has no text but two child
		// elements, one of them also named 地番; its shape refers by idref to the GM_Point P1
		// defined under 空間属性.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<地図 xmlns=\"http://www.moj.go.jp/MINJI/tizuxml\" xmlns:zmn=\"http://www.moj.go.jp/MINJI/tizuzumen\">\n"
				+ "<空間属性><zmn:GM_Point id=\"P1\"><zmn:GM_Point.position><zmn:DirectPosition>\n"
				+ "<zmn:X>100.0</zmn:X><zmn:Y>200.0</zmn:Y></zmn:DirectPosition></zmn:GM_Point.position></zmn:GM_Point></空間属性>\n"
				+ "<主題属性><筆 id=\"H1\"><地番>10</地番>\n"
				+ "<筆界未定構成筆>\n<大字コード>001</大字コード>\n<地番>11</地番>\n</筆界未定構成筆>\n"
				+ "<形状 idref=\"P1\"/></筆></主題属性>\n</地図>\n").getBytes(StandardCharsets.UTF_8));
		JPGISParser jpgisParser = new JPGISParser(file, new String[] {"標高値", "alti"}, false, false, new SimpleReport());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(file, jpgisParser);

		JPGISFeature feature = jpgisParser.getJpgisData().getFeatureArrayAlive("筆")[0];
		// The prefixed names keep the inner 地番 value 11 apart from the feature's own 地番 value 10.
		assertEquals("001", feature.getAttributeByLocalName("筆界未定構成筆/大字コード").getTextString());
		assertEquals("11", feature.getAttributeByLocalName("筆界未定構成筆/地番").getTextString());
	}

	@Test
	public void inlinePointIsAddedOnceForSeveralChildElements() throws Exception {
		File file = folder.newFile("p.xml");
		// 基準点 has two text children and then an inline DirectPosition, instead of an idref to a
		// GM_Point.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<地図><主題属性><基準点 id=\"K1\"><名称>a</名称><種別>b</種別>\n"
				+ "<DirectPosition><X>100.0</X><Y>200.0</Y></DirectPosition></基準点></主題属性>\n</地図>\n").getBytes(StandardCharsets.UTF_8));
		JPGISParser jpgisParser = new JPGISParser(file, new String[] {"標高値"}, false, false, new SimpleReport());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(file, jpgisParser);

		// The inline position must add one geometry, not one for each child element of the
		// feature.
		assertEquals(1, jpgisParser.getJpgisData().getFeatureArrayAlive("基準点")[0].getJpgisGeomsSizeAlive());
	}

	@Test
	public void annotationWithoutStyleDoesNotAbortLoading() throws Exception {
		File file = folder.newFile("a.xml");
		// The 注記 refers by idref to T1, which the file never defines; the 基準点 that follows must
		// still be read.
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<地図><主題属性><注記 id=\"A1\"><Annot.st idref=\"T1\"/></注記>\n"
				+ "<基準点 id=\"K1\"><DirectPosition><X>100.0</X><Y>200.0</Y></DirectPosition></基準点></主題属性>\n</地図>\n").getBytes(StandardCharsets.UTF_8));
		JPGISParser jpgisParser = new JPGISParser(file, new String[] {"標高値"}, false, false, new SimpleReport());
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(file, jpgisParser);

		// Finding the later feature shows that loading went on past the reference that could not
		// be resolved.
		assertEquals(1, jpgisParser.getJpgisData().getFeatureArrayAlive("基準点").length);
	}
}
