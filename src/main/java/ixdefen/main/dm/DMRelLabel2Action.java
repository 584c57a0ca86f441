/*
 * Adds a point of a chosen class code inside each polygon that has no selected label point, where
 * the polygons are built from selected boundary polylines; it can also show the polygons as
 * colored TIN layers for checking. The dialog supplies the selected boundary and label codes, the
 * build mode (each sheet alone or all sheets together) and the TIN option. process00 spawns a
 * progress monitor and runs process01 and process02, which build a PolygonChecker from a NetWork
 * of boundaries and a PointChecker of label points. They then mark each polygon holding a label
 * through its temporary object, add points to unmarked polygons and rebuild the display tiles. The
 * inherited measure fields carry the current stage name and counts to the monitor, and each stage
 * rewrites them before it starts.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMColorTableUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose dialog is created once and kept in a field, so later runs reuse it after
 * initialize refreshes it for the current extend mode.
 */
public class DMRelLabel2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "ポリゴン内の代表点(セントロイド発生)";
	
	/**
	 * Passed as the third constructor argument of PointChecker and NetWork, next to the total
	 * vertex count used to size them.
	 */
	private static final int POINT_PER_TILE = 20;
	
	/**
	 * Result buffer reused by processPoint for every getPolygonByPoint call; only its first entry
	 * is read after a hit.
	 */
	private ArrayList arrayListWork = new ArrayList(10);
		
	/**
	 * Created on first use by initializeDialog or processDialog and kept for later runs;
	 * process01, process02 and createTriPointTile read the user's choices from it, so it must
	 * exist before process00 runs.
	 */
	private DMRelLabel2Dialog dmRelLabel2Dialog;
	
	public DMRelLabel2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	/**
	 * Builds, packs and centres the dialog only when it does not exist yet and at least one DM
	 * data set is loaded, then reports the dialog's settings to reporter. With no data and no
	 * dialog it returns before reporting, so reporter receives nothing.
	 */
	void initializeDialog(Reportable reporter) {
		super.measureInitialize();
		if (dmRelLabel2Dialog == null) {
			ArrayList arrayList = appMediator.getDmMediatorList();
			int ndata = arrayList.size(); 
			if (arrayList != null && arrayList.size() > 0) {
				int[] countPolyline0    = new int[10000];
				int[] classCodePolyline = new int[10000];
				int[] countPoint0       = new int[10000];
				int[] classCodePoint    = new int[10000];
				for (int ii = 0; ii < ndata; ii++) {
					DMMediator dmMediator = (DMMediator)arrayList.get(ii);
					DMData dmData = dmMediator.getDmData();
					dmData.getClassCodeCountPolyline(countPolyline0, classCodePolyline, true, true);
					dmData.getClassCodeCountPoint   (countPoint0, classCodePoint, true);
					dmData.getClassCodeCountAnnotation(countPoint0, classCodePoint);
				}
				LandReport landReport = appMediator.getLandReport();
				LandFrame landFrame = appMediator.getLandFrame();
				boolean extendMode = appMediator.isExtendDm();
				dmRelLabel2Dialog = new DMRelLabel2Dialog(MENU_NAME, extendMode, landFrame,
														  landReport, appMediator);
				dmRelLabel2Dialog.initialize(extendMode);
				dmRelLabel2Dialog.pack();
				dmRelLabel2Dialog.setLocationToCenter(landFrame);
			}
			else {
				return;
			}
		}
		dmRelLabel2Dialog.report(reporter);
	}
	
	/**
	 * ダイアログを起動して処理する.
	 * @return  true:  正常終了
	 * @return  false: キャンセル
	 */
	@Override
	public boolean processDialog() {
		 
		 super.measureInitialize();
		 LandReport landReport = appMediator.getLandReport();
		 ArrayList arrayList = appMediator.getDmMediatorList();
		 int ndata = arrayList.size(); 
		 // Without DM data the user is told so and false is returned, the same result as a cancel.
		 if (arrayList == null || arrayList.size() <= 0) {
			 OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", 
					 				 "DMRelLabel2Dialog", appMediator.getLandFrame());
			 return false;
		 }

		 appMediator.popReportPanel();
		 int[] countPolyline0    = new int[10000];
		 int[] classCodePolyline = new int[10000];
		 int[] countPoint0       = new int[10000];
		 int[] classCodePoint    = new int[10000];
		 for (int ii = 0; ii < ndata; ii++) {
			 DMMediator dmMediator = (DMMediator)arrayList.get(ii);
			 DMData dmData = dmMediator.getDmData();
			 dmData.getClassCodeCountPolyline(countPolyline0, classCodePolyline, true, true);
			 dmData.getClassCodeCountPoint   (countPoint0, classCodePoint, true);
			 dmData.getClassCodeCountAnnotation(countPoint0, classCodePoint);
		 }
		 LandFrame landFrame = appMediator.getLandFrame();
		 boolean extendMode = appMediator.isExtendDm();
		 // The first run builds, packs and centres the dialog; later runs only call initialize
		 // again, so the stored dialog reflects the current extend mode.
		 if (dmRelLabel2Dialog == null) {
			 dmRelLabel2Dialog = new DMRelLabel2Dialog(MENU_NAME, extendMode, landFrame,
					 								   landReport, appMediator);
			 dmRelLabel2Dialog.initialize(extendMode);
			 dmRelLabel2Dialog.pack();
			 dmRelLabel2Dialog.setLocationToCenter(landFrame);
		 }
		 else{
			 dmRelLabel2Dialog.initialize(extendMode);
		 }

		 // The result is read from isOK after setVisible returns, so true means the dialog reports
		 // OK and false covers every other outcome.
		 dmRelLabel2Dialog.setVisible(true);
		 
		 if (dmRelLabel2Dialog.isOK()) {
			return true;
		 }
		 else {
			return false;
		 }
	 }

	 /**
	  * 代表点(ラベル)の無いポリゴンにセントロイドを発生させる.
	  * @param info         精度管理資料セット
	  * @param statusInfo   精度管理資料セット
	  * @param centroidInfo 追加したセントロイドの資料セット
	  * @param rect3d       範囲(未使用)
	  * @param edit         取り消し可能な編集処理
	  * @return boolean  true:  成功
	  */
	 @Override
	 public boolean process00(CheckInfo info, CheckInfo statusInfo, 
			 			      CheckInfo centroidInfo, Rect3d rect3d, 
			 				  GeoStateEdit edit) {
		// The monitor is spawned on the main frame before any work and passed down, so the polygon
		// build stages can drive it and then hand it back to this action's measure fields; the
		// method returns true whatever process01 finds.
		MonitorMulti multi = new MonitorMulti(this, MENU_NAME);
		multi.spawn(appMediator.getLandFrame());
		process01(info, statusInfo, centroidInfo, edit, multi);
		return true;
	}


	 /**
	  * チェックの準備.
 	  * @param info         精度管理資料セット
  	  * @param statusInfo   精度管理資料セット
  	  * @param centroidInfo 追加したセントロイドの資料セット
  	  * @param edit         取り消し可能な編集処理
  	  * @param multi        進捗モニタ
	  */
	 private void process01(CheckInfo info, CheckInfo statusInfo,
			 				CheckInfo centroidInfo, GeoStateEdit edit,
			 				MonitorMulti multi) { 
		Chk.wrt("DMRelLabel2Action::process01 called 2013/08/08 check");
		process02(info, centroidInfo, edit, multi);
		// Runs only after process02 has added its points; the rows named by the dialog's OK list
		// CSV are then appended to statusInfo through CheckedReadAction.
		CheckedReadAction.appendStatusOK(info, dmRelLabel2Dialog.getOkListCsv(), statusInfo, appMediator);
	 }

	 /**
	  * チェックの準備. 
	  * @param info         精度管理資料セット
 	  * @param centroidInfo 追加したセントロイドの資料セット
 	  * @param edit         取り消し可能な編集処理
 	  * @param multi        進捗モニタ
	  */
	 private void process02(CheckInfo info, 
			 				CheckInfo centroidInfo, GeoStateEdit edit,
			 				MonitorMulti multi) {

		 //	全ポリゴンで、セントロイドの無いポリゴン

		//	変数を取得
		LandReport landReport = appMediator.getLandReport();
		// Both arrays are indexed by class code and filled by the dialog, so class codes must lie
		// in 0..9999; the loops below report each selected code with its name.
		boolean[] selectedCode = new boolean[10000];
		boolean[] selectedCodePoint = new boolean[10000];

		//	ポリゴンデータの分類コードの取得
		dmRelLabel2Dialog.getSelectedCodePolyline(selectedCode);
		dmRelLabel2Dialog.getSelectedCodePoint   (selectedCodePoint);
		boolean extendMode = appMediator.isExtendDm();
		landReport.report(Reportable.REPORT, "組み合わせ");
		landReport.report(Reportable.REPORT, "境界線の分類コード...");
		for (int ii = 0; ii < selectedCode.length; ii ++) {
			if (selectedCode[ii]) {
				landReport.report(Reportable.REPORT, " " + ii+ " " + DMInfo.getCodeName(ii, true, extendMode));
			}
		}
		landReport.report(Reportable.REPORT, "代表点(ラベル)の分類コード...");
		for (int ii = 0; ii < selectedCodePoint.length; ii ++) {
			if (selectedCodePoint[ii]) {
				landReport.report(Reportable.REPORT, " " + ii + " " + DMInfo.getCodeName(ii, true, extendMode));
			}
		}
		//	DMデータを取得する.
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}

		//	ポリゴンを検索する検索構造を作成
		PolygonChecker polygonChecker = null;
		// With isCentroidOutside each sheet's polygons are built from that sheet's boundaries
		// alone; with isCentroidInside one network is built from every sheet, so a polygon can
		// close across a sheet joint. If neither is set, the run stops after logging.
		if (dmRelLabel2Dialog.isCentroidOutside()) {
			polygonChecker = createPolygonChecker9991a(
									selectedCode, dmDataArray, info, multi);
		}
		else if (dmRelLabel2Dialog.isCentroidInside()) {
			polygonChecker = createPolygonChecker9992(
					selectedCode, dmDataArray, info, multi);
		}
		else {
			ErrorLog.println("DMRelLabel2Action::process02 unknown process");
			return;
		}

		// When a builder returns null, the run stops here, so no points are added and the TIN
		// layers are left as they were.
		if (polygonChecker == null) {
			return;
		}

		//	代表点(ラベル)の点を検索する検索構造を作成
		PointChecker pointChecker = createPointChecker(selectedCodePoint, dmDataArray);
		// A null point checker means no label point of a selected code exists; the warning was
		// already shown, and no centroids are generated.
		if (pointChecker == null) {
			return;
		}

		//	セントロイドが含まれている(代表点(ラベル)がセントロイドと対応する)ポリゴンにマーキング
		processPoint(pointChecker, polygonChecker, info);

		//	代表点(ラベル)の無いポリゴンのセントロイドを検出してテクスト追加
		if (dmRelLabel2Dialog.isCentroidOutside()) {
			// Each option generates points with its own class code taken from the dialog; both
			// calls write into the same centroidInfo.
			processCentroid0(dmRelLabel2Dialog.getCode9991(), dmDataArray, polygonChecker, centroidInfo, edit);
		}
		if (dmRelLabel2Dialog.isCentroidInside()) {
			processCentroid0(dmRelLabel2Dialog.getCode9992(), dmDataArray, polygonChecker, centroidInfo, edit);
		}
		
		//	確認用のTINを作成
		createTriPointTile(polygonChecker);
	}
	 
	
	/**
	 * 代表点(ラベル)の含まれているポリゴンをマーキングする.
	 * @param pointChecker     代表点(ラベル)の検索構造
	 * @param polygonChecker   ポリゴンの検索構造
	 * @param CheckInfo info   CSV用資料(未使用)
	 */
	private	void processPoint(PointChecker    pointChecker, 
							  PolygonChecker  polygonChecker,
						      CheckInfo info) {

  		measureString1       = "代表点(ラベル)の検査";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
  		LandReport landReport = appMediator.getLandReport();
		//	ラベルを含むポリゴンにマーク付け
		consecutiveChecked = 0;
		// The progress total starts at 1 and is replaced by the number of label points once the
		// array is known.
		Object[] point3dArray = pointChecker.getPointArray();
		measureCountAll = point3dArray.length;
		for (int ii = 0; ii < point3dArray.length; ii++) {
			measureCountCurrent = ii;
			Point3s point3s = (Point3s)point3dArray[ii];
			// Each label point is looked up with getPolygonByPoint; when at least one polygon
			// contains it, the point becomes the temporary object of the first polygon in the
			// result, and polygons that contain no point keep their temporary unset.
			int np = polygonChecker.getPolygonByPoint(point3s.x, point3s.y, false, arrayListWork);
			if (np > 0) {
				PolygonOutside polygonOutside = (PolygonOutside)arrayListWork.get(0);
				polygonOutside.setTemporary(point3s);
			}
		}
	}
	
	/**
	 * ポリゴンを構成していない線分のリストアップ.
	 * @param netWork               ネットワーク構造
	 * @param rect2dArray           描画範囲
	 * @param info                  CSV用資料
	 */
	private void checkPolygon(NetWork    netWork, 
			  		 		  Rect2d[]   rect2dArray,
						      CheckInfo  info) {

  		LandReport landReport = appMediator.getLandReport();
  		ArrayList arrayList = new ArrayList();
		// Lists each network path whose first link has no polygon on its left or right, except
		// paths lying wholly along the edges of the given rectangles; the final count goes to the
		// report.
		int nn = netWork.getAllPath(arrayList);
		if (nn == 0) {
			return;
		}

		consecutiveChecked = 0;
		measureString1      = "ポリゴンにならない境界線をリストアップ";
  		measureCountAll     = nn;

		for (int ii = 0; ii < nn; ii++) { 
 			measureCountCurrent = ii;
  			NetPath netPath = (NetPath)arrayList.get(ii);
  			NetLink netLink =  netPath.getFirstLink();
  			if (netLink != null) {
  				if (netLink.getPolygonL() == null && netLink.getPolygonR() == null) {
  		  			Polyline3d polyline3d = netPath.createPolyline3d();
  		  			if (polyline3d == null) {
  		  				return;
  		  			}
  		  			
  		  			//	ポリゴン張りの領域の境界上にある場合は、リストアップしない.
  		  			boolean on = isPolylineOnRects(polyline3d, rect2dArray);
  		  			if (on) {
  		  	  			continue;
  		  			}
  		  			
  		  			NetNode netNodeFirst = netPath.getFirstNode();
  		  			NetNode netNodeLast  = netPath.getLastNode();
  		  			//	要調査ポリゴン張りにならない境界線
  		  			//	分岐点から分岐点 ....要素を反転
  		  			if (netNodeFirst.getLinkCount() >= 2) {
  		  	  			if (netNodeLast.getLinkCount() == 1) {
  		  		  			polyline3d.reverse();
  		  	  			}
  		  			}
  		  			//	末端点から分岐点 ....単にリストアップ
  		  			boolean hideCoord = AppOpt.hide(consecutiveChecked);
  					consecutiveChecked++;	
  		  			Point3d point3d = polyline3d.getFirstPoint();
  					info.addInfo(consecutiveChecked, "ポリゴンになっていない境界線 "
  													 + Fmt.getCoord(point3d, hideCoord),
  													 hideCoord ? null : polyline3d,
  													 hideCoord ? null : point3d,
  													 hideCoord ? null : polyline3d);
  				}
  			}
		}
		landReport.report(Reportable.REPORT, "ポリゴンになっていない境界線の数 = " + consecutiveChecked);
	}

	/**
	 * ポリゴン線が描画範囲上に張り付いているかどうか.
	 * @param polyline3d   リンク
	 * @param rect2dArray  描画範囲
	 * @return boolean      true: 描画範囲上に張り付いて保存されない
	 * @return              false: 描画範囲上にない
	 */
	private boolean isPolylineOnRects(Polyline3d polyline3d, Rect2d[] rect2dArray) {
		// Walks consecutive vertex pairs and returns false at the first segment that isOn reports
		// on no rectangle; it returns true only if every segment lies on some rectangle. Segments
		// may lie on different rectangles: for vertices P0, P1, P2 with P0–P1 on sheet A and P1–P2
		// on sheet B the result is true. A polyline of fewer than two vertices has no segments and
		// yields true.
		int  size = polyline3d.size();
		double[] polylineX = polyline3d.getX();
		double[] polylineY = polyline3d.getY();
		int  prev = 0;
		int  next = 1;
		while (next < size) {
			boolean on = false;
			for (int ii = 0; ii < rect2dArray.length; ii++) {
				on = rect2dArray[ii].isOn(polylineX[prev], polylineY[prev],
										  polylineX[next], polylineY[next]);
				if (on) {
					break;
				}
			}
			if (!on) {
				return false;
			}
			prev++;
			next++;
		}
		return true;
	}
	
	/**
	 * ポリゴンをTIN表示用の三角形要素に分割.
	 * @param polygonChecker   ポリゴン検索構造
	 */
	private void createTriPointTile(PolygonChecker polygonChecker) {

		// Layers 20 to 27, the ones filled below with bucket i on layer 20+i, are passed to
		// deleteTIN before the option check, so choosing none still clears tiles from an earlier
		// run.
		appMediator.deleteTIN(0, null, 27);
		appMediator.deleteTIN(0, null, 26);
		appMediator.deleteTIN(0, null, 25);
		appMediator.deleteTIN(0, null, 24);
		appMediator.deleteTIN(0, null, 23);
		appMediator.deleteTIN(0, null, 22);
		appMediator.deleteTIN(0, null, 21);
		appMediator.deleteTIN(0, null, 20);
		if (dmRelLabel2Dialog.isTinNone()) {
			return;
		}

  		measureString1      = "確認用のTIN作成";
  		measureCountAll     = 1l;
  		measureCountCurrent = 0l;
  		LandReport landReport = appMediator.getLandReport();

		if (polygonChecker == null) {
			return;
		}
		ArrayList arrayList = polygonChecker.referAllPolygon();

		//	ポリゴンと代表点(ラベル)を対応ができていれば
		//  その面積の三角形要素、対応ができていなければ
		//	ポリゴンの面積の三角要素を配列に格納する.
		//	格納先の優先配列を決める.
		int nPolygon = arrayList.size();
		if (nPolygon == 0) {
			return;
		}
		// isTinLabel keeps only polygons holding a label point and isTinNoLabel only those without
		// one; with neither set, all polygons are drawn.
		boolean label    = dmRelLabel2Dialog.isTinLabel();
		boolean labelNot = dmRelLabel2Dialog.isTinNoLabel();
		// Eight buckets: 0 for unlabeled polygons and for labels whose code is not listed in the
		// switch below, 1 to 7 for the listed label code groups.
		ArrayList[] tileArrayList = new ArrayList[8];
		for (int ii = 0; ii < tileArrayList.length; ii++) {
			tileArrayList[ii] = new ArrayList(nPolygon);
		}
 		measureCountAll = nPolygon;

		//	めっしゅ内のポリゴンを三角形要素に分解して配列(分類ごと)に格納する.
		for (int ii = 0; ii < nPolygon; ii++) {
 			measureCountCurrent = ii;
			PolygonOutside polygonOutside = (PolygonOutside)arrayList.get(ii);
			if (label && polygonOutside.getTemporary() == null) {
				continue;
			}
			if (labelNot && polygonOutside.getTemporary() != null) {
				continue;
			}
			TriPointTile tile = polygonOutside.createTriPointTile();
			if (tile == null) {
				Chk.wrt("DMRelLabel2Action::createTriPointTile fail ii=" + ii + " sizePolygon=" + nPolygon);
				continue;
			}
			// The temporary is the Point3s stored by createPointChecker, whose source is the
			// DMPoint added there, so the cast holds for marks set by processPoint.
			Point3s temporary = (Point3s)polygonOutside.getTemporary();
			if (temporary != null) {
				DMPoint dmPoint = (DMPoint)temporary.getSource();
				// Paired codes share a bucket: a label of code 9802 or 9812 goes to bucket 2 and
				// is drawn on layer 22 in the color of 9802 under the name "98?2"; 9821 alone
				// fills bucket 7, and any other code falls into bucket 0.
				switch (dmPoint.getClassCode()) {	
				case 9801:
				case 9811:
					tileArrayList[1].add(tile);
					break;
				case 9802:
				case 9812:
					tileArrayList[2].add(tile);
					break;
				case 9803:
				case 9813:
					tileArrayList[3].add(tile);
					break;
				case 9804:
				case 9814:
					tileArrayList[4].add(tile);
					break;
				case 9805:
				case 9815:
					tileArrayList[5].add(tile);
					break;
				case 9809:
				case 9819:
					tileArrayList[6].add(tile);
					break;
				case 9821:
					tileArrayList[7].add(tile);
					break;
				default: 
					tileArrayList[0].add(tile);
					break;
				}
			}
			else {
				tileArrayList[0].add(tile);
			}
		}

		//	分類ごとに三角形要素を統合.
		for (int ii = 0; ii < tileArrayList.length; ii++) {
			int size = tileArrayList[ii].size();
			if (size <= 0) {
				continue;
			}
			TriPointTile[] tileArray = new TriPointTile[size];
			Object[]       objectArray = tileArrayList[ii].toArray();
			for (int jj = 0; jj < size; jj++) {
				tileArray[jj] = (TriPointTile)objectArray[jj];
			}
			// A single tile is used as it is, and two or more are merged, so each non-empty bucket
			// becomes one scene graph entry.
			TriPointTile tilePoly = tileArray.length == 1 ? tileArray[0]
								   : TriPointTile.createMerged(tileArray); 
			
			//	シーングラフに追加.
			switch (ii) {
			// Bucket 0 is drawn light gray on layer 20 as "misc"; buckets 1 to 7 use the DM color
			// of their first code on layers 21 to 27.
			case 0:
	  			TINMediator.addSceneGraph(0, tilePoly, 20, 
	 								  	      Color.lightGray, "misc", appMediator);
				break;
			case 1:    
	  			TINMediator.addSceneGraph(0, tilePoly, 21, 
	 								  	      DMColorTableUtil.getColor(9801, false), "98?1", appMediator);
				break;
			case 2:    
	  			TINMediator.addSceneGraph(0, tilePoly, 22, 
	 								  	      DMColorTableUtil.getColor(9802, false), "98?2", appMediator);
				break;
			case 3:    
	  			TINMediator.addSceneGraph(0, tilePoly, 23, 
	 								  	      DMColorTableUtil.getColor(9803, false), "98?3", appMediator);
				break;
			case 4:    
	  			TINMediator.addSceneGraph(0, tilePoly, 24, 
	 								  	      DMColorTableUtil.getColor(9804, false), "98?4", appMediator);
				break;
			case 5:    
	  			TINMediator.addSceneGraph(0, tilePoly, 25, 
	 								  	      DMColorTableUtil.getColor(9805, false), "98?5", appMediator);
				break;
			case 6:    
	  			TINMediator.addSceneGraph(0, tilePoly, 26, 
	 								  	      DMColorTableUtil.getColor(9809, false), "98?9", appMediator);
				break;
			case 7:    
	  			TINMediator.addSceneGraph(0, tilePoly, 27, 
	 								  	      DMColorTableUtil.getColor(9821, false), "9821", appMediator);
				break;
			}
		}
	}
	
	private PointChecker createPointChecker(boolean[] selectedCode, DMData[] dmDataArray) {

  		// The search area is the union of all data bounding boxes, and the summed
  		// getVertexCount(false) sizes the checker. Only DMPoint elements of a selected class code
  		// are added, each with the DMPoint as its source so that its class code can be read later.
  		// When none qualify, a warning is reported and shown, and null is returned.
  		measureString1       = "代表点の検索構造作成";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
  		LandReport landReport = appMediator.getLandReport();
		//	描画範囲(Point3sがあれば、そのポイントを包む範囲)を求める.
		Rect3d rect3d = new Rect3d();
		int verticesPolyline = 0;
		
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			rect3d.union(dmDataArray[ii].getBoundingBox());
			verticesPolyline += dmDataArray[ii].getVertexCount(false);
		}
		//	ポイントを検索する検索構造を作成
		Rect2d boundingBox2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		PointChecker pointChecker = new PointChecker(boundingBox2d, verticesPolyline, POINT_PER_TILE);

		//	ポイントを格納
		int nPoint = 0;
		for (int ii = 0; ii < dmDataArray.length; ii++) {
	 		Object[] dmElemArray = dmDataArray[ii].getElementArray();
			if (dmElemArray == null) {
				continue;
			}
			for (int jj = 0; jj < dmElemArray.length; jj++) {
				DMElem dmElem = (DMElem)dmElemArray[jj];
				// The class code is used as an index into the 10000-entry array, so a code outside
				// 0..9999 throws here.
				if (!selectedCode[dmElem.getClassCode()]) {
					continue;
				}
				if (dmElem instanceof DMPoint) {
					DMPoint dmPoint = (DMPoint)dmElem;
					pointChecker.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), dmPoint, true);
					nPoint++;
				}
			}
		}

		if (nPoint == 0) {
			landReport.report(Reportable.WARNING, "代表点(ラベル)データがありません");
			appMediator.showWarningDialog(MENU_NAME, "代表点(ラベル)データがありません");
			return null;
		}

		return pointChecker;
	}

	private PolygonChecker createPolygonChecker9991a(boolean[] selectedCode, 
			  										DMData[] dmDataArray,
											        CheckInfo info,
											        MonitorMulti multi) {
 
		// createPolygonChecker9991b turns each data set into polygons on its own and appends them
		// to the one shared list; a single PolygonChecker is then built over all of them. A sheet
		// that yields nothing only reports a warning, and the remaining sheets still contribute.
		LandReport landReport = appMediator.getLandReport();
		ArrayList polygonArrayList = new ArrayList(10000);
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			createPolygonChecker9991b(selectedCode, dmDataArray[ii], polygonArrayList, info, multi);
		}

		boolean first = true;
		boolean importPoint = true;
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(polygonArrayList, first, importPoint, multi);

  		// Hands the monitor back to this action's measure fields after the checker build, which
  		// was given the monitor.
  		multi.changeMeasureable(this);

		return polygonChecker;
	}


	private void createPolygonChecker9991b(boolean[] selectedCode, 
			  							  DMData dmData, ArrayList polygonArrayList,
										  CheckInfo info,
										  MonitorMulti multi) {

		// Builds a network from one sheet's selected polylines, joins it along the sheet frame
		// with appendOnSheet9991 and forms polygons. Each polygon outline with a positive
		// getArea2D is appended to polygonArrayList; outlines that are null or have zero or
		// negative area are skipped. A sheet with no selected polyline or no polygon returns after
		// a warning and adds nothing.
		LandReport landReport = appMediator.getLandReport();
		measureString1      = "境界線のネットワーク作成";
  		measureCountAll     = 1l;
  		measureCountCurrent = 0l;
  		//	描画範囲(Polylineがあれば、そのポリゴンを包む範囲)を求める.
		Rect2d rect2d = new Rect2d();
		int verticesPolyline = 0;
		verticesPolyline += dmData.getVertexCount(false);
		// The network extent is this sheet's rectangle, and its size hint is this sheet's vertex
		// count.
		rect2d.expand(dmData.getSheetRect());

		//	境界線のポリゴンを検索する検索構造を作成
		NetWork  netWork = new NetWork(rect2d, verticesPolyline, POINT_PER_TILE);

		//	シートの枠筋線と、ネットワークの端点座標の抽出するための変数.
		Rect2d rectSheet = (Rect2d)dmData.getSheetRect().clone();

		//	境界線を格納
		Object[] polylineArray = dmData.getPolylineArray();
		if (polylineArray == null) {
			return;
		}
		int  ndata = 0;
		for (int jj = 0; jj < polylineArray.length; jj++) {
			DMPolyline dmPolyline = (DMPolyline)polylineArray[jj];
			if (selectedCode[dmPolyline.getClassCode()]) {
				ndata++;
				netWork.addLink(
					dmPolyline.getCount(),
					dmPolyline.getX(),
					dmPolyline.getY(),
					dmPolyline.getZ(),
					dmPolyline
				);
			}
		}
		
		if (ndata == 0) {
			landReport.report(Reportable.WARNING, "ポリゴンになる境界線データがありません");
			return;
		}

		//	図郭上で切れている線を補う.
  		measureString1       = "図郭線上で切れている線を補う";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
		appendOnSheet9991(netWork, rectSheet);

		//	境界線からポリゴンを作成
  		measureString1       = "境界線からポリゴンを作成";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
		// createPolygon drives the monitor under the current stage label; changeMeasureable
		// afterwards returns it to this action's fields.
		netWork.createPolygon(false, multi, measureString1);
  		multi.changeMeasureable(this);

		//	ポリゴンを検索する検索構造を作成
  		measureString1       = "ポリゴンの検索構造を作成";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
		Object[] netPolygonArray = netWork.getPolygonArray();
		if (netPolygonArray == null) {
			landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンデータがありません");
			return;
		}

		//	ポリゴンの境界線をポリゴンの格納
		measureCountAll      = netPolygonArray.length;
		for (int ii = 0; ii < netPolygonArray.length; ii++) {
	  		measureCountCurrent  = ii;
			NetPolygon netPolygon = (NetPolygon)netPolygonArray[ii];
	  	    Polyline3d polylineBoundary = netPolygon.createPolyline3d();
	  	    
	  	    //	変なポリゴンを除く.
	  	    if (polylineBoundary != null && polylineBoundary.getArea2D() > 0) {
	  	 	    polygonArrayList.add(polylineBoundary);
	  	    }
		}

		if (polygonArrayList.size() == 0) {
			landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンデータがありません");
			return;
		}
	}
	
	private PolygonChecker createPolygonChecker9992(boolean[] selectedCode, 
													DMData[] dmDataArray,
		  											CheckInfo info,
													MonitorMulti multi) {
 
		// Follows the same stages as the per-sheet build, but one network receives the selected
		// polylines of every sheet, its extent is the union of all sheet rectangles, and
		// appendOnSheet9992 adds sheet outlines instead of straight joins. Returns null when no
		// polyline is selected, no polygon forms, or every outline is dropped for non-positive
		// area.
		LandReport landReport = appMediator.getLandReport();
  		measureString1      = "境界線のネットワーク作成";
  		measureCountAll     = 1l;
  		measureCountCurrent = 0l;
  		//	描画範囲(Polylineがあれば、そのポリゴンを包む範囲)を求める.
		int verticesPolyline = 0;
		Rect2d rect2d = new Rect2d();
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			verticesPolyline += dmDataArray[ii].getVertexCount(false);
			rect2d.expand(dmDataArray[ii].getSheetRect());
		}

		//	境界線のポリゴンを検索する検索構造を作成
		NetWork  netWork = new NetWork(rect2d, verticesPolyline, POINT_PER_TILE);

		//	シートの枠筋線と、ネットワークの端点座標の抽出するための変数.
		Rect2d[] rectSheetArray = new Rect2d[dmDataArray.length];

		//	境界線を格納
		int  ndata = 0;
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			// The rectangle copy is stored before the null check, so each sheet has an entry even
			// when it has no polylines.
			rectSheetArray[ii] = (Rect2d)dmDataArray[ii].getSheetRect().clone();
			Object[] polylineArray = dmDataArray[ii].getPolylineArray();
			if (polylineArray == null) {
				continue;
			}
			for (int jj = 0; jj < polylineArray.length; jj++) {
				DMPolyline dmPolyline = (DMPolyline)polylineArray[jj];
				if (selectedCode[dmPolyline.getClassCode()]) {
					ndata++;
					netWork.addLink(
							dmPolyline.getCount(),
							dmPolyline.getX(),
							dmPolyline.getY(),
							dmPolyline.getZ(),
							dmPolyline
					);
				}
			}
		}
		
		if (ndata == 0) {
			landReport.report(Reportable.WARNING, "ポリゴンになる境界線データがありません");
			return null;
		}

		//	図郭上で切れている線を補う.
  		measureString1       = "図郭線上で切れている線を補う";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
		appendOnSheet9992(netWork, rectSheetArray);

		//	境界線からポリゴンを作成
  		measureString1       = "境界線からポリゴンを作成";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
		netWork.createPolygon(false, multi, measureString1);
  		multi.changeMeasureable(this);

		//	ポリゴンを検索する検索構造を作成
  		measureString1       = "ポリゴンの検索構造を作成";
  		measureCountAll      = 1l;
  		measureCountCurrent  = 0l;
		Object[] netPolygonArray = netWork.getPolygonArray();
		if (netPolygonArray == null) {
			landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンデータがありません");
			return null;
		}

		//	ポリゴンの境界線をポリゴンの格納
		ArrayList polygonArrayList = new ArrayList(netPolygonArray.length);
		measureCountAll      = netPolygonArray.length;
		for (int ii = 0; ii < netPolygonArray.length; ii++) {
	  		measureCountCurrent  = ii;
			NetPolygon netPolygon = (NetPolygon)netPolygonArray[ii];
	  	    Polyline3d polylineBoundary = netPolygon.createPolyline3d();
	  	    
	  	    //	変なポリゴンを除く.
	  	    if (polylineBoundary != null && polylineBoundary.getArea2D() > 0) {
	  	 	    polygonArrayList.add(polylineBoundary);
	  	    }
		}

		if (polygonArrayList.size() == 0) {
			landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンデータがありません");
			return null;
		}

		boolean first = true;
		boolean importPoint = true;
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(polygonArrayList, first, importPoint, multi);

  		multi.changeMeasureable(this);

		return polygonChecker;
	}

	/**
	 * シートの辺を構成する境界線の端点がシート内の閉じられていないnodeから、
	 * 引かれていない線について、線を補う.
	 * @param netWork    ネットワーク構造
	 * @param rect2d     図郭
	 */
	private void appendOnSheet9991(NetWork netWork, Rect2d rect2d) {

		//	図郭線上のノードを抽出する.
		NetNode[] netNodeArray = NetUtil.listupNodeOnRectange(netWork, rect2d, true);
		if (netNodeArray == null) {
			Chk.wrt("DMRelLabel2Action::appendOnSheet9991 null netNode");
			return;
		}
		Chk.wrt("DMRelLabel2Action::appendOnSheet9991 netNode length = " + netNodeArray.length);
		if (netNodeArray.length < 2) {
			Chk.wrt("DMRelLabel2Action::appendOnSheet9991 netNode length = " + netNodeArray.length);
			return;
		}

		//	ノードがつないでいる辺を図郭線に追加する.
		ArrayList arrayList = new ArrayList(10);
		int countAppend = 0;
		for (int ii = 0, jj = 1; ii < netNodeArray.length; ii++, jj++) {
			if (jj == netNodeArray.length) {
				jj = 0;
			}
			// A pair is joined only when pickLink finds no link within 1.e-5 of the midpoint of
			// the two nodes, so frame stretches already covered by a boundary are not added twice;
			// for example, nodes at (0,0) and (0,100) are tested at (0,50).
			double coordX = (netNodeArray[ii].getCoordX() + netNodeArray[jj].getCoordX()) / 2.;
			double coordY = (netNodeArray[ii].getCoordY() + netNodeArray[jj].getCoordY()) / 2.;
			int count = netWork.pickLink(coordX, coordY, 1.e-5, null, arrayList);
			if (count > 0) {
				continue;
			}
			// The new straight link runs from node ii to node jj and carries both nodes' sources.
			netWork.addLink(netNodeArray[ii].getCoordX(), netNodeArray[ii].getCoordY(), netNodeArray[ii].getCoordZ(), 
							netNodeArray[ii].getSource(),
							netNodeArray[jj].getCoordX(), netNodeArray[jj].getCoordY(), netNodeArray[jj].getCoordZ(),
							netNodeArray[jj].getSource(), null, true);
			countAppend++;
		}
		Chk.wrt("DMRelLabel2Action::appendOnSheet9991 append count=" + countAppend);
	}
	
	/**
	 * シート別境界線のセットから、末端点を持つ図郭の枠線をネットワークに追加する.
	 * @param netWork   ネットワーク
	 * @param rect2dArray     図郭
	 * 1枚も付近に境界線がないことがある.
	 */
	private void appendOnSheet9992(NetWork  netWork, Rect2d[] rect2dArray) {

		//	ネットワークの末端点を抽出する.
		NetNode[] netNodeArray = netWork.getTerminalNode();
		if (netNodeArray == null) {
			return;
		}
		if (netNodeArray.length <= 1) {
			return;
		}
	
		//	シートの枠筋線の座標を抽出.
		//	1枚も付近に境界線がないことがある.
		Polyline3d[] sheetPolygon = Area2Util.getRectPolygon(rect2dArray);
		if (sheetPolygon == null) {
			return;
		}

		//	シートの枠筋線の近くの末端点をシート別に格納.
		ArrayList[] sheetNodeArray = new ArrayList[sheetPolygon.length];
		for (int ii = 0; ii < sheetPolygon.length; ii++) {
			sheetNodeArray[ii] = new ArrayList(netNodeArray.length);
		}
		// Each terminal is assigned to the first sheet outline that Geom2d.isOnPolyline puts it
		// on, so a node on an edge shared by two sheets counts for one sheet only.
		for (int ii = 0; ii < netNodeArray.length; ii++) {
			for (int jj = 0; jj < sheetPolygon.length; jj++) {
				boolean onNode = Geom2d.isOnPolyline(netNodeArray[ii].getCoordX(), netNodeArray[ii].getCoordY(), 
									sheetPolygon[jj].size(), sheetPolygon[jj].getX(), sheetPolygon[jj].getY(),
									false, true);
				if (onNode) {
					sheetNodeArray[jj].add(netNodeArray[ii]);
					break;
				}
			}
		}
		
		for (int ii = 0; ii < sheetPolygon.length; ii++) {

			//	シート別に、末端点から点を挿入.
			int size = sheetNodeArray[ii].size();
Chk.wrt("DMRelLabelAction::appendOnSheet9992 ii=" + ii +" size="+size);
 			// A sheet outline with zero or one terminal on it is not added and so cannot close any
 			// polygon; with two or more, each terminal is inserted into the outline so that the
 			// outline passes through its coordinates, and failed inserts are only logged.
 			if (size <= 1) {
				continue;
			}
			Object[] nodeArray = sheetNodeArray[ii].toArray();
			for (int jj = 0; jj < size; jj++) {
				NetNode netNode = (NetNode)nodeArray[jj];
				boolean insert = sheetPolygon[ii].insertOn2D(netNode.getCoordX(),
										 netNode.getCoordY(),netNode.getCoordZ(), 
									   false, true, true);
				if (!insert) {
					Chk.wrt("DMRelLabelAction::appendOnSheet9992 fail insert ii=" + ii + " jj=" + jj);
				}
			}
			
			//	シート別のシート別別ネットワークの生成.
			sheetPolygon[ii].updateUndefElevation();
			netWork.addLink(sheetPolygon[ii].size(),
					sheetPolygon[ii].getX(), sheetPolygon[ii].getY(), sheetPolygon[ii].getZ(),
					sheetPolygon[ii]);
		}
	}
	
	/**
	 * ネットワークの端点をリストアップする.
	 * @param netWork       ネットワーク構造
	 * @param rect2dArray   図郭
	 * @param info          精度管理資料セット
	 */
	private void checkTerminal(NetWork netWork, Rect2d[] rect2dArray, CheckInfo info) {

		// Adds one row per terminal node with its coordinates; a polyline is attached only when
		// the node reports exactly one, otherwise an error is logged and the row is still added
		// without it.
		LandReport landReport = appMediator.getLandReport();
		NetNode[] netNodeArray = netWork.getTerminalNode();
		if (netNodeArray == null || netNodeArray.length == 0) {
			landReport.report(Reportable.REPORT, "境界線のネットワークの端点はありません");
			return;
		}
		landReport.report(Reportable.WARNING, "境界線のネットワークの端点の数=" + netNodeArray.length);
		consecutiveChecked = 0;
		
		//	ネットワークの末端点の座標を格納.
		for (int ii = 0; ii < netNodeArray.length; ii++) {
			
 			Polyline3d[] polyline3dArray = netNodeArray[ii].getPolyline3d();
			Polyline3d polyline3d = null;
	  	    if (polyline3dArray != null && polyline3dArray.length == 1) {
	  	    	polyline3d = polyline3dArray[0];
	  	    }
			if (polyline3d == null) {
				ErrorLog.println("DMRelLabel2Action::checkTerminal null polyline3d1");
			}
			
  			boolean hideCoord = AppOpt.hide(consecutiveChecked);
			consecutiveChecked++;	
			Point3d point3d = new Point3d(netNodeArray[ii].getCoordX(), netNodeArray[ii].getCoordY(), netNodeArray[ii].getCoordZ()); 
			info.addInfo(consecutiveChecked, "境界線のネットワークの端点 " + Fmt.getCoord(point3d, hideCoord),
					        hideCoord ? null : polyline3d, 
							hideCoord ? null : point3d, 
							hideCoord ? null : polyline3d);
		}
		
	}
	

	
	/**
	 * 該当する分類コードを有する代表点を持たないポリゴンのセントロイドを代表点に設定する.
	 * @param classCode   生成する代表点の分類コード
	 */
	private	void processCentroid0(int         classCode,
						DMData[]   dmDataArray,
						PolygonChecker  polygonChecker,
						CheckInfo info,
						GeoStateEdit edit
						) {

		 //	全ポリゴンで、セントロイドの無いポリゴン

  		measureString1      = "セントロイド " + classCode;
  		measureCountAll     = 1l;
  		measureCountCurrent = 0l;
  		LandReport landReport = appMediator.getLandReport();


		if (polygonChecker == null) {
			return;
		}
		ArrayList arrayList = polygonChecker.referAllPolygon();
		int nPolygon = arrayList.size();
		if (nPolygon == 0) {
			return;
		}
		Object[] polygonArray = arrayList.toArray();
		PolygonOutside[] polygonOutsideArray = new PolygonOutside[polygonArray.length];
		System.arraycopy(polygonArray, 0, polygonOutsideArray, 0, polygonArray.length);

		DMPoint[] dmPBuffer = DMDataUtil.gatherE5(classCode, dmDataArray);

		//	全ポリゴン
  		consecutiveConfirm = 0;
  		measureString1      = "セントロイド " + classCode;
  		measureCountAll     = nPolygon;
		for (int ii = 0; ii < nPolygon; ii++) {
		    measureCountCurrent  = ii;
			if (polygonOutsideArray[ii].getTemporary() == null) {
				TriPointTile tile = polygonOutsideArray[ii].createTriPointTile();
				if (tile == null) {
					Chk.wrt("DMRelLabel2Action::processCentroid0 fail ii=" + ii + " sizePolygon=" + nPolygon);
					continue;
				}
				processCentroid1(classCode, polygonOutsideArray[ii], tile, dmPBuffer, dmDataArray, info, edit);
			}
		}
	}
	
	private	void processCentroid1(int classCode,
							          PolygonOutside polygon,
							          TriPointTile tile,
							          DMPoint[] dmPBuffer,
							          DMData[] dmDataArray,
							          CheckInfo info,
							          GeoStateEdit edit
						             ) {

  		// If any gathered point of the same class code lies in one of the tile's triangles, the
  		// polygon already has such a point and nothing is added.
  		LandReport landReport = appMediator.getLandReport();

		//	ポリゴンの中に対応する代表点を含んでいる場合は処理しない.
		if (dmPBuffer != null) {
			for (int jj = 0; jj < dmPBuffer.length; jj++) {
				boolean inside = tile.isInTriangle(dmPBuffer[jj].getCoordX(), dmPBuffer[jj].getCoordY());
				if (inside) {
					return;
				}
			}
		}

		// The new point goes at the polygon's getInsidePoint and is assigned to the first data set
		// whose sheet rectangle contains it; if none does, only an error is logged.
		Point3d point3d = polygon.getInsidePoint();

			//	セントロイドが所属するデータを探す
			//	シート外、フィルタなどのオプションに適応しないために
			//	所属のデータがすぐに決まらない.
			//	ふつうは0次小区分内のデータが決まる.
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			if (dmDataArray[ii].getSheetRect().isInside(point3d.x, point3d.y)) {
				
				// The precise kinds and the date of the new point are copied from the first
				// element of that data set; a data set with no elements gets no point.
				DMElem dmElemFirst = dmDataArray[ii].getDmElemFirst();
				if (dmElemFirst == null) {
					ErrorLog.println("DMRelLabel2Action::processCentroid1 null dmElemFirst");
					return;
				}
				int   preciseKind0 = dmElemFirst.getPreciseKind0();
				int   preciseKind1 = dmElemFirst.getPreciseKind1();
				String date         = dmElemFirst.getDateGet();
				int   mapLevel     = dmDataArray[ii].getMapLevel();
				Polyline2d[] polyline2dArray = DMInfo.getPointSymbol(classCode, 0, mapLevel, 
						appMediator.getSymbolList(mapLevel));
				// The boolean argument is true only when the inside point's z is greater than
				// -999.
				DMPoint dmPoint = new DMPoint(classCode,
											  0,
											  preciseKind0,
											  preciseKind1,
											  date,
											  point3d.x, point3d.y, point3d.z, 
											  point3d.z > -999.,
											  polyline2dArray, dmDataArray[ii]);
				
				int num0 = dmPoint.getPreciseKind0();
				// The point is registered in the data set and the edit count is raised, so the
				// data set records a change.
				dmDataArray[ii].addElement(dmPoint, date, num0);
				dmDataArray[ii].incrementEditCount();
				
				//	代表点(ラベル)を追加.
				DMScene dmScene = dmDataArray[ii].getDmScene();
				// Scene objects are created only when the data set has a scene; the point's line
				// and symbol proxies are set to them, and the dimension is 3 when is3D holds,
				// otherwise 2.
				if (dmScene != null) {
					Vector3d offset = appMediator.getOffsetVector();
					int dimension = dmPoint.is3D() ? 3 : 2;
					DMColorTable dmColorTable = dmDataArray[ii].getDmColorTable();
					dmPoint.setLinesProxy(dmScene.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(), 
								 					dmPoint.getUpShift(),	classCode, dimension, dmColorTable, offset));

					Polyline3d[] symbolArray = dmPoint.getSymbolPolyline3D();
					if (symbolArray != null) {
						dmPoint.setSymbolProxy(dmScene.addSymbol(symbolArray, classCode, dimension, dmColorTable));
					}
					dmPoint.setDmScene(dmScene);
				}
						
				// Each added point gets the next row number; the row shows the file name, the
				// polygon area to 3 decimals and the point's coordinates.
				consecutiveConfirm++;
						
				double area = polygon.getArea();
				Polyline3d polyline3d = polygon.createPolyline3d();
				info.addInfo(consecutiveConfirm, 
							 "セントロイド(分類コード=" + classCode + ")を追加 " + dmDataArray[ii].getFileName()
							 + " 面積=" + Fmt.fmt(area, 3) + "㎡ " + Fmt.getCoord(point3d, false), 
							 dmPoint, 
							 point3d, polyline3d);

				//	取り消し用に追加前(削除状態)の状態を記録する.
				if (edit != null) {
					// The deleted flag must be cleared again after the state is stored, or the
					// added point would stay marked deleted.
					dmPoint.setDeleted(true);
					dmPoint.storeState(edit.getPreState());
					dmPoint.setDeleted(false);
				}
						// Returns after the first matching sheet, so a point inside overlapping
						// sheets is added only once.
						return;
			}
		}
		ErrorLog.println("DMRelLabel2Action::processCentroid1 "
				+ "fail to append point3d = " + point3d);
 	}
	
}
