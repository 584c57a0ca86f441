/*
 * Checks the forest attribute jobs as static calls on small rectangle polygons built by
 * ForestPolygonJobsTest's helpers. It covers the zoning check of the works against the
 * compartments, the forest-type comparison, recovering blank zoning from older works, building the
 * forest book CSV, and turning parcel numbers into the chiban-one form. Every test sends its
 * messages to one shared report.
 */
package ixdefen.main.forest;

import static ixdefen.main.forest.ForestPolygonJobsTest.polygons;
import static ixdefen.main.forest.ForestPolygonJobsTest.rect;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

import org.jogamp.vecmath.Vector3d;

/**
 * 林班図整備の属性を扱う処理(高知県のゾーニング・林相・森林簿、宮崎県の地番1)の規則。
 */
public class ForestAttributeJobsTest {
	/**
	 * All the jobs write to this report; no test asserts anything on it.
	 */
	private final SimpleReport report = new SimpleReport();

	@Test
	public void zoningOfTheWorksMustBeAllowedByTheCompartment() {
		// polygons takes the field names and rect adds a rectangle with its values in field order,
		// returning the record.
		SHPData shouhan = polygons("林班番号", "小班番号", "ゾーニング", "長期保安F");
		rect(shouhan, 0, 0, 10, 10, "1", "1", "2", "");
		rect(shouhan, 10, 0, 20, 10, "1", "2", "3", "2");
		rect(shouhan, 20, 0, 30, 10, "1", "3", "1", "");
		rect(shouhan, 30, 0, 40, 10, "1", "4", "4", "1");
		SHPData segyou = polygons("林班番号", "小班番号", "ゾーニング", "TABLE065");
		rect(segyou, 0, 0, 10, 10, "1", "1", "1", "4");
		rect(segyou, 10, 0, 20, 10, "1", "2", "1", "3");
		rect(segyou, 20, 0, 30, 10, "1", "3", "4", "2");
		rect(segyou, 30, 0, 40, 10, "1", "4", "1", "1");
		rect(segyou, 40, 0, 50, 10, "1", "5", "1", "1");
		// 3のゾーニングに1、1のゾーニングにTABLE065の2、新小班のない施業。長期保安F=1は対象外
		CheckInfo checkInfo = new CheckInfo(10);
		// Lot 2, lot 3 and works 5 at x 40..50 are flagged; lot 4 is skipped for its flag and lot
		// 1 passes.
		assertEquals(3, ForestKouchiCheckZoningAction.check(shouhan, segyou, checkInfo, report));
		assertEquals(3, checkInfo.size());
	}

	@Test
	public void forestTypeOfTheWorksIsComparedWithTheCompartmentContainingIt() {
		SHPData shouhan = polygons("林相");
		rect(shouhan, 0, 0, 20, 20, "スギ");
		SHPData segyou = polygons("林相");
		rect(segyou, 0, 0, 10, 10, " スギ ");
		rect(segyou, 10, 10, 20, 20, "ヒノキ");
		rect(segyou, 50, 50, 60, 60, "スギ");
		// The three works are one with the same species padded by spaces, one with a different
		// species inside the compartment, and one at 50..60 outside it. Two of them are counted.
		assertEquals(2, ForestKouchiCheckSameRinsouAction.check(shouhan, segyou, "林相", new CheckInfo(10), report));
	}

	@Test
	public void blankZoningIsRecoveredFromTheOldWorks() {
		SHPData segyouOld = polygons("ゾーニング", "TABLE065");
		rect(segyouOld, 0, 0, 20, 10, "3", "4");
		SHPData segyouNew = polygons("ゾーニング", "TABLE065");
		SHPRecord blank = rect(segyouNew, 0, 0, 10, 10, "", "2");
		SHPRecord set = rect(segyouNew, 10, 0, 20, 10, "2", "0");
		rect(segyouNew, 30, 0, 40, 10, "0", "0");
		CheckInfo checked = new CheckInfo(10);
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
		// Both records inside the old polygon at x 0..20 are filled: blank takes zoning 3 and
		// keeps its TABLE065 2, and set keeps zoning 2 and takes TABLE065 4. Only the empty zoning
		// and the 0 TABLE065 are replaced.
		assertEquals(2, ForestKouchiRecoverZoningAction.recover(segyouNew, segyouOld, checked, new CheckInfo(10), edit, report));
		assertEquals(3, blank.getAttributeInt("ゾーニング"));
		assertEquals(2, blank.getAttributeInt("TABLE065"));
		assertEquals(2, set.getAttributeInt("ゾーニング"));
		assertEquals(4, set.getAttributeInt("TABLE065"));
		assertEquals(1, checked.size());
	}

	@Test
	public void forestBookHasOneRowPerWorksWithAreaAndMapLink() {
		SHPData segyou = polygons("林班番号", "樹種", "地図リンク");
		rect(segyou, 0, 0, 100, 100, "12", "スギ", "K001");
		ArrayList<String[]> define = new ArrayList<String[]>();
		define.add(new String[] { "林班番号", "N" });
		define.add(new String[] { "樹種", "C" });
		define.add(new String[] { "なし", "" });
		// Each define row is a field name and a type: N is written bare, C in double quotes, and
		// なし, which the works do not have, gives an empty column.
		CSVData book = ForestKouchiCreateForestAction.createBook(segyou,
				new CSVData(new File("define.csv"), define), new File("book.csv"), report);
		assertEquals(1, book.getRowCount());
		assertEquals("12", book.getString(0, 0));
		assertEquals("\"スギ\"", book.getString(0, 1));
		assertEquals("", book.getString(0, 2));
		// The 100 by 100 rectangle's 10000 square units appear as 1.00.
		assertEquals("1.00", book.getString(0, ForestKouchiCreateForestAction.COLUMN_AREA));
		assertEquals("\"K001\"", book.getString(0, ForestKouchiCreateForestAction.COLUMN_MAP_LINK));
	}

	@Test
	public void chibanOneIsTheHalfWidthChibanWithHyphenBranches() {
		// Full-width digits become half-width, and 番, 番地 and の before a branch number all become a
		// hyphen; a final 番 with no branch is dropped.
		assertEquals("123-4", ForestMiyazakiChisekiChibanAction.getChibanOne("１２３番４"));
		assertEquals("123-4", ForestMiyazakiChisekiChibanAction.getChibanOne("123番地4"));
		assertEquals("123", ForestMiyazakiChisekiChibanAction.getChibanOne("123番"));
		assertEquals("45-6", ForestMiyazakiChisekiChibanAction.getChibanOne("45の6"));
		SHPData chiseki = polygons("地番");
		SHPRecord record = rect(chiseki, 0, 0, 10, 10, "７番地");
		// The result is the number of records filled, 1 here, with 7番地 giving 7; -1 comes back
		// once the field already exists.
		assertEquals(1, ForestMiyazakiChisekiChibanAction.addChibanOne(chiseki, report));
		assertEquals("7", record.getAttributeString(ForestMiyazakiChisekiChibanAction.NAME_CHIBAN_ONE));
		// 2回目はフィールドを加えない
		assertEquals(-1, ForestMiyazakiChisekiChibanAction.addChibanOne(chiseki, report));
	}
}
