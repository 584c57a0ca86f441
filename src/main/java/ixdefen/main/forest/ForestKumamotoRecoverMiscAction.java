/*
 * Copies the value of the 161st attribute field from old Shouhan polygons onto new Shouhan
 * records, matching each new record to the old polygon that contains its inside point.
 * actionPerformed checks the loaded shape data and shows a dialog to choose one or more new
 * datasets and one old dataset. It then starts a worker thread. process0 adds the wait cursor and
 * a MonitorMulti progress monitor, process1 sets up the report decks and undo, and process2 builds
 * a RectChecker over the old polygons. process3 walks every alive new record and hands it to
 * process5, which either logs a missing match or updates field 161.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 新小班リカバー
 */
public class ForestKumamotoRecoverMiscAction extends MeasurableAction
{
	/**
	 * Also used as the title of every warning dialog and as the prefix of report and status bar
	 * messages.
	 */
	static final String MENU_NAME = "新小班リカバー";
	// 矩形グリッドの1タイル当たりの矩形数
	private static final int RECTANGLE_PER_TILE = 30;
	// 161番目のフィールド
	private static final String NAME_161 = "林道利用?1";
	/**
	 * Zero-based index of the same field that NUMBER_161 counts from one; records and DBF field
	 * names are read through this index.
	 */
	private static final int INDEX_161 = 161 - 1;
	private static final int NUMBER_161 = 161;
	// 構成要素
	private AppMediator appMediator;
	/**
	 * Created on the first run and reused afterwards, so later runs only re-initialize it with the
	 * current file names.
	 */
	private ForestKumamotoRecoverMiscDialog forestKumamotoRecoverMiscDialog;
	/**
	 * Run lengths of consecutive entries added to each deck for the current new dataset. They are
	 * passed to AppOpt.hide before being incremented and used as the entry number after, so the
	 * first entry calls hide(0) and is added as 1.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;
	private int countShimeiChanged;
	private int countJyusyoChanged;
	/**
	 * コンストラクタ
	 */
	public ForestKumamotoRecoverMiscAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	 * アクション実行
	 */
	public void actionPerformed(ActionEvent e)
	{
		// 時間測定の初期化
		super.measureInitialize();
		// データ配列を取得
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// getShpDataArray may return null when nothing is loaded; that case is reported and stops
		// the action.
		if (shpDataArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// データ数チェック
	    if (shpDataArray.length < 2)
	    {
	    	// At least two datasets are needed because the dialog picks one old dataset and one or
	    	// more new ones.
	    	appMediator.showWarningDialog(MENU_NAME, "新新小班と旧小班のシェープファイルが必要です");
	    	return;
	    }
	    // ファイル名の配列
		String[] fileNames = new String[shpDataArray.length];
	    // Names are kept in the same order as shpDataArray, so the indexes the dialog returns
	    // point straight back into that array.
	    for (int i = 0; i < shpDataArray.length; i++)
	    	fileNames[i] = shpDataArray[i].getFileName();
	    // レポート表示
	    appMediator.popReportPanel();
	    // ダイアログの生成と初期化
	    LandFrame landFrame = appMediator.getLandFrame();
	    // Packing and centering happen only when the dialog is first built.
	    if (forestKumamotoRecoverMiscDialog == null)
	    {
	    	forestKumamotoRecoverMiscDialog = new ForestKumamotoRecoverMiscDialog(MENU_NAME, appMediator, landFrame);
	    	forestKumamotoRecoverMiscDialog.initialize(fileNames);
	    	forestKumamotoRecoverMiscDialog.pack();
	    	forestKumamotoRecoverMiscDialog.setLocationToCenter(landFrame);
	    }
	    else
	    {
	    	forestKumamotoRecoverMiscDialog.initialize(fileNames);
	    }
	    // 表示する
	    forestKumamotoRecoverMiscDialog.show();
	    // If isOK is false, nothing is changed.
	    if (forestKumamotoRecoverMiscDialog.isOK() == false)
	    	return;
	    // シェープ・データを取得
	    int[] indexShouhanNew = forestKumamotoRecoverMiscDialog.getIndexShouhanNew();
		// Dialog indexes are turned into SHPData references here, before any check of field 161
		// runs.
		SHPData[] datas = new SHPData[indexShouhanNew.length];
	    for (int i = 0; i < indexShouhanNew.length; i++)
	    	datas[i] = shpDataArray[indexShouhanNew[i]];
	    SHPData data = shpDataArray[forestKumamotoRecoverMiscDialog.getIndexShouhanOld()];
	    // １６１番の検査
	    if (forestKumamotoRecoverMiscDialog.isRecover161())
	    {
		    for (int i = 0; i < datas.length; i++)
		    {
		    	// The warning fires only when a dataset has fewer than 161 fields and also has no
		    	// field of that name. After that, the name stored at INDEX_161 must equal NAME_161
		    	// exactly, or the action stops.
		    	if (datas[i].getDbfData().getFieldCount() < NUMBER_161
		    			&& datas[i].getDbfData().hasFieldName(NAME_161) == false)
		    	{
			    	appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "には" + NUMBER_161 + "番目のフィールドがありません");
			    	return;
		    	}
		    	String name = datas[i].getDbfData().getFieldName(INDEX_161);
		    	if (name == null || name.compareTo(NAME_161) != 0)
		    	{
			    	appMediator.showWarningDialog(MENU_NAME, datas[i].getFileName() + "の" + NUMBER_161 + "番目のフィールド名[" + name + "]は[" + NAME_161 + "]と異なります");
			    	return;
		    	}
		    }
		    // The old dataset passes the same two checks, because process5 reads the old value
		    // from the same index.
		    if (data.getDbfData().getFieldCount() < NUMBER_161
	    			&& data.getDbfData().hasFieldName(NAME_161) == false)
	    	{
		    	appMediator.showWarningDialog(MENU_NAME, data.getFileName() + "には" + NUMBER_161 + "番目のフィールドがありません");
		    	return;
	    	}
	    	String name = data.getDbfData().getFieldName(INDEX_161);
	    	if (name == null || name.compareTo(NAME_161) != 0)
	    	{
		    	appMediator.showWarningDialog(MENU_NAME, data.getFileName() + "の" + NUMBER_161 + "番目のフィールド名[" + name + "]は[" + NAME_161 + "]と異なります");
		    	return;
	    	}
		}
	    // ステータス
    	appMediator.messageToStatusbar(null);
	    // 新小班リカバー
		spawn(datas, data);
	}
	/**
	 * 処理を生成
	 */
	private void spawn(final SHPData[] shpDataShouhanNew, final SHPData shpDataShouhanOld)
	{
		// Runnableインタフェース
		// run()にThreadの内容を書く
		Runnable runnable = new Runnable()
		{
			// Runs the work off the event thread, so the dialog handler returns at once while the
			// progress monitor stays responsive.
			public void run()
			{
				process0(shpDataShouhanNew, shpDataShouhanOld);
			}
		};
		// 生成して
		Thread thread = new Thread(runnable);
		// 開始
		thread.start();
    }
	/**
	 * 処理
	 */
	private void process0(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld)
	{
		// メインフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
		// マウスをwaitspinnerにして
		Cursor cursorOriginal = landFrame.getCursor();
		// The original cursor is restored in the finally block whether process1 ends normally, is
		// cancelled or runs out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// 進捗モニタを並行して表示する
		// measureCanceledとmeasureProcessDoneの値で処理と連携する
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
		// The monitor polls measureCanceled and measureProcessDone. The finally block sets
		// measureProcessDone in every path, including the early return after OutOfMemoryError, so
		// the monitor always ends.
		try
		{
			// 本処理
			process1(shpDataShouhanNew, shpDataShouhanOld);
		}
		catch (OutOfMemoryError oome)
		{
			// ガーベジ
			oome.printStackTrace();
			// The memory error is caught so the run ends with a report line, a separator and a
			// dialog instead of killing the worker thread silently.
			System.gc();
			// メッセージ
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			// ダイアログ
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			// 処理を抜ける
			return;
		}
		finally
		{
			// マウスを元に戻す
			landFrame.setCursor(cursorOriginal);
			// モニタリングを終了する
			measureProcessDone = true;
		}
	}
	/**
	 * 処理＃１
	 */
	private void process1(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld)
	{
		// 時間測定
		Performance performance = new Performance();
		// レポート
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// 赤・緑デッキ
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		// Undo/Redo準備
		Vector3d offsetVector = appMediator.getOffsetVector();
		// process5 makes every record store its state into this edit before changing it, so one
		// undo step reverses the whole run.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		// 本処理
		process2(shpDataShouhanNew, shpDataShouhanOld, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		// 途中結果の保持と表示
		if (measureCanceled)
		{
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else
		{
			// The second checked list is cleared and the new decks are published. The checked list
			// is shown first when it has entries, otherwise the confirm list if it has entries.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked, "新小班リカバー");
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			if (checkInfoChecked.size() > 0)
				appMediator.popCoordListPanelChecked1();
			else
			if (checkInfoConfirm.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}
		// Undo/Redo完了
		geoStateEdit.end();
		// Registration and redraw happen only when at least one record stored a pre-state. This
		// includes a cancelled run, because edits made before cancellation are still in
		// geoStateEdit.
		if (geoStateEdit.isEmpty() == false)
		{
			appMediator.addUndoableEdit(geoStateEdit, false);
			// 選択オブジェクトの更新
			appMediator.getSelectManager().updateInfo();
			// 再描画
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		// 時間測定レポート
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		// The closing separator carries the memory information from Performance.
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}
	/**
	 * 処理＃２
	 */
	private void process2(SHPData[] shpDataShouhanNew, SHPData shpDataShouhanOld, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		// レポート
		LandReport landReport = appMediator.getLandReport();
		// ２−１：旧小班検査オブジェクトを作成
		RectChecker rectCheckerShouhanOld = createRectChecker(shpDataShouhanOld);
		// 旧小班のポリゴンが無ければnull
		if (rectCheckerShouhanOld == null)
			return;
		// カウント
		countShimeiChanged = 0;
		// Both counters start at zero on every run and are reported after process3 finishes.
		countJyusyoChanged = 0;
		// ２−２・本処理－新小班データ毎に
		process3(shpDataShouhanNew, rectCheckerShouhanOld, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		// カウント
		landReport.report(Reportable.REPORT, "フィールド[氏名]を変更したレコード数=" + countShimeiChanged);
		landReport.report(Reportable.REPORT, "フィールド[住所]を変更したレコード数=" + countJyusyoChanged);
	}
	/**
	 * 処理＃３
	 */
	private void process3(SHPData[] dataArray, RectChecker rectChecker, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		// レポート
		LandReport landReport = appMediator.getLandReport();
		// 新小班データ毎に
		for (int i = 0; i < dataArray.length && !measureCanceled; i++)
		{
			// Resetting per dataset makes the hiding of long runs of entries start again for each
			// new file.
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			// 新小班の現存レコード
			SHPRecord[] recordArray = dataArray[i].getRecordArrayAlive();
			// A dataset without an alive record array is skipped, not treated as an error.
			if (recordArray == null)
				continue;
			// データ名
			measureString0 = dataArray[i].getFileName();
			// These inherited fields drive the monitor: the file name, the total record count and
			// the zero-based index of the record being worked on.
			measureCountAll = recordArray.length;
			for (int j = 0; j < recordArray.length; j++)
			{
				measureCountCurrent = j;
				// process5 adds a checked entry when no old polygon contains the record's inside
				// point, otherwise it applies the field 161 rule.
				process5(recordArray[j], rectChecker, checkInfoChecked, checkInfoConfirm, geoStateEdit);
				// 強制終了されたかどうかのチェック
				if (measureCanceled)
					break;
			}
		}
	}
	/**
	 * 処理＃５
	 */
	private void process5(SHPRecord shpRecordShouhanNew, RectChecker rectCheckerShouhanOld, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		// レポート
		LandReport landReport = appMediator.getLandReport();
		// 新小班の内点
		Point3d point3dInside = shpRecordShouhanNew.getInsidePoint();
		// ２−１・新小班の一点を含む旧小班を検索
		SHPRecord shpRecordShouhanOld = searchShouhanOld(point3dInside, rectCheckerShouhanOld);
		// ２−１−１・旧小班を見失ったらチェック・デッキに追加して終了する
		if (shpRecordShouhanOld == null)
		{
			// 連続件数による表示抑制
			boolean isHide = AppOpt.hide(consecutiveChecked++);
			// チェック・デッキに追加
			checkInfoChecked.addInfo(
					consecutiveChecked,
					shpRecordShouhanNew.getFileName() + " " + "対応する旧小班のポリゴンがありません"
					+ SHPApplicationUtil.getInfoString(shpRecordShouhanNew, isHide),
					shpRecordShouhanNew.getFirstAliveElem(),
					point3dInside);
			// 以後の処理を省略
			return;
		}
		// ２−２・フィールド[林道利用?1]の値をコピー
		String valueNew = shpRecordShouhanNew.getAttributeString(INDEX_161);
		// Null and the empty string are both treated as empty. Old empty with new empty changes
		// nothing, and old empty with new non-empty clears the new value to null. Old non-empty
		// with new empty copies the old value. When both are non-empty and differ, for example new
		// "A" and old "B", the new value becomes "B" and the confirm entry reports the change from
		// A to B; equal values are left alone.
		String valueOld = shpRecordShouhanOld.getAttributeString(INDEX_161);
		// ２−２・旧小班フィールドが空文字又はnull
		if (valueOld == null || valueOld.length() == 0)
		{
			// ２−２−１・新小班フィールドが空文字又はnullなら
			if (valueNew == null || valueNew.length() == 0)
			{
				// 何もしない
			}
			// ２−２−２・新小班フィールドが空文字又はnullでなければ空に更新する
			else
			{
				// Undo/Redo制御
				shpRecordShouhanNew.storeState(geoStateEdit.getPreState());
				// storeState must come before the change so undo records the previous value; the
				// same order is kept in the other two branches.
				shpRecordShouhanNew.setAttributeString(INDEX_161, null);
				// 連続件数による表示抑制
				boolean isHide = AppOpt.hide(consecutiveConfirm++);
				// 確認・デッキに追加
				checkInfoConfirm.addInfo(
						consecutiveConfirm,
						shpRecordShouhanNew.getFileName() + " " + NUMBER_161 + "番目のフィールド[" + NAME_161 + "]の文字列[" + valueNew + "]を空白にしました"
						+ SHPApplicationUtil.getInfoString(shpRecordShouhanNew, isHide),
						shpRecordShouhanNew.getFirstAliveElem(),
						point3dInside);
			}
		}
		// ２−２・旧小班フィールドが空文字又はnullでない
		else
		{
			// ２−２−３・新小班フィールドが空文字又はnullなら
			if (valueNew == null || valueNew.length() == 0)
			{
				// Undo/Redo制御
				shpRecordShouhanNew.storeState(geoStateEdit.getPreState());
				// Fills an empty new value from the old polygon and logs the change in the confirm
				// deck.
				shpRecordShouhanNew.setAttributeString(INDEX_161, valueOld);
				// 連続件数による表示抑制
				boolean isHide = AppOpt.hide(consecutiveConfirm++);
				// 確認・デッキに追加
				checkInfoConfirm.addInfo(
						consecutiveConfirm,
						shpRecordShouhanNew.getFileName() + " " + NUMBER_161 + "番目のフィールド[" + NAME_161 + "]を空白から[" + valueOld + "]に変更しました"
						+ SHPApplicationUtil.getInfoString(shpRecordShouhanNew, isHide),
						shpRecordShouhanNew.getFirstAliveElem(),
						point3dInside);
			}
			// ２−２−４・新小班フィールドが空文字又はnullでなければ
			else
			{
				// フィールド値が同じ場合は何も報告しない
				if (valueNew.compareTo(valueOld) != 0)
				{
					// Undo/Redo制御
					shpRecordShouhanNew.storeState(geoStateEdit.getPreState());
					// Overwrites a differing new value with the old one.
					shpRecordShouhanNew.setAttributeString(INDEX_161, valueOld);
					// 連続件数による表示抑制
					boolean isHide = AppOpt.hide(consecutiveConfirm++);
					// 確認・デッキに追加
					checkInfoConfirm.addInfo(
							consecutiveConfirm,
							shpRecordShouhanNew.getFileName() + " " + NUMBER_161 + "番目のフィールド[" + NAME_161 + "]を[" + valueNew + "]から[" + valueOld + "]に変更しました"
							+ SHPApplicationUtil.getInfoString(shpRecordShouhanNew, isHide),
							shpRecordShouhanNew.getFirstAliveElem(),
							point3dInside);
				}
			}
		}
	}
	/**
	 * 旧小班検索
	 * 新小班の一点を含む旧小班オブジェクトを見つける
	 */
	private SHPRecord searchShouhanOld(Point3d point3d, RectChecker rectCheckerShouhanOld)
	{
		// 旧小班の矩形オブジェクトを入れておく配列
		ArrayList list = new ArrayList(10);
		// The grid returns only the candidates whose bounding boxes cover the point and gives
		// their count; the exact polygon test follows.
		int count = rectCheckerShouhanOld.getRectByPoint(point3d.x, point3d.y, list);
		// 上の矩形チェックで見つかった矩形全てをチェックする
		for (int i = 0; i < count; i++)
		{
			// The source is the SHPRecord registered through addRect in createRectChecker.
			SHPRecord shpRecordOld = (SHPRecord)(((Rect2s)list.get(i)).getSource());
			// 点の内外判定
			if (shpRecordOld.isInsideAngle(point3d.x, point3d.y, false))
			{
				// The first candidate whose polygon contains the point wins, so with overlapping
				// old polygons the result depends on candidate order.
				return shpRecordOld;
			}
		}
		// Null tells process5 to add a checked entry and skip the field update.
		return null;
	}
	/**
	 * 矩形検査オブジェクト作成
	 */
	private RectChecker createRectChecker(SHPData shpDataShouhan)
	{
		// １−１・旧小班の現存レコード
		SHPRecord[] shpRecordOldArray = shpDataShouhan.getRecordArrayAlive();
		// No alive old records means there is nothing to search, so the warning is shown here and
		// null is returned to process2.
		if (shpRecordOldArray == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "旧小班のポリゴンがありません");
			return null;
		}
		// １−２・メッシュ作り
		Rect2d rect2dShimen = (Rect2d)(shpDataShouhan.getFileRect().clone());
		// The grid covers a clone of the file rectangle, so RectChecker never holds the dataset's
		// own Rect2d; it is sized from the record count and RECTANGLE_PER_TILE.
		RectChecker rectCheckerShouhanOld = new RectChecker(
				rect2dShimen,
				shpRecordOldArray.length,
				RECTANGLE_PER_TILE);
		// 全部の矩形(bounding box)に振っていく
		Rect2d rect2dWork = new Rect2d();
		// A single work rectangle is reused for every record because addRect receives its four
		// coordinates as values, together with the record as the source searchShouhanOld reads
		// back.
		for (int i = 0; i < shpRecordOldArray.length; i++)
		{
			// 作業用矩形にバウンディングボックスを取得
			shpRecordOldArray[i].getRectangle(rect2dWork);
			// 登録
			rectCheckerShouhanOld.addRect(rect2dWork.minX, rect2dWork.minY, rect2dWork.maxX, rect2dWork.maxY, shpRecordOldArray[i]);
		}
		return rectCheckerShouhanOld;
	}
}
