/*
 * Builds the integer grid offsets that lie within a Euclidean radius, sorted nearest first, so
 * cells can be scanned outward from a centre cell.
 */
package ixdefen.geometry;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Point2i のユーティリティ。<br>
 */
public class Point2iUtil {

	private Point2iUtil() {
	}

	/**
	 * 距離distance以内（ユークリッド距離）の格子のずれを、近い順に並べる。先頭は(0,0)。
	 */
	public static Point2i[] fromNearToFar(int distance) {
		// A negative distance is treated as zero, which yields the single offset (0,0).
		if (distance < 0) distance = 0;
		int side = 2 * distance + 1;
		Point2i[] work = new Point2i[side * side];
		int count = 0;
		// The bound and the squared offsets are computed in long so that dx*dx+dy*dy cannot
		// overflow for large distances.
		long limit = (long) distance * distance;
		for (int dx = -distance; dx <= distance; dx++) {
			for (int dy = -distance; dy <= distance; dy++) {
				if ((long) dx * dx + (long) dy * dy <= limit) {
					work[count++] = new Point2i(dx, dy);
				}
			}
		}
		// Only the offsets that passed are kept. For example, distance 1 keeps
		// (0,0),(-1,0),(0,-1),(0,1),(1,0) and drops the corners, because 1+1 exceeds 1.
		Point2i[] result = Arrays.copyOf(work, count);
		// 距離の2乗の昇順（同じ距離は x、y の順）
		Arrays.sort(result, new Comparator<Point2i>() {
			@Override
			public int compare(Point2i p0, Point2i p1) {
				int d0 = p0.x * p0.x + p0.y * p0.y;
				int d1 = p1.x * p1.x + p1.y * p1.y;
				if (d0 != d1) return (d0 < d1) ? -1 : 1;
				if (p0.x != p1.x) return (p0.x < p1.x) ? -1 : 1;
				return (p0.y < p1.y) ? -1 : ((p0.y == p1.y) ? 0 : 1);
			}
		});
		return result;
	}
}
