/*
 * Adds a text attribute 地目名称 to each chosen chiseki dataset and fills it, record by record, with
 * the name that LF2Info.getLandKindName returns for the numeric CHIMOKU value. actionPerformed
 * lets the user pick one or more datasets and confirm that the change cannot be undone, then spawn
 * runs the work on a new thread. process0 wraps process1 with a wait cursor, a progress monitor
 * and memory-error handling. process1 reports progress, refreshes the edit state and view, and
 * publishes the list of records whose code had no name. process2 walks the datasets until
 * cancelled, and process3 validates one dataset, appends the column and sets each record.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.file.lf2.LF2Info;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 地籍データにＣＨＩＭＯＫＵから変換した地目名称を付加するアプリケーション<BR>
 * <BR>
 */
public class ForestTokushimaChimokuAction extends MeasurableAction
{
	// メニューの名称
	private static final String MENU_NAME = "地籍に地目名称を付加";

	// ＣＨＩＭＯＫＵに対応する属性フィールド
	private static final String NAME_CHIMOKU = "CHIMOKU";
	// 付加する地目名称の属性フィールド
	private static final String NAME_CHIMOKU_MEISYOU = "地目名称";
	
	// アプリケーションとの連絡をとるクラス
	private AppMediator appMediator;
	
	// 地目名称付加のダイアログ
	private ForestTokushimaChimokuDialog forestTokushimaChimokuDialog;
	
	/**
	 * コンストラクター<BR>
	 * <BR>
	 * @param appMediator アプリケーションとの連絡をとるクラス<BR>
	 */
	public ForestTokushimaChimokuAction(AppMediator appMediator)
	{
		// ここでメニューの名称を指定
		super(MENU_NAME + "...");
		
		// Gives access to shape data, dialogs, the report and redraws, from both the event thread
		// and the worker thread.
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
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		
		// シェープデータが存在しない場合はダイアログを表示して終了
		if (shpDataArray == null)
		{
			// When no shape data is loaded, a warning is shown and no dialog opens.
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		
		// ファイル名を配列に設定
		String[] fileNames = new String[shpDataArray.length];
		// Names are kept in array order, so the indices from getIndexChiseki map straight back
		// into shpDataArray.
		for (int i = 0; i < shpDataArray.length; i++)
			fileNames[i] = shpDataArray[i].getFileName();
		
		// フレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログが一度も作成されていない場合は、新規に作成して表示
		if (forestTokushimaChimokuDialog == null)
		{
			// ダイアログを作成しファイル名を初期化
			forestTokushimaChimokuDialog = new ForestTokushimaChimokuDialog(MENU_NAME, appMediator);
			// The dialog also receives the mediator; it is built once, and later runs only call
			// initialize.
			forestTokushimaChimokuDialog.initialize(fileNames);

			// ダイアログをパック
			forestTokushimaChimokuDialog.pack();

			// 画面中央に表示
			forestTokushimaChimokuDialog.setLocationToCenter(landFrame);
		}
		else
		{
			// ダイアログを再度初期化
			forestTokushimaChimokuDialog.initialize(fileNames);
		}
		
		// ダイアログを表示
		forestTokushimaChimokuDialog.show();
		
		// キャンセルの場合はそのまま終了
		if (!forestTokushimaChimokuDialog.isOK())
			return;
		
		// 警告ダイアログ(元に戻せないよ）
		if (! appMediator.showConfirmDialog(MENU_NAME, "この処理は取り消しできません")) return;
		
		// 地籍
		int[] indexChiseki = forestTokushimaChimokuDialog.getIndexChiseki();
		// This point is reached only after the user has accepted the confirm dialog. Selected
		// indices map to datasets in the order the dialog returns them; for example, {0, 2} picks
		// the first and third loaded datasets.
		SHPData[] shpDataChiseki = new SHPData[indexChiseki.length];
		for (int i = 0; i < indexChiseki.length; i++)
			shpDataChiseki[i] = shpDataArray[indexChiseki[i]];

		// ステータスバーに空白を表示
		appMediator.messageToStatusbar(null);
		
		// 報告書パネルをポップアップ表示して最後の位置に移動
		appMediator.popReportPanel();
		
		// アプリケーションの実処理を呼び出す(別スレッド)
		spawn(shpDataChiseki);
		
		// Returns at once; the edit happens later on the worker thread.
		return;
	}
	
	/**
	 * アプリケーションの処理を別スレッドで開始するメソッド<BR>
	 * <BR>
	 * @param shpDataChiseki SHPDataのインスタンスの配列<BR>
	 */
	private void spawn(final SHPData[] shpDataChiseki)
	{
		// 別スレッドスタート用
		final Runnable task = new Runnable()
		
		// これが処理内容
		{
			@Override
			public void run()
			{
				// アプリケーションの初期処理
				process0(shpDataChiseki);
			}
		};
		
		// スレッドをスタートさせる
		new Thread(task).start();
		
		return;
	}

	/**
	 * アプリケーションの処理<BR>
	 * <BR>
	 * @param shpDataChiseki SHPDataのインスタンスの配列<BR>
	 */
	private void process0(SHPData[] shpDataChiseki)
	{
		// フレームを取得
		LandFrame landFrame = appMediator.getLandFrame();
				
		// カーソルをWAITに設定
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved so that finally can put it back.
		landFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
		// Only OutOfMemoryError is caught, and other throwables leave run after finally.
		try
		{
			// 経過表示と中断ボタンによるキャンセル処理を行うモニター
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			
			// 経過表示と中断ボタンによるキャンセル処理を開始
			monitor.spawn(appMediator.getLandFrame());

			// アプリケーションの実処理がここ(これが終わるまでは制御が返ってこない)
			process1(shpDataChiseki);
		}
		catch (OutOfMemoryError outOfMemoryError)
		{
			// ごみ集め
			System.gc();
			
			// 報告書
			LandReport landReport = appMediator.getLandReport();
			// 重要事項・メモリ不足
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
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
		
		// Setting measureProcessDone in finally marks the end in every outcome.
		return;
	}
	
	/**
	 * アプリケーションの処理<BR>
	 * <BR>
	 * @param shpDataChiseki SHPDataのインスタンスの配列<BR>
	 */
	private void process1(SHPData[] shpDataChiseki)
	{
		// １．作業前の準備

		// 経過時間の取得(パフォーマンスを計測する)
		Performance performance = new Performance();

		// 報告書
		LandReport landReport = appMediator.getLandReport();

		// 処理開始
		landReport.report(Reportable.REPORT,"地籍に地目名称を付加開始...");

		// ステータスバーに処理開始を表示
		appMediator.messageToStatusbar("地籍に地目名称を付加開始...");

		// ２．実処理
		CheckInfo infoChecked = new CheckInfo(1000);
		// Both lists start with a capacity of 1000. infoChecked gets one entry for each record
		// whose CHIMOKU code has no name.
		CheckInfo infoConfirm = new CheckInfo(1000);
		
		// オフセット(ここでは使わない)
		appMediator.getOffsetVector();

		// 実処理
		this.process2(shpDataChiseki, infoChecked, infoConfirm);

		// キャンセル情報を報告書に(Monitorから呼び出される処理でキャンセルされることがある)
		if (measureCanceled)
		{
			// A cancel does not roll anything back: datasets finished before it keep the new
			// column, and in the dataset being processed only the records handled before it got a
			// name.
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// ３．終了後の後始末

		// 「編集済み」状態の表示を更新
		appMediator.updateEditStatus();

		// 再描画
		appMediator.draw2D();
		// updateEditStatus runs before the redraw so that the edited state shows with the new
		// data.
		appMediator.updateDraw();

		// 経過時間の表示
		performance.report(landReport);

		// 処理終了
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		
		// メモリの情報を報告書に書き込む
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		// ステータスバーに処理終了を表示
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		/*
		 * ＣＨＥＣＫＩＮＦＯをセットする
		 * キャンセルされているときはセットしない
		 */
		if (! measureCanceled)
		{
			// 地目名称が見つからなかったレコードの点情報の設定
			appMediator.setCheckInfoChecked(infoChecked, MENU_NAME);
			
			// 確認用の点情報を設定
			appMediator.setCheckInfoConfirm(infoConfirm);
			
			// 確認用の点情報が１個以上あるときには
			if (infoConfirm.size() > 0)
			{
				// 座標値リストパネルをポップアップ表示(位置設定用)
				appMediator.popCoordListPanelConfirm();
			}
			// 地目名称が見つからなかったレコードが１個以上あるときには
			else if (infoChecked.size() > 0)
			{
				// リストパネルをポップアップ表示(確認用)
				appMediator.popCoordListPanelChecked();
			}
		}
	
		// 報告書パネルの表示位置を一番最後に
		appMediator.showReportLastRow();

		// When the confirm list has entries, only its panel pops up; otherwise the checked-list
		// panel opens if any code was unmatched.
		return;
	}
	
	/**
	 * 実処理２<BR>
	 * <BR>
	 * @param shpDataChiseki SHPDataのインスタンスの配列<BR>
	 * @param infoChecked 地目名称が見つからなかったレコードのCHECKINFOのインスタンス<BR>
	 * @param infoConfirm 確認用のCHECKINFOのインスタンス<BR>
	 */
	private void process2(SHPData[] shpDataChiseki, CheckInfo infoChecked, CheckInfo infoConfirm)
	{
		// 報告書
		appMediator.getLandReport();

		// 地籍データごとに処理
		for (int i = 0; i < shpDataChiseki.length && !measureCanceled; i++)
			process3(shpDataChiseki[i], infoChecked, infoConfirm);
		
		// The cancel flag is checked before each dataset, so a cancel skips all remaining
		// datasets.
		return;
	}
	
	/**
	 * 実処理１つずつの処理
	 * <BR>
	 * @param shpDataChiseki SHPDataのインスタンス（地籍図）<BR>
	 * @param infoChecked 地目名称が見つからなかったレコードのCHECKINFOのインスタンス<BR>
	 * @param infoConfirm 確認用のCHECKINFOのインスタンス<BR>
	 */
	private void process3(SHPData shpDataChiseki, CheckInfo infoChecked, CheckInfo infoConfirm)
	{
		// 報告書
		LandReport landReport = appMediator.getLandReport();

		// ＤＢＦデータを取得
		DBFData dbfData = shpDataChiseki.getDbfData();
		
		// 「地目名称」という属性名が既にある場合は処理しない
		if (dbfData.hasFieldName(NAME_CHIMOKU_MEISYOU))
		{
			// A dataset that already has the field is skipped with a warning, so running the
			// action twice does not append a second column.
			landReport.report(
				Reportable.WARNING, shpDataChiseki.getFileName() + "には、すでにフィールド「" + NAME_CHIMOKU_MEISYOU + "」があります");
			return;

		}
		
		// ＣＨＩＭＯＫＵという属性名があるか？
		if (! dbfData.hasFieldName(NAME_CHIMOKU))
		{
			// Each rejection here happens before appendAttribute, so a rejected dataset is left
			// unchanged.
			String msg = shpDataChiseki.getFileName() + "にはフィールド「" + NAME_CHIMOKU + "」がありません";
			landReport.report(Reportable.WARNING, msg);
			return;
		}
		
		// ＣＨＩＭＯＫＵという属性名の型は数値でないといけない
		if (! dbfData.isNumberField(NAME_CHIMOKU))
		{
			// Codes are read with getAttributeInt, so a non-numeric CHIMOKU field is rejected
			// before any change is made.
			String msg = shpDataChiseki.getFileName() +
				"にはフィールド「" + NAME_CHIMOKU + "」は数値のフィールドではありません";
			landReport.report(Reportable.WARNING, msg);
			return;
		}
		
		// 地籍図データを取得
		ArrayList recordList = shpDataChiseki.getRecordList();
		
		// レコードが１以上あること
		if (recordList.size() == 0)
		{
			// An empty record list is rejected, so no column is added to a dataset without
			// records.
			landReport.report(Reportable.WARNING, shpDataChiseki.getFileName() + "にはレコードがありません");
			return;
		}
		
		// １．ＳＨＰデータに「地目名称」属性を追加
		{
			// Appends a dBase character field ('C') of width 10 with 0 decimals.
			shpDataChiseki.appendAttribute(NAME_CHIMOKU_MEISYOU, 'C', 10, 0, null);
		}
		
		// ２．地籍レコードを繰り返し地目名称を設定

		// 地目名称が見つからなかったレコードの個数
		int errorCount = 0;
		
		// 地目名称を設定したレコードの個数
		int count = 0;

		// ＣＨＩＭＯＫＵが配列のどの位置にあるかを調べる
		int columnIndexChiseki = dbfData.getColumnIndex(NAME_CHIMOKU);

		// 地籍レコード数で繰り返し
		Object[] records = recordList.toArray();
		
		// Loops over an array copy of the record list and stops at the next record once
		// measureCanceled is set.
		for (int i = 0; i < records.length && !measureCanceled; i++)
		{
			// 地籍レコード
			SHPRecord shpRecord = (SHPRecord)records[i];
			
			// 地籍レコードの地目コードの取得
			int chimoku = shpRecord.getAttributeInt(columnIndexChiseki);
			
			// 地目名称に変換
			String meisyou = LF2Info.getLandKindName(chimoku);

			// A null or empty name counts as unmatched and leaves the new field unset for that
			// record.
			if ((meisyou != null) && (meisyou.length() > 0))
			{
				// 地目設定
				shpRecord.setAttributeMisc(NAME_CHIMOKU_MEISYOU, meisyou, landReport);
				// Only records that received a name are counted, and this count is what the final
				// report states.
				count = count + 1;
			}
			// 対応する地目名称が無い
			else
			{
				// errorCount is local, so entry numbers start again at 1 for each dataset; the
				// second unmatched record of a file is added as entry 2.
				errorCount++;

				// エラーメッセージ
				String msg = shpDataChiseki.getFileName() +
					" " + NAME_CHIMOKU + "=" + chimoku + "に対応する名称がありません";
				
				// 先頭の実在する要素を取得する
				SHPElem shpElem = shpRecord.getFirstAliveElem();
				// 内部点
				Point3d referPoint = shpRecord.getInsidePoint();
				// 登録
				infoChecked.addInfo(errorCount,
					msg + SHPApplicationUtil.getInfoString(shpRecord, false),
					shpElem, referPoint);
			}
		}

		// 編集件数を更新
		shpDataChiseki.incrementEditCount();

		// 変更件数を報告
		landReport.report(Reportable.REPORT, 
			shpDataChiseki.getFileName() + "の" + count + "個のレコードに地目名称をセットしました");

		// The edit count is incremented even when the loop was cancelled or when no record got a
		// name.
		return;
	}
}
