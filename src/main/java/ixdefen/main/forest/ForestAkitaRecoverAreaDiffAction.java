/*
 * Copies a fixed set of attribute columns from old forest sub-compartment polygons onto new ones,
 * but only for new polygons whose interior point lies in a cadastral polygon whose COLOR field is
 * "blue" or "red". actionPerformed checks the loaded shapes and the dialog choices, then spawn
 * runs runWithCursor on a new thread, which wraps execute with a wait cursor, a monitor and
 * out-of-memory handling. execute builds an undo edit and passes it through processDatas,
 * processData and processRecord down to applyAttributes, then publishes the result panels and
 * registers the edit. Lookups go through RectChecker indexes built from the bounding boxes of
 * alive records. For each matching new record, the old record with the largest intersection area
 * supplies the values, or the columns are cleared when no old record overlaps.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 旧小班から新小班への属性コピーの処理クラス
 */
public class ForestAkitaRecoverAreaDiffAction extends MeasurableAction {
	static final String MENU_NAME = "旧小班から新小班への属性コピー"; // メニュー文字列
	private static final int RECTANGLE_PER_TILE = 30; // 矩形検索用、タイルあたりの矩形の個数

	// 地析データ・フィールド名
	private static final String NAME_CHISEKI_COLOR = "COLOR"; // 地析データの、レコードの状態のフィールド名
	/**
	 * Only these two values trigger the copy; compareTo is case-sensitive, so "Blue" or "RED"
	 * leaves the record unchanged.
	 */
	private static final String COLOR_BLUE = "blue";
	private static final String COLOR_RED = "red";

	// 小班データ・フィールド数
	private static final int FIELD_NUMBER_SHOUHAN = 116;
	private static final String NAME_SHOUHAN_KEIKAKUKU = "計画区"; // 小班データの、計画区のフィールド名
	/**
	 * Added to every entry of COLUMN_INIT and COLUMN_TERM, so the first range 1..3 becomes columns
	 * 9..11 inclusive.
	 */
	private static final int COLUMN_OFFSET = 8;
	// コピー対象フィールド範囲の開始番号（COLUMN_OFFSETからの相対）
	private static final int[] COLUMN_INIT = new int[] {
		1,
		8,
		10,
		17,
		23,
		30,
		42,
		89
	};
	// コピー対象フィールド範囲の終了番号（COLUMN_OFFSETからの相対、終了番号を含む）
	private static final int[] COLUMN_TERM = new int[] {
		3,
		8,
		11,
		17,
		28,
		40,
		86,
		106
	};

	private AppMediator appMediator;
	/**
	 * Created lazily on first use and then kept, so later invocations only refresh its file list.
	 */
	private ForestAkitaRecoverAreaDiffDialog forestAkitaRecoverAreaDiffDialog;
	private int consecutiveChecked; // 検出番号（連番）：黄色（排除点）
	/**
	 * Reset to 0 in processDatas at each run; applyAttributes increments it before adding an
	 * entry, so confirm numbers start at 1.
	 */
	private int consecutiveConfirm; // 検出番号（連番）：橙色（座標確認用）

	/**
	 * 新小班と旧小班、地析データに対するコンストラクタ
	 * @param appMediator 中間連絡人
	 */
	public ForestAkitaRecoverAreaDiffAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/*
	 * メインルーチン
	 */
	public void actionPerformed(ActionEvent e) {
		int i;

		// 経過時間計測開始
		super.measureInitialize();

		SHPData shpDatas[] = appMediator.getShpDataArray(false);
		if (shpDatas == null) {
        	appMediator.showWarningDialog(
				MENU_NAME, "シェープデータがありません");
        	return;
		}
		// Three files are needed because the dialog picks a new, an old and a cadastral file from
		// this same array.
		if (shpDatas.length < 3) {
        	appMediator.showWarningDialog(
				MENU_NAME, "新小班と旧小班、地籍のシェープファイルが必要です");
        	return;
		}

		// The dialog receives these names in array order and returns indexes back into shpDatas.
		String fileNames[] = new String[shpDatas.length];
		for (i = 0; i < shpDatas.length; i++) {
			fileNames[i] = shpDatas[i].getFileName();
		}

        // 報告パネルの表示
        appMediator.popReportPanel();

        // ダイアログの生成、ファイル名の設定、ダイアログの表示
		LandFrame landFrame = appMediator.getLandFrame();
		if (forestAkitaRecoverAreaDiffDialog == null) {
			forestAkitaRecoverAreaDiffDialog = new ForestAkitaRecoverAreaDiffDialog(
					MENU_NAME, appMediator, landFrame);
			forestAkitaRecoverAreaDiffDialog.initialize(fileNames);
			forestAkitaRecoverAreaDiffDialog.pack();
			forestAkitaRecoverAreaDiffDialog.setLocationToCenter(landFrame);
		}
		else {
			forestAkitaRecoverAreaDiffDialog.initialize(fileNames); // エントリを更新
		}
		forestAkitaRecoverAreaDiffDialog.show();
		// OKの場合のみ処理開始、Cancelの場合は処理しない
		if (forestAkitaRecoverAreaDiffDialog.isOK() == false) {
			return;
		}

		// ダイアログパラメーターの取得
		// 新小班の取得
		int indexShouhanNew[] = forestAkitaRecoverAreaDiffDialog.getIndexShouhanNew();
		// Several new files may be chosen; each is processed in turn against the single old file
		// and the single cadastral file.
		SHPData shpDataShouhanNew[] = new SHPData[indexShouhanNew.length];
		for (i = 0; i < indexShouhanNew.length; i++) {
			shpDataShouhanNew[i] = shpDatas[indexShouhanNew[i]];
		}
		// 旧小班の取得
		int indexShouhanOld = forestAkitaRecoverAreaDiffDialog.getIndexShouhanOld();
		SHPData shpDataShouhanOld = shpDatas[indexShouhanOld];
		// 地析の取得
		int indexChiseki = forestAkitaRecoverAreaDiffDialog.getIndexChiseki();
		SHPData shpDataChiseki = shpDatas[indexChiseki];

		// 地析データのチェック
		if (shpDataChiseki.getDbfData().hasFieldName(NAME_CHISEKI_COLOR) == false) { // フィールドが無い場合
			appMediator.showWarningDialog(MENU_NAME,
				shpDataChiseki.getFileName() + "にはフィールド[" + NAME_CHISEKI_COLOR + "]がありません");
			return;
		}

		// 新小班データのチェック
		for (i = 0; i < shpDataShouhanNew.length; i++) {
			// 計画区（フィールド）の有無チェック
			if (shpDataShouhanNew[i].getDbfData().hasFieldName(NAME_SHOUHAN_KEIKAKUKU) == false) { // フィールドが無い場合
				appMediator.showWarningDialog(MENU_NAME,
					shpDataShouhanNew[i].getFileName() + "にはフィールド[" + NAME_SHOUHAN_KEIKAKUKU + "]がありません");
				return;
			}
			// フィールド数のチェック
			String fieldNames[] = shpDataShouhanNew[i].getDbfData().getFieldNames();
			// Only the field count is checked, not the names, since the copy works by column
			// index.
			if (fieldNames.length < FIELD_NUMBER_SHOUHAN) {	// フィールド数116よりも少ない場合
				appMediator.showWarningDialog(MENU_NAME,
					shpDataShouhanNew[i].getFileName() +
						"にはフィールド数=" + fieldNames.length + "は" + FIELD_NUMBER_SHOUHAN + "より少ないです");
				return;
			}
		}

		// 旧小班データのチェック
		// 計画区（フィールド）の有無チェック
		if (shpDataShouhanOld.getDbfData().hasFieldName(NAME_SHOUHAN_KEIKAKUKU) == false) { // フィールドが無い場合
			appMediator.showWarningDialog(MENU_NAME,
				shpDataShouhanOld.getFileName() + "にはフィールド[" + NAME_SHOUHAN_KEIKAKUKU + "]がありません");
			return;
		}
		// フィールド数のチェック
		String fieldNames[] = shpDataShouhanOld.getDbfData().getFieldNames();
		if (fieldNames.length < FIELD_NUMBER_SHOUHAN) {	// フィールド数116よりも少ない場合
			appMediator.showWarningDialog(MENU_NAME,
				shpDataShouhanOld.getFileName() +
					"にはフィールド数=" + fieldNames.length + "は" + FIELD_NUMBER_SHOUHAN + "より少ないです");
			return;
		}

		// ステータスバーのクリア
		appMediator.messageToStatusbar(null);

		// 処理開始
		spawn(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);

		return;
	}

	/**
	 * 処理をスレッド経由で起動する
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 * @param shpDataChiseki 地析
	 */
	private void spawn(final SHPData shpDataShouhanNew[], final SHPData shpDataShouhanOld, final SHPData shpDataChiseki) {
	    Runnable runnable = new Runnable() {
	        public void run() {
	        	runWithCursor(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
	        }
	    };
	    Thread t = new Thread(runnable);
	    t.start();
	}

	/**
	 * モニタを起動し、処理を呼び出す
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 * @param shpDataChiseki 地析
	 */
	private void runWithCursor(SHPData shpDataShouhanNew[], SHPData shpDataShouhanOld, SHPData shpDataChiseki) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved here and restored in finally, so the wait cursor is cleared
		// even when execute throws.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The monitor is given this action; the inherited measure fields set during processing are
        // what track progress and cancellation.
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame()); // 処理のモニター

        try {
			// 呼び出し
			execute(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
		} catch (java.lang.OutOfMemoryError err) {
			// Out-of-memory is reported in the report panel and a dialog; other throwables still
			// pass through the finally block.
			err.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);	// 改行
			// ダイアログ表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so that completion is flagged for the measure state whether execute
			// ended normally or not.
			measureProcessDone = true; // 処理終了
		}
	}

	/**
	 * 主要部分の処理
	 * @param shpDataShouhanNew 新小班
	 * @param shpDataShouhanOld 旧小班
	 * @param shpDataChiseki 地析
	 */
	private void execute(SHPData shpDataShouhanNew[], SHPData shpDataShouhanOld,
		SHPData shpDataChiseki) {

		// パフォーマンス計測開始
		Performance performance = new Performance();

		// 報告画面レポーターの取得
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkedInfo = new CheckInfo(1000); // 黄色（排除点）
		CheckInfo confirmInfo = new CheckInfo(1000); // 橙色（座標確認用）

		// オフセット座標の取得
		Vector3d offsetVector = appMediator.getOffsetVector();

		// 入力Undo/Redoエディットの設定
		GeoStateInfo geoInfo = new GeoStateInfo(offsetVector);
		// applyAttributes stores each record's state in this edit's pre-state before changing it;
		// end() is called after processing and the edit is registered only if not empty.
		GeoStateEdit edit = new GeoStateEdit(geoInfo, MENU_NAME);

		// 処理
		processDatas(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki, checkedInfo, confirmInfo, edit);

		// On cancel the panels are left alone, but the edit is still ended and registered below,
		// so changes made before cancelling stay undoable.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else {
			// 重複点パネルの生成と表示
			appMediator.setCheckInfoChecked2(null); // 重複点をリセット
			appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);// 排除点（黄色）
			appMediator.setCheckInfoConfirm(confirmInfo); // 目視確認（橙色）
			// 排除点（黄色）があればそちらをアクティブ化,数がゼロの場合目視確認を表示
			if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
			else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		// シェープファイルテーブルパネルの更新
		appMediator.updateShpFileTablePanel();
		// 選択状態、編集回数の更新
		appMediator.updateEditStatus();

		// 入力Undo/Redoエディットの実行
		edit.end();
		if (edit.isEmpty() == false) {
			appMediator.addUndoableEdit(edit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		// パフォーマンス計測、報告
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();

		return;
	}

	/*
	 * 旧小班と地析に対し、新小班を処理する
	 */
	private void processDatas(SHPData shpDataShouhanNew[], SHPData shpDataShouhanOld, SHPData shpDataChiseki,
		 CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		int i;
		
		// createRectChecker shows a warning and returns null when a file has no alive records,
		// which ends processing of every new file; execute still finishes its reporting.
		RectChecker rectCheckerShouhanOld = createRectChecker(shpDataShouhanOld);
		if (rectCheckerShouhanOld == null) {
			return;
		}

		RectChecker rectCheckerChiseki = createRectChecker(shpDataChiseki);
		if (rectCheckerChiseki == null) {
			return;
		}

		// 検出番号（連番）の初期化
		consecutiveChecked = 0; // 黄色（排除点）の検出番号（連番）
		consecutiveConfirm = 0; // 橙色（座標確認用）の検出番号（連番）

		// 処理
		for (i = 0; i < shpDataShouhanNew.length; i++) {
			processData(shpDataShouhanNew[i], rectCheckerShouhanOld, rectCheckerChiseki, checkedInfo, confirmInfo, edit);
		}

		return;
	}

	/*
	 * 旧小班と地析に対し、新小班を処理する
	 */
	private void processData(SHPData shpData, RectChecker rectCheckerShouhanOld, RectChecker rectCheckerChiseki,
		 CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		int i;
		
		// 有効なレコードの配列を取得（インデックス順）
		SHPRecord shpRecords[] = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}

		// Progress is per file: the name and total are replaced for each new file, so the count
		// restarts from zero.
		measureString0 = shpData.getFileName();
		measureCountAll = shpRecords.length;

		// レコードの処理
		for (i = 0; i < shpRecords.length; i++) {
			// Set before the record is processed, so it counts records already finished.
			measureCountCurrent = i;
			processRecord(shpRecords[i], rectCheckerShouhanOld, rectCheckerChiseki, checkedInfo, confirmInfo, edit);
			if (measureCanceled) {
				break;
			}
		}

		return;
	}

	/**
	 * 新小班について、内部点を含む地析の色がblueまたはredの場合、重なり面積最大の旧小班の属性値をコピーする
	 * 地析が無い場合、またはそれ以外の色の地析の場合、何もしない
	 * 重なる旧小班が無い場合、対象フィールドの値を消去する
	 * @param shpRecord 新小班レコード
	 * @param rectCheckerShouhanOld 旧小班用の矩形検索
	 * @param rectCheckerChiseki 地析用の矩形検索
	 * @param checkedInfo 重複点排除パネルへの追加リスト
	 * @param confirmInfo 目視確認パネルへの追加リスト
	 * @param edit Undo/Redo編集
	 */
	private void processRecord(SHPRecord shpRecord, RectChecker rectCheckerShouhanOld, RectChecker rectCheckerChiseki,
		 CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		int i;

		SHPRecord shpRecordChiseki = null;
		// 地析の存在チェック
		Point3d centerPoint = shpRecord.getInsidePoint(); // 内部点
		ArrayList rectangle2sChisekis = new ArrayList(10); // 地析用
		int hitChisekis = rectCheckerChiseki.getRectByPoint(centerPoint.x, centerPoint.y, rectangle2sChisekis);
		for (i = 0; i < hitChisekis; i++) {
			SHPRecord shpRecordChisekiTemp = (SHPRecord)(((Rect2s)rectangle2sChisekis.get(i)).getSource());
			// 範囲内判定
			if (shpRecordChisekiTemp.isInsideAngle(centerPoint.x, centerPoint.y, true)) {
				shpRecordChiseki = shpRecordChisekiTemp;
				break;
			}
		}
		if (shpRecordChiseki == null) { // 地析が無い場合
			return;
		}

		// 地析の判定
		String color = shpRecordChiseki.getAttributeString(NAME_CHISEKI_COLOR);
		// A null or empty color means no copy, and the record is not stored in the edit.
		if (color == null || color.length() == 0) {
			return;
		}
		if (color.compareTo(COLOR_BLUE) == 0 || color.compareTo(COLOR_RED) == 0) { // blueまたはredの場合
			applyAttributes(shpRecord, centerPoint, rectCheckerShouhanOld, checkedInfo, confirmInfo, edit);
		}
	}

	private void applyAttributes(SHPRecord shpRecord, Point3d centerPoint, RectChecker rectCheckerShouhanOld,
		 CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		// 重なり面積最大の旧小班の取得
		// 新小班と旧小班に重なりが無い場合、対象フィールドの値を消去する
		double areaUnionMax = Double.NEGATIVE_INFINITY; // 重なり面積最大
		PolygonOutside shpRecordOutsides[] = null;
		SHPRecord shpRecordShouhanOldMax = null; // 旧小班
		ArrayList rectangle2sShouhanOlds = new ArrayList(10); // 旧小班用
		// Candidates come from bounding-box overlap; the exact polygon intersection below filters
		// them, and the new record's outline is built once, only if there is at least one
		// candidate.
		int hitShouhanOlds = rectCheckerShouhanOld.getRectByRectangle(shpRecord.getBoundingBox(), rectangle2sShouhanOlds);
		for (int j = 0; j < hitShouhanOlds; j++) {
			SHPRecord shpRecordShouhanOldTemp = (SHPRecord)(((Rect2s)rectangle2sShouhanOlds.get(j)).getSource());
			// 重なりの判定
			if (shpRecordOutsides == null) {
				shpRecordOutsides = shpRecord.createPolygonOutside();
			}
			PolygonOutside shpRecordOutsideTemp[] = shpRecordShouhanOldTemp.createPolygonOutside();
			Polyline3d logicals[] = PolygonAreaUtil.getIntersection(shpRecordOutsides, shpRecordOutsideTemp);
			// A null or empty intersection is skipped; if every candidate is skipped, the max
			// stays null and the clearing branch runs.
			if (logicals == null || logicals.length == 0) {	// 重なりが無い場合
				continue;
			}
			double areaLogicals = 0.; // 新小班と旧小班の重なり面積
			for (int k = 0; k < logicals.length; k++) {
				areaLogicals += logicals[k].getArea2D();
			}
			if (areaLogicals > areaUnionMax) {	// 面積最大の場合
				areaUnionMax = areaLogicals;
				shpRecordShouhanOldMax = shpRecordShouhanOldTemp;
			}
		}

		int conts = 0;
		// 旧小班からの属性値のコピー
		shpRecord.storeState(edit.getPreState()); // Undo/Redo作成のためのレコードの状態保存

		int startColumn, endColumn;
		String str = "";
		if (shpRecordShouhanOldMax != null) { // 対応する旧小班有り
			str = " 対応する旧小班あり";
			for (int j = 0; j < COLUMN_INIT.length; j++) { // 各フィールド番号の処理
				startColumn = COLUMN_OFFSET + COLUMN_INIT[j];
				endColumn = COLUMN_OFFSET + COLUMN_TERM[j];
				for (int k = startColumn; k <= endColumn; k++) {
					String fromStr = shpRecord.getAttributeString(k);
					String toStr = shpRecordShouhanOldMax.getAttributeString(k);
					// Only differing values are written, so conts counts real changes; a null from
					// the old record is written as is.
					if (StringUtil.isSameString(fromStr, toStr) == false) { // 等しくない場合
						shpRecord.setAttributeMisc(k, toStr, landReport);
						conts++;
					}
				}
			}
		}
		else {	// 対応する旧小班なし
			str = " 対応する旧小班なし";
			for (int j = 0; j < COLUMN_INIT.length; j++) { // 各フィールド番号の処理
				startColumn = COLUMN_OFFSET + COLUMN_INIT[j];
				endColumn = COLUMN_OFFSET + COLUMN_TERM[j];
				for (int k = startColumn; k <= endColumn; k++) {
					String fromStr = shpRecord.getAttributeString(k);
					// Clearing writes null only into non-empty columns, so a record whose columns
					// are already empty gives conts 0 and no confirm entry.
					if (fromStr != null && fromStr.length() > 0) { // 空白以外の場合
						shpRecord.setAttributeMisc(k, null, landReport);
						conts++;
					}
				}
			}
		}

		if (conts > 0) {
			// AppOpt.hide receives the number before the increment, while addInfo below receives
			// the incremented number.
			boolean hide = AppOpt.hide(consecutiveConfirm++);
			// 内部点を座標情報にする
			String message = shpRecord.getFileName() + str +
				" 値が変化したフィールド数=" + conts + SHPApplicationUtil.getInfoString(shpRecord, hide);
			// 目視確認（橙色）
			confirmInfo.addInfo(consecutiveConfirm, message,
				shpRecord.getFirstAliveElem(), centerPoint);
		}

		return;
	}

	/*
	 * 矩形検索ツリーのビルド
	 */
	private RectChecker createRectChecker(SHPData shpData) {
		Rect2d rect2;
		int i;

		// 有効なレコードの配列を取得（インデックス順）
		SHPRecord shpRecords[] = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
        	appMediator.showWarningDialog(
				MENU_NAME, shpData.getFileName() + "のポリゴンがありません");
        	return null;
		}

		RectChecker rectChecker;
		// スキャン用矩形検索の初期化、ファイルの範囲から大きさを設定する
		rect2 = (Rect2d)shpData.getFileRect().clone();
		rectChecker = new RectChecker(rect2, shpRecords.length, RECTANGLE_PER_TILE);

		// ユーティリティに加える
		for (i = 0; i < shpRecords.length; i++) {
			rect2 = shpRecords[i].getBoundingBox();
			// Each record is stored as the source of its rectangle; processRecord and
			// applyAttributes cast getSource() back to SHPRecord.
			rectChecker.addRect(rect2.minX, rect2.minY, rect2.maxX, rect2.maxY, shpRecords[i]);
		}

		return rectChecker;
	}
}
