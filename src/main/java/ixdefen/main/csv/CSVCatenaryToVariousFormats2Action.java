/*
 * Measures the clearance between catenary polylines read from DXF files and feature points read
 * from TXT files, and records each result as a distance entry plus optional DXF and CSV output.
 * One dialog holds every setting and is reused across runs, so processDialog or
 * processDialogForBatch must set it up before process00 runs. From process00, control passes
 * through process01 (licence warning) and process02 (settings report) to process03, which checks
 * the folders and calls process04 once for each TXT file. process04 loads every qualifying DXF
 * polyline into a segment tile and reads the points, then process20 snaps each point to its
 * nearest segment and writes the results. The hasLicense flag set by processCheckLicense controls
 * the confirmation, the warning and a flag passed when DXF files are written.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *  送電線(DXF)と地物(TXT)の離隔
 *  
 */
public class CSVCatenaryToVariousFormats2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "送電線(DXF)と地物(TXT)の離隔";
	/**
	 * Built on the first dialog call and kept after that. Every process and save method reads its
	 * settings from here, so it must exist before process00 is called.
	 */
	private CSVCatenaryToVariousFormats2Dialog csvCatenaryToVariousFormats2Dialog;
	
	private static final boolean INCLUDE_END_POINT = true;
	
	//小数点以下の桁数
	private static final int DECIMAL_PLACE_0 = 0;
	/**
	 * Digit counts passed to Fmt.fmt. Zero is used for the horizontal distance from the polyline
	 * start, one for HD, VD and most SD values, two for SD in the per-point CSV, and three for
	 * coordinates and the distance-list labels.
	 */
	private static final int DECIMAL_PLACE_1 = 1;
	private static final int DECIMAL_PLACE_2 = 2;
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 *  コンストラクタ
	 */
	public CSVCatenaryToVariousFormats2Action(boolean b, AppMediator appMediator) {
		// The boolean goes straight to WelraTroAction together with the fixed menu name.
		super(MENU_NAME, b, appMediator);
	}
	
	/**
	 * ライセンスが設定されていればtrueにする
	 */
	private void processCheckLicense() {
		// The option check and the licence check can each set hasLicense. Neither branch clears
		// it, so a true value from an earlier call stays true.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		
		//ライセンスが設定されているか
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		// The licence state is refreshed before anything is shown, because the confirmation below
		// depends on it.
		processCheckLicense();
		
		if (!hasLicense) {
			// With no licence, the user must confirm that some information will be altered.
			// Declining ends the action before the dialog is built or shown.
			boolean ret = appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します");
			if (!ret) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once. Later calls just run initialize
		// again, so the same window comes back with refreshed contents.
		if (csvCatenaryToVariousFormats2Dialog == null) {
			csvCatenaryToVariousFormats2Dialog = new CSVCatenaryToVariousFormats2Dialog(MENU_NAME, className, null, appMediator);
			csvCatenaryToVariousFormats2Dialog.initialize();
			csvCatenaryToVariousFormats2Dialog.pack();
			csvCatenaryToVariousFormats2Dialog.setLocationToCenter(frame);
		}else {
			csvCatenaryToVariousFormats2Dialog.initialize();
		}
		//入力ダイアログを表示する
		csvCatenaryToVariousFormats2Dialog.setVisible(true);
		
		//キャンセルが選択された
		if (!csvCatenaryToVariousFormats2Dialog.isOK()) {
			// False tells the caller the dialog was not confirmed with OK, and no measurement
			// settings are taken.
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see ixdefen.main.WelraTroAction#processDialogForBatch()
	 */
	public void processDialogForBatch(
			File fileCfg, 
			Reportable reportable) {
		// Batch mode has no confirmation step, so a missing licence only leads to the warning in
		// process01.
		processCheckLicense();
		
		//ダイアログを作成
		String className = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		// A first batch call builds the dialog from fileCfg. A later call reloads the settings
		// from fileCfg through updateIni before initialize, so each batch configuration applies
		// even though the dialog object is reused.
		if (csvCatenaryToVariousFormats2Dialog == null) {
			csvCatenaryToVariousFormats2Dialog = new CSVCatenaryToVariousFormats2Dialog(MENU_NAME, className, fileCfg, appMediator);
			csvCatenaryToVariousFormats2Dialog.initialize();
			csvCatenaryToVariousFormats2Dialog.pack();
			csvCatenaryToVariousFormats2Dialog.setLocationToCenter(frame);
		}else {
			csvCatenaryToVariousFormats2Dialog.updateIni(true, fileCfg);
			csvCatenaryToVariousFormats2Dialog.initialize();
		}
	}
	
	/* (non-Javadoc)
	 * @see ixdefen.main.WelraTroAction#process00()
	 */
	@Override
	public boolean process00(
			CheckInfo checkInfo,
			CheckInfo distanceInfo,
			Rect3d rectZoom) {
		// process00 returns true whatever the measurement found, including when process03 stopped
		// early with a warning.
		process01(checkInfo, distanceInfo, rectZoom);
		
		return true;
	}
	
	/**
	 * ライセンスの確認後、計測処理を行う
	 * @param checkInfo
	 * @param distanceInfo
	 * @param rectZoom
	 */
	public void process01(
			CheckInfo checkInfo,
			CheckInfo distanceInfo,
			Rect3d rectZoom) {
		// A missing licence is only reported here and measurement still runs. The only effect in
		// this class is the flag passed to writeToFile when DXF output is saved.
		if (!this.hasLicense) {
			this.landReport.report(Reportable.WARNING, MENU_NAME + " - ライセンスが設定されていません");
		}
		
		//ライセンスがなくても処理を続ける
		process02(checkInfo, distanceInfo, rectZoom);
	}
	
	/**
	 * 設定値を報告して計測を行う
	 * 
	 * @param checkInfo
	 * @param distanceInfo
	 * @param rectZoom
	 */
	public void process02(
			CheckInfo checkInfo,
			CheckInfo distanceInfo,
			Rect3d rectZoom) {
		// Each setting is echoed to the report before measuring, so the log records the parameters
		// in force. process20 and the save methods call the same getters again later instead of
		// receiving these values.
		double searchDistance = this.csvCatenaryToVariousFormats2Dialog.getSearchDistance();
		this.landReport.report(Reportable.REPORT, "懸垂曲線等と地物の最大距離（検索範囲）（メートル） = " + searchDistance);
		
		String saveDxfLayerName = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfLayerName();
		this.landReport.report(Reportable.REPORT, "レイヤ名 = " + saveDxfLayerName);
		
		int saveDxfColorNumber = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfColorNumber(this.landReport);
		this.landReport.report(Reportable.REPORT, "色番号 = " + saveDxfColorNumber);
		
		double saveDxfTextHeight = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfTextHeight(this.landReport);
		this.landReport.report(Reportable.REPORT, "テキストの高さ = " + saveDxfTextHeight);
		
		// These two options decide whether process20 follows the snapped segment back to its
		// polyline and whether processSaveCsv20 adds the extra columns.
		boolean doAppendHorizontalDistance = this.csvCatenaryToVariousFormats2Dialog.doAppendHorizontalDistance();
		this.landReport.report(Reportable.REPORT, "懸垂曲線起点からの水平距離（小数点なしのメートル） = " + doAppendHorizontalDistance);
		
		boolean doAppendLyerNameOfPowerLine = this.csvCatenaryToVariousFormats2Dialog.doAppendLyerNameOfPowerLine();
		this.landReport.report(Reportable.REPORT, "離隔計算を行ったカテナリー(DXF)の画層(レイヤ) = " + doAppendLyerNameOfPowerLine);		
		
		process03(checkInfo, distanceInfo, rectZoom);
	}

	/**
	 * @param checkInfo
	 * @param distanceInfo
	 * @param rectZoom
	 */
	public void process03(
			CheckInfo checkInfo,
			CheckInfo distanceInfo,
			Rect3d rectZoom) {
		//入力フォルダ DXF
		String filePath = this.csvCatenaryToVariousFormats2Dialog.getOpenDxf();
		// A missing, absent or non-folder DXF input ends the whole run with a warning before any
		// file is read.
		if ((filePath == null) || (filePath.length() == 0)) {
			this.landReport.report(Reportable.WARNING, "DXFの入力フォルダが指定されていません");
			return;
		}
		
		File fileDxfInput = new File(filePath);
		if (!fileDxfInput.exists()) {
			this.landReport.report(Reportable.WARNING, fileDxfInput + " フォルダがありません");
			return;
		}
		
		if (!fileDxfInput.isDirectory()) {
			this.landReport.report(Reportable.WARNING, fileDxfInput + " フォルダではありません");
			return;
		}
		
		//DXFファイルのリストアップ
		File[] fileDxfArray = DXFFileUtil.listupDxfFiles(fileDxfInput, this.landReport);
		// A null result and an empty array are treated alike: there is nothing to measure against,
		// so the run stops.
		if ((fileDxfArray == null) || (fileDxfArray.length == 0)) {
			this.landReport.report(Reportable.WARNING, fileDxfInput + " フォルダに.dxfファイルがありません");
			return;
		}
		this.landReport.report(Reportable.REPORT, "DXF入力フォルダ " + fileDxfInput.getAbsolutePath());
		
		//入力フォルダ TXT
		filePath = this.csvCatenaryToVariousFormats2Dialog.getOpenTxt();
		// The TXT input folder goes through the same three checks as the DXF folder, and each .txt
		// file listed from it is measured separately.
		if ((filePath == null) || (filePath.length() == 0)) {
			this.landReport.report(Reportable.WARNING, "TXTの入力フォルダが指定されていません");
			return;
		}
		
		File fileTxtOutput = new File(filePath);
		if (!fileTxtOutput.exists()) {
			this.landReport.report(Reportable.WARNING, fileTxtOutput + " フォルダがありません");
			return;
		}
		
		if (!fileTxtOutput.isDirectory()) {
			this.landReport.report(Reportable.WARNING, fileTxtOutput + " フォルダではありません");
			return;
		}

		//TXTファイルのリストアップ
		File[] fileTxtArray = TXTFileUtil.listupTxtFiles(fileTxtOutput, this.landReport);
		if ((fileTxtArray == null) || (fileTxtArray.length == 0)) {
			this.landReport.report(Reportable.WARNING, fileTxtOutput + " フォルダに.txtファイルがありません");
			return;
		}
		this.landReport.report(Reportable.REPORT, "TXT入力フォルダ " + fileTxtOutput.getAbsolutePath());
		
		// folderSaveDxf stays null when no DXF save folder is given, and process20 then skips DXF
		// output. A folder that is named but missing or not a directory aborts the whole run
		// instead.
		File folderSaveDxf = null;
		
		//保存先フォルダの指定を取得
		String saveDxf = this.csvCatenaryToVariousFormats2Dialog.getSaveDxf();
		if ((saveDxf != null) && (saveDxf.length() > 0)) {
			folderSaveDxf = new File(saveDxf);
			if (!folderSaveDxf.exists()) {
				this.landReport.report(Reportable.WARNING, saveDxf + " フォルダがありません");
				return;
			}
			
			if (!folderSaveDxf.isDirectory()) {
				this.landReport.report(Reportable.WARNING, saveDxf + " フォルダではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "DXFファイル出力フォルダ " + folderSaveDxf.getAbsolutePath());
		}
		
		// The same rule applies to the CSV folder: blank means no CSV files, and a bad path stops
		// the run before any TXT file is processed.
		File folderSaveCsv = null;
		
		//保存先フォルダの指定を取得
		String saveCsv = this.csvCatenaryToVariousFormats2Dialog.getSaveCsv();
		if ((saveCsv != null) && (saveCsv.length() > 0)) {
			folderSaveCsv = new File(saveCsv);
			if (!folderSaveCsv.exists()) {
				this.landReport.report(Reportable.WARNING, saveCsv + " フォルダがありません");
				return;
			}
			
			if (!folderSaveCsv.isDirectory()) {
				this.landReport.report(Reportable.WARNING, saveCsv + " フォルダではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "CSVファイル出力フォルダ " + folderSaveCsv.getAbsolutePath());
		}
		
		//リードTXTごとのループ
		for (int ii = 0; ii < fileTxtArray.length; ii++) {
			//進捗メッセージ 番号 / 総数 リードTXTファイル名
			this.measureString0 = (ii + 1) + " / " + fileTxtArray.length + " " + fileTxtArray[ii].getName();
			// process04 reads every DXF file again for each TXT file, so the polyline pool and
			// segment tile are rebuilt per TXT file.
			process04(fileDxfArray, fileTxtArray[ii], folderSaveDxf, folderSaveCsv, checkInfo, distanceInfo, rectZoom);
			
			// The cancel flag is checked after each TXT file returns. Once it is set, the
			// remaining files are skipped.
			if  (this.measureCanceled) {
				break;
			}
			
			//Verboseログの更新
			this.appMediator.showReportLastRow();
			
			// Garbage collection is requested after each file, before the memory display is
			// refreshed. The polyline list, tile and point array of the finished file were locals
			// of process04.
			System.gc();
			
			//メモリ使用量の更新
			this.appMediator.updateMemoryStatus();
		}
	}
	
	/**
	 * @param fileDxfArray
	 * @param fileTxt
	 * @param folderSaveDxf
	 * @param folderSaveCsv
	 */
	private void process04(
			File[] fileDxfArray,
			File fileTxt,
			File folderSaveDxf,
			File folderSaveCsv,
			CheckInfo checkInfo,
			CheckInfo distanceInfo,
			Rect3d rectZoom) {
		// Builds the search structure and point set for one TXT file, then hands both to
		// process20. It returns quietly if either side is empty.
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 fileOpenTxt = " + fileTxt.getAbsolutePath());
		
		//DXF読み込み
		//	4頂点以上のポリラインのみを対象
		ArrayList<DXFPolyline> dxfPolylineList = new ArrayList<DXFPolyline>(100000);
		// Polylines from all DXF files are pooled into one list. The capacity of 100000 only
		// presizes it and is not a limit.
		for (int ii = 0; ii < fileDxfArray.length; ii++) {
			Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 fileOpenDxf = " + fileDxfArray[ii].getAbsolutePath());
			
			//DXF読み込み処理
			LandFrame frame = this.appMediator.getLandFrame();
			// A file that reads as null is logged and skipped without stopping the others. A file
			// that reads but has no polylines gets a warning instead.
			DXFData dxfDataOpen = DXFReaderUtil.readDxfFile(fileDxfArray[ii], this.landReport, frame);
			
			if (dxfDataOpen == null) {
				ErrorLog.println("CSVCatenaryToVariousFormats2Action::process04 dxfDataOpen is null for " + fileDxfArray[ii].getAbsolutePath());
			}else {
				DXFPolyline[] dxfPolyline = dxfDataOpen.getPolylineArray();
				if (dxfPolyline != null) {
					Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 dxfPolyline.length = " + Fmt.insertComma(dxfPolyline.length));
					for (int i1 = 0; i1 < dxfPolyline.length; i1++) {
						//頂点数が3以下のポリラインは除外
						if (dxfPolyline[i1].getCount() > 3) {
							// Only polylines with more than three vertices are kept, so those with
							// two or three vertices never reach the tile.
							dxfPolylineList.add(dxfPolyline[i1]);
						}
					}
				}else {
					this.landReport.report(Reportable.WARNING, fileDxfArray[ii].getAbsolutePath() + " ポリラインがありません");
				}
			}
		}
		
		// If no DXF polyline qualifies, this TXT file is skipped with no report entry.
		if (dxfPolylineList.isEmpty()) {
			return;
		}
		
		//配列へ変換
		DXFPolyline[] dxfPolyline = DXFPolylineUtil.systemArraycopy(dxfPolylineList);
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 dxfPolyline.length = " + Fmt.insertComma(dxfPolyline.length));
		
		// The tile indexes the pooled polylines' segments for the nearest-segment searches below.
		// process20 relies on a found point leading back through a Segment3p to its DXFPolyline
		// via getSource.
		CheckSegmentTile checkSegmentTile = DXFPolylineUtil.createCheckSegmentTile(dxfPolyline);
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 checkSegmentTile.size = " + Fmt.insertComma(checkSegmentTile.size()));
		
		//進捗メッセージ リードTXTファイル名
		this.measureString1 = "リード " + fileTxt.getAbsolutePath(); 
		
		//TXT読み込み
		Point3s[] point3sTxt = TXTReadPointUtil.readPointFile0(
				fileTxt,
				this.csvCatenaryToVariousFormats2Dialog.getColumnIndexMathX(),  //X座標
				this.csvCatenaryToVariousFormats2Dialog.getColumnIndexMathY(),  //Y座標
				this.csvCatenaryToVariousFormats2Dialog.getColumnIndexMathZ(),  //標高
				true,
				0.0,
				this.csvCatenaryToVariousFormats2Dialog.getHeaderRow(),  //ヘッダ行数
				this,  //parent
				this.landReport);
		
		// The dialog's X, Y and elevation column indexes and header row count decide how each TXT
		// line is parsed. A null result ends this file without measuring.
		if (point3sTxt == null) {
			return;
		}
		
		this.appMediator.updateMemoryStatus();
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process04 point3s.length = " + Fmt.insertComma(point3sTxt.length));
		
		//距離計測処理
		process20(fileDxfArray, checkSegmentTile, fileTxt, point3sTxt, folderSaveDxf, folderSaveCsv, checkInfo, distanceInfo);
	}
	
	/**
	 * 最も近い1組の離隔
	 * 
	 * @param checkSegmentTile
	 * @param fileTxt
	 * @param point3sTxt
	 * @param folderDirDxfSave
	 * @param checkInfo
	 * @param distanceInfo
	 */
	private void process10(
			File[] fileDxfArray,
			CheckSegmentTile checkSegmentTile,
			File fileTxt,
			Point3s[] point3sTxt,
			File folderDirDxfSave,
			File folderDirCsvSave,
			CheckInfo checkInfo,
			CheckInfo distanceInfo) {
		// Keeps one closest pair over all TXT points. Each point is snapped to its nearest segment
		// within searchDistance, and squared distances are compared, so the square root is taken
		// only once at the end.
		double searchDistance = this.csvCatenaryToVariousFormats2Dialog.getSearchDistance();
		
		//距離が最小の点の組
		Point3s point3sDxf = null;
		Point3s point3sTxtCur = null;
		
		// The MAX_VALUE start is never compared against, because the first snapped point is taken
		// unconditionally through the null check on point3sDxf.
		double distance2Min = java.lang.Double.MAX_VALUE;
		
		this.measureCountAll = point3sTxt.length;
		
		for (int i1 = 0; i1 < point3sTxt.length; i1++) {
			//進捗
			this.measureCountCurrent = i1;
			
			//リードTXTの1要素
			Point3s point3s = point3sTxt[i1];
			
			//検索距離の範囲内で最も近い線分上の点を取得
			Point3s point3sSnap = checkSegmentTile.getFootSegment3D(point3s.x, point3s.y, point3s.z, searchDistance, true);
			if (point3sSnap != null) {
				double dx = point3sSnap.x - point3s.x;
				double dy = point3sSnap.y - point3s.y;
				double dz = point3sSnap.z - point3s.z;
				
				double distance2 = (dx*dx + dy*dy + dz*dz);  //距離の2乗
				if (point3sDxf == null) {
					point3sDxf = point3sSnap;
					point3sTxtCur = point3s;
					distance2Min = distance2;
				}else {
					// A strict comparison keeps the earlier point when two distances are equal.
					if (distance2 < distance2Min) {
						point3sDxf = point3sSnap;
						point3sTxtCur = point3s;
						distance2Min = distance2;  //今回が最短距離となる
					}
				}
			}
			
		}
		
		// No TXT point had a segment within searchDistance, so nothing is listed or saved for this
		// file.
		if (point3sTxtCur == null) {
			Chk.wrt("CSVCatenaryToVariousFormats2Action::process10 point3sTxt is null");
			this.landReport.report(Reportable.ATTENTION, fileTxt.getName() + " 該当する離隔がありません");
			return;
		}
		
		// Example: a smallest squared distance of 169 gives distance1 = 13.
		double distance1 = java.lang.Math.sqrt(distance2Min);
		Chk.wrt("CSVCatenaryToVariousFormats2Action::process10 distance1 = " + distance1);
		
		// The entry's geometry is a two-point polyline from the TXT point to the snapped DXF
		// point. Its first point, the TXT point, is also passed separately.
		Polyline3d polyline3dDistance = new Polyline3d(2);
		polyline3dDistance.add(point3sTxtCur.x, point3sTxtCur.y, point3sTxtCur.z);
		polyline3dDistance.add(point3sDxf.x, point3sDxf.y, point3sDxf.z);
		Point3d point01 = polyline3dDistance.getFirstPoint();
		
		//選択中の項目
		this.consecutiveConfirm++;
		String mylist = fileTxt.getName() + " 距離(3D)=" + Fmt.fmt(distance1, DECIMAL_PLACE_3) + "m";
		distanceInfo.addInfo(this.consecutiveConfirm, mylist,
				polyline3dDistance, point01, polyline3dDistance);
		
		//DXFファイルの保存
		if (folderDirDxfSave != null) {
			//ファイル名は 離隔データ_リードTXTファイル名.dxf
			String prefix = "離隔データ" + "_";
			// The output name is the prefix plus StringUtil.getBodyName of the TXT file name, with
			// .dxf or .csv added in the chosen folder.
			String name = prefix + StringUtil.getBodyName(fileTxt.getName());
			processSaveDxf10(point3sDxf, point3sTxtCur, distance1, new File(folderDirDxfSave, name + ".dxf"));
		}
		
		//CSVファイルの保存
		if (folderDirCsvSave != null) {
			//ファイル名は 離隔リスト_リードTXTファイル名.csv
			String prefix = "離隔リスト" + "_";
			String name = prefix + StringUtil.getBodyName(fileTxt.getName());
			//CSV出力
			
			processSaveCsv10(point3sDxf, point3sTxtCur, distance1, new File(folderDirCsvSave, name + ".csv"));
		}
	}
	
	/**
	 * 各点の離隔
	 * 
	 * @param checkSegmentTile
	 * @param fileTxt
	 * @param point3sTxt
	 * @param folderDirDxfSave
	 * @param checkInfo
	 * @param distanceInfo
	 */
	private void process20(
			File[] fileDxfArray,
			CheckSegmentTile checkSegmentTile,
			File fileTxt,
			Point3s[] point3sTxt,
			File folderDirDxfSave,
			File folderDirCsvSave,
			CheckInfo checkInfo,
			CheckInfo distanceInfo) {
		
		// Each TXT point that has a segment within searchDistance gets its own result. Results are
		// stored at the point's index in parallel arrays, all sized to the point count.
		double searchDistance = this.csvCatenaryToVariousFormats2Dialog.getSearchDistance();
		
		//同じ項目数の配列を作成
		Point3s[] point3sDxf = new Point3s[point3sTxt.length];
		// Both point arrays stay null at indexes with no segment in range. The listing loop and
		// both save methods use that null to skip the index.
		Point3s[] point3sTxtCur = new Point3s[point3sTxt.length];
		
		//距離の配列
		double[] distance = new double[point3sTxt.length];
		
		// These are filled only when the matching option is on and the snapped point leads back to
		// a DXFPolyline. Otherwise they keep 0.0 or null, so the CSV shows a formatted zero or an
		// empty layer cell.
		double[] distanceHorizontal = new double[point3sTxt.length];
		String[]  layerName = new String[point3sTxt.length];
		
		// Working variables are declared once and reassigned for each point inside the loop.
		Object distBjectX;
		Segment3p segment3p;
		Object objectSegment3p;
		DXFPolyline dxfPolyline;
		boolean doAppendHorizontalDistance = this.csvCatenaryToVariousFormats2Dialog.doAppendHorizontalDistance();
		boolean doAppendLyerNameOfPowerLine = this.csvCatenaryToVariousFormats2Dialog.doAppendLyerNameOfPowerLine();
		Point3d point002;
		double dx1, dy1, dd1;
		String string1;
		
		// Progress covers the current TXT file only: measureCountAll is its point count and
		// measureCountCurrent the index in progress.
		this.measureCountAll = point3sTxt.length;
		
		int count = 0;
		for (int i1 = 0; i1 < point3sTxt.length; i1++) {
			//進捗
			this.measureCountCurrent = i1;
			
			//リードTXTの1要素
			Point3s point3s = point3sTxt[i1];
			
			//検索距離の範囲内で最も近い線分上の点を取得
			Point3s point3sSnap = checkSegmentTile.getFootSegment3D(point3s.x, point3s.y, point3s.z, searchDistance, true);
			// Example: TXT point (0,0,10) snapped to (3,4,22) gives a squared distance of 9+16+144
			// = 169, so the stored distance is 13.
			if (point3sSnap != null) {
				double dx = point3sSnap.x - point3s.x;
				double dy = point3sSnap.y - point3s.y;
				double dz = point3sSnap.z - point3s.z;
				
				double distance2 = (dx*dx + dy*dy + dz*dz);  //距離の2乗
				
				point3sDxf[i1] = point3sSnap;
				point3sTxtCur[i1] = point3s;
				distance[i1] = java.lang.Math.sqrt(distance2);
				
				// The source chain is followed only if an option needs it. The snapped point's
				// source must be a Segment3p whose own source is a DXFPolyline, and any other
				// source leaves the defaults in place.
				if (doAppendHorizontalDistance || doAppendLyerNameOfPowerLine) {
					//point3sSnap が属するポリラインの最初の端点からの距離
					distBjectX = point3sSnap.getSource();
					if ((distBjectX != null) && 
						(distBjectX instanceof Segment3p)) {
						//3次元の線分
						segment3p = (Segment3p) distBjectX; 
						objectSegment3p = segment3p.getSource();
						if ((objectSegment3p != null) &&
							(objectSegment3p instanceof DXFPolyline)) {
							dxfPolyline = (DXFPolyline) objectSegment3p;
							
							Chk.wrt("CSVCatenaryToVariousFormats2Action::process20 ii = " + i1 + " length3D = " + dxfPolyline.getLength3D());
							
							//画層(レイヤ)
							string1 = dxfPolyline.getLayerName();
							Chk.wrt("CSVCatenaryToVariousFormats2Action::process20 ii = " + i1 + " layerName = " + string1);
							
							//ポリラインの最初の点
							point002 = dxfPolyline.getFirstPoint();
							
							// dd1 is the straight XY distance from the polyline's first vertex to
							// the snapped point, not the length along the polyline. For example,
							// first vertex (100,0) and snap (130,40) give 50.
							dx1 = point3sSnap.x - point002.x;
							dy1 = point3sSnap.y - point002.y;
							dd1 = java.lang.Math.sqrt((dx1 * dx1) + (dy1 * dy1)); 
							Chk.wrt("CSVCatenaryToVariousFormats2Action::process20 ii = " + i1 + " dd1 = " + dd1);
							
							if (doAppendHorizontalDistance) {
								distanceHorizontal[i1] = dd1;
							}
							
							if (doAppendLyerNameOfPowerLine) {
								layerName[i1] = string1;
							}
						}
					}
				}
				
				// Only snapped points are counted, so zero means this file has no result at all.
				count++;
			}
		}
		
		// With no point in range, the file gets an attention message and produces no entries and
		// no output files.
		if (count == 0) {
			Chk.wrt("CSVCatenaryToVariousFormats2Action::process20 count is zero");
			this.landReport.report(Reportable.ATTENTION, fileTxt.getName() + " 該当する離隔がありません");
			return;
		}
		
		//距離を選択済みに追加
		for (int ii = 0; ii < point3sTxtCur.length; ii++) {
			//距離データがある場合のみ処理
			if (point3sTxtCur[ii] != null) {
				//距離計測結果をリスト化する
				Polyline3d polyline3dDistance = new Polyline3d(2);
				// Each snapped point becomes one entry: a line from the TXT point to the DXF
				// point, labelled with the file name and the 3D distance to three decimals.
				polyline3dDistance.add(point3sTxtCur[ii].x, point3sTxtCur[ii].y, point3sTxtCur[ii].z);
				polyline3dDistance.add(point3sDxf[ii].x, point3sDxf[ii].y, point3sDxf[ii].z);
				Point3d point01 = polyline3dDistance.getFirstPoint();
				
				//選択中の項目
				this.consecutiveConfirm++;
				String mylist = fileTxt.getName() + " 距離(3D)=" + Fmt.fmt(distance[ii], DECIMAL_PLACE_3) + "m";
				distanceInfo.addInfo(this.consecutiveConfirm, mylist,
						polyline3dDistance, point01, polyline3dDistance);
			}
		}
		
		//DXFファイルの保存 
		if (folderDirDxfSave != null) {
			//ファイル名は 離隔データ_リードTXTファイル名.dxf
			String prefix = "離隔データ" + "_";
			// Output names follow the same prefix and body-name rule as the single-pair variant.
			String name = prefix + StringUtil.getBodyName(fileTxt.getName());
			
			processSaveDxf20(point3sDxf, point3sTxtCur, distance, new File(folderDirDxfSave, name + ".dxf"));
		}
		
		//CSVファイルの保存 
		if (folderDirCsvSave != null) {
			//ファイル名は 離隔リスト_リードTXTファイル名.csv
			String prefix = "離隔リスト" + "_";
			String name = prefix + StringUtil.getBodyName(fileTxt.getName());
			
			// The horizontal distance and layer arrays go only to the CSV. The DXF gets HD, VD and
			// SD text for each line instead.
			processSaveCsv20(point3sDxf, point3sTxtCur, distance, distanceHorizontal, layerName, new File(folderDirCsvSave, name + ".csv"));
		}
	}
	
	/**
	 * 1組の離隔のDXF保存
	 * @param point3sDxf
	 * @param point3sTxt
	 * @param distance
	 * @param fileSave
	 */
	private void processSaveDxf10(
			Point3s point3sDxf, 
			Point3s point3sTxt,
			double distance,
			File fileSave) {
		// A null target writes nothing.
		if (fileSave == null) {
			return;
		}
		
		//DXF出力
		DXFData dxfDataSave = new DXFData(null, fileSave.getName(), fileSave.getAbsolutePath());
		
		// Layer name and colour are read again from the dialog, and the layer is registered before
		// any entity refers to it.
		String dxfLayerName = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfLayerName();
		int dxfColorNumber = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfColorNumber(this.landReport);
		
		//画層が登録済みでない場合は登録する
		if (!dxfDataSave.hasDxfLayer(dxfLayerName)) {
			dxfDataSave.addLayer(dxfLayerName, dxfColorNumber, 0);
		}
			
		// The line runs from the TXT point to the snapped DXF point on the configured layer.
		dxfDataSave.addLine(
				point3sTxt.x, point3sTxt.y, point3sTxt.z,
				point3sDxf.x, point3sDxf.y, point3sDxf.z,
				dxfLayerName);
		
		//水平距離[HD], 高低差[VD], 離隔[SD]
		String textString = "";
		
		//水平距離
		double dx1 = point3sDxf.x - point3sTxt.x;
		double dy1 = point3sDxf.y - point3sTxt.y;
		double dd1 = java.lang.Math.sqrt(dx1*dx1 + dy1*dy1);
		// Example: TXT point (0,0,10) and DXF point (3,4,22) give the label
		// HD5.0m,VD12.0m,SD13.0m. VD is DXF height minus TXT height, so it is negative when the
		// DXF point lies lower.
		textString += "HD" + Fmt.fmt(dd1, DECIMAL_PLACE_1) + "m";
		textString += ",";
		
		//高低差
		double hd1 = point3sDxf.z - point3sTxt.z;
		textString += "VD" + Fmt.fmt(hd1, DECIMAL_PLACE_1) + "m";
		textString += ",";

		//離隔
		double d10 = distance;
		// The label is anchored at the TXT end of the line, with the dialog text height passed
		// twice and the STANDARD text style.
		textString += "SD" + Fmt.fmt(d10, DECIMAL_PLACE_1) + "m";

		//文字列の高さ
		double dxfTextHeight = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfTextHeight(this.landReport);
		
		//文字列
		dxfDataSave.addText(
				textString, "STANDARD", point3sTxt.x, point3sTxt.y, point3sTxt.z, 
				dxfTextHeight, dxfTextHeight, 0.0, false, dxfLayerName, 256);
		
		//全体の矩形値を更新
		dxfDataSave.updateDataRect();
		
		//ファイルへ出力
		ArrayList[][] al = null;
		// flag001 comes from the missing licence, the same condition that triggered the
		// confirmation about altered information in processDialog.
		boolean flag001 = !this.hasLicense;
		LandReport myReportable = this.appMediator.getLandReport();
		// The save is reported only when writeToFile returns true, and a failed write adds no
		// entry here.
		boolean ret = dxfDataSave.writeToFile(fileSave.getAbsolutePath(), al, flag001, myReportable);
		if (ret) {
			//保存成功時
			myReportable.reportSave(fileSave, "ライン" + "の数=" + 1 + "," 
					+ "テキストの数=" + 1);
		}
	}
	
	/**
	 * 各点の離隔のDXF保存
	 * @param point3sDxf
	 * @param point3sTxt
	 * @param distance
	 * @param fileSave
	 */
	private void processSaveDxf20(
			Point3s[] point3sDxf, 
			Point3s[] point3sTxt,
			double[] distance,
			File fileSave) {
		// A null target writes nothing.
		if (fileSave == null) {
			return;
		}
		
		//DXF出力
		DXFData dxfDataSave = new DXFData(null, fileSave.getName(), fileSave.getAbsolutePath());
		
		String dxfLayerName = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfLayerName();
		int dxfColorNumber = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfColorNumber(this.landReport);
		
		//画層が登録済みでない場合は登録する
		if (!dxfDataSave.hasDxfLayer(dxfLayerName)) {
			dxfDataSave.addLayer(dxfLayerName, dxfColorNumber, 0);
		}
		
		// count tallies written line-and-label pairs, and the file is written only when at least
		// one index had a snapped point.
		int count=0;
		for (int ii = 0; ii < point3sDxf.length; ii++) {
			// Null marks a point with no segment in range. point3sTxt and distance are read at the
			// same index, so all three arrays must have the same length.
			if (point3sDxf[ii] != null) {
				dxfDataSave.addLine(
						point3sTxt[ii].x, point3sTxt[ii].y, point3sTxt[ii].z,
						point3sDxf[ii].x, point3sDxf[ii].y, point3sDxf[ii].z,
						dxfLayerName);
				
				//水平距離[HD], 高低差[VD], 離隔[SD]
				String textString = "";
				
				//水平距離
				double dx1 = point3sDxf[ii].x - point3sTxt[ii].x;
				double dy1 = point3sDxf[ii].y - point3sTxt[ii].y;
				double dd1 = java.lang.Math.sqrt(dx1*dx1 + dy1*dy1);
				textString += "HD" + Fmt.fmt(dd1, DECIMAL_PLACE_1) + "m";
				textString += ",";
				
				//高低差
				double hd1 = point3sDxf[ii].z - point3sTxt[ii].z;
				textString += "VD" + Fmt.fmt(hd1, DECIMAL_PLACE_1) + "m";
				textString += ",";

				//離隔
				double d10 = distance[ii];
				textString += "SD" + Fmt.fmt(d10, DECIMAL_PLACE_1) + "m";

				//文字列の高さ
				double dxfTextHeight = this.csvCatenaryToVariousFormats2Dialog.getSaveDxfTextHeight(this.landReport);
				
				//文字列
				dxfDataSave.addText(
						textString, "STANDARD", point3sTxt[ii].x, point3sTxt[ii].y, point3sTxt[ii].z, 
						dxfTextHeight, dxfTextHeight, 0.0, false, dxfLayerName, 256);
				
				count++;
			}
		}
		
		// updateDataRect runs after all entities are added, so the extents cover every line and
		// label.
		if (count > 0) {
			//全体の矩形値を更新
			dxfDataSave.updateDataRect();
			
			//ファイルへ出力
			ArrayList[][] al = null;
			boolean flag001 = !this.hasLicense;
			LandReport myReportable = this.appMediator.getLandReport();
			boolean ret = dxfDataSave.writeToFile(fileSave.getAbsolutePath(), al, flag001, myReportable);
			if (ret) {
				//保存成功時
				myReportable.reportSave(fileSave, "ラインとテキストの組数=" + Fmt.insertComma(count));
			}
		}
	}
	
	/**
	 * 1組の離隔のCSV保存
	 * @param point3sDxf
	 * @param point3sTxt
	 * @param distance
	 * @param fileSave
	 */
	private void processSaveCsv10(Point3s point3sDxf, Point3s point3sTxt, double distance,
			File fileSave) {
		// A null target writes nothing.
		if (fileSave == null) {
			return;
		}
		
		FileOutputStream fos;
		BufferedOutputStream bos;
		PrintStream ps;
		
		try {
			// FileOutputStream truncates an existing file of the same name, so each run replaces
			// the earlier output.
			fos = new FileOutputStream(fileSave);
			bos = new BufferedOutputStream(fos);
			ps = new PrintStream(bos);
			
			// The header has six columns: three coordinates, then HD, VD and SD.
			String line = "";
			line += "数学座標X(m)";
			line += ",";
			line += "数学座標Y(m)"; 
			line += ",";
			line += "標高(m)";
			line += ",";
			line += "水平距離[HD](m)";
			line += ",";
			line += "高低差[VD](m)";
			line += ",";
			line += "離隔[SD](m)";
			
			ps.println(line);
			
			line = "";
			// The coordinates are those of the TXT point, with three decimals. HD and VD are
			// measured from it to the snapped DXF point.
			line += Fmt.fmt(point3sTxt.x, DECIMAL_PLACE_3);
			line += ",";
			line += Fmt.fmt(point3sTxt.y, DECIMAL_PLACE_3);
			line += ",";
			line += Fmt.fmt(point3sTxt.z, DECIMAL_PLACE_3);
			line += ",";
			
			//水平距離
			double dx1 = point3sDxf.x - point3sTxt.x;
			double dy1 = point3sDxf.y - point3sTxt.y;
			double dd1 = java.lang.Math.sqrt((dx1 * dx1) + (dy1 * dy1)); 
			line += Fmt.fmt(dd1, DECIMAL_PLACE_1);
			line += ",";
			
			//高低差
			double hd1 = point3sDxf.z - point3sTxt.z;
			line += Fmt.fmt(hd1, DECIMAL_PLACE_1);
			line += ",";
			
			// SD is the 3D distance passed in, written with one decimal like HD and VD.
			line += Fmt.fmt(distance, DECIMAL_PLACE_1);
			
			ps.println(line);
			
			// Closing the PrintStream flushes the buffer and closes the file stream beneath it, so
			// the reported save follows a complete write.
			ps.close();
			
			// Exactly one data row follows the header.
			String mojiretsu = "行数=1";
			this.landReport.reportSave(fileSave, mojiretsu);
			
		} catch (FileNotFoundException e) {
			// An open failure is reported as a warning and the save is abandoned without a
			// reportSave entry.
			this.landReport.report(Reportable.WARNING, "保存のため開くことができません " + fileSave.getAbsolutePath());
		} catch (IOException e) {
			this.landReport.report(Reportable.WARNING, "保存でエラーが発生しました " + fileSave.getAbsolutePath());
		}
	}
	
	/**
	 * 各点の離隔のCSV保存
	 * @param point3sDxf
	 * @param point3sTxt
	 * @param distance
	 * @param distanceHorizontal
	 * @param layerName
	 * @param fileSave
	 */
	private void processSaveCsv20(Point3s[] point3sDxf, Point3s[] point3sTxt, double[] distance,
			double[] distanceHorizontal, String[] layerName, File fileSave) {
		if (fileSave == null) {
			return;
		}
		
		// These are the same dialog getters process20 used to fill distanceHorizontal and
		// layerName, so the header and rows add the same optional columns.
		boolean doAppendHorizontalDistance = this.csvCatenaryToVariousFormats2Dialog.doAppendHorizontalDistance();
		boolean doAppendLyerNameOfPowerLine = this.csvCatenaryToVariousFormats2Dialog.doAppendLyerNameOfPowerLine();
		
		FileOutputStream fos;
		BufferedOutputStream bos;
		PrintStream ps;
		
		try {
			fos = new FileOutputStream(fileSave);
			bos = new BufferedOutputStream(fos);
			ps = new PrintStream(bos);
			
			String line = "";
			line += "数学座標X(m)";
			line += ",";
			line += "数学座標Y(m)"; 
			line += ",";
			line += "標高(m)";
			line += ",";
			line += "水平距離[HD](m)";
			line += ",";
			line += "高低差[VD](m)";
			line += ",";
			line += "離隔[SD](m)";
			
			// Optional columns are added in a fixed order, horizontal distance then layer, in both
			// the header and the rows.
			if (doAppendHorizontalDistance) {
				line += ",";
				line += "距離[HD](m)";
			}
			
			if (doAppendLyerNameOfPowerLine) {
				line += ",";
				line += "画層(レイヤ)";
			}
			
			ps.println(line);
			
			int count = 0;
			for (int ii = 0; ii < point3sDxf.length; ii++) {
				// Only snapped indexes become rows, in TXT file order, so the row count can be
				// lower than the point count.
				if (point3sDxf[ii] != null) {
					line = "";
					line += Fmt.fmt(point3sTxt[ii].x, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(point3sTxt[ii].y, DECIMAL_PLACE_3);
					line += ",";
					line += Fmt.fmt(point3sTxt[ii].z, DECIMAL_PLACE_3);
					line += ",";
					
					//水平距離
					double dx1 = point3sDxf[ii].x - point3sTxt[ii].x;
					double dy1 = point3sDxf[ii].y - point3sTxt[ii].y;
					double dd1 = java.lang.Math.sqrt((dx1 * dx1) + (dy1 * dy1)); 
					line += Fmt.fmt(dd1, DECIMAL_PLACE_1);
					line += ",";
					
					//高低差
					double hd1 = point3sDxf[ii].z - point3sTxt[ii].z;
					line += Fmt.fmt(hd1, DECIMAL_PLACE_1);
					line += ",";
					
					// SD here has two decimals, one more than the single-pair CSV and the DXF
					// labels.
					line += Fmt.fmt(distance[ii], DECIMAL_PLACE_2);
					
					//ポリライン起点からの水平距離
					if (doAppendHorizontalDistance) {
						line += ",";
						// The distance from the polyline's first vertex is written with zero
						// decimals, giving whole metres.
						line += Fmt.fmt(distanceHorizontal[ii], DECIMAL_PLACE_0);
					}
					
					//画層(レイヤ)
					if (doAppendLyerNameOfPowerLine) {
						// The comma is always written, so a null layer leaves an empty last cell
						// rather than a short row.
						line += ",";
						//画層名の有無
						if (layerName[ii] != null) {
							line += layerName[ii];
						}
					}
					
					ps.println(line);

					count++;
				}
			}
			
			ps.close();
			
			// The reported row count excludes the header line.
			String mojiretsu = "行数=" + Fmt.insertComma(count);
			this.landReport.reportSave(fileSave, mojiretsu);
			
		} catch (FileNotFoundException e) {
			// An open failure is reported as a warning and no rows are written.
			this.landReport.report(Reportable.WARNING, "保存のため開くことができません " + fileSave.getAbsolutePath());
		} catch (IOException e) {
			this.landReport.report(Reportable.WARNING, "保存でエラーが発生しました " + fileSave.getAbsolutePath());
		}
	}
}
