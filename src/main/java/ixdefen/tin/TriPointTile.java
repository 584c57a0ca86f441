/*
 * TIN held as a list of TriPoint triangles plus a Tiles2d grid that indexes them by position.
 * Triangles enter through addTriPoint, which also counts slope types and grows a cached 3D extent;
 * addTriPointShare makes equal vertices one object, and endAdd finishes adding. Point and range
 * queries traverse the grid with two reusable filter objects, FilterInTriangle and FilterAll, so
 * one tile must not run two searches at the same time. On top of these sit elevation lookup,
 * nearest-triangle search, valley and steepest-slope tracing, draping 2D polylines onto the
 * surface, and outline and intersection lines built with NetWork.
 */
package ixdefen.tin;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;

import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * TIN。三角形(TriPoint)をリストとタイル(Tiles2d)に持ち、点を含む三角形、標高の補間、
 * 線の3次元化、外形線などを求める。
 */
public class TriPointTile implements TINContainer, TriPointProcessable {

	/** タイルあたりの三角形数の既定値 */
	private static final int TRIANGLE_PER_TILE = 30;
	/** 標高未定の値 */
	private static final double UNDEF_ELEVATION = -999.0;
	/** 同じ点とみなす距離 */
	private static final double TOLERANCE = 1.0e-6;

	private Rect2d wholeRect;
	private Tiles2d tiles;
	private ArrayList<TriPoint> triPointList;
	/**
	 * One counter per slope type, indexed by getTypeSlope. Types outside 0..TYPE_SLOPE_POINT are
	 * not counted.
	 */
	private int[] countType = new int[TriPoint.TYPE_SLOPE_POINT + 1];
	private Rect3d rect3d = new Rect3d();
	/**
	 * While false, rect3d is stale and getRect3d rebuilds it from all triangles. Vertex edits set
	 * it to false.
	 */
	private boolean rectValid = true;
	/** addTriPointShare で頂点を共有するための表 */
	private HashMap<Point3d, Point3d> shareMap;
	private PolylineProcessable dest3DPolyline;
	private boolean readFromFile = false;
	/**
	 * Object the caller can attach; the tile only stores it and clears it in delete.
	 */
	private Object temporary;

	public TriPointTile(Rect2d rect, int capacity) {
		this(rect, capacity, TRIANGLE_PER_TILE);
	}

	public TriPointTile(Rect2d rect, int capacity, int trianglePerTile) {
		// A minimum of 1 keeps the list capacity and grid sizes valid.
		if (capacity < 1) capacity = 1;
		if (trianglePerTile < 1) trianglePerTile = 1;
		// A null rect gives an empty Rect2d. The tiles are laid out over this extent.
		wholeRect = (rect == null) ? new Rect2d() : (Rect2d) rect.clone();
		triPointList = new ArrayList<TriPoint>(capacity);
		tiles = new Tiles2d(wholeRect, capacity, trianglePerTile);
	}

	/**
	 * 常に null を返す
	 */
	public TriPointTile delete() {
		// Returning null lets a caller write tin = tin.delete().
		triPointList.clear();
		tiles.delete();
		shareMap = null;
		temporary = null;
		return null;
	}

	//////////////////////////////////////////////////////////////////////
	// 登録

	@Override
	public void addTriangle(Point3d p0, Point3d p1, Point3d p2) {
		// The points are copied, so the caller's Point3d objects are not tied to the new triangle.
		addTriPoint(new TriPoint(new Point3d(p0), new Point3d(p1), new Point3d(p2)));
	}

	public void addTriangle(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2) {
		addTriPoint(new TriPoint(new Point3d(x0, y0, z0), new Point3d(x1, y1, z1), new Point3d(x2, y2, z2)));
	}

	@Override
	public void addTriPoint(TriPoint triPoint) {
		if (triPoint == null) {
			ErrorLog.println("TriPointTile::addTriPoint null triPoint");
			return;
		}
		triPointList.add(triPoint);
		tiles.addTriangle(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex1.x, triPoint.apex1.y,
			triPoint.apex2.x, triPoint.apex2.y, triPoint);
		int type = triPoint.getTypeSlope();
		if (type >= 0 && type < countType.length) countType[type]++;
		// While the extent is stale there is no point growing it; getRect3d later rebuilds it,
		// this triangle included.
		if (rectValid) rect3d.expand(triPoint);
	}

	public void addTriPointArray(TriPoint[] triPointArray) {
		if (triPointArray == null) return;
		for (TriPoint triPoint : triPointArray) addTriPoint(triPoint);
	}

	/**
	 * 既に登録された三角形と同じ座標の頂点は、その頂点オブジェクトを共有して登録する
	 */
	public void addTriPointShare(TriPoint triPoint) {
		if (shareMap == null) shareMap = new HashMap<Point3d, Point3d>();
		triPoint.apex0 = share(triPoint.apex0);
		triPoint.apex1 = share(triPoint.apex1);
		triPoint.apex2 = share(triPoint.apex2);
		addTriPoint(triPoint);
	}

	private Point3d share(Point3d point) {
		// Lookup uses Point3d value equality, so a vertex equal to one already registered is
		// replaced by that object. Example: two triangles with a corner at (1,2,3) end up holding
		// one Point3d.
		Point3d shared = shareMap.get(point);
		if (shared != null) return shared;
		// The key is a copy, so its hash stays fixed even if the shared point is later changed
		// through the triangles.
		shareMap.put(new Point3d(point), point);
		return point;
	}

	/**
	 * 登録の終了。作業用の表を捨て、リストを詰める
	 */
	public void endAdd() {
		// Dropping the table frees it. Later addTriPointShare calls start a new table and share
		// vertices only among themselves.
		shareMap = null;
		triPointList.trimToSize();
	}

	//////////////////////////////////////////////////////////////////////
	// 参照

	public int size() {
		return triPointList.size();
	}

	public boolean isEmpty() {
		return triPointList.isEmpty();
	}

	/**
	 * 三角形の配列。無ければ null
	 */
	public TriPoint[] getTriPointArray() {
		if (triPointList.isEmpty()) return null;
		return triPointList.toArray(new TriPoint[triPointList.size()]);
	}

	/**
	 * 三角形のリスト(内部のリストそのもの)
	 */
	public ArrayList getTriPointList() {
		return triPointList;
	}

	/**
	 * 傾斜タイプ(TriPoint.TYPE_SLOPE_*)が type の三角形のリスト
	 */
	public ArrayList getTriPointList(int type) {
		// Presized from the running count for that type; an out-of-range type starts at capacity
		// 0.
		ArrayList<TriPoint> list = new ArrayList<TriPoint>(type >= 0 && type < countType.length ? countType[type] : 0);
		for (TriPoint triPoint : triPointList) {
			if (triPoint.getTypeSlope() == type) list.add(triPoint);
		}
		return list;
	}

	/**
	 * 標高タイプ(TriPoint.TYPE_ELEV_*)が type の三角形のリスト
	 */
	public ArrayList getTriPointListElev(int type) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (TriPoint triPoint : triPointList) {
			if (triPoint.getTypeElev() == type) list.add(triPoint);
		}
		return list;
	}

	/**
	 * 全三角形を list に加え、加えた数を返す
	 */
	public int referTriPoint(ArrayList list) {
		list.addAll(triPointList);
		return triPointList.size();
	}

	public int getTriPoint(ArrayList list) {
		return referTriPoint(list);
	}

	public void sendTriPointToProcessable(TriPointProcessable processable) {
		for (TriPoint triPoint : triPointList) processable.addTriPoint(triPoint);
	}

	/**
	 * 傾斜タイプが type の三角形の数
	 */
	public int getCount(int type) {
		if (type < 0 || type >= countType.length) {
			ErrorLog.println("TriPointTile::getCount type=" + type);
			return 0;
		}
		return countType[type];
	}

	public int getCountHorizontalTriangl() {
		int count = 0;
		for (TriPoint triPoint : triPointList) {
			if (triPoint.isHorizontalTriangle()) count++;
		}
		return count;
	}

	public double getArea2D() {
		double area = 0.0;
		for (TriPoint triPoint : triPointList) area += triPoint.getArea2D();
		return area;
	}

	public double getArea3D() {
		double area = 0.0;
		for (TriPoint triPoint : triPointList) area += triPoint.getArea3D();
		return area;
	}

	public void calcBaryCenter(BaryCenter baryCenter) {
		for (TriPoint triPoint : triPointList) triPoint.calcBaryCenter(baryCenter);
	}

	/**
	 * 全頂点の範囲(複製)
	 */
	public Rect3d getRect3d() {
		Rect3d result = new Rect3d();
		getRect3d(result);
		return result;
	}

	public void getRect3d(Rect3d result) {
		// Rebuilds the cached extent after vertices moved.
		if (!rectValid) {
			rect3d.clear();
			for (TriPoint triPoint : triPointList) rect3d.expand(triPoint);
			rectValid = true;
		}
		// The caller's Rect3d receives the values, so the cached field itself is not returned.
		result.copy(rect3d);
	}

	/**
	 * 全頂点の平面範囲
	 */
	public Rect2d getRec2d() {
		Rect3d rect = getRect3d();
		return new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
	}

	/**
	 * 作成時に与えたタイルの範囲(内部のもの)
	 */
	public Rect2d getWholeRect2d() {
		// This is the field itself, not a copy. It is the rectangle given at construction, not the
		// extent of the triangles added since.
		return wholeRect;
	}

	public void setReadFromFile() {
		readFromFile = true;
	}

	public boolean isReadFromFile() {
		return readFromFile;
	}

	public void setTemporary(Object object) {
		temporary = object;
	}

	public Object getTemporary() {
		return temporary;
	}

	//////////////////////////////////////////////////////////////////////
	// 頂点の変更。共有された頂点を二度動かさないよう頂点毎に処理する

	private Collection<Point3d> getVertices() {
		// An identity map visits a vertex shared by several triangles only once, so shifting it
		// does not apply the change two or three times.
		IdentityHashMap<Point3d, Point3d> map = new IdentityHashMap<Point3d, Point3d>(triPointList.size() * 2);
		for (TriPoint triPoint : triPointList) {
			map.put(triPoint.apex0, triPoint.apex0);
			map.put(triPoint.apex1, triPoint.apex1);
			map.put(triPoint.apex2, triPoint.apex2);
		}
		// Heights are about to change, so the cached extent and the coordinate-keyed share table
		// are invalidated. Callers here change only z, so the 2D tile grid stays valid.
		rectValid = false;
		shareMap = null;
		return map.keySet();
	}

	public void setElevation(double elevation) {
		for (Point3d point : getVertices()) point.z = elevation;
	}

	public void shiftElevation(double deltaZ) {
		for (Point3d point : getVertices()) {
			// Undefined heights (-999 and below) stay untouched. Example: deltaZ 5 turns 100 into
			// 105 but leaves -999 as it is.
			if (point.z > UNDEF_ELEVATION) point.z += deltaZ;
		}
	}

	/**
	 * TIN作成のため仮に -998 以下にした標高を未定(-999)に戻す
	 */
	public void shiftUndefElevation() {
		for (Point3d point : getVertices()) {
			// Any value at -998 or below, e.g. -998.5, is reset to exactly -999.
			if (point.z <= -998.0) point.z = UNDEF_ELEVATION;
		}
	}

	/**
	 * 各三角形の頂点の順を逆にする
	 */
	public void reverse() {
		for (TriPoint triPoint : triPointList) triPoint.reverse();
	}

	/**
	 * 範囲にかかる三角形を塗る
	 */
	public void draw2D(Rect2d rect2d, double[][] stereoInsideTable, Graphics2D g2) {
		// Only triangles whose extent meets rect2d are drawn.
		for (TriPoint triPoint : collect(rect2d)) triPoint.draw2D(rect2d, stereoInsideTable, g2);
	}

	public void setTextureCoordinate(Rect2d rect2d) {
		for (TriPoint triPoint : triPointList) triPoint.setTextureCoord(rect2d);
	}

	//////////////////////////////////////////////////////////////////////
	// 点の検索

	/**
	 * (x,y) を含む三角形。includeEdge なら辺上も含む。標高未定の三角形は skipUndef なら除く。
	 * skipUndef (標高を求めるとき) は、点を含む三角形が重なれば(複数のTINをまとめたとき)、その点の標高が最も高いもの
	 */
	private TriPoint searchTriangle(double x, double y, boolean includeEdge, boolean skipUndef) {
		// The shared filter is reset, filled during the traversal and then read back, so a second
		// search must not start before this one returns.
		filterInTriangle.setUp(x, y, includeEdge, skipUndef);
		tiles.traverse(x, y, filterInTriangle, false, null);
		return filterInTriangle.result;
	}

	private FilterInTriangle filterInTriangle = new FilterInTriangle();

	private class FilterInTriangle implements TraverseFilter {
		private double x, y;
		private boolean includeEdge, skipUndef;
		private Point3d work = new Point3d();
		private double resultZ;
		TriPoint result;

		void setUp(double x, double y, boolean includeEdge, boolean skipUndef) {
			this.x = x;
			this.y = y;
			this.includeEdge = includeEdge;
			this.skipUndef = skipUndef;
			result = null;
		}

		@Override
		public int acceptObject(Object object) {
			TriPoint triPoint = (TriPoint) object;
			// With skipUndef, triangles that carry an undefined height are never candidates.
			if (skipUndef && triPoint.hasUndefElevation()) return 0;
			if (!triPoint.isInTriangle(x, y, includeEdge)) return 0;
			if (!skipUndef) {
				result = triPoint;
				return 2;
			}
			// z starts undefined, so a failed getElevation cannot leave a stale value; such a
			// triangle ranks at negative infinity.
			work.set(x, y, UNDEF_ELEVATION);
			double z = triPoint.getElevation(work, false, includeEdge) ? work.z : Double.NEGATIVE_INFINITY;
			// Where TINs overlap, the triangle giving the highest z wins, e.g. 12.5 over 10.0.
			if (result == null || z > resultZ) {
				result = triPoint;
				resultZ = z;
			}
			return 0;
		}
	}

	/**
	 * (x,y) がいずれかの三角形の内部か辺上にあるか
	 */
	public boolean isInTriangle(double x, double y) {
		return searchTriangle(x, y, true, false) != null;
	}

	/**
	 * n 点の (x,y) がすべていずれかの三角形の内部か辺上にあるか
	 */
	public boolean isInTriangle(int n, double[] x, double[] y) {
		for (int i = 0; i < n; i++) {
			if (!isInTriangle(x[i], y[i])) {
				return false;
			}
		}
		return true;
	}

	public boolean isInTriangleOnOff(double x, double y, boolean includeEdge) {
		return searchTriangle(x, y, includeEdge, false) != null;
	}

	/**
	 * point の (x,y) を含む三角形。その三角形から求めた標高を point.z に設定する。無ければ null
	 */
	public TriPoint getTriangle(Point3d point, boolean includeEdge) {
		TriPoint triPoint = searchTriangle(point.x, point.y, includeEdge, false);
		// The search honours includeEdge, but the elevation is taken with edges included, since
		// the point is already known to be in this triangle.
		if (triPoint != null) triPoint.getElevation(point, false, true);
		return triPoint;
	}

	/**
	 * (x,y) が水平な三角形の中にあるか
	 */
	public boolean isInFlat(double x, double y) {
		// A zero-size box at the point collects the nearby triangles. Several can overlap there,
		// so each is checked for flatness and containment.
		filterAll.setUp(x, y, x, y);
		tiles.traverse(x, y, filterAll, false, null);
		for (TriPoint triPoint : filterAll.list) {
			if (triPoint.isHorizontalTriangle() && triPoint.isInTriangle(x, y, true)) return true;
		}
		return false;
	}

	/**
	 * point の (x,y) の標高を TIN から求めて point.z に設定する
	 */
	public boolean getElevationOnTin(Point3d point) {
		return getElevationOnTin(point, true);
	}

	public boolean getElevationOnTin(Point3d point, boolean includeEdge) {
		TriPoint triPoint = searchTriangle(point.x, point.y, includeEdge, true);
		if (triPoint == null) return false;
		return triPoint.getElevation(point, true, includeEdge);
	}

	/**
	 * point.z に標高、point.w にその三角形の最長辺の長さを設定する
	 */
	public boolean getElevationOnTin(Point4d point) {
		TriPoint triPoint = searchTriangle(point.x, point.y, true, true);
		if (triPoint == null) return false;
		// Fails when the triangle found cannot give a height; w then stays unchanged.
		if (!triPoint.getElevation(point, true, true)) return false;
		// w receives the longest 2D side of the triangle used.
		point.w = triPoint.getLengthMax2D();
		return true;
	}

	/**
	 * TIN 上ならその標高を、外なら最も近い三角形の辺か頂点の標高を設定する
	 */
	public boolean getElevationOnTinNear(Point3d point) {
		if (getElevationOnTin(point)) return true;
		// getElevationNear reports its distance through this one-element array.
		double[] distance = new double[1];
		TriPoint triPoint = searchNearest(point.x, point.y, Double.POSITIVE_INFINITY);
		if (triPoint == null) return false;
		// Outside the TIN, the height comes from the nearest point of the nearest triangle that
		// has defined heights.
		point.z = triPoint.getElevationNear(point.x, point.y, distance);
		return true;
	}

	/**
	 * point.w に TIN からの距離(TIN 上なら 0)を設定する
	 */
	public boolean getElevationOnTinNear(Point4d point) {
		TriPoint triPoint = searchTriangle(point.x, point.y, true, true);
		if (triPoint != null && triPoint.getElevation(point, true, true)) {
			// A point on the TIN has distance zero.
			point.w = 0.0;
			return true;
		}
		triPoint = searchNearest(point.x, point.y, Double.POSITIVE_INFINITY);
		if (triPoint == null) return false;
		double[] distance = new double[1];
		point.z = triPoint.getElevationNear(point.x, point.y, distance);
		point.w = distance[0];
		return true;
	}

	/**
	 * (x,y) に最も近い標高のある三角形。maxDistance より遠いものは除く。範囲を広げながら探す
	 */
	private TriPoint searchNearest(double x, double y, double maxDistance) {
		if (triPointList.isEmpty()) return null;
		Rect3d rect = getRect3d();
		// limit is the largest axis distance from (x,y) to the TIN extent, so a square of that
		// half-size covers every triangle.
		double limit = Math.max(Math.max(Math.abs(rect.minX - x), Math.abs(rect.maxX - x)),
			Math.max(Math.abs(rect.minY - y), Math.abs(rect.maxY - y)));
		// The initial half-size is the tile extent divided by the square root of the triangle
		// count. Example: an extent 1000 wide with 10000 triangles gives 10.
		double range = Math.max(wholeRect.maxX - wholeRect.minX, wholeRect.maxY - wholeRect.minY)
			/ Math.max(1.0, Math.sqrt(triPointList.size()));
		// Guards against an empty or NaN extent.
		if (!(range > 0.0)) range = 1.0;
		double[] distance = new double[1];
		for (;;) {
			double r = Math.min(range, maxDistance);
			ArrayList<TriPoint> list = collect(new Rect2d(x - r, y - r, x + r, y + r));
			TriPoint best = null;
			double min = Double.POSITIVE_INFINITY;
			for (TriPoint triPoint : list) {
				if (triPoint.hasUndefElevation()) continue;
				triPoint.getElevationNear(x, y, distance);
				if (distance[0] < min) {
					min = distance[0];
					best = triPoint;
				}
			}
			// 見つかった距離が探した範囲に収まれば確定
			if (best != null && (min <= r || range >= limit)) return min <= maxDistance ? best : null;
			// Widening stops once the square is capped by maxDistance or covers the whole TIN.
			if (r >= maxDistance || range >= limit) return null;
			// The range doubles, e.g. 10, 20, 40, until one of the stop conditions holds.
			range *= 2.0;
		}
	}

	/**
	 * TIN の外の点について、maxDistance 以内で最も近い三角形の辺上の点(標高付き)を result に設定する
	 */
	public boolean getNearestEdgePoint(double x, double y, double maxDistance, Point3d result) {
		ArrayList<TriPoint> list = collect(new Rect2d(x - maxDistance, y - maxDistance, x + maxDistance, y + maxDistance));
		// Starting at maxDistance² limits results to that distance. The ≤ test lets a later,
		// equally near point replace the earlier one.
		double min = maxDistance * maxDistance;
		boolean found = false;
		for (TriPoint triPoint : list) {
			if (triPoint.hasUndefElevation()) continue;
			Point3d[] apex = {triPoint.apex0, triPoint.apex1, triPoint.apex2};
			for (int k = 0; k < 3; k++) {
				Point3d a = apex[k], b = apex[(k + 1) % 3];
				double dx = b.x - a.x, dy = b.y - a.y;
				double len2 = dx * dx + dy * dy;
				// The projection onto the edge is clamped to [0,1], so the closest point may be an
				// end vertex. A zero-length edge uses its first end.
				double t = len2 == 0.0 ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy) / len2;
				t = Math.max(0.0, Math.min(1.0, t));
				double px = a.x + dx * t, py = a.y + dy * t;
				double d2 = (px - x) * (px - x) + (py - y) * (py - y);
				if (d2 <= min) {
					min = d2;
					result.x = px;
					result.y = py;
					// The height is interpolated linearly along the edge. Example: z from 10 to 20
					// at t 0.3 gives 13.
					result.z = a.z + (b.z - a.z) * t;
					found = true;
				}
			}
		}
		return found;
	}

	//////////////////////////////////////////////////////////////////////
	// 範囲の検索

	private FilterAll filterAll = new FilterAll();

	/**
	 * 範囲の矩形と外接矩形が重なる三角形を重複なく集める
	 */
	private class FilterAll implements TraverseFilter {
		private double minX, minY, maxX, maxY;
		private IdentityHashMap<TriPoint, TriPoint> done = new IdentityHashMap<TriPoint, TriPoint>();
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();

		void setUp(double x0, double y0, double x1, double y1) {
			minX = Math.min(x0, x1) - TOLERANCE;
			minY = Math.min(y0, y1) - TOLERANCE;
			maxX = Math.max(x0, x1) + TOLERANCE;
			maxY = Math.max(y0, y1) + TOLERANCE;
			done.clear();
			// A new list is made each time instead of clearing the old one. A list returned by an
			// earlier collect therefore stays intact while nested searches run, as when isOnValley
			// calls isValleyEdge.
			list = new ArrayList<TriPoint>();
		}

		@Override
		public int acceptObject(Object object) {
			TriPoint t = (TriPoint) object;
			// One traversal can offer the same triangle several times; the identity map lists it
			// once.
			if (done.containsKey(t)) return 0;
			done.put(t, t);
			// Rejects triangles whose extent lies wholly beyond one side of the box; the 1e-6
			// padding keeps triangles that merely touch it. Only extents are compared, so callers
			// test the exact geometry afterwards.
			if (t.apex0.x < minX && t.apex1.x < minX && t.apex2.x < minX) return 0;
			if (t.apex0.y < minY && t.apex1.y < minY && t.apex2.y < minY) return 0;
			if (t.apex0.x > maxX && t.apex1.x > maxX && t.apex2.x > maxX) return 0;
			if (t.apex0.y > maxY && t.apex1.y > maxY && t.apex2.y > maxY) return 0;
			list.add(t);
			return 0;
		}
	}

	private ArrayList<TriPoint> collect(Rect2d rect) {
		filterAll.setUp(rect.minX, rect.minY, rect.maxX, rect.maxY);
		tiles.traverse(rect, filterAll, false, null);
		return filterAll.list;
	}

	private ArrayList<TriPoint> collect(double x0, double y0, double x1, double y1) {
		filterAll.setUp(x0, y0, x1, y1);
		tiles.traverse(x0, y0, x1, y1, filterAll, false, null);
		return filterAll.list;
	}

	/**
	 * 矩形と交わる三角形の配列。無ければ null
	 */
	public TriPoint[] getInRectangle(Rect2d rect) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		// A count of zero gives null rather than an empty array.
		if (getInRectangle(rect.minX, rect.minY, rect.maxX, rect.maxY, list) == 0) return null;
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * 矩形と交わる三角形を list に加え、加えた数を返す
	 */
	public int getInRectangle(double minX, double minY, double maxX, double maxY, ArrayList list) {
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
		int count = 0;
		for (TriPoint triPoint : collect(rect)) {
			// Extent overlap is only a pre-filter; isIntersectRect decides, with edge contact
			// counted.
			if (triPoint.isIntersectRect(rect, true)) {
				list.add(triPoint);
				count++;
			}
		}
		return count;
	}

	/**
	 * 矩形と交わる三角形があるか
	 */
	public boolean intersectRect(double minX, double minY, double maxX, double maxY, boolean includeEdge) {
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);
		for (TriPoint triPoint : collect(rect)) {
			if (triPoint.isIntersectRect(rect, includeEdge)) return true;
		}
		return false;
	}

	/**
	 * 同じ3頂点の三角形があるか (sample 自身は数えない)
	 */
	public boolean hasSameTriangle(TriPoint sample) {
		// Any triangle with the same three corners has a corner at apex0, so only triangles whose
		// extent covers that point need checking.
		for (TriPoint triPoint : collect(new Rect2d(sample.apex0.x, sample.apex0.y, sample.apex0.x, sample.apex0.y))) {
			// sample itself is skipped, so a triangle that is already registered is not counted as
			// its own duplicate.
			if (triPoint != sample && triPoint.isSameCoord(sample)) return true;
		}
		return false;
	}

	/**
	 * 辺 (x0,y0,z0)-(x1,y1,z1) を持つ三角形。無ければ null
	 */
	public TriPoint searchSameEdge(double x0, double y0, double z0, double x1, double y1, double z1) {
		// Both triangles sharing the edge cover its midpoint, so searching there is enough; the
		// first match found is returned.
		double mx = (x0 + x1) * 0.5, my = (y0 + y1) * 0.5;
		for (TriPoint triPoint : collect(new Rect2d(mx, my, mx, my))) {
			if (triPoint.getTopApex(x0, y0, z0, x1, y1, z1) != null) return triPoint;
		}
		return null;
	}

	/**
	 * (x,y) が三角形の辺上にあるか
	 */
	public boolean isOnTriangleEdge(double x, double y, boolean useMapTolerance) {
		// The tolerance is either Geom2d's map tolerance or the fixed 1e-6.
		double tol = useMapTolerance ? Geom2d.getMapTolerance049() : TOLERANCE;
		for (TriPoint triPoint : collect(new Rect2d(x - tol, y - tol, x + tol, y + tol))) {
			Point3d[] apex = {triPoint.apex0, triPoint.apex1, triPoint.apex2};
			for (int k = 0; k < 3; k++) {
				if (distanceToSegment(x, y, apex[k], apex[(k + 1) % 3]) <= tol) return true;
			}
		}
		return false;
	}

	private static double distanceToSegment(double x, double y, Point3d a, Point3d b) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0.0 ? 0.0 : ((x - a.x) * dx + (y - a.y) * dy) / len2;
		t = Math.max(0.0, Math.min(1.0, t));
		// Distance to the closest point of the segment, with the projection clamped to its ends.
		// Example: for segment (0,0)-(2,0), the point (1,1) is 1 away, and (3,0) is also 1 away
		// via the end (2,0).
		return Math.hypot(a.x + dx * t - x, a.y + dy * t - y);
	}

	//////////////////////////////////////////////////////////////////////
	// 谷線

	/**
	 * 辺 a-b が谷か。辺を共有する2つの三角形の向かいの頂点 c,d を結ぶ線が辺と交わる所で、
	 * c-d 上の標高が辺の標高より高ければ谷
	 */
	private boolean isValleyEdge(Point3d a, Point3d b) {
		double mx = (a.x + b.x) * 0.5, my = (a.y + b.y) * 0.5;
		Point3d c = null, d = null;
		// Triangles holding edge a-b are found at its midpoint. getTopApex gives each one's third
		// corner, and the first two distinct corners become c and d.
		for (TriPoint triPoint : collect(new Rect2d(mx, my, mx, my))) {
			Point3d top = triPoint.getTopApex(a.x, a.y, a.z, b.x, b.y, b.z);
			if (top == null) continue;
			if (c == null) c = top;
			else if (d == null && top != c) d = top;
		}
		// An edge with only one triangle, or with c-d parallel to it, is never a valley.
		if (c == null || d == null) return false;
		double ex = b.x - a.x, ey = b.y - a.y;
		double fx = d.x - c.x, fy = d.y - c.y;
		double den = ex * fy - ey * fx;
		if (den == 0.0) return false;
		// s and t locate the point where lines a-b and c-d meet.
		double s = ((c.x - a.x) * fy - (c.y - a.y) * fx) / den;	// 辺 a-b 上
		double t = ((c.x - a.x) * ey - (c.y - a.y) * ex) / den;	// c-d 上
		// If c-d does not cross the edge within both segments, the edge is not judged a valley.
		if (s < 0.0 || s > 1.0 || t < 0.0 || t > 1.0) return false;
		double zEdge = a.z + (b.z - a.z) * s;
		double zCross = c.z + (d.z - c.z) * t;
		// Example: a=(0,0,10), b=(2,0,10), c=(1,1,20), d=(1,−1,20) give den −4, s 0.5, t 0.5, edge
		// height 10 and crossing height 20, so a-b is a valley. Equal heights, or c-d passing
		// below the edge, give false.
		return zCross > zEdge;
	}

	/**
	 * (x,y) が谷線の辺の上(端点を除く)にあるか
	 */
	public boolean isOnValley(double x, double y, boolean useMapTolerance) {
		double tol = useMapTolerance ? Geom2d.getMapTolerance049() : TOLERANCE;
		for (TriPoint triPoint : collect(new Rect2d(x - tol, y - tol, x + tol, y + tol))) {
			Point3d[] apex = {triPoint.apex0, triPoint.apex1, triPoint.apex2};
			for (int k = 0; k < 3; k++) {
				Point3d a = apex[k], b = apex[(k + 1) % 3];
				// Points near either end of an edge are excluded; those are handled by isAtValley.
				if (Math.hypot(a.x - x, a.y - y) <= tol || Math.hypot(b.x - x, b.y - y) <= tol) continue;
				if (distanceToSegment(x, y, a, b) <= tol && isValleyEdge(a, b)) return true;
			}
		}
		return false;
	}

	/**
	 * (x,y) が谷線の端点(谷線の辺が1本だけ接する頂点)か
	 */
	public boolean isAtValley(double x, double y, boolean useMapTolerance) {
		double tol = useMapTolerance ? Geom2d.getMapTolerance049() : TOLERANCE;
		// Collects the far ends of valley edges leaving the vertex at (x,y). The set merges the
		// same edge seen from its two triangles.
		HashSet<Point2D.Double> valley = new HashSet<Point2D.Double>();
		for (TriPoint triPoint : collect(new Rect2d(x - tol, y - tol, x + tol, y + tol))) {
			Point3d[] apex = {triPoint.apex0, triPoint.apex1, triPoint.apex2};
			for (int k = 0; k < 3; k++) {
				if (Math.hypot(apex[k].x - x, apex[k].y - y) > tol) continue;
				for (int j = 1; j <= 2; j++) {
					Point3d other = apex[(k + j) % 3];
					if (isValleyEdge(apex[k], other)) valley.add(new Point2D.Double(other.x, other.y));
				}
			}
		}
		// Exactly one distinct valley edge means the vertex ends a valley line; none, or two or
		// more, does not.
		return valley.size() == 1;
	}

	//////////////////////////////////////////////////////////////////////
	// 傾斜

	/**
	 * start を含む三角形の最大傾斜方向(downward なら下り)を result に設定する
	 */
	public TriPoint getGetMostSlopeVector(boolean downward, Point3d start, Vector3d result) {
		TriPoint triPoint = searchTriangle(start.x, start.y, true, true);
		if (triPoint == null) return null;
		// Fails when the triangle yields no slope direction; start.z is then left as it was.
		if (!triPoint.getMostSlopePlane(!downward, result)) return null;
		// start.z receives the height of the start point in that triangle.
		triPoint.getElevation(start, false, true);
		return triPoint;
	}

	/**
	 * start から最大傾斜(downward なら下り)で進み、三角形を出る点を end に設定する。
	 * done に入っている三角形は使わず、使った三角形は done に加える
	 */
	public TriPoint getMostSlopeOn(boolean downward, Point3d start, Point3d end, HashSet done) {
		double tol = TOLERANCE;
		Vector3d vector = new Vector3d();
		TriPoint best = null;
		double bestSlope = -1.0;
		for (TriPoint triPoint : collect(new Rect2d(start.x - tol, start.y - tol, start.x + tol, start.y + tol))) {
			if (done != null && done.contains(triPoint)) continue;
			// Only triangles with defined heights that contain start, edges included, are
			// considered.
			if (triPoint.hasUndefElevation() || !triPoint.isInTriangle(start.x, start.y, true)) continue;
			if (!triPoint.getMostSlopePlane(!downward, vector)) continue;
			double h = Math.hypot(vector.x, vector.y);
			if (h == 0.0) continue;
			// The direction is normalised in 2D, so exitParameter returns a distance.
			double t = exitParameter(triPoint, start.x, start.y, vector.x / h, vector.y / h);
			// A zero or NaN exit would give no progress (e.g. start already on an edge with the
			// slope pointing out), so that triangle is passed over.
			if (!(t > tol)) continue;
			// Slope is the height change per horizontal unit; the steepest candidate wins.
			double slope = Math.abs(vector.z) / h;
			if (slope > bestSlope) {
				bestSlope = slope;
				best = triPoint;
				end.x = start.x + vector.x / h * t;
				end.y = start.y + vector.y / h * t;
			}
		}
		if (best == null) return null;
		best.getElevation(end, false, true);
		// Recording the triangle keeps the next step from turning back into it.
		if (done != null) done.add(best);
		return best;
	}

	/**
	 * 三角形内の (x,y) から向き (dx,dy) に進んで三角形を出るまでの距離
	 */
	private static double exitParameter(TriPoint triPoint, double x, double y, double dx, double dy) {
		Point3d[] apex = {triPoint.apex0, triPoint.apex1, triPoint.apex2};
		double area = (apex[1].x - apex[0].x) * (apex[2].y - apex[0].y) - (apex[1].y - apex[0].y) * (apex[2].x - apex[0].x);
		// sign makes every edge normal point inward, whatever the winding.
		double sign = area >= 0 ? 1.0 : -1.0;
		double exit = Double.POSITIVE_INFINITY;
		for (int k = 0; k < 3; k++) {
			Point3d a = apex[k], b = apex[(k + 1) % 3];
			// 辺の内向き法線
			double nx = -(b.y - a.y) * sign, ny = (b.x - a.x) * sign;
			double dist = (x - a.x) * nx + (y - a.y) * ny;	// 内側で正
			double speed = dx * nx + dy * ny;				// 内向きで正
			// Only edges the ray moves toward can be exit edges. dist and speed share the normal's
			// length, so their ratio is a true distance. Example: for triangle (0,0),(4,0),(0,4),
			// start (1,1) and direction (1,0), only the hypotenuse is approached, with dist 8 and
			// speed −4, so the exit is 2 and the end is (3,1).
			if (speed < 0.0) exit = Math.min(exit, Math.max(0.0, dist) / -speed);
		}
		return exit;
	}

	/**
	 * 等高線のどちら側が高いか。右側が高い 1、左側が高い -1、不明 0
	 */
	public int whichSideIsHigh(Polyline3d polyline) {
		int n = polyline.size();
		if (n < 2) return 0;
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		Point3d left = new Point3d();
		Point3d right = new Point3d();
		int leftCount = 0, rightCount = 0;
		for (int i = 1; i < n; i++) {
			double dx = x[i] - x[i - 1], dy = y[i] - y[i - 1];
			double len = Math.hypot(dx, dy);
			if (len == 0.0) continue;
			// 中点から辺の長さの 1/10 だけ左右にずらした点
			double ox = -dy * 0.1, oy = dx * 0.1;
			double mx = (x[i] + x[i - 1]) * 0.5, my = (y[i] + y[i - 1]) * 0.5;
			left.x = mx + ox;
			left.y = my + oy;
			right.x = mx - ox;
			right.y = my - oy;
			// Both probes must lie on the TIN; equal heights give no vote.
			if (getElevationOnTin(left) && getElevationOnTin(right)) {
				if (left.z > right.z) leftCount++;
				else if (right.z > left.z) rightCount++;
			}
		}
		// The majority of segment votes decides; a tie or no votes gives 0.
		if (leftCount > rightCount) return -1;
		if (rightCount > leftCount) return 1;
		return 0;
	}

	//////////////////////////////////////////////////////////////////////
	// 交点

	/**
	 * 平面の線分と三角形の辺の交点のうち始点に最も近いもの(w は線分上の位置)
	 */
	public boolean getIntersectionNear2D(double x0, double y0, double x1, double y1, Point4d result) {
		Point4d p0 = new Point4d(), p1 = new Point4d();
		boolean found = false;
		for (TriPoint triPoint : collect(x0, y0, x1, y1)) {
			int n = triPoint.getIntersection(x0, y0, x1, y1, false, p0, p1);
			// p0 from each triangle is compared by w and the smallest is kept; result.w is read
			// only after the first hit.
			if (n > 0 && (!found || p0.w < result.w)) {
				result.set(p0);
				found = true;
			}
		}
		return found;
	}

	public TriPoint getIntersectionNear3D(Segment3d segment, Point4d result) {
		return getIntersectionNear3D(segment.initX, segment.initY, segment.initZ,
			segment.termX, segment.termY, segment.termZ, result);
	}

	/**
	 * 空間の線分と三角形の交点のうち始点に最も近いもの。その三角形を返す。無ければ null
	 */
	public TriPoint getIntersectionNear3D(double x0, double y0, double z0, double x1, double y1, double z1, Point4d result) {
		Point4d point = new Point4d();
		TriPoint best = null;
		for (TriPoint triPoint : collect(x0, y0, x1, y1)) {
			if (triPoint.getIntersection(x0, y0, z0, x1, y1, z1, true, true, point)) {
				// The crossing with the smallest w is kept, together with its triangle.
				if (best == null || point.w < result.w) {
					result.set(point);
					best = triPoint;
				}
			}
		}
		return best;
	}

	//////////////////////////////////////////////////////////////////////
	// 線の3次元化

	public void set3DPolylineDestination(PolylineProcessable processable) {
		dest3DPolyline = processable;
	}

	/**
	 * 線分と三角形の交わる点を線分上の位置(w)の順に並べる
	 */
	private LinkedList<Point4d> get3DLine(double x0, double y0, double x1, double y1) {
		LinkedList<Point4d> list = new LinkedList<Point4d>();
		Point4d p0 = new Point4d(), p1 = new Point4d();
		for (TriPoint triPoint : collect(x0, y0, x1, y1)) {
			// 標高未定の三角形の辺との交点も加える(標高は未定)
			boolean undef = triPoint.hasUndefElevation();
			int n = triPoint.getIntersection(x0, y0, x1, y1, true, p0, p1);
			for (int k = 0; k < n; k++) {
				Point4d p = (k == 0) ? p0 : p1;
				if (undef) p.z = UNDEF_ELEVATION;
				int index = 0;
				boolean same = false;
				for (Point4d q : list) {
					// A crossing within 1e-6 in x and y of a point already listed is merged. If
					// the listed point had an undefined height, the new height fills it in, so an
					// edge shared with a defined triangle gets that triangle's value.
					if (Math.abs(q.x - p.x) <= TOLERANCE && Math.abs(q.y - p.y) <= TOLERANCE) {
						same = true;
						if (q.z <= UNDEF_ELEVATION) q.z = p.z;
						break;
					}
					// Otherwise the point goes in before the first listed point with a larger w,
					// which keeps the list ordered along the segment.
					if (q.w > p.w) break;
					index++;
				}
				if (!same) list.add(index, new Point4d(p));
			}
		}
		return list;
	}

	/**
	 * 平面の折線を TIN の標高で3次元化した1本の折線。TIN の外の点の標高は -999
	 */
	public Polyline3d processTo3DSingle(int coordN, double[] x, double[] y, Object source) {
		if (coordN < 2) return null;
		// The capacity guess is two points per input vertex.
		Polyline3d result = new Polyline3d(coordN * 2);
		for (int i = 1; i < coordN; i++) {
			LinkedList<Point4d> list = get3DLine(x[i - 1], y[i - 1], x[i], y[i]);
			// Segment ends not produced by a triangle crossing are added with undefined height, at
			// w 0 for the start and w 1 for the end.
			if (list.isEmpty() || Math.hypot(list.getFirst().x - x[i - 1], list.getFirst().y - y[i - 1]) > TOLERANCE) {
				list.addFirst(new Point4d(x[i - 1], y[i - 1], UNDEF_ELEVATION, 0.0));
			}
			if (Math.hypot(list.getLast().x - x[i], list.getLast().y - y[i]) > TOLERANCE) {
				list.addLast(new Point4d(x[i], y[i], UNDEF_ELEVATION, 1.0));
			}
			// 前の線分の終点と同じ始点は加えない
			if (i > 1) list.removeFirst();
			for (Point4d p : list) result.add(p.x, p.y, p.z);
		}
		return result;
	}

	/**
	 * processTo3DSingle と同じ。onlyOnTin なら標高未定(TIN の外)の点を除く。
	 * 残りが2点未満なら null
	 */
	public Polyline3d processTo3DSingle(int coordN, double[] x, double[] y, Object source, boolean onlyOnTin) {
		Polyline3d line = processTo3DSingle(coordN, x, y, source);
		if (line == null || !onlyOnTin) return line;
		Polyline3d result = new Polyline3d(line.size());
		double[] lx = line.getX(), ly = line.getY(), lz = line.getZ();
		for (int i = 0; i < line.size(); i++) {
			// Points off the TIN (-999) are dropped; the remaining points are joined in their
			// original order.
			if (lz[i] > UNDEF_ELEVATION) result.add(lx[i], ly[i], lz[i]);
		}
		return (result.size() < 2) ? null : result;
	}

	/**
	 * 平面の折線を TIN の標高で3次元化し、TIN の上にある部分毎に出力先に送る
	 * @return 送った折線の数
	 */
	public int processTo3DMulti(int coordN, double[] x, double[] y, Object source) {
		if (dest3DPolyline == null) {
			Chk.wrt("TriPointTile::processTo3DMulti null destination");
			return 0;
		}
		Polyline3d line = processTo3DSingle(coordN, x, y, source);
		if (line == null) return 0;
		int n = line.size();
		double[] lx = line.getX(), ly = line.getY(), lz = line.getZ();
		int count = 0;
		Polyline3d part = null;
		for (int i = 0; i < n; i++) {
			boolean valid = lz[i] > UNDEF_ELEVATION;
			// 前の点との中点が TIN の外なら途切れる
			if (valid && part != null && !isInTriangle((lx[i] + lx[i - 1]) * 0.5, (ly[i] + ly[i - 1]) * 0.5)) {
				count += sendPart(part, source);
				part = null;
			}
			if (!valid) {
				// A point off the TIN ends the current part.
				count += sendPart(part, source);
				part = null;
				continue;
			}
			if (part == null) part = new Polyline3d(n);
			part.add(lx[i], ly[i], lz[i]);
		}
		count += sendPart(part, source);
		return count;
	}

	private int sendPart(Polyline3d part, Object source) {
		// Parts with fewer than two points are not sent.
		if (part == null || part.size() < 2) return 0;
		dest3DPolyline.addPolyline(part, source);
		return 1;
	}

	/**
	 * 折線の標高未定(-999以下)の点に TIN の標高を設定する。
	 * termOnly なら始点と終点だけを対象とする。
	 * @return 対象の点が全て TIN 上にあれば true
	 */
	public boolean updateUndefElevation(Polyline3d polyline, boolean termOnly, Point3d work) {
		int n = polyline.size();
		double[] x = polyline.getX(), y = polyline.getY(), z = polyline.getZ();
		boolean allOn = true;
		for (int i = 0; i < n; i++) {
			// With termOnly, only the first and last points are examined.
			if (termOnly && i != 0 && i != n - 1) continue;
			if (z[i] > UNDEF_ELEVATION) continue;
			work.x = x[i];
			work.y = y[i];
			// Points that stay off the TIN keep their height and make the result false.
			if (getElevationOnTin(work)) polyline.setZ(i, work.z);
			else allOn = false;
		}
		return allOn;
	}

	//////////////////////////////////////////////////////////////////////
	// 外形線・交線

	/**
	 * 1つの三角形だけが持つ辺をつないだ外形線(閉じた折線)。
	 * 外周は右回り、穴は左回りになる。無ければ null
	 */
	public Polyline3d[] createOutline() {
		NetWork net = new NetWork(getRec2d(), triPointList.size() * 3);
		for (TriPoint t : triPointList) {
			// Zero-area triangles are left out, so they add no sides to the outline.
			if (t.getArea2D() == 0.0) continue;
			net.addTriangle(t.apex0.x, t.apex0.y, t.apex0.z, t.apex1.x, t.apex1.y, t.apex1.z,
				t.apex2.x, t.apex2.y, t.apex2.z);
		}
		return net.createOutlinePolyline3d();
	}

	/**
	 * TIN と平面の交線
	 */
	public Polyline3d[] getTinPlaneBoundary(Plane3d plane) {
		NetWork net = new NetWork(getRec2d(), triPointList.size());
		int count = 0;
		for (TriPoint triPoint : triPointList) {
			Point3d[] apex = {triPoint.apex0, triPoint.apex1, triPoint.apex2};
			double[] d = new double[3];
			// 平面のどちら側かが要るので符号付きの値（getDistanceFromPlane は絶対値）
			for (int k = 0; k < 3; k++) d[k] = plane.getParemeterA() * apex[k].x + plane.getParemeterB() * apex[k].y
				+ plane.getParemeterC() * apex[k].z + plane.getParemeterD();
			ArrayList<Point3d> cross = new ArrayList<Point3d>(2);
			for (int k = 0; k < 3; k++) {
				Point3d a = apex[k], b = apex[(k + 1) % 3];
				double da = d[k], db = d[(k + 1) % 3];
				if ((da < 0.0 && db > 0.0) || (da > 0.0 && db < 0.0)) {
					// When the ends of an edge lie on opposite sides of the plane, the crossing is
					// at t = da / (da − db). Example: da 2 and db −6 give t 0.25.
					double t = da / (da - db);
					addDistinct(cross, new Point3d(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t));
				} else if (da == 0.0) {
					addDistinct(cross, new Point3d(a));
				}
			}
			// Only triangles cut in exactly two points form a segment. A triangle that just
			// touches the plane at one vertex adds none, and so does one lying in the plane with
			// three points.
			if (cross.size() == 2) {
				// 平面上の辺は隣の三角形と重ねない
				net.addLink(cross.get(0).x, cross.get(0).y, cross.get(0).z, null,
					cross.get(1).x, cross.get(1).y, cross.get(1).z, null, null, true);
				count++;
			}
		}
		// null means the plane does not cut the TIN.
		if (count == 0) return null;
		return createPolyline(net);
	}

	private static void addDistinct(ArrayList<Point3d> list, Point3d point) {
		for (Point3d p : list) {
			// Points within 1e-6 of each other count as one.
			if (p.distance(point) <= TOLERANCE) return;
		}
		list.add(point);
	}

	private static Polyline3d[] createPolyline(NetWork net) {
		NetPath[] path = net.getNetPath();
		// A null path array from NetWork gives null here too.
		if (path == null) return null;
		Polyline3d[] result = new Polyline3d[path.length];
		for (int i = 0; i < path.length; i++) result[i] = path[i].createPolyline3d();
		return result;
	}

	/**
	 * この TIN と三角形の交線
	 */
	public Polyline3d[] getTinTinBoundary(TriPoint triPoint, boolean isLod) {
		// The single triangle is wrapped in a one-triangle tile, so the tile-to-tile routine can
		// be reused.
		TriPointTile other = new TriPointTile(getRec2d(), 1, 1);
		other.addTriPoint(triPoint);
		return getTinTinBoundary(other, isLod);
	}

	/**
	 * この TIN と other の交線。isLod でなければ other の垂直な三角形は使わない
	 */
	public Polyline3d[] getTinTinBoundary(TriPointTile other, boolean isLod) {
		if (other == null || other.isEmpty() || isEmpty()) return null;
		NetWork net = new NetWork(getRec2d(), other.size() * 2);
		Point4d point = new Point4d();
		int count = 0;
		for (TriPoint t1 : other.triPointList) {
			// Vertical triangles of other are left out unless isLod is set.
			if (!isLod && t1.getTypeSlope() == TriPoint.TYPE_SLOPE_90_90) continue;
			Rect2d rect = new Rect2d();
			rect.expand(t1);
			// Candidates from this TIN are the triangles whose extent meets t1's extent.
			for (TriPoint t0 : collect(rect)) {
				ArrayList<Point3d> cross = new ArrayList<Point3d>(2);
				// Both directions are needed, because the ends of the intersection segment can lie
				// on either triangle's edges.
				addEdgeCross(t0, t1, point, cross);
				addEdgeCross(t1, t0, point, cross);
				// With two or more distinct points, the first two are joined as one link.
				if (cross.size() >= 2) {
					net.addLink(cross.get(0).x, cross.get(0).y, cross.get(0).z, null,
						cross.get(1).x, cross.get(1).y, cross.get(1).z, null, null, true);
					count++;
				}
			}
		}
		if (count == 0) return null;
		return createPolyline(net);
	}

	/**
	 * edgeOwner の各辺と target の交点を cross に加える
	 */
	private static void addEdgeCross(TriPoint edgeOwner, TriPoint target, Point4d point, ArrayList<Point3d> cross) {
		Point3d[] apex = {edgeOwner.apex0, edgeOwner.apex1, edgeOwner.apex2};
		for (int k = 0; k < 3; k++) {
			Point3d a = apex[k], b = apex[(k + 1) % 3];
			if (target.getIntersection(a.x, a.y, a.z, b.x, b.y, b.z, true, true, point)) {
				addDistinct(cross, new Point3d(point.x, point.y, point.z));
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 作成

	/**
	 * 複数の TIN の三角形を1つにまとめる。三角形が無ければ null
	 */
	public static TriPointTile createMerged(TriPointTile[] tileArray) {
		if (tileArray == null) return null;
		Rect2d rect = new Rect2d();
		int count = 0;
		for (TriPointTile tile : tileArray) {
			if (tile == null || tile.isEmpty()) continue;
			rect.expand(tile.getRec2d());
			count += tile.size();
		}
		// The first pass sizes the merged tile from the combined extent and the total triangle
		// count.
		if (count == 0) return null;
		TriPointTile merged = new TriPointTile(rect, count);
		for (TriPointTile tile : tileArray) {
			if (tile == null) continue;
			// The same TriPoint objects are added, not copies, so vertex edits in the merged TIN
			// also show in the source tiles.
			for (TriPoint triPoint : tile.triPointList) merged.addTriPoint(triPoint);
		}
		return merged;
	}

	public static TriPointTile createMerged(ArrayList tileList) {
		if (tileList == null) return null;
		// The raw list must hold only TriPointTile elements (or nulls, which are skipped).
		return createMerged((TriPointTile[]) tileList.toArray(new TriPointTile[tileList.size()]));
	}

	public static TriPointTile createTriPointTile(TriPoint[] triPoint) {
		return TriPointTileUtil.createTriPointTile(triPoint);
	}

	/**
	 * 最長辺が maxLength より長い三角形を除いた TIN。残りが無ければ null
	 */
	public static TriPointTile removeLongSide(TriPointTile tile, double maxLength) {
		return TriPointTileUtil.removeLongEdgeTriangle(tile, maxLength);
	}
}
