/*
 * Copies every Nth regular file of an input folder, taken in name order, into an output folder.
 * processDialog or processDialogForBatch builds the dialog once and reuses it, and process00 runs
 * process01, which reads the ratio and both folders from that dialog, so a dialog call must come
 * first. selectThinOut filters and samples the folder listing, and processCopy copies each chosen
 * file either by a command or by stream and reports the result. Progress and cancellation go
 * through the measure fields, updated and checked once per file.
 */
package ixdefen.main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 入力フォルダ内のファイルを名前の順に並べ、N個に1個の割合で間引いて
 * 出力フォルダにコピーするためのAction。
 */
public class CopyFileThinOut0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイルをコピー(間引き)";
	/**
	 * Null until the first dialog call, then reused, so the inputs carry over between runs;
	 * process01 reads all of its settings from it.
	 */
	private CopyFileThinOut0Dialog copyFileThinOut0Dialog; // Dialogのインスタンスを保持する。

	/**
	 * このActionのコンストラクタ。
	 * @param hasLicense ライセンスがある場合true
	 * @param appMediator AppMediator
	 */
	public CopyFileThinOut0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * Can only raise hasLicense to true; a value passed in as true is never cleared here.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示し、OKで閉じられたかどうかを返す。
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only clear its OK
		// state, keeping the previous inputs and position.
		if (copyFileThinOut0Dialog == null) {
			copyFileThinOut0Dialog = new CopyFileThinOut0Dialog(MENU_NAME, className, null, appMediator);
			copyFileThinOut0Dialog.initialize();
			copyFileThinOut0Dialog.pack();
			copyFileThinOut0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileThinOut0Dialog.initialize();
		}
		copyFileThinOut0Dialog.setVisible(true);
		// 以上でダイアログが表示され、OKボタンで抜け出る。
		return copyFileThinOut0Dialog.isOK();
	}

	/**
	 * バッチ実行用。
	 * @param fileBatch 設定ファイル
	 * @param report レポート
	 */
	public void processDialogForBatch(File fileBatch, Reportable report) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Unlike processDialog, the dialog is never shown here. A new dialog gets fileBatch
		// through its constructor, while a reused one reloads it through updateIni(true,
		// fileBatch).
		if (copyFileThinOut0Dialog == null) {
			copyFileThinOut0Dialog = new CopyFileThinOut0Dialog(MENU_NAME, className, fileBatch, appMediator);
			copyFileThinOut0Dialog.initialize();
			copyFileThinOut0Dialog.pack();
			copyFileThinOut0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileThinOut0Dialog.updateIni(true, fileBatch);
			copyFileThinOut0Dialog.initialize();
		}
	}

	/**
	 * コピー処理を実行する。
	 */
	@Override
	public boolean process00(CheckInfo checkInfoMain, CheckInfo checkInfo2nd, Rect3d smallLimit) {
		// Always returns true, even when process01 stops early with a warning; the three
		// parameters are not used.
		process01();
		return true;
	}

	private void process01() {
		int denominator = copyFileThinOut0Dialog.getDenominator();
		// A ratio of 1 would copy every file, so only 2 and above are accepted here, although
		// selectThinOut itself allows 1.
		if (denominator < 2) {
			landReport.report(Reportable.WARNING, "間引きの割合が正しくありません");
			return;
		}
		landReport.report(Reportable.REPORT, "間引き = 1/" + denominator);
		landReport.report(Reportable.REPORT, "DOSのCOPYコマンド = " + copyFileThinOut0Dialog.isCommandDos());
		landReport.report(Reportable.REPORT, "ファイルをリードし、保存する = " + copyFileThinOut0Dialog.isCommandStream());

		// 入力フォルダ
		String inputFolderName = copyFileThinOut0Dialog.getOpenAny();
		if (inputFolderName == null || inputFolderName.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File inputFolder = new File(inputFolderName);
		if (!inputFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, inputFolderName + " フォルダがありません");
			return;
		}
		// listFiles gives null when the path cannot be listed; selectThinOut turns that into an
		// empty array, so both cases end in the no-files warning.
		File[] files = selectThinOut(inputFolder.listFiles(), denominator);
		if (files.length == 0) {
			landReport.report(Reportable.WARNING, inputFolderName + " フォルダにはファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

		// 出力フォルダ
		String outputFolderName = copyFileThinOut0Dialog.getSaveAny();
		File outputFolder = new File(outputFolderName);
		if (!outputFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, outputFolderName + " フォルダがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());

		int countCopy = 0;
		measureCountAll = files.length;
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			// The copy keeps the input file name inside the output folder; a failed copy is
			// reported inside processCopy and the loop goes on to the next file.
			if (processCopy(files[i], new File(outputFolder, files[i].getName()))) {
				countCopy++;
			}
			// Cancellation is checked after the current copy ends, so the file in progress is
			// never cut off.
			if (measureCanceled) {
				break; // 中断
			}
		}
		landReport.report(Reportable.REPORT, "コピーしたファイル数 = " + countCopy);
	}

	/**
	 * 間引いてコピーするファイルを選ぶ。
	 * フォルダを除いたファイルを名前の順に並べ、先頭から denominator 個ごとに1個を選ぶ
	 * (1番目、denominator+1番目、…)。
	 * @param files フォルダ直下のファイル (null 可)
	 * @param denominator 間引きの割合 1/denominator の分母 (2以上)
	 * @return 選んだファイル (ない場合は長さ0)
	 */
	static File[] selectThinOut(File[] files, int denominator) {
		if (files == null || denominator < 1) {
			return new File[0];
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				list.add(files[i]);
			}
		}
		File[] sorted = list.toArray(new File[list.size()]);
		// File.compareTo orders by path name using the platform's rules, for example ignoring case
		// on Windows.
		Arrays.sort(sorted);
		ArrayList<File> selected = new ArrayList<File>(sorted.length / denominator + 1);
		// Example: 7 files and denominator 3 select indices 0, 3 and 6, giving 3 files, which
		// matches the capacity 7 / 3 + 1 = 3.
		for (int i = 0; i < sorted.length; i += denominator) {
			selected.add(sorted[i]);
		}
		return selected.toArray(new File[selected.size()]);
	}

	private boolean processCopy(File inputFile, File outputFile) {
		boolean isOk;
		if (copyFileThinOut0Dialog.isCommandDos()) {
			// The command path counts a return value of 0 as success and any other value as
			// failure.
			isOk = (Util.copyFileCmd(inputFile, outputFile) == 0);
		} else {
			isOk = Util.copyFileStream(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
		}
		if (!isOk) {
			landReport.report(Reportable.WARNING, outputFile.getName() + "　ファイルのコピーに失敗しました");
			appMediator.showReportLastRow();
			return false;
		}
		// Only successful copies are recorded as saved files.
		landReport.reportSave(outputFile);
		return true;
	}
}
