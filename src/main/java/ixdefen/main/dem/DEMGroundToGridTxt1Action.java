/*
 * Builds, for each map sheet, a regular grid of points from grid-format .txt elevation files and
 * writes one .txt per sheet, giving each cell an attribute code. The code is -9999 inside the
 * first water polygon set, -8888 inside the second polygon set, 1 when the ground points give a
 * positive result over the cell square, and 0 otherwise. processDialog or processDialogForBatch
 * prepares the reusable dialog; process00 then runs process01 and process02, which check the three
 * folders and load the optional polygons. process02 measures both data extents, splits the grid
 * extent into sheets and calls process03 once per sheet.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.txt.TXTFileRectInfo;
import ixdefen.file.txt.TXTFileRectInfoUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.tin.TriPointTileInsideUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Dialog settings are read fresh on every run, and the dialog is held in a field so they persist
 * between runs.
 */
public class DEMGroundToGridTxt1Action extends WelraTroAction {
	 
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "グラウンドからグリッド(.txt)1";

	/**
	 * Created lazily on the first run and reused afterwards; process02 and process03 read all
	 * their settings from it, so one of the two dialog entry points must run first.
	 */
	private DEMGroundToGridTxt1Dialog demGroundToGridTxt1Dialog;

	public DEMGroundToGridTxt1Action(boolean automatic, AppMediator appMediator) {
		super(MENU_NAME, automatic, appMediator);
	}

	/**
	 * Sets hasLicense to true if any of three checks passes. It never resets the flag to false, so
	 * once true it stays true for this instance.
	 */
	private void processCheckLicense( ) {
		boolean b200 = OptOpt.option_aratani_co_jp_20230601();
		if (b200) {
			hasLicense = true;
		}
		boolean b000 = OptOpt.option_hokkai_jp_20181222();
		if (b000) {
			hasLicense = true;
		}	
		boolean isLicenseOK = AppOpt.isLicenseOK();
		if (isLicenseOK) {
			hasLicense = true;
		}
	}
	
	// メニュー選択時の最初の処理
	@Override
	public boolean processDialog() {
		// The license state is refreshed here and in the batch path before any processing, because
		// process01 reads hasLicense later.
		processCheckLicense();

		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		super.measureInitialize();

		String dialogTitleName = Util.getClassName();

		LandFrame parentFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog. Later calls only re-run initialize
		// on the existing instance, so its position and other state are kept.
		if (demGroundToGridTxt1Dialog == null) {
			demGroundToGridTxt1Dialog = new DEMGroundToGridTxt1Dialog(MENU_NAME, dialogTitleName, null, appMediator);
			demGroundToGridTxt1Dialog.initialize();
			demGroundToGridTxt1Dialog.pack();
			demGroundToGridTxt1Dialog.setLocationToCenter(parentFrame);
		} else {
			demGroundToGridTxt1Dialog.initialize();
		}

		demGroundToGridTxt1Dialog.setVisible(true);
		// Returns false when the user did not confirm the dialog with OK; otherwise returns true.
		if (!demGroundToGridTxt1Dialog.isOK()) {
			return false;
		}
		return true;
	}

	// バッチ機能実行時の最初の処理
	public void processDialogForBatch(final File batchIniFile, final Reportable batchReportLog) {
		// Unlike processDialog, this batch path neither shows the dialog nor calls
		// measureInitialize. It only loads settings from the batch ini file.
		processCheckLicense();
		
		String dialogTitleName = Util.getClassName();

		LandFrame parentFrame = appMediator.getLandFrame();

		if (demGroundToGridTxt1Dialog == null) {
			demGroundToGridTxt1Dialog = new DEMGroundToGridTxt1Dialog(MENU_NAME, dialogTitleName, batchIniFile, appMediator
					);  
			demGroundToGridTxt1Dialog.initialize();
			demGroundToGridTxt1Dialog.pack();
			demGroundToGridTxt1Dialog.setLocationToCenter(parentFrame);
		} else {
			// When the dialog already exists, the new ini file is applied with updateIni before
			// initialize. This lets a batch run with a different ini reuse the same dialog.
			demGroundToGridTxt1Dialog.updateIni(true, batchIniFile);
			demGroundToGridTxt1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(
			CheckInfo consecutiveChecked,
			CheckInfo consecutiveConfirm,
			Rect3d rect3d 
			) {
		// Always returns true, even when process02 stops early; problems are reported to
		// landReport rather than through the return value.
		process01(consecutiveChecked, consecutiveConfirm, rect3d);
		return true;
	}

	private void process01(
			CheckInfo consecutiveChecked,
			CheckInfo consecutiveConfirm,
			Rect3d rect3d 
			) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}
		
		process02(consecutiveChecked, consecutiveConfirm, rect3d);
	}
	
	/**
	 * Compile-time switch: the region and water polygons are loaded only when it is true, and are
	 * otherwise left null so no polygon test runs.
	 */
	private static final boolean USE_TRI_POINT_TILE_INSIDE = true;

	/**
	 * Column indices of X, Y and Z in the ground .txt files. Grid files choose their own columns
	 * from the dialog format.
	 */
	private static final int INDEX_X = 1;
	private static final int INDEX_Y = 2;
	private static final int INDEX_Z = 3;

	private static final int HEADER_ROW = 0;

	/**
	 * Marks a cell whose attribute is not yet decided. process03 tests the water9, water8 and
	 * ground rules in that order, and the first rule that sets a value wins.
	 */
	private static final int ATTRIBUTE_YET = -1;
	private static final int ATTRIBUTE_0 = 0;
	private static final int ATTRIBUTE_1 = 1;
	private static final int ATTRIBUTE_MINUS_9999 = -9999;
	private static final int ATTRIBUTE_MINUS_8888 = -8888;
	
	/**
	 * Written as the Z value of water9 cells, but only when the dialog option for water elevation
	 * is on; otherwise the interpolated Z is kept.
	 */
	private static final double ELEVATION_MINUS_9999 = -9999.0;

	private void process02(
			CheckInfo consecutiveChecked,
			CheckInfo consecutiveConfirm,
			Rect3d rect3d 
			) {

		final boolean isOpenTxtGridFormat_id_x_y = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_id_x_y();
		final boolean isOpenTxtGridFormat_x_y    = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_x_y();
		landReport.report(Reportable.REPORT, "グリッドのフォーマット ID,数学X,数学Y = " + isOpenTxtGridFormat_id_x_y);
		landReport.report(Reportable.REPORT, "グリッドのフォーマット 数学X,数学Y = " + isOpenTxtGridFormat_x_y);

		final int coordSystemNumber = demGroundToGridTxt1Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
		// When the 2500 four-way split is chosen, the numeric map level is not reported, though
		// process02 still reads it later and passes it to SheetUtil.
		if (demGroundToGridTxt1Dialog.getMapLevel2500Four()) {
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		} else {
			final int mapLevel = demGroundToGridTxt1Dialog.getMapLevel();
			landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
		}
		final double gridSizeDouble = demGroundToGridTxt1Dialog.getGridSizeDouble();
		landReport.report(Reportable.REPORT, "保存するファイルのグリッドの間隔 = " + gridSizeDouble);
		final boolean isElevationInWaterTo9999 = demGroundToGridTxt1Dialog.isElevationInWaterTo9999();
		landReport.report(Reportable.REPORT, "水部ポリゴン内のグリッドのZ値を-9999にする = " + isElevationInWaterTo9999);

		final String openTxtGround = demGroundToGridTxt1Dialog.getOpenTxtGround();
		// Each of the three folders must be named, exist and, for both input folders, contain .txt
		// files; any failure reports a warning and ends the run.
		if (openTxtGround == null || openTxtGround.length() == 0) {
			landReport.report(Reportable.WARNING, "グラウンドの入力フォルダが指定されていません");
			return;
		}
		final File folderTxtGround = new File(openTxtGround);
		if (!folderTxtGround.exists()) {
			landReport.report(Reportable.WARNING, "グラウンドのフォルダ[" + openTxtGround + "]がありません");
			return;
		}
		if (!folderTxtGround.isDirectory()) {
			landReport.report(Reportable.WARNING, "グラウンドのフォルダ[" + openTxtGround + "]はフォルダではありません");
			return;
		}
		final File[] fileTxtGrounds = TXTFileUtil.listupTxtFiles(folderTxtGround, landReport);
		if (fileTxtGrounds == null || fileTxtGrounds.length == 0) {
			landReport.report(Reportable.WARNING, "グラウンドのフォルダ[" + openTxtGround + "]に.txtファイルがありません");
			return;
		}

		final String openTxtGrid = demGroundToGridTxt1Dialog.getOpenTxtGrid();
		if (openTxtGrid == null || openTxtGrid.length() == 0) {
			landReport.report(Reportable.WARNING, "グリッドデータの入力フォルダが指定されていません");
			return;
		}
		final File folderTxtGrid = new File(openTxtGrid);
		if (!folderTxtGrid.exists()) {
			landReport.report(Reportable.WARNING, "グリッドデータのフォルダ[" + openTxtGrid + "]がありません");
			return;
		}
		if (!folderTxtGrid.isDirectory()) {
			landReport.report(Reportable.WARNING, "グリッドデータのフォルダ[" + openTxtGrid + "]はフォルダではありません");
			return;
		}
		final File[] fileTxtGrids = TXTFileUtil.listupTxtFiles(folderTxtGrid, landReport);
		if (fileTxtGrids == null || fileTxtGrids.length == 0) {
			landReport.report(Reportable.WARNING, "グリッドデータのフォルダ[" + openTxtGrid + "]に.txtファイルがありません");
			return;
		}

		final String saveTxt = demGroundToGridTxt1Dialog.getSaveTxt();
		if (saveTxt == null || saveTxt.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダ(LEM)が指定されていません");
			return;
		}
		final File folderSaveLem = new File(saveTxt);
		if (!folderSaveLem.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + saveTxt + "]がありません");
			return;
		}
		if (!folderSaveLem.exists()) {
			landReport.report(Reportable.WARNING, "lemファイル保存先のフォルダ「" + saveTxt + "がありません");
			return;
		}

		TriPointTile triPointTileRegion = null;
		TriPointTileInside triPointTileInsideRegion = null;
		final String openRegion = demGroundToGridTxt1Dialog.getOpenAnyRegion();
		// An empty region path means no clipping, so every grid cell is considered. A named file
		// that yields no polygon aborts the whole run instead of being ignored.
		if (openRegion != null && openRegion.length() > 0) {
			if (USE_TRI_POINT_TILE_INSIDE) {
				triPointTileRegion = DifferentExtensions.createTriPointTile(2, openRegion, 0, consecutiveChecked, appMediator);
				if (triPointTileRegion == null) {
					landReport.report(Reportable.WARNING, "範囲指定の" + "「" + openRegion + "から" + "ポリゴン" + "が取得できません");
					return;
				}
				// The Inside object is what process03 queries with isInsideStrictly at each cell
				// centre.
				triPointTileInsideRegion = TriPointTileInsideUtil.createTriPointTileInside(openRegion, triPointTileRegion, landReport);
			}
		}
		TriPointTile triPointTileWater9 = null;
		TriPointTileInside triPointTileInsideWater9 = null;
		final String openWater9 = demGroundToGridTxt1Dialog.getOpenAnyWater9();

		// Same loading rule as the region: an optional file, but failure to build polygons from it
		// stops the run.
		if (openWater9 != null && openWater9.length() > 0) {
			if (USE_TRI_POINT_TILE_INSIDE) {
				triPointTileWater9 = DifferentExtensions.createTriPointTile(2, openWater9, 0, consecutiveChecked, appMediator);
				if (triPointTileWater9 == null) {
					landReport.report(Reportable.WARNING, "水部の" + "「" + openWater9 + "から" + "ポリゴン" + "が取得できません");
					return;
				}
				triPointTileInsideWater9 = TriPointTileInsideUtil.createTriPointTileInside(openWater9, triPointTileWater9, landReport);
			}
		}
		TriPointTile triPointTileWater8 = null;
		TriPointTileInside triPointTileInsideWater8 = null;
		final String openWater8 = demGroundToGridTxt1Dialog.getOpenAnyWater8();

		if (openWater8 != null && openWater8.length() > 0) {
			if (USE_TRI_POINT_TILE_INSIDE) {
				triPointTileWater8 = DifferentExtensions.createTriPointTile(2, openWater8, 0, consecutiveChecked, appMediator);
				if (triPointTileWater8 == null) {
					landReport.report(Reportable.WARNING, openWater8 + " から湛水域、積雪箇所等のポリゴンが取得できません");
					return;
				}
				triPointTileInsideWater8 = TriPointTileInsideUtil.createTriPointTileInside(openWater8, triPointTileWater8, landReport);
			}
		}

		String measureString1;
		measureString0 = measureString1 = "グラウンドの範囲を調べる...";
		landReport.report(Reportable.REPORT, measureString1);

		// Collects the per-file extents of the ground folder; these are reused per sheet to choose
		// which files to read. A null result ends the run without a further warning.
		final TXTFileRectInfo[] txtFileRectInfoGrand =
				TXTFileRectInfoUtil.createTxtFileRectInfo0(folderTxtGround, INDEX_X, INDEX_Y, INDEX_Z, true, HEADER_ROW, this, landReport);
		if (txtFileRectInfoGrand == null) {
			return;
		}
		final Rect3d rectGrand = TXTFileRectInfoUtil.getRect3d(txtFileRectInfoGrand);
		if (measureCanceled) {
			return;
		}
		if (rectGrand == null || !rectGrand.isValid()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)ファイルの全体の範囲が取得できません");
			return;
		}
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　東西 " + Fmt.fmt(rectGrand.minX, 3) + " , " + Fmt.fmt(rectGrand.maxX, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　南北 " + Fmt.fmt(rectGrand.minY, 3) + " , " + Fmt.fmt(rectGrand.maxY, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　標高 " + Fmt.fmt(rectGrand.minZ, 3) + " , " + Fmt.fmt(rectGrand.maxZ, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　東西 " + Fmt.fmt(rectGrand.maxX - rectGrand.minX, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　南北 " + Fmt.fmt(rectGrand.maxY - rectGrand.minY, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　標高 " + Fmt.fmt(rectGrand.maxZ - rectGrand.minZ, 3));

		// Grows the caller's rect3d to cover the ground extent and, further down, the grid extent.
		rect3d.expand(rectGrand);

		int ix;
		int iy;
		int iz;
		// The grid file layout sets the columns: ID,X,Y,Z reads columns 1,2,3, and X,Y,Z reads
		// columns 0,1,2. If neither format is selected, the run stops.
		if (isOpenTxtGridFormat_id_x_y) {
			ix = 1;
			iy = 2;
			iz = 3;
		} else if (isOpenTxtGridFormat_x_y) {
			ix = 0;
			iy = 1;
			iz = 2;
		} else {
			ErrorLog.println("DEMGroundToGridTxt1Action::process02 cannot defina grid format");
			return;
		}

		measureString0 = "TIN(.txt)の範囲を調べる...";
		landReport.report(Reportable.REPORT, "TIN(.txt)の範囲を調べる..."); 

		final TXTFileRectInfo[] txtFileRectInfoGrid =
				TXTFileRectInfoUtil.createTxtFileRectInfo0(folderTxtGrid, ix, iy, iz, true, HEADER_ROW, this, landReport);
		if (txtFileRectInfoGrid == null) {
			return;
		}
		final Rect3d rectGrid = TXTFileRectInfoUtil.getRect3d(txtFileRectInfoGrid);
		if (measureCanceled) {
			return;
		}
		if (rectGrid == null || !rectGrid.isValid()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)ファイルの全体の範囲が取得できません");
			return;
		}

		landReport.report(Reportable.REPORT, "グリッド全体のポイントの範囲　東西 " + Fmt.fmt(rectGrid.minX, 3) + " , " + Fmt.fmt(rectGrid.maxX, 3));
		landReport.report(Reportable.REPORT, "グリッド全体のポイントの範囲　南北 " + Fmt.fmt(rectGrid.minY, 3) + " , " + Fmt.fmt(rectGrid.maxY, 3));
		landReport.report(Reportable.REPORT, "グリッド全体のポイントの範囲　標高 " + Fmt.fmt(rectGrid.minZ, 3) + " , " + Fmt.fmt(rectGrid.maxZ, 3));
		landReport.report(Reportable.REPORT, "グリッド全体のポイントの範囲　東西 " + Fmt.fmt(rectGrid.maxX - rectGrid.minX, 3));
		landReport.report(Reportable.REPORT, "グリッド全体のポイントの範囲　南北 " + Fmt.fmt(rectGrid.maxY - rectGrid.minY, 3));
		landReport.report(Reportable.REPORT, "グリッド全体のポイントの範囲　標高 " + Fmt.fmt(rectGrid.maxZ - rectGrid.minZ, 3));

		rect3d.expand(rectGrid);

		// Sheets are computed from the grid extent only; ground data outside it is never gridded.
		// The five-way 2500 option is fixed to false here.
		final int coordinateSystemNumber = demGroundToGridTxt1Dialog.getCoordSystemNumber();
		final int mapLevel = demGroundToGridTxt1Dialog.getMapLevel();
		final boolean mapLevel2500Four = demGroundToGridTxt1Dialog.getMapLevel2500Four();
		final boolean mapLevel2500FiveForOneLeem = false;
		final ArrayList<String> sheetNameList = new ArrayList<String>(100); 
		final ArrayList<Rect2d> sheetRectList = new ArrayList<Rect2d>(100); 
		// calcSheetRect fills the name and rectangle lists in step, so index iSheet in one list
		// matches the other, and returns their count.
		final int sheetCount = SheetUtil.calcSheetRect(coordinateSystemNumber, mapLevel, mapLevel2500Four, mapLevel2500FiveForOneLeem, 
				rectGrid.minX, rectGrid.minY, rectGrid.maxX, rectGrid.maxY, sheetNameList, sheetRectList, landReport);		
		if (sheetCount == 0) {
			landReport.report(Reportable.WARNING, "TINの範囲から平面直角座標系の図郭が特定できません");
			return;
		}
		appMediator.showReportLastRow();

		Chk.wrt("DEMGroundToGridTxt1Action::process02 sheet size=" + sheetCount);

		int CountSave = 0;

		// measureCountAll and measureCountCurrent drive progress display. measureCanceled is
		// checked after each sheet, so a cancel takes effect between sheets.
		this.measureCountAll = sheetCount;
		for (int iSheet = 0; iSheet < sheetCount; iSheet++) {
			final String sheetName = sheetNameList.get(iSheet);
			final Rect2d rect2dSheet = sheetRectList.get(iSheet);
			this.measureCountCurrent = iSheet;
			measureString0 = (iSheet + 1) + " / " + sheetCount + " " + sheetName;
			final boolean isSave = process03(
					txtFileRectInfoGrand, 
					txtFileRectInfoGrid, 
					triPointTileRegion, 
					triPointTileWater9, 
					triPointTileWater8, 
					triPointTileInsideRegion, 
					triPointTileInsideWater9, 
					triPointTileInsideWater8, 
					sheetName, rect2dSheet, folderSaveLem ,
					consecutiveChecked,
					consecutiveConfirm
					);
			if (measureCanceled) {
				return;
			}
			if (isSave) {
				// Counts only sheets whose file was actually saved; sheets that process03 skips or
				// fails to save are not counted.
				CountSave++;
			}
			appMediator.showReportLastRow();
			
			// Requests garbage collection after each sheet, when that sheet's point arrays are no
			// longer referenced.
			System.gc();
		}
		landReport.report(Reportable.REPORT, "保存したファイル数 = " + Fmt.insertComma(CountSave));
	}

	// 1図郭分のグリッドを作成して保存する
	private boolean process03(
			final TXTFileRectInfo[] txtFileRectInfoGrand,
			final TXTFileRectInfo[] txtFileRectInfoGrid,
			final TriPointTile triPointTileRegion,
			final TriPointTile triPointTileWater9,
			final TriPointTile triPointTileWater8,
			final TriPointTileInside triPointTileInsideRegion,
			final TriPointTileInside triPointTileInsideWater9,
			final TriPointTileInside triPointTileInsideWater8,

			final String sheetName,
			final Rect2d rect2dSheet,
			final File folderSaveLem,
			
			final CheckInfo consecutiveChecked,
			final CheckInfo consecutiveConfirm
			) {
		
		// Points are kept if they lie up to one grid spacing beyond the sheet, so cells on the
		// sheet edge still have data around them. Example: sheet 0..10 with spacing 2 keeps points
		// in -2..12.
		final double gridSizeDouble = demGroundToGridTxt1Dialog.getGridSizeDouble();
		final Rect2d rect2dSheetXY = new Rect2d(rect2dSheet.minX - gridSizeDouble, rect2dSheet.minY - gridSizeDouble, 
				rect2dSheet.maxX + gridSizeDouble, rect2dSheet.maxY + gridSizeDouble);
		// グランドのデータを取得

		PointChecker pointCheckerGround = null;

		// Files are chosen against the unexpanded sheet rectangle, while their points are filtered
		// by the expanded one. Ground points then go through deleteMinusID before the checker is
		// built.
		final TXTFileRectInfo[] txtFileRectInfoGrand1		
		= TXTFileRectInfoUtil.selectTinTxtRectInfo(txtFileRectInfoGrand, rect2dSheet);
		if (txtFileRectInfoGrand1 != null) {
			Chk.wrt("DEMGroundToGridTxt1Action::process03 txtFileRectInfoGround1.length = " + txtFileRectInfoGrand1.length);
			final Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
					TXTFileRectInfoUtil.getFile(txtFileRectInfoGrand1), 
					INDEX_X, INDEX_Y, INDEX_Z, true, 0.0, HEADER_ROW, this, appMediator, landReport);
			if (point3s0 != null) {
				Chk.wrt("DEMGroundToGridTxt1Action::process03 point3s0.length = " + Fmt.insertComma( point3s0.length));
				final Point3s[] point3s1 = Point3sUtil.selectInsideRectangle(point3s0, rect2dSheetXY);
				if (point3s1 != null) {
					Chk.wrt("DEMGroundToGridTxt1Action::process03 point3s1.length = " + Fmt.insertComma( point3s1.length));
					final Point3s[] point3s2 = Point3sUtil.deleteMinusID(point3s1);
					if (point3s2 != null) {
						// If any ground step returns null, pointCheckerGround stays null and no
						// cell can get attribute 1.
						pointCheckerGround = PointCheckerUtil.createPointChecker(point3s2);
					}
				}
			}
		}
		// グリッドデータを取得

		PointChecker pointCheckerGrid = null;

		final TXTFileRectInfo[] txtFileRectInfoGrid1 = 
				TXTFileRectInfoUtil.selectTinTxtRectInfo(txtFileRectInfoGrid, rect2dSheet);
		// Repeats the format choice from process02 because only the dialog is shared, not the
		// column indices.
		if (txtFileRectInfoGrid1 != null) {
			Chk.wrt("DEMGridToGridTxt1Action::process03 txtFileRectInfoGrid1.length = " + txtFileRectInfoGrid1.length);

			final File[] file = TXTFileRectInfoUtil.getFile(txtFileRectInfoGrid1);
			final boolean isOpenTxtGridFormat_id_x_y = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_id_x_y();
			final boolean isOpenTxtGridFormat_x_y    = demGroundToGridTxt1Dialog.isOpenTxtGridFormat_x_y();
			int ix;
			int iy;
			int iz;
			if (isOpenTxtGridFormat_id_x_y) {
				ix = 1;
				iy = 2;
				iz = 3;
			} else if (isOpenTxtGridFormat_x_y) {
				ix = 0;
				iy = 1;
				iz = 2;
			} else {
				ErrorLog.println("DEMGroundToGridTxt1Action::process03 cannot defina grid format");
				return false;
			}

			final Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(file, ix, iy, iz, true, 0.0, HEADER_ROW, this, appMediator, landReport);
			if (point3s0 != null) {
				Chk.wrt("DEMGridToGridTxt1Action::process03 point3s0.length = " + Fmt.insertComma( point3s0.length));
				final Point3s[] point3s1 = Point3sUtil.selectInsideRectangle(point3s0, rect2dSheetXY);
				if (point3s1 != null) {
					Chk.wrt("DEMGridToGridTxt1Action::process03 point3s1.length = " + Fmt.insertComma( point3s1.length));
					pointCheckerGrid = PointCheckerUtil.createPointChecker(point3s1);
				}
			}
		}

		// Without grid data for the sheet, no file is written and the sheet counts as not saved.
		if (pointCheckerGrid == null) {
			Chk.wrt("DEMGridToGridTxt1Action::process03 pointCheckerGrid is null");
			return false;
		}

		Chk.wrt("DEMGroundToGridTxt1Action::process03 rect2dShee size X = " + (rect2dSheet.maxX - rect2dSheet.minX));
		Chk.wrt("DEMGroundToGridTxt1Action::process03 rect2dShee size Y = " + (rect2dSheet.maxY - rect2dSheet.minY));

		final boolean isElevationInWaterTo9999 = demGroundToGridTxt1Dialog.isElevationInWaterTo9999();

		// Cell centres sit half a spacing inside the sheet edges.
		final double gridSizeHalf = gridSizeDouble / 2.0;

		// This point object is reused for every cell; getElevation writes its z.
		final Point3d point3d = new Point3d();

		// Reused as the working list for every listInRectangleRiver call in this sheet.
		final ArrayList<Integer> riveIdList = new ArrayList<Integer>();
		final ArrayList<Point3s> arrayListPoint3s = new ArrayList<Point3s>(3000000);

		// Rows run from the top (maxY) down and columns from left to right, so output is row by
		// row from north to south. Example: sheet 0..10, spacing 2 gives y = 9,7,5,3,1, then -1
		// stops the loop; x = 1..9 likewise, so 25 cells. A centre exactly on the edge is still
		// kept.
		for (int iy = 0; ; ++iy) {
			double y = rect2dSheet.maxY - (gridSizeDouble * iy) - gridSizeHalf;
			if (y < rect2dSheet.minY) {
				break;
			}
			for (int ix = 0; ; ++ix) {
				double x = rect2dSheet.minX + (gridSizeDouble * ix) + gridSizeHalf;
				if (x > rect2dSheet.maxX) {
					break;
				}

				boolean isInside = true;

				// 範囲指定のポリゴン領域内
				if (triPointTileInsideRegion != null) {
					// With a region set, cells whose centre fails isInsideStrictly are skipped and
					// never written.
					isInside = triPointTileInsideRegion.isInsideStrictly(x, y);
				}
				if (!isInside) {
					continue;
				}

				point3d.x = x;
				point3d.y = y;						
				// Cells where the grid checker returns no elevation are dropped entirely, so a
				// sheet can have gaps or end up empty.
				boolean isZValue = pointCheckerGrid.getElevation(point3d);
				if (isZValue) {
					double z = point3d.z;
					int attribute = ATTRIBUTE_YET;

					// 水部 -9999
					boolean isWater9 = false;
					// The first water polygon set takes precedence: such a cell gets -9999
					// whatever the other polygons or ground points say.
					if (attribute == ATTRIBUTE_YET) {
						// 水部
						if (triPointTileInsideWater9 != null) {
							isWater9 = triPointTileInsideWater9.isInsideStrictly(x, y);
						}
						if (isWater9) {
							attribute= ATTRIBUTE_MINUS_9999;
							if (isElevationInWaterTo9999) {
								z = ELEVATION_MINUS_9999;
							}
						}
					}
					boolean isWater8 = false;
					// Reached only when the cell is outside the first water set, so a cell inside
					// both sets keeps -9999.
					if (attribute == ATTRIBUTE_YET) {
						if (triPointTileInsideWater8 != null) {
							isWater8 = triPointTileInsideWater8.isInsideStrictly(x, y);
						} 
						// 湛水箇所等
						if (isWater8) {
							attribute = ATTRIBUTE_MINUS_8888;
						}
					}

					if (attribute == ATTRIBUTE_YET) {
						boolean isDend = false;
						if (pointCheckerGround != null) {
							// Queries the ground points over the square cell x±half, y±half. Any
							// positive result makes the attribute 1; zero, a negative result or no
							// ground checker gives 0.
							final int idPolygon = pointCheckerGround.listInRectangleRiver(
									x - gridSizeHalf, y - gridSizeHalf, 
									x + gridSizeHalf, y + gridSizeHalf, 
									riveIdList);
							isDend = (idPolygon > 0) ? true : false;
						}

						if (isDend) {
							attribute = ATTRIBUTE_1;
						} else {
							attribute = ATTRIBUTE_0;
						}
					}

					// The attribute is stored as the point's Integer ID, so the saved file carries
					// it alongside X, Y and Z.
					final Point3s point3s = new Point3s(x, y, z, new Integer(attribute));

					arrayListPoint3s.add(point3s);
				}

			}
		}

		Chk.wrt("DEMGroundToGridTxt1Action::process03 arrayListPoint3s size =　" + Fmt.insertComma(arrayListPoint3s.size()));

		// 空なら保存しない
		if (arrayListPoint3s.isEmpty()) {
			return false;
		}

		// ファイル保存
		final Point3s[] point3s28 = Point3sUtil.systemArraycopy(arrayListPoint3s);

			// The name is the sheet name, an underscore, the dialog suffix and "g.txt"; sheet "S1"
			// with suffix "a" gives "S1_ag.txt". An existing file of that name in the output
			// folder is targeted again.
			final String lemFileName = sheetName + "_" + demGroundToGridTxt1Dialog.getPostString() + "g.txt";
			final File fileTxt = new File(folderSaveLem, lemFileName);
			// The XY decimal places and the elevation flag both come from the dialog.
			boolean boolSave = Point3sUtil.saveTxtFile0(point3s28, fileTxt, 
					demGroundToGridTxt1Dialog.getDecimalPlaceXy(), demGroundToGridTxt1Dialog.isTxtElev1(), landReport);
			if (boolSave) {
				landReport.reportSave(fileTxt, "ポイント数=" + Fmt.insertComma(point3s28.length) );
			}
			if (boolSave) {

				// 表示用
				final Rect3d rect3dLem = new Rect3d();
				rect3dLem.expand(point3s28);
				final Polyline3d polyline3dBox = rect3dLem.createPolyline3dBox1();
				final Point3d point3dCenter = rect3dLem.createPoint3d();
				// The field this.consecutiveConfirm is incremented, not the parameter of the same
				// name. The record goes to the parameter CheckInfo, together with the field
				// this.consecutiveChecked.
				this.consecutiveConfirm++;
				consecutiveConfirm.addInfo(this.consecutiveChecked, sheetName, polyline3dBox, point3dCenter, polyline3dBox);
			}

		return boolSave;

	}

}
