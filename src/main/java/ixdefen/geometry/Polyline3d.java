/*
 * Keeps a growable 3D polyline as three parallel coordinate arrays plus a point count, and does
 * all building, editing, matching, cleanup, thinning, elevation filling, coordinate conversion and
 * output on that one point list. Only indices below npoints are live; the arrays may be longer,
 * and insertions grow them by doubling through increaseSize. An elevation at or below -999 means
 * undefined, and most elevation steps skip it or pass it on through isUndef and interpolateZ. Many
 * methods call Geom2d or Geom3d and then read their static result fields (intersectionX,
 * parameterS, parameterT, distance2), so those reads must stay directly after the call that set
 * them. The class-wide sortType drives compareTo, so setSortType must be called before
 * Arrays.sort.
 */
package ixdefen.geometry;

import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.par.PARFileUtil;
import ixdefen.swing.DrawUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 動的配列で点列を保持する3次元ポリライン<br>
 * 標高(z)が -999 以下の点は標高未定義として扱う。
 */
public class Polyline3d implements Cloneable, Comparable {

	/** 標高未定義の値(これ以下は未定義) */
	private static final double UNDEF_ELEVATION = -999.0;

	/** 並べ替えの種類 0:2次元面積の大きい順 */
	public static final int SORT_AREA = 0;
	/** 並べ替えの種類 1:2次元長さの長い順 */
	public static final int SORT_LENGTH = 1;
	/** Arrays.sortで使う並べ替えの種類(全インスタンス共通) */
	private static int sortType = SORT_AREA;

	/** 有効な点数。配列は npoints より長いことがある */
	public int npoints;
	/** x座標の配列 */
	public double[] xpoints;
	/** y座標の配列 */
	public double[] ypoints;
	/** z座標(標高)の配列 */
	public double[] zpoints;

	//=============================================================== 作成

	/** 容量nで空のポリラインを作る */
	public Polyline3d(int n) {
		// A non-positive capacity is logged and replaced with 2, so every instance starts with
		// usable arrays.
		if (n <= 0) {
			Chk.wrt("Polyline3d::Polyline3d size=" + n);
			n = 2;
		}
		npoints = 0;
		xpoints = new double[n];
		ypoints = new double[n];
		zpoints = new double[n];
	}

	/** 点列から作成(配列はコピーする。zがnullなら標高未定義) */
	public Polyline3d(int n, double[] x, double[] y, double[] z) {
		this(n);
		// this(n) has already built an empty line of capacity 2 for such n, so the source arrays
		// are never read.
		if (n <= 0) {
			ErrorLog.println("Polyline3d::Polyline3d n=" + n);
			return;
		}
		System.arraycopy(x, 0, xpoints, 0, n);
		System.arraycopy(y, 0, ypoints, 0, n);
		if (z != null) {
			System.arraycopy(z, 0, zpoints, 0, n);
		} else {
			// Without z every point is marked -999 instead of being left at 0, which would read as
			// a real elevation.
			Arrays.fill(zpoints, 0, n, UNDEF_ELEVATION);
		}
		npoints = n;
	}

	/** 平面の点列から作成(標高は未定義) */
	public Polyline3d(int n, double[] x, double[] y) {
		// Passes -999 as the common elevation, so every point comes out undefined.
		this(n, x, y, UNDEF_ELEVATION);
	}

	/** 平面の点列と共通の標高から作成 */
	public Polyline3d(int n, double[] x, double[] y, double z) {
		// The null z first fills -999, and the common elevation then overwrites it for the n
		// points.
		this(n, x, y, null);
		if (n > 0) {
			Arrays.fill(zpoints, 0, n, z);
		}
	}

	/** Point3dのリストから作成 */
	public Polyline3d(ArrayList list) {
		// The capacity equals the list size; every element must be a Point3d, or the cast throws
		// ClassCastException.
		this(list.size());
		for (int i = 0; i < list.size(); i++) {
			Point3d p = (Point3d) list.get(i);
			addLast(p.x, p.y, p.z);
		}
	}

	/** 2点の線分を作成 */
	public Polyline3d(Point3d p0, Point3d p1) {
		this(2);
		addLast(p0.x, p0.y, p0.z);
		addLast(p1.x, p1.y, p1.z);
	}

	/** 配列もコピーする */
	public Object clone() {
		try {
			Polyline3d dest = (Polyline3d) super.clone();
			// The clone gets fresh arrays sized to the point count (at least 2), so spare capacity
			// is dropped. super.clone alone would leave both objects sharing the same coordinate
			// arrays.
			int size = Math.max(npoints, 2);
			dest.xpoints = new double[size];
			dest.ypoints = new double[size];
			dest.zpoints = new double[size];
			if (npoints > 0) {
				System.arraycopy(xpoints, 0, dest.xpoints, 0, npoints);
				System.arraycopy(ypoints, 0, dest.ypoints, 0, npoints);
				System.arraycopy(zpoints, 0, dest.zpoints, 0, npoints);
			}
			return dest;
		} catch (CloneNotSupportedException e) {
			// Cloneable をサポートしているので，ここは実行されない．
			throw new InternalError();
		}
	}

	/** 平面のポリラインを作る */
	public Polyline2d createPolyline2d() {
		return new Polyline2d(npoints, xpoints, ypoints);
	}

	/**
	 * 並べ替えの種類を設定する(Arrays.sortの前に呼ぶ)
	 * @param type SORT_AREA(0):2次元面積の大きい順、SORT_LENGTH(1):2次元長さの長い順
	 */
	public static void setSortType(int type) {
		// Only 0 and 1 are accepted. Any other value is logged, and the previous type stays in
		// force for all instances.
		switch (type) {
		case SORT_AREA:
		case SORT_LENGTH:
			sortType = type;
			break;
		default:
			ErrorLog.println("Polyline3d::setSortType type=" + type);
		}
	}

	/** setSortTypeの種類で比較する(大きいものが前) */
	public int compareTo(Object object) {
		// The arguments to Double.compare are swapped, so larger values sort first. Area is
		// compared signed here, while sortByArea uses the absolute value.
		Polyline3d other = (Polyline3d) object;
		double value0;
		double value1;
		if (sortType == SORT_LENGTH) {
			value0 = getLength2D();
			value1 = other.getLength2D();
		} else {
			value0 = getArea2D();
			value1 = other.getArea2D();
		}
		return Double.compare(value1, value0);
	}

	/** 2次元面積の絶対値の小さい順に並べ替える(最後が最大) */
	public static void sortByArea(Polyline3d[] polyline3d) {
		if (polyline3d == null || polyline3d.length < 2) {
			return;
		}
		// The absolute areas are computed once, and an index array is sorted by them, so getArea2D
		// is not recomputed in every comparison. The order is ascending, so the largest ring ends
		// up last.
		final double[] area = new double[polyline3d.length];
		Integer[] order = new Integer[polyline3d.length];
		for (int i = 0; i < polyline3d.length; i++) {
			area[i] = Math.abs(polyline3d[i].getArea2D());
			order[i] = Integer.valueOf(i);
		}
		Arrays.sort(order, (a, b) -> Double.compare(area[a.intValue()], area[b.intValue()]));
		// The old order is copied first, because the loop below overwrites the caller's array in
		// place.
		Polyline3d[] copy = polyline3d.clone();
		for (int i = 0; i < order.length; i++) {
			polyline3d[i] = copy[order[i].intValue()];
		}
	}

	//=============================================================== 点の追加・削除

	/** 容量を2倍にする */
	private void increaseSize() {
		int size = (xpoints == null) ? 0 : xpoints.length;
		// Doubles the current length with a floor of 2, so capacities go 2, 4, 8, and an empty
		// array grows too.
		int newSize = Math.max(size * 2, 2);
		double[] x = new double[newSize];
		double[] y = new double[newSize];
		double[] z = new double[newSize];
		// Only the live prefix is copied; leftovers beyond npoints are not carried over.
		if (npoints > 0) {
			System.arraycopy(xpoints, 0, x, 0, npoints);
			System.arraycopy(ypoints, 0, y, 0, npoints);
			System.arraycopy(zpoints, 0, z, 0, npoints);
		}
		xpoints = x;
		ypoints = y;
		zpoints = z;
	}

	/** 末尾に点を追加する(同じ点でも追加する) */
	public void add(double x, double y, double z) {
		addLast(x, y, z);
	}

	/**
	 * 末尾に点を追加する
	 * @param checkSame trueなら最後の点と同じ位置(許容値内)の点は追加しない
	 */
	public void add(double x, double y, double z, boolean checkSame) {
		// The tolerance check is against the last point only, so a match to an earlier vertex is
		// still appended.
		if (checkSame && npoints > 0
				&& Geom3d.isSame(x, y, z, xpoints[npoints - 1], ypoints[npoints - 1], zpoints[npoints - 1])) {
			return;
		}
		addLast(x, y, z);
	}

	/** 末尾に点を追加する */
	public void add(Point3d p) {
		addLast(p.x, p.y, p.z);
	}

	/**
	 * index番目に点を挿入する(indexがsize()なら末尾)
	 * @return 挿入できればtrue
	 */
	public boolean add(int index, double x, double y, double z) {
		// An index equal to npoints is allowed and appends at the end.
		if (index < 0 || npoints < index) {
			ErrorLog.println("Polyline3d::add index=" + index + " npoints=" + npoints);
			return false;
		}
		if (xpoints.length == npoints) {
			increaseSize();
		}
		// Shifts the tail one slot to the right. System.arraycopy copies correctly even when
		// source and destination overlap.
		System.arraycopy(xpoints, index, xpoints, index + 1, npoints - index);
		System.arraycopy(ypoints, index, ypoints, index + 1, npoints - index);
		System.arraycopy(zpoints, index, zpoints, index + 1, npoints - index);
		xpoints[index] = x;
		ypoints[index] = y;
		zpoints[index] = z;
		npoints++;
		return true;
	}

	/** index番目に点を挿入する */
	public boolean add(int index, Point3d p) {
		return add(index, p.x, p.y, p.z);
	}

	/** 先頭に点を追加する */
	public void addFirst(double x, double y, double z) {
		add(0, x, y, z);
	}

	/** 先頭に点を追加する */
	public void addFirst(Point3d p) {
		add(0, p.x, p.y, p.z);
	}

	/** 末尾に点を追加する */
	public void addLast(double x, double y, double z) {
		if (xpoints.length == npoints) {
			increaseSize();
		}
		xpoints[npoints] = x;
		ypoints[npoints] = y;
		zpoints[npoints] = z;
		npoints++;
	}

	/** 末尾に点を追加する */
	public void addLast(Point3d p) {
		addLast(p.x, p.y, p.z);
	}

	/** 線をつなぐ：最後の点と座標が一致する点は追加しない */
	public void append(double x, double y, double z) {
		// Uses exact equality, unlike add with checkSame, which uses Geom3d tolerance.
		if (npoints > 0 && xpoints[npoints - 1] == x && ypoints[npoints - 1] == y && zpoints[npoints - 1] == z) {
			return;
		}
		addLast(x, y, z);
	}

	/** 線をつなぐ：他の線の点を末尾に加える(つなぎ目の同じ点は1つにする) */
	public void append(Polyline3d polyline3d) {
		// Each point is checked against the current last point, so a shared joint appears once.
		// For example, [A,B] appended with [B,C] gives [A,B,C], and repeated points inside the
		// added line also collapse.
		for (int i = 0; i < polyline3d.npoints; i++) {
			append(polyline3d.xpoints[i], polyline3d.ypoints[i], polyline3d.zpoints[i]);
		}
	}

	/** index番目の点を削除する */
	public final void remove(int index) {
		if (index < 0 || npoints <= index) {
			ErrorLog.println("Polyline3d::remove index=" + index + " npoints=" + npoints);
			return;
		}
		// Shifts the tail left by one. The stale last slot stays in the arrays but lies beyond
		// npoints.
		System.arraycopy(xpoints, index + 1, xpoints, index, npoints - index - 1);
		System.arraycopy(ypoints, index + 1, ypoints, index, npoints - index - 1);
		System.arraycopy(zpoints, index + 1, zpoints, index, npoints - index - 1);
		npoints--;
	}

	/**
	 * 指定点と同じ位置(許容値内)の点をすべて削除する
	 * @return 削除した点があればtrue
	 */
	public boolean remove(double x, double y, double z) {
		// Compacts in place by copying each survivor down to slot count, which keeps the order.
		// For example, [A,B,A,C] with A removed gives [B,C].
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			if (Geom3d.isSame(x, y, z, xpoints[i], ypoints[i], zpoints[i])) {
				continue;
			}
			setPoint(count++, i);
		}
		boolean removed = (count != npoints);
		npoints = count;
		return removed;
	}

	/** 最後の点を削除する */
	public final void removeLast() {
		if (npoints <= 0) {
			ErrorLog.println("Polyline3d::removeLast npoints=" + npoints);
			return;
		}
		// Only the count drops; the coordinates stay in the arrays beyond npoints.
		npoints--;
	}

	/** 点数を0にする(容量は残す) */
	public void clear() {
		npoints = 0;
	}

	/** 配列の容量を点数に合わせる */
	public void trimToSize() {
		// Lines with fewer than two points are left alone, so the arrays never shrink below the
		// two slots that the constructors and clone keep.
		if (xpoints.length == npoints || npoints < 2) {
			return;
		}
		xpoints = Arrays.copyOf(xpoints, npoints);
		ypoints = Arrays.copyOf(ypoints, npoints);
		zpoints = Arrays.copyOf(zpoints, npoints);
	}

	/** 閉じていなければ始点を末尾に加えて閉じる */
	public void close() {
		// Closing needs at least three points to form an area.
		if (npoints < 3) {
			ErrorLog.println("Polyline3d::close npoints=" + npoints);
			return;
		}
		// isClosed2D needs four points, so a three-point line always gets its start appended,
		// giving [A,B,C,A].
		if (isClosed2D()) {
			return;
		}
		addLast(xpoints[0], ypoints[0], zpoints[0]);
	}

	// from番目の点をto番目に写す
	private void setPoint(int to, int from) {
		xpoints[to] = xpoints[from];
		ypoints[to] = ypoints[from];
		zpoints[to] = zpoints[from];
	}

	//=============================================================== 点の取得

	/** 点数 */
	public final int size() {
		return npoints;
	}

	/** ポリライン配列の点数の合計 */
	public static int size(Polyline3d[] polyline3d) {
		// A null array gives 0, and null elements are skipped.
		if (polyline3d == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < polyline3d.length; i++) {
			if (polyline3d[i] != null) {
				count += polyline3d[i].npoints;
			}
		}
		return count;
	}

	/** x座標の配列(内部配列。長さはsize()より長いことがある) */
	public final double[] getX() {
		// Returns the live array, not a copy. Writes go straight into this polyline, and entries
		// at npoints and beyond are leftovers.
		return xpoints;
	}

	/** y座標の配列(内部配列) */
	public final double[] getY() {
		return ypoints;
	}

	/** z座標の配列(内部配列) */
	public final double[] getZ() {
		return zpoints;
	}

	/** index番目のx座標(範囲外は-999) */
	public final double getX(int index) {
		// An out-of-range index is logged and returns -999, for x and y as well as z.
		if (!isValidIndex(index, "getX")) {
			return UNDEF_ELEVATION;
		}
		return xpoints[index];
	}

	/** index番目のy座標(範囲外は-999) */
	public final double getY(int index) {
		if (!isValidIndex(index, "getY")) {
			return UNDEF_ELEVATION;
		}
		return ypoints[index];
	}

	/** index番目のz座標(範囲外は-999) */
	public final double getZ(int index) {
		if (!isValidIndex(index, "getZ")) {
			return UNDEF_ELEVATION;
		}
		return zpoints[index];
	}

	// 番号が範囲内か
	private boolean isValidIndex(int index, String name) {
		if (index < 0 || npoints <= index) {
			ErrorLog.println("Polyline3d::" + name + " index=" + index + " npoints=" + npoints);
			return false;
		}
		return true;
	}

	/** index番目の点をpに設定する(範囲外ならpは変えない) */
	public void get(int index, Point3d p) {
		if (!isValidIndex(index, "get")) {
			return;
		}
		// When the index is out of range, p is left unchanged.
		p.set(xpoints[index], ypoints[index], zpoints[index]);
	}

	/** 始点をpに設定する */
	public void getFirst(Point3d p) {
		get(0, p);
	}

	/** 終点をpに設定する */
	public void getLast(Point3d p) {
		get(npoints - 1, p);
	}

	/** index番目の点を新しいPoint3dで返す(範囲外はnull) */
	public Point3d createPoint3d(int index) {
		if (!isValidIndex(index, "createPoint3d")) {
			return null;
		}
		return new Point3d(xpoints[index], ypoints[index], zpoints[index]);
	}

	/** 途中の点(index番目の頂点)を返す(範囲外はnull) */
	public Point3d getMiddlePoint(int index) {
		return createPoint3d(index);
	}

	/** 始点(点が無ければnull) */
	public Point3d getFirstPoint() {
		if (npoints <= 0) {
			return null;
		}
		return new Point3d(xpoints[0], ypoints[0], zpoints[0]);
	}

	/** 終点(点が無ければnull) */
	public Point3d getLastPoint() {
		if (npoints <= 0) {
			return null;
		}
		return new Point3d(xpoints[npoints - 1], ypoints[npoints - 1], zpoints[npoints - 1]);
	}

	/**
	 * 参照点
	 * @param isFirst trueなら始点、falseなら終点
	 */
	public Point3d getReferPoint(boolean isFirst) {
		return isFirst ? getFirstPoint() : getLastPoint();
	}

	/** 始点と2番目の点の中点(1点ならその点) */
	public Point3d getFirstSecondPoint() {
		if (npoints < 2) {
			return getFirstPoint();
		}
		// Plan coordinates are averaged directly, but the elevation goes through interpolateZ, so
		// an undefined end makes the midpoint undefined.
		return new Point3d((xpoints[0] + xpoints[1]) / 2.0, (ypoints[0] + ypoints[1]) / 2.0,
				interpolateZ(zpoints[0], zpoints[1], 0.5));
	}

	/** 始点のx座標(点が無ければ0) */
	public double getFirstX() {
		// An empty line logs through Chk and gives 0 for x and y, but -999 for z.
		if (npoints <= 0) {
			Chk.wrt("Polyline3d::getFirstX npoints=" + npoints);
			return 0.0;
		}
		return xpoints[0];
	}

	/** 始点のy座標(点が無ければ0) */
	public double getFirstY() {
		if (npoints <= 0) {
			Chk.wrt("Polyline3d::getFirstY npoints=" + npoints);
			return 0.0;
		}
		return ypoints[0];
	}

	/** 始点のz座標(点が無ければ-999) */
	public double getFirstZ() {
		if (npoints <= 0) {
			Chk.wrt("Polyline3d::getFirstZ npoints=" + npoints);
			return UNDEF_ELEVATION;
		}
		return zpoints[0];
	}

	/** 終点のz座標(点が無ければ-999) */
	public double getLastZ() {
		if (npoints <= 0) {
			Chk.wrt("Polyline3d::getLastZ npoints=" + npoints);
			return UNDEF_ELEVATION;
		}
		return zpoints[npoints - 1];
	}

	/** 南西端(x+yが最小)の頂点 */
	public Point3d getPoint3dSouthWest() {
		if (npoints <= 0) {
			return null;
		}
		int index = 0;
		for (int i = 1; i < npoints; i++) {
			// Minimising x+y picks the vertex furthest along the south-west diagonal. The
			// comparison is strict, so ties keep the earliest vertex.
			if (xpoints[i] + ypoints[i] < xpoints[index] + ypoints[index]) {
				index = i;
			}
		}
		return createPoint3d(index);
	}

	/** 南西端(x+yが最小)の頂点を作る */
	public Point3d createPoint3dSouthWest() {
		return getPoint3dSouthWest();
	}

	/** 標高が最も低い頂点(標高未定義の点は除く。すべて未定義ならnull) */
	public Point3d createPoint3dLowest() {
		int index = -1;
		for (int i = 0; i < npoints; i++) {
			if (isUndef(zpoints[i])) {
				continue;
			}
			// Undefined vertices are skipped before comparing, so -999 never wins as the lowest.
			if (index < 0 || zpoints[i] < zpoints[index]) {
				index = i;
			}
		}
		return (index < 0) ? null : createPoint3d(index);
	}

	/**
	 * 閉じた線の外側で、西端の頂点から西へdistance離れた点
	 */
	public Point3d createOutsidePoint(double distance) {
		if (npoints <= 0) {
			return null;
		}
		int index = 0;
		for (int i = 1; i < npoints; i++) {
			if (xpoints[i] < xpoints[index]) {
				index = i;
			}
		}
		// Steps left of the minimum-x vertex by |distance|, so the sign of distance does not
		// matter. The point lies outside the bounding box, and hence outside any ring through
		// these vertices, whenever distance is non-zero.
		return new Point3d(xpoints[index] - Math.abs(distance), ypoints[index], zpoints[index]);
	}

	//=============================================================== 座標の設定

	/** index番目の点を設定する */
	public final void setXYZ(int index, double x, double y, double z) {
		if (!isValidIndex(index, "setXYZ")) {
			return;
		}
		xpoints[index] = x;
		ypoints[index] = y;
		zpoints[index] = z;
	}

	/** index番目の点を設定する */
	public final void setXYZ(int index, Point3d p) {
		setXYZ(index, p.x, p.y, p.z);
	}

	/** index番目の平面座標を設定する */
	public final void setXY(int index, double x, double y) {
		if (!isValidIndex(index, "setXY")) {
			return;
		}
		xpoints[index] = x;
		ypoints[index] = y;
	}

	/** すべての点のy座標を設定する */
	public final void setY(double y) {
		// Only the first npoints entries change; leftover slots are untouched.
		Arrays.fill(ypoints, 0, npoints, y);
	}

	/** すべての点の標高を設定する */
	public final void setZ(double z) {
		Arrays.fill(zpoints, 0, npoints, z);
	}

	/** index番目の標高を設定する */
	public final void setZ(int index, double z) {
		if (!isValidIndex(index, "setZ")) {
			return;
		}
		zpoints[index] = z;
	}

	/** 標高未定義の点に標高を設定する */
	public final void setZUndef(double z) {
		// Only undefined elevations are replaced; defined ones are kept.
		for (int i = 0; i < npoints; i++) {
			if (isUndef(zpoints[i])) {
				zpoints[i] = z;
			}
		}
	}

	/** 格子の標高を頂点に設定する(格子の外の点はそのまま) */
	public void setZ(RectGridXY rectGridXY) {
		// One Point3d is reused for every query. p.z is copied back only when getAltitude returns
		// true.
		Point3d p = new Point3d();
		for (int i = 0; i < npoints; i++) {
			p.set(xpoints[i], ypoints[i], zpoints[i]);
			if (rectGridXY.getAltitude(p)) {
				zpoints[i] = p.z;
			}
		}
	}

	/** TINの標高を頂点に設定する(TINの外の点はそのまま) */
	public void setZ(TriPointTile triPointTile) {
		Point3d p = new Point3d();
		for (int i = 0; i < npoints; i++) {
			p.set(xpoints[i], ypoints[i], zpoints[i]);
			// The same pattern as the grid version: the TIN fills p.z and reports success, and
			// only then is the vertex updated.
			if (triPointTile.getElevationOnTin(p)) {
				zpoints[i] = p.z;
			}
		}
	}

	//=============================================================== 長さ・面積・範囲

	/** 平面の長さ */
	public double getLength2D() {
		return Geom2d.getLength(npoints, xpoints, ypoints);
	}

	/** 標高を含めた長さ */
	public double getLength3D() {
		double length = 0.0;
		for (int i = 1; i < npoints; i++) {
			double dx = xpoints[i] - xpoints[i - 1];
			double dy = ypoints[i] - ypoints[i - 1];
			double dz = zpoints[i] - zpoints[i - 1];
			length += Math.sqrt(dx * dx + dy * dy + dz * dz);
		}
		return length;
	}

	/** 多角形とみなした平面の符号付き面積(反時計回りで正) */
	public final double getArea2D() {
		return Geom2d.getArea(npoints, xpoints, ypoints);
	}

	/** YZ平面に投影した符号付き面積 */
	public final double getAreaYZ() {
		return Geom2d.getArea(npoints, ypoints, zpoints);
	}

	/** ZX平面に投影した符号付き面積 */
	public final double getAreaZX() {
		return Geom2d.getArea(npoints, zpoints, xpoints);
	}

	/** 始点と終点の平面距離 */
	public double getGap2D() {
		if (npoints < 2) {
			return 0.0;
		}
		return Math.hypot(xpoints[npoints - 1] - xpoints[0], ypoints[npoints - 1] - ypoints[0]);
	}

	/** 標高の最大値(未定義を除く。すべて未定義なら-999) */
	public double getMaxZ() {
		// Starting at negative infinity lets the first defined value win. If no value is defined,
		// the infinity survives and is mapped to -999.
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i]) && zpoints[i] > max) {
				max = zpoints[i];
			}
		}
		return (max == Double.NEGATIVE_INFINITY) ? UNDEF_ELEVATION : max;
	}

	/** 標高の最小値(未定義を除く。すべて未定義なら-999) */
	public double getMinZ() {
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i]) && zpoints[i] < min) {
				min = zpoints[i];
			}
		}
		return (min == Double.POSITIVE_INFINITY) ? UNDEF_ELEVATION : min;
	}

	/** 頂点の標高の平均(未定義を除く。すべて未定義なら-999) */
	public double getAverageElevation() {
		double sum = 0.0;
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				sum += zpoints[i];
				count++;
			}
		}
		// A count of zero means every point is undefined, which also covers an empty line.
		return (count == 0) ? UNDEF_ELEVATION : sum / count;
	}

	/** 線分の最大傾斜角(度)。標高未定義の線分と長さ0の線分は除く */
	public double getMaxTiltAngleDegree() {
		// Starts at 0, so a line with no usable segment reports 0 degrees.
		double max = 0.0;
		for (int i = 1; i < npoints; i++) {
			if (isUndef(zpoints[i - 1]) || isUndef(zpoints[i])) {
				continue;
			}
			double length = Math.hypot(xpoints[i] - xpoints[i - 1], ypoints[i] - ypoints[i - 1]);
			double dz = Math.abs(zpoints[i] - zpoints[i - 1]);
			// Only segments with no 3D extent are skipped. A purely vertical step (plan 0, dz > 0)
			// gives atan2 = 90 degrees, and plan 10 with rise 10 gives 45.
			if (length == 0.0 && dz == 0.0) {
				continue;
			}
			double degree = Math.toDegrees(Math.atan2(dz, length));
			if (degree > max) {
				max = degree;
			}
		}
		return max;
	}

	/** 点列を囲む矩形をrに設定する */
	public void getRectangle(Rect2d r) {
		// With no points the rectangle is left inverted, with min at +infinity and max at
		// -infinity.
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < npoints; i++) {
			minX = Math.min(minX, xpoints[i]);
			minY = Math.min(minY, ypoints[i]);
			maxX = Math.max(maxX, xpoints[i]);
			maxY = Math.max(maxY, ypoints[i]);
		}
		r.minX = minX;
		r.minY = minY;
		r.maxX = maxX;
		r.maxY = maxY;
	}

	/** 点列を囲む直方体をrに設定する(標高未定義の点は標高の範囲に含めない) */
	public void getRectangle(Rect3d r) {
		double minX = Double.POSITIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < npoints; i++) {
			minX = Math.min(minX, xpoints[i]);
			minY = Math.min(minY, ypoints[i]);
			maxX = Math.max(maxX, xpoints[i]);
			maxY = Math.max(maxY, ypoints[i]);
			// Undefined elevations are left out of the z range. If all are undefined, minZ stays
			// +infinity and maxZ stays -infinity.
			if (!isUndef(zpoints[i])) {
				minZ = Math.min(minZ, zpoints[i]);
				maxZ = Math.max(maxZ, zpoints[i]);
			}
		}
		r.minX = minX;
		r.minY = minY;
		r.minZ = minZ;
		r.maxX = maxX;
		r.maxY = maxY;
		r.maxZ = maxZ;
	}

	/** 点列を囲む矩形を作る */
	public Rect2d createRect2d() {
		Rect2d r = new Rect2d();
		getRectangle(r);
		return r;
	}

	/** 点列を囲む直方体を作る */
	public Rect3d createRect3d() {
		Rect3d r = new Rect3d();
		getRectangle(r);
		return r;
	}

	/** 重心の計算に頂点を加える */
	public void calcBaryCenter(BaryCenter baryCenter) {
		baryCenter.addPolyline(this);
	}
	//=============================================================== 判定

	// 標高未定義か
	private static boolean isUndef(double z) {
		// Any value at or below -999 counts as undefined, not only exactly -999.
		return z <= UNDEF_ELEVATION;
	}

	// 2点間を割合rateで補間した標高(片方が未定義なら未定義)
	private static double interpolateZ(double z0, double z1, double rate) {
		// An undefined end makes the result -999, so -999 is never blended into a real elevation.
		// With real ends, 10 to 20 at rate 0.25 gives 12.5.
		if (isUndef(z0) || isUndef(z1)) {
			return UNDEF_ELEVATION;
		}
		return z0 + (z1 - z0) * rate;
	}

	// 番号+区間内の位置parameterでの標高
	private double getZAtParameter(double parameter) {
		// parameter is a vertex index plus a fraction, so 2.25 lies a quarter of the way from
		// vertex 2 to vertex 3. Values at or beyond the last vertex clamp to its elevation, and
		// negative values clamp to the first.
		int index = (int) Math.floor(parameter);
		if (index >= npoints - 1) {
			return zpoints[npoints - 1];
		}
		if (index < 0) {
			return zpoints[0];
		}
		return interpolateZ(zpoints[index], zpoints[index + 1], parameter - index);
	}

	/** 閉じた線か(4点以上で始点と終点が許容値内で同じ3次元の位置) */
	public boolean isClosed() {
		// Four points is the least a ring can have (a triangle plus the repeated start). The
		// comparison includes elevation, so a ring whose ends differ in z is not closed here.
		if (npoints < 4) {
			return false;
		}
		return Geom3d.isSame(xpoints[0], ypoints[0], zpoints[0],
				xpoints[npoints - 1], ypoints[npoints - 1], zpoints[npoints - 1]);
	}

	/** 閉じた線か(4点以上で始点と終点が許容値内で同じ平面の位置) */
	public boolean isClosed2D() {
		if (npoints < 4) {
			return false;
		}
		return Geom2d.isSame(xpoints[0], ypoints[0], xpoints[npoints - 1], ypoints[npoints - 1]);
	}

	/** 閉じた線か(3次元) */
	public boolean isClosed3D() {
		return isClosed();
	}

	/** 完全に閉じた線か(4点以上で始点と終点の平面座標が等しい) */
	public boolean isClosedStrict() {
		if (npoints < 4) {
			return false;
		}
		// Exact plan equality; elevation is ignored.
		return xpoints[0] == xpoints[npoints - 1] && ypoints[0] == ypoints[npoints - 1];
	}

	/** 始点と終点が3次元で同じ位置か(点数は問わない) */
	public boolean isSameInitTerm3D() {
		// Unlike isClosed, two points are enough here.
		if (npoints < 2) {
			return false;
		}
		return Geom3d.isSame(xpoints[0], ypoints[0], zpoints[0],
				xpoints[npoints - 1], ypoints[npoints - 1], zpoints[npoints - 1]);
	}

	/** すべての点の標高が未定義か */
	public boolean isUndefElevation() {
		// An empty line returns true.
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				return false;
			}
		}
		return true;
	}

	/** すべての点の標高が0か */
	public boolean isZeroElevation() {
		// Exact comparison with 0.0. An empty line returns true.
		for (int i = 0; i < npoints; i++) {
			if (zpoints[i] != 0.0) {
				return false;
			}
		}
		return true;
	}

	/** すべての点のx座標が等しいか */
	public boolean isSameX() {
		return isSameValue(xpoints);
	}

	/** すべての点のy座標が等しいか */
	public boolean isSameY() {
		return isSameValue(ypoints);
	}

	/** すべての点の標高が等しいか */
	public boolean isSameZ() {
		return isSameValue(zpoints);
	}

	private boolean isSameValue(double[] values) {
		// Also returns true for zero or one point, because the loop never runs.
		for (int i = 1; i < npoints; i++) {
			if (values[i] != values[0]) {
				return false;
			}
		}
		return true;
	}

	/** すべての点が3次元で同じ位置か(長さの無い線) */
	public boolean isSameXYZ() {
		for (int i = 1; i < npoints; i++) {
			// Every point is compared with the first, not with its neighbour.
			if (!Geom3d.isSame(xpoints[0], ypoints[0], zpoints[0], xpoints[i], ypoints[i], zpoints[i])) {
				return false;
			}
		}
		return true;
	}

	/** 始点が平面で同じ位置(許容値内)か */
	public boolean isFirstPoint(double x, double y) {
		return npoints > 0 && Geom2d.isSame(x, y, xpoints[0], ypoints[0]);
	}

	/** 始点が3次元で同じ位置(許容値内)か */
	public boolean isFirstPoint(double x, double y, double z) {
		return npoints > 0 && Geom3d.isSame(x, y, z, xpoints[0], ypoints[0], zpoints[0]);
	}

	/** 始点が3次元で同じ位置(許容値内)か */
	public boolean isFirstPoint(Point3d p) {
		return isFirstPoint(p.x, p.y, p.z);
	}

	/** 終点が平面で同じ位置(許容値内)か */
	public boolean isLastPoint(double x, double y) {
		return npoints > 0 && Geom2d.isSame(x, y, xpoints[npoints - 1], ypoints[npoints - 1]);
	}

	/** 平面で同じ位置(許容値内)の頂点の番号(無ければ-1) */
	public int hasSamePoint(double x, double y) {
		return hasSamePoint(x, y, true);
	}

	/**
	 * 平面で同じ位置の頂点の番号(無ければ-1)
	 * @param useMapTolerance falseなら座標が厳密に等しい点に限る
	 */
	public final int hasSamePoint(double x, double y, boolean useMapTolerance) {
		// Returns the first match in vertex order, not the nearest one.
		for (int i = 0; i < npoints; i++) {
			if (Geom2d.isSame(x, y, xpoints[i], ypoints[i], useMapTolerance)) {
				return i;
			}
		}
		return -1;
	}

	/** 3次元で同じ位置(許容値内)の頂点の番号(無ければ-1) */
	public int hasSamePoint(double x, double y, double z) {
		for (int i = 0; i < npoints; i++) {
			if (Geom3d.isSame(x, y, z, xpoints[i], ypoints[i], zpoints[i])) {
				return i;
			}
		}
		return -1;
	}

	/** 3次元で同じ位置(許容値内)の頂点の番号(無ければ-1) */
	public int getIndexPoint(double x, double y, double z) {
		return hasSamePoint(x, y, z);
	}

	/**
	 * 平面で同じ位置の頂点が他にもある最初の頂点の番号(無ければ-1)
	 * 閉じた線の始点と終点は除く
	 */
	public int hasSamePoint2D() {
		// For a ring the repeated end point is left out, so the closing duplicate is not reported.
		// The index returned is the earlier of the two matching vertices.
		int last = isClosed2D() ? npoints - 1 : npoints;
		for (int i = 0; i < last; i++) {
			for (int j = i + 1; j < last; j++) {
				if (Geom2d.isSame(xpoints[i], ypoints[i], xpoints[j], ypoints[j])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 連続した3頂点(順方向または逆方向)を持つか
	 */
	public boolean hasSamePolyline(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2) {
		// Each interior vertex is tried as the middle point, and its neighbours must then match 0
		// and 2 either forward or reversed, all within 3D tolerance.
		for (int i = 2; i < npoints; i++) {
			if (!Geom3d.isSame(x1, y1, z1, xpoints[i - 1], ypoints[i - 1], zpoints[i - 1])) {
				continue;
			}
			if (Geom3d.isSame(x0, y0, z0, xpoints[i - 2], ypoints[i - 2], zpoints[i - 2])
					&& Geom3d.isSame(x2, y2, z2, xpoints[i], ypoints[i], zpoints[i])) {
				return true;
			}
			if (Geom3d.isSame(x2, y2, z2, xpoints[i - 2], ypoints[i - 2], zpoints[i - 2])
					&& Geom3d.isSame(x0, y0, z0, xpoints[i], ypoints[i], zpoints[i])) {
				return true;
			}
		}
		return false;
	}

	/** 0から1への向きの線分を持つか(許容値内) */
	public boolean hasSameSegment(double x0, double y0, double x1, double y1) {
		return hasSameSegment(x0, y0, x1, y1, true);
	}

	/**
	 * 0から1への向きの線分を持つか
	 * @param useMapTolerance falseなら座標が厳密に等しい場合に限る
	 */
	public boolean hasSameSegment(double x0, double y0, double x1, double y1, boolean useMapTolerance) {
		for (int i = 1; i < npoints; i++) {
			// Direction matters: a match needs vertex i-1 on point 0 and vertex i on point 1.
			if (Geom2d.isSame(x0, y0, xpoints[i - 1], ypoints[i - 1], useMapTolerance)
					&& Geom2d.isSame(x1, y1, xpoints[i], ypoints[i], useMapTolerance)) {
				return true;
			}
		}
		return false;
	}

	/** 0-1の線分をどちらかの向きで持つか(許容値内) */
	public boolean hasSameSegmentForwardReverse(double x0, double y0, double x1, double y1) {
		return hasSameSegment(x0, y0, x1, y1, true) || hasSameSegment(x1, y1, x0, y0, true);
	}

	/**
	 * 点数と平面の座標が同じ線か。閉じた線は始点がずれていてもよい
	 * @param useMapTolerance falseなら座標が厳密に等しい場合に限る
	 * @param allowReverse trueなら逆向きでもよい
	 */
	public boolean hasSameSegment(int n, double[] x, double[] y, boolean useMapTolerance, boolean allowReverse) {
		// The point counts must match exactly, so a line with extra collinear vertices never
		// counts as the same here.
		if (n != npoints || n == 0) {
			return false;
		}
		// The lines are treated as rings only if both this line and the given one are closed.
		boolean closed = n >= 4 && Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1], useMapTolerance) && isClosed2D();
		if (!closed) {
			// Open lines are compared straight or, with allowReverse, from the other end: shift
			// n-1 with reverse maps vertex i to n-1-i.
			return isSameOrder(n, x, y, 0, false, useMapTolerance)
					|| (allowReverse && isSameOrder(n, x, y, n - 1, true, useMapTolerance));
		}
		// 閉じた線は始点の位置を問わない(最後の点は始点と同じ)
		int m = n - 1;
		// For rings the repeated end is dropped (m = n-1) and every start offset is tried. For
		// example, [A,B,C,A] matches [B,C,A,B] at shift 2.
		for (int shift = 0; shift < m; shift++) {
			if (isSameOrder(m, x, y, shift, false, useMapTolerance)) {
				return true;
			}
			if (allowReverse && isSameOrder(m, x, y, shift, true, useMapTolerance)) {
				return true;
			}
		}
		return false;
	}

	// 頂点iが点列の(shift+i)番目(reverseなら(shift-i)番目)と一致するか。番号はmで巡回する
	private boolean isSameOrder(int m, double[] x, double[] y, int shift, boolean reverse, boolean useMapTolerance) {
		for (int i = 0; i < m; i++) {
			// Indices wrap modulo m, and adding m first keeps shift-i non-negative. For example,
			// m=3, shift=0, i=1 gives j=2.
			int j = reverse ? (shift - i + m) % m : (shift + i) % m;
			if (!Geom2d.isSame(xpoints[i], ypoints[i], x[j], y[j], useMapTolerance)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 点が線上(許容値内)にあるか
	 * @param useMapTolerance falseなら許容値なしで判定する
	 */
	public boolean isOnPolyline(double x, double y, boolean useMapTolerance) {
		return Geom2d.getParameterOnPolyline(x, y, npoints, xpoints, ypoints, useMapTolerance);
	}

	/**
	 * 線分0-1が線上にあるか(向きは問わない)
	 * @param useMapTolerance falseなら許容値なしで判定する
	 */
	public boolean isOnPolyline(double x0, double y0, double x1, double y1, boolean useMapTolerance) {
		return Geom2d.isOnPolyline(x0, y0, x1, y1, npoints, xpoints, ypoints, useMapTolerance, false, false);
	}

	/**
	 * 点列のすべての点が線上(許容値内)にあるか
	 * @param sameDirection trueなら点列の線分が線と同じ向きに重なることも調べる
	 * @param includeEnds falseなら点列の始点と終点は調べない
	 */
	public boolean isOnPolyline(int n, double[] x, double[] y, boolean sameDirection, boolean includeEnds) {
		// Without the ends only interior points are checked. When there is nothing to test (fewer
		// than three points, or none with ends included), the result is false.
		int first = includeEnds ? 0 : 1;
		int last = includeEnds ? n : n - 1;
		if (first >= last) {
			return false;
		}
		for (int i = first; i < last; i++) {
			if (!Geom2d.getParameterOnPolyline(x[i], y[i], npoints, xpoints, ypoints, true)) {
				return false;
			}
		}
		// 点列の各線分の中点が乗る線分と向きを比べる
		for (int i = 1; sameDirection && i < n; i++) {
			// Runs only when sameDirection is set. A segment whose midpoint does not land on this
			// line is skipped rather than failing the test.
			if (!Geom2d.getParameterOnPolyline((x[i - 1] + x[i]) / 2, (y[i - 1] + y[i]) / 2, npoints, xpoints, ypoints, true)) {
				continue;
			}
			// The integer part of parameterS, set by the call just above, names the segment the
			// midpoint lies on. It is capped at npoints-2 so a midpoint on the last vertex still
			// names a real segment. A negative dot product means the two run in opposite
			// directions.
			int k = Math.min((int) Geom2d.parameterS, npoints - 2);
			if ((x[i] - x[i - 1]) * (xpoints[k + 1] - xpoints[k]) + (y[i] - y[i - 1]) * (ypoints[k + 1] - ypoints[k]) < 0.0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 点が乗っている線分の番号(無ければ-1)
	 * @param includeEnds falseなら線分の端点上の点は含めない
	 */
	public int isOnSegment(double x, double y, boolean includeEnds) {
		for (int i = 1; i < npoints; i++) {
			// Segment ends are excluded or included through includeEnds, and the first matching
			// segment wins.
			if (Geom2d.getParameterOnSegment(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i],
					x, y, true, includeEnds)) {
				return i - 1;
			}
		}
		return -1;
	}

	/**
	 * 点が多角形の内側か(角度の総和による)
	 * @param useMapTolerance 境界の判定に許容値を使うか
	 * @param onBoundary 境界上の点を内側とするか
	 */
	public boolean isInsideAngle(double x, double y, boolean useMapTolerance, boolean onBoundary) {
		return Geom2d.isInsideAngle(x, y, npoints, xpoints, ypoints, useMapTolerance, onBoundary);
	}

	/** 点が多角形の厳密に内側か(境界上は含めない) */
	public boolean isInsideAngleStrictly(double x, double y) {
		return Geom2d.isInsideAngle(x, y, npoints, xpoints, ypoints, true, false);
	}

	/**
	 * すべての点が矩形の中にあるか
	 * @param includePerimeter 矩形の周上の点を中とするか
	 */
	public boolean isInsideRectangle(double x0, double y0, double x1, double y1, boolean includePerimeter) {
		if (npoints <= 0) {
			return false;
		}
		double minX = Math.min(x0, x1);
		double maxX = Math.max(x0, x1);
		double minY = Math.min(y0, y1);
		double maxY = Math.max(y0, y1);
		for (int i = 0; i < npoints; i++) {
			double x = xpoints[i];
			double y = ypoints[i];
			// With includePerimeter a point on the edge passes; otherwise the test is strict on
			// every side.
			if (includePerimeter) {
				if (x < minX || maxX < x || y < minY || maxY < y) {
					return false;
				}
			} else {
				if (x <= minX || maxX <= x || y <= minY || maxY <= y) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * すべての線分が、同じ線の他の線分と重なっているか(行って戻るだけの線)
	 */
	public boolean isOverlapComplete() {
		if (npoints < 3) {
			return false;
		}
		for (int i = 1; i < npoints; i++) {
			// Zero-length segments need no cover and are skipped.
			if (Geom2d.isSame(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i])) {
				continue;
			}
			double length = 0.0;
			for (int j = 1; j < npoints; j++) {
				if (j == i) {
					continue;
				}
				if (Geom2d.getOverlap(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i],
						xpoints[j - 1], ypoints[j - 1], xpoints[j], ypoints[j], true)) {
					// Overlap extents on segment i are summed as fractions of its length. For
					// example, in A,B,A the segment A-B is fully covered by B-A, giving 1.
					length += Geom2d.parameterT - Geom2d.parameterS;
				}
			}
			// Coverage below 1, with 1e-9 of slack, means part of the segment is travelled only
			// once.
			if (length < 1.0 - 1.0e-9) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 多角形の辺どうしの交差(隣り合う辺を除く)を調べる
	 * @param list 空にしてから、この多角形の交点(Point3d)だけを入れる。nullでもよい
	 * @return 交差があればtrue
	 */
	public boolean hasSelfIntersectionPolygon(ArrayList list) {
		// The list is cleared even when no crossing is found.
		if (list != null) {
			list.clear();
		}
		int n = npoints;
		boolean closed = isClosed2D();
		boolean found = false;
		for (int i = 1; i < n; i++) {
			// j starts at i+2, so adjacent segments, which always share a vertex, are not tested.
			for (int j = i + 2; j < n; j++) {
				// In a ring the first and last segments also meet at the start point, so that pair
				// is skipped.
				if (closed && i == 1 && j == n - 1) {
					continue;
				}
				if (!Geom2d.getIntersection(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i],
						xpoints[j - 1], ypoints[j - 1], xpoints[j], ypoints[j])) {
					continue;
				}
				found = true;
				if (list != null) {
					// The elevation is interpolated along segment i-1..i by the parameterS that
					// getIntersection has just set.
					double z = interpolateZ(zpoints[i - 1], zpoints[i], Geom2d.parameterS);
					list.add(new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, z));
				}
			}
		}
		return found;
	}

	//=============================================================== 探索

	/**
	 * 指定点に近い(平面で許容値内の)頂点のうち最も近いものの番号。見つかればpointに設定する
	 * @return 頂点の番号(無ければ-1)
	 */
	public int searchNeighborPoint(double x, double y, Point3d point) {
		int index = -1;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < npoints; i++) {
			// Only vertices within map tolerance are candidates. The closest of them by plan
			// distance wins, and point is filled only on success.
			if (!Geom2d.isSame(x, y, xpoints[i], ypoints[i])) {
				continue;
			}
			double d = Math.hypot(x - xpoints[i], y - ypoints[i]);
			if (d < min) {
				min = d;
				index = i;
			}
		}
		if (index >= 0 && point != null) {
			point.set(xpoints[index], ypoints[index], zpoints[index]);
		}
		return index;
	}

	/**
	 * 範囲内の頂点のうち指定点に最も近い頂点の番号(無ければ-1)
	 */
	public int getNearestIndex(double x, double y, double z, double minX, double minY, double minZ,
			double maxX, double maxY, double maxZ) {
		int index = -1;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < npoints; i++) {
			// The box test is inclusive on every face. Distances are compared squared, which keeps
			// the same order without a square root.
			if (xpoints[i] < minX || maxX < xpoints[i] || ypoints[i] < minY || maxY < ypoints[i]
					|| zpoints[i] < minZ || maxZ < zpoints[i]) {
				continue;
			}
			double dx = xpoints[i] - x;
			double dy = ypoints[i] - y;
			double dz = zpoints[i] - z;
			double d = dx * dx + dy * dy + dz * dz;
			if (d < min) {
				min = d;
				index = i;
			}
		}
		return index;
	}

	/** 矩形の内側(境界を除く)にある最初の頂点の番号(無ければ-1) */
	public final int pickVertex(double minX, double minY, double maxX, double maxY) {
		for (int i = 0; i < npoints; i++) {
			// Strict comparisons, so a vertex on the rectangle's edge is not picked.
			if (minX < xpoints[i] && xpoints[i] < maxX && minY < ypoints[i] && ypoints[i] < maxY) {
				return i;
			}
		}
		return -1;
	}

	/** 矩形と交わる最初の線分の番号(線分iは頂点iからi+1。無ければ-1) */
	public final int pickSegment(double minX, double minY, double maxX, double maxY) {
		for (int i = 1; i < npoints; i++) {
			if (Geom2d.pickSegment(minX, minY, maxX, maxY, xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i])) {
				return i - 1;
			}
		}
		return -1;
	}

	/**
	 * 点0から点1へ向かう線分の番号(線分iは頂点iからi+1。点は3次元で許容値内)
	 * @return 見つからなければ-1
	 */
	public final int getIndexSegment(double x0, double y0, double z0, double x1, double y1, double z1) {
		for (int i = 1; i < npoints; i++) {
			if (Geom3d.isSame(x0, y0, z0, xpoints[i - 1], ypoints[i - 1], zpoints[i - 1])
					&& Geom3d.isSame(x1, y1, z1, xpoints[i], ypoints[i], zpoints[i])) {
				// Both ends must match in 3D, in this direction. The returned number is the
				// segment's start vertex.
				return i - 1;
			}
		}
		return -1;
	}

	/** 線上で指定点に平面で最も近い点(標高は補間。点が無ければnull) */
	public Point3d getNearestPoint(double x, double y) {
		if (!Geom2d.getNearestPoint(x, y, npoints, xpoints, ypoints)) {
			return null;
		}
		// The plan point comes from Geom2d's static results, and parameterS is read as vertex
		// index plus fraction to interpolate the elevation.
		return new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, getZAtParameter(Geom2d.parameterS));
	}

	/**
	 * 線上で指定点に最も近い点(Geom3d.getNearestPointによる)
	 * @param point 最も近い点と距離(w)を返す
	 */
	public boolean getNearestPoint(double x, double y, double z, boolean flag0, boolean flag1, boolean flag2,
			Point4d point) {
		return Geom3d.getNearestPoint(x, y, z, npoints, xpoints, ypoints, zpoints, flag0, flag1, flag2, point);
	}

	/**
	 * 線分0-1と線の交点のうち0に最も近い点(標高は線上で補間)
	 * @return 交わらなければnull
	 */
	public Point3d getIntersection(double x0, double y0, double x1, double y1) {
		Point4d p = getIntersectionNear(x0, y0, x1, y1);
		if (p == null) {
			return null;
		}
		return new Point3d(p.x, p.y, p.z);
	}

	/**
	 * 線分0-1と線の交点のうち0に最も近い点。wは0からの平面距離
	 * @return 交わらなければnull
	 */
	public Point4d getIntersectionNear(double x0, double y0, double x1, double y1) {
		if (!Geom2d.getIntersection(x0, y0, x1, y1, npoints, xpoints, ypoints)) {
			return null;
		}
		double x = Geom2d.intersectionX;
		double y = Geom2d.intersectionY;
		// Here the elevation uses parameterT from the polyline form of getIntersection. w is the
		// plan distance from (x0,y0).
		double z = getZAtParameter(Geom2d.parameterT);
		return new Point4d(x, y, z, Math.hypot(x - x0, y - y0));
	}

	/**
	 * 線分0-1と線の交点をすべて、0から近い順に返す。wは0からの平面距離
	 * @return 交わらなければnull
	 */
	public Point4d[] getIntersectionAll(double x0, double y0, double x1, double y1) {
		ArrayList<Point4d> list = new ArrayList<Point4d>();
		for (int i = 1; i < npoints; i++) {
			// Each segment is tested on its own, and parameterT is taken as the fraction along
			// segment i-1..i.
			if (!Geom2d.getIntersection(x0, y0, x1, y1, xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i])) {
				continue;
			}
			double x = Geom2d.intersectionX;
			double y = Geom2d.intersectionY;
			double z = interpolateZ(zpoints[i - 1], zpoints[i], Geom2d.parameterT);
			// A crossing at a shared vertex is found on both adjacent segments; the tolerance
			// check keeps only the first.
			boolean same = false;
			for (int j = 0; j < list.size(); j++) {
				if (Geom2d.isSame(x, y, list.get(j).x, list.get(j).y)) {
					same = true;
					break;
				}
			}
			if (!same) {
				list.add(new Point4d(x, y, z, Math.hypot(x - x0, y - y0)));
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		Point4d[] result = list.toArray(new Point4d[list.size()]);
		// Sorted by w ascending, so the point nearest (x0,y0) comes first.
		Arrays.sort(result, (a, b) -> Double.compare(a.w, b.w));
		return result;
	}

	/**
	 * 始点から線に沿った平面距離distanceの点(標高は補間)
	 * @return 線の長さを超えるときはnull
	 */
	public Point3d getPointDistance2D(double distance) {
		if (!Geom2d.getPointDistance(npoints, xpoints, ypoints, distance)) {
			return null;
		}
		return new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, getZAtParameter(Geom2d.parameterS));
	}

	/**
	 * index番目の頂点から線に沿った平面距離distanceの点(標高は補間)
	 * @return 線の長さを超えるときはnull
	 */
	public Point3d getPointDistance2D(int index, double distance) {
		if (!isValidIndex(index, "getPointDistance2D")) {
			return null;
		}
		// The plan length up to vertex index is added to distance, turning the request into a
		// distance from the start. With vertices at x=0, 3 and 7, index 1 and distance 2 ask for 5
		// from the start.
		double length = 0.0;
		for (int i = 1; i <= index; i++) {
			length += Math.hypot(xpoints[i] - xpoints[i - 1], ypoints[i] - ypoints[i - 1]);
		}
		return getPointDistance2D(length + distance);
	}

	/**
	 * 番号+区間内の位置(例 2.5は頂点2と3の中点)の点(標高は補間)
	 * @return 範囲外ならnull
	 */
	public Point3d getPointParameter2D(double parameter) {
		// parameter must lie within 0..npoints-1. Exactly npoints-1 returns a copy of the last
		// vertex.
		if (npoints <= 0 || parameter < 0.0 || parameter > npoints - 1) {
			ErrorLog.println("Polyline3d::getPointParameter2D parameter=" + parameter + " npoints=" + npoints);
			return null;
		}
		int index = (int) Math.floor(parameter);
		if (index >= npoints - 1) {
			return createPoint3d(npoints - 1);
		}
		// t is the fraction inside segment index..index+1. For example, 1.5 gives the midpoint of
		// vertices 1 and 2.
		double t = parameter - index;
		return new Point3d(xpoints[index] + (xpoints[index + 1] - xpoints[index]) * t,
				ypoints[index] + (ypoints[index + 1] - ypoints[index]) * t,
				interpolateZ(zpoints[index], zpoints[index + 1], t));
	}

	/** 平面の長さの中央の点(標高は補間) */
	public Point3d getMiddlePoint2D() {
		return getPointDistance2D(getLength2D() / 2.0);
	}

	/** 標高を含めた長さの中央の点 */
	public Point3d getMiddlePoint() {
		if (npoints <= 0) {
			return null;
		}
		double half = getLength3D() / 2.0;
		double length = 0.0;
		for (int i = 1; i < npoints; i++) {
			double dx = xpoints[i] - xpoints[i - 1];
			double dy = ypoints[i] - ypoints[i - 1];
			double dz = zpoints[i] - zpoints[i - 1];
			double li = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Walks the segments until the running 3D length reaches half. Zero-length segments
			// are skipped, so t never divides by zero. With 3D lengths 4 and 6, half is 5, which
			// lands 1/6 of the way into the second segment.
			if (li > 0.0 && half <= length + li) {
				double t = (half - length) / li;
				return new Point3d(xpoints[i - 1] + dx * t, ypoints[i - 1] + dy * t, zpoints[i - 1] + dz * t);
			}
			length += li;
		}
		// Reached when no segment has length, for example with one point or all points coinciding.
		return getLastPoint();
	}
	//=============================================================== 変換

	/** 点の順序を逆にする */
	public final void reverse() {
		// Swaps ends inward; the middle point of an odd count stays in place.
		for (int i = 0, j = npoints - 1; i < j; i++, j--) {
			double x = xpoints[i];
			double y = ypoints[i];
			double z = zpoints[i];
			setPoint(i, j);
			xpoints[j] = x;
			ypoints[j] = y;
			zpoints[j] = z;
		}
	}

	/** 平行移動 */
	public final void translate(double dx, double dy) {
		for (int i = 0; i < npoints; i++) {
			xpoints[i] += dx;
			ypoints[i] += dy;
		}
	}

	/** 平行移動(標高未定義の点の標高は変えない) */
	public final void translate(double dx, double dy, double dz) {
		// Plan coordinates always move; z moves only for defined points.
		translate(dx, dy);
		shiftZ(dz);
	}

	/** y座標をずらす */
	public final void shiftY(double dy) {
		for (int i = 0; i < npoints; i++) {
			ypoints[i] += dy;
		}
	}

	/** 標高をずらす(標高未定義の点はそのまま) */
	public final void shiftZ(double dz) {
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				zpoints[i] += dz;
			}
		}
	}

	/** x座標の拡大縮小(原点中心) */
	public final void scaleX(double scale) {
		for (int i = 0; i < npoints; i++) {
			xpoints[i] *= scale;
		}
	}

	/** y座標の拡大縮小(原点中心) */
	public final void scaleY(double scale) {
		for (int i = 0; i < npoints; i++) {
			ypoints[i] *= scale;
		}
	}

	/** 標高の拡大縮小(標高未定義の点はそのまま) */
	public final void scaleZ(double scale) {
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				zpoints[i] *= scale;
			}
		}
	}

	/** 平面座標の拡大縮小(原点中心) */
	public final void scaleXY(double scale) {
		scaleX(scale);
		scaleY(scale);
	}

	/** 3次元の拡大縮小(原点中心) */
	public final void scaleXYZ(double scale) {
		scaleXY(scale);
		scaleZ(scale);
	}

	/** Z軸まわりの回転(原点中心、反時計回りが正) */
	public final void rotateRadianZ(double radian) {
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);
		for (int i = 0; i < npoints; i++) {
			// Both new values are computed from the old x and y before either is stored.
			double x = xpoints[i] * cos - ypoints[i] * sin;
			double y = xpoints[i] * sin + ypoints[i] * cos;
			xpoints[i] = x;
			ypoints[i] = y;
		}
	}

	/** Y軸まわりの回転(原点中心、ZからXへの向きが正) */
	public final void rotateRadianY(double radian) {
		double cos = Math.cos(radian);
		double sin = Math.sin(radian);
		for (int i = 0; i < npoints; i++) {
			// Rotation in the z-x plane. With radian = pi/2, (x=1, z=0) becomes (x=0, z=-1).
			double z = zpoints[i] * cos - xpoints[i] * sin;
			double x = zpoints[i] * sin + xpoints[i] * cos;
			xpoints[i] = x;
			zpoints[i] = z;
		}
	}

	/** 3x3のアフィン行列で平面座標を変換する */
	public final void transform(double[][] matrix) {
		Geom2d.transform(matrix, npoints, xpoints, ypoints);
	}

	/** 標高を z*a+b に変換する(標高未定義の点はそのまま) */
	public final void transformZ(double a, double b) {
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				zpoints[i] = zpoints[i] * a + b;
			}
		}
	}

	/** xとyを入れ替える */
	public final void exchangeXY() {
		// Swaps array references, so nothing is copied. An array previously returned by getX now
		// holds y values.
		double[] tmp = xpoints;
		xpoints = ypoints;
		ypoints = tmp;
	}

	/** yとzを入れ替える */
	public final void exchangeYZ() {
		double[] tmp = ypoints;
		ypoints = zpoints;
		zpoints = tmp;
	}

	/** 座標を地図の丸めの単位で丸める(標高未定義の点の標高はそのまま) */
	public final void roundMapPlace() {
		for (int i = 0; i < npoints; i++) {
			// Plan and z are rounded by separate Geom2d and Geom3d rules, and -999 is left as it
			// is.
			xpoints[i] = Geom2d.roundMapPlace(xpoints[i]);
			ypoints[i] = Geom2d.roundMapPlace(ypoints[i]);
			if (!isUndef(zpoints[i])) {
				zpoints[i] = Geom3d.roundMapPlace(zpoints[i]);
			}
		}
	}

	/**
	 * 座標を指定の単位で丸める
	 * @param unitXY 平面座標の丸めの単位(例 0.001)
	 * @param unitZ 標高の丸めの単位
	 */
	public final void roundMapPlace(double unitXY, double unitZ) {
		roundDecimalPlaceXy(unitXY);
		roundDecimalPlaceZ(unitZ);
	}

	/** 座標を指定の単位で丸める(例 0.01なら0.01の位) */
	public final void roundDecimalPlace(double unit) {
		roundDecimalPlaceXy(unit);
		roundDecimalPlaceZ(unit);
	}

	/** 平面座標を指定の単位で丸める */
	public final void roundDecimalPlaceXy(double unit) {
		for (int i = 0; i < npoints; i++) {
			xpoints[i] = Geom1d.roundDecimal(xpoints[i], unit);
			ypoints[i] = Geom1d.roundDecimal(ypoints[i], unit);
		}
	}

	/** 標高を指定の単位で丸める(標高未定義の点はそのまま) */
	public final void roundDecimalPlaceZ(double unit) {
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				zpoints[i] = Geom1d.roundDecimal(zpoints[i], unit);
			}
		}
	}

	/**
	 * 平面直角座標を緯度経度(度。xが経度、yが緯度)に変換する
	 * @return 変換できない点があればfalse(そこで止まる)
	 */
	public final boolean transformToBL(int zone) {
		return transformXY2BL(zone, null);
	}

	/**
	 * 平面直角座標を緯度経度(度。xが経度、yが緯度)に変換する
	 * @return 変換できない点があればfalse(そこで止まる)
	 */
	public final boolean transformXY2BL(int zone, Reportable reportable) {
		// Points are converted in place one at a time. On the first failure the loop stops and
		// returns false, leaving earlier points in degrees and later ones in plane coordinates.
		for (int i = 0; i < npoints; i++) {
			if (!BL2XY.calcBL(xpoints[i], ypoints[i], zone)) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "座標　東西=" + xpoints[i] + " 南北=" + ypoints[i]
							+ "　は緯度経度に変換できません 点数=" + npoints + "の" + (i + 1) + "番目の点");
				}
				ErrorLog.println("Polyline3d::transformXY2BL fail zone=" + zone + " i=" + i);
				return false;
			}
			// BL2XY.calcBL leaves its result in static radian fields, read right after the call.
			// Longitude goes into x and latitude into y.
			xpoints[i] = Math.toDegrees(BL2XY.radianL);
			ypoints[i] = Math.toDegrees(BL2XY.radianB);
		}
		return true;
	}

	/**
	 * 緯度経度(度。xが経度、yが緯度)を平面直角座標に変換する
	 * 変換できない点は報告してそのままにする
	 */
	public final void transformToXY(int zone, Reportable reportable) {
		// A failed point keeps its degree values and is only reported, so a line can end up with
		// mixed units.
		for (int i = 0; i < npoints; i++) {
			if (BL2XY.calcXYDegree(xpoints[i], ypoints[i], zone)) {
				xpoints[i] = BL2XY.coordinateX;
				ypoints[i] = BL2XY.coordinateY;
			} else if (reportable != null) {
				reportable.report(Reportable.WARNING, "座標　東西=" + xpoints[i] + " 南北=" + ypoints[i]
						+ "　は平面直角座標に変換できません 点数=" + npoints + "の" + (i + 1) + "番目の点");
			}
		}
	}

	/**
	 * 緯度経度(度。xが経度、yが緯度)を平面直角座標(世界測地系)に変換する
	 * @param tky2jgd trueなら日本測地系の緯度経度として世界測地系に直してから変換する
	 */
	public final void transformBL2XY(boolean tky2jgd, int zone) {
		for (int i = 0; i < npoints; i++) {
			double x = xpoints[i];
			double y = ypoints[i];
			// The datum shift comes first. Tokyo97toITRF94 takes latitude (y) before longitude
			// (x), and on failure the unshifted degrees go on to the plane conversion.
			if (tky2jgd) {
				PointBLH blh = new PointBLH();
				if (TKY2JGD.Tokyo97toITRF94(y, x, blh)) {
					x = blh.getDegreeX();
					y = blh.getDegreeY();
				} else {
					Chk.wrt("Polyline3d::transformBL2XY fail BL2BL i=" + i);
				}
			}
			if (BL2XY.calcXYDegree(x, y, zone)) {
				xpoints[i] = BL2XY.coordinateX;
				ypoints[i] = BL2XY.coordinateY;
			} else {
				Chk.wrt("Polyline3d::transformBL2XY fail BL2XY i=" + i);
			}
		}
	}

	/**
	 * 座標を日本測地系と世界測地系の間で変換する(平面直角座標は緯度経度を経由)
	 * 標高は測地系の変換で変わらないのでそのままにする
	 * @param tky2jgdPar 変換パラメータ(null、または範囲外の点はTKY2JGDの計算式による)
	 * @param isXY trueなら平面直角座標、falseなら経度(x)と緯度(y)の十進度
	 * @param isTokyo2Jgd trueなら日本測地系から世界測地系へ、falseなら逆
	 * @param zone 平面直角座標系の系番号
	 */
	public final void transformByTky2Jgd(Tky2JgdPar tky2jgdPar, boolean isXY, boolean isTokyo2Jgd,
			int zone, Reportable reportable) {
		for (int i = 0; i < npoints; i++) {
			// 緯度経度に戻す
			double degreeL = xpoints[i];
			// Each point is taken to degrees in the source datum: the Tokyo projection when going
			// Tokyo to JGD, BL2XY otherwise. A point that cannot be taken back is skipped
			// unchanged. Degree input is used as it is.
			double degreeB = ypoints[i];
			if (isXY && isTokyo2Jgd) {
				if (!BL2XYTokyoDatum.calcBL(xpoints[i], ypoints[i], zone)) {
					continue;
				}
				degreeL = Math.toDegrees(BL2XYTokyoDatum.radianL);
				degreeB = Math.toDegrees(BL2XYTokyoDatum.radianB);
			} else if (isXY) {
				if (!BL2XY.calcBL(xpoints[i], ypoints[i], zone)) {
					continue;
				}
				degreeL = Math.toDegrees(BL2XY.radianL);
				degreeB = Math.toDegrees(BL2XY.radianB);
			}
			// 測地系のずれ
			if (tky2jgdPar != null && tky2jgdPar.calculateShift(degreeB, degreeL, isTokyo2Jgd)) {
				double sign = isTokyo2Jgd ? 1.0 : -1.0;
				degreeL += sign * tky2jgdPar.getDifferenceDegreeL();
				degreeB += sign * tky2jgdPar.getDifferenceDegreeB();
			} else {
				PointBLH pointBLH = new PointBLH();
				boolean ok = isTokyo2Jgd ? TKY2JGD.Tokyo97toITRF94(degreeB, degreeL, pointBLH)
						: TKY2JGD.ITRF94toTokyo97(degreeB, degreeL, pointBLH);
				if (ok) {
					degreeL = pointBLH.getDegreeX();
					degreeB = pointBLH.getDegreeY();
				} else {
					Chk.wrt("Polyline3d::transformByTky2Jgd fail TKY2JGD i=" + i);
				}
			}
			// 平面直角座標に戻す
			boolean ok = true;
			double x = degreeL;
			double y = degreeB;
			// Projects in the target datum: world for Tokyo to JGD, Tokyo otherwise. For degree
			// input ok stays true, and the shifted degrees are stored directly.
			if (isXY && isTokyo2Jgd) {
				ok = BL2XY.calcXYDegree(degreeL, degreeB, zone);
				x = BL2XY.coordinateX;
				y = BL2XY.coordinateY;
			} else if (isXY) {
				ok = BL2XYTokyoDatum.calcXYDegree(degreeL, degreeB, zone);
				x = BL2XYTokyoDatum.coordinateX;
				y = BL2XYTokyoDatum.coordinateY;
			}
			if (ok) {
				xpoints[i] = x;
				ypoints[i] = y;
			} else if (reportable != null) {
				reportable.report(Reportable.WARNING, "座標　東西=" + xpoints[i] + " 南北=" + ypoints[i] + "　は平面直角座標に変換できません");
			}
		}
	}

	/**
	 * 補正格子(OUTファイル)で平面座標を変換する
	 * @return 補正できない点があればfalse(その点はそのまま)
	 */
	public final boolean transoformByPatchJGD_xy(RectGridXY rectGridXY, boolean isAdd) {
		boolean success = true;
		// A point the grid cannot correct keeps its coordinates; the loop goes on and the result
		// becomes false.
		for (int i = 0; i < npoints; i++) {
			Point2d p = ixdefen.file.out.OUTFileUtil.transoformByPatchJGD_xy(xpoints[i], ypoints[i], rectGridXY, isAdd);
			if (p == null) {
				success = false;
				continue;
			}
			xpoints[i] = p.x;
			ypoints[i] = p.y;
		}
		return success;
	}

	/**
	 * 補正格子(OUTファイル)で標高を変換する(標高未定義の点はそのまま)
	 * @return 補正できない点があればfalse
	 */
	public final boolean transoformByPatchJGD_z(RectGridXY rectGridXY, boolean isAdd) {
		boolean success = true;
		for (int i = 0; i < npoints; i++) {
			// Undefined elevations are skipped without affecting the result.
			if (isUndef(zpoints[i])) {
				continue;
			}
			Point3d p = ixdefen.file.out.OUTFileUtil.transoformByPatchJGD_z(xpoints[i], ypoints[i], zpoints[i],
					rectGridXY, isAdd);
			if (p == null) {
				success = false;
				continue;
			}
			zpoints[i] = p.z;
		}
		return success;
	}

	/**
	 * 補正格子(PARファイル)で標高を変換する(標高未定義の点はそのまま)
	 * @return 補正できない点があればfalse
	 */
	public final boolean transoformByPatchJGD_z(int zone, RectGridBL rectGridBL, boolean isAdd) {
		boolean success = true;
		// The same pattern as the OUT-grid version, but PARFileUtil also needs the zone to place
		// the point.
		for (int i = 0; i < npoints; i++) {
			if (isUndef(zpoints[i])) {
				continue;
			}
			Point3d p = PARFileUtil.transoform_z(xpoints[i], ypoints[i], zpoints[i], zone, rectGridBL, isAdd);
			if (p == null) {
				success = false;
				continue;
			}
			zpoints[i] = p.z;
		}
		return success;
	}

	//=============================================================== 点の整理

	// from〜to(両端を含む)の点を削除する
	private void removeRange(int from, int to) {
		// Inclusive range; a reversed or empty range does nothing.
		int count = to - from + 1;
		if (count <= 0) {
			return;
		}
		// Moves the tail after to down to from. For example, 6 points with removeRange(1,2) keep
		// vertices 0, 3, 4 and 5.
		System.arraycopy(xpoints, to + 1, xpoints, from, npoints - to - 1);
		System.arraycopy(ypoints, to + 1, ypoints, from, npoints - to - 1);
		System.arraycopy(zpoints, to + 1, zpoints, from, npoints - to - 1);
		npoints -= count;
	}

	// 2点が同じか(xyOnlyなら平面、そうでなければ3次元。許容値内)
	private boolean isSamePoint(int i, int j, boolean xyOnly) {
		if (xyOnly) {
			return Geom2d.isSame(xpoints[i], ypoints[i], xpoints[j], ypoints[j]);
		}
		return Geom3d.isSame(xpoints[i], ypoints[i], zpoints[i], xpoints[j], ypoints[j], zpoints[j]);
	}

	/**
	 * 連続する3次元で同じ位置(許容値内)の点を1つにする
	 * @return 残った点数
	 */
	public int removeSamePoint() {
		return removeSamePoint(false);
	}

	/**
	 * 連続する同じ位置(許容値内)の点を1つにする
	 * @param xyOnly trueなら平面の位置だけで判定する
	 * @return 残った点数
	 */
	public int removeSamePoint(boolean xyOnly) {
		if (npoints < 2) {
			return npoints;
		}
		// count is the next write slot. Each point is compared with the last kept point, not its
		// raw predecessor, so with a step e under tolerance but 2e over, [A, A+e, A+2e] keeps A
		// and A+2e.
		int count = 1;
		for (int i = 1; i < npoints; i++) {
			if (isSamePoint(count - 1, i, xyOnly)) {
				continue;
			}
			setPoint(count++, i);
		}
		npoints = count;
		return npoints;
	}

	/**
	 * 連続する座標が厳密に等しい点を1つにする
	 * @return 残った点数
	 */
	public int removeSamePointExactly() {
		if (npoints < 2) {
			return npoints;
		}
		int count = 1;
		for (int i = 1; i < npoints; i++) {
			// Same compaction as removeSamePoint, but with exact equality in all three
			// coordinates.
			if (xpoints[count - 1] == xpoints[i] && ypoints[count - 1] == ypoints[i] && zpoints[count - 1] == zpoints[i]) {
				continue;
			}
			setPoint(count++, i);
		}
		npoints = count;
		return npoints;
	}

	/** 平面で前の点に近すぎる(許容値内の)点を除く */
	public void checkNearPoint() {
		// Plan-only merge; Chk records how many points went.
		int before = npoints;
		removeSamePoint(true);
		if (before != npoints) {
			Chk.wrt("Polyline3d::checkNearPoint removed=" + (before - npoints));
		}
	}

	/**
	 * 行って同じ点に戻る針状の部分(A,B,A)を除く(Aを1つ残す)
	 * @param useMapTolerance falseなら座標が厳密に等しい場合に限る
	 * @return 除いた点の数
	 */
	public int deleteSameSegment0(boolean useMapTolerance) {
		int before = npoints;
		boolean found = true;
		// Removes one needle per pass and repeats, since a removal can expose another. For
		// example, A,B,C,B,D becomes A,B,D.
		while (found && npoints >= 3) {
			found = false;
			for (int i = 1; i < npoints - 1; i++) {
				if (Geom2d.isSame(xpoints[i - 1], ypoints[i - 1], xpoints[i + 1], ypoints[i + 1], useMapTolerance)) {
					// Drops the tip and the returning point, keeping the first of the two matching
					// points.
					removeRange(i, i + 1);
					found = true;
					break;
				}
			}
			// 閉じた線は始点の前後も調べる(始点を針の先とみなす)
			if (!found && npoints >= 4 && isClosedStrict()
					&& Geom2d.isSame(xpoints[1], ypoints[1], xpoints[npoints - 2], ypoints[npoints - 2], useMapTolerance)) {
				// The start is the tip of the needle B,A,B around the closing point. Dropping both
				// copies of the start reshapes [A,B,X,Y,B,A] into [B,X,Y,B], which is still
				// closed.
				removeRange(npoints - 1, npoints - 1);
				removeRange(0, 0);
				found = true;
			}
		}
		return before - npoints;
	}

	/** 針状の部分(A,B,Aの行って戻る部分)を除く */
	public void removeNeedle() {
		deleteSameSegment0(true);
	}

	/**
	 * 折り返して直前の線分に戻って重なる部分を除く(A,B,C,B,AならA,B,C)。
	 * 折り返しから線の終点まで来た道を戻っていれば戻る部分を、線の始点から折り返しまでを戻る道がなぞっていれば
	 * 始点から折り返しの手前までを除く。線の途中の折り返しはそのまま残す
	 * @return 除いた点の数
	 */
	public int removeOverlapSegment() {
		int before = npoints;
		// Plan duplicates are merged first, so every segment has length and the direction test
		// below means something.
		removeSamePoint(true);
		boolean found = true;
		while (found && npoints >= 3) {
			found = false;
			for (int i = 1; i < npoints - 1; i++) {
				// ax,ay is the segment into vertex i and bx,by the one out of it. A collinear pair
				// with a negative dot product means the line turns straight back at i.
				double ax = xpoints[i] - xpoints[i - 1];
				double ay = ypoints[i] - ypoints[i - 1];
				double bx = xpoints[i + 1] - xpoints[i];
				double by = ypoints[i + 1] - ypoints[i];
				// 同じ直線上で逆向き
				if (Geom2d.isOnLine(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i],
						xpoints[i], ypoints[i], xpoints[i + 1], ypoints[i + 1], true) && ax * bx + ay * by < 0.0) {
					// 折り返しの前後で同じ頂点をたどる数
					int k = 1;
					// k counts how far the path retraces itself around the turn: vertices i+k and
					// i-k must coincide in plan.
					while (i + k < npoints - 1 && i - k > 0 && isSamePoint(i + k, i - k, true)) {
						k++;
					}
					// The retrace reaches the end, so the tail after the turn only runs back over
					// the way in and is cut. For example, A,B,C,B,A becomes A,B,C.
					if (i + k == npoints - 1 && Geom2d.isOnLine(xpoints[i + k], ypoints[i + k],
							xpoints[i - k], ypoints[i - k], xpoints[i - k + 1], ypoints[i - k + 1])) {
						removeRange(i + 1, npoints - 1);
						found = true;
						break;
					}
					// The retrace reaches the start, so the head before the turn lies on the way
					// back and is cut. For example, B,C,B,D becomes C,B,D.
					if (i - k == 0 && Geom2d.isOnLine(xpoints[0], ypoints[0],
							xpoints[i + k - 1], ypoints[i + k - 1], xpoints[i + k], ypoints[i + k])) {
						removeRange(0, i - 1);
						found = true;
						break;
					}
				}
			}
		}
		return before - npoints;
	}

	/**
	 * 自己交差でできるループを除く
	 * @param start この番号より前の頂点からはループを探さない
	 * @param xyOnly trueなら平面で判定し線分の交差も除く。falseなら3次元で同じ位置の点だけで判定する
	 */
	public void removeSelfLoop(int start, boolean xyOnly) {
		// Each change restarts the search, because removal shifts the indices.
		start = Math.max(0, start);
		boolean found = true;
		while (found) {
			found = false;
			boolean closed = xyOnly ? isClosed2D() : isClosed();
			// 同じ点を2度通るループ(最も大きいループから)
			loop: for (int i = start; i < npoints; i++) {
				// j runs down from the end, so the widest loop from i is cut first. Removing
				// i+1..j keeps vertex i as the single visit: A,B,C,D,B,E becomes A,B,E.
				for (int j = npoints - 1; j > i + 1; j--) {
					// In a ring the start and end are meant to coincide, so that pair is not
					// treated as a loop.
					if (closed && i == 0 && j == npoints - 1) {
						continue;
					}
					if (isSamePoint(i, j, xyOnly)) {
						removeRange(i + 1, j);
						found = true;
						break loop;
					}
				}
			}
			// 3D mode stops after repeated points. Plan mode also looks for crossing segments once
			// no repeated point is left.
			if (found || !xyOnly) {
				continue;
			}
			// 線分の交差によるループは交点でつなぐ
			cross: for (int i = start + 1; i < npoints; i++) {
				for (int j = i + 2; j < npoints; j++) {
					if (closed && i == 1 && j == npoints - 1) {
						continue;
					}
					if (!Geom2d.getInsideIntersection(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i],
							xpoints[j - 1], ypoints[j - 1], xpoints[j], ypoints[j])) {
						continue;
					}
					double s = Geom2d.parameterS;
					double t = Geom2d.parameterT;
					// A crossing exactly at vertex i-1 or at vertex j is skipped.
					if (s == 0.0 || t == 1.0) {
						continue;
					}
					// Vertex i is moved onto the crossing and the vertices between are dropped, so
					// the line runs i-1, X, j. removeSamePointExactly then merges X with j if they
					// coincide.
					xpoints[i] = Geom2d.intersectionX;
					ypoints[i] = Geom2d.intersectionY;
					zpoints[i] = interpolateZ(zpoints[i - 1], zpoints[i], s);
					removeRange(i + 1, j - 1);
					removeSamePointExactly();
					found = true;
					break cross;
				}
			}
		}
	}

	/**
	 * 平面で頂点を間引く(始点と終点は残す)
	 * @return 間引いた点の数
	 */
	public int approximate2D(double distance) {
		return approximate2D(distance, null, true, null);
	}

	/**
	 * 平面で頂点を間引く
	 * @param distance 許容する線からの距離
	 * @param removable trueの頂点だけが間引きの対象(nullなら始点と終点以外)
	 * @param compact trueなら間引いた点を実際に削除する
	 * @param firstRemoved nullでなければ最初に間引いた点を設定する
	 * @return 間引いた(間引ける)点の数
	 */
	public int approximate2D(double distance, boolean[] removable, boolean compact, Point3d firstRemoved) {
		// A non-positive distance is logged and nothing is removed.
		if (distance <= 0.0) {
			ErrorLog.println("Polyline3d::approximate2D distance=" + distance);
			return 0;
		}
		if (npoints < 3) {
			return 0;
		}
		// By default every vertex except the first and last is removable, so the ends are kept.
		boolean[] flag = removable;
		if (flag == null) {
			flag = new boolean[npoints];
			for (int i = 1; i < npoints - 1; i++) {
				flag[i] = true;
			}
		}
		boolean[] removed = new boolean[npoints];
		// Geom2d.approximate marks the removed flags and returns their count. The points are
		// dropped only below, and only when compact is set.
		int count = Geom2d.approximate(npoints, xpoints, ypoints, flag, removed, distance);
		if (count == 0) {
			return 0;
		}
		if (firstRemoved != null) {
			for (int i = 0; i < npoints; i++) {
				if (removed[i]) {
					firstRemoved.set(xpoints[i], ypoints[i], zpoints[i]);
					break;
				}
			}
		}
		if (!compact) {
			return count;
		}
		int n = 0;
		for (int i = 0; i < npoints; i++) {
			if (!removed[i]) {
				setPoint(n++, i);
			}
		}
		npoints = n;
		return count;
	}

	/**
	 * 閉じた線の頂点を間引く。始点も間引きの対象とする(閉じていなければapproximate2Dと同じ)
	 * @return 間引いた点の数
	 */
	public int approximate2DLoop(double distance) {
		int count = approximate2D(distance);
		// Needs at least five points (four distinct plus the repeat), so that dropping the start
		// still leaves a triangle.
		if (npoints < 5 || !isClosedStrict()) {
			return count;
		}
		// 始点が前後の頂点を結ぶ線に近ければ除いて閉じ直す
		Geom2d.getNearestPoint(xpoints[0], ypoints[0], xpoints[npoints - 2], ypoints[npoints - 2], xpoints[1], ypoints[1]);
		if (Geom2d.distance2 <= distance * distance) {
			// Drops the start, then overwrites the old closing point with the new first vertex so
			// the ring stays closed.
			removeRange(0, 0);
			xpoints[npoints - 1] = xpoints[0];
			ypoints[npoints - 1] = ypoints[0];
			zpoints[npoints - 1] = zpoints[0];
			count++;
		}
		return count;
	}

	/**
	 * 頂点を間引いた新しい線を作る
	 * @param removable trueの頂点だけが間引きの対象(nullなら始点と終点以外)
	 */
	public Polyline3d createApproximate(double distance, boolean[] removable) {
		// Works on a clone, so this line is unchanged.
		Polyline3d polyline3d = (Polyline3d) clone();
		polyline3d.approximate2D(distance, removable, true, null);
		return polyline3d;
	}

	/** 頂点を間引いた新しい線を作る */
	public Polyline3d getApproxPolyline(double distance) {
		return createApproximate(distance, null);
	}

	/** 閉じた線の始点を頂点indexに移す(最後の点は新しい始点と同じにする) */
	public void shiftStartPoint(int index) {
		// For an exactly closed ring the repeated end is excluded from the rotation and rewritten
		// afterwards; an open line is rotated as a cycle. For example, [A,B,C,D,A] with index 2
		// becomes [C,D,A,B,C].
		boolean closed = isClosedStrict();
		int m = closed ? npoints - 1 : npoints;
		if (index <= 0 || index >= m) {
			return;
		}
		double[] x = new double[m];
		double[] y = new double[m];
		double[] z = new double[m];
		for (int i = 0; i < m; i++) {
			int j = (i + index) % m;
			x[i] = xpoints[j];
			y[i] = ypoints[j];
			z[i] = zpoints[j];
		}
		System.arraycopy(x, 0, xpoints, 0, m);
		System.arraycopy(y, 0, ypoints, 0, m);
		System.arraycopy(z, 0, zpoints, 0, m);
		if (closed) {
			setPoint(npoints - 1, 0);
		}
	}

	/** 頂点indexとindex+1の中点を挿入する(2点が同じならfalse) */
	public final boolean insertMiddlePoint(int index) {
		if (index < 0 || npoints - 1 <= index) {
			ErrorLog.println("Polyline3d::insertMiddlePoint index=" + index);
			return false;
		}
		// Exact equality in all three coordinates blocks the insertion.
		if (xpoints[index] == xpoints[index + 1] && ypoints[index] == ypoints[index + 1]
				&& zpoints[index] == zpoints[index + 1]) {
			return false;
		}
		// add(index+1, ...) places the midpoint between the two vertices and grows the arrays if
		// needed.
		return add(index + 1, (xpoints[index] + xpoints[index + 1]) / 2.0, (ypoints[index] + ypoints[index + 1]) / 2.0,
				interpolateZ(zpoints[index], zpoints[index + 1], 0.5));
	}

	/** 両端を線の向きにdistanceだけ延長した点を加える */
	public void extendBoth(double distance) {
		extendLast(distance);
		if (Geom2d.getExtendPoint(npoints, xpoints, ypoints, false, distance)) {
			// New end points copy the elevation of the end they extend.
			addFirst(Geom2d.intersectionX, Geom2d.intersectionY, zpoints[0]);
		}
	}

	/** 終点を線の向きにdistanceだけ延長した点を加える */
	public void extendLast(double distance) {
		if (Geom2d.getExtendPoint(npoints, xpoints, ypoints, true, distance)) {
			addLast(Geom2d.intersectionX, Geom2d.intersectionY, zpoints[npoints - 1]);
		}
	}
	//=============================================================== 点の挿入・移動

	/**
	 * 線上(頂点以外)にある点を挿入する。標高は線上で補間する
	 * @param isFirst trueなら始点側から、falseなら終点側から点を含む線分を探す
	 * @param doInsert falseなら線上にあるかを調べるだけ
	 * @return 線上(頂点以外)にあればtrue
	 */
	public boolean insertOn2D(double x, double y, boolean isFirst, boolean doInsert) {
		// z is -999, so the new point takes the segment's interpolated elevation, or stays
		// undefined where the segment has none. A point already on a vertex is never changed here.
		return insertOn2D(x, y, UNDEF_ELEVATION, isFirst, doInsert, false);
	}

	/**
	 * 線上(頂点以外)にある点を挿入する
	 * @param z 挿入する点の標高
	 * @param isFirst trueなら始点側から、falseなら終点側から点を含む線分を探す
	 * @param doInsert falseなら線上にあるかを調べるだけ
	 * @param useExactElevation trueならzを使い、falseなら線上で補間する(補間できなければz)
	 * @return 線上(頂点以外)にあればtrue。標高が未定義の同じ位置の頂点にzを付けたときもtrue
	 */
	public boolean insertOn2D(double x, double y, double z, boolean isFirst, boolean doInsert,
			boolean useExactElevation) {
		return insertOnSegment(x, y, z, isFirst, useExactElevation, doInsert, false) >= 0;
	}

	/**
	 * 線上(頂点以外)にあり、標高も線上の標高と同じ(許容値内)点を挿入する
	 * 標高が未定義なら平面だけで判定する
	 * @param useExactElevation trueならzを使い、falseなら線上で補間する
	 * @param doInsert falseなら線上にあるかを調べるだけ
	 * @return 線上(頂点以外)にあればtrue
	 */
	public boolean insertOn3D(double x, double y, double z, boolean useExactElevation, boolean doInsert) {
		return insertOnSegment(x, y, z, true, useExactElevation, doInsert, true) >= 0;
	}

	// 点を含む線分を探して挿入する。挿入した(挿入できる)番号を返す。無ければ-1
	private int insertOnSegment(double x, double y, double z, boolean isFirst, boolean useExactElevation,
			boolean doInsert, boolean is3D) {
		if (npoints < 2) {
			return -1;
		}
		// A point already on a vertex is never inserted. In plan mode it can only give that vertex
		// a missing elevation, and only when doInsert is set.
		int same = is3D ? hasSamePoint(x, y, z) : hasSamePoint(x, y);
		if (same >= 0) {
			// 同じ位置の頂点は挿入しない。標高が未定義の頂点には与えた標高を付ける
			if (!is3D && doInsert && !isUndef(z) && isUndef(zpoints[same])) {
				zpoints[same] = z;
				return same;
			}
			return -1;
		}
		for (int k = 1; k < npoints; k++) {
			// isFirst sets the scan order: from the start, k=1 is segment 0-1; from the end, k=1
			// is the last segment. So on a line that passes the point twice, the chosen segment
			// differs.
			int i = isFirst ? k : npoints - k;
			if (!Geom2d.getParameterOnSegment(xpoints[i - 1], ypoints[i - 1], xpoints[i], ypoints[i],
					x, y, true, false)) {
				continue;
			}
			double zOn = interpolateZ(zpoints[i - 1], zpoints[i], Geom2d.parameterS);
			// In 3D mode a defined z must match the segment's interpolated elevation within
			// tolerance. If either is undefined, only the plan position counts.
			if (is3D && !isUndef(z) && !isUndef(zOn) && !Geom3d.isSame(x, y, z, x, y, zOn)) {
				continue;
			}
			double zNew = (useExactElevation || isUndef(zOn)) ? z : zOn;
			if (doInsert) {
				// Inserting at i puts the point between vertices i-1 and i. The returned i is its
				// new position.
				add(i, x, y, zNew);
			}
			return i;
		}
		return -1;
	}

	/**
	 * 線分1-2と線との交点、および線上にある線分の端点を挿入する
	 * 線の標高が未定義なら線分の標高を補間する
	 * @param isFirst trueなら始点側から点を含む線分を探す
	 * @param inserted nullでなければ挿入した点を加える
	 * @return 挿入した点があればtrue
	 */
	public boolean insertOn2D(double x1, double y1, double z1, double x2, double y2, double z2,
			boolean isFirst, Polyline3d inserted) {
		double length = Math.hypot(x2 - x1, y2 - y1);
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		Point4d[] cross = getIntersectionAll(x1, y1, x2, y2);
		if (cross != null) {
			for (int i = 0; i < cross.length; i++) {
				// Each crossing's elevation is interpolated along segment 1-2 by w over the
				// segment length. With length 10, w 4, z1 0 and z2 5 it gets 2. A zero-length
				// segment uses z1.
				double rate = (length > 0.0) ? cross[i].w / length : 0.0;
				list.add(new Point3d(cross[i].x, cross[i].y, interpolateZ(z1, z2, rate)));
			}
		}
		list.add(new Point3d(x1, y1, z1));
		list.add(new Point3d(x2, y2, z2));
		boolean isInserted = false;
		for (int i = 0; i < list.size(); i++) {
			Point3d p = list.get(i);
			// The line's own interpolated elevation wins wherever it is defined, and the given one
			// is used only where the line has none. Points on vertices or off the line are
			// skipped.
			int index = insertOnSegment(p.x, p.y, p.z, isFirst, false, true, false);
			if (index < 0) {
				continue;
			}
			isInserted = true;
			if (inserted != null) {
				// Reads back the stored point at the returned index, so inserted gets the
				// elevation actually kept.
				inserted.add(xpoints[index], ypoints[index], zpoints[index]);
			}
		}
		return isInserted;
	}

	/**
	 * 3次元で(x0,y0,z0)と同じ位置の頂点を平面で(x1,y1)へ移す(標高は変えない)
	 * @return 移した頂点の数
	 */
	public int moveToXY(double x0, double y0, double z0, double x1, double y1) {
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			if (Geom3d.isSame(x0, y0, z0, xpoints[i], ypoints[i], zpoints[i])) {
				xpoints[i] = x1;
				ypoints[i] = y1;
				count++;
			}
		}
		return count;
	}

	/**
	 * 平面で(x0,y0)と同じ位置で標高z0の頂点の標高をz1にする
	 * @return 変えた頂点の数
	 */
	public int moveToZ(double x0, double y0, double z0, double z1) {
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			// Matching is in 3D, so z0 must also match within tolerance.
			if (Geom3d.isSame(x0, y0, z0, xpoints[i], ypoints[i], zpoints[i])) {
				zpoints[i] = z1;
				count++;
			}
		}
		return count;
	}

	//=============================================================== 新しい線を作る

	/**
	 * 頂点index0からindex1までの部分(index0がindex1より大きければ逆向き)
	 * @return 番号が範囲外か同じならnull
	 */
	public Polyline3d getPart(int index0, int index1) {
		if (index0 < 0 || npoints <= index0 || index1 < 0 || npoints <= index1 || index0 == index1) {
			ErrorLog.println("Polyline3d::getPart index0=" + index0 + " index1=" + index1 + " npoints=" + npoints);
			return null;
		}
		// step walks forward or backward. For example, getPart(3,1) returns vertices 3, 2, 1 in
		// that order.
		int step = (index0 < index1) ? 1 : -1;
		Polyline3d part = new Polyline3d(Math.abs(index1 - index0) + 1);
		for (int i = index0; i != index1 + step; i += step) {
			part.addLast(xpoints[i], ypoints[i], zpoints[i]);
		}
		return part;
	}

	/**
	 * 線分の平面の長さがlength以下になるように点を補って新しい線を作る
	 * @return 補う点が無ければnull
	 */
	public Polyline3d createShortSegment(double length) {
		if (length <= 0.0 || npoints < 2) {
			return null;
		}
		Polyline3d result = new Polyline3d(npoints * 2);
		boolean added = false;
		result.addLast(xpoints[0], ypoints[0], zpoints[0]);
		for (int i = 1; i < npoints; i++) {
			double li = Math.hypot(xpoints[i] - xpoints[i - 1], ypoints[i] - ypoints[i - 1]);
			// The piece count is the ceiling of length over the limit, with a small slack so an
			// exact multiple is not split once more. Length 10 with limit 5 gives 2 pieces (one
			// new midpoint), and 10.5 gives 3. A zero-length segment gets none.
			int division = (int) Math.ceil(li / length - 1.0e-9);
			for (int k = 1; k < division; k++) {
				double t = (double) k / division;
				result.addLast(xpoints[i - 1] + (xpoints[i] - xpoints[i - 1]) * t,
						ypoints[i - 1] + (ypoints[i] - ypoints[i - 1]) * t,
						interpolateZ(zpoints[i - 1], zpoints[i], t));
				added = true;
			}
			result.addLast(xpoints[i], ypoints[i], zpoints[i]);
		}
		// null when no segment needed splitting.
		return added ? result : null;
	}

	/**
	 * 線分の平面の長さがspan以下になるように点を補った線を作る
	 */
	public static Polyline3d createShortPolyline(int n, double[] x, double[] y, double[] z, double span) {
		Polyline3d polyline3d = new Polyline3d(n, x, y, z);
		Polyline3d result = polyline3d.createShortSegment(span);
		// Falls back to a plain copy when no point is added.
		return (result != null) ? result : polyline3d;
	}

	/**
	 * 点列を平面でoffsetだけ左または右にずらした線を作る。標高は元の線の最も近い位置の標高
	 * @param isLeft trueなら進む向きの左側
	 * @return 作れなければnull
	 */
	public static Polyline3d createOffsetPolyline(int n, double[] x, double[] y, double[] z, boolean isLeft,
			double offset) {
		return createOffsetPolyline(n, x, y, z, isLeft, offset, 0.0);
	}

	/**
	 * 点列を平面でoffsetだけ左または右にずらし、標高をoffsetZだけずらした線を作る
	 * @param isLeft trueなら進む向きの左側
	 * @return 作れなければnull
	 */
	public static Polyline3d createOffsetPolyline(int n, double[] x, double[] y, double[] z, boolean isLeft,
			double offset, double offsetZ) {
		if (n < 2) {
			ErrorLog.println("Polyline3d::createOffsetPolyline n=" + n);
			return null;
		}
		double[] outX = new double[n * 2 + 2];
		double[] outY = new double[n * 2 + 2];
		int count = Geom2d.getParallelPolyline(n, x, y, isLeft, offset, true, outX, outY);
		if (count < 2) {
			ErrorLog.println("Polyline3d::createOffsetPolyline count=" + count);
			return null;
		}
		Polyline3d source = new Polyline3d(n, x, y, z);
		Polyline3d result = new Polyline3d(count);
		for (int i = 0; i < count; i++) {
			// Each offset point takes the elevation at the nearest position on the source line
			// (vertex index plus fraction from parameterS). offsetZ is added only where that
			// elevation is defined.
			Geom2d.getNearestPoint(outX[i], outY[i], n, x, y);
			double zi = source.getZAtParameter(Geom2d.parameterS);
			if (!isUndef(zi)) {
				zi += offsetZ;
			}
			result.addLast(outX[i], outY[i], zi);
		}
		return result;
	}

	/**
	 * 点列0が点列1と重なる最初のひと続きの部分(標高は未定義)
	 * @param useMapTolerance 重なりの判定に許容値を使うか
	 * @return 重なりが無ければnull
	 */
	public static Polyline3d getOverlapPolyline(int n0, double[] x0, double[] y0, int n1, double[] x1, double[] y1,
			boolean useMapTolerance) {
		Polyline3d result = null;
		for (int i = 1; i < n0; i++) {
			boolean found = false;
			double s = 0.0;
			double t = 0.0;
			for (int j = 1; j < n1; j++) {
				if (Geom2d.getOverlap(x0[i - 1], y0[i - 1], x0[i], y0[i], x1[j - 1], y1[j - 1], x1[j], y1[j],
						useMapTolerance)) {
					s = Geom2d.parameterS;
					t = Geom2d.parameterT;
					found = true;
					break;
				}
			}
			// A segment without overlap is skipped until the run starts, and ends the run
			// afterwards.
			if (!found) {
				if (result != null) {
					break;
				}
				continue;
			}
			double sx = x0[i - 1] + (x0[i] - x0[i - 1]) * s;
			double sy = y0[i - 1] + (y0[i] - y0[i - 1]) * s;
			double tx = x0[i - 1] + (x0[i] - x0[i - 1]) * t;
			double ty = y0[i - 1] + (y0[i] - y0[i - 1]) * t;
			if (result == null) {
				result = new Polyline3d(4);
				result.addLast(sx, sy, UNDEF_ELEVATION);
			} else if (!Geom2d.isSame(sx, sy, result.xpoints[result.npoints - 1], result.ypoints[result.npoints - 1],
					useMapTolerance)) {
				// A new piece must start where the last one ended, or the run is over, so only the
				// first continuous run is returned.
				break;
			}
			result.addLast(tx, ty, UNDEF_ELEVATION);
		}
		return result;
	}

	/**
	 * 始点から線をたどり、標高zに達する点までの部分を作る(終点は線上の標高zの点)
	 * @return 標高zに達しなければnull
	 */
	public Polyline3d createPolyline3dAtElevation(double z) {
		return createPolyline3dAtElevation(z, -1);
	}

	/**
	 * 始点から線をたどり、標高zに達する点までの部分を作る
	 * @param decimalPlace 0以上なら終点の平面座標をこの桁数で丸める
	 * @return 標高zに達しなければnull
	 */
	public Polyline3d createPolyline3dAtElevation(double z, int decimalPlace) {
		for (int i = 1; i < npoints; i++) {
			double z0 = zpoints[i - 1];
			double z1 = zpoints[i];
			if (isUndef(z0) || isUndef(z1)) {
				continue;
			}
			double d0 = z0 - z;
			double d1 = z1 - z;
			// A segment is taken when z lies strictly between its ends or equals its far end (d1 =
			// 0). A segment that only starts at z is skipped, since that vertex was the far end of
			// the previous segment.
			if (d1 != 0.0 && d0 * d1 >= 0.0) {
				continue;
			}
			// The linear fraction where z is reached. For example, z0=10, z1=20, z=14 gives t =
			// -4/(-4-6) = 0.4.
			double t = (d1 == 0.0) ? 1.0 : d0 / (d0 - d1);
			double x = xpoints[i - 1] + (xpoints[i] - xpoints[i - 1]) * t;
			double y = ypoints[i - 1] + (ypoints[i] - ypoints[i - 1]) * t;
			if (decimalPlace >= 0) {
				x = Geom1d.roundDecimal(x, decimalPlace);
				y = Geom1d.roundDecimal(y, decimalPlace);
			}
			Polyline3d result = new Polyline3d(i + 1);
			for (int k = 0; k < i; k++) {
				result.addLast(xpoints[k], ypoints[k], zpoints[k]);
			}
			// append skips the point if it exactly repeats the last copied vertex, so a one-point
			// result can occur and returns null.
			result.append(x, y, z);
			return (result.npoints >= 2) ? result : null;
		}
		return null;
	}

	/**
	 * 重なった頂点で分かれる閉じた線を、別々の閉じた線に分ける
	 * @return 分けられなければnull
	 */
	public Polyline3d[] createSeparatePolygon() {
		if (npoints < 4 || !isClosed2D()) {
			return null;
		}
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		// Works on a clone, so this line is untouched.
		separate((Polyline3d) clone(), list);
		if (list.size() < 2) {
			return null;
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	// 閉じた線ringを重なった頂点で分けてlistに加える
	private static void separate(Polyline3d ring, ArrayList<Polyline3d> list) {
		// m excludes the closing point. The first pair of coinciding vertices i<j splits the ring:
		// i..j becomes an inner loop, the outer part keeps 0..i and j+1..m, and both are split
		// again recursively.
		int m = ring.npoints - 1;
		for (int i = 0; i < m; i++) {
			for (int j = i + 1; j < m; j++) {
				if (!Geom2d.isSame(ring.xpoints[i], ring.ypoints[i], ring.xpoints[j], ring.ypoints[j])) {
					continue;
				}
				Polyline3d inner = ring.getPart(i, j);
				Polyline3d outer = new Polyline3d(m - (j - i) + 1);
				for (int k = 0; k <= i; k++) {
					outer.addLast(ring.xpoints[k], ring.ypoints[k], ring.zpoints[k]);
				}
				for (int k = j + 1; k <= m; k++) {
					outer.addLast(ring.xpoints[k], ring.ypoints[k], ring.zpoints[k]);
				}
				// Pieces under four points cannot be rings and are dropped. So [A,B,C,B,D,A]
				// yields only [A,B,D,A], because the inner [B,C,B] is too short.
				if (inner.npoints >= 4) {
					separate(inner, list);
				}
				if (outer.npoints >= 4) {
					separate(outer, list);
				}
				return;
			}
		}
		// No coinciding vertices remain, so the ring is kept as it is.
		list.add(ring);
	}

	/**
	 * 閉じた線をそれぞれ重なった頂点で分ける(分けられない線はそのまま)
	 */
	public static Polyline3d[] createSeparatePolygon(Polyline3d[] polyline3d) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		for (int i = 0; i < polyline3d.length; i++) {
			// Lines that do not split, including open ones, are passed through as they are.
			Polyline3d[] separated = polyline3d[i].createSeparatePolygon();
			if (separated == null) {
				list.add(polyline3d[i]);
			} else {
				list.addAll(Arrays.asList(separated));
			}
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	//=============================================================== 標高の補間

	/**
	 * 標高未定義の頂点を補間する(前後の定義された頂点の間は平面の長さで比例配分し、端は最も近い標高)
	 * @return 残った標高未定義の点の数
	 */
	public int updateUndefElevation() {
		// Interpolation runs first, so fillTermElevation copies only into the undefined runs at
		// the two ends.
		interpolateElevation();
		fillTermElevation();
		return countUndef();
	}

	/**
	 * 標高未定義の頂点を補間する
	 * @param n 参照する点の数
	 * @param x 参照する点のx。平面で同じ位置の頂点に、定義された標高を写す
	 * @param isInterpolate trueなら前後の定義された頂点の間を比例配分で補間する
	 * @param isFillTerm trueなら端の未定義の頂点に最も近い標高を設定する
	 * @return 残った標高未定義の点の数
	 */
	public int updateUndefElevation(int n, double[] x, double[] y, double[] z, boolean isInterpolate,
			boolean isFillTerm) {
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				continue;
			}
			// The first reference point with a defined elevation at the same plan position wins.
			for (int j = 0; j < n; j++) {
				if (!isUndef(z[j]) && Geom2d.isSame(xpoints[i], ypoints[i], x[j], y[j])) {
					zpoints[i] = z[j];
					break;
				}
			}
		}
		if (isInterpolate) {
			interpolateElevation();
		}
		if (isFillTerm) {
			fillTermElevation();
		}
		return countUndef();
	}

	/**
	 * 前後を定義された頂点にはさまれた標高未定義の頂点を、平面の長さで比例配分して補間する
	 * @return 残った標高未定義の点の数
	 */
	public int interpolateElevation() {
		int prev = -1;
		for (int i = 0; i < npoints; i++) {
			if (isUndef(zpoints[i])) {
				continue;
			}
			// Between two defined vertices, the undefined ones in between get elevations by plan
			// distance, or by vertex count if these points all coincide in plan. For example, z 10
			// and 20 with gaps of 2 and 8 give the middle point 12.
			if (prev >= 0 && i - prev > 1) {
				double total = 0.0;
				for (int k = prev + 1; k <= i; k++) {
					total += Math.hypot(xpoints[k] - xpoints[k - 1], ypoints[k] - ypoints[k - 1]);
				}
				double length = 0.0;
				for (int k = prev + 1; k < i; k++) {
					length += Math.hypot(xpoints[k] - xpoints[k - 1], ypoints[k] - ypoints[k - 1]);
					double rate = (total > 0.0) ? length / total : (double) (k - prev) / (i - prev);
					zpoints[k] = zpoints[prev] + (zpoints[i] - zpoints[prev]) * rate;
				}
			}
			prev = i;
		}
		return countUndef();
	}

	// 端の標高未定義の頂点に最も近い定義された標高を設定する
	private void fillTermElevation() {
		// With every elevation undefined, nothing changes.
		int first = firstDefined();
		if (first < 0) {
			return;
		}
		int last = lastDefined();
		for (int i = 0; i < first; i++) {
			zpoints[i] = zpoints[first];
		}
		for (int i = last + 1; i < npoints; i++) {
			zpoints[i] = zpoints[last];
		}
	}

	/**
	 * 端の標高未定義の頂点の標高を、端に最も近い定義された2頂点の勾配で延長して決める
	 * 定義された頂点が1つならその標高にする
	 */
	public void setTermSameSlope() {
		int first = firstDefined();
		if (first < 0) {
			return;
		}
		int last = lastDefined();
		// A single defined vertex gives no slope, so the ends just copy its elevation.
		if (first == last) {
			fillTermElevation();
			return;
		}
		int second = first + 1;
		// second is the next defined vertex after first. The loop stops because last, which is
		// defined, lies beyond first.
		while (isUndef(zpoints[second])) {
			second++;
		}
		double slope0 = getSlope(first, second);
		double length = 0.0;
		// Walking back from first, the cumulative plan distance is extrapolated on the slope. For
		// example, slope 0.5 and first z 10 give a vertex 4 back an elevation of 8.
		for (int i = first - 1; i >= 0; i--) {
			length += Math.hypot(xpoints[i + 1] - xpoints[i], ypoints[i + 1] - ypoints[i]);
			zpoints[i] = zpoints[first] - slope0 * length;
		}
		int before = last - 1;
		// Mirror image at the end: before is the defined vertex nearest to last.
		while (isUndef(zpoints[before])) {
			before--;
		}
		double slope1 = getSlope(before, last);
		length = 0.0;
		for (int i = last + 1; i < npoints; i++) {
			length += Math.hypot(xpoints[i] - xpoints[i - 1], ypoints[i] - ypoints[i - 1]);
			zpoints[i] = zpoints[last] + slope1 * length;
		}
	}

	// 頂点iからj(i<j)への、平面の長さあたりの標高の変化
	private double getSlope(int i, int j) {
		double length = 0.0;
		for (int k = i + 1; k <= j; k++) {
			length += Math.hypot(xpoints[k] - xpoints[k - 1], ypoints[k] - ypoints[k - 1]);
		}
		// Zero plan length gives slope 0, so the ends then take a flat elevation.
		return (length > 0.0) ? (zpoints[j] - zpoints[i]) / length : 0.0;
	}

	/**
	 * Returns -1 when no elevation is defined.
	 */
	private int firstDefined() {
		for (int i = 0; i < npoints; i++) {
			if (!isUndef(zpoints[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns -1 when no elevation is defined.
	 */
	private int lastDefined() {
		for (int i = npoints - 1; i >= 0; i--) {
			if (!isUndef(zpoints[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Used as the return value of the elevation-filling methods.
	 */
	private int countUndef() {
		int count = 0;
		for (int i = 0; i < npoints; i++) {
			if (isUndef(zpoints[i])) {
				count++;
			}
		}
		return count;
	}

	//=============================================================== 出力

	/** 点の位置を出力する */
	public void dump(PrintStream out, int indent) {
		for (int i = 0; i < npoints; i++) {
			Util.printIndent(out, indent);
			// Undefined elevations are printed as a marker, not as a number.
			if (isUndef(zpoints[i])) {
				out.println("Polyline3d::dump " + i + " x=" + xpoints[i] + " y=" + ypoints[i] + " z=UNDEF_ELEVATION");
			} else {
				out.println("Polyline3d::dump " + i + " x=" + xpoints[i] + " y=" + ypoints[i] + " z=" + zpoints[i]);
			}
		}
	}

	/**
	 * 表示範囲に掛かる線を描く
	 * @param rect2d 表示範囲(nullなら常に描く)
	 * @param isDrawVertex trueなら頂点も描く
	 * @param matrix 画面への変換行列
	 */
	public void draw2D(Rect2d rect2d, boolean isDrawVertex, double[][] matrix, Graphics2D graphics) {
		if (npoints <= 0) {
			return;
		}
		// Tests only the bounding box, so a line whose box overlaps the view is drawn even if no
		// segment is visible.
		if (rect2d != null && !createRect2d().isIntersect(rect2d)) {
			return;
		}
		DrawUtil.drawPolyline(npoints, xpoints, ypoints, matrix, graphics);
		if (isDrawVertex) {
			for (int i = 0; i < npoints; i++) {
				DrawUtil.drawPoint(xpoints[i], ypoints[i], DrawUtil.POINT_SQUARE, 3, matrix, graphics);
			}
		}
	}

	/** G-XMLの線(Polyline)として出力する */
	public void writeToGxml(PrintStream out, int indent) {
		Util.printIndent(out, indent);
		out.println("<Polyline>");
		Util.printIndent(out, indent + 1);
		out.print("<Coordinates>");
		// Writes a flat comma list x,y,x,y,...; elevations are not written.
		for (int i = 0; i < npoints; i++) {
			if (i > 0) {
				out.print(",");
			}
			out.print(Fmt.fmt(xpoints[i]) + "," + Fmt.fmt(ypoints[i]));
		}
		out.println("</Coordinates>");
		Util.printIndent(out, indent);
		out.println("</Polyline>");
	}


}
