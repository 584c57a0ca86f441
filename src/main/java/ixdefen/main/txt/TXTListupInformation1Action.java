/*
 * Runs the "first bytes of each text file" menu: it takes a folder, an extension and a byte count
 * from its dialog, then walks the folder tree twice. The first walk only counts matching files, so
 * progress can show "current / total". The second walk reads the first bytes of each file into a
 * DataSet. saveCsv then writes one CSV row per file: the path, followed by one cell per byte read.
 * processDialog or processDialogForBatch must create the dialog before process00, because every
 * later step reads its settings from it. The file counter and the inherited measure fields are
 * shared by the walks and reset after each run.
 */
package ixdefen.main.txt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.ByteUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class TXTListupInformation1Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	//============================
	// メニュー名
	//============================

	private static final String MENU_NAME = "テキストファイルの情報を調べる(先頭の文字)";

	//============================
	// ダイアログ
	//============================

	private TXTListupInformation1Dialog txtListupInformation1Dialog;
	// 現在は、情報を収集する、（データはつくらない）

	//============================
	// その他
	//============================

	private int countTxtFile_private;

	// コンストラクター
	public TXTListupInformation1Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}

	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
		hasLicense = true;

	}

	//----------------------------------------------------------------------------
	// see AbsMenuListener
	//----------------------------------------------------------------------------

	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, sized and centred once and then reused; later calls only clear its
		// OK flag.
		if (txtListupInformation1Dialog == null)
		{
			txtListupInformation1Dialog = new TXTListupInformation1Dialog(MENU_NAME, classNameAction, null, appMediator);
			txtListupInformation1Dialog.initialize();
			txtListupInformation1Dialog.pack();
			txtListupInformation1Dialog.setLocationToCenter(landFrame);
		} else
		{
			txtListupInformation1Dialog.initialize();
		}
		// Returns only after the dialog closes, and the result is just the dialog's OK flag.
		txtListupInformation1Dialog.setVisible(true);

		if (!txtListupInformation1Dialog.isOK())
		{
			return false;
		}
		return true;
	}

	/**
	 * Prepares the dialog from a settings file without showing it, so process00 can run unattended
	 * on those values.
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable)
	{
		processCheckLicense();
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (txtListupInformation1Dialog == null)
		{
			txtListupInformation1Dialog = new TXTListupInformation1Dialog(MENU_NAME, classNameAction, fileIni,
					appMediator);
			txtListupInformation1Dialog.initialize();
			txtListupInformation1Dialog.pack();
			txtListupInformation1Dialog.setLocationToCenter(landFrame);
		} else
		{
			// A reused dialog must reload from fileIni, because the constructor's load ran only
			// when it was first built.
			txtListupInformation1Dialog.updateIni(true, fileIni);
			txtListupInformation1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		processRun(checkInfo0, checkInfo1, rect3d);
		return true;
	}

	//	================================================================================================================
	//
	//	 主処理　run
	//
	//	================================================================================================================

	private class DataSet
	{
		final File fileOpenTxt;
		/**
		 * Stays 0 with byteHead null if reading fails; it is -1 when read finds the file empty,
		 * and in both cases no byte cells are written.
		 */
		int byteCountRead;
		byte[] byteHead;

		DataSet(File fileOpenTxt)
		{
			this.fileOpenTxt = fileOpenTxt;
		}
	}

	private void processRun(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		// ライセンスチェック
		if (!hasLicense)
		{
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}

		// The finally block clears the counter even when an OutOfMemoryError is rethrown, so the
		// next run's total starts from zero.
		try
		{
			processExtension(checkInfo0, checkInfo1, rect3d);
		} finally
		{
			countTxtFile_private = 0;
		}
	}

	private void processExtension(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		String openExtension = txtListupInformation1Dialog.getOpenExtension();
		// Rejects an empty or dotted extension before any walk, e.g. ".txt" stops with warnings
		// while "txt" goes on.
		if (openExtension == null || openExtension.length() == 0)
		{
			landReport.report(Reportable.WARNING, "拡張子が指定されていません");
			return;
		}
		if (openExtension.charAt(0) == '.')
		{
			landReport.report(Reportable.WARNING, "ダイアログで指定された拡張子にドットがふくまれています " + openExtension);
			landReport.report(Reportable.WARNING, "ドット無しの拡張子を指定して下さい");
			return;
		}
		landReport.report(Reportable.REPORT, "対象のファイルの拡張子 = " + openExtension);
		// The byte count comes from the dialog, which is given the report for its own messages.
		int countByte = txtListupInformation1Dialog.getCountByte(landReport);
		landReport.report(Reportable.REPORT, "バイト数 = " + countByte);

		processFolder(countByte, checkInfo0, checkInfo1, rect3d);

	}

	private void processFolder(int countByte, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		String openTxt = txtListupInformation1Dialog.getOpenTxt();

		if (openTxt == null || openTxt.length() == 0)
		{
			landReport.report(Reportable.WARNING, "テキストファイルのフォルダが指定されていません");
			return; // ここで終了
		}

		File fileOpenTxt = new File(openTxt);
		if (!fileOpenTxt.exists())
		{
			landReport.report(Reportable.WARNING, fileOpenTxt.getAbsolutePath() + " " + "テキストファイルのフォルダありません");
			return;// ここで終了
		}
		landReport.report(Reportable.REPORT, "フォルダ... " + fileOpenTxt.getAbsolutePath());

		// First pass: counts only, reads no files.
		countTxtFile_private = 0;
		processFiles(fileOpenTxt, countByte, true, null);
		landReport.report(Reportable.REPORT, "テキストファイルの総数 = " + Fmt.insertComma(countTxtFile_private));
		appMediator.showReportLastRow();

		// measure設定
		measureCountAll = countTxtFile_private;
		// The total from the first pass becomes the progress denominator, and the second pass
		// counts up from zero.
		measureCountCurrent = 0;

		// Collects one DataSet per file that is read; it stays in memory until saveCsv runs.
		ArrayList arrayList = new ArrayList(this.consecutiveChecked);

		// 例外処理 - out of memory error

		try
		{
			// If memory runs out part-way, the rows gathered so far are still written, with an
			// extra line marking the stop, and the error is then rethrown, so the normal save
			// below is not reached and nothing is written twice.
			processFiles(fileOpenTxt, countByte, false, arrayList);
		} catch (OutOfMemoryError e)
		{
			Chk.wrt("TXTListupInformation1Action::process03 OutOfMemoryError");
			if (!arrayList.isEmpty())
			{
				System.gc();

				// ArrayList -> array に変換する
				Object[] array = arrayList.toArray();

				// Object[] -> DataSet[] に変換する
				DataSet[] dataSets = new DataSet[array.length];
				System.arraycopy(array, 0, dataSets, 0, array.length);

				// 途中で止まっても、CSVファイルを書き出す 例外でも
				saveCsv(dataSets, e);
			}
			throw e;
		}

		// ArrayListの残り
		if (!arrayList.isEmpty())
		{
			// Also reached after a cancel, when only the files read before it are in the list;
			// saveCsv then adds a cancel line.
			Chk.wrt("TXTListupInformation1Action::process03 arrayList.size = " + arrayList.size());

			// ArrayList -> array に変換する
			Object[] array = arrayList.toArray();

			// Object[] -> DataSet[] に変換する
			DataSet[] dataSets = new DataSet[array.length];
			System.arraycopy(array, 0, dataSets, 0, array.length);
			saveCsv(dataSets, null);
		}
	}

	private void processFiles(File folderCurrent, int countByte, boolean countOnlyIn, ArrayList madeArrayList)
	{
		// Null when the path is not a directory or cannot be listed, so a plain file given as the
		// folder yields no rows.
		File[] files = folderCurrent.listFiles();

		if (files == null)
		{
			return;
		}

		String openExtension = txtListupInformation1Dialog.getOpenExtension();

		for (int iFile = 0; iFile < files.length; iFile++)
		{
			if (files[iFile].isFile())
			{
				if (!StringUtil.isSameExtension(files[iFile].getName(), openExtension))
				{
					continue;//  拡張子が違う
				}

				// The same traversal serves both passes, so counts and reads cover the same files,
				// as long as the tree does not change in between.
				if (countOnlyIn)
				{
					// まずはカウント
					countTxtFile_private++;
				} else
				{
					// 2回目に読み込み
					// 読み込んだ数を数える
					measureString0 = (measureCountCurrent + 1) + " / " + this.measureCountAll + " "
							+ files[iFile].getAbsolutePath();

					readHead(files[iFile], countByte, madeArrayList);

					measureCountCurrent++;

					System.gc();
					appMediator.updateMemoryStatus();

					appMediator.showReportLastRow();
				}
			} else
			{
				if (files[iFile].isDirectory())
				{
					processFiles(files[iFile], countByte, countOnlyIn, madeArrayList);
				}
			}
			// Checked after every entry, including after a subfolder returns, so a cancel inside
			// deep recursion also stops each enclosing level.
			if (measureCanceled)
			{
				// キャンセル
				break;// for break
			}
		}
	}

	private void readHead(File fileOpenTxt, int countByte, ArrayList arrayList)
	{
		// 画面出力

		landReport.reportOpen(fileOpenTxt, "...");
		Chk.wrt("TXTListupInformation1Action::process05 fileOpenTxt = " + fileOpenTxt.getAbsolutePath());

		DataSet dataSet = new DataSet(fileOpenTxt);

		// 先頭の countByte バイトを読み込む

		try
		{
			// InputStream buffered, byte array
			byte[] bytes = new byte[countByte];

			// A single read call may return fewer than countByte bytes, e.g. 5 for a 5-byte file;
			// only byteCountRead bytes are used later.
			FileInputStream fileInputStream = new FileInputStream(fileOpenTxt);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);

			int byteCountRead = bufferedInputStream.read(bytes, 0, bytes.length);
			bufferedInputStream.close();// 終了

			dataSet.byteCountRead = byteCountRead;
			dataSet.byteHead = bytes;
		} catch (IOException e)
		{
			ErrorLog.println("DMFileUtil::getLineFeedCount IOException");
			e.printStackTrace();
		}

		// Added even when reading failed, so every matching file gets a CSV row, with just its
		// path in that case.
		arrayList.add(dataSet);
	}

	private void saveCsv(DataSet[] dataSets, OutOfMemoryError e)
	{
		String saveCsv1 = this.txtListupInformation1Dialog.getSaveCsv0();

		// Null or empty means CSV output is off, and nothing is written.
		if (saveCsv1 == null || (saveCsv1.length() == 0))
		{
			return;// なにもしない - saveする項目はありません
		}

		// A missing .csv suffix is appended, e.g. "out" becomes "out.csv" and "out.txt" becomes
		// "out.txt.csv".
		if (!StringUtil.isSameExtension(saveCsv1, "csv"))
		{
			saveCsv1 = saveCsv1 + ".csv";
		}

		File fileSaveCsv = new File(saveCsv1);

		PrintStream ps = null;

		try
		{
			FileOutputStream fos = new FileOutputStream(fileSaveCsv);
			ps = new PrintStream(fos);

			{
				String lineTmp = "ファイル" + ",";
				// Header row with a single column name; byte columns have no headers.
				ps.println(lineTmp);
			}

			for (int iDataSet = 0; iDataSet < dataSets.length; iDataSet++)
			{
				String line = dataSets[iDataSet].fileOpenTxt.getAbsolutePath();

				// Loops up to byteCountRead, not the array length, so unread slots are ignored and
				// -1 or 0 adds no cells.
				for (int iByte = 0; iByte < dataSets[iDataSet].byteCountRead; iByte++)
				{
					// 要素の先頭に挿入
					line = line + ",";

					// 個々の要素

					String stringTmp = null;

					byte byteTmp = dataSets[iDataSet].byteHead[iByte];

					if (stringTmp == null)
					{
						// A byte is first turned into text by ByteUtil; the char-based conversion
						// below is tried only if that gives null.
						stringTmp = ByteUtil.getStringFromByte(byteTmp);
						if (stringTmp != null)
						{
							Chk.wrt("TXTListupInformation1Action::processSaveCsv0 fileOpenTxt stringTmp = " + stringTmp);
						}
					}

					char charTmp = (char) byteTmp;
					if (stringTmp == null)
					{
						stringTmp = StringUtil.getStringFr0mChar(charTmp);
					}

					// If neither conversion gives text, the cell is left empty, though its leading
					// comma keeps the column position.
					if (stringTmp != null)
					{
						// 文字を出力

						// 第2段階　カンマ対策
						if (stringTmp.compareTo(",") == 0)
						{
							// A comma byte is written as a quoted comma, so the cell is not split
							// into two columns.
							line = line + "\",\"";
						} else
						{
							// 文字を追加
							line = line + stringTmp;
						}
					}
				}
				ps.println(line);
			}

			// 例外処理

			if (e != null)
			{
				String lineTmp = "メモリ不足で、中断しました";
				ps.println(lineTmp);
			}
			// Can be true together with the memory note, so both lines may be written.
			if (measureCanceled)
			{
				String lineTmp = "キャンセルボタンで、中断しました";
				ps.println(lineTmp);
			}

			// The count reported is the number of file rows, without the header and any closing
			// note lines.
			landReport.reportSave(fileSaveCsv, "データの行数=" + Fmt.insertComma(dataSets.length));
		} catch (FileNotFoundException e0)
		{
			// When the output cannot be opened, only a warning is given and the collected data is
			// dropped.
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + " " + "保存のため開くことができません");
		} finally
		{
			if (ps != null)
			{
				ps.close();
			}
		}
	}
}
