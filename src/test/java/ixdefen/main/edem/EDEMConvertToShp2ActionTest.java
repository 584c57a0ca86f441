/*
 * Writes a LAS file of points near grid points in one third-order mesh and runs the
 * coverage-polygon conversion into a SHPData. The first test checks that there is one square per
 * point and that each point lies inside exactly one square. The second writes the shapes out and
 * checks that a Japanese region name survives whole in the MS932-encoded .dbf.
 */
package ixdefen.main.edem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASTestFile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * LASから整備範囲ポリゴン作成: 0.2秒の正方形は、その中の点から最も近い格子点を中心にする。
 */
public class EDEMConvertToShp2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachSquareHoldsItsPoint() throws Exception {
		// 三次メッシュ 5339-45-12 (南西端 北緯35.675度、東経139.65度) の格子点から、間隔の±0.4以内にずらした点
		double pitch = 0.2 / 3600.0;
		// Each row is a grid row, a grid column and then row and column offsets in pitch units.
		// The offsets stay within ±0.4, so the nearest grid point is still the intended one.
		double[][] cell = {{10, 10, 0.3, 0.3}, {10, 20, -0.3, 0.2}, {20, 10, 0.2, -0.3}, {20, 20, -0.4, -0.4}};
		double[][] points = new double[cell.length][];
		for (int i = 0; i < cell.length; i++) {
			// Half a pitch is added before the offset is applied. For example, row 10 with +0.3
			// lands at latitude 35.675 + (0.5 + 10.3) * pitch.
			double latitude = 35.675 + pitch / 2 + (cell[i][0] + cell[i][2]) * pitch;
			double longitude = 139.65 + pitch / 2 + (cell[i][1] + cell[i][3]) * pitch;
			points[i] = new double[] {longitude, latitude, 10.0};
		}
		File las = new File(folder.getRoot(), "5339-45-12.las");
		LASTestFile.write(las, points, 1e-7, 139.0, 35.0);
		File shp = new File(folder.getRoot(), "area.shp");

		EDEMConvertToShp2Action action = new EDEMConvertToShp2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "edemConvertToShp2Dialog", ActionTestUtil.dialog(EDEMConvertToShp2Dialog.class,
				"jTextFieldString_CHIIKI", new JTextField("R03GC002"), "jTextFieldString_KEISOKU_F", new JTextField("20180719"),
				"jTextFieldString_KEISOKU_T", new JTextField("20180727")));
		// processCreateShpData makes the shape data that process05 then fills with one record per
		// LAS point.
		SHPData shpData = (SHPData) ActionTestUtil.call(action, "processCreateShpData", shp);
		ActionTestUtil.call(action, "process05", las, shp, shpData, null, new CheckInfo(10), new CheckInfo(10));

		SHPRecord[] record = shpData.getRecordArrayAlive();
		assertEquals(points.length, record.length);
		int inside = 0;
		for (double[] point : points) {
			for (SHPRecord shpRecord : record) {
				// 正方形なので外接矩形で判定する
				Rect2d square = shpRecord.getShpPolylineAlive()[0].getRectangle();
				// Every square that holds a point is counted, so a point inside two squares would
				// push the total past points.length.
				if (square.isInside(point[0], point[1])) {
					inside++;
				}
			}
		}
		assertEquals(points.length, inside);
	}

	@Test
	public void japaneseRegionNameIsSavedWhole() throws Exception {
		double pitch = 0.2 / 3600.0;
		File las = new File(folder.getRoot(), "5339-45-12.las");
		// This single point is 10.5 pitches from the mesh's south-west corner on both axes.
		LASTestFile.write(las, new double[][] {{139.65 + 10.5 * pitch, 35.675 + 10.5 * pitch, 10.0}}, 1e-7, 139.0, 35.0);
		File shp = new File(folder.getRoot(), "area.shp");

		EDEMConvertToShp2Action action = new EDEMConvertToShp2Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "edemConvertToShp2Dialog", ActionTestUtil.dialog(EDEMConvertToShp2Dialog.class,
				"jTextFieldString_CHIIKI", new JTextField("東京地区"), "jTextFieldString_KEISOKU_F", new JTextField("20180719"),
				"jTextFieldString_KEISOKU_T", new JTextField("20180727")));
		SHPData shpData = (SHPData) ActionTestUtil.call(action, "processCreateShpData", shp);
		ActionTestUtil.call(action, "process05", las, shp, shpData, null, new CheckInfo(10), new CheckInfo(10));
		// The shape set is written so that area.dbf appears next to area.shp.
		assertTrue(SHPWriteUtil.writeShpFile(shpData, shp, null, null, null, false));

		// 属性は MS932 で書かれる
		File dbf = new File(folder.getRoot(), "area.dbf");
		// Finding the full name after decoding as MS932 shows none of its characters was cut or
		// replaced.
		String text = new String(Files.readAllBytes(dbf.toPath()), "MS932");
		assertTrue(text, text.contains("東京地区"));
	}
}
