/*
 * Treats each SetIntInt value as a count and picks the entry with the largest one, returning its
 * key and count as a ModeValue. It returns null for null or empty input, and also when the largest
 * count is 1 or less.
 */
package ixdefen.util;

/** SetIntInt クラスから集計したい場合のユーティリティ  */
public class SetIntIntUtil {

	/** SetIntInt配列利用 最頻値を求めるメソッド */
	public static ModeValue getMode( SetIntInt[] setIntInt ) {
		// 配列が空かどうか調べる
		if ( ( setIntInt == null ) || ( setIntInt.length == 0 ) ) {
			ErrorLog.println( "SetIntIntUtil::getMode setIntInt is null" );
			return null;
		}
		// 要素が一つだけの場合
		else if ( setIntInt.length == 1 ) {
			// A single element is returned directly, skipping the count threshold applied below.
			int modeKey = setIntInt[ 0 ].getIntKey();
			int modeValue = setIntInt[ 0 ].getIntValue();
			return new ModeValue( modeKey , modeValue );
		}
		// 対象の配列
		SetIntInt[] srcSIIs = setIntInt;
		// 処理のための変数
		int cntKey = -1;
		int mostKey = -1;
		int mostCount = -1;
		for ( int ix = 0 ; ix < srcSIIs.length ; ix++ ) {
			cntKey = srcSIIs[ ix ].getIntKey();
			int cntValue = srcSIIs[ ix ].getIntValue();
			// Strict > keeps the first of tied counts; values 2, 5, 5 select the entry at index 1.
			if ( ( cntValue > mostCount ) ) {
				int temp = mostKey;
				mostKey = cntKey;
				temp = mostCount;
				mostCount = cntValue;
			}
		}
		// 2つ以上でないと 最頻値なしと返す
		if ( mostCount <= 1 ) {
			return null;
		}
		return new ModeValue( mostKey , mostCount );
	}
}
