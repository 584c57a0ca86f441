/*
 * Fits PlaneEquationLU.getParameter4 to the four corners of the square from -1 to 1 in x and y,
 * then prints the four returned values. The z values are raised by 0.001 and lowered by 0.001 at
 * opposite corners, so the points do not lie exactly on one plane. A null result ends the test
 * with a message instead of indexing into it.
 */
package ixdefen.test;

import jp.co.welratro.algorithm.PlaneEquationLU;

import junit.framework.TestCase;

import ixdefen.util.Chk;

/**
 * PlaneEquationLUTest
 */
public class PlaneEquationLUTest extends TestCase {

	public PlaneEquationLUTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test00(){

		Chk.wrt("PlaneEquationLUTest::test00 ...");

		double[] coordX = {-1.0, 1.0, 1.0, -1.0 };
		double[] coordY = {-1.0, -1.0, 1.0, 1.0 };
		double[] coordZ = {-0.001, 0.0, 0.001, 0.0 };

		for(int ii = 0; ii < 4; ii++){

			Chk.wrt("PlaneEquationLUTest::test00 ii=" + ii + " " + coordX[ii] + ", " + coordY[ii] + ", " + coordZ[ii]);
		}

		int count = 4;

		// The four values read below are printed only; the indexes 0 to 3 assume a non-null result
		// holds at least four entries.
		double[] parameter = PlaneEquationLU.getParameter4(count, coordX, coordY, coordZ);

		if( parameter == null ){
			Chk.wrt("PlaneEquationLUTest::test00 parameter is null");
			return;
		}
		
		Chk.wrt("PlaneEquationLUTest::test00 parameter[0]=" + parameter[0]);
		Chk.wrt("PlaneEquationLUTest::test00 parameter[1]=" + parameter[1]);
		Chk.wrt("PlaneEquationLUTest::test00 parameter[2]=" + parameter[2]);
		Chk.wrt("PlaneEquationLUTest::test00 parameter[3]=" + parameter[3]);
		
	}
}
