/*
 * Loads per-class-code settings from a CSV and finds an entry by class code. Each entry holds a
 * feature name, a visibility flag and an optional altitude. Unlike the polyline loaders,
 * readCsvFile checks for no type tag and gives no separate warning for zero rows; an empty file
 * ends in the "no valid settings" warning instead. Any non-integer class code makes it return null
 * after all rows are reported. getTableForClassCode returns the first entry with an equal code.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class JPGISMieShpToXml2Table {
	private int classCode;
	private String featureName;
	private boolean visibility;
	/**
	 * -1 means no altitude was given; isAltitude treats any negative value as unset and 0 as set.
	 */
	private int altitude;	// 高度設定

	/**
	 * @param classCode
	 * @param featureName
	 * @param visibility
	 * @param altitude
	 */
	private JPGISMieShpToXml2Table(int classCode, String featureName, boolean visibility, int altitude) {
		super();
		this.classCode = classCode;
		this.featureName = featureName;
		this.visibility = visibility;
		this.altitude = altitude;
	}

	/**
	 * @return the visibility
	 */
	boolean isVisibility() {
		return visibility;
	}


	boolean isAltitude(){
		return altitude >= 0;
	}

	int getAltitude(){
		return altitude;
	}

	/**
	 * 指定した分類コードの設定を得る。
	 * @param jpgisMieShpToXml2Table
	 * @param classCode
	 * @return
	 */
	static JPGISMieShpToXml2Table getTableForClassCode(
			JPGISMieShpToXml2Table[] jpgisMieShpToXml2Table, int classCode
			){
		if(jpgisMieShpToXml2Table == null){
			ErrorLog.println("JPGISMieShpToXml2Table::getTableForClassCode null jpgisMieShpToXml2Table");
			return null;
		}

		for(int j=0; j < jpgisMieShpToXml2Table.length; j++){
			// Linear search in CSV order, so with duplicate codes only the earliest row is ever
			// found.
			if(jpgisMieShpToXml2Table[j].classCode == classCode){
				return jpgisMieShpToXml2Table[j];
			}
		}

		return null;
	}

	/**
	 * 設定CSVファイルを読み込む
	 * @param inputPath
	 * @param rep
	 * @return
	 */
	static JPGISMieShpToXml2Table[] readCsvFile(
			String inputPath,
			Reportable rep
			) {
		File inputFile = new File(inputPath);

		CSVData csv = new CSVData();
		if(! csv.readCsvFile(inputFile.getAbsolutePath(), inputFile.getName(), rep) ){
			return null;
		}

		int rowCount = csv.getRowCount();
		ArrayList<JPGISMieShpToXml2Table> jpgisMieShpToXml2Table =
				new ArrayList<JPGISMieShpToXml2Table>(rowCount);

		boolean error = false;

		for(int r = 0; r < rowCount; r++){
			csv.getColumnCount(r);
			String[] row = csv.getString(r);

			if(row == null)continue;	// 行全体がnull
			// Columns 1 to 4 must all be present and non-empty, although the second column's
			// content is never stored.
			if(row.length < 4)continue;	// 4個の項目は必須

			if(row[0] == null)continue;	// 分類コードは必須
			if(row[1] == null)continue;	// 2列目は必須
			if(row[2] == null)continue;	// フィーチャ名は必須
			if(row[3] == null)continue;	// 4列目は必須

			if(row[0].length() == 0)continue;	// 分類コードは必須
			if(row[1].length() == 0)continue;	// 2列目は必須
			if(row[2].length() == 0)continue;	// フィーチャ名は必須
			if(row[3].length() == 0)continue;	// 4列目は必須

			char c = row[0].charAt(0);
			// A first cell starting with v/V or c/C marks a header row; a valid integer class code
			// never starts with these letters.
			if(c == 'v' || c == 'V')continue;	// 項目名行
			if(c == 'c' || c == 'C')continue;	// 項目名行

			if(! StringUtil.isIntegerNumber(row[0])){
				rep.report(Reportable.WARNING,
						inputFile.getName() + "の" + (r + 1) + "行1列の「" + row[0]  + "」が整数ではありません");
				error = true;
			}
			// Runs even when the check above failed; its result only matters when error stays
			// false, because error forces a null return.
			int classCode = StringUtil.parseInt(row[0]);
			String featureName = row[2];
			// Any non-empty fifth cell means visible, whatever its text; for example "0" also
			// gives true.
			boolean visibility = (row.length > 4 && row[4] != null && row[4].length() > 0);

			int altitude = -1;	// 高度設定
			// An altitude that fails the integer check is ignored and stays -1, without a warning
			// and without setting error.
			if(row.length > 5 && row[5] != null && row[5].length() > 0 && StringUtil.isIntegerNumberWithSpace(row[5])){
				altitude = StringUtil.parseInt(row[5]);
			}

			jpgisMieShpToXml2Table.add( new JPGISMieShpToXml2Table(
					classCode, featureName, visibility, altitude) );
		}	// 行の loop

		if(error)return null;	// エラー・メッセージは出した

		if(jpgisMieShpToXml2Table.isEmpty()){
			rep.report(Reportable.WARNING,
					inputPath + "に有効な設定がありません");
			return null;
		}

		// 設定の配列を返す
		Object[] oJpgisShpToXml1Line = jpgisMieShpToXml2Table.toArray();
		JPGISMieShpToXml2Table[] jpgisShpToXml1Line =
				new JPGISMieShpToXml2Table[oJpgisShpToXml1Line.length];

		// JPGISMieShpToXml2Table[]の配列にコピー
		System.arraycopy(oJpgisShpToXml1Line, 0,
				jpgisShpToXml1Line, 0, oJpgisShpToXml1Line.length );
		return jpgisShpToXml1Line;
	}
}
