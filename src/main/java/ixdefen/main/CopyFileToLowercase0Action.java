/*
 * Copies every regular file in one folder into another, renaming each copy either to an
 * all-lowercase name or to an uppercased base name that keeps its extension. processDialog shows
 * the modal settings dialog, while processDialogForBatch loads its settings from an ini file
 * without showing it. After that, process00 hands off through process01, process02, process03 and
 * process10 to processCopy. process02 checks both folders and loops over the files, process10
 * builds the new name, and processCopy copies with either the command helper or the stream helper.
 * A single dialog instance is created lazily, kept in a field and reused, and every later step
 * reads the user's choices from it.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * メニュー「ファイルをコピー(ファイル名を小文字)」
 */
public class CopyFileToLowercase0Action extends WelraTroAction {

	private static final long serialVersionUID = 1;

	/** メニュー名 */
	private static final String MENU_NAME = "ファイルをコピー(ファイル名を小文字)";

	/** ファイルをコピー(ファイル名を小文字)ダイアログ */
	private CopyFileToLowercase0Dialog copyFileToLowercase0Dialog = null;

	/*******************************************************************************
	 * コンストラクタ
	 * @param hasLicense ライセンスが有る
	 * @param appMediator AppMediator
	 ******************************************************************************/
	public CopyFileToLowercase0Action(boolean hasLicense, AppMediator appMediator) {
		super(CopyFileToLowercase0Action.MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/*******************************************************************************
	 * ライセンスのチェックオプション
	 ******************************************************************************/
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK())
			hasLicense = true;

		hasLicense = true;
	}

	/*******************************************************************************
	 * processDialog
	 ******************************************************************************/
	@Override
	public boolean processDialog() {
		//ライセンスのチェックオプション
		processCheckLicense();

		// The caller's class name is passed to the dialog, which combines it with the menu name to
		// pick the settings section that DialogInit reads and writes.
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call. Later calls just reset
		// its OK flag, so the folders and options entered last time are still there.
		if (copyFileToLowercase0Dialog == null) {
			copyFileToLowercase0Dialog = new CopyFileToLowercase0Dialog(CopyFileToLowercase0Action.MENU_NAME, classNameAction, null, appMediator);
			copyFileToLowercase0Dialog.initialize();
			copyFileToLowercase0Dialog.pack();
			copyFileToLowercase0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileToLowercase0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		copyFileToLowercase0Dialog.setVisible(true);
		// The result is false when the user cancels or closes the window, because initialize
		// cleared the flag and only a validated OK sets it.
		if (copyFileToLowercase0Dialog.isOK() == false)
			return false;

		return true;
	}

	/*******************************************************************************
	 * processDialogForBatch
	 ******************************************************************************/
	public void processDialogForBatch(File fileIni, Reportable landReport) {
		//ライセンスのチェックオプション
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// In batch mode the dialog is never shown. Passing fileIni to the constructor makes its
		// first settings read come from that file instead of the default settings.
		if (copyFileToLowercase0Dialog == null) {
			copyFileToLowercase0Dialog = new CopyFileToLowercase0Dialog(CopyFileToLowercase0Action.MENU_NAME, classNameAction, fileIni, appMediator);
			copyFileToLowercase0Dialog.initialize();
			copyFileToLowercase0Dialog.pack();
			copyFileToLowercase0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog reloads all of its controls from the batch file before being reset,
			// so each batch step runs with that file's settings.
			copyFileToLowercase0Dialog.updateIni(true, fileIni);
			copyFileToLowercase0Dialog.initialize();
		}
	}

	/*******************************************************************************
	 * 処理
	 ******************************************************************************/
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewAreaAllObjectRect) {
		// The result is true even when process02 stopped early after reporting a warning.
		process01(checkInfo0, checkInfo1, viewAreaAllObjectRect);
		return true;
	}

	/*******************************************************************************
	 * 処理すべて
	 ******************************************************************************/
	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewAreaAllObjectRect) {
		process02(checkInfo0, checkInfo1, viewAreaAllObjectRect);
	}

	/*******************************************************************************
	 * フォルダごと処理
	 ******************************************************************************/
	public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d viewAreaAllObjectRect) {
		//Open Any
		String openAny = copyFileToLowercase0Dialog.getOpenAny();
		// Each folder check reports a warning and returns before anything is copied. For example,
		// an empty input field stops the run here.
		if ((openAny == null) || (openAny.length() == 0)) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File openAnyFolder = new File(openAny);
		if (openAnyFolder.exists() == false) {
			landReport.report(Reportable.WARNING, openAny + " フォルダがありません");
			return;
		}
		if (openAnyFolder.isDirectory() == false) {
			landReport.report(Reportable.WARNING, openAny + " フォルダではありません");
			return;
		}

		// listFiles gives null if the folder cannot be read, and that case is reported the same
		// way as an empty folder.
		File fileOpenAny[] = openAnyFolder.listFiles();
		if ((fileOpenAny == null) || (fileOpenAny.length == 0)) {
			landReport.report(Reportable.WARNING, openAny + " フォルダにはファイルがありません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力フォルダ " + openAnyFolder.getAbsolutePath());

		//Save Any
		String saveAny = copyFileToLowercase0Dialog.getSaveAny();
		File saveAnyFolder = new File(saveAny);
		if (saveAnyFolder.exists() == false) {
			landReport.report(Reportable.WARNING, saveAny + " フォルダがありません");
			return;
		}
		if (saveAnyFolder.isDirectory() == false) {
			landReport.report(Reportable.WARNING, saveAny + " フォルダではありません");
			return;
		}

		landReport.report(Reportable.REPORT, "出力フォルダ " + saveAnyFolder.getAbsolutePath());

		// These flags are read here only for the report. process10 reads them from the dialog
		// again for every file.
		boolean isL = copyFileToLowercase0Dialog.isProcessToLowercase0();
		boolean isU = copyFileToLowercase0Dialog.isProcessToUppercase0();

		landReport.report(Reportable.REPORT, "ファイル名の英字を小文字にする = " + isL);
		landReport.report(Reportable.REPORT, "ファイル名の英字を大文字にする（拡張子以外） = " + isU);
		landReport.report(Reportable.REPORT, "DOSのCOPYコマンド " + copyFileToLowercase0Dialog.isCommandDos());
		landReport.report(Reportable.REPORT, "ファイルをリードし、保存する " + copyFileToLowercase0Dialog.isCommandStream());

		//測定数
		measureCountAll = fileOpenAny.length;

		//OpenAnyフォルダ内のファイルごと処理
		for (int f = 0; f < fileOpenAny.length; f++) {
			measureCountCurrent = f;
			measureString0 = (f + 1) + " / " + fileOpenAny.length + " " + fileOpenAny[f].getName();

			File openFile = fileOpenAny[f];
			// Subfolders are skipped without recursion, but they still count toward
			// measureCountAll.
			if (openFile.isFile() == false)
				continue;
			//ファイルごと処理
			process03(openFile, saveAnyFolder);
			// Cancellation is checked only after a file has been handled, so the file in progress
			// always finishes first.
			if (measureCanceled == true)
				return;
		}
	}

	/*******************************************************************************
	 * ファイルごと処理
	 ******************************************************************************/
	public void process03(File inFile, File outFolder) {
		process10(inFile, outFolder);
	}

	/*******************************************************************************
	 * ファイル名を変換してコピーする
	 ******************************************************************************/
	public void process10(File inFile, File outFolder) {
		boolean isL = copyFileToLowercase0Dialog.isProcessToLowercase0();
		boolean isU = copyFileToLowercase0Dialog.isProcessToUppercase0();

		String fileName = inFile.getName();
		String outFileName;

		// Lowercase takes priority if both flags were set. For example, "Map_A.TXT" becomes
		// "map_a.txt".
		if (isL == true) {
			outFileName = fileName.toLowerCase();
		} else if (isU == true) {
			// Only the base name is uppercased and the extension is appended unchanged. If the
			// helpers split "data.csv" into "data" and "csv", the copy is named "DATA.csv".
			String bodyName = StringUtil.getBodyName(fileName);
			String ext = StringUtil.getExtension(fileName);
			outFileName = bodyName.toUpperCase() + "." + ext;
		} else {
			// With neither option selected, the file is only written to the error log and is not
			// reported to landReport.
			ErrorLog.println("CopyFileToLowercase0Action::process10 unknown process");
			return;
		}

		// The copy goes directly into the output folder under the converted name.
		File outFile = new File(outFolder, outFileName);

		processCopy(inFile, outFile);
	}

	/*******************************************************************************
	 * ファイルをコピーする
	 ******************************************************************************/
	private boolean processCopy(File inFile, File outFile) {
		if (copyFileToLowercase0Dialog.isCommandDos() == true) {
			// A nonzero result from the command copy is treated as failure.
			int ret = Util.copyFileCmd(inFile, outFile);
			if (ret != 0) {
				// A failure reports a warning, brings the last report row into view and returns
				// false. Only successful copies reach reportSave below.
				landReport.report(Reportable.WARNING, outFile.getName() + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		} else {
			String inFilePath = inFile.getAbsolutePath();
			String outFilePath = outFile.getAbsolutePath();
			// The stream helper is given absolute paths and signals failure by returning false.
			if (Util.copyFileStream(inFilePath, outFilePath) == false) {
				landReport.report(Reportable.WARNING, outFile.getName() + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		}
		//コピーファイルをレポート
		landReport.reportSave(outFile);
		return true;
	}
}
