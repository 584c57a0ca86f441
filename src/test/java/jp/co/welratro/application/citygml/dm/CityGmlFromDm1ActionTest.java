/*
 * Loads a table row that maps 2101 to a uro attribute, adds a 2101 line and a 7301 annotation, and
 * runs the private steps process11 and process20 of CityGmlFromDm1Action. The test then checks
 * that exactly one file appears under the "cons" folder and that it holds both codes. 7301 has no
 * table row, so it reaches that file without the table.
 */
package jp.co.welratro.application.citygml.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * DMからCityGML(変換): 表でuroになる要素と、決まった分類コードでconsになる要素は同じファイルに出る
 */
public class CityGmlFromDm1ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void uroAndConsShareOneFile() throws Exception {
		File csv = folder.newFile("code.csv");
		Files.write(csv.toPath(), "2101,road,uro:RoadStructureAttribute\r\n".getBytes(StandardCharsets.US_ASCII));
		CityGmlFromDm0TableCodeFeature table = new CityGmlFromDm0TableCodeFeature();
		assertTrue(table.readCsvFile(csv, new SimpleReport()));
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 2500, false, "", new Rect2d(0, 0, 100, 100),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		dmData.addPolyline(false, 2101, 0, 1, 1, 0, "1801", 2, new double[] {10, 20}, new double[] {10, 20}, null, false);
		dmData.addAnnotation(false, 7301, 1, 1, "1801", 50, 50, -999, 0, 20, 0, 0, 2.0, "A", false, false);
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		coord.setSelectedIndex(8);
		CityGmlFromDm1Action action = new CityGmlFromDm1Action(false, ActionTestUtil.mediator());
		// Both 2D and 3D output are selected, and the coordinate system is "9".
		ActionTestUtil.set(action, "cityGmlFromDm1Dialog", ActionTestUtil.dialog(CityGmlFromDm1Dialog.class,
			"jComboBoxCoordSystemNumber", coord, "jRadioButtonOutputOnly3D", new JRadioButton("", false),
			"jRadioButtonOutputBoth2D3D", new JRadioButton("", true)));
		HashMap hashMapFeature = new HashMap();
		ActionTestUtil.call(action, "process11", dmData, table, hashMapFeature, new CheckInfo(10), new CheckInfo(10));
		// Unlike the first DM action, process20 here also takes the table.
		ActionTestUtil.call(action, "process20", hashMapFeature, table, folder.getRoot(), new CheckInfo(10), new CheckInfo(10));

		File[] files = new File(folder.getRoot(), "cons").listFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// Each classification code must appear as element text in the same file.
		assertTrue(text, text.contains(">7301<") && text.contains(">2101<"));
	}
}
