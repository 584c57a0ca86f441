/*
 * Reads a PRN text file line by line and hands each data line to the given PRNData as a station.
 * It skips the first four lines and any line shorter than PRNStation.MIN_COLUMN. It then calls
 * processAfterRead(false) on that data and reports the file name and station count.
 */
package ixdefen.file.flood;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import ixdefen.util.Lang;
import ixdefen.util.Reportable;

/**
 * PRN形式のファイルを読み込むクラス
 */
public class PRNReader {
	/**
	 * constructor
	 */
	public PRNReader() {
	}

	/**
	 * PRN形式のファイルを読み込む
	 * @param fileName String
	 * @param prnData PRNData
	 * @param report Reportable
	 * @return boolean
	 */
	public boolean readPrnFile(String fileName, PRNData prnData, Reportable report) throws FileNotFoundException {
		int lineCount = 0;
		try {
			FileInputStream in = new FileInputStream(fileName);
			InputStreamReader inR = new InputStreamReader(in);
			LineNumberReader lineReader = new LineNumberReader(inR);
			for (String line; (line = lineReader.readLine()) != null; lineCount++) {
				if (lineCount < 4) {
					continue; // 最初の4行はまだデータではない
				}
				if (line.length() < PRNStation.MIN_COLUMN) {
					continue; // 短い行は読み飛ばす
				}
				prnData.addStation(line);
			}
			lineReader.close();
			prnData.processAfterRead(false);

			report.report(Reportable.REPORT, Lang.select(fileName + "をリードしました", fileName + " was read"));
			report.report(Reportable.REPORT, prnData.getStationArray().length + "個の測点をリードしました");
			return true;

		} catch (IOException e) {
			// FileNotFoundException is a subclass of IOException, so a missing file is also caught
			// here and gives false.
			return false;
		}
	}
}
