/*
 * Collects the polylines upstream of a selected two-vertex polyline, and computes per-cell terrain
 * measures from LEM elevation sheets. The menu handler validates the selection, shows the dialog
 * and starts a worker thread that runs process0, process1 and process2. process2 indexes the end
 * vertex of each polyline in a PointChecker, then walks from the selected polyline to every
 * polyline whose end meets a start vertex and lists them for confirmation. The grid path (process3
 * to process6) mosaics LEM sheets into a RectGridXY and, for each cell centre, computes slope and
 * aspect, a steepest-facet slope and aspect with a flow segment, a Laplacian and two openness
 * angles, writing CSV, PNG and shapefile output. These methods share the scratch fields
 * point3dTmp, sheetPoints and nearPoints, which each call overwrites.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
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

/**
 * Serves both as the menu action and as the LEMParsable callback target: LEMParser.readLemFile in
 * process4 calls processPoint on this object, which is why the points being read are gathered in
 * the sheetPoints field rather than in a local.
 */
public class DEMLemToFeature1Action extends MeasurableAction implements LEMParsable {
	// 関連オブジェクト
	private DEMLemToFeature1Dialog demLemToFeature1Dialog;
	/**
	 * The action reaches the loaded shapefiles, the selection, the dialogs, the report and the
	 * frame through this object.
	 */
	private AppMediator appMediator;
	/**
	 * Used as the title of the warning dialogs and the settings dialog, as the prefix of status
	 * and report messages, and, with "..." appended, as the action's label.
	 */
	private static final String MENU_NAME="LEMから特徴抽出(集水面積)";
	/**
	 * This is overwritten by every getUpstream call. The result must be copied out, as getUpstream
	 * does, before the next call, because collectPolyline calls it again right after.
	 */
	private ArrayList nearPoints=new ArrayList(8); 
	
	/**
	 * Written into both D slope and D aspect slots when processSlope11 finds no downhill facet; as
	 * -1.0 it lies outside the 0 to 90 degree slopes and 0 to 360 degree aspects produced
	 * otherwise.
	 */
	private static final double UNDEF_RADIAN=-1.0;
	private static final int DECIMAL_PLACE_DEGREE=1;
	private static final int SHEET_WIDTH=2000;
	private static final int SHEET_HEIGHT=1500;
	private static final int POINT_PER_TILE=30;
	private static final int RGB_OUT=0xff808080;
	private static final int RGB_WATER=0xff000094;		// 濃い青
	private static final int RGB_BOUNDARY=0xffffffff;		// 白
	private static final int RGB_OFFSET=-1;
	
	private static final double DEGREE_MIN=240.0;
	private static final double DEGREE_MAX=0.0;
	
	private static final double ELEVATION_ANGLE_90=90.0;
	
	private static final String REPORT_CSV="report.csv";
	private static final int PART_NUMBER=16;
	/**
	 * Bounds of the Laplacian range that processLaplacian stretches over the 0 to 255 gray scale;
	 * values beyond them are clamped to black or white.
	 */
	private static final double LAPLACIAN_MIN=-1.28;
	private static final double LAPLACIAN_MAX=+1.28;

	// LEMから読み込んだ点群の一時置き場
	private ArrayList sheetPoints=new ArrayList(8);
	/**
	 * Scratch point shared by all elevation lookups: callers set x and y, call
	 * rectGridXY.getAltitude and read z before the next lookup, so two lookups cannot be
	 * interleaved without losing a result.
	 */
	private Point3d point3dTmp=new Point3d();
	private double tmpValueMin=Double.POSITIVE_INFINITY;
	private double tmpValueMax=Double.NEGATIVE_INFINITY;

	public DEMLemToFeature1Action(AppMediator appMediator){
		super(MENU_NAME+"...");
		this.appMediator=appMediator;
	}
	
	/**
	 * メニュー実行
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		// Starts the measurement bookkeeping of MeasurableAction for this run; process0 later sets
		// measureProcessDone and process1 reads measureCanceled.
		super.measureInitialize();
		
		SHPData[] shpDataArray=appMediator.getShpDataArray();
		// Each guard here shows a warning and returns before the dialog, so no worker thread
		// starts unless a polyline with exactly two vertices is selected in a shapefile whose
		// attribute table has the D集水域 field.
		if(shpDataArray==null||shpDataArray.length==0){
			appMediator.showWarningDialog(MENU_NAME,"シェープファイルのデータが読み込まれていません");
			return;
		}

		Object obj=appMediator.getSelectManager().getSelectedObject();
		if(obj==null){
			appMediator.showWarningDialog(MENU_NAME,"シェープファイルのシェープが選択されていません");
			return;
		}
		if(!(obj instanceof SHPPolyline)){
			appMediator.showWarningDialog(MENU_NAME,"選択されているのはポリラインのシェープではありません");
			return;
		}
		
		final SHPPolyline shpPolyline=(SHPPolyline) obj;
		if(shpPolyline.getCount()!=2){
			appMediator.showWarningDialog(MENU_NAME,"選択されているのは,頂点数=2のポリラインではありません");
			return;
		}
		if(!shpPolyline.getShpData().getDbfData().hasFieldName("D集水域")){
			appMediator.showWarningDialog(MENU_NAME,"選択されているシェープファイルにフィールド「D集水域」がありません");
			return;
		}
		
		// ダイアログ表示
		LandFrame landFrame=appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first run; later runs reuse it and
		// only call initialize again.
		if(demLemToFeature1Dialog==null){
			demLemToFeature1Dialog=new DEMLemToFeature1Dialog(MENU_NAME,appMediator);
			demLemToFeature1Dialog.initialize();
			demLemToFeature1Dialog.pack();
			demLemToFeature1Dialog.setLocationToCenter(landFrame);
		} else {
			demLemToFeature1Dialog.initialize();
		}
		demLemToFeature1Dialog.show();
		// Cancelling the dialog ends the action with nothing computed and no report panel shown.
		if(!demLemToFeature1Dialog.isOK()) return;
		
		// 結果報告パネル表示
		appMediator.popReportPanel();

		// 処理本体
		this.spawn(shpPolyline);
			
	}

	/**
	 * Runs process0 on a new thread so the event thread stays free for the monitor and report
	 * updates; the thread is neither stored nor joined.
	 */
	private void spawn(final SHPPolyline shpPolyline){
		// 処理準備
		Runnable runnable=new Runnable(){
			public void run(){
				process0(shpPolyline);
			}
		};
		
		// 処理する
		Thread thread=new Thread(runnable);
		thread.start();
	}	
	
	/**
	 * Wraps process1 with the wait cursor, status messages and timing. OutOfMemoryError is
	 * reported to the user, while other exceptions are only printed to standard error. The finally
	 * block also runs after the returns in both catch blocks, so the cursor is restored, timing
	 * reported and measureProcessDone set on every path.
	 */
	private void process0(SHPPolyline shpPolyline){
		// 処理開始
		Performance performance=new Performance();
		
		LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
		LandStatusBar landStatusBar=appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME+"開始...");
		LandFrame landFrame=appMediator.getLandFrame();
		Cursor oldCursor=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			// モニター表示してから本体処理開始
			MonitorMulti monitor=new MonitorMulti(this,MENU_NAME);
			// The monitor receives this action, whose measure fields hold the sheet name and cell
			// counts that process4 updates during the grid work.
			monitor.spawn(appMediator.getLandFrame());
			
			// 処理開始
			this.process1(shpPolyline,monitor);
			
		} catch(OutOfMemoryError ooe) {
			// メモリ不足
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch(Exception e){
			// その他のエラー
			e.printStackTrace();
			return;
		} finally {
			// 処理時間報告
			landFrame.setCursor(oldCursor);
			performance.report(landReport);
			
			// 処理終了
			landReport.report(Reportable.REPORT,MENU_NAME+"終了");
			landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME+"終了");
			appMediator.showReportLastRow();
			
			// 処理完了
			super.measureProcessDone=true;
		}
	}

	/**
	 * Collects results into two CheckInfo lists and hands them to the application only when the
	 * run was not cancelled; when both lists have entries, the panel for the checked list is the
	 * one shown.
	 */
	private void process1(SHPPolyline shpPolyline,MonitorMulti monitor){
		LandReport landReport=appMediator.getLandReport();
		
		// 処理準備
		CheckInfo checkInfoChecked=new CheckInfo(1000);
		CheckInfo checkInfoConfirm=new CheckInfo(1000);

		// 処理本体
		process2(shpPolyline,checkInfoChecked,checkInfoConfirm);
		
		// 処理終了
		if(super.measureCanceled){
			// A cancelled run leaves the application's check lists as they were.
			landReport.report(Reportable.REPORT,"処理が途中でキャンセルされました");
		} else {
			appMediator.setCheckInfoChecked(checkInfoChecked,MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if(checkInfoChecked.size()>0){
				appMediator.popCoordListPanelChecked();
			} else if(checkInfoConfirm.size()>0){
				appMediator.popCoordListPanelConfirm();
			}
		}
	}

	/**
	 * Running numbers for entries added to the two CheckInfo lists; process2 resets both to zero,
	 * so the first confirm entry is numbered 1.
	 */
	private int consecutiveChecked,consecutiveConfirm;
	
	/**
	 * 処理本体
	 * @param shpPolyline
	 * @param checkInfoChecked
	 * @param checkInfoConfirm
	 */
	private void process2(SHPPolyline shpPolyline,CheckInfo checkInfoChecked,CheckInfo checkInfoConfirm){
		LandReport landReport=appMediator.getLandReport();
		this.consecutiveChecked=0;
		this.consecutiveConfirm=0;

		// PointCheckerを作成
		PointChecker pointChecker=this.createPointChecker(shpPolyline.getShpData());
		// createPointChecker returns null, ending the run here, when the shapefile has no polyline
		// array or any polyline has other than two vertices.
		if(pointChecker==null) return;
		
		HashSet hashSet=new HashSet();
		// After this call the set holds the selected polyline itself plus each polyline reachable
		// upstream from it.
		this.collectPolyline(shpPolyline,pointChecker,hashSet);
		Chk.wrt("DEMLemToFeature1Action::process2 size="+hashSet.size());
		
		// セットの各ポリラインを確認リストに登録
		if(hashSet.isEmpty()) return;
		// HashSet iteration order is not defined, so the numbering of confirm entries need not
		// follow the order of the walk.
		Object[] objects=hashSet.toArray();
		for(int i=0;i<objects.length;i++){
			SHPPolyline shpPolylineItem=(SHPPolyline) objects[i];
			consecutiveConfirm++;
			// Each entry is anchored at the polyline's first vertex, the point where its upstream
			// polylines join it.
			checkInfoConfirm.addInfo(consecutiveConfirm,"経路",shpPolylineItem,shpPolylineItem.getFirstPoint(),shpPolylineItem.getPolyline3d());
		}
	}

	/**
	 * 集水域と言うか上流域のポリラインを集める
	 * @param shpPolyline
	 * @param pointChecker
	 * @param hashSet
	 */
	private void collectPolyline(SHPPolyline shpPolyline,PointChecker pointChecker,HashSet hashSet){
		// The visited check stops the walk at shared or cyclic connections. Polylines still to visit
		// wait on a stack instead of recursing, so a long upstream chain cannot overflow the thread stack.
		ArrayDeque stack=new ArrayDeque();
		stack.push(shpPolyline);
		while(!stack.isEmpty()){
			shpPolyline=(SHPPolyline) stack.pop();
			if(hashSet.contains(shpPolyline)){
				Chk.wrt("DEMLemToFeature1Action::collectPolyline aleredy");
				continue;
			}
			// 自分をセットに追加
			hashSet.add(shpPolyline);
		
			// 上流のポリラインを取得
			SHPPolyline[] upstream=getUpstream(shpPolyline,pointChecker);
		
			if(upstream!=null){
				// 上流を積む
				for(int i=0;i<upstream.length;i++){
					// Example: if polylines B and C both end at A's first vertex, both are pushed
					// and C, pushed last, is popped and expanded first.
					stack.push(upstream[i]);
				}
			}
		}
	}
	
	/**
	 * 上流のポリラインを取得
	 * @param shpPolyline
	 * @param pointChecker
	 * @return 無ければnull
	 */
	final SHPPolyline[] getUpstream(SHPPolyline shpPolyline,PointChecker pointChecker){
		// Finds polylines flowing into this one: their end vertices, indexed by
		// createPointChecker, are searched in a square of plus or minus 0.00001 coordinate units
		// around this polyline's first vertex, so an end and a start must coincide within that
		// tolerance to connect.
		Point3d startPoint=shpPolyline.getFirstPoint();
		final int nearCount=pointChecker.listInRectangle(
			startPoint.x-0.00001,startPoint.y-0.00001,
			startPoint.x+0.00001,startPoint.y+0.00001,
			nearPoints);
		// No hit returns null, which collectPolyline treats as a polyline with nothing upstream.
		if(nearCount==0) return null;
		SHPPolyline[] shpPolylineArray=new SHPPolyline[nearCount];
		for(int i=0;i<nearCount;i++){
			// Each indexed point carries the polyline it was registered with as its source, which
			// is how a hit leads back to a polyline.
			shpPolylineArray[i]=(SHPPolyline) ((Point3s) nearPoints.get(i)).getSource();
		}
		return shpPolylineArray;
	}
	
	private PointChecker createPointChecker(SHPData shpData){
		Rect2d rect=(Rect2d) shpData.getFileRect().clone();
		SHPPolyline[] shpPolylines=shpData.getPolylineArray();
		if(shpPolylines==null) return null;
		// One point is registered per polyline, so the polyline count sizes the index;
		// POINT_PER_TILE is passed through as the index's per-tile setting.
		PointChecker pointChecker=new PointChecker(rect,shpPolylines.length,POINT_PER_TILE);
		// ポイントを登録
		for(int i=0;i<shpPolylines.length;i++){
			// A single polyline with another vertex count aborts the whole index with a warning,
			// because vertex 1 is taken as the end point below.
			int count=shpPolylines[i].getCount();
			// 頂点数の判定
			if(count!=2) {
				appMediator.showWarningDialog(MENU_NAME,shpData.getFileName()+"には頂点数=2以外の頂点数="+count+"が含まれています");
				return null;
			}
			double[] x=shpPolylines[i].getX();
			double[] y=shpPolylines[i].getY();
			double[] z=shpPolylines[i].getZ();
			// Only the end vertex (index 1) is registered, while getUpstream searches with the
			// start vertex (index 0); so a polyline counts as upstream of another when its end
			// meets the other's start.
			pointChecker.addPoint(x[1],y[1],z[1],shpPolylines[i],true);
		}
		return pointChecker;
	}

	/**
	 * Sets up the grid outputs chosen in the dialog and runs process4 once per sheet file, then
	 * closes the all-point CSV, writes the two shapefiles and reports the openness ranges gathered
	 * over all sheets.
	 */
	private void process3(File[] fileSheets,CheckInfo checkInfoChecked,CheckInfo checkInfoConfirm,Rect3d rect){
		LandReport landReport=appMediator.getLandReport();
		// 各保存先フォルダの準備(nullでもよい)
		File dir02=null;
		File dir03=null;
		File dir05=null;
		File dir06=null;
		File dir07=null;
		File dir09=null;
		File dir12=null;
		File dir13=null;
		File csvAll=null;
		PrintStream printCsvAll=null;
		String sFolderSave02=demLemToFeature1Dialog.getFolderSave02();
		String sFolderSave03=demLemToFeature1Dialog.getFolderSave03();
		String sFolderSave05=demLemToFeature1Dialog.getFolderSave05();
		String sFolderSave06=demLemToFeature1Dialog.getFolderSave06();
		String sFolderSave07=demLemToFeature1Dialog.getFolderSave07();
		String sFolderSave09=demLemToFeature1Dialog.getFolderSave09();
		String sFolderSave12=demLemToFeature1Dialog.getFolderSave12();
		String sFolderSave13=demLemToFeature1Dialog.getFolderSave13();
		// A null or empty folder string leaves the directory null, which turns off that measure's
		// per-sheet CSV and PNG in process4.
		if(sFolderSave02!=null&&sFolderSave02.length()>0) dir02=new File(sFolderSave02);
		if(sFolderSave03!=null&&sFolderSave03.length()>0) dir03=new File(sFolderSave03);
		if(sFolderSave05!=null&&sFolderSave05.length()>0) dir05=new File(sFolderSave05);
		if(sFolderSave06!=null&&sFolderSave06.length()>0) dir06=new File(sFolderSave06);
		if(sFolderSave07!=null&&sFolderSave07.length()>0) dir07=new File(sFolderSave07);
		if(sFolderSave09!=null&&sFolderSave09.length()>0) dir09=new File(sFolderSave09);
		if(sFolderSave12!=null&&sFolderSave12.length()>0) dir12=new File(sFolderSave12);
		if(sFolderSave13!=null&&sFolderSave13.length()>0) dir13=new File(sFolderSave13);
		String sCsvAll=demLemToFeature1Dialog.getSaveCsvAll();
		// If the all-point CSV cannot be opened, the method returns before any shapefile is
		// created or any sheet is read.
		if(sCsvAll!=null&&sCsvAll.length()>0) {
			csvAll=new File(sCsvAll);
			try {
				printCsvAll=new PrintStream(new BufferedOutputStream(new FileOutputStream(csvAll)));
			} catch (FileNotFoundException e) {
				appMediator.showWarningDialog(MENU_NAME,sCsvAll+"を保存のために開くことができません");
				return;
			}
			// The optional columns are appended in the same order, under the same isSaveField
			// checks, as process5 appends values to each row, so header and rows line up.
			String header=""; 
			if(demLemToFeature1Dialog.isSaveField02()) header=header+",斜面勾配";
			if(demLemToFeature1Dialog.isSaveField03()) header=header+",斜面方位";
			if(demLemToFeature1Dialog.isSaveField05()) header=header+",ラプラシアン";
			if(demLemToFeature1Dialog.isSaveField06()) header=header+",地上開度";
			if(demLemToFeature1Dialog.isSaveField07()) header=header+",地下開度";
			if(demLemToFeature1Dialog.isSaveField09()) header=header+",尾根谷度";
			if(demLemToFeature1Dialog.isSaveField12()) header=header+",D斜面勾配";
			if(demLemToFeature1Dialog.isSaveField13()) header=header+",D斜面方位";
			printCsvAll.println("ID,測量X,測量Y,標高"+header);
		}
		// Either shapefile is null when its path is left blank in the dialog; process5 and
		// processSlope10 skip writing to a null target.
		SHPData shpDataAll=this.createShpDataAll();	// 新規シェープ
		SHPData shpDataFlow=this.createShpDataFlow(); // 新規シェープ
		
		// Min/max pairs shared by all process5 calls across all sheets; starting at plus and minus
		// infinity lets the first value set both ends, and they stay infinite if no cell succeeds.
		double[] altRange={Double.POSITIVE_INFINITY,Double.NEGATIVE_INFINITY};
		double[] undRange={Double.POSITIVE_INFINITY,Double.NEGATIVE_INFINITY};
		
		// 全図幅を処理
		for(int i=0;i<fileSheets.length;i++){
			// 各セルを処理
			process4(i,fileSheets,dir02,dir03,dir05,dir06,dir07,dir09,dir12,dir13,
				printCsvAll,shpDataAll,shpDataFlow,checkInfoChecked,checkInfoConfirm,altRange,undRange,rect);
		}
		 
		// 全点のCSVを保存
		if(printCsvAll!=null){
			printCsvAll.close();
			landReport.report(Reportable.REPORT,sCsvAll+" 保存しました");
		}
		
		// shapefileを保存
		if(shpDataAll!=null&&shpDataAll.hasAliveShape()){
			// Shapefiles are written only after every sheet is processed, and only when at least
			// one record is alive.
			SHPWriteUtil.writeShpPoly(shpDataAll.getFullName(),shpDataAll,0,-1,false,landReport,false);
		}
		if(shpDataFlow!=null&&shpDataFlow.hasAliveShape()){
			SHPWriteUtil.writeShpPoly(shpDataFlow.getFullName(),shpDataFlow,0,-1,false,landReport,false);
		}
		
		// 地上開度,地下開度の範囲を報告
		landReport.report(Reportable.REPORT,"地上開度の範囲 "+Fmt.fmt(altRange[0],1)+" - "+Fmt.fmt(altRange[1],1)+"度");
		// altRange holds the cell means of the zenith-based angle (地上開度) and undRange those of the
		// nadir-based angle (地下開度), both in degrees.
		landReport.report(Reportable.REPORT,"地下開度の範囲 "+Fmt.fmt(undRange[0],1)+" - "+Fmt.fmt(undRange[1],1)+"度");
	}

	/**
	 * 各シートを次々と処理
	 * 
	 * @param i
	 * @param fileSheets
	 * @param rect
	 */
	private void process4(
		int i,
		File[] fileSheets,
		File dir02,File dir03,File dir05,File dir06,File dir07,File dir09,File dir12,File dir13,
		PrintStream printCsvAll,SHPData shpDataAll,SHPData shpDataFlow,
		CheckInfo checkInfoChecked,CheckInfo checkInfoConfirm,double[] altRange,double[] undRange,
		Rect3d rect
	){
		// Processes one sheet: reads elevations, builds a grid, then visits each cell centre row
		// by row from the north edge, passing it to process5 and counting successes, and finally
		// saves the images.
		LandReport landReport=appMediator.getLandReport();

		// LEMファイルの矩形を測量座標系で取得
		Rect2d rectSheet=LEMFileUtil.getSheetRect(fileSheets[i],landReport);
		if(rectSheet==null) return;
		
		// この処理の範囲
		String nameCell=StringUtil.getBodyName(fileSheets[i].getName());
		landReport.report(Reportable.REPORT,"----- "+nameCell+" -----");
		
		// LEMを読み込み点群の配列を作成
		Rect2d rectRead=new Rect2d(rectSheet.minX-10.0,rectSheet.minY-10.0,rectSheet.maxX+10.0,rectSheet.maxY+10.0);
		// rectRead, built just above, reaches 10 units beyond the sheet on each side, matching the
		// 10-unit reach of the openness sampling, so cells along the sheet edge can still find
		// neighbour elevations. processPoint appends into this freshly allocated list during the
		// reads below.
		this.sheetPoints=new ArrayList(3000000);	// 一時置き場
		// モザイキングも実行する
		for(int j=0;j<fileSheets.length;j++){
			// Every sheet file is read, not only sheet i, each with rectRead as the area, so
			// neighbouring sheets can supply the border strip around this one.
			new LEMParser().readLemFile(fileSheets[j],rectRead,this,null);
		}
		// No elevations in or around the sheet: it is skipped and none of its output files are
		// created.
		if(sheetPoints.isEmpty()) {
			// 該当する点が無かった
			sheetPoints=null;
			return;
		}
		Object[] objs=sheetPoints.toArray();
		Point3d[] points=new Point3d[objs.length];
		// After copying into an array, the list and the temporary object array are dropped and a
		// collection requested, since the points are briefly held in both forms.
		System.arraycopy(objs,0,points,0,objs.length);	// 配列に変換
		sheetPoints.clear();
		sheetPoints=null;
		objs=null;
		System.gc();
		
		// RectGridXYを作成
		double gridSize=LEMFileUtil.getGridSize(fileSheets[i]);
		// gridSize comes from sheet i and is used to grid all the mosaicked points.
		// createRectGridXY returns null when no grid can be built, and the sheet is then skipped
		// with a warning.
		RectGridXY rectGridXY=RectGridXY.createRectGridXY(points,gridSize);
		if(rectGridXY==null) {
			landReport.report(Reportable.WARNING,fileSheets[i].getName()+"のデータ構造が作成できません");
			return;
		}
		points=null;
		System.gc();
		
		// IDの桁数
		int lemPitchCode=LEMFileUtil.getPitchCodeFromGridSize(gridSize);
		int decimalFigure=4;
		switch(lemPitchCode){
		case 0:
			decimalFigure=4;		// 0000-9999
			break;
		case 1:
			decimalFigure=4;		// 0000-9999
			break;
		case 2:
			decimalFigure=4;		// 0000-9999
			break;
		case 3:
			decimalFigure=4;		// 0000-9999
			break;
		case 5:
			decimalFigure=3;		// 000-999
			break;
		case 6:
			decimalFigure=3;		// 000-999
			break;
		case 7:
			decimalFigure=3;		// 000-999
			break;
		default:
			ErrorLog.println("DEMLemToFeature1Action::process4 lemPitchCode="+lemPitchCode+" not yet support");
			decimalFigure=4;		// 仮
			break;
		}

		// サンプリングする周辺点数(中心は除く,8方向)
		int nearPointCount=(int)(10.0/gridSize+1e-5);	// 10mの範囲をサンプリング
		// nearPointCount, computed just above, is the number of samples taken outward in each of
		// the 8 directions to cover 10 units; the 1e-5 guards against 10.0/gridSize landing just
		// below a whole number. Example: gridSize 5 gives 2 and gridSize 1 gives 10, while a
		// gridSize above 10 gives 0, for which process6 fails on each cell.
		landReport.report(Reportable.REPORT,"8方向のサンプリング点数(中心は含まない)="+nearPointCount);

		// ビットマップイメージ作成
		int imageWidth=(int)((rectSheet.maxX-rectSheet.minX+1e-5)/gridSize);
		int imageHeight=(int)((rectSheet.maxY-rectSheet.minY+1e-5)/gridSize);
		BufferedImage image02=(dir02!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		BufferedImage image03=(dir03!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		BufferedImage image05=(dir05!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		// 地上開度
		BufferedImage image06=(dir06!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		// 地下開度
		BufferedImage image07=(dir07!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		// 尾根谷度
		BufferedImage image09=(dir09!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		// D斜面勾配
		BufferedImage image12=(dir12!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;
		// D斜面方位
		BufferedImage image13=(dir13!=null)?new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB):null;

		// 背景色塗りつぶし
		int backColor=ColorUtil.calcRGB(255,255,255);
		// Cells that fail in process5 keep this white background; in the D aspect image only the
		// black neighbour marks are drawn over it.
		if(image02!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image02.setRGB(j,i2,backColor);
		if(image03!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image03.setRGB(j,i2,backColor);
		if(image05!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image05.setRGB(j,i2,backColor);
		if(image06!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image06.setRGB(j,i2,backColor);
		if(image07!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image07.setRGB(j,i2,backColor);
		if(image09!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image09.setRGB(j,i2,backColor);
		if(image12!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image12.setRGB(j,i2,backColor);
		if(image13!=null) for(int i2=0;i2<imageHeight;i2++) for(int j=0;j<imageWidth;j++) image13.setRGB(j,i2,backColor);

		// All measures use the same file name and differ only by folder, so it is the distinct
		// folders that keep the measures' files apart.
		String fileName02=nameCell+".csv";
		String fileName03=nameCell+".csv";
		String fileName05=nameCell+".csv";
		String fileName06=nameCell+".csv";
		String fileName07=nameCell+".csv";
		String fileName09=nameCell+".csv";
		String fileName12=nameCell+".csv";
		String fileName13=nameCell+".csv";
		File fileCsv02=(dir02!=null)?new File(dir02,fileName02):null;
		File fileCsv03=(dir03!=null)?new File(dir03,fileName03):null;
		File fileCsv05=(dir05!=null)?new File(dir05,fileName05):null;
		File fileCsv06=(dir06!=null)?new File(dir06,fileName06):null;
		File fileCsv07=(dir07!=null)?new File(dir07,fileName07):null;
		File fileCsv09=(dir09!=null)?new File(dir09,fileName09):null;
		File fileCsv12=(dir12!=null)?new File(dir12,fileName12):null;
		File fileCsv13=(dir13!=null)?new File(dir13,fileName13):null;
		
		int countValid=0,countAll=0;

		try {
			// CSVファイルを準備
			PrintStream printCsv02=null;
			PrintStream printCsv03=null;
			PrintStream printCsv05=null;
			PrintStream printCsv06=null;
			PrintStream printCsv07=null;
			PrintStream printCsv09=null;
			PrintStream printCsv12=null;
			PrintStream printCsv13=null;
			// The rows written later put yTarget first and xTarget second, so the 測量X column holds
			// the north coordinate and 測量Y the east coordinate.
			if(fileCsv02!=null) {
				printCsv02=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv02)));
				printCsv02.println("測量X,測量Y,標高(m),斜面勾配(度)");
			}
			if(fileCsv03!=null) {
				printCsv03=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv03)));
				printCsv03.println("測量X,測量Y,標高(m),斜面方位(度)");
			}
			if(fileCsv05!=null) {
				printCsv05=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv05)));
				printCsv05.println("測量X,測量Y,標高(m),ラプラシアン");
			}
			if(fileCsv06!=null) {
				printCsv06=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv06)));
				printCsv06.println("測量X,測量Y,標高(m),地上開度(度)");
			}
			if(fileCsv07!=null) {
				printCsv07=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv07)));
				printCsv07.println("測量X,測量Y,標高(m),地下開度(度)");
			}
			if(fileCsv09!=null) {
				printCsv09=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv09)));
				printCsv09.println("測量X,測量Y,標高(m),尾根谷度");
			}
			if(fileCsv12!=null) {
				printCsv12=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv12)));
				printCsv12.println("測量X,測量Y,標高(m),斜面勾配(度)");
			}
			if(fileCsv13!=null) {
				printCsv13=new PrintStream(new BufferedOutputStream(new FileOutputStream(fileCsv13)));
				printCsv13.println("測量X,測量Y,標高(m),斜面方位(度)");
			}
			
			// モニター
			super.measureString0=nameCell;
			// Estimated cell count for progress; it equals the number of visited centres when both
			// sheet sides are whole multiples of gridSize.
			super.measureCountAll=(int)((rectSheet.maxX-rectSheet.minX)*(rectSheet.maxY-rectSheet.minY)/(gridSize*gridSize));
			super.measureCountCurrent=0;
			// Rows run from the north edge southward, so loop row y is image row y; each yTarget
			// is the row centre, half a cell inside the edge.
			for(int y=0;;y++){
				double yTarget=rectSheet.maxY-gridSize*y-gridSize/2.0;
				if(yTarget<rectSheet.minY-1e-5) break;
				for(int x=0;;x++){
					double xTarget=rectSheet.minX+gridSize*x+gridSize/2.0;
					if(xTarget>rectSheet.maxX+1e-5) break;
					countAll++;
					// process5 returns false when an elevation it needs is missing, so countValid
					// counts cells with full results while countAll counts all visited centres.
					if(process5(x,y,xTarget,yTarget,gridSize,nearPointCount,rectGridXY,
						image02,image03,image05,image06,image07,image09,image12,image13,
						printCsv02,printCsv03,printCsv05,printCsv06,printCsv07,printCsv09,printCsv12,printCsv13,
						nameCell+"_"+Fmt.fmtZero(y+1,decimalFigure)+"_"+Fmt.fmtZero(x+1,decimalFigure),
						printCsvAll,shpDataAll,shpDataFlow,checkInfoChecked,checkInfoConfirm,altRange,undRange)) countValid++;
					super.measureCountCurrent++;
				}
				// y方向のループで1回gcを実行
				System.gc();
			}
			if(printCsv02!=null) {printCsv02.close();landReport.report(Reportable.REPORT,fileCsv02.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv03!=null) {printCsv03.close();landReport.report(Reportable.REPORT,fileCsv03.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv05!=null) {printCsv05.close();landReport.report(Reportable.REPORT,fileCsv05.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv06!=null) {printCsv06.close();landReport.report(Reportable.REPORT,fileCsv06.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv07!=null) {printCsv07.close();landReport.report(Reportable.REPORT,fileCsv07.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv09!=null) {printCsv09.close();landReport.report(Reportable.REPORT,fileCsv09.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv12!=null) {printCsv12.close();landReport.report(Reportable.REPORT,fileCsv12.getAbsolutePath()+" 保存しました 点数="+countValid);}
			if(printCsv13!=null) {printCsv13.close();landReport.report(Reportable.REPORT,fileCsv13.getAbsolutePath()+" 保存しました 点数="+countValid);}
						
		} catch(FileNotFoundException e) {
			// An open failure ends the sheet without saving its images; the message names the 地上開度
			// file when that output is on, otherwise just the sheet name with .csv.
			landReport.report(Reportable.WARNING,((fileCsv06!=null)?fileCsv06.getAbsolutePath():nameCell+".csv")+"などのを保存のため開くことができません");
			return;
		} catch(IOException e){
			landReport.report(Reportable.WARNING,((fileCsv06!=null)?fileCsv06.getAbsolutePath():nameCell+".csv")+"などの保存でエラーが発生しました");
			return;
		}
		
		// 保存(斜面勾配,斜面方位,...)
		if(image02!=null) {
			// Each PNG is followed by a world file built from the sheet rectangle and the pixel
			// size so the image can be placed in map coordinates; the world file is written only
			// when the PNG save succeeds.
			String fname=nameCell+".png";
			File fpng=new File(dir02,fname);
			if(ImageUtil.saveImageFile(image02,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image03!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir03,fname);
			if(ImageUtil.saveImageFile(image03,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image05!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir05,fname);
			if(ImageUtil.saveImageFile(image05,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image06!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir06,fname);
			if(ImageUtil.saveImageFile(image06,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image07!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir07,fname);
			if(ImageUtil.saveImageFile(image07,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image09!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir09,fname);
			if(ImageUtil.saveImageFile(image09,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image12!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir12,fname);
			if(ImageUtil.saveImageFile(image12,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		if(image13!=null) {
			String fname=nameCell+".png";
			File fpng=new File(dir13,fname);
			if(ImageUtil.saveImageFile(image13,fpng,landReport)){
				landReport.report(Reportable.REPORT,fpng.getAbsolutePath()+"を保存しました");
				TFWDataUtil.writeWorldFile(fpng,rectSheet,imageWidth,imageHeight,landReport);
			}
		}
		
		landReport.report(Reportable.REPORT,nameCell+" 地上開度が取得できた点数="+countValid+" (全点数="+countAll+")");
	}

	/**
	 * Computes all measures for one cell centre in a fixed order and stops at the first step that
	 * lacks elevations: 1-2-1 weighted slope and aspect, facet slope and aspect with flow (whose
	 * failure does not stop the cell), the Laplacian, then openness from 8 directions. Only when
	 * all checked steps succeed are the openness outputs, the all-point CSV row and the shapefile
	 * record written and true returned.
	 */
	private boolean process5(
		int pixelX,int pixelY,
		double xTarget,double yTarget,
		double gridSize,
		int nearPointCount,
		RectGridXY rectGridXY,
		BufferedImage image02,
		BufferedImage image03,
		BufferedImage image05,
		BufferedImage image06,
		BufferedImage image07,
		BufferedImage image09,
		BufferedImage image12,
		BufferedImage image13,
		PrintStream printCsv02,
		PrintStream printCsv03,
		PrintStream printCsv05,
		PrintStream printCsv06,
		PrintStream printCsv07,
		PrintStream printCsv09,
		PrintStream printCsv12,
		PrintStream printCsv13,
		String idString,
		PrintStream printCsvAll,SHPData shpDataAll,SHPData shpDataFlow,
		CheckInfo checkInfoChecked,CheckInfo checkInfoConfirm,double[] altRange,double[] undRange
	){
		LandReport landReport=appMediator.getLandReport();

		// 斜面勾配,斜面方位
		double[] directionAltitude=new double[2];
		boolean result=processSlope00(pixelX,pixelY,xTarget,yTarget,gridSize,rectGridXY,image02,image03,printCsv02,printCsv03,directionAltitude);
		if(!result) return false;

		// D斜面勾配,D斜面方位と流向
		double[] directionAltitude2=new double[2];
		// The result is not checked: if processSlope11 finds no downhill facet both slots hold
		// UNDEF_RADIAN, and if a neighbour elevation is missing they keep their initial 0.0;
		// either value goes into the all-point row and the shapefile record.
		processSlope10(pixelX,pixelY,xTarget,yTarget,gridSize,rectGridXY,image12,image13,printCsv12,printCsv13,shpDataFlow,directionAltitude2);

		// ラプラシアン
		double[] laplacianValue=new double[1];
		result=processLaplacian(pixelX,pixelY,xTarget,yTarget,gridSize,rectGridXY,image05,printCsv05,laplacianValue);
		if(!result) return false;
		
		// 地上開度
		// 8方向の準備
		int[] dxs={1,1,0,-1,-1,-1,0,1};
		// Direction offsets start east and turn counterclockwise with y pointing north: E, NE, N,
		// NW, W, SW, S, SE.
		int[] dys={0,1,1,1,0,-1,-1,-1};
		double[] directionAltitudeAltitudeAll=new double[dxs.length];
		double[] directionAltitudeDirectionAll=new double[dxs.length];
		
		// 中心点の高さ
		this.point3dTmp.x=xTarget;
		this.point3dTmp.y=yTarget;
		// A missing centre elevation fails the cell even though the earlier steps already wrote
		// their own CSV rows and pixels.
		result=rectGridXY.getAltitude(this.point3dTmp,false,null);
		if(!result) return false;
		double altitudeCenter=this.point3dTmp.z;
		// 周辺点
		double[] directionAltitude3=new double[2];
		for(int i=0;i<dxs.length;i++){
			// 周辺点の高度角
			result=process6(xTarget,yTarget,altitudeCenter,gridSize,nearPointCount,dxs[i],dys[i],rectGridXY,directionAltitude3,checkInfoChecked,checkInfoConfirm);
			if(!result) return false;
			directionAltitudeAltitudeAll[i]=directionAltitude3[0];
			directionAltitudeDirectionAll[i]=directionAltitude3[1];
		}
		// 角度の平均を求める
		double altitude=0,direction=0;
		for(int i=0;i<directionAltitudeAltitudeAll.length;i++) {
			altitude+=Math.toDegrees(directionAltitudeAltitudeAll[i]);
			direction+=Math.toDegrees(directionAltitudeDirectionAll[i]);
		}
		altitude/=directionAltitudeAltitudeAll.length;
		direction/=directionAltitudeDirectionAll.length;
		// The ranges are widened in place, so their extremes accumulate over all cells and sheets
		// of the run.
		if(altitude<altRange[0]) altRange[0]=altitude;
		if(altitude>altRange[1]) altRange[1]=altitude;
		if(direction<undRange[0]) undRange[0]=direction;
		if(direction>undRange[1]) undRange[1]=direction;

		// ビットマップに記入:地上開度
		if(image06!=null) {
			if(0<=pixelX&&pixelX<image06.getWidth()&&0<=pixelY&&pixelY<image06.getHeight()){
				// The openness in degrees is used directly as the rounded gray level; since each
				// angle lies between 0 and 180 degrees, so does the mean, e.g. 90 degrees gives
				// gray 90.
				int g=(int)(altitude+0.5);
				image06.setRGB(pixelX,pixelY,ColorUtil.calcRGB(g,g,g));
			} else {
				Chk.wrt("DEMLemToFeature1Action::process5 pixelX="+pixelX+" pixelY="+pixelY);
			}
		}

		// ビットマップに記入:地下開度
		if(image07!=null) {
			if(0<=pixelX&&pixelX<image07.getWidth()&&0<=pixelY&&pixelY<image07.getHeight()){
				int g=(int)(direction+0.5);
				image07.setRGB(pixelX,pixelY,ColorUtil.calcRGB(g,g,g));
			} else {
				Chk.wrt("DEMLemToFeature1Action::process5 pixelX="+pixelX+" pixelY="+pixelY);
			}
		}

		// ビットマップに記入:尾根谷度
		if(image09!=null) {
			if(0<=pixelX&&pixelX<image09.getWidth()&&0<=pixelY&&pixelY<image09.getHeight()){
				// Half the difference of the two openness values, offset by 128 so a flat cell (90
				// and 90) is mid-gray; at a ridge the 地上開度 exceeds the 地下開度, so ridges turn
				// lighter and valleys darker.
				double ridgeValley=(altitude-direction)/2.0;
				int g=(int)(ridgeValley+128.0);
				if(g<0) g=0;
				if(g>255) g=255;
				image09.setRGB(pixelX,pixelY,ColorUtil.calcRGB(g,g,g));
			} else {
				Chk.wrt("DEMLemToFeature1Action::process5 pixelX="+pixelX+" pixelY="+pixelY);
			}
		}
		
		// CSV書き込み(地上開度,地下開度,尾根谷度)
		if(printCsv06!=null) printCsv06.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(altitude,1));
		if(printCsv07!=null) printCsv07.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(direction,1));
		// Computed again outside the image block because the CSVs, the all-point row and the
		// shapefile need it even when no image is made.
		double ridgeValley=(altitude-direction)/2.0;
		if(printCsv09!=null) printCsv09.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(ridgeValley,1));
		
		// 全点CSV書き込み
		if(printCsvAll!=null) printCsvAll.println(
			idString+","									// ID
			+yTarget+","									// 測量X
			+xTarget+","									// 測量Y
			+altitudeCenter									// 標高
			+(demLemToFeature1Dialog.isSaveField02()?","+Fmt.fmt(directionAltitude[0],1):"")			// 斜面勾配
			+(demLemToFeature1Dialog.isSaveField03()?","+Fmt.fmt(directionAltitude[1],1):"")			// 斜面方位
			+(demLemToFeature1Dialog.isSaveField05()?","+Fmt.fmt(laplacianValue[0],3):"")			// ラプラシアン
			+(demLemToFeature1Dialog.isSaveField06()?","+Fmt.fmt(altitude,1):"")								// 地上開度
			+(demLemToFeature1Dialog.isSaveField07()?","+Fmt.fmt(direction,1):"")								// 地下開度
			+(demLemToFeature1Dialog.isSaveField09()?","+Fmt.fmt(ridgeValley,1):"")			// 尾根谷度
			+(demLemToFeature1Dialog.isSaveField12()?","+Fmt.fmt(directionAltitude2[0],1):"")	// D斜面勾配
			+(demLemToFeature1Dialog.isSaveField13()?","+Fmt.fmt(directionAltitude2[1],1):"")	// D斜面方位
		);
		// shapefile書き込み
		if(shpDataAll!=null) 
			this.addRecordAll(idString,xTarget,yTarget,gridSize,directionAltitude,directionAltitude2,laplacianValue[0],altitude,direction,ridgeValley,shpDataAll);
		
		return true;
	}
	
	/**
	 * 1方向の周辺点から地上開度,地下開度の候補角を算出
	 * @param xTarget1
	 * @param yTarget1
	 * @param altitudeCenter
	 * @param gridSize
	 * @param nearPointCount
	 * @param dx
	 * @param dy
	 * @param rectGridXY
	 * @param directionAltitudeAltitude [0]=地上開度(ラジアン),[1]=地下開度(ラジアン)
	 * @return
	 */
	private boolean process6(
		double xTarget1,double yTarget1,double altitudeCenter,
		double gridSize,
		int nearPointCount,
		int dx,int dy,
		RectGridXY rectGridXY,
		double[] directionAltitudeAltitude,
		CheckInfo checkInfoChecked,CheckInfo checkInfoConfirm
	){
		// Scans one direction outward from the centre and keeps, over samples 1 to nearPointCount,
		// the smallest zenith angle (set by the sample rising most steeply) and the smallest nadir
		// angle (set by the one falling most steeply), in radians. Example: centre 100 and a
		// sample of 110 at 5 units give atan2(10,5) = 63.4 degrees, so a zenith angle of 26.6 and
		// a nadir angle of 153.4 degrees.
		LandReport landReport=appMediator.getLandReport();
		
		// 一時変数
		double minAngleXY=Double.POSITIVE_INFINITY;
		double minThroughAngle=Double.POSITIVE_INFINITY;
		
		// 周辺点をサンプリングする
		for(int sampleIndex=1;sampleIndex<=nearPointCount;sampleIndex++){
			// Diagonal directions step by gridSize in both axes, so sample k lies
			// gridSize*k*sqrt(2) away, which lengthXY below takes into account.
			double xSample=xTarget1+gridSize*dx*sampleIndex;
			double ySample=yTarget1+gridSize*dy*sampleIndex;
			
			// サンプル点の高さ
			this.point3dTmp.x=xSample;
			this.point3dTmp.y=ySample;
			boolean result=rectGridXY.getAltitude(this.point3dTmp,false,null);
			// A single missing sample fails the whole cell, so cells whose 10-unit reach leaves
			// the read area fail.
			if(!result) return false;
			double altitudeSample=this.point3dTmp.z;
			
			// XY方向の移動距離
			double lengthXY=Math.sqrt((xSample-xTarget1)*(xSample-xTarget1)+(ySample-yTarget1)*(ySample-yTarget1));

			// 天頂からの角度(地上開度の候補)
			double angleXY=Math.PI/2.0-Math.atan2(altitudeSample-altitudeCenter,lengthXY);
			// 天底からの角度(地下開度の候補)
			double throughAngleXY=Math.PI-angleXY;

			// 最小値を使う
			if(angleXY<minAngleXY) minAngleXY=angleXY;
			if(throughAngleXY<minThroughAngle) minThroughAngle=throughAngleXY;
		}
		// Still infinite only when no sample was compared, as happens when nearPointCount is 0.
		if(minAngleXY==Double.POSITIVE_INFINITY) return false;
		directionAltitudeAltitude[0]=minAngleXY;
		directionAltitudeAltitude[1]=minThroughAngle;
		
		return true;
	}
	
	/**
	 * LEMParsable
	 */
	@Override
	public void processPoint(double x,double y,String s){
		// 高さを抽出
		double altitude=LEMReadUtil.getElevationFromString(s);
		// 有効な値かどうかの判定
		if(-111<altitude&&altitude<4000){
			// Called by LEMParser for each value during process4's reads; getElevationFromString
			// turns the text into a number, and only values strictly between -111 and 4000 are
			// kept, so nothing outside that range reaches the grid. sheetPoints must be non-null
			// here, which process4 ensures by creating it before reading.
			sheetPoints.add(new Point3d(x,y,altitude));
		}
	}
	
	/**
	 * シェープファイル新規作成
	 * 
	 * @return
	 */
	private SHPData createShpDataAll(){
		// Builds an empty editable shapefile with an ID column plus one column per measure ticked
		// in the dialog, or returns null when no path was given. fieldCount is computed from the
		// same isSaveField checks that add the columns, so each slot is filled, and addRecordAll
		// sets values by these same names.
		LandReport landReport=appMediator.getLandReport();

		String fullName=demLemToFeature1Dialog.getSaveShpAll();
		if(fullName==null||fullName.length()==0) return null;
		fullName=StringUtil.appendExtension(fullName,"shp",true);	// 拡張子を必ず付ける
		File fileShp=new File(fullName);
		// DBFDataを構築
		final SHPData shpDataNew;
		final int fieldCount=1+(demLemToFeature1Dialog.isSaveField02()?1:0)+(demLemToFeature1Dialog.isSaveField03()?1:0)+(demLemToFeature1Dialog.isSaveField05()?1:0)+(demLemToFeature1Dialog.isSaveField06()?1:0)+(demLemToFeature1Dialog.isSaveField07()?1:0)+(demLemToFeature1Dialog.isSaveField09()?1:0)+(demLemToFeature1Dialog.isSaveField12()?1:0)+(demLemToFeature1Dialog.isSaveField13()?1:0);
		String[] fieldNames=new String[fieldCount];
		char[] fieldType=new char[fieldCount];
		int[] fieldLength=new int[fieldCount];
		int[] fieldDecimalCount=new int[fieldCount];
		int[] byteOfPositionBefore=null;
		int[] colOfPositionBefore=null;
		
		int fieldLoc=-1;
		// ID
		fieldLoc++;
		fieldNames[fieldLoc]="ID";
		fieldType[fieldLoc]='C';
		// Example: an ID such as S_0001_0001 uses 11 of the 20 characters, leaving room for the
		// sheet name.
		fieldLength[fieldLoc]=20;
		fieldDecimalCount[fieldLoc]=0;

		// 斜面勾配
		if(demLemToFeature1Dialog.isSaveField02()){
			fieldLoc++;
			fieldNames[fieldLoc]="斜面勾配";
			fieldType[fieldLoc]='N';
			// Width 4 with one decimal fits slopes up to 90.0, while the aspect fields use width 5
			// for values up to 359.9.
			fieldLength[fieldLoc]=4;
			fieldDecimalCount[fieldLoc]=1;
		}

		// 斜面方位
		if(demLemToFeature1Dialog.isSaveField03()){
			fieldLoc++;
			fieldNames[fieldLoc]="斜面方位";
			fieldType[fieldLoc]='N';
			fieldLength[fieldLoc]=5;
			fieldDecimalCount[fieldLoc]=1;
		}

		// ラプラシアン
		if(demLemToFeature1Dialog.isSaveField05()){
			fieldLoc++;
			// The name is shortened to ラプラシア, and addRecordAll sets the value under this same
			// shortened name.
			fieldNames[fieldLoc]="ラプラシア";
			fieldType[fieldLoc]='N';
			// Width 8 with three decimals holds values such as -123.456, matching the three
			// decimals addRecordAll formats.
			fieldLength[fieldLoc]=8;
			fieldDecimalCount[fieldLoc]=3;
		}

		// 地上開度
		if(demLemToFeature1Dialog.isSaveField06()){
			fieldLoc++;
			fieldNames[fieldLoc]="地上開度";
			fieldType[fieldLoc]='N';
			fieldLength[fieldLoc]=5;
			fieldDecimalCount[fieldLoc]=1;
		}

		// 地下開度
		if(demLemToFeature1Dialog.isSaveField07()){
			fieldLoc++;
			fieldNames[fieldLoc]="地下開度";
			fieldType[fieldLoc]='N';
			fieldLength[fieldLoc]=5;
			fieldDecimalCount[fieldLoc]=1;
		}

		// 尾根谷度
		if(demLemToFeature1Dialog.isSaveField09()){
			fieldLoc++;
			fieldNames[fieldLoc]="尾根谷度";
			fieldType[fieldLoc]='N';
			fieldLength[fieldLoc]=5;
			fieldDecimalCount[fieldLoc]=1;
		}

		// D斜面勾配
		if(demLemToFeature1Dialog.isSaveField12()){
			fieldLoc++;
			fieldNames[fieldLoc]="D斜面勾配";
			fieldType[fieldLoc]='N';
			fieldLength[fieldLoc]=4;
			fieldDecimalCount[fieldLoc]=1;
		}

		// D斜面方位
		if(demLemToFeature1Dialog.isSaveField13()){
			fieldLoc++;
			fieldNames[fieldLoc]="D斜面方位";
			fieldType[fieldLoc]='N';
			fieldLength[fieldLoc]=5;
			fieldDecimalCount[fieldLoc]=1;
		}

		shpDataNew=new SHPData(5,fileShp.getName(),fileShp.getAbsolutePath(),fieldNames,fieldType,fieldLength,fieldDecimalCount,
			byteOfPositionBefore,colOfPositionBefore,landReport);

		shpDataNew.setEditable();
		return shpDataNew;
	}
	
	/**
	 * shapefile全量に1点追加
	 * @param idString	ID
	 * @param xTarget	測量x座標
	 * @param yTarget	測量y座標
	 * @param gridSize	グリッドサイズ
	 * @param directionAltitude	斜面勾配,斜面方位
	 * @param directionAltitude2 D斜面勾配,D斜面方位
	 * @param laplacianValue ラプラシアン
	 * @param altitude	地上開度
	 * @param direction	地下開度
	 * @param ridgeValley	尾根谷度
	 * @param shpData	書き込み先シェープファイル
	 */
	private void addRecordAll(String idString,double xTarget,double yTarget,double gridSize,
	double[] directionAltitude,double[] directionAltitude2,double laplacianValue,double altitude,double direction,double ridgeValley,
	SHPData shpData){
		// Adds one record per cell: attributes set by field name, matching the columns
		// createShpDataAll made under the same dialog flags, and a closed square one grid cell
		// wide centred on the cell. Example: centre (100,200) with gridSize 5 gives corners from
		// 97.5 to 102.5 in x and 197.5 to 202.5 in y, with the first corner repeated to close the
		// ring.
		LandReport landReport=appMediator.getLandReport(); 

		SHPRecord newRecord=shpData.createNewRecord();
		// 属性表
		newRecord.setAttributeMisc("ID",idString,landReport);		// ID
		if(demLemToFeature1Dialog.isSaveField02()) newRecord.setAttributeMisc("斜面勾配",Fmt.fmt(directionAltitude[0],1),landReport);	// 斜面勾配
		if(demLemToFeature1Dialog.isSaveField03()) newRecord.setAttributeMisc("斜面方位",Fmt.fmt(directionAltitude[1],1),landReport);	// 斜面方位
		if(demLemToFeature1Dialog.isSaveField05()) newRecord.setAttributeMisc("ラプラシア",Fmt.fmt(laplacianValue,3),landReport);	// ラプラシアン
		if(demLemToFeature1Dialog.isSaveField06()) newRecord.setAttributeMisc("地上開度",Fmt.fmt(altitude,1),landReport);	// 地上開度
		if(demLemToFeature1Dialog.isSaveField07()) newRecord.setAttributeMisc("地下開度",Fmt.fmt(direction,1),landReport);	// 地下開度
		if(demLemToFeature1Dialog.isSaveField09()) newRecord.setAttributeMisc("尾根谷度",Fmt.fmt(ridgeValley,1),landReport);	// 尾根谷度
		if(demLemToFeature1Dialog.isSaveField12()) newRecord.setAttributeMisc("D斜面勾配",Fmt.fmt(directionAltitude2[0],1),landReport);	// D斜面勾配
		if(demLemToFeature1Dialog.isSaveField13()) newRecord.setAttributeMisc("D斜面方位",Fmt.fmt(directionAltitude2[1],1),landReport);	// D斜面方位
		
		// 四角ポリゴン追加
		double gridSize2=gridSize/2.0;
		Polyline3d newPolyline3d=new Polyline3d(5);
		final double thumbnailHeight=-999.0;
		newPolyline3d.add(xTarget-gridSize2,yTarget-gridSize2,thumbnailHeight);
		newPolyline3d.add(xTarget+gridSize2,yTarget-gridSize2,thumbnailHeight);
		newPolyline3d.add(xTarget+gridSize2,yTarget+gridSize2,thumbnailHeight);
		newPolyline3d.add(xTarget-gridSize2,yTarget+gridSize2,thumbnailHeight);
		newPolyline3d.add(xTarget-gridSize2,yTarget-gridSize2,thumbnailHeight);
		SHPPolyline shpPolyline=new SHPPolyline(newPolyline3d,false,false,newRecord);
		newRecord.addElement(shpPolyline);
		
		// レコードを追加
		shpData.addRecord(newRecord);
	}	
	
	/**
	 * ラプラシアンを計算
	 * @param pixelX
	 * @param pixelY
	 * @param xTarget
	 * @param yTarget
	 * @param gridSize
	 * @param rectGridXY
	 * @param image
	 * @param printCsv
	 * @param calValue ラプラシアンの出力先
	 * @return
	 */
	private boolean processLaplacian(
		int pixelX,int pixelY,
		double xTarget,double yTarget,double gridSize,
		RectGridXY rectGridXY,
		BufferedImage image,
		PrintStream printCsv,
		double[] calValue
	){
		// Discrete Laplacian from the centre and its four edge neighbours, (W + E + N + S - 4C) /
		// gridSize squared. Example: a centre of 100 with all four neighbours at 101 and gridSize
		// 1 gives +4 (a hollow); a peak gives a negative value.
		LandReport landReport=appMediator.getLandReport();
		// 中心・(-1,0),(1,0)、(0,1),(0,-1)の点の標高が必要
		int[] neighborXs={0,-1,1,0,0};
		// Index order is 0 centre, 1 west, 2 east, 3 north, 4 south; the formula below relies on
		// it.
		int[] neighborYs={0,0,0,+1,-1};
		double[] altitude=new double[neighborXs.length];
		double altitudeCenter=0.0;
		boolean result;
		for(int i=0;i<neighborXs.length;i++){
			this.point3dTmp.x=xTarget+gridSize*neighborXs[i];
			this.point3dTmp.y=yTarget+gridSize*neighborYs[i];
			result=rectGridXY.getAltitude(this.point3dTmp,false,null);
			if(!result) return false;
			altitude[i]=this.point3dTmp.z;
			if(i==0) altitudeCenter=this.point3dTmp.z;
		}
		double gridSize2=gridSize*gridSize;
		calValue[0]=
			(altitude[1]-altitude[0]-(altitude[0]-altitude[2]))/gridSize2+
			(altitude[3]-altitude[0]-(altitude[0]-altitude[4]))/gridSize2;

		// CSV書き込み(ラプラシアン)
		if(printCsv!=null) printCsv.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(calValue[0],3));
		
		// ビットマップに記入:ラプラシアン
		if(image!=null) {
			if(0<=pixelX&&pixelX<image.getWidth()&&0<=pixelY&&pixelY<image.getHeight()){
				// Example: a value of 0 maps to (1.28/2.56)*255 = 127; -1.28 or less gives 255 and
				// +1.28 or more gives 0, so hollows turn dark and peaks light.
				int g=(int)((LAPLACIAN_MAX-calValue[0])/(LAPLACIAN_MAX-LAPLACIAN_MIN)*255.0);
				if(g<0) g=0;
				if(g>255) g=255;
				image.setRGB(pixelX,pixelY,ColorUtil.calcRGB(g,g,g));
			} else {
				Chk.wrt("DEMLemToFeature1Action::processLaplacian pixelX="+pixelX+" pixelY="+pixelY);
			}
		}
		
		return true;
	}
	
	/**
	 * 斜面勾配,斜面方位を算出
	 * @param pixelX
	 * @param pixelY
	 * @param xTarget
	 * @param yTarget
	 * @param gridSize
	 * @param rectGridXY
	 * @param imageSlope
	 * @param imageDirection
	 * @param printSlope
	 * @param printDirection
	 * @param directionAltitude [0]=斜面勾配(度),[1]=斜面方位(度)
	 * @return
	 */
	private boolean processSlope00(
		int pixelX,int pixelY,
		double xTarget,double yTarget,double gridSize,
		RectGridXY rectGridXY,
		BufferedImage imageSlope,BufferedImage imageDirection,
		PrintStream printSlope,PrintStream printDirection,
		double[] directionAltitude
	){
		// Gradient from the 3x3 neighbourhood with 1-2-1 weights, turned into a slope angle and a
		// downhill aspect in degrees measured counterclockwise from east: 0 east, 90 north, 180
		// west, 270 south.
		LandReport landReport=appMediator.getLandReport();
		// 3x3近傍の点の標高が必要
		int[] neighborXs={-1,0,1,-1,0,1,-1,0,1};
		// Row-major from the north row (y+1), west to east, so indices 0 to 8 are NW, N, NE, W, C,
		// E, SW, S, SE, named z1 to z9 below.
		int[] neighborYs={+1,+1,+1,0,0,0,-1,-1,-1};
		double[] altitude=new double[neighborXs.length];
		double altitudeCenter=0.0;
		boolean result;
		for(int i=0;i<neighborXs.length;i++){
			this.point3dTmp.x=xTarget+gridSize*neighborXs[i];
			this.point3dTmp.y=yTarget+gridSize*neighborYs[i];
			result=rectGridXY.getAltitude(this.point3dTmp,false,null);
			if(!result) return false;
			altitude[i]=this.point3dTmp.z;
			if(neighborXs[i]==0&&neighborYs[i]==0) altitudeCenter=this.point3dTmp.z;
		}

		// 3x3近傍の重み付き差分で傾きを求める
		double z1=altitude[0];
		double z2=altitude[1];
		double z3=altitude[2];
		double z4=altitude[3];
		double z6=altitude[5];
		double z7=altitude[6];
		double z8=altitude[7];
		double z9=altitude[8];
		// dzdx is the weighted west side minus the east side and dzdy north minus south, each
		// divided by 8*gridSize. Example: a surface rising 1 per unit eastward at gridSize 1 gives
		// dzdx = -1 and dzdy = 0, so a slope of 45 degrees.
		double dzdx=(z1+2.0*z4+z7-(z3+2.0*z6+z9))/(8.0*gridSize);
		double dzdy=(z1+2.0*z2+z3-(z7+2.0*z8+z9))/(8.0*gridSize);

		// 斜面勾配を角度に変換
		double slope000=Math.toDegrees(Math.atan(Math.sqrt(dzdx*dzdx+dzdy*dzdy)));
		directionAltitude[0]=slope000;

		// 斜面方位を角度に変換
		double direction000=Math.toDegrees(Math.atan2((z7+2.0*z8+z9-(z1+2.0*z2+z3))/8.0,-((z3+2.0*z6+z9-(z1+2.0*z4+z7))/8.0)));
		// The atan2 just above takes south minus north and the negated east minus west, so the
		// angle points downhill. Continuing the example, east minus west is 8 and south minus
		// north 0, giving atan2(0,-1) = 180 degrees, west, the low side. atan2 yields -180 to 180,
		// so negatives are lifted into 0 to 360.
		if(direction000>=360.0) direction000-=360.0;
		if(direction000<0.0) direction000+=360.0;
		directionAltitude[1]=direction000;
		
		// CSV書き込み(斜面勾配,斜面方位)
		if(printSlope!=null) printSlope.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(slope000,3));
		// Per-measure CSVs keep three decimals, while the all-point CSV and the shapefile round to
		// one.
		if(printDirection!=null) printDirection.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(direction000,3));
		
		// ビットマップに記入:斜面勾配
		if(imageSlope!=null) {
			if(0<=pixelX&&pixelX<imageSlope.getWidth()&&0<=pixelY&&pixelY<imageSlope.getHeight()){
				// Slope degrees are doubled for the gray level, so slopes from 0 to 90 give gray 0
				// to 180.
				int g=(int)(slope000*2.0);
				if(g<0) g=0;
				if(g>255) g=255;
				imageSlope.setRGB(pixelX,pixelY,ColorUtil.calcRGB(g,g,g));
			} else {
				Chk.wrt("DEMLemToFeature1Action::processSlope00 pixelX="+pixelX+" pixelY="+pixelY);
			}
		}

		// ビットマップに記入:斜面方位
		if(imageDirection!=null) {
			if(0<=pixelX&&pixelX<imageDirection.getWidth()&&0<=pixelY&&pixelY<imageDirection.getHeight()){
				// The aspect in degrees goes through ColorUtil.hsv2rgbInt to give each direction
				// its own colour.
				imageDirection.setRGB(pixelX,pixelY,ColorUtil.hsv2rgbInt(direction000));
			} else {
				Chk.wrt("DEMLemToFeature1Action::processSlope00 pixelX="+pixelX+" pixelY="+pixelY);
			}
		}

		return true;
	}

	/**
	 * D斜面勾配,D斜面方位を算出
	 * @param pixelX
	 * @param pixelY
	 * @param xTarget
	 * @param yTarget
	 * @param gridSize
	 * @param rectGridXY
	 * @param imageSlope
	 * @param imageDirection
	 * @param printSlope
	 * @param printDirection
	 * @param shpDataFlow 流向の書き込み先(nullでもよい)
	 * @param directionAltitude [0]=D斜面勾配(度),[1]=D斜面方位(度)
	 * @return
	 */
	private boolean processSlope10(
		int pixelX,int pixelY,
		double xTarget,double yTarget,double gridSize,
		RectGridXY rectGridXY,
		BufferedImage imageSlope,BufferedImage imageDirection,
		PrintStream printSlope,PrintStream printDirection,
		SHPData shpDataFlow,
		double[] directionAltitude){
		// Steepest-facet slope and aspect: the ring around the centre is split into 8 triangles,
		// each made of the centre, one edge neighbour and the diagonal neighbour beside it; the
		// steepest downhill triangle gives the aspect, whose 45-degree sector picks the neighbour
		// marked in the image and the end of the flow segment.
		LandReport landReport=appMediator.getLandReport();
		// 3x3近傍の点の標高が必要
		int[] neighborXs={-1,0,1,-1,0,1,-1,0,1};
		int[] neighborYs={+1,+1,+1,0,0,0,-1,-1,-1};
		double[] altitude=new double[neighborXs.length];
		double altitudeCenter=0.0;
		boolean result;
		for(int i=0;i<neighborXs.length;i++){
			this.point3dTmp.x=xTarget+gridSize*neighborXs[i];
			this.point3dTmp.y=yTarget+gridSize*neighborYs[i];
			result=rectGridXY.getAltitude(this.point3dTmp,false,null);
			if(!result) return false;
			altitude[i]=this.point3dTmp.z;
			if(neighborXs[i]==0&&neighborYs[i]==0) altitudeCenter=this.point3dTmp.z;
		}
		// 8つの三角形ファセットの頂点標高(za1=辺方向,zb1=対角方向)
		double z0=altitude[4];
		double[] za1=new double[8];
		double[] zb1=new double[8];
		za1[0]=altitude[5];
		za1[1]=altitude[1];
		za1[2]=altitude[1];
		za1[3]=altitude[3];
		za1[4]=altitude[3];
		za1[5]=altitude[7];
		za1[6]=altitude[7];
		za1[7]=altitude[5];

		zb1[0]=altitude[2];
		zb1[1]=altitude[2];
		zb1[2]=altitude[0];
		zb1[3]=altitude[0];
		zb1[4]=altitude[6];
		zb1[5]=altitude[6];
		zb1[6]=altitude[8];
		zb1[7]=altitude[8];

		double[] aspect=new double[1];
		double[] slope=new double[1];
		result=processSlope11(z0,za1,zb1,gridSize,aspect,slope);
		// No downhill facet, as on a flat cell or in a pit: both slots get UNDEF_RADIAN and
		// nothing is written to the CSVs, images or flow shapefile for this cell.
		if(!result){
			directionAltitude[0]=UNDEF_RADIAN;
			directionAltitude[1]=UNDEF_RADIAN;
			return false;
		}
		// processSlope11 returns the gradient as rise over run; atan below turns it into degrees,
		// e.g. 1.0 becomes 45.
		double aspectRadian=aspect[0];
		// 斜面勾配を角度に変換
		slope[0]=Math.toDegrees(Math.atan(slope[0]));
		directionAltitude[0]=slope[0];
			
		// 斜面方位を角度に変換
		double direction000=Math.toDegrees(aspectRadian);
		// Facet 7 with a zero in-facet angle yields exactly 2π, that is 360 degrees, which this
		// branch maps to 0.
		if(direction000>=360.0) direction000-=360.0;
		if(direction000<0.0) direction000+=360.0;
		directionAltitude[1]=direction000;
		
		// CSV書き込み(斜面勾配,斜面方位)
		if(printSlope!=null) printSlope.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(slope[0],3));
		if(printDirection!=null) printDirection.println(yTarget+","+xTarget+","+altitudeCenter+","+Fmt.fmt(direction000,3));

		// ビットマップに記入:斜面勾配
		if(imageSlope!=null) {
			if(0<=pixelX&&pixelX<imageSlope.getWidth()&&0<=pixelY&&pixelY<imageSlope.getHeight()){
				int g=(int)(slope[0]*2.0);
				if(g<0) g=0;
				if(g>255) g=255;
				imageSlope.setRGB(pixelX,pixelY,ColorUtil.calcRGB(g,g,g));
			} else {
				Chk.wrt("DEMLemToFeature1Action::processSlope10 pixelX="+pixelX+" pixelY="+pixelY);
			}
		}

		// ビットマップに記入:斜面方位の方向の隣接ピクセルを黒にする
		if(imageDirection!=null) {
			int px=pixelX;
			int py=pixelY;
			// This uses the same 45-degree sectors as the flow line below, each centred on one of
			// the eight neighbours. The cell's own pixel is never written here, so the image shows
			// only these black marks on the white background.
			// 画素の行は南へ増えるので、北向きの成分は py を減らす
			if(direction000<22.5) px+=1;
			else if(direction000<67.5) {px+=1;py-=1;}
			else if(direction000<112.5) py-=1;
			else if(direction000<157.5) {px-=1;py-=1;}
			else if(direction000<202.5) px-=1;
			else if(direction000<247.5) {px-=1;py+=1;}
			else if(direction000<292.5) py+=1;
			else if(direction000<337.5) {px+=1;py+=1;}
			else px+=1;
			// Marks that fall outside the image, next to the sheet's edge pixels, are dropped.
			if(0<=px&&px<imageDirection.getWidth()&&0<=py&&py<imageDirection.getHeight()){
				imageDirection.setRGB(px,py,0x00000000);
			}
		}
		// 流向の線分を作成
		if(shpDataFlow!=null){
			// Unlike the pixel mark, map y grows northward, so northern sectors add gridSize to y.
			// Example: an aspect of 100 degrees lies in the 67.5 to 112.5 sector, and the segment
			// ends at the cell centre directly north.
			double x0a=xTarget;
			double y0a=yTarget;
			// 斜面方位の方向にある隣接セル
			if(direction000<22.5) x0a+=gridSize;
			else if(direction000<67.5) {x0a+=gridSize;y0a+=gridSize;}
			else if(direction000<112.5) y0a+=gridSize;
			else if(direction000<157.5) {x0a-=gridSize;y0a+=gridSize;}
			else if(direction000<202.5) x0a-=gridSize;
			else if(direction000<247.5) {x0a-=gridSize;y0a-=gridSize;}
			else if(direction000<292.5) y0a-=gridSize;
			else if(direction000<337.5) {x0a+=gridSize;y0a-=gridSize;}
			else x0a+=gridSize;
			this.point3dTmp.x=x0a;
			this.point3dTmp.y=y0a;
			// The segment is added only when the neighbour's elevation is found, and it runs from
			// the centre's elevation to the neighbour's.
			result=rectGridXY.getAltitude(this.point3dTmp,false,null);
			if(result) addRecordFlow(xTarget,yTarget,altitudeCenter,x0a,y0a,this.point3dTmp.z,directionAltitude,shpDataFlow);
		}
			
		return true;
	}
	
	/**
	 * 8つの三角形ファセットのうち勾配が最大のものから斜面方位と斜面勾配を求める
	 * @param z0 中心点の標高
	 * @param za1 各ファセットの辺方向の隣接点の標高
	 * @param zb1 各ファセットの対角方向の隣接点の標高
	 * @param dxy グリッドサイズ
	 * @param aspect 斜面方位(ラジアン)の出力先
	 * @param slope 斜面勾配(tan)の出力先
	 * @return 下り勾配が無い場合はfalse
	 */
	private boolean processSlope11(double z0,double[] za1,double[] zb1,double dxy,double[] aspect,double[] slope){
		// 各ファセットの基準角(π/2単位)と向き
		double[] baseCount={0.0,1.0,1.0,2.0,2.0,3.0,3.0,4.0};
		// baseCount and sign turn each facet's in-facet angle into a full aspect, sign*angle +
		// baseCount*π/2; odd facets measure back from the next axis, so their sign is -1. Example:
		// facet 1 with an angle of π/8 gives π/2 - π/8 = 3π/8, or 67.5 degrees.
		double[] sign={1.0,-1.0,1.0,-1.0,1.0,-1.0,1.0,-1.0};
		double[] facetAngle=new double[8];
		double[] facetSlope=new double[8];
		double[] angleTmp=new double[1];
		double[] slopeTmp=new double[1];
		for(int i=0;i<8;i++){
			processSlope12(z0,za1[i],zb1[i],dxy,dxy,angleTmp,slopeTmp);
			facetAngle[i]=angleTmp[0];
			facetSlope[i]=slopeTmp[0];
		}
		// 最大勾配のファセットを選ぶ
		int maxIndex=0;
		double maxSlope=facetSlope[0];
		for(int i=1;i<8;i++){
			// The strict comparison keeps the lowest index on ties, so equally steep facets
			// resolve to the first one counterclockwise from east.
			if(facetSlope[i]>maxSlope){
				maxIndex=i;
				maxSlope=facetSlope[i];
			}
		}
		// Only a positive gradient counts as downhill; when all facets are level or uphill, false
		// is returned and aspect and slope are left unset.
		if(facetSlope[maxIndex]>0.0){
			aspect[0]=sign[maxIndex]*facetAngle[maxIndex]+baseCount[maxIndex]*Math.PI/2.0;
			slope[0]=maxSlope;
			return true;
		}
		return false;
	}
	
	/**
	 * 1つの三角形ファセット内の最大傾斜方向と勾配を求める
	 * @param e0 中心点の標高
	 * @param e1 辺方向の隣接点の標高
	 * @param e2 対角方向の隣接点の標高
	 * @param d1 辺方向の距離
	 * @param d2 辺に直交する方向の距離
	 * @param angle ファセット内の角度(ラジアン)の出力先
	 * @param slope 勾配の出力先
	 * @return
	 */
	private boolean processSlope12(double e0,double e1,double e2,double d1,double d2,double[] angle,double[] slope){
		// s1 is the drop per unit along the edge from the centre to the edge neighbour, s2 the
		// drop per unit across from the edge neighbour to the diagonal one. Their direction r is
		// then held within the triangle, from 0 to atan2(d2,d1), which is π/4 when d1 equals d2.
		// Example: e0=10, e1=10, e2=8 and d=1 give s1=0, s2=2 and r=π/2, beyond the triangle, so r
		// becomes π/4 and the gradient the diagonal drop 2/√2, about 1.41.
		double s1=(e0-e1)/d1;
		double s2=(e1-e2)/d2;
		double r=Math.atan2(s2,s1);
		double s=Math.sqrt(s1*s1+s2*s2);
		double rMax=Math.atan2(d2,d1);
		double diagonal=Math.sqrt(d1*d1+d2*d2);
		// ファセットの範囲外なら辺上に制限
		if(r<0.0){
			// A negative r points outside on the edge side, so the steepest slope lies along the
			// edge itself. Example: e0=10, e1=9, e2=9.5 give s1=1 and s2=-0.5, so r becomes 0 with
			// gradient 1.
			r=0.0;
			s=s1;
		} else if(r>rMax){
			r=rMax;
			s=(e0-e2)/diagonal;
		}
		angle[0]=r;
		slope[0]=s;
		// Always returns true; processSlope11 uses only the two outputs.
		return true;
	}
	
	/**
	 * テスト用の円錐状の標高データ作成
	 */
	private void createTextDataTxt(){
		// Writes a synthetic cone-shaped elevation test file: on a 5-unit grid over the sheet
		// rectangle from SheetUtil, each elevation is 4000 minus the horizontal distance from the
		// sheet centre, one line per point giving a running number, x, y, the elevation and 1.
		Chk.wrt("DEMLemToFeature1Action::createTextDataTxt start");
		// 図郭の矩形を測量座標系で取得
		Rect2d rectSheet=SheetUtil.getSheetRect("02pd212",2500);
		double xC=(rectSheet.minX+rectSheet.maxX)/2.0;
		double yC=(rectSheet.minY+rectSheet.maxY)/2.0;
		double altC=4000;
		double dx=5;
		double dy=5;
		File file=new File("D:\\work\\2012\\201206太田川のDTM\\test2_0_txt\\02pd212_5g.txt");
		try {
			PrintStream printStream=new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
			double xA,yA,altA;
			int line=1;
			// Rows start half a cell below the top edge and move south, columns half a cell in
			// from the west edge, so the points are cell centres like those visited in process4.
			for(double y=rectSheet.maxY-dy/2.0;y>rectSheet.minY;y-=dy){
				for(double x=rectSheet.minX+dx/2.0;x<rectSheet.maxX;x+=dx){
					// 中心からの距離だけ低くする
					xA=x-xC;
					yA=y-yC;
					altA=altC-Math.sqrt(xA*xA+yA*yA);
					printStream.println(line+","+x+","+y+","+altA+","+1);
					line++;
				}
			}
			printStream.close();
		} catch (FileNotFoundException e) {
			Chk.wrt("DEMLemToFeature1Action::createTextDataTxt ["+file+"]");
		}
		Chk.wrt("DEMLemToFeature1Action::createTextDataTxt save "+file.getAbsolutePath());
	}
	
	/**
	 * 流向のシェープファイル新規作成
	 * @return
	 */
	private SHPData createShpDataFlow(){
		// Builds the empty editable shapefile for flow segments with just the D slope and D aspect
		// columns that addRecordFlow fills, or returns null when the dialog path is blank; the
		// path comes from getFolderSave14 and gets the shp extension.
		LandReport landReport=appMediator.getLandReport();

		String fullName=demLemToFeature1Dialog.getFolderSave14();
		if(fullName==null||fullName.length()==0) return null;
		fullName=StringUtil.appendExtension(fullName,"shp",true);	// 拡張子を必ず付ける
		File fileShp=new File(fullName);
		// DBFDataを構築
		final SHPData shpDataNew;
		final int fieldCount=2;
		String[] fieldNames=new String[fieldCount];
		char[] fieldType=new char[fieldCount];
		int[] fieldLength=new int[fieldCount];
		int[] fieldDecimalCount=new int[fieldCount];
		int[] byteOfPositionBefore=null;
		int[] colOfPositionBefore=null;
		
		// D斜面勾配
		int fieldLoc=-1;
		fieldLoc++;
		fieldNames[fieldLoc]="D斜面勾配";
		fieldType[fieldLoc]='N';
		fieldLength[fieldLoc]=4;
		fieldDecimalCount[fieldLoc]=1;

		// D斜面方位
		fieldLoc++;
		fieldNames[fieldLoc]="D斜面方位";
		fieldType[fieldLoc]='N';
		fieldLength[fieldLoc]=5;
		fieldDecimalCount[fieldLoc]=1;

		shpDataNew=new SHPData(13,fileShp.getName(),fileShp.getAbsolutePath(),fieldNames,fieldType,fieldLength,fieldDecimalCount,
			byteOfPositionBefore,colOfPositionBefore,landReport);

		shpDataNew.setEditable();
		return shpDataNew;
	}
	
	private void addRecordFlow(
		double xt1,	double yt1,	double alt1,
		double xt2,	double yt2,	double alt2,							
	double[] directionAltitude2,SHPData shpData){
		// One record per cell that has a flow direction: a two-vertex segment from the cell centre
		// to the neighbour centre chosen by the D aspect, each vertex carrying its elevation as z,
		// with both D values formatted to one decimal.
		LandReport landReport=appMediator.getLandReport(); 

		SHPRecord newRecord=shpData.createNewRecord();
		// 属性表
		newRecord.setAttributeMisc("D斜面勾配",Fmt.fmt(directionAltitude2[0],1),landReport);	// D斜面勾配
		newRecord.setAttributeMisc("D斜面方位",Fmt.fmt(directionAltitude2[1],1),landReport);	// D斜面方位
		
		// 線分追加
		Polyline3d newPolyline3d=new Polyline3d(2);
		newPolyline3d.add(xt1,yt1,alt1);
		newPolyline3d.add(xt2,yt2,alt2);
		SHPPolyline shpPolyline=new SHPPolyline(newPolyline3d,false,false,newRecord);
		newRecord.addElement(shpPolyline);
		
		// レコードを追加
		shpData.addRecord(newRecord);
	}	
}
