/*
 * Builds two three-point 3D polylines whose ends nearly touch and joins them with
 * Polyline3dUtil.getConnectPolyline3d using a distance. It prints how many polylines come back and
 * the x, y and z coordinates of the first one. Nothing is asserted.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.util.Chk;

/**
 * 
 * Polyline3dUtilTest
 */
public class Polyline3dUtilTest extends TestCase {

	public Polyline3dUtilTest(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test000(){

		String title = "Polyline3dUtilTest::test000 ";

		Chk.wrt(title + "start");

		Polyline3d[] polyline3d0 = new Polyline3d[2];

		int dimension3 = 3;

		int ii = 0;

		// The first polyline runs along y = 0 from x = 0 to x = 2, with z rising 1, 2, 3.
		polyline3d0[ii] = new Polyline3d(dimension3);

		double startX0 = (double)0L;
		double startY0 = (double)0L;
		double startZ0 = (double)1L;

		polyline3d0[ii].add(startX0, startY0, startZ0);

		double middleX0 = (double)1L;
		double middleY0 = (double)0L;
		double middleZ0 = (double)2L;

		polyline3d0[ii].add(middleX0, middleY0, middleZ0);

		double endX0 = (double)2L;
		double endY0 = (double)0L;
		double endZ0 = (double)3L;

		polyline3d0[ii].add(endX0, endY0, endZ0);

		++ii;

		// The second polyline runs back from x = 2 to x = 0 at y = 0.001, with z 4, 5, 6. Its
		// start therefore lies 0.001 in y from the first polyline's end at (2, 0).
		polyline3d0[ii] = new Polyline3d(dimension3);

		double startX1 = (double)2L;
		double startY1 = 0.001;
		double startZ1 = (double)4L;

		polyline3d0[ii].add(startX1, startY1, startZ1);

		double middleX1 = (double)1L;
		double middleY1 = 0.001;
		double middleZ1 = (double)5L;

		polyline3d0[ii].add(middleX1, middleY1, middleZ1);

		double endX1 = (double)0L;
		double endY1 = 0.001;
		double endZ1 = (double)6L;

		polyline3d0[ii].add(endX1, endY1, endZ1);

		// 0.002 is larger than that 0.001 gap in y, while the z values at the meeting ends still
		// differ by 1 (3 against 4).
		double size = 0.002;

		Polyline3d[] polyline3d1 = Polyline3dUtil.getConnectPolyline3d(polyline3d0, size);

		Chk.wrt(title + "polyline3d1.length=" + polyline3d1.length);

		ii = 0;

		// Only the first result is printed. The three loops print every x value, then every y,
		// then every z, each running up to size().
		int count = polyline3d1[ii].size();

		double[] coordX = polyline3d1[ii].getX();
		double[] coordY = polyline3d1[ii].getY();
		double[] coordZ = polyline3d1[ii].getZ();

		for(int jj = 0; jj < count; jj++){
			Chk.wrt(title + "coordX[" + jj + "] = " + coordX[jj]);
		}

		for(int jj = 0; jj < count; jj++){
			Chk.wrt(title + "coordY[" + jj + "] = " + coordY[jj]);
		}

		for(int jj = 0; jj < count; jj++){
			Chk.wrt(title + "coordZ[" + jj + "] = " + coordZ[jj]);
		}
	}


}
