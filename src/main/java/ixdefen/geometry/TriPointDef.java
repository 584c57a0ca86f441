/*
 * Shared constants for TriPoint code: a 2D zero-area threshold, the initial classCode value and
 * three fixed class codes.
 */
package ixdefen.geometry;

//
//TriPoint 関係共通定数定義
//

public class TriPointDef {

    //面積ゼロを判定
    public static final double AREA_ZERO_2D = 4.5000000000000005e-10;

	//classCode 初期値
	public static final int TIN_CLASS_CODE_ZERO = 0;
    
	public static final int TIN_CLASS_CODE_6114 = 6114;
	public static final int TIN_CLASS_CODE_2101 = 2101;
	public static final int TIN_CLASS_CODE_7521 = 7521;
	
}
