/*
 * Stores TIN sides in three places that must stay in step: sideList owns every live side, sideTile
 * indexes each side by the grid cells its segment passes through, and sideSort queues sides for
 * getNext. addSide writes to all three and removeTriSide takes a side out of all three. The tile
 * index lets crossing and point-on-side queries test only nearby sides instead of every side.
 * intersectedBySegment counts crossings, intersectedByPoint marks sides, and removeIntersectedSide
 * later drops every marked side and can report affected apexes to a TriVertTile.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

/**
 * TIN作成時の辺(TriSide)をタイル(原点から一辺 tileSize の格子)に登録し、交差を調べる。
 */
public class TriSideTile implements TriSideContainer {

	private Tiles2d sideTile;
	private ArrayList<TriSide> sideList;
	private TriSideSort sideSort = new TriSideSort();
	/**
	 * Raised only by intersectedBySegment and never reset in this class, so it totals every
	 * crossing found over the object's life.
	 */
	private int intersectionCount = 0;
	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		// Gives the same answer for every object, so traverse keeps every side in the tiles it
		// visits.
		public int acceptObject(Object object) {
			return 1;
		}
	};

	public TriSideTile(double tileSize, int tileCount, int sidePerTile) {
		sideTile = new Tiles2d(tileSize, tileCount, sidePerTile);
		// Initial capacity is tileCount × sidePerTile with a floor of 16; for example 100 tiles at
		// 8 sides each reserve 800 slots.
		sideList = new ArrayList<TriSide>(Math.max(16, tileCount * sidePerTile));
	}

	/**
	 * 常に null を返す
	 */
	public TriSideTile delete() {
		// Deletes each owned side before clearing the list, then the tile index; returning null
		// lets a caller clear its own field with the result.
		for (TriSide side : sideList) side.delete();
		sideList.clear();
		sideTile.delete();
		return null;
	}

	@Override
	public TriSide addSide(TriApex apex0, TriApex apex1, int doneStatus, Object source) {
		// Same rejection rule as TriSideList, but logged: a null endpoint or both endpoints being
		// one apex returns null.
		if (apex0 == null || apex1 == null || apex0 == apex1) {
			ErrorLog.println("TriSideTile::addSide invalid apex");
			return null;
		}
		TriSide side = new TriSide(apex0, apex1, doneStatus, source);
		sideList.add(side);
		// Only the XY of the endpoints goes into the tile index; z plays no part in lookup.
		sideTile.addSegment(apex0.x, apex0.y, apex1.x, apex1.y, side);
		sideSort.addSide(side);
		return side;
	}

	/**
	 * 既存の辺を処理待ちに戻す(2回目の作成用)
	 */
	public final void addSideForSide(TriSide side) {
		if (side == null || side.isDeleted()) return;
		// The side is already held in sideList and the tiles, so only the processing queue is
		// refilled.
		sideSort.addSide(side);
	}

	/**
	 * 辺をタイルと一覧から外す。removeFromApex が true なら頂点からも外して削除済みにする
	 */
	public final boolean removeTriSide(TriSide side, boolean removeFromApex) {
		// A side not in sideList is left alone and false is returned, so a second call for the
		// same side does nothing.
		if (!sideList.remove(side)) return false;
		final TriSide target = side;
		// Walks the same endpoints the side was registered with in addSide, and the filter picks
		// out only this object by identity.
		sideTile.traverse(side.getInitApex().x, side.getInitApex().y, side.getTermApex().x, side.getTermApex().y,
			new TraverseFilter() {
				public int acceptObject(Object object) {
					return (object == target) ? 4 : 0;
				}
			}, false, null);
		sideSort.removeTriSide(side);
		// Without removeFromApex the side stays attached to its apexes and is not torn down; it
		// just leaves this container.
		if (removeFromApex) {
			side.getInitApex().removeSide(side);
			side.getTermApex().removeSide(side);
			side.tearDown();
		}
		return true;
	}

	@Override
	public TriSide getNext() {
		TriSide side;
		// Deleted sides can still sit in sideSort; they are skipped here instead of being taken
		// out when deleted.
		while ((side = sideSort.getNext()) != null) {
			if (!side.isDeleted()) return side;
		}
		return null;
	}

	@Override
	public int size() {
		return sideList.size();
	}

	/**
	 * 登録されている辺の配列。無ければ null
	 */
	public final TriSide[] getTriSideArray() {
		// Returns null rather than an empty array when no sides are held, so callers must check.
		if (sideList.isEmpty()) return null;
		return sideList.toArray(new TriSide[sideList.size()]);
	}

	public final int getIntersectionCount() {
		return intersectionCount;
	}

	/**
	 * 線分が通るタイルにある辺の一覧(重複を含む)
	 */
	private ArrayList<TriSide> collect(double x0, double y0, double x1, double y1) {
		ArrayList<TriSide> result = new ArrayList<TriSide>();
		sideTile.traverse(x0, y0, x1, y1, FILTER_ALL, false, result);
		return result;
	}

	/**
	 * 線分と真に交差する辺があるか(端点での接触は除く)
	 */
	public final boolean isCrossed(double x0, double y0, double x1, double y1) {
		// collect can return a side more than once, which only repeats the test; the loop stops at
		// the first side whose isIntersect is true.
		for (TriSide side : collect(x0, y0, x1, y1)) {
			if (side.isIntersect(x0, y0, x1, y1)) return true;
		}
		return false;
	}

	/**
	 * 追加しようとする線分が既存の辺と交差するなら true。交差数を数える
	 */
	public final boolean intersectedBySegment(double x0, double y0, double x1, double y1, Object source) {
		if (isCrossed(x0, y0, x1, y1)) {
			intersectionCount++;
			return true;
		}
		return false;
	}

	/**
	 * 点 (x,y) が端点以外で乗っている辺の数。apex が null でなければそれらの辺に交差の印を付ける
	 */
	public final int intersectedByPoint(double x, double y, TriApex apex) {
		ArrayList<TriSide> list = new ArrayList<TriSide>();
		// Gathers the sides from the tile at the single point (x,y), not along a segment.
		sideTile.traverse(x, y, FILTER_ALL, true, list);
		int count = 0;
		for (TriSide side : list) {
			TriApex a = side.getInitApex();
			TriApex b = side.getTermApex();
			// Sides that already end at apex are skipped. Because addSide never stores a side with
			// a null endpoint, a null apex skips nothing and every side is checked.
			if (a == apex || b == apex) continue;
			// Only sides whose interior holds the point count; touching an endpoint is excluded by
			// isOnSegment.
			if (isOnSegment(x, y, a.x, a.y, b.x, b.y)) {
				count++;
				// With a null apex the sides are only counted and no marks are set.
				if (apex != null) side.setIntersected();
			}
		}
		return count;
	}

	/**
	 * (x,y) が線分の端点以外の上にあるか
	 */
	static boolean isOnSegment(double x, double y, double x0, double y0, double x1, double y1) {
		// Projects (x,y) onto the segment: t is the projected position, 0 at (x0,y0) and 1 at
		// (x1,y1), and (ex,ey) is the offset from the point to its foot.
		double dx = x1 - x0, dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		// A zero-length segment has no interior, and skipping it also avoids dividing by zero.
		if (len2 == 0.0) return false;
		double t = ((x - x0) * dx + (y - y0) * dy) / len2;
		// A foot at or beyond either end cannot lie inside the segment.
		if (t <= 0.0 || t >= 1.0) return false;
		double ex = x0 + t * dx - x, ey = y0 + t * dy - y;
		double len = Math.sqrt(len2);
		// A foot within 1e-6 of either end, measured along the segment, is treated as an endpoint.
		// Example: segment (0,0)-(10,0) and point (5,0) give t=0.5, which is 5 from each end, so
		// the check goes on.
		if (t * len < 1.0e-6 || (1.0 - t) * len < 1.0e-6) return false;
		// The squared perpendicular distance must be under 1e-12, that is, a distance under 1e-6.
		// The point (5,1e-7) gives 1e-14 and counts as on the segment.
		return ex * ex + ey * ey < 1.0e-12;
	}

	/**
	 * 交差の印が付いた辺を取り除く。垂直処理(triVertTile が有る)では、
	 * その端点で複数標高を持つ頂点を標高未定として triVertTile に知らせる
	 * @return 取り除いた辺の数
	 */
	public final int removeIntersectedSide(TriVertTile triVertTile) {
		// Iterates over a snapshot because removeTriSide removes from sideList; looping over the
		// list itself would throw ConcurrentModificationException.
		Object[] array = sideList.toArray();
		int count = 0;
		for (Object obj : array) {
			TriSide side = (TriSide) obj;
			if (!side.getIntersected()) continue;
			// The endpoints are read before removeTriSide tears the side down, so they are still
			// at hand for the TriVertTile report below.
			TriApex a = side.getInitApex();
			TriApex b = side.getTermApex();
			if (removeTriSide(side, true)) {
				count++;
				if (triVertTile != null) {
					// Only when a TriVertTile is given: an endpoint carrying more than one
					// elevation has just lost a side, so it is recorded as having an undecided
					// elevation.
					if (a.hasMultiElevation()) triVertTile.addUndefApex(a);
					if (b.hasMultiElevation()) triVertTile.addUndefApex(b);
				}
			}
		}
		if (count > 0) Chk.wrt("TriSideTile::removeIntersectedSide count=" + count);
		return count;
	}

	public final void dumpReport() {
		Chk.wrt("TriSideTile::dumpReport sideCount=" + sideList.size()
			+ " intersectionCount=" + intersectionCount);
		sideSort.dumpReport();
	}
}
