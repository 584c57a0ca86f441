/*
 * Builds a one-line summary of selected attributes of a shape record, each as " name=[value]", for
 * option key type 54; any other key type yields an empty string. The dummy flag replaces non-empty
 * values with ### and keeps the field names.
 */
package ixdefen.main.shp;

import ixdefen.file.shp.SHPRecord;
import ixdefen.util.AppOpt;

public class SHPApplicationUtil
{
	/**
	 * 情報文字列を構築します。
	 * @param shpRecord SHPレコード
	 * @param isDummy trueのときダミーモード
	 * @return 情報文字列
	 */
	public static String getInfoString(SHPRecord shpRecord, boolean isDummy)
	{
		String infoString = "";
		switch(AppOpt.getOptKeyType())
		{
			// The first entry prefers 市町村 and falls back to uCityCode, the second prefers 林班 and
			// falls back to uGroup1. The rest appear only when present, in this fixed order.
			case 54:
			{
				infoString += getInfoString(shpRecord,
					"市町村", "uCityCode", isDummy);
				infoString += getInfoString(shpRecord, "林班", "uGroup1", isDummy);
				infoString += getInfoString(shpRecord, "林班番号", isDummy);
				infoString += getInfoString(shpRecord, "本番", isDummy);
				infoString += getInfoString(shpRecord, "小班", isDummy);
				infoString += getInfoString(shpRecord, "小班番号", isDummy);
				infoString += getInfoString(shpRecord, "施業", isDummy);
				infoString += getInfoString(shpRecord, "施業番号", isDummy);
				infoString += getInfoString(shpRecord, "施業本番", isDummy);
				infoString += getInfoString(shpRecord, "施業枝番", isDummy);
				infoString += getInfoString(shpRecord, "枝番", isDummy);
				break;
			}
			default:
			{
			}
		}
		return(infoString);
	}

	/**
	 * 文字列を構築します。
	 * @param shpRecord SHPレコード
	 * @param fieldName  フィールド名
	 * @param mode trueのときダミーリングモード
	 * @return 情報文字列
	 */
	private static String getInfoString(SHPRecord shpRecord,
		String fieldName, boolean mode)
	{
		// A missing field adds nothing, and an empty or null value gives " name=[]". In dummy mode
		// a non-empty value shows as ###; otherwise 小班 holding "3" gives " 小班=[3]".
		if(shpRecord.hasFieldName(fieldName))
		{
			String attributeString =
				shpRecord.getAttributeString(fieldName);
			if(attributeString != null && attributeString.length() > 0)
			{
				if(mode)
				{
					return(" " + fieldName + "=[" + "###" + "]");
				}
				else
				{
					return(" " + fieldName + "=[" + attributeString + "]");
				}
			}
			else
			{
				return(" " + fieldName + "=[]");
			}
		}
		return("");

	}

	/**
	 * 文字列を構築します。
	 * mainFieldNameがなければ、altFieldNameを使用します。
	 * @param shpRecord SHPレコード
	 * @param mainFieldName  メインのフィールド名
	 * @param altFieldName 代替のフィールド名
	 * @param mode trueのときダミーリングモード
	 * @return 情報文字列
	 */
	private static String getInfoString(SHPRecord shpRecord,
		String mainFieldName, String altFieldName, boolean mode)
	{
		// The alternative name is used only when the main name is absent, not when it is present
		// but empty. For example, no 林班 field and uGroup1 = "12" give " uGroup1=[12]", but an
		// empty 林班 gives " 林班=[]".
		if(shpRecord.hasFieldName(mainFieldName))
		{
			String attributeString =
				shpRecord.getAttributeString(mainFieldName);
			if(attributeString != null && attributeString.length() > 0)
			{
				if(mode)
				{
					return(" " + mainFieldName + "=[" + "###" + "]");
				}
				else
				{
					return(" " + mainFieldName + "=[" + attributeString + "]");
				}
			}
			else
			{
				return(" " + mainFieldName + "=[]");
			}
		}
		else if(shpRecord.hasFieldName(altFieldName))
		{
			String attributeString =
				shpRecord.getAttributeString(altFieldName);
			if(attributeString != null && attributeString.length() > 0)
			{
				if(mode)
				{
					return(" " + altFieldName + "=[" + "###" + "]");
				}
				else
				{
					return(" " + altFieldName + "=[" + attributeString + "]");
				}
			}
			else
			{
				return(" " + altFieldName + "=[]");
			}
		}
		return("");
	}

}
