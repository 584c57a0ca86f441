/*
 * Computes the longitudinal profile along the stream line and the sediment lines that the
 * cross-sections read. `calculate` must run first. It turns the stream line to run upstream from
 * the flow point and measures distances from the dam through `streamOffset`. It then drapes the
 * line on the TIN, builds the estimated bed between posts 1 and 2, and, for a positive slope,
 * builds four sediment lines. After that, `getPlanPoint`, `getCenterElevation`, `getCenterEnd` and
 * `getEstimateElevation` answer per-cross queries. The static helpers are shared with the other
 * classes, and the extent lines are set from outside.
 */
package ixdefen.main.section;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 縦断の計算結果。縦断の距離は流心線に沿った堰堤からの水平距離で、上流が正。
 * <ul>
 * <li>現況縦断線: 流心線の TIN 上の断面 (縦断の距離, 標高)
 * <li>推定縦断線: 現況縦断線のポスト1からポスト2の間を推定した河床に置き換えた線
 * <li>堆砂線(中心線): 堰堤の天端から上流へ堆砂勾配で上り、推定縦断線に届くまでの線。
 *     0 平常時堆砂高 (現況勾配の1/2)、1 計画堆砂高 (現況勾配の2/3)、
 *     2 計画高水位 (計画堆砂高 + 水位の高さ)、3 計画余裕高 (計画高水位 + 余裕高)
 * </ul>
 */
public class SectionCacheVertical {

	/** 堆砂高の種類の数 */
	static final int TYPE_COUNT = 4;

	/** 流心線の平面の形 (堰堤から上流へ向けた線) */
	private Polyline3d polyline3dStream;
	/** 流心線の始点から堰堤までの距離 */
	private double streamOffset;
	/** 流心線の TIN 上の断面 */
	private Polyline3d polyline3dPresent;
	/** 現況縦断線 */
	private Polyline2d polyline2dPresent;
	/** ポストの位置の現況縦断線の標高 */
	private double[] postElevation;
	/** 推定縦断線のポスト1からポスト2の部分 */
	private Polyline2d polyline2dEstimatePart;
	/** 推定縦断線の全体 */
	private Polyline2d polyline2dEstimateFull;
	/** 堆砂線の堰堤での標高 */
	private double[] centerElevation;
	/** 堆砂線の勾配 (標高の変化/縦断の距離) */
	private double[] centerGradient;
	/** 堆砂線 (縦断の距離, 標高) */
	private Polyline2d[] polyline2dCenter;
	/** 堆砂線 (平面の位置と標高) */
	private Polyline3d[] polyline3dCenter;
	/** 堆砂線が推定縦断線に届いたか */
	private boolean[] touchTin;
	/** 堆砂範囲線 [堆砂高の種類][0:左 1:右] */
	private Polyline3d[][] polyline3dExtent;

	public SectionCacheVertical() {
	}

	/**
	 * 縦断を計算する
	 * @param sectionData 断面情報
	 * @param presentSlope 堆砂勾配を求める現況勾配 (1/n の n)。0以下なら堆砂線は作らない
	 * @param tile 地形のTIN
	 * @return 現況縦断線が作れた場合true
	 */
	boolean calculate(SectionData sectionData, double presentSlope, TriPointTile tile) {
		// Derived lines are cleared first so that an early false return leaves them null instead
		// of holding an earlier result.
		polyline2dPresent = null;
		polyline2dEstimatePart = null;
		polyline2dEstimateFull = null;
		polyline2dCenter = null;
		polyline3dCenter = null;
		touchTin = null;
		polyline3dExtent = null;

		// 流心線を堰堤から上流へ向ける
		Point3d flowPoint = sectionData.getFlowPoint();
		polyline3dStream = sectionData.getStreamPolyline();
		Point3d first = polyline3dStream.getFirstPoint();
		Point3d last = polyline3dStream.getLastPoint();
		// The stream line is reversed when the flow point is nearer its last point, so it runs
		// from the dam end; the return value is unused, so the object itself is turned.
		if (distance2(flowPoint, last) < distance2(flowPoint, first)) {
			polyline3dStream.reverse();
		}
		// Vertical distance = distance along the line − `streamOffset`, so the point nearest the
		// flow point is 0 and points before it are negative.
		streamOffset = getDistanceAlong(polyline3dStream, flowPoint.x, flowPoint.y);

		// 現況縦断線
		polyline3dPresent = tile.processTo3DSingle(polyline3dStream.size(), polyline3dStream.getX(),
				polyline3dStream.getY(), null, false);
		if (polyline3dPresent == null) {
			Chk.wrt("SectionCacheVertical::calculate null polyline3dPresent");
			return false;
		}
		Polyline2d present = new Polyline2d(polyline3dPresent.size());
		Polyline3d onTin = new Polyline3d(polyline3dPresent.size());
		double[] x = polyline3dPresent.getX();
		double[] y = polyline3dPresent.getY();
		double[] z = polyline3dPresent.getZ();
		// Distance accumulates over every point, including points off the TIN, so gaps do not
		// shorten the distances that follow.
		double along = 0.0;
		for (int i = 0; i < polyline3dPresent.size(); i++) {
			if (i > 0) {
				along += Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
			}
			// TIN の外の点 (標高 -999) は使わない
			if (z[i] > -999.0) {
				present.add(along - streamOffset, z[i]);
				onTin.add(x[i], y[i], z[i]);
			}
		}
		// At least two points on the TIN are needed to form a line.
		if (present.size() < 2) {
			Chk.wrt("SectionCacheVertical::calculate present size=" + present.size());
			return false;
		}
		if (sectionData.getApproxDistance() > 0.0) {
			present.approximate2D(sectionData.getApproxDistance());
		}
		// The 3D line keeps only the points on the TIN and is not touched by the 2D approximation.
		polyline3dPresent = onTin;
		polyline2dPresent = present;

		// ポストの標高と推定縦断線
		double[] post = sectionData.getVerticalPost();
		postElevation = new double[post.length];
		for (int i = 0; i < post.length; i++) {
			// A post outside the profile's range gets NaN.
			postElevation[i] = getElevation(polyline2dPresent, post[i]);
		}
		polyline2dEstimatePart = createEstimatePart(sectionData.getVerticalMethod(), post, postElevation);
		// With no estimate part, the full line is a copy of the present profile.
		polyline2dEstimateFull = replacePart(polyline2dPresent, polyline2dEstimatePart);

		// 堆砂線
		if (presentSlope > 0.0) {
			createCenter(sectionData, presentSlope, flowPoint.z);
		}
		return true;
	}

	/**
	 * ポスト1からポスト2の推定縦断線
	 * 方法0はポスト1と2を結ぶ。方法1はポスト0-1とポスト2-3の線を延ばした交点を通る
	 * (交点がポスト1と2の間にないときは方法0)
	 * @return ポストの標高が求まらない場合 null
	 */
	static Polyline2d createEstimatePart(int method, double[] post, double[] elevation) {
		// A zero-length span between posts 1 and 2 is also rejected.
		if (Double.isNaN(elevation[1]) || Double.isNaN(elevation[2]) || post[1] == post[2]) {
			return null;
		}
		Polyline2d part = new Polyline2d(3);
		part.add(post[1], elevation[1]);
		if (method == 1 && !Double.isNaN(elevation[0]) && !Double.isNaN(elevation[3])
				&& post[0] != post[1] && post[2] != post[3]) {
			// Example for method 1: posts {-20, 0, 50, 100} with elevations {100, 100, 110, 135}
			// give gA = 0 and gB = 0.5, so cross = (10 − 25) / (−0.5) = 30 and the knee is at (30,
			// 100).
			double gradientA = (elevation[1] - elevation[0]) / (post[1] - post[0]);
			double gradientB = (elevation[3] - elevation[2]) / (post[3] - post[2]);
			if (gradientA != gradientB) {
				// elevation[1] + gA (x - p1) = elevation[2] + gB (x - p2)
				double cross = (elevation[2] - elevation[1] + gradientA * post[1] - gradientB * post[2])
						/ (gradientA - gradientB);
				// A crossing not strictly between posts 1 and 2 is dropped, leaving the straight
				// method 0 line.
				if (Math.min(post[1], post[2]) < cross && cross < Math.max(post[1], post[2])) {
					part.add(cross, elevation[1] + gradientA * (cross - post[1]));
				}
			}
		}
		part.add(post[2], elevation[2]);
		// The part is reversed to run in increasing distance, because `replacePart` takes its
		// first and last x as the minimum and maximum.
		if (post[1] > post[2]) {
			part.reverse();
		}
		return part;
	}

	/**
	 * 線の part の範囲を part に置き換える
	 */
	private static Polyline2d replacePart(Polyline2d line, Polyline2d part) {
		if (part == null) {
			return (Polyline2d) line.clone();
		}
		double[] px = part.getX();
		double minX = px[0];
		double maxX = px[part.size() - 1];
		Polyline2d result = new Polyline2d(line.size() + part.size());
		double[] x = line.getX();
		double[] y = line.getY();
		boolean added = false;
		for (int i = 0; i < line.size(); i++) {
			// Points of `line` inside [minX, maxX], ends included, are dropped; the part goes in
			// before the first point past `maxX`, or at the end. This relies on `line` increasing
			// in x.
			if (x[i] < minX) {
				result.add(x[i], y[i]);
			} else if (x[i] > maxX) {
				if (!added) {
					appendAll(result, part);
					added = true;
				}
				result.add(x[i], y[i]);
			}
		}
		if (!added) {
			appendAll(result, part);
		}
		return result;
	}

	private static void appendAll(Polyline2d result, Polyline2d part) {
		for (int j = 0; j < part.size(); j++) {
			result.add(part.getX()[j], part.getY()[j]);
		}
	}

	/**
	 * 堆砂線を作る
	 * @param crestElevation 堰堤の天端の標高
	 */
	private void createCenter(SectionData sectionData, double presentSlope, double crestElevation) {
		// Slope n gives gradient 1/n. Example: n = 50 gives 0.02, so type 0 rises 0.01 and types 1
		// to 3 rise about 0.0133 per metre.
		double gradient = 1.0 / presentSlope;
		centerGradient = new double[] {gradient / 2.0, gradient * 2.0 / 3.0, gradient * 2.0 / 3.0, gradient * 2.0 / 3.0};
		// Types 0 and 1 start at the crest; types 2 and 3 are raised by the water height, then by
		// the margin height as well.
		centerElevation = new double[] {crestElevation, crestElevation, crestElevation + sectionData.getWaterHeight(),
				crestElevation + sectionData.getWaterHeight() + sectionData.getAffordHeight()};
		polyline2dCenter = new Polyline2d[TYPE_COUNT];
		polyline3dCenter = new Polyline3d[TYPE_COUNT];
		touchTin = new boolean[TYPE_COUNT];
		double[] x = polyline2dEstimateFull.getX();
		double[] y = polyline2dEstimateFull.getY();
		int n = polyline2dEstimateFull.size();
		for (int k = 0; k < TYPE_COUNT; k++) {
			// If a line never reaches the estimate, it ends at the last profile distance, or at 0
			// when the profile is entirely downstream, and `touchTin` stays false.
			double endX = Math.max(0.0, x[n - 1]);
			// 上流へ向かって最初に推定縦断線が堆砂線の高さ以上になる位置
			for (int i = 1; i < n; i++) {
				// Segments entirely downstream of the dam are skipped; a segment that straddles 0
				// is clipped to start at 0.
				if (x[i] <= 0.0) {
					continue;
				}
				double x0 = Math.max(0.0, x[i - 1]);
				// `f0` is read at the clipped x0 by interpolation, since `y[i-1]` belongs to a
				// possibly negative x.
				double f0 = getElevation(polyline2dEstimateFull, x0) - (centerElevation[k] + centerGradient[k] * x0);
				double f1 = y[i] - (centerElevation[k] + centerGradient[k] * x[i]);
				if (f1 >= 0.0) {
					// Linear interpolation of the sign change. Example: x0 = 100, x[i] = 120, f0 =
					// −2, f1 = 3 gives endX = 100 + 20 × 2 / 5 = 108.
					endX = (f0 >= 0.0) ? x0 : x0 + (x[i] - x0) * (-f0) / (f1 - f0);
					touchTin[k] = true;
					break;
				}
			}
			Polyline2d center2d = new Polyline2d(2);
			center2d.add(0.0, centerElevation[k]);
			// In profile view, the sediment line is the straight segment from the dam to `endX`.
			center2d.add(endX, getCenterElevation(k, endX));
			polyline2dCenter[k] = center2d;
			polyline3dCenter[k] = createPlanLine(0.0, endX, k);
		}
	}

	/**
	 * 縦断の距離 from から to までの流心線に沿った堆砂線 k
	 */
	private Polyline3d createPlanLine(double from, double to, int k) {
		double[] sx = polyline3dStream.getX();
		double[] sy = polyline3dStream.getY();
		Polyline3d line = new Polyline3d(polyline3dStream.size() + 2);
		double[] point = new double[4];
		// End points lie at `from` and `to`, with the stream vertices strictly between them in the
		// middle, so the plan line follows the bends.
		getPlanPoint(from, point);
		line.add(point[0], point[1], getCenterElevation(k, from));
		double along = 0.0;
		for (int i = 1; i < polyline3dStream.size(); i++) {
			along += Math.hypot(sx[i] - sx[i - 1], sy[i] - sy[i - 1]);
			double v = along - streamOffset;
			if (from < v && v < to) {
				line.add(sx[i], sy[i], getCenterElevation(k, v));
			}
		}
		getPlanPoint(to, point);
		line.add(point[0], point[1], getCenterElevation(k, to));
		return line;
	}

	/**
	 * 縦断の距離の流心線上の点と上流への向き
	 * @param verticalX 縦断の距離
	 * @param result {x, y, 向きx, 向きy}
	 * @return 流心線の範囲内の場合true (範囲外は端の点と向き)
	 */
	boolean getPlanPoint(double verticalX, double[] result) {
		double[] x = polyline3dStream.getX();
		double[] y = polyline3dStream.getY();
		int n = polyline3dStream.size();
		double total = polyline3dStream.getLength2D();
		// A target outside [0, total] is clamped to the nearer end; the point and direction are
		// still filled, but false is returned.
		double target = verticalX + streamOffset;
		boolean isInside = (0.0 <= target && target <= total);
		target = Math.max(0.0, Math.min(total, target));
		double along = 0.0;
		for (int i = 1; i < n; i++) {
			double length = Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
			// Zero-length segments are skipped so the direction division never divides by zero.
			if (length == 0.0) {
				continue;
			}
			// The `i == n - 1` test makes the last segment answer even if the summed lengths fall
			// slightly short of the target; `t` is capped at 1.
			if (target <= along + length || i == n - 1) {
				double t = Math.min(1.0, (target - along) / length);
				result[0] = x[i - 1] + (x[i] - x[i - 1]) * t;
				result[1] = y[i - 1] + (y[i] - y[i - 1]) * t;
				result[2] = (x[i] - x[i - 1]) / length;
				result[3] = (y[i] - y[i - 1]) / length;
				return isInside;
			}
			along += length;
		}
		// Reached only when there is no segment of positive length; `result` is then left
		// untouched.
		return false;
	}

	/**
	 * 堆砂線 k の縦断の距離での標高
	 */
	double getCenterElevation(int k, double verticalX) {
		// Valid for any distance; callers limit it with `getCenterEnd`.
		return centerElevation[k] + centerGradient[k] * verticalX;
	}

	/**
	 * 堆砂線 k の上流の端の縦断の距離。堆砂線がない場合は -1
	 */
	double getCenterEnd(int k) {
		if (polyline2dCenter == null) {
			return -1.0;
		}
		// Index 1 is the upstream end set in `createCenter`.
		return polyline2dCenter[k].getX()[1];
	}

	/**
	 * 推定縦断線の標高。推定の部分 (ポスト1から2) の外は NaN
	 */
	double getEstimateElevation(double verticalX) {
		if (polyline2dEstimatePart == null) {
			return Double.NaN;
		}
		return getElevation(polyline2dEstimatePart, verticalX);
	}

	/**
	 * (x, y) の線の x での y。範囲外は NaN
	 */
	static double getElevation(Polyline2d line, double xValue) {
		double[] x = line.getX();
		double[] y = line.getY();
		// The first segment containing `xValue` wins, in either x order; for a zero-width segment,
		// its second y is returned.
		for (int i = 1; i < line.size(); i++) {
			double x0 = Math.min(x[i - 1], x[i]);
			double x1 = Math.max(x[i - 1], x[i]);
			if (x0 <= xValue && xValue <= x1) {
				if (x1 == x0) {
					return y[i];
				}
				return y[i - 1] + (y[i] - y[i - 1]) * (xValue - x[i - 1]) / (x[i] - x[i - 1]);
			}
		}
		return Double.NaN;
	}

	/**
	 * 点(px, py)に最も近い折線上の点の、始点から折線に沿った距離
	 */
	static double getDistanceAlong(Polyline3d polyline, double px, double py) {
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double best = Double.POSITIVE_INFINITY;
		double bestAlong = 0.0;
		double along = 0.0;
		for (int i = 1; i < polyline.size(); i++) {
			double dx = x[i] - x[i - 1];
			double dy = y[i] - y[i - 1];
			double length2 = dx * dx + dy * dy;
			// The projection is clamped to the segment; a zero-length segment uses its start
			// point.
			double t = (length2 == 0.0) ? 0.0 : ((px - x[i - 1]) * dx + (py - y[i - 1]) * dy) / length2;
			t = Math.max(0.0, Math.min(1.0, t));
			double qx = x[i - 1] + dx * t - px;
			double qy = y[i - 1] + dy * t - py;
			double d2 = qx * qx + qy * qy;
			if (d2 < best) {
				best = d2;
				// Distance along = length before this segment + the part of this segment up to the
				// projection.
				bestAlong = along + Math.sqrt(length2) * t;
			}
			along += Math.sqrt(length2);
		}
		return bestAlong;
	}

	private static double distance2(Point3d p, Point3d q) {
		double dx = p.x - q.x;
		double dy = p.y - q.y;
		return dx * dx + dy * dy;
	}

	Polyline3d getPolyline3dPresent() {
		return polyline3dPresent;
	}

	public Polyline2d getPolyline2dPresent() {
		return polyline2dPresent;
	}

	public double[] getPostElevation() {
		return postElevation;
	}

	public Polyline2d getPolyline2dEstimatePart() {
		return polyline2dEstimatePart;
	}

	public Polyline2d getPolyline2dEstimateFull() {
		return polyline2dEstimateFull;
	}

	public Polyline2d[] getPolyline2dCenter() {
		return polyline2dCenter;
	}

	public Polyline3d[] getPolyline3dCenter() {
		return polyline3dCenter;
	}

	public boolean[] getTouchTin() {
		return touchTin;
	}

	public Polyline3d[][] getPolyline3dExtent() {
		return polyline3dExtent;
	}

	public void setPolyline3dExtent(Polyline3d[][] polyline3dExtent) {
		this.polyline3dExtent = polyline3dExtent;
	}
}
