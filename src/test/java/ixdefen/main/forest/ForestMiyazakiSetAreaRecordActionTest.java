/*
 * Drives the private process2 with a dialog assembled by reflection and checks that the history
 * area of one old compartment is divided among the new compartments that share its attributes.
 * process2 reads the dialog fields, so they must be set before the call. The check shapefile path
 * points into the temporary folder, which is removed after the test.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

/**
 * 宮崎県施業履歴面積の更新: 属性で1つの旧小班に2つの新小班が対応するとき、面積比で配分し、チェック用シェープも作れる。
 */
public class ForestMiyazakiSetAreaRecordActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void oneOldCompartmentMatchedByAttributeIsSplitByArea() throws Exception {
		// All six fields are text; the new records copy the first four values of the old one and
		// leave the year and area blank for process2 to fill.
		String[] fields = { "01林班", "01小班記号", "01小班番号", "01小班枝番", "01施年度１", "01施面積１" };
		SHPData shpDataOld = polygons(fields);
		rect(shpDataOld, 0, 0, 200, 100, "1", "イ", "1", "0", "20", "2.00");
		SHPData shpDataNew = polygons(fields);
		// The old 200 by 100 rectangle is cut at x=100 into two 100 by 100 halves, so each gets
		// 2.00 × 10000 / 20000 = 1.00, written with two decimals.
		SHPRecord new1 = rect(shpDataNew, 0, 0, 100, 100, "1", "イ", "1", "0", "", "");
		SHPRecord new2 = rect(shpDataNew, 100, 0, 200, 100, "1", "イ", "1", "0", "", "");
		ForestMiyazakiSetAreaRecordAction action = new ForestMiyazakiSetAreaRecordAction(ActionTestUtil.mediator());
		// Match attribute and update area 1 are ticked and the other boxes are cleared; the area
		// ratio is 0.1 and the CSV check path is empty.
		ActionTestUtil.set(action, "forestMiyazakiSetAreaRecordDialog", ActionTestUtil.dialog(ForestMiyazakiSetAreaRecordDialog.class,
				"jCheckBoxMatchAttribute", new JCheckBox("", true), "jCheckBoxTo100Percent", new JCheckBox(),
				"jCheckBoxUpdateArea0", new JCheckBox(), "jCheckBoxUpdateArea1", new JCheckBox("", true),
				"jCheckBoxFewerDataSetPart", new JCheckBox(), "jTextFieldAreaRatio", new JTextField("0.1"),
				"jTextFieldCsvCheck", new JTextField(""),
				"jTextFieldShpCheck", new JTextField(new File(folder.getRoot(), "check.shp").getPath())));
		ActionTestUtil.call(action, "process2", new SHPData[] { shpDataNew }, shpDataOld, new CheckInfo(10), new CheckInfo(10),
				new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test"));
		assertEquals("1.00", new1.getAttributeString("01施面積１"));
		assertEquals("1.00", new2.getAttributeString("01施面積１"));
	}
}
