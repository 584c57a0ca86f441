/*
 * Prints Geom1d results for hand-picked values without asserting anything. It calls isMultiple on
 * one value that is a whole multiple of the step and one that is not, and calls
 * getIntFromCoorddinate on values that straddle zero.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.geometry.Geom1d;
import ixdefen.util.Chk;

public class Geom1dTest extends TestCase{

	public Geom1dTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test000(){
		double x0 = 10.5;
		double dx0 = 0.5;

		// 10.5 is exactly 21 × 0.5, while 10.4, checked next, is not a whole multiple of 0.5.
		boolean status = Geom1d.isMultiple(x0, dx0);

		System.out.println("Geom1dTest::test000 " + x0 + " " + dx0 + " status=" + status);

		x0 = 10.4;
		dx0 = 0.5;

		status = Geom1d.isMultiple(x0, dx0);

		System.out.println("Geom1dTest::test000 " + x0 + " " + dx0 + " status=" + status);
	}

	public void test001(){
		String title = "Geom1dTest::test001";

		Chk.wrt(title);

		// The values sit on, just inside and just past the zero and ±0.5 step edges. The loop
		// walks them from last to first, so the output runs from 1.5 down to -1.0.
		double[] x0 = {
			-1.0,
			-0.5,
			-0.499,
			-0.001,
			0.0,
			0.001,
			0.499,
			0.5,
			1.0,
			1.5,
		};

		double dx0 = 0.5;

		for(int ii = x0.length - 1; ii >= 0; ii--){
			int x1 = Geom1d.getIntFromCoorddinate(x0[ii], dx0);
			
			Chk.wrt(title + " ii = " + ii + " x0 = " + x0[ii] + " x1 = " + x1);
		}
	}
}
