/*
 * Compares two folders of LEM elevation grids of one grid size, a previous and a current survey,
 * and measures the elevation change at each grid-cell centre of every map sheet found in both
 * folders. processDialog gathers the settings. process00 then hands off to process01, which checks
 * the folders, finds the covering sheets and, when a SHP or DXF is given, repeats the work per
 * record with that record's polygon as a mask. process02 reads one sheet's two grids and walks its
 * cell centres. process03 samples both grids, skips masked or gray-image points, and feeds
 * per-code volume totals and optional SHP output.
 */
package ixdefen.main.lem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFFileToShpData;
import ixdefen.file.image.ImageWorldSet;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Menu action whose dialog field is created in processDialog and read throughout process01 and
 * process02, so processDialog must run before process00; the counters below are shared between the
 * per-sheet and per-point methods.
 */
public class LEMDiffFromLem2Action extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LEMとLEMの標高差2";
	private static final int MAP_LEVEL_2500 = 2500;
	/**
	 * Field that a SHP mask's DBF must contain; its value keys each record's totals and names its
	 * output files.
	 */
	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_LAYER = "LAYER";// DXF形式の場合
	private static final String NAME_ALTI_DIFF = "ALTI_DIFF";
	private static final String NAME_ALTI_PREV = "ALTI_PREV";
	private static final String NAME_ALTI_CURR = "ALTI_CURR";
	private static final String NAME_COLOR = "COLOR";
	/**
	 * Decimal places of the three numeric altitude fields in both output SHP layouts.
	 */
	private static final int DECIMAL_PLACE = 1;
	private LEMDiffFromLem2Dialog lemDiffFromLem2Dialog;
	/**
	 * Sequence number given to each sheet's info entry; reset at the start of process01 and raised
	 * once per sheet in process02.
	 */
	private int consecutive;
	/**
	 * Points dropped by the image gray test in the current sheet; reset in process02, raised in
	 * process03, reported per sheet when images are set.
	 */
	private int countSkipSnowWhite;

	/**
	 * コンストラクタ
	 */
	public LEMDiffFromLem2Action(AppMediator appMediator){
		super(MENU_NAME, appMediator);
	}

	/**
	 * 設定ダイアログを起動する。
	 */
	@Override
	public boolean processDialog(){
		
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call and reused afterwards;
		// initialize runs on every call to reset its values.
		if(lemDiffFromLem2Dialog == null){
			lemDiffFromLem2Dialog = new LEMDiffFromLem2Dialog(MENU_NAME, appMediator);
			lemDiffFromLem2Dialog.initialize();
			lemDiffFromLem2Dialog.pack();
			lemDiffFromLem2Dialog.setLocationToCenter(landFrame);
		}else{
			lemDiffFromLem2Dialog.initialize();
		}
		lemDiffFromLem2Dialog.setVisible(true);// モーダル表示
		// Returns false when the user does not confirm, so no processing starts.
		if(!lemDiffFromLem2Dialog.isOK()) return false;

		appMediator.messageToStatusbar(null);
		return true;
	}

	@Override
	public boolean process00(CheckInfo info, CheckInfo subInfo, Rect3d rectModel) {
		
		// Always returns true, even when process01 stops early; problems show up only as warning
		// dialogs or report lines.
		process01(info, rectModel);
		return true;
	}

	private void process01(CheckInfo info, Rect3d rect3dLem){
		
		// Both folders are filtered by this same grid size, and process02 reads it again for
		// sampling.
		double gridSize = lemDiffFromLem2Dialog.getGridSize();
		
		// LEM(旧)
		
		String lemPathPrev = lemDiffFromLem2Dialog.getLemPrev();
		if(lemPathPrev == null || lemPathPrev.length() == 0){
			appMediator.showWarningDialog("TINファイル(過去)のフォルダが指定されていません");
			return;
		}
		File lemPrevFolder = new File(lemPathPrev);
		if(!lemPrevFolder.exists()){
			appMediator.showWarningDialog("フォルダ[" + lemPathPrev + "]がありません");
			return;
		}
		if(!lemPrevFolder.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + lemPathPrev + "]はフォルダではありません");
			return;
		}
		File[] filesPrev = LEMFileUtil.listupLemFiles(lemPrevFolder, gridSize, landReport);
		if(filesPrev == null || filesPrev.length == 0){
			appMediator.showWarningDialog("フォルダ[" + lemPathPrev + "]にはグリッドのサイズが" + gridSize + "のlemフォルダではありません");
			return;
		}
	
		// LEM(現)
		
		String lemPathCurr = lemDiffFromLem2Dialog.getLemCurr();
		if(lemPathCurr == null || lemPathCurr.length() == 0){
			appMediator.showWarningDialog("TINファイル(現在)のフォルダが指定されていません");
			return;
		}
		File lemCurrFolder = new File(lemPathCurr);
		if(!lemCurrFolder.exists()){
			appMediator.showWarningDialog("フォルダ[" + lemPathCurr + "]がありません");
			return;
		}
		if(!lemCurrFolder.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + lemPathCurr + "]はフォルダではありません");
			return;
		}
		File[] filesCurr = LEMFileUtil.listupLemFiles(lemCurrFolder, gridSize, landReport);
		if(filesCurr == null || filesCurr.length == 0){
			appMediator.showWarningDialog("フォルダ[" + lemPathCurr + "]にはグリッドのサイズが" + gridSize + "のlemフォルダではありません");
			return;
		}
		
		// 全体の矩形を求める
		int coordinateSystem = LEMFileUtil.getCoordSystemNumber(filesCurr[0]);

		// Union of the sheet rectangles of both folders; files whose rectangle comes back null are
		// left out. The caller's rect3dLem grows alongside.
		Rect2d rect2dTotal = new Rect2d();
		for(int ii=0; ii<filesPrev.length; ++ii){
			Rect2d rect = LEMFileUtil.getSheetRect(filesPrev[ii], landReport);
			if(rect != null) {
				rect2dTotal.expand(rect);
				rect3dLem.expand(rect);
			}
		}
		for(int ii=0; ii<filesCurr.length; ++ii){
			Rect2d rect = LEMFileUtil.getSheetRect(filesCurr[ii], landReport);
			if(rect != null) {
				rect2dTotal.expand(rect);
				rect3dLem.expand(rect);				
			}
		}
		
		// Closed five-point outline, first corner repeated, at z -999.0 like the other outlines in
		// this file.
		Polyline3d bounds = new Polyline3d(5);
		bounds.add(rect2dTotal.minX, rect2dTotal.minY, -999.0);
		bounds.add(rect2dTotal.maxX, rect2dTotal.minY, -999.0);
		bounds.add(rect2dTotal.maxX, rect2dTotal.maxY, -999.0);
		bounds.add(rect2dTotal.minX, rect2dTotal.maxY, -999.0);
		bounds.add(rect2dTotal.minX, rect2dTotal.minY, -999.0);
		info.addInfo("全体の範囲", bounds,
				new Point3d(rect2dTotal.minX, rect2dTotal.minY, -999.0), bounds);
		
		// The line labelled survey X prints the Y range and the line labelled survey Y prints the
		// X range.
		landReport.report(Reportable.REPORT, "全体の範囲 測量X "+rect2dTotal.minY + " " + rect2dTotal.maxY);
		landReport.report(Reportable.REPORT, "全体の範囲 測量Y" + rect2dTotal.minX + " " + rect2dTotal.maxX);

		// 全体の矩形をカバーする図葉を求める
		ArrayList<String> nameList = new ArrayList<String>(10);
		ArrayList<Rect2d> unRotatedRectList = new ArrayList<Rect2d>(10);
		boolean isMap500 = false;
		boolean isMap250 = false;
		
		// Sheet names and their unrotated rectangles come back in matching order, and the sheet
		// loop relies on that pairing by index; a zero return ends the run.
		if(SheetUtil.calcSheetRect(coordinateSystem, MAP_LEVEL_2500, isMap500, isMap250, 
				rect2dTotal.minX, rect2dTotal.minY, rect2dTotal.maxX, rect2dTotal.maxY, nameList, unRotatedRectList, landReport) == 0){
			ErrorLog.println("LEMDiffFromLem2Action::process01 fail nameList " + rect2dTotal);
			return;
		}

		String nameFieldCode = null;// DBFのフィールドを指定する
		String code = null;// DBFの値、SHPがない場合はnull
		SHPData shpData = null;// 関係なければnull
		
		// SHPが指定されていればそれを開く。DXFなら変換も併せる
		
		{
			String shpPath = lemDiffFromLem2Dialog.getOpenShp();
			// A .shp mask must have an ID field; a .dxf is turned into polygons and keyed by
			// LAYER. Any other extension or a missing file leaves shpData null, and the whole
			// extent is processed once.
			if(shpPath != null && shpPath.length() > 0){
				File fileShp = new File(shpPath);
				if(fileShp.exists() && fileShp.isFile()){
					if(StringUtil.isSameExtension(fileShp.getName(), "shp")){
						shpData = SHPReadAction.readShpFile(fileShp, appMediator);
						if(shpData != null){
							nameFieldCode = FIELD_NAME_ID;// DBFのフィールド名はIDに固定
							if(!shpData.getDbfData().hasFieldName(FIELD_NAME_ID)){
								appMediator.showWarningDialog(MENU_NAME,
										shpData.getFileName() + "にはフィールド「ID」がありません");
								return;
							}
							landReport.report(Reportable.REPORT, shpData.getFileName() + "のレコード数=" + shpData.getRecordCountAlive());
						}
					}else if(StringUtil.isSameExtension(fileShp.getName(), "dxf")){
						// The DXF result is not checked here; a null result simply leaves recArray
						// null below.
						shpData = DXFFileToShpData.readDxfToPolygon(fileShp, true, landReport);
						nameFieldCode = FIELD_NAME_LAYER;
					}
				}
			}
		}
		
		// LEMの矩形出力ファイル
		 
		SHPData shpDataCurrRect = null;
		// Without a mask these two layers collect every sheet and are saved after the loop; with a
		// mask they are replaced per record below.
		String pathShpRect = lemDiffFromLem2Dialog.getSaveShpRect();
		if(pathShpRect != null && pathShpRect.length() > 0){
			shpDataCurrRect = createShpDataRect(new File(pathShpRect), landReport);
		}
		SHPData shpDataCurrVert = null;
		String pathShpVert = lemDiffFromLem2Dialog.getSaveShpVert();
		if(pathShpVert != null && pathShpVert.length() > 0){
			shpDataCurrVert = createShpDataVert(new File(pathShpVert), landReport);
		}

		appMediator.showReportLastRow();
						
		// JPGの設定があれば画素値を調べる

		ImageWorldSet[] worldSets = null;
		
		String jpgFolderPath = lemDiffFromLem2Dialog.getOpenJpg();
		// Images are optional; a folder with no jpg/jgw pairs ends the run, while a missing folder
		// is only logged and the gray test is skipped.
		if(jpgFolderPath != null && jpgFolderPath.length() > 0){
			File jpgFolder = new File(jpgFolderPath);
			if(jpgFolder.exists()){
				worldSets = ImageWorldSet.readImageFile("jpg", jpgFolder, landReport);
				if(worldSets == null){
					landReport.report("4フォルダ「"+jpgFolderPath + "」に.jpgと.jgwの組みがありません");
					return;
				}
			}else{
				landReport.report("4フォルダ「"+jpgFolderPath + "」がありません");
			}
		}

		// SHPが設定されていれば、レコードごとに範囲とポリゴンを求め、出力するshpDataCurrRect,shpDataCurrVertを作る
		// SHPがなければ一回だけ処理する
		
		HashMap areas = new HashMap();// codeをキーとした、データを数え上げる器
		consecutive = 0;
		
		SHPRecord[] recArray = (shpData != null) ? shpData.getRecordArrayAlive() : null;
		PolygonOutside[] polygonOutsideRecords = null;// レコードのポリゴン
	
		// Runs once per mask record, or exactly once without a mask, in which case the sheet list
		// computed for the whole extent is used.
		for(int iRect = 0; iRect < ((recArray != null) ? recArray.length : 1); ++iRect){	
		
			if(recArray != null){

				Rect2d rectSHP = recArray[iRect].getBoundingBox();

				// Sheets are recomputed from this record's bounding box, so only sheets touching
				// the record are read.
				nameList = new ArrayList(10);
				unRotatedRectList = new ArrayList(10);
				isMap500 = false;
				isMap250 = false;

				if(SheetUtil.calcSheetRect(coordinateSystem, MAP_LEVEL_2500, isMap500, isMap250, 
						rectSHP.minX, rectSHP.minY, rectSHP.maxX, rectSHP.maxY, nameList, unRotatedRectList, landReport) == 0){
					ErrorLog.println("LEMDiffFromLem2Action::process01 fail nameList " + rect2dTotal);
					continue;
				}

				// Polygon that process03 uses as the inclusion mask for this record's points.
				polygonOutsideRecords = recArray[iRect].createPolygonOutside();

				// 出力SHPをレコードごとに新規に作成する
				code = recArray[iRect].getAttributeString(nameFieldCode);
				
				if(pathShpRect != null && pathShpRect.length() > 0){
					int len = pathShpRect.length();
					String attributeValue = recArray[iRect].getAttributeString(nameFieldCode);
					// The last four characters are dropped as the extension: a save path of
					// out.shp and an ID of 12 give out-12.shp.
					String pathShpWrite = pathShpRect.substring(0, len - 4) + "-" + attributeValue + ".shp";
					
					shpDataCurrRect = createShpDataRect(new File(pathShpWrite), landReport);
				}
				if(pathShpVert != null && pathShpVert.length() > 0){
					int len = pathShpVert.length();
					String attributeValue = recArray[iRect].getAttributeString(nameFieldCode);
					String pathShpWrite = pathShpVert.substring(0, len - 4) + "-" + attributeValue + ".shp";
					
					shpDataCurrVert = createShpDataVert(new File(pathShpWrite), landReport);
				}

				// カレントとSHPレコードの情報ログ
				landReport.report(Reportable.REPORT, "範囲 "+nameFieldCode+"=["+code+"] "+(iRect+1)+"/"+recArray.length);

				appMediator.showReportLastRow();
			}
			
			{
				Object[] nameArray = nameList.toArray();
				for(int ii=0; ii<nameArray.length; ++ii){
					
					// Progress label such as a sheet name followed by 2/5.
					measureString0 = nameArray[ii] + " " + (ii+1) + "/" + nameArray.length;
					int lenNameCurrent = ((String)nameArray[ii]).length();
					
					File fileSelectPrev = null;// 同じ図葉名のファイル
					// Picks the first .lem file whose body name, ignoring case, starts with the
					// sheet name in its first seven characters; names shorter than the sheet name
					// are skipped, and a sheet missing from either folder is skipped.
					for(int jj=0; jj<filesPrev.length; ++jj){
						if(filesPrev[jj].isFile()){
							String nameFile = filesPrev[jj].getName();
							if(StringUtil.isSameExtension(nameFile, ".lem")){
								String nameLem = StringUtil.getBodyName(nameFile);
								if(nameLem.length() < lenNameCurrent) continue;
								if(nameLem.substring(0, 7).compareToIgnoreCase((String)nameArray[ii]) == 0){
									fileSelectPrev = filesPrev[jj];
									break;
								}
							}
						}
					}
					if(fileSelectPrev == null) continue;
					
					File fileSelectCurr = null;// 同じ図葉名のファイル
					for(int jj=0; jj<filesCurr.length; ++jj){
						if(filesCurr[jj].isFile()){
							String nameFile = filesCurr[jj].getName();
							if(StringUtil.isSameExtension(nameFile, ".lem")){
								String nameLem = StringUtil.getBodyName(nameFile);
								if(nameLem.length() < lenNameCurrent) continue;
								if(nameLem.substring(0, 7).compareToIgnoreCase((String)nameArray[ii]) == 0){// 小文字大文字は違う場合がある
									fileSelectCurr = filesCurr[jj];
									break;
								}
							}
						}
					}
					if(fileSelectCurr == null) continue;

					// The output layers and the areas map are filled in place by process02 and
					// process03.
					process02(fileSelectPrev, fileSelectCurr, rect2dTotal, unRotatedRectList.get(ii), polygonOutsideRecords, worldSets,
							code, (String)nameArray[ii], shpDataCurrRect, shpDataCurrVert, areas, info);
					appMediator.showReportLastRow();
				}
			}
			
			// 範囲となるSHPがある場合は、レコードごとにここで保存する
			if(recArray != null){
				
				// With a mask, each record's layers are saved once its sheets are done and then
				// set to null so the saves after the loop don't repeat them; layers with no live
				// shapes are not written.
				if(shpDataCurrRect!= null && shpDataCurrRect.hasAliveShape()){
					saveShpFile(shpDataCurrRect, landReport);
					shpDataCurrRect = null;
					appMediator.showReportLastRow();
				}
				if(shpDataCurrVert!= null && shpDataCurrVert.hasAliveShape()){
					saveShpFile(shpDataCurrVert, landReport);
					shpDataCurrVert = null;
					appMediator.showReportLastRow();
				}
			}			
			appMediator.showReportLastRow();
		}

		// 残りのSHPがあれば保存 全部で一つの場合もあるが、いずれにせよここ
		if(shpDataCurrRect!= null){
			if(shpDataCurrRect!= null && shpDataCurrRect.hasAliveShape())
				saveShpFile(shpDataCurrRect, landReport);
		}
		if(shpDataCurrVert!= null){
			if(shpDataCurrVert!= null && shpDataCurrVert.hasAliveShape())
				saveShpFile(shpDataCurrVert, landReport);
		}
		
		if(areas.isEmpty()) return;

		// Sorted by code through DataSetArea.compareTo, so rows come out in code order.
		Object[] arrayDatas = areas.values().toArray();// レイヤ名でソート
		Arrays.sort(arrayDatas);
		
		// Polygon columns are added only when the first sorted entry carries a polygon.
		boolean outside = ((DataSetArea)arrayDatas[0]).polygonOutsideRecord != null;

		String savePath = lemDiffFromLem2Dialog.getSaveCsv();
		PrintStream out = null;
		// A CSV that cannot be opened only logs a warning; the table still goes to the report.
		if(savePath != null && savePath.length() > 0){
			try{
				FileOutputStream fos = new FileOutputStream(new File(savePath));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				out = new PrintStream(bos);
			}catch(FileNotFoundException exception01){
				landReport.report(Reportable.WARNING, savePath + "を保存のため開くことができません");
				out = null;
			}
		}

		String line = "レイヤ,堆積量(立方メートル),侵食量(立方メートル),変動量(立方メートル),面積(平方メートル),平均堆積高(メートル),平均侵食高(メートル),平均変動量(メートル)";
		if(outside)
			line += ",ポリゴンの面積,面積の%";

		landReport.report(Reportable.REPORT, line);
		if(out != null)
			out.println(line);
		
		for(int ii=0; ii<arrayDatas.length; ++ii){
			DataSetArea dataSetArea = (DataSetArea)arrayDatas[ii];
			// Averages divide by areaCalc, which is positive for every entry because entries exist
			// only after an append. Example: plus 30, minus -10 over 100 m² gives 0.300, -0.100
			// and 0.200.
			line = "\"" + dataSetArea.layer + "\","
					+ Fmt.fmt(dataSetArea.plus, 0) + ","
					+ Fmt.fmt(dataSetArea.minus, 0) + ","
					+ Fmt.fmt(dataSetArea.plus + dataSetArea.minus, 0) + ","
					+ Fmt.fmt(dataSetArea.areaCalc, 0) + ","
					+ Fmt.fmt(dataSetArea.plus /dataSetArea.areaCalc, 3) + ","
					+ Fmt.fmt(dataSetArea.minus /dataSetArea.areaCalc, 3) + ","
					+ Fmt.fmt((dataSetArea.plus + dataSetArea.minus) /dataSetArea.areaCalc, 3);
			if(outside){
				if(dataSetArea.polygonOutsideRecord != null){
					double areaSHP = PolygonOutside.getArea(dataSetArea.polygonOutsideRecord);
					// Share of the polygon covered by counted cells: 750 m² counted in a 1000 m²
					// polygon gives 75.000.
					double areaRatio = dataSetArea.areaCalc / areaSHP * 100.0;
					line += "," + Fmt.fmt(areaSHP, 0) + "," + Fmt.fmt(areaRatio, 3);
				}
			}
			landReport.report(Reportable.REPORT, line);

			if(out != null)
				out.println(line);
		}
		if(out != null) out.close();
	}
	
	/**
	 * Handles one sheet: clips it to the overall extent, reads both grids, and sends every cell
	 * centre inside the clipped rectangle to process03.
	 */
	private void process02(File fileSelectPrev, File fileSelectCurr, Rect2d rect2dTotal, Rect2d rect2dUA,
			PolygonOutside[] polygonOutsideRecord, ImageWorldSet[] worldSets, String code, String nameMap,
			SHPData shpDataCurrRect, SHPData shpDataCurrVert, HashMap areas, CheckInfo info){
		
		LandReport landReport = appMediator.getLandReport();
		countSkipSnowWhite = 0;

		// Only the part of the sheet inside the overall extent is walked; a sheet that doesn't
		// meet it is skipped.
		Rect2d rect2dInt = rect2dTotal.getIntersection(rect2dUA);
		if(rect2dInt == null){//非回転矩形
			Chk.wrt("LEMDiffFromLem2Action::process02 null rect2dInt " + nameMap);
			return;
		}
		
		Polyline3d bounds = new Polyline3d(5);
		bounds.add(rect2dInt.minX, rect2dInt.minY, -999.0);
		bounds.add(rect2dInt.maxX, rect2dInt.minY, -999.0);
		bounds.add(rect2dInt.maxX, rect2dInt.maxY, -999.0);
		bounds.add(rect2dInt.minX, rect2dInt.maxY, -999.0);
		bounds.add(rect2dInt.minX, rect2dInt.minY, -999.0);
		
		{
			double px = rect2dInt.minX;
			double py = rect2dInt.minY;
			info.addInfo(++consecutive, nameMap,
					bounds, new Point3d(px, py, -999.0), bounds);
		}

		// measureCountAll is 1 while the files load and is then set to the grid point total.
		measureCountAll = 1;
		measureCountCurrent = 0;
		measureString1 = "read " + fileSelectCurr.getAbsolutePath();
		// A null read has already been reported, so the sheet is just skipped.
		RectGridXY rectGridXYCurr = LEMReadUtil.readLemFileToRectGridXY(fileSelectCurr, true, false, false,0, 0, landReport);
		if(rectGridXYCurr == null) return;// メッセージを出力済み
		
		// inputPrev *****
		measureString1 = "read " + fileSelectPrev.getAbsolutePath();
		RectGridXY rectGridXYPrev = LEMReadUtil.readLemFileToRectGridXY(fileSelectPrev, true, false, false,0, 0, landReport);
		if(rectGridXYPrev == null) return;// メッセージを出力済み

		Point4d uv = new Point4d();

		double gridSize = lemDiffFromLem2Dialog.getGridSize();
		
		double htfs = gridSize / 2.0;// グリッドの半分
		// Centres start half a cell past the first grid line at or above the minimum. Example:
		// minX 103.2, maxX 106.0 and grid 1.0 give realXStart 104.0 and countRealX 3, so px tries
		// 104.5 and 105.5 and stops at 106.5.
		double realXStart = Math.ceil(rect2dInt.minX / gridSize) * gridSize;// 格子の値
		double realYStart = Math.ceil(rect2dInt.minY / gridSize) * gridSize;
		int countRealX = (int)((rect2dInt.maxX - rect2dInt.minX) / gridSize) + 1;
		int countRealY = (int)((rect2dInt.maxY - rect2dInt.minY) / gridSize) + 1;
		
		measureString1 = null;
		// Used only as a progress total; the points actually visited can be fewer because of the
		// bounds checks.
		measureCountAll = countRealX * countRealY;// 処理する格子点の総数

		// Both loops run one step past their count and rely on the break once the centre leaves
		// the rectangle.
		for(int jj=0; jj<=countRealY; ++jj){

			double py;
			py = realYStart + jj * gridSize + htfs;// 格子の中心

			if(py < rect2dInt.minY) continue;
			if(py > rect2dInt.maxY) break;

			for(int ii=0; ii<=countRealX; ++ii){

				double px = realXStart + ii * gridSize + htfs;

				if(px < rect2dInt.minX) continue;
				if(px > rect2dInt.maxX) break;
				
				++measureCountCurrent;				
				
				process03(px, py, rectGridXYPrev, rectGridXYCurr, htfs,
						polygonOutsideRecord, worldSets, code, shpDataCurrRect, shpDataCurrVert, areas, uv);
			}// for(int ii*
		}// for(int jj*
		
		if(worldSets != null)
			landReport.report(Reportable.REPORT, "除外指定の画像ファイルにより除外した点数=" + countSkipSnowWhite);
	}
	
	/**
	 * Evaluates one cell centre and drops it silently on any failed test: outside the mask,
	 * outside either grid, or gray in the images.
	 */
	private void process03(double px, double py, RectGridXY rectGridXYPrev, RectGridXY rectGridXYCurr, double htfs,
			PolygonOutside[] polygonOutsideRecord, ImageWorldSet[] worldSets, String code, SHPData shpDataCurrRect, SHPData shpDataCurrVert, HashMap areas, Point4d uv){
		
		if(polygonOutsideRecord != null && polygonOutsideRecord.length > 0){
			if(!PolygonOutside.isInsideAngle(polygonOutsideRecord, px, py, true)) return;// 境界を含む
		}

		// inputPrev *****
		Point3d pIn = new Point3d(px, py, 0.0);
		// getAltitudeJust returns false outside a grid and otherwise leaves the altitude in pIn.z,
		// so z is copied before the same point is reused for the current grid.
		if(!rectGridXYPrev.getAltitudeJust(pIn)) return;//前のLEMレイヤの対象範囲外	

		double altiPrev = pIn.z;

		// inputCurr *****
		if(!rectGridXYCurr.getAltitudeJust(pIn)) return;// 現LEMレイヤの対象範囲外

		double altiCurr = pIn.z;

		// The image test runs only after both altitudes exist, so the skip count includes only
		// points with data in both grids.
		if(worldSets != null){
			if(ImageWorldSet.isColorGray(px, py, worldSets, 80, 40)){
				++countSkipSnowWhite;
				return;
			}
		}

		// Positive means the surface rose from the previous to the current survey.
		double altiDiff = altiCurr - altiPrev;

		if(code != null){

			DataSetArea area = (DataSetArea)areas.get(code);
			if(area == null){
				area = new DataSetArea(code, polygonOutsideRecord);
				areas.put(code, area);
			}
			// htfs times two is the grid size, the side of the square cell credited to this point.
			area.append(altiDiff, htfs * 2.0);
		}

		if(shpDataCurrRect != null){
			addRecordRect(px, py, htfs, altiDiff, altiPrev, altiCurr, code, shpDataCurrRect, appMediator);
		}
		if(shpDataCurrVert != null){
			addRecordVert(px, py, htfs, altiDiff, altiPrev, altiCurr, code, shpDataCurrVert, appMediator);
		}
		return;
	}
	
	/**
	 * Adds a square cell of side 2*htfs centred on the point, as a closed five-point ring at z
	 * -999.0, carrying the three altitudes and a colour class.
	 */
	private void addRecordRect(double px, double py, double htfs, double altiDiff, double altiPrev, double altiCurr, String code, SHPData shpData, AppMediator appMediator){
		LandReport landReport = appMediator.getLandReport();

		Polyline3d pl3dContour = new Polyline3d(5);
		pl3dContour.add(px - htfs, py - htfs, -999.0);
		pl3dContour.add(px - htfs, py + htfs, -999.0);
		pl3dContour.add(px + htfs, py + htfs, -999.0);
		pl3dContour.add(px + htfs, py - htfs, -999.0);
		pl3dContour.add(px - htfs, py - htfs, -999.0);

		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.setAttributeDouble(NAME_ALTI_DIFF, altiDiff);
		shpRecord.setAttributeDouble(NAME_ALTI_PREV, altiPrev);
		shpRecord.setAttributeDouble(NAME_ALTI_CURR, altiCurr);
		// Upper classes include their lower bound and lower classes exclude their upper bound: 2.0
		// is red, 0.5 pink, 0.49 gray, -0.5 yellow, -2.0 blue.
		if(altiDiff >= 2.0) shpRecord.setAttributeMisc(NAME_COLOR, "red", landReport);
		else if(altiDiff >= 1.0) shpRecord.setAttributeMisc(NAME_COLOR, "magenta", landReport);
		else if(altiDiff >= 0.5) shpRecord.setAttributeMisc(NAME_COLOR, "pink", landReport);
		else if(altiDiff > -0.5) shpRecord.setAttributeMisc(NAME_COLOR, "gray", landReport);
		else if(altiDiff > -1.0) shpRecord.setAttributeMisc(NAME_COLOR, "yellow", landReport);
		else if(altiDiff > -2.0) shpRecord.setAttributeMisc(NAME_COLOR, "cyan", landReport);
		else shpRecord.setAttributeMisc(NAME_COLOR, "blue", landReport);
		
		shpRecord.addElement(new SHPPolyline(pl3dContour, false, false, shpRecord));
		
		shpData.addRecord(shpRecord);
	}
	
	/**
	 * Adds one vertical 3D line at the point from the previous to the current altitude, with the
	 * same attributes and colour classes as addRecordRect.
	 */
	private void addRecordVert(double px, double py, double htfs, double altiDiff, double altiPrev, double altiCurr, String code, SHPData shpData, AppMediator appMediator){

		Polyline3d pl3dContour = new Polyline3d(2);
		pl3dContour.add(px, py, altiPrev);
		pl3dContour.add(px, py, altiCurr);

		SHPRecord shpRecord = shpData.createNewRecord();
		shpRecord.setAttributeDouble(NAME_ALTI_DIFF, altiDiff);
		shpRecord.setAttributeDouble(NAME_ALTI_PREV, altiPrev);
		shpRecord.setAttributeDouble(NAME_ALTI_CURR, altiCurr);
		if(altiDiff >= 2.0) shpRecord.setAttributeMisc(NAME_COLOR, "red", landReport);
		else if(altiDiff >= 1.0) shpRecord.setAttributeMisc(NAME_COLOR, "magenta", landReport);
		else if(altiDiff >= 0.5) shpRecord.setAttributeMisc(NAME_COLOR, "pink", landReport);
		else if(altiDiff > -0.5) shpRecord.setAttributeMisc(NAME_COLOR, "gray", landReport);
		else if(altiDiff > -1.0) shpRecord.setAttributeMisc(NAME_COLOR, "yellow", landReport);
		else if(altiDiff > -2.0) shpRecord.setAttributeMisc(NAME_COLOR, "cyan", landReport);
		else shpRecord.setAttributeMisc(NAME_COLOR, "blue", landReport);
		
		shpRecord.addElement(new SHPPolyline(pl3dContour, true, false, shpRecord));
		
		shpData.addRecord(shpRecord);
	}
	
	/**
	 * Layout of the cell-square output: three numeric altitude fields of width 6 and a
	 * 10-character colour name, in the names that the add methods set; no code or jyoriTokens
	 * arrays are passed.
	 */
	private SHPData createShpDataRect(File file, LandReport landReport){
		
		String[] names = new String[4];
		char[] types = new char[4];
		int[] lengths = new int[4];
		int[] decimals = new int[4];
		int[] codeNumbers = null;
		int[] jyoriTokens = null;
		
		int index =0;
		names[index] = NAME_ALTI_DIFF;
		types[index] = 'N';
		lengths[index] = 6;
		decimals[index] = DECIMAL_PLACE;
		++index;
		names[index] = NAME_ALTI_PREV;
		types[index] = 'N';
		lengths[index] = 6;
		decimals[index] = DECIMAL_PLACE;
		++index;
		names[index] = NAME_ALTI_CURR;
		types[index] = 'N';
		lengths[index] = 6;
		decimals[index] = DECIMAL_PLACE;
		++index;		
		names[index] = NAME_COLOR;
		types[index] = 'C';
		lengths[index] = 10;
		decimals[index] = 0;
		++index;

		// 5 = ポリゴン
		SHPData shpData = new SHPData(5, file.getName(), file.getAbsolutePath(),
				names, types, lengths, decimals, codeNumbers, jyoriTokens, landReport);
		// Made editable so records can be added before saving.
		shpData.setEditable();
		return shpData;
	}
	
	/**
	 * Same fields as createShpDataRect; only the shape type differs, so records from addRecordVert
	 * fit this layout.
	 */
	private SHPData createShpDataVert(File file, LandReport landReport){
		
		String[] names = new String[4];
		char[] types = new char[4];
		int[] lengths = new int[4];
		int[] decimals = new int[4];
		int[] codeNumbers = null;
		int[] jyoriTokens = null;
		
		int index =0;
		names[index] = NAME_ALTI_DIFF;
		types[index] = 'N';
		lengths[index] = 6;
		decimals[index] = DECIMAL_PLACE;
		++index;
		names[index] = NAME_ALTI_PREV;
		types[index] = 'N';
		lengths[index] = 6;
		decimals[index] = DECIMAL_PLACE;
		++index;
		names[index] = NAME_ALTI_CURR;
		types[index] = 'N';
		lengths[index] = 6;
		decimals[index] = DECIMAL_PLACE;
		++index;		
		names[index] = NAME_COLOR;
		types[index] = 'C';
		lengths[index] = 10;
		decimals[index] = 0;
		++index;

		// 13 = 3次元のポリライン
		SHPData shpData = new SHPData(13, file.getName(), file.getAbsolutePath(),
				names, types, lengths, decimals, codeNumbers, jyoriTokens, landReport);
		shpData.setEditable();
		return shpData;
	}
	
	private void saveShpFile(SHPData shpData, LandReport landReport){
		// Writes to the full path given when the layer was created, which is the per-record path
		// when a mask is used.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 1, -1, false, landReport, false);
		landReport.report(Reportable.REPORT, shpData.getFullName() + "を保存しました" + " レコード数=" + shpData.getRecordSize());
	}
	
	/**
	 * Per-code totals: plus and minus hold altitude change times cell area, areaCalc the area of
	 * counted cells. Example: grid 1.0 with changes 0.3 and -0.2 gives plus 0.3, minus -0.2 and
	 * areaCalc 2.0.
	 */
	private class DataSetArea implements Comparable{// 算出面積と数え上げたデータ(標高の差×グリッド面積を体積として数え上げる)
		
		String layer;
		double plus;
		double minus;
		double areaCalc;

		/**
		 * Polygon of the record that first created this entry; later records with the same code
		 * don't replace it.
		 */
		final PolygonOutside[] polygonOutsideRecord;

		DataSetArea(String layer, PolygonOutside[] polygonOutsideRecord){
			this.layer = layer;
			this.polygonOutsideRecord = polygonOutsideRecord;
		}
		
		void append(double altiDiff, double htfs2){
			// A change of exactly zero goes to plus, adding nothing but still counting its area.
			if(altiDiff >= 0) plus += altiDiff * htfs2 * htfs2;
			else minus += altiDiff * htfs2 * htfs2;// 負の値がくる
			areaCalc += htfs2 * htfs2;
		}

		@Override
		public int compareTo(Object o){
			// Orders by code; layer is never null because entries are created only when code is
			// non-null.
			return layer.compareTo(((DataSetArea)o).layer);
		}
	}

}
