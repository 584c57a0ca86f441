/*
 * Builds the result for one cross-section at an along-stream distance given by the post's code.
 * `create` takes the plan point and upstream direction from an already calculated
 * `SectionCacheVertical`. It drapes a left and a right half-line over the TIN and joins them into
 * one profile of (signed offset, elevation) from the left end to the right end. From that profile
 * it samples the post elevations, builds the estimated bed between posts 1 and 2, and adds a flat
 * height line for each sediment line that reaches this code. Fields are set only inside `create`,
 * and the getters hand back the stored arrays themselves.
 */
package ixdefen.main.section;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 1本の横断の計算結果。横断は流心線に直交し、横断の距離は流心線からの水平距離で、
 * 下流を向いて左が負、右が正。
 * <ul>
 * <li>現況横断線: 横断の TIN 上の断面 (横断の距離, 標高)
 * <li>推定点: 流心線の位置の推定河床 (横断の値の標高、なければ推定縦断線の標高)
 * <li>推定横断線: ポスト1からポスト2の間の推定した河床。方法0は流路の幅の底を持つ直線、方法1は放物線
 * <li>高さの線: 横断の位置の堆砂線の高さの水平線
 * </ul>
 */
public class SectionCacheCross {

	/** 放物線の横断座標間隔の既定(メートル) */
	private static final double DEFAULT_PARABOLA_PITCH = 1.0;

	/**
	 * Its code is the along-stream distance from the dam, used for every lookup into the vertical.
	 */
	private final SectionCrossPost crossPost;
	private Polyline3d polyline3dPresentL;
	private Polyline3d polyline3dPresentR;
	private Polyline2d polyline2dPresent;
	/**
	 * Post offsets, either the post's own or the four defaults; an array copy is stored so edits
	 * to the source array do not reach this cache.
	 */
	private double[] crossPostW;
	private double[] postElevation;
	private Point3d point3dEstimate;
	private Polyline2d polyline2dEstimatePart;
	/**
	 * One entry per sediment line type; an entry stays null when this code lies beyond that line's
	 * upstream end, and the array stays null when the vertical has no sediment lines.
	 */
	private Polyline2d[] polyline2dHeight;

	private SectionCacheCross(SectionCrossPost crossPost) {
		this.crossPost = crossPost;
	}

	/**
	 * 横断を計算する
	 * @param sectionData 断面情報
	 * @param crossPost 横断
	 * @param vertical 計算した縦断
	 * @param tile 地形のTIN
	 * @return 横断が流心線の範囲外か、横断の中心がTINの外の場合 null
	 */
	static SectionCacheCross create(SectionData sectionData, SectionCrossPost crossPost,
			SectionCacheVertical vertical, TriPointTile tile) {
		// `plan` receives {x, y, upstream x, upstream y}; `getPlanPoint` fills it even out of
		// range but returns false, and the cross is then rejected.
		double[] plan = new double[4];
		if (!vertical.getPlanPoint(crossPost.getCode(), plan)) {
			Chk.wrt("SectionCacheCross::create outside stream code=" + crossPost.getCode());
			return null;
		}
		// 流心線の向き(上流)を t とすると、下流を向いて左は (ty, -tx)
		double leftX = plan[3];
		// Example: upstream direction (0, 1) gives left (1, 0), which is east when facing south,
		// downstream.
		double leftY = -plan[2];
		// From the uses below: `value[0]` and `value[1]` are the left and right widths, `value[2]`
		// the offset of the deepest bed, and `value[3]` an explicit estimate elevation where 0
		// means unset.
		double[] value = crossPost.getCrossPost();
		double widthL = getWidth(value[0], true, sectionData, crossPost.getCode());
		double widthR = getWidth(value[1], false, sectionData, crossPost.getCode());

		SectionCacheCross cache = new SectionCacheCross(crossPost);
		// Both halves start at the plan point, so index 0 of each is the center; the right half
		// runs in the opposite direction to the left.
		cache.polyline3dPresentL = drape(tile, plan[0], plan[1], plan[0] + leftX * widthL, plan[1] + leftY * widthL);
		cache.polyline3dPresentR = drape(tile, plan[0], plan[1], plan[0] - leftX * widthR, plan[1] - leftY * widthR);
		if (cache.polyline3dPresentL == null || cache.polyline3dPresentR == null) {
			Chk.wrt("SectionCacheCross::create center off TIN code=" + crossPost.getCode());
			return null;
		}

		// 現況横断線 左端から右端へ
		Polyline2d present = new Polyline2d(cache.polyline3dPresentL.size() + cache.polyline3dPresentR.size());
		// The left side is added end-first with negative offsets and without its center point; the
		// right side then adds the center at 0 and runs outward, so the center appears once.
		addSide(present, cache.polyline3dPresentL, -1.0, true);
		addSide(present, cache.polyline3dPresentR, 1.0, false);
		cache.polyline2dPresent = present;

		// ポスト (指定がなければ 左端、流路の左岸、流路の右岸、右端)
		double[] postW = crossPost.getCrossPostW();
		if (postW == null) {
			// Example: stream width 10 and widths 50 and 40 give posts {-50, -5, 5, 40}.
			double half = sectionData.getStreamWidth() / 2.0;
			postW = new double[] {-widthL, -half, half, widthR};
		}
		cache.crossPostW = postW.clone();
		cache.postElevation = new double[postW.length];
		for (int i = 0; i < postW.length; i++) {
			// A post beyond the draped profile, for example past the TIN edge, gets NaN.
			cache.postElevation[i] = SectionCacheVertical.getElevation(present, postW[i]);
		}

		// 推定点と推定横断線
		double estimate = (value[3] != 0.0) ? value[3] : vertical.getEstimateElevation(crossPost.getCode());
		if (!Double.isNaN(estimate)) {
			cache.point3dEstimate = new Point3d(plan[0], plan[1], estimate);
			cache.polyline2dEstimatePart = createEstimatePart(sectionData, cache.crossPostW,
					cache.postElevation, value[2], estimate);
		}

		// 堆砂線の高さ
		Polyline2d[] center = vertical.getPolyline2dCenter();
		if (center != null) {
			cache.polyline2dHeight = new Polyline2d[center.length];
			for (int k = 0; k < center.length; k++) {
				double end = vertical.getCenterEnd(k);
				// A height line is made only between the dam (0) and the upstream end of sediment
				// line k.
				if (0.0 <= crossPost.getCode() && crossPost.getCode() <= end) {
					double z = vertical.getCenterElevation(k, crossPost.getCode());
					Polyline2d height = new Polyline2d(2);
					// The line spans the full cross width at z = crest elevation + gradient × code
					// for line k.
					height.add(-widthL, z);
					height.add(widthR, z);
					cache.polyline2dHeight[k] = height;
				}
			}
		}
		return cache;
	}

	/**
	 * 横断の片側の幅。横断の値が0なら横断の幅の行、それもなければ既定の幅
	 */
	private static double getWidth(double value, boolean left, SectionData sectionData, int code) {
		// A positive explicit width wins; zero or a negative value falls back to the width row,
		// then to the default.
		if (value > 0.0) {
			return value;
		}
		SectionCrossWidth crossWidth = sectionData.getCrossWidth(code);
		// Only a row width above `UNDEF_WIDTH` counts as set.
		if (crossWidth != null && crossWidth.getWidth(left) > SectionCrossWidth.UNDEF_WIDTH) {
			return crossWidth.getWidth(left);
		}
		return sectionData.getDefaultWidth();
	}

	/**
	 * 中心から端への線分をTINで3次元化する。中心がTINの外なら null
	 */
	private static Polyline3d drape(TriPointTile tile, double x0, double y0, double x1, double y1) {
		Polyline3d line = tile.processTo3DSingle(2, new double[] {x0, x1}, new double[] {y0, y1}, null, false);
		// An elevation of -999 or below is treated as off the TIN; if the center is off the TIN,
		// the whole cross is rejected.
		if (line == null || line.getZ()[0] <= -999.0) {
			return null;
		}
		Polyline3d result = new Polyline3d(line.size());
		for (int i = 0; i < line.size(); i++) {
			// 中心から続く TIN の上の部分だけ
			if (line.getZ()[i] <= -999.0) {
				break;
			}
			result.add(line.getX()[i], line.getY()[i], line.getZ()[i]);
		}
		return result;
	}

	/**
	 * 片側の点を (横断の距離, 標高) で加える
	 * @param sign 左は-1、右は1
	 * @param reverse 端から中心の順に加える場合true (中心は右側で加える)
	 */
	private static void addSide(Polyline2d present, Polyline3d side, double sign, boolean reverse) {
		double[] x = side.getX();
		double[] y = side.getY();
		double[] z = side.getZ();
		int n = side.size();
		for (int j = 0; j < n; j++) {
			// With `reverse`, the walk goes from the end to the center, and index 0 is skipped
			// because the right side supplies the center.
			int i = reverse ? n - 1 - j : j;
			if (reverse && i == 0) {
				continue;
			}
			// Offset is the plan distance from the center point at index 0, signed by side.
			present.add(sign * Math.hypot(x[i] - x[0], y[i] - y[0]), z[i]);
		}
	}

	/**
	 * ポスト1からポスト2の推定横断線
	 * @param low 最深河床の横断の距離
	 * @param estimate 推定点の標高
	 * @return ポストの標高が求まらない場合 null
	 */
	static Polyline2d createEstimatePart(SectionData sectionData, double[] postW, double[] elevation,
			double low, double estimate) {
		double w1 = postW[1];
		double w2 = postW[2];
		double e1 = elevation[1];
		double e2 = elevation[2];
		// Both bank elevations must exist and `low` must lie strictly between posts 1 and 2, which
		// also requires w1 < w2.
		if (Double.isNaN(e1) || Double.isNaN(e2) || !(w1 < low && low < w2)) {
			return null;
		}
		// 対称形状は低い方の岸の高さにそろえる
		if (sectionData.isCrossSymmetry()) {
			// Example: banks at 105 and 103 both become 103.
			e1 = e2 = Math.min(e1, e2);
		}
		Polyline2d part = new Polyline2d(16);
		part.add(w1, e1);
		if (sectionData.getCrossMethod() == 1) {
			// 最深河床を頂点とする放物線
			double pitch = sectionData.getParabolaPitch() > 0.0 ? sectionData.getParabolaPitch() : DEFAULT_PARABOLA_PITCH;
			// Each side gets its own coefficient so the curve meets its bank. Example: w1 = -5, e1
			// = 105, low = 0, estimate = 100 gives a1 = 5 / 25 = 0.2, and at w = -2 the bed is
			// 100.8.
			double a1 = (e1 - estimate) / ((w1 - low) * (w1 - low));
			double a2 = (e2 - estimate) / ((w2 - low) * (w2 - low));
			// Samples start one pitch after w1 and stop before w2, so the bank points added around
			// the loop are not repeated.
			for (double w = w1 + pitch; w < w2; w += pitch) {
				double a = (w < low) ? a1 : a2;
				part.add(w, estimate + a * (w - low) * (w - low));
			}
		} else {
			// 流路の幅の底
			double half = Math.min(sectionData.getStreamWidth() / 2.0, Math.min(low - w1, w2 - low));
			part.add(low - half, estimate);
			// A zero half-width, as with a stream width of 0, leaves a single bottom point, a V
			// shape.
			if (half > 0.0) {
				part.add(low + half, estimate);
			}
		}
		part.add(w2, e2);
		return part;
	}

	SectionCrossPost getCrossPost() {
		return crossPost;
	}

	public String getCrossName() {
		return "横断" + crossPost.getCode();
	}

	double[] getCrossPostW() {
		return crossPostW;
	}

	public Polyline3d getPolyline3dPresentL() {
		return polyline3dPresentL;
	}

	public Polyline3d getPolyline3dPresentR() {
		return polyline3dPresentR;
	}

	public Polyline2d getPolyline2dPresent() {
		return polyline2dPresent;
	}

	public double[] getPostElevation() {
		return postElevation;
	}

	public Point3d getPoint3dEstimate() {
		return point3dEstimate;
	}

	public Polyline2d getPolyline2dEstimatePart() {
		return polyline2dEstimatePart;
	}

	public Polyline2d[] getPolyline2dHeight() {
		return polyline2dHeight;
	}
}
