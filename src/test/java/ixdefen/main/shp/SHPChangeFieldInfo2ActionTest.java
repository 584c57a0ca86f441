/*
 * Writes a five-point shapefile with fields NAME and VAL, and a field CSV that lists VAL before
 * NAME. It then drives SHPChangeFieldInfo2Action's private readCsvFile and process21 through
 * reflection. The output is read back with SHPReader to check that each value moved with its
 * field. The parsed CSV object from readCsvFile is passed straight into process21, so readCsvFile
 * must run first.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;

/**
 * フィールドの構成変更2: フィールド構成CSVで並べ替えたフィールドにも、それぞれの値がついていくことを確かめる。
 */
public class SHPChangeFieldInfo2ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valuesFollowTheirFieldsInTheNewOrder() throws Exception {
		LandReport report = new LandReport();
		File shpFile = new File(folder.getRoot(), "a.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, shpFile.getName(), shpFile.getAbsolutePath(),
				new String[] {"NAME", "VAL"}, new char[] {'C', 'N'}, new int[] {10, 4}, new int[] {0, 0}, null, null, report);
		// The records hold NAME sq0 to sq4 and VAL 7 to 11, so the first record pairs "sq0" with
		// 7.
		for (int i = 0; i < 5; i++) {
			SHPRecord record = data.createNewRecord();
			record.setAttributeString("NAME", "sq" + i);
			record.setAttributeInt("VAL", 7 + i);
			record.addElement(new SHPPoint(i, i, 0.0, 0.0, true, false, record));
			data.addRecord(record);
		}
		SHPWriteUtil.writeShpFile(data, shpFile, report, null, false);
		File csvFile = new File(folder.getRoot(), "a.csv");
		// The CSV is encoded in Windows-31J and lists one field per row with its name, type,
		// length and decimals, in the new order.
		Files.write(csvFile.toPath(), "VAL,N,4,0\r\nNAME,C,10,0\r\n".getBytes("Windows-31J"));
		File saveFolder = folder.newFolder("out");

		// The action needs an AppMediator. Its constructor is private, so it is opened by
		// reflection and called with a null frame.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		// The report is injected through the private setter so that the mediator holds a
		// LandReport.
		Method setLandReport = AppMediator.class.getDeclaredMethod("setLandReport", LandReport.class);
		setLandReport.setAccessible(true);
		setLandReport.invoke(appMediator, report);
		SHPChangeFieldInfo2Action action = new SHPChangeFieldInfo2Action(false, appMediator);
		Method readCsvFile = SHPChangeFieldInfo2Action.class.getDeclaredMethod("readCsvFile", File.class);
		readCsvFile.setAccessible(true);
		Object dataSet = readCsvFile.invoke(action, csvFile);
		// process21's third parameter type is taken from the object readCsvFile returned, so the
		// lookup matches whatever class that method produces.
		Method process21 = SHPChangeFieldInfo2Action.class.getDeclaredMethod("process21", File.class, File.class,
				dataSet.getClass(), File.class);
		process21.setAccessible(true);
		process21.invoke(action, shpFile, csvFile, dataSet, saveFolder);

		SHPData saved = new SHPReader().readShpFile(new File(saveFolder, "a.shp").getAbsolutePath(), "a", null, null,
				report, false, null);
		SHPRecord first = saved.getRecordArrayAlive()[0];
		// After the reorder, field 0 is VAL and field 1 is NAME. The values are trimmed because
		// the read-back strings may carry padding.
		assertEquals("7", first.getAttributeString(0).trim());
		assertEquals("sq0", first.getAttributeString(1).trim());
	}
}
