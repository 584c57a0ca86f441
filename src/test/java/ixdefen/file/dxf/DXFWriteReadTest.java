/*
 * Round-trips DXFData through writeToFile and DXFReader, and separately checks the DXFArc
 * approximation. Entities are built in memory, written to a temporary folder, read back with
 * readDxfFileAscii and compared field by field. Polylines are matched by layer name, so the
 * assertions do not depend on the order in which they are read.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.SimpleReport;

/**
 * テストで作ったDXFDataを DXFData.writeToFile(DXFWriteUtil) でDXFファイルに書き、
 * DXFReader で読み戻すと同じエンティティになることを確かめる。
 */
public class DXFWriteReadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a Polyline3d from flattened x, y, z triples; the argument count must be a multiple of
	 * three, because one or two trailing values would index past the end of the array.
	 */
	private static Polyline3d line(double... xyz) {
		Polyline3d polyline3d = new Polyline3d(xyz.length / 3);
		for (int i = 0; i < xyz.length; i += 3) {
			polyline3d.add(xyz[i], xyz[i + 1], xyz[i + 2]);
		}
		return polyline3d;
	}

	@Test
	public void entitiesAreReadBackUnchanged() {
		File file = new File(folder.getRoot(), "plan.dxf");
		SimpleReport report = new SimpleReport();
		DXFData data = new DXFData(file);
		// Every coordinate below has at most three decimal places, for example 30.125 and 5.75,
		// and the comparisons use a delta of 0.0, so the values set here must not round any of
		// them.
		data.setDecimals(3, 3, 3);
		Polyline3d open = line(10.0, 20.0, 1.5, 30.125, 25.0, 2.5, 45.0, 5.75, 3.0);
		// The closed outline repeats its first vertex at the end; the reader is expected to flag
		// it closed while still returning all four vertices.
		Polyline3d closed = line(0.0, 0.0, 5.0, 10.0, 0.0, 5.0, 10.0, 10.0, 5.0, 0.0, 0.0, 5.0);
		data.addPolyline(open, "ROAD", 1);
		data.addPolyline(closed, "AREA", 3);
		data.addLine(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, "ROAD", 5);
		data.addPoint(7.25, 8.5, 9.0, "POINT", 2);
		data.addCircle(50.0, 60.0, 0.0, 2.5, "POINT", 4, null);
		data.addArc(70.0, 80.0, 0.0, 3.0, 30.0, 120.0, "POINT", 6, null);

		assertTrue(data.writeToFile(file.getAbsolutePath(), null, false, report));

		DXFData read = new DXFReader().readDxfFileAscii(file.getAbsolutePath(), false, Math.toRadians(5.0), null, report);
		assertNotNull(read);
		DXFPolyline[] polylines = read.getPolylineArray();
		assertEquals(2, polylines.length);
		for (int i = 0; i < polylines.length; i++) {
			// The layer name tells which source polyline this is: ROAD is the open one with colour
			// 1, AREA the closed one with colour 3.
			boolean isRoad = "ROAD".equals(polylines[i].getLayerName());
			Polyline3d expected = isRoad ? open : closed;
			assertEquals(isRoad ? 1 : 3, polylines[i].getColorNumber());
			assertEquals(!isRoad, polylines[i].isClosed());
			assertTrue(polylines[i].is3D());
			Polyline3d actual = polylines[i].getPolyline3d();
			int n = expected.size();
			assertEquals(n, actual.size());
			for (int j = 0; j < n; j++) {
				assertArrayEquals(new double[] {expected.getX(j), expected.getY(j), expected.getZ(j)},
						new double[] {actual.getX(j), actual.getY(j), actual.getZ(j)}, 0.0);
			}
		}
		DXFLine[] lines = read.getLineArray();
		assertEquals(1, lines.length);
		assertEquals(5, lines[0].getColorNumber());
		assertArrayEquals(new double[] {1, 2, 3, 4, 5, 6}, new double[] {lines[0].getInitX(), lines[0].getInitY(),
				lines[0].getInitZ(), lines[0].getTermX(), lines[0].getTermY(), lines[0].getTermZ()}, 0.0);
		DXFPoint[] points = read.getPointArray();
		assertEquals(1, points.length);
		assertEquals("POINT", points[0].getLayerName());
		assertArrayEquals(new double[] {7.25, 8.5, 9.0},
				new double[] {points[0].getCoordX(), points[0].getCoordY(), points[0].getCoordZ()}, 0.0);
		DXFCircle[] circles = read.getCircleArray();
		assertEquals(1, circles.length);
		assertEquals(2.5, circles[0].getRadius(), 0.0);
		assertEquals(4, circles[0].getColorNumber());
		DXFArc[] arcs = read.getArcArray();
		assertEquals(1, arcs.length);
		// The centre, the radius and both angles in degrees must survive the round trip unchanged.
		assertArrayEquals(new double[] {70.0, 80.0, 3.0, 30.0, 120.0}, new double[] {arcs[0].getCoordX(),
				arcs[0].getCoordY(), arcs[0].getRadius(), arcs[0].getInitAngle(), arcs[0].getTermAngle()}, 0.0);
	}

	@Test
	public void arcApproximationRunsCounterclockwiseFromInitToTermAngle() {
		// 終了角が開始角より小さい円弧は0度をまたいで反時計回りに回る
		DXFArc arc = new DXFArc(0.0, 0.0, 0.0, 2.0, 270.0, 90.0, 256, null);
		Polyline3d approx = arc.getApproxPolyline();
		assertEquals(0.0, approx.getFirstPoint().x, 1e-9);
		assertEquals(-2.0, approx.getFirstPoint().y, 1e-9);
		assertEquals(2.0, approx.getLastPoint().y, 1e-9);
		// 半周の中間は(2,0)を通る
		assertEquals(2.0, approx.getX(approx.size() / 2), 1e-9);
	}

	@Test
	public void elevationGivenToA2DPolylineIsWrittenAndReadBack() {
		// 等高線の三次元化：2Dのポリラインに setZ した標高が保存され、未定(-999)は未定のまま
		File file = new File(folder.getRoot(), "contour.dxf");
		DXFData data = new DXFData(file);
		// A Z of -999 at every vertex marks these 2D polylines as having no elevation yet.
		DXFPolyline contour = new DXFPolyline(line(0, 0, -999, 10, 0, -999, 10, 10, -999), false, false, 256, 0.0);
		data.addPolyline(contour, "7102");
		data.addPolyline(new DXFPolyline(line(0, 20, -999, 10, 20, -999), false, false, 256, 0.0), "7101");
		// setZ is called after addPolyline, yet the file is expected to hold Z 12, so DXFData must
		// keep this same DXFPolyline object and not a copy taken when it was added.
		contour.setZ(12.0);
		assertTrue(data.writeToFile(file.getAbsolutePath(), null, false, new SimpleReport()));

		DXFData read = new DXFReader().readDxfFileAscii(file.getAbsolutePath(), true, Math.toRadians(5.0), null, new SimpleReport());
		// The array form of getPolylineArray selects by layer name; the 7102 contour comes back
		// with Z 12 at all three vertices, while the untouched 7101 line stays undefined.
		assertArrayEquals(new double[] {12, 12, 12}, read.getPolylineArray(new String[] {"7102"})[0].getPolyline3d().getZ(), 0.0);
		assertTrue(read.getPolylineArray(new String[] {"7101"})[0].getPolyline3d().isUndefElevation());
	}
}
