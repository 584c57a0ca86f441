/*
 * Writes a one-record square polygon shapefile to a temporary folder, then runs the
 * outline-by-attribute step in file mode with an empty save field. The test passes as long as
 * process02 returns without throwing; it checks nothing about output.
 */
package ixdefen.main.shp;

import java.io.File;

import javax.swing.JRadioButton;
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
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * ポリゴンの輪郭線シェープ作成(属性別): ファイル指定で出力ファイルが空欄のとき、落ちずに終わること。
 */
public class SHPToOutlineShp1ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emptyOutputFileInFileModeEndsWithoutCrash() throws Exception {
		File in = new File(folder.getRoot(), "poly.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "poly.shp", in.getPath(), new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPRecord record = data.createNewRecord();
		Polyline3d ring = new Polyline3d(5);
		// Five vertices trace a 10 by 10 square, and the last repeats the first so the ring is
		// closed.
		double[] xy = {0, 0, 0, 10, 10, 10, 10, 0, 0, 0};
		for (int i = 0; i < xy.length; i += 2) {
			ring.add(xy[i], xy[i + 1], 0.0);
		}
		record.addElement(new SHPPolyline(ring, false, true, record));
		record.setAttributeString(0, "A");
		data.addRecord(record);
		// The input must exist on disk because the action opens the path named in
		// jTextFieldOpenShp rather than this in-memory data.
		SHPWriteUtil.writeShpFile(data, in, new SimpleReport(), "poly", false);

		JRadioButton file = new JRadioButton();
		file.setSelected(true);
		SHPToOutlineShp1Action action = new SHPToOutlineShp1Action(false, ActionTestUtil.mediator());
		// The empty jTextFieldSaveShp is the edge case under test, with file mode selected and
		// NAME as the grouping field.
		ActionTestUtil.set(action, "shpToOutlineShp1Dialog", ActionTestUtil.dialog(SHPToOutlineShp1Dialog.class,
				"jRadioButtonFileOrFolderFile", file, "jTextFieldOpenShp", new JTextField(in.getPath()),
				"jTextFieldFieldName", new JTextField("NAME"), "jTextFieldSaveShp", new JTextField("")));
		// Fresh check lists and an empty rectangle are passed, so nothing earlier can affect the
		// run.
		action.process02(new CheckInfo(10), new CheckInfo(10), new Rect3d());
	}
}
