/*
 * Works through lens geometry by hand and prints the numbers through Chk, with no assertions. It
 * finds half-angles of view for two heights at one focal length, and prints a set of
 * width-to-height ratios.
 */
package ixdefen.test;

import junit.framework.TestCase;

import ixdefen.util.Chk;

/**
 * 
 * ImageExifAddBl1Test
 */
public class ImageExifAddBl1Test extends TestCase {
	public ImageExifAddBl1Test(String name){
		super(name);
	}

	public void setUp(){
		Chk.setDestination(System.out);
	}

	public void test00(){
		Chk.wrt("ImageExifAddBl1Test::test00 begin");
		
		double focalLength = 24.0;		// mm
		double heght_picture = 35.9;	// mm
		double height_movie = 34.0;	// mm
		
		Chk.wrt("ImageExifAddBl1Test::test00 focalLength = " + focalLength);
		Chk.wrt("ImageExifAddBl1Test::test00 heght_picture = " + heght_picture);
		Chk.wrt("ImageExifAddBl1Test::test00 height_movie = " + height_movie);

		// Half of the 35.9 mm height over the 24 mm focal length gives atan(17.95 / 24), about
		// 36.79 degrees.
		double degree0 = Math.toDegrees(Math.atan2(heght_picture / 2.0, focalLength));
		
		Chk.wrt("ImageExifAddBl1Test::test00 degree0 = " + degree0);
		
		// With the 34.0 mm height the half-angle is atan(17.0 / 24), about 35.31 degrees.
		double radian1 = Math.atan2(height_movie / 2.0, focalLength);
		double degree1 = Math.toDegrees(radian1);

		Chk.wrt("ImageExifAddBl1Test::test00 degree1 = " + degree1);
		
		// This is the distance at which the 35.9 mm height spans the same half-angle as 34.0 mm
		// does at 24 mm: 17.95 / (17.0 / 24) is about 25.34 mm.
		double x = (heght_picture / 2.0) / Math.tan(radian1);
		
		Chk.wrt("ImageExifAddBl1Test::test00 x = " + x);
		
		Chk.wrt("ImageExifAddBl1Test::test00 end");
	}
	
	public void test01(){
		Chk.wrt("ImageExifAddBl1Test::test01 begin");

		// The computed ratios are 16/9 ≈ 1.778, 3/2 = 1.5 and 8192/5460 ≈ 1.5004. The lines that
		// carry fixed numbers print them as text and compute nothing.
		Chk.wrt("ImageExifAddBl1Test::test01 ratio 16 : 9 = " + getRatio(16, 9));
		Chk.wrt("ImageExifAddBl1Test::test01 ratio 3 : 2 = " + getRatio(3, 2));
		Chk.wrt("ImageExifAddBl1Test::test01 ratio 8192 : 5460 = " + getRatio(8192, 5460));
		Chk.wrt("ImageExifAddBl1Test::test01 ratio photo w : h = 1.0791666666666666");

		Chk.wrt("ImageExifAddBl1Test::test01 ...");
			
		Chk.wrt("ImageExifAddBl1Test::test01 ratio 4 : 3 = " + getRatio(4, 3));
		Chk.wrt("ImageExifAddBl1Test::test01 ratio 16 : 9 = " + getRatio(16, 9));
		Chk.wrt("ImageExifAddBl1Test::test01 ratio movie w : h = 1.7894736842105263");

		Chk.wrt("ImageExifAddBl1Test::test01 6.0703125");

		Chk.wrt("ImageExifAddBl1Test::test01 end");
	}

	/**
	 * Both sides are cast to double before dividing, so 3 : 2 yields 1.5 rather than the integer
	 * quotient 1.
	 */
	private double getRatio(int w, int h){
		return (double)w / (double)h;
	}
}
