/*
 * Uses a CSV table of feature, attribute, value and setting columns to carry thematic attributes
 * between JPGIS XML features and DM elements. updateAttribute runs from XML to DM: for each named,
 * non-empty XML attribute it applies every matching row, writing the class code, hidden kind, date
 * (取得年月) or elevation into the DM element. getThemeValue0 and getThemeValue1 go the other way on
 * the same table, deriving a value string from a DM element. They read the columns in another
 * layout: column 2 is a condition kind, column 3 its value, column 4 the value source and column 5
 * a literal. readCsvFile builds the instance and records the file name used in warnings.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * XMLの主題属性からDMの主題属性への変換をする
 */
public class JPGISConvertXml2DmTheme {
	/**
	 * Column positions for updateAttribute's reading of a row; getThemeValue0 and getThemeValue1
	 * use literal indices that mean different things.
	 */
	private int COLUMN_XML_FEATURE = 0;
	private int COLUMN_XML_ATTR_NAME = 1;
	private int COLUMN_XML_ATTR_VALUE = 2;
	private int COLUMN_DM_NAME = 3;
	private int COLUMN_DM_VALUE = 4;

	private static final int DECIMAL_PLACE = 3;
	/** 命令文字列の配列 [0]地物名 [1]属性名 [2]属性値 [3]DM設定項目 [4]DM設定値 */
	private String command[][] = null;
	/**
	 * Bare name of the settings file, set by readCsvFile and placed at the front of warnings about
	 * bad table values.
	 */
	private String fileName;

	/**
	 * コンストラクタ
	 * @param command 命令文字列の配列 [0]地物名 [1]属性名 [2]属性値 [3]DM設定項目 [4]DM設定値
	 * @param fileName 設定ファイル名
	 */
	public JPGISConvertXml2DmTheme(String command[][],String fileName) {
		this.command = command;
		this.fileName=fileName;// 設定ファイル名を設定する
	}

	/**
	 * 変換対応表を参照して、指定したXMLデータ内の主題属性からDM内に主題属性を登録する。<br>
	 * @param feature XMLのフィーチャ
	 * @param elem 主題属性を追加したいDMデータ
	 * @param r エラー報告先
	 */
	public void updateAttribute(JPGISFeature feature, DMElem elem, Reportable r) {
		// A null table or a feature without attributes leaves the element unchanged.
		if (command == null)
			return;
		/* 地物名の取得 */
		String featureName = feature.getLocalName();
		/* 属性の取得 */
		JPGISAttribute attrs[] = feature.getAttribute();
		if (attrs == null) {
			return;
		}
		/* 該当する属性について、属性値が等しい場合にDMのデータを書き替える */
		for (int j = 0; j < attrs.length; j++) {
			String name = attrs[j].getLocalName();
			if (name == null || name.length() == 0) {
				continue;
			}
			String value = attrs[j].getTextString();
			if (value == null || value.length() == 0) {
				continue;
			}
			// Every row is tried with no break, so several matching rows all apply and a later row
			// overwrites what an earlier one set; tables from readCsvFile have columns 0 to 3
			// present and non-empty.
			for (int i = 0; i < command.length; i++) {
				String strs[] = command[i];
				// DM設定値の列(COLUMN_DM_VALUE)がない行では null
				String dmValue = strs.length > COLUMN_DM_VALUE ? strs[COLUMN_DM_VALUE] : null;
				/* 地物名が＊か等しいか */
				if (strs[COLUMN_XML_FEATURE].compareTo("*") == 0
						|| strs[COLUMN_XML_FEATURE].compareTo(featureName) == 0) {
					/* 属性名が等しいか */
					if (name.compareTo(strs[COLUMN_XML_ATTR_NAME]) != 0) {
						continue;
					}
					/* 属性値の設定があるか */
					if (strs[COLUMN_XML_ATTR_VALUE] == null || strs[COLUMN_XML_ATTR_VALUE].length() == 0)
						continue;
					/* 表の項目に＊があるかまたは属性値が等しい場合処理をする */
					if (!(strs[COLUMN_XML_ATTR_VALUE].compareTo("*") == 0
							|| strs[COLUMN_XML_ATTR_VALUE].compareTo(value) == 0)) {
						continue;
					}
					/* 項目が分類コードの場合 */
					if (strs[COLUMN_DM_NAME].compareTo("分類コード") == 0) {
						// An integer table value wins; otherwise the XML value itself is used. For
						// example, a row *,A,*,分類コード with no column 4 and XML value 2101 sets
						// class code 2101, while 12345 fails the 0 to 9999 range and is reported.
						if (dmValue != null && dmValue.length() > 0
								&& StringUtil.isIntegerNumber(dmValue)) {
							int classCode = StringUtil.parseInt(dmValue);
							if (classCode >= 0 && classCode <= 9999) {
								/* 分類コードの書き替えをする */
								elem.setClassCode(classCode);
							} else {
								r.report(Reportable.WARNING, fileName + " 分類コード=" + classCode + "は範囲外です");
							}
						} else if (StringUtil.isIntegerNumber(value)) {
							int classCode = StringUtil.parseInt(value);
							if (classCode >= 0 && classCode <= 9999) {
								/* 分類コードの書き替えをする */
								elem.setClassCode(classCode);
							} else {
								r.report(Reportable.WARNING, feature.getFileName() + "の" + feature.getLocalName()
										+ "の分類コード=" + classCode + "は範囲外です");
							}
						} else {
							r.report(Reportable.WARNING, fileName + "の分類コード指定が処理できません");
						}
					} else if (strs[COLUMN_DM_NAME].compareTo("間断区分") == 0) {
						/* 項目が間断区分の場合 */
						if (dmValue == null || StringUtil.isIntegerNumber(dmValue) == false) {
							// The hidden kind takes only the table value, never the XML value; a
							// missing or non-integer value is reported and this row is skipped.
							r.report(Reportable.WARNING, fileName + " 間断区分の整数値が指定されていません");
							continue;
						}
						int hidden = StringUtil.parseInt(dmValue);
						// Only 0 to 9 is stored; for example, 10 is reported as out of range.
						if (hidden >= 0 && hidden <= 9) {
							/* 間断区分の書き替えをする */
							elem.setHiddenKind(hidden);
						} else {
							r.report(Reportable.WARNING, fileName + " 間断区分=" + hidden + "は範囲外です");
						}
					} else if (strs[COLUMN_DM_NAME].compareTo("取得年月") == 0) {
					/* 項目が取得年月の場合 */
					/* 属性値 or その項目でDMのデータを書き替える */
					String setValue = null;
					// An integer table value wins over the XML value; the chosen text goes to
					// StringUtil.getGetDate, and the element changes only when that returns
					// non-null.
					if (dmValue != null && dmValue.length() > 0
							&& StringUtil.isIntegerNumber(dmValue)) {
						setValue = dmValue;
					} else {
						setValue = value;
					}
					if (setValue != null && setValue.length() > 0) {
						String dateGet = StringUtil.getGetDate(setValue);
						if (dateGet != null) {
							elem.setDateGet(dateGet);
						}
					}
				} else if (strs[COLUMN_DM_NAME].compareTo("標高値") == 0) {
					/* 項目が標高値の場合 */
					if (dmValue != null && dmValue.length() > 0&& StringUtil.isIntegerNumber(dmValue) ) {
						// The table value must pass isIntegerNumber, whereas the XML value below
						// is tested with isNumber; either way it is parsed as a double.
						double hyokoAti = StringUtil.parseDouble(dmValue);
						/* 標高値の書き替えをする */
						if (elem instanceof DMPolyline) {
							((DMPolyline) elem).setZ(hyokoAti);
						} else if (elem instanceof DMTuple) {
							((DMTuple) elem).setZ(hyokoAti);
						}
						/* 3次元フラグをセット */
						elem.set3D(true);
					} else if (StringUtil.isNumber(value)) {
						double hyokoAti = StringUtil.parseDouble(value);
						/* 標高値の書き替えをする */
						if (elem instanceof DMPolyline) {
							((DMPolyline) elem).setZ(hyokoAti);
						} else if (elem instanceof DMTuple) {
							((DMTuple) elem).setZ(hyokoAti);
						}
						/* 3次元フラグをセット */
						elem.set3D(true);
					} else {
						r.report(Reportable.WARNING, fileName + "の分類コード指定が処理できません");
					}
				} else {
					// Any other DM item name is only written to the check log and changes nothing.
					Chk.wrt("JPGISConvertXml2DMTheme::updateAttribute"
							+ "strings[COLUMN_DM_NAME]=[" + strs[COLUMN_DM_NAME] + "]");
				}
				}
			}
		}
	}

	/**
	 * XMLデータをDMに属性を追加するための設定ファイルを読み込む。<br>
	 * 各行は少なくとも４項目が必要
	 * @param csvPath 設定ファイルのパス
	 * @return 設定ファイルの内容
	 */
	static JPGISConvertXml2DmTheme readCsvFile(final String csvPath, Reportable r) {
		File file = new File(csvPath);

		/* CSVファイルを読み込む */
		CSVData csv = new CSVData();
		// A failed read gives null and no instance.
		if (!csv.readCsvFile(file.getAbsolutePath(), file.getName(), r)){
			return null;
		}

		/* 読み込んだ内容を配列に変換する */
		int n = csv.getRowCount();
		ArrayList<String[]> li = new ArrayList<String[]>(n);
		for (int row = 0; row < n; row++) {
			csv.getColumnCount(row);
			String strings[] = csv.getString(row);

			/* 要素は、少なくとも地物名、属性名、属性値、DM設定項目の４つ必要 */
			if (strings == null || strings.length < 4)
				continue;
			// Unlike the shapefile table, this table needs four non-empty columns; column 4 and
			// beyond stay optional and may be absent.
			if (strings[0] == null || strings[1] == null || strings[2] == null || strings[3] == null
					|| strings[0].length() == 0 || strings[1].length() == 0 || strings[2].length() == 0
					|| strings[3].length() == 0)
				continue;
			/* 実行内容を保持 */
			li.add(strings);
		}
		/* 設定内容がなければエラー */
		if (li.isEmpty()) {
			r.report(Reportable.WARNING, csvPath + "に有効な設定がありません");
			return null;
		}
		/* コマンドライン群を保持し、コンストラクトを構築 */
		Object omits[] = li.toArray();
		// The Object array copies into String[][] because each element is a String[]; file order
		// is kept, so in getThemeValue0 the first matching row wins.
		String command[][] = new String[omits.length][];
		System.arraycopy(omits, 0, command, 0, omits.length);
		/* コマンドを返す */
		return new JPGISConvertXml2DmTheme(command,file.getName());
	}

	/**
	 * 指定した地物名、属性の情報から、変換設定を調べてDM主題属性の値を取得する。<br>
	 * DMの属性値が存在すれば返す。<br>
	 * @param featureName DM地物名
	 * @param attrName DM属性名
	 * @param attrType DM型名
	 * @param elem DMのレコード
	 * @param r 調査結果の報告先
	 * @return 主題属性の値。変換設定に指定がないか、DM属性が存在しなければnull
	 */
	String getThemeValue0(String featureName, String attrName, String attrType, DMElem elem, Reportable r) {
		/* 変換設定ファイルのデータを順に見ていく */
		for (int row = 0; row < command.length; row++) {
			/* 属性名が等しいか */
			if (command[row][COLUMN_XML_ATTR_NAME].compareTo(attrName) == 0) {
				/* 地物名が等しいか */
				if (command[row][0].compareTo("*") == 0 || command[row][0].compareTo(featureName) == 0) {
					/* 設定情報が分類コードで等しいか */
					if (command[row][2].compareTo("分類コード") == 0) {
						// Column 3 is either "*" or an integer compared with the element's class
						// code, so 3 against class code 3 selects this row; a mismatch lets the
						// scan continue to later rows.
						if (command[row][3] != null && command[row][3].compareTo("*") == 0) {
							/* 主題属性の値の設定情報を調べる */
							return getThemeValue1(featureName, attrName, attrType, elem, row, r);
						}
						/* 分類コードが等しいか */
						if (StringUtil.parseInt(command[row][3]) == elem.getClassCode()) {
							/* 主題属性の値の設定情報を調べる */
							return getThemeValue1(featureName, attrName, attrType, elem, row, r);
						}
					} else if (command[row][2].compareTo("間断区分") == 0) {
						// The same test as above, applied to the hidden kind instead of the class
						// code.
						if (command[row][3] != null && command[row][3].compareTo("*") == 0) {
							/* 主題属性の値の設定情報を調べる */
							return getThemeValue1(featureName, attrName, attrType, elem, row, r);
						}
						/* 間断区分が等しいか */
						if (StringUtil.parseInt(command[row][3]) == elem.getHiddenKind()) {
							/* 主題属性の値の設定情報を調べる */
							return getThemeValue1(featureName, attrName, attrType, elem, row, r);
						}
					} else if (command[row][2].compareTo("*") == 0) {
						/* 主題属性の値の設定情報を調べる */
						return getThemeValue1(featureName, attrName, attrType, elem, row, r);
					}
				}
			}
		}
		/* 特殊な処理の場合は除外 */
		if (attrName.compareTo("PortData.ft") == 0 && attrType.compareTo("IM_ObjectReference") == 0) {
		} else if (attrName.compareTo("Map2500FtAnnot.name") == 0 && attrType.compareTo("CharacterString") == 0) {
			Chk.wrt("JPGISConvertXml2DmTheme::getThemeValue0 Map2500FtAnnot.name CharacterString");
		} else if (attrName.compareTo("exchangeMetadata") == 0 && attrType.compareTo("ExchangeMetadata") == 0) {
		} else if (attrName.compareTo("dataset") == 0 && attrType.compareTo("Dataset") == 0) {
		} else {
			/* 調査結果の報告先に報告 */
			r.report(Reportable.WARNING, getInfoString(featureName, attrName, attrType, elem) + "の主題属性の設定情報が特定できません");
		}
		// Reached when no row matched; the four listed attribute-and-type pairs return null
		// without a warning.
		return null;
	}

	/** 設定通りに主題属性の値を返す */
	private String getThemeValue1(String featureName, String attrName, String attrType, DMElem elem, int row,
			Reportable r) {
		// Rows with five or fewer columns have no value source, so they are reported rather than
		// indexed past the end.
		if (command[row].length <= 4) {
			r.report(Reportable.REPORT, getInfoString(featureName, attrName, attrType, elem) + "の主題属性の値が特定できません");
			return null;
		}
		if (command[row][4].compareTo("省略") == 0) {
			return null;
		}
		if (command[row][4].compareTo("分類コード") == 0) {
			// The class code is written as a plain decimal, so class code 2101 gives "2101".
			return Integer.toString(elem.getClassCode());
		}
		if (command[row][4].compareTo("標高値") == 0) {
			/* 標高値を取得する */
			double z = 0;
			if (elem instanceof DMPolyline) {
				// Polylines take getFirstZ and tuples getCoordZ; any other element type is
				// reported and gives null.
				z = ((DMPolyline) elem).getFirstZ();
			} else if (elem instanceof DMTuple) {
				z = ((DMTuple) elem).getCoordZ();
			} else {
				r.report(Reportable.REPORT, getInfoString(featureName, attrName, attrType, elem) + "の標高値が取得できません");
				return null;
			}
			if (attrType.compareTo("Integer") == 0) {
				// An Integer attribute drops the fraction by casting toward zero, so 12.7 gives
				// "12" and -3.9 gives "-3"; other types go through Fmt.fmt with DECIMAL_PLACE of
				// 3.
				return Integer.toString((int) z);
			}
			return Fmt.fmt(z, DECIMAL_PLACE);
		}
		if (command[row][4].compareTo("注記文字列") == 0) {
			// Only annotation elements have text to return; any other element is reported.
			if (elem instanceof DMAnnotation) {
				DMAnnotation a = (DMAnnotation) elem;
				return a.getAnnotation();
			}
			r.report(Reportable.REPORT, getInfoString(featureName, attrName, attrType, elem) + "は[注記文字列]の対象外です");
			return null;
		}
		// "⇒" needs a sixth column holding the literal; without it the row falls through to the
		// report below.
		if (command[row][4].compareTo("⇒") == 0 && command[row].length > 5) {
			return command[row][5];
		}
		/* 調査結果の報告先に報告 */
		r.report(Reportable.REPORT, getInfoString(featureName, attrName, attrType, elem) + "の主題属性の値が特定できません");
		return null;
	}

	private String getInfoString(String featureName, String attrName, String attrType, DMElem elem) {
		String str = "地物名=[" + featureName + "] name=[" + attrName + "] type=[" + attrType + "]";
		// Appends the DM class code and record type name after a tab, so reports identify the
		// element as well as the schema attribute.
		return str + "\tDM分類コード=" + elem.getClassCode() + " DM型=" + DMElem.getRecordTypeName(elem.getRecordType());
	}

}
