/*
 * Keeps, per classification code, which record types and which figure types are allowed, and moves
 * that table to and from a CSV file. The setters fill two sparse arrays indexed directly by code,
 * allocating a code's flag row on first use. The isMatch methods query those arrays, and report
 * and print walk them in ascending code order. print writes the format that readCsvFile parses: a
 * header row with the identifier and version 1, then one E row per code holding record-type names
 * and one F row per code holding figure-type numbers. readCsvFile returns a new table, or null at
 * the first problem it finds.
 */
package ixdefen.file.dm;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMの分類コードテーブルを扱うクラス
 */
public class DMCodeTable {
	/**
	 * ファイルヘッダの識別子
	 */
	private final static String IDENTIFIER = "DMCodeTable";
	/**
	 * The setters and the reader accept codes from MIN_CODE to MAX_CODE-1, that is 1000 to 9999;
	 * MAX_CODE also sizes the tables, so a code is its own index.
	 */
	private final static int MIN_CODE			= 1000;
	private final static int MAX_CODE			= 10000;
	/**
	 * Record types run 1..MAX_ELEM, so a row holds MAX_ELEM+1 flags with index 0 unused;
	 * MAX_ELEM_IN_PRINT is the number of type cells an E row is padded to, and figure types run
	 * 0..MAX_FIGURE_TYPE-1.
	 */
	private final static int MAX_ELEM			= 10;
	private final static int MAX_ELEM_IN_PRINT	= 8;
	private final static int MAX_FIGURE_TYPE	= 100;

	/**
	 * rELEMの記録タイプ, fELEMの図形区分のテーブル
	 */
	private boolean[][] recordTypeTable	= new boolean[MAX_CODE][];
	/**
	 * A null row means the code has no entries of that kind; only the setters create rows.
	 */
	private boolean[][] figureTypeTable	= new boolean[MAX_CODE][];

	/**
	 * True once any code has a record-type row; this scans up to all 10000 slots.
	 */
	public final boolean hasRecordInfo() {
		for (int i=0; recordTypeTable.length>i; ++i) {
			if (null != recordTypeTable[i]) return true;
		}
		return false;
	}
	public final boolean hasFigureInfo() {
		for (int i=0; figureTypeTable.length>i; ++i) {
			if (null != figureTypeTable[i]) return true;
		}
		return false;
	}
	/**
	 * Codes 0..999 pass this range check but never get a row, so they return false without
	 * logging; an out-of-range code or type is logged and also returns false.
	 */
	public final boolean isMatchRecordType(int code, int recordType) {
		if (0<=code && recordTypeTable.length>code) {
			if (null==recordTypeTable[code]) return false;
			if (1<=recordType && recordType<=MAX_ELEM) {
				return recordTypeTable[code][recordType];
			} else {
				ErrorLog.println("DMCodeTable::isMatchRecordType type="+recordType);
			}
		} else {
			ErrorLog.println("DMCodeTable::isMatchRecordType classCode="+code);
		}
		return false;
	}
	/**
	 * Same contract as isMatchRecordType, but figure types run 0..99 instead of 1..10.
	 */
	public final boolean isMatchFigureType(int code, int figureType) {
		if (0<=code && figureTypeTable.length>code) {
			if (null==figureTypeTable[code]) return false;
			if (0<=figureType && figureType<MAX_FIGURE_TYPE) {
				return figureTypeTable[code][figureType];
			} else {
				ErrorLog.println("DMCodeTable::isMatchFigureType type="+figureType);
			}
		} else {
			ErrorLog.println("DMCodeTable::isMatchFigureType classCode="+code);
		}
		return false;
	}
	/**
	 * Flags are only ever set, never cleared, so repeated calls for the same pair change nothing;
	 * invalid input is logged and ignored.
	 */
	public final void setRecordType(int code,int recordType) {
		if (MIN_CODE<=code && MAX_CODE>code) {
			if (1<=recordType && recordType<=MAX_ELEM) {
				if (null==recordTypeTable[code])
					recordTypeTable[code] = new boolean[MAX_ELEM+1];
				recordTypeTable[code][recordType] = true;
			} else {
				ErrorLog.println("DMCodeTable::setRecordType type="+recordType);
			}
		} else {
			ErrorLog.println("DMCodeTable::setRecordTypeFlag classCode="+code);
		}
	}
	/**
	 * Mirrors setRecordType, allocating a 100-flag row for figure types 0..99.
	 */
	public final void setFigureType(int code,int figureType) {
		if (MIN_CODE<=code && MAX_CODE>code) {
			if (0<=figureType && figureType<MAX_FIGURE_TYPE) {
				if (null==figureTypeTable[code])
					figureTypeTable[code] = new boolean[MAX_FIGURE_TYPE];
				figureTypeTable[code][figureType] = true;
			} else {
				ErrorLog.println("DMCodeTable::setFigureType type="+figureType);
			}
		} else {
			ErrorLog.println("DMCodeTable::setFigureTypeFlag classCode="+code);
		}
	}
	/**
	 * デバッグ、ログ出力用にコードテーブルを出力する
	 */
	public final void report(Reportable output,boolean isShortName) {
		// Emits one line per code that has record types, such as " 1200 E3<name> (<code name>)",
		// then one line per code that has figure types.
		for (int i=0; MAX_CODE>i; ++i) {
			if (null==recordTypeTable[i]) continue;
			StringBuffer buf = new StringBuffer(" "+i);
			for (int type=1; recordTypeTable[i].length>type; ++type) {
				if (!recordTypeTable[i][type]) continue;
				buf.append(" E"+type+DMElem.getRecordTypeName(type));
			}
			buf.append(" (" + DMInfo.getCodeName(i,true,isShortName) + ")");
			output.report(Reportable.REPORT, buf.toString());
		}
		for (int i=0; MAX_CODE>i; ++i) {
			if (null==figureTypeTable[i]) continue;
			StringBuffer buf = new StringBuffer(" "+i);
			for (int type=0; figureTypeTable[i].length>type; ++type) {
				if (!figureTypeTable[i][type]) continue;
				buf.append(" "+type+":"+DMInfo.getFigureName(type));
			}
			buf.append(" (" + DMInfo.getCodeName(i,true,isShortName) + ")");
			output.report(Reportable.REPORT, buf.toString());
		}
	}
	/**
	 * このテーブルをCSVファイルに出力する
	 */
	public final boolean saveCsvFile(
		String outputFile,		//[I/ ]出力ファイル名
		boolean isShortName,	//[I/ ]真：略記を使う
		Reportable output		//[I/O]報告を行うオブジェクト
	) {
		// Closing the PrintStream flushes the buffer and closes the file stream beneath it; a file
		// that cannot be opened is reported as a warning and gives false.
		try {
			FileOutputStream      fos = new FileOutputStream(outputFile);
			BufferedOutputStream  bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			this.print(ps,isShortName);
			ps.close();
			return true;
		} catch (FileNotFoundException e) {
			output.report(Reportable.WARNING, "ファイル"+outputFile+"を開くことができません");
		} catch (IOException e) {
			output.report(Reportable.WARNING, "ファイル"+outputFile+"の書き出しで何らかの問題が発生しました");
		}
		return false;
	}
	/**
	 * このテーブルをPrintStream(csvファイル)に出力する
	 */
	public final void print(PrintStream ps, boolean isShortName) {
		// This header row is what readCsvFile checks: column 0 must equal IDENTIFIER and column 1
		// must be "1".
		ps.println(IDENTIFIER+",1,GeoCaoch3D-DM-P,DMデータファイルのレコードタイプチェック用");
		for (int i=0; MAX_CODE>i; ++i) {
			if (null==recordTypeTable[i]) continue;
			ps.print("E,"+i);
			int nCount = 0;
			for (int type=1; recordTypeTable[i].length>type; ++type) {
				if (!recordTypeTable[i][type]) continue;
				ps.print(","+DMElem.getRecordTypeName(type));
				++nCount;
			}
			// Pads to MAX_ELEM_IN_PRINT type cells so the code name lands in a fixed column: with
			// two types, six empty cells follow, then one more comma and the name, which puts the
			// name in column 10.
			for (; MAX_ELEM_IN_PRINT>nCount; ++nCount)
				ps.print(",");
			ps.print(",");
			ps.print(DMInfo.getCodeName(i,true,isShortName));
			ps.println();
		}
		for (int i=0; MAX_CODE>i; ++i) {
			if (null==figureTypeTable[i]) continue;
			// F rows list figure-type numbers only, with no padding and no name.
			ps.print("F,"+i);
			for (int type=0; figureTypeTable[i].length>type; ++type) {
				if (!figureTypeTable[i][type]) continue;
				ps.print(","+type);
			}
			ps.println();
		}
	}
	/**
	 * CSVファイルからの読み込み
	 * @param csvFile [I/ ]読み込むcsvファイル名
	 * @param output  [I/O]メッセージを出力するオブジェクト
	 * @return DMCodeTableを返す.読み込みエラーの場合にはnullを返す.
	 */
	public final static DMCodeTable readCsvFile(String csvFile, Reportable output) {
		CSVData csv = new CSVData();				// CSVの読み込み
		if (!csv.readCsvFile(csvFile, csvFile, output))	return null;

		int nRow = csv.getRowCount();
		if (0 == nRow) {
			output.report(Reportable.WARNING, csvFile+"は空のようです");
			return null;
		}
		// The header needs at least the identifier and version columns.
		if (2 > csv.getColumnCount(0)) {
			output.report(Reportable.WARNING, csvFile+"のヘッダ行のカラム数が足りません");
			return null;
		}
		String identifier = csv.getString(0, 0);
		if (null!=identifier && 0==identifier.compareTo(IDENTIFIER)) {
			String version = csv.getString(0, 1);
			if (null!=version && 0==version.compareTo("1")) {
			} else {
				output.report(Reportable.WARNING, csvFile+"のヘッダのバージョン["+version+"]には対応していません");
				return null;
			}

		} else {
			output.report(Reportable.WARNING, csvFile+"のヘッダが異なるので該当するファイルではありません");
			return null;
		}
		if (1 == nRow) {
			output.report(Reportable.WARNING, csvFile+"にデータの行がありません");
			return null;
		}
		DMCodeTable dmCodeTable = new DMCodeTable();
		boolean isElem;
		// Row 0 is the header, so data starts at row 1. Rows with no cells, a null key, or a key
		// other than E or F are skipped; a short row or a bad value aborts the whole read with
		// null.
		for (int iRow=1; nRow>iRow; ++iRow) {
			int maxCol = csv.getColumnCount(iRow);
			if (0 == maxCol) {
				continue;	// 空行は読み飛ばす
			}
			if (2 > maxCol) {
				output.report(Reportable.WARNING, csvFile+" "+(iRow+1)+"行のカラム数"+maxCol+"が3より小さいのでフォーマットエラーです");
				return null;
			}
			String key = csv.getString(iRow, 0);						// 項目ID
			if (null == key) {
				continue;
			}
			if (0==key.compareTo("E")) {
				isElem = true;
			} else if (0==key.compareTo("F")) {
				isElem = false;
			} else {
				continue;	// 空行,コメント行等はスキップ
			}
			// The code must fall in 1000..9999, the same range the setters accept.
			int code = StringUtil.parseInt(csv.getString(iRow, 1));
			if (MIN_CODE>code || MAX_CODE<=code) {
				output.report(Reportable.WARNING, csvFile+" "+(iRow+1)+"行の分類コード"+code+"は範囲外です");
				return null;
			}
			if (isElem) {
				// Only columns 2 through MAX_ELEM-1 are read, which are the eight type cells print
				// writes, so the code name in column 10 is excluded. Blank padding cells are
				// skipped, and a name that DMElem maps to 0 aborts the read.
				int endCol = maxCol<MAX_ELEM ? maxCol : MAX_ELEM;
				for (int iCol=2; endCol>iCol; iCol++) {
					String colString = csv.getString(iRow, iCol);	// 記録タイプコード
					if (null==colString || 0==colString.length()) continue;
					int recordType = DMElem.getRecordTypeCode(colString);
					if (0==recordType) {
						output.report(Reportable.WARNING, csvFile+" "+(iRow+1)+"行の"
							+(iCol+1)+"列のデータタイプ["+colString+"]が処理できません");
						return null;
					}
					dmCodeTable.setRecordType(code,recordType);
				}
			} else {
				for (int iCol=2; maxCol>iCol; iCol++) {
					// Figure cells are trimmed on both sides before being checked as an integer in
					// 0..99.
					String colString = StringUtil.removeFirstSpace(StringUtil.removeLastSpace(csv.getString(iRow, iCol)));
					if (null==colString || 0==colString.length()) continue;
					if (!StringUtil.isIntegerNumber(colString)) {
						output.report(Reportable.WARNING, csvFile+" "+(iRow+1)+"行の"
							+(iCol+1)+"列の図形区分コード["+colString+"]が整数ではありません");
						return null;
					}
					int figureType = StringUtil.parseInt(colString);
					if (0>figureType || MAX_FIGURE_TYPE<=figureType) {
						output.report(Reportable.WARNING, csvFile+" "+(iRow+1)+"行の"
							+(iCol+1)+"列の図形区分コード["+colString+"]が処理できません");
						return null;
					}
					dmCodeTable.setFigureType(code,figureType);
				}
			}
		}
		return dmCodeTable;
	}
}
