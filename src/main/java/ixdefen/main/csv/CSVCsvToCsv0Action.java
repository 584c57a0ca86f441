/*
 * Converts every file with the chosen extension in an input folder into a file of the same name in
 * an output folder, rearranging the columns of each line. processDialog shows one reused options
 * dialog and reports whether OK was pressed. process00 then runs process01, which checks both
 * folders, reads the options from that same dialog and sends each file to convertFile, which
 * passes its lines one by one through convertLine. Progress and cancellation go through the
 * measure fields, and results go to landReport.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * CSV→CSV(列の入れ替え)処理クラス<br>
 * 入力フォルダのCSV形式ファイルの各行の列を入れ替え(あるいは連番の列を挿入し)、
 * 指定の区切り文字で出力フォルダに同じ名前で保存する。
 */
public class CSVCsvToCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからCSV(列を入れ替える)";

	/** 同じ順序 (区切り文字だけを変更する) */
	static final int PROCESS_SAME_ORDER = 0;
	/** 1列目と2列目を入れ替える */
	static final int PROCESS_12_TO_21 = 1;
	/** 1-2-3-4列を2-3-4-1に入れ替える */
	static final int PROCESS_ABCD_BCDA = 2;
	/** 1列目に、1からの連番の列を挿入する */
	static final int PROCESS_INSERT_ID_FROM_1 = 3;

	/** ダイアログ */
	private CSVCsvToCsv0Dialog csvCsvToCsv0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param appMediator AppMediator
	 */
	public CSVCsvToCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The license is checked again on every showing, so a license set after construction takes
		// effect; this line only ever turns the flag on.
		if (AppOpt.isLicenseOK()) hasLicense = true;

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just reset it, so the
		// previous entries stay on screen.
		if (csvCsvToCsv0Dialog == null) {
			csvCsvToCsv0Dialog = new CSVCsvToCsv0Dialog(MENU_NAME, appMediator);
			csvCsvToCsv0Dialog.initialize();
			csvCsvToCsv0Dialog.pack();
			csvCsvToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			csvCsvToCsv0Dialog.initialize();
		}
		csvCsvToCsv0Dialog.setVisible(true);
		return csvCsvToCsv0Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// A missing license only adds a warning; the conversion still runs and true is always
		// returned.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process01();
		return true;
	}

	/**
	 * 入力フォルダのファイルを変換する
	 */
	private void process01() {
		String openCsv = csvCsvToCsv0Dialog.getOpenCsv();
		File openFolder = new File(openCsv);
		if (!openFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
			return;
		}
		String saveCsv = csvCsvToCsv0Dialog.getSaveCsv();
		File saveFolder = new File(saveCsv);
		if (!saveFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveCsv + "]がありません");
			return;
		}
		String extension = "csv";
		// The checks run in order, so dat wins over txt if both report true; when neither does,
		// csv is used.
		if (csvCsvToCsv0Dialog.isExtensionTxt()) extension = "txt";
		if (csvCsvToCsv0Dialog.isExtensionDat()) extension = "dat";

		File[] files = openFolder.listFiles();
		ArrayList<File> list = new ArrayList<File>();
		// listFiles returns null when the path cannot be listed, which is treated like an empty
		// folder and leads to the warning below.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), extension)) {
					list.add(files[i]);
				}
			}
		}
		if (list.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

		int process = PROCESS_SAME_ORDER;
		// Later checks override earlier ones, so the last option that reports true wins; when none
		// does, lines keep their order and only the separator changes.
		if (csvCsvToCsv0Dialog.isProcess_12_to_21()) process = PROCESS_12_TO_21;
		if (csvCsvToCsv0Dialog.isProcess_abcd_bcda()) process = PROCESS_ABCD_BCDA;
		if (csvCsvToCsv0Dialog.isProcess_insert_ID_from_1()) process = PROCESS_INSERT_ID_FROM_1;
		String separator = csvCsvToCsv0Dialog.isSeparatorSpace() ? " " : ",";

		for (int i = 0; i < list.size(); i++) {
			File openFile = list.get(i);
			measureString0 = (i + 1) + " / " + list.size() + " " + openFile.getName();
			convertFile(openFile, new File(saveFolder, openFile.getName()), process, separator);
			// Cancellation is checked after each file, so a cancelled file has already been closed
			// and reported inside convertFile.
			if (measureCanceled) break;
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 1ファイルを変換する
	 */
	private void convertFile(File openFile, File saveFile, int process, String separator) {
		measureCountAll = openFile.length();
		measureCountCurrent = 0;
		int count = 0;
		try {
			// Comparing canonical paths catches the same file reached through different paths;
			// opening it with FileOutputStream would truncate the input before it was read.
			if (saveFile.getCanonicalFile().equals(openFile.getCanonicalFile())) {
				landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "は入力ファイルと同じです");
				return;
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "の保存でエラーが発生しました");
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(openFile));
				PrintStream ps = new PrintStream(new FileOutputStream(saveFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Two is added per line for the stripped line break; the length counts characters
				// rather than bytes, so the progress is only approximate.
				measureCountCurrent += line.length() + 2;
				// count + 1 is the number this line gets if it has items: for the lines "a", "",
				// "b" the ids are 1 and 2, and the blank line is written empty.
				String converted = convertLine(line, process, separator, count + 1);
				// 項目のない行はそのまま空行にし、連番を進めない
				if (converted.length() > 0) {
					count++;
				}
				ps.println(converted);
				// On cancel the loop stops early; try-with-resources still closes the partial
				// output, which is reported below with the lines written so far.
				if (measureCanceled) break;
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "の保存でエラーが発生しました");
			return;
		}
		landReport.reportSave(saveFile, "行数=" + count);
	}

	/**
	 * 1行を変換する (区切りはカンマ、空白、タブ)
	 * @param line 入力の行
	 * @param process 処理 (PROCESS_...)
	 * @param separator 出力の区切り文字
	 * @param id 連番 (PROCESS_INSERT_ID_FROM_1 の場合、先頭の列に出力する)
	 * @return 変換した行、項目のない行は空文字
	 */
	static String convertLine(String line, int process, String separator, int id) {
		String[] items = StringUtil.parseAnyToString(line, ", \t");
		// A line with no items returns "", which convertFile uses to leave its id counter
		// unchanged.
		if (items == null || items.length == 0) {
			return "";
		}
		ArrayList<String> out = new ArrayList<String>(items.length + 1);
		for (int i = 0; i < items.length; i++) {
			out.add(items[i]);
		}
		switch (process) {
		case PROCESS_12_TO_21:
			// 2列に満たない行はそのまま
			if (out.size() >= 2) {
				// For [a, b, c], remove(1) leaves [a, c] and returns b, which goes to the front:
				// [b, a, c].
				out.add(0, out.remove(1));
			}
			break;
		case PROCESS_ABCD_BCDA:
			// 4列に満たない行はそのまま、5列目以降はそのまま後ろに付ける
			if (out.size() >= 4) {
				// For [a, b, c, d, e], remove(0) leaves [b, c, d, e], and inserting a at index 3
				// gives [b, c, d, a, e].
				out.add(3, out.remove(0));
			}
			break;
		case PROCESS_INSERT_ID_FROM_1:
			out.add(0, Integer.toString(id));
			break;
		default:
			break;
		}
		// Items were split on comma, space and tab, so none of them contains the output separator
		// and no quoting is needed.
		return String.join(separator, out);
	}
}
