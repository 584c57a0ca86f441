/*
 * Copies every regular file in a chosen input folder into an output folder, rewriting the first
 * _0.5g. in each name to _05g. or the reverse, as chosen in the dialog. processDialog or
 * processDialogForBatch must run first, because they create the single CopyFileToZeroFive0Dialog
 * that process02 and the methods below read the folders, direction and copy method from. Control
 * then passes process00 → process01 → process02, which checks both folders and loops over the
 * files, → process03 → process10, which builds the new name, → processCopy. processCopy copies
 * through Util and reports each success or failure to landReport.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * フォルダ内のファイルをコピーして名前変更する。
 */
public class CopyFileToZeroFive0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー用文字列。
	 */
	private static final String MENU_NAME = "ファイルをコピー(_0.5g,_05g)";
	
	/**
	 * ダイアログ。
	 */
	private CopyFileToZeroFive0Dialog copyFileToZeroFive0Dialog;

	/**
	 * ファイル名の _0.5g. を検索する。
	 */
	private final String UNDERBAR_ZERO_DOT_FIVE_G_DOT = "_0.5g.";
	
	/**
	 * ファイル名の _05g. を検索する。
	 */
	private final String UNDERBAR_ZERO_FIVE_G_DOT = "_05g.";
	
	/**
	 * コンストラクタ。
	 * @param hasLicense ライセンスがあるか
	 */
	public CopyFileToZeroFive0Action(boolean hasLicense, AppMediator appMediator) {
		
		super(MENU_NAME, appMediator);

		this.hasLicense = hasLicense;
	}

	/**
	 * ライセンスの確認をする。
	 */
	private void processCheckLicense() {
		
		if (AppOpt.isLicenseOK()) {
			
			hasLicense = true;	
		}
		
		hasLicense = true;
	}
	
	/**
	 * ダイアログを表示する。
	 * @return OK なら true、キャンセルされた場合は false。
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの表示
		
		if (copyFileToZeroFive0Dialog == null) {
			
			// On the first call only, the dialog is built with a null ini file, so its constructor
			// loads settings through DialogInit's no-argument read. pack runs before centering so
			// that setLocationToCenter sees the laid-out size.
			copyFileToZeroFive0Dialog = new CopyFileToZeroFive0Dialog(MENU_NAME, className, null, appMediator);
			copyFileToZeroFive0Dialog.initialize();
			copyFileToZeroFive0Dialog.pack();

			copyFileToZeroFive0Dialog.setLocationToCenter(landFrame);
		}
		else {
			
			// When the dialog is reused, only initialize runs. It clears the previous OK flag, so
			// closing the window without a button counts as cancel, while field values from the
			// last run stay.
			copyFileToZeroFive0Dialog.initialize();
		}
		
		// ダイアログを表示し、キャンセルされたら終了する。

		copyFileToZeroFive0Dialog.setVisible(true);
		
		// The dialog is modal, so setVisible returns only after it has been disposed. isOK is true
		// only when OK passed checkValid.
		if (!copyFileToZeroFive0Dialog.isOK()) {
			
			return false;
		}

		return true;
	}
	
	/**
	 * バッチ処理用にダイアログを準備する。
	 */
	public void processDialogForBatch(File fileIni, Reportable reportParent) {
		
		processCheckLicense();

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの表示
		
		if (copyFileToZeroFive0Dialog == null) {
			
			// The dialog is never shown here; it only holds the settings loaded from fileIni,
			// which process02 later reads.
			copyFileToZeroFive0Dialog = new CopyFileToZeroFive0Dialog(MENU_NAME, className, fileIni, appMediator);
			copyFileToZeroFive0Dialog.initialize();
			copyFileToZeroFive0Dialog.pack();

			copyFileToZeroFive0Dialog.setLocationToCenter(landFrame);
		}
		else {

			// ダイアログの更新
			
			copyFileToZeroFive0Dialog.updateIni(true, fileIni);
			// The updateIni call just above reloads this batch step's ini file into the controls,
			// since the constructor's load runs only on the first call.
			copyFileToZeroFive0Dialog.initialize();
		}
	}
	
	/**
	 * 処理を行う。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoLand, Rect3d rectSelected) {
		
		// Returns true even when process02 stops early on a folder warning or a copy fails; those
		// problems appear only as landReport warnings.
		process01(checkInfo, checkInfoLand, rectSelected);

		return true;
	}

	/**
	 * 処理の実行。
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoLand, Rect3d rectSelected) {
		
		process02(checkInfo, checkInfoLand, rectSelected);
	}
	
	/**
	 * 処理の実行。
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoLand, Rect3d rectSelected) {

		// 「入力フォルダ」を取得する。
		
		String strOpenAny = copyFileToZeroFive0Dialog.getOpenAny();

		// The input checks run in order (empty, missing, not a directory), and each one returns at
		// the first failure without copying anything.
		if ((strOpenAny == null) || (strOpenAny.length() == 0)) {
			
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		
		// フォルダの存在チェック。

		File fileOpenAny = new File(strOpenAny);
		
		if (!fileOpenAny.exists()) {
			
			landReport.report(Reportable.WARNING, strOpenAny + " フォルダがありません");
			return;
		}
		
		if (!fileOpenAny.isDirectory()) {
			
			landReport.report(Reportable.WARNING, strOpenAny + " フォルダではありません");
			return;
		}

		// フォルダ内のファイルの列挙を取得する。

		File[] fileList = fileOpenAny.listFiles();

		// listFiles returns null when the path cannot be listed; that case and an empty folder
		// both end the run with a warning.
		if (fileList == null || fileList.length == 0) {
			
			landReport.report(Reportable.WARNING, strOpenAny + " フォルダにはファイルがありません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenAny.getAbsolutePath());
		
		// 「出力フォルダ」を取得する。
		
		String strSaveAny = copyFileToZeroFive0Dialog.getSaveAny();
		
		// フォルダの存在チェック。

		File fileSaveAny = new File(strSaveAny);
		
		// The output folder must already exist, because nothing here creates it; the dialog's
		// checkValid has already rejected an output folder equal to the input.
		if (!fileSaveAny.exists()) {
			
			landReport.report(Reportable.WARNING, strSaveAny + " フォルダがありません");
			return;
		}
		
		if (!fileSaveAny.isDirectory()) {
			
			landReport.report(Reportable.WARNING, strSaveAny + " フォルダではありません");
			return;
		}

		landReport.report(Reportable.REPORT, "出力フォルダ " + fileSaveAny.getAbsolutePath());

		// 処理設定。

		boolean zeroDotFiveMoveToZeroFive =copyFileToZeroFive0Dialog.isProcessZeroDotFiveToZeroFive(); 
		boolean zeroFiveMoveToZeroDotFive = copyFileToZeroFive0Dialog.isProcessZeroFiveToDotZeroFive();

		landReport.report(Reportable.REPORT, "_0.5g を _05g に変更 = " + zeroDotFiveMoveToZeroFive);
		landReport.report(Reportable.REPORT, "_05g を _0.5g に変更 = " + zeroFiveMoveToZeroDotFive);
		landReport.report(Reportable.REPORT, "DOSのCOPYコマンド " + copyFileToZeroFive0Dialog.isCommandDos());
		landReport.report(Reportable.REPORT, "ファイルをリードし、保存する " + copyFileToZeroFive0Dialog.isCommandStream());
		
		// 全ファイルについて処理する。

		this.measureCountAll = fileList.length;
		
		for (int i = 0; i < fileList.length; i++) {
			
			// measureCountCurrent is 0-based while measureString0 is 1-based: with i = 2 of 10
			// entries it shows "3 / 10 name". The total counts subdirectories too, which are
			// skipped below.
			this.measureCountCurrent = i;
			this.measureString0 = (1 + i) + " / " + fileList.length + " " + fileList[i].getName();
			
			// ディレクトリはスキップする。
			
			if (!fileList[i].isFile()) {
				
				continue;
			}

			process03(fileList[i], fileSaveAny);
	
			// Cancellation is checked only after process03 returns, so the file in progress is
			// always finished first.
			if (measureCanceled) { // キャンセルされた
				
				break;
			}
		}
	}

	/**
	 * ファイル単位での処理。
	 * @param file 対象とするファイル。
	 * @param fileSaveAny 出力先。
	 */
	public void process03(File file, File fileSaveAny) {
		
		process10(file, fileSaveAny);
	}
	
	/**
	 * ファイル単位での処理。
	 * @param file 対象とするファイル。
	 * @param fileSaveAny 出力先。
	 */
	public void process10(File file, File fileSaveAny) {
	
		// The direction is read from the dialog again for every file. Both radio buttons share one
		// ButtonGroup, so at most one of them is selected.
		boolean zeroDotFiveMoveToZeroFive =copyFileToZeroFive0Dialog.isProcessZeroDotFiveToZeroFive(); 
		boolean zeroFiveMoveToZeroDotFive = copyFileToZeroFive0Dialog.isProcessZeroFiveToDotZeroFive();

		// 新しいファイル名。
		
		String newName;
		
		// ファイルのチェックをする。

		String fileName = file.getName();
		String newFileName = fileName;
		
		if (zeroDotFiveMoveToZeroFive) {
			
			// indexOf > 0 requires the token to start after the first character, so a name that
			// begins with _0.5g. keeps its name. For example, map_0.5g.tif becomes map_05g.tif,
			// and a name without the token is copied unchanged.
			if (fileName.indexOf(UNDERBAR_ZERO_DOT_FIVE_G_DOT) > 0) {
	
				newFileName = fileName.replaceFirst(UNDERBAR_ZERO_DOT_FIVE_G_DOT, UNDERBAR_ZERO_FIVE_G_DOT);
			}
		}
		else
		if (zeroFiveMoveToZeroDotFive) {

			if (fileName.indexOf(UNDERBAR_ZERO_FIVE_G_DOT) > 0) {
				
				newFileName = fileName.replaceFirst(UNDERBAR_ZERO_FIVE_G_DOT, UNDERBAR_ZERO_DOT_FIVE_G_DOT);
			}
		}
		else {
			
			// Reached only when neither direction button is selected; in that case the file is not
			// copied.
			ErrorLog.println("CopyFileToZeroFive0Action::process10 unknown process");
			return;
		}
		
		// 新しいファイル名を得る。

		newName = newFileName;

		// ファイルをコピーする。

		File fileCopyTo = new File(fileSaveAny, newName);
		
		// processCopy reports its own failures, so the loop in process02 goes on to the next file
		// either way.
		processCopy(file, fileCopyTo);
	}

	/**
	 * ファイルのコピー実行処理。
	 * @param file 対象とするファイル。
	 * @param fileCopyTo コピー先。
	 * @return true ならば成功。
	 */
	private boolean processCopy(File file, File fileCopyTo) {
		
		// ファイルをコピーする。
		
		if (copyFileToZeroFive0Dialog.isCommandDos()) {

			// DOSコマンドによるコピー。

			if (Util.copyFileCmd(file, fileCopyTo) != 0) {
				
				// copyFileCmd signals success with 0. Any other value is reported as a failure,
				// and appMediator is then asked to show the last report row.
				landReport.report(Reportable.WARNING, 
						fileCopyTo.getName() + "　ファイルのコピーに失敗しました");
				
				appMediator.showReportLastRow();
				
				return false;
			}
		}
		else {
			
			// ファイルのリードと保存。

			if (!Util.copyFileStream(file.getAbsolutePath(), fileCopyTo.getAbsolutePath())) {
				
				landReport.report(Reportable.WARNING, 
						fileCopyTo.getName() + "　ファイルのコピーに失敗しました");

				appMediator.showReportLastRow();
				
				return false;
			}
		}
		
		// Only successful copies reach reportSave, so each written file is recorded once.
		landReport.reportSave(fileCopyTo);
		
		return true;
	}
}
