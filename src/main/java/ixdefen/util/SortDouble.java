/*
 * Pairs a double key with an object for sorting. The static sort uses it to order strings by their
 * numeric value.
 */
package ixdefen.util;

import java.util.Arrays;

/**
 * 実数値を鍵とするソート用の組
 */
public class SortDouble extends SortObject {
	/** 鍵 */
	private double value;

	public SortDouble(double value, Object object) {
		super(object);
		this.value = value;
	}

	/**
	 * 鍵の値を返す
	 */
	public double getValue() {
		return this.value;
	}

	/**
	 * 値の小さい順
	 */
	@Override
	public int compareTo(Object o) {
		// Double.compare puts NaN after every number and -0.0 before 0.0.
		return Double.compare(this.value, ((SortDouble) o).value);
	}

	/**
	 * 数値の文字列を数値の小さい順に並べた配列を返す。数値でない文字列は0として扱う
	 * @param strings 文字列の配列
	 * @return 並べ替えた新しい配列
	 */
	public static String[] sort(String[] strings) {
		SortDouble[] sortDoubles = new SortDouble[strings.length];
		for (int i = 0; i < strings.length; i++) {
			sortDoubles[i] = new SortDouble(StringUtil.parseDouble(strings[i]), strings[i]);
		}
		// Arrays.sort on objects is stable, so equal values keep their input order. Example:
		// {"10","2","x"} becomes {"x","2","10"}, because "x" parses as 0.
		Arrays.sort(sortDoubles);
		String[] sorted = new String[strings.length];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = (String) sortDoubles[i].getObject();
		}
		return sorted;
	}
}
