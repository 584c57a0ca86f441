/*
 * Loads owner records (code, branch number, reading, name, address) from an SLK or CSV file and
 * indexes them two ways. One map is keyed by owner name with full-width spaces removed; the other
 * by the owner code joined with its branch number and converted by StringUtil.getFullString.
 * readCsvSlkFile must succeed first: it validates rows, warns about owner codes shared by
 * different names, and then builds both maps. Each map value is either a single row array or, once
 * a key repeats, an ArrayList of rows in file order, and the lookup methods check for both shapes.
 * Name, reading and address lookups return arrays with one entry per matching row, optionally
 * converted to full width.
 */
package ixdefen.file.csv;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 所有者コードと漢字氏名を読み込んだデータのクラス
 */
public class CSVCodeName extends CSVData {
	/**
	 * Selects which map searchLines consults; any other value is logged and yields null.
	 */
	public final static int KEY_NAME = 0;							// 名前をキーにする(getPronunciation|getOwnerAddress用)
	public final static int KEY_CODE = 1;							// コードをキーにする(getPronunciation|getOwnerAddress用)

	private final static int COLUMN_OWNER_CODE = 0;					// 所有者コード
	private final static int COLUMN_BRANCH_NUMBER = 1;				// 枝番号(所有者コードに付ける)
	private final static int COLUMN_PRONUNCIATION = 2;				// フリガナ
	private final static int COLUMN_OWNER_NAME = 3;					// 所有者の名前
	private final static int COLUMN_OWNER_ADDRESS = 4;				// 所有者の住所
	private final static int COLUMN_COUNT = 5;

	/**
	 * Each value is a String[] for a unique key or an ArrayList of String[] for a repeated key;
	 * both maps are null until readCsvSlkFile builds them.
	 */
	private HashMap nameRowHashMap;			// 名前をキーに各列をセットしたHashMap
	private HashMap codeRowHashMap;			// 所有者コードをキーに各列をセットしたHashMap


	/**
	 * ファイルを開く
	 *
	 * @param	dir	ディレクトリ
	 * @param	name	ファイル名
	 * @param reportable エラー出力先
	 * @return	読み込めたらtrue
	 */
	public boolean readCsvSlkFile(String dir, String name, Reportable reportable) {
		if (StringUtil.isSameExtension(name, "slk")) {
			// A name with the slk extension goes to the SYLK reader; any other name is read as
			// CSV.
			if (!super.readSlkFile(dir, name, 10000, COLUMN_COUNT, true, reportable)) {
				return false;
			}
		} else {
			if (!super.readCsvFile(dir, name, reportable)) {
				return false;
			}
		}
		if (!checkFormat(name, reportable)) {
			content = null;
			reportable.report(Reportable.WARNING, name + "のリードを中断しました");
			return false;
		}

		// ハッシュマップの作成
		makeNameHashMap(name, reportable);
		// Both maps are built from the same validated content and hold references to its row
		// arrays.
		makeCodeHashMap(name, reportable);

		return true;
	}

	/**
	 * フォーマットのチェックを行う
	 */
	private boolean checkFormat(String name, Reportable reportable) {
		if (content == null || content.length <= 1) {
			reportable.report(Reportable.WARNING, name + "に有効なデータがありません");
			return false;
		}
		boolean res = true;
		// Row 0 is the header; i + 1 turns the index into the one-based line used in messages.
		for (int i = 1; i < content.length; i++) {
			if (isEmptyStrings(content[i]))
				continue; // 空行は飛ばす
			if (!checkFormat(content[i], i + 1, name, reportable)) {
				res = false;
				continue;
			}
		}

		// 所有者コードの重複をチェック(結果は報告のみ)
		checkOwnerCode(name, reportable);

		return res;
	}

	/**
	 * 読み込んだデータ１行ごとのフォーマットチェック
	 *
	 */
	private boolean checkFormat(String[] row, int rowCount, String name, Reportable reportable) {
		if (row == null || row.length < 5) {
			reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の列数が" + row.length + "個で、足りません");
			return false;
		}
		// Only the code and name cells must be non-null; the reading, branch and address cells are
		// not checked.
		if (row[COLUMN_OWNER_CODE] == null) {
			reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の1列の所有者コードが入っていません");
			return false;
		} else if (row[COLUMN_OWNER_NAME] == null) {
			reportable.report(Reportable.WARNING, name + "の" + rowCount + "行の4列の氏名が入っていません");
			return false;
		}

		return true;
	}

	/**
	 * 所有者コードが重複するデータがないかチェック
	 */
	private boolean checkOwnerCode(String name, Reportable reportable) {
		if (content == null || content.length <= 1) {
			return false;
		}
		boolean res = true;
		int size = content.length;
		// firstRowByCode keeps the first row seen for each full code, and every later row with that
		// code is compared against it.
		HashMap firstRowByCode = new HashMap(size - 1);
		for (int i = 1; i < size; i++) {
			if (isEmptyStrings(content[i]))
				continue; // 空行は飛ばす

			String[] row = content[i];
			String code = makeOwnerCode(row);

			// A later row with the same code but a different name is reported against the first
			// row seen. A name written with a full-width space and the same name without it
			// compare equal once the spaces are removed, so that pair gives no warning.
			if (!firstRowByCode.containsKey(code)) {
				firstRowByCode.put(code, row);
			} else {
				// すでに登録しているので、所有者が同じかどうかをチェック
				// 両方の所有者の名前から全角スペースを除いて比較
				String[] row0 = (String[]) firstRowByCode.get(code);
				String owner1 = StringUtil.removeFullSpace(row[COLUMN_OWNER_NAME]);
				String owner0 = StringUtil.removeFullSpace(row0[COLUMN_OWNER_NAME]);
				// A null name on either side skips the comparison.
				if (owner1 != null && owner0 != null && owner1.compareTo(owner0) != 0) {
					reportable.report(Reportable.WARNING,
							name + "の" + getRowNumber(row0) + "行と" + (i + 1) + "行の所有者コードが同じですが、所有者名[" + owner0 + "]-[" + owner1 + "]が異なります");
					res = false;
				}
			}
		}
		return res;
	}

	/**
	 * contentの行を探して、その行の値が何行目かを返す
	 */
	private int getRowNumber(String[] row) {
		if (content == null || content.length <= 1) {
			return 0;
		}
		int size = content.length;
		// This is a linear scan that returns 0 when the row is not in content.
		for (int i = 1; i < size; i++) {
			// The identity comparison finds the exact array stored in firstRowByCode, not just an equal row.
			if (content[i] == row) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * 名前をキーにハッシュマップを作る
	 */
	private void makeNameHashMap(String name, Reportable reportable) {
		if (content == null) {
			return;
		}
		int contentSize = content.length;
		if (contentSize <= 1) {
			return;
		}
		nameRowHashMap = new HashMap(contentSize - 1);
		String key; // 登録するキー
		String[] row;
		for (int i = 1; i < contentSize; i++) {
			if (isEmptyStrings(content[i]))
				continue; // 空行は飛ばす
			row = content[i];
			if (row == null || row.length <= COLUMN_OWNER_NAME) {
				continue;
			}
			// Full-width spaces are stripped from the key here, but getOwnerCode and searchLines
			// look up the caller's string unchanged, so callers must pass names without those
			// spaces.
			key = StringUtil.removeFullSpace(row[COLUMN_OWNER_NAME]);
			if (key == null || key.length() == 0) {
				// エラー出力
				reportable.report(Reportable.WARNING, name + "の" + (i + 1) + "行の氏名が空白です");
				continue;
			}
			Object var = nameRowHashMap.get(key); // 同じ名前を探す
			// The first row for a key is stored bare. The second occurrence replaces it with a
			// two-element list holding both rows, and further rows are appended, so list order
			// follows file order.
			if (var != null) {
				if (var instanceof ArrayList) { // すでにArrayListがキーに対する値として登録されていたらそのリストに追加
					ArrayList list = (ArrayList) var;
					list.add(row);
				} else {
					String[] firstRow = (String[]) var;
					ArrayList list = new ArrayList(2);
					list.add(firstRow); // ArrayListを新しく作って、
					list.add(row);
					nameRowHashMap.put(key, list);
				}
			} else {
				nameRowHashMap.put(key, row);
			}
		}
	}

	/**
	 * 所有者コードをキーにハッシュマップを作る
	 */
	private void makeCodeHashMap(String name, Reportable reportable) {
		if (content == null) {
			return;
		}
		int contentSize = content.length;
		if (contentSize <= 1) {
			return;
		}
		codeRowHashMap = new HashMap(contentSize - 1);
		String key; // 登録するキー
		String[] row;
		for (int i = 1; i < contentSize; i++) {
			if (isEmptyStrings(content[i]))
				continue; // 空行は飛ばす
			row = content[i];
			// A row needs both the code and the branch column to form a key.
			if (row == null || row.length <= COLUMN_BRANCH_NUMBER) {
				continue;
			}
			key = makeOwnerCode(row);
			// The key is converted with getFullString, so getOwnerName and searchLines with
			// KEY_CODE only match codes passed in that converted form. Rows sharing a code are
			// kept together as a list, not dropped.
			key = StringUtil.getFullString(key);
			if (key == null || key.length() == 0) {
				// エラー出力
				reportable.report(Reportable.WARNING, name + "の" + (i + 1) + "行の所有者コードが空白です");
				continue;
			}
			Object var = codeRowHashMap.get(key); // 同じコードを探す
			if (var != null) {
				if (var instanceof ArrayList) { // すでにArrayListがキーに対する値として登録されていたらそのリストに追加
					ArrayList list = (ArrayList) var;
					list.add(row);
				} else {
					String[] firstRow = (String[]) var;
					ArrayList list = new ArrayList(2);
					list.add(firstRow); // ArrayListを新しく作って、
					list.add(row);
					codeRowHashMap.put(key, list);
				}
			} else {
				codeRowHashMap.put(key, row);
			}
		}
	}

	/**
	 * 所有者コードを返す
	 *
	 * @param	owner	漢字氏名
	 * @param	full	所有者コードを全角で欲しい時trueにする
	 * @return	所有者コード
	 */
	public String getOwnerCode(String owner, boolean full) {
		if (nameRowHashMap == null)
			return null;
		if (owner == null || owner.length() == 0)
			return null;

		Object var = nameRowHashMap.get(owner);
		if (var == null) {
			return null;
		}
		String[] row;
		if (var instanceof ArrayList) { // ArrayListの時は、その中の要素を返す
			ArrayList list = (ArrayList) var;
			// When several rows share the name, only the first row's code is returned.
			row = (String[]) list.get(0); // とりあえずArrayListの時は先頭を返す
		} else {
			row = (String[]) var;
		}
		if (row == null) {
			return null;
		}
		String code = makeOwnerCode(row);
		if (code == null || code.length() <= 0) {
			return null;
		}
		if (full) {
			return StringUtil.getFullString(code);
		} else {
			return code;
		}
	}

	/**
	 * 氏名を返す
	 *
	 * @param	code	所有者コード
	 * @param	full	氏名を全角で欲しい時trueにする
	 * @return	氏名
	 */
	public String[] getOwnerName(String code, boolean full) {
		if (code == null || code.length() == 0)
			return null;
		if (codeRowHashMap == null)
			return null;

		Object var = codeRowHashMap.get(code);
		if (var == null) {
			return null;
		}
		// For a repeated code every row's name is returned, including null or empty ones; a single
		// row with an empty name yields null instead of an array.
		if (var instanceof ArrayList) {
			ArrayList list = (ArrayList) var;
			int size = list.size();
			String[] owner = new String[size];
			String name;
			for (int i = 0; i < size; i++) {
				name = ((String[]) list.get(i))[COLUMN_OWNER_NAME];
				if (full) {
					owner[i] = StringUtil.getFullString(name);
				} else {
					owner[i] = name;
				}
			}
			return owner;
		}
		String[] row = (String[]) var;
		String owner = row[COLUMN_OWNER_NAME];
		if (owner == null || owner.length() <= 0) {
			return null;
		}
		String[] res = new String[1];
		if (full) {
			res[0] = StringUtil.getFullString(owner);
		} else {
			res[0] = owner;
		}
		return res;
	}

	/**
	 * フリガナを返す
	 *
	 * @param	nameOrCode	KEY_NAME:氏名(owner) KEY_CODE:所有者コード(ownerCode)
	 * @param	keyType		KEY_NAME KEY_CODE
	 * @param	full	フリガナを全角で欲しい時trueにする
	 * @return	フリガナ文字列
	 */
	public String[] getPronunciation(String nameOrCode, int keyType, boolean full) {
		Object var = searchLines(nameOrCode, keyType);
		if (var == null) {
			return null;
		}
		// The list branch keeps empty readings as entries, while a single row with an empty
		// reading returns null. With full, the reading passes through getFullKatakana and then
		// getFullString.
		if (var instanceof ArrayList) {
			ArrayList list = (ArrayList) var;
			int size = list.size();
			String[] pron = new String[size];
			String name;
			for (int i = 0; i < size; i++) {
				name = ((String[]) list.get(i))[COLUMN_PRONUNCIATION];
				if (full) {
					pron[i] = StringUtil.getFullString(StringUtil.getFullKatakana(name));
				} else {
					pron[i] = name;
				}
			}
			return pron;
		}
		String[] row = (String[]) var;
		String pron = row[COLUMN_PRONUNCIATION];
		if (pron != null && pron.length() > 0) {
			String[] res = new String[1];
			if (full) {
				res[0] = StringUtil.getFullString(StringUtil.getFullKatakana(pron));
			} else {
				res[0] = pron;
			}
			return res;
		}
		return null;
	}

	/**
	 * 住所を返す
	 *
	 * @param	nameOrCode	KEY_NAME:氏名(owner) KEY_CODE:所有者コード(ownerCode)
	 * @param	keyType		KEY_NAME KEY_CODE
	 * @param	full	住所を全角で欲しい時trueにする
	 * @return	住所
	 */
	public String[] getOwnerAddress(String nameOrCode, int keyType, boolean full) {
		Object var = searchLines(nameOrCode, keyType);
		if (var == null) {
			return null;
		}
		// As in getPronunciation, list results keep empty addresses, but a single row with an
		// empty address returns null.
		if (var instanceof ArrayList) {
			ArrayList list = (ArrayList) var;
			int size = list.size();
			String[] address = new String[size];
			String name;
			for (int i = 0; i < size; i++) {
				name = ((String[]) list.get(i))[COLUMN_OWNER_ADDRESS];
				if (full) {
					address[i] = StringUtil.getFullString(name);
				} else {
					address[i] = name;
				}
			}
			return address;
		}
		String[] row = (String[]) var;
		String address = row[COLUMN_OWNER_ADDRESS];
		if (address != null && address.length() > 0) {
			String[] res = new String[1];
			if (full) {
				res[0] = StringUtil.getFullString(address);
			} else {
				res[0] = address;
			}
			return res;
		}
		return null;
	}

	/**
	 * 所有者コードの文字列を作成(所有者コードと枝番号をつなげる)
	 *
	 * @param	row	所有者コードの行
	 * @return	所有者コードの文字列
	 */
	private String makeOwnerCode(String[] row) {
		// Joins code and branch with one hyphen: "123" with "4" gives "123-4", "123-" with "4"
		// gives "123-4", and "123-4" with "4" stays "123-4" because "-4" is already present. An
		// empty branch returns the code unchanged, which may be null. A non-empty branch with a
		// null or empty code returns null.
		String code = null;
		if (row.length > COLUMN_OWNER_CODE) {
			code = row[COLUMN_OWNER_CODE];
		}
		String branch = null;
		if (row.length > COLUMN_BRANCH_NUMBER) {
			branch = row[COLUMN_BRANCH_NUMBER];
		}
		if (branch == null || branch.length() == 0) {
			return code;
		}
		if (code == null)
			return null;
		int size = code.length();
		if (size == 0)
			return null;
		char ch = code.charAt(size - 1);
		if (ch == '-') {
			return code + branch;
		}
		if (code.indexOf("-" + branch) >= 0) { // 枝番号が含まれていれば付けない
			return code;
		}
		return code + "-" + branch;
	}

	/**
	 * 検索を行う
	 *
	 * @param	nameOrCode	KEY_NAME:氏名(owner) KEY_CODE:所有者コード(ownerCode)
	 * @param	keyType		KEY_NAME KEY_CODE
	 * @return	検索結果の文字列
	 */
	private Object searchLines(String nameOrCode, int keyType) {
		if (nameOrCode == null || nameOrCode.length() == 0)
			return null;

		// Returns the raw map value, either a String[] or an ArrayList, for the caller to unpack.
		switch (keyType) {
			case KEY_NAME:
				if (nameRowHashMap == null)
					return null;
				return nameRowHashMap.get(nameOrCode);
			case KEY_CODE:
				if (codeRowHashMap == null)
					return null;
				return codeRowHashMap.get(nameOrCode);
		}
		ErrorLog.println("CSVCodeName::searchLines keyType=" + keyType);
		return null;

	}
}
