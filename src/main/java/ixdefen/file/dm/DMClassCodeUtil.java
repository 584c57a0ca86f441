/*
 * Reads a CSV file of classification codes into a 10000-entry boolean table indexed by code. It
 * reports a missing file or a file with no usable codes, and can list each selected code by name.
 * Only the second column is taken as the code; the first column only has to be non-empty.
 */
package ixdefen.file.dm;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class DMClassCodeUtil {
	public static boolean[] readClassCodeCsvFile(
		final File file , final Reportable report , final boolean detail
		) {
		// A missing file is warned through report and a CSV read failure is logged; both return
		// null.
		if (!file.exists() ) {
			report.report(Reportable.WARNING , file.getAbsolutePath() + " がありません");
			return null;
		}
		final CSVData csvData = CSVData.readCsvFile(file , report);
		if (csvData == null) {
			ErrorLog.println("DMClassCodeUtil::readClassCodeCsvFile null csvData " + file.getAbsolutePath());
			return null;
		}
		final int size = csvData.getRowCount();
		// Covers codes 0 to 9999. Rows whose second cell is not an integer or is out of range,
		// such as "12000", are skipped silently. A duplicate code only sets the same flag again.
		boolean[] ret = new boolean[10000];
		boolean contain = false;
		for (int i = 0; i < size; ++i) {
			String[] data = csvData.getString(i);
			if (data == null || data.length < 2) {
				continue;
			}
			String num1 = data[0];
			if (num1 == null || num1.length() == 0) {
				continue;
			}
			String num2 = data[1];
			if (num2 == null || num2.length() == 0) {
				continue;
			}
			if (StringUtil.isIntegerNumber(num2)) {
				int code = StringUtil.parseInt(num2);
				if (0 <= code && code < 10000) {
					ret[code] = true;
					contain = true;
				}
			}
		}
		// Null rather than an all-false table, so callers can tell that no code was given.
		if (!contain) {
			report.report(Reportable.WARNING , file.getAbsolutePath() + " に有効な分類コードが指定されていません");
			return null;
		}
		// size counts every CSV row, including the ones skipped above.
		report.reportOpen(file , "行数=" + Fmt.insertComma(size));
		// In detail mode the selected codes are counted first, then each one is listed with its
		// name.
		if (detail) {
			int count = 0;
			for (int i = 0; i < ret.length; ++i) {
				if (ret[i]) {
					++count;
				}
			}
			report.report(Reportable.REPORT , "指定されている分類コード コード数=" + count);
			for (int i = 0; i < ret.length; ++i) {
				if (ret[i]) {
					report.report(Reportable.REPORT,  " " + i + " " + DMInfo.getCodeName(i , true , true) );
				}
			}
		}
		return ret;
	}
}
