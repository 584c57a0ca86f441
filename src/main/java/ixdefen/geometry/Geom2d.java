/*
 * Planar geometry over parallel x and y coordinate arrays, where the point count n is passed
 * separately and only the first n entries are read. Most methods return a success flag and leave
 * their numbers in the shared static result fields. Many public methods call one another, so
 * composite routines overwrite those fields as they go; results must be copied out before the next
 * call, and calls from several threads would mix results. Two tolerances apply: mapTolerance099,
 * derived from mapPlace, decides whether coordinates coincide, and EPSILON serves numeric tests
 * when useMapTolerance is false. Positions along a point list are encoded as segment index plus
 * fraction; for example, 2.25 is a quarter of the way along the third segment.
 */
package ixdefen.geometry;

import java.awt.geom.AffineTransform;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;

/**
 * 2次元の幾何計算ユーティリティ。<br>
 * 交点などの計算結果は static フィールド（intersectionX など）に返す。
 * 呼び出し直後、次の Geom2d の呼び出しの前に読み出すこと。<br>
 * 座標の許容値は地図の丸めの単位（mapPlace、既定 0.001）から決まる。
 */
public class Geom2d {

	/** 計算誤差を吸収する微小値 */
	private static final double EPSILON = 1.0e-9;

	/** 既定の丸めの単位 */
	private static final double MAP_PLACE_DEFAULT = 0.001;

	// 結果
	/** 交点などのX */
	public static double intersectionX;
	/** 交点などのY */
	public static double intersectionY;
	/** 第1の線分（点列）上のパラメータ */
	public static double parameterS;
	/** 第2の線分（点列）上のパラメータ */
	public static double parameterT;
	/** 点列上の距離 */
	public static double distance1;
	/** 距離の2乗 */
	public static double distance2;
	/** 円の中心X */
	public static double centerX;
	/** 円の中心Y */
	public static double centerY;
	/** 円の半径 */
	public static double radius;
	/** 直線 A*x + B*y + C = 0 の係数A */
	public static double coefficientA;
	/** 直線 A*x + B*y + C = 0 の係数B */
	public static double coefficientB;
	/** 直線 A*x + B*y + C = 0 の係数C */
	public static double coefficientC;
	/** 平行線分の始点X */
	public static double parallelX0;
	/** 平行線分の始点Y */
	public static double parallelY0;
	/** 平行線分の終点X */
	public static double parallelX1;
	/** 平行線分の終点Y */
	public static double parallelY1;

	// 許容値
	private static double mapPlace = MAP_PLACE_DEFAULT;
	/**
	 * The 0.49, 0.99 and 1.01 multiples follow mapPlace only through setMapTolerance. With the
	 * default unit 0.001 they are 0.00049, 0.00099 and 0.00101.
	 */
	private static double mapTolerance049 = MAP_PLACE_DEFAULT * 0.49;
	/** 丸めの単位の0.99倍。同一座標とみなす許容値 */
	public static double mapTolerance099 = MAP_PLACE_DEFAULT * 0.99;
	private static double mapTolerance101 = MAP_PLACE_DEFAULT * 1.01;

	private Geom2d() {
	}

	//=============================================================== 許容値・丸め

	/**
	 * 平面と標高の丸めの単位を設定する。
	 * @param place2D 平面の丸めの単位（例 0.001）
	 * @param place3D 標高の丸めの単位
	 */
	public static void setMapTolerance(double place2D, double place3D) {
		// Both units must be positive. Otherwise the previous tolerances stay in force and only a
		// log line is written.
		if (place2D <= 0.0 || place3D <= 0.0) {
			ErrorLog.println("Geom2d::setMapTolerance place2D=" + place2D + " place3D=" + place3D);
			return;
		}
		mapPlace = place2D;
		mapTolerance049 = place2D * 0.49;
		mapTolerance099 = place2D * 0.99;
		mapTolerance101 = place2D * 1.01;
		// The height unit goes to Geom3d.setMapPlace, so this one call sets both the planar and
		// the height rounding.
		Geom3d.setMapPlace(place3D);
	}

	/** 丸めの単位を既定値(0.001)に戻す */
	public static void setMapToleranceDefault() {
		setMapTolerance(MAP_PLACE_DEFAULT, MAP_PLACE_DEFAULT);
	}

	/** 平面の丸めの単位 */
	public static double getMapPlace() {
		return mapPlace;
	}

	/** 丸めの単位の小数点以下の桁数（0.001なら3） */
	public static int getDecimalPlace() {
		// Example: 0.001 gives -log10 = 3. A unit of 0.5 gives 0.301, which rounds to 0, and 10
		// gives -1, which is clamped to 0.
		int place = (int) Math.round(-Math.log10(mapPlace));
		return (place < 0) ? 0 : place;
	}

	/** 丸めの単位の0.49倍 */
	public static double getMapTolerance049() {
		return mapTolerance049;
	}

	/** 丸めの単位の0.99倍 */
	public static double getMapTolerance099() {
		return mapTolerance099;
	}

	/** 丸めの単位の1.01倍 */
	public static double getMapTolerance101() {
		return mapTolerance101;
	}

	/** 平面の丸めの単位で四捨五入する */
	public static double roundMapPlace(double value) {
		return Geom1d.roundDecimal(value, mapPlace);
	}

	/** 指定の丸めの単位で四捨五入する */
	public static double roundMapPlace(double value, double place) {
		return Geom1d.roundDecimal(value, place);
	}

	/** 平面の丸めの単位で切り上げる（正の値を0にしない） */
	public static double raiseMapPlace(double value) {
		// Subtracting EPSILON keeps a value already on the grid from moving up one unit when the
		// division lands a hair above an integer. Example: 0.0012 gives ceil(1.2) = 2, so the
		// result is 0.002.
		double count = Math.ceil(value / mapPlace - EPSILON);
		// Rounding the product again removes the binary residue of count * mapPlace.
		return Geom1d.roundDecimal(count * mapPlace, mapPlace);
	}

	// 平面の許容値
	private static double tolerance(boolean useMapTolerance) {
		// With useMapTolerance false, distance-based tests still get the slack EPSILON. The isSame
		// overloads with that flag compare exactly instead.
		return useMapTolerance ? mapTolerance099 : EPSILON;
	}

	//=============================================================== 同一判定

	/** 2つの値が許容値内で等しいか */
	public static boolean isSame(double v0, double v1) {
		// The comparison is inclusive: a difference of exactly mapTolerance099 still counts as the
		// same.
		return Math.abs(v0 - v1) <= mapTolerance099;
	}

	/** 2つの値が等しいか（useMapToleranceがfalseなら厳密に） */
	public static boolean isSame(double v0, double v1, boolean useMapTolerance) {
		// With useMapTolerance false the comparison is exact, not EPSILON-based.
		if (!useMapTolerance) return v0 == v1;
		return Math.abs(v0 - v1) <= mapTolerance099;
	}

	/** 2点が許容値内で同じ位置か */
	public static boolean isSame(double x0, double y0, double x1, double y1) {
		// This is a per-axis box test, not a Euclidean one. Under the default unit, points 0.0009
		// apart in both x and y are the same even though their distance is about 0.00127.
		return Math.abs(x0 - x1) <= mapTolerance099 && Math.abs(y0 - y1) <= mapTolerance099;
	}

	/** 2点が同じ位置か（useMapToleranceがfalseなら厳密に） */
	public static boolean isSame(double x0, double y0, double x1, double y1, boolean useMapTolerance) {
		if (!useMapTolerance) return x0 == x1 && y0 == y1;
		return isSame(x0, y0, x1, y1);
	}

	/** 点列のすべての点が同じ位置か */
	public static boolean isSame(int n, double[] x, double[] y) {
		// Every point is compared with the first point only; n of 0 or 1 returns true.
		for (int i = 1; i < n; i++) {
			if (!isSame(x[0], y[0], x[i], y[i])) return false;
		}
		return true;
	}

	/** 2つの角度（度）の差がtolerance以内か（360度の周期） */
	public static boolean isSameAngleDegree(double degree0, double degree1, double tolerance) {
		// Folds the difference into 0..180. Example: 350 and 10 give 340, which folds to 20.
		double diff = (degree0 - degree1) % 360.0;
		if (diff < 0.0) diff += 360.0;
		if (diff > 180.0) diff = 360.0 - diff;
		return diff <= tolerance;
	}

	/** 緯度経度の値がtolerance以内で等しいか */
	public static boolean isSameBL(double v0, double v1, double tolerance) {
		return Math.abs(v0 - v1) <= tolerance;
	}

	/** 緯度経度の2点がtolerance以内で等しいか */
	public static boolean isSameBL(double b0, double l0, double b1, double l1, double tolerance) {
		return Math.abs(b0 - b1) <= tolerance && Math.abs(l0 - l1) <= tolerance;
	}

	/** 2つの三角形が頂点の順序によらず同じか */
	public static boolean isSameTriangle(double ax0, double ay0, double ax1, double ay1, double ax2, double ay2,
			double bx0, double by0, double bx1, double by1, double bx2, double by2, boolean useMapTolerance) {
		// Each vertex of one triangle must match some vertex of the other, checked both ways.
		// Matching is by membership, not by a one-to-one pairing.
		double[] ax = { ax0, ax1, ax2 };
		double[] ay = { ay0, ay1, ay2 };
		double[] bx = { bx0, bx1, bx2 };
		double[] by = { by0, by1, by2 };
		for (int i = 0; i < 3; i++) {
			if (getIndexOfPoint(ax[i], ay[i], 3, bx, by, useMapTolerance) < 0) return false;
			if (getIndexOfPoint(bx[i], by[i], 3, ax, ay, useMapTolerance) < 0) return false;
		}
		return true;
	}

	/** 点と同じ位置の頂点の番号（無ければ-1） */
	public static int getIndexOfPoint(double px, double py, int n, double[] x, double[] y) {
		// The public form always uses the map tolerance and returns the first match in array
		// order.
		return getIndexOfPoint(px, py, n, x, y, true);
	}

	private static int getIndexOfPoint(double px, double py, int n, double[] x, double[] y, boolean useMapTolerance) {
		for (int i = 0; i < n; i++) {
			if (isSame(px, py, x[i], y[i], useMapTolerance)) return i;
		}
		return -1;
	}

	/** 点が点列の頂点のどれかと同じ位置か */
	public static boolean isOnPoint(double px, double py, int n, double[] x, double[] y, boolean useMapTolerance) {
		return getIndexOfPoint(px, py, n, x, y, useMapTolerance) >= 0;
	}

	/** dx、dyがともにgridの整数倍か */
	public static boolean isMultiple(double dx, double dy, double grid) {
		return Geom1d.isMultiple(dx, grid) && Geom1d.isMultiple(dy, grid);
	}

	// 閉じた点列か
	private static boolean isClosed(int n, double[] x, double[] y) {
		// A closed list needs at least 3 points with its ends within the map tolerance, so a
		// 2-point list whose ends coincide is not closed.
		return n >= 3 && isSame(x[0], y[0], x[n - 1], y[n - 1]);
	}

	//=============================================================== 角度・長さ・面積

	/** ベクトル(dx,dy)の角度（ラジアン、0以上2π未満、X軸から反時計回り） */
	public static double getAngle(double dx, double dy) {
		// A zero vector has no direction, and 0 is returned for it.
		if (dx == 0.0 && dy == 0.0) return 0.0;
		double angle = Math.atan2(dy, dx);
		// atan2 returns -π..π, so negative angles are shifted by 2π. Example: (0,-1) becomes 3π/2
		// instead of -π/2.
		if (angle < 0.0) angle += 2.0 * Math.PI;
		return angle;
	}

	/** ベクトル0からベクトル1への反時計回りの角度（0以上2π未満） */
	public static double getAngle(double vx0, double vy0, double vx1, double vy1) {
		// The turn is always measured counterclockwise. Example: (1,0) to (0,1) gives π/2, while
		// (0,1) to (1,0) gives 3π/2.
		double angle = getAngle(vx1, vy1) - getAngle(vx0, vy0);
		if (angle < 0.0) angle += 2.0 * Math.PI;
		return angle;
	}

	/** 点1を頂点とし、点1→点0から点1→点2への反時計回りの角度（0以上2π未満） */
	public static double getAngle(double x0, double y0, double x1, double y1, double x2, double y2) {
		return getAngle(x0 - x1, y0 - y1, x2 - x1, y2 - y1);
	}

	/**
	 * 閉じた多角形（最後の点は最初の点と同じ）の頂点indexの内角（ラジアン）。
	 * @param positive 面積が正（反時計回り）ならtrue
	 * @param valid [0]に計算できたかを返す
	 */
	public static double getInteriorAnlgeOfPolygon(int index, boolean positive, int n, double[] x, double[] y, boolean[] valid) {
		valid[0] = false;
		// A closing duplicate is dropped so that m counts distinct corners. index wraps modulo m,
		// so on a closed ring the last index refers back to vertex 0.
		int m = isClosed(n, x, y) ? n - 1 : n;
		if (m < 3 || index < 0 || index >= n) return 0.0;
		int i = index % m;
		int prev = (i + m - 1) % m;
		int next = (i + 1) % m;
		double ax = x[prev] - x[i];
		double ay = y[prev] - y[i];
		double bx = x[next] - x[i];
		double by = y[next] - y[i];
		// A neighbour lying exactly on the vertex gives no direction, and valid[0] stays false.
		if ((ax == 0.0 && ay == 0.0) || (bx == 0.0 && by == 0.0)) return 0.0;
		valid[0] = true;
		// 反時計回りなら次の辺から前の辺へ反時計回りに測った角が内角
		if (positive) return getAngle(bx, by, ax, ay);
		// A clockwise polygon has its interior on the other side, so the turn from the previous
		// edge to the next is used. Example: the counterclockwise square (0,0),(1,0),(1,1),(0,1)
		// at vertex 0 takes the turn from (1,0) to (0,1), which is π/2.
		return getAngle(ax, ay, bx, by);
	}

	/** 点列の長さ */
	public static double getLength(int n, double[] x, double[] y) {
		double length = 0.0;
		for (int i = 1; i < n; i++) {
			// Sums the n-1 segment lengths; n of 0 or 1 gives 0.
			length += Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
		}
		return length;
	}

	/** 三角形の符号付き面積（反時計回りで正） */
	public static double getArea(double x0, double y0, double x1, double y1, double x2, double y2) {
		// Half the cross product of edges 0→1 and 0→2. Example: (0,0),(1,0),(0,1) gives 0.5, and
		// the reverse order gives -0.5.
		return ((x1 - x0) * (y2 - y0) - (x2 - x0) * (y1 - y0)) / 2.0;
	}

	/** 四角形の符号付き面積（反時計回りで正） */
	public static double getArea(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
		return getArea(4, new double[] { x0, x1, x2, x3 }, new double[] { y0, y1, y2, y3 });
	}

	/** 多角形の符号付き面積（反時計回りで正）。最後の点が最初の点と同じでもよい。 */
	public static double getArea(int n, double[] x, double[] y) {
		// Fewer than 3 points enclose no area.
		if (n < 3) return 0.0;
		// 桁落ちを防ぐため最初の点を原点にする
		double sum = 0.0;
		for (int i = 0; i < n; i++) {
			// Shoelace sum with wraparound index j. A closing duplicate adds a zero-length edge,
			// so open and closed input give the same area.
			int j = (i + 1) % n;
			double xi = x[i] - x[0];
			double yi = y[i] - y[0];
			double xj = x[j] - x[0];
			double yj = y[j] - y[0];
			// Example: the square (0,0),(2,0),(2,2),(0,2) gives terms 0, 4, 4 and 0, so sum 8 and
			// area 4.
			sum += xi * yj - xj * yi;
		}
		return sum / 2.0;
	}

	/** 多角形の重心（intersectionX、intersectionY） */
	public static boolean getBaryCenter(int n, double[] x, double[] y) {
		if (n < 3) return false;
		double area2 = 0.0;
		double cx = 0.0;
		double cy = 0.0;
		for (int i = 0; i < n; i++) {
			// Same shoelace loop as getArea, with each cross term also weighting the edge's
			// coordinate sums. The centroid is Σ(xi+xj)c / (3Σc) relative to the first point, then
			// shifted back.
			int j = (i + 1) % n;
			double xi = x[i] - x[0];
			double yi = y[i] - y[0];
			double xj = x[j] - x[0];
			double yj = y[j] - y[0];
			double c = xi * yj - xj * yi;
			area2 += c;
			cx += (xi + xj) * c;
			cy += (yi + yj) * c;
		}
		// A near-zero area, as for collinear points, has no centroid; in that case the result
		// fields are left unchanged.
		if (Math.abs(area2) <= EPSILON * EPSILON) return false;
		intersectionX = x[0] + cx / (3.0 * area2);
		intersectionY = y[0] + cy / (3.0 * area2);
		return true;
	}

	/** 点列の外接矩形をrectに広げる */
	public static void getRectangle(int n, double[] x, double[] y, Rect2d rect) {
		for (int i = 0; i < n; i++) {
			// Each vertex is passed to rect.expand. rect is not reset here, so the caller decides
			// its starting extent.
			rect.expand(x[i], y[i]);
		}
	}

	/** 点列の長さの中央に最も近い頂点の番号 */
	public static int getMiddlePointIndex(int n, double[] x, double[] y) {
		if (n <= 0) return 0;
		// Walks the vertices, accumulating distance, and keeps the vertex closest to half the
		// total length. The strict < keeps the earlier vertex on ties. Example: vertices at 0, 1,
		// 3 and 4 along a line give half 2 and differences 2, 1, 1, 2, so index 1.
		double half = getLength(n, x, y) / 2.0;
		int index = 0;
		double best = Double.POSITIVE_INFINITY;
		double length = 0.0;
		for (int i = 0; i < n; i++) {
			if (i > 0) length += Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
			double diff = Math.abs(length - half);
			if (diff < best) {
				best = diff;
				index = i;
			}
		}
		return index;
	}

	/** 閉じた点列が4頂点の矩形（各角が直角）か */
	public static boolean isRectangle(int n, double[] x, double[] y) {
		int m = isClosed(n, x, y) ? n - 1 : n;
		// Exactly four distinct corners are required; a closed 5-point ring qualifies.
		if (m != 4) return false;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			int k = (i + 2) % 4;
			double ax = x[j] - x[i];
			double ay = y[j] - y[i];
			double bx = x[k] - x[j];
			double by = y[k] - y[j];
			double la = Math.hypot(ax, ay);
			double lb = Math.hypot(bx, by);
			// Sides no longer than the map tolerance make the shape degenerate.
			if (la <= mapTolerance099 || lb <= mapTolerance099) return false;
			// The dot product is divided by the side lengths, so the right-angle test does not
			// depend on scale: the cosine must stay within 1e-6.
			if (Math.abs(ax * bx + ay * by) > 1.0e-6 * la * lb) return false;
		}
		return true;
	}

	//=============================================================== 線分・直線

	/**
	 * 2線分の交点。端点は許容値なしで扱う。
	 * @return 交わればtrue。parameterSは第1線分、parameterTは第2線分上（0〜1）
	 */
	public static boolean getIntersection(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3) {
		// Uses exact endpoint matching and the tiny numeric window.
		return getIntersection(x0, y0, x1, y1, x2, y2, x3, y3, false);
	}

	/**
	 * 2線分の交点。端点が一致すればパラメータはちょうど0または1になる。
	 * @param useMapTolerance 許容値内で接する場合も交わるとする
	 */
	public static boolean getIntersection(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3, boolean useMapTolerance) {
		// 端点の一致
		if (isSame(x0, y0, x2, y2, useMapTolerance)) return setIntersection(x0, y0, 0.0, 0.0);
		if (isSame(x0, y0, x3, y3, useMapTolerance)) return setIntersection(x0, y0, 0.0, 1.0);
		if (isSame(x1, y1, x2, y2, useMapTolerance)) return setIntersection(x1, y1, 1.0, 0.0);
		if (isSame(x1, y1, x3, y3, useMapTolerance)) return setIntersection(x1, y1, 1.0, 1.0);

		// Endpoint hits have already returned with exact parameters. This also covers collinear
		// segments sharing an end, which getLineParameter would reject as parallel.
		double ax = x1 - x0;
		double ay = y1 - y0;
		double la = Math.hypot(ax, ay);
		double lb = Math.hypot(x3 - x2, y3 - y2);
		// A zero-length segment that matched no endpoint cannot intersect.
		if (la == 0.0 || lb == 0.0) return false;
		// The 1e-12 threshold applies to the sine of the angle between the segments, since the
		// cross product is compared with the product of their lengths.
		double[] st = getLineParameter(x0, y0, x1, y1, x2, y2, x3, y3, 1.0e-12);
		// 平行
		if (st == null) return false;
		double s = st[0];
		double t = st[1];
		// Without the map tolerance the window is 1e-12 in coordinate units.
		double tol = useMapTolerance ? mapTolerance099 : EPSILON * 1.0e-3;
		// Converts the distance tolerance into parameter units. Example: 0.00099 on a 10-unit
		// segment gives 0.000099.
		double es = tol / la;
		double et = tol / lb;
		// A crossing just beyond an end, within the tolerance, still counts and is snapped onto
		// that end below.
		if (s < -es || s > 1.0 + es || t < -et || t > 1.0 + et) return false;
		s = snapParameter(s, es);
		t = snapParameter(t, et);
		// 端点上なら端点の座標を返す
		if (s == 0.0) return setIntersection(x0, y0, s, t);
		if (s == 1.0) return setIntersection(x1, y1, s, t);
		if (t == 0.0) return setIntersection(x2, y2, s, t);
		if (t == 1.0) return setIntersection(x3, y3, s, t);
		// An interior crossing is computed from the first segment's parameter.
		return setIntersection(x0 + ax * s, y0 + ay * s, s, t);
	}

	// 0、1の近傍をちょうど0、1にし、範囲内に収める
	private static double snapParameter(double p, double eps) {
		// Any value at or below eps becomes 0 and any at or above 1-eps becomes 1, so values
		// outside 0..1 are also clamped. Callers range-check first where being outside matters.
		if (p <= eps) return 0.0;
		if (p >= 1.0 - eps) return 1.0;
		return p;
	}

	/**
	 * Always returns true so that callers can return its result directly.
	 */
	private static boolean setIntersection(double x, double y, double s, double t) {
		intersectionX = x;
		intersectionY = y;
		parameterS = s;
		parameterT = t;
		return true;
	}

	/**
	 * 2線分の交点（端点の特別扱いなし）。parameterS、parameterTは0〜1。
	 */
	public static boolean getInsideIntersection(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3) {
		// A parallel threshold of 0 rejects only an exactly zero cross product.
		double[] st = getLineParameter(x0, y0, x1, y1, x2, y2, x3, y3, 0.0);
		if (st == null) return false;
		// The bounds are strict with no tolerance: touching at an end counts only when the
		// parameters compute to exactly 0 or 1.
		if (st[0] < 0.0 || st[0] > 1.0 || st[1] < 0.0 || st[1] > 1.0) return false;
		return setIntersection(x0 + (x1 - x0) * st[0], y0 + (y1 - y0) * st[0], st[0], st[1]);
	}

	/**
	 * 直線0-1と直線2-3の交点の、それぞれの上のパラメータ {s, t}。
	 * @param parallel 平行とみなす外積の大きさ（両方の長さの積に対する比）
	 * @return 平行ならnull
	 */
	private static double[] getLineParameter(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3, double parallel) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double bx = x3 - x2;
		double by = y3 - y2;
		// d is the cross product of the two directions. It is zero for parallel lines or a
		// zero-length segment.
		double d = ax * by - ay * bx;
		if (d == 0.0 || Math.abs(d) <= parallel * Math.hypot(ax, ay) * Math.hypot(bx, by)) return null;
		// Solves x0 + s·a = x2 + t·b by Cramer's rule. Example: (0,0)-(2,0) and (1,-1)-(1,1) give
		// d 4, s 0.5 and t 0.5.
		double s = ((x2 - x0) * by - (y2 - y0) * bx) / d;
		double t = ((x2 - x0) * ay - (y2 - y0) * ax) / d;
		return new double[] { s, t };
	}

	/**
	 * 線分と点列の交点のうち、線分の始点に最も近いもの。
	 * parameterSは線分上、parameterTは点列上（番号+区間内の位置）。
	 */
	public static boolean getIntersection(double x0, double y0, double x1, double y1, int n, double[] x, double[] y) {
		boolean found = false;
		double bestX = 0.0, bestY = 0.0, bestS = Double.POSITIVE_INFINITY, bestT = 0.0;
		for (int i = 1; i < n; i++) {
			// Keeps the hit with the smallest parameterS, the one nearest (x0,y0). Each segment
			// call overwrites the static fields, so the best hit is buffered locally.
			if (getIntersection(x0, y0, x1, y1, x[i - 1], y[i - 1], x[i], y[i], false) && parameterS < bestS) {
				found = true;
				bestX = intersectionX;
				bestY = intersectionY;
				bestS = parameterS;
				// Index plus fraction: a hit 0.25 along the third segment gives 2.25.
				bestT = (i - 1) + parameterT;
			}
		}
		// When nothing is found, the static fields keep whatever earlier calls left.
		if (found) setIntersection(bestX, bestY, bestS, bestT);
		return found;
	}

	/**
	 * 2つの点列が交わる（接する）か。最初に見つかった交点を返す。
	 * parameterSは点列0上、parameterTは点列1上（番号+区間内の位置）。
	 */
	public static boolean getIntersection(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1) {
		for (int i = 1; i < n0; i++) {
			for (int j = 1; j < n1; j++) {
				// Returns the first hit in scan order, not the nearest, and offsets the
				// segment-level parameters in place.
				if (getIntersection(x0[i - 1], y0[i - 1], x0[i], y0[i], x1[j - 1], y1[j - 1], x1[j], y1[j], false)) {
					parameterS += i - 1;
					parameterT += j - 1;
					return true;
				}
			}
		}
		return false;
	}

	/** 2つの点列が交わる（接する）か */
	public static boolean isIntersect(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1) {
		return getIntersection(n0, x0, y0, n1, x1, y1);
	}

	/**
	 * 点列が自分自身と交わるか（隣り合う線分と、閉じた点列の始点終点の接続は除く）。
	 * 交点はintersectionX、intersectionY。
	 */
	public static boolean hasSelfIntersection(int n, double[] x, double[] y) {
		boolean closed = isClosed(n, x, y);
		for (int i = 1; i < n; i++) {
			// Starting j at i + 2 skips adjacent segments, which always share a vertex.
			for (int j = i + 2; j < n; j++) {
				// On a closed ring the first and last segments meet at the start point, so that
				// pair is skipped too.
				if (closed && i == 1 && j == n - 1) continue;
				// Endpoint contact counts, so non-adjacent segments sharing a vertex, as in a
				// figure eight, report an intersection.
				if (getIntersection(x[i - 1], y[i - 1], x[i], y[i], x[j - 1], y[j - 1], x[j], y[j], false)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 点列が自己交差しているか（hasSelfIntersectionと同じ） */
	public static boolean isIntersected(int n, double[] x, double[] y) {
		return hasSelfIntersection(n, x, y);
	}

	/** 2直線 a*x+b*y+c=0 の交点 */
	public static boolean getLineIntersection(double a0, double b0, double c0, double a1, double b1, double c1) {
		double det = a0 * b1 - a1 * b0;
		// The parallel test is relative to the lengths of the two normal vectors (a,b).
		if (Math.abs(det) <= 1.0e-12 * Math.hypot(a0, b0) * Math.hypot(a1, b1)) return false;
		// Example: x = 1 as (1,0,-1) and y = 2 as (0,1,-2) give det 1 and the point (1,2).
		intersectionX = (b0 * c1 - b1 * c0) / det;
		intersectionY = (a1 * c0 - a0 * c1) / det;
		return true;
	}

	/** 点0-1を通る直線と点2-3を通る直線の交点（範囲の制限なし） */
	public static boolean getLineIntersection(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3) {
		double[] st = getLineParameter(x0, y0, x1, y1, x2, y2, x3, y3, 1.0e-12);
		if (st == null) return false;
		// Parameters are not bounded, so values below 0 or above 1 mean the crossing lies beyond a
		// segment.
		return setIntersection(x0 + (x1 - x0) * st[0], y0 + (y1 - y0) * st[0], st[0], st[1]);
	}

	/** 2点を通る直線 A*x + B*y + C = 0（A*A+B*B=1）の係数 */
	public static boolean getLineCoefficient(double x0, double y0, double x1, double y1) {
		// (a,b) is the right-hand normal of 0→1, normalized so that A·x+B·y+C gives a signed
		// distance that is negative on the left. Example: (0,0)-(1,0) gives A 0, B -1, C 0.
		double a = y1 - y0;
		double b = x0 - x1;
		double length = Math.hypot(a, b);
		if (length == 0.0) return false;
		coefficientA = a / length;
		coefficientB = b / length;
		coefficientC = -(coefficientA * x0 + coefficientB * y0);
		return true;
	}

	/**
	 * 点1で折れ線0-1-2の角を二等分する直線の方向（coefficientA、coefficientB、単位ベクトル）。
	 * 一直線なら線に垂直な方向になる。
	 */
	public static boolean getIsoscelesLine(double x0, double y0, double x1, double y1, double x2, double y2) {
		double l0 = Math.hypot(x0 - x1, y0 - y1);
		double l2 = Math.hypot(x2 - x1, y2 - y1);
		if (l0 == 0.0 || l2 == 0.0) return false;
		// The sum of the unit vectors toward both neighbours points along the bisector. Example:
		// (1,0),(0,0),(0,1) gives (1,1), which is normalized to about (0.707, 0.707).
		double ux = (x0 - x1) / l0 + (x2 - x1) / l2;
		double uy = (y0 - y1) / l0 + (y2 - y1) / l2;
		double length = Math.hypot(ux, uy);
		// Opposite neighbours cancel to a near-zero sum, so the left normal of the outgoing
		// segment is used instead.
		if (length <= EPSILON) {
			// 一直線：進行方向の左の法線
			ux = -((y2 - y1) / l2);
			uy = (x2 - x1) / l2;
			length = 1.0;
		}
		coefficientA = ux / length;
		coefficientB = uy / length;
		coefficientC = -(coefficientB * x1 - coefficientA * y1);
		return true;
	}

	/** 線分0-1の始点で線分に垂直な方向（coefficientA、coefficientB、単位ベクトル） */
	public static boolean getPerpendicularLineInit(double x0, double y0, double x1, double y1) {
		return setPerpendicular(x0, y0, x1, y1, x0, y0);
	}

	/** 線分0-1の終点で線分に垂直な方向（coefficientA、coefficientB、単位ベクトル） */
	public static boolean getPerpendicularLineTerm(double x0, double y0, double x1, double y1) {
		return setPerpendicular(x0, y0, x1, y1, x1, y1);
	}

	private static boolean setPerpendicular(double x0, double y0, double x1, double y1, double px, double py) {
		double length = Math.hypot(x1 - x0, y1 - y0);
		if (length == 0.0) return false;
		// The left normal of the segment, as a unit vector. Example: (0,0)-(2,0) gives (0,1).
		coefficientA = -(y1 - y0) / length;
		coefficientB = (x1 - x0) / length;
		coefficientC = -(coefficientB * px - coefficientA * py);
		return true;
	}

	/** 点から直線0-1への垂線の足（parameterSは直線上の位置） */
	public static boolean getFootLine(double px, double py, double x0, double y0, double x1, double y1) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double l2 = ax * ax + ay * ay;
		if (l2 == 0.0) return false;
		// The projection parameter is not clamped: 0 at point 0, 1 at point 1, and outside that
		// range beyond the ends. distance2 is the squared perpendicular distance.
		double s = ((px - x0) * ax + (py - y0) * ay) / l2;
		intersectionX = x0 + ax * s;
		intersectionY = y0 + ay * s;
		parameterS = s;
		double dx = px - intersectionX;
		double dy = py - intersectionY;
		distance2 = dx * dx + dy * dy;
		return true;
	}

	/** 点から線分0-1への垂線の足。足が線分外ならfalse */
	public static boolean getFootSegment(double px, double py, double x0, double y0, double x1, double y1) {
		if (!getFootLine(px, py, x0, y0, x1, y1)) return false;
		// The foot fields are set even when false is returned.
		return parameterS >= 0.0 && parameterS <= 1.0;
	}

	/**
	 * 線分0-1上で点に最も近い点（intersectionX/Y、parameterSは0〜1、distance2は距離の2乗）。
	 */
	public static boolean getNearestPoint(double px, double py, double x0, double y0, double x1, double y1) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double l2 = ax * ax + ay * ay;
		double s = 0.0;
		// A zero-length segment leaves s at 0, so the nearest point is point 0.
		if (l2 > 0.0) {
			s = ((px - x0) * ax + (py - y0) * ay) / l2;
			if (s < 0.0) s = 0.0;
			if (s > 1.0) s = 1.0;
		}
		// At s == 1 the end coordinates are copied directly, so the result equals point 1 exactly
		// instead of x0 + ax with rounding.
		intersectionX = (s == 1.0) ? x1 : x0 + ax * s;
		intersectionY = (s == 1.0) ? y1 : y0 + ay * s;
		parameterS = s;
		double dx = px - intersectionX;
		double dy = py - intersectionY;
		distance2 = dx * dx + dy * dy;
		return true;
	}

	/**
	 * 点列上で点に最も近い点（intersectionX/Y、parameterSは番号+区間内の位置、distance2は距離の2乗）。
	 */
	public static boolean getNearestPoint(double px, double py, int n, double[] x, double[] y) {
		if (n <= 0) return false;
		if (n == 1) {
			intersectionX = x[0];
			intersectionY = y[0];
			parameterS = 0.0;
			distance2 = (px - x[0]) * (px - x[0]) + (py - y[0]) * (py - y[0]);
			return true;
		}
		double bestX = 0.0, bestY = 0.0, bestS = 0.0, bestD = Double.POSITIVE_INFINITY;
		for (int i = 1; i < n; i++) {
			// Each call overwrites the static fields, so the best hit is buffered. The strict <
			// keeps the earlier segment on ties; a nearest shared vertex i reports as (i-1) + 1.0.
			getNearestPoint(px, py, x[i - 1], y[i - 1], x[i], y[i]);
			if (distance2 < bestD) {
				bestD = distance2;
				bestX = intersectionX;
				bestY = intersectionY;
				bestS = (i - 1) + parameterS;
			}
		}
		intersectionX = bestX;
		intersectionY = bestY;
		parameterS = bestS;
		distance2 = bestD;
		return true;
	}

	/**
	 * 点が直線0-1上（許容値内）にあるか。parameterSは直線上の位置（端点ではちょうど0、1）。
	 * @param onSegment trueなら位置を線分の範囲(0〜1)に収める(線分の外の点も直線上ならtrue)
	 */
	public static boolean getParameterOnLine(double x0, double y0, double x1, double y1, double px, double py,
			boolean useMapTolerance, boolean onSegment) {
		// The unbounded line test with ends included comes first; snapping to the segment is done
		// after it.
		if (!getParameterOn(x0, y0, x1, y1, px, py, useMapTolerance, false, true)) {
			return false;
		}
		if (onSegment) {
			// Snaps values near the ends and clamps those outside 0..1, so a point on the line
			// beyond an end is reported at that end.
			parameterS = snapParameter(parameterS, tolerance(useMapTolerance) / Math.hypot(x1 - x0, y1 - y0));
			intersectionX = x0 + (x1 - x0) * parameterS;
			intersectionY = y0 + (y1 - y0) * parameterS;
		}
		return true;
	}

	/**
	 * 点が線分0-1上（許容値内）にあるか。parameterSは線分上の位置（端点ではちょうど0、1）。
	 * @param includeEnds falseなら端点上の点は含めない
	 */
	public static boolean getParameterOnSegment(double x0, double y0, double x1, double y1, double px, double py,
			boolean useMapTolerance, boolean includeEnds) {
		return getParameterOn(x0, y0, x1, y1, px, py, useMapTolerance, true, includeEnds);
	}

	private static boolean getParameterOn(double x0, double y0, double x1, double y1, double px, double py,
			boolean useMapTolerance, boolean onSegment, boolean includeEnds) {
		double tol = tolerance(useMapTolerance);
		double s;
		// Endpoint matches come first, so an endpoint gives exactly 0 or 1 with the endpoint's own
		// coordinates.
		if (isSame(px, py, x0, y0, useMapTolerance)) {
			s = 0.0;
			intersectionX = x0;
			intersectionY = y0;
		} else if (isSame(px, py, x1, y1, useMapTolerance)) {
			s = 1.0;
			intersectionX = x1;
			intersectionY = y1;
		} else {
			double ax = x1 - x0;
			double ay = y1 - y0;
			double length = Math.hypot(ax, ay);
			if (length == 0.0) return false;
			// 直線からの距離
			double dist = ((px - x0) * ay - (py - y0) * ax) / length;
			if (Math.abs(dist) > tol) return false;
			// Projection onto the line, divided by the squared length to give a parameter.
			s = ((px - x0) * ax + (py - y0) * ay) / (length * length);
			double e = tol / length;
			if (onSegment) {
				// Points further than the tolerance beyond either end are rejected.
				if (s < -e || s > 1.0 + e) return false;
				s = snapParameter(s, e);
			}
			intersectionX = x0 + ax * s;
			intersectionY = y0 + ay * s;
		}
		// An exact 0 or 1, whether from an endpoint match or a snap, fails when ends are excluded.
		// Example: a point within mapTolerance099 of point 0 is rejected. The intersection fields
		// have already been written by then.
		if (!includeEnds && (s == 0.0 || s == 1.0)) return false;
		parameterS = s;
		return true;
	}

	/** 点が線分0-1上（許容値内、端点を含む）にあるか */
	public static boolean isOnLine(double px, double py, double x0, double y0, double x1, double y1) {
		// The argument order differs: the point comes first here, but last in
		// getParameterOnSegment.
		return getParameterOnSegment(x0, y0, x1, y1, px, py, true, true);
	}

	/** 線分2-3が線分0-1と同じ直線上にあるか */
	public static boolean isOnLine(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3, boolean useMapTolerance) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double length = Math.hypot(ax, ay);
		if (length == 0.0) return false;
		double tol = tolerance(useMapTolerance);
		double d2 = ((x2 - x0) * ay - (y2 - y0) * ax) / length;
		double d3 = ((x3 - x0) * ay - (y3 - y0) * ax) / length;
		return Math.abs(d2) <= tol && Math.abs(d3) <= tol;
	}

	/**
	 * 同じ直線上にある2線分の重なり。parameterS〜parameterTは線分0-1上の重なりの範囲（S&lt;T）。
	 * @return 長さのある重なりがあればtrue
	 */
	public static boolean getOverlap(double x0, double y0, double x1, double y1,
			double x2, double y2, double x3, double y3, boolean useMapTolerance) {
		if (!isOnLine(x0, y0, x1, y1, x2, y2, x3, y3, useMapTolerance)) return false;
		double ax = x1 - x0;
		double ay = y1 - y0;
		double l2 = ax * ax + ay * ay;
		// Projects points 2 and 3 onto 0-1 as parameters, then clips their range to 0..1. Example:
		// (0,0)-(4,0) with (6,0)-(2,0) gives u2 1.5 and u3 0.5, so s 0.5 and t 1.
		double u2 = ((x2 - x0) * ax + (y2 - y0) * ay) / l2;
		double u3 = ((x3 - x0) * ax + (y3 - y0) * ay) / l2;
		double s = Math.max(0.0, Math.min(u2, u3));
		double t = Math.min(1.0, Math.max(u2, u3));
		double e = tolerance(useMapTolerance) / Math.sqrt(l2);
		// An overlap no longer than the tolerance, such as touching at one point, returns false.
		if (t - s <= e) return false;
		parameterS = snapParameter(s, e);
		parameterT = snapParameter(t, e);
		return true;
	}

	/** 点列0が点列1と重なる部分の長さ（点列0上で測る） */
	public static double getOverlapLength(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean useMapTolerance) {
		double length = 0.0;
		for (int i = 1; i < n0; i++) {
			double li = Math.hypot(x0[i] - x0[i - 1], y0[i] - y0[i - 1]);
			for (int j = 1; j < n1; j++) {
				if (getOverlap(x0[i - 1], y0[i - 1], x0[i], y0[i], x1[j - 1], y1[j - 1], x1[j], y1[j], useMapTolerance)) {
					// parameterT - parameterS is the overlapped fraction of segment i, scaled by
					// that segment's length li.
					length += li * (parameterT - parameterS);
				}
			}
		}
		return length;
	}

	/**
	 * 点列0と点列1が接している（共有する辺の）長さ。
	 * @param sameCoordinate trueなら両端の座標が一致する辺だけを数える。falseなら同一直線上の重なり
	 */
	public static double getNeighborLength(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean sameCoordinate) {
		if (!sameCoordinate) {
			return getOverlapLength(n0, x0, y0, n1, x1, y1, true);
		}
		double length = 0.0;
		for (int i = 1; i < n0; i++) {
			for (int j = 1; j < n1; j++) {
				// The edge may match in either direction.
				boolean same = (isSame(x0[i - 1], y0[i - 1], x1[j - 1], y1[j - 1]) && isSame(x0[i], y0[i], x1[j], y1[j]))
						|| (isSame(x0[i - 1], y0[i - 1], x1[j], y1[j]) && isSame(x0[i], y0[i], x1[j - 1], y1[j - 1]));
				// Zero-length edges of point list 0 are ignored, and the break counts each of its
				// edges at most once.
				if (same && !isSame(x0[i - 1], y0[i - 1], x0[i], y0[i])) {
					length += Math.hypot(x0[i] - x0[i - 1], y0[i] - y0[i - 1]);
					break;
				}
			}
		}
		return length;
	}

	/** 2つの多角形が辺を共有して接しているか */
	public static boolean isNeighborPolygon(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean sameCoordinate) {
		return getNeighborLength(n0, x0, y0, n1, x1, y1, sameCoordinate) > 0.0;
	}

	/** 線分0-1を1の先へdistanceだけ延長した点（intersectionX、intersectionY） */
	public static boolean getExtendPoint(double x0, double y0, double x1, double y1, double distance) {
		double length = Math.hypot(x1 - x0, y1 - y0);
		if (length == 0.0) return false;
		// Adds the unit direction times distance; a negative distance moves back toward point 0.
		intersectionX = x1 + (x1 - x0) / length * distance;
		intersectionY = y1 + (y1 - y0) / length * distance;
		return true;
	}

	/**
	 * 点列の端をdistanceだけ延長した点。
	 * @param isEnd trueなら終点側、falseなら始点側
	 */
	public static boolean getExtendPoint(int n, double[] x, double[] y, boolean isEnd, double distance) {
		if (n < 2) return false;
		if (isEnd) {
			// Skips trailing points exactly equal to the end to find a direction. If every point
			// coincides, false is returned.
			for (int i = n - 2; i >= 0; i--) {
				if (!isSame(x[i], y[i], x[n - 1], y[n - 1], false)) {
					return getExtendPoint(x[i], y[i], x[n - 1], y[n - 1], distance);
				}
			}
		} else {
			for (int i = 1; i < n; i++) {
				if (!isSame(x[i], y[i], x[0], y[0], false)) {
					// The direction runs from the first distinct point toward the start, so the
					// extension goes past the start.
					return getExtendPoint(x[i], y[i], x[0], y[0], distance);
				}
			}
		}
		return false;
	}

	/**
	 * 線分0-1をdistanceだけ左（isLeft）または右にずらした線分（parallelX0〜parallelY1）。
	 */
	public static boolean getParallelSegment(double x0, double y0, double x1, double y1, boolean isLeft, double distance) {
		double length = Math.hypot(x1 - x0, y1 - y0);
		if (length == 0.0) return false;
		// Left normal (-dy, dx) scaled by distance. Example: (0,0)-(1,0) with distance 2 on the
		// left moves to y = 2.
		double nx = -(y1 - y0) / length * distance;
		double ny = (x1 - x0) / length * distance;
		if (!isLeft) {
			nx = -nx;
			ny = -ny;
		}
		parallelX0 = x0 + nx;
		parallelY0 = y0 + ny;
		parallelX1 = x1 + nx;
		parallelY1 = y1 + ny;
		return true;
	}

	/**
	 * 点列をoffsetだけ左（isLeft）または右にずらした点列。角は隣り合う平行線の交点とする。
	 * 閉じた点列(4点以上で始点と終点が同じ)は、snapによらず始点終点の角も交点で閉じる。
	 * @return 出力点数（出力配列は入力点数以上の大きさ）
	 */
	public static int getParallelPolyline(int n, double[] x, double[] y, boolean isLeft, double offset, boolean snap,
			double[] outX, double[] outY) {
		if (n < 2) return 0;
		// A closed ring needs at least 4 points, which is a triangle plus its closing point.
		boolean closed = n >= 4 && isSame(x[0], y[0], x[n - 1], y[n - 1]);
		int count = 0;
		double x00 = 0, y00 = 0, x01 = 0, y01 = 0;
		double fx0 = 0, fy0 = 0, fx1 = 0, fy1 = 0;
		boolean hasLine = false;
		for (int i = 1; i < n; i++) {
			// Repeated points are skipped so that every offset segment has a direction.
			if (isSame(x[i - 1], y[i - 1], x[i], y[i])) continue;
			if (!getParallelSegment(x[i - 1], y[i - 1], x[i], y[i], isLeft, offset)) continue;
			// The first offset segment contributes its start point and is kept in fx0..fy1 for
			// closing the ring.
			if (!hasLine) {
				outX[count] = parallelX0;
				outY[count] = parallelY0;
				count++;
				fx0 = parallelX0;
				fy0 = parallelY0;
				fx1 = parallelX1;
				fy1 = parallelY1;
				hasLine = true;
			} else {
				// Later corners lie where the previous and the current offset lines meet.
				count = addCorner(x00, y00, x01, y01, parallelX0, parallelY0, parallelX1, parallelY1, outX, outY, count);
			}
			x00 = parallelX0;
			y00 = parallelY0;
			x01 = parallelX1;
			y01 = parallelY1;
		}
		if (!hasLine) return 0;
		if (closed) {
			// The closing corner, where the last offset line meets the first, is added.
			count = addCorner(x00, y00, x01, y01, fx0, fy0, fx1, fy1, outX, outY, count);
			// That closing corner replaces the provisional start point, so the ring starts and
			// ends at the same point.
			outX[0] = outX[count - 1];
			outY[0] = outY[count - 1];
		} else {
			// An open list ends at the end point of the last offset segment.
			outX[count] = x01;
			outY[count] = y01;
			count++;
		}
		// Drops consecutive points within the map tolerance, such as equal corner points.
		return removeSamePoint(count, outX, outY);
	}

	// 平行線0と平行線1の角の点を加える
	private static int addCorner(double x00, double y00, double x01, double y01,
			double x10, double y10, double x11, double y11, double[] outX, double[] outY, int count) {
		// A collinear continuation has no intersection point, so only the start of the next offset
		// segment is added.
		if (isOnLine(x00, y00, x01, y01, x10, y10, x11, y11, false)) {
			outX[count] = x10;
			outY[count] = y10;
			return count + 1;
		}
		// Example: offset 1 to the left of (0,0)-(2,0) and of (2,0)-(2,2) gives the lines y = 1
		// and x = 1, which meet at (1,1).
		if (getLineIntersection(x00, y00, x01, y01, x10, y10, x11, y11)) {
			outX[count] = intersectionX;
			outY[count] = intersectionY;
			return count + 1;
		}
		// 折り返し（逆向きの平行線）は両方の端点を置く
		outX[count] = x01;
		outY[count] = y01;
		outX[count + 1] = x10;
		outY[count + 1] = y10;
		return count + 2;
	}

	/**
	 * 点列の各線分をoffsetだけずらし、その両端を順に並べた点列（角の交点は求めない）。
	 * @return 出力点数（最大 2*(n-1)）
	 */
	public static int getParallelPolylineSimple(int n, double[] x, double[] y, boolean isLeft, double offset,
			double[] outX, double[] outY) {
		int count = 0;
		for (int i = 1; i < n; i++) {
			if (!getParallelSegment(x[i - 1], y[i - 1], x[i], y[i], isLeft, offset)) continue;
			// A start point equal to the previous end, within the tolerance, is not repeated.
			// Otherwise both ends are stored and the gap stays.
			if (count == 0 || !isSame(outX[count - 1], outY[count - 1], parallelX0, parallelY0)) {
				outX[count] = parallelX0;
				outY[count] = parallelY0;
				count++;
			}
			outX[count] = parallelX1;
			outY[count] = parallelY1;
			count++;
		}
		return count;
	}

	//=============================================================== 点列上の位置

	/**
	 * 点が点列上（許容値内）にあるか。parameterSは番号+区間内の位置、intersectionX/Yは線上の点。
	 */
	public static boolean getParameterOnPolyline(double px, double py, int n, double[] x, double[] y, boolean useMapTolerance) {
		// A single point only tests equality.
		if (n == 1) {
			if (!isSame(px, py, x[0], y[0], useMapTolerance)) return false;
			intersectionX = x[0];
			intersectionY = y[0];
			parameterS = 0.0;
			return true;
		}
		for (int i = 1; i < n; i++) {
			// The first segment in order containing the point wins. A point on vertex i is found
			// on segment i-1 at parameter 1, giving exactly i.
			if (getParameterOnSegment(x[i - 1], y[i - 1], x[i], y[i], px, py, useMapTolerance, true)) {
				parameterS += i - 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * 点が点列上にあるか。
	 * @param includeEnds falseなら開いた点列の始点終点の上は含めない
	 */
	public static boolean isOnPolyline(double px, double py, int n, double[] x, double[] y,
			boolean useMapTolerance, boolean includeEnds) {
		if (!getParameterOnPolyline(px, py, n, x, y, useMapTolerance)) return false;
		// A closed ring has no ends, so its first vertex counts as on the line.
		if (includeEnds || isClosed(n, x, y)) return true;
		if (isSame(px, py, x[0], y[0], useMapTolerance)) return false;
		if (isSame(px, py, x[n - 1], y[n - 1], useMapTolerance)) return false;
		return true;
	}

	/**
	 * 線分s-eが点列上にあるか。
	 * @param vertexBased trueなら点列の隣り合う頂点と一致する線分に限る
	 * @param oneWay trueなら点列と同じ向きに限る
	 */
	public static boolean isOnPolyline(double sx, double sy, double ex, double ey, int n, double[] x, double[] y,
			boolean useMapTolerance, boolean vertexBased, boolean oneWay) {
		if (vertexBased) {
			for (int i = 1; i < n; i++) {
				// Both ends must match consecutive vertices, in order (or reversed when oneWay is
				// false).
				if (isSame(sx, sy, x[i - 1], y[i - 1], useMapTolerance) && isSame(ex, ey, x[i], y[i], useMapTolerance)) return true;
				if (!oneWay && isSame(sx, sy, x[i], y[i], useMapTolerance) && isSame(ex, ey, x[i - 1], y[i - 1], useMapTolerance)) return true;
			}
			return false;
		}
		// The midpoint is tested first, so a chord whose ends lie on the list but whose middle
		// does not is rejected.
		if (!getParameterOnPolyline((sx + ex) / 2.0, (sy + ey) / 2.0, n, x, y, useMapTolerance)) return false;
		if (!getParameterOnPolyline(sx, sy, n, x, y, useMapTolerance)) return false;
		double ps = parameterS;
		if (!getParameterOnPolyline(ex, ey, n, x, y, useMapTolerance)) return false;
		double pe = parameterS;
		// oneWay requires the end to lie further along than the start.
		if (oneWay && !(ps < pe)) {
			// 閉じた点列の始点は終点でもある
			if (!(isClosed(n, x, y) && ps == 0.0 && pe > 0.0)) return false;
		}
		return true;
	}

	/**
	 * 点列0のすべての線分が点列1の上にあるか（判定は線分s-eの isOnPolyline と同じ）。
	 */
	public static boolean isOnPolyline(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean useMapTolerance, boolean vertexBased, boolean oneWay) {
		// Fewer than two points give no segment to test.
		if (n0 < 2) return false;
		for (int i = 1; i < n0; i++) {
			if (!isOnPolyline(x0[i - 1], y0[i - 1], x0[i], y0[i], n1, x1, y1, useMapTolerance, vertexBased, oneWay)) return false;
		}
		return true;
	}

	/**
	 * 点列上の点の、始点からの点列に沿った距離（distance1）。
	 * @param nearest trueなら最も近い線分で測る。falseなら点を含む最初の線分で測る
	 */
	public static boolean getDistanceOn(int n, double[] x, double[] y, double px, double py, boolean nearest) {
		if (n < 1) return false;
		double param;
		if (nearest) {
			getNearestPoint(px, py, n, x, y);
			// The nearest point must lie within √2·mapTolerance099, the diagonal of the box that
			// isSame tests.
			if (distance2 > mapTolerance099 * mapTolerance099 * 2.0) return false;
			param = parameterS;
		} else {
			if (!getParameterOnPolyline(px, py, n, x, y, true)) return false;
			param = parameterS;
		}
		// The position is split into index and fraction. Example: 2.25 adds segments 0 and 1 plus
		// a quarter of segment 2.
		int index = (int) Math.floor(param);
		double t = param - index;
		double length = 0.0;
		// Sums the first index segments in full.
		for (int i = 1; i <= index && i < n; i++) {
			length += Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
		}
		// A position at the last vertex has index n-1, so no partial segment is added.
		if (index + 1 < n) {
			length += t * Math.hypot(x[index + 1] - x[index], y[index + 1] - y[index]);
		}
		distance1 = length;
		return true;
	}

	/**
	 * 点列の始点から距離distanceの点（intersectionX、intersectionY、parameterSは番号+区間内の位置）。
	 */
	public static boolean getPointDistance(int n, double[] x, double[] y, double distance) {
		if (n < 1 || distance < 0.0) return false;
		double length = 0.0;
		for (int i = 1; i < n; i++) {
			double li = Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
			// Zero-length segments are skipped. A distance equal to a segment's end is placed on
			// that segment at t 1, not on the next one at t 0.
			if (li > 0.0 && distance <= length + li) {
				double t = (distance - length) / li;
				intersectionX = x[i - 1] + (x[i] - x[i - 1]) * t;
				intersectionY = y[i - 1] + (y[i] - y[i - 1]) * t;
				parameterS = (i - 1) + t;
				return true;
			}
			length += li;
		}
		// 終点（許容値内）
		if (distance <= length + mapTolerance099) {
			// Reached only when distance exceeds the total length. Up to mapTolerance099 beyond it
			// still maps to the end point; anything further fails.
			intersectionX = x[n - 1];
			intersectionY = y[n - 1];
			parameterS = n - 1;
			return true;
		}
		return false;
	}

	/**
	 * 点列の始点から距離distanceの点から、線分に垂直にlengthだけ左（isLeft）または右の点。
	 */
	public static boolean getPerpendicularPoint(int n, double[] x, double[] y, double distance, boolean isLeft, double length) {
		if (!getPointDistance(n, x, y, distance)) return false;
		int index = (int) Math.floor(parameterS);
		// 区間の向き（長さ0の区間は飛ばす）
		double dx = 0.0;
		double dy = 0.0;
		// Searches back from the point's segment for one with a direction. The min maps the end
		// position n-1 to the last segment.
		for (int i = Math.min(index, n - 2); i >= 0; i--) {
			dx = x[i + 1] - x[i];
			dy = y[i + 1] - y[i];
			if (dx != 0.0 || dy != 0.0) break;
		}
		double l = Math.hypot(dx, dy);
		if (l == 0.0) return false;
		// Left normal scaled by length.
		double nx = -dy / l * length;
		double ny = dx / l * length;
		if (!isLeft) {
			nx = -nx;
			ny = -ny;
		}
		// Shifts the point that getPointDistance left in the intersection fields.
		intersectionX += nx;
		intersectionY += ny;
		return true;
	}

	/**
	 * 点列上の点0から点1までの部分（点列の向きに沿う。点1が手前なら逆向き）。
	 * @return 出力点数。点が点列上に無ければ0
	 */
	public static int getPartPolyline(double px0, double py0, double px1, double py1, int n, double[] x, double[] y,
			double[] outX, double[] outY, boolean useMapTolerance) {
		if (!getParameterOnPolyline(px0, py0, n, x, y, useMapTolerance)) return 0;
		double p0 = parameterS;
		if (!getParameterOnPolyline(px1, py1, n, x, y, useMapTolerance)) return 0;
		double p1 = parameterS;
		int count = 0;
		// The output starts with point 0 itself. The vertices strictly between the two positions
		// follow, in forward or reverse order, and point 1 ends it.
		outX[count] = px0;
		outY[count] = py0;
		count++;
		if (p0 <= p1) {
			for (int i = 0; i < n; i++) {
				// The strict comparisons skip vertices at either position, and addPoint also drops
				// exact repeats.
				if (p0 < i && i < p1) count = addPoint(x[i], y[i], outX, outY, count);
			}
		} else {
			for (int i = n - 1; i >= 0; i--) {
				if (p1 < i && i < p0) count = addPoint(x[i], y[i], outX, outY, count);
			}
		}
		return addPoint(px1, py1, outX, outY, count);
	}

	/**
	 * 点列の始点から距離distanceまでの部分（距離が点列の長さ以上なら全体）。
	 * @return 出力点数
	 */
	public static int getPartPolyline(double distance, int n, double[] x, double[] y, double[] outX, double[] outY) {
		if (n <= 0) return 0;
		int count = addPoint(x[0], y[0], outX, outY, 0);
		double length = 0.0;
		for (int i = 1; i < n; i++) {
			double li = Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
			// Example: segments of length 3 and 4 with distance 5 reach 7 ≥ 5 on the second
			// segment, so t is 0.5.
			if (length + li >= distance) {
				// A zero-length segment where the distance is reached uses t 0.
				double t = (li == 0.0) ? 0.0 : (distance - length) / li;
				return addPoint(x[i - 1] + (x[i] - x[i - 1]) * t, y[i - 1] + (y[i] - y[i - 1]) * t, outX, outY, count);
			}
			length += li;
			count = addPoint(x[i], y[i], outX, outY, count);
		}
		// A distance beyond the total length returns the whole list.
		return count;
	}

	/**
	 * 閉じた点列（多角形）上の点0から点1まで、点列の向きに進んだ部分（閉じる点は含めない）。
	 * @return 出力点数。点が点列上に無ければ0
	 */
	public static int getPartPolygon(double px0, double py0, double px1, double py1, int n, double[] x, double[] y,
			double[] outX, double[] outY, boolean useMapTolerance) {
		int m = isClosed(n, x, y) ? n - 1 : n;
		if (m < 3) return 0;
		// 閉じた点列として位置を求める
		double[] rx = new double[m + 1];
		double[] ry = new double[m + 1];
		// Builds a copy closed by exactly one repeat of vertex 0, whatever the input had, so
		// positions are measured over m segments.
		System.arraycopy(x, 0, rx, 0, m);
		System.arraycopy(y, 0, ry, 0, m);
		rx[m] = x[0];
		ry[m] = y[0];
		if (!getParameterOnPolyline(px0, py0, m + 1, rx, ry, useMapTolerance)) return 0;
		// Taking the position modulo m maps the closing position m to 0, because both mark the
		// same point.
		double p0 = parameterS % m;
		if (!getParameterOnPolyline(px1, py1, m + 1, rx, ry, useMapTolerance)) return 0;
		double p1 = parameterS % m;
		// Forward distance around the ring in parameter units. Example: m 4, p0 3.5 and p1 0.5
		// give d1 1.0, passing vertex 0.
		double d1 = (p1 - p0 + m) % m;
		// Both points at the same position give an empty result.
		if (d1 == 0.0) return 0;
		int count = 0;
		outX[count] = px0;
		outY[count] = py0;
		count++;
		int start = (int) Math.floor(p0);
		for (int k = 1; k <= m; k++) {
			int i = (start + k) % m;
			// Distance of vertex i ahead of p0; vertices at or beyond p1 end the walk.
			double d = (i - p0 + m) % m;
			if (d >= d1) break;
			if (d > 0.0) count = addPoint(x[i], y[i], outX, outY, count);
		}
		return addPoint(px1, py1, outX, outY, count);
	}

	// 直前と同じでなければ加える
	private static int addPoint(double px, double py, double[] outX, double[] outY, int count) {
		// Only exact repeats are dropped.
		if (count > 0 && outX[count - 1] == px && outY[count - 1] == py) return count;
		outX[count] = px;
		outY[count] = py;
		return count + 1;
	}

	//=============================================================== 左右

	/**
	 * 点が直線0-1のどちら側か。
	 * @return 1:左 2:右 0:直線上（または直線が決まらない）
	 */
	public static int getSideLine(double px, double py, double x0, double y0, double x1, double y1, boolean useMapTolerance) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double length = Math.hypot(ax, ay);
		if (length == 0.0) return 0;
		// The sign of the cross product gives the side, positive on the left. Example: (0,0)-(1,0)
		// with the point (0,1) gives 1.
		double dist = (ax * (py - y0) - ay * (px - x0)) / length;
		if (Math.abs(dist) <= tolerance(useMapTolerance)) return 0;
		return (dist > 0.0) ? 1 : 2;
	}

	/**
	 * 点が線分0-1のどちら側か。垂線の足が線分外なら0。
	 * @return 1:左 2:右 0:線上または範囲外
	 */
	public static int getSideSegment(double px, double py, double x0, double y0, double x1, double y1) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double l2 = ax * ax + ay * ay;
		if (l2 == 0.0) return 0;
		double s = ((px - x0) * ax + (py - y0) * ay) / l2;
		// Points outside the band perpendicular to the segment give 0, even when clearly on one
		// side.
		if (s < 0.0 || s > 1.0) return 0;
		return getSideLine(px, py, x0, y0, x1, y1, true);
	}

	/**
	 * 点が点列のどちら側か（最も近い部分で判定する）。
	 * @return 1:左 2:右 0:線上
	 */
	public static int getSidePolyline(double px, double py, int n, double[] x, double[] y, boolean useMapTolerance) {
		if (n < 2) return 0;
		if (!getNearestPoint(px, py, n, x, y)) return 0;
		// A point on the line within the tolerance gives 0.
		if (distance2 <= tolerance(useMapTolerance) * tolerance(useMapTolerance)) return 0;
		double param = parameterS;
		int index = (int) Math.floor(param);
		double t = param - index;
		boolean closed = isClosed(n, x, y);
		int vertex = -1;
		// t 0 means the nearest point is a vertex; index n-1 or more means it is the end point.
		if (t == 0.0) vertex = index;
		if (index >= n - 1) vertex = n - 1;
		// Inside a segment, or at an end of an open list, one segment decides the side.
		if (vertex < 0 || ((vertex == 0 || vertex == n - 1) && !closed)) {
			int seg = Math.min(index, n - 2);
			return getSideLine(px, py, x[seg], y[seg], x[seg + 1], y[seg + 1], false);
		}
		// 頂点が最も近い場合は前後の線分で判定する
		int prev = previousDistinct(vertex, n, x, y, closed);
		// At a vertex, the nearest distinct neighbours on each side are used, so repeated vertices
		// do not produce zero-length edges.
		int next = nextDistinct(vertex, n, x, y, closed);
		if (prev < 0 || next < 0) {
			int seg = Math.min(Math.max(vertex - 1, 0), n - 2);
			return getSideLine(px, py, x[seg], y[seg], x[seg + 1], y[seg + 1], false);
		}
		int side0 = getSideLine(px, py, x[prev], y[prev], x[vertex], y[vertex], false);
		int side1 = getSideLine(px, py, x[vertex], y[vertex], x[next], y[next], false);
		if (side0 == side1) return side0;
		// The cross product of the incoming and outgoing directions; positive means a left turn.
		double turn = (x[vertex] - x[prev]) * (y[next] - y[vertex]) - (y[vertex] - y[prev]) * (x[next] - x[vertex]);
		// 左に曲がる角では両方の左側だけが左、右に曲がる角ではどちらかの左側が左
		if (turn > 0.0) return (side0 == 1 && side1 == 1) ? 1 : 2;
		return (side0 == 1 || side1 == 1) ? 1 : 2;
	}

	// 位置の異なる前の頂点（閉じた点列は回る）
	private static int previousDistinct(int index, int n, double[] x, double[] y, boolean closed) {
		int i = index;
		// Bounded by n steps, so a list whose points all coincide ends with -1.
		for (int k = 0; k < n; k++) {
			i--;
			if (i < 0) {
				if (!closed) return -1;
				// Wraps to n-2, skipping the closing repeat of vertex 0.
				i = n - 2;
			}
			if (!isSame(x[i], y[i], x[index], y[index], false)) return i;
		}
		return -1;
	}

	// 位置の異なる次の頂点（閉じた点列は回る）
	private static int nextDistinct(int index, int n, double[] x, double[] y, boolean closed) {
		int i = index;
		for (int k = 0; k < n; k++) {
			i++;
			if (i > n - 1) {
				if (!closed) return -1;
				// Wraps to 1 for the same reason.
				i = 1;
			}
			if (!isSame(x[i], y[i], x[index], y[index], false)) return i;
		}
		return -1;
	}

	//=============================================================== 内外

	/**
	 * 点が多角形の内側か（角度の総和による）。
	 * @param onBoundary 境界上の点を内側とするか
	 */
	public static boolean isInsideAngle(double px, double py, int n, double[] x, double[] y,
			boolean useMapTolerance, boolean onBoundary) {
		if (n < 3) return false;
		// Boundary points are decided first, because the angle sum is unreliable there.
		if (getParameterOnPolyline(px, py, n, x, y, useMapTolerance)) return onBoundary;
		// When the ring is not explicitly closed, the implied edge from the last point back to the
		// first is tested as well.
		if (!isSame(x[0], y[0], x[n - 1], y[n - 1])
				&& getParameterOnSegment(x[n - 1], y[n - 1], x[0], y[0], px, py, useMapTolerance, true)) {
			return onBoundary;
		}
		double sum = 0.0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			double ax = x[i] - px;
			double ay = y[i] - py;
			double bx = x[j] - px;
			double by = y[j] - py;
			// Signed angle seen from the point between consecutive vertices, via atan2(cross,
			// dot), including the wrap edge. Outside the sum is near 0; inside it is near ±2π, so
			// the threshold π separates the cases.
			sum += Math.atan2(ax * by - ay * bx, ax * bx + ay * by);
		}
		return Math.abs(sum) > Math.PI;
	}

	/**
	 * 多角形0が多角形1の内側にあるか（頂点と辺の中点がすべて内側で、辺が交差しない）。
	 */
	public static boolean isInsideAngle(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean useMapTolerance, boolean onBoundary) {
		if (n0 < 1 || n1 < 3) return false;
		for (int i = 0; i < n0; i++) {
			if (!isInsideAngle(x0[i], y0[i], n1, x1, y1, useMapTolerance, onBoundary)) return false;
			// Edge midpoints are tested too, which also catches an edge that leaves polygon 1
			// through its middle.
			if (i > 0 && !isInsideAngle((x0[i - 1] + x0[i]) / 2.0, (y0[i - 1] + y0[i]) / 2.0, n1, x1, y1, useMapTolerance, onBoundary)) {
				return false;
			}
		}
		// 辺が交差していないこと
		for (int i = 1; i < n0; i++) {
			for (int j = 1; j < n1; j++) {
				// Only crossings strictly inside both edges, and not collinear, reject. Touching
				// at ends or running along an edge is allowed.
				if (getInsideIntersection(x0[i - 1], y0[i - 1], x0[i], y0[i], x1[j - 1], y1[j - 1], x1[j], y1[j])
						&& parameterS > EPSILON && parameterS < 1.0 - EPSILON
						&& parameterT > EPSILON && parameterT < 1.0 - EPSILON
						&& !isOnLine(x0[i - 1], y0[i - 1], x0[i], y0[i], x1[j - 1], y1[j - 1], x1[j], y1[j], useMapTolerance)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 点が多角形の内側か（X軸方向の交差数による）。
	 * @param onBoundary 境界上の点を内側とするか
	 */
	public static boolean isInsideCross(double px, double py, int n, double[] x, double[] y, boolean onBoundary) {
		if (n < 3) return false;
		// The boundary test always uses the map tolerance.
		if (getParameterOnPolyline(px, py, n, x, y, true)) return onBoundary;
		boolean inside = false;
		// Even-odd ray cast toward +X, with j the previous vertex so the wrap edge n-1→0 is
		// included.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			// The half-open test (y > py) counts a vertex exactly at py once, and it ensures y[i]
			// != y[j] in the division below.
			if ((y[i] > py) != (y[j] > py)) {
				double cx = x[j] + (py - y[j]) * (x[i] - x[j]) / (y[i] - y[j]);
				if (px < cx) inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * 点が三角形の内側か。
	 * @param includeEdge 辺の上も内側とするか
	 */
	public static boolean isInTriangle(double px, double py, double x0, double y0, double x1, double y1,
			double x2, double y2, boolean includeEdge) {
		double area = getArea(x0, y0, x1, y1, x2, y2);
		if (area == 0.0) return false;
		// Multiplying by the orientation makes the inside positive for both windings.
		double sign = (area > 0.0) ? 1.0 : -1.0;
		double d0 = sign * signedDistance(px, py, x0, y0, x1, y1);
		double d1 = sign * signedDistance(px, py, x1, y1, x2, y2);
		double d2 = sign * signedDistance(px, py, x2, y2, x0, y0);
		if (includeEdge) {
			// EPSILON is a slack in coordinate units.
			return d0 >= -EPSILON && d1 >= -EPSILON && d2 >= -EPSILON;
		}
		return d0 > EPSILON && d1 > EPSILON && d2 > EPSILON;
	}

	/** 点が三角形の内側か */
	public static boolean isInTriangle(double px, double py, Point3d p0, Point3d p1, Point3d p2, boolean includeEdge) {
		return isInTriangle(px, py, p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, includeEdge);
	}

	/** 点が三角形（配列の先頭3点）の内側か（辺の上を含む） */
	public static boolean isInTriangle(double px, double py, double[] x, double[] y) {
		return isInTriangle(px, py, x[0], y[0], x[1], y[1], x[2], y[2], true);
	}

	// 直線0-1から点までの符号付き距離（左が正）
	private static double signedDistance(double px, double py, double x0, double y0, double x1, double y1) {
		double ax = x1 - x0;
		double ay = y1 - y0;
		double length = Math.hypot(ax, ay);
		if (length == 0.0) return 0.0;
		return (ax * (py - y0) - ay * (px - x0)) / length;
	}

	/**
	 * 点が三角形のどの辺の上にあるか。
	 * @param edgeIsIn 頂点の上も辺の上とするか
	 * @return 0:辺0-1 1:辺1-2 2:辺2-0 -1:辺の上に無い
	 */
	public static int isOnTriangleEdge(double px, double py, Point3d p0, Point3d p1, Point3d p2, boolean edgeIsIn) {
		// The edge order decides ties. With edgeIsIn true, vertex p1 is reported as edge 0.
		if (getParameterOnSegment(p0.x, p0.y, p1.x, p1.y, px, py, true, edgeIsIn)) return 0;
		if (getParameterOnSegment(p1.x, p1.y, p2.x, p2.y, px, py, true, edgeIsIn)) return 1;
		if (getParameterOnSegment(p2.x, p2.y, p0.x, p0.y, px, py, true, edgeIsIn)) return 2;
		return -1;
	}

	/**
	 * 四角形（配列の先頭4点）を対角線0-2で2つの三角形に分けるべきならtrue（1-3ならfalse）。
	 * 両方可能なら短い方の対角線を選ぶ。
	 */
	public static boolean howQuadTriangle(double[] x, double[] y) {
		// A diagonal can split the quad only if both triangles it makes share one orientation. For
		// a concave quad only one diagonal passes.
		double a012 = getArea(x[0], y[0], x[1], y[1], x[2], y[2]);
		double a023 = getArea(x[0], y[0], x[2], y[2], x[3], y[3]);
		double a123 = getArea(x[1], y[1], x[2], y[2], x[3], y[3]);
		double a130 = getArea(x[1], y[1], x[3], y[3], x[0], y[0]);
		boolean valid02 = a012 * a023 > 0.0;
		boolean valid13 = a123 * a130 > 0.0;
		if (valid02 && valid13) {
			double d02 = Math.hypot(x[2] - x[0], y[2] - y[0]);
			double d13 = Math.hypot(x[3] - x[1], y[3] - y[1]);
			// Equal diagonal lengths prefer 0-2.
			return d02 <= d13;
		}
		if (valid13) return false;
		// If neither diagonal passes, as with a degenerate quad, 0-2 is chosen.
		return true;
	}

	//=============================================================== 矩形・三角形との交差

	/**
	 * 線分が矩形と交わるか（内側にある場合を含む）。
	 * @param include 矩形の境界に接するだけでも交わるとするか
	 */
	public static boolean isIntersectRectangle(double x0, double y0, double x1, double y1,
			double minX, double minY, double maxX, double maxY, boolean include) {
		// 幅か高さの無い矩形（平らなTINの範囲など）には内側が無いので、Tile2d と同じく
		// 10μm広げた矩形に接するものも交わるとする
		if (!include && (minX == maxX || minY == maxY)) {
			return isIntersectRectangle(x0, y0, x1, y1, minX - 0.00001, minY - 0.00001, maxX + 0.00001, maxY + 0.00001, true);
		}
		// The corners are listed counterclockwise, as isIntersectConvex needs.
		double[] rx = { minX, maxX, maxX, minX };
		double[] ry = { minY, minY, maxY, maxY };
		return isIntersectConvex(x0, y0, x1, y1, rx, ry, include);
	}

	/** 点列が矩形と交わるか */
	public static boolean isIntersectRectangle(int n, double[] x, double[] y,
			double minX, double minY, double maxX, double maxY, boolean include) {
		// A single point is tested as a zero-length segment.
		if (n == 1) return isIntersectRectangle(x[0], y[0], x[0], y[0], minX, minY, maxX, maxY, include);
		for (int i = 1; i < n; i++) {
			if (isIntersectRectangle(x[i - 1], y[i - 1], x[i], y[i], minX, minY, maxX, maxY, include)) return true;
		}
		return false;
	}

	/** 線分が矩形と交わるか（境界を含む） */
	public static boolean pickSegment(double minX, double minY, double maxX, double maxY,
			double x0, double y0, double x1, double y1) {
		return isIntersectRectangle(x0, y0, x1, y1, minX, minY, maxX, maxY, true);
	}

	/** 線分が三角形と交わるか（内側にある場合を含む） */
	public static boolean isIntersectTriangle(double x0, double y0, double x1, double y1,
			double tx0, double ty0, double tx1, double ty1, double tx2, double ty2, boolean include) {
		double area = getArea(tx0, ty0, tx1, ty1, tx2, ty2);
		if (area == 0.0) return false;
		// A clockwise triangle is reordered to counterclockwise.
		double[] tx = (area > 0.0) ? new double[] { tx0, tx1, tx2 } : new double[] { tx0, tx2, tx1 };
		double[] ty = (area > 0.0) ? new double[] { ty0, ty1, ty2 } : new double[] { ty0, ty2, ty1 };
		return isIntersectConvex(x0, y0, x1, y1, tx, ty, include);
	}

	/** 三角形と矩形が交わるか */
	public static boolean isIntersectTriRect(double x0, double y0, double x1, double y1, double x2, double y2,
			double minX, double minY, double maxX, double maxY, boolean includeEdge) {
		if (isIntersectRectangle(x0, y0, x1, y1, minX, minY, maxX, maxY, includeEdge)) return true;
		if (isIntersectRectangle(x1, y1, x2, y2, minX, minY, maxX, maxY, includeEdge)) return true;
		if (isIntersectRectangle(x2, y2, x0, y0, minX, minY, maxX, maxY, includeEdge)) return true;
		// 矩形が三角形の内側にある場合
		return isInTriangle((minX + maxX) / 2.0, (minY + maxY) / 2.0, x0, y0, x1, y1, x2, y2, includeEdge);
	}

	/**
	 * 線分と凸多角形（反時計回り）の交差（Cyrus-Beck）。
	 */
	private static boolean isIntersectConvex(double x0, double y0, double x1, double y1, double[] px, double[] py, boolean include) {
		int m = px.length;
		// Cyrus-Beck clipping keeps the range [tIn, tOut] of the segment, starting as the whole
		// segment 0..1.
		double tIn = 0.0;
		double tOut = 1.0;
		double dx = x1 - x0;
		double dy = y1 - y0;
		for (int i = 0; i < m; i++) {
			int j = (i + 1) % m;
			double ex = px[j] - px[i];
			double ey = py[j] - py[i];
			// 内向きの法線 (-ey, ex) に対する距離
			double num = -ey * (x0 - px[i]) + ex * (y0 - py[i]);
			double den = -ey * dx + ex * dy;
			// A segment parallel to the edge is inside only if its start is. With include false, a
			// start on the edge counts as outside.
			if (den == 0.0) {
				if (include ? num < -EPSILON : num <= EPSILON) return false;
				continue;
			}
			// t is where the line crosses edge i. den > 0 means the segment is entering, which
			// raises tIn; otherwise it is leaving, which lowers tOut.
			double t = -num / den;
			if (den > 0.0) {
				tIn = Math.max(tIn, t);
			} else {
				tOut = Math.min(tOut, t);
			}
		}
		// Example: the unit square and the segment (-1,0.5)-(2,0.5) give tIn 1/3 and tOut 2/3, so
		// they intersect.
		if (include) return tIn <= tOut + EPSILON;
		// Without include, a clipped piece of near-zero length, such as a corner touch, is
		// rejected unless the segment itself is a single point.
		if (tOut - tIn <= EPSILON && !(dx == 0.0 && dy == 0.0)) return false;
		// 内側を通る部分の中点が境界上でないこと
		double t = (tIn + tOut) / 2.0;
		// A segment running along an edge has its clipped midpoint on that edge and is rejected by
		// the loop below.
		double mx = x0 + dx * t;
		double my = y0 + dy * t;
		for (int i = 0; i < m; i++) {
			int j = (i + 1) % m;
			if (signedDistance(mx, my, px[i], py[i], px[j], py[j]) <= EPSILON) return false;
		}
		return tIn <= tOut;
	}

	//=============================================================== 点列同士の関係

	/**
	 * 2つの点列が同じ形か（向きによらない。同一直線上の余分な頂点は許す）。
	 */
	public static boolean isSameFull(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1, boolean useMapTolerance) {
		if (n0 < 1 || n1 < 1) return false;
		boolean closed0 = isClosed(n0, x0, y0);
		boolean closed1 = isClosed(n1, x1, y1);
		// A closed list never matches an open one.
		if (closed0 != closed1) return false;
		if (!closed0) {
			// Open lists must share both ends, in the same or in reversed order.
			boolean forward = isSame(x0[0], y0[0], x1[0], y1[0], useMapTolerance)
					&& isSame(x0[n0 - 1], y0[n0 - 1], x1[n1 - 1], y1[n1 - 1], useMapTolerance);
			boolean backward = isSame(x0[0], y0[0], x1[n1 - 1], y1[n1 - 1], useMapTolerance)
					&& isSame(x0[n0 - 1], y0[n0 - 1], x1[0], y1[0], useMapTolerance);
			if (!forward && !backward) return false;
		}
		// Containment is tested in both directions, so extra collinear vertices on either side are
		// allowed.
		return isSamePart(n0, x0, y0, n1, x1, y1, useMapTolerance) && isSamePart(n1, x1, y1, n0, x0, y0, useMapTolerance);
	}

	/** 点列0が点列1の上にあるか（頂点と辺の中点がすべて点列1の上） */
	public static boolean isSamePart(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1, boolean useMapTolerance) {
		if (n0 < 1 || n1 < 1) return false;
		for (int i = 0; i < n0; i++) {
			if (!getParameterOnPolyline(x0[i], y0[i], n1, x1, y1, useMapTolerance)) return false;
			if (i > 0 && !getParameterOnPolyline((x0[i - 1] + x0[i]) / 2.0, (y0[i - 1] + y0[i]) / 2.0, n1, x1, y1, useMapTolerance)) {
				return false;
			}
		}
		return true;
	}

	/** 点列0が点列1と逆向きに重なるか */
	public static boolean isOppositeDirection(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1) {
		if (n0 < 2 || n1 < 2) return false;
		boolean closed1 = isClosed(n1, x1, y1);
		int m1 = n1 - 1;
		for (int i = 1; i < n0; i++) {
			// Edges with a vertex off point list 1 are skipped. The first edge lying on it with a
			// nonzero step decides the direction.
			if (!getParameterOnPolyline(x0[i - 1], y0[i - 1], n1, x1, y1, true)) continue;
			double p0 = parameterS;
			if (!getParameterOnPolyline(x0[i], y0[i], n1, x1, y1, true)) continue;
			double diff = parameterS - p0;
			// On a closed ring the shorter way round is used. Example: m1 4, going from 3.5 to 0.5
			// gives -3, which becomes +1, forward across the start.
			if (closed1) {
				// 閉じた点列では近い方の回り方で比べる
				if (diff > m1 / 2.0) diff -= m1;
				if (diff < -m1 / 2.0) diff += m1;
			}
			// A step of zero, meaning both vertices at one position, moves on to the next edge.
			if (diff < 0.0) return true;
			if (diff > 0.0) return false;
		}
		return false;
	}

	/**
	 * 点列0と点列1の交点(px,py)が、交差ではなく接しているだけか。
	 */
	public static boolean isTouch(double px, double py, int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean useMapTolerance) {
		// A point that is not on both lists is treated as touching.
		if (!getParameterOnPolyline(px, py, n0, x0, y0, useMapTolerance)) return true;
		// The min maps the end position n-1 to the last segment.
		int seg0 = Math.min((int) Math.floor(parameterS), n0 - 2);
		if (!getParameterOnPolyline(px, py, n1, x1, y1, useMapTolerance)) return true;
		int seg1 = Math.min((int) Math.floor(parameterS), n1 - 2);
		// Each branch holds the directions to the previous and next distinct points around the
		// contact point.
		double[] branch0 = getBranch(px, py, n0, x0, y0, seg0, useMapTolerance);
		double[] branch1 = getBranch(px, py, n1, x1, y1, seg1, useMapTolerance);
		if (branch0 == null || branch1 == null) return true;
		return !isCrossBranch(branch0, branch1);
	}

	/**
	 * 多角形の線分index0と線分index1の交点(px,py)が、隣り合う線分の接続点か、接しているだけか。
	 */
	public static boolean isTouchSelfPolygon(double px, double py, int n, double[] x, double[] y, int index0, int index1) {
		boolean closed = isClosed(n, x, y);
		int i0 = Math.min(index0, index1);
		int i1 = Math.max(index0, index1);
		// 隣り合う線分の共有点
		if (i1 == i0 + 1 && isSame(px, py, x[i1], y[i1])) return true;
		// On a closed ring the first and last segments meet at the start point.
		if (closed && i0 == 0 && i1 == n - 2 && isSame(px, py, x[0], y[0])) return true;
		double[] branch0 = getBranch(px, py, n, x, y, index0, true);
		double[] branch1 = getBranch(px, py, n, x, y, index1, true);
		if (branch0 == null || branch1 == null) return true;
		return !isCrossBranch(branch0, branch1);
	}

	/**
	 * 線分segの上の点から、点列の前後の位置の異なる点への方向 {前x, 前y, 後x, 後y}。端ならnull。
	 */
	private static double[] getBranch(double px, double py, int n, double[] x, double[] y, int seg, boolean useMapTolerance) {
		// An out-of-range segment index yields null.
		if (seg < 0 || seg > n - 2) return null;
		boolean closed = isClosed(n, x, y);
		int prev;
		int next;
		// At a vertex the vertex's distinct neighbours are used; inside a segment its two ends are
		// used.
		if (isSame(px, py, x[seg], y[seg], useMapTolerance)) {
			prev = previousDistinct(seg, n, x, y, closed);
			next = nextDistinct(seg, n, x, y, closed);
		} else if (isSame(px, py, x[seg + 1], y[seg + 1], useMapTolerance)) {
			prev = previousDistinct(seg + 1, n, x, y, closed);
			next = nextDistinct(seg + 1, n, x, y, closed);
		} else {
			prev = seg;
			next = seg + 1;
		}
		if (prev < 0 || next < 0) return null;
		return new double[] { x[prev] - px, y[prev] - py, x[next] - px, y[next] - py };
	}

	// 2本の枝が交点で横切っているか
	private static boolean isCrossBranch(double[] a, double[] b) {
		// Angles are measured counterclockwise from a's first branch: angleB to a's second branch,
		// and angleC and angleD to b's branches.
		double angleB = getAngle(a[0], a[1], a[2], a[3]);
		double angleC = getAngle(a[0], a[1], b[0], b[1]);
		double angleD = getAngle(a[0], a[1], b[2], b[3]);
		double e = 1.0e-9;
		// 重なる方向があるなら接しているとする
		if (angleC < e || angleD < e || Math.abs(angleC - angleB) < e || Math.abs(angleD - angleB) < e) return false;
		if (2.0 * Math.PI - angleC < e || 2.0 * Math.PI - angleD < e) return false;
		// The lists cross only if b's two branches fall on different sides of a's wedge. Example:
		// a with (-1,0),(1,0) gives angleB π; b with (0,-1) gives π/2 and (0,1) gives 3π/2, so
		// they cross.
		boolean inC = angleC < angleB;
		boolean inD = angleD < angleB;
		return inC != inD;
	}

	//=============================================================== 点列の編集

	/**
	 * 点列を間引く（Douglas-Peucker）。
	 * @param removable trueの点だけが間引きの対象
	 * @param removed 間引いた点にtrueを返す
	 * @param distance 許容する線からの距離
	 * @return 間引いた点の数
	 */
	public static int approximate(int n, double[] x, double[] y, boolean[] removable, boolean[] removed, double distance) {
		// Every flag is cleared first, so points outside the processed ranges report false.
		for (int i = 0; i < n; i++) removed[i] = false;
		if (n < 3) return 0;
		int count = 0;
		int start = 0;
		for (int i = 1; i < n; i++) {
			// Non-removable points and the last point split the list into ranges whose ends are
			// always kept.
			if (i == n - 1 || !removable[i]) {
				count += approximateRange(start, i, x, y, removed, distance);
				start = i;
			}
		}
		return count;
	}

	// 区間(first,last)の間の点を間引く
	private static int approximateRange(int first, int last, double[] x, double[] y, boolean[] removed, double distance) {
		int count = 0;
		// An explicit stack of index pairs replaces recursion, and each pop handles one sub-range.
		int[] stack = new int[2 * (last - first + 1)];
		int top = 0;
		stack[top++] = first;
		stack[top++] = last;
		while (top > 0) {
			int b = stack[--top];
			int a = stack[--top];
			// A pair with no interior points has nothing to remove.
			if (b - a < 2) continue;
			double max = -1.0;
			int index = -1;
			for (int k = a + 1; k < b; k++) {
				// Distance to the segment a-b, clamped at its ends, not to the infinite line.
				getNearestPoint(x[k], y[k], x[a], y[a], x[b], y[b]);
				if (distance2 > max) {
					max = distance2;
					index = k;
				}
			}
			// When all interior points lie within distance, they are all removed.
			if (max <= distance * distance) {
				for (int k = a + 1; k < b; k++) {
					removed[k] = true;
					count++;
				}
			} else {
				// Otherwise the range is split at the farthest point, which is kept.
				stack[top++] = a;
				stack[top++] = index;
				stack[top++] = index;
				stack[top++] = b;
			}
		}
		return count;
	}

	/** 連続する同じ位置の点を1つにする（許容値内） */
	public static int removeSamePoint(int n, double[] x, double[] y) {
		return removeSamePoint(n, x, y, true);
	}

	/**
	 * 連続する同じ位置の点を1つにする。
	 * @param useMapTolerance falseなら座標が厳密に同じ点だけ
	 * @return 残った点数
	 */
	public static int removeSamePoint(int n, double[] x, double[] y, boolean useMapTolerance) {
		if (n <= 1) return n;
		int count = 1;
		for (int i = 1; i < n; i++) {
			// Compares with the last kept point, not the previous input point. Example: 0, 0.0005
			// and 0.001 on one axis keep 0 and 0.001 under the default unit.
			if (isSame(x[count - 1], y[count - 1], x[i], y[i], useMapTolerance)) continue;
			x[count] = x[i];
			y[count] = y[i];
			count++;
		}
		return count;
	}

	/** 連続していなくても、前に同じ位置の点があれば除く */
	public static int removeSamePointX(int n, double[] x, double[] y) {
		int count = 0;
		for (int i = 0; i < n; i++) {
			// Searches all earlier kept points, so this is quadratic in n.
			if (getIndexOfPoint(x[i], y[i], count, x, y, true) >= 0) continue;
			x[count] = x[i];
			y[count] = y[i];
			count++;
		}
		return count;
	}

	/**
	 * 点列が自分と交わってできるループを取り除く（交点でつなぐ）。
	 * @return 残った点数
	 */
	public static int removeSelfLoop(int n, double[] x, double[] y) {
		boolean found = true;
		while (found) {
			found = false;
			boolean closed = isClosed(n, x, y);
			// The scan restarts after each removal, because indices shift.
			loop: for (int i = 1; i < n; i++) {
				for (int j = i + 2; j < n; j++) {
					if (closed && i == 1 && j == n - 1) continue;
					// Only strictly interior crossings are considered.
					if (!getInsideIntersection(x[i - 1], y[i - 1], x[i], y[i], x[j - 1], y[j - 1], x[j], y[j])) continue;
					double s = parameterS;
					double t = parameterT;
					// Hits at the first segment's start or at the second segment's end are not
					// treated as loops.
					if (s == 0.0 || t == 1.0) continue;
					// 頂点i〜j-1を交点1つに置き換える
					x[i] = intersectionX;
					y[i] = intersectionY;
					// Example: i 2 and j 5 give shift 2; vertex 2 becomes the crossing, vertices 3
					// and 4 are dropped, and later points move down by 2.
					int shift = (j - 1) - i;
					for (int k = j; k < n; k++) {
						x[k - shift] = x[k];
						y[k - shift] = y[k];
					}
					n -= shift;
					// Only exact repeats are merged here.
					n = removeSamePoint(n, x, y, false);
					found = true;
					break loop;
				}
			}
		}
		return n;
	}

	/** 点列の順序を逆にする */
	public static void reverse(int n, double[] x, double[] y) {
		for (int i = 0, j = n - 1; i < j; i++, j--) {
			double tx = x[i];
			x[i] = x[j];
			x[j] = tx;
			double ty = y[i];
			y[i] = y[j];
			y[j] = ty;
		}
	}

	/**
	 * 閉じた点列の始点を頂点shiftに移す（最後の点は新しい始点と同じにする）。
	 */
	public static void shiftStartPoint(int shift, int n, double[] x, double[] y) {
		// Closure is tested exactly, not with the map tolerance.
		boolean closed = n >= 2 && x[0] == x[n - 1] && y[0] == y[n - 1];
		int m = closed ? n - 1 : n;
		// A shift outside 1..m-1 leaves the list unchanged.
		if (m <= 0 || shift <= 0 || shift >= m) return;
		double[] tx = new double[m];
		double[] ty = new double[m];
		for (int i = 0; i < m; i++) {
			// Rotates through temporary arrays so that no source value is overwritten before it is
			// read.
			tx[i] = x[(i + shift) % m];
			ty[i] = y[(i + shift) % m];
		}
		System.arraycopy(tx, 0, x, 0, m);
		System.arraycopy(ty, 0, y, 0, m);
		if (closed) {
			// The ring is closed again on the new start point.
			x[n - 1] = x[0];
			y[n - 1] = y[0];
		}
	}

	/** 点をX座標の昇順に並べ替える */
	public static void sortByX(int n, double[] x, double[] y) {
		for (int i = 1; i < n; i++) {
			double kx = x[i];
			double ky = y[i];
			int j = i - 1;
			// Stable insertion sort on x; the strict > keeps points with equal x in their order.
			while (j >= 0 && x[j] > kx) {
				x[j + 1] = x[j];
				y[j + 1] = y[j];
				j--;
			}
			x[j + 1] = kx;
			y[j + 1] = ky;
		}
	}

	//=============================================================== 円

	/**
	 * 2点を通る半径rの円の中心（centerX、centerY）。
	 * @param isLeft 点0→点1の左側の中心ならtrue、右側ならfalse
	 */
	public static boolean getCircleFrom2Point(double x0, double y0, double x1, double y1, double r, boolean isLeft) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double d = Math.hypot(dx, dy);
		// Coinciding points or points more than a diameter apart have no such circle.
		if (d == 0.0 || d > 2.0 * r) return false;
		// h is the distance from the chord's midpoint to the center; the max keeps rounding from
		// going negative when d equals 2r.
		double h = Math.sqrt(Math.max(0.0, r * r - d * d / 4.0));
		double nx = -dy / d;
		double ny = dx / d;
		if (!isLeft) {
			nx = -nx;
			ny = -ny;
		}
		centerX = (x0 + x1) / 2.0 + nx * h;
		centerY = (y0 + y1) / 2.0 + ny * h;
		radius = r;
		return true;
	}

	/** 3点を通る円（centerX、centerY、radius）。一直線上ならfalse */
	public static boolean getCircleFrom3Point(double x0, double y0, double x1, double y1, double x2, double y2) {
		double bx = x1 - x0;
		double by = y1 - y0;
		double cx = x2 - x0;
		double cy = y2 - y0;
		// d is twice the cross product and is zero for collinear points.
		double d = 2.0 * (bx * cy - by * cx);
		if (d == 0.0) return false;
		double b2 = bx * bx + by * by;
		double c2 = cx * cx + cy * cy;
		// Circumcenter relative to point 0. Example: (0,0),(2,0),(0,2) give d 8, center (1,1) and
		// radius √2.
		double ux = (cy * b2 - by * c2) / d;
		double uy = (bx * c2 - cx * b2) / d;
		centerX = x0 + ux;
		centerY = y0 + uy;
		radius = Math.hypot(ux, uy);
		return true;
	}

	//=============================================================== 座標変換

	/**
	 * 3点の対応 (x0,y0)→(u0,v0) などから2次元アフィン変換の3x3行列を求める。解けなければnull。
	 */
	public static double[][] getMatrix(double x0, double y0, double x1, double y1, double x2, double y2,
			double u0, double v0, double u1, double v1, double u2, double v2) {
		// The u and v coordinates are solved independently from the same three source points.
		double[] abc = solveAffine(x0, y0, x1, y1, x2, y2, u0, u1, u2);
		double[] def = solveAffine(x0, y0, x1, y1, x2, y2, v0, v1, v2);
		if (abc == null || def == null) {
			ErrorLog.println("Geom2d::getMatrix three points are on a line");
			return null;
		}
		// Row-major [[a,b,c],[d,e,f],[0,0,1]], so u = a·x+b·y+c and v = d·x+e·y+f.
		return new double[][] { { abc[0], abc[1], abc[2] }, { def[0], def[1], def[2] }, { 0.0, 0.0, 1.0 } };
	}

	/** getMatrix と同じ変換を Matrix3d で返す。解けなければnull。 */
	public static Matrix3d getMatrix3d(double x0, double y0, double x1, double y1, double x2, double y2,
			double u0, double v0, double u1, double v1, double u2, double v2) {
		double[][] m = getMatrix(x0, y0, x1, y1, x2, y2, u0, v0, u1, v1, u2, v2);
		if (m == null) return null;
		return new Matrix3d(m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], m[2][0], m[2][1], m[2][2]);
	}

	/** getMatrix と同じ変換を AffineTransform で返す。解けなければnull。 */
	public static AffineTransform getAffineTransform(double x0, double y0, double x1, double y1, double x2, double y2,
			double u0, double v0, double u1, double v1, double u2, double v2) {
		double[][] m = getMatrix(x0, y0, x1, y1, x2, y2, u0, v0, u1, v1, u2, v2);
		if (m == null) return null;
		// AffineTransform takes m00, m10, m01, m11, m02, m12 in column order, hence the
		// reordering.
		return new AffineTransform(m[0][0], m[1][0], m[0][1], m[1][1], m[0][2], m[1][2]);
	}

	// u = a*x + b*y + c を3点で解く（クラメルの公式）
	private static double[] solveAffine(double x0, double y0, double x1, double y1, double x2, double y2,
			double u0, double u1, double u2) {
		// det is twice the signed area of the source triangle and is zero when the points are
		// collinear.
		double det = x0 * (y1 - y2) - y0 * (x1 - x2) + (x1 * y2 - x2 * y1);
		if (det == 0.0) return null;
		double a = (u0 * (y1 - y2) - y0 * (u1 - u2) + (u1 * y2 - u2 * y1)) / det;
		double b = (x0 * (u1 - u2) - u0 * (x1 - x2) + (x1 * u2 - x2 * u1)) / det;
		double c = (x0 * (y1 * u2 - y2 * u1) - y0 * (x1 * u2 - x2 * u1) + u0 * (x1 * y2 - x2 * y1)) / det;
		return new double[] { a, b, c };
	}

	/**
	 * ヘルマート変換の行列。点(x0,y0)を(x1,y1)に移し、その周りにscale倍してradianだけ回転する。
	 */
	public static double[][] getMatrixHelmert(double x0, double y0, double x1, double y1, double scale, double radian) {
		// Example: scale 1 and radian π/2 map (x0+1, y0) to (x1, y1+1).
		double c = scale * Math.cos(radian);
		double s = scale * Math.sin(radian);
		return new double[][] {
			{ c, -s, x1 - c * x0 + s * y0 },
			{ s, c, y1 - s * x0 - c * y0 },
			{ 0.0, 0.0, 1.0 } };
	}

	/** 点(cx,cy)の周りにradianだけ回転する行列 */
	public static double[][] getMatrixRotate(double cx, double cy, double radian) {
		return getMatrixHelmert(cx, cy, cx, cy, 1.0, radian);
	}

	/** 点(cx,cy)の周りにscale倍してradianだけ回転する行列 */
	public static double[][] getMatrixScaleRotate(double cx, double cy, double scale, double radian) {
		return getMatrixHelmert(cx, cy, cx, cy, scale, radian);
	}

	/** 点を変換して xy[0]、xy[1] に返す */
	public static void transform(double[][] m, double x, double y, double[] xy) {
		xy[0] = m[0][0] * x + m[0][1] * y + m[0][2];
		xy[1] = m[1][0] * x + m[1][1] * y + m[1][2];
	}

	/** 点を変換して四捨五入した整数で xy[0]、xy[1] に返す */
	public static void transform(double[][] m, double x, double y, int[] xy) {
		// floor(v + 0.5) rounds halves upward, so -2.5 gives -2.
		xy[0] = (int) Math.floor(m[0][0] * x + m[0][1] * y + m[0][2] + 0.5);
		xy[1] = (int) Math.floor(m[1][0] * x + m[1][1] * y + m[1][2] + 0.5);
	}

	/** 配列の点を変換して出力配列に返す */
	public static void transform(double[][] m, double[] x, double[] y, double[] outX, double[] outY) {
		// Uses x.length, not a count. outX may be x itself, because both results are computed
		// before writing.
		for (int i = 0; i < x.length; i++) {
			double tx = m[0][0] * x[i] + m[0][1] * y[i] + m[0][2];
			double ty = m[1][0] * x[i] + m[1][1] * y[i] + m[1][2];
			outX[i] = tx;
			outY[i] = ty;
		}
	}

	/** x,yを交互に並べた配列のcount点を変換する */
	public static void transform(double[][] m, double[] src, int srcOffset, double[] dst, int dstOffset, int count) {
		for (int i = 0; i < count; i++) {
			double x = src[srcOffset + 2 * i];
			double y = src[srcOffset + 2 * i + 1];
			dst[dstOffset + 2 * i] = m[0][0] * x + m[0][1] * y + m[0][2];
			dst[dstOffset + 2 * i + 1] = m[1][0] * x + m[1][1] * y + m[1][2];
		}
	}

	/** 点列n点をその場で変換する */
	public static void transform(double[][] m, int n, double[] x, double[] y) {
		transform(m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], n, x, y);
	}

	/** 点列n点をその場で変換する */
	public static void transform(Matrix3d m, int n, double[] x, double[] y) {
		transform(m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, n, x, y);
	}

	private static void transform(double a, double b, double c, double d, double e, double f, int n, double[] x, double[] y) {
		for (int i = 0; i < n; i++) {
			// Temporaries let the transform run in place without reading an already-updated x.
			double tx = a * x[i] + b * y[i] + c;
			double ty = d * x[i] + e * y[i] + f;
			x[i] = tx;
			y[i] = ty;
		}
	}

	/** 方向の角度（ラジアン）を変換する */
	public static double transformAngle(double[][] m, double radian) {
		// Transforms the unit direction vector and takes the change in its angle.
		double dx = m[0][0] * Math.cos(radian) + m[0][1] * Math.sin(radian);
		double dy = m[1][0] * Math.cos(radian) + m[1][1] * Math.sin(radian);
		double delta = Math.atan2(dy, dx) - radian;
		// IEEEremainder wraps the change into -π..π, so the result stays near radian instead of
		// jumping by 2π.
		delta = Math.IEEEremainder(delta, 2.0 * Math.PI);
		return radian + delta;
	}

	/** 長さを変換する（面積の拡大率の平方根を掛ける） */
	public static double transformLength(double[][] m, double length) {
		// Multiplies by the square root of |det|. Example: uniform scale 2 gives det 4 and factor
		// 2; for non-uniform scaling this is a mean factor.
		return length * Math.sqrt(Math.abs(m[0][0] * m[1][1] - m[0][1] * m[1][0]));
	}
}
