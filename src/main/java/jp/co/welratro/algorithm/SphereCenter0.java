/*
 * Fits a sphere to at least four points by least squares and returns its center and radius as a
 * Point4d, with the radius in w. calculateSphereCenter0 shifts the points so their mean is the
 * origin and calls calculateSphereCenter1 on the shifted copy. It then adds the mean back to the
 * center; the radius needs no shift. calculateSphereCenter1 writes x^2+y^2+z^2 = x0 + x1*x + x2*y
 * + x3*z, builds the 4x4 normal equations, inverts them by Gauss-Jordan elimination, and reads the
 * center and radius off the solution.
 */
package jp.co.welratro.algorithm;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 点群から球の中心と半径を求める
 */
public class SphereCenter0 {



/**
 * 外接球の中心座標
 */
    public static Point4d calculateSphereCenter0(
        Point3d[] point3d0
        )
    {

        if (point3d0 == null) {
            ErrorLog.println("SphereCenter0::calculateSphereCenter0 point3d0 is null");
            return null;
        }
        if(point3d0.length < 4){
            ErrorLog.println("SphereCenter0::calculateSphereCenter0 point3d0.length = " + point3d0.length);
            return null;
        }

        //データの原点位置移動
		double midX = 0.0;
		double midY = 0.0;
		double midZ = 0.0;
        for(int ii=0; ii<point3d0.length; ii++) {
        	midX += point3d0[ii].x;
        	midY += point3d0[ii].y;
        	midZ += point3d0[ii].z;
        }
        // Centering keeps the sums of squares and products in the normal matrix small, which
        // limits rounding in the inversion. The input array is left unchanged.
        midX /= point3d0.length;
        midY /= point3d0.length;
        midZ /= point3d0.length;

        Point3d[] point3d1 = new Point3d[point3d0.length];
        for(int ii=0; ii<point3d0.length; ii++) {
        	point3d1[ii] = new Point3d(point3d0[ii].x - midX, point3d0[ii].y - midY, point3d0[ii].z - midZ);
        }

        Point4d point4d1 = calculateSphereCenter1(point3d1);
        if(point4d1 == null){
            ErrorLog.println("SphereCenter0::calculateSphereCenter0 point4d1 is null");
            return null;
        }


        //４次元点を中心点へ戻す
        //(x, y, z, distance) -> (x+midX, y+midY, z+midZ, distance)
        return new Point4d(point4d1.x + midX, point4d1.y + midY, point4d1.z + midZ, point4d1.w);

   }


/**
 * 外接球の中心座標
 */
    private static Point4d
        calculateSphereCenter1(
        Point3d[] point3d0
    )
    {
        int pointListNum = point3d0.length;
		Point3d center = new Point3d();
        double[] radius = new double[1];

        if(pointListNum < 4){
            ErrorLog.println("SphereCenter0::calculateSphereCenter1 pointListNum = " + pointListNum);
            return null;
        }

        double[][] a = new double[4][];
        for(int ii=0; ii<4; ii++) a[ii] = new double[4];
        double[] rhs = new double[4];

        //初期化
        for(int ii=0; ii<4; ii++) {
            for(int jj=0; jj<4; jj++) {
                a[ii][jj] = 0.0;
            }
            rhs[ii] = 0.0;
		}

		// Only the upper triangle is accumulated here. rhs sums s, s*x, s*y and s*z, where s is
		// the squared distance from the origin.
		for(int ii=0; ii<pointListNum; ii++) {
			double x = point3d0[ii].x;
			double y = point3d0[ii].y;
			double z = point3d0[ii].z;

			a[0][0] += 1.0;
			a[0][1] += x;
			a[0][2] += y;
			a[0][3] += z;

			a[1][1] += x * x;
			a[1][2] += x * y;
			a[1][3] += x * z;

			a[2][2] += y * y;
			a[2][3] += y * z;

			a[3][3] += z * z;

			double elem = x * x + y * y + z * z;
			rhs[0] += elem;
			rhs[1] += elem * x;
			rhs[2] += elem * y;
			rhs[3] += elem * z;
        }
        // The normal matrix is symmetric, so the lower triangle is copied from the upper.
        a[1][0] = a[0][1];
        a[2][0] = a[0][2];
        a[2][1] = a[1][2];
        a[3][0] = a[0][3];
        a[3][1] = a[1][3];
        a[3][2] = a[2][3];


        //Gauss-Jordan法(掃き出し法、4x4行列)で逆行列
        double[][] invA = new double[4][];
        for(int ii=0; ii<4; ii++) invA[ii] = new double[4];

        //init
        for(int ii=0; ii<4; ii++) {
            for(int jj=0; jj<4; jj++) {
                invA[ii][jj] = 0.0;
                if(ii == jj) invA[ii][jj] = 1.0;
            }
        }

        //gauss-Jordan
        for(int ii=0; ii<4; ii++) {
            // No row exchange is done, so a zero diagonal entry gives Infinity and NaN results.
            // The same row operations, applied to the identity, turn invA into the inverse of a.
            double phi = 1.0 / a[ii][ii];

            for(int jj=0; jj<4; jj++) {
                a[ii][jj] *= phi;
                invA[ii][jj] *= phi;
            }
            for(int jj=0; jj<4; jj++) {
                if(ii == jj) continue;

                phi = a[jj][ii];

                for(int kk=0; kk<4; kk++) {
                    a[jj][kk] -= a[ii][kk] * phi;
                    invA[jj][kk] -= invA[ii][kk] * phi;
                }
            }
        }


        //calculate
		double x0, x1, x2, x3;
		x0 = x1 = x2 = x3 = 0.0;
        // This computes x = invA*rhs. Completing the square gives center (x1/2, x2/2, x3/2) and
        // radius sqrt(x0 + |center|^2). For example, x0 = 3, x1 = 2, x2 = x3 = 0 gives center (1,
        // 0, 0) and radius 2.
        for(int ii=0; ii<4; ii++) {
            x0 += invA[0][ii] * rhs[ii];
            x1 += invA[1][ii] * rhs[ii];
            x2 += invA[2][ii] * rhs[ii];
            x3 += invA[3][ii] * rhs[ii];
		}

		//中心半径
		radius[0] = Math.sqrt(x0 + (x1 * x1 + x2 * x2 + x3 * x3) / 4.0);

		//中心点
		center.x = x1 / 2.0;
		center.y = x2 / 2.0;
		center.z = x3 / 2.0;

        return new Point4d(x1/2.0, x2/2.0, x3/2.0, radius[0]);
    }

}
