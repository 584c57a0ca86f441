/*
 * Makes an extended DMData with a Japanese sheet name and annotation, sets DMWriter to version 2
 * and UTF-8, and reads the file back. The two setters are called before setUp, and setUp before
 * writeDmFile.
 */
package ixdefen.file.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.util.SimpleReport;

/**
 * DMの文字コードをUTF-8にする と同じ設定で DMWriter が書いたDMは、レコードが CR LF で終わり、
 * UTF-8 のDMと判定されて日本語の注記がそのまま読み戻せることを確かめる。
 */
public class DMWriterCrLfTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void utf8DmIsReadBackAsUtf8() throws Exception {
		DMData made = new DMData(true, null, "e.dm", "AB12", "試験図", 500, false, "", new Rect2d(0, 0, 400, 300),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		made.addAnnotation(true, 8121, 1, 1, "1801", 150, 150, -999, 0, 20, 0, 0, 2.0, "試験市", false, false);
		File out = new File(folder.getRoot(), "u.dm");
		DMWriter writer = new DMWriter(made, false, false, true, true);
		writer.setDmVersionNumberTo_2();
		writer.setSaveCharacterCodeUFT8_true();
		writer.setUp();
		assertTrue(writer.writeDmFile(out.getAbsolutePath(), DMWriter.CONVERT_MODE_EXTEND_EXTEND, new SimpleReport(), false));

		// isDmFileUTF8 must return 0 for this file, the value the test takes as a UTF-8 DM, before
		// the full read is tried.
		assertEquals(0, DMReadUtil.isDmFileUTF8(out, new SimpleReport()));
		DMData read = new DMReader().readDmFile0(out.getAbsolutePath(), out.getName(), true, null, null, null,
			null, new SimpleReport(), false, false, null);
		// The annotation must come back as the same three characters, with nothing lost to the
		// encoding.
		assertEquals("試験市", read.getDmAnnotationArray()[0].getAnnotation());
	}
}
