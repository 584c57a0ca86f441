/*
 * Places a text box inside a closed figure, and also finds interior points. The constructor copies
 * the vertices and derives the box size from the text length. processPlacing first runs search
 * over a GRID×GRID lattice of lower-left positions. It then runs search again on a finer window
 * around the best position found. getClearance rejects any box that is not fully inside the figure
 * or that overlaps a hole, and otherwise scores it by its distance to the boundary. The static
 * getInsidePoint methods reuse the same search with a near-zero box to get an interior point.
 * getInsidePointFast instead uses one horizontal scanline.
 */
package ixdefen.check;

import java.util.Arrays;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 閉じた図形(画地など)の中に文字を配置する。
 * 文字の枠(横 = 文字横サイズ×文字数、縦 = 文字縦サイズ)が図形に収まる位置のうち、
 * 図形の境界から最も離れる位置を格子の探索で求め、枠の左下を結果とする。
 */
public class TextPlacing {

	/** 探索の格子の分割数 */
	private static final int GRID = 20;
	/** 内点を求めるときの枠の大きさ(図形の大きさに対する比) */
	private static final double POINT_RATIO = 1.0e-6;

	/**
	 * The number of vertices, after a repeated closing vertex has been removed.
	 */
	private int count;
	private double[] x;
	private double[] y;
	private double[] z;
	private boolean hasZ;
	private double boxWidth;
	private double boxHeight;
	/**
	 * Set only by the static getInsidePoint that takes holes. Otherwise it stays null, and no
	 * holes are checked.
	 */
	private Polyline3d[] holes;

	private boolean done = false;
	private double resultX;
	private double resultY;
	private double resultZ;
	/**
	 * A counter kept by the caller through clearInclude and incrementInclude. Nothing in this
	 * class changes it on its own.
	 */
	private int include = 0;

	/**
	 * @param text 配置する文字
	 * @param textVerticalSize 文字縦サイズ
	 * @param textHorizontalSize 文字横サイズ
	 * @param n 図形の点数(最後が始点と同じでもよい)
	 * @param hasZ 図形の標高が有効か
	 */
	public TextPlacing(String text, double textVerticalSize, double textHorizontalSize,
			int n, double[] px, double[] py, double[] pz, boolean hasZ) {
		// 閉じた最後の点は除く
		if (n > 1 && px[0] == px[n - 1] && py[0] == py[n - 1]) n--;
		count = n;
		x = new double[n];
		y = new double[n];
		z = new double[n];
		System.arraycopy(px, 0, x, 0, n);
		System.arraycopy(py, 0, y, 0, n);
		// When pz is null, z stays all zero and hasZ is false.
		if (pz != null) System.arraycopy(pz, 0, z, 0, n);
		this.hasZ = hasZ && pz != null;
		// Example: the text "12-3" with a horizontal size of 1.0 gives a box 4.0 wide. null text
		// gives width 0.
		boxWidth = textHorizontalSize * ((text == null) ? 0 : text.length());
		boxHeight = textVerticalSize;
	}

	/**
	 * 文字を配置する
	 * @return 配置できたら true
	 */
	public boolean processPlacing() {
		done = false;
		if (count < 3) {
			Chk.wrt("TextPlacing::processPlacing count=" + count);
			return false;
		}
		double minX = x[0], minY = y[0], maxX = x[0], maxY = y[0];
		for (int i = 1; i < count; i++) {
			minX = Math.min(minX, x[i]);
			minY = Math.min(minY, y[i]);
			maxX = Math.max(maxX, x[i]);
			maxY = Math.max(maxY, y[i]);
		}
		// The lower-left corner can move across only this span and still keep the box within the
		// figure's bounding box. A negative span means the box is larger than the figure.
		double rangeX = maxX - minX - boxWidth;
		double rangeY = maxY - minY - boxHeight;
		if (rangeX < 0.0 || rangeY < 0.0) return false;
		// 粗い格子で探し、最良の位置のまわりを細かい格子で探す
		// 左下X, 左下Y, 境界までの距離, 枠の中心と図形の重心の距離
		double[] best = {Double.NaN, Double.NaN, -1.0, Double.POSITIVE_INFINITY};
		search(minX, minY, rangeX, rangeY, best);
		if (Double.isNaN(best[0])) return false;
		double stepX = rangeX / GRID, stepY = rangeY / GRID;
		// Example: rangeX=10 gives stepX=0.5. A best x at minX+3 refines over [minX+2.5,
		// minX+3.5]. The window width is clipped so it never runs past minX+rangeX.
		search(Math.max(minX, best[0] - stepX), Math.max(minY, best[1] - stepY),
			Math.min(2.0 * stepX, minX + rangeX - Math.max(minX, best[0] - stepX)),
			Math.min(2.0 * stepY, minY + rangeY - Math.max(minY, best[1] - stepY)), best);
		resultX = best[0];
		resultY = best[1];
		// -999 marks a figure without valid elevations.
		resultZ = hasZ ? averageZ() : -999.0;
		done = true;
		return true;
	}

	/**
	 * 左下 (x0..x0+rangeX, y0..y0+rangeY) の格子で、枠が収まり境界から最も離れる位置を best に入れる。
	 * 離れ方が同じなら枠の中心が図形の重心に近い方
	 */
	private void search(double x0, double y0, double rangeX, double rangeY, double[] best) {
		// The target centre is the plain mean of the vertices, not the area centroid. It only
		// breaks ties between equal clearances.
		double cx = 0.0, cy = 0.0;
		for (int i = 0; i < count; i++) {
			cx += x[i] / count;
			cy += y[i] / count;
		}
		for (int i = 0; i <= GRID; i++) {
			for (int j = 0; j <= GRID; j++) {
				double bx = x0 + rangeX * i / GRID;
				double by = y0 + rangeY * j / GRID;
				double clearance = getClearance(bx, by);
				double center = Math.hypot(bx + boxWidth / 2.0 - cx, by + boxHeight / 2.0 - cy);
				// A position wins if it is clearly farther from the boundary. Within a 1e-9 tie,
				// it wins if the box centre is nearer the vertex mean. The clearance >= 0 guard
				// keeps non-fitting boxes (-1) out.
				if (clearance > best[2] + 1.0e-9 || (clearance >= best[2] - 1.0e-9 && clearance >= 0.0 && center < best[3])) {
					best[0] = bx;
					best[1] = by;
					best[2] = clearance;
					best[3] = center;
				}
			}
		}
	}

	/**
	 * 左下 (bx,by) の枠が図形に収まれば境界までの最短距離、収まらなければ -1
	 */
	private double getClearance(double bx, double by) {
		// Corner order is lower-left, lower-right, upper-right, upper-left. The clearance function
		// relies on this, using cx[0]/cx[1] as the x range and cy[0]/cy[2] as the y range.
		double[] cx = {bx, bx + boxWidth, bx + boxWidth, bx};
		double[] cy = {by, by, by + boxHeight, by + boxHeight};
		for (int k = 0; k < 4; k++) {
			if (!Geom2d.isInsideCross(cx[k], cy[k], count, x, y, false)) return -1.0;
			if (holes != null) {
				for (Polyline3d hole : holes) {
					if (Geom2d.isInsideCross(cx[k], cy[k], hole.size(), hole.getX(), hole.getY(), true)) return -1.0;
				}
			}
		}
		// Reached only when all four corners are inside the figure and outside every hole.
		double min = clearance(cx, cy, count, x, y);
		if (holes != null) {
			for (Polyline3d hole : holes) {
				min = Math.min(min, clearance(cx, cy, hole.size(), hole.getX(), hole.getY()));
			}
		}
		return min;
	}

	/**
	 * 枠の頂点と図形の辺、図形の頂点と枠の最短距離。図形の頂点が枠の中にあれば -1
	 */
	private static double clearance(double[] cx, double[] cy, int n, double[] px, double[] py) {
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			// 図形の頂点と枠
			double dx = Math.max(Math.max(cx[0] - px[i], px[i] - cx[1]), 0.0);
			double dy = Math.max(Math.max(cy[0] - py[i], py[i] - cy[2]), 0.0);
			// A figure vertex strictly inside the box means the boundary cuts into it even though
			// all corners are inside. That box is rejected.
			if (dx == 0.0 && dy == 0.0 && px[i] > cx[0] && px[i] < cx[1] && py[i] > cy[0] && py[i] < cy[2]) return -1.0;
			min = Math.min(min, Math.hypot(dx, dy));
			// 枠の頂点と図形の辺
			int j = (i + 1) % n;
			for (int k = 0; k < 4; k++) {
				min = Math.min(min, distanceToSegment(cx[k], cy[k], px[i], py[i], px[j], py[j]));
			}
		}
		return min;
	}

	private static double distanceToSegment(double x, double y, double x0, double y0, double x1, double y1) {
		double dx = x1 - x0, dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		// A degenerate edge uses t=0, so the distance is measured to its single point.
		double t = (len2 == 0.0) ? 0.0 : ((x - x0) * dx + (y - y0) * dy) / len2;
		t = Math.max(0.0, Math.min(1.0, t));
		return Math.hypot(x0 + dx * t - x, y0 + dy * t - y);
	}

	private double averageZ() {
		double sum = 0.0;
		for (int i = 0; i < count; i++) sum += z[i];
		return sum / count;
	}

	public boolean isDone() {
		return done;
	}

	public double getResultX() {
		return resultX;
	}

	public double getResultY() {
		return resultY;
	}

	public double getResultZ() {
		return resultZ;
	}

	/**
	 * 図形の点数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 図形の面積
	 */
	public double getLoopArea() {
		return Math.abs(Geom2d.getArea(count, x, y));
	}

	/**
	 * 図形の周長
	 */
	public double getLoopLength() {
		double length = 0.0;
		for (int i = 0; i < count; i++) {
			int j = (i + 1) % count;
			length += Math.hypot(x[j] - x[i], y[j] - y[i]);
		}
		return length;
	}

	/**
	 * 点が図形の内側か
	 * @param onBoundary 境界上を内側とするか
	 */
	public boolean isInside(double px, double py, boolean onBoundary) {
		return Geom2d.isInsideCross(px, py, count, x, y, onBoundary);
	}

	/**
	 * other の図形全体がこの図形の内側(境界上を含む)にあるか
	 */
	public boolean isInside(TextPlacing other) {
		return Geom2d.isInsideAngle(other.count, other.x, other.y, count, x, y, true, true);
	}

	public void clearInclude() {
		include = 0;
	}

	public void incrementInclude() {
		include++;
	}

	/**
	 * この図形が含む他の図形の数
	 */
	public int getInclude() {
		return include;
	}

	//////////////////////////////////////////////////////////////////////
	// 図形の内点

	/**
	 * 図形の内側で境界から最も離れた点。z は頂点の平均。求まらなければ null
	 */
	public static Point3d getInsidePoint(int n, double[] px, double[] py, double[] pz) {
		return getInsidePoint(n, px, py, pz, null);
	}

	/**
	 * 穴(holes)を除いた図形の内側で境界から最も離れた点。求まらなければ null
	 */
	public static Point3d getInsidePoint(int n, double[] px, double[] py, double[] pz, Polyline3d[] holes) {
		if (n < 3) return null;
		double size = 0.0;
		// The largest x or y offset of any vertex from the first one sets the scale for the
		// near-point box.
		for (int i = 1; i < n; i++) size = Math.max(size, Math.max(Math.abs(px[i] - px[0]), Math.abs(py[i] - py[0])));
		// A box of size×1e-6 makes the search look for an almost single point that lies deepest
		// inside the figure.
		TextPlacing placing = new TextPlacing("a", size * POINT_RATIO, size * POINT_RATIO, n, px, py, pz, pz != null);
		placing.holes = holes;
		if (!placing.processPlacing()) return null;
		return new Point3d(placing.resultX, placing.resultY, (pz == null) ? 0.0 : placing.averageZ());
	}

	public static Point3d getInsidePoint(Polyline3d polyline) {
		return getInsidePoint(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ());
	}

	/**
	 * 文字を図形の内側に配置する位置(文字の枠の左下)。文字の大きさは図上の長さ(mm)で、縮尺をかけて地上の長さにする。
	 * 枠が収まらなければ図形の内点。求まらなければ null
	 * @param text 配置する文字
	 * @param mapScale 地図の縮尺の分母
	 * @param textWidth 文字の横サイズ(図上mm)
	 * @param textHeight 文字の縦サイズ(図上mm)
	 */
	public static Point3d getInsidePoint(String text, int mapScale, double textWidth, double textHeight,
			int n, double[] px, double[] py, double[] pz) {
		// The map scale turns map millimetres into ground units. For example, scale 500 turns 2.0
		// mm into 1.0.
		double meterPerMillimeter = mapScale / 1000.0;
		TextPlacing placing = new TextPlacing(text, textHeight * meterPerMillimeter, textWidth * meterPerMillimeter,
				n, px, py, pz, pz != null);
		if (placing.processPlacing()) {
			return new Point3d(placing.resultX, placing.resultY, (pz == null) ? 0.0 : placing.averageZ());
		}
		// If the text box does not fit, the method falls back to an interior point with no box,
		// which may still be null.
		return getInsidePoint(n, px, py, pz);
	}

	/**
	 * 図形の上下の中央を通る水平線が図形の内側を通る区間のうち最も長いものの中点。
	 * z は頂点の平均。求まらなければ null
	 */
	public static Point3d getInsidePointFast(int n, double[] px, double[] py, double[] pz) {
		if (n < 3) return null;
		double minY = py[0], maxY = py[0], sumZ = 0.0;
		for (int i = 0; i < n; i++) {
			minY = Math.min(minY, py[i]);
			maxY = Math.max(maxY, py[i]);
			if (pz != null) sumZ += pz[i];
		}
		double yc = (minY + maxY) / 2.0;
		double[] cross = new double[n];
		int m = 0;
		// Each edge from j to i that crosses the line y=yc adds the x of its crossing point.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			// The strict > test on both ends counts a vertex lying exactly on yc only once, so the
			// crossings stay paired.
			if ((py[i] > yc) != (py[j] > yc)) {
				cross[m++] = px[j] + (yc - py[j]) * (px[i] - px[j]) / (py[i] - py[j]);
			}
		}
		Arrays.sort(cross, 0, m);
		double bestLength = 0.0, bestX = 0.0;
		// After sorting, crossings 0–1, 2–3 and so on bound the inside spans under the even-odd
		// rule. The widest span wins.
		for (int k = 0; k + 1 < m; k += 2) {
			if (cross[k + 1] - cross[k] > bestLength) {
				bestLength = cross[k + 1] - cross[k];
				bestX = (cross[k] + cross[k + 1]) / 2.0;
			}
		}
		if (bestLength <= 0.0) return null;
		return new Point3d(bestX, yc, (pz == null) ? 0.0 : sumZ / n);
	}
}
