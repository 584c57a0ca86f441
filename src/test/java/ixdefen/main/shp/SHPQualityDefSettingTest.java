/*
 * Loads the standard quality definitions and checks the subject attributes of one polygon record
 * against them. The definition list is initialized first. The record's layer is then given a
 * feature type code, which tells processSubjectAttribute which definitions apply.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * シェープ 論理一貫性検査が標準の定義ファイル(setting_file/SHPQualityDef*.csv)で初期化でき、
 * 主題属性の型を検査する。
 */
public class SHPQualityDefSettingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void standardDefinitionsCheckTheSubjectAttributes() {
		SimpleReport report = new SimpleReport();
		SHPQualityDefList list = new SHPQualityDefList();
		// initialize succeeds with three null arguments, so the standard definitions are used.
		assertTrue(list.initialize(null, null, null, report));
		// 基盤地図情報の地物種別 33 種、建築物は 20 番
		assertEquals(33, list.getMaxElemCode());

		File file = new File(folder.getRoot(), "a.shp");
		// CD_HOJYO is numeric with width 2 and IFLAG is character with width 1.
		SHPData shp = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, file.getName(), file.getAbsolutePath(),
				new String[] {"CD_HOJYO", "IFLAG"}, new char[] {'N', 'C'}, new int[] {2, 1}, new int[] {0, 0},
				null, null, report);
		SHPRecord record = shp.createNewRecord();
		record.setAttributeInt("CD_HOJYO", 11);
		record.setAttributeString("IFLAG", "0");
		Polyline3d ring = new Polyline3d(5);
		ring.add(0, 0, 0);
		ring.add(0, 10, 0);
		ring.add(10, 10, 0);
		ring.add(10, 0, 0);
		ring.add(0, 0, 0);
		// The ring is built clockwise, like the outer rings in the other tests.
		record.addElement(new SHPPolyline(ring, false, false, record));
		shp.addRecord(record);
		// The feature type code is set after the record is added; code 20 selects which
		// definitions the check compares against. The expected count of 1 is the single mismatch
		// found in the single record.
		shp.setFeatureTypeCode(20);
		// IFLAG は整数と定義されている
		assertEquals(1, SHPQualityCheckAction.processSubjectAttribute(shp, list, new CheckInfo(10), null));
	}
}
