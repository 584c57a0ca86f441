/*
 * Writes a two-row code table CSV and checks that readCsvFile and getTableForClassCodeAndType find
 * the element name for class code 3001 with the surface type. A LandReport is passed to collect
 * any messages from reading.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.LandReport;

/**
 * 分類コードとシェープファイル名のタイプ（面等）から、対応CSVのXML地物名が得られることを確かめる。
 */
public class JPGISMieShpToXml4ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findsTheElementNameForClassCodeAndType() throws Exception {
		File csv = folder.newFile("dmcode.csv");
		// 1行目はD列「分類コード」・O列「応用スキーマ（name）」、G列はタイプ
		try (FileWriter writer = new FileWriter(csv)) {
			writer.write(",,,分類コード,,,タイプ,,,,,,,,応用スキーマ（name）\n");
			writer.write(",,,3001,,,面,,,,,,,,BldA\n");
		}
		JPGISMieShpToXml4DmCode[] table = JPGISMieShpToXml4DmCode.readCsvFile(csv, new LandReport());
		// Both the code 3001 and the type string must match the data row for BldA to come back.
		assertEquals("BldA", JPGISMieShpToXml4DmCode.getTableForClassCodeAndType(table, 3001, "面").getElementName());
	}
}
