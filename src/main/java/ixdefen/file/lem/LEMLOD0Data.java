package ixdefen.file.lem;

import org.jogamp.vecmath.Point3d;

/**
 * LOD0用に読み込んだLEMの標高テーブル
 */
public class LEMLOD0Data {

	/** 標高テーブル */
	private LEMLOD0Table table;

	public LEMLOD0Data(LEMLOD0Table table) {
		this.table = table;
	}

	/**
	 * 点のXYの標高を双線形補間で求めてpoint.zに入れる
	 * @return 標高がないときfalse
	 */
	public boolean getAltitudeBilinear1(Point3d point) {
		return table.getAltitudeBilinear1(point);
	}
}
