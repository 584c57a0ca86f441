/*
 * Converts a raw ArrayList of Point3n into a Point3n array, returning null when empty; every
 * element must be a Point3n or the copy throws ArrayStoreException.
 */
package ixdefen.geometry;

import java.util.ArrayList;

/**
 * Point3n[]に関するユーティリティ。
 */
public class Point3nUtil {

	/**
	 * ArrayListをSystem.arraycopyでPoint3n[]に変換する。
	 * @param point3n Point3nのArrayListデータ
	 * @return 変換結果か、データが無ければnull
	 */
	public static Point3n[] systemArraycopy(ArrayList point3n) {
		if(point3n.isEmpty())	return null;

		Object[] s = point3n.toArray();
		Point3n[] newArray = new Point3n[s.length];
		System.arraycopy(s, 0, newArray, 0, s.length);
		return newArray;
	}
}
