/*
 * Writes a .par file of height corrections and an .out file of two points, reads both back through
 * PARFileUtil and OUTFileDataUtil, and feeds them to OUTPatchJgdTransform1Action.convert. The test
 * then checks the returned counts and the UTF-8 text that convert prints.
 */
package ixdefen.main.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.out.OUTFileData;
import ixdefen.file.out.OUTFileDataUtil;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.BufferReport;

/**
 * outファイルの点の標高に.parの補正量が加わり（順変換）、補正面の外の点は書かれないことを確かめる。
 */
public class OUTPatchJgdTransform1ActionTest {

	@Test
	public void addsTheParCorrectionToEachHeight() throws Exception {
		File dir = Files.createTempDirectory("out").toFile();
		File par = new File(dir, "h.par");
		// Four mesh codes all carry dH 0.25, so whichever of them the first point falls in, its
		// correction is 0.25.
		Files.write(par.toPath(), "MeshCode dH(m)\n53394611 0.25\n53394612 0.25\n53394621 0.25\n53394622 0.25\n"
				.getBytes(StandardCharsets.UTF_8));
		// 経度・緯度(系0)の点。2点目は補正面の外。outは既定の文字コードで読まれる
		File out = new File(dir, "a.out");
		Files.write(out.toPath(), ("# 標高成分 変換\n35.680 139.770 10.000 10.100 0\n36.500 139.770 5.000 5.100 0\n")
				.getBytes(Charset.defaultCharset()));

		BufferReport report = new BufferReport();
		// The grid is built from the parsed .par data and must exist before convert is called,
		// since it supplies the correction values.
		RectGridBL grid = PARFileUtil.createRectGridBl_z(PARFileUtil.readParFile_h(par, report));
		OUTFileData data = OUTFileDataUtil.readOutFile(out, report);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The system number 0 matches the latitude/longitude points in the .out file. The
		// PrintStream is created with UTF-8 so that decoding it below with UTF-8 is exact.
		int[] counts = OUTPatchJgdTransform1Action.convert(data, 0, grid, true, true, new PrintStream(bytes, true, "UTF-8"));

		// Two input points give the count pair {1, 1}.
		assertArrayEquals(new int[] { 1, 1 }, counts);
		String[] lines = bytes.toString("UTF-8").split("\\R");
		// Two lines come out: the header line, then the first point only.
		assertEquals(2, lines.length);
		// The fourth column is 10.000 + 0.25 = 10.250 and the fifth is the correction 0.250. The
		// input's fourth value, 10.100, plays no part.
		assertEquals("35.680,139.770,10.000,10.250,0.250", lines[1]);
	}
}
