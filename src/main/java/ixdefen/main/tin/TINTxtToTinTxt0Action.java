/*
 * Filters TIN text files from an input folder into an output folder, one file at a time.
 * processDialog checks the licence, shows the options dialog and validates both folders. process00
 * then runs the chain process01 to process03: it reports the chosen options and loops over the
 * .txt files. Each file goes either to process10, which drops degenerate and steep triangles, or
 * to process20, which drops duplicate triangles. The dialog field and hasLicense are both set in
 * processDialog, and the later steps read them, so processDialog must run before process00.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointCorrect;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 入力フォルダ内のTIN(.txt)ファイルを読み込み、傾斜が急なポリゴンまたは同じ三角形を削除して
 * 出力フォルダへTIN(.txt)として保存する。
 */
public class TINTxtToTinTxt0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN(.txt)からTIN(.txt)";

	/**
	 * Built lazily on the first processDialog call and reused afterwards; process02, process03 and
	 * process10 read their options from it, so it must be non-null before process00 runs.
	 */
	private TINTxtToTinTxt0Dialog tinTxtToTinTxt0Dialog;

	public TINTxtToTinTxt0Action(final AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 */
	@Override
	public boolean processDialog() {
		// hasLicense is stored here and read later by process01 for a warning, by process10 as the
		// inverted isSaveWithoutLicense flag, and by process20 as is.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else {
			appMediator.showWarningDialog(menuName, //
					"ライセンスがないので、一部の三角ポリゴンしか保存しません");
			hasLicense = false;
		}

		final LandFrame landFrame = appMediator.getLandFrame();
		// The first call creates, sizes and centres the dialog; later calls only re-initialize it,
		// so a position the user moved it to is kept.
		if (tinTxtToTinTxt0Dialog == null) {
			tinTxtToTinTxt0Dialog = new TINTxtToTinTxt0Dialog(MENU_NAME, appMediator);
			tinTxtToTinTxt0Dialog.initialize();
			tinTxtToTinTxt0Dialog.pack();
			tinTxtToTinTxt0Dialog.setLocationToCenter(landFrame);

		} else {
			tinTxtToTinTxt0Dialog.initialize();
		}
		tinTxtToTinTxt0Dialog.setVisible(true);

		// 以降がＯＫ時の処理
		if (!tinTxtToTinTxt0Dialog.isOK()) {
			return false;
		}

		// 入力フォルダの存在を確認
		final String openTxt = tinTxtToTinTxt0Dialog.getOpenTxt();
		final File openTxtFile = new File(openTxt);
		if (!openTxtFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		} else if (!openTxtFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}

		// 入力フォルダ内のファイル数を確認
		final File[] fileArray = openTxtFile.listFiles();
		// listFiles returns null when the folder cannot be read, so null and empty are both
		// rejected; this counts every file, and process03 filters for .txt again.
		if ((fileArray == null) || (fileArray.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}

		// 出力フォルダの存在を確認
		final String saveTxt = tinTxtToTinTxt0Dialog.getSaveTxt();
		final File saveTxtFile = new File(saveTxt);
		if (!saveTxtFile.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveTxt + "]がありません");
			return false;
		} else if (!saveTxtFile.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveTxt + "]はフォルダではありません");
			return false;
		}

		// ダイアログ処理が完了しメインプロセスを起動する
		return true;
	}

	/**
	 * 実際に処理をする。
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo0, final CheckInfo checkInfo1, final Rect3d mapRangeRect3d) {
		// The result is true whatever happens to the individual files; failures are only reported
		// through landReport or ErrorLog.
		process01(checkInfo0, checkInfo1);
		return true;
	}

	private void process01(final CheckInfo checkInfo0, //
			final CheckInfo checkInfo1) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}
		process02(checkInfo0, checkInfo1);
	}

	private void process02(final CheckInfo checkInfo0, //
			final CheckInfo checkInfo1) {
		final boolean processRemoveSteepSlope = tinTxtToTinTxt0Dialog.isProcessRemoveSteepSlope();
		landReport.report(Reportable.REPORT, "傾斜が急なポリゴンを削除 = " + processRemoveSteepSlope);

		if (processRemoveSteepSlope) {
			final double processRemoveSteepSlopeValue = tinTxtToTinTxt0Dialog.getProcessRemoveSteepSlope();
			landReport.report(Reportable.REPORT, " " + processRemoveSteepSlopeValue + " 度以上");
		}

		final boolean processRemoveSameTriangle = //
				tinTxtToTinTxt0Dialog.isProcessRemoveSameTriangle();
		landReport.report(Reportable.REPORT, "同じ三角形を削除 = " + processRemoveSameTriangle);

		appMediator.showReportLastRow();

		process03(checkInfo0, checkInfo1);
	}

	/**
	 * 入出力ファイルを一つずつ処理する
	 * 
	 * @param checkInfo0
	 * @param checkInfo1
	 */
	private void process03(final CheckInfo checkInfo0, //
			final CheckInfo checkInfo1) {
		final File openTxtFile = new File(tinTxtToTinTxt0Dialog.getOpenTxt());
		final File saveTxtFolder = new File(tinTxtToTinTxt0Dialog.getSaveTxt());

		// A null listing ends processing without writing anything.
		final File[] fileArray = TXTFileUtil.listupTxtFiles(openTxtFile, landReport);
		if (fileArray == null) {
			return;
		}

		final boolean isProcessRemoveSteepSlope = tinTxtToTinTxt0Dialog.isProcessRemoveSteepSlope();
		final boolean isProcessRemoveSameTriangle = tinTxtToTinTxt0Dialog.isProcessRemoveSameTriangle();

		// Progress uses a zero-based current index but a one-based label, e.g. the second of 5
		// files sets measureCountCurrent to 1 and the label to "2 / 5 name".
		measureCountAll = fileArray.length;
		for (int fileCount = 0; fileCount < fileArray.length; fileCount++) {
			measureCountCurrent = fileCount;
			measureString1 = (fileCount + 1) + " / " + fileArray.length + " " + fileArray[fileCount].getName();

			if (StringUtil.isSameExtension(fileArray[fileCount].getName(), "txt")) {
				// Steep-slope removal takes precedence: with both options checked, only process10
				// runs and duplicates stay; with neither checked, the first .txt file logs an
				// error and the whole loop stops.
				if (isProcessRemoveSteepSlope) {
					process10(fileArray[fileCount], saveTxtFolder);
				} else if (isProcessRemoveSameTriangle) {
					process20(fileArray[fileCount], //
							checkInfo0, checkInfo1, saveTxtFolder);
				} else {
					ErrorLog.println("TINTxtToTinTxt0Action::process03 unknown process");
					return;
				}
			}
			// Cancellation is checked only between files, so a file already started is finished
			// first.
			if (measureCanceled) {
				break;
			}
		}

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	/**
	 * 面積が0の三角ポリゴンと、傾斜角が指定値以上の三角ポリゴンを除いて保存する
	 *
	 * @param txtFile
	 * @param saveTxtFolder
	 */
	private void process10(final File txtFile, final File saveTxtFolder) {
		final TriPoint[] triPointArray = TINTxtReader.createTriPointArray(txtFile, landReport, true);
		if (triPointArray == null) {
			return;
		}

		int removeCount = 0;
		int steepSlopeCount = 0;
		int savePointCount = 0;

		final double processRemoveSteepSlopeValue = tinTxtToTinTxt0Dialog.getProcessRemoveSteepSlope();
		final ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(triPointArray.length);
		for (int triPointCount = 0; triPointCount < triPointArray.length; triPointCount++) {
			// 面積が0である
			if (triPointArray[triPointCount].getArea3D() == 0) {
				removeCount++;
			}
			// 傾斜角度が指定された値以上である
			else if (Math.toDegrees(triPointArray[triPointCount].getSlopeAngle()) >= processRemoveSteepSlopeValue) {
				steepSlopeCount++;
			} else {
				triPointList.add(triPointArray[triPointCount]);
				savePointCount++;
			}

		}

		// When no triangle survives, no output file is written for this input.
		if (savePointCount == 0) {
			landReport.report(Reportable.WARNING, txtFile.getAbsolutePath() + "については保存できる三角ポリゴンがありません");
			return;
		}

		// The flag is read from the source file and passed to the writer so the output keeps the
		// same coordinate-code form.
		final boolean isFirstClassCoordCode = TXTFileUtil.isTinTxtFile_10(txtFile, landReport);
		// 保存 タイトルはファイル名
		final File saveTxtFile = new File(saveTxtFolder, txtFile.getName());
		final TINTxtWriter tinSaver = new TINTxtWriter(triPointList);
		// This writer takes the inverted licence flag, whereas TINTxtWriterUtil.saveTinTxt in
		// process20 takes hasLicense directly.
		final boolean isSaveWithoutLicense = !hasLicense;
		if (tinSaver.writeTxtFile(saveTxtFile.getAbsolutePath(), //
				true, false, isFirstClassCoordCode, landReport, isSaveWithoutLicense)) {
			landReport.report(Reportable.GOODNEWS, "保存 " + saveTxtFile.getAbsolutePath() + " 縮退したポリゴン数=" + removeCount //
					+ " 傾斜角" + processRemoveSteepSlopeValue + "度以上のポリゴン数=" + steepSlopeCount //
					+ " 保存したポリゴン数=" + savePointCount);
		}
	}

	/**
	 * 同じ三角形を削除して保存する
	 *
	 * @param txtFile
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param saveTxtFolder
	 */
	private void process20(final File txtFile, //
			final CheckInfo checkInfo0, final CheckInfo checkInfo1, //
			final File saveTxtFolder) {
		final TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(txtFile, landReport, true);
		if (triPoint0 == null) {
			return;
		}
		Chk.wrt("TINTxtToTinTxt0Action::process20 triPoint0.length = " //
				+ Fmt.insertComma(triPoint0.length));

		// 同じ三角形を削除
		final TriPoint[] triPoint1 = TriPointCorrect.processDeleteSameTriangle(//
				triPoint0, checkInfo0, checkInfo1);
		if (triPoint1 == null) {
			ErrorLog.println("TINTxtToTinTxt0Action::process20 triPoint1 is null");
			return;
		}
		Chk.wrt("TINTxtToTinTxt0Action::process20 triPoint1.length = " //
				+ Fmt.insertComma(triPoint1.length));

		// The removed count is the length difference, e.g. 1,000 triangles read and 940 kept gives
		// 60.
		final int removeCount = triPoint0.length - triPoint1.length;
		landReport.report(Reportable.REPORT, " 削除した三角形の数 = " + Fmt.insertComma(removeCount));

		// 保存 タイトルはファイル名
		final File saveTxtFile = new File(saveTxtFolder, txtFile.getName());
		final boolean isFirstClassCode = TXTFileUtil.isTinTxtFile_10(txtFile, landReport);
		Chk.wrt("TINTxtToTinTxt0Action::process20 isFirstClassCode = " //
				+ isFirstClassCode);

		TINTxtWriterUtil.saveTinTxt(triPoint1, saveTxtFile, //
				isFirstClassCode, hasLicense, landReport);
	}
}
