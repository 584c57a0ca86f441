/*
 * Writes small one-field point shapefiles and a field definition CSV encoded in Windows-31J.
 * SHPCheckFieldDefinition0Action is set up through an injected dialog that uses the same CSV path
 * for saving and opening, plus a report folder. processSaveCsvDef writes that CSV and
 * processCheckShp0 checks the shapefiles against it, writing one report CSV per shapefile.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * シェープファイルのフィールド定義チェック: 定義CSVの保存と、それによるチェック。
 */
public class SHPCheckFieldDefinition0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** フィールドが1つ(文字10桁)の点のシェープファイル */
	private File shape(String name, String field) throws Exception {
		File file = new File(folder.getRoot(), name);
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, name, file.getPath(), new String[] {field},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPoint(1.0, 2.0, 0.0, 0.0, true, false, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, file, new SimpleReport(), null, false);
		return file;
	}

	/**
	 * The same CSV path goes into both the save and the open field, so a definition saved here is
	 * the one the check reads back.
	 */
	private SHPCheckFieldDefinition0Action action(File csv, File reportFolder) throws Exception {
		SHPCheckFieldDefinition0Action action = new SHPCheckFieldDefinition0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpCheckFieldDefinition0Dialog", ActionTestUtil.dialog(SHPCheckFieldDefinition0Dialog.class,
				"jTextFieldSaveCsv", new JTextField(csv.getPath()), "jTextFieldOpenCsv", new JTextField(csv.getPath()),
				"jTextFieldSaveCsvReport", new JTextField(reportFolder.getPath())));
		return action;
	}

	@Test
	public void definitionEndingShortOfItsFieldCountStillChecksTheOthers() throws Exception {
		File[] files = {shape("a.shp", "NAME"), shape("b.shp", "NAME")};
		File csv = new File(folder.getRoot(), "def.csv");
		// bのフィールド数は2だが、フィールドの行は1行でファイルが終わる
		Files.write(csv.toPath(), "ファイル名,フィールド数\r\na,1\r\n,NAME,C,10,0\r\nb,2\r\n,NAME,C,10,0\r\n".getBytes("Windows-31J"));
		File reportFolder = folder.newFolder("report");
		// The cast keeps the File[] as a single argument, so it is not spread as the whole
		// argument list.
		ActionTestUtil.call(action(csv, reportFolder), "processCheckShp0", (Object) files);
		// The report for a exists even though b's definition is cut short.
		assertTrue(new File(reportFolder, "a.csv").exists());
	}

	@Test
	public void savedDefinitionWithJapaneseFieldNameMatchesItsShape() throws Exception {
		File[] files = {shape("a.shp", "名称")};
		File csv = new File(folder.getRoot(), "def.csv");
		File reportFolder = folder.newFolder("report");
		SHPCheckFieldDefinition0Action action = action(csv, reportFolder);
		// Saving comes first so that the check reads the definition just written from the same
		// shapefile.
		ActionTestUtil.call(action, "processSaveCsvDef", (Object) files);
		ActionTestUtil.call(action, "processCheckShp0", (Object) files);
		// 順番,定義ファイルのフィールド名,定義ファイルのフィールド長,シェープのフィールド名,エラー内容
		// レポートは既定の文字コードで書かれる。エラー内容が空であること
		String row = Files.readAllLines(new File(reportFolder, "a.csv").toPath(), Charset.defaultCharset()).get(1);
		// Starting with "1," marks the first field, and the trailing comma means the error column
		// is empty.
		assertTrue(row, row.startsWith("1,") && row.endsWith(","));
	}
}
