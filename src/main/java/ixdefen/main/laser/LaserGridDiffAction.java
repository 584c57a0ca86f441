/*
 * Compares two folders of laser grid elevation data, past and current, and writes the per-point
 * elevation change as CSV, SIM and SHP files plus a per-layer volume and area table. A menu action
 * shows a dialog and then runs the work on a background thread. That thread walks each past .sim
 * file and pairs it with a current .sim file, matched point by point, or a current .txt
 * triangulated network, interpolated. Every grid point is filtered through optional DXF-derived
 * polygon and rectangle checkers. Accepted points go to the open output streams and are tallied
 * per layer into DataSet objects in a map, printed as the summary CSV after all files. Progress
 * fields inherited from the measurable action base are updated throughout for the monitor window.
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
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3i;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
* ランドアプリ　グリッドの標高差
*/
public class LaserGridDiffAction extends MeasurableAction {
	
	/**
	 * Menu and dialog title; it also prefixes the report and status messages written at the end of
	 * a run.
	 */
	private static final String MENU_NAME = "グリッドの標高差";
	/**
	 * Threshold in metres for the second tally set. DataSet.append counts only points with an
	 * absolute difference of at least 0.3 and adds only the part beyond it, so dk = 0.5
	 * contributes 0.2 per square metre of cell.
	 */
	private static final double OFFSET = 0.3;//30cm以上の集計のしきい値
	/**
	 * DBF field names for the SHP output in the order createShpData defines them; addRecord writes
	 * attributes by positions 0 to 3 in this same order.
	 */
	private static final String NAME_DIFF = "DIFF";
	private static final String NAME_ALTI = "ALTI";
	private static final String NAME_COLOR = "COLOR";
	private static final String NAME_LAYER = "LAYER";
	/**
	 * Decimal places of the two numeric SHP fields.
	 */
	private static final int DECIMAL_PLACE = 3;//小数点以下の桁数
	
	/**
	 * Per-tile count passed to the RectChecker constructor for the layer-frame index.
	 */
	private static final int RECT_PER_TILE = 10;
	/**
	 * Per-tile count passed to the PointChecker constructor for the current-grid index.
	 */
	private static final int POINT_PER_TILE = 10;
	/**
	 * Attribute value a past grid point must carry to pass the surface-only filter.
	 */
	private static final int SURFACE_ATTRIBUTE_TRUE = 1;//地表面属性値
	
	/**
	 * Fixed row order for the area summary CSV. When any tallied layer matches one of these names,
	 * ignoring case, every name here gets a row (blank except for its frame area if no data
	 * matched), and unlisted layers follow.
	 */
	private static final String[] LAYER_NAME = {
		"01-0a","01-0b","01-0c","01-1a","01-1b","01-1c","01-2a","01-2b","01-2c",
		"06-0a","06-0a1","06-0b","06-0b1","06-0c","06-0c1",
		"06-0d","06-0d1","06-0e","06-0e1","06-0f","06-1a","06-1b",
		"06-1c","06-1d","06-1e",
		"07-0","07-0b","07-0c","07-0d","07-0e","07-0f","07-0g","07-1a",
		"07-1b","07-1c","07-1d","07-1e","07-1f", "07-2a","07-2b","07-2c",
		"07-3a","07-3b",
		"07b-0a1","07b-0a2","07b-0a3",
		"09-0a","09-0b","09-0c","09-0d","09-0e","09-0f","09-0g",
		"09-2a","09-2d","09-2e","09-2f","07-0-20100128"
		};//レイヤ名検索用


	
	/**
	 * Created on first use and kept, so later invocations reuse it after re-initializing.
	 */
	private LaserGridDiffDialog laserGridDiffDialog;
	private AppMediator appMediator;
	/**
	 * Scratch list handed to every polygon lookup in process6 so each grid point does not allocate
	 * a new list; its contents are never read here.
	 */
	private ArrayList arrayListWork = new ArrayList(100);//再利用
	/**
	 * Running point number for SIM output rows. It is reset to 1 in process4 before any file and
	 * incremented once per written row, so its final value minus one is the row count.
	 */
	private int simPointNumber;//ID

	

	//===================================================================
	public LaserGridDiffAction(AppMediator appMediator_){
		// Trailing ellipsis in the menu label marks an item that opens a dialog.
		super(MENU_NAME + "...");
		appMediator = appMediator_;
	}
		
	
	//===================================================================
	/**
	*this Actionが発行されたときactionPerformed()が呼び出される。<br>
	
	*/
	public void actionPerformed(ActionEvent evt) {
		
		// Starts the base-class timing before the dialog; the elapsed time is reported in
		// process2's finally block.
		super.measureInitialize();//時間測定開始
		LandFrame landFrame = appMediator.getLandFrame();
		// Pack and centering happen only on first creation; later calls just reset the dialog
		// fields through initialize.
		if(laserGridDiffDialog == null) {
			laserGridDiffDialog = new LaserGridDiffDialog(MENU_NAME,appMediator);//タイトル
			laserGridDiffDialog.initialize();
			laserGridDiffDialog.pack();			
			laserGridDiffDialog.setLocationToCenter(landFrame);
		} else {
			laserGridDiffDialog.initialize();
		}

		laserGridDiffDialog.show();
		// Cancelling ends the action before the report panel or any thread is touched.
		if(!laserGridDiffDialog.isOK()) {
			return;
		}

		appMediator.popReportPanel();		
		// Returns at once; the work runs on another thread so the event thread stays free to
		// repaint the progress monitor.
		process1();
	}
	
	
	
	//===================================================================
	private void process1(){

		Runnable runnable = new Runnable() {
			public void run() {
				process2();
			}
		};
		// Plain thread with no join; completion is signalled only through measureProcessDone in
		// process2's finally block.
		Thread burglar = new Thread(runnable);//どろぼう
		burglar.start();		
	}



	//===================================================================
	private void process2(){
		Performance performance = new Performance();
		//*********************
		LandReport landReport = appMediator.getLandReport();
		// Memory snapshot before the run; the paired snapshot is reported in the finally block.
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
		//*********************
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("グリッドの標高差開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		// Previous cursor is saved so the finally block can restore it however the run ends.
		Cursor cursorTemp = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));		
		//*****************************
		//進捗モニタ処理		
		try {				
			// The monitor gets this action and reads the inherited measure fields (measureString0,
			// measureString1, measureCountAll, measureCountCurrent) that process4, process5 and
			// readSimFile keep updating.
			new MonitorMulti(this,MENU_NAME).spawn(appMediator.getLandFrame());
			//==========================================
			process3();
			//==========================================
		}
		catch(OutOfMemoryError ee){
			// Running out of memory stops the whole run, and the gc request only tries to free the
			// partial data before the warning dialog. Any other exception is printed and
			// swallowed; in both cases the finally block still runs.
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");	
			return;
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
		finally {
			landFrame.setCursor(cursorTemp);
			performance.report(landReport);//処理時間
			landReport.report(Reportable.REPORT,MENU_NAME+"終了");
			landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME+"終了");	
			appMediator.showReportLastRow();
			// Tells the monitor the run is over; being in finally, it is reached on success, on
			// early returns and on caught errors.
			measureProcessDone = true;
		}
	}


	
	//===================================================================	
	private void process3(){
		LandReport landReport = appMediator.getLandReport();
		
		//頂点座標のチェックをするためのクラス
		CheckInfo checkInfo = new CheckInfo(1000);

		// Fills checkInfo with one outline per compared file; it is handed to the mediator even
		// when process4 returned early and added nothing.
		process4(checkInfo);
		//==========================================
		appMediator.setCheckInfoChecked(checkInfo,MENU_NAME);
		//チェックリストパネル選択
		appMediator.popCoordListPanelChecked();


	}
	

	
	//===================================================================
	private void process4(CheckInfo checkInfo){
		LandReport landReport = appMediator.getLandReport();
		//============================
		// グリッドフォルダ
		//============================
		String folder0 = laserGridDiffDialog.getFolder0();//グリッドフォルダ
		// Each folder check shows a warning and returns, so no output file is created until both
		// folders exist, are directories and are non-empty.
		if(folder0 == null || folder0.length() == 0){
			appMediator.showWarningDialog("グリッドファイル(過去)のフォルダが指定されていません");				
			return;
		}
		File folder0File = new File(folder0);
		if(!folder0File.exists()){
			appMediator.showWarningDialog("フォルダ["+folder0+"]がありません");				
			return;
		}
		if(!folder0File.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+folder0+"]はフォルダではありません");				
			return;
		}
		// listFiles returns null on an I/O error, which is handled the same as an empty folder.
		File[] array0 = folder0File.listFiles();
		if(array0 == null || array0.length == 0){
			appMediator.showWarningDialog("フォルダ["+folder0+"]にファイルがありません");					
			return;
		}
		String folder1 = laserGridDiffDialog.getFolder1();//グリッドフォルダ
		if(folder1 == null || folder1.length() == 0){
			appMediator.showWarningDialog("グリッドファイル(現在)のフォルダが指定されていません");				
			return;
		}
		File folder1File = new File(folder1);
		if(!folder1File.exists()){
			appMediator.showWarningDialog("フォルダ["+folder1+"]がありません");				
			return;
		}
		if(!folder1File.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+folder1+"]はフォルダではありません");				
			return;
		}
		File[] array1 = folder1File.listFiles();
		if(array1 == null || array1.length == 0){
			appMediator.showWarningDialog("フォルダ["+folder1+"]にファイルがありません");					
			return;
		}
		// Echoes both surface-only settings into the report so the results can be traced back to
		// them.
		landReport.report(Reportable.REPORT,"地表面属性値=1(真)のみ参照(過去) : "+
		laserGridDiffDialog.isOnlyTrue0());
		landReport.report(Reportable.REPORT,"地表面属性値=1(真)のみ参照(現在) : "+
		laserGridDiffDialog.isOnlyTrue1());		
		//============================
		// DXFファイル
		//============================
		
		//造成境界（ポリゴンエリアチェック）
		PolygonChecker polygonAreaChecker = createPolygonChecker(laserGridDiffDialog.getOpenDxfArea());
		//補正点1（ポリゴンエリアチェック）
		PolygonChecker polygonLackChecker1 = createPolygonChecker(laserGridDiffDialog.getOpenDxfLack1());

		//補正点2（ポリゴンエリアチェック）
		PolygonChecker polygonLackChecker2 = createPolygonChecker(laserGridDiffDialog.getOpenDxfLack2());
		
		//除外外枠1（ポリゴンエリアチェック）
		PolygonChecker polygonExcludeChecker1 = createPolygonChecker(laserGridDiffDialog.getOpenDxfExclude1());
		
		//除外外枠2（ポリゴンエリアチェック）
		PolygonChecker polygonExcludeChecker2 = createPolygonChecker(laserGridDiffDialog.getOpenDxfExclude2());
		
		//地表面属性領域フレーム（レクトアングルチェック）
		RectChecker rectAttrChecker = createRectChecker(laserGridDiffDialog.getOpenDxfAttr());
		
		
		//============================
		// 保存ファイル
		//============================
		String saveShp = laserGridDiffDialog.getSaveShp();
		// Stays null when no SHP path is given; every later SHP step is guarded by that null.
		SHPData saveShpData = null;//SHPファイル出力
		if(saveShp != null && saveShp.length() > 0) {
			saveShpData = createShpData(new File(saveShp),landReport);
			

		}
		String saveCsv0 = laserGridDiffDialog.getSaveCsv0();
		// A failed open only logs a warning and leaves the stream null, so the run continues
		// without this output.
		PrintStream saveCsv0Stream = null;//CSVファイル(点)出力
		if(saveCsv0 != null && saveCsv0.length() > 0) {
			try {
				FileOutputStream saveCsv0FileOutputStream = new FileOutputStream(new File(saveCsv0));
				BufferedOutputStream saveCsv0Buf = new BufferedOutputStream(saveCsv0FileOutputStream);
				saveCsv0Stream = new PrintStream(saveCsv0Buf);
				// The header states current minus past, matching dk = zz1 - zz0 in process6.
				saveCsv0Stream.println("数学座標X,数学座標Y,標高差m(現在-過去),過去の標高値m,現在の標高値m");
				
			} catch(FileNotFoundException e){
				landReport.report(Reportable.WARNING,saveCsv0+"を保存のため開くことができません");
				
			}
		}
		// Reset before any file so numbering restarts at 1 on every run.
		simPointNumber = 1;
		String saveSim = laserGridDiffDialog.getSaveSim();
		PrintStream simStream = null;
		if(saveSim != null && saveSim.length() > 0) {
			try {
				FileOutputStream fileOutStream = new FileOutputStream(new File(saveSim));
				BufferedOutputStream bufferOutStream = new BufferedOutputStream(fileOutStream);
				simStream = new PrintStream(bufferOutStream);
				// Opening record of the SIM output; the matching closing record is written after
				// the file loop.
				simStream.println("A00,");
			} catch(FileNotFoundException e){
				landReport.report(Reportable.WARNING,saveSim+"を保存のため開くことができません");
			}
		}
	
		appMediator.showReportLastRow();

		//==========================
		//集計用
		//==========================
		HashMap hashMap = new HashMap();		

		//**********************
		for(int ii = 0;ii < array0.length;ii++){
			// Progress label shows the entry being handled and its position among all entries of
			// the past folder, non-.sim entries included.
			measureString0 = array0[ii].getName()+" "+(ii+1)+"/"+array0.length;
			if(!array0[ii].isFile()){continue;}
			// Only past .sim files drive the comparison; other files in the past folder are
			// ignored.
			if(!StringUtil.isSameExtension(array0[ii].getName(),".sim")){continue;}
			String bodyName = StringUtil.getBodyName(array0[ii].getName());
			//比較対象はarray1の中でファイル名が同じで拡張子が.simか.txtのもの
			for(int jj = 0;jj < array1.length;jj++){
				// Pairing rule: the first entry in the current folder, in listFiles order, that is
				// a file with extension .sim or .txt and the same base name ignoring case. The
				// break after process5 means any further match, such as both A.sim and A.txt, is
				// not used.
				if(!array1[jj].isFile()){continue;}
				String compareFileName = array1[jj].getName();
				//拡張子が txt か sim
				if(!StringUtil.isSameExtension(compareFileName,".sim") &&
					!StringUtil.isSameExtension(compareFileName,".txt")){
					continue;
				}
				//ファイル名が同じ
				if(bodyName.compareToIgnoreCase(StringUtil.getBodyName(array1[jj].getName())) != 0){continue;}				
				//**************************
				process5(array0[ii],array1[jj],polygonAreaChecker,polygonLackChecker1,polygonLackChecker2,
					polygonExcludeChecker1,polygonExcludeChecker2,rectAttrChecker,
					saveShpData,saveCsv0Stream,simStream,hashMap,checkInfo);//1ファイル	
				//**************************	
				break;//内側のループを抜ける	
			}//jj
		}//ii

		// SHP records were collected in memory across all files and are written once here.
		if(saveShpData != null){
            saveShpFile(saveShpData,landReport);
		}
		if(saveCsv0Stream != null){
			saveCsv0Stream.close();
		}
		if(simStream != null){
			// Closing record; the reported count is simPointNumber minus one because numbering
			// started at 1.
			simStream.println("A99,");
			simStream.close();
			landReport.report(Reportable.REPORT,saveSim+"を保存しました 点数="+(simPointNumber-1));
		}
		//===========================
		//面積集計表
		//===========================
		if(hashMap.isEmpty()){
			return;
		}
		Object[] objectDataSetArray = hashMap.values().toArray();
		DataSet[] dataSetArray = new DataSet[objectDataSetArray.length];
		System.arraycopy(objectDataSetArray,0,dataSetArray,0,objectDataSetArray.length);
		// Sorts by layer name through DataSet.compareTo, which fixes the order of the unlisted
		// layers printed after the fixed list.
		Arrays.sort(dataSetArray);
		String saveCsv1 = laserGridDiffDialog.getSaveCsv1();
		// The summary file is optional; without a path the tallies are simply discarded.
		if(saveCsv1 == null || saveCsv1.length() <= 0) {
			return;
		}		
		try {
			FileOutputStream saveCsv1FileOutputStream = new FileOutputStream(new File(saveCsv1));
			BufferedOutputStream saveCsv1Buf = new BufferedOutputStream(saveCsv1FileOutputStream);
			PrintStream saveCsv1Stream = new PrintStream(saveCsv1Buf);
			
			// Twelve columns; printDataSet must emit its values in exactly this order.
			saveCsv1Stream.println("レイヤ,堆積量(立方メートル),侵食量(立方メートル),変動量(立方メートル),堆積面積(平方メートル),侵食面積(平方メートル),面積合計(平方メートル),平均堆積高(メートル),平均侵食高(メートル),平均変動量(メートル), 範囲面積(平方メートル),面積合計/範囲面積(%)");
			//************************
			//指示書順に並べる(未定義レイヤは後）
			//************************
			boolean knownLayer = false;//定義したレイヤにあるか			
			// Decides whether the fixed LAYER_NAME rows are printed at all. When no tallied layer
			// is in the list, only the tallied layers appear, with no blank rows.
			for(int jj = 0;jj < LAYER_NAME.length;jj++){
				for(int ii = 0;ii < dataSetArray.length;ii++){
					//dataSetArray のレイヤが定義したレイヤにある
					if(LAYER_NAME[jj].compareToIgnoreCase(dataSetArray[ii].layer) == 0){
						knownLayer = true;//定義したレイヤにある
					}									
				}
			}//jj	
			//*************************
			//筆ー全体(旧)
			//*************************
			if(knownLayer){
				// One row per LAYER_NAME entry in list order. A name with no data still gets a row
				// carrying its frame area, and printed0 marks data sets already written.
				for(int jj = 0;jj < LAYER_NAME.length;jj++){
					boolean print = false;
					for(int ii = 0;ii < dataSetArray.length;ii++){
						//dataSetArray のレイヤが定義したレイヤにある
						if(LAYER_NAME[jj].compareToIgnoreCase(dataSetArray[ii].layer) == 0){
							printDataSet(LAYER_NAME[jj],dataSetArray[ii],true,rectAttrChecker,saveCsv1Stream);
							print = true;
							dataSetArray[ii].printed0 = true;//出力済み
							break;
						}									
					}//ii
					if(!print){
						printDataSet(LAYER_NAME[jj],null,true,rectAttrChecker,saveCsv1Stream);						
					}					
				}//jj
			}
			//未定義レイヤ
			for(int ii = 0;ii < dataSetArray.length;ii++){
				// Layers not in LAYER_NAME follow the fixed rows in sorted order; when knownLayer
				// is false this loop prints every data set.
				if(!dataSetArray[ii].printed0){
					printDataSet(dataSetArray[ii].layer,dataSetArray[ii],true,rectAttrChecker,saveCsv1Stream);
					dataSetArray[ii].printed0 = true;//出力済み
				}
			}
			//*************************
			//特殊筆ー全体(旧) 30cm以上
			//*************************
			if(knownLayer){
				
			
				// Same layout as the first block but using the 30 cm tallies; printed1 tracks what
				// has been written, so the two blocks do not affect each other.
				for(int jj = 0;jj < LAYER_NAME.length;jj++){
					boolean print = false;
					for(int ii = 0;ii < dataSetArray.length;ii++){
						//dataSetArray のレイヤが定義したレイヤにある
						if(LAYER_NAME[jj].compareToIgnoreCase(dataSetArray[ii].layer) == 0){
							printDataSet(LAYER_NAME[jj],dataSetArray[ii],false,rectAttrChecker,saveCsv1Stream);
							print = true;
							dataSetArray[ii].printed1 = true;//出力済み
						}									
					}//ii
					if(!print){
						printDataSet(LAYER_NAME[jj],null,false,rectAttrChecker,saveCsv1Stream);						
					}					
				}//jj
			}
			//未定義レイヤ
			for(int ii = 0;ii < dataSetArray.length;ii++){
				// Remaining unlisted layers of the 30 cm block, in sorted order as in the first
				// block.
				if(!dataSetArray[ii].printed1){
					printDataSet(dataSetArray[ii].layer,dataSetArray[ii],false,rectAttrChecker,saveCsv1Stream);
					dataSetArray[ii].printed1 = true;//出力済み
				}
			}
			
			// The stream is closed only on the normal path.
			saveCsv1Stream.close();			
		} catch(FileNotFoundException e){
			landReport.report(Reportable.WARNING,saveCsv1+"を保存のため開くことができません");
			
		}	

		
	}
	
	
	
	//===================================================================
	//CSVファイルに出力
	//
	private void printDataSet(String layer,DataSet dataSet,boolean all,RectChecker rectChecker,PrintStream stream){
		// The frame area comes from every rectangle-checker polyline on this layer, so it is
		// filled in even for a layer with no tallied points.
		double layerArea = getLayerArea(layer,rectChecker);
		if(dataSet != null){
			// all selects the full tallies, which are split at zero. Each average is volume
			// divided by area, e.g. volumePlus0 = 2.0 m³ over areaPlus0 = 4 m² gives 0.500 m. The
			// last column is the tallied area as a percentage of the frame area.
			if(all){
				stream.println(
					layer + "," +
					Fmt.fmt(dataSet.volumePlus0,0) + "," +
					Fmt.fmt(dataSet.volumeMinus0,0) + "," +
					Fmt.fmt(dataSet.volumePlus0+dataSet.volumeMinus0,0) + "," +
					Fmt.fmt(dataSet.areaPlus0,0) + "," +
					Fmt.fmt(dataSet.areaMinus0,0) + "," +
					Fmt.fmt(dataSet.areaPlus0+dataSet.areaMinus0,0) + "," +
					(dataSet.areaPlus0 != 0. ? Fmt.fmt(dataSet.volumePlus0/dataSet.areaPlus0,3) : "") + "," +
					(dataSet.areaMinus0 != 0. ? Fmt.fmt(dataSet.volumeMinus0/dataSet.areaMinus0,3) : "") + "," +
					Fmt.fmt((dataSet.volumePlus0+dataSet.volumeMinus0)/(dataSet.areaPlus0+dataSet.areaMinus0),3) + "," +
					Fmt.fmt(layerArea,0) + "," +
					(layerArea != 0. ? Fmt.fmt((dataSet.areaPlus0+dataSet.areaMinus0)*100./layerArea,3) : ""));
			}
			else {
				// The 30 cm volumes hold only the part beyond 0.3 m, so the averages in this row
				// are heights above the threshold, not full differences.
				stream.println(
					layer+"(30cm以上)," +
					Fmt.fmt(dataSet.volumePlus1,0) + "," +
					Fmt.fmt(dataSet.volumeMinus1,0) + "," +
					Fmt.fmt(dataSet.volumePlus1+dataSet.volumeMinus1,0) + "," +
					Fmt.fmt(dataSet.areaPlus1,0) + "," +
					Fmt.fmt(dataSet.areaMinus1,0) + "," +
					Fmt.fmt(dataSet.areaPlus1+dataSet.areaMinus1,0) + "," +
					(dataSet.areaPlus1 != 0. ? Fmt.fmt(dataSet.volumePlus1/dataSet.areaPlus1,3) : "") + "," +
					(dataSet.areaMinus1 != 0. ? Fmt.fmt(dataSet.volumeMinus1/dataSet.areaMinus1,3) : "") + "," +
					((dataSet.areaPlus1+dataSet.areaMinus1) != 0. ? Fmt.fmt((dataSet.volumePlus1+dataSet.volumeMinus1)/(dataSet.areaPlus1+dataSet.areaMinus1),3) : "") + "," +
					Fmt.fmt(layerArea,0) + "," + 
					(layerArea != 0. ? Fmt.fmt((dataSet.areaPlus1+dataSet.areaMinus1)*100./layerArea,3) : ""));
			}
		}
		else {
			// A listed layer with no data gets nine empty columns and then its frame area in the
			// eleventh column; the percentage column is left off.
			if(all){
				stream.println(layer + ",,,,,,,,,," + Fmt.fmt(layerArea,0));
			}
			else {
				stream.println(layer+"(30cm以上),,,,,,,,,," + Fmt.fmt(layerArea,0));
			}
		}
	}



	//===================================================================
	/**
	*標高差を書き出す
	*/
	private void process5(
		File simFile,
		File compareFile,
		PolygonChecker polygonAreaChecker,
		PolygonChecker polygonLackChecker1,
		PolygonChecker polygonLackChecker2,
		PolygonChecker polygonExcludeChecker1,
		PolygonChecker polygonExcludeChecker2,
		RectChecker rectAttrChecker,
		SHPData shpData,//SHPファイル出力
		PrintStream csvStream0,//CSVファイル(点)出力
		PrintStream simStream,//SIMファイル出力
		HashMap hashMap,
		CheckInfo checkInfo){
		LandReport landReport = appMediator.getLandReport();
		// Per-side surface-only flags: onlyTrue0 filters the past file and onlyTrue1 the current
		// one.
		boolean onlyTrue0 = laserGridDiffDialog.isOnlyTrue0();
		boolean onlyTrue1 = laserGridDiffDialog.isOnlyTrue1();			
		PointChecker pointChecker0 = null;
		TriPointTile tinTile = null;
		
		double meshSize = laserGridDiffDialog.getMeshSize();
		int meshInt = 0;//meshSize が0 または1のとき無視
		// Mesh sizes up to 1.1 leave meshInt at 0, so readSimFile keeps every point. Above that,
		// the size is truncated (2.0 gives 2, 2.5 gives 2), and only points that pass
		// Geom2d.isMultiple for it are kept.
		if(meshSize > 1.1){

			meshInt = (int)meshSize;
		}
		//*************************
		//simのチェッカー
		//*************************
		measureString1 = "read " + simFile.getAbsolutePath();
		// Past points. The result is null when the file is unreadable or has no A01 point, and
		// this pair is then skipped without a report line.
		Point3i[] simArray = readSimFile(simFile,meshInt,onlyTrue0);
		if(simArray == null){return;}
		//*************************
		//比較対象
		//*************************
		Point3i[] txtArray = null;
		
		// A .sim counterpart is matched point to point, while a .txt one is read as a triangulated
		// network and interpolated. Exactly one of txtArray and tinTile ends up non-null.
		if(StringUtil.isSameExtension(compareFile.getName(),".sim")){
			//*************************
			//simのチェッカー
			//*************************	
			measureString1 = "read " + compareFile.getAbsolutePath();
			txtArray = readSimFile(compareFile,meshInt,onlyTrue1);
			if(txtArray == null){return;}
		}
		else if(StringUtil.isSameExtension(compareFile.getName(),".txt")){
			//*************************
			//不規則三角のチェッカー
			//*************************
			tinTile = readTinTxt(compareFile);
			if(tinTile == null){return;}
			//*************************
		}
		else{
			//ありえない
			ErrorLog.println("LaserGridDiffAction::process5 unknown extension "+compareFile.getAbsolutePath());
			return;
		}
		
		//*************************
		landReport.report(Reportable.REPORT,simFile.getAbsolutePath());
		landReport.report(Reportable.REPORT,compareFile.getAbsolutePath());
		//*************************
		if(txtArray != null){
			// Index over the current points so each past point can be looked up by its XY.
			pointChecker0 = createPointChecker(txtArray);
		}
		
		int count = 0;
		Rect3d rect3d = new Rect3d();
		Point3d point3d = new Point3d();
		
		// Clears the file label and switches the counters from bytes read to points processed.
		measureString1 = null;
		measureCountAll = simArray.length;
		for(int ii = 0;ii < simArray.length;ii++){
			measureCountCurrent = ii;
			// Past points failing the surface filter are dropped before any lookup.
			if(onlyTrue0 && simArray[ii].getValue() != SURFACE_ATTRIBUTE_TRUE){continue;}
			double zz1 = 0.;//比較対象の標高
			
			if(pointChecker0 != null){
				Point3s point3 = pointChecker0.searchPoint(simArray[ii].x,simArray[ii].y,null,true);
				// No counterpart at this XY in the current grid means the point is not compared.
				if(point3 == null){continue;}
				Point3i point3i = (Point3i)point3.getSource();
				// When the current-side filter is on, the matched current point must carry
				// attribute 1.
				if(onlyTrue1 && point3i.getValue() != 1){continue;}
				zz1 = point3i.z;		
			}
			else if(tinTile != null){
				point3d.x = simArray[ii].x;
				point3d.y = simArray[ii].y;
				// False when the XY lies outside the network; otherwise the interpolated elevation
				// is written into point3d.z.
				if(!tinTile.getElevationOnTin(point3d)){continue;}
				zz1 = point3d.z;
			}
			else {
				Chk.wrt("LaserGridDiffAction::process5 both null");
				continue;
			}
			//====================================
			if(process6(simArray[ii].x,simArray[ii].y,simArray[ii].z,zz1,
				polygonAreaChecker,
				polygonLackChecker1,polygonLackChecker2,
				polygonExcludeChecker1,polygonExcludeChecker2,
				rectAttrChecker,
				meshSize/2.,//半分サイズ
				shpData,csvStream0,simStream,hashMap)){//比較ありか
	
					// Only points accepted by process6 are counted and widen the bounding box.
					count++;
					rect3d.expand(simArray[ii].x,simArray[ii].y,simArray[ii].z,false);

			}
		}
		
		landReport.report(Reportable.REPORT," 範囲内でカウントしたグリッド点の数="+count);
		appMediator.showReportLastRow();
		
		// With no accepted point the box stays invalid and this file adds no outline.
		if(!rect3d.isValid()) {return;}
			
		// Closed rectangle of the accepted points at their lowest elevation, five vertices with
		// the first repeated. It is registered in checkInfo under the past file name so the
		// checked list can show each file's coverage.
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.minZ);
		polyline3d.add(rect3d.maxX,rect3d.minY,rect3d.minZ);
		polyline3d.add(rect3d.maxX,rect3d.maxY,rect3d.minZ);
		polyline3d.add(rect3d.minX,rect3d.maxY,rect3d.minZ);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.minZ);
		//************
		Point3d tagPoint3d = new Point3d(rect3d.minX,rect3d.minY,rect3d.minZ);
		checkInfo.addInfo(simFile.getName(),polyline3d,tagPoint3d,polyline3d);//ファイル名,外枠ポリライン,点タグ,ポリライン
	}



	//===================================================================
	//
	private boolean process6(
		double x,double y,
		double zz0,
		double zz1,//比較対象の標高
		PolygonChecker polygonAreaChecker,
		PolygonChecker polygonLackChecker1,
		PolygonChecker polygonLackChecker2,
		PolygonChecker polygonExcludeChecker1,
		PolygonChecker polygonExcludeChecker2,
		RectChecker rectAttrChecker,
		double halfSize,//半分サイズ
		SHPData shpData,//SHPファイル出力
		PrintStream csvStream0,//CSVファイル(点)出力
		PrintStream simStream,//SIMファイル出力
		HashMap hashMap){
		
		//=============================
		// 造成境界
		//=============================
		if(polygonAreaChecker != null){
			// With an area boundary set, a point inside no boundary polygon is rejected; without
			// one, every point passes this stage.
			if(polygonAreaChecker.getPolygonByPoint(x,y,false,arrayListWork) == 0){
				return false;
			}
		}
		//=============================
		// 補正点
		//=============================
		if(polygonLackChecker1 != null){
			// A hit in any correction-point or exclusion polygon rejects the point. Each of these
			// four checkers is optional and tested on its own.
			if(polygonLackChecker1.getPolygonByPoint(x,y,false,arrayListWork) > 0){
				return false;
			}
		}
		if(polygonLackChecker2 != null){
			if(polygonLackChecker2.getPolygonByPoint(x,y,false,arrayListWork) > 0){
				return false;
			}
		}		
		//=============================
		// 除外外枠
		//=============================
		if(polygonExcludeChecker1 != null){
			if(polygonExcludeChecker1.getPolygonByPoint(x,y,false,arrayListWork) > 0){
				return false;
			}
		}
		if(polygonExcludeChecker2 != null){
			if(polygonExcludeChecker2.getPolygonByPoint(x,y,false,arrayListWork) > 0){
				return false;
			}
		}		
		//=============================
		// レクトアングル
		//=============================
		String layer = null;//レイヤ名
		if(rectAttrChecker != null){
			ArrayList arrayListRect = new ArrayList(100);
			// Returns the frames whose bounding box contains the point; the exact inside test
			// below uses the polyline itself.
			int nn = rectAttrChecker.getRectByPoint(x,y,arrayListRect);
			for(int ii = 0; ii < nn; ii++){
				Rect2s rect2s = (Rect2s)arrayListRect.get(ii);
				DXFPolyline dxfPolyline = (DXFPolyline)rect2s.getSource();
				//角度で判定
				if(Geom2d.isInsideAngle(x,y,
					dxfPolyline.getCount(),
					dxfPolyline.getX(),dxfPolyline.getY(),
					false,true
				)){
					// The first frame found to contain the point decides the layer; later
					// overlapping frames are not consulted.
					layer = dxfPolyline.getLayerName();//レイヤ名
					break;//内部が見つかったので抜ける
				}
			}
		}
		//===============================
		// 集計
		//===============================
		double dk = zz1 - zz0;//標高差	
		// Points outside all layer frames, or any point when no frame DXF was given, are still
		// written to the outputs but not tallied.
		if(layer != null){//エリアのレイヤ
			DataSet dataSet = (DataSet)hashMap.get(layer);
			if(dataSet == null){
				dataSet = new DataSet(layer);
				hashMap.put(layer,dataSet);
			}
			// halfSize*2 restores the mesh size, and append squares it for the cell area, e.g. a
			// 1.0 m mesh gives 1 m² per point.
			dataSet.append(dk,halfSize*2.);
		}
		//===============================
		// データの追加
		//===============================
		if(shpData != null){
			// SHP, CSV and SIM are each written only when that output is open, so a point can
			// reach some outputs and not others.
			addRecord(x,y,halfSize,dk,zz0,layer,shpData,appMediator);
		}
		//===============================
		//CSVに書き出す
		//===============================		
		if(csvStream0 != null) {
			csvStream0.println(
				Fmt.fmt(x,3) + "," +
				Fmt.fmt(y,3) + "," +
				Fmt.fmt(dk,3) + "," +
				Fmt.fmt(zz0,3) + "," +
				Fmt.fmt(zz1,3));
		}
		
		//===============================
		//SIMに書き出す
		//===============================	
		if(simStream!=null) {
			// Fields after the record tag: number, current elevation, Y, X, elevation difference.
			// In readSimFile's layout this puts the difference in the Z field and the current
			// elevation in the attribute field. The post-increment numbers rows 1, 2, 3 across all
			// files.
			simStream.println("A01,"+ simPointNumber++ + ","
			+Fmt.fmt(zz1,3) + ","
			+Fmt.fmt(y,3) + "," //Y
			+Fmt.fmt(x,3) + "," //X
			+Fmt.fmt(dk,3) + ","//標高差
			);
		}
		
		// true tells process5 the point passed every filter.
		return true;
	}



	//===================================================================
	private static final String COLOR_GRAY    = "gray";//灰色：-0.5 ～  0.5m(標高差範囲
	private static final String COLOR_YELLOW  = "yellow";//黄色：-1.0 ～ -0.5m
	private static final String COLOR_DARK_CYAN  = "cyan";//ダークシアン：-2.0 ～ -1.0m
	private static final String COLOR_BLUE    = "blue";//青色：           ～ -2.0m
	private static final String COLOR_PINK    = "pink";//ピンク：  0.5 ～  1.0m
	private static final String COLOR_MAGENTA = "magenta";//マゼンタ：  1.0 ～  2.0m
	private static final String COLOR_RED     = "red";//赤色：        2.0m～

	


	//===================================================================
	//
	static void addRecord(
		double x,double y,
		double halfSize,//半分サイズ
		double dk,
		double zz0,
		String layer,
		SHPData shpData,
		AppMediator appMed){
		
		LandReport landReport = appMed.getLandReport();
				
		//*******************
		//ポリライン
		//*******************		
		Polyline3d polyline3dTemp = new Polyline3d(5); 
		// Square cell of side 2·halfSize centred on the grid point. All vertices are at the fixed
		// elevation -999 rather than the point's own, and the first vertex is repeated to close
		// the ring.
		polyline3dTemp.add(x-halfSize,y-halfSize,-999.);	
		polyline3dTemp.add(x-halfSize,y+halfSize,-999.);	
		polyline3dTemp.add(x+halfSize,y+halfSize,-999.);	
		polyline3dTemp.add(x+halfSize,y-halfSize,-999.);	
		polyline3dTemp.add(x-halfSize,y-halfSize,-999.);//最初の点に戻る	
		//*******************
		//新しいレコードを作る
		//*******************		
		SHPRecord recordNew = shpData.createNewRecord();
		//***********************************
		//属性値(メッシュ本体外)をセット
		//***********************************	
		//差分			
		recordNew.setAttributeDouble(0,dk);
		//標高	
		recordNew.setAttributeDouble(1,zz0);
			
		//色をセット
		if(dk >= 2.0){//色
			// Bins are checked from the top: 2.0 is red, 1.0 magenta, 0.5 pink, anything strictly
			// between -0.5 and 0.5 gray, -0.5 yellow, -1.0 cyan, and -2.0 or lower blue. Each
			// boundary value lands in the bin farther from zero.
			recordNew.setAttributeMisc(2, COLOR_RED, landReport);
		}
		else if(dk >= 1.0){
			recordNew.setAttributeMisc(2, COLOR_MAGENTA, landReport);
		}
		else if(dk >= 0.5){
			recordNew.setAttributeMisc(2, COLOR_PINK, landReport);
		}
		else if(dk > -0.5) {
			recordNew.setAttributeMisc(2, COLOR_GRAY, landReport);
		}
		else if(dk > -1.0){
			recordNew.setAttributeMisc(2, COLOR_YELLOW, landReport);
		}
		else if(dk > -2.0){
			recordNew.setAttributeMisc(2, COLOR_DARK_CYAN, landReport);
		}
		else {
			recordNew.setAttributeMisc(2, COLOR_BLUE, landReport);
		}
		
		//レイヤをセット	
		recordNew.setAttributeMisc(3, layer, landReport);
			

		//*******************		
		//エレメントの追加
		//*******************		
		SHPPolyline shpPolyline = new SHPPolyline(polyline3dTemp,false,false,recordNew);
		// The record gets its polyline element before it is added to the data set.
		recordNew.addElement(shpPolyline);	
		shpData.addRecord(recordNew);
			

	}

	//=====================================================================
	static SHPData createShpData(File shpFile,LandReport landReport){
		//******************************************
		//保存データ用ＳＨＰファイル（空）
		//******************************************
		String shpName = shpFile.getName();
		// The data keeps the absolute path; saveShpFile later writes to it.
		String fullNameSave = shpFile.getAbsolutePath();

		String[] fieldNameArray = new String[4];
		char[] fieldTypeArray = new char[4];
		int[] fieldLengthArray = new int[4];
		int[] fieldPlacesArray = new int[4];
		int ii = 0;
		// Four fields whose positions 0 to 3 are the indices addRecord writes to: two numeric
		// fields (width 10, three decimals) and two character fields of widths 10 and 12.
		fieldNameArray[ii] = NAME_DIFF;
		fieldTypeArray[ii] = 'N';
		fieldLengthArray[ii] = 10;
		fieldPlacesArray[ii] = DECIMAL_PLACE;
		ii++;
		fieldNameArray[ii] = NAME_ALTI;
		fieldTypeArray[ii] = 'N';
		fieldLengthArray[ii] = 10;
		fieldPlacesArray[ii] = DECIMAL_PLACE;
		ii++;
		fieldNameArray[ii] = NAME_COLOR;
		fieldTypeArray[ii] = 'C';
		fieldLengthArray[ii] = 10;
		fieldPlacesArray[ii] = 0;

		ii++;
		fieldNameArray[ii] = NAME_LAYER;
		fieldTypeArray[ii] = 'C';
		fieldLengthArray[ii] = 12;
		fieldPlacesArray[ii] = 0;

		
		// Created empty and marked editable so addRecord can append records; nothing reaches disk
		// until saveShpFile.
		SHPData shpData = new SHPData(5,shpName,fullNameSave,
			fieldNameArray,
			fieldTypeArray,
			fieldLengthArray,
			fieldPlacesArray,
			null,null,
			landReport);
		shpData.setEditable();
		return shpData;
	}
	

	


	//===================================================================
	//ポリゴンチェックのための準備
	private PolygonChecker createPolygonChecker(String dxfFileName){
		LandReport landReport = appMediator.getLandReport();
		// An empty path means this filter is unused; a null checker makes process6 skip the test.
		if(dxfFileName == null || dxfFileName.length() == 0) {
			return null;
		}
		File dxfFile = new File(dxfFileName);
		if(!dxfFile.exists()){
			String str = dxfFile.getAbsolutePath()+"がありません";
			appMediator.showWarningDialog(str);				
			return null;
		}
		//************************************
		//DXFを読む
		//************************************
		DXFData dxfData = DXFReadAction.process4(
			dxfFile,
			true,
			5.0,
			false,//２次元
			false,//ライン変換
			false,//レイヤ定義順
			null,//選択ファイル
			-9,
			true,//ポリゴン判定
			true,//包含関係
			0.,//適合範囲
			true,//ブロックを選択ファイルに追加する
			false,//文字のポリゴン判定
			true,//メモリ不足チェック
			true,//逆転チェック
			MENU_NAME,//メニュー名
			appMediator);
		// Read failures, missing files and files without polylines all give a warning and a null
		// checker, so the run continues without that filter.
		if(dxfData == null){			
			String str = dxfFile.getAbsolutePath()+"のリードに失敗しました";
			appMediator.showWarningDialog(str);				
			return null;
		}
		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		if(dxfPolylineArray == null){			
			String str = dxfFile.getAbsolutePath()+"にはポリラインがありません";
			appMediator.showWarningDialog(str);				
			return null;
		}
		//************************************
		//Polyline3d　リスト 3次元化
		//************************************	
		ArrayList arrayList = new ArrayList(dxfPolylineArray.length);
		int countClose = 0;//閉じたポリライン数
		int countOpen = 0;//開いたポリライン数
		for(int ii = 0;ii < dxfPolylineArray.length;ii++){
			int nn = dxfPolylineArray[ii].getCount();
			double[] xx = dxfPolylineArray[ii].getX();
			double[] yy = dxfPolylineArray[ii].getY();
				
			// Only rings count as polygons: at least four vertices, last equal to first, and
			// nonzero area, e.g. a triangle stored as A, B, C, A. Open polylines of four or more
			// vertices are only counted for the report; shorter ones are dropped silently.
			if(nn >= 4 && xx[nn-1] == xx[0] && yy[nn-1] == yy[0]) {
				double area = Geom2d.getArea(nn,xx,yy);
				if(area != 0.) {
					countClose ++;//閉じたポリライン数
					arrayList.add(new Polyline3d(nn,xx,yy));
				}
			}
			else if(nn >= 4){
				Chk.wrt("LaserGridDiffAction::createPolygonChecker polyline not closed");
				countOpen ++;//開いたポリライン数
			}
		}
		landReport.report(Reportable.REPORT,
			dxfFile.getAbsolutePath()+" 閉じたポリライン数="+countClose+" 開いたポリライン数="+countOpen);
		int count = arrayList.size();
		Chk.wrt("LaserGridDiffAction::createPolygonChecker size="+count);
		// No usable ring gives no checker, the same as no file.
		if(count == 0){return null;}
		//************************************
		//重複したポリラインを除く
		//************************************
		for(int ii = arrayList.size()-1;ii > 0;ii--) {
			Polyline3d polyline3d0 = (Polyline3d)arrayList.get(ii);
			
			for(int jj = ii-1;jj >= 0;jj--){
				Polyline3d polyline3d1 = (Polyline3d)arrayList.get(jj);
				if(Geom2d.isSameFull(polyline3d0.size(),polyline3d0.getX(),polyline3d0.getY(),
				polyline3d1.size(),polyline3d1.getX(),polyline3d1.getY(),true)){
					arrayList.remove(ii);//全く同じポリラインは一つに纏める
					break;
				}				
			}			
		}
		Chk.wrt("LaserGridDiffAction::createPolygonChecker size="+arrayList.size());
		//***********************************
		//ポリゴンチェック
		//***********************************		
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(
			arrayList,
			false,//高速か
			true,//ポリゴンの面積チェックをする
			null);
		// A failed build is passed on as null, which disables the filter.
		if(polygonChecker == null){return null;}
		Chk.wrt("LaserGridDiffAction::createPolygonChecker polygonChecker size="+polygonChecker.size());

		return polygonChecker;
		
		
	}


	//===================================================================
	//RectChecker準備
	private RectChecker createRectChecker(String dxfFileName){
		// Same early exits as createPolygonChecker; a null result disables layer tallying and
		// leaves frame areas at zero.
		if(dxfFileName == null || dxfFileName.length() == 0) {
			return null;
		}
		File dxfFile = new File(dxfFileName);
		if(!dxfFile.exists()){
			String str = dxfFile.getAbsolutePath()+"がありません";
			appMediator.showWarningDialog(str);				
			return null;
		}
		//************************************
		//DXFを読む
		//************************************
		DXFData dxfData = DXFReadAction.process4(
			dxfFile,
			true,
			5.0,
			false,//２次元
			false,//ライン変換
			false,//レイヤ定義順
			null,//選択ファイル
			-9,
			true,//ポリゴン判定
			true,//包含関係
			0.,//適合範囲
			true,//ブロックを選択ファイルに追加する
			false,//文字のポリゴン判定
			true,//メモリ不足チェック
			true,//逆転チェック
			MENU_NAME,//メニュー名
			appMediator);
		if(dxfData == null){			
			String str = dxfFile.getAbsolutePath()+"のリードに失敗しました";
			appMediator.showWarningDialog(str);				
			return null;
		}
		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		if(dxfPolylineArray == null){			
			String str = dxfFile.getAbsolutePath()+"にはポリラインがありません";
			appMediator.showWarningDialog(str);				
			return null;
		}
		//************************************
		//DXFPolyline リスト
		//************************************	
		ArrayList arrayList = new ArrayList(dxfPolylineArray.length);
		for(int ii = 0;ii < dxfPolylineArray.length;ii++){
			int nn = dxfPolylineArray[ii].getCount();
			double[] xx = dxfPolylineArray[ii].getX();
			double[] yy = dxfPolylineArray[ii].getY();				
			// Same ring rule as for polygons, but the DXF polylines themselves are kept so their
			// layer names survive.
			if(nn >= 4 && xx[nn-1] == xx[0] && yy[nn-1] == yy[0]) {
				//面積
				double area = Geom2d.getArea(nn,xx,yy);
				if(area != 0.) {
					String layer = dxfPolylineArray[ii].getLayerName();
					// Frames with no layer name, or named exactly 01, 06, 07 or 09
					// (case-sensitive), are not used as tally areas.
					if(layer == null || layer.length() == 0 || 
						layer.compareTo("01") == 0 ||
						layer.compareTo("06") == 0 ||
						layer.compareTo("07") == 0 ||
						layer.compareTo("09") == 0
						) {
						continue;
					}
					arrayList.add(dxfPolylineArray[ii]);
				}
			}
			else if(nn >= 4){
				Chk.wrt("LaserGridDiffAction::createRectChecker polyline not closed");
			}
		}
		int count = arrayList.size();
		Chk.wrt("LaserGridDiffAction::createRectChecker size="+count);
		if(count == 0){return null;}
		Object[] objDxfPolyline = arrayList.toArray();
		//範囲
		Rect2d rect2d = new Rect2d();
		// Overall bounds of all frames, which the checker constructor needs before any rectangle
		// is added.
		for(int ii = 0;ii < objDxfPolyline.length;ii++){
			DXFPolyline dxfPolyline = (DXFPolyline)objDxfPolyline[ii];
			rect2d.expand(dxfPolyline.getCount(),dxfPolyline.getX(),dxfPolyline.getY());
		}
		//***********************************
		//RectangleChecker
		//***********************************
		RectChecker rectChecker = new RectChecker(rect2d,objDxfPolyline.length,RECT_PER_TILE);
		// Each frame is indexed by its own bounding box with the polyline as source. process6
		// reads that source back for the exact inside test, and getLayerArea reads it for the
		// area.
		for(int ii = 0;ii < objDxfPolyline.length;ii++){
			DXFPolyline dxfPolyline = (DXFPolyline)objDxfPolyline[ii];
			Rect2d rect2dTemp = new Rect2d();
			rect2dTemp.expand(dxfPolyline.getCount(),dxfPolyline.getX(),dxfPolyline.getY());
			rectChecker.addRect(rect2dTemp.minX,rect2dTemp.minY,rect2dTemp.maxX,rect2dTemp.maxY,dxfPolyline);
		}
		return rectChecker;
	}




	//===================================================================
	static void saveShpFile(SHPData shpData,LandReport landReport){
		// Writes the collected cell records to the path given when the data was created, then
		// reports the record count.
		SHPWriteUtil.writeShpPoly(
			shpData.getFullName(),
			shpData,
			3,
			-1,//元のメッシュ分割
			false,//分割しない
			landReport,
			false);//ライン変換しない	
		landReport.report(Reportable.REPORT,
			shpData.getFullName() + "を保存しました" + " レコード数=" + shpData.getRecordSize());		
	}
	

	//=================================================================
	private Point3i[] readSimFile(File simFile,int meshSize,boolean onlyTrue1){
		LandReport landReport = appMediator.getLandReport();
		// Initial capacity of one million limits regrowth for large grid files.
		ArrayList arrayList = new ArrayList(1000000);		
		// Progress is counted in bytes: the file length is the total, and each line adds its
		// length plus 2 for the line break, an estimate that assumes a two-character line ending.
		measureCountAll = simFile.length();
		measureCountCurrent = 0;
		try {
			FileReader fileReader = new FileReader(simFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);	
			String line = null;
			while((line = bufferedReader.readLine()) != null) {
				measureCountCurrent += line.length()+2;//改行分を含む
				// Only records starting with A01 are points; header, A00, A99 and other records
				// are ignored.
				if(line.regionMatches(0,"A01",0,3)) {						
					ArrayList substringArray = StringUtil.parseComma(line);	
					// At least six fields are needed. Field 4 is read as X, field 3 as Y, field 5
					// as elevation and field 2 as the surface attribute.
					if(substringArray.size() > 5) {
						String strX = (String)substringArray.get(4);				
						String strY = (String)substringArray.get(3);
						double xx = StringUtil.parseDouble(strX);
						double yy = StringUtil.parseDouble(strY);
						// With a positive meshSize, points off that grid spacing are skipped
						// before the elevation is parsed.
						if(meshSize > 0 && !Geom2d.isMultiple(xx,yy,meshSize)){continue;}
						double zz = StringUtil.parseDouble((String)substringArray.get(5));
						// With the default of 1, a point passes the surface filter unless a valid
						// integer attribute says otherwise; when the filter is off, the attribute
						// is not read at all.
						int value = 1;
						if(onlyTrue1) {
							//地表面属性値(正しくなければ1のまま)
							String valueStr = (String)substringArray.get(2);
							if(valueStr != null && valueStr.length() > 0 && StringUtil.isIntegerNumber(valueStr)){
								value = StringUtil.parseInt(valueStr);
							}
						}						
						Point3i point3i = new Point3i(xx,yy,zz,value);
						arrayList.add(point3i);
					}		
				}				
			}//while
			bufferedReader.close();
		} catch(IOException e) {
			// An I/O error discards everything read so far and returns null; the caller then skips
			// the pair.
			return null;
		}
		// An empty result is also null, so callers never see a zero-length array.
		if(arrayList.isEmpty()){return null;}			
		//*********************
		Point3i[] point3iArray = new Point3i[arrayList.size()];
		Object[] objectArray = arrayList.toArray();
		System.arraycopy(objectArray,0,point3iArray,0,objectArray.length);
		return point3iArray;
	}

	//************************************************************************
	//
	private PointChecker createPointChecker(Point3i[] point3iArray){
		LandReport landReport = appMediator.getLandReport();
				
		PointChecker pointChecker = null;
		//***********************************
		//２次元の範囲
		//***********************************
		Rect2d rect2d = new Rect2d();
		// Bounds of all points come first because the checker constructor takes them together with
		// the point count.
		for(int ii = 0;ii < point3iArray.length;ii++){
			rect2d.expand(point3iArray[ii]);
		}
		//***********************************
		//PointChecker
		//***********************************
		pointChecker = new PointChecker(rect2d,point3iArray.length,POINT_PER_TILE);
		for(int ii = 0;ii < point3iArray.length;ii++){
			// Each point is stored with itself as source, which process5 casts back to Point3i to
			// read its elevation and attribute.
			pointChecker.addPoint(point3iArray[ii].x,point3iArray[ii].y,point3iArray[ii].z,point3iArray[ii],true);			
		}	
		return pointChecker;
	}
	


	//===================================================================
	/**
	*レイヤの面積を計算
	*/
	private double getLayerArea(String layer,RectChecker rectChecker){
		// Zero when no frame DXF is loaded, so the area column shows 0.
		if(rectChecker == null){return 0.0;}
		Object[] objectArray = rectChecker.referAllSource();
		if(objectArray == null){return 0.0;}
		
		double area = 0.0;
		for(int ii = 0;ii < objectArray.length;ii++){
			DXFPolyline dxfPolyline = (DXFPolyline)objectArray[ii];
			if(dxfPolyline.getLayerName().compareToIgnoreCase(layer) == 0){
				
				// Absolute values make ring orientation irrelevant. Frames on one layer are added
				// in full even if they overlap, e.g. two 100 m² frames give 200 m².
				area += Math.abs(dxfPolyline.getArea2D());
			}
		}
		return area;		
	}



	//===================================================================
	/**
	*不規則三角網のテキストファイルを読む
	*/
	private TriPointTile readTinTxt(File txtFile){
		LandReport landReport = appMediator.getLandReport();
		TINTxtReader tinTxtReader = new TINTxtReader();
		// A read failure or zero points both give null, and process5 then skips the pair.
		if(!tinTxtReader.readTxtFile(txtFile.getAbsolutePath(),true,landReport)){
			Chk.wrt("LaserGridDiffAction::readTinTxt fail "+txtFile.getAbsolutePath());
			return null;
		}
		if(tinTxtReader.getCount() <= 0){
			Chk.wrt("LaserGridDiffAction::readTinTxt empty "+txtFile.getAbsolutePath());
			return null;
		}
		return tinTxtReader.createTriPointTile();
	}




	//===================================================================
	//
	private class DataSet implements Comparable {
				
		/**
		 * Per-layer tally, stored in the map under this name. Set 0 splits all differences at
		 * zero; set 1 holds only differences of at least 0.3 m in size.
		 */
		String layer;
		double volumePlus0;//0.0以上
		/**
		 * Sums difference times cell area for negative differences, so this value is zero or
		 * negative.
		 */
		double volumeMinus0;//0.0未満
		double areaPlus0;
		double areaMinus0;
		
		/**
		 * Only the part beyond the 0.3 m threshold is added, with the sign kept on the minus side.
		 */
		double volumePlus1;//+0.3以上
		double volumeMinus1;//-0.3以下		
		double areaPlus1;
		double areaMinus1;
		
		/**
		 * Set while printing the summary so each data set is written once per block.
		 */
		boolean printed0 = false;//出力済み
		boolean printed1 = false;//出力済み
		
		//===================================================================
		DataSet(String layer_){
			layer = layer_;
		}
				
	
		//===================================================================
		//
		void append(double dk,double areaNum){
			// Worked example: dk = 0.5 and areaNum = 2 give areaMesh 4. That adds 2.0 to
			// volumePlus0 and 4 to areaPlus0, and since 0.5 >= 0.3, it adds 0.8 to volumePlus1 and
			// 4 to areaPlus1. A dk of -0.2 adds -0.8 and 4 to the set-0 minus totals only. Zero
			// counts as positive.
			double areaMesh = areaNum*areaNum;
			if(dk >= 0.){
				volumePlus0 += dk*areaMesh;
				areaPlus0 += areaMesh;
			}
			else {
				volumeMinus0 += dk*areaMesh;
				areaMinus0 += areaMesh;
			}			
			if(Math.abs(dk) >= OFFSET){
				if(dk >= 0.){
					volumePlus1 += (dk-OFFSET)*areaMesh;
					areaPlus1 += areaMesh;
				}
				else {
					volumeMinus1 += (dk+OFFSET)*areaMesh;
					areaMinus1 += areaMesh;
				}			
			}
		}

		//===================================================================
		//
		/**
		*レイヤ名順
		*/		
		public int compareTo(Object obj){
			// Ordinal, case-sensitive order of layer names.
			return layer.compareTo(((DataSet)obj).layer);
		}
	}

}
