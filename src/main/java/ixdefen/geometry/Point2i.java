/*
 * Integer 2D point built on the vecmath Point2i, adding only a constructor.
 */
package ixdefen.geometry;

/**
 * 整数の2次元の点(格子のセル番号、格子間のずれ等)
 */
public class Point2i extends org.jogamp.vecmath.Point2i {

	private static final long serialVersionUID = 1L;

	public Point2i(int x, int y) {
		super(x, y);
	}
}
