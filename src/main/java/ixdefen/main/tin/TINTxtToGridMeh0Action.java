/*
 * Samples a ground TIN and a tree TIN on a regular grid over a map sheet, and writes a .meh grid
 * of paired elevations, a CSV of ground points and, optionally, a shapefile of vertical
 * ground-to-tree segments. processDialog fills the dialog field that processSources then reads for
 * every setting, so processSources fails with a null dialog unless processDialog has run first.
 * processSources builds the optional area polygons, picks a single file pair or pairs files by
 * name across two folders, and calls processTxtFile for each pair. processTxtFile opens the
 * outputs and lets writeGrid do the sampling. The three consecutive counters are shared by all
 * files of one run, so their sequence numbers keep rising from file to file.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * メッシュ生成でグリッド単位の計算をするアクション
 */
public class TINTxtToGridMeh0Action extends WelraTroAction
{
	//	-------------------------------------------------------
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the action's menu title and as the dialog title, and as the caption of the
	 * license confirmation.
	 */
	private static final String MENU_NAME = "TIN(.txt)からメッシュ(.meh)";
	
	/**
	 * Written to the .meh for both elevations wherever the ground TIN does not cover a grid point,
	 * including tree-only points.
	 */
	private static final double ELEVATION_UNKNOWN = 0.0;
	
	/**
	 * These two field names are declared in createShpData and filled in addRecord, so both must
	 * use the same constants.
	 */
	private static final String FIELD_NAME_ELEVATION_DIFF	= "標高差";
	private static final String FIELD_NAME_COLOR			= "COLOR";
	
	/**
	 * Decimals for X/Y in the .meh header and the CSV, and the decimal count of the
	 * elevation-difference shape field.
	 */
	private static final int DECIMAL_PLACE = 3;

	//	-----------------------------------------------------------------------------
	private int consecutiveOver;
	/**
	 * Running sequence numbers passed to addInfo for the over, under and misc statistics; reset at
	 * the start of each processSources call.
	 */
	private int consecutiveUnder;
	private int consecutiveMisc;
	
	/**
	 * Created on first use and then reused, so it is null until processDialog has run.
	 */
	private TINTxtToGridMeh0Dialog tinTxtToGridMeh0Dialog;

	/**
	 * コンストラクタ
	 * @param license		ライセンス状態
	 * @param appMediator	アプリケーションメディエータ
	 */
	public TINTxtToGridMeh0Action(boolean license, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// hasLicense is inherited; when false, processTxtFile later writes the shapefile only
		// partially.
		this.hasLicense = license;
	}
	//	--------------------------------------
	
	/**
	 * 処理用ダイアログ
	 * @return OKの押下有無
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must accept a partial save, and declining aborts before the
		// dialog is shown.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
				return false;
			}
		}
		
		LandFrame parentFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// keeping the existing window.
		if (tinTxtToGridMeh0Dialog == null) {
			tinTxtToGridMeh0Dialog = new TINTxtToGridMeh0Dialog(MENU_NAME, appMediator);
			tinTxtToGridMeh0Dialog.initialize();
			tinTxtToGridMeh0Dialog.pack();
			
			tinTxtToGridMeh0Dialog.setLocationToCenter(parentFrame);
		} else {
			tinTxtToGridMeh0Dialog.initialize();
		}
		tinTxtToGridMeh0Dialog.setVisible(true);
		
		if (tinTxtToGridMeh0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * データ処理。メッシュを作成してファイルに保存
	 * @param statisticsInfo	統計情報
	 * @param confirmCheckInfo	確認が必要なエラー情報
	 * @param rect3d			全メッシュデータの範囲
	 * @return チェック結果
	 */
	@Override
	public boolean process00(CheckInfo statisticsInfo, CheckInfo confirmCheckInfo, Rect3d rect3d) {
		// Always reports success; missing inputs and empty results are reported through landReport
		// and the CheckInfo sets instead.
		processSources(statisticsInfo, confirmCheckInfo, rect3d);
		return true;
	}
	
	/**
	 * メッシュ作成
	 * @param statisticsInfo	統計情報
	 * @param confirmCheckInfo	確認が必要なエラー情報
	 * @param rect3d			全メッシュデータの範囲
	 */
	private void processSources(CheckInfo statisticsInfo, CheckInfo confirmCheckInfo, Rect3d rect3d) {
		// Echo the chosen settings into the report before any file is read.
		landReport.report(Reportable.REPORT, "地盤と樹木のファイル名の地図情報レベル = " + tinTxtToGridMeh0Dialog.getMapLevel());
		landReport.report(Reportable.REPORT, "地盤の標高値の微調整値(メートル) = " + tinTxtToGridMeh0Dialog.getElevationCorrection0());
		landReport.report(Reportable.REPORT, "樹木の標高値の微調整値(メートル) = " + tinTxtToGridMeh0Dialog.getElevationCorrection1());
		
		//	指定DXF
		TriPointTile triPointTileDxf = null;
		// The optional DXF polygon is turned into a triangle tile used only to count grid points
		// inside it; it never filters which points are written.
		String openDxf = tinTxtToGridMeh0Dialog.getOpenDxf();
		if (openDxf != null && openDxf.length() > 0) {
			File fileOpenDxf = new File(openDxf);
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileOpenDxf, appMediator);
			if (dxfData != null) {
				triPointTileDxf = DXFDataUtil.createTriPointTile(dxfData, "TIN作成", statisticsInfo);
				if (triPointTileDxf != null) {
					landReport.report(Reportable.REPORT, "範囲指定のポリゴンのDXF " + fileOpenDxf.getAbsolutePath());
				}
			}
		}
		
		//	指定シェープ
		TriPointTile triPointTileShp = null;
		String openShp = tinTxtToGridMeh0Dialog.getOpenShp();
		if (openShp != null && openShp.length() > 0) {
			File fileOpenShp = new File(openShp);
			SHPData shpData = SHPReadAction.readShpFile(fileOpenShp, appMediator);
			// A shapefile that is not of polygon type is silently ignored as an area limit.
			if (shpData != null && shpData.isPolygon()) {
				triPointTileShp = SHPTinUtil.createPolygonTin(shpData, landReport);
				if (triPointTileShp != null) {
					landReport.report(Reportable.REPORT, "範囲指定のポリゴンのシェープファイル " + fileOpenShp.getAbsolutePath());
				}
			}
		}
		
		// Each category gets its own CheckInfo and counter so numbering is per category; all three
		// are merged into statisticsInfo at the end.
		consecutiveOver = 0;
		consecutiveUnder = 0;
		consecutiveMisc = 0;
		CheckInfo statisticsInfoOver 	= new CheckInfo(100);
		CheckInfo statisticsInfoUnder 	= new CheckInfo(1000);
		CheckInfo statisticsInfoMisc 	= new CheckInfo(1000);
		// Folder mode: every .txt in the ground folder is paired with the same file name in the
		// tree folder, and a file with no partner is skipped without a message.
		if (tinTxtToGridMeh0Dialog.isFileOrFolderFile() == false) {		//	フォルダ指定
			String postfix = tinTxtToGridMeh0Dialog.getPostfix();
			
			File fileOpenTxt0Folder = new File(tinTxtToGridMeh0Dialog.getOpenTxt0());
			File fileOpenTxt1Folder = new File(tinTxtToGridMeh0Dialog.getOpenTxt1());
			File fileSaveMehFolder 	= new File(tinTxtToGridMeh0Dialog.getSaveMeh());
			File fileSaveCsvFolder 	= new File(tinTxtToGridMeh0Dialog.getSaveCsv());
			File fileSaveShpFolder 	= null;
			String saveShp = tinTxtToGridMeh0Dialog.getSaveShp(); 
			if (saveShp != null && saveShp.length() > 0) {
				fileSaveShpFolder = new File(saveShp);
			}
			// If no file list is obtained the method returns before the merge, so statisticsInfo
			// is left unchanged.
			File[] txtFiles = TXTFileUtil.listupTxtFiles(fileOpenTxt0Folder, landReport);
			if (txtFiles == null) {
				return;
			}
			
			// Progress fields inherited from the base action; the index is set before the file is
			// processed.
			measureCountAll = txtFiles.length;
			for (int iFile = 0; iFile < txtFiles.length; iFile++) {
				measureCountCurrent = iFile;
				measureString0 = (iFile + 1) + " / " + txtFiles.length + " " + txtFiles[iFile].getName();
				if (StringUtil.isSameExtension(txtFiles[iFile].getName(), "txt")) {
					File fileTxt1 = new File(fileOpenTxt1Folder, txtFiles[iFile].getName());
					if (fileTxt1.exists()) {
						String bodyName = StringUtil.getBodyName(txtFiles[iFile].getName());
						// Output names are the input's body name plus the postfix plus the
						// extension, so every output folder receives matching names.
						File fileSaveMeh = new File(fileSaveMehFolder, bodyName + postfix + ".meh");
						File fileSaveCsv = new File(fileSaveCsvFolder, bodyName + postfix + ".csv");
						File fileSaveShp = null;
						if (fileSaveShpFolder != null) {
							fileSaveShp	= new File(fileSaveShpFolder, bodyName + postfix + ".shp");
						}
						landReport.report(Reportable.SEPARATOR, StringUtil.getBodyName(txtFiles[iFile].getName()));
						processTxtFile(txtFiles[iFile], fileTxt1,
								triPointTileDxf, triPointTileShp, fileSaveMeh, fileSaveCsv, fileSaveShp,
								statisticsInfoOver, statisticsInfoUnder, statisticsInfoMisc, confirmCheckInfo, rect3d);
					}
				}
				
				// Cancellation is checked only between files, so the file in progress is always
				// finished.
				if (measureCanceled == true) {
					break;
				}
			}
		} else {	//	ファイル指定
			// File mode: both inputs must exist, otherwise a warning dialog is shown and nothing
			// is written.
			File fileOpenTxt0 = new File(tinTxtToGridMeh0Dialog.getOpenTxt0());
			File fileOpenTxt1 = new File(tinTxtToGridMeh0Dialog.getOpenTxt1());
			if (fileOpenTxt0.exists() == false) {
				appMediator.showWarningDialog(fileOpenTxt0.getAbsolutePath() + "がありません");
				return;
			}
			if (fileOpenTxt1.exists() == false) {
				appMediator.showWarningDialog(fileOpenTxt1.getAbsolutePath() + "がありません");
				return;
			}
			
			File fileSaveMeh = new File(tinTxtToGridMeh0Dialog.getSaveMeh());
			File fileSaveCsv = new File(tinTxtToGridMeh0Dialog.getSaveCsv());
			File fileSaveShp = null;
			String saveShp = tinTxtToGridMeh0Dialog.getSaveShp(); 
			if (saveShp != null && saveShp.length() > 0) {
				fileSaveShp	= new File(saveShp);
			}
			
			processTxtFile(fileOpenTxt0, fileOpenTxt1,
					triPointTileDxf, triPointTileShp,
					fileSaveMeh, fileSaveCsv, fileSaveShp,
					statisticsInfoOver, statisticsInfoUnder, statisticsInfoMisc, confirmCheckInfo, rect3d);
		}
		
		// Merged even after a cancel, so statistics from the files already processed are kept.
		statisticsInfo.merge(statisticsInfoOver);
		statisticsInfo.merge(statisticsInfoUnder);
		statisticsInfo.merge(statisticsInfoMisc);
		
		if (measureCanceled == true) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}
	
	/**
	 * TIN→メッシュ処理
	 * @param fileOpenTxt0			地盤のTINファイル
	 * @param fileOpenTxt1			樹木のTINファイル
	 * @param triPointTileDxf		範囲指定のポリゴンのDXFファイル
	 * @param triPointTileShp		範囲指定のポリゴンのシェープファイル
	 * @param fileSaveMeh			出力するメッシュファイル
	 * @param fileSaveCsv			出力するCSVファイル
	 * @param fileSaveShp			出力するシェープファイル
	 * @param statisticsInfoOver	統計情報。標高差が制限値より大きい(制限値指定時)
	 * @param statisticsInfoUnder	統計情報。樹木の標高値が地盤の標高値より小さい
	 * @param statisticsInfoMisc	統計情報。その他
	 * @param confirmCheckInfo		確認が必要な情報
	 * @param rect3d				全メッシュのデータ範囲
	 */
	private void processTxtFile(File fileOpenTxt0, File fileOpenTxt1,				//	indata
								TriPointTile triPointTileDxf, 				//	indata
								TriPointTile triPointTileShp, 				//	indata
								File fileSaveMeh, File fileSaveCsv,				//	output
								File fileSaveShp,								//	output
								CheckInfo statisticsInfoOver,					//	indata & output
								CheckInfo statisticsInfoUnder,					//	indata & output
								CheckInfo statisticsInfoMisc,					//	indata & output
								CheckInfo confirmCheckInfo,						//	indata & output
								Rect3d rect3d) {		//	indata & output
		
		// The sheet extent comes only from the ground file's body name and the map level; a name
		// that does not resolve skips the pair with a warning.
		int mapLevel = tinTxtToGridMeh0Dialog.getMapLevel();
		String bodyName = StringUtil.getBodyName(fileOpenTxt0.getName());
		Rect2d rectSource = SheetUtil.getSheetRect(bodyName, mapLevel);
		if (rectSource == null) {
			landReport.report(Reportable.WARNING, fileOpenTxt0.getAbsolutePath() + "のファイル名から地図情報レベル=" + mapLevel + "での図郭の範囲が特定できません");
			return;
		}
		
		// If either TIN cannot be read, the pair is skipped before any output file is created.
		TriPointTile triPointTile0 = TINTxtReader.createTriPointTile(fileOpenTxt0, landReport);
		if (triPointTile0 == null) {
			return;
		}
		
		TriPointTile triPointTile1 = TINTxtReader.createTriPointTile(fileOpenTxt1, landReport);
		if (triPointTile1 == null) {
			return;
		}
		
		// The overall range is widened here, before writing, so it still includes this pair even
		// if its outputs are later deleted.
		rect3d.expand(triPointTile0.getRect3d());
		rect3d.expand(triPointTile1.getRect3d());
		
		//	シェープファイル
		SHPData shpData = null;
		if (fileSaveShp != null) {
			// Records are collected in memory during writeGrid and written to disk only after the
			// grid has succeeded.
			shpData = createShpData(fileSaveShp);
		}
		
		// Stays 0 when the output files cannot be opened, which also suppresses the shapefile
		// write below.
		int countSave = 0;
		try {
			FileOutputStream fosMeh = new FileOutputStream(fileSaveMeh);
			FileOutputStream fosCsv = new FileOutputStream(fileSaveCsv);

			BufferedOutputStream bosMeh = new BufferedOutputStream(fosMeh);
			BufferedOutputStream bosCsv = new BufferedOutputStream(fosCsv);

			PrintStream printStreamMeh = new PrintStream(bosMeh);
			PrintStream printStreamCsv = new PrintStream(bosCsv);
			
			countSave = writeGrid(fileOpenTxt0, triPointTile0, triPointTile1,
					triPointTileDxf, triPointTileShp, rectSource,
					printStreamMeh, printStreamCsv, shpData,
					statisticsInfoOver, statisticsInfoUnder, statisticsInfoMisc, confirmCheckInfo);

			// Closing flushes the buffered streams; this must happen before the files are reported
			// or deleted.
			printStreamMeh.close();
			printStreamCsv.close();
			
			// Zero means no ground point was sampled or no grid point fell inside a given area
			// polygon, and then both files are removed.
			if (countSave > 0) {
				landReport.reportSave(fileSaveMeh);
				landReport.reportSave(fileSaveCsv);
				appMediator.showReportLastRow();
			} else {
				fileSaveMeh.delete();
				fileSaveCsv.delete();
			}
		} catch (FileNotFoundException e) {
			Chk.wrt("TINTxtToGridMeh0Action::process02 FileNotFoundException [" + fileSaveCsv.getAbsolutePath() + "]");
			landReport.report(Reportable.WARNING, fileSaveMeh.getAbsolutePath() + " " + fileSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
		}
		
		if (countSave > 0) {
			if (shpData != null && shpData.hasAliveShape()) {
				// Partial writing is requested exactly when no license is set.
				boolean filePartially = hasLicense == false;		//	ライセンス未設定の場合に一部のデータしか保存しない
				SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 3, -1, false, appMediator.getLandReport(), filePartially);
			}
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * メッシュファイル作成処理
	 * @param fileOpenTxt0			地盤のTINファイル
	 * @param triPointTile0			地盤TINデータ
	 * @param triPointTile1			樹木TINデータ
	 * @param triPointTileDxf		範囲指定のポリゴンのDXFファイル
	 * @param triPointTileShp		範囲指定のポリゴンのシェープファイル
	 * @param rectSource			図郭の範囲(単位メートル)
	 * @param printStreamMeh		メッシュファイルの出力ストリーム
	 * @param printStreamCsv		CSVファイルの出力ストリーム
	 * @param shpData				シェープファイルのデータ 
	 * @param statisticsInfoOver	統計情報。標高差が制限値より大きい(制限値指定時)
	 * @param statisticsInfoUnder	統計情報。樹木の標高値が地盤の標高値より小さい
	 * @param statisticsInfoMisc	統計情報。その他
	 * @param confirmCheckInfo		確認が必要な情報
	 * @return 地盤のメッシュ点数
	 */
	private int writeGrid(File fileOpenTxt0, TriPointTile triPointTile0, TriPointTile triPointTile1,	//	indata
						TriPointTile triPointTileDxf, 						//	indata
						TriPointTile triPointTileShp, 						//	indata
						Rect2d rectSource,									//	indata				
						PrintStream printStreamMeh, PrintStream printStreamCsv,			//	ouput
						SHPData shpData,									//	ouput
						CheckInfo statisticsInfoOver,					//	indata & output
						CheckInfo statisticsInfoUnder,					//	indata & output
						CheckInfo statisticsInfoMisc,					//	indata & output
						CheckInfo confirmCheckInfo) {		//	indata & output
		double	elevationCorrection0, elevationCorrection1;
		boolean addHeaderRow;
		double	maxDif;
		
		Chk.wrt("TINTxtToGridMeh0Action::process03 fileOpenTxt0 " + fileOpenTxt0.getAbsolutePath());
		
		// The grid spacing is read from the dialog in the same units as the sheet extent.
		double samplingPitch = tinTxtToGridMeh0Dialog.getSamplingPitch();
		
		//	図郭の左下の座標から、サンプリング間隔で調査する
		double dMinX = rectSource.minX;
		double dMinY = rectSource.minY;
		// The count is the floor of width/pitch, with 0.001 absorbing floating error; a 300 wide
		// sheet at pitch 0.5 gives 600 even if the division yields 599.9999.
		int countX = (int) ((rectSource.maxX - rectSource.minX) / samplingPitch + 0.001);
		int countY = (int) ((rectSource.maxY - rectSource.minY) / samplingPitch + 0.001);
		// Base-0 sampling puts nodes on the sheet corner and includes both edges (601 points from
		// minX); otherwise it samples cell centres (600 points from minX+0.25).
		if (tinTxtToGridMeh0Dialog.isSamplingBaze0()) {
			countX++;
			countY++;
		} else {
			dMinX += samplingPitch / 2;
			dMinY += samplingPitch / 2;
		}
		// .meh header: X count, Y count, first X, first Y, pitch.
		String headerString = countX + "," + countY + "," + Fmt.fmt(dMinX, DECIMAL_PLACE) + "," + Fmt.fmt(dMinY, DECIMAL_PLACE) + "," + samplingPitch; 
		printStreamMeh.println(headerString);
		
		// The CSV column header is optional; the data columns are the same either way.
		addHeaderRow = tinTxtToGridMeh0Dialog.isAddHeaderRow();
		if (addHeaderRow) {
			printStreamCsv.println("X座標(数学)"
						+ "," + "Y座標(数学)"
						+ "," + "Z(地盤標高)"
						+ "," + "Z(樹木標高)"
						+ "," + "樹高"
					);
		}
		
		elevationCorrection0 = tinTxtToGridMeh0Dialog.getElevationCorrection0();
		elevationCorrection1 = tinTxtToGridMeh0Dialog.getElevationCorrection1();
		maxDif = tinTxtToGridMeh0Dialog.getMaxDifference();
		
		// Extent of this file's grid, used to draw the confirmation box.
		Rect3d rect3dFile = new Rect3d();
		String bodyName = StringUtil.getBodyName(fileOpenTxt0.getName());
		
		// A single point is reused; getElevationOnTin sets its z on success, and z is read right
		// after each hit.
		Point3d point3d = new Point3d();
		int countPoint0 = 0;
		int countPoint1 = 0;
		int countInTriDxf = 0;
		int countInTriShp = 0;
		// The outer loop is X, so each .meh line holds one column of X with countY pairs of
		// ground,tree for increasing Y.
		for (int mx = 0; mx < countX; mx++) {
			double x = dMinX + samplingPitch * mx;
			for (int my = 0; my < countY; my++) {
				double y = dMinY + samplingPitch * my;
				
				// Area polygons only count hits, and the count is checked after the whole grid is
				// written.
				if (triPointTileDxf != null) {
					if (triPointTileDxf.isInTriangle(x, y)) {
						countInTriDxf++;
					}
				}
				
				if (triPointTileShp != null) {
					if (triPointTileShp.isInTriangle(x, y)) {
						countInTriShp++;
					}
				}
				
				// Expanded with X/Y even where there is no ground, so the confirmation box covers
				// the whole grid.
				rect3dFile.expand(x, y);
				
				point3d.x = x;
				point3d.y = y;
				double elevation0 = ELEVATION_UNKNOWN;
				double elevation1 = ELEVATION_UNKNOWN;
				boolean exists0 = false;
				boolean exists1 = false;
				// Elevations are corrected by the dialog offsets before any check, so checks and
				// outputs use corrected values.
				if (triPointTile0.getElevationOnTin(point3d) == true) {	//	地盤が存在
					elevation0 = point3d.z + elevationCorrection0;
					countPoint0++;
					exists0 = true;
					rect3dFile.expand(x, y, elevation0);
					
					// A negative corrected ground elevation is only reported in misc; it is still
					// written.
					if (elevation0 < 0) {
						Chk.wrt("TINTxtToGridMeh0Action::process03 minus ground " + elevation0);

						Point3d pointInfo = new Point3d(x, y, elevation0);
						
						consecutiveMisc++;
						String infoKey = bodyName
								+ " 地盤のマイナス標高=" + Fmt.fmt(elevation0, 3)
								+ " " + Fmt.getCoord(pointInfo, false);
						statisticsInfoMisc.addInfo(consecutiveMisc, infoKey, pointInfo, pointInfo);
					}
					// Tree elevation is looked up only where ground exists; tree-only points are
					// just logged and written as unknown.
					if (triPointTile1.getElevationOnTin(point3d) == true) {	//	樹木が存在
						elevation1 = point3d.z + elevationCorrection1;
						// The shape record gets the unclamped tree elevation, so a tree below
						// ground becomes an orange downward segment.
						if (shpData != null) {
							addRecord(x, y, elevation0, elevation1, maxDif, shpData);
						}
						
						if (elevation1 < 0) {
							Chk.wrt("TINTxtToGridMeh0Action::process03 minus tree height " + elevation1);
	
							Point3d pointInfo = new Point3d(x, y, elevation1);
							
							consecutiveMisc++;
							String infoKey = bodyName
									+ " 樹木のマイナス標高=" + Fmt.fmt(elevation1, 3)
									+ " " + Fmt.getCoord(pointInfo, false);
							statisticsInfoMisc.addInfo(consecutiveMisc, infoKey, pointInfo, pointInfo);
						}
						// Over and under are tested on the difference before clamping.
						double elevationDif = elevation1 - elevation0;
						if (elevationDif > maxDif) {
							Chk.wrt("TINTxtToGridMeh0Action::process03 over difference " + elevationDif);
							
							Point3d pointInfo = new Point3d(x, y, elevation1);
							Polyline3d polyline3d = new Polyline3d(2);
							polyline3d.add(x, y, elevation0);
							polyline3d.add(x, y, elevation1);
							
							consecutiveOver++;
							String infoKey = bodyName
									+ " 樹木の高さが制限値より高い 高さ=" + Fmt.fmt(elevationDif, 3)
									+ " 地盤=" + Fmt.fmt(elevation0, 3)
									+ " 樹高=" + Fmt.fmt(elevation1, 3)
									+ " " + Fmt.getCoord(pointInfo, false);
							statisticsInfoOver.addInfo(consecutiveOver, infoKey, polyline3d, pointInfo, polyline3d);
						}
						// Reported first and then clamped: ground 12.3 with tree 12.1 logs 0.2
						// lower, and both values are then written as 12.3.
						if (elevation1 < elevation0) {
							Chk.wrt("TINTxtToGridMeh0Action::process03 tree height " + elevation1 + " is lower than ground " + elevation0);
							Point3d pointInfo = new Point3d(x, y, elevation1);
							Polyline3d polyline3d = new Polyline3d(2);
							polyline3d.add(x, y, elevation0);
							polyline3d.add(x, y, elevation1);
							
							consecutiveUnder++;
							String infoKey = bodyName
									+ " 樹木の標高=" + Fmt.fmt(elevation1, 3)
									+ "が地盤の標高=" + Fmt.fmt(elevation0, 3)
									+ "より" + Fmt.fmt(elevation1 - elevation0, 3) + "低い"
									+ " " + Fmt.getCoord(pointInfo, false);
							statisticsInfoUnder.addInfo(consecutiveUnder, infoKey, polyline3d, pointInfo, polyline3d);
						}
						if (elevation1 < elevation0) {
							elevation1 = elevation0;
						}
						countPoint1++;
						exists1 = true;
						rect3dFile.expand(x, y, elevation1);
					} else {
						// With no tree the tree value equals the ground, so the written height is
						// zero.
						elevation1 = elevation0;
					}
				} else if (triPointTile1.getElevationOnTin(point3d) == true) {	//	樹木が存在
					Chk.wrt("TINTxtToGridMeh0Action::process03 tree only");
				}
				// The difference is taken from values rounded to one decimal so the CSV height
				// matches its printed columns: 10.04 and 15.06 give 10.0 and 15.1, so 5.1, not
				// 5.0.
				String fmt0 = Fmt.fmt(elevation0, 1);
				String fmt1 = Fmt.fmt(elevation1, 1);
				double rounded0 = StringUtil.parseDouble(fmt0);
				double rounded1 = StringUtil.parseDouble(fmt1);
				double dif = exists1 ? rounded1 - rounded0 : 0;	//	樹木がない場合は、標高値は地盤と同じなので、差は0で固定
				
				// The first pair of a column has no leading comma; every pair adds two values.
				if (my == 0) {
					printStreamMeh.print(Fmt.fmt(elevation0, 1) + "," + Fmt.fmt(elevation1, 1));
				} else {
					printStreamMeh.print("," + Fmt.fmt(elevation0, 1) + "," + Fmt.fmt(elevation1, 1));
				}
				
				// Only points with ground go to the CSV, while the .meh contains every grid point.
				if (exists0) {	//	樹木がなくても地盤があるときは保存する
					printStreamCsv.println(Fmt.fmt(x, DECIMAL_PLACE)
							+ "," + Fmt.fmt(y, DECIMAL_PLACE)
							+ "," + Fmt.fmt(elevation0, 1)
							+ "," + Fmt.fmt(elevation1, 1)
							+ "," + Fmt.fmt(dif, 1)
						);
				}
			}
			printStreamMeh.println();
		}
		// Both area checks run after all output has been written; returning 0 makes processTxtFile
		// delete the files.
		if (triPointTileDxf != null && countInTriDxf == 0) {
			landReport.report(Reportable.ATTENTION,
					fileOpenTxt0.getName() + " 範囲指定のDXFファイルの範囲内にメッシュ点がありません");
			return 0;
		}
		if (triPointTileShp != null && countInTriShp == 0) {
			landReport.report(Reportable.ATTENTION,
					fileOpenTxt0.getName() + " 範囲指定のシェープファイルの範囲内にメッシュ点がありません");
			return 0;
		}
		
		landReport.report(Reportable.REPORT, "   地盤のメッシュ点数=" + countPoint0);
		landReport.report(Reportable.REPORT, "   樹木のメッシュ点数=" + countPoint1);
		
		// consecutiveConfirm is inherited, so confirm entries are numbered across all files and
		// actions that share it.
		if (countPoint0 > 0) {
			consecutiveConfirm++;
			// The confirm entry shows the file's grid extent as a box, placed at its centre.
			Polyline3d polyline3d = rect3dFile.createPolyline3dBox1();
			Point3d p3d = new Point3d(
					(rect3dFile.minX + rect3dFile.maxX) / 2,
					(rect3dFile.minY + rect3dFile.maxY) / 2,
					(rect3dFile.minZ + rect3dFile.maxZ) / 2
					);
			confirmCheckInfo.addInfo(consecutiveConfirm,
					StringUtil.getBodyName(fileOpenTxt0.getName())
					+ " 地盤のメッシュ点数=" + countPoint0
					+ " 樹木のメッシュ点数=" + countPoint1
					, polyline3d, p3d, polyline3d);
		}
		
		// The ground point count decides in processTxtFile whether the outputs are kept.
		return countPoint0;
	}
	
	/**
	 * シェープファイルのデータを作成する
	 * @param fileShp	保存用のシェープファイルのオブジェクト
	 * @return シェープファイルのデータ
	 */
	private SHPData createShpData(File fileShp) {
		// Two attribute fields: a numeric elevation difference and a character colour name.
		int fieldCount = 2;
		String[]			fieldName			= new String[fieldCount];
		char[]				fieldFormat			= new char[fieldCount];
		int[]				fieldLength			= new int[fieldCount];
		int[]				decimalCount		= new int[fieldCount];
		int[]				decimalPlace		= null;
		int[]				indexMarkFormatY	= null;
		
		int iField = 0;
		fieldName[iField]		= FIELD_NAME_ELEVATION_DIFF;
		fieldFormat[iField]		= 'N';
		fieldLength[iField]		= 10;
		decimalCount[iField]	= DECIMAL_PLACE;
		iField++;
		fieldName[iField]		= FIELD_NAME_COLOR;
		fieldFormat[iField]		= 'C';
		fieldLength[iField]		= 10;
		decimalCount[iField]	= 0;
		iField++;
		
		SHPData shpData = new SHPData(
				13
				, fileShp.getName()
				, fileShp.getAbsolutePath()
				, fieldName
				, fieldFormat
				, fieldLength
				, decimalCount
				, decimalPlace
				, indexMarkFormatY
				, landReport
				);
		// The data is made editable here, before addRecord appends any record to it.
		shpData.setEditable();
		
		return shpData;
	}
	
	/**
	 * シェープファイルにポリラインを追加する
	 * @param x 			X座標
	 * @param y 			Y座標
	 * @param elevation0	地盤の標高
	 * @param elevation1	樹木の標高
	 * @param maxDif		最大差
	 * @param shpData		シェープファイルのデータ
	 */
	private void addRecord(double x, double y, double elevation0, double elevation1, double maxDif, SHPData shpData) {
		//	高さの差の表示色
		//	黄：0m以上1m未満
		//	緑：1m以上
		//	橙：最大差より大きい及び0 未満
		double difElevation = elevation1 - elevation0;
		String color;
		// The limit is tested first, so with maxDif 0.5 a difference of 0.8 is orange, not yellow;
		// negative differences are also orange.
		if (difElevation > maxDif) {
			color = "orange";
		} else if (difElevation >= 1) {
			color = "green";
		} else if (difElevation >= 0) {
			color = "yellow";
		} else {
			color = "orange";
		}
		
		// Each record holds one two-point vertical polyline from the ground elevation up to the
		// tree elevation at the grid point.
		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_DIFF , Fmt.fmt(difElevation, 3), landReport);
		shpRecord.setAttributeMisc(FIELD_NAME_COLOR, color, landReport);
		
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x, y, elevation0);
		polyline3d.add(x, y, elevation1);
		shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));							
		shpData.addRecord(shpRecord);
	}
}
