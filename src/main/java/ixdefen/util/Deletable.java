package ixdefen.util;

/**
 * 削除処理を持つオブジェクトのインターフェース
 */
public interface Deletable {
	/**
	 * 削除する(参照を解放する)
	 */
	public void delete();
}
