/*
 * Holds a mutable (string, int) pair used as a label and its count. It is ordered by the string or
 * by the int, according to one static switch shared by every instance.
 */
package ixdefen.util;

/** (文字列,int)セットを格納するクラス */
public class SetStringInt implements Comparable {
	private String stringValue;
	private int intValue;

	// ソートするときの属性を選択するスイッチ
	private static boolean isSortByString = true;

	/** 構造体の作成 */
	public SetStringInt( String stringValue , int intValue ) {
		this.stringValue = stringValue;
		this.intValue = intValue;
	}

	public final String getString() {
		return this.stringValue;
	}

	public final int getInt() {
		return this.intValue;
	}
	/**
	 * Adds one to the count in place.
	 */
	public final void increment() {
		this.intValue++;
	}

	public final static void setSortByString( boolean isSortByString ) {
		SetStringInt.isSortByString = isSortByString;
	}

	/* (非 Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object) */
	public int compareTo( Object o ) {
		SetStringInt ssi = ( SetStringInt ) o;
		if ( SetStringInt.isSortByString == true ) {
			// Null strings sort after non-null ones: a null in this pair returns 1 and a null in
			// the other returns -1, and two nulls also return 1.
			if ( this.stringValue == null ) {
				return 1;
			}
			if ( ssi.stringValue == null ) {
				return -1;
			}

			// String.compareTo orders lexicographically by UTF-16 code units.
			return ( this.stringValue.compareTo( ssi.stringValue ) );
		}
		// When sorting by int, values 2 and 5 give -3, which yields ascending order.
		return ( this.intValue - ssi.intValue );
	}

}
