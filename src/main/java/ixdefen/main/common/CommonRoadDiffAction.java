/*
 * Checks every vertex of the large road edge shapefile for a nearby true-width road segment and
 * lists the vertices that have none. actionPerformed first checks that a SHP layer with feature
 * type code 10101 and DM data are open, then shows the distance dialog and starts a new thread. In
 * that thread, process0 adds a wait cursor, a progress monitor and out-of-memory handling around
 * the work, and process1 reports and publishes the results. process2 builds the segment tile and
 * walks the polylines, and process3 tests each vertex. Progress and cancellation pass through the
 * measure fields inherited from MeasurableAction.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 道路縁(大)と真幅道路のずれ
 *
 */
public class CommonRoadDiffAction extends MeasurableAction {

	public static final String MENU_NAME = "道路縁(大)と真幅道路のずれ";

	/**
	 * Passed to CheckSegmentTile along with the total vertex count when the tile grid is built;
	 * CheckSegmentTile decides how the area is split into tiles.
	 */
	private static final int SEGMENT_PER_TILE = 50;


	private AppMediator appMediator;
	/**
	 * Created on the first run and kept, so later runs only reinitialize it and show it again.
	 */
	private CommonRoadDiffDialog commonRoadDiffDialog;
	/**
	 * Running number of flagged vertices, reset at the start of each check and shared by process3
	 * across all polylines; it numbers the report entries and is passed to AppOpt.hide.
	 */
	private int consecutive;


	/**
	 * 道路縁(大)と真幅道路のずれコンストラクタ
	 */
	public CommonRoadDiffAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}


	/**
	 * メニュー選択イベント処理
	 */
	public void actionPerformed(ActionEvent ev) {
		// ベースクラスの初期化
		super.measureInitialize();
		// SHPデータ取得
		SHPData[] shpData_ = appMediator.getShpDataArray();
		if (shpData_ == null) {
			appMediator.showWarningDialog(MENU_NAME, "道路縁（大）のシェープファイルが開かれていません");
			return;
		}
		// 道路縁検索
		SHPData shpData = null;
		int count = shpData_.length;
		for (int i = 0; i < count; i++) {
			// Only the first SHP layer with feature type code 10101 is checked, even if more than
			// one such layer is open.
			if (shpData_[i].getFeatureTypeCode() == 10101) {	// 道路縁（大）
				shpData = shpData_[i];
				break;
			}
		}
		// 該当道路縁がない
		if (shpData == null) {
			appMediator.showWarningDialog(MENU_NAME, "道路縁（大）のシェープファイルが開かれていません");
			return;
		}
		// DMデータ確認
		if (appMediator.getDmDataArray() == null) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータファイルが参照されていません");
			return;
		}
		// レポートパネルをポップアップ(ユーザが了解済み)
		appMediator.popReportPanel();
		// ダイアログの初期化
		LandFrame landFrame = appMediator.getLandFrame();
		if (commonRoadDiffDialog == null) {	// 初回処理時
			// ダイアログの生成
			commonRoadDiffDialog = new CommonRoadDiffDialog(MENU_NAME);
			// ダイアログの初期化
			commonRoadDiffDialog.initialize();
			// ダイアログをサイズ変更
			commonRoadDiffDialog.pack();
			// ダイアログの表示位置設定
			commonRoadDiffDialog.setLocationToCenter(landFrame);
		} else {
			commonRoadDiffDialog.initialize();
		}
		// ダイアログの表示
		commonRoadDiffDialog.show();
		// isOK is read once show returns; any choice other than OK ends the action before the
		// thread starts.
		if (commonRoadDiffDialog.isOK() == false) {	// Cancelしたとき
			return;
		}
		// ステータスバーメッセージ設定
		appMediator.messageToStatusbar(null);
		// 別スレッドで処理をスタート
		spawn(shpData);
	}


	/**
	 * 別スレッドで処理をスタート
	 */
	private void spawn(final SHPData shpData) {
		// The check runs off the event thread, so the window and the progress monitor can keep
		// updating.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpData);
			}
		};
		(new Thread(runnable)).start();
	}


	/**
	 * 別スレッドの実体
	 */
	private void process0(SHPData shpData) {
		// カーソル変更
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// 処理を監視するスレッドをスタート
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		// The monitor starts before the work so it can follow progress through the measure fields
		// while process1 runs.
		monitor.spawn(appMediator.getLandFrame());
		// 本体処理
		try {
			// The finally block restores the cursor and sets measureProcessDone on every exit,
			// including after an out-of-memory error, so anything watching that flag sees the end.
			process1(shpData);
		} catch(OutOfMemoryError ex) {
			// ガベージコレクション
			System.gc();
			// レポートメッセージ
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING
					, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			// パフォーマンス測定の報告
			landReport.report(Reportable.SEPARATOR, null);
			// ダイアログ表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			// カーソル変更を戻す
			landFrame.setCursor(cursor);
			// 処理の終了を通知
			measureProcessDone = true;
		}
	}


	/**
	 * 本体処理
	 */
	private void process1(SHPData shpData) {
		// 実行時間測定
		Performance perform = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		CheckInfo info = new CheckInfo(1000);	// 該当ポリラインの表示のみ
		// 処理本体
		process2(shpData, info);
		// 該当点数報告
		if (measureCanceled) {	// 処理中に[取消]が押された
			landReport.report(Reportable.REPORT, "処理がキャンセルされました");
		} else {
			// A canceled run reports only the cancellation, even if some vertices were already
			// flagged, and its results are not published below.
			if (info.size() == 0) {
				landReport.report(Reportable.REPORT, "該当する点はありません");
			} else {
				landReport.report(Reportable.REPORT
						, "該当する点数 = " + info.size());
			}
		}
		// 図面更新
		appMediator.updateDraw();
		appMediator.draw2D();
		// レポートの報告
		perform.report(landReport);
		// 終了メッセージ
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		// 現状のメモリ容量を報告
		landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
		// ステータスバーメッセージ
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// 該当位置一覧パネルをポップアップ
		if (measureCanceled == false) {	// 処理完了した
			// Results go to the coordinate list only when the run completed, and the list panel
			// pops up only when at least one vertex was flagged.
			appMediator.setCheckInfoChecked(info, MENU_NAME);
			if (info.size() > 0) {	// 1つ以上該当する点がある
				appMediator.popCoordListPanelChecked();
			}
		}
		// レポートパネルを最終行表示に
		appMediator.showReportLastRow();
	}


	/**
	 * 道路縁(大)のポリラインを1本づつ走査
	 *
	 */
	private void process2(SHPData shpData, CheckInfo info) {
		appMediator.getLandReport();
		// 監視文字列
		measureString0 = "真幅道路の検索構造作成中...";
		// 真幅道路セグメントのタイル作成
		CheckSegmentTile ctile = createSegmentTile();
		if (ctile == null) {
			return;
		}
		// 道路縁(大)のポリライン配列取得
		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		if (polylineArray == null) {	// ポリラインがない
			return;
		}
		// 1本づつポリライン処理
		measureString0 = "道路縁（大）チェック...";
		// Progress counts polylines, not vertices, so measureCountCurrent advances by one per
		// polyline.
		measureCountAll = polylineArray.length;
		// The dialog distance is used as a half-width, so each vertex is searched in a square of
		// side 2 × length around it; for example, length 5 at (100, 200) searches x 95–105 and y
		// 195–205.
		double length = commonRoadDiffDialog.getLength();
		consecutive = 0;	// 該当点の連番
		for (int i = 0; i < polylineArray.length; i++) {
			measureString1 = "" + (i + 1) + "/" + polylineArray.length;	// 監視文字列
			measureCountCurrent = i;
			// 該当1本のポリラインを処理
			process3(polylineArray[i], length, ctile, info);
			// 処理中断が指示されているときは抜ける
			if (measureCanceled == true) {
				// Cancellation is checked between polylines, so the current polyline is always
				// finished before the loop stops.
				break;
			}
		}
	}


	/**
	 * 該当1本の道路縁(大)のポリラインを処理
	 *
	 */
	private void process3(SHPPolyline polyline
			, double length, CheckSegmentTile ctile, CheckInfo info) {
		int count = polyline.getCount();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		// One work point is reused for every pickNearest call on this polyline instead of
		// allocating one per vertex.
		Point3d point = new Point3d();
		for (int i = 0; i < count; i++) {
			// 1点チェック(指定距離内に真幅道路があるか)
			Segment3p poi = ctile.pickNearest(
					x[i] - length, y[i] - length
					, x[i] + length, y[i] + length
					, point);
			// A null result is taken to mean no true-width segment was found within the search
			// square, and only that case flags the vertex.
			if (poi == null) {	// 該当した
				// hide receives the count before it is incremented, while the message uses the
				// incremented value, so the first flagged vertex is labeled (1); once hide returns
				// true the entry is still added and counted, but without its polyline or point.
				boolean mute = AppOpt.hide(consecutive++);	// そろそろ表示しない
				Point3d point3d = new Point3d(x[i], y[i], z[i]);
				// 該当1点を通知
				info.addInfo("(" + consecutive + ") 真幅道路から離れている点"
						, (mute) ? null : polyline
						, (mute) ? null : point3d);
			}
		}
	}


	/**
	 * 道路セグメントのタイル作成
	 */
	private CheckSegmentTile createSegmentTile() {
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int count = dmMediatorList.size();
		// 全DMデータのBBox
		Rect3d rect3d = new Rect3d();
		int countAll = 0;
		for (int i = 0; i < count; i++) {
			// The search area is the union of the bounding boxes of all DM data, and the vertex
			// total over all of them is passed as the size hint, even though only class 2101
			// polylines are added afterwards.
			DMData dmData = ((DMMediator) dmMediatorList.get(i)).getDmData();
			rect3d.union(dmData.getBoundingBox());
			countAll += dmData.getVertexCount(true);
		}
		Rect2d rect = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// タイルの作成
		CheckSegmentTile ctile = new CheckSegmentTile(rect, countAll, SEGMENT_PER_TILE);
		// タイルに真幅道路ポリラインを登録
		for (int i = 0; i < count; i++) {
			ArrayList polylineList = ((DMMediator) dmMediatorList.get(i)).getDmData().getPolylineList();
			if (polylineList == null) {
				continue;
			}
			int size = polylineList.size();
			if (size <= 0) {	// ポリラインがない
				continue;
			}
			Object[] array = polylineList.toArray();
			for (int j = 0; j < size; j++) {
				DMPolyline polyline = (DMPolyline) array[j];
				// Only DM polylines with class code 2101 are added to the tile, so no other DM
				// line can count as nearby.
				if (polyline.getClassCode() != 2101) {	// 真幅道路でなければ無視する
					continue;
				}
				ctile.addPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), polyline);
			}
		}
		return ctile;
	}

}
