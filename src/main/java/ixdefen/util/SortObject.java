package ixdefen.util;

/**
 * ソートの鍵とオブジェクトの組の基底クラス。
 * Arrays.sort で並べたあと getObject でオブジェクトを取り出す。
 */
public abstract class SortObject implements Comparable {
	/** 鍵に対応するオブジェクト */
	protected Object object;

	protected SortObject(Object object) {
		this.object = object;
	}

	/**
	 * 鍵に対応するオブジェクトを返す
	 */
	public Object getObject() {
		return this.object;
	}
}
