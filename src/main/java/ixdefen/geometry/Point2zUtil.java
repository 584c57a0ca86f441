/*
 * Keeps an array of Point2z keyed on exact x,y equality. Adding an elevation either merges it into
 * the matching point or returns a new array that is one element longer. The lookup returns that
 * point's lowest elevation, or a fallback z when no point matches. Callers must keep the returned
 * array, because the input array may be replaced.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;

/**
 * 2次元座標配列・2次元座標クラスです.
 * 座標を複数の標高を格納します.
 */
public class Point2zUtil {
	/*** 座標配列の座標に標高を追加します. ***/
	public static Point2z[] addCoordinate(double ex, double wy, double zMin, double zMax, Point2z[] point2zary) {
		// zMin is added first and zMax second, and the second call must receive the array returned
		// by the first, since a new point makes the array grow.
		Point2z[] pt2zFlw = addCoordinate(ex, wy, zMin, point2zary);
		return addCoordinate(ex, wy, zMax, pt2zFlw);
	}

	public static Point2z[] addCoordinate(double coordX, double coordY, double coordZ, Point2z[] point2zary) {
		// 配列なし - 新しく作る
		if (point2zary == null) {
			Point2z[] point1z = new Point2z[1];
			point1z[0] = new Point2z(coordX, coordY);
			point1z[0].addCoordZ(coordZ);
			return point1z;
		}

		// 座標が同じ場合
		for (int ipt = 0; ipt < point2zary.length; ++ipt) {
			if (point2zary[ipt].x == coordX && point2zary[ipt].y == coordY) {
				point2zary[ipt].addCoordZ(coordZ);
				return point2zary;
			}
		}

		// 座標が異なる場合 - 座標を追加する
		Point2z[] newPtAry = new Point2z[point2zary.length + 1];
		for (int ipt = 0; ipt < point2zary.length; ++ipt) {
			newPtAry[ipt] = point2zary[ipt];
		}
		int newPtIdx = point2zary.length;
		newPtAry[newPtIdx] = new Point2z(coordX, coordY);
		newPtAry[newPtIdx].addCoordZ(coordZ);
		return newPtAry;
	}

	/**
	 * point2zary must not be null; when no point matches x,y, the given coordZ is returned
	 * unchanged.
	 */
	public static double getLowestElevation(Point2z[] point2zary, double coordX, double coordY, double coordZ) {
		// 座標が同じ場合
		for (int ipt = 0; ipt < point2zary.length; ++ipt) {
			if (point2zary[ipt].x == coordX && point2zary[ipt].y == coordY) {
				double zz = point2zary[ipt].getLowestElevation();
				Chk.wrt("Point2zUtil::getLowestElevation　zz = " + zz);
				return zz;
			}
		}

		return coordZ;
	}

}
