/*
 * Builds a rectangle checker from the cadastre with the private createRectChecker and passes it to
 * the private process4 twice, asserting that the full-width asterisk is put before a lot number
 * only once.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 地番への＊付加変更: 氏名が空白の地籍にある小班の地番の頭に全角の＊を付ける。
 */
public class ForestKumamotoRecoverRinchiActionTest {

	@Test
	public void secondRunDoesNotAddAnotherAsterisk() throws Exception {
		ForestKumamotoRecoverRinchiAction action = new ForestKumamotoRecoverRinchiAction(ActionTestUtil.mediator());
		SHPData chiseki = polygons("氏名");
		// A blank 氏名 over 0..10 marks this parcel; the compartment at 2..8 lies wholly inside it.
		rect(chiseki, 0, 0, 10, 10, "");
		SHPData shouhan = polygons("地番");
		SHPRecord record = rect(shouhan, 2, 2, 8, 8, "12-3");
		Object checker = ActionTestUtil.call(action, "createRectChecker", chiseki);
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		// The same edit and record are reused, so the second run sees ＊12-3 and must leave it as
		// it is, not write ＊＊12-3.
		for (int run = 0; run < 2; run++) {
			ActionTestUtil.call(action, "process4", new SHPData[] { shouhan }, checker, new HashSet(),
					new CheckInfo(10), new CheckInfo(10), edit);
		}
		assertEquals("＊12-3", record.getAttributeString("地番"));
	}
}
