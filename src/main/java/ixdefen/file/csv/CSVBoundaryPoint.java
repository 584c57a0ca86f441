/*
 * Loads a boundary-point (筆界点) or base-point (基準点) CSV file and indexes its rows by point name, so
 * marker, material and, for base files, kind values can be looked up as ints. The type given to
 * the constructor fixes the column layout: base files carry an extra kind column at index 4, which
 * shifts marker and material one column to the right. readCsvFile must run first. It reads through
 * CSVData, validates the rows, converts point names with StringUtil.getFullString and only then
 * builds the map, so lookups match only names in that converted form.
 */
package ixdefen.file.csv;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 筆界点／基準点を読み込んだ際のデータを保持クラス
 * 点の名称から各種データ(種別、標識、材質)を取得できる。
 */
public class CSVBoundaryPoint extends CSVData {
	private final static int COLUMN_POINT_NAME = 0;
	private final static int COLUMN_MARKER_BOUNDARY = 4;		// 点の標識(筆界点)の列
	private final static int COLUMN_MATERIAL_BOUNDARY = 5;		// 点の材質(筆界点)の列
	/**
	 * Column 4 holds the kind in base files but the marker in boundary files, which is why the
	 * getters choose their column from fileType.
	 */
	private final static int COLUMN_KIND_BASE = 4;				// 点の種別(基準点)の列
	private final static int COLUMN_MARKER_BASE = 5;			// 点の標識(基準点)の列
	private final static int COLUMN_MATERIAL_BASE = 6;			// 点の材質(基準点)の列

	public final static int TYPE_BOUNDARY = 0;		// 筆界点のファイルを保持
	public final static int TYPE_BASE = 1;			// 基準点のファイルを保持

	private int fileType;
	/**
	 * Maps a point name to its row array from content. It stays null until a read reaches
	 * makeHashMap with at least one data row, and until then every lookup returns false or 0.
	 */
	private HashMap hashMap;

	/**
	 * コンストラクタ
	 *
	 * @param type ファイルのタイプ TYPE_BOUNDARY|TYPE_BASE
	 */
	public CSVBoundaryPoint(int type) {
		fileType = type;
	}

	/**
	 * csvファイルを読み込む
	 *
	 * @param	dir	ディレクトリ
	 * @param	name	ファイル名
	 * @param reportable エラー出力先
	 * @return	読み込みに成功したらtrue
	 */
	@Override
	public boolean readCsvFile(String dir, String name, Reportable reportable) {
		if (!super.readCsvFile(dir, name, reportable)) {
			return false;
		}
		// Validation runs before name conversion and map building, so a failed check leaves
		// content null and skips both steps.
		if (!checkFormat(name, reportable)) {
			content = null;
			reportable.report(Reportable.WARNING, name + "のリードを中断しました");
			return false;
		}
		// 点名称の全角化
		changeFullPointName();
		// ハッシュマップの作成とチェック
		makeHashMap(name, reportable);

		return true;
	}

	/**
	 * 読み込んだデータのフォーマットチェック
	 */
	private boolean checkFormat(String name, Reportable reportable) {
		if (content == null || content.length <= 1) {
			reportable.report(Reportable.WARNING, name + "に有効なデータがありません");
			return false;
		}
		boolean res = true;
		// This loop begins at row 0, so the first row also goes through the per-row check unless
		// it is entirely empty.
		for (int i = 0; i < content.length; i++) {
			if (isEmptyStrings(content[i]))
				continue;		// 空行は飛ばす
			if (!checkFormat(content[i], i + 1, name, reportable)) {
				res = false;
				continue;
			}
		}
		return res;
	}

	/**
	 * 読み込んだデータ１行ごとのフォーマットチェック
	 *
	 */
	private boolean checkFormat(String[] row, int rowCount, String name, Reportable reportable) {
		// ファイル別に必要な列数を変える
		int columnCount = 6;
		// Any type other than TYPE_BOUNDARY is treated as a base file and needs seven columns
		// instead of six.
		if (fileType != TYPE_BOUNDARY) {
			columnCount = 7;
		}

		if (row == null || row.length < columnCount) {
			reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の列数が" + row.length + "個で、足りません");
			return false;
		}
		// Only null cells are rejected; an empty string passes and later reads as 0. The check
		// stops at the first missing column in the row.
		if (fileType == TYPE_BOUNDARY) {
			if (row[COLUMN_MARKER_BOUNDARY] == null) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の5列の標識区分が入っていません");
				return false;
			} else if (row[COLUMN_MATERIAL_BOUNDARY] == null) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の6列の材質区分が入っていません");
				return false;
			}
		} else {
			if (row[COLUMN_KIND_BASE] == null) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の5列の図根点種別分が入っていません");
				return false;
			} else if (row[COLUMN_MARKER_BASE] == null) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の6列の標識区分が入っていません");
				return false;
			} else if (row[COLUMN_MATERIAL_BASE] == null) {
				reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の7列の材質区分が入っていません");
				return false;
			}
		}
		return true;
	}

	/**
	 * 点名称の全角化を行う
	 */
	private void changeFullPointName() {
		if (content == null) {
			return;
		}
		int size = content.length;
		String[] row;
		for (int i = 1; i < size; i++) { // 1行目のヘッダはセットしない
			row = content[i];
			if (row == null || row.length <= 0) {
				continue;
			}
			row[COLUMN_POINT_NAME] = StringUtil.getFullString(row[COLUMN_POINT_NAME]);
		}
	}

	/**
	 * 点名称をキーにハッシュマップを作る
	 */
	private void makeHashMap(String name, Reportable reportable) {
		if (content == null) {
			return;
		}
		int contentSize = content.length;
		if (contentSize <= 1) {
			return;
		}
		// Duplicate names are collected first and removed after the loop, so a repeated name is
		// dropped entirely rather than keeping its first row. For example, rows A, B, A leave only
		// B in the map, with one warning for the second A. A name seen three times lands in
		// skipKey twice, and the second remove does nothing.
		hashMap = new HashMap(contentSize - 1);
		String[] row;
		String pname;
		ArrayList skipKey = new ArrayList(10);
		for (int i = 1; i < contentSize; i++) {
			row = content[i];
			if (row == null || row.length <= 0) {
				continue;
			}
			pname = row[COLUMN_POINT_NAME];
			// Rows with an empty point name are neither indexed nor reported.
			if (pname == null || pname.length() == 0) {
				continue;
			}
			if (hashMap.containsKey(pname)) {
				skipKey.add(pname);
				// エラー出力
				reportable.report(Reportable.WARNING, name + "の" + ((i + 1)) + "行の点名称[" + pname + "]が重複しています");
			} else {
				hashMap.put(pname, row);
			}
		}

		// 重複してしまったキーを削除
		int skipKeyCount = skipKey.size();
		for (int i = 0; i < skipKeyCount; i++) {
			hashMap.remove(skipKey.get(i));
		}
	}

	/**
	 * 指定の点名称が含まれているかをチェックする
	 *
	 * @param	pname	点名称
	 * @return	含まれていたらtrue
	 */
	public boolean hasPointName(String pname) {
		if (hashMap == null) {
			return false;
		}
		if (pname == null || pname.length() == 0) {
			return false;
		}

		// The name is looked up exactly as given, without the getFullString conversion applied to
		// the stored keys.
		if (hashMap.get(pname) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 点名称から点の種別を取得する
	 * 基準点ファイルのみ
	 *
	 * @param	pname	点名称
	 * @return	種別
	 */
	public int getKindFromPointName(String pname) {
		// 基準点ファイルのみ種別がある
		if (fileType != TYPE_BASE) {
			// On a boundary file this logs and returns 0. An unknown name or an empty kind cell
			// also gives 0, so the result cannot tell these cases apart.
			ErrorLog.println("CSVBoundaryPoint::getKindFromPointName fileType=" + fileType);
			return 0;
		}
		if (hashMap == null) {
			return 0;
		}
		if (pname == null || pname.length() == 0) {
			return 0;
		}

		String[] row = (String[]) hashMap.get(pname);
		if (row == null) { // データがなかったらゼロを返す
			return 0;
		}
		if (row.length > COLUMN_KIND_BASE) {
			String kind = row[COLUMN_KIND_BASE];
			if (kind != null && kind.length() > 0) {
				return StringUtil.parseInt(kind);
			}
		}
		return 0;
	}

	/**
	 * 点名称から点の標識を取得する
	 *
	 * @param	pname	点名称
	 * @return	点の標識
	 */
	public int getMarkerFromPointName(String pname) {
		if (hashMap == null) {
			return 0;
		}
		if (pname == null || pname.length() == 0) {
			return 0;
		}

		String[] row = (String[]) hashMap.get(pname);
		if (row == null) { // データがなかったらゼロを返す
			return 0;
		}
		// Boundary files read column 4 and all other types column 5; the length check guards rows
		// shorter than that column.
		int col = COLUMN_MARKER_BOUNDARY;
		if (fileType != TYPE_BOUNDARY) {
			col = COLUMN_MARKER_BASE;
		}
		if (row.length > col) {
			String marker = row[col];
			if (marker != null && marker.length() > 0) {
				return StringUtil.parseInt(marker);
			}
		}
		return 0;
	}

	/**
	 * 点名称から点の材質を取得する
	 *
	 * @param	pname	点名称
	 * @return	点の材質
	 */
	public int getMaterialFromPointName(String pname) {
		if (hashMap == null) {
			return 0;
		}
		if (pname == null || pname.length() == 0) {
			return 0;
		}

		String[] row = (String[]) hashMap.get(pname);
		if (row == null) { // データがなかったらゼロを返す
			return 0;
		}
		// Boundary files read column 5 and all other types column 6; an empty or absent cell gives
		// 0.
		int col = COLUMN_MATERIAL_BOUNDARY;
		if (fileType != TYPE_BOUNDARY) {
			col = COLUMN_MATERIAL_BASE;
		}
		if (row.length > col) {
			String marker = row[col];
			if (marker != null && marker.length() > 0) {
				return StringUtil.parseInt(marker);
			}
		}
		return 0;
	}
}
