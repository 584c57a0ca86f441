/*
 * Puts a circle, an arc and a text at the same plane coordinates and converts them to latitude and
 * longitude. It then writes the DXF, reads it back and converts it back to plane coordinates. The
 * radii must scale with the coordinates both ways, and the text height must survive the file round
 * trip.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

/**
 * DXF BL-XY,XY-BL変換：円と円弧の半径も度に変換され、逆変換でメートルに戻る。
 * 度になった文字高さはXYの桁数で書かれ、0.000にならない。
 */
public class DXFDataTransformRadiusTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void radiusAndTextHeightFollowTheCoordinates() {
		SimpleReport report = new SimpleReport();
		File file = new File(folder.getRoot(), "bl.dxf");
		DXFData data = new DXFData(file);
		data.addCircle(-10000.0, -20000.0, 0.0, 5.0, "A", 256, null);
		data.addArc(-10000.0, -20000.0, 0.0, 5.0, 0.0, 90.0, "A", 256, null);
		data.addText("STANDARD", "ABC", -10000.0, -20000.0, 0.0, 2.0, 2.0, 0.0, false, "A", 256);

		assertTrue(data.transformXY2BL(9, report));
		// The third value is 3, which would round a height near 1.8e-5 to 0.000; the height check
		// below expects the height in degrees to be written with the coordinate precision instead.
		data.setDecimals(9, 9, 3);
		assertTrue(data.writeToFile(file.getAbsolutePath(), null, false, report));
		DXFData bl = new DXFReader().readDxfFileAscii(file.getAbsolutePath(), false, Math.toRadians(5.0), null, report);

		// 東西5mは北緯35.8度で約5.53e-5度、南北2mは約1.80e-5度
		assertEquals(5.533e-5, bl.getCircleArray()[0].getRadius(), 0.01e-5);
		assertEquals(5.533e-5, bl.getArcArray()[0].getRadius(), 0.01e-5);
		assertEquals(1.803e-5, bl.getTextArray()[0].getHeight(), 0.01e-5);

		bl.transformToXY(9, report);
		// Back in metres both radii must return to 5.0 within 1 mm.
		assertEquals(5.0, bl.getCircleArray()[0].getRadius(), 0.001);
		assertEquals(5.0, bl.getArcArray()[0].getRadius(), 0.001);
	}
}
