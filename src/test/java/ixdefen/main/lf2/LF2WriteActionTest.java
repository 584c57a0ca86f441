/*
 * Writes a one-field LF2Data with LF2WriteAction.process1 in both the LF2 and SYLK save types,
 * then reads each file back with LF2Reader.readFileSet and checks the field and its point count.
 * Every test starts from oneField, which registers four points through point() and builds a closed
 * ring of five references to them. The second test reads and rewrites the saved file as
 * Windows-31J text to insert an extra row before reading it back.
 */
package ixdefen.main.lf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2Reader;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.LandReport;
import ixdefen.util.SimpleReport;

/**
 * 保存 地籍フォーマット2000 と 保存 SYLK形式 で書いたファイルを開き直すと、筆が筆界点とともに読めること。
 */
public class LF2WriteActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates a point record with Z -999.0 that also carries its coordinates as text from
	 * Double.toString. It registers the record in lf2Data before returning it, so the field's ring
	 * refers to records the data already holds.
	 */
	private static LF2PntRec point(LF2Data lf2Data, String name, double x, double y) {
		LF2PntRec pntRec = new LF2PntRec(x, y, -999.0, name, Double.toString(x), Double.toString(y), null,
				1, 1, 1, "", 1, 1, null, null, -1);
		lf2Data.addPntRec(pntRec);
		return pntRec;
	}

	/** 4点の筆が1つ */
	private LF2Data oneField() {
		LF2Data lf2Data = new LF2Data("a.pol", new File(folder.getRoot(), "a.pol").getAbsolutePath());
		// 点名は半角
		LF2PntRec[] points = {point(lf2Data, "P1", 0, 0), point(lf2Data, "P2", 10, 0), point(lf2Data, "P3", 10, 10),
				point(lf2Data, "P4", 0, 10)};
		// The ring runs P1, P4, P3, P2 and back to P1, which is five entries; this is why both
		// tests expect getPointCount() to be 5.
		LF2PntRec[] ring = {points[0], points[3], points[2], points[1], points[0]};
		// The polyline copies the ring's coordinates in the same order, so the geometry and the
		// point references stay index-for-index parallel.
		Polyline3d polyline3d = new Polyline3d(ring.length);
		for (LF2PntRec p : ring) {
			polyline3d.add(p.getCoordX(), p.getCoordY(), p.getCoordZ());
		}
		lf2Data.addField(new LF2Field(LF2Field.FIELD_TYPE_FIELD, 1, 1, "大字", "小字", "1", ring, null, 0, polyline3d,
				lf2Data));
		return lf2Data;
	}

	@Test
	public void savedFilesReopenWithTheirFields() throws Exception {
		LF2Data lf2Data = oneField();

		// Parallel arrays: index i pairs a file name with the save type used to write it.
		String[] names = {"b.pol", "c.pol.slk"};
		int[] saveTypes = {LF2WriteAction.SAVE_TYPE_LF2, LF2WriteAction.SAVE_TYPE_SYLK};
		for (int i = 0; i < names.length; i++) {
			File file = new File(folder.getRoot(), names[i]);
			// メニューからの保存と同じく allInRect は true
			LF2WriteAction.process1(file, lf2Data, 0, true, true, true, saveTypes[i], false, false, new LandReport());

			LF2Data read = new LF2Data(file.getName(), file.getAbsolutePath());
			// isSlk is passed to readFileSet, so each file is read back in the format it was
			// written in.
			boolean isSlk = saveTypes[i] == LF2WriteAction.SAVE_TYPE_SYLK;
			assertTrue(names[i], new LF2Reader().readFileSet(file.getAbsolutePath(), true, isSlk, false, read,
					new SimpleReport(), false, null));
			assertEquals(names[i], 1, read.getFieldList().size());
			assertEquals(names[i], 5, ((LF2Field) read.getFieldList().get(0)).getPointCount());
		}
	}

	/** 図形の点の行に項目が1つしかない行は飛ばし、筆は残りの行の筆界点で読む */
	@Test
	public void figurePointRowWithOneColumnIsSkipped() throws Exception {
		LF2Data lf2Data = oneField();
		File file = new File(folder.getRoot(), "b.pol");
		LF2WriteAction.process1(file, lf2Data, 0, true, true, true, LF2WriteAction.SAVE_TYPE_LF2, false, false, new LandReport());
		Charset charset = Charset.forName("Windows-31J");
		List<String> lines = Files.readAllLines(file.toPath(), charset);
		// Inserts a row holding only the full-width text "Ｐ１" as the second line; the reader must
		// skip it and still build the field from the other rows.
		lines.add(1, "Ｐ１");
		Files.write(file.toPath(), lines, charset);

		LF2Data read = new LF2Data(file.getName(), file.getAbsolutePath());
		assertTrue(new LF2Reader().readFileSet(file.getAbsolutePath(), true, false, false, read, new SimpleReport(), false,
				null));
		LF2Field field = (LF2Field) read.getFieldList().get(0);
		assertEquals(5, field.getPointCount());
		// Every boundary point must still resolve to a record after the extra row; none may be
		// null.
		for (LF2PntRec p : field.getBoundaryPoints()) {
			assertNotNull(p);
		}
	}
}
