/*
 * Clips a two-point line against a closed unit square with PolylineClip.processInsideOnOutside,
 * then dumps each piece the call places in the inside, on and outside lists. Only test003 has a
 * body, and it asserts nothing.
 */
package ixdefen.test;

import java.util.ArrayList;

import junit.framework.TestCase;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.util.Chk;

/**
 * 
 * PolylineClipTest
 */
public class PolylineClipTest extends TestCase {

	public PolylineClipTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test000(){

	}

	public void test001(){

	}

	public void test002(){
	}

	public void test003(){
		String title = "PolylineClipTest::test003 ";

		Chk.wrt(title + "start");

		double[] coordX = {0.0, 1.0, 1.0, 0.0, 0.0 };
		double[] coordY = {0.0, 0.0, 1.0, 1.0, 0.0 };

		// The square is a closed ring of five x/y points whose last point repeats the first.
		PolylineClip polylineClip = new PolylineClip(5, coordX, coordY, false , null);

		// The line from (-1, 1) to (2, 1) lies along the square's top edge y = 1 between x = 0 and
		// 1, and reaches 1 unit past it on each side.
		double[] pointX = { -1.0 , 2.0 };
		double[] pointY = { 1.0, 1.0 };
		double[] pointZ = { 0.0, 0.0 };

		ArrayList arrangementInside = new ArrayList();
		ArrayList arrangementOn = new ArrayList();
		ArrayList arrangementOutside = new ArrayList();

		polylineClip.processInsideOnOutside(2, pointX, pointY, pointZ, arrangementInside, arrangementOn, arrangementOutside, null);

		int sizeInside = arrangementInside.size();
		Chk.wrt(title + "sizeInside = " + sizeInside);

		printArrayList(arrangementInside);

		int sizeOn = arrangementOn.size();
		Chk.wrt(title + "sizeOn = " + sizeOn);

		printArrayList(arrangementOn);

		int sizeOuside = arrangementOutside.size();
		Chk.wrt(title + "sizeOuside = " + sizeOuside);

		printArrayList(arrangementOutside);

	}

	/**
	 * Each element is cast to Polyline3d, so the lists must hold only Polyline3d objects or the
	 * cast throws ClassCastException. Each piece is dumped to standard output with 1 as the second
	 * argument.
	 */
	private void printArrayList(ArrayList arrayList){
		int size = arrayList.size();

		for(int ii = 0; ii < size; ii++){

			Chk.wrt("PolylineClipTest::printArrayList ii = " + ii);

			Polyline3d polyline3d = (Polyline3d)arrayList.get(ii);

			polyline3d.dump(System.out, 1);
		}
	}
}
