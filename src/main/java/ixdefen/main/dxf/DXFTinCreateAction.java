/*
 * Builds a triangulated surface (TIN) from every loaded DXF data set, as a menu action.
 * actionPerformed checks that DXF data exists, shows a reused modal dialog and, on OK, clears the
 * current TIN and starts a worker thread. On that thread process0 sets a wait cursor and handles
 * memory exhaustion, process1 brackets the work with timing and report lines, and process2
 * collects points into TINCreator, triangulates them into a TriPointTile and optionally drops
 * long-edged triangles. addSceneGraph then turns the tile into a scene group, mediator and tree
 * node. The dialog field carries the user's choices from the event thread to the worker.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * TIN作成 DXF(DXFファイルからTINを作成)
 */
public class DXFTinCreateAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * TIN作成 DXF(DXFファイルからTINを作成)のメニュー名称
	 */
	public static final String MENU_NAME = "TIN作成 DXF";

	/**
	 * タイル1つ当たりのポリゴン数
	 */
	private final static int POLYGON_PER_TILE = 1000;
	
	/**
	 * Set once in the constructor; it supplies the frame, report and DXF list, and receives the
	 * finished TIN.
	 */
	private AppMediator appMediator;
	
	/**
	 * TIN作成 DXF ダイアログ
	 */
	private DXFTinCreateDialog dxfTinCreateDialog;
	
	public DXFTinCreateAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	public void actionPerformed(ActionEvent event) {
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();
		
		ArrayList dxfMediatorList = appMediator.getDxfMediatorList();
		// A null or empty DXF list ends the action with a message before the TIN dialog is ever
		// built.
		if (dxfMediatorList == null || dxfMediatorList.size() == 0){
			OkHelpDialog.showDialog(MENU_NAME, "DXFデータがありません",
				"DXFTinCreateDialog", landFrame);
			return;			
		}
		// The dialog is built, packed and centred only on first use; later invocations just
		// initialize it again, so it keeps its size and position.
		if (dxfTinCreateDialog == null) {
			dxfTinCreateDialog = new DXFTinCreateDialog(MENU_NAME,
				appMediator);
			dxfTinCreateDialog.initialize();
			dxfTinCreateDialog.pack();
			dxfTinCreateDialog.setLocationToCenter(landFrame);
		} else {
			// ２度目以上はこちら
			dxfTinCreateDialog.initialize();
		} 
		// モーダルで表示
		dxfTinCreateDialog.show();

		// ＯＫ後の処理へ
		if (dxfTinCreateDialog.isOK() == false) {
			// Cancelling returns here, before any existing TIN is deleted.
			return;
		}
		
		// TINの作成
		// TIN作成時指定情報を生成
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
       	
		// ステータスバーのメッセージを消す
		appMediator.messageToStatusbar(null);
		// 既存のTINを削除
		appMediator.deleteTIN(0, null, 1);
		appMediator.popReportPanel();

		// The work runs off the event thread so the UI stays responsive; the worker reads the
		// dialog's settings after the modal dialog has closed.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(tinCreateInfo);
			}
		};
		new Thread(runnable).start();
		
	}

	/**
	 * 処理0
	 * @param tinCreateInfo TIN作成時指定情報
	 */
	private void process0(TINCreateInfo tinCreateInfo) {
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport;
		 
		// マウスを砂時計にして置く
		Cursor	orgCursor = landFrame.getCursor();
		// The original cursor is restored in the finally block whether processing ends normally or
		// by error.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// 処理1
			process1(tinCreateInfo);
		}
		catch(OutOfMemoryError e) {
			// Only OutOfMemoryError is handled here; other errors still reach the finally block
			// and end the thread.
			System.gc();
			landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためTIN作成 DXFが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(orgCursor);
		}
	}

	/**
	 * 処理1
	 * @param tinCreateInfo TIN作成時指定情報
	 */
	private void process1(TINCreateInfo tinCreateInfo) {
		// Created before process2 so the timing and memory figures reported afterwards cover the
		// whole TIN creation.
		Performance perform = new Performance();
		LandReport landReport = appMediator.getLandReport();
		
		landReport.report(Reportable.REPORT, "TIN作成 DXF開始...");
		appMediator.messageToStatusbar("TIN作成 DXF開始...");
		// 処理2
		process2(tinCreateInfo);
		
		// The closing report lines are written even when process2 returned false, because its
		// result is not checked.
		perform.report(landReport);
		landReport.report(Reportable.REPORT, "TIN作成 DXF終了");					
		landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));					

		appMediator.messageToStatusbar("TIN作成 DXF終了");
		appMediator.showReportLastRow();		
	}

	/**
	 * 処理2
	 * @param tinCreateInfo TIN作成時指定情報
	 * @return 正常終了 = true, 異常終了 = false
	 */
	private boolean process2(TINCreateInfo tinCreateInfo) {			
		LandReport report = appMediator.getLandReport();

		// 三角形の辺の最大長を出す
		boolean maxSideLength = dxfTinCreateDialog.isMaxSideLength();
		report.report(Reportable.REPORT,
			" 三角形の辺の最大長を指定する = " + maxSideLength);
		if (maxSideLength) {
			report.report(Reportable.REPORT,
				" 三角形の辺の最大長 = " + dxfTinCreateDialog.getMaxSideLength());
		}

		
		ArrayList dxfMediatorList = appMediator.getDxfMediatorList();
		DXFMediator dxfMediator;
		DXFData dxfData;
		Rect3d rect3d;
		int pointCount;
		
		// TINの外接矩形と点数計算
		int count = dxfMediatorList.size();
		rect3d = new Rect3d();
		pointCount = 0;
		// The first pass uses every vertex regardless of the entity types chosen; the total sizes
		// both TINCreator and the tile.
		for (int i = 0; i < count; i++) {
			dxfMediator = (DXFMediator)dxfMediatorList.get(i);
			dxfData = dxfMediator.getDxfData();
			rect3d.union(dxfData.getBoundingBox());
			pointCount += dxfData.getVertexCount();
		}
		
		// A triangle needs at least three points, so e.g. two vertices in total stops here.
		if (pointCount < 3) {
			report.report(Reportable.WARNING,
				 "3次元の点の数が" + pointCount + "なので、TINを作成する事ができません");
			report.report(Reportable.SEPARATOR, null);
			return false;
		}

		// TINの外接矩形２Ｄ
		Rect2d rect2d = new Rect2d(
			 rect3d.minX, rect3d.minY,
			 rect3d.maxX, rect3d.maxY);
		
		// The creator gets only the X/Y extent; Z is dropped from the bounding box.
		TINCreator tinCreator = new TINCreator(rect2d, pointCount,
			tinCreateInfo);
		
		// ポイントをＴＩＮに追加
		for (int i = 0; i < count; i++) {
			dxfMediator = (DXFMediator)dxfMediatorList.get(i);
			dxfData = dxfMediator.getDxfData();
			// 3次元の点をＴＩＮ作成クラスに送る
			if (dxfTinCreateDialog.isPolyline() != false)
				dxfData.send3DPolylineToProcessor(tinCreator);
			if (dxfTinCreateDialog.isLine() != false)
				dxfData.send3DLineToProcessor(tinCreator);			
			if (dxfTinCreateDialog.isPoint() != false)
				dxfData.send3DPointToProcessor(tinCreator);
		}

		// 通常はここは無い
		if (tinCreator.getPointCount() < 3) {
			// This checks the points actually sent for the chosen entity types, which can be fewer
			// than the vertex total, e.g. only points chosen while the files hold lines.
			report.report(Reportable.WARNING,
				 "TINの頂点となる点の数が " + tinCreator.getPointCount() 
				+ " 個なので、TINを作成する事ができません");
			report.report(Reportable.SEPARATOR, null);
			return false;
		}
			
		report.report(Reportable.REPORT,
			"頂点の数: " + Fmt.insertComma(tinCreator.getPointCount()));
		// The side count is reported only after setUp has run.
		tinCreator.setUp();
		report.report(Reportable.REPORT,
			"線分の数: " + Fmt.insertComma(tinCreator.getSideCount()));
		
		LandFrame landFrame = appMediator.getLandFrame();
		// モニタを生成
		Monitor monitor = new Monitor(tinCreator, "TIN作成 DXF");
		monitor.spawn(landFrame);
		
		// Capacity is twice the point count, matching the roughly 2n triangles a planar
		// triangulation of n points can have, e.g. 1,000 points gives room for 2,000.
		TriPointTile tinTile = new TriPointTile(rect2d, pointCount * 2, POLYGON_PER_TILE	);

		// A false result is reported as a cancel when isCanceled is set and otherwise as a
		// failure.
		if (tinCreator.createTIN(tinTile) == false) {
			if (tinCreator.isCanceled() != false) {
				report.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			}
			else {
				report.report(Reportable.WARNING, "TIN作成に失敗しました");								
			}
			return false;
		}	
		// The creator is deleted only on success; every failure path returns before this line.
		tinCreator.delete();
			
		
		TriPointTile tinTile2 = tinTile;
		// 長い辺がある三角形の除去
		if (dxfTinCreateDialog.isMaxSideLength()) {
			// 指定した最大長より長い辺を持つ三角形を削除する
			double maxSideLengthValue = dxfTinCreateDialog.getMaxSideLength();
			// A length of zero or less skips the removal even when the option is checked.
			if (maxSideLengthValue > 0.0) {
				int beforeCount = tinTile.size();
				tinTile2 = TriPointTileUtil.removeLongEdgeTriangle(tinTile, maxSideLengthValue);
				// A null result means no triangle survived the length filter, and processing
				// stops.
				if (tinTile2 == null) {
					report.report(Reportable.WARNING, "DXFについて、辺が長い三角ポリゴンを削除した結果、図郭内の三角ポリゴンが残りません");
					return false;
				}
				int afterCount = tinTile2.size();		
				// For example 5,000 triangles before and 4,200 after logs "5,000 -> 4,200"; equal
				// counts log that nothing was removed.
				if (afterCount < beforeCount) {
					report.report(Reportable.REPORT, "長い辺の三角ポリゴンを削除 "
						+ Fmt.insertComma(beforeCount) + " -> "
						+ Fmt.insertComma(afterCount));
				}
				else {
					report.report(Reportable.REPORT, "長い辺の三角ポリゴンを削除　-> 削除したポリゴンはありません");
				}
			}
		}
		
		// 統計ログ
		report.report(Reportable.REPORT,
				"三角ポリゴンの数: " + Fmt.insertComma(tinTile2.size()));
		report.report(Reportable.REPORT,
				" 三角ポリゴンの数(水平): "
				+ Fmt.insertComma(tinTile2.getCount(0)));
		report.report(Reportable.REPORT,
				" 三角ポリゴンの数(斜め): "
				+ Fmt.insertComma(tinTile2.getCount(35)));
		report.report(Reportable.REPORT,
				" 三角ポリゴンの数(垂直): "
				+ Fmt.insertComma(tinTile2.getCount(34)));
		// The degenerate-triangle counts are logged only when nonzero.
		int shrinkLineCount = tinTile2.getCount(36);
		if (shrinkLineCount > 0)
		report.report(Reportable.REPORT,
				" 三角ポリゴンの数(線に縮退): "
				+ Fmt.insertComma(shrinkLineCount));
		int shrinkPointCount = tinTile2.getCount(37);
		if (shrinkPointCount > 0)
		report.report(Reportable.REPORT,
			" 三角ポリゴンの数(点に縮退): "
			+ Fmt.insertComma(shrinkPointCount));

		// Adding ends here, before the tile's lists are read to build the scene.
		tinTile2.endAdd();
		// ＤＸＦ３Ｄシーングラフを作成
		addSceneGraph(tinTile2, appMediator);
		return true;
	}

	/**
	 * シーングラフの生成
	 * @param tinTile 三角ポリゴンのタイル
	 * @param appMediator アプリケーションメディエータ
	 */
	public static void addSceneGraph(TriPointTile tinTile,
		AppMediator appMediator) {

		// The offset vector from the mediator is passed with each triangle list added to the
		// scene.
		Vector3d offsetVector = appMediator.getOffsetVector();
		// TIN
		TINScene tinScene = new TINScene();
		ArrayList pointArray = null;
		// Each list index from 0 to 35 is visited, and null or empty lists are skipped, so only
		// categories holding triangles reach the scene.
		for (int i = 0; i < 36; i++) {
			pointArray = tinTile.getTriPointList(i);
			if (pointArray == null || pointArray.size() == 0)
				continue;
			tinScene.addTriPoint(pointArray, i, 0, offsetVector);
		}
		tinScene.setVisible(true);
		// Compiling happens after all triangle lists are added and visibility is set.
		tinScene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(
			tinScene.getSceneGroup());
		
		int elevOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

		TINMediator tinMediator = new TINMediator(
			tinTile, tinScene, 
			1, "地図から作成", null, appMediator);
		// Registered at index 0, the slot cleared by deleteTIN(0, null, 1) in actionPerformed.
		appMediator.addTinMediator(0, tinMediator);
		
		DataManager dataManager = appMediator.getDataManager();
		// The operation-tree node is also placed at index 0, in step with the mediator list.
		dataManager.addTinNode(0,
			 tinMediator.createOperatoinTree(
			 	0,
			 	dataManager.getDefaultTreeModel(),
			 	elevOffsetCode, false));
	}

}
