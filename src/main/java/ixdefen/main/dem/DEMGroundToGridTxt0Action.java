/*
 * Converts folders of ground point text files and TIN text files into one grid point text file per
 * map sheet. processDialog or processDialogForBatch must run first, because they create the dialog
 * field that process02 and process03 read every setting from. process00 then goes through
 * process01 to process02. process02 validates the folders and optional polygons, measures the
 * ground and TIN extents, splits the ground extent into sheets, and calls process03 for each
 * sheet. process03 scans cell centres, takes Z from the TIN, tags each cell with an attribute,
 * saves the file and records a confirm entry.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.lem.LEMSaveUtil;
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
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtRectInfo;
import ixdefen.tin.TINTxtRectInfoUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.tin.TriPointTileInsideUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class DEMGroundToGridTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "グラウンドからグリッド(.txt)";
	private DEMGroundToGridTxt0Dialog demGroundToGridTxt0Dialog;
	private static final boolean USE_TRI_POINT_TILE_INSIDE = true;
	/**
	 * Column positions of X, Y and Z in each ground text row, passed to readPointFile0; the extent
	 * scan in process02 passes the same 1, 2, 3 as literals.
	 */
	private static final int INDEX_X = 1;
	private static final int INDEX_Y = 2;
	private static final int INDEX_Z = 3;
	/**
	 * Passed as the header row setting to both the extent scan and the point reader.
	 */
	private static final int HEADER_ROW = 0;
	/**
	 * Placeholder meaning the attribute is not decided yet; process03 always replaces it with 0, 1
	 * or -9999 before a point is stored, so it is never written out.
	 */
	private static final int ATTRIBUTE_YET = -1;
	/**
	 * Attribute values are stored as the fourth component of each output Point3s: 0 for a plain
	 * cell, 1 when a ground point falls in the cell, -9999 inside a water polygon.
	 */
	private static final int ATTRIBUTE_0 = 0;
	private static final int ATTRIBUTE_1 = 1; // 川
	private static final int ATTRIBUTE_MINUS_9999 = -9999; // 水部
	/**
	 * Z written for water cells only when the dialog's water option is on.
	 */
	private static final double ELEVATION_MINUS_9999 = -9999.0;
	
	public DEMGroundToGridTxt0Action(boolean useLangFlag, AppMediator appMediator) {
		super(MENU_NAME, useLangFlag, appMediator);
	}
	
	/**
	 * Only ever sets hasLicense to true and never resets it to false, so a licence seen once stays
	 * in effect for this action object.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}
		// Resets the progress and cancel state inherited from the base action before a new run.
		super.measureInitialize();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (demGroundToGridTxt0Dialog == null) {
			demGroundToGridTxt0Dialog = new DEMGroundToGridTxt0Dialog(MENU_NAME, className, null, appMediator);
			demGroundToGridTxt0Dialog.initialize();
			demGroundToGridTxt0Dialog.pack();
			demGroundToGridTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			demGroundToGridTxt0Dialog.initialize();
		}
		
		demGroundToGridTxt0Dialog.setVisible(true);
		if (!demGroundToGridTxt0Dialog.isOK()) {
			return false;
		} else {
			return true;
		}
	}	// processDialog
	
	// バッチ処理用
	public void processDialogForBatch(File batchFile, Reportable reportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (demGroundToGridTxt0Dialog == null) {
			demGroundToGridTxt0Dialog = new DEMGroundToGridTxt0Dialog(MENU_NAME, className, batchFile, appMediator);
			demGroundToGridTxt0Dialog.initialize();
			demGroundToGridTxt0Dialog.pack();
			demGroundToGridTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			demGroundToGridTxt0Dialog.updateIni(true, batchFile);
			demGroundToGridTxt0Dialog.initialize();
		}
	}	// processDialogForBatch
	
	@Override
	public boolean process00(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d totalRect3d) {
		process01(checkInfoChecked, checkInfoConfirm, totalRect3d);
		
		return true;
	}	// process00
	
	private void process01(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d totalRect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfoChecked, checkInfoConfirm, totalRect3d);
	}
	
	private void process02(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d totalRect3d) {
		// Settings are echoed to the report so that each run's log records the parameters used.
		int coordinateSystem = demGroundToGridTxt0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordinateSystem);
		if (demGroundToGridTxt0Dialog.getMapLevel2500Four()) {
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		} else {
			int mapLevel = demGroundToGridTxt0Dialog.getMapLevel();
			landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
		}
		double gridSize = demGroundToGridTxt0Dialog.getGridSizeDouble();
		landReport.report(Reportable.REPORT, "保存するファイルのグリッドの間隔 = " + gridSize);
		boolean elevationInWaterTo9999 = demGroundToGridTxt0Dialog.isElevationInWaterTo9999();
		landReport.report(Reportable.REPORT, "水部ポリゴン内のグリッドのZ値を-9999にする = " + elevationInWaterTo9999);

		String openTxtGroundString = demGroundToGridTxt0Dialog.getOpenTxtGround();
		// Each required input is checked in turn, and the first missing or invalid one stops the
		// run with a warning: ground folder, ground .txt files, TIN folder, TIN .txt files, then
		// output folder.
		if (openTxtGroundString == null || openTxtGroundString.length() == 0) {
			landReport.report(Reportable.WARNING, "グラウンドの入力フォルダが指定されていません");
			return;
		}
		File fileOpenTxtGround = new File(openTxtGroundString);
		if (!fileOpenTxtGround.exists()) {
			landReport.report(Reportable.WARNING, "グラウンドのフォルダ[" + openTxtGroundString + "]がありません");
			return;
		}
		if (!fileOpenTxtGround.isDirectory()) {
			landReport.report(Reportable.WARNING, "グラウンドのフォルダ[" + openTxtGroundString + "]はフォルダではありません");
			return;
		}
		File[] fileOpenGround1 = TXTFileUtil.listupTxtFiles(fileOpenTxtGround, landReport);
		if (fileOpenGround1 == null || fileOpenGround1.length == 0) {
			landReport.report(Reportable.WARNING, "グラウンドのフォルダ[" + openTxtGroundString + "]に.txtファイルがありません");
			return;
		}
		
		String tinTxtString = demGroundToGridTxt0Dialog.getOpenTinTxt();
		if (tinTxtString == null || tinTxtString.length() == 0) {
			landReport.report(Reportable.WARNING, "TINの入力フォルダが指定されていません");
			return;
		}
		File fileOpenTinTxt = new File(tinTxtString);
		if (!fileOpenTinTxt.exists()) {
			landReport.report(Reportable.WARNING, "TINのフォルダ[" + tinTxtString + "]がありません");
			return;
		}
		if (!fileOpenTinTxt.isDirectory()) {
			landReport.report(Reportable.WARNING, "TINのフォルダ[" + tinTxtString + "]はフォルダではありません");
			return;
		}
		File[] fileOpenTinTxt1 = TXTFileUtil.listupTxtFiles(fileOpenTinTxt, landReport);
		if (fileOpenTinTxt1 == null || fileOpenTinTxt1.length == 0) {
			landReport.report(Reportable.WARNING, "TINのフォルダ[" + tinTxtString + "]に.txtファイルがありません");
			return;
		}
		
		String saveString = demGroundToGridTxt0Dialog.getSaveTxt();
		if (saveString == null || saveString.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		File fileSaveLemDir = new File(saveString);
		if (!fileSaveLemDir.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + saveString + "]がありません");
			return;
		}
		if (!fileSaveLemDir.exists()) {
			landReport.report(Reportable.WARNING, "lemファイル保存先のフォルダ「" + saveString + "がありません");
			return;
		}
		
		TriPointTile triPointTileGround = null;
		TriPointTileInside triPointTileInside = null;
		String openAnyRegion = demGroundToGridTxt0Dialog.getOpenAnyRegion();
		// The work-region polygon is optional. If a path is given but no polygon can be built, the
		// whole run stops. When present, triPointTileInside makes process03 skip cells whose
		// centre is not strictly inside it.
		if (openAnyRegion != null && openAnyRegion.length() > 0) {
			triPointTileGround = DifferentExtensions.createTriPointTile(
					2, openAnyRegion, 0, checkInfoChecked, appMediator);
			if (triPointTileGround == null) {
				landReport.report(Reportable.WARNING, "範囲指定の「" + openAnyRegion + "からポリゴンが取得できません");
				return;
			}
			triPointTileInside = TriPointTileInsideUtil.createTriPointTileInside(openAnyRegion, triPointTileGround, landReport);
		}
		
		TriPointTile triPointTileWater9 = null;
		TriPointTileInside triPointTileInside9 = null;
		String openAnyWater9 = demGroundToGridTxt0Dialog.getOpenAnyWater9();
		// The water polygon is optional and handled like the region polygon. Cells strictly inside
		// it get attribute -9999.
		if (openAnyWater9 != null && openAnyWater9.length() > 0) {
			triPointTileWater9 = DifferentExtensions.createTriPointTile(
					2, openAnyWater9, 0, checkInfoChecked, appMediator);
			if (triPointTileWater9 == null) {
				landReport.report(Reportable.WARNING, "水部の「" + openAnyWater9 + "からポリゴンが取得できません");
				return;
			}
			triPointTileInside9 = TriPointTileInsideUtil.createTriPointTileInside(openAnyWater9, triPointTileWater9, landReport);
		}
		
		// グラウンドの範囲
		measureString0 = "グラウンドの範囲を調べる...";
		landReport.report(Reportable.REPORT, measureString0); 
		// Collects the extent of each ground file, using columns 1, 2, 3 for X, Y, Z. These
		// per-file extents are later used to pick the files that overlap each sheet.
		TXTFileRectInfo[] groundRectInfoAll =
			TXTFileRectInfoUtil.createTxtFileRectInfo0(fileOpenTxtGround, 1, 2, 3, true, HEADER_ROW, this, landReport);
		if (groundRectInfoAll == null) {
			return;
		}

		Rect3d rect3dGround = TXTFileRectInfoUtil.getRect3d(groundRectInfoAll);
		// The extent scan can be cancelled through this action's progress state; the check comes
		// after getRect3d so a cancelled scan ends quietly.
		if (measureCanceled) {
			return;
		}	// メソッド終了
		if (rect3dGround == null || !rect3dGround.isValid()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)ファイルの全体の範囲が取得できません");
			return;
		}
		
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　東西 " + Fmt.fmt(rect3dGround.minX, 3) + " , " + Fmt.fmt(rect3dGround.maxX, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　南北 " + Fmt.fmt(rect3dGround.minY, 3) + " , " + Fmt.fmt(rect3dGround.maxY, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　標高 " + Fmt.fmt(rect3dGround.minZ, 3) + " , " + Fmt.fmt(rect3dGround.maxZ, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　東西 " + Fmt.fmt(rect3dGround.maxX - rect3dGround.minX, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　南北 " + Fmt.fmt(rect3dGround.maxY - rect3dGround.minY, 3));
		landReport.report(Reportable.REPORT, "グラウンド全体のポイントの範囲　標高 " + Fmt.fmt(rect3dGround.maxZ - rect3dGround.minZ, 3));
		// Widens the caller's total extent, which is shared across actions, by the ground extent
		// and later by the TIN extent.
		totalRect3d.expand(rect3dGround);
		
		// TINの範囲
		measureString0 = "TIN(.txt)の範囲を調べる...";
		landReport.report(Reportable.REPORT, measureString0);
		
		TINTxtRectInfo[] tinTxtRectInfoAll =
			TINTxtReaderUtil.createTinTxtReaderInfo(
					fileOpenTinTxt, this, appMediator.getLandFrame(), "TIN(.txt)の範囲調査", landReport, true);
		if (tinTxtRectInfoAll == null) {
			return;
		}
		
		Rect3d rect3dTin = TINTxtRectInfoUtil.getRect3d(tinTxtRectInfoAll);
		if (measureCanceled) {
			return;
		}	// メソッド終了
		if (rect3dTin == null || !rect3dTin.isValid()) {
			landReport.report(Reportable.WARNING, "TIN(.txt)ファイルの三角ポリゴン全体の範囲が取得できません");
			return;
		}
		
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　東西 " + Fmt.fmt(rect3dTin.minX, 3) + " , " + Fmt.fmt(rect3dTin.maxX, 3));
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　南北 " + Fmt.fmt(rect3dTin.minY, 3) + " , " + Fmt.fmt(rect3dTin.maxY, 3));
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　標高 " + Fmt.fmt(rect3dTin.minZ, 3) + " , " + Fmt.fmt(rect3dTin.maxZ, 3));
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　東西 " + Fmt.fmt(rect3dTin.maxX - rect3dTin.minX, 3));
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　南北 " + Fmt.fmt(rect3dTin.maxY - rect3dTin.minY, 3));
		landReport.report(Reportable.REPORT, "TINの.txt全体の三角ポリゴンの範囲　標高 " + Fmt.fmt(rect3dTin.maxZ - rect3dTin.minZ, 3));
		totalRect3d.expand(rect3dTin);
		
		int coordinateSystemNumber = demGroundToGridTxt0Dialog.getCoordSystemNumber();
		int mapLevel = demGroundToGridTxt0Dialog.getMapLevel();
		boolean mapLevel2500Four = demGroundToGridTxt0Dialog.getMapLevel2500Four();
		ArrayList<String> arrayListSheetName = new ArrayList<String>(100);
		ArrayList<Rect2d> arrayListRect2d = new ArrayList<Rect2d>(100); 
		// Sheets are derived from the ground extent only, not from the TIN extent. The two lists
		// are filled in parallel, so index i pairs a sheet name with its rectangle.
		int sheetCount = SheetUtil.calcSheetRect(coordinateSystemNumber, mapLevel, mapLevel2500Four, false,
				rect3dGround.minX, rect3dGround.minY, rect3dGround.maxX, rect3dGround.maxY, arrayListSheetName, arrayListRect2d,
				landReport);
		if (sheetCount == 0) {
			landReport.report(Reportable.WARNING, "TINの範囲から平面直角座標系の図郭が特定できません");
			return;
		}
		
		appMediator.showReportLastRow();
		
		Chk.wrt("DEMGroundToGridTxt0Action::process02 sheet size=" + sheetCount);
		
		int countTotal = 0;
		// Progress is counted in sheets: measureCountCurrent is the zero-based sheet index and
		// measureString0 shows it one-based.
		measureCountAll = sheetCount;
		for (int i = 0; i < sheetCount; i++) {
			String sheetName = arrayListSheetName.get(i);
			Rect2d rect2dSheet = arrayListRect2d.get(i);
			
			measureCountCurrent = i;
			measureString0 = (i + 1)  + " / " + sheetCount + " " + sheetName;
			
			boolean status = process03(groundRectInfoAll, tinTxtRectInfoAll, triPointTileGround, triPointTileWater9,
					triPointTileInside, triPointTileInside9, sheetName, rect2dSheet, fileSaveLemDir,
					checkInfoChecked, checkInfoConfirm);
			if (measureCanceled) {
				return;
			}
			
			// Only sheets whose file was saved are counted in the final total.
			if (status) {
				countTotal++; // 合計
			}
			
			appMediator.showReportLastRow();
			
			// Each sheet can hold millions of grid points (the list is presized to 3,000,000), so
			// garbage collection is requested before the next sheet loads.
			System.gc();
		}	// 図郭ループ
		
		landReport.report(Reportable.REPORT, "保存したファイル数 = " + Fmt.insertComma(countTotal));
	}	// process02
	
	private boolean process03(TXTFileRectInfo[] groundRectInfoAll, TINTxtRectInfo[] tinTxtRectInfoAll, 
			TriPointTile triPointTileGround, TriPointTile triPointTileWater9, 
			TriPointTileInside triPointTileInside, TriPointTileInside triPointTileInside9,
			String sheetName, Rect2d rect2dSheet,
			File fileSaveLemDir, 
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
		// if triPointTileInside == null, not use triPointTileInside
		
		double gridSize = demGroundToGridTxt0Dialog.getGridSizeDouble();
		// Sheet grown by one grid size on every side. Cell boxes reach half a cell past their
		// centre, and edge cells still need ground points and TIN triangles just outside the
		// sheet. For example, sheet minX 1000 with grid 5 loads data from 995.
		Rect2d rect2dForRiver = new Rect2d(rect2dSheet.minX - gridSize, rect2dSheet.minY - gridSize,
				rect2dSheet.maxX + gridSize, rect2dSheet.maxY + gridSize);
		PointChecker pointChecker = null;
		
		// Builds the ground-point lookup only from files overlapping the sheet, keeps points
		// inside the enlarged rectangle and drops points with negative IDs. If any step yields
		// null, pointChecker stays null and every non-water cell gets attribute 0.
		TXTFileRectInfo[] txtFileRectInfo1 = TXTFileRectInfoUtil.selectTinTxtRectInfo(groundRectInfoAll, rect2dSheet);
		if (txtFileRectInfo1 != null) {
			Chk.wrt("DEMGroundToGridTxt0Action::process03 txtFileRectInfo1.length = " + txtFileRectInfo1.length);
			Point3s[] point3sAll0 =
				TXTReadPointUtil.readPointFile0(TXTFileRectInfoUtil.getFile(txtFileRectInfo1),
						INDEX_X, INDEX_Y, INDEX_Z, true, 0.0, HEADER_ROW, this, appMediator, landReport);
			if (point3sAll0 != null) {
				Chk.wrt("DEMGroundToGridTxt0Action::process03 point3s0.length = " + Fmt.insertComma(point3sAll0.length));
				Point3s[] point3sAll1 = Point3sUtil.selectInsideRectangle(point3sAll0, rect2dForRiver);
				if (point3sAll1 != null) {
					Chk.wrt("DEMGroundToGridTxt0Action::process03 point3s1.length = " + Fmt.insertComma(point3sAll1.length));
					Point3s[] point3s2 = Point3sUtil.deleteMinusID(point3sAll1);
					if (point3s2 != null) {
						pointChecker = PointCheckerUtil.createPointChecker(point3s2);
					}
				}
			}
		}
		
		// No TIN file overlaps this sheet, so there is nothing to interpolate; the sheet is
		// skipped and not counted.
		TINTxtRectInfo[] tinTxtRectInfo9 = TINTxtRectInfoUtil.selectTinTxtRectInfo(tinTxtRectInfoAll, rect2dSheet);
		if (tinTxtRectInfo9 == null) {
			return false;
		}
		Chk.wrt("DEMGroundToGridTxt0Action::process03 tinTxtRectInfo1.length = " + tinTxtRectInfo9.length);
		
		File[] fileOpenTinTxt1 = TINTxtRectInfoUtil.getFile(tinTxtRectInfo9);
		if (fileOpenTinTxt1 == null) {
			ErrorLog.println("DEMGroundToGridTxt0Action::process03 fileOpenTinTxt1 is null");
			return false;
		}
		
		// Loads only the TIN triangles within the enlarged rectangle; these are used for every
		// elevation lookup in this sheet.
		TriPointTile triPointTile0 = TINTxtReader.createTriPointTile(fileOpenTinTxt1, rect2dForRiver, this, landReport);
		if (triPointTile0 == null) {
			return false;
		}
		
		Chk.wrt("DEMGroundToGridTxt0Action::process03 rect2dShee triPointTile0 size= = "
				+ Fmt.insertComma(triPointTile0.size()));
		Chk.wrt("DEMGroundToGridTxt0Action::process03 rect2dShee size X = "
				+ (rect2dSheet.maxX - rect2dSheet.minX));
		Chk.wrt("DEMGroundToGridTxt0Action::process03 rect2dShee size Y = "
				+ (rect2dSheet.maxY - rect2dSheet.minY));
		
		boolean elevationInWaterTo9999 = demGroundToGridTxt0Dialog.isElevationInWaterTo9999();
		double gridSize2 = gridSize / 2.0;
		Point3d scanPoint = new Point3d();
		ArrayList<Integer> arrayListRiverID = new ArrayList<Integer>();
		ArrayList<Point3s> arrayListPoint3s = new ArrayList<Point3s>(3000000);
		
		// グリッドの中心点を北の行から順に走査する
		int countY = 0; // 行
		while (true) {
			// Cell centres run from the north edge downward. For example, a sheet with Y from 0 to
			// 100 and grid 10 gives rows at 95, 85, ..., 5. The next value, -5, is below minY and
			// ends the loop.
			double y = rect2dSheet.maxY - gridSize * countY - gridSize2;
			if (y < rect2dSheet.minY) {
				break;
			}
			int countX =  0; // 列
			while (true) {
				// Columns start half a cell east of minX and stop once a centre passes maxX. For
				// example, width 102 with grid 10 gives centres 5 to 95, and 105 ends the row, so
				// a partial cell at the edge is left out.
				double x = rect2dSheet.minX + gridSize * countX + gridSize2;
				if (x > rect2dSheet.maxX) {
					break;
				}
				int gridRiverID = ATTRIBUTE_YET;
				
				if (triPointTileInside != null) {
					// countX must be advanced before every continue, otherwise the inner loop
					// would test the same centre forever.
					if (!triPointTileInside.isInsideStrictly(x, y)) {
						countX++;
						continue;	// xのスキャン
					}
				}
				scanPoint.x = x;
				scanPoint.y = y;
				// getElevationOnTin fills scanPoint.z on success. A centre that no TIN triangle
				// covers produces no output point, so the grid can have gaps.
				if (!triPointTile0.getElevationOnTin(scanPoint)) {
					countX++;
					continue;	// xのスキャン
				}
				
				double z = scanPoint.z;
				
				// 水部ポリゴン内の場合
				gridRiverID = ATTRIBUTE_YET;
				// The water test comes first, so a water cell keeps -9999 even if ground points
				// also lie in it.
				if (triPointTileInside9 != null && triPointTileInside9.isInsideStrictly(x, y)) {
					gridRiverID = ATTRIBUTE_MINUS_9999;
				}
				
				if (gridRiverID == ATTRIBUTE_YET) {
				if (pointChecker != null) {
					// グリッドの矩形内に川のポイントがあるか調べる
					double minX = x - gridSize2;
					double minY = y - gridSize2;
					double maxX = x + gridSize2;
					double maxY = y + gridSize2;
					// The cell box is the full cell around the centre. Any ground point found
					// inside it marks the cell as 1.
					int rectSize = pointChecker.listInRectangleRiver(minX, minY, maxX, maxY, arrayListRiverID);
					if (rectSize > 0) {
						gridRiverID = ATTRIBUTE_1;
					} else {
						gridRiverID = ATTRIBUTE_0;
					}
				} else {
					gridRiverID = ATTRIBUTE_0;
				}
				}
				
				// Only the elevation depends on the option; the -9999 attribute is kept for water
				// cells whether or not the option is on.
				if (gridRiverID == ATTRIBUTE_MINUS_9999 && elevationInWaterTo9999) {
					z = ELEVATION_MINUS_9999;
				}
				
				arrayListPoint3s.add(new Point3s(x, y, z, new Integer(gridRiverID)));
				
				countX++;
			}	// x
			
			countY++; // 次の行のため
		}	//　y
		Chk.wrt("DEMGroundToGridTxt0Action::process03 arrayListPoint3s size =　" + Fmt.insertComma(arrayListPoint3s.size()));
		// An empty sheet, for example one lying entirely outside the region polygon or the TIN,
		// writes no file and returns false.
		if (arrayListPoint3s.isEmpty()) {
			return false;
		}
		
		Point3s[] point3sSheet0 = Point3sUtil.systemArraycopy(arrayListPoint3s);
		
		// Output name is the sheet name, an underscore, the dialog suffix and "g.txt"; sheet "A1"
		// with suffix "v" gives "A1_vg.txt" in the output folder.
		String saveTxtGirid = sheetName + "_" + demGroundToGridTxt0Dialog.getPostString() + "g.txt";
		File fileSaveLem = new File(fileSaveLemDir, saveTxtGirid);
		
		// The XY decimal places and the isTxtElev1 flag come from the dialog. A save failure
		// leaves status false, which skips the checks below and the sheet count.
		boolean status = Point3sUtil.saveTxtFile0(point3sSheet0, fileSaveLem,
				demGroundToGridTxt0Dialog.getDecimalPlaceXy(), demGroundToGridTxt0Dialog.isTxtElev1(), landReport);
		if (status) {
			landReport.reportSave(fileSaveLem, "ポイント数=" + Fmt.insertComma(point3sSheet0.length));
		}
		
		// 作業範囲内かつTINの範囲外
		if (status && triPointTileGround != null && triPointTile0 != null) {
			String checkName = sheetName
					+ " グリッド(.txt)のグリッド 作業範囲内かつTINの範囲外";
			int count = LEMSaveUtil.checkIsOnTin(sheetName, rect2dSheet, gridSize, triPointTileGround,
					triPointTile0, checkName, checkInfoChecked, landReport);
			if (count > 0) {
				landReport.report(Reportable.WARNING, "  " + checkName + " 点数=" + Fmt.insertComma(count));
			}
		}
		
		if (status) {
			// Records the bounding box of the saved points, as a box polyline and a base point, in
			// the confirm list so the sheet can be located later.
			Rect3d mesh3d = new Rect3d();
			mesh3d.expand(point3sSheet0);
			
			Polyline3d rect1 = mesh3d.createPolyline3dBox1();
			Point3d baseP = mesh3d.createPoint3d();
			
			consecutiveConfirm++;
			checkInfoConfirm.addInfo(consecutiveChecked, sheetName, rect1, baseP, rect1);
		}
		
		// True tells process02 to add this sheet to the count of saved files.
		return status;
	}	// process03

}	// DEMGroundToGridTxt0Action class
