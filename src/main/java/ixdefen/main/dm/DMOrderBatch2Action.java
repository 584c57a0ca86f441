/*
 * Reverses the point order of DM polylines with the chosen classification codes by testing which
 * side of each line falls inside a TIN built from closed loops. processDialog counts the class
 * codes of the displayed DM data and shows the modal settings dialog. process00 then calls
 * process01, which reads the chosen codes and gathers the polylines. process01 calls process02,
 * which joins the polylines into a network, derives one seed point per closed loop, and builds and
 * displays the TIN; in reverse mode it then hands off to process03 and process04 to test and
 * reverse each polyline. The dialog is kept in a field and reused between runs, and its choices
 * are read again during processing.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.TextPlacing;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.ContourHiddenAction;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.route.RouteSideNet;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

//==================================================================================================================
//
// ※機能と使い方
//	・最初にDMが表示されている必要があります
//	・指定した分類コードの線から閉ループを作成し、ポリゴン確認用のTINを表示します
//	・点列の順序を反転する処理も可能です
//
// ※処理内容
//	・処理対象の分類コードのポリゴン・ポリラインをピックアップ
//	・閉ループ毎に、内外判定用の点（外側または内側）を作成します
//	・線の片側にずらした点がTINの三角形の中にあるかどうかで、点列の向きを判定します
//================================================================================================================================
public class DMOrderBatch2Action extends WelraTroAction {//
	private static final long		serialVersionUID	= 1L ;//
	/**
	 * Used as the menu label and passed as the dialog title, which the dialog also uses when it
	 * reads and writes its saved settings.
	 */
	private static final String		MENU_NAME			= "点列の方向反転2" ;//
	/**
	 * The same offset is used for the seed point placed outside a loop and for the parallel
	 * segment whose midpoint process04 tests.
	 */
	private static final double DISTANCE_FROM_POLYGON	= 0.1 ;// ポリゴンからの距離
	/**
	 * The TIN is added under this source number, and process00 deletes the TIN with the same
	 * number first, so each run replaces the previous check TIN instead of adding another.
	 */
	private static final int TIN_SOURCE_ID = 4 ;// TIN生成ソース番号
	private static final int SEGMENT_PER_TILE = 30 ; // ネットワークを作成し、TIN作成処理を行う範囲を細分化した数
	private DMOrderBatch2Dialog dmOrderBatch2Dialog ;
	private int countTotal ;// 追加した線の総数
	//============================================================================================
	/** コンストラクタ */
	public DMOrderBatch2Action(AppMediator app) {//
		super(MENU_NAME, app) ;//
	}

	//=================================================================================================================
	/** ＜WelraTroAction＞ 処理についての設定用のダイアログを表示します */
	@Override // WelraTroAction
	public boolean processDialog() {//
		// Returns early when no DM data is open and displayed, so the dialog is never shown
		// without data to count.
		ArrayList<DMMediator> list = appMediator.getDmMediatorListForCheck() ;//
		if (list == null || list.size() == 0) {// 開いて表示されているDMデータがありません
			OkHelpDialog.showDialog(MENU_NAME, "開いて表示されているDMデータがありません", "DMOrderBatch2Dialog",
					appMediator.getLandFrame()) ;//
			return false ;//
		}
		// Indexed by classification code 0 to 9999, matching the 10000-entry flag arrays the
		// dialog fills; codes outside that range are not counted.
		int[] count = new int[10000] ;// 指定した分類コードがいくつあるか数えるための配列
		countClassCode(count) ;// を、集める。そしてselectパネルに表示される
		boolean isExtendDm = appMediator.isExtendDm() ;//
		LandFrame landFrame = appMediator.getLandFrame() ;//
		// The dialog is built and centred only once. Later calls just refresh its counts and clear
		// its OK flag through initialize, so the values entered in the previous run remain.
		if (dmOrderBatch2Dialog == null) {//
			dmOrderBatch2Dialog = new DMOrderBatch2Dialog(MENU_NAME, count, isExtendDm, appMediator) ;//
			dmOrderBatch2Dialog.initialize(count, isExtendDm) ;//
			dmOrderBatch2Dialog.pack() ;
			dmOrderBatch2Dialog.setLocationToCenter(landFrame) ;//
		} else {
			dmOrderBatch2Dialog.initialize(count, isExtendDm) ;//
		}
		// Returns only after OK or Cancel disposes the dialog, or after the window is closed;
		// closing leaves isOK false, as set by initialize.
		dmOrderBatch2Dialog.setVisible(true) ;// モーダルダイアログ表示
		if (!dmOrderBatch2Dialog.isOK()) {// キャンセルだった場合は何も処理しない
			return false ;// キャンセルされたらこれ以上ここから何も処理しない。update処理も行わない。
		}
		return true ;//
	}//
	//=================================================================================================================
	/** ＜WelraTroAction＞ チェック処理 */
	@Override // WelraTroAction
	public boolean process00(CheckInfo checkInfo, CheckInfo changeInfo, GeoStateEdit nla) {//
		// Removes the check TIN left by an earlier run before a new one is built.
		appMediator.deleteTIN(0, null, TIN_SOURCE_ID) ;//
		countTotal = 0 ;//
		process01(checkInfo, changeInfo, nla) ;// 該当するデータは選択されたか?
		landReport.report(Reportable.REPORT, "追加した線の総数=" + countTotal) ;//
		return true ;//
	}//
	//=================================================================================================================
	/** 該当するデータは選択されたか? */
	private void process01(CheckInfo checkInfo, CheckInfo changeInfo, GeoStateEdit nla) {//
		DMData[] dmDataArray = appMediator.getDmDataArray() ;//
		if (dmDataArray == null) return ;//
		boolean[] isTarget = new boolean[10000] ;//
		// The codes are read from the dialog text at processing time. Because the result counts
		// only valid entries, text holding only invalid or out-of-range entries counts as no
		// codes.
		int numTarget = dmOrderBatch2Dialog.getClassCode(isTarget) ;//
		if (numTarget <= 0) {//
			appMediator.showWarningDialog(MENU_NAME, "分類コードが指定されていません") ;//
			return ;//
		}
		landReport.report(Reportable.REPORT, "分類コード") ;//
		boolean isExtendDm = dmDataArray[0].isFromExtendDm() ;// 最初の1ファイルでDMのバージョンを判断します
		for (int i = 0; i < isTarget.length; i++) {//
			if (isTarget[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, isExtendDm)) ;//
			}
		}
		// Only polylines whose class code is flagged are gathered; these same objects are linked
		// into the network and may later be reversed in place.
		DMPolyline[] dmPolylineArray = DMDataUtil.gatherDmPolyline(isTarget, dmDataArray) ;//
		if (dmPolylineArray == null || dmPolylineArray.length == 0) {//
			landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)がありません") ;//
			return ;//
		}
		// Reset so that record numbering in checkInfo and changeInfo starts at 1 for this run,
		// since each counter is incremented before use.
		consecutiveChecked = 0 ;//
		consecutiveConfirm = 0 ;//
		process02(dmPolylineArray, dmDataArray, checkInfo, changeInfo, nla) ;
	}//
	//=======================================================================================================================
	/** 選択されたDM要素から閉ループを作り、ポリゴン確認用のTINを作成します */
	private void process02(//
			DMPolyline[] dmPolylineArray, DMData[] dmDataArray,//
			CheckInfo checkInfo, CheckInfo changeInfo, GeoStateEdit nla) {//
		// The union of all sheet rectangles bounds the network, the side net, the TIN creator and
		// the tile, so all of them cover every gathered line.
		Rect2d rect = new Rect2d() ;// 全域を含む矩形を算出する
		for (int i = 0; i < dmDataArray.length; i++) {//
			rect.expand(dmDataArray[i].getSheetRect()) ;//
		}
		NetWork netWork = new NetWork(rect, 10000) ;// ネットワークを作成
		for (int i = 0; i < dmPolylineArray.length; i++) {//
			// Each polyline is passed with its coordinates and itself as the link object;
			// getNetPath then yields the joined paths from which closed loops are taken.
			netWork.addLink(dmPolylineArray[i].getCount(),//
					dmPolylineArray[i].getX(),//
					dmPolylineArray[i].getY(),//
					dmPolylineArray[i].getZ(),//
					dmPolylineArray[i]) ;//
		}
		NetPath[] netPath = netWork.getNetPath() ;//
		if (netPath == null || netPath.length == 0) {//
			ErrorLog.println("DMOrderBatch2Action::process02 null netPath") ;//
			return ;//
		}
		// (1)内外判定に使う点を閉ループ毎に作る。ひとつもなければ次にすすめない。
		ArrayList<Point3d> pointList = new ArrayList<Point3d>(netPath.length) ;//
		for (int i = 0; i < netPath.length; i++) {//
			Polyline3d polyline3d = netPath[i].createPolyline3d() ;//
			// Open paths give no seed point but are still added to the side net and to the TIN
			// below.
			if (polyline3d.isClosed()) {// e.g. 地物ポリゴン
				Point3d point = null ;//
				// Outside mode places the point DISTANCE_FROM_POLYGON away from the loop, while
				// inside mode takes an interior point from TextPlacing; a null result drops that
				// loop from the seed list.
				if (dmOrderBatch2Dialog.isObjectIsOut()) {//
					point = polyline3d.createOutsidePoint(DISTANCE_FROM_POLYGON) ;//
				} else {//
					point = TextPlacing.getInsidePoint(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ()) ;//
				}
				if (point != null) {//
					pointList.add(point) ;//
					consecutiveChecked++ ;// 0以上になる
					checkInfo.addInfo(consecutiveChecked, "内外判定用の閉ループ" + (//
					dmOrderBatch2Dialog.isObjectIsOut() ? "とその外側の点" : "とその内側の点") + //
							"(地物上の点) " + //
							"閉ループの頂点数=" + polyline3d.size(), //
							polyline3d, point) ;//
				}//
			}//
		}//
		if (pointList.isEmpty()) {// 内外を判定するためのポリゴンがない
			landReport.report(Reportable.WARNING, "内外を判定するためのポリゴンがありません") ;//
			return ;//
		}
		Object[] obj = pointList.toArray() ;//
		Point3d[] pointArray = new Point3d[obj.length] ;// すべて内側である、またはすべて外側にあるべき点のリスト
		System.arraycopy(obj, 0, pointArray, 0, obj.length) ;//
		RouteSideNet routeSideNet = new RouteSideNet(rect, 10000, SEGMENT_PER_TILE) ;//
		for (int i = 0; i < netPath.length; i++) {
			Polyline3d addPolyline3d = netPath[i].createPolyline3d() ;//
			routeSideNet.addPolyline(addPolyline3d, addPolyline3d) ;
		}
		TINCreateInfo tinCreateInfo = new TINCreateInfo(49) ;//
		tinCreateInfo.setSeedPoint(pointArray) ;// 優先選定TIN用の頂点を登録します
		tinCreateInfo.setRouteSideNet(routeSideNet) ;// 線の側を判定するネットワークを登録します
		TINCreator tinCreator = new TINCreator(rect, 10000, tinCreateInfo) ;//
		for (int i = 0; i < netPath.length; i++) {//
			Polyline3d addPolyline3d = netPath[i].createPolyline3d() ;//
			// The placeholder is set before addPolyline; the tile is shifted back only after
			// createTIN succeeds, so a failed run returns before that step.
			if (addPolyline3d.isUndefElevation()) {// 標高未定義の線には仮の標高を入れます
				addPolyline3d.setZ(-998) ;//
			}
			tinCreator.addPolyline(addPolyline3d, addPolyline3d) ;//
		}
		// Called after every line has been added and before createTIN fills triPointTile.
		tinCreator.setUp() ;//
		TriPointTile triPointTile = new TriPointTile(rect, 10000, SEGMENT_PER_TILE) ;//
		boolean isSuccess = tinCreator.createTIN(triPointTile) ;//
		if (!isSuccess) {//
			landReport.report(Reportable.WARNING, "TIN作成に失敗しました") ;//
			return ;//
		}
		triPointTile.shiftUndefElevation() ;// 仮の標高を元に戻します
		ContourHiddenAction.addSceneGraph(triPointTile, TIN_SOURCE_ID, "ポリゴン確認用", appMediator) ;//
		// In check mode the run ends here, with the loops and the TIN shown; only reverse mode
		// goes on to test each polyline.
		if (dmOrderBatch2Dialog.isProcessChange()) {//
			process03(dmPolylineArray, triPointTile, checkInfo, changeInfo, nla) ;//
		}//
	}//
	//=========================================================================================================
	/** 選択処理されたDM要素のリストをもとに処理します */
	private void process03(DMPolyline[] dmPolylineArray, TriPointTile triPointTile,//
			CheckInfo checkInfo, CheckInfo changeInfo, GeoStateEdit nla) {//
		for (int i = 0; i < dmPolylineArray.length; i++) {//
			process04(dmPolylineArray[i], triPointTile, checkInfo, changeInfo, nla) ;//
		}
	}//
	//=========================================================================================================
	/** ポリラインが内側であるか、外側であるかを検知します。
	 * ※Triangle群のTileは作成されているので、そこに対してisInTriangle()で判定する作業です
	 */
	private void process04(DMPolyline dmPolyline, TriPointTile triPointTile,//
			CheckInfo checkInfo, CheckInfo changeInfo, GeoStateEdit nla) {//
		int count = dmPolyline.getCount() ;//
		// Lines with fewer than two points have no segment and are left unchanged.
		if (count < 2) return ;//
		double x[] = dmPolyline.getX() ;
		double y[] = dmPolyline.getY() ;// 2D化
		dmPolyline.getZ() ;
		int countLeft = 0 ;//
		int countRight = 0 ;//
		// Each segment i0-i1 is offset sideways by DISTANCE_FROM_POLYGON. A midpoint inside a TIN
		// triangle counts as left and one outside counts as right; segments for which
		// getParallelSegment returns false are not counted.
		for (int i0 = 0, i1 = 1; i1 < count; i0++, i1++) {//
			if (Geom2d.getParallelSegment(x[i0], y[i0], x[i1], y[i1], true, DISTANCE_FROM_POLYGON)) {//
				// The offset endpoints come from static fields of Geom2d that the preceding call
				// sets, so they are read before the next call overwrites them.
				double midX = ((Geom2d.parallelX0 + Geom2d.parallelX1) / 2) ;//
				double midY = ((Geom2d.parallelY0 + Geom2d.parallelY1) / 2) ;//
				if (triPointTile.isInTriangle(midX, midY)) {// 左側にあり
					countLeft++ ;//
				} else {//
					countRight++ ;//
				}
			}
		}// for
		Chk.wrt("DMOrderBatch2Action::process04 countLeft=" + countLeft + " countRight=" + countRight) ;//
		// Example: 4 segments with 3 midpoints inside the TIN give left 3 and right 1, so the line
		// is reversed; 2 and 2 leaves it unchanged.
		if (countRight >= countLeft) {// 右側が左側以上なら反転しない
			return ;//
		}//

		// The state is stored before reversePolyline, so the edit's previous state holds the
		// original order.
		dmPolyline.storeState(nla.getPreState());// 変更前の状態を保存
		dmPolyline.reversePolyline() ;// 点列の順序を反転
		Point3d referPoint = dmPolyline.getReferPoint(true) ;// 参照点
		{//
			// hide is read before the counter is incremented; when it is true, the record is added
			// without the polyline and its reference point.
			boolean hide = AppOpt.hide(consecutiveConfirm);//
			consecutiveConfirm++ ;// 0以上になる
			changeInfo.addInfo(consecutiveConfirm, dmPolyline.getFileName() + //
					" " + "点列の順序を反転　分類コード=" + dmPolyline.getClassCode() + //
			" " + "頂点数=" + dmPolyline.getCount(), //
					hide ? null : dmPolyline, hide ? null : referPoint) ;//
		}//
	}//

	//=======================================================================================================
	/** 指定した分類コードがいくつあるか数えるための配列を求めます */
	private void countClassCode(int[] count) {//
		ArrayList<DMMediator> list = appMediator.getDmMediatorListForCheck() ;//
		if (list == null) return ;//
		int size = list.size() ;//
		for (int i = 0; i < size; i++) {// ファイル数
			DMData dmData = list.get(i).getDmData() ;//
			DMElem[] dmElemArray = dmData.getDmElemArray() ;//
			if (dmElemArray == null) continue ;//
			for (int j = 0; j < dmElemArray.length; j++) {// 要素数
				// Non-polyline elements and deleted polylines are skipped, so the counts shown in
				// the selector cover live lines only.
				if (dmElemArray[j] instanceof DMPolyline == false) continue ;//
				DMPolyline dmPolyline = (DMPolyline) dmElemArray[j] ;//
				if (dmPolyline.isDeleted()) continue ;//
				int code = dmPolyline.getClassCode() ;//
				if (0 <= code && code < count.length) count[code]++ ;// 0以上9999以下の分類コード
			}
		}
	}//

} //
