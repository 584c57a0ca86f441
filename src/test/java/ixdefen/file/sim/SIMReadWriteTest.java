/*
 * Writes SIMA common format text, reads it with SIMReadUtil and checks points, parcels, routes and
 * the bounding box. One test writes the data back with SIMWriter and reads it again with the same
 * checks. Other tests cover a point with an empty Y, which is reported and skipped, and point
 * numbers with a gap.
 */
package ixdefen.file.sim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.BufferReport;
import ixdefen.util.SimpleReport;

/**
 * SIMA共通フォーマットのファイルを作って読み、SIMWriterで書き戻して読み直す
 */
public class SIMReadWriteTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsWrittenFileAndWritesItBack() throws Exception {
		File fileIn = folder.newFile("in.sim");
		try (PrintWriter out = new PrintWriter(fileIn, "US-ASCII")) {
			// A01,点番号,点名称,X(北),Y(東),標高
			out.println("G00,01,test,");
			out.println("A00,");
			out.println("A01,1,P1,100.000,200.000,10.000,");
			out.println("A01,2,P2,100.000,210.000,11.000,");
			out.println("A01,3,P3,110.000,210.000,12.000,");
			// P4 has an empty elevation, so it is kept as a point without Z.
			out.println("A01,4,P4,110.000,200.000,,");
			// Q5 is not listed in the parcel, so it is the only standalone point.
			out.println("A01,5,Q5,120.000,220.000,13.000,");
			out.println("A99,");
			out.println("D00,1,F1,1,");
			for (int i = 1; i <= 4; i++) {
				out.println("B01," + i + ",P" + i + ",");
			}
			out.println("D99,");
		}

		SIMData simData = SIMReadUtil.readSimFile(fileIn, null, new SimpleReport());
		assertData(simData);
		// 画地の点は参照され、点5だけが単独点
		ArrayList refered = new ArrayList();
		simData.getReferedPointList(refered);
		assertEquals(4, refered.size());
		assertTrue(simData.hasStandalonePoint(true));
		assertEquals(1, simData.getCountCanPlacing());

		File fileOut = new File(folder.getRoot(), "out.sim");
		assertTrue(new SIMWriter().writeSimFile(fileOut.getAbsolutePath(), simData, new SimpleReport(), true));
		// Reading the written file must give exactly the same values as the original.
		assertData(SIMReadUtil.readSimFile(fileOut, null, new SimpleReport()));
	}

	@Test
	public void pointWithEmptyYIsReportedAndSkipped() throws Exception {
		File fileIn = folder.newFile("y.sim");
		try (PrintWriter out = new PrintWriter(fileIn, "US-ASCII")) {
			out.println("A00,");
			out.println("A01,1,P1,100.000,200.000,10.000,");
			out.println("A01,2,P2,105.000,,11.000,");
			out.println("A99,");
		}
		BufferReport report = new BufferReport();
		SIMData simData = SIMReadUtil.readSimFile(fileIn, null, report);
		assertEquals(1, simData.getPointCount());
		// The message text is matched exactly, so changing the wording breaks this check.
		assertTrue(report.toString().contains("点番号=[2]のＹ座標が省略されています"));
	}

	@Test
	public void readsFieldAndRouteOverGapInPointNumbers() throws Exception {
		File fileIn = folder.newFile("gap.sim");
		try (PrintWriter out = new PrintWriter(fileIn, "US-ASCII")) {
			out.println("A00,");
			// Point 4 is left out. The north value is "10" + i + ".000", so point 5 is at north
			// 105.
			for (int i : new int[] {1, 2, 3, 5}) {
				out.println("A01," + i + ",P" + i + ",10" + i + ".000,200.000,10.000,");
			}
			out.println("A99,");
			out.println("D00,1,F1,1,");
			// One println writes three lines because of the embedded line breaks.
			out.println("B01,1,P1,\nB01,2,P2,\nB01,5,P5,");
			out.println("D99,");
			// The F00/F99 block is a route through points 3 and 5, so it crosses the missing
			// number 4.
			out.println("F00,1,1,R1,1,\nB01,3,P3,\nB01,5,P5,\nF99,");
		}
		SIMData simData = SIMReadUtil.readSimFile(fileIn, null, new SimpleReport());
		assertArrayEquals(new int[] {1, 2, 5}, simData.getFieldArray()[0].getPointNumber());
		assertArrayEquals(new int[] {3, 5}, simData.getRouteList().get(0).getPointNumber());
		// The route's second vertex is point 5, and its internal Y is the north value, 105.
		assertEquals(105.0, simData.getRouteList().get(0).getPolyline3d().getY()[1], 1e-9);
	}

	private static void assertData(SIMData simData) {
		assertNotNull(simData);
		assertEquals(5, simData.getPointCount());
		// 内部のXは東(ファイルの5列目)、Yは北
		SIMPoint p3 = simData.getPoint(3);
		assertEquals("P3", p3.getPointName());
		assertEquals(210.0, p3.getCoordX(), 1e-9);
		assertEquals(110.0, p3.getCoordY(), 1e-9);
		assertEquals(12.0, p3.getCoordZ(), 1e-9);
		assertFalse(simData.getPoint(4).is3D());

		SIMField[] field = simData.getFieldArray();
		assertEquals(1, field.length);
		assertArrayEquals(new int[] {1, 2, 3, 4}, field[0].getPointNumber());
		// Four parcel points give five vertices because the ring is closed by repeating the first.
		assertEquals(5, field[0].getPolyline3d().size());
		// The points span east 200 to 210 and north 100 to 110, so the area is 10 × 10 = 100.
		assertEquals(100.0, field[0].getArea(), 1e-9);
		assertEquals(200.0, simData.getBoundingBox().minX, 1e-9);
		// The minimum X is the smallest east value, 200. The maximum Y is Q5's north, 120.
		assertEquals(120.0, simData.getBoundingBox().maxY, 1e-9);
	}
}
