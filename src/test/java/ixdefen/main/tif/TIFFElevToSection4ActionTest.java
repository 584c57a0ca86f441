/*
 * Tests the deepest-riverbed action on a synthetic elevation grid instead of a TIFF. 441 points 5
 * m apart, on the plane z = 0.1x + 0.05y, become a RectGridXY, and polyline records are built in
 * memory by record(). One test checks that process08 drops only the record whose start lies off
 * the grid. The other runs process07 and then processSaveCsv0 twice into the same folder. It
 * checks that IN.csv still has rows marked 0.
 */
package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * TIFF(標高)から最深河床(shp指定): 端点の標高が取れないレコードは、そのレコードだけが飛ばされる。
 * 全点のCSVと最深位置だけのCSVを同じフォルダに出しても、全点のCSVが残る。
 */
public class TIFFElevToSection4ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordWithAnEndOutsideTheRasterSkipsOnlyItself() throws Exception {
		TIFFElevToSection4Action action = new TIFFElevToSection4Action(true, ActionTestUtil.mediator());
		// Upward order is chosen, with a 20 m sampling interval, a 10 m transverse width and file
		// mode. The names keep the "Redio" spelling of the dialog fields.
		ActionTestUtil.set(action, "tiffTiffElevToSection4Dialog", ActionTestUtil.dialog(TIFFElevToSection4Dialog.class,
				"jTextFieldFieldNameOpen", new JTextField("NAME"),
				"jRedioButtonPolylineOrderDefault", new JRadioButton(),
				"jRedioButtonPolylineOrderUpward", new JRadioButton("", true),
				"jRedioButtonPolylineOrderDownward", new JRadioButton(),
				"jTextFieldSectionAcquisitionInterval", new JTextField("20"),
				"jTextFieldWidthOfTransverseLine", new JTextField("10"),
				"jCheckBoxInsertCrossPoint", new JCheckBox(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true)));
		// 0mから100mまで5m間隔、z = 0.1x + 0.05y
		Point3d[] points = new Point3d[21 * 21];
		for (int i = 0; i < points.length; i++) {
			// i % 21 is the column and i / 21 is the row. For example, i = 22 gives column 1, row
			// 1, so the point is (5, 5, 0.75).
			points[i] = new Point3d(5.0 * (i % 21), 5.0 * (i / 21), 0.5 * (i % 21) + 0.25 * (i / 21));
		}
		// The 5.0 cell size matches the point spacing.
		RectGridXY grid = RectGridXY.createRectGridXY(points, 5.0);
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_Z, "l.shp", "l.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		// OUT runs from (-50,50) to (50,50), so it starts 50 m west of the grid's edge at x=0. IN
		// runs diagonally from (10,10) to (90,90), wholly on the grid.
		SHPRecord[] records = {record(data, "OUT", -50.0, 50.0, 50.0, 50.0), record(data, "IN", 10.0, 10.0, 90.0, 90.0)};

		// process08 fills this raw list; the one entry left is IN's, since OUT is skipped without
		// stopping the run.
		ArrayList list = new ArrayList();
		action.process08(data, records, grid, list, new CheckInfo(10), new CheckInfo(10));
		assertEquals(1, list.size());
	}

	@Test
	public void deepestCsvInTheSameFolderKeepsTheFullCsv() throws Exception {
		File dir = tmp.getRoot();
		TIFFElevToSection4Action action = new TIFFElevToSection4Action(true, ActionTestUtil.mediator());
		// Both CSV save fields point at the same folder, so the two saves write to one place.
		ActionTestUtil.set(action, "tiffTiffElevToSection4Dialog", ActionTestUtil.dialog(TIFFElevToSection4Dialog.class,
				"jTextFieldFieldNameOpen", new JTextField("NAME"),
				"jRedioButtonPolylineOrderDefault", new JRadioButton("", true),
				"jRedioButtonPolylineOrderUpward", new JRadioButton(),
				"jRedioButtonPolylineOrderDownward", new JRadioButton(),
				"jTextFieldSectionAcquisitionInterval", new JTextField("20"),
				"jTextFieldWidthOfTransverseLine", new JTextField("10"),
				"jCheckBoxInsertCrossPoint", new JCheckBox(),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true),
				"jTextFieldSaveCsv0", new JTextField(dir.getPath()),
				"jTextFieldSaveCsv1", new JTextField(dir.getPath())));
		// 0mから100mまで5m間隔、z = 0.1x + 0.05y
		Point3d[] points = new Point3d[21 * 21];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point3d(5.0 * (i % 21), 5.0 * (i / 21), 0.5 * (i % 21) + 0.25 * (i / 21));
		}
		RectGridXY grid = RectGridXY.createRectGridXY(points, 5.0);
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_Z, "l.shp", "l.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord[] records = {record(data, "IN", 10.0, 10.0, 90.0, 90.0)};

		// The object process07 returns is passed unchanged to both saves.
		Object lines = action.process07(data, records, grid, new CheckInfo(10), new CheckInfo(10));
		// The two calls differ only in the flag, and the second one runs after the first.
		ActionTestUtil.call(action, "processSaveCsv0", lines, true);
		ActionTestUtil.call(action, "processSaveCsv0", lines, false);
		// 全点のCSVには最深でない点(最深判定0)も残る
		String all = new String(Files.readAllBytes(new File(dir, "IN.csv").toPath()), Charset.defaultCharset());
		// Either line ending is accepted, so the check holds on LF and on CRLF platforms.
		assertTrue(all, all.contains(",0\n") || all.contains(",0\r\n"));
	}

	private static SHPRecord record(SHPData data, String name, double... xy) {
		// xy holds x0, y0, x1, y1. The record gets a two-point line at z 0, named through the NAME
		// field, and is added to data before it is returned.
		SHPRecord record = data.createNewRecord();
		record.setAttributeString("NAME", name);
		Polyline3d line = new Polyline3d(2);
		line.add(xy[0], xy[1], 0.0);
		line.add(xy[2], xy[3], 0.0);
		record.addElement(new SHPPolyline(line, true, false, record));
		data.addRecord(record);
		return record;
	}
}
