/*
 * Copies files from one input folder whose base names are sheet names and whose sheet rectangle
 * overlaps a range typed into the dialog. process01 takes the range and folders from the dialog,
 * turns each file name into a rectangle with getSheetRect, tests it with isOverlap and copies the
 * hits through processCopy. getSheetRect and isOverlap are static and package-visible, so the
 * polygon-based copy action reuses them. The dialog must be set up by processDialog or
 * processDialogForBatch before process00 runs.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 入力フォルダ内の、ファイル名が図郭名になっているファイルのうち、
 * 指定した範囲と重なる図郭のファイルを出力フォルダにコピーするためのAction。
 */
public class CopyFileSheet0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイルをコピー(範囲と重なる図郭)";
	private CopyFileSheet0Dialog copyFileSheet0Dialog; // Dialogのインスタンスを保持する。

	/**
	 * このActionのコンストラクタ。
	 * @param hasLicense ライセンスがある場合true
	 * @param appMediator AppMediator
	 */
	public CopyFileSheet0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * Only raises hasLicense to true and never clears it.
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

		// The dialog is built and centered only once; later calls just clear the OK flag.
		// setVisible blocks until OK or Cancel because the dialog is modal.
		if (copyFileSheet0Dialog == null) {
			copyFileSheet0Dialog = new CopyFileSheet0Dialog(MENU_NAME, className, null, appMediator);
			copyFileSheet0Dialog.initialize();
			copyFileSheet0Dialog.pack();
			copyFileSheet0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileSheet0Dialog.initialize();
		}
		copyFileSheet0Dialog.setVisible(true);
		// 以上でダイアログが表示され、OKボタンで抜け出る。
		return copyFileSheet0Dialog.isOK();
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

		// In batch mode nothing is shown: the first call reads fileBatch through the constructor,
		// and later calls re-read it with updateIni.
		if (copyFileSheet0Dialog == null) {
			copyFileSheet0Dialog = new CopyFileSheet0Dialog(MENU_NAME, className, fileBatch, appMediator);
			copyFileSheet0Dialog.initialize();
			copyFileSheet0Dialog.pack();
			copyFileSheet0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileSheet0Dialog.updateIni(true, fileBatch);
			copyFileSheet0Dialog.initialize();
		}
	}

	/**
	 * コピー処理を実行する。
	 */
	@Override
	public boolean process00(CheckInfo checkInfoMain, CheckInfo checkInfo2nd, Rect3d smallLimit) {
		process01();
		return true;
	}

	private void process01() {
		// The range comes straight from the dialog fields; only the dialog's OK check enforces min
		// ≤ max.
		Rect2d range = new Rect2d(copyFileSheet0Dialog.getMinX(), copyFileSheet0Dialog.getMinY(),
				copyFileSheet0Dialog.getMaxX(), copyFileSheet0Dialog.getMaxY());
		boolean is2500Four = copyFileSheet0Dialog.isMapLevel002500Four();
		landReport.report(Reportable.REPORT, "範囲 東西 " + range.minX + ", " + range.maxX + " 南北 " + range.minY + ", " + range.maxY);
		landReport.report(Reportable.REPORT, "地図情報レベル = " + (is2500Four ? "2500の4分割" : "250, 500, 1000, 2500, 5000"));

		// 入力フォルダ
		String inputFolderName = copyFileSheet0Dialog.getOpenAny();
		File inputFolder = new File(inputFolderName);
		if (!inputFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, inputFolderName + " フォルダがありません");
			return;
		}
		// Only the top level of the folder is listed; subfolders are neither searched nor copied.
		File[] files = inputFolder.listFiles();
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, inputFolderName + " フォルダにはファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

		// 出力フォルダ
		String outputFolderName = copyFileSheet0Dialog.getSaveAny();
		File outputFolder = new File(outputFolderName);
		if (!outputFolder.isDirectory()) {
			landReport.report(Reportable.WARNING, outputFolderName + " フォルダがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());

		int countCopy = 0;
		int countNotSheet = 0;
		measureCountAll = files.length;
		// Progress is updated before the isFile test, so directories still count toward
		// measureCountAll.
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			if (!files[i].isFile()) {
				continue;
			}
			// Files whose names give no sheet are counted and reported once at the end, not with
			// one warning each.
			Rect2d sheetRect = getSheetRect(files[i].getName(), is2500Four);
			if (sheetRect == null) {
				countNotSheet++;
			} else if (isOverlap(sheetRect, range)) {
				if (processCopy(files[i], new File(outputFolder, files[i].getName()))) {
					countCopy++;
				}
			}
			// The cancel flag is read after each file, so the copy in progress finishes first.
			if (measureCanceled) {
				break; // 中断
			}
		}
		if (countNotSheet > 0) {
			landReport.report(Reportable.WARNING, "ファイル名が図郭名になっていないファイル数 = " + countNotSheet);
		}
		landReport.report(Reportable.REPORT, "コピーしたファイル数 = " + countCopy);
	}

	/**
	 * ファイル名(拡張子を除く)を図郭名として、図郭の範囲を求める。
	 * @param fileName ファイル名
	 * @param is2500Four 2500の4分割の場合true (それ以外は 250, 500, 1000, 2500, 5000 の図郭名)
	 * @return 図郭の範囲 (図郭名でない場合は null)
	 */
	static Rect2d getSheetRect(String fileName, boolean is2500Four) {
		String sheetName = StringUtil.getBodyName(fileName);
		// A null or empty base name is rejected before SheetUtil is called.
		if (sheetName == null || sheetName.length() == 0) {
			return null;
		}
		if (is2500Four) {
			// Only the 2500 four-way lookup receives an uppercased name; the multi-level lookup
			// gets the base name as it stands.
			return SheetUtil.getSheetRect2500Four(sheetName.toUpperCase(), false);
		}
		return SheetUtil.getSheetRectMultiple(sheetName);
	}

	/**
	 * 図郭と範囲が重なるか (辺で接するだけの場合は重ならない)
	 * @param sheetRect 図郭の範囲
	 * @param range 範囲
	 * @return 重なる場合true
	 */
	static boolean isOverlap(Rect2d sheetRect, Rect2d range) {
		// Strict comparisons mean touching edges do not overlap. For a sheet with X 0–100 and a
		// range with X 100–200, the test range.minX < sheet.maxX (100 < 100) fails, so the file is
		// not copied.
		return sheetRect.minX < range.maxX && range.minX < sheetRect.maxX
				&& sheetRect.minY < range.maxY && range.minY < sheetRect.maxY;
	}

	private boolean processCopy(File inputFile, File outputFile) {
		boolean isOk;
		// No existence check is made here; a zero return from copyFileCmd counts as success.
		if (copyFileSheet0Dialog.isCommandDos()) {
			isOk = (Util.copyFileCmd(inputFile, outputFile) == 0);
		} else {
			isOk = Util.copyFileStream(inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
		}
		if (!isOk) {
			landReport.report(Reportable.WARNING, outputFile.getName() + "　ファイルのコピーに失敗しました");
			// After a failure, the caller's loop continues with the next file; only successful
			// copies are counted.
			appMediator.showReportLastRow();
			return false;
		}
		landReport.reportSave(outputFile);
		return true;
	}
}
