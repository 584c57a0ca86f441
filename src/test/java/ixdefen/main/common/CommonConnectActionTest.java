/*
 * Checks that processTermConnect4 joins b onto a where their end points meet at x = 10, and that
 * undo restores b. addLine builds a two-point polyline with NAME "道" in its own record, so both
 * lines share attributes. a's state goes into the edit's pre-state before the call. After the
 * join, a runs 0, 10, 20, so b's points were taken in reverse. After end() and undo(), b is alive
 * again and keeps its original direction 20 to 10.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.jogamp.vecmath.Vector3d;
import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 端点での接続: 同じ属性の線を終点でつなぎ、元に戻すと吸収した線も元の向きに戻る。
 */
public class CommonConnectActionTest {

	private static SHPPolyline addLine(SHPData data, double x0, double x1) {
		Polyline3d line = new Polyline3d(2);
		line.add(x0, 0.0, 0.0);
		line.add(x1, 0.0, 0.0);
		SHPRecord record = data.createNewRecord();
		record.setAttributeMisc("NAME", "道", new SimpleReport());
		SHPPolyline polyline = new SHPPolyline(line, false, true, record);
		record.addElement(polyline);
		data.addRecord(record);
		// Record numbers follow insertion order, starting at 1 after the first add.
		record.setRecordNumber(data.size());
		return polyline;
	}

	@Test
	public void undoRestoresTheDirectionOfALineJoinedAtItsEnd() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "t.shp", "t.shp", new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		SHPPolyline a = addLine(data, 0, 10);
		SHPPolyline b = addLine(data, 20, 10);   // 終点がaの終点に接する
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "端点での接続");
		// Stored before the change so undo has a's original two points to return to.
		a.storeState(edit.getPreState());
		ActionTestUtil.call(new CommonConnectAction(null), "processTermConnect4", a, new Object[] {a, b}, data, edit,
				new CheckInfo(10), false);
		assertEquals(3, a.getCount());
		assertArrayEquals(new double[] {0, 10, 20}, Arrays.copyOf(a.getX(), 3), 0.0);
		// The edit is ended before undo, as the action does once its changes are complete.
		edit.end();
		edit.undo();
		assertFalse(b.isDeleted());
		assertArrayEquals(new double[] {20, 10}, b.getX(), 0.0);
	}
}
