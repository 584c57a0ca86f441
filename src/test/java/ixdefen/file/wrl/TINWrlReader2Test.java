/*
 * Writes small VRML files to a temporary folder and reads them with TINWrlReader2 in
 * COORD_TYPE_MATH mode. The checks cover textured faces, values written right against a closing
 * bracket, several face sets without a Separator, and VRML1 Coordinate3 nodes that are followed by
 * later faces. Each test asserts that readWrlFile returns true before it inspects the triangles,
 * the count or the sheet rectangle.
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
import ixdefen.geometry.TriPoint;
import ixdefen.util.SimpleReport;

/**
 * テクスチャ付きVRMLの読み込み
 */
public class TINWrlReader2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a VRML2 file with one textured Shape: four coordinate points and two triangles,
	 * (0,1,2) and (0,2,3), each closed by -1 in both coordIndex and texCoordIndex.
	 * TemporaryFolder.newFile throws if a.wrl already exists, so each test may call this only
	 * once.
	 */
	private TINWrlReader2 read(String coordPoints, String texPoints) throws Exception {
		File file = folder.newFile("a.wrl");
		// The coordinate text is pasted right before "]", so whether the last point touches the
		// bracket depends on whether the caller ends it with a space.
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
		// The coordinate string ends with a space, so the bracket stands apart here; only the
		// texture coordinates differ, being bare integers.
		TINWrlReader2 reader = read("100 100 5, 200 100 5, 200 200 5, 100 200 5 ", "0 0, 1 0, 1 1, 0 1");
		Rect2d rect = reader.getSheetRect();
		assertNotNull(rect);
		// The points span 100 to 200 in x and y, so the sheet rectangle has minX 100 and maxY 200.
		assertEquals(100.0, rect.minX, 1e-9);
		assertEquals(200.0, rect.maxY, 1e-9);
	}

	/** 閉じ括弧に付けて書いた最後の点 "5]" も読む */
	@Test
	public void lastPointAgainstBracketIsRead() throws Exception {
		// No trailing space, so the last point is written as "5]" against the bracket.
		TINWrlReader2 reader = read("100 100 5, 200 100 5, 200 200 5, 100 200 5", "0.25 0.25, 0.75 0.25, 0.75 0.75, 0.25 0.75");
		// The two -1-terminated index groups give two triangles.
		assertEquals(2, reader.getCount());
	}

	/** Separator の無い2つ目の IndexedFaceSet の三角形は、その面の点を使う */
	@Test
	public void secondFaceSetUsesItsOwnPoints() throws Exception {
		File file = folder.newFile("b.wrl");
		// Each Shape has its own four points and the same two triangles; no Separator encloses
		// either one.
		String shape = "Shape {\n geometry IndexedFaceSet {\n  coord Coordinate {\n   point [ %s ]\n  }\n"
				+ "  coordIndex [ 0, 1, 2, -1, 0, 2, 3, -1 ]\n }\n}\n";
		// The first square sits at x 0 to 10 with height 5, the second at x 20 to 30 with height
		// 7.
		String text = "#VRML V2.0 utf8\n" + String.format(shape, "0 0 5, 10 0 5, 10 10 5, 0 10 5")
				+ String.format(shape, "20 0 7, 30 0 7, 30 10 7, 20 10 7");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		TINWrlReader2 reader = new TINWrlReader2();
		assertTrue(reader.readWrlFile(file.getAbsolutePath(), TINWrlReader2.COORD_TYPE_MATH, true, new SimpleReport()));
		TriPoint[] triPoints = reader.getTriPoint();
		assertEquals(4, triPoints.length);
		// Triangle 2 is the second Shape's (0,1,2), so its apex0 is (20,0,7) and its apex1 is
		// (30,0,7).
		assertEquals(7.0, triPoints[2].apex0.z, 1e-9);
		assertEquals(30.0, triPoints[2].apex1.x, 1e-9);
		// Triangle 3 is the second Shape's (0,2,3), so its apex2 is point 3, (20,10,7), with
		// height 7.
		assertEquals(7.0, triPoints[3].apex2.z, 1e-9);
	}

	/** VRML1 で Separator 無しに続く Coordinate3 の点は、後の IndexedFaceSet の点になる */
	@Test
	public void laterCoordinate3StartsNewPoints() throws Exception {
		File file = folder.newFile("c.wrl");
		String face = "IndexedFaceSet {\n coordIndex [ 0, 1, 2, -1 ]\n}\n";
		// In VRML1, each Coordinate3 is followed by the same single-triangle face set, with no
		// Separator between them.
		String text = "#VRML V1.0 ascii\nCoordinate3 {\n point [ 0 0 5, 10 0 5, 10 10 5 ]\n}\n" + face
				+ "Coordinate3 {\n point [ 20 0 7, 30 0 7, 30 10 7 ]\n}\n" + face;
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		TINWrlReader2 reader = new TINWrlReader2();
		assertTrue(reader.readWrlFile(file.getAbsolutePath(), TINWrlReader2.COORD_TYPE_MATH, true, new SimpleReport()));
		TriPoint[] triPoints = reader.getTriPoint();
		assertEquals(2, triPoints.length);
		// The second triangle's apex0 is point 0 of the second Coordinate3, at x 20, not point 0
		// of the first.
		assertEquals(20.0, triPoints[1].apex0.x, 1e-9);
	}

	/** 閉じ括弧に付けて書いた最後の面の番号 "3]" も読む */
	@Test
	public void lastIndexAgainstBracketIsRead() throws Exception {
		File file = folder.newFile("d.wrl");
		// The last index group ends with "3]" against the bracket and has no closing -1.
		String text = "#VRML V2.0 utf8\nShape {\n geometry IndexedFaceSet {\n  coord Coordinate {\n"
				+ "   point [ 0 0 5, 10 0 5, 10 10 5, 0 10 5 ]\n  }\n  coordIndex [ 0, 1, 2, -1, 0, 2, 3]\n }\n}\n";
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		TINWrlReader2 reader = new TINWrlReader2();
		assertTrue(reader.readWrlFile(file.getAbsolutePath(), TINWrlReader2.COORD_TYPE_MATH, true, new SimpleReport()));
		// The unterminated last group still counts as a triangle, so there are two.
		assertEquals(2, reader.getCount());
	}
}
