/*
 * Drapes the 2D vector data of every loaded DM, SLM and GSI data set onto the first TIN tile, then
 * rebuilds each data set's 3D scene from the draped results. The menu action checks that there is
 * data and a TIN, shows an options dialog, and then runs the work on a new thread, with a wait
 * cursor and a report of counts. The tile returns draped lines through addPolyline, so processOne
 * must set the current class code and exactly one current data field before each processTo3DMulti
 * call. Old mappings are cleared at the start of each processOne, and each scene is rebuilt from
 * scratch.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.gsi.GsiData;
import ixdefen.file.slm.SLMData;
import ixdefen.file.slm.SLMPublicFacility;
import ixdefen.file.slm.SLMRoad;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.loader.SLMScene;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class VectorMappingAction extends AbstractAction
								 implements PolylineProcessable {
	private static final long serialVersionUID = 1L;

//   Fields
	private static final String MENU_NAME = "ベクトルマッピング...";
	/**
	 * Also used by processScene for GSI lines, which are drawn without a color table.
	 */
	private static final int GSI_DM_CODE = 9999;  //GsiData の線描画に用いる種別コード
	
	private AppMediator appMediator;
	
	/**
	 * Set by processOne just before each processTo3DMulti call so the callbacks tag their results
	 * with the source element's code.
	 */
	private int currentClassCode;		//addPolyline() で生成する要素の種別コード
	/**
	 * During a processOne run, at most one of currentDmData, currentSlmData and currentGsiData is
	 * non-null; addPolyline picks its target from whichever one is set.
	 */
	private DMData currentDmData;
	private SLMData currentSlmData;
	private GsiData currentGsiData;
	/**
	 * The element counters are summed by processOne across every data set and read by process1 for
	 * the report.
	 */
	private int polylineCount;
	private int pointCount;
	private int arcCount;
	private int directionCount;
	private int annotationCount;
	/**
	 * Counts draped results that collapsed to a single point; these are counted whether or not a
	 * DMPoint is made from them.
	 */
	private int onePolyCount;
	
	/**
	 * Created on first use and then reused; it is re-initialized every time it is shown.
	 */
	private VectorMappingDialog vectorMappingDialog;
	
//   Constructor
	public VectorMappingAction(AppMediator appMediator) {
		super(MENU_NAME);
		this.appMediator = appMediator;
	}// end of VectorMappingAction constructor
	
//   AbstractAction method
	@Override
	public void actionPerformed(ActionEvent e) {
		//データ有無チェック (DMData か SLMData か GsiData が存在する)
		ArrayList aList1 = appMediator.getDmMediatorList();
		ArrayList aList2 = appMediator.getSlmMediatorList();
		ArrayList aList_gsi = appMediator.getGsiMediatorList();
		// Goes on only if at least one of the three mediator lists is non-null and non-empty;
		// otherwise it shows a message and returns.
		if ( ( aList1 != null && aList1.size() > 0 ) ||
			 ( aList2 != null && aList2.size() > 0 ) ||
			 ( aList_gsi != null && aList_gsi.size() > 0 ) ) {
			;
		}
		else {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
									"VectorMappingDialog", appMediator.getLandFrame() );
			return;
		}
		
		//TINデータ有無チェック
		if ( ! appMediator.hasMapTin(0) ) {
			OkHelpDialog.showDialog(MENU_NAME, "TINデータがありません",
									"VectorMappingDialog",  appMediator.getLandFrame() );
			return;
		}
		
		//オプションダイアログを表示
		LandFrame landFrame = appMediator.getLandFrame();
		if ( vectorMappingDialog == null ) {
			vectorMappingDialog = new VectorMappingDialog(MENU_NAME, appMediator);
			vectorMappingDialog.initialize();
			vectorMappingDialog.pack();
			vectorMappingDialog.setLocationToCenter(landFrame);
		}
		else {
			vectorMappingDialog.initialize();
		}
		vectorMappingDialog.setVisible(true);
		
		// Closing or cancelling the dialog ends the action before any data is changed.
		if ( ! vectorMappingDialog.isOK() ) return;
		
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		
		// 処理実行
		Runnable runnable = new Runnable() {
									@Override
									public void run() {
										process0();
									}
								};
		// The mapping runs off the event thread, so the action returns at once while process0
		// works in the background.
		new Thread(runnable).start();
		
	}//end of actionPerformed method
	
	//--------
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		// Saves the current cursor so the finally block can restore it after success, an
		// out-of-memory stop or any other throwable.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
		try {
			process1();
		}
		catch (OutOfMemoryError ex) {
			System.gc();  //メモリ不足時は、必ずgcをする
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING,
							"メモリ不足のためベクトルマッピング...が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cursor);
		}
	}//end of process0 method
	
	private void process1() {
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, "ベクトルマッピング...開始...");
		appMediator.messageToStatusbar("ベクトルマッピング...開始...");
		
		// All mapping and scene rebuilding happen here, before the redraw and the count report.
		process2();
		
		appMediator.updateDraw();
		performance.report(report);
		int optKeyType = AppOpt.getOptKeyType();
		// Option key types 4 and 9 to 13 report all five counters; 43 and every other value report
		// only the line count.
		switch ( optKeyType ) {
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				report.report(Reportable.REPORT, "面・線の数: " + polylineCount);
				report.report(Reportable.REPORT, "点の数: " + pointCount);
				report.report(Reportable.REPORT, "円・円弧の数: " + arcCount);
				report.report(Reportable.REPORT, "方向の数: " + directionCount);
				report.report(Reportable.REPORT, "注記の数: " + annotationCount);
				break;
			case 43:
				report.report(Reportable.REPORT, "線の数: " + polylineCount);
				break;
			default:
				report.report(Reportable.REPORT, "線の数: " + polylineCount);
				break;
		}
		report.report(Reportable.REPORT, "ベクトルマッピング...終了");
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true) );
		appMediator.messageToStatusbar("ベクトルマッピング...終了");
		appMediator.showReportLastRow();
	}//end of process1 method
	
	//--------
	public void process2() {
		TriPointTile triTile = appMediator.getTriPointTile(0);
		// With no tile, the method logs and returns before any data is cleared, so the existing
		// mappings and scenes stay as they were.
		if ( triTile == null ) {
			Chk.wrt("VectorMappingAction::process2 null triPointTile");
			return;
		}
		
		triTile.set3DPolylineDestination(this);  //triTile.processTo3DMulti() の出力先: addPolyline()
		
		int count;
		ArrayList aList = appMediator.getDmMediatorList();
		count = aList.size();
		for (int i = 0; i < count; i++) {
			DMMediator dmMediator = (DMMediator)aList.get(i);
			processOne( dmMediator.getDmData(), triTile );
		}
		ArrayList aList2 = appMediator.getSlmMediatorList();  //SlmMediator
		count = aList2.size();
		for (int i = 0; i < count; i++) {
			SLMMediator slmMediator = (SLMMediator)aList2.get(i);
			processOne( slmMediator.getSlmData(), triTile );
		}
		ArrayList aList_gsi = appMediator.getGsiMediatorList();  //GsiMediator
		count = aList_gsi.size();
		for (int i = 0; i < count; i++) {
			GsiMediator gsiMediator = (GsiMediator)aList_gsi.get(i);
			processOne( gsiMediator.getGsiData(), triTile );
		}
		
		//Scene table の更新
		count = aList.size();
		for (int i = 0; i < count; i++) {
			DMMediator dmMediator = (DMMediator)aList.get(i);
			processScene( dmMediator.getDmData(), dmMediator.getDmScene() );
		}
		count = aList2.size();
		for (int i = 0; i < count; i++) {
			SLMMediator slmMediator = (SLMMediator)aList2.get(i);
			processScene( slmMediator.getSlmData(), slmMediator.getSlmScene() );
		}
		count = aList_gsi.size();
		for (int i = 0; i < count; i++) {
			GsiMediator gsiMediator = (GsiMediator)aList_gsi.get(i);
			processScene( gsiMediator.getGsiData(), gsiMediator.getDmScene() );
		}
		
		//注記の標高更新
		count = aList.size();
		for (int i = 0; i < count; i++) {
			DMMediator dmMediator = (DMMediator)aList.get(i);
			ArrayList aList_annot = dmMediator.getDmData().getAnnotation1dList();
			appMediator.updateAnnotationListElevation(aList_annot);
		}
		
		// Unhooks this object so later processTo3DMulti calls made elsewhere do not land in
		// addPolyline.
		triTile.set3DPolylineDestination(null);
		
	}//end of process2 method
	
	/**
	 * Drapes one DM data set: it fills the OnTin lists through addPolyline callbacks and direct
	 * add calls, and returns with currentDmData cleared.
	 */
	private void processOne(DMData dmData, TriPointTile triTile) {
		currentDmData = dmData;
		
		// Discards the previous mapping so that running the action again does not add duplicates
		// to the OnTin lists.
		dmData.clear1dData();  //旧マッピング破棄
		
		int mapLevel = dmData.getMapLevel();
		ArrayList[][] symbolArray = appMediator.getSymbolList(mapLevel);
		
		//set polyline (polygon) vector --------------------
		DMPolyline dmPolyline;
		ArrayList aList = dmData.getPolyline2dList();
		int count = aList.size();
		for (int i = 0; i < count; i++) {
			dmPolyline = (DMPolyline)aList.get(i);
			currentClassCode = dmPolyline.getClassCode();
			int npoints = dmPolyline.getCount();
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			// The return value is added to the line count, while the draped pieces themselves come
			// back through addPolyline as DMPolyline or, for one-point results, as DMPoint.
			polylineCount += triTile.processTo3DMulti(npoints, x, y, null);
		}
		ArrayList aList2 = dmData.getPolyline3dList();
		int count2 = aList2.size();
		for (int i = 0; i < count2; i++) {
			dmPolyline = (DMPolyline)aList2.get(i);
			// 3D polylines whose elevation is already defined are skipped; only those with
			// undefined elevation are draped.
			if ( dmPolyline.isUndefElevation() ) {
				currentClassCode = dmPolyline.getClassCode();
				int npoints = dmPolyline.getCount();
				double[] x = dmPolyline.getX();
				double[] y = dmPolyline.getY();
				polylineCount += triTile.processTo3DMulti(npoints, x, y, null);
			}
		}
		
		//set point vector --------------------
		Point3d point3d = new Point3d();
		DMPoint dmPoint;
		ArrayList aList_point = dmData.getPoint2dList();
		int count_point = aList_point.size();
		for (int i = 0; i < count_point; i++) {
			dmPoint = (DMPoint)aList_point.get(i);
			String elementRecord = dmPoint.getElementRecord();
			point3d.x = dmPoint.getCoordX();
			point3d.y = dmPoint.getCoordY();
			if ( triTile.getElevationOnTin(point3d) ) {
				Polyline2d[] symbolPolyline =
					DMInfo.getPointSymbol( dmPoint.getClassCode(), dmPoint.getFigureKind(),
										mapLevel, symbolArray );
				DMPoint newPoint = new DMPoint( elementRecord, dmPoint.getClassCode(),
												point3d.x, point3d.y, point3d.z, true,
												symbolPolyline, dmData );
				// The new point takes its symbol geometry from the source point as well as from
				// the looked-up symbol.
				newPoint.setSymbolPolyline(dmPoint);
				dmData.addPointOnTin(newPoint);
				++pointCount;
			}
		}
		ArrayList aList_point2 = dmData.getPoint3dList();
		int count_point2 = aList_point2.size();
		for (int i = 0; i < count_point2; i++) {
			dmPoint = (DMPoint)aList_point2.get(i);
			if ( dmPoint.isUndefElevation() ) {
				String elementRecord = dmPoint.getElementRecord();
				point3d.x = dmPoint.getCoordX();
				point3d.y = dmPoint.getCoordY();
				if ( triTile.getElevationOnTin(point3d) ) {
					Polyline2d[] symbolPolyline =
						DMInfo.getPointSymbol( dmPoint.getClassCode(), dmPoint.getFigureKind(),
											mapLevel, symbolArray );
					DMPoint newPoint = new DMPoint( elementRecord, dmPoint.getClassCode(),
													point3d.x, point3d.y, point3d.z, true,
													symbolPolyline, dmData );
					newPoint.setSymbolPolyline(dmPoint);
					dmData.addPointOnTin(newPoint);
					++pointCount;
				}
			}
		}
		
		//set arc vector --------------------
		DMArc dmArc;
		ArrayList aList3 = dmData.getArcList();
		int count3 = aList3.size();
		for (int i = 0; i < count3; i++) {
			dmArc = (DMArc)aList3.get(i);
			//標高が定義済みの3D円弧は対象外
			if ( dmArc.is3D() && dmArc.isUndefElevation() == false )
				continue;
			currentClassCode = dmArc.getClassCode();
			// Arcs are draped as their approximating polyline, so the results arrive in
			// addPolyline as ordinary lines or points under the arc's class code.
			Polyline3d polyline3d = dmArc.getApproxPolyline();
			int npoints = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			arcCount += triTile.processTo3DMulti(npoints, x, y, null);
		}
		
		//set direction vector --------------------
		DMDirection dmDirection;
		ArrayList aList4 = dmData.getDirectionList();
		int count4 = aList4.size();
		for (int i = 0; i < count4; i++) {
			dmDirection = (DMDirection)aList4.get(i);
			// The same rule as for arcs: a 3D direction with a defined elevation keeps its data
			// and is not mapped.
			if ( dmDirection.is3D() && dmDirection.isUndefElevation() == false )
				continue;
			currentClassCode = dmDirection.getClassCode();
			point3d.x = dmDirection.getCoordX();
			point3d.y = dmDirection.getCoordY();
			if ( triTile.getElevationOnTin(point3d) ) {
				//add on TIN
				double[] dataX = dmDirection.getDataX();  //Don't modify !
				double[] dataY = dmDirection.getDataY();  //   "
				double[] dataZ = dmDirection.getDataZ();  //   "
				int length = dataX.length;
				double[] x = new double[length];
				double[] y = new double[length];
				double[] z = new double[length];
				for (int j = 0; j < length; j++) {  //copy to modify
					x[j] = dataX[j];
					y[j] = dataY[j];
					z[j] = dataZ[j];
				}
				Polyline2d[] symbolPolyline =
					DMInfo.getPointSymbol(dmDirection.getClassCode(), dmDirection.getFigureKind(),
										mapLevel, symbolArray);
				// The new direction is placed at the TIN elevation of its reference coordinate and
				// gets its own copies of the data arrays, so the source direction's arrays stay
				// untouched.
				DMDirection node = new DMDirection( dmDirection.getElementRecord(), dmDirection.getCoordRecord(), dmDirection.getClassCode(),
												point3d.x, point3d.y, point3d.z,
												x, y, z, true,  //3D
												symbolPolyline, dmData );
				node.setSymbolPolyline(dmDirection);
				dmData.addDirectionOnTin(node);
				++directionCount;
			}
		}
		
		//set annotation vector --------------------
		Point2d point2d = new Point2d();
		DMAnnotation dmAnnotation;
		ArrayList aList5 = dmData.getAnnotation2dList();
		int count5 = aList5.size();
		for (int i = 0; i < count5; i++) {
			dmAnnotation = (DMAnnotation)aList5.get(i);
			point3d.x = dmAnnotation.getCoordX();
			point3d.y = dmAnnotation.getCoordY();
			// An annotation is mapped only when its reference coordinate lies on the TIN; if it
			// does not, the annotation is dropped even if some of its other positions lie on the
			// TIN.
			if ( triTile.getElevationOnTin(point3d) ) {
				//すべてのアノテーション位置をTIN上に投影した最大の標高値を取得する。
				double max = point3d.z;
				// Checks positions 1 to 4 and keeps the highest z of those that are on the TIN;
				// for example, a reference z of 10.0 and positions giving 12.5, off TIN, 11.0 and
				// 9.0 yield 12.5.
				for (int j = 1; j < 5; j++) {
					dmAnnotation.getCoord(j, point2d);
					point3d.x = point2d.x;
					point3d.y = point2d.y;
					if ( triTile.getElevationOnTin(point3d) ) {
						if ( point3d.z > max ) max = point3d.z;
					}
				}
				// The source annotation is cloned, so only the OnTin copy gets the new z.
				DMAnnotation newAnnotation = (DMAnnotation)dmAnnotation.clone();
				newAnnotation.setZ(max);
				dmData.addAnnotationOnTin(newAnnotation);
				++annotationCount;
			}
		}
		
		currentDmData = null;
		
	}//end of processOne method (DMData dmData) 
	
	
	/**
	 * Bands and roads are draped through the same callback path with the class code left
	 * unchanged. Facilities are updated in place: one that lies off the TIN keeps its old
	 * elevation, and facilities are not counted.
	 */
	private void processOne(SLMData slmData, TriPointTile triTile) {
		currentSlmData = slmData;
		
		slmData.clear1dData();  //旧マッピング破棄
		
		//set polyline (band) vector --------------------
		Polyline2d[] band = slmData.getPolyline2dArray();
		if ( band != null ) {
			for (int i = 0; i < band.length; i++) {
				polylineCount += triTile.processTo3DMulti(
									band[i].size(), band[i].getX(), band[i].getY(), null);
			}
		}
		
		//set road vector --------------------
		SLMRoad[] road = slmData.getArrayRoad();
		if ( road != null ) {
			for (int i = 0; i < road.length; i++) {
				polylineCount += triTile.processTo3DMulti(
									road[i].size(), road[i].getX(), road[i].getY(), null);
			}
		}
		
		//set public facility point vector --------------------
		Point3d point3d = new Point3d();
		SLMPublicFacility[] facility = slmData.getArrayPublicFacility();
		if ( facility != null ) {
			for (int i = 0; i < facility.length; i++) {
				point3d.x = facility[i].getCoordX();
				point3d.y = facility[i].getCoordY();
				if ( triTile.getElevationOnTin(point3d) ) {
					facility[i].setElevation( point3d.z );
				}
			}
		}
		
		currentSlmData = null;
		
	}//end of processOne method (SLMData slmData)
	
	/**
	 * Each GSI arc is draped as a plain polyline; the one-point results are only counted in
	 * addPolyline.
	 */
	private void processOne(GsiData gsiData, TriPointTile triTile) {
		currentGsiData = gsiData;
		
		gsiData.clear1dData();  //旧マッピング破棄
		
		ArrayList aList_arc = gsiData.getArcList();
		int count_arc = aList_arc.size();
		for (int i = 0; i < count_arc; i++) {
			Polyline2d polyline2d = (Polyline2d)aList_arc.get(i);
			polylineCount += triTile.processTo3DMulti(
								polyline2d.npoints, polyline2d.xpoints, polyline2d.ypoints, null);
		}
		
		currentGsiData = null;
		
	}//end of processOne method (GsiData gsiData)
	
	//Scene table の更新
	private void processScene(DMData dmData, DMScene dmScene) {
		DMColorTable colorTable = dmData.getDmColorTable();
		Vector3d offset = appMediator.getOffsetVector();
		dmScene.attachBranch1d(false);
		dmScene.remove1dGeometry();
		ArrayList aList;
		int count;
		
		aList = dmData.getPolyline1dList();  //+OnTin
		count = aList.size();
		for (int i = 0; i < count; i++) {
			DMPolyline node = (DMPolyline)aList.get(i);
			dmScene.addPolyline( node.getCount(), node.getX(), node.getY(), node.getZ(),
								 0.0,
								 node.getClassCode(), 1,
								 node.getHiddenKind() != 0,
								 colorTable, offset );
		}
		
		aList = dmData.getPoint1dList();
		count = aList.size();
		for (int i = 0; i < count; i++) {
			DMPoint node = (DMPoint)aList.get(i);
			dmScene.addPoint( node.getCoordX(), node.getCoordY(), node.getCoordZ(),
							  0.0,
							  node.getClassCode(), 1, colorTable,
							  offset );
			
			Polyline3d[] symbolPolyline = node.getSymbolPolyline3D();
			if ( symbolPolyline != null )
				dmScene.addSymbol( symbolPolyline, node.getClassCode(),
								   1, colorTable );
		}
		aList = dmData.getDirection1dList();
		count = aList.size();
		for (int i = 0; i < count; i++) {
			DMDirection node = (DMDirection)aList.get(i);
			dmScene.addPoint( node.getCoordX(), node.getCoordY(), node.getCoordZ(),
							  0.0,
							  node.getClassCode(), 1, colorTable,
							  offset );
			
			Polyline3d[] symbolPolyline = node.getSymbolPolylines(true);
			if ( symbolPolyline != null )
				dmScene.addSymbol( symbolPolyline, node.getClassCode(),
								   1, colorTable );
		}
		aList = dmData.getAnnotation1dList();  //リスト一括追加
		// The whole annotation list is added in one call, with the fixed value 19 passed as the
		// second argument.
		dmScene.addAnnotation( aList, 19, colorTable, offset );
		
		dmScene.attachBranch1d(true);
		
	}//end of processScene method (DMData dmData, DMScene dmScene)
	
	/**
	 * Same rebuild pattern as for DM, but on the mid group and with draped bands and roads only;
	 * facility elevations are not drawn here.
	 */
	private void processScene(SLMData slmData, SLMScene slmScene) {
		Vector3d offset = appMediator.getOffsetVector();
		
		slmScene.attachMidGroup(false);
		slmScene.remove1dGeometry();
		//set polyline (band) vector --------------------
		ArrayList aList = slmData.getPolyline1dList();  //+OnTin
		int count = aList.size();
		for (int i = 0; i < count; i++) {
			slmScene.addPolyline( (Polyline3d)aList.get(i), offset, true );
		}
		slmScene.attachMidGroup(true);
		
	}//end of processScene method (SlmData slmData, SLMScene slmScene)
	
	/**
	 * Draws every GSI line with GSI_DM_CODE and a null color table, never hidden. Unlike the other
	 * two rebuilds, it finishes with an explicit updateDraw on the scene.
	 */
	private void processScene(GsiData gsiData, DMScene dmScene) {
		Vector3d offset = appMediator.getOffsetVector();
		dmScene.attachBranch1d(false);
		dmScene.remove1dGeometry();
		
		//colorTable なしで描画する
		DMColorTable colorTable = null;
		
		ArrayList aList = gsiData.getPolyline1dList();  //+OnTin
		int count = aList.size();
		for (int i = 0; i < count; i++) {
			Polyline3d node = (Polyline3d)aList.get(i);
			dmScene.addPolyline( node.npoints, node.xpoints, node.ypoints, node.zpoints,
								 0.0,
								 GSI_DM_CODE, 1, false, colorTable, offset );
		}
		dmScene.attachBranch1d(true);
		//表示更新
		dmScene.updateDraw(offset);
		
	}//end of processScene method (GsiData gsiData, DMScene dmScene)
	
	@Override
	public void addPolyline(Polyline3d polyline3d, Object data) {
		if ( currentDmData != null ) {  //subject の DMData
			if ( polyline3d.size() == 1 ) {
				DMPoint dmPoint = new DMPoint(null, currentClassCode,
											  polyline3d.xpoints[0], polyline3d.ypoints[0],
											  polyline3d.zpoints[0], true, null, currentDmData);
				currentDmData.addPointOnTin(dmPoint);
				++onePolyCount;  //1点のみの結果の件数
			}
			else {
				DMPolyline dmPolyline = new DMPolyline(null, currentClassCode, polyline3d, true, currentDmData);
				currentDmData.addPolylineOnTin(dmPolyline);
			}
		}
		else if ( currentSlmData != null ) {  //subject の SLMData
			if ( polyline3d.size() == 1 ) {
				++onePolyCount;  //1点のみの結果の件数
			}
			else {
				currentSlmData.addPolylineOnTin(polyline3d);
			}
		}
		else if ( currentGsiData != null ) {  //subject の GsiData
			if ( polyline3d.size() == 1 ) {
				++onePolyCount;  //1点のみの結果の件数
			}
			else {
				currentGsiData.addPolylineOnTin(polyline3d);
			}
		}
		else {
			ErrorLog.println("VectorMappingAction::addPolyline null current data");
		}
	}//end of addPolyline method
	
}//end of VectorMappingAction class
