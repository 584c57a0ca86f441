/*
 * Lets the user choose one or more DEM files, either through a file chooser or by drag and drop,
 * and reads each one as CSV rows holding row number, column number, longitude, latitude, elevation
 * and attribute. Each row's longitude and latitude are converted to plane XY in the coordinate
 * system picked on the accessory panel, and the row becomes a coloured point in a new shape
 * dataset per file, which is then passed on for display. actionPerformed shows the dialog and
 * starts a worker thread. process0 sets up the cursor, report and monitor and cleans up
 * afterwards, process1 loops over the files, and process2 validates and converts the rows.
 * Progress is shared with the monitor through the inherited measure fields.
 */
package ixdefen.main.dem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dem.DEMFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.SwingUtil;
import ixdefen.util.FileColor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 開く DEM(.dem).
 */
public class DEM1ReadAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	// メニュー.
	private static final String MENU_NAME = "開く DEM(.dem)";

	// メディエーター.
	private AppMediator appMediator;

	// ファイルチューザー.
	private JFileChooser jFileChooser;

	// アクセサリーパネル.
	private DEM1ReadPanel dem1ReadPanel;

	/**
	 * Constructor.
	 */
	public DEM1ReadAction(AppMediator appMediator)
	{
		// The menu label is MENU_NAME followed by "...", while the dialog title set below uses
		// MENU_NAME alone.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	//. ========================================
	//.  アクションパフォーマーズ.
	//. ========================================

	/**
	 * アクション処理.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// A menu invocation passes no drag-and-drop info, so the dialog opens with the directory
		// and selection it remembers from the last run.
		actionPerformed((DragAndDropInfo)null);
	}

	/**
	 * アクション処理.
	 */
	public void actionPerformed(DragAndDropInfo dragAndDropInfo)
	{
		// Progress state is reset at the start of each run; process0 sets measureProcessDone when
		// the run ends.
		super.measureInitialize();

		// ファイルチューザーがなかったら生成.
		if (jFileChooser == null)
		{
			// The chooser is built only on the first call and then reused, so its directory,
			// filter and accessory panel carry over between runs.
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);

			SwingUtil.increaseFileChooserHeight(jFileChooser);

			// ファイルチューザーの現在ディレクトリーを更新.
			appMediator.updateCurrentDirectory(
				jFileChooser, 280);

			// アクセサリーパネルを生成して設定.
			dem1ReadPanel = new DEM1ReadPanel(MENU_NAME, appMediator);

			// アクセサリーパネルのコンポーネントを設定.
			dem1ReadPanel.initialize();

			jFileChooser.setAccessory(dem1ReadPanel);

			// ファイルフィルターを設定.
			jFileChooser.setFileFilter(new DEMFileFilter());

			// Multi-selection matters because process1 reads every file from getSelectedFiles, not
			// only getSelectedFile.
			jFileChooser.setMultiSelectionEnabled(true);
		}

		// Dropped files are preselected, and the first file's parent becomes the current
		// directory; the dialog still opens so the user can confirm or change the choice.
		if (dragAndDropInfo != null)
		{
			File[] files = dragAndDropInfo.getSelectedFile();
			if (files != null)
			{
				if (files.length > 0)
				{
					jFileChooser.setCurrentDirectory(files[0].getParentFile());
					jFileChooser.setSelectedFiles(files);
					dragAndDropInfo.resetExtension(jFileChooser);
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		int returnVal = jFileChooser.showOpenDialog(landFrame);

		// Cancel or a dialog error ends the action with nothing read.
		if (returnVal != JFileChooser.APPROVE_OPTION) {return;}

		// Only this one file is checked for null here; the full list is read later in process1.
		File file = jFileChooser.getSelectedFile();
		if (file == null) {return;}

		// アクセサリーパネル更新.
		dem1ReadPanel.updateIni(false, null);

		// ディレクトリーを更新.
		appMediator.setDirectory(
			file, 280, null);

		// Reading runs on a new thread, so the dialog can close and the monitor can update while
		// files are processed.
		spawn();
	}

	// Spawn.
	private void spawn()
	{
		// 別スレッドで処理を実行.
		Runnable runnable = new Runnable() {public void run() {process0();}};
		(new Thread(runnable)).start();
	}

	// Process.
	private void process0()
	{
		// The Performance object is created first so that the finally block can report elapsed
		// time and memory for the whole run.
		Performance performance = new Performance();

		// レポート.
		LandReport report = appMediator.getLandReport();
		report.report(
			Reportable.SEPARATOR,
			performance.getMemoryInformation(false));
		report.report(Reportable.REPORT, MENU_NAME + "開始...");

		// ステータスバー.
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "...");

		// 砂時計.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorBak = landFrame.getCursor();
		// The previous cursor is kept so that the finally block can restore it on every exit path,
		// including out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			// モニター.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			// The monitor is started before process1 so it can follow the progress fields that
			// process2 updates.
			monitor.spawn(appMediator.getLandFrame());

			// Process1.
			process1();
		}
		catch (OutOfMemoryError e)
		{
			// A garbage collection is requested before the warning is reported and the dialog is
			// shown.
			System.gc();

			// メモリー不足の場合で、エラー処理.
			String reportString =
				"メモリ不足でファイル読み込み処理を中断しました";
			report.report(Reportable.WARNING, reportString);
			report.report(Reportable.SEPARATOR, null);

			// エラーダイアログを表示.
			appMediator.showWarningDialog(
				"メモリ不足で処理を中断しました");

			// This return still runs the finally block, so the cursor is restored and
			// measureProcessDone is set.
			return; // END 強制終了.
		}
		catch (Exception e)
		{
			// 予期せぬ例外エラーはコンソールに出力.
			e.printStackTrace();
		}
		finally
		{
			landFrame.setCursor(cursorBak);
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			landStatusBar.message(
				MENU_NAME + " 終了 (" +
				performance.getMemoryInformation(true) + ")");
			performance.report(report);
			report.report(
				Reportable.SEPARATOR,
				performance.getMemoryInformation(true));

			// 下部のレポートを表示.
			appMediator.showReportLastRow();

			// Set last, after all reporting, to mark the run as finished.
			super.measureProcessDone = true;
		}
	}

	// Process1.
	private void process1()
	{
		appMediator.popReportPanel();

		// レポート.
		LandReport report = appMediator.getLandReport();

		File[] files = jFileChooser.getSelectedFiles();

		int countRead = 0;
		for (int ii = 0; ii < files.length; ++ii)
		{
			// A false from process2, meaning a file could not be read or had no rows, stops the
			// loop, and later files are skipped; files already read stay loaded.
			if (process2(files[ii]) == false)
			{
				break; // for
			}
			++countRead;
		}

		// The summary appears only if at least one file was processed; files that produced no
		// points still count.
		if (countRead > 0)
		{
			// DEMファイルをリードしました.
			report.report(
				Reportable.REPORT,
				countRead + "個のDEMファイルをリードしました");
		}
	}

	// Process2.
	private boolean process2(File file)
	{
		appMediator.getLandFrame();
		LandReport report = appMediator.getLandReport();
		String fileName = file.getAbsolutePath();

		// csvデータを得る.
		CSVData csvData = readFile(file);
		// readFile has already reported an empty file, so no further message is needed here.
		if (csvData == null) {return false;}

		// 座標系を得る.
		int coordinateSystem = dem1ReadPanel.getCoordSystemNumber();

		// shpDataを生成して得る.
		SHPData shpData = createShpData(file);

		int rowCount = csvData.getRowCount();
		measureString0 = file.getName();
		// measureCountAll is the row total of the current file, and the counter restarts from zero
		// for each file.
		measureCountAll = rowCount;
		for (int ii = 0; ii < rowCount; ++ii)
		{
			// 経過を設定.
			measureCountCurrent = ii;

			int colCount = csvData.getColumnCount(ii);
			// Rows with fewer than six columns are skipped without a warning, unlike the
			// blank-field cases below.
			if (colCount < 6) {continue;} // for

			// csvファイルの項目を得る.
			String kyoku = csvData.getString(ii, 0);
			String retsu = csvData.getString(ii, 1);
			String keido = csvData.getString(ii, 2);
			String ido   = csvData.getString(ii, 3);
			String hyoko = csvData.getString(ii, 4);
			String zokusi    = csvData.getString(ii, 5);

			// 各項目のディティールチェック.

				if ((kyoku == null) || (kyoku.length() == 0))
				{
					// 行番号が未定義です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) + "行の行番号が空白です");

					// Row numbers in the messages are one-based (ii + 1).
					continue; // for
				}

				if ((retsu == null) || (retsu.length() == 0))
				{
					// 列番号が未定義です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) + "行の列番号が空白です");

					continue; // for
				}

				if ((keido == null) || (keido.length() == 0))
				{
					// 経度が未定義です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) + "行の経度が空白です");

					continue; // for
				}

				if ((ido == null) || (ido.length() == 0))
				{
					// 緯度が未定義です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) + "行の緯度が空白です");

					continue; // for
				}

				if ((hyoko == null) || (hyoko.length() == 0))
				{
					// 標高が未定義です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) + "行の標高が空白です");

					continue; // for
				}

				// These length checks run before the substring calls below, which take fixed digit
				// positions: 3+2 for longitude and 2+2 for latitude, plus at least one seconds
				// digit.
				if (keido.length() < 7)
				{
					// 経度が７桁未満です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) +
						"行の経度が７桁未満です");

					continue; // for
				}

				if (ido.length() < 6)
				{
					// 緯度が６桁未満です.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) +
						"行の緯度が６桁未満です");

					continue; // for
				}

				// BLからXY座標に変換.
				double longitude = // Longitude.
					StringUtil.parseInt(keido.substring(0, 3)) +
					StringUtil.parseInt(keido.substring(3, 5)) / 60.0 +
					StringUtil.parseDouble(keido.substring(5)) / 3600.0;
				// Longitude is parsed as DDD MM SS... and latitude as DD MM SS..., with any
				// trailing decimals kept in the seconds. For example, "1394530.5" gives 139 +
				// 45/60 + 30.5/3600 = 139.758472, and "354512" gives 35 + 45/60 + 12/3600 =
				// 35.753333.
				double latitude = // Latitude.
					StringUtil.parseInt(ido.substring(0, 2)) +
					StringUtil.parseInt(ido.substring(2, 4)) / 60.0 +
					StringUtil.parseDouble(ido.substring(4)) / 3600.0;
				// On success, the XY result is read from the static coordinateX and coordinateY
				// fields of BL2XY; on failure, the row is reported and no point is added.
				if (BL2XY.calcXYDegree(
					longitude, latitude, coordinateSystem) == false)
				{
					// XY座標が計算できません.
					report.report(
						Reportable.WARNING,
						fileName + " " + (ii + 1) +
						"行のXY座標が計算できません");

				}
				else
				{
					// shpDataにレコードを追加する.
					addRecord(
						kyoku, retsu, keido, ido, hyoko, zokusi,
						BL2XY.coordinateX, BL2XY.coordinateY,
						StringUtil.parseDouble(hyoko), shpData);
				}
		} // Line Loop

		// The row total includes skipped rows, so the point count can be smaller; the difference
		// equals the number of rows that were dropped.
		int recordSize = shpData.getRecordSize();
		report.report(
			Reportable.REPORT, fileName + " 全行数=" + rowCount);
		report.report(
			Reportable.REPORT, fileName + " 点数=" + recordSize);

		// shpDataにレコードが追加されていたら可視化.
		if (shpData.getRecordSize() > 0)
		{
			// Only a file that produced at least one point is handed to SHPReadAction.process5 for
			// display, and the shape file table is then refreshed.
			SHPReadAction.process5(
				shpData,		// shpData.
				8,				// shpType.
				shpData.getFileName(),	// File name.
				MENU_NAME,				// File filter name.
				0.0F,					// Elevation.
				null,					// Triangles.
				true,					// Show report.
				null, null,
				appMediator, false);

			appMediator.updateShpFileTablePanel();
		}

		// Returns true even when no point was added, so process1 moves on to the next file.
		return true;
	}

	/**
	 * PointレコードをshpDataに追加.
	 */
	private void addRecord(
		String kyoku,	// 行.
		String retsu,	// 列.
		String keido,	// 経度.
		String ido,		// 緯度.
		String hyoko,	// 標高.
		String zokusi,	// 属性.
		double xx,		// X.
		double yy,		// Y.
		double zz,		// Z.
		SHPData shpData) // .shpデータ構造.
	{
		// レポートを取得.
		LandReport report = appMediator.getLandReport();

		// shpDataにレコードを追加する.
		SHPRecord record = shpData.createNewRecord();

		// 点を追加.
		record.addElement(new SHPPoint(
			xx, yy, zz, true, false, record));

		// 属性を設定.
			// 行.
			record.setAttributeMisc(0, kyoku, report);

			// 列.
			record.setAttributeMisc(1, retsu, report);

			// 経度.
			record.setAttributeMisc(2, keido, report);

			// 緯度.
			record.setAttributeMisc(3, ido, report);

			// 標高.
			record.setAttributeMisc(4, hyoko, report);

			// 属性.
			record.setAttributeMisc(5, zokusi, report);

		// 属性に応じて色を設定.
		int zokusiInt = StringUtil.parseInt(zokusi);
		// The attribute value picks the 2D colour: 0 is green, 1 yellow, 2 cyan, 3 blue, and any
		// other value gray. Each record holds one point, and its six attributes are stored as
		// strings in the field order from createShpData.
		switch (zokusiInt)
		{
			case 0:
				record.setColorDraw(Color.green);
			break;

			case 1:
				record.setColorDraw(Color.yellow);
			break;

			case 2:
				record.setColorDraw(Color.cyan);
			break;

			case 3:
				record.setColorDraw(Color.blue);
			break;

			default:
				record.setColorDraw(Color.gray);
		}
		// Same mapping as above for the 3D colour, so 2D and 3D views show each point in the same
		// colour.
		switch (zokusiInt)
		{
			case 0:
				record.setColor3fDraw(FileColor.color3f_green);
			break;

			case 1:
				record.setColor3fDraw(FileColor.color3f_yellow);
			break;

			case 2:
				record.setColor3fDraw(FileColor.color3f_cyan);
			break;

			case 3:
				record.setColor3fDraw(FileColor.color3f_blue);
			break;

			default:
				record.setColor3fDraw(FileColor.color3f_gray);
		}

		// レコードをshpDataに追加.
	    shpData.addRecord(record);

	}

	/**
	 *  ファイルからSHPDataを生成する.
	 */
	private SHPData createShpData(File file)
	{
		// レポートを取得.
		LandReport report = appMediator.getLandReport();

		// 新規ファイル.
		String body = StringUtil.getBodyName(file.getName());
		// The output path is the input's body name plus ".shp", in the same directory as the input
		// file.
		File newFile = new File(file.getParentFile(), body + ".shp");

		// Six fields match CSV columns 0 to 5 and the attribute indexes used in addRecord.
		int fieldSize = 6;

		// フィールドサイズを設定.
		String[] fieldName = new String[fieldSize];  // Field Name.
		char[]   fieldType = new char[fieldSize]; // Field Type.
		int[]    fieldLength    = new int[fieldSize]; // Field Length.
		int[]    fieldDecimal   = new int[fieldSize]; // Field Decimal.
		// No size limits are given for the fields.
		int[]    fieldSizeMax   = null; // Field Size Max.
		int[]    fieldSizeMin   = null; // Field Size Min.

		// フィールド名を設定.
		fieldName[0] = "行"; // 行.
		fieldName[1] = "列"; // 列.
		fieldName[2] = "経度"; // 経度.
		fieldName[3] = "緯度"; // 緯度.
		fieldName[4] = "標高"; // 標高.
		fieldName[5] = "属性"; // 属性.

		// フィールドタイプとフィールド長とフィールド小数点桁を設定.
		for (int ii = 0; ii < fieldSize; ++ii)
		{
			// Every field is character type, length 10, with no decimals, so numeric values such
			// as elevation are stored as text; the numeric elevation goes into the point's Z
			// instead.
			fieldType[ii] = 'C';
			fieldLength[ii]  = 10;
			fieldDecimal[ii] =  0;
		}

		// 新しいSHPData生成.
		SHPData newShpData = new SHPData(
			1, // Mode new.
			newFile.getName(), // File name body.
			newFile.getAbsolutePath(), // File name full absolute path.
			fieldName, // Field Name.
			fieldType, // Field Type.
			fieldLength, // Field Length.
			fieldDecimal, // Field Decimal.
			fieldSizeMax, // Field Size Max.
			fieldSizeMin, // Field Size Min.
			report);

		// shape属性を編集可能に.
		newShpData.setEditable();

		return newShpData;
	}

	/**
	 * DEMファイルを読み込んでCSVDataに変換する.
	 * @param file DEMファイル.
	 * @return CSVData.
	 */
	private CSVData readFile(File file)
	{
		// レポート.
		LandReport report = appMediator.getLandReport();

		// DEMデータ.
		CSVData csvData = new CSVData();

		// DEMファイルをCSVDataとして読み込み.
		boolean readResult =
			csvData.readCsvFile(
				file.getAbsolutePath(),
				file.getName(),
				report);

		// 読み込みエラーの場合.
		if (readResult == false) {return null;} // readFile.

		// データなしの場合.
		if (csvData.getRowCount() == 0)
		{
			// はデータがありません.
			String msg =
				file.getAbsolutePath() + "にはデータがありません";
			report.report(Reportable.WARNING, msg);

			// A failed read returns null with no message of its own here, while an empty file is
			// reported as a warning first; either way, process1 stops reading further files.
			return null; // readFile.
		}

		return csvData;
	}

}
