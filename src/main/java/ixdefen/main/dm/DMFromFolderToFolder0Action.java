/*
 * Corrects the modification count in record (a) of the .dm and .kih files listed from a chosen
 * folder, so that it equals the number of (d)(e)(f) groups found minus one, and writes the results
 * under the same names in an output folder. processDialog shows the dialog and checks both
 * folders. process00 then runs process01, which rechecks the folders from the same dialog and
 * reports the settings. process02 iterates the files; for each one, process10 scans the groups and
 * process11 either copies the file unchanged or calls process12 to rewrite the count.
 * processDialog must run first, since the later steps read the dialog field it creates.
 */
package ixdefen.main.dm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dm.DMWriter;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * フォルダにある図郭レコードファイルの修正回数を訂正するクラス
 */
public class DMFromFolderToFolder0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "図郭レコード修正";
	/** ダイアログ */
	private DMFromFolderToFolder0Dialog dmFromFolderToFolder0Dialog;

	/**
	 * コンストラクタ
	 */
	public DMFromFolderToFolder0Action(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	/**
	 *  ダイアログを出し、入力フォルダと出力フォルダを確認する。
	 *
	 */
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログのインスタンスを作成する
		if (dmFromFolderToFolder0Dialog == null) {
			// The dialog is built once and kept, so size and centring happen only the first time;
			// later calls only reinitialize it so it shows fresh input.
			dmFromFolderToFolder0Dialog = new DMFromFolderToFolder0Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder0Dialog.initialize();
			dmFromFolderToFolder0Dialog.pack();
			dmFromFolderToFolder0Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder0Dialog.initialize();
		}
		//ダイアログを表示する
		dmFromFolderToFolder0Dialog.setVisible(true);
		//OKボタンが押されていなければ終了
		if (dmFromFolderToFolder0Dialog.isOK() == false) {
			return false;
		}
		//入力フォルダがあるか調べる
		String openFolderName = dmFromFolderToFolder0Dialog.getOpenDm();
		if ((openFolderName == null) || (openFolderName.length() == 0)) {
			String errMsg = "入力ファイルが指定されていません";
			appMediator.showWarningDialog(errMsg);
			return false;
		}
		File openFolder = new File(openFolderName);
		if (openFolder.exists() == false) {
			String errMsg = "入力フォルダ[" + openFolder + "]がありません";
			appMediator.showWarningDialog(errMsg);
			return false;
		}
		String saveFolderName = dmFromFolderToFolder0Dialog.getSaveDm();
		if ((saveFolderName == null) || (saveFolderName.length() == 0)) {
			String errMsg = "出力ファイルが指定されていません";
			appMediator.showWarningDialog(errMsg);
			return false;
		}
		File saveFolder = new File(saveFolderName);
		if (saveFolder.exists() == false) {
			String errMsg = "出力フォルダ[" + saveFolder + "]がありません";
			appMediator.showWarningDialog(errMsg);
			return false;
		}
		//次の処理へ出す
		return true;
	}

	/**
	 * 処理を実行する。
	 *
	 */
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, GeoStateEdit geoStateEdit)
	{
		// Always returns true; problems surface as warnings reported inside process01 rather than
		// through the result.
		process01();

		return true;
	}
	/**
	 *  メンバメソッドprocess00の実行処理。
	 *  入力フォルダと出力フォルダを確認して処理を始める。
	 */
	private void process01()
	{
		//入力フォルダがあるか調べる
		String fromFolderName = dmFromFolderToFolder0Dialog.getOpenDm();
		// Repeats the checks of processDialog against the dialog's current values, returning after
		// a warning instead of passing a result back.
		if ((fromFolderName == null) || (fromFolderName.length() == 0)) {
			String errMsg = "入力ファイルが指定されていません";
			appMediator.showWarningDialog(errMsg);
			return;
		}
		File fromFolder = new File(fromFolderName);
		if (fromFolder.exists() == false) {
			String errMsg = "ファイル[" + fromFolderName + "]がありません";
			appMediator.showWarningDialog(errMsg);
			return;
		}
		//出力フォルダがあるか調べる
		File toFolder = null;
		String toFolderName = dmFromFolderToFolder0Dialog.getSaveDm();
		// A null or empty output name leaves toFolder null, which the check below turns into a
		// warning.
		if ((toFolderName != null) && (toFolderName.length() > 0)) {
			toFolder = new File(toFolderName);
			if (toFolder.exists() == false) {
				String errMsg = "フォルダ[" + toFolder + "]がありません";
				appMediator.showWarningDialog(errMsg);
				return;
			}
		}
		//出力フォルダがない時はエラー
		if (toFolder == null) {
			String errMsg = "出力フォルダが指定されていません";
			appMediator.showWarningDialog(errMsg);
			return;
		}
		//入出力フォルダの表示
		landReport.report(Reportable.REPORT, "入力フォルダ " + fromFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "図郭レコード(a)の「修正回数」を訂正する = " + dmFromFolderToFolder0Dialog.isProcessModifyCount());
		landReport.report(Reportable.REPORT, "出力フォルダ " + toFolder.getAbsolutePath());

		//メンバメソッドprocess02を呼び出す
		process02(fromFolder, toFolder);
		appMediator.showReportLastRow();
	}
	/**
	 * メンバメソッドprocess01の実行処理。
	 * 入力フォルダにあるファイルを順に処理する。
	 *
	 * @param fromFolder   入力フォルダ
	 * @param toFolder   出力フォルダ
	 */
	private void process02(File fromFolder, File toFolder)
	{
		//入力フォルダにある.dm、.kihを全て取り出す
		File fileOpenDm[] = DMFileUtil.listupDmFiles(fromFolder, landReport);
		// A null list means no .dm or .kih file was found, so one warning is reported and nothing
		// is written.
		if (fileOpenDm == null) {
			//入力フォルダにあるdmがない場合は、処理しない
			landReport.report(Reportable.WARNING, fromFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		// Progress fields inherited from the base action hold the total, the zero-based index and
		// a label, e.g. "3 / 10  x.dm" for the third of ten files.
		measureCountAll = fileOpenDm.length;
		for (int i = 0; i < fileOpenDm.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + fileOpenDm.length + "  " + fileOpenDm[i].getName();
			//途中経過を見せる
			landReport.report(Reportable.SEPARATOR, null);

			//メンバメソッドprocess03を呼び出す
			process03(fileOpenDm[i], toFolder);
			// Cancellation is checked only between files, so the current file is always finished
			// first.
			if(measureCanceled == true) break;
		}
		return;
	}

	/**
	 * メンバメソッドprocess02の実行処理。
	 * 1つのファイルを処理する。
	 *
	 * @param fileOpenDm  入力ファイル
	 * @param toFolder   出力フォルダ
	 */
	private void process03(File fileOpenDm, File toFolder)
	{
		//DMファイル読み込みメンバメソッドprocess10を実行する
		process10(fileOpenDm, toFolder);

		appMediator.showReportLastRow();
	}

	/**
	 * メンバメソッドprocess03の実行処理。
	 * これはDMデータを読み込むメンバメソッドprocess10の実行処理である。
	 *
	 * @param fileOpenDm  入力ファイル
	 * @param toFolder   出力フォルダ
	 */
	private void process10(File fileOpenDm, File toFolder)
	{
		//改行コードのバイト数を調べる
		int kPlus = DMFileUtil.getLineFeedCount(fileOpenDm, landReport);
		// kPlus is the line-feed width in bytes; any value other than 1 or 2 skips the file with
		// no output. Each record is then read as 84 data bytes plus that line feed, i.e. 85 or 86
		// bytes.
		if (kPlus != 1 && kPlus != 2) return;
		//ファイルを読み込み
		int iKaizuu = 0;
		BufferedInputStream bufferedInputStream0 = null;
		try {
			FileInputStream fileInputStream0 = new FileInputStream(fileOpenDm);
			bufferedInputStream0 = new BufferedInputStream(fileInputStream0);

			//図郭レコードa
			byte line0[] = new byte[84 + kPlus];
			byte line1[] = new byte[84 + kPlus];
			byte line2[] = new byte[84 + kPlus];
			byte line3[] = new byte[84 + kPlus];
			byte line4[] = new byte[84 + kPlus];
			byte line5[] = new byte[84 + kPlus];

			int integerLen;
			int gF1 = 0;

			integerLen = line0.length;
			bufferedInputStream0.read(line0, 0, integerLen); //a
			// The recorded count is taken from record (a) at position 66, two digits wide.
			iKaizuu = DMReader.getIntValueFrom1(line0, 66, 2); //修正回数
			landReport.report(Reportable.REPORT, fileOpenDm.getAbsolutePath() + " 図郭レコード(a)に記録されている修正回数=" + iKaizuu);
			Chk.wrt("DMFromFolderToFolder0::process10 modifyCount="+iKaizuu);

			integerLen = line1.length;
			// The two records after (a) are read only to move past them.
			bufferedInputStream0.read(line1, 0, integerLen);
			integerLen = line2.length;
			bufferedInputStream0.read(line2, 0, integerLen);
//          (d)(e)(f)の組数を数える
			int iKumiGetuSuu = 0;
			// Each group is one record carrying a count at position 10 (one digit), one more
			// record, then that many further records. Scanning stops at a record starting with "H
			// " or after 100 groups. Example: two groups with counts 3 and 0 use 5 and 2 records,
			// giving iKumiGetuSuu 2.
			for (int i = 0; i < 100; i++) {
				integerLen = line3.length;
				bufferedInputStream0.read(line3, 0, integerLen);
				if (line3[0] == 'H' && line3[1] == ' ')
					break;
				gF1 = DMReader.getIntValueFrom1(line3, 10, 1);
				Chk.wrt("DMFromFolderToFolder0::process10 recordCount="+gF1);
				integerLen = line4.length;
				bufferedInputStream0.read(line4, 0, integerLen);
				for (int j = 0; j < gF1; j++) {
					integerLen = line5.length;
					bufferedInputStream0.read(line5, 0, integerLen);
				}
				iKumiGetuSuu++;
			}
			Chk.wrt("DMFromFolderToFolder0::process10 countSet="+iKumiGetuSuu);
			//組数を表示
			landReport.report(Reportable.REPORT, fileOpenDm.getAbsolutePath() + " 実際の(d)(e)(f)の組数=" + iKumiGetuSuu);

			//ファイルを閉じる
			bufferedInputStream0.close();
			// Nulled so the finally block does not close the stream a second time.
			bufferedInputStream0 = null;

			//メンバメソッドprocess11を実行する
			process11(fileOpenDm, iKaizuu, iKumiGetuSuu - 1, toFolder);

		} catch (FileNotFoundException e0) {
			landReport.report(Reportable.WARNING, "ファイル" + fileOpenDm.getAbsolutePath() + "が見つかりません");
			e0.printStackTrace();
		} catch (UnsupportedEncodingException e0) {
			// Other I/O failures are only printed; process11 is then never reached, so the file
			// gets no output and no result line.
			e0.printStackTrace();
		} catch (IOException e0) {
			e0.printStackTrace();
		} finally {
			if (bufferedInputStream0 != null) {
				try {
					bufferedInputStream0.close();
				} catch (IOException e1) {
					ErrorLog.println("DMFromFolderToFolder0Action::process10 finally IOException");
				}
			}
		}
	}

	/**
	 * メンバメソッドprocess10の実行処理。<br>
	 * これはメンバメソッドprocess11の実行処理である。<br>
	 *
	 * @param fromFile   入力ファイル
	 * @param kaizuu     図郭レコードに記録されている修正回数
	 * @param kumiGetuSuu (d)(e)(f)の実際の組数−１
	 * @param toFolder   出力フォルダ
	 */
	private void process11(File fromFile, int kaizuu, int kumiGetuSuu, File toFolder)
	{
		Chk.wrt("DMFromFolderToFolder0::process11 fileOpenDm "+fromFile.getAbsolutePath());

		//出力ファイルを設定
		File dmTo = new File(toFolder, fromFile.getName());

		//記録されている修正回数が実際の組数−１と同じか
		if (kaizuu == kumiGetuSuu) {
			//コピーできるか
			boolean result = Util.copyFileStream(fromFile.getAbsolutePath(), dmTo.getAbsolutePath());
			// Equal counts mean the file is copied byte for byte, keeping its name in the output
			// folder.
			if (result) {
				landReport.report(Reportable.GOODNEWS, dmTo.getAbsolutePath() + " そのままコピーしました");
			} else {
				landReport.report(Reportable.WARNING, dmTo.getAbsolutePath() + " そのままコピーできませんでした");
			}
		} else {
			//図郭レコード(a)に記録されている「修正回数」を訂正したdmをコピー
			boolean result = process12(fromFile, kaizuu, kumiGetuSuu, dmTo);
			if (result) {
				landReport.report(Reportable.GOODNEWS, dmTo.getAbsolutePath() + " 図郭レコード(a)の「修正回数」を" + kaizuu + "から" + kumiGetuSuu + "に変えてコピーしました");
			} else {
				landReport.report(Reportable.WARNING, dmTo.getAbsolutePath() + " 図郭レコード(a)の「修正回数」を" + kaizuu + "から" + kumiGetuSuu + "に変えてコピーできませんでした");
			}
		}
	}

	/**
	 * 【メソッド解説】
	 * 図郭レコード(a)に記録されている修正回数を実際の(d)(e)(f)の組数−１に変更してコピーする
	 */
	private boolean process12(File fromFile, int kaizuu, int kumiGetuSuu, File dmTo)
	{
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;

		// 入力バッファ
		BufferedInputStream bufferedInputStream = null;
		// 出力バッファ
		BufferedOutputStream bufferedOutputStream = null;
		try {
			fileInputStream = new FileInputStream(fromFile);
			fileOutputStream = new FileOutputStream(dmTo);
			bufferedInputStream = new BufferedInputStream(fileInputStream);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			//図郭レコード(a)を読み込む
			byte[] line0 = new byte[84];
			// Only the 84 data bytes of record (a) are read here; its line feed stays in the
			// stream and passes through the copy loop below unchanged.
			int lenInteger = line0.length;
			// After this read, updateLineInt places kumiGetuSuu in the count field (offset 65,
			// width 2), and the altered line is the first thing written to dmTo.
			bufferedInputStream.read(line0, 0, lenInteger);

			//修正回数の場所を修正回数の値に置き換える
			DMWriter.updateLineInt(line0, 65, 2, kumiGetuSuu);

			//先頭行の書きこみ
			bufferedOutputStream.write(line0);

			//残りのデータをバッファで読み書きする
			/** バイト配列のデータサイズ */
			int iData = 1024;
			/** 読み書き用バッファ */
			byte[] buffer = null;
			/** 実際に読み取ったバイト数を格納します。 */
			int iReadSize = 0;

			// The rest of the file is copied in blocks of up to 1024 bytes until read returns -1
			// at end of stream; only iReadSize bytes of each block are written.
			while (true) {
				buffer = new byte[iData];
				iReadSize = bufferedInputStream.read(buffer);
				if (iReadSize == -1) {
					break;
				}
				bufferedOutputStream.write(buffer, 0, iReadSize);
			}
			//ファイルを閉じる
			bufferedInputStream.close();
			bufferedInputStream = null;
			// Closing the output flushes the buffered bytes to dmTo; both streams are nulled so
			// the finally block skips them.
			bufferedOutputStream.close();
			bufferedOutputStream = null;

			return true;
		} catch (FileNotFoundException e0) {
			landReport.report(Reportable.WARNING, "ファイル" + fromFile.getAbsolutePath() + "が見つかりません");
			e0.printStackTrace();
		} catch (UnsupportedEncodingException e0) {
			e0.printStackTrace();
		} catch (IOException e0) {
			e0.printStackTrace();
		} finally {
			//入力バッファクローズ
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					ErrorLog.println("DMFromFolderToFolder0Action::process12　bufferedInputStream finally IOException");
				}
			}
			//出力バッファクローズ
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					ErrorLog.println("DMFromFolderToFolder0Action::process12　bufferedOutputStream finally IOException");
				}
			}
		}

		// Reached only after an exception, so any failure yields false and a WARNING line in
		// process11.
		return false;
	}
}
