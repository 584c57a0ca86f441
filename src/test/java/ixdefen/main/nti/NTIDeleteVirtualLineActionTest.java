/*
 * Builds an in-memory polyline shape set whose records carry only the 図式コード number field, then
 * runs NTIDeleteVirtualLineAction.deleteVirtualLines on it. The test checks both the count the
 * method returns and which records are still alive afterwards.
 */
package ixdefen.main.nti;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.BufferReport;

/**
 * 図式コード1601(仮構線)のレコードだけが削除されることを確かめる。
 */
public class NTIDeleteVirtualLineActionTest {

	@Test
	public void removesOnlyVirtualLines() {
		SHPData shpData = new SHPData(3, "a.shp", "/tmp/a.shp", new String[] { "図式コード" }, new char[] { 'N' },
				new int[] { 4 }, new int[] { 0 }, null, null, new BufferReport());
		// Two of the three records get 1601, so the expected return value is 2 and the only
		// survivor must be the 5101 record.
		int[] codes = { 1601, 5101, 1601 };
		for (int i = 0; i < codes.length; i++) {
			SHPRecord record = shpData.createNewRecord();
			record.addElement(new SHPPolyline(new Polyline3d(2, new double[] { 0, 1 }, new double[] { i, i }), false, false, record));
			record.setAttributeInt("図式コード", codes[i]);
			// Each record gets its own horizontal segment at y = i, so the three geometries differ
			// even though only the code matters here.
			shpData.addRecord(record, true);
		}
		assertEquals(2, NTIDeleteVirtualLineAction.deleteVirtualLines(shpData));
		SHPRecord[] alive = shpData.getRecordArrayAlive();
		assertEquals(1, alive.length);
		assertEquals(5101, alive[0].getAttributeInt("図式コード"));
	}
}
