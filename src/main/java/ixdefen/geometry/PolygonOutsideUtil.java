/*
 * Static helpers that apply PolygonOutside operations across an array of polygons: totals and
 * extents, filtering and ordering by area, nesting polygons into outer rings with holes, clipping
 * polylines, intersecting sets, building TIN triangles, transforming coordinates, and writing
 * check entries or a shapefile. Most methods loop over the array and delegate to the per-polygon
 * method. Results are gathered into an ArrayList and turned into an array by systemArraycopy or
 * toTriPointArray, which return null when nothing was gathered. Callers must therefore test for
 * null rather than for length zero. The scaleXY, setZ, transformXY2BL and removeAreaSmall0 helpers
 * change the given polygons in place.
 */
package ixdefen.geometry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * PolygonOutside の配列を扱うユーティリティ。<br>
 */
public class PolygonOutsideUtil {

	/**
	 * Attribute field names that saveShpFile writes for the sequence number and the absolute
	 * planar area.
	 */
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_AREA = "AREA";

	private PolygonOutsideUtil() {
	}

	/** リストを配列にする。空ならnull */
	public static PolygonOutside[] systemArraycopy(ArrayList arrayList) {
		// A null list and an empty list both give null. Every element must be a PolygonOutside, or
		// the cast throws ClassCastException.
		if (arrayList == null || arrayList.isEmpty()) return null;
		PolygonOutside[] array = new PolygonOutside[arrayList.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (PolygonOutside) arrayList.get(i);
		}
		return array;
	}

	/** 配列の各多角形を複製する */
	public static PolygonOutside[] clone(PolygonOutside[] polygonOutside) {
		// A null array gives null; otherwise each slot is filled with that element's own clone().
		if (polygonOutside == null) return null;
		PolygonOutside[] copy = new PolygonOutside[polygonOutside.length];
		for (int i = 0; i < copy.length; i++) {
			copy[i] = (PolygonOutside) polygonOutside[i].clone();
		}
		return copy;
	}

	//=============================================================== 量・範囲

	/** 面積の合計 */
	public static double getArea(PolygonOutside[] polygonOutside) {
		return PolygonOutside.getArea(polygonOutside);
	}

	/** 外周と内周の頂点数の合計 */
	public static int getVertexAll(PolygonOutside[] polygonOutside) {
		int count = 0;
		for (int i = 0; i < polygonOutside.length; i++) {
			// Each polygon's count already covers its outer ring and all its holes.
			count += polygonOutside[i].getVertexAll();
		}
		return count;
	}

	/** 外周と内周を含む平面の範囲 */
	public static Rect2d getRect2d(PolygonOutside[] polygonOutside) {
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < polygonOutside.length; i++) {
			// The same rectangle is passed to every polygon so that all their extents are gathered
			// into one result.
			polygonOutside[i].getRect2d(rect2d);
		}
		return rect2d;
	}

	/** 外周と内周を含む空間の範囲 */
	public static Rect3d getRect3d(PolygonOutside[] polygonOutside) {
		Rect3d rect3d = new Rect3d();
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonOutside[i].getRect3d(rect3d);
		}
		return rect3d;
	}

	/** 外周と内周のすべての点列。無ければnull */
	public static Polyline3d[] getPolyline3dAll(PolygonOutside[] polygonOutside) {
		if (polygonOutside == null) return null;
		// The capacity is only a starting size for roughly one outer ring plus one hole per
		// polygon; each polygon appends its rings and the list grows as needed.
		ArrayList list = new ArrayList(polygonOutside.length * 2);
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonOutside[i].getPolyline3dAll(list);
		}
		return Polyline3dUtil.systemArraycopy(list);
	}

	/** 外周と内周のすべての平面の点列。無ければnull */
	public static Polyline2d[] getPolyline2dAll(PolygonOutside[] polygonOutside) {
		Polyline3d[] polyline3d = getPolyline3dAll(polygonOutside);
		// The planar rings are derived from the 3D rings, so a null from getPolyline3dAll also
		// gives null here; ring order is kept.
		if (polyline3d == null) return null;
		Polyline2d[] polyline2d = new Polyline2d[polyline3d.length];
		for (int i = 0; i < polyline3d.length; i++) {
			polyline2d[i] = polyline3d[i].createPolyline2d();
		}
		return polyline2d;
	}

	//=============================================================== 選択・並べ替え

	/** 面積の大きい順に並べ替える */
	public static void sortFromLagetArea(PolygonOutside[] polygonOutside) {
		if (polygonOutside == null) return;
		Arrays.sort(polygonOutside, new Comparator<PolygonOutside>() {
			@Override
			public int compare(PolygonOutside p0, PolygonOutside p1) {
				// p1 comes before p0 here, so larger absolute areas sort first. The absolute value
				// makes rings with negative signed area sort by size as well. The array is
				// reordered in place.
				return Double.compare(Math.abs(p1.getArea()), Math.abs(p0.getArea()));
			}
		});
	}

	/** 面積の最も大きい多角形 */
	public static PolygonOutside selectMaxArea(PolygonOutside[] polygonOutside) {
		PolygonOutside selected = null;
		// Starting at negative infinity lets the first polygon always be taken. Because the test
		// is strict, the earliest of equal areas keeps the place. An empty array returns null.
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < polygonOutside.length; i++) {
			double area = Math.abs(polygonOutside[i].getArea());
			if (area > max) {
				max = area;
				selected = polygonOutside[i];
			}
		}
		return selected;
	}

	/** 平面の面積が areaMin 以上の（鉛直でない）多角形。無ければnull */
	public static PolygonOutside[] selectNotVertical(PolygonOutside[] polygonOutside, double areaMin) {
		ArrayList list = new ArrayList(polygonOutside.length);
		for (int i = 0; i < polygonOutside.length; i++) {
			// Only the planar area is tested, so a face whose outline collapses in XY scores near
			// zero and is dropped; an area exactly equal to areaMin is kept.
			if (Math.abs(polygonOutside[i].getArea2D()) >= areaMin) {
				list.add(polygonOutside[i]);
			}
		}
		return systemArraycopy(list);
	}

	/** 平面の面積が0（丸めの単位の2乗以下）の多角形を除く。残らなければnull */
	public static PolygonOutside[] removeAreaZero(PolygonOutside[] polygonOutside) {
		// The threshold squares the map tolerance to get an area. For example, a tolerance of 0.01
		// gives 0.0001, and only areas strictly above it are kept.
		double tolerance = Geom2d.getMapTolerance099() * Geom2d.getMapTolerance099();
		ArrayList list = new ArrayList(polygonOutside.length);
		for (int i = 0; i < polygonOutside.length; i++) {
			if (Math.abs(polygonOutside[i].getArea2D()) > tolerance) {
				list.add(polygonOutside[i]);
			}
		}
		return systemArraycopy(list);
	}

	/**
	 * 面積が smallArea 以下の多角形を除く。残らなければnull
	 * @param withInside trueなら各多角形の小さな内周も除く
	 */
	public static PolygonOutside[] removeAreaSmall0(PolygonOutside[] polygonOutside, double smallArea, boolean withInside) {
		ArrayList list = new ArrayList(polygonOutside.length);
		for (int i = 0; i < polygonOutside.length; i++) {
			// A polygon whose area is exactly smallArea is removed. With withInside, each survivor
			// loses its small holes through its own removeAreaSmall0, which changes the input
			// polygon.
			if (Math.abs(polygonOutside[i].getArea2D()) <= smallArea) continue;
			if (withInside) polygonOutside[i].removeAreaSmall0(smallArea);
			list.add(polygonOutside[i]);
		}
		return systemArraycopy(list);
	}

	/**
	 * 内側にある多角形を、それを含む多角形の内周にする（入れ子の深さが奇数のものが内周）。
	 * @return 外周の多角形（内周付き）
	 */
	public static PolygonOutside[] getOutsideInsidePair(PolygonOutside[] polygonOutside) {
		// Works through an index array so the input array keeps its order; each absolute planar
		// area is computed once and reused.
		int n = polygonOutside.length;
		Integer[] order = new Integer[n];
		final double[] area = new double[n];
		for (int i = 0; i < n; i++) {
			order[i] = Integer.valueOf(i);
			area[i] = Math.abs(polygonOutside[i].getArea2D());
		}
		// 面積の大きい順
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer i0, Integer i1) {
				// Sorting by descending area means any container, being larger, is handled before
				// the polygons inside it, so its depth is already known.
				return Double.compare(area[i1.intValue()], area[i0.intValue()]);
			}
		});
		int[] depth = new int[n];
		PolygonOutside[] outside = new PolygonOutside[n];
		ArrayList result = new ArrayList(n);
		for (int k = 0; k < n; k++) {
			int i = order[k].intValue();
			// 自分を含む最も小さい（後に並ぶ）多角形
			int parent = -1;
			// The search runs backwards from the nearest larger polygons, so the first container
			// found is the tightest one. Equal areas are skipped because they cannot enclose each
			// other.
			for (int m = k - 1; m >= 0; m--) {
				int j = order[m].intValue();
				if (area[j] <= area[i]) continue;
				if (Geom2d.isInsideAngle(polygonOutside[i].size(), polygonOutside[i].getX(), polygonOutside[i].getY(),
						polygonOutside[j].size(), polygonOutside[j].getX(), polygonOutside[j].getY(), true, true)) {
					parent = j;
					break;
				}
			}
			// Depth counts the enclosing polygons. For example, land (0) holding a lake (1)
			// holding an island (2) yields two outer polygons: the land with the lake as a hole,
			// and the island.
			depth[i] = (parent < 0) ? 0 : depth[parent] + 1;
			if (depth[i] % 2 == 0) {
				// 既に持っている内周も引き継ぐ
				outside[i] = (PolygonOutside)polygonOutside[i].clone();
				result.add(outside[i]);
			} else {
				// The parent of an odd-depth polygon has even depth, so outside[parent] was filled
				// in an earlier iteration.
				outside[parent].addInside(polygonOutside[i].createPolyline3d());
			}
		}
		return systemArraycopy(result);
	}

	//=============================================================== 内外・交差

	/** 点がどれかの多角形の内側か */
	public static boolean isInsideAngle(PolygonOutside[] polygonOutside, double x, double y, boolean onBoundary) {
		return PolygonOutside.isInsideAngle(polygonOutside, x, y, onBoundary);
	}

	/** 点列がどれかの多角形の外周・内周と交わるか */
	public static boolean isIntersect(PolygonOutside[] polygonOutside, int n, double[] x, double[] y) {
		for (int i = 0; i < polygonOutside.length; i++) {
			// Returns at the first polygon whose rings cross the point list; the remaining
			// polygons are not tested.
			if (polygonOutside[i].isIntersect(n, x, y)) return true;
		}
		return false;
	}

	/** 点列のうち、どれかの多角形の内側の部分。無ければnull */
	public static Polyline3d[] getInsidePolyline(PolygonOutside[] polygonOutside, int n, double[] x, double[] y, double[] z) {
		ArrayList list = new ArrayList();
		// Each polygon's inside pieces are collected on their own, so where polygons overlap, the
		// same part of the line can appear more than once.
		for (int i = 0; i < polygonOutside.length; i++) {
			Polyline3d[] inside = polygonOutside[i].getInsidePolyline(n, x, y, z);
			if (inside == null) continue;
			for (int k = 0; k < inside.length; k++) {
				list.add(inside[k]);
			}
		}
		return Polyline3dUtil.systemArraycopy(list);
	}

	/** 点列のうち、すべての多角形の外側の部分。無ければnull */
	public static Polyline3d[] getOutsidePolyline(PolygonOutside[] polygonOutside, int n, double[] x, double[] y, double[] z) {
		ArrayList pieces = new ArrayList();
		// Successive clipping: the whole line starts as one piece, and each polygon replaces the
		// pieces with their parts outside it. What remains after the last polygon lies outside all
		// of them, and once nothing is left the result is null.
		pieces.add(new Polyline3d(n, x, y, z));
		for (int i = 0; i < polygonOutside.length; i++) {
			ArrayList next = new ArrayList();
			for (int k = 0; k < pieces.size(); k++) {
				Polyline3d piece = (Polyline3d) pieces.get(k);
				Polyline3d[] outside = polygonOutside[i].getOutsidePolyline(piece.size(), piece.getX(), piece.getY(), piece.getZ());
				if (outside == null) continue;
				for (int m = 0; m < outside.length; m++) {
					next.add(outside[m]);
				}
			}
			pieces = next;
		}
		return Polyline3dUtil.systemArraycopy(pieces);
	}

	/**
	 * 点列を、どれかの多角形の内側、境界上、すべての外側の部分に分けてリストに加える。
	 */
	public static void getInsideOnOutside0(PolygonOutside[] polygonOutside, Polyline3d polyline,
			ArrayList insideList, ArrayList onList, ArrayList outsideList, CheckInfo checkInfo) {
		ArrayList pieces = new ArrayList();
		pieces.add(polyline);
		// Same successive clipping as getOutsidePolyline, except each polygon adds its inside and
		// on-boundary parts straight to the caller's lists. Only the outside parts are passed on
		// to the next polygon.
		for (int i = 0; i < polygonOutside.length; i++) {
			ArrayList next = new ArrayList();
			for (int k = 0; k < pieces.size(); k++) {
				polygonOutside[i].getInsideOnOutside((Polyline3d) pieces.get(k), insideList, onList, next, checkInfo);
			}
			pieces = next;
		}
		// The caller's lists are appended to and never cleared.
		outsideList.addAll(pieces);
	}

	/** 2組の多角形の重なり。無ければnull */
	public static Polyline3d[] getIntersectionMulti(PolygonOutside[] polygonOutside0, PolygonOutside[] polygonOutside1) {
		// No extent check is made here, unlike getIntersectionRect.
		return Area2Util.getIntersection(polygonOutside0, polygonOutside1);
	}

	/** 2組の多角形の重なり。範囲の矩形が重ならなければ計算せずnull */
	public static Polyline3d[] getIntersectionRect(PolygonOutside[] polygonOutside0, PolygonOutside[] polygonOutside1) {
		if (polygonOutside0 == null || polygonOutside1 == null) return null;
		// A cheap bounding-box test skips the area computation when the two sets cannot overlap.
		if (!getRect2d(polygonOutside0).isIntersect(getRect2d(polygonOutside1))) return null;
		return Area2Util.getIntersection(polygonOutside0, polygonOutside1);
	}

	/**
	 * 2つの多角形の重なり。無ければnull
	 * @param withInside trueなら内周を除いた部分同士で重ねる。falseなら外周だけで重ねる
	 */
	public static Polyline3d[] getIntersectionSingle0(PolygonOutside polygonOutside0, PolygonOutside polygonOutside1,
			boolean withInside) {
		if (!polygonOutside0.getRect2d().isIntersect(polygonOutside1.getRect2d())) return null;
		// Starts from polygon 0's outer ring, optionally removes its holes, clips to polygon 1's
		// outer ring, and then optionally removes polygon 1's holes.
		Area2d area2d = new Area2d(polygonOutside0.size(), polygonOutside0.getX(), polygonOutside0.getY());
		if (withInside) subtractInside(area2d, polygonOutside0);
		area2d.intersect(polygonOutside1.size(), polygonOutside1.getX(), polygonOutside1.getY());
		if (withInside) subtractInside(area2d, polygonOutside1);
		return area2d.getLoops();
	}

	/**
	 * Subtracts every hole ring of the polygon from area2d in turn, changing area2d in place.
	 */
	private static void subtractInside(Area2d area2d, PolygonOutside polygonOutside) {
		int size = polygonOutside.getInsideSize();
		for (int i = 0; i < size; i++) {
			Polyline3d inside = polygonOutside.createInsidePolyline3d(i);
			area2d.subtract(inside.size(), inside.getX(), inside.getY());
		}
	}

	//=============================================================== 三角形

	/** 多角形（内周を除く）をTINにする。作れなければnull */
	public static TriPointTile createTriPointTile(PolygonOutside[] polygonOutside) {
		if (polygonOutside == null || polygonOutside.length == 0) return null;
		int count = getVertexAll(polygonOutside);
		Rect2d rect2d = getRect2d(polygonOutside);
		// The tile gets room for twice the vertex total and the creator for the vertex total. Each
		// gets its own clone of the extent, so they do not share one rectangle object.
		TriPointTile tile = new TriPointTile((Rect2d) rect2d.clone(), count * 2, 1);
		TINCreator creator = new TINCreator((Rect2d) rect2d.clone(), count, new TINCreateInfo(1));
		boolean definedZ = true;
		for (int i = 0; i < polygonOutside.length; i++) {
			// Every polygon is still fed after one reports an undefined Z. The flag only records
			// that any did, so undefined elevations are shifted once the TIN is built.
			if (!polygonOutside[i].createTriPointTileSub(creator)) definedZ = false;
		}
		// A failed build and a build with no triangles are both logged and return null.
		if (!creator.createTIN(tile)) {
			ErrorLog.println("PolygonOutsideUtil::createTriPointTile fail");
			return null;
		}
		if (tile.size() == 0) {
			ErrorLog.println("PolygonOutsideUtil::createTriPointTile zero size count=" + count);
			return null;
		}
		if (!definedZ) tile.shiftUndefElevation();
		return tile;
	}

	/** 内周の内側をTINにした三角形。無ければnull */
	public static TriPoint[] createTriPointFromHole(PolygonOutside[] polygonOutside) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < polygonOutside.length; i++) {
			int size = polygonOutside[i].getInsideSize();
			for (int k = 0; k < size; k++) {
				Polyline3d hole = polygonOutside[i].createInsidePolyline3d(k);
				// A hole with negative signed area is reversed so that the single-ring polygon
				// built from it has positive orientation before triangulation.
				if (hole.getArea2D() < 0.0) hole.reverse();
				TriPointTile tile = new PolygonOutside(hole).createTriPointTile();
				// A hole that cannot be triangulated is skipped instead of failing the whole call.
				if (tile == null) continue;
				TriPoint[] triPoint = tile.getTriPointArray();
				if (triPoint == null) continue;
				for (int m = 0; m < triPoint.length; m++) {
					list.add(triPoint[m]);
				}
			}
		}
		return toTriPointArray(list);
	}

	/** 多角形の外周・内周に沿った鉛直の三角形をリストに加える */
	public static void createVerticalTriPoint(PolygonOutside polygonOutside, ArrayList<TriPoint> list) {
		TriPoint[] triPoint = polygonOutside.createVerticalTriPoint();
		// Appends to the caller's list; a polygon without vertical triangles adds nothing.
		if (triPoint == null) return;
		for (int i = 0; i < triPoint.length; i++) {
			list.add(triPoint[i]);
		}
	}

	/** 多角形の外周・内周に沿った鉛直の三角形。無ければnull */
	public static TriPoint[] createVerticalTriPoint(PolygonOutside[] polygonOutside) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		for (int i = 0; i < polygonOutside.length; i++) {
			createVerticalTriPoint(polygonOutside[i], list);
		}
		return toTriPointArray(list);
	}

	/**
	 * Shared by the triangle helpers: an empty list gives null rather than an empty array.
	 */
	private static TriPoint[] toTriPointArray(ArrayList list) {
		if (list.isEmpty()) return null;
		TriPoint[] array = new TriPoint[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = (TriPoint) list.get(i);
		}
		return array;
	}

	//=============================================================== 変換

	/** 平面の座標をscale倍する */
	public static void scaleXY(PolygonOutside[] polygonOutside, double scale) {
		// Scales the given polygons in place.
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonOutside[i].scaleXY(scale);
		}
	}

	/** 標高をzにする */
	public static void setZ(PolygonOutside[] polygonOutside, double z) {
		// This and the other setZ overloads overwrite elevations in the given polygons in place.
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonOutside[i].setZ(z);
		}
	}

	/** 標高を格子の標高にする */
	public static void setZ(PolygonOutside[] polygonOutside, RectGridXY rectGridXY) {
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonOutside[i].setZ(rectGridXY);
		}
	}

	/** 標高をTINの標高にする */
	public static void setZ(PolygonOutside[] polygonOutside, TriPointTile triPointTile) {
		for (int i = 0; i < polygonOutside.length; i++) {
			polygonOutside[i].setZ(triPointTile);
		}
	}

	/** 平面直角座標（系番号zone）を緯度経度にする。すべて変換できればtrue */
	public static boolean transformXY2BL(PolygonOutside[] polygonOutside, int zone, Reportable report) {
		boolean success = true;
		for (int i = 0; i < polygonOutside.length; i++) {
			// Conversion continues after a failure so that every polygon is attempted; the result
			// is false if any one of them failed.
			if (!polygonOutside[i].transformXY2BL(zone, report)) success = false;
		}
		return success;
	}

	//=============================================================== 出力

	/** 外周と内周をチェックリストに加える（番号は1から） */
	public static void processToCheckInfo(PolygonOutside[] polygonOutside, String name, CheckInfo checkInfo) {
		if (polygonOutside == null) return;
		for (int i = 0; i < polygonOutside.length; i++) {
			// Numbers follow array position plus one, so the first polygon is 1, the same as the
			// IDs written by saveShpFile.
			processToCheckInfo(polygonOutside[i], i + 1, name, checkInfo);
		}
	}

	/** 多角形の外周と内周をチェックリストに番号numberで加える */
	public static void processToCheckInfo(PolygonOutside polygonOutside, int number, String name, CheckInfo checkInfo) {
		Polyline3d outside = polygonOutside.createPolyline3d();
		int insideSize = polygonOutside.getInsideSize();
		// The outer ring and each of its holes are added under the same number. Hole labels count
		// from 1, and each ring's first point is passed as its location.
		checkInfo.addInfo(number, name + " 外周 点数=" + outside.size() + " 内周の数=" + insideSize
				+ " 面積=" + Math.abs(polygonOutside.getArea2D()), outside, outside.getFirstPoint(), outside);
		for (int i = 0; i < insideSize; i++) {
			Polyline3d inside = polygonOutside.createInsidePolyline3d(i);
			checkInfo.addInfo(number, name + " 内周" + (i + 1) + " 点数=" + inside.size(), inside, inside.getFirstPoint(), inside);
		}
	}

	/**
	 * 多角形をSHPファイル（ポリゴン、属性 ID と AREA）に保存する。
	 * @param isPlane trueなら標高なしのポリゴン
	 * @param hasLicense ライセンスの有無（無ければ書き出しで標高を変える）
	 */
	public static boolean saveShpFile(PolygonOutside[] polygonOutside, boolean isPlane, File fileShp,
			boolean hasLicense, Reportable report) {
		// Two numeric fields: ID is 10 wide with no decimals, and AREA is 13 wide with 3 decimals,
		// so an area of 12.3456 is written with three decimals.
		String[] fieldNames = { FIELD_NAME_ID, FIELD_NAME_AREA };
		char[] fieldTypes = { 'N', 'N' };
		int[] fieldLength = { 10, 13 };
		int[] fieldDecimal = { 0, 3 };
		// Plane output selects the polygon shape type without elevation; otherwise polygons with Z
		// are written.
		int shapeType = isPlane ? SHPDef.SHAPE_TYPE_POLYGON_0 : SHPDef.SHAPE_TYPE_POLYGON_Z;
		SHPData shpData = new SHPData(shapeType, fileShp.getName(), fileShp.getAbsolutePath(),
				fieldNames, fieldTypes, fieldLength, fieldDecimal, null, null, report);
		// The data is made editable before any record is created or added.
		shpData.setEditable();
		for (int i = 0; i < polygonOutside.length; i++) {
			SHPRecord record = shpData.createNewRecord();
			// ID is the array position plus one, and AREA is the absolute planar area.
			record.setAttributeInt(FIELD_NAME_ID, i + 1);
			record.setAttributeDouble(FIELD_NAME_AREA, Math.abs(polygonOutside[i].getArea2D()));
			SHPRecordUtil.addPolygonOutside(record, polygonOutside[i]);
			shpData.addRecord(record);
		}
		// hasLicense is inverted for the last argument, so elevations are changed on output only
		// when there is no license, as the parameter description states.
		boolean saved = SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, report, !hasLicense);
		// A failure goes to the error log and a success to the check log; the flag is returned
		// either way.
		if (!saved) {
			ErrorLog.println("PolygonOutsideUtil::saveShpFile fail " + fileShp.getAbsolutePath());
		} else {
			Chk.wrt("PolygonOutsideUtil::saveShpFile " + fileShp.getAbsolutePath());
		}
		return saved;
	}
}
