/*
 * Drives the private process10 of the merge action, where overlapping polygons keep the record
 * with the larger value in a named field. addRecord builds the records in memory. A stub dialog
 * supplies the field name V through jTextFieldFieldNameOpen. The alive records are read back after
 * the call to see which records were invalidated.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 複数のシェープファイルをひとつへ(本川と支川): 重なるポリゴンはフィールド値の大きい方が残る。
 */
public class SHPPluralToSingle4ActionTest {

	/** 右回りの正方形 */
	private static Polyline3d square(double x0, double y0, double size) {
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(x0, y0, 0.0);
		polyline3d.add(x0, y0 + size, 0.0);
		polyline3d.add(x0 + size, y0 + size, 0.0);
		polyline3d.add(x0 + size, y0, 0.0);
		polyline3d.add(x0, y0, 0.0);
		return polyline3d;
	}

	/**
	 * Adds one record with one polygon part per ring and stores the value as text in field 0. The
	 * record number is set after addRecord because it is taken from data.size(), which gives 1 for
	 * the first record.
	 */
	private static void addRecord(SHPData data, String value, Polyline3d... rings) {
		SHPRecord record = data.createNewRecord();
		for (Polyline3d ring : rings) {
			record.addElement(new SHPPolyline(ring, false, true, record));
		}
		data.addRecord(record);
		record.setRecordNumber(data.size());
		record.setAttributeString(0, value);
	}

	@Test
	public void recordThatLosesWithItsFirstRingDeletesNoOther() throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, "r.shp", "r.shp", new String[] {"V"},
				new char[] {'N'}, new int[] {5}, new int[] {0}, null, null, new SimpleReport());
		addRecord(data, "5", square(0, 0, 10));
		addRecord(data, "0", square(100, 0, 10));
		// 1つ目のパートは値5に負けて、このレコードは無効になる。2つ目のパートで値0のレコードを消さない
		addRecord(data, "1", square(0, 0, 10), square(100, 0, 10));
		// ActionTestUtil builds the mediator; the dialog field is injected by name, because
		// process10 reads the field name from the dialog.
		SHPPluralToSingle4Action action = new SHPPluralToSingle4Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpPluralToSingle4Dialog", ActionTestUtil.dialog(SHPPluralToSingle4Dialog.class,
				"jTextFieldFieldNameOpen", new JTextField("V")));
		// process10 receives a one-element data array, false, and two fresh CheckInfo objects.
		ActionTestUtil.call(action, "process10", new SHPData[] {data}, false, new CheckInfo(10), new CheckInfo(10));
		SHPRecord[] alive = data.getRecordArrayAlive();
		// Two records survive. Record "1" is dropped because its first ring overlaps the value-5
		// square. Its second ring, over the value-0 square, does not remove record "0".
		assertEquals(2, alive.length);
		assertEquals("5", alive[0].getAttributeString(0));
		assertEquals("0", alive[1].getAttributeString(0));
	}
}
