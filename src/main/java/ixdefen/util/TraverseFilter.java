package ixdefen.util;

/**
 * HashInt.traverse で各オブジェクトを選別するフィルタ
 */
public interface TraverseFilter {
	/**
	 * オブジェクトを判定する
	 * @param object 判定するオブジェクト
	 * @return bit 1: 結果に加える、bit 2: 走査を中止する
	 */
	public int acceptObject(Object object);
}
