/*
 * Lists, for every DM file in a chosen folder, the distinct acquisition dates or update dates
 * found on its elements, then writes the result to the report and optionally to CSV and SLK files.
 * processDialog checks the license, shows the reused dialog modally and confirms that the input
 * folder exists. process01 lists the files, reports the chosen mode and calls process10. process10
 * collects one DataSet per readable file through process11 and writes all the outputs only after
 * every file has been handled. Which date is read, and which headers are written, depends on
 * isProcessGetDate being checked before isProcessDateUpdate, each time they are consulted.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
<PRE>
	名称        DMFromFolderToFolder13Action
	内容        フォルダ内のDMの要素の日付情報を出力

*/
public class DMFromFolderToFolder13Action extends WelraTroAction {
	
	/**
	 * No output path is checked here, because both the CSV and the SLK outputs are optional and
	 * process10 skips an empty path.
	 */
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "要素情報のCSV作成";
	
	/**
	 * APPLICATION_ID tags ErrorLog lines and is written as the SLK identifier by
	 * SLKWriteUtil.writeID.
	 */
	private static final String APPLICATION_ID = "DMFromFolderToFolder13Action";
	
	/** ダイアログ */
	private DMFromFolderToFolder13Dialog dmFromFolderToFolder13Dialog;
	
	
	/**
	 * コンストラクター
	 * @param appMediator 調停者
	 */
	public DMFromFolderToFolder13Action(final AppMediator appMediator) {
		// Dialog and report messages share the MENU_NAME label.
		super(MENU_NAME, appMediator);
	}
	
	/**
	 * ダイアログを処理
	 * @return true=OKボタンを押した
	 */
	@Override
	public boolean processDialog() {
		
		//ライセンス設定されていないと機能を使えない
		if (!AppOpt.isLicenseOK()) {
			// Without a license the dialog is never created, so getOpenDm and the other dialog
			// calls depend on this check passing first.
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			
			return false;
		}
		
		//ランドフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		
		//ダイアログを作成
		if (dmFromFolderToFolder13Dialog == null) {
			//ダイアログを作成
			dmFromFolderToFolder13Dialog = new DMFromFolderToFolder13Dialog(MENU_NAME, appMediator);
			// The dialog is built and centred only on first use; later calls only reinitialize its
			// fields.
			dmFromFolderToFolder13Dialog.initialize();
			dmFromFolderToFolder13Dialog.pack();
			dmFromFolderToFolder13Dialog.setLocationToCenter(landFrame);
		}
		else {
			//ダイアログの項目を更新
			dmFromFolderToFolder13Dialog.initialize();
		}
		
		//ダイアログを開く（モーダル）
		dmFromFolderToFolder13Dialog.setVisible(true);
		
		//OKではない時は戻す
		if (!dmFromFolderToFolder13Dialog.isOK()) return false;
		
		//入力データディレクトリを取得
		String openDm = dmFromFolderToFolder13Dialog.getOpenDm();
		
		//ファイルが選択されていない時
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("DMのフォルダが指定されていません");
			
			return false;
		}
		
		//入力ファイルチェック
		File inFile = new File(openDm);
		
		//ファイルが存在しない時
		if (!inFile.exists()) {
			appMediator.showWarningDialog("DMのフォルダ[" + inFile + "]がありません");
			
			return false;
		}
		
		// Only the input folder is required at this stage.
		return true;
	}
	
	/**
	 * 処理を実行
	 * @param  leftInfo    左チェック情報
	 * @param  rightInfo   右チェック情報
	 * @param  geoStateEdit  取り消し可能な編集
	 * @return  true=成功  false=致命的なエラーでアプリ中断
	 */
	@Override
	public boolean process00(final CheckInfo leftInfo, final CheckInfo rightInfo,
			final GeoStateEdit geoStateEdit) {

		//処理実行
		process01();
		
		// Always reports success; a missing folder or a failed write only produces warnings.
		return true;
	}
	
	/**
	 * 処理
	 */
	private void process01() {
		
		//入力データディレクトリを取得
		String openDm = dmFromFolderToFolder13Dialog.getOpenDm();
		
		//ファイルが選択されていない時
		if (openDm == null || openDm.length() == 0) {
			// The folder is checked again because processing reads the dialog afresh rather than
			// using values kept from processDialog.
			appMediator.showWarningDialog("DMのフォルダが指定されていません");
			
			return;
		}
		
		//入力ファイルチェック
		File file = new File(openDm);
		
		//ファイルが存在しない時
		if (!file.exists()) {
			appMediator.showWarningDialog(
					"DMのフォルダ[" + file.getAbsolutePath() + "]がありません");
			
			return;
		}
		
		//フォルダ配下にあるファイルを列挙
		File[] files = DMFileUtil.listupDmFiles(file, landReport);
		
		//null = ファイルが一つもなかった時
		if (files == null) {
			// A null result from listupDmFiles means no .dm or .kih files were found, so no
			// outputs are produced.
			String errorMessage = file.getAbsolutePath() + "に.dmあるいは.kihがありません";
			landReport.report(Reportable.WARNING, errorMessage);
			
			return;
		}
		
		if (dmFromFolderToFolder13Dialog.isProcessGetDate()) {
			landReport.report(Reportable.REPORT, "処理 = 要素の「取得年月」をリストアップ");
		}
		else if (dmFromFolderToFolder13Dialog.isProcessDateUpdate()) {
			landReport.report(Reportable.REPORT, "処理 = 要素の「更新の取得年月」をリストアップ");
		}
		else {
			// If neither mode is selected, the run stops before any file is read.
			ErrorLog.println(APPLICATION_ID + "::process01 unknown process");
			return;
		}
		
		//処理2
		process10(files);
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * 処理
	 * @param files DMファイル配列
	 */
	private void process10(final File[] files) {
		// One slot per file is reserved up front, but files that process11 could not read are
		// simply not added.
		ArrayList arrayList = new ArrayList(files.length);
		
		// Progress counters are zero-based, while measureString0 shows a one-based position such
		// as "2 / 5  b.dm".
		measureCountAll = files.length;
		
		//ファイルをリストアップ
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + "  " + files[i].getName();

			landReport.report(Reportable.SEPARATOR, null);
			
			//DMを処理
			DataSet dataSet = process11(files[i]);
			
			// A null from process11 drops that file from every output.
			if (dataSet != null) arrayList.add(dataSet);
			
			//取消チェック
			if (measureCanceled) return;
		}

		// Cancelling returns above before this point, so a cancelled run writes no report summary,
		// CSV or SLK, not even for files already read.
		if (arrayList.isEmpty()) return;
		
		//配列に変換
		Object[] arrayObj = arrayList.toArray();
		// arraycopy checks element types while copying; every element added above is a DataSet, so
		// the copy succeeds.
		DataSet[] dataSetArray = new DataSet[arrayObj.length];
		System.arraycopy(arrayObj, 0, dataSetArray, 0, arrayObj.length);
		
		landReport.report(Reportable.SEPARATOR, null);
		
		//報告
		for (int i = 0; i < dataSetArray.length; i++) {
			// A file with no dates appears as its name alone, for example "a.dm", and one with
			// dates as "a.dm [1999] [2001]".
			String reportLine = dataSetArray[i].fileOpenDm.getName();
			
			if (dataSetArray[i].stringDateGet != null) {
				//要素の日付を報告
				for (int j = 0; j < dataSetArray[i].stringDateGet.length; j++) {
					reportLine += " [" + dataSetArray[i].stringDateGet[j] + "]";
				}
			}
			
			landReport.report(Reportable.REPORT, reportLine);
		}
		
		landReport.report(Reportable.SEPARATOR, null);

		//CSVファイルを保存
		String saveCsv = dmFromFolderToFolder13Dialog.getSaveCsv();
		
		//CSVファイルが入力された時
		if (saveCsv != null && saveCsv.length() > 0) {
			//CSV拡張子を追加
			String saveCsvExt = StringUtil.appendExtension(saveCsv, "csv", false);
			
			// appendExtension adds "csv" to the entered path as needed; the last argument differs
			// from the SLK call, which passes true.
			File outFile = new File(saveCsvExt);
			
			// If the CSV file cannot be opened, the method returns, so the SLK output is also
			// skipped.
			try {
				//ファイルを作成
				FileOutputStream fileOutputStream = new FileOutputStream(outFile);
				
				//バッファ
				BufferedOutputStream bufferedOutputStream =
					new BufferedOutputStream(fileOutputStream);
				
				//プリントストリーム
				PrintStream printStream = new PrintStream(bufferedOutputStream);
				
				//ヘッダー
				if (dmFromFolderToFolder13Dialog.isProcessGetDate()) {
					// The header names only the first date column, while a data row may carry
					// several dates, for example "a.dm,1999,2001".
					printStream.println("ファイル名,取得年月");
				}
				else if (dmFromFolderToFolder13Dialog.isProcessDateUpdate()) {
					printStream.println("ファイル名,更新の取得年月");
				}
				else {
					ErrorLog.println(APPLICATION_ID + "::process10 unknown process");
					printStream.println("ファイル名");
				}
				
				//出力内容
				for (int i = 0; i < dataSetArray.length; i++) {
					printStream.print(dataSetArray[i].fileOpenDm.getName());
					
					if (dataSetArray[i].stringDateGet != null) {
						//要素の日付を出力
						for (int j = 0; j < dataSetArray[i].stringDateGet.length; j++) {
							printStream.print(",");
							printStream.print(dataSetArray[i].stringDateGet[j]);
						}
					}
					
					printStream.println();
				}
				
				// Closing the PrintStream flushes the buffer to the file, so the rows reach the
				// disk only at this point.
				printStream.close();
				
				// The row count given to the report is the number of files, not counting the
				// header line.
				landReport.reportSave(outFile, "DMの行数=" + dataSetArray.length);
			}
			catch (FileNotFoundException fnfe) {
				landReport.report(Reportable.WARNING, outFile.getAbsolutePath()
						+ "を保存のため開くことができません");
				return;
			}
		}
		
		//SLKファイルを保存
		String saveSlk = dmFromFolderToFolder13Dialog.getSaveSlk();
		
		//SLKファイルが入力された時
		if (saveSlk != null && saveSlk.length() > 0) {
			//SLK拡張子を追加
			String saveSlkExt = StringUtil.appendExtension(saveSlk, "slk", true);
			
			// A failure to open here ends the method after the CSV file may already have been
			// written.
			File outFile = new File(saveSlkExt);
			
			try {
				//ファイルを作成
				FileOutputStream fileOutputStream = new FileOutputStream(outFile);
				
				//バッファ
				BufferedOutputStream bufferedOutputStream =
					new BufferedOutputStream(fileOutputStream);
				
				//プリントストリーム
				PrintStream printStream = new PrintStream(bufferedOutputStream);
				
				//固定
				SLKWriteUtil.writeID(printStream, APPLICATION_ID);
				
				//列位置
				int col = 0;
				//行位置
				int row = 0;
				
				//ヘッダーを出力
				SLKWriteUtil.writeCell(printStream, row, col, "ファイル名");
				// Row 0 holds the headers in columns 0 and 1, and each file then takes its own row
				// starting at 1.
				col++;
				if (dmFromFolderToFolder13Dialog.isProcessGetDate()) {
					SLKWriteUtil.writeCell(printStream, row, col, "取得年月");
				}
				else if (dmFromFolderToFolder13Dialog.isProcessDateUpdate()) {
					SLKWriteUtil.writeCell(printStream, row, col, "更新の取得年月");
				}
				else {
					ErrorLog.println(APPLICATION_ID + "::process01 unknown process");
				}
				
				//出力内容
				for (int i = 0; i < dataSetArray.length; i++) {
					// The column resets for each file, so its name goes in column 0 and its dates
					// in columns 1, 2 and onward.
					row++;
					col = 0;
					
					SLKWriteUtil.writeCell(printStream, row, col, dataSetArray[i].fileOpenDm.getName());
					
					if (dataSetArray[i].stringDateGet != null) {
						//要素の日付を出力
						for (int j = 0; j < dataSetArray[i].stringDateGet.length; j++) {
							col++;
							SLKWriteUtil.writeCell(printStream, row, col, dataSetArray[i].stringDateGet[j]);
						}
					}
				}
				
				// writeEnd closes the SLK content and must come after the last cell is written.
				SLKWriteUtil.writeEnd(printStream);
				
				// Unlike the CSV branch, the save is reported before the stream is closed.
				landReport.reportSave(outFile, "DMの行数=" + dataSetArray.length);
				
				printStream.close();
			}
			catch (FileNotFoundException fnfe) {
				landReport.report(Reportable.WARNING, outFile.getAbsolutePath()
						+ "を保存のため開くことができません");
				return;
			}
		}
	}
	
	/**
	 * DMファイルを処理
	 * @param openDm 入力DMファイル
	 * @return データセット
	 * <ul>
	 *   <li>nullの時 = 処理失敗</li>
	 * </ul>
	 */
	private DataSet process11(final File openDm) {
		//DMデータ作成
		DMData dmData = DMReadAction.createDmData(openDm, appMediator);
		
		//null時
		if (dmData == null) return null;
		
		landReport.reportOpen(openDm);
		
		//DM要素配列
		DMElem[] dmElemArray = dmData.getDmElemArray();
		
		//要素がない時
		if (dmElemArray == null) {
			landReport.report(Reportable.WARNING, openDm.getName() + "に要素がありません");
			
			// A readable file with no elements still gets a row, showing its name alone.
			return new DataSet(openDm);
		}
		
		//要素の日付を取得
		//取得年月
		boolean isDateGet = dmFromFolderToFolder13Dialog.isProcessGetDate();
		//更新の取得年月
		boolean isDateUpdate = dmFromFolderToFolder13Dialog.isProcessDateUpdate();
		
		//重複しない日付リスト
		HashSet hashSet = new HashSet();
		
		//要素の日付をリストアップ
		for (int i = 0; i < dmElemArray.length; i++) {
			//取得年月の時
			String dateGet = "";
			if (isDateGet) {
				// The mode is read once per file before this loop, and date getters that return
				// null are skipped below.
				dateGet = dmElemArray[i].getDateGet();
			}
			//更新の取得年月
			else if (isDateUpdate) {
				dateGet = dmElemArray[i].getDateUpdate();
			}
			else {
				ErrorLog.println(APPLICATION_ID + "::process11 unknown process");
				// Returning null leaves this file out of every output.
				return null;
			}
			
			if (dateGet == null) continue;
			
			// The set removes repeats: for element dates "2001", "1999", null and "2001", the set
			// ends as {"1999", "2001"}.
			if (!hashSet.contains(dateGet)) hashSet.add(dateGet);
		}
		
		//日付がない時
		if (hashSet.isEmpty()) {
			// A DataSet with null dates means no element carried a date in the chosen mode.
			return new DataSet(openDm);
		}
		
		//配列に変換
		Object[] arrayObj = hashSet.toArray();
		String[] stringDate = new String[arrayObj.length];
		System.arraycopy(arrayObj, 0, stringDate, 0, arrayObj.length);
		
		// HashSet order is not defined, so sorting makes the column order stable; strings sort by
		// character, so "1999" comes before "2001".
		Arrays.sort(stringDate);
		
		DataSet dataSet = new DataSet(openDm, stringDate);
		
		return dataSet;
	}
	
	/**
	 * 日付データセット
	 */
	private class DataSet {
		/** 入力データファイル */
		File fileOpenDm;
		
		/** 日付配列 */
		String[] stringDateGet = null;
		
		/**
		 * コンストラクター
		 * @param openDm ファイル
		 */
		DataSet(final File openDm) {
			// stringDateGet stays null, and both output loops then write the file name only.
			fileOpenDm = openDm;
		}
		
		/**
		 * コンストラクター
		 * @param openDm     ファイル
		 * @param dateString 日付配列
		 */
		DataSet(final File openDm, final String[] dateString) {
			fileOpenDm   = openDm;
			// The array is stored as given; process11 hands over a fresh sorted array for each
			// file.
			stringDateGet = dateString;
		}
	}
}
