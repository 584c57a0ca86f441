/*
 * Checks that undoing a two-way split of a lane link in HWEditShpDividePolyline0Action also
 * restores the link's points. Three points of link 7 and a copy of the middle point are built. The
 * private process30 splits the link with new link IDs 10 and 11 and records the change in a
 * GeoStateEdit. After end and undo, every point must carry link 7 again and the last point must
 * have sequence 2.
 */
package jp.co.welratro.application.highway;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * リンクの2分割: 元に戻すと、ポイントのリンクIDとSEQUENCEも元に戻る
 */
public class HWEditShpDividePolyline0ActionTest {

	/**
	 * Adds one point record at (x, 0) with z -999 to data, carrying link ID 7 and the given
	 * SEQUENCE. It returns the point so the test can read its record later.
	 */
	private static SHPPoint addPoint(SHPData data, double x, int sequence) {
		SHPRecord record = data.createNewRecord();
		record.setAttributeString("LANE_LK_ID", "7");
		record.setAttributeInt("SEQUENCE", sequence);
		SHPPoint point = new SHPPoint(x, 0.0, -999.0, true, false, record);
		record.addElement(point);
		data.addRecord(record);
		return point;
	}

	@Test
	public void undoRestoresThePointsOfTheLink() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POINT_0, "A1_lane_point.shp", "A1_lane_point.shp",
				new String[] {"OBJECTID", "LANE_LK_ID", "SEQUENCE"}, new char[] {'C', 'C', 'N'}, new int[] {10, 10, 5},
				new int[] {0, 0, 0}, null, null, new SimpleReport());
		SHPPoint[] points = {addPoint(data, 0, 0), addPoint(data, 1, 1), addPoint(data, 2, 2)};
		// The copy repeats the XY and sequence of points[1]; the two are passed together as
		// process30's first argument.
		SHPPoint copy = addPoint(data, 1, 1);
		HWEditShpDividePolyline0Action action = new HWEditShpDividePolyline0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpPolylineIndex", 1);
		ActionTestUtil.set(action, "hwEditShpDividePolyline0Dialog", ActionTestUtil.dialog(HWEditShpDividePolyline0Dialog.class,
				"jCheckBoxSetObjectIDPoint", new JCheckBox("", false), "jTextFieldObjectID0", new JTextField("10"),
				"jTextFieldObjectID1", new JTextField("11")));
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(null), "divide");
		ActionTestUtil.call(action, "process30", new SHPPoint[] {points[1], copy}, points, new CheckInfo(10),
				new CheckInfo(10), edit);
		// Before undo, point 0 carries the first new ID and point 2 the second, as typed into
		// jTextFieldObjectID0 and jTextFieldObjectID1.
		assertEquals("10", points[0].getShpRecord().getAttributeString("LANE_LK_ID"));
		assertEquals("11", points[2].getShpRecord().getAttributeString("LANE_LK_ID"));
		// end is called before undo, and the assertions below rely on that order.
		edit.end();
		edit.undo();

		for (SHPPoint point : points) {
			assertEquals("7", point.getShpRecord().getAttributeString("LANE_LK_ID"));
		}
		assertEquals(2, points[2].getShpRecord().getAttributeInt("SEQUENCE"));
	}
}
