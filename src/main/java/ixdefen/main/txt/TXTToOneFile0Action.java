/*
 * Merges every file with one extension in a chosen folder into a single output file. processDialog
 * (interactive) or processDialogForBatch (driven by an ini file) must run first so that the dialog
 * exists. process00 then calls process01, which checks the folder and output path, reads the
 * format and header row count from the dialog, and passes each sorted file through appendFile into
 * one PrintStream. Only the first file contributes header lines. Progress and cancellation travel
 * through the inherited measure fields.
 */
package ixdefen.main.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 入力フォルダのポイントファイルを1ファイルにまとめる処理クラス<br>
 * ファイル名の順に行を連結する。ヘッダの行は最初のファイルのものだけを出力する
 * (RNDファイルのヘッダは5行)。
 */
public class TXTToOneFile0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ポイントファイルを1ファイルにまとめる";

	/** RNDファイルのヘッダの行数 */
	static final int HEADER_ROW_RND = 5;

	/** ダイアログ */
	private TXTToOneFile0Dialog txtToOneFile0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param appMediator AppMediator
	 */
	public TXTToOneFile0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// A license found at run time overrides the constructor flag, and nothing here sets it
		// back to false.
		if (AppOpt.isLicenseOK()) hasLicense = true;
		// Declining the confirmation cancels before any dialog is built.
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then reused; later calls only run
		// initialize.
		if (txtToOneFile0Dialog == null) {
			txtToOneFile0Dialog = new TXTToOneFile0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			txtToOneFile0Dialog.initialize();
			txtToOneFile0Dialog.pack();
			txtToOneFile0Dialog.setLocationToCenter(landFrame);
		} else {
			txtToOneFile0Dialog.initialize();
		}
		txtToOneFile0Dialog.setVisible(true);
		return txtToOneFile0Dialog.isOK();
	}

	/**
	 * バッチ処理のためにダイアログの設定を読み込む (表示しない)
	 * @param iniFile バッチ処理の設定ファイル
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (AppOpt.isLicenseOK()) hasLicense = true;

		if (txtToOneFile0Dialog == null) {
			txtToOneFile0Dialog = new TXTToOneFile0Dialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			txtToOneFile0Dialog.initialize();
			txtToOneFile0Dialog.pack();
			txtToOneFile0Dialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			// On reuse, the given ini file is applied to the existing dialog before initialize, so
			// each batch run can use its own settings file.
			txtToOneFile0Dialog.updateIni(true, iniFile);
			txtToOneFile0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// A missing license only warns; appendFile still runs with limited output.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process01();
		// Always true, even when process01 stops on a warning.
		return true;
	}

	/**
	 * 入力フォルダと出力ファイルを確かめてまとめる
	 */
	private void process01() {
		String openPoint = txtToOneFile0Dialog.getFolderOpenPoint();
		File folder = new File(openPoint);
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openPoint + "]がありません");
			return;
		}
		String saveWhole = txtToOneFile0Dialog.getSaveWhole();
		if (saveWhole == null || saveWhole.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		// Later checks override earlier ones, so rnd wins over dat, which wins over txt; csv is
		// the default when none is set.
		String extension = "csv";
		if (txtToOneFile0Dialog.isFormatTxt()) extension = "txt";
		if (txtToOneFile0Dialog.isFormatDat()) extension = "dat";
		if (txtToOneFile0Dialog.isFormatRnd()) extension = "rnd";
		// RND ignores the dialog value and always skips exactly 5 header rows.
		int headerRow = txtToOneFile0Dialog.isFormatRnd() ? HEADER_ROW_RND : txtToOneFile0Dialog.getHeaderRow();

		File[] files = folder.listFiles();
		// The normalized absolute output path lets an output file inside the input folder be left
		// out of its own input.
		Path savePath = new File(saveWhole).toPath().toAbsolutePath().normalize();
		ArrayList<File> list = new ArrayList<File>();
		// listFiles returns null when the folder cannot be listed; the list then stays empty and
		// the warning below is shown.
		if (files != null) {
			Arrays.sort(files);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), extension)
						&& !files[i].toPath().toAbsolutePath().normalize().equals(savePath)) {
					list.add(files[i]);
				}
			}
		}
		if (list.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openPoint + "]には拡張子" + extension + "のファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());

		File saveFile = new File(saveWhole);
		int countAll = 0;
		try (PrintStream ps = new PrintStream(new FileOutputStream(saveFile))) {
			for (int i = 0; i < list.size(); i++) {
				measureString0 = (i + 1) + " / " + list.size() + " " + list.get(i).getName();
				// Headers come only from index 0, so if the first file cannot be read, no later
				// file supplies them.
				int count = appendFile(list.get(i), headerRow, i == 0, !hasLicense, ps, this);
				if (count < 0) {
					landReport.report(Reportable.WARNING, list.get(i).getAbsolutePath() + "を読み込めません");
					continue;
				}
				landReport.reportOpen(list.get(i), "行数=" + Fmt.insertComma(count));
				countAll += count;
				// Cancelling keeps the lines already written from the current file in the output.
				if (measureCanceled) break;
				appMediator.showReportLastRow();
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "の保存でエラーが発生しました");
			return;
		}
		landReport.reportSave(saveFile, "行数=" + Fmt.insertComma(countAll));
	}

	/**
	 * 1ファイルの行を出力に追加する
	 * @param file 入力ファイル
	 * @param headerRow ヘッダの行数
	 * @param withHeader ヘッダの行も出力する場合true (最初のファイル)
	 * @param limited ライセンスが無い場合true (Util.isLicense80Output で約80%の行だけ出力する)
	 * @param ps 出力
	 * @param measure 進捗 (null 可)
	 * @return 出力したヘッダ以外の行数、読めない場合 -1
	 */
	static int appendFile(File file, int headerRow, boolean withHeader, boolean limited, PrintStream ps, MeasurableAction measure) {
		if (measure != null) {
			// Progress compares file bytes with line characters plus 2 for an assumed CRLF, so it
			// is only approximate.
			measure.measureCountAll = file.length();
			measure.measureCountCurrent = 0;
		}
		int count = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			int row = 0;
			while ((line = reader.readLine()) != null) {
				if (measure != null) {
					measure.measureCountCurrent += line.length() + 2;
				}
				if (row++ < headerRow) {
					if (withHeader) {
						ps.println(line);
					}
					continue;
				}
				if (!Util.isLicense80Output(row - headerRow - 1, limited)) {
					continue;
				}
				ps.println(line);
				count++;
				// Cancellation is checked only after a line is written.
				if (measure != null && measure.measureCanceled) break;
			}
		} catch (IOException e) {
			// A read error partway through returns -1, but the lines already printed stay in the
			// output.
			return -1;
		}
		return count;
	}
}
