/*
 * Converts TIN text files into square-mesh shapefiles, keeping either every mesh or only the steep
 * ones. actionPerformed checks the dialog's input folder and its six optional output folders on
 * the calling thread, then spawn starts process0 on a new thread. process1 walks the input folder
 * one level deep and calls process2 once per .txt or .tin file. process2 reads the TIN and finds
 * the map sheet that holds the centre of its extent. process3 then builds one shapefile per chosen
 * output kind by laying a 5 m or 10 m grid over that sheet, and process4 tests and writes each
 * cell. A DataSet row is kept for every saved file, and printReport prints these rows at the end,
 * grouped by kind.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose six output kinds index the dialog's six output folders and the six log lists
 * in process1.
 */
public class TINTxt2Shp1Action
extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used in the menu label (with "..." added), in dialog titles, in status-bar messages and in
	 * report lines.
	 */
	private static final String MENU_NAME = "TINから急傾斜メッシュを抽出";

	//	処理タイプ (list配列と対応)
	private static final int PROCESSS_TYPE_0_5M_ALL = 0;			//	0	5mﾒｯｼｭ全て
	/**
	 * Kinds 0, 2 and 4 use 5 m cells and kinds 1, 3 and 5 use 10 m cells. Kinds 0 and 1 keep every
	 * cell and write all attributes. Kinds 2 and 3 keep only cells whose slope reaches 30 degrees,
	 * and kinds 4 and 5 keep only cells whose relief reaches 5.0.
	 */
	private static final int PROCESSS_TYPE_1_10M_ALL = 1;			//	1	10mﾒｯｼｭ全て
	private static final int PROCESSS_TYPE_2_5M_DEGREE = 2;		//	2	5mﾒｯｼｭ三角形の辺の傾斜
	private static final int PROCESSS_TYPE_3_10M_DEGREE = 3;		//	3	10mﾒｯｼｭ三角形の辺の傾斜
	private static final int PROCESSS_TYPE_4_5M_DIFF = 4;			//	4	5mﾒｯｼｭ比高
	private static final int PROCESSS_TYPE_5_10M_DIFF = 5;			//	5	10mﾒｯｼｭ比高

	//	属性
	final String FIELD_NAME_ID = "ID";
	/**
	 * One name per corner pair measured in process4, in the same order as its arrays: left side,
	 * top side, right side, bottom side, then the two diagonals.
	 */
	final String[] FIELD_NAME_DIFF =
		new String[]{ "比高_1",	 "比高_2", "比高_3", "比高_4", "比高_5", "比高_6"};
	/**
	 * Same pair order as FIELD_NAME_DIFF. The values are stored in degrees, although process4
	 * computes them in radians.
	 */
	final String[] FIELD_NAME_ANGLE_NUM =
		new String[]{"角度_1", "角度_2", "角度_3", "角度_4", "角度_5", "角度_6"};
	final String FIELD_NAME_ANGLE_MAX= "角度_MAX";
	/**
	 * This character field is filled with the dialog's date string for every record of every kind.
	 */
	final String FIELD_NAME_DATE = "更新日";

	/**
	 * Built on the first run and reused after that. The worker thread reads its settings after the
	 * modal dialog has closed.
	 */
	private TINTxt2Shp1Dialog tinTxt2Shp1Dialog;
	/**
	 * When false, the user must confirm before a run starts, and process3 writes the shapefiles
	 * with withContraction set.
	 */
	private boolean hasLicense;
	private AppMediator appMediator;

	//	抽出処理ログ出力用
	private class DataSet {
		/**
		 * One log row per saved shapefile. folderName is the last path element of the output
		 * folder, and count is the number of live records.
		 */
		String folderName;
		String fileName;
		int count;
		DataSet(String folderName, String fileName, int count) {
			this.folderName = folderName;
			this.fileName = fileName;
			this.count = count;
		}
	}

	/**
	 * The menu label is MENU_NAME with "..." appended.
	 */
	public TINTxt2Shp1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	/**
	 * Runs every check before spawn is called, so the worker thread starts only after all
	 * validation passes. Each failure shows a warning and returns, and nothing is written.
	 */
	public void actionPerformed(ActionEvent evt) {
		
		//	ライセンス確認
		if (this.hasLicense == false) {
			
			// A false result means the user declined, and the run is abandoned.
			if (appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定ないので、一部のデータが保存されません"
				) == false) {
				return;
			}
		}

		// Called on every run before the dialog is shown, even when the user then cancels the
		// dialog.
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		//	オプション動的生成・表示
		if ( this.tinTxt2Shp1Dialog == null ) {
			// The first call builds, packs and centres the dialog. Later calls only re-initialise
			// it, so it keeps its size and position.
			this.tinTxt2Shp1Dialog =
				new TINTxt2Shp1Dialog(
				MENU_NAME, appMediator
			);
			this.tinTxt2Shp1Dialog.initialize();
			this.tinTxt2Shp1Dialog.pack();
			this.tinTxt2Shp1Dialog.setLocationToCenter(landFrame);
		}
		else {
			this.tinTxt2Shp1Dialog.initialize();
		}
		this.tinTxt2Shp1Dialog.show();	//	モーダルなので処理が戻る
		// The dialog was closed without OK.
		if (this.tinTxt2Shp1Dialog.isOK() == false) {
			return;
		}

		//	入力パス確認
		String openTxt = this.tinTxt2Shp1Dialog.getOpenTxt();
		// The input folder is required, unlike the output folders.
		if (openTxt == null ||
			openTxt.length() == 0) {

			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		//	入力パス確認
		File file = new File(openTxt);
		if (!file.exists()) {

			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return;
		}
		if (!file.isDirectory()) {

			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return;
		}

		//	入力パス
		File[] files = file.listFiles();

		//	ファイルが一つもないときはエラーを出して戻る
		if (files == null ||
			files.length == 0) {

			// listFiles returns null when the path cannot be listed. That case and an empty folder
			// both end the run here.
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return;
		}

		//	出力パス確認(0)
		String saveShpPolygon0 = tinTxt2Shp1Dialog.getSaveShpPolygon0();
		// Each output folder is optional, and an empty path turns off that output kind. A folder
		// that is given must already exist, because only the per-subfolder directories below it
		// are created later.
		if (saveShpPolygon0 != null &&
			saveShpPolygon0.length() > 0) {

			File file1 = new File(saveShpPolygon0);
			if (!file1.exists()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon0 + "]がありません");
				return;
			}
			if (!file1.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon0 + "]はフォルダではありません");
				return;
			}
		}
		//	出力パス確認(1)
		String saveShpPolygon1 = tinTxt2Shp1Dialog.getSaveShpPolygon1();
		if (saveShpPolygon1 != null &&
			saveShpPolygon1.length() > 0) {

			File file1 = new File(saveShpPolygon1);
			if (!file1.exists()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon1 + "]がありません");
				return;
			}
			if (!file1.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon1 + "]はフォルダではありません");
				return;
			}
		}
		//	出力パス確認(2)
		String saveShpPolygon2 = tinTxt2Shp1Dialog.getSaveShpPolygon2();
		if (saveShpPolygon2 != null &&
			saveShpPolygon2.length() > 0) {

			File file1 = new File(saveShpPolygon2);
			if (!file1.exists()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon2 + "]がありません");
				return;
			}
			if (!file1.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon2 + "]はフォルダではありません");
				return;
			}
		}
		//	出力パス確認(3)
		String saveShpPolygon3 = tinTxt2Shp1Dialog.getSaveShpPolygon3();
		if (saveShpPolygon3 != null &&
			saveShpPolygon3.length() > 0) {

			File file1 = new File(saveShpPolygon3);
			if (!file1.exists()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon3 + "]がありません");
				return;
			}
			if (!file1.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon3 + "]はフォルダではありません");
				return;
			}
		}
		//	出力パス確認(4)
		String saveShpPolygon4 = tinTxt2Shp1Dialog.getSaveShpPolygon4();
		if (saveShpPolygon4 != null &&
			saveShpPolygon4.length() > 0) {

			File file1 = new File(saveShpPolygon4);
			if (!file1.exists()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon4 + "]がありません");
				return;
			}
			if (!file1.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon4 + "]はフォルダではありません");
				return;
			}
		}
		//	出力パス確認(5)
		String saveShpPolygon5 = tinTxt2Shp1Dialog.getSaveShpPolygon5();
		if (saveShpPolygon5 != null &&
			saveShpPolygon5.length() > 0) {

			File file1 = new File(saveShpPolygon5);
			if (!file1.exists()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon5 + "]がありません");
				return;
			}
			if (!file1.isDirectory()) {

				appMediator.showWarningDialog("フォルダ[" + saveShpPolygon5 + "]はフォルダではありません");
				return;
			}
		}

	    // Brings the log forward before the work begins, so progress lines are visible.
	    appMediator.popReportPanel();				//	ログを前面へ


		//******************************************
		//
		//		処理 ここから
		//
		//******************************************

		spawn();						//	処理開始
	}

	/**
	 * Starts a new thread for each run, so actionPerformed returns at once and the calling thread
	 * is not held up during processing.
	 */
	private void spawn() {

		Runnable o = new Runnable() {

			public void run() {process0();}
		};
		new Thread(o). start();		//	スレッド内
	}

	/**
	 * Wraps process1 with the wait cursor, timing and memory reports. The finally block still runs
	 * after the OutOfMemoryError branch returns, so the cursor is restored and the completion flag
	 * is set on every path.
	 */
	private void process0() {

		Performance pf = new Performance();								//	処理時間測定開始

		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.SEPARATOR, pf.getMemoryInformation(false));			//	メモリ情報

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();

		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));			//	砂時計

		try {

			// The cancel monitor is tied to this action, and process1 reads its measure fields.
			MonitorMulti warn = new MonitorMulti(this, MENU_NAME);
			warn.spawn(appMediator.getLandFrame());			//	キャンセルモニタ画面

			//******************************************
			//
			//		処理 ここから
			//
			//******************************************

			process1(warn);
		}

		catch (OutOfMemoryError e2) {													//	メモリ不足

			// Asks for collection before the warning is reported and shown.
			System.gc();

			landReport.report(
				Reportable.WARNING,
				"メモリ不足で処理を中断しました");

			landReport.report(Reportable.SEPARATOR, null);									//	２行目を空白に

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

			return;
		}

		catch (Exception e) {
			// Any other failure prints only a stack trace, and the finally block then reports the
			// run as ended.
			e.printStackTrace();
		}

		finally {

			landFrame.setCursor(cursor);

			pf.report(landReport);																	//	ログ処理時間出力

			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, pf.getMemoryInformation(true));	//	メモリ情報

			landStatusBar.message(MENU_NAME + "終了");

			appMediator.showReportLastRow();			//	メッセージ表示

		    // Set last, after the cursor and all report lines are done.
		    measureProcessDone = true;								//	抽出処理完了
		}
	}

	/**
	 * Reads the folder paths again from the dialog, which actionPerformed has already checked.
	 * Subfolders are scanned one level deep and their output goes into a subfolder of the same
	 * name under each chosen root. Text or TIN files at the top level write straight into the
	 * roots. Cancellation is checked after each top-level entry, so a subfolder that has started
	 * is finished first.
	 */
	private void process1(MonitorMulti warn) {

		Performance pf = new Performance();								//	処理時間測定開始

		LandReport landReport = appMediator.getLandReport();

		//	レポート保存必要数
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		// Both are handed to appMediator after the loop. The list panel is brought forward only
		// when checkInfoChecked is not empty.
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		String openTxt = tinTxt2Shp1Dialog.getOpenTxt();

		//	入力
		File file = new File(openTxt);
		File[] files = file.listFiles();

		//	出力パス(0)
		String saveShpPolygon0 = tinTxt2Shp1Dialog.getSaveShpPolygon0();
		// The file variable is reused here as output root 0. A null root turns off that output
		// kind in process2.
		file = null;
		if (saveShpPolygon0 != null &&
			saveShpPolygon0.length() > 0) {

			file = new File(saveShpPolygon0);
		}

		//	出力パス(1)
		String saveShpPolygon1 = tinTxt2Shp1Dialog.getSaveShpPolygon1();
		File file1 = null;
		if (saveShpPolygon1 != null &&
			saveShpPolygon1.length() > 0) {

			file1 = new File(saveShpPolygon1);
		}

		//	出力パス(2)
		String saveShpPolygon2 = tinTxt2Shp1Dialog.getSaveShpPolygon2();
		File file2 = null;
		if (saveShpPolygon2 != null &&
			saveShpPolygon2.length() > 0) {

			file2 = new File(saveShpPolygon2);
		}

		//	出力パス(3)
		String saveShpPolygon3 = tinTxt2Shp1Dialog.getSaveShpPolygon3();
		File file3 = null;
		if (saveShpPolygon3 != null &&
			saveShpPolygon3.length() > 0) {

			file3 = new File(saveShpPolygon3);
		}

		//	出力パス(4)
		String saveShpPolygon4 = tinTxt2Shp1Dialog.getSaveShpPolygon4();
		File file4 = null;
		if (saveShpPolygon4 != null &&
			saveShpPolygon4.length() > 0) {

			file4 = new File(saveShpPolygon4);
		}

		//	出力パス(5)
		String saveShpPolygon5 = tinTxt2Shp1Dialog.getSaveShpPolygon5();
		File file5 = null;
		if (saveShpPolygon5 != null &&
			saveShpPolygon5.length() > 0) {

			file5 = new File(saveShpPolygon5);
		}


		//	ログ用
		ArrayList list0 = new ArrayList(10000);
		ArrayList list1 = new ArrayList(10000);
		ArrayList list2 = new ArrayList(10000);
		ArrayList list3 = new ArrayList(10000);
		ArrayList list4 = new ArrayList(10000);
		ArrayList list5 = new ArrayList(10000);

		// These inherited progress fields are updated once per top-level entry, not once per file
		// inside a subfolder.
		this.measureCountAll = files.length;
		for (int i = 0; i < files.length; i++) {
			this.measureCountCurrent = i;
			this.measureString0 = files[i].getName();

			if (files[i].isDirectory()) {

				File[] files1 = files[i].listFiles();
				// An empty or unlistable subfolder is skipped before any output subfolder is made
				// for it.
				if (files1 == null ||
					files1.length == 0) {

					continue;
				}

				//	フォルダ名
				String name = files[i].getName();

				//	出力パス作成(指定されたパスだけ作成)
				File folder0 = null;
				if (file != null) {
					// Mirrors the input subfolder name under each chosen root, for example root/A
					// for input subfolder A.
					folder0 = new File(file, name);
				}
				File folder1 = null;
				if (file1 != null) {
					folder1 = new File(file1, name);
				}
				File folder2 = null;
				if (file2 != null) {
					folder2 = new File(file2, name);
				}
				File folder3 = null;
				if (file3 != null) {
					folder3 = new File(file3, name);
				}
				File folder4 = null;
				if (file4 != null) {
					folder4 = new File(file4, name);
				}
				File folder5 = null;
				if (file5 != null) {
					folder5 = new File(file5, name);
				}

				//	出力パス作成
				if (folder0 != null && !folder0.exists()) {
					// Creates one level only. The root's existence was checked in actionPerformed,
					// and the return value of mkdir is not checked.
					folder0.mkdir();
				}
				if (folder1 != null && !folder1.exists()) {
					folder1.mkdir();
				}
				if (folder2 != null && !folder2.exists()) {
					folder2.mkdir();
				}
				if (folder3 != null && !folder3.exists()) {
					folder3.mkdir();
				}
				if (folder4 != null && !folder4.exists()) {
					folder4.mkdir();
				}
				if (folder5 != null && !folder5.exists()) {
					folder5.mkdir();
				}

				for (int j = 0; j < files1.length; j++) {

					if (files1[j].isFile() &&
						(StringUtil.isSameExtension(files1[j].getName(), "txt") ||
						 StringUtil.isSameExtension(files1[j].getName(), "tin"))) {

						// These three file names have an allowed extension but are still skipped,
						// with a report line. Names must match exactly.
						if (files1[j].getName().compareTo("更新履歴.txt") == 0 ||
							files1[j].getName().compareTo("list.txt") == 0 ||
							files1[j].getName().compareTo("tin-list.txt") == 0) {

							landReport.report(
								Reportable.REPORT,
								files1[j].getAbsolutePath() + " スキップします");
							continue;
						}
						process2(
							files1[j],						//	in
							folder0,						//	out
							folder1,						//	out
							folder2,						//	out
							folder3,						//	out
							folder4,						//	out
							folder5,						//	out
							list0, list1, list2, list3, list4, list5
						);
						// Refreshes the visible log after each file inside a subfolder.
						appMediator.showReportLastRow();							//	メッセージ表示
					}
				}
			}
			else {
				//	自分がtxtファイル
				if (files[i].isFile() &&
					(StringUtil.isSameExtension(files[i].getName(), "txt") ||
					 StringUtil.isSameExtension(files[i].getName(), "tin"))) {

					// A top-level file writes into the output roots themselves.
					process2(
						files[i],				//	in
						file,					//	out
						file1,					//	out
						file2,					//	out
						file3,					//	out
						file4,					//	out
						file5,					//	out
						list0, list1, list2, list3, list4, list5
					);
				}
			}

			//	キャンセルされればTRUEになる
			if (this.measureCanceled) {
				// Stops after the current top-level entry has been finished.
				break;
			}
		}

		//	抽出ログ出力
		printReport(list0);
		printReport(list1);
		printReport(list2);
		printReport(list3);
		printReport(list4);
		printReport(list5);

		if (this.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}

		//	取り込みレポート
		appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);

		//	一覧パネル前面へ
		if (checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}

		pf.report(landReport);							//	ログ処理時間出力
	}

	/**
	 * Reads one TIN and finds the map sheet once, then runs process3 for each output folder that
	 * is not null, sharing the same tile and sheet rectangle. A file that cannot be read or has no
	 * points is skipped with only a debug line, and no output file is made.
	 */
	private void process2(
		File inFile,
		File outFolder0,
		File outFolder1,
		File outFolder2,
		File outFolder3,
		File outFolder4,
		File outFolder5,
		ArrayList list0,
		ArrayList list1,
		ArrayList list2,
		ArrayList list3,
		ArrayList list4,
		ArrayList list5
	) {

		LandReport landReport = appMediator.getLandReport();

		//	ＴＩＮデータ取り込み
		TriPointTile tile = readTinTxt(inFile);
		if (tile == null) {
			Chk.wrt("TINTxt2Shp1Action::process2 null triPointTile");
			return;
		}
		if (tile.size() == 0) {
			Chk.wrt("TINTxt2Shp1Action::process2 zero triPointTile.size()");
			return;
		}

		//	範囲
		Rect3d rect3d = tile.getRect3d();

		//	図郭決定
		int mapLevel = tinTxt2Shp1Dialog.getMapLevel();
		boolean for2500part4 = false;
		if (mapLevel == 2500) {

			// The extra part option is read only at map level 2500 and is false at every other
			// level.
			for2500part4 = tinTxt2Shp1Dialog.isPart4For2500();
		}
		// The sheet is chosen from the centre of the TIN's extent; for example, minX 100 and maxX
		// 300 give mid_x 200. The grid then covers the whole sheet, not the TIN's own extent.
		double mid_x = (rect3d.minX + rect3d.maxX) / 2.0;
		double mid_y = (rect3d.minY + rect3d.maxY) / 2.0;
		Rect2d valueRect2d = new Rect2d();
		// The sheet rectangle is written into valueRect2d. A null return means no sheet was found,
		// and the file gets a warning and is skipped.
		if (SheetUtil.calcSheetRectFromPoint(
			3,
			mapLevel,
			for2500part4,
			false,
			mid_x, mid_y,
			valueRect2d,
			landReport
			) == null) {
			//	失敗
			landReport.report(
				Reportable.WARNING,
				inFile.getName() + "についてデータの範囲から図郭が特定できません");
			return;
		}


		//	抽出処理
		if (outFolder0 != null) {
			// Kind 0 is written only when output folder 0 was chosen. The same pattern follows for
			// kinds 1 to 5.
			process3(
				PROCESSS_TYPE_0_5M_ALL,
				valueRect2d, tile, inFile, outFolder0, list0
			);
		}

		//	1
		if (outFolder1 != null) {
			process3(
				PROCESSS_TYPE_1_10M_ALL,
				valueRect2d, tile, inFile, outFolder1, list1
			);
		}

		//	2
		if (outFolder2 != null) {
			process3(
				PROCESSS_TYPE_2_5M_DEGREE,
				valueRect2d, tile, inFile, outFolder2, list2
			);
		}

		//	3
		if (outFolder3 != null) {
			process3(
				PROCESSS_TYPE_3_10M_DEGREE,
				valueRect2d, tile, inFile, outFolder3, list3
			);
		}

		//	4
		if (outFolder4 != null) {
			process3(
				PROCESSS_TYPE_4_5M_DIFF,
				valueRect2d, tile, inFile, outFolder4, list4
			);
		}

		//	5
		if (outFolder5 != null) {
			process3(
				PROCESSS_TYPE_5_10M_DIFF,
				valueRect2d, tile, inFile, outFolder5, list5
			);
		}
	}

	/*************************************************
	 *
	 * 	inputTile	: TIN
	 *	valueRect2d	: 領域
	 *	outputFolder	: 出力へのパス
	 *
	 *************************************************/
	private void process3(
		int outputKind,
		Rect2d valueRect2d,
		TriPointTile inputTile,
		File infile,
		File outputFolder,
		ArrayList list
	) {
		//	出力用
		SHPData outputData = null;

		//	領域の構成単位の矩形サイズ
		double span = 5.0;
		// The default label falls through to the 10 m cases, so any kind other than 0, 2 or 4 uses
		// a span of 10.0.
		switch (outputKind) {
		case PROCESSS_TYPE_0_5M_ALL:
		case PROCESSS_TYPE_2_5M_DEGREE:
		case PROCESSS_TYPE_4_5M_DIFF:
			break;
		default:
		case PROCESSS_TYPE_1_10M_ALL:
		case PROCESSS_TYPE_3_10M_DEGREE:
		case PROCESSS_TYPE_5_10M_DIFF:
			span = 10.0;
			break;
		}

		LandReport landReport = appMediator.getLandReport();

		//	作成されたとき
		TriPoint[] ta = inputTile.getTriPointArray();
		// A tile with no triangles produces no file and no log row.
		if (ta != null && ta.length != 0) {

			//	出力ファイルシェープ
			String outputFilePolygonName = StringUtil.getBodyName(infile.getName()) + ".shp";
			File outputFile = new File(
				outputFolder,
				outputFilePolygonName
			);

			//	フィールド構成
			int iFieldCount = 2;			//	ポリゴンID、更新日付
			switch (outputKind) {
			case PROCESSS_TYPE_0_5M_ALL:
			case PROCESSS_TYPE_1_10M_ALL:
				iFieldCount =
					1 +									//	ID
					FIELD_NAME_DIFF.length +			//	比高
					FIELD_NAME_ANGLE_NUM.length +		//	角度
					1 +									//	角度最大
					1;									//	日付
				break;
			default:
				break;
			}
			// Pre-incremented, so the first field gets index 0. For kinds 0 and 1 it ends at 14,
			// and for the other kinds at 1; both equal iFieldCount minus 1.
			int iCurrent = -1;
			String[]	fieldName	=	new	String[iFieldCount];
			char[]		fieldType	=	new	char[iFieldCount];
			int[]		fieldLength	=	new	int[iFieldCount];
			int[]		fieldDecimal=	new	int[iFieldCount];

			//	ＩＤ
			iCurrent++;
			fieldName[iCurrent] = FIELD_NAME_ID;
			// The letters are dBASE field types: 'N' for numeric and 'C' for character.
			fieldType[iCurrent] = 'N';
			fieldLength[iCurrent] = 5;
			fieldDecimal[iCurrent] = 0;

			switch (outputKind) {
			case PROCESSS_TYPE_0_5M_ALL:
			case PROCESSS_TYPE_1_10M_ALL:
				for (int ii = 0; ii < FIELD_NAME_DIFF.length; ii++) {
					iCurrent++;
					fieldName[iCurrent] = FIELD_NAME_DIFF[ii];
					fieldType[iCurrent] = 'N';
					// Relief is stored with a width of 7 and 3 decimals. The angles below use a
					// width of 5 and 2 decimals.
					fieldLength[iCurrent] = 7;
					fieldDecimal[iCurrent] = 3;
				}
				for (int ii = 0; ii < FIELD_NAME_ANGLE_NUM.length; ii++) {
					iCurrent++;
					fieldName[iCurrent] = FIELD_NAME_ANGLE_NUM[ii];
					fieldType[iCurrent] = 'N';
					fieldLength[iCurrent] = 5;
					fieldDecimal[iCurrent] = 2;
				}
				iCurrent++;
				fieldName[iCurrent] = FIELD_NAME_ANGLE_MAX;
				fieldType[iCurrent] = 'N';
				fieldLength[iCurrent] = 5;
				fieldDecimal[iCurrent] = 2;
				break;
			default:
				break;
			}
			//	更新日付
			iCurrent++;
			fieldName[iCurrent] = FIELD_NAME_DATE;
			fieldType[iCurrent] = 'C';
			fieldLength[iCurrent] = 10;
			fieldDecimal[iCurrent] = 0;

			//	出力ファイル作成 (全ポリゴン)
			outputData = new SHPData(
				15,
				outputFile.getName(),
				outputFile.getAbsolutePath(),
				fieldName,
				fieldType,
				fieldLength,
				fieldDecimal,
				null,
				null,
				landReport
				);

			//	可変にする
			outputData.setEditable();

			// IDs count every grid cell in row-major order from the bottom-left, starting at 1.
			// Cells that process4 rejects still use up their ID, so saved IDs can have gaps but
			// still locate the cell.
			int iAssignId = 0;			//	付与する通し番号
			int iRow = 0;
			for (;;) {

				// Rows stop once a cell's top edge would pass maxY by more than 0.1, which absorbs
				// rounding. For example, a sheet 300 high with a span of 10 gives rows 0 to 29. If
				// the height were 302, the last 2 m strip would get no cells.
				double m_dY0 = valueRect2d.minY + iRow * span;
				double m_dY3 = m_dY0 + span;

				if (m_dY3 > valueRect2d.maxY + 0.1) {
					break;
				}

				int iCol = 0;
				for (;;) {

					double m_dX0 = valueRect2d.minX + iCol * span;
					double m_dX3 = m_dX0 + span;

					// The same 0.1 tolerance applies to columns, so a partial cell at the right
					// edge is never created.
					if (m_dX3 > valueRect2d.maxX + 0.1) {
						break;
					}

					// Incremented before the call, so the first cell's ID is 1.
					iAssignId = iAssignId + 1;

					process4(
						outputKind,
						m_dX0, m_dY0,
						m_dX3, m_dY3,
						inputTile,
						iAssignId,
						outputData
					);
					iCol = iCol + 1;
				}

				iRow = iRow + 1;
			}

			//	レコードあるとき保存
			if (outputData.hasAliveShape()) {

				boolean withContraction = false;
				// Without a licence, the file is still written, with withContraction set to true.
				if (!hasLicense) {
				 	withContraction = true;
				}

				//	出力ファイル出力
				SHPWriteUtil.writeShpPoly(
					outputData.getFullName(),
					outputData,
					0,
					-1,
					false,
					landReport,
					withContraction
				);

				landReport.report(
					Reportable.REPORT,
					outputData.getFullName() +
					"を保存しました" +
					" レコード数=" + outputData.getRecordSize()
				);
				// The log keeps only the last element of outputFolder's path: the mirrored
				// subfolder name, or the root's own name for top-level files.
				File folder = new File(outputFolder.getName());
				list.add(new DataSet(folder.getName(), outputData.getFileName(), outputData.getRecordCountAlive()));				//	ログ用
			}
		}
	}

	//******************************************************
	//
	//	与えられたメッシュ範囲について以下を作成
	//
	//******************************************************
	private void process4(
		int outputKind,
		double minX, double minY,
		double maxX, double maxY,
		TriPointTile inputTile,
		int assignId,
		SHPData outputData
	) {

		LandReport landReport = appMediator.getLandReport();

		//	メッシュの4隅の座標を設定
		Point3d lb = new Point3d(minX, minY, 0.0);
		// The corners go counter-clockwise from the bottom-left: lb, rb, rt, lt. Each z starts at
		// 0 and is replaced by the TIN interpolation.
		Point3d rb = new Point3d(maxX, minY, 0.0);
		Point3d rt = new Point3d(maxX, maxY, 0.0);
		Point3d lt = new Point3d(minX, maxY, 0.0);

		//	4隅の標高補間
		if (!inputTile.getElevationOnTin(lb, true)) {
			// If the TIN cannot give an elevation at any corner, the cell writes no record, even
			// though process3 has already used its ID.
			return;
		}
		if (!inputTile.getElevationOnTin(rb, true)) {
			return;
		}
		if (!inputTile.getElevationOnTin(rt, true)) {
			return;
		}
		if (!inputTile.getElevationOnTin(lt, true)) {
			return;
		}

		//	比高
		double[] elevationDiffDiff = new double[]{
			getElevationDiff(lb, lt),
			getElevationDiff(rt, lt),
			getElevationDiff(rb, rt),
			getElevationDiff(lb, rb),
			getElevationDiff(lb, rt),
			getElevationDiff(rb, lt)
		};
		// Takes the largest of the six absolute elevation differences. For example, corner heights
		// lb 10, rb 12, rt 18 and lt 11 give 1, 7, 6, 2, 8 and 1, so the maximum is 8.
		double maxElevationDiff = elevationDiffDiff[0];
		for (int i = 1; i < elevationDiffDiff.length; i++) {
			if (elevationDiffDiff[i] > maxElevationDiff) {
				maxElevationDiff = elevationDiffDiff[i];
			}
		}

		//	角度
		double[] angleRad = new double[]{
			getAngle(lb, lt),
			getAngle(rt, lt),
			getAngle(rb, rt),
			getAngle(lb, rb),
			getAngle(lb, rt),
			getAngle(rb, lt)
		};
		// Each angle is atan2 of the rise over the horizontal distance, so it lies between 0 and
		// pi/2. On a 5 m side a 5 m rise gives 45 degrees, while the diagonal of the same cell is
		// about 7.07 m long.
		double maxAngleRad = angleRad[0];
		for (int i = 1; i < angleRad.length; i++) {
			if (angleRad[i] > maxAngleRad) {
				maxAngleRad = angleRad[i];
			}
		}

		// Kinds 4 and 5 keep a cell only if its maximum relief is at least 5.0, and kinds 2 and 3
		// only if its maximum angle is at least 30 degrees. Kinds 0 and 1 keep every cell. For
		// example, a 5 m side rising 2.9 gives about 30.1 degrees, so the slope kinds keep it, but
		// the relief kinds drop it because 2.9 is below 5.0.
		boolean ok = true;
		switch (outputKind) {
		case PROCESSS_TYPE_4_5M_DIFF:			//	4	5mﾒｯｼｭ比高
		case PROCESSS_TYPE_5_10M_DIFF:			//	5	10mﾒｯｼｭ比高
			if (maxElevationDiff < 5.0) {
				ok = false;
			}
			break;

		case PROCESSS_TYPE_2_5M_DEGREE:			//	2	5mﾒｯｼｭ三角形の辺の傾斜
		case PROCESSS_TYPE_3_10M_DEGREE:		//	3	10mﾒｯｼｭ三角形の辺の傾斜
			if ((Math.toDegrees(maxAngleRad)) < 30.0) {
				ok = false;
			}
			break;
		default:
			break;
		}
		if (ok == false) {
			return;
		}

		//	新しいレコード
		SHPRecord record = outputData.createNewRecord();

		//	ＩＤをセット
		record.setAttributeInt(FIELD_NAME_ID, assignId);

		//	属性をセット
		switch (outputKind) {
		case PROCESSS_TYPE_0_5M_ALL:
		case PROCESSS_TYPE_1_10M_ALL:
			// Writes the six values at the same indices as the field-name arrays, with angles
			// converted to degrees.
			for (int i = 0; i < FIELD_NAME_DIFF.length; i++) {
				record.setAttributeDouble(
					FIELD_NAME_DIFF[i],
					elevationDiffDiff[i]);
			}
			for (int i = 0; i < FIELD_NAME_ANGLE_NUM.length; i++) {
				record.setAttributeDouble(
					FIELD_NAME_ANGLE_NUM[i],
					Math.toDegrees(angleRad[i]));
			}
			//	角度の最大
			double maxAngle = angleRad[0];
			for (int i = 1; i < FIELD_NAME_ANGLE_NUM.length; i++) {
				if (angleRad[i] > maxAngle) {
					maxAngle = angleRad[i];
				}
			}
			record.setAttributeDouble(
				FIELD_NAME_ANGLE_MAX,
				Math.toDegrees(maxAngle));
			break;
		default:
			break;
		}
		//	日付
		String strD = this.tinTxt2Shp1Dialog.getYyyyMmDd();
		// The dialog's date string is written unchanged into the 10-character field.
		record.setAttributeString(
			FIELD_NAME_DATE,
			strD
		);

		//	ポインタセット
		Polyline3d polyline3d = new Polyline3d(5);				//	5点(始終端点共有)
		// A ring of five points, with the last point repeating the first to close the square.
		polyline3d.add(lb.x, lb.y, lb.z);
		polyline3d.add(rb.x, rb.y, rb.z);
		polyline3d.add(rt.x, rt.y, rt.z);
		polyline3d.add(lt.x, lt.y, lt.z);
		polyline3d.add(lb.x, lb.y, lb.z);				//	最初点と共有

		// Reversing turns lb, rb, rt, lt into lb, lt, rt, rb. That order is clockwise, which is
		// the outer-ring orientation the shapefile format uses for polygons.
		polyline3d.reverse();

		SHPPolyline shpPolygon = new SHPPolyline(
			polyline3d,
			true,
			false,
			record);

		// The shape is attached to its record before the record is added to the data set.
		record.addElement(shpPolygon);			//	出力ファイルに設定

		//	レコード追加
		outputData.addRecord(record);
	}

	/**
	 * The absolute height difference, so the order of the two points does not matter.
	 */
	private double getElevationDiff(Point3d a, Point3d b) {
		return Math.abs(a.z - b.z);
	}

	/**
	 * Uses the absolute rise, so downhill and uphill pairs give the same angle. Grid corners
	 * always differ in x or y, so dR is greater than 0.
	 */
	private double getAngle(Point3d a, Point3d b) {
		double dZ = Math.abs(a.z - b.z);
		double dX = a.x - b.x;
		double dY = a.y - b.y;
		double dR = Math.sqrt(dX * dX + dY * dY);
		return Math.atan2(dZ, dR);
	}

	/**
	 * Returns null when the read fails or no points are read. Otherwise it returns the tile built
	 * by the reader.
	 */
	private TriPointTile readTinTxt(File infile) {
		
		LandReport landReport = appMediator.getLandReport();
		
		TINTxtReader tinTxtReader = new TINTxtReader();
		if (!tinTxtReader.readTxtFile(
			infile.getAbsolutePath(), true, landReport)) {

			Chk.wrt("TINTxt2Shp1Action::readTinTxt fail " + infile.getAbsolutePath());
			return null;
		}
		else {
			if (tinTxtReader.getCount() <= 0) {

				Chk.wrt("TINTxt2Shp1Action::readTinTxt empty " + infile.getAbsolutePath());
				return null;
			}
		}
		return tinTxtReader.createTriPointTile();
	}

	/**
	 * Prints a header line and then one folder,file,count line per row. Consecutive rows from the
	 * same folder leave the folder column blank; for example, (A,x,3), (A,y,5), (B,z,1) print
	 * "A,x,3", ",y,5", "B,z,1". A row with an empty folder name prints a blank folder column and
	 * resets the grouping.
	 */
	private void printReport(ArrayList list) {
		
		LandReport landReport = appMediator.getLandReport();
		
		if (list == null || list.isEmpty()) {
			return;
		}
		//	ヘッダ部出力
		landReport.report(
			Reportable.GOODNEWS,
			"フォルダ,ファイル名,ポリゴン数");

		Object[] o = list.toArray();
		String folderName = null;
		for (int i = 0; i < o.length; i++) {
			// The lists hold only DataSet rows, which process3 adds.
			DataSet ds = (DataSet)o[i];

			if (ds.folderName != null && ds.folderName.length() > 0) {

				if (folderName != null &&
					ds.folderName.compareTo(folderName) == 0) {

					landReport.report(
						Reportable.GOODNEWS,
						"," + ds.fileName + "," + ds.count
					);
				}
				else {
					landReport.report(
						Reportable.GOODNEWS,
						ds.folderName + "," + ds.fileName + "," + ds.count
					);
					folderName = ds.folderName;
				}
			}
			else {
				landReport.report(
					Reportable.GOODNEWS,
					"," + ds.fileName + "," + ds.count
				);
				folderName = null;
			}
		}
	}
}
