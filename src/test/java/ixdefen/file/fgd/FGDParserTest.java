/*
 * Builds a schema, a code list file and a dataset XML in a temporary folder, then runs FGDParser
 * as the SAX handler over the dataset. It checks that the attribute named in a code relation CSV
 * gets a code definition in the parsed data's code table. The CSV is read from the working
 * directory rather than the temporary folder. So the test writes it there and removes it in a
 * finally block.
 */
package ixdefen.file.fgd;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.BufferReport;

/**
 * 基盤地図情報のXMLを読んだ後に、コードリストがコード体系(作業フォルダの「スキーマ名_code_relation.csv」)で属性に結び付くことを確かめる。
 */
public class FGDParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void codeListsAreJoinedToAttributesByTheCodeRelationCsv() throws Exception {
		File dir = folder.getRoot();
		// The dataset's schemaLocation names this file, and the relation CSV below is named after
		// this schema's target namespace.
		write(new File(dir, "t.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://hBfgdtest\"/>");
		// This is the code list that the dataset's codeLists element names as its source; it maps
		// code 1 to one label.
		write(new File(dir, "code.xml"), "<root><RdCode><description>道路</description><codelabel code=\"1\" label=\"国道\"/></RdCode></root>");
		File xml = new File(dir, "a.xml");
		write(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Dataset xmlns=\"http://hBfgdtest/FGD_DM_Schema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"http://hBfgdtest/FGD_DM_Schema t.xsd\">\n"
				+ "<codeLists><name>RdCode</name><source>code.xml</source></codeLists>\n"
				+ "<Rd id=\"K1\"><kind>1</kind></Rd>\n</Dataset>\n");
		// コード体系は作業フォルダから読まれる
		File relation = new File("hBfgdtest_code_relation.csv");
		// A header row, then one row that joins attribute kind to code.xml, the same file the
		// dataset gives as the code list source.
		write(relation, "属性,コードリスト\nkind,code.xml\n");
		// Whether parsing or the assertion fails or passes, the finally block removes the CSV so
		// it is not left in the working directory for later runs.
		try {
			FGDParser parser = new FGDParser(xml, null, false, false, new BufferReport());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// A namespace-aware parser hands the handler the namespace URIs of elements, such as
			// the default FGD_DM_Schema namespace of Dataset.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(xml, parser);
			assertTrue(parser.getJpgisData().getCodeTable().hasCodeDef("kind"));
		} finally {
			relation.delete();
		}
	}

	/**
	 * Writes the text as UTF-8, creating the file or replacing what was there.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
