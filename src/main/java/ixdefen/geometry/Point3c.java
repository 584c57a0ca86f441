/*
 * A 3D point that carries a packed ARGB int color. The RGB constructor and setColor fix alpha at
 * 0xff and log, but do not clamp, channels outside 0..255.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 3次元座標・色クラスです.
 */
public class Point3c extends Point3d {
	private static final long serialVersionUID = 1L;

	private int color;

	/**
	 * The int is stored exactly as given, with no alpha added.
	 */
	public Point3c(double xx, double yy, double zz, int color) {
		super(xx, yy, zz);
		this.color = color;
	}

	public Point3c(double xx, double yy, double zz, int colorR, int colorG, int colorB) {
		super(xx, yy, zz);
		// Channels are shifted into bits 16, 8 and 0 under a fixed 0xff alpha; e.g. (0x10, 0x20,
		// 0x30) becomes 0xff102030.
		color = 0xff000000 | (colorR << 16) | (colorG << 8) | (colorB << 0);
		if (colorR < 0 || 255 < colorR) {
			Chk.wrt("Point3c::Point3c error colorR = " + colorR);
		}
		if (colorG < 0 || 255 < colorG) {
			Chk.wrt("Point3c::Point3c error colorG = " + colorG);
		}
		if (colorB < 0 || 255 < colorB) {
			Chk.wrt("Point3c::Point3c error colorB = " + colorB);
		}
	}

	public void setColor(int colorR, int colorG, int colorB) {
		color = 0xff000000 | (colorR << 16) | (colorG << 8) | (colorB << 0);
		if (colorR < 0 || 255 < colorR) {
			Chk.wrt("Point3c::setColor error colorR = " + colorR);
		}
		if (colorG < 0 || 255 < colorG) {
			Chk.wrt("Point3c::setColor error colorG = " + colorG);
		}
		if (colorB < 0 || 255 < colorB) {
			Chk.wrt("Point3c::setColor error colorB = " + colorB);
		}
	}

	public final int getColor() {
		return color;
	}

	public final int getR() {
		// Each getter shifts its channel down and masks it to 8 bits; e.g. 0xff102030 gives
		// R=0x10, G=0x20 and B=0x30.
		return (color >> 16) & 0x00ff;
	}

	public final int getG() {
		return (color >> 8) & 0x00ff;
	}

	public final int getB() {
		return (color >> 0) & 0x00ff;
	}

}
