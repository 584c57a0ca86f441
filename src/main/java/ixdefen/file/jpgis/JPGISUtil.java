/*
 * Provides static helpers for reading JPGIS XML data; no method keeps state between calls.
 * getTagNameTable turns a CSV file stored beside the data into a map, and getJapaneseName then
 * uses that map to pick labels for element names. parseReference breaks a reference-system
 * description into a SpacialRef plus report lines. Other helpers list exchangeMetadata attributes,
 * turn date strings into yyyy-mm-dd, choose a geometry type code from the type attributes of key
 * elements, and find the namespace prefix. Failures are logged through ErrorLog or Chk, and the
 * method then returns null, 0, a default or its input unchanged.
 */
package ixdefen.file.jpgis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** JPGIS仕様XMLファイルに関する共通処理群
 */
public class JPGISUtil {

	/// JPGIS仕様のフィーチャタグ名と日本語名の対比表ファイルの接尾辞
	private static final String TAG_NAME_CSV = "_tag_name.csv";

////////////////////////////////////////////////////////////////////////////////

	/** エレメントのローカル名に対応する日本語名を求める
		対比表に無ければローカル名をそのまま返す
	*/
	public static String getJapaneseName(Element element, HashMap hashmap) {
		
		// The key is the bare local name, so a table entry counts only when its key equals that
		// name exactly. A null map, a missing key and an empty value all fall back to the local
		// name.
		String japaneseName;
		//
		String localName = XMLUtil.getLocalName(element);
		//
		if (hashmap != null) {
			//
			japaneseName = (String)(hashmap.get(localName));
			if (japaneseName != null && japaneseName.length() > 0) {
				return japaneseName;
			}
		}
		//
		return localName;
	}
	
////////////////////////////////////////////////////////////////////////////////

	/** JPGISフィーチャのタグ名と日本語名の対比表を作成する
	*/
	public static HashMap getTagNameTable(
		String fullName, Reportable reportable) {
			
		//
		String tagNameFileName = fullName + TAG_NAME_CSV;
		//
		File file;
		// The table sits beside the data, for example "data/foo" gives "data/foo_tag_name.csv";
		// when that file is missing, the method returns null without reporting anything.
		file = new File(tagNameFileName);
		if (!file.exists()) {
			//
			return null;
		}
		//
		CSVData csvData;
		csvData = new CSVData();
		if (!csvData.readCsvFile(file.getAbsolutePath(),file.getName(),reportable)) {
			//
			return null;
		}
		//
		int nRow = csvData.getRowCount();
		// Only a file with no rows at all gets a warning. A file holding just the heading row ends
		// with an empty map, which is turned into null after the read is reported.
		if (nRow == 0) {
			//
			reportable.report(
				Reportable.WARNING,"---" + tagNameFileName + "は空のようです");
			//
			return null;
		}
		//
		HashMap hashMap;
		hashMap = new HashMap();
		//
		String featureName;
		// featureName carries from row to row, so a row whose first column is empty takes the most
		// recent feature name given above it.
		featureName = null;
		//
		for (int ii = 1; ii < nRow; ii ++) {	// 第1行は見出し
			
			int numOfColumns;
			numOfColumns = csvData.getColumnCount(ii);
			//
			if (numOfColumns == 0) {
				//
				continue;
			}
			if (numOfColumns > 0) {
				//
				String string0;
				string0 =csvData.getString(ii,0);
				if (string0 != null && string0.length() > 0) {
					//
					featureName = string0;
				}
			}
			//
			if (numOfColumns > 2) {
				//
				String string1;
				// A row needs at least three columns: column 1 is an optional attribute name and
				// column 2 is the Japanese name. For example, "Road,,道路" followed by ",width,幅員"
				// gives the keys "Road" and "Road.width".
				string1 = csvData.getString(ii,1);
				//
				String string2;
				string2 = csvData.getString(ii,2);
				//
				if (string2 != null && string2.length() > 0) {
					//
					String key0;
					if (string1 != null && string1.length() > 0) {
						//
						key0 = featureName + "." + string1;
					} else {
						key0 = featureName;
					}
					//
					Object obj;
					// The first row for a key wins; later rows with the same key are skipped.
					obj = hashMap.get(key0);
					if(obj != null) {
						continue;
					}
					//
					hashMap.put(key0,string2);
					continue;
				}
			}
		}
		//
		reportable.report(
			Reportable.REPORT,"---read " + file.getAbsolutePath());
		//
		if (!hashMap.isEmpty()) {
			//
			return hashMap;
		}
		//
		return null;
	}
	
////////////////////////////////////////////////////////////////////////////////

	/** 空間参照系・時間参照系を記述した文字列の解析
	*/
	public static void parseReference(String string, SpacialRef spacialRef, Reportable reportable) {
		//
		if (string == null) {
			//
			return;
		}
		//
		int mm;
		// Copies the string but drops spaces inside parentheses, so "9 (X, Y)" becomes "9 (X,Y)".
		// That lets the "(X,Y)" search match and keeps the ", " split from cutting inside a pair.
		// A ")" ends the region whatever came before, so nesting is not tracked.
		mm = string.length();
		//
		StringBuffer stringBuffer1 = new StringBuffer(mm);
		char cc;
		int where1;
		where1 = 0;
		for (int ii = 0; ii < string.length(); ii ++) {
			//
			cc = string.charAt(ii);
			switch(cc) {
				//
				case '(':
				{
					where1 = 1;	/// ()内である
					stringBuffer1.append(cc);
					break;
				}
				//
				case ')':
				{
					where1 = 0;	/// ()内でない
					stringBuffer1.append(cc);
					break;
				}
				//
				case ' ':
				{
					if (where1 == 0) {
						//
						stringBuffer1.append(cc);
					}
					break;
				}
				//
				default:
				{
					stringBuffer1.append(cc);
					break;
				}
			}
		}
		//
		String string1;
		string1 = stringBuffer1.toString();
		//
		final String K1 = " / ";
		int where3;
		// " / " separates the list of system names from the list of their details. Only the first
		// occurrence splits; with none, nothing is set or reported.
		where3 = string1.indexOf(K1);
		//
		String stringA;
		String stringC;
		if (where3 >= 0) {
			//
			stringA = string1.substring(0,where3);
			stringC = string1.substring(where3+K1.length());
		} else {
			//
			ErrorLog.println("JPGISUtil::parseReference no / string1=[" + string1 + "]");
			return;
		}
		//
		String[] stringsA;
		String[] stringsC;
		// Each side is split at ", ", and entries are paired by position, so "JGD2000, TP / 9
		// (X,Y), H" pairs JGD2000 with "9 (X,Y)" and TP with "H".
		stringsA = parseReferenceSub(stringA);
		stringsC = parseReferenceSub(stringC);
		//
		if (stringsA == null) {
			//
			ErrorLog.println("JPGISUtil::parseReference null stringsA for [" + stringA + "]");
			return;
		}
		//
		if (stringsC == null) {
			//
			ErrorLog.println("JPGISUtil::parseReference null stringsC for [" + stringsC + "]");
			return;
		}
		//
		if (stringsA.length > stringsC.length) {
			//
			ErrorLog.println("JPGISUtil::parseReference diff length " + stringsA.length + " != " + stringsC.length);
			return;
		}
		//
		for (int ii = 0; ii < stringsA.length; ii ++) {
			//
			String string3;
			String string4;
			String string5;
			int level;
			string3 = null;
			string4 = null;
			string5 = null;
			// A report line is written only when all three parts get set, so unknown names or
			// details produce nothing. level starts at 3 and becomes 4 only when the zone number
			// of a plane system parses as 0.
			level = 3;
			//
			if (stringsA[ii].compareTo("JGD2000") == 0
				|| stringsA[ii].compareTo("JGD2011") == 0
				|| stringsA[ii].compareTo("TD") == 0) {
				//
				string3 = "空間参照系";
				if (stringsA[ii].compareTo("JGD2000") == 0
					|| stringsA[ii].compareTo("JGD2011") == 0) {
					//
					spacialRef.setJGD20xx(true);
					string4 = "日本測地系20xx(世界測地系)";
				} else {
					//
					spacialRef.setJGD20xx(false);
					string4 = "日本測地系(旧日本測地系)";
				}
				// --------------------------------------------------
				int where5;
				// where5 > 0 needs some text before "(X,Y)". The branches are tested in turn
				// rather than exclusively, so a later match overwrites the system type and
				// string5.
				where5 = stringsC[ii].indexOf("(X,Y)");
				if (where5 > 0) {
					//
					spacialRef.setSystemType(1);
					//
					String string7;
					string7 = stringsC[ii].substring(0,where5);
					string7 = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(string7));	/// スペースはトリムする
					//
					int where6;
					// For example, "9 Zone (X,Y)" is cut to "9 Zone", trimmed, then cut to "9",
					// which gives system number 9 and the text "平面直角座標系 第9系".
					where6 = string7.indexOf(" Zone");	/// 末尾の " Zone" を除く
					if (where6 > 0) {
						//
						string7 = string7.substring(0, where6);
					}
					//
					int numberNo;
					numberNo = StringUtil.parseInt(string7);
					if (numberNo == 0) {
						//
						level = 4;
					} else {
						//
						spacialRef.setSystemNumber(numberNo);
					}
					//
					string5 = "平面直角座標系 第" + numberNo + "系";
				}
				// --------------------------------------------------
				if (stringsC[ii].indexOf("(B,L)") >= 0) {
					//
					spacialRef.setSystemType(2);
					//
					string5 = "緯度経度";
				}
				// --------------------------------------------------
				int where7;
				// Unlike the (X,Y) branch, the text before "(E,N)" goes to parseInt without
				// trimming. Its result is stored even when it is 0.
				where7 = stringsC[ii].indexOf("(E,N)");
				if (where7 > 0) {
					//
					spacialRef.setSystemType(3);
					//
					String string8;
					string8 = stringsC[ii].substring(0,where7);
					//
					int numberNo;
					numberNo = StringUtil.parseInt(string8);
					//
					spacialRef.setSystemNumber(numberNo);
					//
					string5 = "UTM座標系 第" + numberNo + "ゾーン";
				}
			} else if (stringsA[ii].compareTo("TP") == 0) {
				//
				string3 = "空間参照系";
				// The TP and the two calendar branches only choose label text; they do not touch
				// spacialRef.
				string4 = "東京湾平均海面";
				if (stringsC[ii].compareTo("H") == 0) {
					//
					string5 = "標高";
				}
			} else if (stringsA[ii].compareTo("GC") == 0) {
				//
				string3 = "時間参照系";
				string4 = "グレゴリオ暦";
				if (stringsC[ii].compareTo("JST") == 0) {
					//
					string5 = "日本標準時";
				} else if (stringsC[ii].compareTo("UTC") == 0) {
					//
					string5 = "協定世界時";
				}
			} else if (stringsA[ii].compareTo("JC") == 0) {
				//
				string3 = "時間参照系";
				string4 = "和暦";
				if (stringsC[ii].compareTo("JST") == 0) {
					//
					string5 = "日本標準時";
				} else if (stringsC[ii].compareTo("UTC") == 0) {
					//
					string5 = "協定世界時";
				}
			}
			//
			if (string3 != null
				&& string4 != null
				&& string5 != null) {
				//
				reportable.report(level,string3 + " : " + string4 + " / " + string5);
			}
		}
	}

	/** ", "で分割する
	 */
	private static String[] parseReferenceSub(String string) {
		//
		ArrayList arrayList;
		// The recursive overload fills the list, which is then copied into a String array; an
		// empty list is logged and returned as null.
		arrayList = new ArrayList(10);
		//
		parseReferenceSub(string,arrayList);
		//
		Object[] objects;
		objects = arrayList.toArray();
		//
		int n1 = objects.length;
		if (n1 == 0) {
			//
			ErrorLog.println("JPGISUtil::parseReferenceSub zero size");
			return null;
		}
		//
		String[] strings;
		strings = new String[n1];
		for (int ii = 0; ii < n1; ii ++) {
			//
			strings[ii] = (String)objects[ii];
		}
		//
		return strings;
	}
	
	/**
	 * Splits recursively at each ", ", so "a, b, c" gives "a", "b", "c". A comma with no following
	 * space does not split, and a trailing ", " leaves an empty last piece.
	 */
	private static void parseReferenceSub(String string, ArrayList arrayList) {
		//
		final String K1 = ", ";
		int where1;
		where1 = string.indexOf(K1);
		if (where1 < 0) {
			//
			arrayList.add(string);
			return;
		}
		//
		arrayList.add(string.substring(0,where1));
		parseReferenceSub(string.substring(where1+K1.length()),arrayList);
	}

////////////////////////////////////////////////////////////////////////////////

	/** exchangeMetadata の内容を列挙する
	*/
	public static void reportExchangeMetadata(
		Element exchangeMetadata, boolean showId, Reportable reportable) {
			
		//
		if (reportable == null) {
			
			// Nothing is collected when there is no reportable to write to.
			return;
		}
		
		ArrayList arrayList;
		arrayList = new ArrayList(1000);
		
		// setJpgisAttribute1 appends to the list, and each entry is cast to JPGISAttribute below.
		// An empty result writes no header line.
		JPGISFeature.setJpgisAttribute1(exchangeMetadata,null,null,showId,arrayList);
		//
		if (arrayList.isEmpty()) {
			//
			return;
		}
		//
		reportable.report(
			Reportable.REPORT,"exchangeMetadataの内容...");
		Object[] objects;
		objects = arrayList.toArray();
		//
		for (int ii = 0; ii < objects.length; ii ++) {
			//
			JPGISAttribute jpgisAttribute;
			jpgisAttribute = (JPGISAttribute)objects[ii];
			String valueString;
			valueString = jpgisAttribute.getTextString();
			// A null text prints as empty brackets, for example "name = []".
			if (valueString == null) {
				//
				valueString = "";
			}
			reportable.report(
				Reportable.REPORT,jpgisAttribute.getLocalName() + " = [" + valueString + "]");
		}
	}

	/** 日付文字列をyyyy-mm-ddに変換
	*/
	public static String toDate8601(String date0) {
		
		// A null input is logged and returned unchanged. Every other failure path below also
		// returns the input as it came.
		if (date0 == null) {
			
			ErrorLog.println("JPGISUtil::toDate8601 null string");
			return date0;
		}
		// ----------------------------------------
		int size0;
		size0 = date0.length();
		//
		if (size0 == 7) {	// 1992/10
			
			// A seven-character year and month, for example "1992/10", becomes the last day of
			// that month, "1992-10-31".
			if (date0.charAt(4) == '/' || date0.charAt(4) == '-') {	// '-'にも対応
				
				String mm = date0.substring(5,7);
				// A month outside 01–12 keeps the default day of 31.
				String dd = "31";

				if (mm.compareTo("01") == 0) {

					dd = "31";
					
				} else if (mm.compareTo("02") == 0) {

					dd = "28";

				} else if (mm.compareTo("03") == 0) {

					dd = "31";

				} else if (mm.compareTo("04") == 0) {

					dd = "30";

				} else if (mm.compareTo("05") == 0) {

					dd = "31";

				} else if (mm.compareTo("06") == 0) {

					dd = "30";

				} else if (mm.compareTo("07") == 0) {

					dd = "31";

				} else if (mm.compareTo("08") == 0) {

					dd = "31";

				} else if (mm.compareTo("09") == 0) {

					dd = "30";

				} else if (mm.compareTo("10") == 0) {

					dd = "31";

				} else if (mm.compareTo("11") == 0) {

					dd = "30";

				} else if (mm.compareTo("12") == 0) {

					dd = "31";
				}
				
				return date0.substring(0,4) + "-" + date0.substring(5,7) + "-" + dd;
			}
		}
		
		// Any other input shorter than eight characters is logged and returned unchanged.
		if (size0 < 8) {
			
			ErrorLog.println("JPGISUtil::toDate8601 length=" + size0 + " string=[" + date0 + "]");
			return date0;
		}
		//
		if (size0 == 8 && StringUtil.isIntegerNumber(date0)) {	// 19921001 pattern
			
			// Eight digits are read as yyyymmdd, so "19921001" becomes "1992-10-01".
			return date0.substring(0,4) + "-" + date0.substring(4,6) + "-" + date0.substring(6,8);
		}
		// ----------------------------------------
		if (size0 == 10
			&& date0.charAt(4) == '-'
			&& date0.charAt(7) == '-') {	// 1992-10-01 pattern
			
			// Text already in yyyy-mm-dd form is returned without checking its digits.
			return date0;
		}
		// ----------------------------------------
		// 1992-10-01 形式ではないので "-" と "/" で分割する

		ArrayList arrayList;
		// Anything else is split on '-' or '/' and needs exactly three pieces.
		arrayList = StringUtil.parseAny(date0,"-/");
		if (arrayList == null) {
			
			ErrorLog.println("JPGISUtil::toDate8601 null arrayList string=[" + date0 + "]");
			return date0;
		}
		size0 = arrayList.size();
		if (size0 != 3) {
			
			ErrorLog.println("JPGISUtil::toDate8601 arrayList size=" + size0 + " string=[" + date0 + "]");
			return date0;
		}
		//
		String yyyy;
		String mm;
		String dd;
		yyyy = null;
		mm = null;
		dd = null;
		//
		for (int ii = 0; ii < size0; ii ++) {	// look for yyyy,mm and dd
			
			String string0;
			string0 = (String)(arrayList.get(ii));
			if (string0 == null || string0.length() == 0) {
				
				ErrorLog.println("JPGISUtil::toDate8601 null ii=" + ii + " string=[" + date0 + "]");
				return date0;
			}
			// A four-character piece is taken as the year wherever it sits. Of the other pieces,
			// the first is the month and the second is the day. So "10/1/1992" gives mm "10", dd
			// "1" and yyyy "1992", and two four-character pieces leave dd null.
			if (string0.length() == 4) {
				
				yyyy = string0;
				continue;
			}
			if (mm == null) {
				
				mm = string0;
				continue;
			}
			dd = string0;
		}
		if (yyyy == null) {
			
			ErrorLog.println("JPGISUtil::toDate8601 null yyyy string=[" + date0 + "]");
			return date0;
		}
		if (mm == null) {
			
			ErrorLog.println("JPGISUtil::toDate8601 null mm string=[" + date0 + "]");
			return date0;
		}
		if (dd == null) {
			
			ErrorLog.println("JPGISUtil::toDate8601 null dd string=[" + date0 + "]");
			return date0;
		}
		//
		switch(mm.length()) {
		// The missing break is deliberate: a one-digit value gets a leading zero and then falls
		// into the two-digit case, so "1" becomes "01".
		case 1:
			mm = "0" + mm;
		case 2:
			break;
		default:
			ErrorLog.println("JPGISUtil::toDate8601 mm=[" + mm + "] string=[" + date0 + "]");
			return date0;
		}
		//
		switch(dd.length()) {
		case 1:
			dd = "0" + dd;
		case 2:
			break;
		default:
			ErrorLog.println("JPGISUtil::toDate8601 dd=[" + dd + "] string=[" + date0 + "]");
			return date0;
		}
		//
		return yyyy + "-" + mm + "-" + dd;
	}

////////////////////////////////////////////////////////////////////////////////
	
	/** キーエレメントのtypeアトリビュート名から
		ベクトルか格子かのタイプコードを返す
	*/
	public static int getGeometryTypeCode(Element[] elements) {
		
		// 0 is the "no geometry" result for both a null array and no match.
		if (elements == null) {
			//
			ErrorLog.println("JPGISUtil::getGeometryTypeCode null element");
			return 0;
		}
		
		int ii;
		ii = 0;
		
		while(true) {
			//
			if (ii >= elements.length) {
				//
				break;
			}
			// --------------------------------------------------
			String string0;
			// Elements are scanned in order, and the first whose type maps to a point, curve,
			// surface, polyhedral surface or rectified grid code decides the result. Elements with
			// no type attribute are skipped.
			string0 = elements[ii].getAttribute("type");
			if (string0 == null || string0.length() == 0) {
				//
				ii ++;
				continue;
			}
			// --------------------------------------------------
			int colonIndex;
			// Any namespace prefix is removed before lookup, so "ns:Name" is looked up as "Name".
			colonIndex = string0.indexOf(':');
			if (colonIndex >= 0) {
				//
				string0 = string0.substring(colonIndex+1,string0.length());
			}
			// --------------------------------------------------
			int typeCode;
			typeCode = JPGISInfo.getTypeCode(string0);
			// --------------------------------------------------
			switch(typeCode) {
				//
			case JPGISInfo.TYPE_GM_POINT:
			case JPGISInfo.TYPE_GM_CURVE:
			case JPGISInfo.TYPE_GM_SURFACE:
			case JPGISInfo.TYPE_GM_POLYHEDRAL_SURFACE:
				return typeCode;
			case JPGISInfo.TYPE_JP_RECTIFIED_GRID:
				Chk.wrt("JPGISUtil::getGeometryTypeCode return TYPE_JP_RECTIFIED_GRID");
				return typeCode;
			}
			// --------------------------------------------------
			ii ++;
		}
		
		// 該当なしの場合は既知の属性型以外を記録する
		String tmp;
		// The second pass is only for diagnostics. It lists, with their codes, the types that
		// matched no geometry and are not in the known list below, then writes them through
		// Chk.wrt.
		tmp = "";
		int iii;
		iii = 0;
		
		while(true) {
			
			if (iii >= elements.length) {
				
				break;
			}
			
			String string0;
			string0 = elements[iii].getAttribute("type");
			if (string0 == null || string0.length() == 0) {
				
				iii ++;
				continue;
			}
			
			// The known types are compared with their prefix intact, so only the exact prefixed
			// spellings are skipped.
			if (string0.compareTo("dic:ref_JP_MapSymbolElement") == 0
				 || string0.compareTo("fp:BsPDisp") == 0
				 || string0.compareTo("jps:TM_Instant") == 0
				 || string0.compareTo("jps:CharacterString") == 0
				 || string0.compareTo("ml:Visibility") == 0
				 || string0.compareTo("ml:ClassOfShoreline") == 0
				 || string0.compareTo("dic:ref_MapSmlElem") == 0
				 || string0.compareTo("jps:Integer") == 0
				 || string0.compareTo("jps:Decimal") == 0
				 || string0.compareTo("dm:Visibility") == 0
				 ) {
				
				iii ++;
				continue;
			}
			
			int colonIndex;
			colonIndex = string0.indexOf(':');
			String typeName;
			typeName = string0;
			if (colonIndex >= 0) {
				
				typeName = string0.substring(colonIndex+1,string0.length());
			}
			
			int typeCode;
			typeCode = JPGISInfo.getTypeCode(typeName);
			
			tmp += " string0=[" + string0 + "] code=" + typeCode;
			
			iii ++;
		}
		//
		if (tmp != null && tmp.length() > 0) {
			//
			Chk.wrt("JPGISUtil::getGeometryTypeCode tmp=[" + tmp + "]");
		}
		//
		return 0;
	}
	
////////////////////////////////////////////////////////////////////////////////

	/** Document内のターゲットネームスペースprefixを求める
	*/
	public static String getJpgisNameSpacePrefix(Document d) {
		//
		Element e1;
		Node   n2;
		// Returns the first root attribute named "xmlns:…" whose value contains the JPGIS
		// namespace text. "xmlns:" has 6 characters, so "xmlns:jps" gives "jps". A default "xmlns"
		// declaration has no colon and never matches.
		e1 = d.getDocumentElement();
		NamedNodeMap n1 = e1.getAttributes();
		String nn;
		String vv;
		for (int ii = 0; ii < n1.getLength(); ii ++) {
			n2 = n1.item(ii);
			nn = n2.getNodeName();
			vv = n2.getNodeValue();
			if (nn.indexOf("xmlns:") == 0) {
				
				if (vv.indexOf("http://www.gsi.go.jp/GIS/jpgis") >= 0) {
					
					// When nothing matches, the failure is logged and "jps" is returned as the
					// default prefix.
					return nn.substring(6,nn.length());
				}
			}
		}
		//
		Chk.wrt("JPGISUtil::getJpgisNameSpacePrefix fail");
		//
		return "jps";
	}
}
