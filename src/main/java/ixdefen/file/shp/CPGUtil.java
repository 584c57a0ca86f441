package ixdefen.file.shp;

/** シェープファイルのDBFファイルの文字セットは文字セットテキストファイル(CPGファイル)に書かれる。
「ixdefen.util.EncodingSet.java」を参照せよ。
 */
public class CPGUtil
{
	/** CPGファイルの中の、シェープファイル文字セット名・ShiftJIS値 */
	public static final String  CPG_FILE_STRING_SHFTT_JIS = "Shift_JIS";
	/** CPGファイルの中の、シェープファイル文字セット名・UTF-8値*/
	public static final String  CPG_FILE_STRING_UTF_8 = "UTF-8";
	
	//TODO デフォルトは何に設定するか Shift_JIS、UTF-8？　BOM付きＵＴＦ-8？	

}
