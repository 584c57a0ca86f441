/*
 * Checks that merging a folder of shapefiles gives each merged file its own number in the check
 * list. write() puts a one-square polygon shapefile at a chosen x offset. Two such files go into
 * an input folder, process03 merges them into an output folder, and the test expects two check
 * entries numbered 1 and 2.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 複数のシェープファイルをひとつへ2: フォルダの2つのシェープファイルをひとつにする。
 */
public class SHPPluralToSingle2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 正方形1つのポリゴンのシェープファイル */
	private static void write(File file, double x0) {
		// One numeric field, V, five wide with no decimals, set to "1" below.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, file.getName(), file.getPath(), new String[] {"V"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		Polyline3d polyline3d = new Polyline3d(5);
		// A 10 by 10 square shifted right by x0. With offsets 0 and 100, m1 spans 0..10 and m2
		// spans 100..110, so the two never touch.
		double[] xy = {0, 0, 0, 10, 10, 10, 10, 0, 0, 0};
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(x0 + xy[i], xy[i + 1], 0.0);
		}
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		data.addRecord(record);
		// Both files use record number 1, so the numbers 1 and 2 in the check list cannot come
		// from the records.
		record.setRecordNumber(1);
		record.setAttributeString(0, "1");
		SHPWriteUtil.writeShpFile(data, file, new SimpleReport(), "square", false);
	}

	@Test
	public void eachMergedFileGetsItsOwnNumberInTheCheckList() throws Exception {
		File in = folder.newFolder("in");
		write(new File(in, "m1.shp"), 0);
		write(new File(in, "m2.shp"), 100);
		SHPPluralToSingle2Action action = new SHPPluralToSingle2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "landReport", new LandReport());
		// All four boxes are left unchecked.
		ActionTestUtil.set(action, "shpPluralToSingle2Dialog", ActionTestUtil.dialog(SHPPluralToSingle2Dialog.class,
				"jCheckBoxProcessChildFolder", new JCheckBox(), "jCheckBoxFileNamePostfix", new JCheckBox(),
				"jCheckBoxSaveOnlyPeriphery", new JCheckBox(), "jCheckBoxChangePolygonToPolyline", new JCheckBox()));
		CheckInfo checkInfo = new CheckInfo(10);
		action.process03(in, folder.newFolder("out"), checkInfo, new Rect3d());
		// There is one entry per merged file, and the second file's entry is numbered 2, not 1
		// again.
		assertEquals(2, checkInfo.size());
		assertEquals(1, checkInfo.getCheckSet(0).getNumber());
		assertEquals(2, checkInfo.getCheckSet(1).getNumber());
	}
}
