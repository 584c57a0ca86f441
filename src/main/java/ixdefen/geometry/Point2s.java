/*
 * A vecmath 2D point that also holds a reference to any source object; delete() drops that
 * reference by setting it to null.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Point2d;

/**
 * 2次元座標クラスです.
 * 座標を配下に格納することはありません.
 */
public class Point2s extends Point2d {
	private static final long serialVersionUID = 1L;
	private Object source;

	public Point2s(double x, double y, Object source) {
		super(x, y);
		this.source = source;
	}

	public void delete() {
		source = null;
	}

	public final Object getSource() {
		return source;
	}
}
