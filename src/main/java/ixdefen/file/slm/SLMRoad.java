/*
 * Holds one road centreline as a Polyline3d with a type code, a name and the reading of that name,
 * and maps type codes to display names.
 */
package ixdefen.file.slm;

import ixdefen.geometry.Polyline3d;

/**
 * 数値地図25000(空間データ基盤)の道路中心線
 */
public class SLMRoad extends Polyline3d {

	/** 種別コード */
	private int kind;
	/** 名称 */
	private String name;
	/** 名称の読み */
	private String nameKana;

	public SLMRoad(int kind, String name, String nameKana, int n, double[] x, double[] y, double[] z) {
		super(n, x, y, z);
		this.kind = kind;
		this.name = name;
		this.nameKana = nameKana;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public String getNameKana() {
		return nameKana;
	}

	/**
	 * 種別コードの名称(DXFのレイヤ名にも使う)
	 */
	public static String getKindString(int kind) {
		// Codes 15 and 16 have fixed names, and any other code, such as 17, gives the prefix plus
		// its digits, 道路17, so a name always results.
		switch (kind) {
		case 15:
			return "道路中心線(一般)";
		case 16:
			return "道路中心線(高速)";
		default:
			return "道路" + kind;
		}
	}
}
