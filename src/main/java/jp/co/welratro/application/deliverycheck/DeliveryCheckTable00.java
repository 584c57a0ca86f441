/*
 * Holds one row of a settings CSV: up to four nested folder names and, for each listed extension,
 * a DeliveryCheckTable01 entry. createDeliveryCheckTable0 reads the CSV after its header row and
 * checks the columns against a 3- or 4-folder layout. It resolves the folder path under a base
 * folder and splits the extension and count columns on ";" into matching entries. The instance
 * methods summarise those entries as joined strings, the latest time and an overall status, and
 * setComment builds up free text.
 */
package jp.co.welratro.application.deliverycheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

/**
 * 点検対象の設定情報を保持する。
 *
 */
class DeliveryCheckTable00 {
	protected static final int FOLDER_COUNT_3 = 3;
	/**
	 * In createDeliveryCheckTable0, any folderCount other than 3 uses the 4-folder column layout,
	 * but folder3 is resolved only when it is exactly 4.
	 */
	protected static final int FOLDER_COUNT_4 = 4;
	protected int folderCount;
	protected String folder0;
	protected String folder1;
	protected String folder2;
	protected String folder3;
	/**
	 * One entry per extension, in the order the extensions appear in the CSV cell.
	 */
	protected DeliveryCheckTable01[] deliveryCheckTable01;
	private String comment;

	/**
	 * コンストラクタ
	 * @param folderCount フォルダ数
	 * @param folder0 フォルダ名0
	 * @param folder1 フォルダ名1
	 * @param folder2 フォルダ名2
	 * @param folder3 フォルダ名3
	 * @param deliveryCheckTable01 チェック時の設定
	 */
	DeliveryCheckTable00(int folderCount, String folder0, String folder1, String folder2,
			String folder3, DeliveryCheckTable01[] deliveryCheckTable01) {
		this.folderCount = folderCount;
		// Empty names are stored as null, so a blank folder and a missing folder look the same.
		this.folder0 = folder0 == null || folder0.length() == 0 ? null : folder0;
		this.folder1 = folder1 == null || folder1.length() == 0 ? null : folder1;
		this.folder2 = folder2 == null || folder2.length() == 0 ? null : folder2;
		this.folder3 = folder3 == null || folder3.length() == 0 ? null : folder3;
		this.deliveryCheckTable01 = deliveryCheckTable01;
	}

	/**
	 * 最新の更新日を取得する。
	 * @return 最新の更新日
	 */
	String getLastModifytime() {
		// Long.MIN_VALUE acts as "no time": an empty array, or entries that still hold their
		// initial MIN_VALUE, yield "".
		long lastTime = Long.MIN_VALUE;
		for (int i = 0; i < deliveryCheckTable01.length; i++) {
			lastTime = deliveryCheckTable01[i].lastTime > lastTime
					? deliveryCheckTable01[i].lastTime : lastTime;
		}
		if (lastTime == Long.MIN_VALUE) {
			return "";
		}
		Date date = new Date(lastTime);
		GregorianCalendar g = new GregorianCalendar();
		g.setTime(date);
		// Calendar months are zero-based, hence the +1. Fields use the default time zone and are
		// not zero-padded, so minute 7 prints as 7.
		return g.get(GregorianCalendar.YEAR) + "/" + (g.get(GregorianCalendar.MONTH) + 1)
				+ "/" + g.get(GregorianCalendar.DAY_OF_MONTH)
				+ " " + g.get(GregorianCalendar.HOUR_OF_DAY)
				+ ":" + g.get(GregorianCalendar.MINUTE);
	}

	/**
	 * 種類一覧を取得する。
	 * @return 種類一覧
	 */
	String getExtension() {
		String str = "";
		for (int i = 0; i < deliveryCheckTable01.length; i++) {
			if (i > 0) {
				// Extensions are joined with ";" in entry order, for example "a;b".
				str += ";";
			}
			str += deliveryCheckTable01[i].extension;
		}
		return str;
	}

	/**
	 * ファイル数一覧を取得する。
	 * @return ファイル数一覧
	 */
	String getFileCount() {
		String str = "";
		for (int i = 0; i < deliveryCheckTable01.length; i++) {
			if (i > 0) {
				str += ";";
			}
			// Counts are joined in the same order as getExtension, for example "3;1", so the
			// positions line up.
			str += deliveryCheckTable01[i].count;
		}
		return str;
	}

	/**
	 * 状態が正常かを判定する。
	 * @return 状態
	 */
	boolean isStatusOk() {
		// True when every entry is OK, including when there are no entries.
		for (int i = 0; i < deliveryCheckTable01.length; i++) {
			if (!deliveryCheckTable01[i].isOk) {
				return false;
			}
		}
		return true;
	}

	/**
	 * コメントを追加する。
	 * @param comment コメント
	 */
	void setComment(String comment) {
		// The first non-empty comment is stored as it is; later ones are appended after a single
		// space.
		if (this.comment == null || this.comment.length() == 0) {
			this.comment = comment;
		} else {
			this.comment += " " + comment;
		}
	}

	/**
	 * コメントを取得する。
	 * @return コメント
	 */
	String getComment() {
		return comment;
	}

	/**
	 * 点検対象の設定情報を生成する。
	 * @param folderCount フォルダ数
	 * @param csvPath 設定CSVのパス
	 * @param csvFolder 点検対象フォルダの基点
	 * @param deliveryCheckFrame DeliveryFrame
	 * @return 設定の配列
	 */
	protected static DeliveryCheckTable00[] createDeliveryCheckTable0(int folderCount,
			String csvPath, String csvFolder, DeliveryCheckFrame deliveryCheckFrame) {
		deliveryCheckFrame.report(csvPath + " リード・・・");
		//CSV読み込み
		File csvFile = new File(csvPath);
		CSVData csvData = new CSVData();
		// A failed read returns null with no warning, because no reporter is passed.
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), null)) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		// Row 0 is the header, so at least two rows are needed.
		if (rowCount <= 1) {
			deliveryCheckFrame.warinig(csvPath + "にはデータがありません");
			return null;
		}
		File folder = new File(csvFolder);
		if (!folder.exists()) {
			deliveryCheckFrame.warinig("フォルダ「" + folder.getAbsolutePath()
					+ "」がありません");
			return null;
		}

		int count = 0;
		ArrayList<DeliveryCheckTable00> list = new ArrayList<DeliveryCheckTable00>(100);
		for (int i = 1; i < rowCount; i++) {
			// Rows with too few columns are dropped before the cells are read: 5 are needed for
			// three folders, otherwise 6.
			int columnCount = csvData.getColumnCount(i);
			if (folderCount == FOLDER_COUNT_3) {
				if (columnCount < 5) {
					continue;
				}
			} else {
				if (columnCount < 6) {
					continue;
				}
			}
			String[] s = csvData.getString(i);
			if (folderCount == FOLDER_COUNT_3) {
				if (s == null || s.length < 5) {
					continue;
				}
				if (s[0] == null || s[0].length() == 0) {
					continue;
				}
				if (s[1] == null || s[1].length() == 0) {
					continue;
				}
				if (s[2] == null || s[2].length() == 0) {
					continue;
				}
				if (s[3] == null || s[3].length() == 0) {
					continue;
				}
				if (s[4] == null || s[4].length() == 0) {
					continue;
				}
			} else {
				if (s == null || s.length < 6) {
					continue;
				}
				if (s[0] == null || s[0].length() == 0) {
					continue;
				}
				if (s[1] == null || s[1].length() == 0) {
					continue;
				}
				if (s[2] == null || s[2].length() == 0) {
					continue;
				}
				if (s[4] == null || s[4].length() == 0) {
					continue;
				}
				if (s[5] == null || s[5].length() == 0) {
					continue;
				}
			}
			// The path is built as base/s0/s1/s2 and, for four folders, /s3; a blank name would
			// leave the parent in place.
			File folder0 = s[0] != null && s[0].length() > 0 ? new File(folder, s[0]) : folder;
			File folder1 = s[1] != null && s[1].length() > 0 ? new File(folder0, s[1]) : folder0;
			File folder2 = s[2] != null && s[2].length() > 0 ? new File(folder1, s[2]) : folder1;
			File folder3 = null;
			if (folderCount == FOLDER_COUNT_4) {
				folder3 = s[3] != null && s[3].length() > 0 ? new File(folder2, s[3]) : folder2;
			}
			if (!folder0.exists()) {
				deliveryCheckFrame.warinig((i + 1) + "行目のフォルダ「"
						+ folder2.getAbsolutePath() + "」がありません");
				continue;
			}
			// Column positions shift by one with the fourth folder: extensions, counts and the
			// optional file name are at 3, 4 and 5 for three folders, and at 4, 5 and 6 otherwise.
			int extension = folderCount == FOLDER_COUNT_3 ? 3 : 4;
			int data_count = folderCount == FOLDER_COUNT_3 ? 4 : 5;
			int filename = folderCount == FOLDER_COUNT_3 ? 5 : 6;
			String[] extension0 = StringUtil.parseAnyToString(s[extension], ";");
			for (int j = 0; j < extension0.length; j++) {
				Chk.wrt("DeliveryCheckFile0Action::createDeliveryCheckTable00 extension[" + j
						+ "]=" + extension0[j]);
			}
			String[] count0 = StringUtil.parseAnyToString(s[data_count], ";");
			for (int j = 0; j < count0.length; j++) {
				Chk.wrt("DeliveryCheckFile0Action::createDeliveryCheckTable00 count0[" + j
						+ "]=" + count0[j]);
			}
			// The two lists must pair up, so "a;b" with the count "2" skips the row with a
			// warning.
			if (extension0.length != count0.length) {
				deliveryCheckFrame.warinig((i + 1) + "行目のファイルの種類の数=" + extension0.length
						+ "とファイル数の数=" + count0.length
						+ "が異なります");
				continue;
			}
			DeliveryCheckTable01[] deliveryCheckTable01 =
					new DeliveryCheckTable01[extension0.length];
			for (int j = 0; j < extension0.length; j++) {
				int c = StringUtil.parseIntException(count0[j]);
				//ファイル数が1で、ファイル名が有効の場合、ファイル名を指定
				String fileName = null;
				// The file name applies only to the first extension, and only when its count is 1.
				// The length test is needed because the column-count check stops one column short
				// of the file name.
				if (j == 0 && c == 1 && s.length > filename
						&& s[filename] != null && s[filename].length() > 0) {
					fileName = s[filename];
				}
				if (folderCount == FOLDER_COUNT_3) {
					deliveryCheckTable01[j] = new DeliveryCheckTable01(folder2, extension0[j],
							c, fileName, deliveryCheckFrame);
				} else {
					// Entries go into the deepest folder that was resolved.
					deliveryCheckTable01[j] = new DeliveryCheckTable01(
							folder3 != null ? folder3 : folder2, extension0[j],
							c, fileName, deliveryCheckFrame);
				}
			}
			DeliveryCheckTable00 deliveryCheckTable00;
			if (folderCount == FOLDER_COUNT_3) {
				deliveryCheckTable00 = new DeliveryCheckTable00(folderCount,
						s[0], s[1], s[2], null, deliveryCheckTable01);
			} else {
				deliveryCheckTable00 = new DeliveryCheckTable00(folderCount,
						s[0], s[1], s[2], s[3], deliveryCheckTable01);
			}
			list.add(deliveryCheckTable00);
			// count always equals the list size, and both are reported below.
			count++;
		}
		if (list.isEmpty()) {
			deliveryCheckFrame.warinig(csvFile.getAbsolutePath() + "には有効な設定がありません");
			return null;
		}
		Object[] o = list.toArray();
		// The Object array from toArray is copied into a typed array for the return value.
		DeliveryCheckTable00[] deliveryCheckTable00 = new DeliveryCheckTable00[o.length];
		System.arraycopy(o, 0, deliveryCheckTable00, 0, o.length);
		deliveryCheckFrame.report(csvPath + "　設定行数=" + count);
		deliveryCheckFrame.report(csvPath + "　設定項目数=" + deliveryCheckTable00.length);
		deliveryCheckFrame.report(csvPath + "　リードしました");
		return deliveryCheckTable00;
	}
}
