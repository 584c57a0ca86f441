/*
 * Covers two private action methods reached through ActionTestUtil. The network check measures the
 * gap from one line's end to the next line through a NetWork built from both lines. The land-use
 * export builds polygons from DM lines and label points, writes them to a shapefile, and reads
 * them back to test ring direction.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * ネットワークチェックの端点間の隙間、DMから土地利用ポリゴンの面の向き。
 */
public class DMNetworkJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void networkCheckFindsTheGapToTheOtherEnd() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		DMPolyline left = dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 3, new double[] {10, 25, 40},
				new double[] {50, 50, 50}, new double[] {0, 0, 0}, true);
		DMPolyline right = dm.addPolyline(false, 2101, 0, 0, 0, 0, "", 2, new double[] {45, 90},
				new double[] {50, 50}, new double[] {0, 0}, true);
		// Each line becomes a link with its vertex arrays and the polyline itself. The gap between
		// them is 45 - 40 = 5 m.
		NetWork netWork = new NetWork(dm.getSheetRect(), 10);
		for (DMPolyline line : new DMPolyline[] {left, right}) {
			netWork.addLink(line.getCount(), line.getX(), line.getY(), line.getZ(), line);
		}
		ArrayList list = new ArrayList();
		// 左の線の終点(40,50)から、5m先の右の線の始点までの隙間
		ActionTestUtil.call(new DMNetworkCheckAction(ActionTestUtil.mediator()), "processMisc2", 40.0, 50.0, 0.0,
				2101, left, new Object[] {left, right}, netWork, 10.0, 100.0, 0.0, list);
		assertEquals(1, list.size());
		// The result item's distance field is private, so it is read by reflection.
		Field distance = list.get(0).getClass().getDeclaredField("distance");
		distance.setAccessible(true);
		assertEquals(5.0, distance.getDouble(list.get(0)), 1e-9);
	}

	@Test
	public void landUsePolygonsAreWrittenClockwise() throws Exception {
		DMData dm = DMTopologyCheckTest.createDm();
		// The outline runs (0,0) → (100,0) → (100,100) → (0,100), counter-clockwise with positive
		// area. The x=50 line splits it into two squares, each holding one of the 6301 and 6302
		// points.
		DMTopologyCheckTest.line(dm, 6101, 0, 0, 0, 50, 0, 0, 100, 0, 0, 100, 100, 0, 50, 100, 0, 0, 100, 0, 0, 0, 0);
		DMTopologyCheckTest.line(dm, 6101, 50, 0, 0, 50, 100, 0);
		dm.addPoint(6301, 0, 0, 0, "", 25, 50, 0, false, null);
		dm.addPoint(6302, 0, 0, 0, "", 75, 50, 0, false, null);
		File shp = new File(folder.getRoot(), "match.shp");
		DMToLandUse0Action action = new DMToLandUse0Action(false, ActionTestUtil.mediator());
		// Only the matched-polygon path is set. The whole-output path is empty, and the
		// coordinate-system combo holds a single item.
		ActionTestUtil.set(action, "dmToLandUse0Dialog", ActionTestUtil.dialog(DMToLandUse0Dialog.class,
				"jTextFieldSaveShpMatch", new JTextField(shp.getPath()), "jTextFieldSaveShpWhole", new JTextField(),
				"jComboBoxCoordSystemNumber", new JComboBox(new String[] {"1系"})));
		ActionTestUtil.call(action, "process03", new DMData[] {dm}, DMTopologyCheckTest.codes(6101),
				DMTopologyCheckTest.codes(6301, 6302), new CheckInfo(10), new CheckInfo(10));
		SHPData data = SHPReadUtil.readShapeFile(shp, new SimpleReport(), null);
		// Both halves are written, and their direction is checked against the counter-clockwise
		// input below.
		assertEquals(2, data.getRecordSize());
		for (SHPRecord record : data.getRecordArrayAlive()) {
			// シェープファイルの外周は右回り(面積が負)
			assertTrue(record.getShpPolylineAlive()[0].getArea2D() < 0);
		}
	}
}
