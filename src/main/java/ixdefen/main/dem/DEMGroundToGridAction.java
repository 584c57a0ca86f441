/*
 * Builds elevation grids for map sheets from point files, TIN text files, a LOD node or existing
 * grid files, clipped to a work-range polygon and coded for two kinds of water polygon.
 * actionPerformed checks the dialog's folders and files on the calling thread, then spawn hands
 * control to process0 on a new thread. process0 sets up the monitor and cursor and calls process1.
 * process1 calls process2, which loops over the sheets, picks an elevation source for each one,
 * and calls saveTxt0, saveLem0 and saveWaterTxt0; those write the files through their *1 helpers.
 * State is shared through the dialog, the hasLicense flag and the measure fields inherited from
 * MeasurableAction.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3i;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.tin.TriPointTileInsideUtil;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryUtil;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * グラウンドデータからグリッドデータ（TXT/LEM/CSV）を作成するアクション。
 */
public class DEMGroundToGridAction extends MeasurableAction {
private static final long serialVersionUID = 1L;

/**
 * Used as the title of every warning dialog and the monitor, and with "..." appended as the action
 * label passed to the superclass.
 */
private static final String MENU_NAME = "グラウンドからグリッド作成";

/**
 * Created on the first invocation and reused afterwards. Every later step reads its options from
 * this dialog, so the dialog must have been shown and accepted before process0 runs.
 */
private DEMGroundToGridDialog demGroundToGridDialog;

/**
 * When false, saveTxt1 skips every tenth grid row, createTriPointTileDxf skips every tenth
 * polyline, and saveShpData asks the shapefile writer for limited output. Once set to true it is
 * never reset.
 */
private boolean hasLicense = false;

private AppMediator appMediator;

/**
 * Always true, so process2 always asks for a TriPointTileInside for the work range;
 * processIsInside answers only from that structure.
 */
private static final boolean USE_TRI_POINT_TILE_INSIDE = true;

/**
 * Map level handed to SheetUtil.getSheetRect together with the sheet name to obtain the sheet
 * extent.
 */
private static final int MAP_LEVEL = 2500;

//入力グラウンドTxtファイル名の末尾
private static final String POST_INPUT_GROUND_TXT = "_grd.txt";

//入力グリッドTxtファイル名の末尾
private static final String POST_INPUT_GRID_TXT = "g.txt";

/**
 * getSheetName checks this before the generic "g.txt" suffix. For "NAME_0.5g.txt", stepping back
 * two characters from "g.txt" would leave "NAME_0" instead of "NAME".
 */
private static final String POST_INPUT_GRID_TXT_05 = "_0.5g.txt";

//出力Txtファイル名の末尾
private static final String POST_OUTPUT_TXT_005 = "_0.5g.txt";

/**
 * saveTxt0 picks a TXT suffix from the grid size in millimetres: 500→0.5 m, 1000→1 m, 2000→2 m,
 * 5000→5 m, 10000→10 m. Any other size writes no file.
 */
private static final String POST_OUTPUT_TXT_010 = "_1g.txt";

private static final String POST_OUTPUT_TXT_020 = "_2g.txt";

private static final String POST_OUTPUT_TXT_050 = "_5g.txt";

private static final String POST_OUTPUT_TXT_100 = "_10g.txt";

//出力Lem/Csvファイル名の末尾
private static final String POST_OUTPUT_LEM_005 = "_0.5g.lem";

/**
 * saveLem0 picks the LEM suffix with the same millimetre mapping as the TXT suffixes.
 */
private static final String POST_OUTPUT_LEM_010 = "_1g.lem";

private static final String POST_OUTPUT_LEM_020 = "_2g.lem";

private static final String POST_OUTPUT_LEM_050 = "_5g.lem";

private static final String POST_OUTPUT_LEM_100 = "_10g.lem";

/**
 * CSV suffixes use the same mapping. The CSV header file is written into the LEM folder, next to
 * its LEM file.
 */
private static final String POST_OUTPUT_CSV_005 = "_0.5g.csv";

private static final String POST_OUTPUT_CSV_010 = "_1g.csv";

private static final String POST_OUTPUT_CSV_020 = "_2g.csv";

private static final String POST_OUTPUT_CSV_050 = "_5g.csv";

private static final String POST_OUTPUT_CSV_100 = "_10g.csv";

/**
 * saveWaterTxt0 also derives the shapefile name from this suffix by replacing "txt" with "shp".
 * The -8888 set gets an extra "_t" before it.
 */
private static final String POST_OUTPUT_WATER = "_plg.txt";

/**
 * Passed to PointChecker as the number of points per tile.
 */
private static final int POINT_PER_TILE = 30;

/**
 * Selector for createTriPointTileMisc. WORK reads the required region path; the 9999 and 8888
 * types read optional water polygon paths and yield null when those paths are empty.
 */
private static final int POLYGON_TYPE_WORK = 0;

private static final int POLYGON_TYPE_9999 = 1;

private static final int POLYGON_TYPE_8888 = 2;

//微小面積と判断する閾値（㎡）
private static final double AREA_SMALL = 1.0;

//===========================================================
public DEMGroundToGridAction(boolean hasLicense,AppMediator appMediator){
	// The superclass receives the menu label with an ellipsis appended.
	super(MENU_NAME+ "...");
	this.hasLicense = hasLicense;
	this.appMediator = appMediator;
}

//===========================================================
public void actionPerformed(ActionEvent e) {

	// Any of these option flags, or a valid application license, switches to full output. The
	// checks only ever set the flag to true.
	if(OptOpt.option_visual_systems_20170209()) {
		hasLicense = true;
	}
	if(OptOpt.option_wakuni_com_20181111()) {
		hasLicense = true;
	}
	if(OptOpt.option_hokkai_jp_20181222()) {
		hasLicense = true;
	}
	if(OptOpt.option_toa_ct_co_jp_20180922()) {
		hasLicense = true;
	}
	if(OptOpt.option_kk_atec_jp_20191210()) {
		hasLicense = true;
	}
	if(OptOpt.option_aratani_co_jp_20230601()) {
		hasLicense = true;
	}
	if(AppOpt.isLicenseOK()){
		hasLicense = true;
	}
	// Without a license the warning is only informational and processing still continues.
	if(!hasLicense){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ライセンスが設定されていないので、出力データの一部が変化します"
		);
	}

	//共通処理（計測スレッドなど）の初期化
	super.measureInitialize();

	LandFrame landFrame = appMediator.getLandFrame();

	//ダイアログボックス初期化
	if(demGroundToGridDialog == null){
		// On first use the dialog is built, sized and centred on the frame. Later invocations only
		// re-initialize it, so its size and position persist.
		demGroundToGridDialog = new DEMGroundToGridDialog(MENU_NAME,appMediator);
		demGroundToGridDialog.initialize();
		demGroundToGridDialog.pack();
		demGroundToGridDialog.setLocationToCenter(landFrame);
	}else{
		demGroundToGridDialog.initialize();
	}

	//ダイアログボックス表示
	demGroundToGridDialog.show();
	// Cancelling the dialog returns before any file or panel is touched.
	if(!demGroundToGridDialog.isOK()){
		return;
	}
	//グラウンドファイルTxtフォルダチェック
	String folderGroundTxt = demGroundToGridDialog.getFolderGroundTxt();
	// The ground folder must be non-empty, exist, be a directory and contain at least one entry.
	// listFiles also returns null on an I/O error, which is treated here as an empty folder.
	if((folderGroundTxt == null)||(folderGroundTxt.length() == 0)){
		appMediator.showWarningDialog("入力フォルダが指定されていません");
		return;
	}
	File folder = new File(folderGroundTxt);
	if(! folder.exists()){
		appMediator.showWarningDialog(
			"フォルダ["+folderGroundTxt+"]がありません"
		);
		return;
	}else if(!folder.isDirectory()){
		appMediator.showWarningDialog(
			"フォルダ["+folderGroundTxt+"]はフォルダではありません"
		);
		return;
	}else{
		File[] file = folder.listFiles();
		if((file == null)||(file.length == 0)){
			appMediator.showWarningDialog(
				"フォルダ["+folderGroundTxt+"]にファイルがありません"
			);
			return;
		}
	}

	//範囲ポリゴンチェック
	String fileRegion = demGroundToGridDialog.getShpDxfRegion();
	// Only the existence of the region file is checked here. Its shp/dxf format is checked later,
	// inside the background work, by createTriPointTileMisc.
	if(!(new File(fileRegion)).exists()){
		appMediator.showWarningDialog(
			"範囲ポリゴンシェープ"+fileRegion+"がありません"
		);
		return;
	}

	//CSVフォルダチェック
	String folderCsv = demGroundToGridDialog.getFolderCsv();
	// The CSV and LEM folders are optional, and an empty path disables that output. A folder that
	// is given must already exist and be a directory, or the whole run stops.
	if((folderCsv != null)&&(folderCsv.length() > 0)){
		folder = new File(folderCsv);
		if(! folder.exists()){
			appMediator.showWarningDialog(
				"フォルダ["+folderCsv+"]がありません"
			);
			return;
		}else if(!folder.isDirectory()){
			appMediator.showWarningDialog(
				"フォルダ["+folderCsv+"]はフォルダではありません"
			);
			return;
		}
	}

	//LEMフォルダチェック
	String folderLem = demGroundToGridDialog.getFolderLem();
	if((folderLem != null)&&(folderLem.length() > 0)){
		folder = new File(folderLem);
		if(! folder.exists()){
			appMediator.showWarningDialog(
				"フォルダ["+folderLem+"]がありません"
			);
			return;
		}else if(!folder.isDirectory()){
			appMediator.showWarningDialog(
				"フォルダ["+folderLem+"]はフォルダではありません"
			);
			return;
		}
	}

	//レポートタブ表示
	appMediator.popReportPanel();

	// Validation above runs on the caller's thread. The heavy work goes to a separate thread so
	// the frame and the monitor stay responsive.
	this.spawn();
}

//===========================================================
private void spawn(){
	// The new thread runs process0 and is not joined, so actionPerformed returns as soon as the
	// thread starts.
	Runnable runnable = new Runnable(){
		public void run(){
			DEMGroundToGridAction.this.process0();
		}
	};
	Thread thread = new Thread(runnable);
	thread.start();
}

//===========================================================
private void process0(){

	// Records time and memory from here. The finally block reports them whether the run succeeds,
	// fails or runs out of memory.
	Performance performance = new Performance();

	LandReport report = appMediator.getLandReport();
	report.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));

	LandStatusBar landStatusBar = appMediator.getLandStatusBar();
	landStatusBar.message("グラウンドからグリッド作成開始...");
	LandFrame landFrame = appMediator.getLandFrame();
	// The old cursor is saved so the finally block can restore it after a wait cursor has been
	// shown.
	Cursor cursorOld = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	appMediator.updateMemoryStatus();

	try{
		//モニター表示
		MonitorMulti monitor = new MonitorMulti(this,MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());
		process1(monitor);
	}catch(OutOfMemoryError err){
		// On OutOfMemoryError the code asks for a collection, reports and warns, then returns. The
		// finally block still restores the UI.
		System.gc();
		report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
		report.report(Reportable.SEPARATOR,null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return;
	}catch(Exception e){
		e.printStackTrace();
		return;
	}finally{
		landFrame.setCursor(cursorOld);
		performance.report(report);
		report.report(Reportable.REPORT,"グラウンドからグリッド作成終了");
		report.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
		landStatusBar.message("グラウンドからグリッド作成終了");
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		// Completion is flagged only after all end-of-run reporting above has been issued.
		measureProcessDone = true;
	}
}

//===========================================================
private void process1(MonitorMulti monitor){

	LandReport report = appMediator.getLandReport();
	// checked gathers sheet outlines and notes worth reviewing, and confirm gathers the numbered
	// water polygons. Both start with a capacity of 1000 entries.
	CheckInfo checked = new CheckInfo(1000);
	CheckInfo confirm = new CheckInfo(1000);

	// Grows in process2 to the union of all processed sheet rectangles. Z is fixed at -999 for
	// both bounds because only the plan extent is used.
	Rect3d totalRect = new Rect3d();
	totalRect.minZ = -999.;
	totalRect.maxZ = -999.;

	this.process2(checked,confirm,totalRect);

	// After a cancel, neither the check lists nor the scene framing are pushed to the application.
	if(measureCanceled){
		report.report(Reportable.REPORT,"処理が途中でキャンセルされました");
	}else{
		// The scene is framed to the processed sheets only when no data box exists yet, so data
		// that is already loaded keeps its view.
		Rect3d rect = appMediator.getTotalDataBox();
		if(rect == null){
			TrunkScene scene = appMediator.getTrunkScene();
			if(scene != null){
				scene.addMapRectangle(totalRect,false);
				Point3d refCoord = scene.getCenter();
				if (refCoord != null){
					appMediator.updateRefCoord(refCoord,0,0);
				}
			}
		}

		appMediator.setCheckInfoChecked(checked,MENU_NAME);
		appMediator.setCheckInfoConfirm(confirm);

		// The checked list panel is shown first when it has entries; the confirm panel is shown
		// only when checked is empty.
		if(checked.size() > 0){
			appMediator.popCoordListPanelChecked();
		}else if(confirm.size() > 0){
			appMediator.popCoordListPanelConfirm();
		}
	}

	//中心座標が未設定なら全データ範囲から設定する
	TrunkScene scene = appMediator.getTrunkScene();
	// Runs even after a cancel. If the scene still has no centre, it is derived from the total
	// data box before the reference coordinate is updated.
	if(scene != null){
		Point3d refCoord = scene.getCenter();
		if(refCoord == null){
			Rect3d rect = appMediator.getTotalDataBox();
			if(rect != null){
				scene.addMapRectangle(rect,false);
				refCoord = scene.getCenter();
			}
		}
		if(refCoord != null){
			appMediator.updateRefCoord(refCoord,0,0);
		}
	}
}

//===========================================================
private void process2(
	CheckInfo checked,
	CheckInfo confirm,
	Rect3d totalRect
){
	LandReport report = appMediator.getLandReport();

	// The active option values are echoed to the report so that every output file can be traced to
	// its settings.
	report.report(Reportable.REPORT,
		"図郭からのオフセット（デフォルトは30.0）"
		+" = "+demGroundToGridDialog.getOffset()
	);

	report.report(Reportable.REPORT,
		"TINからの最大距離（デフォルトは1.0）"
		+" = "+demGroundToGridDialog.getDistance()
	);

	report.report(Reportable.REPORT,
		"水部ポリゴン内のグリッドのZ値を-9999にする"
		+" = "+demGroundToGridDialog.isElevationInWaterTo9999()
	);

	String fileGroundTxt = demGroundToGridDialog.getFolderGroundTxt();
	// The folder is listed again here because actionPerformed only checked that it is non-empty,
	// not that it holds ground files.
	File[] file = (new File(fileGroundTxt)).listFiles();
	if((file == null)||(file.length == 0)){
		ErrorLog.println("DEMGroundToGridAction::process2 null fileGroundTxt");
		return;
	}
	ArrayList<File> listFileGround = new ArrayList<File>(file.length);
	for(int ii=0;ii<file.length;ii++){
		String name = file[ii].getName();
		int sp = name.indexOf(POST_INPUT_GROUND_TXT);
		// indexOf greater than 0 requires at least one character before the suffix. getSheetName
		// later requires at least seven.
		if(sp > 0){
			listFileGround.add(file[ii]);
		}
	}

	if(listFileGround.isEmpty()){
		appMediator.showWarningDialog(
			MENU_NAME,
			"フォルダ["+fileGroundTxt+"には["+POST_INPUT_GROUND_TXT+"]"
			+"で終わるファイルがありません"
		);
		return;
	}
	// Copies the filtered list into a File array that replaces the full listing for the rest of
	// the method.
	file = new File[listFileGround.size()];
	Object aobject[] = listFileGround.toArray();
	for(int ii=0;ii<aobject.length;ii++){
		file[ii] = (File)aobject[ii];
	}

	String folderTinTxt = demGroundToGridDialog.getFolderGroundTin();
	File[] fileTinTxt = null;
	// The TIN folder is optional. When given, it must exist and contain .txt files, or processing
	// stops with a warning.
	if((folderTinTxt != null)&&(folderTinTxt.length() > 0)){
		//TINテキストファイルの読み込み
		File folderTin = new File(folderTinTxt);
		if(!folderTin.exists()){
			appMediator.showWarningDialog(
				MENU_NAME,
				"フォルダ「"+folderTinTxt+"」がありません"
			);
			return;
		}
		fileTinTxt = TXTFileUtil.listupTxtFiles(folderTin,report);
		if(fileTinTxt == null){
			appMediator.showWarningDialog(
				MENU_NAME,
				"フォルダ「"+folderTinTxt+"」には.txtファイルがありません"
			);
			return;
		}
	}
	String folderGridTxt = demGroundToGridDialog.getFolderGridTxt();
	File[] fileGridTxt = null;
	// The grid folder is optional and never causes a stop. A missing folder, or no names
	// containing "g.txt", just leaves fileGridTxt null.
	if((folderGridTxt != null)&&(folderGridTxt.length() > 0)){
		//Gridテキストファイルの読み込み
		File[] fileGrid = (new File(folderGridTxt)).listFiles();
		if((fileGrid != null)&&(fileGrid.length > 0)){
			ArrayList<File> listFileGrid = new ArrayList<File>(fileGrid.length);
			for(int ii=0;ii<fileGrid.length;ii++){
				String name = fileGrid[ii].getName();
				int sp = name.indexOf(POST_INPUT_GRID_TXT);
				if(sp > 0){
					listFileGrid.add(fileGrid[ii]);
				}
			}
			if(listFileGrid.size() > 0){
				Object[] aobjectX = listFileGrid.toArray();
				fileGridTxt = new File[aobjectX.length];
				System.arraycopy(aobjectX,0,fileGridTxt,0,aobjectX.length);
			}
		}
	}
	LODDataNode lodNode = null;
	String fileLod = demGroundToGridDialog.getFileGroundLod();
	// The LOD file is optional. When it loads, it becomes the first elevation source and ground
	// point files are not read at all (see the lodNode check in the sheet loop).
	if((fileLod != null)&&(fileLod.length() > 0)){
		File fileLodFile = new File(fileLod);
		if(!fileLodFile.exists()){
			appMediator.showWarningDialog(
				MENU_NAME,
				"フォルダ["+fileLod+"がありません"
			);
			return;
		}
		LODReadLodAction lodReadLodAction = new LODReadLodAction("開く LOD(.lod)3",appMediator);
		lodNode = lodReadLodAction.process2(fileLodFile,false);
		if(lodNode == null){
			appMediator.showWarningDialog(
				MENU_NAME,
				fileLod+"のリードで問題が発生しました"
			);
			return;
		}
	}
	//作業範囲作成
	TriPointTile triPointTileWork = this.createTriPointTileMisc(POLYGON_TYPE_WORK);
	if(triPointTileWork == null){
		return;
	}
	TriPointTileInside triPointTileInsideWork = null;

	if(USE_TRI_POINT_TILE_INSIDE){
		triPointTileInsideWork = TriPointTileInsideUtil.createTriPointTileInside(
			demGroundToGridDialog.getShpDxfRegion(),
			triPointTileWork,
			report
		);
	}
	// Each outer ring of the work TIN, and each of its inner rings, is added to checked under the
	// same 1-based index so the coverage can be inspected visually.
	PolygonOutside outsideAll[] = TriPointTileUtil.createPolygonOutsie(triPointTileWork);
	if(outsideAll != null){//確認用
		for(int ii=0;ii<outsideAll.length;ii++){
			Polyline3d outside = outsideAll[ii].createPolyline3d();
			checked.addInfo(
				ii+1,
				"作業範囲のポリゴンから作成したTINの範囲(確認用)",
				outside,
				outside.getFirstPoint(),
				outside
			);
			int inSize = outsideAll[ii].getInsideSize();
			for(int jj=0;jj<inSize;jj++){
				Polyline3d inside = outsideAll[ii].createInsidePolyline3d(jj);
				checked.addInfo(
					ii+1,
					"作業範囲のポリゴンから作成したTINの範囲(内周)(確認用)",
					inside,
					inside.getFirstPoint(),
					inside
				);
			}
		}
	}
	//水部（-9999）範囲作成
	TriPointTile triPointTileWater9999 = this.createTriPointTileMisc(POLYGON_TYPE_9999);
	TriPointTileInside triPointTileInsideWater9999 = null;
	// The water ranges are optional. When a path is empty both the tile and its inside structure
	// stay null, and processIsInside then returns false for every point.
	if(triPointTileWater9999 != null){
		triPointTileInsideWater9999 = TriPointTileInsideUtil.createTriPointTileInside(
			demGroundToGridDialog.getShpDxfWater9999(),
			triPointTileWater9999,
			report
		);
	}
	//水部（-8888）範囲作成
	TriPointTile triPointTileWater8888 = this.createTriPointTileMisc(POLYGON_TYPE_8888);
	TriPointTileInside triPointTileInsideWater8888 = null;
	if(triPointTileWater8888 != null){
		triPointTileInsideWater8888 = TriPointTileInsideUtil.createTriPointTileInside(
			demGroundToGridDialog.getShpDxfWater8888(),
			triPointTileWater8888,
			report
		);
	}
	//CSVフォルダNULLチェック
	String folderCsv = demGroundToGridDialog.getFolderCsv();
	File fileCsvFolder = null;
	// Unlike the water folders below, the CSV and LEM folders were already validated in
	// actionPerformed, so only emptiness is tested here.
	if((folderCsv != null)&&(folderCsv.length() > 0)){
		fileCsvFolder = new File(folderCsv);
	}
	//LEMフォルダNULLチェック
	String folderLem = demGroundToGridDialog.getFolderLem();
	File fileLemFolder = null;
	if((folderLem != null)&&(folderLem.length() > 0)){
		fileLemFolder = new File(folderLem);
	}

	//水部テキストの出力
	String folderOutputWaterTxt9 = demGroundToGridDialog.getFolderOutputWaterTxt9();
	// A missing water output folder only produces a report warning and disables that single
	// output; the run goes on.
	File fileOutputWaterTxt9 = null;
	if((folderOutputWaterTxt9 != null)&&(folderOutputWaterTxt9.length() > 0)){
		fileOutputWaterTxt9 = new File(folderOutputWaterTxt9);
		if(!fileOutputWaterTxt9.exists()){
			report.report(Reportable.WARNING,"フォルダ["+fileOutputWaterTxt9+"]がありません");
			fileOutputWaterTxt9 = null;
		}
	}
	//水部shpの出力
	String folderOutputWaterShp9 = demGroundToGridDialog.getFolderOutputWaterShp9();
	File fileOutputWaterShp9 = null;
	if((folderOutputWaterShp9 != null)&&(folderOutputWaterShp9.length() > 0)){
		fileOutputWaterShp9 = new File(folderOutputWaterShp9);
		if(!fileOutputWaterShp9.exists()){
			report.report(Reportable.WARNING,"フォルダ["+fileOutputWaterShp9+"]がありません");
			fileOutputWaterShp9 = null;
		}
	}
	//水部テキストの出力
	String folderOutputWaterTxt8 = demGroundToGridDialog.getFolderOutputWaterTxt8();
	File fileOutputWaterTxt8 = null;
	if((folderOutputWaterTxt8 != null)&&(folderOutputWaterTxt8.length() > 0)){
		fileOutputWaterTxt8 = new File(folderOutputWaterTxt8);
		if(!fileOutputWaterTxt8.exists()){
			report.report(Reportable.WARNING,"フォルダ["+fileOutputWaterTxt8+"]がありません");
			fileOutputWaterTxt8 = null;
		}
	}
	//水部shpの出力
	String folderOutputWaterShp8 = demGroundToGridDialog.getFolderOutputWaterShp8();
	File fileOutputWaterShp8 = null;
	if((folderOutputWaterShp8 != null)&&(folderOutputWaterShp8.length() > 0)){
		fileOutputWaterShp8 = new File(folderOutputWaterShp8);
		if(!fileOutputWaterShp8.exists()){
			report.report(Reportable.WARNING,"フォルダ["+fileOutputWaterShp8+"]がありません");
			fileOutputWaterShp8 = null;
		}
	}

	PolygonChecker polygonCheckerWater9999 = null;
	// A water PolygonChecker is built only when at least one of its outputs (txt or shp) is
	// enabled. true selects the -9999 path and false the -8888 path.
	if(!((fileOutputWaterTxt9 == null)&&(fileOutputWaterShp9 == null))){
		polygonCheckerWater9999 = this.createPolygonChecker(true);
	}
	PolygonChecker polygonCheckerWater0 = null;
	if(!((fileOutputWaterTxt8 == null)&&(fileOutputWaterShp8 == null))){
		polygonCheckerWater0 = this.createPolygonChecker(false);
	}
	//図郭ごとの出力
	int fileCount = 0;
	// Per-point notes go into checkedWork and are merged into checked after the loop, so they
	// follow the work-range and sheet-outline entries.
	CheckInfo checkedWork = new CheckInfo(1000);
	for(int ii=0;ii<file.length;ii++){
		// Files whose names yield no sheet name or no sheet rectangle are skipped without stopping
		// the loop.
		String sheetName = this.getSheetName(file[ii]);
		if(sheetName == null){
			continue;
		}
		// Progress text for the monitor, for example "3/12 " followed by the sheet name.
		measureString0 = (ii+1)+"/"+file.length+" "+sheetName;
		//図郭範囲を取得
		Rect2d rectSheetOffset = this.getSheetRect(file[ii]);
		if(rectSheetOffset == null){
			continue;
		}
		Point3i aGroundTxtGround[] = null;
		// Without a LOD node, ground points are gathered from every ground file whose sheet
		// overlaps this sheet grown by the offset, so a TIN built from them covers the sheet
		// edges.
		if(lodNode == null){
			aGroundTxtGround = this.readDemFile0(sheetName,rectSheetOffset,file);
		}
		//地表TIN作成
		TriPointTile triPointTileGround = null;
		PointChecker pointCheckerElev = null;
		// Elevation source per sheet. Existing grid files win and become pointCheckerElev.
		// Otherwise ground points are used with a TIN read from the TIN folder, falling back to
		// building one from the points. With no points at all, only a TIN text file is used.
		if(fileGridTxt != null){
			//Grid格子点優先
			Point3i aPoint3i[] = this.readDemFile0(sheetName,rectSheetOffset,fileGridTxt);
			if(aPoint3i != null){
				pointCheckerElev = this.createPointChecker(rectSheetOffset,aPoint3i);
				if(pointCheckerElev == null){
					Chk.wrt("DEMGroundToGridAction::process2 null pointCheckerElev");
				}else{
					Chk.wrt("DEMGroundToGridAction::process2 pointCheckerElev point count="+pointCheckerElev.getPointCount());
				}
			}
		}else if(aGroundTxtGround != null){
			//TINテキスト優先
			if(fileTinTxt != null){
				triPointTileGround = this.readTinTxtGround(fileTinTxt,sheetName);
			}
			if(triPointTileGround == null){//地表データからTINを作成
				triPointTileGround = this.createTriPointTileGround(aGroundTxtGround,sheetName,file[ii]);
			}
		}else if((aGroundTxtGround == null)&&(fileTinTxt != null)){
			//TINのみ
			if(triPointTileGround == null){
				triPointTileGround = this.readTinTxtGround(fileTinTxt,sheetName);
			}
		}
		//Checker化
		PointChecker pointCheckerGround = null;
		// The ground points are also indexed separately; saveTxt1 uses this checker only to
		// classify codes 1 and 0, not for elevation.
		if(aGroundTxtGround != null){
			pointCheckerGround = this.createPointChecker(rectSheetOffset,aGroundTxtGround);
		}
		// Sheet centre and closed outline at Z -999, added to checked as a 1-based entry for each
		// sheet that gets this far.
		Point3d cent = new Point3d(
			(rectSheetOffset.minX+rectSheetOffset.maxX)/2.,
			(rectSheetOffset.minY+rectSheetOffset.maxY)/2.,
			-999.
		);
		Polyline3d polyline = new Polyline3d(5);//確認用
		polyline.add(rectSheetOffset.minX,rectSheetOffset.minY,-999.);
		polyline.add(rectSheetOffset.maxX,rectSheetOffset.minY,-999.);
		polyline.add(rectSheetOffset.maxX,rectSheetOffset.maxY,-999.);
		polyline.add(rectSheetOffset.minX,rectSheetOffset.maxY,-999.);
		polyline.add(rectSheetOffset.minX,rectSheetOffset.minY,-999.);
		fileCount++;
		checked.addInfo(fileCount,sheetName,polyline,cent,polyline);
		// The union of sheet rectangles later frames the scene in process1.
		totalRect.expand(rectSheetOffset);
		//格子点データTXTの出力
		if(fileCsvFolder != null){
			// The TXT grid is written into the folder chosen as the CSV folder.
			this.saveTxt0(
				sheetName,rectSheetOffset,lodNode,triPointTileGround,pointCheckerElev,
				triPointTileWork,triPointTileWater9999,triPointTileWater8888,triPointTileInsideWork,triPointTileInsideWater9999,triPointTileInsideWater8888,
				pointCheckerGround,
				fileCsvFolder,checkedWork,confirm
			);
		}
		//格子点データLEM/CSVの出力
		if(fileLemFolder != null){
			// The LEM grid and its CSV header are both written into the LEM folder.
			this.saveLem0(
				sheetName,rectSheetOffset,lodNode,triPointTileGround,pointCheckerElev,
				triPointTileWork,triPointTileWater9999,triPointTileWater8888,triPointTileInsideWork,triPointTileInsideWater9999,triPointTileInsideWater8888,
				fileLemFolder,checkedWork,confirm
			);
		}
		//水部テキストの出力
		if(!((fileOutputWaterTxt9 == null)&&(fileOutputWaterShp9 == null))){
			if(polygonCheckerWater9999 != null){
				this.saveWaterTxt0(
					true,
					sheetName,
					rectSheetOffset,
					polygonCheckerWater9999,
					fileOutputWaterTxt9,
					fileOutputWaterShp9,
					checkedWork,confirm
				);
			}
		}
		//水部テキストの出力
		if(!((fileOutputWaterTxt8 == null)&&(fileOutputWaterShp8 == null))){
			if(polygonCheckerWater0 != null){
				this.saveWaterTxt0(
					false,
					sheetName,
					rectSheetOffset,
					polygonCheckerWater0,
					fileOutputWaterTxt8,
					fileOutputWaterShp8,
					checkedWork,confirm
				);
			}
		}
		// Cancellation is checked only between sheets, so a sheet already being written finishes
		// first.
		if(measureCanceled){
			break;
		}else{
			appMediator.showReportLastRow();//定期的にviewスレッドに対して仕事を与える
		}
	}
	//図郭ごとの情報を追加する。
	checked.merge(checkedWork);
}

//===========================================================
private void saveTxt0(
	String sheetName,
	Rect2d rectSheetOffset,
	LODDataNode lodNode,
	TriPointTile triPointTileGround,
	PointChecker pointCheckerElev,
	TriPointTile triPointTileWork,
	TriPointTile triPointTileWater9999,
	TriPointTile triPointTileWater8888,
	TriPointTileInside triPointTileInsideWork,
	TriPointTileInside triPointTileInsideWater9999,
	TriPointTileInside triPointTileInsideWater8888,
	PointChecker pointCheckerGround,
	File fileFolderTxt,
	CheckInfo checked,
	CheckInfo confirm
){
	LandReport report = appMediator.getLandReport();
	String postInput = null;
	// The grid size in millimetres selects the suffix. An unsupported size is logged and no file
	// is created.
	switch(demGroundToGridDialog.getGridSizeMilliMeter()){
	case 500: postInput = POST_OUTPUT_TXT_005; break;
	case 1000: postInput = POST_OUTPUT_TXT_010; break;
	case 2000: postInput = POST_OUTPUT_TXT_020; break;
	case 5000: postInput = POST_OUTPUT_TXT_050; break;
	case 10000: postInput = POST_OUTPUT_TXT_100; break;
	default: ErrorLog.println("DEMGroundToGridAction::saveTxt0 grid size "+demGroundToGridDialog.getGridSizeMilliMeter());return;
	}
	//ファイル名は小文字に変換して保存する。
	File fileTxt = new File(fileFolderTxt,sheetName.toLowerCase()+postInput);
	// Progress text shows the full path being written.
	measureString1 = "保存 "+fileTxt.getAbsolutePath();

	PrintStream printStream = null;

	try{
		// FileNotFoundException here, for example from an unwritable folder, is reported as a
		// warning and this sheet is skipped.
		FileOutputStream fileOutputStream = new FileOutputStream(fileTxt);
		printStream = new PrintStream(fileOutputStream);
		int pointCount = this.saveTxt1(
			rectSheetOffset,
			lodNode,
			triPointTileGround,
			pointCheckerElev,
			triPointTileWork,
			triPointTileWater9999,
			triPointTileWater8888,
			triPointTileInsideWork,
			triPointTileInsideWater9999,
			triPointTileInsideWater8888,
			pointCheckerGround,
			printStream,
			fileTxt,
			checked,
			confirm
		);
		// The stream is closed before the delete, so a sheet with no grid point inside the work
		// range leaves no empty file behind.
		printStream.close();
		if(pointCount == 0){
			fileTxt.delete();
		}
	}catch(FileNotFoundException err){
		report.report(Reportable.WARNING,"ファイル"+fileTxt.getAbsolutePath()+"を開くことができません");
	}catch(IOException err){
		report.report(Reportable.WARNING,"ファイル"+fileTxt.getAbsolutePath()+"の保存で何らかの問題が発生しました");
	}
}

//===========================================================
/**
 * 図郭内のグリッド点の標高をテキストに出力する。
 * @return 出力した点数
 */
private int saveTxt1(
	Rect2d rectSheetOffset,
	LODDataNode lodNode,
	TriPointTile triPointTileGround,
	PointChecker pointCheckerElev,
	TriPointTile triPointTileWork,
	TriPointTile triPointTileWater9999,
	TriPointTile triPointTileWater8888,
	TriPointTileInside triPointTileInsideWork,
	TriPointTileInside triPointTileInsideWater9999,
	TriPointTileInside triPointTileInsideWater8888,
	PointChecker pointCheckerGround,
	PrintStream printStream,
	File fileTxt,
	CheckInfo checked,
	CheckInfo confirm

){
	Chk.wrt("DEMGroundToGridAction::saveTxt1 start");
	LandReport report = appMediator.getLandReport();
	// Here the dialog's maximum distance to a TIN (reported default 1.0) is used, not the sheet
	// offset.
	double TIN_SPACE = demGroundToGridDialog.getDistance();
	// Only the first element, the grid spacing in metres, is used.
	double aGrid[] = new double[5];
	aGrid[0] = demGroundToGridDialog.getGridSizeDouble();

	// When true, heights are written with one decimal and a literal "0" appended; otherwise they
	// use two decimals.
	boolean LF = demGroundToGridDialog.isTxtElev1();
	boolean isElevationInWaterTo9999 = demGroundToGridDialog.isElevationInWaterTo9999();

	final double eps = 1.e-5;
	// The eps keeps an exact span from losing a cell to rounding. A 300 m span with a 0.5 m grid
	// gives 600 rows even if the span is computed as 299.999999.
	int height = (int)((rectSheetOffset.maxY-rectSheetOffset.minY+eps)/aGrid[0]);
	int width = (int)((rectSheetOffset.maxX-rectSheetOffset.minX+eps)/aGrid[0]);

	int pointCount = 0;

	// Grid points are cell centres, half a spacing in from the sheet edge.
	double dy = aGrid[0]/2.;
	double dx = aGrid[0]/2.;

	Point3d pointGrid = new Point3d();
	Point3d pointEdge = new Point3d();

	// Buffer that listInRectangleRiver fills; only its returned count is used here.
	ArrayList aList = new ArrayList(100);

	int trueCount = 0;
	int falseCount = 0;
	int water9999Count = 0;
	int water8888Count = 0;

	// Progress total is every cell of the sheet.
	this.measureCountAll = width*height;//合計
	this.measureCountCurrent = 0l;
	for(int ii=0;ii<height;ii++){
		// Without a license, rows 5, 15, 25 and so on are skipped entirely, so their points never
		// appear in the output.
		if(!hasLicense){
			if(ii%10 == 5){
				continue;
			}
		}
		// Rows run from north to south and columns from west to east. With a 0.5 m grid the first
		// row is at maxY-0.25.
		double py = rectSheetOffset.maxY-dy-aGrid[0]*ii;
		for(int jj=0;jj<width;jj++){
			this.measureCountCurrent++;//0スタート
			double px = rectSheetOffset.minX+dx+aGrid[0]*jj;
			pointGrid.x = px;
			pointGrid.y = py;
			// Points outside the work range produce no line and do not advance the point number.
			if(this.processIsInside(triPointTileInsideWork,triPointTileWork,px,py)){
				// -1 means not yet classified. The code ends as -9999 or -8888 for water, 1 when
				// ground points lie in the cell, and 0 otherwise.
				int code = -1;
				// LOD elevation comes first. In this branch the -8888 test is not chained with
				// else, so a point inside both water ranges ends with -8888.
				if((lodNode != null)&&(lodNode.getAltitude(pointGrid,true))){
					if(this.processIsInside(triPointTileInsideWater9999,triPointTileWater9999,px,py)){
						code = -9999;
						water9999Count++;
					}
					if(this.processIsInside(triPointTileInsideWater8888,triPointTileWater8888,px,py)){
						code = -8888;
						water8888Count++;
					}
				}else if((triPointTileGround != null)&&(triPointTileGround.getElevationOnTin(pointGrid))){
					if(this.processIsInside(triPointTileInsideWater9999,triPointTileWater9999,px,py)){
						code = -9999;
						water9999Count++;
					}else if(this.processIsInside(triPointTileInsideWater8888,triPointTileWater8888,px,py)){
						code = -8888;
						water8888Count++;
					}
				}else if((pointCheckerElev != null)&&(pointCheckerElev.getElevation(pointGrid))){
					if(this.processIsInside(triPointTileInsideWater9999,triPointTileWater9999,px,py)){
						code = -9999;
						water9999Count++;
					}else if(this.processIsInside(triPointTileInsideWater8888,triPointTileWater8888,px,py)){
						code = -8888;
						water8888Count++;
					}
				}else if(this.processIsInside(triPointTileInsideWater9999,triPointTileWater9999,px,py)){
					pointGrid.z = -0.0;
					code = -9999;
					water9999Count++;
				}else if(this.processIsInside(triPointTileInsideWater8888,triPointTileWater8888,px,py)){
					pointGrid.z = -0.0;
					code = -8888;
					water8888Count++;
				}else{
					//近傍のTINも無い点は出力しない
					if(!(TIN_SPACE > 0.)||(triPointTileGround == null)
						||!triPointTileGround.getNearestEdgePoint(pointGrid.x,pointGrid.y,TIN_SPACE,pointEdge)){
						// With a non-positive distance, no TIN, or no edge within the distance,
						// the point is skipped without a line or a number.
						continue;
					}
					// The z of the nearest TIN edge point is borrowed. The grid point and its
					// distance to the edge are noted in the check list so these extrapolated
					// heights can be reviewed.
					pointGrid.z = pointEdge.z;
					double dx1 = pointEdge.x-pointGrid.x;
					double dy1 = pointEdge.y-pointGrid.y;
					double distance = Math.sqrt(dx1*dx1+dy1*dy1);
					Point3d p3d = new Point3d(pointGrid.x,pointGrid.y,pointGrid.z);
					checked.addInfo(
						0,
						fileTxt.getName()+" 近傍のTINを参照 " +
						"グリッド点="+Fmt.getCoord(p3d,false)+
						" TINまでの距離="+distance+"m",
						p3d,
						p3d
					);
				}
				// Points that are not water get code 1 when at least one ground point with a
				// non-negative value lies in the cell square centred on the grid point, and code 0
				// otherwise.
				if(code == -1){
					if((pointCheckerGround != null)
						&&(pointCheckerGround.listInRectangleRiver(px-dx,py-dy,px+dx,py+dy,aList) > 0)){
						code = 1;
						trueCount++;
					}else{
						code = 0;
						falseCount++;
					}
				}
				double zz = pointGrid.z;
				// Only -9999 points are overwritten with -9999, and only when the dialog option is
				// set; -8888 points keep their elevation.
				if((code == -9999)&&(isElevationInWaterTo9999)){
					zz = -9999.;
				}

				String saveHeight = null;
				if(LF){
					saveHeight = Fmt.fmt(zz,1)+"0";
				}else{
					saveHeight = Fmt.fmt(zz,2);
				}

				// The point number starts at 1 and counts only written lines. Each line reads
				// number,x,y,height,code, with x and y at two decimals.
				pointCount++;
				printStream.println(
					pointCount +","+ Fmt.fmt(px,2) +","+ Fmt.fmt(py,2) +","+ saveHeight+ ","+code
				);
			}
		}
		// After each row the LOD triangle cache is released when memory runs low, so large sheets
		// can finish.
		if(lodNode != null){
			if(!MemoryUtil.hasEnoughMemory()){
				lodNode.freeTriPointCache();
			}
		}
	}
	// One more memory check after the last row.
	if(lodNode != null){
		if(lodNode != null){
			if(!MemoryUtil.hasEnoughMemory()){
				lodNode.freeTriPointCache();
			}
		}
	}
	// The summary is written only when at least one point was written. "水部" counts the -8888
	// points and "湛水域" the -9999 points.
	if(pointCount > 0){
		report.report(Reportable.GOODNEWS,fileTxt.getAbsolutePath()+"を保存しました");
		report.report(
			Reportable.REPORT,
			" 点数="+pointCount+" (真="+trueCount+" 偽="+falseCount+" 水部="+water8888Count+" 湛水域="+water9999Count+")"
		);
	}
	Chk.wrt("DEMGroundToGridAction::saveTxt1 end");
	return pointCount;
}

//===========================================================
private TriPointTile createTriPointTileMisc(int polygonType){
	LandReport report = appMediator.getLandReport();
	String pathRegion = null;
	// The work region path is always used. For the water types an empty path returns null quietly,
	// because those layers are optional.
	if(polygonType == POLYGON_TYPE_WORK){
		pathRegion = demGroundToGridDialog.getShpDxfRegion();
	}else if(polygonType == POLYGON_TYPE_9999){
		pathRegion = demGroundToGridDialog.getShpDxfWater9999();
		if((pathRegion == null)||(pathRegion.length() == 0)){
			return null;
		}
	}else if(polygonType == POLYGON_TYPE_8888){
		pathRegion = demGroundToGridDialog.getShpDxfWater8888();
		if((pathRegion == null)||(pathRegion.length() == 0)){
			return null;
		}
	}else{
		ErrorLog.println("DEMGroundToGridAction::createTriPointTileMisc polygonType="+polygonType);
		return null;
	}
	File file = new File(pathRegion);
	// A path that is given but missing shows a warning dialog and yields null.
	if(!file.exists()){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+pathRegion+"]がありません"
		);
		return null;
	}
	// Only shp and dxf extensions are accepted; any other extension warns and yields null.
	if(StringUtil.isSameExtension(pathRegion,"shp")){
		return this.createTriPointTileShp(file);
	}else if(StringUtil.isSameExtension(pathRegion,"dxf")){
		return this.createTriPointTileDxf(file);
	}else{
		appMediator.showWarningDialog(
			MENU_NAME,
			pathRegion+"のフォーマットは対象外です"
		);
		return null;
	}
}

//===========================================================
private TriPointTile createTriPointTileShp(File file){

	LandReport report = appMediator.getLandReport();
	String filePath = file.getAbsolutePath();

	SHPData shpData = SHPReadAction.readShpFile(file,appMediator);
	if(shpData == null){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]が読み込めません"
		);
		return null;
	}else if(shpData.isPolyline()){
		if(!shpData.changePolylineToPolygon()){
			appMediator.showWarningDialog(
				MENU_NAME,
				"ファイル["+filePath+"]はポリラインのシェープファイルで、ポリゴンへの変換ができません"
			);
			return null;
		}
		report.report(Reportable.REPORT,"ファイル["+filePath+"]はポリラインのシェープファイルで、ポリゴンとみなします");
	}
	if(!shpData.isPolygon()){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]はポリゴンのシェープファイルではありません"
		);
		return null;
	}
	// getRecordArrayAlive returning null is treated as a file with no records.
	SHPRecord aRecord[] = shpData.getRecordArrayAlive();
	if(aRecord == null){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]にはレコードがありません"
		);
		return null;
	}
	report.report(Reportable.REPORT,filePath+"のレコード数="+aRecord.length);
	// Counts ring orientation for each record by the sign of its 2D area; these counts only drive
	// the warnings below.
	for(int ii=0;ii<aRecord.length;ii++){
		int rightCount = 0;
		int leftCount = 0;
		int zeroCount = 0;
		SHPElem aShpElem[] = aRecord[ii].getShpElemsAlive();
		SHPPolyline shpPolyline = null;
		for(int jj=0;jj<aShpElem.length;jj++){
			shpPolyline = (SHPPolyline)aShpElem[jj];
			double area = shpPolyline.getArea2D();
			if(area < 0.){
				leftCount++;
			}else if(area > 0.){
				rightCount++;
			}else{
				zeroCount++;
			}
		}
		// A record with positive-area rings but no negative-area ring gets a warning, and
		// zero-area rings get another; neither stops the TIN build.
		if((rightCount > 0)&&(leftCount == 0)){
			report.report(Reportable.WARNING,
				filePath+"の"+(ii+1)+"番目のレコードは" +
				"右回りポリゴン数=0、" +
				"左回りポリゴン数="+rightCount+"です"
			);
		}
		if(zeroCount > 0){
			report.report(Reportable.WARNING,
				filePath+"の"+(ii+1)+"番目のレコードに" +
				"面積ゼロのポリゴンがあります"
			);
		}
	}
	// The TIN is built from the whole shapefile and not from the counted records.
	TriPointTile triPointTileWork = SHPTinUtil.createPolygonTin(shpData,report);
	if(triPointTileWork == null){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]のポリゴンからTINが作成できません"
		);
		return null;
	}
	return triPointTileWork;
}

//===========================================================
private TriPointTile createTriPointTileDxf(File file){
	LandReport report = appMediator.getLandReport();
	String filePath = file.getAbsolutePath();

	// The DXF file is read with fixed reader options and a tolerance argument of 5.0, under this
	// action's menu name.
	DXFData dxfData = DXFReadAction.process4(
		file,false,5.,
		false,
		false,
		false,
		null,-9,false,
		false,0.,false,
		false,
		false,
		false,
		MENU_NAME,
		this.appMediator
	);
	if(dxfData == null){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]が読み込めません"
		);
		return null;
	}
	DXFPolyline aPolyline[] = dxfData.getPolylineArray();
	// A null polyline array means the DXF has no polylines, and no TIN is built.
	if(aPolyline == null){
		appMediator.showWarningDialog(
			file.getAbsolutePath()+"にはポリラインがありません"
		);
		return null;
	}
	Rect2d rect2d = new Rect2d();
	ArrayList<Polyline3d> aList = new ArrayList<Polyline3d>(aPolyline.length);
	for(int ii=0;ii<aPolyline.length;ii++){
		// Without a license, polylines at indices 5, 15, 25 and so on are dropped.
		if(!hasLicense){
			if(ii%10 == 5){
				continue;
			}
		}
		int count = aPolyline[ii].getCount();
		double aX[] = aPolyline[ii].getX();
		double aY[] = aPolyline[ii].getY();
		double aZ[] = aPolyline[ii].getZ();
		// A closed ring needs at least four vertices, three distinct ones plus the repeated first
		// vertex.
		if(count < 4){
			continue;
		}
		// Closure requires exact equality of the first and last x, y and z; a ring off by any
		// amount is skipped.
		if((aX[count-1] != aX[0])||(aY[count-1] != aY[0])||(aZ[count-1] != aZ[0])){
			Chk.wrt("DEMGroundToGridAction::createTriPointTile polyline not closed");
			continue;
		}
		// Zero-area rings are dropped, and negative-area rings are reversed so that every kept
		// ring has positive orientation.
		double area = Geom2d.getArea(count,aX,aY);
		if(area == 0.){
			continue;
		}
		if(area < 0.){
			Geom3d.reversePolyline(count,aX,aY,aZ);
		}
		aList.add(new Polyline3d(count,aX,aY,aZ));
		rect2d.expand(count,aX,aY);
	}
	int size = aList.size();
	if(size == 0){
		appMediator.showWarningDialog(
			file.getAbsolutePath()+"には閉じたポリラインがありません"
		);
		return null;
	}
	Object[] aObject = aList.toArray();
	Polyline3d aClosedPolyline3d[] = new Polyline3d[size];
	System.arraycopy(aObject,0,aClosedPolyline3d,0,aObject.length);
	// The rings are grouped into outer rings with their holes before triangulation. A null at
	// either step warns and yields null.
	PolygonOutside aPolygonOutside[] = PolygonCheckerUtil.createPolylgonOutside(aClosedPolyline3d);
	if(aPolygonOutside == null){
		Chk.wrt("DEMGroundToGridAction::createTriPointTileDxf null polygonOutside");
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]の閉じたポリラインからTINが作成できません"
		);
		return null;
	}
	TriPointTile triPointTileWork = PolygonOutsideUtil.createTriPointTile(aPolygonOutside);
	if(triPointTileWork == null){
		Chk.wrt("DEMGroundToGridAction::createTriPointTileDxf null triPointTile");
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+filePath+"]の閉じたポリラインからTINが作成できません"
		);
		return null;
	}
	return triPointTileWork;
}

//===========================================================
private TriPointTile createTriPointTileGround(Point3i aPoint3i[],String sheetName,File file){
	//地表TINの作成
	LandReport report = appMediator.getLandReport();

	// The file name without its extension labels the report line.
	String shortName = StringUtil.getBodyName(file.getName());
	report.report(
		Reportable.REPORT,
		shortName
		+" TIN作成開始"
		+" ポイントの数="+Fmt.insertComma(aPoint3i.length)
	);
	double TIN_SPACE = demGroundToGridDialog.getOffset();

	// The ground TIN is triangulated from all gathered points, including those from neighbouring
	// sheets.
	TriPointTile triPointTileGround = TINUtil.createPointTIN(aPoint3i,appMediator.getLandFrame());

	appMediator.showReportLastRow();//定期的にviewスレッドに対して仕事を与える
	if(triPointTileGround == null){
		if(file != null){
			report.report(
				Reportable.WARNING,
				file.getName()+"のTINが作成できません"
			);
		}
		return null;
	}
	// An empty TIN is treated the same as a failed one, with a warning and null.
	if(triPointTileGround.size() == 0){
		if(file != null){
			report.report(
				Reportable.WARNING,
				file.getName()+"のTINが作成できません"
			);
		}
		return null;
	}
	return triPointTileGround;
}

//===========================================================
private String getSheetName(File file){
	LandReport report = appMediator.getLandReport();

	String name = file.getName();
	// Only names whose extension compares equal to "txt" can give a sheet name.
	String ext = StringUtil.getFileExtension(name);
	if(ext == null){
		return null;
	}else if(ext.compareTo("txt") != 0){
		return null;
	}else{
		int sp = name.indexOf(POST_INPUT_GROUND_TXT);
		// The ground suffix must start at index 7 or later, so the name needs at least seven
		// characters before it.
		if((sp >= 5+2)){
			return name.substring(0,sp);
		}

		sp = name.indexOf(POST_INPUT_GRID_TXT_05);
		// The _0.5g.txt case is tested before the generic grid suffix (see
		// POST_INPUT_GRID_TXT_05).
		if((sp > 0)&&(sp >= 5+2)){
			String s = name.substring(0,sp);
			Chk.wrt("DEMGroundToGridAction::getSheetName string=["+s+"]");
			return s;
		}
		//末尾が"_1g.txt"などの場合
		sp = name.indexOf(POST_INPUT_GRID_TXT);
		// Steps back two characters from "g.txt" to drop a one-digit size. "ABCDEFG_1g.txt" has
		// "g.txt" at 9, and 9-2=7 gives "ABCDEFG".
		if(sp > 0){
			sp -= 2;
			if(sp >= 5+2){
				return name.substring(0,sp);
			}
		}
	}
	// Reached whenever no suffix rule yields at least seven characters; the caller then skips the
	// file.
	report.report(Reportable.ATTENTION,file.getAbsolutePath()+"のファイル名から、図郭名が特定できません");
	return null;
}

//===========================================================
private PointChecker createPointChecker(Rect2d rect,Point3i aPoint3i[]){

	// Points with a negative first-column value are not added, so they supply neither elevations
	// nor ground classification.
	PointChecker pointChecker = new PointChecker((Rect2d)rect.clone(),aPoint3i.length,POINT_PER_TILE);
	for(int ii=0;ii<aPoint3i.length;ii++){
		if(aPoint3i[ii].getValue() < 0){
			continue;
		}
		pointChecker.addPoint(aPoint3i[ii],null);
	}
	return pointChecker;
}

//===========================================================
private Rect2d getSheetRect(File file){
	LandReport report = appMediator.getLandReport();
	// The sheet name is derived again from the file name, so this works for ground and grid files
	// alike.
	String sheetName = this.getSheetName(file);
	if(sheetName == null){
		return null;
	}
	// The first two characters are dropped before the lookup. saveLem1 parses those same two
	// characters as the plane-rectangular zone number.
	sheetName = sheetName.substring(2,sheetName.length());
	sheetName = sheetName.toUpperCase();
	Rect2d rect = SheetUtil.getSheetRect(sheetName,MAP_LEVEL);
	if(rect == null){
		report.report(Reportable.WARNING,"図郭名から範囲が計算できません "+file.getAbsolutePath());
		return null;
	}
	return rect;
}

//===========================================================
private Point3i[] readDemFile0(String sheetName,Rect2d rectSheetOffset,File file[]){

	Chk.wrt("DEMGroundToGridAction::readDemFile0"
		+ " sheetName = "+sheetName
		+ " file.length = "+file.length
	);

	LandReport report = appMediator.getLandReport();
	// The sheet is grown by the offset on every side. With an offset of 30 and minX 1000, points
	// are read from x 970 upward.
	double TIN_SPACE = demGroundToGridDialog.getOffset();
	Rect2d rectOffset = new Rect2d(
		rectSheetOffset.minX-TIN_SPACE,
		rectSheetOffset.minY-TIN_SPACE,
		rectSheetOffset.maxX+TIN_SPACE,
		rectSheetOffset.maxY+TIN_SPACE
	);
	// Large initial capacity, since a single sheet with its neighbours can hold many points.
	ArrayList<Point3i> arrayList = new ArrayList<Point3i>(1000000);
	for(int ii=0;ii<file.length;ii++){
		// Only files whose own sheet rectangle intersects the grown area are opened, so distant
		// sheets cost nothing.
		Rect2d r = this.getSheetRect(file[ii]);
		if(r != null){
			if(r.isIntersect(rectOffset)){
				this.readDemFile1(file[ii],rectOffset,arrayList);
			}
		}
	}
	Chk.wrt("DEMGroundToGridAction::readDemFile0 sheetName = "+sheetName+" count = "+Fmt.insertComma(arrayList.size()));

	// No points returns null, which callers treat as having no ground data for the sheet.
	if(arrayList.isEmpty()){
		return null;
	}

	Object[] aObject = arrayList.toArray();
	Point3i aPoint3i[] = new Point3i[aObject.length];
	System.arraycopy(aObject,0,aPoint3i,0,aObject.length);
	return aPoint3i;
}

//===========================================================
private void readDemFile1(
	File file,
	Rect2d rectReadFile,
	ArrayList<Point3i> arrayList
){
	LandReport report = appMediator.getLandReport();

	String line;
	int lineCount = 0;
	int inRegionCount = 0;

	int negativeCount = 0;

	double x = -999.;
	double y = -999.;
	double z = -999.;
	int value = -1;
	String string00 = null;
	String string01 = null;
	String string02 = null;

	this.measureString1 = "リード "+file.getAbsolutePath();

	try {
		FileReader fileReader = new FileReader(file);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		while((line = bufferedReader.readLine()) != null){
			// Lines with fewer than four comma fields are ignored. Column 0 is an integer value,
			// columns 1 and 2 are x and y, and column 3 is z.
			ArrayList<String> a = StringUtil.parseComma(line);
			if(a.size() >= 4){
				lineCount++;

				string00 = a.get(1);
				string01 = a.get(2);

				x = StringUtil.parseDouble(string00);
				y = StringUtil.parseDouble(string01);
				// Lines outside the grown rectangle are counted but not kept.
				boolean isInside = rectReadFile.isInside(x,y);

				if(isInside){

					string00 = a.get(0);
					// A missing or non-integer first column becomes value 0, so the point is kept.
					// Negative values are only counted here; createPointChecker excludes them
					// later.
					if((string00 == null)||!StringUtil.isIntegerNumber(string00)){
						value = 0;
					}else{
						value = StringUtil.parseInt(string00);
						if(value < 0){
							negativeCount++;
						}
					}

					string02 = a.get(3);
					z = StringUtil.parseDouble(string02);

					arrayList.add(new Point3i(x,y,z,value));
					inRegionCount++;
				}
			}
		}
		bufferedReader.close();
	} catch (IOException io) {
		// On a read error the method returns without a report, and points added so far stay in the
		// list.
		return;
	}
	Chk.wrt("DEMGroundToGridAction::readDemFile1 "+file.getName()+" count0="+lineCount+" count1="+inRegionCount);

	// The report lines appear only when the file contributed at least one point.
	if(inRegionCount > 0){
		report.report(Reportable.REPORT,
			file.getAbsolutePath()
			+"の"+Fmt.insertComma(lineCount)+"点のうち"
			+Fmt.insertComma(inRegionCount)+"点を参照"
		);
		if(negativeCount > 0){
			report.report(Reportable.ATTENTION,
				file.getAbsolutePath()+" 1列目の値が負の行数 = "+Fmt.insertComma(negativeCount)
			);
		}
		this.appMediator.showReportLastRow();
	}
}


//===========================================================
private void saveLem0(
	String sheetName,
	Rect2d rectSheetOffset,
	LODDataNode lodNode,
	TriPointTile triPointTileGround,
	PointChecker pointCheckerElev,
	TriPointTile triPointTileWork,
	TriPointTile triPointTileWater9999,
	TriPointTile triPointTileWater8888,
	TriPointTileInside triPointTileInsideWork,
	TriPointTileInside triPointTileInsideWater9999,
	TriPointTileInside triPointTileInsideWater8888,
	File fileFolderLem,
	CheckInfo checked,
	CheckInfo confirm
){
	LandReport report = appMediator.getLandReport();

	String postInputLem = null;
	// LEM and CSV suffixes both come from the grid size. An unsupported size writes neither file.
	switch(demGroundToGridDialog.getGridSizeMilliMeter()){
	case 500: postInputLem = POST_OUTPUT_LEM_005; break;
	case 1000: postInputLem = POST_OUTPUT_LEM_010; break;
	case 2000: postInputLem = POST_OUTPUT_LEM_020; break;
	case 5000: postInputLem = POST_OUTPUT_LEM_050; break;
	case 10000: postInputLem = POST_OUTPUT_LEM_100; break;
	default:
		ErrorLog.println("DEMGroundToGridAction::saveLem0 grid size "+demGroundToGridDialog.getGridSizeMilliMeter());
		return;
	}

	String postInputCsv = null;
	switch(demGroundToGridDialog.getGridSizeMilliMeter()){
	case 500: postInputCsv = POST_OUTPUT_CSV_005; break;
	case 1000: postInputCsv = POST_OUTPUT_CSV_010; break;
	case 2000: postInputCsv = POST_OUTPUT_CSV_020; break;
	case 5000: postInputCsv = POST_OUTPUT_CSV_050; break;
	case 10000: postInputCsv = POST_OUTPUT_CSV_100; break;
	default:
		ErrorLog.println("DEMGroundToGridAction::saveLem0 grid size "+demGroundToGridDialog.getGridSizeMilliMeter());
		return;
	}
	// File names are the lowercase sheet name plus the suffix, matching the TXT output.
	File fileLem = new File(fileFolderLem,sheetName.toLowerCase()+postInputLem);
	File fileCsv = new File(fileFolderLem,sheetName.toLowerCase()+postInputCsv);
	this.measureString1 = "保存 "+fileLem.getAbsolutePath();

	PrintStream printStreamLem = null;
	PrintStream printStreamCsv = null;

	try{
		FileOutputStream fileOutputStreamLem = new FileOutputStream(fileLem);
		FileOutputStream fileOutputStreamCsv = new FileOutputStream(fileCsv);
		printStreamLem = new PrintStream(fileOutputStreamLem);
		printStreamCsv = new PrintStream(fileOutputStreamCsv);
		int pointCount = this.saveLem1(
			sheetName,
			rectSheetOffset,
			lodNode,
			triPointTileGround,
			pointCheckerElev,
			triPointTileWork,
			triPointTileWater9999,
			triPointTileWater8888,
			triPointTileInsideWork,
			triPointTileInsideWater9999,
			triPointTileInsideWater8888,
			printStreamLem,
			printStreamCsv,
			fileLem,
			fileCsv,
			checked,
			confirm
		);
		printStreamLem.close();
		printStreamCsv.close();
		Chk.wrt("DEMGroundToGridAction::saveLem0 count="+Fmt.insertComma(pointCount)+" for "+fileLem.getName());
		// Both files are deleted when no grid cell got a value or water code. Cells that are only
		// -1111 do not count.
		if(pointCount == 0){
			fileLem.delete();
			fileCsv.delete();
		}
	}catch(FileNotFoundException err){
		report.report(Reportable.WARNING,"ファイル"+fileLem.getAbsolutePath()+"を開くことができません");
	}catch(IOException err){
		report.report(Reportable.WARNING,"ファイル"+fileLem.getAbsolutePath()+"の保存で何らかの問題が発生しました");
	}
}

//=================================================================
/**
 * 図郭内のグリッド点の標高をLEMに、ヘッダ情報をCSVに出力する。
 * @return 標高等を出力した点数
 */
private int saveLem1(
	String sheetName,
	Rect2d rectSheetOffset,
	LODDataNode lodNode,
	TriPointTile triPointTileGround,
	PointChecker pointCheckerElev,
	TriPointTile triPointTileWork,
	TriPointTile triPointTileWater9999,
	TriPointTile triPointTileWater8888,
	TriPointTileInside triPointTileInsideWork,
	TriPointTileInside triPointTileInsideWater9999,
	TriPointTileInside triPointTileInsideWater8888,
	PrintStream printStreamLem,
	PrintStream printStreamCsv,
	File fileLem,
	File fileCsv,
	CheckInfo checked,
	CheckInfo confirm
){
	LandReport report = appMediator.getLandReport();
	double TIN_SPACE = demGroundToGridDialog.getDistance();
	// The first two characters of the sheet name are the coordinate zone for converting corners to
	// latitude and longitude.
	int zone = StringUtil.parseInt(sheetName.substring(0,2));

	double aGrid[] = new double[5];
	aGrid[0] = demGroundToGridDialog.getGridSizeDouble();
	final double eps = 1.e-5;
	double dd = aGrid[0]/2.;

	// Grid dimensions use the same eps rule as saveTxt1, so both outputs have the same cell count.
	int height = (int)((rectSheetOffset.maxY-rectSheetOffset.minY+eps)/aGrid[0]);
	int width = (int)((rectSheetOffset.maxX-rectSheetOffset.minX+eps)/aGrid[0]);

	int pointCount = 0;

	Point3d pointGrid = new Point3d();
	Point3d pointEdge = new Point3d();

	ArrayList<Polyline3d> aList = new ArrayList<Polyline3d>(100);

	String[] cornerLatitude = new String[4];
	String[] cornerLongitude = new String[4];

	//区画四隅の緯度経度
	for (int jj = 0; jj < 4; jj++) {
		Degree aBL = new Degree();
		Degree aBD = new Degree();
		switch (jj) {
		// Corners go lower-left, lower-right, upper-right, upper-left, matching the
		// cornerLatitude/cornerLongitude indices printed below. Results come back through BL2XY's
		// static fields, so they are read straight after each call.
		case 0: BL2XY.calcBL(rectSheetOffset.minX, rectSheetOffset.minY, zone); break;
		case 1: BL2XY.calcBL(rectSheetOffset.maxX, rectSheetOffset.minY, zone); break;
		case 2: BL2XY.calcBL(rectSheetOffset.maxX, rectSheetOffset.maxY, zone); break;
		case 3: BL2XY.calcBL(rectSheetOffset.minX, rectSheetOffset.maxY, zone); break;
		}
		double yy = BL2XY.radianB;
		double xx = BL2XY.radianL;

		// radianB is latitude and radianL longitude; both are formatted as DDMMSS.SSS strings for
		// the header.
		aBL.setRadian(yy);
		aBD.setRadian(xx);

		cornerLatitude[jj] = aBL.getFormatDDMMSSdotSSS();
		cornerLongitude[jj] = aBD.getFormatDDMMSSdotSSS();
	}

	String modifyDate = demGroundToGridDialog.getModifyDate();
	// A missing revision year is written as an empty CSV field.
	if (modifyDate == null) {
		modifyDate = "";
	}
	printStreamCsv.println("測量年," +demGroundToGridDialog.getSurveyDate());
	printStreamCsv.println("修正年," + modifyDate);
	printStreamCsv.println("東西方向の点数," + width);
	printStreamCsv.println("南北方向の点数," + height);
	// Spacings of 1 m or more are written as whole numbers, so 2.0 becomes "2". Finer spacings
	// keep their decimal, so 0.5 stays "0.5".
	if (aGrid[0] >= 1.) {
		printStreamCsv.println("東西方向のデータ間隔," + (int) aGrid[0]);
		printStreamCsv.println("南北方向のデータ間隔," + (int) aGrid[0]);
	} else {
		printStreamCsv.println("東西方向のデータ間隔," + aGrid[0]);
		printStreamCsv.println("南北方向のデータ間隔," + aGrid[0]);
	}
	printStreamCsv.println("区画左下の緯度," + cornerLatitude[0]);
	printStreamCsv.println("区画左下の経度," + cornerLongitude[0]);
	printStreamCsv.println("区画右下の緯度," + cornerLatitude[1]);
	printStreamCsv.println("区画右下の経度," + cornerLongitude[1]);
	printStreamCsv.println("区画右上の緯度," + cornerLatitude[2]);
	printStreamCsv.println("区画右上の経度," + cornerLongitude[2]);
	printStreamCsv.println("区画左上の緯度," + cornerLatitude[3]);
	printStreamCsv.println("区画左上の経度," + cornerLongitude[3]);
	printStreamCsv.println("図名," + sheetName.toLowerCase());
	// The record count equals the number of rows, and each row gets a flag line with value 1.
	printStreamCsv.println("記録レコード数," + height);
	printStreamCsv.println("平面直角座標系番号," + zone);
	// Corner coordinates are written in centimetres, truncated to int, with the Y values
	// (northing) under the X labels. A minY of 1234.5 is written as 123450.
	printStreamCsv.println("区画左下X座標," + (int) (rectSheetOffset.minY * 100.));
	printStreamCsv.println("区画左下Y座標," + (int) (rectSheetOffset.minX * 100.));
	printStreamCsv.println("区画右上X座標," + (int) (rectSheetOffset.maxY * 100.));
	printStreamCsv.println("区画右上Y座標," + (int) (rectSheetOffset.maxX * 100.));
	printStreamCsv.println("コメント,");
	for (int gg = 0; gg < height; gg++) {
		printStreamCsv.println("レコード"+ (gg + 1)+ "のフラグ,1");
	}

	this.measureCountAll = width*height;//合計
	this.measureCountCurrent = 0l;

	for(int ii=0;ii<height;ii++){
		//レコードの先頭は行番号
		for (int rr = 0; rr < 6; rr++){
			// Each LEM row starts with six spaces and a row number four characters wide; the cell
			// values follow on the same line.
			printStreamLem.print(' ');
		}
		printStreamLem.print(Fmt.fmt(ii+1,4));

		// The row and column order and the cell-centre positions match saveTxt1.
		double py = rectSheetOffset.maxY-dd-aGrid[0]*ii;
		for(int jj=0;jj<width;jj++){
			this.measureCountCurrent++;//0スタート
			double px = rectSheetOffset.minX+dd+aGrid[0]*jj;
			pointGrid.x = px;
			pointGrid.y = py;
			// Precedence differs from the TXT output. Outside the work range is -1111, and water
			// codes come before any elevation lookup, so a water cell never carries a height here.
			if(!this.processIsInside(triPointTileInsideWork,triPointTileWork,px,py)){
				printStreamLem.print("-1111");
			}else if(this.processIsInside(triPointTileInsideWater9999,triPointTileWater9999,px,py)){
				printStreamLem.print("-9999");
				pointCount++;
			}else if(this.processIsInside(triPointTileInsideWater8888,triPointTileWater8888,px,py)){
				printStreamLem.print("-8888");
				pointCount++;
			}else if((lodNode != null)&&(lodNode.getAltitude(pointGrid,true))){
				// Heights are rounded to 0.1 m through text and stored as tenths in five
				// characters, so 5.5 m is written as 55.
				double dz0 = StringUtil.parseDouble(Fmt.fmt(pointGrid.z,1));//小数第1位に丸める
				int value = (int)(dz0*10.);//0.1m単位の整数化
				printStreamLem.print(Fmt.fmt(value,5));
				pointCount++;
			}else if((triPointTileGround != null)&&(triPointTileGround.getElevationOnTin(pointGrid))){
				double dz0 = StringUtil.parseDouble(Fmt.fmt(pointGrid.z,1));//小数第1位に丸める
				int value = (int)(dz0*10.);//0.1m単位の整数化
				printStreamLem.print(Fmt.fmt(value,5));
				pointCount++;
			}else if((pointCheckerElev != null)&&(pointCheckerElev.getElevation(pointGrid))){
				double dz0 = StringUtil.parseDouble(Fmt.fmt(pointGrid.z,1));//小数第1位に丸める
				int value = (int)(dz0*10.);//0.1m単位の整数化
				printStreamLem.print(Fmt.fmt(value,5));
				pointCount++;
			}else if((TIN_SPACE > 0.)&&(triPointTileGround != null)
				&&(triPointTileGround.getNearestEdgePoint(pointGrid.x,pointGrid.y,TIN_SPACE,pointEdge))){
				// The nearest TIN edge point within the maximum distance supplies the height;
				// unlike the TXT path, no check note is added.
				double dz0 = StringUtil.parseDouble(Fmt.fmt(pointEdge.z,1));//小数第1位に丸める
				int value = (int)(dz0*10.);//0.1m単位の整数化
				printStreamLem.print(Fmt.fmt(value,5));
				pointCount++;
			}else{
				// Cells with no source become -1111, the same as cells outside the work range, and
				// are not counted.
				printStreamLem.print("-1111");
			}
		}
		// One line per row; there is no license row skipping here, so the row count always matches
		// the CSV header.
		printStreamLem.println();//改行
		if(lodNode != null){
			if(!MemoryUtil.hasEnoughMemory()){
				lodNode.freeTriPointCache();
			}
		}
	}
	if(lodNode != null){
		if(lodNode != null){
			if(!MemoryUtil.hasEnoughMemory()){
				lodNode.freeTriPointCache();
			}
		}
	}
	// Success is reported only when at least one cell got a value or water code.
	if(pointCount > 0){
		report.report(Reportable.GOODNEWS,fileLem.getAbsolutePath()+"を保存しました");
		report.report(Reportable.GOODNEWS,fileCsv.getAbsolutePath()+"を保存しました");
	}
	return pointCount;
}

//===========================================================
private PolygonChecker createPolygonChecker(boolean is9999){

	LandReport report = appMediator.getLandReport();

	String path = null;

	if(is9999){
		path = demGroundToGridDialog.getShpDxfWater9999();
	}else{
		path = demGroundToGridDialog.getShpDxfWater8888();
	}
	// An empty water path returns null quietly, so no water checker is built.
	if((path == null)||(path.length() == 0)){
		return null;
	}
	File file = new File(path);
	if(! (file.exists())){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+path+"]がありません"
		);
		return null;
	}
	// Water outlines for these outputs are read only as shapefiles, even though the tile builder
	// also accepts DXF.
	SHPData data = SHPReadAction.readShpFile(file,appMediator);
	if(data == null){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+path+"]が読み込めません"
		);
		return null;
	}
	SHPPolyline shpPolyline[] = data.getPolylineArray();
	if(shpPolyline == null){
		appMediator.showWarningDialog(
			MENU_NAME,
			"ファイル["+path+"]にはレコードがありません"
		);
		return null;
	}
	ArrayList<Polyline3s> aList = new ArrayList<Polyline3s>(shpPolyline.length);
	for(int ii=0;ii<shpPolyline.length;ii++){
		Polyline3d polyline = shpPolyline[ii].createPolyline3d();
		// Repeated points are removed first. An open ring is then closed by appending its first
		// point, with a warning giving its coordinate.
		polyline.removeSamePoint();
		if(!polyline.isClosedStrict()){
			Point3d p3d = polyline.getFirstPoint();
			polyline.add(p3d);
			report.report(Reportable.WARNING,
				data.getFileName()+"に閉じていないポリゴンがあります "+Fmt.getCoord(p3d,false)
			);
		}
		// Each ring keeps its source record so attributes can later follow the clipped pieces into
		// the output shapefile.
		Polyline3s s = new Polyline3s(polyline,shpPolyline[ii].getShpRecord());
		aList.add(s);
	}
	return PolygonCheckerUtil.createPolygonChecker(aList,false,true,null);
}

//===========================================================
private void saveWaterTxt0(
	boolean isWater,
	String sheetName,
	Rect2d rectSheetOffset,
	PolygonChecker polygonChecker,
	File fileFolderWaterTxt,
	File fileFolderWaterShp,
	CheckInfo checked,
	CheckInfo confirm
){
	LandReport report = appMediator.getLandReport();
	// The sheet rectangle as a polygon, used to clip every water polygon to the sheet.
	PolygonOutside polygonOut = new PolygonOutside(rectSheetOffset);
	//図郭内の水部ポリゴンを取得し、図郭で切り取る。
	ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>(1000);
	ArrayList<PolygonOutside> listCull = new ArrayList<PolygonOutside>(1000);
	// Only polygons found in the sheet rectangle are clipped. A null clip result means no overlap,
	// and the polygon is skipped.
	int count = polygonChecker.getPolygonByRectangle(rectSheetOffset,list);
	for(int ii=0;ii<count;ii++){
		PolygonOutside po = list.get(ii);
		Polyline3d[] p3dAll = PolygonOutsideUtil.getIntersectionSingle0(po,polygonOut,false);
		if(p3dAll == null){
			continue;
		}
		PolygonOutside[] poa = PolygonCheckerUtil.createPolylgonOutside(p3dAll);
		if(poa != null){
			for(int jj=0;jj<poa.length;jj++){
				// The clipped pieces inherit the source polygon's temporary object, which holds
				// its shapefile record.
				poa[jj].setTemporary(po.getTemporary());//属性の引き継ぎ
				listCull.add(poa[jj]);
			}
		}else{
			Chk.wrt("DEMGroundToGridAction::saveWaterTxt0 null polygonOutside1 ii="+ii);
		}
	}
	// A sheet without water pieces writes neither txt nor shp and gets only a report line.
	if(listCull.isEmpty()){
		report.report(Reportable.REPORT,
			sheetName+"の図郭内の"+((isWater)?("水部"):("湛水域"))
			+"ポリゴンはありません"
		);
		return;
	}
	PolygonOutside[] polygonOutside2 = PolygonOutsideUtil.systemArraycopy(listCull);
	Chk.wrt("DEMGroundToGridAction::saveWaterTxt0 polygonOutside2.length = "+polygonOutside2.length);

	// Outer rings and holes are paired again after clipping, so each element holds an outer ring
	// with its inner rings.
	PolygonOutside[] polygonOutside3 = PolygonOutsideUtil.getOutsideInsidePair(polygonOutside2);
	Chk.wrt("DEMGroundToGridAction::saveWaterTxt0 polygonOutside3.length = "+polygonOutside3.length);

	//テキスト
	if(fileFolderWaterTxt != null){
		// The text file name is the lowercase sheet name followed by "_plg.txt".
		File fileTxt = new File(fileFolderWaterTxt,sheetName.toLowerCase()+POST_OUTPUT_WATER);
		measureString1 = "保存 "+fileTxt.getAbsolutePath();
		PrintStream printStream = null;
		try{
			FileOutputStream fileOutputStream = new FileOutputStream(fileTxt);
			printStream = new PrintStream(fileOutputStream);
			this.saveWaterTxt1(
				polygonOutside3,
				sheetName,
				printStream,
				fileTxt,checked,confirm);
			printStream.close();
		}catch(FileNotFoundException err){
			report.report(Reportable.WARNING,"ファイル"+fileTxt.getAbsolutePath()+"を開くことができません");
			// A text write failure also returns before the shapefile step, so neither file of this
			// pair is completed.
			return;
		}catch(IOException err){
			report.report(Reportable.WARNING,"ファイル"+fileTxt.getAbsolutePath()+"の保存で何らかの問題が発生しました");
			return;
		}
	}
	//SHP
	if(fileFolderWaterShp != null){
		// The attribute schema for the output comes from the first clipped piece's record. Without
		// a record, no shapefile is written.
		Object shpRecord = listCull.get(0).getTemporary();
		if(shpRecord == null){
			ErrorLog.println("DEMGroundToGridAction::saveWaterTxt0 null shpRecord");
			return;
		}
		SHPData sh = ((SHPRecord)shpRecord).getShpData();
		File fileShp = null;
		if(isWater){
			// -9999 polygons go to "<sheet>_plg.shp" and -8888 polygons to "<sheet>_t_plg.shp" in
			// their own folder.
			fileShp = new File(fileFolderWaterShp,sheetName.toLowerCase()+POST_OUTPUT_WATER.replaceAll("txt","shp"));
		}else{
			fileShp = new File(fileFolderWaterShp,sheetName.toLowerCase()+"_t"+POST_OUTPUT_WATER.replaceAll("txt","shp"));
		}
		measureString1 = "保存 "+fileShp.getAbsolutePath();
		SHPData shpDataResult = this.createShpData(fileShp,sh);
		// Each outer/inner group becomes one record in the new shapefile.
		for(int ii=0;ii<polygonOutside3.length;ii++){
			this.addRecord(polygonOutside3[ii],shpDataResult);
		}
		this.saveShpData(shpDataResult);
	}
}

//===========================================================
private void saveWaterTxt1(
	PolygonOutside[] polygonOutside0,
	String sheetName,
	PrintStream printStream,
	File fileTxt,
	CheckInfo checked,
	CheckInfo confirm
){
	Chk.wrt("DEMGroundToGridAction::saveWaterTxt1 polygonOutside0.length = "+polygonOutside0.length);
	LandReport report = appMediator.getLandReport();
	int count = 0;
	// Rings with an area under AREA_SMALL (1 m²) are flagged in checked but still written.
	double AREA_SMALL2 = AREA_SMALL;
	for(int ii=0;ii<polygonOutside0.length;ii++){
		PolygonOutside outside = polygonOutside0[ii];
		Polyline3d polyline3d = outside.createPolyline3d();
		Point3d insidePoint = outside.getInsidePoint();
		double area = polyline3d.getArea2D();
		if(area < AREA_SMALL2){
			checked.addInfo(
				0,
				"水部ポリゴンデータの外周"+" 微小面積="+area+"平方メートル"+" 図郭="+sheetName+" "+Fmt.getCoord(insidePoint,false),
				polyline3d,insidePoint
			);
		}
		// When no label point can be computed, the first vertex is used instead and the case is
		// noted in checked.
		if(insidePoint == null){
			insidePoint = outside.getFirstPoint();
			checked.addInfo(
				0,
				"水部ポリゴンデータの作成でラベル位置の計算ができません"+" 図郭="+sheetName+" "+Fmt.getCoord(insidePoint,false),
				polyline3d,insidePoint,polyline3d
			);
		}
		// IDs run consecutively over outer and inner rings. Two outer rings where the first has
		// one hole give IDs 1 (outer), 2 (hole) and 3 (outer).
		count++;
		this.saveWaterTxt2(
			true,
			count,
			insidePoint,
			outside.size(),
			outside.getX(),outside.getY(),
			printStream
		);
		// Every written ring is also listed in confirm under its ID, with its label point.
		confirm.addInfo(
			count,
			"水部ポリゴン "+sheetName+" ID="+count+" 外周 "+Fmt.getCoord(insidePoint,false),
			polyline3d,insidePoint,polyline3d
		);
		int jCount = outside.getInsideSize();
		for(int jj=0;jj<jCount;jj++){
			Polyline3d poly = outside.createInsidePolyline3d(jj);
			// Inner-ring label points are computed directly from the ring vertices.
			insidePoint = TextPlacing.getInsidePoint(poly.size(),poly.getX(),poly.getY(),poly.getZ());
			if(insidePoint == null){
				insidePoint = poly.getFirstPoint();
				checked.addInfo(
					0,
					"水部ポリゴンデータの作成でラベル位置の計算ができません"+" 図郭="+sheetName+" "+Fmt.getCoord(insidePoint,false),
					poly,insidePoint
				);
			}
			count++;
			this.saveWaterTxt2(
				false,
				count,
				insidePoint,
				poly.size(),
				poly.getX(),poly.getY(),
				printStream
			);
			confirm.addInfo(
				count,
				"水部ポリゴン "+sheetName+" ID="+count+" 内周 "+Fmt.getCoord(insidePoint,false),
				poly,insidePoint,poly
			);
		}
	}
	// A final "end" follows the last ring's own "end" line, closing the file.
	printStream.println("end");

	report.report(Reportable.GOODNEWS,
		fileTxt.getAbsolutePath()+"を保存しました"
		+" ポリゴン数="+count
	);
}

//===========================================================
private void saveWaterTxt2(
	boolean isOutside,
	int id,
	Point3d point3d,
	int pointCount,
	double[] px,
	double[] py,
	PrintStream printStream
){
	// Each ring starts with a line "id,x,y" holding its label point, followed by its vertices at
	// two decimals and an "end" line.
	printStream.println(id+","+Fmt.fmt(point3d.x,2)+","+Fmt.fmt(point3d.y,2));
	//外周は逆順で出力する
	if(isOutside){
		// Outer rings are written in reverse vertex order, while inner rings keep their stored
		// order.
		for(int k=pointCount-1;k>=0;k--){
			printStream.println(Fmt.fmt(px[k],2)+","+Fmt.fmt(py[k],2));
		}
	}else{
		for(int k=0;k<pointCount;k++){
			printStream.println(Fmt.fmt(px[k],2)+","+Fmt.fmt(py[k],2));
		}
	}
	printStream.println("end");
}

//=====================================================================
/**
 * ポリラインを反転してレコードを追加する。
 * @param polygonOutside
 * @param shpData
 */
private void addRecord(PolygonOutside polygonOutside,SHPData shpData){
	SHPRecord shpRecord = shpData.createNewRecord();
	// Attributes are copied from the source record carried by the polygon, when one is present.
	SHPRecord shpRecordTec = (SHPRecord)polygonOutside.getTemporary();
	if(shpRecordTec != null){
		shpRecord.copyAttribute(shpRecordTec);
	}
	Polyline3d polyline[] = polygonOutside.getPolyline3dAll();
	for(int ii=0;ii<polyline.length;ii++){
		// Each ring is cloned and reversed before it becomes a shape element, so the stored
		// polygon is left untouched.
		Polyline3d w = (Polyline3d)polyline[ii].clone();
		w.reverse();
		SHPElem shpElem = new SHPPolyline(w,false,true,shpRecord);
		shpRecord.addElement(shpElem);
	}
	//いったんShpDataに登録
	shpData.addRecord(shpRecord);
	// The record number is set after the add, from the new size, so records are numbered from 1.
	shpRecord.setRecordNumber(shpData.size());
}

//=====================================================================
private SHPData createShpData(File fileOut,SHPData shpDataIn){

	LandReport report = appMediator.getLandReport();

	// The DBF field definitions of the source shapefile are copied array by array, so output
	// records can take its attributes.
	DBFData dbfData = shpDataIn.getDbfData();
	String[] dbfFieldName = dbfData.getFieldNames();
	char[] dbfFieldType = dbfData.getFieldType();
	int[] dbfFieldLength = dbfData.getFieldLength();
	int[] dbfDecimalLength = dbfData.getDecimalLength();
	int[] dbfWorkAreaID = dbfData.getWorkAreaID();
	int[] mdxField = dbfData.getMdxField();

	String[] stmp1 = new String[dbfFieldName.length];
	char[] stmp2 = new char[dbfFieldName.length];
	int[] ispc3 = new int[dbfFieldName.length];
	int[] ispc4 = new int[dbfFieldName.length];
	int[] ispc5 = new int[dbfFieldName.length];
	int[] ispc6 = new int[dbfFieldName.length];
	for(int k=0;k<dbfFieldName.length;k++){
		stmp1[k] = dbfFieldName[k];
		stmp2[k] = dbfFieldType[k];
		ispc3[k] = dbfFieldLength[k];
		ispc4[k] = dbfDecimalLength[k];
		ispc5[k] = dbfWorkAreaID[k];
		ispc6[k] = mdxField[k];
	}
	// Shape type 5 is Polygon in the shapefile format. The name and full path come from the output
	// file.
	SHPData shpDataOut = new SHPData(
		5,
		fileOut.getName(),
		fileOut.getAbsolutePath(),
		stmp1,
		stmp2,
		ispc3,
		ispc4,
		ispc5,
		ispc6,
		report
	);
	// Marked editable so that addRecord can append records.
	shpDataOut.setEditable();
	return shpDataOut;
}

//=====================================================================
private void saveShpData(SHPData shpData){

	LandReport report = appMediator.getLandReport();

	boolean isModeless = false;

	// Without a license the writer is called in its limited mode.
	boolean limited = !hasLicense;
	SHPWriteUtil.writeShpPoly(shpData.getFullName(),shpData,0,-1,isModeless,report,limited);
	report.report(Reportable.REPORT,shpData.getFullName()+"を保存しました レコード数="+shpData.getRecordSize());
}

//===================================================================================
private TriPointTile readTinTxtGround(File[] fileTinTxt,String sheetName){
	Chk.wrt("DEMGroundToGridAction::readTinTxtGround sheetName=["+sheetName+"]");
	LandReport report = appMediator.getLandReport();
	// Matching ignores case: the first TIN file whose name contains the sheet name is used.
	String sheetNameLower = sheetName.toLowerCase();
	for(int ii=0;ii<fileTinTxt.length;ii++){
		String string = fileTinTxt[ii].getName();
		string = string.toLowerCase();
		if(string.indexOf(sheetNameLower) >= 0){
			TriPointTile triPointTile = TINTxtReader.createTriPointTile(
				fileTinTxt[ii],
				appMediator.getLandFrame(),
				"リード　グラウンドデータから作成したTIN(.txt)　"+fileTinTxt[ii].getAbsolutePath(),
				report
			);
			if(triPointTile == null){
				ErrorLog.println("DEMGroundToGridAction::readTinTxtGround null triPointTile sheetName=[" + sheetName + "] " + fileTinTxt[ii].getAbsolutePath());
			}
			// The first match is returned even when reading it fails, and no later match is tried.
			// process2 then builds a TIN from ground points when it has them.
			return triPointTile;
		}
	}
	Chk.wrt("DEMGroundToGridAction::readTinTxtGround not match sheetName=["+sheetName+"]");
	return null;
}

//===========================================================
private boolean processIsInside(
	TriPointTileInside triPointTileInside,
	TriPointTile triPointTile,
	double px,
	double py
){
	// Inside only when the structure exists and reports the point strictly inside, so a null
	// structure always answers false.
	if(triPointTileInside != null){
		if(triPointTileInside.isInsideStrictly(px,py)){
			return true;
		}
	}
	return false;
}

}
