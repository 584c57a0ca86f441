/*
 * A 3D point with double coordinates tagged with an integer number, such as reflection intensity,
 * which is fixed at construction.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Point3d;

/**
 * 番号(反射強度等の整数値)を持つ3次元の点
 */
public class Point3n extends Point3d {

	private static final long serialVersionUID = 1L;
	private int number; // 点の番号

	public Point3n(double x, double y, double z, int number) {
		super(x, y, z);
		this.number = number;
	}

	/**
	 * @return 点の番号
	 */
	public final int getNumber() {
		return number;
	}
}
