/*
 * Finds vertical faces, meaning collinear overlapping segments at different elevations, such as
 * the top and bottom edges of a cliff, and answers whether points or segments lie on them. Each
 * registered polyline has one elevation, and its segments go into a list and a spatial tile. setUp
 * must then be called once to pair overlapping segments of different elevation into a separate
 * vertical tile. Until that call, the isInVertical queries always answer false.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * 垂直面の検索。平面位置が重なり標高の異なる線分(崖の上端と下端など)を垂直面とし、
 * 点や線分が垂直面の上にあるかを調べる。
 */
public class VerticalChecker {

	private static final int SEGMENT_PER_TILE = 30;

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		public int acceptObject(Object object) {
			return 1;
		}
	};

	private Tiles2d segmentTile;
	private ArrayList<Segment3p> segmentList;
	private Tiles2d verticalTile;
	private int verticalCount = 0;
	private Rect2d rect;

	public VerticalChecker(Rect2d rect, int pointCount) {
		// A copy of the bounds, so later changes to the caller's rectangle do not move the tiles
		// built here.
		this.rect = (Rect2d) rect.clone();
		segmentTile = new Tiles2d(this.rect, Math.max(1, pointCount), SEGMENT_PER_TILE);
		segmentList = new ArrayList<Segment3p>(Math.max(1, pointCount));
	}

	/**
	 * 標高 z の折線を登録する
	 */
	public void addPolyline(int n, double[] x, double[] y, double z, Object source) {
		for (int i = 1; i < n; i++) {
			// Both ends carry the same z, so the segments of a single polyline never pair with
			// each other as a vertical face.
			Segment3p segment = new Segment3p(new Point3d(x[i - 1], y[i - 1], z), new Point3d(x[i], y[i], z), source);
			segmentTile.addSegment(x[i - 1], y[i - 1], x[i], y[i], segment);
			segmentList.add(segment);
		}
	}

	/**
	 * 垂直面を求める
	 * @return 垂直面があれば true
	 */
	public boolean setUp() {
		verticalTile = new Tiles2d(rect, Math.max(1, segmentList.size()), SEGMENT_PER_TILE);
		// Used as an identity set, so a segment that overlaps several others is added to the
		// vertical tile only once.
		IdentityHashMap<Segment3p, Segment3p> vertical = new IdentityHashMap<Segment3p, Segment3p>();
		double tol = Geom2d.getMapTolerance099();
		for (Segment3p segment : segmentList) {
			Point3d a = segment.getInit(), b = segment.getTerm();
			ArrayList<Segment3p> list = new ArrayList<Segment3p>();
			segmentTile.traverse(a.x, a.y, b.x, b.y, FILTER_ALL, false, list);
			for (Segment3p other : list) {
				// The map tolerance also serves as the elevation threshold. Segments whose
				// elevations differ by no more than it are not faces.
				if (other == segment || Math.abs(other.getInit().z - a.z) <= tol) continue;
				if (isOverlap(a, b, other.getInit(), other.getTerm(), tol)) {
					vertical.put(segment, segment);
					vertical.put(other, other);
				}
			}
		}
		for (Segment3p segment : vertical.keySet()) {
			Point3d a = segment.getInit(), b = segment.getTerm();
			verticalTile.addSegment(a.x, a.y, b.x, b.y, segment);
		}
		verticalCount = vertical.size();
		Chk.wrt("VerticalChecker::setUp verticalCount=" + verticalCount);
		return verticalCount > 0;
	}

	/**
	 * 2線分が平面で同じ直線上にあり、長さのある区間で重なるか
	 */
	private static boolean isOverlap(Point3d a, Point3d b, Point3d c, Point3d d, double tol) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len = Math.hypot(dx, dy);
		if (len == 0.0) return false;
		// Both ends of cd must lie within tol of the infinite line through ab, measured as
		// perpendicular distance.
		if (Math.abs((c.x - a.x) * dy - (c.y - a.y) * dx) / len > tol) return false;
		if (Math.abs((d.x - a.x) * dy - (d.y - a.y) * dx) / len > tol) return false;
		// Projections of c and d along ab in length units, so they can be compared directly with
		// len and tol.
		double tc = ((c.x - a.x) * dx + (c.y - a.y) * dy) / len;
		double td = ((d.x - a.x) * dx + (d.y - a.y) * dy) / len;
		// Overlap length is the clipped interval intersection. Example: ab from (0,0) to (10,0)
		// with c at 4 and d at 15 gives min(10,15) minus max(0,4) = 6, which must exceed tol.
		return Math.min(len, Math.max(tc, td)) - Math.max(0.0, Math.min(tc, td)) > tol;
	}

	/**
	 * 点 (x,y) が垂直面の上にあるか
	 */
	public boolean isInVertical(double x, double y) {
		if (verticalTile == null) return false;
		ArrayList<Segment3p> list = new ArrayList<Segment3p>();
		verticalTile.traverse(x, y, FILTER_ALL, false, list);
		double tol = Geom2d.getMapTolerance099();
		for (Segment3p segment : list) {
			Point3d a = segment.getInit(), b = segment.getTerm();
			double dx = b.x - a.x, dy = b.y - a.y;
			double len2 = dx * dx + dy * dy;
			// The parameter is clamped to the segment, so the nearest point is an end when the
			// projection falls outside, and a zero-length segment uses its start.
			double t = (len2 == 0.0) ? 0.0 : Math.max(0.0, Math.min(1.0, ((x - a.x) * dx + (y - a.y) * dy) / len2));
			if (Math.hypot(a.x + dx * t - x, a.y + dy * t - y) <= tol) return true;
		}
		return false;
	}

	/**
	 * 線分の両端と中点が垂直面の上にあるか
	 */
	public boolean isInVertical(double x0, double y0, double x1, double y1) {
		// Three samples rather than a full containment test. A segment whose ends and midpoint lie
		// on faces counts as on a face even if it crosses a gap elsewhere.
		return isInVertical(x0, y0) && isInVertical(x1, y1) && isInVertical((x0 + x1) / 2.0, (y0 + y1) / 2.0);
	}
}
