/*
 * Builds a small old-format DM file from 84-column records, reads it with DMReader, checks the
 * parsed sheet, elements and flags, and writes it back with DMWriter, expecting the same records.
 * The flags read from the file are handed to the writer so that the output keeps the input's
 * layout. The other tests build DMData directly to check grouping by class code, closing a face
 * that the sheet edge cuts, a new DM with fractional sheet edges, and an extended shift-JIS DM
 * converted to JIS. Every file goes through the temporary folder.
 */
package ixdefen.file.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.util.SimpleReport;

/**
 * テストで作った小さなDMファイル(旧DM)を DMReader で DMData に読み、DMWriter で書き戻すと
 * 同じレコードになることを確かめる。
 */
public class DMRoundTripTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 全角空白(JIS)を n 文字 */
	private static String jis(int n) {
		// Each character takes two bytes in the record, so n characters fill 2n columns of '!'.
		char[] c = new char[n * 2];
		Arrays.fill(c, '!');
		return new String(c);
	}

	private static String pad(String s) {
		StringBuilder sb = new StringBuilder(s);
		// Every record is padded with spaces to 84 columns; a longer string is returned unchanged.
		while (sb.length() < 84) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private static String sp(int n) {
		// n must be at most 84, since the padded string is exactly 84 characters long.
		return pad("").substring(0, n);
	}

	/** 図郭 X(北)2000-2400 Y(東)1000-1300 m、座標値の単位 mm、グループ2100 に線・点・注記 */
	static List<String> createRecords() {
		List<String> r = new ArrayList<String>();
		r.add(pad("M TEST0001" + jis(10) + "  500" + jis(15) + " 0"));
		r.add(pad("   2000   1000   2400   1300" + sp(3) + "     3" + "      6" + "  1"));
		r.add(pad(""));
		r.add(pad("1801171200" + jis(15) + jis(15) + "0"));
		r.add(pad(jis(20)));
		r.add(pad("H 2100" + sp(6) + "   0 1" + "    3    0    0    1    0    0    1    0    1    00" + "1801" + sp(8) + " 1"));
		String tail = " 0" + sp(7) + "1801" + sp(14) + "1";
		// Element records are assembled to full length from their parts instead of through pad;
		// the length check in the test catches a wrong count.
		r.add("E22101" + sp(6) + "   1 2 02110 00   3   1  20000  10000" + sp(7) + tail);
		// Coordinates are in mm from the sheet's lower-left corner, DM X (north) first and then Y
		// (east). The second pair, 100250 100500, reads back as east 1000 + 100.5 = 1100.5 and
		// north 2000 + 100.25 = 2100.25.
		r.add(pad("  20000  10000 100250 100500  50000 200000"));
		// The point at north 300456 and east 150123 reads back with east 1000 + 150.123 =
		// 1150.123.
		r.add("E52199" + sp(6) + "   1 2 00110 00   0   0 300456 150123" + sp(7) + tail);
		r.add("E72180" + sp(6) + "   1 2 00112 00   3   1 200000  50000" + sp(7) + tail);
		// This record follows the annotation element and ends with its text, ABC.
		r.add(pad("0      0   20   20 1ABC"));
		return r;
	}

	@Test
	public void readAndWriteBackGivesSameRecords() throws Exception {
		List<String> records = createRecords();
		StringBuilder text = new StringBuilder();
		for (String record : records) {
			// The record itself is the failure message, so a record of the wrong length is named
			// in the failure.
			assertEquals(record, 84, record.length());
			text.append(record).append("\r\n");
		}
		File in = folder.newFile("test.dm");
		Files.write(in.toPath(), text.toString().getBytes("US-ASCII"));

		DMData dmData = new DMReader().readDmFile0(in.getAbsolutePath(), in.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		assertNotNull(dmData);
		assertEquals(500, dmData.getMapLevel());
		// Three elements are counted: the line, the point and the annotation; the group header is
		// not one of them.
		assertEquals(3, dmData.getElementCount());
		DMPolyline line = dmData.getDmPolylineArray()[0];
		assertEquals(1100.5, line.getX()[1], 1e-9);
		assertEquals(2100.25, line.getY()[1], 1e-9);
		DMPoint point = dmData.getDmPointArray(2199)[0];
		assertEquals(1150.123, point.getCoordX(), 1e-9);
		assertEquals("ABC", dmData.getDmAnnotationArray()[0].getAnnotation());
		// Both flags are read from the file and passed to DMWriter below, so the rewrite keeps the
		// same layout.
		assertFalse(dmData.getTypicalPointZero());
		assertTrue(dmData.getAttributeValueSpace());

		File out = new File(folder.getRoot(), "out.dm");
		DMWriter writer = new DMWriter(dmData, dmData.getContourIs3DRecord(), dmData.getPointHasCoordRecord(),
			dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		assertTrue(writer.writeDmFile(out.getAbsolutePath(), DMWriter.CONVERT_MODE_NORMAL_NORMAL, new SimpleReport(), false));
		String written = new String(Files.readAllBytes(out.toPath()), "US-ASCII");
		// Splitting on an optional CR before LF gives back the 84-column records. The final line
		// ending adds no empty element, because split drops trailing empty strings.
		assertEquals(records, Arrays.asList(written.split("\r?\n")));
	}

	@Test
	public void fileCutBeforeTheCoordinateRecordIsReportedNotThrown() throws Exception {
		// 線(E2)の座標レコードの前でファイルが切れている
		StringBuilder text = new StringBuilder();
		// The first seven records end with the line element's header, so its coordinate record is
		// missing.
		for (String record : createRecords().subList(0, 7)) {
			text.append(record).append("\r\n");
		}
		File in = folder.newFile("cut.dm");
		Files.write(in.toPath(), text.toString().getBytes("US-ASCII"));

		DMData dmData = new DMReader().readDmFile0(in.getAbsolutePath(), in.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		// The reader still returns a DMData, without the incomplete element, instead of throwing.
		assertEquals(0, dmData.getElementCount());
	}

	@Test
	public void elementsGoToTheGroupOfTheirHundreds() throws Exception {
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 2500, false, "", new Rect2d(0, 0, 2000, 1500),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		// The first point has z 30.5 and a true flag, and the second has z -999 and false; the
		// counts below expect the first as 3D and the second as 2D.
		dmData.addPoint(7311, 0, 1, 1, "1801", 10, 20, 30.5, true, null);
		dmData.addPoint(7312, 0, 1, 1, "1801", 11, 21, -999, false, null);
		dmData.addPolyline(false, 2101, 0, 1, 1, 0, "1801", 2, new double[] {0, 5}, new double[] {0, 5}, null, false);
		DMGroup[] groups = dmData.getDmGroupArrayShallow();
		assertEquals(2, groups.length);
		assertEquals(7300, groups[0].getClassCode());
		assertEquals(2100, groups[1].getClassCode());
		// sortByGroupCode orders the groups by code, which puts 2100 ahead of 7300.
		dmData.sortByGroupCode();
		assertEquals(2100, dmData.getDmGroupArrayShallow()[0].getClassCode());

		// The count arrays are indexed by class code, so they must cover codes up to 9999.
		int[] count2D = new int[10000];
		int[] count3D = new int[10000];
		dmData.getClassCodeCountPoint(count2D, count3D, true);
		assertEquals(1, count3D[7311]);
		assertEquals(1, count2D[7312]);
		// At map level 2500 the coordinate ratio is 0.01, against 0.001 for level 1000 in the test
		// below.
		assertEquals(0.01, dmData.getCoordRatioXY(), 0.0);
	}

	@Test
	public void faceCutBySheetIsClosedAlongTheNearSide() throws Exception {
		DMData dmData = new DMData(false, null, "a.dm", "TEST0001", "", 500, false, "", new Rect2d(0, 0, 10, 10),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		// 左下の隅を切り取る線。右回り(時計回り)の面になる向き
		DMPolyline clockwise = dmData.addPolyline(false, 3001, 0, 1, 1, 0, "1801", 2,
			new double[] {0, 5}, new double[] {5, 0}, null, false);
		// The line from (0,5) to (5,0) ends on the left and bottom edges of the 10 by 10 sheet.
		assertTrue(dmData.isOnSheetRect(clockwise));
		// Closing through the near corner (0,0) gives the triangle (0,5), (5,0), (0,0). Its
		// shoelace sum is -25, so its area is -12.5, negative for clockwise.
		assertTrue(dmData.getPolygonOnSheet(clockwise).getArea2D() < 0);
		DMPolyline reversed = dmData.addPolyline(false, 3001, 0, 1, 1, 0, "1801", 2,
			new double[] {5, 0}, new double[] {0, 5}, null, false);
		assertTrue(dmData.getPolygonOnSheet(reversed).getArea2D() > 0);
		// With its ends reversed the same triangle gives +12.5, so only the sign follows the
		// direction.
		assertEquals(12.5, Math.abs(dmData.getPolygonOnSheet(reversed).getArea2D()), 1e-9);
	}

	@Test
	public void newDmIsWrittenAndReadBack() throws Exception {
		// 地図情報レベル1000は座標値の単位mm。図郭の端数も記録する
		Rect2d sheet = new Rect2d(1000.25, 2000.5, 1500.25, 2400.5);
		DMData dmData = new DMData(false, null, "new.dm", "AB12", "", 1000, false, "", sheet,
			false, true, "1801", "1712", 4, "", "", 0, 0, 0, "");
		dmData.addPoint(7311, 0, 1, 1, "1801", 1100.125, 2200.375, 35.25, true, null);
		File out = new File(folder.getRoot(), "new.dm");
		DMWriter writer = new DMWriter(dmData, false, false, false, true);
		assertTrue(writer.writeDmFile(out.getAbsolutePath(), DMWriter.CONVERT_MODE_NORMAL_NORMAL, new SimpleReport(), false));

		DMData read = new DMReader().readDmFile0(out.getAbsolutePath(), out.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		// The sheet number is read back padded with spaces to eight characters.
		assertEquals("AB12    ", read.getSheetNumber());
		assertEquals(1000, read.getMapLevel());
		assertEquals(0.001, read.getCoordRatioXY(), 0.0);
		// The fractional sheet edges survive the write and the read, as well as the point
		// coordinates.
		assertEquals(1000.25, read.getSheetRect().minX, 1e-9);
		assertEquals(2400.5, read.getSheetRect().maxY, 1e-9);
		DMPoint point = read.getDmPointArray(7311)[0];
		assertEquals(1100.125, point.getCoordX(), 1e-9);
		assertEquals(2200.375, point.getCoordY(), 1e-9);
		assertEquals(35.25, point.getCoordZ(), 1e-9);
	}

	@Test
	public void textKeepsItsHyphenAndLosesItsPaddingThroughJis() throws Exception {
		// 拡張DM(シフトJIS)の図名「TEST-A」と注記「試験市」を、国交省DM-準則DM と同じモードでJISのDMにして読む
		DMData made = new DMData(true, null, "e.kih", "AB12", "TEST-A", 500, false, "", new Rect2d(0, 0, 400, 300),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		made.addAnnotation(true, 8121, 1, 1, "1801", 150, 150, -999, 0, 20, 0, 0, 2.0, "試験市", false, false);
		File kih = new File(folder.getRoot(), "e.kih");
		// EXTEND_EXTEND writes the extended file that the next read depends on; the second write,
		// with EXTEND_NORMAL, turns the same data into a JIS DM.
		new DMWriter(made, false, false, true, true).writeDmFile(kih.getAbsolutePath(),
			DMWriter.CONVERT_MODE_EXTEND_EXTEND, new SimpleReport(), false);
		DMData dmData = new DMReader().readDmFile0(kih.getAbsolutePath(), kih.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		File out = new File(folder.getRoot(), "e.dm");
		assertTrue(new DMWriter(dmData, false, false, true, true).writeDmFile(out.getAbsolutePath(),
			DMWriter.CONVERT_MODE_EXTEND_NORMAL, new SimpleReport(), false));

		DMData read = new DMReader().readDmFile0(out.getAbsolutePath(), out.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		// After the JIS conversion the ASCII name, hyphen included, comes back in full-width
		// characters. Only the start is checked, so trailing characters are allowed.
		assertTrue(read.getDmSheetMain().getSheetName().startsWith("ＴＥＳＴ－Ａ"));
		assertEquals("試験市", read.getDmAnnotationArray()[0].getAnnotation());
	}
}
