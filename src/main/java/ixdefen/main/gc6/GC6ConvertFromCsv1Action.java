/*
 * Builds a triangulated surface (TIN) from a point-cloud text file, or from every csv/txt/dat file
 * in a folder, and saves it as any mix of TIN text, KMZ sheet outlines and a gc6 file.
 * processDialog shows a dialog whose settings every later step reads. process00 then runs through
 * process01 and process02, which check the output folders and the input path and call process03
 * once per input file. process03 reads the points and reports their extent. It then has process04
 * build one TIN per level-25 map sheet into DataSet entries, merges those along sheet boundaries
 * and writes the requested outputs. processDialog must have run before process00, since the dialog
 * field is created there.
 */
package ixdefen.main.gc6;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.TriPointCheckerUtil;
import ixdefen.file.gc6.GC6Define;
import ixdefen.file.gc6.GC6SaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.ortho.OrthoData;
import ixdefen.file.ortho.OrthoDataUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * The public constructor fixes the measuring equipment to the mobile mapping system; subclasses
 * can supply another menu name and equipment through the protected constructor.
 */
public class GC6ConvertFromCsv1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "CSVからTIN作成(モービルマッピングシステム)";
	
	/**
	 * Passed as the scale ratio to the high-density TIN build in process04, so each sheet is
	 * triangulated at 1/100.
	 */
	private static final double SCALINE_RATIO_100 = 100.0;	// 縮尺
	
	/**
	 * Of these map levels, only 2500 (a sheet list written to the report) and 25 (the sheets used
	 * for TIN building and the level given to the gc6 file) are used in this class.
	 */
	private static final int MAP_LEVEL_02500 = 2500 ;
	private static final int MAP_LEVEL_01000 = 1000 ;
	private static final int MAP_LEVEL_00500 = 500 ;
	private static final int MAP_LEVEL_00250 = 250 ;
	private static final int MAP_LEVEL_00100 = 100 ;
	private static final int MAP_LEVEL_00050 = 50 ;
	private static final int MAP_LEVEL_00025 = 25 ;
	private static final int MAP_LEVEL_00010 = 10 ;
	private static final int MAP_LEVEL_00005 = 5 ;
	
	/**
	 * Each sheet rectangle is widened on every side by this multiple of the maximum edge length
	 * before points are picked. For example, a max edge of 5.0 gives an offset of 10.0, so a 100 x
	 * 100 sheet selects points from a 120 x 120 area.
	 */
	private static final double EXPAND_OFFSET_RATIO_2 = 2.0;
	
	/**
	 * Created on the first processDialog call and reused afterwards; it is null until then, and
	 * process02, process03 and process04 all read their settings from it.
	 */
	private GC6ConvertFromCsv1Dialog gc6ConvertFromCsv1Dialog;
	
	/** 計測機器 (GC6Define.MEASURING_EQUIPMENNT_*) */
	private final String measuringEquipment;
	
	public GC6ConvertFromCsv1Action(boolean enabled, AppMediator appMediator) {
		this(MENU_NAME, GC6Define.MEASURING_EQUIPMENNT_MOBIL_MAPPING_SYSTEM, enabled, appMediator);
	}
	
	/**
	 * 計測機器を指定するコンストラクタ
	 * @param menuName メニュー名
	 * @param measuringEquipment 計測機器 (GC6Define.MEASURING_EQUIPMENNT_*)
	 */
	protected GC6ConvertFromCsv1Action(String menuName, String measuringEquipment, boolean enabled, AppMediator appMediator) {
		super(menuName, enabled, appMediator);
		// Kept for the gc6 save, where it is written as the measuring equipment.
		this.measuringEquipment = measuringEquipment;
	}
	
	
	@Override
	public boolean processDialog() {
		
		// ライセンス処理
		this.hasLicense = true;
		if (!hasLicense) {
			// Declining the confirmation aborts before the dialog is shown; accepting continues,
			// and the TIN text writer is told the license state through hasLicense.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部の三角ポリゴンがTIN(.txt)へ保存されません(.gc6へは全て保存します)")) {
				return false;
			}
		}
		
		// ダイアログの表示
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call builds, packs and centres the dialog; later calls just re-initialize
		// it, so the size and position the user left are kept.
		if ( gc6ConvertFromCsv1Dialog == null ) {
			gc6ConvertFromCsv1Dialog = new GC6ConvertFromCsv1Dialog(menuName, appMediator);
			gc6ConvertFromCsv1Dialog.initialize();
			gc6ConvertFromCsv1Dialog.pack();
			gc6ConvertFromCsv1Dialog.setLocationToCenter(landFrame);
		} else {
			gc6ConvertFromCsv1Dialog.initialize();
		}
		// isOK is read once setVisible returns, and only an OK result lets processing go on.
		gc6ConvertFromCsv1Dialog.setVisible(true);
		
		// OKならtrueを返す
		if (!gc6ConvertFromCsv1Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		
		// process00 returns true even when a file could not be read or produced no triangles; such
		// cases reach the user only through report rows and warning dialogs.
		process01(checkInfo, confirmInfo, rect3d);
		
		// 呼び元へtrueを返す
		return true;
	}
	
	
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		
		process02(checkInfo, confirmInfo, rect3d);
	}
	
	
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		// 中間データ
		File dirMiddle = null;
		// Each of the four output folders follows the same rule: an empty or null path means that
		// output is not wanted, and a path that does not exist is reported as a warning and its
		// output is skipped, without stopping the run.
		String dirNameMiddle = gc6ConvertFromCsv1Dialog.getSaveTinTxt0();
		if ( dirNameMiddle != null && dirNameMiddle.length() > 0 ) {
			// 指定ありの場合は、存在確認をする
			dirMiddle = new File(dirNameMiddle);
			boolean exists = dirMiddle.exists();
			if (!exists) {
				// 無ければエラー
				landReport.report(Reportable.WARNING, "中間データの保存フォルダ「" + dirMiddle.getAbsolutePath() + "」がありません");
				appMediator.showReportLastRow();
				dirMiddle = null;
			}
		}
		
		// 保存TIN
		File dirTxt = null;
		String dirNameTxt = gc6ConvertFromCsv1Dialog.getSaveTinTxt1();
		if ( dirNameTxt != null && dirNameTxt.length() > 0 ) {
			// 指定ありの場合は、存在確認をする
			dirTxt = new File(dirNameTxt);
			boolean exists = dirTxt.exists();
			if (!exists) {
				// 無ければエラー
				landReport.report(Reportable.WARNING, "TINの保存フォルダ「" + dirTxt.getAbsolutePath() + "」がありません");
				appMediator.showReportLastRow();
				dirTxt = null;
			}
		}
		
		// 保存GC6
		File dirGc6 = null;
		String dirNameGc6 = gc6ConvertFromCsv1Dialog.getSaveGc6();
		if ( dirNameGc6 != null && dirNameGc6.length() > 0 ) {
			// 指定ありの場合は、存在確認をする
			dirGc6 = new File(dirNameGc6);
			boolean exists = dirGc6.exists();
			if (!exists) {
				// 無ければエラー
				landReport.report(Reportable.WARNING, "GC6の保存フォルダ「" + dirGc6.getAbsolutePath() + "」がありません");
				appMediator.showReportLastRow();
				dirGc6 = null;
			}
		}
		
		// 保存KMZ
		File dirKmz = null;
		String dirNameKmz = gc6ConvertFromCsv1Dialog.getSaveKmz();
		if ( dirNameKmz != null && dirNameKmz.length() > 0 ) {
			// 指定ありの場合は、存在確認をする
			dirKmz = new File(dirNameKmz);
			boolean exists = dirKmz.exists();
			if (!exists) {
				// 無ければエラー
				landReport.report(Reportable.WARNING, "kmzの保存フォルダ「" + dirKmz.getAbsolutePath() + "」がありません");
				appMediator.showReportLastRow();
				dirKmz = null;
			}
		}
		
		// 同一XY(横位置が同じ)のZを捨てる条件
		boolean isHoldLower = gc6ConvertFromCsv1Dialog.isHoldLower();
		
		// The chosen settings are written to the report before any file is read, so every file
		// processed in this run shares them.
		landReport.report(Reportable.REPORT, "同一XY座標でのZ値の採り方 = " + (isHoldLower ? "低い方" : "高い方"));
		landReport.report(Reportable.REPORT, "三角ポリゴンの辺の最大長（水平） = " + gc6ConvertFromCsv1Dialog.getMaxEdigeLength());
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + gc6ConvertFromCsv1Dialog.getCoordSystemNumber());
		
		// A false isFileOrFolderFile means folder mode; every validation failure below shows a
		// warning and ends the whole run with nothing processed.
		if ( !gc6ConvertFromCsv1Dialog.isFileOrFolderFile() ) {
			// フォルダの場合
			File fileOrFolder;
			String pathName = gc6ConvertFromCsv1Dialog.getOpenCsv();	// フォルダ
			if (pathName == null || pathName.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			fileOrFolder = new File(pathName);
			if ( !fileOrFolder.exists() ) {
				appMediator.showWarningDialog("フォルダ["+pathName+"]がありません");
				return;
			}
			if ( !fileOrFolder.isDirectory() ) {
				appMediator.showWarningDialog("フォルダ["+pathName+"]はフォルダではありません");
				return;
			}
			
			// listFiles returns null on an I/O error, which is handled here the same way as an
			// empty folder.
			File[] samFiles = fileOrFolder.listFiles();
			if ( samFiles == null || samFiles.length == 0 ) {
				appMediator.showWarningDialog("フォルダ["+pathName+"]にファイルがありません");
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + fileOrFolder.getAbsolutePath());
			
			// フォルダ内の指定拡張子のファイルを探す
			String targetExt = "csv";	// 既定はCSV
			// The format checks run in order and a later match overwrites an earlier one, so dat
			// beats txt and txt beats csv if more than one flag is set; with none set the csv
			// default stays.
			if (gc6ConvertFromCsv1Dialog.isFormatCsv()) {
				targetExt = "csv";	// CSV
			}
			if (gc6ConvertFromCsv1Dialog.isFormatTxt()) {
				targetExt = "txt";	// TXT
			}
			if (gc6ConvertFromCsv1Dialog.isFormatDat()) {
				targetExt = "dat";	// DAT
			}
			ArrayList fileList = new ArrayList(samFiles.length);
			for (int ii = 0; ii < samFiles.length; ii++) {
				String sourceName = samFiles[ii].getName();
				if (StringUtil.isSameExtension(sourceName, targetExt)) {
					fileList.add(samFiles[ii]);
				}
			}
			if (fileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ["+pathName+"]には拡張子" + targetExt + "のファイルがありません");
				return;
			}
			// The raw list is copied into a typed File array before the loop.
			Object[] samArray1 = fileList.toArray();
			File[] samFiles1 = new File[samArray1.length];
			System.arraycopy(samArray1, 0, samFiles1, 0, samArray1.length);
			
			
			// フォルダ内のファイルを処理
			for (int ii = 0; ii < samFiles1.length; ii++) {
				File inputFile = samFiles1[ii];
				// Files are processed one after another with the same output folders. A file that
				// cannot be read is skipped inside process03, and the loop goes on to the next
				// one.
				process03(inputFile, dirMiddle, dirTxt, dirGc6, dirKmz, checkInfo, confirmInfo, rect3d);
				// A garbage collection is requested between files before the memory display is
				// refreshed.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			File inputFile;
			String pathName = gc6ConvertFromCsv1Dialog.getOpenCsv();
			if (pathName == null || pathName.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			inputFile = new File(pathName);
			if ( !inputFile.exists() ) {
				appMediator.showWarningDialog("ファイル[" + pathName + "]がありません");
				return;
			}
			if ( !inputFile.isFile() ) {
				appMediator.showWarningDialog("ファイル[" + pathName + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());
			
			process03(inputFile, dirMiddle, dirTxt, dirGc6, dirKmz, checkInfo, confirmInfo, rect3d);
		}
	}
	
	
	private void process03(File inputFile, File dirMiddle, File dirTxt, File dirGc6, File dirKmz, CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		this.measureString0 = "リード" + " "  + inputFile.getAbsolutePath();
		// Columns and the number of header rows come from the dialog. A null result means the file
		// could not be read, and this file is then skipped without writing any output.
		Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(inputFile, gc6ConvertFromCsv1Dialog.getColumnIndexMathX(), gc6ConvertFromCsv1Dialog.getColumnIndexMathY(), gc6ConvertFromCsv1Dialog.getColumnIndexMathZ(), true, 0.0, gc6ConvertFromCsv1Dialog.getHeaderRow() , this, landReport);
		if (point3s0 == null) {
			return ;
		}
		
		// 範囲確認
		Rect3d summary = new Rect3d();
		// summary grows to the bounding box of all points; its X, Y and Z ranges are reported and
		// also decide which sheets are generated.
		summary.expand(point3s0);

		landReport.report(Reportable.REPORT, "　東西 " + summary.minX + " " + summary.maxX + " 幅=" + (summary.maxX - summary.minX));
		landReport.report(Reportable.REPORT, "　南北 " + summary.minY + " " + summary.maxY + " 高さ=" + (summary.maxY - summary.minY));
		landReport.report(Reportable.REPORT, "　標高 " + summary.minZ + " " + summary.maxZ + " 標高差=" + (summary.maxZ - summary.minZ));
		
		Chk.wrt("GC6ConvertFromCsv1Action::process04 width = " + (summary.maxX - summary.minX));
		Chk.wrt("GC6ConvertFromCsv1Action::process04 height = " + (summary.maxY - summary.minY));
		
		int zoneNumber = gc6ConvertFromCsv1Dialog.getCoordSystemNumber();
		
		// 2500の図郭
		ArrayList splitSheetList = new ArrayList(100);
		ArrayList splitRect2dList = new ArrayList(100);
		boolean includeOneMax = false;
		// The level-2500 sheets are computed here only so that their names can be listed in the
		// report; the returned count gives how many list entries to print.
		int sheetSize = SheetUtil.calcSheetRect(zoneNumber, MAP_LEVEL_02500, includeOneMax, false, summary.minX, summary.minY, summary.maxX, summary.maxY, splitSheetList, splitRect2dList, landReport);
		landReport.report(Reportable.REPORT, "地図情報レベル2500の図郭");
		for (int ii = 0; ii < sheetSize; ii++) {
			landReport.report(Reportable.REPORT, " " + splitSheetList.get(ii));
		}
		appMediator.showReportLastRow();
		
		// process04 fills this list with one DataSet per level-25 sheet whose TIN survived every
		// step; it stays empty if no sheet did.
		ArrayList dataList = new ArrayList(10000);
		process04(inputFile, point3s0, summary, dirMiddle, dataList, checkInfo);

		
		// DataSet配列に変換
		if (!dataList.isEmpty()) {
			// Per-sheet rectangles and triangle arrays are unpacked into parallel arrays with the
			// same index so they can be merged into one triangle set at the sheet boundaries.
			Object[] samArray = dataList.toArray();
			DataSet[] dataSelArray = new DataSet[samArray.length];
			System.arraycopy(samArray, 0, dataSelArray, 0, samArray.length);
			
			Rect2d[] rect2dArray = new Rect2d[dataSelArray.length];
			TriPoint[][] triPointArray = new TriPoint[dataSelArray.length][];
			for (int ii = 0; ii < dataSelArray.length; ii++) {
				rect2dArray[ii] = dataSelArray[ii].rect2d;
				triPointArray[ii] = dataSelArray[ii].triPoint;
			}
			
			// シート境界 = 格子三角形にする
			TriPoint[] triPoint = TriPointCheckerUtil.mergeFromSheetTin(rect2dArray, triPointArray);
			
			// 結合結果の保存
			String sourceName = StringUtil.getBodyName(inputFile.getName());
			// A null merge result means no file is written for this input, whatever folders were
			// chosen.
			if (triPoint != null) {
				
				if (dirTxt != null) {
					File saveFile = new File(dirTxt, sourceName + ".txt");
					TINTxtWriterUtil.saveTinTxt(triPoint, saveFile, this.hasLicense, landReport);
					appMediator.showReportLastRow();
				}
				
				if (dirKmz != null) {
					File saveFile = new File(dirKmz, sourceName + ".kmz");
					// Each sheet becomes a closed outline of its original (unexpanded) rectangle,
					// raised to the highest Z among that sheet's triangles.
					Polyline3d[] polyline3d = new Polyline3d[dataSelArray.length];
					for (int ii = 0; ii < dataSelArray.length; ii++) {
						polyline3d[ii] = dataSelArray[ii].rect2d.createPolyline3d();
						polyline3d[ii].setZ(dataSelArray[ii].rect3dTriPoint.maxZ);
					}
					KMLSaveUtil.saveKmlFile(sourceName, polyline3d, zoneNumber, saveFile, landReport);
				}
				
				if (dirGc6 != null) {
					landReport.report(Reportable.REPORT, "gc6作成開始...");
					appMediator.showReportLastRow();
					
					// The ortho image is optional; with no tif path the gc6 file is saved with a
					// null OrthoData.
					OrthoData orthoData = null;
					String inputTif = gc6ConvertFromCsv1Dialog.getOpenTif();
					if (inputTif !=null && inputTif.length() > 0) {
						orthoData = OrthoDataUtil.createOrthoData(new File(inputTif), landReport);
					}
					
					File saveFile = new File(dirGc6, sourceName + ".gc6");
					TriPoint[] triPointForViewa = null;
					// The gc6 gets the merged triangles, the equipment given to the constructor,
					// the chosen coordinate zone and map level 25.
					GC6SaveUtil.saveGc6TinOnly(triPoint, triPointForViewa, orthoData, measuringEquipment, zoneNumber, MAP_LEVEL_00025, saveFile, this, landReport);
					appMediator.showReportLastRow();
				}
			}
		}
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * 一括処理(計測用のPoint3sから3次元TINを作成) 
	 * @param inputFile 入力ファイル
	 * @param point3s00 入力点群
	 * @param pointRect3d 入力点群の範囲
	 * @param dirMiddle 中間データの保存フォルダ(null可)
	 * @param dataList 図郭ごとの結果の格納先
	 * @param checkInfo 画面表示用の情報
	 */
	private void process04(File inputFile, Point3s[] point3s00, Rect3d pointRect3d, File dirMiddle, ArrayList dataList, CheckInfo checkInfo) {
		
		final double scale = SCALINE_RATIO_100;	// 縮尺1/100
		
		int coordSystemNumber = gc6ConvertFromCsv1Dialog.getCoordSystemNumber();
		boolean includeOneIntenger = false;
		// 25の図郭
		ArrayList splitSheetList = new ArrayList(100);
		ArrayList splitRect2dList = new ArrayList(100);
		boolean formatForFill = false;
		// Names and rectangles come back in two parallel lists, so index ii refers to the same
		// sheet in both.
		int sheetSize = SheetUtil.calcSheetRect(coordSystemNumber, MAP_LEVEL_00025, includeOneIntenger, formatForFill, pointRect3d.minX, pointRect3d.minY, pointRect3d.maxX, pointRect3d.maxY, splitSheetList, splitRect2dList, landReport);
		
		Chk.wrt("GC6ConvertFromCsv1Action::process04 sheet size=" + sheetSize);
		
		double maxEdigeLength = gc6ConvertFromCsv1Dialog.getMaxEdigeLength();
		// Worked value: a max edge of 3.0 widens every sheet by 6.0 on each side.
		double expandOffset = maxEdigeLength * EXPAND_OFFSET_RATIO_2;
		
		this.measureString0 = "TIN作成" + " " + inputFile.getName();
		// measureCountAll is set to the sheet count and measureCountCurrent to the 0-based sheet
		// index inside the loop.
		this.measureCountAll = sheetSize;
		for (int ii = 0; ii < sheetSize; ii++) {
			String sheetName = (String)splitSheetList.get(ii);
			this.measureCountCurrent = ii;
			this.measureString1 = (ii + 1) + " / " + sheetSize + " " + sheetName;
			
			// 計算用に範囲を拡張
			Rect2d rect2d0 = (Rect2d)splitRect2dList.get(ii);
			// The widened rectangle is used only to choose points; the stored result and the
			// display box use the original rect2d0.
			Rect2d rect2d = new Rect2d(rect2d0.minX - expandOffset, rect2d0.minY - expandOffset, rect2d0.maxX + expandOffset, rect2d0.maxY + expandOffset);
			
			// Every point is tested against every sheet, so the cost grows with points times
			// sheets; a point near a border can be picked for more than one sheet.
			ArrayList listWork00 = new ArrayList(point3s00.length);
			for (int jj = 0; jj < point3s00.length; jj++) {
				double dx = point3s00[jj].x;
				double dy = point3s00[jj].y;
				if (rect2d.isInside(dx, dy)) {
					listWork00.add(point3s00[jj]);
				}
			}
			// Empty sheets and sheets with fewer than 3 points are skipped, so they add no DataSet
			// and no check info.
			if ( listWork00.isEmpty() ) {
				continue;
			}
			Point3s[] point3s01 = Point3sUtil.systemArraycopy(listWork00);
			
			Chk.wrt("GC6ConvertFromCsv1Action::process04 ii=" + ii + "/" + sheetSize + " point3s1.length=" + Fmt.insertComma(point3s01.length) );
			
			// 3点未満ではTINを作成しない
			if (point3s01 == null || point3s01.length < 3) {
				continue;
			}
			
			// リアルタイムTINの作成
			boolean isLowerHoldOnly = gc6ConvertFromCsv1Dialog.isHoldLower();
			
			// 1/100の超高密度で処理
			double scaleRatio = scale;
			// isLowerHoldOnly picks whether the lower or the higher Z is kept when points share
			// the same XY. A null result skips the sheet.
			TriPoint[] triPoint0 = TINUtil.createPointTinHighDensity(point3s01, null, scaleRatio, isLowerHoldOnly, sheetName, appMediator.getLandFrame());
			if (triPoint0 == null) {
				continue;
			}
			
			// 長辺三角形を削除
			TriPoint[] triPoint1 = TriPointUtil.removeLongEdgeTriangle(triPoint0, maxEdigeLength);
			// Triangles with a horizontal edge longer than the maximum edge length are dropped; a
			// null result skips the sheet.
			if (triPoint1 == null) {
				continue;
			}
			
			// The Z range of the kept triangles is used for the KMZ outline height and the display
			// box. The DataSet stores a copy of the unexpanded sheet rectangle together with
			// triangles that may reach into the widened margin.
			Rect3d rect3dTriPoint = new Rect3d();
			rect3dTriPoint.expand(triPoint1);
			
			// インスタンス化
			dataList.add(new DataSet((Rect2d)rect2d0.clone(), triPoint1, rect3dTriPoint));	// オリジナル範囲
			
			// One intermediate file per sheet is named from the input body and the sheet name, so
			// points.csv with sheet S1 gives points_S1.txt.
			if (dirMiddle != null) {
				String sourceName = StringUtil.getBodyName(inputFile.getName());
				File saveFile = new File(dirMiddle, sourceName + "_" + sheetName + ".txt");
				TINTxtWriterUtil.saveTinTxt(triPoint1, saveFile, this.hasLicense, landReport);
			}

			// 画面表示
			Rect3d rect3d01 = new Rect3d(rect2d0.minX, rect2d0.minY, rect3dTriPoint.minZ, rect2d0.maxX, rect2d0.maxY, rect3dTriPoint.maxZ);
			// The display box spans the sheet's XY and the triangles' Z range. Check info is keyed
			// by the 1-based sheet index, so skipped sheets leave gaps in the numbering.
			Polyline3d checkInfoPolyline = rect3d01.createPolyline3dBox1();
			Point3d checkInfoPoint3d = rect3d01.createPoint3d();
			String sheetNameWork = (String)splitSheetList.get(ii);
			String comment = sheetNameWork + " 三角ポリゴン数=" + Fmt.insertComma(triPoint1.length);
			checkInfo.addInfo(ii + 1, comment, checkInfoPolyline, checkInfoPoint3d, checkInfoPolyline);
			landReport.report(Reportable.REPORT, comment);
		}
	}
	
	
	/**
	 * Holds one sheet's result for process03: the unexpanded sheet rectangle, its triangles and
	 * their 3D bounds.
	 */
	private class DataSet {

		Rect2d rect2d;
		TriPoint[] triPoint;
		Rect3d rect3dTriPoint;
		
		/**
		 * Keeps the references it is given; the caller passes a clone of the sheet rectangle, so
		 * later changes to the sheet list do not affect it.
		 */
		DataSet(Rect2d rect2d, TriPoint[] triPoint, Rect3d rect3d) {
			this.rect2d = rect2d;
			this.triPoint = triPoint;
			this.rect3dTriPoint = rect3d;
		}
	}
}
