/*
 * Scalar helpers for angles in degrees, grid indices, shape ratios, integer interval overlap,
 * statistics, rounding and sorting. One relative tolerance, MULTIPLE_TOLERANCE, is shared by the
 * whole-multiple test and by roundDecimal's test for a unit whose reciprocal is an integer. Bad
 * input is written to ErrorLog and mapped to a neutral result (0, false or null) instead of
 * throwing.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

/**
 * 1次元（数値）の幾何計算ユーティリティ。<br>
 */
public class Geom1d {

	/** 倍数判定の許容値（比の小数部） */
	private static final double MULTIPLE_TOLERANCE = 1.0e-6;

	private Geom1d() {
	}

	/**
	 * 測量の方位角（北0度、時計回り）を数学の角度（東0度、反時計回り）に変換する。
	 * @return 0以上360未満の度
	 */
	public static double degreeFromSurveyToMath(double degreeSurvey) {
		// Example: survey 0 (north) gives 90. Survey 135 gives -45, which the two steps below turn
		// into 315.
		double degree = 90.0 - degreeSurvey;
		// Java's % keeps the sign of the dividend, so negative remainders need the +360 below.
		degree = degree % 360.0;
		if (degree < 0.0) {
			degree += 360.0;
		}
		return degree;
	}

	/**
	 * 座標値を間隔で割り、最も近い格子点の番号を返す。
	 */
	public static int getIntFromCoorddinate(double coordinate, double interval) {
		// Math.round rounds halves upward. Example: coordinate 2.5 with interval 1 gives 3, and
		// -2.5 gives -2.
		return (int) Math.round(coordinate / interval);
	}

	/** 3値の最大値 */
	public static double getMax(double v0, double v1, double v2) {
		return Math.max(v0, Math.max(v1, v2));
	}

	/** 3値の最小値 */
	public static double getMin(double v0, double v1, double v2) {
		return Math.min(v0, Math.min(v1, v2));
	}

	/**
	 * 長狭度（周長の2乗 / (4π面積)）。円が1で、細長いほど大きい。
	 */
	public static double getNarrowRatio(double length, double area) {
		if (area <= 0.0) {
			ErrorLog.println("Geom1d::getNarrowRatio area=" + area);
			return 0.0;
		}
		// A circle of radius r has length 2πr and area πr², so the ratio is exactly 1. A 1 by 1
		// square gives 16 / (4π), about 1.27.
		return length * length / (4.0 * Math.PI * area);
	}

	/**
	 * 2つの閉区間[init0,term0]と[init1,term1]の重なり。
	 * @return {開始, 終了}、重ならなければnull
	 */
	public static int[] getOverlap(int init0, int term0, int init1, int term1) {
		// Each interval is ordered by min and max before intersecting. Example: [2,5] and [4,9]
		// give init 4 and term 5.
		int init = Math.max(Math.min(init0, term0), Math.min(init1, term1));
		int term = Math.min(Math.max(init0, term0), Math.max(init1, term1));
		// An interval given with term before init returns null, as do disjoint intervals such as
		// [1,2] and [3,4], where term 2 < init 3.
		if (term0 < init0 || term1 < init1 || term < init) {
			return null;
		}
		return new int[] { init, term };
	}

	/**
	 * 値valueの区間[value0,value1]上のパラメータ（value0で0、value1で1）。
	 * value0とvalue1が等しい場合、valueも等しければ0、異なればNaN。
	 */
	public static double getParameter(double value, double value0, double value1) {
		// A zero-length interval has no parameter scale. Only the value itself maps to 0; any
		// other value gives NaN.
		if (value0 == value1) {
			return (value == value0) ? 0.0 : Double.NaN;
		}
		// The endpoint checks return exactly 0 and 1, without rounding from the division.
		if (value == value0) return 0.0;
		if (value == value1) return 1.0;
		return (value - value0) / (value1 - value0);
	}

	/**
	 * 標準偏差（母標準偏差、nで割る）
	 */
	public static double getStandardDeviation0(double[] values) {
		int n = values.length;
		// Empty input returns 0 instead of dividing 0 by 0.
		if (n == 0) return 0.0;
		return Math.sqrt(getSumOfSquaredDeviation(n, values) / n);
	}

	/**
	 * 標準偏差（標本標準偏差、n-1で割る）
	 */
	public static double getStandardDeviation1(double[] values) {
		return getStandardDeviation1(values.length, values);
	}

	/**
	 * 先頭n個の標準偏差（標本標準偏差、n-1で割る）。nが2未満なら0。
	 */
	public static double getStandardDeviation1(int n, double[] values) {
		if (n < 2) {
			ErrorLog.println("Geom1d::getStandardDeviation1 n=" + n);
			return 0.0;
		}
		return Math.sqrt(getSumOfSquaredDeviation(n, values) / (n - 1));
	}

	// 平均からの偏差の2乗和
	private static double getSumOfSquaredDeviation(int n, double[] values) {
		// Only the first n elements are read, so n must not exceed values.length.
		double average = 0.0;
		for (int i = 0; i < n; i++) {
			average += values[i];
		}
		average /= n;
		double sum = 0.0;
		for (int i = 0; i < n; i++) {
			double d = values[i] - average;
			sum += d * d;
		}
		return sum;
	}

	/**
	 * 角度（度）が範囲[min,max]の中（境界を含む）にあるか。
	 * min &gt; max のときは360度をまたぐ範囲（例 330〜30）とする。
	 */
	public static boolean isInOnDegree(double degree, double min, double max) {
		double d = normalizeDegree(degree);
		double d0 = normalizeDegree(min);
		double d1 = normalizeDegree(max);
		// A range spanning a full turn or more covers every angle. The raw min and max are used
		// here because normalizing turns 0 to 360 into 0 to 0.
		if (min <= max && max - min >= 360.0) {
			return true;
		}
		if (d0 <= d1) {
			return d0 <= d && d <= d1;
		}
		// This is a range that wraps past 360. Example: min 330 and max 30 accept 350 and 10 but
		// reject 180.
		return d0 <= d || d <= d1;
	}

	// 0以上360未満にする
	private static double normalizeDegree(double degree) {
		double d = degree % 360.0;
		if (d < 0.0) d += 360.0;
		return d;
	}

	/**
	 * valueがintervalの整数倍か。
	 */
	public static boolean isMultiple(double value, double interval) {
		if (interval == 0.0) {
			ErrorLog.println("Geom1d::isMultiple interval=0");
			return false;
		}
		double ratio = value / interval;
		// Example: 0.3 / 0.1 is slightly below 3 in floating point, but rint gives 3 and the
		// difference is under the tolerance.
		return Math.abs(ratio - Math.rint(ratio)) < MULTIPLE_TOLERANCE;
	}

	/**
	 * 配列の値がすべて同じか（空配列はtrue）。
	 */
	public static boolean isSameValue(double[] values) {
		// A null array is treated like an empty one, and a single value is trivially uniform.
		if (values == null) return true;
		for (int i = 1; i < values.length; i++) {
			if (values[i] != values[0]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 値を丸めの単位（例 0.01）の倍数に四捨五入する。
	 */
	public static double roundDecimal(double value, double unit) {
		if (unit <= 0.0) {
			return value;
		}
		// 単位の逆数が整数ならそれで割って誤差を抑える（0.01 → 100）
		double inverse = 1.0 / unit;
		// Example: unit 0.01 gives an inverse of 100, so 1.23456 becomes 123.456, rounds to 123
		// and is divided back to 1.23. Units above 1 have an inverse below 1 and take the formula
		// below.
		if (Math.abs(inverse - Math.rint(inverse)) < MULTIPLE_TOLERANCE && inverse >= 1.0) {
			inverse = Math.rint(inverse);
			return Math.round(value * inverse) / inverse;
		}
		// Used for units such as 0.3, whose reciprocal 3.33… is not whole, and for units above 1.
		// Example: 1.0 with unit 0.3 gives round(3.33) = 3, times 0.3.
		return Math.round(value / unit) * unit;
	}

	/**
	 * 値を小数点以下place桁に四捨五入する。
	 */
	public static double roundDecimal(double value, int place) {
		if (place < 0) {
			return value;
		}
		// Example: 3.14159 with place 2 scales to 314.159, rounds to 314 and returns 3.14.
		double scale = Math.pow(10.0, place);
		return Math.round(value * scale) / scale;
	}

	/**
	 * keysの昇順に、keysとcurves(JPGISCurve、SHPPolyline等)を並べ替える。
	 */
	public static void sortByDouble(double[] keys, Object[] curves) {
		int n = keys.length;
		// 安定な挿入ソート（同じ値は元の順序を保つ）
		for (int i = 1; i < n; i++) {
			double key = keys[i];
			Object curve = curves[i];
			int j = i - 1;
			// Stable insertion sort: the strict > stops at equal keys, so they keep their order.
			// Each curve moves with its key, so curves must be at least as long as keys.
			while (j >= 0 && keys[j] > key) {
				keys[j + 1] = keys[j];
				curves[j + 1] = curves[j];
				j--;
			}
			keys[j + 1] = key;
			curves[j + 1] = curve;
		}
	}
}
