/*
 * Smooths a polyline by building a Path2D from lines and quadratic curves, flattening it with
 * FlatteningPathIterator, and collecting the resulting points at a single height into a
 * Polyline3d.
 */
package ixdefen.swing;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;

/**
 * java.awt.geom を使う図形の計算。
 */
public class SwingGeom {

	/**
	 * 折れ線を曲線で近似する。動かしてよい頂点(isFree が true)は2次ベジェ曲線の制御点とし、
	 * 隣の頂点との中点を曲線が通る。動かさない頂点と始点・終点は曲線が通る。
	 * 曲線は許容誤差 flatness で折れ線に戻す。
	 * @param z 結果の標高(全点同じ)
	 * @return 3点未満なら null
	 */
	public static Polyline3d getSmoothPolyline(int n, double[] x, double[] y, double z, double flatness,
			boolean[] isFree) {
		// x and y need n entries and isFree needs at least n - 1; a flatness that is not positive,
		// including NaN, is refused.
		if (n < 3 || !(flatness > 0)) {
			return null;
		}
		Path2D.Double path = new Path2D.Double();
		path.moveTo(x[0], y[0]);
		for (int i = 1; i < n - 1; i++) {
			if (!isFree[i]) {
				path.lineTo(x[i], y[i]);
				continue;
			}
			// 次が動かさない頂点なら曲線はそこで終わり、そうでなければ次との中点を通る
			double ex = x[i + 1];
			double ey = y[i + 1];
			// Example with free P1 and P2 between fixed P0 and P3: the first curve uses P1 as its
			// control point and ends midway between P1 and P2, and the second uses P2 and ends at
			// P3.
			if (i + 1 < n - 1 && isFree[i + 1]) {
				ex = (x[i] + x[i + 1]) / 2;
				ey = (y[i] + y[i + 1]) / 2;
			}
			path.quadTo(x[i], y[i], ex, ey);
		}
		path.lineTo(x[n - 1], y[n - 1]);

		ArrayList list = new ArrayList();
		double[] coords = new double[6];
		for (PathIterator it = new FlatteningPathIterator(path.getPathIterator(null), flatness); !it.isDone(); it.next()) {
			// A flattened path has only move and line segments, so coords[0] and coords[1] are
			// always the segment's end point.
			it.currentSegment(coords);
			if (!list.isEmpty()) {
				double[] last = (double[]) list.get(list.size() - 1);
				// A curve that ends on a fixed vertex is followed by a lineTo to that same vertex,
				// and this check drops the repeated point.
				if (last[0] == coords[0] && last[1] == coords[1]) {
					continue;
				}
			}
			list.add(new double[] { coords[0], coords[1] });
		}
		int size = list.size();
		double[] xx = new double[size];
		double[] yy = new double[size];
		double[] zz = new double[size];
		for (int i = 0; i < size; i++) {
			double[] p = (double[]) list.get(i);
			xx[i] = p[0];
			yy[i] = p[1];
			zz[i] = z;
		}
		return new Polyline3d(size, xx, yy, zz);
	}

}
