/*
 * Holds one coastline as a Polyline3d with no extra attributes.
 */
package ixdefen.file.slm;

import ixdefen.geometry.Polyline3d;

/**
 * 数値地図25000(空間データ基盤)の海岸線
 */
public class SLMCoastline extends Polyline3d {

	public SLMCoastline(int n, double[] x, double[] y, double[] z) {
		super(n, x, y, z);
	}
}
