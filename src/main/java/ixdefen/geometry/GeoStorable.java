package ixdefen.geometry;

/**
 * 取り消し(アンドゥ)のために保存した状態を戻せる図形データのインターフェース
 */
public interface GeoStorable {
	/**
	 * 保存しておいた状態に戻す
	 * @param obj storeStateで保存した状態
	 */
	public void restoreState(Object obj);
}
