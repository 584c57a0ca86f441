/*
 * A rectangle that carries a reference to its source. The TriPoint constructor lets the triangle
 * write its own bounds into this rectangle and stores the triangle as the source.
 */
package ixdefen.geometry;

/**
 * ソースとなるデータへの参照を持つ矩形。<br>
 */
public class Rect2s extends Rect2d {

	private Object source = null; // 矩形のソースとなるデータ

	public Rect2s(double minX, double minY, double maxX, double maxY, Object source) {
		super(minX, minY, maxX, maxY);
		this.source = source;
	}

	/**
	 * 三角形の外接矩形。ソースは三角形とする。
	 */
	public Rect2s(TriPoint triPoint) {
		super();
		triPoint.getRectangle2d(this);
		this.source = triPoint;
	}

	/**
	 * @return Returns the source.
	 */
	public final Object getSource() {
		return source;
	}
}
