/*
 * Builds a lookup table from a CSV file, mapping each feature name to a map from kind to drawing
 * code. readCsvFile checks the path and loads the rows through CSVData. It then groups the rows by
 * their first column, and the inner map sends the second column to the third column parsed as an
 * integer. Any row that fails a check is reported through the optional Reportable and left out of
 * the table. getFgdFeatureName lists the outer keys, and getHashMapKind2Graphic returns the inner
 * map for one feature.
 */
package ixdefen.main.nti;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/*****************************************************************
NTIFromFgdTable class
*****************************************************************/
/**
* 3列のCSVファイルを読み込み、
* フィーチャ名 → (種別 → 図式コード) の対応表を作成するクラス。
* <br>1行目は見出し行として読み飛ばす。
*****************************************************************/

public class NTIFromFgdTable {
	/**
	 * Used as an exclusive upper bound, so a code is accepted only when 0 <= val < 10000.
	 */
	private static final int CODE_SIZE = 10000; // 図式コードは４ケタ

	/* フィーチャ名 → (種別 → 図式コード) へのマップ。 */
	private HashMap hashMapFeature2Set;

	/**
	 * Path handed to readCsvFile, kept beside the table by the constructor.
	 */
	private String fullName;

	/**
	 * Package-private; instances are built by readCsvFile from the map it filled.
	 */
	NTIFromFgdTable(HashMap hashMapFeature2Set, String fullName) {
		this.hashMapFeature2Set = hashMapFeature2Set;
		this.fullName = fullName;
	}

	/**
	 * CSVファイルに記載されているフィーチャ名の配列を返す。
	 * @return フィーチャ名の配列。マップがないか空の場合はnull
	 */
	String[] getFgdFeatureName() {
		if (hashMapFeature2Set == null)
			return null;
		else if (hashMapFeature2Set.isEmpty())
			return null;
		else {
			// Order follows HashMap iteration, so the names come back in no defined order.
			Object keySet[] = hashMapFeature2Set.keySet().toArray();
			String c[] = new String[keySet.length];
			// The copy into String[] succeeds because readCsvFile only ever puts String keys; any
			// other key type would throw ArrayStoreException.
			System.arraycopy(keySet, 0, c, 0, keySet.length);
			return c;
		}
	}

	/**
	 * フィーチャ名から、(種別 → 図式コード) のHashMapを返す
	 * @param feature フィーチャ名
	 */
	HashMap getHashMapKind2Graphic(String feature) {
		if (hashMapFeature2Set == null)
			return null;
		// An unknown feature yields null after an ErrorLog line, not an exception, so callers must
		// check for null.
		HashMap f = (HashMap) hashMapFeature2Set.get(feature);
		if (f == null)
			ErrorLog.println("NTIFromFgdTable::getHashMapKind2Graphic null for " + feature);
		return f;
	}

	/**
	 * CSVファイルを読み込む。
	 * @param fullName CSVファイルのフルパス名＜Nullable.＞
	 * @param reportable メッセージ出力先＜Nullable.＞
	 * @return 読み込み結果。読み込めない場合はnull
	 */
	public static NTIFromFgdTable readCsvFile(
			String fullName, Reportable reportable) {
		// Each early exit returns null and warns only when a reportable was given.
		if (fullName == null || fullName.length() == 0) {
			if (reportable != null)
				reportable.report(Reportable.WARNING,
					"線の太さと線種を指定するファイル名が指定されていません");
			return null;
		}
		File fileCsv = new File(fullName);
		if (!fileCsv.exists()) {
			if (reportable != null)
				reportable.report(Reportable.WARNING,
					fileCsv.getAbsolutePath() + "がありません");
			return null;
		}
		if (!fileCsv.canRead()) {
			if (reportable != null)
				reportable.report(Reportable.WARNING,
					fileCsv.getAbsolutePath() + "の読み込みが禁止されています");
			return null;
		}
		CSVData csvData = new CSVData();
		// If CSVData cannot read the file, null is returned with no extra message here.
		if (!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), reportable))
			return null;

		// 1列目 → (2列目 → 3列目の整数) のマップ。
		HashMap hashMapFeature2Set = new HashMap(6);

		int lineCount = csvData.getRowCount();
		for (int jj = 1; jj < lineCount; jj++) { // 見出し行の次の行から
			int columnCount = csvData.getColumnCount(jj);
			// Rows with fewer than three columns are skipped without a warning.
			if (columnCount >= 3) {
				String str0 = csvData.getString(jj, 0);
				String str1 = csvData.getString(jj, 1);
				String str2 = csvData.getString(jj, 2);
				// The checks run in order: an all-blank row is ignored, a blank column 1 or 2 is
				// warned about, and a blank column 3 is ignored silently.
				if ((str0 == null || str0.length() == 0)
					&& (str1 == null || str1.length() == 0)
					&& (str2 == null || str2.length() == 0)) {
					// ３列ともに空白の場合は無視
				} else if (str0 == null || str0.length() == 0) {
					if (reportable != null)
						reportable.report(Reportable.WARNING,
						fileCsv.getAbsolutePath() + "の" + (jj + 1) + "行1列が空白です");
				} else if (str1 == null || str1.length() == 0) {
					if (reportable != null)
						reportable.report(Reportable.WARNING,
						fileCsv.getAbsolutePath() + "の" + (jj + 1) + "行2列が空白です");
				} else if (str2 == null || str2.length() == 0) {
					// 3列目が空白の場合は無視
				} else {
					if (!StringUtil.isIntegerNumber(str2)) {
						if (reportable != null)
							reportable.report(Reportable.WARNING,
							fileCsv.getAbsolutePath() + "の" + (jj + 1) + "行3列=[" + str2 + "]が整数ではありません");
					} else {
						int val = StringUtil.parseInt(str2);
						// For example "12345" and "-1" both parse as integers but are rejected
						// here as out of range.
						if (0 <= val && val < CODE_SIZE) {
							// フィーチャ名に対応する(種別 → 図式コード)のマップ。
							HashMap hashMap = (HashMap) hashMapFeature2Set.get(str0);
							if (hashMap == null) {
								hashMap = new HashMap(13);
								hashMapFeature2Set.put(str0, hashMap);
							}
							// The first definition wins: a repeated kind under the same feature
							// keeps the earlier code and warns, while the same kind under a
							// different feature is allowed.
							if (! hashMap.containsKey(str1))
								hashMap.put(str1, new Integer(val));
							else {
								if (reportable != null)
									reportable.report(Reportable.WARNING,
									fileCsv.getAbsolutePath() + "の" + (jj + 1)
									+ "行2列の[" + str1 + "]はすでに定義されています");
							}
						} else {
							if (reportable != null)
								reportable.report(Reportable.WARNING,
									fileCsv.getAbsolutePath() + "の" + (jj + 1)
									+ "行3列=[" + str2 + "]が0から9999の範囲外です");
						}
					}
				}
			} // columnCount >= 3
		} // for

		// Returned even when no row was valid; the map is then empty and getFgdFeatureName returns
		// null.
		return new NTIFromFgdTable(hashMapFeature2Set, fullName);
	} // readCsvFile
} // class NTIFromFgdTable
