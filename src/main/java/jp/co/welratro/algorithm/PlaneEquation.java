/*
 * Computes a unit-normal plane for a polygon's vertices with Newell's sums of edge terms, which
 * also handle vertical polygons, and places the plane through the vertex centroid.
 */
package jp.co.welratro.algorithm;

import ixdefen.util.ErrorLog;

/**
 * 平面の式(多角形の頂点列から、Newellの方法で)
 * <PRE>
 * 平面 Ax + By + Cz + D = 0 の係数を {A, B, C, D} で返す。(A, B, C) は単位法線ベクトルで、
 * xy平面で反時計回りの頂点列なら C は正になる。鉛直な面も求まる。
 * </PRE>
 */
public class PlaneEquation {

	/**
	 * 全頂点の平面の係数を返す
	 * @return {A, B, C, D}、頂点が一直線上か一点に重なるときは null
	 */
	public static double[] getParameter4(double[] x, double[] y, double[] z) {
		return getParameter4(x.length, x, y, z);
	}

	/**
	 * 先頭 count 個の頂点の平面の係数を返す。閉じた頂点列の終点(始点の繰り返し)は数えない
	 * @return {A, B, C, D}、頂点が一直線上か一点に重なるときは null
	 */
	public static double[] getParameter4(int count, double[] x, double[] y, double[] z) {
		// A repeated closing vertex is dropped so the wraparound edge is not counted twice. This
		// is done only when more than 3 points are given.
		if (count > 3 && x[count - 1] == x[0] && y[count - 1] == y[0] && z[count - 1] == z[0]) {
			count--;
		}
		double a = 0.0;
		double b = 0.0;
		double c = 0.0;
		double sumX = 0.0;
		double sumY = 0.0;
		double sumZ = 0.0;
		for (int i = 0; i < count; i++) {
			int j = (i + 1) % count;
			a += (y[i] - y[j]) * (z[i] + z[j]);
			b += (z[i] - z[j]) * (x[i] + x[j]);
			// For the square (0,0),(1,0),(1,1),(0,1) at z=5, only the third edge adds to c. That
			// gives c=2 and a=b=0, so the result is {0,0,1,-5}.
			c += (x[i] - x[j]) * (y[i] + y[j]);
			sumX += x[i];
			sumY += y[i];
			sumZ += z[i];
		}
		double length = Math.sqrt(a * a + b * b + c * c);
		if (count < 3 || length == 0.0) {
			ErrorLog.println("PlaneEquation::getParameter4 no plane count=" + count);
			return null;
		}
		a /= length;
		b /= length;
		c /= length;
		// 重心を通る
		double d = 0.0 - (a * sumX + b * sumY + c * sumZ) / count;
		return new double[] { a, b, c, d };
	}
}
