/*
 * Menu action that opens a modal dialog and, if the user presses OK, runs the file date-time check
 * on a new thread. The dialog supplies a reference date-time, a settings CSV and a root folder.
 * The check builds tables from the CSV, then for each listed folder compares the modification time
 * of every file with the matching extension against the reference, reporting earlier files to the
 * frame as warnings. The dialog instance is kept in a field and reused, and the worker thread
 * reads its getters after it has closed.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ファイルの日時チェック
 */
class DeliveryCheckTime0Action extends AbstractAction
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	public static final String MENU_NAME = "ファイルの日時チェック";

	/**
	 * フレーム
	 */
	private DeliveryCheckFrame deliveryCheckFrame;

	/**
	 * ダイアログ
	 */
	private DeliveryCheckTime0Dialog deliveryCheckTime0Dialog;

	/**
	 * コンストラクタ
	 * @param deliveryCheckFrame フレーム
	 */
	DeliveryCheckTime0Action(DeliveryCheckFrame deliveryCheckFrame)
	{
		super(MENU_NAME + "...");
		this.deliveryCheckFrame = deliveryCheckFrame;
	}

	/**
	 * 実行ボタンが押された時の処理
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The dialog is built, packed and centred only on first use; later runs reuse it with the
		// previously entered values and only reset its OK flag.
		if(deliveryCheckTime0Dialog == null)
		{
			deliveryCheckTime0Dialog = new DeliveryCheckTime0Dialog(MENU_NAME, deliveryCheckFrame);
			deliveryCheckTime0Dialog.initialize();
			deliveryCheckTime0Dialog.pack();
			deliveryCheckTime0Dialog.setLocationToCenter(deliveryCheckFrame);
		}
		else
		{
			deliveryCheckTime0Dialog.initialize();
		}
		// The dialog is modal, so this call returns only after it closes; isOK then tells whether
		// OK passed validation.
		deliveryCheckTime0Dialog.show();
		if(!deliveryCheckTime0Dialog.isOK()) return;

		spawn();
	}

	/**
	 * 別スレッドで処理を開始
	 */
	private void spawn()
	{
		Runnable runnable =  new Runnable()
		{
			public void run()
			{
				runSafely();
			}
		};
		// Scanning runs off the event thread so the window stays responsive; reports are sent to
		// the frame from this worker thread.
		new Thread(runnable).start();
	}

	/**
	 * メイン
	 */
	private void runSafely()
	{
		try
		{
			runCheck();
		}
		catch(OutOfMemoryError oome)
		{
			// An out-of-memory error ends the run with a message to the frame instead of ending
			// the thread with an uncaught error.
			oome.printStackTrace();
			System.gc();
			deliveryCheckFrame.warinig("メモリ不足で処理を中断しました");
		}
	}

	/**
	 * メイン
	 */
	private void runCheck()
	{
		new Performance();

		deliveryCheckFrame.report("");
		deliveryCheckFrame.report("ファイルの日時チェック開始");
		checkDeliveryTimes();
		deliveryCheckFrame.report("ファイルの日時チェック終了");
	}

	/**
	 * 原稿ファイルの日時チェック
	 */
	private void checkDeliveryTimes()
	{
		String dateHour = deliveryCheckTime0Dialog.getDateHour();
		long time = DeliveryCheckUtil.getTimeFromDateTimeString(dateHour, deliveryCheckFrame);
		// A negative value means the text did not split into five parts; the parser has already
		// reported the warning.
		if(time < 0) return;
		String openFolder = deliveryCheckTime0Dialog.getOpenFolder();
		File openFolderFile = new File(openFolder);
		if(!openFolderFile.exists())
		{
			deliveryCheckFrame.report(Reportable.WARNING, openFolder + "がありません");
			return;
		}

		deliveryCheckFrame.report(Reportable.REPORT, "基準日時 " + DeliveryCheckUtil.makeDateTimeString(time));

		String csvName = StringUtil.appendExtension(deliveryCheckTime0Dialog.getOpenCsv(), "csv", true);
		DeliveryCheckTable00[] deliveryCheckTable00s = DeliveryCheckTable00.createDeliveryCheckTable0(3, csvName, openFolder, deliveryCheckFrame);
		// A null result stops the check before any separator or per-file line is reported.
		if(deliveryCheckTable00s == null) return;
		
		deliveryCheckFrame.report("----------");
		checkTables(deliveryCheckTable00s, time);
		deliveryCheckFrame.report("----------");
	}

	/**
	 * ファイルの日時チェック
	 * @param deliveryCheckTable00s 原稿ファイル
	 * @param time 基準日時
	 */
	private void checkTables(DeliveryCheckTable00[] deliveryCheckTable00s, long time)
	{
		for(int i0 = 0; i0 < deliveryCheckTable00s.length; i0++)
		{
			checkTable(deliveryCheckTable00s[i0], time);
		}
	}

	/**
	 * ファイルの日時チェック
	 * @param deliveryCheckTable00 原稿ファイル
	 * @param time 基準日時
	 */
	private void checkTable(DeliveryCheckTable00 deliveryCheckTable00, long time)
	{
		for(int i0 = 0; i0 < deliveryCheckTable00.deliveryCheckTable01.length; i0++)
		{
			checkFolder(deliveryCheckTable00.deliveryCheckTable01[i0], time);
		}
	}

	/**
	 * ファイルの日時チェック
	 * @param deliveryCheckTable01 原稿ファイル
	 * @param time 基準日時
	 */
	private void checkFolder(DeliveryCheckTable01 deliveryCheckTable01, long time)
	{
		File[] files = deliveryCheckTable01.folder.listFiles();
		if(files == null) return;
		int i0;
		for(i0 = 0; i0 < files.length; i0++)
		{
			if(StringUtil.isSameExtension(files[i0].getName(), deliveryCheckTable01.extension))
			{
				checkFile(files[i0], time);
			}
		}
	}

	/**
	 * ファイルの日時チェック
	 * @param file ファイル
	 * @param time 基準日時
	 */
	private void checkFile(File file, long time)
	{
		long lastModified = file.lastModified();
		// Files modified at or after the reference pass and are listed only when the dialog is not
		// set to errors only; earlier files are always warnings. Because the reference has no
		// seconds, a file modified at 12:34:30 passes against a reference of 12:34.
		if(lastModified >= time)
		{
			if(!deliveryCheckTime0Dialog.isReportOnlyError())
			{
				deliveryCheckFrame.report(Reportable.REPORT, file.getAbsolutePath() + "(" + DeliveryCheckUtil.makeDateTimeString(lastModified) + ")は指定された日時以後です");
			}
		}
		else
		{
			deliveryCheckFrame.report(Reportable.WARNING, file.getAbsolutePath() + "(" + DeliveryCheckUtil.makeDateTimeString(lastModified) + ")は指定された日時以前です");
		}
	}
}
