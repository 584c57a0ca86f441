/*
 * Runs a set of geometry checks over the polygon shapefile data held by the application mediator
 * and collects each finding into one CheckInfo list. An action handler confirms that polygon data
 * exists, shows an options dialog, and then starts a worker thread. The worker runs each check the
 * dialog has enabled, in a fixed order, and reports a count per check. Each check has a level-0
 * method that loops over the data sets and writes the summary, a level-1 method that loops over
 * rings or records, and sometimes deeper helpers for the geometry. All checks share the
 * consecutive counter and the progress fields inherited from MeasurableAction, which the progress
 * monitor reads.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.TextPlacing;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPCheckPolygonAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_POLYGON_CHECK= "ポリゴンチェック";
	public static final String MENU_NAME_SHAPE_POLYGON_CHECK= "シェープ ポリゴンチェック";


	private AppMediator appMediator;
	private String menuName;
	private SHPCheckPolygonDialog shpCheckPolygonDialog;
	/**
	 * Count of findings for the check now running; each level-0 check method resets it to zero,
	 * its helpers increment it, and it becomes both the finding number and the total in the
	 * summary line.
	 */
	private int consecutive;
	
	public SHPCheckPolygonAction(String menuName, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * Opens the report panel, stops with a help dialog if no data set is polygon data, and
	 * otherwise shows the options dialog before handing the work to a background thread.
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		appMediator.popReportPanel();
		
		// ポリゴンSHPデータがあるか
		boolean polygonExists = false;
		SHPData shpDataArray[] = appMediator.getShpDataArray();
		if( shpDataArray != null ){
			for( int i = 0; i < shpDataArray.length; i++ ){
				if( shpDataArray[i].isPolygon() ){
					polygonExists = true;
					break;
				}
			}
		}

		LandFrame frame = appMediator.getLandFrame();
		if( ! polygonExists ){
			OkHelpDialog.showDialog(menuName, "ポリゴンのシェープデータがありません", 
					"SHPCheckPolygonDialog", frame);
			return;
		}

		// The dialog is built, sized and centred only on first use; later runs reuse it and only
		// call initialize again.
		if( shpCheckPolygonDialog == null ){
			shpCheckPolygonDialog = new SHPCheckPolygonDialog(menuName, appMediator );
	        shpCheckPolygonDialog.initialize();
			shpCheckPolygonDialog.pack();
			shpCheckPolygonDialog.setLocationToCenter(frame);
		}
		else{
			shpCheckPolygonDialog.initialize();
		}
        shpCheckPolygonDialog.show();
        
        // Cancelling the dialog ends the action here, before the status bar is cleared or any
        // thread is started.
        if( ! shpCheckPolygonDialog.isOK() ) return;

        appMediator.messageToStatusbar(null);
		
		spawn();
	}
	/**
	 * Runs the checks on a new thread so the calling thread is not blocked while large data sets
	 * are processed.
	 */
	private void spawn(){
		Runnable r = new Runnable(){
			public void run() {
				process0();
			}
		};
		new Thread(r).start();
	}
    /**
     * Shows a wait cursor and starts a MonitorMulti that is given this action, so it can follow
     * the measure fields the checks update.
     */
    private void process0(){
		LandFrame frame = appMediator.getLandFrame();
		Cursor saveCursor = frame.getCursor();
		frame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
		try{
			MonitorMulti monitor = new MonitorMulti(this, menuName);
			monitor.spawn(appMediator.getLandFrame());

			process1();
		}catch(OutOfMemoryError e){
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			// Runs on success and on failure, so the original cursor always comes back and
			// measureProcessDone tells the monitor that work has ended.
			frame.setCursor(saveCursor);
			measureProcessDone = true;
		}
	}
	private void process1(){
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		// One CheckInfo collects the findings of every enabled check in this run, so each check's
		// results are appended after those of the checks before it.
		CheckInfo checkInfo = new CheckInfo(100);
		process2(checkInfo);
		appMediator.updateDraw();

		performance.report(report);
		if( measureCanceled ){
			report.report( Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		report.report(Reportable.REPORT, menuName + "終了"); 
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar( menuName + "終了" );
		// Findings go to the mediator, and the coordinate list panel opens, only when the run was
		// not cancelled; the panel opens only if at least one finding exists.
		if(! measureCanceled ){
			appMediator.setCheckInfoChecked(checkInfo, menuName);
			if( checkInfo.size() > 0 ){
				appMediator.popCoordListPanelChecked();
			}
		}
		appMediator.showReportLastRow();
	}
	/**
	 * Runs the enabled checks in this fixed order: vertex count, open rings, zero area, inner
	 * rings outside the outer ring, overlapping inner rings, outer and inner edges lying along
	 * each other, self-intersection, detached parts, and listing of inner rings.
	 */
	private void process2(CheckInfo info){
		if( shpCheckPolygonDialog.isProcessNumber() ){
			processNumber0(info);
		}
		if( shpCheckPolygonDialog.isProcessOpen() ){
			processOpen0(info);
		}
		if( shpCheckPolygonDialog.isProcessArea() ){
			processArea0(info);
		}
		if( shpCheckPolygonDialog.isProcessOutInner() ){
			processOutInner0(info);
		}
		if( shpCheckPolygonDialog.isProcessInnerIntersection() ){
			processInnerIntersection0(info);
		}
		if( shpCheckPolygonDialog.isProcessAdjoining() ){
			processAdjoining0(info);
		}
		if( shpCheckPolygonDialog.isProcessIntersection() ){
			processIntersection0(info);
		}
		if( shpCheckPolygonDialog.isProcessSeparate() ){
			processSeparate0(info);
		}
		if( shpCheckPolygonDialog.isProcessHole() ){
			processListupHole0(info);
		}
	}
	//=========================
	//
	//       開いた図形
	//
	//=========================
	private void processOpen0(CheckInfo info){
		// Checks every polygon data set for rings whose last vertex is not at the first, then
		// reports the total as good news if it is zero and as a warning otherwise.
		measureString0 = "始点と終点が異なる座標";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processOpen1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS, "始点と終点が異なる座標のポリゴンはありません");
		}
		else{
			String s = "始点と終点が異なる座標のポリゴンの数=" + consecutive;
			report.report(Reportable.WARNING, s );
		}		
	}
	private void processOpen1(SHPData data, CheckInfo info){
		SHPPolyline polylineArray[] = data.getPolylineArray();
		if( polylineArray == null ) return;

		measureString1 = data.getFileName();
        measureCountAll = polylineArray.length;
		for( int i = 0; i < polylineArray.length; i++ ){
	        measureCountCurrent = i;

			// Closed rings are skipped, so only open rings reach the distance step.
			if( polylineArray[i].isClosed() ) continue;

	    	int n = polylineArray[i].getCount();
			double xa[] = polylineArray[i].getX();
			double ya[]  = polylineArray[i].getY();
			// Gap between the last and first vertex; for example dx=3 and dy=4 give a distance of
			// 5. This indexing needs at least one vertex.
			double dx = xa[n-1] - xa[0];
			double dy = ya[n-1] - ya[0];
			double distance = Math.sqrt( dx*dx + dy*dy);
			
			// The post-increment passes the count before this finding to AppOpt.hide, while the
			// message then shows the new count, so the first finding is labelled (1).
			AppOpt.hide(consecutive++);
			info.addInfo(
				"(" + consecutive + ") " + data.getFileName() + 
				" 始点と終点が異なる座標 距離=" + distance, 
				polylineArray[i], 
				polylineArray[i].getFirstPoint());
		}
	}
	//========================================
	//
	//       面積がゼロ
	//
	//========================================
	private void processArea0(CheckInfo info){
		measureString0 = "面積がゼロ";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processArea1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS, "面積がゼロのポリゴンはありません");
		}
		else{
			report.report(Reportable.WARNING, "面積がゼロのポリゴンの数=" + consecutive);
		}		
	}
	/**
	 * Flags closed rings whose 2D area is exactly 0.0; open rings are left to the open-ring check.
	 */
	private void processArea1(SHPData data, CheckInfo info){
		SHPPolyline polylineArray[] = data.getPolylineArray();
		if( polylineArray == null ) return;

		measureString1 = data.getFileName();
	    measureCountAll = polylineArray.length;
		for( int i = 0; i < polylineArray.length; i++ ){
		    measureCountCurrent = i;

			if( ! polylineArray[i].isClosed() ) continue;

			// An exact comparison, so a ring with a tiny nonzero area is not flagged.
			if( polylineArray[i].getArea2D() != 0.0d) continue;

	       	int n = polylineArray[i].getCount();

			AppOpt.hide(consecutive++);
			info.addInfo(
				"(" + consecutive + ") " + data.getFileName() + " 面積がゼロ ポリゴンの頂点数=" + n, 
				polylineArray[i], 
				polylineArray[i].getFirstPoint());
		}
	}
	//================================
	//
	//       n < 4
	//
	//================================
	private void processNumber0(CheckInfo info){
		measureString0 = "頂点数が３点以下";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processNumber1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS, "頂点数が３点以下のポリゴンはありません");
		}
		else{
			String s = "頂点数が３点以下のポリゴンの数=" + consecutive;
			report.report(Reportable.WARNING, s );
		}
	}
	/**
	 * Flags every ring with three or fewer vertices, open or closed; a ring such as A, B, A has
	 * three points and encloses no area.
	 */
	private void processNumber1(SHPData data, CheckInfo info){
		SHPPolyline polylineArray[] = data.getPolylineArray();
		if( polylineArray == null ) return;

		measureString1 = data.getFileName();
	    measureCountAll = polylineArray.length;
		for( int i = 0; i < polylineArray.length; i++ ){
		    measureCountCurrent = i;

			int n = polylineArray[i].getCount();
			if( n > 3 ) continue;

			AppOpt.hide(consecutive++);
			info.addInfo(
				"(" + consecutive + ") " + data.getFileName() + 
				" 頂点数が３点以下 ポリゴンの頂点数=" + n, 
				polylineArray[i], 
				polylineArray[i].getFirstPoint());
		}
	}
	//====================================
	//
	//       selfIntersect
	//
	//====================================
	private void processIntersection0(CheckInfo info){
		measureString0 = "自己交差";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processIntersection1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS, "自己交差があるのポリゴンのリングはありません");
		}
		else{
			report.report(Reportable.WARNING, "自己交差があるポリゴンのリングの数=" + consecutive);
		}
	}
	/**
	 * One list is reused for every ring in the data set; processIntersection2 clears it first, so
	 * reported points are only compared within one ring.
	 */
	private void processIntersection1(SHPData data, CheckInfo info){
		SHPPolyline polylineArray[] = data.getPolylineArray();
		if( polylineArray == null ) return;

		ArrayList list = new ArrayList(10);
		measureString1 = data.getFileName();
	    measureCountAll = polylineArray.length;
       	for( int i = 0; i < polylineArray.length; i++ ){
       	    measureCountCurrent = i;

        	processIntersection2(polylineArray[i], info, list);
		}
	}
	// 自己交差
	private void processIntersection2(SHPPolyline polyline, CheckInfo info, ArrayList list){
		list.clear();
		int n = polyline.getCount();
		// Rings with fewer than four points are skipped.
		if( n < 4 ){
			return;
		}
		double xa[] = polyline.getX();
		double ya[] = polyline.getY();
		double za[] = polyline.getZ();

		int n1 = 0, b1 = 0, e1 = 0, i;
		for( i = 1; i < n; i++, n1++ ){ //一方の線分を一つ先へ
			b1 = n1;
			e1 = i;
			// Segments of zero length, made by repeated vertices, are skipped as the first
			// segment.
			if( Geom2d.isSame( xa[b1], ya[b1], xa[e1], ya[e1]) )continue; //同じ頂点 なので次の区間

			int n2 = e1 + 1, b2 = 0, e2 = 0, j;
			// The inner loop starts with segment (e1+1, e1+2), so the segment sharing vertex e1
			// with the first segment is never tested. For example, with first segment (0,1), the
			// second segment starts at (2,3).
			for( j = e1+2; j < n; j++, n2++ ){ //交差判定の相手の線分を一つ先へ
				b2 = n2;
				e2 = j;
				if( Geom2d.isSame( xa[b2], ya[b2], xa[e2], ya[e2]) )continue; //同じ頂点 である
				// If vertex e1 is repeated at e1+1, the two segments still share a point, so that
				// pair is skipped.
				if( n2 == e1+1 ){ //次の線分の始点が前の線分の終点と同じ座標ならば
					if( Geom2d.isSame( xa[b2], ya[b2], xa[e1], ya[e1]) )continue; 
				}
				if( Geom2d.getIntersection( 
						xa[b1], ya[b1], 
						xa[e1], ya[e1],
						xa[b2], ya[b2], 
						xa[e2], ya[e2] )){ //交差する
					// getIntersection leaves its results in Geom2d static fields, so they are read
					// right after the call, before any other Geom2d call can overwrite them.
					double s = Geom2d.parameterS;
					double t = Geom2d.parameterT;
					// A hit at s=0 on the first segment and t=1 on the last segment is the ring's
					// closing vertex, where the first and last segments meet, and is not a
					// crossing.
					if( s == 0.0d && t == 1.0d && b1 == 0 && e2 == n-1 ){ //同じ線分
						continue;
					}
					double x = Geom2d.intersectionX;
					double y = Geom2d.intersectionY;
					//並んでいる線分や繋がっている線分の場合
					if( Geom2d.isTouchSelfPolygon( x, y, n, xa, ya, b1, b2 ) ){
						continue;
					}
					boolean intersected = false;
					// A point already in the list for this ring is not reported again, so two
					// crossings at the same spot count once.
					for( int k = 0; k < list.size(); k++ ){
						Point3d point = (Point3d)list.get(k);
						if( Geom2d.isSame(x, y, point.x, point.y) ){ //すでに報告済みなので
							intersected = true;
							break;
						}
					}
					if( ! intersected ){ //新規である
						// The z value is derived from the first segment's end elevations at
						// parameter s.
						double z = Geom3d.calcElevation( za[b1], za[e1], s );
						
						Point3d point = new Point3d(x, y, z);
						list.add(point);
						// When hide is true the finding keeps only its text; the geometry and
						// point are passed as null.
						boolean hide = AppOpt.hide(consecutive++);
						info.addInfo(
							"(" + consecutive + ") " + polyline.getFileName() + " 自己交差 " + Fmt.getCoord(point, hide),
							hide?null:polyline, 
							hide?null:point);
					}
				}
			}
		}
	}
	//=====================================
	//
	//       飛び地
	//
	//=====================================
	private void processSeparate0(CheckInfo info){
		measureString0 = "飛び地";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for(int i = 0; i < dataArray.length; i++){
			if( ! dataArray[i].isPolygon() )continue;

			processSeparate1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS,  "飛び地となっているレコードはありません");
		}
		else{
			report.report(Reportable.WARNING,  "飛び地となっているレコードの数=" + consecutive);
		}
	}
	/**
	 * Records with at least two live rings are turned into outer polygons; a record yielding more
	 * than one is reported once per part, and every part shares the same finding number.
	 */
	private void processSeparate1(SHPData data, CheckInfo info){
		SHPRecord shpRecord[] = data.getRecordArrayAlive();
		if( shpRecord == null )return;

		measureString1 = data.getFileName();
	    measureCountAll = shpRecord.length;
		for( int i = 0; i < shpRecord.length; i++ ){
		    measureCountCurrent = i;

			if( shpRecord[i].getShpElemsSizeAlive() < 2 )continue;

			PolygonOutside po[] = shpRecord[i].createPolygonOutside();
			// A null or empty result is written to the error log and the record is skipped instead
			// of counted.
			if( po == null || po.length == 0 ){
				ErrorLog.println("SHPCheckPolygonAction::processSeparete null polygonOutside");
				continue;
			}
			if( po.length == 1 )continue;

			boolean hide = AppOpt.hide(consecutive++);
			for( int j = 0; j < po.length; j++ ){
				Point3d point = po[j].getInsidePoint();
				Polyline3d polyline3d = po[j].createPolyline3d();
				info.addInfo(
					consecutive,
					data.getFileName() + 
					" 飛び地 " + (j+1) + "/" + po.length + 
					SHPApplicationUtil.getInfoString(shpRecord[i], hide),
					shpRecord[i].getFirstAliveElem(),
					point,
					polyline3d);
			}
		}
	}
	//========================================
	//
	//       外周の外側に出ている内周
	//
	//========================================
	private void processOutInner0(CheckInfo info){
		measureString0 = "外周の外側に出ている内周";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processOutInner1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS, "外周の外側に出ている内周はありません");
		}
		else{
			report.report(Reportable.WARNING, "外周の外側に出ている内周の数=" + consecutive);
		}
	}
	/**
	 * Within each record, splits rings by the sign of their 2D area (negative outer, positive
	 * inner, zero ignored) and finds what part of each inner ring lies outside all outer rings.
	 */
	private void processOutInner1(SHPData data, CheckInfo info){
		SHPRecord shpRecord[] = data.getRecordArrayAlive();
		if( shpRecord == null ) return;

		measureString1 = data.getFileName();
	    measureCountAll = shpRecord.length;
		for( int i = 0; i < shpRecord.length; i++ ){
		    measureCountCurrent = i;

		    SHPElem[] elem = shpRecord[i].getShpElemsAlive();
			if( elem == null || elem.length < 2 ) continue;

			ArrayList outer = new ArrayList(elem.length); //外周ポリゴンのリスト
			ArrayList inner = new ArrayList(elem.length); //内周ポリゴンのリスト
			for( int ii = 0; ii < elem.length; ii++ ){
				double area2D = ((SHPPolyline)elem[ii]).getArea2D();
				if( area2D < 0.0d ){ //外周
					outer.add(elem[ii]); 
				}
				else if( area2D > 0.0d ){ //内周
					inner.add(elem[ii]);
				}
			}
			// Records with no inner ring, or with no outer ring, have nothing to compare and are
			// skipped.
			if( inner.isEmpty() ){
				continue;
			}
			if( outer.isEmpty() ){
				continue;
			}
			int nOuter = outer.size();
			int nInner = inner.size();
			// 内周から反転した外周を引いて残る部分を外側に出ている部分とする
			for( int j = 0; j < nInner; j++ ){
				SHPPolyline innerPolyline = (SHPPolyline)inner.get(j);
				PolygonArea area = new PolygonArea();
				area.add( innerPolyline.getCount(), 
						innerPolyline.getX(), innerPolyline.getY() );
				for( int k = 0; k < nOuter; k++ ){
					SHPPolyline outerPolyline = (SHPPolyline)outer.get(k);
					Polyline3d outer3d = outerPolyline.createPolyline3d();
					// Reversing gives the outer ring the same positive-area orientation as the
					// inner ring added above, so the subtraction works in one orientation.
					outer3d.reverse();
					area.subtract( outer3d.size(), outer3d.getX(), outer3d.getY() );
				}
				Polyline3d p3[] = area.getPolyline3d();
				if( p3 != null ){
					for( int ii = 0; ii < p3.length; ii++ ){
						// Only remaining pieces with positive area are reported, so zero-area
						// pieces and pieces with the other orientation are ignored.
						if( p3[ii].getArea2D() <= 0.0d ) continue;
						
						boolean hide = AppOpt.hide(consecutive++);
						// The label point is computed inside the leftover piece, not on the inner
						// ring, so it marks where the overflow lies.
						Point3d point = TextPlacing.getInsidePoint( 
									p3[ii].size(), 
									p3[ii].getX(),
									p3[ii].getY(),
									p3[ii].getZ() );
							
						info.addInfo(
							consecutive,
							data.getFileName() +
							" 外周の外側に出ている内周" + 
							SHPApplicationUtil.getInfoString(shpRecord[i], hide),
							innerPolyline,
							hide?null:point,
							hide?null:p3[ii] );
					}
				}
			}
		}
	}
	//=====================================
	//
	//       内周と内周の重複
	//
	//======================================
	private void processInnerIntersection0(CheckInfo info){
		measureString0 = "内周と内周の重複";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processInnerIntersection1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS, "内周と内周の重複はありません");
		}
		else{
			report.report(Reportable.WARNING, "内周と内周の重複の数=" + consecutive);
		}
	}
	/**
	 * Intersects each pair of inner rings (positive area) within a record and reports each
	 * overlapping piece that has positive area.
	 */
	private void processInnerIntersection1(SHPData data, CheckInfo info){
		SHPRecord shpRecord[] = data.getRecordArrayAlive();
		if( shpRecord == null ) return;

		measureString1 = data.getFileName();
	    measureCountAll = shpRecord.length;
		for( int i = 0; i < shpRecord.length; i++ ){
		    measureCountCurrent = i;

	    	SHPElem[] elem = shpRecord[i].getShpElemsAlive();
			// Records with fewer than three live rings are skipped before inner rings are counted,
			// and the check below then skips records with fewer than two inner rings.
			if( elem == null || elem.length < 3 ) continue;

			ArrayList list = new ArrayList(elem.length);
			for( int ii = 0; ii < elem.length; ii++ ){
				double area2D = ((SHPPolyline)elem[ii]).getArea2D();
				if( area2D > 0.0d ){
					list.add( elem[ii] );
				}
			}
			int innerNum = list.size();
			if( innerNum < 2 )continue;

			// Each unordered pair is tested once; three inner rings give the pairs (0,1), (0,2)
			// and (1,2).
			for( int ii = 0; ii < innerNum-1; ii++ ){
				SHPPolyline polyline1 = (SHPPolyline)list.get(ii);
				for( int jj = ii+1; jj < innerNum; jj++ ){
					SHPPolyline polyline2 = (SHPPolyline)list.get(jj);
					// A new PolygonArea is built for each pair, so one intersection does not carry
					// into the next.
					PolygonArea pa = new PolygonArea();
					pa.add( polyline1.getCount(), 
							polyline1.getX(), polyline1.getY() );
					pa.intersect(
							polyline2.getCount(), 
							polyline2.getX(), polyline2.getY() );
					Polyline3d p[] = pa.getPolyline3d();
					if( p == null )continue;

					for( int k = 0; k < p.length; k++ ){
						if( p[k].getArea2D() <= 0.0d )continue;

						boolean hide = AppOpt.hide(consecutive++);
						Point3d point = TextPlacing.getInsidePoint( 
	   								p[k].size(), 
	   								p[k].getX(), 
	   								p[k].getY(), 
	   								p[k].getZ() );
						info.addInfo(
							consecutive, 
							data.getFileName() + 
							" 内周と内周の重複" + 
							SHPApplicationUtil.getInfoString(shpRecord[i], hide),
							polyline1,
							hide?null:point,
							hide?null:p[k] );
					}
				}
			}
		}
	}
	//====================================
	//
	//       外周と内周の線分の隣接
	//
	//====================================
	private void processAdjoining0(CheckInfo info){
		measureString0 = "外周と内周の線分の隣接";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processAdjoining1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS,  "外周と内周の線分の隣接はありません");
		}
		else{
			report.report(Reportable.WARNING,  "外周と内周の線分の隣接の数=" + consecutive);
		}
	}
	private void processAdjoining1(SHPData data, CheckInfo info){
		SHPRecord shpRecord[] = data.getRecordArrayAlive();
		if( shpRecord == null )return;

		measureString1 = data.getFileName();
		measureCountAll = shpRecord.length;
		for( int i = 0; i < shpRecord.length; i++ ){
	        measureCountCurrent = i;
			
			processAdjoining2(shpRecord[i], info);
		}
	}
	/**
	 * Pairs outer rings (negative area) with inner rings (positive area) in one record and sends
	 * each pair to processAdjoining3. The areas are computed once up front because the inner loop
	 * reads them again for each outer ring.
	 */
	private void processAdjoining2(SHPRecord shpRecord, CheckInfo info){
		SHPElem[] elem = shpRecord.getShpElemsAlive();
		if( elem == null || elem.length < 2 ) return;

		double[] area = new double[elem.length];
		for( int i = 0; i < elem.length; i++ ){
			SHPPolyline polyline = (SHPPolyline)elem[i];
			area[i] = polyline.getArea2D();
		}
		
		for( int i = 0; i < elem.length-1; i++ ){ //外周(=outside)側線分
			if( area[i] >= 0.0d )continue;

			SHPPolyline polyline1 = (SHPPolyline)elem[i];

			for( int j = 0; j < elem.length; j++ ){ //内周(=inside)側線分
				if( area[j] <= 0.0d )continue;

				SHPPolyline polyline2 = (SHPPolyline)elem[j];

				processAdjoining3(polyline1, polyline2, info);
			}
		}
	}
	/**
	 * Compares every segment of the outer ring with every segment of the inner ring and reports
	 * each overlapping stretch as a two-point polyline along the outer segment.
	 */
	private void processAdjoining3(
			SHPPolyline polyline1, SHPPolyline polyline2,  
			CheckInfo info){

		int num1 = polyline1.getCount();
		double xa1[] = polyline1.getX();
		double ya1[] = polyline1.getY();
		int num2 = polyline2.getCount();
		double xa2[] = polyline2.getX();
		double ya2[] = polyline2.getY();
		int b1 = 0, e1 = 0, b2 = 0, e2 = 0, i, j;

		for( i = 1, b1 = 0, e1 = 1; i < num1; i++, b1++, e1++ ){//外周側線分
			for( j = 1, b2 = 0, e2 = 1; j < num2; j++, b2++, e2++ ){ //内周側線分
				boolean overlap = Geom2d.getOverlap( 
						xa1[b1], ya1[b1], xa1[e1], ya1[e1],
						xa2[b2], ya2[b2], xa2[e2], ya2[e2], 
						false ); 
				if( !overlap ) continue; //重なっていない

				// s and t are parameters along the outer segment b1 to e1, taken from Geom2d
				// static fields set by getOverlap.
				double s = Geom2d.parameterS;
				double t = Geom2d.parameterT;
				
				// The midpoint parameter marks the finding; for example s=0.2 and t=0.6 give
				// p=0.4, 40% of the way along the segment.
				double p = (s + t)/2.0d; //中点を重複の代表点とする
				
				double[] za1 = polyline1.getZ();
				
				Polyline3d polyline = new Polyline3d(2);
				
				// The overlap is rebuilt by interpolating x and y at s and t. The z values are not
				// interpolated: the segment's start and end elevations are used, and the marker
				// point uses the end elevation.
				polyline.add( 
					xa1[b1] + (xa1[e1] - xa1[b1])*s, 
					ya1[b1] + (ya1[e1] - ya1[b1])*s, 
					za1[b1]);
				
				polyline.add( 
					xa1[b1] + (xa1[e1] - xa1[b1])*t, 
					ya1[b1] + (ya1[e1] - ya1[b1])*t, 
					za1[e1]);

				Point3d point = new Point3d( 
						xa1[b1] + (xa1[e1] - xa1[b1])*p,
						ya1[b1] + (ya1[e1] - ya1[b1])*p,
						za1[e1]);
				
				// Every overlapping pair of segments is its own finding, so one shared stretch
				// split across several vertices is counted more than once.
				boolean hide = AppOpt.hide(consecutive++);
				info.addInfo(
					consecutive,
					polyline1.getShpData().getFileName() + 
					" 外周と内周の線分の隣接" +
					SHPApplicationUtil.getInfoString((polyline1.getShpRecord()), hide),
					polyline1,
					hide?null:point,
					hide?null:polyline);
			}
		}
	}
	
	private void processListupHole0(CheckInfo info){
		measureString0 = "内周と内周の重複";
		consecutive = 0;
		SHPData dataArray[] = appMediator.getShpDataArray();
		for( int i = 0; i < dataArray.length; i++ ){
			if( ! dataArray[i].isPolygon() )continue;

			processListupHole1(dataArray[i], info);
		}
		LandReport report = appMediator.getLandReport();
		if( consecutive == 0 ){
			report.report(Reportable.GOODNEWS,  "内周(反時計回り,右回り)はありません");
		}
		else{
			report.report(Reportable.WARNING,  "内周(反時計回り,右回り)の数=" + consecutive);
		}
	}
	/**
	 * Lists every closed ring with positive 2D area, which this file treats as an inner ring, with
	 * its outline and a point placed inside it.
	 */
	private void processListupHole1(SHPData data, CheckInfo info){
		SHPRecord shpRecord[] = data.getRecordArrayAlive();
		if( shpRecord == null )return;

		measureString1 = data.getFileName();
	    measureCountAll = shpRecord.length;
		for( int i = 0; i < shpRecord.length; i++ ){
		    measureCountCurrent = i;

		    SHPElem elem[] = shpRecord[i].getShpElemsAlive();
		    if( elem == null ) continue ;

			for( int ii = 0; ii < elem.length; ii++ ){
				SHPPolyline polyline = (SHPPolyline)elem[ii];
				if( ! polyline.isClosed() )continue;

				// The negated test also skips rings whose area is NaN, not only those with zero or
				// negative area.
				if( ! (polyline.getArea2D() > 0.0d) ) continue;
				
				Polyline3d p3 = polyline.getPolyline3d();
				boolean hide = AppOpt.hide(consecutive++);
				Point3d insidePoint = TextPlacing.getInsidePoint(
						p3.size(),
						p3.getX(),
						p3.getY(),
						p3.getZ());
				info.addInfo(
					consecutive,
					data.getFileName() + 
					" 内周(反時計回り,右回り)" + 
					SHPApplicationUtil.getInfoString(shpRecord[i], hide), 
					polyline,
					hide?null:insidePoint,
					hide?null:p3);
			}
		}
	}

	
}
