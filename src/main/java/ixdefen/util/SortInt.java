/*
 * Pairs an int key with an object; Integer.compare avoids the overflow that subtracting the keys
 * could cause.
 */
package ixdefen.util;

/**
 * 整数値を鍵とするソート用の組
 */
public class SortInt extends SortObject {
	/** 鍵 */
	private int value;

	public SortInt(int value, Object object) {
		super(object);
		this.value = value;
	}

	/**
	 * 値の小さい順
	 */
	@Override
	public int compareTo(Object o) {
		return Integer.compare(this.value, ((SortInt) o).value);
	}
}
