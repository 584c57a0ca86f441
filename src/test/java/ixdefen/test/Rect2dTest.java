/*
 * Prints the bounds and hash-map keys that Rect2dUtil.createRect2dSurround gives for four points
 * on a diagonal. It then prints the arrays from Rect2dUtil.calculateShiftValue for shift counts 1
 * to 4. Nothing is asserted.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2dUtil;
import ixdefen.util.Chk;

/**
 *
 * Rect2dTest
 */
public class Rect2dTest extends TestCase {

	public Rect2dTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test004(){
		Chk.wrt("Rect2dTest::test004 init");

		double coordinateX[] = new double[]{-1.0, 0.0, 1.0, 2.0};
		double coordinateY[] = new double[]{-1.0, 0.0, 1.0, 2.0};

		double intervalX = 1.0;
		double intervalY = 1.0;

		// The array is sized from coordinateY but filled by indexing coordinateX, so both arrays
		// must have the same length, four here.
		Rect2d[] rect2d = new Rect2d[coordinateY.length];

		for(int ii = 0; ii < coordinateX.length; ii++){
			double xx = 0.1;
			double yy = 0.1;

			// Each call uses the same 0.1, 0.1 pair and 1.0 intervals. Only the point changes,
			// stepping from (-1, -1) to (2, 2).
			rect2d[ii] = Rect2dUtil.createRect2dSurround(xx, yy, intervalX, intervalY, coordinateX[ii], coordinateY[ii]);

			Chk.wrt("Rect2dTest::test004 ii=" + ii + " x " + rect2d[ii].minX + " , " + rect2d[ii].maxX);
			Chk.wrt("Rect2dTest::test004 ii=" + ii + " y " + rect2d[ii].minY + " , " + rect2d[ii].maxY);
		}

		for(int ii = 0; ii < coordinateX.length; ii++){
			String hashMapKey = rect2d[ii].createHashMapKey();

			Chk.wrt("Rect2dTest::test004 hashMapKey ii=" + ii + " [" + hashMapKey + "]");
		}

		for(int ii = 1; ii < 5; ii++){
			int numberOfShift = ii;

			double[][] shift = Rect2dUtil.calculateShiftValue(intervalX, intervalY, numberOfShift);

			Chk.wrt("Rect2dTest::test004 numberOfShift=" + numberOfShift);

			// Each row is walked with its own length, so rows of different lengths are printed in
			// full.
			for(int jj = 0; jj < shift.length; jj++){
				for(int kk = 0; kk < shift[jj].length; kk++){
					Chk.wrt("Rect2dTest::test004 shift ii=" + ii + " jj=" + jj + " kk=" + kk + " shift=" + shift[jj][kk]);
				}
			}
		}


		Chk.wrt("Rect2dTest::test004 term");
	}
}
