/*
 * Computes a cell-by-cell elevation difference (reference minus base) between two sets of
 * elevation TIFFs and writes the result as a TIFF, a CSV and a PolygonZ shapefile. Either one
 * output set covers the whole overlap, or one set per map sheet is written into folders.
 * processDialog or processDialogForBatch must run first, because every later step reads the dialog
 * field they create. The chain process00 → process01 → process02 → process03 → process04 →
 * process05 passes control down. Along the way it checks inputs, resolves output paths, builds
 * both grids, checks that they match and overlap, and finally walks the cells of each sheet. The
 * inherited hasLicense flag, the consecutiveChecked and consecutiveConfirm counters, and the
 * measure* progress fields are shared across these steps.
 */
package ixdefen.main.tif;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Inherits hasLicense, landReport, appMediator, menuName, the consecutive counters and the measure
 * progress fields from WelraTroAction, and updates them during processing.
 */
public class TIFFElevAltitudeDifference0Action extends WelraTroAction {

	private static final long   serialVersionUID = 1L;

	/** メニュー名. */
	private static final String MENU_NAME = "TIFF(標高)とTIFF(標高)の標高差";

	/**
	 * Used for the CSV number format and for the decimal count of all five shapefile fields, so
	 * the two outputs carry the same precision.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** 各種入力情報のダイアログ. */
	private TIFFElevAltitudeDifference0Dialog
			tiffElevAltitudeDifference0Dialog;

	/**
	 * ｺﾝｽﾄﾗｸﾀ
	 * @param isBatch        バッチ処理か
	 * @param appMediator    メイン画面
	 */
	public TIFFElevAltitudeDifference0Action(
			final boolean		isBatch,
			final AppMediator	appMediator
			) {
		super(	MENU_NAME,
				isBatch,
				appMediator);
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Either condition sets hasLicense to true, and nothing here sets it back to false, so a
		// true value from an earlier call stays in place.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {		// ライセンスあり
			hasLicense = true;
		}
	}

	/**
	 * このクラスの機能の実行
	 * @return    true=正常だった、さらに次の処理を続けてもよい
	 *            false=処理をこれで終了してもよい
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();		// ライセンスチェック
		// This only warns; processing still continues without a license, and hasLicense is passed
		// on to the shapefile and TIFF writers in process05.
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します");
		}
		super.measureInitialize();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// 各種入力情報のダイアログ
		if (tiffElevAltitudeDifference0Dialog == null) {
			// The dialog is built, packed and centred only on the first call; later calls reuse
			// the same instance and just call initialize again.
			tiffElevAltitudeDifference0Dialog =
					new TIFFElevAltitudeDifference0Dialog(
							MENU_NAME,
							className,
							null,			// fileIni
							appMediator);
			tiffElevAltitudeDifference0Dialog.initialize();
			tiffElevAltitudeDifference0Dialog.pack();
			tiffElevAltitudeDifference0Dialog.setLocationToCenter(
					landFrame);
		} else {
			tiffElevAltitudeDifference0Dialog.initialize();
		}
		tiffElevAltitudeDifference0Dialog.setVisible(true);
		// Returning false when the user does not confirm stops the caller before process00, so no
		// files are read.
		if (!tiffElevAltitudeDifference0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ用ダイアログ
	 * @param fileIni        ｲﾆｼｬﾗｲｽﾞ対象ﾌｧｲﾙ
	 * @param report         出力内容
	 */
	public void processDialogForBatch(
			final File		fileIni,
			final Reportable report) {
		processCheckLicense();		// ライセンスチェック

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// 各種入力情報のダイアログ
		if (tiffElevAltitudeDifference0Dialog == null) {
			// The batch path passes fileIni to the constructor and never calls setVisible, so
			// values come from the ini file without user interaction.
			tiffElevAltitudeDifference0Dialog =
					new TIFFElevAltitudeDifference0Dialog(
							MENU_NAME,
							className,
							fileIni,
							appMediator);
			tiffElevAltitudeDifference0Dialog.initialize();
			tiffElevAltitudeDifference0Dialog.pack();
			tiffElevAltitudeDifference0Dialog.setLocationToCenter(
					landFrame);
		} else {
			// On a reused dialog, the new fileIni is loaded through updateIni before initialize,
			// so a later batch run does not keep settings from an earlier one.
			tiffElevAltitudeDifference0Dialog.updateIni(true, fileIni);
			tiffElevAltitudeDifference0Dialog.initialize();
		}
	}

	/**
	 * このクラス固有の機能の実行00
	 * 
	 * @param output      対象座標系の出力情報
	 * @param satellite   人工衛星の緯度経度の出力情報
	 * @param rectCheck3d 判定矩形
	 * @return true=正常だった、さらに次の処理を続けてもよい
	 *         false=処理をこれで終了してもよい
	 */
	@Override
	public boolean process00(final CheckInfo output, final CheckInfo satellite, Rect3d rectCheck3d) {

		// Returns true even when an inner step stops early on a warning; failures are only visible
		// in landReport.
		process01(output, satellite, rectCheck3d);

		return true;
	}

	/**
	 * このクラス固有の機能の実行01
	 * @param output         出力情報
	 * @param satellite      衛星の出力情報
	 * @param rectCheck3d    判定矩形
	 */
	public void process01(final CheckInfo output, final CheckInfo satellite, Rect3d rectCheck3d) {
		// A second warning goes into the report log, in addition to the dialog warning from
		// processDialog, so batch runs also record the missing license.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(output, satellite, rectCheck3d);
	}

	/**
	 * このクラス固有の機能の実行02
	 * @param output         出力情報
	 * @param satellite      衛星の出力情報
	 * @param rectCheck3d    判定矩形
	 */
	public void process02(final CheckInfo output, final CheckInfo satellite, Rect3d rectCheck3d) {
		// 保存するシェープファイルのフィールド名
		String fieldNameX0 = tiffElevAltitudeDifference0Dialog.getFieldNameX0();
		String fieldNameY0 = tiffElevAltitudeDifference0Dialog.getFieldNameY0();
		String fieldNameZ0 = tiffElevAltitudeDifference0Dialog.getFieldNameZ0();
		String fieldNameZ1 = tiffElevAltitudeDifference0Dialog.getFieldNameZ1();
		String fieldNameZ2 = tiffElevAltitudeDifference0Dialog.getFieldNameZ2();

		// 確認
		landReport.report(Reportable.REPORT,
				"保存するシェープファイルのフィールド名、保存するCSVのヘッダ");
		// These same five names later become the CSV header columns and the shapefile attribute
		// names in process05, in this order.
		landReport.report(Reportable.REPORT, " " + fieldNameX0);
		landReport.report(Reportable.REPORT, " " + fieldNameY0);
		landReport.report(Reportable.REPORT, " " + fieldNameZ0);
		landReport.report(Reportable.REPORT, " " + fieldNameZ1);
		landReport.report(Reportable.REPORT, " " + fieldNameZ2);
		appMediator.showReportLastRow();

		process03(output, satellite, rectCheck3d);

	}

	/**
	 * このクラス固有の機能の実行
	 * @param output         出力情報
	 * @param satellite      衛星の出力情報
	 * @param rectCheck3d    判定矩形
	 */
	public void process03(final CheckInfo output, final CheckInfo satellite, Rect3d rectCheck3d) {

		// 基準TIFF ファイル/フォルダ
		String openTifBas = tiffElevAltitudeDifference0Dialog.getOpenTifBas();
		// A base path is required; when it is empty, nothing is read or written.
		if (openTifBas == null || openTifBas.length() == 0) {
			landReport.report(Reportable.WARNING,
					"入力ファイルあるいはフォルダが指定されていません");
			return;
		}

		// 複数のファイルから長方形を読込む
		File[] filesBas = null;
		// In file mode, exactly one base TIFF is used. In folder mode, the TIFFs are collected
		// from the folder, and the folder is only checked for existence, not for being a
		// directory.
		if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileBas()) {		// ファイルが選択された
			filesBas    = new File[1];
			filesBas[0] = new File(openTifBas);
		} else {					// ファイルが選択されなかった
			File folderBas = new File(openTifBas);
			if (!folderBas.exists()) {
				landReport.report(Reportable.WARNING, openTifBas + " フォルダがありません");
				return;			//========>
			}
			filesBas = TIFFileUtil.listupTifFiles(folderBas, landReport);
		}
		// A null list from listupTifFiles ends the run without another warning here.
		if (filesBas == null) {
			return;
		}

		// 参照TIFF ファイル/フォルダ
		String openTifRef = tiffElevAltitudeDifference0Dialog.getOpenTifRef();
		// The reference input follows the same rules as the base input, including the
		// file-or-folder choice.
		if (openTifRef == null || openTifRef.length() == 0) {
			landReport.report(Reportable.WARNING,
					"入力ファイルあるいはファイルが指定されていません");
			return;
		}

		File[] filesRef = null;
		if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileRef()) {		// ファイルが選択された
			filesRef    = new File[1];
			filesRef[0] = new File(openTifRef);
		} else {					// ファイルが選択されなかった
			File folderRef = new File(openTifRef);
			if (!folderRef.exists()) {
				landReport.report(Reportable.WARNING, openTifRef + " フォルダがありません");
				return;			//========>
			}
			filesRef = TIFFileUtil.listupTifFiles(folderRef, landReport);
		}
		if (filesRef == null) {
			return;
		}

		// 標高差分  TIFFファイル/フォルダ
		File fileTifDif   = null;		// 通常ファイル
		File folderTifDif = null;		// フォルダ
		String saveTifDif = tiffElevAltitudeDifference0Dialog.getSaveTifDif();
		// An empty or null save path means this output is not written; the matching file and
		// folder values both stay null.
		if (saveTifDif != null && saveTifDif.length() > 0) {
			// The one flag isFileOrFolderFileSave chooses file or folder mode for the TIFF, CSV
			// and SHP outputs together. In this path, process04 therefore gets either file targets
			// or folder targets, never a mix.
			if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileSave()) {		// ファイルが選択された
				// A missing extension is appended, so for example "diff" becomes "diff.tif";
				// "diff.tif" is left unchanged.
				if (!StringUtil.isSameExtension(saveTifDif, "tif")) {
					saveTifDif = saveTifDif + ".tif";
				}
				fileTifDif = new File(saveTifDif);

			} else {					// ファイルが選択されなかった
				folderTifDif = new File(saveTifDif);
				// In folder mode, the folder must already exist and be a directory, because
				// per-sheet files are created inside it without creating any folders.
				if (!folderTifDif.exists()) {
					landReport.report(Reportable.WARNING, saveTifDif + " フォルダがありません");
					return;			//========>
				}
				if (!folderTifDif.isDirectory()) {
					landReport.report(Reportable.WARNING, saveTifDif + " フォルダではありません");
					return;			//========>
				}
			}
		}

		// 標高差分 CSVファイル/フォルダ
		File fileCsvDif   = null;		// 通常ファイル
		File folderCsvDif = null;		// フォルダ
		String saveCsvDif = tiffElevAltitudeDifference0Dialog.getSaveCsvDif();
		if (saveCsvDif != null && saveCsvDif.length() > 0) {
			// The CSV target follows the same file-or-folder and extension rules as the TIFF
			// target, using "csv".
			if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileSave()) {		// ファイルが選択された
				if (!StringUtil.isSameExtension(saveCsvDif, "csv")) {
					saveCsvDif = saveCsvDif + ".csv";
				}
				fileCsvDif = new File(saveCsvDif);

			} else {					// ファイルが選択されなかった
				folderCsvDif = new File(saveCsvDif);
				if (!folderCsvDif.exists()) {
					landReport.report(Reportable.WARNING, saveCsvDif + " フォルダがありません");
					return;			//========>
				}
				if (!folderCsvDif.isDirectory()) {
					landReport.report(Reportable.WARNING, saveCsvDif + " フォルダではありません");
					return;			//========>
				}
			}
		}

		// 標高差分 SHPファイル/フォルダ
		File fileShpDif   = null;		// 通常ファイル
		File folderShpDif = null;		// フォルダ
		String saveShpPolygon = tiffElevAltitudeDifference0Dialog.getSaveShpPolygon();
		if (saveShpPolygon != null && saveShpPolygon.length() > 0) {
			// The shapefile target follows the same rules, using "shp".
			if (tiffElevAltitudeDifference0Dialog.isFileOrFolderFileSave()) {		// ファイルが選択された
				if (!StringUtil.isSameExtension(saveShpPolygon, "shp")) {
					saveShpPolygon = saveShpPolygon + ".shp";
				}
				fileShpDif = new File(saveShpPolygon);

			} else {					// ファイルが選択されなかった
				folderShpDif = new File(saveShpPolygon);
				if (!folderShpDif.exists()) {
					landReport.report(Reportable.WARNING, saveShpPolygon + " フォルダがありません");
					return;			//========>
				}
				if (!folderShpDif.isDirectory()) {
					landReport.report(Reportable.WARNING, saveShpPolygon + " フォルダではありません");
					return;			//========>
				}
			}
		}

		// 三角形タイル
		TriPointTile triPointTile = null;

		// 範囲指定のファイルが選択された場合、それで範囲指定する
		if (tiffElevAltitudeDifference0Dialog.isOpenFile()) {		// 範囲指定のファイルあり
			// When range limiting is on, a range file path is required; the triangles built from
			// it later restrict which grid cells are computed.
			String path2d00 = tiffElevAltitudeDifference0Dialog.getOpenFile();
			if (path2d00 == null || path2d00.length() == 0) {
				landReport.report(Reportable.WARNING,
						"範囲指定のファイルが指定されていません");
				return;		//========>
			}

			// 範囲指定のファイルから TriPointTile を作る
			triPointTile = DifferentExtensions.createTriPointTile(
					2,
					path2d00,
					tiffElevAltitudeDifference0Dialog.getCoordSystemNumber(),
					output,
					appMediator);
			// A null tile ends the run; without a range file, triPointTile stays null and every
			// cell is considered.
			if (triPointTile == null) {
				return;		//========>
			}
		}

		// By this point, each output has either a file, a folder, or neither, and both input lists
		// are non-null.
		process04(
				filesBas,
				filesRef,
				triPointTile,
				fileTifDif,
				folderTifDif,
				fileCsvDif,
				folderCsvDif,
				fileShpDif,
				folderShpDif,
				output,
				satellite,
				rectCheck3d);
	}

	/**
	 * TIFFファイルから長方形を読込む
	 * @param filesBas       基準のファイル
	 * @param filesRef       参照のファイル
	 * @param triPointTile   範囲指定の三角形タイル
	 * @param fileTifDif     TIFFファイル
	 * @param folderTifDif   TIFFのフォルダ
	 * @param fileCsvDif     CSVファイル
	 * @param folderCsvDif   CSVのフォルダ
	 * @param fileShpDif     SHPファイル
	 * @param folderShpDif   SHPのフォルダ
	 * @param output         長方形の判定の出力情報
	 * @param satellite      人工衛星の位置
	 * @param rectCheck3d    判定矩形
	 */
	public void process04(
			final File[] filesBas,
			final File[] filesRef,
			final TriPointTile        triPointTile,
			final File   fileTifDif,
			final File   folderTifDif,
			final File   fileCsvDif,
			final File   folderCsvDif,
			final File   fileShpDif,
			final File   folderShpDif,
			final CheckInfo output,
			final CheckInfo satellite,
			final Rect3d    rectCheck3d) {

		Chk.wrt("TIFFElevAltitudeDifference0Action::process04 start");

		// 基準の長方形グリッド
		RectGridXY rectGridXyBas =
				TIFElevReadUtil.createRectGridXy(
						filesBas,
						output,
						landReport,
						false);
		// A null grid is logged only to ErrorLog, with no report warning from this method.
		if (rectGridXyBas == null) {
			ErrorLog.println("TIFFElevAltitudeDifference0Action::process04 null rectGridXyBas");
			return;
		}
		// Loading a grid can use a lot of memory, so the memory display is refreshed after each
		// grid is read.
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		// 参照の長方形グリッド
		RectGridXY rectGridXyRef =
				TIFElevReadUtil.createRectGridXy(
						filesRef,
						output,
						landReport,
						false);
		if (rectGridXyRef == null) {
			ErrorLog.println("TIFFElevAltitudeDifference0Action::process04 null rectGridXyRef");
			return;
		}
		appMediator.updateMemoryStatus();
		appMediator.showReportLastRow();

		// グリッドの間隔が同じかチェック
		double pitchXBas = rectGridXyBas.getPitchX();
		double pitchYBas = rectGridXyBas.getPitchY();
		double pitchXRef = rectGridXyRef.getPitchX();
		double pitchYRef = rectGridXyRef.getPitchY();

		landReport.report(Reportable.REPORT, "基準のグリッドの間隔 東西 = " + pitchXBas);
		landReport.report(Reportable.REPORT, "基準のグリッドの間隔 南北 = " + pitchYBas);
		landReport.report(Reportable.REPORT, "参照のグリッドの間隔 東西 = " + pitchXRef);
		landReport.report(Reportable.REPORT, "参照のグリッドの間隔 南北 = " + pitchYRef);

		// 基準と参照の東西の間隔が同じ
		if (pitchXBas != pitchXRef) {
			landReport.report(Reportable.WARNING, "対象と参照の東西の間隔が異なります");
			return;
		}

		// 基準と参照の南北の間隔、参照の東西と南北の間隔が同じ
		if (pitchYBas != pitchYRef || pitchXRef != pitchYRef) {
			landReport.report(Reportable.WARNING, "対象と参照の南北の間隔が異なります");
			return;
		}
		appMediator.showReportLastRow();

		// 基準と参照の範囲が重なる
		Rect2d rect2dIntersection =
				rectGridXyBas.getRect2d().getIntersection(rectGridXyRef.getRect2d());
		// The overlap in 2D is required, and it bounds both the single-file output and the sheet
		// calculation.
		if (rect2dIntersection == null) {
			landReport.report(Reportable.WARNING, "対象の範囲と参照の範囲がかさなりません");
			return;
		}

		// 基準と参照の差分の矩形
		Rect3d rect3dBas = rectGridXyBas.getRect3d();
		Rect3d rect3dRef = rectGridXyRef.getRect3d();
		// The 3D intersection is checked separately for null below and is only used for display.
		Rect3d rect3dDif = rect3dBas.getIntersection(rect3dRef);

		// 基準の矩形
		Polyline3d line3dBas = rect3dBas.createPolyline3dBox1();
		Point3d p3d0 = rect3dBas.createPoint3d();
		// Each registered extent gets the next consecutiveChecked number, so the base, reference
		// and overlap entries are numbered in sequence.
		consecutiveChecked++;
		output.addInfo(
				consecutiveChecked,
				"対象全体の範囲",
				line3dBas,
				p3d0,
				line3dBas);

		// 参照の矩形
		Polyline3d line3dRef = rect3dRef.createPolyline3dBox1();
		p3d0 = rect3dRef.createPoint3d();
		consecutiveChecked++;
		output.addInfo(
				consecutiveChecked,
				"参照全体の範囲",
				line3dRef,
				p3d0,
				line3dRef);

		// 基準と参照が重なる
		if (rect3dDif != null) {
			Polyline3d line3dDif = rect3dDif.createPolyline3dBox1();
			p3d0 = rect3dDif.createPoint3d();
			consecutiveChecked++;
			output.addInfo(
					consecutiveChecked,
					"対象全体の範囲と参照全体の範囲の重なり",
					line3dDif,
					p3d0,
					line3dDif);
		}
		int coordSystemNumber = tiffElevAltitudeDifference0Dialog.getCoordSystemNumber();
		int    mapLevel      = tiffElevAltitudeDifference0Dialog.getMapLevel();
		boolean is2500Quad = tiffElevAltitudeDifference0Dialog.isMapLevel2500Four();

		// 確認
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		if (is2500Quad) {
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		} else {
			landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
		}

		// １枚だけの場合
		if (fileTifDif != null || fileCsvDif != null || fileShpDif != null) {
			// The overlap is widened by half a pitch on each side. With a pitch of 0.5 and minX =
			// 100.0, the grid starts at 99.75, so cell centres stepped by half a pitch from that
			// edge fall back on 100.0.
			double half = rectGridXyBas.getPitchX() / 2.0;
			Rect2d rect2dGrid = new Rect2d(
					rect2dIntersection.minX - half,
					rect2dIntersection.minY - half,
					rect2dIntersection.maxX + half,
					rect2dIntersection.maxY + half);

			// 名称は指定された保存ファイルのうち最初のものから取る
			File fileName = fileTifDif != null ? fileTifDif
					: (fileCsvDif != null ? fileCsvDif : fileShpDif);

			// The sheet name is the base name of the first given target, checked in the order
			// TIFF, CSV, SHP; for example "out.csv" gives "out".
			process05(
					rectGridXyBas,
					rectGridXyRef,
					triPointTile,
					StringUtil.getBodyName(fileName.getName()),
					rect2dGrid,
					fileTifDif,
					fileCsvDif,
					fileShpDif,
					output,
					satellite);
		}

		// 作成するフォルダが指定された場合
		boolean isFolderCreate = false;
		// Folder mode: the overlap is split into map sheets, and process05 runs once per sheet.
		if (folderTifDif != null ||
			folderCsvDif != null ||
			folderShpDif != null) {
			isFolderCreate = true;
		}
		if (isFolderCreate) {
			// 図郭範囲を計算
			ArrayList<String> arrayListStringSheet = new ArrayList<String>(1000);
			ArrayList<Rect2d> arrayListRect2d = new ArrayList<Rect2d>(1000);
			boolean isSlopeConsider = false;
			// calcSheetRect fills two parallel lists, where index i holds a sheet name and its
			// rectangle, and returns how many sheets it produced.
			int countSheet = SheetUtil.calcSheetRect(
					coordSystemNumber,
					mapLevel,
					is2500Quad,
					isSlopeConsider,
					// 基準と参照の重なり
					rect2dIntersection.minX,
					rect2dIntersection.minY,
					rect2dIntersection.maxX,
					rect2dIntersection.maxY,
					arrayListStringSheet,
					arrayListRect2d,
					landReport);
			// A count of zero or less means no sheet was produced, which here is reported as a
			// coordinate-system problem.
			if (countSheet <= 0) {
				ErrorLog.println("TIFFElevAltitudeDifference0Action::process04 null stirng");
				landReport.report(Reportable.REPORT,
						"図郭が計算できません、平面直角座標系の指定を確認してください");
				return;		//========>
			}
			Chk.wrt("TIFFElevAltitudeDifference0Action::process04 count = " + countSheet);

			// 図郭の全数
			measureCountAll = countSheet;

			// 図郭単位の処理
			for (int i = 0; i < countSheet; i++) {
				String stringSheet = arrayListStringSheet.get(i);
				Rect2d rect2dSheet = arrayListRect2d.get(i);

				// Each output file is named after its sheet inside its folder; for example, sheet
				// name S gives S.tif, S.csv and S.shp.
				File fileTifDifMesh = null;
				if (folderTifDif != null) {
					fileTifDifMesh =
							new File(folderTifDif, stringSheet + ".tif");
				}
				File fileCsvDifMesh = null;
				if (folderCsvDif != null) {
					fileCsvDifMesh =
							new File(folderCsvDif, stringSheet + ".csv");
				}
				File fileShpDifMesh = null;
				if (folderShpDif != null) {
					fileShpDifMesh =
							new File(folderShpDif, stringSheet + ".shp");
				}

				// 途中経過を記録
				measureCountCurrent = i;
				// Progress text for the third of ten sheets reads "3 / 10 " followed by the sheet
				// name.
				measureString0 = (i + 1) + " / " + countSheet + " " + stringSheet;

				process05(
						rectGridXyBas,
						rectGridXyRef,
						triPointTile,
						stringSheet,
						rect2dSheet,
						fileTifDifMesh,
						fileCsvDifMesh,
						fileShpDifMesh,
						output,
						satellite);
				appMediator.updateMemoryStatus();

				// Cancellation is checked only after a sheet is finished, so the current sheet's
				// files are always completed before stopping.
				if (measureCanceled) {
					return;
				}

			}
		}

		Chk.wrt("TIFFElevAltitudeDifference0Action::process04 end");

		return;
	}

	/**
	 * 
	 * ファイルひとつずつの標高の処理
	 * @param rectGridXyBas  基準の長方形のグリッド
	 * @param rectGridXyRef  参照の長方形のグリッド
	 * @param triPointTile   範囲指定の三角形タイル
	 * @param stringSheet    差分の名称
	 * @param rect2dSheet    差分の矩形（図郭）
	 * @param fileTifDif     TIFFファイル
	 * @param fileCsvDif     CSVファイル
	 * @param fileShpDif     SHPファイル
	 * @param output         長方形の判定の出力情報
	 * @param satellite      人工衛星の位置
	 */
	public void process05(
			final RectGridXY    rectGridXyBas,
			final RectGridXY    rectGridXyRef,
			final TriPointTile  triPointTile,
			final String        stringSheet,
			final Rect2d        rect2dSheet,
			final File          fileTifDif,
			final File          fileCsvDif,
			final File          fileShpDif,
			final CheckInfo     output,
			final CheckInfo     satellite) {

		// The field names are read again from the dialog for each sheet, so they match what
		// process02 reported.
		String fieldNameX0 = tiffElevAltitudeDifference0Dialog.getFieldNameX0();
		String fieldNameY0 = tiffElevAltitudeDifference0Dialog.getFieldNameY0();
		String fieldNameZ0 = tiffElevAltitudeDifference0Dialog.getFieldNameZ0();
		String fieldNameZ1 = tiffElevAltitudeDifference0Dialog.getFieldNameZ1();
		String fieldNameZ2 = tiffElevAltitudeDifference0Dialog.getFieldNameZ2();

		// 格子間は基準の格子と同じ
		double pitchX = rectGridXyBas.getPitchX();
		// Cell centres sit half a pitch inside the sheet edge; with a pitch of 0.5, half is 0.25.
		double half = pitchX / 2.0;

		// グリッドのサイズを計算
		Dimension dimensionSheet = new Dimension(
				(int) ((rect2dSheet.maxX - rect2dSheet.minX) / pitchX + 0.00001),
				(int) ((rect2dSheet.maxY - rect2dSheet.minY) / pitchX + 0.00001));
		// The dimensions above add 0.00001 before truncating, so a span such as 49.9999999 / 0.5
		// still counts as 100 cells instead of 99.
		Chk.wrt("TIFFElevAltitudeDifference0Action::process05 dimension "
				+ dimensionSheet.width + " x " + dimensionSheet.height);

		// The list collects every difference point for the TIFF writer and the bounding box; the
		// initial capacity of 3,000,000 only avoids regrowth on large sheets.
		ArrayList<Point3d> arrayListPoint3dDif = new ArrayList<Point3d>(3000000);

		// 基準のグリッド
		Point3d point3dBas = new Point3d();

		// 参照先のグリッド
		Point3d point3dRef = new Point3d();

		// psCsvDif stays null unless a CSV target was given, and rowCsvDif counts only data rows,
		// so a header-only CSV counts as zero.
		PrintStream psCsvDif = null;
		int rowCsvDif = 0;				// 標高差分の行数
		SHPData shpDataDif = null;		// 標高差分のSHPデータ

		// シェープファイルのデータ
		if (fileShpDif != null) {
			// Five numeric fields are defined: X, Y, base Z, reference Z and difference. Each is
			// 13 characters wide with three decimals.
			String[] fieldName = new String[5];	// フィールド名
			char[]  fieldType  = new char[5];		// フィールド型(C=文字型、N=数値型)整数の場合はD
			int[]   fieldLength = new int[5];		// フィールド長
			int[]   fieldDecima = new int[5];		// 小数点以下の桁数 0
			int[]   fieldDummy1 = new int[5];		// ダミー
			int[]   fieldDummy2 = new int[5];		// ダミー
			int index = 0;
			fieldName[index]   = fieldNameX0;
			fieldType[index]   = 'N';
			fieldLength[index] = 13;
			fieldDecima[index] = DECIMAL_PLACE_3;
			index++;
			fieldName[index]   = fieldNameY0;
			fieldType[index]   = 'N';
			fieldLength[index] = 13;
			fieldDecima[index] = DECIMAL_PLACE_3;
			index++;
			fieldName[index]   = fieldNameZ0;
			fieldType[index]   = 'N';
			fieldLength[index] = 13;
			fieldDecima[index] = DECIMAL_PLACE_3;
			index++;
			fieldName[index]   = fieldNameZ1;
			fieldType[index]   = 'N';
			fieldLength[index] = 13;
			fieldDecima[index] = DECIMAL_PLACE_3;
			index++;
			fieldName[index]   = fieldNameZ2;
			fieldType[index]   = 'N';
			fieldLength[index] = 13;
			fieldDecima[index] = DECIMAL_PLACE_3;

			// Shape type 15 is used for the per-cell closed squares that are added below.
			shpDataDif = new SHPData(
					15,				// シェープタイプ (PolygonZ)
					fileShpDif.getName(),
					fileShpDif.getAbsolutePath(),	// フルパス
					fieldName,		// フィールド名
					fieldType,		// フィールド型(C=文字型、N=数値型)整数の場合はD
					fieldLength,	// フィールド長
					fieldDecima,	// 小数点以下の桁数 0
					fieldDummy1,	// ダミー
					fieldDummy2,	// ダミー
					landReport);
			shpDataDif.setEditable();		// 編集可能にする
		}

		try {
			// CSVのヘッダ
			if (fileCsvDif != null) {
				// Opening the stream is the only step in this try block that throws
				// FileNotFoundException, which the catch below handles.
				FileOutputStream fsCsvDif = new FileOutputStream(fileCsvDif);
				psCsvDif = new PrintStream(fsCsvDif);

				// The CSV header columns use the same order as the values written for each row.
				String header = "";
				header = header + fieldNameX0;
				header = header + ",";
				header = header + fieldNameY0;
				header = header + ",";
				header = header + fieldNameZ0;
				header = header + ",";
				header = header + fieldNameZ1;
				header = header + ",";
				header = header + fieldNameZ2;
				psCsvDif.println(header);
			}

			// グリッド単位
			for (int iy = 0; iy < dimensionSheet.height; iy++) {

				// Rows run from the top down. With maxY = 10 and a pitch of 0.5, the centres are
				// at 9.75, 9.25 and so on; the loop stops once a centre reaches minY.
				double y = rect2dSheet.maxY - pitchX * iy - half;
				if (y <= rect2dSheet.minY) {
					break;
				}

				for (int ix = 0; ix < dimensionSheet.width; ix++) {

					// Columns run left to right. With minX = 0 and a pitch of 0.5, the centres are
					// at 0.25, 0.75 and so on; the loop stops once a centre reaches maxX.
					double x = rect2dSheet.minX + pitchX * ix + half;
					if (x >= rect2dSheet.maxX) {
						break;
					}

					// 三角形タイルがある場合にはその範囲のみ
					if (triPointTile == null || triPointTile.isInTriangle(x, y)) {

						// 基準からグリッドを幾何学的に求める
						point3dBas.x = x;
						point3dBas.y = y;
						// getAltitudeJust returns false when this centre has no base value, and
						// then the cell is skipped. On true, point3dBas.z holds the altitude used
						// below.
						boolean isOkBas = rectGridXyBas.getAltitudeJust(point3dBas);
						if (isOkBas) {

							// 参照からグリッドを幾何学的に求める
							point3dRef.x = x;
							point3dRef.y = y;
							// The cell is written only when both grids give a value at the same
							// centre, so gaps in either grid leave gaps in every output.
							boolean isOkRef = rectGridXyRef.getAltitudeJust(point3dRef);
							if (isOkRef) {
								// The difference is reference minus base; a base of 10.0 and a
								// reference of 12.5 give +2.5.
								double altitudeDif = point3dRef.z - point3dBas.z;

								// A new point is stored because point3dBas and point3dRef are
								// reused for every cell.
								Point3d point3dDif = new Point3d(x, y, altitudeDif);
								arrayListPoint3dDif.add(point3dDif);

								// Each CSV row holds X, Y, base Z, reference Z and difference,
								// each with three decimals.
								if (psCsvDif != null) {
									psCsvDif.print(Fmt.fmt(point3dDif.x, DECIMAL_PLACE_3));
									psCsvDif.print(",");
									psCsvDif.print(Fmt.fmt(point3dDif.y, DECIMAL_PLACE_3));
									psCsvDif.print(",");
									psCsvDif.print(Fmt.fmt(point3dBas.z, DECIMAL_PLACE_3));
									psCsvDif.print(",");
									psCsvDif.print(Fmt.fmt(point3dRef.z, DECIMAL_PLACE_3));
									psCsvDif.print(",");
									psCsvDif.print(Fmt.fmt(point3dDif.z, DECIMAL_PLACE_3));
									psCsvDif.println();
									rowCsvDif++;
								}

								if (shpDataDif != null) {
									SHPRecord shpRecord = shpDataDif.createNewRecord();
									shpRecord.setAttributeDouble(fieldNameX0, point3dDif.x);
									shpRecord.setAttributeDouble(fieldNameY0, point3dDif.y);
									shpRecord.setAttributeDouble(fieldNameZ0, point3dBas.z);
									shpRecord.setAttributeDouble(fieldNameZ1, point3dRef.z);
									shpRecord.setAttributeDouble(fieldNameZ2, point3dDif.z);

									// 長方形の四角形を作る
									Polyline3d polyline3d = new Polyline3d(5);
									// The cell footprint is traced as a closed ring of five
									// vertices (the first corner repeated) around the centre, at
									// the base altitude.
									polyline3d.add(x - half, y - half, point3dBas.z);
									polyline3d.add(x - half, y + half, point3dBas.z);
									polyline3d.add(x + half, y + half, point3dBas.z);
									polyline3d.add(x + half, y - half, point3dBas.z);
									polyline3d.add(x - half, y - half, point3dBas.z);	// 閉じる

									// ３次元ポリラインのシェープファイル追加
									shpRecord.addElement(
											new SHPPolyline(polyline3d, true, false, shpRecord));

									// レコードを追加
									shpDataDif.addRecord(shpRecord);
								}
							} // 参照からグリッドを幾何学的に求める
						} // 基準からグリッドを幾何学的に求める
					}
				} // グリッド単位
			}
		} catch (FileNotFoundException e) {
			// On open failure, nothing is written for this sheet: no SHP, TIFF or satellite entry
			// is produced.
			if (fileCsvDif != null) {
				landReport.report(Reportable.WARNING, 
						fileCsvDif.getAbsolutePath() + " 保存のために開くことができません");
			}
			return;		//========>
		} finally {
			// The finally block also runs after the return in the catch, so the stream is always
			// closed and the row count is checked.
			if (psCsvDif != null) {
				psCsvDif.close();
			}
			if (fileCsvDif != null) {
				// A CSV that ends with zero data rows is deleted instead of being kept as a
				// header-only file.
				if (rowCsvDif > 0) {
					landReport.reportSave(fileCsvDif, "データ行数=" + Fmt.insertComma(rowCsvDif));
				} else {
					fileCsvDif.delete();
				}
			}
		}

		// データが１つもないのなら保存しない
		if (arrayListPoint3dDif.isEmpty()) {
			// When no cell has values in both grids, no shapefile, TIFF or sheet extent is
			// produced.
			return;			//========>
		}

		// 格納された３次元座標を配列にコピー
		Point3d[] point3dDif = Point3dUtil.systemArraycopy(arrayListPoint3dDif);
		// From here on, the array copy of the list is used for the record count, the TIFF writer
		// and the bounding box.
		Chk.wrt("TIFFElevAltitudeDifference0Action::process05 stringSheet = "
				+ stringSheet + " point3dDif.length" + Fmt.fmt(point3dDif.length));

		// シェープファイル
		if (fileShpDif != null) {
			if (shpDataDif != null) {
				// The writer receives the inverse of hasLicense as its last argument, while the
				// TIFF writer below receives hasLicense itself.
				boolean isLicense = !hasLicense;
				boolean isOK = SHPWriteUtil.writeShpFile(
						shpDataDif,
						fileShpDif,
						landReport,
						"レコード数=" + Fmt.insertComma(point3dDif.length),
						isLicense);

				// PRJファイル出力
				if (isOK) {
					// A projection file is written only after the shapefile is written
					// successfully, and it uses the shapefile's full name and the chosen
					// coordinate system.
					int coordSystemNumber = tiffElevAltitudeDifference0Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile(
							shpDataDif.getFullName(),
							coordSystemNumber,
							landReport);
				}
				// SHPファイルは先に保存
			}
		}

		// 対象座標系の番号
		int coordSystemNumber = tiffElevAltitudeDifference0Dialog.getCoordSystemNumber();

		// ワールドファイル
		boolean isSaveWorldFile = tiffElevAltitudeDifference0Dialog.isSaveWorldFile();
		// The TIFF is written with pitchX for both axes, which matches the square-cell check in
		// process04. Whether a world file is added comes from the dialog.
		TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption( );
		tifElevSaveOption.setSaveWorldFile(isSaveWorldFile);

		// TIFF(標高)に保存
		TIFElevSaveUtil.saveTifElev(
				coordSystemNumber,		// coordSystemNumber
				pitchX,				// double pitchX
				pitchX,				// double pitchY
				point3dDif,			// Point3d[] point3ds
				-3.4028230607370965E38,
				fileTifDif,			// File saveFile
				tifElevSaveOption,
				hasLicense,			// ライセンスがあるときtrue
				landReport);

		// 長方形を作成、図郭の全体の範囲を登録
		Rect3d rect3dSheet = new Rect3d();
		// The sheet's extent is the bounding box of the difference points, so it covers only the
		// cells that were written, not the whole sheet rectangle.
		rect3dSheet.expand(point3dDif);
		Polyline3d line3dSheet = rect3dSheet.createPolyline3dBox1();
		Point3d p3d0 = rect3dSheet.createPoint3d();
		// Each sheet that produced points adds one satellite entry, numbered by consecutiveConfirm
		// and labelled with the sheet name and point count.
		consecutiveConfirm++;
		satellite.addInfo(
				consecutiveConfirm,
				stringSheet
		+ " ポイント数=" + Fmt.insertComma(point3dDif.length),
				line3dSheet,
				p3d0,
				line3dSheet);
	}

}
