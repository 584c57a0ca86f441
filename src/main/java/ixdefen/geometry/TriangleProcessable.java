package ixdefen.geometry;

/**
 * 三角形(Triangle3d)を1つずつ受け取る処理のインターフェース
 */
public interface TriangleProcessable {
	/**
	 * 三角形を登録する
	 * @param triangle 登録する三角形
	 */
	public void addTriangle(Triangle3d triangle);
}
