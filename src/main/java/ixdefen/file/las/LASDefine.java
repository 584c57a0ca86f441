/*
 * Constants for the LAS point data record format ids 0 through 8 and the divisor 256 used to
 * normalize color values, which is taken from LASContainer.RGB_256.
 */
package ixdefen.file.las;

/** LAS関連の定数を定義する。
 */
public class LASDefine
{	
	// -----------------------------------
	// point_data_record_format
	public static final int POINT_DATA_FORMAT_ID_0 = 0;
	public static final int POINT_DATA_FORMAT_ID_1 = 1;
	public static final int POINT_DATA_FORMAT_ID_2 = 2;
	public static final int POINT_DATA_FORMAT_ID_3 = 3;
	public static final int POINT_DATA_FORMAT_ID_4 = 4;
	public static final int POINT_DATA_FORMAT_ID_5 = 5;
	public static final int POINT_DATA_FORMAT_ID_6 = 6;
	public static final int POINT_DATA_FORMAT_ID_7 = 7;
	public static final int POINT_DATA_FORMAT_ID_8 = 8;
	
	
	// -----------------------------------
	// 色の正規化用
	public static final int COLOR_NORMALIZETION_256   = LASContainer.RGB_256;
	
} // class LASDefine
