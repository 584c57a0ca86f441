/*
 * Checks and optionally repairs the rings of polygon shape data: ring direction, rings with
 * non-negative area, and whether each ring's first and last vertices coincide. actionPerformed
 * confirms polygon data exists, shows the options dialog, and on OK starts a worker thread. That
 * thread runs processAll, which walks one file or every file through processOne and each enabled
 * check. Findings go to two CheckInfo lists, one for problems found and one for repairs made. All
 * repairs share one GeoStateEdit, which becomes a single undo step. The consecutiveChecked and
 * consecutiveConfirm fields are shared counters, reset at the start of each check.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 「ポリゴンの向き」の処理クラス
 */
public class SHPPolygonRotateAction extends MeasurableAction {

	private static final long serialVersionUID = 1;

	/**
	 * Used as the dialog title, the thread monitor title, the undo name and the prefix of every
	 * report and status message.
	 */
	static final String MENU_NAME = "ポリゴンの向き";

	//appMediator
	private AppMediator appMediator;
	//ダイアログボックス
	private SHPPolygonRotateDialog shpPolygonRotateDialog;
	//null...メニューから処理, 非null...Backgroundコンテキストメニューから処理
	//Backgroundコンテキストメニューから処理する場合に対象のSHPData
	private SHPData shpDataTarget;
	//チェック件数
	private int consecutiveChecked;
	//修正件数
	private int consecutiveConfirm;

	/*
	 * コンストラクタ
	 */
	public SHPPolygonRotateAction(SHPData shpData, AppMediator appMediator) {
		// The menu label gets "..." because the action opens a dialog first.
		super(MENU_NAME + "...");
		this.shpDataTarget = shpData;
		this.appMediator = appMediator;
	}

	/*
	 * actionPerformed
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		LandFrame landFrame = appMediator.getLandFrame();

		// When no target file was given, the action proceeds only if at least one loaded shape
		// file is a polygon file.
		if (shpDataTarget == null) {
			//選択が無い場合は処理する対象があるか調べる
			boolean isPolygon = false;
			// A null array is treated the same as having no polygon data.
			SHPData[] shpDataTargetArray = appMediator.getShpDataArray();
			if (shpDataTargetArray != null) {
				for (int i=0; i<shpDataTargetArray.length; ++i) {
					if (shpDataTargetArray[i].isPolygon()) {
						isPolygon = true;
					}
				}
			}
			if (!isPolygon) {
				String message = "ポリゴンのシェープデータがありません";

				OkHelpDialog.showDialog(
					MENU_NAME, message,
					"SHPPolygonRotateDialog", landFrame);
				return;
			}
		}

		//処理開始
		super.measureInitialize();

		//出力をポップする
		appMediator.popReportPanel();

		//ダイアログボックスの初期化
		if (shpPolygonRotateDialog == null) {
			// The dialog is built, packed and centred only once and then reused, so later runs
			// only call initialize to reset its state.
			shpPolygonRotateDialog = new SHPPolygonRotateDialog(
				MENU_NAME,
				appMediator);
			shpPolygonRotateDialog.initialize();
			shpPolygonRotateDialog.pack();
			shpPolygonRotateDialog.setLocationToCenter(landFrame);
		}
		else {
			shpPolygonRotateDialog.initialize();
		}
		//ダイアログボックス表示
		shpPolygonRotateDialog.show();
		//キャンセルされたかチェック
		if (!shpPolygonRotateDialog.isOK()) {
			return;
		}
		//ステータスバーのメッセージを消す
		appMediator.messageToStatusbar(null);

		//別スレッドで処理する
		spawn();
	}

	/*
	 * 別スレッドの生成
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				runProcess();
			}
		};
		//別スレッドで処理する
		new Thread(runnable).start();
	}

	/*
	 * 処理実行
	 */
	private void runProcess() {
		LandFrame landFrame = appMediator.getLandFrame();
		//マウスを砂時計に設定
		Cursor cursor = landFrame.getCursor();
		// The original cursor is saved so the finally block can restore it.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block runs even after an OutOfMemoryError, so the cursor is always restored
		// and measureProcessDone is always set.
		try {
			//処理中モニター生成
			MonitorMulti monitorMulti =
				new MonitorMulti(this, MENU_NAME);
			// The monitor is started before processAll so progress is shown while the inherited
			// measure fields change.
			monitorMulti.spawn(appMediator.getLandFrame());

			//処理実行
			processAll();
		}
		catch (OutOfMemoryError ex) {
			// Running out of memory ends the run with a report entry and a warning dialog instead
			// of killing the worker thread.
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のためポリゴンの向きが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			//マウスを元に戻す
			landFrame.setCursor(cursor);
			//処理終了フラグ
			measureProcessDone = true;
		}
	}

	/*
	 * すべてを処理
	 */
	private void processAll() {
		//時間測定クラス
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		//ステータスバーのメッセージにメッセージ出力
		appMediator.messageToStatusbar(
			MENU_NAME + "開始...");

		//ユーザアクションに登録されている座標リスト情報(チェック)
		CheckInfo checkInfo =
			new CheckInfo(100);
		//ユーザアクションに登録されている座標リスト情報(修正)
		CheckInfo checkInfoConfirm =
			new CheckInfo(100);

		//座標データを走査
		processData(checkInfo, checkInfoConfirm);

		// Cancellation is only checked between files, so a file already being processed is
		// finished first.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT,
				"処理を途中でキャンセルしました");
		}

		//描画イベント発生
		appMediator.updateDraw();

		//時間メモリ情報出力
		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		//メモリ情報出力
		landReport.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(true));
		//ステータスバーのメッセージにメッセージ出力
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// After a cancel, nothing is handed to the coordinate list panels, even if some files were
		// already changed.
		if (!measureCanceled) {
			//CoordListPanelに表示
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			// The repair list takes priority when popping a panel, and selection info is refreshed
			// only when repairs were made.
			appMediator.setCheckInfoConfirm(checkInfoConfirm);

			//CoordListPanelをポップアップする
			if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();

				//画面を更新
				appMediator.getSelectManager().updateInfo();
			}
			else if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}
		//処理終了時の出力位置に移動する
		appMediator.showReportLastRow();
	}

	/*
	 * 全データを処理
	 */
	private void processData(
		CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {

		//offsetVector
		Vector3d offsetVector = appMediator.getOffsetVector();
		// One GeoStateEdit collects the prior state of every changed ring across all files, so
		// undo reverts the whole run at once; it is registered only if something was stored.
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
		//Undo情報格納用
		GeoStateEdit geoStateEdit =
			new GeoStateEdit(stateInfo, MENU_NAME);

		// A non-null target comes from the background context menu and limits the run to that one
		// file.
		if (shpDataTarget == null) {
			//全データ対象の場合

			//SHPデータの配列取得
			SHPData[] shpDataTargetArray =
				appMediator.getShpDataArray();
			//SHPデータごとに処理する
			for (int i=0; i<shpDataTargetArray.length; ++i) {
				//処理途中チェック
				if (measureCanceled) {
					break;
				}
				//SHPデータ毎の処理
				processOne(
					shpDataTargetArray[i],
					checkInfoChecked,
					checkInfoConfirm,
					geoStateEdit);
			}
		}
		else {
			//SHPデータを指定する場合
			processOne(
				shpDataTarget,
				checkInfoChecked,
				checkInfoConfirm,
				geoStateEdit);
		}

		//Undoが設定されているかチェック
		if (!geoStateEdit.isEmpty()) {
			//Undo処理を追加
			geoStateEdit.end();
			//appMediator UndoSupportに追加
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
	}

	/*
	 * SHPデータを処理
	 */
	private void processOne(
		SHPData shpData,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		LandReport landReport = appMediator.getLandReport();

		// Non-polygon files are skipped silently, with no report line.
		if (!shpData.isPolygon()) {
			//ポリゴンシェープデータ以外は対象外
			return;
		}

		//処理中メッセージ
		measureString0 = shpData.getFileName();

		//-----------------
		//向きチェックの処理
		//-----------------
		if (shpPolygonRotateDialog.isCheckRotate()) {

			//自動修正をするかチェック
			boolean isModifyRotation =
				shpPolygonRotateDialog.isModifyRotation();

			//向きチェックのカウント処理
			int errCount =
				countRotate(
					shpData,
					isModifyRotation,
					checkInfoChecked,
					checkInfoConfirm,
					geoStateEdit);

			// The count reported is repairs made in modify mode, otherwise problems found,
			// matching what countRotate returns.
			if (isModifyRotation) {
				landReport.report(Reportable.REPORT,
					shpData.getFileName()
					+ " 向きを反転したリングの数=" + errCount);
			}
			else {
				landReport.report(Reportable.REPORT,
					shpData.getFileName()
					+ " 向きが反転しているリングの数=" + errCount);
			}
		}
		//-----------------
		//内周の数をカウント
		//-----------------
		if (shpPolygonRotateDialog.isCheckHole()) {

			// Only findings are recorded here, and no geometry is changed.
			int holeCount = processHole(shpData, checkInfoChecked);

			landReport.report(Reportable.REPORT,
				shpData.getFileName()
				+ " 内周の数=" + holeCount);
		}
		//-----------------------------
		//始点と終点が一致するかチェック
		//-----------------------------
		if (shpPolygonRotateDialog.isCheckTerm()) {

			//自動修正をするかチェック
			boolean isConnectTerm =
				shpPolygonRotateDialog.isConnectTerm();

			//始点と終点が一致するかチェックのカウント処理
			int errCount =
				countTerm(
					shpData,
					isConnectTerm,
					checkInfoChecked,
					checkInfoConfirm,
					geoStateEdit);

			// Same as the direction check: the count is repairs when joining, otherwise
			// mismatches.
			if (isConnectTerm) {
				landReport.report(Reportable.REPORT,
					shpData.getFileName()
					+ " 終点と始点を結んだリングの数=" + errCount);
			}
			else {
				landReport.report(Reportable.REPORT,
					shpData.getFileName()
					+ " 始点と終点が一致しないリングの数=" + errCount);
			}
		}
	}

	/*
	 * SHPデータの向きをチェック
	 */
	int countRotate(
		SHPData shpData,
		boolean isModify,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		//ファイル名
		String fileName = shpData.getFileName();

		//処理中メッセージ
		measureString1 = "ポリゴンの回転方向";
		// The total is cleared before the null check so the monitor shows nothing for a file with
		// no live records.
		measureCountAll = 0;

		//レコードデータ配列
		SHPRecord[] recordArray =
			shpData.getRecordArrayAlive();
		if (recordArray == null) {
			return 0;
		}

		//カウント初期化
		consecutiveChecked = 0;
		// Counters restart for each file and each check, so entry numbers such as "(1)" restart
		// too.
		consecutiveConfirm = 0;

		measureCountAll = recordArray.length;

		// measureCountCurrent is zero-based, so the last record shows as length-1 of length.
		for (int i=0; i<recordArray.length; ++i) {
			//処理中カウント
			measureCountCurrent = i;

			//レコード単位でチェック
			checkRecordRotate(
				recordArray[i],
				isModify,
				fileName,
				checkInfoChecked,
				checkInfoConfirm,
				geoStateEdit);
		}
		// In modify mode, rings that are only reported, such as zero-area ones in multi-ring
		// records, are not included in the returned count.
		if (isModify) {
			return consecutiveConfirm;
		}
		else {
			return consecutiveChecked;
		}
	}

	/*
	 * SHPレコードを処理
	 */
	private void checkRecordRotate(
		SHPRecord shpRecord,
		boolean isModify,
		String fileName,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {
		//要素配列
		SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();
		//要素配列がないレコードは対象外
		if (shpElemArray == null) {
			// Records with no live elements add nothing to either counter.
			return;
		}
		//要素が1つの場合
		if (shpElemArray.length == 1) {
			// A single-ring record is treated as an outer ring, so any non-negative area is
			// flagged. In modify mode a zero-area ring here is reversed as well, unlike in the
			// multi-ring path.
			SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[0];
			//向きのチェック
			double area2D = shpPolyline.getArea2D();
			//左回り(内周)または面積ゼロの場合
			if (area2D >= 0) {
				//先頭座標
				Point3d p3d = shpPolyline.getFirstPoint();

				// Example: with consecutiveConfirm at 0, AppOpt.hide receives 0, the counter
				// becomes 1, and the message reads "(1)". When hide returns true, the entry is
				// added without ring or point.
				if (isModify) {
					//置き換え件数を処理
					boolean isHideList =
						AppOpt.hide(consecutiveConfirm++);
					// State is stored into the undo edit before reversal so undo can restore the
					// original vertex order.
					checkInfoConfirm.addInfo(
						"(" + consecutiveConfirm + ") "
						+ fileName
						+ " ポリゴンの向きを左回り(内周)から右回り(外周）に反転",
						isHideList ? null : shpPolyline,
						isHideList ? null : p3d);
					//Undo処理
					shpPolyline.storeState(geoStateEdit.getPreState());
					//向き反転
					shpPolyline.reversePolyline();
				}
				else {
					//誤差件数を処理
					boolean isHideList =
						AppOpt.hide(consecutiveChecked++);
					// The message tells a zero-area ring apart from a left-turning one.
					checkInfoChecked.addInfo(
						"(" + consecutiveChecked + ") "
						+ fileName
						+ " ポリゴン"
						+ (area2D == 0 ? "の面積がゼロ" : "が左回り(内周)"),
						isHideList ? null : shpPolyline, 
						isHideList ? null : p3d);
				}
			}
		}
		else {
			//最外周の要素から入れ子になっているTemporaryをすべて読み込み、木構造にする
			ArrayList arrayList = shpRecord.getPolygonTree();
			// getPolygonTree nests rings through each polyline's temporary field. A null result is
			// logged and the record is skipped, and after the walk rsetElemTemporary clears those
			// temporaries.
			if (arrayList == null) {
				ErrorLog.println(
					"SHPPolygonRotateAction::processRotate1"
					+ " null arrayList");
				return;
			}
			//向きのチェック
			checkRingRotate(
				arrayList,
				0,
				isModify,
				fileName,
				checkInfoChecked,
				checkInfoConfirm,
				geoStateEdit);
			//Temporary解放
			shpRecord.rsetElemTemporary();
		}
	}

	/*
	 * 向きチェック再帰処理
	 */
	private void checkRingRotate(
		ArrayList arrayList,
		int nestLevel,
		boolean isModify,
		String fileName,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit undoEdit) {

		// An empty level is logged with its depth and ignored.
		int size = arrayList.size();
		if (size == 0) {
			ErrorLog.println(
				"SHPPolygonRotateAction::processRotate2"
				+ " zero size"
				+ " nestLevel=" + nestLevel);
			return;
		}
		// Children are visited before their parent ring, so every nesting level is checked in one
		// pass.
		for (int i=0; i<size; ++i) {
			//leaf
			SHPPolyline shpPolyline = (SHPPolyline)arrayList.get(i);
			//木構造
			ArrayList arrayListChild = 
				(ArrayList)shpPolyline.getTemporary();
			//内周から再帰呼び出し
			if (arrayListChild != null) {
				// Each deeper level flips the expected direction: level 0 is outer, level 1 is a
				// hole, level 2 is an island inside a hole, and so on.
				checkRingRotate(
					arrayListChild,
					nestLevel + 1,
					isModify,
					fileName,
					checkInfoChecked,
					checkInfoConfirm,
					undoEdit);
			}

			//向きのチェック
			double area2D = shpPolyline.getArea2D();
			//偶数階層(外周)は面積が負、奇数階層(内周)は面積が正なら問題ない
			if ((nestLevel % 2 == 0)
				? area2D < 0
				: area2D > 0) {
				// Example: a ring at level 1 with area -5.0 fails the area > 0 test, so it is
				// flagged and, in modify mode, reversed from right-turning to left-turning.
				continue;
			}
			//修正座標
			Point3d p3d = shpPolyline.getFirstPoint();

			// Zero-area rings cannot be fixed by reversal, so they always go to the checked list,
			// even in modify mode.
			if (isModify && area2D != 0) {
				//置き換え件数を処理
				boolean isHideList =
					AppOpt.hide(consecutiveConfirm++);
				//追加情報
				checkInfoConfirm.addInfo(
					"(" + consecutiveConfirm + ") "
					+ fileName
					+ " ポリゴンの向きを"
					+ (nestLevel % 2 == 0
						? "左回り(内周)から右回り(外周）"
						: "右回り(外周）から左回り(内周)")
					+ "に反転",
					isHideList ? null : shpPolyline,
					isHideList ? null : p3d);
				//Undo処理
				shpPolyline.storeState(undoEdit.getPreState());
				//向き反転
				shpPolyline.reversePolyline();
			}
			else {
				//誤差件数を処理
				boolean isHideList =
					AppOpt.hide(consecutiveChecked++);
				//追加情報
				checkInfoChecked.addInfo(
					"(" + consecutiveChecked + ") "
					+ fileName
					+ " ポリゴン"
					+ (area2D == 0
						? "の面積がゼロ"
						: (nestLevel % 2 == 0
							? "が左回り(内周)"
							: "が右回り(外周）")),
					isHideList ? null : shpPolyline, 
					isHideList ? null : p3d);
			}
		}
	}

	/*
	 * 内周をカウントする
	 */
	private int processHole(
		SHPData shpData, CheckInfo checkInfoChecked) {

		//ファイル名
		String fileName = shpData.getFileName();

		//処理中メッセージ
		measureString1 = "ポリゴンの左回り(内周)";
		// Unlike countRotate, this scans every element of every record flat, without the nesting
		// tree.
		measureCountAll = 0;

		//レコードデータ配列
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		if (recordArray == null) {
			return 0;
		}

		//カウント初期化
		consecutiveChecked = 0;
		// consecutiveConfirm is cleared even though this check never uses it.
		consecutiveConfirm = 0;

		measureCountAll = recordArray.length;

		// Every ring with area >= 0 is counted, including single outer rings and zero-area rings.
		for (int i=0; i<recordArray.length; ++i) {
			//処理中カウント
			measureCountCurrent = i;

			//要素配列
			SHPElem[] shpElemArray =
				recordArray[i].getShpElemsAlive();
			//要素配列がないレコードは対象外
			if (shpElemArray == null) {
				continue;
			}
			for (int j=0; j<shpElemArray.length; ++j) {
				// Each element is assumed to be an SHPPolyline; the cast fails otherwise.
				SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[j];
				//向きのチェック
				double area2D = shpPolyline.getArea2D();
				//左回り(内周)の場合
				if (area2D >= 0) {

					//先頭座標
					Point3d p3d = shpPolyline.getFirstPoint();

					//誤差件数を処理
					boolean isHideList =
						AppOpt.hide(consecutiveChecked++);
					checkInfoChecked.addInfo(
						"(" + consecutiveChecked + ") "
						+ fileName
						+ " ポリゴン"
						+ (area2D == 0 ? "の面積がゼロ" : "が左回り(内周)"),
						isHideList ? null : shpPolyline, 
						isHideList ? null : p3d);
				}
			}
		}
		// The total is the number of non-negative-area rings across the whole file.
		return consecutiveChecked;
	}

	/*
	 * 始点と終点が一致するかチェックする
	 */
	private int countTerm(
		SHPData shpData,
		boolean isConnectTerm,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		//ファイル名
		String fileName = shpData.getFileName();

		//処理中メッセージ
		measureString1 = "ポリゴンの始終点座標一致";
		// Progress fields are reset the same way as in countRotate.
		measureCountAll = 0;

		//レコードデータ配列
		SHPRecord[] recordArray =
			shpData.getRecordArrayAlive();
		if (recordArray == null) {
			return 0;
		}

		//カウント初期化
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		measureCountAll = recordArray.length;

		// Each record is checked ring by ring, and the counter matching the mode is returned.
		for (int i=0; i<recordArray.length; ++i) {
			//処理中カウント
			measureCountCurrent = i;

			//レコード単位でチェック
			checkRecordTerm(
				recordArray[i],
				isConnectTerm,
				fileName,
				checkInfoChecked,
				checkInfoConfirm,
				geoStateEdit);
		}
		if (isConnectTerm) {
			return consecutiveConfirm;
		}
		else {
			return consecutiveChecked;
		}
	}

	/*
	 * SHPレコードを処理
	 */
	private void checkRecordTerm(
		SHPRecord shpRecord,
		boolean isConnectTerm,
		String fileName,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit) {

		//要素配列
		SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();
		//要素配列がないレコードは対象外
		if (shpElemArray == null) {
			// Records without live elements are skipped.
			return;
		}
		for (int i=0; i<shpElemArray.length; ++i) {

			//polyline
			SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[i];

			//頂点数=線分数+1
			int npoint = shpPolyline.getCount();
			// A ring needs at least two vertices to have distinct first and last points.
			if (npoint < 2) {
				//頂点が2未満のものは対象外
				continue;
			}
			//座標配列
			double[] x = shpPolyline.getX();
			// Exact equality is tested first, so only rings whose ends differ at all reach the
			// repair or report step.
			double[] y = shpPolyline.getY();
			//始点と終点が完全に一致するかチェック
			if (x[0] == x[npoint-1] && y[0] == y[npoint-1]) {
				//閉じているので問題ない
				continue;
			}
			//標高配列
			double[] z = shpPolyline.getZ();

			//中間座標
			Point3d p3dCenter =
				new Point3d(
					(x[0] + x[npoint-1]) / 2,
					(y[0] + y[npoint-1]) / 2,
					(z[0] + z[npoint-1]) / 2
				);
			//結んでいる線分の長さ
			double dx = x[npoint-1] - x[0];
			// moveWidth is the 2D gap between the ends. Example: start (0,0) and end (3,4) give
			// 5.0, with the marker at midpoint (1.5,2).
			double dy = y[npoint-1] - y[0];
			double moveWidth = Math.sqrt(dx * dx + dy * dy);

			// In join mode the confirm counter rises once per open ring, whichever repair branch
			// runs.
			if (isConnectTerm) {
				boolean isHideList =
					AppOpt.hide(consecutiveConfirm++);
				// Ends that differ but that Geom2d.isSame treats as the same point are closed by
				// snapping the last vertex. Other gaps get a new closing vertex.
				if (Geom2d.isSame(x[0], y[0], x[npoint-1], y[npoint-1])) {
					//終点を始点に移動
					checkInfoConfirm.addInfo(
						"(" + consecutiveConfirm + ") "
						+ fileName
						+ " 終点を始点位置に移動"
						+ " 移動距離=" + moveWidth,
						isHideList ? null : shpPolyline, 
						isHideList ? null : p3dCenter);
					//Undo処理
					shpPolyline.storeState(geoStateEdit.getPreState());
					// The last vertex takes the start's x, y and z, so the vertex count stays the
					// same.
					shpPolyline.setXYZ(
						npoint - 1, x[0], y[0], z[0]);
				}
				else {
					//始点と終点を結ぶセグメントを追加
					checkInfoConfirm.addInfo(
						"(" + consecutiveConfirm + ") "
						+ fileName
						+ " 終点と始点を結ぶ線分を追加"
						+ " 長さ=" + moveWidth,
						isHideList ? null : shpPolyline, 
						isHideList ? null : p3dCenter);
					//Undo処理
					shpPolyline.storeState(geoStateEdit.getPreState());
					// Inserting at index npoint appends a copy of the start point, adding one
					// vertex and one closing segment.
					shpPolyline.addPoint(npoint, x[0], y[0], z[0]);
				}
			}
			else {
				// In check-only mode each open ring is reported with its gap length and never
				// modified.
				boolean isHideList =
					AppOpt.hide(consecutiveChecked++);
				checkInfoChecked.addInfo(
					"(" + consecutiveChecked + ") "
					+ fileName
					+ " 始点と終点の座標が不一致"
					+ " 距離=" + moveWidth,
					isHideList ? null : shpPolyline, 
					isHideList ? null : p3dCenter);
			}
		}
	}
}
