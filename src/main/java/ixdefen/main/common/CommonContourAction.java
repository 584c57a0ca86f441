/*
 * Runs a set of contour-line checks over every loaded Shape file and, in some modes, joins, closes
 * or reverses contours in place. A menu action shows a dialog and then hands the work to a
 * background thread, whose process1 runs each selected check in a fixed order. Most checks load
 * polylines into spatial indexes (NetWork, HoriChecker, CheckSegmentTile, PointChecker,
 * LineSubtract) sized from the union bounding box and total vertex count, then query them contour
 * by contour. Findings go into a checked CheckInfo and data changes into a confirm CheckInfo.
 * Every edited polyline first stores its prior state in one GeoStateEdit, which is registered for
 * undo at the end. Message numbering uses shared counter fields, so each check resets them before
 * use.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 共通処理 : 等高線チェック
 *
 */
public class CommonContourAction extends AbstractAction {

	/**
	 * Used as the menu label with an ellipsis added, and as the title of the dialog, the warning
	 * dialogs and the undo edit.
	 */
	private static final String MENU_NAME = "等高線チェック";

	// 等高線の方向判定で平行線をずらす距離(m)
	private static final double NEAR_DIST = 0.1;

	// クラスコードの数
	private static final int CLASS_CODE_COUNT = 10000;

	// 1四角形のタイルあたりの頂点または点列の数
	private static final int POINT_PER_TILE = 20;
	/**
	 * Tile capacities handed to the spatial indexes: POINT_PER_TILE to NetWork and PointChecker,
	 * SEGMENT_PER_TILE to CheckSegmentTile.
	 */
	private static final int SEGMENT_PER_TILE = 20;

	// ループ処理の最大回数 安全のため
	private static final int MAX_LOOP = 1000000;

	private static final int PLACE_ANGLE = 1;

	// 間断区分チェックで平行線をずらす距離(m)
	private static final double NEXT_DISTANCE = 10.0;

	// 等高線の点列の2点間の距離の2乗の限度値、これより短い場合は無視する
	private static final double MIN_LENGTH2 = 1.0;

	// 等高線の種類
	private static final int CONTOUR_MAIN = 0; // 主曲線
	/**
	 * getContourType returns one of these three kinds, and checkContourElevationTin2 chooses its
	 * elevation tolerance from the pair of kinds it compares.
	 */
	private static final int CONTOUR_ASSIST = 1; // 補助曲線
	private static final int CONTOUR_SPECIAL = 2; // 特殊補助曲線

	/**
	 * Source of the loaded Shape files, the TIN tiles, the report panel, the status bar and the
	 * undo stack; every check reads its data through it.
	 */
	private AppMediator appMediator;

	private boolean useMapTolerance = true;

	// 共通処理 : 等高線チェックのダイアログ
	private CommonContourDialog commonContourDialog;

	//--------------------------------------------------------------------

	// 連続番号
	private static int staticConnectCount;
	/**
	 * Running count shared by several checks. Each check resets it and bumps it once per finding
	 * to number the message and to choose the shortened form. Some checks also return it as their
	 * finding count.
	 */
	private int consecutiveNumberChecked;
	/**
	 * Same kind of counter, kept for contours whose point order checkContourDirection2 actually
	 * reverses.
	 */
	private int consecutiveNumberConfirm;

	// チェック処理用に確保
	private Point3d workPoint3dL = new Point3d();
	/**
	 * Scratch points reused by checkContourDirection1 for the left and right probe positions; each
	 * call overwrites their x, y and z.
	 */
	private Point3d workPoint3dR = new Point3d();

	//--------------------------------------------------------------------

	public CommonContourAction(AppMediator appMediator) {
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
	}

	/**
	 * アクション実行
	 * @param event イベント
	 */
	public void actionPerformed(ActionEvent event) {

		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();
		// With no loaded Shape file the action ends with a warning before any dialog is shown.
		if (shpMediatorList == null || shpMediatorList.size() <= 0) {
			appMediator.showWarningDialog(MENU_NAME, "データがありません");
			return;
		}

		//----------------------------------------------

		// ダイアログ
		int[] selectedCode = new int[CLASS_CODE_COUNT];

		for (int j = 0; j < shpMediatorCount; j++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(j);

			SHPData shpData = shpMediator.getShpData();
		}

		//--------------------------------

		// 入力及びログ欄を表示する
		appMediator.popReportPanel();

		// Only TIN tile 0 is probed for the dialog, and the TIN checks later read that same tile.
		LandFrame landFrame = appMediator.getLandFrame();
		boolean isTinExist = (appMediator.getTriPointTile(0) != null);

		// The dialog is built, packed and centred once and kept in the field; later runs only call
		// initialize again, so size and position are set the first time only.
		if (commonContourDialog == null) {
			commonContourDialog = new CommonContourDialog(MENU_NAME, selectedCode, landFrame);
			commonContourDialog.initialize(isTinExist, selectedCode);
			commonContourDialog.pack();
			commonContourDialog.setLocationToCenter(landFrame);
		} else {
			commonContourDialog.initialize(isTinExist, selectedCode);
		}

		// ダイアログを表示
		commonContourDialog.show();

		// キャンセルされてしまった場合は終了
		if (! commonContourDialog.isOK()) {
			return;
		}

		//------------------------------------------------

		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// 別スレッドで処理させる
		Runnable runner = new Runnable() {

			// The checks run on a new plain thread, so actionPerformed returns at once and the
			// event thread stays free during long checks.
			public void run() {
				process0();
			}
		};

		(new Thread(runner)).start();
	}

	/**
	 * 等高線チェック実行
	 */
	private void process0() {
		// Shows a wait cursor for the whole run and restores the previous cursor in finally,
		// whether process1 ends normally, returns early or runs out of memory.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process1();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError a GC is requested, a warning and a separator are written to the
			// report and a warning dialog is shown; the lists built so far by process1 are local
			// and are not published.
			System.gc();

			// メモリ不足の場合
			LandReport landReport = appMediator.getLandReport();
			String message = "メモリ不足のため等高線チェックが実行できませんでした";
			landReport.report(Reportable.WARNING, message);
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(oldCursor);
		}
	}

	/**
	 * 別スレッドで実行される
	 */
    private void process1() {

		// 入力及び状態欄に出力するために取得
		LandReport landReport = appMediator.getLandReport();

		// The start message goes to both the report and the status bar; the end of the run writes
		// its closing message the same way.
		String startMessage = "等高線チェック開始...";
		landReport.report(Reportable.REPORT, startMessage);
		appMediator.messageToStatusbar(startMessage);

		ArrayList preState = null;

		// checkedInfo gathers findings that are only listed for review. confirmInfo gathers places
		// where data was changed (joins, closures, reversals), and whether it is empty decides
		// below about the redraw and which list panel opens.
		CheckInfo checkedInfo = new CheckInfo(100);
		CheckInfo confirmInfo = new CheckInfo(100);

		Vector3d offsetVector = appMediator.getOffsetVector();
		// One GeoStateEdit spans the whole run; each edit stores the polyline's prior state in it,
		// so all changes of one run are undone as one step.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		CheckInfo info; // チェック結果

		boolean writeReport = false; // 入力行に等高線チェック結果を出すか
		//------------------------------------------------

		// 異なる標高値
		if (commonContourDialog.isContourDiffElev()) {
			// Checks run in this fixed order, and later ones see the edits of earlier ones: joins
			// made by the term-distance check mark polylines deleted, and several later checks
			// skip deleted lines.
			info = checkContourDiffElev(landReport);
			checkedInfo.merge(info);
		}

		// 小数等高線
		if (commonContourDialog.isContourFraction()) {
			checkContourFraction(checkedInfo, landReport);
		}

		// 等高線の種別に対する等高線の間隔
		if (commonContourDialog.isContourElevationCode()) {
			checkContourElevationCode(checkedInfo, landReport);
		}

		// 等高線のうち標高値が0のもの（エラー）
		if (commonContourDialog.isContourZero()) {
			// One method covers both the zero test and the -999-or-below test, chosen by its first
			// argument.
			checkContourZeroShp(true, checkedInfo, landReport);
		}

		// 等高線のうち標高値が-999以下のもの（エラー）
		if (commonContourDialog.isContour999()) {
			checkContourZeroShp(false, checkedInfo, landReport);
		}

		if (commonContourDialog.isContourBranch()) {
			info = checkContourBranch(landReport);
			checkedInfo.merge(info);
		}

		//---------------------------------------------

		// 終端近く
		if (commonContourDialog.isTermDist()) {
			// When the dialog asks to join near ends, this call edits polylines and logs the joins
			// in confirmInfo; otherwise it only adds gap findings to checkedInfo.
			checkContourTermDist0(
				commonContourDialog.isTermConnectNear(),
				checkedInfo,
				confirmInfo,
				geoStateEdit,
				landReport
			);
		}

		// 角度
		if (commonContourDialog.isAngle()) {
			checkAngle(commonContourDialog.getAngle(), checkedInfo);
		}

		// 間断区分が異なる隣接線
		if (commonContourDialog.isHiddenDiff()) {
			checkHiddenDiff0(checkedInfo, landReport);
		}

		// 他の要素と交わらない陰線
		if (commonContourDialog.isHiddenOff()) {
			checkHiddenOff(
				commonContourDialog.isHiddenAnnotation(),
				commonContourDialog.isHiddenClosed(),
				checkedInfo
			);
		}

		//----------------------------------------------

		// TINの場合

		if (commonContourDialog.isContourDirectionTin()) {
			// With the reverse option set, wrongly directed contours are reversed and logged in
			// confirmInfo; otherwise they are listed in checkedInfo.
			checkContourDirection0(
				commonContourDialog.isContourReverse(),
				checkedInfo,
				confirmInfo,
				geoStateEdit
			);
		}

		// TINとの比較
		if (commonContourDialog.isContourElevationTin()) {
			info = checkContourElevationTin0(landReport);
			checkedInfo.merge(info);
		}

		//-----------------------------------------------

		// 他の要素との重複
		if (commonContourDialog.isOverlapCheck()) {
			checkOverlap0(
				commonContourDialog.isOverlapSkipHidden(),
				checkedInfo,
				landReport
			);
		}

		// 他の要素との隙間
		if (commonContourDialog.isSpaceCheck()) {
			checkSpace0(
				commonContourDialog.getSpaceMin(),
				commonContourDialog.getSpaceMax(),
				commonContourDialog.isSpaceSheet(),
				checkedInfo
			);
		}

		// 真幅道路上の等高線
		if (commonContourDialog.isContourOnRoad()) {

			// In create mode the road check collects end points into lists instead of findings,
			// and only the count together with the dialog's road width is reported.
			if (commonContourDialog.isRoadCreate()) {
				// 等高線を作成するとき

				double roadWidth = commonContourDialog.getRoadDist(); // 間隔を埋める道路幅

				ArrayList doCircleList = new ArrayList(1000);
				ArrayList circleList = new ArrayList(1000);
				ArrayList dotList = null;

				int endPointCount = checkContourOnRoad(
					null,
					doCircleList,
					circleList,
					dotList,
					landReport
				);
				if (endPointCount > 0) {
					landReport.report(
						Reportable.REPORT,
						"真幅道路上にある等高線の端点の数=" + endPointCount
					);
					landReport.report(
						Reportable.REPORT,
						"最大長" + roadWidth + "mで、真幅道路の間に等高線(間断区分=1)を作成.."
					);
				}
			} else {
				// 等高線を作成しないとき

				checkedInfo.size();
				// In report mode the findings go straight into checkedInfo and no end-point lists
				// are collected.
				checkContourOnRoad(
					checkedInfo, // チェック結果
					null,
					null,
					preState,
					landReport
				);
			}
		}

		//------------------------------------------------

		// 等高線無いところ

		if (commonContourDialog.isNoContour()) {
			checkNoContour0(checkedInfo, landReport);
		}

		//-------------------------------------------------

		// 終端同士接続

		if (commonContourDialog.isTermConnectSame()) {
			// Same-elevation end joining runs last among the checks, and its list goes to
			// confirmInfo because it changes the data.
			info = checkContourTermConnect0(geoStateEdit, landReport);
			confirmInfo.merge(info);
		}

		//--------------------------------------------------

		// 入力・ログ行にレポートするか否か
		writeReport = commonContourDialog.isReport();

		// ソート
		if (commonContourDialog.isSort()) {
			checkedInfo.sort();
			confirmInfo.size();
		}

		//----------------------------------------------------

		appMediator.setCheckInfoChecked(checkedInfo, (String) null);

		appMediator.setCheckInfoConfirm(confirmInfo);

		//----------------------------------------------------

		// 入力・ログ行にレポートする
		if (writeReport) {
			// The report option only decides whether the full lists are echoed into the report;
			// the lists are handed to the mediator either way.
			if (checkedInfo.size() > 0) {
				checkedInfo.report(landReport); // 入力欄
			}

			if (confirmInfo.size() > 0) {
				confirmInfo.report(landReport); // 入力欄
			}
		}

		//----------------------------------------------------

		// 変更があった場合は表示更新
		if (confirmInfo.size() > 0) {
			// Only a non-empty confirm list triggers a redraw, because only the checks writing to
			// it change geometry.
			appMediator.updateDraw();
		}

		//----------------------------------------------------

		String endMessage = "等高線チェック終了";
		landReport.report(Reportable.REPORT, endMessage); // 入力欄
		landReport.report(Reportable.SEPARATOR, null); // ログ行

		appMediator.messageToStatusbar(endMessage); // ステータス欄

		//---------------------------------------------------------

		// チェック結果を表示

		if (confirmInfo.size() > 0) {
			// 確認・変更を表示
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			// 確認のみを表示
			appMediator.popCoordListPanelChecked();
		}

		//-------------------------------------------------------------

		// データ変更があった場合のみ

		if (geoStateEdit != null && ! geoStateEdit.isEmpty()) {
			// The undo edit is closed and registered only when some polyline stored its state, so
			// a run that changed nothing leaves the undo stack as it was.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}

		//-------------------------------------------------------------

		appMediator.showReportLastRow();
    }

   	/**
	 * 標高値が0又は-999以下の等高線
	 * @param check0 trueのとき標高値が0 falseのとき標高値が-999以下
	 * @param checkedInfo チェック結果
	 * @param landReport ログ出力
	 */
	private void checkContourZeroShp(
		boolean check0,
		CheckInfo checkedInfo,
		LandReport landReport
	) {
		// Matches are collected as DataSetMisc with the 2D length in the distance slot, so the
		// later sort lists the longest lines first.
		ArrayList dataSetMiscList = new ArrayList(1000);

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			// Shapeファイル名
			String shapeFileName = shpData.getFileName();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//--------------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {

				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 等高線でないものはパス
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// 点がないものはパス
				int pointCount = shpPolyline.getCount();
				// Lines without points are skipped, so zArray[0] below always exists.
				if (pointCount <= 0) {
					continue;
				}

				// Only the first vertex's elevation is tested; the other vertices are not looked
				// at.
				double[] zArray = shpPolyline.getZ();

				boolean condition;
				if (check0) {
					condition = (zArray[0] == 0.0);
				} else {
					// The negated test also counts a NaN first elevation as matching, which a
					// plain <= -999.0 would not.
					condition = ! (zArray[0] > -999.0);
				}

				if (! condition) {
					continue;
				}

				// 代表点を求める
				Point3d referPoint3d = shpPolyline.getReferPoint(true);

				double length2D = shpPolyline.getLength2D();

				DataSetMisc dataSetMisc = new DataSetMisc(
					shpPolyline,
					null,
					referPoint3d,
					length2D
				);

				// リストに追加
				dataSetMiscList.add(dataSetMisc);

			}
		}

		//-----------------------------------------------------

		int count = dataSetMiscList.size();

		String str;
		if (check0) {
			str = "0.0";
		} else {
			str = "-999.0以下";
		}

		if (count == 0) {
			String message = "標高値が" + str + "の等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
			return;
		}

		landReport.report(Reportable.REPORT, "標高値が" + str + "の等高線が" + count + "本あります");

		// 長さの降順にソート
		Object[] dataSetArray = dataSetMiscList.toArray();
		// DataSetMisc.compareTo orders by distance descending, here the 2D length: lines of 30, 5
		// and 12 m are listed 30, 12, 5.
		Arrays.sort(dataSetArray);

		//-----------------------------------------------------

		for (int j = 0; j < count; j++) {
			DataSetMisc dataSet = (DataSetMisc) dataSetArray[j];

			SHPPolyline shpPolyline0 = dataSet.shpPolyline0;

			int classCode = CommonUtil.getClassCode(shpPolyline0);

			// コード名を取得
			String code = CommonUtil.getCodeName(shpPolyline0);

			// 3次元ポリラインに変換
			Polyline3d polyline3d = new Polyline3d(
				shpPolyline0.getCount(),
				shpPolyline0.getX(),
				shpPolyline0.getY(),
				shpPolyline0.getZ()
			);

			// AppOpt.hide decides from the 0-based position whether this entry is shortened; a
			// shortened entry carries no polyline, point or outline and shows ### for the vertex
			// count.
			boolean shrink = AppOpt.hide(j);

			String str0;
			if (check0) {
				str0 = "0.0";
			} else {
				str0 = "-999.0以下";

			}

			String message = shpPolyline0.getFileName()
				+ " : 標高値が" + str0 + "の" + code
				+ " " + Fmt.getCoord(dataSet.point3d, shrink);

			if (shrink) {
				message += "),... 全点数=###";
			} else {
				message += ") 全点数=" + shpPolyline0.getCount();
			}

			// This addInfo form takes the 1-based number explicitly and an outline of the whole
			// line as a Polyline3d.
			checkedInfo.addInfo(
				j + 1,
				message,
				(shrink)? null : shpPolyline0,
				(shrink)? null : dataSet.point3d,
				(shrink)? null : polyline3d,
				shpPolyline0.getFileName()
			);
		}
	}

   	/**
   	 * 小数等高線
	 * @param checkedInfo チェック結果
	 * @param landReport ログ出力
	 */
	private void checkContourFraction(
		CheckInfo checkedInfo,
		LandReport landReport
	) {
		boolean showElev = false;
		// With the CTIE option set, entries are never shortened, whatever AppOpt.hide returns.
		if (OptOpt.optionCTIE()) {
			showElev = true;
		}

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		int grandCount = 0;

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			// Shapeファイル名
			String shapeFileName = shpData.getFileName();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//----------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			int fractionCount = 0;

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// クラスコード
				int classCode = CommonUtil.getClassCode(shpPolyline);

				// コードから等高線の種類を判断
				boolean calc = CommonUtil.isCalcContour(classCode);
				if (! calc) {
					continue;
				}

				// 点がないものはパス
				int pointCount = shpPolyline.getCount();
				if (pointCount <= 0) {
					continue;
				}

				double[] zArray = shpPolyline.getZ();

				// 標高値
				int elevation = (int) zArray[0];

				// 整数値の場合はパス
				if (zArray[0] - elevation == 0.0) {
					continue;
				}

				//------------------------------------------

				double[] xArray = shpPolyline.getX();
				double[] yArray = shpPolyline.getY();

				double x = xArray[0];
				double y = yArray[0];
				double z = zArray[0];

				// コード名を取得
				String code = CommonUtil.getCodeName(shpPolyline);

				// The count is kept per file, so numbering restarts at (1) for each Shape file
				// while grandCount keeps the total for the all-clear test.
				fractionCount++;
				boolean shrink = AppOpt.hide(fractionCount - 1);
				if (showElev) {
					shrink = false;
				}

				// Coordinates are written as (y, x, z), the order used by the other coordinate
				// messages built in this class.
				String message = "(" + fractionCount
					+ ") " + shapeFileName
					+ " : 標高値に端数がある" + code
					+ "(" + Fmt.fmtX(y, shrink)
					+ ", " + Fmt.fmtX(x, shrink)
					+ ", " + Fmt.fmtZ(z, shrink)
					+ ") +" + Fmt.fmtZ(z - elevation);

				checkedInfo.addInfo(
					message,
					(shrink)? null : shpPolyline,
					(shrink)? null : new Point3d(x, y, z),
					shpPolyline.getFileName()
				);
			}

			//------------------------------------------

			grandCount += fractionCount;
		}

		if (grandCount == 0) {
			String message = "標高値に端数がある等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
		}
	}

   	/**
   	 * 真幅道路上の等高線
	 * @param checkInfo チェック結果（作成しないとき）
	 * @param polyline2dList 等高線の端点リスト（作成のとき）
	 * @param polyline3dList 端点のある等高線のリスト（作成のとき）
	 * @param angleList 未使用
	 * @param landReport ログ出力
	 * @return 端点の数
	 */
	private int checkContourOnRoad(
		CheckInfo checkInfo,
		ArrayList polyline2dList,
		ArrayList polyline3dList,
		ArrayList angleList,
		LandReport landReport
	) {
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();
		int pointCount = 0;

		Rect3d boundingBox0 = new Rect3d();
		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			// Both HoriCheckers are sized from the union bounding box of all files and their total
			// vertex count.
			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount();
		}
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//----------------------------------------------

		HoriChecker roadChecker = new HoriChecker(
			boundingBox, // 境界
			pointCount, // 点の数
			true
		);

		// roadChecker receives only class 2101 lines, and contourChecker only contours that carry
		// a hidden kind.
		HoriChecker contourChecker = new HoriChecker(
			boundingBox, // 境界
			pointCount, // 点の数
			true
		);

		//----------------------------------------------

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイル
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//----------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 2101 : 真幅道路
				if (CommonUtil.getClassCode(shpPolyline) == 2101) {
					// 真幅道路
					roadChecker.addPolyline(
						shpPolyline.getCount(),
						shpPolyline.getX(),
						shpPolyline.getY(),
						shpPolyline.getZ(),
						shpPolyline
					);
				} else if (CommonUtil.isContour(shpPolyline)) {
					// 等高線

					// 間断区分
					int hiddenKind = CommonUtil.getHiddenKind(shpPolyline);

					// The points of hidden-kind contours exempt an end point lying on a road, as
					// tested below.
					if (hiddenKind != 0) {
						contourChecker.addPolyline(
							shpPolyline.getCount(),
							shpPolyline.getX(),
							shpPolyline.getY(),
							shpPolyline.getZ(),
							shpPolyline
						);
					}
				}
			}
		}

		//----------------------------------------------

		int count = 0;

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();
			String shapeFileName = shpData.getFileName();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//----------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// 間断区分
				int hiddenKind = CommonUtil.getHiddenKind(shpPolyline);

				// 間断区分が設定されている場合はパス
				if (hiddenKind != 0) {
					// Contours that carry a hidden kind are not checked themselves; only the ends
					// of contours with hidden kind 0 are tested.
					continue;
				}

				// 点列の数
				int vertexCount = shpPolyline.getCount();
				if (vertexCount <= 0) {
					continue;
				}

				// x座標
				double[] xArray = shpPolyline.getX();

				// y座標
				double[] yArray = shpPolyline.getY();

				// 始点 終点
				for (int z = 0; z < 2; z++) { // 2回ループ

					// The two passes test the start (index 0) and then the end (vertexCount-1);
					// for a one-point line both passes test the same vertex, so it can be counted
					// twice.
					int point = 0;
					if (z == 0) {
						// 始点
						point = 0;
					} else {
						// 終点
						point = vertexCount - 1;
					}

					double x = xArray[point];
					double y = yArray[point];

					// 真幅道路にのっていないときはパス
					if (! roadChecker.isPointOnSegment(x, y)) {
						continue;
					}

					// 間断区分が設定された等高線の点と同じ点
					if (contourChecker.isPointOnPoint(x, y)) {
						continue;
					}

					//----------------------------------------------------------

					// Z座標
					double[] zArray = shpPolyline.getZ();
					double z0 = zArray[point];

					count++;
					boolean shrink = AppOpt.hide(count - 1);

					//----------------------------
					// チェック結果
					//----------------------------

					if (checkInfo != null) {
						// コード名を取得
						int classCode = CommonUtil.getClassCode(shpPolyline);
						String code = CommonUtil.getCodeName(shpPolyline);

						// 情報
						String message = "(" + count
							+ ") " + shapeFileName
							+ " : 真幅道路の上に端点がある" + code
							+ "(" + Fmt.fmtX(y, shrink)
							+ ", " + Fmt.fmtX(x, shrink)
							+ ", " + Fmt.fmtZ(z0, shrink);

						if (shrink) {
							message += "),... 全点数=###";
						} else {
							message += ") 全点数=" + vertexCount;
						}

						checkInfo.addInfo(
							message,
							(shrink)? null : shpPolyline,
							(shrink)? null : new Point3d(x, y, z0),
							shpPolyline.getFileName()
						);
					}

					//----------------------------
					// 道路に作成する線
					//----------------------------

					if (polyline2dList != null && polyline3dList != null) {
						// In create mode a shortened entry still adds null to both lists, so the
						// two lists stay index-aligned with the count.
						if (shrink) {
							polyline2dList.add(null);
							polyline3dList.add(null);

						} else {
							polyline2dList.add(
								new Point3d(x, y, z0)
							);

							polyline3dList.add(shpPolyline);
						}
					}

				}
				//------------------------------------------------

			}
		}

		//--------------------------------------------------------------------

		if (count == 0) {
			String message = "真幅道路上に端点があり、かつ間断区分が設定された等高線に接していない等高線は見つかりませんでした";
			landReport.report(Reportable.GOODNEWS, message);
		}

		//---------------------------------------------------------------------------------------

		return count;
	}

    /**
	 * 終端近く
	 * @param termConnectNear trueのとき近い終端同士を接続する
	 * @param checkedInfo チェック結果
	 * @param confirmInfo 接続結果
	 * @param geoStateEdit 履歴
	 * @param landReport ログ出力
	 */
	private void checkContourTermDist0(
		boolean termConnectNear,
		CheckInfo checkedInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit,
		LandReport landReport
	) {

		// 終端同士の距離値
		double termDistance = commonContourDialog.getTermDist();

		// 距離の2乗
		double takeLimit2 = termDistance * termDistance;

		//----------------------------------------------------

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		Rect3d boundingBox0 = new Rect3d();

		int pointCount = 0;

		// This first pass only measures: the union bounding box and the total vertex count size
		// the indexes built below.
		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//----------------------------------------------------

		// 等高線のリスト
		ArrayList contourList = new ArrayList(1000);

		// 線に重なるか判定するためのもの
		CheckSegmentTile checker = new CheckSegmentTile(
			boundingBox, // 外枠
			pointCount, // 頂点数
			SEGMENT_PER_TILE // 1四角形のタイルあたりの最大線分数
		);

		int z; // Shapeファイル毎のループ
		int j;

		// Reused buffers for the closed five-point outline of each file's sheet rectangle.
		double[] x = new double[5];
		double[] y = new double[5];
		double[] z0 = new double[5];

		// network holds every contour as links, so ends can be classed as terminal and nearest
		// ends found. checker holds the segments that exempt an end point: sheet outlines and
		// class 9999 lines.
		NetWork network = new NetWork(
			boundingBox, // 外枠
			pointCount, // 頂点数
			POINT_PER_TILE // 1四角形のタイルあたりの最大端点数
		);

		//----------------------------------------------------

		// 全データ読み込み

		for (z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイル
			SHPData shpData = shpMediator.getShpData();

			Rect2d fileRect = shpData.getFileRect();

			// A file without a sheet rectangle is skipped entirely, so its polylines enter neither
			// index.
			if (fileRect == null) {
				continue;
			}

			appMediator.messageToStatusbar("等高線チェック : 等高線のネットワーク作成中 : " + shpData.getFileName());

			// Shapeファイルの範囲を線に入れる
			x[0] = fileRect.minX;   x[1] = fileRect.maxX;   x[2] = fileRect.maxX;
			x[3] = fileRect.minX;   x[4] = fileRect.minX;

			y[0] = fileRect.minY;   y[1] = fileRect.minY;   y[2] = fileRect.maxY;
			y[3] = fileRect.maxY;   y[4] = fileRect.minY;

			z0[0] = -999.0;   z0[1] = -999.0;   z0[2] = -999.0;
			z0[3] = -999.0;   z0[4] = -999.0;

			checker.addPolyline(5, x, y, z0, null);

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// クラスコード9999
				if (CommonUtil.getClassCode(shpPolyline) == 9999) {
					checker.addPolyline(
						shpPolyline.getCount(),
						shpPolyline.getX(),
						shpPolyline.getY(),
						shpPolyline.getZ(),
						shpPolyline
					);
				} else if (CommonUtil.isContour(shpPolyline)) {
					// Contours go into the network and also into contourList, which fixes the
					// order in which their ends are examined.
					network.addLink(
						shpPolyline.getCount(),
						shpPolyline.getX(),
						shpPolyline.getY(),
						shpPolyline.getZ(),
						shpPolyline
					);
					contourList.add(shpPolyline);
				}
			} // 各Shapeファイルループ終了
		}

		//------------------------------------------------------

		appMediator.messageToStatusbar("等高線チェック : 等高線のネットワーク作成終了");

		//--------------------------------------------------

		// 等高線はないとき
		int contourCount = contourList.size();
		// With no contours the check reports this and stops before any distance is measured.
		if (contourCount == 0) {
			String message = "等高線がありません";
			landReport.report(Reportable.REPORT, message);
			return;
		}

		//----------------------------------------------------

		// 等高線の数だけ配列確保
		SHPPolyline[] shpPolylineArray = new SHPPolyline[contourCount];

		// リストから取り出す
		for (j = 0; j < contourCount; j++) {
			shpPolylineArray[j] = (SHPPolyline) contourList.get(j);
		}

		ArrayList dataSetMiscList = new ArrayList(1000);

		//--------------------------------------------

		for (j = 0; j < contourCount; j++) {
			SHPPolyline shpPolyline = shpPolylineArray[j];

			// 点の数
			int vertexCount = shpPolyline.getCount();

			// x座標
			double[] xArray = shpPolyline.getX();

			// y座標
			double[] yArray = shpPolyline.getY();

			// Z座標
			double[] zArray = shpPolyline.getZ();

			int lastIndex = vertexCount - 1;

			// 始点が終端点か
			boolean conn0 = network.isOnTerminalPoint(xArray[0], yArray[0]);

			// 終点が終端点か
			boolean conn1 = network.isOnTerminalPoint(xArray[lastIndex], yArray[lastIndex]);

			//------------------------------------------------------------

			// 両端とも終端点で、長さが指定値より短い場合はパス

			if (conn0 && conn1) {
				// A line whose two ends are both reported terminal by the network and whose 2D
				// length is below the limit is skipped, e.g. a 0.8 m fragment with a 1.0 m limit.
				double length2D0 = shpPolyline.getLength2D();
				if (length2D0 < termDistance) {
					continue;
				}
			}

			//-------------------------------------------------------------------------

			// 始点
			if (conn0) {
				// 点が線に重なっている場合はパス
				if (! checker.isOnSegment(xArray[0], yArray[0])) {
					// Only terminal ends not lying on a checker segment are searched; an end on a
					// sheet outline or a class 9999 line is left alone.
					checkContourTermDist1(
						xArray[0],
						yArray[0],
						zArray[0],
						shpPolyline,
						shpPolylineArray,
						network,
						termDistance,
						takeLimit2,
						dataSetMiscList
					);
				}
			}

			//--------------------------------

			// 終点
			if (conn1) {
				// 点が線に重なっている場合はパス
				if (! checker.isOnSegment(xArray[lastIndex], yArray[lastIndex])) {
					checkContourTermDist1(
						xArray[lastIndex],
						yArray[lastIndex],
						zArray[lastIndex],
						shpPolyline,
						shpPolylineArray,
						network,
						termDistance,
						takeLimit2,
						dataSetMiscList
					);
				}
			}
		}
		//-----------------------------------------------------

		int count = dataSetMiscList.size();

		// When no gap is within the limit, one all-clear line is written and no entries are added.
		if (count == 0) {
			String str = Fmt.fmtX(termDistance);
			String message = "等高線の端点間の隙間チェックで、指定された値 " + str + " より小さい隙間はありませんでした";
			landReport.report(Reportable.GOODNEWS, message);
			return;
		}

		// 間隔の降順にソート
		Object[] dataSetArray = dataSetMiscList.toArray();
		// Sorted by gap length descending through DataSetMisc.compareTo: gaps of 0.3, 0.9 and 0.5
		// are handled 0.9, 0.5, 0.3.
		Arrays.sort(dataSetArray);

		//-----------------------------------------------------

		if (termConnectNear) {
			// 終端同士の連結
			consecutiveNumberChecked = 0;

			for (z = 0; z < count; z++) {
				// Gaps are handled in sorted order. A join made earlier can delete a line that a
				// later gap names; processConnectNear then redirects that gap to the surviving
				// line or skips it.
				processConnectNear(
					z,
					dataSetArray,
					takeLimit2,
					confirmInfo,
					geoStateEdit
				);
			}
		} else {
			// 報告のみ

			for (j = 0; j < count; j++) {
				DataSetMisc dataSet = (DataSetMisc) dataSetArray[j];

				boolean shrink = AppOpt.hide(j);

				// Report-only mode lists each gap with its length and end point; the line at the
				// other end of the gap is not shown.
				checkedInfo.addInfo(
					"(" + (j + 1)
					+ ") " + dataSet.shpPolyline0.getFileName()
					+ " : 等高線の端点間の隙間 " + Fmt.fmtX(dataSet.distance)
					+ " " + CommonUtil.getMessage(dataSet.shpPolyline0)
					+ " " + Fmt.getCoord(
						dataSet.point3d,
						dataSet.shpPolyline0.is3D(),
						shrink
					),
					(shrink)? null : dataSet.shpPolyline0,
					(shrink)? null : dataSet.point3d,
					dataSet.shpPolyline0.getFileName()
				);
			}
		}
	}

   	/**
	 * 終端位置に最も近い別の終端を探す
	 * @param x x座標
	 * @param y y座標
	 * @param z0 標高値
	 * @param shpPolyline 終端のある線
	 * @param polylineArray 等高線
	 * @param network 等高線のネットワーク
	 * @param termDistance 探索範囲
	 * @param takeLimit2 距離の2乗の限度値
	 * @param distanceList データリスト
	 */
	private void checkContourTermDist1(
		double x,
		double y,
		double z0,
		SHPPolyline shpPolyline,
		SHPPolyline[] polylineArray,
		NetWork network,
		double termDistance,
		double takeLimit2,
		ArrayList distanceList
	) {
		// 探索範囲
		double xMin = x - termDistance;
		// The search box is a square of half-width termDistance around the end, while the accept
		// test below uses a 3D radius.
		double xMax = x + termDistance;

		double yMin = y - termDistance;
		double yMax = y + termDistance;

		//-----------------------------------------------------------

		// 最も近い始点又は終点を探す
		NetNode nearestNode = network.pickNearestTerm(
			x,
			y,
			z0,
			xMin,
			yMin,
			xMax,
			yMax,
			true,
			null
		);

		// 近い点がない
		if (nearestNode == null) {
			// pickNearestTerm gets the end's own coordinates and elevation; when it finds no end
			// inside the box nothing is recorded.
			return;
		}

		//---------------------------------------------------------------

		// 中心からの点への距離の二乗を求める
		double dx = nearestNode.getCoordX() - x;
		double dy = nearestNode.getCoordY() - y;
		double dz = nearestNode.getCoordZ() - z0;

		// The distance includes elevation. With a 1.0 m limit, an end 0.8 m east and 0.8 m north
		// gives 1.28 > 1.0 and is dropped, and so is an end straight above by 2 m.
		double distance2 = dx * dx + dy * dy + dz * dz;

		// 距離が制限値を越えている
		if (distance2 > takeLimit2) {
			return;
		}

		// The found end's source polyline becomes shpPolyline1; it can be shpPolyline0 itself,
		// which processConnectNear treats as closing a loop.
		SHPPolyline shpPolyline1 = (SHPPolyline) nearestNode.getSource();

		// 端点と最寄りの等高線
		DataSetMisc dataSetMisc = new DataSetMisc(
			shpPolyline,
			shpPolyline1,
			new Point3d(
				x,
				y,
				z0
			),
			Math.sqrt(distance2)
		);

		// リストに追加
		distanceList.add(dataSetMisc);
	}

	//---------------------------------------------------------------------------

   	/**
	 * 終端同士が接続されているか
	 * @param geoStateEdit 履歴
	 * @param landReport ログ出力
	 * @return チェック結果
	 */
	private CheckInfo checkContourTermConnect0(
		GeoStateEdit geoStateEdit,
		LandReport landReport
	) {
		// Runs the per-file joiner over every Shape file into one list; an empty result is
		// reported and returned as null.
		CheckInfo checkInfo = new CheckInfo(1000);

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapefileを取得
			SHPData shpData = shpMediator.getShpData();

			checkContourTermConnect1(
				shpData,
				checkInfo,
				geoStateEdit,
				landReport
			);
		}

		if (checkInfo.size() == 0) {
			String message = "接続した等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
			return null;
		}

		return checkInfo;
	}

	/**
	 * 終端同士が接続されているか
	 * @param shpData Shapeファイル
	 * @param checkInfo チェック結果
	 * @param geoStateEdit 履歴
	 * @param landReport ログ出力
	 * @return 接続した等高線の数
	 */
	static int checkContourTermConnect1(
		SHPData shpData,
		CheckInfo checkInfo,
		GeoStateEdit geoStateEdit,
		LandReport landReport
	) {
		// 全等高線リスト作成
		ArrayList contourList = new ArrayList(100000);

		// ポリライン
		ArrayList polylineList = shpData.getPolylineList();
		// landReport is null-checked here, and checkInfo and geoStateEdit are null-checked in the
		// methods called below.
		if (polylineList == null) {
			return 0;
		}

		//------------------------------------------------

		int polylineCount = polylineList.size();
		Object[] polylineArray = polylineList.toArray();

		for (int j = 0; j < polylineCount; j++) {
			SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

			if (CommonUtil.isContour(shpPolyline)) {
				contourList.add(shpPolyline);
			}
		}

		//--------------------------------------------------

		int contourCount = contourList.size();

		if (contourCount == 0) {
			if (landReport != null) {
				String message = shpData.getFileName() + "には等高線がありません";
				landReport.report(Reportable.REPORT, message);
			}
			return 0; // 接続した等高線の数=0
		}

		// 等高線の数だけ配列確保
		SHPPolyline[] shpPolylineArray = new SHPPolyline[contourCount];

		// リストから取り出す
		for (int j = 0; j < contourCount; j++) {
			shpPolylineArray[j] = (SHPPolyline) contourList.get(j);
		}

		//--------------------------------------------

		staticConnectCount = 0;

		// staticConnectCount is a static field shared by all instances; it is reset here and
		// bumped by checkContourTermConnect3 per join, so the value returned is this file's join
		// count. Lines are joined only within one class code from 7101 to 7108 and one hidden kind
		// from 0 to 9, so a 7102 line never absorbs a 7103 line.
		for (int z = 7101; z <= 7108; z++) {
			// クラスコードの昇順
			for (int h = 0; h < 10; h++) {
				// 間断区分の昇順
				checkContourTermConnect2(
					z,
					h,
					shpPolylineArray,
					shpData,
					checkInfo,
					geoStateEdit
				);
			}
		}

		//---------------------------------------------------------------------------------------

		return staticConnectCount;
	}

   	/**
	 * 終端同士が接続されているか
	 * @param classCode クラスコード 7101~7104, 7105~7108
	 * @param hiddenKind 間断区分
	 * @param shpPolylineArray 等高線
	 * @param terrianShape 地形Shapeデータ
	 * @param checkInfo チェック結果
	 * @param geoStateEdit 履歴
	 */
	static void checkContourTermConnect2(
		int classCode,
		int hiddenKind,
		SHPPolyline[] shpPolylineArray,
		SHPData terrianShape,
		CheckInfo checkInfo,
		GeoStateEdit geoStateEdit
	) {
		// 該当する等高線があるかを調べる
		boolean exist = false;
		// This first scan only tests whether any line has this code and kind, so no network is
		// built for an empty group.
		int shpPolylineCount = shpPolylineArray.length;
		for (int j = 0; j < shpPolylineCount; j++) {
			SHPPolyline shpPolyline = shpPolylineArray[j];
			int classCode0 = CommonUtil.getClassCode(shpPolyline);
			if (classCode0 != classCode) {
				continue;
			}
			int hiddenKind0 = CommonUtil.getHiddenKind(shpPolyline);
			if (hiddenKind0 != hiddenKind) {
				continue;
			}

			// 該当する等高線がある
			exist = true;
			break;
		}
		if (! exist) {
			// なければ処理しない
			return;
		}

		//--------------------------------------------------

		// 該当する等高線だけを集める
		ArrayList contourList = new ArrayList(shpPolylineCount);

		for (int j = 0; j < shpPolylineCount; j++) {
			SHPPolyline shpPolyline = shpPolylineArray[j];

			int classCode0 = CommonUtil.getClassCode(shpPolyline);
			if (classCode0 != classCode) {
				continue;
			}
			int hiddenKind0 = CommonUtil.getHiddenKind(shpPolyline);
			if (hiddenKind0 != hiddenKind) {
				continue;
			}

			contourList.add(shpPolyline);
		}

		Object[] contourArray = contourList.toArray();

		//---------------------------------------------

		// 全点数
		int pointCount = terrianShape.getVertexCount();

		// 外枠作成
		Rect3d boundingBox0 = terrianShape.getBoundingBox();

		// The network is sized from the whole file's box and vertex count, though it holds only
		// this group's lines.
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		// 境界、点数、1タイル当りの点の数
		NetWork network = new NetWork(
			boundingBox,
			pointCount,
			POINT_PER_TILE
		);

		// 追加
		int contourCount = contourArray.length;
		for (int j = 0; j < contourCount; j++) {
			SHPPolyline shpPolyline = (SHPPolyline) contourArray[j];
			network.addLink(
				shpPolyline.getCount(),
				shpPolyline.getX(),
				shpPolyline.getY(),
				shpPolyline.getZ(),
				shpPolyline
			);
		}

		//------------------------------------------------------

		Point3d connectPoint3d = new Point3d();

		// First pass: a line with exactly one terminal end is extended from its other end. A line
		// whose start is terminal is used as it is; one with only its end terminal is reversed,
		// extended, then reversed back, so it keeps its original direction.
		for (int j = 0; j < contourCount; j++) {
			SHPPolyline shpPolyline0 = (SHPPolyline) contourArray[j];

			if (shpPolyline0.isDeleted()) {
				continue;
			}

			if (shpPolyline0.isClosed()) {
				continue;
			}

			// 点の数
			int vertexCount = shpPolyline0.getCount();

			// x座標
			double[] xArray = shpPolyline0.getX();

			// y座標
			double[] yArray = shpPolyline0.getY();

			//------------------------------------------------------

			int terminalIndex = vertexCount - 1;

			// 始点が終端点か
			boolean initConnect = network.isOnTerminalPoint(xArray[0], yArray[0]);

			// 終点が終端点か
			boolean termConnect = network.isOnTerminalPoint(xArray[terminalIndex], yArray[terminalIndex]);

			//--------------------------------------------------------------

			// 両端とも終端点の場合はパス
			if (initConnect && termConnect) {
				continue; // 次の線
			}

			//---------------------------------------------------------------

			// 始点が終端点でない場合は反転して終点側から接続する
			// 両端とも終端点でない場合は後で処理する
			boolean reversed = false;
			// Neither end terminal means both ends meet other lines of the group, for example
			// pieces of a ring; such lines are left for the second pass.
			if (! initConnect) {
				if (! termConnect) {
					continue;
				}
				reversed = true;
			}

			if (geoStateEdit != null) {
				// The state is stored before any reversal, so undo restores the original point
				// order as well as the shape.
				shpPolyline0.storeState(geoStateEdit.getPreState());
			}

			if (reversed) {
				shpPolyline0.reversePolyline();
			}

			checkContourTermConnect3(
				shpPolyline0,
				contourArray,
				terrianShape,
				checkInfo,
				geoStateEdit,
				false, // 未終結
				connectPoint3d
			);

			if (reversed) {
				// 元に戻す
				shpPolyline0.reversePolyline();
			}
		}

		//--------------------------------------------------------------

		// 残り
		for (int j = 0; j < contourCount; j++) {
			SHPPolyline shpPolyline0 = (SHPPolyline) contourArray[j];

			if (shpPolyline0.isDeleted()) {
				continue;
			}

			if (shpPolyline0.isClosed()) {
				continue;
			}

			// 点の数
			int vertexCount = shpPolyline0.getCount();

			// x座標
			double[] xArray = shpPolyline0.getX();

			// y座標
			double[] yArray = shpPolyline0.getY();

			//------------------------------------------------------

			int terminalIndex = vertexCount - 1;

			// 始点が終端点か
			boolean initConnect = network.isOnTerminalPoint(xArray[0], yArray[0]);

			// 終点が終端点か
			boolean termConnect = network.isOnTerminalPoint(xArray[terminalIndex], yArray[terminalIndex]);

			//--------------------------------------------------------------

			// 両端とも終端点なので処理不要
			if (initConnect && termConnect) {
				continue; // 次の線へ
			}

			//--------------------------------------------

			// 始点のみ終端点
			if (initConnect) {
				// Lines with one terminal end should have been extended in the first pass; any
				// left over are only logged through Chk and skipped.
				Chk.wrt("CommonContourAction::checkContourTermConnect2 init ?????");
				continue; // 次の線へ
			}

			// 終点のみ終端点
			if (termConnect) {
				Chk.wrt("CommonContourAction::checkContourTermConnect2 term ?????");
				continue; // 次の線へ
			}

			//--------------------------------------------

			// 両端とも終端点でない場合は閉じる
			if (geoStateEdit != null) {
				shpPolyline0.storeState(geoStateEdit.getPreState());
			}

			checkContourTermConnect3(
				shpPolyline0,
				contourArray,
				terrianShape,
				checkInfo,
				geoStateEdit,
				true, // 終結
				connectPoint3d
			);
		}
	}

	//------------------------------------------------------

	/**
	 * 終端同士接続
	 * @param shpPolyline0 元になる等高線
	 * @param contourArray 対象になる等高線
	 * @param terrianShape 地形Shapeデータ
	 * @param checkInfo チェック結果
	 * @param geoStateEdit 履歴
	 * @param closeFlag 終結フラグ
	 * @param connectPoint3d 繋がった点（作業用）
	 */
	static void checkContourTermConnect3(
		SHPPolyline shpPolyline0,
		Object[] contourArray,
		SHPData terrianShape,
		CheckInfo checkInfo,
		GeoStateEdit geoStateEdit,
		boolean closeFlag, // 終結する
		Point3d connectPoint3d
	) {
		//------------------------------------------

		Polyline3d polyline3d = new Polyline3d(
			shpPolyline0.getCount(),
			shpPolyline0.getX(),
			shpPolyline0.getY(),
			shpPolyline0.getZ()
		);

		// 標高値
		double elevation = polyline3d.getFirstZ();

		//--------------------------------------------

		// 対象データ
		int contourCount = contourArray.length;

		//--------------------------------------------------------------------

		// 終点につながる線を1本ずつ接続する

		for (int count = 0; count < MAX_LOOP; count++) {

			// 端点座標
			polyline3d.getLast(connectPoint3d);

			// 接続する等高線
			SHPPolyline shpPolyline1 = null;

			// 等高線をループ
			for (int z = 0; z < contourCount; z++) {
				// Each round scans every candidate for one whose start or end matches the current
				// last point in 2D; the first match in array order wins.
				SHPPolyline shpPolyline2 = (SHPPolyline) contourArray[z];

				if (shpPolyline2 == shpPolyline0) {
					continue;
				}

				if (shpPolyline2.isDeleted()) {
					continue;
				}

				// 標高値が異なる場合は処理しない
				if (shpPolyline2.getFirstZ() != elevation) {
					// Candidates must have exactly the same first elevation as the growing line;
					// no tolerance is applied.
					continue;
				}

				// 座標
				int pointCount2 = shpPolyline2.getCount();
				double[] xArray2 = shpPolyline2.getX();
				double[] yArray2 = shpPolyline2.getY();

				int lastIndex2 = pointCount2 - 1; // 終端

				// 終点と始点が繋がる
				if (Geom2d.isSame(
					connectPoint3d.x,
					connectPoint3d.y,
					xArray2[0],
					yArray2[0]
				)) {
					// 該当する線を変数に代入
					shpPolyline1 = shpPolyline2;
					break;
				} else if (Geom2d.isSame(
					connectPoint3d.x,
					connectPoint3d.y,
					xArray2[lastIndex2],
					yArray2[lastIndex2]
				)) {
					// 反転する
					if (geoStateEdit != null) {
						// A candidate touching by its end saves its state and is reversed in
						// place, so its start meets the joint.
						shpPolyline2.storeState(geoStateEdit.getPreState());
					}
					shpPolyline2.reversePolyline();

					// 該当する線を変数に代入
					shpPolyline1 = shpPolyline2;
					break;
				}
			}

			// No match ends the chain; MAX_LOOP caps the rounds at one million.
			if (shpPolyline1 == null) {
				// 該当線がなかった場合は終了
				break; // ループを抜ける
			}

			//----------------------------------------------------------------

			// 該当線とつなげる

			// 該当線の座標値
			int pointCount1 = shpPolyline1.getCount();
			double[] xArray1 = shpPolyline1.getX();
			double[] yArray1 = shpPolyline1.getY();

			// 2番目から代入(最初は同一座標のため)
			for (int z = 1; z < pointCount1; z++) {
				// Points from index 1 on are appended, because index 0 repeats the joint, and each
				// appended point takes the base elevation, replacing the candidate's own z values.
				// A 3-point base and a 4-point candidate give 3 + 3 = 6 points.
				polyline3d.add(
					xArray1[z],
					yArray1[z],
					elevation
				);
			}

			//-----------------------------------------
			// 報告
			//-----------------------------------------

			if (checkInfo != null) {
				// Numbering uses the static counter across all groups of the file, so reports run
				// (1), (2), ... in join order.
				boolean shrink = AppOpt.hide(staticConnectCount);
				staticConnectCount++;

				String message = "(" + staticConnectCount
					+ ") " + terrianShape.getFileName()
					+ " :  等高線の接続点 " + CommonUtil.getMessage(shpPolyline0)
					+ " " + Fmt.getCoord(
						connectPoint3d,
						shpPolyline0.is3D(),
						shrink
					) + ((closeFlag)? " 閉じた等高線" : "");

				checkInfo.addInfo(
					message,
					(shrink)? null : shpPolyline0,
					(shrink)? null : new Point3d(
						connectPoint3d.x,
						connectPoint3d.y,
						elevation
					),
					shpPolyline0.getFileName()
				);
			}

			if (geoStateEdit != null) {
				// The absorbed line saves its state in the undo edit before it is marked deleted.
				shpPolyline1.storeState(geoStateEdit.getPreState());
			}

			// 削除
			shpPolyline1.setDeleted(true);
		}

		//-----------------------------------------------

		// 結果
		shpPolyline0.setPolyline(polyline3d);
	}

    //-------------------------------------------------------------------------------------

	// 等高線が分岐しているか（同じ標高値のみを対象）
	private CheckInfo checkContourBranch(LandReport landReport) {

		// Branches are found by building one network per elevation step and asking each for
		// branches, so only lines of the same elevation are compared with each other.
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		Rect3d boundingBox0 = new Rect3d();

		int pointCount = 0;

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//----------------------------------------------------

		int mapLevel = 2500; // デフォルトの縮尺

		// 等高線のリスト
		ArrayList contourList = new ArrayList(10000);

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapefileを取得
			SHPData shpData = shpMediator.getShpData();

			// The scale is taken from the first file; the initial 2500 stays only when the list is
			// empty.
			if (z == 0) {
				mapLevel = CommonUtil.getMapLevel(shpData);
			}

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//----------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 削除済みは無視
				if (shpPolyline.isDeleted()) {
					continue;
				}

				// 等高線以外
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				contourList.add(shpPolyline);
			}
		}

		//----------------------------------------------------

		int contourCount = contourList.size();

		if (contourCount == 0) {
			String message = "等高線がありません";
			landReport.report(Reportable.REPORT, message);
			return null;
		}

		SHPPolyline[] contourArray = new SHPPolyline[contourCount];

		for (int j = 0; j < contourCount; j++) {
			contourArray[j] = (SHPPolyline) contourList.get(j);
		}

		//----------------------------------------------------

		// 標高値の範囲を求める

		double minZ = Double.POSITIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;

		for (int j = 0; j < contourCount; j++) {
			// The range is taken over the first elevation of each line only.
			SHPPolyline shpPolyline = contourArray[j];

			// Z座標
			double[] zArray = shpPolyline.getZ();

			if (zArray[0] < minZ) {
				minZ = zArray[0];
			}

			if (zArray[0] > maxZ) {
				maxZ = zArray[0];
			}
		}

		//----------------------------------------------------

		// 縮尺ごとの標高値の間隔

		int contourStep = 1;

		// Steps are 2, 5 and 10 for scales 2500, 5000 and 10000; any other scale keeps a step of
		// 1.
		switch (mapLevel) {
		case 2500 : // 2m
			contourStep = 2;
			break;
		case 5000 : // 5m
			contourStep = 5;
			break;
		case 10000 : // 10m
			contourStep = 10;
			break;
		}

		//----------------------------------------------------

		// 標高値の範囲を拡張
		int minElevation = ((int) minZ / contourStep - 1) * contourStep;
		int maxElevation = ((int) maxZ / contourStep + 1) * contourStep;

		int elevation = 0;

		CheckInfo checkInfo = new CheckInfo(100);

		// 昇順
		for (elevation = minElevation; elevation <= maxElevation; elevation += contourStep) {

			// ネットワーク
			NetWork network = new NetWork(
				boundingBox, // 外枠
				pointCount, // 全点数
				POINT_PER_TILE // 1四角形のタイルあたりの点数
			);

			// 指定した標高値の点列だけ追加
			for (int j = 0; j < contourCount; j++) {
				SHPPolyline shpPolyline = contourArray[j];

				// Z座標
				double[] zArray = shpPolyline.getZ();

				// 指定以外の場合
				int elevation0 = (int) (zArray[0] + 0.0001);

				// Each line is grouped by its first elevation plus 0.0001, truncated, so 9.99995
				// falls in step 10. A line whose elevation is not a multiple of the step matches
				// no pass and is not checked.
				if (elevation0 != elevation) {
					continue;
				}

				// listupBranch runs once per step on that step's network and appends to the shared
				// checkInfo; a step with no lines still builds an empty network.
				network.addLink(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);
			}

			// 分岐を探す
			network.listupBranch(
				"等高線", // ラベル
				checkInfo
			);
		}

		//----------------------------------------------------

		if (checkInfo.size() == 0) {
			String message = "分岐している等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
		}

		return checkInfo;
	}

	//--------------------------------------------------------------------

	/**
	 * 異なる標高値を持つ等高線
	 * @return チェック結果
	 */
	private CheckInfo checkContourDiffElev(LandReport landReport) {
		CheckInfo checkInfo = new CheckInfo(100);

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			// Shapeファイル名
			String shapeFileName = shpData.getFileName();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//-------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			int diffElevCount = 0;

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 等高線でないものはパス
				if (! CommonUtil.isContour(CommonUtil.getClassCode(shpPolyline))) {
					continue;
				}

				// 点列の点の数
				int vertexCount = shpPolyline.getCount();

				// 点が1つ以下の場合
				if (vertexCount <= 1) {
					// A line of one point cannot hold two elevations and is skipped.
					continue;
				}

				double[] zArray = shpPolyline.getZ();

				// 始点の標高値
				double elevation0 = zArray[0];

				// 終点まで調べる
				int diffElevPoint = 0;
				// Stops at the first vertex whose elevation differs from the start by any amount:
				// z = 10, 10, 10.01 gives index 2, reported as point number 3. Index 0 is never
				// returned, so 0 means all equal.
				for (int z = 1; z < vertexCount; z++) {
					if (zArray[z] != elevation0) {
						diffElevPoint = z;
						break;
					}
				}

				// すべて同じ標高値
				if (diffElevPoint == 0) {
					continue;
				}

				double[] xArray = shpPolyline.getX();
				double[] yArray = shpPolyline.getY();

				// コード名を取得
				String code = CommonUtil.getCodeName(shpPolyline);

				diffElevCount++;
				boolean shrink = AppOpt.hide(diffElevCount - 1);

				checkInfo.addInfo(
					"(" + diffElevCount
					+ ") " + shapeFileName
					+ " : 異なる標高値をもつ" + code
					+ " 始点の標高値 " + Fmt.fmtZ(elevation0)
					+ " 点番号 " + (diffElevPoint + 1)
					+ " " + Fmt.getCoord(
						xArray[diffElevPoint],
						yArray[diffElevPoint],
						zArray[diffElevPoint],
						shrink
					),
					(shrink)? null : shpPolyline,
					(shrink)? null : new Point3d(
						xArray[diffElevPoint],
						yArray[diffElevPoint],
						zArray[diffElevPoint]
					),
					shpPolyline.getFileName()
				);
			}

		}

		//--------------------------------------------------------------------

		// なかった場合
		if (checkInfo.size() == 0) {
			String message = "異なる標高値をもつ等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
		}

		return checkInfo;
	}

	//-----------------------------------------------------------------

	private CheckInfo checkContourElevationTin0(LandReport landReport) {

		// TIN
		TriPointTile tinTile = appMediator.getTriPointTile(0);
		// Without TIN tile 0 the check writes a report line and returns null.
		if (tinTile == null) {
			String message = "TINデータがありません";
			landReport.report(Reportable.REPORT, message);
			return null;
		}

		ArrayList contourList = new ArrayList(1000);
		CheckInfo checkInfo = new CheckInfo(1000);

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		for (int k = 0; k < shpMediatorCount; k++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//-----------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 削除済みは無視
				if (shpPolyline.isDeleted()) {
					continue;
				}

				// 等高線以外
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				contourList.add(shpPolyline);
			}
		}

		//-------------------------------------------------

		int contourCount = contourList.size();

		if (contourCount == 0) {
			String message = "等高線がありません";
			landReport.report(Reportable.REPORT, message);
			return null;
		}

		checkContourElevationTin1(
			contourList,
			checkInfo
		);

		// なかったとき
		if (checkInfo.size() == 0) {
			String message = "隣接する等高線の標高値に問題はありません";
			landReport.report(Reportable.GOODNEWS, message);
			// An all-clear result returns null rather than the empty list.
			return null;
		}

		return checkInfo;
	}

	/**
	 * TINの三角形で隣接する等高線の標高値の差が大きい箇所を検出する
	 * @param contourList 等高線リスト
	 * @param checkInfo チェック結果
	 */
	private CheckInfo checkContourElevationTin1(
		ArrayList contourList,
		CheckInfo checkInfo
	) {
		// Each pass overwrites the scale, so the last file in the list decides it; 2500 stays only
		// when there are no files.
		int mapLevel = 2500; // デフォルトは2500
		Rect3d boundingBox0 = new Rect3d();
		int pointCount = 0; // 全点数
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();
		for (int j = 0; j < shpMediatorCount; j++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(j);
			SHPData shpData = shpMediator.getShpData();
			boundingBox0.union(shpData.getBoundingBox());
			pointCount = pointCount + shpData.getVertexCount(); // このShapeファイルの点の数
			mapLevel = CommonUtil.getMapLevel(shpData);
		}

		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//------------------------------------------------------------------------

		PointChecker pointChecker = new PointChecker(
			boundingBox, // 外枠
			pointCount, // 点の数合計
			POINT_PER_TILE // 1四角形のタイルに含まれる点の数
		);

		int contourCount = contourList.size();

		// 等高線の点をチェッカーに代入
		// すべての点を対象とする
		for (int j = 0; j < contourCount; j++) {
			SHPPolyline shpPolyline = (SHPPolyline) contourList.get(j);

			int pointCount0 = shpPolyline.getCount();

			// x座標
			double[] xArray = shpPolyline.getX();
			// y座標
			double[] yArray = shpPolyline.getY();
			// Z座標
			double[] zArray = shpPolyline.getZ();

			// 全点対象
			for (int z = 0; z < pointCount0; z++) {
				// Every vertex of every contour is indexed with its polyline as source, so a TIN
				// apex can be traced back to the contour passing through it.
				pointChecker.addPoint(
					xArray[z],
					yArray[z],
					zArray[z],
					shpPolyline,
					false
				);
			}
		}

		Chk.wrt("CommonContourAction::checkContourElevationTin1 size=" + contourCount);

		//---------------------------------------------------------------------

		// 主曲線の間隔を取得
		int contourStepMain = DMInfo.getContourStepMain(mapLevel);
		Chk.wrt("CommonContourAction::checkContourElevationTin1 contourStep=" + contourStepMain);

		//---------------------------------------------------------------

		// TIN
		TriPointTile tinTile = appMediator.getTriPointTile(0);

		//----------------------------------------------------------------------

		// 一度報告した等高線の組は再び報告しない
		HashMap ignoreMapA = new HashMap();
		// The maps record, per reporting line, the last neighbour reported from the first and
		// second direction scans; a pair already reported from the neighbour's side is skipped.
		// put overwrites, so only one neighbour per line and map is kept.
		HashMap ignoreMapB = new HashMap();

		// 連続番号
		consecutiveNumberChecked = 0;

		int j;

		// Each contour's edges are walked from the start, and each of the two directions stops
		// after its first report, so one line yields at most two entries.
		for (j = 0; j < contourCount; j++) {

			SHPPolyline shpPolyline = (SHPPolyline) contourList.get(j);

			// 等高線の標高値
			double elevation1 = shpPolyline.getFirstZ();

			// 等高線の種別 0:主曲線 1:補助曲線 2:特殊補助曲線
			int elevationKind1 = getContourType(
				CommonUtil.getClassCode(shpPolyline)
			);

			// 頂点数
			int pointCount0 = shpPolyline.getCount();

			// x座標
			double[] xArray = shpPolyline.getX();

			// y座標
			double[] yArray = shpPolyline.getY();

			// Z座標
			double[] zArray = shpPolyline.getZ();

			// 終了フラグ
			boolean terminated1 = false;
			boolean terminated2 = false;

			// 0→1
			int a = 0;

			// a trails b by one, giving edges (0,1), (1,2) ... (n-2,n-1); a one-point line has no
			// edges.
			for (int b = 1; b < pointCount0; b++) { // 0～n-2→1～n-1

				// 始点側
				if (! terminated1) {
					// 報告したときtrueが返る
					boolean return1 = checkContourElevationTin2(
						shpPolyline,
						elevation1,
						elevationKind1,
						xArray[a],
						yArray[a],
						zArray[a],
						xArray[b],
						yArray[b],
						zArray[b],
						contourStepMain,
						true, // 1→2側
						ignoreMapA,
						ignoreMapB,
						tinTile,
						pointChecker,
						checkInfo
					);

					if (return1) {
						terminated1 = true; // 繰り返し終了
					}
				}

				//-------------------
				// 終点側
				//-------------------

				if (! terminated2) {
					// The same edge is passed with its ends swapped and aSide false, so
					// searchSameEdge gets the opposite edge direction and the pair is recorded in
					// ignoreMapB.
					boolean return2 = checkContourElevationTin2(
						shpPolyline,
						elevation1,
						elevationKind1,
						xArray[b],
						yArray[b],
						zArray[b],
						xArray[a],
						yArray[a],
						zArray[a],
						contourStepMain,
						false, // 2→1のとき
						ignoreMapA,
						ignoreMapB,
						tinTile,
						pointChecker,
						checkInfo
					);

					if (return2) {
						// 繰り返し終了
						terminated2 = true;
					}
				}

				//-------------------------------------------------

				// 終了ならループを抜ける
				if (terminated1 && terminated2) {
					break;
				}

				//--------------------------------------------
				a++; // 次点へ
			}
		}

		return checkInfo;
	}

	/**
	 * TINの三角形で隣接する等高線の標高値の差が大きい箇所を検出する
	 * @param shpPolyline 等高線
	 * @param elevation1 同じ等高線の標高値
	 * @param elevationKind1 同じ等高線の種別
	 * @param ignoreMapA 無視する等高線
	 * @param ignoreMapB 無視する等高線
	 * @param tinTile TINデータ
	 * @param pointChecker 等高線の点を探す
	 * @param checkInfo チェック結果
	 * @return 報告したときtrue
	 */
	private boolean checkContourElevationTin2(
		SHPPolyline shpPolyline,
		double elevation1,
		int elevationKind1,
		double x0,
		double y0,
		double elevation0,
		double x1,
		double y1,
		double elevation1b,
		double contourStepMain,
		boolean aSide,
		HashMap ignoreMapA,
		HashMap ignoreMapB,
		TriPointTile tinTile,
		PointChecker pointChecker,
		CheckInfo checkInfo
	) {
		//-------------------------------------------------------------------

		TriPoint triPoint = tinTile.searchSameEdge(
			x0,
			y0,
			elevation0,
			x1,
			y1,
			elevation1b
		);

		// 同じ線分に対する三角形がない場合
		if (triPoint == null) {
			// ループを継続して次点をチェックする
			return false;
		}

		//--------------------------------------------------------------------------

		// 三角形の頂点を求める
		Point3d point3dTop = triPoint.getTopApex(
			x0, y0, elevation0,
			x1, y1, elevation1b
		);

		// A triangle found without a top apex is logged and counts as no finding, so the scan
		// moves on.
		if (point3dTop == null) {
			ErrorLog.println("CommonContourAction::checkContourElevationTin2 null point3dTop");
			return false;
		}

		// 頂点にある等高線の点を探す
		Point3s point3sNearest = pointChecker.searchPoint(
			point3dTop.x, point3dTop.y, point3dTop.z,
			null // 結果格納用
		);
		// If no contour vertex is found at the apex, this edge is not judged and the scan
		// continues.
		if (point3sNearest == null) {
			// ループを継続して次点をチェックする
			return false;
		}

		SHPPolyline shpPolyline0 = (SHPPolyline) point3sNearest.getSource();
		double elevation0b = shpPolyline0.getFirstZ();
		int elevationKind0 = getContourType(
			CommonUtil.getClassCode(shpPolyline0)
		);

		//----------------------------------------------------------------------------------

		// 等高線の種別ごとの標高値の差の許容値

		double jarTolerance;
		// Main-main pairs allow the full main step, pairs involving an assist but no special allow
		// half, and any pair involving a special allows a quarter. With a main step of 2 that is
		// 2, 1 and 0.5.
		if (elevationKind1 == CONTOUR_MAIN) {
			if (elevationKind0 == CONTOUR_MAIN) {
				// 1:主曲線 2:主曲線
				jarTolerance = contourStepMain;
			} else if (elevationKind0 == CONTOUR_ASSIST) {
				// 1:主曲線 2:補助曲線
				jarTolerance = contourStepMain / 2.0;
			} else {
				// 1:主曲線 2:特殊補助曲線
				jarTolerance = contourStepMain / 4.0;
			}
		} else if (elevationKind1 == CONTOUR_ASSIST) {
			if (elevationKind0 == CONTOUR_MAIN) {
				// 1:補助曲線 2:主曲線
				jarTolerance = contourStepMain / 2.0;
			} else if (elevationKind0 == CONTOUR_ASSIST) {
				// 1:補助曲線 2:補助曲線
				jarTolerance = contourStepMain / 2.0;
			} else {
				// 1:補助曲線 2:特殊補助曲線
				jarTolerance = contourStepMain / 4.0;
			}
		} else { // 1:特殊補助曲線
			if (elevationKind0 == CONTOUR_MAIN) {
				// 1:特殊補助曲線 2:主曲線
				jarTolerance = contourStepMain / 4.0;
			} else if (elevationKind0 == CONTOUR_ASSIST) {
				// 1:特殊補助曲線 2:補助曲線
				jarTolerance = contourStepMain / 4.0;
			} else {
				// 1:特殊補助曲線 2:特殊補助曲線
				jarTolerance = contourStepMain / 4.0;
			}
		}

		// 標高値が同じ場合は無視
		if (elevation1 == elevation0b) {
			// Equal elevations and a difference equal to the tolerance (within isSameZ) are
			// accepted; any other difference, larger or smaller, is reported. Main-main with step
			// 2 at 10 m: a 12 m neighbour passes, while 14 m or 11 m is reported.
			return false;
		}

		// 標高値の差が許容値と同じ場合は無視
		if (Geom3d.isSameZ(elevation1, elevation0b + jarTolerance)) {
			return false;
		}

		if (Geom3d.isSameZ(elevation1, elevation0b - jarTolerance)) {
			return false;
		}

		//----------------------------------

		// 一度結んだ等高線は再び結ばない

		if (aSide) {

			// 0
			Object object0 = ignoreMapA.get(shpPolyline0);

			// Reference comparison: the pair is skipped when the neighbour line earlier recorded
			// this line as its partner.
			if (object0 != null && shpPolyline == (SHPPolyline) object0) {
				return false;
			}

			// 1
			object0 = ignoreMapB.get(shpPolyline0);

			if (object0 != null && shpPolyline == (SHPPolyline) object0) {
				return false;
			}

			// マップに登録
			ignoreMapA.put(shpPolyline, shpPolyline0);

		} else {
			// Bからみる場合

			// 0
			Object object0 = ignoreMapA.get(shpPolyline0);

			if (object0 != null && shpPolyline == (SHPPolyline) object0) {
				return false;
			}

			// 1
			object0 = ignoreMapB.get(shpPolyline0);

			if (object0 != null && shpPolyline == (SHPPolyline) object0) {
				return false;
			}

			// マップに登録
			ignoreMapB.put(shpPolyline, shpPolyline0);
		}

		//--------------------------------------------------------------------------------

		// Shapeファイル名
		String shapeID0 = shpPolyline.getFileName();
		String shapeID1 = shpPolyline0.getFileName();

		// 辺の中点
		double xMid = (x0 + x1) / 2.0;
		// The marker lies halfway between the edge midpoint and the apex, e.g. midpoint (0,0) and
		// apex (4,2) give (2,1); the drawn outline runs from the edge midpoint to the apex.
		double yMid = (y0 + y1) / 2.0;
		double zMid = (elevation0 + elevation1b) / 2.0;

		// 中点と頂点の中心点
		Point3d point3d = new Point3d(
			(xMid + point3dTop.x) / 2.0,
			(yMid + point3dTop.y) / 2.0,
			(zMid + point3dTop.z) / 2.0
		);

		Polyline3d polyline3d = new Polyline3d(2);

		polyline3d.add(xMid, yMid, zMid);
		polyline3d.add(point3dTop.x, point3dTop.y, point3dTop.z);

		//-----------------------------------------------------------

		boolean shrink = AppOpt.hide(consecutiveNumberChecked);
		consecutiveNumberChecked++;

		// The file name appears only when both getFileName calls return the same object (==);
		// otherwise the text field is empty and the file field null.
		checkInfo.addInfo(
			consecutiveNumberChecked,
			((shapeID0 == shapeID1)? shapeID0 : "")
			+ " : 隣接する等高線の標高値の差 "
			+ Fmt.fmtZ(Math.abs(elevation1 - elevation0b), shrink)
			+ " " + Fmt.getCoord(
				point3d,
				shrink
			),
			null,
			(shrink)? null : point3d,
			(shrink)? null : polyline3d,
			(shapeID0 == shapeID1)? shapeID0 : null
		);

		//---------------------------------------------------------------

		return true; // 終了
	}

	/**
	 * 等高線の種別
	 * @param classCode クラスコード
	 * @return 0:主曲線 1:補助曲線 2:特殊補助曲線
	 */
	private int getContourType(int classCode) {
		// Maps 7101, 7102, 7105 and 7106 to main, 7103 and 7107 to assist, 7104 and 7108 to
		// special; any other code is logged and treated as main.
		switch (classCode) {
		case 7101:
		case 7102:
		case 7105:
		case 7106:
			return CONTOUR_MAIN; // 0

		case 7103:
		case 7107:
			return CONTOUR_ASSIST; // 1

		case 7104:
		case 7108:
			return CONTOUR_SPECIAL; // 2

		}

		ErrorLog.println("CommonContourAction::getContourType classCode=" + classCode);
		return CONTOUR_MAIN;
	}

	//-----------------------------------------------------------------

   	/**
	 * 等高線の種別と標高値が合っているか
	 * @param checkInfo チェック結果
	 * @param landReport ログ出力
	 */
	private void checkContourElevationCode(
		CheckInfo checkInfo,
		LandReport landReport
	) {

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		int grandCount = 0;

		for (int k = 0; k < shpMediatorCount; k++) {

			// 各Shapeファイル
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(k);

			// Shapeファイル
			SHPData shpData = shpMediator.getShpData();

			// ファイル名
			String shapeFileName = shpData.getFileName();

			//-----------------------------------------------------------------------------------

			// 縮尺
			int mapLevel = CommonUtil.getMapLevel(shpData);

			// 標高値(cm)の間隔
			int kokkei; // 計曲線
			int syoukyoku; // 主曲線
			int hosou; // 補助曲線
			int tokusyu; // 特殊補助曲線

			// Intervals are in centimetres per scale, e.g. at 2500: 1000 for 計曲線, 200 main, 100
			// assist, 50 special. A scale not listed produces a warning and skips the whole file.
			switch (mapLevel) {
			case 250 :
			case 500 :
			case 1000 :
				kokkei = 500;
				syoukyoku = 100;

				hosou = 50;
				tokusyu = 25;
				break;

			case 2500 :
				kokkei = 1000;
				syoukyoku = 200;

				hosou = 100;
				tokusyu =  50;
				break;

			case 5000 :
				kokkei = 2500;
				syoukyoku = 500;

				hosou = 250;
				tokusyu = 125;
				break;

			case 10000 :
				kokkei = 5000;
				syoukyoku = 1000;

				hosou = 500;
				tokusyu = 250;
				break;

			default : // その他の縮尺は対応しない
				String message = "等高線の種類に対する等高線の間隔 " + shapeFileName
					+ "の縮尺" + mapLevel + "には対応していません";

				landReport.report(Reportable.WARNING, message);
				continue;
			}

			//-------------------------------------------------------------

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//-------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			int elevationCount = 0; // 許容値を越えている標高値の数

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// コードから等高線の種類を判断
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				int classCode = CommonUtil.getClassCode(shpPolyline);

				// 始点の標高値
				double elevation = shpPolyline.getFirstZ();

				// 標高値をcm単位で整数化
				int intElevation = (int) (elevation * 100.0 + ((elevation >= 0.0)? 0.01 : -0.01));

				//-------------------------------------------------------

				String message = null;

				// The elevation becomes whole centimetres with a 0.01 nudge away from zero before
				// truncation, so 12.4999999 m gives 1250 rather than 1249, and -3.5 m gives -350.
				// Each kind then tests coarser intervals first and says which coarser kind the
				// line should be.
				switch (classCode) {
				case 7101 : // 計曲線
				case 7105 :
					// 計曲線 codes pass at zero or any multiple of their interval: at 2500, 10 m
					// (1000) passes and 12 m (1200) is flagged.
					if (intElevation == 0 || intElevation % kokkei  == 0) {;
					} else {
						message = "計曲線の標高値ではありません";
					}
					break;

				case 7102 : // 主曲線
				case 7106 :

					// Zero elevation is treated as 計曲線 height for every other kind.
					if (intElevation == 0) {
						message = "計曲線になるべきです";
						break;
					}

					if (intElevation % kokkei == 0) {
						message = "計曲線になるべきです";
						break;
					}

					if (intElevation %  syoukyoku != 0) {
						message = "主曲線の標高値ではありません";
					}
					break;

				case 7103 : // 補助
				case 7107 :

					if (intElevation == 0) {
						message = "計曲線になるべきです";
						break;
					}

					if (intElevation %  kokkei == 0) {
						message = "計曲線になるべきです";
						break;
					}

					if (intElevation %  syoukyoku == 0) {
						message = "主曲線になるべきです";
						break;
					}

					// At 2500, an assist line at 11 m (1100) passes, 12 m (1200) should be main,
					// and 12.5 m (1250) is not an assist elevation.
					if (intElevation %  hosou  != 0) {
						message = "補助曲線の標高値ではありません";
					}
					break;

				case 7104 : // 特殊
				case 7108 :

					if (intElevation == 0) {
						message = "計曲線になるべきです";
						break;
					}

					if (intElevation %  kokkei == 0) {
						message = "計曲線になるべきです";
						break;
					}

					if (intElevation %  syoukyoku == 0) {
						message = "主曲線になるべきです";
						break;
					}

					if (intElevation %  hosou  == 0) {
						message = "補助曲線になるべきです";
						break;
					}

					// At 2500, a special line at 12.5 m (1250) passes and 12.3 m (1230) fails
					// every interval and is flagged.
					if (intElevation  %  tokusyu != 0) {
						message = "特殊補助曲線の標高値ではありません";
						break;
					}
					break;

				default :
					// Codes outside the eight contour codes are logged and leave message null, so
					// they are not reported.
					ErrorLog.println("ContourCheck::checkContourElevationCode classCode=" + classCode);
					break;
				}

				//-----------------------------------------------------------

				// 問題がある場合のみ

				if (message == null) {
					continue;
				}

				//------------------------------------------------------------

				// 代表点を求める
				Point3d point3d = shpPolyline.getReferPoint(false);

				elevationCount++;
				boolean shrink = AppOpt.hide(elevationCount - 1);

				checkInfo.addInfo(
					"(" + elevationCount
					+ ") " + shapeFileName
					+ " : " + message
					+ " " + Fmt.getCoord(point3d, shrink),
					(shrink)? null : shpPolyline,
					(shrink)? null : point3d,
					shpPolyline.getFileName()
				);
			}

			//------------------------------------------------------

			grandCount = grandCount + elevationCount;
		}

		//--------------------------------------------------------

		// 問題がなかった場合

		if (grandCount == 0) {
			String message = "等高線の種類に対する等高線の間隔に問題はありあせん";
			landReport.report(Reportable.GOODNEWS, message);
		}
	}

	//-----------------------------------------------------------

	// 終端同士の連結
	private void processConnectNear(
		int index,
		Object[] dataSetArray,
		double takeLimit2,
		CheckInfo fixedInfo,
		GeoStateEdit geoStateEdit
	) {

		// Handles one gap from the sorted list; its two lines may already have been deleted or
		// replaced by earlier joins.
		DataSetMisc dataSet = (DataSetMisc) dataSetArray[index];

		SHPPolyline shpPolyline0 = dataSet.shpPolyline0; // 伸ばす線
		SHPPolyline shpPolyline1 = dataSet.shpPolyline1; // 削除される可能性のもの

		// 削除済の等高線
		if (shpPolyline0.isDeleted() || shpPolyline1.isDeleted()) {
			// A gap touching a line already absorbed by an earlier join is skipped.
			return;
		}

		// Lines from different Shape files are never joined.
		if (shpPolyline0.getShpData() != shpPolyline1.getShpData()) {
			// Shapeファイルが異なる
			return;
		}

		//------------------------------------------------------

		Point3d diffPoint3d = null;

		// Both ends of the gap lie on the same line, so it is closed into a loop when the tests
		// below allow.
		if (shpPolyline0 == shpPolyline1) {

			//--------------------------------------------------------------------

			if (shpPolyline0.isClosed()) {
				return; // 既に閉じている
			}

			// 点の数
			int vertexCount = shpPolyline0.getCount();
			// Closing needs at least three vertices and a non-zero 2D area, so a two-point or
			// fully straight line is never closed.
			if (vertexCount <= 2) {
				// 点列の数値の異常
				return;
			}

			double areaForChk = shpPolyline0.getArea2D();
			if (areaForChk == 0.0) {
				// すべて一直線上の場合
				return;
			}

			// 終点のインデックス
			int terminalIndex = vertexCount - 1;

			double[] xArray = shpPolyline0.getX();
			double[] yArray = shpPolyline0.getY();
			double[] zArray = shpPolyline0.getZ();

			double dx = xArray[terminalIndex] - xArray[0];
			double dy = yArray[terminalIndex] - yArray[0];

			double distance2 = dx * dx + dy * dy;
			// The line's own two ends are compared by 2D squared distance with the same limit:
			// with limit 1.0 and ends 0.6 and 0.6 apart, 0.72 passes and the line is closed.
			if (distance2 > takeLimit2) {
				// 端点同士が離れているので自動閉じを行わない
				return;
			}

			//---------------------------------------------------------

			// 始点と終点の中点
			diffPoint3d = new Point3d(
				(xArray[0] + xArray[terminalIndex]) / 2.0,
				(yArray[0] + yArray[terminalIndex]) / 2.0,
				(zArray[0] + zArray[terminalIndex]) / 2.0
			);

			// 点列を複製
			Polyline3d polyline3d = new Polyline3d(vertexCount + 1);

			// 始点から終点まで代入
			for (int j = 0; j < vertexCount; j++) {
				// The copy has one extra slot for the closing point, which repeats the first
				// vertex.
				polyline3d.add(xArray[j], yArray[j], zArray[j]);
			}
			// 現在の始点の座標値を閉じる点として追加
			polyline3d.add(xArray[0], yArray[0], zArray[0]);

			//-------------------------------------------------------------

			// 確定
			shpPolyline0.storeState(geoStateEdit.getPreState());
			shpPolyline0.setPolyline(polyline3d);

		} else {

			//-----------------------------------------------------------------------------

			// 伸ばす線の方
			int diffPointIndex0 = shpPolyline0.hasSamePoint(
				dataSet.point3d.x,
				dataSet.point3d.y,
				dataSet.point3d.z
			);

			// The recorded end must still be a vertex of the extending line and must be its first
			// or last; otherwise the join is abandoned with a Chk note.
			if (diffPointIndex0 == -1) {
				Chk.wrt("CommonContourAction::processConnectNear point is not on");
				return;
			}

			int vertexCount0 = shpPolyline0.getCount();

			// 端点でない場合
			if (diffPointIndex0 != 0 && diffPointIndex0 != vertexCount0 - 1) {
				Chk.wrt("CommonContourAction::processConnectNear point is not term");
				return;
			}

			// 伸ばされる線
			int vertexCount1 = shpPolyline1.getCount();
			int terminalIndex1 = vertexCount1 - 1;

			// 点のx座標
			double[] xArray = shpPolyline1.getX();
			// 点のy座標
			double[] yArray = shpPolyline1.getY();
			// 点のZ座標
			double[] zArray = shpPolyline1.getZ();

			// 座標同士の差
			double dx03 = xArray[0] - dataSet.point3d.x;
			// Both ends of the other line are measured in 2D from the recorded end; if neither is
			// within the limit the join is dropped.
			double dy0 = yArray[0] - dataSet.point3d.y;
			double distance20 = dx03 * dx03 + dy0 * dy0;

			double dx1 = xArray[terminalIndex1] - dataSet.point3d.x;
			double dy1 = yArray[terminalIndex1] - dataSet.point3d.y;

			double distance21 = dx1 * dx1 + dy1 * dy1;

			if (distance20 > takeLimit2 && distance21 > takeLimit2) {
				Chk.wrt("CommonContourAction::processConnectNear dist over");
				return;
			}

			// Both lines save their state before any reversal, so undo restores direction as well
			// as shape.
			shpPolyline0.storeState(geoStateEdit.getPreState());
			shpPolyline1.storeState(geoStateEdit.getPreState());

			if (diffPointIndex0 == 0) {
				// 始端が途切れているときは、反転する
				shpPolyline0.reversePolyline();
			}

			int terminalIndex0b = vertexCount0 - 1;

			// 伸ばされる線の終点の方が近い
			if (distance21 < distance20) {
				// 伸ばされる線だけ反転
				shpPolyline1.reversePolyline();
			}

			//--------------------------------------------

			double[] xArray0 = shpPolyline0.getX();
			double[] yArray0 = shpPolyline0.getY();
			double[] zArray0 = shpPolyline0.getZ();

			// The report point is the midpoint of the gap.
			diffPoint3d = new Point3d(
				(xArray0[terminalIndex0b] + xArray[0]) / 2.0,
				(yArray0[terminalIndex0b] + yArray[0]) / 2.0,
				(zArray0[terminalIndex0b] + zArray[0]) / 2.0
			);

			//-----------------------------------------------------------

			// 点列を複製
			Polyline3d polyline3d = new Polyline3d(vertexCount0 + vertexCount1);

			// shpPolyline0
			for (int j = 0; j < vertexCount0; j++) {
				polyline3d.add(xArray0[j], yArray0[j], zArray0[j]);
			}

			// shpPolyline1
			for (int j = 0; j < vertexCount1; j++) {
				polyline3d.add(xArray[j], yArray[j], zArray[j]);
			}

			//-------------------------------------------------------------

			// 結果
			// The joined line keeps both gap end points, so the gap becomes one straight segment.
			// The result has vertexCount0 + vertexCount1 points.
			shpPolyline0.setPolyline(polyline3d);

			//------------------------------------------------------------

			// 接続された線は削除

			shpPolyline1.setDeleted(true);

			// 他の距離データを更新
			for (int j = index + 1; j < dataSetArray.length; j++) {
				// Later gaps that name the absorbed line are redirected to the surviving line, so
				// they are still handled; a gap that now has the survivor on both sides is handled
				// as a loop closure.
				DataSetMisc dataSet0 = (DataSetMisc) dataSetArray[j];

				if (dataSet0.shpPolyline0 == shpPolyline1) {
					dataSet0.shpPolyline0 = shpPolyline0;
				}

				if (dataSet0.shpPolyline1 == shpPolyline1) {
					dataSet0.shpPolyline1 = shpPolyline0;
				}
			}

		}

		//-----------------------------------------------------------

		boolean shrink = AppOpt.hide(consecutiveNumberChecked);
		consecutiveNumberChecked++;

		// Each join or closure is logged with a running number in the confirm list.
		fixedInfo.addInfo(
			"(" + consecutiveNumberChecked
			+ ") " + shpPolyline0.getShpData().getFileName()
			+ " :  等高線を接続 " + CommonUtil.getMessage(shpPolyline0)
			+ " " + Fmt.getCoord(
				diffPoint3d,
				shpPolyline0.is3D(),
				shrink
			),
			(shrink)? null : shpPolyline0,
			(shrink)? null : diffPoint3d,
			shpPolyline0.getFileName()
		);
	}

	//-----------------------------------------------------------------------

	private void checkContourDirection0(
		boolean fix,
		CheckInfo checkInfo,
		CheckInfo fixedInfo,
		GeoStateEdit geoStateEdit
	) {
		// Two stages. Each merged contour path gets a direction from the TIN and is stored
		// correctly oriented; then each Shape polyline is compared segment by segment with the
		// stored paths and reversed or reported when it runs the other way.
		LandReport landReport = appMediator.getLandReport();

		//--------------------------------------------------------------

		// TINを取得する
		TriPointTile tinTile = appMediator.getTriPointTile(0);
		if (tinTile == null) {
			landReport.report(Reportable.REPORT, "TINデータがありません");
			return; // TIN
		}

		//---------------------------------------------------------------------------

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		int pointCount = 0;
		Rect3d boundingBox0 = new Rect3d();

		for (int i = 0; i < shpMediatorCount; i++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount = pointCount + shpData.getVertexCount();
		}

		//-------------------------------------------------------------

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//-------------------------------------------------------------

		// ネットワーク作成
		NetWork network = new NetWork(
			boundingBox, // 外枠
			pointCount, // 点の数
			POINT_PER_TILE // 1四角形のタイルあたりの点の数
		);

		// 全Shapeファイル
		for (int i = 0; i < shpMediatorCount; i++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//--------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 削除済みは対象外
				if (shpPolyline.isDeleted()) {
					continue;
				}

				// 等高線以外は対象外
				if (CommonUtil.isContour(shpPolyline)) {
					// Non-deleted contours of all files form one network, so pieces that meet end
					// to end come back from getAllPath as one path.
					network.addLink(
						shpPolyline.getCount(),
						shpPolyline.getX(),
						shpPolyline.getY(),
						shpPolyline.getZ(),
						shpPolyline
					);
				}
			}
		}

		//--------------------------------------------------------------------

		// すべての線を取得
		ArrayList pathList = new ArrayList(10000);
		int pathCount = network.getAllPath(pathList);

		if (pathCount == 0) {
			// 等高線はない
			landReport.report(Reportable.REPORT, "等高線データがありません");
			return;
		}

		//--------------------------------------------------------------------

		CheckSegmentTile segmentTile = new CheckSegmentTile(
			boundingBox, // 外枠
			pointCount, // 点の数合計
			SEGMENT_PER_TILE // 1四角形のタイルに含まれる線分の数
		);

		// 等高線をループ
		for (int i = 0; i < pathCount; i++) {
			NetPath netPath = (NetPath) pathList.get(i);

			// The path's class code is read from the source of its first node; a path spanning
			// several codes is judged by that first one.
			SHPPolyline shpPolyline = (SHPPolyline) netPath.getFirstNode().getSource();

			// コードから等高線の種類を判断
			int classCode = CommonUtil.getClassCode(shpPolyline);

			// 線を作る
			Polyline3d polyline3d = netPath.createPolyline3d();

			// 方向をチェック
			// 1:順方向 -1:逆方向 0:チェック不能
			int direction = checkContourDirection1(
				classCode,
				polyline3d,
				tinTile
			);

			if (direction == 0) {
				// チェック不能
				continue; // 次のパス
			}

			if (direction == -1) {
				// Paths judged backward are reversed before storing, so segmentTile holds only
				// correctly directed segments; undecidable paths are left out.
				polyline3d.reverse();
			}

			// 正しい向きの線として登録
			segmentTile.addPolyline(polyline3d, polyline3d);
		}

		//-----------------------------------------------------------------

		// 再チェック
		CheckInfo errorInfo = new CheckInfo(100);
		CheckInfo reverseInfo = new CheckInfo(1000);
		int totalCount = 0;

		// 等高線をループ
		for (int i = 0; i < shpMediatorCount; i++) {
			// The counters restart for each file, and their sum over all files is the number of
			// reversed or wrongly directed lines.
			consecutiveNumberChecked = 0;
			consecutiveNumberConfirm = 0;

			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();

			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 削除済はパス
				if (shpPolyline.isDeleted()) {
					continue;
				}

				// 等高線でないものはパス
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				checkContourDirection2(
					fix,
					shpPolyline,
					segmentTile,
					errorInfo,
					reverseInfo,
					fixedInfo,
					geoStateEdit
				);
			}

			totalCount = totalCount + consecutiveNumberChecked + consecutiveNumberConfirm;
		}

		//--------------------------------------------------------------------

		// メッセージ
		if (errorInfo.size() > 0) {
			// Lines that could not be matched are reported as a warning count and do not add to
			// totalCount.
			int count2 = errorInfo.size();
			String message = "点列の順序が判定できない等高線が" + count2 + "個ありました";
			landReport.report(Reportable.WARNING, message);
		}

		if (totalCount == 0) {
			String message = "点列の順序が逆になっている等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
		} else {
			if (fix) {
				String message = "点列の順序を反転した等高線は" + totalCount + "個です";
				landReport.report(Reportable.WARNING, message);
			} else {
				String message = "点列の順序が逆になっている等高線が" + totalCount + "個ありました";
				landReport.report(Reportable.WARNING, message);
			}
		}

		//------------------------------------------------------------------------------------

		checkInfo.merge(errorInfo);
		// Both lists end up in the checked list; reversals already made were logged in fixedInfo.
		checkInfo.merge(reverseInfo);
	}

	/**
	 * TINの標高値と比較して等高線の方向をチェック
	 * @param classCode クラスコード
	 * @param polyline3d 方向をチェックするもの
	 * @param tinTile TINデータ
	 * @return 1:順方向 -1:逆方向 0:チェック不能
	 */
	private int checkContourDirection1(
		int classCode,
		Polyline3d polyline3d,
		TriPointTile tinTile
	) {
		// Closed lines are judged by the sign of getArea2D: positive means backward, negative
		// forward, zero undecidable. The class code plays no part for them.
		if (polyline3d.isClosed()) {
			// 閉じた等高線は面積の符号で判定する
			double area2D = polyline3d.getArea2D();

			if (area2D > 0.0) {
				return -1;
			}

			if (area2D < 0.0) {
				return 1;
			}

			Chk.wrt("CommonContourAction::checkContourDirection1 zero area");
			return 0;
		}

		//-------------------------------------------------------------

		// 各線分の左右の点のTINの標高値を比較
		int pointCount0 = polyline3d.size();

		double[] xArray0 = polyline3d.getX();
		double[] yArray0 = polyline3d.getY();
		double[] zArray0 = polyline3d.getZ();

		int upCount = 0; // 左が高い
		int downCount = 0; // 右が高い

		int index0 = 0;

		// Open lines vote per segment: the offset point parallelX1/Y1, NEAR_DIST (0.1 m) to the
		// left and to the right of the half segment from the vertex to the midpoint, is sampled on
		// the TIN, and the higher side gets the vote.
		for (int i = 1; i < pointCount0; i++) {
			// 測点
			double xMid = (xArray0[index0] + xArray0[i]) / 2.0;
			double yMid = (yArray0[index0] + yArray0[i]) / 2.0;

			// 左に平行な点
			boolean hasParallel0 = Geom2d.getParallelSegment(
				xArray0[index0], yArray0[index0],
				xMid, yMid,
				true, // 左
				NEAR_DIST
			);

			if (hasParallel0) {
				// 左点
				workPoint3dL.x = Geom2d.parallelX1;
				workPoint3dL.y = Geom2d.parallelY1;

				// 右に平行な点
				boolean hasParallel1 = Geom2d.getParallelSegment(
					xArray0[index0], yArray0[index0],
					xMid, yMid,
					false, // 右
					NEAR_DIST
				);

				if (hasParallel1) {
					// 右点
					workPoint3dR.x = Geom2d.parallelX1;
					workPoint3dR.y = Geom2d.parallelY1;

					// TINの標高値が得られない場合は等高線の標高値
					boolean elevation0 = tinTile.getElevationOnTin(workPoint3dL);
					// Where the TIN gives no elevation, the contour's own vertex elevation is
					// used, so a side outside the TIN is compared with the contour's height.
					if (! elevation0) {
						workPoint3dL.z = zArray0[index0];
					}

					boolean elevation1 = tinTile.getElevationOnTin(workPoint3dR);
					if (! elevation1) {
						workPoint3dR.z = zArray0[index0];
					}

					//--------------------------------------------------------

					if (workPoint3dR.z > workPoint3dL.z) {
						// E.g. over 5 segments with the right higher 3 times, the left once and
						// one tie, downCount is 3 and upCount 1.
						downCount++; // 右が高い
					} else if (workPoint3dR.z < workPoint3dL.z) {
						upCount++; // 左が高い
					}
				}
			}

			//--------------------------

			index0++;
		}

		//-------------------------------------------------------------------

		// 同じ数の場合は判定できない
		if (upCount == downCount) {
			// Equal votes, including a line with no usable sample, cannot be decided.
			Chk.wrt("CommonContourAction::checkContourDirection1 same count " + upCount);
			return 0;
		}

		// For 7101 to 7104 the line is forward when the right side is higher; for 7105 to 7108
		// when the left side is higher. With the votes above, a 7102 line returns 1 and a 7106
		// line returns -1; other codes are logged and return -1.
		switch (classCode) {
		case 7101 : // 計曲線
		case 7102 : // 主曲線
		case 7103 : // 補助曲線
		case 7104 : // 特殊補助曲線

			if (downCount > upCount) {
				return 1;
			}
			break;

		case 7105 : // 計曲線
		case 7106 : // 主曲線
		case 7107 : // 補助曲線
		case 7108 : // 特殊補助曲線

			if (upCount > downCount) {
				return 1;
			}
			break;
		default :
			Chk.wrt("CommonContourAction::checkContourDirection1 code=" + classCode);
			break;
		}

		return -1;
	}

	/**
	 * 等高線の順序
	 * @param shpPolyline 等高線形状
	 * @param segmentTile チェック対象線分
	 * @param errorInfo エラーリスト
	 * @param reverseInfo 点列順序の逆
	 * @param fixedInfo 点列の順序を反転
	 * @param geoStateEdit 履歴
	 */
	private void checkContourDirection2(
		boolean fix,
		SHPPolyline shpPolyline,
		CheckSegmentTile segmentTile,
		CheckInfo errorInfo,
		CheckInfo reverseInfo,
		CheckInfo fixedInfo,
		GeoStateEdit geoStateEdit
	) {
		// 点列の数をチェック
		int pointCount = shpPolyline.getCount();
		// Fewer than two points leave no segment to compare, so the line is listed as undecidable,
		// numbered from the error list's size.
		if (pointCount < 2) {
			int errorCount = errorInfo.size();

			boolean shrink = AppOpt.hide(errorCount);
			Point3d referPoint3d = shpPolyline.getReferPoint(true);

			String message = "(" + (errorCount + 1) +
				") " + shpPolyline.getFileName()
				+ " : 点列の順序が判定できません(点数が" + pointCount + ")"
				+ " " + CommonUtil.getMessage(shpPolyline)
				+ " " + Fmt.getCoord(
					referPoint3d,
					shpPolyline.is3D(),
					shrink
				);

			errorInfo.addInfo(
				message,
				(shrink)? null : shpPolyline,
				(shrink)? null : referPoint3d,
				shpPolyline.getFileName()
			);

			return;
		}

		//-------------------------------------------------------------

		double[] xArray = shpPolyline.getX();
		double[] yArray = shpPolyline.getY();
		double[] zArray = shpPolyline.getZ();

		// 逆向きかどうかのフラグ
		boolean reverse = false;

		int index0 = 0;
		// The segments are walked from the start, and the first one found in segmentTile decides:
		// same direction means the line is right and nothing is reported, opposite direction marks
		// it reversed. If none is stored, the line is undecidable.
		for (int i = 1; i < pointCount; i++) { // 0～n-2

			// 順方向
			boolean same0 = segmentTile.hasSameSegment(
				xArray[index0],
				yArray[index0],
				zArray[index0],
				xArray[i],
				yArray[i],
				zArray[i],
				true
			);

			// 順方向にのっている場合
			if (same0) {
				// 何もせずに終了
				return;
			}

			//-----------------------------------------------------

			// 逆方向にのっている

			boolean same1 = segmentTile.hasSameSegment(
				xArray[i],
				yArray[i],
				zArray[i],
				xArray[index0],
				yArray[index0],
				zArray[index0],
				true
			);

			if (same1) {
				reverse = true;
				break;
			}

			index0++;
		}

		// 判定できない場合
		if (! reverse) {
			int errorCount = errorInfo.size();

			boolean shrink = AppOpt.hide(errorCount);
			Point3d referPoint3d = shpPolyline.getReferPoint(true);

			String message = "(" + (errorCount + 1)
				+ ") " + shpPolyline.getFileName()
				+ " : 点列の順序が判定できません"
				+ " " + CommonUtil.getMessage(shpPolyline)
				+ " " + Fmt.getCoord(
					referPoint3d,
					shpPolyline.is3D(),
					shrink
				);

			errorInfo.addInfo(
				message,
				(shrink)? null : shpPolyline,
				(shrink)? null : referPoint3d,
				shpPolyline.getFileName()
			);

			return;
		}

		//----------------------------------------------------

		Point3d referPoint3d = shpPolyline.getReferPoint(true);

		// When the first argument is true, the whole line is reversed after storing its state and
		// listed in the confirm list; otherwise it goes into the reverse list under its own
		// counter.
		if (fix) {

			shpPolyline.storeState(geoStateEdit.getPreState());

			// 点列の順序を反転
			shpPolyline.reversePolyline();

			// 確認欄
			boolean shrink = AppOpt.hide(consecutiveNumberConfirm);
			consecutiveNumberConfirm++;

			String message = "(" + consecutiveNumberConfirm
				+ ") " + shpPolyline.getFileName()
				+ " : 点列の順序を反転"
				+ " " + CommonUtil.getMessage(shpPolyline)
				+ " " + Fmt.getCoord(
					referPoint3d,
					shpPolyline.is3D(),
					shrink
				);

			fixedInfo.addInfo(
				message,
				(shrink)? null : shpPolyline,
				(shrink)? null : referPoint3d,
				shpPolyline.getFileName()
			);
		} else {
			// 確認欄
			boolean shrink = AppOpt.hide(consecutiveNumberChecked);
			consecutiveNumberChecked++;

			String message = "(" + consecutiveNumberChecked
				+ ") " + shpPolyline.getFileName()
				+ " : 点列の順序が逆"
				+ " " + CommonUtil.getMessage(shpPolyline)
				+ " " + Fmt.getCoord(
					referPoint3d,
					shpPolyline.is3D(),
					shrink
				);

			reverseInfo.addInfo(
				message,
				(shrink)? null : shpPolyline,
				(shrink)? null : referPoint3d,
				shpPolyline.getFileName()
			);
		}
	}

	//--------------------------------------------------------------------

	private void checkSpace0(
		double spaceMin,
		double spaceMax,
		boolean includeSheet,
		CheckInfo checkInfo
	) {
		// Measures the gap from each free contour end to a non-contour element. Non-contours, and
		// optionally the sheet outline, go into horiChecker; contours go into a network whose
		// terminal nodes are the ends tested.
		LandReport landReport = appMediator.getLandReport();

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		// 点の数
		int pointCount = 0;

		// 全データの範囲
		Rect3d boundingBox0 = new Rect3d();

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		double[] x = new double[5];
		double[] y = new double[5];
		double[] z0 = new double[5];

		//-----------------------------------------------------

		// 等高線以外の要素と図郭をチェックするもの
		HoriChecker horiChecker = new HoriChecker(
			boundingBox, // 外枠
			pointCount, // 点の数
			false
		);

		// 全Shapeファイル
		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList != null) {

				//-----------------------------------

				int polylineCount = polylineList.size();
				Object[] polylineArray = polylineList.toArray();

				int b = 0;

				for (; b < polylineCount; b++) {
					SHPPolyline shpPolyline = (SHPPolyline) polylineArray[b];

					// 等高線以外
					if (! CommonUtil.isContour(shpPolyline)) {
						horiChecker.addPolyline(
							shpPolyline.getCount(),
							shpPolyline.getX(),
							shpPolyline.getY(),
							shpPolyline.getZ(),
							shpPolyline
						);
					}
				}

				//-------------------------------------------------------

				if (includeSheet) {
					// 図郭の外枠
					Rect2d fileRect = shpData.getFileRect();

					if (fileRect != null) {
						// The sheet outline closes by copying the first corner; every elevation is
						// -999.0 and the source is null, which checkSpace1 labels as the sheet
						// outline.
						x[0] = fileRect.minX;   x[1] = fileRect.maxX;   x[2] = fileRect.maxX;
						x[3] = fileRect.minX;   x[4] = x[0];

						y[0] = fileRect.minY;   y[1] = fileRect.minY;   y[2] = fileRect.maxY;
						y[3] = fileRect.maxY;   y[4] = y[0];

						z0[0] = -999.0;   z0[1] = -999.0;   z0[2] = -999.0;
						z0[3] = -999.0;   z0[4] = z0[0];

						horiChecker.addPolyline(5, x, y, z0, null);
					}
				}
			}
		}

		//-------------------------------------------------------

		// 等高線のネットワーク
		NetWork network = new NetWork(
			boundingBox, // 外枠
			pointCount, // 頂点数
			POINT_PER_TILE // 1四角形のタイルに含まれる頂点の数
		);

		// 全データ読み込み
		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList != null) {

				int polylineCount = polylineList.size();
				Object[] polylineArray = polylineList.toArray();

				for (int b = 0; b < polylineCount; b++) {
					SHPPolyline shpPolyline = (SHPPolyline) polylineArray[b];

					// 等高線チェック
					if (CommonUtil.isContour(shpPolyline)) {
						network.addLink(
							shpPolyline.getCount(),
							shpPolyline.getX(),
							shpPolyline.getY(),
							shpPolyline.getZ(),
							shpPolyline
						);
					}
				}
			}
		}

		//--------------------------------------------------------------

		ArrayList nodeList = new ArrayList(1000);
		ArrayList workList = new ArrayList(1000);
		ArrayList polylineList = new ArrayList(1000);

		// getTerminalNode fills nodeList and polylineList in step, so index z of both belongs to
		// the same end.
		int nodeCount = network.getTerminalNode(
			nodeList,
			workList,
			polylineList
		);

		//---------------------------------------------------------------------------

		// すべての終端に対して、最も近い要素を探す
		consecutiveNumberChecked = 0;

		for (int z = 0; z < nodeCount; z++) {
			NetNode terminalNode = (NetNode) nodeList.get(z);

			SHPPolyline shpPolyline0 = (SHPPolyline) polylineList.get(z);

			checkSpace1(
				terminalNode.getCoordX(),
				terminalNode.getCoordY(),
				terminalNode.getCoordZ(),
				shpPolyline0,
				spaceMin,
				spaceMax,
				horiChecker,
				checkInfo
			);
		}

		// The shared counter, bumped by checkSpace1 per finding, gives the total for the summary
		// line.
		if (consecutiveNumberChecked == 0) {
			String message = "等高線以外の要素との隙間で、該当する隙間はありません";
			landReport.report(Reportable.GOODNEWS, message);
		} else {
			String message = "等高線以外の要素との隙間で、該当する隙間が" + consecutiveNumberChecked + "個みつかりました";
			landReport.report(Reportable.WARNING, message);
		}
	}

	/**
	 * 終端に最も近い要素を探す
	 * @param x x座標
	 * @param y y座標
	 * @param z z座標
	 * @param shpPolyline 等高線
	 * @param spaceMin 隙間値 最小
	 * @param spaceMax 隙間値 最大
	 * @param horiChecker 等高線以外の要素
	 * @param checkInfo チェック結果
	 */
	private void checkSpace1(
		double x,
		double y,
		double z,
		SHPPolyline shpPolyline,
		double spaceMin,
		double spaceMax,
		HoriChecker horiChecker,
		CheckInfo checkInfo
	) {
		// 探索範囲

		double xMin = x - spaceMax;
		// Only elements inside a square of half-width spaceMax are searched; pickSegment returns
		// one segment from that box and only that one is measured.
		double yMin = y - spaceMax;

		double xMax = x + spaceMax;
		double yMax = y + spaceMax;

		Segment3p segment0 = horiChecker.pickSegment(
			xMin, yMin, xMax, yMax,
			false
		);

		if (segment0 == null) {
			return;
		}

		// 線分の始点終点
		Point3d init = segment0.getInit();
		Point3d term = segment0.getTerm();

		// 線分の上にある最も近い点を求める
		Geom2d.getNearestPoint(
			x, y,
			init.x, init.y,
			term.x, term.y
		);

		// 線分上の点
		double onX = Geom2d.intersectionX;
		double onY = Geom2d.intersectionY;

		// sの値
		double s = Geom2d.parameterS;

		// 最も近い点までの距離
		double dx = onX - x;
		double dy = onY - y;

		// 2D distance from the end to the closest point of the segment: end (0,0) and segment
		// (1,-1) to (1,1) give the foot (1,0) and distance 1.
		double distance2D = Math.sqrt(dx * dx + dy * dy);

		// 間隔が範囲外の場合
		if (distance2D < spaceMin || spaceMax < distance2D) {
			// Only gaps from spaceMin to spaceMax inclusive are reported: with 0.2 to 1.0 a 1 m
			// gap is reported and a 0.1 m gap is not.
			return;
		}

		// 位置の標高値
		double elevation = Geom3d.calcElevation(
			init.z,
			term.z,
			s
		);

		// 要素の説明
		Object source = segment0.getSource();

		// The foot's elevation is interpolated along the segment with parameter s; a source that
		// is not an SHPPolyline is labelled as the sheet outline.
		String shapeID1;
		if (source instanceof SHPPolyline) {
			shapeID1 = CommonUtil.getMessage((SHPPolyline) source);
		} else {
			shapeID1 = "図郭線";
		}

		//-------------------------------------------------------

		Polyline3d polyline3d = new Polyline3d(2);

		polyline3d.add(x, y, z);
		polyline3d.add(onX, onY, elevation);

		Point3d point3d = new Point3d(onX, onY, elevation);

		//--------------------------------------------------------

		boolean shrink = AppOpt.hide(consecutiveNumberChecked);
		consecutiveNumberChecked++;

		// The entry always carries the contour, the foot point and a two-point line from the end
		// to the foot.
		checkInfo.addInfo(
			consecutiveNumberChecked,
			shpPolyline.getFileName()
			+ " : 等高線の端点からの距離="
			+ Fmt.fmt(distance2D, 4)
			+ "m " + shapeID1,
			shpPolyline,
			point3d,
			polyline3d,
			shpPolyline.getFileName()
		);
	}

	//----------------------------------------------------------------------

	private void checkNoContour0(
		CheckInfo checkInfo,
		LandReport landReport
	) {
		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		// 点の数
		int pointCount = 0;

		// 全データの範囲
		Rect3d boundingBox0 = new Rect3d();

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//--------------------------------------------------------------------

		// 等高線だけを登録するチェッカー
		HoriChecker horiChecker = new HoriChecker(
			boundingBox,
			pointCount,
			true
		);

		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//--------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int b = 0; b < polylineCount; b++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[b];

				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// horiChecker holds contours only; pointChecker below starts empty and collects
				// reported points so none is reported twice.
				horiChecker.addPolyline(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);
			}
		}

		//-------------------------------------------------------------

		PointChecker pointChecker = new PointChecker(
			boundingBox, // 外枠
			pointCount, // 点の数合計
			POINT_PER_TILE // 1四角形のタイルに含まれる点の数
		);

		//----------------------------------------------------------

		double tolerance = commonContourDialog.getNoContourTolerance();

		// When not all codes are chosen, the dialog fills one flag per class code, so a code must
		// be below CLASS_CODE_COUNT to be looked up.
		boolean geoAllCode = commonContourDialog.isNoContourAll();

		boolean[] selectedCode = new boolean[CLASS_CODE_COUNT];
		if (! geoAllCode) {
			commonContourDialog.getSelectedCode(selectedCode);
		}

		//------------------------------------------------------

		// 個数のカウント
		int totalCount = 0;

		for (int b = 0; b < shpMediatorCount; b++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(b);
			SHPData shpData = shpMediator.getShpData();

			int count = checkNoContour1(
				shpData,
				horiChecker,
				pointChecker,
				tolerance,
				geoAllCode,
				selectedCode,
				checkInfo
			);

			totalCount += count;
		}

		if (totalCount == 0) {
			String message = "等高線が通るべきところは見つかりません";
			landReport.report(Reportable.GOODNEWS, message);
		} else {
			String message = "等高線が通るべきところが" + totalCount + "箇所あります";
			landReport.report(Reportable.WARNING, message);
		}
	}

	/**
	 * Walks each edge of every non-contour line whose elevations vary and asks checkNoContour2
	 * which contour heights the edge should meet; returns this file's finding count.
	 */
	private int checkNoContour1(
		SHPData shpData,
		HoriChecker horiChecker,
		PointChecker pointChecker,
		double tolerance,
		boolean geoAllCode,
		boolean[] selectedCode,
		CheckInfo checkInfo
	) {
		// 縮尺
		int mapLevel = CommonUtil.getMapLevel(shpData);

		// 主曲線の間隔
		int contourStepMain = DMInfo.getContourStepMain(mapLevel);

		// ポリライン
		ArrayList polyline3dList = shpData.getPolyline3dList();
		// Only the file's 3D polyline list is scanned.
		if (polyline3dList == null) {
			return 0;
		}

		//-----------------------------------------------------------------

		int polyline3dCount = polyline3dList.size();
		Object[] polyline3dArray = polyline3dList.toArray();

		// Reset for each file; checkNoContour2 bumps it per finding, so the value returned counts
		// this file only.
		consecutiveNumberChecked = 0;

		// 辺の両端の極値となる標高値(最大2個)
		double[] forceArray = new double[2];

		for (int b = 0; b < polyline3dCount; b++) {
			SHPPolyline shpPolyline = (SHPPolyline) polyline3dArray[b];

			if (CommonUtil.isContour(shpPolyline)) {
				continue;
			}

			// A line at one elevation throughout cannot cross a contour step and is skipped.
			if (shpPolyline.isSameZ()) {
				continue; // すべて標高値が同じ
			}

			if (! geoAllCode) {
				int classCode = CommonUtil.getClassCode(shpPolyline);

				if (! selectedCode[classCode]) {
					// 無視するクラスコード
					continue;
				}
			}

			boolean closed = shpPolyline.isClosed();

			// 点列の点の数
			int count = shpPolyline.getCount();

			double[] xArray5 = shpPolyline.getX();
			double[] yArray5 = shpPolyline.getY();
			double[] zArray5 = shpPolyline.getZ();

			int terminalIndex = count - 1;

			int a = 0;

			for (int c = 1; c < count; c++) { // 0～n-2→1～n-1

				// 等しい標高値は無視
				if (zArray5[a] == zArray5[c]) {
					// Flat edges are skipped but a still advances, so a always stays one behind c.
					a++;
					continue;
				}

				//---------------------------------

				int forceCount = 0;

				// 始点周辺の拘束点
				if (a <= 0 && ! closed) {
					// Edge-end heights that are local extremes, or open line ends, go into
					// forceArray so no contour step is demanded exactly there. On the start side,
					// an open line's first vertex is always added; otherwise the vertex before a
					// is taken, wrapping to terminalIndex-1 on a closed line whose last point
					// repeats the first.
					if (a == 0) {
						forceArray[forceCount++] = zArray5[a];
					}
				} else {
					int a0 = (a == 0)? terminalIndex - 1 : a - 1;

					// Example: z = 8, 12, 9 at a-1, a and c make a a maximum, so 12 is excluded
					// for this edge; a plateau where z[a-1] equals z[a] is excluded too.
					if (zArray5[a0] == zArray5[a]) {
						forceArray[forceCount++] = zArray5[a];
					} else if (zArray5[a0] <= zArray5[a] && zArray5[a] >= zArray5[c]) {
						// 極大
						forceArray[forceCount++] = zArray5[a];
					} else if (zArray5[a0] >= zArray5[a] && zArray5[a] <= zArray5[c]) {
						// 極小
						forceArray[forceCount++] = zArray5[a];
					}
				}

				//--------------------------------------------------------

				if ((c >= terminalIndex) && ! closed) {
					// The end side mirrors the start: an open line's last vertex is added, and on
					// a closed line the vertex after the last wraps to index 1. forceArray thus
					// holds at most one value per edge end.
					if (c == terminalIndex) {
						forceArray[forceCount++] = zArray5[c];
					}
				} else  {
					// 終点周辺の拘束点
					int c1 = (c == terminalIndex)? 1 : c + 1;

					if (zArray5[c] == zArray5[c1]) {
						forceArray[forceCount++] = zArray5[c];
					} else if (zArray5[a] <= zArray5[c] && zArray5[c] >= zArray5[c1]) {
						// 極大
						forceArray[forceCount++] = zArray5[c];
					} else if (zArray5[a] >= zArray5[c] && zArray5[c] <= zArray5[c1]) {
						// 極小
						forceArray[forceCount++] = zArray5[c];
					}
				}

				//--------------------------------------------------------

				// 等高線間隔ごとのチェック
				checkNoContour2(
					xArray5[a], yArray5[a], zArray5[a],
					xArray5[c], yArray5[c], zArray5[c],
					forceCount,
					forceArray,
					shpPolyline,
					contourStepMain,
					horiChecker,
					pointChecker,
					tolerance,
					checkInfo
				);

				//---------------------------------

				a++;
			}
		}

		return consecutiveNumberChecked;
	}

	/**
	 * For one edge, steps through multiples of contourStep from just below the lower end up to the
	 * higher end and reports each crossing point that has no contour within tolerance and was not
	 * reported before.
	 */
	private void checkNoContour2(
		double x0,
		double y0,
		double z0,
		double x1,
		double y1,
		double z1,
		int forceCount,
		double[] forceArray,
		SHPPolyline shpPolyline,
		int contourStep,
		HoriChecker horiChecker,
		PointChecker pointChecker,
		double tolerance,
		CheckInfo checkInfo
	) {
		// 標高値の等しい辺は除く

		if (z0 == z1) {
			return;
		}

		double minZ;
		double maxZ;

		if (z0 <= z1) {
			minZ = z0;
			maxZ = z1;
		} else {
			minZ = z1;
			maxZ = z0;
		}

		// 最初の等高線の標高値
		int diffZ = (int) (minZ / contourStep) * contourStep;

		// The cast truncates toward zero, so negative minima get one extra step down: minZ 13.4
		// with step 2 starts at 12, and minZ -3.2 starts at -1*2 - 2 = -4.
		if (minZ < 0) {
			diffZ = diffZ - contourStep;
		}

		double diffX = x1 - x0;
		double diffY = y1 - y0;

		// 低い方からループ
		for (int z = diffZ; z <= maxZ; z = z + contourStep) {

			int count1 = 0;

			for (int b = 0; b < forceCount; b++) {
				// Steps equal, within isSameZ, to an extreme at either end of the edge are
				// skipped.
				if (Geom3d.isSameZ(z, forceArray[b])) {
					count1++;
					break;
				}
			}

			if (count1 != 0) {
				continue;
			}

			// 標高値をy座標とみなして、y = zとの交点を求める

			boolean has = Geom2d.getIntersection(
				0.0, z0, // 始点
				0.0, z1, // 終点
				-1.0, z,
				+1.0, z
			);

			// y = zと交わらない
			if (! has) {
				// The edge is treated as a vertical segment from (0,z0) to (0,z1) cut by the line
				// y = z, so s is the fraction along the edge where the height reaches z: z0 13.4,
				// z1 16.6 and z 14 give s = 0.6/3.2 = 0.1875.
				continue;
			}

			// 交点のパラメータ値
			double s = Geom2d.parameterS;

			// x,y座標の算出
			double x2 = x0 + diffX * s;
			// The same fraction places the point in plan between the edge ends.
			double y2 = y0 + diffY * s;

			//--------------------------------------------------------

			// 既に報告した点と一致
			if (pointChecker.searchPoint(
				x2, y2, null, true
			) != null) {
				// A point already reported at the same place, from another edge or line, is not
				// reported again.
				continue;
			}

			//--------------------------------------------------------------

			Segment3p segment0 = horiChecker.pickSegment(
				x2 - tolerance, // 探索範囲
				y2 - tolerance,
				x2 + tolerance,
				y2 + tolerance,
				false
			);

			// 近い等高線がある場合
			if (segment0 != null) {

				// 線分の始点終点
				Point3d init = segment0.getInit();
				// A contour segment found inside the tolerance box is measured exactly, and the
				// step counts as present when its foot lies within tolerance in 2D, e.g. 0.3 m
				// away with tolerance 0.5; that contour's elevation is not compared.
				Point3d term = segment0.getTerm();

				// 線分の上にある最も近い点を求める
				Geom2d.getNearestPoint(
					x2, y2,
					init.x, init.y,
					term.x, term.y
				);

				// 該当線分の最近傍点
				double nearestX = Geom2d.intersectionX;
				double nearestY = Geom2d.intersectionY;

				// 交点と最近傍までの距離
				double dx = nearestX - x2;
				double dy = nearestY - y2;
				double diff2 = Math.sqrt(dx * dx + dy * dy);

				// 許容値以内に等高線がある場合は処理しない
				if (diff2 <= tolerance) {
					continue;
				}
			}

			//--------------------------------------------------------------------

			Point3d point3d = new Point3d(
				x2, y2, z
			);

			//---------------------------------------------------------------------

			boolean shrink = AppOpt.hide(consecutiveNumberChecked);
			consecutiveNumberChecked++;

			// Each reported point is added to pointChecker right after, which is what the
			// duplicate test above reads.
			checkInfo.addInfo(
				"(" + consecutiveNumberChecked
				+ ") " + shpPolyline.getFileName()
				+ " : 等高線が通るべきところ "
				+ CommonUtil.getMessage(shpPolyline)
				+ " " + Fmt.getCoord(point3d, shrink),
				(shrink)? null : shpPolyline,
				(shrink)? null : point3d,
				shpPolyline.getFileName()
			);

			//----------------------------------

			// 重複して報告しないため

			pointChecker.addPoint(
				x2, y2, z,
				null,
				true
			);
		}
	}

	//-----------------------------------------------------------------------

	// 他の要素との重複
	private void checkOverlap0(
		boolean skipHidden,
		CheckInfo checkInfo,
		LandReport landReport
	) {

		// 点の数
		int pointCount = 0;

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		// Non-contour lines with defined elevations, except class 9999, form the subtractor; each
		// file's contours are then cut against them.
		int shpMediatorCount = shpMediatorList.size();

		// 全データの範囲
		Rect3d boundingBox0 = new Rect3d();

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//-------------------------------------------------------------------------

		// 線引き算クラス作成
		LineSubtract lineSubtract = new LineSubtract(
			boundingBox,
			pointCount,
			true
		);

		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polyline3dList = shpData.getPolyline3dList();
			if (polyline3dList == null) {
				continue;
			}

			//---------------------------------------------------------------

			int polylineCount = polyline3dList.size();
			Object[] polylineArray = polyline3dList.toArray();

			for (int b = 0; b < polylineCount; b++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[b];

				// 等高線は対象にしない
				if (CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// クラスコード9999の図形は無視
				if (CommonUtil.getClassCode(shpPolyline) == 9999) {
					continue;
				}

				// Lines flagged by isUndefElevation are left out of the subtractor.
				if (shpPolyline.isUndefElevation()) {
					// 標高値が未定義の線は無視
					continue;
				}

				//------------------------------------------------------

				lineSubtract.addPolyline(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);
			}
		}

		//--------------------------------------------------------

		// 集計用 総数
		int totalCount = 0;

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);
			SHPData shpData = shpMediator.getShpData();

			int totalCount0 = checkOverlap1(
				shpData,
				skipHidden,
				lineSubtract,
				checkInfo
			);

			totalCount += totalCount0;
		}

		//---------------------------------------------

		if (totalCount == 0) {
			String message = "等高線と他の３D要素との重複はありません";
			landReport.report(Reportable.GOODNEWS, message);
		} else {
			String message = "等高線がと他の要素との重複が" + totalCount + "箇所あります";
			landReport.report(Reportable.WARNING, message);
		}
	}

	private int checkOverlap1(
		SHPData shpData,
		boolean skipHidden,
		LineSubtract lineSubtract,
		CheckInfo checkInfo
	) {
		// 全等高線をチェックする
		ArrayList partList = new ArrayList(10);
		// partList and overlapList are reused for every contour; getSubtractPolyline fills them
		// per call, and each overlapping piece becomes one entry.
		ArrayList overlapList = new ArrayList(10);

		String shapeFileName = shpData.getFileName();

		ArrayList polyline3dList = shpData.getPolyline3dList();
		if (polyline3dList == null) {
			return 0;
		}

		int polyline3dCount = polyline3dList.size();
		Object[] polyline3dArray = polyline3dList.toArray();

		// Numbering restarts for each file, and the value returned is this file's count.
		consecutiveNumberChecked = 0;

		for (int z = 0; z < polyline3dCount; z++) {
			SHPPolyline shpPolyline = (SHPPolyline) polyline3dArray[z];

			// 等高線のみ
			if (! CommonUtil.isContour(shpPolyline)) {
				continue;
			}

			// 隠線除くときは間断区分1は処理しない
			if (skipHidden) {
				// With skipHidden, contours of hidden kind 1 are not checked; other non-zero kinds
				// still are.
				if (CommonUtil.getHiddenKind(shpPolyline) == 1) {
					continue;
				}
			}

			//------------------------------------------------------------------------

			// 他の要素との重複箇所を取得
			boolean found = lineSubtract.getSubtractPolyline(
				shpPolyline.getCount(),
				shpPolyline.getX(),
				shpPolyline.getY(),
				shpPolyline.getZ(),
				true,
				partList,
				overlapList
			);

			if (! found) {
				// 重複がない場合
				continue;
			}

			int overlapCount = overlapList.size();

			for (int y = 0; y < overlapCount; y++) {

				Polyline3d polyline0 = (Polyline3d) overlapList.get(y);

				// Each overlapping piece is located by its own reference point and carries itself
				// as the drawn outline.
				Point3d point3d = polyline0.getReferPoint(true);

				boolean shrink = AppOpt.hide(consecutiveNumberChecked);
				consecutiveNumberChecked++;

				checkInfo.addInfo(
					consecutiveNumberChecked,
					shapeFileName
					+ " : 他の要素との重複"
					+ " " + CommonUtil.getMessage(shpPolyline)
					+ " " + Fmt.getCoord(point3d, shrink),
					(shrink)? null : shpPolyline,
					(shrink)? null : point3d,
					(shrink)? null : polyline0,
					shpPolyline.getFileName()
				);
			}
		}

		//---------------------------------------------

		return consecutiveNumberChecked;
	}

	//--------------------------------------------------------------------

	private void checkAngle(
		double angleDeg,
		CheckInfo checkInfo
	) {
		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		// All contours of all files form one network; listupAngle then returns the nodes whose
		// angle is below the dialog's limit, given in degrees and converted to radians.
		int shpMediatorCount = shpMediatorList.size();

		// 点の数
		int pointCount = 0;

		// 全データの範囲
		Rect3d boundingBox0 = new Rect3d();

		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//----------------------------------------------

		// 等高線のネットワーク

		NetWork network = new NetWork(
			boundingBox, // 外枠
			pointCount, // 点の数
			POINT_PER_TILE // 1四角形のタイルあたりの点の数
		);

		// 全データ読み込み
		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//---------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 等高線以外は対象外
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// 該当点列を追加
				network.addLink(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);
			}
		}

		//----------------------------------------------------

		// 指定より小さい角を探す
		NetNode[] termNodeArray = network.listupAngle(
			Math.PI * angleDeg / 180.0 // ラジアン値
		);

		LandReport landReport = appMediator.getLandReport();

		// A null array means no angle below the limit was found.
		if (termNodeArray == null) {
			String message = "角度 " + Fmt.fmt(angleDeg, 1) + " より小さい角はありませんでした";
			landReport.report(Reportable.GOODNEWS, message);
			return;
		}

		String message = "角度 " + Fmt.fmt(angleDeg, 1) + " より小さい角は" + termNodeArray.length + "個あります";
		landReport.report(Reportable.GOODNEWS, message);

		DataSetAngle[] dataSetArray = new DataSetAngle[termNodeArray.length];

		// Each node's general slot holds its angle in radians and its source the polyline; the
		// angle is converted to degrees, e.g. 0.5236 rad to about 30.0.
		for (int a = 0; a < termNodeArray.length; a++) {
			// ラジアン値
			double radian = (Double) termNodeArray[a].getGeneral();

			// ポリライン
			SHPPolyline shpPolyline = (SHPPolyline) termNodeArray[a].getSource();

			// 点の座標
			Point3d point3d = new Point3d(
				termNodeArray[a].x,
				termNodeArray[a].y,
				termNodeArray[a].z
			);

			dataSetArray[a] = new DataSetAngle(
				shpPolyline,
				point3d,
				radian * 180.0 / Math.PI // 度
			);
		}

		// 昇順ソート
		Arrays.sort(dataSetArray);

		// Sorted sharpest first by DataSetAngle.compareTo, e.g. 12, 30, 45 degrees.
		for (int z = 0; z < dataSetArray.length; z++) {

			boolean shrink = AppOpt.hide(z);

			checkInfo.addInfo(
				"(" + (z + 1)
				+ ") " + dataSetArray[z].shpPolyline.getFileName()
				+ " : 水平方向の角度=" + Fmt.fmt(dataSetArray[z].angleDegree, 1) + "°"
				+ " " + CommonUtil.getMessage(dataSetArray[z].shpPolyline)
				+ " " + Fmt.getCoord(dataSetArray[z].point3d, shrink),
				(shrink)? null : dataSetArray[z].shpPolyline,
				(shrink)? null : dataSetArray[z].point3d,
				dataSetArray[z].shpPolyline.getFileName()
			);
		}
	}

	//--------------------------------------------------------------------

	private void checkHiddenDiff0(
		CheckInfo checkInfo,
		LandReport landReport
	) {
		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		// No files, or below no vertices, end the check silently without an all-clear line.
		if (shpMediatorCount == 0) {
			return;
		}

		//--------------------------------------------------------

		// 全データの範囲
		Rect3d boundingBox0 = new Rect3d();

		int pointCount = 0;

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}


		if (pointCount == 0) {
			return;
		}

		//--------------------------------------------------------------------------

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		// segmentTile receives every polyline of all files, contours included; otherTile receives
		// non-contours only.
		CheckSegmentTile segmentTile = new CheckSegmentTile(
			boundingBox, // 外枠
			pointCount, // 点の数
			SEGMENT_PER_TILE // 1タイル四角形の線分の数
		);

		CheckSegmentTile otherTile = new CheckSegmentTile(
			boundingBox, // 外枠
			pointCount, // 点の数
			SEGMENT_PER_TILE // 1タイル四角形の線分の数
		);

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);
			SHPData shpData = shpMediator.getShpData();

			ArrayList polylineList = shpData.getPolylineList();

			if (polylineList == null) {
				continue;
			}

			int polylineCount = polylineList.size();
			if (polylineCount <= 0) {
				continue;
			}

			//-------------------------------------------------------------------

			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				segmentTile.addPolyline(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);

				// 等高線以外のみ
				if (CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				otherTile.addPolyline(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);
			}
		}

		//---------------------------------------------

		int totalCount = 0;

		for (int z = 0; z < shpMediatorCount; z++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(z);
			SHPData shpData = shpMediator.getShpData();

			totalCount += checkHiddenDiff1(
				shpData,
				segmentTile,
				otherTile,
				checkInfo
			);
		}

		//---------------------------------------------

		if (totalCount == 0) {
			String message = "間断区分が異なる隣接等高線はありません";
			landReport.report(Reportable.GOODNEWS, message);
		} else {
			String message = "間断区分が異なる隣接等高線が" + totalCount + "箇所あります";
			landReport.report(Reportable.WARNING, message);
		}
	}

	private int checkHiddenDiff1(
		SHPData shpData,
		CheckSegmentTile segmentTile,
		CheckSegmentTile otherTile,
		CheckInfo checkInfo
	) {
		// Shapeファイル名
		String shapeFileName = shpData.getFileName();

		// ポリライン
		ArrayList polylineList = shpData.getPolylineList();
		if (polylineList == null) {
			return 0;
		}

		int polylineCount = polylineList.size();
		Object[] polylineArray = polylineList.toArray();

		// One Point4s is reused by every probe to receive the intersection found.
		Point4s point4sFound = new Point4s();

		//---------------------------------------------

		consecutiveNumberChecked = 0;

		for (int z = 0; z < polylineCount; z++) {
			SHPPolyline shpPolyline = (SHPPolyline) polylineArray[z];

			// 等高線のみを対象
			if (! CommonUtil.isContour(shpPolyline)) {
				continue;

			}

			// 間断区分が設定されていないものはパス
			if (CommonUtil.getHiddenKind(shpPolyline) == 0) {
				// Only contours with a hidden kind are examined. The left side is probed first and
				// the right only when the left gives no report, so a line is reported at most
				// once.
				continue;
			}

			boolean result0 = checkHiddenDiff2(
				shpPolyline,
				true,
				segmentTile,
				otherTile,
				checkInfo,
				point4sFound
			);

			if (result0) {
				continue;
			}

			//--------------------------------------------------------------------

			boolean result1 = checkHiddenDiff2(
				shpPolyline,
				false,
				segmentTile,
				otherTile,
				checkInfo,
				point4sFound
			);

			if (result1) {
				continue;
			}
		}

		return consecutiveNumberChecked; // 個数のカウント
	}

	/**
	 * 間断区分が設定された等高線に隣接する間断区分のない等高線を探す
	 * @param shpPolyline 等高線
	 * @param forward 平行線の向き
	 * @param segmentTile 全要素
	 * @param otherTile 等高線以外
	 * @param checkInfo チェック結果
	 * @param point4sFound 交点
	 * @return 報告したときtrue
	 */
	private boolean checkHiddenDiff2(
		SHPPolyline shpPolyline,
		boolean forward,
		CheckSegmentTile segmentTile,
		CheckSegmentTile otherTile,
		CheckInfo checkInfo,
		Point4s point4sFound
	) {
		int pointCount = shpPolyline.getCount();
		// At least four points are needed because the first and last edges are never probed,
		// leaving edges (1,2) to (n-3,n-2); four points give the single edge (1,2).
		if (pointCount < 4) {
			// 最低4点必要の等高線のみ処理
			return false;
		}

		//-----------------------------------------------------------

		double[] xArray = shpPolyline.getX();
		double[] yArray = shpPolyline.getY();
		double[] zArray = shpPolyline.getZ();

		int hiddenNearCount = 0;
		int sameNearCount = 0;
		int otherNearCount = 0;

		// 最も長い辺の長さの2乗
		double length2 = Double.NEGATIVE_INFINITY;

		double xMax = 0.0;
		double yMax = 0.0;
		double zMax = 0.0;
		double xResult = 0.0;
		double yResult = 0.0;
		double zResult = 0.0;

		int a = 1;

		for (int c = 2; c < pointCount - 1; c++) { // 1～n-3→2～n-2

			double dxChk = xArray[c] - xArray[a];
			double dyChk = yArray[c] - yArray[a];

			double checkLength2 = dxChk * dxChk + dyChk * dyChk;

			// 短い辺は無視
			if (checkLength2 < MIN_LENGTH2) {
				// Edges shorter than 1 m in plan are skipped; MIN_LENGTH2 is a squared length.
				a++;
				continue;
			}

			//--------------------------------------------------

			// 等高線以外の要素と交差している場合
			boolean sameLine = otherTile.isSegmentIntersect(
				xArray[a],
				yArray[a],
				xArray[c],
				yArray[c],
				true
			);

			// Edges that cross a non-contour element, or whose midpoint lies on one, are skipped.
			if (sameLine) {
				a++;
				continue;
			}

			//-------------------------------------------------

			// 辺の中点
			double xMid = (xArray[a] + xArray[c]) / 2.0;
			double yMid = (yArray[a] + yArray[c]) / 2.0;
			double zMid = (zArray[a] + zArray[c]) / 2.0;

			//---------------------------------------------------

			// 重なっているのは除外したい
			boolean onLine = otherTile.isOnSegment(xMid, yMid);

			if (onLine) {
				a++;
				continue;
			}

			//--------------------------------------------------------------

			// 左右どちらか10m離れた位置
			boolean hasParallel = Geom2d.getParallelSegment(
				xArray[a], yArray[a],
				xMid, yMid,
				forward,
				NEXT_DISTANCE
			);

			// A probe runs from the edge midpoint to a point NEXT_DISTANCE (10 m) off to the
			// chosen side; the nearest line it meets in segmentTile is classed as a non-contour, a
			// contour of hidden kind 0 or a hidden-kind contour.
			if (hasParallel) {
				// 平行線と交わる最も近い線分を探す
				boolean result = segmentTile.getNearestIntersection(
					xMid,
					yMid,
					Geom2d.parallelX1,
					Geom2d.parallelY1,
					true,
					null,
					point4sFound
				);

				if (result) {

					SHPPolyline shpPolyline0 = (SHPPolyline) point4sFound.getSource();

					if (! CommonUtil.isContour(shpPolyline0)) {
						// 等高線以外
						otherNearCount++;
					} else {
						// 等高線
						if (CommonUtil.getHiddenKind(shpPolyline0) == 0) {
							// 間断区分なし
							sameNearCount++;

							// Among hits on hidden-kind-0 contours the longest edge is kept as the
							// place to report, with the hit point as the other end of the drawn
							// line.
							if (checkLength2 > length2) {
								length2 = checkLength2;

								xMax = xMid;
								yMax = yMid;
								zMax = zMid;

								xResult = point4sFound.x;
								yResult = point4sFound.y;
								zResult = point4sFound.z;
							}
						} else {
							// 間断区分あり
							hiddenNearCount++;
						}
					}
				}
			}

			//----------------------------

			a++; // 次点へ
		}

		//-----------------------------------------------

		if (sameNearCount == 0) {
			// 1つも間断区分なしの隣接等高線が見つからない場合
			return false;
		}

		// Reported only when hidden-kind-0 hits outnumber hidden-kind hits and are at least as
		// many as hidden and non-contour hits together: 3, 1 and 1 is reported; 2, 0 and 3 is not.
		if (hiddenNearCount >= sameNearCount) {
			// 間断区分ありが隣接するもの数が同じか多い場合
			return false;
		}

		if (sameNearCount < hiddenNearCount + otherNearCount) {
			return false;
		}

		//------------------------------------------------------

		boolean shrink = AppOpt.hide(consecutiveNumberChecked);
		consecutiveNumberChecked++;

		Point3d midPoint3d = new Point3d(
			xMax,
			yMax,
			zMax
		);

		Polyline3d line = new Polyline3d(2);

		line.add(xMax, yMax, zMax);
		line.add(xResult, yResult, zResult);

		checkInfo.addInfo(
			consecutiveNumberChecked,
			shpPolyline.getFileName()
			+ " : 間断区分が異なる隣接 "
			+ CommonUtil.getMessage(shpPolyline)
			+ " " + Fmt.getCoord(
				midPoint3d,
				shrink
			),
			(shrink)? null : shpPolyline,
			(shrink)? null : midPoint3d,
			(shrink)? null : line,
			shpPolyline.getFileName()
		);

		return true;
	}

	//--------------------------------------------------------------------

	private void checkHiddenOff(
		boolean checkAnnotation,
		boolean checkClosed, // 閉じた等高線は無視
		CheckInfo checkInfo
	) {
		// Finds hidden-kind contour chains that touch no other element: chains merged in a network
		// are tested against a tile of non-contour segments, and untouched ones go into
		// hiddenTile; hidden contours starting on an end of such a chain are then listed, shortest
		// first.
		LandReport landReport = appMediator.getLandReport();

		// 読み込まれているShapeファイルをチェック
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();

		// 点の数
		int pointCount = 0;

		// 全データの範囲
		Rect3d boundingBox0 = new Rect3d();

		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);

			// Shapeファイルを取得
			SHPData shpData = shpMediator.getShpData();

			boundingBox0.union(shpData.getBoundingBox());
			pointCount += shpData.getVertexCount(); // このShapeファイルの点の数
		}

		// 外枠
		Rect2d boundingBox = new Rect2d(
			boundingBox0.minX,
			boundingBox0.minY,
			boundingBox0.maxX,
			boundingBox0.maxY
		);

		//----------------------------------------------

		// 間断区分が設定された等高線のネットワーク
		NetWork network = new NetWork(
			boundingBox, // 外枠
			pointCount, // 全点数
			POINT_PER_TILE // タイルあたりの点の数
		);

		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//------------------------------------------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int j = 0; j < polylineCount; j++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[j];

				// 削除済み
				if (shpPolyline.isDeleted()) {
					continue;
				}

				// 等高線以外は無視
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// 間断区分あり
				if (CommonUtil.getHiddenKind(shpPolyline) != 0) {
					network.addLink(
						shpPolyline.getCount(),
						shpPolyline.getX(),
						shpPolyline.getY(),
						shpPolyline.getZ(),
						shpPolyline
					);
				}
			}
		}

		//---------------------------------------------

		ArrayList pathList = new ArrayList(10000);
		int pathCount = network.getAllPath(pathList);

		if (pathCount == 0) {
			// 陰線はない
			String message = "等高線の陰線がありません";
			landReport.report(Reportable.REPORT, message);
			return;
		}

		double[] xPolyline = new double[2];
		double[] yPolyline = new double[2];

		double[] zPolyline = new double[2];

		// 等高線以外の要素
		CheckSegmentTile segmentTile = new CheckSegmentTile(
			boundingBox, // 外枠
			pointCount, // 頂点数
			SEGMENT_PER_TILE // 1四角形のタイルに含まれる線分数
		);

		for (int a = 0; a < shpMediatorCount; a++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);
			SHPData shpData = shpMediator.getShpData();
			SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();

			// This pass reads getPolylineArray rather than the list; null or empty arrays are
			// skipped.
			if (shpPolylineArray == null || shpPolylineArray.length == 0) {
				continue;
			}

			int shpPolylineCount = shpPolylineArray.length;

			for (int z = 0; z < shpPolylineCount; z++) {
				if (! (shpPolylineArray[z] instanceof SHPPolyline)) {
					continue;
				}

				SHPPolyline shpPolyline = shpPolylineArray[z];

				// 等高線以外のみ対象
				if (CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				segmentTile.addPolyline(
					shpPolyline.getCount(),
					shpPolyline.getX(),
					shpPolyline.getY(),
					shpPolyline.getZ(),
					shpPolyline
				);
			}
		}

		//--------------------------------------------------------------------------

		// 他の要素と交わらない陰線
		CheckSegmentTile hiddenTile = new CheckSegmentTile(
			boundingBox, // 外枠
			pointCount, // 全点数
			SEGMENT_PER_TILE // 1四角形のタイルに含まれる線分数
		);

		int fixedIndex = 0;

		for (int z = 0; z < pathCount; z++) {

			Polyline3d polyline3d = ((NetPath) pathList.get(z)).createPolyline3d();

			// 閉じた等高線の場合
			if (checkClosed && polyline3d.isClosed()) {
				// With checkClosed set, closed chains are not considered.
				continue;
			}

			int polylineCount0 = polyline3d.size();

			double[] xArray = polyline3d.getX();
			double[] yArray = polyline3d.getY();

			// フラグ
			int index0 = 0;
			boolean same = false;

			// A chain counts as touching when any of its segments crosses a non-contour segment
			// or, failing that, any of its vertices lies on one.
			for (int i = 1; i < polylineCount0; i++) {
				// 他の要素と交差がある
				boolean intersect = segmentTile.isSegmentIntersect(
					xArray[index0], yArray[index0],
					xArray[i], yArray[i],
					false
				);

				if (intersect) {
					same = true;
					break;
				}

				index0++;
			}

			// 見つからなかった場合
			if (! same) {
				// 点が他の要素の上にある
				for (int i = 0; i < polylineCount0; i++) {

					boolean onPoint = segmentTile.isOnSegment(
						xArray[i], yArray[i]
					);

					if (onPoint) {
						same = true;
						break;
					}
				}
			}

			// それでも見つからなかった場合
			if (! same) {
				// Only untouched chains go into hiddenTile; fixedIndex counts them, and zero ends
				// the check with an all-clear.
				hiddenTile.addPolyline(
					polyline3d,
					polyline3d
				);

				fixedIndex++;
			}
		}

		if (fixedIndex == 0) {
			String message = "他の要素と交わらない等高線の陰線はありません";
			landReport.report(Reportable.GOODNEWS, message);
			return;
		}

		//-------------------------------------------------------------------

		// 始点がその線の上にある陰線のリスト
		ArrayList dataSetList = new ArrayList(1000);

		for (int a = 0; a < shpMediatorCount; a++) {
			consecutiveNumberChecked = 0;

			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(a);

			// Shapeファイル
			SHPData shpData = shpMediator.getShpData();

			// ポリライン
			ArrayList polylineList = shpData.getPolylineList();
			if (polylineList == null) {
				continue;
			}

			//-----------------------------------

			int polylineCount = polylineList.size();
			Object[] polylineArray = polylineList.toArray();

			for (int z = 0; z < polylineCount; z++) {
				SHPPolyline shpPolyline = (SHPPolyline) polylineArray[z];

				// 削除済みはパス
				if (shpPolyline.isDeleted()) {
					continue;
				}

				// 等高線のみ
				if (! CommonUtil.isContour(shpPolyline)) {
					continue;
				}

				// 間断区分ありのみ対象
				int hiddenKind = CommonUtil.getHiddenKind(shpPolyline);
				if (hiddenKind == 0) {
					continue;
				}

				int polylineCount0 = shpPolyline.getCount();
				if (polylineCount0 < 2) {
					continue;
				}

				// 始点が線の端点にあるとき
				double[] xArray = shpPolyline.getX();
				double[] yArray = shpPolyline.getY();

				// A hidden contour is listed when its first vertex is an end point of an untouched
				// chain; each piece is judged by its start only.
				if (hiddenTile.isOnTermPoint(xArray[0], yArray[0])) {
					Point3d point3d = shpPolyline.getReferPoint(true);

					dataSetList.add(
						new DataSetHidden(
							shpPolyline,
							point3d
						)
					);
				}
			}
		}

		//----------------------------------------------------------

		int count = dataSetList.size();

		if (count == 0) {
			String message = "他の要素と交わらない等高線の陰線はありません";
			landReport.report(Reportable.GOODNEWS, message);
		} else {
			String message = "他の要素と交わらない等高線の陰線が" + count + "個あります";
			landReport.report(Reportable.WARNING, message);
		}

		// 長さの昇順にソート
		Object[] dataSetArray = dataSetList.toArray();
		Arrays.sort(dataSetArray);

		//-----------------------------------------------------

		for (int a = 0; a < count; a++) {
			// Entries come out by 2D length ascending through DataSetHidden.compareTo.
			DataSetHidden dataSet = (DataSetHidden) dataSetArray[a];

			boolean shrink = AppOpt.hide(a);

			checkInfo.addInfo(
				"(" + (a + 1)
				+ ") " + dataSet.shpPolyline.getFileName()
				+ " : 他の要素と交わらない陰線 長さ="
				+ Fmt.fmt(dataSet.length2D, 3) + " " + CommonUtil.getMessage(dataSet.shpPolyline)
				+ " " + Fmt.getCoord(
					dataSet.point3d,
					shrink
				),
				(shrink)? null : dataSet.shpPolyline,
				(shrink)? null : dataSet.point3d,
				dataSet.shpPolyline.getFileName()
			);
		}
	}

	//--------------------------------------------------------

   	/**
	 * 終端近く
	 */
	private class DataSetMisc implements Comparable {

		/**
		 * shpPolyline0 owns the recorded point; processConnectNear extends it and may repoint both
		 * fields after a join.
		 */
		SHPPolyline shpPolyline0;
		SHPPolyline shpPolyline1; // 最寄りの等高線

		Point3d point3d;
		/**
		 * Holds the gap length for the term-distance check and the line's 2D length for the
		 * zero-elevation check.
		 */
		double distance;

		//--------------------------------

		DataSetMisc(
			SHPPolyline shpPolyline0,
			SHPPolyline shpPolyline1, // 最寄りの等高線

			Point3d point3d,
			double distance
		) {
			this.shpPolyline0 = shpPolyline0;
			this.shpPolyline1 = shpPolyline1; // 最寄りの等高線

			this.point3d = point3d;
			this.distance = distance;
		}

		/**
		 * Orders by distance descending, with equal values tied, e.g. 2.0 before 0.5.
		 */
		public int compareTo(Object obj) {
			DataSetMisc dataSet = (DataSetMisc) obj;

			if (distance == dataSet.distance) {
				return 0;
			} else if (distance > dataSet.distance) {
				return -1; // 距離が逆順に並べる
			}

			return 1;
		}
	}

   	/**
	 * 交差点
	 */
	private static class DataSetCrs implements Comparable {

		/**
		 * Position measured from the start of a line, used as the sort key.
		 */
		double parameter; // 始点から

		double crossX; // 交差点
		double crossY;

		// 交差点が属するポリライン
		SHPPolyline shpPolyline;
		double elevation; // 交差位置の標高値

		//----------------------------------

		DataSetCrs(
			double parameter, // 始点から

			double crossX, // 交差点
			double crossY,

			// 交差点が属するポリライン
			SHPPolyline shpPolyline,

			double elevation // 交差位置の標高値
		) {
			this.parameter = parameter; // 始点から

			this.crossX = crossX; // 交差点
			this.crossY = crossY;

			this.shpPolyline = shpPolyline;
			this.elevation = elevation;
		}

		/**
		 * Orders ascending by parameter, e.g. 0.2, 0.5, 0.9.
		 */
		public int compareTo(Object obj) {
			DataSetCrs dataSet = (DataSetCrs) obj;

			if (parameter < dataSet.parameter) {
				return -1; // パラメータの昇順に並べる
			} else if (parameter > dataSet.parameter) {
				return 1;
			}

			return 0;
		}
	}

	//-----------------------------------------------------------

   	/**
	 * 角度
	 */
	private class DataSetAngle implements Comparable {

		SHPPolyline shpPolyline;
		Point3d point3d;
		double angleDegree;

		//---------------------------------------------------

		DataSetAngle(
			SHPPolyline shpPolyline,
			Point3d point3d,
			double angleDegree
		) {
			this.shpPolyline = shpPolyline;
			this.point3d = point3d;
			this.angleDegree = angleDegree;
		}

		/**
		 * Orders ascending by angle in degrees, so the sharpest angle comes first.
		 */
		public int compareTo(Object obj) {
			DataSetAngle dataSet = (DataSetAngle) obj;

			if (angleDegree == dataSet.angleDegree) {
				return 0;
			} else if (angleDegree < dataSet.angleDegree) {
				return -1; // 角度の昇順に並べる
			}

			return 1;
		}
	}

	//--------------------------------------------------------

   	/**
	 * 他の要素と交わらない陰線
	 */
	private class DataSetHidden implements Comparable {

		SHPPolyline shpPolyline;
		Point3d point3d;

		double length2D;

		//----------------------------------------------------

		DataSetHidden(SHPPolyline shpPolyline, Point3d point3d) {
			this.shpPolyline = shpPolyline;
			this.point3d = point3d;

			// The 2D length is read once here and serves as the sort key.
			length2D = shpPolyline.getLength2D();
		}

		public int compareTo(Object obj) {
			DataSetHidden dataSet = (DataSetHidden) obj;

			if (length2D == dataSet.length2D) {
				return 0;
			} else if (length2D < dataSet.length2D) {
				return -1; // 長さの昇順に並べる
			}

			return 1;
		}
	}

}
