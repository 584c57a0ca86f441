/*
 * Pairs a string key with an object so arrays sort by that string, with null keys first.
 */
package ixdefen.util;

/**
 * 文字列を鍵とするソート用の組
 */
public class SortString extends SortObject {
	/** 鍵 */
	private String string;

	public SortString(String string, Object object) {
		super(object);
		this.string = string;
	}

	/**
	 * 鍵の文字列を返す
	 */
	public String getString() {
		return this.string;
	}

	/**
	 * 文字列の辞書順、nullは先頭
	 */
	@Override
	public int compareTo(Object o) {
		// The cast fails for anything but a SortString, and non-null keys compare
		// case-sensitively.
		String other = ((SortString) o).string;
		if (this.string == null) {
			return (other == null) ? 0 : -1;
		}
		if (other == null) {
			return 1;
		}
		return this.string.compareTo(other);
	}
}
