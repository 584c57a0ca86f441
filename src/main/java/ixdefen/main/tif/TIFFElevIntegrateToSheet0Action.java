/*
 * Reads elevation TIFF files from one or more input folders, finds the map sheets that cover them,
 * and writes one merged elevation TIFF per sheet plus an optional CSV list of sheets.
 * processDialog or processDialogForBatch must run first, because every later step reads its
 * settings (coordinate system, map level, grid size, folders) from the dialog they create.
 * process00 passes through process01 to process03, which check the folders. process04 then reads
 * the file headers, gets the sheets from SheetUtil and calls process05 once per sheet to resample
 * and save. The hasLicense flag from processCheckLicense is passed to every save, and
 * count_save_private counts the sheets saved in one process04 run.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *
 * 複数フォルダのTIFF(標高)ファイルを読み込み、図郭ごとに統合したTIFF(標高)ファイルを保存します
 *
 */
public class TIFFElevIntegrateToSheet0Action extends WelraTroAction {
	
	// ===========================================================================
	//@formatter:off

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME = "TIFF(標高)を図郭別に統合";

	
	//@formatter:on
	
	// ===========================================================================

	private int count_save_private;
	
	// ===========================================================================
	// フィルド
	// ===========================================================================
	
	private TIFFElevIntegrateToSheet0Dialog tiffElevIntegrateToSheet0Dialog;

	// ===========================================================================
	// コンストラクタ
	// ===========================================================================
	
	/**
	 * 
	 * @param enabled メニューのEnable()
	 * @param appMediator 業務機能から見えるインターフェイス
	 */
	public TIFFElevIntegrateToSheet0Action(boolean enabled, AppMediator appMediator) {
		
		// Only the menu label is registered here; the dialog is built on demand in processDialog
		// or processDialogForBatch.
		super(MENU_NAME, enabled, appMediator);
		
	}

	// ===========================================================================
	// メソッド
	// ===========================================================================

	private void processCheckLicense(){

		// This method only ever sets hasLicense to true, so a true value from an earlier call is
		// kept.
		if (OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

	}

	/**
	 *
	 * @return true処理、falseキャンセル
	 */
	@Override
	public boolean processDialog() {

		//ライセンスの確認
		processCheckLicense();

		// Processing continues without a license; the flag is later passed to each
		// TIFElevSaveUtil.saveTifElev call.
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
		}

		// ----------------------------------------
		// メジャーの変数を初期化します
		// ----------------------------------------
		super.measureInitialize();

		String classname = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created once and then reused; later calls only run initialize again, so
		// the size and centred position from the first creation are kept.
		if (tiffElevIntegrateToSheet0Dialog == null) {
			tiffElevIntegrateToSheet0Dialog = new TIFFElevIntegrateToSheet0Dialog(MENU_NAME, classname, null, appMediator);
			tiffElevIntegrateToSheet0Dialog.initialize();
			tiffElevIntegrateToSheet0Dialog.pack();
			tiffElevIntegrateToSheet0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevIntegrateToSheet0Dialog.initialize();
		}

		tiffElevIntegrateToSheet0Dialog.setVisible(true);

		// The action goes on only when the dialog was closed with OK; otherwise false is returned.
		if (!tiffElevIntegrateToSheet0Dialog.isOK()) {
			return false;
		}

		return true;

	}

	/**
	 * バッチ実行のときのダイアログ
	 *
	 * @param filename ダイアログに渡すファイル
	 * @param landReport 未使用
	 */
	public void processDialogForBatch(File filename, Reportable landReport) {

		//ライセンスの確認
		processCheckLicense();

		String classname = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The batch file reaches the dialog through the constructor the first time and through
		// updateIni after that, in both cases before initialize; no dialog is shown.
		if (tiffElevIntegrateToSheet0Dialog == null) {
			//nullだったときはnewします
			tiffElevIntegrateToSheet0Dialog = new TIFFElevIntegrateToSheet0Dialog(MENU_NAME, classname, filename, appMediator);
			tiffElevIntegrateToSheet0Dialog.initialize();
			tiffElevIntegrateToSheet0Dialog.pack();
			tiffElevIntegrateToSheet0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevIntegrateToSheet0Dialog.updateIni(true, filename);
			tiffElevIntegrateToSheet0Dialog.initialize();
		}

		//バッチのときは、単独処理メニューとは異なり、ダイアログは表示しない

	}

	/**
	 * 
	 * ライセンスを確認して処理を始めます
	 * 
	 * @param checkInfo
	 * @param checkInfo2
	 * @param refRect
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refRect) {
		
		// A missing license is only reported; the conversion still runs, and true is returned even
		// when a later step stops early with a warning.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// --------------------------------------------------
		// 図郭ごとのTIFFへの変換
		// --------------------------------------------------
		process01(checkInfo, checkInfo2, refRect);

		return true;

	}

	/**
	 * Only passes the arguments on to process02.
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refRect) {
		
		process02(checkInfo, checkInfo2, refRect);
		
	}

	public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refRect) {

		// ===============================================
		// ダイアログの設定をレポートします
		// ===============================================

		int coordSystemNumber = tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber();
		// These settings are read again from the dialog in process04 and process05; here they are
		// only echoed to the report.
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);

		int baseMapLevel = tiffElevIntegrateToSheet0Dialog.getMapLevel();

		// With the 2500 four-way split the report shows that mode instead of the number, but both
		// the level and the flag are later passed to SheetUtil.calcSheetRect.
		if (tiffElevIntegrateToSheet0Dialog.isMapLevel2500Four()) {
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		} else {
			landReport.report(Reportable.REPORT, "地図情報レベル = " + baseMapLevel);
		}

		double pointWidth = tiffElevIntegrateToSheet0Dialog.getGridSize();
		landReport.report(Reportable.REPORT, "出力のグリッドの間隔 = " + pointWidth + " m");

		process03(checkInfo, checkInfo2, refRect);

	}

	/**
	 * 
	 * 入出力のフォルダを確認します
	 * 
	 * @param refRect
	 */
	public void process03(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refRect) {

		// ===============================================
		// 入力フォルダ（複数）
		// ===============================================

		String[] openTif = tiffElevIntegrateToSheet0Dialog.getOpenTif();
		// Every failure in this method returns without calling process04, so nothing is written.
		if (openTif == null || openTif.length == 0) {
			landReport.report(Reportable.WARNING, "TIFF(標高)ファイルの入力フォルダが指定されていません");
			return;
		}
		int countDir = openTif.length;
		File[] dirs = new File[openTif.length];

		// Every input folder must exist; the first missing one stops the whole run, and the other
		// folders are not processed.
		for (int ii = 0; ii < countDir; ii++) {
			dirs[ii] = new File(openTif[ii]);
			if (!dirs[ii].exists()) {
				landReport.report(Reportable.WARNING, openTif[ii] + " フォルダがありません");
				return;
			}
		}

		File[][] tifFiles = new File[countDir][];

		for (int ii = 0; ii < countDir; ii++) {

			// A null list for any folder stops the run; an empty array is accepted and adds no
			// files.
			tifFiles[ii] = TIFFileUtil.listupTifFiles(dirs[ii], landReport);

			if (tifFiles[ii] == null) {
				return;
			}
		}

		String saveDir = tiffElevIntegrateToSheet0Dialog.getSaveTif();
		if (saveDir == null || saveDir.length() == 0) {
			landReport.report(Reportable.WARNING, "TIFF(標高)ファイルの出力フォルダが指定されていません");
			return;
		}

		File saveFile = new File(saveDir);

		// The output folder is not created here, so it must already exist.
		if (!saveFile.exists()) {

			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + " " + "TIFF(標高)ファイルの出力フォルダがありません");
			return;

		}

		// ===============================================
		// 図郭リストのCSV
		// ===============================================

		File saveListFile = null;
		String saveList = tiffElevIntegrateToSheet0Dialog.getSaveCsv();

		// The CSV list is optional; a name without a csv extension gets one, so "list" becomes
		// "list.csv". A null saveListFile skips writing the list later.
		if (saveList != null && saveList.length() > 0) {
			if (!StringUtil.isSameExtension(saveList, "csv")) {
				saveList = saveList + ".csv";
			}
			saveListFile = new File(saveList);
		}

		// ===============================================
		// 処理
		// ===============================================

		process04(dirs, tifFiles, saveFile, saveListFile, checkInfo, checkInfo2, refRect);

	}

	/**
	 * 
	 * ヘッダから全体の範囲を求め、図郭ごとに統合したTIFFを保存します
	 * 
	 * @param refRect
	 */
	public void process04(File[] dirs, File[][] tifFiles, File saveFile, File saveListFile, CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d refRect) {

		Chk.wrt("TIFFElevIntegrateToSheet0Action::process04 start");

		int countDir = dirs.length;

		// tifElevInfos has the same [folder][file] shape as tifFiles, so in process05 the same
		// index pair refers to the same file in both arrays.
		TIFElevReadInfo[][] tifElevInfos = new TIFElevReadInfo[countDir][];

		/*-------------------------------------*/
		/* TIFFのヘッダ部分の情報を収集 */
		/*-------------------------------------*/

		for (int ii = 0; ii < countDir; ii++) {

			int fileCount = tifFiles[ii].length;
			tifElevInfos[ii] = new TIFElevReadInfo[fileCount];

			// メジャー情報を設定します
			super.measureString0 = "TIFF(標高)ヘッダ部分をリード " + dirs[ii].getAbsolutePath();
			super.measureCountAll = fileCount;

			for (int jj = 0; jj < fileCount; jj++) {

				// メジャー情報を設定します
				super.measureCountCurrent = jj;

				// Only the headers are read here; elevation data is read later, sheet by sheet,
				// and only from files whose image rectangle overlaps that sheet.
				tifElevInfos[ii][jj] = TIFElevReadUtil.readOnlyHeader(tifFiles[ii][jj], landReport);

				// One unreadable header stops the run before any sheet is saved.
				if (tifElevInfos[ii][jj] == null) {

					ErrorLog.println("TIFFElevIntegrateToSheet0Action::process04 cannot get header ii=" + ii + " jj=" + jj);
					return;

				}

			}

		}

		// メジャー情報を設定します
		super.measureResetStringAndCount();

		Chk.wrt("TIFFElevIntegrateToSheet0Action::process04 pass 1");

		/*-----------------------------------------*/
		/* 全体の範囲を求めて、図郭を計算する */
		/*-----------------------------------------*/

		Rect2d rect2dAll = new Rect2d();

		// The union of all image rectangles from all folders is the extent passed to
		// SheetUtil.calcSheetRect.
		for (int ii = 0; ii < tifElevInfos.length; ii++) {

			for (int jj = 0; jj < tifElevInfos[ii].length; jj++) {

				rect2dAll.expand(tifElevInfos[ii][jj].getRect2dImage());

			}

		}

		int coordSystemNumber = tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber();
		int baseMapLevel = tiffElevIntegrateToSheet0Dialog.getMapLevel();
		boolean isMapLevel2500Four = tiffElevIntegrateToSheet0Dialog.isMapLevel2500Four();
		boolean hiddenSheetNameCoordinate = false;
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(coordSystemNumber, baseMapLevel, isMapLevel2500Four, hiddenSheetNameCoordinate, rect2dAll.minX, rect2dAll.minY, rect2dAll.maxX, rect2dAll.maxY, landReport);

		// A null result ends the run with only an error log line and no report message.
		if (sheetSet == null) {

			ErrorLog.println("TIFFElevIntegrateToSheet0Action::process04 null sheetSet");
			return;

		}

		Chk.wrt("TIFFElevIntegrateToSheet0Action::process04 sheetSet.length = " + Fmt.insertComma(sheetSet.length));

		// 図郭ごとの集計行
		ArrayList<String> saveList = new ArrayList<String>(sheetSet.length);

		// 全体での保存数を設定します
		this.count_save_private = 0;

		// メジャー情報を設定します
		super.measureCountAll = sheetSet.length;

		// --------------------------------------------------
		// sheetごとにループ
		// --------------------------------------------------

		for (int ii = 0; ii < sheetSet.length; ii++) {

			// メジャー情報を設定します
			super.measureCountCurrent = ii;
			// Progress text: for ii = 2 of 120 sheets it reads "3 / 120 " followed by the sheet
			// name.
			super.measureString0 = (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();

			// A false result stops the loop and also skips the CSV list. A sheet without data
			// returns true and is simply passed over.
			boolean isOk = process05(dirs, tifFiles, tifElevInfos, sheetSet[ii], ii, saveFile, saveList, checkInfo, checkInfo2);
			if (!isOk) {
				return;
			}

			// Cancel is checked only after a sheet is finished, so the current sheet is always
			// completed; the CSV list is then not written.
			if (this.measureCanceled) {
				return;
			}

			// 100の倍数で行をレポート画面に送信します
			if (ii % 100 == 0) {
				// ii % 100 == 0 is true for the first sheet and then every hundredth: ii = 0, 100,
				// 200.
				appMediator.showReportLastRow();
			}

		}

		/*-------------------*/
		/* 図郭リストを保存 */
		/*-------------------*/

		if (saveListFile != null && !saveList.isEmpty()) {

			PrintStream printStream0 = null;

			try {

				// If the file cannot be opened, only a warning is reported; the sheet TIFFs
				// already saved stay in place.
				FileOutputStream out = new FileOutputStream(saveListFile);
				printStream0 = new PrintStream(out);

				// The header row starts with an empty cell and then lists each input folder path.
				// The columns line up with the rows from process05: sheet name, then one count per
				// folder in the same order.
				String line1 = "";
				for (int ii = 0; ii < dirs.length; ii++) {
					line1 += "," + dirs[ii].getAbsolutePath();
				}
				printStream0.println(line1);

				Object[] objects = saveList.toArray();
				for (int ii = 0; ii < objects.length; ii++) {
					printStream0.println((String) objects[ii]);
				}

				landReport.reportSave(saveListFile, "図郭数=" + Fmt.insertComma(objects.length));

			} catch (FileNotFoundException e) {
				landReport.report(Reportable.WARNING, "ファイル" + saveListFile.getAbsolutePath() + " 保存のために開くことができません");
			} finally {
				// The finally block closes the stream whether the writing succeeded or not.
				if (printStream0 != null) {
					printStream0.close();
				}
			}

		}

	}

	/**
	 * 
	 * 1図郭分のグリッドを作成してTIFFに保存します
	 * 
	 * @param tifFiles
	 * @param tifElevInfos
	 * @param sheetSet
	 * @param saveFile
	 * @param saveList
	 * @return false 処理を中断
	 */
	public boolean process05(File[] dirs, File[][] tifFiles, TIFElevReadInfo[][] tifElevInfos, SheetSet sheetSet, int ii, File saveFile, ArrayList<String> saveList, CheckInfo checkInfo, CheckInfo checkInfo2) {

		// ----------------------------------------
		// 図郭に重なるTIFFファイルだけを取得します
		// ----------------------------------------

		// 図郭を半グリッド分広げた範囲
		double pitch = tiffElevIntegrateToSheet0Dialog.getGridSize();
		// Half the grid pitch; a pitch of 0.5 gives 0.25.
		double pitch2 = pitch / 2;

		Rect2d rect2dSheetMargin = sheetSet.getRect2dSheet();
		// rect2dSheetMargin is the sheet rectangle as given. rect2dSheet is that rectangle grown
		// by half a pitch on every side, so files that only reach the border cells still count as
		// overlapping.
		Rect2d rect2dSheet = new Rect2d(rect2dSheetMargin.minX - pitch2, rect2dSheetMargin.minY - pitch2, rect2dSheetMargin.maxX + pitch2, rect2dSheetMargin.maxY + pitch2);

		boolean isFileExist = false;
		// There is one slot per input folder. A slot stays null when none of that folder's files
		// overlap the sheet, and the sampling loop skips null slots.
		RectGridXY[] rectGridXY = new RectGridXY[tifFiles.length];

		for (int jj = 0; jj < tifElevInfos.length; jj++) {

			ArrayList<File> list = new ArrayList<>();

			for (int kk = 0; kk < tifElevInfos[jj].length; kk++) {
				if (tifElevInfos[jj][kk].getRect2dImage().isIntersect(rect2dSheet)) {
					list.add(tifFiles[jj][kk]);
				}
			}

			if (list.isEmpty()) {
				continue;
			}

			isFileExist = true;

			// The overlapping files of one folder are combined into a single grid by
			// createRectGridXy.
			File[] tifFiles2 = FileFileUtil.systemArraycopy(list);

			rectGridXY[jj] = TIFElevReadUtil.createRectGridXy(tifFiles2, null, null, false);

			// A grid that cannot be built for one folder returns false, which ends the whole run
			// in process04.
			if (rectGridXY[jj] == null) {
				ErrorLog.println("TIFFElevIntegrateToSheet0Action::process05 null rectGridXy for ii=" + jj);
				return false;
			}

		}

		// 対象がなければリターンします
		if (!isFileExist) {
			// Returning true lets the sheet loop continue without writing a file or a CSV row.
			return true;
		}

		// Shrinking the sheet by half a pitch puts the grid points at cell centres: for an X range
		// of 0 to 1000 and a pitch of 1, points run from 0.5 to 999.5.
		Rect2d rect2dSheetMargin2 = new Rect2d(rect2dSheetMargin.minX + pitch2, rect2dSheetMargin.minY + pitch2, rect2dSheetMargin.maxX - pitch2, rect2dSheetMargin.maxY - pitch2);

		RectGridXY rectGridXY2 = new RectGridXY(rect2dSheetMargin2.minX, rect2dSheetMargin2.minY, rect2dSheetMargin2.maxX, rect2dSheetMargin2.maxY, pitch, false);

		int numberX2 = rectGridXY2.getNumberX();
		int numberY2 = rectGridXY2.getNumberY();

		Point3d point3d1 = new Point3d();

		// 入力フォルダごとの標高取得数
		int[] count = new int[rectGridXY.length];

		int countTotal = 0;

		// At each output cell every folder is sampled in order, and each folder that returns a
		// height calls setAltitude on the same cell. Where folders overlap, the last such folder
		// in the order sets the value last.
		for (int ix = 0; ix < numberX2; ix++) {

			double x1 = rectGridXY2.getCoordX(ix);

			for (int jj = 0; jj < numberY2; jj++) {

				for (int kk = 0; kk < rectGridXY.length; kk++) {

					double y1 = rectGridXY2.getCoordY(jj);

					if (rectGridXY[kk] == null) {
						continue;
					}

					point3d1.x = x1;
					point3d1.y = y1;
					boolean returnAltitude = rectGridXY[kk].getAltitude(point3d1);

					if (returnAltitude) {
						rectGridXY2.setAltitude(ix, jj, point3d1.z);
						// Hits are counted per folder, so a cell covered by two folders adds to
						// both counts, and countTotal can be larger than the number of cells.
						count[kk]++;
						countTotal++;

					}

				}

			}

		}

		// If no folder gives any height, no file is written and no CSV row is added.
		if (countTotal == 0) {
			return true;
		}

		Chk.wrt("TIFFElevIntegrateToSheet0Action::process05 count = " + Fmt.insertComma(countTotal));

		// ----------------------------------------
		// グリッドの点群を取得します
		// ----------------------------------------
		Point3s[] point3s0 = rectGridXY2.getPoint3s();

		if (point3s0 == null) {
			ErrorLog.println("TIFFElevIntegrateToSheet0Action::process05 point3d1 is null");
			return false;
		}

		// ----------------------------------------
		// 保存します
		// ----------------------------------------
		int coordSystemNumber2 = tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber();

		String sheetName = sheetSet.getSheetName();
		// The output is named after the sheet in the output folder: a sheet named X is saved as
		// X.tif.
		File tifFile = new File(saveFile, sheetName + ".tif");

		//保存（-3.4028230607370965E38 はデータなしの値）
		TIFElevSaveUtil.saveTifElev(coordSystemNumber2, pitch, pitch, point3s0, -3.4028230607370965E38, tifFile, null, hasLicense, landReport);

		// Increases once per saved sheet; process04 resets it to 0 before the sheet loop.
		this.count_save_private++;

		// ----------------------------------------
		// 図郭リスト
		// ----------------------------------------

		if (saveList != null) {

			// 一行データをつくります
			String line1 = sheetName;

			// Row format: the sheet name, then one count per folder, such as "X,1200,0" for two
			// folders where only the first gave heights.
			for (int ll = 0; ll < count.length; ll++) {
				line1 += "," + count[ll];
			}

			// 追記します
			saveList.add(line1);

		}

		// ----------------------------------------
		// 簡略BOX
		// ----------------------------------------
		Rect3d refRect0 = new Rect3d();
		// The bounding box of the saved points becomes a box polyline and reference point in
		// checkInfo2, labelled with the file name and point count.
		refRect0.expand(point3s0);

		Polyline3d polyline3d_0 = refRect0.createPolyline3dBox1();
		Point3d refPoint3_0 = refRect0.createPoint3d();

		checkInfo2.addInfo(1, tifFile.getName() + " ポイント数=" + Fmt.insertComma(point3s0.length), polyline3d_0, refPoint3_0, polyline3d_0);

		return true;

	}

	/**
	 * 
	 * グリッドの標高をひとつのTIFFに保存します
	 * 
	 * @param rectGridXY
	 * @param hintRect2dImage null以外のときはこの範囲内の点だけを保存
	 * @param checkInfo
	 * @param checkInfo2
	 */
	private void processSaveTif(RectGridXY rectGridXY, Rect2d hintRect2dImage, CheckInfo checkInfo, CheckInfo checkInfo2) {

		// Treats the output setting as a single file name and appends .tif unless it already ends
		// in tif or tiff.
		String saveTif = tiffElevIntegrateToSheet0Dialog.getSaveTif();

		if (saveTif != null && saveTif.length() != 0) {

			if (!StringUtil.isSameExtension(saveTif, "tif") && !StringUtil.isSameExtension(saveTif, "tiff")) {
				saveTif = saveTif + ".tif";
			}

			File saveFile = new File(saveTif);

			double pitch = rectGridXY.getPitchX();
			double pitch2 = pitch / 2;

			Rect2d rect2dPoint = rectGridXY.getRect2d();

			Rect2d rect2dSheet = new Rect2d(rect2dPoint.minX - pitch2, rect2dPoint.minY - pitch2, rect2dPoint.maxX + pitch2, rect2dPoint.maxY + pitch2);

			Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif rect2dPoint " + rect2dPoint.toString());
			Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif rect2dSheet " + rect2dSheet.toString());

			// For example, 100 m at a pitch of 0.5 gives 200 pixels; the 0.00001 keeps a result
			// like 199.99999 from being truncated to 199.
			Dimension dimensionTif = new Dimension((int) ((rect2dSheet.maxX - rect2dSheet.minX) / pitch + 0.00001), (int) ((rect2dSheet.maxY - rect2dSheet.minY) / pitch + 0.00001));
			Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif dimension " + dimensionTif.width + " x " + dimensionTif.height);

			ArrayList<Point3d> tempList = new ArrayList<Point3d>(3000000);

			Point3d point3ds0 = new Point3d();

			for (int row = 0; row < dimensionTif.height; row++) {

				// Rows run from the top edge downward through cell centres; the break stops once a
				// centre reaches the lower edge of the expanded rectangle.
				double y = rect2dSheet.maxY - (pitch) * row - pitch2;

				if (y <= rect2dSheet.minY) {
					break;
				}

				for (int col = 0; col < dimensionTif.width; col++) {

					double x = rect2dSheet.minX + (pitch) * col + pitch2;

					if (x >= rect2dSheet.maxX) {
						break;
					}

					if (hintRect2dImage != null && !hintRect2dImage.isInside(x, y)) {
						continue;
					}

					point3ds0.x = x;
					point3ds0.y = y;
					boolean returnPoint3d = rectGridXY.getAltitudeJust(point3ds0);
					if (returnPoint3d) {
						// A new Point3d is stored for each hit because point3ds0 is reused for
						// every query.
						tempList.add(new Point3d(point3ds0.x, point3ds0.y, point3ds0.z));
					}

				}

			}

			// When no point has a height, nothing is saved and no check info is added.
			if (tempList.isEmpty()) {
				return;
			}

			Point3d[] refPoint3Dif = Point3dUtil.systemArraycopy(tempList);

			Chk.wrt("TIFFElevIntegrateToSheet0Action::processSaveTif point3dDif.length = " + Fmt.fmt(refPoint3Dif.length));

			int coordSystemNumber = tiffElevIntegrateToSheet0Dialog.getCoordSystemNumber();
			TIFElevSaveUtil.saveTifElev(coordSystemNumber, pitch, pitch, refPoint3Dif, -3.4028230607370965E38, saveFile, null, hasLicense, landReport);

			// ----------------------------------------
			// 簡略BOX
			// ----------------------------------------

			Rect3d refRect0 = new Rect3d();
			refRect0.expand(refPoint3Dif);

			Polyline3d polyline3d_0 = refRect0.createPolyline3dBox1();
			Point3d refPoint3_0 = refRect0.createPoint3d();

			checkInfo2.addInfo(1, saveFile.getName() + " ポイント数=" + Fmt.insertComma(refPoint3Dif.length), polyline3d_0, refPoint3_0, polyline3d_0);

		}

	}

}
