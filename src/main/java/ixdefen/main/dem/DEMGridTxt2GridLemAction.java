/*
 * Converts per-sheet text files of elevation points into fixed-width .lem grid files, each with a
 * companion .csv header, one pair per sheet. actionPerformed checks the license, shows the modal
 * dialog and validates the input and output folders, then spawn starts a worker thread that runs
 * runProcess. runProcess wraps process2 with cursor, report and monitor handling. process2 calls
 * processFiles, which chains getSheetName, getSheetRect, createPointChecker and
 * saveSheet/writeSheet for each matching file. The dialog field is shared state that the worker
 * thread reads again, and the inherited measure fields carry progress and cancellation between the
 * threads.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * The worker thread writes the inherited measureCountAll, measureCountCurrent, measureString0 and
 * measureString1 as it goes and reads measureCanceled between sheets.
 */
public class DEMGridTxt2GridLemAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "グリッドtxtからグリッドlem作成";

	// テキストファイル接尾辞
	private static final String POST_INPUT_TXT_05 = "_0.5g.txt";
	private static final String POST_INPUT_TXT_10 = "_1g.txt";
	private static final String POST_INPUT_TXT_20 = "_2g.txt";
	private static final String POST_INPUT_TXT_50 = "_5g.txt";

	// 出力ファイル接尾辞
	private static final String POST_OUTPUT_LEM_05 = "_0.5g.lem";
	private static final String POST_OUTPUT_LEM_10 = "_1g.lem";
	private static final String POST_OUTPUT_LEM_20 = "_2g.lem";
	private static final String POST_OUTPUT_LEM_50 = "_5g.lem";

	// CSVファイル接尾辞
	private static final String POST_OUTPUT_CSV_05 = "_0.5g.csv";
	private static final String POST_OUTPUT_CSV_10 = "_1g.csv";
	private static final String POST_OUTPUT_CSV_20 = "_2g.csv";
	private static final String POST_OUTPUT_CSV_50 = "_5g.csv";

	// 属性値-水部
	private static final String ATTRIBUTE_WATER = "-9999";


	// 1タイルあたりの点数
	private static final int POINT_PER_TILE = 30 ;

	// ライセンスチェック
	private boolean isCheckLicense;

	// アプリケーション仲介者
	private AppMediator appMediator;

	// ダイアログ
	private DEMGridTxt2GridLemDialog demGridTxt2GridLemDialog;

	//===== コンストラクタ =====

	/**********************************************************************
	 * コンストラクタ
	 * @param isCheckLicense ライセンスチェックを行うか
	 * @param appMediator アプリケーション仲介者
	 */
	public DEMGridTxt2GridLemAction(boolean isCheckLicense, AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.isCheckLicense = isCheckLicense ;
		this.appMediator = appMediator ;
	}

	//===== アクション =====

	/**********************************************************************
	 * 実行
	 * @param e イベント
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// オプションチェック
		boolean isOptionTOA = OptOpt.option_toa_ct_co_jp_20180922();

		// ライセンスチェック
		boolean isLicenseOK = true ;
		// When the check is disabled the result is OK. When it is enabled, either a valid license
		// or the option flag is enough; only when both fail is a warning shown.
		if (isCheckLicense) {
			boolean isOK = AppOpt.isLicenseOK();
			if (isOK) {
				isLicenseOK = true ;
			} else {
				if (isOptionTOA) {
					isLicenseOK = true ;
				} else {
					isLicenseOK = false ;
					appMediator.showWarningDialog(MENU_NAME,
							"ライセンスが設定されていないので、一部のデータを改変します");
				}
			}
		} else {
			isLicenseOK = true ;
		}

		// 計測開始
		super.measureInitialize();

		// 初期処理
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログの設定
		if (demGridTxt2GridLemDialog == null) {
			// The dialog is built, packed and centred only on first use; later runs reuse it and
			// only call initialize again.
			demGridTxt2GridLemDialog = new DEMGridTxt2GridLemDialog(MENU_NAME, appMediator);
			demGridTxt2GridLemDialog.initialize();
			demGridTxt2GridLemDialog.pack();
			demGridTxt2GridLemDialog.setLocationToCenter(landFrame);
		} else {
			demGridTxt2GridLemDialog.initialize();
		}
		// The dialog is modal, so this blocks until it closes, and isOK is read afterwards.
		demGridTxt2GridLemDialog.setVisible(true); // モーダル

		// キャンセル時終了
		if (! demGridTxt2GridLemDialog.isOK()) {
			return;
		}

		// 入力フォルダの存在チェック
		String folderTxt = demGridTxt2GridLemDialog.getFolderTxt() ;
		// All folder checks run on the event thread before any worker starts, so a bad setting
		// ends with a warning and no processing.
		if (folderTxt == null || folderTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません") ;
			return ;
		}
		File folderTxtF = new File(folderTxt) ;
		if (! folderTxtF.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderTxt + "]がありません") ;
			return ;
		}
		if (! folderTxtF.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderTxt + "]はフォルダではありません") ;
			return ;
		}
		// listFiles returns null for an unreadable folder. This check only needs some file to
		// exist; filtering by suffix happens later in processFiles.
		File[] fileTxt = folderTxtF.listFiles();
		if (fileTxt == null || fileTxt.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderTxt + "]にファイルがありません") ;
			return ;
		}

		// 出力フォルダの存在チェック
		String folderLem = demGridTxt2GridLemDialog.getFolderLem() ;
		if (folderLem == null || folderLem.length() == 0) {
			appMediator.showWarningDialog("出力フォルダ(LEM)が指定されていません") ;
			return ;
		}
		File folderLemF = new File(folderLem) ;
		if (! folderLemF.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderLem + "]がありません") ;
			return ;
		}
		if (! folderLemF.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderLem + "]はフォルダではありません") ;
			return ;
		}

		// レポートパネルを出す
		appMediator.popReportPanel();

		// スレッドの実行
		spawn();
	}

	//===== スレッド実行 =====

	/**********************************************************************
	 * スレッド実行
	 */
	private void spawn() {

		// スレッド
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The conversion runs off the event thread, so actionPerformed returns at once and
				// the UI stays responsive.
				runProcess();
			}
		};

		// スレッド生成
		Thread thread = new Thread(runnable) ;

		// スレッド開始
		thread.start();
	}

	//===== 実際の処理 =====

	/**********************************************************************
	 * 実際の処理
	 */
	private void runProcess() {

		// パフォーマンス回収
		Performance perf = new Performance(); // パフォーマンス測定
		LandReport report = appMediator.getLandReport(); // レポート出力先
		report.report(Reportable.SEPARATOR, perf.getMemoryInformation(false));

		// ステータスバー
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME + "開始...");

		// 設定変更
		LandFrame landFrame = appMediator.getLandFrame();
		// The wait cursor is set here and the saved cursor is put back in finally, on success, on
		// error and on cancel.
		Cursor savedCursor = landFrame.getCursor() ;
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		appMediator.updateMemoryStatus();

		try {

			// モニター
			MonitorMulti monitorInfo = new MonitorMulti(this, MENU_NAME);
			// The monitor receives this action and is shown over the main frame before any file
			// work starts.
			monitorInfo.spawn(appMediator.getLandFrame());

			// 処理実施
			process2(monitorInfo);

		} catch (OutOfMemoryError e) {

			// メモリ不足時は極力何もしない
			System.gc();

			// メモリ不足
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

			// ここで戻る
			return;

		} catch (Exception e) {

			// 対象外エラー
			e.printStackTrace();

			// ここで戻る
			return;

		} finally {

			// 遷移
			landFrame.setCursor(savedCursor);
			// Runs on every exit path. After this the measure state is marked done, which is the
			// last step of the worker.
			perf.report(report);
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
			statusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();

			// 計測終了
			measureProcessDone = true ;
		}
	}

	//===== 処理 =====

	/**********************************************************************
	 * 処理
	 * @param m モニター
	 */
	private void process2(MonitorMulti m) {

		// レポート出力先
		LandReport report = appMediator.getLandReport(); // レポート出力先

		// チェック情報1000は手抜き
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Rect3d checkedAreaRect3d = new Rect3d();
		// Z is fixed at -999, the same height given to the sheet outlines, so expanding this box
		// only ever grows its X/Y extent.
		checkedAreaRect3d.minZ = -999.0 ;
		checkedAreaRect3d.maxZ = -999.0 ;

		// ファイル処理
		processFiles(checkedInfo, confirmInfo, checkedAreaRect3d) ;

		// 計算途中だったら
		if (measureCanceled) {
			// On cancel the collected check info is not published and no list panel is shown.
			report.report(Reportable.REPORT, "処理が途中でキャンセルされました");

		} else {

			// データボックス
			Rect3d db = appMediator.getTotalDataBox() ;
			// The processed area is added to the scene only when no data box exists yet, so the
			// view gets an extent and reference point the first time.
			if (db == null) {
				TrunkScene sc = appMediator.getTrunkScene() ;
				if (sc != null) {
					sc.addMapRectangle(checkedAreaRect3d, false) ;
					Point3d center = sc.getCenter() ;
					if (center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}

			// 成功したチェック情報を更新
			appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);

			// パネルを出す
			if (checkedInfo.size() > 0) {
				// The checked list is preferred; the confirm list opens only when nothing was
				// checked.
				appMediator.popCoordListPanelChecked();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		// 画面センターを動かす
		TrunkScene sc = appMediator.getTrunkScene() ;
		// This runs even after a cancel. If the scene has no centre yet, it falls back to the
		// total data box to obtain one.
		if (sc != null) {
			Point3d center = sc.getCenter() ;
			if (center == null) {
				Rect3d db = appMediator.getTotalDataBox() ;
				if (db != null) {
					sc.addMapRectangle(db, false) ;
					center = sc.getCenter() ;
				}
			}
			if (center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
	}

	//===== 内部処理 =====

	/**********************************************************************
	 * 内部処理
	 * @param checkedInfo チェック済み
	 * @param confirmInfo 詳細確認
	 * @param checkedAreaRect3d 処理対象
	 */
	private void processFiles(CheckInfo checkedInfo, CheckInfo confirmInfo,
			Rect3d checkedAreaRect3d) {

		// 格子サイズ
		String postInputTxt = null ;

		// 入力フォルダ
		String folderTxt = demGridTxt2GridLemDialog.getFolderTxt() ;
		// The folder is listed again on the worker thread. If the listing is empty or unreadable,
		// the method only logs and returns without a dialog.
		File fileTxtF = new File(folderTxt) ;
		File[] fileTxt = fileTxtF.listFiles();
		if (fileTxt == null || fileTxt.length == 0) {
			ErrorLog.println("DEMGridTxt2GridLemAction::process2 null fileTxt") ;
			return ;
		}

		// txtファイル名決定
		switch (demGridTxt2GridLemDialog.getGridSizeMilli()) {
		// Grid sizes are in thousandths: 500 selects "_0.5g.txt", up to 5000 for "_5g.txt". Any
		// other value logs and ends with no output.
		case 500: postInputTxt = POST_INPUT_TXT_05 ; break ;
		case 1000: postInputTxt = POST_INPUT_TXT_10 ; break ;
		case 2000: postInputTxt = POST_INPUT_TXT_20 ; break ;
		case 5000: postInputTxt = POST_INPUT_TXT_50 ; break ;
		default:
			ErrorLog.println("DEMGridTxt2GridLemAction::process2 grid size "
					+ demGridTxt2GridLemDialog.getGridSizeMilli()) ;
			return ;
		}

		// txtファイルのリスト
		ArrayList<File> listTxt = new ArrayList<File>(fileTxt.length) ;
		for (int i=0 ; i<fileTxt.length ; ++i) {
			String txtFileName = fileTxt[i].getName() ;
			// indexOf > 0 accepts the suffix anywhere after the first character, not only at the
			// end. getSheetName applies the stricter rules later.
			if (txtFileName.indexOf(postInputTxt) > 0) {
				listTxt.add(fileTxt[i]) ;
			}
		}
		if (listTxt.isEmpty()) {
			appMediator.showWarningDialog(MENU_NAME,
					"フォルダ[" + folderTxt + "には[" + postInputTxt
					+ "]で終わるファイルがありません") ;
			return ;
		}

		// txtファイルリストを配列に再変換
		Object[] sheetArray = listTxt.toArray() ;
		// Copies the Object[] from toArray into a typed File[] for the loop below.
		File[] sheetFile = new File[sheetArray.length] ;
		System.arraycopy(sheetArray, 0, sheetFile, 0, sheetArray.length) ;

		// 一時的なチェック情報は手抜きだし、怪しいけど1000でいいよ
		CheckInfo checkedInfoTemp = new CheckInfo(1000);
		int count = 0 ;
		measureCountAll = sheetFile.length ;

		// 図郭リストループ
		for (int sheetNo=0 ; sheetNo < sheetFile.length ; ++sheetNo) {

			// 進捗度表示のための情報
			measureCountCurrent = sheetNo ;

			// 図郭名取得
			String sheetName = getSheetName(sheetFile[sheetNo], postInputTxt) ;
			// A file that fails the name, rectangle or read step is skipped. count is not
			// advanced, so sequence numbers stay contiguous over accepted sheets.
			if (sheetName == null) {
				continue ;
			}
			measureString0 = sheetName ;

			// 図郭範囲取得
			Rect2d sheetRect = getSheetRect(sheetFile[sheetNo], postInputTxt) ;
			if (sheetRect == null) {
				continue ;
			}

			// ポイントチェッカー
			PointChecker pointChecker = createPointChecker(
					sheetFile[sheetNo], sheetRect) ;
			if (pointChecker == null) {
				continue ;
			}
			Chk.wrt("DEMGridTxt2GridLemAction::process2 OK pointChecker") ;

			// 図郭情報追加
			Point3d guiPoint = new Point3d((sheetRect.minX + sheetRect.maxX) / 2.0 ,
					(sheetRect.minY + sheetRect.maxY) / 2.0, -999.0) ;
			// Five points, with the first repeated last, so the outline is closed.
			Polyline3d guiRectPoly = new Polyline3d(5) ; // 閉じる
			guiRectPoly.add(sheetRect.minX, sheetRect.minY, -999.0);
			guiRectPoly.add(sheetRect.maxX, sheetRect.minY, -999.0);
			guiRectPoly.add(sheetRect.maxX, sheetRect.maxY, -999.0);
			guiRectPoly.add(sheetRect.minX, sheetRect.maxY, -999.0);
			guiRectPoly.add(sheetRect.minX, sheetRect.minY, -999.0);
			// ++count numbers accepted sheets from 1.
			checkedInfo.addInfo(++count, sheetName,
					guiRectPoly, guiPoint, guiRectPoly);
			checkedAreaRect3d.expand(sheetRect) ; // 処理対象データボックス更新

			// 出力
			saveSheet(sheetName, sheetRect, pointChecker, checkedInfoTemp, confirmInfo) ;

			// キャンセル時終了
			if (measureCanceled) {
				// Cancel is tested only after a sheet is fully written, so no half-written pair is
				// left by the cancel itself.
				break ;
			}

			// レポートの表示
			appMediator.showReportLastRow();
		}
		checkedInfo.merge(checkedInfoTemp) ;
	}

	/**********************************************************************
	 * 図郭名取得
	 * @param sheetFile 図郭ファイル
	 * @param postInputTxt 入力ファイル接尾辞
	 * @return 図郭名
	 */
	private String getSheetName(File sheetFile, String postInputTxt) {

		// ファイル名、拡張子
		String fileName = sheetFile.getName();
		// The extension must equal "txt" exactly, compared case-sensitively.
		String extension = StringUtil.getFileExtension(fileName);

		// チェック
		if (extension == null) {
			return null;
		}
		if (extension.compareTo("txt") != 0) {
			return null;
		}

		// 接尾辞の位置
		int posPost = fileName.indexOf(postInputTxt);
		// indexOf finds the first match, and the name before it must be at least 7 characters. For
		// "09AB123_1g.txt" the suffix starts at 7, giving the sheet name "09AB123".
		if (posPost < 7) {
			return null;
		}

		// 図郭名
		return fileName.substring(0, posPost);
	}

	/**********************************************************************
	 * 図郭名から図郭の範囲を算出
	 * @param sheetFile 図郭ファイル
	 * @param postInputTxt 入力ファイル接尾辞
	 * @return 図郭の範囲、平面直角座標系
	 */
	private Rect2d getSheetRect(File sheetFile, String postInputTxt) {

		// レポート出力先
		LandReport report = appMediator.getLandReport(); // レポート出力先

		// 図郭名
		String sheetName = getSheetName(sheetFile, postInputTxt) ;
		if (sheetName == null) {
			return null ;
		}

		// 一般の地形図と同じ条件
		int mapLevel = demGridTxt2GridLemDialog.getMapLevel() ;
		boolean isMapLevel2500Four = demGridTxt2GridLemDialog.isMapLevel2500Four() ;
		// The first two characters are dropped (writeSheet parses them as the plane coordinate
		// system number) and the rest is uppercased. For "09ab123" the key is "AB123".
		String sheetKey = sheetName.substring(2, sheetName.length()).toUpperCase() ;

		// 図郭の範囲を決定
		Rect2d sheetRect = null ;
		// The 2500-four flag takes precedence; mapLevel is used only when it is off.
		if (isMapLevel2500Four) {
			sheetRect = SheetUtil.getSheetRect2500Four(sheetKey, true);
		} else {
			sheetRect = SheetUtil.getSheetRect(sheetKey, mapLevel);
		}

		// 図郭名が不正の可能性が有る
		if (sheetRect == null) {
			report.report(Reportable.WARNING,
					"図郭名から範囲が計算できません " + sheetFile.getAbsolutePath());
			return null ;
		}

		// 戻り値
		return sheetRect ;
	}

	/**********************************************************************
	 * txtファイルからポイントチェッカーを作る（ついでに水部数もカウントする）
	 * @param sheetFile 図郭ファイル
	 * @param sheetRect 図郭範囲
	 * @return 標高点チェッカー
	 */
	private PointChecker createPointChecker(File sheetFile, Rect2d sheetRect) {

		// レポート出力先
		LandReport report = appMediator.getLandReport(); // レポート出力先

		// 図郭範囲を1タイルとするPointChecker
		PointChecker pointChecker = new PointChecker((Rect2d)sheetRect.clone(),
				120000,
				POINT_PER_TILE) ;

		// パネルのメッセージを変える
		measureString1 = "リード " + sheetFile.getAbsolutePath() ;

		// txtファイル読み込み
		try {
			// Any IOException while reading makes the method return null, so processFiles skips
			// this sheet.
			FileReader fileReader = new FileReader(sheetFile) ;
			BufferedReader br = new BufferedReader(fileReader) ;
			int numWater = 0 ;
			String line = null ;
			while ((line = br.readLine()) != null) {
				ArrayList<String> cols = StringUtil.parseComma(line) ;
				// Lines with fewer than five comma fields are ignored. Column 0 is not used.
				// Columns 1 to 3 become the point's two coordinates and height, and column 4 is
				// kept as the point's string attribute.
				if (cols.size() >= 5) {
					String longiText  = cols.get(1) ;
					String latBText   = cols.get(2) ;
					String zText      = cols.get(3) ;
					String isWaterTxt = cols.get(4) ;
					if (isWaterTxt != null) {
						// Only the exact text "-9999" counts as water; "-9999.0" would not.
						if (isWaterTxt.compareTo(ATTRIBUTE_WATER) == 0) {
							++numWater ;
						}
					}
					pointChecker.addPoint(
							StringUtil.parseDouble(longiText),
							StringUtil.parseDouble(latBText),
							StringUtil.parseDouble(zText),
							isWaterTxt, true) ; // isWaterTxtはString属性
				}
			}
			br.close() ;
			// Reports the water count for the input file; writeSheet reports a separate count for
			// the grid output.
			report.report(Reportable.REPORT,
					sheetFile.getAbsolutePath() + "の水部の点数=" + numWater) ;
		} catch (IOException ex) {
			return null ;
		}
		return pointChecker ;
	}

	/**********************************************************************
	 * lemファイル、csvファイルの作成
	 * @param sheetName 図郭名
	 * @param sheetRect 図郭範囲
	 * @param pointChecker 標高点チェッカー
	 * @param checkedInfoTemp チェック済み閉合線
	 * @param confirmInfo 詳細確認
	 */
	private void saveSheet(
			String sheetName, Rect2d sheetRect,
			PointChecker pointChecker, CheckInfo checkedInfoTemp,
			CheckInfo confirmInfo) {

		// レポート出力先
		LandReport report = appMediator.getLandReport(); // レポート出力先

		// 出力フォルダ
		File folderLemF = new File(demGridTxt2GridLemDialog.getFolderLem()) ;

		// 出力ファイル名接尾辞決定
		String postOutputLem = null ;
		// Both switches test the same grid size. An unknown size logs and returns before any file
		// is created.
		switch (demGridTxt2GridLemDialog.getGridSizeMilli()) {
		case 500: postOutputLem = POST_OUTPUT_LEM_05 ; break ;
		case 1000: postOutputLem = POST_OUTPUT_LEM_10 ; break ;
		case 2000: postOutputLem = POST_OUTPUT_LEM_20 ; break ;
		case 5000: postOutputLem = POST_OUTPUT_LEM_50 ; break ;
		default:
			ErrorLog.println("DEMGridTxt2GridLemAction::saveLem0 grid size "
					+ demGridTxt2GridLemDialog.getGridSizeMilli()) ;
			return ;
		}

		// CSVファイル名接尾辞決定
		String postOutputCsv = null ;
		switch (demGridTxt2GridLemDialog.getGridSizeMilli()) {
		case 500: postOutputCsv = POST_OUTPUT_CSV_05 ; break ;
		case 1000: postOutputCsv = POST_OUTPUT_CSV_10 ; break ;
		case 2000: postOutputCsv = POST_OUTPUT_CSV_20 ; break ;
		case 5000: postOutputCsv = POST_OUTPUT_CSV_50 ; break ;
		default:
			ErrorLog.println("DEMGridTxt2GridLemAction::saveLem0 grid size "
					+ demGridTxt2GridLemDialog.getGridSizeMilli()) ;
			return ;
		}

		// 出力ファイル作成
		File lemFile = new File(folderLemF, sheetName + postOutputLem) ;
		File csvFile = new File(folderLemF, sheetName + postOutputCsv) ;

		// パネルのメッセージを変える
		measureString1 = "保存 " + lemFile.getAbsolutePath() ;

		// 書き込み
		try {
			FileOutputStream lemFileOS = new FileOutputStream(lemFile);
			FileOutputStream csvFileOS = new FileOutputStream(csvFile) ;
			PrintStream lemPS = new PrintStream(lemFileOS);
			PrintStream csvPS = new PrintStream(csvFileOS) ;
			int count = writeSheet(sheetName, sheetRect, pointChecker, lemPS, csvPS,
					lemFile, csvFile, checkedInfoTemp, confirmInfo) ;
			lemPS.close();
			csvPS.close() ;

			// デバッグ（点数が一致しないとき）
			if (count != pointChecker.getPointCount()) {
				ErrorLog.println("DEMGridTxt2GridLemAction::saveLem2 count="
						+ count + " pointChecker.count=" + pointChecker.getPointCount()) ;
			}

			// 何も出力しなかったとき
			if (count == 0) {
				lemFile.delete() ;
				csvFile.delete() ;
			}

		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass. The
			// message names the lem file even when the csv file was the one that failed.
			report.report(Reportable.WARNING,
					"ファイル" + lemFile.getAbsolutePath() + "を開くことができません");
			return ;
		} catch (IOException e) {
			report.report(Reportable.WARNING,
					"ファイル" + lemFile.getAbsolutePath() + "の保存で何らかの問題が発生しました");
			return ;
		}
	}

	/**********************************************************************
	 * 出力
	 * @param sheetName 図郭名
	 * @param sheetRect 図郭範囲
	 * @param pointChecker 標高点チェッカー
	 * @param lemOut DEM出力
	 * @param csvOut CSV出力
	 * @param lemFile lemファイル
	 * @param csvFile csvファイル
	 * @param checkedInfoTemp チェック済み閉合線
	 * @param confirmInfo 詳細確認
	 * @return 点数
	 */
	private int writeSheet(String sheetName, Rect2d sheetRect, PointChecker pointChecker,
			PrintStream lemOut, PrintStream csvOut,
			File lemFile, File csvFile,
			CheckInfo checkedInfoTemp, CheckInfo confirmInfo) {

		// レポート出力先
		LandReport report = appMediator.getLandReport(); // レポート出力先

		// 平面直角座標系の座標系番号
		int typePlane = StringUtil.parseInt(sheetName.substring(0, 2));

		// 格子サイズ
		double gridSize = demGridTxt2GridLemDialog.getGridSizeDouble() ;

		// メッシュ回り距離
		double midGridSize = gridSize / 2.0 ;

		// 左→右の点数
		int numPointsX = (int)((sheetRect.maxX - sheetRect.minX + 1.0E-5) / gridSize) ;

		// 下→上の点数
		int numPointsY = (int)((sheetRect.maxY - sheetRect.minY + 1.0E-5) / gridSize) ;

		// 緯度経度文字列配列（4隅）
		String[] arrayDeg = new String[4] ;
		// Corner order is lower-left, lower-right, upper-right, upper-left, matching the csv rows
		// below.
		String[] arrayMin = new String[4] ;
		for (int i=0 ; i<4 ; ++i) {
			switch (i) {
			case 0: BL2XY.calcBL(sheetRect.minX, sheetRect.minY, typePlane); break ;
			case 1: BL2XY.calcBL(sheetRect.maxX, sheetRect.minY, typePlane); break ;
			case 2: BL2XY.calcBL(sheetRect.maxX, sheetRect.maxY, typePlane); break ;
			case 3: BL2XY.calcBL(sheetRect.minX, sheetRect.maxY, typePlane); break ;
			}
			// calcBL leaves its result in static fields, so they must be read right after each
			// call, before the next corner overwrites them.
			double radianB = BL2XY.radianB ;
			double radianL = BL2XY.radianL ;
			Degree degreeB = new Degree();
			Degree degreeL = new Degree();
			degreeB.setRadian(radianB);
			degreeL.setRadian(radianL);
			arrayDeg[i] = degreeB.getFormatDDMMSSdotSSS() ;
			arrayMin[i] = degreeL.getFormatDDMMSSdotSSS() ;
		}

		// 修正年月日が無いときは空にする
		String dateHensei = demGridTxt2GridLemDialog.getModifyDate() ;
		// A missing modify date becomes an empty field rather than the text "null".
		if (dateHensei == null) {
			dateHensei = "" ;
		}

		// csv出力
		csvOut.println("測量年," + demGridTxt2GridLemDialog.getSurveyDate());
		csvOut.println("修正年," + dateHensei);
		// The point counts above add 1e-5 before dividing. A width of 1999.9999999 with grid 2
		// gives 1000.0000049, so 1000 columns instead of 999.
		csvOut.println("東西方向の点数," + numPointsX);
		csvOut.println("南北方向の点数," + numPointsY);
		// Grids of 1 or more print as integers (2.0 gives "2"); 0.5 prints as "0.5".
		if (gridSize >= 1.0) {
			csvOut.println("東西方向のデータ間隔," + (int)gridSize);
			csvOut.println("南北方向のデータ間隔," + (int)gridSize);
		} else {
			csvOut.println("東西方向のデータ間隔," + gridSize);
			csvOut.println("南北方向のデータ間隔," + gridSize);
		}
		csvOut.println("区画左下の緯度," + arrayDeg[0]);
		csvOut.println("区画左下の経度," + arrayMin[0]);
		csvOut.println("区画右下の緯度," + arrayDeg[1]);
		csvOut.println("区画右下の経度," + arrayMin[1]);
		csvOut.println("区画右上の緯度," + arrayDeg[2]);
		csvOut.println("区画右上の経度," + arrayMin[2]);
		csvOut.println("区画左上の緯度," + arrayDeg[3]);
		csvOut.println("区画左上の経度," + arrayMin[3]);
		csvOut.println("図名," + sheetName);
		// One record per lem row, so the record count equals numPointsY, and each record gets flag
		// 1 below.
		csvOut.println("記録レコード数," + numPointsY);
		csvOut.println("平面直角座標系番号," + typePlane);
		// The csv X rows take the plane Y value and the Y rows take X, scaled by 100 and truncated
		// toward zero: minY -12345.678 gives -1234567.
		csvOut.println("区画左下X座標," + (int)(sheetRect.minY * 100.0)) ;
		csvOut.println("区画左下Y座標," + (int)(sheetRect.minX * 100.0)) ;
		csvOut.println("区画右上X座標," + (int)(sheetRect.maxY * 100.0)) ;
		csvOut.println("区画右上Y座標," + (int)(sheetRect.maxX * 100.0)) ;
		csvOut.println("コメント,") ;
		for (int i=0 ; i<numPointsY ; ++i) {
			csvOut.println("レコード" + (i+1) + "のフラグ,1") ;
		}

		// 北→南へループ
		boolean northToSouth = true ;
		int inSheet = 0 ;
		int outSheet = 0 ;
		int numWater = 0 ;
		// Rows run from north to south. Cell centres are half a grid in from the edge: with maxY
		// 1000 and grid 2, row 0 is at 999 and row 1 at 997.
		for (int iy=0 ; iy<numPointsY ; ++iy) {

			// 行頭の空白6文字
			for (int i=0 ; i<6 ; ++i) {
				lemOut.print(' ');
			}

			// 格子点Y番号
			lemOut.print(Fmt.fmt(iy+1, 4));

			// 格子点Y座標
			double pointY = sheetRect.maxY - midGridSize - gridSize * iy ;

			// ここでもループ
			for (int ix=0 ; ix<numPointsX ; ++ix) {
				
				// 格子点X座標
				double pointX = sheetRect.minX + midGridSize + gridSize * ix ;

				// 格子点Z座標
				String source = null ;
				// Searches the checker for the cell centre. No match means the cell is written as
				// "-1111" and counted as outside.
				Point3s point3s = pointChecker.searchPoint(pointX, pointY, null, northToSouth);
				if (point3s != null) {
					source = (String) point3s.getSource() ;
					// The water attribute is copied as the literal "-9999" instead of a height.
					if (source != null && source.compareTo(ATTRIBUTE_WATER) == 0) {
						lemOut.print(ATTRIBUTE_WATER) ;
						++numWater ;
					} else {
						// The height is rounded to one decimal as text, parsed back, scaled by 10
						// and truncated. For example, 12.34 becomes "12.3", then 123, and is
						// written with Fmt.fmt at width 5.
						lemOut.print(Fmt.fmt((int)(StringUtil.parseDouble(Fmt.fmt(point3s.z, 1)) * 10.0), 5));
					}
					// inSheet counts both water cells and height cells, and it is the value
					// returned to saveSheet.
					++inSheet ;
				} else {
					lemOut.print("-1111") ; // 範囲外
					++outSheet ;
				}
			}
			// Ends the lem row; a row has no separators between its fixed-width values.
			lemOut.println() ;
		}
		// Reports are issued only when some cell was inside. A zero result lets saveSheet delete
		// both files without a success message.
		if (inSheet > 0) {
			report.report(Reportable.REPORT,
					lemFile.getAbsolutePath() + "の水部の点数=" + numWater) ;
			report.report(Reportable.REPORT,
					lemFile.getAbsolutePath() + "のデータ作成範囲内の点数=" + inSheet) ;
			report.report(Reportable.REPORT,
					lemFile.getAbsolutePath() + "のデータ作成範囲外の点数=" + outSheet) ;
			report.report(Reportable.GOODNEWS,
					lemFile.getAbsolutePath() + "を保存しました") ;
			report.report(Reportable.GOODNEWS,
					csvFile.getAbsolutePath() + "を保存しました") ;
		}
		return inSheet ;
	}
}
