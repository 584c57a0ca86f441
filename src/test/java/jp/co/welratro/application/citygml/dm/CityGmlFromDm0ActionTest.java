/*
 * Loads a one-row code table mapping 3001 to bldg:Building and adds one closed five-point polyline
 * with that code to a DMData. It then runs the private steps process11 and process20 of
 * CityGmlFromDm0Action through ActionTestUtil, in that order. process11 fills the feature map from
 * the DM data and the table; process20 writes files under a folder named by prefix, here "bldg".
 * The test reads the single output file and checks that the envelope uses the same axis order as
 * the vertices.
 */
package jp.co.welratro.application.citygml.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * DMからCityGML: 建物の範囲は、頂点と同じ「Y」「X」の順
 */
public class CityGmlFromDm0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void envelopeHasTheAxisOrderOfTheVertices() throws Exception {
		File csv = folder.newFile("code.csv");
		Files.write(csv.toPath(), "3001,building,bldg:Building\r\n".getBytes(StandardCharsets.US_ASCII));
		CityGmlFromDm0TableCodeFeature table = new CityGmlFromDm0TableCodeFeature();
		assertTrue(table.readCsvFile(csv, new SimpleReport()));
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 2500, false, "", new Rect2d(0, 0, 2000, 2000),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		// The first coordinate array ranges over 100-110 and the second over 1000-1010; the output
		// puts the 1000-1010 value first in each position.
		dmData.addPolyline(true, 3001, 0, 1, 1, 0, "1801", 5, new double[] {100, 100, 110, 110, 100},
			new double[] {1000, 1010, 1010, 1000, 1000}, null, false);
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		coord.setSelectedIndex(8);
		CityGmlFromDm0Action action = new CityGmlFromDm0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "cityGmlFromDm0Dialog", ActionTestUtil.dialog(CityGmlFromDm0Dialog.class,
			"jComboBoxCoordSystemNumber", coord));
		HashMap hashMapFeature = new HashMap();
		// process20 reads the map that process11 filled, so they must run in this order with the
		// same map.
		ActionTestUtil.call(action, "process11", dmData, table, hashMapFeature, new CheckInfo(10), new CheckInfo(10));
		ActionTestUtil.call(action, "process20", hashMapFeature, folder.getRoot(), new CheckInfo(10), new CheckInfo(10));

		File[] files = new File(folder.getRoot(), "bldg").listFiles();
		assertEquals(1, files.length);
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains(">1000.0 100.0 1000.0 110.0 1010.0 110.0 "));
		// Both envelope corners put the 1000-1010 range first and end with height 0, matching the
		// vertex positions checked above.
		assertTrue(text, text.contains("<gml:lowerCorner>1000.0 100.0 0.0</gml:lowerCorner>"));
		assertTrue(text, text.contains("<gml:upperCorner>1010.0 110.0 0.0</gml:upperCorner>"));
	}
}
