/*
 * Reads one LAS file, or every .las file listed from a folder, and sorts each point into a square
 * cell whose side is the sampling pitch. It then writes a surface model built from the highest
 * points of each cell. The dialog supplies every parameter and path: process00 calls process01,
 * which calls process02 to report the parameters and store the pitch, then process03 to resolve
 * inputs and outputs, then process04 once per file. While process04 reads a file, the LASReader
 * calls processLasPoint for each point, filling the shared dataSetMap keyed by cell. The cells are
 * then sorted by key and turned into LAS, TIF grid and TIN text outputs as requested.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
 * LASファイルを読んで、フィルタリングして地表面モデルを生成・保存する (Ver0)
 */

public class LASFilteringToSurface0Action extends WelraTroAction implements LASPointProcessable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used both as the action's menu label and as the title of its confirm dialog.
	 */
	private static final String MENU_NAME = "LASからDSM(樹木)0";

	// サンプリングピッチ
	private double samplingPitch;
	// データセット
	private HashMap dataSetMap;
	
	/**
	 * Created on first use and reused afterwards; every processing step reads its parameters and
	 * paths from this dialog, so it must exist before process00 runs.
	 */
	private LASFilteringToSurface0Dialog lasFilteringToSurface0Dialog;

	/**
	 * The inherited action state used below (hasLicense, landReport, menuName, measureCanceled,
	 * measureString0) comes from the superclass.
	 */
	public LASFilteringToSurface0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}
	
	// バッチ処理のためにライセンスを取得する
	private void processCheckLicense() {
		// ライセンスが設定されているなら、以降の処理では無条件にライセンスが有ることと判定する
		if (AppOpt.isLicenseOK()) {
			// Only ever raises the flag; when the option is not set, hasLicense keeps whatever
			// value the superclass gave it.
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		// Without a license the user must accept that some output data will be altered, otherwise
		// the action stops before any dialog appears.
		if (!hasLicense) {
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (!isOK) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only re-initialize it,
		// so its window position and size are kept.
		if (lasFilteringToSurface0Dialog == null) {
			lasFilteringToSurface0Dialog = new LASFilteringToSurface0Dialog(MENU_NAME, className, null, appMediator);
			lasFilteringToSurface0Dialog.initialize();
			lasFilteringToSurface0Dialog.pack();
			lasFilteringToSurface0Dialog.setLocationToCenter(landFrame);
		} else {
			lasFilteringToSurface0Dialog.initialize();
		}
		lasFilteringToSurface0Dialog.setVisible(true);
		// Returns false when the user closes the dialog without confirming, so no processing
		// follows.
		if (!lasFilteringToSurface0Dialog.isOK()) {
			return false;
		}		
		
		return true;
	}
	
	/**
	 * Prepares the same dialog for batch runs without showing it; the batch file is passed to the
	 * constructor the first time and through updateIni on later calls, before initialize reloads
	 * the values.
	 */
	public void processDialogForBatch(File batchFile, Reportable appBatch) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasFilteringToSurface0Dialog == null) {
			lasFilteringToSurface0Dialog = new LASFilteringToSurface0Dialog(MENU_NAME, className, batchFile, appMediator);
			lasFilteringToSurface0Dialog.initialize();
			lasFilteringToSurface0Dialog.pack();
			lasFilteringToSurface0Dialog.setLocationToCenter(landFrame);
		} else {
			// The settings must be updated from the batch file before initialize, so that
			// initialize picks up the batch values.
			lasFilteringToSurface0Dialog.updateIni(true, batchFile);
			lasFilteringToSurface0Dialog.initialize();
		}
	}
	
	/**
	 * Always returns true, even when process01 stops early on a warning or a read failure.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo3File, CheckInfo checkInfo1File,
			Rect3d seamlessAreaRect3d) {
				
		// ライセンスが無くても処理する
		this.process01(checkInfo3File, checkInfo1File, seamlessAreaRect3d);
		return true;
	}

	public void process01(CheckInfo checkInfo3File, CheckInfo checkInfo1File,
			Rect3d seamlessAreaRect3d) {
		
		// This is only a warning; the run goes on, and hasLicense is later passed to each writer.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// The finally block drops the point map even if process02 throws, including an
		// OutOfMemoryError.
		try {
			this.process02(checkInfo3File, checkInfo1File, seamlessAreaRect3d);
		} finally {
			// とても大きいデータを読み込んで処理する可能性があるので
			// 処理の最後でメモリを解放しておく
			// 処理の過程でOutOfMemoryError発生しても、必ずメモリ解放したい
			dataSetMap = null;
		}
	}

	// 処理する
	public void process02(CheckInfo checkInfo3File, CheckInfo checkInfo1File, Rect3d seamlessAreaRect3d) {
		
		// 使用するパラメータの抽出・出力
		double samplingPitch = lasFilteringToSurface0Dialog.getSamplingPitch();
		// Each parameter is read from the dialog and written to the report before anything runs,
		// so the log records the settings used for the run.
		landReport.report(Reportable.REPORT, "サンプリングピッチ = " + samplingPitch);

		// This count caps how many of the highest points per cell go to the "higher" LAS output
		// and into the averaged elevation.
		int countInTile = lasFilteringToSurface0Dialog.getCountInTile();
		landReport.report(Reportable.REPORT, "正方形内のポイント数 = " + countInTile);
		
		double angleDegreeLas = lasFilteringToSurface0Dialog.getAngleDegreeLas();
		landReport.report(Reportable.REPORT, "LASのポイント間の最大傾斜 = " + angleDegreeLas);
	
		// TIN
		boolean removeTriangle = lasFilteringToSurface0Dialog.isRemoveTriangle();
		landReport.report(Reportable.REPORT, "三角ポリゴンを除く = " + removeTriangle);

		// The TIN angle and elevation difference are only reported when triangle removal is
		// enabled; processSaveTinTxt reads them from the dialog again.
		if (removeTriangle) {
			double angleDegreeTin = lasFilteringToSurface0Dialog.getAngleDegreeTin();
			landReport.report(Reportable.REPORT, " 最大角 = " + angleDegreeTin);

			double altitudeDifference = lasFilteringToSurface0Dialog.getAltitudeDifference();
			landReport.report(Reportable.REPORT, " 最大標高差 = " + altitudeDifference);
		}

		// 改めて処理する
		this.samplingPitch = samplingPitch;
				
		// The pitch must be stored in the field before process03, because processLasPoint reads
		// the field, not the local, while the file is being read.
		this.process03(checkInfo3File, checkInfo1File, seamlessAreaRect3d);
	
	}
	
	public void process03(CheckInfo checkInfo3File, CheckInfo checkInfo1File, Rect3d seamlessAreaRect3d) {
		// A false value selects folder mode; in that mode each output setting names a folder,
		// while in file mode it names a file.
		if (!lasFilteringToSurface0Dialog.isFileOrFolderFile()) {
			//////////////////////////////////////////////////////////////////////////////////////////
			// フォルダ処理
			String inLasFolder = lasFilteringToSurface0Dialog.getOpenLas();
			
			// Any invalid input or output folder shows a warning and ends the run before any file
			// is read.
			if (inLasFolder == null || inLasFolder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}

			File openLasFolder = new File(inLasFolder);
			if (!openLasFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openLasFolder + "]がありません");
				return;
			}
			if (!openLasFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openLasFolder + "]はフォルダではありません");
				return;
			}
			// An empty or null listing ends the run with a warning.
			File[] fileArray = LASFileUtil.listupLasFiles(openLasFolder, landReport);
			if (fileArray == null || fileArray.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openLasFolder + "]に.lasファイルがありません");
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + openLasFolder.getAbsolutePath());
			
			// TIFグリッド標高の出力フォルダ
			File saveTifElevFolder = null;
			// An empty output path just disables that output; a non-empty one must be an existing
			// directory, otherwise the whole run stops.
			String saveTifElevFolderString = lasFilteringToSurface0Dialog.getSaveTifElev();
			if (saveTifElevFolderString != null && saveTifElevFolderString.length() > 0) {
				saveTifElevFolder = new File(saveTifElevFolderString);
				if (!saveTifElevFolder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveTifElevFolderString + "]がありません");
					return;
				}
				if (!saveTifElevFolder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveTifElevFolderString + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "シェープファイル出力フォルダ " + saveTifElevFolder.getAbsolutePath());
			}

			// TINテキストの出力フォルダ
			File saveTinTxtFolder = null;
			String saveTinTxtFolderString = lasFilteringToSurface0Dialog.getSaveTinTxt();
			if (saveTinTxtFolderString != null && saveTinTxtFolderString.length() > 0) {
				saveTinTxtFolder = new File(saveTinTxtFolderString);
				if (!saveTinTxtFolder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveTinTxtFolderString + "]がありません");
					return;
				}
				if (!saveTinTxtFolder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveTinTxtFolderString + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "シェープファイル出力フォルダ " + saveTinTxtFolder.getAbsolutePath());
			}
			
			// LAS（最高点）の出力フォルダ
			File saveLasHighestFolder = null;
			String saveLasHighestFolderString = lasFilteringToSurface0Dialog.getSaveLasHighest();
			if (saveLasHighestFolderString != null && saveLasHighestFolderString.length() > 0) {
				saveLasHighestFolder = new File(saveLasHighestFolderString);
				if (!saveLasHighestFolder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveLasHighestFolderString + "]がありません");
					return;
				}
				if (!saveLasHighestFolder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveLasHighestFolderString + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveLasHighestFolder.getAbsolutePath());
			}

			// LAS（高い数点）の出力フォルダ
			File saveLasHigherFolder = null;
			String saveLasHigherFolderString = lasFilteringToSurface0Dialog.getSaveLasHigher();
			if (saveLasHigherFolderString != null && saveLasHigherFolderString.length() > 0) {
				saveLasHigherFolder = new File(saveLasHigherFolderString);
				if (!saveLasHigherFolder.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveLasHigherFolderString + "]がありません");
					return;
				}
				if (!saveLasHigherFolder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveLasHigherFolderString + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveLasHigherFolder.getAbsolutePath());
			}
				
			// Files are processed one at a time in the order listed, each with fresh cell data
			// built by process04.
			for (int iCount = 0; iCount < fileArray.length; iCount++) {
				// Progress prefix, for example "2 / 5 a.las " for the second of five files.
				String saveMessage = (iCount + 1) + " / " + fileArray.length + " " + fileArray[iCount].getName() + " ";
				// Each enabled output gets the input's body name with its own extension, so for
				// example a.las yields a.las, a.tif and a.txt in the respective folders.
				String bodyNameString = StringUtil.getBodyName(fileArray[iCount].getName());
				
				// LAS（最高点）の出力ファイル
				File saveLasHighestFolderFile = null;
				if (saveLasHighestFolder != null) {
					saveLasHighestFolderFile = new File(saveLasHighestFolder, bodyNameString + ".las");
				}

				// LAS（高い数点）の出力ファイル
				File saveLasHigherFolderFile = null;
				if (saveLasHigherFolder != null) {
					saveLasHigherFolderFile = new File(saveLasHigherFolder, bodyNameString + ".las");
				}

				// TIFグリッド標高の出力ファイル
				File saveTifElevFolderFile = null;
				if (saveTifElevFolder != null) {
					saveTifElevFolderFile = new File(saveTifElevFolder, bodyNameString + ".tif");
				}

				// TINテキストの出力ファイル
				File saveTinTxtFolderFile = null;
				if (saveTinTxtFolder != null) {
					saveTinTxtFolderFile = new File(saveTinTxtFolder, bodyNameString + ".txt");
				}
						
				// Null output files are skipped inside process04 and its save helpers, so only the
				// chosen outputs are written.
				this.process04(saveMessage, fileArray[iCount], saveLasHighestFolderFile, saveLasHigherFolderFile, saveTifElevFolderFile, saveTinTxtFolderFile, checkInfo3File, checkInfo1File);
				
				// ガベージコレクションを強制する
				System.gc();
				
				// Cancellation is only checked between files, so the current file always finishes
				// first.
				if (measureCanceled) {
					return;
				}
			}
			
		} else {
			//////////////////////////////////////////////////////////////////////////////////////////
			// ファイル処理
		
			String inLasFolder = lasFilteringToSurface0Dialog.getOpenLas();
			
			// In file mode the same dialog field holds the input file path.
			if (inLasFolder == null || inLasFolder.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			// Only existence is checked here; a path that is a directory is left to the reader.
			File openLasFile = new File(inLasFolder);
			
			if (!openLasFile.exists()) {
				appMediator.showWarningDialog(openLasFile.getAbsolutePath() + "がありません");
				return;
			}
			
			// LAS（最高点）の出力ファイル
			File saveLasHighestFile = null;
			// LAS（最高点）の出力ファイル（拡張子付）
			String saveLasHighestFileString = lasFilteringToSurface0Dialog.getSaveLasHighest();
			if (saveLasHighestFileString != null && saveLasHighestFileString.length() > 0) {
				// The expected extension is appended when missing, so a path given as "out" is
				// saved as "out.las".
				if (!StringUtil.isSameExtension(saveLasHighestFileString, "las")) {
					saveLasHighestFileString += ".las";
				}
				saveLasHighestFile = new File(saveLasHighestFileString);
			}
			
			// LAS（高い数点）の出力ファイル
			File saveLasHigherFile = null;
			// LAS（高い数点）の出力ファイル（拡張子付）
			String saveLasHigherFileString = lasFilteringToSurface0Dialog.getSaveLasHigher();
			if (saveLasHigherFileString != null && saveLasHigherFileString.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasHigherFileString, "las")) {
					saveLasHigherFileString += ".las";
				}
				saveLasHigherFile = new File(saveLasHigherFileString);
			}
			
			// TIFグリッド標高の出力ファイル
			File saveTifElevFile = null;
			// TIFグリッド標高の出力ファイル（拡張子付）
			String saveTifElevFileString = lasFilteringToSurface0Dialog.getSaveTifElev();
			if (saveTifElevFileString != null && saveTifElevFileString.length() > 0) {
				if (!StringUtil.isSameExtension(saveTifElevFileString, "tif")) {
					saveTifElevFileString += ".tif";
				}
				saveTifElevFile = new File(saveTifElevFileString);
			}
			
			// TINテキストの出力ファイル
			File saveTinTxtFile = null;
			// TINテキストの出力ファイル（拡張子付）
			String saveTinTxtFileString = lasFilteringToSurface0Dialog.getSaveTinTxt();
			if (saveTinTxtFileString != null && saveTinTxtFileString.length() > 0) {
				if (!StringUtil.isSameExtension(saveTinTxtFileString, "txt")) {
					saveTinTxtFileString += ".txt";
				}
				saveTinTxtFile = new File(saveTinTxtFileString);
			}
			
			// Unlike folder mode, the message has no count prefix because there is only one file.
			String saveMessage = openLasFile.getName() + " ";
			this.process04(saveMessage, openLasFile, saveLasHighestFile, saveLasHigherFile, saveTifElevFile, saveTinTxtFile, checkInfo3File, checkInfo1File);
		}
	}

	// １つのLASファイルを読んで処理する
	private void process04(String saveMessage,
			File lasFile, File saveLasHighestFile, File saveLasHigherFile, File saveTifElevFile, File saveTinTxtFile,
			CheckInfo checkInfo3File, CheckInfo checkInfo1File) {
		
		// A new map for each file keeps cells from different files apart; processLasPoint fills it
		// during the read below.
		dataSetMap = new HashMap();
		
		try {
		
			// LASファイル読込用
			LASReader localLasReader = new LASReader();
			// LASポイント処理用
			localLasReader.setLasPointProcessable(this);
			// LASファイルを読み、処理する
			LandFrame landFrame = appMediator.getLandFrame();
			// The reader calls processLasPoint once per point; a false result ends this file with
			// only an error log line, and no outputs are written.
			boolean isOK = localLasReader.readLasFile(lasFile, null, landReport, true, landFrame);
			if (!isOK) {
				ErrorLog.println("LASFilteringToSurface0Action::process04 fail readLasFile");
				return;  // エラーの場合
			}
			// The map size is the number of non-empty cells found in the file.
			Chk.wrt("LASFilteringToSurface0Action::process04 size = " + Fmt.insertComma(this.dataSetMap.size()));
	
			// ここからは、処理出来ている
			
			Object[] arrayObject = this.dataSetMap.values().toArray();
			// The values are copied into a typed array so that they can be sorted by cell key;
			// every output below follows this order.
			DataSet[] arrayDataSet = new DataSet[arrayObject.length];
			System.arraycopy(arrayObject, 0, arrayDataSet, 0, arrayObject.length);
			Arrays.sort(arrayDataSet);
			
			// The highest-point output has exactly one point per cell, the first of each cell's
			// sorted list.
			if (saveLasHighestFile != null) {
				// 最高点データ
				LASPoint[] arrayPoint = new LASPoint[arrayDataSet.length];
				for (int iCount = 0; iCount < arrayDataSet.length; iCount++) {
					arrayPoint[iCount] = arrayDataSet[iCount].getLasPointHighest();
				}
				// 最高点データLASファイル保存
				this.processSaveLas(localLasReader, arrayPoint, saveLasHighestFile);
			}
			
			// Read again here because the same count also limits the averaged elevation below.
			int countInTile = lasFilteringToSurface0Dialog.getCountInTile();

			if (saveLasHigherFile != null) {
				ArrayList alPoint = new ArrayList();
				for (int iCount = 0; iCount < arrayDataSet.length; iCount++) {
					LASPoint[] arrayPoint = arrayDataSet[iCount].getLasPointSorted();
					
					// Takes at most countInTile points per cell; a cell with fewer points adds all
					// of them.
					for (int jCount = 0; jCount < countInTile && jCount < arrayPoint.length; jCount++) {
						alPoint.add(arrayPoint[jCount]);
					}
				}
				// 高い数点データLASファイル保存
				this.processSaveLas(localLasReader, LASPointUtil.systemArraycopy(alPoint), saveLasHigherFile);
			}

			// Builds one grid point per cell, placed at the cell centre, for the TIF and TIN
			// outputs.
			Point3d[] arrayPoint3d = new Point3d[arrayDataSet.length];
			for (int iCount = 0; iCount < arrayDataSet.length; iCount++) {
				LASPoint[] arrayLASPoint = arrayDataSet[iCount].getLasPointSorted();
				double sumZ = 0.0;
				int countZ = 0;
				// The sum uses the first countInTile points of the sorted, angle-filtered list, so
				// countZ is at most countInTile.
				for (int jCount = 0; jCount < countInTile && jCount < arrayLASPoint.length; jCount++) {
					sumZ += arrayLASPoint[jCount].z;
					countZ++;
				}
				// For example, with countInTile 3 and sorted heights 12, 11, 10, 9 the average is
				// (12+11+10)/3 = 11.
				double averageZ = sumZ / countZ;
				// 正方形内において標高値が高い、最大countInTile個のポイントを平均して標高値としている
				
				Rect2d rectLocal = arrayDataSet[iCount].rect2d;
				// With pitch 1 the cell with key 3_5 spans (3,5) to (4,6), so its point is placed
				// at (3.5, 5.5).
				double x = (rectLocal.minX + rectLocal.maxX) / 2.0;
				double y = (rectLocal.minY + rectLocal.maxY) / 2.0;
				arrayPoint3d[iCount] = new Point3d(x, y, averageZ);
			}
	
			if (saveTifElevFile != null) {
				// TIFグリッド標高データ保存
				this.processSaveTifElev(arrayPoint3d, saveTifElevFile);
			}
	
			if (saveTinTxtFile != null) {
				// TINテキスト保存
				this.processSaveTinTxt(arrayPoint3d, saveTinTxtFile);
			}
		
		} finally {
			dataSetMap = null;
		}
	}
	
	/**
	 * Writes the given points using the header taken from the file just read, so the saved file
	 * keeps the input's header settings, variable length records and point format.
	 */
	private void processSaveLas(LASReader localLasReader, LASPoint[] arrayLasPoint, File saveFile) {

		if (saveFile == null) {
			return;
		}

		// LASヘッダ - LASファイルを読んだ時の内容を引き継ぐ
		LASHeader saveLasHeader = localLasReader.getLasHeader();
		// 生成ソフトウェアの特殊処理
		byte[] saveGenerationSoftware = null;
		// The generation software value is copied only when the dialog asks for it; otherwise null
		// goes to the writer.
		if (lasFilteringToSurface0Dialog.isGenerationSoftwareOpen()){
			saveGenerationSoftware = saveLasHeader.getGenerationSoftware0();
		}
		// 未使用フィールド - ZERO
		long saveNullField = 0L;
		// その他の未処理レコードの一覧
		Object arrayObjectOtherRecord = null;
		// その他未処理レコード数
		long saveRecordCount = saveLasHeader.getNumberOfVariableLengthRecords();
		// その他未処理レコード
		byte[] saveByteVaiableLengthRecords = saveLasHeader.getValiableLengthRecord();
		// フォーマットデータ
		int saveFormat = saveLasHeader.getPointDataFormatID1();
	
		// 保存する
		LASWriter lasWriter = new LASWriter();
		// Sets the inherited progress text before the save starts.
		measureString0 = "保存 " + saveFile.getAbsolutePath();
		int savePoint = lasWriter.saveLasFile1(saveLasHeader, arrayLasPoint,
				saveGenerationSoftware,
				saveRecordCount, saveFormat, saveByteVaiableLengthRecords, saveFile, hasLicense, this);
		// The save is reported only when the writer returns a positive point count.
		if (savePoint > 0) {
			landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(savePoint));
		}
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * Writes the cell points as a TIF elevation grid with the sampling pitch as both the X and the
	 * Y cell size, using the coordinate system chosen in the dialog.
	 */
	private void processSaveTifElev(Point3d[] arrayPoint3d, File saveFile) {
		if (saveFile == null) {
			return;
		}
		TIFElevSaveUtil.saveTifElev(lasFilteringToSurface0Dialog.getCoordSystemNumber(),
				samplingPitch, samplingPitch,
				arrayPoint3d, -3.4028230607370965E38, saveFile, null, hasLicense, landReport);
	}

	/**
	 * Builds a TIN from the cell points and writes it as text, after optionally dropping steep
	 * triangles.
	 */
	private void processSaveTinTxt(Point3d[] arrayPoint3d, File saveFile) {
		if (saveFile == null) {
			return;
		}
		 
		// RectGridから正方形を作り、三角ポリゴンにする
		TriPoint[] arrayTriPointOriginal = RectGridXYUtil.createTriPointTile(
				RectGridXYUtil.createRectGridXy(arrayPoint3d, samplingPitch, samplingPitch)).getTriPointArray();
		// Keeps the full triangle set when removal is off or its angle is outside the range.
		TriPoint[] arrayTriPoint = arrayTriPointOriginal;
		
		// 三角ポリゴン除去の処理
		if (lasFilteringToSurface0Dialog.isRemoveTriangle()) {
			double removeMaxAngle = lasFilteringToSurface0Dialog.getAngleDegreeTin();
			double removeMaxAltitude = lasFilteringToSurface0Dialog.getAltitudeDifference();
			// Removal applies only for an angle strictly between 0 and 90 degrees; any other value
			// leaves every triangle in place.
			if (0.0 < removeMaxAngle && removeMaxAngle < 90.0) {
				// 実効性があるなら、除去処理する
				arrayTriPoint = TriPointUtil.removeSteepSlope(arrayTriPointOriginal, removeMaxAngle, removeMaxAltitude);
				// 念のため
				if (arrayTriPoint == null) {
					// A null result from the removal ends this output with a warning, and no TIN
					// text file is written.
					landReport.report(Reportable.WARNING, "TINの三角ポリゴンが全て削除されました");
					return;
				}
				landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数（削除前） = " + Fmt.insertComma(arrayTriPointOriginal.length));
				landReport.report(Reportable.REPORT, "TINの三角ポリゴンの数（削除後） = " + Fmt.insertComma(arrayTriPoint.length));
			}
		}
		
		// TINテキスト保存
		TINTxtWriterUtil.saveTinTxt(arrayTriPoint, saveFile, hasLicense, landReport);		
	}

	/* (非 Javadoc)
	 * @see ixdefen.file.las.LASPointProcessable#processLasPoint(ixdefen.file.las.LASPoint)
	 */
	// LASポイント処理するメソッド
	// 読み込んだポイントを正方形ごとのデータセットに振り分ける
	@Override
	public void processLasPoint(LASPoint lasPoint) {

		// The callback runs for each point read; the key depends on the pitch stored by process02.
		String localKey = this.createKey(lasPoint.x, lasPoint.y, samplingPitch);

		DataSet localDataSet = (DataSet)this.dataSetMap.get(localKey);

		// A cell is created the first time one of its points arrives, so only cells holding points
		// exist in the map.
		if (localDataSet == null) {
			
			localDataSet = this.createDataSet(lasPoint.x, lasPoint.y, samplingPitch, localKey);
			dataSetMap.put(localKey, localDataSet);
		}

		// Points are only collected here; sorting and angle filtering happen lazily in
		// DataSet.getLasPointSorted.
		localDataSet.setLasPoint(lasPoint);
	}

	// キーを生成する
	private String createKey(double x, double y, double samplingPitch) {
		// Both axes are shifted the same way, so the key always names the same cell as the bounds
		// built in createDataSet.
		double tmpX = this.shiftCoordinate(x, samplingPitch);
		double tmpY = this.shiftCoordinate(y, samplingPitch);
		// For example, with pitch 1, x = 2.7 and y = -0.5 give 2 and -1, so the key is "2_-1".
		return Integer.toString((int)(tmpX / samplingPitch)) + "_" + Integer.toString((int)(tmpY / samplingPitch));
	}

	// 負の座標は切り捨て方向を揃えるためにずらす
	private final double shiftCoordinate(double coord, double distance) {
		// The int cast truncates toward zero, so without this shift -0.5 and 0.5 would both map to
		// cell 0; with pitch 1, -0.5 becomes -1.5, which truncates to -1.
		return coord < 0 ? coord - distance : coord;
	}
	 
	// DataSet
	private DataSet createDataSet(double x, double y, double samplingPitch, String key) {

		// Repeats the index calculation from createKey so the rectangle matches the key it is
		// stored under.
		double tmpX = this.shiftCoordinate(x, samplingPitch);
		double tmpY = this.shiftCoordinate(y, samplingPitch);

		int iTmpX = (int)(tmpX / samplingPitch);
		int iTmpY = (int)(tmpY / samplingPitch);

		// The lower corner is the cell index times the pitch; for x = -0.5 with pitch 1 the index
		// is -1, giving the span -1 to 0.
		double minX = iTmpX * samplingPitch;
		double minY = iTmpY * samplingPitch;

		Rect2d localRect2d = new Rect2d(minX, minY,
		minX + samplingPitch,
		minY + samplingPitch);

		return new DataSet(localRect2d, key);
	}
	
	/**
	 * Holds the points of one cell with its bounds and key; the key gives the sort order used for
	 * all outputs.
	 */
	private class DataSet implements Comparable {
		// LASポイントセット
		private ArrayList arrayListLasPoint = new ArrayList();
		// ソート済みLASポイントセット
		private LASPoint[] lasPointSorted = null;
		/**
		 * Cell bounds from createDataSet, used for the centre point in process04.
		 */
		Rect2d rect2d;
		// Zのカウント
		int countPoint = 0;
		// 標高の最小値
		double minZ = Double.POSITIVE_INFINITY;
		// 標高の最大値
		double maxZ = Double.NEGATIVE_INFINITY;
		// ハッシュマップ用のキー
		String stringKey;

		DataSet(Rect2d rect2d, String key) {
			this.rect2d = rect2d;
			this.stringKey =key;
		}

		// LASポイントを追加する
		void setLasPoint(LASPoint lasPoint) {
			// Adding after the first call to getLasPointSorted does not change the cached result.
			this.arrayListLasPoint.add(lasPoint);
		}
		
		// LASポイントの最高点を得る
		LASPoint getLasPointHighest() {
			// Returns the first point of the sorted, filtered list.
			return this.getLasPointSorted()[0];
		}

		// LASポイントを得る
		LASPoint[] getLasPointSorted() {
			// The result is computed once and cached, so later calls return the same array.
			if (lasPointSorted == null) {
				// An empty cell logs an error and returns null; cells made by processLasPoint
				// always hold at least one point.
				if (this.arrayListLasPoint.isEmpty()) {
					ErrorLog.println("LASFilteringToSurface0Action::getLasPointSorted arrayListLasPoint is empty");
					return null; // エラー
				}
				LASPoint[] arrayLasPoint = LASPointUtil.systemArraycopy(this.arrayListLasPoint);
				// LASポイントをソートする
				Arrays.sort(arrayLasPoint);
				// Sorting by LASPoint's own ordering and then reversing places the point treated
				// as the highest at index 0.
				LASPointUtil.reverse(arrayLasPoint);
				lasPointSorted = arrayLasPoint;
				// The angle is read from the dialog at the first call, so changing it later does
				// not affect an already cached cell.
				double removeMaxAngle = lasFilteringToSurface0Dialog.getAngleDegreeLas();
				// The filter runs only for an angle strictly between 0 and 90 degrees; otherwise
				// every point stays.
				if (0.0 < removeMaxAngle && removeMaxAngle < 90.0) {
					// 実効性があるなら、一番高いLASポイントから一定角度傾いたポイントを抜く
					ArrayList arrayListLasPoint = new ArrayList(arrayLasPoint.length);
					// The first point is always kept and is the reference for the slope of every
					// other point.
					arrayListLasPoint.add(arrayLasPoint[0]);
					for (int iCount = 1; iCount < arrayLasPoint.length; iCount++) {
						double dx = arrayLasPoint[iCount].x - arrayLasPoint[0].x;
						double dy = arrayLasPoint[iCount].y - arrayLasPoint[0].y;
						double dz = arrayLasPoint[iCount].z - arrayLasPoint[0].z;
						double distXY = Math.sqrt(dx * dx + dy * dy);
						// For example, a first point at (0,0,10) and another at (3,4,6) give
						// distXY 5 and dz -4, about 38.7 degrees; the point is dropped at 30 and
						// kept at 45.
						double degree = Math.atan2(dz, distXY);
						double degreeDegree = Math.toDegrees(degree);
						// A point directly below the first one gives -90 degrees and is always
						// dropped, since the angle limit is below 90; a point at the same position
						// and height gives 0 and is kept.
						if (Math.abs(degreeDegree) <= removeMaxAngle) {
							arrayListLasPoint.add(arrayLasPoint[iCount]);
						}
					}
					// The filtered list replaces the cached array, keeping the descending order of
					// the kept points.
					lasPointSorted = LASPointUtil.systemArraycopy(arrayListLasPoint);
				}
			}
			return lasPointSorted;
		}

		// ハッシュマップのキーでソートする（コンペアロジック）
		@Override
		public int compareTo(Object obj) {
			// Keys are compared as strings, so "10_3" sorts before "2_3"; the output order follows
			// this text order, not spatial order.
			DataSet target = (DataSet)obj;
			return stringKey.compareTo(target.stringKey);
		}

	}
	
}
