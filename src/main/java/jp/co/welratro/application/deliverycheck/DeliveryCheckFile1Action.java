/*
 * Checks a set of delivered survey files against the sheet codes in an index-map shapefile chosen
 * in a dialog, and writes each result to the frame's report and, if a save path was given, to a
 * CSV file. actionPerformed shows the dialog and, on OK, starts a worker thread that goes
 * process00, process01, process02, process03. process03 then runs the image, world-file,
 * shapefile, PDF, capture-date CSV, terrain-model text, breakline and mosaic-line checks in a
 * fixed order. Every check reads its folder or file paths from the shared dialog field and shares
 * one PrintStream, which is null when no CSV is wanted. Long loops update the inherited measure
 * fields, which the MonitorMulti started on the worker thread is given through this.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tfw.TFWFileUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * デリバリーチェックメニューのイベント処理
 */
class DeliveryCheckFile1Action extends MeasurableAction
{
	private static final long serialVersionUID = 1L;
	//--------------------------------------------------------------------------------
	public static final String MENU_NAME = "ファイルの有無・形式の検査";
	private static final String FIELD_NAME_PDATE = "PDATE";
	/**
	 * Class-level status strings; process10Tif declares int locals with the same names, which
	 * shadow these inside that method.
	 */
	private static final String STATUS_OK = "";
	private static final String STATUS_NG = "エラー";
	private static final int MAP_LEVEL_2500 = 2500;
	/**
	 * The frame is used both for plain report and warinig calls and as the owner of dialogs and
	 * shapefile readers.
	 */
	private DeliveryCheckFrame deliveryCheckFrame;
	/**
	 * Holds the same frame object as deliveryCheckFrame, seen through its Reportable interface;
	 * most messages go out through this reference.
	 */
	private Reportable reportable;
	//--------------------------------------------------------------------------------
	private DeliveryCheckFile1Dialog deliveryCheckFile1Dialog;
	//--------------------------------------------------------------------------------

	/**
	 * コンストラクタ
	 */
	DeliveryCheckFile1Action(DeliveryCheckFrame DeliveryCheckFrame)
	{
		// The menu label ends with an ellipsis because selecting it opens a dialog; MENU_NAME
		// without the ellipsis is used as the dialog and monitor title.
		super("ファイルの有無・形式の検査...");
		this.deliveryCheckFrame = DeliveryCheckFrame;
		reportable = DeliveryCheckFrame;
	}
	//--------------------------------------------------------------------------------

	/**
	 * メニューが選択された時の処理
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Resets the inherited progress state before a new run, so a monitor from a previous run
		// does not see stale counts.
		super.measureInitialize();
		//----------
		if(deliveryCheckFile1Dialog == null)
		{
			// First use: build, initialize, pack and center the dialog once over the frame.
			deliveryCheckFile1Dialog = new DeliveryCheckFile1Dialog(MENU_NAME, deliveryCheckFrame);
			deliveryCheckFile1Dialog.initialize();
			deliveryCheckFile1Dialog.pack();
			deliveryCheckFile1Dialog.setLocationToCenter(deliveryCheckFrame);
		}
		else
		{
			// Later uses skip construction and layout and only re-run initialize on the existing
			// dialog.
			deliveryCheckFile1Dialog.initialize();
		}
		deliveryCheckFile1Dialog.setVisible(true);
		// isOK is read as soon as setVisible returns; the checks start only when the dialog
		// reports OK, and cancelling returns without side effects.
		if(deliveryCheckFile1Dialog.isOK()==false)
		{
			return;
		}
		// The checks read many files, so they run on a new thread rather than on the thread that
		// delivered the ActionEvent.
		spawn();
	}
	//--------------------------------------------------------------------------------

	/**
	 * 別スレッドの生成
	 */
	private void spawn()
	{
		Runnable run = new Runnable()
		{
			public void run()
			{
				process00();
			}
		};
		Thread thread = new Thread(run);
		thread.start();
	}
	//--------------------------------------------------------------------------------

	/**
	 * 別スレッド
	 */
	private void process00()
	{
		try
		{
			// The monitor is handed this action, whose measure fields the loops below update, and
			// is spawned before process01 so it is running while the checks proceed.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(deliveryCheckFrame);
			process01();
		}
		catch(OutOfMemoryError e)
		{
			// OutOfMemoryError is caught so the run ends with a message in the frame instead of
			// the worker thread dying silently; the gc call asks for the abandoned data to be
			// reclaimed.
			e.printStackTrace();
			System.gc();
			deliveryCheckFrame.warinig("メモリ不足で処理を中断しました");
		}
		finally
		{
			// Set in finally so the monitor is told the run is over whether process01 returns
			// normally or stops on the memory error.
			measureProcessDone = true;
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 本処理の開始
	 */
	private void process01()
	{
		Performance performance = new Performance();
		// An empty line first separates this run's output from earlier text in the report.
		deliveryCheckFrame.report("");
		deliveryCheckFrame.report(MENU_NAME+" 開始");
		//----------
		process02();
		deliveryCheckFrame.report(MENU_NAME+" 終了");
	}
	//--------------------------------------------------------------------------------

	/**
	 * CSVファイル出力の処理
	 */
	private void process02()
	{
		final String SAVE_CSV_EXTENSION = "csv";
		//----------
		String saveCsv;
		File file;
		PrintStream printStream;
		//----------
		saveCsv = deliveryCheckFile1Dialog.getSaveCsv();
		// No save path means the checks still run, but with a null stream, so each helper writes
		// only to the report.
		if((saveCsv == null)||(saveCsv.length() == 0))
		{
			process03(null);
			return;
		}
		//----------
		saveCsv = StringUtil.appendExtension(saveCsv, SAVE_CSV_EXTENSION, true);
		file = new File(saveCsv);
		//----------
		try
		{
			// Opening the stream is the only step in the try that throws FileNotFoundException; if
			// it fails, no check runs and only the warning is shown.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			printStream = new PrintStream(bufferedOutputStream);
			//----------
			process03(printStream);
			//----------
			printStream.close();
			// The separator and the saved-path line are reported only after the stream has been
			// closed, so by then the file holds all buffered output.
			reportable.report(Reportable.SEPARATOR, null);
			reportable.report(Reportable.REPORT, file.getAbsolutePath()+"を保存しました");
		}
		catch(FileNotFoundException e)
		{
			deliveryCheckFrame.warinig(file.getAbsolutePath()+"を開くことができません");
			return;
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 本処理の開始
	 */
	private void process03(PrintStream printStream)
	{
		SHPData shpDataOpenShp000;
		SHPRecord[] shpRecord;
		String fullName;
		File fileOpenShp000;
		String fieldNameSheet;
		int iRecord;
		//----------
		fullName = deliveryCheckFile1Dialog.getOpenShp000();
		// The index-map shapefile is required: every early return below ends the whole run,
		// because all later checks need its sheet codes.
		fileOpenShp000 = new File(fullName);
		if(fileOpenShp000.exists() == false)
		{
			deliveryCheckFrame.report(Reportable.WARNING, "索引図のシェープファイル「"+fileOpenShp000.getAbsolutePath()+"がありません");
			return;
		}
		//----------
		SHPReader shpReader = new SHPReader();
		// Reads the index map with the frame as both report target and owner; a cancel in the
		// reader is checked before the null result so the two cases get different messages.
		shpDataOpenShp000 = shpReader.readShpFile(fileOpenShp000.getAbsolutePath(), fileOpenShp000.getName(), null, null, deliveryCheckFrame, false, deliveryCheckFrame);
		if(shpReader.isCanceled())
		{
			deliveryCheckFrame.report(Reportable.WARNING, "索引図のシェープファイル「"+fileOpenShp000.getAbsolutePath()+"のリードがキャンセルされました");
			return;
		}
		if(shpDataOpenShp000 == null)
		{
			deliveryCheckFrame.report(Reportable.WARNING, "索引図のシェープファイル「"+fileOpenShp000.getAbsolutePath()+"が開けません");
			return;
		}
		// The dialog names the attribute holding each sheet's code, and it must exist in the index
		// map's table.
		fieldNameSheet = deliveryCheckFile1Dialog.getFieldNameSheet();
		if(shpDataOpenShp000.hasFieldName(fieldNameSheet) == false)
		{
			deliveryCheckFrame.report(Reportable.WARNING, "索引図のシェープファイル「"+fileOpenShp000.getAbsolutePath()+"にフィールド「"+fieldNameSheet+"」がありません");
			return;
		}
		// Only live records are used, so records flagged as deleted contribute no sheet code.
		shpRecord = shpDataOpenShp000.getRecordArrayAlive();
		if((shpRecord == null)||(shpRecord.length == 0))
		{
			deliveryCheckFrame.report(Reportable.WARNING, "索引図のシェープファイル「"+fileOpenShp000.getAbsolutePath()+"にレコードがありません");
			return;
		}
		// One code per record, in record order; two records with the same code both stay in the
		// array.
		String[] sheetCode = new String[shpRecord.length];
		for(iRecord=0;iRecord<shpRecord.length;iRecord++)
		{
			sheetCode[iRecord] = shpRecord[iRecord].getAttributeString(fieldNameSheet);
		}
		// Sorted so both the report and the CSV list the codes in ascending string order.
		Arrays.sort(sheetCode);
		deliveryCheckFrame.report(Reportable.REPORT, "索引図のシェープファイルでの図郭名　図郭数="+sheetCode.length);
		for(iRecord=0;iRecord<sheetCode.length;iRecord++)
		{
			deliveryCheckFrame.report(Reportable.REPORT, " "+sheetCode[iRecord]);
		}
		if(printStream != null)
		{
			printStream.println("索引図のシェープファイルでの図郭名　図郭数="+sheetCode.length);
			for(iRecord=0;iRecord<sheetCode.length;iRecord++)
			{
				// The leading comma puts each code in the second CSV column, under the count line
				// in the first.
				printStream.println(","+sheetCode[iRecord]);
			}
		}
		//----------
		process10Tif(sheetCode, printStream);
		// Each check below reads its own dialog path and returns early if that path is empty or
		// missing, so a skipped or failed check does not stop the ones after it.
		process20Shp(printStream);
		process140Pdf(printStream);
		process150Csv(sheetCode, printStream);
		process160Pdf(printStream);
		process231Txt0(sheetCode, printStream);
		process232Shp(printStream);
		process233Shp0(shpDataOpenShp000, printStream);
	}
	//--------------------------------------------------------------------------------

	/**
	 * TIFファイルの検査
	 */
	private void process10Tif(String[] sheetCode, PrintStream printStream)
	{
		// Local int flags for the match loops; they shadow the class-level String constants of the
		// same names.
		final int STATUS_OK = 1;
		final int STATUS_NG = 0;
		//----------
		String folderPath;
		File folderTif;
		File[] fileTif;
		int iSheet;
		int iTif;
		String code;
		int iStatus;
		String messageTitle;
		//----------
		folderPath = deliveryCheckFile1Dialog.getOpenTif110();
		folderTif = new File(folderPath);
		if(folderTif.exists() == false)
		{
			reportable.report(Reportable.WARNING, "TIFファイルのフォルダ「"+folderTif.getAbsolutePath()+"がありません");
			return;
		}
		//----------
		fileTif = TIFFileUtil.listupTifFiles(folderTif, null);
		if((fileTif != null) && (fileTif.length > 0))
		{
			messageTitle = "tif";
		}
		else
		{
			fileTif = JPGFileUtil.listupJpgFiles(folderTif, null);
			if(fileTif==null || fileTif.length<=0)
			{
				reportable.report(Reportable.WARNING, "tif,jpgファイルのフォルダ「"+folderTif.getAbsolutePath()+"にtif,jpgがありません");
				return;
			}
			messageTitle = "jpg";
		}
		//----------
		int countNG = 0;
		// First direction: each sheet code must match the base name of at least one image, for
		// example code "AB01" matches "AB01.tif".
		for(iSheet=0;iSheet<sheetCode.length;iSheet++)
		{
			iStatus = STATUS_NG;
			for(iTif=0;iTif<fileTif.length;iTif++)
			{
				// The match is an exact, case-sensitive string comparison of the file name without
				// its extension.
				code = StringUtil.getBodyName(fileTif[iTif].getName());
				if(code.compareTo(sheetCode[iSheet])==0)
				{
					iStatus = STATUS_OK;
					break;
				}
			}
			if(iStatus == STATUS_NG)
			{
				countNG++;
				String message = "×索引図のシェープファイルでの図郭名「"+sheetCode[iSheet]+"」に対応する"+messageTitle+"ファイルがありません";
				reportable.report(Reportable.WARNING, message);
				if(printStream != null)
				{
					printStream.println(message);
				}
			}
		}
		//----------
		if(countNG == 0)
		{
			String message = "○索引図のシェープファイルでの図郭名に対応する"+messageTitle+"ファイルは全てあります";
			reportable.report(Reportable.GOODNEWS, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		else
		{
			String message = "×索引図のシェープファイルでの図郭名に対応する"+messageTitle+"ファイルが"+countNG+"個ありません";
			reportable.report(Reportable.WARNING, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		//----------
		countNG = 0;
		// Second direction: each image's base name must appear among the sheet codes, which finds
		// extra images that no index-map sheet covers.
		for(iTif=0;iTif<fileTif.length;iTif++)
		{
			code = StringUtil.getBodyName(fileTif[iTif].getName());
			iStatus = STATUS_NG;
			for(iSheet=0;iSheet<sheetCode.length;iSheet++)
			{
				if(code.compareTo(sheetCode[iSheet])==0)
				{
					iStatus = STATUS_OK;
					break;
				}
			}
			if(iStatus == STATUS_NG)
			{
				countNG++;
				String message = "×"+fileTif[iTif].getName()+"の図郭名が索引図のシェープファイルにありません";
				reportable.report(Reportable.WARNING, message);
				if(printStream != null)
				{
					printStream.println(message);
				}
			}
		}
		//----------
		if(countNG == 0)
		{
			reportGoodNews(messageTitle+"ファイルは全て索引図のシェープファイルにあります", printStream);
		}
		else
		{
			reportWarning(messageTitle+"ファイルが"+countNG+"個、索引図のシェープファイルにありません", printStream);
		}
		//----------
		int imageSizeWidth = deliveryCheckFile1Dialog.getImageSizeW();
		int imageSizeHeight = deliveryCheckFile1Dialog.getImageSizeH();
		CounterString counterString = new CounterString();
		int count = fileTif.length;
		//----------
		String title;
		title = "オルソ画像ファイルのピクセルサイズ";
		// Progress shown by the monitor: a title, a total, the current index and a per-file line
		// such as "3 / 40 AB03.tif".
		measureString0 = title;
		measureCountAll = count;
		for(iTif=0;iTif<fileTif.length;iTif++)
		{
			measureCountCurrent = iTif;
			measureString1 = (iTif+1)+" / "+fileTif.length+" "+fileTif[iTif].getName();
			// Unreadable images are reported and skipped, so they count in neither the size tally
			// nor the size mismatch warnings.
			BufferedImage bi = ImageUtil.readImageFile(fileTif[iTif], reportable);
			if(bi == null)
			{
				reportable.report(Reportable.WARNING, fileTif[iTif].getAbsolutePath()+"がリードできません");
				continue;
			}
			int imageWidth = bi.getWidth();
			int imageHieght = bi.getHeight();
			// Tallies how many images share each "widthxheight" key, such as "5000x4000".
			counterString.increment(imageWidth+"x"+imageHieght);
			if((imageWidth!=imageSizeWidth)||(imageHieght!=imageSizeHeight))
			{
				reportWarning(fileTif[iTif].getName()+"の画像サイズ"+imageWidth+"×"+imageHieght+"はダイアログの指定と異なります", printStream);
			}
		}
		// A single key means every readable image has the same size, which is reported as good
		// news with its file count; two or more keys are each reported as warnings.
		SetStringInt[] setStringInteger = counterString.getStringInt();
		if(setStringInteger != null)
		{
			if(setStringInteger.length == 1)
			{
				reportGoodNews(title+"="+setStringInteger[0].getString()+" ファイル数="+setStringInteger[0].getInt(), printStream);
			}
			else
			{
				for(iTif=0;iTif<setStringInteger.length;iTif++)
				{
					reportWarning(title+"="+setStringInteger[iTif].getString()+" ファイル数="+setStringInteger[iTif].getInt(), printStream);
				}
			}
		}
		// Clears the progress title and total so the monitor stops showing the pixel-size step.
		measureString0 = null;
		measureCountAll = 0;
		//----------
		long lengthMax = Long.MIN_VALUE;
		long lengthMin = Long.MAX_VALUE;
		long length;
		File file;
		for(iTif=0;iTif<fileTif.length;iTif++)
		{
			file = fileTif[iTif];
			// Byte size on disk, not pixel size; both extremes are tracked in a single pass.
			length = file.length();
			if(length > lengthMax)
			{
				lengthMax = length;
			}
			if(length < lengthMin)
			{
				lengthMin = length;
			}
		}
		String message;
		// Each size is shown in three units, for example 1572864 bytes gives 1536.0 KB and 1.5 MB,
		// using 1024 and 1024*1024 as divisors.
		message = "TIFF"+"ファイルのサイズ　最小　"+lengthMin+"byte　"+Fmt.fmt((double)lengthMin/1024d, 1)+"KB　"+Fmt.fmt((double)lengthMin/(double)(1024*1024), 1)+"MB";
		reportReport(message, printStream);
		message = "TIFF"+"ファイルのサイズ　最大　"+lengthMax+"byte　"+Fmt.fmt((double)lengthMax/1024d, 1)+"KB　"+Fmt.fmt((double)lengthMax/(double)(1024*1024), 1)+"MB";
		reportReport(message, printStream);
		//----------
		process120Tfw0(fileTif, printStream);
	}
	//--------------------------------------------------------------------------------

	/**
	 * tfwファイルの検査
	 */
	private void process120Tfw0(File[] fileTif, PrintStream printStream)
	{
		// Passed to the file lister as the extension to look for.
		String TFW_OPTION_NAME = "tfw";
		//----------
		File folderTfw;
		String folderPath;
		File[] fileTfwList;
		int iTif;
		int iTfw;
		String baseNameTif;
		String baseNameTfw;
		int iStatus1;
		int iStatus2;
		//----------
		folderPath = deliveryCheckFile1Dialog.getOpenTfw120();
		// The world-file check is optional: an empty path skips it without any message.
		if((folderPath == null)||(folderPath.length() == 0))
		{
			return;
		}
		folderTfw = new File(folderPath);
		if(folderTfw.exists() == false)
		{
			reportable.report(Reportable.WARNING, "TFWファイルのフォルダ「"+folderTfw.getAbsolutePath()+"がありません");
			return;
		}
		//----------
		fileTfwList = TFWFileUtil.listupTfwFiles(folderTfw, TFW_OPTION_NAME, null);
		if((fileTfwList==null) || (fileTfwList.length<=0))
		{
			reportable.report(Reportable.WARNING, "tif,jpgファイルのフォルダ「"+folderTfw.getAbsolutePath()+"にtfwがありません");
			return;
		}
		//----------
		int countOK = 0;
		// Each image must have a world file with the same base name; each missing one is reported
		// by image name.
		for(iTif=0;iTif<fileTif.length;iTif++)
		{
			baseNameTif = StringUtil.getBodyName(fileTif[iTif].getName());
			iStatus1 = 0;
			for(iTfw=0;iTfw<fileTfwList.length;iTfw++)
			{
				baseNameTfw = StringUtil.getBodyName(fileTfwList[iTfw].getName());
				if(baseNameTif.compareTo(baseNameTfw) == 0)
				{
					iStatus1 = 1;
					break;
				}
			}
			if(iStatus1 == 1)
			{
				countOK++;
			}
			else
			{
				String message = "×対応するワールドファイルがありません,"+fileTif[iTif].getName();
				reportable.report(Reportable.WARNING, message);
				if(printStream != null)
				{
					printStream.println(message);
				}
			}
		}
		// The good-news line appears only when every image found a match; otherwise only the
		// per-file warnings above stand.
		if(countOK == fileTif.length)
		{
			String message = "〇オルソ画像に対応するワールドファイルは全てあります　ファイル数="+countOK;
			reportable.report(Reportable.GOODNEWS, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		//----------
		countOK = 0;
		// Reverse pass: each world file must have an image with the same base name.
		for(iTfw=0;iTfw<fileTfwList.length;iTfw++)
		{
			baseNameTfw = StringUtil.getBodyName(fileTfwList[iTfw].getName());
			iStatus2 = 0;
			for(iTif=0;iTif<fileTif.length;iTif++)
			{
				baseNameTif = StringUtil.getBodyName(fileTif[iTif].getName());
				if(baseNameTif.compareTo(baseNameTfw) == 0)
				{
					iStatus2 = 1;
					break;
				}
			}
			if(iStatus2 == 1)
			{
				countOK++;
			}
			else
			{
				String message = "×対応するオルソ画像がありません,"+fileTfwList[iTfw].getName();
				reportable.report(Reportable.WARNING, message);
				if(printStream != null)
				{
					printStream.println(message);
				}
			}
		}
		if(countOK == fileTif.length)
		{
			String message = "〇ワールドファイルに対応するオルソ画像は全てあります　ファイル数="+countOK;
			reportable.report(Reportable.GOODNEWS, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		//----------
		for(iTfw=0;iTfw<fileTfwList.length;iTfw++)
		{
			// Every world file found is then checked on its own, whether or not a matching image
			// exists.
			process120Tfw1(fileTfwList[iTfw], printStream);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * tfwファイルの検査
	 */
	private void process120Tfw1(File fileTfw, PrintStream printStream)
	{
		// Local copy of the sheet level also declared at class level; the world file's name is
		// read as a sheet code at this level.
		final int MAP_LEVEL_2500 = 2500;
		//----------
		String sheetCode;
		TFWData tfwData;
		double tfwMinX;
		double tfwMaxY;
		double dotX;
		double dotY;
		double optionX;
		double optionY;
		//----------
		sheetCode = StringUtil.getBodyName(fileTfw.getName());
		// A null rectangle means the name is not a valid sheet code at this level, and the
		// coordinate checks are skipped.
		Rect2d cornerCoordinate = SheetUtil.getSheetRect(sheetCode, MAP_LEVEL_2500);
		if(cornerCoordinate == null)
		{
			reportWarning("ワールドファイルのファイル名「"+fileTfw.getName()+"」から図郭が特定できません", printStream);
			return;
		}
		// A null result returns silently here; any message about the unreadable file is left to
		// the utility, which is given reportable.
		tfwData = TFWDataUtil.createTfwDataFromTfw(fileTfw, reportable);
		if(tfwData == null)
		{
			return;
		}
		// Only the west edge and north edge are compared, because a world file locates the image
		// by its upper-left corner.
		tfwMinX = tfwData.getMinX();
		tfwMaxY = tfwData.getMaxY();
		// Geom2d.isSame is used rather than ==, so values that differ only by floating-point
		// rounding still count as equal.
		if(Geom2d.isSame(cornerCoordinate.minX, tfwMinX) == false)
		{
			reportWarning("ワールドファイルのファイル「"+fileTfw.getName()+"」での西側="+tfwMinX+"と、図郭名から西側="+cornerCoordinate.minX+"が異なります", printStream);
		}
		if(Geom2d.isSame(cornerCoordinate.maxY, tfwMaxY) == false)
		{
			reportWarning("ワールドファイルのファイル「"+fileTfw.getName()+"」での北側="+tfwMaxY+"と、図郭名から北側="+cornerCoordinate.maxY+"が異なります", printStream);
		}
		//----------
		dotX = tfwData.getDotLengthX();
		dotY = tfwData.getDotLengthY();
		optionX = deliveryCheckFile1Dialog.getWorldFilePitchX();
		optionY = deliveryCheckFile1Dialog.getWorldFilePitchY();
		if(Geom2d.isSame(optionX, dotX) == false)
		{
			reportWarning("ワールドファイルのファイル「"+fileTfw.getName()+"」での1行目の東西方向の長さ="+dotX+"がダイアログでの指定="+optionX+"と異なります", printStream);
		}
		if(Geom2d.isSame(optionY, dotY) == false)
		{
			reportWarning("ワールドファイルのファイル「"+fileTfw.getName()+"」での4行目の南北方向の長さ="+dotY+"がダイアログでの指定="+optionY+"と異なります", printStream);
		}
		//----------
		if(tfwData.isRotationZero() == false)
		{
			// The second and third lines hold the rotation terms; any non-zero value is reported
			// as a warning.
			reportWarning("ワールドファイルのファイル「"+fileTfw.getName()+"」の2行目あるいは3行目の回転角度が0.0ではありません", printStream);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 撮影記録フォルダのシェープファイルの検査
	 */
	private void process20Shp(PrintStream printStream)
	{
		String folderPath;
		File folderShp;
		File[] fileShp;
		SHPReader shpReader;
		int iShp;
		SHPData shpData;
		int countPoint = 0;
		int countPolyline = 0;
		int countPolygon = 0;
		SHPData shpDataPoint = null;
		//----------
		folderPath = deliveryCheckFile1Dialog.getOpenShp130();
		folderShp = new File(folderPath);
		if(folderShp.exists() == false)
		{
			reportable.report(Reportable.WARNING, "索引図・索引図のシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"がありません");
			return;
		}
		fileShp = SHPUtil.listupShpFiles(folderShp, reportable);
		if(fileShp == null)
		{
			// A null list ends this check without a message; any message is left to SHPUtil, which
			// receives reportable.
			return;		//	本ファイルなし
		}
		//----------
		for(iShp=0;iShp<fileShp.length;iShp++)
		{
			// A new reader for each file, since cancel state is read from the reader after each
			// read.
			shpReader = new SHPReader();
			shpData = shpReader.readShpFile(fileShp[iShp].getAbsolutePath(), fileShp[iShp].getName(), null, null, reportable, false, deliveryCheckFrame);
			// A cancel or an unreadable file ends this whole check, so neither the count checks
			// nor the PDATE listing run.
			if(shpReader.isCanceled())
			{
				deliveryCheckFrame.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"のリードがキャンセルされました");
				return;
			}
			if(shpData == null)
			{
				reportable.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"が開けません");
				return;
			}
			if(shpData.isPoint())
			{
				countPoint++;
				// If more than one point shapefile is present, the last one read is the one whose
				// PDATE field is listed.
				shpDataPoint = shpData;
			}
			else if(shpData.isPolyline())
			{
				countPolyline++;
			}
			else if(shpData.isPolygon())
			{
				countPolygon++;
			}
			else
			{
				reportable.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"のタイプが判定できません");
			}
		}
		// Zero and two both count as errors; only exactly one of a type passes silently.
		if(countPoint != 1)
		{
			String message = "フォルダ「"+folderShp.getAbsolutePath()+"のポイントのシェープファイル数が"+countPoint+"です";
			reportable.report(Reportable.WARNING, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		if(countPolyline != 1)
		{
			String message = "フォルダ「"+folderShp.getAbsolutePath()+"のポリラインのシェープファイル数が"+countPolyline+"です";
			reportable.report(Reportable.WARNING, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		if(countPolygon != 1)
		{
			String message = "フォルダ「"+folderShp.getAbsolutePath()+"のポリゴンのシェープファイル数が"+countPolygon+"です";
			reportable.report(Reportable.WARNING, message);
			if(printStream != null)
			{
				printStream.println(message);
			}
		}
		//----------
		if(shpDataPoint != null)
		{
			process21Shp(shpDataPoint, printStream);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 撮影記録フォルダのシェープファイルの検査
	 */
	private void process21Shp(SHPData shpData, PrintStream printStream)
	{
		Chk.wrt("DeliveryCheckFile1Action::process21Shp begin");
		// Same text as the class constant FIELD_NAME_PDATE, held in a local here.
		String fieldName = "PDATE";
		if(shpData.hasFieldName(fieldName) == false)
		{
			reportable.report(Reportable.WARNING, shpData.getFullName()+"にはフィールド「"+fieldName+"」がありません");
			return;
		}
		String[] pdate;
		// A null array is taken to mean the field has no non-blank values, as the warning text
		// states.
		pdate = shpData.getFieldString(fieldName);
		if(pdate == null)
		{
			reportable.report(Reportable.WARNING, shpData.getFullName()+"にはフィールド「"+fieldName+"」は全て空白です");
			return;
		}
		// All values are joined with commas into one line, so in the CSV each date takes its own
		// column after the label.
		String message = "フィールド「PDATE」の内容";
		for(int ii=0;ii<pdate.length;ii++)
		{
			Chk.wrt("DeliveryCheckFile1Action::process21Shp string["+ii+"]=["+pdate[ii]+"]");
			message += ","+pdate[ii];
		}
		reportReport(message, printStream);
	}
	//--------------------------------------------------------------------------------

	/**
	 * 撮影記録フォルダのPDFファイルの検査
	 */
	private void process140Pdf(PrintStream printStream)
	{
		String pathOpenPdf;
		File folderOpenPdf;
		File[] fileOpenPdf;
		int ii;
		int countOpenPdf;
		//----------
		pathOpenPdf = deliveryCheckFile1Dialog.getOpenPdf140();
		if((pathOpenPdf == null)||(pathOpenPdf.length() == 0))
		{
			return;
		}
		folderOpenPdf = new File(pathOpenPdf);
		if(folderOpenPdf.exists() == false)
		{
			reportWarning("撮影記録のPDFファイルのフォルダ「"+folderOpenPdf.getAbsolutePath()+"がありません", printStream);
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be read, so an
		// existing plain file ends up in the no-files warning.
		fileOpenPdf = folderOpenPdf.listFiles();
		Chk.wrt("DeliveryCheckFile1Action::process140Pdf fileOpenPdf = "+fileOpenPdf);
		if(fileOpenPdf == null)
		{
			reportWarning("撮影記録のPDFファイルのフォルダ「"+folderOpenPdf.getAbsolutePath()+"にファイルがありません", printStream);
			return;
		}
		Chk.wrt("DeliveryCheckFile1Action::process140Pdf fileOpenPdf.length="+fileOpenPdf.length);
		//----------
		countOpenPdf = 0;
		// Counts only names whose extension is pdf in any letter case; files with other extensions
		// are ignored.
		for(ii=0;ii<fileOpenPdf.length;ii++)
		{
			if(StringUtil.getExtension(fileOpenPdf[ii].getName()).compareToIgnoreCase("pdf") == 0)
			{
				countOpenPdf++;
			}
		}
		// Zero PDFs is reported as plain information rather than a warning.
		if(countOpenPdf > 0)
		{
			reportGoodNews("撮影記録フォルダのPDFファイル数="+countOpenPdf, printStream);
		}
		else
		{
			reportReport("撮影記録フォルダのPDFファイルがありません", printStream);
		}
		for(ii=0;ii<fileOpenPdf.length;ii++)
		{
			if(StringUtil.getExtension(fileOpenPdf[ii].getName()).compareToIgnoreCase("pdf") == 0)
			{
				reportReport("撮影記録フォルダのPDFファイル,"+fileOpenPdf[ii].getName(), printStream);
			}
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 撮影年月日一覧CSVファイルの検査
	 */
	private void process150Csv(String[] sheetCode, PrintStream printStream)
	{
		final int MAP_LEVEL_2500 = 2500;
		//----------
		String path;
		File file;
		CSVData csvData;
		int rows;
		int ii;
		int columns;
		String column0;
		Rect2d cornerCoordinate;
		HashSet<String> sheetCodeSet;
		HashSet<String> captureDateSet;
		int jj;
		String[] rowString;
		String date;
		//----------
		path = deliveryCheckFile1Dialog.getOpenCsvFile();
		if((path == null)||(path.length() == 0))
		{
			return;
		}
		//----------
		file = new File(path);
		if(file.exists() == false)
		{
			reportWarning("撮影年月日一覧のPDFファイルのフォルダ「"+file.getAbsolutePath()+"がありません", printStream);
			return;
		}
		csvData = CSVData.readCsvFile(file, reportable);
		if(csvData == null)
		{
			return;
		}
		//----------
		sheetCodeSet = new HashSet<String>();
		captureDateSet = new HashSet<String>();
		// Row 0 is the header, so data rows start at index 1.
		rows = csvData.getRowCount();
		for(ii=1;ii<rows;ii++)		//	i=0は見出し行
		{
			columns = csvData.getColumnCount(ii);
			// Rows with fewer than two columns cannot carry both a code and a date and are
			// skipped.
			if(columns < 2)
			{
				continue;
			}
			rowString = csvData.getString(ii);
			column0 = rowString[0];
			if(column0 == null)
			{
				continue;
			}
			if(column0.length() == 0)
			{
				continue;
			}
			String baseName = column0;
			// An extension is stripped only when the dot is not the first character, so "AB01.tif"
			// becomes "AB01" while ".x" stays as it is.
			if(baseName.indexOf('.') > 0)
			{
				baseName = StringUtil.getBodyName(baseName);
			}
			// A code counts as valid only if SheetUtil can turn it into a sheet rectangle; invalid
			// codes are warned about and left out of the set.
			cornerCoordinate = SheetUtil.getSheetRect(baseName, MAP_LEVEL_2500);
			if(cornerCoordinate != null)
			{
				sheetCodeSet.add(baseName);
			}
			else
			{
				reportWarning(file.getName()+"の"+(ii+1)+"行1列の「"+rowString[0]+"」が図郭名ではありません", printStream);
			}
			//----------
			for(jj=1;jj<rowString.length;jj++)		//	1列目は図郭コード、2列目以降に撮影年月日
			{
				// Blank cells are skipped, and the set keeps one copy of each date, so two sheets
				// shot on the same day give one entry.
				if((rowString[jj]==null)||(rowString[jj].length() <= 0))
				{
					continue;
				}
				date = rowString[jj];
				captureDateSet.add(date);
			}
		}
		// The cross-check against the index map runs only when at least one valid code was found
		// in the CSV.
		if((sheetCodeSet.isEmpty()==false)&&(sheetCode!=null))
		{
			int iSheet;
			int iQEVI;
			int iStatus;
			String code;
			// The set is copied to an array in HashSet iteration order, which is not the order of
			// the rows in the CSV.
			String[] codeCSV = new String[sheetCodeSet.size()];
			codeCSV = sheetCodeSet.toArray(codeCSV);
			//----------
			for(iSheet=0;iSheet<codeCSV.length;iSheet++)
			{
				iStatus = 0;
				for(iQEVI=0;iQEVI<sheetCode.length;iQEVI++)
				{
					if(codeCSV[iSheet].compareTo(sheetCode[iQEVI]) == 0)
					{
						iStatus = 1;
						break;
					}
				}
				if(iStatus == 0)
				{
					reportWarning(file.getName()+"の"+(iSheet+2)+"行1列の「"+codeCSV[iSheet]+"」が索引図シェープファイルにありません", printStream);
				}
			}
			//----------
			for(iSheet=0;iSheet<sheetCode.length;iSheet++)
			{
				// Reverse direction: every index-map sheet code must appear in the CSV.
				code = sheetCode[iSheet];
				if(sheetCodeSet.contains(code) == false)
				{
					reportWarning(file.getName()+"に索引図シェープファイルの図郭名「"+code+"」がありません", printStream);
				}
			}
		}
		if(captureDateSet.isEmpty() == false)
		{
			String[] captureDate = new String[captureDateSet.size()];
			captureDate = captureDateSet.toArray(captureDate);
			// Sorted as strings, so eight-digit dates come out in date order.
			Arrays.sort(captureDate);
			reportGoodNews(file.getName()+"に記録されている年月日の数="+captureDate.length, printStream);
			//------------------------------
			date = file.getName()+"に記録されている年月日";
			for(ii=0;ii<captureDate.length;ii++)
			{
				date += ","+captureDate[ii];
			}
			reportReport(date, printStream);
			//------------------------------
			for(ii=0;ii<captureDate.length;ii++)
			{
				// Each date must be exactly eight characters and all digits, in yyyymmdd form;
				// failing either test skips the calendar check for that entry.
				if(captureDate[ii].length() != 8)
				{
					reportWarning(file.getName()+"に記録されている年月日「"+captureDate[ii]+"」は指定された8桁の文字列ではありません", printStream);
					continue;
				}
				if(StringUtil.isIntegerNumber(captureDate[ii]) == false)
				{
					reportWarning(file.getName()+"に記録されている年月日「"+captureDate[ii]+"」は整数ではありません", printStream);
					continue;
				}
				Chk.wrt("DeliveryCheckFile1Action::process150Csv ii="+ii+" "+captureDate[ii]);
				// Splits yyyymmdd into fields, so "20230415" gives year 2023, month 4 and day 15.
				int year = StringUtil.parseInt(captureDate[ii].substring(0, 4));
				int month = StringUtil.parseInt(captureDate[ii].substring(4, 6));
				int day = StringUtil.parseInt(captureDate[ii].substring(6, 8));
				// GregorianCalendar months count from 0, hence month-1, and the calendar is
				// lenient by default, so out-of-range fields roll over instead of failing.
				GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month-1, day);
				// Rollover shows up as a changed field: "20230230" becomes 2 March 2023, so the
				// month and day checks below both warn while the year check passes.
				if(gregorianCalendar.get(Calendar.YEAR) != year)
				{
					reportWarning(file.getName()+"に記録されている年月日「"+captureDate[ii]+"」と、これから計算した年「"+gregorianCalendar.get(Calendar.YEAR)+"」が異なります", printStream);
				}
				if(gregorianCalendar.get(Calendar.MONTH) != (month-1))
				{
					reportWarning(file.getName()+"に記録されている年月日「"+captureDate[ii]+"」と、これから計算した月「"+gregorianCalendar.get(Calendar.MONTH)+"」が異なります", printStream);
				}
				if(gregorianCalendar.get(Calendar.DATE) != day)
				{
					reportWarning(file.getName()+"に記録されている年月日「"+captureDate[ii]+"」と、これから計算した日「"+gregorianCalendar.get(Calendar.DATE)+"」が異なります", printStream);
				}
			}
		}
		else
		{
			String message = file.getName()+"に記録されている年月日はありません";
			reportWarning(message, printStream);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 精度管理表PDFファイル検査
	 */
	private void process160Pdf(PrintStream printStream)
	{
		String path;
		File pdfFolder;
		int ii;
		int countPDF;
		File[] pdfFile;
		//----------
		path = deliveryCheckFile1Dialog.getOpenPdf160();
		if((path == null)||(path.length() == 0))
		{
			return;
		}
		//----------
		pdfFolder = new File(path);
		if(pdfFolder.exists() == false)
		{
			reportWarning("精度管理表のPDFファイルのフォルダ「"+pdfFolder.getAbsolutePath()+"がありません", printStream);
			return;
		}
		// null here means the path is not a readable directory; an existing directory with no
		// files gives an empty array and a count of 0.
		pdfFile = pdfFolder.listFiles();
		if(pdfFile == null)
		{
			reportWarning("精度管理表のPDFファイルのフォルダ「"+pdfFolder.getAbsolutePath()+"にファイルがありません", printStream);
			return;
		}
		else
		{
			countPDF = 0;
			for(ii=0;ii<pdfFile.length;ii++)
			{
				if(StringUtil.getExtension(pdfFile[ii].getName()).compareToIgnoreCase("pdf") == 0)
				{
					countPDF++;
				}
			}
			// Exactly one PDF is expected; any other count, zero included, is reported as
			// information rather than a warning.
			if(countPDF == 1)
			{
				reportGoodNews("精度管理表フォルダのPDFファイル="+countPDF, printStream);
			}
			else
			{
				reportReport("精度管理表フォルダのPDFファイル="+countPDF, printStream);
			}
			for(ii=0;ii<pdfFile.length;ii++)
			{
				if(StringUtil.getExtension(pdfFile[ii].getName()).compareToIgnoreCase("pdf") == 0)
				{
					reportReport("精度管理表フォルダのPDFファイル,"+pdfFile[ii].getName(), printStream);
				}
			}
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * 数値地形モデルのTXTファイルの検査
	 */
	private void process231Txt0(String[] sheetCode, PrintStream printStream)
	{
		String folderPath;
		File folderTxt;
		File[] fileTxt;
		int iSheet;
		int iTxt;
		String fileBaseName;
		int status;
		int count;
		//----------
		folderPath = deliveryCheckFile1Dialog.getOpenTxt231();
		if((folderPath == null)||(folderPath.length() == 0))
		{
			return;
		}
		folderTxt = new File(folderPath);
		if(folderTxt.exists() == false)
		{
			reportable.report(Reportable.WARNING, "数値地形モデルのフォルダ「"+folderTxt.getAbsolutePath()+"がありません");
			return;
		}
		// An empty or missing list ends the check with a warning, so the per-file range table is
		// not produced.
		fileTxt = TXTFileUtil.listupTxtFiles(folderTxt, reportable);
		if((fileTxt==null) || (fileTxt.length==0))
		{
			reportable.report(Reportable.WARNING, "数値地形モデルのフォルダ「"+folderTxt.getAbsolutePath()+"に.txtがありません");
			return;
		}
		//----------
		count = 0;
		// Counts sheet codes with no .txt file whose base name equals them exactly.
		for(iSheet=0;iSheet<sheetCode.length;iSheet++)
		{
			status = 0;
			for(iTxt=0;iTxt<fileTxt.length;iTxt++)
			{
				fileBaseName = StringUtil.getBodyName(fileTxt[iTxt].getName());
				if(fileBaseName.compareTo(sheetCode[iSheet]) == 0)
				{
					status = 1;
					break;
				}
			}
			if(status == 0)
			{
				reportWarning("索引図の図郭名「"+sheetCode[iSheet]+"」に対応する.txtファイルがありません", printStream);
				count++;
			}
		}
		if(count == 0)
		{
			reportGoodNews("索引図の図郭名に対応する数値地形モデルの.txtファイルは全てあります", printStream);
		}
		else
		{
			reportWarning("索引図の図郭名に対応する数値地形モデルの.txtファイルが"+count+"個ありません", printStream);
		}
		//----------
		count = 0;
		// Counts .txt files whose base name is not among the sheet codes.
		for(iTxt=0;iTxt<fileTxt.length;iTxt++)
		{
			fileBaseName = StringUtil.getBodyName(fileTxt[iTxt].getName());
			status = 0;
			for(iSheet=0;iSheet<sheetCode.length;iSheet++)
			{
				if(fileBaseName.compareTo(sheetCode[iSheet]) == 0)
				{
					status = 1;
					break;
				}
			}
			if(status == 0)
			{
				reportWarning(fileTxt[iTxt].getName()+"の図郭名が索引図にありません", printStream);
				count++;
			}
		}
		if(count == 0)
		{
			reportGoodNews("数値地形モデルの.txtファイルは全て索引図にあります", printStream);
		}
		else
		{
			reportWarning("数値地形モデルの.txtファイルが"+count+"個、索引図にありません", printStream);
		}
		// The range table is built for every listed file, including files that matched no sheet.
		process231Txt1(fileTxt, printStream);
	}
	//--------------------------------------------------------------------------------

	/**
	 * 数値地形モデルのTXTファイルの検査
	 */
	private void process231Txt1(File[] fileTxt, PrintStream printStream)
	{
		String message = null;
		//----------
		message = "ファイル名,行数,東,西,南,北,下,上";
		reportReport(message, printStream);
		//----------
		int iFile;
		String title;
		title = "数値地形モデル";
		// Progress for the per-file read, in the same form as the image-size loop.
		measureString0 = title;
		measureCountAll = fileTxt.length;
		for(iFile=0;iFile<fileTxt.length;iFile++)
		{
			measureCountCurrent = iFile;
			measureString1 = (iFile+1)+" / "+fileTxt.length+" "+fileTxt[iFile].getName();
			process231Txt2(fileTxt[iFile], printStream);
		}
		measureString0 = null;
		measureCountAll = 0;
	}
	//--------------------------------------------------------------------------------

	/**
	 * 数値地形モデルのTXTファイルの検査
	 */
	private void process231Txt2(File fileTxt, PrintStream printStream)
	{
		CSVData csvData;
		String message;
		//----------
		csvData = TXTFileUtil.readTxtOfSpace(fileTxt, reportable);
		if(csvData == null)
		{
			message = "数値地形モデル "+fileTxt.getAbsolutePath()+" がリードできません";
			reportWarning(message, printStream);
			return;
		}
		//----------
		int rows = csvData.getRowCount();
		message = fileTxt.getName()+","+rows;
		int iRow;
		int columns;
		String columnX;
		String columnY;
		String columnZ;
		// The box is grown only by rows that pass the checks below; the first three columns are
		// taken as X, Y and Z.
		Rect3d rect3d = new Rect3d();
		for(iRow=0;iRow<rows;iRow++)
		{
			columns = csvData.getColumnCount(iRow);
			// Rows with fewer than three columns are skipped, so header or comment lines do not
			// affect the range.
			if(columns < 3)
			{
				continue;
			}
			columnX = csvData.getString(iRow, 0);
			columnY = csvData.getString(iRow, 1);
			columnZ = csvData.getString(iRow, 2);
			//	3列とも値がある行だけを範囲に含める
			if((columnX==null)||(columnX.length()==0)
					||(columnY==null)||(columnY.length()==0)
					||(columnZ==null)||(columnZ.length()==0))
			{
				continue;
			}
			// Only the first three columns are parsed; any further columns on the row are ignored.
			rect3d.expand(StringUtil.parseDouble(columnX), StringUtil.parseDouble(columnY), StringUtil.parseDouble(columnZ));
		}
		// Written in the header's order: maxX as east, minX as west, minY as south, maxY as north,
		// then minZ and maxZ.
		message += ","+rect3d.maxX;
		message += ","+rect3d.minX;
		message += ","+rect3d.minY;
		message += ","+rect3d.maxY;
		message += ","+rect3d.minZ;
		message += ","+rect3d.maxZ;
		reportReport(message, printStream);
	}
	//--------------------------------------------------------------------------------

	/**
	 * ブレークラインのSHPファイルの検査
	 */
	private void process232Shp(PrintStream printStream)
	{
		String folderPath;
		File folderShp;
		File[] fileShp;
		SHPData shpData;
		SHPReader shpReader;
		int iShp;
		SHPData shpData2 = null;
		//----------
		folderPath = deliveryCheckFile1Dialog.getOpenShp232();
		if((folderPath == null)||(folderPath.length() == 0))
		{
			return;
		}
		folderShp = new File(folderPath);
		if(folderShp.exists() == false)
		{
			reportWarning("ブレークラインのシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"がありません", printStream);
			return;
		}
		// Unlike process20Shp, a null list here is reported as a warning.
		fileShp = SHPUtil.listupShpFiles(folderShp, reportable);
		if(fileShp == null)
		{
			reportWarning("ブレークラインのシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"にシェープファイルがありません", printStream);
			return;
		}
		//----------
		for(iShp=0;iShp<fileShp.length;iShp++)
		{
			shpReader = new SHPReader();
			shpData = shpReader.readShpFile(fileShp[iShp].getAbsolutePath(), fileShp[iShp].getName(), null, null, reportable, false, deliveryCheckFrame);
			if(shpReader.isCanceled())
			{
				deliveryCheckFrame.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"のリードがキャンセルされました");
				return;
			}
			if(shpData == null)
			{
				reportable.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"が開けません");
				return;
			}
			// Point and polygon shapefiles are passed over; if several polylines are present, the
			// last one read is checked.
			if(shpData.isPoint())
			{
				continue;
			}
			else if(shpData.isPolyline())
			{
				shpData2 = shpData;
			}
			else if(shpData.isPolygon())
			{
				continue;
			}
			else
			{
				reportable.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"のタイプが判定できません");
			}
		}
		// No polyline shapefile in the folder means there is nothing further to check.
		if(shpData2 == null)
		{
			reportWarning("ブレークラインのシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"にポリラインのシェープファイルがありません", printStream);
			return;
		}
		int shapeType = shpData2.getShapeType();
		// Shape type 13 is PolylineZ in the shapefile format; any other type is named through
		// SHPInfo in the warning.
		if(shapeType == 13)
		{
			reportGoodNews("ブレークラインのシェープ"+shpData2.getFileName()+"のタイプはLine_3D(PolylineZ)です", printStream);
		}
		else
		{
			String shapeTypeName = SHPInfo.getShapeTypeName(shapeType);
			reportWarning("ブレークラインのシェープ"+shpData2.getFileName()+"のタイプは"+shapeTypeName+"で、Line_3D(PolylineZ)ではありません", printStream);
		}
		// Counts the fields in the shapefile's attribute table; exactly one is expected.
		String[] fieldName = shpData2.getDbfData().getFieldNames();
		if(fieldName.length == 1)
		{
			reportGoodNews("ブレークラインのシェープ"+shpData2.getFileName()+"の属性は一つです,"+fieldName[0], printStream);
		}
		else
		{
			reportWarning("ブレークラインのシェープ"+shpData2.getFileName()+"の属性は"+fieldName.length+"個で、一つではありません", printStream);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * モザイクラインのSHPファイルの検査
	 */
	private void process233Shp0(SHPData shpDataOpenShp000, PrintStream printStream)
	{
		String folderPath;
		File folderShp;
		File[] fileShp;
		SHPData shpData;
		SHPReader shpReader;
		int iShp;
		SHPData shpData2 = null;
		//----------
		folderPath = deliveryCheckFile1Dialog.getOpenShp233();
		if((folderPath == null)||(folderPath.length() == 0))
		{
			return;
		}
		folderShp = new File(folderPath);
		if(folderShp.exists() == false)
		{
			reportWarning("モザイクラインのシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"がありません", printStream);
			return;
		}
		fileShp = SHPUtil.listupShpFiles(folderShp, reportable);
		if(fileShp == null)
		{
			reportWarning("モザイクラインのシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"にシェープファイルがありません", printStream);
			return;
		}
		//----------
		for(iShp=0;iShp<fileShp.length;iShp++)
		{
			shpReader = new SHPReader();
			shpData = shpReader.readShpFile(fileShp[iShp].getAbsolutePath(), fileShp[iShp].getName(), null, null, reportable, false, deliveryCheckFrame);
			if(shpReader.isCanceled())
			{
				deliveryCheckFrame.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"のリードがキャンセルされました");
				return;
			}
			if(shpData == null)
			{
				reportable.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"が開けません");
				return;
			}
			if(shpData.isPoint())
			{
				continue;
			}
			else if(shpData.isPolyline())
			{
				continue;
			}
			else if(shpData.isPolygon())
			{
				// If several polygon shapefiles are present, the last one read is checked.
				shpData2 = shpData;
			}
			else
			{
				reportable.report(Reportable.WARNING, "シェープファイル「"+fileShp[iShp].getAbsolutePath()+"のタイプが判定できません");
			}
		}
		if(shpData2 == null)
		{
			reportWarning("モザイクラインのシェープファイルのフォルダ「"+folderShp.getAbsolutePath()+"にポリゴンのシェープファイルがありません", printStream);
			return;
		}
		//----------
		int shapeType = shpData2.getShapeType();
		// Shape type 5 is the plain 2D Polygon type in the shapefile format.
		if(shapeType == 5)
		{
			reportGoodNews("モザイクラインのシェープ"+shpData2.getFileName()+"のタイプはPolygonです", printStream);
		}
		else
		{
			// A type mismatch is only a warning; the vertex test still runs afterwards.
			String shapeTypeName = SHPInfo.getShapeTypeName(shapeType);
			reportWarning("モザイクラインのシェープ"+shpData2.getFileName()+"のタイプは"+shapeTypeName+"で、Polygonではありません", printStream);
		}
		//----------
		process233Shp1(shpData2, shpDataOpenShp000, printStream);
		
	}
	//--------------------------------------------------------------------------------

	/**
	 * モザイクラインのSHPファイルの検査
	 */
	private void process233Shp1(SHPData shpData, SHPData shpDataOpenShp000, PrintStream printStream)
	{
		// A clone of the index map's extent is passed, so the SHPData's own rectangle is not the
		// object handed to the NetWork.
		Rect2d fileRect = (Rect2d)(shpDataOpenShp000.getFileRect().clone());
		// Live records of the index map only, as in process03.
		SHPRecord[] shpRecord = shpDataOpenShp000.getRecordArrayAlive();
		// The index map's vertex count is passed to the NetWork together with the extent.
		int vertexCountMax = shpDataOpenShp000.getVertexCount();
		NetWork network = new NetWork(fileRect, vertexCountMax);
		int iRecord;
		SHPElem[] shpElem;
		int iElem;
		SHPPolyline shpPolyline;
		for(iRecord=0;iRecord<shpRecord.length;iRecord++)
		{
			// Records with no live elements add nothing to the outline.
			shpElem = shpRecord[iRecord].getShpElemsAlive();
			if(shpElem == null)
			{
				continue;
			}
			for(iElem=0;iElem<shpElem.length;iElem++)
			{
				// Each element is cast to SHPPolyline, so the index map must be a polyline or
				// polygon shapefile; any other element type throws ClassCastException.
				shpPolyline = (SHPPolyline)(shpElem[iElem]);
				// Elements with zero area, such as degenerate rings whose points lie on one line,
				// cannot bound a region and are left out.
				if(shpPolyline.getArea2D() == 0.0)
				{
					continue;		//	直線は輪郭にならない
				}
				network.addPolygonForOutline(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ(), shpPolyline, false);
			}
		}
		// The NetWork merges the added sheet polygons and returns their outer boundary lines; an
		// empty result ends the check with no message.
		ArrayList polylineZ0List = network.createOutline();
		if((polylineZ0List==null) || (polylineZ0List.size()==0))
		{
			return;
		}
		// The raw list is copied element by element into a typed array; System.arraycopy throws
		// ArrayStoreException if any element is not a Polyline3d.
		Object[] polylineZObject = polylineZ0List.toArray();
		Polyline3d[] polyline3D0 = new Polyline3d[polylineZObject.length];
		System.arraycopy(polylineZObject, 0, polyline3D0, 0, polylineZObject.length);
		// Builds testable outside polygons from the outline lines; a null result is written only
		// to the error log.
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3D0, true, null);
		if(polygonOutside == null)
		{
			ErrorLog.println("DeliveryCheckFile1Action::process233Shp1 null polygonOutside0");
			return;
		}
		// The mosaic-line shapefile's vertices are then tested against these outline polygons.
		process233Shp2(shpData, polygonOutside, printStream);
	}
	//--------------------------------------------------------------------------------

	/**
	 * モザイクラインのポリゴンの点が全て図郭内にあるか否かの検査
	 */
	private void process233Shp2(SHPData shpData, PolygonOutside[] polygonOutside, PrintStream printStream)
	{
		int iPolyline;
		// Vertices are read as X and Y arrays per polyline; any Z values are ignored.
		SHPPolyline[] polyline = shpData.getPolylineArray();
		int iPoint;
		int iPoly;
		int pointCount;
		double[] A;
		double[] B;
		int countNG = 0;
		for(iPolyline=0;iPolyline<polyline.length;iPolyline++)
		{
			//--------------------
			//	X, Yを取り出し。Zは無視する。
			//--------------------
			pointCount = polyline[iPolyline].getCount();
			A = polyline[iPolyline].getX();
			B = polyline[iPolyline].getY();
			// Stops one short of the count because a closed ring repeats its first vertex as its
			// last, so that vertex is not tested twice.
			for(iPoint=0;iPoint<(pointCount-1);iPoint++)
			{
				// A vertex passes if it is inside any outline polygon or lies on one's boundary;
				// the first hit ends the inner loop.
				int pInPolyon = 0;
				for(iPoly=0;iPoly<polygonOutside.length;iPoly++)
				{
					if(polygonOutside[iPoly].isInsideAngle(A[iPoint], B[iPoint], true))
					{
						pInPolyon++;
						break;
					}
					else if(polygonOutside[iPoly].isOnPolyline(A[iPoint], B[iPoint], true))
					{
						pInPolyon++;
						break;
					}
				}
				// Every vertex that fails is warned about on its own and added to countNG.
				if(pInPolyon == 0)
				{
					reportWarning("モザイクラインの点が図郭のポリゴン外にあります"+" X="+B[iPoint]+" Y="+A[iPoint], printStream);
					countNG++;
				}
			}
		}
		// The summary reports either that all vertices passed or how many lay outside.
		if(countNG == 0)
		{
			reportGoodNews("モザイクラインのシェープ"+shpData.getFileName()+"の点は全て図郭線上か図郭内にあります", printStream);
		}
		else
		{
			reportWarning("モザイクラインのシェープ"+shpData.getFileName()+"の"+countNG+"点が図郭外にあります", printStream);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * printStreamがnullでない時だけprintStreamに出力
	 */
	private void reportGoodNews(String message, PrintStream printStream)
	{
		// Warnings and good news carry a mark at the front, so in both the report and the CSV they
		// fall in the first column.
		message = "〇"+message;
		reportable.report(Reportable.GOODNEWS, message);
		if(printStream != null)
		{
			printStream.println(message);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * printStreamがnullでない時だけprintStreamに出力
	 */
	private void reportWarning(String message, PrintStream printStream)
	{
		// The cross mark flags a problem line both on screen and in the CSV's first column.
		message = "×"+message;
		reportable.report(Reportable.WARNING, message);
		if(printStream != null)
		{
			printStream.println(message);
		}
	}
	//--------------------------------------------------------------------------------

	/**
	 * printStreamがnullでない時だけprintStreamに出力
	 */
	private void reportReport(String message, PrintStream printStream)
	{
		// Plain information gets a space on screen and a leading comma in the CSV, so it is
		// indented on screen and sits in the second CSV column.
		reportable.report(Reportable.REPORT, " "+message);
		if(printStream != null)
		{
			printStream.println(","+message);
		}
	}
	//--------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------
