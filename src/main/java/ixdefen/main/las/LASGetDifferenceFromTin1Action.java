/*
 * Converts LAS point heights that are stored as differences from a TIN surface back into absolute
 * heights, writing the result to new LAS files. The dialog supplies a folder of TIN .txt files, a
 * LAS file or folder, an output target and optional upper and lower limits. process01 through
 * process05 run in a chain: they check the paths, read only the TIN triangles inside each LAS
 * header's extent, then stream the LAS points through processLasPoint. The private fields are
 * shared state for that per-point callback and are set before each read and cleared afterwards.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASGetDifferenceFromTin1Action extends WelraTroAction
		implements LASPointProcessable {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TINからの標高差(LAS)逆変換";

	private LASGetDifferenceFromTin1Dialog lasGetDifferenceFromTin1Dialog;
	/**
	 * The four limit fields are reloaded by process02 on every run, and processLasPoint reads them
	 * for each point.
	 */
	private boolean isFromTinUpper_private;// TINからの離れの上限の採否
	private boolean isFromTinLower_private;// TINからの離れの下限の採否
	private double valueFromTinUpper_private = 0.0;// TINからの離れの上限
	private double valueFromTinLower_private = 0.0;// TINからの離れの下限
	/**
	 * These three fields are only valid while process05 reads a file; the finally blocks in
	 * process01 and process05 set them back to null.
	 */
	private TriPointTile triPointTile_private = null;
	private Point3d point3d_private = null;
	/**
	 * Raw list of the LASPoint objects that processLasPoint accepts, in read order; process05
	 * turns it into the array that is written.
	 */
	private ArrayList arrayListLasPoint_private;

	public LASGetDifferenceFromTin1Action(boolean isMain, AppMediator appMediator) {
		super(MENU_NAME, isMain, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true; it never clears a value that was set earlier.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 単独実行.
	 * @return true: ダイアログでOKが押された。 false: キャンセル
	 */
	@Override
	public boolean processDialog() {
		// An unlicensed run is not blocked; it only asks for confirmation, and returning false
		// here cancels it.
		processCheckLicense();

		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません") == false) {
				return false;
			}
		}

		/** ダイアログ表示 **/
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then reused; later calls only
		// re-initialize it, so its settings carry over between runs.
		if (lasGetDifferenceFromTin1Dialog == null) {
			lasGetDifferenceFromTin1Dialog = new LASGetDifferenceFromTin1Dialog(
					MENU_NAME, className, null, appMediator);
			lasGetDifferenceFromTin1Dialog.initialize();
			lasGetDifferenceFromTin1Dialog.pack();
			lasGetDifferenceFromTin1Dialog.setLocationToCenter(landFrame);
		} else {
			lasGetDifferenceFromTin1Dialog.initialize();
		}
		lasGetDifferenceFromTin1Dialog.setVisible(true);
		if (lasGetDifferenceFromTin1Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * Batch mode never shows the dialog; its settings come from batchOptFile, and process02 reads
	 * them later.
	 */
	public void processDialogForBatch(File batchOptFile, Reportable reportable) {
		processCheckLicense();

		/** ダイアログ表示 **/
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasGetDifferenceFromTin1Dialog == null) {
			lasGetDifferenceFromTin1Dialog = new LASGetDifferenceFromTin1Dialog(
					MENU_NAME, className, batchOptFile, appMediator);
			lasGetDifferenceFromTin1Dialog.initialize();
			lasGetDifferenceFromTin1Dialog.pack();
			lasGetDifferenceFromTin1Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse, the ini settings are reloaded from the batch option file before
			// initialize, so each batch run uses its own options.
			lasGetDifferenceFromTin1Dialog.updateIni(true, batchOptFile);
			lasGetDifferenceFromTin1Dialog.initialize();
		}
	}

	/**
	 * Returns true whatever happens below, even when a check fails and nothing is written.
	 */
	@Override
	public boolean process00(CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
			Rect3d rectLast) {
		process01(oldCheckInfo, newCheckInfo, rectLast);

		return true;
	}

	/**
	 * LASを読む
	 */
	public void process01(CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
			Rect3d rectLast) {
		// Without a license the run still goes ahead; hasLicense is passed to
		// LASWriter.saveLasFile1, which decides what that means for the output.
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}


		// processLasPoint writes into this point for every LAS point, so it must exist before any
		// read starts.
		point3d_private = new Point3d();


		try {
			process02(oldCheckInfo, newCheckInfo, rectLast);
		} finally {
			point3d_private = null;
			triPointTile_private = null;
			arrayListLasPoint_private = null;
		}
	}

	/**
	 * Requires that processDialog or processDialogForBatch has already created the dialog, because
	 * every setting is read from it.
	 */
	public void process02(CheckInfo oldCheckInfo, CheckInfo newCheckInfo,
			Rect3d rectLast) {
		/** チェック TIN(.txt)の入力フォルダ **/
		String openTinTxt = lasGetDifferenceFromTin1Dialog.getOpenTinTxt();
		if (openTinTxt == null || openTinTxt.length() == 0) {
			appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
			return;
		}
		/** チェック フォルダがあるか **/
		File openFileTin = new File(openTinTxt);
		if (openFileTin.exists() == false) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt
					+ "]がありません");
			return;
		}
		/** チェック フォルダか **/
		if (openFileTin.isDirectory() == false) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt
					+ "]はフォルダではありません");
			return;
		}
		// The folder itself is passed on as the TIN source; tinFiles is only used to confirm that
		// at least one .txt file exists.
		File[] tinFiles = TXTFileUtil.listupTxtFiles(openFileTin, landReport);
		if (tinFiles == null || tinFiles.length == 0) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt
					+ "]に.txtファイルがありません");
			return;
		}

		isFromTinUpper_private = lasGetDifferenceFromTin1Dialog.isFromTinUpper();
		isFromTinLower_private = lasGetDifferenceFromTin1Dialog.isFromTinLower();
		landReport.report(Reportable.REPORT,
				"TINからの離れの上限 = " + isFromTinUpper_private);
		landReport.report(Reportable.REPORT,
				"TINからの離れの下限 = " + isFromTinLower_private);
		// Reset both values to 0.0, so that a limit switched off in this run cannot keep a value
		// from an earlier run.
		valueFromTinUpper_private = 0.0;
		valueFromTinLower_private = 0.0;
		if (isFromTinUpper_private == true) {
			valueFromTinUpper_private = lasGetDifferenceFromTin1Dialog.getFromTinUpper();
			landReport.report(Reportable.REPORT,
					"TINからの離れの上限 = " + valueFromTinUpper_private);
		}
		if (isFromTinLower_private == true) {
			valueFromTinLower_private = lasGetDifferenceFromTin1Dialog.getFromTinLower();
			landReport.report(Reportable.REPORT,
					"TINからの離れの下限 = " + valueFromTinLower_private);
		}

		process03(openFileTin, oldCheckInfo, newCheckInfo, rectLast);
	}

	/**
	 * 入力と出力のLASを確認して、LASごとに処理を呼び出す
	 */
	public void process03(File openFileTin, CheckInfo oldCheckInfo,
			CheckInfo newCheckInfo, Rect3d rectLast) {
		// The dialog chooses between a single file and a whole folder; the folder branch processes
		// every .lasFile found.
		if (lasGetDifferenceFromTin1Dialog.isFileOrFolderFile() == false) {
			/******************** 入力フォルダ ********************/
			/** チェック 入力フォルダ **/
			String openLas = lasGetDifferenceFromTin1Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			/** チェック フォルダがあるか **/
			File openFile = new File(openLas);
			if (openFile.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + openFile + "]がありません");
				return;
			}
			/** チェック フォルダか **/
			if (openFile.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + openFile + "]はフォルダではありません");
				return;
			}
			/** チェック .lasファイルがあるか **/
			File[] lasFiles = LASFileUtil.listupLasFiles(openFile, landReport);
			if (lasFiles == null || lasFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openFile + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openFile.getAbsolutePath());

			/******************** 出力フォルダ ********************/
			/** チェック 出力フォルダ **/
			String saveLas = lasGetDifferenceFromTin1Dialog.getSaveLas();
			if (saveLas == null || saveLas.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			/** チェック フォルダがあるか **/
			File saveFile = new File(saveLas);
			if (saveFile.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + saveLas + "]がありません");
				return;
			}
			/** チェック フォルダか **/
			if (saveFile.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + saveLas + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "出力フォルダ " + saveFile.getAbsolutePath());

			for (int ii = 0; ii < lasFiles.length; ii++) {
				// Each output keeps its input's file name inside the output folder.
				File outFile = new File(saveFile, lasFiles[ii].getName());
				process04(lasFiles[ii], openFileTin, outFile, oldCheckInfo);
			}
		} else {
			/******************** 入力ファイル ********************/
			/** チェック 入力ファイル **/
			String openLas = lasGetDifferenceFromTin1Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inFile = new File(openLas);
			/** チェック ファイルがあるか **/
			if (inFile.exists() == false) {
				appMediator.showWarningDialog(inFile.getAbsolutePath() + "がありません");
				return;
			}

			/******************** 出力 ********************/
			/** チェック 出力ファイル **/
			String saveLas = lasGetDifferenceFromTin1Dialog.getSaveLas();
			if (saveLas == null || saveLas.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			File outFile = new File(saveLas);
			process04(inFile, openFileTin, outFile, oldCheckInfo);
		}
	}

	/**
	 * .lasを読んで.txtの処理を呼び出す
	 */
	private void process04(File inLasFile, File openFileTin, File saveLasFile,
			CheckInfo oldCheckInfo) {

		/** LASヘッダを読んで、x,y,zの範囲を取得する **/
		LASReader lasReader = new LASReader();
		// A file whose header cannot be read is skipped; in folder mode the loop goes on to the
		// next file.
		if (lasReader.readLasHeader(inLasFile, landReport, false) == false) {
			ErrorLog.println("LASGetDifferenceFromTin1Action::process03 cannot read header "
					+ inLasFile.getAbsolutePath());
			return;
		}

		/** TINファイルを読む無駄を省くために、LASの座標値に絞って読む **/
		Rect3d rect3d = lasReader.getLasHeader().getRect3dHeader();
		Chk.wrt("LASGetDifferenceFromTin1Action::process04 one x = " + rect3d.minX
				+ " " + rect3d.maxX);
		Chk.wrt("LASGetDifferenceFromTin1Action::process04 one y = " + rect3d.minY
				+ " " + rect3d.maxY);
		Chk.wrt("LASGetDifferenceFromTin1Action::process04 one z = " + rect3d.minZ
				+ " " + rect3d.maxZ);
		// The header's x and y bounds limit the TIN read to triangles that can lie under this
		// file's points; z is not used for the filter.
		Rect2d rect2dOne = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		measureString0 = "TIN(.txt)をリード  " + openFileTin.getAbsolutePath();
		TriPointTile triPointTile = TriPointTileUtil.readTinTxtInRectangle(
				openFileTin, false, rect2dOne, this, appMediator.getLandFrame(),
				landReport);
		// With no triangles in range this file is skipped with a warning, and the remaining files
		// are still processed.
		if (triPointTile == null) {
			landReport.report(Reportable.WARNING, inLasFile.getName()
					+ " 範囲に、TINの三角ポリゴンがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "範囲内のTINの三角ポリゴン数 = "
				+ Fmt.insertComma(triPointTile.size()));
		appMediator.showReportLastRow(); // 清書

		/** 表示されているメモリサイズの値を更新 **/
		appMediator.updateMemoryStatus();

		process05(inLasFile, triPointTile, saveLasFile, oldCheckInfo);
	}

	/**
	 * TINの範囲にあるLASを読む
	 */
	private void process05(File inLasFile, TriPointTile triPointTile,
			File saveLasFile, CheckInfo oldCheckInfo) {
		// Set before reading because processLasPoint uses the tile for every point the reader
		// delivers.
		this.triPointTile_private = triPointTile;
		// Starts with space for ten million references, so that large point clouds do not force
		// repeated growth of the list.
		arrayListLasPoint_private = new ArrayList(10000000);
		try {
			measureString0 = "リード " + inLasFile.getAbsolutePath();
			LASReader lasReader = new LASReader();
			/** LASPointProcessableを定義してあるので、LASPointの配列は渡さない **/
			lasReader.setLasPointProcessable(this);
			LandFrame landFrame = appMediator.getLandFrame();
			if (lasReader.readLasFile(inLasFile, null, landReport, false,
					landFrame) == false) {
				ErrorLog.println("LASGetDifferenceFromTin1Action::process05 fail readLasFile");
				return;
			}
			// An empty list means no point fell on a triangle or passed the limits, so no output
			// file is written.
			if (arrayListLasPoint_private.isEmpty()) {
				landReport.report(Reportable.REPORT, "TINの範囲内にLASのポイントがありません");
				return;
			}
			// Object array to typed array: toArray on the raw list gives Object[], and
			// System.arraycopy moves the references into the LASPoint[] that the writer expects.
			Object[] objLasPoints = arrayListLasPoint_private.toArray();
			LASPoint[] lasPoints = new LASPoint[objLasPoints.length];
			System.arraycopy(objLasPoints, 0, lasPoints, 0, objLasPoints.length);
			landReport.report(Reportable.REPORT,
					"指定された範囲内にポイント数 = " + Fmt.insertComma(lasPoints.length));
			appMediator.showReportLastRow(); // 清書

			LASHeader lasHeader = lasReader.getLasHeader();
			/** 処理データの出力 **/
			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			byte[] processingData = null;
			// Unless the dialog option is on, processingData stays null and the header's
			// generation-software bytes are not passed to the writer.
			if (lasGetDifferenceFromTin1Dialog.isGenerationSoftwareOpen() == true) {
				processingData = lasHeader.getGenerationSoftware0();
			}
			// The variable-length record count and bytes are copied unchanged from the input
			// header.
			long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();// ヘッダの値をそのまま使う
			byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();

			/** 出力 **/
			measureString0 = "保存 " + saveLasFile.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			int cntWrite = lasWriter.saveLasFile1(lasHeader, lasPoints, processingData,
					numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord,
					saveLasFile, hasLicense, this);
			// The save is reported only when the writer returns a positive count.
			if (cntWrite > 0) {
				landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(cntWrite)
						+ "");
			}
			appMediator.showReportLastRow(); // 清書
		} finally {
			this.triPointTile_private = null;
			arrayListLasPoint_private = null;
		}
	}


	@Override
	public void processLasPoint(LASPoint lasPointProcess) {
		point3d_private.x = lasPointProcess.x;
		point3d_private.y = lasPointProcess.y;
		/** TINの範囲にチェック **/
		if (triPointTile_private.getElevationOnTin(point3d_private) == false) {
			return;
		}
		/** TINからの離れをチェック **/
		double h = lasPointProcess.z;
		if (isFromTinUpper_private == true) {
			if (h > valueFromTinUpper_private) {
				return;
			}
		}
		if (isFromTinLower_private == true) {
			if (h < valueFromTinLower_private) {
				return;
			}
		}

		/** 逆変換 **/
		lasPointProcess.z += point3d_private.z;

		/** 出力 **/
		arrayListLasPoint_private.add(lasPointProcess);
	}
}
