/*
 * Keeps its own copy of one polygon with elevations and unions other polygons with it in plan
 * only, using a new PolygonArea for each call. Each vertex of the resulting loops then takes an
 * elevation from an edge of the stored polygon, failing that from an edge of the argument polygon,
 * and failing both from the nearer of the two polygons' nearest points.
 */
package ixdefen.geometry;

/**
 * 標高を持つ多角形の平面での和を求める。<br>
 * 結果の頂点の標高は、元の多角形の辺上の標高から補間する。
 */
public class Area3d {

	private final int coordN;
	private final double[] coordX;
	private final double[] coordY;
	private final double[] coordZ;

	/**
	 * @param n 点数 @param x X座標 @param y Y座標 @param z 標高（閉じた多角形）
	 */
	public Area3d(int n, double[] x, double[] y, double[] z) {
		coordN = n;
		// The copies stop later changes to the caller's arrays from altering the stored polygon.
		coordX = copy(n, x);
		coordY = copy(n, y);
		coordZ = copy(n, z);
	}

	private static double[] copy(int n, double[] a) {
		double[] b = new double[n];
		System.arraycopy(a, 0, b, 0, n);
		return b;
	}

	/**
	 * もう一つの多角形との和。
	 * @return 和の輪郭（閉じた点列）。空ならnull
	 */
	public Polyline3d[] union(int n, double[] x, double[] y, double[] z) {
		PolygonArea polygonArea = new PolygonArea();
		polygonArea.add(coordN, coordX, coordY);
		polygonArea.add(n, x, y);
		Polyline3d[] loops = polygonArea.getPolyline3d();
		if (loops == null) return null;
		Polyline3d[] result = new Polyline3d[loops.length];
		for (int i = 0; i < loops.length; i++) {
			int size = loops[i].size();
			double[] lx = loops[i].getX();
			double[] ly = loops[i].getY();
			double[] lz = new double[size];
			for (int k = 0; k < size; k++) {
				lz[k] = getElevation(lx[k], ly[k], n, x, y, z);
			}
			result[i] = new Polyline3d(size, lx, ly, lz);
		}
		return result;
	}

	// 元の多角形の辺上の標高。どちらの辺にも無ければ最も近い点の標高
	private double getElevation(double px, double py, int n, double[] x, double[] y, double[] z) {
		if (Geom3d.getElevationOnPolyline(px, py, coordN, coordX, coordY, coordZ, true)) {
			return Geom3d.elevation;
		}
		if (Geom3d.getElevationOnPolyline(px, py, n, x, y, z, true)) {
			return Geom3d.elevation;
		}
		// Results come back in static fields of Geom3d and Geom2d, so z0 and d0 must be saved
		// before the second call overwrites them. On equal distances the stored polygon wins.
		Geom3d.getNearestPoint(px, py, coordN, coordX, coordY, coordZ);
		double z0 = Geom3d.intersectionZ;
		double d0 = Geom2d.distance2;
		Geom3d.getNearestPoint(px, py, n, x, y, z);
		return (Geom2d.distance2 < d0) ? Geom3d.intersectionZ : z0;
	}
}
