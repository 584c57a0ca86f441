/*
 * Defines one fixed attribute field: its name, Japanese name, data type code, lengths, code domain
 * and required flag, with an optional table from integer codes to names. The constructor stores
 * the values as given and only logs inconsistencies through ErrorLog, so an invalid definition is
 * still built. The code table is filled lazily by addDomainCodeName and read by getDomainCodeName
 * and hasDomainCode. checkWrite dumps the definition and its table through Chk.
 */
package ixdefen.main.common;

import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

//==============================================================================

/**

	固定属性の定義

*/
//==============================================================================

public class CommonDefAttr
{
	// データ型
	
	public final static int DATA_TYPE_NONE       = 0;
	/**
	 * The constructor checks lengths for type codes 1 to 4; DATA_TYPE_NONE skips the checks and
	 * any other code is logged.
	 */
	public final static int DATA_TYPE_INTEGER    = 1;
	public final static int DATA_TYPE_FLOAT      = 2;
	public final static int DATA_TYPE_STRING     = 3;
	public final static int DATA_TYPE_CODE       = 4;
	
	
	// 属性名
	
	public final static String ATTRIBUTE_NAME_ID        = "ID";
	public final static String ATTRIBUTE_NAME_IFLAG     = "IFLAG";
	public final static String ATTRIBUTE_NAME_VFLAG     = "VFLAG";
	public final static String ATTRIBUTE_NAME_CD_HOJYO  = "CD_HOJYO";
	public final static String ATTRIBUTE_NAME_CD_KUBUN  = "CD_KUBUN";
	public final static String ATTRIBUTE_NAME_CD_KUBUN1 = "CD_KUBUN1";
	public final static String ATTRIBUTE_NAME_CD_KUBUN2 = "CD_KUBUN2";
	public final static String ATTRIBUTE_NAME_CD_KOUZO  = "CD_KOUZO";
	public final static String ATTRIBUTE_NAME_CD_YOTO   = "CD_YOTO";
	public final static String ATTRIBUTE_NAME_ANGLE     = "ANGLE";
	public final static String ATTRIBUTE_NAME_MOJI0     = "MOJI";
	public final static String ATTRIBUTE_NAME_MOJI1     = "MOJI1";
	public final static String ATTRIBUTE_NAME_MOJI2     = "MOJI2";
	public final static String ATTRIBUTE_NAME_ELEV      = "ELEV";
	public final static String ATTRIBUTE_NAME_Z         = "Z";
	
	
	// 属性値
	
	public final static int ATTRIBUTE_VALUE_IFLAG_1        = 1;
	public final static int ATTRIBUTE_VALUE_VFLAG_1        = 1;
	public final static int ATTRIBUTE_VALUE_CD_HOJYO_OVER  = 11;
	public final static int ATTRIBUTE_VALUE_CD_HOJYO_UNDER = 12;
	public final static int ATTRIBUTE_VALUE_CD_HOJYO_SUB   = 99;
	
	public final static int ATTRIBUTE_VALUE_CD_KUBUN_HODOU     = 2;
	public final static int ATTRIBUTE_VALUE_CD_KUBUN_VERTICAL  = 1;
	
//------------------------------------------------------------------------------
	
	private String  attributeName;
	private String  japaneseName;
	private int     dataTypeCode;
	private int     fieldLength;
	private int     decimalLength;
	private String  codeDomain;
	private boolean required;
	/**
	 * Created only by addDomainCodeName and null until then, which is what hasDomainCode reports.
	 */
	private HashMap hashMap;			// コード値→コード名
	
	
	/**
	 * Validation below only writes to ErrorLog; every argument is kept even when logged as
	 * invalid.
	 */
	CommonDefAttr
	(String attributeName,String japaneseName,
		int dataTypeCode,int fieldLength,int decimalLength,
		String codeDomain,boolean required)
	{
		this.attributeName  = attributeName;
		this.japaneseName   = japaneseName;
		this.dataTypeCode   = dataTypeCode;
		this.fieldLength    = fieldLength;
		this.decimalLength  = decimalLength;
		// An empty domain string is stored as null, so checkWrite prints null for both.
		if(codeDomain == null || codeDomain.length() == 0) this.codeDomain = null;
		else this.codeDomain = codeDomain;
		this.required       = required;

		switch(dataTypeCode)
		{
			case DATA_TYPE_INTEGER :
			case DATA_TYPE_FLOAT   :
			case DATA_TYPE_STRING  :
			case DATA_TYPE_CODE    :
				// Typed fields need a positive length; zero or less is logged.
				if(fieldLength <= 0)
				{
					ErrorLog.println(
						"CommonDefAttr::CommonDefAttr"
						+ " fieldLength=" + fieldLength);
				}
				
				// Decimal length must lie in -1..fieldLength-1. Example: with fieldLength 5, the
				// values 4 and -1 pass, but 5 and -2 are logged.
				if(decimalLength < -1 || decimalLength >= fieldLength)
				{
					ErrorLog.println(
						"CommonDefAttr::CommonDefAttr"
						+ " decimalLength=" + decimalLength
						+ " fieldLength=" + fieldLength);
				}
				
				break;
				
			case DATA_TYPE_NONE :
				break;
				
			default :
				ErrorLog.println(
					"CommonDefAttr::CommonDefAttr dataTypeCode=" + dataTypeCode);
				break;
		}
	}
	
//------------------------------------------------------------------------------
	
	String getAttributeName()
		{return this.attributeName;}
	
	String getJapaneseName()
		{return this.japaneseName;}
	
	/**
	 * True only after at least one code was added; a non-null codeDomain alone does not make it
	 * true.
	 */
	boolean hasDomainCode()
		{return this.hashMap != null;}
	
	void addDomainCodeName(int code,String name)
	{
		if(hashMap == null) hashMap = new HashMap();
		// Adding an existing code replaces its name, because Integer keys compare by value.
		hashMap.put(new Integer(code),name);
	}
	
	// 見つからなければ null を返す
	
	String getDomainCodeName(int code)
	{
		// Null both when no codes were ever added and when this code is absent.
		if(hashMap != null) return (String)hashMap.get(new Integer(code));
		
		return null;
	}
	
//------------------------------------------------------------------------------
	
	int getDataTypeCode()
		{return this.dataTypeCode;}
	
	int getFieldLength()
		{return this.fieldLength;}
	
	int getDecimalLength()
		{return this.decimalLength;}
	
	boolean isRequired()
		{return this.required;}
	
//------------------------------------------------------------------------------
		
	void checkWrite(int number)
	{
		// Writes the definition on one line, then one line per code and name, in HashMap iteration
		// order, which is not sorted.
		Chk.wrt("CommonDefAttr::checkWrite"
			+"     "+number+" ["+attributeName+"][" + japaneseName
			+"][" + codeDomain + "]" + required);
		
		if(hashMap != null)
		{
			Object[] array = hashMap.keySet().toArray();
			for(int i = 0; i < array.length; ++i)
			{
				Chk.wrt("CommonDefAttr::checkWrite"
					+"       code="+array[i]+" name=["+hashMap.get(array[i])+"]");
			}
		}
	}

//------------------------------------------------------------------------------
}
