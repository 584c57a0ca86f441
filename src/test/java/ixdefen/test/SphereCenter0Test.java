/*
 * Fits a sphere to a set of 3-D points by linear least squares and prints the fitted center and
 * radius from a JUnit test. The points are summed into 4x4 normal equations, the matrix is
 * inverted by Gauss-Jordan elimination, and the product of that inverse with the right-hand side
 * gives the coefficients a0..a3 of x²+y²+z² = a0 + a1·x + a2·y + a3·z. The center is (a1/2, a2/2,
 * a3/2) and the radius is sqrt(a0 + (a1²+a2²+a3²)/4). The test makes no assertions, so its results
 * are judged only by reading the printed output.
 */
package ixdefen.test;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import junit.framework.TestCase;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class SphereCenter0Test extends TestCase{
  public SphereCenter0Test(String title){
    super(title);
  }

  /**
   * Sends the Chk output to standard output before each test, so the printed values appear on the
   * console.
   */
  public void setUp(){
    Chk.setDestination(System.out);
  }

  public void test00(){
    Chk.wrt("SphereCenter0Test::test00 begin");
    Point3d[] points = new Point3d[6];
    points[0] = new Point3d( 1.0, 2.5, 4.0);
    points[1] = new Point3d( 0.0, -2.5, -1.5);
    points[2] = new Point3d( -1.0, 2.5, 1.5);
    points[3] = new Point3d( -2.0, 0.5, 4.0);
    points[4] = new Point3d( 2.0, 1.5, -1.0);
    points[5] = new Point3d( 3.0, -4.2, 3.5);
    // Six points are more than the four unknowns, so the result is a best fit in the least-squares
    // sense rather than a sphere through every point.
    Point4d center = calculateSphereCenter(points);
    if( center != null ){
      Chk.wrt( "SphereCenter0Test::test00 x = " + center.x );
      Chk.wrt( "SphereCenter0Test::test00 y = " + center.y );
      Chk.wrt( "SphereCenter0Test::test00 z = " + center.z );
      Chk.wrt( "SphereCenter0Test::test00 w = " + center.w );
    }
    Chk.wrt("SphereCenter0Test::test00 end");
  }

  // Least-squares sphere fit; returns (center x, y, z, radius) or null for fewer than 4 points
  public static Point4d calculateSphereCenter(Point3d[] pointList){
    int pointListNum = pointList.length;
    Point3d center = new Point3d();
    double[] rr = new double[1];

    	// Four coefficients need at least four points, and fewer would leave the 4x4 system
    	// singular.
    	if(pointListNum<4){
    		ErrorLog.println(
    			"SphereCenter0Test::calculateSphereCenter pointListNum = " +
    			pointListNum);
    		return null;
    	}

    	double cTc[][] = new double[4][];
    	for(int i=0; i<4; i++) cTc[i] = new double[4];
    	double cTg[] = new double[4];

    	// clear the normal equations
    	int i,j,k;
    	double x,y,z;
    	for(i=0;i<4;i++){
    	  for(j=0;j<4;j++){
    	    cTc[i][j] = 0;
    	  }
    	  cTg[i] = 0;
    	}

    	// accumulate the normal equations over all points
    	for(k=0; k<pointListNum; k++){
    		x = pointList[k].x;	y = pointList[k].y;	z = pointList[k].z;
    		// Each point adds a row [1, x, y, z] to the design matrix, so only the upper triangle
    		// of its transpose times itself is summed here.
    		cTc[0][0] += 1;
    		cTc[0][1] += x;
    		cTc[0][2] += y;
    		cTc[0][3] += z;

    		cTc[1][1] += x*x;
    		cTc[1][2] += x*y;
    		cTc[1][3] += x*z;
    		cTc[2][2] += y*y;
    		cTc[2][3] += y*z;
    		cTc[3][3] += z*z;

    		// The right-hand side for each row is the squared distance from the origin, x²+y²+z².
    		double wi = x*x + y*y + z*z;
    		cTg[0] += wi;
    		cTg[1] += wi*x;
    		cTg[2] += wi*y;
    		cTg[3] += wi*z;
    	}
    	// The matrix is symmetric, so the lower triangle is copied from the upper triangle after
    	// the sums are done.
    	cTc[1][0] = cTc[0][1];
    	cTc[2][0] = cTc[0][2];
    	cTc[2][1] = cTc[1][2];
    	cTc[3][0] = cTc[0][3];
    	cTc[3][1] = cTc[1][3];
    	cTc[3][2] = cTc[2][3];

    	// invert cTc by Gauss-Jordan elimination
    	double cinv[][] = new double[4][];   for(i=0; i<4; i++)  cinv[i] = new double[4];;
    	for(i=0; i<4; i++) for(j=0; j<4; j++){		cinv[i][j] = 0; if(i==j) cinv[i][j] = 1;    } 

  	  // Each step divides by the diagonal entry with no row swapping, so a zero pivot at any step
  	  // divides by zero instead of raising an error.
  	  for(i=0;i<4;i++){
    		double p = 1.0/cTc[i][i];
    		for(j=0;j<4;j++) {   cTc[i][j] *= p;    cinv[i][j] *= p;   }

    		for(j=0;j<4;j++){
    			if(i!=j){
    				p = cTc[j][i];
    				for(k=0;k<4;k++){
    					cTc[j][k] -= cTc[i][k]*p;
    			    cinv[j][k] -= cinv[i][k]*p;
    			  }
    		  }
        }
    	}

    	// solve for the coefficients
    	double a0 = 0;
    	double a1 = 0;
    	double a2 = 0;
    	double a3 = 0;
    	for(i=0; i<4;i++){
    		a0 += cinv[0][i]*cTg[i];
    		a1 += cinv[1][i]*cTg[i];
    		a2 += cinv[2][i]*cTg[i];
    		a3 += cinv[3][i]*cTg[i];
    	}

    	// radius and center from the coefficients
    	rr[0] = Math.sqrt(a0+(a1*a1+a2*a2+a3*a3)/4.0);
    	center.x = a1/2.0;
    	center.y = a2/2.0;
    	center.z = a3/2.0;

    return new Point4d( a1/2.0, a2/2.0,a3/2.0, rr[0] );
  }

}
