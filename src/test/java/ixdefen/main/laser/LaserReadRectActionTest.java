/*
 * Checks that LaserReadRectAction.listupSheetFiles keeps only the .sim files whose names match a
 * requested sheet code. It also checks that readSimFile keeps only the points inside a rectangle
 * and numbers them in the order they are kept.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Rect2d;

/**
 * 正方形にかかる図郭のファイルから正方形内の点だけを読む
 */
public class LaserReadRectActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsSheetFilesAndPointsInsideTheSquare() throws Exception {
		File sim = folder.newFile("LP09LD3512.sim");
		// A01 records give number, name, Y, X and height.
		PrintStream ps = new PrintStream(sim, "UTF-8");
		ps.println("A00,");
		ps.println("A01,1,p1,20.0,10.0,5.0,");	// Y=20 X=10
		ps.println("A01,2,p2,20.0,110.0,6.0,");
		ps.println("A01,3,p3,60.0,40.0,7.0,");
		ps.println("A99,");
		// Closing flushes the text before readSimFile reads it.
		ps.close();
		File other = folder.newFile("other.sim");
		// The code is lowercase while the file name is uppercase with an LP prefix, yet the file
		// matches. The .txt file with the same code and other.sim are both left out.
		File[] files = LaserReadRectAction.listupSheetFiles(new File[] {sim, other, folder.newFile("09LD3512.txt")},
				new ArrayList<String>(Arrays.asList("09ld3512")));
		assertArrayEquals(new File[] {sim}, files);

		SIMData simData = new SIMData("rect", "rect");
		// Rect2d(0,0,50,100). p1 (X 10, Y 20) and p3 (X 40, Y 60) are inside; p2 at X 110 is
		// outside.
		assertTrue(new LaserReadRectAction(null).readSimFile(sim, new Rect2d(0, 0, 50, 100), simData));
		SIMPoint[] points = simData.getPointArray();
		assertEquals(2, points.length);
		assertEquals(10.0, points[0].getCoordX(), 0.0);
		// X and Y come from the second and first coordinate fields respectively.
		assertEquals(20.0, points[0].getCoordY(), 0.0);
		assertEquals("p3", points[1].getPointName());
		// p3 was number 3 in the file but is stored as 2, the next number after p1.
		assertEquals(2, points[1].getPointNumber());
	}
}
