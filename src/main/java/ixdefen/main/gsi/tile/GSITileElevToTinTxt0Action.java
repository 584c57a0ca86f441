/*
 * Builds a triangulated elevation surface from downloaded elevation tiles for a square around a
 * reference point and writes it as TIN text files split by map sheet. The dialog is created first
 * by processDialog or processDialogForBatch. Then process00 runs the chain process01 to process05.
 * process02 turns the square into a tile index range and downloads each existing tile into a
 * table. process03 and process04 merge the table into a grid, triangulate it, then optionally save
 * and display the result. process05 writes one .txt per sheet. All steps read their settings from
 * the shared dialog field and report progress through the inherited measure fields.
 */
package ixdefen.main.gsi.tile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ixdefen.file.gsi.tile.GSITileElevFile;
import ixdefen.file.gsi.tile.GSITileElevFileTable;
import ixdefen.file.gsi.tile.GSITileElevFileUtil;
import ixdefen.file.gsi.tile.GSITileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *  地理院標高タイルを読んでTIN(.txt)を作成する
 */
public class GSITileElevToTinTxt0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "地理院標高タイルからTIN(.txt)作成";
	public static final String MENU_NAME_1 = "DEMデータ作成(地理院タイル使用)";

	/**
	 * Created once and reused; createDialog must have run before process00, because every later
	 * step reads its settings from this instance.
	 */
	private GSITileElevToTinTxt0Dialog gsiTileElevToTinTxt0Dialog;

	public GSITileElevToTinTxt0Action(String text,
			boolean hasLicense,
			AppMediator appMediator){

		super(text, hasLicense, appMediator);

	}

	private void processCheckLicense(){

	}

	/**
	 * Returns false when the dialog reports it was not confirmed, so the caller can skip
	 * processing.
	 */
	@Override
	public boolean processDialog() {

		createDialog(null);

		gsiTileElevToTinTxt0Dialog.setVisible(true);

		if(gsiTileElevToTinTxt0Dialog.isOK() == false){//キャンセルの場合
			return false;
		}

		return true;
	}

	/**
	 * Builds or re-initializes the dialog with the batch file without showing it.
	 */
	public void processDialogForBatch(File batchFile, Reportable reportProcess01) {
		processCheckLicense();

		createDialog(batchFile);
	}

	/**
	 * The first call constructs, packs and centres the dialog on the land frame. Later calls only
	 * re-run initialize, so the batch file given on the first call is the one the dialog keeps.
	 */
	private void createDialog(File batchFile){


		LandFrame landFrame = appMediator.getLandFrame();

		if(gsiTileElevToTinTxt0Dialog == null){

			String className = Util.getClassName();

			gsiTileElevToTinTxt0Dialog = new GSITileElevToTinTxt0Dialog(
					menuName,
					className,
					batchFile,
					appMediator);

			gsiTileElevToTinTxt0Dialog.initialize();

			gsiTileElevToTinTxt0Dialog.pack();


			gsiTileElevToTinTxt0Dialog.setLocationToCenter(landFrame);

		}else{
			gsiTileElevToTinTxt0Dialog.initialize();

		}

	}

	/**
	 * Always returns true; problems in later steps are reported through landReport, not through
	 * the return value.
	 */
	@Override
	public boolean process00(
			CheckInfo checkInfoLine,
			CheckInfo checkInfoTin,
			Rect3d rect3dPlotSelect) {

		process01(checkInfoLine, checkInfoTin, rect3dPlotSelect);

		return true;
	}
	private void process01(CheckInfo checkInfoLine,
			CheckInfo checkInfo,
			Rect3d rect3d){

		// A missing license only produces a warning; processing continues, and hasLicense is later
		// handed to the TIN text writer.
		if(hasLicense == false){

			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(
					Reportable.WARNING,
					message);
		}

		process02(checkInfoLine, checkInfo);
	}

	/**
	 * ダイアログで指定された範囲の地理院標高タイルを読み込む
	 */
	private void process02(CheckInfo checkInfoLine,
			CheckInfo checkInfo){

		String siteNameFull = gsiTileElevToTinTxt0Dialog.getSiteNameFull();
		// An empty site name or a negative zoom level ends the run without any report.
		if(siteNameFull == null || siteNameFull.length() == 0){
			return;
		}
		landReport.report(Reportable.REPORT,
				"サイト = " + siteNameFull);

		int zoomLevel = gsiTileElevToTinTxt0Dialog.getZoomLevel();
		if(zoomLevel < 0){
			return;
		}
		landReport.report(Reportable.REPORT,
				"ズームレベル = " + zoomLevel);

		int reiEpsgCoordSystemNumber = gsiTileElevToTinTxt0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT,
				"平面直角座標系 = " + reiEpsgCoordSystemNumber);

		double rectSizeWidth = gsiTileElevToTinTxt0Dialog.getRectSize();
		landReport.report(Reportable.REPORT,
				"参照点を中心とする正方形の幅と高さ(メートル) = " + rectSizeWidth);

		boolean selectedSquareFour = gsiTileElevToTinTxt0Dialog.isTriPointSquareFour();
		// The one flag is reported twice, once as the two-triangle option and negated as the
		// four-triangle option.
		landReport.report(Reportable.REPORT,
				"タイルの四角形内に三角ポリゴンを発生する方法 2個の三角ポリゴン = " + selectedSquareFour);
		landReport.report(Reportable.REPORT,
				"タイルの四角形内に三角ポリゴンを発生する方法 4個の三角ポリゴン = " + !selectedSquareFour);

		int mapLevel = gsiTileElevToTinTxt0Dialog.getMapLevel();
		if(gsiTileElevToTinTxt0Dialog.isMapLevel2500Four()){
			landReport.report(Reportable.REPORT,
					"地図情報レベル = 2500の4分割");
		}else{
			landReport.report(Reportable.REPORT,
					"地図情報レベル = " + mapLevel);
		}

		Point3d referencePoint = gsiTileElevToTinTxt0Dialog.getReferencePoint();
		// Example: reference x = 1000, y = 500 and width 200 give the square 900..1100 by
		// 400..600.
		double rectSize2 = rectSizeWidth / 2.0;
		Rect2d rect2d = new Rect2d(
				referencePoint.x - rectSize2,
				referencePoint.y - rectSize2,
				referencePoint.x + rectSize2,
				referencePoint.y + rectSize2);

		Polyline3d polyline3d = rect2d.createPolyline3d();
		polyline3d.setZ(referencePoint.z);

		Point3d pointArrowCenter = rect2d.createPoint3d();
		pointArrowCenter.setZ(referencePoint.z);

		// The inherited counter numbers check entries across runs, so each run adds one more entry
		// rather than restarting at one.
		consecutiveChecked++;
		String messageCheck = "ダイアログで指定された範囲 幅と高さ=" + rectSizeWidth;
		checkInfoLine.addInfo(consecutiveChecked,
				messageCheck,
				polyline3d,
				pointArrowCenter,
				polyline3d);

		//平面直角座標系の矩形範囲を経緯度に変換してタイル番号計算
		Rect2d rect2dEpsg = (Rect2d)rect2d.clone();
		// Works on a clone so rect2d keeps its plane coordinates; the clone is converted to
		// longitude and latitude for the tile index calculation.
		rect2dEpsg.transformToBL(reiEpsgCoordSystemNumber);

		//タイル範囲計算
		int tileNumberEastMin = GSITileUtil.calcTileNumberEast(zoomLevel, rect2dEpsg.minX);
		int tileNumberEastMax = GSITileUtil.calcTileNumberEast(zoomLevel, rect2dEpsg.maxX);
		// Tile rows count downward from the north, so the northern edge (maxY) gives the smallest
		// north index and the southern edge gives the largest.
		int tileNumberNorthMin = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dEpsg.maxY);
		int tileNumberNorthMax = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dEpsg.minY);

		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberEastMin = " + tileNumberEastMin);
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberEastMax = " + tileNumberEastMax);
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberNorthMin = " + tileNumberNorthMin);
		Chk.wrt("GSITileElevToTinTxt0Action::process02 tileNumberNorthMax = " + tileNumberNorthMax);

		// The network check comes after the range calculation, so an offline run still leaves the
		// dialog-range check entry.
		if(Util.isConnectNetwork() == false){
			landReport.report(Reportable.WARNING,
					"ネットワークに接続できません");
			return;
		}

		GSITileElevFileTable gsiTileElevFileTable;

		//東方向の合計数と北方向の合計数を指定
		int lenghEastTotal = tileNumberEastMax - tileNumberEastMin + 1;
		// Example: east 100..102 and north 50..51 give a 3 by 2 table and six tiles to try.
		int lengthNorthTotal = tileNumberNorthMax - tileNumberNorthMin + 1;
		gsiTileElevFileTable = new GSITileElevFileTable(lenghEastTotal, lengthNorthTotal);


		ArrayList<GSITileElevFile> gsiTileElevFileArray = new ArrayList<GSITileElevFile>();
		String hostUrl = siteNameFull + "/" + zoomLevel;
		boolean isTxt = true;
		String fileExtension = "txt";

		//URLに_pngを含む場合は.pngファイル
		if(hostUrl.indexOf("_png") > 0){
			// The marker counts only when it appears after the first character of the URL. The
			// read is then switched from text to PNG for every tile.
			fileExtension = "png";
			isTxt = false;
		}

		measureString0 = "リード";
		// Progress counts every tile position, including ones that are later skipped.
		measureCountAll = lenghEastTotal * lengthNorthTotal;
		measureCountCurrent = 0;



		// Numbers the per-tile check entries separately from the inherited counter, starting at
		// one on each run.
		int consecutiveCheckedLocal = 0;
		//タイル数分ループ
		for(int tileNumberEast = tileNumberEastMin;
				tileNumberEast <= tileNumberEastMax;
				++tileNumberEast){// East:左から右

			for(int tileNumberNorth = tileNumberNorthMin;
					tileNumberNorth <= tileNumberNorthMax;
					++tileNumberNorth){ // North:上から下

				++measureCountCurrent;

				//標高タイルのURL
				String downloadFileHostName = hostUrl + "/" + tileNumberEast + "/" + tileNumberNorth + "." + fileExtension;
				URL url = null;
				try {
					url = new URL(downloadFileHostName);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// The break leaves only the inner north loop; the east loop carries on with
					// the next column.
					break;
				}
				// Tiles that do not exist on the server are skipped and leave their table cell
				// unset.
				if(Util.isExistURL(url) == false){
					continue;
				}
				measureString1 = downloadFileHostName;
    			GSITileElevFile gsiTileElevFile = GSITileElevFileUtil.readGsiTileElevCsv0(
    					zoomLevel,
    	    			tileNumberEast,
    	    			tileNumberNorth,
    	    			url,
    	    			isTxt,//txtファイル可否
    	    				reiEpsgCoordSystemNumber,
    	    				landReport);

    			// A tile that cannot be read is treated like a missing one and is not added to the
    			// table.
    			if(gsiTileElevFile == null){
    				continue;
    			}

    			gsiTileElevFileArray.add(gsiTileElevFile);

    			// Example: with east min 100 and north max 51, tile (101, 50) goes to row 1, col
    			// 1, and tile (100, 51) goes to row 0, col 0. So col 0 holds the northernmost row
    			// of tiles.
    			int row = tileNumberEast  - tileNumberEastMin;
    			int col = tileNumberNorthMax - tileNumberNorth;
    			gsiTileElevFileTable.setGsiTileElevFile(row, col, gsiTileElevFile);


    			int pointSize = gsiTileElevFile.getPointSize();

    			String addLine = downloadFileHostName + downloadFileHostName
    					+ " 標高値が定義されているポイント数 = " + Fmt.insertComma(pointSize);//カンマをインサート

    			landReport.report(
    					Reportable.REPORT,
    					addLine);

    			// Tiles with no defined elevation points stay in the table but get no check entry.
    			if(pointSize > 0){
    				//タイルごとに矩形ポリゴンとその中心点を作成
    				Rect3d rect3dFile = gsiTileElevFile.getRect3dBl();
    				if(rect3dFile != null){
    					Polyline3d polyline3dFile = rect3dFile.createPolyline3dBox1();
    					Point3d point3d = rect3dFile.createPoint3d();

    					++consecutiveCheckedLocal;
    					checkInfoLine.addInfo(consecutiveCheckedLocal,
    							addLine,
    							polyline3dFile,
    							point3d,
    							polyline3dFile);
    				}

    				appMediator.updateMemoryStatus();
    			}
    		}// End of tileNumberNorth
		}//End of tileNumberEast

		// Ends here when no tile at all could be read, before any grid is built.
		if(gsiTileElevFileArray.isEmpty()){
			landReport.report(Reportable.ATTENTION,
					"該当するファイルがありません");
			return;
		}
		GSITileElevFile[] gsiTileElevFileAll = GSITileElevFileUtil.systemArrayCopy(gsiTileElevFileArray);

		appMediator.showReportLastRow();

		process03(gsiTileElevFileAll, gsiTileElevFileTable, hostUrl, checkInfo, checkInfoLine);

	}

	/**
	 * タイル表から四角形グリッドを作成
	 */
	private void process03(GSITileElevFile[] inArray,
			GSITileElevFileTable gsiTileElevFileTable,
			String hostUrl,
			CheckInfo checkInfo,
			CheckInfo checkInfoLine){

		// The table turns the tiles placed by row and column into one grid in XY.
		QuadrangleGridXy quadrangleGridXy = gsiTileElevFileTable.createQuadrangleGridXy();

		appMediator.updateMemoryStatus();

		process04(quadrangleGridXy, hostUrl, checkInfo, checkInfoLine);
	}



	/**
	 * 四角形グリッドから三角形を作成し、TIN(.txt)保存と三次元表示を行う
	 */
	private void process04(
			QuadrangleGridXy quadrangleGridXy,
			String hostUrl,
			CheckInfo checkInfo,
			CheckInfo checkInfoLine
			){

		//２個か４個の三角形の選択
		boolean selectedSquareTwo = gsiTileElevToTinTxt0Dialog.isTriPointSquareFour();

		//四角形３Dポリゴンのうち有効ポイントのみ取り出し
		measureString0 = "TIN作成";
		// Clears the last tile URL so the progress display shows only the new phase.
		measureString1 = null;

		// Passing this lets the grid report progress and see cancellation through the inherited
		// measure fields.
		TriPoint[] triPointArray0 = quadrangleGridXy.createTriPointValid(
				selectedSquareTwo,
				this);

		// Cancellation is checked before the null result, so a cancelled run ends without saving
		// or display.
		if(measureCanceled){
			return;
		}
		if(triPointArray0== null){
			return;
		}
		appMediator.updateMemoryStatus();

		Chk.wrt("GSITileElevToTinTxt0Action::process04 triPoint.length = " + Fmt.insertComma(triPointArray0.length));

		String tinTxtFilePath = gsiTileElevToTinTxt0Dialog.getSaveTinTxt();
		// Saving happens only when the path names something that already exists. process05 uses it
		// as the directory that receives the sheet files.
		if(tinTxtFilePath != null && tinTxtFilePath.length() > 0){
			//TIN(.txt)保存
			File tinTxtFile = new File(tinTxtFilePath);
			if(tinTxtFile.exists() == true){
				process05(triPointArray0, tinTxtFile, checkInfo, checkInfoLine);
			}

			appMediator.showReportLastRow();

		}

		//三次元表示
		boolean showTin = gsiTileElevToTinTxt0Dialog.isShowTin();
		if(showTin){
			// Resets the progress text and counts left over from triangulation or saving before
			// display starts.
			super.measureResetStringAndCount();
			measureString0 = "TINの表示...";

			TriPointTile triPointTile0 = TriPointTileUtil.createTriPointTile(triPointArray0);

			double offsetMeter = gsiTileElevToTinTxt0Dialog.getOffsetMeter();

			String nodeName = gsiTileElevToTinTxt0Dialog.getNodeName();

			// The node name from the dialog is wrapped as a File to label the scene graph node.
			// The tile is built from the full, unclipped triangle set.
			TINOpenUtil.appendToSceneGraph(0,
					showTin,
					true,
    				false,
    				false,
    				offsetMeter,
    				false,
    				new File(nodeName),
    				triPointTile0,
    				appMediator);


			//メモリの状況を表示
			appMediator.updateMemoryStatus();
		}
	}

	private void process05(
			TriPoint[] xyzArray,
			File dirTinTxt,
			CheckInfo checkInfo,
			CheckInfo checkInfoLine){

		int coordSystemNumber = gsiTileElevToTinTxt0Dialog.getCoordSystemNumber();

		// Bounding rectangle of all triangle points in plane coordinates; it decides which map
		// sheets are computed.
		Rect2d rect2dAllPoint = new Rect2d();
		rect2dAllPoint.expand(xyzArray);

		//ダイアログの地図情報レベルと平面直角座標系で図郭を計算
		int mapLevel = gsiTileElevToTinTxt0Dialog.getMapLevel();
		boolean isMapLevel2500Four = gsiTileElevToTinTxt0Dialog.isMapLevel2500Four();

		// Only an initial capacity; the lists grow if more sheets are found.
		int max = 1000;
		ArrayList<String> JsonBlList = new ArrayList<String>(max);

		ArrayList<Rect2d> rect2dBlArrayList = new ArrayList<Rect2d>(max);

		// Fills two parallel lists, with sheet name and sheet rectangle at the same index, and
		// returns how many sheets were found.
		int couuntTin = SheetUtil.calcSheetRect(
				coordSystemNumber,
				mapLevel,
				isMapLevel2500Four,
				false,
				rect2dAllPoint.minX,
				rect2dAllPoint.minY,
				rect2dAllPoint.maxX,
				rect2dAllPoint.maxY,
				JsonBlList,
				rect2dBlArrayList,
				landReport);

		// A zero or negative count means no sheet covers the points, which usually comes from a
		// mismatched coordinate system number.
		if(couuntTin <= 0){

			Chk.wrt("GSITileElevToTinTxt0Action::process05 null stirng");

			landReport.report(Reportable.REPORT,
					"発生したTINから図郭が計算できません、平面直角座標系の指定を確認してください");

			return;
		}



		RoundNumber roundNumber = new RoundNumber(3, 3, 3);


		measureString0 = "TIN保存";
		measureCountAll = couuntTin;
		int consecutiveChecked_local = 0;
		for(int ii=0; ii<couuntTin; ++ii){

			String Json_BL = JsonBlList.get(ii);//ファイル名に使用

			Rect2d rect2dBl = rect2dBlArrayList.get(ii);

			measureCountCurrent = ii;
			measureString1 = Json_BL;

    		// Clips the whole triangle set to one sheet rectangle; a null result means the sheet
    		// gets no file.
    		TriPoint[] trianguleArrayExp = TINUtil.getClippedTriPoint(
    				xyzArray,//入力
    				rect2dBl.minX,
    				rect2dBl.minY,
    				rect2dBl.maxX,
    				rect2dBl.maxY,
    				roundNumber);

    		if(trianguleArrayExp == null){
    			continue;
    		}

    		// Each sheet name becomes the file name inside the chosen directory.
    		String tinFileName = Json_BL + ".txt";


    		File txtFile = new File(dirTinTxt, tinFileName);

    		// A check entry with the triangle count and bounding box is added only when the write
    		// succeeds.
    		if(TINTxtWriterUtil.saveTinTxt(trianguleArrayExp,
    				txtFile,
    				hasLicense,
    				landReport)){

    			txtFile.getAbsolutePath();
    			String addLine = " 三角形の数 = " + Fmt.insertComma(trianguleArrayExp.length);

    			Rect3d rect3dPlot = new Rect3d();
    			rect3dPlot.expand(trianguleArrayExp);
    			Polyline3d polyline3dBox = rect3dPlot.createPolyline3dBox1();
    			Point3d pointCenter = rect3dPlot.createPoint3d();
    			consecutiveChecked_local++;
				checkInfo.addInfo(consecutiveChecked_local,
						addLine,
						polyline3dBox,
						pointCenter,
						polyline3dBox);

    		}
    		// Memory status is refreshed after every sheet, whether or not a file was written.
    		appMediator.updateMemoryStatus();

		}

	}
}
