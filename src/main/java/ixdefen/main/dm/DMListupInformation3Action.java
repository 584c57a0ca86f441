/*
 * Scans a chosen folder tree for files with the extension dm or kih and checks their character
 * encoding and version byte, then writes the results to up to two CSV files. The work runs in two
 * passes over the same tree: the first only counts matching files so progress can show a total,
 * and the second reads each file as 86-byte records (84 data bytes plus CR LF). Each file's
 * tallies go into one DataSet, and the list of DataSets is written by processSaveCsv0 and
 * processSaveCsv1. processDialog or processDialogForBatch must run before process00, because
 * processing reads the folder and save paths from the dialog they create.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.shp.DBFReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.ByteUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ＤＭの情報を調べる 文字コードが目的
 */
public class DMListupInformation3Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMの情報を調べる(文字コード)";

	/**
	 * ファイル選択ダイアログ
	 */
	private DMListupInformation3Dialog dmListupInformation3Dialog;

	// ＤＭファイルを検討する場合に、先頭が、何バイトの固定長として調べるか
	private static final int BYTE_LENGTH_84 = 84;

	// 全て半角数字の箇所の直上のシフトＪＩＳのバイト数 + CR LFまで
	private static final int BYTE_LENGTH_86 = 86;

	// ＤＭファイルのフォルダ内のＤＭファイルの数
	private int countDmFile_private;

	/**
	 * コンストラクタ
	 * 
	 * @param batchMode
	 *            非対話モードの時は、フレームが無くなる
	 */
	public DMListupInformation3Action(boolean batchMode, AppMediator appMediator) {
		super(MENU_NAME, batchMode, appMediator);
	}

	/***
	 * 当クラスは、ライセンスがなくても起動する
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// ライセンスファイルがある場合も、無い場合も、動作は同じ
		hasLicense = true;
	}

	/**
	 * 処理ダイアログ
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		String time = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created, packed and centred only on the first call; later calls reuse the
		// same instance and only run initialize again.
		if (dmListupInformation3Dialog == null) {
			dmListupInformation3Dialog = new DMListupInformation3Dialog(MENU_NAME, time, null, appMediator);

			dmListupInformation3Dialog.initialize();
			dmListupInformation3Dialog.pack();
			dmListupInformation3Dialog.setLocationToCenter(landFrame);
		} else {
			dmListupInformation3Dialog.initialize();
		}

		dmListupInformation3Dialog.setVisible(true);

		if (!dmListupInformation3Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 処理ダイアログ 引数あり
	 */
	public void processDialogForBatch(File batchIniFile, Reportable reportable) {

		processCheckLicense();

		String time = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (dmListupInformation3Dialog == null) {
			dmListupInformation3Dialog = new DMListupInformation3Dialog(MENU_NAME, time, batchIniFile, appMediator);

			dmListupInformation3Dialog.initialize();
			dmListupInformation3Dialog.pack();
			dmListupInformation3Dialog.setLocationToCenter(landFrame);
		} else {
			// In batch mode an existing dialog is first pointed at the new ini file and then
			// re-initialized; the dialog is never made visible here.
			dmListupInformation3Dialog.updateIni(true, batchIniFile);
			dmListupInformation3Dialog.initialize();
		}
	}

	/**
	 * 処理に入る
	 */
	@Override
	public boolean process00(CheckInfo batchCheckInfo, CheckInfo snapShotCheckInfo, Rect3d area) {

		// 第一段階 - ライセンスのチェック

		this.runWithLicenseCheck(batchCheckInfo, snapShotCheckInfo, area);

		return true;
	}

	/**
	 * ライセンスのチェックの後 - 処理に入る
	 * 
	 * 
	 * @param area
	 * @param snapShotCheckInfo
	 * @param batchCheckInfo
	 * 
	 */
	private void runWithLicenseCheck(CheckInfo batchCheckInfo, CheckInfo snapShotCheckInfo, Rect3d area) {

		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// The finally resets the file counter even when runCheck throws, such as the rethrown
		// OutOfMemoryError, so the next run starts counting from zero.
		try {
			// 第二段階 - 処理に入る

			this.runCheck(batchCheckInfo, snapShotCheckInfo, area);

		} finally {
			countDmFile_private = 0;
		}

	}

	/**
	 * メイン処理
	 * 
	 * @param snapShotCheckInfo
	 * @param batchCheckInfo
	 */
	private void runCheck(CheckInfo batchCheckInfo, CheckInfo snapShotCheckInfo, Rect3d area) {

		this.processDmFolders(batchCheckInfo, snapShotCheckInfo, area);
	}

	/**
	 * ＤＭのフォルダを処理する
	 * 
	 * @param snapShotCheckInfo
	 * @param batchCheckInfo
	 */
	private void processDmFolders(CheckInfo batchCheckInfo, CheckInfo snapShotCheckInfo, Rect3d area) {

		String openDm = dmListupInformation3Dialog.getOpenDm();

		// A null or empty folder path only reports a warning, and no CSV is written.
		if (openDm == null || openDm.length() == 0) {
			landReport.report(Reportable.WARNING, "DMのフォルダが指定されていません");
			return;
		}

		File fileOpenDm = new File(openDm);

		if (!fileOpenDm.exists()) {
			landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " DMのフォルダありません");
			return;
		}

		landReport.report(Reportable.REPORT, "フォルダ... " + fileOpenDm.getAbsolutePath());

		// The counting pass runs first so that measureCountAll holds the total before any file is
		// read, which the second pass needs for its "n / total" progress text.
		countDmFile_private = 0; // カウンタの上限を調べる
		this.scanFolder(fileOpenDm, true, null);
		landReport.report(Reportable.REPORT, "DMファイルの総数 = " + Fmt.insertComma(countDmFile_private));
		appMediator.showReportLastRow();

		measureCountAll = countDmFile_private;
		measureCountCurrent = 0;
		ArrayList<DataSet> arrayList = new ArrayList<DataSet>(consecutiveChecked);

		try {
			this.scanFolder(fileOpenDm, false, arrayList);// 一つをチェックのレポートして即クローズ
		} catch (OutOfMemoryError eOutOfMemoryError) {
			Chk.wrt("DMListupInformation3Action::process03 OutOfMemoryError");

			if (!arrayList.isEmpty()) {
				OutOfMemoryError outOfMemoryError = eOutOfMemoryError;
				System.gc();
				// The list is copied into a typed array; for example, three entries become a
				// DataSet[3] that both writers take.
				Object[] objects = arrayList.toArray();
				DataSet[] dataSet = new DataSet[objects.length];
				System.arraycopy(objects, 0, dataSet, 0, objects.length);

				this.processSaveCsv0(dataSet, outOfMemoryError);
				this.processSaveCsv1(dataSet, outOfMemoryError);
			}

			throw eOutOfMemoryError;
		}

		// If no matching file was read, the list is empty and neither CSV file is created.
		if (!arrayList.isEmpty()) {
			Chk.wrt("DMListupInformation3Action::process03 arrayList.size = " + arrayList.size());
			Object[] objects = arrayList.toArray();
			DataSet[] dataSet = new DataSet[objects.length];
			System.arraycopy(objects, 0, dataSet, 0, objects.length);

			this.processSaveCsv0(dataSet, null);
			this.processSaveCsv1(dataSet, null);
		}
	}

	/**
	 * 指定のフォルダに格納された全てのファイルをチェック
	 * 
	 * @param counting
	 *            true の時はＤＭファイルの数を数えるだけ
	 */
	private void scanFolder(File file, boolean counting, ArrayList<DataSet> arrayList) {

		// listFiles returns null when the path is not a directory or cannot be listed, so that
		// entry is skipped.
		File[] fileArray = file.listFiles();

		if (fileArray == null) {
			return;
		}

		for (int ii = 0; ii < fileArray.length; ii++) {

			if (fileArray[ii].isFile()) {

				// Both passes use the same extension test, so the count matches the files read as
				// long as the tree does not change between the passes.
				if (StringUtil.isSameExtension(fileArray[ii].getName(), "dm") || StringUtil.isSameExtension(fileArray[ii].getName(), "kih")) {

					if (counting) {
						countDmFile_private++;
					} else {
						// The progress text is set before the read. With 10 files, when
						// measureCountCurrent is 2, it reads "3 / 10 " followed by the path.
						measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + fileArray[ii].getAbsolutePath();
						this.readDmFile(fileArray[ii], arrayList);
						measureCountCurrent++;
						System.gc();
						appMediator.updateMemoryStatus();

						appMediator.showReportLastRow();
					}
				}

			} else if (fileArray[ii].isDirectory()) {

				this.scanFolder(fileArray[ii], counting, arrayList);

			}

			// measureCanceled stays set once raised and is checked after every entry, including
			// after returning from recursion, so a cancel inside a subfolder also stops every
			// parent loop.
			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * ＤＭファイルを読み込む
	 * 
	 * @param arrayList
	 */
	private void readDmFile(File fileOpenDm, ArrayList<DataSet> arrayList) {
		landReport.reportOpen(fileOpenDm, "...");

		Chk.wrt("DMListupInformation3Action::process05 fileOpenDm = " + fileOpenDm.getAbsolutePath());
		// The DataSet is made before the file is opened, so an unreadable file still gets a row.
		// Its byteVersion stays 0, which the writers output as "?" with a warning.
		DataSet dataSet = new DataSet(fileOpenDm);

		try {
			java.io.FileInputStream fileInputStream = new java.io.FileInputStream(fileOpenDm);
			java.io.BufferedInputStream bufferedInputStream = new java.io.BufferedInputStream(fileInputStream);
			java.io.DataInputStream dataInputStream = new java.io.DataInputStream(bufferedInputStream);

			byte[] byteByte = new byte[BYTE_LENGTH_86];// バッファ

			byte[] byteKanji = new byte[BYTE_LENGTH_84];

			for (int ii = 0;; ii++) {
				// Any read shorter than 86 bytes, including -1 at end of file, ends the loop, so a
				// trailing partial record is ignored.
				int jj = dataInputStream.read(byteByte);
				if (jj < 0 || jj < BYTE_LENGTH_86) {
					dataInputStream.close();
					break;
				}

				// 行末が CR LF でない場合は、そこで読み込みを終える
				if (byteByte[BYTE_LENGTH_86 - 2] != 0x0d) {
					landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " " + (ii + 1) + "行の" + (BYTE_LENGTH_86 - 1) + "バイトがCRではありません");
					dataInputStream.close();
					break;

				} else if (byteByte[BYTE_LENGTH_86 - 1] != 0x0a) {
					landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " " + (ii + 1) + "行の" + BYTE_LENGTH_86 + "バイトがLFではありません");
					dataInputStream.close();
					break;

				} else {

					// The version is taken only from the first record, at index 67, the 68th byte.
					if (ii == 0) {

						// バージョンを取得
						dataSet.byteVersion = byteByte[67];
					}

					// The charset is judged from the first 84 bytes. The first one found is kept
					// in charset, every distinct one in hashSetCharset, and counter counts the
					// records that got any charset at all.
					Charset charset = DBFReaderUtil.getCharsetName(byteByte, BYTE_LENGTH_84);

					if (charset != null) {
						if (dataSet.charset == null) {
							dataSet.charset = charset;
						}

						boolean hasMember = dataSet.hashSetCharset.contains(charset);

						if (!hasMember) {
							dataSet.hashSetCharset.add(charset);
						}

						dataSet.counter++;
					}

					// Only the first 84 bytes are copied, so the encoding checks never see the CR
					// LF.
					for (int kk = 0; kk < byteKanji.length; kk++) {
						byteKanji[kk] = byteByte[kk];
					}

					boolean isSJIS = ByteUtil.isByteSJIS(byteKanji);
					boolean isUTF8 = ByteUtil.isByteUTF8(byteKanji);

					// A record that passes both checks lands in neither count, and one that passes
					// neither is only logged. Only records matching exactly one encoding are
					// counted.
					if (isSJIS && isUTF8) {
						// 正常なパターンが、これ

					} else if (isSJIS) {
						dataSet.countSJIS++;

					} else if (isUTF8) {
						dataSet.countUTF8++;

					} else {
						Chk.wrt("DMListupInformation3Action::process05 not SJIS not UTF8 ii = " + ii);
					}
				}

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

			landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " 開くことができません");

		} catch (IOException e) {
			e.printStackTrace();

			landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " 読み込みに失敗しました");
		}

		Chk.wrt("DMListupInformation3Action::process05 dataSet.countSJIS = " + dataSet.countSJIS);
		Chk.wrt("DMListupInformation3Action::process05 dataSet.countUTF8 = " + dataSet.countUTF8);

		arrayList.add(dataSet);
	}

	/**
	 * ＤＭの情報
	 * 
	 * 
	 */
	private class DataSet {

		final File fileOpenDm;
		byte byteVersion;

		Charset charset = null;

		HashSet<Charset> hashSetCharset = new HashSet<Charset>();

		int counter = 0;

		int countSJIS = 0;

		int countUTF8 = 0;

		/**
		 * コンストラクタ
		 */
		DataSet(File file) {

			fileOpenDm = file;
		}

	}

	/**
	 * csvファイルを出力 都合が良いというのが処理方法
	 * 
	 * 
	 * @param outOfMemoryError
	 *            メモリが不足の場合だけ null値と異なる
	 */
	private void processSaveCsv0(DataSet[] dataSet, OutOfMemoryError outOfMemoryError) {

		// A null or empty path means this CSV is not wanted. A missing extension is added, so
		// "out" becomes "out.csv".
		String savePath = dmListupInformation3Dialog.getSaveCsv0();

		if (savePath == null || savePath.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(savePath, "csv")) {
			savePath += ".csv";
		}

		File checkSave = new File(savePath);

		java.io.FileOutputStream fileOutputStream;
		java.io.PrintStream printStream = null;

		try {
			fileOutputStream = new java.io.FileOutputStream(checkSave);

			printStream = new java.io.PrintStream(fileOutputStream);

			String string = "ファイル,バージョン,文字コード";
			printStream.println(string);

			for (int ii = 0; ii < dataSet.length; ii++) {
				String comma = "";

				File fileOpenDm = dataSet[ii].fileOpenDm;

				string = fileOpenDm.getAbsolutePath();

				comma = ",";

				String string2 = "";

				// Space, '0', '1' and '2' are written as that character, '!' is written with an
				// extra warning, and anything else becomes "?". Both writers repeat this mapping,
				// so an unknown version is warned about twice when both CSVs are enabled.
				switch (dataSet[ii].byteVersion) {

				case (byte) 0x20:
					string2 = " ";
					break;

				case (byte) 0x30:
					string2 = "0";
					break;

				case (byte) 0x31:
					string2 = "1";
					break;

				case (byte) 0x32:
					string2 = "2";
					break;

				default:
					Chk.wrt("DMListupInformation3Action::processSaveCsv0 dataSet[ii].byteVersion = " + dataSet[ii].byteVersion);

					landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " バージョンが特定できません");

					switch (dataSet[ii].byteVersion) {

					case (byte) 0x21:
						string2 = "!";
						landReport.report(Reportable.WARNING, "  68バイト目が「!」です");
						break;

					default:
						string2 = "?";
						break;
					}

					break;
				}

				string += comma + string2;

				// One column is written per distinct charset, in HashSet iteration order, so the
				// column order and the row length can differ from file to file.
				if (!dataSet[ii].hashSetCharset.isEmpty()) {

					Object[] objectArray = dataSet[ii].hashSetCharset.toArray();

					for (int jj = 0; jj < objectArray.length; jj++) {
						comma = ",";
						string += comma + ((Charset) objectArray[jj]).toString();
					}
				}

				printStream.println(string);
			}

			// Trailer lines for running out of memory or for cancellation follow the data rows,
			// and both can appear.
			if (outOfMemoryError != null) {
				printStream.println("メモリ不足で、中断しました");
			}

			if (measureCanceled) {
				printStream.println("キャンセルボタンで、中断しました");
			}

			string = "データの行数=" + Fmt.insertComma(dataSet.length);
			landReport.reportSave(checkSave, string);

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, checkSave.getAbsolutePath() + " 保存のため開くことができません");

		} finally {

			if (printStream != null) {
				printStream.close();
			}
		}

	}

	/**
	 * csvファイルを出力 都合が良いというのが処理方法
	 * 
	 * 
	 * @param outOfMemoryError
	 *            メモリが不足の場合だけ null値と異なる
	 */
	private void processSaveCsv1(DataSet[] dataSet, OutOfMemoryError outOfMemoryError) {

		// Uses the same path rule as processSaveCsv0, but takes its path from getSaveCsv1.
		String savePath = dmListupInformation3Dialog.getSaveCsv1();

		if (savePath == null || savePath.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(savePath, "csv")) {
			savePath += ".csv";
		}

		File checkSave = new File(savePath);

		java.io.FileOutputStream fileOutputStream;
		java.io.PrintStream printStream = null;

		try {
			fileOutputStream = new java.io.FileOutputStream(checkSave);

			printStream = new java.io.PrintStream(fileOutputStream);

			String string = "ファイル,バージョン,ShiftJISの行数,UTF8の行数";
			printStream.println(string);

			for (int ii = 0; ii < dataSet.length; ii++) {

				String comma = "";

				File fileOpenDm = dataSet[ii].fileOpenDm;

				string = fileOpenDm.getAbsolutePath();

				comma = ",";

				String string2 = "";

				switch (dataSet[ii].byteVersion) {

				case (byte) 0x20:
					string2 = " ";
					break;

				case (byte) 0x30:
					string2 = "0";
					break;

				case (byte) 0x31:
					string2 = "1";
					break;

				case (byte) 0x32:
					string2 = "2";
					break;

				default:
					Chk.wrt("DMListupInformation3Action::processSaveCsv1 dataSet[ii].byteVersion = " + dataSet[ii].byteVersion);

					landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " バージョンが特定できません");

					switch (dataSet[ii].byteVersion) {

					case (byte) 0x21:
						string2 = "!";
						landReport.report(Reportable.WARNING, "  68バイト目が「!」です");
						break;

					default:
						string2 = "?";
						break;
					}

					break;
				}

				string += comma + string2;

				// A zero count leaves an empty cell. For example, version '1' with countSJIS 0 and
				// countUTF8 5 gives "path,1,,5".
				comma = ",";
				string += comma;
				if (dataSet[ii].countSJIS > 0) {
					String string3 = Integer.toString(dataSet[ii].countSJIS);
					string += string3;
				}

				comma = ",";
				string += comma;
				if (dataSet[ii].countUTF8 > 0) {
					String string3 = Integer.toString(dataSet[ii].countUTF8);
					string += string3;
				}

				printStream.println(string);
			}

			if (outOfMemoryError != null) {
				printStream.println("メモリ不足で、中断しました");
			}

			if (measureCanceled) {
				printStream.println("キャンセルボタンで、中断しました");
			}

			string = "データの行数=" + Fmt.insertComma(dataSet.length);
			landReport.reportSave(checkSave, string);

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, checkSave.getAbsolutePath() + " 保存のため開くことができません");

		} finally {

			if (printStream != null) {
				printStream.close();
			}
		}

	}

}
