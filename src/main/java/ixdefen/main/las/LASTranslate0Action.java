/*
 * Shifts the X, Y and Z coordinates of every point by offsets typed into a dialog, for one LAS
 * file or for every .las file in a folder, and can save the shifted points as new LAS files.
 * processDialog shows the dialog and, when no license is set, asks first whether to continue.
 * process00 then calls process01, which logs the offsets, and process02, which checks the input
 * and output paths and calls process03 once per file. process03 reads the file, moves its points
 * in memory and saves them only when an output was chosen. All of these read their settings from
 * the dialog field, so processDialog must have created it before process00 runs.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LASTranslate0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "LASのXYZ座標を平行移動";

	/**
	 * Created on the first processDialog call and reused afterwards; process01, process02 and
	 * process03 all read offsets, paths and header options from it.
	 */
	private LASTranslate0Dialog lasTranslate0Dialog;

	public LASTranslate0Action(boolean isLicense0,
			AppMediator appMediator) {
		super(MENU_NAME, isLicense0, appMediator);
	}

	@Override
	public boolean processDialog() {

		// Can only set hasLicense to true; when the check fails, the inherited field keeps
		// whatever value it already had.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// ライセンスなし
		if (hasLicense == false) {
			// 問い合わせ
			if (appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません") == false) {
				// Declining the confirmation ends the action before the dialog is even built or
				// shown.
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		if (lasTranslate0Dialog == null) {
			lasTranslate0Dialog = new LASTranslate0Dialog(MENU_NAME,
					appMediator);

			// initialize runs on both branches, but pack and centering run only at creation, so
			// later openings keep the dialog's current size and position.
			lasTranslate0Dialog.initialize();

			lasTranslate0Dialog.pack();
			lasTranslate0Dialog.setLocationToCenter(landFrame);
		}
		else {
			lasTranslate0Dialog.initialize();
		}
		lasTranslate0Dialog.setVisible(true);

		// Returns true only when the dialog ended with OK, so a cancelled dialog reports that no
		// processing is wanted.
		if (lasTranslate0Dialog.isOK() == false) {
			// キャンセル
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0
			, CheckInfo checkInfo1
			, Rect3d clipFrame
			) {
		// Always returns true, because path problems found later are only reported as warnings,
		// not returned.
		process01(checkInfo0, checkInfo1, clipFrame);
		return true;
	}

	public void process01(CheckInfo checkInfo0
						, CheckInfo checkInfo1
						, Rect3d clipFrame
						) {

		// 平行移動
		double translateX = lasTranslate0Dialog.getTranslateX();
		double translateY = lasTranslate0Dialog.getTranslateY();
		double translateZ = lasTranslate0Dialog.getTranslateZ();

		// The offsets are logged once per run, while process03 reads them again from the dialog
		// for each file.
		landReport.report(Reportable.REPORT, "平行移動量 X = " + translateX);
		landReport.report(Reportable.REPORT, "平行移動量 Y = " + translateY);
		landReport.report(Reportable.REPORT, "平行移動量 Z = " + translateZ);

		process02(checkInfo0, checkInfo1, clipFrame);
	}

	public void process02(CheckInfo checkInfo0
						, CheckInfo checkInfo1
						, Rect3d clipFrame
						) {

		// LAS開くファイル
		boolean isFileOrFolderFile = lasTranslate0Dialog.isFileOrFolderFile();

		// false selects folder mode, where getOpenLas holds a folder path and getSaveLas an
		// optional output folder.
		if (isFileOrFolderFile == false) {
			// LASファイル入力 フォルダ
			String lasOpenFolder = lasTranslate0Dialog.getOpenLas();
			// 未選択あり
			if (lasOpenFolder == null || lasOpenFolder.length() == 0) {
				String errMsg = "入力フォルダが指定されていません";
				landReport.report(Reportable.WARNING, errMsg);
				return;
			}
			File lasOpenFolderFile = new File(lasOpenFolder);

			if (lasOpenFolderFile.exists() == false) {
				// ないとき
				String errMsg = "フォルダ[" + lasOpenFolderFile + "]がありません";
				landReport.report(Reportable.WARNING, errMsg);
				return;
			}
			else if (lasOpenFolderFile.isDirectory() == false) {
				// フォルダでないとき
				String errMsg = "フォルダ[" + lasOpenFolderFile + "]はフォルダではありません";
				landReport.report(Reportable.WARNING, errMsg);
				return;
			}

			// フォルダ内のLASファイル一覧
			File[] lasFileArray = LASFileUtil.listupLasFiles(lasOpenFolderFile, landReport);

			if (lasFileArray == null || lasFileArray.length == 0) {
				// ないとき
				String errMsg = "フォルダ[" + lasOpenFolderFile + "]に.lasファイルがありません";
				landReport.report(Reportable.WARNING, errMsg);
				return;
			}

			String infoMsg = "入力フォルダ " + lasOpenFolderFile.getAbsolutePath();
			landReport.report(Reportable.REPORT, infoMsg);

			// LAS保存 フォルダ
			File lasSaveFolderFile = null;
			String lasSaveFolder = lasTranslate0Dialog.getSaveLas();

			// An empty or null save folder is not an error: lasSaveFolderFile stays null, so each
			// file is shifted in memory and its point count reported, but nothing is written.
			if (lasSaveFolder != null && lasSaveFolder.length() > 0) {
				lasSaveFolderFile = new File(lasSaveFolder);

				if (lasSaveFolderFile.exists() == false) {
					// ないとき
					String errMsg = "フォルダ[" + lasSaveFolder + "]がありません";
					landReport.report(Reportable.WARNING, errMsg);
					return;
				}
				else if (lasSaveFolderFile.isDirectory() == false) {
					// フォルダでないとき
					String errMsg = "フォルダ[" + lasSaveFolder + "]はフォルダではありません";
					landReport.report(Reportable.WARNING, errMsg);
					return;
				}

				infoMsg = "LAS出力フォルダ " + lasSaveFolderFile.getAbsolutePath();
				landReport.report(Reportable.REPORT, infoMsg);
			}


			// The progress fields are reset for each file, so with 5 files the second shows as "2
			// / 5 " followed by its file name.
			for (int i = 0; i < lasFileArray.length; i++) {
				// 測り方 ////////////////////////////////////////
				measureString0 = (i+1) + " / " + lasFileArray.length + " " + lasFileArray[i].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				//////////////////////////////////////////////////

				// ファイル名
				String fileName1 = (i+1) + " / " + lasFileArray.length
								 + " " + lasFileArray[i].getName() + " ";

				String fileBodyName = StringUtil.getBodyName(lasFileArray[i].getName());

				// LAS保存 ファイル
				File lasSaveFile = null;
				if (lasSaveFolderFile != null) {
					// Each output file is named from the input's body name with ".las" added,
					// inside the chosen output folder.
					lasSaveFile = new File(lasSaveFolderFile, fileBodyName + ".las");
				}

				process03(fileName1
						, lasFileArray[i]
						, lasSaveFile
						, checkInfo0
						);

				System.gc();

				// キャンセル
				if (measureCanceled == true) {
					break;
				}
			}
		}
		else {
			// ファイル
			// 入力LASファイル
			String lasOpenFile = lasTranslate0Dialog.getOpenLas();

			// 未選択あり
			if (lasOpenFile == null || lasOpenFile.length() == 0) {
				String errMsg = "入力ファイルが指定されていません";
				landReport.report(Reportable.WARNING, errMsg);
				return;
			}
			File lasOpenFileFile = new File(lasOpenFile);

			if (lasOpenFileFile.exists() == false) {
				// ないとき
				String errMsg = lasOpenFileFile.getAbsolutePath() + "がありません";
				landReport.report(Reportable.WARNING, errMsg);
				return;
			}

			// LAS保存 ファイル
			File lasSaveFile = null;
			String lasSaveFile1 = lasTranslate0Dialog.getSaveLas();

			// In file mode the save path is optional too; with none given, lasSaveFile stays null
			// and process03 saves nothing.
			if (lasSaveFile1 != null && lasSaveFile1.length() > 0) {
				// 入力ファイル、保存ファイルの設定画面と同じ処理を行う
				lasSaveFile1 = DialogSave.processSaveIsFolder(lasOpenFile, lasSaveFile1);

				// 拡張子をLASにする
				if (StringUtil.isSameExtension(lasSaveFile1, "las") == false) {
					lasSaveFile1 = lasSaveFile1 + ".las";
				}
				lasSaveFile = new File(lasSaveFile1);
			}


			process03(lasOpenFileFile.getName() + " "
					, lasOpenFileFile
					, lasSaveFile
					, checkInfo0
					);
		}
	}

	private void process03(String fileName1
						, File inputFile
						, File lasSaveFile
						, CheckInfo checkInfo0
						)
	{
		// 読込
		LASData lasData = LASReaderUtil.readLasFile(inputFile
												, null // パスワード
												, landReport
												, false // ヘッダだけ
												, appMediator.getLandFrame() // キャンセル
												);
		// A failed read goes only to the error log, not the user report, and in folder mode the
		// loop goes on to the next file.
		if (lasData == null) {
			ErrorLog.println("LASTranslate0Action::process03 null lasData");
			return;
		}

		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASTranslate0Action::process03 null lasPoint");
			return;
		}

		String msg = "ポイント数=" + Fmt.insertComma(lasPoint.length);
		landReport.report(Reportable.REPORT, msg);
		appMediator.showReportLastRow();

		// 平行移動
		double translateX = lasTranslate0Dialog.getTranslateX();
		double translateY = lasTranslate0Dialog.getTranslateY();
		double translateZ = lasTranslate0Dialog.getTranslateZ();

		// 各点を平行移動
		for (int i = 0; i < lasPoint.length; i++) {
			lasPoint[i].x += translateX;
			lasPoint[i].y += translateY;
			lasPoint[i].z += translateZ;
		}

		// LAS出力ファイルの指定がないとき、動かない
		if (lasSaveFile != null) {

			msg = lasSaveFile.getAbsolutePath() + " 保存開始...";

			landReport.report(Reportable.REPORT, msg);
			appMediator.showReportLastRow();

			LASHeader lasHeader = lasData.getLasHeader();

			// ヘッダ設定

			// Generation Software
			byte[] generationSoftware0 = null;
			// Generation software and variable length records are copied from the input only when
			// their dialog options are ticked; otherwise null and a count of 0 go to the writer.
			if (lasTranslate0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware0 = lasHeader.getGenerationSoftware0();
			}

			// Variable Records(VLR)
			long numberOfVariableLengthRecords = 0;
			byte[] valiableLengthRecord = null;
			if (lasTranslate0Dialog.isVariableLengthRecords()) {
				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				valiableLengthRecord = lasHeader.getValiableLengthRecord();
			}

			// 元のPoint Data Format ID
			int fileType0 = lasHeader.getPointDataFormatID1();

			//////////////////////////////////////////////////
			// 測るための準備
			measureString1 = "保存 " + lasSaveFile.getAbsolutePath();
			//////////////////////////////////////////////////

			LASWriter lasWriter1 = new LASWriter();
			// hasLicense is passed to the writer, matching the warning in processDialog that
			// unlicensed runs save only part of the data; this is passed so the save can be
			// cancelled.
			int saveCount = lasWriter1.saveLasFile1(
									lasHeader
								  , lasPoint
								  , generationSoftware0
								  , numberOfVariableLengthRecords
								  , fileType0
								  , valiableLengthRecord
								  , lasSaveFile
								  , hasLicense
								  , this // キャンセル
								  );

			// The save is reported only when the writer returns a positive count, and the reported
			// count is the number of points read.
			if (saveCount > 0) {
				String infoMsg = "点数=" + Fmt.insertComma(lasPoint.length);
				landReport.reportSave(lasSaveFile, infoMsg);
			}
		}

		appMediator.showReportLastRow();
	}
}
