/*
 * Builds a triangulated elevation surface (TIN) for each map sheet from elevation TIFF rasters, in
 * two passes over the input files. The first pass reads every file through TIFElevReadUtil with
 * this object as the PointProcessor. Each point reaches processXyz, which widens that file's
 * extent and counts the point into the sheet that contains it, keyed by sheet name in
 * hashMapDataSetSave. The second pass visits the sheets in name order and sets
 * dataSetSaveDestination, which switches processXyz into collecting mode. It then rereads only the
 * files that overlap the sheet's widened rectangle, triangulates the collected points, clips the
 * triangles to the sheet and writes txt, shp and dxf files. Sheet outlines then go to shp, dxf,
 * kml and the confirm list, and process01 clears the shared fields when the run ends.
 */
package ixdefen.main.tif;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIFFの標高から図郭別のTINを作成。
 */
public class TIFFElevToTin0Action extends WelraTroAction implements PointProcessor {

	/**
	 * 直列化されたオブジェクトのバージョン番号。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * このActionの名称。
	 */
	private static final String MENU_NAME = "TIFF(標高)から図郭別TIN作成";

	/**
	 * 三角ポリゴンの属性項目名。
	 */
	private final static String FILED_NAME_ANGLE = "傾斜角";

	/**
	 * 図郭層の属性項目名。
	 */
	private final static String FIELD_NAME_SHEET = "図郭";

	/**
	 * 点の数を保存する項目名。
	 */
	private final static String FIELD_NAME_COUNT = "ポイント数";

	/**
	 * DXFのテキストの高さ、あるいは幅。
	 */
	private final static double DXF_TEXT_HEIGHT = 10.0;

	/**
	 * 小数点以下の表示桁数3。
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * 読み込むデータセット。
	 */
	private DataSetOpen dataSetOpenDestination;

	/**
	 * 保存するデータセット。
	 */
	private DataSetSave dataSetSaveDestination;

	/**
	 * 保存するデータセットのマップ。
	 */
	private HashMap hashMapDataSetSave;

	/**
	 * 入力ファイルを表すクラス。
	 */
	private class DataSetOpen implements Comparable {

		/**
		 * 入力ファイル。
		 */
		File fileOpenTif;

		/**
		 * 入力ファイルに含まれる範囲（三次元）。
		 */
		Rect3d rect3dOpenTxt = new Rect3d();

		/**
		 * tifの座標系での、X方向のピッチ。
		 */
		double pitchX;

		/**
		 * tifの座標系での、Y方向のピッチ。
		 */
		double pitchY;

		/**
		 *
		 * @param input
		 */
		DataSetOpen(final File input) {

			// Only the file is set here; pitchX, pitchY and the extent rect3dOpenTxt are filled
			// while processOpen10 reads the file.
			fileOpenTif = input;
		}

		/**
		 *
		 */
		@Override
		public int compareTo(final Object rhs) {

			// Orders inputs by file name only, ignoring the folder, so process10's sort gives a
			// stable file order and process20 takes the pitch from the first file by name.
			DataSetOpen rhsOpen = (DataSetOpen) rhs;
			return fileOpenTif.getName()
					.compareTo(rhsOpen.fileOpenTif.getName());
		}
	}

	/**
	 * 出力する図郭を表すクラス。
	 */
	private class DataSetSave implements Comparable {

		/**
		 * 図郭名。
		 */
		String sheetName;

		/**
		 * 図郭（二次元）。
		 */
		Rect2d rect2dSheet;

		/**
		 * 図郭を余裕幅だけ拡張した範囲。
		 */
		Rect2d rect2dExpand;

		/**
		 * 図郭内の点の範囲（３次元）。
		 */
		Rect3d rect3dPoint;

		/**
		 * 図郭内の点数。
		 */
		int countPointIn = 0;

		/**
		 * 図郭内の点のリスト。
		 */
		ArrayList arrayListPoint3d = new ArrayList(1000 * 1000);

		/**
		 * 三次元として読み込めた点数。
		 */
		int countPoint3s;

		/**
		 * 生成された三角ポリゴンの数。
		 */
		int countTriPolygon;

		/**
		 *
		 * @param input1
		 * @param input2
		 * @param input3
		 */
		DataSetSave(final String input1, final Rect2d input2,
				final Rect3d input3) {

			// rect2dExpand stays null until process20 widens the sheet, and the point list and
			// counts are filled later by the two passes.
			sheetName = input1;
			rect2dSheet = input2;
			rect3dPoint = input3;
		}

		/**
		 *
		 */
		@Override
		public int compareTo(final Object rhs) {

			// Orders sheets by name so process03 writes sheets and builds the sheet-level outputs
			// in a fixed name order rather than in hash order.
			DataSetSave rhsSave = (DataSetSave) rhs;
			return sheetName.compareTo(rhsSave.sheetName);
		}
	}

	/**
	 * 設定を入力するダイアログ。
	 */
	private TIFFElevToTin0Dialog tiffElevToTin0Dialog = null;

	/**
	 * コンストラクタ。
	 *
	 * @param programExit
	 *            プログラムを終了して良いかどうか。
	 * @param appMediator
	 *            アプリケーションを制御するクラス。
	 */
	public TIFFElevToTin0Action(final boolean programExit,
			final AppMediator appMediator) {

		// The dialog is not created here; processDialog or processDialogForBatch must run before
		// process00, because every later step reads its settings from tiffElevToTin0Dialog.
		super(MENU_NAME, programExit, appMediator);
	}

	/**
	 * ライセンスのチェックを行う。
	 */
	private void processCheckLicense() {

		// hasLicense is only ever set to true here, never back to false, so a licence found once
		// stays in effect for this action object. Without it, each writer below is passed isDemo =
		// true.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログの表示。
	 *
	 * @return キャンセルボタンが押された場合にfalse。
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a licence the user chooses between going on, in which case the writers are given
		// isDemo = true, and cancelling the whole action.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		String classNameAction = Util.getClassName();

		Chk.wrt("TIFFElevToTin0Action::processDialog classNameAction=["
				+ classNameAction + "」");

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call. Later calls reuse it and
		// only re-run initialize, so its window position and state carry over between runs.
		if (tiffElevToTin0Dialog == null) {

			tiffElevToTin0Dialog = new TIFFElevToTin0Dialog(MENU_NAME,
					classNameAction, null, appMediator);
			tiffElevToTin0Dialog.initialize();
			tiffElevToTin0Dialog.pack();
			tiffElevToTin0Dialog.setLocationToCenter(landFrame);

		} else {

			tiffElevToTin0Dialog.initialize();
		}

		tiffElevToTin0Dialog.setVisible(true);

		// Returning false tells the caller the user did not accept the dialog, so processing does
		// not start.
		if (!tiffElevToTin0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * ダイアログの表示（バッチ処理用）。
	 *
	 * @param fileIniActionAbsolute
	 *            開くiniファイル、自動実行の場合以外にはnull。
	 * @param waitThread
	 *            未使用。
	 */
	public void processDialogForBatch(final File fileIniActionAbsolute,
			final Reportable waitThread) {

		// Unlike processDialog, this never asks for confirmation and never shows the dialog. A
		// missing licence only leads to the warning in process01 and to demo output.
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (tiffElevToTin0Dialog == null) {

			tiffElevToTin0Dialog = new TIFFElevToTin0Dialog(MENU_NAME,
					classNameAction, fileIniActionAbsolute, appMediator);
			tiffElevToTin0Dialog.initialize();
			tiffElevToTin0Dialog.pack();
			tiffElevToTin0Dialog.setLocationToCenter(landFrame);

		} else {

			// A reused dialog must be pointed at the new ini file before initialize, otherwise it
			// would keep the settings from the previous batch file.
			tiffElevToTin0Dialog.updateIni(true, fileIniActionAbsolute);
			tiffElevToTin0Dialog.initialize();
		}
	}

	/**
	 * 複数の図形を処理する。
	 *
	 * @param geoFramePoint
	 *            投影関係mの各点の座標。
	 * @param geoFramePolyline
	 *            投影関係のすべての図形（Polylineと、Pointを含む）。
	 * @param geoFrameArea
	 *            投影関係の領域。
	 */
	@Override
	public boolean process00(final CheckInfo geoFramePoint,
			final CheckInfo geoFramePolyline, final Rect3d geoFrameArea) {

		// Always reports success to the caller, even when no input was found or the run was
		// cancelled.
		process01(geoFramePoint, geoFramePolyline, geoFrameArea);
		return true;
	}

	/**
	 * 複数の図形を処理する。
	 *
	 * @param geoFramePoint
	 *            投影関係mの各点の座標。
	 * @param geoFramePolyline
	 *            投影関係のすべての図形（Polylineと、Pointを含む）。
	 * @param geoFrameArea
	 *            投影関係の領域。
	 */
	public void process01(final CheckInfo geoFramePoint,
			final CheckInfo geoFramePolyline, final Rect3d geoFrameArea) {

		// Only a warning: processing still runs, and the licence state reaches the file writers
		// through their isDemo flag.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		}

		try {

			process02(geoFramePoint, geoFramePolyline, geoFrameArea);

		} finally {

			// Clearing the shared state in finally, even after an exception, means processXyz
			// cannot be left pointing at an old sheet. It also releases the sheet map and its
			// point lists for garbage collection.
			dataSetOpenDestination = null;
			dataSetSaveDestination = null;
			hashMapDataSetSave = null;
		}
	}

	/**
	 * 設定内容を報告してから処理を行う。
	 *
	 * @param geoFramePoint
	 *            投影関係mの各点の座標。
	 * @param geoFramePolyline
	 *            投影関係mの各Polyline。
	 * @param geoFrameArea
	 *            投影関係の領域。
	 */
	public void process02(
			final CheckInfo geoFramePoint,
			final CheckInfo geoFramePolyline, final Rect3d geoFrameArea) {

		// Echoes the dialog settings into the report before any file is read, so the log records
		// how this run was configured.
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = "
				+ tiffElevToTin0Dialog.getCoordSystemNumber());

		landReport.report(Reportable.REPORT,
				" 図郭別に保存するファイルの地図情報レベル = "
						+ tiffElevToTin0Dialog.getMapLevel());

		boolean isSheetClipTrue = tiffElevToTin0Dialog.isSheetClipTrue();
		boolean isSheetClipFalse = tiffElevToTin0Dialog.isSheetClipFalse();

		landReport.report(Reportable.REPORT, "図郭線で三角形を分割する = "
				+ isSheetClipTrue);

		landReport.report(Reportable.REPORT, "三角形の重心で図郭を決める = "
				+ isSheetClipFalse);

		// The offset distance and maximum edge length are reported only in random mode, because
		// process20 reads them only when isProcessTinGrid is false.
		if (tiffElevToTin0Dialog.isProcessTinGrid()) {

			landReport.report(Reportable.REPORT, " TINの作成方法 = グリッド");

		} else {

			landReport.report(Reportable.REPORT, " TINの作成方法 = ランダム");

			landReport.report(Reportable.REPORT,
					" 図郭線からのオフセット（メートル） = "
							+ tiffElevToTin0Dialog.getOffsetDistance());

			if (tiffElevToTin0Dialog.isMaxSideLength()) {

				landReport.report(Reportable.REPORT,
						" 三角ポリゴンの最大辺長を指定する = ON");

				landReport.report(Reportable.REPORT, " 最大辺長 = "
						+ tiffElevToTin0Dialog.getMaxSideLength());

			} else {

				landReport.report(Reportable.REPORT,
						" 三角ポリゴンの最大辺長を指定する = OFF");
			}
		}

		process03(
				geoFramePoint, geoFramePolyline, geoFrameArea);
	}

	/**
	 *
	 * @param geoFramePoint
	 *            投影関係mの各点の座標。
	 * @param geoFramePolyline
	 *            投影関係mの各Polyline。
	 * @param geoFrameArea
	 *            投影関係の領域。
	 */
	public void process03(
			final CheckInfo geoFramePoint,
			final CheckInfo geoFramePolyline, final Rect3d geoFrameArea) {

		// Resetting both destinations to null puts processXyz into the first-pass mode, in which
		// each point updates the current file extent and the sheet counts.
		dataSetOpenDestination = null;
		dataSetSaveDestination = null;
		hashMapDataSetSave = new HashMap();

		measureString0 = "TIFF(標高)の範囲等の情報収集";

		dataSetSaveDestination = null;

		DataSetOpen[] dataSetOpenArray = process10(
				geoFramePoint, geoFramePolyline, geoFrameArea);

		// The first pass can touch many points, so a collection is requested before the large
		// per-sheet point lists are built.
		System.gc();

		// An empty map means no file produced any point inside a sheet, or input validation in
		// process10 failed. In either case there is nothing to write.
		if (hashMapDataSetSave.isEmpty()) {
			return;
		}

		{
			Object[] objectArray = hashMapDataSetSave.values().toArray();
			DataSetSave[] dataSetSaveArray = new DataSetSave[objectArray.length];

			System.arraycopy(objectArray, 0, dataSetSaveArray, 0, objectArray.length);

			Arrays.sort(dataSetSaveArray);

			// The map is no longer needed once its values are copied and sorted. Dropping it lets
			// the per-sheet data live only through the array.
			hashMapDataSetSave = null;

			int total = 0;
			for (int index = 0; index < dataSetSaveArray.length; index++) {
				total += dataSetSaveArray[index].countPointIn;
			}

			landReport.report(Reportable.REPORT,
					"全点数 = " + Fmt.insertComma(total));

			landReport.report(Reportable.REPORT,
					"図郭数 = " + dataSetSaveArray.length);

			// Integer division, and it cannot divide by zero because the map was checked as
			// non-empty. For example, 1,000,001 points over 3 sheets reports 333,333.
			landReport.report(Reportable.REPORT, "図郭当たりの平均点数 = "
					+ Fmt.insertComma(total / dataSetSaveArray.length));

			appMediator.showReportLastRow();

			// An empty or missing folder string leaves the File null, and process20 then skips
			// that output format for every sheet.
			File dirSaveTxt = null;
			String stringSaveFolderTxt = tiffElevToTin0Dialog.getSaveTxt();
			if (stringSaveFolderTxt != null && stringSaveFolderTxt.length() > 0) {

				dirSaveTxt = new File(stringSaveFolderTxt);
			}

			File dirSaveShp = null;
			String stringSaveFolderShp = tiffElevToTin0Dialog.getSaveShp();
			if (stringSaveFolderShp != null && stringSaveFolderShp.length() > 0) {

				dirSaveShp = new File(stringSaveFolderShp);
			}

			File dirSaveDxf = null;
			String stringSaveFolderDxf = tiffElevToTin0Dialog.getSaveDxf();
			if (stringSaveFolderDxf != null && stringSaveFolderDxf.length() > 0) {

				dirSaveDxf = new File(stringSaveFolderDxf);
			}

			for (int index = 0; index < dataSetSaveArray.length; index++) {

				measureString0 = "図郭別ファイル保存 " + (index + 1) + " / "
						+ dataSetSaveArray.length + " "
						+ dataSetSaveArray[index].sheetName;

				// The sheet is set here before process20. process20 sets it again itself and
				// clears it to null once its points are collected.
				dataSetSaveDestination = dataSetSaveArray[index];

				process20(dataSetOpenArray, dataSetSaveArray[index], dirSaveTxt,
						dirSaveShp, dirSaveDxf, geoFramePolyline);

				// measureCanceled is checked only between sheets, so the sheet in progress
				// finishes before the loop stops.
				if (measureCanceled) {
					break;
				}
			}

			// A cancelled run skips all sheet-level outputs. Otherwise they would include sheets
			// whose countPoint3s was never set by process20.
			if (measureCanceled) {
				return;
			}

			processSaveShpSheet(dataSetSaveArray);

			processSaveDxfSheet(dataSetSaveArray);

			processSaveKml(dataSetSaveArray);

			processConfirm0(dataSetSaveArray, geoFramePolyline);

			System.gc();

			appMediator.updateMemoryStatus();
		}
	}

	/**
	 *
	 * @param geoFramePoint
	 *            投影関係mの各点の座標。
	 * @param geoFramePolyline
	 *            投影関係mの各Polyline。
	 * @param geoFrameArea
	 *            投影関係の領域。
	 *
	 * @return 開いたデータの配列。
	 */
	public DataSetOpen[] process10(
			final CheckInfo geoFramePoint,
			final CheckInfo geoFramePolyline, final Rect3d geoFrameArea) {

		ArrayList arrayList = new ArrayList(100);

		// There are two input modes: a folder whose TIFF files are all read, or a single file.
		// Every invalid path shows a warning and returns null.
		if (!tiffElevToTin0Dialog.isFileOrFolderFile()) {

			String inputFolderTif = tiffElevToTin0Dialog.getOpenTif();

			if (inputFolderTif == null || inputFolderTif.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}

			File dirOpen = new File(inputFolderTif);
			if (!dirOpen.exists()) {

				appMediator.showWarningDialog("フォルダ[" + inputFolderTif
						+ "]がありません");
				return null;
			}

			if (!dirOpen.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + inputFolderTif
						+ "]はフォルダではありません");
				return null;
			}

			// Listing is delegated to TIFFileUtil, and an empty result ends the run with a warning
			// before any file is read.
			File[] fileTif = TIFFileUtil.listupTifFiles(dirOpen, landReport);

			if (fileTif == null || fileTif.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderTif
						+ "]にファイルがありません");
				return null;
			}

			landReport.report(Reportable.REPORT,
					"入力フォルダ " + dirOpen.getAbsolutePath());

			for (int index = 0; index < fileTif.length; index++) {

				// Each file is read fully here, in the first pass. A null answer, meaning the read
				// failed or the file had no points, just leaves that file out.
				DataSetOpen answer = processOpen10(fileTif[index],
						geoFramePoint, geoFramePolyline, geoFrameArea);

				if (answer != null) {

					arrayList.add(answer);
				}
			}

		} else {

			String inputFileTif = tiffElevToTin0Dialog.getOpenTif();

			if (inputFileTif == null || inputFileTif.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}

			File fileOpen = new File(inputFileTif);

			if (!fileOpen.exists()) {

				appMediator.showWarningDialog("ファイル[" + inputFileTif
						+ "]がありません");
				return null;
			}

			if (!fileOpen.isFile()) {

				appMediator.showWarningDialog("ファイル[" + inputFileTif
						+ "]はファイルではありません");
				return null;
			}

			landReport.report(Reportable.REPORT,
					"入力ファイル " + fileOpen.getAbsolutePath());

			DataSetOpen answer = processOpen10(fileOpen,
					geoFramePoint, geoFramePolyline, geoFrameArea);

			if (answer != null) {

				arrayList.add(answer);
			}
		}

		// Returns null rather than an empty array when nothing was read, so callers must not index
		// the result before checking the sheet map.
		if (arrayList.isEmpty()) {
			return null;
		}

		Object[] objectArray = arrayList.toArray();
		DataSetOpen[] dataSetOpenArray = new DataSetOpen[objectArray.length];

		System.arraycopy(objectArray, 0, dataSetOpenArray, 0, objectArray.length);

		// Sorting by file name makes arrayDataSet[0] in process20, whose pitch sets the grid
		// spacing, the file that comes first by name.
		Arrays.sort(dataSetOpenArray);

		return dataSetOpenArray;
	}

	/**
	 * tifを処理する。
	 *
	 * @param input
	 *            入力ファイル。
	 * @param geoFramePoint
	 *            投影関係mの各点の座標。
	 * @param geoFramePolyline
	 *            投影関係mの各Polyline。
	 * @param geoFrameArea
	 *            投影関係の領域。
	 */
	private DataSetOpen processOpen10(final File input,
			final CheckInfo geoFramePoint,
			final CheckInfo geoFramePolyline, final Rect3d geoFrameArea) {

		measureString1 = "リード " + input.getAbsolutePath();

		// Passes this as the fourth reader argument only while no sheet is being collected, that
		// is in the first pass, and null otherwise.
		TIFFElevToTin0Action tiffElevToTin0Action = (dataSetSaveDestination == null) ? this
				: null;

		DataSetOpen dataSetOpen = new DataSetOpen(input);

		try {

			// processXyz uses this field to widen the extent of the file being read. The finally
			// block clears it even when the read throws.
			dataSetOpenDestination = dataSetOpen;

			Rect2d rect2dRange = new Rect2d();
			Rect3d rect3dRange = new Rect3d();
			boolean isWriteEach = true;
			double[] arrayPitchXY = new double[2];

			// The reader fills rect2dRange, rect3dRange and arrayPitchXY through its arguments.
			// Here only the pitch array is kept, and the extent comes from the callbacks instead.
			TIFElevReadInfo info = TIFElevReadUtil.readElevation(
					input,
					0,
					this,
					tiffElevToTin0Action,
					rect2dRange, rect3dRange, arrayPitchXY, landReport,
					isWriteEach);

			if (info == null) {
				return null;
			}

			// Index 0 holds the X pitch and index 1 the Y pitch. process20 uses them for the grid
			// spacing and the margin around each sheet.
			dataSetOpen.pitchX = arrayPitchXY[0];
			dataSetOpen.pitchY = arrayPitchXY[1];

			int countPoint = info.getCountPoint();

			// A file with no points is dropped. Any points it did deliver through processXyz have
			// still been counted into their sheets.
			if (countPoint <= 0) {
				return null;
			}

			Chk.wrt("TIFFElevToTin0Action::processOpen10="
					+ Fmt.insertComma(countPoint));

		} finally {

			dataSetOpenDestination = null;
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		return dataSetOpen;
	}

	/**
	 * tifを再び処理する。
	 *
	 * @param input
	 *            入力ファイル。
	 */
	private void processOpen20(final File input) {

		measureString1 = "リード " + input.getAbsolutePath();

		Rect2d rect2dRange = new Rect2d();
		Rect3d rect3dRange = new Rect3d();
		boolean isWriteEach = true;
		double[] arrayPitchXY = new double[2];

		// Second-pass read of one file. Its only effect is through processXyz, which appends the
		// points that fall in the current sheet's widened rectangle.
		TIFElevReadInfo info = TIFElevReadUtil.readElevation(input, 0, this,
				this, rect2dRange, rect3dRange, arrayPitchXY, landReport,
				isWriteEach);

		if (info == null) {
			return;
		}

		int countPoint = info.getCountPoint();

		if (countPoint <= 0) {
			return;
		}

		Chk.wrt("TIFFElevToTin0Action::processOpen20="
				+ Fmt.insertComma(countPoint));

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}

	/**
	 * 点を処理する。
	 *
	 * @param targetX
	 *            対象点のx。
	 * @param targetY
	 *            対象点のy。
	 * @param targetZ
	 *            対象点のz。
	 */
	@Override
	public void processXyz(final double targetX, final double targetY,
			final double targetZ) {

		Point3d target = new Point3d(targetX, targetY, targetZ);

		// The mode comes from dataSetSaveDestination. When it is null, a point is first-pass data:
		// it widens the file extent and is counted into a sheet. When it is set, the point is only
		// a candidate for the current sheet.
		if (dataSetSaveDestination == null) {

			dataSetOpenDestination.rect3dOpenTxt.expand(target);

			processOpen11(targetX, targetY, targetZ);

		} else {

			processOpen21(targetX, targetY, targetZ);
		}
	}

	/**
	 *
	 * @param targetX
	 *            対象点のx。
	 * @param targetY
	 *            対象点のy。
	 * @param targetZ
	 *            対象点のz。
	 */
	private void processOpen11(final double targetX, final double targetY,
			final double targetZ) {

		// 座標系
		int coordSystemNumber = tiffElevToTin0Dialog.getCoordSystemNumber();
		// The sheet is computed per point from the coordinate system, map level and the 2500 split
		// option. A changed dialog setting therefore gives different sheet names and rectangles.
		int mapLevel = tiffElevToTin0Dialog.getMapLevel();
		boolean is2500Four = tiffElevToTin0Dialog.isMapLevel2500Four();

		Rect2d rect2dSheet = new Rect2d();
		String sheetName = SheetUtil
				.calcSheetRectFromPoint(coordSystemNumber, mapLevel, is2500Four,
						false, targetX, targetY, rect2dSheet, landReport);

		// A point for which no sheet can be found is ignored: it is not counted, although it has
		// already widened the file extent.
		if (sheetName == null) {
			Chk.wrt("TIFFElevToTin0Action::process10 null stirng");
			return;
		}

		DataSetSave dataSetSave = (DataSetSave) hashMapDataSetSave
				.get(sheetName);

		// Sheets are created lazily on their first point. The sheet rectangle comes from that
		// first call, and the 3D box starts as that single point.
		if (dataSetSave == null) {

			Rect3d rect3dPoint = new Rect3d(targetX, targetY, targetZ, targetX,
					targetY, targetZ);

			dataSetSave = new DataSetSave(sheetName, rect2dSheet, rect3dPoint);
			hashMapDataSetSave.put(sheetName, dataSetSave);
		}

		dataSetSave.rect3dPoint.expand(targetX, targetY, targetZ);

		dataSetSave.countPointIn++;
	}

	/**
	 *
	 * @param targetX
	 *            対象点のx。
	 * @param targetY
	 *            対象点のy。
	 * @param targetZ
	 *            対象点のz。
	 */
	private void processOpen21(final double targetX, final double targetY,
			final double targetZ) {

		// Only points that isInsideOn accepts for the widened rectangle are kept, so a point
		// shared by neighbouring sheets can be stored once for each sheet.
		if (dataSetSaveDestination.rect2dExpand.isInsideOn(targetX, targetY, false)) {

			Point3d target = new Point3d(targetX, targetY, targetZ);
			dataSetSaveDestination.arrayListPoint3d.add(target);
		}
	}

	/**
	 *
	 * @param arrayDataSet
	 *            入力ファイルの配列。
	 * @param dataSetSave
	 *            出力ファイル。
	 * @param dirSaveTxt
	 *            出力フォルダ。
	 * @param dirSaveShp
	 *            出力フォルダ。
	 * @param dirSaveDxf
	 *            出力フォルダ。
	 * @param geoFramePolyline
	 *            投影関係mの各Polyline。
	 */
	private void process20(DataSetOpen[] arrayDataSet, DataSetSave dataSetSave,
			File dirSaveTxt, File dirSaveShp, File dirSaveDxf,
			final CheckInfo geoFramePolyline) {

		boolean isTinGrid = tiffElevToTin0Dialog.isProcessTinGrid();

		// Takes the larger pitch of the first file only. For example, pitches of 0.5 and 1.0 give
		// a radius of 1.0 and a grid-mode margin of 1.1, so about one extra row or column of cells
		// around the sheet is collected.
		double radius = arrayDataSet[0].pitchX;

		if (arrayDataSet[0].pitchY > radius) {
			radius = arrayDataSet[0].pitchY;
		}

		double expandDistance;

		// Random mode uses the user's offset instead, so edge triangles can be built from points
		// beyond the sheet line before clipping.
		if (isTinGrid) {

			expandDistance = radius * 1.1;

		} else {

			expandDistance = tiffElevToTin0Dialog.getOffsetDistance();
		}

		Rect2d rect2dExpand = new Rect2d(dataSetSave.rect2dSheet.minX
				- expandDistance, dataSetSave.rect2dSheet.minY
				- expandDistance, dataSetSave.rect2dSheet.maxX
				+ expandDistance, dataSetSave.rect2dSheet.maxY
				+ expandDistance);

		dataSetSave.rect2dExpand = rect2dExpand;

		dataSetSaveDestination = dataSetSave;

		for (int index = 0; index < arrayDataSet.length; index++) {

			// Files whose first-pass extent does not meet the widened sheet rectangle are not
			// reread, which keeps the second pass from touching every file for every sheet.
			if (!arrayDataSet[index].rect3dOpenTxt.isIntersect2D(rect2dExpand)) {
				continue;
			}

			processOpen20(arrayDataSet[index].fileOpenTif);
		}

		// Recorded before any early return below, so the sheet outputs and kml remarks always have
		// a point count for every sheet this loop reached.
		dataSetSaveDestination.countPoint3s = dataSetSaveDestination.arrayListPoint3d
				.size();

		// Clearing the destination puts processXyz back in first-pass mode, so it does not keep
		// appending to this sheet's list.
		dataSetSaveDestination = null;

		Chk.wrt("TIFFElevToTin0Action::process20 " + dataSetSave.sheetName
				+ " " + Fmt.insertComma(dataSetSave.arrayListPoint3d.size()));

		if (dataSetSave.arrayListPoint3d.isEmpty()) {
			return;
		}

		Object[] objectArray = dataSetSave.arrayListPoint3d.toArray();

		Point3d[] point3dArray = new Point3d[objectArray.length];

		System.arraycopy(objectArray, 0, point3dArray, 0, objectArray.length);

		// At least three points are needed for one triangle. With fewer, the sheet is skipped
		// without output and with a countTriPolygon of zero.
		if (point3dArray.length < 3) {
			return;
		}

		landReport.report(Reportable.REPORT, dataSetSave.sheetName
				+ " TIN作成に使うポイントの総数 = "
				+ Fmt.insertComma(point3dArray.length));

		appMediator.showReportLastRow();

		// ３角を生成する。
		TriPointTile tile = null;

		if (isTinGrid) {

			// Grid mode arranges the points on a regular XY grid at the first file's pitch and
			// splits the cells into triangles. A null grid or triangle array ends this sheet.
			RectGridXY rectGrid = RectGridXYUtil.createRectGridXy(point3dArray,
					arrayDataSet[0].pitchX, arrayDataSet[0].pitchY);

			if (rectGrid == null) {
				ErrorLog
						.println("TIFFElevToTin0Action::process20 rectGridXy is null");
				return;
			}

			TriPoint[] arrayTriPoint = rectGrid.createTriPoint();

			if (arrayTriPoint == null) {
				Chk.wrt("TIFFElevToTin0Action::process20 triPoint is null");
				return;
			}

			tile = TriPointTileUtil.createTriPointTile(arrayTriPoint);

		} else {

			// Random mode triangulates the scattered points directly, with no break lines, since
			// the polyline array is null.
			TriPointTile tile0 = TINUtil.createTriPointTile(
					(Polyline3d[]) null, point3dArray, false, false,
					(Component) null);

			if (tile0 == null) {
				Chk.wrt("TIFFElevToTin0Action::process20 null triPointTile0");
				return;
			}

			Chk.wrt("TIFFElevToTin0Action::process20 tri count = "
					+ tile0.size());

			if (tiffElevToTin0Dialog.isMaxSideLength()) {

				double maxSideLengh = tiffElevToTin0Dialog.getMaxSideLength();

				// If the maximum length is not positive, tile stays null here, and the null check
				// below ends this sheet with an error log entry.
				if (maxSideLengh > 0) {

					tile = TriPointTileUtil.removeLongEdgeTriangle(tile0,
							maxSideLengh);

					if (tile == null) {
						Chk
								.wrt("TIFFElevToTin0Action::process20 null triPointTile1");
						return;
					}
				}

			} else {

				tile = tile0;
			}

		}

		if (tile == null) {

			ErrorLog.println("TIFFElevToTin0Action::process20 null triPointTile1");
			return;
		}

		boolean prm1 = tiffElevToTin0Dialog.isSheetClipTrue();

		@SuppressWarnings("unused")
		boolean prm2 = tiffElevToTin0Dialog.isSheetClipFalse();

		TriPoint[] arrayTriPoint;

		// With clipping on, triangles are cut at the sheet's four lines with the given rounding.
		// Otherwise getInsideOnSpecial selects which whole triangles belong to the sheet
		// rectangle.
		if (prm1) {

			RoundNumber prmOmega = new RoundNumber(3, 3, 3);
			arrayTriPoint = TINUtil.getClippedTriPoint(tile,
					dataSetSave.rect2dSheet.minX, dataSetSave.rect2dSheet.minY,
					dataSetSave.rect2dSheet.maxX, dataSetSave.rect2dSheet.maxY,
					prmOmega);

		} else {

			arrayTriPoint = TriPointUtil.getInsideOnSpecial(tile
					.getTriPointArray(), dataSetSave.rect2dSheet);

		}

		// A null array means no triangle falls inside the sheet. It is reported as a warning, and
		// no txt, shp or dxf file is written for the sheet.
		if (arrayTriPoint == null) {

			landReport.report(Reportable.WARNING, dataSetSave.sheetName
					+ "について、図郭内の三角ポリゴンはありません");
			return;
		}

		dataSetSave.countTriPolygon = arrayTriPoint.length;

		// The surviving triangles are wrapped in a new tile so the same object can feed all three
		// writers.
		TriPointTile triPointTile = TriPointTileUtil
				.createTriPointTile(arrayTriPoint);

		if (dirSaveTxt != null) {

			processSaveTxt(dataSetSave, triPointTile,
					dirSaveTxt);
		}

		if (dirSaveShp != null) {

			processSaveShp(dataSetSave, triPointTile, dirSaveShp);
		}

		if (dirSaveDxf != null) {

			processSaveDxf(dataSetSave, triPointTile, dirSaveDxf);
		}

		// Dropping the point list once the files are written keeps memory from growing with the
		// number of sheets processed.
		dataSetSave.arrayListPoint3d = null;

		System.gc();

		appMediator.showReportLastRow();
	}

	/**
	 * ３角を属性付きのshpファイルに保存する。
	 *
	 * @param dataSetSave
	 *            保存するデータ。
	 * @param triPointTile
	 *            保存する対象。
	 * @param dirSaveShp
	 *            保存するフォルダ。
	 */
	private void processSaveShp(final DataSetSave dataSetSave,
			final TriPointTile triPointTile, final File dirSaveShp) {

		// Files are named after the sheet, so two runs into the same folder write to the same
		// names.
		File fileOut = new File(dirSaveShp, dataSetSave.sheetName + ".shp");

		String[] arrayFieldName = new String[1];
		char[] arrayFieldType = new char[1];
		int[] arrayFieldLength = new int[1];
		int[] arrayFieldDecimal = null;
		int[] arrayFieldWideth = null;
		int[] arraySpecialFlag = null;

		int fieldIndex = 0;

		// 属性項目名
		arrayFieldName[fieldIndex] = FILED_NAME_ANGLE;
		// One numeric attribute, 8 characters wide, holds each triangle's slope angle in degrees
		// with three decimals.
		arrayFieldType[fieldIndex] = 'N';
		arrayFieldLength[fieldIndex] = 8;
		fieldIndex++;

		// 全項目ずみ

		SHPData shpData = new SHPData(15, fileOut.getName(),
				fileOut.getAbsolutePath(), arrayFieldName, arrayFieldType,
				arrayFieldLength, arrayFieldDecimal, arrayFieldWideth,
				arraySpecialFlag, landReport);

		shpData.setEditable();

		TriPoint[] tri = triPointTile.getTriPointArray();

		for (int index = 0; index < tri.length; index++) {

			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeString(FILED_NAME_ANGLE, Fmt.fmt(tri[index]
					.getSlopeAngleDegree(), DECIMAL_PLACE_3));

			Polyline3d triPolyline = tri[index].createPolyline3d();
			// The triangle's vertex order is reversed before it is stored as a closed polyline.
			// The sheet outline shapefile below does the same.
			triPolyline.reverse();

			shpRecord.addElement(new SHPPolyline(triPolyline, true, false,
					shpRecord));
			shpData.addRecord(shpRecord);
		}

		boolean isDemo = !hasLicense;

		SHPWriteUtil.writeShpFile(shpData, fileOut, landReport, "三角ポリゴン数="
				+ Fmt.insertComma(tri.length), isDemo);
	}

	/**
	 * ３角をdxfファイルに保存する。
	 *
	 * @param dataSetSave
	 *            保存するデータ。
	 * @param triPointTile
	 *            保存する対象。
	 * @param dirSaveDxf
	 *            保存するフォルダ。
	 */
	private void processSaveDxf(final DataSetSave dataSetSave,
			final TriPointTile triPointTile, final File dirSaveDxf) {

		File fileOut = new File(dirSaveDxf, dataSetSave.sheetName + ".dxf");

		int count = triPointTile.size();

		TINDxfWriter tinDxfWriter = new TINDxfWriter(count);

		// The writer was sized for count triangles and receives every triangle from the tile
		// before writing. The file is reported only if the write succeeds.
		triPointTile.sendTriPointToProcessable(tinDxfWriter);

		double[] arrayPitchXY = null;
		boolean saveDxf12 = true;
		boolean isDemo = !hasLicense;

		boolean isWriteSuccessful = tinDxfWriter.writeDxfFile(fileOut
				.getAbsolutePath(), 1, saveDxf12,
				arrayPitchXY, landReport, isDemo);

		if (isWriteSuccessful) {

			String remark = "三角ポリゴン数=" + Fmt.insertComma(count);
			landReport.reportSave(fileOut, remark);
		}
	}

	/**
	 * ３角をtxtファイルに保存する。
	 *
	 * @param dataSetSave
	 *            保存するデータ。
	 * @param triPointTile
	 *            保存する対象。
	 * @param dirSaveTxt
	 *            保存するフォルダ。
	 */
	private void processSaveTxt(final DataSetSave dataSetSave,
			final TriPointTile triPointTile,
			final File dirSaveTxt) {

		File fileOut = new File(dirSaveTxt, dataSetSave.sheetName + ".txt");

		int count = triPointTile.size();

		ArrayList arrayList = new ArrayList(count);
		// referTriPoint fills the list with the tile's triangles, which TINTxtWriter then writes.
		// As with the dxf, the file is reported only if the write succeeds.
		triPointTile.referTriPoint(arrayList);

		TINTxtWriter txtWriter = new TINTxtWriter(arrayList);

		boolean isDemo = !hasLicense;
		if (txtWriter.writeTxtFile(fileOut.getAbsolutePath(),
				true, false, landReport, isDemo)) {

			String remark = "三角ポリゴン数=" + Fmt.insertComma(count);
			landReport.reportSave(fileOut, remark);

		}
	}

	/**
	 * 図郭を属性付きのshpファイルに保存する。
	 *
	 * @param arrayDataSet
	 *            保存するデータの配列。
	 */
	private void processSaveShpSheet(DataSetSave[] arrayDataSet) {

		String stringShpFile = tiffElevToTin0Dialog.getSaveShpSheet();

		// The sheet shapefile is optional: an empty path skips it. A path without the .shp
		// extension has one added.
		if (stringShpFile == null || stringShpFile.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(stringShpFile, "shp")) {
			stringShpFile = stringShpFile + ".shp";
		}

		File fileOut = new File(stringShpFile);

		String[] arrayFieldName = new String[2];
		char[] arrayFieldType = new char[2];
		int[] arrayFieldLength = new int[2];
		int[] arrayFieldDecimal = new int[2];
		int[] arrayFieldWideth = null;
		int[] arraySpecialFlag = null;

		int fieldIndex = 0;

		// 属性項目名
		arrayFieldName[fieldIndex] = FIELD_NAME_SHEET;
		arrayFieldType[fieldIndex] = 'C';
		// The width of the sheet-name field is taken from the first sheet's name only. Sheets are
		// in name order, so this is the name that sorts first.
		arrayFieldLength[fieldIndex] = arrayDataSet[0].sheetName.length();
		fieldIndex++;

		// 属性項目名
		arrayFieldName[fieldIndex] = FIELD_NAME_COUNT;
		arrayFieldType[fieldIndex] = 'N';
		// The point count stored is countPoint3s, which includes points in the margin around the
		// sheet, not just countPointIn.
		arrayFieldLength[fieldIndex] = 10;
		fieldIndex++;

		// 全項目ずみ

		SHPData shpData = new SHPData(5, fileOut.getName(),
				fileOut.getAbsolutePath(), arrayFieldName, arrayFieldType,
				arrayFieldLength, arrayFieldDecimal, arrayFieldWideth,
				arraySpecialFlag, landReport);

		shpData.setEditable();

		for (int index = 0; index < arrayDataSet.length; index++) {

			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeString(FIELD_NAME_SHEET,
					arrayDataSet[index].sheetName);

			shpRecord.setAttributeInt(FIELD_NAME_COUNT,
					arrayDataSet[index].countPoint3s);

			Rect2d rect2d = arrayDataSet[index].rect2dSheet;

			// Five vertices close the ring by repeating the first corner, and z is 0 because the
			// outline is flat.
			Polyline3d polyline3d = new Polyline3d(5);
			polyline3d.add(rect2d.minX, rect2d.minY, 0);
			polyline3d.add(rect2d.maxX, rect2d.minY, 0);
			polyline3d.add(rect2d.maxX, rect2d.maxY, 0);
			polyline3d.add(rect2d.minX, rect2d.maxY, 0);
			polyline3d.add(rect2d.minX, rect2d.minY, 0);
			polyline3d.reverse();

			shpRecord.addElement(new SHPPolyline(polyline3d, true, false,
					shpRecord));

			shpData.addRecord(shpRecord);
		}

		boolean isDemo = !hasLicense;

		SHPWriteUtil.writeShpFile(shpData, fileOut, landReport, "図郭の数="
				+ Fmt.insertComma(arrayDataSet.length), isDemo);
	}

	/**
	 * 図郭の枠をdxfファイルに保存する。
	 *
	 * @param arrayDataSet
	 *            保存するデータ。
	 */
	private void processSaveDxfSheet(DataSetSave[] arrayDataSet) {

		String stringDxfFile = tiffElevToTin0Dialog.getSaveDxfSheet();

		if (stringDxfFile == null || stringDxfFile.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(stringDxfFile, "dxf")) {
			stringDxfFile = stringDxfFile + ".dxf";
		}

		File fileOut = new File(stringDxfFile);

		// The drawing extent is the union of the sheets' point boxes, not of their rectangles.
		Rect3d rect3dTotal = new Rect3d();
		for (int index = 0; index < arrayDataSet.length; index++) {
			rect3dTotal.expand(arrayDataSet[index].rect3dPoint);
		}

		DXFData dxfData = new DXFData(rect3dTotal, fileOut.getName(),
				fileOut.getAbsolutePath());

		{
			// 図郭ごとにレイヤを作る。
			for (int index = 0; index < arrayDataSet.length; index++) {
				// Each sheet gets its own layer, named after the sheet, and holds that sheet's
				// outline and label.
				dxfData.addLayer(arrayDataSet[index].sheetName,
						7, 0);
			}

			for (int index = 0; index < arrayDataSet.length; index++) {

				Rect2d rect2d = arrayDataSet[index].rect2dSheet;
				// The outline is drawn at the highest point elevation in the sheet, and the label
				// is placed 1 unit in from the lower-left corner at the same height.
				double elevation = arrayDataSet[index].rect3dPoint.maxZ;

				Polyline3d polyline3d = new Polyline3d(5);
				polyline3d.add(rect2d.minX, rect2d.minY, elevation);
				polyline3d.add(rect2d.maxX, rect2d.minY, elevation);
				polyline3d.add(rect2d.maxX, rect2d.maxY, elevation);
				polyline3d.add(rect2d.minX, rect2d.maxY, elevation);
				polyline3d.add(rect2d.minX, rect2d.minY, elevation);

				String layerName = arrayDataSet[index].sheetName;
				dxfData.addPolyline(polyline3d, layerName);

				DXFText dxfText = new DXFText(arrayDataSet[index].sheetName,
						"STANDARD", rect2d.minX + 1,
						rect2d.minY + 1, elevation, // 位置
						DXF_TEXT_HEIGHT, // テキストの高さ。
						DXF_TEXT_HEIGHT, // テキストの幅。
						0.0, // 回転角
						false, // イタリック体
						256);

				dxfData.addText(dxfText, layerName, null);
			}
		}

		ArrayList[][] arrayListText = null;

		boolean isDemo = !hasLicense;

		if (dxfData.writeToFile(fileOut.getAbsolutePath(), arrayListText,
				isDemo, landReport)) {

			String remark = "図郭の数=" + arrayDataSet.length;
			landReport.reportSave(fileOut, remark);
		}
	}

	/**
	 * 図郭ごとの点の範囲をkmlファイルに保存する。
	 *
	 * @param arrayDataSet
	 *            保存するデータ。
	 */
	private void processSaveKml(DataSetSave[] arrayDataSet) {

		String stringKmlFile = tiffElevToTin0Dialog.getSaveKmlSheet();

		if (stringKmlFile == null || stringKmlFile.length() == 0) {
			return;
		}

		// Either a .kml or a .kmz ending is accepted as given. Any other name gets .kml added.
		if (!StringUtil.isSameExtension(stringKmlFile, "kml")
				&& !StringUtil.isSameExtension(stringKmlFile, "kmz")) {

			stringKmlFile = stringKmlFile + ".kml";
		}

		String[] arrayRemark = new String[arrayDataSet.length];
		Rect3d[] arrayRect3d = new Rect3d[arrayDataSet.length];
		for (int index = 0; index < arrayDataSet.length; index++) {

			arrayRemark[index] = arrayDataSet[index].sheetName + " 点数="
					+ Fmt.insertComma(arrayDataSet[index].countPoint3s);
			// The kml boxes are the extents of the points counted in each sheet, which may be
			// smaller than the sheet rectangles.
			arrayRect3d[index] = arrayDataSet[index].rect3dPoint;
		}

		File fileOut = new File(stringKmlFile);

		KMLSaveUtil.saveKmlFile(arrayRemark, arrayRect3d, tiffElevToTin0Dialog
				.getCoordSystemNumber(), fileOut, landReport);
	}

	/**
	 *
	 * @param arrayDataSet
	 * @param geoFramePolyline
	 */
	private void processConfirm0(DataSetSave[] arrayDataSet,
			final CheckInfo geoFramePolyline) {

		// Entries are numbered from 1 in sheet-name order. Each one is shown with the box outline
		// and centre of the sheet's points.
		consecutiveConfirm = 0;
		for (int index = 0; index < arrayDataSet.length; index++) {

			// Works on a copy so that building the box polyline cannot alter the sheet's stored
			// point extent.
			Rect3d rect3d = (Rect3d) arrayDataSet[index].rect3dPoint.clone();

			Polyline3d polyline = rect3d.createPolyline3dBox1();

			Point3d point = new Point3d((rect3d.minX + rect3d.maxX) / 2,
					(rect3d.minY + rect3d.maxY) / 2, (rect3d.minZ + rect3d.maxZ)
							/ 2);

			consecutiveConfirm++;

			geoFramePolyline.addInfo(consecutiveConfirm,
					arrayDataSet[index].sheetName + " 点数="
							+ Fmt.insertComma(arrayDataSet[index].countPoint3s),
					polyline, point, polyline);
		}

	}
}
