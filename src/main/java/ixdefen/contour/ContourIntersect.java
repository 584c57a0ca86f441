/*
 * Gives heights to plan polylines from registered 3D contour lines. addPolyline breaks each
 * contour into Segment3p pieces, files them in a Tiles2d index and widens rect. getCross walks
 * that index along one query segment and returns the crossings sorted by position, each with a
 * height interpolated along its contour segment. processTo3D inserts those crossings as new
 * vertices and then fills the other vertices in one of two ways: by path length between
 * neighbouring crossings, or in grid mode by rays cast east-west and north-south through the same
 * index. All contours must be added before processTo3D is called, because both the index and rect
 * are read there.
 */
package ixdefen.contour;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.IdentityHashMap;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

/**
 * 等高線(3次元の線)を登録し、平面の線に等高線との交点から標高を与える。
 * 交点を頂点として加え、交点の間の頂点の標高は道のりで比例配分する。
 * 格子状の補間では、各頂点から東西と南北に延ばした線の最も近い交点から補間する。
 */
public class ContourIntersect implements PolylineProcessable {

	/**
	 * Height placeholder for vertices not yet resolved; processTo3D treats any height above it as
	 * defined, and it is returned when no height can be found.
	 */
	private static final double UNDEF = -999.0;

	/** 同じ位置とみなす距離 */
	private static final double SAME_DIST = 1.0e-6;

	/** 全てを選ぶフィルタ */
	private static final TraverseFilter FILTER_ALL = new TraverseFilter() {
		public int acceptObject(Object object) {
			return 1;
		}
	};

	private Tiles2d segmentTile;
	private Rect2d rect;
	private boolean gridInterpolation;

	/**
	 * @param gridInterpolation 東西・南北の線で補間する(格子状の補間)
	 */
	public ContourIntersect(Rect2d rect, int vertexCount, int segmentPerTile, boolean gridInterpolation) {
		// The clone keeps later expand calls in addPolyline off the caller's rectangle; the vertex
		// count is clamped to at least 1 for the tile index.
		this.rect = (Rect2d) rect.clone();
		segmentTile = new Tiles2d(this.rect, Math.max(1, vertexCount), segmentPerTile);
		this.gridInterpolation = gridInterpolation;
	}

	/**
	 * 等高線を登録する
	 */
	@Override
	public void addPolyline(Polyline3d polyline, Object source) {
		int n = polyline.size();
		double[] x = polyline.getX(), y = polyline.getY(), z = polyline.getZ();
		// One segment per pair of consecutive vertices, so a contour with fewer than two vertices
		// adds nothing; each segment keeps the source object and both end heights.
		for (int i = 1; i < n; i++) {
			Segment3p segment = new Segment3p(new Point3d(x[i - 1], y[i - 1], z[i - 1]), new Point3d(x[i], y[i], z[i]), source);
			segmentTile.addSegment(x[i - 1], y[i - 1], x[i], y[i], segment);
			rect.expand(x[i], y[i]);
		}
	}

	/**
	 * 線分 (x0,y0)-(x1,y1) と等高線の交点を線分上の位置の順に並べる(x,y,z,位置)
	 */
	private ArrayList<double[]> getCross(double x0, double y0, double x1, double y1) {
		ArrayList<Segment3p> list = new ArrayList<Segment3p>();
		// The traversal can return the same segment from several tiles, hence the identity map
		// that skips repeats below.
		segmentTile.traverse(x0, y0, x1, y1, FILTER_ALL, false, list);
		IdentityHashMap<Segment3p, Segment3p> done = new IdentityHashMap<Segment3p, Segment3p>();
		ArrayList<double[]> cross = new ArrayList<double[]>();
		for (Segment3p segment : list) {
			if (done.put(segment, segment) != null) continue;
			Point3d a = segment.getInit(), b = segment.getTerm();
			double ex = x1 - x0, ey = y1 - y0, fx = b.x - a.x, fy = b.y - a.y;
			// Cross product of the query and contour directions; zero means parallel or collinear
			// segments, which are skipped and give no crossing.
			double den = ex * fy - ey * fx;
			if (den == 0.0) continue;
			// s is the fraction along the query segment and t the fraction along the contour
			// segment. Example: query (0,0)-(10,0) and contour (4,-1,z 50)-(4,1,z 52) give den 20,
			// s 0.4 and t 0.5, so the crossing is (4,0) at height 51.
			double s = ((a.x - x0) * fy - (a.y - y0) * fx) / den;
			double t = ((a.x - x0) * ey - (a.y - y0) * ex) / den;
			// Ends are inclusive, so a contour vertex lying on the line is reported by both
			// segments meeting there; processTo3D drops the second copy by position.
			if (s < 0.0 || s > 1.0 || t < 0.0 || t > 1.0) continue;
			cross.add(new double[]{x0 + ex * s, y0 + ey * s, a.z + (b.z - a.z) * t, s});
		}
		// Sorting by s lets processTo3D insert the crossings in walking order between two
		// vertices.
		cross.sort((p, q) -> Double.compare(p[3], q[3]));
		return cross;
	}

	/**
	 * 平面の折線を3次元化する。標高の決まる点が無ければ(格子状の補間でなければ交わる等高線が無ければ) null
	 * @param source 元の線(取り消し用の状態を保存する)
	 * @param isFillByUndefEdge 最初と最後の交点より外の頂点に最も近い交点の標高を与える(false なら -999)
	 * @param geoStateEdit 取り消し用(null 可)
	 * @param listUndo 状態を保存した元の線を加えるリスト(null 可)
	 */
	public Polyline3d processTo3D(int n, double[] x, double[] y, double[] z, Object source,
			boolean isFillByUndefEdge, GeoStateEdit geoStateEdit, ArrayList listUndo) {
		if (n < 2) return null;
		// isCross runs parallel to result and marks points whose height came from a contour; the
		// first vertex starts with the placeholder height.
		Polyline3d result = new Polyline3d(n * 2);
		ArrayList<Boolean> isCross = new ArrayList<Boolean>();
		result.add(x[0], y[0], UNDEF);
		isCross.add(false);
		int crossCount = 0;
		for (int i = 1; i < n; i++) {
			for (double[] c : getCross(x[i - 1], y[i - 1], x[i], y[i])) {
				int last = result.size() - 1;
				// A crossing at the last point's position does not add a point. A plain vertex
				// takes the crossing's height, while a point already marked as a crossing keeps
				// the first height, so duplicates at one spot count once.
				if (isSame(result, last, c[0], c[1])) {	// 頂点や前の交点と同じ位置には加えない
					if (!isCross.get(last)) {
						result.setZ(last, c[2]);
						isCross.set(last, true);
						crossCount++;
					}
					continue;
				}
				result.add(c[0], c[1], c[2]);
				isCross.add(true);
				crossCount++;
			}
			// If the segment ends exactly on a crossing already added, the vertex is not appended
			// again; the next segment's crossing at its start is then absorbed by the check above.
			if (isCross.get(result.size() - 1) && isSame(result, result.size() - 1, x[i], y[i])) continue;	// 頂点の位置の交点
			result.add(x[i], y[i], UNDEF);
			isCross.add(false);
		}
		// Without crossings, line interpolation has nothing to work from, so null comes back
		// early; grid mode goes on because its rays can still find contours.
		if (crossCount == 0 && !gridInterpolation) return null;
		double[] rx = result.getX(), ry = result.getY(), rz = result.getZ();
		int m = result.size();
		// valid starts from the crossings and adds every filled vertex whose height rose above the
		// placeholder.
		int valid = crossCount;
		for (int i = 0; i < m; i++) {
			if (isCross.get(i)) continue;
			rz[i] = gridInterpolation ? getGridElevation(rx[i], ry[i]) : getLineElevation(i, m, rx, ry, rz, isCross, isFillByUndefEdge);
			result.setZ(i, rz[i]);
			if (rz[i] > UNDEF) valid++;
		}
		if (valid == 0) return null;
		// Undo state is stored and the source listed only when a result is returned, so calls that
		// return null leave neither touched.
		if (geoStateEdit != null && source instanceof StateEditable) {
			((StateEditable) source).storeState(geoStateEdit.getPreState());
		}
		if (listUndo != null && source != null) listUndo.add(source);
		return result;
	}

	/**
	 * index の点が (x,y) と同じ位置か
	 */
	private static boolean isSame(Polyline3d polyline, int index, double x, double y) {
		// Plan distance only; heights are ignored when matching positions.
		return Math.hypot(polyline.getX()[index] - x, polyline.getY()[index] - y) <= SAME_DIST;
	}

	/**
	 * 折線の前後の交点から道のりで比例配分した標高
	 */
	private static double getLineElevation(int i, int m, double[] x, double[] y, double[] z,
			ArrayList<Boolean> isCross, boolean fill) {
		int prev = -1, next = -1;
		double dPrev = 0.0, dNext = 0.0;
		// dPrev adds up the plan length from vertex i back to the previous crossing, and dNext the
		// length forward to the next one.
		for (int k = i - 1; k >= 0; k--) {
			dPrev += Math.hypot(x[k + 1] - x[k], y[k + 1] - y[k]);
			if (isCross.get(k)) {
				prev = k;
				break;
			}
		}
		for (int k = i + 1; k < m; k++) {
			dNext += Math.hypot(x[k] - x[k - 1], y[k] - y[k - 1]);
			if (isCross.get(k)) {
				next = k;
				break;
			}
		}
		if (prev >= 0 && next >= 0) {
			// Linear by path length: a vertex 30 from a crossing at 100 and 10 from one at 110
			// gets 100 + 10*30/40 = 107.5. A total length of zero takes the previous height.
			return (dPrev + dNext == 0.0) ? z[prev] : z[prev] + (z[next] - z[prev]) * dPrev / (dPrev + dNext);
		}
		if (!fill) return UNDEF;
		// processTo3D calls this only when at least one crossing exists, so prev or next is set
		// here; a vertex beyond the outer crossings copies the nearest one.
		return (prev >= 0) ? z[prev] : z[next];
	}

	/**
	 * (x,y) から東西と南北に延ばした線の両側で最も近い交点から補間した標高の平均。
	 * どちらの向きも両側に交点が無ければ -999
	 */
	private double getGridElevation(double x, double y) {
		double sum = 0.0;
		int count = 0;
		// Rays are as long as the larger side of the rectangle around the contours, so from a
		// point inside it they span that rectangle in each direction.
		double width = Math.max(rect.maxX - rect.minX, rect.maxY - rect.minY);
		for (int axis = 0; axis < 2; axis++) {
			double dx = (axis == 0) ? width : 0.0, dy = (axis == 0) ? 0.0 : width;
			ArrayList<double[]> plus = getCross(x, y, x + dx, y + dy);
			ArrayList<double[]> minus = getCross(x, y, x - dx, y - dy);
			if (plus.isEmpty() || minus.isEmpty()) continue;
			double[] p = plus.get(0), q = minus.get(0);
			// Ray fractions become distances, and the nearest crossing on each side is the first
			// after sorting. Example: an east crossing 30 away at 100 and a west one 10 away at 90
			// give 90 + 10*10/40 = 92.5.
			double dp = p[3] * width, dq = q[3] * width;
			sum += (dp + dq == 0.0) ? p[2] : q[2] + (p[2] - q[2]) * dq / (dp + dq);
			count++;
		}
		// Each axis with crossings on both sides adds one estimate, and the result is their mean.
		return (count == 0) ? UNDEF : sum / count;
	}
}
