/*
 * Converts gridded point files (CSV, text or DAT) into elevation TIFFs and KML outlines, one file
 * at a time or for every matching file in a folder. A licence check runs first and sets the
 * inherited hasLicense flag, which decides whether the user is warned about sample mode and is
 * handed on to the TIFF saver. The settings dialog is built once, kept in a field and reused; it
 * must exist before conversion starts, so processDialog or processDialogForBatch has to run before
 * process00. process00 passes control through process01 to process03, which resolves the input and
 * output paths and calls process04 for each file. process04 reads the points, writes the outputs,
 * and adds the points' bounding box to the under-construction info.
 */
package ixdefen.main.csv;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * グリッドからTIFF(標高)への変換のアクションクラス。
 */
public class CSVGridToTifElev0Action extends WelraTroAction {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's name and as the title of the dialog and of the licence confirmation.
	 */
	private static final String MENU_NAME = "グリッドからTIFF(標高)へ変換";

	/** 「グリッドからTIFF(標高)へ変換」ダイアログ */
	private CSVGridToTifElev0Dialog csvGridToTifElev0Dialog;

	/**
	 * コンストラクタ。
	 *
	 * @param isDebug           デバッグかどうか
	 * @param parentAppMediator GeoCoachの親アプリケーションメディエータ
	 */
	public CSVGridToTifElev0Action(boolean isDebug, AppMediator parentAppMediator) {
		super(MENU_NAME, isDebug, parentAppMediator);
	}

	/**
	 * ダイアログ表示の前に、ライセンス確認。設定されていない場合は、SAMPLE版として処理する。
	 */
	private void processCheckLicense() {

		// Nine independent checks, eight option flags and then AppOpt.isLicenseOK, where any one
		// passing grants the licence; this method only ever sets hasLicense to true and never
		// clears it.
		if (OptOpt.option_kk_atec_jp_20191210())
			hasLicense = true;

		if (OptOpt.option_toa_ct_co_jp_20220215())
			hasLicense = true;

		if (OptOpt.option_fukken_co_jp_20160723())
			hasLicense = true;

		if (OptOpt.option_aratani_co_jp_20231106())
			hasLicense = true;

		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116())
			hasLicense = true;

		if (OptOpt.option_dme_co_jp_20240718())
			hasLicense = true;

		if (OptOpt.option_pasco_20240813())
			hasLicense = true;

		if (OptOpt.option_teikoku_eng_co_jp_20250516())
			hasLicense = true;

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a licence the user can still go on in sample mode; declining the confirmation
		// ends the action before any dialog is built.
		if (!hasLicense) {
			// SAMPLE版:メニュー有効状態で選んだが、ライセンスない場合
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created lazily on the first call and then reused; only the first call
		// packs and centres it, so on later calls it keeps its earlier size and position and is
		// just re-initialised.
		if (csvGridToTifElev0Dialog == null) {
			csvGridToTifElev0Dialog = new CSVGridToTifElev0Dialog(MENU_NAME, className, null, appMediator);

			csvGridToTifElev0Dialog.initialize();

			csvGridToTifElev0Dialog.pack();
			csvGridToTifElev0Dialog.setLocationToCenter(landFrame);

		} else {
			csvGridToTifElev0Dialog.initialize();
		}

		csvGridToTifElev0Dialog.setVisible(true);

		// Returns false when the user closes the dialog without confirming, so no conversion
		// follows.
		if (!csvGridToTifElev0Dialog.isOK())
			return false;

		return true;
	}

	/**
	 * バッチ処理用に、ダイアログを表示せずに設定を読み込む。
	 */
	public void processDialogForBatch(File argWorkingDir, Reportable argReportable) {

		// Works like processDialog, except that the dialog is never shown and there is no
		// sample-mode confirmation; an unlicensed batch run goes ahead and is only warned about in
		// process01.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (csvGridToTifElev0Dialog == null) {
			csvGridToTifElev0Dialog = new CSVGridToTifElev0Dialog(MENU_NAME, className, argWorkingDir, appMediator);

			csvGridToTifElev0Dialog.initialize();

			csvGridToTifElev0Dialog.pack();
			csvGridToTifElev0Dialog.setLocationToCenter(landFrame);

		} else {
			// On reuse the new working folder goes to the existing dialog through updateIni before
			// initialize, while on the first call it goes to the constructor.
			csvGridToTifElev0Dialog.updateIni(true, argWorkingDir);
			csvGridToTifElev0Dialog.initialize();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean process00(CheckInfo argAfterAddInfo, CheckInfo argUnderConstruction,
			Rect3d argAllPolyline3dBounds) {

		// Always returns true, even when process03 stops early on a missing input or output.
		process01(argAfterAddInfo, argUnderConstruction, argAllPolyline3dBounds);

		return true;
	}

	/**
	 * ライセンスがない場合はその旨を報告してから処理する。
	 */
	public void process01(CheckInfo argAfterAddInfo, CheckInfo argUnderConstruction, Rect3d argAllPolyline3dBounds) {
		// The warning is only reported and does not stop the conversion.
		if (!hasLicense) {
			//SAMPLEモード表示

			landReport.report(Reportable.WARNING, menuName //
					+ " - ライセンスが設定されていません");
		}

		process02(argAfterAddInfo, argUnderConstruction, argAllPolyline3dBounds);
	}

	/**
	 * 変換処理を行う。
	 */
	public void process02(CheckInfo argAfterAddInfo, CheckInfo argUnderConstruction, Rect3d argAllPolyline3dBounds) {

		process03(argAfterAddInfo, argUnderConstruction, argAllPolyline3dBounds);
	}

	/**
	 * 入力ファイルまたは入力フォルダ内の各ファイルを変換する。
	 */
	public void process03(CheckInfo argAfterAddInfo, CheckInfo argUnderConstruction, Rect3d argAllPolyline3dBounds) {

		//　ファイルもフォルダもどちらもTIFFとKMLに出力する
		if (!csvGridToTifElev0Dialog.isFileOrFolderFile()) {
			// In folder mode the same dialog field holds a folder path instead of a file path.
			String strPrimitiveFolder = csvGridToTifElev0Dialog.getOpenCsv();
			if (strPrimitiveFolder == null || strPrimitiveFolder.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			File primitiveFolder = new File(strPrimitiveFolder);

			if (!primitiveFolder.exists()) {
				landReport.report(Reportable.WARNING, strPrimitiveFolder + " フォルダがありません");
				return;
			}

			if (!primitiveFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, strPrimitiveFolder + " フォルダではありません");
				return;
			}

			File[] primitiveFolderFiles = primitiveFolder.listFiles();

			if (primitiveFolderFiles == null || primitiveFolderFiles.length == 0) {
				landReport.report(Reportable.WARNING, strPrimitiveFolder + " フォルダにファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT,
					"入力フォルダ " + primitiveFolder.getAbsolutePath());

			// Starts as csv and each later check overrides it, so if several format flags were set
			// the last wins: txt and dat together give dat.
			String fileExtension = "csv";

			// CSVなのか
			if (csvGridToTifElev0Dialog.isFormatCsv()) {
				fileExtension = "csv";
			}

			// テキストグリッドなのか
			if (csvGridToTifElev0Dialog.isFormatTxt()) {
				fileExtension = "txt";
			}

			// DATなのか
			if (csvGridToTifElev0Dialog.isFormatDat()) {
				fileExtension = "dat";
			}

			ArrayList<File> primitiveFileList = new ArrayList<File>(primitiveFolderFiles.length);

			for (int ii = 0; ii < primitiveFolderFiles.length; ii++) {
				// Only files whose extension matches the chosen format are converted; other files
				// in the folder are ignored without any report.
				if (StringUtil.isSameExtension(primitiveFolderFiles[ii].getName(), fileExtension)) {
					primitiveFileList.add(primitiveFolderFiles[ii]);
				}
			}

			if (primitiveFileList.isEmpty()) {
				landReport.report(Reportable.WARNING,
						strPrimitiveFolder + " フォルダには拡張子" + fileExtension + "のファイルがありません");
				return;
			}

			// Copies the list into a typed File array.
			Object[] primitiveFileObjects = primitiveFileList.toArray();
			File[] primitiveFiles = new File[primitiveFileObjects.length];
			System.arraycopy(primitiveFileObjects, 0, primitiveFiles, 0, primitiveFileObjects.length);


			File saveTifFolder = null;
			String strSaveTifFolder = csvGridToTifElev0Dialog.getSaveTif();
			// An empty output path means that output is skipped; a given but missing folder stops
			// the whole run before any file is converted.
			if (strSaveTifFolder != null && 0 < strSaveTifFolder.length()) {
				saveTifFolder = new File(strSaveTifFolder);
				if (!saveTifFolder.exists()) {
					landReport.report(Reportable.WARNING,
							saveTifFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
			}

			File saveKmlFolder = null;
			String strSaveKmlFolder = csvGridToTifElev0Dialog.getSaveKml();
			if (strSaveKmlFolder != null && 0 < strSaveKmlFolder.length()) {
				saveKmlFolder = new File(strSaveKmlFolder);
				if (!saveKmlFolder.exists()) {
					landReport.report(Reportable.WARNING,
							saveKmlFolder.getAbsolutePath() + " フォルダがありません");
					return;
				}
			}

			// ファイルごとに、同じ名前のTIFFとKMLを出力フォルダに作成する
			for (int ii = 0; ii < primitiveFiles.length; ii++) {
				// Each output is named after the input's base name, so input a.csv writes a.tif
				// and a.kml in the output folders, overwriting any earlier file by those names.
				String primitiveFileNameBody = StringUtil.getBodyName(primitiveFiles[ii].getName());

				File primitiveSaveTifFile = null;
				if (saveTifFolder != null)
					primitiveSaveTifFile = new File(saveTifFolder, primitiveFileNameBody + ".tif");

				File primitiveSaveKmlFile = null;
				if (saveKmlFolder != null) {
					primitiveSaveKmlFile = new File(saveKmlFolder, primitiveFileNameBody + ".kml");
				}

				process04(primitiveFiles[ii], primitiveSaveTifFile, primitiveSaveKmlFile,
						argAfterAddInfo, argUnderConstruction, argAllPolyline3dBounds);

				// Memory status and the report view are refreshed after each file, not once at the
				// end.
				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();
			}

			return;

		} else {
			// 入力ファイルが指定されている場合
			String strPrimitiveFile = csvGridToTifElev0Dialog.getOpenCsv();
			if (strPrimitiveFile == null || strPrimitiveFile.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			File primitiveFile = new File(strPrimitiveFile);

			if (!primitiveFile.exists()) {
				landReport.report(Reportable.WARNING, strPrimitiveFile + " ファイルがありません");
				return;
			}

			if (!primitiveFile.isFile()) {
				landReport.report(Reportable.WARNING, strPrimitiveFile + " ファイルではありません");
				return;
			}

			landReport.report(Reportable.REPORT,
					"入力ファイル " + primitiveFile.getAbsolutePath());

			File saveTifFile = null;
			String strSaveTifFile = csvGridToTifElev0Dialog.getSaveTif();
			if (strSaveTifFile != null && 0 < strSaveTifFile.length()) {
				// A TIFF name without the tif extension gets one added, so "out" becomes
				// "out.tif".
				if (!StringUtil.isSameExtension(strSaveTifFile, "tif")) {
					strSaveTifFile = strSaveTifFile + ".tif";
				}
				saveTifFile = new File(strSaveTifFile);
			}

			File saveKmlFile = null;
			String strSaveKmlFile = csvGridToTifElev0Dialog.getSaveKml();
			if (strSaveKmlFile != null && 0 < strSaveKmlFile.length()) {
				// Both kml and kmz are accepted as given; any other name gets .kml added.
				if (!(StringUtil.isSameExtension(strSaveKmlFile, "kml")
						|| StringUtil.isSameExtension(strSaveKmlFile, "kmz"))) {
					strSaveKmlFile = strSaveKmlFile + ".kml";
				}
				saveKmlFile = new File(strSaveKmlFile);
			}

			process04(primitiveFile, saveTifFile, saveKmlFile, argAfterAddInfo, argUnderConstruction,
					argAllPolyline3dBounds);
			return;
		}
	}

	/** 1ファイルを読み込み、TIFFとKMLに出力して、点の範囲をICに追加する */
	public void process04(File argPrimitveFile, File argSaveTifFile, File argSaveKmlFile, CheckInfo argAfterAddInfo,
			CheckInfo argUnderConstruction, Rect3d argAllPolyline3dBounds) {
		// ------------------------------------------------------
		// リード
		//
		measureString1 = "リード " + argPrimitveFile.getAbsolutePath();

		int columnNumberX = csvGridToTifElev0Dialog.getColumnIndexMathX();
		int columnNumberY = csvGridToTifElev0Dialog.getColumnIndexMathY();
		int columnNumberZ = csvGridToTifElev0Dialog.getColumnIndexMathZ();
		// The grid size read from the dialog is used both for reading the points and for the TIFF
		// cell size in x and in y.
		double meshSize = csvGridToTifElev0Dialog.getGridSize();

		// ヘッダーありの場合は1行読み飛ばす
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(argPrimitveFile, columnNumberX, columnNumberY,
				columnNumberZ, true, meshSize, csvGridToTifElev0Dialog.hasHeader() ? 1 : 0, this, landReport);

		// A null result means the file could not be read, so nothing is written and no
		// under-construction entry is added for it.
		if (point3ss == null) {
			// 読み込めなかった場合
			return;
		}

		Chk.wrt("CSVGridToTifElev0Action::process04 point3s.length = " + Fmt.insertComma(point3ss.length));

		// The same coordinate system number goes to both the TIFF and the KML saver.
		int gisAxisNumber = csvGridToTifElev0Dialog.getCoordSystemNumber();

		Rect2d krrBounds = new Rect2d();

		// These 2D bounds of all points are the extent written to the KML.
		krrBounds.expand(point3ss);

		if (argSaveTifFile != null) {

			int width = (int) ((krrBounds.maxX - krrBounds.minX) / meshSize + 0.001) + 1;
			int hight = (int) ((krrBounds.maxY - krrBounds.minY) / meshSize + 0.001) + 1;
			Dimension size = new Dimension(width, hight);
				
			boolean saveWorldFile = csvGridToTifElev0Dialog.isSaveWorldFile();

			TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption();
			tifElevSaveOption.setSaveWorldFile(saveWorldFile);
			
			// hasLicense is passed through so that the saver receives the sample-mode state.
			TIFElevSaveUtil.saveTifElev(gisAxisNumber, meshSize, meshSize, point3ss, -3.4028230607370965E38,
					argSaveTifFile, tifElevSaveOption,hasLicense, landReport);

		}

		if (argSaveKmlFile != null) {
			KMLSaveUtil.saveKmlFile(StringUtil.getBodyName(argPrimitveFile.getName()), krrBounds,
					gisAxisNumber, argSaveKmlFile, landReport);
		}

		int pointSize = point3ss.length;

		// ------------------------------------------------------
		// IC
		//
		if (pointSize > 0) {
			// 点の存在範囲
			Rect3d bounds = new Rect3d();
			bounds.expand(point3ss);

			// Incremented before use, so entries are numbered in the order files yield points,
			// starting one above the counter's previous value.
			consecutiveConfirm++;

			// 枠線を作成
			Polyline3d box = bounds.createPolyline3dBox1();

			// 中心点
			Point3d centor = new Point3d((bounds.minX + bounds.maxX) / 2, (bounds.minY + bounds.maxY) / 2,
					(bounds.minZ + bounds.maxZ) / 2);

			// IC
			argUnderConstruction.addInfo(consecutiveConfirm,
					StringUtil.getBodyName(argPrimitveFile.getName()) + " 点数=" + pointSize, box, centor, box);
		}
	}
}
