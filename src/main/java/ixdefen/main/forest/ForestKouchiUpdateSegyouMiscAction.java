/*
 * Updates the 所有形態, 分収林, 住所コード and 林地所有形 attributes of new 施業 shapefile records from the old 施業
 * and 地籍 polygons that enclose each record's inside point. actionPerformed checks the loaded data
 * and fields and shows the dialog, and spawn then runs process0 to process3 on a background
 * thread. process2 loads the 大字 code table and the owner CSV and builds RectChecker indexes;
 * process3 makes four passes, one per field, in a fixed order. Every change is stored in a
 * GeoStateEdit for undo and logged in a confirm list, while records that cannot be resolved go to
 * a checked list.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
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
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 1)新旧施業と地籍ポリゴンを使用して新しい施業に対して位置から
 *   所有形態コード,分収林,住所コード,林地所有形を更新する
 * 2)所有形態コードは地籍ポリゴンから所有者の情報を取得する
 * 3)旧施業の所有形態が 6, 7, 11, 12 ならば旧施業の所有形態に従う
 */
public class ForestKouchiUpdateSegyouMiscAction
		extends MeasurableAction
{
	// ////////////////////////////////////////////////////////////////////////
	// クラス定数
	// ////////////////////////////////////////////////////////////////////////
	/** メニュー名 */
	static final String MENU_NAME = "新施業データ更新";

	/** RectChecker の平均セル数 */
	private static final int RECTANGLE_PER_TILE = 30;

	// ////////////////////////////////////////////////////////////////////////
	// フィールド
	// ////////////////////////////////////////////////////////////////////////
	/** アプリケーションデータ */
	private AppMediator appMediator;

	/** ダイアログ */
	private ForestKouchiUpdateSegyouMiscDialog forestKouchiUpdateSegyouMiscDialog;

	/** 連続チェック数 */
	private int consecutiveChecked;

	/** 連続確認数 */
	private int consecutiveConfirm;

	// ////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * コンストラクタ
	 */
	public ForestKouchiUpdateSegyouMiscAction(AppMediator appMediator)
	{
		// The menu label gets "..." appended, while MENU_NAME alone is used as the title of the
		// warning dialogs below.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	// ////////////////////////////////////////////////////////////////////////
	// 継承メソッド
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * アクション実行
	 */
	public void actionPerformed(final ActionEvent actionEvent)
	{
		// 計測の初期化
		super.measureInitialize();

		// データを取得する
		SHPData[] shpData = appMediator.getShpDataArray(false);
		// A null array means no shape data is loaded, so the action stops with a warning before
		// the dialog is built.
		if (shpData == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// The dialog picks new 施業, old 施業 and 地籍 from the same list, so fewer than three loaded
		// shapefiles is rejected up front.
		if (shpData.length < 3)
		{
			appMediator.showWarningDialog(MENU_NAME, "新施業と旧施業と地籍のシェープファイルが必要です");
			return;
		}

		// データのファイル名一覧を生成する
		String[] fileName = new String[shpData.length];
		// The names fill the dialog's selection lists in shpData order, so the indices the dialog
		// returns can index shpData directly.
		for (int i = 0; i < shpData.length; ++i)
			fileName[i] = shpData[i].getFileName();

		// レポートパネルを表示する
		appMediator.popReportPanel();

		// ショートカットを生成する
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを表示する
		if (forestKouchiUpdateSegyouMiscDialog == null)
		{
			// The dialog is built and centred only on the first run and kept in the field; later
			// runs only re-initialize it with the current file list, and process2,
			// processAddressCode and readCsvOwner read its settings later on the worker thread.
			forestKouchiUpdateSegyouMiscDialog = new ForestKouchiUpdateSegyouMiscDialog("新施業データ更新", appMediator,
					landFrame);
			forestKouchiUpdateSegyouMiscDialog.initialize(fileName);
			forestKouchiUpdateSegyouMiscDialog.pack();
			forestKouchiUpdateSegyouMiscDialog.setLocationToCenter(landFrame);
		}
		else
		{
			forestKouchiUpdateSegyouMiscDialog.initialize(fileName);
		}
		// isOK is read immediately after show, so this relies on show returning only once the user
		// has closed the dialog; a dialog not confirmed ends the action with nothing changed.
		forestKouchiUpdateSegyouMiscDialog.show();
		if (!forestKouchiUpdateSegyouMiscDialog.isOK())
			return;

		// 新施業データ配列を生成する
		int[] index = forestKouchiUpdateSegyouMiscDialog.getIndexSegyouNew();
		// Each selected index is mapped back to the SHPData it names; several new or old 施業 files
		// can be chosen, while 地籍 is a single file.
		SHPData[] segyouNew = new SHPData[index.length];
		for (int i = 0; i < index.length; ++i)
			segyouNew[i] = shpData[index[i]];

		// 旧施業データ配列を生成する
		index = forestKouchiUpdateSegyouMiscDialog.getIndexSegyouOld();
		SHPData[] segyouOld = new SHPData[index.length];
		for (int i = 0; i < index.length; ++i)
			segyouOld[i] = shpData[index[i]];

		// 地籍ポリゴンを生成する
		SHPData chiseki = shpData[forestKouchiUpdateSegyouMiscDialog.getIndexChiseki()];

		// フィールドの存在を確認する
		for (int i = 0; i < segyouNew.length; ++i)
		{
			// All four target fields must exist in every new 施業 file, because the passes in
			// process3 read and write them by name; the first missing field stops the action with
			// a warning naming that file.
			if (!segyouNew[i].getDbfData().hasFieldName("所有形態"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouNew[i].getFileName() + "にはフィールド[所有形態]"
						+ "がありません");
				return;
			}
			if (!segyouNew[i].getDbfData().hasFieldName("分収林"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouNew[i].getFileName() + "にはフィールド[分収林]"
						+ "がありません");
				return;
			}
			if (!segyouNew[i].getDbfData().hasFieldName("住所コード"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouNew[i].getFileName() + "にはフィールド[住所コード]"
						+ "がありません");
				return;
			}
			if (!segyouNew[i].getDbfData().hasFieldName("林地所有形"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouNew[i].getFileName() + "にはフィールド[林地所有形]"
						+ "がありません");
				return;
			}
		}
		// Old 施業 files must carry the same four fields, although the passes only read 所有形態 and 分収林
		// from them.
		for (int i = 0; i < segyouOld.length; ++i)
		{
			if (!segyouOld[i].getDbfData().hasFieldName("所有形態"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouOld[i].getFileName() + "にはフィールド[所有形態]"
						+ "がありません");
				return;
			}
			if (!segyouOld[i].getDbfData().hasFieldName("分収林"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouOld[i].getFileName() + "にはフィールド[分収林]"
						+ "がありません");
				return;
			}
			if (!segyouOld[i].getDbfData().hasFieldName("住所コード"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouOld[i].getFileName() + "にはフィールド[住所コード]"
						+ "がありません");
				return;
			}
			if (!segyouOld[i].getDbfData().hasFieldName("林地所有形"))
			{
				appMediator.showWarningDialog(MENU_NAME, segyouOld[i].getFileName() + "にはフィールド[林地所有形]"
						+ "がありません");
				return;
			}
		}
		// Any one of the three owner field spellings is enough here; the 地籍 address field used by
		// the later passes is not checked at this point.
		if (!chiseki.getDbfData().hasFieldName("所有者") && !chiseki.getDbfData().hasFieldName("OWNER")
				&& !chiseki.getDbfData().hasFieldName("Owner"))
		{
			appMediator.showWarningDialog(MENU_NAME, chiseki.getFileName() + "にはフィールド[所有者]"
					+ "あるいは[OWNER][Owner]がありません");
			return;
		}

		// スレッドを生成する
		appMediator.messageToStatusbar(null);
		// Clearing the status bar and spawning are the last steps on the calling thread;
		// everything after this runs on the worker thread.
		spawn(segyouNew, segyouOld, chiseki);
	}

	// ////////////////////////////////////////////////////////////////////////
	// プライベートメソッド
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * スレッドを生成して処理を開始する
	 */
	private void spawn(final SHPData[] segyouNew, final SHPData[] segyouOld, final SHPData chiseki)
	{
		// The anonymous Runnable captures the three checked arrays, which is why spawn takes them
		// as final parameters.
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0(segyouNew, segyouOld, chiseki);
			}
		};
		// The thread is started without being kept or joined; completion is signalled through
		// measureProcessDone in process0.
		new Thread(runnable).start();
	}

	/**
	 * 処理開始
	 */
	private void process0(SHPData[] segyouNew, SHPData[] segyouOld, SHPData chiseki)
	{
		// フレームを取得する
		LandFrame landFrame = appMediator.getLandFrame();

		// カーソルを待ちに変更する
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it whatever happens
		// in process1.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// 計測を開始する
		new MonitorMulti(this, "新施業データ更新").spawn(appMediator.getLandFrame());
		// The MonitorMulti is built on this action before the work starts; process3 updates
		// measureString0, measureCountAll and measureCountCurrent, and the loops stop once
		// measureCanceled is true, a field this class never sets itself.
		try
		{
			process1(segyouNew, segyouOld, chiseki);
		}
		catch (OutOfMemoryError oome)
		{
			// Running out of memory is reported in the log and with a dialog instead of being
			// rethrown; any other error still passes the finally block, which restores the cursor
			// and marks the process as done.
			oome.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため新施業データ更新が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			// カーソルの形状を元に戻す
			landFrame.setCursor(cursor);

			// 計測を終了する
			measureProcessDone = true;
		}
	}

	/**
	 * 更新処理を行い結果を表示する
	 */
	private void process1(SHPData[] segyouNew, SHPData[] segyouOld, SHPData chiseki)
	{
		// 計測の開始
		Performance performance = new Performance();

		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 処理を開始する
		landReport.report(Reportable.REPORT, "新施業データ更新開始...");
		appMediator.messageToStatusbar("新施業データ更新開始...");

		// コーディネート情報オブジェクトを生成する
		CheckInfo checkedInfo = new CheckInfo(1000);
		// Two separate lists are kept: checkedInfo collects records that could not be resolved,
		// confirmInfo collects every value that was changed.
		CheckInfo confirmInfo = new CheckInfo(1000);

		// 元に戻すための録画オブジェクトを生成する
		Vector3d offsetVector = appMediator.getOffsetVector();
		// The edit records each record's state before it is modified, so the whole run can be
		// undone as one step.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit edit = new GeoStateEdit(geoStateInfo, "新施業データ更新");

		// 更新処理を行う
		process2(segyouNew, segyouOld, chiseki, checkedInfo, confirmInfo, edit);

		// 途中キャンセルされたか
		if (measureCanceled)
		{
			// On cancellation the collected lists are not published, but changes already written
			// are still closed into the edit and registered for undo below.
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else
		{
			// 旧データをクリアする
			appMediator.setCheckInfoChecked2(null);

			// 新データをセットする
			appMediator.setCheckInfoChecked1(checkedInfo, "新施業データ更新");
			// The checked list panel is preferred when both lists have entries; when both are
			// empty no panel is shown.
			appMediator.setCheckInfoConfirm(confirmInfo);

			// コーディネートチェックパネルを表示する
			if (checkedInfo.size() > 0)
				appMediator.popCoordListPanelChecked1();
			else if (confirmInfo.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}

		// 録画終了
		edit.end();

		// 録画されたか
		if (!edit.isEmpty())
		{
			// 元に戻すオブジェクトを登録する
			appMediator.addUndoableEdit(edit, false);

			// 形状を再描画する
			appMediator.getSelectManager().updateInfo();
			// Redrawing happens only when at least one record was modified during the run.
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		// 計測の停止
		performance.report(landReport);
		// Performance was created at the start of process1, so the timing covers loading, indexing
		// and all four passes.
		landReport.report(Reportable.REPORT, "新施業データ更新終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("新施業データ更新終了");

		// リポートパネルを最後の行を表示する
		appMediator.showReportLastRow();
	}

	/**
	 * 呼び出し
	 */
	private void process2(SHPData[] segyouNew, SHPData[] segyouOld, SHPData chiseki, CheckInfo checkedInfo,
			CheckInfo confirmInfo, GeoStateEdit edit)
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 大字コード表を取得する
		ForestCode code = new ForestCode(forestKouchiUpdateSegyouMiscDialog.getCsvPrefecture(),
				forestKouchiUpdateSegyouMiscDialog.getCsvCity(), null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				landReport);

		// 大字コード表があるか
		if (code == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "大字コード表のリードで問題が発生しました");
			return;
		}

		// 所有形態コードマップを取得する
		HashMap mapOwner = readCsvOwner();
		// readCsvOwner has already written the reason to the report, so the run ends here without
		// a dialog.
		if (mapOwner == null)
			return;

		// RectChecker を生成する
		RectChecker checkerSegyouOld = createRectChecker(segyouOld);
		if (checkerSegyouOld == null)
			return;
		// For 地籍 a null checker means the file has no alive records, and createRectChecker has
		// already shown a warning dialog.
		RectChecker checkerChiseki = createRectChecker(chiseki);
		if (checkerChiseki == null)
			return;

		// 対象処理を呼び出す
		process3(segyouNew, checkerSegyouOld, checkerChiseki, mapOwner, code, checkedInfo, confirmInfo, edit);
	}

	/**
	 * 新施業の各フィールドを順に更新する
	 */
	private void process3(SHPData[] segyouNew, RectChecker checkerSegyouOld, RectChecker checkerChiseki, HashMap mapOwner,
			ForestCode code, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit)
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 新施業の所有形態コードを更新する
		for (int i = 0; i < segyouNew.length && !measureCanceled; ++i)
		{
			// 連続カウンタをリセットする
			consecutiveChecked = 0;
			// The counters restart at zero for each file in each pass, so the numbers passed to
			// addInfo and AppOpt.hide restart as well.
			consecutiveConfirm = 0;

			// レコードオブジェクト配列を生成する
			SHPRecord[] record = segyouNew[i].getRecordArrayAlive();
			// A file without alive records is skipped and leaves the progress values of the
			// previous file in place.
			if (record == null)
				continue;

			// 進捗ゲージを再設定する
			measureString0 = "所有形態 " + segyouNew[i].getFileName();

			// 進捗ゲージを開始する
			measureCountAll = record.length;

			// レコードの数だけループする
			for (int j = 0; j < record.length; ++j)
			{

				// 進捗ゲージを進める
				measureCountCurrent = j;

				// 処理を呼び出す
				processOwnerStyle(record[j], checkerSegyouOld, checkerChiseki, mapOwner, code, checkedInfo, confirmInfo,
						edit);

				// キャンセルが押されたか
				if (measureCanceled)
				{
					// Breaking only leaves the record loop; the file loop and every later pass
					// also test measureCanceled, so no further records are processed.
					break;
				}

			} // レコードの数だけループの末尾

		} // 新施業の所有形態コードを更新すのループの末尾

		// 新施業の分収林コードを更新する
		for (int i = 0; i < segyouNew.length && !measureCanceled; ++i)
		{
			// 連続カウンタをリセットする
			consecutiveChecked = 0;
			// Same reset as in the first pass; the 分収林 pass uses only the old 施業 checker and never
			// the 地籍 data.
			consecutiveConfirm = 0;

			// レコードオブジェクト配列を生成する
			SHPRecord[] record = segyouNew[i].getRecordArrayAlive();
			if (record == null)
				continue;

			// 進捗ゲージを再設定する
			measureString0 = "分収林 " + segyouNew[i].getFileName();

			// 進捗ゲージを開始する
			measureCountAll = record.length;

			// レコードの数だけループする
			for (int j = 0; j < record.length; ++j)
			{

				// 進捗ゲージを進める
				measureCountCurrent = j;

				// 処理を呼び出す
				processBunsyurin(record[j], checkerSegyouOld, checkedInfo, confirmInfo, edit);

				// キャンセルが押されたか
				if (measureCanceled)
				{
					break;
				}

			} // レコードの数だけループの末尾

		} // 新施業の分収林コードを更新すのループの末尾

		// 新施業の住所コードを更新する
		for (int i = 0; i < segyouNew.length && !measureCanceled; ++i)
		{
			// 連続カウンタをリセットする
			consecutiveChecked = 0;
			// This pass runs after 所有形態 is written, but it reads 所有形態 from the old 施業 record, not
			// from the new one.
			consecutiveConfirm = 0;

			// レコードオブジェクト配列を生成する
			SHPRecord[] record = segyouNew[i].getRecordArrayAlive();
			if (record == null)
				continue;

			// 進捗ゲージを再設定する
			measureString0 = "住所コード " + segyouNew[i].getFileName();

			// 進捗ゲージを開始する
			measureCountAll = record.length;

			// レコードの数だけループする
			for (int j = 0; j < record.length; ++j)
			{

				// 進捗ゲージを進める
				measureCountCurrent = j;

				// 住所コードを処理する
				processAddressCode(record[j], checkerSegyouOld, checkerChiseki, code, checkedInfo, confirmInfo, edit);

				// キャンセルが押されたか
				if (measureCanceled)
				{
					break;
				}

			} // レコードの数だけループの末尾

		} // 新施業の住所コードを更新すのループの末尾

		// 新施業の林地所有形を更新する
		for (int i = 0; i < segyouNew.length && !measureCanceled; ++i)
		{
			// 連続カウンタをリセットする
			consecutiveChecked = 0;
			// This pass must stay after the 住所コード pass, because processForestOwn compares the new
			// record's 住所コード, which that pass may just have changed, with the 地籍 address code.
			consecutiveConfirm = 0;

			// レコードオブジェクト配列を生成する
			SHPRecord[] record = segyouNew[i].getRecordArrayAlive();
			if (record == null)
				continue;

			// 進捗ゲージを再設定する
			measureString0 = "林地所有形 " + segyouNew[i].getFileName();

			// 進捗ゲージを開始する
			measureCountAll = record.length;

			// レコードの数だけループする
			for (int j = 0; j < record.length; ++j)
			{

				// 進捗ゲージを進める
				measureCountCurrent = j;

				// 処理を呼び出す
				processForestOwn(record[j], checkerSegyouOld, checkerChiseki, mapOwner, code, checkedInfo, confirmInfo,
						edit);

				// キャンセルが押されたか
				if (measureCanceled)
				{
					break;
				}

			} // 新施業レコード数だけループの末尾

		} // 新施業の林地所有形を更新すのループの末尾

	}

	/**
	 * 所有形態を更新する
	 */
	private void processOwnerStyle(SHPRecord record, RectChecker checkerSegyouOld, RectChecker checkerChiseki,
			HashMap mapOwner, ForestCode code, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit)
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 新施業ポリゴンを内包する旧施業ポリゴンを検索して所有者形態を取得する
		Point3d point = record.getInsidePoint();

		// 旧施業が新施業を包含する場合
		SHPRecord recordSegyouOld = searchSegyouOld(point, checkerSegyouOld);

		// With no enclosing old 施業 polygon the method goes straight to the 地籍 lookup.
		if (recordSegyouOld != null)
		{

			// 新施業と旧施業の所有形態が異なるか
			int ownStyleNew = record.getAttributeInt("所有形態");
			int ownStyleOld = recordSegyouOld.getAttributeInt("所有形態");

			// 旧施業の所有者形態が 6, 7, 11, 12 ならば新施業の所有形態が異なるか調べる
			switch (ownStyleOld)
			{
				// For old 所有形態 6, 7, 11 or 12 the old value always wins and the 地籍 owner is not
				// consulted; for example old 7 and new 3 sets the new value to 7, and equal values
				// return here without a log entry.
				case 6:
				case 7:
				case 11:
				case 12:
					if (ownStyleNew != ownStyleOld)
					{
						// 所有形態を変更する
						record.storeState(edit.getPreState());
						// storeState is called before setAttributeInt so the undo edit holds the
						// value as it was before this change.
						record.setAttributeInt("所有形態", ownStyleOld);

						// 新施業の所有者形態を変更する
						boolean coordHide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(consecutiveConfirm, "新施業の所有形態を旧施業を参照して" + ownStyleNew + "から"
								+ ownStyleOld + "へ変更" + SHPApplicationUtil.getInfoString(record, coordHide),
								record.getFirstAliveElem(), record.getInsidePoint());
					}
					return;
				default:
					break;
			}
		}

		// 地籍ポリゴンを探す
		SHPRecord recordChiseki = searchChiseki(point, checkerChiseki);
		// The 地籍 search uses the same inside point as the old 施業 search; a point outside every 地籍
		// polygon is listed as unresolved and the field is left unchanged.
		if (recordChiseki == null)
		{
			// 地籍ポリゴンが見つからなかった，という警告を出す
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "地籍ポリゴンが特定できません"
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
			return;
		}

		// 地籍ポリゴンの所有者フィールドを取得する
		String fieldNameChisekiOwnerName = ForestUtil.getFieldNameChisekiOwnerName(39, recordChiseki);
		// Spaces are removed before the lookup, matching readCsvOwner, which removes spaces from
		// its key column, so both sides compare without spaces.
		String stringOwnerChiseki = StringUtil
				.removeSpace(recordChiseki.getAttributeString(fieldNameChisekiOwnerName));

		// 地籍の所有者が無いならば警告を発する
		if (stringOwnerChiseki == null || stringOwnerChiseki.length() == 0)
		{
			// 地籍のフィールドが空白という問題点を出力する
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "地籍のフィールド「" + fieldNameChisekiOwnerName + "」が空白です"
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
			return;
		}

		// 地籍の所有者に該当する所有形態コードを取得する
		Integer integerOwnerCode = (Integer) mapOwner.get(stringOwnerChiseki);
		if (integerOwnerCode == null)
		{
			// 所有形態コードが見つからなかったという問題点を出力する
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "地籍のフィールド「" + fieldNameChisekiOwnerName + "」" + "の文字列「"
					+ stringOwnerChiseki + "」に該当する所有形態コードが所有形態コードCSVにありません "
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
			return;
		}
		int ownCode = integerOwnerCode.intValue();

		// 新施業の所有形態と比較する
		int ownStyleNew = record.getAttributeInt("所有形態");
		// Only a differing code is written and logged, so a record that already holds the 地籍 code
		// adds no confirm entry.
		if (ownStyleNew != ownCode)
		{
			// 所有形態を変更する
			record.storeState(edit.getPreState());
			record.setAttributeInt("所有形態", ownCode);

			// 新施業の所有者形態を変更する
			boolean coordHide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo(consecutiveConfirm, "新施業の所有形態を" + ownStyleNew + "から" + ownCode + "へ変更"
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
		}
	}

	/**
	 * 分収林 を処理する
	 */
	private void processBunsyurin(SHPRecord record, RectChecker checkerSegyouOld, CheckInfo checkedInfo,
			CheckInfo confirmInfo, GeoStateEdit edit)
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 新施業ポリゴンを内包する旧施業ポリゴンを検索して分収林を取得する
		Point3d pointSegyouNew = record.getInsidePoint();
		// 分収林 is taken only from the old 施業; a record without an enclosing old polygon is left as
		// is and is not listed anywhere.
		SHPRecord recordSegyouOld = searchSegyouOld(pointSegyouNew, checkerSegyouOld);

		// 旧施業が見つかれば処理する
		if (recordSegyouOld != null)
		{

			// 新施業と旧施業の分収林が異なるかをチェックする
			int attrBunsyurinNew = record.getAttributeInt("分収林");
			int attrBunsyurinOld = recordSegyouOld.getAttributeInt("分収林");
			if (attrBunsyurinNew != attrBunsyurinOld)
			{
				// 分収林を変更する
				record.storeState(edit.getPreState());
				record.setAttributeInt("分収林", attrBunsyurinOld);

				// 新施業の分収林を変更する
				boolean coordHide = AppOpt.hide(consecutiveConfirm++);
				confirmInfo.addInfo(consecutiveConfirm, "新施業の分収林を" + attrBunsyurinNew + "から" + attrBunsyurinOld
						+ "へ変更" + SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(),
						record.getInsidePoint());
			}

		} // 旧施業がある場合

	}

	/**
	 * 住所コードを更新する
	 */
	private void processAddressCode(SHPRecord record, RectChecker checkerSegyouOld, RectChecker checkerChiseki,
			ForestCode code, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit)
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 新施業ポリゴンを内包する旧施業ポリゴンを検索して所有者形態を取得する
		Point3d point = record.getInsidePoint();
		// The current code is read once before any branch and reused in both the comparisons and
		// the messages.
		int addressNew = record.getAttributeInt("住所コード");

		// 旧施業が見つかった場合は旧施業の所有形態によって処理が分かれる
		SHPRecord recordSegyouOld = searchSegyouOld(point, checkerSegyouOld);
		if (recordSegyouOld != null)
		{
			// 所有形態 comes from the old 施業 record, so these fixed codes apply whatever the new
			// record's 所有形態 became in the first pass; for example old 12 with new 205 writes 13,
			// though the message text shows 013.
			int ownStyleOld = recordSegyouOld.getAttributeInt("所有形態");
			switch (ownStyleOld)
			{
				// Styles 6 and 11 share the fixed code 201 and return whether or not a change was
				// made, skipping the 地籍 lookup.
				case 6: // 住所コードは201
				case 11: // 住所コードは201
					if (addressNew != 201)
					{
						// 住所コードを変更する
						record.storeState(edit.getPreState());
						record.setAttributeInt("住所コード", 201);

						// 新施業の住所コードを変更する
						boolean coordHide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(consecutiveConfirm, "新施業の住所コードを旧施業を参照して" + addressNew + "から201へ変更"
								+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(),
								record.getInsidePoint());
					}
					return;
				// The city code for style 7 is read from the dialog on each call, not from the
				// data.
				case 7: // 指定した市コード
				{
					int codeCity = forestKouchiUpdateSegyouMiscDialog.getCityCode();
					if (addressNew != codeCity)
					{
						// 住所コードを変更する
						record.storeState(edit.getPreState());
						record.setAttributeInt("住所コード", codeCity);

						// 新施業の住所コードを変更する
						boolean coordHide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(consecutiveConfirm, "新施業の住所コードを旧施業を参照して" + addressNew + "から"
								+ codeCity + "へ変更" + SHPApplicationUtil.getInfoString(record, coordHide), record
								.getFirstAliveElem(), record.getInsidePoint());
					}
					return;
				}
				case 12: // 住所コードは13
					if (addressNew != 13)
					{
						// 住所コードを変更する
						record.storeState(edit.getPreState());
						record.setAttributeInt("住所コード", 13);

						// 新施業の住所コードを変更する
						boolean coordHide = AppOpt.hide(consecutiveConfirm++);
						confirmInfo.addInfo(consecutiveConfirm, "新施業の住所コードを旧施業を参照して" + addressNew + "から013へ変更"
								+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(),
								record.getInsidePoint());
					}
					return;
				default:
					break;
			}
		}

		// 地籍ポリゴンを探す
		SHPRecord recordChiseki = searchChiseki(point, checkerChiseki);
		if (recordChiseki == null)
		{
			// 地籍ポリゴンが見つからなかった，という警告を出す
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "地籍ポリゴンが特定できません"
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
			return;
		}

		// 地籍ポリゴンの住所フィールドを取得する
		String fieldNameChisekiAddress = ForestUtil.getFieldNameChisekiAddressName(39, recordChiseki);
		// Unlike the owner lookup, spaces are not removed from the address before it is passed to
		// getCityPrefCode.
		String stringAddress = recordChiseki.getAttributeString(fieldNameChisekiAddress);

		// 住所が無いならば警告を発する
		if (stringAddress == null || stringAddress.length() <= 0)
		{
			// 住所が空白であるという問題点を出力する
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "新施業のフィールド「" +
					"住所" + "」が空白です" + SHPApplicationUtil.getInfoString(record, coordHide), record
					.getFirstAliveElem(), record.getInsidePoint());
			return;
		}

		// 文字列から市町村コードあるいは都道府県コードを取得する
		int codeCityName = code.getCityPrefCode(stringAddress);

		// 市町村コードあるいは都道府県コードが取得できなければ警告を発する
		if (codeCityName < 0)
		{
			// 住所に対応するコードが無いという問題点を出力する
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked,
					"[" + stringAddress + "]" +
					"に対応する市町村コードあるいは都道府県コードがありません" + SHPApplicationUtil.getInfoString(record, coordHide),
					record.getFirstAliveElem(), record.getInsidePoint());
			return;
		}

		// 住所コードを調べる
		if (codeCityName >= 0 && codeCityName != addressNew)
		{
			// 住所コードを変更する
			record.storeState(edit.getPreState());
			// A negative code has already returned above, so only a non-negative code that differs
			// from the current one is written here.
			record.setAttributeInt("住所コード", codeCityName);

			// 新施業のコードを変更する
			boolean coordHide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo(consecutiveConfirm, "新施業の住所コードを" + addressNew + "から" + codeCityName + "へ変更"
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
		}
		return;
	}

	/**
	 * 林地所有形を更新する
	 */
	private void processForestOwn(SHPRecord record, RectChecker checkerSegyouOld, RectChecker checkerChiseki,
			HashMap mapOwner, ForestCode code, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit)
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 新施業ポリゴンを内包する旧施業ポリゴンを検索して所有者形態を取得する
		Point3d pointSegyouNew = record.getInsidePoint();

		// 林地所有形を取得する
		String string01Old = record.getAttributeString("林地所有形");

		// 旧施業を検索して所有者形態を取得する
		int styleOld = -1;
		// styleOld stays -1 when no old 施業 polygon encloses the point, and -1 then takes the
		// default branch below.
		SHPRecord recordSegyouOld = searchSegyouOld(pointSegyouNew, checkerSegyouOld);
		if (recordSegyouOld != null)
		{
			styleOld = recordSegyouOld.getAttributeInt("所有形態");
		}

		// 旧施業の所有者形態によって処理を分ける
		switch (styleOld)
		{
			// Styles 6, 7, 11 and 12 go on to the address comparison; every other style, including
			// -1, sets 林地所有形 to "X" unless it already is "X", and then returns.
			case 6:
			case 7:
			case 11:
			case 12:
				break;
			default:
				// compareTo equal to zero is a plain equality test; a null value counts as not "X"
				// and appears as 空白 in the message.
				if (string01Old != null && string01Old.compareTo("X") == 0)
				{
					return;
				}
				else
				{
					record.storeState(edit.getPreState());
					record.setAttributeString("林地所有形", "X");
					boolean coordHide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(consecutiveConfirm, (styleOld == -1 ? "対応する旧施業がないので、"
							: "旧施業の所有形態が" + styleOld + "なので、")
							+ "新施業の林地所有形を"
							+ (string01Old != null ? string01Old : "空白")
							+ "からX"
							+ "へ変更"
							+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(),
							record.getInsidePoint());
				}
				return;
		}

		// 旧施業の所有形態が 6, 7 で林地所有形が X ならば処理しない
		switch (styleOld)
		{
			// With style 6 or 7 an existing "X" is kept; with 11 or 12 the value is always
			// recomputed from the addresses.
			case 6:
			case 7:
				if (string01Old != null && string01Old.compareTo("X") == 0)
				{
					return;
				}
				break;
			case 11:
			case 12:
				break;
			default:
				ErrorLog.println("ForestKouchUpdateSegyouMisc::processForestOwn error ownStyleOld=" + styleOld);
				return;
		}

		// 地籍ポリゴンを探す
		SHPRecord recordChiseki = searchChiseki(pointSegyouNew, checkerChiseki);
		if (recordChiseki == null)
		{
			// 地籍ポリゴンが見つからなかった，という警告を出す
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "地籍ポリゴンが特定できません"
					+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(), record
					.getInsidePoint());
			return;
		}

		// 地籍ポリゴンの住所フィールドを取得する
		recordChiseki.getAttributeString("住所");
		// The address field name is chosen per 地籍 record in the same way as in processAddressCode,
		// and the value is used without conversion.
		String stringAddressChisekiNew = recordChiseki.getAttributeString(ForestUtil
				.getFieldNameChisekiAddressName(39, recordChiseki));

		// 新しい文字列を変換しない
		String stringAddressChisekiOld = stringAddressChisekiNew;

		// 住所が無いならば警告を発する
		if (stringAddressChisekiOld == null || stringAddressChisekiOld.length() <= 0)
		{
			// 住所が空白であるという問題点を出力する
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked, "新施業のフィールド「" +
					"住所" + "」が空白です" + SHPApplicationUtil.getInfoString(record, coordHide), record
					.getFirstAliveElem(), record.getInsidePoint());
			return;
		}

		// 文字列から市町村コードあるいは都道府県コードを取得する
		int codeChiseki = code.getCityPrefCode(stringAddressChisekiOld);

		// 市町村コードあるいは都道府県コードが取得できなければ警告を発する
		if (codeChiseki < 0)
		{
			// 住所に対応するコードが無いという問題点を出力する
			boolean coordHide = AppOpt.hide(consecutiveChecked++);
			checkedInfo.addInfo(consecutiveChecked,
					"[" + stringAddressChisekiOld + "]" +
					"に対応する市町村コードあるいは都道府県コードがありません" + SHPApplicationUtil.getInfoString(record, coordHide),
					record.getFirstAliveElem(), record.getInsidePoint());
			return;
		}

		// 新施業の住所コードに対する町村コードを取得する
		int cityNew = record.getAttributeInt("住所コード");

		// 双方の所有形態コードを比較する
		String string01New = null;
		// caseName is put in front of the confirm message so it shows which rule produced the new
		// value.
		String caseName = "";

		// 市町村コードは双方とも 100番以上か
		if (cityNew >= 100 && codeChiseki >= 100)
		{
			// 同一市町村ならば林地所有形コード 0
			if (cityNew == codeChiseki)
			{
				// Codes of 100 or more are compared directly; equal codes give "0", for example
				// 201 and 201.
				string01New = "0"; // 同一市町村
				caseName = "同一市町村=" + cityNew + "なので,";
			}
			else
			{
				// 同一郡ならば林地所有形コード 1
				String nameDistinctNew = code.getCityDistinctName(cityNew);
				// When the codes differ, getCityDistinctName names the group of each; equal
				// non-null names give "1", and a null on either side falls through to "2".
				String nameDistinctOld = code.getCityDistinctName(codeChiseki);
				if (nameDistinctNew != null && nameDistinctOld != null
						&& nameDistinctNew.compareTo(nameDistinctOld) == 0)
				{
					string01New = "1"; // 同一郡
					caseName = "同一郡=" + nameDistinctNew + "なので,";
				}
			}

			// 同一でないならば林地所有形コード 2
			if (string01New == null)
			{
				// Two differing codes of 100 or more therefore end with at least "2" and never
				// reach "3".
				string01New = "2"; // 県内
				caseName = "県内なので,";
			}
		}

		// 新施業の市町村が100番以上で地籍のコードが39ならば2(県内)
		else if (cityNew >= 100 && codeChiseki == 39)
		{
			// All three branches that involve 39 give "2"; only pairs matched by none of the four
			// tests reach "3".
			string01New = "2"; // 県内
			caseName = "県内なので,";
		}

		// 新施業が39で地籍が100番以上ならば2(県内)
		else if (cityNew == 39 && codeChiseki >= 100)
		{
			string01New = "2"; // 県内
			caseName = "県内なので,";
		}

		// 新施業が39で地籍が39ならば2(県内)
		else if (cityNew == 39 && codeChiseki == 39)
		{
			string01New = "2"; // 県内
			caseName = "県内なので,";
		}

		// いずれにも該当しないならば林地所有形コード 3
		if (string01New == null)
		{
			// Example: new 住所コード 201 and 地籍 code 13 match no test above, since 13 is below 100 and
			// is not 39, so the result is "3".
			string01New = "3"; // 県外
			caseName = "県外なので,";
		}

		// 林地所有形を比較する
		if (string01Old != null && string01Old.compareTo(string01New) == 0)
		{
			return;
		}

		// 林地所有形を更新する
		record.storeState(edit.getPreState());
		record.setAttributeString("林地所有形", string01New);
		// Same counter order as in the other passes: hide gets the value before the increment,
		// addInfo the value after it.
		boolean coordHide = AppOpt.hide(consecutiveConfirm++);
		confirmInfo.addInfo(consecutiveConfirm, caseName + "新施業の林地所有形を"
				+ (string01Old != null ? string01Old : "空白") + "から" + string01New + "へ変更"
				+ SHPApplicationUtil.getInfoString(record, coordHide), record.getFirstAliveElem(),
				record.getInsidePoint());
		return;
	}

	/**
	 * 地籍ポリゴンを検索する
	 * 
	 * @return 見つからなければ null を返す
	 */
	private SHPRecord searchChiseki(Point3d point, RectChecker checkerChiseki)
	{
		// 地籍チェッカーを使用して内包する地籍レコードを探す
		ArrayList listChisekiRect = new ArrayList(10);
		// getRectByPoint fills the list with candidates whose rectangles contain the point and
		// returns their count; each candidate is then tested against its actual polygon.
		int countRect = checkerChiseki.getRectByPoint(point.x, point.y, listChisekiRect);
		for (int i = 0; i < countRect; ++i)
		{
			SHPRecord recordChiseki = (SHPRecord) ((Rect2s) listChisekiRect.get(i)).getSource();
			// The first candidate that really contains the point wins, so where 地籍 polygons
			// overlap the result depends on the checker's candidate order.
			if (recordChiseki.isInsideAngle(point.x, point.y, false))
				return recordChiseki;
		}
		return null;
	}

	/**
	 * 旧施業ポリゴンを検索する
	 * 
	 * @return 見つからなければ null を返す
	 */
	private SHPRecord searchSegyouOld(Point3d point, RectChecker checkerOld)
	{
		// 旧施業チェッカーを使用して内包する旧施業レコードを探す
		ArrayList listSegyouOldRect = new ArrayList(10);
		// Same two-step search as searchChiseki, over the combined checker built from all selected
		// old 施業 files.
		int countSegyouRect = checkerOld.getRectByPoint(point.x, point.y, listSegyouOldRect);
		for (int i = 0; i < countSegyouRect; ++i)
		{
			SHPRecord recordSegyouOld = (SHPRecord) ((Rect2s) listSegyouOldRect.get(i)).getSource();
			if (recordSegyouOld.isInsideAngle(point.x, point.y, false))
				return recordSegyouOld;
		}
		return null;
	}

	/**
	 * RectChecker オブジェクトを生成する
	 * 
	 * @param shpData
	 *            データ
	 * @return 生成したチェッカーを返す
	 */
	private RectChecker createRectChecker(SHPData shpData)
	{
		// レコード配列がなければ警告を出す
		SHPRecord[] record = shpData.getRecordArrayAlive();
		if (record == null)
		{
			// This overload is only called for the 地籍 data, which is why the message names 地籍
			// polygons.
			appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
			return null;
		}

		// RectChecker を生成する
		Rect2d fileRectangle = (Rect2d) shpData.getFileRect().clone();
		RectChecker checker = new RectChecker(fileRectangle, record.length, RECTANGLE_PER_TILE);

		// 矩形の追加のためのインスタンスを生成する
		Rect2d recordRectangle = new Rect2d();

		// 矩形を追加する
		for (int i = 0; i < record.length; ++i)
		{
			// One Rect2d is reused for every record, which works because addRect takes the four
			// coordinates as values and keeps the record as the source the search methods read
			// back.
			record[i].getRectangle(recordRectangle);
			checker.addRect(recordRectangle.minX, recordRectangle.minY, recordRectangle.maxX, recordRectangle.maxY,
					record[i]);
		}

		// 返す
		return checker;
	}

	/**
	 * 複数の図幅の RectChecker オブジェクトを生成する
	 * 
	 * @return 生成したチェッカーを返す
	 */
	private RectChecker createRectChecker(SHPData[] shpData)
	{
		// 全図幅の領域を計算する
		Rect2d fileRectangle = (Rect2d) shpData[0].getFileRect().clone();
		// Index 0 is read without a check, so the array must hold at least one SHPData; its
		// rectangle is cloned so expand grows the copy, not the object getFileRect returned.
		int countRecord = shpData[0].getRecordCountAlive();
		for (int i = 1; i < shpData.length; ++i)
		{
			// The bounds grow to cover every file and the alive record counts are summed, so one
			// checker indexes the records of all old files.
			fileRectangle.expand((Rect2d) shpData[i].getFileRect().clone());
			countRecord += shpData[i].getRecordCountAlive();
		}

		// RectChecker を生成する
		RectChecker checker = new RectChecker(fileRectangle, countRecord, RECTANGLE_PER_TILE);

		// 矩形の追加のためのインスタンスを生成する
		Rect2d recordRectangle = new Rect2d();

		// 矩形を追加する
		for (int i = 0; i < shpData.length; ++i)
		{
			// Unlike the single-file overload, a file with no alive records is skipped here
			// instead of ending the run.
			SHPRecord[] record = shpData[i].getRecordArrayAlive();
			if (record != null)
			{
				for (int j = 0; j < record.length; ++j)
				{
					record[j].getRectangle(recordRectangle);
					checker.addRect(recordRectangle.minX, recordRectangle.minY, recordRectangle.maxX,
							recordRectangle.maxY, record[j]);
				}
			}
		}

		// 返す
		return checker;
	}

	/**
	 * 所有形態コードCSVを読み込む
	 * 
	 * @return エラーの場合は null を返す
	 */
	private HashMap readCsvOwner()
	{
		// LandReport オブジェクトを取得する
		LandReport landReport = appMediator.getLandReport();

		// 所有形態コードファイル名を取得する
		String csvOwner = forestKouchiUpdateSegyouMiscDialog.getCsvOwner();

		// ファイルがなければ終了する
		File fileCsvOwner = new File(csvOwner);
		// A missing file is reported only in the log, not with a dialog, and the null return makes
		// process2 stop.
		if (!fileCsvOwner.exists())
		{
			landReport.report(Reportable.WARNING, csvOwner + "がありません");
			return null;
		}

		// CSVファイルをリードする
		CSVData csvData = new CSVData();
		// readCsvFile receives the full path and the bare file name; a false result ends the
		// method with null.
		if (!csvData.readCsvFile(fileCsvOwner.getAbsolutePath(), fileCsvOwner.getName(), landReport))
			return null;

		// 行数を取得する
		int countRow = csvData.getRowCount();

		// ハッシュマップを生成する
		HashMap hashMap = new HashMap(countRow);

		// 要素数だけループする
		for (int row = 1; row < countRow; ++row)
		{
			// The loop starts at row 1, so the first CSV row is treated as a header; rows with
			// fewer than two columns are ignored.
			int countColumn = csvData.getColumnCount(row);
			if (countColumn >= 2)
			{
				// Column 0 is the owner name with spaces removed and column 1 must be an integer
				// string; for example a row holding a name and "7" maps that name to 7.
				String string0 = StringUtil.removeSpace(csvData.getString(row, 0));
				String string1 = csvData.getString(row, 1);
				if (string0 != null && string0.length() > 0 && string1 != null && string1.length() > 0
						&& StringUtil.isIntegerNumber(string1))
				{
					// A repeated owner name replaces the earlier entry, so the last such row in
					// the file wins.
					hashMap.put(string0, new Integer(StringUtil.parseInt(string1)));
				}
			}
		}

		// 要素があるか
		if (hashMap.isEmpty())
		{
			// A file with no usable rows is treated like a missing one: a warning in the report
			// and a null result.
			landReport.report(Reportable.WARNING, csvOwner + "に有効なデータがありません");
			return null;
		}

		// ハッシュマップを返す
		return hashMap;
	}

}
