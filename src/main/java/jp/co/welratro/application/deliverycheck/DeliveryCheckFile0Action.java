/*
 * Checks delivered data folders, after the user confirms a dialog, and runs the checks on a
 * background thread that reports to the frame and can save a result CSV. For each settings row it
 * checks that the folder exists, that the number of files with the given extension matches, and,
 * if given, that a required file name is present. It then checks for files whose extension is
 * outside the table's allowed set. actionPerformed shows the dialog, and spawn starts process00,
 * which guards process01. process01 frames process02, which builds DeliveryCheckTable00 objects
 * from the settings CSV, runs process03 and process10 on each, then calls saveResultCsv0. The
 * checks store lastTime, isOk and comments on the tables, and the CSV writer reads the tables
 * afterwards.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

class DeliveryCheckFile0Action extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "ファイルの種類・数量チェック";

	private static final String STATUS_OK = "";
	private static final String STATUS_NG = "エラー";
	
	private DeliveryCheckFrame deliveryCheckFrame = null;
	private Reportable reportable = null;
	/**
	 * Created on the first click and kept afterwards; the worker thread reads its paths, column
	 * option and report-only-errors flag after the dialog has closed.
	 */
	private DeliveryCheckFile0Dialog deliveryCheckFile0Dialog = null;

	DeliveryCheckFile0Action(DeliveryCheckFrame deliveryCheckFrame)
	{
		super(MENU_NAME + "...");
		
		this.deliveryCheckFrame = deliveryCheckFrame;
		// The same frame object is used through its Reportable interface so the missing-folder
		// message can carry the WARNING level.
		this.reportable = deliveryCheckFrame;
	}

	/* (non Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Only the first open builds, packs and centers the dialog; later opens re-initialize the
		// fields but keep its size and position.
		if (deliveryCheckFile0Dialog == null) 
		{
			deliveryCheckFile0Dialog = new DeliveryCheckFile0Dialog(
					MENU_NAME, deliveryCheckFrame);
			deliveryCheckFile0Dialog.initialize();
			deliveryCheckFile0Dialog.pack();
			deliveryCheckFile0Dialog.setLocationToCenter(deliveryCheckFrame);
		}
		else
		{
			deliveryCheckFile0Dialog.initialize();
		}
		deliveryCheckFile0Dialog.show();
		// A dialog not confirmed with OK ends the action without starting a check.
		if (deliveryCheckFile0Dialog.isOK() == false) 
		{
			return;
		}
	
		spawn();

		return;
	}

	private void spawn() 
	{
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				process00();
			}
		};
		// The check runs off the Swing event thread so the window stays responsive; all progress
		// goes through the frame's report methods.
		Thread t = new Thread(r);
		t.start();
		return;
	}

	private void process00()
	{
		try
		{
			process01();
		}
		catch (OutOfMemoryError ex)
		{
			ex.printStackTrace();
			System.gc();
			deliveryCheckFrame.warinig("メモリ不足で処理を中断しました");
		}
	}
	
	private void process01()
	{
		new Performance();

		deliveryCheckFrame.report("");
		deliveryCheckFrame.report(MENU_NAME + "開始");

		process02();
		
		deliveryCheckFrame.report(MENU_NAME + "終了");
	}

	private void process02()
	{
		// 読み込みCSVファイルのフルパスを取得する
		String openCsv = deliveryCheckFile0Dialog.getOpenCsv();
		openCsv = StringUtil.appendExtension(openCsv, "csv", true);
		
		// データフォルダのフルパスを取得する
		String openFolder = deliveryCheckFile0Dialog.getOpenFolder();
	
		// 設定情報を得る CSVが3列か4列か
		int csvRowCount = 3;
		// The settings CSV has 3 columns by default and 4 when the dialog's 3-column option is
		// off; the count is handed to the table builder.
		if (deliveryCheckFile0Dialog.isCsvRow3() == false)
		{
			csvRowCount = 4;
		}
		DeliveryCheckTable00[] deliveryCheckTable00 = 
			DeliveryCheckTable00.createDeliveryCheckTable0(
				csvRowCount, openCsv, openFolder, deliveryCheckFrame);
		// A null result means no tables could be built, so nothing is checked and no result CSV is
		// written.
		if (deliveryCheckTable00 == null)
		{
			return;
		}
		
		// データフォルダの検査
		deliveryCheckFrame.report("----------");
		// Each table is checked for counts and names first, then for stray extensions; saving
		// waits until every table has been checked.
		for (int ii = 0; ii < deliveryCheckTable00.length; ii++)
		{			
			// 1.1 存在するかどうか
			// 1.2 件数
			// 1.3 ファイル名
			// 1.4 最終日付と時間を求める
			process03(deliveryCheckTable00[ii]);
			// 拡張子をチェック 指定された拡張子以外入っていないか
			process10(deliveryCheckTable00[ii]);
		}
		deliveryCheckFrame.report("----------");
		
		// 結果をCSVに保存する
		saveResultCsv0(deliveryCheckTable00);
	}

	/**
	 * 1.1 存在するかどうか
	 * 1.2 件数
	 * 1.3 ファイル名
	 * 1.4 最終日付と時間を求める
	 * @param deliveryCheckTable00
	 */
	private void process03(DeliveryCheckTable00 deliveryCheckTable00)
	{
		for (int ii = 0; ii < deliveryCheckTable00.deliveryCheckTable01.length; ii++)
		{
			process04(deliveryCheckTable00,
					deliveryCheckTable00.deliveryCheckTable01[ii]);
		}
	}
	
	/*
	 * 1.1 存在するかどうか
	 * 1.2 件数
	 * 1.3 ファイル名
	 * 1.4 最終日付と時間を求める
	 */
	private void process04(
			DeliveryCheckTable00 deliveryCheckTable00out, 
			DeliveryCheckTable01 deliveryCheckTable01)
	{
		// Null rows or rows without a folder are only logged; they are neither reported nor marked
		// as failed.
		if (deliveryCheckTable01 == null)
		{
			ErrorLog.println(
					"DeliveryCheckFile0Action::process04 deliveryCheckTable01 is null");
			return;
		}
		if (deliveryCheckTable01.folder == null)
		{
			ErrorLog.println(
					"DeliveryCheckFile0Action::process04 deliveryCheckTable01.folder is null");
			return;
		}

		//
		// 存在チェック
		//
		if (deliveryCheckTable01.folder.exists() == false)
		{
			// A missing folder is recorded as a comment on the parent table, and counting and the
			// name check are skipped for this row.
			String resultStr = "フォルダ「"
					+ deliveryCheckTable01.folder.getAbsolutePath()
					+ "がありません";
			reportable.report(Reportable.WARNING, resultStr);
			deliveryCheckTable00out.setComment(resultStr);
			return;
		}
		
		//
		// ファイル数を数える
		//
		int count = 0;
		File[] file = deliveryCheckTable01.folder.listFiles();
		// Stays Long.MIN_VALUE when no file has the extension, and that value is stored as
		// lastTime.
		long lastModifytime = Long.MIN_VALUE;
		if (file != null)
		{
			for (int ii = 0; ii < file.length; ii++)
			{
				// Only entries with the configured extension are counted and dated; e.g. a.txt
				// (modified 100), b.txt (200) and c.csv with extension txt give count 2 and
				// lastTime 200.
				if (StringUtil.isSameExtension(
						file[ii].getName(), deliveryCheckTable01.extension) == true)
				{
					count++;
					
					long time = file[ii].lastModified();
					lastModifytime = (lastModifytime > time) ? lastModifytime : time;
				}
			}
		}
		deliveryCheckTable01.lastTime = lastModifytime;
		Chk.wrt("DeliveryCheckFile0Action::process04 lastModifytime=" + lastModifytime);

		// A count mismatch marks the row failed and returns, so the file-name check is not run for
		// that row.
		if (count != deliveryCheckTable01.count)
		{
			String resultStr = deliveryCheckTable01.folder.getAbsolutePath()
					+ "の拡張子" + deliveryCheckTable01.extension 
					+ "について、指定された数=" + deliveryCheckTable01.count
					+ "とファイル数=" + count + "が異なります";
			deliveryCheckFrame.warinig(resultStr);
			deliveryCheckTable01.isOk = false;
			return;
		}
		else if (deliveryCheckFile0Dialog.isReportOnlyError() == false)
		{
			String resultStr = deliveryCheckTable01.folder.getAbsolutePath()
					+ "の拡張子" + deliveryCheckTable01.extension 
					+ "についてファイル数=" + count + "は同じです";
			deliveryCheckFrame.report(resultStr);
		}
		
		//
		// ファイル名のチェック
		//
		if (deliveryCheckTable01.fileName != null)
		{
			String fileName = deliveryCheckTable01.fileName;
			// The extension is appended only when the configured name does not already have it;
			// e.g. name data and extension txt look for data.txt.
			if (StringUtil.isSameExtension(
					fileName, deliveryCheckTable01.extension) == false)
			{
				// 拡張子が必要なのに無い時だけ付ける
				fileName = fileName + "." + deliveryCheckTable01.extension;
			}

			boolean isFind = false;
			if (file != null)
			{
				for (int ii = 0; ii < file.length; ii++)
				{
					// The name is matched ignoring case against every entry in the folder, not
					// only those with the extension.
					if (file[ii].getName().compareToIgnoreCase(fileName) == 0)
					{
						isFind = true;
						break;
					}
				}
			}
			if (isFind == true)
			{
				if (deliveryCheckFile0Dialog.isReportOnlyError() == false)
				{
					// 「フォルダ」に「ファイル」があります
					String resultStr = deliveryCheckTable01.folder.getAbsolutePath()
						+ "に" 
						+ "ファイル「" + fileName + "」があります";
					deliveryCheckFrame.report(resultStr);
				}
			}
			else
			{
				String resultStr = deliveryCheckTable01.folder.getAbsolutePath()
					+ "に" 
					+ "ファイル「" + fileName + "」がありません";
				deliveryCheckFrame.warinig(resultStr);
				deliveryCheckTable01.isOk = false;
			}
		}

		return;
	}

	//
	// 拡張子をチェック 指定された拡張子以外入っていないか
	//
	private void process10(DeliveryCheckTable00 deliveryCheckTable00)
	{
		Chk.wrt("DeliveryCheckFile0Action::process10 called length=" + deliveryCheckTable00.deliveryCheckTable01.length);
		// The folder to scan is taken from the table's first row, while the allowed extensions
		// come from all of its rows.
		File folder = deliveryCheckTable00.deliveryCheckTable01[0].folder;
		if (folder == null)
		{
			return;
		}
		if (folder.exists() == false)
		{
			return;
		}
		
		File[] file = deliveryCheckTable00.deliveryCheckTable01[0].folder.listFiles();
		if (file == null)
		{
			return;
		}
		if (file.length == 0)
		{
			return;
		}
		
		// 指定された拡張子を得る
		String[] extension = new String[deliveryCheckTable00.deliveryCheckTable01.length];
		for (int ii = 0; ii < extension.length; ii++)
		{
			extension[ii] = deliveryCheckTable00.deliveryCheckTable01[ii].extension;
			Chk.wrt("DeliveryCheckFile0Action::process10 extension0 ii=" 
					+ ii + " " + extension[ii]);
		}
		
		// 指定された拡張子以外の拡張子の数
		int errorCount = 0;
		// Example: allowed {txt, csv} and files a.TXT, b.log and c. a.TXT matches ignoring case,
		// b.log is warned and counted (errorCount 1), and c is warned but not counted.
		for (int ii = 0; ii < file.length; ii++)
		{
			String ext = StringUtil.getExtension(file[ii].getName());
			Chk.wrt("DeliveryCheckFile0Action::process10 extension1 ii=" + ii + " " + ext);
			if (ext == null || ext.length() == 0)
			{
				// 「フォルダ」に拡張子がないファイル「ファイル名」があります
				String resultStr = folder.getAbsolutePath() 
					+ "には拡張子がないファイル「" + file[ii].getName() + "が"
					+ "あります";
				deliveryCheckFrame.warinig(resultStr);
			}
			else
			{
				boolean isEqual = false;
				for (int jj = 0; jj < extension.length; jj++)
				{
					if (ext.compareToIgnoreCase(extension[jj]) == 0)
					{
						isEqual = true;
						break;
					}
					
				}
				if (isEqual == false)
				{
					// ファイル「ファイルフルパス」の拡張子は指定された「拡張子」「拡張子」以外です
					String resultStr = file[ii].getAbsolutePath() 
						+ "の拡張子は指定された";
					for (int jj = 0; jj < extension.length; jj++)
					{
						resultStr += "「" + extension[jj] + "」";
					}
					resultStr += "以外です";
					deliveryCheckFrame.warinig(resultStr);
					errorCount++;
				}
			}
		}
		// Only files with an unlisted extension reach the table comment; files without an
		// extension appear only as warnings.
		if (errorCount > 0)
		{
			deliveryCheckTable00.setComment("指定以外の拡張子のファイル数=" + errorCount);
		}
	}
	
	/**
	 * 結果をCSVに保存する
	 */
	private void saveResultCsv0(DeliveryCheckTable00[] deliveryCheckTable00)
	{
		// 出力CSVファイルのフルパスを取得する
		String saveCsv = deliveryCheckFile0Dialog.getSaveCsv();
		// An empty save path skips writing; the checks have already been reported in the frame.
		if (saveCsv == null || saveCsv.length() == 0)
		{
			return;
		}
		saveCsv = StringUtil.appendExtension(saveCsv, "csv", true);

		File saveFile = new File(saveCsv);
		try
		{
			FileOutputStream fos = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			saveResultCsv1(deliveryCheckTable00, ps);

			// Closing the PrintStream flushes the buffer and closes the file stream beneath it.
			ps.close();
			
			deliveryCheckFrame.report(Reportable.GOODNEWS, saveFile.getAbsolutePath() + "を保存しました");
		}
		catch (FileNotFoundException e)
		{
			// 保存するCSVファイル「ファイル名」を開けません
			deliveryCheckFrame.warinig(saveFile.getAbsolutePath() + "を開くことができません");
		}
	}
	
	/**
	 * 結果をCSVに保存する
	 */
	private void saveResultCsv1(DeliveryCheckTable00[] deliveryCheckTable00, PrintStream ps)
	{
		// 見出しの出力
		ps.println("ファイル名称,,,,最終日付,種別,ファイル数,エラー結果,コメント");
		
		// フォルダのデータを出力する
		String folder0 = null;
		// folder0 to folder3 hold the last value printed at each level, so a level is printed only
		// when it changes from the previous row, and a null resets it so the next value prints
		// again.
		String folder1 = null;
		String folder2 = null;
		String folder3 = null;
		for (int ii = 0; ii < deliveryCheckTable00.length; ii++)
		{
			// Example rows (A,X,p), (A,X,q), (A,Y,r) give the lines "A", ",X", ",,p,,…", ",,q,,…",
			// ",Y", ",,r,,…": the first two levels each get a line of their own, and the third
			// level sits on the row's own line.
			if (folder0 == null)
			{
				if (deliveryCheckTable00[ii].folder0 != null)
				{
					ps.print(deliveryCheckTable00[ii].folder0);
					ps.println();
					folder0 = deliveryCheckTable00[ii].folder0;
				}
			}
			else
			{
				if (deliveryCheckTable00[ii].folder0 == null)
				{
					folder0 = null;
				}
				else if (folder0.compareTo(deliveryCheckTable00[ii].folder0) != 0)
				{
					ps.print(deliveryCheckTable00[ii].folder0);
					ps.println();
					folder0 = deliveryCheckTable00[ii].folder0;
				}
			}
			
			ps.print(',');
			
			if (folder1 == null)
			{
				if (deliveryCheckTable00[ii].folder1 != null)
				{
					ps.print(deliveryCheckTable00[ii].folder1);
					ps.println();
					// After the line break a comma starts the next line, so the following data is
					// shifted one column to the right.
					ps.print(',');
					folder1 = deliveryCheckTable00[ii].folder1;
				}
			}
			else
			{
				if (deliveryCheckTable00[ii].folder1 == null)
				{
					folder1 = null;
				}
				else if (folder1.compareTo(deliveryCheckTable00[ii].folder1) != 0)
				{
					ps.print(deliveryCheckTable00[ii].folder1);
					ps.println();
					ps.print(',');
					folder1 = deliveryCheckTable00[ii].folder1;
				}
			}
			
			ps.print(',');
			
			if (folder2 == null)
			{
				if (deliveryCheckTable00[ii].folder2 != null)
				{
					ps.print(deliveryCheckTable00[ii].folder2);
					folder2 = deliveryCheckTable00[ii].folder2;
				}
			}
			else
			{
				if (deliveryCheckTable00[ii].folder2 == null)
				{
					folder2 = null;
				}
				else if (folder2.compareTo(deliveryCheckTable00[ii].folder2) != 0)
				{
					ps.print(deliveryCheckTable00[ii].folder2);
					folder2 = deliveryCheckTable00[ii].folder2;
				}
			}
			
			ps.print(',');
			
			// With four levels, folder3 fills the fourth name column and adds its own separator.
			if (deliveryCheckTable00[ii].folderCount == 4)
			{
				if (folder3 == null)
				{
					if (deliveryCheckTable00[ii].folder3 != null)
					{
						ps.print(deliveryCheckTable00[ii].folder3);
						folder3 = deliveryCheckTable00[ii].folder3;
					}
				}
				else
				{
					if (deliveryCheckTable00[ii].folder3 == null)
					{
						folder3 = null;
					}
					else if (folder3.compareTo(deliveryCheckTable00[ii].folder3) != 0)
					{
						ps.print(deliveryCheckTable00[ii].folder3);
						folder3 = deliveryCheckTable00[ii].folder3;
					}
				}
				ps.print(',');
			}
			
			//
			// 最終更新日
			//
			String str = deliveryCheckTable00[ii].getLastModifytime();
			// With three levels, the extra comma keeps the date in the fifth column, matching the
			// header.
			if (deliveryCheckTable00[ii].folderCount == 4)
			{
				ps.print(str);
			}
			else
			{
				ps.print("," + str);
			}

			//
			// 種別
			//
			ps.print("," + deliveryCheckTable00[ii].getExtension());

			//
			// ファイル数
			//
			ps.print("," + deliveryCheckTable00[ii].getFileCount());

			//
			// ステータス
			//
			if (deliveryCheckTable00[ii].isStatusOk() == true)
			{
				ps.print(",");
			}
			else
			{
				ps.print("," + "エラー");
			}
			
			//
			// コメント
			//
			String comment = deliveryCheckTable00[ii].getComment();
			// An empty comment still writes the separator so every data line ends with the same
			// column count.
			if (comment == null || comment.length() <= 0)
			{
				ps.print(",");
			}
			else
			{
				ps.print("," + comment);
			}
			
			// 改行
			ps.println(); 
		}
	}
}
