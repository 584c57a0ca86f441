/*
 * Checks that a compartment record whose 11-digit NAME has no row in the forest book still gets
 * its compartment fields by splitting the NAME. It does this by calling the private process4
 * through ActionTestUtil with an empty HashMap as the book.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 愛媛県小班CSV-SHP: 森林簿に行のない11桁のNAMEは市町村CD(3)林班(3)小班(3)枝番(2)に分ける。
 */
public class ForestEhimeCsvShpShouhanActionTest {

	@Test
	public void unmatchedNameIsSplitIntoThreeDigitRinpan() throws Exception {
		ForestEhimeCsvShpShouhanAction action = new ForestEhimeCsvShpShouhanAction(ActionTestUtil.mediator());
		SHPData shp = polygons("NAME", "市町村CD", "林班", "小班", "枝番");
		// 20112300401 splits into 201, 123, 004 and 01, so the 林班 field of the record that
		// process4 appends to out reads back as the integer 123.
		SHPRecord record = rect(shp, 0, 0, 10, 10, "20112300401");
		SHPData out = polygons("NAME", "市町村CD", "林班", "小班", "枝番");
		ActionTestUtil.call(action, "process4", record, 5, new HashMap(), new File("a.csv"), out, new CheckInfo(10));
		assertEquals(123, out.getRecordArrayAlive()[0].getAttributeInt("林班"));
	}
}
