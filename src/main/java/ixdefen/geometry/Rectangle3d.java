/*
 * An immutable box given by its minimum corner and its size along each axis. The constructor
 * stores the values exactly as passed, without checking them.
 */
package ixdefen.geometry;

/**
 * 原点（最小の隅）と各軸の大きさで表す直方体。<br>
 */
public class Rectangle3d {

	/** 最小のX */
	public final double x;
	/** 最小のY */
	public final double y;
	/** 最小のZ */
	public final double z;
	/** X方向の大きさ */
	public final double width;
	/** Y方向の大きさ */
	public final double height;
	/** Z方向の大きさ */
	public final double depth;

	public Rectangle3d(double x, double y, double z, double width, double height, double depth) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.width = width;
		this.height = height;
		this.depth = depth;
	}
}
