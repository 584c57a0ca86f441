/*
 * Checks how process02 updates the Z of grid sheets from a reference point shapefile. Each test
 * first writes a one-point POINT_Z shapefile to disk. It then writes a sheet CSV and configures
 * the dialog by reflection: XYZ columns, no header, nearest-point reference within 0.5, and either
 * three or five output columns. Sheet cells near no reference point keep their Z. A cell that sits
 * on the point takes its height, and the five-column form also writes the old Z and the
 * difference.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * グリッド(.txt)のZ値更新: 近くにシェープファイルの点が無いシートは元のZのまま書く。
 */
public class CSVSheetUpdateElev0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sheetWithoutNearbyPointKeepsItsZ() throws Exception {
		// 参照の点は (1, 1) だけ
		File shp = new File(folder.getRoot(), "ref.shp");
		// The file has a single attribute field named ID and is built with a fresh SimpleReport.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_Z, "ref.shp", shp.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		// The only reference point is (1, 1) with height 50.
		record.addElement(new SHPPoint(1.0, 1.0, 50.0, true, true, record));
		data.addRecord(record);
		// The shapefile is written to disk because process02 takes file paths rather than an
		// SHPData.
		SHPWriteUtil.writeShpFile(data, shp, new SimpleReport(), "points", false);
		// (100, 100) から (102, 102) の3×3のシート
		List<String> rows = new ArrayList<String>();
		// Nine cells from (100,100) to (102,102), each with Z 10.0.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				rows.add((100 + i) + "," + (100 + j) + ",10.0");
			}
		}
		File sheet = folder.newFile("s2.csv");
		Files.write(sheet.toPath(), rows);
		File out = new File(folder.getRoot(), "out.csv");

		CSVSheetUpdateElev0Action action = new CSVSheetUpdateElev0Action(false, ActionTestUtil.mediator());
		// The reference distance is 0.5, so a cell needs a point within 0.5 to change. The output
		// holds only X, Y and the new Z, with no header.
		ActionTestUtil.set(action, "csvSheetUpdateElev0Dialog", ActionTestUtil.dialog(CSVSheetUpdateElev0Dialog.class,
				"jComboBoxFileExtension", new JComboBox<String>(new String[] {"csv", "txt"}),
				"jRadioButtonFileFormatXyz", new JRadioButton("", true), "jRadioButtonFileFormatYxz", new JRadioButton(),
				"jCheckBoxOpenHasHeader", new JCheckBox(), "jRadioButtonReferenceMethodNear", new JRadioButton("", true),
				"jTextFieldDistanceFromPoint", new JTextField("0.5"), "jTextFieldConfirmCount", new JTextField("100"),
				"jRadioButtonSaveColumn_X_Y_Z1", new JRadioButton("", true), "jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff", new JRadioButton(),
				"jCheckBoxSaveHasHeader", new JCheckBox()));
		ActionTestUtil.call(action, "process02", sheet, new File[] {shp}, out, new CheckInfo(10), new Rect3d());

		List<String> expected = Arrays.asList("100.000,100.000,10.000", "100.000,101.000,10.000", "100.000,102.000,10.000",
				"101.000,100.000,10.000", "101.000,101.000,10.000", "101.000,102.000,10.000",
				"102.000,100.000,10.000", "102.000,101.000,10.000", "102.000,102.000,10.000");
		// The nearest cell, (100,100), is about 140 m from (1,1), far beyond 0.5. Every Z
		// therefore stays 10, and all values are reformatted to three decimals.
		assertEquals(expected, Files.readAllLines(out.toPath()));
	}

	@Test
	public void fiveColumnsAlsoForPointsNotRaised() throws Exception {
		// 参照の点は (1, 1) だけで、高さ50
		File shp = new File(folder.getRoot(), "ref.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_Z, "ref.shp", shp.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPoint(1.0, 1.0, 50.0, true, true, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, shp, new SimpleReport(), "points", false);
		File sheet = folder.newFile("s1.csv");
		// Only (1,1) coincides with the reference point; (0,0) and (2,2) are √2 ≈ 1.414 away, more
		// than 0.5.
		Files.write(sheet.toPath(), Arrays.asList("0,0,10.0", "1,1,10.0", "2,2,10.0"));
		File out = new File(folder.getRoot(), "out.csv");

		CSVSheetUpdateElev0Action action = new CSVSheetUpdateElev0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "csvSheetUpdateElev0Dialog", ActionTestUtil.dialog(CSVSheetUpdateElev0Dialog.class,
				"jComboBoxFileExtension", new JComboBox<String>(new String[] {"csv", "txt"}),
				"jRadioButtonFileFormatXyz", new JRadioButton("", true), "jRadioButtonFileFormatYxz", new JRadioButton(),
				"jCheckBoxOpenHasHeader", new JCheckBox(), "jRadioButtonReferenceMethodNear", new JRadioButton("", true),
				"jTextFieldDistanceFromPoint", new JTextField("0.5"), "jTextFieldConfirmCount", new JTextField("100"),
				"jRadioButtonSaveColumn_X_Y_Z1", new JRadioButton(), "jRadioButtonSaveColumn_X_Y_Z1_Z0_Zdiff", new JRadioButton("", true),
				"jCheckBoxSaveHasHeader", new JCheckBox()));
		ActionTestUtil.call(action, "process02", sheet, new File[] {shp}, out, new CheckInfo(10), new Rect3d());

		// Columns are X, Y, new Z, old Z and new minus old. For (1,1): 50 - 10 = 40; the other
		// rows keep 10 and get a difference of 0.
		List<String> expected = Arrays.asList("0.000,0.000,10.000,10.000,0.000", "1.000,1.000,50.000,10.000,40.000",
				"2.000,2.000,10.000,10.000,0.000");
		assertEquals(expected, Files.readAllLines(out.toPath()));
	}
}
