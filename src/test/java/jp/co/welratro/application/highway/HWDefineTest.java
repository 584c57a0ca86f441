/*
 * A single JUnit test passes shapefile names, each with an r1_ prefix, to the static
 * HWDefine.getCsvDataTypeShp and compares the returned type constants.
 */
package jp.co.welratro.application.highway;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * シェープファイル名からの種別の判定で、関連テーブルが、名前に含まれる地物の種別にならないことを確かめる。
 */
public class HWDefineTest {

	@Test
	public void relationTablesAreNotTakenForTheLayersInTheirNames() {
		// Each relation file name contains layer names such as road_link or lane_link, so each one
		// must still come back as its own relation type.
		assertEquals(HWDefine.TYPE_REL_ROAD_LINK_LANE_LINK, HWDefine.getCsvDataTypeShp("r1_rel_road_link_lane_link.shp"));
		assertEquals(HWDefine.TYPE_REL_LANE_LINK_COMPARTMENT_LINK, HWDefine.getCsvDataTypeShp("r1_rel_lane_link_compartment_link.shp"));
		assertEquals(HWDefine.TYPE_REL_BORDER_LINK, HWDefine.getCsvDataTypeShp("r1_rel_border_link.shp"));
		assertEquals(HWDefine.TYPE_REL_LANE_POINT_SIGNAL_POINT, HWDefine.getCsvDataTypeShp("r1_rel_lane_point_signal_point.shp"));
		assertEquals(HWDefine.TYPE_REL_LANE_POINT_ROADSIGN_POINT, HWDefine.getCsvDataTypeShp("r1_rel_lane_point_roadsign_point.shp"));
		assertEquals(HWDefine.TYPE_REL_LANE_POINT_CROSSWALK_LINE, HWDefine.getCsvDataTypeShp("r1_rel_lane_point_crosswalk_line.shp"));
		// A plain layer file must still resolve to its layer type, so relation handling does not
		// absorb ordinary layers.
		assertEquals(HWDefine.TYPE_LANE_LINK, HWDefine.getCsvDataTypeShp("r1_lane_link.shp"));
	}
}
