/*
 * Loads and saves a CSV file that pairs target classification codes with reference codes, plus six
 * option flags. In the zero-based layout, row 2 holds the flags, row 3 holds the reference codes
 * from column 1 onward, and each row from 4 holds a target code in column 0 followed by cells that
 * mark which references apply. openFrom checks a file and keeps it, and the getters read that data
 * directly. The flag getters dereference it without a null check, so they need a successful
 * openFrom first. The static saveAs writes the same layout, with every target marked against every
 * reference.
 */
package ixdefen.file.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMCodeMatrix {
	/**
	 * Row indices are zero-based; saveAs writes a title in row 0 and column captions in row 1.
	 */
	private static final int ROW_OPTION = 2;
	private static final int ROW_REFER = 3;
	private static final int ROW_TARGET = 4;

	// ROW_OPTION
	private static final int COLUMN_HIDDEN_TARGET = 0;
	/**
	 * Columns 0 to 5 of ROW_OPTION hold the flags in the order saveAs writes them: hidden, 99 and
	 * annotation, each as target then refer.
	 */
	private static final int COLUMN_HIDDEN_REFER = 1;
	private static final int COLUMN_99_TARGET = 2;
	private static final int COLUMN_99_REFER = 3;
	private static final int COLUMN_ANNOTATION_TARGET = 4;
	private static final int COLUMN_ANNOTATION_REFER = 5;

	// ROW_TARGET
	private static final int COLUMN_TARGET = 0;

	/**
	 * Null until openFrom succeeds, and replaced only after a file passes every check.
	 */
	private CSVData csvDataCode;

	public int getCodeSize() {
		if (csvDataCode != null) {
			// Every row from ROW_TARGET on is a target; a 7-row file gives 3 targets, at indices 0
			// to 2.
			return (csvDataCode.getRowCount() - ROW_TARGET);
		} else {
			return 0;
		}
	}
	/**
	 * 
	 * @param codeIndex	0からgetCodeSize()-1 までを指定する
	 * @return 対象の分類コード
	 */
	public int getCodeTaget(final int codeIndex) {
		int size = getCodeSize();
		// An index out of range is logged and returns 0, which is also a valid code, so callers
		// must stay within getCodeSize().
		if (0 > codeIndex || size <= codeIndex) {
			ErrorLog.println("DMCodeMatrix::getCodeTarget index=" + codeIndex);
			return 0;
		}
		return StringUtil.parseInt( csvDataCode.getString(ROW_TARGET+codeIndex , COLUMN_TARGET) );
	}
	/**
	 * 
	 * @param codeIndex	 0からgetCodeSize()-1 までを指定する
	 * @return 参照の分類コードの配列 あるいは null
	 */
	public int[] getCodeRefer(final int codeIndex) {
		final int size = getCodeSize();
		if (0 > codeIndex || size <= codeIndex) {
			ErrorLog.println("DMCodeMatrix::getCodeRefer index=" + codeIndex);
			return null;
		}
		final int row = ROW_TARGET + codeIndex;
		// Only columns present in both the header row and this target row are read, so a short
		// target row leaves out the later references. Column 0 is skipped because it holds the
		// target code.
		final int columnSize = Math.min(csvDataCode.getColumnCount(ROW_REFER) , csvDataCode.getColumnCount(row));
		final ArrayList<String> list = new ArrayList<String>(columnSize);
		for (int column = 1; column < columnSize; ++column) {
			final String element = csvDataCode.getString(row , column);
			// Any non-blank cell counts as a mark, and the code is taken from that column's
			// header. For example, header ",100,200,300" and row "50,1,,x" give {100, 300}.
			if (element != null && element.length() != 0 && !StringUtil.isAllSpace(element) ) {
				list.add(csvDataCode.getString(ROW_REFER , column));
			}
		}
		// Returns null rather than an empty array when the row has no marks.
		if (list.size() == 0) {
			return null;
		}
		Object[] object = list.toArray();
		int[] ret = new int[object.length];
		for (int i = 0; i < object.length; i++) {
			ret[i] = StringUtil.parseInt((String)object[i]);
		}
		return ret;
	}

	public boolean isHiddenTarget() {
		// Each flag is true when its cell exists and holds something other than spaces; saveAs
		// writes "1" or an empty cell.
		if (csvDataCode.getColumnCount(ROW_OPTION) > COLUMN_HIDDEN_TARGET) {
			final String element = csvDataCode.getString(ROW_OPTION , COLUMN_HIDDEN_TARGET);
			if (element != null && element.length() > 0 && !StringUtil.isAllSpace(element) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isHiddenRefer() {
		if (csvDataCode.getColumnCount(ROW_OPTION) > COLUMN_HIDDEN_REFER) {
			final String element = csvDataCode.getString(ROW_OPTION , COLUMN_HIDDEN_REFER);
			if (element != null && element.length() > 0 && !StringUtil.isAllSpace(element) ) {
				return true;
			}
		}
		return false;
	}

	public boolean is99Target() {
		if (csvDataCode.getColumnCount(ROW_OPTION) > COLUMN_99_TARGET) {
			final String element = csvDataCode.getString(ROW_OPTION , COLUMN_99_TARGET);
			if (element != null && element.length() > 0 && !StringUtil.isAllSpace(element) ) {
				return true;
			}
		}
		return false;
	}

	public boolean is99Refer() {
		if (csvDataCode.getColumnCount(ROW_OPTION) > COLUMN_99_REFER) {
			final String element = csvDataCode.getString(ROW_OPTION , COLUMN_99_REFER);
			if (element != null && element.length() > 0 && !StringUtil.isAllSpace(element) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isAnnotationTarget() {
		if (csvDataCode.getColumnCount(ROW_OPTION) > COLUMN_ANNOTATION_TARGET) {
			final String element = csvDataCode.getString(ROW_OPTION , COLUMN_ANNOTATION_TARGET);
			if (element != null && element.length() > 0 && !StringUtil.isAllSpace(element) ) {
				return true;
			}
		}
		return false;
	}

	public boolean isAnnotationRefer() {
		if (csvDataCode.getColumnCount(ROW_OPTION) > COLUMN_ANNOTATION_REFER) {
			final String element = csvDataCode.getString(ROW_OPTION , COLUMN_ANNOTATION_REFER);
			if (element != null && element.length() > 0 && !StringUtil.isAllSpace(element) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param file csvファイル
	 * @return  正しいファイルの場合はtrue 読み込めなかったりエラーがあるとfalse
	 */
	public boolean openFrom( final File file , final Reportable dialog ) {
		final CSVData csvData = new CSVData();
		if( !csvData.readCsvFile( file.getAbsolutePath() , file.getName() , dialog ) ) {
			return false;
		}
		final int size = csvData.getRowCount();
		// At least one target row is needed, meaning 5 rows.
		if (size < (ROW_TARGET + 1)) {
			dialog.report( Reportable.WARNING , file.getAbsolutePath() + "は" + size + "行しかありません" );
			return false;
		}
		// The reference header needs at least one code column after column 0. Each of those cells
		// must be an integer from 0 to 9999, and the first bad cell stops the load with a warning
		// that gives its 1-based row and column.
		int columnSize = csvData.getColumnCountNotEmpty(ROW_REFER);
		if (columnSize < 2) {
			dialog.report( Reportable.WARNING , file.getAbsolutePath() + "の" + (ROW_REFER+1) + "行目は" + columnSize + "列しかありません" );
			return false;
		}
		for (int column = 1; column < columnSize; ++column) {
			final String element = csvData.getString(ROW_REFER , column);
			if (element != null && element.length() != 0 && StringUtil.isIntegerNumber(element)) {
				int number = StringUtil.parseInt(element);
				if (0 <= number && 10000 > number ) {
				} else {
					dialog.report( Reportable.WARNING , file.getAbsolutePath() + "の" + (ROW_REFER+1) + "行" + (column+1) + "列の値" + number + "は分類コードの範囲外です" );
					return false;
				}
			} else {
				dialog.report( Reportable.WARNING , file.getAbsolutePath() + "の" + (ROW_REFER+1) + "行" + (column+1) + "列は数値ではありません" );
				return false;
			}
		}
		// The first cell of every target row must also be an integer from 0 to 9999; for example,
		// "10000" is rejected.
		for (int row = ROW_TARGET; row < size; ++row) {
			final String element = csvData.getString(row , 0);
			if (element != null && element.length() != 0 && StringUtil.isIntegerNumber(element)) {
				int number = StringUtil.parseInt(element);
				if (0 <= number && 10000 > number ) {
				} else {
					dialog.report( Reportable.WARNING , file.getAbsolutePath() + "の" + (row+1) + "行1列の値" + number + "は分類コードの範囲外です" );
					return false;
				}
			} else {
				dialog.report( Reportable.WARNING , file.getAbsolutePath() + "の" + (row+1) + "行1列は数値ではありません" );
				return false;
			}
		}
		// The data is assigned only after every check passes, so a failed open keeps the previous
		// matrix.
		csvDataCode = csvData;
		return true;
	}

	/**
	 * 
	 * @return true if normal end , false if no code is selected or catch exception
	 */
	public static final boolean saveAs(
			final boolean[] selectTaget ,
			final boolean[] selectRefer ,
			final boolean hiddenTarget ,
			final boolean hiddenRefer ,
			final boolean is99Target ,
			final boolean is99Refer ,
			final boolean isAnnotationTarget ,
			final boolean isAnnotationRefer ,
			final File file , final Reportable dialog
			) {
		// Each boolean selection becomes a list of codes, where an index becomes a code:
		// selectTaget[12] and selectTaget[40] set gives {12, 40}. An empty target list or an empty
		// reference list stops the save with a warning.
		int size = 0;
		for ( int i = 0; i < selectTaget.length; ++i ) {
			if ( selectTaget[i] ) {
				++size;
			}
		}
		if ( size == 0 ) {
			dialog.report( Reportable.WARNING , file.getAbsolutePath() + "ほ保存で対象分類コードがゼロです" );
			return false;
		}
		int[] targetCode = new int[size];
		int index = 0;
		for ( int i = 0; i < selectTaget.length; ++i ) {
			if ( selectTaget[i] ) {
				targetCode[index] = i;
				++index;
			}
		}

		size = 0;
		for ( int i = 0; i < selectRefer.length; ++i ) {
			if ( selectRefer[i] ) {
				++size;
			}
		}
		if ( size == 0 ) {
			dialog.report( Reportable.WARNING , file.getAbsolutePath() + "ほ保存で対象分類コードがゼロです" );
			return false;
		}
		int[] referCode = new int[size];
		index = 0;
		for ( int i = 0; i < selectRefer.length; ++i ) {
			if ( selectRefer[i] ) {
				referCode[index] = i;
				++index;
			}
		}

		// The stream chain is built here; closing pout at the end flushes the buffered output to
		// the file.
		try {
			final FileOutputStream fileOut = new FileOutputStream( file );
			final BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);
			final PrintStream pout = new PrintStream(bufOut);
			saveAs( targetCode , referCode , hiddenTarget , hiddenRefer , is99Target , is99Refer , isAnnotationTarget , isAnnotationRefer , pout );
			pout.close();
		} catch ( FileNotFoundException e ) {
			dialog.report( Reportable.WARNING , file.getAbsolutePath() + "保管時に何らかの問題が発生しました" );
			return false;
		} catch ( IOException e ) {
			dialog.report( Reportable.WARNING , file.getAbsolutePath() + "保管時に何らかの問題が発生しました" );
			return false;
		}
		return true;
	}
	/**
	 * Writes the title and caption rows, the flag row, the header of reference codes, and then one
	 * row per target with "1" under every reference. openFrom can read this layout back, and
	 * getCodeRefer then returns every reference for each target.
	 */
	private static final boolean saveAs(
			final int[] targetCode , final int[] referCode ,
			final boolean hiddenTarget ,
			final boolean hiddenRefer ,
			final boolean is99Target ,
			final boolean is99Refer ,
			final boolean isAnnotationTarget ,
			final boolean isAnnotationRefer ,
			final PrintStream pout ) {
		pout.println("分類コード組み合わせ,1");
		pout.println("対象：陰線は対象外,参照：陰線は対象外,対象：補助図形は対象外,参照：補助図形は対象外,対象:注記は対象外,参照:注記は対象外");
		// Each flag becomes "1," or ",", giving six cells in the column order that the flag
		// getters read.
		pout.print(hiddenTarget ? "1," : ",");
		pout.print(hiddenRefer ? "1," : ",");
		pout.print(is99Target ? "1," : ",");
		pout.print(is99Refer ? "1," : ",");
		pout.print(isAnnotationTarget ? "1," : ",");
		pout.print(isAnnotationRefer ? "1," : ",");
		pout.println();
		pout.print("対象＼参照");
		for (int i = 0; i < referCode.length; ++i) {
			pout.print("," + referCode[i]);
		}
		pout.println();
		for (int i = 0; i < targetCode.length; ++i) {
			pout.print(targetCode[i]);
			for (int j = 0; j < referCode.length; ++j) {
				pout.print(",1");
			}
			pout.println();
		}
		return true;
	}
}
