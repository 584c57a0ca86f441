/*
 * Vertex store for TIN building that indexes vertices in a Tiles2d grid, so neighbours are found
 * without scanning every vertex. addApex rounds coordinates, merges points closer than 1e-6
 * (optionally recording a second elevation), can jitter new points slightly, and keeps the overall
 * region up to date. search3rdApex picks the Delaunay third vertex for a directed edge: it grows a
 * square window around the edge midpoint and, when a TriSideTile was supplied, rejects candidates
 * whose connecting lines would cross existing sides. hasPoint, checkOnPoint and isSharpCone answer
 * geometric checks during triangulation, and the counters feed dumpReport.
 */
package ixdefen.tin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

/**
 * TIN作成時の頂点(TriApex)をタイル(原点から一辺 tileSize の格子)に登録し、
 * Delaunay 三角形の第3頂点を探す。
 */
public class TriApexTile implements TriApexContainer {

	/** 同一点とみなす距離の2乗 */
	private static final double SAME_DIST2 = 1.0e-12;
	/** ノイズの幅 */
	private static final double NOISE_WIDTH = 1.0e-6;

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		public int acceptObject(Object object) {
			return 1;
		}
	};

	private double tileSize;
	private Tiles2d apexTile;
	private ArrayList<TriApex> apexList;
	private TriSideTile sideTile;
	private boolean segmentToSide;
	private boolean doVertical;
	private double decimalPlace;
	private Random noise;
	private Rect2d region = new Rect2d();

	//report
	private int sameCount = 0;
	private int multiCount = 0;
	private int searchCount = 0;

	public TriApexTile(double tileSize, int tileCount, int apexPerTile,
			TriSideContainer sideContainer, boolean segmentToSide, boolean doVertical,
			double decimalPlace, boolean useNoise) {
		if (tileSize <= 0.0) {
			// A non-positive tile size is logged and replaced by 1.0. This keeps the grid usable,
			// along with the search window that starts at tileSize.
			ErrorLog.println("TriApexTile::TriApexTile tileSize=" + tileSize);
			tileSize = 1.0;
		}
		this.tileSize = tileSize;
		apexTile = new Tiles2d(tileSize, tileCount, apexPerTile);
		// Presized to the expected vertex total, with a minimum of 16.
		apexList = new ArrayList<TriApex>(Math.max(16, tileCount * apexPerTile));
		// Crossing checks need a TriSideTile. Any other container leaves sideTile null, and
		// isVisible then accepts every candidate.
		if (sideContainer instanceof TriSideTile) sideTile = (TriSideTile) sideContainer;
		this.segmentToSide = segmentToSide;
		this.doVertical = doVertical;
		this.decimalPlace = decimalPlace;
		// The fixed seed 1 makes the jitter, and so the resulting triangulation, the same on every
		// run.
		if (useNoise) noise = new Random(1);
	}

	/**
	 * 常に null を返す
	 */
	public TriApexTile delete() {
		// Returning null lets a caller clear its reference in one statement, as in tile =
		// tile.delete().
		apexList.clear();
		apexTile.delete();
		sideTile = null;
		return null;
	}

	/**
	 * 矩形にかかるタイルの頂点の一覧
	 */
	private ArrayList<TriApex> collect(double minX, double minY, double maxX, double maxY) {
		ArrayList<TriApex> list = new ArrayList<TriApex>();
		apexTile.traverse(new Rect2d(minX, minY, maxX, maxY), FILTER_ALL, false, list);
		return list;
	}

	@Override
	public TriApex addApex(double x, double y, double z, Object source, double height) {
		// 座標を丸める
		if (decimalPlace > 0.0) {
			// Example with decimalPlace 0.01: x = 12.3456 becomes round(1234.56) * 0.01 = 12.35. A
			// value of 0 or less turns rounding off.
			x = Math.round(x / decimalPlace) * decimalPlace;
			y = Math.round(y / decimalPlace) * decimalPlace;
		}
		TriApex same = searchSame(x, y);
		if (same != null) {
			sameCount++;
			// A second elevation is kept only when vertical processing is on, the value differs,
			// and both values are above the -999 undefined marker. Otherwise the existing vertex
			// is returned unchanged.
			if (doVertical && z != same.z && z > -999.0 && same.z > -999.0) {
				same.addElevation(z);
				multiCount++;
			}
			return same;
		}
		// Jitter is applied after the duplicate search, and to new points only. Each axis moves by
		// at most 0.5e-6, so the shift stays under about 0.71e-6 and later duplicates of the same
		// rounded point still fall within the 1e-6 merge distance.
		if (noise != null) {
			x += (noise.nextDouble() - 0.5) * NOISE_WIDTH;
			y += (noise.nextDouble() - 0.5) * NOISE_WIDTH;
		}
		TriApex apex = new TriApex(x, y, z, source, height);
		apexTile.addPoint(x, y, apex);
		apexList.add(apex);
		region.expand(x, y);
		return apex;
	}

	/**
	 * 同一XYの頂点。無ければ null
	 */
	private TriApex searchSame(double x, double y) {
		ArrayList<TriApex> list = new ArrayList<TriApex>();
		apexTile.traverse(x, y, FILTER_ALL, false, list);
		for (TriApex apex : list) {
			double dx = apex.x - x, dy = apex.y - y;
			// The squared-distance test (SAME_DIST2 = 1e-12, i.e. a distance of 1e-6) is used
			// instead of equality, so jittered vertices still match their unjittered duplicates.
			if (dx * dx + dy * dy < SAME_DIST2) return apex;
		}
		return null;
	}

	@Override
	public void setUp() {
		Chk.wrt("TriApexTile::setUp apexCount=" + apexList.size() + " segmentToSide=" + segmentToSide);
	}

	@Override
	public int size() {
		return apexList.size();
	}

	@Override
	public Rect2d getRegion() {
		if (apexList.isEmpty()) return null;
		return (Rect2d) region.clone();
	}

	/**
	 * 頂点の一覧(内部のリストそのもの)
	 */
	public final ArrayList getApexList() {
		return apexList;
	}

	/**
	 * a→b の左側の点 p について、a,b,p の外接円の中心の、ab の中点から左法線方向への距離。
	 * 左側に無ければ正の無限大
	 */
	static double circleOffset(double ax, double ay, double bx, double by, double px, double py) {
		double dx = bx - ax, dy = by - ay;
		double len2 = dx * dx + dy * dy;
		// cross is twice the signed area of a, b, p, and is positive when p lies left of a→b.
		// Points to the right, on the line, or with an area below len² × 1e-12 are rejected, since
		// their circle centre would be very far away or undefined.
		double cross = dx * (py - ay) - dy * (px - ax);
		// 左側で、辺の長さに対して面積が十分あるもの
		if (cross <= len2 * 1.0e-12) return Double.POSITIVE_INFINITY;
		double len = Math.sqrt(len2);
		double ux = px - (ax + bx) * 0.5, uy = py - (ay + by) * 0.5;
		double nu = cross / len;	// 左法線(単位)と u の内積
		// Solving |c − p| = |c − a| for the centre c = m + n·t gives t = (|u|² − len²/4) /
		// (2·n·u). Example: a=(0,0), b=(2,0), p=(1,2) gives cross 4, len 2, u=(0,2), n·u=2,
		// t=(4−1)/4=0.75, centre (1,0.75), radius 1.25. A negative t puts the centre right of the
		// edge (an obtuse angle at p). Among left-side points, the smallest t belongs to the
		// vertex whose circle holds no other one.
		return (ux * ux + uy * uy - len2 * 0.25) / (2.0 * nu);
	}

	@Override
	public TriApex search3rdApex(TriApex a, TriApex b) {
		searchCount++;
		double dx = b.x - a.x, dy = b.y - a.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		// A zero-length edge has no left side.
		if (len == 0.0) return null;
		double mx = (a.x + b.x) * 0.5, my = (a.y + b.y) * 0.5;
		double nx = -dy / len, ny = dx / len;
		// 探す範囲(中点からの半径)。全頂点を覆えば打ち切り
		double limit = Math.max(Math.max(Math.abs(region.minX - mx), Math.abs(region.maxX - mx)),
			Math.max(Math.abs(region.minY - my), Math.abs(region.maxY - my)));
		// limit is the largest axis distance from the midpoint to the vertex region, so a window
		// of that half-size covers every vertex. The starting half-size is at least the edge
		// length and at least one tile.
		double range = Math.max(len, tileSize);
		for (;;) {
			boolean whole = range >= limit;
			ArrayList<TriApex> found = collect(mx - range, my - range, mx + range, my + range);
			// 外接円の小さい順に並べる
			int n = 0;
			TriApex[] cand = new TriApex[found.size()];
			final double[] offset = new double[found.size()];
			for (TriApex p : found) {
				// The edge's own ends are skipped, and so are points that are not clearly left of
				// the edge.
				if (p == a || p == b) continue;
				double t = circleOffset(a.x, a.y, b.x, b.y, p.x, p.y);
				if (t == Double.POSITIVE_INFINITY) continue;
				cand[n] = p;
				offset[n++] = t;
			}
			Integer[] order = new Integer[n];
			for (int k = 0; k < n; k++) order[k] = k;
			// Candidate indexes are sorted by offset, so the smallest circle is tried first.
			Arrays.sort(order, (i0, i1) -> Double.compare(offset[i0], offset[i1]));
			double need = 0.0;
			for (int k = 0; k < n; k++) {
				double t = offset[order[k]];
				// 外接円が探した範囲に収まらなければ範囲を広げて探し直す
				double radius = Math.sqrt(len * len * 0.25 + t * t);
				double cx = mx + nx * t, cy = my + ny * t;
				double reach = Math.max(Math.abs(cx - mx), Math.abs(cy - my)) + radius;
				// A circle that reaches outside the searched square might contain an unseen vertex
				// with a smaller circle, so the window is widened to at least reach and the search
				// restarts. Example: len 2 and tileSize 5 give range 5; t 0.75 gives reach 0.75 +
				// 1.25 = 2.0, which is inside, so the candidate is tested directly.
				if (!whole && reach > range) {
					need = reach;
					break;
				}
				TriApex p = cand[order[k]];
				// A candidate is taken only if the lines to both edge ends cross no existing side;
				// otherwise the next larger circle is tried.
				if (isVisible(a, p) && isVisible(b, p)) return p;
			}
			// After a search that covered every vertex, no acceptable candidate means there is
			// none.
			if (whole) return null;
			// The range also doubles when every candidate was blocked or none was found, so the
			// loop always reaches a whole search and ends.
			range = Math.max(range * 2.0, need);
		}
	}

	/**
	 * 2頂点を結ぶ線分が既存の辺と交差しないか
	 */
	private boolean isVisible(TriApex a, TriApex p) {
		if (sideTile == null) return true;
		// An existing edge between the two vertices is itself a side, so it is accepted without
		// the crossing test.
		if (a.hasApex(p)) return true;
		return !sideTile.isCrossed(a.x, a.y, p.x, p.y);
	}

	/**
	 * 三角形の内部(頂点を除く)に頂点があるか
	 */
	public final boolean hasPoint(double x0, double y0, double x1, double y1, double x2, double y2) {
		ArrayList<TriApex> list = collect(Math.min(x0, Math.min(x1, x2)), Math.min(y0, Math.min(y1, y2)),
			Math.max(x0, Math.max(x1, x2)), Math.max(y0, Math.max(y1, y2)));
		double area = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
		// sign flips the cross products, so an interior point gives three non-negative values
		// whatever the triangle's winding.
		double sign = area >= 0 ? 1.0 : -1.0;
		for (TriApex p : list) {
			// Points lying on the triangle's own corners are skipped. A point on an edge gives a
			// zero product and counts as inside.
			if ((p.x == x0 && p.y == y0) || (p.x == x1 && p.y == y1) || (p.x == x2 && p.y == y2)) continue;
			double c0 = sign * ((x1 - x0) * (p.y - y0) - (y1 - y0) * (p.x - x0));
			double c1 = sign * ((x2 - x1) * (p.y - y1) - (y2 - y1) * (p.x - x1));
			double c2 = sign * ((x0 - x2) * (p.y - y2) - (y0 - y2) * (p.x - x2));
			if (c0 >= 0 && c1 >= 0 && c2 >= 0) return true;
		}
		return false;
	}

	/**
	 * 線分上(端点を除く)に頂点があるか。checkElevation なら標高も線分上のものに限る
	 */
	public final boolean checkOnPoint(double x0, double y0, double z0, double x1, double y1, double z1,
			boolean checkElevation) {
		ArrayList<TriApex> list = new ArrayList<TriApex>();
		apexTile.traverse(x0, y0, x1, y1, FILTER_ALL, false, list);
		for (TriApex p : list) {
			if (!TriSideTile.isOnSegment(p.x, p.y, x0, y0, x1, y1)) continue;
			if (!checkElevation) return true;
			double dx = x1 - x0, dy = y1 - y0;
			// t is the projection of p onto the segment (0 at the start, 1 at the end) and is used
			// to interpolate the expected elevation. Example: z0 10, z1 20 and t 0.25 expect 12.5,
			// within 1e-6.
			double t = ((p.x - x0) * dx + (p.y - y0) * dy) / (dx * dx + dy * dy);
			if (Math.abs(z0 + (z1 - z0) * t - p.z) < 1.0e-6) return true;
		}
		return false;
	}

	/**
	 * (x0,y0) の頂点が尖った端点か。出典を持つ辺(等高線など)がちょうど2本で、
	 * その2本が (deltaX,deltaY) の向きに対して共に90度未満の範囲に入るとき true
	 */
	public final boolean isSharpCone(double x0, double y0, double deltaX, double deltaY) {
		TriApex apex = searchSame(x0, y0);
		if (apex == null) return false;
		TriSide[] sides = apex.getSideArray();
		int count = 0;
		for (int i = 0, n = apex.getSideCount(); i < n; i++) {
			// Sides without a source are ignored; only sourced lines are counted.
			if (sides[i].getSource() == null) continue;
			TriApex other = sides[i].getOppositeApex(apex);
			double dot = (other.x - apex.x) * deltaX + (other.y - apex.y) * deltaY;
			// Any sourced side pointing backward or sideways (dot ≤ 0) rules the apex out at once.
			if (dot <= 0.0) return false;
			count++;
		}
		return count == 2;
	}

	public final void dumpReport() {
		Chk.wrt("TriApexTile::dumpReport apexCount=" + apexList.size() + " sameCount=" + sameCount
			+ " multiCount=" + multiCount + " searchCount=" + searchCount);
	}
}
