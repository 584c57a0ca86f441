/*
 * Holds a triangle as three parallel coordinate arrays, where index i across xpoints, ypoints and
 * zpoints is one vertex, and answers queries about it mostly in the x-y plane with z carried
 * along. Heights and crossings come from static helpers in Geom2d and Geom3d, whose results are
 * read back from their static fields right after each call, so each such read must follow its own
 * call with no other helper call in between. Results are written into caller-supplied Point3d,
 * Point4d or rectangle objects, and the triangle can also be output as OBJ vertex lines or a
 * closed Polyline3d.
 */
package ixdefen.geometry;

import java.awt.geom.Rectangle2D;
import java.io.PrintStream;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 3次元の三角形を表す
 */
public class Triangle3d {
	/** x座標 */
	public double xpoints[] = new double[3];
	/** y座標 */
	public double ypoints[] = new double[3];
	/** z座標 */
	public double zpoints[] = new double[3];
	/**
	 * コンストラクタ
	 * @param new_xpoints x座標(3)
	 * @param new_ypoints y座標(3)
	 * @param new_zpoints z座標(3)
	 */
	public Triangle3d(double new_xpoints[], double new_ypoints[], double new_zpoints[]) {
		// Takes the first three entries of each array; a shorter array throws, and extra entries
		// are ignored.
		xpoints[0] = new_xpoints[0];
		xpoints[1] = new_xpoints[1];
		xpoints[2] = new_xpoints[2];
		ypoints[0] = new_ypoints[0];
		ypoints[1] = new_ypoints[1];
		ypoints[2] = new_ypoints[2];
		zpoints[0] = new_zpoints[0];
		zpoints[1] = new_zpoints[1];
		zpoints[2] = new_zpoints[2];
	}
	/**
	 * コンストラクタ
	 * @param x1 x座標0
	 * @param y1 y座標0
	 * @param z1 z座標0
	 * @param x2 x座標1
	 * @param y2 y座標1
	 * @param z2 z座標1
	 * @param x3 x座標2
	 * @param y3 y座標2
	 * @param z3 z座標2
	 */
	public Triangle3d(double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3) {
		// Parameters come grouped per vertex but are spread into the per-axis arrays, so x2 lands
		// in xpoints[1].
		xpoints[0] = x1;
		xpoints[1] = x2;
		xpoints[2] = x3;
		ypoints[0] = y1;
		ypoints[1] = y2;
		ypoints[2] = y3;
		zpoints[0] = z1;
		zpoints[1] = z2;
		zpoints[2] = z3;
	}
	/**
	 * コンストラクタ
	 * @param new_p0 座標0
	 * @param new_p1 座標1
	 * @param new_p2 座標2
	 */
	public Triangle3d(Point3d new_p0, Point3d new_p1, Point3d new_p2) {
		xpoints[0] = new_p0.x;
		xpoints[1] = new_p1.x;
		xpoints[2] = new_p2.x;
		ypoints[0] = new_p0.y;
		ypoints[1] = new_p1.y;
		ypoints[2] = new_p2.y;
		zpoints[0] = new_p0.z;
		zpoints[1] = new_p1.z;
		zpoints[2] = new_p2.z;
	}
	/**
	 * 三角形の中心を計算する
	 * @param result 結果
	 */
	public void getCenter(Point3d result) {
		// Centroid as the plain average per axis, e.g. x values 0, 3, 6 give 3.
		result.x = (xpoints[0] + xpoints[1] + xpoints[2]) / 3;
		result.y = (ypoints[0] + ypoints[1] + ypoints[2]) / 3;
		result.z = (zpoints[0] + zpoints[1] + zpoints[2]) / 3;
	}
	/**
	 * 三角形内の標高を計算する
	 * @param result 結果
	 * @return true=三角形内
	 */
	public boolean getElevation(Point3d result) {
		// Only result.x and result.y are read; the edges are tried in order 0-1, 1-2, 2-0, and a
		// point on an edge takes its z from that edge's two end heights and the Geom2d.parameterS
		// left by the edge test.
		if (Geom2d.getParameterOnSegment(xpoints[0], ypoints[0], xpoints[1], ypoints[1], result.x, result.y, false, false)) {
			result.z = Geom3d.calcElevation(zpoints[0], zpoints[1], Geom2d.parameterS);
			return true;
		}
		if (Geom2d.getParameterOnSegment(xpoints[1], ypoints[1], xpoints[2], ypoints[2], result.x, result.y, false, false)) {
			result.z = Geom3d.calcElevation(zpoints[1], zpoints[2], Geom2d.parameterS);
			return true;
		}
		if (Geom2d.getParameterOnSegment(xpoints[2], ypoints[2], xpoints[0], ypoints[0], result.x, result.y, false, false)) {
			result.z = Geom3d.calcElevation(zpoints[2], zpoints[0], Geom2d.parameterS);
			return true;
		}
		// Interior points fall back to the plane through all three vertices; result.z is left
		// untouched whenever false is returned.
		if (Geom2d.isInTriangle(result.x, result.y, xpoints, ypoints) == true) {
			if (Geom3d.getElevationOnPlane(result.x, result.y, xpoints, ypoints, zpoints) == true) {
				result.z = Geom3d.elevation;
				return true;
			}
		}
		return false;
	}
	/**
	 * 線分と三角形の交点を計算する
	 * @param x1 線分の座標1
	 * @param y1 線分の座標1
	 * @param x2 線分の座標2
	 * @param y2 線分の座標2
	 * @param isReferenceP1 true=線分の端点も含む
	 * @param result1 交点
	 * @param result2 交点
	 * @return 0=交点なし、1=交点1つ、2=交点2つ
	 */
	public int getIntersection(double x1, double y1, double x2, double y2, boolean isReferenceP1, Point4d result1, Point4d result2) {
		// Counts the points stored so far; result1 fills before result2, and w is 0 for the start
		// point, 1 for the end point and Geom3d.parameterT for edge crossings, serving as the sort
		// key.
		int point = 0;
		// 座標1が三角形内にあるか？
		if (isReferenceP1 == true) {
			// The start point counts only if it lies inside and the plane height can be computed.
			if (Geom2d.isInTriangle(x1, y1, xpoints, ypoints) == true) {
				if (Geom3d.getElevationOnPlane(x1, y1, xpoints, ypoints, zpoints) == true) {
					result1.x = x1;
					result1.y = y1;
					result1.z = Geom3d.elevation;
					result1.w = 0;
					point = 1;
				}
			}
		}
		// 3辺と線分の交点を求める (j=i+1)
		for (int i=0, j=1; i<3; i++, j++) {
			// j wraps so the edges visited are 0-1, 1-2 and 2-0.
			if (j == 3) {
				j = 0;
			}
			if (Geom3d.getIntersection(xpoints[i], ypoints[i], zpoints[i], xpoints[j], ypoints[j], zpoints[j], x1, y1, x2, y2) == true) {
				// Once two points are held, later hits in this loop change nothing.
				if (point == 0) {
					result1.x = Geom3d.intersectionX;
					result1.y = Geom3d.intersectionY;
					result1.z = Geom3d.intersectionZ;
					result1.w = Geom3d.parameterT;
					point = 1;
				} else if (point == 1) {
					// 交点が同じ場合は除外する
					if (Geom2d.isSame(result1.x, result1.y, Geom3d.intersectionX, Geom3d.intersectionY) == false) {
						result2.x = Geom3d.intersectionX;
						result2.y = Geom3d.intersectionY;
						result2.z = Geom3d.intersectionZ;
						result2.w = Geom3d.parameterT;
						point = 2;
					}
				}
			}
		}
		// With two points found, the end point test below is skipped.
		if (point == 2) {
			// result1のwが小さくなるように入替える
			if (result1.w > result2.w) {
				// Swaps field by field through locals, e.g. w values 0.8 and 0.3 end as
				// result1.w=0.3 and result2.w=0.8.
				double x = result1.x;
				double y = result1.y;
				double z = result1.z;
				double w = result1.w;
				result1.x = result2.x;
				result1.y = result2.y;
				result1.z = result2.z;
				result1.w = result2.w;
				result2.x = x;
				result2.y = y;
				result2.z = z;
				result2.w = w;
			}
			return 2;
		}
		// 座標2が三角形内にあるか？
		if (isReferenceP1 == true) {
			// 交点が同じ場合は除外
			if (point == 1) {
				// The end point is added only when exactly one point is already known, so with
				// none found it is not stored and 0 is returned.
				if (Geom2d.isInTriangle(x2, y2, xpoints, ypoints) == true) {
					if (Geom3d.getElevationOnPlane(x2, y2, xpoints, ypoints, zpoints) == true) {
						if (Geom2d.isSame(result1.x, result1.y, x2, y2) == false) {
							result2.x = x2;
							result2.y = y2;
							result2.z = Geom3d.elevation;
							result2.w = 1;
							point = 2;
						}
					}
				}
			}
		}
		// Returns 0, 1 or 2; result objects beyond that count keep whatever they held before.
		return point;
	}
	/**
	 * 長方形を計算する
	 * @param result 結果
	 */
	public void getRectangle2d(Rectangle2D.Double result) {
		// w and h track the maximum x and y and become width and height only at the end, e.g. x
		// values 1, 4, 2 give x=1 and width 3.
		double x = xpoints[0];
		double y = ypoints[0];
		double w = xpoints[0];
		double h = ypoints[0];
		if (xpoints[1] < x) x = xpoints[1];
		if (ypoints[1] < y) y = ypoints[1];
		if (xpoints[1] > w) w = xpoints[1];
		if (ypoints[1] > h) h = ypoints[1];
		if (xpoints[2] < x) x = xpoints[2];
		if (ypoints[2] < y) y = ypoints[2];
		if (xpoints[2] > w) w = xpoints[2];
		if (ypoints[2] > h) h = ypoints[2];
		result.x = x;
		result.y = y;
		result.width = w - x;
		result.height = h - y;
	}
	/**
	 * 長方形を計算する
	 * @param result 結果
	 */
	public void getRectangle3d(Rect3d result) {
		// Same min/max scan as the 2D version extended to z, but the extremes are stored directly
		// rather than as sizes.
		double x = xpoints[0];
		double y = ypoints[0];
		double z = zpoints[0];
		double w = xpoints[0];
		double h = ypoints[0];
		double d = zpoints[0];
		if (xpoints[1] < x) x = xpoints[1];
		if (ypoints[1] < y) y = ypoints[1];
		if (zpoints[1] < z) z = zpoints[1];
		if (xpoints[1] > w) w = xpoints[1];
		if (ypoints[1] > h) h = ypoints[1];
		if (zpoints[1] > d) d = zpoints[1];
		if (xpoints[2] < x) x = xpoints[2];
		if (ypoints[2] < y) y = ypoints[2];
		if (zpoints[2] < z) z = zpoints[2];
		if (xpoints[2] > w) w = xpoints[2];
		if (ypoints[2] > h) h = ypoints[2];
		if (zpoints[2] > d) d = zpoints[2];
		result.minX = x;
		result.minY = y;
		result.minZ = z;
		result.maxX = w;
		result.maxY = h;
		result.maxZ = d;
	}
	/**
	 * ２次元で三角形同士が交わっているか判定する
	 * @param target 判定する三角形
	 * @return true=交わっている
	 */
	public boolean isIntersect(Triangle3d target) {
		// 3辺と3辺の交点を求める (j=i+1)
		for (int i=0, j=1; i<3; i++, j++) {
			// j wraps so this triangle's edges are 0-1, 1-2, 2-0; k and m do the same for target.
			if (j == 3) {
				j = 0;
			}
			for (int k=0, m=1; k<3; k++, m++) {
				if (m == 3) {
					m = 0;
				}
				// Tests all nine edge pairs, and the first crossing that survives the filters
				// returns true; since only edge crossings are examined, a triangle lying wholly
				// inside the other yields false.
				if (Geom2d.getIntersection(xpoints[i], ypoints[i], xpoints[j], ypoints[j], target.xpoints[k], target.ypoints[k], target.xpoints[m], target.ypoints[m]) == true) {
					// 交点のパラメータが0または1の場合は除外
					if (Geom2d.parameterS == 0 || Geom2d.parameterS == 1 || Geom2d.parameterT == 0 || Geom2d.parameterT == 1) {
						continue;
					}
					// 頂点同士が同じ場合は除外
					if (Geom2d.isSame(xpoints[i], ypoints[i], target.xpoints[k], target.ypoints[k])) {
						continue;
					}
					if (Geom2d.isSame(xpoints[i], ypoints[i], target.xpoints[m], target.ypoints[m])) {
						continue;
					}
					if (Geom2d.isSame(xpoints[j], ypoints[j], target.xpoints[k], target.ypoints[k])) {
						continue;
					}
					if (Geom2d.isSame(xpoints[j], ypoints[j], target.xpoints[m], target.ypoints[m])) {
						continue;
					}
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * ２次元的に三角形同士が同じ位置にあるか (xpoints,ypointsが同じであるか)判定する
	 * @param target 判定する三角形
	 * @return true=同じ位置
	 */
	public boolean isSame2d(Triangle3d target) {
		// 同じ位置の頂点を探す
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				// Pairs the first matching vertex, then requires the next two to match in the same
				// cyclic order; a failed follow-up decides false at once without trying other
				// pairings, so the same points listed in reverse order give false.
				if (Geom2d.isSame(xpoints[i], ypoints[i], target.xpoints[j], target.ypoints[j])) {
					// 次の頂点同士も同じか
					int k = i;
					int l = j;
					if (k == 2) {
						k = 0;
					} else {
						k++;
					}
					if (l == 2) {
						l = 0;
					} else {
						l++;
					}
					if (Geom2d.isSame(xpoints[k], ypoints[k], target.xpoints[l], target.ypoints[l]) == false) {
						return false;
					}
					// 残りの頂点同士も同じか
					if (k == 2) {
						k = 0;
					} else {
						k++;
					}
					if (l == 2) {
						l = 0;
					} else {
						l++;
					}
					if (Geom2d.isSame(xpoints[k], ypoints[k], target.xpoints[l], target.ypoints[l]) == false) {
						return false;
					}
					// A match is reported on standard output before returning.
					System.out.println("Triangle3d::isSame2d i=" + k + " j=" + l);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * @param s 出力先
	 * @param indentCount インデントの数
	 */
	public void dump(PrintStream s, int indentCount) {
		// One line per vertex, each preceded by indentCount tab characters.
		for (int i=0; i<3; i++) {
			for (int j=0; j<indentCount; j++) {
				s.print("	");
			}
			s.println("Triangle3d::dump " + i + " x=" + xpoints[i] + " y=" + ypoints[i] + " z=" + zpoints[i]);
		}
	}
	/**
	 * 出力ファイルに頂点の座標を出力する
	 * @param s 出力ストリーム
	 */
	public void printOBJVertex(PrintStream s) {
		for (int i=0; i<3; i++) {
			// Writes three OBJ "v" lines in vertex order; no face line is written here.
			s.println("v " + xpoints[i] + " " + ypoints[i] + " " + zpoints[i]);
		}
	}
	/**
	 * 出力ファイルに頂点の座標を出力する(全体の座標のズレを吸収)
	 * @param s 出力ストリーム
	 * @param xOffset 全体のX座標
	 * @param yOffset 全体のY座標
	 * @param zOffset 全体のZ座標
	 */
	public void printOBJVertex(PrintStream s, double xOffset, double yOffset, double zOffset) {
		for (int i=0; i<3; i++) {
			// Offsets are added only to the printed values; the stored coordinates are unchanged.
			s.println("v " + (xpoints[i]+xOffset) + " " + (ypoints[i]+yOffset) + " " + (zpoints[i]+zOffset));
		}
	}
	/**
	 * 座標が三角形内にあるか判定する
	 * @param x 判定する座標
	 * @param y 判定する座標
	 */
	public boolean isInside(double x, double y) {
		return Geom2d.isInTriangle(x, y, xpoints, ypoints);
	}
	/**
	 * Polyline3dに変換する
	 * @return Polyline3d
	 */
	public Polyline3d createPolyline3d() {
		// The first vertex is added again at the end so the outline closes, giving four points.
		Polyline3d result = new Polyline3d(4);
		result.add(xpoints[0], ypoints[0], zpoints[0]);
		result.add(xpoints[1], ypoints[1], zpoints[1]);
		result.add(xpoints[2], ypoints[2], zpoints[2]);
		result.add(xpoints[0], ypoints[0], zpoints[0]);
		return result;
	}
}
