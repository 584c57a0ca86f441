/*
 * Loads shapefile quality definitions from three CSV settings files into a list of
 * per-feature-type elements and a map of general code tables, then answers lookups by feature type
 * code, file name and code value. initialize must run before any lookup: readMain builds elemList
 * and maxElemCode, readCodeFeature attaches code names to elements that readMain already created,
 * and readCodeGeneral fills hashMapGeneral keyed by attribute name. Lookups scan elemList in file
 * order and return the first match. getNameFromCode tries the per-feature code names first and
 * falls back to the general tables.
 */
package ixdefen.main.shp;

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

public class SHPQualityDefList implements SHPCode2Name{
	private static final String FILE_NAME_MAIN = "SHPQualityDefMain.csv";
	private static final String FILE_NAME_CODE_FEATURE = "SHPQualityDefCodeFeature.csv";
	private static final String FILE_NAME_CODE_GENERAL = "SHPQualityDefCodeGeneral.csv";
	
	// ベースデータのデータ型
	public static final int DATA_TYPE_INTEGER = 1;
	public static final int DATA_TYPE_FLOAT = 2;
	public static final int DATA_TYPE_STRING = 3;
	public static final int DATA_TYPE_CODE = 4; //コード値

	// 制御コード
	private static final char FILED_LENGTH_OVER = '≧';

	// 制御コード
	private static final char POSSIBLE = '可';

	/**
	 * Text that must appear in the second column of the first row of the main file; any other
	 * value rejects the whole file.
	 */
	private static final String SHP_DEF = "SHP_DEF";

	/**
	 * Holds SHPQualityDefElem objects in the order readMain creates them; every lookup returns the
	 * first match, so this order decides which element wins.
	 */
	private ArrayList elemList = new ArrayList(100);
	/**
	 * Largest feature type code read by readMain, used to size the array built in getSelectedCode.
	 */
	private int maxElemCode = 0;
	
	/**
	 * Maps each name returned by getAttributeName1 of a general attribute to that attribute; a
	 * later definition using the same name replaces the earlier one.
	 */
	private HashMap hashMapGeneral = new HashMap();

	/**
	 *
	 * @param mainFileName SHPQualityDefMain.csvのファイル名
	 * @param codeFeatureFileName SHPQualityDefCodeFeature.csvのファイル名
	 * @param codeGeneralFileName SHPQualityDefCodeGeneral.csvのファイル名
	 * @param reportable
	 * @return すべて読み込めた場合true
	 */
	public final boolean initialize(String mainFileName, String codeFeatureFileName, String codeGeneralFileName, Reportable reportable){
		// Each reader runs even when an earlier one fails, so all problems are reported in one
		// pass; readCodeFeature still needs the elements built by readMain, otherwise every code
		// row it reads fails to attach.
		boolean rtn = true;

		if(!readMain(mainFileName, reportable)){
			rtn = false;
		}

		if(!readCodeFeature(codeFeatureFileName, reportable)){
			rtn = false;
		}

		if(!readCodeGeneral(codeGeneralFileName, reportable)){
			rtn = false;
		}

		return rtn;
	}

	/**
	 * 設定ファイルの読み込み
	 * @param fileName 設定ファイルの名前。nullは設定フォルダの規定ファイル
	 * @param reportable
	 * @return エラーがなければtrue
	 */
	private final boolean readMain(String fileName, Reportable reportable){
		boolean rtn = true;

		File setFile = null;

		// A null or empty name falls back to the default file in the settings folder.
		if(fileName == null || fileName.length() <= 0){
			// デフォルトの設定ファイルを使う
			setFile = RunEnvironment.getSettingFile(FILE_NAME_MAIN, reportable);
		}else{
			setFile = new File(fileName);
		}

		if(setFile == null){
			reportable.report(Reportable.WARNING, FILE_NAME_MAIN + "がありません");
			return false;
		}

		// CSVファイルで保存されているので読み込みます
		java.util.Vector vResult = CSVData.read(setFile, reportable);
		if(vResult == null){
			return false;
		}

		int iSize = vResult.size();
		// At least three rows are needed: row 0 holds the identifier, row 1 the headings, and data
		// starts at row 2.
		if(iSize < 3){
			reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "に設定データがありません");
			return false;
		}

		Vector vLine = (Vector)vResult.get(0);
		if(vLine == null || vLine.size() < 3){
			reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "の１行目に識別情報がありません");
			return false;
		}
		String code = (String)vLine.get(1);
		if(code == null || code.compareTo(SHP_DEF) != 0){
			reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "の１行目の識別情報が異なります");
			return false;
		}
		
		
		// e is the element that following rows add attributes to; a row whose code column is blank
		// or repeats prevElemCode keeps adding to the same element.
		SHPQualityDefElem e = null;
		int prevElemCode = -1;

		// ２行目：見出し
		for(int i = 2; i < iSize; i++){
			vLine = (Vector)vResult.get(i);
			int vSize = vLine.size();
			// Rows with fewer than eight columns are ignored.
			if(vSize < 8){
				continue;
			}

			String strFeatName = (String)vLine.get(0);

			// コメント（１列目に"//comment"）
			if(strFeatName != null && strFeatName.indexOf("//comment") == 0){
				continue;
			}
			
			if(CSVData.isEmptyString(vLine)){
				continue;
			}

			String strElem = (String)vLine.get(1);

			if(strElem != null && strElem.length() > 0){
				if(StringUtil.isNumber(strElem)){
					int iElemCode = StringUtil.parseInt(strElem);
					// A new code starts a new element; if the code already exists a warning is
					// reported and failure recorded, but the new element is still appended.
					// Example: codes 5, 5, 7 on consecutive rows give two elements, while 5, 7, 5
					// gives three, with a warning on the last.
					if(iElemCode != prevElemCode){
						SHPQualityDefElem cE = getSHPQualityDefElemCheck(iElemCode);
						if(cE != null){
							reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "の[" + strFeatName + "]の地物型コード[" + iElemCode + "]が[" + cE.getFeatureTypeName() + "]と同じです");
							rtn = false;
						}
						prevElemCode = iElemCode;
						e = new SHPQualityDefElem(strFeatName, prevElemCode);
						elemList.add(e);
						if(prevElemCode > maxElemCode){
							maxElemCode = prevElemCode;
						}
					}
				}
			}

			// Rows that come before any element code are logged and skipped.
			if(e == null || vSize < 6){
				ErrorLog.println("SHPQualityDefList::readMain null commonDelElem elemCode=" + prevElemCode);
				continue;
			}


			String strScript = (String)vLine.get(2);
			// An empty cell or a full-width dash "－" marks a row without an attribute, such as the
			// row that only introduces an element.
			if(strScript == null || strScript.length() == 0 || strScript.compareTo("－") == 0){
				continue;
			}

			String strFeatName1 = (String)vLine.get(3);
			if(strFeatName1 == null || strFeatName1.length() == 0 || strFeatName1.compareTo("－") == 0){
				continue;
			}

			String strDataType = (String)vLine.get(4); //データ型
			if(strDataType == null || strDataType.length() == 0){
				continue;
			}
			
			int iDataType = 0;
			// Numeric values 1 to 4 are used directly. Otherwise letters are matched as substrings
			// in the order N, F, CH, CO, so "NF" becomes integer. A rejected value is reported,
			// yet the attribute is still added with that value.
			if(StringUtil.isNumber(strDataType)){
				iDataType = StringUtil.parseInt(strDataType);
				switch(iDataType){
				case DATA_TYPE_INTEGER :
				case DATA_TYPE_FLOAT :
				case DATA_TYPE_STRING :
				case DATA_TYPE_CODE :
					break;
				default :
					reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "の[" + strFeatName + "]の[" + strScript + "]のデータ型コード[" + iDataType + "]が1,2,3,4以外です");
					rtn = false;
				}
			}else{
				if(strDataType.indexOf("N") >= 0){
					iDataType = DATA_TYPE_INTEGER; //数値
				}else if(strDataType.indexOf("F") >= 0){
					iDataType = DATA_TYPE_FLOAT; //数値
				}else if(strDataType.indexOf("CH") >= 0){
					iDataType = DATA_TYPE_STRING;
				}else if(strDataType.indexOf("CO") >= 0){
					iDataType = DATA_TYPE_CODE; //コード値
				}else{
					reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "の[" + strFeatName + "]の[" + strScript + "]のデータ型コード[" + iDataType + "]が1,2,3,4以外です");
					rtn = false;
				}
			}

			int i6_LENGTH = -1; //文字数
			String str6_LENGTH = (String)vLine.get(5); //文字数
			// Empty or "*" leaves the length at -1, meaning no length is given.
			if(str6_LENGTH != null && str6_LENGTH.length() != 0 && str6_LENGTH.compareTo("*") != 0){
				i6_LENGTH = StringUtil.parseInt(str6_LENGTH);
			}

			boolean bLengthOver = false;
			if(vSize > 6){
				String strOver = (String)vLine.get(6); //先頭が'≧'なら超過を許す
				if(strOver != null && strOver.length() > 0){
					// A leading '≧' allows values longer than the given length.
					if(strOver.charAt(0) == FILED_LENGTH_OVER){
						bLengthOver = true;
					}
				}
			}

			int i8_Keta = -1; //小数点の後ろの桁数
			if(vSize > 7){
				String str8_Keta = (String)vLine.get(7); //小数点の後ろの桁数
				if(str8_Keta != null && str8_Keta.length() > 0){
					// Empty, a full-width or half-width dash, "*" or a non-integer leaves the
					// decimal digit count at -1.
					if(str8_Keta.compareTo("－") != 0 && str8_Keta.compareTo("-") != 0 && str8_Keta.compareTo("*") != 0){
						if(StringUtil.isIntegerNumber(str8_Keta)){
							i8_Keta = StringUtil.parseInt(str8_Keta);
						}
					}
				}
			}
			
			boolean bLengthOver0 = false;
			if(vSize > 8){
				String strOver = (String)vLine.get(8); //先頭が'≧'なら超過を許す
				if(strOver != null && strOver.length() > 0){
					if(strOver.charAt(0) == FILED_LENGTH_OVER){
						bLengthOver0 = true;
					}
				}
			}
			
			String strNote = null;
			if(vSize > 9){
				strNote = (String)vLine.get(9); //備考
			}

			// Both option flags default to true; a leading '可' in their column turns them false.
			boolean bOption0 = true;
			if(vSize > 10){
				String strOption = (String)vLine.get(10); //省略可否
				if(strOption != null && strOption.length() > 0){
					if(strOption.charAt(0) == POSSIBLE){
						bOption0 = false;
					}
				}
			}

			boolean bOption1 = true;
			if(vSize > 11){
				String strOption = (String)vLine.get(11); //省略可否
				if(strOption != null && strOption.length() > 0){
					if(strOption.charAt(0) == POSSIBLE){
						bOption1 = false;
					}
				}
			}
			
			
			
			// Appends the attribute to the current element, so rows must follow their element's
			// code row.
			e.addAttribute(strScript, strFeatName1, iDataType, i6_LENGTH, bLengthOver, i8_Keta, bLengthOver0, strNote, bOption0, bOption1);
		}

		
		return rtn;
	}

	/**
	 * CODE_NUMBER　CODE_NAMEの設定を読み込み
	 * @param fileName 設定ファイルの名前。nullは設定フォルダの規定ファイル
	 * @param reportable
	 * @return エラーがなければtrue
	 */
	private final boolean readCodeFeature(String fileName, Reportable reportable){
		boolean rtn = true;
		
		File setFile = null;

		if(fileName == null || fileName.length() <= 0){
			// デフォルトの設定ファイルを使う
			setFile = RunEnvironment.getSettingFile(FILE_NAME_CODE_FEATURE, reportable);
		}else{
			setFile = new File(fileName);
		}

		if(setFile == null){
			reportable.report(Reportable.WARNING, FILE_NAME_CODE_FEATURE + "がありません");
			return false;
		}

		Chk.wrt("SHPQualityDefList::readCodeFeature file " + setFile.getAbsolutePath());

		
		// CSVファイルで保存されているので読み込みます
		java.util.Vector vResult = CSVData.read(setFile, reportable);
		if(vResult == null){
			return false;
		}

		int iSize = vResult.size();
		// Unlike the other two readers, an empty file here counts as success.
		if(iSize < 1){
			Chk.wrt("SHPQualityDefList::readCodeFeature size=" + iSize);
			return true;
		}

		// The current code and attribute carry over rows: a row with column 0 set changes the
		// code, a row with only column 1 set changes the attribute, and a row blank in both gives
		// a number and name in columns 2 and 3. Example: rows "12", ",A", ",,1,X" call
		// addDomainCodeName(12, "A", "1", "X").
		int i0_CODE = -1;
		String s1_ATTR = null;

		// １行目から
		for(int i = 0; i < iSize; i++){
			Vector vLine = (Vector)vResult.get(i);
			int vSize = vLine.size();
			if(vSize >= 1){
				String strCode = (String)vLine.get(0);
				if(strCode != null && strCode.length() > 0){
					i0_CODE = StringUtil.parseInt(strCode);
				}else if(vSize >= 2){
					String strAttr = (String)vLine.get(1);
					if(strAttr != null && strAttr.length() > 0){
						s1_ATTR = strAttr;
					}else if(vSize >= 4){
						// コードも主題属性も空の行がコード値の定義
						String NUMBER = (String)vLine.get(2);
						String NAME = (String)vLine.get(3);
						
						if(NUMBER == null || NUMBER.length() <= 0){
							continue;
						}
						if(NAME == null || NAME.length() <= 0){
							continue;
						}
						// Fails when no element has the code, or when that element rejects the
						// attribute name.
						if(!addDomainCodeName(i0_CODE, s1_ATTR, NUMBER, NAME)){
							reportable.report(Reportable.WARNING, FILE_NAME_CODE_FEATURE + "の地物型コード" + i0_CODE + "の主題属性[" + s1_ATTR + "]がSHPQualityDefMain.csvに定義されていません");
							rtn = false;
						}
					}
				}
			}
		}

		
		return rtn;
	}


	/**
	 * CODE_NUMBER　CODE_NAMEの設定を読み込み
	 * @param fileName 設定ファイルの名前。nullは設定フォルダの規定ファイル
	 * @param reportable
	 * @return エラーがなければtrue
	 */
	private final boolean readCodeGeneral(String fileName, Reportable reportable) {
		boolean rtn = true;
		
		File setFile = null;

		if(fileName == null || fileName.length() <= 0){
			// デフォルトの設定ファイルを使う
			setFile = RunEnvironment.getSettingFile(FILE_NAME_CODE_GENERAL, reportable);
		}else{
			setFile = new File(fileName);
		}

		if(setFile == null){
			reportable.report(Reportable.WARNING, FILE_NAME_CODE_GENERAL + "がありません");
			return false;
		}

		// A zero-length file returns false without a warning through reportable, only a Chk log
		// line.
		if(setFile.length() == 0){
			Chk.wrt("SHPQualityDefList::readCodeGeneral empty " + setFile.getAbsolutePath());
			return false;
		}

		
		// CSVファイルで保存されているので読み込みます
		java.util.Vector vResult = CSVData.read(setFile, reportable);
		if(vResult == null){
			return false;
		}

		int iSize = vResult.size();
		if(iSize < 1){
			reportable.report(Reportable.WARNING, setFile.getAbsolutePath() + "に設定データがありません");
			return false;
		}

		// A row with column 0 set starts a new general attribute, passing column 1 to the
		// constructor; following rows with column 0 blank give the code number in column 1 and its
		// name in column 2.
		SHPQualityDefAttr shpQualityDefAttr = null;
		
		// １行目から
		for(int i = 0; i < iSize; i++){
			Vector vLine = (Vector)vResult.get(i);
			int vSize = vLine.size();
			if(vSize < 2){
				continue;
			}
			
			String ATTR = (String)vLine.get(0);
			String NUMBER = (String)vLine.get(1);
			
			if(ATTR != null && ATTR.length() > 0){
				// 新規主題属性
				shpQualityDefAttr = new SHPQualityDefAttr(ATTR, NUMBER, 0, 0, false, 0, false, ATTR, true, true);
				
				// Every name from getAttributeName1 maps to the same object, so code names added
				// in later rows are visible under all of those keys.
				String[] attributeName1 = shpQualityDefAttr.getAttributeName1();
				for(int k = 0; k < attributeName1.length; k++){
					hashMapGeneral.put(attributeName1[k], shpQualityDefAttr);
				}
				continue;
			}
			
			if(vSize < 3){
				continue;
			}

			// Code rows appearing before any attribute row are logged and skipped.
			if(shpQualityDefAttr == null){
				ErrorLog.println("SHPQualityDefList::readCodeGeneral null shpQualityDefAttr");
				continue;
			}
			
			String NAME = (String)vLine.get(2);
			
			if(NUMBER == null || NUMBER.length() <= 0){
				continue;
			}
			if(NAME == null || NAME.length() <= 0){
				continue;
			}
			
			shpQualityDefAttr.addDomainCodeName(NUMBER, NAME);
		}

		
		return rtn;
	}
	
	/**
	 * コード型の場合にコードの名前を追加
	 * @param featureTypeCode
	 * @param ATTR1
	 * @param NUMBER
	 * @param NAME
	 * @return true:設定できた
	 */
	private final boolean addDomainCodeName(int featureTypeCode, String ATTR1, String NUMBER, String NAME){
		// Only the first element with the matching code is given the name.
		int size = elemList.size();
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			if(e.getFeatureTypeCode() == featureTypeCode){
				return e.addDomainCodeName(ATTR1, NUMBER, NAME);
			}
		}
		Chk.wrt("SHPQualityDefList::addDomainCodeName fail featureTypeCode=" + featureTypeCode + " attributeName=[" + ATTR1 + "] codeNumber=" + NUMBER + " codeName=[" + NAME + "]");
		return false;
	}
	
	int getMaxElemCode(){
		return maxElemCode;
	}
	
	/**
	 * Drops the last four characters, as for ".shp", and a name of four characters or fewer gives
	 * 0. Three matchers run from strictest to loosest, and 0 means no match.
	 */
	public int getFeatureTypeCode0(String fileName){
		if(fileName == null){
			Chk.wrt("SHPQualityDefList::getElemCode null fileName");
			return 0;
		}
		int len = fileName.length();
		if(len <= 4){
			Chk.wrt("SHPQualityDefList::getElemCode0 length=" + len + " [" + fileName + "]");
			return 0;
		}

		// 拡張子を除く
		String strFIDUCIAL_NAME = fileName.substring(0, len - 4);

		int i1 = getFeatureTypeCode1(strFIDUCIAL_NAME);
		if(i1 != 0){
			return i1;
		}

		int i2 = getFeatureTypeCode2(strFIDUCIAL_NAME);
		if(i2 != 0){
			return i2;
		}

		int i3 = getFeatureTypeCode3(strFIDUCIAL_NAME);
		if(i3 != 0){
			return i3;
		}

		Chk.wrt("SHPQualityDefList::getElemCode unknown [" + strFIDUCIAL_NAME + "]");
		return 0;
	}

	/**
	 * Four passes over the whole list: exact name, ends with "_name", starts with "name_",
	 * contains "_name_". An earlier pass wins over list order, so for "A_B" an element named "B"
	 * in pass 2 beats an element named "A" in pass 3.
	 */
	public int getFeatureTypeCode1(String s){
		if(s == null){
			Chk.wrt("SHPQualityDefList::getFeatureTypeCode1 null string");
			return 0;
		}

		int size = elemList.size();

		// 地物型名と一致
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			String str = e.getFeatureTypeName();
			if(s.compareTo(str) == 0){
				return e.getFeatureTypeCode();
			}
		}

		// "_地物型名"で終わる
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			String str = "_" + e.getFeatureTypeName();
			if(s.endsWith(str)){
				return e.getFeatureTypeCode();
			}
		}

		// "地物型名_"で始まる
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			String str = e.getFeatureTypeName() + "_";
			if(s.startsWith(str)){
				return e.getFeatureTypeCode();
			}
		}
		

		// "_地物型名_"を含む
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			String str = "_" + e.getFeatureTypeName() + "_";
			if(s.indexOf(str) >= 0){
				return e.getFeatureTypeCode();
			}
		}
		
		return 0;
	}

	/**
	 * Matches a plain suffix without an underscore, so "riverB" matches an element named "B".
	 */
	public int getFeatureTypeCode2(String s){
		if(s == null){
			Chk.wrt("SHPQualityDefList::getFeatureTypeCode2 null string");
			return 0;
		}

		int size = elemList.size();

		// 地物型名で終わる
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);

			String str1 = e.getFeatureTypeName();
			if(s.endsWith(str1)){
				return e.getFeatureTypeCode();
			}
			
		}
		
		return 0;
	}

	/**
	 * Names containing a full-width "（" are tried first, so for "X（1）2" an element "X（1）" wins
	 * over an element "X" even if "X" comes first in the list.
	 */
	public int getFeatureTypeCode3(String s){
		if(s == null){
			Chk.wrt("SHPQualityDefList::getFeatureTypeCode3 null string");
			return 0;
		}

		int size = elemList.size();

		String strElemName;
		
		// "（"を含む地物型名で始まるものを優先
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			strElemName = e.getFeatureTypeName();
			if(strElemName.indexOf("（") >= 0
					){
				if(s.startsWith(strElemName)){
					return e.getFeatureTypeCode();
				}
			}
		}
		
		
		// "（"を含まない地物型名で始まる
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			strElemName = e.getFeatureTypeName();
			if(strElemName.indexOf("（") < 0
					){
				if(s.startsWith(strElemName)){
					return e.getFeatureTypeCode();
				}
			}
		}
		
		return 0;
	}
	
	
	
	
	
	/**
	 * Code 0 returns def, but an unknown nonzero code returns null rather than def.
	 */
	public String getFeatureTypeName(int featureTypeCode, String def){
		if(featureTypeCode == 0){
			return def;
		}
		
		int size = elemList.size();
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			if(featureTypeCode == e.getFeatureTypeCode()){
				return e.getFeatureTypeName();
			}
		}

		Chk.wrt("SHPQualityDefList::getFeatureTypeName unknown code=" + featureTypeCode);
		return null;
	}

	/**
	 * Builds an array indexed by feature type code, with length maxElemCode + 1, marking each code
	 * whose file name matches; codes outside 1 to maxElemCode are dropped. Example: with
	 * maxElemCode 10, a name matching code 3 sets judge[3]. A null list gives all false. Each
	 * entry is cast to String.
	 */
	final boolean[] getSelectedCode(Object[] objectList){
		boolean[] judge = new boolean[maxElemCode + 1];
		
		if(objectList == null){
			return judge;
		}

		int length = objectList.length;
		int featureTypeCode;
		
		for(int i = 0; i < length; i++){
			
			featureTypeCode = getFeatureTypeCode0((String)objectList[i]);
			if(featureTypeCode > 0 && featureTypeCode <= maxElemCode){
				judge[featureTypeCode] = true;
			}
		}

		return judge;
	}
	
	@Override
	public String getNameFromCode(int featureTypeCode, String ATTR1, int CODE){
		int size = elemList.size();
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			if(featureTypeCode == e.getFeatureTypeCode()){
				String strName = e.getDomainCodeName(ATTR1, CODE);
				if(strName != null){
					return strName;
				}
				
				SHPQualityDefAttr shpQualityDefAttr = (SHPQualityDefAttr)hashMapGeneral.get(ATTR1);
				if(shpQualityDefAttr != null){
					return shpQualityDefAttr.getDomainCodeName(CODE);
				}
				return null;
			}
		}
		return null;
	}

	public SHPQualityDefElem getSHPQualityDefElem(int featureTypeCode){
		int size = elemList.size();
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			if(featureTypeCode == e.getFeatureTypeCode()){
				return e;
			}
		}
		Chk.wrt("SHPQualityDefList::getSHPQualityDefElem unknown featureTypeCode=" + featureTypeCode);
		return null;
	}

	/**
	 * Same search as getSHPQualityDefElem but without logging, so readMain's duplicate check
	 * writes nothing for new codes.
	 */
	private SHPQualityDefElem getSHPQualityDefElemCheck(int featureTypeCode){
		int size = elemList.size();
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			if(featureTypeCode == e.getFeatureTypeCode()){
				return e;
			}
		}
		return null;
	}
	
	SHPQualityDefAttr[] getSHPQualityDefAttr(int featureTypeCode){
		int size = elemList.size();
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			if(featureTypeCode == e.getFeatureTypeCode()){
				return e.getSHPQualityDefAttr();
			}
		}
		Chk.wrt("SHPQualityDefList::getSHPQualityDefAttr unknown featureTypeCode=" + featureTypeCode);
		return null;
	}

	/**
	 * Writes each element through Chk with its list index.
	 */
	void checkWrite(){
		int size = elemList.size();
		Chk.wrt("SHPQualityDefList::checkWrite size=" + size);
		for(int i = 0; i < size; i++){
			SHPQualityDefElem e = (SHPQualityDefElem)elemList.get(i);
			e.checkWrite(i);
		}
		
		Chk.wrt("SHPQualityDefList::checkWrite general.....");
	}
	
	/**
	 * Writes the general definition stored under one name, or a not-found line.
	 */
	private void checkWriteGeneral(String ATTR1){
		
		SHPQualityDefAttr shpQualityDefAttr =  (SHPQualityDefAttr)hashMapGeneral.get(ATTR1);
		
		if(shpQualityDefAttr != null){
			shpQualityDefAttr.checkWrite(0);
		}else{
			Chk.wrt("SHPQualityDefList::checkWriteGeneral not found [" + ATTR1 + "]");
		}
		
		
	}
	
	
	/**
	 * Returns null for an unknown code; otherwise the element builds its set together with the
	 * general tables.
	 */
	SHPQualityDefAttr[] getDomainCodeSet(int featureTypeCode){
		SHPQualityDefElem shpQualityDefElem = getSHPQualityDefElem(featureTypeCode);
		if(shpQualityDefElem == null){
			return null;
		}
		return shpQualityDefElem.getDomainCodeSet(hashMapGeneral);
	}
	
	/**
	 * Returns null for an unknown code; otherwise the element builds the set from the given array.
	 */
	SHPQualityDefAttr[] getRequiredSet(int featureTypeCode, SHPQualityDefAttr[] shpQualityDefAttrOrg){
		SHPQualityDefElem shpQualityDefElem = getSHPQualityDefElem(featureTypeCode);
		if(shpQualityDefElem == null){
			return null;
		}
		return shpQualityDefElem.getRequiredSet(shpQualityDefAttrOrg);
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect every lookup.
	 */
	final ArrayList getElemList(){
		return elemList;
	}
}
