/*
 * Runs the private process3 twice on one cadastre polygon to show that the count field becomes the
 * CSV value plus one and that a repeat run changes nothing. Both runs share one edit and one
 * confirm list, so the confirm size counts changes across both runs, while each run gets its own
 * fresh CheckInfo.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 氏名と共有者数修正: 共有者数にはCSVの値に1を足した値を入れる。
 */
public class ForestKumamotoRecoverName2ActionTest {

	@Test
	public void coOwnerCountIsSetToTheCsvValuePlusOneOnce() throws Exception {
		ForestKumamotoRecoverName2Action action = new ForestKumamotoRecoverName2Action(ActionTestUtil.mediator());
		// The field names are written as Unicode escapes; both maps are keyed by A, the value rect
		// puts in the first field, and the second field holds the count.
		String name = "\u6c0f\u540d";
		String count = "\u5171\u6709\u8005\u6570";
		SHPData chiseki = polygons(name, count);
		SHPRecord record = rect(chiseki, 0, 0, 10, 10, "A", "2");
		HashMap<String, String> names = new HashMap<String, String>();
		names.put("A", "A");
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("A", Integer.valueOf(2));
		CheckInfo confirm = new CheckInfo(10);
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		// Starting count 2 and CSV value 2 give 3 on the first run; the second run finds 3 already
		// there, so it neither raises it to 4 nor adds a second confirm entry.
		for (int run = 0; run < 2; run++) {
			ActionTestUtil.call(action, "process3", chiseki, new HashMap[] { names, counts }, new CheckInfo(10), confirm, edit);
		}
		assertEquals(3, record.getAttributeInt(count));
		// 2回目は変更なし
		assertEquals(1, confirm.size());
	}
}
