/*
 * Lets the user pick one or more CSV files that list photo locations, and turns each file into an
 * editable point layer that is then registered for display. actionPerformed builds the file
 * chooser and its option panel once, checks the panel input, then hands the work to a background
 * thread. process0 wraps process1 with cursor, report and memory handling; process1 loops over the
 * selected files, and process2 parses each row into point records through addRecord. The chooser
 * and panel are shared fields, so later steps read the selection and options made in the dialog.
 * Each record also stores a command line that opens its photo.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class ImageReadPictureCsvAction extends MeasurableAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "開く 写真CSV";

	/** 写真ファイル名 */
	private static final String FIELD_NAME_FILE = "FILE";
	/**
	 * Attribute field for the point's display label; addRecord falls back to the photo file name
	 * when the label column is missing or empty.
	 */
	private static final String FIELD_NAME_LABEL = "LABEL";
	/**
	 * Attribute field holding the color text from the sixth CSV column exactly as read, which may
	 * be null.
	 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	/** メディエタ */
	private AppMediator appMediator;

	/** ファイルダイアログ */
	private JFileChooser jFileChooser;

	/** 拡張パネル */
	private ImageReadPictureCsvPanel imageReadPictureCsvPanel;

	/**
	 * コンストラクタ
	 */
	public ImageReadPictureCsvAction(AppMediator appMediator) {
		// The menu text gets an ellipsis, while MENU_NAME alone is reused as the dialog title and
		// as the prefix of report and status messages.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニューが選ばれたときの処理
	 * 
	 * @param e イベント ActionEvent についての情報
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Resets the progress fields that the monitor reads, before a new run starts.
		super.measureInitialize();

		// The chooser and option panel are built on first use and then reused, so the folder,
		// filter and panel settings carry over between invocations.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			LastFolder.updateCurrentDirectory(jFileChooser, 310);

			// 拡張パネル
			imageReadPictureCsvPanel = new ImageReadPictureCsvPanel(MENU_NAME, appMediator);
			imageReadPictureCsvPanel.initialize();
			jFileChooser.setAccessory(imageReadPictureCsvPanel);

			// CSVファイルフィルタ
			jFileChooser.addChoosableFileFilter(new CSVFileFilter());
			// With multi-selection on, process1 reads every chosen file through getSelectedFiles;
			// getSelectedFile below only checks that something was chosen and records the folder.
			jFileChooser.setMultiSelectionEnabled(true);
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Cancelling or closing the dialog ends the action with nothing changed.
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
			return;

		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return;

		// 拡張パネルのユーザエントリ入力チェック
		if (!imageReadPictureCsvPanel.checkValid(MENU_NAME, appMediator))
			return;

		// イニファイルを更新する
		imageReadPictureCsvPanel.updateIni(false, null);

		// 選択したフォルダ名を保存する
		LastFolder.setFolderName(file, 310, "csv");

		// スレッドで起動する
		spawn();
	}

	/**
	 * スレッドで起動する
	 */
	private void spawn() {
		// The work runs off the event thread so the dialog can close and the monitor can update
		// while files load; nothing waits for this thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * MENU_NAME実行(0)
	 */
	private void process0() {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor starts before process1 so it can poll the measure fields that process2
			// updates row by row.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1();

		} catch (OutOfMemoryError e) {
			// When memory runs out, the remaining files are abandoned, a collection is requested
			// and the user is warned; other exceptions are only printed.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// The finally block restores the cursor, writes the closing report lines and sets
			// measureProcessDone so the monitor can stop, even after an error.
			landFrame.setCursor(cursorOld);
			landReport.report(Reportable.REPORT, "開く 写真CSV終了");
			landStatusBar.message(MENU_NAME + " 終了 (" + performance.getMemoryInformation(true) + ")");

			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	/**
	 * MENU_NAME実行(1)
	 */
	private void process1() {
		LandReport landReport = appMediator.getLandReport();

		appMediator.popReportPanel();
		// Whether a data box existed before loading is passed to update2DArea; when that call
		// returns false the view is redrawn with draw2D instead.
		Rect3d rect3dOld = appMediator.getTotalDataBox();
		File[] files = jFileChooser.getSelectedFiles();
		int nFileCount = 0;
		for (int i = 0; i < files.length; i++) {
			// Only names with a csv extension are processed, and other selections are skipped
			// without being counted; a false result from process2 stops the remaining files.
			if (StringUtil.isSameExtension(files[i].getName(), "csv")) {
				if (!process2(files[i]))
					break;
				++nFileCount;
			}
		}

		if (!appMediator.update2DArea(rect3dOld == null))
			appMediator.draw2D();

		// The count includes files that readFile rejected, since process2 returns true for them;
		// for example, three selections with two csv files, one unreadable, still report 2.
		if (nFileCount > 0) {
			landReport.report(Reportable.REPORT, nFileCount + "個の写真CSVファイルをリードしました");
		}
	}

	/**
	 * MENU_NAME実行(2)
	 * 
	 * @return 処理を続ける場合 true
	 */
	private boolean process2(File file) {
		appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();
		String sFileName = file.getAbsolutePath();

		// An unreadable or empty file yields null, and returning true skips only this file.
		CSVData csvData = readFile(file);
		if (csvData == null)
			return true; // skip to process

		final boolean fTo3d = imageReadPictureCsvPanel.isTo3D();

		Point3d point3d = new Point3d();
		SHPData shpData = null;

		// Each CSV file gets its own fresh layer.
		shpData = createShpData(file);
		int nCount = csvData.getRowCount();

		// The progress monitor reads these fields: the file name, the total row count and the
		// current row.
		measureString0 = file.getName();
		measureCountAll = nCount;
		// The loop starts at row 1, so the first row is treated as a header and never becomes a
		// point.
		for (int i = 1; i < nCount; ++i) {
			measureCountCurrent = i;

			int nElements = csvData.getColumnCount(i);
			// Rows need at least the file, Y and X columns; shorter rows are skipped without a
			// warning.
			if (nElements < 3)
				continue;

			// Columns are file name, Y in column 1, X in column 2, then optional Z, label and
			// color in columns 3 to 5.
			String sFile = csvData.getString(i, 0);
			String sY = csvData.getString(i, 1);
			String sX = csvData.getString(i, 2);

			// ファイル名
			if (sFile == null || sFile.length() == 0) {
				// Reported row numbers are one-based, so loop index 1 appears as row 2; a row with
				// a warning is skipped.
				landReport.report(Reportable.WARNING, sFileName + " " + (i + 1) + "行のファイル名が空白です");
				continue;
			}
			// X座標
			if (sX == null || sX.length() == 0) {
				landReport.report(Reportable.WARNING, sFileName + " " + (i + 1) + "行のY座標が空白です");
				continue;
			}
			// Y座標
			if (sY == null || sY.length() == 0) {
				landReport.report(Reportable.WARNING, sFileName + " " + (i + 1) + "行のX座標が空白です");
				continue;
			}

			double dX = StringUtil.parseDouble(sX);
			double dY = StringUtil.parseDouble(sY);

			// Z defaults to 0 and is replaced only when a fourth column holds text that isNumber
			// accepts, such as "12.5".
			double dZ = 0;
			if (nElements > 3) {
				String sZ = csvData.getString(i, 3);
				if (sZ != null && sZ.length() > 0 && StringUtil.isNumber(sZ))
					dZ = StringUtil.parseDouble(sZ);
			}

			// 3次元変換
			if (fTo3d) {
				// With the panel's 3D option on, a height found on the TIN overrides the CSV Z; if
				// getAltitudeFormTin returns false the earlier Z is kept, and point3d is reused
				// across rows.
				point3d.x = dX;
				point3d.y = dY;
				if (appMediator.getAltitudeFormTin(point3d, false)) {
					dZ = point3d.z;
					landReport.report(Reportable.REPORT,
							sFileName + " " + sFile + " TINからZ値取得 " + Fmt.fmt(dZ, 3));
				}
			}

			// Label and color stay null when their columns are absent.
			String sLabel = null;
			if (nElements > 4)
				sLabel = csvData.getString(i, 4);

			String sColor = null;
			if (nElements > 5)
				sColor = csvData.getString(i, 5);

			// The command combines the CSV file's folder with the photo name from this row.
			String sRuntimeExec = createRuntimeExec(file, sFile);
			addRecord(sFile, sRuntimeExec, dX, dY, dZ, sLabel, sColor, shpData);
		}

		// ベースウィンドウに登録する
		int nPoints = shpData.getRecordSize();
		// The total includes the header and any skipped rows, so it can exceed the point count: a
		// header plus 10 rows, one with an empty file name, reports 11 and 9.
		landReport.report(Reportable.REPORT, sFileName + " 全行数=" + nCount);
		landReport.report(Reportable.REPORT, sFileName + " 点数=" + nPoints);

		// A layer with no records is never registered.
		if (shpData.getRecordSize() > 0) {
			// カラーモードを「色列」に変更する
			shpData.initializeColorByColor();

			Color ptColor = null;
			int ptSize = imageReadPictureCsvPanel.getPointSize();
			// The layer is handed over with the panel's point size and a null color.
			SHPReadAction.process5(shpData, 8, shpData.getFileName(),
					MENU_NAME, ptSize, ptColor, false, null, null, appMediator, false);

			// The LABEL field is the one passed to setAttributeToList.
			SHPReadAction.setAttributeToList(null, shpData, FIELD_NAME_LABEL, 1000, MENU_NAME, appMediator);

			appMediator.updateShpFileTablePanel();
		}

		return true;
	}
	
	/**
	 * レコードを追加する
	 * @param sFile 画像ファイル名
	 * @param sRuntimeExec 実行パラメータ
	 * @param dX X座標
	 * @param dY Y座標
	 * @param dZ Z座標
	 * @param sLabel ラベル
	 * @param sColor 色
	 * @param shpData 図形データ
	 */
	private void addRecord(String sFile, String sRuntimeExec, double dX, double dY, double dZ, String sLabel, String sColor, SHPData shpData) {
		LandReport landReport = appMediator.getLandReport();
		SHPRecord rec = shpData.createNewRecord();
		// The fourth constructor argument is true whenever dZ exceeds -999.0, which includes the
		// default of 0.
		rec.addElement(new SHPPoint(dX, dY, dZ, (dZ > -999.0), false, rec));
		// These attribute names must match the fields declared in createShpData.
		rec.setAttributeMisc(FIELD_NAME_FILE, sFile, landReport);
		if (sLabel != null && sLabel.length() > 0)
			rec.setAttributeMisc(FIELD_NAME_LABEL, sLabel, landReport);
		else
			rec.setAttributeMisc(FIELD_NAME_LABEL, sFile, landReport);
		rec.setAttributeMisc(FIELD_NAME_COLOR, sColor, landReport);
		rec.setAttributeMisc("RUNTIMEEXEC", sRuntimeExec, landReport);
		shpData.addRecord(rec, true);
		// The record number is taken from the layer size after the add, so it follows the count
		// that includes this record.
		rec.setRecordNumber(shpData.size());
	}
	
	/**
	 * 写真点用のSHPDataオブジェクトを生成する
	 * 
	 * @param file ファイル
	 * @return SHPDataオブジェクト
	 */
	private SHPData createShpData(File file) {
		LandReport landReport = appMediator.getLandReport();
		// Declares four character fields, each 254 wide with no decimals, in the order FILE,
		// LABEL, COLOR, RUNTIMEEXEC.
		int nFieldCount = 4;
		String[] sFieldNames = new String[nFieldCount];
		char[] aFieldTypes = new char[nFieldCount];
		int[] aFieldSizes = new int[nFieldCount];
		int[] aFieldDecimals = new int[nFieldCount];
		int[] aNumericCols = null;
		int[] aDateCols = null;
		int i = 0;

		sFieldNames[i] = FIELD_NAME_FILE;
		aFieldTypes[i] = 'C';
		aFieldSizes[i] = 254;
		aFieldDecimals[i] = 0;
		++i;

		sFieldNames[i] = FIELD_NAME_LABEL;
		aFieldTypes[i] = 'C';
		aFieldSizes[i] = 254;
		aFieldDecimals[i] = 0;
		++i;

		sFieldNames[i] = FIELD_NAME_COLOR;
		aFieldTypes[i] = 'C';
		aFieldSizes[i] = 254;
		aFieldDecimals[i] = 0;
		++i;

		sFieldNames[i] = "RUNTIMEEXEC";
		aFieldTypes[i] = 'C';
		aFieldSizes[i] = 254;
		aFieldDecimals[i] = 0;

		// The layer is named after the CSV in the same folder with a .shp extension; for example,
		// photos.csv gives photos.shp.
		File shpFile = new File(file.getParentFile(), StringUtil.getBodyName(file.getName()) + ".shp");
		SHPData shpData = new SHPData(11, shpFile.getName(), shpFile.getAbsolutePath(), sFieldNames,
				aFieldTypes, aFieldSizes, aFieldDecimals, aNumericCols, aDateCols, landReport);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * CSVファイルをリードする
	 * 
	 * @param file ファイル
	 * @return CSVファイル内容
	 */
	private CSVData readFile(File file) {
		LandReport landReport = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		// A failed read and a file with zero rows both return null, which process2 treats as a
		// skip.
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport))
			return null;
		if (csvData.getRowCount() == 0) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "にはデータがありません");
			return null;
		}
		return csvData;
	}

	/**
	 * 実行パラメータを生成する
	 * 
	 * @param file 読み込んでいるCSVファイル
	 * @param sFile 写真ファイル
	 * @return 実行パラメータ
	 */
	final String createRuntimeExec(File file, String sFile) {
		// 拡張子の取得
		String sExtension = StringUtil.getFileExtension(sFile);
		// Matching is case-insensitive, so "IMG_01.JPG" counts as an image; a null extension or
		// any other type takes the generic branch.
		if (sExtension != null
				&& (sExtension.compareToIgnoreCase("tiff") == 0
						|| sExtension.compareToIgnoreCase("tif") == 0
						|| sExtension.compareToIgnoreCase("gif") == 0
						|| sExtension.compareToIgnoreCase("jpg") == 0
						|| sExtension.compareToIgnoreCase("jpeg") == 0
						|| sExtension.compareToIgnoreCase("png") == 0
						|| sExtension.compareToIgnoreCase("bmp") == 0)) {
			// For images, the panel's viewer option chooses between the Windows picture viewer,
			// given an absolute path, and the paint program, given a backslash path.
			if (imageReadPictureCsvPanel.isViewerFax()) {
				String sRuntimeExec = "rundll32.exe C:/WINDOWS/system32/shimgvw.dll,ImageView_Fullscreen "
						+ new File(file.getParent(), sFile).getAbsolutePath();
				return sRuntimeExec;

			} else {
				// In replaceAll the replacement text is escaped, so each slash becomes one
				// backslash, while the appended separator literal is two backslash characters.
				String sRuntimeExec = "mspaint " + file.getParent().replaceAll("/", "\\\\") + "\\\\" + sFile;
				return sRuntimeExec;
			}

		} else {
			/* 関連付けられたアプリケーションで開く */
			String sRuntimeExec = "rundll32 url.dll,FileProtocolHandler " + file.getParent().replaceAll("/", "\\\\")
					+ "\\\\" + sFile;
			// Other file types go through the platform's URL protocol handler to open in their
			// associated program, with the path built the same way as in the paint branch.
			return sRuntimeExec;
		}
	}
}
