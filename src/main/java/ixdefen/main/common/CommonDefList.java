/*
 * Loads three CSV settings files into static tables that the rest of the program queries. The
 * first file supplies feature types with their attribute definitions, the second adds code/name
 * domains to those attributes per feature type, and the third supplies general code domains keyed
 * only by attribute name. initialize must run before any lookup, and the main file must be read
 * before the feature-code file, because domain rows attach to elements already in elemList.
 * Lookups scan elemList linearly and return the first match. Shapefile names are mapped to feature
 * codes by stripping a 4-character extension and trying several name-matching rules in turn.
 */
package ixdefen.main.common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPCode2Name;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * The single instance method getNameFromCode reads only the static tables, so every instance sees
 * the same data.
 */
public class CommonDefList implements SHPCode2Name {

	public static final String FILE_NAME_MAIN = "AttrDefMain.csv" ;
	private static final String FILE_NAME_CODE_FEATURE = "AttrDefCodeFeature.csv" ;
	private static final String FILE_NAME_CODE_GENERAL = "AttrDefCodeGeneral.csv" ;

	public static final int DATA_TYPE_INTEGER = 1 ; // 整数型
	public static final int DATA_TYPE_FLOAT = 2 ; // 実数型
	public static final int DATA_TYPE_STRING = 3 ; // 文字列型
	public static final int DATA_TYPE_CODE = 4 ; // コード型

	/**
	 * Feature elements in the order they were read; because each lookup returns the first match,
	 * this order decides which element wins when several names match.
	 */
	private static ArrayList elemList = new ArrayList(100) ; 

	/**
	 * Largest feature code read so far; it sets the length of the flag array in getSelectedCode,
	 * so codes above it are dropped there.
	 */
	private static int maxElemCode = 0 ;

	/**
	 * Attribute name to CommonDefAttr for the general domains; getNameFromCode uses it as a
	 * fallback when a feature's own domain has no name for a code.
	 */
	private static HashMap hashMapGeneral = new HashMap() ;

	// 初期化
	public static final boolean initialize(Reportable r) {
		// All three readers run even after one fails, so every problem is reported in one pass;
		// the result is true only if all three succeed.
		boolean ret = true ;
		if ( readMain(r) == false ) {
			ret = false ;
		}
		if ( readCodeFeature(r) == false ) {
			ret = false ;
		}
		if ( readCodeGeneral(r) == false ) {
			ret = false ;
		}
		return ret ;
	}

	// 属性定義主ファイルのリード
	private static final boolean readMain(Reportable r) {

		boolean ret = true ;

		// ファイル
		File f = RunEnvironment.getSettingFile(FILE_NAME_MAIN,r) ;
		if ( f == null ) {
			return false ;
		}
		// データのリード
		Vector	vList = CSVData.read(f,r) ;
		if ( vList == null ) {
			return false ;
		}
		int size = vList.size() ;
		// Fewer than two rows is treated as no settings data, and the method fails without
		// touching elemList.
		if ( size < 2 ) {
			r.report(Reportable.WARNING,
				f.getAbsolutePath()+"に設定データがありません") ;
			return false ;
		}
		CommonDefElem commonDefElem = null ;
		int lastElemCode = -1 ;
		// A row with at least 8 columns may both start a new element and add an attribute to it.
		// For example, rows (A,10,x,...), (,,y,...), (B,11,z,...) give element 10 with attributes
		// x and y, then element 11 with z, because rows with an empty code keep the current
		// element.
		for ( int j = 0 ; j < size ; j ++ ) {
			Vector line = (Vector)vList.get(j) ;
			int lineSize = line.size() ;
			// 地物型レコード
			if ( lineSize >= 8 ) {
				String featureTypeName = (String)line.get(0) ;
				String elemCodeStr = (String)line.get(1) ;
				if ( elemCodeStr != null && elemCodeStr.length() > 0 &&
					StringUtil.isNumber(elemCodeStr) ) {
					int elemCode = StringUtil.parseInt(elemCodeStr) ;
					// Only the previous row's code is compared, so consecutive rows with code 10
					// stay in one element; a code that reappears later is warned about but still
					// added as a second element.
					if ( elemCode != lastElemCode ) {
						CommonDefElem cde = getCommonDefElemCheck(elemCode) ;
						if ( cde != null ) {
							r.report(Reportable.WARNING,
								f.getAbsolutePath()+"の["+featureTypeName+"]"+
								"の地物型コード["+elemCode+"]が["+
								cde.getFeatureTypeName()+"]"+"と同じです") ;
							ret = false ;
						}
						lastElemCode = elemCode ;
						commonDefElem =
							new CommonDefElem(featureTypeName,lastElemCode) ;
						elemList.add(commonDefElem) ;
						if ( lastElemCode > maxElemCode ) {
							maxElemCode = lastElemCode ;
						}
					}
				}
			}
			// 属性定義レコード
			if ( commonDefElem != null && lineSize >= 8 ) {
				String featureTypeName = (String)line.get(0) ;
				String attrName = (String)line.get(2) ;
				// An empty name or a full-width dash marks a row with no attribute, and the row is
				// skipped.
				if ( attrName == null || attrName.length() == 0
					|| attrName.compareTo("－") == 0 ) {
					continue ;
				}
				String attrText = (String)line.get(3) ;
				if ( attrText == null || attrText.length() == 0
					|| attrText.compareTo("－") == 0 ) {
					continue ;
				}
				String dTypeStr = (String)line.get(4) ;
				if ( dTypeStr != null && dTypeStr.length() != 0
					&& StringUtil.isNumber(dTypeStr) ) {
					int dType = StringUtil.parseInt(dTypeStr) ;
					// The switch only validates: an unknown type code is reported and makes the
					// result false, but the attribute is still added with that code.
					switch ( dType ) {
					case DATA_TYPE_INTEGER :
						break ;
					case DATA_TYPE_FLOAT :
						break ;
					case DATA_TYPE_STRING :
						break ;
					case DATA_TYPE_CODE :
						break ;
					default :
						r.report(Reportable.WARNING,
							f.getAbsolutePath()+"の["+featureTypeName+"]"+
							"の["+attrName+"]"+
							"のデータ型コード["+dType+"]が1,2,3,4以外です") ;
						ret = false ;
						break ;
					}
					// Column 5 is parsed without a number check; column 6 holds the decimal
					// places.
					int ketaN = StringUtil.parseInt((String)line.get(5)) ;
					String sousuStr = (String)line.get(6) ;
					boolean required = false ;
					// Column 10 exists only when the row has at least 11 columns; a "○" there
					// marks the attribute as required, and shorter rows are never required.
					if ( lineSize > 10 ) {
						String msg = (String)line.get(10) ;
						if ( msg != null && msg.compareTo("○") == 0 ) {
							required = true ;
						}
					}
					// Stays -1 when the decimal column is empty, a full- or half-width dash, or
					// not an integer.
					int sousuN = -1 ;
					if ( sousuStr != null && sousuStr.length() > 0
						&& sousuStr.compareTo("－") != 0
						&& sousuStr.compareTo("-") != 0
						&& StringUtil.isIntegerNumber(sousuStr) ) {
						sousuN = StringUtil.parseInt(sousuStr) ;
					}
					commonDefElem.addAttribute(attrName,attrText,dType,ketaN,
						sousuN,(String)line.get(7),required) ;
				}
			} else if ( lineSize >= 8 ) {
				ErrorLog.println(
					"CommonDefList::readMain null commonDelElem elemCode="+
					lastElemCode) ;
			}
		}

		// Reported as read even when ret is false; the return value carries the failure.
		r.report(Reportable.REPORT,f.getAbsolutePath()+"をリードしました") ;
		return ret ;
	}

	// ドメインファイルのリード
	private static final boolean readCodeFeature(Reportable r) {

		boolean ret = true ;

		File f = RunEnvironment.getSettingFile(FILE_NAME_CODE_FEATURE,r) ;
		if ( f == null ) {
			return false ;
		}
		// データのリード
		Vector	vList = CSVData.read(f,r) ;
		if ( vList == null ) {
			return false ;
		}
		int size = vList.size() ;
		if ( size < 1 ) {
			r.report(Reportable.WARNING,
				f.getAbsolutePath()+"に設定データがありません") ;
			return false ;
		}
		// Rows form a hierarchy. A non-empty column 0 sets the current feature code, otherwise a
		// non-empty column 1 sets the current attribute, otherwise columns 2 and 3 give a
		// code/name pair for both. For example, (10), (,KIND), (,,1,Road) gives code 1 = "Road"
		// for KIND of feature 10. A pair before any header goes to code -1 with a null attribute
		// and is reported.
		int	elemCode = -1 ;
		String attributeName = null ;
		for ( int j = 0 ; j < size ; j ++ ) {
			Vector line = (Vector)vList.get(j) ;
			int lineSize = line.size() ;
			if ( lineSize < 1 ) {
				continue ;
			}
			String lcStr = (String)line.get(0) ;
			if ( lcStr != null && lcStr.length() > 0 ) {
				elemCode = StringUtil.parseInt(lcStr) ;
				continue ;
			}
			if ( lineSize < 2 ) {
				continue ;
			}
			String attrName = (String)line.get(1) ;
			if ( attrName != null && attrName.length() > 0 ) {
				attributeName = attrName ;
				continue ;
			}
			if ( lineSize < 4 ) {
				continue ;
			}
			String codeStr = (String)line.get(2) ;
			String nameStr = (String)line.get(3) ;
			if ( codeStr == null || codeStr.length() == 0 ) {
				continue ;
			}
			if ( nameStr == null || nameStr.length() == 0 ) {
				continue ;
			}
			// A false result is reported as the attribute not being defined in the main file and
			// makes the whole read fail.
			int code = StringUtil.parseInt(codeStr) ;
			if ( addDomainCodeName(
				elemCode,attributeName,code,nameStr) == false ) {
				r.report(Reportable.WARNING,FILE_NAME_CODE_FEATURE+
					"の地物型コード"+elemCode+
					"の主題属性["+attributeName+"]が"+FILE_NAME_MAIN+
					"に定義されていません") ;
				ret = false ;
			}
		}

		r.report(Reportable.REPORT,f.getAbsolutePath()+"をリードしました") ;
		return ret ;
	}

	// ドメインファイルのリード
	private static final boolean readCodeGeneral(Reportable r) {

		boolean ret = true ;

		File f = RunEnvironment.getSettingFile(FILE_NAME_CODE_GENERAL,r) ;
		if ( f == null ) {
			return false ;
		}
		// データのリード
		Vector	vList = CSVData.read(f,r) ;
		if ( vList == null ) {
			return false ;
		}
		int size = vList.size() ;
		if ( size < 1 ) {
			r.report(Reportable.WARNING,
				f.getAbsolutePath()+"に設定データがありません") ;
			return false ;
		}
		// A non-empty column 0 starts a new general attribute, with column 1 passed to its
		// constructor, and a later row with the same name replaces the map entry. Rows with an
		// empty column 0 and at least 3 columns add the code in column 1 and the name in column 2
		// to the current attribute. Problems here only go to ErrorLog, so ret stays true once the
		// file is read.
		CommonDefAttr commonDefAttr = null ;
		for ( int j = 0 ; j < size ; j ++ ) {
			Vector line = (Vector)vList.get(j) ;
			int lineSize = line.size() ;
			if ( lineSize >= 2 ) {
				String attrName = (String)line.get(0) ;
				String codeStr = (String)line.get(1) ;
				if ( attrName != null && attrName.length() > 0 ) {
					commonDefAttr =
						new CommonDefAttr(attrName,codeStr,0,0,0,attrName,false) ;
					hashMapGeneral.put(attrName,commonDefAttr) ;
				} else if ( lineSize >= 3 ) {
					if ( commonDefAttr == null ) {
						ErrorLog.println(
							"CommonDefList::readCodeGeneral null commonDefAttr") ;
					} else {
						String nameStr = (String)line.get(2) ;
						if ( codeStr != null && codeStr.length() > 0
							&& nameStr != null && nameStr.length() > 0 ) {
							int code = StringUtil.parseInt(codeStr) ;
							commonDefAttr.addDomainCodeName(code,nameStr) ;
						}
					}
				}
			}
		}

		r.report(Reportable.REPORT,f.getAbsolutePath()+"をリードしました") ;
		return ret ;
	}

	// ドメインコード定義を作る
	private static final boolean addDomainCodeName(
		int elemCode,String attributeName,int code,String name) {

		// Only the first element with the matching feature code receives the pair; when no element
		// matches, the failure is logged through Chk.
		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( commonDefElem.getFeatureTypeCode() == elemCode ) {
				return commonDefElem.addDomainCodeName(attributeName,code,name) ;
			}
		}
		Chk.wrt("CommonDefList::addDomainCodeName fail featureTypeCode="+elemCode+
			" attributeName=["+attributeName+"] codeNumber="+code+
			" codeName=["+name+"]") ;
		return false ;
	}

	static int getMaxElemCode() {
		return maxElemCode ;
	}

	/**
	 * Returns 0 for unknown. The last 4 characters are assumed to be an extension, so "X_Road.shp"
	 * becomes "X_Road", which is then tried against getFeatureTypeCode1, then 2, then 3. Names of
	 * 4 characters or fewer fail at once.
	 */
	public static int getFeatureTypeCode0(String tableName) {
		if ( tableName == null ) {
			Chk.wrt("CommonDefList::getElemCode null fileName") ;
			return 0 ;
		}
		int len = tableName.length() ;
		if ( len <= 4 ) { // 拡張子(4文字)以下の長さ
			Chk.wrt("CommonDefList::getElemCode0 length="+len+
				" ["+tableName+"]") ;
			return 0 ;
		}
		// 拡張子の除去
		String str = tableName.substring(0,len-4) ;

		int ret ;
		if ( (ret=getFeatureTypeCode1(str)) != 0 ) {
			return ret ;
		}
		if ( (ret=getFeatureTypeCode2(str)) != 0 ) {
			return ret ;
		}
		if ( (ret=getFeatureTypeCode3(str)) != 0 ) {
			return ret ;
		}
		Chk.wrt("CommonDefList::getElemCode unknown ["+str+"]") ;
		return 0 ;
	}

	// 拡張子なしのshapeファイルの名前(地物型名)に対応する地物型コードを得る
	public static int getFeatureTypeCode1(String str) {

		// 地物型名とファイル名(拡張子なし)が完全に一致した場合
		if ( str == null ) {
			Chk.wrt("CommonDefList::getFeatureTypeCode1 null string") ;
			return 0 ;
		}
		// Four passes run in order: exact name, ending in "_"+name, starting with name+"_", then
		// containing "_"+name+"_". Each pass scans the whole list before the next, so an exact
		// match anywhere beats an underscore match on an earlier element. For example, "X_Road"
		// matches element "Road" in the second pass.
		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( str.compareTo(commonDefElem.getFeatureTypeName()) == 0 ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		// ファイル名(拡張子なし)の最後が、"_"+地物型名　で終わっている場合
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( str.endsWith("_"+commonDefElem.getFeatureTypeName()) ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		// ファイル名(拡張子なし)の最初が、地物型名+"_"　で始まっている場合
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( str.startsWith(commonDefElem.getFeatureTypeName()+"_") ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		// ファイル名(拡張子なし)の中程で、"_"+地物型名+"_"　となっている場合
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( str.indexOf("_"+commonDefElem.getFeatureTypeName()+"_") >= 0 ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		return 0 ;
	}

	// 拡張子なしのshapeファイルの名前(地物型名)に対応する地物型コードを得る
	public static int getFeatureTypeCode2(String str) {

		if ( str == null ) {
			Chk.wrt("CommonDefList::getFeatureTypeCode2 null string") ;
			return 0 ;
		}
		// ファイル名(拡張子なし)の最後が地物型名で終わっている場合
		int size = elemList.size() ;
		// No underscore is required here, so "XRoad" matches "Road". When one name is a suffix of
		// another, the element that comes first in the list wins.
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( str.endsWith(commonDefElem.getFeatureTypeName()) ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		return 0 ;
	}

	public static int getFeatureTypeCode3(String str) {

		if ( str == null ) {
			Chk.wrt("CommonDefList::getFeatureTypeCode3 null string") ;
			return 0 ;
		}
		// 地物型名がカッコを含みファイル名(拡張子なし)の最初にマッチ
		int size = elemList.size() ;
		// Names containing a full-width opening parenthesis are tried first, so "Bldg（L）_x"
		// matches "Bldg（L）" even though plain "Bldg" is also a prefix of it and may come earlier
		// in the list.
		for ( int i = 0 ; i < size ; i ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(i) ;
			String featureTypeName = commonDefElem.getFeatureTypeName() ;
			if ( featureTypeName.indexOf("（") < 0 ) {
				continue ;
			}
			if ( str.startsWith(featureTypeName) ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		// 地物型名がカッコを含まない場合
		for ( int i = 0 ; i < size ; i ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(i) ;
			String featureTypeName = commonDefElem.getFeatureTypeName() ;
			if ( featureTypeName.indexOf("（") >= 0 ) {
				continue ;
			}
			if ( str.startsWith(featureTypeName) ) {
				return commonDefElem.getFeatureTypeCode() ;
			}
		}
		return 0 ;
	}

	// 地物型コードに対応する地物型名を得る
	public static String getFeatureTypeName(int code) {

		// Logs and returns null when the code is unknown, so callers must handle null.
		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( code == commonDefElem.getFeatureTypeCode() ) {
				return commonDefElem.getFeatureTypeName() ;
			}
		}
		Chk.wrt("CommonDefList::getFeatureTypeName unknown code="+code) ;
		return null ;
	}

	static final boolean[] getSelectedCode(Object[] selected) {

		// Flags are indexed by feature code with length maxElemCode+1; index 0 stays false because
		// 0 means unknown. Each selected entry is cast to String and must still carry its
		// extension. A null array yields all false.
		boolean selectedCode[] = new boolean[maxElemCode+1] ;

		if ( selected == null ) {
			return selectedCode ;
		}
		int size = selected.length ;
		for ( int j = 0 ; j < size ; j ++ ) {
			String str = (String)selected[j] ;
			int code = getFeatureTypeCode0(str) ;
			if ( code > 0 && code <= maxElemCode ) {
				selectedCode[code] = true ;
			}
		}
		return selectedCode ;
	}

	@Override
	public String getNameFromCode(
		int featureTypeCode,String attributeName,int code) {
		
		// The general map is consulted only when the feature code itself is found; an unknown
		// feature code returns null without trying the general domain.
		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( featureTypeCode == commonDefElem.getFeatureTypeCode() ) {
				String ret = commonDefElem.
					getDomainCodeName(attributeName,code) ;
				if ( ret != null ) {
					return ret ;
				}
				CommonDefAttr cda =
					(CommonDefAttr)hashMapGeneral.get(attributeName) ;
				if ( cda != null ) {
					return cda.getDomainCodeName(code) ;
				}
				return null ;
			}
		}
		return null ;
	}

	public static CommonDefElem getCommonDefElem(int elemCode) {

		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( elemCode == commonDefElem.getFeatureTypeCode() ) {
				return commonDefElem ;
			}
		}
		Chk.wrt("CommonDefList::getCommonDefElem unknown featureTypeCode="+elemCode) ;
		return null ;
	}

	/**
	 * Same search as getCommonDefElem but without logging, since no match is the normal case while
	 * loading.
	 */
	private static CommonDefElem getCommonDefElemCheck(int elemCode) {
		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( elemCode == commonDefElem.getFeatureTypeCode() ) {
				return commonDefElem ;
			}
		}
		return null ;
	}

	/**
	 * Returns the matched element's attribute array, or null with a log entry when the code is
	 * unknown.
	 */
	static CommonDefAttr[] getCommonDefAttr(int elemCode) {

		int size = elemList.size() ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			if ( elemCode == commonDefElem.getFeatureTypeCode() ) {
				return commonDefElem.getCommonDefAttr() ;
			}
		}
		Chk.wrt("CommonDefList::getCommonDefAttr unknown featureTypeCode="+elemCode) ;
		return null ;
	}

	/**
	 * Dumps each element with its list index, then five fixed general attributes, to the Chk
	 * output; a missing general attribute is logged rather than skipped silently.
	 */
	static void checkWrite() {
		int size = elemList.size() ;
		Chk.wrt("CommonDefList::checkWrite size="+size) ;
		for ( int j = 0 ; j < size ; j ++ ) {
			CommonDefElem commonDefElem = (CommonDefElem)elemList.get(j) ;
			commonDefElem.checkWrite(j) ;
		}
		Chk.wrt("CommonDefList::checkWrite general.....") ;
		checkWriteGeneral("CD_EVAL") ;
		checkWriteGeneral("CD_HOJYO") ;
		checkWriteGeneral("CD_KANRI") ;
		checkWriteGeneral("CD_SOKURYO") ;
		checkWriteGeneral("IFLAG") ;
	}

	private static void checkWriteGeneral(String attrName) {
		CommonDefAttr cda = (CommonDefAttr)hashMapGeneral.get(attrName) ;
		if ( cda != null ) {
			cda.checkWrite(0) ;
		} else {
			Chk.wrt("CommonDefList::checkWriteGeneral not found ["+attrName+"]") ;
		}
	}

	/**
	 * Passes the general map to the element so it can combine its own domains with the general
	 * ones; returns null for an unknown feature code.
	 */
	static CommonDefAttr[] getDomainCodeSet(int elemCode) {
		CommonDefElem ce = getCommonDefElem(elemCode) ;
		if ( ce == null ) {
			return null ;
		}
		return ce.getDomainCodeSet(hashMapGeneral) ;
	}

	/**
	 * Returns null when the feature code is unknown; otherwise the element filters attrSet.
	 */
	public static CommonDefAttr[] getRequiredSet(
		int elemCode,CommonDefAttr[] attrSet) {
		CommonDefElem ce = getCommonDefElem(elemCode) ;
		if ( ce == null ) {
			return null ;
		}
		return ce.getRequiredSet(attrSet) ;
	}

	/**
	 * Returns the live static list itself, so changes made by a caller affect every later lookup.
	 */
	public static final ArrayList getElemList() {
		return elemList ;
	}
	
}
