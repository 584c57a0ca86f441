/*
 * Writes two separate square frame polygons that share the NAME value A, then invokes
 * createPolygonChecker by name with a new dxf folder and an empty list. The list should get one
 * entry per frame name, so the two records must end up in a single entry rather than one each.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * シェープファイルからDXFファイル: 図郭名が同じ二つのレコードは、ひとつのDXFにまとめて書かれること。
 */
public class SHPWaterPipingShpToDxfActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void twoFrameRecordsWithOneNameShareOneDxf() throws Exception {
		File frame = new File(folder.getRoot(), "frame.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "frame.shp", frame.getPath(), new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		// 離れた二つの正方形、どちらも図郭名A
		double[][] rings = {{0, 0, 0, 10, 10, 10, 10, 0, 0, 0}, {20, 0, 20, 10, 30, 10, 30, 0, 20, 0}};
		// Each ring holds xy.length / 2 = 5 points; the second square spans x 20 to 30, leaving a
		// 10 m gap from the first.
		for (double[] xy : rings) {
			SHPRecord record = data.createNewRecord();
			Polyline3d ring = new Polyline3d(xy.length / 2);
			for (int i = 0; i < xy.length; i += 2) {
				ring.add(xy[i], xy[i + 1], 0.0);
			}
			record.addElement(new SHPPolyline(ring, false, true, record));
			record.setAttributeString(0, "A");
			data.addRecord(record);
		}
		// The frames are written to disk because the action reads them back from the path in
		// jTextFieldOpenShp0.
		SHPWriteUtil.writeShpFile(data, frame, new SimpleReport(), "frame", false);

		SHPWaterPipingShpToDxfAction action = new SHPWaterPipingShpToDxfAction(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpWaterPipingShpToDxfDialog", ActionTestUtil.dialog(SHPWaterPipingShpToDxfDialog.class,
				"jTextFieldOpenShp0", new JTextField(frame.getPath()), "jTextFieldFieldName", new JTextField("NAME")));
		// The element type is left open because the test only counts how many entries the action
		// adds.
		ArrayList<?> dataSetList = new ArrayList<Object>();
		// The last argument is null; only the output folder and the list matter for this check.
		ActionTestUtil.call(action, "createPolygonChecker", folder.newFolder("dxf"), dataSetList, null);

		// A.dxf はひとつだけで、後のレコードが先のレコードの出力を上書きしない
		assertEquals(1, dataSetList.size());
	}
}
