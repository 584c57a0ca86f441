/*
 * Swaps the X and Y coordinates of every point in one LAS file, or in each .las file of a folder,
 * and can write each result to a new LAS file. processDialog, or processDialogForBatch with an ini
 * file, checks the license and builds or reinitializes one reused dialog. process00 then runs the
 * chain process01 to process04, and each step reads its settings from that dialog. Each file is
 * read whole into memory, changed in place, and saved only when an output path is set. Progress
 * text goes into inherited measure fields, and a cancel flag ends the folder loop between files.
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
import ixdefen.util.Util;

public class LASExchangeCoordinate0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASのXY座標を交換する";

	/**
	 * Created lazily by the first dialog call and reused afterwards; process02 onward dereference
	 * it, so one of the dialog methods must run before process00.
	 */
	private LASExchangeCoordinate0Dialog lasExchangeCoordinate0Dialog;

	// LASのXY座標を交換する -------------------------------------------------------

	public LASExchangeCoordinate0Action(boolean check, AppMediator appMediator) {
		super(MENU_NAME, check, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once a check passes the flag stays
	 * set for this action.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		// In interactive mode an unlicensed user may still continue; declining the confirmation
		// cancels the whole action.
		if (hasLicense == false) {
			boolean canProcess = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません");
			if (canProcess == false) {
				return false;
			}
		}

		String classNameNoExtension = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only reinitialize it,
		// so its window position is kept.
		if (lasExchangeCoordinate0Dialog == null) {
			lasExchangeCoordinate0Dialog = new LASExchangeCoordinate0Dialog(MENU_NAME, classNameNoExtension, null,
					appMediator);
			lasExchangeCoordinate0Dialog.initialize();
			lasExchangeCoordinate0Dialog.pack();
			lasExchangeCoordinate0Dialog.setLocationToCenter(landFrame);
		} else {
			lasExchangeCoordinate0Dialog.initialize();
		}

		lasExchangeCoordinate0Dialog.setVisible(true);
		if (lasExchangeCoordinate0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * Unlike processDialog, this never shows the dialog or asks for confirmation, so settings come
	 * only from the ini file.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {

		processCheckLicense();

		String classNameNoExtension = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (lasExchangeCoordinate0Dialog == null) {
			lasExchangeCoordinate0Dialog = new LASExchangeCoordinate0Dialog(MENU_NAME, classNameNoExtension, iniFile,
					appMediator);
			lasExchangeCoordinate0Dialog.initialize();
			lasExchangeCoordinate0Dialog.pack();
			lasExchangeCoordinate0Dialog.setLocationToCenter(landFrame);
		} else {
			// The ini file is loaded into the existing dialog before initialize, so the new batch
			// settings replace the previous ones.
			lasExchangeCoordinate0Dialog.updateIni(true, iniFile);
			lasExchangeCoordinate0Dialog.initialize();
		}
	}

	/**
	 * Returns true even when a step reports a warning or the user cancels.
	 */
	@Override
	public boolean process00(CheckInfo infoLand, CheckInfo infoMap, Rect3d measureRect) {
		process01(infoLand, infoMap, measureRect);
		return true;
	}

	public void process01(CheckInfo infoLand, CheckInfo infoMap, Rect3d measureRect) {

		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(infoLand, infoMap, measureRect);
	}

	public void process02(CheckInfo infoLand, CheckInfo infoMap, Rect3d measureRect) {

		boolean isExchangeCoordinate = lasExchangeCoordinate0Dialog.isExchangeCoordinate();
		landReport.report(Reportable.REPORT, MENU_NAME + " = " + isExchangeCoordinate);

		process03(infoLand, infoMap, measureRect);
	}

	public void process03(CheckInfo infoLand, CheckInfo infoMap, Rect3d measureRect) {
		// False means the open path names a folder to process in bulk.
		if (lasExchangeCoordinate0Dialog.isFileOrFolderFile() == false) {
			// フォルダの一括処理
			String openFolder = lasExchangeCoordinate0Dialog.getOpenLas();
			if ((openFolder == null) || (openFolder.length() == 0)) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File inFolder = new File(openFolder);
			if (inFolder.exists() == false) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inFolder + "]がありません");
				return;
			} else if (inFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inFolder + "]はフォルダではありません");
				return;
			}

			File[] lasFiles = LASFileUtil.listupLasFiles(inFolder, landReport);
			if ((lasFiles == null) || (lasFiles.length == 0)) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inFolder + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inFolder.getAbsolutePath());

			// A null or empty save folder leaves outFolder null, so files are transformed and
			// reported but nothing is written.
			File outFolder = null;
			String saveFolder = lasExchangeCoordinate0Dialog.getSaveLas();
			if (saveFolder != null) {
				if (saveFolder.length() > 0) {
					outFolder = new File(saveFolder);
					if (outFolder.exists() == false) {
						landReport.report(Reportable.WARNING, "フォルダ[" + saveFolder + "]がありません");
						return;
					} else if (outFolder.isDirectory() == false) {
						landReport.report(Reportable.WARNING, "フォルダ[" + saveFolder + "]はフォルダではありません");
						return;
					}
					landReport.report(Reportable.REPORT, "LAS出力フォルダ " + outFolder.getAbsolutePath());
				}
			}

			for (int i = 0; i < lasFiles.length; i++) {
				// The measure fields are reset for each file so progress display starts fresh, for
				// example "2 / 5 b.las".
				measureString0 = "" + (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;

				String infoName = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName() + " ";
				String outName = StringUtil.getBodyName(lasFiles[i].getName());
				File outFile = null;
				if (outFolder != null) {
					outFile = new File(outFolder, outName + ".las");
				}
				process04(infoName, lasFiles[i], outFile, infoLand);

				// Each file's point array is fully loaded, so collection is requested between
				// files.
				System.gc();

				// Cancel is checked only after a file completes, so the current file always
				// finishes first.
				if (measureCanceled) {
					return;
				}
			}

		} else {
			// ファイルの単体処理
			String openLas = lasExchangeCoordinate0Dialog.getOpenLas();
			if ((openLas == null) || (openLas.length() == 0)) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File inFile = new File(openLas);
			if (inFile.exists() == false) {
				landReport.report(Reportable.WARNING, inFile.getAbsolutePath() + "がありません");
				return;
			}
			File outFile = null;
			String saveLas = lasExchangeCoordinate0Dialog.getSaveLas();

			if (saveLas != null) {
				if (saveLas.length() > 0) {
					String outPath = DialogSave.processSaveIsFolder(openLas, saveLas);
					// An output path such as "out" becomes "out.las".
					if (StringUtil.isSameExtension(outPath, "las") == false) {
						// 拡張子がlasでないなら、拡張子.lasを加える
						outPath = outPath + ".las";
					}
					outFile = new File(outPath);
				}
			}
			// A null outFile here means the file is transformed but not saved.
			process04(inFile.getName() + " ", inFile, outFile, infoLand);
		}
	}

	private void process04(String infoName, File landFile,
			File outLasFile, CheckInfo infoLand) {

		boolean withPhotoID = false;
		// Photo IDs are not requested; a failed read returns null and is handled below.
		LASData lasData = LASReaderUtil.readLasFile(landFile, null, landReport, withPhotoID, appMediator.getLandFrame());
		// Read failures go to the error log rather than the report, and the file is skipped.
		if (lasData == null) {
			ErrorLog.println("LASExchangeCoordinate0Action::process04 null lasData");
			return;
		}
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASExchangeCoordinate0Action::process04 null lasPoint");
			return;
		}
		landReport.report(Reportable.REPORT, "ポイント数=" + Fmt.insertComma(lasPoint.length));
		appMediator.showReportLastRow();

		// Both values are read before either setter runs; otherwise setX would overwrite x before
		// setY could use it. A point (100, 200) becomes (200, 100).
		for (int i = 0; i < lasPoint.length; i++) {
			double x = lasPoint[i].x;
			double y = lasPoint[i].y;
			lasPoint[i].setX(y);
			lasPoint[i].setY(x);
		}

		if (outLasFile != null) {
			LASHeader header = lasData.getLasHeader();

			byte[] generationSoftware = null;
			// When the option is off, null is passed instead of the source header's generation
			// software bytes.
			if (lasExchangeCoordinate0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware = header.getGenerationSoftware0();
			}

			long numberOfVariableLengthRecords0 = 0;
			byte[] valiableLengthRecord0 = null;
			// The variable length record count and bytes are carried over only when the option is
			// on; otherwise 0 and null are passed.
			if (lasExchangeCoordinate0Dialog.isVariableLengthRecords()) {
				numberOfVariableLengthRecords0 = header.getNumberOfVariableLengthRecords();
				valiableLengthRecord0 = header.getValiableLengthRecord();
			}

			int pointDataFormatID1 = header.getPointDataFormatID1();

			measureString1 = "保存 " + outLasFile.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			// データがなくてもLASファイルは保存する
			{
				// The license flag goes to the writer, and a save is reported only when a positive
				// byte count comes back.
				int saveBytes = lasWriter.saveLasFile1(header, lasPoint, generationSoftware,
						numberOfVariableLengthRecords0, pointDataFormatID1, valiableLengthRecord0, outLasFile,
						hasLicense, this);
				if (saveBytes > 0) {
					landReport.reportSave(outLasFile, "点数=" + Fmt.insertComma(lasPoint.length));
				}
			}

		}

		// Scrolls the report to its latest row after each file, whether or not it was saved.
		appMediator.showReportLastRow();
	}
}
