/*
 * Runs PlaneEquation.getParameter4 on flat four-sided shapes and prints or checks the four
 * returned values. test05 uses the unit square in the z = 0 plane and test06 the unit square in
 * the x = 0 plane; neither has an assertion. The last test passes a closed five-point ring with
 * one raised corner. It then asserts the value of p0·x + p1·y + p2·z + p3 at that corner.
 */
package ixdefen.test;

import jp.co.welratro.algorithm.PlaneEquation;

import junit.framework.TestCase;

import ixdefen.util.Chk;

/**
 * PlaneEquationTest
 */

public class PlaneEquationTest extends TestCase {

	public PlaneEquationTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test05(){

		Chk.wrt("PlaneEquationTest::test05 ...");
		
		double[] coordX = { 0.0, 1.0, 1.0, 0.0 };
		double[] coordY = { 0.0, 0.0, 1.0, 1.0 };
		double[] coordZ = { 0.0, 0.0, 0.0, 0.0 };

		// This overload takes no count and is given four distinct corners.
		double[] parameter2 = PlaneEquation.getParameter4(coordX, coordY, coordZ);

		Chk.wrt("PlaneEquationTest::test05 parameter[0]=" + parameter2[0]);
		Chk.wrt("PlaneEquationTest::test05 parameter[1]=" + parameter2[1]);
		Chk.wrt("PlaneEquationTest::test05 parameter[2]=" + parameter2[2]);
		Chk.wrt("PlaneEquationTest::test05 parameter[3]=" + parameter2[3]);
	}

	public void test06(){

		Chk.wrt("PlaneEquationTest::test06 ...");

		double[] coordX = { 0.0, 0.0, 0.0, 0.0 };
		double[] coordY = { 0.0, 1.0, 1.0, 0.0 };
		double[] coordZ = { 0.0, 0.0, 1.0, 1.0 };

		double[] parameter2 = PlaneEquation.getParameter4(coordX, coordY, coordZ);

		Chk.wrt("PlaneEquationTest::test06 parameter[0]=" + parameter2[0]);
		Chk.wrt("PlaneEquationTest::test06 parameter[1]=" + parameter2[1]);
		Chk.wrt("PlaneEquationTest::test06 parameter[2]=" + parameter2[2]);
		Chk.wrt("PlaneEquationTest::test06 parameter[3]=" + parameter2[3]);
	}

	public void testClosedRingCountsFirstVertexOnce(){

		// CityGMLのPolygonチェック(同じ平面上)は閉じた輪(始点の繰り返し)を渡す。手計算の離れは0.1249
		double[] coordX = { 0.0, 10.0, 10.0, 0.0, 0.0 };
		double[] coordY = { 0.0, 0.0, 10.0, 10.0, 0.0 };
		double[] coordZ = { 0.0, 0.0, 0.0, 0.5, 0.0 };

		// This overload takes a point count, and 5 here includes the closing copy of the first
		// vertex (0, 0, 0).
		double[] p = PlaneEquation.getParameter4(5, coordX, coordY, coordZ);

		// The returned coefficients are evaluated at the raised vertex (0, 10, 0.5).
		assertEquals(0.1249, p[0] * 0.0 + p[1] * 10.0 + p[2] * 0.5 + p[3], 1e-4);
	}

}
