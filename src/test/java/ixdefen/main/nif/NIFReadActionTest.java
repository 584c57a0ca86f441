/*
 * Checks NIFReadAction.listupFiles on a mix of a chosen file, a folder and a missing path. Also
 * checks that NIFReader.readNifFile still reads an annotation line that has no text and has lost
 * its trailing spaces.
 */
package ixdefen.main.nif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.nif.NIFWriter;
import ixdefen.util.BufferReport;

/**
 * 開く NIF2 で読むファイル: 選んだファイルはそのまま、選んだフォルダは直下の .dat だけ、無いものは報告して読まない。
 */
public class NIFReadActionTest {

	@Test
	public void listsSelectedFilesAndDatFilesOfFolders() throws Exception {
		File dir = Files.createTempDirectory("nif").toFile();
		File folder = new File(dir, "folder");
		File sub = new File(folder, "sub");
		sub.mkdirs();
		File inFolder = new File(folder, "a.DAT");
		File other = new File(folder, "b.txt");
		File inSub = new File(sub, "c.dat");
		File single = new File(dir, "x.dat");
		for (File f : new File[] {inFolder, other, inSub, single}) {
			// All four files are created empty; only their names and places matter.
			Files.write(f.toPath(), new byte[0]);
		}
		File missing = new File(dir, "none.dat");
		BufferReport report = new BufferReport();

		File[] files = NIFReadAction.listupFiles(new File[] {single, folder, missing}, report);

		// The result keeps the input order: x.dat first, then the folder's a.DAT, which matches
		// despite its upper-case extension. b.txt, sub/c.dat and the missing path are left out.
		assertArrayEquals(new File[] {single, inFolder}, files);
		// The report holds exactly one message: the missing file's absolute path followed by
		// がありません.
		assertEquals(missing.getAbsolutePath() + "がありません", report.toString());
	}

	@Test
	public void annotationLineWithoutTextIsRead() throws Exception {
		File file = new File(Files.createTempDirectory("nif").toFile(), "a.dat");
		NIFData src = new NIFData(file.getPath(), "a.dat");
		src.addPolyline(1101, 1, 1, 2, new double[] {0, 100}, new double[] {0, 0}, new double[] {-999, -999}, false);
		// The annotation has empty text at (40,60), on layer 1101 like the polyline.
		src.addAnnotation(1101, 2, 1, 40, 60, "", false, 0.0);
		new NIFWriter().writeNifFile(file.getPath(), src, new BufferReport(), false);
		// 行末の空白を削ったファイル: 文字のない注記の行は71カラム目より短い
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replaceAll(" +(\\r?\\n)", "$1").getBytes());

		NIFData nifData = NIFReader.readNifFile(file, new BufferReport());

		// The annotation count must still be 1 after the trailing spaces were removed.
		assertEquals(1, nifData.getAnnotationArray().length);
	}
}
