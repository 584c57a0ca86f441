/*
 * Holds a table of big-section (大字) and small-section (小字) names and integer codes in the
 * inherited content array. Row 0 is a header, and each later row has four columns: big name, big
 * code, small name and small code. The table is filled either by the array constructor or by
 * readCsvSlkFile, which reads through CSVData and then validates the data rows, discarding the
 * whole table if any row fails. The getters take a zero-based record index and read content[index
 * + 1], so the header is never returned as data.
 */
package ixdefen.file.csv;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 大字小字を読み込んだデータのクラス
 */
public class CSVBigSmall extends CSVData {

	/**
	 * Column positions within each row; COLUMN_COUNT is the width of every row built by the array
	 * constructor and is also passed to the SLK reader.
	 */
	private final static int COLUMN_BIG_NAME = 0;
	private final static int COLUMN_BIG_CODE = 1;
	private final static int COLUMN_SMALL_NAME = 2;
	private final static int COLUMN_SMALL_CODE = 3;
	private final static int COLUMN_COUNT = 4;

	public CSVBigSmall() {
	}

	/**
	 * The four arrays are parallel: bigName, smallName and smallCode each need at least
	 * bigCode.length entries, or indexing throws ArrayIndexOutOfBoundsException. Codes are stored
	 * as decimal strings, so 12 becomes "12".
	 */
	public CSVBigSmall(int[] bigCode, int[] smallCode, String[] bigName, String[] smallName) {
		int size = bigCode.length;
		// The extra slot holds an all-empty header row, so indexes line up with files read from
		// disk, whose row 0 the getters skip.
		content = new String[size + 1][];
		String[] wrow = new String[COLUMN_COUNT];
		wrow[COLUMN_BIG_NAME] = "";
		wrow[COLUMN_BIG_CODE] = "";
		wrow[COLUMN_SMALL_NAME] = "";
		wrow[COLUMN_SMALL_CODE] = "";
		content[0] = wrow;
		for (int i = 0; i < size; i++) {
			wrow = new String[COLUMN_COUNT];
			wrow[COLUMN_BIG_NAME] = bigName[i];
			wrow[COLUMN_BIG_CODE] = "" + bigCode[i];
			wrow[COLUMN_SMALL_NAME] = smallName[i];
			wrow[COLUMN_SMALL_CODE] = "" + smallCode[i];
			content[i + 1] = wrow;
		}
	}

	/**
	 * ファイルを開く
	 *
	 * @param	dir	ディレクトリ
	 * @param	name	ファイル名
	 * @param reportable エラー出力先
	 * @return	読み込めたらtrue
	 */
	public boolean readCsvSlkFile(String dir, String name, Reportable reportable) {
		// A name with the slk extension goes to the SYLK reader; any other name is read as CSV.
		if (StringUtil.isSameExtension(name, "slk")) {
			if (!super.readSlkFile(dir, name, 1000, COLUMN_COUNT, true, reportable)) {
				return false;
			}
		} else {
			if (!super.readCsvFile(dir, name, reportable)) {
				return false;
			}
		}
		// On a format failure content becomes null, so size() returns 0 and every getter takes its
		// out-of-range path.
		if (!checkFormat(name, reportable)) {
			content = null;
			reportable.report(Reportable.WARNING, name + "のリードを中断しました");
			return false;
		}
		return true;
	}

	/**
	 * フォーマットのチェック
	 * @return フォーマットが合っていればtrue
	 */
	private boolean checkFormat(String name, Reportable reportable) {
		if (content == null || content.length < 2) {
			reportable.report(Reportable.WARNING, name + "に大字小字データがありません");
			return false;
		}
		boolean res = true;
		int size = content.length;
		int rowCount;
		for (int i = 1; i < size; i++) {
			String[] row = content[i];
			if (isEmptyStrings(row)) {
				continue;	// 空行は飛ばす
			}
			rowCount = i + 1;
			// This length check must come before the column reads below, which index up to column
			// 3.
			if (row == null || row.length < 4) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の項目が足りません");
				res = false;
				continue;
			}
			if (row[COLUMN_BIG_NAME] == null || row[COLUMN_BIG_NAME].length() == 0) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の大字名称が入力されていません");
				res = false;
			}
			if (row[COLUMN_BIG_CODE] == null || row[COLUMN_BIG_CODE].length() == 0) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の大字コードが入力されていません");
				res = false;
			} else if (!StringUtil.isIntegerNumber(row[COLUMN_BIG_CODE])) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の大字コードが整数値ではありません");
				res = false;
			}
			if (row[COLUMN_SMALL_NAME] == null || row[COLUMN_SMALL_NAME].length() == 0) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の小字名称が入力されていません");
				res = false;
			}
			if (row[COLUMN_SMALL_CODE] == null || row[COLUMN_SMALL_CODE].length() == 0) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の小字コードが入力されていません");
				res = false;
			} else if (!StringUtil.isIntegerNumber(row[COLUMN_SMALL_CODE])) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の小字コードが整数値ではありません");
				res = false;
			}
		}
		return res;
	}

	/**
	 * 読み込み件数を返す
	 * @return 読み込み件数
	 */
	public int size() {
		if (content == null || content.length <= 1) {
			return 0;
		}
		return content.length - 1;
	}

	/**
	 * 大字名称を返す
	 *
	 * @param	index	配列の項目 0始まり
	 * @return	大字名称
	 */
	public String getBigName(int index) {
		// Valid indexes run from 0 to content.length - 2; with a header and two rows (length 3),
		// only 0 and 1 pass. A row that is entirely empty gives "" here and 0 from the code
		// getters.
		if (content == null || index < 0 || content.length - 1 <= index) {
			ErrorLog.println("CSVBigSmall::getBigName index=" + index);
			return "";
		}
		if (isEmptyStrings(content[index + 1])) {
			return "";
		}
		return content[index + 1][COLUMN_BIG_NAME];
	}

	/**
	 * 大字コードを返す
	 *
	 * @param	index	配列の項目 0始まり
	 * @return	大字コード
	 */
	public int getBigCode(int index) {
		if (content == null || index < 0 || content.length - 1 <= index) {
			ErrorLog.println("CSVBigSmall::getBigName index=" + index);
			return 0;
		}
		if (isEmptyStrings(content[index + 1])) {
			return 0;
		}
		return StringUtil.parseInt(content[index + 1][COLUMN_BIG_CODE]);
	}

	/**
	 * 小字名称を返す
	 *
	 * @param	index	配列の項目 0始まり
	 * @return	小字名称
	 */
	public String getSmallName(int index) {
		// An out-of-range index returns null here but "" from getBigName, so callers of this
		// method must handle null.
		if (content == null || index < 0 || content.length - 1 <= index) {
			ErrorLog.println("CSVSmallSmall::getSmallName index=" + index);
			return null;
		}
		if (isEmptyStrings(content[index + 1])) {
			return "";
		}
		return content[index + 1][COLUMN_SMALL_NAME];
	}

	/**
	 * 小字コードを返す
	 *
	 * @param	index	配列の項目 0始まり
	 * @return	小字コード
	 */
	public int getSmallCode(int index) {
		if (content == null || index < 0 || content.length - 1 <= index) {
			ErrorLog.println("CSVSmallSmall::getSmallName index=" + index);
			return 0;
		}
		if (isEmptyStrings(content[index + 1])) {
			return 0;
		}
		return StringUtil.parseInt(content[index + 1][COLUMN_SMALL_CODE]);
	}
}
