/*
 * Holds one administrative-boundary polyline as a Polyline3d together with its category code and
 * name, both fixed at construction.
 */
package ixdefen.file.slm;

import ixdefen.geometry.Polyline3d;

/**
 * 数値地図25000(空間データ基盤)の行政界
 */
public class SLMAdministration extends Polyline3d {

	/** カテゴリコード */
	private int kind;
	/** 地名 */
	private String name;

	public SLMAdministration(int kind, String name, int n, double[] x, double[] y, double[] z) {
		super(n, x, y, z);
		this.kind = kind;
		this.name = name;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}
}
