/*
 * Covers the static polygon jobs of the forest actions on tiny hand-made layers: listing and
 * absorbing narrow polygons, creating rivers from cadastre, matching cadastre against
 * compartments, and cutting shared edges into boundary arcs. The package-level helpers polygons
 * and rect build these layers, and the other forest tests use them as well. polygons makes an
 * empty layer of text fields, and rect appends one closed rectangle whose attributes follow the
 * field order.
 */
package ixdefen.main.forest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Vector3d;

/**
 * 林班図整備のポリゴンを扱う処理(細長いポリゴン、河川、地籍と小班の照合、林班界・小班界)の規則。
 */
public class ForestPolygonJobsTest {
	/**
	 * One report is shared by the calls that take one; its content is never asserted.
	 */
	private final SimpleReport report = new SimpleReport();

	/** ポリゴンのシェープデータ (文字列のフィールド) */
	static SHPData polygons(String... fieldNames) {
		// Every field is type C, width 20, with zero decimals taken from the zero-filled new
		// int[n].
		int n = fieldNames.length;
		char[] types = new char[n];
		int[] lengths = new int[n];
		for (int i = 0; i < n; i++) {
			types[i] = 'C';
			lengths[i] = 20;
		}
		return ForestUtil.createShpData(5, "test.shp", fieldNames, types, lengths, new int[n], new SimpleReport());
	}

	/** 長方形の右回りのポリゴンを加える (属性はフィールドの順) */
	static SHPRecord rect(SHPData data, double x0, double y0, double x1, double y1, String... values) {
		// The ring order (x0,y0),(x0,y1),(x1,y1),(x1,y0) runs clockwise when y grows upward, and
		// repeating the first point closes the ring.
		SHPRecord record = data.createNewRecord();
		Polyline3d ring = new Polyline3d(5);
		ring.add(x0, y0, 0);
		ring.add(x0, y1, 0);
		ring.add(x1, y1, 0);
		ring.add(x1, y0, 0);
		ring.add(x0, y0, 0);
		record.addElement(new SHPPolyline(ring, false, true, record));
		String[] names = data.getDbfData().getFieldNames();
		// Values map to fields by position, so fewer values leave the later fields unset, and more
		// values than fields run past names and throw.
		for (int i = 0; i < values.length; i++) {
			record.setAttributeString(names[i], values[i]);
		}
		data.addRecord(record);
		// The number is set after addRecord, so it equals the new record count: the first rect
		// gets 1, the second 2.
		record.setRecordNumber(data.getRecordSize());
		return record;
	}

	@Test
	public void narrowPolygonIsListedAndAbsorbedIntoItsNeighbour() {
		SHPData data = polygons("ID");
		SHPRecord square = rect(data, 0, 0, 10, 10, "A");
		SHPRecord strip = rect(data, 0, 10, 10, 11, "S");
		// strip shares the edge y=10 with square, while lonely touches nothing.
		SHPRecord lonely = rect(data, 50, 0, 60, 1, "L");
		// 長狭度は正方形1.27、10x1の長方形3.85。面積の上限で大きな正方形も外れる
		assertEquals(2, ForestNarrowAction.listupNarrow(data, 3.0, 50.0, new CheckInfo(10)));
		// A 5.0 area cap also excludes both 10 by 1 strips, whose area is 10, so nothing is
		// listed.
		assertEquals(0, ForestNarrowAction.listupNarrow(data, 3.0, 5.0, new CheckInfo(10)));

		CheckInfo checked = new CheckInfo(10);
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		// Only strip has a neighbour; absorbing it grows square from 100 to 110 and adds one entry
		// to checked.
		assertEquals(1, ForestAbsorpNarrowAction.absorbNarrow(data, 3.0, 50.0, 0.5, checked, new CheckInfo(10), edit, report));
		assertFalse(strip.hasAliveElem());
		assertEquals(110.0, square.getArea2D(), 1.0e-6);
		// 隣接するポリゴンがないものは残る
		assertTrue(lonely.hasAliveElem());
		assertEquals(1, checked.size());
	}

	@Test
	public void riverCandidatesOfTheCadastreAreUnitedIntoOnePolygon() {
		// 県21(岐阜)の地籍は[地目]と[地番]
		SHPData chiseki = polygons("地目", "地番");
		// The three touching parcels from x=0 to 30 unite into one polygon of area 300, while the
		// 山林 parcel at 30..40 stays out.
		rect(chiseki, 0, 0, 10, 10, "用悪水路", "1");
		rect(chiseki, 10, 0, 20, 10, "みぞ", "2");
		rect(chiseki, 20, 0, 30, 10, "その他", "水3");
		rect(chiseki, 30, 0, 40, 10, "山林", "4");
		rect(chiseki, 0, 20, 10, 30, "その他", "5");
		SHPData river = ForestCreateRiverAction.createRiver(chiseki, 21, "river.shp", report);
		SHPRecord[] records = river.getRecordArrayAlive();
		// A single record also shows that parcel 5 is not a candidate, since it lies apart from
		// the others and would otherwise form a second polygon.
		assertEquals(1, records.length);
		assertEquals(300.0, records[0].getArea2D(), 1.0e-6);
		assertEquals(1, records[0].getAttributeInt(ForestCreateRiverAction.FIELD_NUMBER));
		assertEquals(300.0, records[0].getAttributeDouble(ForestCreateRiverAction.FIELD_AREA), 0.01);

		SHPData noRiver = polygons("地目", "地番");
		rect(noRiver, 0, 0, 10, 10, "山林", "1");
		// With no candidate parcel, createRiver returns null instead of an empty layer.
		assertNull(ForestCreateRiverAction.createRiver(noRiver, 21, "river.shp", report));
	}

	@Test
	public void cadastreWhoseKindDisagreesWithTheCompartmentsIsListed() {
		SHPData chiseki = polygons("地目", "地番");
		// The compartment covers 0..12 by 0..20, so parcels 1 and 3 and the road strip lie inside
		// it and parcel 2 lies outside.
		rect(chiseki, 0, 0, 10, 10, "山林", "1");
		rect(chiseki, 20, 0, 30, 10, "山林", "2");
		rect(chiseki, 0, 10, 10, 20, "田", "3");
		rect(chiseki, 10, 0, 12, 20, "公衆用道路", "道4");
		SHPData shouhan = polygons("小班");
		rect(shouhan, 0, 0, 12, 20, "1");
		CheckInfo checkInfo = new CheckInfo(10);
		// 小班にない山林(2)と小班にある田(3)。道路の候補は対象外
		assertEquals(2, ForestMatchAction.match(chiseki, shouhan, 21, 50.0, checkInfo, report));
		assertEquals(2, checkInfo.size());
		// Prefecture code 99, unlike 21, makes match return -1 rather than a count.
		assertEquals(-1, ForestMatchAction.match(chiseki, shouhan, 99, 50.0, checkInfo, report));
	}

	@Test
	public void boundariesAreSplitWhereThreeBoundariesMeet() {
		SHPData rinpan = polygons("林班");
		rect(rinpan, 0, 0, 10, 10, "1");
		rect(rinpan, 10, 0, 20, 10, "2");
		SHPData shouhan = polygons("小班");
		rect(shouhan, 0, 0, 5, 10, "1");
		rect(shouhan, 5, 0, 10, 10, "2");
		// Rinpan 1 and 2 meet at x=10; the shouhan add one inner edge at x=5, and shouhan 3 covers
		// the same ground as rinpan 2.
		rect(shouhan, 10, 0, 20, 10, "3");
		// 林班界は共有辺と両側の外周の3本
		Polyline3d[] arcsRinpan = ForestYamagataPolylineAction.createArcs(
				ForestYamagataPolylineAction.collectSegments(rinpan.getRecordArrayAlive()).values());
		// The edges are cut at (10,0) and (10,10), where the shared edge meets the outer edges,
		// which gives arcs of 10, 30 and 30.
		assertEquals(3, arcsRinpan.length);
		double length = 0.0;
		for (int i = 0; i < arcsRinpan.length; i++) {
			length += arcsRinpan[i].getLength2D();
		}
		// 10 + 30 + 30 = 70, so the shared edge is counted once; the two perimeters of 40 would
		// give 80.
		assertEquals(70.0, length, 1.0e-9);
		// 小班界は林班界の上にない辺(x=5)だけ
		java.util.LinkedHashMap<String, org.jogamp.vecmath.Point3d[]> segments =
				ForestYamagataPolylineAction.collectSegments(shouhan.getRecordArrayAlive());
		// The return value is unused and segments is read afterwards, so removeOnBoundary edits
		// the map in place, leaving only the x=5 edge for createArcs.
		ForestYamagataPolylineAction.removeOnBoundary(segments, rinpan.getRecordArrayAlive());
		Polyline3d[] arcsShouhan = ForestYamagataPolylineAction.createArcs(segments.values());
		assertEquals(1, arcsShouhan.length);
		assertEquals(10.0, arcsShouhan[0].getLength2D(), 1.0e-9);
		// Each of the three arcs becomes one record, and the layer carries an RCITY field.
		SHPData lines = ForestYamagataPolylineAction.createPolylineShp(arcsRinpan, "line.shp", false, report);
		assertEquals(3, lines.getRecordSize());
		assertTrue(lines.getDbfData().hasFieldName("RCITY"));
	}
}
