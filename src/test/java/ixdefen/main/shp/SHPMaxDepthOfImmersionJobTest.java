/*
 * Tests the maximum immersion depth actions (the Xy0, Xy1 and Bl0 variants) on one L-shaped
 * polygon with water level 5 and four points, three inside it and one in its cut-out corner. The
 * in-memory test calls process06 on a single record and checks the count, minimum elevation, depth
 * and LAS points it fills in. The other tests write the polygon to disk and run file mode or
 * folder mode. Folder mode must leave one LAS per input shapefile, named from the LAS path plus
 * the input name. FIELDS, area, points and shpFolder are shared by all tests.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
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
 * 最大浸水深: L字のポリゴンと、その外接矩形の中の点群。
 */
public class SHPMaxDepthOfImmersionJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The order is fixed: water level, point count, mean elevation, minimum elevation, max depth.
	 * The process methods take these names by position.
	 */
	private static final String[] FIELDS = {"浸水位", "点数", "平均標高", "最低標高", "最大浸水深"};

	/** 浸水位5のL字のポリゴン (外接矩形は0～20、右上の10～20は外) */
	private static SHPData area(String path) {
		// All five fields are numeric and ten wide; each has three decimals except the point
		// count, which has none.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, new File(path).getName(), path, FIELDS,
				new char[] {'N', 'N', 'N', 'N', 'N'}, new int[] {10, 10, 10, 10, 10}, new int[] {3, 0, 3, 3, 3},
				null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		// The pairs give (0,0),(0,20),(10,20),(10,10),(20,10),(20,0),(0,0). That is seven points,
		// clockwise, closed by repeating the origin.
		double[] xy = {0, 0, 0, 20, 10, 20, 10, 10, 20, 10, 20, 0, 0, 0};
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], 0.0);
		}
		record.addElement(new SHPPolyline(polyline3d, false, true, record));
		data.addRecord(record);
		// The water level is set as text with three decimals, matching the field's decimal count.
		record.setRecordNumber(1);
		record.setAttributeString(0, "5.000");
		return data;
	}

	/** 3点はポリゴンの中、標高1の点は外接矩形の中でポリゴンの外 */
	private static PointChecker points() {
		// The outside point has the lowest height, 1.0. If it leaked into the polygon, the minimum
		// would become 1.0 and the depth 4.0, so the assertions would catch it.
		return PointCheckerUtil.createPointChecker(new Point3d[] {new Point3d(5, 5, 3.0), new Point3d(15, 5, 4.0),
				new Point3d(5, 15, 3.5), new Point3d(15, 15, 1.0)});
	}

	@Test
	public void xyCountsOnlyThePointsInsideThePolygon() throws Exception {
		SHPData data = area("a.shp");
		// Since process06 is called directly, the dialog supplies only the color box.
		SHPMaxDepthOfImmersionXy0Action action = new SHPMaxDepthOfImmersionXy0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpMaxDepthOfImmersionXy0Dialog", ActionTestUtil.dialog(
				SHPMaxDepthOfImmersionXy0Dialog.class, "jCheckBoxAddColor", new JCheckBox()));
		ArrayList<Point3d> lasList = new ArrayList<Point3d>();
		ActionTestUtil.call(action, "process06", FIELDS[0], FIELDS[1], FIELDS[2], FIELDS[3], FIELDS[4],
				data.getRecordArrayAlive()[0], null, points(), lasList);
		SHPRecord record = data.getRecordArrayAlive()[0];
		// Only (5,5),(15,5),(5,15) count, so there are three points. The minimum of 3.0, 4.0 and
		// 3.5 is 3.0, and the depth is water level 5 minus 3.0, which is 2.0.
		assertEquals(3, record.getAttributeInt(FIELDS[1]));
		assertEquals(3.0, record.getAttributeDouble(FIELDS[3]), 1e-9);
		assertEquals(2.0, record.getAttributeDouble(FIELDS[4]), 1e-9);
		// Each counted point is also handed to lasList, so its size matches the count.
		assertEquals(3, lasList.size());
	}

	@Test
	public void blWithABlankShpOutputStillWritesTheLas() throws Exception {
		File in = new File(folder.getRoot(), "a.shp");
		// Bl0 takes the input as a File, so the polygon is written to disk first.
		SHPWriteUtil.writeShpFile(area(in.getPath()), in, new SimpleReport(), "area", false);
		File las = new File(folder.getRoot(), "a.las");
		// The radio button is selected, so this run is in file mode; only the LAS path is given as
		// output.
		SHPMaxDepthOfImmersionBl0Action action = new SHPMaxDepthOfImmersionBl0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "landReport", new LandReport());
		ActionTestUtil.set(action, "shpMaxDepthOfImmersionBl0Dialog", ActionTestUtil.dialog(
				SHPMaxDepthOfImmersionBl0Dialog.class, "jCheckBoxAddColor", new JCheckBox(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldSaveLas", new JTextField(las.getPath())));
		// SHP出力が空白 (fileOut null) のときはSHPを書かない
		ActionTestUtil.call(action, "process04", FIELDS[0], FIELDS[1], FIELDS[2], FIELDS[3], FIELDS[4], in, points(),
				null, new CheckInfo(10), new CheckInfo(10), new Rect3d());
		// Only the LAS file is checked; its existence shows the LAS was written even with no SHP
		// output.
		assertTrue(las.isFile());
	}

	@Test
	public void xyFolderKeepsTheLasOfEveryFile() throws Exception {
		File dir = shpFolder();
		File las = new File(folder.getRoot(), "x.las");
		// In these folder tests the radio button is not selected, so the action works in folder
		// mode over dir. The SHP save field is blank and only the LAS path x.las is given.
		SHPMaxDepthOfImmersionXy0Action action = new SHPMaxDepthOfImmersionXy0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "landReport", new LandReport());
		ActionTestUtil.set(action, "shpMaxDepthOfImmersionXy0Dialog", ActionTestUtil.dialog(
				SHPMaxDepthOfImmersionXy0Dialog.class, "jCheckBoxAddColor", new JCheckBox(),
				"jRadioButtonFileOrFolderFile", new JRadioButton(), "jTextFieldOpenShp", new JTextField(dir.getPath()),
				"jTextFieldSaveShp", new JTextField(), "jTextFieldSaveLas", new JTextField(las.getPath())));
		// Xy0's process03 is public, so it is called directly.
		action.process03(FIELDS[0], FIELDS[1], FIELDS[2], FIELDS[3], FIELDS[4], null, points(),
				new CheckInfo(10), new CheckInfo(10), new Rect3d());
		// Each input name is joined to the LAS base name: x.las with a.shp gives x_a.las, and with
		// b.shp gives x_b.las.
		assertTrue(new File(folder.getRoot(), "x_a.las").isFile());
		assertTrue(new File(folder.getRoot(), "x_b.las").isFile());
	}

	@Test
	public void xy1FolderKeepsTheLasOfEveryFile() throws Exception {
		File dir = shpFolder();
		File las = new File(folder.getRoot(), "x.las");
		SHPMaxDepthOfImmersionXy1Action action = new SHPMaxDepthOfImmersionXy1Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "landReport", new LandReport());
		ActionTestUtil.set(action, "shpMaxDepthOfImmersionXy1Dialog", ActionTestUtil.dialog(
				SHPMaxDepthOfImmersionXy1Dialog.class, "jCheckBoxAddColor", new JCheckBox(),
				"jRadioButtonFileOrFolderFile", new JRadioButton(), "jTextFieldOpenShp", new JTextField(dir.getPath()),
				"jTextFieldSaveShp", new JTextField(), "jTextFieldSaveLas", new JTextField(las.getPath())));
		// In Xy1's process03 the null comes third, between the count and mean-elevation names, not
		// after all five names as in Xy0.
		action.process03(FIELDS[0], FIELDS[1], null, FIELDS[2], FIELDS[3], FIELDS[4], points(),
				new CheckInfo(10), new CheckInfo(10), new Rect3d());
		assertTrue(new File(folder.getRoot(), "x_a.las").isFile());
		assertTrue(new File(folder.getRoot(), "x_b.las").isFile());
	}

	private File shpFolder() throws Exception {
		// Both files hold the same polygon, so only their names tell the outputs apart.
		// newFolder("in") can run only once per test.
		File dir = folder.newFolder("in");
		for (String name : new String[] {"a.shp", "b.shp"}) {
			File in = new File(dir, name);
			SHPWriteUtil.writeShpFile(area(in.getPath()), in, new SimpleReport(), "area", false);
		}
		return dir;
	}

	@Test
	public void blFolderKeepsTheLasOfEveryFile() throws Exception {
		File dir = shpFolder();
		File las = new File(folder.getRoot(), "x.las");
		SHPMaxDepthOfImmersionBl0Action action = new SHPMaxDepthOfImmersionBl0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "landReport", new LandReport());
		ActionTestUtil.set(action, "shpMaxDepthOfImmersionBl0Dialog", ActionTestUtil.dialog(
				SHPMaxDepthOfImmersionBl0Dialog.class, "jCheckBoxAddColor", new JCheckBox(),
				"jRadioButtonFileOrFolderFile", new JRadioButton(), "jTextFieldOpenShp", new JTextField(dir.getPath()),
				"jTextFieldSaveShp", new JTextField(), "jTextFieldSaveLas", new JTextField(las.getPath())));
		// フォルダの2つのファイルのLASが、互いに上書きされずに残る
		action.process03(FIELDS[0], FIELDS[1], FIELDS[2], FIELDS[3], FIELDS[4], points(),
				new CheckInfo(10), new CheckInfo(10), new Rect3d());
		assertTrue(new File(folder.getRoot(), "x_a.las").isFile());
		assertTrue(new File(folder.getRoot(), "x_b.las").isFile());
	}
}
