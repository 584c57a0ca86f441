/*
 * Compares two folders of .nti files line by line as a menu action. actionPerformed checks the
 * license, shows a reused dialog for the two folder paths and then starts a worker thread. On that
 * thread process0 sets a wait cursor, starts a progress monitor and runs process1, which wraps
 * process2 with start and end reports and timing. process2 pairs each original .nti file with the
 * comparison file of the same name, and process3 reports lines found in only one of the pair,
 * using hash sets built from the lines that getRowString reads. Progress and cancellation pass
 * through the inherited measure fields, which the loop updates and checks.
 */
package ixdefen.main.nti;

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

public class NTICheckDiffNtiAction extends MeasurableAction
{
	//=================================================================================
	//== フィールド
	//=================================================================================
	public static final String MENU_NAME = "電子国土地図情報(NTI)ファイル比較";
	/**
	 * Charset name given to InputStreamReader for every file read; "UTF8" is an alias Java accepts
	 * for UTF-8.
	 */
	private static final String ENCODING_UTF8 = "UTF8";
	private AppMediator appMediator = null;		// AppMediatorを通してのみ上位クラスとデータをやりとり

	/**
	 * Built, packed and centered only on the first action; later actions reuse it and call
	 * initialize() again.
	 */
	private NTICheckDiffNtiDialog ntiCheckDiffNtiDialog = null;			// 編集ダイアログ

	//=================================================================================
	//== コンストラクタ
	//=================================================================================

	/**
	 * コンストラクタ。
	 *
	 * @param	appMediator		上位クラスとデータ等をやりとりするためのAppMediator
	 */
	public NTICheckDiffNtiAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");

		 this.appMediator = appMediator;
	}

	//=================================================================================
	//== イベントリスナー
	//=================================================================================

	public void actionPerformed(ActionEvent ev)
	{
		super.measureInitialize();

		//□ライセンスのチェック
		boolean license80 = false;
		// Without a license the user may still go on after confirming, and license80 records that
		// choice and is passed through spawn into process2.
		if (AppOpt.isLicenseOK() == false) {
			boolean ret = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません");
			if (ret == false) {
				return;
			}
			license80 = true;
		}

		//□ダイアログを用意
		LandFrame landFrame = appMediator.getLandFrame();
		if (ntiCheckDiffNtiDialog == null) {
			ntiCheckDiffNtiDialog = new NTICheckDiffNtiDialog(MENU_NAME, appMediator);
			ntiCheckDiffNtiDialog.initialize();
			ntiCheckDiffNtiDialog.pack();
			ntiCheckDiffNtiDialog.setLocationToCenter(landFrame);
		} else {
			ntiCheckDiffNtiDialog.initialize();
		}
		//□ダイアログを表示。ＯＫが来たのを確認
		ntiCheckDiffNtiDialog.show();
		// Cancelling the dialog ends the action here, before the report panel is cleared.
		if (ntiCheckDiffNtiDialog.isOK() == false) {
			return;
		}
		//□ログ画面をクリア
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// The comparison runs off the event thread, so the frame stays responsive while files are
		// read.
		this.spawn(license80);
	}

	private void spawn(final boolean license80)
	{
	     Runnable runnable = new Runnable()
	         {
	      	   		public void run()
	    	   		{
	      	   		process0(license80);
	    	   		}
	         };

	    // スレッド開始
	    (new Thread(runnable)).start();
	}

	/**
	 * Runs on the worker thread. The finally block restores the saved cursor and sets
	 * measureProcessDone on every exit, including the OutOfMemoryError branch, so the progress
	 * monitor always closes.
	 */
	private void process0(boolean license80)
	{
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
        	// The monitor is started before process1 so it can show the counters and file name
        	// that process2 sets.
        	new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

	        process1(license80);
        }
        catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
	        landReport.report(Reportable.SEPARATOR, null);

	        appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	        return;
        }
        finally {
	        landFrame.setCursor(cursor);	// カーソルを戻す
	        measureProcessDone = true;	// プログレスモニタ消去
        }
	}

	private void process1(boolean license80)
	{
        // Created before any work so its report and memory figures cover the whole comparison.
        Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		//□チェック
		CheckInfo chk = new CheckInfo(1000);
		this.process2(chk, license80);

		//□処理の結果が中断かどうかを表示
		if (measureCanceled == true) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		//□後始末
		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME  + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME  + "終了");

       appMediator.showReportLastRow();
	}

	/**
	 *  処理２。チェック。
	 */
	private void process2(CheckInfo chk, boolean license80)
	{
		LandReport landReport = appMediator.getLandReport();

		//□入力フォルダからファイルのチェック
		File orgFolder = new File(ntiCheckDiffNtiDialog.getInputFolderOrg());
		if (orgFolder.exists() == false) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ「" + orgFolder.getAbsolutePath() + "]がありません");
			return;
		}

		// listFiles returns null when the path is not a readable directory; an empty folder gives
		// an empty array and is caught by the .nti check below.
		File[] orgEntries = orgFolder.listFiles();
		if (orgEntries == null) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ「" + orgFolder.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		ArrayList orgListArray = new ArrayList(orgEntries.length);

		for (int i = 0 ; i < orgEntries.length; i++) {
			// 拡張子がntiかチェック
			String filename = orgEntries[i].getName();
			boolean sameExt = StringUtil.isSameExtension(filename, "nti");
			if (sameExt == true) {
				orgListArray.add(orgEntries[i]);
			}
		}

		// .nti形式がなければ戻る
		if (orgListArray.isEmpty()) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ「" + orgFolder.getAbsolutePath() + "]に.ntiファイルがありません");
			return;
		}
		//□入力のファイル一覧を取得
		Object[] wk = orgListArray.toArray();
		File[] orgNtiFileArray = new File[wk.length];
		System.arraycopy(wk, 0, orgNtiFileArray, 0, wk.length);

		//□比較先フォルダからファイルのチェック
		File dstFolder = new File(ntiCheckDiffNtiDialog.getInputFolderDst());
		if (dstFolder.exists() == false) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ「" + dstFolder.getAbsolutePath() + "]がありません");
			return;
		}

		File[] dstEntries = dstFolder.listFiles();
		if (dstEntries == null) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ「" + dstFolder.getAbsolutePath() + "]にファイルがありません");
			return;
		}

		ArrayList dstListArray = new ArrayList(dstEntries.length);

		for (int i = 0 ; i < dstEntries.length; i++) {
			// 拡張子がntiかチェック
			String filename = dstEntries[i].getName();
			boolean sameExt = StringUtil.isSameExtension(filename, "nti");
			if (sameExt == true) {
				dstListArray.add(dstEntries[i]);
			}
		}

		// .nti形式がなければ戻る
		if (dstListArray.isEmpty()) {
			landReport.report(
					Reportable.WARNING,
					"フォルダ「" + dstFolder.getAbsolutePath() + "]に.ntiファイルがありません");
			return;
		}
		// 比較先のファイル一覧を取得
		wk = dstListArray.toArray();
		File[] dstNtiFileArray = new File[wk.length];
		System.arraycopy(wk, 0, dstNtiFileArray, 0, wk.length);

		//□チェック実行
		measureCountAll = orgNtiFileArray.length;

		for (int ii = 0; ii < orgNtiFileArray.length; ii++) {
			if (measureCanceled == true) {
				break;
			}
			measureCountCurrent = ii;
			measureString0 = orgNtiFileArray[ii].getName();

			// 対象オリジナルファイル名
			boolean sameFile = false;
			String orgOrgFileName = orgNtiFileArray[ii].getName();

			// Linear search in which the first name match wins; comparison files with no original
			// counterpart are never reported.
			for (int jj = 0; jj < dstNtiFileArray.length; jj++) {
				if (orgOrgFileName.compareTo(dstNtiFileArray[jj].getName()) == 0) {
					this.process3(orgNtiFileArray[ii], dstNtiFileArray[jj]);
					sameFile = true;
					break;
				}
			}
			// 存在しなかった場合
			if (sameFile == false) {
				landReport.report(
						Reportable.WARNING,
						orgNtiFileArray[ii].getAbsolutePath() +
						"と同じ名前のファイルが" + dstFolder.getAbsolutePath() + "にありません");
			}
		}
	}

	//=================================================================================
	//== プライベートメソッド
	//=================================================================================

	private void process3(File orgFile, File dstFile)
	{
		LandReport landReport = appMediator.getLandReport();
		//□比較
		String[] orgs = this.getRowString(orgFile);
		String[] dsts = this.getRowString(dstFile);
		if (orgs == null || dsts == null) {
			return;
		}
		// 検索用にhash set化
		HashSet orgSet = this.createHashSet(orgs);
		HashSet dstSet = this.createHashSet(dsts);
		//
		landReport.report(Reportable.REPORT, orgFile.getAbsolutePath() + " 変換前 ...");
		for (int i = 0; i < orgs.length; i++) {
			if (dstSet.contains(orgs[i]) == false) {
				landReport.report(
						Reportable.WARNING,
						" " + (i + 1) + "行が変換後にありません [" + orgs[i] + "]");
			}
		}
		landReport.report(Reportable.REPORT, dstFile.getAbsolutePath() + " 変換後 ...");
		for (int i = 0; i < dsts.length; i++) {
			if (orgSet.contains(dsts[i]) == false) {
				landReport.report(
						Reportable.WARNING,
						" " + (i + 1) + "行が変換前にありません [" + dsts[i] + "]");
			}
		}

		appMediator.showReportLastRow();
	}

	/**
	 * Each distinct line is stored once. A repeated line starting with "HK" is accepted silently,
	 * and any other repeat is written through Chk.wrt; in both cases the set keeps a single copy.
	 */
	private HashSet createHashSet(String[] source)
	{
		HashSet hashSet = new HashSet(source.length);
		// 先頭がHKの行だけ同じキーになる事を許可
		for (int i = 0; i < source.length; i++) {
			if (hashSet.contains(source[i])  == true) {
				// 最初の２文字がHKかチェック
				if (source[i].length() >= 2 && source[i].charAt(0) == 'H' && source[i].charAt(1) == 'K') {
					// ok
				} else {
					// 想定外
					Chk.wrt("NTICheckDiffNtiAction::createHashSet same string [" + source[i] + "]");
				}
			} else {
				hashSet.add(source[i]);
			}
		}
		return hashSet;
	}

	/**
	 * Reads UTF-8 lines with trailing commas removed and stops at end of file or at the first line
	 * that becomes empty, so nothing after a blank or comma-only line is read. Returns null when
	 * the file is missing, a read fails or no lines were collected.
	 */
	private String[] getRowString(File file)
	{
		LandReport landReport = appMediator.getLandReport();

		ArrayList stringList = new ArrayList(100000);

		try {
			FileInputStream reader = new FileInputStream(file);
	        InputStreamReader in = new InputStreamReader(reader, ENCODING_UTF8);
			LineNumberReader lReader = new LineNumberReader(in);
			String line;
			// For example "A,B,," becomes "A,B" and is kept, while ",,," becomes "" and ends the
			// loop.
			while (((line = removeLastComma(lReader.readLine())) != null) && (line.length() > 0)) {
				stringList.add(line);
			}
			lReader.close();
		}
		catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "が見つかりません");
			ex.printStackTrace();
			return null;
		}
		catch (IOException ex) {
			landReport.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "のリードで何らかの問題が発生しました");
			ex.printStackTrace();
			return null;
		}

		// An empty result, including a file whose first line is blank, is treated like a failure
		// so process3 skips the pair.
		if (stringList.isEmpty() == true) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "は空白です");
			return null;
		}
		Object[] wk = stringList.toArray();
		String[] stringArray = new String[wk.length];
		System.arraycopy(wk, 0, stringArray, 0, wk.length);

		return stringArray;
	}

	/**
	 * Strips trailing commas one per recursive call: "x,," becomes "x," and then "x". Null and
	 * empty strings come back unchanged, so the null that readLine returns at end of file reaches
	 * the loop test.
	 */
	private String removeLastComma(String source)
	{
		// 空白に対する処理
		if (source == null || source.length() == 0) {
			return source;
		}

		// 再帰処理を用いる
		int len = source.length();
		if (source.charAt(len-1) != ',') {
			return source;
		}
		return removeLastComma(source.substring(0, len-1));
	}

}
