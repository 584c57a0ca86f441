/*
 * Maps between 30-arc-second longitude/latitude tiles and their outlines in a plane rectangular
 * coordinate system, and classifies or clips geometry against one tile. createXY converts corners
 * or a point to degrees through BL2XY and picks tile indices with getTileIndex. create then
 * converts each tile's four corners back to XY to form a closed quadrilateral. BL2XY returns its
 * results through static fields, so each read must directly follow its calc call. The point tests,
 * boundary tests and clipping methods all work on that quadrilateral.
 */
package ixdefen.main.nti;

import java.util.ArrayList;

import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;

/**
 * 30秒×30秒の区画(経度・緯度)1つと、その平面直角座標系での四角形。<br>
 * 区画の名前(ファイル名の先頭)は、南西の隅の経度・緯度の秒×100を8桁ずつ「-」でつないだもの
 * (NTIUtil.getBLRectangleFromFile が読む形)。
 */
public class NTIFromShp1Info {

	/** 区画の大きさ(度) : 30秒 */
	static final double TILE_DEGREE = 1.0 / 120.0;

	/** 境界の上とみなす距離(m) */
	private static final double BOUNDARY_TOLERANCE = 0.001;

	/** 属性: std・inf (NTIToShp1Action.ATTR_NAME_STD_INF) */
	private static final String ATTR_NAME_STD_INF = "+修正";

	/**
	 * Tile bounds in degrees, with x as longitude and y as latitude.
	 */
	private final Rect2d rect2dDegree;
	/**
	 * Built once from the southwest corner; isBelongAnotherNti compares source names against it.
	 */
	private final String fileNamePre;
	/** 平面直角座標系での区画の四角形 (閉じた5点) */
	private final PolygonOutside polygonXy;
	/**
	 * Bounding box of the projected quadrilateral, used as a fast pre-test.
	 */
	private final Rect2d rect2dXy;

	private NTIFromShp1Info(Rect2d rect2dDegree, PolygonOutside polygonXy) {
		this.rect2dDegree = rect2dDegree;
		this.polygonXy = polygonXy;
		this.rect2dXy = polygonXy.getBoundary();
		this.fileNamePre = get8(rect2dDegree.minX) + "-" + get8(rect2dDegree.minY);
	}

	/** 度を秒×100の8桁の文字列に */
	private static String get8(double degree) {
		// Keeps the first eight characters of NTIUtil.get10FromDegree's string.
		return NTIUtil.get10FromDegree(degree).substring(0, 8);
	}

	/**
	 * 平面直角座標の範囲を覆う30秒区画を、西から東、南から北の順に作る
	 * @param rect2dXy 範囲 (平面直角座標)
	 * @param coordNumber 平面直角座標系の番号
	 * @return 作れない場合null
	 */
	public static NTIFromShp1Info[] createXY(Rect2d rect2dXy, int coordNumber) {
		if (rect2dXy == null || !rect2dXy.isValid()) {
			ErrorLog.println("NTIFromShp1Info::createXY invalid rect2dXy");
			return null;
		}
		// Only the four corners are converted, and their bounding box in degrees decides which
		// tile columns and rows are tried.
		double[] xs = {rect2dXy.minX, rect2dXy.maxX};
		double[] ys = {rect2dXy.minY, rect2dXy.maxY};
		Rect2d rect2dBl = new Rect2d();
		for (double x : xs) {
			for (double y : ys) {
				if (!BL2XY.calcBL(x, y, coordNumber)) {
					return null;
				}
				rect2dBl.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB));
			}
		}
		int i0 = getTileIndex(rect2dBl.minX);
		int i1 = getTileIndex(rect2dBl.maxX);
		int j0 = getTileIndex(rect2dBl.minY);
		int j1 = getTileIndex(rect2dBl.maxY);
		ArrayList<NTIFromShp1Info> list = new ArrayList<NTIFromShp1Info>();
		// i runs west to east and j runs south to north inside it, so the array lists a full
		// column before moving east.
		for (int i = i0; i <= i1; i++) {
			for (int j = j0; j <= j1; j++) {
				NTIFromShp1Info info = create(i, j, coordNumber);
				// A single failed conversion abandons the whole result, not just that tile.
				if (info == null) {
					return null;
				}
				// 範囲にかからない区画は除く
				if (info.rect2dXy.isIntersect(rect2dXy)) {
					list.add(info);
				}
			}
		}
		// Returns null, not an empty array, when no tile touches the range.
		return list.isEmpty() ? null : list.toArray(new NTIFromShp1Info[list.size()]);
	}

	/**
	 * 平面直角座標の点を含む30秒区画を作る
	 * @return 作れない場合null
	 */
	public static NTIFromShp1Info createXY(double x, double y, int coordNumber) {
		if (!BL2XY.calcBL(x, y, coordNumber)) {
			return null;
		}
		return create(getTileIndex(Math.toDegrees(BL2XY.radianL)), getTileIndex(Math.toDegrees(BL2XY.radianB)),
				coordNumber);
	}

	/** 度を含む区画の番号 (度×120の切り捨て) */
	static int getTileIndex(double degree) {
		// Example: 139.75° × 120 = 16770 gives tile 16770, spanning 139.75° to 16771/120°. The
		// 1e-9 keeps a product computed as 16769.9999999 from dropping to 16769.
		return (int) Math.floor(degree * 120.0 + 1e-9);
	}

	private static NTIFromShp1Info create(int i, int j, int coordNumber) {
		// Tile (i, j) spans i/120 to (i+1)/120 degrees of longitude and j/120 to (j+1)/120 degrees
		// of latitude.
		Rect2d rect2dDegree = new Rect2d(i * TILE_DEGREE, j * TILE_DEGREE, (i + 1) * TILE_DEGREE, (j + 1) * TILE_DEGREE);
		// The corners run southwest, southeast, northeast, northwest, then southwest again to
		// close the ring.
		double[] lon = {rect2dDegree.minX, rect2dDegree.maxX, rect2dDegree.maxX, rect2dDegree.minX, rect2dDegree.minX};
		double[] lat = {rect2dDegree.minY, rect2dDegree.minY, rect2dDegree.maxY, rect2dDegree.maxY, rect2dDegree.minY};
		double[] x = new double[5];
		double[] y = new double[5];
		for (int k = 0; k < 5; k++) {
			if (!BL2XY.calcXYDegree(lon[k], lat[k], coordNumber)) {
				return null;
			}
			x[k] = BL2XY.coordinateX;
			y[k] = BL2XY.coordinateY;
		}
		// All z values are zero.
		return new NTIFromShp1Info(rect2dDegree, new PolygonOutside(5, x, y, new double[5]));
	}

	/** 区画の名前 (ファイル名の先頭) */
	public String getFileNamePre() {
		return fileNamePre;
	}

	/** 区画 (経度・緯度の度) */
	public Rect2d getRect2dDegree() {
		return rect2dDegree;
	}

	/** 区画の四角形を含む矩形 (平面直角座標) */
	public Rect2d getRect2dXy() {
		return rect2dXy;
	}

	/**
	 * 点と区画の関係
	 * @return 3:内側 0:境界の上 4:外側
	 */
	public int isInside(double x, double y) {
		// The order matters: the cheap box test comes first, then the 0.001 m boundary test, so
		// points near an edge return 0 before the polygon test could call them inside or outside.
		if (!rect2dXy.isInsideOn(x, y)) {
			return 4;
		}
		if (isOnBoundary(x, y)) {
			return 0;
		}
		return polygonXy.isInsideAngle(x, y, false) ? 3 : 4;
	}

	/** 矩形が区画にかかるか (四角形を含む矩形で粗く判別する) */
	public boolean isInside(Rect2d rect2d) {
		return rect2dXy.isIntersect(rect2d);
	}

	/** 点が区画の境界の上にあるか */
	private boolean isOnBoundary(double x, double y) {
		double[] bx = polygonXy.getX();
		double[] by = polygonXy.getY();
		for (int k = 1; k < polygonXy.size(); k++) {
			double dx = bx[k] - bx[k - 1];
			double dy = by[k] - by[k - 1];
			double length2 = dx * dx + dy * dy;
			// Projects the point onto the segment, and a zero-length segment uses t = 0 to avoid
			// dividing by zero. Example: segment (0,0)-(10,0) and point (5, 0.0005) give t = 0.5
			// and a distance of 0.0005, within 0.001.
			double t = (length2 == 0.0) ? 0.0 : ((x - bx[k - 1]) * dx + (y - by[k - 1]) * dy) / length2;
			t = Math.max(0.0, Math.min(1.0, t));
			double ex = bx[k - 1] + dx * t - x;
			double ey = by[k - 1] + dy * t - y;
			if (ex * ex + ey * ey <= BOUNDARY_TOLERANCE * BOUNDARY_TOLERANCE) {
				return true;
			}
		}
		return false;
	}

	/** 線がすべて区画の境界の上にあるか (頂点と辺の中点で判定) */
	public boolean isOnBoundary(Polyline3d polyline3d) {
		int n = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		for (int k = 0; k < n; k++) {
			if (!isOnBoundary(x[k], y[k])) {
				return false;
			}
			// Midpoints catch a segment whose ends lie on two different edges but which crosses
			// the interior, such as a diagonal between opposite corners.
			if (k > 0 && !isOnBoundary((x[k - 1] + x[k]) / 2.0, (y[k - 1] + y[k]) / 2.0)) {
				return false;
			}
		}
		// An empty line returns false.
		return n > 0;
	}

	/**
	 * 線の区画の内側の部分
	 * @return ない場合null
	 */
	public Polyline3d[] getInsidePolyline(int n, double[] x, double[] y, double[] z) {
		Polyline3d[] polyline3d = polygonXy.getInsidePolyline(n, x, y, z);
		// Empty results become null, so callers only need to test one case.
		return (polyline3d == null || polyline3d.length == 0) ? null : polyline3d;
	}

	/**
	 * ポリゴンの区画の内側の部分
	 * @return ない場合null
	 */
	public Polyline3d[] getInsidePolygon(int n, double[] x, double[] y, double[] z) {
		Polyline3d[] polyline3d = Area2Util.getIntersection(n, x, y, polygonXy.size(), polygonXy.getX(),
				polygonXy.getY());
		return (polyline3d == null || polyline3d.length == 0) ? null : polyline3d;
	}

	/**
	 * レコードが他の区画のものか (元のファイル名「+ファイル」の先頭が区画の名前と異なる)。
	 * 元のファイル名がない場合false
	 */
	public boolean isBelongAnotherNti(SHPRecord shpRecord) {
		if (!shpRecord.hasFieldName(NTIToShp1Action.ATTR_NAME_SHP_NAME)) {
			return false;
		}
		String fileName = shpRecord.getAttributeString(NTIToShp1Action.ATTR_NAME_SHP_NAME);
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
		// Prefix test: a source name that begins with fileNamePre counts as this tile.
		return !fileName.startsWith(fileNamePre);
	}

	/**
	 * レコードの出力先 (属性「+修正」)
	 * @return 1:std 2:inf 0:その他
	 */
	public int getStdInf(SHPRecord shpRecord) {
		if (!shpRecord.hasFieldName(ATTR_NAME_STD_INF)) {
			return 0;
		}
		// Compared without regard to case; a value matching neither constant, including null,
		// yields 0.
		String value = shpRecord.getAttributeString(ATTR_NAME_STD_INF);
		if (NTIUtil.FIELD_VALUE_TILE_STD.equalsIgnoreCase(value)) {
			return 1;
		}
		if (NTIUtil.FIELD_VALUE_TILE_INF.equalsIgnoreCase(value)) {
			return 2;
		}
		return 0;
	}
}
