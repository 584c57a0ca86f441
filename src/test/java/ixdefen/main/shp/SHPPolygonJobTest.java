/*
 * Runs two file-based jobs end to end in a temporary folder: building polygons from road-edge
 * polylines, and converting plg text files into a polygon shapefile. Each test writes its input to
 * disk and injects the dialog components the action reads through ActionTestUtil. It then calls
 * the private process02 and reads the output back. areas reduces that output to one area per
 * record, so the tests can compare numbers instead of geometry.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * ポリラインからポリゴン(道路縁)、水部のplg.txtをシェープファイルに変換: できたポリゴンの面積。
 */
public class SHPPolygonJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** レコード毎の外周と穴の面積の和 */
	private static double[] areas(File shp) {
		// Reads the written file back with a fresh report and no further option, so the check sees
		// what actually reached disk.
		SHPData data = SHPReadUtil.readShapeFile(shp, new SimpleReport(), null);
		SHPRecord[] record = data.getRecordArrayAlive();
		double[] area = new double[record.length];
		for (int i = 0; i < record.length; i++) {
			for (SHPPolyline part : record[i].getShpPolylineAlive()) {
				// The signed area is negated, so clockwise outer rings add and counter-clockwise
				// holes subtract. For example, a 100x100 outer ring with a 20x20 hole gives 10000
				// - 400 = 9600.
				area[i] += -part.getArea2D();
			}
		}
		return area;
	}

	@Test
	public void roadEdgesCutByALineGiveTwoRectangles() throws Exception {
		File in = new File(folder.getRoot(), "road.shp");
		// The file path lies inside the temporary folder, so the written shapefile is removed
		// after the test.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "road.shp", in.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		// 2本のL字の道路縁で囲む正方形と、それを切る線
		double[][] lines = {{0, 0, 100, 0, 100, 100}, {100, 100, 0, 100, 0, 0}, {50, -10, 50, 110}};
		// The first two lines are L-shaped edges that together close the square from 0 to 100. The
		// third crosses it at x=50 and overshoots by 10 at each end.
		for (double[] xy : lines) {
			SHPRecord record = data.createNewRecord();
			Polyline3d polyline3d = new Polyline3d(xy.length / 2);
			for (int i = 0; i < xy.length; i += 2) {
				polyline3d.add(xy[i], xy[i + 1], 0.0);
			}
			record.addElement(new SHPPolyline(polyline3d, false, true, record));
			data.addRecord(record);
		}
		// The data is written to disk because process02 takes input and output files, not the
		// in-memory data.
		SHPWriteUtil.writeShpFile(data, in, new SimpleReport(), "road", false);
		File out = new File(folder.getRoot(), "poly.shp");
		SHPPolylineToPolygon0Action action = new SHPPolylineToPolygon0Action(false, ActionTestUtil.mediator());
		// Every checkbox is left unselected, so walking paths and tunnels are not skipped and
		// terminals are not connected.
		ActionTestUtil.set(action, "shpPolylineToPolygon0Dialog", ActionTestUtil.dialog(SHPPolylineToPolygon0Dialog.class,
				"jCheckBoxSkipWalkingPath", new JCheckBox(), "jCheckBoxSkipTunnel", new JCheckBox(),
				"jCheckBoxConnectTerminal", new JCheckBox()));
		ActionTestUtil.call(action, "process02", in, out, new CheckInfo(10), new CheckInfo(10), new Rect3d());
		double[] area = areas(out);
		// Sorting makes the check independent of output record order; each half is 50 x 100 =
		// 5000.
		Arrays.sort(area);
		assertEquals(Arrays.toString(area), 2, area.length);
		assertEquals(5000.0, area[0], 1e-6);
		assertEquals(5000.0, area[1], 1e-6);
	}

	@Test
	public void waterPolygonKeepsItsHole() throws Exception {
		File plg = folder.newFolder("plg");
		// Each block starts with a three-value header line, lists x,y vertices and ends with
		// "end". The first block is the 100 square and the second is the 20 square from 20 to 40.
		Files.write(new File(plg, "a_plg.txt").toPath(), Arrays.asList("1,50,50", "0,0", "0,100", "100,100", "100,0",
				"0,0", "end", "2,30,30", "20,20", "40,20", "40,40", "20,40", "20,20", "end"));
		File out = new File(folder.getRoot(), "water.shp");
		SHPPolygonFromPlgCsvAction action = new SHPPolygonFromPlgCsvAction(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpPolygonFromPlgCsvDialog", ActionTestUtil.dialog(SHPPolygonFromPlgCsvDialog.class,
				"jTextFieldOpenTxt", new JTextField(plg.getPath()), "jTextFieldSaveShp", new JTextField(out.getPath())));
		// The dialog supplies the plg folder and the output path. The expected 10000 - 400 = 9600
		// in the first record means the second block stayed as a hole of the first polygon.
		ActionTestUtil.call(action, "process02", new CheckInfo(10), new CheckInfo(10), new Rect3d());
		// 100m四方から20m四方の穴を除く
		assertEquals(9600.0, areas(out)[0], 1e-6);
	}
}
