/*
 * Wraps PolygonArea so that an area starts from one closed polygon, can have triangles removed,
 * and gives its outline back as closed loops.
 */
package ixdefen.geometry;

/**
 * 最初の多角形から始め、多角形を加える・引く・重ねることで作る平面の領域。<br>
 * 計算は PolygonArea による。
 */
public class Area2d extends PolygonArea {

	/**
	 * @param n 点数 @param x X座標 @param y Y座標（閉じた多角形）
	 */
	public Area2d(int n, double[] x, double[] y) {
		super();
		add(n, x, y);
	}

	/** 三角形を引く */
	public void subtract(double x0, double y0, double x1, double y1, double x2, double y2) {
		// The first vertex is repeated to close the triangle.
		subtract(4, new double[] { x0, x1, x2, x0 }, new double[] { y0, y1, y2, y0 });
	}

	/**
	 * 領域の輪郭（閉じた点列）。空ならnull。
	 */
	public Polyline3d[] getLoops() {
		return getPolyline3d();
	}
}
