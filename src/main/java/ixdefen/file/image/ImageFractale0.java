/*
 * Static helpers for a square block of pixel levels indexed [x][y]. One returns the block's
 * highest level, and the other returns a box-counting fractal dimension of the pixels at or above
 * a threshold.
 */
package ixdefen.file.image;

/**
 * 画像の正方形の区画のフラクタル次元(ボックスカウント法)
 */
public class ImageFractale0 {

	/**
	 * 区画の最大のレベル
	 * @param size 区画の一辺の画素数
	 * @param levels [x][y]のレベル(0～255)
	 */
	public static int maximumlevel(int size, int[][] levels) {
		// Because max starts at 0, a zero-size block returns 0.
		int max = 0;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				if (levels[x][y] > max) {
					max = levels[x][y];
				}
			}
		}
		return max;
	}

	/**
	 * レベルがthreshold以上の画素の集合のフラクタル次元
	 * 一辺1,2,4,…画素の箱で覆う箱の数Nを数え、log N と log(1/箱の辺) の最小二乗の傾きとする
	 * @return 該当する画素が無い、または箱の大きさが1種類しかないときはNaN
	 */
	public static double fractaldimension(int size, int[][] levels, int threshold) {
		double sumX = 0.0, sumY = 0.0, sumXX = 0.0, sumXY = 0.0;
		int n = 0;
		// Box sides double as 1, 2, 4 and so on up to size. Size 8 gives four sizes, and size 6
		// gives 1, 2 and 4, with the last boxes clipped at the edge by Math.min.
		for (int box = 1; box <= size; box *= 2) {
			int count = 0;
			for (int x0 = 0; x0 < size; x0 += box) {
				for (int y0 = 0; y0 < size; y0 += box) {
					if (hasLevel(levels, x0, y0, Math.min(x0 + box, size), Math.min(y0 + box, size), threshold)) {
						count++;
					}
				}
			}
			if (count == 0) {
				// Box side 1 is tried first and covers every pixel, so a zero count can only
				// happen there, when no pixel reaches the threshold.
				return Double.NaN;
			}
			// A filled 4×4 block gives N = 16, 4, 1 for boxes 1, 2, 4, with x = 0, −0.69, −1.39.
			// The fitted slope of log N against x is then 2.
			double x = Math.log(1.0 / box);
			double y = Math.log(count);
			sumX += x;
			sumY += y;
			sumXX += x * x;
			sumXY += x * y;
			n++;
		}
		double denominator = n * sumXX - sumX * sumX;
		// Size 1 gives only one box size, so n is 1, the denominator is zero and NaN is returned.
		if (n < 2 || denominator == 0.0) {
			return Double.NaN;
		}
		return (n * sumXY - sumX * sumY) / denominator;
	}

	/**
	 * Scans the half-open rectangle [x0,x1)×[y0,y1) and returns on the first pixel that qualifies.
	 */
	private static boolean hasLevel(int[][] levels, int x0, int y0, int x1, int y1, int threshold) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (levels[x][y] >= threshold) {
					return true;
				}
			}
		}
		return false;
	}
}
