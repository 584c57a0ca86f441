/*
 * Reads a small OBJ text in which one face names a vertex that has not been defined, and checks
 * that the reader keeps going.
 */
package ixdefen.file.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.util.SimpleReport;

/**
 * OBJを読むテスト
 */
public class OBJReaderTest {

	/** 4番目の頂点番号がまだない四角形の面は飛ばし、残りの面は読む */
	@Test
	public void skipsQuadWhoseFourthVertexIsMissing() throws Exception {
		File file = File.createTempFile("quad", ".obj");
		file.deleteOnExit();
		// Only three vertices exist, so "f 1 2 3 4" points past them, while "f 1 2 3" is valid.
		Files.write(file.toPath(), "v 0 0 1\nv 1 0 1\nv 1 1 1\nf 1 2 3 4\nf 1 2 3\n".getBytes("US-ASCII"));
		OBJReader reader = new OBJReader();
		assertTrue(reader.readObjFile(file.getAbsolutePath(), new SimpleReport()));
		// The single triangle comes from the second face. The quad is skipped rather than failing
		// the whole read.
		assertEquals(1, reader.getTriPoint().length);
	}
}
