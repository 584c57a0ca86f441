/*
 * Holds a mutable (key, value) int pair, typically a key and its count. It is ordered by key or by
 * value, according to one static switch shared by every instance, so that switch must be set
 * before sorting.
 */
package ixdefen.util;

/** (int,int)セットを格納するクラス */
public class SetIntInt implements Comparable {
	private int intKey;
	private int intValue;

	// 選択した属性に従ってソートするために設けたスイッチ
	private static boolean isSortByKey = true;

	/** 構造体の作成 */
	public SetIntInt( int intKey , int intValue ) {
		this.intKey = intKey;
		this.intValue = intValue;
	}
	public final int getIntKey() {
		return this.intKey;
	}
	public final int getIntValue() {
		return this.intValue;
	}
	/**
	 * Lets the pair act as a tally, raising its count by one per occurrence.
	 */
	public final void incrementValue() {
		this.intValue++;
	}
	public final static void setSortByKey( boolean isSortByKey ) {
		// This is static, so it changes the ordering for all instances and for every later sort.
		SetIntInt.isSortByKey = isSortByKey;
	}
	/** ソートのためのメソッド */
	public int compareTo( Object o ) {
		SetIntInt sii = ( SetIntInt ) o;	// 比較するために型を合わせる
		if ( SetIntInt.isSortByKey == true ) {
			// Gives an ascending order by difference; keys 3 and 7 give -4, which puts 3 first.
			return ( this.intKey - sii.intKey );
		}
		return ( this.intValue - sii.intValue );
	}

}
