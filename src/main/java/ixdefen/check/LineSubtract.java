/*
 * Removes the parts of a target polyline that overlap previously registered reference lines.
 * Reference segments are added through addPolyline and kept in two places: a Tiles2d spatial index
 * and a plain list. For each target segment, getCoveredIntervals takes the reference segments from
 * the index whose both ends lie within tolerance of the target's line. It projects them onto the
 * target as parameters from 0 to 1 and merges them into sorted covered intervals.
 * getSubtractPolyline then walks these interval boundaries and splits the target into uncovered
 * pieces (remain) and covered pieces (same). Consecutive pieces of the same kind are joined across
 * vertices into one polyline.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * 参照の線を登録し、対象の折線から参照の線と重なる部分を引く。
 * 重なりは、参照の線分の両端が対象の線分の直線上(許容値内)にある区間とする。
 */
public class LineSubtract implements PolylineProcessable {

	/**
	 * The segments-per-tile figure passed to Tiles2d when it sizes its grid.
	 */
	private static final int SEGMENT_PER_TILE = 30;

	private Tiles2d segmentTile;
	/**
	 * Holds every reference segment in insertion order. LineSubtractUtil reads this list directly
	 * through getSegmentList.
	 */
	private ArrayList<Segment3p> segmentList;
	private double tolerance;
	/** 重なりを調べる時に除く参照の線の発生源 (null なら除かない) */
	private Object ignoreSource;

	/**
	 * @param rect 参照の線の範囲
	 * @param capacity 参照の点数の目安
	 * @param useMapTolerance 重なりの許容値に地図の許容値を使う(false なら 1e-9)
	 */
	public LineSubtract(Rect2d rect, int capacity, boolean useMapTolerance) {
		// The capacity is clamped to at least 1 so that a zero estimate still builds a usable
		// index and list.
		segmentTile = new Tiles2d(rect, Math.max(1, capacity), SEGMENT_PER_TILE);
		segmentList = new ArrayList<Segment3p>(Math.max(1, capacity));
		tolerance = useMapTolerance ? Geom2d.getMapTolerance099() : 1.0e-9;
	}

	@Override
	public void addPolyline(Polyline3d polyline, Object source) {
		addPolyline(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), source);
	}

	/**
	 * 参照の線を登録する
	 */
	public void addPolyline(int n, double[] x, double[] y, double[] z, Object source) {
		// A polyline of n points gives n-1 segments, so n below 2 registers nothing. Each segment
		// is indexed by its xy extent and also appended to the list.
		for (int i = 1; i < n; i++) {
			Segment3p segment = new Segment3p(new Point3d(x[i - 1], y[i - 1], z[i - 1]), new Point3d(x[i], y[i], z[i]), source);
			segmentTile.addSegment(x[i - 1], y[i - 1], x[i], y[i], segment);
			segmentList.add(segment);
		}
	}

	/**
	 * 参照の線分の数
	 */
	public int getSegmentCount() {
		return segmentList.size();
	}

	/**
	 * 参照の線分(内部のリストそのもの)
	 */
	ArrayList<Segment3p> getSegmentList() {
		return segmentList;
	}

	/**
	 * 対象の折線から参照と重なる部分を引いた残りの折線のリスト。
	 * 重なりが無ければ null、全部重なれば空のリスト
	 */
	public ArrayList getSubtractPolyline(int n, double[] x, double[] y, double[] z) {
		ArrayList<Polyline3d> remain = new ArrayList<Polyline3d>();
		// Only the 2D test is used here, and the covered pieces are discarded. A false result,
		// meaning nothing overlaps, becomes null.
		if (!getSubtractPolyline(n, x, y, z, false, remain, new ArrayList<Polyline3d>())) return null;
		return remain;
	}

	/**
	 * 対象の折線から、指定の発生源(ふつうは対象自身)以外の参照と重なる部分を引いた残りの折線のリスト。
	 * 重なりが無ければ null、全部重なれば空のリスト
	 */
	public ArrayList getSubtractPolyline(int n, double[] x, double[] y, double[] z, Object ignore) {
		// ignoreSource is instance state read inside getCoveredIntervals. It is reset in finally
		// so that later calls are not filtered, even if this call throws.
		ignoreSource = ignore;
		try {
			return getSubtractPolyline(n, x, y, z);
		} finally {
			ignoreSource = null;
		}
	}

	/**
	 * 対象の折線を参照と重ならない部分(remain)と重なる部分(same)に分ける
	 * @param use3D 標高も同じ(許容値内)ときだけ重なりとする
	 * @return 重なる部分があれば true
	 */
	public boolean getSubtractPolyline(int n, double[] x, double[] y, double[] z, boolean use3D,
			ArrayList remain, ArrayList same) {
		boolean found = false;
		Polyline3d current = null;
		boolean currentSame = false;
		for (int i = 1; i < n; i++) {
			double[] cut = getCoveredIntervals(x[i - 1], y[i - 1], z[i - 1], x[i], y[i], z[i], use3D);
			// 境目 0,c0,c1,...,1 の間は重ならない区間と重なる区間が交互に並ぶ
			double[] bound = new double[cut.length + 2];
			System.arraycopy(cut, 0, bound, 1, cut.length);
			bound[bound.length - 1] = 1.0;
			for (int k = 0; k + 1 < bound.length; k++) {
				double a = bound[k], b = bound[k + 1];
				// Because the cut values come in start/end pairs, every odd gap between boundaries
				// is a covered interval.
				boolean isSame = (k % 2 == 1);
				// Empty gaps are skipped. For example, a cut that starts at 0 makes bound[0] equal
				// to bound[1].
				if (b - a <= 0.0) continue;
				if (isSame) found = true;
				// A new output polyline begins only when the kind (covered or uncovered) changes,
				// and it starts at point a. Otherwise only point b is appended, which continues
				// the current piece through the vertex shared with the previous target segment.
				if (current == null || currentSame != isSame) {
					if (current != null) (currentSame ? same : remain).add(current);
					current = new Polyline3d(n);
					currentSame = isSame;
					current.add(x[i - 1] + (x[i] - x[i - 1]) * a, y[i - 1] + (y[i] - y[i - 1]) * a,
						z[i - 1] + (z[i] - z[i - 1]) * a);
				}
				current.add(x[i - 1] + (x[i] - x[i - 1]) * b, y[i - 1] + (y[i] - y[i - 1]) * b,
					z[i - 1] + (z[i] - z[i - 1]) * b);
			}
		}
		// The last open piece is flushed into its list. An input with fewer than 2 points adds
		// nothing to either list.
		if (current != null) (currentSame ? same : remain).add(current);
		return found;
	}

	/**
	 * 線分 (x0,y0,z0)-(x1,y1,z1) のうち参照と重なる区間を、線分上の位置(0..1)の
	 * 昇順の組 [始0,終0,始1,終1,...] で返す
	 */
	private double[] getCoveredIntervals(double x0, double y0, double z0, double x1, double y1, double z1, boolean use3D) {
		double dx = x1 - x0, dy = y1 - y0;
		double len = Math.hypot(dx, dy);
		// A target segment of zero length in the plane is never covered, so it stays in remain.
		if (len == 0.0) return new double[0];
		ArrayList<Segment3p> list = new ArrayList<Segment3p>();
		// One reference segment can be registered in several tiles, so the traversal can return it
		// more than once. The identity map at the next step drops these repeats.
		segmentTile.traverse(x0, y0, x1, y1, FILTER_ALL, false, list);
		IdentityHashMap<Segment3p, Segment3p> done = new IdentityHashMap<Segment3p, Segment3p>();
		ArrayList<double[]> interval = new ArrayList<double[]>();
		for (Segment3p segment : list) {
			if (done.put(segment, segment) != null) continue;
			if (ignoreSource != null && segment.getSource() == ignoreSource) continue;
			Point3d c = segment.getInit(), d = segment.getTerm();
			// 参照の両端が対象の直線上にあるか
			double dc = Math.abs((c.x - x0) * dy - (c.y - y0) * dx) / len;
			double dd = Math.abs((d.x - x0) * dy - (d.y - y0) * dx) / len;
			if (dc > tolerance || dd > tolerance) continue;
			// Projection parameter along the target: 0 at (x0, y0), 1 at (x1, y1). Values outside
			// 0 to 1 are clipped just below.
			double tc = ((c.x - x0) * dx + (c.y - y0) * dy) / (len * len);
			double td = ((d.x - x0) * dx + (d.y - y0) * dy) / (len * len);
			double a = Math.max(0.0, Math.min(tc, td));
			double b = Math.min(1.0, Math.max(tc, td));
			// Overlaps whose length along the target is within tolerance are dropped, so a
			// reference that only touches at one point does not cut the target.
			if ((b - a) * len <= tolerance) continue;
			if (use3D) {
				// 区間の両端で標高を比べる
				double za = z0 + (z1 - z0) * a, zb = z0 + (z1 - z0) * b;
				// Interpolates the reference's z at the target parameters a and b. td differs from
				// tc here, because the overlap passed the length test above.
				double zc = c.z + (d.z - c.z) * (a - tc) / (td - tc);
				double zd = c.z + (d.z - c.z) * (b - tc) / (td - tc);
				if (Math.abs(za - zc) > tolerance || Math.abs(zb - zd) > tolerance) continue;
			}
			// 端の許容値の内は端に寄せる
			if (a * len <= tolerance) a = 0.0;
			if ((1.0 - b) * len <= tolerance) b = 1.0;
			interval.add(new double[]{a, b});
		}
		// 区間をまとめる
		interval.sort((p, q) -> Double.compare(p[0], q[0]));
		ArrayList<Double> merged = new ArrayList<Double>();
		for (double[] ab : interval) {
			int m = merged.size();
			// An interval that starts at or before the current end is merged by extending that
			// end. For example, [0.1, 0.4] and [0.3, 0.6] become [0.1, 0.6].
			if (m > 0 && ab[0] <= merged.get(m - 1)) {
				merged.set(m - 1, Math.max(merged.get(m - 1), ab[1]));
			} else {
				merged.add(ab[0]);
				merged.add(ab[1]);
			}
		}
		double[] result = new double[merged.size()];
		for (int i = 0; i < result.length; i++) result[i] = merged.get(i);
		return result;
	}

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		public int acceptObject(Object object) {
			return 1;
		}
	};
}
