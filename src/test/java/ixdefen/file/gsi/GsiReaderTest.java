/*
 * Writes small GSI numeric-map line (.arc) and attribute (.atr) files and reads them with
 * ArcReader and AtrReader into one shared GsiData. Lines go to getArcList and positioned points go
 * to getElevationList. A failed read throws ParsingErrorException and leaves the earlier results
 * in place.
 */
package ixdefen.file.gsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

import ixdefen.geometry.Polyline2d;

/**
 * 数値地図の線データ(.arc)と属性データ(.atr)から GsiData に入るもの。
 */
public class GsiReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The files are written in MS932 because the attribute text contains Japanese characters.
	 */
	private String write(String name, String text) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(Charset.forName("MS932")));
		return file.getAbsolutePath();
	}

	@Test
	public void arcAndAtrFillLinesAndElevationPoints() throws Exception {
		GsiData data = new GsiData();
		// ２本目は１点なので線にならない
		String arc = write("a.arc", "L0001,5101,3\n100.0,200.0\n110.0, 210.0\n\n120.0 220.0\nL0002,5102,1\n1.0,2.0\n");
		assertTrue(new ArcReader().readArcFile(arc, data));
		assertEquals(1, data.getArcList().size());
		Polyline2d line = (Polyline2d) data.getArcList().get(0);
		assertEquals(3, line.npoints);
		// X(北)とY(東)を入れ替える
		assertEquals(220.0, line.xpoints[2], 0.0);
		assertEquals(120.0, line.ypoints[2], 0.0);

		// 位置の無いレコードは属性だけ
		String atr = write("a.atr", "L0001,5101,国道\nP0001,7101,-300.5,400.25,25.3,三角点\n");
		assertTrue(new AtrReader().readAtrFile(atr, data));
		assertEquals(1, data.getElevationList().size());
		Point3d point = (Point3d) data.getElevationList().get(0);
		// The P record's "-300.5,400.25,25.3" is swapped the same way, and its third value becomes
		// Z.
		assertEquals(new Point3d(400.25, -300.5, 25.3), point);

		// 座標が足りない
		try {
			// The header promises two points, but only one follows.
			new ArcReader().readArcFile(write("b.arc", "L0003,5101,2\n1.0,2.0\n"), data);
			fail();
		} catch (ParsingErrorException e) {
			// The broken line is not added, so the list still holds only the line from the first
			// file.
			assertEquals(1, data.getArcList().size());
		}
	}
}
