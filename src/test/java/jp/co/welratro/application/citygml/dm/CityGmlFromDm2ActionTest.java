/*
 * Loads a table row that maps 2101 to tran:Road and builds DMData with a top-level 2101 line. Two
 * child groups are attached under the first top-level group: an empty one with code 2103 and one
 * with code 2102 holding a line. Neither child code has a table row. After process11 the feature
 * map must hold only the "tran" key, so neither child group adds a feature.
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
import ixdefen.file.dm.DMGroup;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * DMからCityGML(変換)2: 要素の無い子グループと、表に無い分類コードの子グループは地物に登録しない
 */
public class CityGmlFromDm2ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void childGroupsWithoutFeatureAreSkipped() throws Exception {
		File csv = folder.newFile("code.csv");
		Files.write(csv.toPath(), "2101,E2,road,tran:Road,1\r\n".getBytes(StandardCharsets.US_ASCII));
		CityGmlFromDm2TableCodeFeature table = new CityGmlFromDm2TableCodeFeature();
		assertTrue(table.readCsvFile(csv, new SimpleReport()));
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 2500, false, "", new Rect2d(0, 0, 100, 100),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		dmData.addPolyline(false, 2101, 0, 1, 1, 0, "1801", 2, new double[] {10, 20}, new double[] {10, 20}, null, false);
		// The child's line is created through dmData.addPolyline and then added to the child, so
		// the child has an element even though its code has no table row.
		DMGroup child = new DMGroup(2102, 2, "1801", 0, dmData);
		child.addElement(dmData.addPolyline(false, 2102, 0, 1, 1, 0, "1801", 2, new double[] {30, 40},
			new double[] {30, 40}, null, false));
		// The empty group is attached before the populated one, and both go under the first group
		// returned by getDmGroupArrayShallow.
		dmData.getDmGroupArrayShallow()[0].addGroup2(new DMGroup(2103, 2, "1801", 0, dmData));
		dmData.getDmGroupArrayShallow()[0].addGroup2(child);
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		coord.setSelectedIndex(8);
		CityGmlFromDm2Action action = new CityGmlFromDm2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "cityGmlFromDm2Dialog", ActionTestUtil.dialog(CityGmlFromDm2Dialog.class,
			"jComboBoxCoordSystemNumber", coord));
		HashMap hashMapFeature = new HashMap();
		ActionTestUtil.call(action, "process11", dmData, table, hashMapFeature, new CheckInfo(10), new CheckInfo(10));

		// One key means only the 2101 line produced a feature; both child groups were skipped.
		assertEquals(1, hashMapFeature.size());
		assertTrue(hashMapFeature.containsKey("tran"));
	}
}
