/*
 * Feeds LODSectionSaveAction.writeCsv two LOD names, each with its list of sections: A holds a
 * single three-point line and B holds none. The output goes through a PrintStream over a byte
 * buffer and is compared line by line. The return value of 3 counts data rows only, so B adds
 * none.
 */
package ixdefen.main.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;

/**
 * 断面線の CSV は LOD・断面線ごとに始点からの水平の追加距離を付け、座標は測量座標(X=北、Y=東)で書く。
 */
public class LODSectionSaveActionTest {

	@Test
	public void writesAddedDistanceAndSurveyCoordinates() {
		Polyline3d section = new Polyline3d(3);
		section.add(0, 0, 10);
		section.add(3, 4, 11);
		section.add(3, 10, 12.5);
		ArrayList<ArrayList<Polyline3d>> sections = new ArrayList<ArrayList<Polyline3d>>();
		sections.add(new ArrayList<Polyline3d>(Arrays.asList(section)));
		sections.add(new ArrayList<Polyline3d>());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(bytes);

		int rows = LODSectionSaveAction.writeCsv(new ArrayList<String>(Arrays.asList("A", "B")), sections, false, printStream);
		// Closing flushes the stream before the bytes are read.
		printStream.close();

		assertEquals(3, rows);
		String[] lines = bytes.toString().split("\\R");
		// Added distance accumulates horizontal length: (0,0) to (3,4) is 5, then (3,4) to (3,10)
		// is 6, giving 11. X and Y are written swapped, so the point (3,4) appears as X 4.000, Y
		// 3.000.
		assertArrayEquals(new String[] {"LOD名,断面線番号,点番号,追加距離,X,Y,標高",
				"A,1,1,0.000,0.000,0.000,10.000",
				"A,1,2,5.000,4.000,3.000,11.000",
				"A,1,3,11.000,10.000,3.000,12.500"}, lines);
	}
}
