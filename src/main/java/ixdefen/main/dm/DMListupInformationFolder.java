/*
 * Scans a DM folder tree in two passes: the first counts the .dm and .kih files for the progress
 * display, the second reads each file and collects CSV rows through the subclass's listup.
 * Subclasses supply the folder, the output path, the header and the row format. Rows from all
 * files build up in rowList and are written once at the end by saveCsv. The count and the rows are
 * reset after every run, even when the run ends with an error.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * フォルダ内のDMファイル(.dmと.kih)を順に読み、ファイルごとの情報の一覧をCSVファイルに保存する
 * 「DMの情報を調べる」の共通部分
 */
abstract class DMListupInformationFolder extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** フォルダ内のDMファイルの数 */
	private int countDmFile;

	/** CSVの行 (ファイルごと) */
	private final ArrayList<String> rowList = new ArrayList<String>();

	DMListupInformationFolder(String menuName, boolean hasLicense, AppMediator appMediator) {
		super(menuName, hasLicense, appMediator);
	}

	/**
	 * ライセンスがある場合も、無い場合も、動作は同じ
	 */
	void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		hasLicense = true;
	}

	/** DMファイルのフォルダ */
	abstract String getOpenDm();

	/** 保存するCSVファイル */
	abstract String getSaveCsv();

	/**
	 * 読み込んだDMの情報を集める
	 * @return CSVの行 (先頭のファイル名の列は除く)
	 */
	abstract ArrayList<String> listup(DMData dmData);

	/** CSVの見出し行 */
	abstract String[] getHeader();

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		try {
			process01();
		} finally {
			// Reset in finally so the next run starts from zero, even if an error such as
			// OutOfMemoryError leaves process01.
			countDmFile = 0;
			rowList.clear();
		}
		return true;
	}

	private void process01() {
		String openDm = getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			landReport.report(Reportable.WARNING, "DMのフォルダが指定されていません");
			return;
		}
		File folder = new File(openDm);
		if (!folder.exists()) {
			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " DMのフォルダありません");
			return;
		}
		landReport.report(Reportable.REPORT, "フォルダ... " + folder.getAbsolutePath());
		// 進捗の総数を先に数える
		countDmFile = 0;
		// The count pass fills countDmFile, so the progress total is known before any file is
		// read.
		scanFolder(folder, true);
		landReport.report(Reportable.REPORT, "DMファイルの総数 = " + Fmt.insertComma(countDmFile));
		appMediator.showReportLastRow();
		measureCountAll = countDmFile;
		measureCountCurrent = 0;
		try {
			scanFolder(folder, false);
		} catch (OutOfMemoryError e) {
			// それまでの結果を保存してから再スローする
			System.gc();
			saveCsv(e);
			throw e;
		}
		saveCsv(null);
	}

	/**
	 * フォルダ以下のDMファイルを数える、あるいは読んで情報を集める
	 */
	private void scanFolder(File folder, boolean countOnly) {
		File[] files = folder.listFiles();
		// listFiles returns null for a folder it cannot list; that folder is treated as empty.
		if (files == null) {
			return;
		}
		// The cancel flag is tested before each entry, and nested calls test it too, so a cancel
		// stops the whole tree.
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			if (files[i].isDirectory()) {
				scanFolder(files[i], countOnly);
				continue;
			}
			String name = files[i].getName();
			if (!StringUtil.isSameExtension(name, "dm") && !StringUtil.isSameExtension(name, "kih")) {
				continue;
			}
			if (countOnly) {
				countDmFile++;
				continue;
			}
			measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + files[i].getAbsolutePath();
			landReport.reportOpen(files[i], "...");
			DMData dmData = DMReadAction.createDmData(files[i], appMediator);
			// Counted even when reading fails, so the progress still reaches the total.
			measureCountCurrent++;
			if (dmData == null) {
				continue;
			}
			ArrayList<String> rows = listup(dmData);
			for (int j = 0; j < rows.size(); j++) {
				// The absolute path fills the first header column, ファイル.
				rowList.add(files[i].getAbsolutePath() + "," + rows.get(j));
			}
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 情報の一覧をCSVファイルに保存する (行がなければ保存しない)
	 * @param e メモリ不足で中断した場合のOutOfMemoryError。それ以外はnull
	 */
	private void saveCsv(OutOfMemoryError e) {
		String saveCsv = getSaveCsv();
		// No file is written when no path is set or nothing was collected.
		if (saveCsv == null || saveCsv.length() == 0 || rowList.isEmpty()) {
			return;
		}
		if (!StringUtil.isSameExtension(saveCsv, "csv")) {
			// A name like "result" becomes "result.csv".
			saveCsv += ".csv";
		}
		File file = new File(saveCsv);
		PrintStream printStream = null;
		try {
			// An existing file at this path is overwritten.
			printStream = new PrintStream(new FileOutputStream(file));
			String[] header = getHeader();
			for (int i = 0; i < header.length; i++) {
				printStream.println(header[i]);
			}
			for (int i = 0; i < rowList.size(); i++) {
				printStream.println(rowList.get(i));
			}
			if (e != null) {
				printStream.println("メモリ不足で、中断しました");
			}
			// Notes after the rows mark output that was cut short by a cancel or by lack of
			// memory.
			if (measureCanceled) {
				printStream.println("キャンセルボタンで、中断しました");
			}
			landReport.reportSave(file, "データの行数=" + Fmt.insertComma(rowList.size()));
		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 保存のため開くことができません");
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}
}
