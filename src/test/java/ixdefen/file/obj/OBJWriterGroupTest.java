/*
 * Adds quadrilateral faces to an OBJWriter under group names, saves the file and checks the text.
 * Groups must come out sorted by name, and a quad must stay one four-vertex face.
 */
package ixdefen.file.obj;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

/**
 * グループのある面をOBJへ保存するテスト
 */
public class OBJWriterGroupTest {

	@Test
	public void writesGroupsInNameOrder() throws Exception {
		OBJWriter writer = new OBJWriter(new Rect2d(0.0, 0.0, 10.0, 10.0), 10);
		double[] x = { 0.0, 1.0, 1.0, 0.0 };
		double[] y = { 0.0, 0.0, 1.0, 1.0 };
		double[] z = { 1.0, 1.0, 1.0, 1.0 };
		// "b" is added before "a", so a passing order proves the groups are sorted by name and not
		// kept in insertion order.
		writer.addQuadrilateral("b", x, y, z);
		writer.addQuadrilateral("a", x, y, z);
		File file = File.createTempFile("group", ".obj");
		file.deleteOnExit();
		assertTrue(writer.writeObjFile(file.getAbsolutePath(), null, null, false));
		String text = new String(Files.readAllBytes(file.toPath()));
		// The first check also requires that "g a" is present at all, because indexOf returns -1
		// when it is missing.
		assertTrue(text.indexOf("g a") >= 0 && text.indexOf("g a") < text.indexOf("g b"));
	}

	/** 四角形の面は4頂点のf行になる */
	@Test
	public void writesQuadrilateralWithFourVertices() throws Exception {
		OBJWriter writer = new OBJWriter(new Rect2d(0.0, 0.0, 10.0, 10.0), 10);
		writer.addQuadrilateral("a", new double[] { 0.0, 1.0, 1.0, 0.0 }, new double[] { 0.0, 0.0, 1.0, 1.0 },
				new double[] { 1.0, 1.0, 1.0, 1.0 });
		File file = File.createTempFile("quad", ".obj");
		file.deleteOnExit();
		assertTrue(writer.writeObjFile(file.getAbsolutePath(), null, null, false));
		String text = new String(Files.readAllBytes(file.toPath()));
		// OBJ indices count from 1, so the first quad's face uses vertices 1 to 4. The file text
		// is the failure message.
		assertTrue(text, text.contains("f 1 2 3 4"));
	}
}
