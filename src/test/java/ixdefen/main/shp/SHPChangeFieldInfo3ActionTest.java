/*
 * Writes a one-point shapefile with a Japanese field name, exports its field CSV through
 * process11, reads that CSV back through readCsvFile, and checks the private fieldName of the
 * first entry. process11 also records a last-used folder. That location is redirected to the
 * temporary folder for the duration of the call.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;

/**
 * フィールドの構成変更3: 書き出したフィールド構成CSVを読み戻すと、日本語のフィールド名もそのまま戻る。
 */
public class SHPChangeFieldInfo3ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exportedFieldCsvReadsBackTheSameFieldNames() throws Exception {
		File shpFile = new File(folder.getRoot(), "a.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, shpFile.getName(), shpFile.getAbsolutePath(),
				new String[] {"名称"}, new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.setAttributeString("名称", "駅");
		record.addElement(new SHPPoint(1.0, 2.0, 0.0, 0.0, true, false, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, shpFile, new SimpleReport(), null, false);
		File csvFile = new File(folder.getRoot(), "a.csv");

		SHPChangeFieldInfo3Action action = new SHPChangeFieldInfo3Action(true, ActionTestUtil.mediator());
		// 最後に使ったフォルダの記録は、作業ディレクトリではなく一時フォルダに書かせる
		Field txt = RunEnvironment.class.getDeclaredField("appDataFolderTxt");
		txt.setAccessible(true);
		// The old static value is kept so that it can be put back afterwards.
		Object txtOld = txt.get(null);
		txt.set(null, folder.getRoot());
		try {
			ActionTestUtil.call(action, "process11", shpFile, csvFile);
		} finally {
			txt.set(null, txtOld);
		}
		// readCsvFile returns an Object[] whose elements keep the name in a private field, which
		// is read reflectively below.
		Object[] dataSets = (Object[]) ActionTestUtil.call(action, "readCsvFile", csvFile);

		Field fieldName = dataSets[0].getClass().getDeclaredField("fieldName");
		fieldName.setAccessible(true);
		assertEquals("名称", fieldName.get(dataSets[0]));
	}
}
