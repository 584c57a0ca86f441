/*
 * Converts every CSV file in an input folder from UTM coordinates on the Tokyo datum to plane
 * rectangular coordinates on the world datum. It writes one output file of the same name into an
 * output folder for each input. actionPerformed shows the reused DEMTsunamiCsv2CsvDialog on the
 * event thread, checks the folders and hands the file list to a background thread. process0 loops
 * over the files and reports timing and memory errors, process1 converts one file row by row, and
 * convertRow chains three static converters whose results are read from their static fields.
 * Progress and cancellation pass through the measure fields inherited from MeasurableAction.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.TKY2JGD;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * メニュー：UTMのCSVを平面直角座標系のCSVに変換<br>
 * 「平面直角座標系のCSVをUTMのCSVに変換」(DEMTsunamiCsv2CsvAction) の逆変換。<br>
 * 入力の各行（名前, N, E, コード）のUTM座標（日本測地系、ゾーン53）を、
 * 世界測地系の平面直角座標（名前, X, Y, コード）にする。
 */
public class DEMTsunamiCsv2CsvReverseAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "UTMのCSVを平面直角座標系のCSVに変換";

	/** UTMのゾーン */
	private static final int UTM_ZONE = 53;

	/** 出力の小数位数 */
	private static final int DECIMAL_PLACE = 3;

	/** ダイアログ（順変換と同じ項目） */
	private DEMTsunamiCsv2CsvDialog demTsunamiCsv2CsvDialog;

	/** メディエータ */
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param appMediator メディエータ
	 */
	public DEMTsunamiCsv2CsvReverseAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and positioned only once. Later invocations reuse it, so its fields
		// keep the values from the previous run and only the OK flag is reset.
		if (demTsunamiCsv2CsvDialog == null)
		{
			demTsunamiCsv2CsvDialog = new DEMTsunamiCsv2CsvDialog(MENU_NAME, appMediator);
			demTsunamiCsv2CsvDialog.initialize();
			demTsunamiCsv2CsvDialog.pack();
			demTsunamiCsv2CsvDialog.setLocationToCenter(landFrame);
		}
		else
		{
			demTsunamiCsv2CsvDialog.initialize();
		}
		// Blocks until the modal dialog is disposed.
		demTsunamiCsv2CsvDialog.setVisible(true);
		if (!demTsunamiCsv2CsvDialog.isOK())
			return;

		// 入力フォルダ・出力フォルダの確認
		File folderOpen = checkFolder(demTsunamiCsv2CsvDialog.getFileOpen(), "入力");
		if (folderOpen == null)
			return;
		final File folderSave = checkFolder(demTsunamiCsv2CsvDialog.getFileSave(), "出力");
		if (folderSave == null)
			return;
		// listFiles returns null when the folder cannot be listed, and that case is handled the
		// same way as an empty folder.
		final File[] files = folderOpen.listFiles();
		if (files == null || files.length == 0)
		{
			appMediator.showWarningDialog("入力フォルダ[" + folderOpen.getAbsolutePath() + "]にファイルがありません");
			return;
		}
		// Every input the worker needs is captured in final locals here, so the background thread
		// never reads the dialog's components.
		final int coordNumber = demTsunamiCsv2CsvDialog.getCoordNumber();

		appMediator.popReportPanel();
		// The conversion runs off the event thread, so the window and the progress monitor keep
		// updating while files are processed.
		new Thread(new Runnable()
		{
			public void run()
			{
				process0(files, folderSave, coordNumber);
			}
		}).start();
	}

	/**
	 * フォルダが指定されていて、あればそのFile。無ければ警告してnull
	 */
	private File checkFolder(String name, String kind)
	{
		// An empty name and a path that is not a directory both give a warning and null. The
		// caller stops at the first null.
		if (name == null || name.length() == 0)
		{
			appMediator.showWarningDialog(kind + "フォルダが指定されていません");
			return null;
		}
		File folder = new File(name);
		if (!folder.isDirectory())
		{
			appMediator.showWarningDialog(kind + "フォルダ[" + name + "]がありません");
			return null;
		}
		return folder;
	}

	/**
	 * 処理（別スレッド）
	 */
	private void process0(File[] files, File folderSave, int coordNumber)
	{
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		report.report(Reportable.REPORT, MENU_NAME + "開始…");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOrg = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// The monitor is given this action, whose inherited measure fields the loops below
			// update.
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			// Cancellation is checked only between files, so a file already in progress is
			// converted to its end.
			for (int f = 0; f < files.length && !measureCanceled; f++)
			{
				// Only regular files with a csv extension are processed. Each output takes the
				// input file's name inside the output folder.
				if (files[f].isFile() && StringUtil.isSameExtension(files[f].getName(), "csv"))
				{
					process1(files[f], new File(folderSave, files[f].getName()), coordNumber, report);
				}
			}
			if (measureCanceled)
			{
				report.report(Reportable.REPORT, "処理が途中でキャンセルされました");
			}
		}
		catch (OutOfMemoryError oome)
		{
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			// The finally block runs on success, cancellation and out-of-memory alike. It restores
			// the cursor and ends by setting measureProcessDone.
			landFrame.setCursor(cursorOrg);
			performance.report(report);
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			super.measureProcessDone = true;
		}
	}

	/**
	 * ファイル毎の処理。1行目はヘッダとして変換しない。
	 */
	private void process1(File fileOpen, File fileSave, int coordNumber, LandReport report)
	{
		super.measureString0 = "リード " + fileOpen.getName();
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(fileOpen.getAbsolutePath(), fileOpen.getName(), report))
			return;
		int rowCount = csvData.getRowCount();
		report.report(Reportable.REPORT, fileOpen.getAbsolutePath() + " 行数=" + rowCount);
		// A file with only a header row, or no rows at all, is skipped without creating an output
		// file.
		if (rowCount <= 1)
			return;

		super.measureString0 = "変換 " + fileOpen.getName();
		// Progress counts rows starting at 1 because row 0 is the header, so the current count
		// tops out at rowCount-1.
		super.measureCountAll = rowCount;
		int pointCount = 0;
		try
		{
			PrintStream printStream = new PrintStream(new FileOutputStream(fileSave));
			// No header is written to the output. Each output line holds the name, the two plane
			// coordinates and the code.
			for (int r = 1; r < rowCount; r++)
			{
				super.measureCountCurrent = r;
				if (csvData.getColumnCount(r) < 4)
				{
					report.report(Reportable.WARNING, (r + 1) + "行は" + csvData.getColumnCount(r) + "列で4列未満です");
					continue;
				}
				String line = convertRow(csvData.getString(r, 0), csvData.getString(r, 1),
						csvData.getString(r, 2), csvData.getString(r, 3), coordNumber);
				if (line == null)
				{
					report.report(Reportable.WARNING, (r + 1) + "行のN=[" + csvData.getString(r, 1) + "],E=["
							+ csvData.getString(r, 2) + "]を平面直角座標に変換できません");
					continue;
				}
				printStream.println(line);
				pointCount++;
			}
			printStream.close();
			report.reportSave(fileSave, "点数=" + pointCount);
			appMediator.showReportLastRow();
		}
		catch (IOException e)
		{
			report.report(Reportable.WARNING, fileSave.getAbsolutePath() + " を保存できません");
		}
	}

	/**
	 * 1行を変換する。UTM（日本測地系、ゾーン53）→緯度経度→世界測地系→平面直角座標。
	 * @param name 名前
	 * @param strN UTMのN
	 * @param strE UTMのE
	 * @param code コード
	 * @param coordNumber 平面直角座標系の系番号
	 * @return 出力行（名前, X, Y, コード。X,Yは測量の座標）、変換できなければnull
	 */
	static String convertRow(String name, String strN, String strE, String code, int coordNumber)
	{
		double utmN = StringUtil.parseDouble(strN);
		double utmE = StringUtil.parseDouble(strE);

		// UTM座標->緯度経度（日本測地系）
		if (!BL2UTMTokyoDatum.utm2BlRadian(utmE, utmN, UTM_ZONE))
			return null;
		// The converter leaves its result in the static fields radianB and radianL, so they are
		// read right after the call that set them.
		double degreeB = Math.toDegrees(BL2UTMTokyoDatum.radianB);
		double degreeL = Math.toDegrees(BL2UTMTokyoDatum.radianL);

		// 日本測地系->世界測地系
		PointBLH blh = new PointBLH();
		// Any step that returns false abandons the row with null, which process1 reports as a
		// warning before moving on.
		if (!TKY2JGD.Tokyo97toITRF94(degreeB, degreeL, blh))
			return null;

		// 緯度経度->平面直角座標系
		if (!BL2XY.calcXYDegree(blh.getDegreeL(), blh.getDegreeB(), coordNumber))
			return null;

		// 平面直角座標系のX、YはCSVのY列、X列
		return name + "," + Fmt.fmt(BL2XY.coordinateY, DECIMAL_PLACE) + "," + Fmt.fmt(BL2XY.coordinateX, DECIMAL_PLACE) + "," + code;
	}
}
