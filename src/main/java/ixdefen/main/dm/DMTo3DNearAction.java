/*
 * Sets Z values for 2D DM points and polylines by copying the Z of the nearest 3D reference vertex
 * found within a search distance in the XY plane. actionPerformed counts class codes over every
 * loaded DM, lets the user choose target codes, reference codes and a distance, then starts a
 * worker thread. That thread runs process0 through process4 in order: it builds a tiled
 * PointChecker from reference vertices, updates matching elements, and saves each element's prior
 * state into one GeoStateEdit. Changed vertices go to one CheckInfo list and unmatched polyline
 * vertices to another. The consecutive counters are shared by all process4 calls and restart for
 * each DM file.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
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
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

//=============================================================================
/**
 * DM３次元化(近傍点参照)のMeasurableActionクラス。
 */
public class DMTo3DNearAction extends MeasurableAction {
//=============================================================================

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog and warning title, as the prefix of report and status bar messages, and,
	 * with "..." appended, as the action label.
	 */
	private static final String MENU_NAME = "３次元化(近傍点参照)";

	/**
	 * Passed to the PointChecker constructor together with the combined bounding rectangle and the
	 * total vertex count.
	 */
	private static final int POINT_PER_TILE = 30; // 最近傍点検索TILE一個あたりの点数

	/** 親のAppMediatorオブジェクト */
	private AppMediator appMediator;
	/** DM３次元化処理のダイアログ */
	private DMTo3DNearDialog dmTo3DNearDialog = null;
	/** マッチ不可頂点数の連番用 */
	private int consecutiveChecked = 0;
	/** マッチ可能頂点数の連番用 */
	private int consecutiveConfirm = 0;

	//=========================================================================
	//														初期化
	//=========================================================================

	/**
	 * DMTo3DNearActionのコンストラクタ。
	 */
	public DMTo3DNearAction(AppMediator inAppMediator) {
		super(MENU_NAME + "...");
		appMediator = inAppMediator;
	} // constructor

	//=========================================================================
	//														ActionListener
	//=========================================================================

	/**
	 * 「DM３次元化(近傍点参照)...」選択時の処理。
	 * <p>
	 * 近傍の点のZ値を参考に、対象の点のZ値を設定する。
	 *
	 * @param event ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {

		super.measureInitialize();

		// DM存在チェック
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		// With no DM loaded, only a message dialog is shown and the method returns before any
		// dialog or thread is created.
		if (dmMediatorList == null || dmMediatorList.size() <= 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMTo3DNearDialog",
					appMediator.getLandFrame());
			return;
		}
		// 処理対象のコード登録のためのコード数を収集
		int[] codeCountPoint = new int[10000];
		int[] codeCountPolyline = new int[10000];
		for (int dmNo = 0; dmNo < size; dmNo++) { // プロジェクト毎のループ
			DMData eachDMData = ((DMMediator) dmMediatorList.get(dmNo)).getDmData();
			eachDMData.getClassCodeCountPolyline(codeCountPoint, codeCountPolyline, true, true);
			eachDMData.getClassCodeCountPoint(codeCountPoint, codeCountPolyline, true);
		} // プロジェクト毎のループ

		appMediator.popReportPanel(); // チェック結果をGUI表示
		boolean hasExtendDm = appMediator.isExtendDm();
		LandFrame frame = appMediator.getLandFrame();

		// コード選択ダイアログ表示
		if (dmTo3DNearDialog == null) {
			// The dialog is built, packed and centred only once; later calls reuse it.
			dmTo3DNearDialog = new DMTo3DNearDialog(MENU_NAME, codeCountPoint, codeCountPolyline, hasExtendDm,
					frame, appMediator);
			dmTo3DNearDialog.initialize(codeCountPoint, codeCountPolyline, hasExtendDm);
			dmTo3DNearDialog.pack();
			dmTo3DNearDialog.setLocationToCenter(frame);
		} else {
			// initialize runs on every invocation so the dialog shows the code counts of the
			// currently loaded data.
			dmTo3DNearDialog.initialize(codeCountPoint, codeCountPolyline, hasExtendDm);
		}
		dmTo3DNearDialog.setVisible(true);
		// isOK is read as soon as setVisible returns; when it is false, no status change or thread
		// start happens.
		if (!dmTo3DNearDialog.isOK())
			return; // キャンセルまたは×で処理なし

		appMediator.messageToStatusbar(null); // ステータスバーのクリア

		// 本処理開始
		spawn();
	} // actionPerformed

	/**
	 * 処理をスレッド起動する。
	 */
	private void spawn() {
		// The work runs on a new thread, so actionPerformed returns right after start.
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	} // spawn

	/**
	 * スレッド本体でのprocess1呼び出しおよびカーソル設定。
	 */
	private void process0() {

		LandFrame frame = appMediator.getLandFrame();
		Cursor origCursor = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame()); // Monitorスレッド起動
			process1();
		} catch (OutOfMemoryError e) { // メモリ不足時のexception処理
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため３次元化(近傍点参照)が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			frame.setCursor(origCursor);
			// Set in finally so completion is signalled on both the normal and the memory-failure
			// path, and the cursor is always restored.
			measureProcessDone = true; // 計測スレッド終了
		} // try
	} // process0

	/**
	 * DM３次元化処理。本体。
	 */
	private void process1() {

		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// 修正情報作成
		CheckInfo checkInfoChecked = new CheckInfo(1000); // チェックNG点格納
		CheckInfo checkInfoConfirm = new CheckInfo(1000); // チェックOK変更点格納
		Vector3d offsetVector = appMediator.getOffsetVector(); // オフセットベクトル
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector); // 変更前形状保存
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME + "による修正");

		// process2 fills both CheckInfo lists and the pre-state of geoStateEdit; everything after
		// this call only publishes those results.
		process2(checkInfoChecked, checkInfoConfirm, geoStateEdit); // メイン処理呼び出し

		// 修正情報登録
		appMediator.setCheckInfoChecked2(null); // チェック情報のクリア
		// Clearing the second check slot and then setting the first and the confirm slots replaces
		// results left by an earlier check.
		appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// 表示画面切り替え
		if (checkInfoChecked.size() > 0) { // チェック NG あり
			appMediator.popCoordListPanelChecked1(); // チェック結果パネル表示
		} else if (checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm(); // チェック保持パネル表示
		}

		// 修正あり
		if (checkInfoConfirm.size() > 0) {
			appMediator.updateDraw(); // 図形更新
			// end() is called before the edit is handed to the undo manager.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false); // undoMgr登録
			appMediator.getSelectManager().updateInfo(); // 選択情報更新
		}

		appMediator.showReportLastRow(); // ログの最終行表示
	} // process1

	/**
	 * process1から呼び出される本体メイン。
	 * @param checkInfoChecked 3次元化できなかった点の情報
	 * @param checkInfoConfirm 3次元化した点の情報
	 * @param geoStateEdit 元形状退避バッファ
	 */
	private void process2(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null)
			return;

		// 参照点の検索構造作成
		PointChecker pointChecker = createPointChecker(dmDataArray);
		// A null checker means no reference vertex was found; the data is then left untouched, but
		// process1 still registers empty results.
		if (pointChecker == null)
			return; // 処理対象なし

		// 選択コード
		boolean[] codeCountFlag = new boolean[10000];
		// Target codes decide which elements get new Z values, separately from the reference codes
		// read in createPointChecker.
		dmTo3DNearDialog.getSelectedCodeTarget(codeCountFlag);
		// 最近傍点検索距離
		double searchDistance = dmTo3DNearDialog.getNearDist();

		// 各データ
		for (int dmNo = 0; dmNo < dmDataArray.length; dmNo++) {
			DMData eachDMData = dmDataArray[dmNo];
			process3(eachDMData, codeCountFlag, searchDistance, pointChecker, checkInfoChecked, checkInfoConfirm,
					geoStateEdit);
		} // 各データ
	} // process2

	/**
	 * process2から呼び出されるDMData毎の処理。
	 *
	 * @param eachDMData DMData
	 * @param codeCountFlag コード毎のフラグ。処理の対象
	 * @param searchDistance 最近傍点検索距離
	 * @param pointChecker PointCheckerオブジェクト
	 * @param checkInfoChecked 3次元化できなかった点の情報
	 * @param checkInfoConfirm 3次元化した点の情報
	 * @param geoStateEdit 元形状退避バッファ
	 */
	private void process3(DMData eachDMData, boolean[] codeCountFlag, double searchDistance, PointChecker pointChecker,
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

		LandReport report = appMediator.getLandReport();
		// Resetting here makes the CheckInfo numbering restart at 1 for each DM file.
		consecutiveChecked = 0; // マッチ不可頂点数の連番用を初期化
		consecutiveConfirm = 0; // マッチ可能頂点数の連番用を初期化
		int checkedPointCount = 0;

		Object[] dataElements = eachDMData.getElementArray();
		if (dataElements == null)
			return;
		for (int i = 0; i < dataElements.length; i++) {
			DMElem dmElem = (DMElem) dataElements[i];

			// The class code indexes the 10000-entry flag array, so only elements whose code was
			// selected as a target are processed.
			if (codeCountFlag[dmElem.getClassCode()]) {
				if (dmElem instanceof DMPoint) {
					if (process4((DMPoint) dmElem, searchDistance, pointChecker, checkInfoConfirm, geoStateEdit))
						checkedPointCount++;
				} else if (dmElem instanceof DMPolyline) {
					if (process4((DMPolyline) dmElem, searchDistance, pointChecker, checkInfoChecked, checkInfoConfirm,
							geoStateEdit))
						checkedPointCount++;
				}
			}
		} // for i
		report.report(Reportable.REPORT, eachDMData.getFileName() + " 3次元化した要素数=" + checkedPointCount); // ログ出力
	} // process3

	/**
	 * process3から呼び出される点専用処理。
	 *
	 * @param dmPoint DMPoint
	 * @param searchDistance 最近傍点検索距離
	 * @param pointChecker PointCheckerオブジェクト
	 * @param checkInfoConfirm 3次元化した点の情報
	 * @param geoStateEdit 元形状退避バッファ
	 * @return 処理したならtrue、しなかったら(3Dなど)false
	 */
	private boolean process4(DMPoint dmPoint, double searchDistance, PointChecker pointChecker, CheckInfo checkInfoConfirm,
			GeoStateEdit geoStateEdit) {

		// Points that are already 3D are skipped and do not count toward the reported element
		// count.
		if (dmPoint.is3D())
			return false;

		Point3s point3s = pointChecker.searchNearPoint2D(dmPoint.getCoordX(), dmPoint.getCoordY(), searchDistance,
				null);
		if (point3s == null)
			return false; // 近傍点なし

		// The original state is stored before setZ so that the undo edit holds the unchanged
		// coordinates.
		dmPoint.storeState(geoStateEdit.getPreState());
		dmPoint.setZ(point3s.z);
		dmPoint.setTo3D();

		// チェック結果情報設定
		Point3d point3d = dmPoint.getReferPoint();
		// The counter is post-incremented, so for the first match hide receives 0 and addInfo
		// receives number 1. When hide returns true, the message still goes in but with null
		// element and coordinate.
		boolean isStoreCoord = AppOpt.hide(consecutiveConfirm++); // trueなら修正情報に要素と座標を格納しない
		checkInfoConfirm.addInfo(consecutiveConfirm, dmPoint.getDmData().getFileName() + " 点(E5)を3次元化 "
				+ DMInfo.getMessage(dmPoint, false) + " " + Fmt.getCoord(point3d, isStoreCoord),
				isStoreCoord ? null : dmPoint, isStoreCoord ? null : point3d);
		return true;
	} // process4

	/**
	 * process3から呼び出される線専用処理。
	 * <p>
	 * 近傍点のない頂点のZ値は-999とする。
	 *
	 * @param dmPolyline DMPolyline
	 * @param searchDistance 最近傍点検索距離
	 * @param pointChecker PointCheckerオブジェクト
	 * @param checkInfoChecked 3次元化できなかった点の情報
	 * @param checkInfoConfirm 3次元化した点の情報
	 * @param geoStateEdit 元形状退避バッファ
	 * @return 処理したならtrue、しなかったら(3Dなど)false
	 */
	private boolean process4(DMPolyline dmPolyline, double searchDistance, PointChecker pointChecker,
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit) {

		if (dmPolyline.is3D())
			return false;

		int pointCount = dmPolyline.getCount();
		double[] coordX = dmPolyline.getX();
		double[] coordY = dmPolyline.getY();
		dmPolyline.getZ();

		int inerCount = 0;
		Point3s point3s;
		// The first pass only decides whether the polyline is a candidate, stopping at the first
		// vertex that has a neighbour; if none has one, the state is not stored.
		for (int i = 0; i < pointCount; i++) {

			point3s = pointChecker.searchNearPoint2D(coordX[i], coordY[i], searchDistance, null);
			if (point3s != null) {
				inerCount++;
				break; // 一点でもあれば処理対象
			}
		} // for coord
		if (inerCount == 0)
			return false; // 近傍点なし

		// Record type 1 is labelled as a face and every other type as a line in the messages.
		String classOrLine = (dmPolyline.getRecordType() == 1) ? "面(E1)" : "線(E2)";
		// 変更前の状態を保存
		dmPolyline.storeState(geoStateEdit.getPreState());

		// The second pass searches every vertex again. For example, with three vertices where only
		// vertex 2 has a neighbour, vertex 2 gets that Z and goes to the confirm list as point
		// number 2, while vertices 1 and 3 get -999 and go to the checked list.
		for (int i = 0; i < pointCount; i++) {

			point3s = pointChecker.searchNearPoint2D(coordX[i], coordY[i], searchDistance, null);
			if (point3s != null) { // マッチした
				dmPolyline.setZ(i, point3s.z);

				Point3d point3d = new Point3d(coordX[i], coordY[i], point3s.z);
				boolean isStoreCoord = AppOpt.hide(consecutiveConfirm++); // trueなら修正情報に要素と座標を格納しない
				checkInfoConfirm.addInfo(consecutiveConfirm,
						dmPolyline.getDmData().getFileName() + " " + classOrLine + "を3次元化 点番号=" + (i + 1) + " "
								+ DMInfo.getMessage(dmPolyline, false) + " " + Fmt.getCoord(point3d, isStoreCoord),
						isStoreCoord ? null : dmPolyline, isStoreCoord ? null : point3d);
			} else { // マッチせず
				// Unmatched vertices get -999. createPointChecker registers only Z values above
				// -999, so these vertices are never used as reference points in a later run.
				dmPolyline.setZ(i, -999.0);

				Point3d point3d = new Point3d(coordX[i], coordY[i], -999.0);
				boolean isStoreCoord = AppOpt.hide(consecutiveChecked++); // trueなら修正情報に要素と座標を格納しない
				checkInfoChecked.addInfo(consecutiveChecked,
						dmPolyline.getDmData().getFileName() + " " + classOrLine + "で3次元化できなかった点 点番号=" + (i + 1)
								+ " " + DMInfo.getMessage(dmPolyline, false) + " " + Fmt.getCoord(point3d, isStoreCoord),
						isStoreCoord ? null : dmPolyline, isStoreCoord ? null : point3d);
			}
		} // for coord

		// The whole polyline is marked 3D even when some vertices are -999, so is3D makes later
		// runs skip it.
		dmPolyline.setTo3D();
		return true;

	} // process4

	/**
	 * PointCheckerオブジェクトを生成する。
	 * <p>
	 * 作成の過程で、参照すべきコードの3次元の頂点を登録する。
	 *
	 * @param dmDataArray DMDataの配列
	 * @return 作成したならPointCheckerオブジェクト、参照候補データなければnull
	 */
	private PointChecker createPointChecker(DMData[] dmDataArray) {

		// Combines the bounding boxes of all DM data, not only the reference elements, so the
		// search rectangle covers every target coordinate.
		appMediator.getLandReport();

		// 参照用コード
		boolean[] codeCountFlag = new boolean[10000];
		dmTo3DNearDialog.getSelectedCodeRefer(codeCountFlag);

		Rect3d rect3d = new Rect3d(); // データ全範囲の矩形
		int vertexCount = 0;
		for (int dmNo = 0; dmNo < dmDataArray.length; dmNo++) {
			DMData eachDMData = dmDataArray[dmNo];
			rect3d.union(eachDMData.getBoundingBox());
			// Counts vertices of all data, so this total can exceed the number of points actually
			// added.
			vertexCount += eachDMData.getVertexCount(true);
		}
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

		// The checker is sized from the 2D projection of the combined box and this vertex total.
		PointChecker pointChecker = new PointChecker(rect2d, vertexCount, POINT_PER_TILE);

		int totalPoint = 0;
		for (int dmNo = 0; dmNo < dmDataArray.length; dmNo++) {
			DMData eachDMData = dmDataArray[dmNo];

			Object[] dataElements = eachDMData.getElementArray();
			if (dataElements == null)
				continue;
			// These inherited fields report progress to the monitor while each file's elements are
			// scanned.
			measureString1 = "検索構造作成 " + eachDMData.getFileName();
			measureCountAll = dataElements.length;
			for (int i = 0; i < dataElements.length; i++) {
				measureCountCurrent = i;
				DMElem dmElem = (DMElem) dataElements[i];

				if (codeCountFlag[dmElem.getClassCode()]) {
					if (dmElem instanceof DMPoint) {
						DMPoint dmPoint = (DMPoint) dmElem;
						// Only 3D points whose Z is above -999 become reference points.
						if (dmPoint.is3D() && dmPoint.getCoordZ() > -999.0) {
							pointChecker.addPoint(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(),
									dmPoint, true);
							totalPoint++;
						}
					} else if (dmElem instanceof DMPolyline) {
						DMPolyline dmPolyline = (DMPolyline) dmElem;
						if (!dmPolyline.is3D())
							continue;
						int pointCount = dmPolyline.getCount();
						double coordX[] = dmPolyline.getX();
						double coordY[] = dmPolyline.getY();
						double coordZ[] = dmPolyline.getZ();
						for (int ver = 0; ver < pointCount; ver++) {
							// Each 3D polyline vertex is checked on its own, so vertices holding
							// -999 are left out while the rest of the line is still used.
							if (coordZ[ver] > -999.0) {
								pointChecker.addPoint(coordX[ver], coordY[ver], coordZ[ver], dmPolyline, true);
								totalPoint++;
							}
						} // for ver
					}
				}
			} // for i
		} // for dmNo
		// The warning is shown only when no vertex of the selected reference codes qualified, and
		// null then stops process2.
		if (totalPoint == 0) {
			appMediator.showWarningDialog(MENU_NAME, "参照する3次元の点がありません");
			return null;
		}
		return pointChecker;
	} // createPointChecker

	//=========================================================================
} // end of class DMTo3DNearAction
//=============================================================================
