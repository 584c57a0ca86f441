/*
 * Splits one LAS point-cloud file, or each .las file in a folder, into a user-chosen number of
 * output files, each holding a run of consecutive points in record order and named after the
 * input's body name plus "_" and the part index. The settings come from a single reused dialog,
 * which processDialog prepares interactively and processDialogForBatch prepares from a batch file.
 * process00 then calls process01, which calls process02 to check the settings and pick the input,
 * and process03 chooses one of two splitting strategies. process10 loads every point once and
 * slices the array. process20 rereads the file once per part, with this object registered as the
 * reader's LASPointProcessable, and keeps only points whose running index falls inside the window
 * held in indexMin and indexMax.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASを点の記録順に等分割
 */
public class LASDivideIntoEqualParts0Action extends WelraTroAction implements LASPointProcessable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** MENU_NAME */
	private static final String MENU_NAME = "LASを点の記録順に等分割";

	/** indexCurrent */
	private long indexCurrent;
	/** indexMin */
	private long indexMin;
	/** indexMax */
	private long indexMax;

	/** LASPointの個別読み込み用 */
	private ArrayList arrayListLasPoint = null;
	/** lasDivideIntoEqualParts0Dialog */
	private LASDivideIntoEqualParts0Dialog lasDivideIntoEqualParts0Dialog;

	/**
	 * new LASDivideIntoEqualParts0Action
	 * @param hasLicense1 ライセンス有無
	 * @param appMediator1 アプリ 調停者
	 */
	public LASDivideIntoEqualParts0Action(boolean hasLicense1, AppMediator appMediator1) {
		super(MENU_NAME, hasLicense1, appMediator1);
	}

	/**
	 * ライセンスをチェック
	 */
	private void processCheckLicense() {
		// This check can only set hasLicense to true and never clears it, so once a license is
		// seen the flag stays set for this action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 * @return boolean 処理を行う場合はtrue、行わない場合はfalse
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still go on, and hasLicense is later passed to the
		// writer; declining returns false so nothing is processed.
		if (hasLicense == false) {
			boolean isContinue = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません");
			if (isContinue == false) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred once and then reused, so later calls only
		// reinitialize it and it keeps its size and position.
		if (lasDivideIntoEqualParts0Dialog == null) {
			lasDivideIntoEqualParts0Dialog = new LASDivideIntoEqualParts0Dialog(MENU_NAME, className, null, appMediator);
			lasDivideIntoEqualParts0Dialog.initialize();
			lasDivideIntoEqualParts0Dialog.pack();
			lasDivideIntoEqualParts0Dialog.setLocationToCenter(landFrame);
		} else {
			lasDivideIntoEqualParts0Dialog.initialize();
		}
		lasDivideIntoEqualParts0Dialog.setVisible(true);
		if (lasDivideIntoEqualParts0Dialog.isOK() == false) {
			return false;
		}
		// Reached only when the user confirmed the dialog.
		return true;
	}

	/**
	 * バッチ用
	 * @param file バッチ起動 ファイル
	 * @param reportable バッチ起動 ログ出力先
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		// Unlike processDialog, no confirmation is asked when the license is missing, and the
		// dialog is never shown; on reuse updateIni loads the settings from the batch file before
		// initialize.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasDivideIntoEqualParts0Dialog == null) {
			lasDivideIntoEqualParts0Dialog = new LASDivideIntoEqualParts0Dialog(MENU_NAME, className, file, appMediator);
			lasDivideIntoEqualParts0Dialog.initialize();
			lasDivideIntoEqualParts0Dialog.pack();
			lasDivideIntoEqualParts0Dialog.setLocationToCenter(landFrame);
		} else {
			lasDivideIntoEqualParts0Dialog.updateIni(true, file);
			lasDivideIntoEqualParts0Dialog.initialize();
		}
	}

	/**
	 * 処理
	 * @param checkInfo checkInfo1
	 * @param checkInfo2 checkInfo2
	 * @param rect3d rect3d
	 * @return boolean 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// Returns true whether or not any part was written; problems go to the report and the
		// error log instead.
		process01(checkInfo, checkInfo2, rect3d);
		return true;
	}

	/**
	 * 入力して出力
	 * 複数ファイルは、ファイル指定の場合とフォルダ指定の場合がある
	 * @param checkInfo 上側データ
	 * @param checkInfo2 下側
	 * @param rect3d 範囲
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		// ライセンスが無くても処理は続ける
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// The finally block drops the collected point list even when process02 throws, so no
		// points stay referenced after a run.
		try {
			// 各処理
			process02(checkInfo, checkInfo2, rect3d);
		} finally {
			// 値を捨てる
			arrayListLasPoint = null;
		}
	}

	/**
	 * 入力して出力
	 * 複数ファイルは、ファイル指定の場合とフォルダ指定の場合がある
	 * @param checkInfo 上側データ
	 * @param checkInfo2 下側
	 * @param rect3d 範囲
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {

		// 分割数
		int divisionNumber = lasDivideIntoEqualParts0Dialog.getDivisionNumber();
		// Both splitting paths divide by this value, so it has to be at least 1.
		landReport.report(Reportable.REPORT, "分割数  = " + divisionNumber);

		// メモリ、処理時間 : 多い、短い、少ない、長い
		boolean isMemoryLot = lasDivideIntoEqualParts0Dialog.isMemoryLot();
		// Only reported; process03 looks at isMemoryLot alone to choose the path.
		boolean isMemoryFew = lasDivideIntoEqualParts0Dialog.isMemoryFew();
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);

		// Variable Length Records (VLRs)
		boolean isVariableLengthRecords = lasDivideIntoEqualParts0Dialog.isVariableLengthRecords();
		landReport.report(Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);

		// 出力フォルダ取得
		String saveLas = lasDivideIntoEqualParts0Dialog.getSaveLas();
		// Output checks come first, so a bad output folder stops the run before any input is read.
		if (saveLas == null || saveLas.length() == 0) {
			landReport.report(Reportable.WARNING, "出力先のフォルダが指定されていません");
			return;
		}

		// フォルダ存在チェック
		File outputFolder = new File(saveLas);
		if (outputFolder.exists() == false) {
			landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath() + " がありません");
			return;
		}
		if (outputFolder.isDirectory() == false) {
			landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath()
					+ " はフォルダではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());


		// ファイルまたはフォルダ選択はこの１か所だけ
		boolean isFileOrFolderFile = lasDivideIntoEqualParts0Dialog.isFileOrFolderFile();
		// The single path from getOpenLas is treated as a folder here and as a file in the else
		// branch.
		if (isFileOrFolderFile == false) {
			// フォルダ取得
			String folderPath = lasDivideIntoEqualParts0Dialog.getOpenLas();
			if (folderPath == null || folderPath.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File inputFolder = new File(folderPath);
			if (inputFolder.exists() == false) {
				landReport.report(Reportable.WARNING, inputFolder + " フォルダがありません");
				return;
			}
			if (inputFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, inputFolder + " フォルダではありません");
				return;
			}

			// フォルダから.lasファイルを収集
			File[] inputFiles = LASFileUtil.listupLasFiles(inputFolder, landReport);
			if (inputFiles == null || inputFiles.length == 0) {
				landReport.report(Reportable.WARNING, inputFolder + " フォルダに.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

			// 処理本体
			for (int i = 0; i < inputFiles.length; i++) {
				// 進捗情報
				measureString0 = (i + 1) + " / " + inputFiles.length + " " + inputFiles[i].getName();
				// 0にクリア
				measureString1 = null;
				// Progress counters are reset per input file so each file starts its own progress
				// count.
				measureCountAll = 0;
				measureCountCurrent = 0;

				// 進捗情報
				String measureStringOuter = (i + 1) + " / " + inputFiles.length + " " + inputFiles[i].getName() + " ";
				// process03 overwrites measureString0 with this label that ends in a space.
				process03(measureStringOuter, inputFiles[i], outputFolder, checkInfo);
				// 念のための対処
				System.gc();
				// メモリステータスバーの更新
				appMediator.updateMemoryStatus();

				// キャンセル
				if (measureCanceled == true) {
					// Cancellation is checked after each file; the per-part loops stop first, then
					// this loop stops before the next file.
					break;
				}
			}
		} else {
			// 入力ファイル取得
			String filePath = lasDivideIntoEqualParts0Dialog.getOpenLas();
			if (filePath == null || filePath.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File inputFile = new File(filePath);
			if (inputFile.exists() == false) {
				landReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "がありません");
				return;
			}
			if (FileFileUtil.isExistFile(inputFile, landReport) == false) {
				return;
			}

			// 処理本体
			// 進捗情報
			String measureStringOuter = inputFile.getName() + " ";
			process03(measureStringOuter, inputFile, outputFolder, checkInfo);
		}
	}

	/**
	 * メモリ使用量、処理時間 : 多い、短いか、少ない、長いか で振り分け
	 * @param measureStringOuter 進捗情報
	 * @param inputFile 入力ファイル
	 * @param outputFolder 出力フォルダ
	 * @param checkInfo 保持しているチェック情報
	 */
	private void process03(String measureStringOuter, File inputFile, File outputFolder, CheckInfo checkInfo) {
		// 進捗情報
		measureString0 = measureStringOuter;

		if (lasDivideIntoEqualParts0Dialog.isMemoryLot() == true) {
			// メモリ使用量、処理時間 : 多い、短い
			process10(inputFile, outputFolder, checkInfo);
		} else {
			// メモリ使用量、処理時間 : 少ない、長い
			process20(inputFile, outputFolder, checkInfo);
		}
	}

	/**
	 * メモリ使用量、処理時間 : 多い、短い
	 * <br>全点を一度に読み込んでから分割する
	 * @param inputFile 入力ファイル
	 * @param outputFolder 出力フォルダ
	 * @param checkInfo 保持しているチェック情報
	 */
	private void process10(File inputFile, File outputFolder, CheckInfo checkInfo) {
		// 読み込み、受け渡し、構造体に変換
		LASData lasData = LASReaderUtil.readLasFile(inputFile, null, landReport, false, appMediator.getLandFrame());
		// A file that cannot be read is logged and skipped, and the folder loop carries on with
		// the next file.
		if (lasData == null) {
			ErrorLog.println("LASDivideIntoEqualParts0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPoints1 = lasData.getLasPoint();
		if (lasPoints1 == null) {
			ErrorLog.println("LASDivideIntoEqualParts0Action::process03 null lasPoint");
			return;
		}

		// 前準備
		String name = StringUtil.getBodyName(inputFile.getName());
		appMediator.showReportLastRow();
		int divisionNumber = lasDivideIntoEqualParts0Dialog.getDivisionNumber();
		// Part size is the point count divided by the part count, rounded up; for example, 10
		// points in 3 parts gives 10/3 = 3 with remainder 1, so divid = 4 and the parts hold 4, 4
		// and 2 points.
		int divid = lasPoints1.length / divisionNumber;
		// 切り上げ
		if (lasPoints1.length % divisionNumber != 0) {
			divid++;
		}
		int lasPois1Index = 0;
		for (int i = 0; i < divisionNumber; i++) {
			// Capacity is only an initial size; no part ever holds more than divid points.
			ArrayList arrayListLasPoint2 = new ArrayList(divid + divisionNumber);
			// 越えてはいけない
			for (int j = 0; j < divid && lasPois1Index < lasPoints1.length; j++) {
				// The index guard lets the final part stop short once the array runs out.
				arrayListLasPoint2.add(lasPoints1[lasPois1Index]);
				lasPois1Index++;
			}
			// 値を取得 元メモリを重複させない
			LASPoint[] lasPoints2 = LASPointUtil.systemArraycopy(arrayListLasPoint2);
			// Empty parts write no file; for example, 2 points in 3 parts gives divid = 1, so
			// parts 0 and 1 get one point each and part 2 is skipped, leaving no name_2.las.
			if (lasPoints2 == null || lasPoints2.length == 0) {
				continue;
			}

			// 保存
			File outputFile = new File(outputFolder, name + "_" + i + ".las");
			// Each part reuses the input's header, and the writer receives this part's points
			// along with that header.
			LASHeader lasHeader1 = lasData.getLasHeader();
			// 生成ソフトウェア
			byte[] generationSoftware0 = null;
			// The generation-software bytes are copied only when that option is on; otherwise null
			// is passed.
			if (lasDivideIntoEqualParts0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware0 = lasHeader1.getGenerationSoftware0();
			}
			// 点フォーマット
			int pointDataFormatID1 = lasHeader1.getPointDataFormatID1();
			// Variable Length Records (VLRs)
			long numberOfVariableLengthRecord = 0;
			byte[] valiableLengthRecord = null;
			// The VLR count and bytes are copied only when that option is on; otherwise 0 and null
			// are passed.
			if (lasDivideIntoEqualParts0Dialog.isVariableLengthRecords()) {
				numberOfVariableLengthRecord = lasHeader1.getNumberOfVariableLengthRecords();
				valiableLengthRecord = lasHeader1.getValiableLengthRecord();
			}
			measureString1 = "保存 " + outputFile.getAbsolutePath();
			int countActual = new LASWriter().saveLasFile1(lasHeader1, lasPoints2, generationSoftware0, numberOfVariableLengthRecord,
					pointDataFormatID1, valiableLengthRecord, outputFile, hasLicense, this);
			// The save is reported only when the writer returns a positive count.
			if (countActual > 0) {
				landReport.reportSave(outputFile, "点数=" + Fmt.insertComma(lasPoints2.length));
			}
			appMediator.showReportLastRow();

			// キャンセル
			if (measureCanceled == true) {
				// Cancelling stops the remaining parts of this file.
				break;
			}
		}
	}

	/**
	 * メモリ使用量、処理時間 : 少ない、長い
	 * <br>分割ごとにファイルを読み直し、範囲内の点だけを集める
	 * @param inputFile 入力ファイル
	 * @param outputFolder 出力フォルダ
	 * @param checkInfo 保持しているチェック情報
	 */
	private void process20(File inputFile, File outputFolder, CheckInfo checkInfo) {

		// 前処理 個別読み込み用
		arrayListLasPoint = null;

		// 点数取得
		LASReader lasReader1 = new LASReader();
		boolean inheritBoundary = false;
		// Only the header is read here, so the point count is known without loading any points.
		boolean headerOk = lasReader1.readLasHeader(inputFile, landReport, inheritBoundary);
		if (headerOk == false) {
			ErrorLog.println("LASDivideIntoEqualParts0Action::process20 cannot read header " + inputFile.getAbsolutePath());
			return;
		}
		long numberOfPointRecords = lasReader1.getLasHeader().getNumberOfPointRecords();

		int divisionNumber = lasDivideIntoEqualParts0Dialog.getDivisionNumber();
		long divid;
		// 切り上げ
		if (numberOfPointRecords % divisionNumber == 0) {
			divid = numberOfPointRecords / divisionNumber;
		} else {
			divid = numberOfPointRecords / divisionNumber + 1;
		}


		String name = StringUtil.getBodyName(inputFile.getName());
		for (int i = 0; i < divisionNumber; i++) {
			// 前処理 個別読み込み用
			indexCurrent = 0;
			// The window is inclusive at both ends, and indexCurrent restarts at 0 because every
			// pass reads the file from its first point.
			indexMin = divid * i;
			indexMax = divid * (i + 1) - 1;
			arrayListLasPoint = new ArrayList((int) divid);

			try {
				LASReader lasReader2 = new LASReader();
				// Registering this object makes the reader hand points to processLasPoint, which
				// fills arrayListLasPoint for the current window.
				lasReader2.setLasPointProcessable(this);
				LandFrame landFrame = appMediator.getLandFrame();
				// The whole file is read again for every part, so N parts cost N full reads; this
				// is the time traded for holding only one part in memory.
				boolean readLas = lasReader2.readLasFile(inputFile, null, landReport, inheritBoundary, landFrame);
				if (readLas == false) {
					ErrorLog.println("LASDivideIntoEqualParts0Action::process20 fail readLasFile");
					// A failed read abandons all remaining parts of this file, and the finally
					// block still clears the list.
					return;
				}

				// A window past the last point collects nothing, for example when there are more
				// parts than points, so it is logged and no file is written.
				if (arrayListLasPoint.isEmpty()) {
					ErrorLog.println("LASDivideIntoEqualParts0Action::process20 arrayListLasPoint_private is empty");
					continue;
				}

				// 値を取得 元メモリを重複させない
				LASPoint[] lasPoints2 = LASPointUtil.systemArraycopy(arrayListLasPoint);
				// The header comes from this pass's reader and is written out with the points from
				// the window.
				LASHeader lasHeader1 = lasReader2.getLasHeader();

				// 保存
				File outputFile = new File(outputFolder, name + "_" + i + ".las");
				// 生成ソフトウェア
				byte[] generationSoftware0 = null;
				if (lasDivideIntoEqualParts0Dialog.isGenerationSoftwareOpen()) {
					generationSoftware0 = lasHeader1.getGenerationSoftware0();
				}
				// Variable Length Records (VLRs)
				long numberOfVariableLengthRecord = 0;
				byte[] valiableLengthRecord = null;
				if (lasDivideIntoEqualParts0Dialog.isVariableLengthRecords()) {
					numberOfVariableLengthRecord = lasHeader1.getNumberOfVariableLengthRecords();
					valiableLengthRecord = lasHeader1.getValiableLengthRecord();
				}
				// 点フォーマット
				int pointDataFormatID1 = lasHeader1.getPointDataFormatID1();
				measureString1 = "保存 " + outputFile.getAbsolutePath();
				int countActual = new LASWriter().saveLasFile1(lasHeader1, lasPoints2, generationSoftware0, numberOfVariableLengthRecord,
						pointDataFormatID1, valiableLengthRecord, outputFile, hasLicense, this);
				// As in process10, the save is reported only when the writer returns a positive
				// count.
				if (countActual > 0) {
					landReport.reportSave(outputFile, "点数=" + Fmt.insertComma(lasPoints2.length));
				}
				appMediator.showReportLastRow();
			} finally {
				// 後処理 個別読み込み用
				arrayListLasPoint = null;
			}

			// キャンセル
			if (measureCanceled == true) {
				// Cancelling stops the remaining parts of this file.
				break;
			}
		}
	}

	/**
	 * メモリ使用量、処理時間 : 少ない、長い用
	 * @param lasPoint LASPoint
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		// 指定の範囲だけ取得
		if (indexMin <= indexCurrent && indexCurrent <= indexMax) {
			// Points outside the window are not stored, but they are still counted below, so
			// indexCurrent stays equal to the point's position in record order.
			arrayListLasPoint.add(lasPoint);
		}
		// This counts every delivered point, including those outside the window.
		indexCurrent++;
	}

}
