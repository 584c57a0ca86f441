/*
 * Swing menu action that runs a batch of 3D-conversion edits over every loaded DM data set.
 * actionPerformed gathers polyline and point counts per class code from all data, passes them to a
 * modal LandSlide3Dialog, and on OK calls process. process first runs the optional check listings
 * and then the chosen edit steps in a fixed order. Most edit steps walk every element of every
 * DMData, save each element's prior state into one shared GeoStateEdit before changing it, and log
 * the change in a CheckInfo. The lists are merged, shown in a coordinate list panel and reported,
 * and the whole run is registered as a single undoable edit.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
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

public class LandSlide3Action extends AbstractAction {
	private static final long serialVersionUID = 1;
	/**
	 * Length of every per-class-code table in this class. Class codes are used directly as array
	 * indices, so every code met must lie in 0..9999.
	 */
	private static final int CLASS_CODE_COUNT = 10000;
	/**
	 * Passed together with the full 2D extent and the total vertex count to size the PointChecker
	 * built for point deletion.
	 */
	private static final int POINT_PER_TILE = 30;	// tile毎の平均点数
	/**
	 * Used as the title of the empty-data message and, with an ellipsis appended, as the action's
	 * menu label.
	 */
	public static final String MENU_NAME = "３次元ＤＭ化";
	private AppMediator appMediator;
	/**
	 * Created on first use and kept for later invocations, so it is re-initialized with fresh
	 * counts rather than rebuilt. process reads all of its option flags after the dialog has
	 * closed.
	 */
	private LandSlide3Dialog landSlide3Dialog;

	/**
	 * The mediator supplies the DM data list, report, frame, offset vector and undo handling used
	 * by every step.
	 */
	public LandSlide3Action(AppMediator parent_appMediator) {
		super(MENU_NAME + "...");
		appMediator = parent_appMediator;
	}

	/**
	 * Gathers counts, shows the dialog, and runs process under a wait cursor only when the dialog
	 * closes with OK.
	 */
	public void actionPerformed(ActionEvent evt){
		// 編集対象のダイヤグラムを得る
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		// With no DM data, a message dialog is shown and nothing else happens.
		if(dmMediatorList == null || dmMediatorList.size() <= 0){
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "LandSlide3Dialog",
				appMediator.getLandFrame());
			return;
		}

		int classCodeCount = CLASS_CODE_COUNT;
		// 分類コード別の要素数
		int[] classCodeCountPolyline = new int[classCodeCount];
		int[] hiddenCountPolyline = new int[classCodeCount];	// 非表示ライン数
		int[] classCodeCountPoint = new int[classCodeCount];
		int[] hiddenCountPoint = new int[classCodeCount];		// 非表示点数
		DMData dm;
		for(int i=0; i<dmCount; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			dm.getClassCodeCountPolylineHidden(classCodeCountPolyline, hiddenCountPolyline);
			dm.getClassCodeCountPoint(classCodeCountPoint, hiddenCountPoint, true);
		}
		appMediator.popReportPanel();

		boolean isExtendDM = appMediator.isExtendDm();
		LandFrame parent_landFrame = appMediator.getLandFrame();
		// The first call builds, initializes, sizes and centers the dialog. Later calls only
		// re-initialize it, so its counts match the current data.
		if(landSlide3Dialog == null){
			landSlide3Dialog = new LandSlide3Dialog("３次元ＤＭ化",
				classCodeCountPolyline, hiddenCountPolyline,
				classCodeCountPoint, hiddenCountPoint,
				isExtendDM, parent_landFrame, appMediator);
			landSlide3Dialog.initialize(
				classCodeCountPolyline, hiddenCountPolyline,
				classCodeCountPoint, hiddenCountPoint,
				isExtendDM);
			landSlide3Dialog.pack();
			landSlide3Dialog.setLocationToCenter(parent_landFrame);
		}else{
			landSlide3Dialog.initialize(
				classCodeCountPolyline, hiddenCountPolyline,
				classCodeCountPoint, hiddenCountPoint,
				isExtendDM);
		}
		// setVisible on the modal dialog blocks until the user closes it, so isOK below reflects
		// the button that closed it.
		landSlide3Dialog.setVisible(true);	// ここでモーダルダイアログ

		// ＯＫボタン以外ではここで終了
		if(!landSlide3Dialog.isOK()){
			return;
		}

		// Clears the status bar before processing.
		appMediator.messageToStatusbar(null);
		Cursor oldCursor = parent_landFrame.getCursor(); 
		// The wait cursor stays for the whole run. The finally block restores the previous cursor
		// on normal return, on the memory error and on any other exception.
		parent_landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			process();
		}catch(OutOfMemoryError e){
			System.gc();		// ガーベジコレクションを走らせる
			LandReport landReport = appMediator.getLandReport();
			landReport.report(
				Reportable.WARNING,
				"メモリ不足のため３次元ＤＭ化が実行できませんでした");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}finally{
			parent_landFrame.setCursor(oldCursor);	// 元のカーソルに戻す
		}
	}

	// 本処理
	private void process(){
		// Steps run in a fixed order and all share editGeoState, so the whole run becomes one undo
		// step.
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "３次元ＤＭ化開始...");
		appMediator.messageToStatusbar("３次元ＤＭ化開始...");

		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		// Takes the union of all bounding boxes and the total vertex count. The 2D extent derived
		// below covers every file and sizes the point index.
		Rect3d wholeRect3d = new Rect3d();
		int allVertexCount = 0;
		DMData dm;
		for(int i=0; i<dmCount; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			wholeRect3d.union(dm.getBoundingBox());
			allVertexCount += dm.getVertexCount(false);
		}
		Rect2d fullExtent = new Rect2d(wholeRect3d.minX, wholeRect3d.minY,
			wholeRect3d.maxX, wholeRect3d.maxY);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// One edit, built from the current offset vector, collects the prior states saved by every
		// step.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit editGeoState = new GeoStateEdit(geoStateInfo, "３次元ＤＭ化");
		// wholeCheckInfo collects listings and candidates from the check phase. wholeConfirmInfo
		// collects what the edit steps actually changed.
		CheckInfo wholeCheckInfo = new CheckInfo(1000);
		CheckInfo wholeConfirmInfo = new CheckInfo(1000);

		// Check phase. A polygon tile is built with highlighting, adding its entries to
		// wholeCheckInfo, only when its display option is on. A listing option reuses a tile
		// already built; otherwise it builds one with no highlighting and no entries.
		if(landSlide3Dialog.isProcessCheck()){
			TriPointTile bridgeTile = null, projectionTile = null, houseTile = null;
			if(landSlide3Dialog.isShowBridge()){
				bridgeTile = DMHiddenBatchAction.confirmBridgePolygon(wholeCheckInfo, true,
					appMediator);	// highlight
			}
			if(landSlide3Dialog.isShowProjection()){
				projectionTile = ContourHiddenAction.confirmProjectionPolygon(wholeCheckInfo, true,
					appMediator);	// highlight
			}
			if(landSlide3Dialog.isShowHouse()){
				houseTile = DMHiddenBatchAction.confirmHousePolygon(wholeCheckInfo, true,
					appMediator);	// highlight
			}
			if(landSlide3Dialog.isListupContourBridge()){
				if(bridgeTile == null){
					bridgeTile = DMHiddenBatchAction.confirmBridgePolygon(null, false,
						appMediator);	// no highlight
				}
				if(projectionTile == null){
					projectionTile = ContourHiddenAction.confirmProjectionPolygon(null, false,
						appMediator);	// no highlight
				}
				// With isRelease false, candidates are only listed and no hidden kind is changed.
				releaseUnderBridge(false, bridgeTile, projectionTile, // 候補一覧
					wholeCheckInfo, wholeConfirmInfo,
					editGeoState, landReport);
			}
			if(landSlide3Dialog.isListupContourHouse()){
				if(houseTile == null){
					houseTile = DMHiddenBatchAction.confirmHousePolygon(null, false,
						appMediator);	// no highlight
				}
				releaseUnderHouse(false, houseTile, // 候補一覧
					wholeCheckInfo, wholeConfirmInfo,
					editGeoState, landReport);
			}
		}
		// Edit phase, where order matters. The releases set hidden kind 1 to 0 on contours under
		// bridges or houses before deleteHiddenContour(1) runs, so those contours survive that
		// deletion. The deletions run before the subtractions, so deleted elements are skipped as
		// subtraction targets.
		if(landSlide3Dialog.isProcessProcess()){
			if(landSlide3Dialog.isReleaseUnderBridge()){
				// The edit phase builds its own tiles without highlighting, independent of any
				// tiles built in the check phase.
				releaseUnderBridge(true, DMHiddenBatchAction.confirmBridgePolygon(null, false,
					appMediator),
					ContourHiddenAction.confirmProjectionPolygon(null, false,
					appMediator),
					wholeCheckInfo, wholeConfirmInfo,
					editGeoState, landReport);
			}
			if(landSlide3Dialog.isReleaseUnderHouse()){
				releaseUnderHouse(true, DMHiddenBatchAction.confirmHousePolygon(null, false,
					appMediator),
					wholeCheckInfo, wholeConfirmInfo,
					editGeoState, landReport);
			}
			if(landSlide3Dialog.isDeleteBridge()){
				// Each step returns its own list, which is merged into the confirm list.
				CheckInfo checkInfo = deleteBridge(editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isDelete999()){
				CheckInfo checkInfo = deleteUnder999(editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isDelete2D()){
				CheckInfo checkInfo = delete2DElement(editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isSubtractRoad()){
				CheckInfo checkInfo = subtractProcess(0, editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isSubtractRiver()){
				CheckInfo checkInfo = subtractProcess(1, editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isSubtractSelf()){
				// subtractSelf writes its entries straight into wholeConfirmInfo instead of
				// returning a list.
				subtractSelf(wholeConfirmInfo, editGeoState);
			}
			if(landSlide3Dialog.isSubtractPriority()){
				CheckInfo checkInfo = subtractPriorityMain(editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isResetRiver()){
				CheckInfo checkInfo = resetRiver(editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isDeleteHidden1()){
				CheckInfo checkInfo = deleteHiddenContour(1, editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isDeleteHidden9()){
				CheckInfo checkInfo = deleteHiddenContour(9, editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isClearHidden()){
				CheckInfo checkInfo = clearHidden(editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
			if(landSlide3Dialog.isDeletePoint()){
				// A fresh PointChecker over the whole extent. deletePoint registers the
				// coordinates of every point it deletes into it.
				PointChecker pointChecker = new PointChecker(
					fullExtent, allVertexCount, POINT_PER_TILE);
				CheckInfo checkInfo = deletePoint(pointChecker, editGeoState, landReport);
				wholeConfirmInfo.merge(checkInfo);
			}
		}

		// After an edit run with the confirm-listing option off, both lists are emptied, so no
		// list panel pops up. A check-only run always keeps its lists.
		if(landSlide3Dialog.isProcessProcess()){
			if(!landSlide3Dialog.isListupConfirm()){
				wholeConfirmInfo.clear();
				wholeCheckInfo.clear();
			}
		}
		appMediator.setCheckInfoChecked(wholeCheckInfo, "３次元ＤＭ化");
		appMediator.setCheckInfoConfirm(wholeConfirmInfo);
		landReport.report(Reportable.REPORT, "３次元ＤＭ化終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("３次元ＤＭ化終了");

		// 確認一覧パネルの表示・更新
		if(wholeConfirmInfo.size() > 0){
			appMediator.popCoordListPanelConfirm();
		}else if(wholeCheckInfo.size() > 0){
			appMediator.popCoordListPanelChecked();
		}

		appMediator.updateDraw();  // ここで画面更新

		// Undoの設定
		if(!editGeoState.isEmpty()){
			editGeoState.end();
			appMediator.addUndoableEdit(editGeoState, false);

			// 選択情報を更新
			appMediator.getSelectManager().updateInfo();
		}

		appMediator.showReportLastRow();
	}

	// 道路橋(2203～2205)の削除
	private CheckInfo deleteBridge(GeoStateEdit edit, LandReport landReport){
		// Every non-deleted polyline of classes 2203 to 2205 in every file is marked deleted.
		// Entries are numbered 1, 2, 3 and so on in discovery order, with the polyline's reference
		// point as location.
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				if(elementArray[j] instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)elementArray[j];
					if(dmPolyline.isDeleted()){
						continue;
					}
					switch(dmPolyline.getClassCode()){
					case 2203:		// 道路橋
					case 2204:
					case 2205:
						checkInfo.addInfo(
							checkInfo.size()+1,
							fileName+" : 削除した道路橋 "
								+DMInfo.getMessage(dmPolyline, false),
							dmPolyline, dmPolyline.getReferPoint(true)); // 代表点
						// Prior state is saved before the deleted flag is set, so undo restores
						// the element as not deleted.
						dmPolyline.storeState(edit.getPreState());
						dmPolyline.setDeleted(true);	// 削除
						break;
					default:
						break;
					}
				}
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS, "道路橋はありませんでした");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の道路橋を削除しました");
		}
		return checkInfo;
	}

	// 標高値が-999.0以下の３次元要素の削除
	private CheckInfo deleteUnder999(GeoStateEdit edit, LandReport landReport){
		// Only non-deleted 3D elements are tested here; 2D elements are left for delete2DElement.
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				// Every entry of the element array is cast to DMElem, so the array must hold only
				// DMElem objects.
				DMElem dmElem = (DMElem)elementArray[j];
				if(dmElem.isDeleted()){
					continue;
				}
				if(!dmElem.is3D()){
					continue;
				}
				// A polyline qualifies only if no vertex is above -999.0: z values {-999.0,
				// -1200.5} qualify, {-999.0, 12.3} do not. A polyline with no vertices keeps the
				// flag true but gets no reference point, so it is not deleted.
				boolean isBelow999 = true;

				Point3d refPoint = null;
				if(dmElem instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					int pointCount = dmPolyline.getCount();
					double[] polylineZ = dmPolyline.getZ();
					for(int k=0; k<pointCount; ++k){
						if(polylineZ[k] > -999.0){
							isBelow999 = false;
							break;
						}
					}
					if(isBelow999){
						double[] polylineX = dmPolyline.getX();
						double[] polylineY = dmPolyline.getY();
						// The reference point is the single vertex, or else the midpoint of the
						// first segment. For example, (10,0,-999) and (20,4,-1001) give
						// (15,2,-1000).
						if(pointCount == 1){
							refPoint = new Point3d(polylineX[0], polylineY[0], polylineZ[0]);
						}else if(pointCount > 1){
							refPoint = new Point3d(
								(polylineX[0]+polylineX[1])/2.0,
								(polylineY[0]+polylineY[1])/2.0,
								(polylineZ[0]+polylineZ[1])/2.0);
						}
					}
				}else if(dmElem instanceof DMTuple){
					DMTuple dmTuple = (DMTuple)dmElem;
					if(dmTuple.getCoordZ() > -999.0){
						isBelow999 = false;
					}else{
						refPoint = new Point3d(
							dmTuple.getCoordX(),
							dmTuple.getCoordY(),
							dmTuple.getCoordZ());
					}
				}else{
					// Elements that are neither polylines nor tuples are logged and left
					// untouched.
					ErrorLog.println("LandSlide3Action::deleteUnder999 unknown");
					continue;
				}

				if(isBelow999 && refPoint != null){
					checkInfo.addInfo(
						checkInfo.size()+1,
						fileName+" : 標高値が-999.0以下で削除した要素 "
							+DMInfo.getMessage(dmElem, false),
						dmElem, refPoint);
					dmElem.storeState(edit.getPreState());
					dmElem.setDeleted(true);	// 削除
				}
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS,
				"標高値が-999.0以下の３次元要素はありません");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の標高値が-999.0以下の３次元要素を削除しました");
		}
		return checkInfo;
	}

	// ２次元要素の削除
	private CheckInfo delete2DElement(GeoStateEdit edit, LandReport landReport){
		// Deletes every non-deleted element that is not 3D, using the same reference point rule as
		// deleteUnder999. A polyline with no vertices is still deleted but is logged with a null
		// point.
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				DMElem dmElem = (DMElem)elementArray[j];
				if(dmElem.isDeleted()){
					continue;
				}
				if(dmElem.is3D()){
					continue;
				}
				Point3d refPoint = null;
				if(dmElem instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					int pointCount = dmPolyline.getCount();
					double[] polylineX = dmPolyline.getX();
					double[] polylineY = dmPolyline.getY();
					double[] polylineZ = dmPolyline.getZ();
					if(pointCount == 1){
						refPoint = new Point3d(polylineX[0], polylineY[0], polylineZ[0]);
					}else if(pointCount > 1){
						refPoint = new Point3d(
							(polylineX[0]+polylineX[1])/2.0,
							(polylineY[0]+polylineY[1])/2.0,
							(polylineZ[0]+polylineZ[1])/2.0);
					}
				}else if(dmElem instanceof DMTuple){
					DMTuple dmTuple = (DMTuple)dmElem;
					refPoint = new Point3d(
						dmTuple.getCoordX(),
						dmTuple.getCoordY(),
						dmTuple.getCoordZ());
				}else{
					ErrorLog.println("LandSlide3Action::delete2DElement unknown");
					continue;
				}

				checkInfo.addInfo(
					checkInfo.size()+1,
					fileName+" : ２次元要素を削除 "
						+DMInfo.getMessage(dmElem, false),
					dmElem, refPoint);
				dmElem.storeState(edit.getPreState());
				dmElem.setDeleted(true);	// 削除
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS,
				"２次元要素はありません");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の２次元要素を削除しました");
		}
		return checkInfo;
	}

	// 河川に設定されている間断区分を解除
	private CheckInfo resetRiver(GeoStateEdit edit, LandReport landReport){
		// For river polylines (5101 to 5103) with a nonzero hidden kind, the kind is set back to
		// 0; all other elements are left alone.
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				if(elementArray[j] instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)elementArray[j];
					if(dmPolyline.isDeleted()){
						continue;
					}
					switch(dmPolyline.getClassCode()){
					case 5101:
					case 5102:
					case 5103:
						int hiddenKind = dmPolyline.getHiddenKind();
						// This continue leaves the switch and moves to the next element, so rivers
						// already at 0 are neither listed nor saved.
						if(hiddenKind == 0){
							continue;
						}
						checkInfo.addInfo(
							checkInfo.size() + 1,
							fileName + " : 河川の間断区分=" + hiddenKind + "(陰線)を解除 "
								+ DMInfo.getMessage(dmPolyline, false),
							dmPolyline, dmPolyline.getReferPoint(true)); // 代表点
						dmPolyline.storeState(edit.getPreState());
						dmPolyline.setHiddenKind(0, true);	// 間断区分(解除)
						break;
					default:
						break;
					}
				}
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS,
				"間断区分が設定された河川はありませんでした");
		}else{
			landReport.report(Reportable.REPORT,
				(checkInfo.size() + "個の間断区分が設定された河川を削除しました"));
		}
		return checkInfo;
	}

	// 指定された間断区分の等高線(7101～7108)の削除
	private CheckInfo deleteHiddenContour(int deletedHiddenKind,
			GeoStateEdit edit, LandReport landReport){
		// Lookup table marking contour codes 7101 to 7108. Every element's class code indexes it,
		// so codes must be below CLASS_CODE_COUNT.
		boolean[] hasContour = new boolean[CLASS_CODE_COUNT];
		for(int code=7101; code<=7108; ++code){
			hasContour[code] = true;
		}
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				DMElem dmElem = (DMElem)elementArray[j];
				// An element is deleted only when it is not yet deleted, has a contour code, and
				// its hidden kind equals the argument exactly. process calls this with 1 and with
				// 9.
				if(dmElem.isDeleted() || !hasContour[dmElem.getClassCode()]
						|| dmElem.getHiddenKind() != deletedHiddenKind){
					continue;
				}
				Point3d refPoint = null;
				if(dmElem instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					int pointCount = dmPolyline.getCount();
					double[] polylineX = dmPolyline.getX();
					double[] polylineY = dmPolyline.getY();
					double[] polylineZ = dmPolyline.getZ();
					if(pointCount == 1){
						refPoint = new Point3d(polylineX[0], polylineY[0], polylineZ[0]);
					}else if(pointCount > 1){
						refPoint = new Point3d(
							(polylineX[0]+polylineX[1])/2.0,
							(polylineY[0]+polylineY[1])/2.0,
							(polylineZ[0]+polylineZ[1])/2.0);
					}
				}else if(dmElem instanceof DMTuple){
					DMTuple dmTuple = (DMTuple)dmElem;
					refPoint = new Point3d(
						dmTuple.getCoordX(),
						dmTuple.getCoordY(),
						dmTuple.getCoordZ());
				}else{
					ErrorLog.println("LandSlide3Action::deleteHidden unknown");
					continue;
				}

				checkInfo.addInfo(
					checkInfo.size()+1,
					fileName+" : 間断区分="+deletedHiddenKind+"の等高線削除 "
						+DMInfo.getMessage(dmElem, false),
					dmElem, refPoint); // 代表点
				dmElem.storeState(edit.getPreState());
				dmElem.setDeleted(true);	// 削除
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS,
				"間断区分="+deletedHiddenKind+"の等高線はありません");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の間断区分="+deletedHiddenKind+"の等高線を削除しました");
		}
		return checkInfo;
	}

	// 間断区分の解除
	private CheckInfo clearHidden(GeoStateEdit edit, LandReport landReport){
		// Sets hidden kind to 0 on every non-deleted element whose kind is nonzero, except class
		// 9999.
		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				DMElem dmElem = (DMElem)elementArray[j];
				if(dmElem.isDeleted()
						|| dmElem.getClassCode() == 9999
						|| dmElem.getHiddenKind() == 0){
					continue;
				}
				// State is saved before the type dispatch, so the reset below can be undone.
				dmElem.storeState(edit.getPreState());

				Point3d refPoint = null;
				if(dmElem instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					// Polylines and arcs take a second argument of true; tuples take only the
					// kind.
					dmPolyline.setHiddenKind(0, true);
					refPoint = dmPolyline.getReferPoint(true);
				}else if(dmElem instanceof DMArc){
					DMArc dmArc = (DMArc)dmElem;
					dmArc.setHiddenKind(0, true);
					refPoint = new Point3d(
						dmArc.getCoordX(), dmArc.getCoordY(), dmArc.getCoordZ());
				}else if(dmElem instanceof DMTuple){
					DMTuple dmTuple = (DMTuple)dmElem;
					dmTuple.setHiddenKind(0);
					refPoint = new Point3d(
						dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ());
				}else{
					ErrorLog.println("LandSlide3Action::clearHidden unknown");
					continue;
				}
				checkInfo.addInfo(
					checkInfo.size() + 1,
					fileName + " : 間断区分を０にする "
						+ DMInfo.getMessage(dmElem, false),
					dmElem, refPoint); // 代表点
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS,
				"間断区分が「間断する」となっている要素はありません");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の要素の間断間断区分を解除しました");
		}
		return checkInfo;
	}

	// 点要素の削除
	private CheckInfo deletePoint(PointChecker pointChecker,
			GeoStateEdit edit, LandReport landReport){
		// 削除点属性を得る（点の分類ＣＤ属性コード）
		boolean[] isClassCodeDeleted = new boolean[CLASS_CODE_COUNT];
		// The dialog fills the table for the selected point class codes and returns how many are
		// selected. With none selected, the step only warns and returns null.
		int selectCount = landSlide3Dialog.getPointCode(isClassCodeDeleted);

		if(selectCount <= 0){
			landReport.report(Reportable.WARNING,
				"点要素削除で、分類コードが選択されていません");
			return null;		// 点削除なし
		}

		CheckInfo checkInfo = new CheckInfo(1000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			Object[] elementArray = dm.getElementArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				DMElem dmElem = (DMElem)elementArray[j];
				if(dmElem.isDeleted()){
					continue;
				}
				int classCode = dmElem.getClassCode();
				if(!isClassCodeDeleted[classCode]){
					continue;
				}
				Point3d refPoint = null;
				// Only DMPoint elements are deleted. Other element types with a selected code are
				// only written to the debug log.
				if(dmElem instanceof DMPoint){
					DMPoint dmPoint = (DMPoint)dmElem;
					refPoint = new Point3d(
						dmPoint.getCoordX(),
						dmPoint.getCoordY(),
						dmPoint.getCoordZ());
					// 点削除チェック点を登録
					pointChecker.addPoint(
						dmPoint.getCoordX(),
						dmPoint.getCoordY(),
						dmPoint.getCoordZ(),
						null, false);
					checkInfo.addInfo(
						checkInfo.size()+1,
						fileName+" : 点要素を削除 "
							+DMInfo.getMessage(dmElem, false),
						dmElem, refPoint);
					dmElem.storeState(edit.getPreState());
					dmElem.setDeleted(true);
				}else{
					Chk.wrt("LandSlide3Action::deletePoint unknown classCode=" + classCode);
				}
			}
		}
		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS,
				"選択された分類コードの点要素はありません");
		}else{
			landReport.report(Reportable.REPORT, checkInfo.size()+"個の点要素を削除しました");
		}
		return checkInfo;
	}

	// 道路または河川と重なる部分を他の３次元線要素から削除
	private CheckInfo subtractProcess(int kind,
			GeoStateEdit edit, LandReport landReport){
		// Builds a LineSubtract index over the whole extent and loads it with the reference lines
		// of the chosen kind. It then trims every other eligible 3D polyline against that index.
		CheckInfo checkInfo = new CheckInfo(10);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		Rect3d wholeRect3d = new Rect3d();
		DMData dm;
		int count = 0;
		for(int i=0; i<dmCount; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			wholeRect3d.union(dm.getBoundingBox());
			count += dm.getVertexCount(false);
		}
		// With fewer than 4 vertices in all the data, the step returns null and changes nothing.
		if(count < 4){
			return null;
		}
		Rect2d fullExtent = new Rect2d(wholeRect3d.minX, wholeRect3d.minY,
			wholeRect3d.maxX, wholeRect3d.maxY);

		LineSubtract lineSubtract = new LineSubtract(fullExtent, count, true);

		String kindString;
		boolean[] isClass = new boolean[CLASS_CODE_COUNT];
		// Kind 0 selects class 2101 as reference, and kind 1 selects 5101 to 5103. Any other kind
		// is logged and returns null before anything is loaded.
		switch(kind){
		default:
			ErrorLog.println("LandSlide3Action::subtractProcess modeCode="+kind);
			return null;
		case 0:			// 道路
			isClass[2101] = true;
			kindString = "道路";
			break;
		case 1:			// 河川
			isClass[5101] = true;
			isClass[5102] = true;
			isClass[5103] = true;
			kindString = "河川";
			break;
		}

		int dmSize = dmMediatorList.size();
		for(int i=0; i<dmSize; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			boolean isAll = true;
			// Each file sends its 3D polylines of the chosen classes to lineSubtract as reference
			// lines.
			dm.send3DPolylineToProcessor(
				lineSubtract, isClass, isAll, true, false, null);
		}

		for(int i=0; i<dmCount; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			Object[] elementArray = dm.getElementArray();
			// count is reused here for each file's element count.
			count = elementArray.length;
			for(int j=0; j<count; ++j){
				if(elementArray[j] instanceof DMPolyline){
					DMPolyline dmPolyline = (DMPolyline)elementArray[j];
					if(dmPolyline.isDeleted() || !dmPolyline.is3D()){
						continue;
					}
					int classCode = dmPolyline.getClassCode();
					// Contours, the reference classes, class 2203 and class 9999 are never
					// trimmed. Every other non-deleted 3D polyline goes through subtractOne.
					if(DMInfo.isContour(classCode)){
						continue;
					}
					switch(classCode){
					default:
						String target = kindString;
						subtractOne(target, dmPolyline, dm,
							lineSubtract, edit, checkInfo);
						break;
					case 2101:  // 道路
					case 2203:  // 道路橋
					case 5101:  // 河川
					case 5102:  // 河川
					case 5103:  // 河川
						break;
					case 9999:
						break;
					}
				}
			}
		}

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS, kindString+"と重なる要素はありません");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の"+kindString+"との重複箇所を削除しました");
		}
		return checkInfo;
	}

	// 基準線と重なる部分を線要素から取り除く(残りが複数なら分割)
	private void subtractOne(String target, DMPolyline dmPolyline, DMData dm,
			LineSubtract lineSubtract, GeoStateEdit edit, CheckInfo checkInfo){
		// A null result leaves the polyline untouched. Otherwise the list holds the pieces left
		// after removing the overlapping parts, and is empty when nothing is left.
		ArrayList subtractLineArrayList = lineSubtract.getSubtractPolyline(
			dmPolyline.getCount(), dmPolyline.getX(),
			dmPolyline.getY(), dmPolyline.getZ());
		if(subtractLineArrayList == null){
			return;
		}
		int checkCount = checkInfo.size();
		String fileName	= dm.getFileName();
		// Prior state is saved once before any change, so undo restores the full original geometry
		// and the not-deleted flag.
		dmPolyline.storeState(edit.getPreState());

		String message;
		int subtractCount = subtractLineArrayList.size();
		if(subtractCount == 0){
			int position = checkCount + 1;
			// When AppOpt.hide returns true for the current entry count, the entry is stored
			// without element or point, and the coordinate text is formatted with that flag.
			boolean isHidePosition = AppOpt.hide(checkCount);
			Point3d refPoint = dmPolyline.getReferPoint(true);
			message = fileName + " : " + target + "と完全に重なり削除 "
					+ DMInfo.getMessage(dmPolyline, false);
			checkInfo.addInfo(
				position,
				message + Fmt.getCoord(refPoint, dmPolyline.is3D(), isHidePosition),
				isHidePosition ? null : dmPolyline,
				isHidePosition ? null : refPoint);
			dmPolyline.setDeleted(true);					// 削除
		}else if(subtractCount == 1){
			dmPolyline.setPolyline((Polyline3d)subtractLineArrayList.get(0));
			int position = checkCount + 1;
			boolean isHidePosition = AppOpt.hide(checkCount);
			Point3d refPoint = dmPolyline.getReferPoint(true);
			message = fileName + " : " + target + "と一部重なり、一部削除 "
					+ DMInfo.getMessage(dmPolyline, false);
			checkInfo.addInfo(
				position,
				message + Fmt.getCoord(refPoint, dmPolyline.is3D(), isHidePosition),
				isHidePosition ? null : dmPolyline,
				isHidePosition ? null : refPoint);
		}else{
			// With several pieces, the first replaces the original geometry and each other piece
			// becomes a clone added to the same file after the original. For example, 3 pieces
			// give the original plus 2 clones, all logged in one entry.
			int position = checkCount + 1;
			boolean isHidePosition = AppOpt.hide(checkCount);
			dmPolyline.setPolyline((Polyline3d)subtractLineArrayList.get(0));
			Point3d refPoint = dmPolyline.getReferPoint(true);
			message = fileName + " : " + target + "と一部重なり、" + subtractCount + " 個に分割 "
					+ DMInfo.getMessage(dmPolyline, false);
			checkInfo.addInfo(
				position,
				message + Fmt.getCoord(refPoint, dmPolyline.is3D(), isHidePosition),
				isHidePosition ? null : dmPolyline,
				isHidePosition ? null : refPoint);
			boolean isHidden = dmPolyline.getHiddenKind() != 0;
			int creatorMode = 3;				// 編集作成
			Vector3d offsetVector = appMediator.getOffsetVector();
			dmPolyline.getSceneType();
			DMScene dmScene = dmPolyline.getDmScene();	// 本体のｼｰﾝ(得られない場合null)
			double upShift = dmPolyline.getUpShift();
			DMColorTable dmColorTable = dm.getDmColorTable();
			// 残りの部分は複製した要素として追加
			for(int i=1; i<subtractCount; ++i){
				Polyline3d line = (Polyline3d)subtractLineArrayList.get(i);
				DMPolyline newPolyline = (DMPolyline)dmPolyline.clone();
				newPolyline.setPolyline(line);		// ポリライン更新
				// If the original has a 3D scene, each clone gets its own drawn lines in that
				// scene. They use the original's class code, hidden flag, up shift, color table
				// and offset, with creator mode 3.
				if(dmScene != null){
					newPolyline.setLinesProxy(dmScene.addPolyline(
						line.size(), line.getX(), line.getY(), line.getZ(),
						upShift, dmPolyline.getClassCode(), creatorMode, isHidden,
						dmColorTable, offsetVector));
					newPolyline.setDmScene(dmScene);
				}
				dm.addElement(newPolyline,dmPolyline);
				// The clone's saved prior state records it as deleted before it is made live, so
				// undoing the edit removes the clone again.
				newPolyline.setDeleted(true);			// Undo副作用対策
				newPolyline.storeState(edit.getPreState());
				newPolyline.setDeleted(false);
			}
		}
	}

	// 重複処理(自側)
	private void subtractSelf(CheckInfo checkInfo, GeoStateEdit editGeoState){
		// 編集対象のダイヤグラムを得る
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		// Marks as targets every class code with at least one counted polyline, visible or hidden,
		// across all files. The table, the list and the edit are then passed to processSame0.
		int dmCount = dmMediatorList.size();
		// 分類コード別の線要素数
		int[] classCodeCountPolyline = new int[CLASS_CODE_COUNT];
		int[] hiddenCountPolyline = new int[CLASS_CODE_COUNT];	// 非表示ライン数
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			boolean isNot9999 = true;
			boolean is2D3D = true;
			dm.getClassCodeCountPolyline(
				classCodeCountPolyline, hiddenCountPolyline, isNot9999, is2D3D);
		}

		boolean[] isInSubtractTarget = new boolean[CLASS_CODE_COUNT];
		for(int i=0; i<CLASS_CODE_COUNT; ++i){
			if(classCodeCountPolyline[i]>0 || hiddenCountPolyline[i]>0){
				isInSubtractTarget[i] = true;
			}
		}
		DMSubtractOverlapAction.processSame0(
			isInSubtractTarget, checkInfo, editGeoState, appMediator);			
	}

	// 優先処理メイン
	private CheckInfo subtractPriorityMain(
			GeoStateEdit edit, LandReport landReport){
		// Same index setup as subtractProcess, but reference lines are added class by class so
		// that smaller class codes take priority.
		CheckInfo checkInfo = new CheckInfo(10);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		Rect3d wholeRect3d = new Rect3d();
		DMData dm;
		int count = 0;
		for(int i=0; i<dmCount; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			wholeRect3d.union(dm.getBoundingBox());
			count += dm.getVertexCount(false);
		}
		if(count < 4){
			return null;
		}
		Rect2d fullExtent = new Rect2d(wholeRect3d.minX, wholeRect3d.minY,
			wholeRect3d.maxX, wholeRect3d.maxY);

		LineSubtract lineSubtract = new LineSubtract(fullExtent, count, true);

		int[] classCodeCountPolyline = new int[CLASS_CODE_COUNT];
		for(int i=0; i<dmMediatorList.size(); ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			boolean isNot9999 = false;
			boolean is2D3D = true;

			// The counts of 3D polylines per class code decide which codes are visited; a code
			// with count 0 is skipped entirely.
			dm.getClassCodeCount3D(classCodeCountPolyline, isNot9999, is2D3D);
		}
		// 図形区分12以外
		subtractPrioritySub(
			false,  // not 12
			classCodeCountPolyline,
			lineSubtract,
			checkInfo,
			edit,
			landReport);
		// 図形区分12
		subtractPrioritySub(
			true,   // 12
			classCodeCountPolyline,
			lineSubtract,
			checkInfo,
			edit,
			landReport);

		if(checkInfo.size() == 0){
			landReport.report(Reportable.GOODNEWS, "分類コード順優先順位で重なる要素はありません");
		}else{
			landReport.report(Reportable.REPORT,
				checkInfo.size()+"個の重複を分類コード別優先順位で削除しました");
		}
		return checkInfo;
	}

	// 優先処理サブ
	private void subtractPrioritySub(
		boolean is12,
		int[] classCodeCountPolyline,
		LineSubtract lineSubtract,
		CheckInfo checkInfo,
		GeoStateEdit edit,
		LandReport landReport){

		// Visits class codes in ascending order. For each code, its lines are first trimmed
		// against lines already registered from smaller codes, then registered themselves. For
		// example, with overlapping lines of class 2101 and 2106, 2101 is registered first, and
		// the 2106 line later loses the shared part.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmSize = dmMediatorList.size();

		boolean[] isTarget = new boolean[CLASS_CODE_COUNT];  // 処理対象分類ＣＤ
		for(int code=0; code<CLASS_CODE_COUNT; ++code){
			if(classCodeCountPolyline[code] == 0){
				continue;
			}
			boolean skip = false;
			// Contours 7101 to 7108 and class 9999 are not trimmed, but the registration loop
			// below still adds them as reference lines for larger codes.
			switch(code){
			default:
				break;
			case 7101:
			case 7102:
			case 7103:
			case 7104:
			case 7105:
			case 7106:
			case 7107:
			case 7108:
			case 9999:
				skip = true;
				break;
			}
			if(!skip){
				for(int i=0; i<dmSize; ++i){
					DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
					Object[] elementArray = dm.getElementArray();
					int count = elementArray.length;
					for(int j=0; j<count; ++j){
						if(!(elementArray[j] instanceof DMPolyline)){
							continue;
						}
						DMPolyline dmPolyline = (DMPolyline)elementArray[j];
						if(dmPolyline.getClassCode() != code
								|| dmPolyline.isDeleted() || !dmPolyline.is3D()){
							continue;
						}
						int figureKind = dmPolyline.getFigureKind();
						// Lines with figure kind 99 are neither trimmed nor registered.
						if(figureKind == 99){
							continue;				// 無視
						}
						boolean ok = false;
						if(is12){
							if(figureKind == 12){
								ok = true;
							}
						}else{
							if(figureKind != 12){
								ok = true;
							}
						}
						if(ok){
							// 登録済みの小さい分類コードの線と重なる部分を削除
							String target = "小さい分類コードの要素";
							subtractOne(target, dmPolyline, dm, lineSubtract, edit, checkInfo);
						}
					}
				}
			}
			isTarget[code] = true;					// 処理対象
			// The element array is read again after trimming, so the trimmed geometry becomes the
			// reference; deleted lines are skipped.
			for(int j=0; j<dmMediatorList.size(); ++j){
				DMData dm = ((DMMediator)dmMediatorList.get(j)).getDmData();
				Object[] elementArray = dm.getElementArray();
				int count = elementArray.length;
				for(int i=0; i<count; ++i){
					if(!(elementArray[i] instanceof DMPolyline)){
						continue;
					}
					DMPolyline dmPolyline = (DMPolyline)elementArray[i];
					if(dmPolyline.getClassCode() != code
							|| dmPolyline.isDeleted() || !dmPolyline.is3D()){
						continue;
					}
					int figureKind = dmPolyline.getFigureKind();
					if(figureKind == 99){
						continue;				// 無視
					}
					boolean ok = false;
					if(is12){
						if(figureKind == 12){
							ok = true;
						}
					}else{
						if(figureKind != 12){
							ok = true;
						}
					}
					if(ok){
						// 以降の分類コードの基準線として登録
						lineSubtract.addPolyline(
							dmPolyline.getCount(),
							dmPolyline.getX(),
							dmPolyline.getY(),
							dmPolyline.getZ(),
							dmPolyline); // 本体
					}
				}
			}
		}
	}

	// 間断区分が設定された等高線で道路橋と交差するものを一覧
	private void listupBridgeConter(CheckInfo checkInfo, LandReport landReport){
		// Builds a HoriChecker over the whole extent from every 2203 polyline. It then lists each
		// contour with a nonzero hidden kind that crosses one of them in plan.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		Rect3d wholeRect3d = new Rect3d();
		DMData dm;
		int count = 0;
		for(int i=0; i<dmCount; ++i){
			dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			wholeRect3d.union(dm.getBoundingBox());
			count += dm.getVertexCount(false);
		}
		Rect2d fullExtent = new Rect2d(wholeRect3d.minX, wholeRect3d.minY,
			wholeRect3d.maxX, wholeRect3d.maxY);
		HoriChecker bridgeChecker = new HoriChecker(fullExtent, count, true);		
		boolean isFound = false;
		// ＤＭデータループ（道路橋のみ）
		for(int dmIndex=0; dmIndex<dmCount; ++dmIndex){
			ArrayList polylineList = ((DMMediator)dmMediatorList.get(dmIndex)).getDmData().getPolylineList();
			int listCount = polylineList.size();
			Object[] elementArray = polylineList.toArray();
			for(int polylinePoint=0; polylinePoint<listCount; ++polylinePoint){
				DMPolyline dmPolyline = (DMPolyline)elementArray[polylinePoint];
				switch(dmPolyline.getClassCode()){
				case 2203:		// 道路橋
					bridgeChecker.addPolyline(
						dmPolyline.getCount(),
						dmPolyline.getX(),
						dmPolyline.getY(), 
						dmPolyline.getZ(),
						dmPolyline);
					isFound = true;
					break;
				default:
					break;
				}
			}
		}
		// Without any 2203 polyline, only a report line is written.
		if(!isFound){
			landReport.report(Reportable.REPORT, "道路橋(2203)はありません");
			return;
		}

		Point3d crossPoint = new Point3d();
		int resultCount = 0;
		for(int dmIndex=0; dmIndex<dmCount; ++dmIndex){
			dm = ((DMMediator)dmMediatorList.get(dmIndex)).getDmData();
			String fileName = dm.getFileName();
			ArrayList polylineList = dm.getPolylineList();
			int polylineCount = polylineList.size();
			Object[] elementArray = polylineList.toArray();
			for(int polylinePoint=0; polylinePoint<polylineCount; ++polylinePoint){
				DMPolyline dmPolyline = (DMPolyline)elementArray[polylinePoint];
				if(!dmPolyline.isContour()){ // 等高線以外
					continue;
				}
				int hiddenKind = dmPolyline.getHiddenKind();
				if(hiddenKind == 0){
					continue;
				}
				int pointCount = dmPolyline.getCount();
				// Contours with fewer than 2 vertices have no segment to test.
				if(pointCount < 2){
					continue;
				}
				double[] polylineX = dmPolyline.getX();
				double[] polylineY = dmPolyline.getY();
				// Segments are tested in order in 2D. On the first hit, the crossing point takes
				// the z of the segment's start vertex, one entry is added, and the element is
				// finished.
				for(int i=0,k=1; k<pointCount; ++i,++k){
					if(bridgeChecker.isSegmentIntersect(
							polylineX[i], polylineY[i], polylineX[k], polylineY[k],
							false, crossPoint)){
						crossPoint.z = dmPolyline.getZ()[i];
						dmPolyline.getClassCode();
						boolean isHidePosition = AppOpt.hide(resultCount);
						++resultCount;
						checkInfo.addInfo(
							resultCount,
							fileName+" : 道路橋と交わる"+DMInfo.getCodeName(dmPolyline)
								+" 間断区分="+hiddenKind+" "
								+Fmt.getCoord(crossPoint, isHidePosition),
							isHidePosition ? null : dmPolyline,
							isHidePosition ? null : crossPoint);
						// A new point object is made for the next hit, since the entry keeps a
						// reference to this one.
						crossPoint = new Point3d();
						break;		// 1要素につき1箇所
					}
				}
			}
		}
		if(resultCount == 0){
			landReport.report(Reportable.GOODNEWS,
				"間断区分が設定されている等高線で、道路橋(2203)と交差する要素はありませんでした");
		}else{
			landReport.report(Reportable.GOODNEWS,
				"間断区分が設定されている等高線で、道路橋(2203)と交差するのは"+resultCount+"個です");
		}
	}

	// 削除された点要素と同じ座標の点を線要素(7521)から削除
	private void removeDeletedSamePoint(PointChecker pointChecker,
			CheckInfo checkInfo, GeoStateEdit edit, LandReport landReport){
		// resultCount restarts for each file and is summed into allCount for the report, so entry
		// numbers restart at 1 in each file.
		int resultCount = 0;
		int allCount = 0;
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		for(int dmIndex=0; dmIndex<dmCount; ++dmIndex){
			DMData dm = ((DMMediator)dmMediatorList.get(dmIndex)).getDmData();
			String fileName = dm.getFileName();
			// Only 3D polylines of class 7521 are examined.
			ArrayList polygonList = dm.getPolyline3dList();
			int count = polygonList.size();
			Object[] elementArray = polygonList.toArray();
			resultCount = 0;
			for(int j=0; j<count; ++j){
				DMPolyline dmPolyline = (DMPolyline)elementArray[j];
				int classCode = dmPolyline.getClassCode();
				switch(classCode){
				default:
					break;
				case 7521:
					int pointCount = dmPolyline.getCount();
					// This continue inside the switch moves to the next element, so polylines with
					// fewer than 2 vertices are left as they are.
					if(pointCount < 2){
						continue;
					}
					double[] polygonX = dmPolyline.getX();
					double[] polygonY = dmPolyline.getY();
					double[] polygonZ = dmPolyline.getZ();
					// Each vertex is looked up in pointChecker by its coordinates. The first match
					// is logged at that vertex, state is saved, and the vertex is removed.
					for(int k=0; k<pointCount; ++k){
						if(pointChecker.searchPoint(
								polygonX[k], polygonY[k], polygonZ[k], null) == null){
							continue;
						}
						classCode = dmPolyline.getClassCode();
						int position = resultCount + 1;
						boolean isHidePosition = AppOpt.hide(resultCount);
						++resultCount;
						String codeName = DMInfo.getCodeName(dmPolyline);
						Point3d refPoint = new Point3d(polygonX[k], polygonY[k], polygonZ[k]);
						String message = fileName+" : 削除された点要素と同じ点を削除 "
							+codeName+" ";
						checkInfo.addInfo(
							position,
							message+Fmt.getCoord(refPoint, isHidePosition),
							isHidePosition ? null : dmPolyline,
							isHidePosition ? null : refPoint);
						dmPolyline.storeState(edit.getPreState());
						dmPolyline.removePoint(k);		// 削除された点と同じ点を削除
						// Decrementing j makes the loop revisit the same polyline, removing one
						// matching vertex per visit. Four vertices with two matches go to three,
						// then two, and the third visit finds none.
						--j;							// 同じ要素を再検査
						break;
					}
					break;
				}
			}
			allCount += resultCount;
		}
		if(allCount == 0){
			landReport.report(Reportable.GOODNEWS,
				"削除された点要素と同一座標を持つ面・線要素はありません");
		}else{
			landReport.report(Reportable.REPORT,
				"削除された点要素と同一座標の点を"+allCount+"個、面・線要素から削除しました");
		}
	}

	// 橋の下の等高線(陰線)の間断区分解除
	private void releaseUnderBridge(boolean isRelease,
			TriPointTile bridgeTriPointTile, TriPointTile projectionTriPointTile,
			CheckInfo checkInfo, CheckInfo wholeConfirmInfo, 			
			GeoStateEdit edit, LandReport landReport){
		// Without a bridge tile, nothing is changed or listed.
		if(bridgeTriPointTile == null){
			return;
		}
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		int position = 0;
		int positionForInfo = 0;
		// Candidates are collected first so they can be listed longest first.
		ArrayList dataSetList = new ArrayList(1000);
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			ArrayList polylineList = dm.getPolylineList();
			Object[] elementArray = polylineList.toArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				DMPolyline dmPolyline = (DMPolyline)elementArray[j];
				// Only contours with hidden kind exactly 1 are considered.
				if(!dmPolyline.isContour()
						|| dmPolyline.getHiddenKind() != 1){
					continue;
				}
				int pointCount = dmPolyline.getCount();
				double[] polylineX = dmPolyline.getX();
				double[] polylineY = dmPolyline.getY();
				double[] polylineZ = dmPolyline.getZ();
				boolean isUnderBridge = false;
				double referX = 0.0, referY = 0.0, referZ = 0.0;
				// The first segment whose midpoint lies in a bridge triangle fixes the reference
				// point; for example, vertices (0,0,50) and (10,2,52) give (5,1,51). A contour
				// with fewer than 2 vertices never qualifies.
				for(int k=0,l=1; l<pointCount; ++k,++l){
					referX = (polylineX[k]+polylineX[l])/2.0;
					referY = (polylineY[k]+polylineY[l])/2.0;
					if(bridgeTriPointTile.isInTriangle(referX, referY)){
						isUnderBridge = true;
						referZ = (polylineZ[k]+polylineZ[l])/2.0;
						break;
					}
				}
				if(!isUnderBridge){
					continue;
				}
				// With a projection tile, a contour is excluded from release when its reference
				// midpoint, or any segment midpoint, lies in a projection triangle. In release
				// mode it is listed in checkInfo at that midpoint.
				if(projectionTriPointTile != null){
					boolean isUnderProjection = false;
					if(projectionTriPointTile.isInTriangle(referX, referY)){
						isUnderProjection = true;
					}
					if(!isUnderProjection){
						// 射影部ポリゴン内の線分を全線分から探す
						for(int k=0,l=1; l<pointCount; ++k,++l){
							double midX = (polylineX[k]+polylineX[l])/2.0;
							double midY = (polylineY[k]+polylineY[l])/2.0;
							if(projectionTriPointTile.isInTriangle(midX, midY)){
								isUnderProjection = true;
								referX = midX;
								referY = midY;
								referZ = (polylineZ[k]+polylineZ[l])/2.0;
								break;
							}
						}
					}
					if(isUnderProjection){
						if(isRelease){
							Point3d refPoint = new Point3d(referX, referY, referZ);
							boolean isHidePosition = AppOpt.hide(position);
							checkInfo.addInfo(
								++position,
								fileName+" : 道路橋下かつ射影部ポリゴン内の等高線(陰線) "
									+DMInfo.getMessage(dmPolyline, false)+" "
									+Fmt.getCoord(refPoint, isHidePosition),
								isHidePosition ? null : dmPolyline,
								isHidePosition ? null : refPoint);
						}
						continue;
					}
				}
				// Other contours under a bridge become candidates. In release mode their state is
				// saved and their hidden kind is reset to 0.
				Point3d refPoint = new Point3d(referX, referY, referZ);
				dataSetList.add(new DataSet(dmPolyline, refPoint)); // 候補一覧
				if(isRelease){
					dmPolyline.storeState(edit.getPreState());
					dmPolyline.setHiddenKind(0, true); // 間断区分解除
				}
			}
		}

		// Release mode writes a report line; listing mode writes none.
		int count = dataSetList.size();
		if(isRelease){
			if(count == 0){
				landReport.report(Reportable.GOODNEWS,
					"道路橋下の等高線で間断区分を解除したものはありません");
			}else{
				landReport.report(Reportable.REPORT,
					"道路橋下の等高線について"+count+"個、間断間断区分を解除しました");
			}
		}
		if(count == 0){
			return;
		}
		Object[] dataSetArray = dataSetList.toArray();
		// DataSet orders by 3D length, longest first.
		Arrays.sort(dataSetArray);		 // 線要素の長さ順に並べ替え
		for(int i=0; i<count; ++i){
			DataSet dataSet = (DataSet)dataSetArray[i];
			boolean isHidePosition = AppOpt.hide(i);
			// In release mode entries go to wholeConfirmInfo, otherwise to checkInfo. The sorted
			// index is what AppOpt.hide receives.
			if(isRelease){
				wholeConfirmInfo.addInfo(
					positionForInfo,
					dataSet.dmPolyline.getFileName()
						+" : 道路橋下の等高線の間断区分解除 "
						+DMInfo.getMessage(dataSet.dmPolyline, false)+" "
						+Fmt.getCoord(dataSet.point3d, isHidePosition)
						+" 長さ="+Fmt.fmtX(dataSet.length),
					isHidePosition ? null : dataSet.dmPolyline,
					isHidePosition ? null : dataSet.point3d);
			}else{
				checkInfo.addInfo(
					position,
					dataSet.dmPolyline.getFileName()
						+" : 道路橋下の等高線の間断区分解除候補 "
						+DMInfo.getMessage(dataSet.dmPolyline, false)+" "
						+Fmt.getCoord(dataSet.point3d, isHidePosition)
						+" 長さ="+Fmt.fmtX(dataSet.length),
					isHidePosition ? null : dataSet.dmPolyline,
					isHidePosition ? null : dataSet.point3d);
			}
		}
	}

	// 家屋の中の等高線（陰線）の間断解除
	private void releaseUnderHouse(boolean isRelease,
			TriPointTile houseTriPointTile, CheckInfo checkInfo,
			CheckInfo wholeConfirmInfo, GeoStateEdit edit, LandReport landReport){
		// Works like releaseUnderBridge, using the house tile and no projection exclusion.
		// Hidden-kind-1 contours with a segment midpoint inside a house triangle become
		// candidates, are reset in release mode, and are listed longest first.
		if(houseTriPointTile == null){
			return;
		}
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		int position = 0;
		int positionForInfo = 0;
		ArrayList dataSetList = new ArrayList(1000);
		for(int i=0; i<dmCount; ++i){
			DMData dm = ((DMMediator)dmMediatorList.get(i)).getDmData();
			String fileName = dm.getFileName();
			ArrayList polylineList = dm.getPolylineList();
			Object[] elementArray = polylineList.toArray();
			int count = elementArray.length;
			for(int j=0; j<count; ++j){
				DMPolyline dmPolyline = (DMPolyline)elementArray[j];
				if(!dmPolyline.isContour()
						|| dmPolyline.getHiddenKind() != 1){
					continue;
				}
				int pointCount = dmPolyline.getCount();
				double[] polylineX = dmPolyline.getX();
				double[] polylineY = dmPolyline.getY();
				double[] polylineZ = dmPolyline.getZ();
				boolean isUnderHouse = false;
				double referX = 0.0, referY = 0.0, referZ = 0.0;
				// The first matching segment midpoint is the reference point, and its z is the
				// mean of the two vertex heights.
				for(int k=0,l=1; l<pointCount; ++k,++l){
					referX = (polylineX[k]+polylineX[l])/2.0;
					referY = (polylineY[k]+polylineY[l])/2.0;
					if(houseTriPointTile.isInTriangle(referX, referY)){
						isUnderHouse = true;
						referZ = (polylineZ[k]+polylineZ[l])/2.0;
						break;
					}
				}
				if(!isUnderHouse){
					continue;
				}
				Point3d refPoint = new Point3d(referX, referY, referZ);
				dataSetList.add(new DataSet(dmPolyline, refPoint)); // 候補一覧
				if(isRelease){
					dmPolyline.storeState(edit.getPreState());
					dmPolyline.setHiddenKind(0, true); // 間断区分解除
				}
			}
		}

		int	count = dataSetList.size();
		if(isRelease){
			if(count == 0){
				landReport.report(Reportable.GOODNEWS, "建物の中の等高線で間断区分を解除したものはありません");
			}else{
				landReport.report(Reportable.REPORT,
					"建物の中の等高線について"+count+"個、間断間断区分を解除しました");
			}
		}
		if(count == 0){
			return;
		}
		Object[] dataSetArray = dataSetList.toArray();
		Arrays.sort(dataSetArray);							// 線要素の長さ順に並べ替え
		for(int i=0; i<count; ++i){
			DataSet dataSet = (DataSet)dataSetArray[i];
			boolean isHidePosition = AppOpt.hide(i);
			if(isRelease){
				wholeConfirmInfo.addInfo(
					positionForInfo,
					dataSet.dmPolyline.getFileName()
						+" : 建物の中の等高線の間断区分解除 "
						+DMInfo.getMessage(dataSet.dmPolyline, false)+" "
						+Fmt.getCoord(dataSet.point3d, isHidePosition)
						+" 長さ="+Fmt.fmtX(dataSet.length),
					isHidePosition ? null : dataSet.dmPolyline,
					isHidePosition ? null : dataSet.point3d);
			}else{
				checkInfo.addInfo(
					position,
					dataSet.dmPolyline.getFileName()
						+" : 建物の中の等高線の間断区分解除候補 "
						+DMInfo.getMessage(dataSet.dmPolyline, false)+" "
						+Fmt.getCoord(dataSet.point3d, isHidePosition)
						+" 長さ="+Fmt.fmtX(dataSet.length),
					isHidePosition ? null : dataSet.dmPolyline,
					isHidePosition ? null : dataSet.point3d);
			}
		}
	}

	// 長さ比較用セット
	private class DataSet implements Comparable {
		/**
		 * Pairs a candidate contour with its reference point. The 3D length is read once, at
		 * construction.
		 */
		DMPolyline dmPolyline;
		Point3d point3d;
		double length;			// 線要素の３次元長(長い方先頭)
		DataSet(DMPolyline parent_dmPolyline, Point3d parent_point3d){
			dmPolyline = parent_dmPolyline;
			point3d = parent_point3d;
			length = parent_dmPolyline.getLength3D();
		}
		/**
		 * Longer first: lengths 12.5, 40.0 and 3.2 sort as 40.0, 12.5, 3.2. Equal lengths return
		 * 0, and Arrays.sort on objects is stable, so such entries keep collection order.
		 * Comparing with a non-DataSet throws ClassCastException.
		 */
		public int compareTo(Object otherObject){
			DataSet other = (DataSet)otherObject; // 比較元
			if(length > other.length){
				return -1;		// 長い方が先
			}else if(length < other.length){
				return 1;
			}else{
				return 0;
			}
		}
	}
}
