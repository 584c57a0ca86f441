/*
 * Runs the 2D consistency checks on the loaded DM or SIM map data when its menu action fires.
 * actionPerformed picks the DM or SIM branch from AppOpt.getOptKeyType(), shows the matching
 * options dialog, then calls checkData under a wait cursor. checkData runs each enabled check in a
 * fixed order. Every check appends its findings to three parallel lists (description, marker
 * point, source element), which become the check list; checks that edit data also store pre-edit
 * state in one shared GeoStateEdit and add entries to a confirm CheckInfo. When the confirm list
 * is non-empty the edit is registered for undo; otherwise a non-empty check list opens the
 * checked-coordinates panel.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.sim.SIMMediator;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/* ************************************************************
	平面チェック起動Action
 ************************************************************ */
/*----[ クラスの定義 ]---------------------------------*/
public class HoriCheckAction extends AbstractAction  {

	private static final double NEAR_DIST = 0.1;
	
	private static final int ANGLE_PLACE = 1;							// 角度の小数点以下の位数
	
	/**
	 * Length of every per-class-code array in this class; class codes index those arrays directly,
	 * so each code used as an index must be below this value.
	 */
	private static final int CLASS_CODE_COUNT = 10000;
	
	private static final int COUNT_PER_TILE = 10;
	
	private static final int REPEAT_COUNT = 10;
	private static final double REPEAT_STEP = 1.0;
	
	private static final double DIRECTION_DIST = 0.01;
	

	/**
	 * Used as the action label (with "..." appended), as both dialog titles and as the title of
	 * the no-data warning.
	 */
	public static final String menuName = "2Dチェック";
	private AppMediator appMediator;
	private boolean useMapTolerance = true;
	
	/**
	 * Created on the first DM run and reused afterwards; checkData and the check methods read the
	 * chosen options from it after show() returns.
	 */
	private HoriCheckDmDialog horiCheckDmDialog;						// DMデータ用のダイアログ
	/**
	 * Created on the first SIM run and reused afterwards; checkData reads its options after show()
	 * returns.
	 */
	private HoriCheckSimDialog horiCheckSimDialog;					// SIMデータ用のダイアログ
	
	/**
	 * Scratch points for the TIN-based direction helper, which overwrites both on every segment;
	 * two overlapping calls of that helper would overwrite each other's values.
	 */
	private Point3d workPoint3dL = new Point3d();						// 作業用の点
	private Point3d workPoint3dR = new Point3d();						// 作業用の点
	

/*----[ コンストラクタ ]-------------------------------*/
	public HoriCheckAction(AppMediator appMediator) {
		// The menu text gets "..." because the action opens a dialog before doing any work.
		super(menuName + "...");
		this.appMediator = appMediator;
	}

/*----[ イベント処理 ]---------------------------------*/
	/**
	 * アクションが実行された時のメソッド
	 * @param e イベント
	 */
	public void actionPerformed(ActionEvent e) {
		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		ArrayList mediatorListSIM = appMediator.getSimMediatorList();
		
		int sizeDM = mediatorListDM.size();
		int sizeSIM = mediatorListSIM.size();

		// The option key type selects the data family: the DM group (4, 9 to 13) needs at least
		// one DM mediator and the SIM group (46 to 50) at least one SIM mediator. Any other type
		// is logged and the action ends without opening a dialog or checking anything.
		switch (AppOpt.getOptKeyType()) {
		case 4:											// DMデータ
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			if ((mediatorListDM == null) || (mediatorListDM.size() <= 0)) {
				appMediator.showWarningDialog(menuName, "データがありません");
				return;
			} // if
			break;
		case 46:										// SIMデータ
		case 47:
		case 48:
		case 49:
		case 50:
			if ((mediatorListSIM == null) || (mediatorListSIM.size() <= 0)) {
				appMediator.showWarningDialog(menuName, "データがありません");
				return;
			} // if
			break;
		default:
			ErrorLog.println("HoriCheckAction::actionPerformed unknown option");
			return;
		} // switch

		// The report panel is brought up before the dialog, so the start message written by
		// checkData is visible as soon as checking begins.
		appMediator.popReportPanel();					// レポートパネルのポップアップ

		LandFrame landFrame = appMediator.getLandFrame();
		
		switch (AppOpt.getOptKeyType()) {
		case 4:											// DMデータ
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:

			// The dialog is built, packed and centred over the main frame only once; later runs
			// only call initialize again, with the current number of DM files.
			if (horiCheckDmDialog == null) {
				horiCheckDmDialog = new HoriCheckDmDialog(menuName);
				horiCheckDmDialog.initialize(sizeDM);
				horiCheckDmDialog.pack();
				horiCheckDmDialog.setLocationToCenter(landFrame);
			} // if
			else {
				horiCheckDmDialog.initialize(sizeDM);
			} // else

			horiCheckDmDialog.show();
			// The check runs only when the dialog was confirmed; a cancel ends the action before
			// any data is read or changed.
			if (horiCheckDmDialog.isOK() == false) {				// キャンセルの場合は中断
				return;
			} // if
			
			break;
		case 46:										// SIMデータ
		case 47:
		case 48:
		case 49:
		case 50:

			// Same lazy creation as for the DM dialog, but initialize takes no file count here.
			if (horiCheckSimDialog == null) {
				horiCheckSimDialog = new HoriCheckSimDialog(menuName);
				horiCheckSimDialog.initialize();
				horiCheckSimDialog.pack();
				horiCheckSimDialog.setLocationToCenter(landFrame);
			} // if
			else {
				horiCheckSimDialog.initialize();
			} // else

			horiCheckSimDialog.show();
			if (horiCheckSimDialog.isOK() == false) {				// キャンセルの場合は中断
				return;
			} // if

			break;
		} // switch
		
		// Clears the status bar so messages from a previous run do not remain while this one
		// starts.
		appMediator.messageToStatusbar(null);				// メッセージの初期化
		
		// The old cursor is saved so the finally block can put it back whether checkData returns
		// normally or fails.
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));		// 処理中、カーソルの交換
		
		try {
			checkData();
		} // try
		catch (OutOfMemoryError oome) {						// メモリ不足時の出力
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため2Dチェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} // catch
		finally {
			landFrame.setCursor(oldCursor);
		} // finally
	} // actionPerformed()
	
/*----[ メソッド ]-------------------------------------*/
	/**
	 * データの検査を行う。
	 */
	private void checkData() {
		// Runs every check enabled in the dialog and publishes the combined results. descList,
		// listPoint and listSource are parallel: each finding adds exactly one entry to each, with
		// null point and null source for hidden entries, so index i in all three lists describes
		// the same finding. Checks that change data add to checkConfirm and store the old state in
		// geoStateEdit instead.
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, "2Dチェック開始...");
		appMediator.messageToStatusbar("2Dチェック開始...");

		// Only an initial capacity for the lists; they grow as findings are added.
		int initSize = 1000;
		
		ArrayList descList = new ArrayList(initSize);
		ArrayList listPoint = new ArrayList(initSize);
		ArrayList listSource = new ArrayList(initSize);

		// Collects the confirm-list entries of every check that edits data; its size decides below
		// whether an undo step is recorded.
		CheckInfo checkConfirm = new CheckInfo(initSize);		// 確認リスト用のInfo
	
		// The GeoStateEdit wraps state info built with the current offset vector and gathers the
		// pre-edit state of every element changed during this run, so all edits of one run become
		// a single undo step.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "2Dチェックによる修正");

		boolean report = false;

		switch (AppOpt.getOptKeyType()) {
		case 4:											// DMデータ
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:

			// The steps that remove elements or vertices run before the detection checks, so
			// vertex removals by the same-vertex steps are already applied when the later checks
			// read the point arrays.
			if (horiCheckDmDialog.isAllSame() == true) {
				CheckInfo allSameInfo = checkAllSameVertexDm(horiCheckDmDialog.isRemoveAllSame(), geoStateEdit, listPoint, descList, listSource, landReport);		// 全点が同一座標のライン
				checkConfirm.merge(allSameInfo);
			} // if
			if (horiCheckDmDialog.isSameVertex3() == true) {
				// z_check true compares X, Y and Z; a null code array means every class code is
				// checked, and break3D and group are false, so 2D lines and lines without
				// elevation are included.
				CheckInfo vertex3Info = checkSameVertexDm(null, true, horiCheckDmDialog.isRemoveSameVertex3(), false, false, geoStateEdit, listPoint, descList, listSource, landReport, appMediator);	// XYZが同じ点
				checkConfirm.merge(vertex3Info);
			} // if
			if (horiCheckDmDialog.isSameVertex2() == true) {
				// z_check false: consecutive points that match in X and Y are reported even if
				// their Z differs.
				CheckInfo vertex2Info = checkSameVertexDm(null, false, horiCheckDmDialog.isRemoveSameVertex3(), false, false, geoStateEdit, listPoint, descList, listSource, landReport, appMediator);	// XYの点
				checkConfirm.merge(vertex2Info);
			} // if
			
			if (horiCheckDmDialog.isNearVertex() == true) {
				checkNearVertexDm(listPoint, descList, listSource);
			} // if
			
			if (horiCheckDmDialog.isSameSegment() == true) {
				checkOverlapDm(listPoint, descList, listSource);
			} // if
			
			if (horiCheckDmDialog.isAngle() == true) {
				// The angle check writes into its own CheckInfo; its entries are then copied into
				// the three parallel lists in the same order.
				CheckInfo horiAngleInfo = new CheckInfo(initSize);
				checkHorizontalAngle(horiAngleInfo);
				
				int horiAngleInfoSize = horiAngleInfo.size();
				for (int i = 0; i < horiAngleInfoSize; i++) {
					CheckSet horiAngleSet = horiAngleInfo.getCheckSet(i);
					
					descList.add(horiAngleSet.getDescription());
					listPoint.add(horiAngleSet.getPoint3d());
					listSource.add(horiAngleSet.getSource());
				} // for
			} // if
			
			if (horiCheckDmDialog.isDirection()) {
				// The dialog's reverse option is passed as makeClean, so detected reversed lines
				// are flipped and listed in checkConfirm instead of only being reported.
				checkProjection(horiCheckDmDialog.isReverseDirection(), listPoint, descList, listSource, checkConfirm, geoStateEdit);
			} // if
			
			if (horiCheckDmDialog.isOutSheet() == true) {
				checkOutSheetDm(listPoint, descList, listSource);
			} // if
			
			if (horiCheckDmDialog.isOnSheet() == true) {
				checkOnSheetDm(listPoint, descList, listSource);
			} // if
			
			if (horiCheckDmDialog.isNextDirection() == true) {
				checkNextDirectionDm(listPoint, descList, listSource, landReport);
			} // if
			
			if (horiCheckDmDialog.isConnection3() == true) {
				// The connection check runs once with XYZ matching (true) and once with XY
				// matching (false) when both are selected, so one break can appear twice.
				checkNextMatchDm(true, listPoint, descList, listSource, landReport);
			} // if
			if (horiCheckDmDialog.isConnection2() == true) {
				checkNextMatchDm(false, listPoint, descList, listSource, landReport);
			} // if
			
			if (horiCheckDmDialog.isReport() == true) {
				report = true;
			} // if

			break;
		case 46:										// SIMデータ
		case 47:
		case 48:
		case 49:
		case 50:

			if (horiCheckSimDialog.isSameVertex() == true) {
				// SIM data gets only the duplicate-vertex and overlap checks.
				checkSameVertexSim(listPoint, descList, listSource);
			} // if
			
			if (horiCheckSimDialog.isSameSegment() == true) {
				// A null filter and null label make the overlap pass cover all SIM fields at once.
				checkOverlapBoth(null, null, listPoint, descList, listSource);
			} // if

			if (horiCheckSimDialog.isReport() == true) {
				report = true;
			} // if

			break;
		} // switch
		
		// The three lists are handed over as the check-list result even when they are empty.
		appMediator.setResultGeneral(listPoint, descList, listSource, null);

		appMediator.setCheckInfoConfirm(checkConfirm);		// 確認リストの設定

		// With the report option each non-null description is also written to the report panel, in
		// list order.
		if (report == true) {
			int size = descList.size();
			for (int i = 0; i < size; i++) {
				String desc = (String)descList.get(i);
				if (desc != null) {
					landReport.report(Reportable.REPORT, desc);
				} // if
			} // for
		} // if
		
		landReport.report(Reportable.REPORT, "2Dチェック終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("2Dチェック終了");
				
		// Only when something was changed is the edit closed with end() and registered as one undo
		// step; a run without changes records no undo step.
		if (checkConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			
			appMediator.getSelectManager().updateInfo();
		} // if
		else if (listPoint.size() > 0) {
			appMediator.popCoordListPanelChecked();
		} // else if
		
		appMediator.showReportLastRow();				// レポートパネルの最終行を出力
	} // checkData()
	
	/**
	 * 全点が同じ座標にあるLineを差し込む。
	 */
	private CheckInfo checkAllSameVertexDm(boolean makeClean, GeoStateEdit geoStateEdit, ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport) {
		// Finds polylines whose vertices all share one XYZ coordinate, over every DM file. With
		// makeClean each such polyline is marked deleted after its state is stored in geoStateEdit
		// and it is listed in the returned CheckInfo; without it the findings go to the three
		// lists and null is returned. A one-vertex polyline counts as all-same, since the
		// comparison loop never runs; a polyline with no vertices is skipped.
		CheckInfo checkInfo = null;
		
		if (makeClean == true) {
			checkInfo = new CheckInfo(100);
		} // if
		
		// Counts findings; the count numbers confirm entries, is passed to AppOpt.hide and is used
		// for the summary line.
		int count = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();
	
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();

			ArrayList listPolyline = dmData.getPolylineList();
			int sizePolyline = listPolyline.size();
			Object[] objPolyline = listPolyline.toArray();

			for (int j = 0; j < sizePolyline; j++) {
				DMPolyline polyline = (DMPolyline)objPolyline[j];
				int classCode = polyline.getClassCode();

				int vertexCount = polyline.getCount();
				if (vertexCount <= 0) {
					continue;
				} // if

				double[] xPointArray = polyline.getX();
				double[] yPointArray = polyline.getY();
				double[] zPointArray = polyline.getZ();

				// Every later vertex is compared with the first by exact double equality, so
				// points differing by any amount make the line valid.
				boolean allSame = true;
				double baseX = xPointArray[0];
				double baseY = yPointArray[0];
				double baseZ = zPointArray[0];

				if (vertexCount > 1) {
					for (int k = 1; k < vertexCount; k++) {
						if ((xPointArray[k] != baseX) || (yPointArray[k] != baseY) || (zPointArray[k] != baseZ)) {
							allSame = false;
							break;
						} // if
					} // for
				} // if
				
				if (allSame == true) {
					// AppOpt.hide receives the 0-based count before the increment, while addInfo
					// below receives the incremented 1-based number.
					boolean hide = AppOpt.hide(count++);

					String description = fileName;
					description += " : ";
					if (makeClean) {
						description += "全点が同じ座標の要素を削除 : ";
					} // if
					else {
						description += "全点が同じ座標の要素 : ";
					} // else
					
					description += " " + DMInfo.getCodeName(polyline);

					if (hide) {
						// When the entry is hidden, the vertex count in the text is replaced by
						// ###.
						description += " 全点数=###";
					} // if
					else {
						description += " 全点数=" + vertexCount;
					} // else
					
					if (makeClean) {
						// Hidden entries keep their description but carry no polyline and no
						// point.
						checkInfo.addInfo(count, description, hide ? null : polyline, hide ? null : new Point3d(baseX, baseY, baseZ));	// 確認リストの作成

						// The state is stored before setDeleted so the undo step can restore the
						// polyline as it was.
						polyline.storeState(geoStateEdit.getPreState());
						polyline.setDeleted(true);
					} // if
					else {
						descList.add(description);

						if (hide) {
							listPoint.add(null);
							listSource.add(null);
						} // if
						else {
							listPoint.add(new Point3d(baseX, baseY, baseZ));
							listSource.add(polyline);
						} // else
					} // else
				} // if
			} // for
		} // for
		
		// The summary reads the same count in both modes; only its wording and report level
		// differ.
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "全点が同一座標になっている面・線要素はありませんでした");
		} // if
		else {
			if (makeClean) {
				landReport.report(Reportable.REPORT, "全点が同一座標になっている面・線要素を " + count + " 個、削除し、[確認リスト]にリストアップしました");
			} // if
			else {
				landReport.report(Reportable.WARNING, "全点が同一座標になっている面・線要素を " + count + " 個、[チェックリスト]にリストアップしました");
			} // else
		} // else

		return checkInfo;
	} // checkAllSameVertexDm()

	/**
	 * 同じ点を差し込む。
	 * @param codeArray（必要なければ、nullを渡す）
	 * @param makeClean クリーンを行うかどうか
	 */
	static CheckInfo checkSameVertexDm(boolean[] codeArray, boolean z_check, boolean makeClean, boolean break3D, boolean group, GeoStateEdit geoStateEdit, ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport, AppMediator appMediator) {
		// Scans each consecutive vertex pair of every DM polyline for exact equality, in XY or XYZ
		// by z_check. codeArray, indexed by class code, limits the scan to selected codes; break3D
		// keeps only 3D polylines and group skips polylines with undefined elevation. With
		// makeClean the second point of a pair is removed while more than two vertices remain, and
		// listed in the returned CheckInfo; other findings go to the lists, or only into the count
		// when descList is null. Returns null without makeClean.
		CheckInfo checkInfo = null;
		
		if (makeClean == true) {
			checkInfo = new CheckInfo(100);					// 確認リスト用のInfo
		} // if
		
		int count = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();
	
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();

			ArrayList listPolyline = dmData.getPolylineList();
			int sizePolyline = listPolyline.size();
			Object[] objPolyline = listPolyline.toArray();

			for (int j = 0; j < sizePolyline; j++) {
				DMPolyline polyline = (DMPolyline)objPolyline[j];
				int classCode = polyline.getClassCode();
				// With a code array, the polyline's class code is used as an index, so it must be
				// below the array length.
				if ((codeArray != null) && (codeArray[classCode] == false)) {		// 分類コード指定があった場合に使用
					continue;
				} // if

				if (break3D && !polyline.is3D()) {									// 3次元の要素のみ扱う場合
					continue;
				} // if
				
				if (group && polyline.isUndefElevation()) {							// 標高未設定の場合は扱わない
					continue;
				} // if

				int vertexCount = polyline.getCount();
				double[] xPointArray = polyline.getX();
				double[] yPointArray = polyline.getY();
				double[] zPointArray = polyline.getZ();

				// start always trails index by one, so each pass compares a vertex with the one
				// after it.
				int start = 0;
				for (int index = 1; index < vertexCount; index++) {
					boolean same = false;
					
					if (z_check == true) {
						if ((xPointArray[start] == xPointArray[index]) && (yPointArray[start] == yPointArray[index]) && (zPointArray[start] == zPointArray[index])) {
							same = true;
						} // if
					} // if
					else {
						if ((xPointArray[start] == xPointArray[index]) && (yPointArray[start] == yPointArray[index])) {
							same = true;
						} // if
					} // else
					
					if (same == true) {
						boolean hide = AppOpt.hide(count++);

						String description = fileName;
						description += " : ";
	
						// Removal needs more than two vertices, so a two-point line with identical
						// points is reported but never cut down to one point.
						if (makeClean && (vertexCount > 2)) {
							description += "点を削除";
						} // if

						description += " " + DMInfo.getCodeName(polyline);

						// Vertex numbers in the text are 1-based.
						description += " " + (start + 1) + "点目" + " - " + (index + 1) + "点目が同一";

						if (z_check) {
							description += "XYZ";
						} // if
						else {
							description += "XY";
						} // else
						
						// The coordinate text is written Y first, then X, and then Z only in XYZ
						// mode for a 3D polyline.
						description += "座標(" + Fmt.fmtX(yPointArray[start], hide) + ", " + Fmt.fmtX(xPointArray[start], hide);
						if (z_check && polyline.is3D()) {
							description += ", " + Fmt.fmtZ(zPointArray[start], hide);
						} // if
						
						description += ")";

						if (hide) {
							description += " 全点数=###";
						} // if
						else {
							description += " 全点数=" + vertexCount;
						} // else

						if (makeClean && (vertexCount > 2)) {
							checkInfo.addInfo(count, description, hide ? null : polyline, hide ? null : new Point3d(xPointArray[start], yPointArray[start], zPointArray[start]));	// 確認リストの作成

							// The state is stored before each removal so undo can bring the point
							// back.
							polyline.storeState(geoStateEdit.getPreState());
							polyline.removePoint(index);
	
							// Rewinding all three counters cancels the start++ and index++ that
							// follow, so the same start vertex is compared with the point that has
							// moved into position index. Example: A,A,A,B has index 1 removed (4
							// points to 3), then the new index 1 matches again and is removed (3
							// to 2), leaving A,B; the next test against B fails.
							vertexCount--;
							start--;
							index--;
						} // if
						else {
							// With a null descList, duplicates that are not removed only raise the
							// count for the summary line.
							if (descList != null) {
								descList.add(description);

								if (hide) {
									listPoint.add(null);
									listSource.add(null);
								} // if
								else {
									listPoint.add(new Point3d(xPointArray[start], yPointArray[start], zPointArray[start]));
									listSource.add(polyline);
								} // else
							} // if
						} // else
					} // if

					start++;
				} // for
			} // for
		} // for

		// The summary line is written in every mode, with the count of all duplicates found,
		// removed or not.
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "次の点が同一座標になっている箇所はありませんでした");
		} // if
		else {
			if (makeClean) {
				landReport.report(Reportable.REPORT, "次の点が同一座標になっている点を " + count + " 箇所、削除し、[確認リスト]にリストアップしました");
			} // if
			else {
				landReport.report(Reportable.WARNING, "次の点が同一座標になっている点を " + count + " 箇所、[チェックリスト]にリストアップしました");
			} // else
		} // else

		return checkInfo;
	} // checkSameVertexDm()

/*----[ 地図データ検査 ]-------------------------------*/
	/**
	 * 同じ点を差し込む。
	 */
	private void checkSameVertexSim(ArrayList listPoint, ArrayList descList, ArrayList listSource) {
		// Same consecutive-duplicate scan for SIM fields, always comparing X, Y and Z exactly and
		// never changing data. Each description begins with its 1-based number, and Z appears in
		// the text only for 3D fields.
		int count = 0;

		ArrayList mediatorListSIM = appMediator.getSimMediatorList();
		int sizeSIM = mediatorListSIM.size();

		for (int i = 0; i < sizeSIM; i++) {
			SIMMediator mediatorSIM = (SIMMediator)mediatorListSIM.get(i);
			SIMData simData = mediatorSIM.getSimData();
			String fileName = simData.getFileName();

			ArrayList listField = simData.getFieldList();
			int sizeField = listField.size();
			Object[] objField = listField.toArray();

			for (int j = 0; j < sizeField; j++) {
				SIMField field = (SIMField)objField[j];

				Polyline3d polyline3d = field.getPolyline3d();
				int size = polyline3d.size();
				double[] xPointArray = polyline3d.getX();
				double[] yPointArray = polyline3d.getY();
				double[] zPointArray = polyline3d.getZ();

				int start = 0;
				for (int index = 1; index < size; index++) {
					if ((xPointArray[start] == xPointArray[index]) && (yPointArray[start] == yPointArray[index]) && (zPointArray[start] == zPointArray[index])) {
						// hide gets the 0-based count; the incremented value numbers the
						// description.
						boolean hide = AppOpt.hide(count);
						count++;
	
						String desc = "(" + count + ") ";
						desc += fileName;
						desc += " : ";
						desc += (start + 1) + "点目" + " - " + (index + 1) + "点目が同一座標(" + Fmt.fmtX(yPointArray[start], hide) + ", " + Fmt.fmtX(xPointArray[start], hide);
						if (field.is3D()) {
							desc += ", " + Fmt.fmtZ(zPointArray[start], hide);
						} // if
						desc += ")";

						if (hide) {
							desc += " 全点数=###";
						} // if
						else {
							desc += " 全点数=" + size;
						} // else
						
						descList.add(desc);

						if (hide) {
							listPoint.add(null);
							listSource.add(null);
						} // if
						else {
							listPoint.add(new Point3d(xPointArray[start], yPointArray[start], zPointArray[start]));
							listSource.add(field);
						} // else
					} // if

					start++;
				} // for
			} // for
		} // for
	} // checkSameVertexSim()

/*----[ 地図データ検査 ]-------------------------------*/
	/**
	 * 近接点を差し込む。
	 */
	private void checkNearVertexDm(ArrayList listPoint, ArrayList descList, ArrayList listSource) {
		// Flags consecutive vertices that differ but lie within twice Geom2d.mapTolerance099 on
		// both axes. The test is per axis, so it accepts any point inside a square around the
		// first one, not a circle: with limit L, offsets of 0.9L in X and in Y count as near
		// though the distance is about 1.27L.
		double mapTolerance = Geom2d.mapTolerance099 * 2;		// 地図許容値は２倍の値を使用
		int count = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();
	
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();

			ArrayList listPolyline = dmData.getPolylineList();
			int sizePolyline = listPolyline.size();
			Object[] objPolyline = listPolyline.toArray();

			for (int j = 0; j < sizePolyline; j++) {
				DMPolyline polyline = (DMPolyline)objPolyline[j];
				int classCode = polyline.getClassCode();

				int vertexCount = polyline.getCount();
				double[] xPointArray = polyline.getX();
				double[] yPointArray = polyline.getY();
				double[] zPointArray = polyline.getZ();

				// start trails index by one, so only neighbouring vertices are compared, never
				// vertices further apart on the line.
				int start = 0;
				for (int index = 1; index < vertexCount; index++) {
					// The exact-duplicate case is left to the same-vertex check, so a point is not
					// reported here as both identical and near.
					if ((xPointArray[start] != xPointArray[index]) || (yPointArray[start] != yPointArray[index])) {		// 前の点と同じ座標の点は入れない
						if ((Math.abs(xPointArray[start] - xPointArray[index]) < mapTolerance) && (Math.abs(yPointArray[start] - yPointArray[index]) < mapTolerance)) {
							boolean hide = AppOpt.hide(count);
							count++;
							
							String description = "(" + count + ") ";
							description += fileName;
							description += " : ";
							description += DMInfo.getCodeName(polyline);
							description += " " + (start + 1) + "点目";
							description += " - " + (index + 1) + "点目が近接";
							description += "(" + Fmt.fmtX(yPointArray[start], hide) + ", " + Fmt.fmtX(xPointArray[start], hide);
							if (polyline.is3D()) {
								description += ", " + Fmt.fmtZ(zPointArray[start], hide);
							} // if
							description += ")";

							if (hide) {
								description += " 全点数=###";
							} // if
							else {
								description += " 全点数=" + vertexCount;
							} // else

							// No summary line is written for this check; its results are only the
							// list entries.
							descList.add(description);
							
							if (hide) {
								listPoint.add(null);
								listSource.add(null);
							} // if
							else {
								listPoint.add(new Point3d(xPointArray[start], yPointArray[start], zPointArray[start]));
								listSource.add(polyline);
							} // else
						} // if
					} // if
					
					start++;
				} // for
			} // for
		} // for
	} // checkNearVertexDm()

/*----[ 地図データ検査 ]-------------------------------*/
	/**
	 * データが図郭外にあるならばマークする。
	 */
	private void checkOutSheetDm(ArrayList listPoint, ArrayList descList, ArrayList listSource) {
		// Reports every polyline vertex and every point element that Rect2d.isOutside places
		// outside its own file's sheet rectangle. Each vertex is a separate finding, so a line
		// running outside for five vertices gives five entries. count is shared by both loops, so
		// the numbering of point elements continues after that of the polyline vertices.
		int count = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();

		// 線・面要素
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();
			Rect2d sheet = dmData.getSheetRect();

			ArrayList listPolyline = dmData.getPolylineList();
			int sizePolyline = listPolyline.size();
			Object[] objPolyline = listPolyline.toArray();

			for (int j = 0; j < sizePolyline; j++) {
				DMPolyline polyline = (DMPolyline)objPolyline[j];
				
				int vertexCount = polyline.getCount();
				double[] xPointArray = polyline.getX();
				double[] yPointArray = polyline.getY();
				double[] zPointArray = polyline.getZ();

				// Every vertex is tested, including the first, unlike the pair scans that start at
				// index 1.
				for (int index = 0; index < vertexCount; index++) {
					if (sheet.isOutside(xPointArray[index], yPointArray[index])) {
						boolean hide = AppOpt.hide(count);
						count++;

						String desc = "(" + count + ") ";
						desc += fileName;
						desc += " : ";
						desc += (index + 1) + "点目の座標" + "(" + Fmt.fmtX(yPointArray[index], hide) + ", " + Fmt.fmtX(xPointArray[index], hide);
						if (polyline.is3D()) {
							desc += ", " + Fmt.fmtZ(zPointArray[index], hide);
						} // if
						desc += ")";
						desc += " が図郭外";
						
						descList.add(desc);

						if (hide) {
							listPoint.add(null);
							listSource.add(null);
						} // if
						else {
							listPoint.add(new Point3d(xPointArray[index], yPointArray[index], zPointArray[index]));
							listSource.add(polyline);
						} // else
					} // if
				} // for
			} // for
		} // for

		// 点要素
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();
			Rect2d sheet = dmData.getSheetRect();

			// Named listPoint2 so it does not hide the listPoint parameter that receives the
			// markers.
			ArrayList listPoint2 = dmData.getPointList();
			int sizePoint = listPoint2.size();
			Object[] objPoint = listPoint2.toArray();

			for (int j = 0; j < sizePoint; j++) {
				DMPoint point = (DMPoint)objPoint[j];

				double coordX = point.getCoordX();
				double coordY = point.getCoordY();
				double coordZ = point.getCoordZ();

				// Point elements are tested with the same sheet rectangle of their own file.
				if (sheet.isOutside(coordX, coordY) == true) {
					boolean hide = AppOpt.hide(count);
					count++;

					String desc = "(" + count + ") ";
					desc += fileName;
					desc += " : ";
					desc += "点要素(E5)の座標" + "(" + Fmt.fmtX(coordY, hide) + ", " + Fmt.fmtX(coordX, hide);
					if (point.is3D()) {
						desc += ", " + Fmt.fmtZ(coordZ, hide);
					} // if
					desc += ")";
					desc += " が図郭外";
					
					descList.add(desc);

					if (hide) {
						listPoint.add(null);
						listSource.add(null);
					} // if
					else {
						listPoint.add(new Point3d(coordX, coordY, coordZ));
						listSource.add(point);
					} // else
				} // if
			} // for
		} // for
	} // checkOutSheetDm()
		
/*----[ 地図データ検査 ]-------------------------------*/
	/**
	 * データが図郭上に乗っているならばマークする。
	 */
	private void checkOnSheetDm(ArrayList listPoint, ArrayList descList, ArrayList listSource) {
		// Reports polyline segments lying exactly on a sheet edge: both endpoints equal that
		// edge's X (west or east) or Y (south or north) by exact comparison, and the other
		// coordinate differs, so a zero-length segment on the edge is not reported. Example: with
		// sheet minX 100, segment (100,20)-(100,35) is reported and marked at its midpoint
		// (100,27.5).
		int count = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();
		
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();
			Rect2d sheet = dmData.getSheetRect();

			ArrayList listPolyline = dmData.getPolylineList();
			int sizePolyline = listPolyline.size();
			Object[] objPolyline = listPolyline.toArray();
			
			for (int j = 0; j < sizePolyline; j++) {
				DMPolyline polyline = (DMPolyline)objPolyline[j];

				int vertexCount = polyline.getCount();
				double[] xPointArray = polyline.getX();
				double[] yPointArray = polyline.getY();
				double[] zPointArray = polyline.getZ();

				int start = 0;
				// Each segment is tested once; a line running along an edge for three segments
				// gives three entries.
				for (int index = 1; index < vertexCount; index++) {
					if (
						(xPointArray[start] == sheet.minX && xPointArray[index] == sheet.minX && yPointArray[start] != yPointArray[index]) ||
						(xPointArray[start] == sheet.maxX && xPointArray[index] == sheet.maxX && yPointArray[start] != yPointArray[index]) ||
						(yPointArray[start] == sheet.minY && yPointArray[index] == sheet.minY && xPointArray[start] != xPointArray[index]) ||
						(yPointArray[start] == sheet.maxY && yPointArray[index] == sheet.maxY && xPointArray[start] != xPointArray[index])
					) {
						boolean hide = AppOpt.hide(count);
						count++;

						StringBuffer sb = new StringBuffer("(" + count + ") ");
						sb.append(fileName);
						sb.append(" : ");
						sb.append("図郭上の載っている線");
						
						sb.append("(" + Fmt.fmtX(yPointArray[start], hide) + ", " + Fmt.fmtX(xPointArray[start], hide));
						if (polyline.is3D()) {
							sb.append(", " + Fmt.fmtZ(zPointArray[start], hide));
						} // if
						sb.append(")");
						
						sb.append("-(" + Fmt.fmtX(yPointArray[index], hide) + ", " + Fmt.fmtX(xPointArray[index], hide));
						if (polyline.is3D()) {
							sb.append(", " + Fmt.fmtZ(zPointArray[index], hide));
						} // if
						sb.append(")");
						
						descList.add(sb.toString());

						if (hide) {
							listPoint.add(null);
							listSource.add(null);
						} // if
						else {
							// The marker is the segment midpoint, Z included, rather than either
							// endpoint.
							listPoint.add(new Point3d((xPointArray[start] + xPointArray[index]) / 2, (yPointArray[start] + yPointArray[index]) / 2, (zPointArray[start] + zPointArray[index]) / 2));
							listSource.add(polyline);
						} // else
					} // if					

					start++;
				} // for
			} // for
		} // for
	} // checkOnSheetDm()
	
	/**
	 * 重複がないかどうかチェックする。
	 */
	private void checkOverlapDm(ArrayList listPoint, ArrayList descList, ArrayList listSource) {
		// Findings are counted as the growth of descList, since checkOverlapBoth appends to the
		// lists directly.
		int beforeCount = descList.size();
		
		// Filled with the number of polylines per class code, summed over all DM files.
		int[] codeArray = new int[CLASS_CODE_COUNT];
			
		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();

		// 分類コードごとの要素数を取得する
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			
			dmData.getClassCodeCountPolyline(codeArray);
		} // for

		// Filter handed to checkOverlapBoth: true marks the class codes included in the current
		// pass.
		boolean[] doArray = new boolean[CLASS_CODE_COUNT];

		boolean extended = appMediator.isExtendDm();				// 拡張図式使用かどうかを取得
		
		// The big grouping runs one overlap pass per block of 1000 codes holding any polylines.
		// Example: codes 2101 and 2450 share the block 2000 to 2999, so they are checked together
		// in one pass labelled with getBigName(2000).
		if (horiCheckDmDialog.isSameSegBig() == true) {
			int start = 0;
			int end = 1000;
			
			while (start < CLASS_CODE_COUNT) {
				boolean checkOK = false;
				
				for (int i = start; i < end; i++) {
					if (codeArray[i] > 0) {
						doArray[i] = true;
						checkOK = true;
					} // if
				} // for
				
				// The block's flags are cleared after its pass, so the next pass does not include
				// the codes of earlier blocks.
				if (checkOK) {
					checkOverlapBoth(doArray, DMInfo.getBigName(start, extended), listPoint, descList, listSource);
	
					for (int i = start; i < end; i++) {
						doArray[i] = false;
					} // for
				} // if

				start += 1000;
				end += 1000;
			} // while
		} // if
		else if (horiCheckDmDialog.isSameSegSmall() == true) {
			// The small grouping does the same with blocks of 100 codes, labelled with
			// getSmallName of the block start.
			int start = 0;
			int end = 100;

			while (start < CLASS_CODE_COUNT) {
				boolean checkOK = false;
				for (int i = start; i < end; i++) {
					if (codeArray[i] > 0) {
						doArray[i] = true;
						checkOK = true;
					} // if
				} // for
				
				if (checkOK) {
					checkOverlapBoth(doArray, DMInfo.getSmallName(start, extended), listPoint, descList, listSource);
	
					for (int i = start; i < end; i++) {
						doArray[i] = false;
					} // for
				} // if

				start += 100;
				end += 100;
			} // while
		} // else if
		else if (horiCheckDmDialog.isSameSegCode() == true) {
			// Per-code grouping runs one pass for each code that has polylines, with only that
			// code's flag set.
			for (int i = 0; i < CLASS_CODE_COUNT; i++) {
				if (codeArray[i] != 0) {
					doArray[i] = true;
				} // if
				else {
					continue;
				} // else
				
				checkOverlapBoth(doArray, DMInfo.getCodeName(i, false, extended), listPoint, descList, listSource);
					
				doArray[i] = false;
			} // for
		} // else if
		else {
			// With no grouping option chosen, one pass covers all codes through a null filter.
			checkOverlapBoth(null, null, listPoint, descList, listSource);
		} // else
		
		LandReport landReport = appMediator.getLandReport();

		int afterCount = descList.size();
		// The summary line reports the total over all passes of this run.
		if (beforeCount == afterCount) {
			landReport.report(Reportable.GOODNEWS, "線の重なりはありません");
		} // if
		else {
			landReport.report(Reportable.REPORT, (afterCount - beforeCount) + "個の線の重なりを検出しました");
		} // else
	} // checkOverlapDm()
	
	/**
	 * 2次元と3次元の線を重ね合わせて重複を検査する。
	 */
	private void checkOverlapBoth(boolean[] doArray, String msg, ArrayList listPoint, ArrayList descList, ArrayList listSource) {
		// Builds one HoriChecker over the combined bounding box of all loaded files of the active
		// family, sized by their total vertex count, feeds it the 2D and 3D lines and runs
		// doCheck, which appends the overlap findings to the lists. doArray filters DM class codes
		// and msg labels the findings. Either may be null, as the SIM path and the ungrouped DM
		// path pass.
		Rect3d boundBox = new Rect3d();
		int totalVertex = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		ArrayList mediatorListSIM = appMediator.getSimMediatorList();
		int sizeDM = mediatorListDM.size();
		int sizeSIM = mediatorListSIM.size();
		
		switch (AppOpt.getOptKeyType()) {
		case 4:											// DMデータ
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			for (int i = 0; i < sizeDM; i++) {
				DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
				DMData dmData = mediatorDM.getDmData();

				Rect3d box = dmData.getBoundingBox();
				boundBox.union(box);
				// The vertex total sizes the checker's search structure together with the XY
				// range.
				totalVertex += dmData.getVertexCount(false);
			} // for
			break;
		case 46:										// SIMデータ
		case 47:
		case 48:
		case 49:
		case 50:
			for (int i = 0; i < sizeSIM; i++) {
				SIMMediator mediatorSIM = (SIMMediator)mediatorListSIM.get(i);
				SIMData simData = mediatorSIM.getSimData();

				Rect3d box = simData.getBoundingBox();
				boundBox.union(box);
				totalVertex += simData.getPointCount();
			} // for
			break;
		} // switch

		// 頂点数が4未満の場合は検査しない
		if (totalVertex < 4) {
			return;
		} // if

		// Only the XY extent of the 3D box is used, since the check compares lines in plan.
		Rect2d range = new Rect2d(boundBox.minX, boundBox.minY, boundBox.maxX, boundBox.maxY);

		HoriChecker horiChecker = new HoriChecker(range, totalVertex, false);
		
		// These flags keep their false defaults for SIM data and for DM runs without a dialog.
		boolean ignore99 = false;
		boolean ignoreOutline = false;
		boolean ignoreFill = false;
		boolean only3D = false;
		boolean strict = false;
		
		switch (AppOpt.getOptKeyType()) {
		case 4:											// DMデータ
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			// The null test covers the case where no DM dialog has been created yet.
			if (horiCheckDmDialog != null) {
				if (horiCheckDmDialog.isSameSeg99()) {
					ignore99 = true;
				} // if
				if (horiCheckDmDialog.isSameSegKind()) {
					ignoreOutline = true;							
				} // if
				if (horiCheckDmDialog.isSameSegHouse()) {
					ignoreFill = true;
				} // if
				if (horiCheckDmDialog.isSameSegOnly3D()) {
					only3D = true;
				} // if
				if (horiCheckDmDialog.isOnlyDiffElev()) {				//異なる標高
					strict = true;
				} // if
			} // if
			
			// With only3D, 2D polylines are never sent, and the same flag is also passed to the 3D
			// sender.
			boolean send2D = !only3D;

			for (int i = 0; i < mediatorListDM.size(); i++) {
				DMMediator mediator = (DMMediator)mediatorListDM.get(i);
				DMData dmData = mediator.getDmData();

				if (send2D == true) {
					dmData.send2DPolylineToProcessor(horiChecker, doArray, ignore99, false);
				} // if

				dmData.send3DPolylineToProcessor(horiChecker, doArray, send2D, ignore99, false, null);
			} // for
			break;
		case 46:										// SIMデータ
		case 47:
		case 48:
		case 49:
		case 50:
			for (int i = 0; i < mediatorListSIM.size(); i++) {
				SIMMediator mediator = (SIMMediator)mediatorListSIM.get(i);
				SIMData simData = mediator.getSimData();
				
				// SIM fields are sent through both the 2D and the 3D path with no filter.
				simData.send2DFieldToProcessor(horiChecker);
				simData.send3DFieldToProcessor(horiChecker);
			} // for
			break;
		} // switch
		
		// 重複検査を行う。
		horiChecker.doCheck(ignoreOutline, false, false, ignoreFill, strict, msg, listPoint, descList, listSource);
	} // checkOverlapBoth()

	/**
	 * 隣りのＤＭデータと接合しているかどうかチェックする。
	 */
	private void checkNextMatchDm(boolean xyMode, ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport) {
		// Compares every unordered pair of DM files once (j starts after i) and checks the line
		// ends along their shared edge when the sheets share a full edge. That needs exact
		// equality of the touching coordinate and of both extents on the other axis, so sheets
		// shifted or of different size are not paired. Position 2, 4, 6 or 8 tells on which side
		// of the first file the second lies.
		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		if (mediatorListDM == null) {
			return;
		} // if
		
		int size = mediatorListDM.size();
		// With fewer than two files there is no pair to compare.
		if (size < 2) {
			return;
		} // if
	
		for (int i = 0; i < size; i++) {
			DMMediator mediatorCurr = (DMMediator)mediatorListDM.get(i);
			DMData dmCurr = mediatorCurr.getDmData();
			Rect2d sheetCurr = dmCurr.getSheetRect();

			for (int j = i + 1; j < size; j++) {
				DMMediator mediatorNext = (DMMediator)mediatorListDM.get(j);
				DMData dmNext = mediatorNext.getDmData();
				Rect2d sheetNext = dmNext.getSheetRect();

				if (sheetCurr.maxY == sheetNext.minY) {		// 北側に隣接している
					if (sheetCurr.minX == sheetNext.minX) {
						if (sheetCurr.maxX == sheetNext.maxX) {
							checkNextMatchDm(xyMode, dmCurr, dmNext, 2, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // if
				else if (sheetCurr.maxX == sheetNext.minX) {	// 東側に隣接している
					if (sheetCurr.minY == sheetNext.minY) {
						if (sheetCurr.maxY == sheetNext.maxY) {
							checkNextMatchDm(xyMode, dmCurr, dmNext, 4, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // else if
				else if (sheetCurr.minY == sheetNext.maxY) {	// 南側に隣接している
					if (sheetCurr.minX == sheetNext.minX) {
						if (sheetCurr.maxX == sheetNext.maxX) {
							checkNextMatchDm(xyMode, dmCurr, dmNext, 6, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // else if
				else if (sheetCurr.minX == sheetNext.maxX) {	// 西側に隣接している
					if (sheetCurr.minY == sheetNext.minY) {
						if (sheetCurr.maxY == sheetNext.maxY) {
							checkNextMatchDm(xyMode, dmCurr, dmNext, 8, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // else if
			} // for
		} // for
	} // checkNextMatchDm()

	/**
	 * 隣りのＤＭデータと接合しているかどうかチェックする。
	 */
	private void checkNextMatchDm(boolean xyMode, DMData dmCurr, DMData dmNext, int position, ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport) {
		// Trace output through Chk.wrt; it does not change the result.
		Chk.wrt("HoriCheckAction::checkNextMatchDm curr=" + dmCurr.getFileName());
		Chk.wrt("HoriCheckAction::checkNextMatchDm next=" + dmNext.getFileName());
		Chk.wrt("HoriCheckAction::checkNextMatchDm position=" + position);
		
		// dirCurr and dirNext pick the touching edges as angles: the first file's edge facing the
		// second file and the second file's edge facing back. For position 2, the first file's
		// north edge (90) and the second file's south edge (270).
		int dirCurr = 0;
		int dirNext = 0;
		
		switch (position) {
		case 2:
			dirCurr = 90;				// 北側
			dirNext = 270;
			break;
		case 4:
			dirCurr = 0;				// 東側
			dirNext = 180;
			break;
		case 6:
			dirCurr = 270;				// 南側
			dirNext = 90;
			break;
		case 8:
			dirCurr = 180;				// 西側
			dirNext = 0;
			break;
		default:
			ErrorLog.println("HoriCheckAction::checkNextMatchDm position=" + position);
			return;
		} // switch

		String fileNameCurr = dmCurr.getFileName();
		String fileNameNext = dmNext.getFileName();

		ArrayList listPointCurr = new ArrayList(100);
		ArrayList listPointNext = new ArrayList(100);

		ArrayList listPolylineCurr = new ArrayList(100);
		ArrayList listPolylineNext = new ArrayList(100);

		// getOnSheetPoint fills two parallel lists: a point on the given edge and, at the same
		// index, the polyline it belongs to.
		dmCurr.getOnSheetPoint(dirCurr, null, listPointCurr, listPolylineCurr);
		dmNext.getOnSheetPoint(dirNext, null, listPointNext, listPolylineNext);

		int sizeCurr = listPointCurr.size();
		int sizeNext = listPointNext.size();

		Chk.wrt("HoriCheckAction::checkNextMatchDm sizeCurr=" + sizeCurr);
		Chk.wrt("HoriCheckAction::checkNextMatchDm sizeNext=" + sizeNext);
		
		Object[] objCurr = listPointCurr.toArray();
		Object[] objNext = listPointNext.toArray();

		int countCurr = 0;

		// For each edge point of the first file, counts coinciding edge points of the second file
		// (Geom2d.isSame in XY, plus Geom3d.isSameZ in XYZ mode) whose polylines have the same
		// class code and figure kind. Exactly one such partner is accepted; zero means the line is
		// cut at the edge, and more than one means several partners were found.
		for (int i = 0; i < sizeCurr; i++) {
			int connect = 0;		// 接続数を格納する
			Point3d currPoint = (Point3d)objCurr[i];
			
			for (int j = 0; j < sizeNext; j++) {
				Point3d nextPoint = (Point3d)objNext[j];

				boolean same = false;

				if (xyMode) {										// XYZモードの場合
					if (
						Geom2d.isSame(currPoint.x, currPoint.y, nextPoint.x, nextPoint.y) && Geom3d.isSameZ(currPoint.z, nextPoint.z)
					) {
						same = true;
					} // if
				} // if
				else {												// XYモードの場合
					if (Geom2d.isSame(currPoint.x, currPoint.y, nextPoint.x, nextPoint.y)) {
						same = true;
					} // if
				} // else

				if (same) {
					DMPolyline currPolyline = (DMPolyline)listPolylineCurr.get(i);
					DMPolyline nextPolyline = (DMPolyline)listPolylineNext.get(j);

					// 分類コード・図形区分が同じ場合のみカウントする
					int classCodeCurr = currPolyline.getClassCode();
					int classCodeNext = nextPolyline.getClassCode();
					
					int figureKindCurr = currPolyline.getFigureKind();
					int figureKindNext = nextPolyline.getFigureKind();
					
					if ((classCodeCurr == classCodeNext) && (figureKindCurr == figureKindNext)) {
						connect++;
					} // if
				} // if
			} // for

			if (connect != 1) {
				DMPolyline currPolyline = (DMPolyline)listPolylineCurr.get(i);
				int classCodeCurr = currPolyline.getClassCode();
				int figureKindCurr = currPolyline.getFigureKind();

				// countCurr numbers this side's findings from 1 for each file pair; the second
				// file's side keeps its own count.
				boolean hide = AppOpt.hide(countCurr);
				
				countCurr++;
				
				StringBuffer sb = new StringBuffer("(" + countCurr + ")");
				sb.append(" [" + fileNameCurr + "]の" + DMInfo.getCodeName(currPolyline) + "(" + classCodeCurr + ")");
				
				// A figure kind of 0 adds no figure name to the text.
				if (figureKindCurr != 0) {
					sb.append(DMInfo.getFigureName(figureKindCurr) + "(" + figureKindCurr + ")");
				} // if

				switch (position) {
				case 2:
					sb.append("の北");				// 北側
					break;
				case 4:
					sb.append("の東");				// 東側
					break;
				case 6:
					sb.append("の南");				// 南側
					break;
				case 8:
					sb.append("の西");				// 西側
					break;
				} // switch

				if (connect == 0) {
					sb.append("側が切れています");
				} // if
				else {
					sb.append("側の接続相手が" + connect + "個です");
				} // else
				
				// XYZのどちらの座標で行ったかを出力する
				if (xyMode) {
					sb.append("(XYZ)");
				} // if
				else {
					sb.append("(XY)");
				} // else
				
				if (xyMode && (currPoint.z > -999)) {
					sb.append(" (" + Fmt.fmtX(currPoint.y, hide) + ", " + Fmt.fmtX(currPoint.x, hide) + ", " + Fmt.fmtZ(currPoint.z, hide) + ") ");
				} // if
				else {
					sb.append(" (" + Fmt.fmtX(currPoint.y, hide) + ", " + Fmt.fmtX(currPoint.x, hide) + ") ");
				} // else
				
				descList.add(sb.toString());

				if (hide) {
					listPoint.add(null);
					listSource.add(null);
				} // if
				else {
					// The marker is the point object taken from the edge list itself.
					listPoint.add(currPoint);
					listSource.add(listPolylineCurr.get(i));
				} // else
			} // if
		} // for

		int countNext = 0;

		// The same test from the second file's side, so a one-sided break is reported once per
		// file with its own numbering. The side names are mirrored: for position 2 the second
		// file's south side is named.
		for (int i = 0; i < sizeNext; i++) {
			int connect = 0;		// 接続数を格納する
			Point3d nextPoint = (Point3d)objNext[i];

			for (int j = 0; j < sizeCurr; j++) {
				Point3d currPoint = (Point3d)objCurr[j];

				boolean same = false;

				if (xyMode) {										// XYZモードの場合
					if (
						Geom2d.isSame(nextPoint.x, nextPoint.y, currPoint.x, currPoint.y) && Geom3d.isSameZ(nextPoint.z, currPoint.z)
					) {
						same = true;
					} // if
				} // if
				else {												// XYモードの場合
					if (Geom2d.isSame(nextPoint.x, nextPoint.y, currPoint.x, currPoint.y)) {
						same = true;
					} // if
				} // else

				if (same) {
					DMPolyline nextPolyline = (DMPolyline)listPolylineNext.get(i);
					DMPolyline currPolyline = (DMPolyline)listPolylineCurr.get(j);

					// 分類コード・図形区分が同じ場合のみカウントする
					int classCodeNext = nextPolyline.getClassCode();
					int classCodeCurr = currPolyline.getClassCode();
					
					int figureKindNext = nextPolyline.getFigureKind();
					int figureKindCurr = currPolyline.getFigureKind();

					if ((classCodeNext == classCodeCurr) && (figureKindNext == figureKindCurr)) {
						connect++;
					} // if
				} // if
			} // for
			
			if (connect != 1) {
				DMPolyline nextPolyline = (DMPolyline)listPolylineNext.get(i);
				int classCodeNext = nextPolyline.getClassCode();
				int figureKindNext = nextPolyline.getFigureKind();

				boolean hide = AppOpt.hide(countNext);
				countNext++;

				StringBuffer sb = new StringBuffer("(" + countNext + ")");
				sb.append(" [" + fileNameNext + "]の" + DMInfo.getCodeName(nextPolyline) + "(" + classCodeNext + ")");

				if (figureKindNext != 0) {
					sb.append(DMInfo.getFigureName(figureKindNext) + "(" + figureKindNext + ")");
				} // if

				switch (position) {
				case 2:
					sb.append("の南");				// 南側
					break;
				case 4:
					sb.append("の西");				// 西側
					break;
				case 6:
					sb.append("の北");				// 北側
					break;
				case 8:
					sb.append("の東");				// 東側
					break;
				} // switch

				if (connect == 0) {
					sb.append("側が切れています");
				} // if
				else {
					sb.append("側の接続相手が" + connect + "個です");
				} // else

				// XYZのどちらの座標で行ったかを出力する
				if (xyMode) {
					sb.append("(XYZ)");
				} // if
				else {
					sb.append("(XY)");
				} // else

				if (nextPoint.z > -999) {
					sb.append(" (" + Fmt.fmtX(nextPoint.y, hide) + ", " + Fmt.fmtX(nextPoint.x, hide) + ", " + Fmt.fmtZ(nextPoint.z, hide) + ") ");
				} // if
				else {
					sb.append(" (" + Fmt.fmtX(nextPoint.y, hide) + ", " + Fmt.fmtX(nextPoint.x, hide) + ") ");
				} // else

				descList.add(sb.toString());

				if (hide) {
					listPoint.add(null);
					listSource.add(null);
				} // if
				else {
					listPoint.add(nextPoint);
					listSource.add(listPolylineNext.get(i));
				} // else
			} // if
		} // for

		// One report line per checked pair, naming both files and the edges compared, whether or
		// not anything was found.
		StringBuffer sb = new StringBuffer(dmCurr.getFileName());
		
		switch (position) {
		case 2:
			sb.append("の北側と");				// 北隣り
			break;
		case 4:
			sb.append("の東側と");				// 東隣り
			break;
		case 6:
			sb.append("の南側と");				// 南隣り
			break;
		case 8:
			sb.append("の西側と");				// 西隣り
			break;
		} // switch
		
		sb.append(dmNext.getFileName());
		
		switch (position) {
		case 2:
			sb.append("の南側の図郭間の接合をチェックしました");
			break;
		case 4:
			sb.append("の西側の図郭間の接合をチェックしました");
			break;
		case 6:
			sb.append("の北側の図郭間の接合をチェックしました");
			break;
		case 8:
			sb.append("の東側の図郭間の接合をチェックしました");
			break;
		} // switch

		landReport.report(Reportable.REPORT, sb.toString());
	} // checkNextMatchDm()
	
	/**
	 * 射影部の上下端線の取得方向をチェックする。
	 */
	private void checkProjection(boolean makeClean, ArrayList listPoint, ArrayList descList, ArrayList listSource, CheckInfo checkConfirm, GeoStateEdit geoStateEdit) {
		// Checks the digitizing direction of lines with figure kind 11 or 12, which the report
		// texts call the upper and lower edge lines of projection parts. For each class code
		// holding such lines, all of them go into one NetWork; terminal links are joined and
		// closed polygons built with Z ignored. Each line is then walked against those polygons: a
		// line with a polygon on the expected side passes, and a line found only the other way is
		// reported as reversed and, with makeClean, reversed in place and listed in checkConfirm.
		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();

		boolean existType11_12 = false;
		boolean[] codeArray = new boolean[CLASS_CODE_COUNT];
		
		// 基準となる対象となる要素があることを調べる-->
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			
			ArrayList polylineList = dmData.getPolylineList();
			int polylineSize = polylineList.size();

			if (polylineSize > 0) {
				Object[] objPolyline = polylineList.toArray();

				for (int j = 0; j < polylineSize; j++) {
					DMPolyline polyline = (DMPolyline)objPolyline[j];
					
					int figureKind = polyline.getFigureKind();
					if ((figureKind == 11) || (figureKind == 12)) {
						int classCode = polyline.getClassCode();
						// Only codes inside the array range are marked; existType11_12 becomes
						// true only after a code was marked.
						if ((classCode >= 0) && (classCode < codeArray.length)) {
							codeArray[classCode] = true;
							existType11_12 = true;
						} // if
					} // if
				} // for
			} // if
		} // for
		
		LandReport landReport = appMediator.getLandReport();
		if (existType11_12 == false) {
			landReport.report(Reportable.REPORT, "射影部の上下端線の方向チェックで該当する要素はありませんでした");
			return;			
		} // if
		
		boolean extended = appMediator.isExtendDm();
		
		// Codes 5225 and 6114 are taken out of the check here and the exclusion is written to the
		// report.
		if (codeArray[5225]) {
			codeArray[5225] = false;
			landReport.report(Reportable.REPORT, "射影部の上下端線の方向 チェック対象外 " + 5225  + "(" + DMInfo.getCodeName(5225, false, extended) + ")");		// 検査対象からはずす
		} // if
		if (codeArray[6114]) {
			codeArray[6114] = false;
			landReport.report(Reportable.REPORT, "射影部の上下端線の方向 チェック対象外 " + 6114  + "(" + DMInfo.getCodeName(6114, false, extended) + ")");		// 検査対象からはずす
		} // if
		
		// Each remaining code is reported as a target before the networks are built.
		for (int i = 0; i < codeArray.length; i++) {
			if (codeArray[i]) {
				landReport.report(Reportable.REPORT, "射影部の上下端線の方向 対象分類コード " + i + "(" + DMInfo.getCodeName(i, false, extended) + ")");				
			} // if
		} // for
		
		// 検索用ネットワーク作成
		Rect3d boundBox = new Rect3d();
		// Range and vertex total cover every DM file, not only the target lines, and are shared by
		// all networks.
		int totalVertex = 0;
		
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();

			Rect3d box = dmData.getBoundingBox();
			boundBox.union(box);
			totalVertex += dmData.getVertexCount(false);
		} // for

		// 検索用格子の作成
		Rect2d range = new Rect2d(boundBox.minX, boundBox.minY, boundBox.maxX, boundBox.maxY);
		int segmentSize = 10;					// 一検索矩形の辺線数
		
		// One network per class code, created the first time a line of that code is added.
		NetWork[] networkArray = new NetWork[CLASS_CODE_COUNT];

		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();

			ArrayList polylineList = dmData.getPolylineList();
			int polylineSize = polylineList.size();

			if (polylineSize > 0) {
				Object[] objPolyline = polylineList.toArray();

				for (int j = 0; j < polylineSize; j++) {
					DMPolyline polyline = (DMPolyline)objPolyline[j];
					
					int figureKind = polyline.getFigureKind();
					if ((figureKind != 11) && (figureKind != 12)) {
						continue;
					} // if
					
					int classCode = polyline.getClassCode();
					
					if (codeArray[classCode]) {
						int vertexCount = polyline.getCount();
						double[] xPointArray = polyline.getX();
						double[] yPointArray = polyline.getY();
						double[] zPointArray = polyline.getZ();
						
						if (networkArray[classCode] == null) {
							networkArray[classCode] = new NetWork(range, totalVertex, segmentSize);
						} // if
						
						networkArray[classCode].addLink(vertexCount, xPointArray, yPointArray, zPointArray, polyline);						
					} // if
				} // for
			} // if
		} // for

		// 終端接続
		for (int i = 0; i < CLASS_CODE_COUNT; i++) {
			if (networkArray[i] == null) {
				continue;
			} // if
			
			networkArray[i].insertTerminalLink();
		} // for
		
		// 閉じたポリゴンの作成
		for (int i = 0; i < CLASS_CODE_COUNT; i++) {
			if (networkArray[i] == null) {
				continue;
			} // if
			
			networkArray[i].createPolygon(false, null, null);					// 平面のときはZを無視
		} // for

		CheckInfo checkInfoEnd = new CheckInfo(10);
		CheckInfo checkInfoBroken = new CheckInfo(10);
		CheckInfo checkInfoReversed = new CheckInfo(10);
		int reverseCount = 0;
		
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();
			String fileName = dmData.getFileName();

			ArrayList polylineList = dmData.getPolylineList();
			int polylineSize = polylineList.size();

			if (polylineSize > 0) {
				Object[] objPolyline = polylineList.toArray();
				// Marks each polyline index when it is first visited, for the skip test below.
				boolean[] doneArray = new boolean[polylineSize];

				for (int j = 0; j < polylineSize; j++) {
					if (doneArray[j]) {
						continue;
					} // if
					else {
						doneArray[j] = true;
					} // else

					DMPolyline polyline = (DMPolyline)objPolyline[j];

					int figureKind = polyline.getFigureKind();
					if ((figureKind != 11) && (figureKind != 12)) {
						continue;
					} // if

					int vertexCount = polyline.getCount();
					
					// Lines with one point or none have no segment to test.
					if (vertexCount <= 1) {
						continue;
					} // if
					
					int classCode = polyline.getClassCode();

					if (codeArray[classCode]) {
						double[] xPointArray = polyline.getX();
						double[] yPointArray = polyline.getY();
						double[] zPointArray = polyline.getZ();
						
						// 隣接のポリゴンを取得する
						Point3d mark3d = null;
						// reverse is set only when the first unmatched segment is found in its own
						// direction.
						boolean reverse = false;							// ネットワークの方向が反対（終点が始点を向いている）
						int same = 0;
						int start = 0;
						// Walks each segment start to index. When a polygon holds it in reverse
						// (index to start), the line is bordered as expected; when a polygon also
						// holds it forwards, there are polygons on both sides and same is raised.
						// The first segment with no reverse polygon ends the walk: its midpoint
						// becomes mark3d. start only advances in the matched branch, but the walk
						// stops otherwise, so start stays at index minus one.
						for (int index = 1; index < vertexCount; index++) {
							if (networkArray[classCode].hasSameSegmentPolygon(xPointArray[index], yPointArray[index], xPointArray[start], yPointArray[start], true)) {
								if (networkArray[classCode].hasSameSegmentPolygon(xPointArray[start], yPointArray[start], xPointArray[index], yPointArray[index], true)) {
									same++;
								} // if
								
								start++;
							} // if
							else {
								mark3d = new Point3d((xPointArray[start] + xPointArray[index]) / 2, (yPointArray[start] + yPointArray[index]) / 2, (zPointArray[start] + zPointArray[index]) / 2);
								if (networkArray[classCode].hasSameSegmentPolygon(xPointArray[start], yPointArray[start], xPointArray[index], yPointArray[index], true)) {
									reverse = true;
								} // if
								break;
							} // else 
						} // for
						
						// Example: a 3-point line whose two segments each have polygons on both
						// sides gives same 2, which equals 3 minus 1, so it goes to checkInfoEnd.
						if (same == (vertexCount - 1)) {		// 一部、例外的に、閉じたポリゴンを含むケースがあるので、その場合はチェックなし
							Point3d mark = new Point3d((xPointArray[0] + xPointArray[1]) / 2, (yPointArray[0] + yPointArray[1]) / 2, (zPointArray[0] + zPointArray[1]) / 2);

							// Numbering pattern: the current size gives the 0-based value for
							// AppOpt.hide, and the incremented value is the entry number.
							int count = checkInfoEnd.size();
							boolean hide = AppOpt.hide(count);
							count++;
							
							StringBuffer sb = new StringBuffer(fileName + " : ");
							sb.append("射影部の上下端線からなるポリゴンにはさまれて、取得方向判定できません ");
							if (hide == false) {
								sb.append(DMInfo.getCodeName(polyline) + " " + DMInfo.getFigureName(figureKind) + " ");
							} // if
							
							// The marker is the midpoint of the first segment.
							sb.append(Fmt.getCoord(mark, hide));
							
							checkInfoEnd.addInfo(count, sb.toString(), hide ? null : polyline, hide ? null : mark);
						} // if
						else {
							// When mark3d is null and not every segment had polygons on both
							// sides, every segment was bordered the expected way and nothing is
							// reported.
							if (mark3d != null) {
								double firstX = xPointArray[0];
								double firstY = yPointArray[0];
								double endX = xPointArray[vertexCount - 1];
								double endY = yPointArray[vertexCount - 1];
								boolean brokenChecked = false;
								
								// A link count below 2 at the first or last point means that end
								// joins no other link, so the ring is open there; each open end is
								// reported separately.
								if (networkArray[classCode].getLinkCount(firstX, firstY) < 2) {
									int count = checkInfoBroken.size();
									boolean hide = AppOpt.hide(count);
									count++;
									
									StringBuffer sb = new StringBuffer(fileName + " : ");
									
									if (figureKind == 11) {
										sb.append("射影部の上端が途切れて、取得方向判定できません ");
									} // if
									else {
										sb.append("射影部の下端が途切れて、取得方向判定できません ");
									} // else
									
									if (hide == false) {
										sb.append(DMInfo.getCodeName(polyline) + " " + DMInfo.getFigureName(figureKind) + " ");
									} // if
									
									sb.append(Fmt.getCoord(xPointArray[0], yPointArray[0], zPointArray[0], hide));
									
									checkInfoBroken.addInfo(count, sb.toString(), hide ? null : polyline, hide ? null : new Point3d(xPointArray[0], yPointArray[0], zPointArray[0]));
									
									brokenChecked = true;
								} // if
								
								if (networkArray[classCode].getLinkCount(endX, endY) < 2) {
									int count = checkInfoBroken.size();
									boolean hide = AppOpt.hide(count);
									count++;
									
									StringBuffer sb = new StringBuffer(fileName + " : ");
									
									if (figureKind == 11) {
										sb.append("射影部の上端が途切れて、取得方向判定できません ");
									} // if
									else {
										sb.append("射影部の下端が途切れて、取得方向判定できません ");
									} // else
									
									if (hide == false) {
										sb.append(DMInfo.getCodeName(polyline) + " " + DMInfo.getFigureName(figureKind) + " ");
									} // if
									
									sb.append(Fmt.getCoord(xPointArray[vertexCount - 1], yPointArray[vertexCount - 1], zPointArray[vertexCount - 1], hide));
									checkInfoBroken.addInfo(count, sb.toString(), hide ? null : polyline, hide ? null : new Point3d(xPointArray[vertexCount - 1], yPointArray[vertexCount - 1], zPointArray[vertexCount - 1]));
									
									brokenChecked = true;
								} // if

								if (brokenChecked) {
									// A line with an open end gets no reversed or undetermined
									// entry, so it is listed only once, as broken.
									continue;
								} // if

								int count = checkInfoReversed.size();
								boolean hide = AppOpt.hide(count);
								count++;
								
								StringBuffer sb = new StringBuffer(fileName + " : ");
								// reverse false means the segment had no polygon in either
								// direction, so the line is reported as not forming a closed
								// polygon.
								if (reverse == true) {
									if (figureKind == 11) {
										sb.append("射影部の上端の取得方向が反転しています ");
									} // if
									else {
										sb.append("射影部の下端の取得方向が反転しています ");
									} // else
									
									if (makeClean) {
										// The state is stored before reversePolyline so undo can
										// restore the original order; reverseCount numbers the
										// confirm entries from 1 across all files.
										polyline.storeState(geoStateEdit.getPreState());
										polyline.reversePolyline();
										
										reverseCount++;
										checkConfirm.addInfo(reverseCount, "方向を反転 " + fileName + " : " + DMInfo.getCodeName(polyline) + " " + DMInfo.getFigureName(figureKind) + " ", hide ? null : polyline, hide ? null : polyline.getReferPoint(true));
									} // if
								} // if
								else {
									sb.append("射影部の上下端線が閉じたポリゴンになっていないので判定できません");
								} // else

								if (hide == false) {
									sb.append(" " + DMInfo.getCodeName(polyline) + " " + DMInfo.getFigureName(figureKind) + " ");
								} // if
								
								sb.append(Fmt.getCoord(mark3d, hide));
								
								checkInfoReversed.addInfo(count, sb.toString(), hide ? null : polyline, hide ? null : mark3d);
							} // if
						} // else
					} // if
				} // for
			} // if
		} // for

		// Results are appended in a fixed order: reversed or undetermined lines first, then broken
		// ends, then lines enclosed on both sides.
		int countReverse = checkInfoReversed.size();
		for (int i = 0; i < countReverse; i++) {
			CheckSet checkSet = checkInfoReversed.getCheckSet(i);
			
			descList.add(checkSet.getDescription());
			listPoint.add(checkSet.getPoint3d());
			listSource.add(checkSet.getSource());
		} // for

		int countBroken = checkInfoBroken.size();
		for (int i = 0; i < countBroken; i++) {
			CheckSet checkSet = checkInfoBroken.getCheckSet(i);
			
			descList.add(checkSet.getDescription());
			listPoint.add(checkSet.getPoint3d());
			listSource.add(checkSet.getSource());
		} // for

		int countEnd = checkInfoEnd.size();
		for (int i = 0; i < countEnd; i++) {
			CheckSet checkSet = checkInfoEnd.getCheckSet(i);
			
			descList.add(checkSet.getDescription());
			listPoint.add(checkSet.getPoint3d());
			listSource.add(checkSet.getSource());
		} // for
	} // checkProjection()
	
	/**
	 * Estimates from a TIN whether a line is an upper (11) or lower (12) edge line. For each
	 * segment it takes the midpoint and calls Geom2d.getParallelSegment twice with offset 0.1,
	 * once with true and once with false, storing the results in workPoint3dL and workPoint3dR.
	 * Both elevations are then looked up on trip: R higher gives 12, R lower gives 11. The first
	 * deciding segment sets the result; a later segment deciding the other way returns 0. Returns
	 * 0 for a null tile or when no segment decides.
	 */
	private int checkProjection(int vertexCount, double[] xPointArray, double[] yPointArray, TriPointTile trip) {
		if (trip == null) {
			return 0;
		} // if
		
		int dir = 0;			// 11: 上端線, 12: 下端線, 0: 判定なし

		// 進行方向を求めるのに使用している
		int index = 0;
		int start = 1;

		double crossLineLen = 0.1;									// 左右の標高を調べる点までの距離
		
		// index and start step through consecutive vertex pairs; the loop ends after the last
		// pair.
		while (start < vertexCount) {
			double middleX = (xPointArray[index] + xPointArray[start]) / 2;
			double middleY = (yPointArray[index] + yPointArray[start]) / 2;

			if (Geom2d.getParallelSegment(xPointArray[index], yPointArray[index], middleX, middleY, true, crossLineLen)) {
				// Results are read from Geom2d's static fields right after each call, before the
				// next call overwrites them.
				workPoint3dL.x = Geom2d.parallelX1;
				workPoint3dL.y = Geom2d.parallelY1;
				
				if (Geom2d.getParallelSegment(xPointArray[index], yPointArray[index], middleX, middleY, false, crossLineLen)) {
					workPoint3dR.x = Geom2d.parallelX1;
					workPoint3dR.y = Geom2d.parallelY1;
					
					// Heights are compared only when both lookups succeed; a failed lookup or
					// equal heights leave the current result unchanged.
					if (trip.getElevationOnTin(workPoint3dL) && trip.getElevationOnTin(workPoint3dR)) {
						if (workPoint3dR.z > workPoint3dL.z) {		// 下端線
							if (dir == 0) {
								dir = 12;
							} // if
							else if (dir == 11) {					// 上端線だった場合、進路が一定ではないので返す
								return 0;
							} // else if
						} // if
						else if (workPoint3dR.z < workPoint3dL.z) {	// 上端線
							if (dir == 0) {
								dir = 11;
							} // if
							else if (dir == 12) {					// 下端線だった場合、進路が一定ではないので返す
								return 0;
							} // else if
						} // else if
					} // if
				} // if
			} // if

			index++;
			start++;
		} // while
		
		return dir;
	} // checkProjection()

	/**
	 * 短い枝を持つ分岐を検査する。
	 */
	private void checkBranch(ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport) {
		// Lists branch points where a class code's network has a branch shorter than 1.0 m. Codes
		// come from all DM files and a fixed few are removed; each remaining code gets its own
		// NetWork built from its non-deleted polylines whose figure kind is not 99.
		// NetWork.listupBranch adds the findings to one shared CheckInfo, which is then copied
		// into the three lists. Returns with a log line when no DM dialog exists.
		if (horiCheckDmDialog == null) {
			ErrorLog.println("HoriCheckAction::checkBranch null horiCheckDialog");
			return;
		} // if

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();

		// Polyline counts per class code over all files; a count of zero means no network is built
		// for that code.
		int[] codeArray = new int[CLASS_CODE_COUNT];
		Rect3d boundBox = new Rect3d();
		int totalVertex = 0;

		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();

			boundBox.union(dmData.getBoundingBox());
			totalVertex += dmData.getVertexCount(false);
			dmData.getClassCodeCountPolyline(codeArray);
		} // for

		// 検査対象からはずす分類コード
		codeArray[4235] = 0;
		codeArray[5225] = 0;
		codeArray[6114] = 0;
		codeArray[5227] = 0;

		Rect2d range = new Rect2d(boundBox.minX, boundBox.minY, boundBox.maxX, boundBox.maxY);

		boolean extended = appMediator.isExtendDm();

		CheckInfo checkInfo = new CheckInfo(100);

		for (int code = 0; code < CLASS_CODE_COUNT; code++) {
			if (codeArray[code] != 0) {
				// A new network per code, sized by the range and vertex total of all files.
				NetWork network = new NetWork(range, totalVertex, 10);

				for (int i = 0; i < sizeDM; i++) {
					DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
					ArrayList listPolyline = mediatorDM.getDmData().getPolylineList();
					int sizePolyline = listPolyline.size();
					Object[] objPolyline = listPolyline.toArray();

					for (int j = 0; j < sizePolyline; j++) {
						DMPolyline polyline = (DMPolyline)objPolyline[j];

						if (!polyline.isDeleted() && (polyline.getClassCode() == code) && (polyline.getFigureKind() != 99)) {
							network.addLink(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), polyline);
						} // if
					} // for
				} // for

				// The 1.0 passed as the branch length limit is also formatted into the finding
				// label and the no-result message.
				network.listupBranch(1.0, Fmt.fmtX(1.0) + "mより短い枝がある分岐 : " + DMInfo.getCodeName(code, false, extended) + "(" + code + ")", checkInfo);
			} // if
		} // for

		if (checkInfo.size() == 0) {
			landReport.report(Reportable.GOODNEWS, Fmt.fmtX(1.0) + "mより短い枝がある分岐はありません");
			return;
		} // if

		// Findings are copied in CheckInfo order; a hidden entry contributes whatever point and
		// source its CheckSet holds.
		CheckSet[] checkSets = checkInfo.getCheckSet();
		for (int i = 0; i < checkSets.length; i++) {
			listPoint.add(checkSets[i].getPoint3d());
			descList.add(checkSets[i].getDescription());
			listSource.add(checkSets[i].getSource());
		} // for
	} // checkBranch()
	
	/**
	 * 角度の検査を行う
	 */
	private void checkHorizontalAngle(CheckInfo horiAngleInfo) {
		// Reports polyline corners whose angle is at most the dialog value. For each vertex triple
		// next, start, end (start is the corner) it compares the XY vectors start to next and
		// start to end with Vector3d.angle, which gives 0 to π: a straight run gives π and a full
		// turn back gives 0. Example: limit 10° is 0.1745 rad; legs (1,0) and (1,0.1) meet at
		// about 5.7°, so that corner is reported.
		if (horiCheckDmDialog == null) {
			ErrorLog.println("HoriCheckAction::checkHorizontalAngle null dialog");
			return;
		} // if
		
		double degValue = horiCheckDmDialog.getAngle();
		double radValue = degValue * Math.PI / 180;
		
		Vector3d vector1 = new Vector3d();
		Vector3d vector2 = new Vector3d();
		
		// データに対するチェック
		int count = 0;

		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		int sizeDM = mediatorListDM.size();
	
		for (int i = 0; i < sizeDM; i++) {
			DMMediator mediatorDM = (DMMediator)mediatorListDM.get(i);
			DMData dmData = mediatorDM.getDmData();

			ArrayList listPolyline = dmData.getPolylineList();
			int sizePolyline = listPolyline.size();
			Object[] objPolyline = listPolyline.toArray();
			
			// These indices are set back to 0, 1, 2 for every polyline below.
			int next = 0;
			int start = 1;
			int end = 2;
			
			for (int j = 0; j < sizePolyline; j++) {
				DMPolyline polyline = (DMPolyline)objPolyline[j];

				int vertexCount = polyline.getCount();

				// Fewer than three vertices form no corner.
				if (vertexCount < 3) {
					continue;
				} // if
				
				double[] xPointArray = polyline.getX();
				double[] yPointArray = polyline.getY();
				double[] zPointArray = polyline.getZ();

				next = 0;
				start = 1;
				end = 2;
								
				for (int index = 2; index < vertexCount; index++) {
					// A corner equal in XY to either neighbour gives a zero-length vector with no
					// defined angle, so that triple is skipped. Because && binds tighter than ||,
					// the test reads (next equals corner) or (end equals corner).
					if ((xPointArray[next] == xPointArray[start]) && (yPointArray[next] == yPointArray[start]) || (xPointArray[end] == xPointArray[start]) && (yPointArray[end] == yPointArray[start])) {
						next++;
						start++;
						end++;
						continue;
					} // if
					
					// vector1 : start(角点) → next(始点) ベクトル
					vector1.x = xPointArray[next] - xPointArray[start];
					vector1.y = yPointArray[next] - yPointArray[start];
					// Z is zeroed so the angle is measured in plan only.
					vector1.z = 0;
					
					// vector2 : start(角点) → end(終点) ベクトル
					vector2.x = xPointArray[end] - xPointArray[start];
					vector2.y = yPointArray[end] - yPointArray[start];
					vector2.z = 0;
					
					double angle = vector1.angle(vector2);
					if (angle <= radValue) {
						boolean hide = AppOpt.hide(count);
						count++;

						// The angle is printed in degrees with ANGLE_PLACE decimals.
						String description = "角度 " + Fmt.fmt(angle * 180 / Math.PI, ANGLE_PLACE) + "° ";
						
						description += DMInfo.getCodeName(polyline);
						
						description += " " + Fmt.getCoord(xPointArray[start], yPointArray[start], zPointArray[start], hide);
						
						horiAngleInfo.addInfo(count, description, hide ? null : polyline, hide ? null : new Point3d(xPointArray[start], yPointArray[start], zPointArray[start]));
					} // if

					next++;
					start++;
					end++;
				} // for
			} // for
		} // for
		
		// A summary line is written only when nothing was found; findings reach the report only
		// through checkData's report option.
		if (count == 0) {
			appMediator.getLandReport().report(Reportable.GOODNEWS, "指定された角度" + Fmt.fmt(degValue, ANGLE_PLACE) + "°より小さい折れはありません");
		} // if
	} // checkHorizontalAngle()
	
	/**
	 * 隣りのＤＭデータと図形方向が正しいかチェックする。
	 */
	private void checkNextDirectionDm(ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport) {
		// Pairs DM files exactly as the connection check does, each pair once and only across a
		// full shared edge with exact equality, and checks line direction where lines meet at that
		// edge.
		ArrayList mediatorListDM = appMediator.getDmMediatorList();
		if (mediatorListDM == null) {
			return;
		} // if
		
		int size = mediatorListDM.size();
		if (size < 2) {
			return;
		} // if
		
		for (int i = 0; i < size; i++) {
			DMMediator mediatorCurr = (DMMediator)mediatorListDM.get(i);
			DMData dmCurr = mediatorCurr.getDmData();
			Rect2d sheetCurr = dmCurr.getSheetRect();

			for (int j = i + 1; j < size; j++) {
				DMMediator mediatorNext = (DMMediator)mediatorListDM.get(j);
				DMData dmNext = mediatorNext.getDmData();
				Rect2d sheetNext = dmNext.getSheetRect();

				if (sheetCurr.maxY == sheetNext.minY) {		// 北側に隣接している
					if (sheetCurr.minX == sheetNext.minX) {
						if (sheetCurr.maxX == sheetNext.maxX) {
							checkNextDirectionDm(dmCurr, dmNext, 2, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // if
				else if (sheetCurr.maxX == sheetNext.minX) {	// 東側に隣接している
					if (sheetCurr.minY == sheetNext.minY) {
						if (sheetCurr.maxY == sheetNext.maxY) {
							checkNextDirectionDm(dmCurr, dmNext, 4, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // else if
				else if (sheetCurr.minY == sheetNext.maxY) {	// 南側に隣接している
					if (sheetCurr.minX == sheetNext.minX) {
						if (sheetCurr.maxX == sheetNext.maxX) {
							checkNextDirectionDm(dmCurr, dmNext, 6, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // else if
				else if (sheetCurr.minX == sheetNext.maxX) {	// 西側に隣接している
					if (sheetCurr.minY == sheetNext.minY) {
						if (sheetCurr.maxY == sheetNext.maxY) {
							checkNextDirectionDm(dmCurr, dmNext, 8, listPoint, descList, listSource, landReport);
						} // if
					} // if
				} // else if
			} // for
		} // for
	} // checkNextDirectionDm()
	
	/**
	 * 隣りのＤＭデータと図形方向が正しいかチェックする。
	 */
	private void checkNextDirectionDm(DMData dmCurr, DMData dmNext, int position, ArrayList listPoint, ArrayList descList, ArrayList listSource, LandReport landReport) {
		// Finds lines that meet across the shared edge in the same sense: both first points or
		// both last points. For every edge point it records through isFirstPoint whether the point
		// is its polyline's first point. Each pair coinciding in XY and Z, with equal class code
		// and figure kind, is reported when those flags agree; a first point meeting a last point
		// is not reported. Only the first file's point is used as the marker.
		Chk.wrt("HoriCheckAction::checkNextDirectionDm curr=" + dmCurr.getFileName());
		Chk.wrt("HoriCheckAction::checkNextDirectionDm next=" + dmNext.getFileName());
		Chk.wrt("HoriCheckAction::checkNextDirectionDm position=" + position);
		
		int dirCurr = 0;
		int dirNext = 0;
		
		switch (position) {
		case 2:
			dirCurr = 90;				// 北側
			dirNext = 270;
			break;
		case 4:
			dirCurr = 0;				// 東側
			dirNext = 180;
			break;
		case 6:
			dirCurr = 270;				// 南側
			dirNext = 90;
			break;
		case 8:
			dirCurr = 180;				// 西側
			dirNext = 0;
			break;
		default:
			ErrorLog.println("HoriCheckAction::checkNextDirectionDm position=" + position);
			return;
		} // switch

		String fileNameCurr = dmCurr.getFileName();
		String fileNameNext = dmNext.getFileName();

		ArrayList listPointCurr = new ArrayList(100);
		ArrayList listPointNext = new ArrayList(100);

		ArrayList listPolylineCurr = new ArrayList(100);
		ArrayList listPolylineNext = new ArrayList(100);

		dmCurr.getOnSheetPoint(dirCurr, null, listPointCurr, listPolylineCurr);
		dmNext.getOnSheetPoint(dirNext, null, listPointNext, listPolylineNext);

		int sizeCurr = listPointCurr.size();
		int sizeNext = listPointNext.size();

		Chk.wrt("HoriCheckAction::checkNextDirectionDm sizeCurr=" + sizeCurr);
		Chk.wrt("HoriCheckAction::checkNextDirectionDm sizeNext=" + sizeNext);
		
		Object[] objCurr = listPointCurr.toArray();
		Object[] objNext = listPointNext.toArray();

		// Parallel to the edge-point lists: true where that point is its polyline's first point.
		boolean[] startCurr = new boolean[sizeCurr];
		boolean[] startNext = new boolean[sizeNext];

		for (int i = 0; i < startCurr.length; i++) {
			Point3d point3d = (Point3d)objCurr[i];
			startCurr[i] = ((DMPolyline)listPolylineCurr.get(i)).isFirstPoint(point3d);
		} // for

		for (int i = 0; i < startNext.length; i++) {
			Point3d point3d = (Point3d)objNext[i];
			startNext[i] = ((DMPolyline)listPolylineNext.get(i)).isFirstPoint(point3d);
		} // for

		int count = 0;

		for (int i = 0; i < sizeCurr; i++) {
			Point3d currPoint = (Point3d)objCurr[i];			
			
			for (int j = 0; j < sizeNext; j++) {
				Point3d nextPoint = (Point3d)objNext[j];

				if (Geom2d.isSame(currPoint.x, currPoint.y, nextPoint.x, nextPoint.y) && Geom3d.isSameZ(currPoint.z, nextPoint.z)) {
					// Equal flags mean the two lines run towards each other or away from each
					// other across the edge.
					if (startCurr[i] == startNext[j]) {		// 始点同士または終点同士で接している
						DMPolyline currPolyline = (DMPolyline)listPolylineCurr.get(i);
						DMPolyline nextPolyline = (DMPolyline)listPolylineNext.get(j);
	
						// 同じ分類コード・図形区分のみ使用する
						int classCodeCurr = currPolyline.getClassCode();
						int classCodeNext = nextPolyline.getClassCode();
						
						if (classCodeCurr == classCodeNext) {
							int figureKindCurr = currPolyline.getFigureKind();
							int figureKindNext = nextPolyline.getFigureKind();
	
							if (figureKindCurr == figureKindNext) {
								// One count numbers all findings of this file pair; it restarts at
								// 0 for the next pair.
								boolean hide = AppOpt.hide(count);
								
								count++;
								
								StringBuffer sb = new StringBuffer("(" + count + ")");
								sb.append(" [" + fileNameCurr + "]の" + DMInfo.getCodeName(currPolyline) + "(" + classCodeCurr + ")");
	
								if (figureKindCurr != 0) {
									sb.append(DMInfo.getFigureName(figureKindCurr) + "(" + figureKindCurr + ")");
								} // if
	
								switch (position) {
								case 2:
									sb.append("の北");				// 北側
									break;
								case 4:
									sb.append("の東");				// 東側
									break;
								case 6:
									sb.append("の南");				// 南側
									break;
								case 8:
									sb.append("の西");				// 西側
									break;
								} // switch
	
								sb.append("側の端点で点列が");
								if (startCurr[i]) {
									sb.append("始点と始点で接しています");
								} // if
								else {
									sb.append("終点と終点で接しています");
								} // else
	
								// Z is added to the text only when it is above -999.
								if (currPoint.z > -999) {
									sb.append(" (" + Fmt.fmtX(currPoint.y, hide) + ", " + Fmt.fmtX(currPoint.x, hide) + ", " + Fmt.fmtZ(currPoint.z, hide) + ") ");
								} // if
								else {
									sb.append(" (" + Fmt.fmtX(currPoint.y, hide) + ", " + Fmt.fmtX(currPoint.x, hide) + ") ");
								} // else
								
								descList.add(sb.toString());
				
								if (hide) {
									listPoint.add(null);
									listSource.add(null);
								} // if
								else {
									listPoint.add(currPoint);
									listSource.add(listPolylineCurr.get(i));
								} // else
							} // if
						} // if
					} // if
				} // if
			} // for
		} // for

		// One report line per checked pair, written whether or not any finding was added.
		StringBuffer sb = new StringBuffer(dmCurr.getFileName());
		
		switch (position) {
		case 2:
			sb.append("の北側と");				// 北隣り
			break;
		case 4:
			sb.append("の東側と");				// 東隣り
			break;
		case 6:
			sb.append("の南側と");				// 南隣り
			break;
		case 8:
			sb.append("の西側と");				// 西隣り
			break;
		} // switch
		
		sb.append(dmNext.getFileName());
		
		switch (position) {
		case 2:
			sb.append("の南側の図郭間の接合点での方向をチェックしました");
			break;
		case 4:
			sb.append("の西側の図郭間の接合点での方向をチェックしました");
			break;
		case 6:
			sb.append("の北側の図郭間の接合点での方向をチェックしました");
			break;
		case 8:
			sb.append("の東側の図郭間の接合点での方向をチェックしました");
			break;
		} // switch
		
		landReport.report(Reportable.REPORT, sb.toString());
	} // checkNextDirectionDm()

} // class HoriCheckAction
