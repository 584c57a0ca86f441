package ixdefen.geometry;

/**
 * 点の座標を1点ずつ受け取る処理のインターフェース
 */
public interface PointProcessor {
	/**
	 * 点を処理する
	 * @param x X座標
	 * @param y Y座標
	 * @param z 標高
	 */
	public void processXyz(double x, double y, double z);
}
