/*
 * Holds a conversion table read from a CSV settings file and uses it to decide the thematic
 * attribute value written for each attribute when shapefile records are turned into XML.
 * readCsvFile builds the table from rows with at least five columns and non-empty first three
 * columns, and returns null when the read fails or no row qualifies. getThemeValue0 scans the rows
 * in file order, matching the attribute name and the feature name (or "*"). It then either reads
 * the named field from the shapefile record or hands the row to getThemeValue1, which acts on the
 * setting column. getRecordAttributeRow and getCommandString give callers a row lookup and
 * bounds-checked cell access on the same table.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.shp.SHPRecord;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * SHPを主題属性ファイルのXMLに変換する過程で、主題属性の変換設定ファイルを読んで、
 * 主題属性の読み替えをするためのテーブルを扱う
 */
public class JPGISConvertShp2XmlTheme {
	private static final int DECIMAL_PLACE = 3;

	/** 命令文字列の配列 [0]地物名 [1]属性名 [2]主題属性名 [3]分類コード [4]設定情報 [5]値 */
	private String command[][] = null;

	/**
	 * コンストラクタ
	 * @param command 命令文字列の配列 [0]地物名 [1]属性名 [2]主題属性名 [3]分類コード [4]設定情報 [5]値
	 */
	public JPGISConvertShp2XmlTheme(String command[][]) {
		// The array is kept as passed, so the table is shared with the caller rather than copied.
		this.command = command;
	}

	/**
	 * 指定した地物名、属性の情報から、変換設定を調べてシェープファイルからの主題属性の値を取得する。<br>
	 * 変換設定の主題属性の値が[＊]の場合は{@link #getThemeValue1(String, String, String, SHPRecord, int, Reportable)}へ。<br>
	 * SHPデータの属性値を見る場合は、属性値リストに設定した属性名があるかどうか調べ、<br>
	 * 指定された属性値が存在すれば返す。<br>
	 * @param featureName DM地物名
	 * @param attrName DM属性名
	 * @param attrType DM型名
	 * @param record SHPデータのレコード
	 * @param r 調査結果の報告先
	 * @return 主題属性の値。変換設定に指定がないか、DM属性が存在しなければnull
	 */
	String getThemeValue0(String featureName, String attrName, String attrType, SHPRecord record, Reportable r) {
		/* 変換設定ファイルのデータを順に見ていく */
		for (int row = 0; row < command.length; row++) {
			/* 属性名が等しいか */
			if (command[row][1].compareTo(attrName) == 0) {
				/* 地物名が等しいか */
				if (command[row][0].compareTo("*") == 0 || command[row][0].compareTo(featureName) == 0) {
					/* 主題属性名が＊の場合は設定情報に従う */
					if (command[row][2].compareTo("*") == 0) {
						/* 主題属性の値の設定情報を調べる */
						return getThemeValue1(featureName, attrName, attrType, record, row, r);
					}
					/* シェープファイルのレコードの属性値に定義されているかチェック */
					if (record.hasFieldName(command[row][2])) {
						// A field that exists but has no value returns null at once, while a field
						// missing from the record lets the scan go on to later rows, so row order
						// sets priority.
						if (record.hasAttributeValue(command[row][2]))
							return record.getAttributeString(command[row][2]);
						else
							/* 値がない場合は主題属性にも何もセットしないことにする */
							return null;
					}
				}
			}
		}
		/* 特殊な処理の場合は除外 */
		if (attrName.compareTo("PortData.ft") == 0 && attrType.compareTo("IM_ObjectReference") == 0) {
		} else if (attrName.compareTo("Map2500FtAnnot.name") == 0 && attrType.compareTo("CharacterString") == 0) {
			Chk.wrt("JPGISConvertShp2XmlTheme::getThemeValue0 Map2500FtAnnot.name CharacterString");
		} else if (attrName.compareTo("exchangeMetadata") == 0 && attrType.compareTo("ExchangeMetadata") == 0) {
		} else if (attrName.compareTo("dataset") == 0 && attrType.compareTo("Dataset") == 0) {
		} else {
			/* 調査結果の報告先に報告 */
			r.report(Reportable.WARNING, getInfoString(featureName, attrName, attrType, record) + "の主題属性の設定情報が特定できません");
		}
		// Reached when no row matched or every matching row named a field absent from the record;
		// the four listed attribute-and-type pairs return null without a warning.
		return null;
	}

	/** 設定通りに主題属性の値を返す。{@link #getThemeValue0(String, String, String, SHPRecord, Reportable)} 参照 */
	private String getThemeValue1(String featureName, String attrName, String attrType, SHPRecord record, int row,
			Reportable r) {
		// Column 4 selects the value: "省略" leaves the attribute unset, "⇒" takes the literal in
		// column 5, and anything else is reported and gives null.
		if (command[row][4].compareTo("省略") == 0) {
			return null;
		}
		if (command[row][4].compareTo("⇒") == 0) {
			// A row with only five columns makes getCommandString log the out-of-range column and
			// return null.
			return getCommandString(row, 5);
		}
		/* 調査結果の報告先に報告 */
		r.report(Reportable.REPORT, getInfoString(featureName, attrName, attrType, record) + "の主題属性の値が特定できません");
		return null;
	}

	/**
	 * 実行コマンド表から、地物名、主題属性名が等しく、設定情報が型として有効な行を調べる。
	 * @param featureName 地物名
	 * @param attrName 属性名
	 * @return 該当する対照表の行番号。なければ-1
	 */
	int getRecordAttributeRow(String featureName, String attrName) {
		/* 変換設定ファイルのデータを順に見ていく */
		for (int i = 0; i < command.length; i++) {
			/* 地物名は[＊]か等しいものを対象にする */
			if (command[i][0].compareTo("*") == 0 || command[i][0].compareTo(featureName) == 0) {
				/* 属性名が等しいものを対象にする */
				if (command[i][2].compareTo(attrName) == 0) {
					/* 設定情報の指定がない場合は無視する */
					if (command[i][4] != null && command[i][4].length() != 0) {
						// Matching here uses column 2, the thematic attribute name, not column 1,
						// and keeps only rows whose column 4 gives a non-zero type code; the first
						// such row wins, so if rows 3 and 7 both qualify the result is 3.
						if (JPGISInfo.getTypeCode(command[i][4]) != 0) {
							return i;
						}
					}
				}
			}
		}
		return -1;
	}

	String getCommandString(int row, int col) {
		// An out-of-range row or column is logged and turned into null instead of an index
		// exception.
		if (row < 0 || command.length <= row) {
			ErrorLog.println("JPGISConvertShp2XmlTheme::getCommandString row=" + row);
			return null;
		}
		if (col < 0 || command[row].length <= col) {
			ErrorLog.println("JPGISConvertShp2XmlTheme::getCommandString row=" + row + " column=" + col);
			return null;
		}
		return command[row][col];
	}

	private String getInfoString(String featureName, String attrName, String attrType, SHPRecord record) {
		return "地物名=[" + featureName + "] name=[" + attrName + "] type=[" + attrType + "]";
	}

	/**
	 * SHPデータを主題属性に変換するための設定ファイルを読み込む。各行は少なくとも５項目が必要
	 * @param csvPath 設定ファイルのパス
	 * @return 設定ファイルの内容
	 */
	static JPGISConvertShp2XmlTheme readCsvFile(final String csvPath, Reportable r) {
		File file = new File(csvPath);

		/* CSVファイルを読み込む */
		CSVData csv = new CSVData();
		// A failed read returns null without building an instance; the reader gets both the
		// absolute path and the bare file name.
		if (!csv.readCsvFile(file.getAbsolutePath(), file.getName(), r))
			return null;

		/* 読み込んだ内容を配列に変換する */
		int n = csv.getRowCount();
		ArrayList<String[]> li = new ArrayList<String[]>(n);
		for (int row = 0; row < n; row++) {
			csv.getColumnCount(row);
			String strings[] = csv.getString(row);

			/* 要素は、少なくとも地物名、属性名、主題属性、分類コード、設定情報の５つ必要 */
			if (strings == null || strings.length < 5)
				continue;
			// Columns 3 and 4 are not checked here; the length test only makes them indexable.
			if (strings[0] == null || strings[1] == null || strings[2] == null)
				continue;
			/* 要素に空文字列があるものは除外 */
			if (strings[0].length() == 0 || strings[1].length() == 0 || strings[2].length() == 0)
				continue;
			li.add(strings);
		}
		/* 実行内容がなければエラーにする */
		if (li.isEmpty()) {
			r.report(Reportable.WARNING, csvPath + "に有効な設定がありません");
			return null;
		}
		// Copying the Object array into String[][] works because every list element is a String[];
		// rows keep their file order, which sets match priority.
		Object omits[] = li.toArray();
		String command[][] = new String[omits.length][];
		System.arraycopy(omits, 0, command, 0, omits.length);
		/* コマンドを返す */
		return new JPGISConvertShp2XmlTheme(command);
	}
}
