/*
 * Latitude and longitude in degrees with a sounding value, fixed in the constructor and read
 * through getters; no setter exists.
 */
package ixdefen.file.s57;

/**
 * S-57の水深付きの座標　並びはSG3Dと同じく緯度(度)、経度(度)、水深
 */
public class S57Point3d {

	private double degreeB;
	private double degreeL;
	private double sounding;

	public S57Point3d( double degreeB, double degreeL, double sounding ) {
		this.degreeB = degreeB;
		this.degreeL = degreeL;
		this.sounding = sounding;
	}

	public final double getDegreeB() {
		return degreeB;
	}

	public final double getDegreeL() {
		return degreeL;
	}

	public final double getSounding() {
		return sounding;
	}
}
