/*
 * A 2D point that collects distinct elevation values for one x,y position and reports the lowest
 * of them. The elevation array starts null and grows by one slot for each new value.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point2d;

/**
 * 2次元座標クラスです.
 * 座標を複数の標高を格納します.
 */
public class Point2z extends Point2d {
	private static final long serialVersionUID = 1L;
	private double[] elevation = null;

	Point2z(double x, double y) {
		super(x, y);
	}

	/**
	 * Duplicates are found with exact == comparison and skipped; e.g. adding 5.0, 3.0, 5.0 leaves
	 * {5.0, 3.0}.
	 */
	void addCoordZ(double zz) {
		if (elevation != null) {
			boolean existFlag = false;
			for (int ii = 0; ii < elevation.length; ++ii) {
				if (elevation[ii] == zz) {
					existFlag = true;
					break;
				}
			}
			if (!existFlag) {
				double[] zzary = new double[elevation.length + 1];
				for (int ii = 0; ii < elevation.length; ++ii) {
					zzary[ii] = elevation[ii];
				}
				zzary[zzary.length - 1] = zz;
				elevation = zzary;
			}

		} else {
			elevation = new double[1];
			elevation[0] = zz;
		}
	}

	/**
	 * If no elevation has been added yet, this logs the fact and returns 0.0.
	 */
	double getLowestElevation() {
		if (elevation == null) {
			ErrorLog.println("Point2z::getLowestElevation this.elevation is null");
			return 0.0;
		}

		double zzLowest = elevation[0];
		for (int ii = 1; ii < elevation.length; ++ii) {
			if (elevation[ii] < zzLowest) {
				zzLowest = elevation[ii];
			}
		}
		return zzLowest;
	}

}
