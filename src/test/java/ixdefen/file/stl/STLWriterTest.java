/*
 * Writes one triangle as ASCII STL with a title and checks that the title is on the same line as
 * solid and endsolid.
 */
package ixdefen.file.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.TriPoint;
import ixdefen.util.SimpleReport;

/**
 * アスキー形式のSTL：ヘッダ行に付加する文字列は "solid" と同じ行に書く
 */
public class STLWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void titleStaysOnSolidLines() throws Exception {
		File file = folder.newFile("a.stl");
		TriPoint[] triPoints = { new TriPoint(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 1)) };
		assertTrue(STLWriter.saveStlFileAsccii0(triPoints, "test", 3, file, new SimpleReport()));
		List<String> lines = Files.readAllLines(file.toPath());
		// Trimming ignores indentation and line-end spaces; the second line must already be the
		// facet, so the title has no line of its own.
		assertEquals("solid test", lines.get(0).trim());
		assertTrue(lines.get(1).trim().startsWith("facet normal"));
		assertEquals("endsolid test", lines.get(lines.size() - 1).trim());
	}
}
