/*
 * Builds a per-span survey-range CSV next to a power-line CSV. The input is read through CSVData,
 * and each data row becomes a PowerLine1CsvRow. Each survey range in its powerLine1Invest array is
 * then written as one MS932 line. If reading returns null, nothing is written. If writing throws
 * an IOException, a warning is reported and reportSave is not called.
 */
package jp.co.welratro.application.powerline1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.main.LandReport;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 送電線のCSVファイルから作るCSVファイル
 */
class PowerLine1CsvFileUtil {
	/** 出力ファイル名の接尾辞 */
	private static final String SUFFIX = "-調査範囲.csv";
	/** 文字コード */
	private static final String ENCODING = "MS932";

	/**
	 * 送電線のCSVファイルと同じフォルダに、各径間の調査範囲の距離と座標のCSVファイル(名前-調査範囲.csv)を作る
	 * @param csvFile 送電線のCSVファイル (1行目は見出し、9列未満の行は無視)
	 * @param landReport レポート
	 */
	static void createPowerLine1CsvFile(File csvFile, LandReport landReport) {
		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		if (csvData == null) {
			return;
		}
		// The output name keeps the input's body name and adds SUFFIX. For example, "line.csv"
		// gives "line-調査範囲.csv" in the same folder.
		File saveFile = new File(csvFile.getAbsoluteFile().getParentFile(), StringUtil.getBodyName(csvFile.getName()) + SUFFIX);
		try (PrintStream printStream = new PrintStream(new FileOutputStream(saveFile), false, ENCODING)) {
			printStream.println("若番,老番,番号,始点の距離,終点の距離,始点X,始点Y,終点X,終点Y");
			// Row 0 is the header, so data starts at row 1. Null rows and rows shorter than 9
			// columns are skipped silently.
			for (int row = 1; row < csvData.getRowCount(); row++) {
				String[] strings = csvData.getString(row);
				if (strings == null || strings.length < 9) {
					continue;
				}
				PowerLine1CsvRow powerLine1CsvRow = new PowerLine1CsvRow(strings);
				// The third column is ii + 1, so the ranges of one span are numbered 1, 2, … A
				// span with an empty array adds no lines.
				for (int ii = 0; ii < powerLine1CsvRow.powerLine1Invest.length; ii++) {
					PowerLine1Invest invest = powerLine1CsvRow.powerLine1Invest[ii];
					printStream.println(powerLine1CsvRow.getTowerNumberInit() + "," + powerLine1CsvRow.getTowerNumberTerm() + "," + (ii + 1)
							+ "," + Fmt.fmt(invest.distanceInit, 3) + "," + Fmt.fmt(invest.distanceTerm, 3)
							+ "," + Fmt.fmt(invest.initX, 3) + "," + Fmt.fmt(invest.initY, 3)
							+ "," + Fmt.fmt(invest.termX, 3) + "," + Fmt.fmt(invest.termY, 3));
				}
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "を保存できません");
			// Returning here keeps reportSave from announcing a file that could not be written.
			return;
		}
		landReport.reportSave(saveFile);
	}
}
