/*
 * Exports the text annotations of the loaded DM data to CSV from a menu action. actionPerformed
 * counts annotations and points per class code across all data, shows the reused
 * DMSaveAnnotation1Dialog, builds the set of class codes to export, checks the license for the
 * current key type, and hands off to a background thread. process0 wraps the run with the wait
 * cursor and reporting. process1 writes either one CSV holding all data or one CSV per data file
 * in a folder, through process2, which opens the file and writes the header, and process3, which
 * writes the rows. The consecutive field carries the row count from process3 back to process2.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMSaveAnnotation1Action extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	private static final	String	MENU_NAME = "注記CSV保存";

	private	AppMediator				appMediator;

	private	DMSaveAnnotation1Dialog	dmSaveAnnotation1Dialog;

	/**
	 * Rows written to the current CSV file: reset by process2 for each file and incremented by
	 * process3 for each row.
	 */
	private int	consecutive;

	public DMSaveAnnotation1Action(final AppMediator mediator)
	{
		super(MENU_NAME + "...");

		this.appMediator = mediator;
	}

	public void actionPerformed(final ActionEvent e)
	{
		super.measureInitialize();

		LandReport landReport = this.appMediator.getLandReport();
		ArrayList dmMediatorList = this.appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() <= 0)
		{
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
					"DMSaveAnnotation1Dialog", this.appMediator.getLandFrame());
			return;
		}
		int size = dmMediatorList.size();

		this.appMediator.popReportPanel();

		/**
		 *	1-1.	ダイアログに選択肢をセット.
		 */
		int[] annoCount = new int[10000];
		int[] pointCount = new int[10000];
		for (int cc = 0; cc < size; ++cc)
		{
			DMMediator mediator = (DMMediator)dmMediatorList.get(cc);
			DMData dm = mediator.getDmData();
			dm.getClassCodeCountAnnotation(annoCount, pointCount);
		}

		/**
		 *	2-1.	ダイアログの準備.
		 */
		LandFrame mainFrame = this.appMediator.getLandFrame();
		boolean  isExtendDm		= this.appMediator.isExtendDm();
		// The dialog is created once; initialize runs on every call so it shows the current
		// counts.
		if (this.dmSaveAnnotation1Dialog == null)
		{
			this.dmSaveAnnotation1Dialog = new DMSaveAnnotation1Dialog(
				MENU_NAME,
				annoCount, pointCount, isExtendDm,
				mainFrame, landReport, this.appMediator);
			this.dmSaveAnnotation1Dialog.initialize(annoCount, pointCount,
													isExtendDm);
			this.dmSaveAnnotation1Dialog.pack();
			this.dmSaveAnnotation1Dialog.setLocationToCenter(mainFrame);
		}
		else
		{
			this.dmSaveAnnotation1Dialog.initialize(annoCount, pointCount,
										isExtendDm);
		}

		/**
		 *	2-2.	ダイアログの表示.
		 */
		this.dmSaveAnnotation1Dialog.setVisible(true);

		/**
		 *	ダイアログをキャンセルした.
		 */
		if (this.dmSaveAnnotation1Dialog.isOK() == false)
		{
			return;
		}

		boolean[] codeAnnotation = new boolean[10000];
		// With the "all" option, only codes that actually occur (an annotation or point count
		// above zero) are selected.
		if (this.dmSaveAnnotation1Dialog.isAnnotationAll())
		{
			for (int cc = 0; cc < 10000; ++cc)
			{
				if (annoCount[cc] > 0 || pointCount[cc] > 0)
				{
					codeAnnotation[cc] = true;
				}
			}
		}
		else
		{
			this.dmSaveAnnotation1Dialog.getSelectedCodeAnnotation(codeAnnotation);
		}

		/**
		 *	2-3.	オプション判定.
		 */
		int		keyType = AppOpt.getOptKeyType();
		switch (keyType)
		{
		case 9:
			if (AppOpt.isLicenseOK() == false)
			{
				this.appMediator.showWarningDialog(MENU_NAME,
							"ライセンスが設定されていません");

				return;
			}
			break;
		case 11:
			if (AppOpt.isLicenseOK() == false)
			{
				this.appMediator.showWarningDialog(MENU_NAME,
							"ライセンスが設定されていません");

				return;
			}
			if (AppOpt.isOptCheck())
			{
				this.appMediator.showWarningDialog(MENU_NAME,
							"チェック版なのでこの機能は使えません");
				return;
			}
			break;
		default:
			this.appMediator.showWarningDialog(MENU_NAME,
						"このメニューは使えません");

			return;
		}

		this.appMediator.messageToStatusbar(null);

		this.spawn(codeAnnotation);
	}

	/**
	 * 	処理開始.
	 *  @param	codeAnnotation	codeAnnotation[053] = true なら「種別053は
	 *  						注記として保存する」.
	 */
	private void spawn(final boolean[] codeAnnotation)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				DMSaveAnnotation1Action.this.process0(codeAnnotation);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 	処理中断を考慮.
	 */
	private void process0(final boolean[] codeAnnotation)
	{
		Performance 	performance = new Performance();
		LandReport 		landReport 	= this.appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT,"注記CSV保存開始...");
		LandStatusBar statusBar = this.appMediator.getLandStatusBar();
		statusBar.message("注記CSV保存開始...");

		final LandFrame mainFrame = this.appMediator.getLandFrame();
		Cursor waitCursor = mainFrame.getCursor();
		mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			this.process1(codeAnnotation);
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mainFrame.setCursor(waitCursor);

			performance.report(landReport);
			landReport.report(Reportable.REPORT,"注記CSV保存終了");
			landReport.report(Reportable.SEPARATOR,
					performance.getMemoryInformation(true));
			statusBar.message("注記CSV保存終了");

			this.appMediator.showReportLastRow();

			// Set in finally, so the flag is raised whether process1 returns or throws.
			this.measureProcessDone = true;
		}
	}

	private void process1(final boolean[] codeAnnotation)
	{
		LandReport landReport = this.appMediator.getLandReport();
		boolean  isExtendDm = this.appMediator.isExtendDm();

		/**
		 *	4-1.	codeAnnotation 準備.
		 */
		landReport.report(Reportable.REPORT,"注記の分類コード...");
		// Lists each selected code and its name in the report before any file is written.
		for (int cc = 0; cc < codeAnnotation.length; ++cc)
		{
			if (codeAnnotation[cc] == false)
			{
				continue;
			}
			String tempName = DMInfo.getCodeName(cc, true, isExtendDm);
			landReport.report(Reportable.REPORT," " + cc + " " + tempName);
		}

		DMData[] dmDataArray;
		// Single-file mode puts the rows from all data into one CSV and returns.
		if (this.dmSaveAnnotation1Dialog.isCsvFile())
		{
			String csvFile = this.dmSaveAnnotation1Dialog.getCsvFile();
			dmDataArray = this.appMediator.getDmDataArray();
			this.process2(codeAnnotation, new File(csvFile), dmDataArray);
			return;
		}

		/**
		 *	5-1.	DMデータごとに csvFolder に出力.
		 */
		dmDataArray = this.appMediator.getDmDataArray();
		// One-element array reused for each data set; process2 finishes with it before the next
		// iteration replaces the entry.
		DMData[] tempArray = new DMData[1];
		String csvFolder = this.dmSaveAnnotation1Dialog.getCsvFolder();
		for (int cc = 0; cc < dmDataArray.length; ++cc)
		{
			/**
			 *	6.	拡張子を .csv に変える.
			 */
			String name = dmDataArray[cc].getFileName();
			String body = StringUtil.getBodyName(name);
			// For example, data named "abc.dm" goes to abc.csv inside csvFolder.
			File csvFile = new File(csvFolder, body + ".csv");

			tempArray[0] = dmDataArray[cc];
			this.process2(codeAnnotation, csvFile, tempArray);
		}
	}

	/**
	 *	5-2.	ファイル出力.
	 */
	private void process2(final boolean[] codeAnnotation, final File csvFile,
						  final DMData[] dmDataArray)
	{
		LandReport landReport = this.appMediator.getLandReport();

		this.consecutive = 0;
		// The stream is closed only after all rows are written. On an open or write error a
		// warning is shown, and the count line is still reported with the rows written so far.
		try
		{
			FileOutputStream 		fos 	= new FileOutputStream(csvFile);
			BufferedOutputStream 	bos 	= new BufferedOutputStream(fos);
			PrintStream				ps	= new PrintStream(bos);

			/**
			 *	見出し行.
			 */
			ps.println("図郭識別番号,取得分類コード,注記の名称,"
					+"字大,字隔,縦横区分,文字列の方向,X座標,Y座標");

			/**
			 *	データ行.
			 */
			for (int cc = 0; cc < dmDataArray.length; ++cc)
			{
				DMData dmData = dmDataArray[cc];
				this.process3(codeAnnotation, dmData, ps);
			}

			ps.close();
		}
		catch (FileNotFoundException e)
		{
			this.appMediator.showWarningDialog(MENU_NAME,
				csvFile.getAbsolutePath()+"が保存できません");
		}
		catch (IOException e)
		{
			this.appMediator.showWarningDialog(MENU_NAME,
				csvFile.getAbsolutePath()+"が保存できません");
		}
		landReport.report(Reportable.REPORT,
				csvFile.getAbsolutePath()+"に" + this.consecutive
				+"個の注記を保存しました");
	}

	/**
	 *	ここでデータ行を出力.
	 *	@param	dmData	注記配列が null の時あり.
	 */
	private void process3(boolean[] codeAnnotation, final DMData dmData,
									 final PrintStream ps)
	{
		Object[] annotationArray = dmData.getAnnotationArray();
		if (annotationArray == null)
		{
			return;
		}

		/**
		 *	分類コードに "000" を付けるか否か.
		 */
		boolean classCode7 = this.dmSaveAnnotation1Dialog.isClassCode7();

		String sheetNumber = dmData.getSheetNumber();
		for (int cc = 0; cc < annotationArray.length; ++cc)
		{
			DMAnnotation annotation = (DMAnnotation)annotationArray[cc];
			int classCode = annotation.getClassCode();
			// codeAnnotation is indexed by the annotation's class code, so the code must be below
			// the array length of 10000.
			if (codeAnnotation[classCode] == false)
			{
				continue;	// 保存しない.
			}
			String text = annotation.getAnnotation();
			if (text == null || text.length() == 0)
			{
				continue;	// 文字が空文字列.
			}
			// Stored sizes are divided by ten: a stored height of 35 becomes 3.5, passed to
			// Fmt.fmt with 1.
			double ysize = annotation.getTextHeight() / 10.0;
			double xsize = annotation.getTextSpace() / 10.0;
			// Fields are sheet number, class code (with "000" appended when classCode7 is set,
			// e.g. 5101 becomes 5101000), text, height, spacing, 1 for vertical text or 0
			// otherwise, direction, then getCoordY and getCoordX in that order.
			ps.println(sheetNumber+","+classCode+
					(classCode7 ? "000" : "")+","+
					text+","+Fmt.fmt(ysize,1)+","+Fmt.fmt(xsize,1)+","+
					(annotation.isTategaki() ? "1," : "0,")+
					annotation.getDirectionDegree()+","+
					annotation.getCoordY()+","+
					annotation.getCoordX());
			++this.consecutive;
		}
	}
}
