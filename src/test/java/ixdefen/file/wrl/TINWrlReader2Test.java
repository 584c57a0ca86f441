/*
 * Reads a VRML file holding one textured IndexedFaceSet with TINWrlReader2. The coordinate and
 * texture point lists are passed in, so each test checks a different way of writing them.
 */
package ixdefen.file.wrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.util.SimpleReport;

/**
 * テクスチャ付きVRMLの読み込み
 */
public class TINWrlReader2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The two faces are split by -1 in coordIndex and share four points. Caller text is put
	 * directly before "]", so whether it ends in a space decides whether the last value touches
	 * the bracket.
	 */
	private TINWrlReader2 read(String coordPoints, String texPoints) throws Exception {
		File file = folder.newFile("a.wrl");
		String text = "#VRML V2.0 utf8\n"
				+ "Shape {\n"
				+ " appearance Appearance {\n"
				+ "  texture ImageTexture {\n"
				+ "   url \"a.jpg\"\n"
				+ "  }\n"
				+ " }\n"
				+ " geometry IndexedFaceSet {\n"
				+ "  coord Coordinate {\n"
				+ "   point [ " + coordPoints + "]\n"
				+ "  }\n"
				+ "  coordIndex [ 0, 1, 2, -1, 0, 2, 3, -1 ]\n"
				+ "  texCoord TextureCoordinate {\n"
				+ "   point [ " + texPoints + " ]\n"
				+ "  }\n"
				+ "  texCoordIndex [ 0, 1, 2, -1, 0, 2, 3, -1 ]\n"
				+ " }\n"
				+ "}\n";
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		TINWrlReader2 reader = new TINWrlReader2();
		assertTrue(reader.readWrlFile(file.getAbsolutePath(), TINWrlReader2.COORD_TYPE_MATH, true, new SimpleReport()));
		return reader;
	}

	/** 整数のテクスチャ座標 "0 0, 1 0" も読み、画像の範囲は座標の範囲になる */
	@Test
	public void shortTextureCoordinatesAreRead() throws Exception {
		// The texture values here are integers, and the extent of the coordinates gives 100 to 200
		// in both directions.
		TINWrlReader2 reader = read("100 100 5, 200 100 5, 200 200 5, 100 200 5 ", "0 0, 1 0, 1 1, 0 1");
		Rect2d rect = reader.getSheetRect();
		assertNotNull(rect);
		assertEquals(100.0, rect.minX, 1e-9);
		assertEquals(200.0, rect.maxY, 1e-9);
	}

	/** 閉じ括弧に付けて書いた最後の点 "5]" も読む */
	@Test
	public void lastPointAgainstBracketIsRead() throws Exception {
		TINWrlReader2 reader = read("100 100 5, 200 100 5, 200 200 5, 100 200 5", "0.25 0.25, 0.75 0.25, 0.75 0.75, 0.25 0.75");
		// Here the last z is written as "5]", and both triangles must still be read.
		assertEquals(2, reader.getCount());
	}
}
