/*
 * Groups or lists auxiliary polylines (CD_HOJYO 99) in polyline shapefiles that have a CD_HOJYO
 * field. It matches them against closed CD_HOJYO 12 lower-edge polygons and, if the dialog asks,
 * against CD_HOJYO 11 upper-edge lines. actionPerformed picks the files through a dialog and
 * starts a worker thread that runs process0, process1 and process2; process2 runs processUnder and
 * then processOver on each file. In move mode, the first auxiliary record matched to a given edge
 * record owns the group; later matches have their live elements cloned into it, and their
 * originals are marked deleted. The worker writes the progress fields and a MonitorMulti reads
 * them through getProgress and getActivity, while stopTask sets canceled.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableMulti;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

//**************************************************************************************************
/**
 * CommonGroupHachuresActionクラス<br>
 */
public class CommonGroupHachuresAction extends AbstractAction implements MeasurableMulti
{
	public static final String MENU_NAME_CHECK = "下端線ポリゴン外の補助線リストアップ";
	public static final String MENU_NAME_MOVE = "下端線ポリゴンで補助線をグループ化";

	/**
	 * Tile parameter passed to RectChecker for the lower-edge polygon index; SEGMENT_PER_TILE
	 * plays the same role for the CheckSegmentTile upper-edge index.
	 */
	private static final int RECT_PER_TILE = 30;
	private static final int SEGMENT_PER_TILE = 30;

	private String menuName;
	/**
	 * True only when the menu name equals MENU_NAME_MOVE exactly; any other name runs in list-only
	 * mode, which changes no records.
	 */
	private boolean doMove;

	/**
	 * Created on the first action and reused afterwards, so choices made in the dialog carry over
	 * between runs.
	 */
	private CommonGroupHachuresDialog commonGroupHachuresDialog;

	private AppMediator appMediator;

	/**
	 * These fields are written by the worker thread and read by the monitor: countAll and
	 * countCurrent give the percentage, and the two strings give the file name and the current
	 * stage.
	 */
	private boolean processDone;
	private String monitorString0;
	private String monitorString1;
	private int countAll;
	private int countCurrent;
	private boolean canceled;

	//! 構築
	public CommonGroupHachuresAction( String menuName, AppMediator appMediator){
		super( menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
		// compareTo returns 0 only for identical strings, so a menu name with any other spelling
		// falls into check mode.
		if( menuName.compareTo( MENU_NAME_MOVE) == 0){
			doMove = true;
		} else {
			doMove = false;
		}
	}

	//! アクションイベント発生
	public void actionPerformed( ActionEvent e){
		// シェープファイルリストを得る
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		// A null or empty mediator list ends the action with a warning before any dialog is shown.
		if( shpMediatorList == null || shpMediatorList.size() <= 0 ){
			appMediator.showWarningDialog( menuName, "シェープファイルがありません");
			return;
		}
		boolean canSlope = false;
		int shpMediatorCount = shpMediatorList.size();
		ArrayList shpDataList = new ArrayList( shpMediatorCount);
		for( int i = 0; i < shpMediatorCount; i++){
			SHPMediator shpMediator = (SHPMediator)shpMediatorList.get( i);
			SHPData shpData = shpMediator.getShpData();
			DBFData dbfData = shpData.getDbfData();
			// A file is a candidate only if it is a polyline shape and its DBF has a CD_HOJYO
			// column; canSlope becomes true if any candidate's name contains 法面.
			if( shpData.isPolyline() && dbfData.hasFieldName( "CD_HOJYO")){
				shpDataList.add( shpData);
				if( shpData.getFileName().indexOf( "法面") >= 0){
					canSlope = true;
				}
			}
		}
		if( shpDataList.size() == 0){
			appMediator.showWarningDialog( menuName, "ポリラインシェープで属性CD_HOJYOを持つものがありません");
			return;
		}
		Object[] shpDataArray = shpDataList.toArray();
		// Sorted by SHPData's natural ordering, so the dialog's file list appears in that order.
		Arrays.sort( shpDataArray);

		String[] fileNameList = new String[ shpDataArray.length];
		for( int i = 0; i < shpDataArray.length; i++){
			fileNameList[ i] = ((SHPData)shpDataArray[ i]).getFileName();
		}

		// メッセージパネルをデフォルトに
		appMediator.popReportPanel();

		// ダイアログ
		String labelMessage;
		if( doMove){
			labelMessage = "下端線ポリゴン内の補助線を同一レコードにします";
		} else {
			labelMessage = "下端線ポリゴンに入っていない補助線をリストアップします";
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only once; later runs only re-initialize it with the
		// current file list and canSlope.
		if( commonGroupHachuresDialog == null){
			commonGroupHachuresDialog = new CommonGroupHachuresDialog( menuName, doMove, labelMessage, fileNameList, landFrame);
			commonGroupHachuresDialog.initialize( canSlope, fileNameList);
			commonGroupHachuresDialog.pack();
			commonGroupHachuresDialog.setLocationToCenter( landFrame);
		} else {
			commonGroupHachuresDialog.initialize( canSlope, fileNameList);
		}
		commonGroupHachuresDialog.show();
		// Cancelling the dialog ends the action with nothing changed.
		if( !commonGroupHachuresDialog.isOK() ){
			return;
		}
		if( doMove){
			// Copying CD_KUBUN from the edge lines can alter what is drawn, so the user must
			// confirm before processing continues.
			if( commonGroupHachuresDialog.isSameClass()){
				if( !appMediator.showConfirmDialog( menuName, "[補助線のCD_KUBUNを下端線上端線と同じにする]が選択されているため\n被覆の記号が人工斜面になってしまうなどの可能性があります")){
					return;
				}
			}
		}

		//ファイルを得て、スパウン
		SHPData[] shpDataObject = null;
		// With the slope target, the dialog's file selection is ignored and the candidates are
		// rebuilt from the files whose name contains 法面; if none qualify, shpDataObject stays null
		// and the warning below is shown.
		if( commonGroupHachuresDialog.isTargetSlope()){
			// 法面で補助線があれば
			shpDataList.clear();
			for( int i = 0; i < shpMediatorCount; i++){
				SHPMediator shpMediator = (SHPMediator)shpMediatorList.get( i);
				SHPData shpData = shpMediator.getShpData();
				DBFData dbfData = shpData.getDbfData();
				if( shpData.isPolyline() && dbfData.hasFieldName( "CD_HOJYO") && shpData.getFileName().indexOf( "法面") >= 0){
					shpDataList.add( shpData);
				}
			}
			if( shpDataList.size() > 0 ){
				shpDataArray = shpDataList.toArray();
				Arrays.sort( shpDataArray);
				shpDataObject = new SHPData[ shpDataArray.length];
				for( int i = 0; i < shpDataArray.length; i++){
					shpDataObject[ i] = (SHPData)shpDataArray[ i];
				}
			}
		} else {
			shpDataObject = CommonUtil.getSelectedShpData( false, commonGroupHachuresDialog.getSelectedFileNamesPolygon(), false, true, false, appMediator);
		}
		if( shpDataObject == null){
			appMediator.showWarningDialog( menuName, "対象となるシェープデータがありません");
			return;
		}
		// The work runs on a new thread so the Swing event thread stays free to paint the progress
		// monitor.
		spawn( shpDataObject);
	}

	//! 別スレッド起動
	private void spawn( final SHPData[] shpData){
		// shpData is declared final so the anonymous Runnable can capture it.
		Runnable r = new Runnable(){
			public void run(){
				process0( shpData);
			}
		};
		( new Thread( r)).start();
	}

	//! 別スレッド処理
	private void process0( SHPData[] shpData){
		// ロードパネル表示、カーソル待機に
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		String nameInitial = "CommonGroupHachuresAction::process0";
		// The same nameInitial tag is passed when the wait cursor is set and when it is reset in
		// the finally block, pairing the two calls.
		landFrame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR), nameInitial);
		// 処理
		try{
			// The shared progress state is reset before the monitor starts, so it never reads
			// values left from a previous run.
			processDone = false;
			canceled = false;
			countAll = 0;
			monitorString0 = null;
			monitorString1 = null;
			MeasurableMulti measurable = this;
			MonitorMulti monitorMulti = new MonitorMulti( measurable, menuName);
			// MonitorMulti polls this object through the MeasurableMulti methods and can call
			// stopTask.
			monitorMulti.spawn( appMediator.getLandFrame());
			process1( shpData);
		} catch( OutOfMemoryError e){
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report( Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			landReport.report( Reportable.SEPARATOR, null);
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました");
			return;
		} finally{
			landFrame.setCursor( Cursor.getDefaultCursor(), nameInitial);
			// Setting processDone makes getProgress return 100, which tells the monitor the run
			// has finished.
			processDone = true;
			monitorString0 = null;
			monitorString1 = null;
		}
	}

	//! 処理1
	private void process1( SHPData[] shpData){
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report( Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar( menuName + "開始...");
		// GeoStateEdit準備
		GeoStateEdit geoStateEdit = null;
		// Undo is recorded only if the dialog requests it; otherwise geoStateEdit stays null, and
		// the per-file passes bump the file's edit count instead.
		if( commonGroupHachuresDialog.isUndoRedo()){
			Vector3d offsetVector = appMediator.getOffsetVector();
			GeoStateInfo geoStateInfo = new GeoStateInfo( offsetVector);
			geoStateEdit = new GeoStateEdit( geoStateInfo, menuName);
		}
		// CheckInfoオブジェクトを可能なら作成
		CheckInfo checkedInfo = null;
		CheckInfo confirmInfo = null;
		// Result lists exist only when the dialog's list-up option is on; checkedInfo gathers
		// unmatched lines and confirmInfo gathers moved ones.
		if( commonGroupHachuresDialog.isListup()){
			checkedInfo = new CheckInfo( 1000);
			confirmInfo = new CheckInfo( 1000);
		}
		// 処理2
		process2( shpData, checkedInfo, confirmInfo, geoStateEdit);
		// 終了
		performance.report( landReport);
		if( canceled){
			landReport.report( Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		landReport.report( Reportable.REPORT, menuName + "終了");
		landReport.report( Reportable.SEPARATOR, performance.getMemoryInformation( true));
		appMediator.messageToStatusbar( menuName + "終了");
		// リストへの追加
		if( checkedInfo != null){
			appMediator.setCheckInfoChecked( checkedInfo, menuName);
			appMediator.setCheckInfoConfirm( confirmInfo);
			// The list of moved lines is shown in preference to the list of unmatched lines.
			if( confirmInfo != null && confirmInfo.size() > 0){
				appMediator.popCoordListPanelConfirm();
			} else if( checkedInfo != null && checkedInfo.size() > 0){
				appMediator.popCoordListPanelChecked();
			}
		}
		appMediator.updateDraw();
		appMediator.draw2D();
		// geoStateInfo
		if( geoStateEdit != null){
			// The undo edit is closed and registered only if it recorded at least one state;
			// without undo, the edit status is refreshed directly.
			if( !geoStateEdit.isEmpty() ){
				geoStateEdit.end();
				appMediator.addUndoableEdit( geoStateEdit, false);
			}
		} else {
			appMediator.updateEditStatus();
		}
		appMediator.showReportLastRow();
	}

	//! ファイル毎処理
	private void process2( SHPData[] shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit){
		for( int i = 0; i < shpData.length; i++){
			// Each file resets the monitor fields; countAll 0 keeps the progress at 0 until
			// processUnder sets the record count.
			monitorString0 = shpData[ i].getFileName();
			monitorString1 = null;
			countAll = 0;
			processUnder( shpData[ i], checkedInfo, confirmInfo, geoStateEdit);
			// processOver must follow processUnder on the same file, because it skips the records
			// that processUnder flagged as done.
			if( commonGroupHachuresDialog.isMatchBy11()){
				processOver( shpData[ i], checkedInfo, confirmInfo, geoStateEdit);
			}
			// Cancellation is checked only after both passes of a file finish.
			if( canceled){
				break;
			}
		}
	}
	private void processUnder( SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit){
		Vector3d offsetVector = appMediator.getOffsetVector();
		LandReport landReport = appMediator.getLandReport();
		SHPRecord[] recArray = shpData.getRecordArrayAlive();
		if( recArray == null ){
			return;
		}
		String basicFileName = shpData.getFileName();
		boolean cdhojyo11 = commonGroupHachuresDialog.isMatchBy11();
		// CD_HOJYO==12 はすべて
		int cdHojyo12Count = 0;
		ArrayList cdHojyo12List = new ArrayList( recArray.length);
		for( int i = 0; i < recArray.length; i++){
			// Every live record's processDone flag is cleared here; processOver later reads these
			// flags.
			recArray[ i].setProcessDone( false);
			int cdHojyo = recArray[ i].getAttributeInt( "CD_HOJYO");
			// Each CD_HOJYO 12 record with a live first element is counted, but only closed ones
			// go into the list and act as polygons.
			if( cdHojyo == 12){
				SHPPolyline shpPolyline = (SHPPolyline)recArray[ i].getFirstAliveElem();
				if( shpPolyline != null){
					cdHojyo12Count++;
					if( shpPolyline.isClosed()){
						cdHojyo12List.add( recArray[ i]);
					}
				}
			}
		}
		int totalCount = cdHojyo12List.size();
		landReport.report( Reportable.REPORT, basicFileName + " 下端線レコードの数 = " + cdHojyo12Count);
		landReport.report( Reportable.REPORT, basicFileName + " 閉じている下端線の数 = " + totalCount);
		if( cdHojyo12Count > 0){
			// Integer percentage: 7 closed out of 9 lower-edge records reports 77 %.
			landReport.report( Reportable.REPORT, basicFileName + " 閉じている下端線の割合 = " + (totalCount * 100 / cdHojyo12Count) + " %");
		}
		if( totalCount == 0){
			landReport.report( Reportable.REPORT, basicFileName + " 閉じている下端線はありません");
			return;
		}
		Object[] cdHojyo12Array = cdHojyo12List.toArray();
		// Rect準備
		monitorString1 = "下端線検索用データ構造作成中";
		Rect2d rectPolygon = (Rect2d)shpData.getFileRect().clone();
		if( rectPolygon == null){
			return;
		}
		Rect2d rect = (Rect2d)rectPolygon.clone();
		// The spatial index holds the bounding box of each closed lower-edge record, with that
		// record as the source of its box.
		RectChecker rectChecker = new RectChecker( rect, cdHojyo12Array.length, RECT_PER_TILE);
		for( int i = 0; i < cdHojyo12Array.length; i++){
			SHPRecord shpRecord = (SHPRecord)cdHojyo12Array[ i];
			Rect2d rect2d = shpRecord.getBoundingBox();
			rectChecker.addRect( rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, shpRecord);
		}
		if( canceled){
			return;
		}
		// Maps each lower-edge record to the first auxiliary record matched to it; that record
		// becomes the group owner for later matches.
		HashMap hachureMap = new HashMap(); // <SHPRecord, SHPRecord)> -> KUBUNの差し替えまたは移動フラグ
		ArrayList nearList = new ArrayList( 1000);
		int indexCD_KUBUN = shpData.getDbfData().getColumnIndex( "CD_KUBUN");
		boolean sameClass = commonGroupHachuresDialog.isSameClass();
		int assistCount = 0;
		int moveCount = 0;
		int nonInteractCount = 0;
		int changeCount = 0;
		// countAll is the record count and countCurrent is the loop index, which together drive
		// getProgress and getActivity.
		countAll = recArray.length;
		if( doMove){
			monitorString1 = "下端線ポリゴンでのグループ化";
		} else {
			monitorString1 = "下端線ポリゴン外の補助線検索";
		}
		for( int j = 0; j < recArray.length; j++){
			if( canceled){
				return;
			}
			countCurrent = j;
			// 補助線かどうか
			int cdHojyo = recArray[ j].getAttributeInt( "CD_HOJYO");
			if( cdHojyo != 99){
				continue;
			}
			// 補助線の要素を得て (面は分割されていない事とする)
			SHPElem[] shpElemArray = recArray[ j].getShpElemsAlive();
			if( shpElemArray == null){
				continue;
			}
			int oldCDKubun = 0;
			// CD_KUBUN is read only when the field exists. Otherwise both values stay 0 and always
			// compare equal.
			if( indexCD_KUBUN >= 0){
				oldCDKubun = recArray[ j].getAttributeInt( indexCD_KUBUN);
			}
			assistCount++;
			boolean foundFlag = false;
			// Candidate polygons are found from the midpoint of the first element's first segment;
			// for example, points (0,0) and (2,4) give the probe point (1,2).
			SHPPolyline child = (SHPPolyline)shpElemArray[ 0];
			// A first element with fewer than 2 points has no segment; it is logged and skipped,
			// although assistCount already includes it.
			if( child.getCount() < 2){
				Chk.wrt( "CommonGroupHachuresAction::processUnder 99 size=" + child.getCount());
				continue;
			}
			// 補助線要素の最初の線分からRectに入っている下端線
			double[] xx = child.getX();
			double[] yy = child.getY();
			// Fills nearList with the Rect2s boxes that contain the probe point and returns how
			// many there are; the list is reused for every record.
			int nearSize = rectChecker.getRectByPoint( (xx[ 0] + xx[ 1]) / 2.0, (yy[ 0] + yy[ 1]) / 2.0, nearList);
			if( nearSize > 0){
				for( int k = 0; k < nearSize; k++){
					Rect2s rect2s = (Rect2s)nearList.get( k);
					SHPRecord cdHojyo12Record = (SHPRecord)rect2s.getSource();
					foundFlag = false;
					// CD_KUBUN
					int newCDKubun = 0;
					if( indexCD_KUBUN >= 0){
						newCDKubun = cdHojyo12Record.getAttributeInt( indexCD_KUBUN);
					}
					// Unless the dialog's same-class option is on, a polygon is considered only if
					// its CD_KUBUN equals the auxiliary record's.
					if( !sameClass){
						if( newCDKubun != oldCDKubun){
							continue;
						}
					}
					// 判定
					if( isInside( shpElemArray, cdHojyo12Record, checkedInfo)){
						// making geoStateInfo
						if( doMove){
							if( geoStateEdit != null){
								recArray[ j].storeState( geoStateEdit.getPreState());
							}
							// 下端線が、すでに移動対象になっていれば、グループに追加
							SHPRecord hachureRecord = (SHPRecord)hachureMap.get( cdHojyo12Record);
							// If the polygon already has an owner, each live element is cloned
							// into the owner, added to the 3D scene when it has one, and the
							// original is marked deleted.
							if( hachureRecord != null){
								// 補助線をグループに追加
								for( int m = 0; m < shpElemArray.length; m++){
									if( !shpElemArray[ m].isDeleted()){
										SHPPolyline dupPolyline = (SHPPolyline)shpElemArray[ m].clone();
										hachureRecord.addElement( dupPolyline);
										// 表示リスト、点リスト
										SHPScene shpScene = shpElemArray[ m].getShpScene();
										if( shpScene != null ){
											SHPLoader.addPolyline( dupPolyline, shpScene, offsetVector);
										}
										// GeoStateEdit
										if( geoStateEdit != null){ // undo用の追加
											// The clone's pre-state is stored as deleted, so
											// undoing the edit removes the added copy.
											dupPolyline.setDeleted( true);
											dupPolyline.storeState( geoStateEdit.getPreState());
											dupPolyline.setDeleted( false);
										}
										if( geoStateEdit != null){
											shpElemArray[ m].storeState( geoStateEdit.getPreState());
										}
										shpElemArray[ m].setDeleted( true);
										// confirmInfo
										if( confirmInfo != null){
											confirmInfo.addInfo( "(" + (moveCount + 1) + ") " + basicFileName + " 下端線ポリゴンにより補助線をグループ化", dupPolyline, dupPolyline.getReferPoint( true));
										}
									}
								}
								moveCount++;
							} else {
								// 移動対象に蓄積
								hachureMap.put( cdHojyo12Record, recArray[ j]);
								// CD_KUBUN
								if( sameClass){
									newCDKubun = cdHojyo12Record.getAttributeInt( "CD_KUBUN");
									int oldValue = recArray[ j].getAttributeInt( "CD_KUBUN");
									if( newCDKubun != oldValue){
										recArray[ j].setAttributeInt( "CD_KUBUN", newCDKubun);
										changeCount++;
									}
								}
							}
						}
						foundFlag = true;
						// 次へ
						recArray[ j].setProcessDone( true);
						break;
					}
				}
			}
			// Unmatched records are always counted; in check mode they are listed here only when
			// upper-edge matching is off, since processOver lists them otherwise.
			if( !foundFlag){
				nonInteractCount++;
				if( !doMove){
					if( !cdhojyo11){
						SHPPolyline shpPolyline = (SHPPolyline)recArray[ j].getFirstAliveElem();
						if( shpPolyline != null){
							if( checkedInfo != null){
								checkedInfo.addInfo( "(" + checkedInfo.size() + ") " + basicFileName + " 下端線ポリゴン外の補助線", shpPolyline, shpPolyline.getReferPoint( false));
							}
						}
					}
				}
			}
		}
		// A file with no CD_HOJYO 99 records gets a single report line and no summary.
		if( assistCount == 0){
			landReport.report( Reportable.REPORT, basicFileName + " 補助線はありません");
			return;
		}
		landReport.report( Reportable.REPORT, basicFileName + " " + assistCount + "個の補助線レコードがあります");
		if( doMove){
			landReport.report( Reportable.REPORT, basicFileName + " " + moveCount + "個の補助線を下端線ポリゴンによって別レコードへ移動しました");
			if( changeCount > 0){
				landReport.report( Reportable.REPORT, basicFileName + " " + changeCount + "個の補助線グループのCD_KUBUNを下端線と同じにしました");
			}
			// Without undo, the file's edit count is incremented so the changes register as edits.
			if( geoStateEdit == null && (moveCount > 0 || changeCount > 0)){
				shpData.incrementEditCount();
			}
		}
		landReport.report( Reportable.REPORT, basicFileName + " 下端線ポリゴン外の補助線レコードの数は " + nonInteractCount);
	}
	private boolean isInside( SHPElem[] shpElemArray, SHPRecord cdHojyo12Record, CheckInfo checkedInfo){
		int startIndex = 0;
		// startIndex advances together with m, so after the break it holds the index of the first
		// live element; for elements [deleted, A, B], A at index 1 is tested first, then the
		// second loop tests B.
		for( int m = startIndex; m < shpElemArray.length; m++, startIndex++){
			SHPPolyline dupPolyline = (SHPPolyline)shpElemArray[ m];
			if( !dupPolyline.isDeleted()){
				// 被覆ポリゴンに入っているかどうか 下端線ポリゴンの内角中点を
				if( !cdHojyo12Record.isInsideAngleMiddle( dupPolyline.getCount(), dupPolyline.getX(), dupPolyline.getY(), false)){
					return false;
				}
				break;
			}
		}
		// 有効な要素が無い
		if( startIndex >= shpElemArray.length){
			return false;
		}
		for( int s = startIndex + 1; s < shpElemArray.length; s++){
			SHPPolyline dupPolyline = (SHPPolyline)shpElemArray[ s];
			if( dupPolyline.isDeleted()){
				continue;
			}
			if( !cdHojyo12Record.isInsideAngleMiddle( dupPolyline.getCount(), dupPolyline.getX(), dupPolyline.getY(), false)){
				// A later element outside the polygon is listed in checkedInfo when that list
				// exists, and rejects this polygon.
				if( checkedInfo != null){
					checkedInfo.addInfo( "２本目以降の補助線が同じ下端線ポリゴンにはいっていない", dupPolyline, dupPolyline.getReferPoint( false));
				}
				return false;
			}
		}
		return true;
	}
	private void processOver( SHPData shpData, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit){
		Vector3d offsetVector = appMediator.getOffsetVector();
		LandReport landReport = appMediator.getLandReport();
		SHPRecord[] recArray = shpData.getRecordArrayAlive();
		if( recArray == null ){
			return;
		}
		String basicFileName = shpData.getFileName();
		// CD_HOJYO==11 はすべて
		int totalCount;
		monitorString1 = "上端線検索用データ構造作成中";
		countAll = 0;
		// The file extent bounds the segment index; with no extent the pass ends.
		Rect2d rectPolygon = shpData.getFileRect();
		if( rectPolygon == null){
			return;
		}
		Rect2d rect = (Rect2d)rectPolygon.clone();
		int vertexCount = shpData.getVertexCount();
		// The segment index is sized from the file's total vertex count.
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile( rect, vertexCount, SEGMENT_PER_TILE);
		totalCount = 0;
		for( int i = 0; i < recArray.length; i++){
			int cdHojyo = recArray[ i].getAttributeInt( "CD_HOJYO");
			// Each CD_HOJYO 11 record with a live first element adds its polyline's segments to
			// the index, with the record as their source.
			if( cdHojyo == 11){
				SHPPolyline shpPolyline = (SHPPolyline)recArray[ i].getFirstAliveElem();
				if( shpPolyline != null){
					checkSegmentTile.addPolyline( shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ(), recArray[ i]);
					totalCount++;
				}
			}
		}
		landReport.report( Reportable.REPORT, basicFileName + " 上端線レコードの数 = " + totalCount);
		if( totalCount == 0){
			landReport.report( Reportable.REPORT, basicFileName + " 上端線はありません");
			return;
		}
		int indexCD_KUBUN = shpData.getDbfData().getColumnIndex( "CD_KUBUN");
		boolean sameClass = commonGroupHachuresDialog.isSameClass();
		HashMap hachureMap = new HashMap(); // <SHPRecord, SHPRecord)> -> KUBUNの差し替えまたは移動フラグ
		ArrayList nearList = new ArrayList( 1000);
		int moveCount = 0;
		int nonInteractCount = 0;
		int changeCount = 0;
		Point4s segmentResult = new Point4s();
		countAll = recArray.length;
		monitorString1 = "上端線でのグループ化処理";
		for( int i = 0; i < recArray.length; i++){
			countCurrent = i;
			// Records already matched to a lower-edge polygon in processUnder are skipped.
			if( recArray[ i].isProcessDone() ){
				continue;
			}
			// 補助線かどうか
			int cdHojyo = recArray[ i].getAttributeInt( "CD_HOJYO");
			if( cdHojyo != 99){
				continue;
			}
			// 補助線の要素を得て (面は分割されていない事とする)
			SHPElem[] shpElemArray = recArray[ i].getShpElemsAlive();
			if( shpElemArray == null){
				continue;
			}
			int oldCDKubun = 0;
			if( indexCD_KUBUN >= 0){
				oldCDKubun = recArray[ i].getAttributeInt( indexCD_KUBUN);
			}
			// 判定
			SHPPolyline child = (SHPPolyline)shpElemArray[ 0];
			// Only the first element is tested; the first of its segments reported by the index
			// gives the upper-edge record.
			SHPRecord over11Record = getIntersetOver( child, checkSegmentTile, segmentResult);
			if( over11Record != null){
				// CD_KUBUN
				int newCDKubun = 0;
				if( indexCD_KUBUN >= 0){
					newCDKubun = over11Record.getAttributeInt( indexCD_KUBUN);
				}
				// An intersecting line whose CD_KUBUN differs, with same-class off, is neither
				// grouped nor counted as unmatched.
				if( sameClass || newCDKubun == oldCDKubun){
					// making geoStateInfo
					if( doMove){
						if( geoStateEdit != null){
							recArray[ i].storeState( geoStateEdit.getPreState());
						}
						// 上端線が、すでに移動対象になっていれば、グループに追加
						SHPRecord hachureRecord = (SHPRecord)hachureMap.get( over11Record);
						// The grouping follows processUnder: the first match becomes the owner,
						// and later matches are cloned into it and their originals deleted.
						if( hachureRecord != null){
							// 補助線をグループに追加
							for( int j = 0; j < shpElemArray.length; j++){
								if( !shpElemArray[ j].isDeleted()){
									SHPPolyline dupPolyline = (SHPPolyline)shpElemArray[ j].clone();
									hachureRecord.addElement( dupPolyline);
									// 表示リスト、点リスト
									SHPScene shpScene = shpElemArray[ j].getShpScene();
									if( shpScene != null ){
										SHPLoader.addPolyline( dupPolyline, shpScene, offsetVector);
									}
									// GeoStateEdit
									if( geoStateEdit != null){ // undo用の追加
										dupPolyline.setDeleted( true);
										dupPolyline.storeState( geoStateEdit.getPreState());
										dupPolyline.setDeleted( false);
									}
									if( geoStateEdit != null){
										shpElemArray[ j].storeState( geoStateEdit.getPreState());
									}
									shpElemArray[ j].setDeleted( true);
									// confirmInfo
									if( confirmInfo != null){
										confirmInfo.addInfo( "(" + (moveCount + 1) + ") " + basicFileName + " 上端線により補助線をグループ化", dupPolyline, dupPolyline.getReferPoint( true));
									}
								}
							}
							moveCount++;
						} else {
							// 移動対象に蓄積
							hachureMap.put( over11Record, recArray[ i]);
							// CD_KUBUN
							if( sameClass){
								newCDKubun = over11Record.getAttributeInt( "CD_KUBUN");
								int oldValue = recArray[ i].getAttributeInt( "CD_KUBUN");
								if( newCDKubun != oldValue){
									recArray[ i].setAttributeInt( "CD_KUBUN", newCDKubun);
									changeCount++;
								}
							}
						}
					}
				}
			} else {
				// 元レコードの最初の有効要素
				SHPPolyline shpPolyline = (SHPPolyline)recArray[ i].getFirstAliveElem();
				// A line that crosses no upper-edge line is listed whenever list-up is on, in
				// either mode.
				if( shpPolyline != null ){
					if( checkedInfo != null){
						checkedInfo.addInfo( "(" + checkedInfo.size() + ") " + basicFileName + " 上端線と交わらない補助線", shpPolyline, shpPolyline.getReferPoint( false));
					}
				}
				nonInteractCount++;
			}
		}
		if( doMove){
			landReport.report( Reportable.REPORT, basicFileName + " " + moveCount + "個の補助線を上端線によって別レコードへ移動しました");
			if( changeCount > 0){
				landReport.report( Reportable.REPORT, basicFileName + " " + changeCount + "個の補助線グループのCD_KUBUNを上端線と同じにしました");
			}
			if( geoStateEdit == null && (moveCount > 0 || changeCount > 0)){
				shpData.incrementEditCount();
			}
		}
		landReport.report( Reportable.REPORT, basicFileName + " 下端線ポリゴン外かつ上端線と交わらない補助線の数は " + nonInteractCount);
	}
	// 交点を得る
	private SHPRecord getIntersetOver( SHPPolyline shpPolyline, CheckSegmentTile checkSegmentTile, Point4s segmentResult){
		int n = shpPolyline.getCount();
		double[] x = shpPolyline.getX();
		double[] y = shpPolyline.getY();
		// Walks consecutive point pairs (0-1, 1-2, ...); a polyline with fewer than 2 points has
		// no segment and yields null.
		for( int i = 0, ii = 1; ii < n; i++, ii++){
			if( checkSegmentTile.getIntersectionShoot( x[ i], y[ i], x[ ii], y[ ii], segmentResult)){
				return (SHPRecord)segmentResult.getSource();
			}
		}
		return null;
	}

	/** 進捗を得る
	 * @return 0から100のパーセント値
	 */
	public int getProgress(){
		// Stays at 99 at most until the worker sets processDone, so the monitor never shows
		// completion early; for example, countCurrent 250 with countAll 1000 gives 25.
		if( processDone ){
			return 100;
		}
		if( countAll == 0){
			return 0;
		}
		int progress = countCurrent * 100 / countAll;
		if( progress >= 100){
			return 99;
		}
		return progress;
	}

	/** 処理メッセージを得る
	 * @param index インデックス
	 * @return メッセージ文字列
	 */
	public String getActivity( int index){
		// Index 0 is the current file name; any other index gives the stage text with a
		// percentage, or a single space when no count is set.
		if( index == 0){
			return monitorString0;
		}
		if( countAll == 0){
			return " ";
		}
		int progress = countCurrent * 100 / countAll;
		if( monitorString1 != null ){
			return monitorString1 + " " + progress + "%";
		}
		return "" + " " + progress + "%";
	}

	/**
	 * キャンセルします
	 */
	public void stopTask(){
		// Only sets the flag: processUnder checks it before each record and process2 after each
		// file, so the work stops at those points.
		canceled = true;
	}

}
