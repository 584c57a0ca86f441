/*
 * Replaces the Z value of every point in LAS files with the elevation read from a TIN stored as
 * .txt files, and writes the result to new LAS files. All paths and options are read from the
 * dialog, so processDialog (interactive) or processDialogForBatch (from an ini file) must run
 * before process00. process00 to process03 check the license, the TIN folder and the input and
 * output LAS paths, which are either a folder of .las files or a single file. process04 reads each
 * LAS header and loads only the TIN triangles inside its XY extent, then process05 reads the
 * points, sets Z and saves. Progress goes through the inherited measure fields, and messages go
 * through landReport.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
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

/** LASの標高値をTINからセット */
public class LASChangeElevationOnTin0Action extends WelraTroAction  {

	private static final long serialVersionUID = 1L;

	/**
	 * Menu title; it is also passed to the superclass and used as the dialog title and in confirm
	 * and warning messages.
	 */
	private static final String MENU_NAME = "LASにTINからのZ値をセット";
	
	/** 点Listで読んだ状態 */
	private ArrayList arrayListLasPoint;

	/** ダイアログ */
	private LASChangeElevationOnTin0Dialog lasChangeElevationOnTin0Dialog;
	
	/** LASChangeElevationOnTin0Action 
	 * @param useLicense */
	public LASChangeElevationOnTin0Action(boolean useLicense,
			AppMediator mediator) {
		super(MENU_NAME, useLicense, mediator);
    }
	
	/** ライセンスが有効かのチェック */
	private void processCheckLicense() {
		// hasLicense is only ever set to true in this class, so once a license is found the flag
		// stays true for later runs of the same action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/** ダイアログ */
	@Override public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user may still continue; declining the confirmation returns
			// false and cancels the action.
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred once and then reused; later calls only
		// re-initialize it, so its size and position are kept.
		if (lasChangeElevationOnTin0Dialog == null) {
			lasChangeElevationOnTin0Dialog = new LASChangeElevationOnTin0Dialog(
					MENU_NAME, className, null, appMediator);
			lasChangeElevationOnTin0Dialog.initialize();
			lasChangeElevationOnTin0Dialog.pack();
			lasChangeElevationOnTin0Dialog.setLocationToCenter(landFrame);
		} else {
			lasChangeElevationOnTin0Dialog.initialize();
		}
		lasChangeElevationOnTin0Dialog.setVisible(true);
		// 入出力ファイルの指定
		if (!lasChangeElevationOnTin0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/** バッチ処理用のダイアログ
	 * @param iniFile  iniファイル
	 * */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// In batch mode the dialog is never made visible; it only carries the settings loaded from
		// the ini file.
		if (lasChangeElevationOnTin0Dialog == null) {
			lasChangeElevationOnTin0Dialog = new LASChangeElevationOnTin0Dialog(
					MENU_NAME, className, iniFile, appMediator);
			lasChangeElevationOnTin0Dialog.initialize();
			lasChangeElevationOnTin0Dialog.pack();
			lasChangeElevationOnTin0Dialog.setLocationToCenter(landFrame);
		} // バッチ処理では一度作ったらダイアログ表示なし
		else {
			// On reuse, the new ini file is loaded with updateIni before initialize, so the fields
			// take the values of the current batch file.
			lasChangeElevationOnTin0Dialog.updateIni(true, iniFile);
			lasChangeElevationOnTin0Dialog.initialize();
		}
	}
	
	/*
	 * ------------------------------------------------------------
	 * メインプロセス
	 * ------------------------------------------------------------
	 */

	/**
	 * プロセス処理00
	 */
	@Override public boolean process00(CheckInfo inputCheckInfo,
			CheckInfo outputCheckInfo, Rect3d lasRect) {
		// Always returns true; failures in later steps show up only as warning dialogs, report
		// entries or the error log.
		process01(inputCheckInfo, outputCheckInfo, lasRect);
		return true;
	}
		
	/** プロセス処理01 */
	public void process01(CheckInfo inputCheckInfo,
			CheckInfo outputCheckInfo, Rect3d lasRect) {
		if (!hasLicense) {
			// The run continues without a license; hasLicense is later passed to saveLasFile1, and
			// the confirm message says some data will then not be saved.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(inputCheckInfo, outputCheckInfo, lasRect);
	}
	
	/**
	 * プロセス処理02
	 */
	public void process02(CheckInfo inputCheckInfo,
			CheckInfo outputCheckInfo, Rect3d lasRect) {
		// TINフォルダの有効性を確認
		String tinTxtDir = lasChangeElevationOnTin0Dialog.getOpenTinTxt();
		if (tinTxtDir == null || tinTxtDir.length() == 1) {
			appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
			// Each failed check shows a warning and returns, which stops the whole run before any
			// LAS file is read.
			return;
		}
		File tinDir = new File(tinTxtDir);
		if (!tinDir.exists()) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + tinTxtDir + "]がありません");
			return;
		}
		// フォルダであること
		if (!tinDir.isDirectory()) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + tinTxtDir + "]はフォルダではありません");
			return;
		}
		// .txtファイルがあること
		File [] tinFiles = TXTFileUtil.listupTxtFiles(tinDir, landReport);
		if (tinFiles == null || tinFiles.length == 0) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + tinTxtDir + "]に.txtファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "TIN(.txt)の入力フォルダ = " + tinDir.getAbsolutePath());
		landReport.report(Reportable.REPORT, "TIN(.txtg)ファイル数 = " + Fmt.insertComma(tinFiles.length));
		
		// This value is only reported here; process04 asks the dialog again for each LAS file.
		boolean fileNameIncludeSheetName = lasChangeElevationOnTin0Dialog.fileNameIncludeSheetName(); 
		landReport.report(Reportable.REPORT, "TIN(.txt)のファイル名は図郭名を含む = " 
				+ fileNameIncludeSheetName);
		process03(tinDir, inputCheckInfo, outputCheckInfo, lasRect);
	}
	
	/**
	 * プロセス処理03
	 */
	public void process03(File tinDir,
			CheckInfo inputCheckInfo, CheckInfo outputCheckInfo, Rect3d lasRect) {
		// ファイルかフォルダか
		if (!lasChangeElevationOnTin0Dialog.isFileOrFolderFile()) { // フォルダかファイルで選択
			// 入力LASフォルダ
			String inputLasDirName = lasChangeElevationOnTin0Dialog.getOpenLas();
			// The same getters, getOpenLas and getSaveLas, return folder paths in folder mode and
			// file paths in single-file mode.
			if (inputLasDirName == null || inputLasDirName.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File inputLasDir = new File(inputLasDirName);
			// フォルダがあること
			if (!inputLasDir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + inputLasDir + "]がありません");
				return;
			}
			// フォルダであること
			if (!inputLasDir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + inputLasDir + "]はフォルダではありません");
				return;
			}
			// .lasファイルがあること
			File[] lasFiles = LASFileUtil.listupLasFiles(inputLasDir, landReport);
			if (lasFiles == null || lasFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + inputLasDir + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputLasDir.getAbsolutePath());
			// 出力LASフォルダ
			String outputLasDirName = lasChangeElevationOnTin0Dialog.getSaveLas();
			if (outputLasDirName == null || outputLasDirName.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File outputLasDir = new File(outputLasDirName);
			// フォルダがあること
			if (!outputLasDir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + outputLasDirName + "]がありません");
				return;
			}
			// フォルダオブジェクトであること
			if (!outputLasDir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + outputLasDirName + "]はフォルダではありません");
				return;
			}
			// Each .las file is then processed in turn, and its output has the same file name
			// inside the output folder. A file whose header cannot be read is skipped, and the
			// loop goes on with the next one.
			landReport.report(Reportable.REPORT, "出力フォルダ " + outputLasDir.getAbsolutePath());
			
			// ---------------------------------------------
			// 標準ルート
			for (int index = 0; index < lasFiles.length; index++) {			
				// ラベル
				measureString0 = (index + 1) + " / " + lasFiles.length + " " + lasFiles[index].getName();
				// 変換対象となるファイルの保存先
				File saveLasFile = new File(outputLasDir, lasFiles[index].getName());
				// メインルーチン
				process04(lasFiles[index], tinDir, saveLasFile, inputCheckInfo);
			}// for index
		}
		else { // .lasファイルを選択
			// 入力LASファイル
			String inputLasFileName = lasChangeElevationOnTin0Dialog.getOpenLas();
			if (inputLasFileName == null || inputLasFileName.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inputLasFile = new File(inputLasFileName);
			// ファイルがあること
			if (!inputLasFile.exists()) {
				appMediator.showWarningDialog(inputLasFile.getAbsolutePath() + "がありません");
				return;
			}
			// 出力LASファイル
			String outputLasFileName = lasChangeElevationOnTin0Dialog.getSaveLas();
			if (outputLasFileName == null || outputLasFileName.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			// In single-file mode only the presence of the output path is checked; its folder is
			// not checked as in folder mode.
			File outputLasfile = new File(outputLasFileName);
			// メインルーチン
			process04(inputLasFile, tinDir, outputLasfile, inputCheckInfo);			
		}// .las選択
	}

	/** プロセス処理04 */
	private void process04(File inputLasFile, File tinDir, File saveLasFile,
			CheckInfo checkInfo) {
		LASReader lasReader = new LASReader();
		// VLRs are not needed here; the header alone gives the bounding box used to select TIN
		// files.
		boolean readVLR = false; 
		if (!lasReader.readLasHeader(inputLasFile, landReport, readVLR)) {
			ErrorLog.println("LASChangeElevationOnTin0Action::process03 cannot read header "
					+ inputLasFile.getAbsolutePath());
			return;
		}
		LASHeader lasHeader = lasReader.getLasHeader();
		// Z limits are logged but dropped below, because the TIN is selected only by the XY
		// extent.
		Rect3d lasRect = lasHeader.getRect3dHeader();
		Chk.wrt("LASChangeElevationOnTin0Action::process04 one x = "
				+ lasRect.minX + " " + lasRect.maxX);
		Chk.wrt("LASChangeElevationOnTin0Action::process04 one y = "
				+ lasRect.minY + " " + lasRect.maxY);
		Chk.wrt("LASChangeElevationOnTin0Action::process04 one z = "
				+ lasRect.minZ + " " + lasRect.maxZ);					
		// 範囲を2次元化
		Rect2d rect2d = new Rect2d(lasRect.minX, lasRect.minY, lasRect.maxX,
				lasRect.maxY);
		// TIN(.txt)をタイルに読み込み
		TriPointTile tinTile = TriPointTileUtil.readTinTxtInRectangle(tinDir,
				lasChangeElevationOnTin0Dialog.fileNameIncludeSheetName(),
				rect2d, this, appMediator.getLandFrame(), landReport);
		// A null tile means no triangles cover the extent. Processing still continues, so the file
		// is rewritten with its original Z values, since process05 skips the Z step when tinTile
		// is null.
		if (tinTile == null) {
			landReport.report(Reportable.WARNING,
					inputLasFile.getName()
					+ " 範囲に、TINの三角ポリゴンがありません");
		} else {
			landReport.report(Reportable.REPORT, "範囲内のTINの三角ポリゴン数 = "
					+ Fmt.insertComma(tinTile.size()));
		}
		// Report and memory status are refreshed before the full point read, which is the
		// memory-heavy step.
		appMediator.showReportLastRow();
		// メモリ表示
		appMediator.updateMemoryStatus();
		// メインプロセス
		process05(inputLasFile, tinTile, saveLasFile, checkInfo);		
	}

	/** プロセス処理05 */
	private void process05(File inputLasFile, TriPointTile tinTile,
			File saveLasFile, CheckInfo checkInfo) {
		
		boolean removePoint = false;
		LandFrame landFrame = appMediator.getLandFrame();
		// The whole file is read again, this time with points, separately from the header-only
		// read in process04.
		LASData lasData = LASReaderUtil.readLasFile(inputLasFile, null,
				landReport, removePoint, landFrame);
		LASPoint[] lasPoint = lasData.getLasPoint();
				
		if (lasPoint == null) {
			ErrorLog.println("LASChangeElevationOnTin0Action::process05 null lasPoint for "
					+ inputLasFile.getAbsolutePath());
			return;
		}
		if (tinTile != null) {
			// Z値セット処理
			Point3d refPoint3d = new Point3d();
			int countSet = 0;
			int countNear = 0;
			int countNone = 0;
			measureCountAll = lasPoint.length;
			measureString1 = inputLasFile.getName() + " TINからZ取得";
			for (int i = 0; i < lasPoint.length; i++) {
				// measureCountCurrent over measureCountAll drives the progress display for this
				// loop.
				measureCountCurrent = i;
				refPoint3d.x = lasPoint[i].x;
				refPoint3d.y = lasPoint[i].y;
				// TIN(.txt)からZ値同定
				if (tinTile.getElevationOnTin(refPoint3d)) {
					lasPoint[i].setZ(refPoint3d.z);
					countSet++;
				} else if (tinTile.getElevationOnTinNear(refPoint3d)) {
					lasPoint[i].setZ(refPoint3d.z);
					countNear++;
				} else {
					countNone++;
				}
			}
			landReport.report(Reportable.REPORT, "TINからのZ値をセットしたポイント数 = "
					+ Fmt.insertComma(countSet));
			if (countNear > 0) {
				landReport.report(Reportable.ATTENTION,
						"近くのTINからのZ値をセットしたポイント数 = "
								+ Fmt.insertComma(countNear));
			}
			if (countNone > 0) {
				landReport.report(Reportable.WARNING,
						"TINからのZ値をセットできなかったポイント数 = "
								+ Fmt.insertComma(countNone));
			}
		} // tinTile != null
		
		// Progress counters are reset so that the save phase does not show the stale point count
		// from the Z loop.
		measureCountAll = 0;
		measureCountCurrent = 0;
		measureString1 = "保存 " + saveLasFile.getName();
		LASHeader reuseLasHeader = lasData.getLasHeader();
		// The header from the full read is reused, so the output keeps the input point data
		// format.
		int pointDataFormatID = reuseLasHeader.getPointDataFormatID1();
		byte[] reuseGenerationSoftware = null;
		// Generation software and variable length records are copied only when the dialog options
		// are set; otherwise null and 0 are handed to the writer.
		if (lasChangeElevationOnTin0Dialog.isGenerationSoftwareOpen()) {
			reuseGenerationSoftware = reuseLasHeader.getGenerationSoftware0();
		}
		long reuseNumberOfVariableLengthRecords = 0;
		byte[] reuseValiableLengthRecord = null;
		if (lasChangeElevationOnTin0Dialog.isVariableLengthRecords()) {
			reuseNumberOfVariableLengthRecords = reuseLasHeader
					.getNumberOfVariableLengthRecords();
			reuseValiableLengthRecord = reuseLasHeader
					.getValiableLengthRecord();
		}
		measureString0 = "保存 " + saveLasFile.getAbsolutePath();
		// The edited lasPoint array is written together with the reused header, and the writer
		// returns the number of points saved.
		int countSave = new LASWriter().saveLasFile1(reuseLasHeader, lasPoint,
				reuseGenerationSoftware, reuseNumberOfVariableLengthRecords,
				pointDataFormatID, reuseValiableLengthRecord, saveLasFile,
				hasLicense, this);
		// A count of zero or less adds no save entry to the report.
		if (countSave > 0) {
			landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(countSave));
		}
		appMediator.showReportLastRow();
		return;
	}
	
}
