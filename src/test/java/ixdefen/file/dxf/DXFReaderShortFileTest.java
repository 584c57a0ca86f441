package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;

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
		Files.write(file.toPath(), ("0\nSECTION\n2\nENTITIES\n0\nPOINT\n8\nA\n10\n100.0\n20\n200.0\n30\n0.0\n"
				+ "0\nENDSEC\n0\nEOF\n").getBytes(StandardCharsets.US_ASCII));

		DXFData data = new DXFReader().readDxfFileAscii(file.getAbsolutePath(), false, Math.toRadians(5.0), null,
				new SimpleReport());

		DXFPoint[] points = data.getPointArray();
		assertEquals(1, points.length);
		assertEquals(100.0, points[0].getCoordX(), 0.0);
		assertEquals(200.0, points[0].getCoordY(), 0.0);
	}
}
