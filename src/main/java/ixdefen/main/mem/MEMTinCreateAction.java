/*
 * Builds one TIN from all loaded 50 m mesh elevation datasets. actionPerformed checks that
 * MEMMediators exist and asks for confirmation. It then prepares a TINCreateInfo, calls deleteTIN
 * for index 0 and starts a worker thread. process0 adds a wait cursor and OutOfMemoryError
 * handling, and process1 adds start and end reports. process2 merges the datasets' extents and
 * point counts, feeds the points to a TINCreator, triangulates into a TriPointTile under a
 * progress monitor, and passes the tile to addSceneGraph. addSceneGraph builds a TINScene,
 * attaches it, and registers a TINMediator and a tree node at index 0.
 */
package ixdefen.main.mem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.mem.MEMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Coordinate;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/** 数値地図50ｍメッシュ(標高)から TIN を作成します。
 * 
 */
public class MEMTinCreateAction extends AbstractAction {

	public static final String MENU_NAME = "TIN作成 数値地図50mメッシュ(標高)";
	
	private AppMediator _appMediator;
	
	private static final int POLYGON_PER_TILE = 1000;
	
	public MEMTinCreateAction(AppMediator appMediator){
		super(MENU_NAME+"...");
		_appMediator = appMediator;
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		LandReport r = _appMediator.getLandReport();
		
		// MEMデータない
		ArrayList memMediatorList = _appMediator.getMemMediatorList();
		// A null or empty list means no mesh file has been read; the action stops before any
		// thread starts.
		if(memMediatorList == null || memMediatorList.size()==0){
			_appMediator.showWarningDialog(MENU_NAME,"数値地図50mメッシュ(標高)データがありません");
			return;
		}
		
		if(_appMediator.showConfirmDialog(
				MENU_NAME,
				"数値地図50mメッシュ(標高)データからTINを作成します") ==false){
			return;
		}
		
		final TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		
		_appMediator.messageToStatusbar(null);
		// Runs on the calling thread before the worker starts; addSceneGraph later adds the new
		// TIN at the same index 0.
		_appMediator.deleteTIN(0,null,1);
		// 報告パネルを表示
		_appMediator.popReportPanel();
		
		// 開始
		final Runnable rb = new Runnable() {
			public void run() {
				process0(tinCreateInfo);
			}
		};
		Thread t = new Thread(rb);
		t.start();
		
		return;
		
	}
	
	/** 別スレッドで実行され、作業中は待機カーソルを表示します。
	 * @param tinCreateInfo
	 */
	private void process0(TINCreateInfo tinCreateInfo) {
	
		// 作業カーソル
		LandFrame landFrame = _appMediator.getLandFrame();
		Cursor originalCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Only OutOfMemoryError is caught. Any other exception ends the thread, but the finally
		// block still restores the cursor.
		try{	
			// 作業
			process1(tinCreateInfo);
		}catch(OutOfMemoryError error){
			System.gc();
			LandReport r = _appMediator.getLandReport();
			r.report(Reportable.WARNING,"メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			r.report(Reportable.SEPARATOR,null);
			_appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			landFrame.setCursor(originalCursor);
		}
				
		return;
	}
	
	private void process1(TINCreateInfo tinCreateInfo) {
		
		Performance performance = new Performance();
		
		LandReport r = _appMediator.getLandReport();
		
		// 報告
		r.report(Reportable.REPORT,MENU_NAME+"開始...");
		_appMediator.messageToStatusbar(MENU_NAME+"開始...");
		
		// The boolean result is ignored, so the end reports appear whether or not a TIN was built.
		process2(tinCreateInfo);
		
		// 報告
		performance.report(r);
		r.report(Reportable.REPORT,MENU_NAME+"終了");
		r.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
		_appMediator.messageToStatusbar(MENU_NAME+"終了");
		
		// 報告パネルを見せる
		_appMediator.showReportLastRow();
		
		return;
	}
	
	private boolean process2(TINCreateInfo tinCreateInfo) {
		
		LandReport r = _appMediator.getLandReport();
		
		ArrayList memMediatorList = _appMediator.getMemMediatorList();
		// Despite its name, this is the number of datasets; each loop below makes one pass per
		// mediator on this same thread.
		int numberOfThread = memMediatorList.size();
		
		// 世界測地系
	    int sysNumber = 0;
	    switch(AppOpt.getOptKeyType()){
	    case 13:
	    	sysNumber = Coordinate.getSystemNumber(); // 世界測地系の平面直角座標の系番号
	    	break;
	    }
	    
		int sumPointCount = 0;
		Rect3d boundingBox = new Rect3d();
		// The first pass sizes the creator before any points are sent. Example: datasets with 1000
		// and 800 valid points give sumPointCount 1800 and one box covering both.
		for(int i=0; i<numberOfThread; i++){
			MEMData memData = ((MEMMediator)memMediatorList.get(i)).getMemData();
			if(sysNumber > 0){
				boundingBox.union(memData.getBoundingBoxXY(sysNumber));
			}else{
				boundingBox.union(memData.getXYRect3d());
			}
			sumPointCount = sumPointCount + memData.getValidCount();
		}
		// At least three points are needed to form a triangle.
		if(sumPointCount < 3){
			r.report(Reportable.WARNING,"3次元の点の数が"+sumPointCount+"なので、TINを作成する事ができません");
			r.report(Reportable.SEPARATOR,null);
			return false;
		}
		// Height is dropped because triangulation works in the XY plane.
		Rect2d boundingBox2d = new Rect2d(boundingBox.minX,boundingBox.minY,boundingBox.maxX,boundingBox.maxY);
		
		// TINCreator
		TINCreator tinCreator = new TINCreator(boundingBox2d,sumPointCount,tinCreateInfo);
		// Uses the same coordinate choice as the bounding box, so the points fall inside the area
		// given to the creator.
		for(int i=0; i<numberOfThread; i++){
			MEMData memData = ((MEMMediator)memMediatorList.get(i)).getMemData();
			if(sysNumber > 0){
				memData.sendPointToProcessor(sysNumber,tinCreator);				
			}else{
				memData.sendPointToProcessor(tinCreator);
			}
		}
	    
		int numberOfPointCandidate; // tinCreator.getPointCount()と一致するはず
		
		// Checked again because the creator's accepted count can differ from the summed valid
		// count.
		numberOfPointCandidate = tinCreator.getPointCount();
		if(numberOfPointCandidate < 3){
			r.report(Reportable.WARNING,"TINの頂点となる点の数が "+numberOfPointCandidate+" 個なので、TINを作成する事ができません");
			r.report(Reportable.SEPARATOR,null);
			return false;
		}
		r.report(Reportable.REPORT,"頂点の数: "+numberOfPointCandidate);
		
		// Runs after every point has been sent, and before the side count is read and createTIN is
		// called.
		tinCreator.setUp();
		r.report(Reportable.REPORT,"線分の数: "+tinCreator.getSideCount());
		
		// モニター
		LandFrame landFrame = _appMediator.getLandFrame();
		// The monitor watches tinCreator; a cancel made there shows up below through isCanceled.
		Monitor monitor = new Monitor(tinCreator,MENU_NAME);
		monitor.spawn(landFrame);
		
		// TIN
		TriPointTile triPointTile = new TriPointTile(boundingBox2d,sumPointCount*2,POLYGON_PER_TILE);
		
		// create
		if(tinCreator.createTIN(triPointTile) == false){
			if(tinCreator.isCanceled()){
				r.report(Reportable.WARNING,"TIN作成がキャンセルされました");				
			}else{
				r.report(Reportable.WARNING,"TIN作成に失敗しました");
			}
			return false;
		}
		
		tinCreator.delete();
		
		r.report(Reportable.REPORT,"三角ポリゴンの数: "+triPointTile.size());
		// Codes 0, 35 and 34 are always reported; codes 36 and 37 are reported only when their
		// count is positive.
		r.report(Reportable.REPORT," 三角ポリゴンの数(水平): "+triPointTile.getCount(0));
		r.report(Reportable.REPORT," 三角ポリゴンの数(斜め): "+triPointTile.getCount(35));
		r.report(Reportable.REPORT," 三角ポリゴンの数(垂直): "+triPointTile.getCount(34));
		int count = triPointTile.getCount(36);
		if(count > 0){
			r.report(Reportable.REPORT," 三角ポリゴンの数(線に縮退): "+count);
		}
		count = triPointTile.getCount(37);
		if(count > 0){
			r.report(Reportable.REPORT," 三角ポリゴンの数(点に縮退): "+count);
		}
		
		// Called after counting and before the lists are read for display.
		triPointTile.endAdd();
		
		// 表示
		addSceneGraph(triPointTile,_appMediator);
		
		return true;
	}
	
	/**
	 * 
	 * @param tile
	 * @param appMediator
	 */
	public static void addSceneGraph(TriPointTile tile,AppMediator appMediator){
		
		Vector3d offsetVector = appMediator.getOffsetVector();
		
		// 表示
		TINScene scene = new TINScene();
		// Only lists 0 to 35 are drawn, so triangles counted under codes 36 and 37 are not added
		// to the scene. Null or empty lists are skipped.
		for(int i=0; i<36; i++){
			ArrayList list = tile.getTriPointList(i);
			if(list == null || list.size()==0) continue;
			scene.addTriPoint(list,i,0,offsetVector);
		}
		scene.setVisible(true);
		// Compiled once every list is in and visibility is set, before being attached to the
		// TrunkScene.
		scene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(scene.getSceneGroup());

		// TIN Mediator
		int operatorCode = TINMediator.getOffsetCode(scene.getElevOffset());
		TINMediator tinMediator = new TINMediator(tile,scene,1,"地図から作成",null,appMediator);
		appMediator.addTinMediator(0,tinMediator);
		
		// TINノード
		DataManager dataManager = appMediator.getDataManager();
		// Uses index 0, matching addTinMediator above.
		dataManager.addTinNode(0,  tinMediator.createOperatoinTree(0,dataManager.getDefaultTreeModel(),operatorCode,false));
			
		return;
	}

}
