/*
 * Fits a plane A*x + B*y + C*z + D = 0 to the first limit points, given as parallel x, y, z
 * arrays, and returns {A, B, C, D}. getParameter4 calls getParameter4_sub and, on success, logs
 * each point's distance from the result. getParameter4_sub handles point sets that are constant in
 * z, x or y directly. Otherwise it fits z = a + b*x + c*y by least squares through
 * SumSamplingData, which builds the 3x3 normal equations and solves them with LUDecomposition. It
 * then orients the normal by the sign of the xy area and scales it to unit length.
 */
package jp.co.welratro.algorithm;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Plane3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * 平面の式(最小二乗法版、LU分解法で)
 */
public class PlaneEquationLU {

	public static double[] getParameter4(int limit, double[] x, double[] y, double[] z) {
		//parameter4[0]->A, parameter4[1]->B, parameter4[2]->C, parameter4[3]->D
		double parameter4[] = getParameter4_sub(limit, x, y, z);
		// A null here means every point is identical, or limit is at most 1, and the caller gets
		// null as well.
		if(parameter4 == null){
			ErrorLog.println("PlaneEquationLU::getParameter4 coordinate is all same");
			return null;
		}
		if(parameter4[0] != Double.NaN && parameter4[0] != Double.NaN && parameter4[0] != Double.NaN){
			double A = parameter4[0];
		}
		// This plane only feeds the per-point distance trace; the array returned is the one built
		// by getParameter4_sub.
		Plane3d plane = new Plane3d(parameter4[0], parameter4[1], parameter4[2], parameter4[3]);

		//点と平面の距離
		for(int ii=0;ii<limit;ii++){
			double distance = plane.getDistanceFromPlane(x[ii], y[ii], z[ii]);
			Chk.wrt("PlaneEquationLU::getParameter4 distance ii=" + ii + " distance=" + distance);
		}

		return parameter4;
	}


	private static double[] getParameter4_sub(
			int limit,
			double[] x,
			double[] y,
			double[] z)
	{
		double[] result = new double[4];

		//入力点列の全てのzが同じならば、A=B=0、C=±1、D=-z
		boolean sameZ = true;
		boolean sameX = true;
		boolean sameY = true;
		// The loop compares each point against point 0, so with limit 0 or 1 it does not run, all
		// three flags stay true, and the method returns null.
		for(int ii=1; ii<limit; ii++){
			if(z[ii] != z[0]) sameZ = false;
			if(x[ii] != x[0]) sameX = false;
			if(y[ii] != y[0]) sameY = false;
		}
		if(sameX && sameY && sameZ){
			//入力座標にバグ
			ErrorLog.println("PlaneEquationLU::getParameter4_sub coordinate is all same");
			return null;
		}
		// The cases are checked in the order z, x, y, so points constant in both z and x get the z
		// = const plane. The sign of the area in the matching coordinate plane picks the normal's
		// direction; for example, z all 5 with positive area gives {0, 0, 1, -5}.
		if(sameZ){
			double area = Geom2d.getArea(limit, x, y);
			result[0] = 0.0;
			result[1] = 0.0;
			if(area >= 0.0){
				result[2] = 1.0;
			}else{
				result[2] = -1.0;
			}
			result[3] = -z[0];
			return result;

		}else if(sameX){
			double area = Geom2d.getArea(limit, y, z);
			if(area >= 0.0){
				result[0] = 1.0;
			}else{
				result[0] = -1.0;
			}
			result[1] = 0.0;
			result[2] = 0.0;
			result[3] = -x[0];
			return result;

		}else if(sameY){
			double area = Geom2d.getArea(limit, z, x);
			result[0] = 0.0;
			if(area >= 0.0){
				result[1] = 1.0;
			}else{
				result[1] = -1.0;
			}
			result[2] = 0.0;
			result[3] = -y[0];
			return result;
		}

		Point3d[] point3d0 = new Point3d[limit];
		for(int ii=0; ii<limit; ii++) point3d0[ii] = new Point3d(x[ii], y[ii], z[ii]);

		//●step-1:最小二乗法、平面の係数の計算
		double[] sameLine = SumSamplingData(point3d0);
		for(int ii=0; ii<sameLine.length; ii++){
			Chk.wrt("PlaneEquationLU::getParameter4_sub result[" + ii + "] = " + sameLine[ii]);
		}

		double a = sameLine[0];
		double b = sameLine[1];
		double c = sameLine[2];

		Chk.wrt("PlaneEquationLU::getParameter4_sub a = " + a);
		Chk.wrt("PlaneEquationLU::getParameter4_sub b = " + b);
		Chk.wrt("PlaneEquationLU::getParameter4_sub c = " + c);


		//●step-2:各点のz差分の出力
		//z = a + bx + cy
		for(int ii=0; ii<limit; ii++){
			double tempZ = a + b * x[ii] + c * y[ii];
			double diffZ = z[ii] - tempZ;

			Chk.wrt("PlaneEquationLU::getParameter4_sub diff z ii=" + ii + " diffZ=" + diffZ);

		}

		//最初の平面係数を設定
		//A = b, B = c, C = -1, D = a
		Point3d point = new Point3d(x[limit - 1], y[limit - 1], z[limit - 1]);
		// z = a + b*x + c*y rearranges to b*x + c*y - z + a = 0. C therefore starts at -1, so the
		// first branch below always flips the signs and the second never does.
		double A = b;
		double B = c;
		double C = -1.0;
		double D = a;
		Chk.wrt("PlaneEquationLU::getParameter4_sub A = " + A);
		Chk.wrt("PlaneEquationLU::getParameter4_sub B = " + B);
		Chk.wrt("PlaneEquationLU::getParameter4_sub C = " + C);
		Chk.wrt("PlaneEquationLU::getParameter4_sub D = " + D);

		//●step-3:CCW判定
		//点の集まりがクロックワイズなのかはxy平面で判定
		double area2D = Geom2d.getArea(limit, x, y);
		if(area2D > 0.0){
			//平面の係数CはUP
			if(C < 0.0){
				//法線の向きを変更
				A = -A;
				B = -B;
				C = -C;
				D = -D;
			}
		}else if(area2D < 0.0){
			//平面の係数CはDOWN
			if(C > 0.0){
				//法線の向きを変更
				A = -A;
				B = -B;
				C = -C;
				D = -D;
			}
		}else{
			ErrorLog.println("PlaneEquationLU::getParameter4_sub area2D is zero");
		}

		//●step-4:法線ベクトル(単位ベクトル化)
		double absABC = Math.sqrt(A * A + B * B + C * C);
		A = A / absABC;
		B = B / absABC;
		C = C / absABC;
		D = D / absABC;

		result[0] = A;
		result[1] = B;
		result[2] = C;
		result[3] = D;


		Chk.wrt("PlaneEquationLU::getParameter4_sub A = " + A);
		Chk.wrt("PlaneEquationLU::getParameter4_sub B = " + B);
		Chk.wrt("PlaneEquationLU::getParameter4_sub C = " + C);
		Chk.wrt("PlaneEquationLU::getParameter4_sub D = " + D);


		return result;
	}


	/**
	 * 最小二乗法の正規方程式を組み立て、LU分解で解く
	 */
	private static double[] SumSamplingData(Point3d[] data) {
		// Normal equations for the fit z = p0 + p1*x + p2*y. Below, z holds the point's y and y
		// holds the point's z, so the matrix holds n and the sums of x, z and their products, and
		// the right side holds the sums of y, x*y and z*y.
		double xs = 0.0;
        double x2 = 0.0;
        double xz = 0.0;
        double xy = 0.0;
        double zs = 0.0;
        double z2 = 0.0;
        double zy = 0.0;
        double ys = 0.0;
        for (int i = 0; i < data.length; ++i) {
            Point3d p = data[i];
            double x = p.x;
            double z = p.y;
            double y = p.z;

            xs += x;
            x2 += x * x;
            xz += x * z;
            xy += x * y;

            zs += z;
            z2 += z * z;
            zy += z * y;

            ys += y;
        }

        double dim = 1 * data.length;
		double a0 = dim;
		double a1 = xs;
		double a2 = zs;
		double b0 = xs;
		double b1 = x2;
		double b2 = xz;
		double c0 = zs;
		double c1 = xz;
		double c2 = z2;
		double d0 = ys;
		double d1 = xy;
		double d2 = zy;

		double[] result = LUDecomposition(
				new double[][] {
						{a0, a1, a2},
						{b0, b1, b2},
						{c0, c1, c2}
				},
				new double[]{d0, d1, d2});
		return result;

	}


	/**
	 * Solves a*x = b by a Crout-style factorisation, where l is lower triangular and u is unit
	 * upper triangular. Each pass k puts the leading entry and first column of the current matrix
	 * into l, and the first row divided by that entry into u. It then shrinks a to its Schur
	 * complement.
	 */
	private static double[] LUDecomposition(double[][]a, double[] b){
		int n = a[0].length;
		double[][] l = new double[n][n];
		for(int i= 0;i < n;i++){
			for(int j = 0;j < n;j++){
				l[i][j] = 0;
			}
		}

		double[][] u = new double[n][n];
		for(int i= 0;i < n;i++){
			for(int j = 0;j < n;j++){
				u[i][j] = (i == j) ? 1 : 0;			}
		}

		for(int k = 0; k < n ; k++){
			double[][] s = new double[n][n];
			for (int i= 0;i < n ;i++){
				for (int j = 0; j < n; j++){
					s[i][j] = 0;
				}

			}
			int sl = n - k - 1;
			// No rows are exchanged, so a zero leading entry gives Infinity or NaN in u and in the
			// solution.
			l[k][k] = a[0][0];
			double[] aksw = new double[sl];
			for (int i = 0; i < sl; i++){
				l[i + k + 1][k] = aksw[i] = a[i + 1][0];
			}
			double[] awsk = new double[sl];
			for (int i = 0; i < sl; i++){
				u[k][i + k + 1] = awsk[i] = a[0][i + 1] / a[0][0];
			}
			for (int i = 0; i < sl; i++){
				for (int j = 0; j < sl; j++){
					s[i][j] = aksw[i] * awsk[j];
				}

			}
			double[][] as = new double[sl][sl];
			for (int i= 0;i < sl ;i++){
				for (int j = 0; j < sl; j++){
					as[i][j] = a[i + 1][j + 1] - s[i][j];
				}

			}
			// Only the local reference moves to the smaller matrix, and the caller's array is not
			// written. For n = 3 the matrix goes 3x3, 2x2, 1x1, then 0x0.
			a = as;
		}

	//連立方程式を解く。
		double[] y = new double[n];
	//下三角行列を解く


		for(int i = 0; i < n ; i++){

			double ytemp = 0;
			for(int j = 0; j <= i - 1 ; j++){
				ytemp = ytemp + l[i][j] * y[j];
			}
			// Forward substitution for l*y = b, dividing by the diagonal of l.
			y[i] =(b[i] - ytemp) / l[i][i];
		}
	//上三角行列を解く
		double[] x = new double[n];

		for(int i = (n - 1); i >= 0 ; i = i - 1){

			double xtemp = 0;
			for(int j =(i + 1); j <= (n - 1); j++){

				xtemp = xtemp + u[i][j] * x[j];

			}
			// Back substitution for u*x = y needs no division because u has ones on its diagonal.
			x[i] = y[i] - xtemp ;

		}
		return x;

	}

}
