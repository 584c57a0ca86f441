/*
 * Geodetic point that stores latitude and longitude in radians and ellipsoidal height in meters;
 * the degree getters convert on read, with longitude as X and latitude as Y.
 */
package ixdefen.geometry;

/**
 * 緯度・経度（ラジアン）と楕円体高（メートル）の点。<br>
 */
public class PointBLH {

	/** 緯度（ラジアン） */
	public double radianB;
	/** 経度（ラジアン） */
	public double radianL;
	/** 楕円体高（メートル） */
	public double meterH;

	public PointBLH() {
	}

	/** 緯度（度） */
	public double getDegreeB() {
		return Math.toDegrees(radianB);
	}

	/** 経度（度） */
	public double getDegreeL() {
		return Math.toDegrees(radianL);
	}

	/** X座標としての経度（度） */
	public double getDegreeX() {
		return getDegreeL();
	}

	/** Y座標としての緯度（度） */
	public double getDegreeY() {
		return getDegreeB();
	}
}
