/*
 * Menu action that builds a network from the polylines of every loaded shape data set and lists
 * the places where it branches. A click starts a new thread that switches to the wait cursor, runs
 * the main routine and restores the cursor, turning an out-of-memory error into a warning. The
 * main routine walks the mediator list twice: first to union the bounding boxes and sum the vertex
 * counts that size the network, then to feed each polyline in as a link. The branch list that
 * comes back is handed to the application mediator as check info. createShpMenu builds the
 * shape-file menu that holds this action.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * メニュー「シェープファイル」で、
 * ネットワークを作成して分岐をリストアップするクラス
 * 処理は別スレッドで行う
 * 
 */
public class SHPMiscAction extends AbstractAction {
	/** 分岐リストアップのメニュー名 */
	public static final String MENU_NAME = "分岐リストアップ";

	/** ネットワークのタイルあたりの分割数 */
	private static final int SEGMENT_PER_TILE = 10;
	
	/** アプリケーションの調停者への参照 */
	private AppMediator appMediator;
	
	/**
	 * コンストラクタ
	 * 
	 * @param appMediator アプリケーションの調停者
	 */
	public SHPMiscAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}

	/**
	 * ユーザーが「分岐リストアップ」を選択したとき呼び出す.
	 */
	public void actionPerformed(ActionEvent e) {
		spawn();
	}

	/**
	 * メインルーチンを別スレッドで実行する
	 * 
	 */
	private void spawn() {
		// The work runs on a separate thread, so actionPerformed returns at once.
		Runnable runner = new Runnable() {
			public void run() {
				processMain0();
			}
		};
		
		(new Thread(runner)).start();
	}

	/**
	 * カーソルを砂時計に変更してメイン処理を実行し、メモリ不足を報告する
	 */
	private void processMain0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		
		// The previous cursor is saved above and restored in finally, so it comes back after a
		// normal return, an out-of-memory error or any other throwable.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 砂時計カーソル

		try {
			processMain1();
		} catch (OutOfMemoryError ee) {
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
		}
	}
	
	/**
	 * 分岐リストアップのメイン処理
	 */
	private void processMain1() {
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		
		// シェープファイルの範囲および頂点数を調べる
		Rect3d boundingBox = new Rect3d();
		// The union of all bounding boxes and the total vertex count across every data set are
		// what the network is sized from.
		int vertexCount = 0;

		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int count = shpMediatorList.size();
		for (int i = 0; i < count; i++) {
			SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();
			
			boundingBox.union(shpData.getBoundingBox());
			vertexCount += shpData.getVertexCount();
		}
		// Fewer than three vertices in total means no network can be built, so the routine warns
		// and stops. Example: two files with one vertex each give 2 and stop here.
		if (vertexCount<3) {
			report.report(Reportable.WARNING, "ポリゴン・ポリラインの点数が" +
					vertexCount + "なので、ネットワークができません");
			report.report(Reportable.SEPARATOR, null);
			return;
		}
		
		// Only the X and Y ranges are kept; the Z range of the union is dropped.
		Rect2d bounding2d = new Rect2d(boundingBox.minX, boundingBox.minY,
				boundingBox.maxX, boundingBox.maxY);

		// The network gets the 2D extent, the total vertex count and a split count of 10 per tile.
		NetWork netWork =
			new NetWork(bounding2d, vertexCount, SEGMENT_PER_TILE);
		
		// シェープファイルからポリラインを取得して、
		// ネットワーククラスにリンクを渡す
		for (int i = 0; i < count; i++) {
			SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();

			SHPPolyline[] polylineArray = shpData.getPolylineArray();
			// Data sets without a polyline array are skipped. Each polyline passes its vertex
			// count and its X, Y and Z arrays, and also passes itself as the last argument.
			if (polylineArray != null) {
				int polylineCount = polylineArray.length;
				for (int j = 0; j < polylineCount; j++) {
					netWork.addLink(polylineArray[j].getCount(),
									polylineArray[j].getX(),
									polylineArray[j].getY(),
									polylineArray[j].getZ(),
									polylineArray[j]);
				}
			}
		}

		// ここから分岐のリストアップメインルーチン
		CheckInfo checkInfo =
			netWork.listupBranch("ポリライン", true);

		// Timing is reported only after the branch listing has finished, so it covers both passes
		// and the listing.
		performance.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		
		// A null result leaves the check info unchanged; a non-empty one also brings up the
		// coordinate list panel.
		if (checkInfo != null) {
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			if (checkInfo.size()>0)
				appMediator.popCoordListPanelChecked();
		}
		
		appMediator.showReportLastRow();
	}

	// メニュー「シェープファイル」以下サブメニューを作成する
	public static JMenu createShpMenu(AppMediator appMediator) {
		JMenu shpMenu = new JMenu("シェープファイル");
		shpMenu.add(new SHPRoadCenterAction(appMediator));
		shpMenu.add(new SHPMiscAction(appMediator));
		shpMenu.add(new SHPTest00Action(appMediator));
		shpMenu.add(new SHPTest02Action(appMediator));
		shpMenu.add(new SHPTest06Action(appMediator));
		shpMenu.add(new SHPTest05Action(appMediator));
		
		return shpMenu;
	}

}
