/*
 * Finds DM polylines of one class code that lie wholly on another line (full overlap) or along
 * part of a longer one (containment overlap), optionally deletes full overlaps, and reports the
 * hits. actionPerformed gathers per-code counts and shows the option dialog. On OK it hands the
 * work to a background thread, which runs process0 through process5 in turn. For each target code
 * a spatial index of that code's polylines is built, and each indexed line is tested against lines
 * whose rectangles meet its own. Hits go into CheckInfo lists, which are published to AppMediator
 * together with one undo edit for all deletions.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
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

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMIncludeOverlapAction extends MeasurableAction {
	
	private static final long serialVersionUID = 1L;
	
	// メニュー表示情報
	private static final String MENU_NAME = "線の包含重複チェック";

	// エリア分割の標準ポイント数
	private static final int POINT_PER_TILE = 20;
	
	/**
	 * Running numbers for full-overlap, containment and deletion entries. process2 resets them to
	 * zero each run, and each hit increments its counter before use, so the first entry of a run
	 * is numbered 1.
	 */
	private int consecutiveFull;
	private int consecutivePart;
	private int consecutiveConfirm;
	
	// 作業配列
	private ArrayList arrayListWork = new ArrayList(10);
	/**
	 * Scratch rectangle that process5 fills with the bounding box of the polyline under test
	 * before querying the index; arrayListWork above is the result buffer of that query.
	 */
	private Rect2d rect2dWork = new Rect2d();
	
	// 親ウィンドウ
	private AppMediator appMediator;
	
	// ダイアログ
	private DMIncludeOverlapDialog dmIncludeOverlapDialog;
	
	public DMIncludeOverlapAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator = appMediator;
	}
	
	String getMenuName() {
		return MENU_NAME;
	}

	/**
	 * Prepares the dialog ahead of a run from an ini file. The first call builds, packs and
	 * centres it; later calls refresh its code lists and reload settings through updateIni.
	 * Nothing happens when no DM data list is available.
	 */
	void initializeDialog(File iniFile, Reportable reportable) {
		
		ArrayList dmMediatorArrayList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorArrayList == null) {
			return;
		}

		// Counts are indexed directly by class code, so class codes must lie in 0..9999.
		// countClassCode adds into these arrays, so fresh zeroed arrays are needed each time.
		int count2D[] = new int[10000];
		int count3D[] = new int[10000];
		countClassCode(count2D,count3D);
		boolean isShowCategoryCode = appMediator.isExtendDm();

		if (dmIncludeOverlapDialog == null) {
			LandFrame frame = appMediator.getLandFrame();
			LandReport landReport = appMediator.getLandReport();
			dmIncludeOverlapDialog = new DMIncludeOverlapDialog(MENU_NAME,count2D,count3D,isShowCategoryCode,iniFile,frame,landReport,appMediator);
			dmIncludeOverlapDialog.initialize(count2D,count3D,isShowCategoryCode);
			dmIncludeOverlapDialog.pack();
			dmIncludeOverlapDialog.setLocationToCenter(frame);
		}else {
			dmIncludeOverlapDialog.initialize(count2D,count3D,isShowCategoryCode);
			dmIncludeOverlapDialog.updateIni(true, iniFile);
		}
		
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		// Paired with measureProcessDone being set in process0's finally block, which tells
		// MonitorMulti the run is over.
		super.measureInitialize();
		
		LandReport landReport = appMediator.getLandReport();

		ArrayList dmMediatorArrayList = appMediator.getDmMediatorListForCheck();
		// An empty list is treated the same as no list: a message dialog and no run.
		if (dmMediatorArrayList == null || dmMediatorArrayList.size() <= 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません","DMIncludeOverlapDialog", appMediator.getLandFrame());
			return;
		}

		appMediator.popReportPanel();

		int count2D[] = new int[10000];
		int count3D[] = new int[10000];
		countClassCode(count2D,count3D);

		LandFrame frame = appMediator.getLandFrame();
		boolean isShowCategoryCode = appMediator.isExtendDm();
		
		if (dmIncludeOverlapDialog == null) {
			// Created here without an ini file, unlike in initializeDialog; an existing dialog
			// only has its code lists refreshed.
			dmIncludeOverlapDialog = new DMIncludeOverlapDialog(MENU_NAME,count2D,count3D,isShowCategoryCode,null,frame,landReport, appMediator);
			dmIncludeOverlapDialog.initialize(count2D,count3D,isShowCategoryCode);
			dmIncludeOverlapDialog.pack();
			dmIncludeOverlapDialog.setLocationToCenter(frame);
		}else {
			dmIncludeOverlapDialog.initialize(count2D,count3D,isShowCategoryCode);
		}
		
		// OK なら実行、 Cancel ならなにもしない
		dmIncludeOverlapDialog.setVisible(true);
		// isOK is read as soon as setVisible returns, so the dialog must have been closed by then
		// for the user's choice to be known.
		if (!dmIncludeOverlapDialog.isOK()) {
        	return;
        }
    
        appMediator.messageToStatusbar(null);

        // 時間のかかる処理を行う
        spawn();

	}
	
	/**
	 * Runs the check on a new thread so the Swing event thread stays free to repaint and to drive
	 * the progress monitor started in process0.
	 */
	private void spawn() {

        Runnable runnableProcess = new Runnable() {
			public void run() {
				process0();
			}
        };

        (new Thread(runnableProcess)).start();
	}

	/**
	 * Wraps the whole run in a wait cursor and a progress monitor, then calls process1. An
	 * OutOfMemoryError goes to the report and a warning dialog, while other exceptions only print
	 * a stack trace. In every case the finally block restores the cursor and signals completion,
	 * even after the early return.
	 */
	private void process0() {

	    LandReport landReport = appMediator.getLandReport();
	    LandFrame frame = appMediator.getLandFrame();
	    Cursor cursor = frame.getCursor();
	    // カーソルを待機状態にする
	    frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    try {
	        (new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());
	        process1();
	    }catch (OutOfMemoryError ee) {
	        System.gc();
	        landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
	        landReport.report(Reportable.SEPARATOR, null);
	        appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	        return;
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // カーソルを元に戻す
	        frame.setCursor(cursor);
	        
	        // 処理の終了を MonitorMulti に通知する
	        measureProcessDone = true;
	    }
    }

	/**
	 * Frames process2 with start and end messages in the report and status bar, memory figures
	 * before and after, and the elapsed time from the Performance object created at entry.
	 */
	void process1() {

	    Performance perfo = new Performance();
	    LandReport         landReport    = appMediator.getLandReport();
	    
	    // メモリーモニタリング
	    landReport.report(Reportable.SEPARATOR,perfo.getMemoryInformation(false));
	    
	    // 開始メッセージ
	    landReport.report(Reportable.REPORT,"線の包含重複チェック開始...");
	    LandStatusBar    landStatusBar        = appMediator.getLandStatusBar();
	    landStatusBar.message("線の包含重複チェック開始...");

	    // 処理
	    process2();
	    
	    // 累積時間メッセージ
	    perfo.report(landReport);
	    
	    // 終了メッセージ
	    landReport.report(Reportable.REPORT,"線の包含重複チェック終了");
	    // メモリーモニタリング
	    landReport.report(Reportable.SEPARATOR,perfo.getMemoryInformation(true));
	    landStatusBar.message("線の包含重複チェック終了");
	    
	    // レポートの最終行を表示する
	    appMediator.showReportLastRow();

	}

	/**
	 * Creates the three result lists and the undo edit, runs the check, then publishes the
	 * results. Full hits go to deleteInfo, containment hits to partInfo and deleted lines to
	 * confirmInfo. partInfo is merged into deleteInfo only after process3 has reported the
	 * separate counts.
	 */
	private void process2() {
		
		LandReport landReport = appMediator.getLandReport();
		
		CheckInfo deleteInfo = new CheckInfo(1000);
		CheckInfo partInfo 	 = new CheckInfo(1000);
		CheckInfo confirmInfo 	  = new CheckInfo(1000);

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// Collects the prior state of each polyline deleted in process5, so all deletions of the
		// run form a single undo step.
		GeoStateEdit undoableEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// 一致チェック
		this.consecutiveFull    = 0;
		this.consecutivePart   = 0;
		this.consecutiveConfirm = 0;
		process3(deleteInfo,partInfo,confirmInfo,undoableEdit);
		deleteInfo.merge(partInfo);
		
		// 該当要素があるときはナビゲーションをオンにする
		CheckInfo checkOKMatchInfo = new CheckInfo(1000);
		// appendStatusOK is given the merged hits and the dialog's OK list and fills
		// checkOKMatchInfo, which is published as the second checked list.
		CheckedReadAction.appendStatusOK(deleteInfo,dmIncludeOverlapDialog.getOkListCsv(),checkOKMatchInfo,appMediator);

		appMediator.setCheckInfoChecked2(checkOKMatchInfo);
		appMediator.setCheckInfoChecked1(deleteInfo,MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		// The deletion list takes priority: its panel is shown when anything was deleted;
		// otherwise the overlap panel is shown when there are overlaps.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		}else if (deleteInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		
		// 描き替え実行
		appMediator.updateDraw();

		// アンドゥ−アクションを登録する
		if (!undoableEdit.isEmpty()) {
			undoableEdit.end();
			appMediator.addUndoableEdit(undoableEdit, false);
		}

	}
	
	/**
	 * Chooses the target class codes, runs process4 for each in ascending code order, and reports
	 * the totals. With "all" selected, a code is a target when it has any 2D or 3D polyline count.
	 * Codes from the skip list are then cleared and listed in the report.
	 */
	private void process3(CheckInfo deleteInfo, CheckInfo partInfo, CheckInfo confirmInfo, GeoStateEdit undoableEdit) {
		
		LandReport landReport = appMediator.getLandReport();

		boolean isTarget[] = new boolean[10000];

		// ダイアログの選択単数と複数に合わせる
		if (dmIncludeOverlapDialog.isTargetAll()) {
			int count2D[] = dmIncludeOverlapDialog.getCount2D();
			int count3D[] = dmIncludeOverlapDialog.getCount3D();
			for (int ii=0;ii<10000;ii++) {
				if (count2D[ii] > 0 || count3D[ii] > 0) {
					isTarget[ii] = true;
				}
			}
		}else {
			dmIncludeOverlapDialog.getSelectedCodeTarget(isTarget);
		}

		// ダイアログで指定された除外コード
		int skipTarget[] = dmIncludeOverlapDialog.getSkipClassCode();
		if (skipTarget != null) {
			for (int ii=0;ii<skipTarget.length;ii++) {
				isTarget[skipTarget[ii]] = false;
				String skipCodeRire = DMInfo.getCodeName(skipTarget[ii], true, true);
				landReport.report(Reportable.REPORT,"ダイアログで指定された対象外の分類コード="+skipTarget[ii]+" "+skipCodeRire);
			}
		}
	
		boolean isShowCategoryCode = appMediator.isExtendDm();
		
		landReport.report(Reportable.REPORT,"対象ポリゴンの分類コード...");
		for (int ii=0;ii<isTarget.length;ii++) {
			if (isTarget[ii]) {
				String rire = DMInfo.getCodeName(ii, true, isShowCategoryCode);
				landReport.report(Reportable.REPORT," "+ii+" "+rire);
			}
		}

		for (int ii=0;ii<isTarget.length;ii++) {
			if (isTarget[ii]) {
				process4(ii,deleteInfo,partInfo,confirmInfo,undoableEdit);
			}
		}
		
		// 見つかった数を出力する
		if (dmIncludeOverlapDialog.isCheckFull()) {
			int fullOverlap = deleteInfo.size();
			boolean isDeleteFull = dmIncludeOverlapDialog.isDeleteFull();
			if (isDeleteFull) {
				int confirmCount = confirmInfo.size();
				if (confirmCount == 0) {
					landReport.report(Reportable.REPORT,"完全重複で削除した要素はありません");
				}else {
					landReport.report(Reportable.REPORT,"完全重複で削除した要素の数="+confirmCount);
				}
				if (fullOverlap == 0) {
					landReport.report(Reportable.REPORT,"削除以外の完全重複はありません");
				}else {
					landReport.report(Reportable.REPORT,"削除以外の完全重複の数="+fullOverlap);
				}
			}else {
				if (fullOverlap == 0) {
					landReport.report(Reportable.REPORT,"完全重複はありません");
				}else {
					landReport.report(Reportable.REPORT,"完全重複の数="+fullOverlap);
				}
			}
		}
		if (dmIncludeOverlapDialog.isCheckPart()) {
			int partOverlap = partInfo.size();
			if (partOverlap == 0) {
				landReport.report(Reportable.REPORT,"包含重複はありません");
			}else {
				landReport.report(Reportable.REPORT,"包含重複の数="+partOverlap);
			}
		}

	}

	
	/**
	 * Builds the spatial index for one class code and tests every polyline registered in it with
	 * process5. mapSecond is new for each code, so already-seen pairs are remembered only within
	 * that code. A code with no polylines left after filtering yields a null index and is skipped.
	 */
	private void process4(int categooryCode, CheckInfo deleteInfo, final CheckInfo partInfo, CheckInfo confirmInfo, GeoStateEdit undoableEdit) {

		LandReport landReport = appMediator.getLandReport();
		
		RectChecker rectChkNear = createRectChecker(categooryCode);
		if (rectChkNear == null) return;
		
		ArrayList arrayList = rectChkNear.referAllRecangle();
		if (arrayList == null){
			ErrorLog.println("DMIncludeOverlapAction::process4 null arrayList");
			return;
		}
		if (arrayList.size() == 0){
			ErrorLog.println("DMIncludeOverlapAction::process4 zero arrayList");
			return;
		}
		
		HashMap mapSecond = new HashMap();
		Object[] tempArray = arrayList.toArray();
		for (int ii=0;ii<tempArray.length;ii++) {
			
			Rect2s rect2s = (Rect2s)tempArray[ii];
			
			DMPolyline polyline0 = (DMPolyline)rect2s.getSource();

			process5(polyline0,rectChkNear,deleteInfo,partInfo,confirmInfo,undoableEdit,mapSecond);
		}
		
	}

	/**
	 * Tests polyline0 against index entries whose rectangles meet its bounding box. The
	 * full-overlap loop runs first; a full match that is neither filtered by direction nor already
	 * seen ends the method, even when full results are not recorded, so such a line is never also
	 * reported as a containment. The containment loop runs only when no full match is found, and
	 * its first new hit ends the method.
	 */
	private void process5(DMPolyline polyline0, RectChecker rectChkNear, CheckInfo deleteInfo, final CheckInfo partInfo, CheckInfo confirmInfo, GeoStateEdit undoableEdit, HashMap mapSecond) {

		// ポリラインの矩形を取得する
		polyline0.getRectangle(rect2dWork);

		// The query result includes polyline0 itself, so zero is logged as unexpected and 1 means
		// no other candidate. For example, an isolated line yields size 1 and returns at once.
		int size = rectChkNear.getRectByRectangle(rect2dWork.minX, rect2dWork.minY, rect2dWork.maxX, rect2dWork.maxY, arrayListWork);
		if (size == 0) {
			ErrorLog.println("DMIncludeOverlapAction::process5 zero size");
			return;
		}
		if (size == 1) {
			// 自分自身しか見つからない
			return;
		}
		
		final int fKind0 = polyline0.getFigureKind();
		
		// ダイアログから選択により特定の組み合わせを無視する
		boolean ignore0011 = dmIncludeOverlapDialog.isIgnoreFigure0011();
		boolean ignore0012 = dmIncludeOverlapDialog.isIgnoreFigure0012();
		
		// ダイアログから選択により検索対象を絞り込む
		boolean isCheckFull = dmIncludeOverlapDialog.isCheckFull();
		boolean isCheckPart = dmIncludeOverlapDialog.isCheckPart();

		// 方向が逆のものは対象外にする
		boolean isIgnoreOppositeDirection = dmIncludeOverlapDialog.isIgnoreOppositeDirection();

		// 検査対象図形の長さを計算しておく
		double len0 = polyline0.getLength2D();

		// 完全重複から削除する場合
		boolean isDeleteFull = dmIncludeOverlapDialog.isDeleteFull();
		
		// 完全重複を調べる
		for (int ii=0;ii<size;ii++) {

			Rect2s rect2s1 = (Rect2s)arrayListWork.get(ii);
			DMPolyline polyline1 = (DMPolyline)rect2s1.getSource();
			if (polyline1 == polyline0) continue;
			// The index holds only lines alive when it was built, so a deleted one here was deleted
			// above as a full overlap during this class code.
			if (polyline1.isDeleted()) continue;

			final int fKind1 = polyline1.getFigureKind();
			
			// 図形区分 0 と 11、0 と 12 の組み合わせは除外する
			if (ignore0011 && (fKind0 == 0 && fKind1 == 11 || fKind0 == 11 && fKind1 == 0) ) {
				continue;
			}
			if (ignore0012 && (fKind0 == 0 && fKind1 == 12 || fKind0 == 12 && fKind1 == 0) ) {
				continue;
			}
			
			double len1 = polyline1.getLength2D();
			
			// 全体が一致する場合は完全重複
			if (Geom2d.isSame(len0,len1,true) && len0 <= len1
					&& Geom2d.isSameFull(
						polyline0.getCount(), polyline0.getX(), polyline0.getY()
						, polyline1.getCount(), polyline1.getX(), polyline1.getY(), true)) {

				if (isIgnoreOppositeDirection && Geom2d.isOppositeDirection(polyline0.getCount(), polyline0.getX(), polyline0.getY()
						, polyline1.getCount(), polyline1.getX(), polyline1.getY())) {
					Chk.wrt("DMIncludeOverlapAction::process5 opposite direction full for ii = "+ii);
					continue;
				}
				if (isAlready(polyline0,polyline1,mapSecond)) {
					continue;
				}
				
				if (isCheckFull) {
					if (isDeleteFull) {
						
						// Only a line with the same figure kind and hidden kind as its duplicate
						// is deleted. Its state goes into the undo edit before setDeleted, so the
						// edit holds the undeleted state. Once A is deleted, B later skips A as a
						// deleted candidate, so one line of the pair survives.
						if (polyline0.getFigureKind() == polyline1.getFigureKind() && polyline0.getHiddenKind() == polyline1.getHiddenKind()) {
							// hide decides whether the entry is recorded without its polyline and
							// point, leaving only the message.
							boolean hide = AppOpt.hide(consecutiveConfirm++);
							StringBuilder msg = new StringBuilder("(");
							msg.append(consecutiveConfirm);
							msg.append(") 完全重複により削除(同一図形区分・間断区分) ");
							msg.append(DMInfo.getMessage(polyline0,true));
							confirmInfo.addInfo(msg.toString(), hide ? null : polyline0, hide ? null : polyline0.getReferPoint(false));
							polyline0.storeState(undoableEdit.getPreState());
							polyline0.setDeleted(true);
						}else {
							boolean hide = AppOpt.hide(consecutiveFull++);
							Point3d point = polyline0.getReferPoint(false);
							StringBuilder msg = new StringBuilder("完全重複 ");
							msg.append(DMInfo.getMessage(polyline0,true));
							msg.append(Fmt.getCoord(point,hide));
							deleteInfo.addInfo(consecutiveFull, msg.toString(), hide ? null : polyline0, hide ? null : point);
						}
					}else {
						boolean hide =  AppOpt.hide(consecutiveFull++);
						Point3d point = polyline0.getReferPoint(false);
						StringBuilder msg = new StringBuilder("完全重複 ");
						msg.append(DMInfo.getMessage(polyline0,true));
						msg.append(Fmt.getCoord(point,hide));
						deleteInfo.addInfo(consecutiveFull, msg.toString(), hide ? null : polyline0, hide ? null : point);
					}
				}
				return;
			}
		}
		
		// 包含重複を調べる
		if (isCheckPart) {
			for (int ii=0;ii<size;ii++) {

				Rect2s rect2s1 = (Rect2s)arrayListWork.get(ii);
				DMPolyline polyline1 = (DMPolyline)rect2s1.getSource();
				if (polyline1 == polyline0) continue;
				final int fKind1 = polyline1.getFigureKind();
				// 図形区分 0 と 11、0 と 12 の組み合わせは除外する
				if (ignore0011 && (fKind0 == 0 && fKind1 == 11 || fKind0 == 11 && fKind1 == 0) ) {
					continue;
				}
				if (ignore0012 && (fKind0 == 0 && fKind1 == 12 || fKind0 == 12 && fKind1 == 0) ) {
					continue;
				}

				// 検査対象の方が長い場合は包含重複とはみなさない
				double len1 = polyline1.getLength2D();
				// Containment requires polyline0 to be strictly shorter in 2D; equal-length pairs
				// are left to the full-overlap test. For example, a line of length 30 is tested
				// against one of 50, but a line of 50 is not tested against one of 30.
				if (len0 >= len1) continue;

				// 部分的に一致する場合は包含重複
				if (Geom2d.isSamePart(
						polyline0.getCount(), polyline0.getX(), polyline0.getY()
						, polyline1.getCount(), polyline1.getX(), polyline1.getY(), true)) {

					if (isIgnoreOppositeDirection && Geom2d.isOppositeDirection(polyline0.getCount(), polyline0.getX(), polyline0.getY()
							, polyline1.getCount(), polyline1.getX(), polyline1.getY())) {
						Chk.wrt("DMIncludeOverlapAction::process5 opposite direction part for ii = "+ii);
						continue;
					}

					// Unlike the full loop, a pair already seen stops the search for polyline0
					// with no report, instead of trying further candidates.
					if (isAlready(polyline0,polyline1,mapSecond)) {
						break;
					}

					boolean hide =  AppOpt.hide(consecutivePart++);
					Point3d point = polyline0.getReferPoint(false);
					StringBuilder msg = new StringBuilder("包含重複 ");
					msg.append(DMInfo.getMessage(polyline0,true));
					msg.append(Fmt.getCoord(point,hide));
					partInfo.addInfo(consecutivePart, msg.toString(), hide ? null : polyline0, hide ? null : point);
					return;
					
				}
				
			}

		}

	}
	
	/**
	 * Records the pair in both directions in mapSecond, which maps each polyline to its partners,
	 * and returns true if either direction was already there. Trace: isAlready(A,B) on an empty
	 * map stores B→[A] and A→[B] and returns false; a later isAlready(B,A) finds B in A's list and
	 * A in B's and returns true. Full and containment checks share the map, so a pair met in one
	 * is skipped in the other.
	 */
	private boolean isAlready(DMPolyline polyline0, DMPolyline polyline1, HashMap mapSecond) {
		
		boolean ret = false;
		
		ArrayList arrayIn = (ArrayList)mapSecond.get(polyline1);
		if (arrayIn != null) {
			if (arrayIn.contains(polyline0)) {
				ret = true;
			}else {
				arrayIn.add(polyline0);
			}
		}else {
			arrayIn = new ArrayList(2);
			arrayIn.add(polyline0);
			mapSecond.put(polyline1,arrayIn);
		}

		arrayIn = (ArrayList)mapSecond.get(polyline0);
		if (arrayIn != null) {
			if (arrayIn.contains(polyline1)) {
				ret = true;
			}else {
				arrayIn.add(polyline1);
			}
		}else {
			arrayIn = new ArrayList(2);
			arrayIn.add(polyline1);
			mapSecond.put(polyline0,arrayIn);
		}
		
		return ret;
	}
	
	/**
	 * Builds a RectChecker for one class code from every DM data set, or returns null when there
	 * is no data or nothing to register. The index extent is the union of all sheet rectangles,
	 * and its size hint is the total vertex count of all data together with POINT_PER_TILE, so it
	 * is sized for the whole data even though only one code is indexed. Figure kind 99 is left out
	 * when the dialog asks, and each call scans every polyline again.
	 */
	private RectChecker createRectChecker(int categoryCode) {
		
		LandReport landReport = appMediator.getLandReport();
		
		boolean ignore99 = dmIncludeOverlapDialog.isIgnore99();
		
		DMData[] dataArray = appMediator.getDmDataArrayForCheck();
		if (dataArray == null) return null;

		// 原図矩形の合成と頂点数の集計
		int numberRaw = 0;
		Rect2d rectTotal = new Rect2d();
		for (int ii=0;ii<dataArray.length;ii++) {
			numberRaw += dataArray[ii].getVertexCount(false);
			rectTotal.expand(dataArray[ii].getSheetRect());
		}
		
		RectChecker rectChecker = new RectChecker(rectTotal,numberRaw,POINT_PER_TILE);
		
		Rect2d rect = new Rect2d();
		int countRegist = 0;
		for (int ii=0;ii<dataArray.length;ii++) {
			
			Object[] objectBlock = dataArray[ii].getPolylineArray();
			if (objectBlock == null || objectBlock.length == 0) continue;

			for (int jj=0;jj<objectBlock.length;jj++) {

				DMPolyline polyline = (DMPolyline)objectBlock[jj];
				
				// 分類コードが合わないものは除外し、重複判定には含めない
				if (categoryCode != polyline.getClassCode()) continue;
				
				int fKind = polyline.getFigureKind();
				
				if (ignore99 && fKind == 99) continue;

				polyline.getRectangle(rect);
				rectChecker.addRect(rect.minX,rect.minY,rect.maxX,rect.maxY,polyline);
				countRegist++;
			}

		}
		if (countRegist == 0) return null;
		
		return rectChecker;
    }

	/** 分類コードごとの集計 */
	private void countClassCode(int count2D[], int count3D[]) {
		ArrayList dmMediatorArrayList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorArrayList == null) return;
		int size = dmMediatorArrayList.size();
		for (int ii=0;ii<size;ii++) {
			DMMediator mediator = (DMMediator)dmMediatorArrayList.get(ii);
			mediator.getDmData().getClassCodeCountPolyline(count2D, count3D, true, true);
		}
	}

}
