/*
 * Handles a menu action that corrects coordinate misalignment among the poly elements of the
 * shapefiles the user picks in a dialog. actionPerformed builds the dialog from the loaded
 * shapefile names, collects the chosen SHPData and starts a worker thread. process0 sets the wait
 * cursor and progress monitor and handles running out of memory. process1 creates the report, undo
 * and check containers, runs process2, then hands the results to the mediator. process2 runs up to
 * five steps in a fixed order, each switched on by the dialog: remove repeated XY points, insert
 * points onto nearby segments, move points onto nearby points, delete one-point elements, and
 * insert again after moves. Edited elements get a 1 in a DBF field that is added when missing.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.RoundChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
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
import ixdefen.util.CheckSet;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/*
 * SHPRoundReviseAction ポリゴンフィーチャー(Shape)に対する処理 座標のずれ対応
 */
public class SHPRoundReviseAction extends MeasurableAction {
// SHPRoundReviseAction

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action label (with "..."), the dialog title, the monitor title and the undo edit
	 * name.
	 */
	private static final String MENU_NAME = "座標のずれ対応";
	/**
	 * Name of the DBF field that getEditedIndex appends as a one-digit numeric field with default
	 * "0"; edited elements get 1 here.
	 */
	private static final String FIELD_NAME_EDITED = "編集フラグ";

	/**
	 * Passed as the points-per-tile argument to both spatial indexes, CheckSegmentTile and
	 * RoundChecker.
	 */
	private static final int POINT_PER_TILE = 30;
	
	private AppMediator appMediator;
	private boolean useMapTolerance = true;

	/**
	 * Created on the first action and reused afterwards; initialize is called again each time so
	 * the list matches the shapefiles currently loaded.
	 */
	private SHPRoundReviseDialog shpRoundReviseDialog;
	private int consecutiveChecked;
	/**
	 * Count of insertions in one processInSegment0 pass, reset at its start and raised per
	 * insertion in processInSegment1. It is also the thinning index for AppOpt.hide and the entry
	 * number in the check list.
	 */
	private int consecutiveConfirm;

	public SHPRoundReviseAction(AppMediator appMediator0) {
		super( MENU_NAME + "...");	
		appMediator = appMediator0;	
	}

/**
 * アクションの実行.
 *
 * @param e イベント
 */	
	public void actionPerformed(ActionEvent e) {

		// アクションを計測開始
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();
		
		// シェープファイルデータがないと何も出来ない
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// Only null is rejected; an empty array still opens the dialog with an empty name list.
		if ( shpDataArray == null) {
			// メッセージ表示
			OkHelpDialog.showDialog (MENU_NAME, 
					"シェープファイルデータがありません", "SHPRoundReviseDialog", landFrame);
			return;	
		}
		
		// シェープファイル名の配列を作成
		String[] bodyNames = new String[ shpDataArray.length];
		// Names are kept in shpDataArray order, so the indices the dialog returns map straight
		// back into that array.
		for ( int i=0; i<shpDataArray.length; i++) {
			bodyNames[i] = StringUtil.getBodyName( shpDataArray[i].getFileName());
		}
		
		// 状態の表示 帳票ペインを上に出す
		appMediator.popReportPanel();
		
		// ダイアログの初期化(初回)
		if ( shpRoundReviseDialog == null) {
			// First call only: the dialog is built, packed and centred once, and later calls only
			// re-initialize it.
			shpRoundReviseDialog = new SHPRoundReviseDialog ( MENU_NAME, appMediator);
			shpRoundReviseDialog.initialize( bodyNames);
			// 初期位置をフレームの中央に
			shpRoundReviseDialog.pack();
			shpRoundReviseDialog.setLocationToCenter( landFrame);
		}
		else {
			// ダイアログに対して初期化
			shpRoundReviseDialog.initialize( bodyNames);
		}
		
		// ダイアログを表示
		shpRoundReviseDialog.setVisible( true);

		// OKの判定
		boolean isOK = shpRoundReviseDialog.isOK();
		// Cancelling returns before the status bar or the report is touched.
		if ( isOK == false) {	
			return;	
		}
		
		// 処理対象のシェープファイル
		int[] indexTarget = shpRoundReviseDialog.getIndexTarget();
		// Each entry of indexTarget indexes shpDataArray; e.g. {0, 2} selects the first and third
		// shapefiles.
		SHPData[] shpDataTarget = new SHPData[ indexTarget.length];
		for ( int i=0; i<indexTarget.length; i++) {
			shpDataTarget[i] = shpDataArray[ indexTarget[i]];
		}

		// 前回の結果表示を消す
		appMediator.messageToStatusbar( null);	// 状態バー
		
		// 重たい処理なのでスレッドを生成.
		spawn( shpDataTarget);
	}

/**
 * process()をスレッドで起動可能とする。
 */	
	private void spawn( final SHPData[] shpDataTarget) {
		
		// Runs the heavy work off the event thread, so actionPerformed returns at once and the UI
		// can show progress.
		Runnable runner = new Runnable() {
			public void run() {
				process0 ( shpDataTarget);
			}
		};
		Thread t = new Thread( runner);
		t.start();
	}
	
/**
 * スレッドから呼ばれるメイン処理。
 */ 	
	private void process0( SHPData[] shpDataTarget) {

		LandFrame landFrame = appMediator.getLandFrame();

		// カーソルをウエイト状態にして処理を開始
		Cursor orgCursor = landFrame.getCursor();
		landFrame.setCursor ( new Cursor( Cursor.WAIT_CURSOR));

		try {
			// 進捗モニター
			MonitorMulti monitor = new MonitorMulti( this, MENU_NAME);
			// The monitor is given this action; the measure fields that process2 sets for each
			// step describe the work in progress.
			monitor.spawn( appMediator.getLandFrame());
						
			// 処理メイン
			process1( shpDataTarget, monitor);
		}
		catch ( OutOfMemoryError e) {
			// メモリ不足
			// ガーベッジを実行
			System.gc();
			// 帳票に出力
			LandReport landReport = appMediator.getLandReport();
			// After an out-of-memory error, process1 never reaches its undo registration or result
			// publishing; only this warning is reported.
			landReport.report( Reportable.WARNING,	"メモリ不足のため座標のずれ対応が実行できません");
			landReport.report( Reportable.SEPARATOR, null);
			// エラーのダイアログ表示
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました");
		}
		finally {

			// カーソルを戻す
			landFrame.setCursor( orgCursor);
			
			// 帳票を最後の行までスクロール
			appMediator.showReportLastRow();
				
			// Set in finally, so the done mark is raised on normal end, on cancel and after an
			// out-of-memory error alike.
			measureProcessDone = true;							// 処理完了のマーク
		}
	}
	
/**
 * 処理メイン
 */ 	
	private void process1( SHPData[] shpDataTarget, MonitorMulti monitor) {

		// パフォーマンス測定
		Performance performance = new Performance();
		// 帳票の先頭
		LandReport landReport = appMediator.getLandReport();
		// Performance was created just above, so the time reported at the end covers all steps.
		landReport.report( Reportable.REPORT, "座標のずれ対応開始...");
		// ステータスバーに開始を表示
		appMediator.messageToStatusbar( "座標のずれ対応開始...");
		
		// レイヤのオフセットベクトル
		Vector3d vector = appMediator.getOffsetVector();
		
		// 編集状態の情報
		GeoStateInfo geoInfo = new GeoStateInfo( vector);
		// アンドゥ情報
		GeoStateEdit undoInfo = new GeoStateEdit( geoInfo, MENU_NAME);
		// チェック1の情報
		CheckInfo checkInfo1 = new CheckInfo( 1000);
		// 確認が必要な項目の情報
		CheckInfo confirmInfo = new CheckInfo( 1000);
		
		// メイン処理
		process2( shpDataTarget, checkInfo1, confirmInfo, undoInfo, monitor);

		// 中断の判定
		if ( measureCanceled == true) {
			// 中断のメッセージ	
			appMediator.showWarningDialog( MENU_NAME, "処理を途中でキャンセルしました");
			// 中断状態を帳票に出力
			landReport.report( Reportable.WARNING, "処理を途中でキャンセルしました");
		}

		// 処理した要素の数
		if ( confirmInfo.size() > 0) {
			// confirmInfo gathers entries from insertion, moving and one-point deletion, so this
			// count spans every enabled step.
			landReport.report( Reportable.REPORT, confirmInfo.size() + "個の点について処理しました");
		}
		
		// 処理に要した時間を帳票に出力
		performance.report( landReport);
		landReport.report( Reportable.REPORT, "座標のずれ対応終了");
		landReport.report( Reportable.SEPARATOR, null);

		// ステータスバーに終了を表示
		appMediator.messageToStatusbar( "座標のずれ対応終了");
		
		// チェック１の上書き
		appMediator.setCheckInfoChecked2( null);
		// The second checked list is cleared and the first is replaced, so only this run's sheet
		// lines and repeated-point results remain shown.
		appMediator.setCheckInfoChecked1( checkInfo1, MENU_NAME);
		
		// 確認が必要な項目を設定
		appMediator.setCheckInfoConfirm( confirmInfo);

		// 中央の帳票に出力
		if ( confirmInfo.size() > 0) {
			// The confirm pane takes priority; the checked pane is raised only when there is
			// nothing to confirm but checkInfo1 has entries.
			appMediator.popCoordListPanelConfirm();	// 確認が必要な項目のチェック結果ペインを上に出す
			appMediator.updateDraw();				// 再描画
			appMediator.getSelectManager().updateInfo();	// GetInfo用のダイアログ更新
		}
		else if ( checkInfo1.size() > 0) {
			appMediator.popCoordListPanelChecked1();// 確認項目がなければチェック済ペイン
		}

		// Undo/Redoに追加
		if ( undoInfo != null) {
			// An edit is registered only when some element stored its pre-state; end() closes the
			// edit before it is added as one undo step.
			if ( undoInfo.isEmpty() == false) {
				undoInfo.end();
				appMediator.addUndoableEdit( undoInfo, false);
			}
		}

		// 帳票を最後行にスクロール
		appMediator.showReportLastRow();
	}
	
/**
 * 処理メイン
 */ 		
	private void process2( SHPData[] shpDataTarget, CheckInfo checkInfo1, CheckInfo confirmInfo, 
			GeoStateEdit undoInfo, MonitorMulti monitor) {
		
		LandReport landReport = appMediator.getLandReport();
		
		// 連続した同一X,Y座標の点を削除する
		if ( shpRoundReviseDialog.isRemoveSame()) {
			// Each step resets the progress fields; measureCountAll starts at 1 and the step may
			// later replace it with its own total.
			measureString0 = "1. 連続した同一XY座標の点を削除する";
			measureString1 = null;
			measureCountAll = 1;			// チェックフラグ++のために1で初期化
			measureCountCurrent = 0;		// カウントアップ
			// Step 1 runs before the polyline list is built, so the later steps see what it
			// leaves.
			SHPNearAction.checkSameNextVertex( shpDataTarget, true, checkInfo1, confirmInfo, undoInfo, appMediator);
		}
		
		// 編集フラグを立てるか
		boolean setEdited = shpRoundReviseDialog.isSetEdited();
		
		// ポリラインの一覧を取得
		SHPPolyline[] shpPolylineTarget = getTargetPolyline( shpDataTarget);
		
		// 線分(線要素)上への点の挿入
		if ( shpRoundReviseDialog.isInsertPoint())	{
			measureString0 = "2. 線分に近傍の点を挿入する";
			measureString1 = null;
			measureCountAll = 1;			// チェックフラグ++のために1で初期化
			measureCountCurrent = 0;		// カウントアップ
			// The dialog tolerance is in millimetres and is divided by 1000 to get metres; e.g. 5
			// mm gives 0.005.
			processInSegment0( shpDataTarget, shpPolylineTarget, 
					shpRoundReviseDialog.getToleranceInsertMM()  / 1000.0, 	// 単位mmの許容幅を単位mに
					shpRoundReviseDialog.isInsertOn(),
					setEdited, confirmInfo, undoInfo);
			// 中断の判定
			if ( measureCanceled == true) {
				// Cancellation is checked after each of steps 2 to 4, and the later steps are
				// skipped.
				return;
			}
		}

		// 近接座標へ移動
		int countProcess1 = 0;	// 処理点数
		// countProcess1 stays 0 when this step is off, which also keeps step 5 from running.
		if ( shpRoundReviseDialog.isMovePoint())	{
			measureString0 = "3. 点を近傍の点に移動する";
			measureString1 = null;
			measureCountAll = 1;			// チェックフラグ++のために1で初期化
			measureCountCurrent = 0;		// カウントアップ
			countProcess1 = processMoveToNear( shpPolylineTarget, setEdited,
					checkInfo1, confirmInfo, undoInfo, monitor, measureString0);
			// 中断の判定
			if ( measureCanceled == true) {
				return;
			}
		}
		
		// 1点になったポリラインを削除
		if ( shpRoundReviseDialog.isDeleteOnePoint())	{
			measureString0 = "4. １点になった要素を削除する";
			measureString1 = null;
			measureCountAll = 1;			// チェックフラグ++のために1で初期化
			measureCountCurrent = 0;		// カウントアップ
			// One-point elements usually come from step 3, where moved points merge; the deletions
			// are added to the confirm list.
			CheckInfo checkInfo3 = deleteOnePointElement( shpPolylineTarget, undoInfo);
			confirmInfo.merge( checkInfo3);
			// 中断の判定
			if ( measureCanceled == true) {
				return;
			}
		}
	
		// 線分(線要素)上への点の挿入 Step2 : 近傍点への移動後の後処理
		if  ( countProcess1 > 0 && shpRoundReviseDialog.isInsertPoint())	{
			// Runs only when step 3 moved at least one point and insertion is enabled, repeating
			// step 2 on the moved geometry.
			measureString0 = "5. 線分に近傍の点を挿入する";
			measureString1 = null;
			measureCountAll = 1;			// チェックフラグ++のために1で初期化
			measureCountCurrent = 0;		// カウントアップ
			processInSegment0( shpDataTarget, shpPolylineTarget, 
					shpRoundReviseDialog.getToleranceInsertMM()  / 1000.0, 	// 単位mmの許容幅を単位mに
					shpRoundReviseDialog.isInsertOn(),
					setEdited, confirmInfo, undoInfo);
		}
	}

/**
 * 削除されていないポリラインの一覧を取得する 
 */	
	private SHPPolyline[] getTargetPolyline( SHPData[] shpDataTarget) {

		// まずポリラインのリストを作成
		ArrayList plist = new ArrayList( 100000);	// ポリライン
	
		// 全シェープファイルの全ポリラインに対して
		for ( int i=0; i<shpDataTarget.length; i++) {
			
			// ポリゴンのみ取り出し
			if ( shpDataTarget[i].isPoly()) {
				
				// ポリゴンの一覧を取得
				ArrayList polylineList = shpDataTarget[i].getPolylineList();
				// A file with a null polyline list contributes nothing.
				if ( polylineList != null) {
					
					// 個数
					int polylineCount = polylineList.size();
					
					// 中身を配列にコピー
					Object[] array = polylineList.toArray();
					
					// 削除されていない要素を配列へ
					for ( int j=0; j<polylineCount; j++) {
					
						// ポリライン
						SHPPolyline polyline = (SHPPolyline)array[j];
						
						// 削除されていない要素
						if ( polyline.isDeleted() == false) {
							// Only elements not flagged deleted are collected, so the later steps
							// start from the live elements.
							plist.add( polyline);
						}
					}
				}
			}
		}
		// ポリライン総数
		int pointTotal = plist.size();
		// An empty array is returned when no undeleted polyline remains.
		if ( pointTotal == 0) {
			// With no live polyline an empty array is returned; the later loops then do nothing.
			return new SHPPolyline[0];
		}
	
		// 配列を取得
		Object[] pArray = plist.toArray();
		
		// 配列へコピー
		SHPPolyline[] polylineArray = new SHPPolyline[ pArray.length];
		// The copy into a typed array works because every element was already cast to SHPPolyline
		// when it was collected.
		System.arraycopy( pArray, 0, polylineArray, 0, pArray.length);
	
		return polylineArray;
	}

/**
 * 1点になったポリラインの削除
 */	
	private CheckInfo deleteOnePointElement( SHPPolyline[] shpPolylineTarget, GeoStateEdit undoInfo) {
		// 結果出力
		CheckInfo checkInfo1 = new CheckInfo( 100);

		// Counts deletions; the pre-increment value goes to AppOpt.hide and the incremented one
		// numbers the message, so the first entry reads "(1)".
		int count = 0;
		
		// 進捗状況
		measureCountAll = shpPolylineTarget.length;
		
		// 全ポリラインに対して
		for ( int j=0; j<shpPolylineTarget.length; j++) {

			// 進捗状況
			measureCountCurrent = j;
			
			SHPPolyline polyline = shpPolylineTarget[j];

			// 既に削除フラグが立っていれば無視
			if ( polyline.isDeleted() == true) {
				continue;
			}

			// 点数を確認
			if ( polyline.getCount() != 1) {
				// Only elements with exactly one vertex are deleted; zero-vertex elements are left
				// alone.
				continue;
			}
			
			// １点の座標を取得
			double[] xtarget = polyline.getX();
			double[] ytarget = polyline.getY();
			double[] ztarget = polyline.getZ();
			double xt = xtarget[0];
			double yt = ytarget[0];
			double zt = ztarget[0];
			
			// In quick mode the entry is added without a shape or a point, and Fmt.getCoord is
			// also given the flag.
			boolean quickMode = AppOpt.hide( count++);

			Point3d coordP = new Point3d( xtarget[0], ytarget[0], ztarget[0]);
			
			// チェック結果 "削除"
			String fileName = polyline.getFileName();
			String message = "(" + count + ") " + fileName + " : "
					+ "一点の要素を削除 " + Fmt.getCoord( coordP, quickMode);
			
			// The pre-state must be stored before setDeleted so that undo can restore the element.
			checkInfo1.addInfo( message, (quickMode) ? null : polyline, (quickMode) ? null : coordP);

			// Undo/Redo用に削除を行う前の状態を保存しておく
			polyline.storeState( undoInfo.getPreState());
			
			// ポリラインを削除状態にする
			polyline.setDeleted( true);		
		}
		
		// 終了メッセージ
		LandReport landReport = appMediator.getLandReport();
		String message = "１点になって削除した要素数=" + count;
		landReport.report( Reportable.GOODNEWS, message);
		// Returned to process2, which merges it into confirmInfo.
		return checkInfo1;
	}

/**
 * ポリライン上に点を挿入する
 */	
	private void processInSegment0( SHPData[] shpDataTarget, SHPPolyline[] shpPolylineTarget, 
			double tolerance, boolean insertOn, boolean setEdited,
			CheckInfo checkInfo0, GeoStateEdit undoInfo) {

		// 全ポリラインを含む矩形範囲を求める
		Rect3d allBounds = new Rect3d();
		// The bounds and vertex total span every target file, including non-poly files and deleted
		// elements, so the tile grid covers all inserted points.
		int allVertexCount = 0;
		for ( int i=0; i<shpDataTarget.length; i++) {
			allBounds.union( shpDataTarget[i].getBoundingBox());
			allVertexCount += shpDataTarget[i].getVertexCount();
		}
		// 初期化のためRect3d->Rect2d
		Rect2d allRect = new Rect2d( allBounds.minX, allBounds.minY, allBounds.maxX, allBounds.maxY);
		
		// タイルを初期化 分割
		CheckSegmentTile checkSegmentTile 
			= new CheckSegmentTile( allRect, allVertexCount, POINT_PER_TILE);
		// Deleted elements are kept out of the index, so no point is inserted into them.
		for ( int i=0; i<shpPolylineTarget.length; i++) {
			// 削除フラグが立っている要素は追加しない
			if ( shpPolylineTarget[i].isDeleted() == true) {
				continue;
			}
			checkSegmentTile.addPolyline( shpPolylineTarget[i].getCount(), 
					shpPolylineTarget[i].getX(), shpPolylineTarget[i].getY(), shpPolylineTarget[i].getZ(), shpPolylineTarget[i]);
		}

		// 連続個数
		consecutiveConfirm = 0;

		// ＳＨＰポリラインすべてに対して
		measureCountAll = shpPolylineTarget.length;		// 初期化用にポリライン数（概略の処理数で代用）
		// The polyline count stands in for the total work, because each polyline may trigger
		// several insertions.
		for ( int i=0; i<shpPolylineTarget.length; i++) {

			// 進捗状況
			measureCountCurrent = i;

			// 削除フラグが立っている要素はチェックしない
			if ( shpPolylineTarget[i].isDeleted() == true) {
				continue;
			}
			
			processInSegment1( shpPolylineTarget[i], tolerance, insertOn, setEdited, checkSegmentTile, checkInfo0, undoInfo);
		}
		
		// メッセージを帳票に出力
		LandReport landReport = appMediator.getLandReport();
		// consecutiveConfirm now holds the number of insertions in this pass.
		landReport.report( Reportable.GOODNEWS, "線分上に挿入した点数=" + consecutiveConfirm);
	}
	
/**
 * ポリライン上に点を挿入する
 */	
	private void processInSegment1( SHPPolyline polylineTarget, double tolerance, boolean insertOn,
			boolean setEdited, CheckSegmentTile checkSegmentTile,
			CheckInfo checkInfo0, GeoStateEdit undoInfo) {

		// 点数
		int pointCount = polylineTarget.getCount();
		// With one vertex or none the element is skipped.
		if ( pointCount <= 1) {
			return;		// 比較できないので無理
		}

		// 計算用に許容範囲を２乗にしておく
		double toleranceSQ = tolerance * tolerance;

		// 検索対象ポリラインの座標の配列
		double[] xtarget = polylineTarget.getX();
		double[] ytarget = polylineTarget.getY();
		// Distances are passed to getInSegment squared; e.g. a 0.005 m tolerance becomes 0.000025.
		double[] ztarget = polylineTarget.getZ();
		
		// 処理結果
		ArrayList list = new ArrayList( 10);

		// ポリラインの全点に対して
 		for ( int k=0; k<pointCount; k++) {
		
			// 点の周囲に存在する線分のリストを取得
			int count1 = checkSegmentTile.getInSegment( xtarget[k], ytarget[k], ztarget[k], toleranceSQ, 1.0, list);
			// 見つからない点は処理しない
			if ( count1 <= 0) {
				// getInSegment returns how many nearby segments it put into list; the entries are
				// then read by index.
				continue;
			}
			// 点の周囲に線分が存在
			for ( int s=0; s<count1; s++) {
			
				// 線要素を取得
				Segment3p parSegment = (Segment3p)list.get( s);

				// By default the target's own vertex is inserted; with insertOn it is replaced by
				// the foot of the perpendicular when the foot falls within the segment.
				double xs = xtarget[k];
				double ys = ytarget[k];
				double zs = ztarget[k];
				// 線分上に乗せる場合は垂線の足を求める
				if ( insertOn) {
					Point3d initPoint = parSegment.getInit();
					Point3d termPoint = parSegment.getTerm();
					// The foot is read from the static Geom3d intersection fields right after the
					// call, so nothing may run between the call and these reads.
					boolean isFoot = Geom3d.getFootSegment( xtarget[k], ytarget[k], ztarget[k], 
							initPoint.x, initPoint.y, initPoint.z,
							termPoint.x, termPoint.y, termPoint.z);
					// 足が線分上にある場合のみ採用
					if ( isFoot == true) {
						xs = Geom3d.intersectionX;
						ys = Geom3d.intersectionY;
						zs = Geom3d.intersectionZ;
					}
				}

				// 線分上に割り込む
				boolean isInsert = processInSegment2( xs, ys, zs, parSegment, undoInfo);
				
				// 座標の移動、属性の操作
				if ( isInsert == true) {
					
					// 移動を行う(Undo/Redo用の変更通知を送る)
					if ( insertOn) {
						// With insertOn the target vertex is moved onto the inserted point, and
						// its pre-state is stored first for undo.
						polylineTarget.storeState( undoInfo.getPreState());
						// 閉じた図形の始点(終点)は終点(始点)も移動して閉じたままにする
						int last = polylineTarget.getCount() - 1;
						// For a closed element the first and last vertices match; e.g. with 5
						// points (last 4), moving k=0 also sets index 4 and moving k=4 also sets
						// index 0.
						if ( ( k == 0 || k == last) && polylineTarget.isClosed()) {
							polylineTarget.setXYZ( last - k, xs, ys, zs);
						}
						polylineTarget.setXYZ( k, xs, ys, zs);
					}

					// 線分を持つポリライン
					SHPPolyline parPolyline = (SHPPolyline)parSegment.getSource();

					// 編集フラグを立てる
					if ( setEdited) {
						// The neighbour is always flagged because it received a point; the target
						// is flagged only when its vertex was moved.
						parPolyline.getShpRecord().setAttributeInt( getEditedIndex( parPolyline, appMediator), 1);
						if ( insertOn) {
							polylineTarget.getShpRecord().setAttributeInt( getEditedIndex( polylineTarget, appMediator), 1);
						}
					}

					// 間引き表示
					boolean quickMode = AppOpt.hide( consecutiveConfirm++);

					// 点の座標
					Point3d coordS = new Point3d( xtarget[k], ytarget[k], ztarget[k]);

					// チェック結果：ファイル名 [座標]
					SHPPolyline polyline0 = (SHPPolyline)parSegment.getSource();	// 近傍に含まれるポリライン
					SHPData shapeData = polyline0.getShpData();
			
					String fileName = shapeData.getFileName();
					String message = fileName + " : "
							+ "線分に挿入した点 " + Fmt.getCoord( coordS, quickMode);
	
					// The entry refers to the neighbour polyline that received the point, not to
					// the target.
					checkInfo0.addInfo( consecutiveConfirm, message, 
							(quickMode) ? null : (SHPPolyline)parSegment.getSource(),
							(quickMode) ? null : coordS);				
				}	
			}	// 近傍のセグメントの処理

		}	// 線要素の全ての点に対して

		return;
	}	
	
/**
 * 線分上に点を挿入する
 */	
	private boolean processInSegment2( double xt, double yt, double zt, Segment3p parSegment, GeoStateEdit undoInfo) {
		
		// 近傍のポリラインを取得
		Object parObject = parSegment.getSource();
		if ( parObject == null) {
			ErrorLog.println( "SHPRoundReviseAction::processInSegment2 null object");
			return false;
		}
		// A source that is null or not an SHPPolyline is logged and treated as "not inserted".
		if ( parObject instanceof SHPPolyline == false) {
			ErrorLog.println( "SHPRoundReviseAction::processInSegment2 not SHPPolyline");
			return false;
		}

		SHPPolyline polyline0 = (SHPPolyline)parObject;
		
		// 同じ座標の点が既に存在する場合は、nop
		int count0 = polyline0.hasSamePoint( xt, yt, zt);
		// hasSamePoint gives -1 when no identical point exists; any other value means the point is
		// already there, so nothing is inserted.
		if ( count0 != -1) {
			return false;
		}
		
		// 座標列の中から線分の位置を求める
		Point3d initPoint = parSegment.getInit();
		Point3d termPoint = parSegment.getTerm();
		// 挿入
		polyline0.storeState( undoInfo.getPreState());	// 編集を行う前の状態を保存
		int count = polyline0.getIndexSegment( initPoint.x, initPoint.y, initPoint.z, 
				termPoint.x, termPoint.y, termPoint.z);
		// getIndexSegment gives the index of the segment start; inserting at count+1 places the
		// point between its ends, e.g. a segment from vertex 3 to 4 puts the new point at 4.
		if ( count >= 0) {	// 見つからない場合は負の値
			polyline0.addPoint( count + 1, xt, yt, zt);
		}
		else {
			// When that vertex pair is not found, the point is inserted by its 2D position; a
			// failure is logged and reported as no insertion.
			boolean isOK = polyline0.insertOn2D( xt, yt, zt, true, true, true);
			if ( isOK == false) {
				Chk.wrt( "SHPRoundReviseAction::processInSegment2 fail insertOn2D");
				return false;
			}
		}
		
		return true;
	}	
	
/**
 * 近傍の点に移動
 */	
	private int processMoveToNear( SHPPolyline[] shpPolylineTarget, boolean setEdited,
			CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit undoInfo, 
			MonitorMulti monitor, String processName) {
		
		// チェッカーを作成
		RoundChecker roundChecker = createRoundChecker( shpPolylineTarget, checkInfo1);
		// A null checker means there were no vertices; 0 is returned, so step 5 will not run.
		if ( roundChecker == null) {
			return 0;	// 異常終了
		}
		
		// 許容範囲 ダイアログの値(mm)を単位mに
		double tolerance = shpRoundReviseDialog.getToleranceMoveMM()  / 1000.0 +.00001 ;
		
		// 結果出力
		CheckInfo checkInfo0 = new CheckInfo( 1000);

		// 処理呼び出し
		int countProcess = roundChecker.movePointXY( tolerance, checkInfo0, undoInfo, monitor, processName);
		// movePointXY was given the monitor; this call makes the monitor track this action again.
		monitor.changeMeasureable( this);
		
		// 編集フラグを立てる
		if ( countProcess > 0 && setEdited) {
			// Every entry with a non-null source gets its element flagged; entries without a
			// source are skipped.
			CheckSet[] checkSetArray = checkInfo0.getCheckSet();
			if ( checkSetArray != null) {
				for ( int i=0; i<checkSetArray.length; i++) {
					SHPPolyline polyline = (SHPPolyline)checkSetArray[i].getSource();
					if ( polyline != null) {
						// チェックを立てる
						polyline.getShpRecord().setAttributeInt( getEditedIndex( polyline, appMediator), 1);
					}
				}
			}
		}
			
		// 結果を統合
		checkInfo2.merge( checkInfo0);

		// 終了メッセージ
		LandReport landReport = appMediator.getLandReport();
		String message = "近傍の点上に移動した点数=" + countProcess;
		landReport.report( Reportable.GOODNEWS, message);
		return countProcess;
	}
	
/**
 * 近傍点移動用のチェッカーを作成する
 *
 * @return チェッカー 点がない場合はnull
 */	
	private RoundChecker createRoundChecker( SHPPolyline[] shpPolylineTarget, CheckInfo checkInfo1) {
	
		// 帳票
		LandReport landReport = appMediator.getLandReport();
		
		// 全シェープを含む矩形範囲を求める
		Rect3d allBounds = new Rect3d();
		int allVertexCount = 0;
		// Unlike processInSegment0, the bounds and vertex total come from every loaded shapefile,
		// not only the selected targets.
		ArrayList mediatorList = appMediator.getShpMediatorList();
		int dataCount = mediatorList.size();
		for ( int i=0; i<dataCount; i++) {
			// シェープを取り出す
			SHPData shpData = ((SHPMediator)mediatorList.get( i)).getShpData();
			allBounds.expand( shpData.getBoundingBox());
			allVertexCount += shpData.getVertexCount();
		}
		// No vertices at all: a warning is reported and null tells the caller to skip moving.
		if ( allVertexCount < 1) {
			landReport.report( Reportable.WARNING, "要素の点数が" + allVertexCount + "なので、チェックすることができません");
			landReport.report( Reportable.SEPARATOR, null);
			return null;
		}
		
		// 初期化のためRect3d->Rect2d
		Rect2d allRect = new Rect2d( allBounds.minX, allBounds.minY, allBounds.maxX, allBounds.maxY);
				
		// タイルを初期化 分割
		RoundChecker roundChecker = new RoundChecker( allRect, allVertexCount, POINT_PER_TILE);
		
		// 処理対象図形すべて
		for ( int i=0; i<shpPolylineTarget.length; i++) {

			roundChecker.addPolyline( shpPolylineTarget[i].getCount(), 
					shpPolylineTarget[i].getX(), shpPolylineTarget[i].getY(), shpPolylineTarget[i].getZ(), 
					shpPolylineTarget[i], true);
		}
		
		// A map level above 0 adds sheet grid lines to the checker; each line is also shown in
		// checkInfo1.
		int mapLevel = shpRoundReviseDialog.getMapLevel();
		// 図郭線の設定
		if ( mapLevel > 0) {

			// 図郭の大きさ
			double sheetH = 0.0;
			double sheetV = 0.0;
			// Sheet size by map level: 500 gives 400 by 300, 1000 gives 800 by 600, and 2500 or
			// any other value gives 2000 by 1500.
			switch ( mapLevel) {
				case 500:
					sheetH = 400.0;
					sheetV = 300.0;
					break;
				case 1000:
					sheetH = 800.0;
					sheetV = 600.0;
					break;
				case 2500:
				default:
					sheetH = 2000.0;
					sheetV = 1500.0;
					break;
			}
			
			// 全シェープを覆う図郭範囲
			Rect2d allMapRect = Rect2d.createCoverRect2d( 
					allBounds.minX, allBounds.minY, allBounds.maxX, allBounds.maxY, sheetH, sheetV);
			// 図郭線の本数
			int countH = (int)((allMapRect.maxX - allMapRect.minX + 1.0) / sheetH) + 1;
			int countV = (int)((allMapRect.maxY - allMapRect.minY + 1.0) / sheetV) + 1;
			// 縦の図郭線
			for ( int i=0; i<countH; i++) {
				// Vertical lines start at the cover's minX and are spaced one sheet width apart.
				double coord = allMapRect.minX + sheetH * i;
				
				// 座標を追加
				roundChecker.setSheetX( coord);
				
				// ポリラインを作成
				Polyline3d polyline = new Polyline3d( 2);
				polyline.add( coord, allMapRect.minY, -999.0);
				polyline.add( coord, allMapRect.maxY, -999.0);
				
				// 帳票
				String message = "図郭線 縦 " + (i+1);
				// The same Polyline3d is passed both as the shape to draw and as the final
				// argument, and the line's start point is its marker.
				checkInfo1.addInfo( 0, message, polyline, new Point3d( coord, allMapRect.minY, -999.0), polyline);

			}
			// 横の図郭線
			for ( int i=0; i<countV; i++) {
				// Horizontal lines follow the same spacing rule with sheetV along Y.
				double coord = allMapRect.minY + sheetV * i;
				roundChecker.setSheetY( coord);
				
				// ポリラインを作成
				Polyline3d polyline = new Polyline3d( 2);
				polyline.add( allMapRect.minX, coord, -999.0);
				polyline.add( allMapRect.maxX, coord, -999.0);
				
				// 帳票
				String message = "図郭線 横 " + (i+1);
				checkInfo1.addInfo( 0, message, polyline, 
						new Point3d( allMapRect.minX, coord, -999.0), polyline);
			}	// 縦横の線分

		}	// 図郭線の処理
	
		return roundChecker;
	}

	// フィールドと編集フラグを立てるためのメソッド群
	
/**
 * 属性フィールドに「編集フラグ」を作る
 * フラグを立てる属性フィールドのインデックスを返す
 * 
 * @param elem シェープファイル要素
 * @param appMediator ミディエータ
 * @return インデックス
 * 
 */	
	static int getEditedIndex( SHPElem elem, AppMediator appMediator) {
		
		// レイヤを取得		
		SHPData shpData = elem.getShpData();
	
		// DBFデータの取得
		DBFData dbfData = shpData.getDbfData();
	
		// DBFにフィールドを作成
		if ( dbfData.hasFieldName( FIELD_NAME_EDITED) == false) {
			// shapeにフィールドを追加
			shpData.appendAttribute( FIELD_NAME_EDITED, 'N', 1, 0, "0");
			// 帳票に出力
			appMediator.getLandReport().report( Reportable.GOODNEWS,  
					shpData.getFileName() + "にフィールド[" + FIELD_NAME_EDITED + "](整数１桁)を追加しました");
		}
		
		// フィールドインデックスを返す
		return dbfData.getColumnIndex( FIELD_NAME_EDITED);
	}
	
/**
 * 編集フラグを１要素に対して立てる
 */
	public static void setEditFlagOne( SHPElem elem, AppMediator appMediator) {
		
		// フィールドのインデックス番号を取得し、編集フラグを立てる
		elem.getShpRecord().setAttributeInt( getEditedIndex( elem, appMediator), 1);
	}
	
}	// end of SHPRoundReviseAction class
