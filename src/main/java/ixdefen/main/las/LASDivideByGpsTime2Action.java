/*
 * Scans LAS point files and summarises them per Point Source ID, keeping the earliest GPS time,
 * the latest GPS time and the point count for each ID, then writes the results as CSV tables.
 * Settings come from a dialog that processDialog shows, or that processDialogForBatch fills from a
 * command file. Processing then runs process00 to process04: the input folder or file is resolved,
 * and each file goes to a LASReader that has this object as its point callback. For every point,
 * processLasPoint updates two maps: dataSetsOne, rebuilt for each file, feeds an optional per-file
 * CSV, and dataSetsAll, kept across the whole run, feeds one summary CSV.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASGpsTimeUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASDivideByGpsTime2Action extends WelraTroAction implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_1 = "様式6 UAVレーザ計測記録簿";
	public static final String MENU_NAME_2 = "様式6 UAVレーザ計測記録簿(Point Source ID)";

	/**
	 * Created on the first dialog or batch call and reused after that; process03 and the save
	 * methods read their paths and options from it, so one of those two calls must run first.
	 */
	private LASDivideByGpsTime2Dialog lasDivideByGpsTime2Dialog;

	public LASDivideByGpsTime2Action(final String menuName, final boolean su, final AppMediator appMediator)
	{
		super(menuName, su, appMediator);
	}

	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; // OK
		}
	}

	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if (!hasLicense) {
			// Declining the confirmation ends the action before any dialog is built; batch mode
			// skips this prompt.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		final String thisToolName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (lasDivideByGpsTime2Dialog == null) {
			lasDivideByGpsTime2Dialog = new LASDivideByGpsTime2Dialog(menuName, thisToolName, null, appMediator);
			lasDivideByGpsTime2Dialog.initialize();
			lasDivideByGpsTime2Dialog.pack();
			lasDivideByGpsTime2Dialog.setLocationToCenter(landFrame);
		} else {
			lasDivideByGpsTime2Dialog.initialize();
		}
		lasDivideByGpsTime2Dialog.setVisible(true);
		// Only an OK close lets the caller go on to processing; a cancelled dialog returns false.
		if (lasDivideByGpsTime2Dialog.isOK()) {
			return true;
		} else {
			return false; // キャンセル
		}
	}

	public void processDialogForBatch(final File commandFile, final Reportable appReport)
	{
		processCheckLicense();

		final String thisToolName = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		if (lasDivideByGpsTime2Dialog == null) {
			lasDivideByGpsTime2Dialog = new LASDivideByGpsTime2Dialog(menuName, thisToolName, commandFile, appMediator);
			lasDivideByGpsTime2Dialog.initialize();
			lasDivideByGpsTime2Dialog.pack();
			lasDivideByGpsTime2Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the command file is loaded through updateIni before initialize. On first
			// creation it goes through the constructor instead.
			lasDivideByGpsTime2Dialog.updateIni(true, commandFile);
			lasDivideByGpsTime2Dialog.initialize();
		}
	}

	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo checkInfoAnother, final Rect3d ch)
	{
		// Returns true whether the work finished, was cancelled or stopped on a warning.
		process01(checkInfo, checkInfoAnother, ch);
		return true;
	}

	public void process01(final CheckInfo checkInfo, final CheckInfo checkInfoAnother, final Rect3d ch)
	{
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		try {

			process02(checkInfo, checkInfoAnother, ch);

		} finally {
			dataSetsAll = null;
			dataSetsOne = null;
		}
	}

	public void process02(final CheckInfo checkInfo, final CheckInfo checkInfoAnother, final Rect3d ch)
	{
		// Keyed by the decimal string of the Point Source ID. It lives across every file in the
		// run, so the same ID in several files merges into one row.
		dataSetsAll = new HashMap(); // 全ファイル
		try {
			process03(checkInfo, checkInfoAnother, ch);
			if (measureCanceled) {
				return;
			}

			// No summary file is written when no point was read, or after a cancellation, which
			// returns above.
			if (!dataSetsAll.isEmpty()) {
				final Object[] valuesObjects = dataSetsAll.values().toArray();
				final DataSet[] dataSets = new DataSet[valuesObjects.length];
				System.arraycopy(valuesObjects, 0, dataSets, 0, valuesObjects.length);
				// Sorting uses DataSet.compareTo, so rows come out in ascending Point Source ID
				// order.
				Arrays.sort(dataSets);
				processSaveCsvAll(dataSets);
			}

		} finally {
			dataSetsAll = null;
		}
	}

	private HashMap dataSetsAll;
	private HashMap dataSetsOne;

	public void process03(final CheckInfo checkInfo, final CheckInfo checkInfoAnother, final Rect3d ch)
	{

		// 出力ファイル・フィルダの準備
		File oneOutputFolder = null;
		final String saveCsvOne = lasDivideByGpsTime2Dialog.getSaveCsvOne();
		// A blank path or a folder that does not exist leaves oneOutputFolder null. Per-file CSVs
		// are then skipped, but points still count toward the summary.
		if (saveCsvOne != null && saveCsvOne.length() > 0) {
			oneOutputFolder = new File(saveCsvOne);
			if (!oneOutputFolder.exists()) {
				landReport.report(Reportable.WARNING, oneOutputFolder.getAbsolutePath() + " 出力フォルダがありません");
				oneOutputFolder = null;
			}
		}

		// A false result selects folder mode, where every LAS file listed in the folder is
		// processed. A true result processes the single file named by getOpenLas.
		if (!lasDivideByGpsTime2Dialog.isFileOrFolderFile()) {

			final String openLas = lasDivideByGpsTime2Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			final File inputFolder = new File(openLas);

			if (!inputFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]がありません");
				return;
			}
			if (!inputFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]はフォルダではありません");
				return;
			}
			final File[] lasFiles = LASFileUtil.listupLasFiles(inputFolder, landReport);
			if (lasFiles == null || lasFiles.length == 0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

			measureCountAll = lasFiles.length;
			for (int i = 0; i < lasFiles.length; i++) {
				measureCountCurrent = i;
				// Shows the 1-based position, e.g. the second of five files gives "2 / 5 b.las".
				measureString0 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName();
				process04(lasFiles[i], oneOutputFolder, checkInfo);
				System.gc();
				// Cancellation is checked only between files, so a file that has started is read
				// to its end.
				if (measureCanceled) {
					return;
				}
			}
			return;

		} else {

			final String openLas = lasDivideByGpsTime2Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			final File inputFile = new File(openLas);

			if (!inputFile.exists()) {
				landReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "がありません");
				return;
			}
			process04(inputFile, oneOutputFolder, checkInfo);
		}
	}

	private void process04(final File inputFile, final File oneOutputFolder, final CheckInfo checkInfo)
	{
		// Must be non-null while the reader runs, because processLasPoint writes into it for every
		// point.
		dataSetsOne = new HashMap(); // 1ファイル
		try {

			final LASReader lasReader = new LASReader();
			lasReader.setLasPointProcessable(this);
			final LandFrame landFrame = appMediator.getLandFrame();
			final boolean readOK = lasReader.readLasFile(inputFile, null, landReport, false, landFrame);
			// A failed read is only logged. Any points read before the failure still reach both
			// tables.
			if (!readOK) {
				ErrorLog.println("LASDivideByGpsTime2Action::process30 fail readLasFile");
			}
			if (measureCanceled) {
				return;
			}

			if (!dataSetsOne.isEmpty()) {
				final Object[] valuesObjects = dataSetsOne.values().toArray();
				final DataSet[] dataSets = new DataSet[valuesObjects.length];
				System.arraycopy(valuesObjects, 0, dataSets, 0, valuesObjects.length);
				Arrays.sort(dataSets);
				if (oneOutputFolder != null) {
					final String body = StringUtil.getBodyName(inputFile.getName());
					// Named from the input file's body name plus .csv, so files with the same body
					// in one folder overwrite each other's output.
					final File saveCsv = new File(oneOutputFolder, body + ".csv");
					processSaveCsvOne(dataSets, saveCsv);
				}
			}

		} finally {
			dataSetsOne = null;
		}
	}

	private void processSaveCsvAll(final DataSet[] dataSets)
	{
		String saveCsv = lasDivideByGpsTime2Dialog.getSaveCsvAll();
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		// For example, "summary" becomes "summary.csv".
		if (!StringUtil.isSameExtension(saveCsv, "csv")) {
			saveCsv += ".csv";
		}
		final File outputFile = new File(saveCsv);
		boolean saved = false;
		try {
			try (final FileOutputStream outputStream = new FileOutputStream(outputFile);
					final BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream);
					final PrintStream printStream = new PrintStream(bufferedStream);) {
				printStream.println("コース,開始時間,終了時間,ポイント数");
				for (int i = 0; i < dataSets.length; i++) {
					final int pCode = dataSets[i].pointSourceID;
					final double gpsTimeMin = dataSets[i].gpsTimeMin;
					final double gpsTimeMax = dataSets[i].gpsTimeMax;
					final int countPoint = dataSets[i].getCountPoint();
					// Times use the hour-minute-second form, while the per-file CSV uses the week
					// form.
					printStream.println(pCode + "," + //
							LASGpsTimeUtil.getString_hour_minute_second(gpsTimeMin) + "," + //
							LASGpsTimeUtil.getString_hour_minute_second(gpsTimeMax) + "," + //
							countPoint);
				}
				printStream.close();
				landReport.reportSave(outputFile, "コース数=" + Fmt.insertComma(dataSets.length));
				saved = true;

			} catch (final FileNotFoundException e1) {
				landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "を保存のため開くことができません");
			}
		} catch (final IOException e2) {
			landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
		if (saved) {
			// Excel opens the file only when writing finished without an exception.
			if (lasDivideByGpsTime2Dialog.isOpenCsvByExcel()) {
				FileFileUtil.openCsvByExel(outputFile);
			}
		}
	}

	private void processSaveCsvOne(final DataSet[] dataSets, final File outputFile)
	{
		try {
			try (final FileOutputStream outputStream = new FileOutputStream(outputFile);
					final BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream);
					final PrintStream printStream = new PrintStream(bufferedStream);) {
				printStream.println("コース,開始時間,終了時間,ポイント数");
				for (int i = 0; i < dataSets.length; i++) {
					final int pCode = dataSets[i].pointSourceID;
					final double gpsTimeMin = dataSets[i].gpsTimeMin;
					final double gpsTimeMax = dataSets[i].gpsTimeMax;
					final int countPoint = dataSets[i].getCountPoint();
					printStream.println(pCode + "," + //
							LASGpsTimeUtil.getString_week_hour_minute_second(gpsTimeMin) + "," + //
							LASGpsTimeUtil.getString_week_hour_minute_second(gpsTimeMax) + "," + //
							countPoint);
				}
				printStream.close();
				landReport.reportSave(outputFile, "コース数=" + Fmt.insertComma(dataSets.length));

			} catch (final FileNotFoundException e1) {
				landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "を保存のため開くことができません");
			}
		} catch (final IOException e2) {
			landReport.report(Reportable.WARNING, outputFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	// Point Source IDごとにGPS時刻の範囲と点数を集計する
	@Override
	public void processLasPoint(final LASPoint lasPoint)
	{
		// Requires both maps to be set, which holds only during a read started by process04.
		final int pSrcID = lasPoint.getPointSourceID();
		final double gpsTime = lasPoint.getGPSTimes();
		final String key = Integer.toString(pSrcID);

		{
			// For example, points with ID 3 at times 100 and 90, then ID 5 at 120, give ID 3 with
			// min 90, max 100 and count 2, and ID 5 with min 120, max 120 and count 1.
			final DataSet dataSet = (DataSet)dataSetsAll.get(key);
			if (dataSet != null) {
				dataSet.updateGpsTime(gpsTime);
			} else {
				final DataSet newDS = new DataSet(pSrcID, gpsTime);
				dataSetsAll.put(key, newDS);
			}
		}
		{
			final DataSet dataSet = (DataSet)dataSetsOne.get(key);
			if (dataSet != null) {
				dataSet.updateGpsTime(gpsTime);
			} else {
				final DataSet newDS = new DataSet(pSrcID, gpsTime);
				dataSetsOne.put(key, newDS);
			}
		}
	}

	private class DataSet implements Comparable
	{
		/**
		 * One output row: the ID plus the running time range and point count built from the points
		 * seen so far.
		 */
		final int pointSourceID;
		double gpsTimeMin;
		double gpsTimeMax;
		private int countPoint;

		DataSet(final int pSrcID, final double gpsTime)
		{
			pointSourceID = pSrcID;
			gpsTimeMin = gpsTime;
			gpsTimeMax = gpsTime;
			// Starts at 1 because the constructor is called with the group's first point.
			countPoint = 1;
		}

		void updateGpsTime(final double gpsTime)
		{
			if (gpsTime < gpsTimeMin) {
				gpsTimeMin = gpsTime;
			}
			if (gpsTime > gpsTimeMax) {
				gpsTimeMax = gpsTime;
			}
			countPoint++;
		}

		int getCountPoint()
		{
			return countPoint;
		}

		@Override
		public int compareTo(final Object o)
		{
			final DataSet other = (DataSet)o;
			// Orders by ID, ascending; DataSet objects with equal IDs compare as 0.
			return (pointSourceID - other.pointSourceID);
		}
	}
}
