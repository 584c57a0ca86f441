/*
 * Collects the triangles from the first TIN pass and, in processFlat, finds flat triangles whose
 * three vertices share one contour height. It adds a point at each such triangle's centroid, with
 * a height interpolated toward a nearby vertex of different height, through
 * TINCreator.addRidgePoint. It then deletes the triangle and hands its sides to TINCreator for the
 * second pass. The counters only feed dumpReport.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.util.Chk;

/**
 * TIN作成の1回目で作った三角形(TriPoly)を溜め、等高線上の3点でできた水平な三角形を直す。
 * 水平な三角形の重心に、周りの異なる標高の頂点から補間した標高の点を加え、
 * その三角形を消して辺を2回目の作成に回す。
 */
public class TriPolyList {

	private ArrayList<TriPoly> polyList;
	private int flatCount = 0;
	private int addCount = 0;

	public TriPolyList(int capacity) {
		polyList = new ArrayList<TriPoly>(Math.max(16, capacity));
	}

	public final void addPolygon(TriPoly poly) {
		polyList.add(poly);
	}

	public final Object[] getTriPolyArray() {
		return polyList.toArray();
	}

	/**
	 * 水平な三角形を処理する。
	 * 尾根モード(OPT_FLAT_RIDGE)は尖った等高線の内側の三角形に、辺を越えて水平な三角形の
	 * 続く先の頂点で補間した点を、近似モード(OPT_FLAT_APPROX)は全ての水平な三角形に、
	 * 頂点につながる頂点で補間した点を加える。
	 * flatTile の線と交差する辺を持つ三角形は本当に水平として残す
	 */
	public final void processFlat(TINCreator tinCreator, TINCreateInfo info, FlatTile flatTile, boolean onLand) {
		boolean ridge = info.getOption(TINCreateInfo.OPT_FLAT_RIDGE);
		// Loops over a snapshot array, so triangles added to polyList during the loop are not
		// visited.
		Object[] array = polyList.toArray();
		for (int i = 0; i < array.length; i++) {
			TriPoly poly = (TriPoly) array[i];
			if (poly.isDeleted() || poly.isFlatDone() || !poly.isContourFlat()) continue;
			// Marking first means a later call skips this triangle even when it is left unchanged
			// below.
			poly.doneFlat();
			// flatCount includes flat triangles that the checks below then skip.
			flatCount++;
			TriApex a0 = poly.getApex0(), a1 = poly.getApex1(), a2 = poly.getApex2();
			// All three vertices share one height here, so apex 0 supplies it.
			double zFlat = a0.z;
			if (onLand && zFlat <= -999.0) continue;
			// A triangle with a side crossing a flatTile line is kept as truly flat and is not
			// deleted.
			if (flatTile != null && (crossFlat(flatTile, poly.getSide01())
				|| crossFlat(flatTile, poly.getSide12()) || crossFlat(flatTile, poly.getSide20()))) {
				continue;
			}
			double cx = (a0.x + a1.x + a2.x) / 3.0;
			double cy = (a0.y + a1.y + a2.y) / 3.0;
			TriApex other;
			if (ridge) {
				// In ridge mode only triangles with at least one vertex at a sharp cone tip
				// opening toward the centroid are changed.
				if (!isTip(tinCreator, a0, cx, cy) && !isTip(tinCreator, a1, cx, cy) && !isTip(tinCreator, a2, cx, cy)) {
					continue;
				}
				other = searchAcrossFlat(poly, zFlat, cx, cy);
			} else {
				other = searchNeighbor(poly, zFlat, cx, cy);
			}
			// With no vertex of a different height nearby, the triangle stays as it is.
			if (other == null) continue;
			// 等高線までの距離と異なる標高の頂点までの距離で比例配分する
			double distFlat = Math.min(distanceToSegment(cx, cy, a0, a1),
				Math.min(distanceToSegment(cx, cy, a1, a2), distanceToSegment(cx, cy, a2, a0)));
			double distOther = Math.hypot(other.x - cx, other.y - cy);
			// Example: zFlat 10, other.z 20, distFlat 2, distOther 6 gives z = 10 + 10 * 2 / 8 =
			// 12.5.
			double z = zFlat + (other.z - zFlat) * distFlat / (distFlat + distOther);
			// The last argument is the rise above the flat height, 2.5 in the example above.
			tinCreator.addRidgePoint(cx, cy, z, z - zFlat);
			addCount++;
			poly.setDeleted();
			tinCreator.addSideBeforeSecondCreate(poly.getSide01());
			tinCreator.addSideBeforeSecondCreate(poly.getSide12());
			tinCreator.addSideBeforeSecondCreate(poly.getSide20());
		}
	}

	private static boolean crossFlat(FlatTile flatTile, TriSide side) {
		// Sides that have a source are never treated as crossing.
		if (side.getSource() != null) return false;
		TriApex a = side.getInitApex(), b = side.getTermApex();
		return flatTile.checkCross(a.x, a.y, b.x, b.y);
	}

	/**
	 * apex が三角形の重心の向きに開いた尖った等高線の先か
	 */
	private static boolean isTip(TINCreator tinCreator, TriApex apex, double cx, double cy) {
		return tinCreator.isSharpCone(apex.x, apex.y, cx - apex.x, cy - apex.y);
	}

	/**
	 * 出典の無い辺を越えて水平な三角形をたどり、最初に見つかる標高の異なる頂点。
	 * 複数あれば (cx,cy) に最も近いもの
	 */
	private static TriApex searchAcrossFlat(TriPoly start, double zFlat, double cx, double cy) {
		ArrayList<TriPoly> queue = new ArrayList<TriPoly>();
		queue.add(start);
		TriApex best = null;
		// Breadth-first over the queue; the loop stops only before the next triangle, so all sides
		// of the triangle where a candidate first appears are compared.
		for (int i = 0; i < queue.size() && best == null; i++) {
			TriPoly poly = queue.get(i);
			TriSide[] sides = {poly.getSide01(), poly.getSide12(), poly.getSide20()};
			for (TriSide side : sides) {
				if (side.getSource() != null || side.isDeleted()) continue;
				TriPoly next = side.getOppositePoly(poly);
				// contains keeps the start and visited triangles from being queued twice.
				if (next == null || next.isDeleted() || queue.contains(next)) continue;
				TriApex[] apexes = {next.getApex0(), next.getApex1(), next.getApex2()};
				for (TriApex apex : apexes) {
					// Heights are compared exactly, and vertices at or below -999.0 are never
					// chosen.
					if (apex.z == zFlat || apex.z <= -999.0) continue;
					if (best == null || Math.hypot(apex.x - cx, apex.y - cy) < Math.hypot(best.x - cx, best.y - cy)) {
						best = apex;
					}
				}
				queue.add(next);
			}
		}
		return best;
	}

	/**
	 * 三角形の頂点と辺で結ばれた頂点のうち、標高が異なり (cx,cy) に最も近いもの
	 */
	private static TriApex searchNeighbor(TriPoly poly, double zFlat, double cx, double cy) {
		TriApex best = null;
		TriApex[] apexes = {poly.getApex0(), poly.getApex1(), poly.getApex2()};
		for (TriApex apex : apexes) {
			// A vertex with no neighbour array adds no candidates.
			TriApex[] opposite = apex.getOpposite();
			if (opposite == null) continue;
			for (TriApex other : opposite) {
				if (other == null || other.z == zFlat || other.z <= -999.0) continue;
				if (best == null || Math.hypot(other.x - cx, other.y - cy) < Math.hypot(best.x - cx, best.y - cy)) {
					best = other;
				}
			}
		}
		return best;
	}

	private static double distanceToSegment(double x, double y, TriApex a, TriApex b) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		// A zero-length segment gives t = 0, the distance to a. Example: a (0,0), b (4,0), point
		// (6,3): t = 1.5 is clamped to 1, so the distance is hypot(2,3), about 3.61.
		double t = len2 == 0.0 ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy) / len2;
		t = Math.max(0.0, Math.min(1.0, t));
		return Math.hypot(a.x + t * dx - x, a.y + t * dy - y);
	}

	public final void dumpReport() {
		Chk.wrt("TriPolyList::dumpReport polyCount=" + polyList.size() + " flatCount=" + flatCount
			+ " addCount=" + addCount);
	}
}
