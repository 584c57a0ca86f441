/*
 * Runs a background check that, for each live new forestry-practice polygon, finds the old
 * practice polygon containing its inside point and flags cases where none is found or where that
 * polygon's [施業枝番] parses to a nonzero number. actionPerformed checks the loaded shapefiles, reads
 * the user's choices from a reused dialog and checks the required fields, then spawn starts a
 * thread running process0. process0 wraps process1, which handles reporting, undo history and
 * result popups around process2. process2 builds rectangle indexes for the old practice and
 * cadastral data, then hands off to process3 and process4 for the per-record work. The instance
 * shares the dialog field, two consecutive-warning counters reset per file, and the inherited
 * measure fields used for progress and cancellation.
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
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 新施業データ更新4
 * 新施業ポリゴンに対応する旧施業ポリゴンの[施業枝番]を判定する
 */
public class ForestKouchiUpdateSegyouMisc4Action extends MeasurableAction {

	// メニュー名称
	static final String MENU_NAME = "新施業データ更新4";
	// 矩形検索する1タイル中の平均個数（ポリゴン配置の密度）
	private static final int RECTANGLE_PER_TILE = 30;

	// メインへの橋渡し
	private AppMediator appMediator;
	// ダイアログ
	private ForestKouchiUpdateSegyouMisc4Dialog forestKouchiUpdateSegyouMisc4Dialog;
 
	// 連続チェック件数のカウンタ
	private int consecutiveChecked;
	// 連続確認件数のカウンタ
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 * @param appMediator メインへの橋渡し
	 */
	public ForestKouchiUpdateSegyouMisc4Action(AppMediator appMediator) {
		// メニュー名称
		super(MENU_NAME + "...");

		// The mediator is the only route to loaded data, dialogs, reports and drawing, so every
		// later step depends on it.
		this.appMediator = appMediator;
	}

	/**
	 * アクション
	 * @param e イベント
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// 測定初期化
		super.measureInitialize();

		// シェープデータ配列を取得
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		//  nullの場合
		if(shpDataArray == null) {
			// getShpDataArray(false) returning null means nothing is loaded, so the run stops
			// before any dialog appears.
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			// Nothing has been changed yet, so returning here needs no cleanup.
			return;
		}

		// ２つ未満の場合
		if(shpDataArray.length < 2) {
			// The new and old practice data must come from separate files, so for example a single
			// loaded shapefile stops the run here.
			appMediator.showWarningDialog(MENU_NAME, "新施業と旧施業のシェープファイルが必要です");
			return;
		}

		// ファイル名の配列を準備
		String fileNameArray[] = new String[shpDataArray.length];
		// ファイル名の配列を設定
		for(int i=0; i<shpDataArray.length; ++i) {
			// Names are kept in load order, so the indexes the dialog returns later address
			// shpDataArray directly.
			fileNameArray[i] = shpDataArray[i].getFileName();
		}

		// ポップアップレポートがある場合はクローズ
		appMediator.popReportPanel();
		
		// フレーム取得
		LandFrame frame = appMediator.getLandFrame();

		// ダイアログ
		if(forestKouchiUpdateSegyouMisc4Dialog == null) {
			// The dialog is built only on the first run and then kept in the field, which process3
			// also reads after the dialog closes.
			forestKouchiUpdateSegyouMisc4Dialog = new ForestKouchiUpdateSegyouMisc4Dialog(MENU_NAME, appMediator, frame);
			// initialize is called on both branches because the set of loaded files can change
			// between runs.
			forestKouchiUpdateSegyouMisc4Dialog.initialize(fileNameArray);
			forestKouchiUpdateSegyouMisc4Dialog.pack();
			// Centering happens only at creation, so on reuse the dialog keeps wherever it was
			// last placed.
			forestKouchiUpdateSegyouMisc4Dialog.setLocationToCenter(frame);
		} else {
			// Refreshes the file lists of the kept dialog with the files loaded now.
			forestKouchiUpdateSegyouMisc4Dialog.initialize(fileNameArray);
		}
		// ダイアログを表示
		forestKouchiUpdateSegyouMisc4Dialog.show();

		// キャンセルの場合は処理しない
		if(forestKouchiUpdateSegyouMisc4Dialog.isOK() == false) {
			// A dialog closed without OK ends the action before any thread starts or any data
			// changes.
			return;
		}

		// 配列のうち新施業シェープのインデクスの配列を取得
		int indexSegyouNewArray[] = forestKouchiUpdateSegyouMisc4Dialog.getIndexSegyouNew();
		// 新施業シェープデータの配列を準備
		SHPData shpDataSegyouNewArray[] = new SHPData[indexSegyouNewArray.length];
		// 配列に格納
		for(int i=0; i<indexSegyouNewArray.length; ++i) {
			// 添え字から新施業シェープデータを取得
			shpDataSegyouNewArray[i] = shpDataArray[indexSegyouNewArray[i]];
		}

		// 配列のうち旧施業シェープのインデクスの配列を取得
		int indexSegyouOldArray[] = forestKouchiUpdateSegyouMisc4Dialog.getIndexSegyouOld();
		// 旧施業シェープデータの配列を準備
		SHPData shpDataSegyouOldArray[] = new SHPData[indexSegyouOldArray.length];
		// 配列に格納
		for(int i=0; i<indexSegyouOldArray.length; ++i) {
			// 添え字から旧施業シェープデータを取得
			shpDataSegyouOldArray[i] = shpDataArray[indexSegyouOldArray[i]];
		}

		// 配列のうち地籍のインデクスを取得
		int indexChiseki = forestKouchiUpdateSegyouMisc4Dialog.getIndexChiseki();
		// 地籍
		SHPData shpDataChiseki = shpDataArray[indexChiseki];

		// 新施業ポリゴンの属性値の存在をチェック
		for(int i=0; i<shpDataSegyouNewArray.length; ++i) {
			// [地籍_親番]があるか
			if(shpDataSegyouNewArray[i].getDbfData().hasFieldName("地籍_親番") == false) {
				// Fields are checked before the thread starts, so a missing field stops the whole
				// run at the first file lacking it.
				appMediator.showWarningDialog(MENU_NAME, shpDataSegyouNewArray[i].getFileName() + "にはフィールド[地籍_親番]がありません");
				// Files earlier in the array already passed this check, but nothing has been
				// processed for them yet.
				return;
			}
			// [地籍_枝番]があるか
			if(shpDataSegyouNewArray[i].getDbfData().hasFieldName("地籍_枝番") == false) {
				// Same check as above for the branch-number field of the new practice files.
				appMediator.showWarningDialog(MENU_NAME, shpDataSegyouNewArray[i].getFileName() + "にはフィールド[地籍_枝番]がありません");
				// Returning here leaves results, history and cursor untouched.
				return;
			}
		}

		// 旧施業ポリゴンの属性値の存在をチェック
		for(int i=0; i<shpDataSegyouOldArray.length; ++i) {
			// [地籍_親番]があるか
			if(shpDataSegyouOldArray[i].getDbfData().hasFieldName("地籍_親番") == false) {
				// The old practice files must hold the same two cadastral fields, even though
				// process4 reads only [施業枝番] from old records.
				appMediator.showWarningDialog(MENU_NAME, shpDataSegyouOldArray[i].getFileName() + "にはフィールド[地籍_親番]がありません");
				// As with the new files, the first failing old file ends the run.
				return;
			}
			// [地籍_枝番]があるか
			if(shpDataSegyouOldArray[i].getDbfData().hasFieldName("地籍_枝番") == false) {
				// Last field check; passing all of them lets spawn go ahead.
				appMediator.showWarningDialog(MENU_NAME, shpDataSegyouOldArray[i].getFileName() + "にはフィールド[地籍_枝番]がありません");
				// Returning here leaves results, history and cursor untouched.
				return;
			}
		}

		// メッセージをステータスバーに表示
		appMediator.messageToStatusbar(null);

		// 判定処理（スレッドを派生させる）
		spawn(shpDataSegyouNewArray, shpDataSegyouOldArray, shpDataChiseki);
	}

	/**
	 * 別スレッドで実処理を開始
	 * @param shpDataSegyouNewArray 新施業データ
	 * @param shpDataSegyouOldArray 旧施業データ
	 * @param shpDataChiseki 地籍データ
	 */
	private void spawn(final SHPData[] shpDataSegyouNewArray, final SHPData[] shpDataSegyouOldArray, final SHPData shpDataChiseki) {
		// 引数付きRunnableを準備
	    final Runnable r = new Runnable() {
	        // The anonymous Runnable captures the three final arguments, so the check runs off the
	        // event thread while the progress monitor is shown.
	        @Override
	        public void run() {
		        // 実処理を行う
	        	process0(shpDataSegyouNewArray, shpDataSegyouOldArray, shpDataChiseki);
	        }
	    };
	    // 別スレッドを派生させる
	    (new Thread(r)).start();
	}

	/**
	 * 実処理
	 * @param shpDataSegyouNewArray 新施業データ
	 * @param shpDataSegyouOldArray 旧施業データ
	 * @param shpDataChiseki 地籍データ
	 */
	private void process0(SHPData[] shpDataSegyouNewArray, SHPData[] shpDataSegyouOldArray, SHPData shpDataChiseki) {
		// フレーム取得
		LandFrame frame = appMediator.getLandFrame();
		// カーソル退避
		Cursor saved = frame.getCursor();
		// 待ちカーソルに変更
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// 進捗ダイアログを取得
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		// 進捗ダイアログを表示
		monitor.spawn(appMediator.getLandFrame());

		// The try covers only process1, and the finally block always restores the cursor and sets
		// measureProcessDone, even after an error.
		try {
			// All reporting, checking and history handling happen inside this call.
			process1(shpDataSegyouNewArray, shpDataSegyouOldArray, shpDataChiseki);
		}
		// メモリ不足
		catch(OutOfMemoryError e) {
			// スタックトレース出力
			e.printStackTrace();
			// ガベージコレクション実行
			System.gc();

			// レポートを取得
			LandReport report = appMediator.getLandReport();
			// After an out-of-memory error the run stops, and a warning plus a separator are
			// written to the report instead of results.
			report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			// The separator closes the report block, just as a normal run ends with a separator.
			report.report(Reportable.SEPARATOR, null);
			// 警告ダイアログを表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// カーソル復帰
			frame.setCursor(saved);
			// 処理終了をセット
			measureProcessDone = true;
		}
	}

	/**
	 * 実処理１
	 * @param shpDataSegyouNewArray 新施業データ
	 * @param shpDataSegyouOldArray 旧施業データ
	 * @param shpDataChiseki 地籍データ
	 */
	private void process1(SHPData[] shpDataSegyouNewArray, SHPData[] shpDataSegyouOldArray, SHPData shpDataChiseki) {
		// 測定用クラス
		Performance perform = new Performance();

		// レポートを取得
		LandReport report = appMediator.getLandReport();
		// 新施業データ更新4
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		// メッセージをステータスバーに表示
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// チェック結果のメッセージクラスを準備（上限個数）
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		
		// 確認用のメッセージクラスを準備（上限個数）
		CheckInfo checkInfoOutSHP = new CheckInfo(1000);

		// 下地移動を取得
		Vector3d move = appMediator.getOffsetVector();
		// 履歴情報を作成
		GeoStateInfo stateInfo = new GeoStateInfo(move);
		// 履歴を作成
		GeoStateEdit edit = new GeoStateEdit(stateInfo, MENU_NAME);

		// 実処理２
		process2(shpDataSegyouNewArray, shpDataSegyouOldArray, shpDataChiseki, checkInfoChecked, checkInfoOutSHP, edit);

		// キャンセルされた場合
		if(measureCanceled) {
			// A cancelled run does not publish its check lists, but the history below is still
			// ended and added to undo if it is not empty.
			report.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		// キャンセルされなかった場合
		else {
			// ２値判定は行わないのでnull
			appMediator.setCheckInfoChecked2(null);
			// １値判定
			appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
			// 確認判定
			appMediator.setCheckInfoConfirm(checkInfoOutSHP);
	
			// １値判定のポップアップを表示する
			if(checkInfoChecked.size() > 0) {
				// 座標リストを１値判定に設定
				appMediator.popCoordListPanelChecked1();
			}
			// 確認判定のポップアップを表示する
			else if(checkInfoOutSHP.size() > 0) {
				// 座標リストを確認リストに設定
				appMediator.popCoordListPanelConfirm();
			}
		}

		// 履歴を終了
		edit.end();
		// 空でない場合
		if(edit.isEmpty() == false) {
			// アンドゥバッファに追加
			appMediator.addUndoableEdit(edit, false);
			
			// 選択時情報の更新
			appMediator.getSelectManager().updateInfo();
			// 描画
			appMediator.draw2D();
			// シェープ3D描画更新
			appMediator.updateDraw();
		}

		// 測定結果表示
		perform.report(report);

		// 新施業データ更新4終了
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		// 現在メモリの表示
		report.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
		// メッセージをステータスバーに表示
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// 最後の行を表示
		appMediator.showReportLastRow();
	}

	/**
	 * 実処理２
	 * @param shpDataSegyouNewArray 新施業データ
	 * @param shpDataSegyouOldArray 旧施業データ
	 * @param shpDataChiseki 地籍データ
	 * @param checkInfoChecked チェック結果
	 * @param checkInfoOutSHP 確認結果
	 * @param edit 履歴
	 */
	private void process2(SHPData[] shpDataSegyouNewArray, SHPData[] shpDataSegyouOldArray, SHPData shpDataChiseki, CheckInfo checkInfoChecked, CheckInfo checkInfoOutSHP, GeoStateEdit edit) {
		// レポートを取得
		appMediator.getLandReport();
		
		// 旧施業矩形検索クラスの作成
		RectChecker rectCheckerSegyouOld  = createRectSegyouOld(shpDataSegyouOldArray);
		// 作成できない場合
		if(rectCheckerSegyouOld == null) {
			// When no index is returned, process1 still publishes empty check lists, so no popup
			// appears.
			return;
		}

		// 地籍矩形配置情報クラスの作成
		RectChecker rectCheckerFudenoroshi = createRectChecker(shpDataChiseki);
		// 作成できない場合
		if(rectCheckerFudenoroshi == null) {
			// A null here means the cadastral file gave no live record array, so no new record is
			// examined.
			return;
		}

		// 実処理３
		process3(shpDataSegyouNewArray, rectCheckerSegyouOld, rectCheckerFudenoroshi, checkInfoChecked, checkInfoOutSHP, edit);
	}

	/**
	 * 実処理３
	 * @param shpDataSegyouNewArray 新施業データ
	 * @param rectCheckerSegyouOld 旧施業データ
	 * @param rectCheckerFudenoroshi 地籍データ
	 * @param checkInfoOutSHP チェック結果
	 * @param checkInfoOutFude 確認結果
	 * @param edit 履歴
	 */
	private void process3(SHPData[] shpDataSegyouNewArray, RectChecker rectCheckerSegyouOld, RectChecker rectCheckerFudenoroshi, CheckInfo checkInfoOutSHP, CheckInfo checkInfoOutFude, GeoStateEdit edit) {
		// レポートを取得
		LandReport report = appMediator.getLandReport();

		// 地籍_親番の条件
		if(forestKouchiUpdateSegyouMisc4Dialog.isReferOld0()) {
			// カンマ区切りで分解
			String oyabanNewArray[] = StringUtil.parseCommaToString(forestKouchiUpdateSegyouMisc4Dialog.getReferOldCondigion0());
			// パースできない場合
			if(oyabanNewArray == null || oyabanNewArray.length == 0) {
				// エラーを通知
				appMediator.showWarningDialog(MENU_NAME, "地籍_親番の条件が不明です");
				// An empty or unparsable condition stops before any record is read, and process1
				// then publishes empty lists.
				return;
			}
	
			// 親番の条件を出力
			for(int i=0; i<oyabanNewArray.length; ++i) {
				// 処理経過状況表示（地籍_親番）
				report.report(Reportable.REPORT, " [地籍_親番]の条件 [" + oyabanNewArray[i] + "]");
			}

			// 全ての新施業シェープファイルデータ
			for(int i=0; i<shpDataSegyouNewArray.length && !measureCanceled; ++i) {
				// 連続カウンタをクリア
				consecutiveChecked = 0;
				// Counters restart for each new practice file, and process4 passes the
				// pre-increment value to AppOpt.hide, so for a file's first warning hide(0)
				// decides detail and the warning gets number 1.
				consecutiveConfirm = 0;

				// 全レコードを配列で取得
				SHPRecord[] recordSegyouNewArray = shpDataSegyouNewArray[i].getRecordArrayAlive();
				// Files without a live record array are skipped, and the progress values keep
				// those of the previous file.
				if(recordSegyouNewArray == null) {
					// Skipping does not stop the remaining files.
					continue;
				}
	
				// 測定用：ファイル名設定
				measureString0 = shpDataSegyouNewArray[i].getFileName();
				// レコード全件
				measureCountAll = recordSegyouNewArray.length;
	
				// 全レコード
				for(int j=0; j<recordSegyouNewArray.length; ++j) {
					// 測定用：現在レコード数
					measureCountCurrent = j;
	
					// 実処理４
					process4(recordSegyouNewArray[j], rectCheckerSegyouOld, rectCheckerFudenoroshi, oyabanNewArray, checkInfoOutSHP, checkInfoOutFude, edit);
					// キャンセルされたか
					if(measureCanceled) {
						// This leaves the record loop, and the file loop stops too. process1 checks
						// measureCanceled afterwards and reports the cancellation instead of
						// passing results on.
						break;
					}
				}
			}
		}
	}

	/**
	 * 実処理４
	 * @param record 現在レコード
	 * @param rectCheckerSegyouOld 旧施業データ
	 * @param rectCheckerFudenoroshi 地籍データ
	 * @param oyabanNewArray 地籍_親番の条件
	 * @param checkInfoChecked チェック結果
	 * @param checkInfoOutFude 確認結果
	 * @param edit 履歴
	 */
	private void process4(SHPRecord record, RectChecker rectCheckerSegyouOld, RectChecker rectCheckerFudenoroshi, String oyabanNewArray[], CheckInfo checkInfoChecked, CheckInfo checkInfoOutFude, GeoStateEdit edit) {
		// レポートを取得
		appMediator.getLandReport();

		// 親番を取得
		String paramOyaban = record.getAttributeString("地籍_親番");
		// 新施業の[地籍_親番]が該当するか
		boolean isChecked = false;
		// 文字列が存在するか
		if(paramOyaban != null && paramOyaban.length() > 0) {
			// 親番の設定ループ
			for(int i=0; i<oyabanNewArray.length; ++i) {
				// 一致する場合
				if(paramOyaban.compareTo(oyabanNewArray[i]) == 0) {
					// [地籍_親番]が一致した時の情報を出力
					Chk.wrt("ForestKouchiUpdateSegyouMisc4Action:process4 match oyabanNew0=[" + paramOyaban + "]");
					// チェックフラグをオンにしてループを抜ける
					isChecked = true;
					// compareTo equal to 0 is an exact, case-sensitive match, so with the
					// condition "12,15" the value "15" matches but "015" does not, and the first
					// match is enough.
					break;
				}
			}
		}

		// 点を取得
		Point3d point = record.getInsidePoint();

		// 一致しない場合、地籍シェープ内に内包するか
		if(isChecked == false) {
			// An unmatched record inside some cadastral polygon is not checked, so only matched
			// records and records outside all cadastral polygons reach the old practice lookup.
			if(searchRecordByPoint(point, rectCheckerFudenoroshi) != null) {
				// 地籍内なのでなにもしない
				return;
			} else {
				// The diagnostic trace marks records that go on to the old practice lookup only
				// because they lie outside every cadastral polygon.
				Chk.wrt("ForestKouchiUpdateSegyouMisc4Action:process4 outside chiseki");
			}
		}

		// 旧施業データポリゴン内判定
		SHPRecord recordSegyouOld = searchRecordByPoint(point, rectCheckerSegyouOld);
		// 取れた場合
		if(recordSegyouOld != null) {
			// [施業枝番]の属性値を取得
			String attribute = recordSegyouOld.getAttributeString("施業枝番");
			// 旧施業レコードの属性値を数値に変換
			int attribute0Old = (attribute != null ? StringUtil.parseInt(attribute) : 0);
			// 0以外か
			if(attribute0Old != 0) {
				// 連続件数から非表示にするか判定
				boolean isHidden = AppOpt.hide(consecutiveChecked++);
				// 警告を追加する
				checkInfoChecked.addInfo(consecutiveChecked,
						"旧施業ポリゴンの「施業枝番」が「" + attribute + "」で、空白あるいは0以外です" +
						(isChecked ? " 新施業ポリゴンの[地籍_親番]=[" + paramOyaban + "]" : " 対応する地籍がない") +
						SHPApplicationUtil.getInfoString(record, isHidden),
						record.getFirstAliveElem(), record.getInsidePoint());
			}
		}
		// 取れない場合（エラーになる）
		else {
			// 連続件数から非表示にするか判定
			boolean isHidden = AppOpt.hide(consecutiveChecked++);
			// 警告を追加する
			checkInfoChecked.addInfo(consecutiveChecked,
					"旧施業ポリゴンが特定できません " +
					(isChecked ? " 新施業ポリゴンの[地籍_親番]=[" + paramOyaban + "]" : " 対応する地籍がない") +
					SHPApplicationUtil.getInfoString(record, isHidden),
					record.getFirstAliveElem(), record.getInsidePoint());
		}
	}

	/**
	 * 点を内包するレコードを検索
	 * @param point 点
	 * @param rectChecker 矩形配置情報クラス
	 * @return 内包するレコード（ない場合はnull）
	 */
	private SHPRecord searchRecordByPoint(Point3d point, RectChecker rectChecker) {
		// 候補矩形のリスト
		ArrayList list = new ArrayList(10);
		// 点を含む矩形を取得
		int count = rectChecker.getRectByPoint(point.x, point.y, list);
		for(int i=0; i<count; ++i) {
			// The index returns only bounding-box candidates, and each source is the SHPRecord
			// added while the index was built, so the cast holds.
			SHPRecord record = (SHPRecord)((Rect2s)list.get(i)).getSource();
			// ポリゴン内判定
			if(record.isInsideAngle(point.x, point.y, false)) {
				// The first candidate whose polygon really contains the point wins, so with
				// overlapping polygons the index's candidate order decides.
				return record;
			}
		}
		// Null is returned when no bounding box or polygon contains the point, and process4 treats
		// this as "cannot identify".
		return null;
	}

	/**
	 * 旧施業データ矩形配置情報クラスを作成
	 * @param shpDataSegyouArray 旧施業データ配列
	 * @return 旧施業データ矩形配置情報クラス
	 */
	private RectChecker createRectSegyouOld(SHPData shpDataSegyouArray[]) {
		// 最初の外接矩形をクローン（ファイル外接）
		Rect2d rect = (Rect2d)shpDataSegyouArray[0].getFileRect().clone();
		// レコード個数（生きているレコードのみ）
		int count = shpDataSegyouArray[0].getRecordCountAlive();
		// ２個目以降の外接矩形を展開
		for(int i=1; i<shpDataSegyouArray.length; ++i) {
			// 外接矩形を展開（ファイル外接）
			rect.expand((Rect2d)shpDataSegyouArray[i].getFileRect().clone());
			// レコード個数（生きているレコードのみ）
			count += shpDataSegyouArray[i].getRecordCountAlive();
		}

		// 矩形配置情報クラスを準備
		RectChecker rectChecker = new RectChecker(rect, count, RECTANGLE_PER_TILE);
		// 一時矩形
		Rect2d rectTemp = new Rect2d();

		// 旧施業データ
		for(int i=0; i<shpDataSegyouArray.length; ++i) {
			// レコードを取得
			SHPRecord[] recordArray = shpDataSegyouArray[i].getRecordArrayAlive();
			// 取得できない場合
			if(recordArray == null) {
				// The index was already sized with this file's live count from
				// getRecordCountAlive, even though no records are added for it.
				continue;
			}

			// 全レコード
			for(int j=0; j<recordArray.length; ++j) {
				// 矩形を取得
				recordArray[j].getRectangle(rectTemp);
				// 矩形配置情報クラスに追加
				rectChecker.addRect(rectTemp.minX, rectTemp.minY, rectTemp.maxX, rectTemp.maxY, recordArray[j]);
			}
		}

		// 旧施業データ配置情報を返す
		return rectChecker;
	}

	/**
	 * 地籍データ矩形配置情報クラスを作成
	 * @param shpDataAddress 地籍データ
	 * @return 地籍データ矩形配置情報クラス
	 */
	private RectChecker createRectChecker(SHPData shpDataAddress) {
		// 最初の外接矩形をクローン（ファイル外接）
		Rect2d rect = (Rect2d)shpDataAddress.getFileRect().clone();
		// レコード個数（生きているレコードのみ）
		int count = shpDataAddress.getRecordCountAlive();

		// 矩形配置情報クラスを準備
		RectChecker rectChecker = new RectChecker(rect, count, RECTANGLE_PER_TILE);
		// 一時矩形
		Rect2d rectTemp = new Rect2d();

		// 全レコードを取得
		SHPRecord[] recordAddressArray = shpDataAddress.getRecordArrayAlive();
		// 取得できない場合
		if(recordAddressArray == null) {
			// The index built above is dropped, and process2 stops because no cadastral lookup is
			// possible.
			return null;
		}

		// 全レコード
		for(int i=0; i<recordAddressArray.length; ++i) {
			// 矩形を取得
			recordAddressArray[i].getRectangle(rectTemp);
			// 矩形配置情報クラスに追加
			rectChecker.addRect(rectTemp.minX, rectTemp.minY, rectTemp.maxX, rectTemp.maxY, recordAddressArray[i]);
		}

		// 矩形配置情報クラスを返す
		return rectChecker;
	}
}
