package ixdefen.geometry;

/**
 * 線分を1本ずつ受け取る処理のインターフェース
 */
public interface SegmentProcessable {
	/**
	 * 線分を登録する
	 * @param x0 始点X
	 * @param y0 始点Y
	 * @param z0 始点Z
	 * @param x1 終点X
	 * @param y1 終点Y
	 * @param z1 終点Z
	 */
	public void addSegment(double x0, double y0, double z0, double x1, double y1, double z1);
}
