/*
 * Checks the static readGik on a one-line Windows-31J CSV and on an empty file.
 */
package ixdefen.main.gik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.gik.GIKData;
import ixdefen.file.gik.GIKPoint;
import ixdefen.util.BufferReport;

/**
 * 街区点CSVの行が、測量X・Yを入れ替えた点と地盤高のZになり、点の無いファイルは読まないことを確かめる。
 */
public class GIKReadActionTest {

	@Test
	public void readsBlockPointsWithGroundHeight() throws Exception {
		File dir = Files.createTempDirectory("gik").toFile();
		File csv = new File(dir, "GAIKU.csv");
		// 11列目が名称、12列目が測量X、13列目が測量Y、15列目が地盤高
		Files.write(csv.toPath(), "a,b,0,d,e,f,g,h,i,j,P1,-35000.5,-20000.25,,12.5\n".getBytes("Windows-31J"));
		GIKData gikData = GIKReadAction.readGik(csv, new BufferReport());
		GIKPoint[] points = gikData.getPointArray();
		assertEquals(1, points.length);
		assertEquals("P1", points[0].getName());
		// Survey Y -20000.25 comes back as getCoordX and survey X -35000.5 as getCoordY, so
		// dropping the swap would show as exchanged values; column 14 is left empty.
		assertEquals(-20000.25, points[0].getCoordX(), 1e-9);
		assertEquals(-35000.5, points[0].getCoordY(), 1e-9);
		assertEquals(12.5, points[0].getCoordZ(), 1e-9);

		File empty = new File(dir, "EMPTY.csv");
		Files.write(empty.toPath(), new byte[0]);
		// A zero-byte file gives null rather than a GIKData with no points, so callers must check
		// for null.
		assertNull(GIKReadAction.readGik(empty, new BufferReport()));
	}
}
