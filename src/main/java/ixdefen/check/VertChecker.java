/*
 * Finds places where 3D points, open-polyline end points and polyline segments that coincide in
 * plan disagree in elevation by more than a tolerance. Points and polylines are fed in through
 * addPoint and addPolyline, which fill lists and spatial tiles. doCheck then runs the selected
 * pairwise checks against those tiles and appends numbered entries to a CheckInfo. Each pair is
 * reported once by comparing list indices, and locations on the edge of any registered boundary
 * box are skipped.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * 3次元の点と線の標高の整合を調べる(3Dチェック)。
 * 平面位置が重なる点・端点・線分の間で標高が許容値より違う所を列挙する。
 * 登録した範囲(図郭)の境界上の所は対象外とする。
 */
public class VertChecker implements PointProcessable, PolylineProcessable {

	/**
	 * Passed to each Tiles2d together with the expected element count to size the tiling.
	 */
	private static final int ELEMENT_PER_TILE = 30;

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		public int acceptObject(Object object) {
			return 1;
		}
	};

	private Tiles2d pointTile;
	private Tiles2d termTile;
	private Tiles2d segmentTile;
	private ArrayList<Point3s> pointList = new ArrayList<Point3s>();
	private ArrayList<Point3s> termList = new ArrayList<Point3s>();
	private ArrayList<Segment3p> segmentList = new ArrayList<Segment3p>();
	/**
	 * Zero-length segments in plan that differ in elevation. They are kept out of the segment
	 * tiles and only reported when checkVertFace is set.
	 */
	private ArrayList<Segment3p> verticalList = new ArrayList<Segment3p>();
	private ArrayList<Rect3d> boundaryList = new ArrayList<Rect3d>();
	private boolean checkVertFace;
	/**
	 * Zero demands an exact XY match. Otherwise the map tolerance applies.
	 */
	private double toleranceXY;
	private double tolerancePoint;
	private double toleranceSegment;

	/**
	 * @param checkVertFace 垂直な面(平面位置が同じで標高の違う線分)も列挙する
	 * @param useMapTolerance 平面位置の一致に地図の許容値を使う
	 * @param tolerancePoint 点と点・線分の標高差の許容値
	 * @param toleranceSegment 線分と線分の標高差の許容値
	 */
	public VertChecker(Rect2d rect, int count, boolean checkVertFace, boolean useMapTolerance,
			double tolerancePoint, double toleranceSegment) {
		// Ensures a positive capacity even when the caller passes zero or a negative count.
		int capacity = Math.max(1, count);
		pointTile = new Tiles2d(rect, capacity, ELEMENT_PER_TILE);
		termTile = new Tiles2d(rect, capacity, ELEMENT_PER_TILE);
		segmentTile = new Tiles2d(rect, capacity, ELEMENT_PER_TILE);
		this.checkVertFace = checkVertFace;
		this.toleranceXY = useMapTolerance ? Geom2d.getMapTolerance099() : 0.0;
		this.tolerancePoint = tolerancePoint;
		this.toleranceSegment = toleranceSegment;
	}

	/**
	 * 図郭などの範囲を登録する。その境界上の所は列挙しない
	 */
	public void addBoundaryBox(Rect3d rect) {
		boundaryList.add(rect);
	}

	@Override
	public void addPoint(Point3d point, Object source) {
		Point3s p = new Point3s(point.x, point.y, point.z, source);
		pointList.add(p);
		pointTile.addPoint(p.x, p.y, p);
	}

	@Override
	public void addPolyline(Polyline3d polyline, Object source) {
		int n = polyline.size();
		// An empty polyline contributes nothing. A single vertex produces no segments but is still
		// recorded as an end point below.
		if (n < 1) return;
		double[] x = polyline.getX(), y = polyline.getY(), z = polyline.getZ();
		for (int i = 1; i < n; i++) {
			Segment3p segment = new Segment3p(new Point3d(x[i - 1], y[i - 1], z[i - 1]), new Point3d(x[i], y[i], z[i]), source);
			// Segments with no length in plan are excluded from the segment tiles, so the later
			// projections never divide by zero. A plan-degenerate segment with equal elevations is
			// dropped entirely.
			if (x[i - 1] == x[i] && y[i - 1] == y[i]) {
				if (z[i - 1] != z[i]) verticalList.add(segment);
				continue;
			}
			segmentList.add(segment);
			segmentTile.addSegment(x[i - 1], y[i - 1], x[i], y[i], segment);
		}
		// 閉じていない線の端点
		if (x[0] != x[n - 1] || y[0] != y[n - 1] || z[0] != z[n - 1] || n == 1) {
			addTerm(x[0], y[0], z[0], source);
			if (n > 1) addTerm(x[n - 1], y[n - 1], z[n - 1], source);
		}
	}

	private void addTerm(double x, double y, double z, Object source) {
		Point3s p = new Point3s(x, y, z, source);
		termList.add(p);
		termTile.addPoint(x, y, p);
	}

	public int getSinglePointCount() {
		return pointList.size();
	}

	public int getSegmentCount() {
		return segmentList.size();
	}

	public int getTermPointCount() {
		return termList.size();
	}

	/**
	 * 選ばれたチェックを行い、標高の違う所を checkInfo に加える
	 */
	public void doCheck(VertCheckInfo info, CheckInfo checkInfo, Reportable report) {
		// The count before the checks lets the report give only the detections added by this call,
		// not entries already in checkInfo.
		int before = checkInfo.size();
		if (info.getOption(VertCheckInfo.CHECK_POINT_POINT)) checkPointPoint(pointList, pointTile, "点要素と点要素", checkInfo);
		if (info.getOption(VertCheckInfo.CHECK_TERM_TERM)) checkPointPoint(termList, termTile, "線の端点と端点", checkInfo);
		if (info.getOption(VertCheckInfo.CHECK_POINT_SEGMENT)) checkPointSegment(checkInfo);
		if (info.getOption(VertCheckInfo.CHECK_SEGMENT_SEGMENT)) {
			checkSegmentSegment(info.getOption(VertCheckInfo.CHECK_HAS_NODE), checkInfo);
		}
		if (checkVertFace) {
			for (Segment3p segment : verticalList) {
				addError(checkInfo, "垂直な面がある 標高差=" + Math.abs(segment.getTerm().z - segment.getInit().z),
					segment.getSource(), segment.getInit());
			}
		}
		if (report != null) report.report(Reportable.REPORT, "3Dチェックの検出数: " + (checkInfo.size() - before));
	}

	private void addError(CheckInfo checkInfo, String text, Object source, Point3d point) {
		// Entries are numbered from 1 in insertion order. The visibility flag is the negation of
		// AppOpt.hide for the current count.
		boolean show = !AppOpt.hide(checkInfo.size());
		checkInfo.addInfo(checkInfo.size() + 1, text, source, new Point3d(point), show);
	}

	/**
	 * 登録した範囲の境界上か
	 */
	private boolean isOnBoundary(double x, double y) {
		// A floor of 1e-9 keeps exact-edge points excluded when toleranceXY is zero.
		double tol = Math.max(toleranceXY, 1.0e-9);
		for (Rect3d rect : boundaryList) {
			boolean inY = y >= rect.minY - tol && y <= rect.maxY + tol;
			boolean inX = x >= rect.minX - tol && x <= rect.maxX + tol;
			// On a vertical edge: x at minX or maxX with y within the edge span. Example box
			// 0..100 by 0..50: (100,20) is on it, but (100,60) is not, because y is outside and
			// the horizontal-edge test also fails.
			if (inY && (Math.abs(x - rect.minX) <= tol || Math.abs(x - rect.maxX) <= tol)) return true;
			if (inX && (Math.abs(y - rect.minY) <= tol || Math.abs(y - rect.maxY) <= tol)) return true;
		}
		return false;
	}

	/**
	 * 平面位置が同じで標高差が許容値を超える点の組
	 */
	private void checkPointPoint(ArrayList<Point3s> list, Tiles2d tile, String label, CheckInfo checkInfo) {
		// Maps each point by identity to its list position, so each unordered pair is tested once.
		IdentityHashMap<Point3s, Integer> index = new IdentityHashMap<Point3s, Integer>();
		for (int i = 0; i < list.size(); i++) index.put(list.get(i), i);
		for (int i = 0; i < list.size(); i++) {
			Point3s p = list.get(i);
			if (isOnBoundary(p.x, p.y)) continue;
			ArrayList<Point3s> near = new ArrayList<Point3s>();
			tile.traverse(p.x, p.y, FILTER_ALL, false, near);
			for (Point3s q : near) {
				// The tile query can return p itself and points already handled as the outer
				// point. Skipping indices not greater than i drops both.
				if (index.get(q) <= i) continue;
				if (Math.abs(q.x - p.x) > toleranceXY || Math.abs(q.y - p.y) > toleranceXY) continue;
				double dz = Math.abs(q.z - p.z);
				if (dz > tolerancePoint) addError(checkInfo, label + "の標高差=" + dz, p.getSource(), p);
			}
		}
	}

	/**
	 * 点要素が乗る線分の、その位置の標高との差が許容値を超えるもの
	 */
	private void checkPointSegment(CheckInfo checkInfo) {
		for (Point3s p : pointList) {
			if (isOnBoundary(p.x, p.y)) continue;
			ArrayList<Segment3p> near = new ArrayList<Segment3p>();
			segmentTile.traverse(p.x, p.y, FILTER_ALL, true, near);
			for (Segment3p segment : near) {
				Point3d a = segment.getInit(), b = segment.getTerm();
				double dx = b.x - a.x, dy = b.y - a.y;
				// Projects p onto the segment in plan. The denominator is nonzero because
				// addPolyline never stores plan-degenerate segments. Example: a=(0,0,10),
				// b=(10,0,20), p=(4,0,13) gives t=0.4, segment elevation 14, dz=1.
				double t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / (dx * dx + dy * dy);
				// Points whose projection falls beyond either end are not on the segment.
				if (t < 0.0 || t > 1.0) continue;
				if (Math.hypot(a.x + dx * t - p.x, a.y + dy * t - p.y) > toleranceXY) continue;
				double dz = Math.abs(a.z + (b.z - a.z) * t - p.z);
				if (dz > tolerancePoint) addError(checkInfo, "点要素と線分の標高差=" + dz, p.getSource(), p);
			}
		}
	}

	/**
	 * 平面で交わる線分の、交点での標高差が許容値を超えるもの。
	 * hasNode なら交点がどちらかの線分の頂点にある所だけ
	 */
	private void checkSegmentSegment(boolean hasNode, CheckInfo checkInfo) {
		IdentityHashMap<Segment3p, Integer> index = new IdentityHashMap<Segment3p, Integer>();
		for (int i = 0; i < segmentList.size(); i++) index.put(segmentList.get(i), i);
		for (int i = 0; i < segmentList.size(); i++) {
			Segment3p s0 = segmentList.get(i);
			Point3d a = s0.getInit(), b = s0.getTerm();
			ArrayList<Segment3p> near = new ArrayList<Segment3p>();
			segmentTile.traverse(a.x, a.y, b.x, b.y, FILTER_ALL, true, near);
			for (Segment3p s1 : near) {
				if (index.get(s1) <= i) continue;
				Point3d c = s1.getInit(), d = s1.getTerm();
				double ex = b.x - a.x, ey = b.y - a.y, fx = d.x - c.x, fy = d.y - c.y;
				// Cross product of the two plan directions. Zero means parallel or collinear,
				// which this check skips.
				double den = ex * fy - ey * fx;
				if (den == 0.0) continue;
				// s and t are the positions of the intersection along s0 and s1. Example:
				// (0,0)-(10,0) against (5,-5)-(5,5) gives den=100, s=0.5, t=0.5, and the crossing
				// is at (5,0).
				double s = ((c.x - a.x) * fy - (c.y - a.y) * fx) / den;
				double t = ((c.x - a.x) * ey - (c.y - a.y) * ex) / den;
				if (s < 0.0 || s > 1.0 || t < 0.0 || t > 1.0) continue;
				double px = a.x + ex * s, py = a.y + ey * s;
				// Exact comparisons with 0 and 1, so only an intersection landing exactly on a
				// vertex counts as a node.
				boolean onNode = s == 0.0 || s == 1.0 || t == 0.0 || t == 1.0;
				if (hasNode && !onNode) continue;
				if (isOnBoundary(px, py)) continue;
				// Elevation of each segment interpolated at the crossing. For the example with s0
				// rising from z 0 to 10 and s1 flat at 3, the values are 5 and 3, so dz=2.
				double dz = Math.abs(a.z + (b.z - a.z) * s - (c.z + (d.z - c.z) * t));
				if (dz > toleranceSegment) {
					addError(checkInfo, "線分と線分の交点の標高差=" + dz, s0.getSource(), new Point3d(px, py, a.z + (b.z - a.z) * s));
				}
			}
		}
	}
}
