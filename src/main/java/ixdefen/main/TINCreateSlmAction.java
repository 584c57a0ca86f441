/*
 * Builds a triangulated irregular network from every SLM data set in the mediator list and adds it
 * to the 3D scene and the data tree. actionPerformed checks that data exists, asks for
 * confirmation, removes the current TIN and starts a new thread. process0 handles the cursor and
 * out-of-memory errors, process1 reports start, end and timing, and process2 does the work.
 * process2 scans the data twice: first to size the creator from the summed points and merged
 * bounds, then to feed points and polylines into it. It then collects the triangles into tiles and
 * passes them to addSceneGraph.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

public class TINCreateSlmAction extends AbstractAction {
	
	/**
     * メニュー名
     */
    public static final String MENU_NAME =
    	"TIN作成 数値地図25000(空間データ基盤)";

	/**
	 * アプリケーションのマディエータ
	 */
	private AppMediator appMediator;

	/**
	 * タイル内のポリゴンの数
	 */
	private final static int POLYGON_PER_TILE = 1000;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator アプリケーションのマディエータ
	 */
	public TINCreateSlmAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 実行される処理
	 * 
	 * @param actionEvent イベント
	 */
	public void actionPerformed(ActionEvent actionEvent) {

		appMediator.getLandReport();
		ArrayList<?> slmMediatorList = appMediator.getSlmMediatorList();	// SLMMediatorListを取得

		// A null or empty list stops here with a warning; process2 relies on this check when it
		// reads the list's size.
		if (slmMediatorList == null || slmMediatorList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "数値地図25000(空間データ基盤)データがありません");
			return;
		}

		// 作成確認ダイアログを出す・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
		if (!appMediator.showConfirmDialog(
				MENU_NAME,
				"数値地図25000(空間データ基盤)データからTINを作成します")) {
			return;
		}

		// The settings object is built before the thread starts and captured by the runnable,
		// which requires it to be effectively final.
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);

		appMediator.messageToStatusbar(null);
		// The current TIN is removed before the new thread starts, so it is gone even if the new
		// creation later fails or is cancelled.
		appMediator.deleteTIN(0, null, 1);	// 現在のTIN登録削除
		appMediator.popReportPanel();

		// スレッドを生成して起動・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・・
		Runnable runner = new Runnable() {
			public void run() {
				process0(tinCreateInfo);
			}
		};
		new Thread(runner).start();
	}

	/**
	 * 処理実行のベースメソッド
	 * @param tinCreateInfo TIN作成時に必要なデータ
	 */
	private void process0(TINCreateInfo tinCreateInfo) {
	
		LandFrame landFrame = appMediator.getLandFrame();
	
		Cursor cursor = landFrame.getCursor();
		// The cursor is restored in finally on every exit. Only OutOfMemoryError is reported, and
		// other throwables pass through.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	
		try {
			process1(tinCreateInfo);
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			String msg = "メモリ不足のため" + MENU_NAME +
				"が実行できませんでした";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * 処理実行のベースメソッド(１)
	 * @param tinCreateInfo TIN作成時に必要なデータ
	 */
	private void process1(TINCreateInfo tinCreateInfo) {
	
		// Created before process2, so the reported time covers the whole creation. The end message
		// and memory information are reported even when process2 returns false.
		Performance performance = new Performance();
	
		LandReport landReport = appMediator.getLandReport();
	
		String msg = MENU_NAME + "開始...";
		landReport.report(Reportable.REPORT, msg);
		appMediator.messageToStatusbar(msg);
	
		process2(tinCreateInfo);		// TIN作成処理
	
		performance.report(landReport);	// 経過時間を出力
		msg = MENU_NAME + "終了";
		landReport.report(Reportable.REPORT, msg);
	
		landReport.report(
			Reportable.SEPARATOR, performance.getMemoryInformation(true));
	
		appMediator.messageToStatusbar(msg);
		appMediator.showReportLastRow();
	}

	/**
	 * TIN作成処理
	 * @param tinCreateInfo TIN作成時に必要なデータ
	 * @return 正常にTINが作成できた場合はtrue,そうでない場合はfalse
	 */
	private boolean process2(TINCreateInfo tinCreateInfo) {

		LandReport landReport = appMediator.getLandReport();
	
		ArrayList<?> slmMediatorList = appMediator.getSlmMediatorList();	// SLMMediatorListを取得
		int listSize = slmMediatorList.size();
	
		Rect3d boundingBox = new Rect3d();
	
		// First pass: merges the bounds of all data sets and sums their point counts, which size
		// the creator and the tile store before any point is fed. For example, sets with 400, 0
		// and 2 points give 402.
		int pointCount = 0;
		SLMMediator slmMediator;
		SLMData slmData;
		for (int i = 0; i < listSize; ++i) {
	
			slmMediator = (SLMMediator)slmMediatorList.get(i);
			slmData = slmMediator.getSlmData();	// SLMDataを取得
			boundingBox.union(slmData.getBoundingBox());
			pointCount += slmData.getPointCount();
		}
		// A triangle needs three vertices, so, for example, two sets with one point each (total 2)
		// stop here with a warning.
		if (pointCount < 3) {	// 点の数が 3未満の場合
			String msg = "3次元の点の数が" + pointCount + "なので、"
			+ "TINを作成する事ができません";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			return false;
		}
	
		// The 2D extent drops the Z range of the 3D box and keeps only minX, minY, maxX and maxY.
		Rect2d extent = new Rect2d(
								boundingBox.minX, boundingBox.minY,
								boundingBox.maxX, boundingBox.maxY);
	
		TINCreator tinCreator = new TINCreator(extent, pointCount, tinCreateInfo);
	
		// Second pass: each set sends its points and then its polylines to the creator.
		for (int i = 0; i < listSize; ++i) {
	
			slmMediator = (SLMMediator)slmMediatorList.get(i);
			slmData = slmMediator.getSlmData();	// SLMDataを取得
			slmData.send3DPointToProcessor(tinCreator);
			slmData.send3DPolylineToProcessor(tinCreator);
		}
	
		// The check is repeated on the creator's own count, which is the number its triangulation
		// uses, rather than on the summed total.
		if (tinCreator.getPointCount() < 3) {	// 点の数が 3未満の場合
			String msg = "TINの頂点となる点の数が "
						+ tinCreator.getPointCount() + " 個なので、"
						+ "TINを作成する事ができません";
			landReport.report(Reportable.WARNING, msg);
			landReport.report(Reportable.SEPARATOR, null);
			return false;
		}
	
		landReport.report(Reportable.REPORT,
				"頂点の数: " + tinCreator.getPointCount());
	
		// setUp runs after all data has been fed and before the side count is read.
		tinCreator.setUp();
	
		landReport.report(Reportable.REPORT,
				"線分の数: " + tinCreator.getSideCount());
	
		LandFrame landFrame = appMediator.getLandFrame();
	
		// The monitor is spawned on the frame with the creator before createTIN. When creation
		// returns false, isCanceled separates a cancel from a failure.
		Monitor monitor = new Monitor(tinCreator, MENU_NAME);
		monitor.spawn(landFrame);
		// The tile store is sized with twice the summed point count from the first pass and
		// POLYGON_PER_TILE triangles per tile.
		TriPointTile triPointTile =
			new TriPointTile(extent, pointCount * 2, POLYGON_PER_TILE);
	
		// On failure the method returns before delete, so delete is called only on success.
		if (!tinCreator.createTIN(triPointTile)) {	// TIN作成に失敗した場合
			if (tinCreator.isCanceled()) {
				String msg = "TIN作成がキャンセルされました";
				landReport.report(Reportable.WARNING, msg);
			} else {
				String msg = "TIN作成に失敗しました";
				landReport.report(Reportable.WARNING, msg);
			}
			return false;
		}
	
		tinCreator.delete();
	
		landReport.report(
			Reportable.REPORT, "三角ポリゴンの数: " + triPointTile.size());	// 三角ポリゴンの数を出力
		// Category counts are looked up by the codes passed here; the two degenerate categories
		// are reported only when non-zero.
		landReport.report(
				Reportable.REPORT,
				" 三角ポリゴンの数(水平): " +
					triPointTile.getCount(0));
		landReport.report(
				Reportable.REPORT,
				" 三角ポリゴンの数(斜め): " +
					triPointTile.getCount(35));
		landReport.report(
				Reportable.REPORT,
				" 三角ポリゴンの数(垂直): " +
					triPointTile.getCount(34));
		int count = triPointTile.getCount(36);
		if (count > 0) {
			landReport.report(
					Reportable.REPORT,
					" 三角ポリゴンの数(線に縮退): " + count);
		}
		count = triPointTile.getCount(37);
		if (count > 0) {
			landReport.report(
					Reportable.REPORT,
					" 三角ポリゴンの数(点に縮退): " + count);
		}
	
		// endAdd is called once all triangles are in and before the scene is built from the tiles.
		triPointTile.endAdd();
	
		addSceneGraph(triPointTile, appMediator);	// SceneGraphの生成
	
		return true;
	}

	/**
	 * TINのSceneGraphを生成する
	 * @param triPointTiles 三角ポリゴンの情報
	 * @param appMediator アプリケーションクラスのマディエータ
	 */
	public static void addSceneGraph(
			TriPointTile triPointTiles, AppMediator appMediator) {
	
		// The same offset vector is applied to every triangle list added to the scene.
		Vector3d offsetVector = appMediator.getOffsetVector();
	
		TINScene tinScene = new TINScene();
	
		ArrayList<?> triPointArrayList;
		// Lists 0 to 35 are read. Null or empty lists are skipped, and each non-empty one is added
		// with its own index.
		for (int i = 0; i < 36; ++i) {
			triPointArrayList = triPointTiles.getTriPointList(i);
			if (triPointArrayList == null || triPointArrayList.size() == 0) {
				continue;
			}
	
			tinScene.addTriPoint(triPointArrayList, i, 0, offsetVector);
		}
	
		tinScene.setVisible(true);							// ShapeNodeはVisible
	
		// The group is compiled before it is attached to the trunk scene's TIN group.
		tinScene.getSceneGroup().compile();					// Compileする
	
		appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());	// Groupを追加
		
		// The offset code is read from the scene after all triangles are added and is used only
		// for the tree node below.
		int offsetCode =  TINMediator.getOffsetCode(tinScene.getElevOffset());
		TINMediator tinMediator = 
			new TINMediator(
					triPointTiles, tinScene, 1, "地図から作成", null, appMediator);	// tinMediatorを生成
		// The mediator is registered under 0, the same value that actionPerformed passed first to
		// deleteTIN and that the data tree node uses below.
		appMediator.addTinMediator(0, tinMediator);
	
		// DataManagerに追加する
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(
				0, dataManager.getDefaultTreeModel(),
				offsetCode, false));
	}
}
