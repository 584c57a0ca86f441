/*
 * Plans an aerial photo flight along a selected 3D course polyline by placing camera positions
 * along each segment, building a four-sided viewing pyramid at each position and intersecting it
 * with the terrain through the mediator. processDisplay0 starts processDisplay1 on a new thread;
 * processDisplay1 wraps processDisplay2 with the wait cursor and report lines, and processDisplay2
 * runs processDisplay3 and then hands the collected check and confirm lists to the mediator.
 * processDisplay3 stores the processed course, every pyramid triangle and one DataSetPhoto per
 * camera position in fields. The save methods read those fields to write CSV, SHP, KML/KMZ or
 * LandXML output, so they only have data after a display run has finished without being cancelled.
 */
package jp.co.welratro.application.panel;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JTextField;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.LandXmlWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.loader.TINSceneUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.DialogSave;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 空撮計画・数量算出のロジック処理部分
 *
 *
 */
public class DroneFlightPlan0Process {
	
	  /** 出力の小数点以下の桁数 */
    private static final int DECIMAL_PLACE_3 = 3;

    /** 四角錐作成時にカメラ標高へ加える値  */
    private static final double EXPAND_ELEVATION = 1000.0;
    
    /** 半透明のTINの色の不透明度 */
    private static final float TRANSPARENCY_05 = 0.5f;
    
    /**
     * Label for the pyramid TIN, appended to the tab name to form the node text in the tree.
     */
    private static final String STRING_TIN_NODE = "視野の四角錐";
    
	/** 所属するタブの名前 */
    private final String tabName;

    /** 前回のユーザ指定を保持する */
    private Polyline3d polyline3d_previous = null;
    
    /** 保存用に前回の航路の三次元ポリライン */
    private Polyline3d polyline3d_last = null;

    /** メディエータ */
    private final AppMediator appMediator;
    
   /** 所属するパネルのインスタンス */
    private final DroneFlightPlan0Panel droneFlightPlan0Panel;
    
	/** 視野の四角錐の三角形 */
	private TriPoint[] triPoint_pyramid = null;
	
	/** 前回処理時に保持しておく航路上の撮影位置毎の箱 */
	private DataSetPhoto[] dataSetPhoto_last;
    
    /**
     * 空撮計画・数量算出のロジック処理部分
     * @param drnFltPln0Pnl 所属するパネルのインスタンス
     * @param tabName 所属するタブの名前
     * @param appMediator メディエータ
     */
    DroneFlightPlan0Process(
    		final DroneFlightPlan0Panel drnFltPln0Pnl, 
    		final String tabName,
    		final AppMediator appMediator) {

    	// Only keeps references here; all computation starts later from processDisplay0 or
    	// processDisplay1.
    	droneFlightPlan0Panel = drnFltPln0Pnl;
    	this.tabName = tabName;
        this.appMediator = appMediator;
    }
  
   	
    /**
     * ドローンの飛行コースを示すポリラインと地形との交線を計算し画面に表示　スレッドの開始段階
	 * 	"表示処理1"を別スレッドで実行する
     * @param buttonName 表示処理の判別用ボタンの項目名
     */
    void processDisplay0(String buttonName) {

    	// The whole display run is wrapped in a Runnable so it can execute on its own thread
    	// instead of the caller's, while the progress monitor shows its progress.
    	Runnable runnable = new Runnable() {
    		public void run() {
    			processDisplay1(buttonName);
    		}
    	};
    	// The thread is started and not joined, so this method returns before any result fields
    	// are filled.
    	Thread thread = new Thread(runnable);
    	thread.start();
    }

    
    /**
     * ドローンの飛行コースを示すポリラインと地形との交線を計算し画面に表示
     * @param buttonName 表示処理の判別用ボタンの項目名
     */
    void processDisplay1(String buttonName) {
    	final LandFrame landFrame = appMediator.getLandFrame();
    	Cursor cursor = landFrame.getCursor();
    	// The current cursor is saved before switching to the wait cursor so the finally block can
    	// restore exactly that cursor.
    	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	LandReport report = appMediator.getLandReport();
    	
    	report.report(Reportable.REPORT, buttonName + " 開始...");
    	// The finally block writes the end line and separator even when processDisplay2 throws;
    	// perform.report is reached only on a normal return.
    	try {
    		Performance perform = new Performance();
    		processDisplay2(buttonName); //処理本体
    		perform.report(report);
    	} finally {
    		landFrame.setCursor(cursor);
    		report.report(Reportable.REPORT, buttonName + " 終了");
    		report.report(Reportable.SEPARATOR, null);
    		appMediator.showReportLastRow();
    	}
    }
  
    /**
     * ドローンの飛行コースを示すポリラインと地形との交線を計算し画面に表示　ロジック処理部分
     * @param buttonName 表示処理の判別用ボタンの項目名
     */
	void processDisplay2(String buttonName) {
		// The same capacity is passed to both lists: checkInfo collects problems and confirmInfo
		// collects results to review.
		final int integral_checkNum = 10000;
		CheckInfo checkInfo = new CheckInfo(integral_checkNum);
	   	CheckInfo confirmInfo = new CheckInfo(integral_checkNum);
	   	
	    processDisplay3(buttonName, checkInfo, confirmInfo);
	    	
	 	// A non-empty list is handed to the mediator, and an empty one is replaced by null. After
	 	// a cancelled run, whatever entries were already added are still handed over.
	 	if (checkInfo != null && checkInfo.size() > 0) {
	    	appMediator.setCheckInfoChecked1(checkInfo, "TIN");
	    } else {
	    	appMediator.setCheckInfoChecked1(null, "TIN");
	    }
	    if (confirmInfo != null && confirmInfo.size() > 0) {
	    	appMediator.setCheckInfoConfirm(confirmInfo);
	    } else {
	    	appMediator.setCheckInfoConfirm(null);
	    }
	}
    
	
    /**
     * ドローンの飛行コースを示すポリラインと地形との交線を計算し画面に表示
     * @param buttonName 表示処理の判別用ボタンの項目名
     * @param checkInfo チェックが必要な場所の記録
     * @param confirmInfo 確認が必要な場所の記録
     */
   void processDisplay3(
    		final String buttonName,
    		final CheckInfo checkInfo, 
    		final CheckInfo confirmInfo) {

	   	Chk.wrt("DroneFlightPlan0Process::processDisplay3 called");
	   	
	   	// Results of any earlier run are cleared first, so a run that stops early through the
	   	// dialog, cancellation or an exception leaves nothing stale for the save methods.
	   	this.polyline3d_last = null;
	   	this.triPoint_pyramid = null;
	   	this.dataSetPhoto_last = null;
	   	
	  	//判定対象を作成する
	 	Polyline3d polyline3d = appMediator.getSelectManager().getSelectedPolyline();
	 	// When nothing is selected, a copy of the course used last time is reused, so the display
	 	// can be repeated without selecting the course again.
	 	if (polyline3d == null && this.polyline3d_previous != null) {
	 		polyline3d = (Polyline3d)this.polyline3d_previous.clone();
	 	}
	 	if (polyline3d == null) {
 		OkHelpDialog.showDialog(
 				tabName,
 				"ドローンの飛行コースを示すポリラインが選択されていません",
 				"DroneFlightPlan0Panel",
 				appMediator.getLandFrame());
 		return;
	 	}
	 	// A clone is stored so that the Z changes made below and later edits to the selection do
	 	// not alter the remembered course.
	 	this.polyline3d_previous = (Polyline3d)polyline3d.clone();
	 	
 		LandReport report = appMediator.getLandReport();
 		
 		double f = droneFlightPlan0Panel.getFocalLength();
 		double x = droneFlightPlan0Panel.getFileW();
 		double y = droneFlightPlan0Panel.getFileH();

 		report.report(Reportable.REPORT, "カメラの設定");
 		report.report(Reportable.REPORT, " f = " + f);
 		report.report(Reportable.REPORT, " x = " + x);
 		report.report(Reportable.REPORT, " y = " + y);
	 	
	 	// This is cloned again because shiftZ and setZ modify the polyline in place; only this
	 	// working copy gets the adjusted elevations.
	 	polyline3d = (Polyline3d)polyline3d.clone();
	 	
	 	// Three modes: original keeps the vertex Z values, offset adds the panel value to each
	 	// one, and level replaces them all. If neither offset nor level is set, Z stays unchanged.
	 	if (!droneFlightPlan0Panel.isCameraElevationOriginal()) {
	 		if (droneFlightPlan0Panel.isCameraElevationOffset()) {
	 			//カメラの撮影軸を示すポリラインの全ての頂点のＺ値に指定値を加算する
	 			polyline3d.shiftZ(droneFlightPlan0Panel.getCameraElevationOffset());

	 		} else if (droneFlightPlan0Panel.isCameraElevationLevel()) {
	 			//カメラの撮影軸を示すポリラインの全ての頂点のＺ値に指定値を設定する
	 			polyline3d.setZ(droneFlightPlan0Panel.getCameraElevationLevel());
	 		}
	 	}
	 	
 		//ドローンのローリング（度）
 		double degreeRolling = droneFlightPlan0Panel.getDegreeRolling();
 		Chk.wrt("DroneFlightPlan0Process::processDisplay3 degreeRolling = " + degreeRolling);
 		report.report(Reportable.REPORT, "ローリング（度） = " + degreeRolling);
 		//ドローンのピッチング（度）
 		double degreePitching = droneFlightPlan0Panel.getDegreePitching();
 		Chk.wrt("DroneFlightPlan0Process::processDisplay3 degreePitching = " + degreePitching);
 		report.report(Reportable.REPORT, "ピッチング（度） = " + degreePitching);
 		
 		
	    
 		// samplingCount positions are placed on each segment, counting both of its ends. For
 		// example, a segment from x=0 to x=100 with samplingCount 5 gives delta 25 and positions
 		// 0, 25, 50, 75 and 100, so inner vertices are sampled twice: once at the end of one
 		// segment and again at the start of the next.
 		int samplingCount = droneFlightPlan0Panel.getSamplingCount();
 		report.report(Reportable.REPORT, "サンプリング数 = " + samplingCount);
 		report.report(Reportable.REPORT, "１画素の撮影範囲 = " + droneFlightPlan0Panel.isDisplayIntersectionPixel());
 		report.report(Reportable.REPORT, "四角錐と地形の交線 = " + droneFlightPlan0Panel.isDisplayIntersectionPolyline());
 		
	    // With fewer than two vertices the loop below breaks at once and no camera positions are
	    // made.
	    final int size = polyline3d.size();
	    double x_polyline[] = polyline3d.getX();
	    double y_polyline[] = polyline3d.getY();
	    double z_polyline[] = polyline3d.getZ();
	 		
	    String info = "比高計画のポリライン 頂点数=" + Fmt.insertComma(size);
	    
	    Polyline3d poly = (Polyline3d)polyline3d.clone();
		// The course itself is recorded as the first check entry, located at its first vertex.
		checkInfo.addInfo(1, info, poly, poly.getFirstPoint(), poly);
		
 		report.report(Reportable.REPORT, info);
 		
	    //全撮影位置の四角錐の三角形を保持
 		ArrayList<TriPoint> alTriPoint= new ArrayList<TriPoint>();
		ArrayList<DataSetPhoto> dsPhotoList = new ArrayList<DataSetPhoto>();
		
	 	final LandFrame landFrame = appMediator.getLandFrame();
    	MeasurableAdapter measurableAdapter = new MeasurableAdapter();
    	// The monitor total equals the number of inner-loop iterations, (segments) × (samples per
    	// segment); e.g. 4 vertices and 5 samples give 15.
    	measurableAdapter.setCountAll((size-1) * samplingCount);
    	final MonitorMulti monitorMulti = new MonitorMulti(measurableAdapter, buttonName);
    	monitorMulti.spawn(landFrame, true);
    	
		int pointNumber; //ポイントの内区間中の件数
	 	int ii = 0;
   	 	try {
	    	// ii is the index of the segment's start vertex; the loop ends when ii reaches the
	    	// last vertex.
	    	while (true) {
	    		if (ii >= size-1) {
	    			break;
	    		}
	    		measurableAdapter.setString0("区間 " + (ii+1) + " / " + (size-1));
	    		pointNumber = 1;
	    		
	    		//撮影軸の水平方向が北に対して作る方向角
	    		double degreeAzimuth = azimuth(x_polyline[ii+1] - x_polyline[ii], y_polyline[ii+1] - y_polyline[ii]);
	 			Chk.wrt("DroneFlightPlan0Process::processDisplay3 degree ii = " + ii + " degreeAzimuth = " + degreeAzimuth);
	 			
	 			//ポイント間を算出
	 			double span_x = x_polyline[ii+1] - x_polyline[ii];
	 			double span_y = y_polyline[ii+1] - y_polyline[ii];
	 			double span_z = z_polyline[ii+1] - z_polyline[ii];
	 			// With samplingCount of 1 the step is 0 and only the segment's start vertex is
	 			// used; this also avoids dividing by zero.
	 			double delta_x = (samplingCount <= 1) ? 0 : span_x/(samplingCount-1);
	 			double delta_y = (samplingCount <= 1) ? 0 : span_y/(samplingCount-1);
	 			double delta_z = (samplingCount <= 1) ? 0 : span_z/(samplingCount-1);
	 			
	 			for (int pp=0; pp<samplingCount; pp++) {
	 				double xx = x_polyline[ii] + pp * (delta_x);
	 				double yy = y_polyline[ii] + pp * (delta_y);
	 				double zz = z_polyline[ii] + pp * (delta_z);
	 				
	 				// The pitch argument is -90 minus the pitching, e.g. pitching 0 gives -90 and
	 				// pitching 10 gives -100.
	 				DroneFlightCamera camera = new DroneFlightCamera(
	 					xx, yy, zz, 
	 					degreeRolling, -90d - degreePitching, degreeAzimuth);
	 				
	 				// The pyramid triangles for this position are appended to alTriPoint, which
	 				// gathers the triangles of all positions for one combined TIN.
	 				DataSetPhoto dsPhoto = processDisplay4(camera, true, alTriPoint, checkInfo, confirmInfo);
	 				// segmentNumber is 1-based, and pointNumber restarts at 1 on every segment;
	 				// these two numbers later name the LandXML boundaries.
	 				dsPhoto.segmentNumber = ii + 1;
	 				dsPhoto.pointNumber = pointNumber;
	 				dsPhotoList.add(dsPhoto);
	 				
	 				measurableAdapter.incrementCountCurrent();
	 				// Cancellation is checked after each position. Returning here skips storing
	 				// polyline3d_last and the other fields, so the save methods will warn; the
	 				// finally block still closes the monitor and frees the cache.
	 				if (measurableAdapter.isCanceled()) {
		 				report.report(Reportable.ATTENTION, "キャンセルされました");
		 				report.showLastRow();
		 				return;
		 			}
	 				//メモリ状況の表示を更新する
	 				appMediator.updateMemoryStatus();
	 				
	 				pointNumber ++;
	 			}
	 			
	 			ii++;
	 		} //while ii polyline

	 	} finally {
	 		//モニタの終了
	 		measurableAdapter.setProcessDone();
	 		
	 		//三角点のキャッシュを解放する
			appMediator.freeTriPointCache();
	 		
	 	}
     	
    	//以降「保存」で使うのに保持
	    this.polyline3d_last = (Polyline3d)polyline3d.clone();
    	
		// The pyramid TIN is rebuilt only when triangles were collected, so the previous TIN stays
		// on screen if none were.
		if (!alTriPoint.isEmpty()) {
    		this.triPoint_pyramid = TriPointUtil.systemArraycopy(alTriPoint);
       		processDisplayTriPointPolyramid();
       	}
       	
		// The list is copied into a typed array because toArray without an argument returns
		// Object[].
		if (!dsPhotoList.isEmpty()) {
	    	Object[] datasetphotoObject = dsPhotoList.toArray();
	    	this.dataSetPhoto_last = new DataSetPhoto[datasetphotoObject.length];
			System.arraycopy(datasetphotoObject, 0, this.dataSetPhoto_last, 0, datasetphotoObject.length);
    	}
    }
    
    
    /**
     * ドローンの飛行コースを示すポリラインと地形との交線を計算し画面に表示　四角錐の作成
     * @param camera ドローンからカメラの中心を示す値
     * @param drawSquare 写る領域である四角形を作成する場合は真
     * @param alTriPoint 四角錐の三角形を保持しておく配列
     * @param checkInfo チェックが必要な場所の記録
     * @param confirmInfo 確認が必要な場所の記録
     * @return 撮影位置や地形交線の情報を保持する
     */
    private DataSetPhoto processDisplay4(
    		final DroneFlightCamera camera,
    		final boolean drawSquare,
    		final ArrayList<TriPoint> alTriPoint,
    		final CheckInfo checkInfo,
    		final CheckInfo confirmInfo) {
    	
		appMediator.getLandReport();
		DataSetPhoto dsPhoto = new DataSetPhoto();
		
    	//前段までに選択済みのラジオボタン
		double f = droneFlightPlan0Panel.getFocalLength();
		double x = droneFlightPlan0Panel.getFileW();
		double y = droneFlightPlan0Panel.getFileH();
		
    	// The viewing pyramid is built from focal length and image size with the camera's rotation
    	// matrix and position; the camera elevation plus EXPAND_ELEVATION is passed as its extent
    	// parameter.
    	TriPoint[] triPoint = FourSidePyramid.getFourSidePyramid0(f, x, y, camera.coordZ + EXPAND_ELEVATION, camera.matrix3dRealToPlatform, camera.coordX, camera.coordY, camera.coordZ);
    	// Clones are added because triPoint is reassigned below for the pixel pyramid. Passing
    	// null for the list skips collection.
    	if (alTriPoint != null) {
    		for (int ii=0; ii<triPoint.length; ii++) {
    			alTriPoint.add((TriPoint)triPoint[ii].clone());	
    		}
       	}
    	
    	// In intersection mode the pyramid is turned into a tile, and the mediator computes its
    	// boundary against the terrain. Each resulting polyline becomes a confirm entry and is
    	// kept in dsPhoto for the boundary exports; a null result becomes a check entry at the
    	// camera position.
    	if (droneFlightPlan0Panel.isDisplayIntersectionPolyline()) {
    		//四角錐と地形との交線を画面に表示する場合
    		appMediator.showReportLastRow();
    		
    		//画面／標高データ検索範囲を作成する
	 		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
    		Polyline3d[] polyline3d = appMediator.processTinTinBoundary(triPointTile, true, drawSquare);

    		if (polyline3d != null) {
    			dsPhoto.setPolyline3dBoundary(polyline3d);
    			
    			for (int nn=0; nn<polyline3d.length; nn++) {
    				Polyline3d poly = (Polyline3d)polyline3d[nn].clone();
    				Point3d pointK = poly.getFirstPoint();
    				String infoK;
    				
    	    		// An open intersection gets only the label; a closed one also gets its 2D
    	    		// area.
    	    		if (!poly.isClosed2D()) { 
    	    			infoK = "四角錐と地形の交線";
    	    		} else {
    	    			// The area is taken as an absolute value because its sign follows the
    	    			// winding direction. The side length is that of a square with the same
    	    			// area, e.g. 2500 m2 gives 50 m.
    	    			double areaDbl = Math.abs(poly.getArea2D());
    	    			double widBig = Math.sqrt(areaDbl);
    	    			infoK = "四角錐と地形の交線"
    	    				+ " 撮影範囲面積=" + Fmt.fmt(areaDbl, 1) + "m2" 
    	    				+ " 撮影範囲の辺長" + Fmt.fmt(widBig, 1) + "m";
    	    		}
    				confirmInfo.addInfo(nn+1, infoK, poly, pointK, poly);
    			}
    				
    		} else {
        		Point3d pointK = new Point3d(camera.coordX, camera.coordY, camera.coordZ);
    			String infoK = "四角錐と地形の交差が取得できません"
    	    			+ " 測量X = " + Fmt.fmt(camera.coordY, DECIMAL_PLACE_3)
    	    			+ " 測量Y = " + Fmt.fmt(camera.coordX, DECIMAL_PLACE_3);
    			checkInfo.addInfo(0, infoK, pointK, pointK);
    		}
    	}
    	
    	if (droneFlightPlan0Panel.isDisplayIntersectionPixel()) {
    		//１画素の撮影範囲を画面に表示する場合
    		appMediator.showReportLastRow();
    		// The same pyramid is rebuilt with image width and height divided by the pixel counts,
    		// so it covers one pixel; e.g. a width of 36 over 6000 pixels gives 0.006.
    		triPoint = FourSidePyramid.getFourSidePyramid0(f, x/droneFlightPlan0Panel.getPixelX(), y/droneFlightPlan0Panel.getPixelY(), camera.coordZ + EXPAND_ELEVATION, camera.matrix3dRealToPlatform, camera.coordX, camera.coordY, camera.coordZ);
    		
    		//画面／標高データ検索範囲を作成する
	 		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);
    		Polyline3d[] polyline3d = appMediator.processTinTinBoundary(triPointTile, true, drawSquare);
    		if (polyline3d != null) {
    			for (int nn=0; nn<polyline3d.length; nn++) {
    				Polyline3d poly = (Polyline3d)polyline3d[nn].clone();
    				
		    		//境界線の面積が負の場合は時計回りなので、反時計回りにする
		    		if (poly.getArea2D() < 0) {
			    		poly.reverse();
			    	}
    				
    		    	// The entry's position is taken from the bounding box of the footprint rather
    		    	// than from its first vertex.
    		    	Rect3d rect3d = new Rect3d();
    		    	rect3d.expand(poly);
    				Point3d pointK = rect3d.createPoint3d();
    				String infoK;
    				
    	    		if (!poly.isClosed2D()) { 
    	    			infoK = "１画素の撮影範囲";
    	    		} else {
    	    			double areaDbl = Math.abs(poly.getArea2D());
    	    			//単位をmとしているので、mm2に変換
    	    			double amm = areaDbl * 1000 * 1000;
    	    			double widBig = Math.sqrt(amm);
    	    			infoK = "１画素の撮影範囲"
    	    				+ " 面積(2D)=" + Fmt.fmt(amm, 6) + "mm2" 
    	    				+ " 正方形(2D)の辺長" + Fmt.fmt(widBig, DECIMAL_PLACE_3) + "mm";
    	    		}
	
    	    		// For a closed 3D footprint the polygon is triangulated so its surface area on
    	    		// sloped ground can be added; if no tile is produced, only the 2D figures
    	    		// remain.
    	    		if (poly.isClosed3D()) { 
    	    			//ポリゴンをTIN化して３次元の面積を算出する
		    			TriPointTile tile = TINUtil.createPolygonTIN(poly.size(), poly.getX(), poly.getY(), poly.getZ(), 5);
		    			if (tile != null) {
		    				double areaDbl = tile.getArea3D();
		    				//単位をmとしているので、mm2に変換
		    				double amm = areaDbl * 1000 * 1000;
		    				double widBig = Math.sqrt(amm);
		    				infoK += " 面積(3D)=" + Fmt.fmt(amm, 6) + "mm2" 
		        				+ " 正方形(3D)の辺長" + Fmt.fmt(widBig, DECIMAL_PLACE_3) + "mm";
		    			}
    	    		}
	
    				confirmInfo.addInfo(nn+1, infoK, poly, pointK, poly);
    			}
    				
    		}
    	}
		// A boundary is set only in intersection mode; pixel footprints go only to confirmInfo.
		// The caller fills in segmentNumber and pointNumber.
		return dsPhoto;
    }
        
    

    /**
     * 
    	 * 視野の四角錐をTINとして画面とツリーに追加する
     */
    private void processDisplayTriPointPolyramid() {

		//既存のTINを削除する
		appMediator.deleteTIN(0, null, 20);
		
		// The existing TIN is deleted before this null check, so it is removed even when there are
		// no triangles to show.
		if (triPoint_pyramid == null) {
    		ErrorLog.println("DroneFlightPlan0Process::processDisplayTriPointPolyramid this.triPoint_pyramid is null");
    		return;
    	}
        		
        TriPointTile tile = TriPointTileUtil.createTriPointTile(triPoint_pyramid);
    	
        // Without an offset vector no scene is built, and the old TIN has already been deleted.
        if (appMediator.getOffsetVector() == null) {
            ErrorLog.println("TINTxtToWaterVolume0Action::addSceneGraph null offsetVector");
            return;
        }

        TrunkScene trunkScene = appMediator.getTrunkScene();
        
        //TrunkSceneからTINSceneを作成しtrunkSceneに組み込み
        TINScene tinScene = TINSceneUtil.addTinScene(tile, Color.CYAN, TRANSPARENCY_05, trunkScene);
        
        // The node text joins the tab name and STRING_TIN_NODE, e.g. "<tab> 視野の四角錐".
        String tinNodeText = tabName + " " + STRING_TIN_NODE;
        
        final File vScaleString = null; //四角錐処理では使わないのでnullでよい
        // The offset code derived from the new scene's elevation offset is passed to the tree node
        // creation below.
        int status30 = TINMediator.getOffsetCode(tinScene.getElevOffset());
        
        // The mediator is registered first, and then its operation tree is added under the data
        // manager's tree.
        TINMediator tinMediator = new TINMediator(tile, tinScene, 20, tinNodeText, vScaleString, appMediator);
        appMediator.addTinMediator(0, tinMediator);
        
        DataManager dataManager = appMediator.getDataManager();
		
		//ツリーに追加
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), status30, false));
    }
    
    
    /**
    	 * 空撮地点・空撮コースのポリラインを緯度・経度で保存 
     */
    void processSavePolylineCsvBl() {
    	// Every save that needs the course needs a completed, uncancelled display run, because
    	// processDisplay3 sets polyline3d_last only at its end.
    	if (this.polyline3d_last == null) {
    		appMediator.showWarningDialog("飛行経路のポリラインが表示されていません");
    		return;
    	}
    	
    	// The save dialog writes the chosen path into this text field; empty text means the user
    	// chose nothing, and the method returns.
    	JTextField jLocation = new JTextField();
        DialogSave.selectSaveCsv(true, jLocation, 0, appMediator.getLandFrame()); //保存先
        String pathSave = jLocation.getText();
        
        if (pathSave == null || pathSave.length() == 0) {
        	return;
        }

        final File file = new File(pathSave);
        
        int size = this.polyline3d_last.size();
		double[] x_polyline = this.polyline3d_last.getX();
		double[] y_polyline = this.polyline3d_last.getY();
		double[] z_polyline = this.polyline3d_last.getZ();
		
		// The panel's coordinate system number selects the plane used when converting X/Y to
		// latitude and longitude.
		int narrowPlane = droneFlightPlan0Panel.getCoordSystemNumber();
		
		LandReport report = appMediator.getLandReport();
        
		//ファイルを作成する
        FileOutputStream fileOutputStream;
        BufferedOutputStream bufferedOutputStream;
		PrintStream printStream;
    	
        try {
        	fileOutputStream = new FileOutputStream(file);
        	bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        	printStream = new PrintStream(bufferedOutputStream);
        	
        	printStream.println("緯度,経度,高度"); //ヘッダ項目

        	String record;
        	
        	for (int ii=0; ii<size; ii++) {
        		//測量座標系から緯度・経度を算出
        		boolean isSuccess = BL2XY.calcBL(x_polyline[ii], y_polyline[ii], narrowPlane);
        		if (!isSuccess) {
        			report.report(Reportable.WARNING, "XY座標から緯度経度が計算できません");
        			ErrorLog.println("DroneFlightPlan0Process::processSavePolylineCsvBl cannot get x y for ii=" + ii);
        			break;
            	}
        		double latitude = Math.toDegrees(BL2XY.radianB);
        		double longitude = Math.toDegrees(BL2XY.radianL);
        		
	       		double height = z_polyline[ii];
	       		// Each row is latitude and longitude with 13 decimals, then height with 3
	       		// decimals, matching the header order.
	       		record = "" + Fmt.fmt(latitude, 13);
        		record += ",";
        		record += Fmt.fmt(longitude, 13);
        		record += ",";
        		record += Fmt.fmt(height, DECIMAL_PLACE_3);
        		printStream.println(record);
        	}
        	
			// Closing the PrintStream flushes the buffered stream to the file; this line is
			// reached only when no exception was thrown.
			printStream.close();
			
			report.reportSave(file, "頂点数=" + Fmt.insertComma(size));
			appMediator.showReportLastRow();
				
        } catch (FileNotFoundException e) {
        	// FileNotFoundException from opening the file is caught ahead of the general
        	// IOException branch because it is a subclass of IOException.
        	report.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません");
    	} catch (IOException e) {
        	report.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました");
    	}
            		
    } 



    /**
    	 * 空撮地点・空撮コースのポリラインをSHPで保存 
     */
    void processSavePolylineShpBl() {
    	if (this.polyline3d_last == null) {
    		appMediator.showWarningDialog("飛行経路のポリラインが表示されていません");
    		return;
    	}
    	
    	JTextField jLocation = new JTextField();
        DialogSave.selectSaveShp(true, jLocation, 0, appMediator.getLandFrame()); //保存先
        String pathSave = jLocation.getText();
        
        if (pathSave == null || pathSave.length() == 0) {
        	return;
        }
        
        // ".shp" is appended only when the path lacks that extension, e.g. "course" becomes
        // "course.shp".
        if (!StringUtil.isSameExtension(pathSave, "shp")) {
        	pathSave += ".shp";
        }
        
        final File fileSave = new File(pathSave);
        
        int plane = droneFlightPlan0Panel.getCoordSystemNumber();

    	// A one-element array of a clone is written, because transformToBL converts the polyline
    	// in place and the stored course must keep its plane coordinates.
    	Polyline3d[] polyline3d = new Polyline3d[1];
    	polyline3d[0] = (Polyline3d)this.polyline3d_last.clone();
    	
    	polyline3d[0].transformToBL(plane);
    	
    	SHPWriteUtil.writeShpPolyline(fileSave, polyline3d, true, 0, appMediator.getLandReport(), false);
    	
    	appMediator.showReportLastRow();
        
    } 
    
    
    /**
    	 * 空撮コースのポリライン、または視野の四角錐（ピラミッド型）をKMLで保存
     * @param isPolyline ポリラインを保存する場合は真
     */
    void processSavePolylineKmlBl(final boolean isPolyline) {
    	if (this.polyline3d_last == null) {
    		appMediator.showWarningDialog("飛行経路のポリラインが表示されていません");
    		return;
    	}
    	
    	JTextField jLocation = new JTextField();
        DialogSave.selectSaveKml(true, jLocation, appMediator.getLandFrame()); //保存先
        String pathSave = jLocation.getText();
        
        if (pathSave == null || pathSave.length() == 0) {
        	return;
        }
        
        // Either a kml or kmz extension is kept; anything else gets ".kml" appended.
        if (!StringUtil.isSameExtension(pathSave, "kml") && !StringUtil.isSameExtension(pathSave, "kmz")) {
        	pathSave += ".kml";
        }
        
        final File fileSave = new File(pathSave);
        
        int plane = droneFlightPlan0Panel.getCoordSystemNumber();
		LandReport report = appMediator.getLandReport();
    	
		// The course is exported as a clone. Otherwise the pyramid is written only if triangles
		// exist; when they don't, no file is written and no message is shown.
		if (isPolyline) {
			KMLSaveUtil.saveKmlFile("COURSE", (Polyline3d)this.polyline3d_last.clone(), plane, fileSave, report);
		} else {
			if (this.triPoint_pyramid != null) {
				
				//KMLオブジェクトを作成する
				final Kml kml = new Kml();
 				final Folder folder = kml.createAndSetFolder();

 				//フォルダに四角錐（ピラミッド型）のポリゴンを追加する
 				Color exteriorColor = Color.BLUE;
 				Color colorInterior = Color.CYAN;
 				KMLSaveUtil.addPlacemarkPolygonToFolder("pyramid", this.triPoint_pyramid, true, plane, false, exteriorColor, colorInterior, TRANSPARENCY_05, folder);		

 				//KMZ出力の場合はtrue
 				final boolean toKmz = StringUtil.isSameExtension(fileSave.getName(), "kmz");
 				try { 
 					//ファイルに保存
 					if (toKmz) {
 						kml.marshalAsKmz(fileSave.getAbsolutePath());
 					} else {
 						kml.marshal(fileSave);
 					}
 					//保存報告
 					report.reportSave(fileSave);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
    		}
    	}
    	
    	appMediator.showReportLastRow();
    }
    
    
    /**
    	 * 空撮地点の撮影範囲をKMLで保存
     */
    void processSaveBoundaryKmlBl() {
    	// This check relies on dataSetPhoto_last, which is filled only when at least one camera
    	// position was processed.
    	if (this.dataSetPhoto_last == null) {
    		appMediator.showWarningDialog("撮影範囲のポリラインが表示されていません");
    		return;
    	}
    	
        ArrayList<Polyline2d> alPoly= new ArrayList<Polyline2d>();
    	
    	// Boundaries from every photo position are gathered into one list; positions without a
    	// boundary (intersection display off, or no terrain hit) add nothing.
    	for (int ii=0; ii<dataSetPhoto_last.length; ii++) {
    		Polyline3d[] poly = dataSetPhoto_last[ii].getPolyline3dBoundar();
    		if (poly != null) {
        		for (int jj=0; jj<poly.length; jj++) {
        			alPoly.add(poly[jj].createPolyline2d());
        		}	
    		}
    	}
    	
    	// The emptiness check runs before the save dialog, so the user is not asked for a path
    	// when there is nothing to write.
    	if (alPoly.isEmpty()) {
    		appMediator.showWarningDialog("撮影範囲のポリラインがありません");
    		return;
    	}
    	
    	// The list is converted to an array for the KML writer.
    	Polyline2d[] polyline2d = Polyline2dUtil.systemArraycopy(alPoly);
    	
    	JTextField jLocation = new JTextField();
        DialogSave.selectSaveKml(true, jLocation, appMediator.getLandFrame()); //保存先
        String pathSave = jLocation.getText();
        
        if (pathSave == null || pathSave.length() == 0) {
        	return;
        }
        
        if (!StringUtil.isSameExtension(pathSave, "kml") && !StringUtil.isSameExtension(pathSave, "kmz")) {
        	pathSave += ".kml";
        }
        
        final File fileSave = new File(pathSave);
        
        int plane = droneFlightPlan0Panel.getCoordSystemNumber();
		LandReport report = appMediator.getLandReport();
    	
		KMLSaveUtil.saveKmlFile("Boundary", polyline2d, plane, fileSave, report);
    	
    	appMediator.showReportLastRow();
    }
    
    
    /**
    	 * 空撮地点の撮影範囲をLandXMLで保存
     */
    void processSaveBoundaryLandXml() {
    	// Like the KML boundary export, this needs the per-position records from the last display
    	// run.
    	if (this.dataSetPhoto_last == null) {
    		appMediator.showWarningDialog("撮影範囲のポリラインが表示されていません");
    		return;
    	}

    	ArrayList<Polyline3s> alPoly= new ArrayList<Polyline3s>();

    	int segmentNumber;
    	int pointNumber;
    	for (int ii=0; ii<dataSetPhoto_last.length; ii++) {
    		Polyline3d[] poly = dataSetPhoto_last[ii].getPolyline3dBoundar();
    		if (poly != null) {
    			segmentNumber = dataSetPhoto_last[ii].segmentNumber;
    			pointNumber = dataSetPhoto_last[ii].pointNumber;
    			
        		for (int jj=0; jj<poly.length; jj++) {
        			// Each boundary is named segment-point-index, e.g. "2-3-1" is the first
        			// boundary of the third point in the second segment.
        			String name = "" + segmentNumber + "-" + pointNumber + "-" + (jj+1);
        			// The Polyline3s is built from the boundary's coordinate arrays; winding is
        			// normalised below so every polygon is written counterclockwise.
        			Polyline3s polyline3s = new Polyline3s(poly[jj].size(), poly[jj].getX(), poly[jj].getY(), poly[jj].getZ(), name);
        			
        			//境界線の面積が負の場合は時計回りなので、反時計回りにする
        			if (polyline3s.getArea2D() < 0) {
        				polyline3s.reverse();
        			}
        			alPoly.add(polyline3s);
        		}	
    		}
    	}
    	
    	if (alPoly.isEmpty()) {
    		appMediator.showWarningDialog("撮影範囲のポリラインがありません");
    		return;
    	}
    	
       	// The list is converted to an array for the LandXML writer.
       	Polyline3s[] polyline3s = Polyline3sUtil.systemArraycopy(alPoly);
    	
    	JTextField jLocation = new JTextField();
        DialogSave.selectSaveXml(true, jLocation, appMediator.getLandFrame()); //保存先
        String pathSave = jLocation.getText();
        
        if (pathSave == null || pathSave.length() == 0) {
        	return;
        }
        
        // ".xml" is appended only when the path lacks that extension.
        if (!StringUtil.isSameExtension(pathSave, "xml")) {
        	pathSave += ".xml";
        }
        
        final File fileSave = new File(pathSave);
        
    	// Only the boundary polylines and the target file are supplied; every other content
    	// argument is null or 0.
    	LandXmlWriter.writeLandXml(
    		null,
    		null,
    		null,
    		null,
    		polyline3s,
    		0,
    		null,
    		null,
    		null,
    		true,
    		fileSave,
    		appMediator.getLandReport());

    	// The view is scrolled so the report's last row, the save result, is visible.
    	appMediator.showReportLastRow();
    	
    }
    
    
 	/**
 	 * 測量座標系の２次元のベクトルが表す水平角を
 	 * 北（X軸）を０とする時計周りのプラスの方向角に変換する
 	 * @param x 求める角度の方向ベクトルのX値（北方向）
 	 * @param y 求める角度の方向ベクトルのY値（東方向）
 	 * @return 北を０とする時計周りのプラスの方向角（度）
 	 */
 	private double azimuth(final double x, final double y) {
 		//測量座標系ではX軸が北、Y軸が東なので、atan2(y, x)で北からの方向角となる
 		return Math.toDegrees(Math.atan2(y, x));

 	}
    
    
    /**
     * One record per sampled camera position: processDisplay4 creates it and may set its
     * boundaries, processDisplay3 numbers it, and the boundary export methods read it.
     */
    private class DataSetPhoto {
    	/**
    	 * 航路区間のＩＤ 例えば「2」は航路の第２区間を示す
    	 */
    			 
    	int segmentNumber;
    	
    	/**
    	 * 航路上のポイントのＩＤ 例えば「2」は航路上の第２点目（折点の間を
    	 * 含めるポイント）を示す
    	 */
    	int pointNumber;
    	
    	/**
    	 * 撮影範囲の境界ポリライン
    	 */
    	private Polyline3d[] polyline3dBoundary = null;

    	/**
    	 * 保存対象などの撮影領域の境界ポリラインを保存する
    	 * @param polyline3dBoundary 撮影領域の境界ポリライン
    	 */
    	void setPolyline3dBoundary(Polyline3d[] polyline3dBoundary) {
    		// Stores the array reference as given; the caller passes the array the mediator
    		// returned.
    		this.polyline3dBoundary = polyline3dBoundary;
    	}
		/**
		 * 撮影領域の境界ポリライン
		 * @return 撮影領域の境界ポリライン
		 */
		Polyline3d[] getPolyline3dBoundar() {
			// Returns null when no terrain boundary was set for this position.
			return polyline3dBoundary;
		}
    }
    
}
