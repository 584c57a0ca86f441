/*
 * Loads per-class-code feature settings from a CSV and finds an entry by class code. Each entry
 * holds a feature name, a feature type, a visibility flag and an optional altitude. readCsvFile
 * maps the fourth column's text to one of the FEATURE_TYPE constants. A non-integer class code
 * makes it return null after all rows are checked, and on success it reports the file with its
 * entry count. getTableForClassCode returns the first entry with an equal code, or null.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class JPGISMieShpToXml3Table {
	/** フィーチャのタイプ不明 */
	public static final int FEATURE_TYPE_UNKNOWN = 0;
	/** フィーチャのタイプ線 */
	public static final int FEATURE_TYPE_LIN = 1;
	/** フィーチャのタイプ点 */
	public static final int FEATURE_TYPE_PNT = 2;
	/** フィーチャのタイプ文字 */
	public static final int FEATURE_TYPE_TXT = 3;
	/** フィーチャのタイプ記号 */
	public static final int FEATURE_TYPE_SYMBOL = 4;

	private int classCode;
	private String featureName;
	/**
	 * One of the FEATURE_TYPE constants; FEATURE_TYPE_UNKNOWN when the fourth column held
	 * unrecognised text.
	 */
	private int featureType;
	private boolean visibility;
	/**
	 * -1 when no usable altitude was given; isAltitude treats any value of 0 or more as set.
	 */
	private int altitude;	// 高度設定

	/**
	 * @param classCode
	 * @param featureName
	 * @param featureType
	 * @param visibility
	 * @param altitude
	 */
	private JPGISMieShpToXml3Table(int classCode, String featureName, int featureType, boolean visibility, int altitude) {
		super();
		this.classCode = classCode;
		this.featureName = featureName;
		this.featureType = featureType;
		this.visibility = visibility;
		this.altitude = altitude;
	}

	/**
	 * @return フィーチャ名
	 */
	String getFeatureName(){
		return featureName;
	}

	/**
	 * 地物の種類
	 * @return
	 */
	int getFeatureType(){
		return featureType;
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
	 * @param jpgisMieShpToXml3
	 * @param classCode
	 * @return
	 */
	static JPGISMieShpToXml3Table getTableForClassCode(
			JPGISMieShpToXml3Table[] jpgisMieShpToXml3, int classCode
			){
		if(jpgisMieShpToXml3 == null){
			ErrorLog.println("JPGISMieShpToXml3Table::getTableForClassCode null jpgisMieShpToXml3Table");
			return null;
		}

		for(int j=0; j < jpgisMieShpToXml3.length; j++){
			// First match in CSV order, so a repeated class code later in the file is never
			// returned.
			if(jpgisMieShpToXml3[j].classCode == classCode){
				return jpgisMieShpToXml3[j];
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
	static JPGISMieShpToXml3Table[] readCsvFile(
			String inputPath,
			Reportable rep
			) {
		File inputFile = new File(inputPath);

		CSVData csv = new CSVData();
		if(! csv.readCsvFile(inputFile.getAbsolutePath(), inputFile.getName(), rep) ){
			return null;
		}

		int rowCount = csv.getRowCount();
		ArrayList<JPGISMieShpToXml3Table> jpgisMieShpToXml3 =
				new ArrayList<JPGISMieShpToXml3Table>(rowCount);

		boolean error = false;

		for(int r = 0; r < rowCount; r++){
			csv.getColumnCount(r);
			String[] row = csv.getString(r);

			if(row == null)continue;	// 行全体がnull
			// Columns 1 to 4 are required and must be non-empty; columns 5 and 6 are optional.
			if(row.length < 4)continue;	// 4個の項目は必須

			if(row[0] == null)continue;	// 分類コードは必須
			if(row[1] == null)continue;	// 2列目は必須
			if(row[2] == null)continue;	// フィーチャ名は必須
			if(row[3] == null)continue;	// 地物の種類は必須

			if(row[0].length() == 0)continue;	// 分類コードは必須
			if(row[1].length() == 0)continue;	// 2列目は必須
			if(row[2].length() == 0)continue;	// フィーチャ名は必須
			if(row[3].length() == 0)continue;	// 地物の種類は必須

			char c = row[0].charAt(0);
			if(c == 'v' || c == 'V')continue;	// 項目名行
			// Rows whose first cell starts with v/V or c/C are header rows; integer class codes
			// cannot start with these letters.
			if(c == 'c' || c == 'C')continue;	// 項目名行

			if(! StringUtil.isIntegerNumber(row[0])){
				rep.report(Reportable.WARNING,
						inputFile.getName() + "の" + (r + 1) + "行1列の「" + row[0]  + "」が整数ではありません");
				error = true;
			}

			// Parsed even after a failed check; harmless for the result, because error makes the
			// method return null.
			int classCode = StringUtil.parseInt(row[0]);
			String featureName = row[2];

			// 地物の種類
			int featureType = FEATURE_TYPE_UNKNOWN;
			// Matching ignores case, so "LIN", "Lin" and "lin" all give FEATURE_TYPE_LIN.
			if(row[3].compareToIgnoreCase("lin") == 0){
				// フィーチャのタイプ地物は線ライン
				featureType = FEATURE_TYPE_LIN;
			}else if(row[3].compareToIgnoreCase("pnt") == 0){
				// フィーチャのタイプ地物は点
				featureType = FEATURE_TYPE_PNT;
			}else if(row[3].compareToIgnoreCase("txt") == 0){
				// フィーチャのタイプ地物は文字
				featureType = FEATURE_TYPE_TXT;
			}else if(row[3].compareToIgnoreCase("symbol") == 0){
				// フィーチャのタイプ地物は記号
				featureType = FEATURE_TYPE_SYMBOL;
			}else{
				// An unknown type only warns: error is not set, and the row is still added with
				// FEATURE_TYPE_UNKNOWN.
				rep.report(Reportable.WARNING,
						inputFile.getName() + "の" + (r + 1) + "行4列の「" + row[3]
								+"」が「lin」「pnt」「txt」「symbol」ではありません");
			}

			// Any non-empty fifth cell sets visible to true; an absent or blank cell gives false.
			boolean visibility = (row.length > 4 && row[4] != null && row[4].length() > 0);

			int altitude = -1;	// 高度設定
			// A sixth cell that fails the integer check is dropped without a warning, so altitude
			// stays -1.
			if(row.length > 5 && row[5] != null && row[5].length() > 0 && StringUtil.isIntegerNumberWithSpace(row[5])){
				altitude = StringUtil.parseInt(row[5]);
			}

			jpgisMieShpToXml3.add( new JPGISMieShpToXml3Table(
					classCode, featureName, featureType, visibility, altitude) );
		}	// 行の loop

		// Only bad class codes reach here as errors; unknown feature types alone never cause a
		// null return.
		if(error)return null;	// エラー・メッセージは出した

		if(jpgisMieShpToXml3.isEmpty()){
			rep.report(Reportable.WARNING,
					inputPath + "に有効な設定がありません");
			return null;
		}

		// 設定の配列を返す
		Object[] oJpgisShpToXml1Line = jpgisMieShpToXml3.toArray();
		JPGISMieShpToXml3Table[] jpgisShpToXml1Line =
				new JPGISMieShpToXml3Table[oJpgisShpToXml1Line.length];

		// JPGISMieShpToXml3Table[]の配列にコピー
		System.arraycopy(oJpgisShpToXml1Line, 0,
				jpgisShpToXml1Line, 0, oJpgisShpToXml1Line.length );
		// The opened file and its entry count are reported only when a non-empty table is
		// returned.
		rep.reportOpen(inputFile, "設定項目数=" + Fmt.insertComma(jpgisShpToXml1Line.length) );
		return jpgisShpToXml1Line;
	}
}
