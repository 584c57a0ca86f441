/*
 * Compares an older and a newer cross-section around a centre point and measures the eroded
 * stretch containing the centre, where the old surface lies above the new one. Each section
 * becomes a Profile ordered by signed plan distance, with the left side negative. Both profiles
 * are sampled at merged positions, the points where depth reaches zero on each side of the centre
 * bound the stretch, and the trapezoid rule sums its area.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 横断面の新旧の比較で、中心を含む侵食（新しい断面が古い断面より低い）部分を求める。<br>
 */
public class CutBankUtil {

	/** 侵食部分の幅（Double） */
	public static final String CUT_BANK_WIDTH_CENTER = "CUT_BANK_WIDTH_CENTER";
	/** 侵食部分の断面積（Double） */
	public static final String CUT_BANK_AREA_CENTER = "CUT_BANK_AREA_CENTER";
	/** 侵食部分の左端（Point3d、古い断面上） */
	public static final String CUT_BANK_POINT3D_BOUNDARY_MIN = "CUT_BANK_POINT3D_BOUNDARY_MIN";
	/** 侵食部分の右端（Point3d、古い断面上） */
	public static final String CUT_BANK_POINT3D_BOUNDARY_MAX = "CUT_BANK_POINT3D_BOUNDARY_MAX";
	/** 侵食部分の断面の閉じた点列（Polyline3d） */
	public static final String CUT_BANK_POLYLINE3D_CENTER = "CUT_BANK_POLYLINE3D_CENTER";

	private CutBankUtil() {
	}

	/**
	 * 中心(centerX,centerY)を含む侵食部分を求める。
	 * @param left0 古い断面の左側（Polyline3d のリスト） @param right0 古い断面の右側
	 * @param left1 新しい断面の左側 @param right1 新しい断面の右側
	 * @return 結果（キーは CUT_BANK_*）。断面が無いか中心で侵食していなければ null
	 */
	public static HashMap calculateCutBank0(double centerX, double centerY,
			ArrayList left0, ArrayList right0, ArrayList left1, ArrayList right1) {
		Profile profile0 = new Profile(centerX, centerY, left0, right0);
		Profile profile1 = new Profile(centerX, centerY, left1, right1);
		if (profile0.size() < 2 || profile1.size() < 2) {
			return null;
		}
		// Only the range that both profiles cover is compared, and it must contain the centre. For
		// example, old -20..15 and new -12..18 give -12..15.
		double sMin = Math.max(profile0.s[0], profile1.s[0]);
		double sMax = Math.min(profile0.s[profile0.size() - 1], profile1.s[profile1.size() - 1]);
		if (!(sMin <= 0.0 && 0.0 <= sMax)) {
			return null;
		}
		// 両方の断面の位置を合わせた区切り
		double[] s = mergePositions(profile0, profile1, sMin, sMax);
		int center = 0;
		while (center < s.length - 1 && s[center] < 0.0) center++;
		if (depth(profile0, profile1, 0.0) <= 0.0) {
			Chk.wrt("CutBankUtil::calculateCutBank0 no erosion at center");
			return null;
		}
		// 中心から左右へ、深さが0になる位置を探す
		double sLeft = s[0];
		// Walks left from the centre. At the first position with depth at or below zero, the
		// crossing is interpolated: depth 2 at -3 and -1 at -5 gives -3-2*2/3 = -4.33. With no
		// crossing, the end of the range is used.
		for (int i = center; i > 0; i--) {
			double d0 = depth(profile0, profile1, s[i]);
			double d1 = depth(profile0, profile1, s[i - 1]);
			if (d1 <= 0.0) {
				sLeft = s[i] + (s[i - 1] - s[i]) * d0 / (d0 - d1);
				break;
			}
		}
		double sRight = s[s.length - 1];
		// The right side mirrors the left. d0 is always positive when d1 is tested, so d0-d1 is
		// never zero.
		for (int i = center; i < s.length - 1; i++) {
			double d0 = depth(profile0, profile1, s[i]);
			double d1 = depth(profile0, profile1, s[i + 1]);
			if (d1 <= 0.0) {
				sRight = s[i] + (s[i + 1] - s[i]) * d0 / (d0 - d1);
				break;
			}
		}
		// 区間の面積（台形公式）と断面の点列
		ArrayList upper = new ArrayList();
		ArrayList lower = new ArrayList();
		double area = 0.0;
		double sPrev = sLeft;
		// Clamping at zero stops rounding at an interpolated crossing from adding a small negative
		// depth.
		double dPrev = Math.max(0.0, depth(profile0, profile1, sLeft));
		addPoint(profile0, profile1, sLeft, upper, lower);
		for (int i = 0; i < s.length; i++) {
			if (s[i] <= sLeft || s[i] >= sRight) continue;
			double d = depth(profile0, profile1, s[i]);
			area += (s[i] - sPrev) * (d + dPrev) / 2.0;
			sPrev = s[i];
			dPrev = d;
			addPoint(profile0, profile1, s[i], upper, lower);
		}
		area += (sRight - sPrev) * (Math.max(0.0, depth(profile0, profile1, sRight)) + dPrev) / 2.0;
		addPoint(profile0, profile1, sRight, upper, lower);

		// The outline runs along the old surface from left to right, back along the new surface
		// from right to left, and ends with a copy of its first point.
		Polyline3d polyline3d = new Polyline3d(upper.size() + lower.size() + 1);
		for (int i = 0; i < upper.size(); i++) {
			polyline3d.add((Point3d) upper.get(i));
		}
		for (int i = lower.size() - 1; i >= 0; i--) {
			polyline3d.add((Point3d) lower.get(i));
		}
		polyline3d.add((Point3d) ((Point3d) upper.get(0)).clone());
		polyline3d.removeSamePoint();

		HashMap hashMap = new HashMap();
		hashMap.put(CUT_BANK_WIDTH_CENTER, Double.valueOf(sRight - sLeft));
		hashMap.put(CUT_BANK_AREA_CENTER, Double.valueOf(area));
		hashMap.put(CUT_BANK_POINT3D_BOUNDARY_MIN, profile0.getPoint(sLeft));
		hashMap.put(CUT_BANK_POINT3D_BOUNDARY_MAX, profile0.getPoint(sRight));
		hashMap.put(CUT_BANK_POLYLINE3D_CENTER, polyline3d);
		return hashMap;
	}

	// 古い断面の標高 - 新しい断面の標高
	private static double depth(Profile profile0, Profile profile1, double s) {
		return profile0.getZ(s) - profile1.getZ(s);
	}

	/**
	 * getPoint builds a new Point3d on each call, so the lower point can take the new height
	 * without changing the upper one. It keeps the old section's plan position.
	 */
	private static void addPoint(Profile profile0, Profile profile1, double s, ArrayList upper, ArrayList lower) {
		upper.add(profile0.getPoint(s));
		Point3d point = profile0.getPoint(s);
		point.z = profile1.getZ(s);
		lower.add(point);
	}

	// 範囲内の両断面の位置と0を昇順に重複なく並べる
	private static double[] mergePositions(Profile profile0, Profile profile1, double sMin, double sMax) {
		// The three extra slots hold sMin, sMax and 0. After sorting, values outside the range and
		// repeats are dropped.
		double[] all = new double[profile0.size() + profile1.size() + 3];
		int n = 0;
		all[n++] = sMin;
		all[n++] = sMax;
		all[n++] = 0.0;
		for (int i = 0; i < profile0.size(); i++) all[n++] = profile0.s[i];
		for (int i = 0; i < profile1.size(); i++) all[n++] = profile1.s[i];
		Arrays.sort(all, 0, n);
		double[] merged = new double[n];
		int m = 0;
		for (int i = 0; i < n; i++) {
			if (all[i] < sMin || all[i] > sMax) continue;
			if (m > 0 && merged[m - 1] == all[i]) continue;
			merged[m++] = all[i];
		}
		return Arrays.copyOf(merged, m);
	}

	/**
	 * 中心からの符号付き平面距離（左が負）で並べた断面。
	 */
	private static class Profile {
		/**
		 * These are parallel arrays sorted by s. Only the first count entries are valid, because
		 * repeated positions are skipped.
		 */
		double[] s;
		double[] x;
		double[] y;
		double[] z;
		private int count;

		Profile(double centerX, double centerY, ArrayList left, ArrayList right) {
			ArrayList points = new ArrayList();
			collect(centerX, centerY, left, -1.0, points);
			collect(centerX, centerY, right, 1.0, points);
			double[][] array = (double[][]) points.toArray(new double[points.size()][]);
			// The sort is stable, so when the left and right sides produce the same position, the
			// left-side point is the one kept.
			Arrays.sort(array, (p0, p1) -> Double.compare(p0[0], p1[0]));
			s = new double[array.length];
			x = new double[array.length];
			y = new double[array.length];
			z = new double[array.length];
			for (int i = 0; i < array.length; i++) {
				if (count > 0 && s[count - 1] == array[i][0]) continue;
				s[count] = array[i][0];
				x[count] = array[i][1];
				y[count] = array[i][2];
				z[count] = array[i][3];
				count++;
			}
		}

		private static void collect(double centerX, double centerY, ArrayList list, double sign, ArrayList points) {
			if (list == null) return;
			for (int i = 0; i < list.size(); i++) {
				Polyline3d polyline3d = (Polyline3d) list.get(i);
				int n = polyline3d.size();
				double[] px = polyline3d.getX();
				double[] py = polyline3d.getY();
				double[] pz = polyline3d.getZ();
				for (int k = 0; k < n; k++) {
					// Points with z at or below -999.0 are left out.
					if (pz[k] <= -999.0) continue;
					// The position is the straight plan distance from the centre, not a projection
					// onto a line, and its sign comes from which side list the point is in.
					double d = Math.hypot(px[k] - centerX, py[k] - centerY);
					points.add(new double[] { sign * d, px[k], py[k], pz[k] });
				}
			}
		}

		int size() {
			return count;
		}

		// 位置sの標高（線形補間）
		double getZ(double sValue) {
			// Outside the range, the end segment is extended linearly. For example, s 0 and 10
			// with z 5 and 3 give 4.2 at s=4.
			int i = index(sValue);
			double t = (s[i + 1] == s[i]) ? 0.0 : (sValue - s[i]) / (s[i + 1] - s[i]);
			return z[i] + (z[i + 1] - z[i]) * t;
		}

		// 位置sの点（線形補間）
		Point3d getPoint(double sValue) {
			int i = index(sValue);
			double t = (s[i + 1] == s[i]) ? 0.0 : (sValue - s[i]) / (s[i + 1] - s[i]);
			return new Point3d(x[i] + (x[i + 1] - x[i]) * t, y[i] + (y[i + 1] - y[i]) * t, z[i] + (z[i + 1] - z[i]) * t);
		}

		// s[i] <= sValue <= s[i+1] となる i
		private int index(double sValue) {
			// For a missing value, binarySearch returns -(insertion point)-1, so -i-2 is the start
			// of the segment. With s -5, 0, 3, searching for 1 gives i=1, and an exact hit on the
			// last position is clamped to count-2.
			int i = Arrays.binarySearch(s, 0, count, sValue);
			if (i < 0) i = -i - 2;
			return Math.max(0, Math.min(i, count - 2));
		}
	}
}
