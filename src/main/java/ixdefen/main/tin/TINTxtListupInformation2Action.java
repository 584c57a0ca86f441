/*
 * Scans a folder tree for TIN text files, measures each file's 2D triangle area and the 2D area of
 * its overlapping triangles, and writes one CSV row per file. When a save folder is given, it also
 * writes each file's overlapping triangles as a new TIN file. A dialog supplies the input folder,
 * the save folder and the CSV path, so it must be prepared before process00 runs. processFolder
 * walks the tree twice: first it counts qualifying files for the progress title, then it measures
 * them into a list of DataSet records. The list is saved at the end, or early if memory runs out.
 */
package ixdefen.main.tin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TINTxtListupInformation2Action extends WelraTroAction {

	/**
	 * クラス定数
	 */
	private static final long serialVersionUID = 1;
	//クラス変数
	private static final String MENU_NAME = "TIN(.txt)の情報を調べる(二次元の重なり)";

	/**
	 * Created on first use and then reused, so later runs keep the user's previous settings;
	 * processFolder and processSaveCsv read all their paths from it.
	 */
	private TINTxtListupInformation2Dialog tinTxtListupInformation2Dialog;
	/**
	 * Used both as the precision for detecting overlapping triangles and as the number of decimals
	 * written for areas in the CSV.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	//変数
	private int txtFileCount;

	//####################################################################
	//コンストラクタ
	public TINTxtListupInformation2Action(boolean isDeveloper,
			AppMediator appMediator) {

		super(MENU_NAME, isDeveloper, appMediator);
	}

	//####################################################################
	private void processCheckLicense() {
		//ライセンスの確認
		if (AppOpt.isLicenseOK())
			hasLicense = true;
		hasLicense = true;
	}


	//####################################################################
	//ダイアログを表示、入力を受け付ける
	//引数  戻り boolean 作業を継続してよい
	public boolean processDialog() {

		// The license flag is set before the dialog is built, because the save step later passes
		// hasLicense to the TIN writer.
		processCheckLicense();

		String nameCallerClass = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog on the main frame; later calls only
		// reinitialize it, so its size and position are kept.
		if (tinTxtListupInformation2Dialog == null) {
			tinTxtListupInformation2Dialog
					= new TINTxtListupInformation2Dialog(MENU_NAME, nameCallerClass, null, appMediator);
			tinTxtListupInformation2Dialog.initialize();

			tinTxtListupInformation2Dialog.pack();
			tinTxtListupInformation2Dialog.setLocationToCenter(landFrame);

		} else {
			tinTxtListupInformation2Dialog.initialize();
		}
		tinTxtListupInformation2Dialog.setVisible(true);

		//ダイアログを閉じ の後処理
		if (!tinTxtListupInformation2Dialog.isOK())
			return false;

		return true;
	}

	//####################################################################
	//バッチ処理用
	public void processDialogForBatch(File fileOpenLas, Reportable reportable) {
		processCheckLicense();

		String nameCallerClass = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// Unlike processDialog, the batch version never shows the dialog; the given file is passed
		// in when it is built, or loaded with updateIni before initialize when it is reused.
		if (tinTxtListupInformation2Dialog == null) {
			tinTxtListupInformation2Dialog
					= new TINTxtListupInformation2Dialog(MENU_NAME, nameCallerClass, fileOpenLas, appMediator);
			tinTxtListupInformation2Dialog.initialize();

			tinTxtListupInformation2Dialog.pack();
			tinTxtListupInformation2Dialog.setLocationToCenter(landFrame);

		} else {
			tinTxtListupInformation2Dialog.updateIni(true, fileOpenLas);
			tinTxtListupInformation2Dialog.initialize();
		}
	}

	//####################################################################
	//処理
	public boolean process00(CheckInfo checkedInfo, CheckInfo unCheckedInfo, Rect3d gouRangeCenter) {

		// Returns true whatever happens inside; problems are reported only through landReport.
		runWithLicenseCheck(checkedInfo, unCheckedInfo, gouRangeCenter);

		return true;
	}

	private void runWithLicenseCheck(CheckInfo checkedInfo, CheckInfo unCheckedInfo, Rect3d gouRangeCenter) {

		// A missing license only adds a warning; the folder is still processed.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		try {
			runProcess(checkedInfo, unCheckedInfo, gouRangeCenter);
		} finally {
			// Resetting in finally makes the next run start counting from zero, even when an
			// OutOfMemoryError is rethrown from processFolder.
			txtFileCount = 0;
		}
	}

	private void runProcess(CheckInfo checkedInfo, CheckInfo unCheckedInfo, Rect3d gouRangeCenter) {

		processFolder(checkedInfo, unCheckedInfo, gouRangeCenter);
	}

	//処理  1回目でファイル数を数え、2回目で各ファイルを処理する
	private void processFolder(CheckInfo checkedInfo, CheckInfo unCheckedInfo, Rect3d gouRangeDengan) {

		String saveTxt0;

		String folderPath = tinTxtListupInformation2Dialog.getOpenTxt();
		// A null or empty folder path stops the run before any counting, so no CSV is written.
		if (folderPath == null || folderPath.length() == 0) {
			landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダが指定されていません");
			return;
		}
		File folderTxt = new File(folderPath);
		if (!folderTxt.exists()) {
			landReport.report(Reportable.WARNING, folderTxt.getAbsolutePath() + " "
					+ "TIN(.txt)のフォルダありません");
			return;
		}
		landReport.report(Reportable.REPORT, "フォルダ... " + folderTxt.getAbsolutePath());

		//フォルダの処理
		//保存先
		File fileSaveTxt0 = null;
		saveTxt0 = tinTxtListupInformation2Dialog.getSaveTxt0();
		// The overlap save folder is optional; when it is left empty, fileSaveTxt0 stays null and
		// only the CSV is produced.
		if (saveTxt0 != null && saveTxt0.length() > 0) {
			fileSaveTxt0 = new File(saveTxt0);
			if (!fileSaveTxt0.exists()) {
				landReport.report(Reportable.WARNING, fileSaveTxt0.getAbsolutePath() + " "
						+ "DXFファイル保存のフォルダがありません");
				return;
			}
		}

		//１回目 測定対象のファイルの個数をカウント
		String namePrev = "";//接頭辞
		// First pass: only counts files that have the txt extension and pass the TIN format check,
		// without reading their triangles.
		txtFileCount = 0;
		processFiles(folderTxt, true, namePrev, fileSaveTxt0, null);
		landReport.report(Reportable.REPORT, "TIN(.txt)ファイルの総数 = " + Fmt.insertComma(txtFileCount));

		appMediator.showReportLastRow();
		// These counters build the per-file title, for example "3 / 5 path" for the third of five
		// files.
		measureCountAll = txtFileCount;
		measureCountCurrent = 0;

		//2回目  TINの処理
		ArrayList<DataSet> tinData = new ArrayList<DataSet>(consecutiveChecked);

		// If memory runs out in the second pass, the records finished so far are still written to
		// the CSV with an interruption note, and then the error is rethrown.
		try {
			processFiles(folderTxt, false, namePrev, fileSaveTxt0, tinData);
		} catch (OutOfMemoryError ee) {
			Chk.wrt("TINTxtListupInformation2Action::process03 OutOfMemoryError");
			//例外が起きたときは、 出力する
			if (!tinData.isEmpty()) {
				// Asks for a garbage collection so that building the array and writing the CSV
				// have memory to work with.
				System.gc();
				//CSVファイル出力
				Object objects[] = tinData.toArray();
				DataSet test[] = new DataSet[objects.length];
				System.arraycopy(objects, 0, test, 0, objects.length);
				//CSVファイル出力
				processSaveCsv(test, ee);
			}
			throw ee;
		}

		//CSVファイル出力
		if (!tinData.isEmpty()) {
			Object objects[] = tinData.toArray();
			DataSet test[] = new DataSet[objects.length];
			System.arraycopy(objects, 0, test, 0, objects.length);
			//CSVファイル出力
			processSaveCsv(test, null);
		}
	}

	//処理
	private void processFiles(File folderTxt, boolean firstTime, String namePrev, File fileSaveTxt0,
			ArrayList<DataSet> tinData) {

		//フォルダ内のフォルダとファイルのlist取得
		File[] listFiles = folderTxt.listFiles();
		// listFiles returns null for a path that is not a readable directory, so such a folder is
		// skipped silently.
		if (listFiles == null)
			return;

		//フォルダ内のファイルの処理
		for (int ii = 0; ii < listFiles.length; ii++) {

			//ファイルのとき
			if (listFiles[ii].isFile()) {

				//拡張子「.txt」とTINのファイルかを判定
				if (StringUtil.isSameExtension(listFiles[ii].getName(), "txt")
						&& TXTFileUtil.isTinTxtFile_9_10(listFiles[ii], landReport)) {

					if (firstTime) {

						//1回目
						//TINのファイルの個数を調べる
						txtFileCount++;
					} else {

						//2回目
						//TINの処理
						//タイトル表示  「3 / 5 aaa.txt」
						measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + listFiles[ii].getAbsolutePath();

						//TINファイル
						processTinFile(listFiles[ii], namePrev, fileSaveTxt0, tinData);

						// Counts every file the second pass tries, including files whose triangles
						// could not be read, so the progress title matches the first pass's total.
						measureCountCurrent++;
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}

			} else if (listFiles[ii].isDirectory()) {

				//フォルダのとき
				//再帰処理
				processFiles(listFiles[ii], firstTime, namePrev + listFiles[ii].getName() + "_", fileSaveTxt0, tinData);
			}

			//キャンセルのときはループを抜ける
			if (measureCanceled == true) {
				// A cancel ends this folder's loop, and each enclosing recursion level checks the
				// same flag after its call returns, so the whole walk stops.
				break;
			}
		}
	}

	//####################################################################
	//処理  TINファイルごとに処理する
	//エラー発生時は返す
	private void processTinFile(File fileOpenTxt, String namePrev, File fileSaveTxt0,
			ArrayList<DataSet> tinData) {

		DataSet data = new DataSet(fileOpenTxt);

		TriPoint[] triPointArray = TINTxtReaderUtil.createTriPointArray(fileOpenTxt, landReport, false);

		// An unreadable file adds no record, so it is missing from the CSV even though it was
		// counted.
		if (triPointArray == null)
			return;
		// A null result means no overlap was found; area2D_overlap then stays 0 and no TIN file is
		// written.
		TriPoint[] triPointOverlap = TriPointUtil.getOverlappingTriangles(triPointArray, DECIMAL_PLACE_3);

		data.stringDateTime = Util.getFileInfoString0(fileOpenTxt);
		data.area2D_original = TriPointUtil.getArea2D(triPointArray);
		data.area2D_overlap = 0;

		if (triPointOverlap != null) {
			data.area2D_overlap = TriPointUtil.getArea2D(triPointOverlap);

			if (fileSaveTxt0 != null) {
				// The prefix joins subfolder names with underscores, so a/b/x.txt under the input
				// folder is saved as a_b_x.txt; this keeps files with the same name in different
				// subfolders apart.
				String nameNew = namePrev + StringUtil.getBodyName(fileOpenTxt.getName());
				//ファイル生成、書き込み
				TINTxtWriterUtil.saveTinTxt(triPointOverlap, new File(fileSaveTxt0, nameNew + ".txt"),
						hasLicense, landReport);
			}
		}
		// Files reach this point in walk order, which is the row order in the CSV.
		tinData.add(data);
	}

	//CSVデータの保存
	private void processSaveCsv(DataSet data[], OutOfMemoryError ee) {
		String saveCsv0;
		saveCsv0 = tinTxtListupInformation2Dialog.getSaveCsv0();
		if (saveCsv0 == null || saveCsv0.length() == 0)
			return;

		// A missing extension is appended, for example "result" becomes "result.csv".
		if (!StringUtil.isSameExtension(saveCsv0, "csv"))
			saveCsv0 += ".csv";

		File fileSave = new File(saveCsv0);

		//出力ファイル
		PrintStream writer = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileSave);
			writer = new PrintStream(fos);

			//タイトル行
			writer.println("ファイル,日時,面積(2D),重複部分の面積(2D)");

			//面積をファイル出力
			String str;
			for (int jj = 0; jj < data.length; jj++) {

				//該当の座標ファイル
				str = data[jj].fileOpenTxt.getAbsolutePath();

				//日時
				if (data[jj].stringDateTime != null)
					str += "," + data[jj].stringDateTime;
				else
					str += ",";

				//面積
				if (data[jj].area2D_original > 0)
					str += "," + Fmt.fmt(data[jj].area2D_original, DECIMAL_PLACE_3);
				else
					str += ",";

				// Areas of zero or less are written as empty cells, so a file with no overlap
				// shows a blank last column rather than 0.
				if (data[jj].area2D_overlap > 0)
					str += "," + Fmt.fmt(data[jj].area2D_overlap, DECIMAL_PLACE_3);
				else
					str += ",";

				writer.println(str);
			}

			// These trailing notes mark the CSV as partial when the run stopped early from lack of
			// memory or a cancel.
			if (ee != null)
				writer.println("メモリ不足で、中断しました");

			if (measureCanceled)
				writer.println("キャンセルボタンで、中断しました");

			landReport.reportSave(fileSave, "データの行数=" + Fmt.insertComma(data.length));

		} catch (FileNotFoundException eee) {
			landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + " 保存のため開くことができません");
		} finally {

			// Closing the PrintStream also closes the underlying FileOutputStream.
			if (writer != null)
				writer.close();
		}
	}

	//インナー
	private class DataSet {

		//コンストラクタ
		DataSet(File file) {
			super();
			fileOpenTxt = file;
		}

		//該当の座標ファイル
		final File fileOpenTxt;
		//日時
		String stringDateTime;
		//面積(2D)
		double area2D_original;
		/**
		 * Stays 0 unless overlapping triangles were found.
		 */
		double area2D_overlap;
	}

}
