/*
 * Implements a menu action that compares same-named .nts text files in two folders and writes the
 * differences to the application report, either position by position or as unordered sets of rows.
 * actionPerformed runs on the calling thread: it asks for confirmation when no license is set,
 * shows the reused dialog, and on OK hands off to a new worker thread through spawn. The worker
 * runs process0 (cursor and monitor), then process1 (start and end reporting), then process2
 * (folder scan and file pairing), then process3 (one file pair). Progress and cancellation travel
 * through the inherited measure fields shared with MonitorMulti, and getRowString and
 * removeLastComma turn each file into its non-blank rows.
 */
package ixdefen.main.nts;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//-----------
public class NTSCheckDiffNtsAction extends MeasurableAction  {
//-----------

	public static final String MENU_NAME = "NTSファイル比較";

	/**
	 * Charset name given to InputStreamReader, so every file in both folders is decoded the same
	 * way.
	 */
	private static final String ENCODING_UTF8  = "UTF8";

	/**
	 * Gives access to the frame, report panel, status bar and dialogs used throughout the run.
	 */
	private AppMediator           appMediator;
	/**
	 * Built on the first invocation and kept; later invocations reuse it, and the worker thread
	 * reads its folder and method settings.
	 */
	private NTSCheckDiffNtsDialog  ntsCheckDiffNtsDialog;

  //-----------------------------------------
	//    コンストラクタ
	//-----------------------------------------
	public NTSCheckDiffNtsAction(AppMediator appMediator) {
		// The menu label gets "..." because the action opens a dialog before doing any work.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

  //-----------------------------------------------
  // イベントが発生した時に呼び出されるメソッド
  //-----------------------------------------------
  @Override
	public void actionPerformed(ActionEvent e) {

		// Called before any early return, so the inherited measurement state is prepared on every
		// invocation.
		super.measureInitialize();

		//------------------------------------------
		// ライセンス未登録の場合には間引き処理との確認
		//------------------------------------------
		boolean is_license_reduced = false;
		// Without a license the user must confirm; declining returns before the dialog appears,
		// and the flag is handed on to the worker.
		if (!AppOpt.isLicenseOK()) {
			is_license_reduced = true;

		  if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか比較しません") == false) {
		    return;
		  }
		}

		//------------------------------------------
		// ダイアログの表示
		//------------------------------------------
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so its size and position stay as they were.
		if (ntsCheckDiffNtsDialog == null) {
			ntsCheckDiffNtsDialog = new NTSCheckDiffNtsDialog(MENU_NAME, appMediator);
			ntsCheckDiffNtsDialog.initialize();
			ntsCheckDiffNtsDialog.pack();
			ntsCheckDiffNtsDialog.setLocationToCenter(landFrame);
		} else {
			ntsCheckDiffNtsDialog.initialize();
		}

	  // isOK is checked right after this returns, so the code relies on show blocking until the
	  // user closes the dialog.
	  ntsCheckDiffNtsDialog.show();

	  //------------------------------------------
	  // キャンセルボタン押下による離脱
	  //------------------------------------------
	  if (ntsCheckDiffNtsDialog.isOK() == false) {
	  	return;
	  }

	  //------------------------------------------------
	  // OKボタン押下による実行
	  //------------------------------------------------
	  // 自動でタブをレポートに変更
	  appMediator.popReportPanel();

	  // メッセージ表示
	  appMediator.messageToStatusbar(null);

	  // The comparison runs off the calling thread, so the frame and the progress monitor can keep
	  // updating while files are read.
	  spawn(is_license_reduced);
	}


  //-----------------------------------------------
	// マルチスレッド実行
  //-----------------------------------------------
	private void spawn(final boolean is_license_reduced) {
		// The anonymous Runnable captures the final flag and passes it into process0 on the new
		// thread.
		Runnable doRun = new Runnable() {
	    public void run() {
	      process0(is_license_reduced);
	    }
		};
		(new Thread(doRun)).start();
	}


  //-----------------------------------------------
	// プロセス0（毎度毎度のおきまりパターン
  //-----------------------------------------------
  private void process0(boolean is_license_reduced) {

		//-----------------------------
  	// カーソルを待ち状態に
		//-----------------------------
  	LandFrame landFrame = appMediator.getLandFrame();
		// The original cursor is saved so that the finally block can restore it whatever happens
		// during processing.
		Cursor cursor_org = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			//-----------------------------
	  	// 監視スレッドの立ち上げ
			//-----------------------------
	    MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
	    // The monitor is started before process1 so it can show the progress fields while the work
	    // runs.
	    monitor.spawn(appMediator.getLandFrame());

			//------------------
			// 本処理の実行
			//------------------
	    process1(is_license_reduced);

		} catch (OutOfMemoryError e) {
			//---------------------------------
			// メモリ不足になった時に起きる
			//---------------------------------
			e.printStackTrace();
			// After an out-of-memory error the run is reported as not executed; the return still
			// passes through finally, so the cursor and done flag are handled.
			System.gc();
			LandReport appReport = appMediator.getLandReport();
			appReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			appReport.report(Reportable.SEPARATOR, null);
	    appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	    return;

		} finally {
			//-----------------------------
	  	// 終わったのでカーソルを元に戻す
			//-----------------------------
			landFrame.setCursor(cursor_org);

			// Set in finally, so the run is marked finished after success, after out-of-memory,
			// and after any other thrown exception.
			measureProcessDone = true;
		}
  }

 //-----------------------------------------------
	// プロセス１
  //-----------------------------------------------
  private void process1(boolean is_license_reduced) {

		//----------------
		// パフォーマンス計測
		//----------------
		Performance perf = new Performance();

		//-------------------------------------------------------
		// 開始のアナウンスと表示
		//-------------------------------------------------------
		LandReport appReport = appMediator.getLandReport();
		appReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		//-------------------------------------------------------
		// 本処理へ
		//-------------------------------------------------------
		CheckInfo check_info = new CheckInfo(1000);
		// process2 may return early on folder problems; the closing report, redraw and timing
		// below still run in those cases.
		process2(check_info, is_license_reduced);

		// Checked once after all files, so a cancelled run gets a single note before the end
		// messages.
		if (measureCanceled) {
			appReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		//-------------------------------------------------------
 		// 終了のアナウンスと表示
		//-------------------------------------------------------
		appMediator.updateDraw();
		appMediator.draw2D();
    perf.report(appReport);

		appReport.report(Reportable.REPORT, MENU_NAME + "終了");

		// The separator row carries the memory summary from the Performance object created at the
		// start.
		appReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
  }

  //----------------------------------------------------
	// プロセス2
  //----------------------------------------------------
  private void process2(CheckInfo check_info, boolean is_license_reduced) {

		LandReport appReport = appMediator.getLandReport();

		//----------------------------------------
		// 変換前フォルダ
		//----------------------------------------
		File inputFolderOrg = new File(ntsCheckDiffNtsDialog.getInputFolderOrg());
		// A missing source folder ends the run with a warning before any file is read.
		if (inputFolderOrg.exists() == false) {
			appReport.report(Reportable.WARNING, "フォルダ「" + inputFolderOrg.getAbsolutePath() + "]がありません");
			return;
		}

		//----------------------------------------
		// 変換前フォルダの.ntsファイル配列を作成
		//----------------------------------------
		File[] nts_files_org;
		{
			//----------------
  		// 全ファイルを取得
			//----------------
			File[] files = inputFolderOrg.listFiles();
			// listFiles gives null when the path is not a directory or cannot be read, which is
			// reported the same as an empty folder.
			if (files == null) {
				appReport.report(Reportable.WARNING, "フォルダ「" + inputFolderOrg.getAbsolutePath() + "]にファイルがありません");
				return;
			}

			//----------------
  		// .ntsだけ残す
			//----------------
			ArrayList file_list = new ArrayList(files.length);
			for (int ii = 0; ii < files.length; ii++) {
				if (StringUtil.isSameExtension(files[ii].getName(),  "nts")) file_list.add(files[ii]);
			}
			if (file_list.isEmpty() == true) {
				appReport.report(Reportable.WARNING, "フォルダ「" + inputFolderOrg.getAbsolutePath() + "]に.ntsファイルがありません");
				return;
			}

			//----------------
  		// ファイル配列作成
			//----------------
			Object[] file_object = file_list.toArray();
			// The raw ArrayList yields Object[], so its elements are copied into a typed File[]
			// for the loops below.
			nts_files_org = new File[file_object.length];
			System.arraycopy(file_object, 0, nts_files_org, 0, file_object.length);
		}

		//----------------------------------------
		// 変換後フォルダ（目的フォルダ）
		//----------------------------------------
		File inputFolderDst = new File(ntsCheckDiffNtsDialog.getInputFolderDst());
		// The destination folder is checked only after the source list was built, so a source
		// problem is reported first.
		if (inputFolderDst.exists() == false) {
			appReport.report(Reportable.WARNING, "フォルダ「" + inputFolderDst.getAbsolutePath() + "]がありません");
			return;
		}

		//----------------------------------------
		// 変換後フォルダの.ntsファイル配列を作成
		//----------------------------------------
		File[] nts_files_dst;
		{
			//----------------
  		// 全ファイルを取得
			//----------------
			File[] files = inputFolderDst.listFiles();
			if (files == null) {
				appReport.report(Reportable.WARNING, "フォルダ「" + inputFolderDst.getAbsolutePath() + "]にファイルがありません");
				return;
			}

			//----------------
  		// .ntsだけ残す
			//----------------
			ArrayList file_list = new ArrayList(files.length);
			for (int ii = 0; ii < files.length; ii++) {
				if (StringUtil.isSameExtension(files[ii].getName(),  "nts")) file_list.add(files[ii]);
			}
			if (file_list.isEmpty() == true) {
				appReport.report(Reportable.WARNING, "フォルダ「" + inputFolderDst.getAbsolutePath() + "]に.ntsファイルがありません");
				return;
			}

			//----------------
  		// ファイル配列作成
			//----------------
			Object[] file_object = file_list.toArray();
			nts_files_dst = new File[file_object.length];
			System.arraycopy(file_object, 0, nts_files_dst, 0, file_object.length);
		}

		//-----------------------------------------------------------
		// 比較方法確認
		//-----------------------------------------------------------
	  if (ntsCheckDiffNtsDialog.isMethodSequential() == true) {
	  	appReport.report(Reportable.REPORT, "比較方法：順番に比較する");
	  } else {
	  	appReport.report(Reportable.REPORT, "比較方法：順不同(同じ文字列の行があれば、行番号は問わない)");
	  }

		//-----------------------------------------------------------
		// 変換前のファイルごとに比較していく
		//-----------------------------------------------------------
		measureCountAll = nts_files_org.length;

		// The loop runs over source files only; destination files that have no source counterpart
		// are never reported.
		for (int ii = 0; ii < nts_files_org.length; ii++) {

			// 経過情報など
			measureCountCurrent = ii;
			measureString0 = nts_files_org[ii].getName();

			//---------------------------------------
			// ファイル名
			//---------------------------------------
			String file_name = nts_files_org[ii].getName();

			//---------------------------------------------------
			// 変換後フォルダから同じファイル名のファイルを探す
			//---------------------------------------------------
			int is_find = 0;
			// Names match ignoring case, so "A.NTS" pairs with "a.nts"; the first match found is
			// compared and the search stops.
			for (int jj = 0; jj < nts_files_dst.length; jj++) {
				if (file_name.compareToIgnoreCase(nts_files_dst[jj].getName()) == 0) {

					//---------------------------------------------------
					// メイン
					//---------------------------------------------------
					process3(nts_files_org[ii], nts_files_dst[jj]);
					is_find = 1;
					break;
				}
			}
			// An unmatched source file only produces a warning, and the loop moves on to the next
			// file.
			if (is_find == 0) {
				appReport.report(Reportable.WARNING, nts_files_org[ii].getAbsolutePath() + "と同じ名前のファイルが" + inputFolderDst.getAbsolutePath() + "にありません");
			}

			// Cancellation is checked after each file, so a pair already being compared is
			// finished first.
			if (measureCanceled) {
				return;
			}
		} // ENDOF for
  }

  //---------------------------------------------------
  // プロセス３
  //---------------------------------------------------
  private void process3(File file_org, File file_dst) {

		LandReport appReport = appMediator.getLandReport();

  	//-------------------------
		// 変換前・変換後の行読み込み
  	//-------------------------
  	String[] rows_org = getRowString(file_org);
  	String[] rows_dst = getRowString(file_dst);
  	if (rows_org == null || rows_dst == null) {
  		// エラーメッセージは報告済み
  		return;
  	}

  	//-------------------------
		// 形式的な行数チェック
  	//-------------------------
  	if (rows_org.length != rows_dst.length) {
  		appReport.report(Reportable.WARNING, file_org.getAbsolutePath() + "の行数(空白行以外)=" + rows_org.length);
  		appReport.report(Reportable.WARNING, file_dst.getAbsolutePath() + "の行数(空白行以外)=" + rows_dst.length);

  		// 行数が違うが、チェックを打ち切らない
  	}

		//-----------------------------------------------------------
		// 比較方法
		//-----------------------------------------------------------
	  if (ntsCheckDiffNtsDialog.isMethodSequential() == true) {

			//--------------------------------
			// 順番に比較
			//--------------------------------
			appReport.report(Reportable.REPORT, file_org.getAbsolutePath() + " 変換前 ...");
			appReport.report(Reportable.REPORT, file_dst.getAbsolutePath() + " 変換後 ...");

			// Rows are compared up to the shorter length; with 10 and 12 rows only 10 are checked,
			// and the extra 2 show only in the count warning above.
			int row_count = (rows_org.length < rows_dst.length) ? rows_org.length : rows_dst.length;
			for (int ii = 0; ii < row_count; ii++) {
				// At the first mismatch the 1-based row number and both texts are reported, then
				// the method returns without calling showReportLastRow.
				if (rows_org[ii].compareTo(rows_dst[ii]) != 0) {
					appReport.report(Reportable.WARNING, (ii + 1) + "行が異なります");
					appReport.report(Reportable.WARNING, "変換前「" + rows_org[ii] + "」");
					appReport.report(Reportable.WARNING, "変換後「" + rows_dst[ii] + "」");

					// 一箇所でも見つかったら終わる
					return;
				}
			}

	  } else {

			//--------------------------------
			// 順不同
			//--------------------------------
			HashSet hash_org = createHashSet(rows_org);
			HashSet hash_dst = createHashSet(rows_dst);

			appReport.report(Reportable.REPORT, file_org.getAbsolutePath() + " 変換前 ...");
			for (int ii = 0; ii < rows_org.length; ii++) {
				if (hash_dst.contains(rows_org[ii]) == false) {
					appReport.report(Reportable.WARNING, " " + (ii + 1) + "行が変換後にありません [" + rows_org[ii] + "]");
				}
			}

			appReport.report(Reportable.REPORT, file_dst.getAbsolutePath() + " 変換後 ...");
			for (int ii = 0; ii < rows_dst.length; ii++) {
				if (hash_org.contains(rows_dst[ii]) == false) {
					appReport.report(Reportable.WARNING, " " + (ii + 1) + "行が変換前にありません [" + rows_dst[ii] + "]");
				}
			}
		}
		// Scrolls the report to its end after each pair handled in unordered mode, or after a
		// sequential pass with no mismatch.
		appMediator.showReportLastRow();
	  return;
  }

  //------------------------------
	// 文字列配列からハッシュセットの作成
  //------------------------------
  private HashSet createHashSet(String[] rows_str) {
  	// Duplicates are added only once; a repeat is logged through Chk.wrt unless it starts with
  	// "HK".
  	HashSet hash_set = new HashSet(rows_str.length);

  	for (int ii = 0; ii < rows_str.length; ii++) {

  		// 既に含まれている文字列は重複（HKは同じ文字列が複数でてくるので報告しない）
  		if (hash_set.contains(rows_str[ii]) == true) {
  			// True when the row is shorter than 2 characters or does not start with "HK"; for
  			// example, a repeated "HK,1" is not logged, but a repeated "AB" is.
  			if ((rows_str[ii].length() < 2) || (rows_str[ii].charAt(0) != 'H') || (rows_str[ii].charAt(1) != 'K')) {
	    		Chk.wrt("NTSCheckDiffNtsAction::createHashSet same string [" + rows_str[ii] + "]");
  			}

  			// スキップ
  			continue;
  		}

  		// 追加
  		hash_set.add(rows_str[ii]);
  	}
  	return hash_set;
  }

  //------------------------------
	// テキストファイルから行文字列を配列化
  //------------------------------
  private String[] getRowString(File inputFile) {
		LandReport appReport = appMediator.getLandReport();
  	// The list is sized for many rows up front so it rarely has to grow while a large file is
  	// read.
  	ArrayList row_list = new ArrayList(100000);
  	try {
			FileInputStream         fileInputStream       = new FileInputStream(inputFile);
			InputStreamReader       inputStreamReader     = new InputStreamReader(fileInputStream, ENCODING_UTF8);
			LineNumberReader        lineNumberReader      = new LineNumberReader(inputStreamReader);

			//------------------------
			// 行読み込みループ
			//------------------------
			while (true) {
				String line = lineNumberReader.readLine();
				if (line == null) {
					break;
				}

				// 空白行はスキップ
				if (line.length() == 1 && CSVData.isEmptyString(line)) {
					continue;
				}

				// 末尾のカンマを除く
				line = removeLastComma(line);
				if (line == null || line.length() <= 0) {
	    		Chk.wrt("NTSCheckDiffNtsAction::getRowString skip empty line [" + line + "]");
					continue;
				}
				row_list.add(line);
			}
			lineNumberReader.close();
  	} catch (FileNotFoundException e) {
			appReport.report(Reportable.WARNING, "ファイル" + inputFile.getAbsolutePath() + "が見つかりません");
			e.printStackTrace();
			return null;
  	} catch (IOException e) {
			appReport.report(Reportable.WARNING, "ファイル" + inputFile.getAbsolutePath() + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return null;
  	}

  	// A file with no kept rows is reported as blank and gives null, so process3 skips that pair.
  	if (row_list.isEmpty() == true) {
			appReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "は空白です");
  		return null;
  	}

  	//------------------------
  	// 行文字列配列作成
  	//------------------------
  	Object[] rows_object = row_list.toArray();
  	String[] rows_str = new String[rows_object.length];
  	System.arraycopy(rows_object, 0, rows_str, 0, rows_object.length);

		return rows_str;
  }

  //---------------------------------------------
	// 文字列の末尾のカンマを無くす
  //---------------------------------------------
  private String removeLastComma(String s) {
  	// Null or empty input is returned unchanged, which also ends the recursion once every comma
  	// has been removed.
  	if (s == null || s.length() == 0) return s;

  	// カンマで終わっているか？
  	int slen = s.length();
  	if (s.charAt(slen - 1) != ',') return s;

  	// カンマを抜いて再帰
  	s = s.substring(0, slen - 1);
  	// Each call removes one trailing comma; "x,,," takes three trims before the check above
  	// returns "x".
  	return removeLastComma(s);
  }
}
