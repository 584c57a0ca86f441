/*
 * Fits x' = a*x + b*y + c and y' = d*x + e*y + f to any number of point pairs by least squares,
 * then applies the result to points. Centering the source points splits the fit into two 2x2
 * systems, one for each output, that share one determinant; the constant terms are recovered from
 * the means afterwards.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

/**
 * 多数の対応点から最小二乗法で求めた2次元のアフィン変換。<br>
 * x' = a*x + b*y + c、y' = d*x + e*y + f
 */
public class AffineMulti {

	private final double a, b, c, d, e, f;

	private AffineMulti(double[] abc, double[] def) {
		a = abc[0];
		b = abc[1];
		c = abc[2];
		d = def[0];
		e = def[1];
		f = def[2];
	}

	/**
	 * 対応点 (srcX,srcY)→(dstX,dstY) からアフィン変換を求める。
	 * @return 3点未満または点が一直線上なら null
	 */
	public static AffineMulti createAffineMulti(double[] srcX, double[] srcY, double[] dstX, double[] dstY) {
		int n = srcX.length;
		if (n < 3) {
			ErrorLog.println("AffineMulti::createAffineMulti n=" + n);
			return null;
		}
		// 重心を原点にして正規方程式を解く
		double mx = 0.0, my = 0.0;
		for (int i = 0; i < n; i++) {
			mx += srcX[i];
			my += srcY[i];
		}
		mx /= n;
		my /= n;
		double sxx = 0.0, sxy = 0.0, syy = 0.0;
		double sxu = 0.0, syu = 0.0, su = 0.0;
		double sxv = 0.0, syv = 0.0, sv = 0.0;
		for (int i = 0; i < n; i++) {
			double x = srcX[i] - mx;
			double y = srcY[i] - my;
			sxx += x * x;
			sxy += x * y;
			syy += y * y;
			sxu += x * dstX[i];
			syu += y * dstX[i];
			su += dstX[i];
			sxv += x * dstY[i];
			syv += y * dstY[i];
			sv += dstY[i];
		}
		// det is zero when the centred points lie on one line, because sxy squared then equals sxx
		// times syy. The relative bound also rejects sets that are nearly collinear.
		double det = sxx * syy - sxy * sxy;
		if (Math.abs(det) <= 1.0e-12 * (sxx * syy) || det == 0.0) {
			ErrorLog.println("AffineMulti::createAffineMulti points are on a line");
			return null;
		}
		double a = (sxu * syy - syu * sxy) / det;
		double b = (syu * sxx - sxu * sxy) / det;
		double d = (sxv * syy - syv * sxy) / det;
		double e = (syv * sxx - sxv * sxy) / det;
		// Example: (0,0), (1,0), (0,1) mapped to (10,20), (11,20), (10,22) give a=1, b=0,
		// c=31/3-1/3=10 and d=0, e=2, f=62/3-2/3=20.
		double c = su / n - a * mx - b * my;
		double f = sv / n - d * mx - e * my;
		return new AffineMulti(new double[] { a, b, c }, new double[] { d, e, f });
	}

	/**
	 * 点を変換して xy[0]、xy[1] に返す。
	 * @return 結果が数値にならなければ false
	 */
	public boolean transform(double x, double y, double[] xy) {
		xy[0] = a * x + b * y + c;
		xy[1] = d * x + e * y + f;
		// xy is written even when false is returned.
		return !(Double.isNaN(xy[0]) || Double.isNaN(xy[1]) || Double.isInfinite(xy[0]) || Double.isInfinite(xy[1]));
	}
}
