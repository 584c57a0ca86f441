/*
 * Writes a one-point shapefile with fields "名称" and "VAL", exports the field names through
 * SHPChangeFieldOrderAction.process11 into the temporary folder, and reads the resulting a.csv
 * back through readCsvFile. process11 also writes lastFolderDemSave.txt into the working folder,
 * which the @After method deletes if the test created it.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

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
 * フィールドの順序変更: 書き出したフィールド名のCSVを読み戻す。
 */
public class SHPChangeFieldOrderActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** process11は保存したフォルダを作業フォルダのこのファイルに記録する */
	private final File lastFolder = new File("lastFolderDemSave.txt");
	/**
	 * This is evaluated before the test runs, so it tells whether the file was there beforehand.
	 */
	private final boolean hadLastFolder = lastFolder.exists();

	@After
	public void removeLastFolder() {
		if (!hadLastFolder) {
			lastFolder.delete();
		}
	}

	@Test
	public void exportedJapaneseFieldNamesReadBack() throws Exception {
		File shpFile = new File(folder.getRoot(), "a.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, "a.shp", shpFile.getPath(), new String[] {"名称", "VAL"},
				new char[] {'C', 'N'}, new int[] {10, 4}, new int[] {0, 0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPoint(1.0, 2.0, 0.0, 0.0, true, false, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, shpFile, new SimpleReport(), null, false);

		SHPChangeFieldOrderAction action = new SHPChangeFieldOrderAction(ActionTestUtil.mediator());
		// process11 writes a.csv next to where it is read back on the following line.
		ActionTestUtil.call(action, "process11", shpFile, folder.getRoot());
		Object names = ActionTestUtil.call(action, "readCsvFile", new File(folder.getRoot(), "a.csv"));
		// The names must come back in their field order, with the Japanese name intact.
		assertArrayEquals(new String[] {"名称", "VAL"}, (String[]) names);
	}
}
