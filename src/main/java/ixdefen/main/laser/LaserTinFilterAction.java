/*
 * A Swing action that flags raised and sunken laser points by repeatedly building a TIN from SIMA
 * point data. actionPerformed checks for data and shows the dialog, then hands the work to a new
 * thread: process0 guards the cursor and memory, process1 reports and publishes results, and
 * process2 drives the passes. Each createTin pass uses only points not yet marked as surface
 * layer. Its filtering marks more points, so the next pass sees fewer vertices. The last,
 * unfiltered TIN goes to the 3D scene, the mediator and the data tree. workArrayList and the two
 * consecutive counters are shared across all filtering calls of one pass.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriApex;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * TINの突起によるDSM点抽出（テスト）
 */
public class LaserTinFilterAction extends AbstractAction {

	/** メニュー表示　*/
	public static final String MENU_NAME = "TINの突起によるDSM点抽出(テスト)";

	/** タイル1つ当たりの三角ポリゴン数 */
	private static final int POLYGON_PER_TILE = 1000;
	/** 傾斜角の閾値（80°＝1.3962634015954636[rad]） */
	private static final double LIMIT_ANGLE = 1.3962634015954636;
	/** この面積未満ならば、確定点とする */
	private static final double LIMIT_BOTTOM_AREA = Math.PI;
	/** この面積未満ならば、チェック点とする */
	private static final double LIMIT_OVER_AREA = 0.031415926535897934;

	/** AppMediator */
	private AppMediator appMediator;
	/** ダイアログ */
	private LaserTinFilterDialog laserTinFilterDialog;

	/** チェック数用の作業変数 */
	private int consecutiveChecked;
	/** 確定数用の作業変数 */
	private int consecutiveConfirm;

	/** 作業変数 */
	private ArrayList workArrayList = new ArrayList(1000);

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public LaserTinFilterAction(AppMediator appMediator) {
		// The menu label gets a trailing ellipsis because a dialog opens before any work starts.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションイベントの実行
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {

		appMediator.getLandReport();

		// SIMAデータのチェック
		SIMData[] simDataArray = appMediator.getSimDataArray();
		// The same null check runs again in createLaserData on the worker thread; this one stops
		// before the dialog is shown.
		if (simDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "SIMA共通フォーマットデータがありません");
			return;
		}

		// ダイアログ
		if (laserTinFilterDialog == null) {
			// The dialog is built, packed and centred only once and then reused; initialize runs
			// on every invocation so each run starts from fresh dialog state.
			LandFrame landFrame = appMediator.getLandFrame();
			laserTinFilterDialog = new LaserTinFilterDialog(MENU_NAME);
			laserTinFilterDialog.initialize();
			laserTinFilterDialog.pack();
			laserTinFilterDialog.setLocationToCenter(landFrame);

		} else {
			laserTinFilterDialog.initialize();
		}
		laserTinFilterDialog.show();
		// A cancelled dialog ends the action before any TIN is deleted or any thread is started.
		if (!laserTinFilterDialog.isOK()) {
			return;
		}

		// オプションの設定
		final TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);

		appMediator.messageToStatusbar(null);

		// TINデータ削除
		appMediator.deleteTIN(0, null, 1);

		// パネル表示
		appMediator.popReportPanel();

		// スレッド実行
		Runnable runnable = new Runnable() {
			public void run() {
				process0(tinCreateInfo);
			}
		};
		// All the computation runs on this new thread, so the action returns at once and the
		// dialog-driven UI stays responsive.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 計算処理の実行
	 * @param tinCreateInfo TIN作成情報
	 */
	private void process0(final TINCreateInfo tinCreateInfo) {

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The cursor saved above is restored in finally on every exit, including the out-of-memory
		// path.
		try {
			process1(tinCreateInfo);
		} catch (OutOfMemoryError oome) {
			// Running out of memory is reported as a warning plus a dialog rather than
			// propagating, and garbage collection is requested first to free room for those calls.
			System.gc();
			String info0 = MENU_NAME + "が実行できませんでした";
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + info0);
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;

		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * 計算処理の実際
	 * @param tinCreateInfo TIN作成情報
	 */
	private void process1(final TINCreateInfo tinCreateInfo) {

		Performance performance = new Performance();

		LandReport report = appMediator.getLandReport();
		String message = MENU_NAME + "開始...";
		report.report(Reportable.REPORT, message);
		appMediator.messageToStatusbar(message);

		// 処理
		// チェック点の情報
		CheckInfo checkInfoChecked = new CheckInfo(10000);
		// 確定点の情報
		CheckInfo checkInfoConfirm = new CheckInfo(10000);
		// Both CheckInfo objects are handed to appMediator whatever process2 returns, so entries
		// recorded by passes before a failed pass are still published.
		process2(tinCreateInfo, checkInfoChecked, checkInfoConfirm);

		// チェック点の設定
		appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
		// 確定点の設定
		appMediator.setCheckInfoConfirm(checkInfoConfirm);

		// 座標点パネルの選択タブの変更
		appMediator.popCoordListPanelConfirm();

		// 画面描画
		appMediator.updateDraw();

		// 終了
		performance.report(report);
		report.report(Reportable.REPORT,
				MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * 計算処理の実際は、ここから
	 * @param tinCreateInfo TIN作成情報
	 * @param checkInfoChecked チェック点の情報
	 * @param checkInfoConfirm 確定点の情報
	 * @return true 成功、false 失敗
	 */
	private boolean process2(
			final TINCreateInfo tinCreateInfo,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm) {

		boolean doFiltering = true;

		LandReport report = appMediator.getLandReport();

		//-------------------------------------------------------------
		// データの準備
		//-------------------------------------------------------------
		// データ作成
		LaserData laserData = createLaserData();
		if (laserData == null) {
			return false;
		}

		//-------------------------------------------------------------
		// TIN作成
		//-------------------------------------------------------------
		// 3角ポリゴン（最後の1回はフィルタリングなし）
		TriPointTile triPointTile = null;
		// Passes 0 to 3 filter and pass 4 does not. Each pass rebuilds the TIN from the points
		// still unmarked, and only the tile from the final pass is kept. The index i becomes roof,
		// the first number in the labels such as "(2-5)".
		for (int i = 0; i < 5; i++) {
			if (i < 4) {
				triPointTile = createTin(laserData, doFiltering, i, checkInfoChecked, checkInfoConfirm);
			} else {
				triPointTile = createTin(laserData, !doFiltering, i, checkInfoChecked, checkInfoConfirm);
			}
			// Any failed pass (too few points, a cancel or a TIN failure) aborts the whole run
			// without adding a scene.
			if (triPointTile == null) {
				return false;
			}
		}
		report.report(Reportable.REPORT, "三角ポリゴンの数: " + triPointTile.size());
		report.report(Reportable.REPORT, " 三角ポリゴンの数(水平): " + triPointTile.getCount(0));
		report.report(Reportable.REPORT, " 三角ポリゴンの数(斜め): " + triPointTile.getCount(35));
		report.report(Reportable.REPORT, " 三角ポリゴンの数(垂直): " + triPointTile.getCount(34));
		// Counts 36 and 37 are reported only when non-zero; codes 0, 35 and 34 are always
		// reported.
		int lineCount = triPointTile.getCount(36);
		if (lineCount > 0) {
			report.report(Reportable.REPORT, " 三角ポリゴンの数(線に縮退): " + lineCount);
		}
		int pointCount = triPointTile.getCount(37);
		if (pointCount > 0) {
			report.report(Reportable.REPORT, " 三角ポリゴンの数(点に縮退): " + pointCount);
		}

		//-------------------------------------------------------------
		// 3角ポリゴンの設定
		//-------------------------------------------------------------
		// シーングループ
		addSceneGraph(triPointTile, appMediator);

		return true;
	}

	/**
	 * TINポリゴンのシーングループに追加
	 * @param triPointTile TINポリゴン
	 * @param appMediator AppMediator
	 */
	public static void addSceneGraph(TriPointTile triPointTile, AppMediator appMediator) {

		Vector3d offsetVector = appMediator.getOffsetVector();

		// 3角ポリゴン
		TINScene tinScene = new TINScene();
		ArrayList arrayList = null;
		// Only level orders 0 through 35 are sent to the scene; null or empty lists are skipped.
		for (int levelOrder = 0; levelOrder < 36; levelOrder++) {
			arrayList = triPointTile.getTriPointList(levelOrder);
			if (arrayList != null && arrayList.size() != 0) {
				tinScene.addTriPoint(arrayList, levelOrder, 0, offsetVector);
			}
		}
		tinScene.setVisible(true);
		// The group is compiled before it is attached to the trunk scene, because Java 3D allows
		// compiling only while a group is not live.
		tinScene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

		// オフセットコードの設定
		double elevOffset = tinScene.getElevOffset();
		// The offset code comes from the elevation offset that TINScene computed while adding
		// triangles, so it must be read after the loop above.
		int offsetCode = TINMediator.getOffsetCode(elevOffset);

		// TINマディエータ
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, 1, "地図から作成", null, appMediator);
		appMediator.addTinMediator(0, tinMediator);

		// ツリー
		int index = 0;
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(index,
				tinMediator.createOperatoinTree(index, dataManager.getDefaultTreeModel(), offsetCode, false));
	}

	/**
	 * LaserDataの作成
	 * @return LaserData
	 */
	private LaserData createLaserData() {

		SIMData[] simDataArray = appMediator.getSimDataArray();
		if (simDataArray == null) {
			ErrorLog.println("LaserTinFilterAction::createLaserData null simData");
			return null;
		}

		LaserData laserData = new LaserData();
		ArrayList arrayList;
		SIMPoint simPoint;
		long number;
		Object[] array;
		for (int i = 0; i < simDataArray.length; i++) {

			// リスト取得
			arrayList = simDataArray[i].getPointList();
			// SIMData sets with no points are skipped; null entries inside a list are skipped
			// below.
			if (arrayList.size() == 0) {
				continue;
			}
			array = arrayList.toArray();
			for (int j = 0; j < array.length; j++) {
				simPoint = (SIMPoint) array[j];
				if (simPoint == null) {
					continue;
				}

				// The point number defaults to 0 and is parsed only from a name that StringUtil
				// accepts as an integer: "105" gives 105, while a null name or "A1" gives 0.
				number = 0L;
				String pointName = simPoint.getPointName();
				if (pointName != null) {
					if (StringUtil.isIntegerNumber(pointName)) {
						number = Long.parseLong(pointName);
					}
				}

				// データ追加
				laserData.addPoint(
						simPoint.getCoordX(),
						simPoint.getCoordY(),
						simPoint.getCoordZ(),
						number);

			}
		}

		// With no usable points the method returns null, which makes process2 return false.
		if (laserData.size() == 0) {
			return null;
		}

		// 設定
		laserData.setUp();

		return laserData;
	}

	/**
	 * TINの作成
	 * @param laserData DSM点データ
	 * @param filter true フィルタリングあり
	 * @param roof TIN作成回数
	 * @param checkInfoChecked チェック点の情報
	 * @param checkInfoConfirm 確定点の情報
	 * @return TriPointTile 三角ポリゴン、失敗時は null
	 */
	private TriPointTile createTin(
			final LaserData laserData,
			final boolean filter,
			final int roof,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm) {

		LandReport report = appMediator.getLandReport();

		// オプションの設定
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		tinCreateInfo.setOption(256, true);

		// 範囲の設定
		int originalPointSize = laserData.size();
		Rect3d rect3d = laserData.getBoundingBox();
		// The 2D extent comes from the bounding box of all points, so every pass uses the same
		// rectangle even as vertices drop out.
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TINCreator tinCreator = new TINCreator(rect2d, laserData.size(), tinCreateInfo);

		// ポイントの追加
		LaserPoint[] laserPointArray = laserData.getPointArray();
		int count = 0;
		for (int i = 0; i < laserPointArray.length; i++) {
			// レイヤ候補
			if (!laserPointArray[i].isLayerSurface()) {
				tinCreator.addPoint(
						laserPointArray[i].getCoordX(),
						laserPointArray[i].getCoordY(),
						laserPointArray[i].getCoordZ(),
						laserPointArray[i]);
				count++;
			}
		}
		Chk.wrt("LaserTinFilterAction::filtering0 createTin=" + count);

		// チェック
		if (tinCreator.getPointCount() < 3) {
			report.report(Reportable.WARNING,
					"TINの頂点となる点の数が " + tinCreator.getPointCount() +
					" 個なので、TINを作成する事ができません");
			return null;
		}

		// setUp must run after all points are added and before createTIN; the Monitor watches
		// tinCreator, whose isCanceled is checked below.
		tinCreator.setUp();
		// モニター
		LandFrame landFrame = appMediator.getLandFrame();
		Monitor monitor = new Monitor(tinCreator, MENU_NAME);
		monitor.spawn(landFrame);

		// TIN作成
		TriPointTile triPointTile = new TriPointTile(
				rect2d,
				originalPointSize * 2,
				POLYGON_PER_TILE);

		// A false result is reported as either a cancel or a failure, depending on
		// tinCreator.isCanceled.
		if (!tinCreator.createTIN(triPointTile)) {
			if (tinCreator.isCanceled()) {
				report.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			} else {
				report.report(Reportable.WARNING, "TIN作成に失敗しました");
			}
			return null;
		}
		// endAdd closes the tile after triangulation and before it is counted or drawn.
		triPointTile.endAdd();

		// Filtering reads the vertex list from tinCreator, not from the tile, and changes only the
		// layer flags on LaserPoint objects.
		if (filter) {
			// フィルタリング
			filtering0(tinCreator, roof, checkInfoChecked, checkInfoConfirm);
		}

		return triPointTile;
	}

	/**
	 * フィルタリング処理(全体)
	 * @param tinCreator TINCreator
	 * @param roof TIN作成回数
	 * @param checkInfoChecked チェック点の情報
	 * @param checkInfoConfirm 確定点の情報
	 */
	private void filtering0(
			final TINCreator tinCreator,
			final int roof,
			final CheckInfo checkInfoChecked,
			final CheckInfo checkInfoConfirm) {

		// 頂点リストを取得
		ArrayList apexList = tinCreator.getApexList();
		if (apexList == null) {
			ErrorLog.println("LaserTinFilterAction::filtering0 null apex list");
			return;
		}

		int tinPolygonSize = apexList.size();
		Chk.wrt("LaserTinFilterAction::filtering0 tin polygon size=" + tinPolygonSize);
		if (tinPolygonSize == 0) {
			return;
		}

		Object[] array = apexList.toArray();
		TriApex triApex;
		Object source;

		// The counters restart each pass, so the labels number from 1 within each roof, as in
		// "(0-1)" and "(1-1)".
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int i = 0; i < array.length; i++) {
			triApex = (TriApex) array[i];
			source = triApex.getSource();

			// LaserPoint以外は対象外
			if (source == null) {
				continue;

			} else if (!(source instanceof LaserPoint)) {
				Chk.wrt("LaserTinFilterAction::filtering0 source " + source);
				continue;
			}

			// A point is first tested as a confirmed peak. Only when that test fails does
			// filtering1C test it as a pit, and filtering1C records its own hits.
			if (filtering1B(triApex, (LaserPoint) source)) {
				// 確定している点のチェック
				consecutiveConfirm++;
				checkInfoConfirm.addInfo(
						"(" + roof + "-" + consecutiveConfirm + ")",
						source,
						(Point3d) source);
				continue;
			}

			filtering1C(triApex, (LaserPoint) source, roof, checkInfoChecked);
		}

		// Clearing drops the DataSet references left by the last vertex.
		workArrayList.clear();

		Chk.wrt("LaserTinFilterAction::filtering0 consecutiveChecked=" + consecutiveChecked);
		Chk.wrt("LaserTinFilterAction::filtering0 consecutiveConfirm=" + consecutiveConfirm);
	}

	/**
	 * フィルタリング処理(傾斜角による検出)
	 * @param triApex TriApex
	 * @param laserPoint LaserPoint
	 * @return true 検出、false 検出せず
	 */
	private boolean filtering1A(TriApex triApex, LaserPoint laserPoint) {

		TriApex[] triApexArray = triApex.getOpposite();
		if (triApexArray == null) {
			return false;
		}

		// リストの全検索して、傾斜角チェック
		Object source;
		double diffZ;
		double diffX;
		double diffY;
		double diffXY;
		double diffAngle;
		for (int i = 0; i < triApexArray.length; i++) {
			source = triApexArray[i].getSource();
			if (source == null || !(source instanceof LaserPoint)) {
				continue;
			}

			diffZ = triApex.getCoordZ() - triApexArray[i].getCoordZ();
			if (diffZ <= 0.0) {
				continue;
			}

			diffX = triApex.getCoordX() - triApexArray[i].getCoordX();
			diffY = triApex.getCoordY() - triApexArray[i].getCoordY();
			diffXY = Math.sqrt(diffX * diffX + diffY * diffY);
			if (diffXY == 0.0) {
				continue;
			}

			// 角度チェック
			diffAngle = Math.atan2(diffZ, diffXY);
			if (diffAngle > LIMIT_ANGLE) {
				// 検出
				laserPoint.setLayerSurface();
				return true;
			}
		}

		return false;
	}

	/**
	 * フィルタリング処理(確定点の検出)
	 * @param triApex TriApex
	 * @param laserPoint LaserPoint
	 * @return true 検出、false 検出せず
	 */
	private boolean filtering1B(TriApex triApex, LaserPoint laserPoint) {

		// 頂点のレイヤ未設定チェック
		if (!(laserPoint.isLayerYet())) {
			return false;
		}

		TriApex[] triApexArray = triApex.getOpposite();
		if (triApexArray == null) {
			return false;
		}

		// リストに追加
		workArrayList.clear();

		// リストの全検索
		Object source;
		double diffZ;
		double diffX;
		double diffY;
		for (int i = 0; i < triApexArray.length; i++) {
			source = triApexArray[i].getSource();
			if (source == null || !(source instanceof LaserPoint)) {
				continue;
			}

			// Every LaserPoint neighbour must be strictly lower; one neighbour at the same height
			// or higher makes the point not a peak.
			diffZ = triApexArray[i].getCoordZ() - triApex.getCoordZ();
			if (diffZ >= 0.0) {
				return false;
			}

			diffX = triApexArray[i].getCoordX() - triApex.getCoordX();
			diffY = triApexArray[i].getCoordY() - triApex.getCoordY();
			// A neighbour directly below, at the same X and Y, has no direction and is skipped.
			if (diffX == 0.0 && diffY == 0.0) {
				continue;
			}

			// Horizontal offsets are divided by the drop, so steeper neighbours land closer to the
			// origin: a neighbour 2 m east and 4 m lower gives (0.5, 0).
			diffX /= -diffZ;
			diffY /= -diffZ;
			workArrayList.add(new DataSet(diffX, diffY, (LaserPoint) source));
		}

		int size = workArrayList.size();
		// At least three scaled neighbours are needed to enclose an area; with two or fewer, no
		// decision is made.
		if (size < 2) {
			Chk.wrt("LaserTinFilterAction::filtering1B unknown size=" + size);
			return false;
		} else if (size == 2) {
			Chk.wrt("LaserTinFilterAction::filtering1B skip size=" + size);
			return false;
		}

		// 面積
		Object[] array = workArrayList.toArray();
		// Sorting by angle around the point orders the scaled offsets counter-clockwise, turning
		// them into a simple polygon for the area sum.
		Arrays.sort(array);
		double area = 0.0;
		int left = 0;
		int right = 1;
		// Trapezoid (shoelace) sum over the pairs (0,1), (1,2), up to (size-2, size-1), with the
		// closing pair added after the loop. For the square (1,0), (0,1), (-1,0), (0,-1), each
		// term is 1, so the sum is 4 and the area is 2.
		for (int i = left + 1; i < size; i++) {
			area += (((DataSet) array[left]).coordY +
					((DataSet) array[right]).coordY) *
					(((DataSet) array[left]).coordX -
					((DataSet) array[right]).coordX);
			left++;
			right = i + 1;
		}
		area += (((DataSet) array[size - 1]).coordY +
				((DataSet) array[0]).coordY) *
				(((DataSet) array[size - 1]).coordX -
				((DataSet) array[0]).coordX);
		area *= 0.5;

		// Four neighbours each 1 m away and 1 m lower give that area of 2, below π, so the point
		// is marked as surface and confirmed.
		if (area < LIMIT_BOTTOM_AREA) {
			laserPoint.setLayerSurface();
			return true;
		}

		return false;
	}

	/**
	 * フィルタリング処理(チェック点の検出)
	 * @param triApex TriApex
	 * @param laserPoint LaserPoint
	 * @param roof TIN作成回数
	 * @param checkInfoChecked チェック点の情報
	 * @return true 検出、false 検出せず
	 */
	private boolean filtering1C(
			final TriApex triApex,
			final LaserPoint laserPoint,
			final int roof,
			final CheckInfo checkInfoChecked) {

		// 頂点の表面レイヤチェック
		if (laserPoint.isLayerSurface()) {
			return false;
		}

		TriApex[] triApexArray = triApex.getOpposite();
		if (triApexArray == null) {
			return false;
		}

		// リストに追加
		workArrayList.clear();

		// リストの全検索
		Object source;
		double diffZ;
		double diffX;
		double diffY;
		for (int i = 0; i < triApexArray.length; i++) {
			source = triApexArray[i].getSource();
			if (source == null || !(source instanceof LaserPoint)) {
				continue;
			}

			// This mirrors filtering1B for a pit: every neighbour must be strictly higher, and
			// offsets are divided by the rise.
			diffZ = triApexArray[i].getCoordZ() - triApex.getCoordZ();
			if (diffZ <= 0.0) {
				return false;
			}

			diffX = triApexArray[i].getCoordX() - triApex.getCoordX();
			diffY = triApexArray[i].getCoordY() - triApex.getCoordY();
			if (diffX == 0.0 && diffY == 0.0) {
				continue;
			}

			diffX /= diffZ;
			diffY /= diffZ;
			workArrayList.add(new DataSet(diffX, diffY, (LaserPoint) source));
		}

		int size = workArrayList.size();
		if (size < 2) {
			Chk.wrt("LaserTinFilterAction::filtering1C unknown size=" + size);
			return false;
		} else if (size == 2) {
			Chk.wrt("LaserTinFilterAction::filtering1C skip size=" + size);
			return false;
		}

		// 面積
		Object[] array = workArrayList.toArray();
		Arrays.sort(array);
		double area = 0.0;
		int left = 0;
		int right = 1;
		for (int i = left + 1; i < size; i++) {
			area += (((DataSet) array[left]).coordY +
					((DataSet) array[right]).coordY) *
					(((DataSet) array[left]).coordX -
					((DataSet) array[right]).coordX);
			left++;
			right = i + 1;
		}
		area += (((DataSet) array[size - 1]).coordY +
				((DataSet) array[0]).coordY) *
				(((DataSet) array[size - 1]).coordX -
				((DataSet) array[0]).coordX);
		area *= 0.5;

		// The pit limit is far smaller than the peak limit. When it is met, the surrounding
		// neighbours, not the pit, are marked as surface and drop out of the next TIN, while the
		// pit itself is recorded as a check point.
		if (area < LIMIT_OVER_AREA) {
			for (int i = 0; i < size; i++) {
				((DataSet) array[i]).laserPoint.setLayerSurface();
			}

			consecutiveChecked++;
			checkInfoChecked.addInfo(
					"(" + roof + "-" + consecutiveChecked + ")",
					laserPoint,
					laserPoint);
			return true;
		}

		return false;
	}

	/**
	 * フィルタリング途中のデータ管理用
	 */
	class DataSet implements Comparable {

		/** X方向差分 */
		double coordX;
		/** Y方向差分 */
		double coordY;
		/** 一般角 */
		double angle;
		/** laserPoint */
		LaserPoint laserPoint;

		/**
		 * コンストラクタ
		 * @param coordX X方向差分
		 * @param coordY Y方向差分
		 * @param laserPoint LaserPoint
		 */
		DataSet(double coordX, double coordY, LaserPoint laserPoint) {
			this.coordX = coordX;
			this.coordY = coordY;
			// atan2 gives an angle from -π to π, measured counter-clockwise from +X, and it alone
			// decides the sort order.
			this.angle = Math.atan2(coordY, coordX);
			this.laserPoint = laserPoint;
		}

		/** 一般角による比較 */
		public int compareTo(Object object) {

			// Equal angles compare as 0; Arrays.sort on objects is stable, so such entries keep
			// the order in which the neighbours were added.
			if (angle < ((DataSet) object).angle) {
				return -1;
			} else if (angle > ((DataSet) object).angle) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
