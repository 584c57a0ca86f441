package ixdefen.file.shp;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;

/** DBFData関係の便利クラス
 */
public class DBFDataUtil
{
	/** フィールド名がShapelib制約に合うか調べる。合わなければ削る。
	 * @param fieldName テスト対象のフィールド名
	 * @param reportable エラー出力先
	 * @return 新しいフィールド名
	 */
	public static String checkFieldName(String fieldName, Reportable reportable)
	{
		// Null or empty input returns null, not an empty string.
		if(fieldName==null||fieldName.length()==0)
			return null;

		// The limit is counted in bytes of the platform default charset. For example, 6 characters
		// of 2 bytes each make 12 bytes and are cut to the first 5 characters, 10 bytes.
		byte[] bytes=fieldName.getBytes();
		if(bytes.length>10)
		{
			if(reportable!=null)
				reportable.report(Reportable.WARNING, "シェープファイルのフィールド名「"+fieldName+"」のバイト数="+bytes.length+"で、10を超えています");
			String newString=clipBytes(fieldName, 10);
			Chk.wrt("DBFDataUtil::checkFieldName fieldName0=["+fieldName+"] fieldName1=["+newString+"]");
			return newString;
		}
		return fieldName;
	}

	/** フィールド値がShapelib制約に合うか調べる。合わなければ削る。
	 * @param fieldValue テスト対象のフィールド値
	 * @param reportable エラー出力先
	 * @return 新しいフィールド値
	 */
	public static String clipFieldValueString(String fieldValue, Reportable reportable)
	{
		if(fieldValue==null||fieldValue.length()==0)
			return null;

		byte[] bytes=fieldValue.getBytes();
		// The value limit is 254 bytes. Longer values keep as many whole characters as fit in 254
		// bytes, the same rule as field names.
		if(bytes.length>254)
		{
			if(reportable!=null)
				reportable.report(Reportable.WARNING, "シェープファイルのフィールド値「"+fieldValue+"」のバイト数="+bytes.length+"で、254を超えています");
			String newString=clipBytes(fieldValue, 254);
			Chk.wrt("DBFDataUtil::clipFieldValueString fieldValue0=["+fieldValue+"] fieldValue1=["+newString+"]");
			return newString;
		}
		return fieldValue;
	}

	/** シェープファイルのフィールド値の数値の整数部分の文字数を取得する
	 * @param numericValue 実数値
	 * @return 整数値の文字数
	 */
	public static int getIntegerPartLength(double numericValue)
	{
		// The cast truncates toward zero and a minus sign counts: -3.7 gives "-3", length 2, and
		// 12345.6 gives 5.
		return Long.toString((long)numericValue).length();
	}

	/** 文字の途中で切らずに、指定バイト数以内に収まる先頭部分を返す */
	public static String clipBytes(String s, int maxBytes)
	{
		int end=0;
		int total=0;
		while(end<s.length())
		{
			int next=s.offsetByCodePoints(end, 1);
			total+=s.substring(end, next).getBytes().length;
			if(total>maxBytes)
				break;
			end=next;
		}
		return s.substring(0, end);
	}

}
