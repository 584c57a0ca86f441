package ixdefen.util;

/**
 * データの更新通知を受け取るインターフェース
 */
public interface Updatable {
	/**
	 * データが更新された
	 */
	public void updated();
}
