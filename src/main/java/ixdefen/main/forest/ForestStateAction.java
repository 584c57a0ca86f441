/*
 * Finds shape polygons of the chosen chiseki data that lie wholly inside a polygon of the chosen
 * shouhan data, and those that overlap no shouhan polygon at all. actionPerformed checks the
 * loaded data and lets the user pick the two datasets in a dialog, then spawn hands the work to a
 * new thread. On that thread, process0 wraps process1 with a wait cursor, a progress monitor and
 * memory-error handling. process1 reports progress and publishes the two result lists, while
 * process2 and process3 fill them. createRectChecker first indexes the shouhan bounding boxes so
 * that each chiseki polygon is tested only against nearby candidates. The serial counters are
 * instance fields that are only ever incremented, so their numbering carries on across later runs
 * of the same action.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * 小班図に地籍ポリゴンがすっぽり入りこんでいる場合を検出するアプリケーション<BR>
 * <BR>
 */
public class ForestStateAction extends MeasurableAction
{
	// メニューの名称
	private static final String MENU_NAME = "状態チェック";
	
	/**
	 * Gives access to shape data, dialogs, the report, the status bar and redraws; it is set once
	 * here and used from both the event thread and the worker thread.
	 */
	private AppMediator appMediator;
	// 状態チェックのダイアログ
	private ForestStateDialog forestStateDialog;
	
	// 重なる小班がない地籍ポリゴンの通し番号
	private int consecutiveChecked = 0;
	// 小班ポリゴンの中に全て入っている地籍ポリゴンの通し番号
	private int consecutiveConfirm = 0;
	
	// １枚のマップシートに配列する矩形の数
	private static final int RECTANGLE_PER_TILE = 10;

	/**
	 * コンストラクター<BR>
	 * <BR>
	 * @param appMediator アプリケーションとの連絡をとるクラス<BR>
	 */
	public ForestStateAction(AppMediator appMediator)
	{
		// The menu label is the name followed by "...", giving 状態チェック....
		super(ForestStateAction.MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}
	
	/**
	 * アクションが実行された場合に呼び出されるメソッド<BR>
	 * <BR>
	 * @param event イベント<BR>
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// すべてのアクションに共通の測定開始処理(測定待ち)
		super.measureInitialize();
		
		// シェープデータ配列を取得
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		
		// シェープデータが存在しない場合はダイアログを表示して終了
		if (shpDataArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		else
		{
			// シェープデータが一つの場合はダイアログを表示して終了
			if (shpDataArray.length < 2)
			{
				// Two datasets are needed because one is read as chiseki and another as shouhan,
				// so a single loaded dataset stops the action here.
				appMediator.showWarningDialog(MENU_NAME,
					"複数のシェープデータ(地籍と小班)が必要です");
				return;
			}
		}
		
		// ファイル名を配列に設定
		String[] fileNames = new String[shpDataArray.length];
		// Names are kept in array order, so the indices the dialog returns can be used directly as
		// positions in shpDataArray.
		for (int i = 0; i < shpDataArray.length; i++)
			fileNames[i] = shpDataArray[i].getFileName();
		
		// フレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログが一度も作成されていない場合は、新規に作成して表示
		if (forestStateDialog == null)
		{
			// 状態チェックダイアログを作成しファイル名を初期化
			forestStateDialog = new ForestStateDialog(MENU_NAME);
			// The dialog is created only once and kept in the field; later runs only call
			// initialize, so its lists follow the datasets loaded at that moment.
			forestStateDialog.initialize(fileNames);

			// ダイアログをパック
			forestStateDialog.pack();

			// 画面中央に表示
			forestStateDialog.setLocationToCenter(landFrame);
		}
		else
		{
			// 状態チェックダイアログを再度初期化
			forestStateDialog.initialize(fileNames);
		}
		
		// 状態チェックダイアログを表示
		forestStateDialog.show();
		
		// キャンセルの場合はそのまま終了
		if (!forestStateDialog.isOK())
			return;
		
		// 地籍
		SHPData shpDataChiseki = shpDataArray[forestStateDialog.getIndexChiseki()];
		// 小班
		SHPData shpDataShouhan = shpDataArray[forestStateDialog.getIndexShouhan()];

		// ステータスバーに空白を表示
		appMediator.messageToStatusbar(null);
		
		// 報告書パネルをポップアップ表示して最後の位置に移動
		appMediator.popReportPanel();
		
		// アプリケーションの実処理を呼び出す(別スレッド)
		spawn(shpDataShouhan, shpDataChiseki);
		
		// Returns right after starting the worker, so the event thread is not blocked; the results
		// appear later through process1.
		return;
	}
	
	/**
	 * アプリケーションの処理を別スレッドで開始するメソッド<BR>
	 * <BR>
	 * @param shpDataShouhan SHPDataのインスタンス<BR>
	 * @param shpDataChiseki SHPDataのインスタンス<BR>
	 * <BR>
	 */
	private void spawn(final SHPData shpDataShouhan, final SHPData shpDataChiseki)
	{
		// 別スレッドスタート用
		final Runnable task = new Runnable()
		
		// これが処理内容
		{
			// run executes on the new worker thread, not on the thread that handled the menu
			// event.
			@Override
			public void run()
			{
				// アプリケーションの初期処理
				process0(shpDataShouhan, shpDataChiseki);
			}
		};
		
		// スレッドをスタートさせる
		new Thread(task).start();
		
		// The thread is not joined; process0 signals the end of the work by setting
		// measureProcessDone.
		return;
	}

	/**
	 * アプリケーションの処理<BR>
	 * <BR>
	 * @param shpDataShouhan SHPDataのインスタンス<BR>
	 * @param shpDataChiseki SHPDataのインスタンス<BR>
	 * <BR>
	 */
	private void process0(SHPData shpDataShouhan, SHPData shpDataChiseki)
	{
		// フレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
				
		// カーソルをWAITに設定
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first so that the finally block can restore it, whatever
		// way the work ends.
		landFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
		// Only OutOfMemoryError is caught, and any other throwable leaves run after the finally
		// block has run.
		try
		{
			// 経過表示と中断ボタンによるキャンセル処理を行うモニター
			MonitorMulti monitor = new MonitorMulti(this, "状態チェック");
			
			// 経過表示と中断ボタンによるキャンセル処理を開始
			monitor.spawn(appMediator.getLandFrame());

			// アプリケーションの実処理がここ(これが終わるまでは制御が返ってこない)
			process1(shpDataShouhan, shpDataChiseki);
		}
		catch (OutOfMemoryError outOfMemoryError)
		{
			// ごみ集め
			System.gc();
			
			// 報告書
			LandReport landReport = appMediator.getLandReport();
			// 重要事項・メモリ不足
			landReport.report(Reportable.WARNING, "メモリ不足のため状態チェックが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			// 処理中断
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			// カーソルを元に戻す
			landFrame.setCursor(cursor);
			
			// 処理の終了を知らせる
			measureProcessDone = true;
		}
		
		// measureProcessDone is set in finally, so it becomes true on a normal end, after a memory
		// error and after any other error.
		return;
	}
	
	/**
	 * アプリケーションの処理<BR>
	 * <BR>
	 * @param shpDataShouhan SHPDataのインスタンス<BR>
	 * @param shpDataChiseki SHPDataのインスタンス<BR>
	 * <BR>
	 */
	private void process1(SHPData shpDataShouhan, SHPData shpDataChiseki)
	{
		// １．作業前の準備

		// 経過時間の取得(パフォーマンスを計測する)
		Performance performance = new Performance();

		// 報告書
		LandReport landReport = appMediator.getLandReport();

		// 処理開始
		landReport.report(Reportable.REPORT, "状態チェック開始...");

		// ステータスバーに処理開始を表示
		appMediator.messageToStatusbar("状態チェック開始...");

		// ２．実処理
		// どちらも100個
		CheckInfo infoChecked = new CheckInfo(100);
		// Each list starts with a capacity of 100. infoChecked receives chiseki polygons that have
		// no overlapping shouhan polygon, and infoConfirm receives those lying wholly inside one.
		CheckInfo infoConfirm = new CheckInfo(100);
		// process2 may return early and leave both lists empty when either dataset has no polygon
		// array.
		this.process2(shpDataShouhan, shpDataChiseki, infoChecked, infoConfirm);

		// キャンセル情報を報告書に(Monitorから呼び出される処理でキャンセルされることがある)
		if (measureCanceled)
		{
			// The monitor's stop button can set measureCanceled while process2 is running.
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// ３．終了後の後始末

		// 再描画
		// 属性データは変化しない
		appMediator.draw2D();
		// The view is redrawn even when nothing was found or the run was cancelled.
		appMediator.updateDraw();

		// 経過時間の表示
		performance.report(landReport);

		// 処理終了
		landReport.report(Reportable.REPORT, "状態チェック終了");
		
		// メモリの情報を報告書に書き込む
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		// ステータスバーに処理終了を表示
		appMediator.messageToStatusbar("状態チェック終了");

		/*
		 * ＣＨＥＣＫＩＮＦＯをセットする
		 * キャンセルされているときはセットしない
		 */
		if (!measureCanceled)
		{
			// 重なる小班がない地籍ポリゴン点情報の設定
			appMediator.setCheckInfoChecked(infoChecked, MENU_NAME);
			
			// 小班ポリゴンの中に全て入っている地籍ポリゴン点情報を設定
			appMediator.setCheckInfoConfirm(infoConfirm);
			
			// 小班ポリゴンの中に全て入っている地籍ポリゴンが１個以上あるときには
			if (infoConfirm.size() > 0)
			{
				// 座標値リストパネルをポップアップ表示(位置設定用)
				appMediator.popCoordListPanelConfirm();
			}
			// 重なる小班がない地籍ポリゴンが１個以上あるときには
			else if (infoChecked.size() > 0)
			{
				// リストパネルをポップアップ表示(確認用)
				appMediator.popCoordListPanelChecked();
			}
		}
	
		// 報告書パネルの表示位置を一番最後に
		appMediator.showReportLastRow();

		// When both lists are non-empty they are both stored, but only the panel for the confirm
		// list pops up; the checked-list panel opens only when the confirm list is empty.
		return;
	}
	
	/**
	 * 実処理２<BR>
	 * <BR>
	 * @param shpDataShouhan SHPDataのインスタンス<BR>
	 * @param shpDataChiseki SHPDataのインスタンス<BR>
	 * @param infoChecked 重なる小班がない地籍ポリゴンのCHECKINFOのインスタンス<BR>
	 * @param infoConfirm 小班ポリゴンの中に全て入っている地籍ポリゴンのCHECKINFOのインスタンス<BR>
	 */
	private void process2(
		SHPData shpDataShouhan, SHPData shpDataChiseki, CheckInfo infoChecked, CheckInfo infoConfirm)
	{
		// 報告書
		appMediator.getLandReport();

		// 近傍処理用オブジェクト
		RectChecker rectChecker = createRectChecker(shpDataShouhan);
		// エラー
		if (rectChecker == null) return;
		
		// 小班データにポリゴンが存在しない場合は上記でエラーとなり関数を抜ける
		SHPPolyline[] shpPolylineArray = shpDataChiseki.getPolylineArray();
		// 地籍ポリゴンが存在しない場合
		if (shpPolylineArray == null)
		{
			// This point is reached only when createRectChecker returned non-null, which means the
			// shouhan data did have polygons.
			appMediator.showWarningDialog(ForestStateAction.MENU_NAME, "地籍図のポリゴンがありません");
			return;
		}
		
		// 地籍ポリゴンの数で繰り返し
		for (int i = 0; i < shpPolylineArray.length; i++)
		{
			// 小班ポリゴンとの関係を調べて、状態別にセット
			process3(shpPolylineArray[i], rectChecker, infoChecked, infoConfirm);
		}
	
		// 通過を報告
		Chk.wrt("ForestStateAction::process2 end");
	}

	/**
	 * 地籍ポリゴンと小班ポリゴンの関係を調べて、状態別にセットするメソッド<BR>
	 * <BR>
	 * @param shpPolyline SHPPolylineのインスタンス(地籍図)<BR>
	 * @param rectChecker 矩形の近傍検出クラス<BR>
	 * @param infoChecked 重なる小班がない地籍ポリゴンのCHECKINFOのインスタンス<BR>
	 * @param infoConfirm 小班ポリゴンの中に全て入っている地籍ポリゴンのCHECKINFOのインスタンス<BR>
	 * <BR>
	 */
	private void process3(
		SHPPolyline shpPolyline, RectChecker rectChecker, CheckInfo infoChecked, CheckInfo infoConfirm)
	{
		// デバッグ用
		if (shpPolyline.getAttributeInt("ID") == 189)
			Chk.wrt("ForestStateAction::process2 189");

		// 外接矩形の取得
		Rect2d rect2d = new Rect2d();
		// The chiseki polygon's bounding box is the query rectangle, so only shouhan polygons
		// whose boxes are near it become candidates in list0.
		shpPolyline.getRectangle(rect2d);

		// 近傍の小班ポリゴンの矩形のリスト
		ArrayList list0 = new ArrayList(ForestStateAction.RECTANGLE_PER_TILE);
		// 近傍データを求める
		int count = rectChecker.getRectByRectangle(
			rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, list0);

		// 重なっている小班ポリゴンのリスト
		ArrayList list1 = new ArrayList(count);
		
		// リストの数で繰り返し
		for (int j = 0; j < count; j++)
		{
			// 配列オブジェクトの取り出す
			Rect2s rect2s = (Rect2s)list0.get(j);
			
			// 小班ポリゴンの取得
			SHPPolyline lintP2 = (SHPPolyline)rect2s.getSource();

			// 包含する場合をチェック（地籍ポリゴンが小班ポリゴンにすっぽり入っている場合）
			if (Geom2d.isInsideAngle(
				shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(),
				lintP2.getCount(), lintP2.getX(), lintP2.getY(), false, true))
			{
				// 小班ポリゴンの中に全て入っている地籍ポリゴン点情報の追加
				consecutiveConfirm++;
				// If this is, for example, the third hit since the action was created, the label
				// becomes "(3) ...". The return skips the remaining candidates and the no-overlap
				// test, so a polygon lands in at most one list.
				infoConfirm.addInfo("(" + consecutiveConfirm
					+ ") 小班ポリゴンの中に全て入っている地籍ポリゴン", shpPolyline, shpPolyline.getReferPoint());

				// 一個見つかると他の小班ポリゴンを調べる必要がないので抜ける
				return;
			}
			// 交差するか、小班ポリゴンが地籍ポリゴンに包含される場合をチェック
			else if (Geom2d.isIntersect(
				lintP2.getCount(), lintP2.getX(), lintP2.getY(),
				shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY())
				|| Geom2d.isInsideAngle(
					lintP2.getCount(), lintP2.getX(), lintP2.getY(),
					shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), false, true))
			{
				// リストに追加
				list1.add(lintP2);
			}
		}
		
		// 重なっている小班ポリゴンの個数
		int size1 = list1.size();

		// ０個の場合
		if (size1 == 0)
		{
			// 重なる小班がない地籍ポリゴン点情報の追加
			consecutiveChecked++;
			// This includes the case where count was 0 and no candidate box was found. For
			// example, two earlier empties make this entry "(3) 重なる小班がない地籍ポリゴン".
			infoChecked.addInfo("(" + consecutiveChecked
				+ ") 重なる小班がない地籍ポリゴン", shpPolyline, shpPolyline.getReferPoint());
		}
		// どれかと重なっている場合
		else
		{
			// A polygon that overlaps shouhan polygons without lying inside one is only logged and
			// is added to neither list.
			Chk.wrt("ForestStateAction::process3 size1=" + size1);
		}
		
		return;
	}
	
	/**
	 * 矩形の近傍検出クラスを得るメソッド<BR>
	 * <BR>
	 * @param shpDataShouhan 小班シェープデータ<BR>
	 * @return 矩形の近傍検出クラス<BR>
	 */
	private RectChecker createRectChecker(SHPData shpDataShouhan)
	{
		// 小班ポリゴンの取得
		SHPPolyline[] shpPolylineArray = shpDataShouhan.getPolylineArray();
		// これがエラーの場合は
		if (shpPolylineArray == null)
		{
			// Returning null makes process2 stop before it reads the chiseki polygons.
			appMediator.showWarningDialog(ForestStateAction.MENU_NAME, "小班図のポリゴンがありません");
			return null;
		}

		// 矩形の近傍検出クラス
		RectChecker rectChecker;
		{
			// シェープデータの全体領域も複製する
			Rect2d rect2dMap = (Rect2d)shpDataShouhan.getFileRect().clone();
			// 矩形の近傍検出クラス
			rectChecker = new RectChecker(
				rect2dMap, shpPolylineArray.length, ForestStateAction.RECTANGLE_PER_TILE);
		}
		
		// The index is built over a clone of the shouhan file rectangle and sized by the polygon
		// count and RECTANGLE_PER_TILE. This single Rect2d is reused as the output holder for
		// every polygon's box.
		Rect2d rect2dLine = new Rect2d();
		// Each polygon is registered as the source of its box, and process3 reads it back through
		// getSource and casts it to SHPPolyline.
		for (int i = 0; i < shpPolylineArray.length; i++)
		{
			// 外接矩形の取得
			shpPolylineArray[i].getRectangle(rect2dLine);

			// 矩形の近傍検出クラスに追加
			rectChecker.addRect(
				rect2dLine.minX, rect2dLine.minY, rect2dLine.maxX, rect2dLine.maxY, shpPolylineArray[i]);
		}
		
		return rectChecker;
	}
}
