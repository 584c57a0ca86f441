/*
 * Adds a 10-character text field named 地目名称 to each chosen cadastral shape file, then fills it
 * record by record with the land-kind name that LF2Info.getLandKindName returns for the record's
 * numeric CHIMOKU value. actionPerformed runs on the calling thread: it picks files through a
 * reused dialog and a confirm prompt, then spawn hands the chosen SHPData array to a new thread.
 * On that thread, process0 sets the wait cursor and starts a MonitorMulti on this action, and
 * process1 logs the run and refreshes the views. Within process1, process2 walks the files and
 * process3 edits one file. The base class's measureCanceled flag is read between files, and
 * measureProcessDone is set when the worker ends.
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
 * 地籍に地目名称を付加するActionクラス
 */
public class ForestAddChimokumeisyouAction extends MeasurableAction {
	/**
	 * Used as the menu label (with "..." appended), the dialog title, and the prefix of the report
	 * and status-bar messages.
	 */
	private static final String MENU_NAME = "地籍に地目名称を付加";
	/**
	 * Source field; a file without it, or holding it as a non-numeric field, is skipped with a
	 * warning.
	 */
	private static final String NAME_CHIMOKU = "CHIMOKU";
	/**
	 * Target field; a file that already has it is skipped, so a second run cannot append it twice.
	 */
	private static final String NAME_CHIMOKU_MEISYOU = "地目名称";

	private AppMediator appMediator;
	/**
	 * Built on first use and kept, so later runs reuse the same dialog.
	 */
	private ForestAddChimokumeisyouDialog forestAddChimokumeisyouDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator AppMediator
	 */
	public ForestAddChimokumeisyouAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Actionからコールされる
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// 基底クラスの計測状態を初期化する
		super.measureInitialize();

		// 選択できるシェープデータ
		SHPData[] array = appMediator.getShpDataArray(false);
		// With no shape data loaded the action ends before any dialog is built.
		if (array == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		// 地籍選択ダイアログに名前配列を渡す
		String[] names = new String[array.length];
		// names[i] matches array[i], so indices the dialog returns can index array directly.
		for (int i = 0; i < array.length; i++) {
			names[i] = array[i].getFileName();
		}
		// ダイアログ処理開始
		LandFrame landFrame = appMediator.getLandFrame();
		if (forestAddChimokumeisyouDialog == null) {
			forestAddChimokumeisyouDialog = new ForestAddChimokumeisyouDialog(MENU_NAME, appMediator);
			forestAddChimokumeisyouDialog.initialize(names);
			forestAddChimokumeisyouDialog.pack();
			forestAddChimokumeisyouDialog.setLocationToCenter(landFrame);
		} else {
			// Re-initialized on every run because the loaded shape files may have changed since
			// the dialog was built.
			forestAddChimokumeisyouDialog.initialize(names);
		}
		forestAddChimokumeisyouDialog.show();
		// 取消の場合リターン
		if (!forestAddChimokumeisyouDialog.isOK()) {
			return;
		}

		// 確認ダイアログの表示
		if (!appMediator.showConfirmDialog(MENU_NAME, "この処理は取り消しできません")) {
			// Edits go straight into the loaded data, so refusing here is the last point at which
			// nothing has changed.
			return;
		}

		// 選択地籍
		int[] index = forestAddChimokumeisyouDialog.getIndexChiseki();
		final SHPData[] shpDataChiseki = new SHPData[index.length];
		for (int i = 0; i < index.length; i++) {
			shpDataChiseki[i] = array[index[i]];
		}

		// ステータス行を初期化
		appMediator.messageToStatusbar(null);
		// 実行ログをタブに出す
		appMediator.popReportPanel();

		// スレッドを生成して処理を開始する
		spawn(shpDataChiseki);
	}

	/**
	 * 処理の開始
	 *
	 * @param shpDataChiseki SHPData[]
	 */
	private void spawn(final SHPData[] shpDataChiseki) {
		// スレッドを定義
		Runnable runnable = new Runnable() {
			// The work runs on its own thread, so actionPerformed returns as soon as the thread
			// starts.
			@Override
			public void run() {
				// メイン処理
				process0(shpDataChiseki);
			}
		};
		// スレッドをスタート
		new Thread(runnable).start();
	}

	/**
	 * メイン処理の呼び出し
	 *
	 * @param shpDataChiseki SHPData[]
	 */
	private void process0(SHPData[] shpDataChiseki) {
		LandFrame landFrame = appMediator.getLandFrame();
		// カーソルの変更
		Cursor orgCursor = landFrame.getCursor();
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		// The original cursor is captured before the try so that finally can restore it whatever
		// ends the run.
		try {
			// モニターを開始
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			// 処理1を呼び出す
			process1(shpDataChiseki);
		} catch (OutOfMemoryError e) {
			// ごみ集め
			System.gc();
			// ログ出力
			LandReport landReport = appMediator.getLandReport();
			// Only OutOfMemoryError is caught; other throwables propagate, but the finally block
			// still restores the cursor and sets measureProcessDone.
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			// 警告ダイアログ表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// カーソルを戻す
			landFrame.setCursor(orgCursor);
			// 処理終了
			measureProcessDone = true;
		}
	}

	/**
	 * 処理1の実行
	 *
	 * @param shpDataChiseki SHPData[]
	 */
	private void process1(SHPData[] shpDataChiseki) {
		// Created first so its timing covers the edits and the view refreshes that follow.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// チェック情報
		CheckInfo pCheck = new CheckInfo(1000);
		CheckInfo pConfirm = new CheckInfo(1000);
		appMediator.getOffsetVector();

		// 地籍に地目名称を付加
		process2(shpDataChiseki, pCheck, pConfirm);

		// A cancel stops before the next file. Edits already written stay in place, and the check
		// and confirm lists below are held back.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// 編集状態を更新
		appMediator.updateEditStatus();
		// ２D描画更新
		appMediator.draw2D();
		// ３D描画更新
		appMediator.updateDraw();
		// 実行時間とメモリーの出力
		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// キャンセルされた場合チェックリストを設定しない
		if (!measureCanceled) {
			// チェックリストと解析リストを設定
			appMediator.setCheckInfoChecked(pCheck, MENU_NAME);
			appMediator.setCheckInfoConfirm(pConfirm);
			// 解析リストを表示する
			if (pConfirm.size() > 0) {
				// The confirm panel wins when it has entries; otherwise the check panel opens only
				// if unnamed codes were listed, and with both lists empty no panel opens.
				appMediator.popCoordListPanelConfirm();
			} else if (pCheck.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}
		// レポート表示を最終行にする
		appMediator.showReportLastRow();
	}

	/**
	 * 地籍に地目名称を付加
	 *
	 * @param shpDataChiseki SHPData[]
	 * @param pCheck チェックリスト
	 * @param pConfirm 解析リスト
	 */
	private void process2(final SHPData[] shpDataChiseki, final CheckInfo pCheck, final CheckInfo pConfirm) {
		appMediator.getLandReport();
		// 配列をループして地籍を処理する
		for (int i = 0; i < shpDataChiseki.length; i++) {
			// The flag is read only before each file, so a cancel lets the file in progress finish
			// all its records.
			if (measureCanceled) {
				break;
			}
			process3(shpDataChiseki[i], pCheck, pConfirm);
		}
	}

	/**
	 * 地籍の地目名称フィールドを処理
	 *
	 * @param shpDataChiseki SHPData
	 * @param pCheck チェックリスト
	 * @param pConfirm 解析リスト
	 */
	private void process3(final SHPData shpDataChiseki, CheckInfo pCheck, CheckInfo pConfirm) {
		LandReport landReport = appMediator.getLandReport();

		DBFData dbfData = shpDataChiseki.getDbfData();
		// 地目名称フィールドがある場合エラー
		if (dbfData.hasFieldName(NAME_CHIMOKU_MEISYOU)) {
			// The field checks and the empty-record check all run before appendAttribute, so a
			// file skipped here is left unchanged.
			landReport.report(Reportable.WARNING//
					, shpDataChiseki.getFileName() + "には、すでにフィールド「地目名称」があります");
			return;
		}
		// CHIMOKUフィールドがない場合エラー
		if (!dbfData.hasFieldName(NAME_CHIMOKU)) {
			landReport.report(Reportable.WARNING//
					, shpDataChiseki.getFileName() + "には" + "フィールド「CHIMOKU」がありません");
			return;
		}
		// CHIMOKUフィールドが数値のフィールドでない場合エラー
		if (!dbfData.isNumberField(NAME_CHIMOKU)) {
			landReport.report(Reportable.WARNING//
					, shpDataChiseki.getFileName() + "には" + "フィールド「CHIMOKU」は数値のフィールドではありません");
			return;
		}

		// レコードリスト
		ArrayList recordList = shpDataChiseki.getRecordList();
		// 地籍にレコードがない場合エラー
		if (recordList.size() == 0) {
			landReport.report(Reportable.WARNING//
					, shpDataChiseki.getFileName() + "にはレコードがありません");
			return;
		}

		//
		// 地籍のレコードに地目名称を付加する
		//
		// 地目名称フィールドを作成
		// (フィールド名、フィールドタイプ、フィールド長、少数桁数、フィールド値)
		shpDataChiseki.appendAttribute(NAME_CHIMOKU_MEISYOU, 'C', 10, 0, null);

		// nn numbers the check entries from 1, and count tallies the named records; for five
		// records with two unknown codes, nn ends at 2 and count at 3, and the log reports 3.
		int nn = 0;
		int count = 0;
		// CHIMOKUフィールドのフィールドインデックスを取得する
		int colChimoku = dbfData.getColumnIndex(NAME_CHIMOKU);
		// 地籍レコード分ループ
		Object[] records = recordList.toArray();
		// The column index is taken after the new field is appended; the loop walks an array taken
		// from the record list.
		for (int r = 0; r < records.length; r++) {
			SHPRecord shpRecord = (SHPRecord) records[r];

			// CHIMOKUフィールドの値を得る
			int chimoku = shpRecord.getAttributeInt(colChimoku);
			String chimokuMeisyou = LF2Info.getLandKindName(chimoku);
			// A null or empty name means the code has no land-kind name: the record is listed for
			// checking, with its first alive element and an inside point for locating it, and its
			// new field is not set here.
			if (chimokuMeisyou == null || chimokuMeisyou.length() <= 0) {
				++nn;
				// バッファに登録
				SHPElem shpElem = shpRecord.getFirstAliveElem();
				Point3d paintPoint = shpRecord.getInsidePoint();
				pCheck.addInfo(nn, //
						shpDataChiseki.getFileName() + //
								" CHIMOKU=" + chimoku + //
								"に対応する名称がありません" + SHPApplicationUtil.getInfoString(shpRecord, false)//
						, shpElem, paintPoint);
			} else {
				++count;
				shpRecord.setAttributeMisc(NAME_CHIMOKU_MEISYOU, chimokuMeisyou, landReport);
			}
		}

		// 編集カウントインクリメント
		shpDataChiseki.incrementEditCount();
		// ログ出力
		landReport.report(Reportable.REPORT, shpDataChiseki.getFileName() + //
				"の" + count + "個のレコードに地目名称をセットしました");
	}
}
