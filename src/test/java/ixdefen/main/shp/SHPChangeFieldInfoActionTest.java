/*
 * Writes a one-point shapefile whose single field has a Japanese name, runs
 * SHPChangeFieldInfoAction.process11 to export the field CSV into the temporary folder, and
 * decodes that file as Windows-31J to check its first row. process11 also writes
 * lastFolderDemSave.txt into the working folder, and the @After method removes it again.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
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
 * フィールドの構成変更: 書き出すフィールド構成CSVは、読み込むときと同じWindows-31J。
 */
public class SHPChangeFieldInfoActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** process11は保存したフォルダを作業フォルダのこのファイルに記録する */
	private final File lastFolder = new File("lastFolderDemSave.txt");
	/**
	 * This is evaluated when JUnit creates the test instance, which happens before the test runs,
	 * so it records whether the file existed beforehand.
	 */
	private final boolean hadLastFolder = lastFolder.exists();

	@After
	public void removeLastFolder() {
		// Only a file that this test created is deleted. An existing one is left alone.
		if (!hadLastFolder) {
			lastFolder.delete();
		}
	}

	@Test
	public void exportedFieldDefinitionIsWindows31J() throws Exception {
		File shpFile = new File(folder.getRoot(), "a.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, "a.shp", shpFile.getPath(), new String[] {"名称"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPoint(1.0, 2.0, 0.0, 0.0, true, false, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, shpFile, new SimpleReport(), null, false);

		SHPChangeFieldInfoAction action = new SHPChangeFieldInfoAction(false, ActionTestUtil.mediator());
		ActionTestUtil.call(action, "process11", shpFile, folder.getRoot());
		String csv = new String(Files.readAllBytes(new File(folder.getRoot(), "a.csv").toPath()), "Windows-31J");
		// Decoding with Windows-31J gives back "名称" only if the file was written in that encoding.
		// The row starts with name, type C, length 10 and decimals 0.
		assertTrue(csv, csv.startsWith("名称,C,10,0,"));
	}
}
