/*
 * Fits LAS point clouds to control points. Each CSV row holds a source point and a destination
 * point, and rows whose first column is not empty are reference points. The shift between the
 * reference centroids and an average XY rotation about the destination centroid are applied in
 * place to every LAS point and to the CSV source points. The result can be saved as a LAS file, a
 * PolyLineZ shapefile of residual vectors and a check CSV, and entries are added to two check
 * panels. A processDialog method must run first, because process02 reads every path and option
 * from the dialog; process04 must run before the save and check methods, which read the
 * transformed points it stores.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASのXYZ座標を平行移動と回転
 */
public class LASTranslate2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASのXYZ座標を平行移動と回転";
	/**
	 * Attribute field names of the residual shapefile written by processSaveShpPolyline.
	 */
	private static final String FIELD_NAME_REFER = "REFER";
	private static final String FIELD_NAME_NAME = "NAME";
	private static final String FIELD_NAME_DIFF_X = "DIFF_X";
	private static final String FIELD_NAME_DIFF_Y = "DIFF_Y";
	private static final String FIELD_NAME_DIFF_Z = "DIFF_Z";
	private static final String FIELD_NAME_DIFF_2D = "DIFF_2D";
	/**
	 * Marks reference rows in the shapefile REFER field, in the first column of the check CSV and
	 * in check panel titles.
	 */
	private static final String STRING_AT_MARK = "@";
	/**
	 * Decimal places for reported offsets, shapefile numeric fields and check CSV values.
	 */
	private static final int DECIMAL_PLACE_5 = 5;
	/**
	 * Created on the first dialog call and reused afterwards; process02 dereferences it, so it is
	 * null until processDialog or processDialogForBatch has run.
	 */
	private LASTranslate2Dialog lasTranslate2Dialog;

	public LASTranslate2Action(boolean license, AppMediator app) {
		super(MENU_NAME, license, app);
	}
	//
	//ライセンスをチェック
	//
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; it never clears a flag that is already set.
		if (AppOpt.isLicenseOK()) hasLicense = true;
	}
	//
	//ダイアログを準備
	//
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Declining the confirmation returns false, so nothing runs; accepting continues with
			// hasLicense false, and that flag later goes to the LAS and SHP writers.
			boolean cancel = !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (cancel) return false;
		}
		String currentFolder = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();		
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so it reopens where it was last shown.
		if (null == lasTranslate2Dialog) {
			//初回だけインスタンスを作成（modal）
			lasTranslate2Dialog = new LASTranslate2Dialog(MENU_NAME, currentFolder, null, appMediator);
			lasTranslate2Dialog.initialize();
			lasTranslate2Dialog.pack();
			lasTranslate2Dialog.setLocationToCenter(parentFrame);
		} else lasTranslate2Dialog.initialize(); //情報を更新
		//初回はフレームの中央表示、２回目以降は直前と同じ位置に表示
		lasTranslate2Dialog.setVisible(true);
		// False when the modal dialog is closed without OK, which stops the action.
		if (!lasTranslate2Dialog.isOK()) return false;
		return true;
	}
	//
	//バッチ処理用ダイアログを準備
	//
	public void processDialogForBatch(File file, Reportable reportable) {
		// Unlike processDialog, there is no confirmation for a missing license and the dialog is
		// never shown; its settings come from the given file, passed to the constructor on the
		// first call and through updateIni on later calls.
		processCheckLicense();
		String currentFolder = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();		
		if (null == lasTranslate2Dialog) {
			//初回だけインスタンスを作成（modal）
			lasTranslate2Dialog = new LASTranslate2Dialog(MENU_NAME, currentFolder, file, appMediator);
			lasTranslate2Dialog.initialize();
			lasTranslate2Dialog.pack();
			lasTranslate2Dialog.setLocationToCenter(parentFrame);
		} else {
			lasTranslate2Dialog.updateIni(true, file);
			lasTranslate2Dialog.initialize(); //情報を更新
		}
		//バッチ用ではsetVisible(true)しない
	}
	//
	//バッチ処理用の幹線
	//
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoDst, Rect3d workRect) {
		// Always returns true; problems are only reported through landReport.
		process01(checkInfo, checkInfoDst, workRect);
		return true;
	}	
	//
	//主処理
	//
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoDst, Rect3d workRect) {
		// A missing license is only a warning here, and processing still goes on.
		if (!hasLicense) landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		process02(checkInfo, checkInfoDst, workRect);
	}		
	public void process02(CheckInfo ci, CheckInfo ci2, Rect3d wr) {
		// False means folder mode: the open and save paths are folders, and each LAS file is
		// paired with the CSV of the same base name.
		boolean isFileOrFolderFile = lasTranslate2Dialog.isFileOrFolderFile();
		if (!isFileOrFolderFile) {
			//フォルダ
			String openLasFolder = lasTranslate2Dialog.getOpenLas(); //開くLASデータフォルダ
			if (null == openLasFolder || 0 == openLasFolder.length()) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File openLasFolderFile = new File(openLasFolder);
			if (!openLasFolderFile.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openLasFolderFile + "]がありません");
				return;
			} 
			if (!openLasFolderFile.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openLasFolderFile + "]はフォルダではありません");
				return;
			}
			// Each input folder must exist, be a directory and hold matching files; otherwise a
			// warning is reported and the whole run stops before any file is processed.
			File[] lasFiles = LASFileUtil.listupLasFiles(openLasFolderFile, landReport);
			if (null == lasFiles || 0 == lasFiles.length) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openLasFolderFile + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openLasFolderFile.getAbsolutePath()); //レポート
			//
			String openCsvFolder = lasTranslate2Dialog.getOpenCsv(); //開くＣＳＶデータフォルダ
			if (null == openCsvFolder || 0 == openCsvFolder.length()) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File openCsvFolderFile = new File(openCsvFolder);
			if (!openCsvFolderFile.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openCsvFolderFile + "]がありません");
				return;
			} 
			if (!openCsvFolderFile.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openCsvFolderFile + "]はフォルダではありません");
				return;
			}
			File[] csvFiles = CSVFileUtil.listupCsvFiles(openCsvFolderFile, landReport);
			if (null == csvFiles || 0 == csvFiles.length) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openCsvFolderFile + "]に.csvファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openLasFolderFile.getAbsolutePath()); //レポート
			// Output folders are optional: an empty path leaves the folder null and that output is
			// skipped for every file, while a path that is missing or not a directory stops the
			// whole run.
			File saveLasFolder = null;
			String saveLasPath = lasTranslate2Dialog.getSaveLas(); //保存ＬＡＳデータフォルダ
			if (null != saveLasPath && 0 < saveLasPath.length()) {
				saveLasFolder = new File(saveLasPath);
				if (!saveLasFolder.exists()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveLasPath + "]がありません");
					return;
				}
				if (!saveLasFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveLasPath + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveLasFolder.getAbsolutePath()); //レポート
			}
			File saveShpFolder = null;
			String saveShpPolylinePath = lasTranslate2Dialog.getSaveShpPolyline(); //保存ポリライン（線）ＳＨＰデータフォルダ
			if (null != saveShpPolylinePath && 0 < saveShpPolylinePath.length()) {
				saveShpFolder = new File(saveShpPolylinePath);
				if (!saveShpFolder.exists()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveShpPolylinePath + "]がありません");
					return;
				}
				if (!saveShpFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveShpPolylinePath + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveShpFolder.getAbsolutePath()); //レポート
			}
			File saveCsvFolder = null;
			String saveCsvConfirmPath = lasTranslate2Dialog.getSaveCsvConfirm(); //保存変換後確認ＣＳＶデータフォルダ
			if (null != saveCsvConfirmPath && 0 < saveCsvConfirmPath.length()) {
				saveCsvFolder = new File(saveCsvConfirmPath);
				if (!saveCsvFolder.exists()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveCsvConfirmPath + "]がありません");
					return;
				}
				if (!saveCsvFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveCsvConfirmPath + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveCsvFolder.getAbsolutePath()); //レポート
			}
			for (int i = 0; i < lasFiles.length; i++) {
				// Progress text and counters are reset for each file, so the progress display
				// starts fresh per LAS file.
				measureString0 = ((i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName());
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				String dataCount = ((i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName() + " ");
				// Example: A01.las gives body A01, so A01.csv is looked up in the CSV folder and
				// the outputs are A01.las, A01.shp and A01.csv in their own folders.
				String bodyLasFileName = StringUtil.getBodyName(lasFiles[i].getName());
				//bodyLasFileNameをキーにしてcsvFileを決定
				File csvFile = new File(openCsvFolderFile, bodyLasFileName + ".csv");
				if (!csvFile.exists()) {
					// A missing CSV is only an attention message; that LAS file is skipped and the
					// loop goes on.
					landReport.report(Reportable.ATTENTION, "LASに対応するCSVファイルがありません " + lasFiles[i].getName() + " " + openCsvFolderFile.getAbsolutePath()); //レポート
				} else {
					File saveLasFile = null;
					if (null != saveLasFolder) saveLasFile = new File(saveLasFolder, bodyLasFileName + ".las");
					File saveShpFile = null;
					if (null != saveShpFolder) saveShpFile = new File(saveShpFolder, bodyLasFileName + ".shp");
					File saveCsvFile = null;
					if (null != saveCsvFolder) saveCsvFile = new File(saveCsvFolder, bodyLasFileName + ".csv");
					process03(dataCount, lasFiles[i], csvFile, saveLasFile, saveShpFile, saveCsvFile, ci, ci2);
					System.gc();
					// Cancellation is checked after each processed file, so the current file
					// finishes and the next one is never started.
					if (measureCanceled) break;
				}
			}
			return;
		}
		//アクションファイル処理
		String vLasFolder = lasTranslate2Dialog.getOpenLas(); //開くＬＡＳデータ
		if (null == vLasFolder || 0 == vLasFolder.length()) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		File vLas = new File(vLasFolder);
		if (!vLas.exists()) {
			landReport.report(Reportable.WARNING, vLas.getAbsolutePath() + "がありません");
			return;
		}
		String vCsvFile = lasTranslate2Dialog.getOpenCsv(); //開く元データＣＳＶ
		if (null == vCsvFile || 0 == vCsvFile.length()) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		File vCsv = new File(vCsvFile);
		if (!vCsv.exists()) {
			landReport.report(Reportable.WARNING, vCsv.getAbsolutePath() + "がありません");
			return;
		}
		File saveLasFile = null;
		String saveLasFileName = lasTranslate2Dialog.getSaveLas(); //保存ＬＡＳデータ
		if (null != saveLasFileName && 0 < saveLasFileName.length()) {
			// An extension is appended when isSameExtension reports a mismatch, for example out
			// becomes out.las.
			if (!StringUtil.isSameExtension(saveLasFileName, "las")) saveLasFileName += ".las";
			saveLasFile = new File(saveLasFileName);
		}
		File saveShpFile = null;
		String saveShpPolylineConfirm = lasTranslate2Dialog.getSaveShpPolyline();
		if (null != saveShpPolylineConfirm && 0 < saveShpPolylineConfirm.length()) {
			if (!StringUtil.isSameExtension(saveShpPolylineConfirm, "shp")) saveShpPolylineConfirm = saveShpPolylineConfirm + ".shp";
			saveShpFile = new File(saveShpPolylineConfirm);
		}
		File saveCsvFile = null;
		String saveCsvConfirmConfirm = lasTranslate2Dialog.getSaveCsvConfirm();
		if (null != saveCsvConfirmConfirm && 0 < saveCsvConfirmConfirm.length()) {
			if (!StringUtil.isSameExtension(saveCsvConfirmConfirm, "csv")) saveCsvConfirmConfirm = saveCsvConfirmConfirm + ".csv";
			saveCsvFile = new File(saveCsvConfirmConfirm);
		}
		String dataCount = vLas.getName() + " ";
		process03(dataCount, vLas, vCsv, saveLasFile, saveShpFile, saveCsvFile, ci, ci2);
	}
	private void process03(String dataCount, File openLasFile, File openCsvFile, File saveLasFile, File saveShpPolylineFile, File saveCsvConfirmFile, CheckInfo ci, CheckInfo ci2) {
		// The CSV is read first, so a pair with a missing, unreadable or reference-free CSV is
		// skipped before any time is spent reading the LAS file.
		DataSet dataSet = processOpenCsv(openCsvFile, ci);
		if (null == dataSet) return;
		// When LAS processing is off, lasData and lasPoint stay null; process04 then transforms
		// only the CSV points, no LAS is saved, and the SHP and CSV outputs are still written.
		boolean isLas = lasTranslate2Dialog.isProcessTranslateLas(); //true処理,false処理しない
		LASData lasData = null;
		LASPoint[] lasPoint = null;
		if (isLas) {
			// A failed read or a file without points abandons this pair and only writes to
			// ErrorLog.
			lasData = LASReaderUtil.readLasFile(openLasFile, null, landReport, false, appMediator.getLandFrame());
			if (null == lasData) {
				ErrorLog.println("LASTranslate2Action::process03 null lasData");
				return;
			}
			lasPoint = lasData.getLasPoint();
			if (null == lasPoint) {
				ErrorLog.println("LASTranslate2Action::process03 null lasPoint");
				return;
			}
			appMediator.showReportLastRow();
		}
		//平行移動と回転：dataSetのgetPoint3dTrnとlasPointを更新
		process04(openLasFile, lasData, lasPoint, openCsvFile, dataSet, ci2);
		if (isLas) {
			if (null != saveLasFile) {
				landReport.report(Reportable.REPORT, saveLasFile.getAbsolutePath() + " 保存開始..."); //ログ処理中の項目
				appMediator.showReportLastRow();
				LASHeader lasHeader = lasData.getLasHeader();
				byte[] generationSoftware = null;
				// The source header's generation software bytes are passed on only when the dialog
				// option is set; otherwise null goes to the writer.
				boolean isGenerationSoftware = lasTranslate2Dialog.isGenerationSoftwareOpen();
				if (isGenerationSoftware) generationSoftware = lasHeader.getGenerationSoftware0();
				long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				int pointDataFormatID = lasHeader.getPointDataFormatID1();
				byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
                measureString1 = "保存 " + saveLasFile.getAbsolutePath();
				// The save is reported only when the writer returns a positive count.
				int saveLasCount = (new LASWriter()).saveLasFile1(lasHeader, lasPoint, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord, saveLasFile, hasLicense, this);
				if (0 < saveLasCount) landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(lasPoint.length));
			}
		}
		if (null != saveShpPolylineFile) {
			processSaveShpPolyline(dataSet, saveShpPolylineFile);
		}
		if (null != saveCsvConfirmFile) {
			processSaveCsvConfirm(dataSet, saveCsvConfirmFile);
		}
		// Check panel entries are added for every processed pair, even when no output file was
		// requested.
		processCheckInfo(openLasFile, dataSet, ci, ci2);
		appMediator.showReportLastRow();
	}
	//
	//平行移動と回転：dataSetのgetPoint3dTrnとlasPointを更新
	//
	private void process04(File openLasFile, LASData lasData, LASPoint[] lasPoint, File openCsvFile, DataSet dataSet, CheckInfo ci2) {
		// Both centroids use only reference rows. Example: source (0,0,0) and (2,0,0) give
		// (1,0,0); destination (10,10,1) and (10,12,1) give (10,11,1); so the offset is (9,11,1).
		Point3d srcCenter = dataSet.getCenterSrc(); //元データの重心（globalX,globalY,globalZ平均値）を求める
		Point3d dstCenter = dataSet.getCenterDst(); //移動先データの重心（globalX,globalY,globalZ平均値）を求める
		Point3d[] srcPt = new Point3d[dataSet.srcX.length]; //元データ
		for (int i = 0; i < srcPt.length; i++) srcPt[i] = new Point3d(dataSet.srcX[i], dataSet.srcY[i], dataSet.srcZ[i]);
		//平行移動
		double offsetX = dstCenter.x - srcCenter.x;
		double offsetY = dstCenter.y - srcCenter.y;
		double offsetZ = dstCenter.z - srcCenter.z;
		landReport.report(Reportable.REPORT, openCsvFile.getName() + " 平行移動 X = " + Fmt.fmt(offsetX, DECIMAL_PLACE_5)); //レポート
		landReport.report(Reportable.REPORT, openCsvFile.getName() + " 平行移動 Y = " + Fmt.fmt(offsetY, DECIMAL_PLACE_5)); //レポート
		landReport.report(Reportable.REPORT, openCsvFile.getName() + " 平行移動 Z = " + Fmt.fmt(offsetZ, DECIMAL_PLACE_5)); //レポート
		//元データを更新（元データの重心を移動先データの重心に合わせるように移動）
		if (null != lasPoint) {
			for (int i = 0; i < lasPoint.length; i++) {
				lasPoint[i].x += offsetX;
				lasPoint[i].y += offsetY;
				lasPoint[i].z += offsetZ;
			}
		}
		for (int i = 0; i < srcPt.length; i++) {
			srcPt[i].x += offsetX;
			srcPt[i].y += offsetY;
			srcPt[i].z += offsetZ;
		}
		//回転
		double rotateRadian = dataSet.getRotateRadian(null); //移動先データの回転
		if (0 != rotateRadian) {
			double sinPhi = Math.sin(rotateRadian);
			double cosPhi = Math.cos(rotateRadian);
			//元データを回転
			if (null != lasPoint) {
				for (int i = 0; i < lasPoint.length; i++) {
					//元データを原点が移動先データの重心になるように平行移動
					double lasPointX = lasPoint[i].x;
					double lasPointY = lasPoint[i].y;
					lasPointX -= dstCenter.x;
					lasPointY -= dstCenter.y;
					//回転し、原点を元に戻す
					double calcX = lasPointX * cosPhi - lasPointY * sinPhi;
					double calcY = lasPointX * sinPhi + lasPointY * cosPhi;
					calcX += dstCenter.x;
					calcY += dstCenter.y;
					//点情報を更新（Zは変化していないので連動処理なし）
					lasPoint[i].x = calcX;
					lasPoint[i].y = calcY;
				}
			}
			//元データを回転
			for (int i = 0; i < srcPt.length; i++) {
				//元データを原点が移動先データの重心になるように平行移動
				double srcPtX = srcPt[i].x;
				double srcPtY = srcPt[i].y;
				srcPtX -= dstCenter.x;
				srcPtY -= dstCenter.y;
				//回転し、原点を元に戻す
				double calcX = srcPtX * cosPhi - srcPtY * sinPhi;
				double calcY = srcPtX * sinPhi + srcPtY * cosPhi;
				calcX += dstCenter.x;
				calcY += dstCenter.y;
				//点情報を更新（Zは変化していないので連動処理なし）
				srcPt[i].x = calcX;
				srcPt[i].y = calcY;
			}
		}
		//元データをdataSetに保持
		dataSet.setPoint3dTrn(srcPt);
	}
	//
	//出力用ＣＳＶファイルを読み込む
	//
	private DataSet processOpenCsv(File fileName, CheckInfo ci) {
		if (!fileName.exists()) {
			landReport.report(Reportable.WARNING, fileName.getAbsolutePath() + " がありません"); //レポート
			return null;
		}
		CSVData csvData = new CSVData();
		boolean ret = csvData.readCsvFile(fileName.getAbsolutePath(), fileName.getName(), landReport);
		if (!ret) return null; //エラーメッセージは表示済み
		int rowCount = csvData.getRowCount();
		// This only catches an empty file; a header-only file passes here and is rejected by the
		// cols[0].isEmpty check below.
		if (rowCount < 1) {
			landReport.report(Reportable.WARNING, fileName.getAbsolutePath() + " 行がありません"); //レポート
			return null;
		}
		// A raw array of nine lists, one per CSV column, filled only from rows long enough to hold
		// all nine.
		ArrayList<String>[] cols = new ArrayList[9];
		for (int i = 0; i < cols.length; i++) {
			cols[i] = new ArrayList<String>();
		}
		for (int rowIndex = 1; rowIndex < rowCount; rowIndex++) {
			String[] vCsv = csvData.getString(rowIndex);
			if (null == vCsv || vCsv.length < cols.length) continue;
			for (int columnIndex = 0; columnIndex < cols.length; columnIndex++) cols[columnIndex].add(vCsv[columnIndex]);
		}
		if (cols[0].isEmpty()) {
			landReport.report(Reportable.WARNING, fileName.getAbsolutePath() + " 有効な行がありません"); //レポート
			return null;
		}
		int size = cols[0].size();
		landReport.reportOpen(fileName, "設定行数=" + size); //レポート
		//boolean
		boolean[] isRefer = new boolean[size];
		String[] name = new String[size];
		//Point3d
		double[] srcX = new double[size];
		double[] srcY = new double[size];
		double[] srcZ = new double[size];
		//Point3d
		double[] dstX = new double[size];
		double[] dstY = new double[size];
		double[] dstZ = new double[size];
		for (int rowIndex = 0; rowIndex < size; rowIndex++) {
			String chkString = cols[0].get(rowIndex);
			// Any non-empty text, such as @, makes a reference point; empty text makes a
			// check-only point that is transformed but does not affect the fit.
			if (null != chkString && 0 < chkString.length()) isRefer[rowIndex] = true; //基準点の列に表示があるなら基準点
			else isRefer[rowIndex] = false;
			name[rowIndex] = cols[1].get(rowIndex);
			srcX[rowIndex] = StringUtil.parseDouble(cols[3].get(rowIndex));
			srcY[rowIndex] = StringUtil.parseDouble(cols[4].get(rowIndex));
			srcZ[rowIndex] = StringUtil.parseDouble(cols[5].get(rowIndex));
			dstX[rowIndex] = StringUtil.parseDouble(cols[6].get(rowIndex));
			dstY[rowIndex] = StringUtil.parseDouble(cols[7].get(rowIndex));
			dstZ[rowIndex] = StringUtil.parseDouble(cols[8].get(rowIndex));
		}
		DataSet dataSet = new DataSet(isRefer, name, srcX, srcY, srcZ, dstX, dstY, dstZ);
		//データを確認
		if (0 >= dataSet.getReferPointCount()) {
			landReport.report(Reportable.WARNING, fileName.getAbsolutePath() + " 変換を定義する行がありません"); //レポート
			return null;
		}
		return dataSet;
	}
	//
	//出力用ＳＨＰファイルを書き出す
	//
	private void processSaveShpPolyline(DataSet dataSet, File saveShpFile) {
		//フィールド定義（Cは文字列、Nは数値）
		String[] item = { FIELD_NAME_REFER, FIELD_NAME_NAME, FIELD_NAME_DIFF_X, FIELD_NAME_DIFF_Y, FIELD_NAME_DIFF_Z, FIELD_NAME_DIFF_2D };
		char[] fieldType = { 'C', 'C', 'N', 'N', 'N', 'N', };
		int[] fieldLength = { 1, 254, 13, 13, 13, 13, };
		int[] decimalLength = { 0, 0, DECIMAL_PLACE_5, DECIMAL_PLACE_5, DECIMAL_PLACE_5, DECIMAL_PLACE_5, };
	    int[] dummy = new int[item.length]; //自由に使用
	    int[] dummy2 = new int[item.length]; //自由に使用
		//13はPolyLineZ
		SHPData SHPData = new SHPData(13, saveShpFile.getName(), saveShpFile.getAbsolutePath(), item, fieldType, fieldLength, decimalLength, dummy, dummy2, landReport); 
		//ＳＨＰの追加処理許可
		SHPData.setEditable();
		//dataSetのgetPoint3dTrnを読み込み
		Point3d[] point3d = dataSet.getPoint3dTrn();
		for (int ii = 0; ii < point3d.length; ii++) {
			//レコードを作成
			SHPRecord record = SHPData.createNewRecord();
			//FIELD_NAME_REFER
			if (dataSet.isReferPoint(ii)) record.setAttributeString(FIELD_NAME_REFER, STRING_AT_MARK);
			//"NAME"
			String placeName = dataSet.plaseName[ii];
			if (null != placeName) record.setAttributeString(FIELD_NAME_NAME, placeName); //記号
			//FIELD_NAME_DIFF_Xから0,1,2,3
			record.setAttributeString(FIELD_NAME_DIFF_X, Fmt.fmt(dataSet.getDistanceX(ii), DECIMAL_PLACE_5)); //差(m)
			record.setAttributeString(FIELD_NAME_DIFF_Y, Fmt.fmt(dataSet.getDistanceY(ii), DECIMAL_PLACE_5)); //差(m)
			record.setAttributeString(FIELD_NAME_DIFF_Z, Fmt.fmt(dataSet.getDistanceZ(ii), DECIMAL_PLACE_5)); //差(m)
			record.setAttributeString(FIELD_NAME_DIFF_2D, Fmt.fmt(dataSet.getDistanceDst(ii), DECIMAL_PLACE_5)); //水平距離(m)
			//SHPElementSHPPolyline3d
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(dataSet.dstX[ii], dataSet.dstY[ii], dataSet.dstZ[ii]);
			polyline3d.add(point3d[ii].x, point3d[ii].y, point3d[ii].z);
			SHPPolyline polyline = new SHPPolyline(polyline3d, true, false, record);
			record.addElement(polyline);
			//SHPDataに追加
			SHPData.addRecord(record);
		}
		//ＳＨＰデータを保存
		boolean noLicense = !hasLicense;
		boolean saveShp = SHPWriteUtil.writeShpFile(SHPData, saveShpFile, landReport, "ポリライン数=" + dataSet.srcX.length, noLicense);
		if (saveShp) {
			int authorIndex = lasTranslate2Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(SHPData.getFullName(), authorIndex, landReport);
		}
	}
	//
	//ＣＳＶ形式の確認データを保存
	//
	private void processSaveCsvConfirm(DataSet dataSet, File saveCsvFile) { 
		try {
			FileOutputStream fos = new FileOutputStream(saveCsvFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream out = new PrintStream(bos);
			// Twelve columns: the globalX..Z values are the destination coordinates and the
			// transX..Z values are the transformed source coordinates, followed by the differences
			// and the horizontal distance.
			out.println(",name,globalX, globalY,globalZ,transX,transY,transZ,diffX,diffY,diffZ,distance2D");
			int srcXLen = dataSet.srcX.length;
			for (int i = 0; i < srcXLen; i++) {
				String vLine = "";
				// Each line starts with @ for reference rows or is left empty, then the comma
				// separator, matching the unnamed first header column.
				if (dataSet.isReferPoint(i)) vLine += STRING_AT_MARK;
				vLine += ",";
				String name = dataSet.getPlaceName(i);
				if (null != name && 0 < name.length()) vLine += name;
				vLine += ",";
				vLine += Fmt.fmt(dataSet.dstX[i], DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(dataSet.dstY[i], DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(dataSet.dstZ[i], DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(dataSet.point3dTrn[i].x, DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(dataSet.point3dTrn[i].y, DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(dataSet.point3dTrn[i].z, DECIMAL_PLACE_5);
				double distanceX = dataSet.getDistanceX(i);
				double distanceY = dataSet.getDistanceY(i);
				double distanceZ = dataSet.getDistanceZ(i);
				vLine += ",";
				vLine += Fmt.fmt(distanceX, DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(distanceY, DECIMAL_PLACE_5);
				vLine += ",";
				vLine += Fmt.fmt(distanceZ, DECIMAL_PLACE_5);
				double distance = dataSet.getDistanceDst(i);
				vLine += ",";
				vLine += Fmt.fmt(distance, DECIMAL_PLACE_5);
				out.println(vLine);
			}
			// Closing the PrintStream flushes the buffer and closes the file streams beneath it.
			out.close();
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, saveCsvFile.getAbsolutePath() + "を保存のため開くことができません"); //レポート
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveCsvFile.getAbsolutePath() + "保存でエラーが発生しました"); //レポート
		}
	}
	//
	//チェック詳細パネル
	//
	private void processCheckInfo(File openLasFile, DataSet dataSet, CheckInfo ci, CheckInfo ci2) { 
		// consecutiveChecked and consecutiveConfirm restart at zero for each pair. ci gets the
		// transformed source points; ci2 gets the destination points, the reference line and the
		// centroid.
		consecutiveChecked = consecutiveConfirm = 0;
		Point3d[] point3d = dataSet.getPoint3dTrn();
		for (int i = 0; i < point3d.length; i++) {
			double distance = dataSet.getDistanceDst(i);
			// Cloned so the panel entry does not share the point stored in DataSet.
			Point3d pos = (Point3d)point3d[i].clone();
			String title = openLasFile.getName() + " 移動元の座標(変換済) " + (i + 1);
			title += " " + (dataSet.isReferPoint(i)? STRING_AT_MARK: " ");
			title += " " + (null != dataSet.plaseName[i]? dataSet.plaseName[i]: "");
			title += " 水平距離=" + Fmt.fmt(distance, 3) + "m";
			consecutiveChecked++;
			ci.addInfo(consecutiveChecked, title, pos, pos);
		}
		for (int i = 0; i < dataSet.dstX.length; i++) {
			Point3d pos = new Point3d(dataSet.dstX[i], dataSet.dstY[i], dataSet.dstZ[i]);
			String title = openLasFile.getName() + " 移動先の座標 " + (i + 1);
			title += " " + (dataSet.isReferPoint(i)? STRING_AT_MARK: " ");
			title += " " + (null != dataSet.plaseName[i]? dataSet.plaseName[i]: "");
			consecutiveConfirm++;
			ci2.addInfo(consecutiveConfirm, title, pos, pos);
		}
		// The origin is the first row's destination point, whether or not that row is a reference.
		Point3d origin = new Point3d(dataSet.dstX[0], dataSet.dstY[0], dataSet.dstZ[0]); //poly用原点
		Polyline3d poly = new Polyline3d(dataSet.dstX.length);
		int count = 0;
		for (int i = 0; i < dataSet.dstX.length; i++) {
			if (dataSet.isReferPoint(i)) {
				poly.add(dataSet.dstX[i], dataSet.dstY[i], dataSet.dstZ[i]);
				count++;
			}
		}
		// The line links the reference destination points in row order and is added only when
		// there are at least two.
		if (2 <= count) {
			consecutiveConfirm++;
			ci2.addInfo(consecutiveConfirm, openLasFile.getName() + " 移動先の座標を結んだ線", poly, origin, poly);
		}
		// This call passes the file, so the per-point and average rotation angles are reported
		// here.
		double rotateRadian = dataSet.getRotateRadian(openLasFile); //移動先データの回転
		double degree = Math.toDegrees(rotateRadian); //ラジアンを度に変換
		Point3d dstCenter = (Point3d)dataSet.getCenterDst().clone(); //移動先データの重心（globalX,globalY,globalZ平均値）を求める
		String string = openLasFile.getName() + " 移動先の重心位置";
		string += " XY平面での回転角=" + Fmt.fmt(degree, 3) + "度";
		consecutiveConfirm++;
		ci2.addInfo(consecutiveConfirm, string, dstCenter, dstCenter);
	}
	/**
	 * Parallel arrays indexed by CSV data row; point3dTrn is filled by process04 with the
	 * transformed source points.
	 */
	private class DataSet {
		private final boolean[] isReferBool;
		private final String[] plaseName;
		final double[] srcX;
		final double[] srcY;
		final double[] srcZ;
		final double[] dstX;
		final double[] dstY;
		final double[] dstZ;
		private Point3d[] point3dTrn; //srcを平行移動と回転で変換済み
		DataSet(boolean[] isReferBool, String[] plaseName, double[] srcX, double[] srcY, double[] srcZ, double[] dstX, double[] dstY, double[] dstZ) {
			this.isReferBool = isReferBool;
			this.plaseName = plaseName;
			this.srcX = srcX;
			this.srcY = srcY;
			this.srcZ = srcZ;
			this.dstX = dstX;
			this.dstY = dstY;
			this.dstZ = dstZ;
		}
		/**
		 * Counts rows whose first CSV column was not empty.
		 */
		int getReferPointCount() {
			int count = 0;
			for (int i = 0; i < isReferBool.length; i++) {
				if (isReferBool[i]) count++;
			}
			return count;
		}
		String getPlaceName(int rowIndex) {
			return plaseName[rowIndex];
		}
		boolean isReferPoint(int rowIndex) {
			return isReferBool[rowIndex];
		}
		/**
		 * Mean of the reference source coordinates, or null when there are no reference rows.
		 */
		final Point3d getCenterSrc() {
			int length = srcX.length;
			Point3d center = new Point3d();
			int refer = 0;
			for (int i = 0; i < length; i++) {
				if (isReferBool[i]) {
					center.x += srcX[i];
					center.y += srcY[i];
					center.z += srcZ[i];
					refer++;
				}
			}
			if (0 == refer) {
				ErrorLog.println("LASTranslate2Action::DataSet::getCenterSrc count is zero");
				return null;
			}
			center.x /= refer;
			center.y /= refer;
			center.z /= refer;
			return center;
		}
		/**
		 * Same averaging as getCenterSrc, applied to the destination coordinates.
		 */
		final Point3d getCenterDst() {
			int length = dstX.length;
			Point3d center = new Point3d();
			int refer = 0;
			for (int i = 0; i < length; i++) {
				if (isReferBool[i]) {
					center.x += dstX[i];
					center.y += dstY[i];
					center.z += dstZ[i];
					refer++;
				}
			}
			if (0 == refer) {
				ErrorLog.println("LASTranslate2Action::DataSet::getCenterDst count is zero");
				return null;
			}
			center.x /= refer;
			center.y /= refer;
			center.z /= refer;
			return center;
		}
		/**
		 * Each reference point gives the angle from its source direction to its destination
		 * direction about the respective centroid. The result is atan2 of the mean sine and
		 * cosine, so 350 and 10 degrees average to 0 rather than 180; a single-row CSV returns 0
		 * at once.
		 */
		final double getRotateRadian(File openLasFile) {
			if (1 == srcX.length) return 0;
			//
			int length = dstX.length;
			Point3d srcCenter = getCenterSrc(); //元データの重心（globalX,globalY,globalZ平均値）を求める
			Point3d dstCenter = getCenterDst(); //移動先データの重心（globalX,globalY,globalZ平均値）を求める
			//回転（角度は単位ベクトルの平均で求める）
			double sumSin = 0;
			double sumCos = 0;
			int refer = 0;
			for (int i = 0; i < length; i++) {
				if (isReferBool[i]) {
					double srcDx = srcX[i] - srcCenter.x;
					double srcDy = srcY[i] - srcCenter.y;
					// A point lying exactly on its centroid gives atan2(0,0)=0 and still counts in
					// the average.
					double srcRadian = Math.atan2(srcDy, srcDx);
					double dstDx = dstX[i] - dstCenter.x;
					double dstDy = dstY[i] - dstCenter.y;
					double dstRadian = Math.atan2(dstDy, dstDx);
					double rotateRadian = dstRadian - srcRadian;
		            // Wrapping into [0, 2pi) leaves sine and cosine unchanged; it only affects the
		            // per-point degrees that are logged and reported.
		            if (rotateRadian < 0) rotateRadian += Math.PI * 2.0D;
		            else if (Math.PI * 2.0D <= rotateRadian) rotateRadian -= Math.PI * 2.0D;
		            sumSin += Math.sin(rotateRadian);
		            sumCos += Math.cos(rotateRadian);
					refer++;
					double degree = Math.toDegrees(rotateRadian);
					Chk.wrt("LASTranslate2Action::DataSet::getRotateRadian ii=" + i + " degree = " + degree);
					if (null != openLasFile) {
						landReport.report(Reportable.REPORT, " " + openLasFile.getName() + " " + (i + 1) + " 回転角=" + Fmt.fmt(degree, 3) + "度");
					}
				}
			}
			if (0 == refer) {
				ErrorLog.println("LASTranslate2Action::DataSet::getRotateRadian count is zero");
				return 0;
			}
			//移動先データの回転
			double rotateRadian = Math.atan2(sumSin / refer, sumCos / refer);
			double degree = Math.toDegrees(rotateRadian);
			Chk.wrt("LASTranslate2Action::DataSet::getRotateRadian degree = " + degree);
			if (null != openLasFile) {
				landReport.report(Reportable.REPORT, " " + openLasFile.getName() + " 回転角の平均=" + Fmt.fmt(degree, 3) + "度");
			}
			return rotateRadian;
		}
		void setPoint3dTrn(Point3d[] vPoint3d) {
			point3dTrn = vPoint3d;
		}
		Point3d[] getPoint3dTrn() {
			return point3dTrn;
		}
		/**
		 * Positive when the transformed source lies beyond the destination along that axis;
		 * requires point3dTrn to be set.
		 */
		double getDistanceX(int ii) {
			return point3dTrn[ii].x - dstX[ii];
		}
		double getDistanceY(int ii) {
			return point3dTrn[ii].y - dstY[ii];
		}
		double getDistanceZ(int ii) {
			return point3dTrn[ii].z - dstZ[ii];
		}
		/**
		 * Horizontal distance only; the Z difference is left out.
		 */
		double getDistanceDst(int ii) {
			double disX = point3dTrn[ii].x - dstX[ii];
			double disY = point3dTrn[ii].y - dstY[ii];
			return Math.sqrt(disX * disX + disY * disY);
		}
	}
}
