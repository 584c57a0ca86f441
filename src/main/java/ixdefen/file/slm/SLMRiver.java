/*
 * Holds one river centreline as a Polyline3d with a type code and a name, and maps type codes to
 * display names.
 */
package ixdefen.file.slm;

import ixdefen.geometry.Polyline3d;

/**
 * 数値地図25000(空間データ基盤)の河川中心線
 */
public class SLMRiver extends Polyline3d {

	/** 種別コード */
	private int kind;
	/** 名称 */
	private String name;

	public SLMRiver(int kind, String name, int n, double[] x, double[] y, double[] z) {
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

	/**
	 * 種別コードの名称(DXFのレイヤ名にも使う)
	 */
	public static String getKindString(int kind) {
		// Codes 55 and 56 have fixed names, and any other code gives the prefix plus its digits,
		// so 57 gives 河川57 and the result is never null.
		switch (kind) {
		case 55:
			return "河川中心線(一条)";
		case 56:
			return "河川中心線(二条)";
		default:
			return "河川" + kind;
		}
	}
}
