/*
 * Compares two TIN elevation surfaces over a regular square mesh and writes the per-cell elevation
 * differences to optional outputs. actionPerformed shows the dialog and, if confirmed, starts a
 * worker thread that runs process2, process3 and process4. process4 then calls process5 for each
 * map sheet that has a matching TIN text file in both folders, and process5 calls process6 for
 * each mesh cell. A cell can be dropped by an area-shapefile polygon, by DXF polygon checkers, by
 * vegetation SIM points, or when a corner is off either surface; otherwise it feeds a shapefile, a
 * point CSV, a SIM file, an OBJ model and per-layer volume totals reported at the end. The fields
 * countLength, consecutive, simPointNumber and arrayListWork carry state across these calls, so
 * two runs at once would share them.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3i;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 *　標高差シェープ保存
 */
public class LaserTinDiffSaveAction extends MeasurableAction{
	
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME = "標高差シェープ保存";
	
	/** 一辺の長さ５m */
	private static final double SIDE_LENGTH_05 = 5.0;
	/** 一辺の長さ３２m */
	private static final double SIDE_LENGTH_32 = 32.0;
	
	/** 標高差 */
	private static final String NAME_DIFF = "DIFF";	
	/** 標高値過去 */
	private static final String NAME_ALTI_PAST = "ALTI_PAST";	
	/** 標高値現在 */
	private static final String NAME_ALTI_CURR = "ALTI_CURR";	
	/** 一辺の長さ */
	private static final String NAME_MAX_SIDE = "SIDE";	
	/** 一辺の長さ5超えか */
	private static final String NAME_OVER_SIDE = "OVER5";	
	/** 色名 */
	private static final String NAME_COLOR = "COLOR";
	/** レイヤ名 */
	private static final String NAME_LAYER = "LAYER";
	/** 傾斜角 */
	private static final String NAME_SLOPE = "SLOPE";
	
	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;
	
	/** ＲｅｃｔＣｈｅｃｋｅｒのブロックあたりの個数 */
	private static final int RECT_PER_TILE = 10;
	
	/** 急傾斜の角度（度） */
	private static final double STEEP_DEGREE = 30;
	
	/** 標高差の上限値 */
	private static final double DIFF_MAX = 6.0;
	/** 標高差の下限値 */
	private static final double DIFF_MIN = -6.0;
	/** 色相の最小値（度） 色連番の最小値 */
	private static final int HUE_MIN_DEGREE = 0;
	/** 色相の最大値（度） 色連番の最大値 */
	private static final int HUE_MAX_DEGREE = 240;
	
	/** 面属性 真 */
	private static final int SURFACE_ATTRIBUTE_TRUE = 1;
	
	/** 採用する標高点を検索する範囲の距離1.00m */
	private static final double SEARCH_HALF = 1.0;
	/** ＰｏｉｎｔＣｈｅｋｅｒのブロックあたりの個数30 */
	private static final int POINT_PER_TILE = 30;
	
	/** シェープ属性の名称フィールド */
	private static final String SHAPE_FIELD_NAME_NAME = "名称";	
	
	/** 標高差シェープ保存ダイアログ */
	private LaserTinDiffSaveDialog laserTinDiffSaveDialog;
	
	/** メディエータ */
	private AppMediator appMediator;
	
	/** 連番 */
	private int consecutive;
	
	/** 面を作って見たとき一辺の長さのカウント [0-99] 単位m */
	private int[] countLength;
	
	/** ArrayList作業用 */
	private ArrayList arrayListWork = new ArrayList(100);
	
	/** シミュレーションテキストファイルの出力整理番号 */
	private int simPointNumber;
	
	/**
	 * Constructor
	 */
	public LaserTinDiffSaveAction(AppMediator mediator){
		super(MENU_NAME + "...");
		
		// Holds 100 one-metre buckets, indexes 0 to 99. process3 clears them at the start of each
		// run and process6 counts each sampled cell into one of them.
		countLength = new int[100];
		appMediator = mediator;
	}
	
	/**
	 * ボタンを押した
	 */
	public void actionPerformed(ActionEvent ev) {
		
		// Called first so the inherited progress tracking starts from its initial state for this
		// run, before the dialog or the worker thread touches it.
		super.measureInitialize();
		
		LandFrame frame = appMediator.getLandFrame();
		
		// 標高差シェープ保存ダイアログ
		if(laserTinDiffSaveDialog == null){
			// The dialog is built, packed and centred only on the first click. Later clicks reuse
			// the same instance and only call initialize again before showing it.
			laserTinDiffSaveDialog = new LaserTinDiffSaveDialog(MENU_NAME, appMediator);
			laserTinDiffSaveDialog.initialize();
			laserTinDiffSaveDialog.pack();
			laserTinDiffSaveDialog.setLocationToCenter(frame);
		}else{
			laserTinDiffSaveDialog.initialize();
		}
		laserTinDiffSaveDialog.setVisible(true);
		
		// isOK is read right after setVisible(true), so this relies on the dialog blocking until
		// the user closes it. On cancel nothing is started and no file is touched.
		if(!laserTinDiffSaveDialog.isOK()) return;
		
		this.process1();
	}
	
	private void process1() {
		
		// Runs the whole job on a new thread so the Swing event thread stays free to repaint and
		// show the progress monitor. The dialog's settings are read later, from that worker
		// thread.
		Runnable r = new Runnable() {
			public void run() {
				
				process2();
			}
		};
		Thread thread = new Thread(r);
		thread.start();
		
		return;
	}
	
	private void process2() {
		
		// Wraps the job with timing, memory reporting, a wait cursor and a progress monitor. The
		// finally block always restores the cursor, ends the report and sets measureProcessDone,
		// even after the out-of-memory return.
		Performance perform = new Performance();
		
		LandReport report = appMediator.getLandReport();
		
		report.report(Reportable.SEPARATOR, perform.getMemoryInformation(false));
		
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME + "開始...");
		
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursor_org = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			// The monitor is spawned before process3 so it is already showing while the measure
			// progress fields are updated by process5 and the SIM readers.
			monitor.spawn(appMediator.getLandFrame());
			
			process3();
			
		}catch(OutOfMemoryError ex){
			
			// Requests garbage collection before the warning is shown. The return below still
			// passes through the finally block, so the cursor and report are restored.
			System.gc();
			
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
				
		}catch(Exception e){
			// Other exceptions are only printed. The finally block still writes the normal end
			// lines, so a failed run ends the report and status bar the same way as a successful
			// one.
			e.printStackTrace();
			
		}finally{
			frame.setCursor(cursor_org);
			
			perform.report(report);
				
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			
			report.report(Reportable.SEPARATOR,
				perform.getMemoryInformation(true));
			
			statusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			
			// Set last, after the report and status bar have been updated for this run.
			measureProcessDone = true;
		}
		
		return;
	}
	
	private void process3() {
		
		LandReport report = appMediator.getLandReport();
		
		// Resets the side-length histogram before the run; process6 only ever increments it.
		for(int i=0; i< countLength.length; i++){
			countLength[i] = 0;
		}
		
		// Collects the outline of the whole area, one outline per processed sheet, and any DXF
		// region messages, all shown together after the run.
		CheckInfo checkInfo = new CheckInfo(1000);
		
		this.process4(checkInfo);
		
		for(int i=0; i< countLength.length; i++){
			int count = countLength[i];
		}
		
		for(int i=0; i< countLength.length; i++){
			int count = countLength[i];
		}
		
		// Publishes the collected entries under this menu's name and then brings the coordinate
		// list panel forward.
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		appMediator.popCoordListPanelChecked();
		
		return;
	}
	
	private void process4(CheckInfo checkInfo) {
		
		LandReport report = appMediator.getLandReport();
		
		// Both TIN folders are validated first. Each failure shows a warning and returns before
		// any output file is created. Folder 0 is the one the warning calls current, and folder 1
		// the past one.
		String folder0 = laserTinDiffSaveDialog.getFolder0();
		if(folder0 == null || folder0.length() == 0){
			appMediator.showWarningDialog("TINファイル(現在)のフォルダが指定されていません");
			return;
		}
		
		File fileFolder0 = new File(folder0);
		if(!fileFolder0.exists()){
			appMediator.showWarningDialog("フォルダ[" + folder0 + "]がありません");
			return;
		}else if(!fileFolder0.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + folder0 + "]はフォルダではありません");
			return;
		}
		
		// listFiles returns null when the path cannot be listed, so null and an empty array are
		// both treated as a folder with no files.
		File[] children0 = fileFolder0.listFiles();
		if(children0 == null || children0.length == 0){
			appMediator.showWarningDialog("フォルダ[" + folder0 + "]にファイルがありません");
			return;
		}
		
		String folder1 = laserTinDiffSaveDialog.getFolder1();
		if(folder1 == null || folder1.length() == 0){
			appMediator.showWarningDialog("TINファイル(過去)のフォルダが指定されていません");
			return;
		}
		
		File fileFolder1 = new File(folder1);
		if(!fileFolder1.exists()){
			appMediator.showWarningDialog("フォルダ[" + folder1 + "]がありません");
			return;
		}else if(!fileFolder1.isDirectory()){
			appMediator.showWarningDialog("フォルダ[" + folder1 + "]はフォルダではありません");
			return;
		}
		
		File[] children1 = fileFolder1.listFiles();
		if(children1 == null || children1.length == 0){
			appMediator.showWarningDialog("フォルダ[" + folder1 + "]にファイルがありません");
			return;
		}
		
		int mapLevel;
		boolean scaleQuarter = false;	//四分割
		
		// The scale choice fixes the sheet grid used to split the area: 500, 1000, or 2500 either
		// whole or with scaleQuarter set for the four-way split. An unknown choice is logged and
		// falls back to whole 2500 sheets.
		if(laserTinDiffSaveDialog.isScale500()){
			mapLevel = 500;
			
		}else if(laserTinDiffSaveDialog.isScale1000()){
			mapLevel = 1000;
			
		}else if(laserTinDiffSaveDialog.isScale2500Four()){
			mapLevel = 2500;
			scaleQuarter = true;
			
		}else if(laserTinDiffSaveDialog.isScale2500Whole()){
			mapLevel = 2500;
			
		}else{
			ErrorLog.println("LaserTinDiffSaveAction::process4 unknown map level");
			mapLevel = 2500;
		}
		
		Rect2d rect2dData;	//計測範囲の矩形
		
		// The measured area is either typed minimum and maximum coordinates, a sizeW by sizeH
		// rectangle centred on the current panel's reference point, or the bounding box of all
		// loaded data. Example: reference (1000, 2000) with 200 by 100 gives 900..1100 by
		// 1950..2050.
		if(laserTinDiffSaveDialog.isAreaRect()){
			double minX = laserTinDiffSaveDialog.getMinX();
			double minY = laserTinDiffSaveDialog.getMinY();
			double maxX = laserTinDiffSaveDialog.getMaxX();
			double maxY = laserTinDiffSaveDialog.getMaxY();
				
			rect2dData = new Rect2d(minX, minY, maxX, maxY);
			
		}else if(laserTinDiffSaveDialog.isAreaRefer()){
			
			int iPanel = appMediator.getPanelIndex(-1);
			Point3d ref = appMediator.getReferencePoint(iPanel);
			if(ref == null){
				appMediator.showWarningDialog(MENU_NAME,
					"参照点が設定されていません");
				return;
			}
			
			double sizeW = laserTinDiffSaveDialog.getSizeW();
			double sizeH = laserTinDiffSaveDialog.getSizeH();
			
			rect2dData = new Rect2d(ref.x - sizeW/2, ref.y - sizeH/2,
				ref.x + sizeW/2, ref.y + sizeH/2);
		}else {
			
			Rect3d rect3dData = appMediator.getTotalDataBox();
			if(rect3dData == null){
				appMediator.showWarningDialog(MENU_NAME,
					"範囲を参照するデータがありません");
				return;
			}else
				rect2dData = new Rect2d(rect3dData.minX, rect3dData.minY,
					rect3dData.maxX, rect3dData.maxY);
		}
		
		{
			//全体の範囲のポリラインを作成
			Polyline3d polyline3d = new Polyline3d(5);
			// A closed five-point ring, with the first point repeated at the end, outlines the
			// whole area for the check list. -999 is the z given to every vertex.
			polyline3d.add(rect2dData.minX, rect2dData.minY, -999);
			polyline3d.add(rect2dData.maxX, rect2dData.minY, -999);
			polyline3d.add(rect2dData.maxX, rect2dData.maxY, -999);
			polyline3d.add(rect2dData.minX, rect2dData.maxY, -999);
			polyline3d.add(rect2dData.minX, rect2dData.minY, -999);
				
			checkInfo.addInfo("全体の範囲", polyline3d,
				new Point3d(rect2dData.minX, rect2dData.minY, -999), polyline3d);
		}
		// Survey X is printed from the Y range and survey Y from the X range, because survey axes
		// are swapped against the mathematical X and Y used in this code.
		report.report(Reportable.REPORT, "全体の範囲"
			+ " 測量X " + rect2dData.minY + " " + rect2dData.maxY);
		report.report(Reportable.REPORT, "全体の範囲"
			+ " 測量Y" + rect2dData.minX + " " + rect2dData.maxX);
		
		ArrayList nameList = new ArrayList(RECT_PER_TILE);
		//図郭の矩形リスト
		ArrayList rect2dList = new ArrayList(RECT_PER_TILE);
		
		// calcSheetRect fills nameList with sheet names and rect2dList with their rectangles. The
		// sheet loop later pairs the two lists by index. A zero return stops the run before any
		// output file is opened.
		if(SheetUtil.calcSheetRect(0, mapLevel, scaleQuarter, false,
			rect2dData.minX, rect2dData.minY,
			rect2dData.maxX, rect2dData.maxY, nameList, rect2dList,report) == 0){
			
			ErrorLog.println("LaserTinDiffSaveAction::process4 fail nameList " +
				rect2dData);
			return;
		}
		
		/**
		 * 範囲指定シェープファイル
		 */
		SHPData shpAreaData = null;
		// Optional area shapefile. Each alive record later becomes its own pass, with its own
		// sheets, polygon filter, layer name and output shapefile.
		String shpAreaFileName = laserTinDiffSaveDialog.getOpenShpArea();
		String shpAreaFieldName = laserTinDiffSaveDialog.getFieldFieldNameArea();
		if(shpAreaFileName != null && shpAreaFileName.length() > 0){
			File shpAreaFile = new File(shpAreaFileName);
			if(shpAreaFile.exists() && shpAreaFile.isFile()){
					
				shpAreaData = SHPReadAction.readShpFile(shpAreaFile, appMediator);
				
				if(shpAreaData != null){
					
					// An empty field name only warns. The hasFieldName check below then decides
					// whether the run continues.
					if(shpAreaFieldName == null ||
						shpAreaFieldName.length() == 0){
						appMediator.showWarningDialog(MENU_NAME,
							"「範囲指定シェープフファイルのフィールド名が指定されていません");
					}
					
					if(!shpAreaData.getDbfData().hasFieldName(shpAreaFieldName)){
						appMediator.showWarningDialog(MENU_NAME,
							shpAreaData.getFileName() + "にはフィールド「" +
							shpAreaFieldName + "」がありません");
						return;
					}
					
					report.report(Reportable.REPORT,	shpAreaData.getFileName() + "のレコード数="
						+ shpAreaData.getRecordCountAlive());
				}
			}
		}
		
		// Each optional DXF gives a checker, or null when no file is named or nothing usable is
		// found, and process6 treats null as no filter. The area checker keeps cells whose centre
		// is inside, the lack and exclude checkers drop cells with any corner inside, and the
		// attribute checker supplies layer names.
		String dxfAreaFileName = laserTinDiffSaveDialog.getOpenDxfArea();		//領域指定
		PolygonChecker areaChecker = createPolygonChecker(dxfAreaFileName);
		
		String dxfLack1FileName = laserTinDiffSaveDialog.getOpenDxfLack1();
		PolygonChecker lack1Checker = createPolygonChecker(dxfLack1FileName);
		
		String dxfLack2FileName = laserTinDiffSaveDialog.getOpenDxfLack2();
		PolygonChecker lack2Checker = createPolygonChecker(dxfLack2FileName);
		
		String dxfExclude1FileName = laserTinDiffSaveDialog.getOpenDxfExclude1();	//採用しない範囲1
		PolygonChecker exclude1Checker = createPolygonChecker(dxfExclude1FileName);
		
		String dxfExclude2FileName = laserTinDiffSaveDialog.getOpenDxfExclude2();	//採用しない範囲2
		PolygonChecker exclude2Checker = createPolygonChecker(dxfExclude2FileName);
		
		String dxfAttrFileName = laserTinDiffSaveDialog.getOpenDxfAttr();		//属性
		RectChecker attrChecker = createRectChecker(dxfAttrFileName);
		
		SHPData shpData = null;
		
		// Without an area shapefile, this one SHPData receives every cell. With one, it is
		// replaced per record inside the loop below.
		String shpFile = laserTinDiffSaveDialog.getSaveShp();
		if(shpFile != null && shpFile.length() > 0){
			File file = new File(shpFile);
			shpData = LaserTinDiffSaveAction.createShpData(file, report);
		}
		
		// Each text output is optional. If its file cannot be opened, only a warning is reported
		// and that stream stays null, so the run goes on without it.
		PrintStream psCsvPoint = null;
		
		String csvPointFile = laserTinDiffSaveDialog.getSaveCsvPoint();
		if(csvPointFile != null && csvPointFile.length() > 0){
			try{
				FileOutputStream fos = new FileOutputStream(new File(csvPointFile));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				psCsvPoint = new PrintStream(bos);
				
				//ヘッダー出力
				psCsvPoint.println("数学座標X,数学座標Y,標高差m(現在-過去),過去の標高値m,現在の標高値m");
				
			}catch(FileNotFoundException ex){
				report.report(Reportable.WARNING,
					csvPointFile + "を保存のため開くことができません");
			}
		}
		
		// Numbers the A01 rows written by process6, starting again from 1 on each run.
		this.simPointNumber = 1;
		PrintStream psSim = null;
		
		String simDataFile = laserTinDiffSaveDialog.getSaveSim();
		if(simDataFile != null && simDataFile.length() > 0){
			try{
				FileOutputStream fos = new FileOutputStream(new File(simDataFile));
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				psSim = new PrintStream(bos);
				
				//ヘッダー出力
				psSim.println("A00,");
				
			}catch(FileNotFoundException ex){
				report.report(Reportable.WARNING,
					simDataFile + "を保存のため開くことができません");
			}
		}
		
		OBJWriter objWriter = null;
		
		String objFileName = laserTinDiffSaveDialog.getSaveObj();
		if(objFileName != null && objFileName.length() > 0){
			
			// The OBJ writer gets a copy of the area rectangle. All materials and groups are
			// registered before addObjFace adds any face.
			objWriter = new OBJWriter((Rect2d)rect2dData.clone(), 100000);
			addObjMaterial(objWriter);
		}
		
		appMediator.showReportLastRow();
		
		// Maps each layer name to its DataSetArea totals. It spans all records and sheets, so
		// cells with equal layer names from different records add into one entry.
		HashMap dataSetAreaMap = new HashMap();
		consecutive = 0;
		
		SHPRecord[] shpAreaRecord;
		if(shpAreaData != null)
			shpAreaRecord = shpAreaData.getRecordArrayAlive();
		else
			shpAreaRecord = null;
		
		PolygonOutside[] polygonOutsideRecord = null;
		
		String fieldName = null;	//領域シェープ属性項目の値
		String fieldValue = null;	//領域シェープ属性の名称フィールドの値
		
		//領域シェープ本体か、１この矩形か
		for(int iShpAreaRecord = 0; iShpAreaRecord < (shpAreaRecord != null ?
			shpAreaRecord.length : 1); iShpAreaRecord ++){
			
			// With an area shapefile, the loop runs once per alive record. Without one, it runs
			// once, using the whole-area sheet lists computed above, with a null polygon and a
			// null field name.
			if(shpAreaRecord != null){
				//このレコードの範囲にかかる図郭を求める
				Rect2d rect = shpAreaRecord[iShpAreaRecord].getBoundingBox();
				
				nameList = new ArrayList(RECT_PER_TILE);
				rect2dList = new ArrayList(RECT_PER_TILE);
				// Sheets are recomputed from this record's bounding box. A failure skips only this
				// record, not the run.
				if(SheetUtil.calcSheetRect(0, mapLevel, scaleQuarter, false,
					rect.minX, rect.minY, rect.maxX, rect.maxY, nameList, rect2dList,report) == 0){
					
					ErrorLog.println("LaserTinDiffSaveAction::process4 fail nameList " +
						rect2dData);
					
					continue;
				}
				
				polygonOutsideRecord = shpAreaRecord[iShpAreaRecord].createPolygonOutside();
				
				fieldName = shpAreaRecord[iShpAreaRecord].getAttributeString(
					shpAreaFieldName);
					
				if(shpAreaData.hasFieldName(SHAPE_FIELD_NAME_NAME))
					fieldValue = shpAreaRecord[iShpAreaRecord].getAttributeString(
						SHAPE_FIELD_NAME_NAME);
				else
					fieldValue = null;
				
				// The per-record shapefile name replaces the last four characters of the chosen
				// name. Example: out.shp with attribute value A1 becomes out-A1.shp.
				if(shpFile != null && shpFile.length() > 0){
					int nameLength = shpFile.length();
					
					//このレコードの属性による名称
					String sub = shpAreaRecord[iShpAreaRecord].getAttributeString(shpAreaFieldName);
					
					String nameSHP = shpFile.substring(0, nameLength - 4) + "-" + sub + ".shp";
					
					shpData = createShpData(new File(nameSHP), report);
				}
				
				if(shpData != null && fieldName != null && fieldName.length() > 0){
					
					shpData.getDbfData().expandFieldLength(
						NAME_LAYER, fieldName);
				}
				
				report.report(Reportable.REPORT, "範囲=[" + fieldName + "] " +
					(iShpAreaRecord + 1) + "/" + shpAreaRecord.length);
				
				appMediator.showReportLastRow();
			}
			
			// For each sheet, a TIN text file is looked up in each folder, and the sheet is
			// skipped unless both are found.
			Object[] array0 = nameList.toArray();
			for(int iMapNumber = 0; iMapNumber < array0.length; iMapNumber ++){
			
				measureString0 = (String)array0[iMapNumber] + " " +
					(iMapNumber + 1) + "/" + array0.length;
				
				// A file matches when its name without extension ends with the sheet name,
				// compared ignoring case. The first match in listFiles order wins. Example: sheet
				// AB12 matches tin_ab12.txt but not AB12x.txt.
				int lengthComp = ((String)array0[iMapNumber]).length();
				File tinFile = null;
				
				//TIN現在のファイル
				for(int i=0; i<children0.length; i++){
					if(!children0[i].isFile()) continue;
					
					String fname = children0[i].getName();
					if(!StringUtil.isSameExtension(fname, ".txt")) continue;
					
					String main = StringUtil.getBodyName(fname);
					
					int length = main.length();
					// A shorter name cannot end with the sheet name. Skipping it also keeps the
					// substring below from getting a negative start index.
					if(length < lengthComp) continue;

					String sub = main.substring(length - lengthComp, length);
					if(sub.compareToIgnoreCase((String)array0[iMapNumber]) == 0){
						tinFile = children0[i];
						break;
					}
				}
				
				if(tinFile == null) continue;
				
				{
					//TIN過去のファイル
					File tinFile1 = null;
					for(int i=0; i<children1.length; i++){
						if(!children1[i].isFile()) continue;
						
						String fname = children1[i].getName();
						if(!StringUtil.isSameExtension(fname, ".txt")) continue;
						
						String main = StringUtil.getBodyName(fname);
						
						int length = main.length();
						if(length < lengthComp) continue;
						
						String sub = main.substring(length - lengthComp, length);
						if(sub.compareToIgnoreCase((String)array0[iMapNumber]) == 0){
							tinFile1 = children1[i];
							break;
						}
					}
					// This continue skips the whole sheet, because the block sits directly inside
					// the sheet loop.
					if(tinFile1 == null) continue;
					
					// The folder 0 file is passed first and lands in the parameter named
					// tinFilePast. The folder 1 file lands in tinFileCurr.
					this.process5(tinFile, tinFile1,
						rect2dData, (Rect2d)rect2dList.get(iMapNumber), polygonOutsideRecord, fieldName,
						fieldValue, areaChecker, lack1Checker, lack2Checker,
						exclude1Checker, exclude2Checker, attrChecker,
						(String)array0[iMapNumber],
						shpData, psCsvPoint, psSim,	objWriter, dataSetAreaMap, checkInfo);
				}
			}
			
			// A per-record shapefile is written and dropped right after its record, so only one is
			// held in memory at a time. If no cell was added, no file is written.
			if(shpAreaRecord != null){
				if(shpData != null && shpData.hasAliveShape()){
					LaserTinDiffSaveAction.saveShpFile(shpData, report);
					
					shpData = null; //すぐに破棄する
					
					appMediator.showReportLastRow();
				}
			}
			
			// A record whose layer never reached the totals map had no cell tallied under its
			// layer, and this is reported as an attention item.
			if(shpAreaRecord != null && dataSetAreaMap.get(fieldName) == null){
				Chk.wrt("LaserTinDiffSaveAction::process4 object is null for layer " + fieldName);
				
				report.report(Reportable.ATTENTION,
					"範囲指定のシェープファイルのレコードのポリゴンと、TIN(過去と現在)との重なりがありません " + fieldName);
			}
			
			appMediator.updateMemoryStatus();
			System.gc();
		}	//領域シェープのループ
		
		
		// In record mode, shpData here is either null or has no alive shape. So this only saves
		// the single whole-area shapefile.
		if(shpData != null && shpData.hasAliveShape()){
			LaserTinDiffSaveAction.saveShpFile(shpData, report);
		}

		if(psCsvPoint != null)
			psCsvPoint.close();
		
		// The SIM file ends with an A99 line, after the A00 header and the A01 rows.
		if(psSim != null){
			psSim.println("A99,");
			psSim.close();
		}
		
		if(objWriter != null)
			objWriter.writeObjFile(objFileName, report, null, false);
		
		// The volume table is built only when some cell was tallied. Layer keys are never null
		// here, because process6 tallies only when fieldName is non-null, and the sort uses
		// DataSetArea.compareTo on those layer names.
		if(!dataSetAreaMap.isEmpty())
		{
			Object[] dataSetArray = dataSetAreaMap.values().toArray();
			Arrays.sort(dataSetArray);	//DataSetAreaのレイヤ名でソート
			
			boolean hasPolygonArea;
				// Whether the two polygon columns appear depends on the first sorted entry alone.
				// A row whose own polygon is null then omits those two values.
				if(((DataSetArea)dataSetArray[0]).polygonOutsideRecord != null)
					hasPolygonArea = true;
				else
					hasPolygonArea = false;
			
			String csvVolumeFile = laserTinDiffSaveDialog.getSaveCsvVolume();
			File fileCSV = null;
			
			PrintStream psVolume = null;
			if(csvVolumeFile != null && csvVolumeFile.length() > 0){
				try{
					fileCSV = new File(csvVolumeFile);
					FileOutputStream fos = new FileOutputStream(fileCSV);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					psVolume = new PrintStream(bos);
				}catch(FileNotFoundException ex){
					report.report(Reportable.WARNING,
						csvVolumeFile + "を保存のため開くことができません");
					psVolume = null;
				}
			}
			
			//件名
			String title = "レイヤ,堆積量(立方メートル),侵食量(立方メートル),変動量(立方メートル)," +
				"面積(平方メートル),堆積(平方メートル),浸食(平方メートル),変化無(平方メートル）";
			String title2 = title + ",平均堆積高(メートル),平均侵食高(メートル),平均変動量(メートル)";
			
			if(hasPolygonArea)
				title2 += ",ポリゴンの面積,面積の%";
			
			report.report(Reportable.REPORT, title2);
			
			if(psVolume != null)
				psVolume.println(title2);
			
			
			int dataCount = 0;
			for(int i=0; i< dataSetArray.length; i++){
				
				DataSetArea set = (DataSetArea)dataSetArray[i];
				
				// Each row holds the quoted layer, the deposit volume, the erosion volume (zero or
				// negative) and the net volume. Then come the total, deposit, erosion and
				// unchanged areas, and the three volumes divided by the total area. Example: plus
				// 30 and minus -10 over 100 square metres give net 20 and means 0.300, -0.100 and
				// 0.200.
				String dataLine = "" +
					'\"' + set.layer + '\"' +
					"," + Fmt.fmt(set.plus, 0) +
					"," + Fmt.fmt(set.minus, 0) +
					"," + Fmt.fmt(set.plus + set.minus, 0) +
					
					"," + Fmt.fmt(set.areaCalc, 0) +
					"," + Fmt.fmt(set.areaPlus, 0) +
					"," + Fmt.fmt(set.areaMinus, 0) +
					"," + Fmt.fmt(set.areaZero, 0) +
					
					"," + Fmt.fmt(set.plus/set.areaCalc, DECIMAL_PLACE) +
					"," + Fmt.fmt(set.minus/set.areaCalc, DECIMAL_PLACE) +
					"," + Fmt.fmt((set.plus + set.minus) / set.areaCalc, DECIMAL_PLACE);
				
				if(hasPolygonArea && set.polygonOutsideRecord != null){
					// The percentage is the tallied cell area over the record polygon's area.
					// Example: 750 of 1000 square metres gives 75.000.
					double areaPolygon = PolygonOutside.getArea(set.polygonOutsideRecord);
					double percentage = (set.areaCalc / areaPolygon) * 100.0;
					
					dataLine += "," + Fmt.fmt(areaPolygon, 0) + "," + Fmt.fmt(percentage, 3);
				}
				
				// The 名称 attribute value, when present, is appended unquoted after the numeric
				// columns.
				if(set.fieldValueName != null)
					dataLine += "," + set.fieldValueName;
				
				report.report(Reportable.REPORT, dataLine);
				
				// dataCount counts only the rows actually written to the CSV, and it feeds the
				// saved-file report.
				if(psVolume != null){
					psVolume.println(dataLine);
					dataCount ++;
				}
			}
			
			if(psVolume != null)
				psVolume.close();
			
			if(fileCSV != null)
				report.reportSave(fileCSV, "データの行数=" + dataCount);
		}
		
		System.gc();
		
		return;
	}
	
	/**
	 * 図郭ごとにメッシュの標高差を求める
	 */
	private void process5(File tinFilePast, File tinFileCurr,
		Rect2d rect2dRequest, Rect2d rect2dTile,
		PolygonOutside[] polygonOutsideRecord, String fieldName, String fieldValue,
		PolygonChecker areaChecker, PolygonChecker lack1Checker, PolygonChecker lack2Checker,
		PolygonChecker exclude1Checker, PolygonChecker exclude2Checker, RectChecker attrChecker,
		String tileName, SHPData shpData,
		PrintStream psCsvPoint, PrintStream psSim, OBJWriter objWriter, HashMap dataSetAreaMap,
		CheckInfo checkInfo){
		
		// Works only on the part of the sheet inside the requested area. With no overlap there is
		// nothing to sample for this sheet.
		Rect2d rect2dInt = rect2dRequest.getIntersection(rect2dTile);
		if(rect2dInt == null){
			Chk.wrt("LaserTinDiffSaveAction::process5 null rect2dInt " + tileName);
			return;
		}
		
		PointChecker pointCheckerSimVegePast = null;
		// Vegetation SIM folders are optional and are read again for each sheet, limited to points
		// near this sheet. Both lookups pass the first TIN file's name.
		String simaVegePast = laserTinDiffSaveDialog.getOpenSimaVegetationPast();
		if(simaVegePast != null && simaVegePast.length() > 0)
			pointCheckerSimVegePast = this.readSimFile0(rect2dTile, simaVegePast, tinFilePast.getName());
		
		PointChecker pointCheckerSimVegeCurr = null;
		String simaVegeCurr = laserTinDiffSaveDialog.getOpenSimaVegetationCurr();
		if(simaVegeCurr != null && simaVegeCurr.length() > 0)
			pointCheckerSimVegeCurr = this.readSimFile0(rect2dTile, simaVegeCurr, tinFilePast.getName());
		
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999);
		polyline3d.add(rect2dInt.maxX, rect2dInt.minY, -999);
		polyline3d.add(rect2dInt.maxX, rect2dInt.maxY, -999);
		polyline3d.add(rect2dInt.minX, rect2dInt.maxY, -999);
		polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999);
		
		Point3d pt = new Point3d(rect2dInt.minX, rect2dInt.minY, -999);
		
		// The sheet's clipped outline is registered before the TINs are read, so a sheet whose TIN
		// fails to load still appears in the check list. It is numbered by the shared consecutive
		// counter.
		checkInfo.addInfo(++consecutive, tileName, polyline3d, pt, polyline3d);
		
		// Progress counts 1 while both TINs load, then switches to the number of mesh cells.
		measureCountAll = 1;
		measureCountCurrent = 0;
		
		measureString1 = "read " + tinFilePast.getAbsolutePath();
		// readTinTxt returns null on a read failure or an empty file, and either null skips the
		// whole sheet below.
		TriPointTile triPointTilePast = this.readTinTxt(tinFilePast);
		
		measureString1 = "read " + tinFileCurr.getAbsolutePath();
		TriPointTile tripointtileCurr = this.readTinTxt(tinFileCurr);
		
		if(triPointTilePast == null || tripointtileCurr == null){
			Chk.wrt("LaserTinDiffSaveAction::process5 triPointTile0 = " + triPointTilePast);
			Chk.wrt("LaserTinDiffSaveAction::process5 triPointTile1 = " + tripointtileCurr);
			return;
		}
		
		boolean chkSkip = laserTinDiffSaveDialog.isSkipSteep();
		
		// One reusable query point serves every cell of this sheet. process6 overwrites its x and
		// y before each elevation lookup.
		Point4d pt_aite = new Point4d();
		
		// side is the mesh size. side_double is half of it, the distance from a cell centre to its
		// edges.
		double side = laserTinDiffSaveDialog.getMeshSize();
		double side_double = side / 2.0;
		
		//メッシュサイズの倍数に切り上げる
		double x0 = Math.ceil(rect2dInt.minX / side) * side;
		double y0 = Math.ceil(rect2dInt.minY / side) * side;
		
		// The loops run to <= count and stop once the centre passes the maximum. Only the centre
		// is tested, so a cell's outer half may reach up to half a mesh beyond the clipped sheet.
		int countX = ((int)((rect2dInt.maxX - rect2dInt.minX) / side)) + 1;
		int countY = ((int)((rect2dInt.maxY - rect2dInt.minY) / side)) + 1;
		
		//処理するメッシュの数
		measureCountAll = countX * countY;
		
		measureString1 = null;
		
		/*------------------------------------
		 * メッシュのループ
		 */
		for(int ii=0; ii<=countY; ii++){
			//メッシュの中心
			double y = y0 + side * ii + side_double;
			
			if(y < rect2dInt.minY) continue;
			if(y > rect2dInt.maxY) break;
			
			for(int i=0; i<=countX; i++){
				double x = x0 + side * i + side_double;
				
				if(x < rect2dInt.minX) continue;
				if(x > rect2dInt.maxX) break;
				
				measureCountCurrent ++;
				
				if(pointCheckerSimVegePast != null){
					
					// A vegetation point within SEARCH_HALF of the centre whose value is not 1
					// drops the cell. With no point nearby, the cell is kept.
					Point3s point3dAite2 = pointCheckerSimVegePast.searchNearPoint2D(x, y, SEARCH_HALF, null);
					if(point3dAite2 != null){
						Point3i point3dAite = ((Point3i)point3dAite2.getSource());
						if(point3dAite.getValue() != SURFACE_ATTRIBUTE_TRUE)
							continue;
					}
				}
				
				if(pointCheckerSimVegeCurr != null){
					
					Point3s point3dAite2 = pointCheckerSimVegeCurr.searchNearPoint2D(x, y, SEARCH_HALF, null);
					if(point3dAite2 != null){
						Point3i point3dAite = ((Point3i)point3dAite2.getSource());
						if(point3dAite.getValue() != SURFACE_ATTRIBUTE_TRUE)
							continue;
					}
				}
				
				this.process6(x, y, triPointTilePast, tripointtileCurr, side_double,
					polygonOutsideRecord, fieldName, fieldValue, areaChecker, lack1Checker, lack2Checker,
					exclude1Checker, exclude2Checker, attrChecker,
			  chkSkip, shpData, psCsvPoint, psSim, objWriter, dataSetAreaMap, pt_aite);
			}
		}
	}
	
	/**
	 * メッシュ1個の標高差を求めて出力する
	 */
	private void process6(double x, double y,
		TriPointTile triPointTilePast, TriPointTile tripointtileCurr, double side_double,
		PolygonOutside[] polygonOutsideRecord, String fieldName, String fieldValue,
		PolygonChecker areaChecker, PolygonChecker lack1Checker, PolygonChecker lack2Checker,
		PolygonChecker exclude1Checker, PolygonChecker exclude2Checker, RectChecker attrChecker,
		boolean chkSkip, SHPData loadingData, PrintStream psCsvPoint, PrintStream psSim,
		OBJWriter objWriter, HashMap dataSetAreaMap, Point4d pt_aite){
		
		// Each filter returns early when the cell is dropped. With an area record, the centre must
		// lie inside its polygon.
		if(polygonOutsideRecord != null && polygonOutsideRecord.length > 0){
			if(!PolygonOutside.isInsideAngle(polygonOutsideRecord, x, y, true)) return;
		}
		
		//ポリゴンの領域
		if(areaChecker != null){
			// arrayListWork is one scratch list shared by every checker call, and only the
			// returned counts are used here.
			int itemCount = areaChecker.getPolygonByPoint(x, y, false, arrayListWork);
			if(itemCount == 0) return;
		}
		
		// A lack or exclude polygon drops the cell if any of its four corners falls inside it. So
		// a cell is removed even when its centre lies outside such a polygon.
		if(lack1Checker != null){
			if(lack1Checker.getPolygonByPoint(x - side_double, y - side_double, false, arrayListWork) > 0) return;
			if(lack1Checker.getPolygonByPoint(x + side_double, y - side_double, false, arrayListWork) > 0) return;
			if(lack1Checker.getPolygonByPoint(x + side_double, y + side_double, false, arrayListWork) > 0) return;
			if(lack1Checker.getPolygonByPoint(x - side_double, y + side_double, false, arrayListWork) > 0) return;
		}
		if(lack2Checker != null){
			if(lack2Checker.getPolygonByPoint(x - side_double, y - side_double, false, arrayListWork) > 0) return;
			if(lack2Checker.getPolygonByPoint(x + side_double, y - side_double, false, arrayListWork) > 0) return;
			if(lack2Checker.getPolygonByPoint(x + side_double, y + side_double, false, arrayListWork) > 0) return;
			if(lack2Checker.getPolygonByPoint(x - side_double, y + side_double, false, arrayListWork) > 0) return;
		}
		
		if(exclude1Checker != null){
			if(exclude1Checker.getPolygonByPoint(x - side_double, y - side_double, false, arrayListWork) > 0) return;
			if(exclude1Checker.getPolygonByPoint(x + side_double, y - side_double, false, arrayListWork) > 0) return;
			if(exclude1Checker.getPolygonByPoint(x + side_double, y + side_double, false, arrayListWork) > 0) return;
			if(exclude1Checker.getPolygonByPoint(x - side_double, y + side_double, false, arrayListWork) > 0) return;
		}
		if(exclude2Checker != null){
			if(exclude2Checker.getPolygonByPoint(x - side_double, y - side_double, false, arrayListWork) > 0) return;
			if(exclude2Checker.getPolygonByPoint(x + side_double, y - side_double, false, arrayListWork) > 0) return;
			if(exclude2Checker.getPolygonByPoint(x + side_double, y + side_double, false, arrayListWork) > 0) return;
			if(exclude2Checker.getPolygonByPoint(x - side_double, y + side_double, false, arrayListWork) > 0) return;
		}
		
		// With no layer from an area record, the attribute DXF names the cell. The rectangle
		// lookup narrows candidates by bounding box, and the first polyline whose outline contains
		// the centre gives its DXF layer name. Only the local copy of fieldName changes.
		if(fieldName == null && attrChecker != null){
			ArrayList checkerSourceList = new ArrayList(100);
			
			int lineCount = attrChecker.getRectByPoint(x, y, checkerSourceList);
			for(int i=0; i<lineCount; i++){
				Rect2s rect2s = (Rect2s)checkerSourceList.get(i);
				DXFPolyline dxfLine = (DXFPolyline)rect2s.getSource();
				
				boolean isAngle = Geom2d.isInsideAngle(x, y, dxfLine.getCount(), dxfLine.getX(), dxfLine.getY(), false, true);
				if(isAngle){
					fieldName = dxfLine.getLayerName();
					break;
				}
			}
		}
		
		// Each corner is sampled on both TINs, and a corner outside either surface drops the cell.
		// altPast and altCurr sum the four z values, and side keeps the largest w reported by any
		// of the eight lookups.
		double altPast = 0.0;
		double altCurr = 0.0;
		
		double side=0;
		double[] rect4z = new double[4];
		
		pt_aite.x = x - side_double;
		pt_aite.y = y - side_double;
		if(!triPointTilePast.getElevationOnTin(pt_aite)) return;
			altPast += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		if(!tripointtileCurr.getElevationOnTin(pt_aite)) return;
			altCurr += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		// rect4z keeps each corner's z from the second lookup, since pt_aite was last filled by
		// tripointtileCurr. These values become the OBJ vertex heights.
		rect4z[0] = pt_aite.z;
			
		pt_aite.x = x + side_double;
		pt_aite.y = y - side_double;
		if(!triPointTilePast.getElevationOnTin(pt_aite)) return;
			altPast += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		if(!tripointtileCurr.getElevationOnTin(pt_aite)) return;
			altCurr += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		rect4z[1] = pt_aite.z;
		
		pt_aite.x = x + side_double;
		pt_aite.y = y + side_double;
		if(!triPointTilePast.getElevationOnTin(pt_aite)) return;
			altPast += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		if(!tripointtileCurr.getElevationOnTin(pt_aite)) return;
			altCurr += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		rect4z[2] = pt_aite.z;
		
		pt_aite.x = x - side_double;
		pt_aite.y = y + side_double;
		if(!triPointTilePast.getElevationOnTin(pt_aite)) return;
			altPast += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		if(!tripointtileCurr.getElevationOnTin(pt_aite)) return;
			altCurr += pt_aite.z;
			side = pt_aite.w > side ? pt_aite.w : side;
		rect4z[3] = pt_aite.z;
		
		Point3d pt_triangle = new Point3d();
		
		pt_triangle.x = x;
		pt_triangle.y = y;
		// Slope comes from the triangle under the cell centre on each TIN. The steeper of the two,
		// in degrees, goes to the shapefile, while the steep-skip rule tests each one alone.
		TriPoint triPointPast = triPointTilePast.getTriangle(pt_triangle, true);
		if(triPointPast == null) return;
		
		double slopeAnglePast = Math.toDegrees(triPointPast.getSlopeAngle());
		
		TriPoint triPointCurr = tripointtileCurr.getTriangle(pt_triangle, true);
		if(triPointCurr == null) return;
		
		double slopeAngleCurr = Math.toDegrees(triPointCurr.getSlopeAngle());
		double slopeAngle = slopeAnglePast > slopeAngleCurr ? slopeAnglePast : slopeAngleCurr;
		
		// Cells are counted by the truncated side value in one-metre buckets, clamped to 0..99.
		// Example: 7.4 goes to bucket 7 and 150 to bucket 99. Counting happens before the 32 m
		// rejection, so rejected cells are counted too.
		int indexCount = (int)side;
		if(indexCount < 0){
			Chk.wrt("LaserTinDiffSaveAction::process6 index=" + indexCount + " length=" + side);
			indexCount = 0;
		}else if(indexCount >= this.countLength.length){
			indexCount = this.countLength.length - 1;
		}
		this.countLength[indexCount] ++;
		
		// A cell whose largest w exceeds SIDE_LENGTH_32 is dropped from every output and from the
		// totals.
		if(side> SIDE_LENGTH_32) return;
		
		// Takes the mean of four corners on each surface; the difference is the first surface
		// minus the second. Example: corners 10, 10, 12, 12 give 11, and 10, 10, 11, 11 give 10.5,
		// so altDiff is 0.5.
		altPast /= 4.0;
		altCurr /= 4.0;
		double altDiff = altPast - altCurr;
		
		//レイヤごとに体積と面積を集計する。急傾斜の堆積は除くこともある
		if(fieldName != null && !(chkSkip && altDiff > 0.0
			&& (slopeAnglePast >= STEEP_DEGREE || slopeAngleCurr >= STEEP_DEGREE))){
			
			// Cells are tallied only when they have a layer name. With the steep option on, a cell
			// with altDiff above zero and either slope at or above 30 degrees is left out of the
			// totals but still written to all outputs. The first cell of a layer creates its
			// entry, keeping this record's 名称 value and polygon.
			DataSetArea dataSetArea = (DataSetArea)dataSetAreaMap.get(fieldName);
			if(dataSetArea == null){
				dataSetArea = this.new DataSetArea(fieldName, fieldValue, polygonOutsideRecord);
				dataSetAreaMap.put(fieldName, dataSetArea);
			}
			
			// The width passed is the full mesh size, side_double times two, so append adds one
			// whole cell area.
			dataSetArea.append(altDiff, (side_double * 2.0));
		}

		if(loadingData != null){
			
			// addRecord declares altCurr before altPast. So this call's altPast arrives in the
			// parameter named altCurr, and altCurr arrives in altPast.
			LaserTinDiffSaveAction.addRecord(x, y, side_double, altDiff, altPast, altCurr, side, fieldName, slopeAngle,
				loadingData, appMediator);
		}
		
		if(psCsvPoint != null){
			// Columns are written in the order x, y, altDiff, then altCurr, then altPast, each
			// with three decimals.
			psCsvPoint.println(Fmt.fmt(x, DECIMAL_PLACE) + "," + Fmt.fmt(y, DECIMAL_PLACE) +
				"," + Fmt.fmt(altDiff, DECIMAL_PLACE) + "," +	Fmt.fmt(altCurr, DECIMAL_PLACE)
				+ "," + Fmt.fmt(altPast, DECIMAL_PLACE));
		}
		
		if(psSim != null){
			
			// Each A01 row carries the running number, altPast, y before x, and altDiff, ending
			// with a trailing comma.
			psSim.println("A01," + (simPointNumber ++) + "," +
				Fmt.fmt(altPast, DECIMAL_PLACE) +
				"," + Fmt.fmt(y, DECIMAL_PLACE) +
				"," + Fmt.fmt(x, DECIMAL_PLACE) +
				"," + Fmt.fmt(altDiff, DECIMAL_PLACE) + "," +
				"");
		}
		
		if(objWriter != null){
			this.addObjFace(x, y, side_double, altDiff, rect4z, objWriter);
		}
	}
	
	/**
	 * レコードを構築
	 */
	static void addRecord(double x, double y, double side_double,
		double altDiff, double altCurr, double altPast, double side, String fieldName, double slopeAngle,
		SHPData loadingData,
		AppMediator appMediator){
		
		// Static, so it needs only the target SHPData and the mediator. The cell becomes a closed
		// five-vertex square listed clockwise in x and y, the ring order shapefiles use for outer
		// polygons, with -999 as z.
		LandReport report = appMediator.getLandReport();
		
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(x - side_double, y - side_double, -999);
		polyline3d.add(x - side_double, y + side_double, -999);
		polyline3d.add(x + side_double, y + side_double, -999);
		polyline3d.add(x + side_double, y - side_double, -999);
		polyline3d.add(x - side_double, y - side_double, -999);
		
		SHPRecord shpRecord = loadingData.createNewRecord();

		shpRecord.setAttributeDouble(
			LaserTinDiffSaveAction.NAME_DIFF, altDiff);
		shpRecord.setAttributeDouble(
			LaserTinDiffSaveAction.NAME_ALTI_PAST, altPast);
		shpRecord.setAttributeDouble(
			LaserTinDiffSaveAction.NAME_ALTI_CURR, altCurr);
		
		shpRecord.setAttributeDouble(
			LaserTinDiffSaveAction.NAME_MAX_SIDE, side);
		
		// OVER5 is 1 when side is 5 or more, otherwise 0. Example: side 5.0 gives 1.
		if(side >= SIDE_LENGTH_05)	//警告
			shpRecord.setAttributeInt(
				LaserTinDiffSaveAction.NAME_OVER_SIDE, SURFACE_ATTRIBUTE_TRUE);
		else
			shpRecord.setAttributeInt(
				LaserTinDiffSaveAction.NAME_OVER_SIDE, 0);
		
		//標高差による色名
		if(altDiff >= 2.0)
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "red", report);
		else if(altDiff >= 1.0)
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "magenta", report);
		else if(altDiff >= 0.5)
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "pink", report);
		else if(altDiff > -0.5)
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "gray", report);
		else if(altDiff > -1.0)
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "yellow", report);
		else if(altDiff > -2.0)
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "cyan", report);
		else
			shpRecord.setAttributeMisc(LaserTinDiffSaveAction.NAME_COLOR, "blue", report);
		
		// The colour set just above follows altDiff bands: 2 or more is red, 1 to 2 magenta, 0.5
		// to 1 pink, strictly between -0.5 and 0.5 gray, down to -1 yellow, down to -2 cyan, and
		// -2 or lower blue. Example: 0.5 is pink and -0.5 yellow. LAYER receives fieldName, which
		// may be null.
		shpRecord.setAttributeMisc(
			LaserTinDiffSaveAction.NAME_LAYER, fieldName, report);
		
		shpRecord.setAttributeDouble(
			LaserTinDiffSaveAction.NAME_SLOPE, slopeAngle);
		
		
		// The ring becomes the record's element before the record is added to loadingData.
		SHPPolyline shpPolygonPolyline = new SHPPolyline(polyline3d, false, false, shpRecord);
		shpRecord.addElement(shpPolygonPolyline);
		
		loadingData.addRecord(shpRecord);
		
		return;
	}
	
	
	/**
	 * 標高差の範囲ごとに材質とグループを登録する
	 */
	private void addObjMaterial(OBJWriter objWriter){
		
		// Splits the range -6..6 into 240 steps of 0.05, one per hue degree. The loop runs 241
		// times, so the last band, 6.0 to 6.05, lies past DIFF_MAX; getObjGroupName clamps its
		// midpoint 6.025 into band 239's group. Each band gets a fully saturated material
		// degree_NNN at hue i, plus the group name addObjFace will ask for.
		double degreeStep = (DIFF_MAX - DIFF_MIN) /(double)(HUE_MAX_DEGREE - HUE_MIN_DEGREE);
		
		Chk.wrt("LaserTinDiffSaveAction::addObjMaterial step=" + degreeStep);
		
		for(int i = HUE_MIN_DEGREE; i<= HUE_MAX_DEGREE; i++){
			
			double val1 = DIFF_MIN + degreeStep * (double)(i - HUE_MIN_DEGREE);
			double val2 = val1 + degreeStep;
			
			String materialName = "degree_" + Fmt.fmtZero(i, 3);
			String groupNmae = this.getObjGroupName((val1 + val2)/2.0);
			
			double[] rgb = ColorUtil.hsv2rgbDouble(i, 1.0, 1.0);
			
			objWriter.addMaterial(materialName, rgb[0], rgb[1], rgb[2]);
			
			objWriter.addGroup(groupNmae, materialName);
		}
		
		return;
	}
	
	/**
	 * メッシュの四角形をOBJに追加する
	 */
	private void addObjFace(double x, double y, double side_double,
		double altDiff, double[] rect4z, OBJWriter objWriter){
		
		// Adds the cell as a quad at the second TIN's corner heights, listed counter-clockwise
		// from the lower-left corner, into the group for its altDiff band.
		String groupNmae = this.getObjGroupName(altDiff);
		
		double[] xArray = new double[4];
		double[] yArray = new double[4];
		double[] zArray = new double[4];
		
		xArray[0] = x - side_double;
		yArray[0] = y - side_double;
		zArray[0] = rect4z[0];
		
		xArray[1] = x + side_double;
		yArray[1] = y - side_double;
		zArray[1] = rect4z[1];
		
		xArray[2] = x + side_double;
		yArray[2] = y + side_double;
		zArray[2] = rect4z[2];
		
		xArray[3] = x - side_double;
		yArray[3] = y + side_double;
		zArray[3] = rect4z[3];
		
		objWriter.addQuadrilateral(groupNmae, xArray, yArray, zArray);
		
		return;
	}
	
	/**
	 * 標高差に対応するグループ名
	 */
	private String getObjGroupName(double altDiff){
		
		// Clamping to ±5.99999 keeps every finite value inside a band. The scan returns the first
		// band with val1 <= altDiff <= val2, so a value on a boundary goes to the lower band.
		// Example: 0.52 falls in band 130, from 0.5 to 0.55, giving diff(0.500,0.550).
		// addObjMaterial uses the same arithmetic, so the names agree.
		if(altDiff > 5.99999) altDiff = 5.99999;
		else if(altDiff < -5.99999) altDiff = -5.99999;
		
		double degreeStep = (DIFF_MAX - DIFF_MIN) /(double)(HUE_MAX_DEGREE - HUE_MIN_DEGREE);
		
		for(int i = HUE_MIN_DEGREE; i<= HUE_MAX_DEGREE; i++){
			
			double val1 = DIFF_MIN + degreeStep * (double)(i - HUE_MIN_DEGREE);
			double val2 = val1 + degreeStep;
			
			if(val1 <= altDiff && altDiff <=	val2){
				
				return "diff(" + Fmt.fmt(val1, DECIMAL_PLACE) +
					"," + Fmt.fmt(val2, DECIMAL_PLACE) + ")";
			}
		}
		
		// Reached only when no band matched, for example with NaN, which fails every comparison.
		// The face then goes to the plain group diff.
		Chk.wrt("LaserTinDiffSaveAction::addObjMaterial unknown=" + altDiff);
		
		return "diff";
	}
	
	
	
	/**
	 * TINテキストファイルを読み込む
	 */
	private TriPointTile readTinTxt(File file){
		
		// Returns null when reading fails or the file has no entries, and the caller skips the
		// sheet on null.
		LandReport report = appMediator.getLandReport();
		
		TINTxtReader reader = new TINTxtReader();
		
		boolean success = reader.readTxtFile(file.getAbsolutePath(), true, report);
		if(!success){
			Chk.wrt("LaserTinDiffSaveAction::readTinTxt fail " +
				file.getAbsolutePath());
			
			return null;
		}
		
		if(reader.getCount() <= 0){
			Chk.wrt("LaserTinDiffSaveAction::readTinTxt empty " +
				file.getAbsolutePath());
			
			return null;
		}
		
		TriPointTile triPointTile = reader.createTriPointTile();
		
		appMediator.showReportLastRow();
		
		return triPointTile;
	}
	
	/**
	 * 保存するシェープデータを作成する
	 */
	static SHPData createShpData(File shpFile, LandReport report){
		
		// Declares eight DBF columns in parallel arrays, one index per column. DIFF, ALTI_PAST,
		// ALTI_CURR, SIDE and SLOPE are numeric with width 10 and three decimals, OVER5 is numeric
		// with width 1, COLOR is text with width 10 and LAYER is text with width 12. maxField must
		// equal the number of columns filled.
		int maxField = 8;
		
		String[] name = new String[maxField];
		char[] type = new char[maxField];
		int[] length = new int[maxField];
		int[] decimal = new int[maxField];
		
		int iField = 0;
		
		name[iField] = LaserTinDiffSaveAction.NAME_DIFF;
		type[iField] = 'N';
		length[iField] = 10;
		decimal[iField] = DECIMAL_PLACE;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_ALTI_PAST;
		type[iField] = 'N';
		length[iField] = 10;
		decimal[iField] = DECIMAL_PLACE;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_ALTI_CURR;
		type[iField] = 'N';
		length[iField] = 10;
		decimal[iField] = DECIMAL_PLACE;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_MAX_SIDE;
		type[iField] = 'N';
		length[iField] = 10;
		decimal[iField] = DECIMAL_PLACE;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_OVER_SIDE;
		type[iField] = 'N';
		length[iField] = 1;
		decimal[iField] = 0;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_COLOR;
		type[iField] = 'C';
		length[iField] = 10;
		decimal[iField] = 0;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_LAYER;
		type[iField] = 'C';
		length[iField] = 12;
		decimal[iField] = 0;
		iField ++;
		
		name[iField] = LaserTinDiffSaveAction.NAME_SLOPE;
		type[iField] = 'N';
		length[iField] = 10;
		decimal[iField] = DECIMAL_PLACE;
		iField ++;
		
		
		SHPData shpData = new SHPData(5, shpFile.getName(), shpFile.getAbsolutePath(),
			name, type, length, decimal, null, null, report);
		
		// Marked editable so process6 can add records while the sheets are processed.
		shpData.setEditable();
		
		return shpData;
	}
	
	/**
	 * DXFの閉じたポリラインからポリゴンチェッカーを作成する
	 */
	private PolygonChecker createPolygonChecker(String fileName){
		
		// Returns null when no file name is given, and also after a warning for a missing file, a
		// failed read or a DXF with no polylines. Only polylines with at least four vertices, a
		// last vertex exactly equal to the first, and non-zero area are kept. Open ones are only
		// counted for the report.
		LandReport report = appMediator.getLandReport();
		
		if(fileName == null || fileName.length() == 0)
			return null;
		
		File file = new File(fileName);
		if(!file.exists()){
			appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
			return null;
		}
		
		DXFData dxfData = DXFReadAction.process4(file,
			true, 5.0,
			false, false, false,
			null,
			-9, true,	true, 0.0,
			true,
			false, true, true,
			LaserTinDiffSaveAction.MENU_NAME, appMediator);
		
		if(dxfData == null){
			appMediator.showWarningDialog(file.getAbsolutePath() +
				"のリードに失敗しました");
			
			return null;
		}
		
		DXFPolyline[] dxfPolyline = dxfData.getPolylineArray();
		if(dxfPolyline == null){
			appMediator.showWarningDialog(file.getAbsolutePath() +
				"にはポリラインがありません");
			return null;
		}
		
		ArrayList arrayListPolylineOFFAll = new ArrayList(dxfPolyline.length);
		int countClosed = 0;
		int countOpen = 0;
		
		for(int i = 0; i< dxfPolyline.length; i++){
			int count = dxfPolyline[i].getCount();
			double[] x = dxfPolyline[i].getX();
			double[] y = dxfPolyline[i].getY();
			
			if(count < 4) continue;
			
			if(x[count - 1] != x[0] || y[count - 1] != y[0]){
				Chk.wrt("LaserTinDiffSaveAction::createPolygonChecker polyline not closed");
				countOpen ++;
				continue;
			}
			
			if(Geom2d.getArea(count, x, y) == 0.0) continue;
			
			countClosed ++;
			
			//閉じた線しかこない
			arrayListPolylineOFFAll.add(new Polyline3d(count, x, y));
		}
		
		report.report(Reportable.REPORT, file.getAbsolutePath() +
			" 閉じたポリライン数=" + countClosed + " 開いたポリライン数=" + countOpen);
		
		
		
		int size0 = arrayListPolylineOFFAll.size();
		Chk.wrt("LaserTinDiffSaveAction::createPolygonChecker size=" + size0);
		
		if(size0 == 0) return null;
		
		/**
		 * 同じポリゴンを削除
		 */
		for(int i=arrayListPolylineOFFAll.size() - 1; i>0; i--){
			
			// Duplicate removal walks from the end. Each polyline is compared with all earlier
			// ones and removed on a match, so the first copy stays, and removing index i does not
			// shift the lower indexes still to be visited. The work grows with the square of the
			// count.
			Polyline3d polyline0 = (Polyline3d)arrayListPolylineOFFAll.get(i);
			
			for(int j=i-1; j>=0; j--){
				
				Polyline3d polyline1 = (Polyline3d)arrayListPolylineOFFAll.get(j);
				
				if(Geom2d.isSameFull(polyline0.size(), polyline0.getX(), polyline0.getY(),
					polyline1.size(), polyline1.getX(), polyline1.getY(), true)){
					
					arrayListPolylineOFFAll.remove(i);
					break;
				}
			}
		}
		
		
		Chk.wrt("LaserTinDiffSaveAction::createPolygonChecker size=" +	arrayListPolylineOFFAll.size());
		
		// A null checker from the utility is passed on, and process6 treats it as no filter.
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(
			arrayListPolylineOFFAll, false, true, null);
		if(polygonChecker == null) return null;
		
		Chk.wrt("LaserTinDiffSaveAction::createPolygonChecker polygonChecker size=" +	polygonChecker.size());
		
		return polygonChecker;
	}
	
	/**
	 * DXFの閉じたポリラインから属性用の矩形チェッカーを作成する
	 */
	private RectChecker createRectChecker(String fileName){
		
		// Uses the same reading and closure rules as createPolygonChecker, but without duplicate
		// removal. Polylines with no layer name or on layers 01, 06, 07 or 09 are skipped, because
		// process6 takes its layer name from the polyline that matches.
		if(fileName == null || fileName.length() == 0)
			return null;
		
		File file = new File(fileName);
		if(!file.exists()){
			appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
			return null;
		}
		
		DXFData dxfData = DXFReadAction.process4(file,
			true, 5.0,
			false, false, false,
			null,
			-9, true,	true, 0.0,
			true,
			false, true, true,
			LaserTinDiffSaveAction.MENU_NAME, appMediator);
		
		if(dxfData == null){
			appMediator.showWarningDialog(file.getAbsolutePath() +
				"のリードに失敗しました");
			
			return null;
		}
		
		DXFPolyline[] dxfPolyline = dxfData.getPolylineArray();
		if(dxfPolyline == null){
			appMediator.showWarningDialog(file.getAbsolutePath() +
				"にはポリラインがありません");
			return null;
		}
		
		ArrayList arrayListPolylineOFFAll = new ArrayList(dxfPolyline.length);
		
		for(int i = 0; i< dxfPolyline.length; i++){
			int count = dxfPolyline[i].getCount();
			double[] x = dxfPolyline[i].getX();
			double[] y = dxfPolyline[i].getY();
			
			if(count < 4) continue;
			
			if(x[count - 1] != x[0] || y[count - 1] != y[0]){
				Chk.wrt("LaserTinDiffSaveAction::createRectChecker polyline not closed");
				continue;
			}
			
			if(Geom2d.getArea(count, x, y) == 0.0) continue;
			
			String layer = dxfPolyline[i].getLayerName();
			if(layer == null || layer.length() == 0 ||
				//除外するレイヤ
				layer.compareTo("01") == 0 || layer.compareTo("06") == 0 || layer.compareTo("07") == 0 || layer.compareTo("09") == 0	){
				
				continue;
			}
			
			arrayListPolylineOFFAll.add(dxfPolyline[i]);
		}
		
		int size0 = arrayListPolylineOFFAll.size();
		Chk.wrt("LaserTinDiffSaveAction::createRectChecker size=" + size0);
		
		if(size0 == 0) return null;
		
			
		Object[] array = arrayListPolylineOFFAll.toArray();
		
		// The checker's extent is the union of all kept polylines' bounding boxes. Each polyline
		// is registered with its own box and itself as the source, which process6 casts back to
		// DXFPolyline for the exact inside test.
		Rect2d rect2d = new Rect2d();
		for(int i=0; i< array.length; i++){
			
			DXFPolyline polyline = (DXFPolyline)array[i]; 
			rect2d.expand(polyline.getCount(), polyline.getX(), polyline.getY());
		}
		
		RectChecker rectChecker = new RectChecker(rect2d, array.length, RECT_PER_TILE);
		
		for(int i=0; i< array.length; i++){
			
			DXFPolyline polyline = (DXFPolyline)array[i]; 
			Rect2d rectPolyline = new Rect2d();
			rectPolyline.expand(polyline.getCount(), polyline.getX(), polyline.getY());
			rectChecker.addRect(rectPolyline.minX, rectPolyline.minY, rectPolyline.maxX, rectPolyline.maxY, polyline);
		}
		
		return rectChecker;
	}
	
	/**
	 * シェープファイルを保存する
	 */
	static void saveShpFile(SHPData shpData, LandReport report){
		
		// Writes to the path stored in the SHPData when createShpData built it, then reports the
		// record count with thousands separators.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 3, -1, false,
			report, false);
		
		report.report(Reportable.REPORT,
			shpData.getFullName() + "を保存しました" +
			" レコード数=" + Fmt.insertComma(shpData.getRecordSize()));
		
		return;
	}
	
	/**
	 * フォルダ内のsimファイルから点チェッカーを作成する
	 */
	private PointChecker readSimFile0(Rect2d rect2d, String dirSim, String tinName){
		// Returns null when the folder is missing, not a directory, empty or holds no sim files.
		// process5 treats null as no vegetation filter.
		File dirFile = new File(dirSim);
		if(!dirFile.exists())
			return null;
		else if(!dirFile.isDirectory())
			return null;
		
		File[] filesAll = dirFile.listFiles();
		if(filesAll == null || filesAll.length == 0)
			return null;
		
		//simファイルを絞る
		ArrayList listMesh = new ArrayList(filesAll.length);
		
		for(int i=0; i< filesAll.length; i++){
			if(!filesAll[i].isFile()) continue;
			
			if(StringUtil.isSameExtension(filesAll[i].getName(), "sim")){
				
				listMesh.add(filesAll[i]);
			}
		}
		
		if(listMesh.isEmpty())
			return null;
		
		Object[] array = listMesh.toArray();
		
		File[] filesMesh = new File[array.length];
		System.arraycopy(array, 0, filesMesh, 0, array.length);
		
		// The sheet rectangle is widened by SEARCH_HALF on every side, so a centre near the sheet
		// edge can still find a point just across it. Example: 0..400 becomes -1..401.
		Rect2d rect2dNew = new Rect2d(rect2d.minX - SEARCH_HALF,
			rect2d.minY - SEARCH_HALF, rect2d.maxX + SEARCH_HALF,
			rect2d.maxY + SEARCH_HALF);
		/*
		 * ＰｏｉｎｔＣｈｅｋｅｒに入れる
		 */
		PointChecker pointChecker = readSimFile1(filesMesh, laserTinDiffSaveDialog.getMapLevel(),
			rect2dNew, tinName);
		
		return pointChecker;
	}
	
	/**
	 * Builds a PointChecker over the widened rectangle holding every point read. Each Point3i is
	 * its own source, so process5 reads the surface value back through getSource.
	 */
	private PointChecker readSimFile1(File[] filesAll, int mapLevel,
		Rect2d rect2dRequest, String tinName){
		
		ArrayList arrayList1 = this.readSimFile2(filesAll, mapLevel, rect2dRequest, true, tinName);
		if(arrayList1 == null) return null;
		
		Object[] array1 = arrayList1.toArray();
		
		PointChecker pointChecker = new PointChecker((Rect2d)rect2dRequest.clone(), array1.length, POINT_PER_TILE);
		
		for(int i=0; i< array1.length; i++){
			Point3i pt = (Point3i)array1[i];
			
			pointChecker.addPoint(pt.x, pt.y, pt.z, pt, true);
		}
		
		return pointChecker;
	}
	
	private ArrayList readSimFile2(File[] filesAll, int mapLevel,
		Rect2d rect2dRequest, boolean hasSurfaceAttribute, String tinName){
		
		// Only an initial capacity; the list grows as needed.
		ArrayList arrayList1 = new ArrayList(3000000);
		
		for(int i=0; i< filesAll.length; i++){
			// Only files whose sheet, taken from the file name, intersects the request are opened.
			// A cancel during reading returns null, which leaves the vegetation filter off for
			// this sheet.
			Rect2d sheetRect = this.getSheetRect(filesAll[i], mapLevel, null);
			
			if(sheetRect == null) continue;
			
			if(rect2dRequest.isIntersect(sheetRect)){
				
				this.readSimFile3(filesAll[i], rect2dRequest, hasSurfaceAttribute, arrayList1, tinName);
				
				if(measureCanceled) return null;
			}
		}
		
		// No points at all also yields null, so the caller builds no checker.
		if(arrayList1.size() == 0)
			return null;
		
		return arrayList1;
	}
	
	/**
	 * Reads only lines starting with A01 that have at least six comma fields. Field 3 is Y, field
	 * 4 is X, field 5 is Z and field 2 the surface value. Points outside the request are dropped
	 * before Z is parsed. An empty or non-integer value counts as 1, so such points never drop a
	 * cell.
	 */
	private void readSimFile3(File simFile, Rect2d rect2dRequest, boolean hasSurfaceAttribute,
		ArrayList arrayList, String tinName){
		
		LandReport report = appMediator.getLandReport();
		
		try{
			final String STRING_HEADER = "A01";
			
			// An IOException abandons the rest of this file silently. Points already added from it
			// stay in the list.
			FileReader fileReader = new FileReader(simFile);
			BufferedReader reader = new BufferedReader(fileReader);
			String str;
			
			while((str = reader.readLine()) !=	null){
				
				// Progress adds each line's length plus 2, counting every line as if it ended with
				// two line-end characters.
				measureCountCurrent += (str.length() + 2);
		
				if(!str.regionMatches(0, STRING_HEADER, 0, STRING_HEADER.length()))
					continue;
				
				ArrayList arrayListPlit = StringUtil.parseComma(str);
				if(arrayListPlit.size() > 5){
					
					String sX = (String)arrayListPlit.get(4);
					String sY = (String)arrayListPlit.get(3);
					double x = StringUtil.parseDouble(sX);
					double y = StringUtil.parseDouble(sY);
					
					if(rect2dRequest.isInside(x, y)){
					
						double z = StringUtil.parseDouble((String)arrayListPlit.get(5));
						
						int value;
						if(hasSurfaceAttribute){
							
							String sValue = (String)arrayListPlit.get(2);
							
							if(sValue == null || sValue.length() <= 0 ||
								!StringUtil.isIntegerNumber(sValue)){
								
								value = SURFACE_ATTRIBUTE_TRUE;
							}else
								value = StringUtil.parseInt(sValue);
								
						}else
							value = SURFACE_ATTRIBUTE_TRUE;
							
						arrayList.add(new Point3i(x, y, z, value));
					}
				}
			}
			
			reader.close();
			
		}catch(IOException ex){
			//読めないファイルは無視する
		}
	}
	
	/**
	 * simファイル名の図郭名から範囲を求める
	 */
	private Rect2d getSheetRect(File file, int mapLevel, LandReport report){
		// The extension must be exactly sim, and the name without extension must be a sheet name
		// that SheetUtil turns into a rectangle at mapLevel. Otherwise the result is null, with a
		// warning only when a report is passed, which readSimFile2 does not do.
		String name = file.getName();
		
		String ext = StringUtil.getFileExtension(name);
		if(ext == null) return null;
		
		if(ext.compareTo("sim") != 0) return null;
		
		String main = StringUtil.getBodyName(name);
		
		Rect2d rect = SheetUtil.getSheetRect(main, mapLevel);
		
		if(rect == null){
			
			if(report != null)
				report.report(Reportable.WARNING,
					"図郭名から範囲が計算できません " + file.getAbsolutePath()
					);
			
			return null;
		}else
			return rect;
	}
	
	/**
	 * DXFのポリゴンと中のテキストから領域を作成する
	 */
	private DataSetRegion[] createDataSetRegion(String fileName, CheckInfo checkInfo){
		
		// Builds named regions from a DXF. Each closed, non-degenerate polyline becomes a region,
		// and duplicates are removed as in createPolygonChecker. A text whose insert point lies
		// inside a region names it, and a further text in an already named region is logged to
		// checkInfo and ignored. Any region left without text is logged and makes the whole result
		// null.
		LandReport report = appMediator.getLandReport();
		
		if(fileName == null || fileName.length() == 0)
			return null;
		
		File file = new File(fileName);
		if(!file.exists()){
			appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
			return null;
		}
		
		DXFData dxfData = DXFReadAction.process4(file,
			true, 5.0,
			false, false, false,
			null,
			-9, true,	true, 0.0,
			true,
			false, true, true,
			LaserTinDiffSaveAction.MENU_NAME, appMediator);
		
		if(dxfData == null){
			appMediator.showWarningDialog(file.getAbsolutePath() +
				"のリードに失敗しました");
			
			return null;
		}
		
		DXFPolyline[] dxfPolyline = dxfData.getPolylineArray();
		if(dxfPolyline == null){
			appMediator.showWarningDialog(file.getAbsolutePath() +
				"にはポリラインがありません");
			return null;
		}
		
		ArrayList arrayListPolylineOFFAll = new ArrayList(dxfPolyline.length);
		int countClosed = 0;
		int countOpen = 0;
		
		for(int i = 0; i< dxfPolyline.length; i++){
			int count = dxfPolyline[i].getCount();
			double[] x = dxfPolyline[i].getX();
			double[] y = dxfPolyline[i].getY();
			
			if(count < 4) continue;
			
			if(x[count - 1] != x[0] || y[count - 1] != y[0]){
				Chk.wrt("LaserTinDiffSaveAction::createDataSetRegion polyline not closed");
				countOpen ++;
				continue;
			}
			
			if(Geom2d.getArea(count, x, y) == 0.0) continue;
			
			countClosed ++;
			
			//面積が負なら向きを反転する
			Polyline3d polyline3d = new Polyline3d(count, x, y);
			// Reversing a ring with negative area makes getArea2D positive, so the area stored by
			// DataSetRegion is positive.
			if(polyline3d.getArea2D() < 0.0)
				polyline3d.reverse();
			
			//閉じた線しかこない
			arrayListPolylineOFFAll.add(polyline3d);
		}
		
		report.report(Reportable.REPORT, file.getAbsolutePath() +
			" 閉じたポリライン数=" + countClosed + " 開いたポリライン数=" + countOpen);
		
		
		
		int size0 = arrayListPolylineOFFAll.size();
		Chk.wrt("LaserTinDiffSaveAction::createDataSetRegion size0=" + size0);
		
		if(size0 == 0) return null;
		
		/**
		 * 同じポリゴンを削除
		 */
		for(int i=arrayListPolylineOFFAll.size() - 1; i>0; i--){
			
			Polyline3d polyline0 = (Polyline3d)arrayListPolylineOFFAll.get(i);
			
			for(int j=i-1; j>=0; j--){
				
				Polyline3d polyline1 = (Polyline3d)arrayListPolylineOFFAll.get(j);
				
				if(Geom2d.isSameFull(polyline0.size(), polyline0.getX(), polyline0.getY(),
					polyline1.size(), polyline1.getX(), polyline1.getY(), true)){
					
					arrayListPolylineOFFAll.remove(i);
					break;
				}
			}
		}
		
		int size1 = arrayListPolylineOFFAll.size();
		Chk.wrt("LaserTinDiffSaveAction::createDataSetRegion polygonChecker size0=" + size1);
		
		
		DataSetRegion[] moyuRegionArray = new DataSetRegion[size1];
		for(int i=0; i< moyuRegionArray.length; i++){
			moyuRegionArray[i] = this.new DataSetRegion(
				(Polyline3d)arrayListPolylineOFFAll.get(i));
		}
		
		DXFText[] dxfText = dxfData.getTextArray();
		if(dxfText != null){
			
			int countNotInside = 0;
			
			for(int i=0; i< dxfText.length; i++){
				
				double x = dxfText[i].getCoordX();
				double y = dxfText[i].getCoordY();
				double z = dxfText[i].getCoordZ();
				
				String name = dxfText[i].getString();
				if(name == null || name.length() == 0) continue;
				
				for(int j=0; j< moyuRegionArray.length; j++){
					
					// A text is matched only to the first region containing it; the break follows
					// both the naming and the logging branch.
					if(moyuRegionArray[j].polyline3d.isInsideAngle(x, y, true, false)){
											
						if(moyuRegionArray[j].layer == null){
							
							moyuRegionArray[j].layer = dxfText[i].getString();
							
						}else{	//既にテキストがある
							countNotInside ++;
							Point3d pt = new Point3d(x, y, z);
							checkInfo.addInfo(countNotInside,
								"領域指定の" + file.getName() + "のポリゴンの中に複数のテキストがあります" + "「"  +
								moyuRegionArray[j].layer + "」" + " 「" + name + "」",
								dxfText[i], pt);
						}
						break;
					}
				}
			}
		}
		
		boolean result = true;
		for(int i=0; i< moyuRegionArray.length; i++){
			if(moyuRegionArray[i].layer != null)
				continue;
			
			result = false;
			
			// These entries share the consecutive counter with the per-sheet outlines registered
			// in process5.
			consecutive ++;
			
			Polyline3d polyline3d = moyuRegionArray[i].polyline3d;
			// The marker point for an unnamed region comes from TextPlacing, which is given the
			// ring's coordinates.
			Point3d pt = TextPlacing.getInsidePoint(
				polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
			
			checkInfo.addInfo(consecutive,
				"領域指定の" + file.getName() + "のポリゴンの中にテキストがありません",
				polyline3d, pt);
		}
		
		if(result)
			return moyuRegionArray;
		else
			return null;
	}
	
	/**
	 * テキストで名前を付けた領域
	 */
	private class DataSetRegion implements Comparable{
		
		/**
		 * Null until a text inside the polygon names the region. compareTo needs it set on both
		 * regions.
		 */
		String layer;
		Polyline3d polyline3d;
		double area;
		
		DataSetRegion(Polyline3d framePolyline){
			
			this.polyline3d = framePolyline;
			// Computed once at construction from the ring as given, after any reversal done by the
			// caller.
			this.area = polyline3d.getArea2D();
		}
		
		/** Comparable インターフェース実装 */
		public int compareTo(Object object) {
			return layer.compareTo(((DataSetRegion)object).layer);
		}
	}
	
	/**
	 * レイヤごとの体積と面積の集計
	 */
	private class DataSetArea implements Comparable{
		
		/**
		 * plus and minus hold volumes as difference times cell area, and minus stays zero or
		 * negative. areaPlus, areaMinus and areaZero split areaCalc by the sign of the difference.
		 */
		String layer;
		double plus;
		double minus;
		
		double areaPlus = 0.0;
		double areaMinus = 0.0;
		double areaZero = 0.0;
		
		double areaCalc;
		/**
		 * Set once from the area record of the first cell tallied under this layer.
		 */
		final PolygonOutside[] polygonOutsideRecord;
		String fieldValueName = null;
		
		DataSetArea(String layer, String fieldValueName, PolygonOutside[] ployline){
			this.layer = layer;
			this.fieldValueName = fieldValueName;
			this.polygonOutsideRecord = ployline;
		}
		
		/**
		 * A zero difference adds nothing to plus but counts as unchanged area. Example: alti 0.5
		 * with side 2 adds 2.0 to plus and 4.0 to both areaCalc and areaPlus. alti -0.3 adds -1.2
		 * to minus and 4.0 to areaMinus.
		 */
		void append(double alti, double side){
			
			if(alti >= 0.0)
				plus += (alti * side * side);
			else
				minus += (alti * side * side);
			
			areaCalc += (side * side);
				
			if(alti > 0.0)
				areaPlus += (side * side);
			else if(alti < 0.0)
				areaMinus += (side * side);
			else
				areaZero += (side * side);
		}
		
		/** Comparable インターフェース実装 */
		public int compareTo(Object object) {
			// Orders entries by the natural String order of their layer names, which is the order
			// the volume table prints them.
			return layer.compareTo(((DataSetArea)object).layer);
		}
	}
}
