/*
 * Checks the selected loaded shapefiles for attribute values whose byte length exceeds a per-field
 * limit read from a CSV file. actionPerformed collects the loaded data, lets the user pick files
 * and the CSV in a reusable dialog, reads the limits through getDefLength and then hands off to
 * spawn. The worker thread shows a progress monitor and runs checkAndReport, checkEachData,
 * checkData and checkRecord in turn. Each over-limit value is counted in consecutive and added to
 * a CheckInfo with the record's first alive element and its reference point. A cancel stops the
 * loop between files and keeps the results from being published.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * SHPデータ全体のバイト数チェック
 */

public class SHPByteLengthCheckAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "属性値のバイト数チェック" ;

	private AppMediator appMediator ;
	private SHPByteLengthCheckDialog shpByteLengthCheckDialog ;
	/**
	 * Count of over-limit values in the file being checked; checkData resets it per file, so the
	 * entry numbers given to addInfo restart at 1 for each file.
	 */
	private int consecutive ;

	/**
	 * コンストラクタ
	 * @param appMediator  AppMediator
	 */
	public SHPByteLengthCheckAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...") ;
		this.appMediator = appMediator ;
	}

	/**
	 * アクションイベント
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize() ;

		SHPData[] shpDataArray = appMediator.getShpDataArray() ;
		// Only null is rejected here; an empty array reaches the dialog with no file names.
		if (shpDataArray == null)
		{
			OkHelpDialog.showDialog(MENU_NAME, "シェープデータがありません", "SHPByteLengthCheckDialog", appMediator.getLandFrame()) ;
			return ;
		}
		String[] fileNames = new String[shpDataArray.length] ;
		for (int i = 0; i < shpDataArray.length; ++i)
		{
			fileNames[i] = shpDataArray[i].getFileName() ;
		}

		LandFrame landFrame = appMediator.getLandFrame() ;

		// The dialog is built once and reused; later runs only reinitialize it so its list matches
		// the currently loaded data.
		if (shpByteLengthCheckDialog == null)
		{
			shpByteLengthCheckDialog = new SHPByteLengthCheckDialog(MENU_NAME, appMediator) ;
			shpByteLengthCheckDialog.initialize(fileNames) ;
			shpByteLengthCheckDialog.pack() ;
			shpByteLengthCheckDialog.setLocationToCenter(landFrame) ;
		}
		else
		{
			shpByteLengthCheckDialog.initialize(fileNames) ;
		}
		shpByteLengthCheckDialog.setVisible(true) ;
		if (! shpByteLengthCheckDialog.isOK()) return ;

		// Indices are positions in fileNames, which was filled in the same order as shpDataArray,
		// so they map straight back to the data.
		int[] targetIndex = shpByteLengthCheckDialog.getTargetIndex() ;
		if (targetIndex == null || targetIndex.length == 0)
		{
			appMediator.showWarningDialog(MENU_NAME, "シェープファイルが選択されていません") ;
			return ;
		}
		SHPData[] shpData = new SHPData[targetIndex.length] ;
		for (int i = 0; i < targetIndex.length; ++i)
		{
			shpData[i] = shpDataArray[targetIndex[i]] ;
		}


		// Limits are read on the event thread before any work starts; a missing, unreadable or
		// empty CSV ends the action here.
		int[] defLength = getDefLength() ;
		if (defLength == null) return ;

		appMediator.messageToStatusbar(null) ;
		appMediator.popReportPanel() ;
		spawn(shpData, defLength) ;
	}

	/**
	 * 別スレッドで実行
	 * @param shpData  SHPData[]
	 * @param defLength  int[]
	 */
	private void spawn(final SHPData[] shpData, final int[] defLength)
	{
		Runnable task = new Runnable()
		{
			public void run()
			{
				runWithMonitor(shpData, defLength) ;
			}
		} ;
		// A plain thread keeps the event thread free while the check runs; all reporting happens
		// from this worker.
		new Thread(task).start() ;
	}

	/**
	 * 別スレッドで実行本体
	 * @param shpData  SHPData[]
	 * @param defLength  int[]
	 */
	private void runWithMonitor(SHPData[] shpData, int[] defLength)
	{
		LandFrame landFrame = appMediator.getLandFrame() ;
		// The old cursor is kept so the finally block can restore it on every exit path.
		Cursor cursor = landFrame.getCursor() ;
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)) ;
		try
		{
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame()) ;
			checkAndReport(shpData, defLength) ;
			return ;
		}
		catch (OutOfMemoryError t)
		{
			// Memory is requested back before reporting, since the report calls themselves
			// allocate.
			System.gc() ;
			LandReport lr = appMediator.getLandReport() ;
			lr.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした") ;
			lr.report(Reportable.SEPARATOR, null) ;
			appMediator.showWarningDialog("メモリ不足で処理を中断しました") ;
			return ;
		}
		finally
		{
			landFrame.setCursor(cursor) ;
			// Set in finally so it is true after a normal finish, a cancel or an out-of-memory
			// abort alike.
			measureProcessDone = true ;
		}
	}

	/**
	 * バイト数ちぇっく
	 * @param shpData  SHPData[]
	 * @param defLength  int[]
	 */
	private void checkAndReport(SHPData[] shpData, int[] defLength)
	{
		Performance perform = new Performance() ;

		LandReport lr = appMediator.getLandReport() ;
		lr.report(Reportable.REPORT, MENU_NAME + "開始...") ;
		appMediator.messageToStatusbar(MENU_NAME + "開始...") ;

		CheckInfo c1 = new CheckInfo(100) ;
		checkEachData(shpData, defLength, c1) ;
		if (measureCanceled)
		{
			lr.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		perform.report(lr) ;
		lr.report(Reportable.REPORT, MENU_NAME + "終了") ;
		lr.report(Reportable.SEPARATOR, perform.getMemoryInformation(true)) ;
		appMediator.messageToStatusbar(MENU_NAME + "終了") ;

		// Results replace the checked lists only for a completed run; the list panel opens only
		// when something was found.
		if (! measureCanceled)
		{
			appMediator.setCheckInfoChecked2(null) ;
			appMediator.setCheckInfoChecked1(c1, MENU_NAME) ;
			if (c1.size() > 0) appMediator.popCoordListPanelChecked1() ;
		}
		appMediator.showReportLastRow() ;
	}

	/**
	 * 各データをチェック
	 * @param shpData  SHPData[]
     * @param defLength  int[]
	 * @param c1  CheckInfo
	 */
	private void checkEachData(SHPData[] shpData, int[] defLength, CheckInfo c1)
	{
		for (int i = 0; i < shpData.length; ++i)
		{
			checkData(shpData[i], defLength, c1) ;
			if (measureCanceled) break ;
		}
	}

	/**
	 * 各データをチェック
     * @param shpData  SHPData
	 * @param defLength  int[]
	 * @param c1  CheckInfo
	 */
	private void checkData(SHPData shpData, int[] defLength, CheckInfo c1)
	{
		LandReport lr = appMediator.getLandReport() ;
		// Only alive records are checked; when there are none, no count line is reported for the
		// file.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive() ;
		if (shpRecord == null) return ;

		String[] fieldNames = shpData.getDbfData().getFieldNames() ;

		// Counter reset before each file so the reported total covers this file alone.
		this.consecutive = 0 ;
		for (int i = 0; i < shpRecord.length; ++i)
		{
			checkRecord(shpRecord[i], defLength, fieldNames, c1) ;
		}
		String s = "バイト数が最大値を超えた属性値の数=" + consecutive ;
		lr.report(Reportable.REPORT, shpData.getFileName() + " " + s) ;
	}

	/**
	 * レコードをチェック
	 * @param shpRecord  SHPRecord
	 * @param defLength  int[]
	 * @param fieldNames  String[]
	 * @param c1  CheckInfo
	 */
	private void checkRecord(SHPRecord shpRecord, int[] defLength, String[] fieldNames, CheckInfo c1)
	{
		String attr ;
		byte[] b ;
		// Fields and limits are matched by position up to the shorter list: with 5 fields and 3
		// limits only fields 0 to 2 are checked, and extra limits are ignored.
		int m = fieldNames.length < defLength.length ? fieldNames.length : defLength.length ;
		for (int j = 0; j < m; ++j)
		{
			attr = shpRecord.getAttributeString(j) ;
			if (attr == null || attr.length() == 0) continue ;
			// Leading and trailing spaces are not counted; a value that is empty after trimming is
			// skipped.
			attr =  StringUtil.removeLastSpace(StringUtil.removeFirstSpace(attr)) ;
			if (attr == null || attr.length() == 0) continue ;
			// getBytes() without a charset uses the JVM default encoding, so the byte count of
			// non-ASCII text depends on that setting.
			b = attr.getBytes() ;
			// Strictly greater: with a limit of 10, a 10-byte value passes and an 11-byte value is
			// recorded.
			if (b.length > defLength[j])
			{

				SHPElem shpElem = shpRecord.getFirstAliveElem() ;
				Point3d referPoint = shpElem.getReferPoint() ;

				++consecutive ;
				c1.addInfo(consecutive,
					shpRecord.getFileName() + " " + "属性名" + "=[" + fieldNames[j] + "] " +
					"属性値" + "=[" + attr + "] " +
					"属性値のバイト数" + "=" + b.length + " " +
					"指定バイト数" + "=" + defLength[j],
					shpElem, referPoint) ;
			}
		}
	}


	/**
	 * 定義数CSV取得
	 * @return int[]
	 */
	private int[] getDefLength()
	{
		LandReport lr = appMediator.getLandReport() ;
		String defCsv = shpByteLengthCheckDialog.getDefCsv() ;
		if (defCsv == null || defCsv.length() == 0)
		{
			appMediator.showWarningDialog(MENU_NAME, "バイト数指定CSVファイルが指定されていません") ;
			return null ;
		}
		File defCsvFile = new File(defCsv) ;
		if (! defCsvFile.exists())
		{
			lr.report(Reportable.WARNING, defCsv + "がありません") ;
			return null ;
		}
		CSVData csvData = new CSVData() ;
		if (! csvData.readCsvFile(defCsvFile.getAbsolutePath(), defCsvFile.getName(), lr)) return null ;

		int csvRows = csvData.getRowCount() ;
		int csvCols ;
		ArrayList<DataSet> a = new ArrayList<DataSet>(csvRows) ;
		DataSet dataSet ;
		String s ;
		String comment ;
		int v ;
		// Row 0 is a header; data starts at row 1.
		for (int i = 1 ; i < csvRows ; ++i) // 一行目を読み飛ばす
		{
			csvCols = csvData.getColumnCount(i) ;
			// Rows with no columns, an empty first cell or a non-integer first cell are dropped,
			// so limits are packed in the order of valid rows: rows 20, x, 10 give {20, 10}, and
			// the second field gets 10.
			if (csvCols < 1) continue ;

			s = csvData.getString(i, 0) ;
			if (s == null || s.length() <= 0) continue ;
			if (! StringUtil.isIntegerNumber(s)) continue ;

			v = StringUtil.parseInt(s) ;

			comment = null ;
			// An optional second column is kept only to label the limit in the report.
			if (csvCols  >= 2) comment = csvData.getString(i, 1) ;
			a.add(new DataSet(v, comment)) ;
		}
		int m = a.size() ;
		if (m == 0)
		{
			lr.report(Reportable.WARNING, defCsv + "にはデータがありません") ;
			return null ;
		}
		lr.report(Reportable.REPORT, defCsv + "でのバイト数指定") ;
		// Each limit is reported with its 1-based field position and any comment.
		int[] defLength = new int[m] ;
		for (int i = 0; i < defLength.length; ++i)
		{
			dataSet = a.get(i) ;
			defLength[i] = dataSet.value;
			lr.report(Reportable.REPORT, " (" + (i + 1) + ") " +
						defLength[i] + (dataSet.comment != null ? " : " + dataSet.comment : "")) ;
		}
		return defLength ;
	}

	/**
	 * データセット
     */
	private class DataSet
	{
		int value ;
		String comment ;
		DataSet(int value, String comment)
		{
			this.value = value ;
			this.comment = comment ;
		}
	}
}
