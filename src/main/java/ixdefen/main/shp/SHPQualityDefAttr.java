/*
 * Holds the definition of one attribute: its raw name and the non-empty names split from it on
 * ";", a data type code, field and decimal lengths with their "over" flags, an optional code
 * domain name and two required flags. Code/name pairs added through addDomainCodeName fill lazily
 * created tables: integer codes go to one map and any other code text to a second map, while every
 * name goes into a set. The constructor validates the type and lengths by logging only, and
 * setData can later replace those same values. clone gives each copy its own name array and
 * tables.
 */
package ixdefen.main.shp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Instances are created and filled by SHPQualityDefElem, which also clones them when it borrows
 * another definition's code list.
 */
public class SHPQualityDefAttr implements Cloneable {
	public static final int  DATA_TYPE_NONE 		= 0;
	public static final int  DATA_TYPE_INTEGER 		= 1;
	public static final int  DATA_TYPE_FLOAT 		= 2;
	public static final int  DATA_TYPE_STRING 		= 3;
	public static final int  DATA_TYPE_CODE 		= 4;
	
	static final String ATTRIBUTE_NAME_ID			= "ID";
	static final String ATTRIBUTE_NAME_IFLAG		= "IFLAG";
	static final String ATTRIBUTE_NAME_VFLAG		= "VFLAG";
	static final String ATTRIBUTE_NAME_CD_HOJYO		= "CD_HOJYO";
	static final String ATTRIBUTE_NAME_CD_KUBUN		= "CD_KUBUN";
	static final String ATTRIBUTE_NAME_CD_KUBUN1	= "CD_KUBUN1";
	static final String ATTRIBUTE_NAME_CD_KUBUN2	= "CD_KUBUN2";
	static final String ATTRIBUTE_NAME_CD_KOUZO		= "CD_KOUZO";
	static final String ATTRIBUTE_NAME_CD_YOTO		= "CD_YOTO";
	static final String ATTRIBUTE_NAME_ANGLE		= "ANGLE";

	static final String ATTRIBUTE_NAME_MOJI0		= "MOJI";
	static final String ATTRIBUTE_NAME_MOJI1		= "MOJI1";
	static final String ATTRIBUTE_NAME_MOJI2		= "MOJI2";
	
	static final String ATTRIBUTE_NAME_ELEV			= "ELEV";
	static final String ATTRIBUTE_NAME_Z			= "Z";
	
	public static final int ATTRIBUTE_VALUE_IFLAG_1 		= 1;
	public static final int ATTRIBUTE_VALUE_VFLAG_1 		= 1;
	public static final int ATTRIBUTE_VALUE_CD_HOJYO_OVER 	= 11;
	public static final int ATTRIBUTE_VALUE_CD_HOJYO_UNDER 	= 12;
	public static final int ATTRIBUTE_VALUE_CD_HOJYO_SUB 	= 99;
	public static final int ATTRIBUTE_VALUE_CD_KUBUN_HODOU 	= 2;
	public static final int ATTRIBUTE_VALUE_CD_KUBUN_VERTICAL = 1;
	
	/**
	 * Splits attributeName0 into the alternative names held in attributeName1.
	 */
	public static final String ATTRIBUTE_NAME_SEPARATOR 	= ";";
	
	private String attributeName0;
	/**
	 * After construction this is never null and has at least one element, which hasAttributeName
	 * and clone rely on.
	 */
	private String[] attributeName1;
	private String japaneseName;
	private int dataTypeCode;
	private int fieldLength;
	private boolean fieldOver;
	private int decimalLength;
	private boolean decimalOver;
	/**
	 * Null when no domain was given; an empty string is stored as null too.
	 */
	private String codeDomain;
	private boolean necessaryField;
	private boolean necessaryValue;
	/**
	 * Keys are Integer codes, values are code names; stays null until an integer code is added.
	 */
	private HashMap hashMapInteger;
	/**
	 * Keys are code strings that did not pass the integer test.
	 */
	private HashMap hashMapString;
	/**
	 * Every name ever added; its being non-null is what hasDomainCode reports.
	 */
	private HashSet hashSetCodeName;
	
	SHPQualityDefAttr(String attributeName0, 
						String japaneseName, 
						int dataTypeCode, 
						int fieldLength,
						boolean fieldOver,
						int decimalLength,
						boolean decimalOver,
						String codeDomain,
						boolean necessaryField,
						boolean necessaryValue
						) {
		this.attributeName0 = attributeName0;
		this.japaneseName 	= japaneseName;
		this.dataTypeCode 	= dataTypeCode;
		this.fieldLength 	= fieldLength;
		this.fieldOver		= fieldOver;
		this.decimalLength 	= decimalLength;
		this.decimalOver	= decimalOver;
		
		// Normalising "" to null lets callers test only for null before comparing against the
		// domain.
		if ( codeDomain == null || codeDomain.length() == 0 ) {
			this.codeDomain	= null;
		} else {
			this.codeDomain	= codeDomain;
		}
		
		this.necessaryField = necessaryField;
		this.necessaryValue = necessaryValue;
		
		/*
		 * 属性名が区切り文字で複数指定されている場合は分割する
		 */
		if ( this.attributeName0.indexOf(ATTRIBUTE_NAME_SEPARATOR) >= 0 ) {
			// Null or empty pieces are dropped, so a piece list of "A", "", "B" becomes {"A",
			// "B"}.
			ArrayList listBefore = StringUtil.parseAny(this.attributeName0, ATTRIBUTE_NAME_SEPARATOR);
			int before = listBefore.size();
			ArrayList listAfter = new ArrayList(before);
			for ( int ii=0; ii<before; ii++ ) {
				String string = (String)listBefore.get(ii);
				if ( string != null  && string.length() > 0 ) {
					listAfter.add( string );
				}
			}
			int after = listAfter.size();
			if ( after > 0 ) {
				this.attributeName1 = new String[after];
				for ( int ii=0; ii<after; ii++ ) {
					this.attributeName1[ii] = (String)listAfter.get(ii);
				}
			}
		}
		// Applies when there was no separator or every piece was empty; the whole raw name is then
		// the only name.
		if ( this.attributeName1 == null ) {
			this.attributeName1 = new String[1];
			this.attributeName1[0] = this.attributeName0;
		}
		
		// Bad values are only logged, never rejected, so the object is still built with them. A
		// length of -1 is exempt from the checks. For example, fieldLength 5 with decimalLength 5
		// is logged, while decimalLength 4 or -1 passes.
		switch ( dataTypeCode ) {
			case DATA_TYPE_NONE:
				break;
			case DATA_TYPE_INTEGER:		/* 数値型 */
			case DATA_TYPE_FLOAT:		/* 浮動小数点型 */
			case DATA_TYPE_STRING:		/* 文字型 */
			case DATA_TYPE_CODE:
				if ( fieldLength < -1 ) {
					ErrorLog.println("SHPQualityDefAttr::SHPQualityDefAttr fieldLength=" + fieldLength);
				}
				if ( decimalLength < -1 || (decimalLength != -1 && fieldLength != -1 && decimalLength >= fieldLength) ) {
					ErrorLog.println("SHPQualityDefAttr::SHPQualityDefAttr decimalLength=" + decimalLength + " fieldLength=" + fieldLength);
				}
				break;
			default:
				ErrorLog.println("SHPQualityDefAttr::SHPQualityDefAttr dataTypeCode=" + dataTypeCode );
				break;
		}
		
	}
	
	/**
	 * super.clone already copies every field. The name array and the three collections are then
	 * replaced with new instances, so adding codes to the copy leaves the original untouched.
	 * HashMap.clone and HashSet.clone are shallow, but the keys and values are immutable Strings
	 * and Integers.
	 */
	public Object clone() {
		try {
			SHPQualityDefAttr copy = (SHPQualityDefAttr)super.clone();
			
			copy.attributeName0 = this.attributeName0;
			copy.attributeName1 = new String[this.attributeName1.length];
			for ( int ii=0; ii<this.attributeName1.length; ii++ )
				copy.attributeName1[ii] = this.attributeName1[ii];
			copy.japaneseName = this.japaneseName;
			copy.dataTypeCode = this.dataTypeCode;
			copy.fieldLength = this.fieldLength;
			copy.fieldOver = this.fieldOver;
			copy.decimalLength = this.decimalLength;
			copy.decimalOver = this.decimalOver;
			copy.codeDomain = this.codeDomain;
			copy.necessaryField = this.necessaryField;
			copy.necessaryValue	= this.necessaryValue;
			
			if ( this.hashMapInteger != null ) {
				copy.hashMapInteger = (HashMap)this.hashMapInteger.clone();
			} else {
				copy.hashMapInteger = null;
			}
			if ( this.hashMapString != null ) {
				copy.hashMapString = (HashMap)this.hashMapString.clone();
			} else {
				copy.hashMapString = null;
			}
			if ( this.hashSetCodeName != null ) {
				copy.hashSetCodeName = (HashSet)this.hashSetCodeName.clone();
			} else {
				copy.hashSetCodeName = null;
			}
			
			return copy;
		} catch (CloneNotSupportedException e)	{
			// Cannot happen while the class implements Cloneable.
			throw new InternalError();
		}
	}
	
	String getAttributeName0() {
		return this.attributeName0;
	}
	/**
	 * Returns the internal array itself, so a caller that writes into it changes this definition.
	 */
	String[] getAttributeName1() {
		return this.attributeName1;
	}
	
	String getJapaneseName() {
		return this.japaneseName;
	}

	String getCodeDomain() {
		return this.codeDomain;
	}
	
	/**
	 * Becomes true after the first addDomainCodeName call and never turns false again.
	 */
	boolean hasDomainCode() {
		return (this.hashSetCodeName != null );
	}
	
	/*
	 * 属性値リストに追加
	 */
	void addDomainCodeName(String codeNumber, String codeName ) {
		if ( StringUtil.isIntegerNumber(codeNumber) ) {
			int code = StringUtil.parseInt( codeNumber );
			if ( this.hashMapInteger == null ) {
				this.hashMapInteger = new HashMap();
			}
			this.hashMapInteger.put( new Integer(code), codeName ); 
		} else {
			if ( this.hashMapString == null ) {
				this.hashMapString = new HashMap();
			}
			this.hashMapString.put( codeNumber, codeName ); 
		}
		if ( this.hashSetCodeName == null ) {
			this.hashSetCodeName = new HashSet();
		}
		this.hashSetCodeName.add(codeName);
		
	}
	
	/*
	 * 属性値リスト取得
	 */
	String getDomainCodeName(int code) {
		// Only the integer table is consulted; codes stored as strings are never found through
		// this overload.
		if ( this.hashMapInteger != null ) {
			return (String)this.hashMapInteger.get( new Integer(code) );
		}
		return null;
	}
	
	/**
	 * Integer-looking text is first looked up by its parsed value. If there is no hit, the raw
	 * text is then tried against the string table, so a code stored under either key is found.
	 */
	String getDomainCodeName(String code) {
		if ( this.hashMapInteger != null ) {
			if ( StringUtil.isIntegerNumber(code) ) {
				int codeInt = StringUtil.parseInt(code);
				String codeName = (String)this.hashMapInteger.get( new Integer(codeInt) );
				if ( codeName != null )
					return codeName;
			}
		}
		
		if ( this.hashMapString != null ) {
			return (String)this.hashMapString.get( code );
		}
		return null;
	}
	
	/*
	 * ドメインコードが含まれている場合はtrue
	 */
	boolean hasDomainCodeName(String codeName) {
		// Exact, case-sensitive match against the names added so far.
		if ( hashSetCodeName != null )
			return hashSetCodeName.contains(codeName);
		else
			return false;
	}
	
	/*
	 * データ型
	 */
	int getDataTypeCode() {
		return dataTypeCode;
	}
	
	/*
	 * フィールド長
	 */
	int getFieldLength() {
		return fieldLength;
	}

	boolean isFieldOver() {
		return this.fieldOver;
	}
	/*
	 * 小数点以下フィールド長
	 */
	int getDecimalLength() {
		return decimalLength;
	}
	
	boolean isDecimalOver() {
		return this.decimalOver;
	}
	
	/*
	 * 必須属性
	 */
	boolean isNecessaryField() {
		return necessaryField;
	}
	boolean isNecessaryValue() {
		return necessaryValue;
	}
	
	/*
	 * データ型・フィールド長・小数点以下フィールド長を更新
	 */
	void setData( int dataTypeCode,
					int fieldLength,
					boolean fieldOver,
					int decimalLength,
					boolean decimalOver,
					boolean necessaryField,
					boolean necessaryValue
					) {
		this.dataTypeCode	= dataTypeCode;
		this.fieldLength 	= fieldLength;
		this.fieldOver		= fieldOver;
		this.decimalLength 	= decimalLength;
		this.decimalOver	= decimalOver;
		
		this.necessaryField = necessaryField;
		this.necessaryValue = necessaryValue;
	}
	
	/**
	 * Case-insensitive test against each split name; for example, "id" matches a definition named
	 * "ID;CODE".
	 */
	boolean hasAttributeName( String attributeName ) {
		for ( int ii=0; ii<this.attributeName1.length; ii++ ) {
			if ( this.attributeName1[ii].compareToIgnoreCase(attributeName) == 0 )
				return true;
		}
		return false;
	}
	
	/**
	 * Debug dump; ii is only a label supplied by the caller, and each table is printed in HashMap
	 * key order.
	 */
	void checkWrite( int ii ) {
		Chk.wrt("SHPQualityDefAttr::checkWrite\t " + ii + " [" + this.attributeName0 + "][" + this.japaneseName + "][" + this.codeDomain + "] " + necessaryField + " " + necessaryValue);
		if ( this.hashMapInteger != null ) {
			Object[] os = this.hashMapInteger.keySet().toArray();
			for ( int jj=0; jj<os.length; jj++ )
				Chk.wrt("SHPQualityDefAttr::checkWrite\t  code=" + os[jj] + " name=[" + this.hashMapInteger.get(os[jj]) + "]");
		}
		if ( this.hashMapString != null ) {
			Object[] os = this.hashMapString.keySet().toArray();
			for ( int jj=0; jj<os.length; jj++ )
				Chk.wrt("SHPQualityDefAttr::checkWrite\t  code=" + os[jj] + " name=[" + this.hashMapString.get(os[jj]) + "]");
		}
	}
	
	
}
