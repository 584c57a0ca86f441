/*
 * Fits a 2D similarity transform to point pairs by least squares after moving both point sets to
 * their centroids. The three public variants share one routine and differ only in how the linear
 * part a = k cosθ, b = k sinθ is chosen: fixed identity, best rotation only, or best rotation and
 * scale. The translation column is then solved so that the source centroid maps exactly onto the
 * destination centroid.
 */
package jp.co.welratro.algorithm;

import ixdefen.util.ErrorLog;

/**
 * ヘルマート変換の係数(最小二乗法)
 * <PRE>
 * 変換元(srcX, srcY)を変換先(dstX, dstY)へ写す3x3行列
 *   | k cosθ  -k sinθ  X |
 *   | k sinθ   k cosθ  Y |
 *   |   0        0     1 |
 * を返す。2:平行移動、3:回転と平行移動、4:縮尺と回転と平行移動
 * </PRE>
 */
public class Helmert {

	/**
	 * 平行移動だけの変換(k=1, θ=0)
	 * @return 3x3行列、点がなければ null
	 */
	public static double[][] getMatrix33Two(double[] srcX, double[] srcY, double[] dstX, double[] dstY) {
		return getMatrix33(2, srcX, srcY, dstX, dstY);
	}

	/**
	 * 回転と平行移動の変換(k=1)
	 * @return 3x3行列、点がなければ null
	 */
	public static double[][] getMatrix33Three(double[] srcX, double[] srcY, double[] dstX, double[] dstY) {
		return getMatrix33(3, srcX, srcY, dstX, dstY);
	}

	/**
	 * 縮尺と回転と平行移動の変換
	 * @return 3x3行列、点がないか変換元の点がすべて重なるときは null
	 */
	public static double[][] getMatrix33Four(double[] srcX, double[] srcY, double[] dstX, double[] dstY) {
		return getMatrix33(4, srcX, srcY, dstX, dstY);
	}

	/**
	 * 重心を合わせてから、回転・縮尺を最小二乗法で求める
	 * @param parameterCount 2, 3, 4 のいずれか
	 */
	private static double[][] getMatrix33(int parameterCount, double[] srcX, double[] srcY, double[] dstX,
			double[] dstY) {
		// All four arrays are read by the same index, so they need equal length.
		int n = srcX.length;
		if (n == 0) {
			ErrorLog.println("Helmert::getMatrix33 no point");
			return null;
		}
		double srcMeanX = mean(srcX);
		double srcMeanY = mean(srcY);
		double dstMeanX = mean(dstX);
		double dstMeanY = mean(dstY);

		// Σ(uU + vV), Σ(uV - vU), Σ(u² + v²)  (u,v:変換元、U,V:変換先 の重心からの差)
		double sumCos = 0.0;
		double sumSin = 0.0;
		double sumSquare = 0.0;
		for (int i = 0; i < n; i++) {
			double u = srcX[i] - srcMeanX;
			double v = srcY[i] - srcMeanY;
			double uu = dstX[i] - dstMeanX;
			double vv = dstY[i] - dstMeanY;
			sumCos += u * uu + v * vv;
			sumSin += u * vv - v * uu;
			sumSquare += u * u + v * v;
		}

		double a = 1.0; // k cosθ
		double b = 0.0; // k sinθ
		if (parameterCount == 3) {
			// With k fixed at 1, only the angle of (sumCos, sumSin) matters. If both are 0, atan2
			// gives 0 and there is no rotation.
			double theta = Math.atan2(sumSin, sumCos);
			a = Math.cos(theta);
			b = Math.sin(theta);
		} else if (parameterCount == 4) {
			if (sumSquare == 0.0) {
				ErrorLog.println("Helmert::getMatrix33 all source points are same");
				return null;
			}
			// Example: source (0,0),(1,0) to destination (0,0),(0,2) gives sumCos 0, sumSin 1 and
			// sumSquare 0.5, so a=0 and b=2, meaning scale 2 and a 90 degree turn.
			a = sumCos / sumSquare;
			b = sumSin / sumSquare;
		}

		double[][] mat33 = new double[3][3];
		mat33[0][0] = a;
		mat33[0][1] = -b;
		// Translation is the destination centroid minus the rotated, scaled source centroid. In
		// the example both translation terms come out 0.
		mat33[0][2] = dstMeanX - (a * srcMeanX - b * srcMeanY);
		mat33[1][0] = b;
		mat33[1][1] = a;
		mat33[1][2] = dstMeanY - (b * srcMeanX + a * srcMeanY);
		mat33[2][2] = 1.0;
		return mat33;
	}

	private static double mean(double[] values) {
		double sum = 0.0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return sum / values.length;
	}
}
