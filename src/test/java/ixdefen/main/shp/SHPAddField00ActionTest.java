/*
 * Writes three adjoining square polygon cells with a CODE text field and a JCODE number field. It
 * then runs SHPAddField00Action.process01 with an injected dialog that names the input shapefile,
 * the output shapefile and a KML file. The test checks that the KML holds exactly one Placemark
 * and that it mentions only the cell whose JCODE is 17.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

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
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * シェープにフィールドを追加(表層地盤): 砂丘(17)から砂丘末端緩斜面(25)に変えたセルはKMLに一度だけ書く。
 */
public class SHPAddField00ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void changedCellIsWrittenOnceIntoTheKml() throws Exception {
		File in = new File(folder.getRoot(), "cells.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "cells.shp", in.getPath(), new String[] {"CODE", "JCODE"},
				new char[] {'C', 'N'}, new int[] {4, 2}, new int[] {0, 0}, null, null, new SimpleReport());
		// 9秒の格子で東西に並ぶ 谷底低地(10)、砂丘(17)、後背湿地(13)
		String[] code = {"A10", "B17", "C13"};
		int[] jcode = {10, 17, 13};
		// 9 seconds is 9 / 3600 = 0.0025 degrees, so the three cells are adjacent 9-second squares
		// along x.
		double size = 0.0025;
		for (int i = 0; i < code.length; i++) {
			double x = 139.0 + size * i;
			double y = 35.0;
			SHPRecord record = data.createNewRecord();
			// Each ring has five points, with the last equal to the first, so the polygon is
			// closed.
			Polyline3d polyline3d = new Polyline3d(5);
			polyline3d.add(x, y, 0.0);
			polyline3d.add(x, y + size, 0.0);
			polyline3d.add(x + size, y + size, 0.0);
			polyline3d.add(x + size, y, 0.0);
			polyline3d.add(x, y, 0.0);
			record.addElement(new SHPPolyline(polyline3d, false, true, record));
			data.addRecord(record);
			// The attributes are set after addRecord, on the same record object that was added.
			record.setAttributeString("CODE", code[i]);
			record.setAttributeInt("JCODE", jcode[i]);
		}
		SHPWriteUtil.writeShpFile(data, in, new SimpleReport(), "cells", false);
		File kml = new File(folder.getRoot(), "code25.kml");

		SHPAddField00Action action = new SHPAddField00Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpAddField00Dialog", ActionTestUtil.dialog(SHPAddField00Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenShp", new JTextField(in.getPath()),
				"jTextFieldSaveShp", new JTextField(new File(folder.getRoot(), "out.shp").getPath()),
				"jTextFieldSaveKml", new JTextField(kml.getPath())));
		// process01 reads the file paths from the dialog, so the dialog must be injected before
		// this call.
		action.process01(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
		// Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one is
		// the exact number of occurrences.
		assertEquals(1, text.split("<ns2:Placemark>", -1).length - 1);
		// Only B17 is written, which means neither the 10 nor the 13 cell reaches the KML.
		assertEquals(1, text.split("B17", -1).length - 1);
	}
}
