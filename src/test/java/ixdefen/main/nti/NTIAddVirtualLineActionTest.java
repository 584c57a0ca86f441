/*
 * Writes a one-row code table and a shapefile holding a single line coded 5101 that crosses a
 * 30-second cell. It then runs the action's process2 step in latitude/longitude mode. The test
 * checks that the .shp and .dbf files appear in the output folder even though the table marks that
 * code as an area type.
 */
package ixdefen.main.nti;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.BufferReport;
import ixdefen.util.CheckInfo;

/**
 * 面の図式コードの線を持つSHP(30秒)も、出力フォルダへ保存されることを確かめる。
 */
public class NTIAddVirtualLineActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lineFilesReachTheOutputFolder() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		File table = folder.newFile("table.csv");
		// The table is written in MS932 with CRLF line ends; its single row maps code 5101 to the
		// area type and the file name water.
		Files.write(table.toPath(), "大分類,分類,図式コード,名称,タイプ,ファイル\r\n水部,水涯線,5101,水涯線,面,water\r\n".getBytes(Charset.forName("MS932")));
		// 東経140度・北緯35度の30秒区画を西の辺から東の辺へ横切る線
		double d = 1.0 / 120.0;
		File shp = new File(in, "50400000_12600000.shp");
		// Shape type 3 is the shapefile PolyLine type; both attributes are four-digit numeric
		// fields.
		SHPData shpData = new SHPData(3, shp.getName(), shp.getAbsolutePath(), new String[] { "図式コード", "属性01" },
				new char[] { 'N', 'N' }, new int[] { 4, 4 }, new int[] { 0, 0 }, null, null, new BufferReport());
		SHPRecord record = shpData.createNewRecord();
		// The line starts on the west edge at x 140, peaks at mid-cell and ends on the east edge
		// at 140 + d, staying inside the cell in y.
		record.addElement(new SHPPolyline(new Polyline3d(3, new double[] { 140.0, 140.0 + d / 2, 140.0 + d },
				new double[] { 35.0 + d / 3, 35.0 + d / 2, 35.0 + d / 3 }), false, false, record));
		record.setAttributeInt("図式コード", 5101);
		shpData.addRecord(record, true);
		SHPWriteUtil.writeShpPoly(shp.getAbsolutePath(), shpData, 0, -1, false, new BufferReport(), false);

		NTIAddVirtualLineAction action = new NTIAddVirtualLineAction(ActionTestUtil.mediator());
		// Latitude/longitude mode is chosen; the XY radio button is left unselected.
		JRadioButton bl = new JRadioButton();
		bl.setSelected(true);
		ActionTestUtil.set(action, "ntiAddVirtualLineDialog", ActionTestUtil.dialog(NTIAddVirtualLineDialog.class,
				"jTextFieldInputFolderName", new JTextField(in.getPath()), "jTextFieldInputCsv", new JTextField(table.getPath()),
				"jTextFieldOutputFolderName", new JTextField(out.getPath()), "jRadioButtonTransBL", bl,
				"jRadioButtonTransXY", new JRadioButton()));
		ActionTestUtil.call(action, "process2", new CheckInfo(1000), false);
		assertTrue(new File(out, "50400000_12600000.shp").exists());
		assertTrue(new File(out, "50400000_12600000.dbf").exists());
	}
}
