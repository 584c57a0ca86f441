/*
 * Swing menu action that checks how upper lines (figure kind 11) and lower lines (figure kind 12)
 * relate within each classification code across every loaded DM file. actionPerformed counts both
 * kinds per code and shows a modal dialog for picking target codes, then runs the check under a
 * wait cursor. For each chosen code, checkMatch0 first flags open upper lines whose two ends do
 * not meet one common lower line. process2 then indexes that code's upper lines in a HoriChecker
 * and hands each crossing lower segment to process3, which records the contact. The
 * consecutiveNumber field is shared by these passes; it is reset per file and numbers each
 * recorded entry.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.RoundChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

// *******************************************************************
// * 上端線と下端線の接触
// *******************************************************************
public class DMUpperLowerAction extends AbstractAction{

	//メニューに表示する文字列。
	public static final String MENU_NAME = "上端線と下端線の接触";

	//上端線の「作図区分」の値
	private static final int FIGURE_UPPER = 11;
	//下端線の「作図区分」の値
	private static final int FIGURE_LOWER = 12;

	//RoundCheckerに渡す1辺上の分点数
	private int POINT_PER_TILE = 30;

	private AppMediator appMediator;
	/**
	 * Created on the first run and kept; later runs only re-initialize it with the new counts.
	 */
	private DMUpperLowerDialog dmUpperLowerDialog;

	/**
	 * Entry counter for the file being scanned: reset to 0 per file in checkMatch0 and process2,
	 * incremented per entry, and summed into pairCount after each file in process2.
	 */
	private int consecutiveNumber;

	// --------------------------------------------------------------------
	public DMUpperLowerAction(AppMediator appMediator){
		super("上端線と下端線の接触...");
		this.appMediator=appMediator;
	}

	// --------------------------------------------------------------------
	public void actionPerformed(ActionEvent e){

		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		// A null or empty file list ends the action before any dialog or report panel appears.
		if (dmMediatorList==null || dmMediatorList.size()<=0){
			appMediator.showWarningDialog("上端線と下端線の接触","データがありません");
			return;
		}
		int fileCount=dmMediatorList.size();

		//帳票パネルを最前面に表示する
		appMediator.popReportPanel();

		//上端線と下端線の個数を「分類コード」ごとにカウントする
		int[] upperCodeCount=new int[10000];
		// Indexed directly by classification code, so every code must lie in 0..9999. The same
		// arrays are handed to every file, so the counting calls share one set of arrays across
		// files.
		int[] lowerCodeCount=new int[10000];
		for (int i=0;i<fileCount;i++){
			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			dmData.getClassCodeCountPolyline(
				upperCodeCount,lowerCodeCount,true,true);
			dmData.getClassCodeCountAnnotation(
				upperCodeCount,lowerCodeCount);
		}

		//作図区分ごとに上端線と下端線の個数を数える
		int[] upperPairCount=new int[10000];
		int[] lowerPairCount=new int[10000];
		// Unlike the counts above, countCode counts polylines only, split by figure kind.
		countCode(upperPairCount,lowerPairCount);

		//どちらか片方がなければ０をセット
		for (int i=0;i<10000;i++){
			// Example: code 1234 with 3 upper polylines and no lower ones gives upperPairCount 3
			// and lowerPairCount 0, so both dialog counts for 1234 become 0 and it drops out of
			// the "all" selection at process0.
			if (upperPairCount[i]==0 || lowerPairCount[i]==0){
				upperCodeCount[i]=0;
				lowerCodeCount[i]=0;
			}
		}

		//拡張DMか否か
		boolean isExtendDm=appMediator.isExtendDm();

		LandFrame landFrame=appMediator.getLandFrame();

		//ダイアログ表示
		if (dmUpperLowerDialog==null){
			dmUpperLowerDialog
				=new DMUpperLowerDialog(
					MENU_NAME,upperCodeCount,lowerCodeCount,isExtendDm,landFrame);
			dmUpperLowerDialog.initialize(
				upperCodeCount,lowerCodeCount,isExtendDm);
			dmUpperLowerDialog.pack();
			dmUpperLowerDialog.setLocationToCenter(landFrame);
		}else{
			dmUpperLowerDialog.initialize(
				upperCodeCount,lowerCodeCount,isExtendDm);
		}

		//モーダルダイアログ表示。ここでダイアログ終了を待つ
		dmUpperLowerDialog.show();

		//[取消ボタン][ｘ]ボタンによる終了は処理中断
		if (!dmUpperLowerDialog.isOK()){
			return;
		}

		//処理開始
		appMediator.messageToStatusbar(null);
		// Saved so the finally block restores it even when the check fails with OutOfMemoryError.
		Cursor cursor=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			process0(upperCodeCount,lowerCodeCount,isExtendDm);
		}catch(OutOfMemoryError oome){
			// The check stops part-way. The warning is reported, but the partial check info is
			// never passed to appMediator.
			System.gc();
			LandReport report=appMediator.getLandReport();
			report.report(Reportable.WARNING,
				"メモリ不足のため上端線と下端線の接触が実行できませんでした");
			report.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			landFrame.setCursor(cursor);
		}
	}

	// --------------------------------------------------------------------
	private void process0(
			int[] upperCodeCount,
			int[] lowerCodeCount,
			boolean isExtendDm){

		LandReport report=appMediator.getLandReport();
		report.report(Reportable.REPORT,"上端線と下端線の接触開始...");
		appMediator.messageToStatusbar("上端線と下端線の接触開始...");

		//チェック結果リスト
		CheckInfo checkInfo=new CheckInfo(1000);

		//対象とする分類コード
		boolean[] targetCode=new boolean[10000];
		// In "all" mode a code is targeted only when a dialog count is non-zero, which after the
		// zeroing above means both kinds exist as polylines.
		if (dmUpperLowerDialog.isTargetAll()){
			for (int i=0;i<10000;i++){
				if (upperCodeCount[i]>0 || lowerCodeCount[i]>0){
					targetCode[i]=true;
				}
			}
		}else{
			dmUpperLowerDialog.getTargetCode(targetCode);
		}
		process1(targetCode,isExtendDm,checkInfo);

		// Per-entry reporting is optional, but the results are handed to appMediator below either
		// way.
		if (dmUpperLowerDialog.isReport()){
			checkInfo.report(report);
		}

		//終了の表示
		report.report(Reportable.REPORT,"上端線と下端線の接触終了");
		report.report(Reportable.SEPARATOR,null);
		appMediator.messageToStatusbar("上端線と下端線の接触終了");

		//上端線と下端線の接触のチェック結果をセット
		appMediator.setCheckInfoChecked(checkInfo,MENU_NAME);

		//一致しない上端線または下端線があれば座標リストパネルを最前面表示
		if (checkInfo.size()>0){
			appMediator.popCoordListPanelChecked();
		}

		//[帳票]パネルの最下行を表示する
		appMediator.showReportLastRow();

	} //process0()
	// --------------------------------------------------------------------
	private void process1(
			boolean[] targetCode,
			boolean isExtendDm,
			CheckInfo checkInfo){

		//両端が同じ下端線に繋がらない上端線をチェックする
		for (int i=0;i<targetCode.length;i++){
			// All codes get the end-connection pass before any crossing pass, so their entries
			// come first in checkInfo.
			if (targetCode[i]){
				checkMatch0(i,checkInfo);
			}
		}

		//上端線と下端線の接触をチェックする
		for (int i=0;i<targetCode.length;i++){
			if (targetCode[i]){
				process2(i,isExtendDm,checkInfo);
			}
		}

	} //process1()
	// --------------------------------------------------------------------
	// 指定した分類コードの下端線が上端線と交差する箇所を調べる
	private void process2(
			int classCode,
			boolean isExtendDm,
			CheckInfo checkInfo){


		// 上端線の交差判定用データ生成
		HoriChecker horiChecker=createHoriChecker(classCode);
		// Null means the files hold no vertices. createHoriChecker has already reported this, and
		// this code gets no summary line.
		if (horiChecker==null){
			return;
		}

		// intersectionList receives candidate upper segments for each lower segment. reportList
		// holds the points already recorded for the current lower line and is cleared per lower
		// line.
		ArrayList intersectionList=new ArrayList(10);
		ArrayList reportList=new ArrayList(10);
		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		int fileCount=dmMediatorList.size();

		//下端線ごとに上端線との交差を調べる
		int pairCount=0;
		for (int i=0;i<fileCount;i++){

			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			Object[] dmElem=dmData.getElementArray();
			int dmElemLength=dmElem.length;

			consecutiveNumber=0;

			for (int j=0;j<dmElemLength;j++){

				DMElem elem=(DMElem)dmElem[j];
				if (elem.isDeleted()){
					continue;
				}
				if (classCode!=elem.getClassCode()){
					continue;
				}
				if (elem.getFigureKind()!=FIGURE_LOWER){
					continue;
				}

				reportList.clear();

				if (elem instanceof DMPolyline){
					DMPolyline polyline=(DMPolyline)elem;
					int count=polyline.getCount();
					if (count>=2){
						double[] x = polyline.getX();
						double[] y = polyline.getY();
						double[] z = polyline.getZ();
						int k=0;
						// k trails l by one, so a polyline with n points is tested as n-1 segments
						// (l-1, l).
						for (int l=1;l<count;l++){
							int intersectionCount
								=horiChecker.listupIntersection(
									x[k],y[k],x[l],y[l],polyline,intersectionList);
							if (intersectionCount!=0){
								process3(
									x[k],y[k],z[k],
									x[l],y[l],z[l],
									intersectionList,
									reportList,
									polyline,
									checkInfo);
							}
							k++;
						}
					}
				}
			}

			pairCount+=consecutiveNumber;
		}

		LandReport report=appMediator.getLandReport();
		// One summary line per code: good news when no contact was recorded, else a warning with
		// the count.
		if (pairCount==0){
			report.report(Reportable.GOODNEWS,
				DMInfo.getCodeName(classCode,true,isExtendDm)+"での上端線と下端線の接触はありません");
		}else{
			report.report(Reportable.WARNING,
				DMInfo.getCodeName(classCode,true,isExtendDm)+"での上端線と下端線の接触が"
				+pairCount+"個あります");
		}

	} //process2()
	// --------------------------------------------------------------------
	// 下端線の1区間と交差する上端線の区間ごとに接触を登録する
	private void process3(
			double x1,double y1,double z1,
			double x2,double y2,double z2,
			ArrayList intersectionList,
			ArrayList reportList,
			DMPolyline polyline,
			CheckInfo checkInfo){

		boolean isClosed=polyline.isClosed();

		//交差する上端線ごとに
		int count=intersectionList.size();
		for (int i=0;i<count;i++){
			Segment3p segment3p=(Segment3p)intersectionList.get(i);

			Point3d p1=segment3p.getInit();
			double x3=p1.x;
			double y3=p1.y;
			double z3=p1.z;
			Point3d p2=segment3p.getTerm();
			double x4=p2.x;
			double y4=p2.y;
			double z4=p2.z;

			// Recomputes the exact crossing of the lower segment with one candidate upper segment.
			// The results come back through Geom2d static fields, so they must be read right after
			// this call. parameterS lies along the lower segment and parameterT along the upper
			// one.
			if (Geom2d.getIntersection(
					x1,y1,x2,y2,x3,y3,x4,y4,true)){
				double x=Geom2d.intersectionX;
				double y=Geom2d.intersectionY;
				double parameterS=Geom2d.parameterS;
				double parameterT=Geom2d.parameterT;

				DMPolyline upperPolyline=(DMPolyline)segment3p.getSource();

				//どちらも開いた線なら、端点での交差は接触としない。
				if (!isClosed && !upperPolyline.isClosed()){
					// If both lines are open, a crossing at either line's first or last point
					// counts as a joint, not a contact.
					if (polyline.isFirstPoint(x,y) || polyline.isLastPoint(x,y)
							|| upperPolyline.isFirstPoint(x,y) || upperPolyline.isLastPoint(x,y)){
						continue;
					}
				}

				//同じ下端線で同じ座標が既に登録されていれば登録しない。
				int pairCount=reportList.size();
				// A crossing at a vertex of the lower line is found from both segments that share
				// that vertex. Comparing exact x,y against this lower line's earlier points keeps
				// only the first.
				if (pairCount>0){
					boolean isPaired=false;
					for (int j=0;j<pairCount;j++){
						Point3d p=(Point3d)reportList.get(j);
						if (p.x==x && p.y==y){
							isPaired=true;
							break;
						}
					}
					if (isPaired){
						continue;
					}
				}

				//補間した点の座標値
				Point3d interPoint=new Point3d(x,y,Geom3d.calcElevation(z1,z2,parameterS));
				reportList.add(interPoint);

				//下端線側と上端線側の交点を結ぶ線
				Polyline3d point2=new Polyline3d(2);
				point2.add(interPoint.x,interPoint.y,interPoint.z);
				point2.add(x,y,Geom3d.calcElevation(z3,z4,parameterT));

				// Post-increment: hide sees the count before this entry, and the entry is numbered
				// after it, so the first entry is 1. When omitted, the line, point and leader are
				// left out.
				boolean omit=AppOpt.hide(consecutiveNumber++);
				checkInfo.addInfo(
					consecutiveNumber,
					polyline.getFileName()+" 接触 "
					//下端線の属性
					+DMInfo.getMessage(polyline,false)+" "
					//座標値
					+Fmt.getCoord(interPoint,omit),
					//下端線
					(omit) ? null : polyline,
					//交点
					(omit) ? null : interPoint,
					//引き出し線
					(omit) ? null : point2);
			}else{
				// Debug trace for when HoriChecker listed a segment that the exact test does not
				// cross.
				Chk.wrt("DMUpperLowerAction::processCheck2 no intersection");
			}
		}

	} //process3()
	// --------------------------------------------------------------------
	private HoriChecker createHoriChecker(int classCode){

		//全ファイルの外接矩形と点数を求める。
		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		int fileCount=dmMediatorList.size();
		Rect3d rect3d=new Rect3d();
		int pointCount=0;
		for (int i=0;i<fileCount;i++){
			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			// The box and the vertex count cover every element of every file, not just this code.
			rect3d.union(dmData.getBoundingBox());
			pointCount+=dmData.getVertexCount(false);
		}
		if (pointCount<1){
			LandReport report=appMediator.getLandReport();
			report.report(Reportable.WARNING,
				"要素の点数が"+pointCount+"なので、チェックすることができません");
			report.report(Reportable.SEPARATOR,null);
			return null;
		}

		Rect2d rect2d=new Rect2d(
			rect3d.minX,rect3d.minY,rect3d.maxX,rect3d.maxY);

		// Only upper polylines of this code are added below. The lower lines are fed in later as
		// queries.
		HoriChecker horiChecker=new HoriChecker(rect2d,pointCount,true);

		//同じ分類コードの上端線を登録する
		for (int i=0;i<fileCount;i++){
			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			Object[] dmElem=dmData.getElementArray();
			int dmElemLength=dmElem.length;
			for (int j=0;j<dmElemLength;j++){
				DMElem elem=(DMElem)dmElem[j];
				if (elem.isDeleted()){
					continue;
				}
				if (classCode!=elem.getClassCode()){
					continue;
				}
				if (elem.getFigureKind()!=FIGURE_UPPER){
					continue;
				}
				if (elem instanceof DMPolyline){
					DMPolyline polyline=(DMPolyline)elem;
					horiChecker.addPolyline(
						polyline.getCount(),
						polyline.getX(),
						polyline.getY(),
						polyline.getZ(),
						polyline);
				}
			}
		}

		return horiChecker;

	} //createHoriChecker()
	// --------------------------------------------------------------------
	//分類コードごとの上端線と下端線の個数を求める
	//Polylineの個数しか数えていない
	private void countCode(int[] upperCount, int[] lowerCount){

		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		int fileCount=dmMediatorList.size();

		for (int i=0;i<fileCount;i++){

			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			Object[] dmElem=dmData.getElementArray();
			int dmElemLength=dmElem.length;

			for (int j=0;j<dmElemLength;j++){

				// Non-polyline elements and deleted polylines are not counted.
				if (dmElem[j] instanceof DMPolyline){

					DMPolyline polyline=(DMPolyline)dmElem[j];
					if (polyline.isDeleted()){
						continue;
					}
					int classCode=polyline.getClassCode();
					switch(polyline.getFigureKind()){
						case FIGURE_UPPER:
							upperCount[classCode]++;
							break;
						case FIGURE_LOWER:
							lowerCount[classCode]++;
							break;
						// Here continue has the same effect as break: any other figure kind is
						// ignored.
						default:
							continue;
					}
				}
			}
		}
	} //countCode()
	// --------------------------------------------------------------------
	//同一の分類コードの範囲で、両端が同じ下端線の端点に繋がっていない
	//開いた上端線を検出する。
	private void checkMatch0(int classCode, CheckInfo checkInfo){

		LandReport report=appMediator.getLandReport();

		//矩形を求める
		Rect3d rect3d=new Rect3d();
		int pointCount=0;
		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		int fileCount=dmMediatorList.size();
		for (int i=0;i<fileCount;i++){
			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			rect3d.union(dmData.getBoundingBox());
			pointCount+=dmData.getVertexCount(false);
		}
		// With fewer than 3 vertices in all files, this code is skipped with a warning. The
		// crossing pass still runs.
		if (pointCount<3){
			report.report(Reportable.WARNING,
				"分類コード"+classCode+"について点数が"+pointCount+"なので処理きません");
			report.report(Reportable.SEPARATOR,null);
			return;
		}
		Rect2d rect2d=new Rect2d(
			rect3d.minX,rect3d.minY,rect3d.maxX,rect3d.maxY);

		//RoundCheckerに１辺の上の分点数を渡す。
		RoundChecker roundChecker=new RoundChecker(rect2d,pointCount,POINT_PER_TILE);

		//下端線の始点と終点の追加
		for (int i=0;i<fileCount;i++){
			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			Object[] dmElem=dmData.getPolylineArray();
			if (dmElem==null){
				continue;
			}
			for (int j=0;j<dmElem.length;j++){
				DMPolyline polyline=(DMPolyline)dmElem[j];
				if (polyline.getClassCode()!=classCode){
					continue;
				}
				if (polyline.getFigureKind()!=FIGURE_LOWER){
					continue;
				}
				// Closed lower lines have no ends to meet, so only open ones are indexed, by their
				// first and last points.
				if (polyline.isClosed()){
					continue;
				}
				int count=polyline.getCount();
				double[] x=polyline.getX();
				double[] y=polyline.getY();
				double[] z=polyline.getZ();
				roundChecker.addPoint(x[0],y[0],z[0],1,polyline,false);
				roundChecker.addPoint(x[count-1],y[count-1],z[count-1],1,polyline,false);
			}
		}

		ArrayList reportList=new ArrayList(10);
		ArrayList sourceList=new ArrayList(10);

		//上端線ごとに両端の接続を調べる
		for (int i=0;i<fileCount;i++){

			DMMediator dmMediator=(DMMediator)dmMediatorList.get(i);
			DMData dmData=dmMediator.getDmData();
			Object[] dmElem=dmData.getPolylineArray();
			if (dmElem==null){
				continue;
			}

			String fileName=dmData.getFileName();
			boolean isExtendDm=dmData.isFromExtendDm();

			consecutiveNumber=0;

			for (int j=0;j<dmElem.length;j++){

				DMPolyline polyline1=(DMPolyline)dmElem[j];
				if (polyline1.getClassCode()!=classCode){
					continue;
				}
				if (polyline1.getFigureKind()!=FIGURE_UPPER){
					continue;
				}
				if (polyline1.isClosed()){
					continue;
				}

				int count=polyline1.getCount();
				double[] x=polyline1.getX();
				double[] y=polyline1.getY();
				double[] z=polyline1.getZ();
				reportList.clear();
				sourceList.clear();
				// Despite the names, reportList gets the sources near the start point and
				// sourceList those near the end point. count1 and count2 are the numbers found.
				int count1=roundChecker.getPointSource(x[0],y[0],z[0],null,false,reportList);
				int count2=roundChecker.getPointSource(x[count-1],y[count-1],z[count-1],null,false,sourceList);

				// 始点と終点に共通の下端線があれば問題なし。
				DMPolyline polyline2=checkMatch1(reportList,sourceList);
				if (polyline2!=null){
					continue;
				}

				//エラーとなっている点
				Point3d point3d;
				// The point shown is the first unconnected end. If both ends connect, but to
				// different lower lines, the line's reference point is shown instead.
				if (count1==0){
					point3d=new Point3d(x[0],y[0],z[0]);
				}else if (count2==0){
					point3d=new Point3d(x[count-1],y[count-1],z[count-1]);
				}else{
					point3d=polyline1.getReferPoint(true);
				}

				// Same numbering as in process3, but this entry always carries the polyline and
				// point, even when omit is true.
				boolean omit=AppOpt.hide(consecutiveNumber++);
				checkInfo.addInfo(
					//通し番号
					"("+consecutiveNumber+") "
					//ファイル名
					+fileName
					//図形の説明
					+" 上端線と繋がらない下端線　"
					//属性と座標値
					+DMInfo.getMessage(polyline1,isExtendDm)+" "+Fmt.getCoord(point3d,omit),
					//異常な上端線
					polyline1,
					//エラーとなっている点
					point3d);

			} //for(j)
		} //for(i)

	} //checkMatch0()
	// --------------------------------------------------------------------
	// 両方のリストに共通する要素を返す。なければnull。
	private DMPolyline checkMatch1(ArrayList list1,ArrayList list2){
		// Compares by identity and returns the first common object. Either list being empty gives
		// null at once, and the cost is size1×size2.
		int count0=list1.size();
		if (count0==0){
			return null;
		}
		int count1=list2.size();
		if (count1==0){
			return null;
		}
		for (int i=0;i<count0;i++){
			Object o1=list1.get(i);
			for (int j=0;j<count1;j++){
				Object o2=list2.get(j);
				if (o1==o2){
					return (DMPolyline)o1;
				}
			}
		}
		return null;
	}
	// --------------------------------------------------------------------

} //DMUpperLowerAction
