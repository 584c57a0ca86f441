/*
 * Counts, for every DM file (.dm or .kih) found recursively under a chosen folder, how many
 * direction records hold more than two X values, grouped by classification code, and writes the
 * totals to a CSV file. processDialog shows a dialog that is created once and reused;
 * processDialogForBatch prepares the same dialog from an ini file without showing it. A run goes
 * process00 → process01 → process02 → process03, which walks the folder twice with process04. The
 * first pass only counts files for progress; the second opens each file and collects one DataSet
 * per file. processSaveCsv20 then writes the collected DataSets. The file counter and the
 * inherited progress and cancel fields are shared across these steps.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 複数の値が記録されている方向(E6)の数を調べる。
 * <pre>
 * (1)フォルダを指定する。
 * (2)フォルダの中のDMファイルを順次開く。
 * (3)(2)のDMファイルを開く
 * (4)(3)のDMファイルの方向データのうち、複数の値が記録されているものを分類コード毎に数える。
 * (5)結果をCSVに保存する。
 * </pre>
 * 
 */
public class DMListupInformationE6Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMの情報を調べる(方向)";

	/** ダイアログ */
	private DMListupInformationE6Dialog dmListupInformationE6Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param useBatchScript true:バッチスクリプトを使う
	 * @param appMediator      メディエータ
	 */
	public DMListupInformationE6Action(
			final boolean useBatchScript,
			final AppMediator appMediator) {
		super(MENU_NAME, useBatchScript, appMediator);
	}

	/**
	 * ライセンス
	 */
	private void processCheckLicense() {
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		hasLicense = true;						// ライセンスの有無に関わらず実行させる。
	}

	/**
	 * ダイアログ
	 *
	 * @return false:キャンセル
	 */
	@Override
	public boolean processDialog() {
		// ライセンス
		processCheckLicense();

		final String classNameAction = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is kept between runs, so later calls only reset isOK and leave the previous
		// field contents in place.
		if (dmListupInformationE6Dialog == null) {
			// 未だダイアログを作成していないとき
			dmListupInformationE6Dialog =
					new DMListupInformationE6Dialog(
							MENU_NAME,
							classNameAction,
							null,
							appMediator);
			dmListupInformationE6Dialog.initialize();
			// pack must come before setLocationToCenter, because centering uses the dialog's
			// current size.
			dmListupInformationE6Dialog.pack(); // サイズを設定する。
			dmListupInformationE6Dialog.setLocationToCenter(landFrame);
		} else {
			// 既にダイアログを作成しているとき
			dmListupInformationE6Dialog.initialize();
		}
		dmListupInformationE6Dialog.setVisible(true); // ダイアログを開く
		// The action reports cancellation when isOK is false after setVisible returns.
		if (!dmListupInformationE6Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログ(バッチ処理)
	 *
	 * @param fileOpenIni      iniファイル
	 * @param reportAsBatchRun バッチ処理のレポート
	 */
	public void processDialogForBatch(
			final File fileOpenIni,
			final Reportable reportAsBatchRun) {
		// ライセンス
		processCheckLicense();

		final String classNameAction = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();

		// In batch mode the dialog is never shown. A new dialog loads fileOpenIni in its
		// constructor; an existing one reloads it explicitly before its isOK is reset.
		if (dmListupInformationE6Dialog == null) {
			// 未だダイアログを作成していないとき
			dmListupInformationE6Dialog =
					new DMListupInformationE6Dialog(
							MENU_NAME,
							classNameAction,
							fileOpenIni,
							appMediator);
			dmListupInformationE6Dialog.initialize();
			dmListupInformationE6Dialog.pack(); // サイズを設定する。
			dmListupInformationE6Dialog.setLocationToCenter(landFrame);
		} else {
			// 既にダイアログを作成しているとき
			dmListupInformationE6Dialog.updateIni(true, fileOpenIni);
			dmListupInformationE6Dialog.initialize();
		}
	}

	/**
	 * 処理を開始する。
	 *
	 * @param csvAbsPathFileName csvファイルパス名
	 * @param posiList           引数の解析結果
	 * @param runMsgArea         噴出し開始位置
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(
			final CheckInfo csvAbsPathFileName,
			final CheckInfo posiList,
			final Rect3d runMsgArea) {
		// process00 returns true even when process03 stops early because of a missing folder.
		process01(csvAbsPathFileName, posiList, runMsgArea);
		return true;
	}

	/**
	 * ライセンスを調べて、処理を行う。
	 *
	 * @param csvAbsPathFileName csvファイルパス名
	 * @param posiList           引数の解析結果
	 * @param runMsgArea         噴出し開始位置
	 */
	private void process01(
			final CheckInfo csvAbsPathFileName,
			final CheckInfo posiList,
			final Rect3d runMsgArea) {
		// csvAbsPathFileName, posiList は null のことがある。

		if (hasLicense == false) { // ライセンスを調べる。
			landReport.report(
					Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
			// 処理は続けてよい。
		}

		try {
			process02(csvAbsPathFileName, posiList, runMsgArea);
		} finally {
			// The counter is cleared in finally, so it is reset even when an OutOfMemoryError is
			// rethrown from process03.
			countDmFile_private = 0;
		}
	}

	/**
	 * 複数の方向が記録されている方向のDMの数をカウント
	 * @param csvAbsPathFileName csvファイルパス名(バッチ処理では、nullが渡される。)
	 * @param posiList 引数の解析結果(バッチ処理では、nullが渡される。)
	 * @param runMsgArea 噴出し開始位置(バッチ処理では、nullが渡される。)
	 */
	private void process02(
			final CheckInfo csvAbsPathFileName,
			final CheckInfo posiList,
			final Rect3d runMsgArea) {
		final boolean prcess20 = dmListupInformationE6Dialog.isPrcess20();
		landReport.report(
				Reportable.REPORT,
				"複数の方向が記録されている方向(E6)の数をカウントする = "+prcess20);
		process03(csvAbsPathFileName, posiList, runMsgArea);
	}

	/**
	 * @param csvAbsPathFileName csvファイルパス名
	 * @param posiList 引数の解析結果
	 * @param runMsgArea 噴出し開始位置
	 */
	private void process03(
			final CheckInfo csvAbsPathFileName,
			final CheckInfo posiList,
			final Rect3d runMsgArea) {
		final String openDm = dmListupInformationE6Dialog.getOpenDm();
		// An empty folder name only produces a warning, and no CSV is written.
		if (openDm == null
				|| openDm.length() == 0) {
			landReport.report(
				Reportable.WARNING,
				"DMのフォルダが指定されていません");
			return;
		}
		final File dirInputActual = new File(openDm);
		if (!dirInputActual.exists()) {
			landReport.report(
					Reportable.WARNING,
					"" + dirInputActual.getAbsolutePath() + " DMのフォルダありません");
			return;
		}
		landReport.report(Reportable.REPORT, "フォルダ... " + dirInputActual.getAbsolutePath());

		// DMファイルの数を取得する。
		countDmFile_private = 0;
		// The counting pass never touches the list, so null is passed for it.
		process04(dirInputActual, true, null);
		landReport.report(
				Reportable.REPORT,
				"DMファイルの総数 = " + Fmt.insertComma(countDmFile_private));
		appMediator.showReportLastRow();

		final boolean prcess20 = dmListupInformationE6Dialog.isPrcess20();
		// DMファイルの情報を調べる。
		measureCountAll = countDmFile_private;
		measureCountCurrent = 0;
		// consecutiveChecked only sets the initial capacity; the list grows past it.
		final ArrayList<DataSet> arrayList = new ArrayList<DataSet>(consecutiveChecked);
		// 連続処理回数に関係なく、無限に配列の追加可能
		try {
			process04(dirInputActual, false, arrayList);
		} catch (OutOfMemoryError e) {
			Chk.wrt("DMListupInformationE6Action::process03 OutOfMemoryError");

			if (arrayList.isEmpty()) {
			} else {
				// gc runs first to give the CSV writing some room.
				System.gc(); // ガーベジコレクション(Garbage Collection) 余分なオブジェクトを削除してメモリを増やす

				// Object[] → DataSet[]へ変換する。
				Object[] objectArray = arrayList.toArray();
				DataSet[] dataSetArray = new DataSet[objectArray.length];
				System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);

				if (prcess20) processSaveCsv20(dataSetArray, e);
			}
			throw e;
		}

		if (arrayList.isEmpty()) {
		} else {
			Chk.wrt("DMListupInformationE6Action::process03 arrayList.size = "+arrayList.size());

			// Object[] → DataSet[]へ変換する。
			Object[] objectArray = arrayList.toArray();
			DataSet[] dataSetArray = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);

			// A null error means the out-of-memory line is not written.
			if (prcess20) processSaveCsv20(dataSetArray, null);
		}

	}

	/**
	 * フォルダからDMファイルを取り出す。
	 *
	 * @param dirInputActual フォルダ
	 * @param isCount 先頭のループなら{@code true}、2回目のループなら{@code false}
	 * @param arrayList DMファイル毎の情報を追加するリスト
	 */
	private void process04(
			final File dirInputActual,
			final boolean isCount,
			final ArrayList arrayList) {

		final File[] fileArray = dirInputActual.listFiles();
		if (fileArray == null) {
			// フォルダでないとき、または読み込めないとき、nullが返される。
			return;
		}
		for (int ii = 0; ii < fileArray.length; ++ii) {
			// DMファイルを取り出す。
			if (fileArray[ii].isFile()) {
				// .dm and .kih files are counted separately, so a folder holding x.dm and x.kih
				// contributes two files and two CSV rows.
				if (StringUtil.isSameExtension(fileArray[ii].getName(), "dm")
						|| StringUtil.isSameExtension(fileArray[ii].getName(), "kih")) {
					if (isCount) {
						++countDmFile_private;
					} else {
						// Example: the third of ten files yields "3 / 10 " followed by its
						// absolute path.
						measureString0 = ""
								+ (measureCountCurrent + 1) + " / " + measureCountAll
								+ " " + fileArray[ii].getAbsolutePath();
						process05(fileArray[ii], arrayList);
						++measureCountCurrent;

						// gc and the memory-status update run after every file, not once per
						// folder.
						System.gc(); // ガーベジコレクション
						// 空いているメモリ、Java全体のメモリ、
						appMediator.updateMemoryStatus();

						appMediator.showReportLastRow();
					}
				}

			} else if (fileArray[ii].isDirectory()) {
				// 再帰
				process04(fileArray[ii], isCount, arrayList);
			}

			// Cancellation is checked after each entry, including after a recursive call returns,
			// so every level of the recursion stops; this holds in both passes.
			if (measureCanceled) {
				// ループを終了させる。
				break;
			}
		}
		return;
	}

	/**
	 * DMファイルを開く。
	 *
	 * @param fileOpenDm DMファイル
	 * @param arrayList  DMファイル毎の情報を追加するリスト
	 */
	private void process05(
			final File fileOpenDm,
			final ArrayList arrayList) {

		landReport.reportOpen(
				fileOpenDm,
				"...");
		Chk.wrt("DMListupInformationE6Action::process05 fileOpenDm = "+fileOpenDm.getAbsolutePath());

		final DMData dmData;
		// A file that cannot be read returns here without adding a DataSet, so it gets no CSV row,
		// though the progress counter still advances.
		dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		if (dmData == null) {
			return;
		}
		// メモリ残量を表示する。
		appMediator.updateMemoryStatus();
		
		dmData.getDmSheetMain();
		
		DataSet dataSet = new DataSet(fileOpenDm);

		final DMDirection[] dmDirectionArray = dmData.getDmDirectionArray();
		// A DataSet is added even when there are no directions or counting is switched off, so
		// every opened file still gets a row.
		if (dmDirectionArray != null 
				&& dmDirectionArray.length > 0
				&& dmListupInformationE6Dialog.isPrcess20()) {
			process20(dmData, dmDirectionArray, dataSet);
		}
		arrayList.add(dataSet);
		return;
	}

	/**
	 * 複数の値が記録されている方向分類コードの数をカウントする。
	 */
	private void process20(
			final DMData dmData,
			final DMDirection[] dmDirectionArray,
			final DataSet dataSet) {

		for (int ii = 0; ii < dmDirectionArray.length; ++ii) {
			final DMDirection dmDirection = dmDirectionArray[ii];

			// 値が2つ以下のものは除く
			final double[] dataX = dmDirection.getDataX();
			// Only records with three or more values are counted; for example, a record with 2
			// values is skipped.
			if (dataX == null || dataX.length <= 2) {
				continue;
			}

			Chk.wrt("DMListupInformationE6Action::process20 ii = "+ii
					+ " dataX.length = "+ dataX.length
					);
			// Each qualifying record adds one, however many values it holds; a record with 5
			// values adds 1, not 5.
			dataSet.incrementClassCodeCountMulti(
					dmDirection.getClassCode());
		}
		return;
	}

	/**
	 * CSVに保存する。
	 * @param dataSetArray CSVファイルに保存するデータ
	 * @param e メモリ不足エラー
	 */
	private void processSaveCsv20(
			final DataSet[] dataSetArray,
			final OutOfMemoryError e) {
		// 複数の値が記録されている方向分類コードを集める。
		final int maxClassCode = 10000;
		// The index is the classification code itself, and the size matches the per-file arrays in
		// DataSet.
		boolean[] hasClassCodeMulti = new boolean[maxClassCode];

		for (int ii = 0; ii < dataSetArray.length; ++ii) {
			final int[] classCodeCountMulti = dataSetArray[ii].getClassCodeCountMulti();

			// The flags form the union over all files, so a code appears as a column if any file
			// has a non-zero count for it.
			for (int jj = 0; jj < classCodeCountMulti.length; ++jj) {
				if (classCodeCountMulti[jj] > 0) {
					hasClassCodeMulti[jj] = true;
					Chk.wrt("DMListupInformationE6Action::processSaveCsv20 classCode = "+jj
							);
				}
			}
		}

		// 保存するCSVファイル名を取得する。
		final String nameOpenCsv = dmListupInformationE6Dialog.getSaveCsv();
		// With no CSV name, the collected counts are dropped without a warning.
		if (nameOpenCsv == null
				|| nameOpenCsv.length() == 0) {
			return;
		}

		// 拡張子を調べる。
		final String nameOpenCsvEx;
		// Example: "out" becomes "out.csv", and "out.csv" is kept as it is.
		if (StringUtil.isSameExtension(nameOpenCsv, "csv")) {
			nameOpenCsvEx = nameOpenCsv;
		} else {
			nameOpenCsvEx = nameOpenCsv + ".csv";
		}
		final File fileSaveCsv = new File(nameOpenCsvEx);

		// DMファイルのパス、複数の値が記録されている方向分類コードの個数、、を保存する。
		PrintStream result = null;
		try {
			final FileOutputStream out = new FileOutputStream(fileSaveCsv);
			result = new PrintStream(out);

			// Example: if codes 3 and 7 are flagged, the first row is "File,3,7".
			String out1 = "File";
			for (int ii = 0; ii < hasClassCodeMulti.length; ++ii) {
				// 複数の値が記録されている方向分類コード
				if (hasClassCodeMulti[ii]) {
					out1 += ","+ii;
				}
			}
			
			result.println(out1);
			
			// The second row holds the code names; its first cell, under "File", is empty, and a
			// null name gives an empty cell.
			out1 = "";
			for (int ii = 0; ii < hasClassCodeMulti.length; ++ii) {
				if (hasClassCodeMulti[ii] == false) continue;
				
				// 記録されている方向分類コード
				String classNameDeg = DMInfo.getCodeName(
						ii, true, true);
				if (classNameDeg != null) {
					out1 += ","+classNameDeg;
				} else {
					out1 += ",";
				}
			}
			
			result.println(out1);

			// DMファイルのパス
			for (int jj = 0; jj < dataSetArray.length; ++jj) {
				out1 = dataSetArray[jj].fileOpenDm.getAbsolutePath();
				final int[] classCodeCountMulti = dataSetArray[jj].getClassCodeCountMulti();

				for (int ii = 0; ii < hasClassCodeMulti.length; ++ii) {
					if (hasClassCodeMulti[ii] == false) continue;
					// A zero count is written as an empty cell; for codes 3 and 7 with counts 2
					// and 0, the row is "path,2,".
					if (classCodeCountMulti[ii] > 0) {
						out1 += ","+classCodeCountMulti[ii];
					} else {
						out1 += ",";
					}
				}
			
				result.println(out1);
			}

			// エラー
			if (e != null) {
				// Trailer lines follow the data rows, so readers of the CSV must not treat every
				// line as a file row.
				result.println("メモリ不足で、中断しました");
			}

			// エラー
			if (measureCanceled) {
				result.println("キャンセルボタンで、中断しました");
			}
			
			// 保存完了
			landReport.reportSave(
				fileSaveCsv,
				"データの行数=" + Fmt.insertComma(dataSetArray.length));

		} catch (FileNotFoundException e1) {
			landReport.report(
					Reportable.WARNING,
					fileSaveCsv.getAbsolutePath() + " 保存のため開くことができません");
		} finally {
			// The stream is closed in finally, so the file is released even when writing fails.
			if (result != null) {
				result.close(); // ファイルを閉じる。
			}
		}
	}

	/**
	 * DMファイル毎の内部情報を保存するクラス
	 */
	private class DataSet {
		/** DMファイル */
		final File fileOpenDm;

		/** 複数データが設定されている方向分類コード毎のカウント */
		private int[] classCodeCountMulti = new int[10000];

		/**
		 * コンストラクタ
		 *
		 */
		DataSet (final File fileOpenDm) {
			this.fileOpenDm = fileOpenDm;
		}

		/**
		 * 複数データが設定されている方向分類コードの数をカウントする。
		 */
		void incrementClassCodeCountMulti(final int classCodeMulti) {
			// The classification code is used directly as the array index.
			++classCodeCountMulti[classCodeMulti];
		}

		/**
		 * 複数データが設定されている方向分類コード毎のカウントを返す。
		 * @return 複数データが設定されている方向分類コード毎のカウント
		 */
		int[] getClassCodeCountMulti() {
			return classCodeCountMulti;
		}
	}

	// DMファイルの数
	private int countDmFile_private;
}
