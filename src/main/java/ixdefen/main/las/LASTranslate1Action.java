/*
 * Shifts the X, Y and Z coordinates of LAS point files by per-file offsets read from CSV files in
 * a chosen folder, and can save the shifted points under a new name. A dialog collects the CSV
 * folder, the LAS input (one file or a folder) and the output location. process02 first builds a
 * map from input name to offsets through processOpenCsv0 and processOpenCsv1, then calls process03
 * once per LAS file. process03 reads the points, moves them in place, and records the box before
 * the move in openInfo; when saving, it records the box after the move in confirmInfo. The dialog
 * must be prepared by processDialog or processDialogForBatch before process00 runs, since every
 * later step reads its settings.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASTranslate1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME  = "LASのXYZ座標を平行移動(CSV指定)";

	/**
	 * Created on first use and reused afterwards; each reuse calls initialize again rather than
	 * building a new dialog.
	 */
	private LASTranslate1Dialog lasTranslate1Dialog;
	
	public LASTranslate1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * Only ever raises hasLicense to true and never clears it, so one passing check is enough.
	 */
	private void processCheckLicense() {
		if(OptOpt.optionAerotech()) hasLicense = true;
		if(AppOpt.isLicenseOK()) hasLicense = true;
	}
	
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still continue after confirming; declining returns false
		// and nothing is processed.
		if(hasLicense == false) {
			if(appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません")==false) return(false);
		}
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasTranslate1Dialog == null) {
			lasTranslate1Dialog = new LASTranslate1Dialog(MENU_NAME, className, null, appMediator);
			lasTranslate1Dialog.initialize();
			lasTranslate1Dialog.pack();
			lasTranslate1Dialog.setLocationToCenter(landFrame);
		}
		else {
			lasTranslate1Dialog.initialize();
		}

		lasTranslate1Dialog.setVisible(true);
		// Returns true only when the dialog was closed with OK.
		if(lasTranslate1Dialog.isOK()==false) return(false);
		return(true);
	}
	
	/**
	 * Prepares the dialog from a batch ini file without showing it, so no confirmation is asked
	 * even when unlicensed; batchReportable is not used here.
	 */
	public void processDialogForBatch(File batchIniFile, Reportable batchReportable) {
		processCheckLicense();
		
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasTranslate1Dialog == null) {
			lasTranslate1Dialog = new LASTranslate1Dialog(MENU_NAME, className, batchIniFile, appMediator);
			lasTranslate1Dialog.initialize();
			lasTranslate1Dialog.pack();
			lasTranslate1Dialog.setLocationToCenter(landFrame);
		}
		else {
			// The batch ini file is passed to the existing dialog before initialize, matching the
			// first-build path, where the dialog is constructed with that file before initialize.
			lasTranslate1Dialog.updateIni(true, batchIniFile);
			lasTranslate1Dialog.initialize();
		}
	}
	
	@Override
	public boolean process00(CheckInfo openInfo, CheckInfo confirmInfo, Rect3d checkedRect) {
		process01(openInfo, confirmInfo, checkedRect);
		return(true);
	}
	
	public void process01(CheckInfo openInfo, CheckInfo confirmInfo, Rect3d checkedRect) {
		// An unlicensed run only warns here and still goes on; hasLicense is later handed to the
		// LAS writer.
		if(hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		}
		process02(openInfo, confirmInfo, checkedRect);
	}
	
	public void process02(CheckInfo openInfo, CheckInfo confirmInfo, Rect3d checkedRect) {
		// CSVからデータセット取得
		HashMap<String, DataSet> datas = processOpenCsv0();
		if(datas == null) return;

		// データの処理
		if(lasTranslate1Dialog.isFileOrFolderFile() == false) {
			String openFolder = lasTranslate1Dialog.getOpenLas();
			if((openFolder == null) || (openFolder.length() == 0)) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			
			// パスをつくる
			File inputFolder = new File(openFolder);
			if(inputFolder.exists() == false) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]がありません");
				return;
			}
			
			if(inputFolder.isDirectory() == false) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder
						+ "]はフォルダではありません");
				return;
			}
			// フォルダで指定されたLASファイルの取得
			File[] inputFiles = LASFileUtil.listupLasFiles(inputFolder, landReport);
			if((inputFiles == null) || (inputFiles.length == 0)) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder
						+ "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

			// 出力LASファイル
			File outputdir = null;
			String saveFolder = lasTranslate1Dialog.getSaveLas();
			if((saveFolder != null) && (saveFolder.length() > 0)) {
				outputdir = new File(saveFolder);
				if(outputdir.exists() == false) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveFolder + "]がありません");
					return;
				}

				if(outputdir.isDirectory() == false) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveFolder
							+ "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT,
						"LAS出力フォルダ " + outputdir.getAbsolutePath());
			}

			// ループ
			for(int ii=0; ii<inputFiles.length; ++ii) {
				// These shared progress fields are reset for each file, so the progress text names
				// the current file and its counts start from zero.
				measureString0 = (ii + 1) + " / " + inputFiles.length + " "
						+ inputFiles[ii].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				process03((ii + 1) + " / " + inputFiles.length + " "
						+ inputFiles[ii].getName() + " ",
					inputFiles[ii], datas, outputdir, openInfo, confirmInfo);
				// Cancellation is only checked after a file is finished, so a cancel stops the
				// loop before the next file, not in the middle of one.
				System.gc();
				if(measureCanceled) break;
			}
		}
		else {
			String openLas = lasTranslate1Dialog.getOpenLas();
			if((openLas == null) || (openLas.length() == 0)) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			// パスをつくる
			File inputFile = new File(openLas);
			if(inputFile.exists()==false) {
				landReport.report(Reportable.WARNING,
						inputFile.getAbsolutePath() + "がありません");
				return;
			}

			// 出力LASファイル
			File outputdir = null;
			String saveLas = lasTranslate1Dialog.getSaveLas();
			// In single-file mode only the parent folder of the chosen save path is used, and the
			// file name comes from the CSV row. For example, choosing out/x.las with a row save
			// name of B writes out/B.las.
			if((saveLas != null) && (saveLas.length() > 0)) {
				outputdir = (new File(saveLas)).getParentFile();
			}
			process03(inputFile.getName() + " ",
					inputFile, datas, outputdir, openInfo, confirmInfo);
		}
	}
	
	/**
	 * Handles one LAS file: it finds the file's offsets, reads and shifts its points, and saves
	 * them when outputdir is set. A file with no matching CSV row is skipped with a warning.
	 */
	private void process03(String iniReportPrefix, File inputFile, HashMap<String, DataSet> datas,
			File outputdir, CheckInfo openInfo, CheckInfo confirmInfo) {
		// 平行移動値を取得します
		String bodyNameOpen = StringUtil.getBodyName(inputFile.getName());
		DataSet dataSet = datas.get(bodyNameOpen);
		if(dataSet == null) {
			landReport.report(Reportable.WARNING,
					inputFile.getAbsolutePath() + " 平行移動の設定ファイルにファイル名がありません");
			return;
		}

		// 読み込み
		LASData lasData = LASReaderUtil.readLasFile(inputFile, null, landReport,
											false, appMediator.getLandFrame());
		if(lasData == null) {
			ErrorLog.println("LASTranslate1Action::process03 null lasData");
			return;
		}
		LASPoint[] points = lasData.getLasPoint();
		if(points == null) {
			ErrorLog.println("LASTranslate1Action::process03 null lasPoint");
			return;
		}
		landReport.report(Reportable.REPORT, "ポイント数="
				+ Fmt.insertComma(points.length));
		appMediator.showReportLastRow();
		
		// 平行移動
		double translateX = dataSet.translateX;
		double translateY = dataSet.translateY;
		double translateZ = dataSet.translateZ;

		Rect3d rect3dOpen = new Rect3d();
		Rect3d rect3dConfirm = new Rect3d();

		// Points are changed in place, and each point goes into rect3dOpen before the shift and
		// into rect3dConfirm after it. For example, (10, 20, 5) with offsets (1.5, 0, 2) becomes
		// (11.5, 20, 7).
		for(int ii=0; ii<points.length; ++ii) {
			rect3dOpen.expand(points[ii].x, points[ii].y, points[ii].z);
			points[ii].x += translateX;
			points[ii].y += translateY;
			points[ii].z += translateZ;
			rect3dConfirm.expand(points[ii].x, points[ii].y, points[ii].z);
		}

		// データ範囲設定(Open)
		Polyline3d box3dOpen = rect3dOpen.createPolyline3dBox1();
		Point3d maxOpen = rect3dOpen.createPoint3d();
		
		
		// consecutiveChecked is a running count shared across files, so each openInfo entry gets
		// the next number; skipped files do not consume one.
		consecutiveChecked += 1;
		openInfo.addInfo(consecutiveChecked,
				inputFile.getName() + " 点数=" + Fmt.insertComma(points.length),
				box3dOpen, maxOpen, box3dOpen);
		
		// ファイルの保存
		if(outputdir != null) {
			String bodyNameSave = dataSet.bodyNameSave;
			
			// 設定の保存名から出力ファイル名を決めます
			File outputFile = new File(outputdir, bodyNameSave + ".las");
			
			landReport.report(Reportable.REPORT,
					outputFile.getAbsolutePath() + " 保存開始...");
			appMediator.showReportLastRow();

			LASHeader lasHeader = lasData.getLasHeader();
			// The input header's generation software field is passed on only when the dialog
			// option asks for it; otherwise null is passed.
			byte[] generationSoftware0 = null;
			if(lasTranslate1Dialog.isGenerationSoftwareOpen())
				generationSoftware0 = lasHeader.getGenerationSoftware0();

			long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
			int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
			// The variable length records, their count and the point format ID are taken from the
			// input header and handed to the writer with the shifted points.
			byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
			
			measureString1 = "保存 " + outputFile.getAbsolutePath();
			int pointsOutput = (new LASWriter()).saveLasFile1(
					lasHeader,				// LASHeader lasHeader, 
					points,					// LASPoint[] lasPoints, 
					generationSoftware0,	// byte[] generationSoftware0, 
					numberOfVariableLengthRecords,// long numberOfVariableLengthRecords, 
					pointDataFormatID1,		// int pointDataFormatID1,
					valiableLengthRecord,	// byte[] valiableLengthRecord,
					outputFile, hasLicense, this);
			// The save report is written only when the writer returns a positive count; the count
			// shown is the number of points read.
			if(pointsOutput > 0) {
				landReport.reportSave(outputFile, "点数=" + Fmt.insertComma(points.length));
			}
			

			// データ範囲設定(Confirm)
			Polyline3d box3dConfirm = rect3dConfirm.createPolyline3dBox1();
			Point3d maxConfirm = rect3dConfirm.createPoint3d();
			
			// The confirmInfo entry is added whenever a save was attempted, whatever pointsOutput
			// was.
			consecutiveConfirm += 1;
			confirmInfo.addInfo(consecutiveConfirm,
					outputFile.getName() + " 点数=" + Fmt.insertComma(points.length),
					box3dConfirm, maxConfirm, box3dConfirm);
		}
		appMediator.showReportLastRow();
	}
	
	// 設定を取得
	private HashMap<String, DataSet> processOpenCsv0() {
		// Returns null after a warning when the folder setting is empty, the folder is missing or
		// not a folder, the CSV listing is null, or no valid rows are found. Otherwise it returns
		// a map keyed by input name.
		String csvFolder = lasTranslate1Dialog.getOpenCsv();
		if((csvFolder == null) || (csvFolder.length() == 0)) {
			landReport.report(Reportable.WARNING, "平行移動量を指定するCSVファイルのフォルダが指定されていません");
			return(null);
		}

		File inputFolder = new File(csvFolder);
		if(inputFolder.exists() == false) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath()
					+ " がありません");
			return(null);
		}

		if(inputFolder.isDirectory() == false) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath()
					+ " フォルダではありません");
			return(null);
		}

		// フォルダで指定されたCSVファイルの取得
		File[] csvFiles = CSVFileUtil.listupCsvFiles(inputFolder, landReport);
		if(csvFiles == null) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath()
					+ " にはCSVファイルがありません");
			return(null);
		}

		HashMap<String, DataSet> datas = new HashMap<>();
		// ループ
		for(int ii = 0; ii<csvFiles.length; ++ii) {
			processOpenCsv1(csvFiles[ii], datas);
		}
		

		if(datas.isEmpty()) {
			landReport.report(Reportable.WARNING, inputFolder.getName() + " 有効な設定がありません");
			return(null);
		}
		landReport.reportOpen(inputFolder, "設定行数=" + datas.size());
		
		// Values are sorted by input name only for the report below; the returned HashMap itself
		// keeps no order.
		Object[] objects = datas.values().toArray();
		Arrays.sort(objects);
		
		landReport.report(Reportable.REPORT, " 元のLASファイル名順");
		for(int ii=0; ii<objects.length; ++ii) {
			DataSet dataSet = (DataSet)objects[ii];
			String line = " " + " OPEN=" + dataSet.bodyNameOpen;
			line += " X=" + dataSet.translateX;
			line += " Y=" + dataSet.translateY;
			line += " Z=" + dataSet.translateZ;
			line += " SAVE=" + dataSet.bodyNameSave;
			landReport.report(Reportable.REPORT, line);
		}
		
		return(datas);
	}	
	
	/**
	 * Adds one DataSet per valid row of csvFile to datas. Column 0 is the required input name,
	 * columns 1 to 3 are the X, Y and Z offsets, and column 4 is the save name; each of these
	 * later columns is optional. For example, the row A,1.5,,2 gives X=1.5, Y=0, Z=2 and save name
	 * A, because an empty or non-numeric cell keeps its default.
	 */
	private void processOpenCsv1(File csvFile, HashMap<String, DataSet> datas) {
		if(csvFile.exists() == false) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + " がありません");
			return;
		}

		CSVData csvData = new CSVData();
		if(csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), landReport)==false) return;
		
		if(csvData.getRowCount() < 1) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + " 行がありません");
			return;
		}
		
		int okCount = 0;
		for(int iRow=0; iRow<csvData.getRowCount(); ++iRow) {
			int colug = csvData.getColumnCount(iRow);
			if(csvData.getColumnCount(iRow) < 1) continue;
			String bodyNameOpen = csvData.getString(iRow, 0);
			if((bodyNameOpen == null) || (bodyNameOpen.length() == 0)) continue;
			
			double translateX = 0;
			double translateY = 0;
			double translateZ = 0;
			// The save name defaults to the input name when column 4 is absent or empty.
			String bodyNameSave = bodyNameOpen;
			
			if(colug > 1) {
				String string = csvData.getString(iRow, 1);
				if((string != null) && (string.length() > 0)) {
					if(StringUtil.isNumber(string)) {
						translateX = StringUtil.parseDouble(string);
					}
				}
			}

			if(colug > 2) {
				String string = csvData.getString(iRow, 2);
				if((string != null) && (string.length() > 0)) {
					if(StringUtil.isNumber(string)) {
						translateY = StringUtil.parseDouble(string);
					}
				}
			}

			if(colug > 3) {
				String string = csvData.getString(iRow, 3);
				if((string != null) && (string.length() > 0)) {
					if(StringUtil.isNumber(string)) {
						translateZ = StringUtil.parseDouble(string);
					}
				}
			}

			if(colug > 4) {
				String string = csvData.getString(iRow, 4);
				if((string != null) && (string.length() > 0)) {
					bodyNameSave = string;
				}
			}

			DataSet dataSet = new DataSet(bodyNameOpen, translateX, translateY, translateZ, bodyNameSave);
			// A repeated input name keeps the earlier row and only warns, giving the 1-based row
			// number.
			if(datas.containsKey(bodyNameOpen) == false) {
				datas.put(bodyNameOpen, dataSet);
				okCount += 1;
			}
			else {
				landReport.report(Reportable.WARNING,
						csvFile.getName() + " " + (iRow + 1) + "行1列=" + bodyNameOpen
						+ "が重複しています");
			}
		}
		// okCount counts only the rows added to datas, so duplicates are left out of this file's
		// total.
		landReport.reportOpen(csvFile, "設定行数=" + okCount);
	}
	
	/**
	 * Immutable record of one CSV row; compareTo orders records by input name and serves the sort
	 * in processOpenCsv0.
	 */
	private class DataSet implements Comparable {
		final String bodyNameOpen;
		final double translateX;
		final double translateY;
		final double translateZ;
		final String bodyNameSave;
		
		DataSet(String bodyNameOpen, double tx, double ty, double tz, String bodyNameSave) {
			this.bodyNameOpen = bodyNameOpen;
			this.translateX = tx;
			this.translateY = ty;
			this.translateZ = tz;
			this.bodyNameSave = bodyNameSave;
		}
		
		@Override
		public int compareTo(Object arg0) {
			DataSet dataSet = (DataSet)arg0;
			return(bodyNameOpen.compareTo(dataSet.bodyNameOpen));
		}		
	}
}
