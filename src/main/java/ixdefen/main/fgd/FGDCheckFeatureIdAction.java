/*
 * Counts the feature IDs found in the FGD XML files of a chosen folder and writes, as CSV, the
 * runs of consecutive ID numbers under each ID prefix. actionPerformed shows the dialog and, on
 * OK, process1 starts a worker thread running process2, which wraps process3 with report, cursor
 * and monitor handling. process3 reads each matching file and lets countFeatureID fill a map from
 * ID prefix to a DataSet array of per-number counters. process4 opens the CSV, and process6 walks
 * the sorted prefixes, where process5 calls process7 repeatedly and each call writes one run. The
 * fields indexMajor, indexMinor, countTotal and maxID carry the walk's state between those calls.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *	地物IDチェックのアクションです．
 *
 */

public class FGDCheckFeatureIdAction extends MeasurableAction
{
	private static final String MENU_NAME = "地物IDの構成";

	/**
	 * Only the length of this marker matters: getIdString drops that many leading characters
	 * without comparing them to it.
	 */
	private static final String STRING_FGOID = "fgoid:";
	
	/**
	 * Splits an ID number into a block index (number / 10000) and a slot in that block (number %
	 * 10000). For example, 23456 is block 2, slot 3456. A DataSet array holds 10000 blocks, so
	 * numbers 0 to 99,999,999 fit.
	 */
	private static final int BASE_COUNT = 10000;

	/**
	 * Created on first use and then reused. process3 and process4 read the XML folder and the CSV
	 * path from it.
	 */
	private	FGDCheckFeatureIdDialog	fgdCheckFeatureIdDialog;
	private	AppMediator	appMediator;
	
	/**
	 * Block and slot at which the next process7 call resumes its search. process5 resets them for
	 * each prefix.
	 */
	private	int	indexMajor;
	private	int	indexMinor;
	/**
	 * Sum of run lengths for the current prefix. It is reset by process5.
	 */
	private	int	countTotal;
	/**
	 * Largest last-of-run ID over all prefixes of one run. It is reset only in process6.
	 */
	private	int	maxID;

/**
 *	地物IDチェックのオブジェクトを構築します．
 *
 *	@param	aMediator	AppMediator
 */

	public FGDCheckFeatureIdAction(AppMediator aMediator)
	{
		super(MENU_NAME + "...");

		appMediator = aMediator;
	}

/**
 *	地物IDチェックを起動します．
 *
 *	@param	event	イベント
 */

	 public void actionPerformed(ActionEvent event)
	 {
		super.measureInitialize();
		LandFrame	aFrame = appMediator.getLandFrame();
		if (fgdCheckFeatureIdDialog == null)
		{
			fgdCheckFeatureIdDialog = new FGDCheckFeatureIdDialog(MENU_NAME, appMediator);
			fgdCheckFeatureIdDialog.initialize();
			fgdCheckFeatureIdDialog.pack();
			fgdCheckFeatureIdDialog.setLocationToCenter(aFrame);
		}
		else
		{
			// An existing dialog is only re-initialized, so it keeps its size and position.
			fgdCheckFeatureIdDialog.initialize();
		}
		
		fgdCheckFeatureIdDialog.show();
		if (!fgdCheckFeatureIdDialog.isOK()) return;
		
		appMediator.popReportPanel();
		
		// The work runs on a separate thread, so actionPerformed returns at once.
		process1();
		
		return;

	}
	
	private	void	process1()
	{
		Runnable worker = new Runnable()
		{
			public void run()
			{
				process2();
			}
		};

		Thread thread = new Thread(worker);
		thread.start();
	}

	private void process2()
	{
		Performance	aPerformance = new Performance();
		LandReport aReport = appMediator.getLandReport();
		aReport.report(Reportable.SEPARATOR, aPerformance.getMemoryInformation(false));

		aReport.report(Reportable.REPORT, MENU_NAME + "...");
		LandStatusBar	aStatusBar	=	appMediator.getLandStatusBar();
		aStatusBar.message(MENU_NAME + "開始...");
		LandFrame	aFrame	=	appMediator.getLandFrame();
		Cursor	saveCursor	=	aFrame.getCursor();
		// The saved cursor is restored in the finally block on every exit path.
		aFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try
		{
			// The monitor is given this action. Its measureProcessDone is set in finally, so it is
			// set even after an error or an early return from process3.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process3();
		}
		catch	(OutOfMemoryError	anError)
		{
			System.gc();
			aReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			aReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch	(Exception anError)
		{
			// Other exceptions are only printed, but the finally block still writes the closing
			// report.
			anError.printStackTrace();
			return;
		}
		finally
		{
			aFrame.setCursor(saveCursor);
		
			aPerformance.report(aReport);
			aReport.report(Reportable.REPORT, MENU_NAME + "終了");
			aReport.report(Reportable.SEPARATOR, aPerformance.getMemoryInformation(true));

			aStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			
			measureProcessDone = true;
		}
	
	}
	
	private	void	process3()
	{
		LandReport aReport = appMediator.getLandReport();
		
		//	ソースのフォルダの存在をチェック
		String	folderPath = fgdCheckFeatureIdDialog.getFolderXml();
		if (folderPath == null  ||  folderPath.length() == 0)
		{
			appMediator.showWarningDialog("XMLのフォルダが指定されていません");
			return;
		}

		File	aFolder	=	new File(folderPath);
		if (!aFolder.exists())
		{
			appMediator.showWarningDialog("フォルダ[" + folderPath + "]がありません");
			return;
		}
		if (!aFolder.isDirectory())
		{
			appMediator.showWarningDialog("フォルダ[" + folderPath + "]はフォルダではありません");
			return;
		}
		File[]	fileXmls = aFolder.listFiles();
		if (fileXmls == null  ||  fileXmls.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + folderPath + "]にファイルがありません");
			return;
		}

		//	地物IDを持つ地物の数をカウント
		HashMap	hashIdCount = new HashMap();
		// Each type index picks its own files out of the same listing; a null result means that
		// type has none.
		for (int indexType=0; indexType<33; indexType++)
		{
			File[] files = FGDSetup.selectMatchXml(indexType, fileXmls);
			if (files == null) continue;
			for (int indexFile=0; indexFile<files.length; indexFile++)
			{
				JPGISData jData = createJpgisData(files[indexFile]);
				if (jData == null) continue;	//	リードできなければ処理しない

				// All files add into one map, so IDs sharing a prefix are counted together
				// whatever file or type they come from.
				countFeatureID(FGDSetup.getTypeNameJ(indexType), jData, hashIdCount);
			}
		}
		
		// When no ID yields a prefix, no CSV file is created.
		if (hashIdCount.isEmpty())
		{
			aReport.report(Reportable.WARNING, "地物IDを持つ地物がありません");
			return;
		}
		
		process4(hashIdCount);
	
	}
	
	private	void	process4(HashMap hashIdCount)
	{
		LandReport aReport = appMediator.getLandReport();

		String	tempFilePath = fgdCheckFeatureIdDialog.getSaveCsv();
		String	saveFilePath = StringUtil.appendExtension(tempFilePath, "csv", true);
		
		File	saveFile = new File(saveFilePath);
		try
		{
			FileOutputStream	fileOutputStream	=	new FileOutputStream(saveFile);
			BufferedOutputStream	bufferedOutputStream	=	new BufferedOutputStream(fileOutputStream);
			PrintStream	printStream	=	new PrintStream(bufferedOutputStream);
	
			// A PrintStream does not throw on write errors, so only a failure to open the file
			// reaches the catch below.
			process6(hashIdCount, printStream);
	
			printStream.close();
			aReport.report(Reportable.REPORT, saveFile.getAbsolutePath() + "を保存しました");
		}
		catch	(FileNotFoundException notFound)
		{
			aReport.report(Reportable.WARNING, saveFilePath + "を開くことができません");
		}
	
	}
	
	private	void	process6(HashMap hashIdCount, PrintStream printStream)
	{
		// Keys are the ID prefixes. Sorting them as strings fixes the order of the CSV sections.
		Object[] keys = hashIdCount.keySet().toArray();
		Arrays.sort(keys);
		
		maxID = 0;
		int	sum = 0;
		for (int i=0; i<keys.length; i++)
		{
			String	key	=	(String)keys[i];
			DataSet[] dataSet = (DataSet[])hashIdCount.get(key);
			if (dataSet == null)
			{
				ErrorLog.println("FGDCheckFeatureIdAction::process6 null dataSet for [" + key + "]");
				continue;
			}
			
			// Each section is the prefix line, then process5's header, run rows and total row.
			printStream.println(key);
			sum += process5(dataSet, printStream);
		}
		
		// With a single prefix, that prefix's own total row already equals the sum.
		if (keys.length >= 2)
		{
			printStream.println("地物の総数," + sum);
		}
		printStream.println("地物IDの最大値," + maxID);
	
	}
	
	private	int	process5(DataSet[] dataSet, PrintStream printStream)
	{
		// The cursor and total restart at block 0, slot 0 for each prefix. maxID is not reset
		// here, so it spans all prefixes.
		indexMajor = 0;
		indexMinor = 0;
		countTotal = 0;
		printStream.println(",最初の地物ID,最後の地物ID,地物の数");
		//	暴走防止のため繰り返し回数に上限を設ける
		for (int i=0; i<100000000 && process7(dataSet, printStream); i++)
		{
		}
		
		printStream.println(",,地物の数の合計," + countTotal);
		
		return	countTotal;
	
	}
	
	/**
	 * Writes the next run of consecutive ID numbers whose counters are above zero, at or after the
	 * cursor. The row holds the first ID, the last ID and the count of distinct IDs, so a
	 * duplicated ID counts once. Then it moves the cursor to the zero slot or empty block that
	 * ended the run. Example: block 0 has slots 3, 4, 5 and 8 set. The first call writes ",3,5,3"
	 * and leaves the cursor at (0,6); the second writes ",8,8,1".
	 */
	private	boolean	process7(DataSet[] dataSet, PrintStream printStream)
	{
		if (indexMajor >= dataSet.length) return false;

		int	indexMajorStart	=	-1;
		int	indexMinorStart	=	-1;
		// First search the cursor's own block, from the cursor slot onward.
		if (dataSet[indexMajor] != null)
		{
			short[] counters = dataSet[indexMajor].counter;
			for (int i=indexMinor; i<counters.length; i++)
			{
				if (counters[i] > 0)
				{
					indexMajorStart = indexMajor;
					indexMinorStart = i;
					break;
				}
			}
		}
		if (indexMajorStart == -1)
		{
			// Otherwise take the first set slot in the following non-null blocks.
			for (int iMajor=indexMajor+1; iMajor<dataSet.length; iMajor++)
			{
				if (dataSet[iMajor] == null) continue;
				
				short[] counters = dataSet[iMajor].counter;
				for (int iMinor=0; iMinor<counters.length; iMinor++)
				{
					if (counters[iMinor] > 0)
					{
						indexMajorStart = iMajor;
						indexMinorStart = iMinor;
						break;
					}
				}
				if (indexMajorStart != -1) break;
			}
		}
		if (indexMajorStart == -1) return false;	//	見つからなかった
		
		int	count = 1;
		int	indexMajorLast	=	indexMajorStart;
		int	indexMinorLast	=	indexMinorStart;
		short[] counters	=	dataSet[indexMajorStart].counter;
		for (int i=indexMinorStart+1; i<counters.length; i++)
		{
			if (counters[i] > 0)
			{
				indexMinorLast = i;
				count++;
				continue;
			}
			//	ここに来たら，同じ梯子での区切り
			printStream.println("," + (indexMajorStart*BASE_COUNT+indexMinorStart) + "," + (indexMajorLast*BASE_COUNT+indexMinorLast) + "," + count);
			
			// The cursor lands on zero slot i, so the next search starts just past the run.
			indexMajor = indexMajorLast;
			indexMinor = i;
			countTotal += count;
			int	idNumber = indexMajorLast*BASE_COUNT+indexMinorLast;
			maxID = idNumber>maxID? idNumber: maxID;
			return true;
		}
		//	ここに来たら，移動して再検索
		for (int iMajor=indexMajorStart+1; iMajor<dataSet.length; iMajor++)
		{
			// An unused block ends the run. The cursor moves onto it, so the next search begins at
			// the block after it.
			if (dataSet[iMajor] == null)
			{
				printStream.println("," + (indexMajorStart*BASE_COUNT+indexMinorStart) + "," + (indexMajorLast*BASE_COUNT+indexMinorLast) + "," + count);
				
				indexMajor = iMajor;
				indexMinor = 0;
				countTotal += count;
				int	idNumber = indexMajorLast*BASE_COUNT+indexMinorLast;
				maxID = idNumber>maxID? idNumber: maxID;
				return true;
			}
			
			counters = dataSet[iMajor].counter;
			for (int iMinor=0; iMinor<counters.length; iMinor++)
			{
				if (counters[iMinor] > 0)
				{
					indexMajorLast = iMajor;
					indexMinorLast = iMinor;
					count++;
					continue;
				}
				//	ここに来たら，移動先で区切り
				printStream.println("," + (indexMajorStart*BASE_COUNT+indexMinorStart) + "," + (indexMajorLast*BASE_COUNT+indexMinorLast) + "," + count);
				
				indexMajor = iMajor;
				indexMinor = iMinor;
				countTotal += count;
				int	idNumber = indexMajorLast*BASE_COUNT+indexMinorLast;
				maxID = idNumber>maxID? idNumber: maxID;
				return true;
				
			}
		}
		//	ここに来ると終了
		printStream.println("," + (indexMajorStart*BASE_COUNT+indexMinorStart) + "," + (indexMajorLast*BASE_COUNT+indexMinorLast) + "," + count);
		countTotal += count;
		int	idNumber = indexMajorLast*BASE_COUNT+indexMinorLast;
		maxID = idNumber>maxID? idNumber: maxID;
		return false;
	}
	
	/**
	 * Splits each live feature's ID into a prefix (before the last hyphen) and a number (after
	 * it), and counts the number in that prefix's DataSet array. Example: the stripped ID "A-B-12"
	 * gives prefix "A-B" and number 12. IDs with no hyphen, a leading or trailing last hyphen, or
	 * a non-integer suffix are noted via Chk.wrt and skipped.
	 */
	private	int	countFeatureID(String fileType, JPGISData jData, HashMap hashIdCount)
	{
		LandReport	aReport	=	appMediator.getLandReport();

		JPGISFeature[] features = jData.getFeatureArrayAlive();
		if (features == null) return 0;
		int	countIdFeature	=	0;
		int	markLength	=	STRING_FGOID.length();
		for (int i=0; i<features.length; i++)
		{
			String	idString	=	getIdString(features[i]);
			if (idString == null) continue;
			
			int	lastHyphen	=	idString.lastIndexOf('-');
			if (lastHyphen < 0)
			{
				Chk.wrt("FGDCheckFeatureIdAction::countFeatureID no hyphen");
				continue;
			}
			if (lastHyphen == 0)
			{
				Chk.wrt("FGDCheckFeatureIdAction::countFeatureID last hyphen is first");
				continue;
			}
			int	idLength	=	idString.length();
			if (lastHyphen == idLength-1)
			{
				Chk.wrt("FGDCheckFeatureIdAction::countFeatureID last hyphen is last");
				continue;
			}
			
			String	keyMajor	=	idString.substring(0, lastHyphen);
			DataSet[] dataSet	=	(DataSet[])hashIdCount.get(keyMajor);
			// The array is registered before the suffix is checked. A prefix whose suffixes are
			// all rejected still gets a CSV section with a total of zero.
			if (dataSet == null)
			{
				dataSet	=	new DataSet[BASE_COUNT];
				hashIdCount.put(keyMajor, dataSet);
			}
			String	numberString	=	idString.substring(lastHyphen+1, idLength);
			if (!StringUtil.isIntegerNumber(numberString))
			{
				Chk.wrt("FGDCheckFeatureIdAction::countFeatureID not integer [" + numberString + "]");
				continue;
			}
			
			int	idNumber	=	StringUtil.parseInt(numberString);

			incrementFeatureID(idNumber, dataSet);
		}
		return countIdFeature;
	}
	
	/**
	 * Returns the 地物ID text minus its first STRING_FGOID-length characters. It returns null with a
	 * warning when the attribute is missing or the text is no longer than that marker.
	 */
	private	String	getIdString(JPGISFeature feature)
	{
		LandReport	aReport	=	appMediator.getLandReport();

		JPGISAttribute	attribute	=	feature.getAttributeByLocalName("地物ID");
		if (attribute == null)
		{
			aReport.report(Reportable.WARNING, feature.getJpgisData().getFileName() + "の地物に[地物ID]がありません");
			return null;
		}
		
		String	idString	=	attribute.getTextString();
		int		stringLength	=	idString.length();
		if (stringLength <= STRING_FGOID.length())
		{
			aReport.report(Reportable.WARNING, feature.getJpgisData().getFileName() + "の[地物ID]の値[" + idString + "]の文字数が少ない");
			return null;
		}
		
		return idString.substring(STRING_FGOID.length(), stringLength);
	}
	
	private JPGISData	createJpgisData(File xmlFile)
	{
		LandReport	aReport	=	appMediator.getLandReport();
		String[]	tagHash	=	null;
		// measureString0 comes from the MeasurableAction base and is set to the file now being
		// read.
		measureString0	=	xmlFile.getAbsolutePath();
		JPGISData	jData =
				JPGISReadAction.process4(xmlFile, null, null, false, 0, tagHash, true, false, false,
						appMediator);
		// An unreadable file is reported, and the caller skips it.
		if (jData == null)
		{
			aReport.report(Reportable.REPORT, xmlFile + "がリードできません");
			return null;
		}
		return jData;
	}

	/**
	 * Records one occurrence of idNumber in its block, creating the block on first use. Numbers
	 * whose block index lies outside the array are reported and not counted. Example: 123456 goes
	 * to block 12, slot 3456. The local indexMajor shadows the cursor field and leaves that field
	 * unchanged.
	 */
	private	void	incrementFeatureID(int idNumber, DataSet[] dataSet)
	{
		int	indexMajor	=	idNumber / BASE_COUNT;
		if (indexMajor < 0  ||  dataSet.length <= indexMajor)
		{
			appMediator.getLandReport().report(Reportable.WARNING, "処理範囲外の地物IDがあります 地物ID=" + idNumber);
			return;
		}
		if (dataSet[indexMajor] == null)
		{
			dataSet[indexMajor] = new DataSet();
		}
		dataSet[indexMajor].counter[idNumber%BASE_COUNT] += 1;
	}

	/**
	 * One block of 10000 occurrence counters, one per slot. process7 treats any value above zero
	 * as present.
	 */
	private class	DataSet
	{
		short[]	counter	=	new short[BASE_COUNT];
	}
}
