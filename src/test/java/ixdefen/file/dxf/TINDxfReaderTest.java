/*
 * Reads a DXF with TINDxfReader in which a solid-fill HATCH comes just before a four-corner
 * 3DFACE, and checks the triangles and the bounding box built from it. The HATCH carries the
 * pattern name SOLID in group 2 and the solid-fill flag 70 = 1, which is the case where the face
 * must still be read as a 3DFACE.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.TriPoint;
import ixdefen.util.SimpleReport;

/**
 * TINの読み込み(DXF)：塗りつぶしハッチ(パターン名SOLID)の後の四角形の3DFACEは3DFACEとして2つの三角形になり、4隅とも範囲に入る。
 */
public class TINDxfReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void quadFaceAfterSolidHatchIsReadAsFaceInsideTheBounds() throws Exception {
		File file = folder.newFile("t.dxf");
		// The face has four distinct corners with Z values 1 to 4, so the apex heights of each
		// triangle show which corners it was built from.
		Files.write(file.toPath(), ("0\nSECTION\n2\nENTITIES\n"
				+ "0\nHATCH\n8\nH\n10\n0.0\n20\n0.0\n30\n0.0\n2\nSOLID\n70\n1\n"
				+ "0\n3DFACE\n8\nT\n10\n0.0\n20\n0.0\n30\n1.0\n11\n10.0\n21\n0.0\n31\n2.0\n"
				+ "12\n10.0\n22\n10.0\n32\n3.0\n13\n0.0\n23\n20.0\n33\n4.0\n"
				+ "0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));

		TINDxfReader reader = new TINDxfReader();
		assertTrue(reader.readDxfFile(file.getAbsolutePath(), false, new SimpleReport()));

		// 3DFACEの四角形は(1,2,3)と(1,3,4)に分かれる。SOLIDとして読むと(2,4,3)になる
		TriPoint[] triPoint = reader.createTriPoint();
		assertEquals(2, triPoint.length);
		// The second triangle (1, 3, 4) has corner 1 as apex0 and corner 4 as apex2; the SOLID
		// order (2, 4, 3) would give Z values of 2 and 3 instead.
		assertEquals(1.0, triPoint[1].apex0.z, 0.0);
		assertEquals(4.0, triPoint[1].apex2.z, 0.0);
		// Corner 4 at (0, 20, 4) is the only corner that reaches Y 20 and Z 4, so these bounds
		// show it was counted.
		assertEquals(20.0, reader.getBoundingBox().maxY, 0.0);
		assertEquals(4.0, reader.getBoundingBox().maxZ, 0.0);
	}
}
