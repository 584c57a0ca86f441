/*
 * Collects the distinct cell values of a CSV file that SheetUtil.getSheetRectMultiple accepts,
 * from any column, returning null if the file can't be read or no cell qualifies; with debug and a
 * reportable it also reports them.
 */
package ixdefen.file.csv;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

public class CSVSheetUtil {

	public static HashSet createSheetNameHashMap(File csvFile, Reportable reportable, boolean debug) {

		CSVData csvData = CSVData.readCsvFile(csvFile, reportable);
		if (csvData == null)
			return null;

		HashSet sheetNameHashMap = new HashSet(1000);
		int i, j;
		String[] stringArray;
		int rowCount = csvData.getRowCount();
		for (i=0; i<rowCount; i++) {
			stringArray = csvData.getString(i);
			if (stringArray == null)
				continue;
			for (j=0; j<stringArray.length; j++) {
				if (stringArray[j] == null || stringArray[j].length() == 0) {
					continue;
				}
				if (SheetUtil.getSheetRectMultiple(stringArray[j]) == null) {
					continue;
				}
				if (sheetNameHashMap.contains(stringArray[j]))
					continue;
				sheetNameHashMap.add(stringArray[j]);
			}
		}

		if (sheetNameHashMap.isEmpty()) {
			return null;
		}

		// The set has no order, so a copied array is sorted to give a stable listing.
		if (reportable != null && debug) {
			Object[] objectArray = sheetNameHashMap.toArray();
			String[] stringArray2 = new String[objectArray.length];
			System.arraycopy(objectArray, 0, stringArray2, 0, objectArray.length);
			Arrays.sort(stringArray2);
			reportable.report(Reportable.REPORT, csvFile.getAbsolutePath()+"で指定された図郭");
			for (i=0; i<stringArray2.length; i++) {
				reportable.report(Reportable.REPORT, " "+stringArray2[i]);
			}
		}
		return sheetNameHashMap;
	}

}
