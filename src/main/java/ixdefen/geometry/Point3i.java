/*
 * A 3D point with double coordinates that carries a mutable integer value, such as an attribute or
 * flag, through final accessors.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Point3d;

/**
 * 整数の値(属性・フラグ等)を持つ3次元の点
 */
public class Point3i extends Point3d {

	private static final long serialVersionUID = 1L;
	private int value; // 点の持つ値

	public Point3i(double x, double y, double z, int value) {
		super(x, y, z);
		this.value = value;
	}

	/**
	 * @return 点の持つ値
	 */
	public final int getValue() {
		return value;
	}

	/**
	 * @param value 点の持つ値
	 */
	public final void setValue(int value) {
		this.value = value;
	}
}
