package ixdefen.geometry;

/**
 * 三角形(TriPoint)を1つずつ受け取る処理のインターフェース
 */
public interface TriPointProcessable {
	/**
	 * 三角形を登録する
	 * @param triPoint 登録する三角形
	 */
	public void addTriPoint(TriPoint triPoint);
}
