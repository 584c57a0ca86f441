/*
 * Copies files with one chosen extension from an input folder onto same-named files that already
 * exist in an output folder, but only when the source's last-modified time is later. processDialog
 * or processDialogForBatch must run first, because every later step reads its options from the
 * dialog they create. A run goes process00 → process01 → process02 (reads and reports options) →
 * process03 (checks folders) → process04 (walks the tree) → process05 (compares times, then lists
 * or overwrites) → processCopy. The shared counter_private counts the newer files found and is
 * printed at the end of process03.
 */
package ixdefen.main;

import java.io.File;
import java.util.Date;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class CopyFileOverwriteNewer0Action extends WelraTroAction {

	private static final long	serialVersionUID = 1L;

	private static final String	MENU_NAME = "ファイルをコピー(新しいファイルのみ上書き)";

	/**
	 * Created on the first dialog call and reused after that, so the options chosen last time stay
	 * in place until initialize runs again.
	 */
	private CopyFileOverwriteNewer0Dialog		copyFileOverwriteNewer0Dialog;

	/**
	 * Counts the source files found to be newer during one run, whether they were only listed,
	 * copied or failed to copy.
	 */
	private int			counter_private = 0;

	public CopyFileOverwriteNewer0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (copyFileOverwriteNewer0Dialog == null) {
			copyFileOverwriteNewer0Dialog = new CopyFileOverwriteNewer0Dialog(MENU_NAME, className, null, appMediator);
			copyFileOverwriteNewer0Dialog.initialize();
			copyFileOverwriteNewer0Dialog.pack();
			copyFileOverwriteNewer0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileOverwriteNewer0Dialog.initialize();
		}
		copyFileOverwriteNewer0Dialog.setVisible(true);
		if (copyFileOverwriteNewer0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Prepares the same dialog from a setting file without ever showing it; an existing dialog
	 * reloads the file through updateIni before it is initialized.
	 */
	public void processDialogForBatch(File settingFile, Reportable report) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (copyFileOverwriteNewer0Dialog == null) {
			copyFileOverwriteNewer0Dialog = new CopyFileOverwriteNewer0Dialog(MENU_NAME, className, settingFile, appMediator);
			copyFileOverwriteNewer0Dialog.initialize();
			copyFileOverwriteNewer0Dialog.pack();
			copyFileOverwriteNewer0Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileOverwriteNewer0Dialog.updateIni(true, settingFile);
			copyFileOverwriteNewer0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo info, CheckInfo subInfo, Rect3d calcRect) {
		process01(info, subInfo, calcRect);
		return true;
	}

	public void process01(CheckInfo info, CheckInfo subInfo, Rect3d calcRect) {
		// The total is reported inside process03 before this method returns, so clearing the
		// counter in finally loses nothing, and a run that throws still leaves it at zero.
		counter_private = 0;
		try {
			process02(info, subInfo, calcRect);
		} finally {
			counter_private = 0;
		}
	}

	public void process02(CheckInfo info, CheckInfo subInfo, Rect3d calcRect) {
		String extension = copyFileOverwriteNewer0Dialog.getOpenExtension();
		// A null or empty extension ends the run with a warning before any folder is touched.
		if (!(extension != null && extension.length() != 0)) {
			landReport.report(Reportable.WARNING, "拡張子が指定されていません");
			return;
		} else {
			landReport.report(Reportable.REPORT, "拡張子 = " + extension);
		}
		boolean bFolderRecursive = copyFileOverwriteNewer0Dialog.isFolderRecursion();
		landReport.report(Reportable.REPORT, "子フォルダ、孫フォルダ等も対象 = " + bFolderRecursive);

		boolean processListup = copyFileOverwriteNewer0Dialog.isProcessListup();
		boolean processOverwrite = copyFileOverwriteNewer0Dialog.isProcessOverwrite();
		landReport.report(Reportable.REPORT, "処理 : リストアップのみ = " + processListup);
		landReport.report(Reportable.REPORT, "処理 : 上書きする = " + processOverwrite);

		// The listing and overwrite flags are only reported here; process05 reads them again from
		// the dialog for each file.
		process03(extension, info, subInfo);

	}

	public void process03(String extension, CheckInfo info, CheckInfo subInfo) {
		String openAny = copyFileOverwriteNewer0Dialog.getOpenAny();
		if (!(openAny != null && openAny.length() != 0)) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		File openDir = new File(openAny);
		if (!openDir.exists()) {
			landReport.report(Reportable.WARNING, openAny + " フォルダがありません");
			return;
		}
		if (!openDir.isDirectory()) {
			landReport.report(Reportable.WARNING, openAny + " フォルダではありません");
			return;
		}
		File[] fileAttr = openDir.listFiles();
		// listFiles returns null when the folder cannot be read, so an unreadable folder and an
		// empty one both stop the run.
		if (!(fileAttr != null && fileAttr.length != 0)) {
			landReport.report(Reportable.WARNING, openAny + " フォルダにはファイル・ファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + openDir.getAbsolutePath());

		String saveAny = copyFileOverwriteNewer0Dialog.getSaveAny();
		File saveDir = new File(saveAny);
		if (!saveDir.exists()) {
			landReport.report(Reportable.WARNING, saveAny + " フォルダがありません");
			return;
		}
		if (!saveDir.isDirectory()) {
			landReport.report(Reportable.WARNING, saveAny + " フォルダではありません");
			return;
		}

		landReport.report(Reportable.REPORT, "出力フォルダ " + saveDir.getAbsolutePath());
		process04(openDir, extension, saveDir);
		// Printed after the whole recursive walk, so it covers every subfolder that was visited.
		landReport.report(Reportable.REPORT, "ファイル数 = " + Fmt.insertComma(counter_private));
	}

	public void process04(File folderOpenAny, String extension, File folderSaveAny) {
		// The checks are repeated here because this method calls itself for each subfolder it
		// visits.
		if (!folderOpenAny.exists()) {
			ErrorLog.println("CopyFileOverwriteNewer0Action::process04 folderOpenAny not exist " + folderOpenAny.getAbsolutePath());
			return;
		}
		if (!folderSaveAny.exists()) {
			ErrorLog.println("CopyFileOverwriteNewer0Action::process04 folderSaveAny not exist " + folderSaveAny.getAbsolutePath());
			return;
		}
		if (!folderOpenAny.isDirectory()) {
			ErrorLog.println("CopyFileOverwriteNewer0Action::process04 folderOpenAny not folder " + folderOpenAny.getAbsolutePath());
			return;
		}
		if (!folderSaveAny.isDirectory()) {
			ErrorLog.println("CopyFileOverwriteNewer0Action::process04 folderSaveAny not folder " + folderSaveAny.getAbsolutePath());
			return;
		}
		Chk.wrt("\"CopyFileOverwriteNewer0Action::process04 folderOpenAny = " + folderOpenAny.getAbsolutePath());
		Chk.wrt("\"CopyFileOverwriteNewer0Action::process04 folderSaveAny = " + folderSaveAny.getAbsolutePath());
		File[] fileAttr = folderOpenAny.listFiles();
		if (!(fileAttr != null && fileAttr.length != 0)) {
			return;
		}

		// Subfolders are handled before the files of the current folder. A subfolder is entered
		// only if a folder with the same name already exists on the output side, and no folders
		// are ever created; for example, in/a/x.txt is skipped when out/a does not exist.
		if (copyFileOverwriteNewer0Dialog.isFolderRecursion()) {
			for (int i = 0; i < fileAttr.length; i++) {
				if (fileAttr[i].isDirectory()) {
					String name = fileAttr[i].getName();
					File folderSaveAny2 = new File(folderSaveAny, name);//コピー先フォルダ
					if (folderSaveAny2.exists()) {
						process04(fileAttr[i], extension, folderSaveAny2);
					}
				}
			}
		}
		for (int i = 0; i < fileAttr.length; i++) {
			if (fileAttr[i].isFile()) {
				String fileExtension = StringUtil.getExtension(fileAttr[i].getName());
				// The extension match ignores case, so "TXT" matches "txt". The target must
				// already exist, so a source file with no counterpart is never copied.
				if (fileExtension != null && fileExtension.compareToIgnoreCase(extension) == 0) {
					String name = fileAttr[i].getName();
					File fileSaveAny = new File(folderSaveAny, name);//コピー先ファイル
					if (fileSaveAny.exists()) {
						process05(fileAttr[i], fileSaveAny);
					}
				}
			}
		}
	}

	public void process05(File fileOpenAny, File fileSaveAny) {
		long fileOpenAnyDate = fileOpenAny.lastModified();
		long fileSaveAnyDate = fileSaveAny.lastModified();

		// The comparison is strictly greater, so equal times are skipped; for example, a source
		// and target both stamped 1000 ms leave the file untouched and uncounted.
		if (fileOpenAnyDate > fileSaveAnyDate) {//最終更新日時が新しいファイルのみ処理する場合
			Date fileOpenAnyDate2 = new Date(fileOpenAnyDate);
			Date fileSaveAnyDate2 = new Date(fileSaveAnyDate);

			String openAnyStr = Util.getDateTimeSting(fileOpenAnyDate2);
			String saveAnyStr = Util.getDateTimeSting(fileSaveAnyDate2);

			Chk.wrt("\"CopyFileOverwriteNewer0Action::process05 fileOpenAny = " + fileOpenAny.getAbsolutePath() + " " + (new Date(fileOpenAnyDate)));
			Chk.wrt("\"CopyFileOverwriteNewer0Action::process05 fileSaveAny = " + fileSaveAny.getAbsolutePath() + " " + (new Date(fileSaveAnyDate)));

			boolean processListup = copyFileOverwriteNewer0Dialog.isProcessListup();
			boolean processOverwrite = copyFileOverwriteNewer0Dialog.isProcessOverwrite();
			landReport.report(Reportable.REPORT, fileOpenAny.getAbsolutePath() + " " + openAnyStr);
			// Listing takes precedence over overwriting. If neither option is set, the newer file
			// is reported and counted, and nothing else happens.
			if (processListup) {
				landReport.report(Reportable.ATTENTION, fileSaveAny.getAbsolutePath() + " " + saveAnyStr);

			} else if (processOverwrite) {
				boolean result = processCopy(fileOpenAny, fileSaveAny);
				if (result) {
					// saveAnyStr still holds the target's time from before the copy, so the report
					// shows the time of the file that was replaced.
					landReport.report(Reportable.ATTENTION, fileSaveAny.getAbsolutePath() + " " + saveAnyStr + "　上書きしました");
				} else {
					landReport.report(Reportable.WARNING, fileSaveAny.getAbsolutePath() + " " + saveAnyStr + "　上書きできません");
				}

			}
			// The count goes up even when the copy fails, so it measures newer files found rather
			// than files written.
			counter_private++;
		}
	}

	private boolean processCopy(File fileOpenAny, File fileSaveAny) {
		// The command path treats any nonzero return code as failure, and the stream path relies
		// on the boolean from copyFileStream; either failure also scrolls the report to its last
		// row.
		if (copyFileOverwriteNewer0Dialog.isCommandDos()) {
			int rc = Util.copyFileCmd(fileOpenAny, fileSaveAny);
			if (rc != 0) {
				landReport.report(Reportable.WARNING, (fileSaveAny.getName()) + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		} else {
			boolean result = Util.copyFileStream(fileOpenAny.getAbsolutePath(), fileSaveAny.getAbsolutePath());
			if (!result) {
				landReport.report(Reportable.WARNING, (fileSaveAny.getName()) + "　ファイルのコピーに失敗しました");
				appMediator.showReportLastRow();
				return false;
			}
		}
		// The saved file is recorded only when the copy succeeded.
		landReport.reportSave(fileSaveAny);
		return true;
	}

}
