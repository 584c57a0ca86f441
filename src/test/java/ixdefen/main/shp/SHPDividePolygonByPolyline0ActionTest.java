/*
 * Checks that dividing polygons by polylines still writes out a polygon when the line only runs
 * along its edge and never cuts it. A helper writes each layer to a temporary shapefile. A stub
 * dialog points the action at those files, and process02 writes the result, which is read back and
 * counted.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JRadioButton;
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
 * ポリゴンをポリラインで分割: 分割しないポリゴンもそのまま出力される。
 */
public class SHPDividePolygonByPolyline0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each varargs array is one shape given as flat x,y pairs and becomes one record with a single
	 * part at z 0. The files have one numeric ID field that is never filled.
	 */
	private File write(String name, int type, double[]... xy) throws Exception {
		File file = new File(folder.getRoot(), name);
		SHPData data = new SHPData(type, name, file.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		for (double[] line : xy) {
			SHPRecord record = data.createNewRecord();
			// Capacity is the point count, half the array length.
			Polyline3d polyline3d = new Polyline3d(line.length / 2);
			for (int i = 0; i < line.length; i += 2) {
				polyline3d.add(line[i], line[i + 1], 0.0);
			}
			record.addElement(new SHPPolyline(polyline3d, false, true, record));
			data.addRecord(record);
		}
		// The file must exist on disk, because the action reads its inputs through the dialog's
		// path fields rather than from memory.
		SHPWriteUtil.writeShpFile(data, file, new SimpleReport(), null, false);
		return file;
	}

	@Test
	public void polygonWhoseEdgeTheLineFollowsTwiceIsKept() throws Exception {
		// A closed clockwise 100 by 100 square with five vertices.
		File polygon = write("p.shp", SHPDef.SHAPE_TYPE_POLYGON_0, new double[] {0, 0, 0, 100, 100, 100, 100, 0, 0, 0});
		// 下辺に2か所で重なる道路
		File line = write("l.shp", SHPDef.SHAPE_TYPE_POLYLINE_0, new double[] {-10, 0, 40, 0, 40, -10, 60, -10, 60, 0, 110, 0});
		File out = new File(folder.getRoot(), "out.shp");
		SHPDividePolygonByPolyline0Action action = new SHPDividePolygonByPolyline0Action(true, ActionTestUtil.mediator());
		// An area threshold of 1 is set, and the file radio button is selected so the path fields
		// are read as single files.
		ActionTestUtil.set(action, "shpDividePolygonByPolyline0Dialog", ActionTestUtil.dialog(SHPDividePolygonByPolyline0Dialog.class,
				"jTextFieldArea2DThreshold", new JTextField("1"), "jTextFieldOpenShpPolyline", new JTextField(line.getPath()),
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenShpPolygon", new JTextField(polygon.getPath()),
				"jTextFieldSaveShpPolygon", new JTextField(out.getPath())));
		ActionTestUtil.call(action, "process02", new CheckInfo(10), new CheckInfo(10), new Rect3d());
		SHPData data = SHPReadUtil.readShapeFile(out, new SimpleReport(), null);
		// One record means the square came through whole: it was neither split along the touching
		// line nor dropped.
		assertEquals(1, data.getRecordArrayAlive().length);
	}
}
