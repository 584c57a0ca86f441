/*
 * Orders Point3s arrays from north to south and then from west to east by wrapping each point in a
 * Comparable holder, sorting the holders with Arrays.sort and copying the points back out in
 * order. Null or empty input gives null, and a one-element array is returned as it is.
 */
package ixdefen.geometry;

import java.util.Arrays;

import ixdefen.util.Chk;
import ixdefen.util.Fmt;

/**
 * Point3s[]のソート処理<br>
 */
public class Point3sSort {

	/**
	 * Point3s[]を北から南へ並べる。<br>
	 * yが同じ所は西から東へ並べる。<br>
	 * @param point3s0 点列
	 * @return 並べ替えた点列、データが無ければnull
	 */
	public static Point3s[] sortFromNSWE(Point3s[] point3s0) {
		if(point3s0==null) return null;
		Chk.wrt("Point3sSort::sortFromNSWE start point3s0.length = "+Fmt.insertComma(point3s0.length));
		if(point3s0.length==0) return null;
		if(point3s0.length==1) return point3s0;

		DataSetFromNSWE[] data = new DataSetFromNSWE[point3s0.length];
		for(int ii=0; ii<point3s0.length; ii++){
			data[ii] = new DataSetFromNSWE(point3s0[ii]);
		}
		// Arrays.sort on objects is stable, so points with equal x and y keep their input order.
		Arrays.sort(data);

		Point3s[] p = new Point3s[point3s0.length];
		for(int ii=0; ii<p.length; ii++){
			p[ii] = data[ii].point3s;
		}
		Chk.wrt("Point3sSort::sortFromNSWE end");
		return p;
	}

	//=========================================================================
	/**
	 * ソート処理用データセット<br>
	 */
	private static class DataSetFromNSWE implements Comparable{
		Point3s point3s;
		DataSetFromNSWE(Point3s point3s){
			this.point3s = point3s;
		}
		/**
		 * y大、x小の点を配列の先頭に持ってくる
		 * <br>
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object object) {
			// Larger y comes first, then smaller x: (0,5), (3,5), (1,9) sort to (1,9), (0,5),
			// (3,5).
			DataSetFromNSWE data = (DataSetFromNSWE)object;
			if(point3s.y > data.point3s.y) {
				return -1;
			}
			if(point3s.y < data.point3s.y) {
				return 1;
			}
			if(point3s.x < data.point3s.x) {
				return -1;
			}
			if(point3s.x > data.point3s.x) {
				return 1;
			}
			return 0;
		}
	}
}
