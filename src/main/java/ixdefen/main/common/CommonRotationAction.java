/*
 * Makes each closed polyline in the open polyline-type shapefiles clockwise, with undo. After the
 * user confirms, a new thread runs process1 under a wait cursor. process1 builds an undo edit and
 * two result lists, then process2 passes each polyline SHP layer to process3, which reverses each
 * closed polyline whose 2D area is positive. Open polylines are only listed, and the counts of
 * all, open, clockwise and zero-area polylines are reported at the end. The counters are fields
 * shared by process2 and process3 and are reset at the start of each run.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 回転方向
 */
public class CommonRotationAction extends AbstractAction {

	public static final String MENU_NAME = "回転方向";

	private AppMediator appMediator;
	/**
	 * Running numbers for listed open polylines and for reversed polylines; each is also passed to
	 * AppOpt.hide to decide when entries stop carrying geometry.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;
	/**
	 * Totals for the final report: all polylines, open ones, ones already clockwise (negative
	 * area) and ones with zero area; reversed polylines are counted through infoConfirm instead.
	 */
	private int countAll;
	private int countOpen;
	private int countNormal;
	private int countZero;
	private Point3d workPoint3dL = new Point3d();


	/**
	 * コンストラクタ
	 */
	public CommonRotationAction(AppMediator appMediator){
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}


	/**
	 * メニュー選択イベント処理
	 */
	public void actionPerformed(ActionEvent ev) {
		// レポートパネルをポップアップ(ユーザが了解済み)
		appMediator.popReportPanel();
		// 確認(回転方向を変更すると座標が変わるので注意すること)
		String text = MENU_NAME;
		String msg = "閉じているポリラインを時計回りにします";
		// Nothing runs unless the user accepts, because reversing changes the vertex order of the
		// polylines.
		if (appMediator.showConfirmDialog(text, msg) == false) {
			return;
		}
		// ステータスバーメッセージ設定
		appMediator.messageToStatusbar(null);
		// 処理をスタート
		spawn();
	}


	/**
	 * 別スレッドで処理をスタート
	 */
	private void spawn() {
		// Runs on its own thread with no progress monitor or cancel, so once started every
		// polyline layer is processed.
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		(new Thread(runnable)).start();
	}


	/**
	 * 別スレッドの実体
	 */
	private void process0() {
		// カーソル変更
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// 本体処理
		try {
			// The finally block restores the cursor both on normal exit and after an out-of-memory
			// error.
			process1();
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
		}
	}


	/**
	 * 本体処理
	 */
	private void process1() {
		// 実行時間測定
		Performance perform = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// Undo用編集情報初期化
		Vector3d vector3d = appMediator.getOffsetVector();
		GeoStateInfo info = new GeoStateInfo(vector3d);
		GeoStateEdit edit = new GeoStateEdit(info, MENU_NAME);
		CheckInfo infoChecked = new CheckInfo(1000);	// 該当ポリラインの表示のみ
		CheckInfo infoConfirm = new CheckInfo(1000);	// 該当ポリラインの表示のみ
		// 処理本体
		process2(infoChecked, infoConfirm, edit);
		// 図面更新
		appMediator.updateDraw();
		// レポートの報告
		perform.report(landReport);
		// 終了メッセージ
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		// 現状のメモリ容量を報告
		landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
		// ステータスバーメッセージ
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// 該当位置一覧を設定
		appMediator.setCheckInfoChecked(infoChecked, MENU_NAME);
		// Both lists are published on every run, and the reversed list takes priority for the
		// pop-up: the open-polyline list appears only when nothing was reversed.
		appMediator.setCheckInfoConfirm(infoConfirm);
		// 該当位置一覧パネルをポップアップ
		// 時計回りに変更したものを優先し、次に閉じていないポリラインを表示する
		if (infoConfirm.size() > 0) {	// 1つ以上該当するポリラインがある
			appMediator.popCoordListPanelConfirm();
		} else if (infoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		// Undo登録
		if (edit.isEmpty() == false) {
			// The edit is closed and registered only if at least one polyline stored its prior
			// state, so a run that changes nothing adds no undo step.
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
		// レポートパネルを最終行表示に
		appMediator.showReportLastRow();
	}


	/**
	 * ポリラインタイプのシェープファイルを走査
	 */
	private void process2(CheckInfo infoChecked, CheckInfo infoConfirm, GeoStateEdit edit) {
		consecutiveChecked = 0;	// 該当点の連番
		consecutiveConfirm = 0;	// 該当点の連番
		countAll = 0;
		countOpen = 0;
		countNormal = 0;
		countZero = 0;
		LandReport landReport = appMediator.getLandReport();
		// ポリラインタイプのシェープファイルを1件づつ処理
		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int count = shpMediatorList.size();
		for (int i = 0; i < count; i++) {
			SHPData shpData = ((SHPMediator) shpMediatorList.get(i)).getShpData();
			// Shapefiles of other geometry types are skipped and add nothing to any count.
			if (shpData.isPolyline() == false) {	// ポリラインタイプ以外のSHPファイル
				continue;
			}
			process3(shpData, infoChecked, infoConfirm, edit);
		}
		// 編集件数報告
		boolean done = (infoConfirm.size() > 0);
		if (done == false) {	// 該当ポリライン無し
			landReport.report(Reportable.REPORT, MENU_NAME + "を時計回りに変更したポリラインはありません");
		} else {
			landReport.report(Reportable.REPORT, infoConfirm.size() + "個のポリラインを時計回りに変更しました");
		}
		// 回転方向チェック情報を報告
		landReport.report(Reportable.REPORT, "全ポリライン数=" + countAll);
		landReport.report(Reportable.REPORT, "閉じていないポリライン数=" + countOpen);
		landReport.report(Reportable.REPORT, "時計回りのポリライン数=" + countNormal);
		landReport.report(Reportable.REPORT, "面積が０のポリライン数=" + countZero);
	}


	/**
	 * 該当SHPファイルを処理
	 */
	private void process3(SHPData shpData
			, CheckInfo infoChecked, CheckInfo infoConfirm, GeoStateEdit edit)
	{
		// ポリライン配列取得
		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		if (polylineArray == null) {	// ポリラインがない
			return;
		}
		// 1本づつポリライン処理
		countAll += polylineArray.length;
		for (int i = 0; i < polylineArray.length; i++) {
			SHPPolyline polyline = polylineArray[i];
			// 閉じていないポリラインは報告のみ
			if (polyline.isClosed() == false) {
				// Open polylines are listed in infoChecked and left unchanged; the continue keeps
				// them out of the area test.
				boolean mute = AppOpt.hide(consecutiveChecked++);	// そろそろ表示しない
				// 先頭の頂点を得る
				Point3d point3d = polyline.getFirstPoint();
				infoChecked.addInfo("(" + consecutiveChecked + " 閉じていないポリライン " + Fmt.getCoord(point3d, mute)
						, (mute) ? null : polyline
						, (mute) ? null : point3d);
				countOpen++;
				continue;
			}
			// The sign of the 2D area picks the case: positive is treated as counterclockwise and
			// reversed, negative as already clockwise, and exactly 0.0 is counted as zero-area and
			// left as is.
			double area = polyline.getArea2D();
			// 面積の符号で回転方向を判定
			if (area > 0.0) {
				// The prior state must be stored in the edit before reversing, so undo can restore
				// the original vertex order.
				polyline.storeState(edit.getPreState());
				polyline.reversePolyline();	// 反時計回りを時計回りに変える
				// The entry is built after reversal, so the listed point is the first vertex of
				// the reversed polyline; numbering uses the same pre- and post-increment pattern
				// and starts at 1.
				boolean mute = AppOpt.hide(consecutiveConfirm++);	// そろそろ表示しない
				// 先頭の頂点を得る
				Point3d point3d = polyline.getFirstPoint();
				infoConfirm.addInfo("(" + consecutiveConfirm + " 時計回りに変更 " + Fmt.getCoord(point3d, mute)
						, (mute) ? null : polyline
						, (mute) ? null : point3d);
			} else if (area < 0.0) {
				countNormal++;
			} else {
				countZero++;
			}
		}
	}

}
