package ixdefen.util;

/**
 * 参照点を移動できるオブジェクトのインターフェース
 */
public interface ReferPointable {
	/**
	 * 参照点を移動する
	 * @param x X座標
	 * @param y Y座標
	 * @param z Z座標
	 */
	public void moveReferPoint(double x, double y, double z);
}
