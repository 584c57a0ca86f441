/*
 * Checks that the erosion-range info action writes its polygon output when the 3D save field is
 * blank, and that a hole keeps its opposite winding in the 3D output. Each test writes a
 * one-record polygon shapefile into a temporary folder and builds a sloping TIN folder with tin().
 * It then fills the dialog fields by reflection through ActionTestUtil and calls process01
 * directly. Afterwards it reads the written shapefile back. The two tests differ mainly in which
 * save field gets a path, so each output can be checked on its own.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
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
 * 浸食範囲ポリゴンの情報: 3次元化の出力を空にして、情報を付けたポリゴンだけを出力する。
 */
public class SHPErosionRangeInfo0ActionTest {

	/**
	 * A fresh root per test lets both tests reuse the names "range.shp" and "tin" without
	 * newFolder failing on an existing folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void polygonInfoWithoutThe3dOutput() throws Exception {
		File tin = tin();
		File in = new File(folder.getRoot(), "range.shp");
		// The attribute table has one numeric field, ID, five wide with no decimals; the test
		// never sets its value.
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "range.shp", in.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		// The ring spans 30..70 in x and 30..50 in y, so every vertex lies inside the TIN's 0..100
		// square. It goes up first, so it runs clockwise, and it is closed by repeating the first
		// point, giving five points.
		Polyline3d ring = new Polyline3d(5);
		ring.add(30.0, 30.0, 0.0);
		ring.add(30.0, 50.0, 0.0);
		ring.add(70.0, 50.0, 0.0);
		ring.add(70.0, 30.0, 0.0);
		ring.add(30.0, 30.0, 0.0);
		record.addElement(new SHPPolyline(ring, false, true, record));
		data.addRecord(record);
		// The action gets the input only as a path in jTextFieldOpenShp, so the shapefile must be
		// on disk before process01 runs.
		SHPWriteUtil.writeShpFile(data, in, new SimpleReport(), null, false);
		File out = new File(folder.getRoot(), "info.shp");

		SHPErosionRangeInfo0Action action = new SHPErosionRangeInfo0Action(true, ActionTestUtil.mediator());
		// The radio button is selected, the 3D save field is empty, the polygon save field holds
		// the output path, and the intersection box and LOD field are left blank.
		ActionTestUtil.set(action, "shpErosionRangeInfo0Dialog", ActionTestUtil.dialog(SHPErosionRangeInfo0Dialog.class,
				"jCheckBoxProcessInsertIntersection", new JCheckBox(), "jTextFieldOpenLod", new JTextField(),
				"jTextFieldOpenTinTxt", new JTextField(tin.getPath()), "jRadioButtonFileOrFolderFile", new JRadioButton("", true),
				"jTextFieldOpenShp", new JTextField(in.getPath()), "jTextFieldSaveShp3D", new JTextField(),
				"jTextFieldSaveShpPolygon", new JTextField(out.getPath())));
		// process01 is reached through the reflection helper, with two fresh check lists and an
		// empty Rect3d.
		ActionTestUtil.call(action, "process01", new CheckInfo(10), new CheckInfo(10), new Rect3d());
		// One record went in, so one live record coming out shows that the polygon file was
		// written even without a 3D output.
		assertEquals(1, SHPReadUtil.readShapeFile(out, new SimpleReport(), null).getRecordArrayAlive().length);
	}

	@Test
	public void holeKeepsItsWindingIn3dOutput() throws Exception {
		File tin = tin();
		File in = new File(folder.getRoot(), "range.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "range.shp", in.getPath(), new String[] {"ID"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		// 外周は右回り、内周は左回り
		record.addElement(new SHPPolyline(square(20.0, 80.0, true), false, true, record));
		record.addElement(new SHPPolyline(square(40.0, 60.0, false), false, true, record));
		data.addRecord(record);
		SHPWriteUtil.writeShpFile(data, in, new SimpleReport(), null, false);
		// This time only the 3D save path is filled and the polygon save field is blank.
		File out3d = new File(folder.getRoot(), "range3d.shp");

		SHPErosionRangeInfo0Action action = new SHPErosionRangeInfo0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpErosionRangeInfo0Dialog", ActionTestUtil.dialog(SHPErosionRangeInfo0Dialog.class,
				"jCheckBoxProcessInsertIntersection", new JCheckBox(), "jTextFieldOpenLod", new JTextField(),
				"jTextFieldOpenTinTxt", new JTextField(tin.getPath()), "jRadioButtonFileOrFolderFile", new JRadioButton("", true),
				"jTextFieldOpenShp", new JTextField(in.getPath()), "jTextFieldSaveShp3D", new JTextField(out3d.getPath()),
				"jTextFieldSaveShpPolygon", new JTextField()));
		ActionTestUtil.call(action, "process01", new CheckInfo(10), new CheckInfo(10), new Rect3d());
		// The output still holds a single record with both rings, in their input order.
		SHPRecord[] records = SHPReadUtil.readShapeFile(out3d, new SimpleReport(), null).getRecordArrayAlive();
		assertEquals(1, records.length);
		SHPPolyline[] rings = records[0].getShpPolylineAlive();
		assertEquals(2, rings.length);
		// By the shoelace sign a clockwise ring has negative area: for the 20..80 square the terms
		// sum to -7200, giving -3600. A negative first ring and a positive second ring mean the
		// outer ring stayed clockwise and the hole stayed counterclockwise.
		assertTrue(rings[0].getArea2D() < 0.0);
		assertTrue(rings[1].getArea2D() > 0.0);
	}

	/** 正方形の閉じた周 */
	private static Polyline3d square(double min, double max, boolean clockwise) {
		// With clockwise true the second point is (min,max), so the ring goes up first. With false
		// it is (max,min) and goes right first, e.g. 40..60 gives
		// (40,40),(60,40),(60,60),(40,60),(40,40).
		Polyline3d ring = new Polyline3d(5);
		ring.add(min, min, 0.0);
		ring.add(clockwise ? min : max, clockwise ? max : min, 0.0);
		ring.add(max, max, 0.0);
		ring.add(clockwise ? max : min, clockwise ? min : max, 0.0);
		ring.add(min, min, 0.0);
		return ring;
	}

	/** 東へ下る勾配0.1の斜面 */
	private File tin() throws Exception {
		// The folder, not the file, is returned, because the dialog's TIN field takes that path.
		File tin = folder.newFolder("tin");
		List<String> triangles = new ArrayList<String>();
		// x and y take 0,20,40,60,80, so the 25 cells of 20 m cover 0..100 in each direction.
		for (int x = 0; x < 100; x += 20) {
			for (int y = 0; y < 100; y += 20) {
				double[][] p = {{x, y}, {x + 20, y}, {x + 20, y + 20}, {x, y + 20}};
				// Each cell is split along its p0 to p2 diagonal into two triangles, giving 50
				// lines in all.
				for (int[] t : new int[][] {{0, 1, 2}, {0, 2, 3}}) {
					StringBuilder line = new StringBuilder();
					for (int k : t) {
						// Each vertex is written as "x y z" with z = 100 - 0.1x, e.g. (20,0) gives
						// 98.0. The ints are stored in a double array, so they print as "20.0".
						line.append(p[k][0]).append(' ').append(p[k][1]).append(' ').append(100 - 0.1 * p[k][0]).append(' ');
					}
					// trim drops the space left after the ninth number.
					triangles.add(line.toString().trim());
				}
			}
		}
		Files.write(new File(tin, "t.txt").toPath(), triangles);
		return tin;
	}
}
