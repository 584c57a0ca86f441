/*
 * Writes a polygon shapefile with two 10 m squares that share the NAME value "A", plus a LAS file
 * with two points in each square. It then runs LASConvertToCsv2Action, which clips the points by
 * polygon and groups them by the NAME field. Both squares map to one output file, A.csv, which
 * must hold all four points in LAS order under a single header.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASTestFile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * LASをCSVに変換(指定範囲内): 同じ名前の2つのポリゴンの点は、同じCSVにすべて出力する。
 */
public class LASConvertToCsv2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The ring closes by repeating the start vertex, so five vertices make four sides covering x0
	 * to x0+10 and y0 to y0+10.
	 */
	private static void addSquare(SHPData data, double x0, double y0, String name) {
		Polyline3d square = new Polyline3d(5);
		square.add(x0, y0, 0.0);
		square.add(x0, y0 + 10, 0.0);
		square.add(x0 + 10, y0 + 10, 0.0);
		square.add(x0 + 10, y0, 0.0);
		square.add(x0, y0, 0.0);
		SHPRecord record = data.createNewRecord();
		record.setAttributeMisc("NAME", name, new SimpleReport());
		// The ring is added to the record before the record is added to the data.
		record.addElement(new SHPPolyline(square, false, true, record));
		data.addRecord(record);
		// The record number is set after addRecord, so it equals the new size: 1 for the first
		// square and 2 for the second.
		record.setRecordNumber(data.size());
	}

	@Test
	public void twoPolygonsWithTheSameNameShareOneCsv() throws Exception {
		File shp = new File(folder.getRoot(), "area.shp");
		// One character field NAME, 10 wide with 0 decimals, is enough to hold the grouping key.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, shp.getName(), shp.getAbsolutePath(), new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		addSquare(data, 0, 0, "A");
		addSquare(data, 100, 0, "A");
		// The action reads the shapefile from disk, so the write must succeed first.
		assertTrue(SHPWriteUtil.writeShpFile(data, shp, new SimpleReport(), null, false));
		File las = folder.newFile("a.las");
		// With scale 0.01 and zero offsets, the points (5,5), (6,5) fall in the square at 0 and
		// (105,5), (106,5) in the square at 100; they are stored in alternating order.
		LASTestFile.write(las, new double[][] {{5, 5, 1}, {105, 5, 2}, {6, 5, 3}, {106, 5, 4}}, 0.01, 0.0, 0.0);
		File folderCsv = folder.newFolder("csv");

		LASConvertToCsv2Action action = new LASConvertToCsv2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "lasConvertToCsv2Dialog", ActionTestUtil.dialog(LASConvertToCsv2Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenLas", new JTextField(las.getPath()),
				"jTextFieldOpenShp", new JTextField(shp.getPath()), "jTextFieldShapeFieldName", new JTextField("NAME"),
				"jCheckBoxTransformBlToXy", new JCheckBox(), "jTextFieldSaveCsv0", new JTextField(folderCsv.getPath())));
		// CheckInfo(10) objects and an empty Rect3d are passed as the progress and extent
		// arguments the action expects.
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// The expected lines follow the LAS order 5, 105, 6, 106, not polygon by polygon, and the
		// header appears only once; this shows that the second polygon appends to A.csv instead of
		// replacing it. Values are printed with three decimals.
		assertEquals(Arrays.asList("数学X(東西),数学Y(南北),標高", "5.000,5.000,1.000", "105.000,5.000,2.000", "6.000,5.000,3.000",
				"106.000,5.000,4.000"), Files.readAllLines(new File(folderCsv, "A.csv").toPath(), Charset.defaultCharset()));
	}
}
