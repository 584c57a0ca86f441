/*
 * Checks the attribute fields of one shapefile against a definition CSV and reports each
 * difference to the frame, and optionally to a result CSV. actionPerformed shows a reusable dialog
 * and, once it is confirmed, starts a new thread. On that thread, process00 to process02 handle
 * memory errors, start and end messages and the optional output file. process03 loads the
 * shapefile and the definition CSV. process04 compares each valid CSV row through process05, then
 * looks for DBF fields the CSV does not define. Every path and option is read from the dialog
 * while the thread runs.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイルの点検を行う。
 *
 */
class DeliveryCheckShapeFile0Action extends AbstractAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "シェープファイルのフィールド検査";
	private DeliveryCheckFrame deliveryCheckFrame;
	private Reportable reportable;
	/**
	 * Created on the first action and reused after that; initialize is called before each showing.
	 */
	private DeliveryCheckShapeFile0Dialog deliveryCheckShapeFile0Dialog;

	/**
	 * コンストラクタ
	 * @param deliveryCheckFrame DelivertyCheckFrameインスタンス
	 */
	DeliveryCheckShapeFile0Action(DeliveryCheckFrame deliveryCheckFrame) {
		super(MENU_NAME + "...");
		this.deliveryCheckFrame = deliveryCheckFrame;
		// Both fields hold the same frame, which serves as the window owner and as the message
		// sink.
		this.reportable = deliveryCheckFrame;
	}

	public void actionPerformed(ActionEvent e) {
		// Only the first call builds, packs and centres the dialog; later calls just reinitialize
		// it.
		if (deliveryCheckShapeFile0Dialog == null) {
			deliveryCheckShapeFile0Dialog = new DeliveryCheckShapeFile0Dialog(
					MENU_NAME, deliveryCheckFrame);
			deliveryCheckShapeFile0Dialog.initialize();
			deliveryCheckShapeFile0Dialog.pack();
			deliveryCheckShapeFile0Dialog.setLocationToCenter(deliveryCheckFrame);
		} else {
			deliveryCheckShapeFile0Dialog.initialize();
		}
		deliveryCheckShapeFile0Dialog.setVisible(true);
		// isOK is read as soon as setVisible returns, and the check starts only when it is true.
		if (!deliveryCheckShapeFile0Dialog.isOK()) {
			return;
		}
		spawn();
	}

	/**
	 * 指定処理を別スレッド化する
	 */
	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process00();
			}
		};
		// The check runs on a new thread rather than the thread that delivered the action event.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void process00() {
		try {
			process01();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			deliveryCheckFrame.warinig("メモリ不足で処理を中断しました");
		}
	}

	private void process01() {
		@SuppressWarnings("unused")
		Performance performance = new Performance();

		deliveryCheckFrame.report("");
		deliveryCheckFrame.report("シェープファイルのフィールド検査 開始");


		process02();

		deliveryCheckFrame.report("シェープファイルのフィールド検査 終了");
	}

	/**
	 * データベース一貫性チェック処理を行う。
	 */
	private void process02() {
		String saveCsv = deliveryCheckShapeFile0Dialog.getSaveCsv();
		// With no output path, the check still runs with a null stream, and every later write
		// tests printStream for null.
		if (saveCsv == null || saveCsv.length() == 0) {
			process03(null);
			return;
		}
		String csvPath = StringUtil.appendExtension(saveCsv, "csv", true);
		File file = new File(csvPath);
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			// The header row is written before any result line.
			printStream.println("判定,フォルダ,フォルダ,フォルダ");
			process03(printStream);
			// Closing flushes the buffered output, and the saved message is reported only after
			// that. FileNotFoundException can only come from opening the FileOutputStream.
			printStream.close();
			deliveryCheckFrame.report(Reportable.GOODNEWS,
					file.getAbsolutePath() + "を保存しました");
		} catch (FileNotFoundException e) {
			deliveryCheckFrame.warinig(file.getAbsolutePath() + "を開くことができません");
		}
	}

	/**
	 * データベースの一貫性をチェックする。
	 * @param printStream PrintStream
	 */
	private void process03(PrintStream printStream) {
		String openShp = deliveryCheckShapeFile0Dialog.getOpenShp();
		File file = new File(openShp);
		if (!file.exists()) {
			reportable.report(Reportable.WARNING,
					"シェープファイル「" + file.getAbsolutePath()
					+ "がありません");
			return;
		}
		SHPReader shpReader = new SHPReader();
		String[] folderName = null;
		Rect2d erea = null;
		SHPData shpData = shpReader.readShpFile(file.getAbsolutePath(), file.getName(),
				folderName, erea, reportable, false, deliveryCheckShapeFile0Dialog);
		// Cancellation is tested before the null result, so a cancelled read is reported as
		// cancelled rather than as a file that cannot be opened.
		if (shpReader.isCanceled()) {
			reportable.report(Reportable.WARNING,
					"シェープファイル「" + file.getAbsolutePath()
					+ "のリードがキャンセルされました");
			return;
		}
		if (shpData == null) {
			reportable.report(Reportable.WARNING,
					"シェープファイル「" + file.getAbsolutePath()
					+ "が開けません");
			return;
		}
		String openCsv = deliveryCheckShapeFile0Dialog.getOpenCsv();
		File csvFile = new File(openCsv);
		if (!csvFile.exists()) {
			deliveryCheckFrame.report(Reportable.WARNING, "定義CSVファイル「"
					+ csvFile.getAbsolutePath() + "」がありません");
			return;
		}
		CSVData csvData = CSVData.readCsvFile(csvFile, deliveryCheckFrame);
		// readCsvFile is given the frame, and a null result ends the check without a further
		// message here.
		if (csvData == null) {
			return;
		}
		deliveryCheckFrame.reportOpen(csvFile, null);
		String message = "タイプ = " + shpData.getShapeTypeName(false) + " "
				+ shpData.getShapeTypeName(true);
		reportable.report(Reportable.REPORT, message);
		if (printStream != null) {
			printStream.println(message);
		}
		// The all-clear message appears only when process04 returns true; each mismatch has
		// already been reported on its own line.
		if (process04(shpData, csvData, printStream)) {
			message = shpData.getFullName() + "とフィールド構成とCSVの定義との違いはありません";
			reportable.report(Reportable.GOODNEWS, message);
			if (printStream != null) {
				printStream.println(message);
			}
		}
	}

	/**
	 * データベースの一貫性をチェックする。
	 * @param shpData SHPData
	 * @param csvData CSVData
	 * @param printStream PrintStream
	 * @return true:正常、false:異常
	 */
	private boolean process04(SHPData shpData, CSVData csvData, PrintStream printStream) {
		boolean isOK = true;
		int rowCount = csvData.getRowCount();
		// Holds the name of every CSV row that reached process05, whether it matched or not, for
		// the reverse check below.
		HashSet<String> set = new HashSet<String>(rowCount);
		// Every row, including row 0, is read as one field definition: name, type, length and
		// decimal places in the first four columns.
		for (int row = 0; row < rowCount; row++) {
			String[] s = csvData.getString(row);
			// Rows with fewer than four cells or any blank cell among them are skipped silently,
			// so their names never enter the set.
			if (s == null || s.length < 4) {
				continue;
			}
			if (s[0] == null || s[0].length() == 0) {
				continue;
			}
			if (s[1] == null || s[1].length() == 0) {
				continue;
			}
			if (s[2] == null || s[2].length() == 0) {
				continue;
			}
			if (s[3] == null || s[3].length() == 0) {
				continue;
			}
			String name = s[0];
			// Only the first character is used, so "N" and "NUM" both compare as 'N'.
			char type = s[1].charAt(0);
			// A non-integer length or decimal count is warned about only through reportable, not
			// in the output CSV, and the name is not added to the set.
			if (!StringUtil.isIntegerNumber(s[2])) {
				reportable.report(Reportable.WARNING,
						csvData.getFullName() + "の" + (row + 1) + "行3列のフィールド長"
						+ "「" + s[2] + "」"
						+ "が整数ではありません");
				continue;
			}
			int length = StringUtil.parseInt(s[2]);
			if (!StringUtil.isIntegerNumber(s[3])) {
				reportable.report(Reportable.WARNING,
						csvData.getFullName() + "の" + (row + 1) + "行4列の小数点以下桁数"
						+ "「" + s[3] + "」"
						+ "が整数ではありません");
				continue;
			}
			int decimal = StringUtil.parseInt(s[3]);
			if (!process05(shpData, name, type, length, decimal, printStream)) {
				// The loop goes on after a mismatch so that every row is reported.
				isOK = false;
			}
			// Added even on mismatch, so that field is not reported again as absent from the CSV.
			set.add(name);
		}
		// Reverse pass: a DBF field with no valid CSV row is reported and makes the result false.
		String[] fieldNames = shpData.getDbfData().getFieldNames();
		if (fieldNames != null) {
			for (int i = 0; i < fieldNames.length; i++) {
				if (!set.contains(fieldNames[i])) {
					String message = shpData.getFullName() + "のフィールド"
							+ "「" + fieldNames[i] + "」"
							+ "は定義CSVにありません";
					reportable.report(Reportable.WARNING, message);
					if (printStream != null) {
						printStream.println(message);
					}
					isOK = false;
				}
			}
		}
		return isOK;
	}

	/**
	 * データベース一貫性チェック処理の主要部分を処理する。
	 * @param shpData SHPData
	 * @param name フィールド名
	 * @param type データ型
	 * @param length フィールド長
	 * @param decimal 小数点以下桁数
	 * @param printStream PrintStream
	 * @return true:正常、false:異常
	 */
	private boolean process05(SHPData shpData, String name, char type, int length, int decimal,
			PrintStream printStream) {
		DBFData dbfData = shpData.getDbfData();
		// A field missing from the DBF is reported once, and the other comparisons are skipped.
		if (!dbfData.hasFieldName(name)) {
			String message = shpData.getFullName() + "にはフィールド"
					+ "「" + name + "」"
					+ "がありません";
			reportable.report(Reportable.WARNING, message);
			if (printStream != null) {
				printStream.println(message);
			}
			return false;
		}
		boolean isOK = true;
		int columnIndex = dbfData.getColumnIndex(name);
		char fieldType = dbfData.getFieldType(columnIndex);
		// The type is compared as a single character and is case-sensitive.
		if (fieldType != type) {
			String message = shpData.getFullName() + "の"
					+ "フィールド"
					+ "「" + name + "」"
					+ "のタイプ"
					+ "「" + fieldType + "」"
					+ "と定義CSVの"
					+ "「" + type + "」"
					+ "が異なります";
			reportable.report(Reportable.WARNING, message);
			if (printStream != null) {
				printStream.println(message);
			}
			isOK = false;
		}
		int fieldLength = dbfData.getFieldLength(columnIndex);
		if (fieldLength != length) {
			String message = shpData.getFullName() + "の"
					+ "フィールド"
					+ "「" + name + "」"
					+ "のフィールド長"
					+ "「" + fieldLength + "」"
					+ "と定義CSVの"
					+ "「" + length + "」"
					+ "が異なります";
			reportable.report(Reportable.WARNING, message);
			if (printStream != null) {
				printStream.println(message);
			}
			isOK = false;
		}
		// Decimal places are compared only for DBF types N and F. For example, a C field whose CSV
		// row gives 2 decimals still passes, although that column must still be an integer.
		if (fieldType == 'N' || fieldType == 'F') {
		int fieldDecimal = dbfData.getDecimalLength(columnIndex);
			if (fieldDecimal != decimal) {
				String message = shpData.getFullName() + "の"
						+ "フィールド"
						+ "「" + name + "」"
						+ "の小数点以下桁数"
						+ "「" + fieldDecimal + "」"
						+ "と定義CSVの"
						+ "「" + decimal + "」"
						+ "が異なります";
				reportable.report(Reportable.WARNING, message);
				if (printStream != null) {
					printStream.println(message);
				}
				isOK = false;
			}

		}
		return isOK;
	}
}
