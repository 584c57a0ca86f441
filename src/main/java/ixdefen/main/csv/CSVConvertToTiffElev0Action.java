/*
 * Turns a text file of X,Y,Z points, or every matching file in a folder, into a gridded elevation
 * TIFF and, when a text path is given, a Y,X,Z text file of the same grid. The call chain runs
 * process00 to process01 (licence warning) to process02 (reads and reports dialog settings) to
 * process03 (resolves the input and output files) to process04, once for each input file.
 * process04 reads the points and bins each one into a grid cell through processPoint3s. For median
 * or mode it then runs a second pass over the cells before saving. process02 stores the squared
 * search radius and the selection flags in fields that processPoint3s reads, so it must run before
 * any file is processed.
 */
package ixdefen.main.csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3dSort;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.ArrayDouble;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.ModeValue;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Holds one dialog across runs, so settings made in one run stay for the next and for batch calls.
 */
public class CSVConvertToTiffElev0Action extends WelraTroAction {
	private static final long serialVersionUID = 1;

	public static final String MENU_NAME = "CSVからTIFF(標高)(ファイル別)";

	/**
	 * Created lazily by the first dialog call, either interactive or batch; the process methods
	 * read every setting from it and assume it is non-null.
	 */
	private CSVConvertToTiffElev0Dialog
		csvConvertToTiffElev0Dialog;

	private final int
		DECIMAL_PLACE_3 = 3; //4ではない

	/**
	 * Set in process02 from grid interval times search ratio; processPoint3s compares squared
	 * distances against it, so no square root is taken per point.
	 */
	private double
		searchRadius2; //判定の半径の2乗

	/**
	 * Copied from the dialog in process02; processPoint3s checks them in the order nearest,
	 * highest, lowest, then median or mode, and uses the first one that is true.
	 */
	private boolean
		isReferPointIsNearest,
		isReferPointIsHighest,
		isReferPointIsLowest,
		isReferPointIsMedian;

	boolean
		isReferPointIsMode;

	/**
	 * Scratch point reused for every cell lookup; its x and y are set to the cell centre first,
	 * and z carries the value read back.
	 */
	private Point3d
		point3dTemporary = new Point3d();


	//=============================================================================================
	//コンストラクタ
	public CSVConvertToTiffElev0Action(final boolean isAnalyzeAction,
			final AppMediator appMediator) {
		super(MENU_NAME, isAnalyzeAction, appMediator);
	}


	//この呼び出しは あらかじめ hasLicense = true; が設定されている場合にも有効です hasLicense = true;
	//一度設定すると、元に戻らないルーチンにしてください
	private void processCheckLicense() {//---(セキュリティー制限 csv)---
		// Either check can only turn hasLicense on; neither branch ever resets it to false.
		if(OptOpt.option_aratani_co_jp_20231106()) {
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	//=============================================================================================
	//ダイアログ表示と処理
	/**
	 * ダイアログを表示します
	 * @return OKのときtrue
	 */
	@Override
	public boolean processDialog() {

		// The licence state must be known before the confirmation below and before processSaveTif
		// receives hasLicense.
		processCheckLicense();

		// Without a licence the user must accept altered output, or the action ends here with
		// false.
		if(!hasLicense && !appMediator.showConfirmDialog(menuName,
				"ライセンスが設定されていないので、一部のデータを改変します")) {
			return false;
		}// すべての処理で最初の部分は processCheckLicense(); とする

		final String dialogTitle = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		// Only the first creation packs and centres the window; later calls just reinitialise it,
		// so the user keeps its position.
		if(csvConvertToTiffElev0Dialog == null) {
			csvConvertToTiffElev0Dialog = new CSVConvertToTiffElev0Dialog(
				MENU_NAME,
				dialogTitle,
				null,
				appMediator);

			csvConvertToTiffElev0Dialog.initialize();
			csvConvertToTiffElev0Dialog.pack();
			csvConvertToTiffElev0Dialog.setLocationToCenter(landFrame);
		} else {
			csvConvertToTiffElev0Dialog.initialize();
		}

		// The modal dialog blocks here, and its OK state decides whether processing runs.
		csvConvertToTiffElev0Dialog.setVisible(true);//---ここで待つ---
		if(!csvConvertToTiffElev0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * この処理の連続実行時に フォルダ指定を更新します
	 * @param folder
	 */
	public void processDialogForBatch(final File folder, final Reportable landReport) {
		// The batch path never shows the dialog and never asks for confirmation; it only sets the
		// licence state and prepares the dialog with the given folder.
		processCheckLicense();
		final String dialogTitle = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		if(csvConvertToTiffElev0Dialog == null) {
			csvConvertToTiffElev0Dialog = new CSVConvertToTiffElev0Dialog(
				MENU_NAME,
				dialogTitle,
				folder,
				appMediator);

			csvConvertToTiffElev0Dialog.initialize();
			csvConvertToTiffElev0Dialog.pack();
			csvConvertToTiffElev0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the stored settings are pointed at the new folder before reinitialising, so
			// each batch step works on its own folder.
			csvConvertToTiffElev0Dialog.updateIni(true, folder);
			csvConvertToTiffElev0Dialog.initialize();
		}
	}

	//=============================================================================================
	//各ﾌｧｲﾙごとの処理
	/**
	 * ０．ダイアログの後のエントリーポイント
	 */
	@Override
	public boolean process00(final CheckInfo inputInfo, final CheckInfo outputInfo, final Rect3d rectClipRange) {
		// Returns true whatever happens below, including when a file is missing or reading fails.
		process01(inputInfo, outputInfo, rectClipRange);
		return true; //---する---
	}

	/**
	 * １．各ﾌｧｲﾙごとの処理
	 */
	private void process01(final CheckInfo inputInfo, final CheckInfo outputInfo, final Rect3d rectClipRange) {
		// Processing continues without a licence; only a warning is reported, and hasLicense is
		// passed on to the TIFF writer.
		if(!hasLicense) {
			landReport.report(Reportable.WARNING, menuName +
					" - ライセンスが設定されていません");
		}

		process02(inputInfo, outputInfo, rectClipRange);
	}

	/**
	 * ２．各ﾌｧｲﾙごとの処理
	 */
	private void process02(final CheckInfo inputInfo, final CheckInfo outputInfo, final Rect3d rectClipRange) {
		final String inputExtension = csvConvertToTiffElev0Dialog.getExtension();
		landReport.report(Reportable.REPORT,
			"入力ファイルの拡張子 = " + inputExtension);

		final int headerRows = csvConvertToTiffElev0Dialog.getHeaderRow();
		landReport.report(Reportable.REPORT,
			"ヘッダーの行数 = " + headerRows);

		final double gridInterval = csvConvertToTiffElev0Dialog.getGridInterval();
		landReport.report(Reportable.REPORT,
			"保存するグリッドの間隔 = " + Fmt.fmt(gridInterval,3));

		final boolean isGridBaseOnZero = csvConvertToTiffElev0Dialog.isGridBaseZero();
		final boolean isGridBaseOnHalf = csvConvertToTiffElev0Dialog.isGridBaseHalf();
		landReport.report(Reportable.REPORT,
			"グリッドのXY座標の採り方（ラジオボタンは間隔が1mの場合の例） ..., -1.0, 0.0, 1.0, 2.0, ... = "
			+ isGridBaseOnZero);
		landReport.report(Reportable.REPORT,
			"グリッドのXY座標の採り方（ラジオボタンは間隔が1mの場合の例） ..., -1.5, -0.5, 0.5, 1.5, 2.5, ... = "
			+ isGridBaseOnHalf);

		final double searchRadiusRatio = csvConvertToTiffElev0Dialog.getSearchRadiusRatio();
		landReport.report(Reportable.REPORT, 
				"グリッドからCSVのポイントの検索範囲 = " + searchRadiusRatio);

		// Example: an interval of 2.0 m with a ratio of 0.75 gives a radius of 1.5 m, so
		// searchRadius2 is 2.25.
		final double searchRadiusMeter = gridInterval * searchRadiusRatio;
		landReport.report(Reportable.REPORT,
			"グリッドからCSVのポイントの検索の半径（メートル） = " + searchRadiusMeter);

		//判定の半径の2乗
		searchRadius2 = searchRadiusMeter * searchRadiusMeter;

		// These flags and searchRadius2 are the shared state that processPoint3s reads for every
		// point of every file.
		isReferPointIsNearest = csvConvertToTiffElev0Dialog.isReferPointIsNearest();
		isReferPointIsHighest = csvConvertToTiffElev0Dialog.isReferPointIsHighest();
		isReferPointIsLowest  = csvConvertToTiffElev0Dialog.isReferPointIsLowest();
		isReferPointIsMedian  = csvConvertToTiffElev0Dialog.isReferPointIsMedian();
		isReferPointIsMode    = csvConvertToTiffElev0Dialog.isReferPointIsMode();

		landReport.report(Reportable.REPORT,
			"グリッドに最も近いLASのポイント = " + isReferPointIsNearest);
		landReport.report(Reportable.REPORT,
			"範囲内で最も高いCSVのポイント = " + isReferPointIsHighest);
		landReport.report(Reportable.REPORT,
			"範囲内で最も低いCSVのポイント = " + isReferPointIsLowest);
		landReport.report(Reportable.REPORT,
			"範囲内の中央値 = " + isReferPointIsMedian);
		landReport.report(Reportable.REPORT,
			"範囲内の最頻値 = " + isReferPointIsMode);

		if(isReferPointIsMode) {
			final double elevationPitch = csvConvertToTiffElev0Dialog.getElevationPitch();
			landReport.report(Reportable.REPORT,
				"範囲内の最頻値での標高値のピッチ = " + elevationPitch + " メートル");
		}

		process03(inputInfo, outputInfo, rectClipRange);
	}

	/**
	 * ３．各ﾌｧｲﾙごとの処理
	 */
	private void process03(final CheckInfo inputInfo, final CheckInfo outputInfo, final Rect3d rectClipRange) {
		// False means the input path names a folder; every file in it with the given extension is
		// converted, each with its own outputs.
		boolean isFileOrFolderFile = csvConvertToTiffElev0Dialog.isFileOrFolderFile();

		if(!isFileOrFolderFile) { //---フォルダが指定されたのなら---
			final String extension1 = csvConvertToTiffElev0Dialog.getExtension();

			final String inputFolderPathName = csvConvertToTiffElev0Dialog.getOpenCsv();
			final File inputFolderFolder = new File(inputFolderPathName);

			final File[] inputFiles = TXTFileUtil.listupTxtFiles(
					inputFolderFolder, extension1, landReport);
			// A null listing stops the whole run; an empty array just runs the loop zero times.
			if(inputFiles == null) return; //---抜ける---

			File saveTxtFileFolder = null;
			final String saveTxtFilePathName = csvConvertToTiffElev0Dialog.getSaveTxt_y_x_z();
			// An empty output path leaves that output null, and the run only stops when a path is
			// given but does not exist.
			if(saveTxtFilePathName != null && saveTxtFilePathName.length() > 0) {
				saveTxtFileFolder = new File(saveTxtFilePathName);
				if(!saveTxtFileFolder.exists()) {
					landReport.report(Reportable.WARNING, saveTxtFileFolder.getAbsolutePath() +
						" 出力フォルダがありません");
					return; //---抜ける---
				}
			}

			File saveTifFileFolder = null;
			final String saveTifFilePathName = csvConvertToTiffElev0Dialog.getSaveTif();
			if(saveTifFilePathName != null && saveTifFilePathName.length() > 0) {
				saveTifFileFolder = new File(saveTifFilePathName);
				if(!saveTifFileFolder.exists()) {
					landReport.report(Reportable.WARNING, saveTifFileFolder.getAbsolutePath() +
						" 出力フォルダがありません");
					return; //---抜ける---
				}
			}

			landReport.report(Reportable.REPORT,
				"入力フォルダ= " + inputFolderFolder.getAbsolutePath());

			if(saveTifFileFolder != null) {
				landReport.report(Reportable.REPORT,
					"出力フォルダ= " + saveTifFileFolder.getAbsolutePath());
			}
			if(saveTxtFileFolder != null) {
				landReport.report(Reportable.REPORT,
					"出力フォルダ= " + saveTxtFileFolder.getAbsolutePath());
			}

			//対象filesのループ
			for(int i = 0; i < inputFiles.length; i++) {
				// The progress text shows the file position, for example "2 / 5 a.csv".
				measureString0 = "" + (i + 1) + " / "
					+ inputFiles.length + " " + inputFiles[i].getName();

				// Outputs take the input's base name, so "a.csv" gives "a.tif" and "a.txt" in
				// their folders; existing files of the same name are overwritten.
				final String baseName0 = StringUtil.getBodyName(inputFiles[i].getName());

				final File saveTifFile1 = (saveTifFileFolder == null)?
						null:
						new File(saveTifFileFolder, baseName0 + "." + "tif");
				final File saveTxtFile1 = (saveTxtFileFolder == null)?
						null:
						new File(saveTxtFileFolder, baseName0 + "." + "txt");

				process04(inputFiles[i], saveTxtFile1, saveTifFile1, inputInfo, outputInfo, rectClipRange);

				// Each file's grid and point arrays become garbage after process04, so memory is
				// reclaimed between files.
				System.gc();
				appMediator.updateMemoryStatus();
			}//対象filesのループ---ここまで---

			return;
		}//※ フォルダが指定されたのなら---

		//続き
		final String txtFilePath0 = csvConvertToTiffElev0Dialog.getOpenCsv();
		if(txtFilePath0 == null || txtFilePath0.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return; //---抜ける---
		}

		final File txtFile = new File(txtFilePath0);
		if(!txtFile.exists()) {
			landReport.report(Reportable.WARNING, txtFilePath0 + " がありません");
			return; //---抜ける---
		}

		if(!txtFile.isFile()) { // isFile == ファイルが存在し、それが通常のファイルである場合
			landReport.report(Reportable.WARNING, txtFilePath0 + " ファイルではありません");
			return; //---抜ける---
		}

		File saveTxtFile = null;
		final String saveTxtFilePathName = csvConvertToTiffElev0Dialog.getSaveTxt_y_x_z();
		if(saveTxtFilePathName != null && saveTxtFilePathName.length() > 0) {
			// The text output keeps a csv, txt or dat extension as given; any other name gets
			// ".csv" added, so "out" becomes "out.csv".
			String asciiFileExtension = "csv";
			if(
					   !StringUtil.isSameExtension(saveTxtFilePathName, asciiFileExtension)
					&& !StringUtil.isSameExtension(saveTxtFilePathName, "txt")
					&& !StringUtil.isSameExtension(saveTxtFilePathName, "dat")
					) {
				final String outputFile = saveTxtFilePathName + "." + asciiFileExtension;
				saveTxtFile = new File(outputFile);
			} else {
				saveTxtFile = new File(saveTxtFilePathName);
			}
			landReport.report(Reportable.REPORT,
				"出力テキストファイル " + saveTxtFile.getAbsolutePath());
		}

		File saveTifFile = null;
		final String saveTifFilePathName = csvConvertToTiffElev0Dialog.getSaveTif();
		if(saveTifFilePathName != null && saveTifFilePathName.length() > 0) {
			String tifFileExtension = "tif"; //---固定---

			// The TIFF path always ends in ".tif": "dem" becomes "dem.tif", and "dem.tif" is kept
			// as it is.
			if(!StringUtil.isSameExtension(saveTifFilePathName, tifFileExtension)) {
				final String outputFile = saveTifFilePathName + "." + tifFileExtension;
				saveTifFile = new File(outputFile);
			} else {
				saveTifFile = new File(saveTifFilePathName);
			}
			landReport.report(Reportable.REPORT,
				"出力TIFファイル " + saveTifFile.getAbsolutePath());
		}

		process04(txtFile, saveTxtFile, saveTifFile, inputInfo, outputInfo, rectClipRange);
	}

	/**
	 * ４．フォルダ指定でなかった場合の処理ステップ　あるいは
	 *     個別の入出力ファイル指定でフォルダ対応時のループ処理から呼ばれる
	 */
	private void process04(
		final File txtFile0,
		final File saveTxtFile1,
		final File saveTifFile2,
		final CheckInfo inputInfo,
		final CheckInfo outputInfo,
		final Rect3d rectClipRange) {

		final int columnIndexX = csvConvertToTiffElev0Dialog.getColumnIndexX();
		final int columnIndexY = csvConvertToTiffElev0Dialog.getColumnIndexY();
		final int columnIndexZ = csvConvertToTiffElev0Dialog.getColumnIndexZ();

		//ヘッダーは指定があっても スキップ する
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(txtFile0, columnIndexX, columnIndexY, columnIndexZ,
			true, 0.0, csvConvertToTiffElev0Dialog.getHeaderRow(),
			this, landReport);
		// A null result means the read failed and was already reported, so this file is skipped.
		if(point3ss == null) {
			return; //---抜ける---
		}

		if(measureCanceled) return;//---キャンセル---
		appMediator.updateMemoryStatus();

		// The point bounds are expanded to whole multiples of the interval in X and Y, so the grid
		// lines fall on multiples of the interval.
		final double gridInterval = csvConvertToTiffElev0Dialog.getGridInterval();
		final Rect2d rect = new Rect2d();
		rect.expand(point3ss);
		rect.expandRoundXy(gridInterval, gridInterval);

		// With the half base the grid bounds move out by half an interval; for an interval of 1
		// and X bounds of 10 to 20 they become 9.5 and 20.5.
		final boolean isGridBaseOnZero = csvConvertToTiffElev0Dialog.isGridBaseZero();
		final boolean isGridBaseOnHalf = csvConvertToTiffElev0Dialog.isGridBaseHalf();
		RectGridXY rectGridXY;
		if(isGridBaseOnZero) { //---0のベース---
			rectGridXY = new RectGridXY(
				rect.minX, rect.minY, rect.maxX, rect.maxY, gridInterval, false);
		} else { //---半分のベース---
			final double half = gridInterval / 2.0;
			rectGridXY = new RectGridXY(
					rect.minX - half, rect.minY - half,
					rect.maxX + half, rect.maxY + half, gridInterval, false);
		}

		// Each cell starts at Double.MAX_VALUE, so for "nearest" the first point within the radius
		// always beats it.
		rectGridXY.initializeTemporaryDouble(Double.MAX_VALUE);

		// Per-cell value lists exist only for median and mode, which need every z in a cell, not
		// just one running value.
		if(isReferPointIsMedian || isReferPointIsMode) {
			rectGridXY.initializeTemporaryObject();
		}

		appMediator.updateMemoryStatus();

		final List<Point3s> point3sList = new ArrayList<>(point3ss.length);

		measureCountAll = point3ss.length;
		measureString1 = "グリッドのZ値取得 1/2...";
		// The first pass sends each point to one cell; nearest, highest and lowest are final after
		// this pass.
		for(int i = 0; i < point3ss.length; i++) { measureCountCurrent = i;
			processPoint3s(point3ss[i], rectGridXY);
		}

		appMediator.updateMemoryStatus();

		// Second pass: each cell with collected values gets its median or mode as altitude, and
		// cells with no points stay unset.
		if(isReferPointIsMedian || isReferPointIsMode) {
			double elevationPitch = 1;
			if(isReferPointIsMode) {
				elevationPitch = csvConvertToTiffElev0Dialog.getElevationPitch();
			}
			int xCount = rectGridXY.getNumberX();
			int yCount = rectGridXY.getNumberY();

			measureCountAll = xCount;
			measureString1 = "グリッドのZ値取得 2/2...";

			for(int i = 0; i < xCount; i++) {
				measureCountCurrent = i;
				for(int j = 0; j < yCount; j++) {
					ArrayDouble arrayNullable = (ArrayDouble)rectGridXY.getTemporaryObject(i,j);
					if(arrayNullable != null) {
						if(isReferPointIsMedian) {
							rectGridXY.setAltitude(i,j, arrayNullable.getMedian());
						} else if(isReferPointIsMode) {
							// The pitch sets the bin width for the mode; a null mode leaves the
							// cell without an altitude.
							ModeValue mode = arrayNullable.getMode(elevationPitch);
							if(mode != null) {
								rectGridXY.setAltitude(i,j, mode.getModeDouble());
							}
						}
					}
				}
			}
		}

		appMediator.updateMemoryStatus();

		// Resetting the counters before saving keeps stale progress from the binning passes out of
		// the save steps.
		measureCountAll = 0; //---必要---
		measureCountCurrent = 0; //---必要---
		measureString1 = null;

		// Only cells that received an altitude are expected here; a null result ends this file
		// with a log line and no output.
		Point3s[] point3s1 = rectGridXY.getPoint3s();

		if(point3s1 == null) {
			Chk.wrt("CSVConvertToTiffElev0Action::process21 null point3s1");
			return; //---抜ける---
		} else {
			Chk.wrt("CSVConvertToTiffElev0Action::process21 point3s1 length = " + point3s1.length);
		}

		// The 3D bounds of the grid points give the box outline and view point recorded for this
		// file in outputInfo.
		final Rect3d rect3dOfPoints = new Rect3d();
		rect3dOfPoints.expand(point3s1);
		final Polyline3d rectOfPoints = rect3dOfPoints.createPolyline3dBox1();

		final Point3d viewPoint = rect3dOfPoints.createPoint3d();

		// Incremented once per file, so each outputInfo entry gets its own sequence number.
		consecutiveConfirm++;

		outputInfo.addInfo(consecutiveConfirm,
			saveTifFile2 + "　グリッドの点数=" + Fmt.insertComma(point3s1.length),
			rectOfPoints,
			viewPoint,
			rectOfPoints);

		// The text file is written only when a text path was given; the TIFF save below is called
		// in every case.
		if(point3ss != null && point3s1 != null && saveTxtFile1 != null) {

			appMediator.showReportLastRow();

			processSaveTxt_y_x_z(point3s1, saveTxtFile1);

		}

		appMediator.updateMemoryStatus();

		processSaveTif(point3s1, saveTifFile2);

		appMediator.updateMemoryStatus();
	}

	/**
	 * Puts one input point into the nearest grid cell, but only if it lies within the search
	 * radius of that cell's centre.
	 */
	private void processPoint3s(final Point3s point3s, final RectGridXY rectGridXY) {
		final double x = point3s.x;
		final double y = point3s.y;
		final double z = point3s.z;

		// A negative index means the point falls outside the grid; it is logged and dropped.
		final int indexX = rectGridXY.getNearIndexX(x);
		final int indexY = rectGridXY.getNearIndexY(y);
		if(indexX < 0) {
			Chk.wrt("CSVConvertToTiffElev0Action::procesPoint3s indexX=" + indexX);
			return; //---抜ける---
		}
		if(indexY < 0) {
			Chk.wrt("CSVConvertToTiffElev0Action::procesPoint3s indexY=" + indexY);
			return; //---抜ける---
		}

		final double xCenter = rectGridXY.getCoordX(indexX);
		final double yCenter = rectGridXY.getCoordY(indexY);

		final double deltaX = x - xCenter;
		final double deltaY = y - yCenter;

		// Example: a point at (10.3, 20.4) with centre (10, 20) gives 0.09 + 0.16 = 0.25; with a
		// radius of 0.5 (squared 0.25) it is kept, since only a larger value is rejected.
		final double distance2 = deltaX * deltaX + deltaY * deltaY;

		if(distance2 > searchRadius2) {
			return; //---抜ける---
		}

		point3dTemporary.x = xCenter;
		point3dTemporary.y = yCenter;

		// For nearest, the cell keeps its best squared distance in the temporary double, and the
		// altitude is replaced only when this point is closer.
		if(isReferPointIsNearest) {
			final boolean isExist = rectGridXY.getTemporaryDouble(
				point3dTemporary);//---getValue---
			if(!isExist) {
				Chk.wrt("CSVConvertToTiffElev0Action::process22 fail getTemporaryDouble");
				return; //---抜ける---
			}

			// The lookup above fills point3dTemporary.z with the recorded squared distance, which
			// starts at Double.MAX_VALUE.
			if(distance2 < point3dTemporary.z) { //---記録済みの距離より近ければ---
				rectGridXY.setTemporaryDouble(
					xCenter, yCenter, distance2);

				rectGridXY.addPoint(xCenter, yCenter, z, null);
			}
		} else if(isReferPointIsHighest) {
			// For highest, the existing altitude is read into point3dTemporary.z and replaced only
			// by a larger z; an empty cell takes the first z.
			final boolean isExist = rectGridXY.getAltitudeJust(point3dTemporary);
			if(isExist) {
				if(z > point3dTemporary.z) { rectGridXY.addPoint(xCenter, yCenter, z, null);
				}
			} else {
				rectGridXY.addPoint(xCenter, yCenter, z, null);
			}
		} else if(isReferPointIsLowest) {
			// For lowest, this mirrors the highest case but keeps the smaller z.
			final boolean isExist = rectGridXY.getAltitudeJust(point3dTemporary);
			if(isExist) {
				if(z < point3dTemporary.z) { rectGridXY.addPoint(xCenter, yCenter, z, null);
				}
			} else {
				rectGridXY.addPoint(xCenter, yCenter, z, null);
			}
		} else if(isReferPointIsMedian || isReferPointIsMode) {

			// For median or mode, a list is created on the cell's first point and every later z is
			// appended; the altitude is set in process04's second pass.
			ArrayDouble arrayObjectNullable = (ArrayDouble)
				rectGridXY.getTemporaryObject(xCenter, yCenter);//---getObj---
			if(arrayObjectNullable == null) {
				arrayObjectNullable = new ArrayDouble();
				rectGridXY.setTemporaryObject(xCenter, yCenter, arrayObjectNullable);//---setObj---
			}
			arrayObjectNullable.addValue(z);
		}

	}

	/**
	 * 出力仕様
		Y,X,Z
		-25.000,-180.000,833.207
		-25.000,-175.000,845.661
		-25.000,-170.000,861.058
	 */
	private void processSaveTxt_y_x_z(final Point3s[] point3s, final File txtFile) {

		// The grid points are sorted before writing, so row order depends on sortFromNSWE and not
		// on grid order.
		final Point3d[] point3ds = Point3dSort.sortFromNSWE(point3s);

		int lines = 0;
		final String divide = ",";
		PrintStream printStream = null;

		measureCountAll = point3ds.length;
		measureCountCurrent = 0;

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(txtFile);
			printStream = new PrintStream(fileOutputStream);

			// Each row is written as Y then X then Z with three decimals, for example
			// "-25.000,-180.000,833.207".
			for(int i = 0 ; i < point3ds.length; i++) {
				final Point3d p = point3ds[i];

				// ＣＳＶ文字で出力
				printStream.print(Fmt.fmt(p.y,DECIMAL_PLACE_3));
				printStream.print(divide);
				printStream.print(Fmt.fmt(p.x,DECIMAL_PLACE_3));
				printStream.print(divide);
				printStream.print(Fmt.fmt(p.z,DECIMAL_PLACE_3));
				printStream.println();

				lines++;
			}//ﾙｰﾌﾟの終わり

			landReport.reportSave(txtFile,
				"行数=" + Fmt.insertComma(lines));

		}catch(FileNotFoundException e){
			landReport.report(Reportable.WARNING, txtFile.getAbsolutePath() +
				" ファイルを保存のために開くことができません");
		}
			finally{
			// The stream is closed even after an error; if the file could not be opened, only the
			// warning is reported.
			if(printStream!= null){
				printStream.close();
			}
		}

	}


	/**
	 * 標高点になかった場合は 無効にする
	 * @param point3s
	 * @param tifFile
	 */
	private void processSaveTif(final Point3s[] point3s, final File tifFile) {

		int coordinateSystemNumber = csvConvertToTiffElev0Dialog.getCoordSystemNumber();

		// Pixels are square, and their size equals the grid interval, so one grid cell maps to one
		// pixel.
		final double pixelSizeX = csvConvertToTiffElev0Dialog.getGridInterval();
		final double pixelSizeY = pixelSizeX;

		boolean isSaveWorldFile = csvConvertToTiffElev0Dialog.isSaveWorldFile();

		final TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption();
		tifElevSaveOption.setSaveWorldFile(isSaveWorldFile);

		// The licence flag goes to the writer, and cells without an altitude should receive the
		// no-data value given here.
		TIFElevSaveUtil.saveTifElev(
			coordinateSystemNumber,//---1.座標系番号---
			pixelSizeX, //---横幅のサイズ---
			pixelSizeY, //---縦幅のサイズ---
			point3s,
			-3.4028230607370965E38, //---NODATA値---
			tifFile,
			tifElevSaveOption,
			hasLicense,
			landReport
			);

	}
}
