/*
 * Checks, after the user confirms a dialog, that the folder paths listed in a settings CSV exist
 * under a chosen data folder. It runs on a background thread, and each result is reported to the
 * frame and, when a save path is given, written as a CSV line. The flow is actionPerformed, then
 * spawn and process00, which guards against out-of-memory, then process01 for the start and end
 * messages. process02 opens the output if a save path is given and passes the stream, or null, to
 * process03, which does the checking row by row.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

class DeliveryCheckFolder0Action extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "格納形式の検査";

	private static final String STATUS_OK = "";
	private static final String STATUS_NG = "エラー";
	
	private DeliveryCheckFrame deliveryCheckFrame = null;
	private DeliveryCheckFolder0Dialog deliveryCheckFolder0Dialog = null;

	DeliveryCheckFolder0Action(DeliveryCheckFrame deliveryCheckFrame)
	{
		super(MENU_NAME + "...");
		
		this.deliveryCheckFrame = deliveryCheckFrame;
	}

	/* (non Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Only the first open builds, packs and centers the dialog; later opens re-initialize it
		// and reuse the same window.
		if (deliveryCheckFolder0Dialog == null) 
		{
			deliveryCheckFolder0Dialog = new DeliveryCheckFolder0Dialog(
					MENU_NAME, deliveryCheckFrame);
			deliveryCheckFolder0Dialog.initialize();
			deliveryCheckFolder0Dialog.pack();
			deliveryCheckFolder0Dialog.setLocationToCenter(deliveryCheckFrame);
		}
		else
		{
			deliveryCheckFolder0Dialog.initialize();
		}
		deliveryCheckFolder0Dialog.setVisible(true);
		// Without OK confirmation no check thread is started.
		if (deliveryCheckFolder0Dialog.isOK() == false) 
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
		deliveryCheckFrame.report(MENU_NAME + " 開始");

		process02();
		
		deliveryCheckFrame.report(MENU_NAME + " 終了");
	}

	private void process02()
	{
		// 出力CSVファイルのフルパスを取得する
		String saveCsv = deliveryCheckFolder0Dialog.getSaveCsv();
		// Without a save path the checks still run, with a null stream, so results appear only in
		// the frame.
		if (saveCsv == null || saveCsv.length() == 0)
		{
			process03(null);
			return;
		}
		saveCsv = StringUtil.appendExtension(saveCsv, "csv", true);

		File saveFile = new File(saveCsv);
		try
		{
			FileOutputStream fos = new FileOutputStream(saveFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			// The header goes out before any check so that result lines follow it; a missing data
			// or settings file leaves only the header.
			ps.println("判定,フォルダ,フォルダ,フォルダ");

			process03(ps);

			// Closing flushes the buffered output and closes the file beneath it.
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
	 * 設定ファイルで指定されたフォルダがデータフォルダ内にあるか検査する
	 */
	private void process03(PrintStream ps)
	{
		// データフォルダのフルパスを取得する
		String openFolder = deliveryCheckFolder0Dialog.getOpenFolder();
		File dataFolder = new File(openFolder);
		if (dataFolder.exists() == false)
		{
			deliveryCheckFrame.report(Reportable.WARNING, "データフォルダ「" + dataFolder.getAbsolutePath() 
				+ "がありません");
			return;
		}
		
		// 設定ファイルのフルパスを取得する
		String openCsv = deliveryCheckFolder0Dialog.getOpenCsv();
		File settingFile = new File(openCsv);
		if (settingFile.exists() == false)
		{
			deliveryCheckFrame.report(Reportable.WARNING, "設定ファイル「" + settingFile.getAbsolutePath()
				+ "がありません");
			return;
		}
		
		// A null result from the CSV reader stops the check without totals.
		CSVData csv = CSVData.readCsvFile(settingFile, deliveryCheckFrame);
		if (csv == null)
		{
			return;
		}
		
		// 空欄の列は前の行のフォルダを引き継ぐ
		File folder0 = null;
		File folder1 = null;
		File folder2 = null;
		int okCount = 0;
		int errorCount = 0;
		
		int last = csv.getRowCount();
		// Row 0 is skipped as the header line.
		for (int row = 1; row < last; row++)
		{
			String data[] = csv.getString(row);
			// A non-empty first column starts a new top folder and clears the second level, so
			// second-column entries on later rows refer to this folder.
			if (data != null && data.length > 0 && data[0] != null && data[0].length() > 0)
			{
				folder0 = new File(dataFolder, data[0]);
				folder1 = null;
				if (folder0.exists() == true)
				{
					deliveryCheckFrame.report(Reportable.REPORT, "OK " + folder0.getAbsolutePath());
					if (ps != null)
					{
						ps.println("," + folder0.getName());
					}
					
					okCount++;
				}
				else
				{
					// row + 1 turns the zero-based index into the line number the user sees in the
					// settings file.
					deliveryCheckFrame.report(Reportable.WARNING, "設定ファイルの" + (row + 1) + "行1列で"
						+ "指定されたフォルダ「" 
						+ folder0.getAbsolutePath() + "」がありません");
					if (ps != null)
					{
						ps.println("エラー," + folder0.getName());
					}
					
					errorCount++;
					// A missing top folder clears both levels, so second- and third-column entries
					// are skipped until a later row names a new top folder.
					folder0 = null;
					folder1 = null;
				}
			}

			// A blank first column reuses the folder from an earlier row; e.g. rows "A,B" then
			// ",C" check A, then A/B, then A/C.
			if (folder0 != null && data != null && data.length > 1
					&& data[1] != null && data[1].length() > 0)
			{
				folder1 = new File(folder0, data[1]);
				if (folder1.exists() == true)
				{
					deliveryCheckFrame.report(Reportable.REPORT, "OK " + folder1.getAbsolutePath());
					if (ps != null)
					{
						ps.println("," + folder0.getName() + "," + folder1.getName());
					}
					
					okCount++;
				}
				else
				{
					deliveryCheckFrame.report(Reportable.WARNING, "設定ファイルの" + (row + 1) + "行2列で"
						+ "指定されたフォルダ「" 
						+ folder1.getAbsolutePath() + "」がありません");
					if (ps != null)
					{
						ps.println("エラー," + folder0.getName() 
								+ "," + folder1.getName());
					}
					
					errorCount++;
					folder1 = null;
				}
			}

			// The third column is resolved under the second-level folder, which may also have been
			// carried over from an earlier row.
			if (folder1 != null && data != null && data.length > 2
					&& data[2] != null && data[2].length() > 0)
			{
				folder2 = new File(folder1, data[2]);
				if (folder2.exists() == true)
				{
					deliveryCheckFrame.report(Reportable.REPORT, "OK " + folder2.getAbsolutePath());
					if (ps != null)
					{
						ps.println("," + folder0.getName() 
								+ "," + folder1.getName()
								+ "," + folder2.getName());
					}
					
					okCount++;
				}
				else
				{
					deliveryCheckFrame.report(Reportable.WARNING, "設定ファイルの" + (row + 1) + "行3列で"
						+ "指定されたフォルダ「" 
						+ folder2.getAbsolutePath() + "」がありません");
					if (ps != null)
					{
						ps.println("エラー," + folder0.getName() 
								+ "," + folder1.getName()
								+ "," + folder2.getName());
					}
					
					errorCount++;
					folder2 = null;
				}
			}
		}

		// The total counts every folder checked at any of the three levels.
		deliveryCheckFrame.report(Reportable.REPORT, "検査フォルダ数=" + (okCount + errorCount));
		if (errorCount == 0)
		{
			deliveryCheckFrame.report(Reportable.REPORT, "エラーの数=" + errorCount);
		}
		else
		{
			deliveryCheckFrame.report(Reportable.WARNING, "エラーの数=" + errorCount);
		}
	}
}
