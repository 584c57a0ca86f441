/*
 * Reads the .csv that sits beside a .lem file with the same base name, and exposes values from its
 * fixed header rows and its per-record flags. readCsvFile is the entry point: it checks the row
 * counts, caches the south-north count and the map extent converted from centimetres to metres,
 * and only then builds an instance. The getters read the retained CSVData through the 1-based row
 * constants declared at the bottom of the class, subtracting 1 at each use.
 */
package ixdefen.file.lem;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LEMCsvReader {
	/** 「.csv」ファイル.  */
	private File fileCsv;
	/** CSVデータ.  */
	private CSVData csvData;
	/** ソースファイルのNS方向データ数.  */
	private int countSN;
	/** 地図範囲(m).  */
	private Rect2d rect2dXy;

	/** コンストラクタ.
	 */
	LEMCsvReader(File fileCsv, CSVData csvData, int countSN, Rect2d rect2dXy) {
		// Package-private; readCsvFile has already checked that countSN record rows exist after
		// the header, which both flag methods rely on.
		this.fileCsv = fileCsv;
		this.csvData = csvData;
		this.countSN = countSN;
		this.rect2dXy = rect2dXy;
	}

	/** EW方向数の取得.
	 */
	public int getCountEW() {
		String strEW = csvData.getString(ROW_NUMBER_COUNT_EW-1, COLUMN_NUMBER_DATA-1);
		return StringUtil.parseInt(strEW);
	}
	/** NS方向数の取得.
	 */
	public int getCountSN() {
		// Reparses the same cell that readCsvFile stored in countSN, instead of returning the
		// field.
		String strSN = csvData.getString(ROW_NUMBER_COUNT_NS-1, COLUMN_NUMBER_DATA-1);
		return StringUtil.parseInt(strSN);
	}

	/** 地図範囲(m)の取得.
	 */
	public Rect2d getRect2dXy() {
		return rect2dXy;
	}

	/** フラグが1のレコード数.
	 */
	public int getCountRecordFlag1() {
		int count = 0;
		// Record rows start at 0-based index ROW_COUNT_HEADER, the 23rd row, and run for countSN
		// rows. Only the value 1 is counted; 0 is skipped silently and anything else is logged and
		// skipped.
		for(int ii=0; ii<countSN; ++ii) {
			String record_i = csvData.getString(ROW_COUNT_HEADER+ii, COLUMN_NUMBER_DATA-1);
			int flag_i = StringUtil.parseInt(record_i);
			if(flag_i==1) {
				++count;
			}else if(flag_i==0){
			}else{
				ErrorLog.println("LEMCsvReader::getCountRecordFlag1 number=" + flag_i + " string=["+record_i+"] for ii="+ii);
			}
		}
		return count;
	}
	/** レコードごとのフラグ（1ならtrue）.
	 */
	public boolean[] getRecordFlag() {
		boolean[] ret = new boolean[countSN];
		for(int ii=0; ii<countSN; ++ii) {
			String record_i = csvData.getString(ROW_COUNT_HEADER+ii, COLUMN_NUMBER_DATA-1);
			int flag_i = StringUtil.parseInt(record_i);
			if(flag_i==1) {
				ret[ii] = true;
			}else if(flag_i==0){
				ret[ii] = false;
			}else{
				// A value other than 0 or 1 is logged and leaves the entry at Java's default of
				// false.
				ErrorLog.println("LEMCsvReader::getRecordFlag number=" + flag_i + " string=["+record_i+"] for ii="+ii);
			}
		}
		return ret;
	}

	/** CSVファイルを読み込んで[LEMCsvReader]のインスタンスを生成する
	 * @param fileLem CSVファイルではなくて「.lem」ファイル
	 */
	public static LEMCsvReader readCsvFile(File fileLem, Reportable reportable) {
		String body = StringUtil.getBodyName(fileLem.getName());
		// The .lem file itself is never opened; its body name from StringUtil.getBodyName plus
		// ".csv", in the same folder, selects the file that is read.
		File fileCsv = new File(fileLem.getParentFile(), body + ".csv");
		if(false==fileCsv.exists()) {
			if(null!=reportable) {
				reportable.report(Reportable.WARNING,  fileLem.getAbsolutePath() + "に対応する.csvがありません");
			}
			return null;
		}
		// CSVファイルの読み込み
		CSVData csvData = CSVData.readCsvFile(fileCsv, reportable);
		// A null from CSVData is returned here without a further report.
		if(null==csvData) {
			return null;
		}
		int nRow = csvData.getRowCount();
		// reportable may be null on these paths, since every report is guarded.
		if(nRow<ROW_COUNT_HEADER) {
			if(null!=reportable) {
				reportable.report(Reportable.WARNING,  fileCsv.getAbsolutePath()+"の行数="+nRow+"は、行数が不足しています");
			}
			return null;
		}
		int countSN = StringUtil.parseInt( csvData.getString(ROW_NUMBER_COUNT_NS-1, COLUMN_NUMBER_DATA-1) );

		// For example, countSN = 100 needs at least 122 rows: 22 header rows plus one per record.
		if(countSN + ROW_COUNT_HEADER > nRow) {
			if(null!=reportable) {
				reportable.report(Reportable.WARNING,  fileCsv.getAbsolutePath()+"の行数="+nRow+"は、行数が不足しています");
			}
			return null;
		}
		// 地図範囲
		final double CM_PER_METER = 100.0;
		String strMinY = csvData.getString(ROW_NUMBER_MIN_Y-1, COLUMN_NUMBER_DATA-1);
		String strMinX = csvData.getString(ROW_NUMBER_MIN_X-1, COLUMN_NUMBER_DATA-1);
		String strMaxY = csvData.getString(ROW_NUMBER_MAX_Y-1, COLUMN_NUMBER_DATA-1);
		String strMaxX = csvData.getString(ROW_NUMBER_MAX_X-1, COLUMN_NUMBER_DATA-1);
		// Header values are centimetres, so 123456 becomes 1234.56 m.
		double minY = StringUtil.parseDouble(strMinY) / CM_PER_METER;
		double minX = StringUtil.parseDouble(strMinX) / CM_PER_METER;
		double maxY = StringUtil.parseDouble(strMaxY) / CM_PER_METER;
		double maxX = StringUtil.parseDouble(strMaxX) / CM_PER_METER;
		// Rect2d takes X before Y, the reverse of the row order minY, minX, maxY, maxX.
		Rect2d rect2dXy = new Rect2d(minX, minY, maxX, maxY);
		return new LEMCsvReader(fileCsv, csvData, countSN, rect2dXy);
	}

	// 行・列の定義
	/** .csvファイルのヘッダ数. */
	private static final int ROW_COUNT_HEADER = 22;
	/** ewの数を指定している行。続く列がデータ.  */
	private static final int ROW_NUMBER_COUNT_EW = 3;
	/** snの数を指定している行。続く列がデータ.  */
	private static final int ROW_NUMBER_COUNT_NS = 4;
	/** 最小Y座標(cm)を指定している行。続く列がデータ.  */
	private static final int ROW_NUMBER_MIN_Y = 18;
	/** 最小X座標(cm)を指定している行。続く列がデータ.  */
	private static final int ROW_NUMBER_MIN_X = 19;
	/** 最大Y座標(cm)を指定している行。続く列がデータ.  */
	private static final int ROW_NUMBER_MAX_Y = 20;
	/** 最大X座標(cm)を指定している行。続く列がデータ.  */
	private static final int ROW_NUMBER_MAX_X = 21;
	/** 値を指定している列.  */
	private static int COLUMN_NUMBER_DATA = 2;

}
