/*
 * Aligns target shapefile geometry with reference shapefile geometry, working in ground units (the
 * dialog tolerances are given in mm). actionPerformed checks that at least two datasets are
 * loaded, shows the dialog and splits the chosen datasets into target and reference arrays. spawn
 * then runs process0 on a new thread; process0 manages the wait cursor, the monitor and
 * out-of-memory handling, and process1 prepares the undo edit and result lists before calling
 * process2. process2 runs up to five optional steps in a fixed order: remove repeated vertices,
 * snap to reference points, snap onto reference segments, insert reference points into target
 * segments, and delete empty shapes. Steps share the consecutiveConfirm counter and the inherited
 * progress fields, and every shape saves its state into the undo edit before it is changed.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * Progress text and counters are written to the inherited measure fields, and measureCanceled is
 * checked between steps so a cancel skips the remaining steps.
 */
public class SHPRoundRevise2Action extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the dialog title, the prefix of report and status messages, and the name of the undo
	 * edit.
	 */
	private static final String MENU_NAME = "座標のずれ対応2";
	
	/** １Tileあたりの点数の期待値 */
	private static final int POINT_PER_TILE = 30;
	
	/** １Tileあたりの線分数の期待値 */
	private static final int SEGMENT_PER_TILE = 30;
	
	/**
	 * Gives access to the frame, loaded data, report, undo manager and result panels.
	 */
	private AppMediator appMediator;
	/**
	 * Created on the first run and reused afterwards, so pack and centering happen only once.
	 */
	private SHPRoundRevise2Dialog shpRoundRevise2Dialog;
	
	/** 連続番号(0,1,2,...) */
	private int consecutiveChecked;
	
	/** 連続番号(0,1,2,...) */
	private int consecutiveConfirm;
	
	/**
	 * The menu label is the name followed by an ellipsis, because a dialog opens before any work
	 * starts.
	 */
	public SHPRoundRevise2Action(AppMediator appMap) {
		super(MENU_NAME + "...");
		appMediator = appMap;
	}
	
	/** メニューがクリックされた時に呼ばれる */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress state before any early return can happen.
		super.measureInitialize();
		LandFrame mapFrame = appMediator.getLandFrame();
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// Both null and a single dataset are refused, because a target and a reference are each
		// needed.
		if (shpDataArray == null) {
			String msg = "対象と参照のシェープファイルデータが必要です";
			OkHelpDialog.showDialog(MENU_NAME, msg, "SHPRoundRevise2Dialog", mapFrame);
			return;
		}
		if (shpDataArray.length < 2) {
			String msg = "対象と参照のシェープファイルデータが必要です";
			OkHelpDialog.showDialog(MENU_NAME, msg, "SHPRoundRevise2Dialog", mapFrame);
			return;
		}
		
		// ダイアログの表示
		String[] items = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; ++i)
			items[i] = StringUtil.getBodyName(shpDataArray[i].getFileName());
		// The report panel is brought forward before the dialog opens, so messages from the run
		// are visible.
		appMediator.popReportPanel();  // 結果レポートをユーザーに見せる
		// On later runs only initialize is called, so the dialog's file list reflects the datasets
		// loaded now.
		if (shpRoundRevise2Dialog == null) {
			shpRoundRevise2Dialog = new SHPRoundRevise2Dialog(MENU_NAME, appMediator);
			shpRoundRevise2Dialog.initialize(items);
			shpRoundRevise2Dialog.pack();
			shpRoundRevise2Dialog.setLocationToCenter(mapFrame);  // 画面中央に表示
		}
		else
			shpRoundRevise2Dialog.initialize(items);
		// isOK and the selected indices are read as soon as setVisible returns.
		shpRoundRevise2Dialog.setVisible(true);
		
		// ダイアログの終了処理
		if (shpRoundRevise2Dialog.isOK() == false)
			return;
		// The indices refer to positions in shpDataArray, in the same order as the names in items.
		int[] idxTarget = shpRoundRevise2Dialog.getIndexTarget();
		int[] idxRefer = shpRoundRevise2Dialog.getIndexRefer();
		SHPData[] shpDataTarget = new SHPData[idxTarget.length];
		SHPData[] shpDataRefer = new SHPData[idxRefer.length];
		for (int i = 0; i < idxTarget.length; ++i)
			shpDataTarget[i] = shpDataArray[idxTarget[i]];
		for (int i = 0; i < idxRefer.length; ++i)
			shpDataRefer[i] = shpDataArray[idxRefer[i]];
		
		// Clears the status bar before the worker thread starts writing progress messages.
		appMediator.messageToStatusbar(null);  // ステータス表示をクリア
		// The work runs off the calling thread; actionPerformed returns without waiting for it.
		spawn(shpDataTarget, shpDataRefer);
	}
	
	/** 本処理開始 */
	private void spawn(final SHPData[] shpDataTarget, final SHPData[] shpDataRefer) {
		// A fresh thread is started on each run and is not joined; results reach the UI only
		// through appMediator calls made inside process1.
		Runnable runLater = new Runnable() {
			@Override
			public void run() {
				process0(shpDataTarget, shpDataRefer);
			}
		};
		Thread thread = new Thread(runLater);
		thread.start();
	}
	
	/** 本処理開始0 */
	private void process0(SHPData[] shpDataTarget, SHPData[] shpDataRefer) {
		LandFrame mapFrame = appMediator.getLandFrame();
		// The previous cursor is kept so the finally block can restore it.
		Cursor preCursor = mapFrame.getCursor();
		mapFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));  // 砂時計にする
		try {
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());  // モニターダイアログを用意
			process1(shpDataTarget, shpDataRefer, monitor);  // 本処理開始
			
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			
		} finally {
			// This runs in every outcome, so the cursor is restored and measureProcessDone becomes
			// true even after a memory failure.
			mapFrame.setCursor(preCursor);  // 砂時計を戻す
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}
	
	/** 本処理開始1 */
	private void process1(SHPData[] shpDataTarget, SHPData[] shpDataRefer, MonitorMulti monitor) {
		Performance performance = new Performance();  // 処理時間確認
		LandReport report = appMediator.getLandReport();
		
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		// 処理開始
		Vector3d deltaXyz = appMediator.getOffsetVector();
		GeoStateInfo groupInfo = new GeoStateInfo(deltaXyz);
		GeoStateEdit geoStateEdit = new GeoStateEdit(groupInfo, MENU_NAME);
		// checked collects entries from step 1, and confirm collects every changed or deleted
		// element; both start with room for 1000 entries.
		CheckInfo checked = new CheckInfo(1000);
		CheckInfo confirm = new CheckInfo(1000);
		process2(shpDataTarget, shpDataRefer, checked, confirm, geoStateEdit, monitor);
		
		// A cancel still falls through to the reporting and undo code below, so any changes
		// already made stay undoable.
		if (measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			report.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		if (confirm.size() > 0)
			report.report(Reportable.REPORT, confirm.size() + "個の点について処理しました");
		
		// 処理時間レポート
		performance.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, null);  // 改行
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		
		// 座標リストの設定
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checked, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirm);
		if (confirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			appMediator.getSelectManager().updateInfo();
		} 
		else if (checked.size() > 0)
			appMediator.popCoordListPanelChecked1();
		
		// Undo情報の保存
		if (geoStateEdit != null && geoStateEdit.isEmpty() == false) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		appMediator.showReportLastRow();
	}
	
	/** 本処理開始2 */
	private void process2(SHPData[] shpDataTarget, SHPData[] shpDataRefer,
							CheckInfo checked, CheckInfo confirm,
							GeoStateEdit geoStateEdit, MonitorMulti monitor) {
		appMediator.getLandReport();
		boolean setEdited = false;
		SHPPolyline[] targetPolyline = null;
		SHPPolyline[] referPolyline = null;
		SHPPoint[] targetPoint = null;
		SHPPoint[] referPoint = null;
		
		// ■１．連続した同一XY座標の点を削除する
		if (shpRoundRevise2Dialog.isRemoveSame()) {
			measureString0 = "1. 連続した同一XY座標の点を削除する";
			measureString1 = null;
			measureCountAll = 1;
			measureCountCurrent = 0;
			SHPNearAction.checkSameNextVertex(shpDataTarget, true, 
										checked, confirm, geoStateEdit, appMediator);
		}
		
		// ●データの抽出準備
		setEdited = shpRoundRevise2Dialog.isSetEdited();
		targetPolyline = getPolylineArray(shpDataTarget);
		referPolyline = getPolylineArray(shpDataRefer);
		targetPoint = getPointArray(shpDataTarget);
		referPoint = getPointArray(shpDataRefer);
		
		// ■２．点を近傍の参照の点に移動する
		if (shpRoundRevise2Dialog.isMovePointPoint()) {
			measureString0 = "2. 点を近傍の参照の点に移動する";
			measureString1 = null;
			measureCountAll = 1;
			measureCountCurrent = 0;
			// Converts mm to ground units and adds 0.00001 (0.01 mm); for example, 5 mm gives
			// 0.005 + 0.00001 = 0.00501.
			double tolerance = shpRoundRevise2Dialog.getToleranceMovePointPointMM() / 1000.0 + 0.00001;  // +0.01mm
			processMovePointPoint(targetPolyline, targetPoint, referPolyline, referPoint, 
								tolerance, setEdited, checked, confirm, geoStateEdit);
			// Returning here skips the remaining steps; process1 still reports and stores the undo
			// edit.
			if (measureCanceled)  // キャンセルされた
				return;
		}
		
		// ■３．点を近傍の参照の線分上に移動する
		if (shpRoundRevise2Dialog.isMovePointSegment()) {
			measureString0 = "3. 点を近傍の参照の線分上に移動する";
			measureString1 = null;
			measureCountAll = 1;
			measureCountCurrent = 0;
			double tolerance = shpRoundRevise2Dialog.getToleranceMovePointSegmentMM() / 1000.0 + 0.00001;  // +0.01mm
			processMovePointSegment0(targetPolyline, targetPoint, referPolyline, referPoint,
								tolerance, setEdited, checked, confirm, geoStateEdit);
			if (measureCanceled)  // キャンセルされた
				return;
		}
		
		// ■４．線分に近傍の参照の点を挿入する
		if (shpRoundRevise2Dialog.isInsertPoint() && targetPolyline != null) {
			measureString0 = "4. 線分に近傍の参照の点を挿入する";
			measureString1 = null;
			measureCountAll = 1;
			measureCountCurrent = 0;
			double tolerance = shpRoundRevise2Dialog.getToleranceInsertMM() / 1000.0 + 0.00001;  // +0.01mm
			processInsertPointSegment0(targetPolyline, referPolyline, referPoint,
									tolerance, setEdited, confirm, geoStateEdit);
			if (measureCanceled)  // キャンセルされた
				return;
		}
		
		// ■５．長さ0のポリライン、面積0のポリゴンを削除する
		if (shpRoundRevise2Dialog.isDeleteZero()) {
			measureString0 = "5. 長さ0のポリライン、面積0のポリゴンを削除する";
			measureString1 = null;
			measureCountAll = 1;
			measureCountCurrent = 0;
			// Only target polylines are checked. The deleted entries are merged into confirm with
			// their own numbering, which starts again at 1.
			CheckInfo deleted = processDeleteZeroShape(targetPolyline, geoStateEdit);
			confirm.merge(deleted);
			if (measureCanceled)  // キャンセルされた
				return;
		}
	}
	
	/**
	 * データから削除されていないポリラインの配列を取得する
	 */
	private SHPPolyline[] getPolylineArray(SHPData[] shpData) {
		// ポリラインをリストに集める
		ArrayList set = new ArrayList(100000);
		// Non-poly datasets and those with no polyline list are skipped; polylines flagged deleted
		// are left out.
		for (int i = 0; i < shpData.length; ++i) {
			if (shpData[i].isPoly() == false)
				continue;
			ArrayList list = shpData[i].getPolylineList();
			if (list == null)
				continue;
			
			int listSize = list.size();
			// Iterates over an array copy of the list rather than the list itself.
			Object[] polyArray = list.toArray();
			for (int j = 0; j < listSize; ++j) {
				SHPPolyline polyline = (SHPPolyline)polyArray[j];
				if (polyline.isDeleted() == true)
					continue;
				set.add(polyline);
			}
		}
		// Returning null rather than an empty array is what the callers test for.
		if (set.size() == 0)
			return null;
		
		// 配列を新しいインスタンスに作り直す
		Object[] object = set.toArray();
		// Copies into a typed array because toArray on the raw list returns Object[].
		SHPPolyline[] result = new SHPPolyline[object.length];
		System.arraycopy(object, 0, result, 0, object.length);
		return result;
	}
	
	/**
	 * データからポイントの配列を取得する
	 */
	private SHPPoint[] getPointArray(SHPData[] shpData) {
		// ポイントをリストに集める
		ArrayList set = new ArrayList(100000);
		// Takes every point of point-type datasets; datasets with no point array are skipped.
		for (int i = 0; i < shpData.length; ++i) {
			if (shpData[i].isPoint() == false)
				continue;
			SHPPoint[] pointArray = shpData[i].getPointArray();
			if (pointArray == null)
				continue;

			for (int j = 0; j < pointArray.length; ++j) {
				set.add(pointArray[j]);
			}
		}
		if (set.size() == 0)
			return null;
		
		// 配列を新しいインスタンスに作り直す
		Object[] object = set.toArray();
		SHPPoint[] result = new SHPPoint[object.length];
		System.arraycopy(object, 0, result, 0, object.length);
		return result;
	}
	
	/**
	 * 点を近傍の参照の点に移動する
	 * @return			処理した個数
	 */
	private int processMovePointPoint(SHPPolyline[] targetPolyline, SHPPoint[] targetPoint, 
										SHPPolyline[] referPolyline, SHPPoint[] referPoint,
										double tolerance, boolean setEdited,
										CheckInfo checked, CheckInfo confirm,
										GeoStateEdit geoStateEdit) {
		// Every target vertex and point is snapped to the nearest reference vertex or point within
		// tolerance, and each move is recorded in confirm.
		LandReport report = appMediator.getLandReport();
		
		// 点チェッカーの作成
		PointChecker pChecker = createPointChecker(referPolyline, referPoint, checked);
		if (pChecker == null)
			return 0;
		
		// 点を移動する
		consecutiveConfirm = 0;  // 連続する通し番号
		
		// ポリライン
		if (targetPolyline != null) {
		// Progress is counted per polyline, not per vertex.
		measureCountAll = targetPolyline.length;
		for (int  i = 0; i < targetPolyline.length; ++i) {
			measureCountCurrent = i;
			int count = targetPolyline[i].getCount();
			double[] x = targetPolyline[i].getX();
			double[] y = targetPolyline[i].getY();
			double[] z = targetPolyline[i].getZ();
			for (int j = 0; j < count; ++j) {
				// 参照の近傍点を検索
				Point3s point = pChecker.searchNearPoint2D(x[j], y[j], tolerance, null);
				if (point != null && (point.x != x[j] || point.y != y[j])) {
					// Undo情報の生成
					double dx = point.x - x[j];
					double dy = point.y - y[j];
					// Stored only for the report text, converted to mm below.
					double moved = Math.sqrt(dx * dx + dy * dy);
					// State is saved before setXY so undo can restore the original coordinates.
					targetPolyline[i].storeState(geoStateEdit.getPreState());
					
					// 位置の変更
					targetPolyline[i].setXY(j, point.x, point.y);
					
					// 位置の変更（編集フラグ）
					if (setEdited)
						SHPRoundReviseAction.setEditFlagOne(targetPolyline[i], appMediator);
					
					// 結果リストに追加
					boolean hide = AppOpt.hide(consecutiveConfirm++);
					// Only X and Y move; the target's own Z is kept.
					Point3d movedPoint = new Point3d(point.x, point.y, z[j]);
					String text = targetPolyline[i].getShpData().getFileName() +
							" : 近傍の点上に移動した点" +
							" 距離=" + moved * 1000.0 + "mm " + Fmt.getCoord(movedPoint, hide);
					confirm.addInfo(consecutiveConfirm, text, 
							hide ? null : targetPolyline[i], hide ? null : movedPoint);
				}
			}
		}  // ポリライン
		}
		
		// ポイント
		if (targetPoint != null) {
		measureCountAll = targetPoint.length;
		for (int  i = 0; i < targetPoint.length; ++i) {
			measureCountCurrent = i;
			// 参照の近傍点を検索
			Point3s point = pChecker.searchNearPoint2D(targetPoint[i].getCoordX(), 
								targetPoint[i].getCoordY(), tolerance, null);
			// The same snapping as for the polyline vertices, applied to standalone target points.
			if (point != null && (point.x != targetPoint[i].getCoordX() 
									|| point.y != targetPoint[i].getCoordY())) {
				// Undo情報の生成
				double dx = point.x - targetPoint[i].getCoordX();
				double dy = point.y - targetPoint[i].getCoordY();
				double moved = Math.sqrt(dx * dx + dy * dy);
				targetPoint[i].storeState(geoStateEdit.getPreState());
				
				// 位置の変更
				targetPoint[i].setXY(point.x, point.y, true);
				
				// 位置の変更（編集フラグ）
				if (setEdited)
					SHPRoundReviseAction.setEditFlagOne(targetPoint[i], appMediator);
				
				// 結果リストに追加
				boolean hide = AppOpt.hide(consecutiveConfirm++);
				Point3d movedPoint = new Point3d(point.x, point.y, targetPoint[i].getCoordZ());
				String text = targetPoint[i].getShpData().getFileName() +
						" : 近傍の点上に移動した点" +
						" 距離=" + moved * 1000.0 + "mm " + Fmt.getCoord(movedPoint, hide);
				confirm.addInfo(consecutiveConfirm, text, 
						hide ? null : targetPoint[i], hide ? null : movedPoint);
			}
		}  // ポイント
		}
		
		// 終了処理
		report.report(Reportable.REPORT, "近傍の点上に移動した点数=" + consecutiveConfirm);
		return consecutiveConfirm;
	}
	
	/** 点チェッカーを作成して戻す */
	private PointChecker createPointChecker(SHPPolyline[] referPolyline, SHPPoint[] referPoint,
											CheckInfo checked) {
		LandReport report = appMediator.getLandReport();
		
		// 参照データの外接矩形を求める
		Rect2d bounds = new Rect2d();
		int pointNum = 0;
		if (referPolyline != null) {
			for (int j = 0; j < referPolyline.length; ++j) {
				bounds.expand(referPolyline[j].getCount(), referPolyline[j].getX(), 
									referPolyline[j].getY());
				pointNum += referPolyline[j].getCount();
			}
		}
		if (referPoint != null) {
			for (int j = 0; j < referPoint.length; ++j)
				bounds.expand(referPoint[j].getCoordX(), referPoint[j].getCoordY());
			pointNum += referPoint.length;
		}
		// An empty reference gives a warning and null, and the caller skips the step.
		if (pointNum < 1) {
			report.report(Reportable.WARNING, "参照シェープファイルの点数が" + pointNum + 
								"なので、チェックすることができません");
			report.report(Reportable.SEPARATOR, null);
			return null;
		}
		
		// 点チェッカーの作成
		PointChecker pChecker = new PointChecker(bounds, pointNum, POINT_PER_TILE);
		if (referPolyline != null) {
			for (int j = 0; j < referPolyline.length; ++j) {
				int count = referPolyline[j].getCount();
				double[] x = referPolyline[j].getX();
				double[] y = referPolyline[j].getY();
				double[] z = referPolyline[j].getZ();
				for (int k = 0; k < count; ++k) {
					// Every reference vertex is added with its owning polyline as the source
					// object.
					pChecker.addPoint(x[k], y[k], z[k], referPolyline[j], true);
				}
			}
		}
		if (referPoint != null) {
			for (int j = 0; j < referPoint.length; ++j) {
				pChecker.addPoint(referPoint[j].getCoordX(), referPoint[j].getCoordY(), 
									referPoint[j].getCoordZ(), referPoint[j], true);
			}
		}
		
		return pChecker;
	}
	
	/**
	 * 点を近傍の参照の線分上に移動する
	 */
	private void processMovePointSegment0(SHPPolyline[] targetPolyline, SHPPoint[] targetPoint,
										SHPPolyline[] referPolyline, SHPPoint[] referPoint,
										double tolerance, boolean setEdited,
										CheckInfo checked, CheckInfo confirm,
										GeoStateEdit geoStateEdit) {
		LandReport report = appMediator.getLandReport();
		// The step needs reference polylines, because only their segments are snap targets.
		if (referPolyline == null)
			return;
		
		// 点チェッカーの作成
		PointChecker pChecker = createPointChecker(referPolyline, referPoint, checked);
		if (pChecker == null)
			return;
		
		// 線分チェッカーの作成
		Rect2d bounds = new Rect2d();
		int pointNum = 0;
		for (int j = 0; j < referPolyline.length; ++j) {
			bounds.expand(referPolyline[j].getCount(), referPolyline[j].getX(), 
								referPolyline[j].getY());
			pointNum += referPolyline[j].getCount();
		}
		CheckSegmentTile sChecker = new CheckSegmentTile(bounds, pointNum, SEGMENT_PER_TILE);
		for (int j = 0; j < referPolyline.length; ++j) {
			sChecker.addPolyline(referPolyline[j].getCount(), referPolyline[j].getX(),
								referPolyline[j].getY(), referPolyline[j].getZ(), referPolyline[j]);
		}
		// A single Point4d is reused as the output of processMovePointSegment1: x and y hold the
		// foot, and w holds the distance.
		Point4d nearPoint = new Point4d();
		
		// 点を移動する
		consecutiveConfirm = 0;  // 連続する通し番号
		
		// ポリライン
		if (targetPolyline != null) {
		measureCountAll = targetPolyline.length;
		for (int  i = 0; i < targetPolyline.length; ++i) {
			measureCountCurrent = i;
			
			int count = targetPolyline[i].getCount();
			double[] x = targetPolyline[i].getX();
			double[] y = targetPolyline[i].getY();
			double[] z = targetPolyline[i].getZ();
			for (int j = 0; j < count; ++j) {
				// 参照の同一座標点があれば移動しない
				Point3s point = pChecker.searchNearPoint2D(x[j], y[j], tolerance, null);
				if (point != null && point.x == x[j] && point.y == y[j])
					continue;
				
				if (processMovePointSegment1(x[j], y[j], z[j], tolerance, sChecker, nearPoint)
						== false)
					continue;
				// Undo情報の生成
				targetPolyline[i].storeState(geoStateEdit.getPreState());
				
				// 位置の変更
				targetPolyline[i].setXY(j, nearPoint.x, nearPoint.y);
				
				// 位置の変更（編集フラグ）
				if (setEdited)
					SHPRoundReviseAction.setEditFlagOne(targetPolyline[i], appMediator);
				
				// 結果リストに追加
				boolean hide = AppOpt.hide(consecutiveConfirm++);
				Point3d movedPoint = new Point3d(nearPoint.x, nearPoint.y, z[j]);
				String text = targetPolyline[i].getShpData().getFileName() +
							" : 参照の線分上に移動した点" +
							" 移動距離=" + nearPoint.w * 1000.0 + "mm " + Fmt.getCoord(movedPoint, hide);
				confirm.addInfo(consecutiveConfirm, text, 
						hide ? null : targetPolyline[i], hide ? null : movedPoint);
			}
		}  // ポリライン
		}
		
		// ポイント
		if (targetPoint != null) {
		// Standalone target points go through the same test; the progress counters are not updated
		// in this loop.
		for (int  i = 0; i < targetPoint.length; ++i) {
			// 参照の同一座標点があれば移動しない
			Point3s point = pChecker.searchNearPoint2D(targetPoint[i].getCoordX(), 
														targetPoint[i].getCoordY(),
														tolerance, null);
			if (point != null && point.x == targetPoint[i].getCoordX() 
								&& point.y == targetPoint[i].getCoordY())
				continue;
			
			if (processMovePointSegment1(targetPoint[i].getCoordX(), targetPoint[i].getCoordY(),
					targetPoint[i].getCoordZ(), tolerance, sChecker, nearPoint) == false)
				continue;
			// Undo情報の生成
			targetPoint[i].storeState(geoStateEdit.getPreState());
			
			// 位置の変更
			targetPoint[i].setXY(nearPoint.x, nearPoint.y, true);
			
			// 位置の変更（編集フラグ）
			if (setEdited)
				SHPRoundReviseAction.setEditFlagOne(targetPoint[i], appMediator);
			
			// 結果リストに追加
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			Point3d movedPoint = new Point3d(nearPoint.x, nearPoint.y, targetPoint[i].getCoordZ());
			String text = targetPoint[i].getShpData().getFileName() +
					" : 参照の線分上に移動した点" +
					" 移動距離=" + nearPoint.w * 1000.0 + "mm " + Fmt.getCoord(movedPoint, hide);
			confirm.addInfo(consecutiveConfirm, text, 
					hide ? null : targetPoint[i], hide ? null : movedPoint);
		}  // ポイント
		}
		
		// 結果リスト
		report.report(Reportable.REPORT, "参照の線分上に移動した点数=" + consecutiveConfirm);
	}
	/** 近傍の線分への垂線の足を求め、nearPointに座標と距離(w)を設定する */
	private boolean processMovePointSegment1(double x, double y, double z, double tolerance,
										CheckSegmentTile sChecker, Point4d nearPoint) {
		// The segment search works with squared distances, so the tolerance is squared once here.
		double sqTolerance = tolerance * tolerance;
		ArrayList list = new ArrayList(10);
		// The returned count says how many candidate Segment3p entries were put into list; a count
		// of 0 or less means none.
		int ret = sChecker.getInSegment(x, y, z, sqTolerance, 1.0, list);
		if (ret <= 0)  // 近傍に線分はない
			return false;
		
		// 線分に降ろす点を調べる
		nearPoint.w = Double.POSITIVE_INFINITY;
		for (int i = 0; i < ret; ++i) {
			Segment3p segment = (Segment3p)list.get(i);
			Point3d a = segment.getInit();
			Point3d b = segment.getTerm();
			// Segments for which getFootSegment returns false are skipped; the foot is read from
			// Geom2d's static fields right after the call.
			if (Geom2d.getFootSegment(x, y, a.x, a.y, b.x, b.y) == false)
				continue;
			double gx = Geom2d.intersectionX;
			double gy = Geom2d.intersectionY;
			double dx = gx - x;
			double dy = gy - y;
			double sd = dx * dx + dy * dy;
			if (sd < nearPoint.w) {
				nearPoint.x = gx;
				nearPoint.y = gy;
				nearPoint.w = sd;
			}
		}
		// A distance of zero means the point already lies on a reference segment, so it is not
		// moved.
		if (nearPoint.w == 0.0)  // 同一座標点があった
			return false;
		// For example, with a tolerance of 0.00501 and a foot 0.003 away, sd = 0.000009 ≤
		// 0.0000251, so the point moves and w becomes 0.003.
		if (nearPoint.w <= sqTolerance) {
			nearPoint.w = Math.sqrt(nearPoint.w);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * 線分に近傍の参照の点を挿入する
	 */
	private void processInsertPointSegment0(SHPPolyline[] targetPolyline, 
			SHPPolyline[] referPolyline, SHPPoint[] referPoint,
			double tolerance, boolean setEdited, CheckInfo confirm, GeoStateEdit geoStateEdit) {
		LandReport report = appMediator.getLandReport();
		// This is the reverse of step 3: the segment index is built from target polylines, and
		// reference vertices are the query points.
		if (targetPolyline == null)
			return;
		
		// 線分チェッカーの作成
		Rect2d bounds = new Rect2d();
		int pointNum = 0;
		for (int j = 0; j < targetPolyline.length; ++j) {
			bounds.expand(targetPolyline[j].getCount(), targetPolyline[j].getX(), 
								targetPolyline[j].getY());
			pointNum += targetPolyline[j].getCount();
		}
		CheckSegmentTile sChecker = new CheckSegmentTile(bounds, pointNum, SEGMENT_PER_TILE);
		for (int j = 0; j < targetPolyline.length; ++j) {
			sChecker.addPolyline(targetPolyline[j].getCount(), targetPolyline[j].getX(),
									targetPolyline[j].getY(), targetPolyline[j].getZ(), 
									targetPolyline[j]);
		}
		
		// 参照の点を線分に挿入する
		consecutiveConfirm = 0;  // 連続する通し番号
		
		// ポリライン
		if (referPolyline != null) {
		measureCountAll = referPolyline.length;
		for (int  i = 0; i < referPolyline.length; ++i) {
			measureCountCurrent = i;
			
			int count = referPolyline[i].getCount();
			double[] x = referPolyline[i].getX();
			double[] y = referPolyline[i].getY();
			double[] z = referPolyline[i].getZ();
			for (int j = 0; j < count; ++j) {
				// Each reference vertex may be inserted into several target segments.
				processInsertPointSegment1(x[j], y[j], z[j], tolerance, setEdited, sChecker, 
											confirm, geoStateEdit);
			}
		}  // ポリライン
		}
		
		// ポイント
		if (referPoint != null) {
		for (int  i = 0; i < referPoint.length; ++i) {
			processInsertPointSegment1(referPoint[i].getCoordX(), referPoint[i].getCoordY(), 
										referPoint[i].getCoordZ(), tolerance, setEdited, sChecker, confirm, geoStateEdit);
		}  // ポイント
		}
		
		// 結果リスト
		report.report(Reportable.REPORT, "線分上に挿入した点数=" + consecutiveConfirm);
	}
	/**
	 * Tries to insert one reference point into every target segment found within tolerance, and
	 * records each successful insertion in confirm.
	 */
	private void processInsertPointSegment1(double x, double y, double z, double tolerance,
						boolean setEdited, CheckSegmentTile sChecker, CheckInfo confirm, GeoStateEdit geoStateEdit) {
		double sqTolerance = tolerance * tolerance;
		ArrayList list = new ArrayList(10);
		// Uses the same squared-tolerance query as the segment snapping.
		int ret = sChecker.getInSegment(x, y, z, sqTolerance, 1.0, list);
		if (ret <= 0)  // 近傍に線分はない
			return;
		
		// 線分に点を挿入する
		for (int i = 0; i < ret; ++i) {
			Segment3p segment = (Segment3p)list.get(i);
			
			 if (processInsertPointSegment2(x, y, z, segment, geoStateEdit)) {
				// processInsertPointSegment2 returns true only after confirming the source is an
				// SHPPolyline, so this cast holds.
				SHPPolyline polyline = (SHPPolyline)segment.getSource();
				
				// 位置の変更（編集フラグ）
				if (setEdited)
					SHPRoundReviseAction.setEditFlagOne(polyline, appMediator);
				
				// 結果リストに追加
				boolean hide = AppOpt.hide(consecutiveConfirm++);
				// The inserted point keeps the reference point's own Z.
				Point3d insertedPoint = new Point3d(x, y, z);
				String text = polyline.getShpData().getFileName() +
							" : 線分に挿入した点 " + Fmt.getCoord(insertedPoint, hide);
				confirm.addInfo(consecutiveConfirm, text, 
						hide ? null : polyline, hide ? null : insertedPoint);
			}
		}
	}
	private boolean processInsertPointSegment2(double x, double y, double z, Segment3p segment, 
												GeoStateEdit geoStateEdit) {
		// 垂線の足が端点に近い場合は挿入しない
		Point3d a = segment.getInit();
		Point3d b = segment.getTerm();
		// When a foot is found, the point is refused if either endpoint is no farther from the
		// foot than the point is. For example, a point 2 mm off the segment whose foot is 1 mm
		// from a is refused, since 1² ≤ 2². When there is no foot, this test is skipped.
		if (Geom2d.getFootSegment(x, y, a.x, a.y, b.x, b.y)) {
			double gx = Geom2d.intersectionX;
			double gy = Geom2d.intersectionY;
			double dx = x - gx;
			double dy = y - gy;
			double sqDistance = dx * dx + dy * dy;
			double ax = a.x - gx;
			double ay = a.y - gy;
			if (ax * ax + ay * ay <= sqDistance)
				return false;
			double bx = b.x - gx;
			double by = b.y - gy;
			if (bx * bx + by * by <= sqDistance)
				return false;
		}
		// A segment without a polyline source is logged and skipped.
		Object object = segment.getSource();
		if (object == null) {
			ErrorLog.println("SHPRoundRevise2Action::processInsertPointSegment2 null object");
			return false;
		}
		if ((object instanceof SHPPolyline) == false) {
			ErrorLog.println("SHPRoundRevise2Action::processInsertPointSegment2 not SHPPolyline");
			return false;
		}
		SHPPolyline polyline = (SHPPolyline)object;
		// hasSamePoint returns -1 when the polyline has no vertex with these coordinates; any
		// other value blocks a duplicate insertion.
		int samenumber = polyline.hasSamePoint(x, y, z);
		if (samenumber != -1)  // すでに同じ点が存在する
			return false;
		// Undo情報の生成
		polyline.storeState(geoStateEdit.getPreState());
		
		// 点を挿入する
		int indexPoint1 = polyline.getIndexSegment(a.x, a.y, a.z, b.x, b.y, b.z);
		if (indexPoint1 >= 0) {
			polyline.addPoint(indexPoint1 + 1, x, y, z);
			return true;
		}
		// Used as a fallback when the segment's endpoints cannot be located in the polyline; a
		// failure is written to the debug log and counts as not inserted.
		boolean returnValue = polyline.insertOn2D(x, y, z, true, true, true);
		if (returnValue == false) {  // 挿入に失敗
			Chk.wrt("SHPRoundRevise2Action::processInsertPointSegment2 fail insertOn2D");
			return false;
		}
		else
			return true;
	}
	
	/**
	 * 長さ0のポリライン、面積0のポリゴンを削除する
	 *	@return これら削除した要素を点としてリスト化したもの。対象がなければ{@code null}。
	 */
	private CheckInfo processDeleteZeroShape(SHPPolyline[] referPolyline, GeoStateEdit geoStateEdit) {
		// Receives the target polylines from process2, and returns null only when that array is
		// null.
		if (referPolyline == null)
			return null;
		CheckInfo deleted = new CheckInfo(100);
		int count = 0;
		
		measureCountAll = referPolyline.length;
		for (int i = 0; i < referPolyline.length; ++i) {
			measureCountCurrent = i;
			SHPPolyline polyline = referPolyline[i];
			// Shapes already deleted, for example by an earlier run, are not reported a second
			// time.
			if (polyline.isDeleted() == true)
				continue;
			// Open polylines are tested by 2D length and the others by 2D area, each compared
			// exactly with 0.0.
			if (polyline.isPolyline()) {
				if (polyline.getLength2D() == 0.0) {  // 長さ0のポリライン
					// Uses a local count, so these entries are numbered 1, 2, … independently of
					// consecutiveConfirm.
					boolean hide = AppOpt.hide(count++);
					Point3d refer = polyline.getReferPoint();
					String text = polyline.getFileName() +
							" : 長さ0のポリラインを削除 " + Fmt.getCoord(refer, hide);
					deleted.addInfo(count, text, 
							hide ? null : polyline, hide ? null : refer);
					// State is saved before the deleted flag is set, so undo restores the shape.
					polyline.storeState(geoStateEdit.getPreState());
					polyline.setDeleted(true);
				}
			}
			else {
				if (polyline.getArea2D() == 0.0) {  // 面積0のポリゴン
					boolean hide = AppOpt.hide(count++);
					Point3d refer = polyline.getReferPoint();
					String text = polyline.getFileName() +
							" : 面積0のポリゴンを削除 " + Fmt.getCoord(refer, hide);
					deleted.addInfo(count, text, 
							hide ? null : polyline, hide ? null : refer);
					polyline.storeState(geoStateEdit.getPreState());
					polyline.setDeleted(true);
				}
			}
		}
		
		// 結果リスト
		appMediator.getLandReport().report(Reportable.REPORT, 
										"長さ0あるいは面積0で削除した要素数=" + count);
		// The list is returned even when it is empty, and process2 merges it into confirm.
		return deleted;
	}
	
}
