/*
 * Splits a straight line against two separate unit squares with
 * PolygonOutsideUtil.getInsideOnOutside0. It prints how many pieces land in the inside, on and
 * outside lists, and asserts nothing.
 */
package ixdefen.test;

import java.util.ArrayList;

import junit.framework.TestCase;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;

/**
 * 
 * PolygonOutsideUtilTest
 */
public class PolygonOutsideUtilTest extends TestCase {


	public PolygonOutsideUtilTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test000(){
		PolygonOutside[] polygonOutside1 = new PolygonOutside[2];

		// Each square is a closed ring of five points whose last point repeats the first. This one
		// spans x 0..1 and y 1..2, and the next spans y 3..4, which leaves a gap at y 2..3.
		double[] coordX0 = {0.0, 1.0, 1.0, 0.0, 0.0 };
		double[] coordY0 = {1.0, 1.0, 2.0, 2.0, 1.0 };
		double[] coordZ0 = {0.0, 0.0, 0.0, 0.0, 0.0 };

		polygonOutside1[0] = new PolygonOutside(5, coordX0, coordY0, coordZ0);

		double[] coordX1 = {0.0, 1.0, 1.0, 0.0, 0.0 };
		double[] coordY1 = {3.0, 3.0, 4.0, 4.0, 3.0 };
		double[] coordZ1 = {0.0, 0.0, 0.0, 0.0, 0.0 };

		polygonOutside1[1] = new PolygonOutside(5, coordX1, coordY1, coordZ1);

		Polyline3d polyline3d = new Polyline3d(2);

		// The line from (0, 0) to (0, 5) runs along x = 0, the left edge of both squares, and
		// passes below, between and above them.
		polyline3d.add(0.0, 0.0, 0.0);
		polyline3d.add(0.0, 5.0, 0.0);

		ArrayList arrayListInside = new ArrayList();

		ArrayList arrayListOn = new ArrayList();

		ArrayList arrayListOuside = new ArrayList();

		// The call fills the three empty lists, and the last argument is passed as null.
		PolygonOutsideUtil.getInsideOnOutside0(polygonOutside1, polyline3d, arrayListInside, arrayListOn, arrayListOuside, null);

		System.out.println("PolygonOutsideUtilTest::test000 arrayListInside.size = " + arrayListInside.size());
		System.out.println("PolygonOutsideUtilTest::test000 arrayListOn.size = " + arrayListOn.size());
		System.out.println("PolygonOutsideUtilTest::test000 arrayListOutside.size = " + arrayListOuside.size());

		System.out.println("PolygonOutsideUtilTest::test000 end");
	}
}
