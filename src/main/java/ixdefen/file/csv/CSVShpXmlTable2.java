/*
 * Describes one Field row of a SIMA XML table: its tag, the attribute name, the DBF type, a byte
 * length and a decimal count. columnIndex stays at -1 until setColumnIndex assigns it.
 * updateLength can only grow fieldLength, so feeding it every value of a column yields the widest
 * one.
 */
package ixdefen.file.csv;

import ixdefen.util.Chk;

/**
 * SIMAのXMLファイルの①<Table>のセクションTag idの1行を示す
 */
public class CSVShpXmlTable2
{
	private int fieldLength;		//XML Length	byte数 ASCII1 SJIS2とは限らない
	private int decimalLength;	//XML declen	小数点以下の桁数

	private String tagName;		//XML Tag Value SIMAで種別を表す
	
	private String fieldName;	//SHPの属性の名前 Fieldのfieldname Value
	private char fieldType;	//DBFに書く場合の型 Cまたは、N、D、L、M
	private int columnIndex = -1;	//SHP…クラスではソースのカラム位置 / DBF…登録順
	
	CSVShpXmlTable2(String tagName, String fieldName, char fieldType, int fieldLength, int decimalLength)	{
		this.tagName = tagName;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.fieldLength = fieldLength;
		this.decimalLength = decimalLength;
	}

	//getter and setter
	public final String getTagName()	{  return tagName;	}
	public final String getFieldName()	{  return fieldName;	}
	public final int getFieldLength()	{  return fieldLength;	}
	public final char getFieldType()	{  return fieldType;	}
	public final int getDecimalLength()	{  return decimalLength;	}

	public final void setColumnIndex(int columnIndex)	{ this.columnIndex = columnIndex; }
	public final int getColumnIndex()	{  return columnIndex;	}
	
	/** Lengthがデータのバイト数より小さいと判断したら更新する
	 */
	public void updateLength(String data)	{
		// Null or empty data never changes the length. Bytes come from the platform default
		// charset: with fieldLength 2, "abc" gives 3 bytes and fieldLength becomes 3, and a
		// multibyte character may count as more than one byte.
		if( data != null && data.length() > 0 )	{
			byte[] bytes = data.getBytes();
			if( bytes.length > fieldLength )	{ fieldLength = bytes.length;	}
		}
	}
	
	void checkWrite()	{
		Chk.wrt("\t\tCSVShpXmlTable2 tagName="+tagName+" fieldType="+fieldType+" fieldName="+fieldName+" fieldLength="+fieldLength+" decimalLength="+decimalLength);
	}
}
