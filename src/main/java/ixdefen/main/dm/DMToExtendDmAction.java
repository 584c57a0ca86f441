/*
 * Converts the loaded DM data in place, using options chosen in a dialog. The steps rotate
 * direction elements, change figure kinds, reclassify numeric annotations by the contour lines or
 * 73xx elevation points they meet, write annotation elevations into their attribute field, and
 * replace annotations with point elements according to a CSV table. actionPerformed counts class
 * codes across every loaded file to fill the dialog. If the dialog is confirmed, it starts a
 * worker thread that runs process0, then process1, process2 and process3. process3 runs each
 * selected step over every DM file in a fixed order, storing a before-state into one shared
 * GeoStateEdit ahead of each change, so the whole run becomes a single undoable edit. Changed
 * elements go to a confirm list and elements that could not be handled go to a checked list; both
 * lists are handed to the mediator at the end.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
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
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DM→拡張DMフォーマットへ変換するとき
 */
public class DMToExtendDmAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the menu label (with an ellipsis appended), the dialog and monitor title, and the
	 * name of the undoable edit built in process1.
	 */
	private static final String MENU_NAME = "拡張DM化";
	/**
	 * Created on the first run and reused afterwards; each run re-initialises it with fresh
	 * counts, and the worker thread reads every option from it after it closes.
	 */
	private DMToExtendDmDialog dmToExtendDmDialog;
	//注記の数値と点の標高値の許容差
	private static final double ANNOTATIN_ELEVATION_DIFFERENCE_011 = 0.11;
	private AppMediator appMediator;
	/**
	 * Running numbers for entries added to checkInfoChecked1 and checkInfoConfirm. Each per-file
	 * loop resets both to zero, and the helper methods it calls increment them, so numbering
	 * restarts at (1) in every file and the reported total is per file.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;
	
	/**
	 * コンストラクタ
	 */
	public DMToExtendDmAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		//Measurable
		super.measureInitialize();
		
		// A raw list of DMMediator objects; each element is cast when read.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		int size = dmMediatorList.size();
		// With no DM loaded, a help dialog says so and nothing else happens, so the dialog and the
		// worker thread below always have at least one file to work on.
		if (size == 0) {
			OkHelpDialog.showDialog(
				MENU_NAME,
				"DMデータがありません",
				"DMToExtendDmDialog",
				appMediator.getLandFrame());
			return;
		}
		
		//前面に出す
		appMediator.popReportPanel();
		
		// Tallies indexed directly by class code, so only codes 0 to 9999 fit. There are two
		// arrays each for polylines, directions, annotations and other elements. The same arrays
		// are passed for every file, so the counts accumulate over all loaded DM data before the
		// dialog sees them.
		int[] classCodeCount0 = new int[10000];
		int[] classCodeCount1 = new int[10000];
		int[] classCodeCount2 = new int[10000];
		int[] classCodeCount3 = new int[10000];
		int[] classCodeCount4 = new int[10000];
		int[] classCodeCount5 = new int[10000];
		int[] classCodeCount6 = new int[10000];
		int[] classCodeCount7 = new int[10000];
		
		boolean countAll = true;
		
		for (int ii = 0; ii < size; ii++) {
			//DMデータ
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			dmData.getClassCodeCountPolyline(
				classCodeCount0, classCodeCount1, countAll, true);
			
			dmData.getClassCodeCountDirection(classCodeCount2, classCodeCount3);
			dmData.getClassCodeCountAnnotation(classCodeCount4, classCodeCount5);
			dmData.getClassCodeCountElem(classCodeCount6, classCodeCount7);
		}
		
		// Whether the mediator reports extended DM; it is handed to the dialog together with the
		// counts.
		boolean isExtendDm = appMediator.isExtendDm();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		//ダイヤログが初めての場合
		if (dmToExtendDmDialog == null) {
			//ダイヤログ
			dmToExtendDmDialog = new DMToExtendDmDialog(
				MENU_NAME,
				classCodeCount0,
				classCodeCount1,
				classCodeCount2,
				classCodeCount3,
				classCodeCount4,
				classCodeCount5,
				classCodeCount6,
				classCodeCount7,
				isExtendDm,
				landFrame,
				appMediator);
			// initialize is also called right after construction, so first and later openings set
			// up the dialog the same way. pack and centring happen only the first time, so a
			// reused dialog keeps its size and position.
			dmToExtendDmDialog.initialize(
				classCodeCount0,
				classCodeCount1,
				classCodeCount2,
				classCodeCount3,
				classCodeCount4,
				classCodeCount5,
				classCodeCount6,
				classCodeCount7,
				isExtendDm);
			//整える
			dmToExtendDmDialog.pack();
			dmToExtendDmDialog.setLocationToCenter(landFrame);
			
		//ダイヤログが初めてではない場合
		} else {
			dmToExtendDmDialog.initialize(
				classCodeCount0,
				classCodeCount1,
				classCodeCount2,
				classCodeCount3,
				classCodeCount4,
				classCodeCount5,
				classCodeCount6,
				classCodeCount7,
				isExtendDm);
		}
		//ダイヤログを表示する
		dmToExtendDmDialog.setVisible(true);
		
		// isOK is read after setVisible returns; when it is false, all data stays untouched and no
		// thread starts.
		if (dmToExtendDmDialog.isOK() == false) {
			return;
		}
		
		// Clears the status bar before the long run starts.
		appMediator.messageToStatusbar(null);
		
		//スレッドを起こす
		this.spawn();
	}
	
	/**
	 * スレッドを起こす
	 */
	private void spawn() {
		// The conversion runs on a new thread, so actionPerformed returns straight away;
		// everything from process0 down runs on that thread.
		Runnable runner = new Runnable() {
			@Override
			public void run() { process0(); }
		};
		new Thread(runner).start();
	}
	
	/**
	 * スレッドで実行する
	 */
	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		
		//カーソル
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is kept so that the finally block can restore it whether process1
		// ends normally or runs out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// MonitorMulti is given this action and follows the inherited measure fields, which
		// process3 and the per-file loops keep updating.
		try {
			//モニタを起こす
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1();
		} catch (OutOfMemoryError oome) {
			// Out-of-memory is caught so that a warning reaches the report and a dialog. Edits
			// made before the error are not registered for undo, because process1 never reaches
			// addUndoableEdit.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため拡張DM化が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			
			String message = "メモリ不足で処理を中断しました";
			appMediator.showWarningDialog(message);
		} finally {
			//カーソル
			landFrame.setCursor(cursor);
			//Measurable
			super.measureProcessDone = true;
		}
	}
	
	/**
	 * 拡張DM化
	 */
	private void process1() {
		// Builds the shared result lists and the GeoStateEdit, runs all steps through process2,
		// then publishes the results and registers the undoable edit.
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "拡張DM化開始...");
		//ステータスバーに表示
		appMediator.messageToStatusbar("拡張DM化開始...");
		
		int capacity = 1000;
		
		// checkInfoChecked1 collects elements that could not be converted, and checkInfoConfirm
		// collects every element that was changed.
		CheckInfo checkInfoChecked1 = new CheckInfo(capacity);
		CheckInfo checkInfoConfirm = new CheckInfo(capacity);
		
		// The offset vector is needed by GeoStateInfo, which holds every before-state stored
		// during the run.
		Vector3d offsetVector = appMediator.getOffsetVector();
		
		//状態変化前の情報を得るためのクラスを生成する
		GeoStateInfo preState = new GeoStateInfo(offsetVector);
		
		//処理の名称
		String measureString = MENU_NAME;
		//状態変化の編集
		GeoStateEdit geoStateEdit = new GeoStateEdit(preState, measureString);
		
		// process2 reports the options and then runs the chosen steps, filling both lists and
		// geoStateEdit.
		process2(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		
		// The second checked list is cleared, and the two new lists replace the previous results
		// even when they are empty.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfoChecked1, measureString);
		
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		
		//変更した要素がある場合は再描画する
		if (checkInfoConfirm.size() > 0) {
			appMediator.updateDraw();
		}
		
		landReport.report(Reportable.REPORT, "拡張DM化終了");
		landReport.report(Reportable.SEPARATOR, null);
		//ステータスバーに表示
		appMediator.messageToStatusbar("拡張DM化終了");
		
		// The checked list takes priority: when both lists have entries, only the checked-list
		// panel is brought forward.
		if (checkInfoChecked1.size() > 0) {
			appMediator.popCoordListPanelChecked1();
			
		} else if (checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}
		
		// When no before-state was stored, nothing changed and no undoable edit is registered.
		// Otherwise end() must come before addUndoableEdit so that the edit is complete when the
		// mediator takes it.
		if (geoStateEdit == null || geoStateEdit.isEmpty()) {
			//報告が見えるようにレポートパネルの内容を表示する
			appMediator.showReportLastRow();
			
			appMediator.getSelectManager().updateInfo();
			return;
		}
		//状態変化の編集の終了
		geoStateEdit.end();
		//トータルの状態変化の編集を設定
		appMediator.addUndoableEdit(geoStateEdit, false);
		
		//報告が見えるようにレポートパネルの内容を表示する
		appMediator.showReportLastRow();
		
		appMediator.getSelectManager().updateInfo();
	}
	
	/**
	 * 変更項目
	 * 
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void process2(CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		// Writes each option, and the class codes ticked for it, to the report before any data
		// changes, so the report shows the settings used by the run.
		LandReport landReport = appMediator.getLandReport();
		
		//方向(E6)を回転するか
		boolean isRotateDirection = dmToExtendDmDialog.isRotateDirection();
		landReport.report(Reportable.REPORT, "方向(E6)の方向を回転する = " + isRotateDirection);
		if (isRotateDirection) {
			// Flags indexed by class code, filled by the dialog; every index from 0 to 9999 that
			// is true is reported.
			boolean[] isRotateDirection2 = new boolean[10000];
			dmToExtendDmDialog.getRotateDirection(isRotateDirection2);
			//trueの分類コードを報告する
			for (int ii = 0; ii < isRotateDirection2.length; ii++) {
				if (isRotateDirection2[ii]) {
					landReport.report(Reportable.REPORT, " 分類コード = " + ii);
				}
			}
			//左回り90度か
			landReport.report(Reportable.REPORT, " 左周り90度 = " + dmToExtendDmDialog.isRotateDirectionLeft());
			//右回り90度か
			landReport.report(Reportable.REPORT, " 右周り90度 = " + dmToExtendDmDialog.isRotateDirectionRight());
		}
		
		//図形区分を変更するか
		boolean isChangeFigure = dmToExtendDmDialog.isChangeFigure();
		landReport.report(Reportable.REPORT, "図形区分を変更する = " + isChangeFigure);
		if (isChangeFigure) {
			boolean[] isChangeFigure2 = new boolean[10000];
			dmToExtendDmDialog.getChangeFigure(isChangeFigure2);
			//trueの分類コードを報告する
			for (int ii = 0; ii < isChangeFigure2.length; ii++) {
				if (isChangeFigure2[ii]) {
					landReport.report(Reportable.REPORT, " 分類コード = " + ii);
				}
			}
			//変換元の図形区分
			landReport.report(Reportable.REPORT, " 図形区分(変換元) = " + dmToExtendDmDialog.getFigureKind0());
			//変換先の図形区分
			landReport.report(Reportable.REPORT, " 図形区分(変換先) = " + dmToExtendDmDialog.getFigureKind1());
		}
		
		//等高線注記の分類コードを71##にするか
		boolean isContourAnnotation = dmToExtendDmDialog.isContourAnnotation();
		landReport.report(Reportable.REPORT, "等高線注記の分類コードを71##にする = " + isContourAnnotation);
		if (isContourAnnotation) {
			boolean[] isContourAnnotation2 = new boolean[10000];
			dmToExtendDmDialog.getContourAnnotation(isContourAnnotation2);
			//trueの分類コードを報告する
			for (int ii = 0; ii < isContourAnnotation2.length; ii++) {
				if (isContourAnnotation2[ii]) {
					landReport.report(Reportable.REPORT, " 分類コード = " + ii);
				}
			}
		}
		
		//注記の分類コード8173等を標高点(73xx)等に変更するか
		boolean isAnnotationTo73xx = dmToExtendDmDialog.isAnnotationTo73xx();
		landReport.report(Reportable.REPORT, "注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更する = " + isAnnotationTo73xx);
		if (isAnnotationTo73xx) {
			boolean[] isAnnotationTo73xx2 = new boolean[10000];
			dmToExtendDmDialog.getAnnotationTo73xx(isAnnotationTo73xx2);
			//trueの分類コードを報告する
			for (int ii = 0; ii < isAnnotationTo73xx2.length; ii++) {
				if (isAnnotationTo73xx2[ii]) {
					landReport.report(Reportable.REPORT, " 分類コード = " + ii);
				}
			}
			//水平距離
			landReport.report(Reportable.REPORT, " 水平距離(メートル) = " + dmToExtendDmDialog.getDistanceAnnotationTo73xx());
		}
		
		//注記の属性数値に標高値を記録するか
		landReport.report(Reportable.REPORT, "注記(等高線数値と基準点等)の属性数値に標高値を記録する = " + dmToExtendDmDialog.isAnnotationAlti());
		
		//注記(E7)を点(E5)に変更するか
		boolean isAnnotation2Point = dmToExtendDmDialog.isAnnotation2Point();
		landReport.report(Reportable.REPORT, "注記(E7)を点(E5)に変更する = " + isAnnotation2Point);
		if (isAnnotation2Point) {
			landReport.report(Reportable.REPORT, "注記を点への変換対応表.csvる = " + dmToExtendDmDialog.getInputCsvFile());
		}
		
		process3(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
	}
	
	/**
	 * 選択された処理を実行する
	 * 
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void process3(CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		// The steps run in this fixed order, and each covers every file before the next starts.
		// The reclassifying steps run before the attribute step, so the attribute step's fixed
		// class-code filter sees the codes they assign. The annotation-to-point step runs last, so
		// its table lookup uses the class codes left after any earlier change.
		if (dmToExtendDmDialog.isRotateDirection()) {
			//処理の名称
			super.measureString0 = "方向(E6)の回転";
			this.processRotateDirection0(checkInfoConfirm, geoStateEdit);
		}
		
		if (dmToExtendDmDialog.isChangeFigure()) {
			//処理の名称
			super.measureString0 = "図形区分の変更";
			this.processChangeFigure0(checkInfoConfirm, geoStateEdit);
		}
		
		if (dmToExtendDmDialog.isContourAnnotation()) {
			//処理の名称
			super.measureString0 = "等高線注記の分類コードを71##にする";
			this.processContourAnnotation0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
		
		if (dmToExtendDmDialog.isAnnotationTo73xx()) {
			//処理の名称
			super.measureString0 = "注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等に変更する";
			this.processAnnotationTo73xx0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
		
		if (dmToExtendDmDialog.isAnnotationAlti()) {
			//処理の名称
			super.measureString0 = "注記の属性数値";
			this.processAnnotationAlit0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
		
		if (dmToExtendDmDialog.isAnnotation2Point()) {
			//処理の名称
			super.measureString0 = "注記(E7)を点(E5)に変更";
			this.processAnnotation2Point0(checkInfoChecked1, checkInfoConfirm, geoStateEdit);
		}
	}
	
	/**
	 * 選択された分類コードの方向を回転する
	 * 
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processRotateDirection0(CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		// Flags per class code, copied from the dialog; a direction's class code indexes this
		// array directly, so it must lie within 0 to 9999.
		boolean[] isRotateDirection = new boolean[10000];
		dmToExtendDmDialog.getRotateDirection(isRotateDirection);
		
		//左か右か
		boolean isRotateDirectionLeft = dmToExtendDmDialog.isRotateDirectionLeft();
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		// measureCountAll and measureCountCurrent drive the progress monitor per file;
		// measureCountCurrent is the zero-based index of the file being processed.
		int size = dmMediatorList.size();
		//処理するファイル数
		super.measureCountAll = size;
		for (int ii = 0; ii < size; ii++) {
			//現在のＤＭの順番
			super.measureCountCurrent = ii;
			
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			//選択された分類コードの方向を回転する
			this.processRotateDirection1(
				isRotateDirection,
				isRotateDirectionLeft,
				dmData,
				checkInfoConfirm,
				geoStateEdit);
		}
	}
	
	/**
	 * 選択された分類コードの方向を回転する1
	 * 
	 * @param isRotateDirection
	 * @param isRotateDirectionLeft
	 * @param dmData
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processRotateDirection1(
		boolean[] isRotateDirection,
		boolean isRotateDirectionLeft,
		DMData dmData,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		// A file without direction elements is skipped and produces no report line.
		DMDirection[] dmDirection = dmData.getDmDirectionArray();
		if (dmDirection == null) return;
		
		//数
		int count = 0;
		
		// Each matching direction has its before-state stored before rotateAny changes it, so undo
		// can restore the original angle.
		for (int ii = 0; ii < dmDirection.length; ii++) {
			int classCode = dmDirection[ii].getClassCode();
			if (isRotateDirection[classCode]) {
				//状態変化前の格納
				dmDirection[ii].storeState(geoStateEdit.getPreState());
				//左周り90度
				if (isRotateDirectionLeft) {
					// Left is +90 degrees and right is -90 degrees, which rotateAny receives in
					// radians as about +1.5708 and -1.5708.
					dmDirection[ii].rotateAny(Math.toRadians(90.0));
				//右周り90度
				} else {
					dmDirection[ii].rotateAny(Math.toRadians(-90.0));
				}
				//非表示にする
				AppOpt.hide(count++);
				
				// count has already been incremented inside the hide call, so the first entry
				// reads (1) and the final count equals the number of entries.
				String string = "(" + count + ") 方向(E6)を90度回転 " + dmData.getFileName() + " " +
					DMInfo.getMessage(dmDirection[ii], false);
				
				checkInfoConfirm.addInfo(string, dmDirection[ii], dmDirection[ii].getReferPoint());
			}
		}
		//レポートに報告する
		appMediator.getLandReport().report(
			Reportable.REPORT,
			dmData.getFileName() + " 90度回転した方向(E6)の数=" + count);
	}
	
	/**
	 * 選択された分類コードの図形区分を変更する
	 * 
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processChangeFigure0(CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		boolean[] isChangeFigure = new boolean[10000];
		dmToExtendDmDialog.getChangeFigure(isChangeFigure);
		
		//変更元の図形区分
		int figureKind0 = dmToExtendDmDialog.getFigureKind0();
		//変更先の図形区分
		int figureKind1 = dmToExtendDmDialog.getFigureKind1();
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		int size = dmMediatorList.size();
		//処理するファイル数
		super.measureCountAll = size;
		for (int ii = 0; ii < size; ii++) {
			//現在のＤＭの順番
			super.measureCountCurrent = ii;
			
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			//選択された分類コードの図形区分を変更する
			this.processChangeFigure1(
				isChangeFigure,
				figureKind0,
				figureKind1,
				dmData,
				checkInfoConfirm,
				geoStateEdit);
		}
	}
	
	/**
	 * 選択された分類コードの図形区分を変更する1
	 * 
	 * @param isChangeFigure
	 * @param figureKind0
	 * @param figureKind1
	 * @param dmData
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processChangeFigure1(
		boolean[] isChangeFigure,
		int figureKind0,
		int figureKind1,
		DMData dmData,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		// Only the general element array is scanned. An element changes only when its class code
		// is ticked and its figure kind equals figureKind0; if figureKind0 equals figureKind1, the
		// kind stays the same but the element is still stored and listed.
		DMElem[] dmElem = dmData.getDmElemArray();
		if (dmElem == null) return;
		
		//数
		int count = 0;
		
		for (int ii = 0; ii < dmElem.length; ii++) {
			
			//選択された分類コードであるか
			if (isChangeFigure[dmElem[ii].getClassCode()]) {
				
				//選択された図形区分であるか
				if (dmElem[ii].getFigureKind() == figureKind0) {
					//状態変化前の格納
					dmElem[ii].storeState(geoStateEdit.getPreState());
					//図形区分を変更
					dmElem[ii].setFigureKind(figureKind1);
					
					// Elements that are neither DMPolyline nor DMTuple are listed with a null
					// position.
					Point3d point3d = null;
					
					//要素の種類ごとに参照点を得る
					if (dmElem[ii] instanceof DMPolyline) {
						point3d = ((DMPolyline)dmElem[ii]).getReferPoint(false);
						
					} else if (dmElem[ii] instanceof DMTuple) {
						point3d = ((DMTuple)dmElem[ii]).getReferPoint();
					}
					//非表示にする
					AppOpt.hide(count++);
					
					String string = "(" + count + ") 図形区分を" + figureKind0 + "から" + figureKind1 + "に変更 " +
						dmData.getFileName() + " " + DMInfo.getMessage(dmElem[ii], false);
					
					checkInfoConfirm.addInfo(string, dmElem[ii], point3d);
				}
			}
		}
		//レポートに報告する
		appMediator.getLandReport().report(
			Reportable.REPORT,
			dmData.getFileName() + " 図形区分を変更した要素数=" + count);
	}
	
	/**
	 * 選択された分類コードの等高線注記を71xxや72xxにする
	 * 
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processContourAnnotation0(
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		//等高線のセグメント・コンテナを生成する
		CheckSegmentTile tile = this.createCheckSegmentTileContour();
		// If no file holds a contour polyline there is nothing to intersect, so the step ends
		// without any report line or list entry.
		if (tile == null) {
			return;
		}
		
		boolean[] isContourAnnotation = new boolean[10000];
		dmToExtendDmDialog.getContourAnnotation(isContourAnnotation);
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		int size = dmMediatorList.size();
		//処理するファイル数
		super.measureCountAll = size;
		for (int ii = 0; ii < size; ii++) {
			//現在のＤＭの順番
			super.measureCountCurrent = ii;
			
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			this.processContourAnnotation1(
				isContourAnnotation,
				dmData,
				tile,
				checkInfoChecked1,
				checkInfoConfirm,
				geoStateEdit);
		}
	}
	
	/**
	 * 選択された分類コードの等高線注記を71xxや72xxにする1
	 * 
	 * @param isContourAnnotation
	 * @param dmData
	 * @param tile
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processContourAnnotation1(
		boolean[] isContourAnnotation,
		DMData dmData,
		CheckSegmentTile tile,
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		// Counters are reset for each file, so numbering and the reported total restart per file.
		DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
		if (dmAnnotation == null) {
			return;
		}
		//チェック結果を数える
		consecutiveConfirm = 0;
		consecutiveChecked = 0;
		
		for (int ii = 0; ii < dmAnnotation.length; ii++) {
			
			int classCode0 = dmAnnotation[ii].getClassCode();
			//選択された分類コードであるか
			if (isContourAnnotation[classCode0]) {
				//注記文字列
				String string = dmAnnotation[ii].getAnnotation();
				
				//文字列がnullか空か、数値に変換できない場合
				if (string == null || string.length() == 0 || StringUtil.isIntegerNumber(string) == false) {
					// Only plain integers such as "120" are candidates, because the value is
					// parsed as int. Text such as "120.5", blank text or null is skipped without a
					// list entry.
					continue;
				}
				//文字列を数値に変換する
				int annotationValue = StringUtil.parseInt(string);
				
				// A result of -1 means no agreed contour class was found. An annotation whose
				// class code already equals the result is left unchanged and is not listed.
				int classCode1 = this.processContourAnnotation2(
					dmAnnotation[ii],
					annotationValue,
					tile,
					checkInfoChecked1);
				
				//変換できない注記は分類コードは-1
				if (classCode1 < 0) {
					continue;
				}
				//分類コードが異なる場合
				if (classCode0 != classCode1) {
					//状態変化前の格納
					dmAnnotation[ii].storeState(geoStateEdit.getPreState());
					//分類コードを変更する
					dmAnnotation[ii].changeClassCode(classCode1, false);
					//非表示にする
					AppOpt.hide(consecutiveConfirm++);
					
					String string0 = "(" + consecutiveConfirm + ")" +
						" 分類コードを" + classCode0 + "から" + classCode1 + "に変更 " +
						dmData.getFileName() + " " + DMInfo.getMessage(dmAnnotation[ii], false);
					
					checkInfoConfirm.addInfo(
						string0,
						dmAnnotation[ii],
						dmAnnotation[ii].getReferPoint());
				}
			}
		}
		//レポートに報告する
		appMediator.getLandReport().report(
			Reportable.REPORT,
			dmData.getFileName() + " 分類コードを71##にした注記の数=" + consecutiveConfirm);
	}
	
	/**
	 * 等高線と交わっていることをチェックする
	 * 
	 * @param dmAnnotation
	 * @param annotationValue
	 * @param tile
	 * @param checkInfoChecked1
	 * @return 変更した分類コード
	 */
	private int processContourAnnotation2(
		DMAnnotation dmAnnotation,
		int annotationValue,
		CheckSegmentTile tile,
		CheckInfo checkInfoChecked1) {
		
		//注記の領域
		Polyline3d polyline0 = dmAnnotation.getRegionPolyline();
		//頂点数
		int numpnt = polyline0.size();
		// The annotation's region outline is walked edge by edge, from vertex ii to vertex jj =
		// ii+1. With fewer than two vertices no edge is tested, and -1 is returned without any
		// list entry.
		double[] x = polyline0.getX();
		double[] y = polyline0.getY();
		// The tile fills this list with intersection records whose source is the crossed
		// DMPolyline; for each edge only the first numint entries are read.
		ArrayList list = new ArrayList(100);
		
		// A value of -1 means no contour with the annotation's elevation has been met yet.
		int classCode = -1;
		//平面位置で交わっているか
		boolean isIntersect = false;
		
		for (int ii = 0, jj = 1; jj < numpnt; ii++, jj++) {
			//交点の数
			int numint = tile.getAllIntersection1(x[ii], y[ii], x[jj], y[jj], null, list);
			//交点が一つでも有る場合
			if (numint > 0) {
				isIntersect = true;
			}
			for (int kk = 0; kk < numint; kk++) {
				//交わった等高線
				DMPolyline dmPolyline = (DMPolyline)((Point3s)list.get(kk)).getSource();
				// The first Z of the crossed polyline stands for the contour's elevation and is
				// compared with the annotation value using Geom3d.isSameZ. For example, text "150"
				// matches a contour whose first Z is 150.
				double standardZ = dmPolyline.getFirstZ();
				//標高値が同じである場合
				if (Geom3d.isSameZ(standardZ, annotationValue)) {
					// A class code is returned only when a later matching crossing repeats the
					// first one. For example, a label box cut on its left and right edges by a
					// 7101 contour at 150: the first crossing sets 7101 and the second returns it.
					// A single crossing, or crossings that never repeat the first code, fall
					// through to -1.
					int classCode0 = dmPolyline.getClassCode();
					//最初の場合
					if (classCode == -1) {
						classCode = classCode0;
						
					//最初では無い場合
					} else {
						//分類コードが一致した場合
						if (classCode == classCode0) {
							//変換した分類コード
							return classCode;
						}
						//判断された分類コードが異なる場合
						Chk.wrt("DMToExtendDmAction::processContourAnnotation2 diff classCode");
					}
				}
			}
		}
		//交わっていて、変換できない注記の場合
		if (isIntersect) {
			//非表示にする
			AppOpt.hide(consecutiveChecked++);
			
			// Any crossing at all, even with contours of another elevation, puts the annotation on
			// the checked list when no class code was returned. Annotations that touch no contour
			// are skipped silently.
			String string = "(" + consecutiveChecked + ")" +
				" 等高線と交わっても分類コードが変更できなかった注記 " +
				dmAnnotation.getDmData().getFileName() + " " + DMInfo.getMessage(dmAnnotation, false);
			
			checkInfoChecked1.addInfo(
				string,
				dmAnnotation,
				dmAnnotation.getReferPoint());
		}
		return -1;
	}
	
	/**
	 * 等高線のセグメント・コンテナを生成する
	 * 
	 * @return 等高線セグメント・コンテナ
	 */
	private CheckSegmentTile createCheckSegmentTileContour() {
		// A null data array gives null, and the calling step then does nothing.
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) return null;
		
		int count = 0;
		// The rectangle grows to cover every file's sheet rectangle. The tile is sized with the
		// sum of getVertexCount(false) over all files, although only contour lines are added
		// below.
		Rect2d rect = new Rect2d();
		
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			rect.expand(dmDataArray[ii].getSheetRect());
			count += dmDataArray[ii].getVertexCount(false);
		}
		CheckSegmentTile tile = new CheckSegmentTile(rect, count);
		
		//要素数
		count = 0;
		
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			
			DMPolyline[] dmPolyline = dmDataArray[ii].getDmPolylineArray();
			//軌跡が無い場合
			if (dmPolyline == null) {
				continue;
			}
			for (int jj = 0; jj < dmPolyline.length; jj++) {
				
				// Only polylines accepted by DMInfo.isContour are added. Each passes itself as the
				// source, so an intersection leads back to its DMPolyline.
				if (DMInfo.isContour(dmPolyline[jj].getClassCode())) {
					tile.addPolyline(
						dmPolyline[jj].getCount(),
						dmPolyline[jj].getX(),
						dmPolyline[jj].getY(),
						dmPolyline[jj].getZ(),
						dmPolyline[jj]);
					//要素数
					count++;
				}
			}
		}
		// null here means no contour exists at all, and processContourAnnotation0 then skips the
		// whole step.
		if (count == 0) {
			return null;
		}
		return tile;
	}
	
	/**
	 * 注記の分類コードを近くの標高点(73xx)の分類コードに変更する
	 * 
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotationTo73xx0(
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		LandReport landReport = appMediator.getLandReport();
		
		//分類コード73xxの点のチェッカーを生成する
		PointChecker pointChecker = this.createPointChecker73xx();
		// Without any 73xx point in any file, an attention line is reported and no annotation
		// changes.
		if (pointChecker == null) {
			//レポートに報告する
			landReport.report(
				Reportable.ATTENTION,
				" 分類コード=73??の点(E5)がありません");
			return;
		}
		
		boolean[] isAnnotationTo73xx = new boolean[10000];
		dmToExtendDmDialog.getAnnotationTo73xx(isAnnotationTo73xx);
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		int size = dmMediatorList.size();
		//処理するファイル数
		super.measureCountAll = size;
		for (int ii = 0; ii < size; ii++) {
			//現在のＤＭの順番
			super.measureCountCurrent = ii;
			
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			this.processAnnotationTo73xx1(
				isAnnotationTo73xx,
				dmData,
				pointChecker,
				checkInfoChecked1,
				checkInfoConfirm,
				geoStateEdit);
		}
	}
	
	/**
	 * 注記の分類コードを近くの標高点(73xx)の分類コードに変更する1
	 * 
	 * @param isAnnotationTo73xx
	 * @param dmData
	 * @param pointChecker
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotationTo73xx1(
		boolean[] isAnnotationTo73xx,
		DMData dmData,
		PointChecker pointChecker,
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
		// Counters are reset for each file, as in the contour step.
		if (dmAnnotation == null) {
			return;
		}
		//チェック結果を数える
		consecutiveConfirm = 0;
		consecutiveChecked = 0;
		
		//テスト用
		Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx1 dmAnnotation.length = " + dmAnnotation.length);
		for (int ii = 0; ii < dmAnnotation.length; ii++) {
			
			int classCode0 = dmAnnotation[ii].getClassCode();
			//選択された分類コードであるか
			if (isAnnotationTo73xx[classCode0]) {
				//注記文字列
				String string = dmAnnotation[ii].getAnnotation();
				
				//文字列がnullか空か、整数の場合
				if (string == null || string.length() == 0 || StringUtil.isIntegerNumber(string)) {
					// Integers are excluded here, and the next check rejects text without a
					// decimal point. Only dotted numbers such as "45.32" reach parseDouble, so a
					// label such as "45" stays untouched.
					continue;
				}
				//小数点を含む数値でない場合
				if (StringUtil.isFloatNumberWithDot(string) == false) {
					continue;
				}
				//テスト用
				Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx1 classCode0 = " + classCode0 + " string = " + string);
				//文字列を数値に変換する
				double annotationAlti = StringUtil.parseDouble(string);
				
				// Returns the class code of the nearest qualifying 73xx point, or -1. Unlike the
				// contour step, a failed search adds nothing to checkInfoChecked1.
				int classCode1 = this.processAnnotationTo73xx2(
					dmAnnotation[ii],
					annotationAlti,
					pointChecker,
					checkInfoChecked1);
				
				//変換できない注記は分類コードは-1
				if (classCode1 < 0) {
					continue;
				}
				//分類コードが異なる場合
				if (classCode0 != classCode1) {
					//状態変化前の格納
					dmAnnotation[ii].storeState(geoStateEdit.getPreState());
					//分類コードを変更する
					dmAnnotation[ii].changeClassCode(classCode1, false);
					//非表示にする
					AppOpt.hide(consecutiveConfirm++);
					
					String string0 = "(" + consecutiveConfirm + ")" +
						" 分類コードを" + classCode0 + "から" + classCode1 + "に変更" +
						" " + dmData.getFileName();
					
					checkInfoConfirm.addInfo(
						string0 + " " + DMInfo.getMessage(dmAnnotation[ii], false),
						dmAnnotation[ii],
						dmAnnotation[ii].getReferPoint());
				}
			}
		}
		//レポートに報告する
		appMediator.getLandReport().report(
			Reportable.REPORT,
			dmData.getFileName() +
			" 注記の分類コード8173等を、図化機測定による標高点(分類コード=7312)等にした注記の数 = " +
			consecutiveConfirm);
	}
	
	/**
	 * 近くに分類コード7312などの点があるかチェックする
	 * 
	 * @param dmAnnotation
	 * @param annotationAlti
	 * @param pointChecker
	 * @param checkInfoChecked1
	 * @return 変更した分類コード
	 */
	private int processAnnotationTo73xx2(
		DMAnnotation dmAnnotation,
		double annotationAlti,
		PointChecker pointChecker,
		CheckInfo checkInfoChecked1) {
		
		// The search radius comes from the dialog (reported there in metres). It is passed to
		// listInCircle, and no other distance limit is applied.
		double distance = this.dmToExtendDmDialog.getDistanceAnnotationTo73xx();
		//注記の領域
		Polyline3d polyline0 = dmAnnotation.getRegionPolyline();
		//頂点数
		int numpnt = polyline0.size();
		// Vertices 0 to numpnt-2 serve as search centres, so a region with one vertex or none
		// searches nothing and returns -1.
		double[] x = polyline0.getX();
		double[] y = polyline0.getY();
		
		//最接近距離
		double closestDistance2 = Double.MAX_VALUE;
		// Holds the squared horizontal distance of the best accepted point; starting at
		// Double.MAX_VALUE lets the first accepted candidate win.
		DMPoint closestDMPoint = null;
		
		//頂点毎に近くに分類コード7312などの点があるかチェックする
		for (int ii = 0; ii < numpnt - 1; ii++) {
			Point3s[] array = pointChecker.listInCircle(x[ii], y[ii], distance);
			if (array == null) {
				continue;
			}
			for (int jj = 0; jj < array.length; jj++) {
				double dx = (array[jj].x - x[ii]);
				double dy = (array[jj].y - y[ii]);
				double distance2 = dx * dx + dy * dy;
				//最接近距離より遠い場合
				if (distance2 >= closestDistance2) {
					// Squared distances are compared, so no square root is needed. A candidate
					// that is not nearer than the best so far is dropped before its elevation is
					// tested.
					continue;
				}
				//標高値の差が許容差以上の場合
				double dz = (array[jj].z - annotationAlti);
				// The elevation must differ by less than 0.11. For text "45.32", a point at 45.40
				// (dz -0.08) qualifies and one at 45.45 (dz 0.13) does not. A nearer point with
				// the wrong elevation does not narrow the search, because closestDistance2 changes
				// only on acceptance.
				if (Math.abs(dz) >= ANNOTATIN_ELEVATION_DIFFERENCE_011) {
					continue;
				}
				closestDistance2 = distance2;
				// The same point can be found from several vertices; the smallest distance from
				// any vertex decides which point wins.
				closestDMPoint = ((DMPoint)array[jj].getSource());
				//テスト用
				Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx2 classCode = " + closestDMPoint.getClassCode() + " dz = " + dz);
			}
		}
		//近くに分類コード7312などの点がない場合
		if (closestDMPoint == null) {
			//テスト用
			Chk.wrt("DMToExtendDmAction::processAnnotationTo73xx2 no near E5");
			return -1;
		}
		// The checker holds only points coded 7300 to 7399, so the returned class code is always
		// in that range.
		return closestDMPoint.getClassCode();
	}
	
	/**
	 * 近くの点をチェックするクラスを生成する
	 * 
	 * @return 近くの点をチェックするクラス
	 */
	private PointChecker createPointChecker73xx() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return null;
		}
		// The first pass sizes the checker with every point in every file, not only 73xx points,
		// and widens the rectangle over all sheets.
		int count = 0;
		Rect2d rect = new Rect2d();
		
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			rect.expand(dmDataArray[ii].getSheetRect());
			
			DMPoint[] dmPointArray = dmDataArray[ii].getDmPointArray();
			//点が有る場合
			if (dmPointArray != null) {
				count += dmPointArray.length;
			}
		}
		//テスト用
		Chk.wrt("DMToExtendDmAction::createPointChecker73xx count0 = " + Fmt.insertComma(count));
		
		//点が一つも無い場合
		if (count == 0) {
			// With no points at all, null is returned before any checker is built.
			return null;
		}
		//サイズを合わせる
		PointChecker pointChecker = new PointChecker(rect, count);
		//要素数
		count = 0;
		
		for (int ii = 0; ii < dmDataArray.length; ii++) {
			
			DMPoint[] dmPointArray = dmDataArray[ii].getDmPointArray();
			//点が無い場合
			if (dmPointArray == null) {
				continue;
			}
			for (int jj = 0; jj < dmPointArray.length; jj++) {
				
				int classCode = dmPointArray[jj].getClassCode();
				//図化機測定による標高点
				if (7300 <= classCode && classCode <= 7399) {
					// Only class codes 7300 to 7399 are added, each with its DMPoint as the
					// source, so a search hit leads back to the element.
					pointChecker.addPoint(
						dmPointArray[jj].getCoordX(),
						dmPointArray[jj].getCoordY(),
						dmPointArray[jj].getCoordZ(),
						dmPointArray[jj],
						true);
					//要素数
					count++;
				}
			}
		}
		//テスト用
		Chk.wrt("DMToExtendDmAction::createPointChecker73xx count1 = " + Fmt.insertComma(count));
		// Points exist but none falls in the 73xx range; the caller reports this as missing 73??
		// points.
		if (count == 0) {
			return null;
		}
		return pointChecker;
	}
	
	/**
	 * 注記の属性数値を変更する
	 * 
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotationAlit0(
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		// Unlike the other steps, this one takes no class-code selection from the dialog; the
		// accepted codes are fixed in processAnnotationAlit1.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		int size = dmMediatorList.size();
		//処理するファイル数
		super.measureCountAll = size;
		for (int ii = 0; ii < size; ii++) {
			//現在のＤＭの順番
			super.measureCountCurrent = ii;
			
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			this.processAnnotationAlit1(
				dmData,
				checkInfoChecked1,
				checkInfoConfirm,
				geoStateEdit);
		}
	}
	
	/**
	 * 注記の属性数値を変更する1
	 * 
	 * @param dmData
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotationAlit1(
		DMData dmData,
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
		if (dmAnnotation == null) return;
		
		//チェック結果を数える
		consecutiveConfirm = 0;
		// Counters are reset for each file, so numbering restarts per file.
		consecutiveChecked = 0;
		
		for (int ii = 0; ii < dmAnnotation.length; ii++) {
			
			//分類コード
			int classCode = dmAnnotation[ii].getClassCode();
			
			// Only 7101 to 7108 and 7301 to 7309, 7311 and 7312 are handled. 7310 and every other
			// code go to the next annotation through continue.
			switch (classCode) {
			case 7101:
			case 7102:
			case 7103:
			case 7104:
			case 7105:
			case 7106:
			case 7107:
			case 7108:
			case 7301:
			case 7302:
			case 7303:
			case 7304:
			case 7305:
			case 7306:
			case 7307:
			case 7308:
			case 7309:
			case 7311:
			case 7312:
				break;
				
			default:
				continue;
			}
			//注記文字列
			String string = dmAnnotation[ii].getAnnotation();
			
			//文字列がnullか空か
			if (string == null || string.length() == 0) {
				continue;
			}
			//数値か
			if (StringUtil.isNumber(string) == false) {
				// Unlike the earlier steps, any form that StringUtil.isNumber accepts is allowed,
				// whether integer or decimal.
				continue;
			}
			//注記の数値
			double annotationAlti = StringUtil.parseDouble(string);
			
			//属性数値
			String attributeValueString = dmAnnotation[ii].getAttributeString();
			
			//属性数値が既に同じ数値の場合
			if (attributeValueString != null &&
				StringUtil.isIntegerNumberWithSpace(attributeValueString) &&
				Math.abs(annotationAlti - (StringUtil.parseDouble(attributeValueString) /1000.0)) < 1.0 / 1000.0) {
				
				// The attribute is read as millimetres. For example, an attribute "12500" gives
				// 12.5, which differs from text "12.5" by 0, below 0.001, so the annotation is
				// skipped and not listed.
				continue;
			}
			//標高値をミリメートル単位の7桁の文字列に変換する
			String recordValueString = Fmt.fmt((int)(annotationAlti * 1000.0), 7);
			//7桁に収まらない場合
			if (recordValueString.length() != 7 ||
				recordValueString.compareTo("9999999") == 0) {
				//非表示にする
				AppOpt.hide(consecutiveChecked++);
				
				// Reached when the millimetre value, truncated by the int cast (12.3456 gives
				// 12345), does not format to exactly seven characters or formats to "9999999".
				// Such an annotation goes to the checked list and keeps its data.
				String string0 = "注記の文字列の値がミリメートルで7桁以上" +
					" 分類コード=" + classCode +
					" 注記文字列[" + string + "] " +
					dmData.getFileName();
				
				// This addInfo overload also takes the running number itself.
				checkInfoChecked1.addInfo(
					consecutiveChecked,
					string0,
					dmAnnotation[ii],
					dmAnnotation[ii].getReferPoint());
				
				continue;
			}
			//状態変化前の格納
			dmAnnotation[ii].storeState(geoStateEdit.getPreState());
			//属性値文字列を設定する
			dmAnnotation[ii].setAttributeValueString(recordValueString);
			//3次元にする
			dmAnnotation[ii].setTo3D();
			//注記の数値を標高値に設定する
			dmAnnotation[ii].setZ(annotationAlti, true, appMediator.getOffsetVector());
			//非表示にする
			AppOpt.hide(consecutiveConfirm++);
			
			// The before-state was stored before the attribute, the dimension and Z all changed,
			// so one undo restores all three. Z is set to the annotation value, for example 12.5,
			// with the mediator's offset vector.
			String string0 = "注記の属性数値を変更" +
				" 分類コード=" + classCode +
				" 注記文字列[" + string + "]" +
				" 属性数値[" + attributeValueString + "]" +
				"->[" + recordValueString + "]" +
				" " + dmData.getFileName();
			
			checkInfoConfirm.addInfo(
				consecutiveConfirm,
				string0,
				dmAnnotation[ii],
				dmAnnotation[ii].getReferPoint());
		}
		//レポートに報告する
		appMediator.getLandReport().report(
			Reportable.REPORT,
			dmData.getFileName() + " 属性数値を変更した注記の数=" + consecutiveConfirm);
	}
	
	/**
	 * 注記(E7)を点(E5)に変換する
	 * 
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotation2Point0(
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		LandReport landReport = appMediator.getLandReport();
		
		String inputCsvFile = this.dmToExtendDmDialog.getInputCsvFile();
		// The CSV path comes from the dialog. A missing file, a failed read or too few rows stops
		// only this step; edits from earlier steps remain in geoStateEdit.
		File file = new File(inputCsvFile);
		if (file.exists() == false) {
			//レポートに報告する
			landReport.report(
				Reportable.WARNING,
				"ファイル「" + inputCsvFile + "」がありません");
			return;
		}
		//CSVデータ
		CSVData csvData = new CSVData();
		if (csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport) == false) {
			return;
		}
		//行数
		int rowCount = csvData.getRowCount();
		//見出し行しか無い場合
		if (rowCount < 2) {
			//レポートに報告する
			landReport.report(
				Reportable.WARNING,
				"ファイル「" + inputCsvFile + "」の行数は" + rowCount + "です");
			// Row 0 is a heading, so at least two rows are needed.
			return;
		}
		//同じ組み合わせが許されないのでハッシュマップにする
		HashMap hashMap = new HashMap(rowCount -1);
		
		//行
		int row = 1;
		//true:正常に完了
		boolean isOK = true;
		
		//先頭行は読み飛ばす
		for (int ii = row; ii < rowCount; ii++, row++) {
			// row always equals ii, so row+1 is the one-based line number used in messages. Rows
			// with fewer than three columns are skipped without a warning, as are rows with any
			// empty cell.
			if (csvData.getColumnCount(ii) < 3) {
				continue;
			}
			//1列目
			String string1 = csvData.getString(ii, 0);
			//2列目
			String string2 = csvData.getString(ii, 1);
			//3列目
			String string3 = csvData.getString(ii, 2);
			
			//どれか空文字の場合
			if (string1 == null || string1.length() == 0 ||
				string2 == null || string2.length() == 0 ||
				string3 == null || string3.length() == 0) {
				continue;
			}
			//分類コードがコメント記号の場合
			if (string1.charAt(0) == '\'') {
				// A leading apostrophe in column 1 marks a comment row.
				continue;
			}
			//分類コードが数値ではない場合
			if (StringUtil.isIntegerNumber(string1) == false) {
				//レポートに報告する
				landReport.report(
					Reportable.WARNING,
					file.getAbsolutePath() +
					" " + (row+1) + "行1列目の「" + string1 + "」は整数ではありません");
				//エラーである
				isOK = false;
				// An error does not stop the scan. isOK is cleared and later rows are still
				// checked, so every bad row is reported before the step is abandoned.
				continue;
			}
			//点の分類コードが数値ではない場合
			if (StringUtil.isIntegerNumber(string3) == false) {
				//レポートに報告する
				landReport.report(
					Reportable.WARNING,
					file.getAbsolutePath() +
					" " + (row+1) + "行3列目の「" + string3 + "」は整数ではありません");
				//エラーである
				isOK = false;
				continue;
			}
			//分類コード
			int classCode0 = StringUtil.parseInt(string1);
			
			//ハッシュマップ用の文字列を生成する
			String string = this.createKeyString(classCode0, string2);
			
			//組み合わせが既に有る場合
			if (hashMap.containsKey(string)) {
				//レポートに報告する
				landReport.report(
					Reportable.WARNING,
					file.getAbsolutePath() +
					" " + (row+1) + "行の1列と2列の組み合わせは既にあります");
				//エラーである
				isOK = false;
				// The key joins the class code and the annotation text, so 1234 and X give
				// "[1234]-[X]". A second row with the same pair is an error even if its column 3
				// differs.
				continue;
			}
			//3列目は変換後の点の分類コード
			hashMap.put(string, string3);
			//登録内容を報告する
			landReport.report(
				Reportable.REPORT,
				file.getName() +
				" " + (row+1) + "行 " +
				"1列=「" + classCode0 +
				"」 2列=「" + string2 +
				"」 3列=「" + string3 +
				"」");
		}
		// Any invalid row cancels the whole conversion, so no annotation is converted from a
		// partly valid table.
		if (isOK == false) {
			return;
		}
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		
		int size = dmMediatorList.size();
		//処理するファイル数
		super.measureCountAll = size;
		for (int ii = 0; ii < size; ii++) {
			//現在のＤＭの順番
			super.measureCountCurrent = ii;
			
			DMData dmData = (
				((DMMediator)dmMediatorList.get(ii)).getDmData());
			
			this.processAnnotation2Point1(
				dmData,
				hashMap,
				checkInfoChecked1,
				checkInfoConfirm,
				geoStateEdit);
		}
	}
	
	/**
	 * 注記(E7)を点(E5)に変換する1
	 * 
	 * @param dmData
	 * @param hashMap
	 * @param checkInfoChecked1
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotation2Point1(
		DMData dmData,
		HashMap hashMap,
		CheckInfo checkInfoChecked1,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		DMAnnotation[] dmAnnotation = dmData.getDmAnnotationArray();
		if (dmAnnotation == null) return;
		
		//チェック結果を数える
		consecutiveConfirm = 0;
		// Counters are reset for each file, so numbering and the reported total restart per file.
		consecutiveChecked = 0;
		
		// Every annotation is looked up whatever its class code. The text must match exactly as a
		// string, so a table entry "X" does not match the text " X".
		for (int ii = 0; ii < dmAnnotation.length; ii++) {
			
			//分類コード
			int classCode0 = dmAnnotation[ii].getClassCode();
			//注記文字列
			String string = dmAnnotation[ii].getAnnotation();
			//ハッシュマップ用の文字列を生成する
			String key = this.createKeyString(classCode0, string);
			//変換後の点の分類コード
			String value = (String)hashMap.get(key);
			//存在しない場合
			if (value == null) {
				continue;
			}
			//テスト用
			Chk.wrt("DMToExtendDmAction::processAnnotation2Point1 find classCode0=" + classCode0 + " [" + string + "] classCode1=" + value);
			//点の分類コード
			int classCode1 = StringUtil.parseInt(value);
			
			// Column 3 was checked as an integer when the table was read, so parseInt here
			// receives a valid code.
			this.processAnnotation2Point2(
				dmAnnotation[ii],
				classCode1,
				checkInfoConfirm,
				geoStateEdit
			);
		}
		// Reports consecutiveConfirm, which processAnnotation2Point2 increments once per converted
		// annotation.
		appMediator.getLandReport().report(
			Reportable.REPORT,
			dmData.getFileName() + " 注記(E7)から点(E5)に変換した要素の数=" + consecutiveConfirm);
	}
	
	/**
	 * 注記(E7)を点(E5)に変換する2
	 * 
	 * @param dmAnnotation
	 * @param classCode
	 * @param checkInfoConfirm
	 * @param geoStateEdit
	 */
	private void processAnnotation2Point2(
		DMAnnotation dmAnnotation,
		int classCode,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		
		//注記の要素レコード
		String elementRecordString = dmAnnotation.getElementRecord();
		
		// The new point reuses the annotation's element record, edited at zero-based indices 1 and
		// 27 to 34. The record must therefore be at least 35 characters long, or setCharAt throws
		// StringIndexOutOfBoundsException.
		StringBuffer elementRecordSB = new StringBuffer(elementRecordString);
		//レコード種別を点(E5)にする
		elementRecordSB.setCharAt(1, '5');
		//要素レコードの27～34桁目を書き換える
		for (int ii = 27; ii <= 29; ii++) {
			elementRecordSB.setCharAt(ii, ' ');
		}
		elementRecordSB.setCharAt(30, '0');
		for (int ii = 31; ii <= 33; ii++) {
			elementRecordSB.setCharAt(ii, ' ');
		}
		elementRecordSB.setCharAt(34, '0');
		
		// The point sits at the centre of the annotation's rectangle, and its Z counts as valid
		// only when it is above -999.0. Its symbol comes from the new class code, the annotation's
		// figure kind and the file's map level, and the point is added to the same DMData as the
		// annotation.
		DMData dmData = dmAnnotation.getDmData();
		//注記の矩形領域の中心を点の位置にする
		Point3d center = dmAnnotation.getRectangleCenter();
		//ＤＭファイル名
		String dmFileName = dmData.getFileName();
		//図葉レベル
		int mapLevel = dmData.getMapLevel();
		//図葉レベル毎の地形記号リスト
		ArrayList[][] symbolListArray = appMediator.getSymbolList(mapLevel);
		//分類コードと図形区分から地形記号を取得する(2次元)
		Polyline2d[] polyline2D = DMInfo.getPointSymbol(classCode, dmAnnotation.getFigureKind(), mapLevel, symbolListArray);
		
		//点の生成
		DMPoint dmPoint = new DMPoint(
			elementRecordSB.toString(), classCode, center.x, center.y, center.z, (center.z > -999.0), polyline2D, dmData);
		//ＤＭに追加する
		dmData.addElement(dmPoint, dmPoint.getDateGet(), dmPoint.getPreciseKind0());
		
		//表示用のシーン
		DMScene dmScene = dmPoint.getDmScene();
		
		//オフセットベクトル
		Vector3d offsetVector = appMediator.getOffsetVector();
		
		//３次元か否か
		int dimension = ((dmPoint.is3D()) ? 3 : 2);
		
		// Scene objects are built only when the point has a scene. dimension is 3 or 2 according
		// to is3D, and the returned proxies are stored on the point.
		if (dmScene != null) {
			//ＤＭ色情報
			DMColorTable dmColorTable = dmData.getDmColorTable();
			dmPoint.setLinesProxy(dmScene.addPoint(
				dmPoint.getCoordX(),
				dmPoint.getCoordY(),
				dmPoint.getCoordZ(),
				dmPoint.getUpShift(),
				classCode,
				dimension,
				dmColorTable,
				offsetVector));
			
			//表示用の地形記号があるか
			Polyline3d[] symbolPolyline3D = dmPoint.getSymbolPolyline3D();
			if (symbolPolyline3D != null) {
				dmPoint.setSymbolProxy(dmScene.addSymbol(symbolPolyline3D, classCode, dimension, dmColorTable));
			}
			//まとめる
			dmPoint.setDmScene(dmScene);
		}
		//座標
		Point3d coord = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
		//分類コード名称
		String codeName = DMInfo.getCodeName(dmPoint);
		//非表示にする
		boolean isHide = AppOpt.hide(consecutiveConfirm++);
		
		// isHide, the value returned by AppOpt.hide, decides whether the entry carries the point
		// and its coordinate or nulls, and it is passed to the coordinate formatting as well.
		String string = "(" + consecutiveConfirm + ") " +
			dmFileName +
			" : 注記(E7)を点(E5)に変換" +
			" 注記の分類コード=" + dmAnnotation.getClassCode() +
			" 注記の文字列=[" + dmAnnotation.getAnnotation() + "]" +
			" 点の分類コード=" + classCode +
			" 点の名称=[" + codeName + "]" +
			" " + Fmt.getCoord(coord, isHide);
		
		//isHideがtrueの場合、オブジェクトと座標をnullにする
		checkInfoConfirm.addInfo(
			string,
			((isHide ? null : dmPoint)),
			((isHide ? null : coord)));
		
		//状態変化前の格納
		dmAnnotation.storeState(geoStateEdit.getPreState());
		
		//文字列の注記は削除する
		dmAnnotation.setDeleted(true);
		
		//削除状態で状態変化前を格納する
		dmPoint.setDeleted(true);
		// The annotation's before-state was stored before it was marked deleted. The new point is
		// marked deleted only while its own state is stored, so the recorded before-state shows it
		// deleted, as it was absent before this action; the point is then made live.
		dmPoint.storeState(geoStateEdit.getPreState());
		//点は削除を無しにする
		dmPoint.setDeleted(false);
	}
	
	/**
	 * ハッシュマップ用の文字列を生成する
	 * 
	 * @param classCode
	 * @param string
	 */
	private String createKeyString(int classCode, String string) {
		//角括弧[]の文字列
		StringBuffer stringBuffer = new StringBuffer();
		// Builds "[code]-[text]", so 7101 and "150" give "[7101]-[150]". Both the table reader and
		// the lookup use this method, so both sides form keys the same way; StringBuffer appends a
		// null text as "null".
		stringBuffer.append("[");
		stringBuffer.append(classCode);
		stringBuffer.append("]");
		stringBuffer.append("-");
		stringBuffer.append("[");
		stringBuffer.append(string);
		stringBuffer.append("]");
		return stringBuffer.toString();
	}
}
