/*
 * Feeds hand-written minimal DXF text through DXFReader.readDxfFileAscii and checks the entities
 * that come back. Each test writes an ENTITIES section of group-code and value lines into a
 * temporary file. It reads the file with the same angle and report arguments and then inspects the
 * resulting DXFData.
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

import ixdefen.util.SimpleReport;

/**
 * 開く DXF：$ACADVERがなく20行に満たないDXFも読める。
 */
public class DXFReaderShortFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eighteenLinesWithOnePoint() throws Exception {
		File file = folder.newFile("p.dxf");
		// The text is 18 lines with no header section: the SECTION start, one POINT on layer A
		// with group codes 10, 20 and 30 for X, Y and Z, then ENDSEC and EOF.
		Files.write(file.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nPOINT\n8\nA\n10\n100.0\n20\n200.0\n30\n0.0\n"
				+ "0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));

		DXFData data = new DXFReader().readDxfFileAscii(file.getAbsolutePath(), false, Math.toRadians(5.0), null,
				new SimpleReport());

		DXFPoint[] points = data.getPointArray();
		assertEquals(1, points.length);
		assertEquals(100.0, points[0].getCoordX(), 0.0);
		assertEquals(200.0, points[0].getCoordY(), 0.0);
	}

	@Test
	public void clockwiseBulgeBeyondHalfCircleKeepsItsCentre() throws Exception {
		// (0,0)から(2,0)へ右回り270度の円弧(bulge=-tan(67.5度))。中心は(1,1)、半径は√2
		File file = folder.newFile("b.dxf");
		// A two-vertex open LWPOLYLINE (90 is the vertex count, 70 is 0 for no flags); group 42 on
		// the first vertex is the bulge of the segment to the second, and its negative sign makes
		// the arc clockwise.
		Files.write(file.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nLWPOLYLINE\n8\nA\n90\n2\n70\n0\n"
				+ "10\n0.0\n20\n0.0\n42\n-2.414213562373095\n10\n2.0\n20\n0.0\n0\nENDSEC\n0\nEOF\n")
				.getBytes(StandardCharsets.US_ASCII));

		DXFData data = new DXFReader().readDxfFileAscii(file.getAbsolutePath(), false, Math.toRadians(5.0), null,
				new SimpleReport());

		double[] x = data.getPolylineArray()[0].getX();
		double[] y = data.getPolylineArray()[0].getY();
		// There must be more than three vertices, and every one must lie √2 from (1, 1); a centre
		// put on the other side of the chord, at (1, -1), would fail for every vertex away from
		// the two endpoints.
		assertTrue(x.length > 3);
		for (int i = 0; i < x.length; i++) {
			assertEquals(Math.sqrt(2.0), Math.hypot(x[i] - 1.0, y[i] - 1.0), 1e-6);
		}
	}
}
