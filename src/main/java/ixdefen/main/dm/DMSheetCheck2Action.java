/*
 * Checks how lines join across the shared edges of adjacent DM map sheets, and can repair the
 * joins. actionPerformed shows an options dialog and then starts a worker thread, which runs
 * process0, doCheck, checkAll, checkPairs and checkSheetPair, and reaches checkOutside for check
 * type A. Each check type is run over every pair of adjacent sheets, in both directions. For each
 * directed pair, a per-class-code NetWork is built over both sheets to decide which points are
 * line terminals. Findings go to two CheckInfo buffers: one for listed items and one for automatic
 * corrections. Geometry changes are collected in a single GeoStateEdit, which is then registered
 * for undo.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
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
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 図郭チェック2
 * 隣接する図郭間の接合をチェックする
 */
public class DMSheetCheck2Action extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title, the report prefix, the progress monitor title and the undo edit
	 * name.
	 */
	public static final String MENU_NAME = "図郭チェック2";

	// チェック種別
	private static final int CHECK_TYPE_0_OUTSIDE = 0; // 端点が図郭の外側にある
	private static final int CHECK_TYPE_1_BOTH_ON = 1; // 両端点とも図郭線上にある
	private static final int CHECK_TYPE_2_ONE_ON  = 2; // 片方の端点が図郭線上にある
	private static final int CHECK_TYPE_3_BOTH_OUT = 3; // 両端点とも図郭線上にない

	// ネットワークの区画粒度
	private static final int POINT_PER_TILE = 30;

	/**
	 * Source of the DM sheet list, frame, report, offset vector and undo registration used
	 * throughout the check.
	 */
	private AppMediator appMediator;

	/**
	 * Created lazily on first use and reused afterwards; the worker thread reads its options
	 * (targets, distances, listing mode, figure-99 filter) while the check runs.
	 */
	private DMSheetCheck2Dialog dmSheetCheck2Dialog;

	// 連番
	private int consecutiveChecked;
	/**
	 * Both counters are reset at the start of each checkPairs call, so numbering restarts for
	 * every check type; consecutiveChecked numbers listed entries and consecutiveConfirm numbers
	 * automatic corrections.
	 */
	private int consecutiveConfirm;

	/**
	* コンストラクタ
	*/
	public DMSheetCheck2Action(AppMediator appMediator) {
		super("図郭チェック2...");
		this.appMediator = appMediator;
	}

	String getMenuName() {
		return MENU_NAME;
	}

	/**
	 * 図郭チェック2ダイアログの初期化
	 * @param file 入力ファイルを初期設定する
	 */
	boolean initializeDialog(File file, Reportable parent) {
		// Returns false and only writes a warning when there is no DM list or it holds fewer than
		// two sheets, because a join check needs at least one pair.
		LandReport landReport = appMediator.getLandReport();

		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if (dmMediatorListForCheck == null) {
			landReport.report(Reportable.WARNING, "[" + MENU_NAME +  "] DMデータがありません");
			return false;
		}
		int size = dmMediatorListForCheck.size();
		if ((dmMediatorListForCheck == null) || (dmMediatorListForCheck.size() < 2)) {
			landReport.report(Reportable.WARNING, "[" + MENU_NAME +  "] DMデータが2面以上必要です");
			return false;
		}
		// コードごとの個数
		int[] classCodeHidden = new int[10000];
		// Both arrays are indexed directly by class code, so only codes 0 to 9999 fit;
		// countClassCode adds into them across all sheets, starting from the zeros of a new array.
		int[] classCodeAll  = new int[10000];
		countClassCode(classCodeHidden, classCodeAll);

		boolean extendDm = appMediator.isExtendDm();

		// On first use the dialog is built with the given file; later calls refresh the counts and
		// reload its settings from the file through updateIni.
		if (dmSheetCheck2Dialog == null) {
			LandFrame landFrame = appMediator.getLandFrame();
			dmSheetCheck2Dialog = new DMSheetCheck2Dialog(MENU_NAME, classCodeHidden, classCodeAll, extendDm, file, landFrame, appMediator);
			dmSheetCheck2Dialog.initialize(size, classCodeHidden, classCodeAll, extendDm);
			dmSheetCheck2Dialog.pack();
			dmSheetCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmSheetCheck2Dialog.initialize(size, classCodeHidden, classCodeAll, extendDm);
			dmSheetCheck2Dialog.updateIni(true, file);
		}
		return true;
	}

	/**
	 * 図郭チェック2
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		super.measureInitialize(); // 計測用項目初期化

		// Unlike initializeDialog, this accepts a single sheet; the dialog still opens, but
		// checkPairs then returns without comparing anything.
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if ((dmMediatorListForCheck == null) || (dmMediatorListForCheck.size() <= 0)) {
			OkHelpDialog.showDialog(MENU_NAME, "チェック対象のDMデータがありません", "DMSheetCheck2Dialog", appMediator.getLandFrame());
			return;
		}
		int size = dmMediatorListForCheck.size();
		// コードごとの個数
		int[] classCodeHidden = new int[10000];
		int[] classCodeAll  = new int[10000];
		countClassCode(classCodeHidden, classCodeAll);

		appMediator.popReportPanel(); // レポートパネルを表示
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmSheetCheck2Dialog == null) {
			dmSheetCheck2Dialog = new DMSheetCheck2Dialog(MENU_NAME, classCodeHidden, classCodeAll, extendDm, null, landFrame, appMediator);
			dmSheetCheck2Dialog.initialize(size, classCodeHidden, classCodeAll, extendDm);
			dmSheetCheck2Dialog.pack();
			dmSheetCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmSheetCheck2Dialog.initialize(size, classCodeHidden, classCodeAll, extendDm);
		}
		dmSheetCheck2Dialog.setVisible(true);

		// Nothing runs unless the dialog reports OK.
		if (!dmSheetCheck2Dialog.isOK()) {
			return;
		}
		appMediator.messageToStatusbar(null);

		// The check runs off the event thread, so the frame can still show the wait cursor and the
		// progress monitor.
		spawn();
	}

	/**
	 * プログレスモニターつきでスレッド実行
	 */
	private void spawn() {
		Runnable task = new Runnable() {
			public void run() {
				process0();
			}
		};
		// Each run gets its own thread; process0 restores the cursor when it ends.
		new Thread(task).start();
	}

	/**
	 * チェック実行
	 */
	void process0() {
		// The previous cursor is saved so that the finally block can restore it after success,
		// memory failure or any other error.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// The monitor is given this action, whose measureString0, measureCountAll and
			// measureCountCurrent fields are set by checkSheetPair as it loops.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());

			doCheck();

		} catch (OutOfMemoryError err) { // メモリ不足による実行不可
			// On memory exhaustion a collection is requested, and the failure is written to the
			// report and shown in a dialog; the return still passes through finally, so
			// measureProcessDone is set.
			System.gc();

			// エラーレポート 出力
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME +  "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			// ダイアログメッセージ
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;

		} finally {
			landFrame.setCursor(oldCursor);
			measureProcessDone = true;
		}
	}

	/**
	 * 図郭チェック2実行
	 */
	private void doCheck() {
		// Runs the whole check, binds the two result buffers to the mediator, opens the matching
		// list panel and registers a single undo step for all changes.
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME +  "開始...");
		appMediator.messageToStatusbar(MENU_NAME +  "開始...");

		// checkInfoChecked holds items that are only listed; checkInfoConfirm holds corrections
		// that were actually applied to geometry.
		CheckInfo checkInfoChecked = new CheckInfo(100);
		CheckInfo checkInfoConfirm = new CheckInfo(100);

		// 座標オフセットの取得
		Vector3d offsetVector = appMediator.getOffsetVector();

		//　アンドゥバッファ
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// One edit gathers the prior state of every line that is moved, split or added during this
		// run, so the whole run undoes as one step.
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// チェック実行
		checkAll(checkInfoChecked, checkInfoConfirm, geoStateEdit);

		// チェック情報のバインド 既存要素のクリア
		appMediator.setCheckInfoChecked2(null);
		// The second checked list is cleared and the new results replace the first checked list
		// and the confirm list.
		appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		// 自動対処があれば再描画
		if (checkInfoConfirm.size() > 0) {
			// Redraws only when corrections were made, since a listing-only run leaves the
			// geometry unchanged.
			appMediator.updateDraw();
		}

		// エラーレポート 出力
		landReport.report(Reportable.REPORT, MENU_NAME +  "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME +  "終了");

		// チェック結果があれば座標リストパネルを表示 確認優先
		if (checkInfoConfirm.size() > 0) {
			// When both lists have entries, the confirm list is opened in preference to the
			// checked list.
			appMediator.popCoordListPanelConfirm();
		} else if (checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		// 変更があればアンドゥ登録
		if ((geoStateEdit != null) && (!geoStateEdit.isEmpty())) {
			// The edit is closed before it is registered; an empty edit is skipped, so a run
			// without corrections adds no undo step.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		appMediator.showReportLastRow();
	}

	/**
	 *  実行
	 */
	private void checkAll(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		appMediator.getLandReport();

		// コードごとの個数
		int[] classCodeHidden = new int[10000];
		int[] classCodeAll  = new int[10000];
		// Counts are taken again here so that "all codes" uses the current data of every sheet.
		countClassCode(classCodeHidden, classCodeAll);

		// チェック対象コード
		boolean[] codeTargets = new boolean[10000];
		// With "all codes", every code that has at least one polyline (hidden or not) is flagged;
		// otherwise the dialog fills the flags from the user's selection.
		if (dmSheetCheck2Dialog.isTargetAll0()) { // データのあるすべてのコード
			for (int i = 0; i < codeTargets.length; i++) {
				if ((classCodeHidden[i] > 0) || (classCodeAll[i] > 0)) {
					codeTargets[i] = true;
				}
			}
		} else { // コードリスト取得
			dmSheetCheck2Dialog.getSelectedCode(codeTargets);
		}

		// チェック種別ごとに実行
		if (dmSheetCheck2Dialog.isCheckOutside()) {
			// Types run in the fixed order A, B, C, D; each later type works on geometry already
			// changed by earlier ones, such as lines split by A.
			checkPairs(CHECK_TYPE_0_OUTSIDE, codeTargets, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		}
		if (dmSheetCheck2Dialog.isCheckBothOn()) {
			checkPairs(CHECK_TYPE_1_BOTH_ON, codeTargets, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		}
		if (dmSheetCheck2Dialog.isCheckOneOn()) {
			checkPairs(CHECK_TYPE_2_ONE_ON, codeTargets, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		}
		if (dmSheetCheck2Dialog.isCheckBothOut()) {
			checkPairs(CHECK_TYPE_3_BOTH_OUT, codeTargets, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		}
	}

	/**
	 * 隣接する図郭の2面づつチェック
	 * @param checkType チェック種別
	 * @param codeTargets チェック対象コード
	 * @param checkInfoChecked 確認事項を追加するバッファ
	 * @param checkInfoConfirm 自動対処情報を追加するバッファ
	 * @param geoStateEdit 移動などの変更情報を追加するバッファ
	 */
	private void checkPairs(int checkType, boolean[] codeTargets, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		appMediator.getLandReport();

		// Finds adjacent sheet pairs and calls checkSheetPair twice per pair, so that each sheet
		// in turn is the target whose lines may change, with the other as reference.
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if (dmMediatorListForCheck == null) {
			return; // ありえない
		}
		int size = dmMediatorListForCheck.size();
		// With fewer than two sheets there is no pair, so nothing is checked or reported.
		if (size < 2) {
			return; // ありえない
		}

		// 連続番号をクリア このメソッドの呼び出しごとにリセットする
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		// すべての図郭ペアの組み合わせのチェック
		for (int i = 0; i < size; i++) {
			// Each unordered pair (i, j>i) is visited once; adjacency needs exact equality of edge
			// coordinates and of the perpendicular extent, so sheets that touch only in part or
			// differ slightly are never compared.
			DMData map0 = ((DMMediator)(dmMediatorListForCheck.get(i))).getDmData();
			Rect2d rect0 = map0.getSheetRect();
			for (int j = i + 1; j < size; j++) {
				DMData map1 = ((DMMediator)(dmMediatorListForCheck.get(j))).getDmData();
				Rect2d rect1 = map1.getSheetRect();
				// The first matching edge test decides the relation. Position gives the target's
				// side: 2 north, 4 east, 6 south, 8 west. Example: rect0 y 0..100 and rect1 y
				// 100..200 with equal x ranges check map0's north side (2) against map1, then
				// map1's south side (6) against map0.
				if (rect0.maxY == rect1.minY) { // map0の北、map1の南
					if ((rect0.minX == rect1.minX) && (rect0.maxX == rect1.maxX)) { // 左右一致のときのみ比較し処理
						checkSheetPair(checkType, codeTargets, map0, map1, 2, checkInfoChecked, checkInfoConfirm, geoStateEdit);
						checkSheetPair(checkType, codeTargets, map1, map0, 6, checkInfoChecked, checkInfoConfirm, geoStateEdit);
					}
				} else if (rect0.maxX == rect1.minX) { // map0の東、map1の西
					if ((rect0.minY == rect1.minY) && (rect0.maxY == rect1.maxY)) { // 上下一致のときのみ比較し処理
						checkSheetPair(checkType, codeTargets, map0, map1, 4, checkInfoChecked, checkInfoConfirm, geoStateEdit);
						checkSheetPair(checkType, codeTargets, map1, map0, 8, checkInfoChecked, checkInfoConfirm, geoStateEdit);
					}
				} else if (rect0.minY == rect1.maxY) { // map0の南、map1の北
					if ((rect0.minX == rect1.minX) && (rect0.maxX == rect1.maxX)) { // 左右一致のときのみ比較し処理
						checkSheetPair(checkType, codeTargets, map0, map1, 6, checkInfoChecked, checkInfoConfirm, geoStateEdit);
						checkSheetPair(checkType, codeTargets, map1, map0, 2, checkInfoChecked, checkInfoConfirm, geoStateEdit);
					}
				} else if (rect0.minX == rect1.maxX) { // map0の西、map1の東
					if ((rect0.minY == rect1.minY) && (rect0.maxY == rect1.maxY)) { // 上下一致のときのみ比較し処理
						checkSheetPair(checkType, codeTargets, map0, map1, 8, checkInfoChecked, checkInfoConfirm, geoStateEdit);
						checkSheetPair(checkType, codeTargets, map1, map0, 4, checkInfoChecked, checkInfoConfirm, geoStateEdit);
					}
				}
			}
		}
	}

	/**
	 * 北図郭と南図郭チェックなど2枚の図郭のチェック
	 * @param checkType チェック種別
	 * @param codeTargets チェック対象コード
	 * @param map0 チェック対象の図郭
	 * @param map1 参照図郭
	 * @param position 相対位置 2=北 4=東 6=南 8=西
	 * @param checkInfoChecked 確認事項を追加するバッファ
	 * @param checkInfoConfirm 自動対処情報を追加するバッファ
	 * @param geoStateEdit アンドゥ用ステート変更バッファ
	 */
	private void checkSheetPair(int checkType, boolean[] codeTargets, DMData map0, DMData map1, int position, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {
		// Extracts candidate endpoints near the facing edges of the two sheets, then lists or
		// corrects unjoined ones (types B to D) or hands them to checkOutside (type A), and
		// reports the pair at the end.
		LandReport landReport = appMediator.getLandReport();

		// メッセージ作成
		String message;
		switch (checkType) {
		case CHECK_TYPE_0_OUTSIDE :
			message = "A 端点が図郭の外側にある";
			break;
		case CHECK_TYPE_1_BOTH_ON :
			message = "B 両端点とも図郭線上にある";
			break;
		case CHECK_TYPE_2_ONE_ON :
			message = "C 片方の端点が図郭線上にある";
			break;
		case CHECK_TYPE_3_BOTH_OUT :
			message = "D 両端点とも図郭線上にない";
			break;
		default :
			ErrorLog.println("DMSheetCheck2Action::process4 checkType=" + checkType);
			message = "";
		}
		message += " 対象 " + map0.getFileName();
		// The progress text names the target and reference sheets; the counters are reset here and
		// measureCountAll is set once the candidate points are known.
		measureString0 = message + " 参照" + map1.getFileName();
		measureString1 = null;
		measureCountAll = 0;
		measureCountCurrent = 0;

		Chk.wrt("DMSheetCheck2Action::process4 pass 1");
		String filename0;
		String filename1;
		int pos0; // 自線
		int pos1; // 他線
		// The position becomes edge angles for the target (pos0) and reference (pos1), which are
		// always opposite; for example, position 4 gives pos0 = 0 (east edge) and pos1 = 180 (west
		// edge). An unknown position logs and returns before any extraction.
		switch (position) {
		case 2 : // 自線が北
			pos0 = 90; // 北
			pos1 = 270; // 南
            break;
		case 4 : // 自線が東
			pos0 = 0; // 東
			pos1 = 180; // 西
            break;
		case 6 : // 自線が南
			pos0 = 270; // 南
			pos1 = 90; // 北
            break;
		case 8 : // 自線が西
			pos0 = 180; // 西
			pos1 = 0; // 東
            break;
		default :
			ErrorLog.println("DMSheetCheck2Action::process4 position=" + position);
			return;
		}
		filename0 = map0.getFileName(); // チェック対象
		filename1 = map1.getFileName(); // 参照図郭
		
 		// The point and polyline lists are read in parallel below: entry k of a point list is
 		// paired with entry k of the matching polyline list.
 		ArrayList pointList0 = new ArrayList(100);
		ArrayList pointList1 = new ArrayList(100);
		ArrayList polylineList0 = new ArrayList(100); // 自線
		ArrayList polylineList1 = new ArrayList(100);
 
		// A calls getNearSheetPoint with false on the target only; B calls getOnSheetPoint on both
		// facing edges; C uses getNearSheetPoint(true) on the target with getOnSheetPoint on the
		// reference; D uses getNearSheetPoint on both sides, true for the target and false for the
		// reference.
		switch (checkType) {
		case CHECK_TYPE_0_OUTSIDE : // 自線で外側にあるもの
			map0.getNearSheetPoint(false, pos0, codeTargets, dmSheetCheck2Dialog.getDistanceSheet(), pointList0, polylineList0);
			break;
		case CHECK_TYPE_1_BOTH_ON : // 両端とも図郭上に一致
			map0.getOnSheetPoint(pos0, codeTargets, pointList0, polylineList0);
			map1.getOnSheetPoint(pos1, codeTargets, pointList1, polylineList1);
			break;
		case CHECK_TYPE_2_ONE_ON : // 片方だけ図郭一致
			map0.getNearSheetPoint(true, pos0, codeTargets, dmSheetCheck2Dialog.getDistanceSheet(), pointList0, polylineList0);
			map1.getOnSheetPoint(pos1, codeTargets, pointList1, polylineList1);
			break;
		case CHECK_TYPE_3_BOTH_OUT : // 両側とも図郭線から離れている
			{
				double distanceSheet = dmSheetCheck2Dialog.getDistanceSheet();
				map0.getNearSheetPoint(true, pos0, codeTargets, distanceSheet, pointList0, polylineList0);
				map1.getNearSheetPoint(false, pos1, codeTargets, distanceSheet, pointList1, polylineList1);
			}
            break;
		}
		Chk.wrt("DMSheetCheck2Action::process4 pass 2");

		int num0 = pointList0.size(); // 自線の抽出個数
		int num1 = pointList1.size(); // 参照線の抽出個数
		// Type A needs only target points; the other types return if either side is empty, before
		// any network is built and without the closing report.
		switch (checkType) {
		case CHECK_TYPE_0_OUTSIDE : // 自線で外側にあるもの
			if (num0 == 0) { // なし
				return;
			}
            break;
		default : // 対図郭のある場合
			if ((num0 == 0) || (num1 == 0)) { // なし
				return;
			}
		}
		Object[] pointArray0 = pointList0.toArray(); // 参照高速化のため
		Object[] pointArray1 = pointList1.toArray();

		//　接続範囲距離

		double distanceCoord;
		// Type A has no partner point, so its join distance is zero. The other types compare
		// squared distances with the squared dialog distance, so a 0.5 m setting becomes 0.25 and
		// no square root is needed per candidate.
		switch (checkType) {
		case CHECK_TYPE_0_OUTSIDE : // 自線で外側にあるもの
			distanceCoord = 0.0;
            break;
		default : // 対図郭のある場合
			distanceCoord = dmSheetCheck2Dialog.getDistancePoint();
		}
		double distanceCoord2 = distanceCoord * distanceCoord;

		// When true, findings are only listed; otherwise corrections are applied and recorded in
		// checkInfoConfirm.
		boolean listUpOnly = dmSheetCheck2Dialog.isProcessListup();

		// ネットワーク生成 分類
		Chk.wrt("DMSheetCheck2Action::process4 pass 3");
		// Networks are rebuilt for every directed pair and check type from the current geometry,
		// so changes made earlier in this run are taken into account.
		NetWork[] netWork2 = createNetWorkTwo(map0, map1);
		Chk.wrt("DMSheetCheck2Action::process4 pass 4");

		// 99を除外する設定の取得
		boolean useFigure99 = dmSheetCheck2Dialog.isIgnoreFigure99();

		// cntIndex counts reported mismatches for AppOpt.hide, which decides per entry whether
		// coordinates are masked in the text and whether the object and point are left null.
		int cntIndex = 0;
		// Progress runs over target points; measureCountCurrent is the index of the point being
		// processed.
		measureCountAll = num0; // 進捗
		for (int i = 0; i < num0; i++) {
			measureCountCurrent = i;

			Point3d point0 = (Point3d)pointArray0[i]; // 自線の点 最近接点を探す
			DMPolyline polyline = (DMPolyline)polylineList0.get(i); // 対象図郭 変更対象

			// Lines of figure kind 99 are skipped when the option is set; the same filter applies
			// to reference lines and to network building.
			if (useFigure99 && (polyline.getFigureKind() == 99)) {
				continue; // 99を除外
			}

			// 種別ごとに修正
			switch (checkType) {
			case CHECK_TYPE_0_OUTSIDE : // 自線で外側にあるもの
				// Type A has no partner search; checkOutside lists or splits the line on its own.
				checkOutside(point0, polyline, filename0, map1, position, listUpOnly, checkInfoChecked, checkInfoConfirm, geoStateEdit);
                break;
			default : // 他線との一致を検索
				// Only target points on a terminal of their class-code network are compared; if
				// the network or the entry for that code is missing, the point is compared anyway.
				// classCode indexes a 10000-slot array, so it must lie in 0 to 9999.
				int classCode = polyline.getClassCode(); // チェック対象のコード
				if ((netWork2 == null) || (netWork2[classCode] == null)
				  || (netWork2[classCode].isOnTerminalPoint(point0.x, point0.y))) { // 自線は端点上の点のみ対象
				} else {
					continue; // 自線の端点上にないので比較しない
				}

				// 参照図郭の点から最近接点を検索
				double minimum2 = Double.MAX_VALUE;
				Point3d nearestPoint1 = null;
				DMPolyline nearestPolyline = null;
				for (int j = 0; j < num1; j++) {
					Point3d point1 = (Point3d)pointArray1[j];
					DMPolyline polyline1 = (DMPolyline)polylineList1.get(j);

					if (useFigure99 && (polyline1.getFigureKind() == 99)) {
						continue; // 99を除外
					}					
					int classCode1 = polyline1.getClassCode();
					if (classCode1 == classCode) { // 同じコードのみ参照
						// Reference points must also lie on a terminal of the same code's network,
						// using the same rule for a missing network.
						if ((netWork2 == null) || (netWork2[classCode1] == null)
						|| (netWork2[classCode1].isOnTerminalPoint(point1.x, point1.y))) { // 参照線の端点上にある点のみ参照
						} else {
							continue; // 参照線の端点上にないので比較しない
						}

						// 座標比較 同一点は除外
						if (Geom2d.isSame(point0.x, point0.y, point1.x, point1.y)) { // 同一点 すでに一致
							Chk.wrt("DMSheetCheck2Action::process4 find same x y coord");
						} else {
							double dx = point1.x - point0.x;
							double dy = point1.y - point0.y;
							double dist2 = dx * dx + dy * dy;
							if ((dist2 <= distanceCoord2) && (dist2 < minimum2)) { // まず範囲にあること
								nearestPoint1 = point1;
								nearestPolyline = polyline1;
								minimum2 = dist2;
							}
						}
					}
				} // 参照点の最近接点

				// No reference endpoint within range means this target point is neither reported
				// nor corrected.
				if (nearestPoint1 == null) {
					continue;
				}

				polyline.getFigureKind();
				// The counter increases only for points that are reported, so masking follows the
				// order of findings.
				boolean hidePosition = AppOpt.hide(cntIndex++);

				// メッセージ作成
				StringBuffer messageCommon = new StringBuffer();
				switch (checkType) {
				case CHECK_TYPE_0_OUTSIDE : // 自線で外側にあるもの
					messageCommon.append("A");
	                break;
				case CHECK_TYPE_1_BOTH_ON : // 両端とも図郭
					messageCommon.append("B");
	                break;
				case CHECK_TYPE_2_ONE_ON : // 片方だけ一致
					messageCommon.append("C");
	                break;
				case CHECK_TYPE_3_BOTH_OUT : // 両側とも外側
					messageCommon.append("D");
	                break;
				}
				messageCommon.append(" " + filename0 + " : ");
				messageCommon.append(DMInfo.getMessage(polyline, false));
				
				switch (position) { // 位置
				case 2 : // 自線が北
					messageCommon.append("の北");
	                break;
				case 4 : // 自線が東
					messageCommon.append("の東");
	                break;
				case 6 : // 自線が南
					messageCommon.append("の南");
	                break;
				case 8 : // 自線が西
					messageCommon.append("の西");
	                break;
				}
				messageCommon.append("側で未接続");

				// 表示
				double distance = Math.sqrt(minimum2);
				if (nearestPoint1 != null) {
			  		messageCommon.append(" 接続可能な端点との距離=" + Fmt.fmt(distance, 3) + "m");
				}
				// Coordinates are printed y first, then x; z is added only when it is above
				// -999.0.
				if (point0.z > -999.0) {
					messageCommon.append(" (" + Fmt.fmtX(point0.y, hidePosition)
					+ ", " + Fmt.fmtX(point0.x, hidePosition) + ", " + Fmt.fmtZ(point0.z, hidePosition) + ") ");
				} else {
					messageCommon.append(" (" + Fmt.fmtX(point0.y, hidePosition)
					+ ", " + Fmt.fmtX(point0.x, hidePosition) + ") ");
				}

				// consecutiveChecked is incremented before addInfo, so listed entries for a check
				// type are numbered from 1.
				if (listUpOnly) { // リストアップのみ
					consecutiveChecked++; // 連番
					DMPolyline targetObj = hidePosition ? null : polyline;
					Point3d targetPoint = hidePosition ? null : point0;
					checkInfoChecked.addInfo(consecutiveChecked, messageCommon.toString(), targetObj, targetPoint, polyline.getFileName());
				} else {
					if (nearestPoint1 != null) {
						// 対処方法実行

						boolean doCorrect = false; 
						// newPoint is where the corrected endpoint ends up, and it is stored with
						// the confirm entry.
						Point3d newPoint = null;
						switch (checkType) {
						case CHECK_TYPE_0_OUTSIDE : // 組み合わせがないのでなし
			                break;
						case CHECK_TYPE_1_BOTH_ON : // 両端とも図郭上 中点に接続
							// B moves both endpoints to their midpoint; for example, (10.0, 0.0)
							// and (10.4, 0.2) meet at (10.2, 0.1). Both lines store their state
							// first so that undo restores them, and each move is followed by
							// roundMapPlace.
							double centerX = (point0.x + nearestPoint1.x) * 0.5;
				   			double centerY = (point0.y + nearestPoint1.y) * 0.5;
							polyline.storeState(geoStateEdit.getPreState());
							nearestPolyline.storeState(geoStateEdit.getPreState());
							polyline.moveToXY(point0.x,  point0.y, point0.z, centerX, centerY);
							nearestPolyline.moveToXY(nearestPoint1.x,  nearestPoint1.y, nearestPoint1.z, centerX, centerY);
							polyline.roundMapPlace(true);
							nearestPolyline.roundMapPlace(true);
							messageCommon.append(" 両方の端点を中間に移動");
							newPoint = new Point3d(centerX,  centerY, point0.z); // 確認用の座標
							doCorrect = true;
			                break;
						case CHECK_TYPE_2_ONE_ON : // 片方が図郭線上にある
							// C moves only the target endpoint, onto the reference endpoint that
							// lies on the edge; the reference line is left unchanged.
							polyline.storeState(geoStateEdit.getPreState());
							polyline.moveToXY(point0.x,  point0.y, point0.z,
							nearestPoint1.x,  nearestPoint1.y);
							polyline.roundMapPlace(true);
							messageCommon.append(" 端点を図郭線上に移動");
							newPoint = new Point3d(nearestPoint1.x,  nearestPoint1.y, point0.z); // 確認用の座標
							doCorrect = true;
			                break;
						case CHECK_TYPE_3_BOTH_OUT : // 両側とも図郭線から離れている 図郭線との交点に接続
							// D intersects the segment joining the two endpoints with the target
							// sheet rectangle and moves both ends to the crossing; with no
							// crossing nothing moves, doCorrect stays false, and the point is
							// neither corrected nor listed.
							Rect2d sheetRect = map0.getSheetRect(); // 自図郭
							Point3d pointSheetEdge = new Point3d(); // 2点を結ぶ線分と図郭線の交点
							if (sheetRect.getIntersection(point0.x, point0.y, nearestPoint1.x, nearestPoint1.y, pointSheetEdge)) {
								polyline.storeState(geoStateEdit.getPreState());
								nearestPolyline.storeState(geoStateEdit.getPreState());
								polyline.moveToXY(point0.x,  point0.y, point0.z,
								pointSheetEdge.x, pointSheetEdge.y);
								nearestPolyline.moveToXY(nearestPoint1.x,  nearestPoint1.y, nearestPoint1.z,
								pointSheetEdge.x, pointSheetEdge.y);
								polyline.roundMapPlace(true);
								nearestPolyline.roundMapPlace(true);
								messageCommon.append(" 両方の端点を図郭線上に移動");
								newPoint = new Point3d(pointSheetEdge.x,  pointSheetEdge.y, point0.z); // 確認用の座標
								doCorrect = true;
							} else {
								Chk.wrt("DMSheetCheck2Action::process4 not intersect");
							}
			                break;
						}

						// A confirm entry is added only after a move has been made.
						if (doCorrect) {					
							consecutiveConfirm++; // 連番
							DMPolyline targetObj = hidePosition ? null : polyline;
							Point3d targetPoint = hidePosition ? null : newPoint;
							checkInfoConfirm.addInfo(consecutiveConfirm, messageCommon.toString(), targetObj, targetPoint, polyline.getFileName());
						}
					}
				} // チェックのみ
			} // 線種別
		} // 検索

		// チェックした図郭のレポート
		String messageSheet = map0.getFileName(); // チェック対象
		// The closing report names the target's side and the reference's opposite side; for
		// example, position 4 reads as the target's east side with the reference's west side.
		switch (position) {
		case 2 :
			messageSheet += "の北側と";
            break;
		case 4 : 
			messageSheet += "の東側と";
            break;
		case 6 : 
			messageSheet += "の南側と";
            break;
		case 8 : 
			messageSheet += "の西側と";
            break;
		}
		messageSheet += map1.getFileName(); // 参照図郭
		switch (position) {
		case 2 : 
			messageSheet += "の南側の図郭間の接合をチェックしました";
            break;
		case 4 : 
			messageSheet += "の西側の図郭間の接合をチェックしました";
            break;
		case 6 : 
			messageSheet += "の北側の図郭間の接合をチェックしました";
            break;
		case 8 : 
			messageSheet += "の東側の図郭間の接合をチェックしました";
            break;
		}

		// Reached only when candidate points were found; the early returns above skip this report.
		landReport.report(Reportable.REPORT, messageSheet);
		appMediator.showReportLastRow();
	}
	

	/**
	 * 図郭の外側にある端点の処理
	 * 自線を図郭線で分割し、図郭外の部分を参照図郭に新規ポリラインとして追加する
	 * @param targetPoint 図郭外の端点
	 * @param targetPolyline 図郭外の端点をふくむ線
	 * @param msgInitial チェック対象の図郭名
	 * @param mapRef 参照図郭
	 * @param position 自線の相対位置
	 * @param listUpOnly リストアップのみの場合true
	 * @param checkInfoChecked 確認事項を追加するバッファ
	 * @param checkInfoConfirm 自動対処情報を追加するバッファ
	 * @param geoStateEdit アンドゥ用ステート変更バッファ
	 */
	private void checkOutside(Point3d targetPoint, DMPolyline targetPolyline, String msgInitial, DMData mapRef, int position, boolean listUpOnly, 
		CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

		appMediator.getLandReport();
		   
		// 所属図郭
		Rect2d rectFrom = targetPolyline.getDmData().getSheetRect();

		// 図郭外の点か
		if (!rectFrom.isOutside(targetPoint.x, targetPoint.y)) {
			Chk.wrt("DMSheetCheck2Action::process5Outside not outside");
			return;
		}
		StringBuffer messageCommon = new StringBuffer();
		messageCommon.append("A");
		messageCommon.append(" " + msgInitial + " : "); // 自線名
		messageCommon.append(DMInfo.getMessage(targetPolyline, false));

		switch (position) { // 位置
		case 2 : 
			messageCommon.append("の北"); // 自線の北側
            break;
		case 4 :
			messageCommon.append("の東");
            break;
		case 6 : 
			messageCommon.append("の南");
            break;
		case 8 : 
			messageCommon.append("の西");
            break;
		}
		messageCommon.append("側で図郭外");

		if (listUpOnly) { // リストアップのみ
			// AppOpt.hide receives the counter value from before the increment, while addInfo
			// receives the incremented value.
			boolean hidePosition = AppOpt.hide(consecutiveChecked++);
			messageCommon.append(Fmt.getCoord(targetPoint, hidePosition));
			DMPolyline targetObj = hidePosition ? null : targetPolyline;
			Point3d targetPoint1 = hidePosition ? null : targetPoint;
			checkInfoChecked.addInfo(consecutiveChecked, messageCommon.toString(), targetObj, targetPoint1, targetPolyline.getFileName());
		} else {
			// 図郭線で2つに分断する
			int coordN = targetPolyline.getCount(); // 点個数
			// A split needs the endpoint and its neighbour vertex, so a line with fewer than two
			// vertices is left alone.
			if (coordN < 2) { // ありえない
				Chk.wrt("DMSheetCheck2Action::process5Outside coordN=" + coordN);
				return;
			}
			double[] xx = targetPolyline.getX();
			double[] yy = targetPolyline.getY();
			double[] zz = targetPolyline.getZ();
			boolean isInitInside;

			// 始終点の判定
			if (Geom2d.isSame(targetPoint.x, targetPoint.y, xx[0], yy[0])) {
				isInitInside = true;
			} else if (Geom2d.isSame(targetPoint.x, targetPoint.y, xx[coordN - 1], yy[coordN - 1])) {
				isInitInside = false;
			} else { // 始終点以外
				Chk.wrt("DMSheetCheck2Action::process5Outside not match init or term");
				return;
			}
			// 始終点の抽出
			double initX = (isInitInside ? xx[0] : xx[coordN - 1]); // 端点
			double initY = (isInitInside ? yy[0] : yy[coordN - 1]);
			double initZ = (isInitInside ? zz[0] : zz[coordN - 1]);
			double offsetX = (isInitInside ? xx[1] : xx[coordN - 2]); // 端から2番目の点
			double offsetY = (isInitInside ? yy[1] : yy[coordN - 2]);
			double offsetZ = (isInitInside ? zz[1] : zz[coordN - 2]);

			// 2番目の点も図郭外なら切断しない
			if (rectFrom.isOutside(offsetX, offsetY)) {
				boolean hidePosition = AppOpt.hide(consecutiveChecked++);
				messageCommon.append(Fmt.getCoord(targetPoint, hidePosition));
				messageCommon.append(" 端から2番目の点も図郭外なので切断しません");
				DMPolyline targetObj = hidePosition ? null : targetPolyline;
				Point3d targetPoint1 = hidePosition ? null : targetPoint;
				checkInfoChecked.addInfo(consecutiveChecked, messageCommon.toString(), targetObj, targetPoint1, targetPolyline.getFileName());
				return;
			}

			// 端点が参照図郭の内側にない場合は切断しない
			if (!mapRef.getSheetRect().isInside(initX, initY)) {
				boolean hidePosition = AppOpt.hide(consecutiveChecked++);
				messageCommon.append(Fmt.getCoord(targetPoint, hidePosition));
				messageCommon.append(" 端から1番目の点が隣の図郭の内側にありません");
				DMPolyline targetObj = hidePosition ? null : targetPolyline;
				Point3d targetPoint1 = hidePosition ? null : targetPoint;
				checkInfoChecked.addInfo(consecutiveChecked, messageCommon.toString(), targetObj, targetPoint1, targetPolyline.getFileName());
				return;
			}

			// 追加
			DMPolyline polylineEnd;
			Polyline3d polyline0; // 図郭内側の部分
			Polyline3d polyline1; // 図郭外の部分
			// When the neighbour lies on the edge, the cut is made there without a new vertex.
			// Example with 5 vertices and the start outside: the outside part is v0,v1 and the
			// inside part is v1..v4, so v1 is shared.
			if (rectFrom.isOn(offsetX, offsetY)) { // 2点目が図郭上の場合
				polyline1 = new Polyline3d(2);
				polyline0 = new Polyline3d(coordN - 1);
				if (isInitInside) {
					// 始点側
					polyline1.add(xx[0], yy[0], zz[0]);
					polyline1.add(xx[1], yy[1], zz[1]);
					for (int i = 1; i < coordN; i++) {
						polyline0.add(xx[i], yy[i], zz[i]);
					}
				} else {
					// 終点側
					for (int i = 0; i < coordN - 1; i++) {
						polyline0.add(xx[i], yy[i], zz[i]);
					}
					polyline1.add(xx[coordN - 2], yy[coordN - 2], zz[coordN - 2]);
					polyline1.add(xx[coordN - 1], yy[coordN - 1], zz[coordN - 1]);
				}
			} else { // 通常の分断
				// 端点と2番目の点を結ぶ線分と図郭線の交点
				Point3d pointSheetEdge = new Point3d();
				// Otherwise the cut is made at the crossing point P, which both parts share so
				// that they stay joined. Example with 4 vertices and the end outside: the inside
				// part is v0,v1,v2,P and the outside part is P,v3. With no crossing the method
				// logs and returns without changing anything.
				if (!rectFrom.getIntersection(initX, initY, initZ, offsetX, offsetY, offsetZ, pointSheetEdge)) {
					ErrorLog.println("DMSheetCheck2Action::process5Outside no intersection");
					return;
				}
				polyline0 = new Polyline3d(coordN);
				polyline1 = new Polyline3d(2);
				if (isInitInside) {
					// 始点側
					polyline1.add(xx[0], yy[0], zz[0]);
					polyline1.add(pointSheetEdge.x, pointSheetEdge.y, pointSheetEdge.z); // 交点
					polyline0.add(pointSheetEdge.x, pointSheetEdge.y, pointSheetEdge.z);
					for (int i = 1; i < coordN; i++) {
						polyline0.add(xx[i], yy[i], zz[i]);
					}
				} else {
					// 終点側
					for (int i = 0; i < coordN - 1; i++) {
						polyline0.add(xx[i], yy[i], zz[i]);
					}
					polyline0.add(pointSheetEdge.x, pointSheetEdge.y, pointSheetEdge.z);
					polyline1.add(pointSheetEdge.x, pointSheetEdge.y, pointSheetEdge.z); // 交点
					polyline1.add(xx[coordN - 1], yy[coordN - 1], zz[coordN - 1]);
				}
			}
			// 既存線の状態を記録
			targetPolyline.storeState(geoStateEdit.getPreState());

			// 既存線を図郭内側の部分に置き換え
			targetPolyline.setPolyline(polyline0);

			// 図郭外の部分を複製して作成
			polylineEnd = (DMPolyline)targetPolyline.clone();
			polylineEnd.setPolyline(polyline1);
			polylineEnd.setDmData(mapRef);

			// 参照図郭に追加
			mapRef.addElement(polylineEnd, targetPolyline.getDateGet(), targetPolyline.getPreciseKind0());

			// 追加線の3d
			DMScene dmScene = mapRef.getDmScene();

			// 3dがある場合
			if (dmScene != null) {
				// オフセット
				Vector3d offsetVector1 = appMediator.getOffsetVector();
				polylineEnd.getSceneType();
				// A display line is added only when the reference sheet has a 3D scene; it uses
				// the hidden flag, dimension 3 or 2 from is3D, that sheet's colour table and a
				// fixed type number of 0.0.
				boolean isHidden2 = (polylineEnd.getHiddenKind() != 0);
				// 線種
				DMColorTable colorTable = mapRef.getDmColorTable();
				double typeNo2 = 0.0;

				polylineEnd.setLinesProxy(dmScene.addPolyline(polylineEnd.getCount(), polylineEnd.getX(),
					polylineEnd.getY(), polylineEnd.getZ(), typeNo2, polylineEnd.getClassCode(), 
					polylineEnd.is3D() ? 3 : 2, isHidden2, colorTable, offsetVector1));
				polylineEnd.setDmScene(dmScene); // 表示用の線情報をセット
			}

			// 追加線として状態を記録
			polylineEnd.setDeleted(true);
			// The new line's state is stored while it is marked deleted, and only then undeleted,
			// so the recorded prior state shows the line as not yet present.
			polylineEnd.storeState(geoStateEdit.getPreState());
			polylineEnd.setDeleted(false);
			// The confirm entry points at a reference point of the new line rather than at the
			// original outside endpoint.
			Point3d nearPoint = polylineEnd.getReferPoint(false);

			// 作成 図郭外
			boolean hidePosition = AppOpt.hide(consecutiveConfirm++);
			messageCommon.append(Fmt.getCoord(targetPoint, hidePosition));

			messageCommon.append(" 隣接図郭に線(E2)を追加");
			DMPolyline targetObj = hidePosition ? null : polylineEnd;
			Point3d targetPoint1 = hidePosition ? null : nearPoint;
			checkInfoConfirm.addInfo(consecutiveConfirm, messageCommon.toString(), targetObj, targetPoint1, targetPolyline.getFileName());
		}
	}

	/**
	 * 2枚の合計ネットワーク作成 分類あり
	 */
	private NetWork[] createNetWorkTwo(DMData map0, DMData map1) {
		// 範囲 図郭2枚
		Chk.wrt ("DMSheetCheck2Action::createNetWorkTwo pass 0");

		// 99を除外する設定の取得
		boolean useFigure99 = dmSheetCheck2Dialog.isIgnoreFigure99();

		// Every network spans the union of both sheet rectangles and is sized by the combined
		// vertex count of both sheets, the same for every class code, with POINT_PER_TILE as the
		// tiling setting.
		Rect2d rectTarget = new Rect2d();
		rectTarget.expand(map0.getSheetRect());
		rectTarget.expand(map1.getSheetRect());

		int vertexCount = 0
			+ map0.getVertexCount(false)
			+ map1.getVertexCount(false);

		// One slot per class code, filled only when a line of that code appears, so codes absent
		// from both sheets stay null; checkSheetPair compares such points without the terminal
		// test.
		NetWork[] netWork2 = new NetWork[10000]; // nullとして生成
		Chk.wrt ("DMSheetCheck2Action::createNetWorkTwo pass 1");
		DMPolyline[] polylineArray0 = map0.getDmPolylineArray();
		if (polylineArray0 != null) {
			for (int i = 0; i < polylineArray0.length; i++) {
				// Deleted lines and, when the option is set, figure-99 lines are left out,
				// matching the filters in checkSheetPair, so they never form terminals.
				if (polylineArray0[i].isDeleted()) {
					continue; // 削除済みは除外
				}
				if (useFigure99 && (polylineArray0[i].getFigureKind() == 99)) {
					continue; // 99を除外
				}					
				// 分類種別を抽出
				int classCode = polylineArray0[i].getClassCode();
				if (netWork2[classCode] == null) {
					netWork2[classCode] = new NetWork(rectTarget, vertexCount, POINT_PER_TILE);
				}
				// Each remaining line is added as a link with its vertices, and the polyline
				// itself is attached.
				netWork2[classCode].addLink(polylineArray0[i].getCount(), polylineArray0[i].getX(),
					polylineArray0[i].getY(), polylineArray0[i].getZ(), polylineArray0[i]);
			}
		}
		Chk.wrt ("DMSheetCheck2Action::createNetWorkTwo pass 2");
		// The second sheet goes into the same per-code networks, so terminals are judged across
		// both sheets together.
		DMPolyline[] polylineArray1 = map1.getDmPolylineArray();
		if (polylineArray1 != null) {
			for (int i = 0; i < polylineArray1.length; i++) {
				if (polylineArray1[i].isDeleted()) {
					continue; // 削除済みは除外
				}
				if (useFigure99 && (polylineArray1[i].getFigureKind() == 99)) {
					continue; // 99を除外
				}				
				// 分類種別を抽出
				int classCode = polylineArray1[i].getClassCode();
				if (netWork2[classCode] == null) {
					netWork2[classCode] = new NetWork(rectTarget, vertexCount, POINT_PER_TILE);
				}
				netWork2[classCode].addLink(polylineArray1[i].getCount(), polylineArray1[i].getX(),
					polylineArray1[i].getY(), polylineArray1[i].getZ(), polylineArray1[i]);
			}
		}
		Chk.wrt ("DMSheetCheck2Action::createNetWorkTwo pass 3");
		return netWork2;
	}

	/**
	 * コード種別ごとの個数をカウント
	 * 全コード分の配列を渡す
	 */
	private void countClassCode(int[] classCodeHidden, int[] classCodeAll) {
		// Adds the counts of every sheet into the caller's arrays without clearing them, so
		// callers pass new zeroed arrays; with no sheets the arrays stay zero.
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if ((dmMediatorListForCheck == null) || (dmMediatorListForCheck.size() <= 0)) {
			return;
		}
		int size = dmMediatorListForCheck.size();
		for (int i = 0; i < size; i++) {
			((DMMediator)(dmMediatorListForCheck.get(i))).getDmData().getClassCodeCountPolyline(classCodeHidden, classCodeAll, true, true);
		}
		return;
	}

}
