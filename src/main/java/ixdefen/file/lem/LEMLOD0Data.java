/*
 * Read-only facade over a LEMLOD0Table that passes every call straight to the table. It exposes
 * the grid size, grid counts, bounds, cell-centre coordinates, elevations and texture colours to
 * its callers.
 */
package ixdefen.file.lem;

import ixdefen.geometry.Rect3d;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * LOD0用に読み込んだLEMの標高テーブル
 */
public class LEMLOD0Data {

	/** 標高テーブル */
	private LEMLOD0Table table;

	/**
	 * The table is held by reference, so later changes to it show through every getter.
	 */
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

	/** 格子の間隔(m) */
	public double getGridSize() {
		return table.getGridSize();
	}

	/** 東西の格子の数 */
	public int getCountEw() {
		// The table's X length is the east-west count, and its Y length is the south-north count.
		return table.getLengthX();
	}

	/** 南北の格子の数 */
	public int getCountSn() {
		return table.getLengthY();
	}

	/** 標高を読み込んだ点の範囲 */
	public Rect3d getRect3dWholePoint() {
		return table.getRect3dWholePoint();
	}

	/**
	 * 格子(東西 ew, 南北 sn。南西が0,0)の中心の座標と標高を point に入れる
	 * @return 標高がないときfalse
	 */
	public boolean getAltitude(int ew, int sn, Point3d point) {
		return table.getAltitude(ew, sn, point);
	}

	/** 格子(東西 ew, 南北 sn)の中心の座標を point に入れる */
	public void getCoordXy(int ew, int sn, Point2d point) {
		table.getCoordXy(ew, sn, point);
	}

	/** テクスチャの色があるか */
	public boolean hasTexture() {
		return table.hadTexture();
	}

	/** 格子(東西 ew, 南北 sn)のテクスチャの色 */
	public int getRgb(int ew, int sn) {
		// Cells are addressed with the same ew/sn indices as getAltitude.
		return table.getRgbFromIndex(ew, sn);
	}
}
