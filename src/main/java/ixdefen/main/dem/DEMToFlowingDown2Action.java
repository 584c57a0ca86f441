/*
 * Traces drainage catchment areas on a grid DEM and saves them. processDialog shows a reusable
 * settings dialog, and process00 then runs a chain of steps: process01 picks point files of one
 * format from a folder, process02 reads them into a RectGridXY and optionally smooths it,
 * process03 prepares the optional DXF and shapefile outputs, process04 finds one or more outlet
 * points from a typed coordinate, DXF points, DXF polygons or a KML polygon, and process05 traces
 * each outlet's catchment and appends its rings to the outputs and the confirmation list. Every
 * process step reads the dialog field, so processDialog must have created it first. Files are
 * written only after all outlets are done.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * hasLicense, appMediator, landReport, measureString0 and the consecutive counters are inherited
 * from WelraTroAction. The dialog field below carries all run settings from processDialog to the
 * process methods.
 */
public class DEMToFlowingDown2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	//---メニュー関連---
	private static final String MENU_NAME		= "DEM(グリッド)から流域";
	//---ダイアログ---
	private DEMToFlowingDown2Dialog demToFlowingDown2Dialog;
	//---コンストラクタ---
	public DEMToFlowingDown2Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
	}

	//**************************************************************************
	//	インターフェースメソッド
	//**************************************************************************
	@Override
	public boolean processDialog(){
		//---ライセンスチェック---
		if(AppOpt.isLicenseOK()==true){
			// A license found at run time upgrades the flag. Nothing here ever clears it, so once
			// it is set it stays true for later runs.
			hasLicense = true;
		}
		// Without a license the run still proceeds, and the flag later becomes the restricted
		// argument when the DXF is written.
		if(hasLicense==false){	//ライセンスが無ければ保存データ制限
			appMediator.showWarningDialog(MENU_NAME,"ライセンスが設定されていないので一部のデータしか保存しません");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred on the main frame only on first use. After that
		// the same instance is reinitialized, so the process methods always read the values from
		// the most recent showing.
		if(demToFlowingDown2Dialog==null){
			demToFlowingDown2Dialog = new DEMToFlowingDown2Dialog(MENU_NAME, appMediator);
			demToFlowingDown2Dialog.initialize();
			demToFlowingDown2Dialog.pack();
			demToFlowingDown2Dialog.setLocationToCenter(landFrame);
		}else{
			demToFlowingDown2Dialog.initialize();
		}
		demToFlowingDown2Dialog.setVisible(true);
		// The result reports whether the user confirmed the dialog.
		if(demToFlowingDown2Dialog.isOK()==false){
			return false;
		}
		return true;
	}

	//**************************************************************************
	//	process00
	//**************************************************************************
	@Override
	public boolean process00(CheckInfo checkInfoAll, CheckInfo checkInfoOne,
								Rect3d viewRect){
		// The outcome of process01 is not inspected, so every early return inside it still yields
		// true here.
		process01(checkInfoAll, checkInfoOne, viewRect);
		return true;
	}

	//**************************************************************************
	//	process01
	//**************************************************************************
	public void process01(CheckInfo checkInfoAll,
				CheckInfo checkInfoOne, Rect3d viewRect){
		// Each missing, non-folder or empty input ends the run with a warning before any reading
		// starts.
		String folder = demToFlowingDown2Dialog.getFolderOpenPoint();
		if(folder==null || folder.length()==0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File dir = new File(folder);
		if(dir.exists()==false){
			appMediator.showWarningDialog("フォルダ["+folder+"]がありません");
			return;
		}else if(dir.isDirectory()==false){
			appMediator.showWarningDialog("フォルダ["+folder+"]はフォルダではありません");
			return;
		}
		final File[] files = dir.listFiles();
		if(files==null || files.length==0){
			appMediator.showWarningDialog("フォルダ["+folder+"]にファイルがありません");
			return;
		}
		//---ファイルのフィルタリング---
		//---extを決める---
		String ext = "sim";
		// The format checks run in sequence with no else. If more than one were set, the last true
		// one wins (xyz over txt over csv over sim), and with none set sim stays.
		if(demToFlowingDown2Dialog.isFormatSim()==true){
			ext = "sim";
		}
		if(demToFlowingDown2Dialog.isFormatCsv()==true){
			ext = "csv";
		}
		if(demToFlowingDown2Dialog.isFormatTxt()==true){
			ext = "txt";
		}
		if(demToFlowingDown2Dialog.isFormatXyz()==true){
			ext = "xyz";
		}
		ArrayList<File> list = new ArrayList<File>(files.length);
		// Only the folder's direct entries are scanned, and those whose extension matches ext are
		// kept in folder-listing order.
		for(int i=0; i<files.length; i++){
			if(StringUtil.isSameExtension(files[i].getName(), ext)
							==true){
				list.add(files[i]);
			}
		}
		if(list.isEmpty()==true){
			appMediator.showWarningDialog(
					"フォルダ["+folder+"]には拡張子"
					+ext+"のファイルがありません");
			return;
		}
		// The list becomes a typed File array by copying element by element. System.arraycopy
		// checks each element's type, and every element is a File, so the copy succeeds.
		Object[] objs = list.toArray();
		File[] targets = new File[objs.length];
		System.arraycopy(objs, 0, targets, 0, objs.length);
		process02(targets, checkInfoAll, checkInfoOne, viewRect);
	}

	//**************************************************************************
	//	process02
	//**************************************************************************
	private void process02(File[] targets, CheckInfo checkInfoAll,
						CheckInfo checkInfoOne, Rect3d viewRect){
		measureString0 = "ポイントファイルをリード";
		//---テキストファイル陪リード---
		int colX = demToFlowingDown2Dialog.getColumnIndexXYX();
		int colY = demToFlowingDown2Dialog.getColumnIndexXYY();
		int colZ = demToFlowingDown2Dialog.getColumnIndexXYZ();
		double gridSize = demToFlowingDown2Dialog.getGridSize();
		int offset = demToFlowingDown2Dialog.getHeaderRow();
		// Column indices are passed in Y, X, Z order, so the dialog's Y column feeds the first
		// coordinate; process04 swaps the survey X and Y of a typed outlet the same way. The
		// header row count goes in as offset. A null result means reading failed, and the run
		// stops.
		Point3s[] gridPoints = TXTReadPointUtil.readPointFile0(targets,
									colY, colX, colZ,
									true, gridSize, offset,
									this, appMediator, landReport);
		if(gridPoints==null){
			return;
		}
		//---DEMの範囲を取得---
		viewRect.expand(gridPoints);
		appMediator.showReportLastRow();
		Chk.wrt("DEMToFlowingDown2Action::process3 point3d.length="
							+gridPoints.length);
		RectGridXY rectGridXY = RectGridXY
				.createRectGridXY((Point3d[])gridPoints, gridSize);
		// Without a grid nothing further can run, so a null grid ends the run with only the debug
		// line.
		if(rectGridXY==null){
			Chk.wrt("DEMToFlowingDown2Action::process3 null rectGridXY");
			return;
		}else{
			Chk.wrt("DEMToFlowingDown2Action::process3 ok "+gridPoints.length);
		}
		// Dropping the only local reference to the point array lets it be reclaimed before the
		// heavy steps that follow. System.gc is only a request.
		gridPoints = null;	//rectGridXYを作成したら不要
		System.gc();
		//---ノイズ除去---
		if(demToFlowingDown2Dialog.isFiltering3x3()==true){
			rectGridXY.processFiltering(3);
		}else if(demToFlowingDown2Dialog.isFiltering5x5()==true){
			rectGridXY.processFiltering(5);
		}else if(demToFlowingDown2Dialog.isFiltering7x7()==true){
			rectGridXY.processFiltering(7);
		}
		process03(rectGridXY, checkInfoAll, checkInfoOne);
	}

	//***************************************************************************
	//	process03
	//***************************************************************************
	private void process03(RectGridXY rectGridXY, CheckInfo checkInfoAll,
							CheckInfo checkInfoOne){
		File file = null;
		DXFData dxfData = null;
		// Each output is optional: a DXF or shapefile container exists only when its save path is
		// non-empty, and process05 checks for null before adding to either.
		String path = demToFlowingDown2Dialog.getSaveDxf();
		if(path!=null && path.length()>0){
			file = new File(path);
			dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());
		}
		SHPData shpData = null;
		path = demToFlowingDown2Dialog.getSaveShp();
		if(path!=null && path.length()>0){
			shpData = createShpData(new File(path));
		}
		process04(rectGridXY, dxfData, shpData, checkInfoAll, checkInfoOne);
		//---ファイルに保存---
		if(dxfData!=null && dxfData.hasEntity()==true){
			dxfData.updateDataRect();	//rectangle更新
			ArrayList[][] dataForLayerFiles = null;//ListでLayer結合なし
			// Without a license the DXF writer is told to restrict output, which matches the
			// warning shown in processDialog.
			boolean restricted = (hasLicense==false);
			boolean isOK = dxfData.writeToFile(dxfData.getFullName(),
					dataForLayerFiles, restricted, landReport);
			if(isOK==true){
				landReport.reportSave(file);
			}
		}
		if(shpData!=null && shpData.hasAliveShape()==true){
			SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData,
									0, -1, false, landReport, false);
		}
	}

	//***************************************************************************
	//	process04
	//***************************************************************************
	private void process04(RectGridXY rectGridXY, DXFData dxfData,
			SHPData shpData, CheckInfo checkInfoAll, CheckInfo checkInfoOne){
		// Four outlet modes are tried in this order: a typed coordinate, single points in a DXF,
		// single polygons in a DXF, and a polygon from a KML file. If none is selected, only a log
		// line is written.
		if(demToFlowingDown2Dialog.isLastPointCoord()==true){
			// The survey Y becomes x and the survey X becomes y, the same swap used for the file
			// columns in process02. A point outside the grid's rectangle stops the run with a
			// warning and yields no catchment.
			double x = demToFlowingDown2Dialog.getLastPointSurveyY();
			double y = demToFlowingDown2Dialog.getLastPointSurveyX();
			if(rectGridXY.isPointInside(x, y)==false){
				landReport.report(Reportable.WARNING, "ダイアログで指定された座標はグリッドデータを囲む矩形の範囲外です");
				return;
			}
			// The typed coordinate gets no filter tile and the fixed layer name "0".
			process05(rectGridXY, x, y,
						null, "0", dxfData, shpData,
						checkInfoAll, checkInfoOne);
		}else if(demToFlowingDown2Dialog.isLastPointDxfPoint()==true){
			String dxfPointPath = demToFlowingDown2Dialog.getOpenDxfPoint();
			File dxfPointFile = new File(dxfPointPath);
			if(dxfPointFile.exists()==false){
				landReport.report(Reportable.WARNING, dxfPointFile.getAbsolutePath()+"がありません");
				return;
			}
			DXFData dxfPointData = DXFReadUtil.readDxfFileWithoutDisplay(dxfPointFile, appMediator);
			if(dxfPointData==null){
				return;
			}
			landReport.reportOpen(dxfPointFile);
			DXFLayer[] layers = dxfPointData.getDxfLayer();
			// Each layer holding exactly one point contributes one outlet named after the layer.
			// Layers with no points or several points, and points outside the grid, are skipped,
			// so one file can yield zero or many catchments.
			for(int i=0; i<layers.length; i++){
				DXFPoint[] points = layers[i].getPointArray();
				if(points==null || points.length!=1){
					continue;
				}
				double x = points[0].getCoordX();
				double y = points[0].getCoordY();
				if(rectGridXY.isPointInside(x, y)==true){
					String layerName = layers[i].getLayerName();
					process05(rectGridXY, x, y, null, layerName, dxfData, shpData, checkInfoAll, checkInfoOne);
				}
			}
		}else if(demToFlowingDown2Dialog.isLastPointDxfPolygon()==true){
			String dxfPolygonPath = demToFlowingDown2Dialog.getOpenDxfPolygon();
			File dxfPolygonFile = new File(dxfPolygonPath);
			if(dxfPolygonFile.exists()==false){
				landReport.report(Reportable.WARNING, dxfPolygonFile.getAbsolutePath()+"がありません");
				return;
			}
			DXFData dxfPolygonData = DXFReadUtil.readDxfFileWithoutDisplay(dxfPolygonFile, appMediator);
			if(dxfPolygonData==null){
				return;
			}
			landReport.reportOpen(dxfPolygonFile);
			DXFLayer[] layers = dxfPolygonData.getDxfLayer();
			for(int i=0; i<layers.length; i++){
				DXFPolyline[] polylines = layers[i].getPolygonArray();
				if(polylines==null || polylines.length!=1){
					continue;
				}
				Polyline3d polyline3d = polylines[0].createPolyline3d();
				// A negative 2D area is reversed so that every ring handed to the triangulation
				// has positive area, which gives all of them the same winding.
				if(polyline3d.getArea2D()<0.0){
					polyline3d.reverse();
				}
				// The polygon is triangulated, and an empty or failed tile skips the layer. The
				// tile is later passed to the flow tracing as filterTriPointTile.
				TriPointTile triPointTile = TINUtil.createLoopTIN(polyline3d.size(),
														polyline3d.getX(), polyline3d.getY(),
														null, null, 0.0);
				if(triPointTile==null || triPointTile.size()==0){
					continue;
				}
				//---外周重心が地形メッシュ矩形の内かを判定する(eliminatingで)---
				TriPoint[] triPointArray = triPointTile.getTriPointArray();
				Point3d center = new Point3d();
				boolean isInside = false;
				// The outlet is the center of the first triangle, in tile order, whose center lies
				// in the grid rectangle. Because the loop breaks there, center still holds that
				// point. If no triangle center is inside, the layer is skipped.
				for(int j=0; j<triPointArray.length; j++){
					triPointArray[j].getCenter(center);
					if(rectGridXY.isPointInside(center.x, center.y)==true){
						isInside = true;
						break;
					}
				}
				if(isInside==false){
					continue;
				}
				double x = center.x;
				double y = center.y;
				if(rectGridXY.isPointInside(x, y)==false){
					continue;
				}
				//---checkInfoAllをチェック---
				if(checkInfoAll!=null){
					polyline3d = (Polyline3d)polyline3d.clone();
					Point3d first = polyline3d.getFirstPoint();
					consecutiveChecked++;
					checkInfoAll.addInfo(consecutiveChecked,
						"指定範囲 レイヤ=["+layers[i].getLayerName(),
						polyline3d, first, polyline3d);
				}
				String layerName = layers[i].getLayerName();
				process05(rectGridXY, x, y, triPointTile, layerName, dxfData, shpData, checkInfoAll, checkInfoOne);
			}
		}else if(demToFlowingDown2Dialog.isLastPointKmlPolygon()==true){
			String kmlPolygonPath = demToFlowingDown2Dialog.getOpenKmlPolygon();
			File kmlPolygonFile = new File(kmlPolygonPath);
			if(kmlPolygonFile.exists()==false){
				landReport.report(Reportable.WARNING, kmlPolygonFile.getAbsolutePath()+"がありません");
				return;
			}
			// The KML file yields one tile for the whole file rather than one per layer, using the
			// dialog's coordinate system number, and checkInfoAll is handed on to it.
			TriPointTile triPointTile = DifferentExtensions.createTriPointTile(
										2,
										kmlPolygonPath,
										demToFlowingDown2Dialog.getCoordSystemNumber(),
										checkInfoAll, appMediator);
			if(triPointTile==null || triPointTile.size()==0){
				landReport.report(Reportable.WARNING, kmlPolygonFile.getAbsolutePath()+"にはポリゴンがありません");
				return;
			}
			//---外周重心が地形メッシュ矩形の内かを判定する(eliminatingで)---
			TriPoint[] triPointArray = triPointTile.getTriPointArray();
			Point3d center = new Point3d();
			boolean isInside = false;
			// The outlet is chosen as in the DXF polygon case, but a miss ends the whole run with
			// only a log line. The file name without its extension becomes the layer name.
			for(int j=0; j<triPointArray.length; j++){
				triPointArray[j].getCenter(center);
				if(rectGridXY.isPointInside(center.x, center.y)==true){
					isInside = true;
					break;
				}
			}
			if(isInside==false){
ErrorLog.println("DEMToFlowingDown2Action::process04 kml inside is false");
				return;
			}
			double x = center.x;
			double y = center.y;
			if(rectGridXY.isPointInside(x, y)==false){
ErrorLog.println("DEMToFlowingDown2Action::process04 kml isPointInside is false");
				return;
			}
			String layerName = StringUtil.getBodyName(kmlPolygonFile.getName());
			process05(rectGridXY, x, y, triPointTile, layerName, dxfData, shpData, checkInfoAll, checkInfoOne);
		}else{
ErrorLog.println("DEMToFlowingDown2Action::process04 not yet");
		}
	}

	//***************************************************************************
	//	process05
	//***************************************************************************
	private void process05(RectGridXY rectGridXY, double x, double y,
						TriPointTile filterTriPointTile, String layerName,
						DXFData dxfData, SHPData shpData,
						CheckInfo checkInfoAll, CheckInfo checkInfoOne){
		// measureString0 carries the layer name through this call: it titles the report line,
		// names the DXF layer, fills the shapefile attribute and prefixes every confirmation
		// entry.
		measureString0 = layerName;
		landReport.report(Reportable.REPORT, "レイヤ「"+measureString0+"」");
		appMediator.showReportLastRow();
		// Tracing starts at (x, y). The polygon modes pass their tile as the filter, while the
		// point modes pass null. The catchment polygons are read back from the grid afterwards.
		rectGridXY.processFlowingDown0(
				true, false, true,
				x, y, filterTriPointTile,
				checkInfoAll, this);
		//---流域を取得---
		PolygonOutside[] catchmentAreas = rectGridXY.getCatchmentAreaPolygon();
		// A null result leaves the outputs and the confirmation list untouched for this outlet.
		if(catchmentAreas==null){
Chk.wrt("DEMToFlowingDown2Action::process05 null polygonOutside");
			return;
		}else{
Chk.wrt("DEMToFlowingDown2Action::process05 polygonOutside.length = "+catchmentAreas.length);
		}
		if(dxfData!=null){
			// Each area's outer ring and each of its inner rings become separate polylines on the
			// same layer.
			for(int i=0; i<catchmentAreas.length; i++){
				//---外周と内周をDXFのレイヤに追加---
				dxfData.addPolyline(catchmentAreas[i].createPolyline3d(), measureString0);
				int	insideSize = catchmentAreas[i].getInsideSize();
				for(int j=0; j<insideSize; j++){
					dxfData.addPolyline(catchmentAreas[i].createInsidePolyline3d(j),
									measureString0);
				}
			}
		}
		//---shp編集---
		if(shpData!=null){
			// One record per outlet holds all of its areas. The layer attribute is set once, then
			// each outer ring is added reversed and each inner ring as created, in that order. For
			// example, two areas where the first has one hole give three elements: outer1, hole1,
			// outer2.
			SHPRecord shpRecord = shpData.createNewRecord();
			//property
			shpRecord.setAttributeString(FIELD_NAME_LAYER, measureString0);
			for(int i=0; i<catchmentAreas.length; i++){
				Polyline3d polyline3d = catchmentAreas[i].createPolyline3d();
				polyline3d.reverse();
				shpRecord.addElement(new SHPPolyline(polyline3d, true, true, shpRecord));
				int	insideSize = catchmentAreas[i].getInsideSize();
				for(int j=0; j<insideSize; j++){
					polyline3d = catchmentAreas[i].createInsidePolyline3d(j);
					shpRecord.addElement(new SHPPolyline(polyline3d, true, true, shpRecord));
				}
			}
			shpData.addRecord(shpRecord);
		}
		// consecutiveConfirm rises once per area, and the inner rings reuse that number, so
		// entries group by area. Starting from 4, two areas where the first has one hole give
		// entries 5, 5, 6. Each entry records the point count and the 2D area formatted by Fmt.fmt
		// with 1.
		for(int i=0; i<catchmentAreas.length; i++){
			//---流域の外周、内周を取得して確認ダイアログに追加---
			consecutiveConfirm++;
			Polyline3d polyline3d = catchmentAreas[i].createPolyline3d();
			Point3d first = polyline3d.getFirstPoint();
			String info = "レイヤ=「"+measureString0+"」";
			info += " 流域　外周 点数="+polyline3d.size();
			info += " 面積="+Fmt.fmt(polyline3d.getArea2D(), 1);
			checkInfoOne.addInfo(consecutiveConfirm, info, polyline3d, first, polyline3d);
			int insideSize = catchmentAreas[i].getInsideSize();
			for(int j=0; j<insideSize; j++){
				polyline3d = catchmentAreas[i].createInsidePolyline3d(j);
				first = polyline3d.getFirstPoint();
				info = "レイヤ=「"+measureString0+"」";
				info += " 流域　内周 "+(j+1);
				info += " 点数="+polyline3d.size();
				info += " 面積="+Fmt.fmt(polyline3d.getArea2D(), 1);
				checkInfoOne.addInfo(consecutiveConfirm, info, polyline3d, first, polyline3d);
			}
		}
	}

	//***************************************************************************
	//	createShpData
	//***************************************************************************
	static private String FIELD_NAME_LAYER		= "レイヤ";	//全角3文字
	/**
	 * Builds an empty, editable shapefile container with a single character field of width 254
	 * that holds the layer name; the decimal, index and sort arrays are null, and 15 is passed as
	 * the shape type. Records are added in process05 and written in process03.
	 */
	private SHPData createShpData(File file){
		int fieldNum = 1;
		String[] fieldName		= new String[fieldNum];
		char[] fieldType		= new char[fieldNum];
		int[] fieldSize			= new int[fieldNum];
		int[] fieldDec			= null;
		int[] fieldIndex		= null;
		int[] fieldForSort		= null;
		int count = 0;
		fieldName[count]		= FIELD_NAME_LAYER;
		fieldType[count]		= 'C';
		fieldSize[count]		= 254;
		count++;
		int shpType = 15;
		SHPData shpData = new SHPData(shpType,
					file.getName(),
					file.getAbsolutePath(),
					fieldName, fieldType, fieldSize,
					fieldDec, fieldIndex, fieldForSort,
					landReport);
		shpData.setEditable();
		return shpData;
	}
}
