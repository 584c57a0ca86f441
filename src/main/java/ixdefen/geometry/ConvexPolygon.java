/*
 * Computes the convex hull of n points with the monotone chain method and can split a closed hull
 * into its upper or lower chain. Optional objects tied to the points are copied alongside them.
 */
package ixdefen.geometry;

import java.util.Arrays;
import java.util.Comparator;

import ixdefen.util.ErrorLog;

/**
 * 点の集合の凸包（凸多角形）。点に対応するオブジェクトも並べて返す。<br>
 */
public class ConvexPolygon {

	private ConvexPolygon() {
	}

	/**
	 * n点の凸包を反時計回りの閉じた点列（最後は最初と同じ）で返す。
	 * @param source 各点に対応するオブジェクト（null可）
	 * @param outX 出力X（n+1以上） @param outY 出力Y
	 * @param outSource 出力する点に対応するオブジェクト（null可、n+1以上）
	 * @return 出力点数（閉じる点を含む）。3点未満や一直線上なら0
	 */
	public static <T> int getConvexPolygon(int n, final double[] x, final double[] y, T[] source,
			double[] outX, double[] outY, T[] outSource) {
		if (n < 3) return 0;
		// Indices are sorted instead of the points themselves, so the x, y and source arrays stay
		// aligned. Ties in x are broken by y.
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) order[i] = Integer.valueOf(i);
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer i0, Integer i1) {
				int c = Double.compare(x[i0.intValue()], x[i1.intValue()]);
				return (c != 0) ? c : Double.compare(y[i0.intValue()], y[i1.intValue()]);
			}
		});
		// Andrew の単調連鎖法
		int[] hull = new int[2 * n + 1];
		int k = 0;
		for (int m = 0; m < n; m++) {
			int i = order[m].intValue();
			while (k >= 2 && cross(x, y, hull[k - 2], hull[k - 1], i) <= 0.0) k--;
			hull[k++] = i;
		}
		// The upper chain may not pop below this mark, which protects the finished lower chain.
		int lower = k + 1;
		// The loop starts at n-2 because the last sorted point already ends the lower chain.
		// Adding the first sorted point again at the end closes the loop.
		for (int m = n - 2; m >= 0; m--) {
			int i = order[m].intValue();
			while (k >= lower && cross(x, y, hull[k - 2], hull[k - 1], i) <= 0.0) k--;
			hull[k++] = i;
		}
		// k は閉じる点（最初と同じ）を含む
		if (k < 4) {
			ErrorLog.println("ConvexPolygon::getConvexPolygon no area n=" + n);
			return 0;
		}
		// The lower chain followed by the upper chain gives counterclockwise order with y pointing
		// up. The output arrays need k entries, at most n+1.
		for (int m = 0; m < k; m++) {
			outX[m] = x[hull[m]];
			outY[m] = y[hull[m]];
			if (source != null && outSource != null) {
				outSource[m] = source[hull[m]];
			}
		}
		return k;
	}

	private static double cross(double[] x, double[] y, int o, int a, int b) {
		return (x[a] - x[o]) * (y[b] - y[o]) - (y[a] - y[o]) * (x[b] - x[o]);
	}

	/**
	 * 反時計回りの閉じた凸包から、X最小の点からX最大の点までの上側または下側の部分をXの昇順で返す。
	 * @param isUpper trueなら上側、falseなら下側
	 * @return 出力点数
	 */
	public static <T> int getPartPolyline(int n, double[] x, double[] y, T[] source, boolean isUpper,
			double[] outX, double[] outY, T[] outSource) {
		// A closing point equal to the first is dropped so that it is not visited twice during the
		// walk.
		int m = (n > 1 && x[0] == x[n - 1] && y[0] == y[n - 1]) ? n - 1 : n;
		if (m < 2) return 0;
		// 上側は左上から右上、下側は左下から右下まで
		int iMin = 0;
		int iMax = 0;
		for (int i = 1; i < m; i++) {
			// Ties at the extreme x pick the higher point for the upper chain and the lower point
			// for the lower chain. For the unit square, the upper chain is (0,1),(1,1) and the
			// lower chain is (0,0),(1,0).
			if (x[i] < x[iMin] || (x[i] == x[iMin] && (isUpper ? y[i] > y[iMin] : y[i] < y[iMin]))) iMin = i;
			if (x[i] > x[iMax] || (x[i] == x[iMax] && (isUpper ? y[i] > y[iMax] : y[i] < y[iMax]))) iMax = i;
		}
		int count = 0;
		if (!isUpper) {
			// 反時計回りでは、X最小からX最大へ進む部分が下側
			for (int i = iMin; ; i = (i + 1) % m) {
				count = put(i, x, y, source, outX, outY, outSource, count);
				if (i == iMax) break;
			}
		} else {
			// X最大からX最小へ進む部分が上側。逆順に並べる
			for (int i = iMin; ; i = (i - 1 + m) % m) {
				count = put(i, x, y, source, outX, outY, outSource, count);
				if (i == iMax) break;
			}
		}
		return count;
	}

	private static <T> int put(int i, double[] x, double[] y, T[] source, double[] outX, double[] outY, T[] outSource, int count) {
		outX[count] = x[i];
		outY[count] = y[i];
		if (source != null && outSource != null) outSource[count] = source[i];
		return count + 1;
	}
}
